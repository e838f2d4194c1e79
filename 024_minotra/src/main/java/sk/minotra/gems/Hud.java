/*
 * Flies up to eight images across the screen in fixed point. launch takes a free slot, update
 * moves every active image and retires it when its steps run out, and paint draws each one
 * centred. takeArrived hands over the arrival count and clears it. All state is static and shared
 * by every caller, and reset empties the slots.
 */
package sk.minotra.gems;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images flying to the HUD, such as the clock bonus flying to the timer. Positions and steps are
 * in 1/256 px; an image arrives after its number of updates, and takeArrived counts the arrivals.
 */
public final class Hud {
    private static Image[] images = new Image[8];
    private static int[] x = new int[8];
    private static int[] y = new int[8];
    private static int[] dx = new int[8];
    private static int[] dy = new int[8];
    private static int[] stepsLeft = new int[8];
    private static int arrived;

    public static void reset() {
        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }
        arrived = 0;
    }

    /**
     * When all eight slots are busy, the image is dropped and nothing reports it.
     */
    public static void launch(Image image, int startX, int startY, int stepX, int stepY, int steps) {
        for (int i = 0; i < images.length; ++i) {
            if (images[i] == null) {
                images[i] = image;
                // The start is shifted into 1/256 px, but the steps are already in that unit. For
                // example, stepX 512 moves 2 px per update.
                x[i] = startX << 8;
                y[i] = startY << 8;
                dx[i] = stepX;
                dy[i] = stepY;
                stepsLeft[i] = steps;
                return;
            }
        }
    }

    public static void update() {
        for (int i = 0; i < images.length; ++i) {
            if (images[i] != null) {
                x[i] += dx[i];
                y[i] += dy[i];
                // A steps value of 0 or less still moves once and arrives on the first update.
                if (--stepsLeft[i] <= 0) {
                    images[i] = null;
                    ++arrived;
                }
            }
        }
    }

    public static int takeArrived() {
        int count = arrived;
        arrived = 0;
        return count;
    }

    public static void paint(Graphics g) {
        for (int i = 0; i < images.length; ++i) {
            if (images[i] != null) {
                // Shifting right by 8 turns the position back into pixels, so 25600 is drawn at
                // 100.
                g.drawImage(images[i], x[i] >> 8, y[i] >> 8, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
