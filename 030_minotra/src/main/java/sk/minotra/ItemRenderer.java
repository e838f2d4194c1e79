package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.ScrollBarItem;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;
import sk.minotra.ui.graphics.Drawing;

/**
 * Paints a scroll bar by drawing one image over the item's bounds, with the bar's thumb over it.
 * getOuterBounds casts its item to WidgetGroup, so it serves groups only.
 */
public final class ItemRenderer implements Renderer {
	private Image image;
	private Renderer selected = new DefaultRenderer(), focused = new DefaultRenderer(), disabled = new DefaultRenderer();
	private Renderer thumbSkin;

	public final Renderer getSelected() {
		return selected;
	}

	public final Renderer getFocused() {
		return focused;
	}

	public final Renderer getDisabled() {
		return disabled;
	}

	public final void setDisabled(Renderer disabled) {
		this.disabled = disabled;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	/** Paints a scroll bar's thumb over the image. */
	public final void setThumbSkin(Renderer thumbSkin) {
		this.thumbSkin = thumbSkin;
	}

	public final Rect getInnerBounds(Widget item) {
		return new Rect(item.getBounds());
	}

	public final Rect getOuterBounds(Widget item) {
		// Width and height are separate maxima, so they may come from different children. An empty
		// list gives 0 by 0.
		int maxWidth = 0;
		int maxHeight = 0;
		WidgetGroup list = (WidgetGroup) item;
		// the list is as wide and as high as its largest item
		for (int i = 0, n = list.getChildren().size(); i < n; i++) {
			Widget it = (Widget) list.getChildren().elementAt(i);
			// Each child's preferred bounds are requested again when a new maximum is stored, so a
			// child painter must return the same size on repeated calls.
			if (maxWidth < it.getSurface().getOuterBounds(it).width) {
				maxWidth = it.getSurface().getOuterBounds(it).width;
			}
			if (maxHeight < it.getSurface().getOuterBounds(it).height) {
				maxHeight = it.getSurface().getOuterBounds(it).height;
			}
		}
		return new Rect(0, 0, maxWidth, maxHeight);
	}

	public final void paint(Graphics g, Rect visArea, Widget item) {
		Drawing.draw(g, visArea, image, item.getBounds());
		if (thumbSkin != null && item instanceof ScrollBarItem && ((ScrollBarItem) item).getThumb().getBounds() != null) {
			thumbSkin.paint(g, visArea, ((ScrollBarItem) item).getThumb());
		}
	}
}
