/*
 * Tiles an image, or a sprite's three frames, over a rect. Each step is clipped to the caller's
 * clip intersected with the area, and the caller's clip is put back afterwards so later drawing is
 * not cut to the area.
 */
package sk.minotra.ui.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Rect;

/**
 * Draws art over an area, clipped to a clip rect: an Image tiled, a 3x1 sprite as left end, tiled
 * middle and right end. Nothing is drawn for null art.
 */
public final class Drawing {
	private Drawing() {
	}

	public static void draw(Graphics g, Rect clip, Image image, Rect area) {
		if (image == null) {
			return;
		}
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		// Tiles start at the area's corner. With a 16-pixel image over a 40-wide area they sit at
		// 0, 16 and 32, and the clip cuts the last one to 8 pixels.
		g.clipRect(area.x, area.y, area.width, area.height);
		for (int y = area.y; y < area.getBottom(); y += image.getHeight()) {
			for (int x = area.x; x < area.getRight(); x += image.getWidth()) {
				g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}

	public static void draw(Graphics g, Rect clip, Sprite sprite, Rect area) {
		if (sprite == null) {
			return;
		}
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		int fw = sprite.getWidth();
		// When the area is narrower than two end frames, the middle width is zero or less and tile
		// skips it. With fw 10 and width 15 the ends overlap by 5, and the right end, drawn last,
		// covers that strip.
		tile(g, clip, sprite, 1, area.x + fw, area.y, area.width - 2 * fw, area.height);
		tile(g, clip, sprite, 0, area.x, area.y, fw, area.height);
		tile(g, clip, sprite, 2, area.getRight() - fw, area.y, fw, area.height);
	}

	private static void tile(Graphics g, Rect clip, Sprite s, int frame, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		g.clipRect(x, y, w, h);
		s.setFrame(frame);
		for (int ty = y; ty < y + h; ty += s.getHeight()) {
			for (int tx = x; tx < x + w; tx += s.getWidth()) {
				s.setPosition(tx, ty);
				s.paint(g);
			}
		}
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}
}
