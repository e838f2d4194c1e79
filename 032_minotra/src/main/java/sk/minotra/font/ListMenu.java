package sk.minotra.font;

import engine.graphics.Canvas;
import engine.input.KeyEvent;
import java.util.Vector;
import sk.minotra.game2.MenuItem;

/**
 * A vertical list of MenuItems painted by its LoadCallback: 2/up and 8/down move the selection,
 * select() hands it to the MenuListener, a tap on an item's board hands that item. scrollOffset
 * counts painted frames for the swing of the selected item.
 */
public final class ListMenu {
	public final Vector items = new Vector();
	public int selectedIndex;
	public int scrollOffset;
	private LoadCallback painter;
	private MenuListener listener;

	public static ListMenu create() {
		return new ListMenu();
	}

	public void setLoadCallback(LoadCallback callback) {
		painter = callback;
	}

	public void setMenuListener(MenuListener menuListener) {
		listener = menuListener;
	}

	public void reset() {
		items.removeAllElements();
		selectedIndex = 0;
		scrollOffset = 0;
	}

	public void addItem(MenuItem item) {
		item.index = items.size();
		items.addElement(item);
	}

	/** True while the selected item's swing runs. */
	public boolean isAnimating() {
		return items.size() > 0;
	}

	public void paint(Canvas g) {
		for (int i = 0; i < items.size(); i++) {
			painter.paintMenuItem(g, (MenuItem) items.elementAt(i), i == selectedIndex);
		}
		scrollOffset++;
	}

	public void keyPressed(KeyEvent event) {
		int count = items.size();
		if (count == 0) {
			return;
		}
		if (event.keyCode == 50 || event.gameAction == 1) {
			selectedIndex = (selectedIndex + count - 1) % count;
			scrollOffset = 0;
		} else if (event.keyCode == 56 || event.gameAction == 6) {
			selectedIndex = (selectedIndex + 1) % count;
			scrollOffset = 0;
		} else if (event.keyCode == 53 || event.gameAction == 8) {
			select();
		}
	}

	public void select() {
		if (items.size() > 0) {
			listener.activateMenuItem(selectedIndex);
		}
	}

	/** Chooses the item whose board (laid out as MenuLayout says) lies under the tap. */
	public void pointerPressed(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			int top = ((MenuItem) items.elementAt(i)).getY() - MenuLayout.textOffsetY;
			if (x >= MenuLayout.boardOffsetX && x < MenuLayout.boardOffsetX + Resources.boardImage.getWidth()
					&& y >= top && y < top + Resources.boardImage.getHeight()) {
				selectedIndex = i;
				scrollOffset = 0;
				listener.activateMenuItem(i);
				return;
			}
		}
	}
}
