package sk.minotra.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.gui.ScrollWidget;

/**
 * A scrolling list of items stacked from the top. With selectable items, up and down move the
 * selection (command 13 to the listener) and fire sends command 0 from the list; without any, up
 * and down scroll the list.
 */
public class ListBox extends ScrollWidget {
	private final Renderer itemRenderer;
	private boolean wrapAround;
	private boolean centered;
	private boolean selectable;
	private int nextY;
	private int rowY;

	/** The renderer paints the items; the list itself paints nothing behind them. */
	public ListBox(Renderer surface, Graphics graphics) {
		super(null, graphics);
		itemRenderer = surface;
	}

	public void setBounds(Rect r) {
		super.setBounds(r);
		nextY = r.y;
	}

	public void setWrapAround(boolean b) {
		wrapAround = b;
	}

	public void setCentered(boolean b) {
		centered = b;
	}

	/**
	 * Adds a line below the last one: a widget as it is, or a text button for any other content.
	 * The size comes from r; the place from the list. An item with r.x above 0 (a laid-out word
	 * after the first of its row) goes on the last item's row at r.x.
	 */
	public void addItem(Object content, Rect r, int id, boolean canSelect, boolean enabled) {
		Widget item;
		if (content instanceof Widget) {
			item = (Widget) content;
		} else {
			Button b = new Button(itemRenderer, canSelect && enabled);
			b.setContent(content);
			item = b;
		}
		item.setId(id);
		if (r.x == 0 || children.size() == 0) {
			rowY = nextY;
			nextY += r.height;
		}
		item.setBounds(new Rect(getBounds().x + r.x, rowY, r.width, r.height));
		selectable |= canSelect;
		addChild(item);
		checkBounds();
	}

	public Widget getLastItem() {
		return children.size() == 0 ? null : (Widget) children.lastElement();
	}

	public Widget getSelected() {
		return getActiveChild();
	}

	public void setSelected(Widget w) {
		if (w != null) {
			selectChild(w);
		}
	}

	public Vector getItems() {
		return children;
	}

	/** The list paints no background, so the frame behind it is painted again under a moved selection. */
	private void repaintFrame() {
		if (getParent() != null) {
			getParent().invalidate();
		}
	}

	public boolean handleKey(short state, int key, int action) {
		if (!selectable) {
			return super.handleKey(state, key, action);
		}
		if (state != 0) {
			return false;
		}
		if (action == Canvas.UP) {
			selectPrevious();
			repaintFrame();
			return true;
		}
		if (action == Canvas.DOWN) {
			selectNext();
			repaintFrame();
			return true;
		}
		if (action == Canvas.FIRE || key == Display2.selectKeyCode) {
			sendEvent(getListener(), (short) 0);
			return true;
		}
		return false;
	}
}
