package sk.minotra.lock;

/**
 * Stand-in for the outside in-game menu service that the pop-the-lock game's (026) GameSettings
 * opens from showPauseMenu() and showResultMenu() (nothing in the game calls those two). The
 * service is not part of the project: this stand-in shows nothing; a menu only remembers that it
 * was opened.
 */
public final class GameState {
	public static Menu[] menus = { new Menu() };

	public static void prepare() {
	}

	public static void finish() {
	}

	public static final class Menu {
		private boolean open;

		public boolean isOpen() {
			return open;
		}

		public void open() {
			open = true;
		}

		public void show() {
		}

		public void showResult() {
		}
	}
}
