package sk.minotra.gui.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: the glyphs of chars lie side by side in one image strip, glyph i widths[i] pixels
 * wide. Drawn glyphs are spacing pixels apart; a character not in the font takes spaceWidth.
 */
public final class CharFont {
	private Image strip;
	private char[] chars;
	private short[] widths;
	private short[] offsets;
	private short spacing;
	private short spaceWidth;

	public CharFont(Image strip, char[] chars, short[] widths, short spacing, short spaceWidth) {
		this.strip = strip;
		this.chars = chars;
		this.widths = widths;
		this.spacing = spacing;
		this.spaceWidth = spaceWidth;
		offsets = new short[widths.length];
		short x = 0;
		for (int i = 0; i < widths.length; i++) {
			offsets[i] = x;
			x += widths[i];
		}
	}

	public int getHeight() {
		return strip.getHeight();
	}

	private int indexOf(char c) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == c) {
				return i;
			}
		}
		return -1;
	}

	private int charWidth(char c) {
		int i = indexOf(c);
		return i < 0 ? spaceWidth : widths[i];
	}

	public int getWidth(char[] str) {
		int w = 0;
		for (int i = 0; i < str.length; i++) {
			w += charWidth(str[i]);
		}
		if (str.length > 1) {
			w += spacing * (str.length - 1);
		}
		return w;
	}

	/** anchor: LEFT, HCENTER or RIGHT with TOP, VCENTER or BOTTOM. */
	public void drawChars(Graphics g, char[] str, int x, int y, int anchor) {
		int w = getWidth(str);
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= getHeight() / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getHeight();
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		for (int i = 0; i < str.length; i++) {
			int k = indexOf(str[i]);
			if (k >= 0) {
				g.clipRect(x, y, widths[k], getHeight());
				g.drawImage(strip, x - offsets[k], y, Graphics.TOP | Graphics.LEFT);
				g.setClip(cx, cy, cw, ch);
			}
			x += charWidth(str[i]) + spacing;
		}
	}
}
