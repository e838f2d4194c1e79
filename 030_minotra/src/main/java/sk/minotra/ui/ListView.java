package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of rows in front of a background (a BlankItem painted by the list's renderer over
 * the list's bounds). In a selectable list up and down move the selection, kept in view, and fire
 * (or a tap) sends command 0; other lists scroll their rows by one row. The list sends 13 when the
 * selection moves or the rows scroll.
 */
public class ListView extends WidgetGroup {
	private BlankItem background;
	private boolean selectable;

	public ListView(Renderer surface, Graphics graphics) {
		this(surface, graphics, true);
	}

	public ListView(Renderer surface, Graphics graphics, boolean selectable) {
		super(surface, graphics);
		this.selectable = selectable;
		background = new BlankItem(surface);
		addChild(background);
	}

	public void setSelectable(boolean b) {
		selectable = b;
	}

	/** The background shares the rect, so moving the list's bounds moves it too. */
	public void setBounds(Rect r) {
		super.setBounds(r);
		background.setBounds(r);
	}

	/** Adds a row showing data, of the height of bounds; layoutItems places it. */
	public void addItem(Object data, Rect bounds, int id, boolean enabled, boolean visible) {
		ScoreItem item = new ScoreItem(getSurface(), data, enabled);
		item.setId(id);
		item.setBounds(bounds);
		item.setVisible(visible);
		addChild(item);
	}

	/** Removes every row; the background stays. */
	public void removeAll() {
		while (children.size() > 1) {
			removeChild((Widget) children.lastElement());
		}
	}

	/** Stacks the rows from the list's top edge, each at the list's left edge. */
	public void layoutItems() {
		int y = getBounds().y;
		for (int i = 1; i < children.size(); i++) {
			Rect r = ((Widget) children.elementAt(i)).getBounds();
			r.x = getBounds().x;
			r.y = y;
			y += r.height;
		}
		invalidate();
	}

	public Widget getFirstItem() {
		return children.size() > 1 ? (Widget) children.elementAt(1) : null;
	}

	public Widget getLastItem() {
		return children.size() > 1 ? (Widget) children.lastElement() : null;
	}

	/** Moves every row down by dy (up when negative). */
	public void scrollBy(int dy) {
		for (int i = 1; i < children.size(); i++) {
			((Widget) children.elementAt(i)).getBounds().y += dy;
		}
		invalidate();
	}

	/** The selected row's index, 0 for the first row; -1 when none is selected. */
	public int getSelectedIndex() {
		return getActiveChild() == null ? -1 : children.indexOf(getActiveChild()) - 1;
	}

	public boolean handleKey(short state, int key, int action) {
		if (state == 1 || getFirstItem() == null) {
			return false;
		}
		if (selectable) {
			if (state == 0 && (action == Canvas.FIRE || key == Display2.selectKeyCode)) {
				sendEvent(getListener(), (short) 0);
				return true;
			}
			if (action != Canvas.UP && action != Canvas.DOWN) {
				return false;
			}
			int i = getSelectedIndex() + (action == Canvas.UP ? 0 : 2);
			if (i >= 1 && i < children.size()) {
				selectChild((Widget) children.elementAt(i));
				Rect r = getActiveChild().getBounds();
				if (r.y < getBounds().y) {
					scrollBy(getBounds().y - r.y);
				} else if (r.getBottom() > getBounds().getBottom()) {
					scrollBy(getBounds().getBottom() - r.getBottom());
				}
			}
			return true;
		}
		int step = getFirstItem().getBounds().height;
		int dy = 0;
		if (action == Canvas.UP) {
			dy = Math.min(step, getBounds().y - getFirstItem().getBounds().y);
		} else if (action == Canvas.DOWN) {
			dy = -Math.min(step, getLastItem().getBounds().getBottom() - getBounds().getBottom());
		}
		if (dy == 0 || (action == Canvas.UP) != (dy > 0)) {
			return false;
		}
		scrollBy(dy);
		sendEvent(getListener(), (short) 13);
		return true;
	}
}
