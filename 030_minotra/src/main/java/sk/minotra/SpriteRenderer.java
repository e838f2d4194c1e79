package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Item;
import sk.minotra.ui.Rect;
import sk.minotra.ui.StringItem;
import sk.minotra.ui.painters.BasePainter;

/**
 * Paints a string item through BasePainter. A focused item gets arrows at both ends. The arrow
 * sprite and underline must be set before painting or measuring.
 */
public final class SpriteRenderer extends BasePainter {
	private Sprite arrowSprite;
	private Image underline;

	public final void setArrowSprite(Sprite arrowSprite) {
		this.arrowSprite = arrowSprite;
	}

	public final void setUnderline(Image underline) {
		this.underline = underline;
	}

	public final void paint(Graphics g, Rect visArea, Item item) {
		super.paint(g, visArea, item);
		if (item.isFocused()) {
			// Frame 0 sits flush with the left edge and frame 1 flush with the right edge, both
			// centred vertically.
			arrowSprite.setFrame(0);
			arrowSprite.setPosition(item.getBounds().x, item.getBounds().y + (item.getBounds().height - arrowSprite.getHeight()) / 2);
			arrowSprite.paint(g);
			arrowSprite.setFrame(1);
			arrowSprite.setPosition(item.getBounds().x + item.getBounds().width - arrowSprite.getWidth(), item.getBounds().y + (item.getBounds().height - arrowSprite.getHeight()) / 2);
			arrowSprite.paint(g);
		}
		if (item.getList().getFocusedItem() != item) {
			// Tiles the underline along the bottom edge unless this is the list's focused item.
			// The last tile may run past the right edge.
			for (int i = item.getBounds().x, n = (item.getBounds().x + item.getBounds().width); i < n; i += underline.getWidth()) {
				g.drawImage(underline, i, item.getBounds().y + item.getBounds().height, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}

	public final Rect getPreferredBounds(Item item) {
		int w = super.getFont() == null ? 0 : super.getFont().measure(((String) ((StringItem) item).getText()).toCharArray());
		// An odd text width is rounded up to even (37 becomes 38), plus room for two arrows.
		return new Rect(0, 0, w + ((w % 2) == 1 ? 1 : 0) + (2 * arrowSprite.getWidth()), 2 * arrowSprite.getHeight());
	}
}
