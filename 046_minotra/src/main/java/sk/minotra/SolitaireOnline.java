package sk.minotra;

/**
 * Solitaire with online high scores (part 046): the same game, its menus built by ScreenController.
 */
public class SolitaireOnline extends Solitaire {

	protected void startApp() {
		if (controller == null) {
			controller = new GameController(this, 1);
		} else {
			super.startApp();
		}
	}
}
