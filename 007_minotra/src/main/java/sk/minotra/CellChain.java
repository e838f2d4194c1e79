/*
 * Keeps one chain of grid cell indices in a static array ended by -1, and draws it as a jittered
 * line through the cell centers. startChain must run first: it writes the first cell and sets
 * every other slot to -1. append then fills the first -1 slot, and getLength and drawChain read up
 * to that marker.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.util.Jitter;
import sk.minotra.util.Offset;

public final class CellChain {
    /**
     * Cell indices in chain order, ended by -1. Until startChain runs, every slot is 0, so there
     * is no end marker.
     */
    private static int[] cells;

    static {
        cells = new int[64];
    }

    // -----------------------ACCESS FUNCTIONS--------------------

    public static int getLength() {
        int cnt = 0;
        for (int i = 0; i < 64; i++) {
            if (cells[i] == -1) {
                // The result is the index of the last cell, which is also the number of segments:
                // cells 5, 6, 14, -1 give 2. If no slot holds -1, cnt stays 0.
                cnt = i - 1;
                break;
            }
        }
        return cnt;
    }

    // ----------------------MANIPULATION FUNCTIONS---------------

    public static void startChain(int idx) {
            cells[0] = idx;
        for (int i = 1; i < 64; i++) {
            cells[i] = -1;
        }
    }

    public static void append(int idx) {
        int i = 0;
        while (i < 64 && cells[i] != -1) {
            i++;
        }

        cells[i] = idx;
    }

    // ---------------------DRAW FUNCTIONS------------------------

    public static void drawChain(Graphics g, Offset offset) {

        // Starting at 1 lets each pass draw the segment from cells[i - 1] to cells[i].
        for (int i = 1; i < 64; i++) {
            if (cells[i] == -1) {
                break;
            }
            int prevIdx = cells[i - 1];
            int idx = cells[i];
            // cell centers on an 8-column grid
            int x_s = offset.x + (prevIdx % 8) * GridConstants.cellSize + (GridConstants.cellSize >> 1);
            int y_s = offset.y + (prevIdx / 8) * GridConstants.cellSize + (GridConstants.cellSize >> 1);
            int x_e = offset.x + (idx % 8) * GridConstants.cellSize + (GridConstants.cellSize >> 1);
            int y_e = offset.y + (idx / 8) * GridConstants.cellSize + (GridConstants.cellSize >> 1);

            int deviation = GridConstants.cellSize >> 1;
            int densitiy = GridConstants.cellSize >> 2;
            int color = 0xe6e3;

            // The exact end is kept here because nx and ny are reused below for the jittered
            // points.
            int line_xe = x_e;
            int line_ye = y_e;

            int cx = x_s;
            int cy = y_s;
            int nx = x_e;
            int ny = y_e;

            int vx = nx - cx;
            int vy = ny - cy;

            int n;
            if (Math.abs(vx) > Math.abs(vy)) {
                n = Math.abs(vx);
            } else {
                n = Math.abs(vy);
            }

            int j = Jitter.nextCount(deviation);

            // 8.8 fixed-point step along the segment
            int dx;
            int dy;
            if (n != 0) {
                // For vx 32 and vy -16, n is 32, so dx is 256 (1.0) and dy is -128 (-0.5). n is 0
                // only for a repeated cell, and then the loop draws nothing.
                dx = (vx << 8 << 8) / (n << 8);
                dy = (vy << 8 << 8) / (n << 8);
            } else {
                dx = 0;
                dy = 0;
            }

            cx = cx << 8;
            cy = cy << 8;
            for (int j0 = 1; j0 <= n; j0++) {
                cx += dx;
                cy += dy;
                // A vertex is placed only when the countdown from Jitter.nextCount runs out. It is
                // the current walk point shifted by Jitter.nextOffset, and the next line starts
                // from it.
                if (j > 0) {
                    j--;
                } else {
                    j = Jitter.nextCount(deviation);

                    nx = (cx >> 8) + Jitter.nextOffset(densitiy);
                    ny = (cy >> 8) + Jitter.nextOffset(densitiy);

                    g.setColor(color);
                    g.drawLine(x_s, y_s, nx, ny);

                    x_s = nx;
                    y_s = ny;
                }

                // The last step joins the final vertex to the exact end center, so each segment
                // ends on its cell whatever the jitter.
                if (j0 == n) {
                    g.drawLine(x_s, y_s, line_xe, line_ye);
                }
            }
        }
    }
}
