package sk.minotra.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.game.Rect;

/**
 * A block of text in a bitmap font, wrapped at spaces and '\n' to a maximum width.
 */
public final class TextBox {
	private BitmapFont font;
	private String text = "";
	private int maxWidth;
	private Vector lines = new Vector();
	private Font systemFont;
	private int alignment;
	private int scroll;

	public TextBox(BitmapFont font) {
		this.font = font;
	}

	/** Lays out and draws with a system font instead of a bitmap font. */
	public TextBox(Font systemFont) {
		this.systemFont = systemFont;
	}

	/** The horizontal alignment (Graphics.LEFT, HCENTER or RIGHT; 0 = left) added to each draw's anchor. */
	public final void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public final void setText(String text, int maxWidth) {
		this.text = text == null ? "" : text;
		this.maxWidth = maxWidth;
		layout();
	}

	/**
	 * Breaks the text into lines no wider than maxWidth; a single word wider than that keeps a
	 * line of its own.
	 */
	public final void layout() {
		this.lines.removeAllElements();
		String rest = this.text;
		while (true) {
			int nl = rest.indexOf('\n');
			String para = nl < 0 ? rest : rest.substring(0, nl);
			String line = "";
			int start = 0;
			while (start <= para.length()) {
				int sp = para.indexOf(' ', start);
				if (sp < 0) {
					sp = para.length();
				}
				String word = para.substring(start, sp);
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && (this.systemFont != null ? this.systemFont.stringWidth(candidate) : this.font.measureText(candidate.toCharArray())) > this.maxWidth) {
					this.lines.addElement(line);
					line = word;
				} else {
					line = candidate;
				}
				start = sp + 1;
			}
			this.lines.addElement(line);
			if (nl < 0) {
				break;
			}
			rest = rest.substring(nl + 1);
		}
	}

	public final int getLineCount() {
		return this.lines.size();
	}

	public final String getLine(int i) {
		return (String) this.lines.elementAt(i);
	}

	/** Replaces laid-out line i (the rider game (008) splits a word too wide by hand). */
	public final void setLine(int i, String line) {
		this.lines.setElementAt(line, i);
	}

	public final void insertLine(int i, String line) {
		this.lines.insertElementAt(line, i);
	}

	public final int getFontHeight() {
		return this.systemFont != null ? this.systemFont.getHeight() : this.font.getHeight();
	}

	public final int getHeight() {
		return this.lines.size() * getFontHeight();
	}

	public final int getLineHeight() {
		return getFontHeight();
	}

	/** How far the block is scrolled up, in pixels; draw(g, area, anchor) moves it up by that. */
	public final void setScroll(int scroll) {
		this.scroll = scroll;
	}

	public final int getScroll() {
		return this.scroll;
	}

	public final void draw(Graphics g, sk.minotra.ui.Rect area, int anchor) {
		draw(g, area, this.scroll, anchor);
	}

	/**
	 * Draws the lines inside the area, clipped to it. The first line starts at the area's top
	 * (TOP), at the centre less half the block (VCENTER) or at the bottom edge (BOTTOM), and the
	 * block then moves up by offsetY; each line is aligned LEFT, HCENTER or RIGHT.
	 */
	public final void draw(Graphics g, Rect area, int offsetY, int anchor) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(area.left, area.top, area.width, area.height);
		int y = area.top;
		if ((anchor & Graphics.VCENTER) != 0) {
			y = area.getCenterY() - (getHeight() >> 1);
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y = area.getBottom();
		}
		y -= offsetY;
		int x = area.left;
		int h = Graphics.LEFT;
		if ((anchor & Graphics.HCENTER) != 0) {
			x = area.getCenterX();
			h = Graphics.HCENTER;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x = area.getRight();
			h = Graphics.RIGHT;
		}
		for (int i = 0; i < this.lines.size(); i++) {
			if (this.systemFont != null) {
				g.setFont(this.systemFont);
				g.drawString(getLine(i), x, y, h | Graphics.TOP);
			} else {
				this.font.drawChars(g, getLine(i).toCharArray(), x, y, h | Graphics.TOP);
			}
			y += getFontHeight();
		}
		g.setClip(cx, cy, cw, ch);
	}

	public final void draw(Graphics g, sk.minotra.ui.Rect area, int offsetY, int anchor) {
		draw(g, new Rect(area.x, area.y, area.width, area.height), offsetY, anchor | this.alignment);
	}
}
