package sk.minotra.game2;

import engine.graphics.Canvas;
import engine.input.KeyEvent;
import java.util.Vector;

/**
 * A list of MenuItems painted by its CommandListener. Keys 2/8 and up/down (or 4/6 and left/right
 * with alignment 4) move the selection, 5 or fire chooses it; a tap chooses the item under it.
 * bounce counts painted frames since the last change, for the selected item's swing.
 */
public final class Menu {
	public int selectedIndex;
	public int lastIndex;
	public int bounce;
	private final Vector items = new Vector();
	private int alignment;
	private CommandListener commandListener;
	private KeyListener keyListener;

	public static Menu create() {
		return new Menu();
	}

	public void addListener(CommandListener listener) {
		commandListener = listener;
	}

	public void addListener(KeyListener listener) {
		keyListener = listener;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void add(MenuItem item) {
		item.index = items.size();
		items.addElement(item);
	}

	public MenuItem get(int index) {
		return (MenuItem) items.elementAt(index);
	}

	public void clear() {
		items.removeAllElements();
		selectedIndex = 0;
		lastIndex = 0;
		alignment = 0;
		bounce = 0;
	}

	public boolean isDone() {
		return bounce < 10;
	}

	public void paint(Canvas g) {
		for (int i = 0; i < items.size(); i++) {
			commandListener.paintItem(g, get(i), i == selectedIndex);
		}
		bounce++;
	}

	public void handleKey(KeyEvent event) {
		int count = items.size();
		if (count == 0) {
			return;
		}
		boolean horizontal = alignment == 4;
		int code = event.keyCode;
		int action = event.gameAction;
		if (code == 53 || action == 8) {
			commandListener.activateMenuItem(selectedIndex);
			return;
		}
		int step = 0;
		if (horizontal ? (code == 52 || action == 2) : (code == 50 || action == 1)) {
			step = count - 1;
		} else if (horizontal ? (code == 54 || action == 5) : (code == 56 || action == 6)) {
			step = 1;
		}
		if (step != 0) {
			lastIndex = selectedIndex;
			selectedIndex = (selectedIndex + step) % count;
			bounce = 0;
			if (keyListener != null) {
				keyListener.refresh();
			}
		}
	}

	/** Chooses the selected item, as 5 or fire does. */
	public void select() {
		if (items.size() > 0) {
			commandListener.activateMenuItem(selectedIndex);
		}
	}

	public void pointerPressed(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = get(i);
			if (x >= item.getX() && x < item.getX() + item.width && y >= item.getY() && y < item.getY() + item.height) {
				lastIndex = selectedIndex;
				selectedIndex = i;
				commandListener.activateMenuItem(i);
				return;
			}
		}
	}
}
