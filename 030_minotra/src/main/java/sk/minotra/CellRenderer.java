/*
 * Paints list cells: a blank item as a fill colour or background image, and a score item as one of
 * three sprites with three text rows or three indicator marks beside it, plus an overlay when the
 * item is active. The constructor leaves every font and sprite slot null, so setFonts, setSprites
 * and setIndicator must fill them before a score item can be drawn. A score item draws nothing
 * while the indicator is null, and other widget types only get the clip set.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.ui.BlankItem;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.ScoreItem;
import sk.minotra.ui.Widget;
import sk.minotra.ui.graphics.Drawing;

public final class CellRenderer implements Renderer {
	private Image background = null;
	private Image indicator = null;
	private BitmapFont[] fonts = null;
	private Sprite[] sprites = null;
	private Image overlay = null;
	/**
	 * Fill colour for blank items; it shows only when no background image is set.
	 */
	private int fillColor = 0x3D005D;

	public CellRenderer() {
		this.fonts = new BitmapFont[2];
		this.fonts[0] = null;
		this.fonts[1] = null;
		this.sprites = new Sprite[3];
		this.sprites[0] = null;
		this.sprites[1] = null;
		this.sprites[2] = null;
	}

	public final Rect getInnerBounds(Widget item) {
		return new Rect(item.getBounds());
	}

	public final void paint(Graphics g, Rect visArea, Widget item) {
		g.setClip(visArea.x, visArea.y, visArea.width, visArea.height);
		if (item instanceof BlankItem) {
			g.setColor(fillColor);
			if (background == null) {
				g.fillRect(item.getBounds().x, item.getBounds().y, item.getBounds().width, item.getBounds().height);
			} else {
				Drawing.draw(g, visArea, background, item.getBounds());
			}
		} else if (item instanceof ScoreItem) {
			ScoreItem si = (ScoreItem) item;
			DebtEntry sd = (DebtEntry) si.getContent();
			int ix, iy, sy;
			if (indicator != null) {
				// Rows are one indicator height plus a pixel apart. They start right of sprite 0
				// and one indicator width further: bounds x 10, sprite 0 width 20 and an 8×7
				// indicator give ix 38 and rows at iy, iy+8 and iy+16. Sprite 0 is read here for
				// every score, so it must be set even when another sprite is drawn.
				sy = indicator.getHeight() + 1;
				ix = si.getBounds().x + sprites[0].getWidth() + indicator.getWidth();
				iy = si.getBounds().y + 2;
				// A 0.0 score shows three indicator marks on sprite 0. A positive amount uses
				// sprite 1 and font 0. Anything else uses sprite 2 and font 1.
				if (sd.amount == 0 && sd.cents == 0) {
					Drawing.draw(g, visArea, sprites[0], si.getBounds());
					g.drawImage(indicator, ix, iy, Graphics.TOP | Graphics.LEFT);
					g.drawImage(indicator, ix, iy + sy, Graphics.TOP | Graphics.LEFT);
					g.drawImage(indicator, ix, iy + sy * 2, Graphics.TOP | Graphics.LEFT);
				} else if (sd.amount > 0 || sd.cents > 0) {
					Drawing.draw(g, visArea, sprites[1], si.getBounds());
					fonts[0].drawChars(g, sd.name.toCharArray(), ix, iy, Graphics.TOP | Graphics.LEFT);
					fonts[0].drawChars(g, sd.note.toCharArray(), ix, iy + sy, Graphics.TOP | Graphics.LEFT);
					// Zero cents are dropped: 3 with cents 0 prints "3", and with cents 5 prints
					// "3.05".
					fonts[0].drawChars(g, DebtEntry.format(sd.amount, sd.cents).toCharArray(), ix, iy + sy * 2, Graphics.TOP | Graphics.LEFT);
				} else {
					Drawing.draw(g, visArea, sprites[2], si.getBounds());
					fonts[1].drawChars(g, sd.name.toCharArray(), ix, iy, Graphics.TOP | Graphics.LEFT);
					fonts[1].drawChars(g, sd.note.toCharArray(), ix, iy + sy, Graphics.TOP | Graphics.LEFT);
					fonts[1].drawChars(g, DebtEntry.format(sd.amount, sd.cents).toCharArray(), ix, iy + sy * 2, Graphics.TOP | Graphics.LEFT);
				}
				if (si.isActive() && overlay != null) {
					// The overlay's bottom edge sits on the item's bottom edge, centred a third of
					// sprite 0's width right of the item's left edge.
					g.drawImage(overlay, si.getBounds().x + sprites[0].getWidth() / 3, si.getBounds().y + si.getBounds().height, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
		}
	}

	public final void setFonts(BitmapFont[] fonts) {
		this.fonts = fonts;
	}

	public final void setBackground(Image background) {
		this.background = background;
	}

	public final void setSprites(Sprite[] sprites) {
		this.sprites = sprites;
	}

	public final void setIndicator(Image indicator) {
		this.indicator = indicator;
	}

	public final void setOverlay(Image overlay) {
		this.overlay = overlay;
	}

	public final Rect getOuterBounds(Widget item) {
		// A cell is twice the background image in each direction, so 40×30 gives 80×60, and 0×0
		// without a background.
		return new Rect(0, 0, background != null ? background.getWidth() << 1 : 0, background != null ? background.getHeight() << 1 : 0);
	}
}
