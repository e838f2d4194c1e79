package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Renderer;
import sk.minotra.ui.RootWidget;

public final class MenuScreen extends RootWidget {
	private int selectedIndex = 0;
	/** Ids of the tabs that left and right step through: the local score table. */
	private int[] tabIds = { 503 };
	/** Id of the list that up and down hand on to. */
	private int listId = 0;

	public MenuScreen(Renderer surface, Graphics graphics) {
		super(surface, graphics);
	}

	/**
	 * Key event 1 is never handled. Up and down, as game actions or the 2 and 8 number keys,
	 * always select child 0 and pass the key on to it.
	 */
	public final boolean handleKey(short event, int keyCode, int gameAction) {
		if (event == 1) {
			return false;
		}
		if (gameAction == 5 || keyCode == 54) {
			selectedIndex++;
			if (selectedIndex >= tabIds.length) {
				selectedIndex = 0;
			}
			selectChild(findChildById(tabIds[selectedIndex]));
			return true;
		}
		if (gameAction == 2 || keyCode == 52) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = tabIds.length - 1;
			}
			selectChild(findChildById(tabIds[selectedIndex]));
			return true;
		}
		if (gameAction == 1 || keyCode == 50 || gameAction == 6 || keyCode == 56) {
			selectChild(findChildById(listId));
			return getActiveChild().handleKey(event, keyCode, gameAction);
		}
		return false;
	}

	public final void setTabIds(int[] ids) {
		tabIds = ids;
	}

	public final void setListId(int id) {
		listId = id;
	}

	/** Makes the tab with this id the one left and right step on from. */
	public final void selectTab(int id) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == id) {
				selectedIndex = i;
			}
		}
	}
}
