package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.ui.Item;
import sk.minotra.ui.ItemList;
import sk.minotra.ui.ItemPainter;
import sk.minotra.ui.Rect;
import sk.minotra.ui.graphics.Drawing;
import sk.minotra.ui.painters.DefaultPainter;

/**
 * Paints a list by drawing one image over the item's bounds. getPreferredBounds casts its item to
 * ItemList, so this painter serves lists only.
 */
public final class ItemRenderer implements ItemPainter {
	private Image image;
	private ItemPainter selected = new DefaultPainter(), focused = new DefaultPainter(), disabled = new DefaultPainter();

	public final ItemPainter getSelected() {
		return selected;
	}

	public final ItemPainter getFocused() {
		return focused;
	}

	public final ItemPainter getDisabled() {
		return disabled;
	}

	public final void setDisabled(ItemPainter disabled) {
		this.disabled = disabled;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final Rect copyBounds(Item item) {
		return new Rect(item.getBounds());
	}

	public final Rect getPreferredBounds(Item item) {
		// Width and height are separate maxima, so they may come from different children. An empty
		// list gives 0 by 0.
		int maxWidth = 0;
		int maxHeight = 0;
		ItemList list = (ItemList) item;
		// the list is as wide and as high as its largest item
		for (int i = 0, n = list.getItems().size(); i < n; i++) {
			Item it = (Item) list.getItems().elementAt(i);
			// Each child's preferred bounds are requested again when a new maximum is stored, so a
			// child painter must return the same size on repeated calls.
			if (maxWidth < it.getPainter().getPreferredBounds(it).width) {
				maxWidth = it.getPainter().getPreferredBounds(it).width;
			}
			if (maxHeight < it.getPainter().getPreferredBounds(it).height) {
				maxHeight = it.getPainter().getPreferredBounds(it).height;
			}
		}
		return new Rect(0, 0, maxWidth, maxHeight);
	}

	public final void paint(Graphics g, Rect visArea, Item item) {
		Drawing.draw(g, visArea, image, item.getBounds());
	}
}
