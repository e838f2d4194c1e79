package sk.minotra.bridge;

import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;
import sk.minotra.SaveData;

/**
 * Starts the stick-bridge game (part 055): its art and texts from /055/, its values in the record
 * store "bridge", music tracks 0 menu, 1 game and 2 game over.
 */
public final class BridgeMidlet extends MidletHolder {
	protected void start(GameCanvas canvas) {
		Resources.folder = "/055/";
		SaveData.stickBridge = true;
		GameCanvas.sound.load(new String[] { "/menu.mid", "/055/game.mid", "/055/over.mid" }, new byte[] { 0, 0, 0 },
				new byte[] { 4, 4, 4 });
		canvas.setScreen(new GameScreen(canvas));
	}
}
