/*
 * Draws arrows and an underline on top of the inherited content painting, and sizes an item from
 * its measured text plus the arrows.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.ContentRenderer;
import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Widget;

/**
 * Paints a string item through ContentRenderer. A focused item gets arrows at both ends. The arrow
 * sprite and underline must be set before painting or measuring.
 */
public final class SpriteRenderer extends ContentRenderer {
	private Sprite arrowSprite;
	private Image underline;

	public final void setArrowSprite(Sprite arrowSprite) {
		this.arrowSprite = arrowSprite;
	}

	public final void setUnderline(Image underline) {
		this.underline = underline;
	}

	public final void paint(Graphics g, Rect visArea, Widget item) {
		super.paint(g, visArea, item);
		if (item.isActive()) {
			arrowSprite.setFrame(0);
			// Both arrows are centred vertically: height 20 with arrow height 8 gives y+6. Frame 0
			// sits on the left edge and frame 1 flush with the right edge.
			arrowSprite.setPosition(item.getBounds().x, item.getBounds().y + (item.getBounds().height - arrowSprite.getHeight()) / 2);
			arrowSprite.paint(g);
			arrowSprite.setFrame(1);
			arrowSprite.setPosition(item.getBounds().x + item.getBounds().width - arrowSprite.getWidth(), item.getBounds().y + (item.getBounds().height - arrowSprite.getHeight()) / 2);
			arrowSprite.paint(g);
		}
		if (item.getParent().getActiveChild() != item) {
			// Tiles step by the underline's width from the left edge until they pass the right
			// one, so a 50-wide item with 16-wide tiles gets tiles at offsets 0, 16, 32 and 48.
			for (int i = item.getBounds().x, n = (item.getBounds().x + item.getBounds().width); i < n; i += underline.getWidth()) {
				g.drawImage(underline, i, item.getBounds().y + item.getBounds().height, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}

	public final Rect getOuterBounds(Widget item) {
		int w = super.getCharFont(false) == null ? 0 : super.getCharFont(false).measureText(((String) ((Button) item).getText()).toCharArray());
		// An odd text width grows by one before two arrow widths are added: text 45 with 10×12
		// arrows gives 66×24.
		return new Rect(0, 0, w + ((w % 2) == 1 ? 1 : 0) + (2 * arrowSprite.getWidth()), 2 * arrowSprite.getHeight());
	}
}
