/*
 * Records a path as cell indices on an 8-column grid and draws it as a jittered line through the
 * cell centres. reset must run first: it stores the start cell and marks every other slot -1, push
 * appends at the first -1 slot, and drawPath joins consecutive pairs up to the first -1.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.Rect;
import sk.minotra.game.RandomUtil;

public final class PathHistory {
	// cell indices of the path; -1 marks the end
	private static int[] path = new int[64];

	public static int lastIndex() {
		for (int i = 0; i < 64; i++) {
			if (path[i] == -1) {
				return i-1;
			}
		}
		return 0;
	}

	public static void reset(int i) {
		path[0] = i;
		for (int index = 1; index < 64; index++) {
			path[index] = -1;
		}
	}

	public static void push(int i) {
		int index = 0;
		for (; index < 64; index++) {
			if (path[index] == -1) {
				break;
			}
		}
		// When all 64 slots hold cells, the loop ends at 64 and this store throws
		// ArrayIndexOutOfBoundsException.
		path[index] = i;
	}

	public static void drawPath(Graphics graphics, Rect area) {
		for (int i = 1; i < 64; i++) {
			if (path[i] == -1) {
				break;
			}
			drawPath(graphics, area,
					path[i - 1], path[i]);
		}
	}

	// Draws a jittered line between the centres of two cells of an 8-column grid.
	private static void drawPath(Graphics g, Rect g_rect, int index1, int index2) {
		int x1 = g_rect.left + index1 % 8 * Character.hitWidth
				+ (Character.hitWidth >> 1);
		int y1 = g_rect.top
				+ index1 / 8 * Character.hitWidth
				+ (Character.hitWidth >> 1);
		int x2 = g_rect.left + index2 % 8 * Character.hitWidth
				+ (Character.hitWidth >> 1);
		int y2 = g_rect.top
				+ index2 / 8 * Character.hitWidth
				+ (Character.hitWidth >> 1);

		int maxGap = Character.hitWidth >> 1;
		int jitter = Character.hitWidth >> 2;
		int color = 0xe6e3;
		int endX = x2;
		int endY = y2;
		int steps = 0;
		int stepX = 0;
		int stepY = 0;
		int realX = 0;
		int realY = 0;
		int skip = 0;
		int dx = x2 - x1;
		int dy = y2 - y1;
		if (Math.abs(dx) > Math.abs(dy)) {
			steps = Math.abs(dx);
		} else {
			steps = Math.abs(dy);
		}
		skip = RandomUtil.nextNonNegative(maxGap);
		if (steps != 0) {
			// Positions are fixed point with 8 fraction bits, so stepX is dx*256/steps. For dx 30
			// and dy 10, steps is 30, stepX is 256 (one pixel) and stepY is 85, about a third of a
			// pixel.
			stepX = (dx << 8 << 8) / (steps << 8);
			stepY = (dy << 8 << 8) / (steps << 8);
		}
		realX = x1 << 8;
		realY = y1 << 8;
		for (int step = 1; step <= steps; step++) {
			realX += stepX;
			realY += stepY;
			if (skip > 0) {
				skip--;
			} else {
				skip = RandomUtil.nextNonNegative(maxGap);
				int nextX = (realX >> 8) + RandomUtil.nextIndex(jitter);
				int nextY = (realY >> 8) + RandomUtil.nextIndex(jitter);
				g.setColor(color);
				g.drawLine(x1, y1, nextX, nextY);
				x1 = nextX;
				y1 = nextY;
			}
			// The last segment ends at the exact centre of the second cell, whatever jitter the
			// last point got; when both cells are the same, steps is 0 and nothing is drawn.
			if (step == steps) {
				g.drawLine(x1, y1, endX, endY);
			}
		}
	}
}
