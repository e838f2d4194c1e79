package sk.minotra.game;

import sk.minotra.game2.Resources;
import sk.minotra.tt.Game;
import sk.minotra.tt.GameScreen;

/**
 * Places the controls under the board (after Game.calculateBackgroundPosition): the hand slot on
 * the left, the move-back arrow beside it.
 */
public final class GameSetup {
	public GameSetup() {
		int y = Game.offsetY + 6 * Game.tileH + 6;
		Game.handObject.setCoordinates(Game.offsetX, y);
		GameScreen.backX = Game.offsetX + Game.tileW + 10;
		GameScreen.backY = y;
		GameScreen.backWidth = Resources.arrowSprite.getFrameWidth();
		GameScreen.backHeight = Resources.arrowSprite.getFrameHeight();
	}
}
