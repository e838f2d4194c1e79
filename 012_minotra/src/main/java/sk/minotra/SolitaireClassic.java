package sk.minotra;

/**
 * Solitaire with part 012's menus (MainMenu): the same game, its main and in-game menus built by
 * MainMenu.
 */
public class SolitaireClassic extends Solitaire {

	protected void startApp() {
		if (controller == null) {
			controller = new GameController(this, 2);
		} else {
			super.startApp();
		}
	}
}
