/*
 * Paints a text editor as a fill colour or background sprite, with its text upper-cased in a
 * bitmap font and an "I" caret added on alternate paints while the item is active. With a font
 * set, paint casts the item to TextEditor.
 */
package sk.minotra;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.ui.Rect;
import sk.minotra.ui.TextEditor;
import sk.minotra.ui.TextPainter;
import sk.minotra.ui.Widget;
import sk.minotra.ui.graphics.Drawing;

public final class LabelRenderer implements TextPainter {
	private BitmapFont font = null;
	private Sprite background = null;
	private int backColor = 0xFFFFFF;
	/**
	 * Starts at 1, so the first active paint shows the caret. The phase then runs 1→-1, -1→0,
	 * 0→-1, which shows the caret on every other paint.
	 */
	private int cursorPhase = 1;

	public final Rect getInnerBounds(Widget item) {
		return new Rect(item.getBounds());
	}

	public final void paint(Graphics g, Rect visArea, Widget item) {
		g.setClip(visArea.x, visArea.y, visArea.width, visArea.height);
		if (background == null) {
			if (backColor != -1) {
				g.setColor(backColor);
				g.fillRect(item.getBounds().x, item.getBounds().y, item.getBounds().width, item.getBounds().height);
			}
		} else {
			Drawing.draw(g, visArea, background, item.getBounds());
		}
		if (font != null) {
			String text = ((TextEditor) item).getText().toUpperCase();
			if (item.isActive()) {
				if (cursorPhase >= 0) {
					text += "I";
				}
				cursorPhase++;
				if (cursorPhase >= 1) {
					cursorPhase = -1;
				}
			}
			// Text starts one background width (none without a background) right of the item's
			// left edge and half a font height above its bottom.
			font.drawChars(g, text.toCharArray(), item.getBounds().x + (background != null ? background.getWidth() : 0), item.getBounds().getBottom() - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void clearBackColor(int color) {
		// -1 makes paint skip the fill when no background sprite is set.
		this.backColor = -1;
	}

	public final void setFont(BitmapFont font) {
		this.font = font;
	}

	public final void setBackground(Sprite bg) {
		background = bg;
	}

	public final Rect getOuterBounds(Widget item) {
		return new Rect(0, 0, background != null ? background.getWidth() << 1 : 0, background != null ? background.getHeight() << 1 : 0);
	}

	public final int getTextWidth(String str) {
		// Width comes from the platform default font, not from the bitmap font.
		return Font.getDefaultFont().stringWidth(str);
	}
}
