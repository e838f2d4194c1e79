package sk.minotra.twocars;

import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;
import sk.minotra.Settings;

/**
 * Starts the two-cars game (part 056): its art and texts from /056/, its sound switch and best score
 * in the record store "twocars", music tracks 0 menu, 1 round and 2 results.
 */
public final class TwoCarsMidlet extends MidletHolder {
	protected void start(GameCanvas canvas) {
		Resources.folder = "/056/";
		Settings.twoCars = true;
		GameCanvas.sound.load(new String[] { "/menu.mid", "/056/round.mid", "/056/end.mid" }, new byte[] { 0, 0, 0 },
				new byte[] { 4, 4, 4 });
		canvas.setScreen(new GameScreen(canvas));
	}
}
