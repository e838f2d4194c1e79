package sk.minotra.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font cut from one strip image: the glyphs stand side by side in the order of the glyph list,
 * each as wide as its entry in the width table. Characters missing from the list advance by the
 * default width and draw nothing.
 */
public final class BitmapFont {
	private Image image;
	private char[] glyphs;
	private short[] widths;
	private int[] offsets;
	private int spacing;
	private int defaultWidth;

	public BitmapFont(Image image, char[] glyphs, short[] widths, int spacing, int defaultWidth) {
		this.image = image;
		this.glyphs = glyphs;
		this.widths = widths;
		this.spacing = spacing;
		this.defaultWidth = defaultWidth;
		this.offsets = new int[glyphs.length];
		int x = 0;
		for (int i = 0; i < glyphs.length; i++) {
			this.offsets[i] = x;
			x += widths[i];
		}
	}

	public final int getHeight() {
		return this.image.getHeight();
	}

	private int indexOf(char c) {
		for (int i = 0; i < this.glyphs.length; i++) {
			if (this.glyphs[i] == c) {
				return i;
			}
		}
		return -1;
	}

	public final int charsWidth(char[] text) {
		int w = 0;
		for (int i = 0; i < text.length; i++) {
			int g = indexOf(text[i]);
			w += (g < 0 ? this.defaultWidth : this.widths[g]) + (i < text.length - 1 ? this.spacing : 0);
		}
		return w;
	}

	/**
	 * Draws the characters with a Graphics anchor (LEFT/HCENTER/RIGHT with TOP/VCENTER/BOTTOM).
	 */
	public final void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= charsWidth(text) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= charsWidth(text);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= getHeight() >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getHeight();
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int h = getHeight();
		for (int i = 0; i < text.length; i++) {
			int c = indexOf(text[i]);
			if (c < 0) {
				x += this.defaultWidth + this.spacing;
				continue;
			}
			int w = this.widths[c];
			g.clipRect(x, y, w, h);
			g.drawImage(this.image, x - this.offsets[c], y, Graphics.TOP | Graphics.LEFT);
			g.setClip(cx, cy, cw, ch);
			x += w + this.spacing;
		}
	}
}
