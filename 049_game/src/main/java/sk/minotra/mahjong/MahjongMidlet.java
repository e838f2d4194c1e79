package sk.minotra.mahjong;

import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;

/**
 * Starts the mahjong and memory puzzle collection (part 049): its art and texts from /049/, its
 * progress and saved games in the record stores "mahjong1" to "mahjong7", music tracks 0 menu,
 * 1 game and 2 results, its box fonts 0-3 /049/fN.png (dark glyphs for its white menus); the first
 * screen is the language choice.
 */
public final class MahjongMidlet extends MidletHolder {
	protected void start(GameCanvas canvas) {
		Resources.folder = "/049/";
		for (int font = 0; font < 4; font++)
			Resources.loadFont("/049/", font);
		GameCanvas.sound.load(new String[] { "/menu.mid", "/049/game.mid", "/049/result.mid" }, new byte[] { 0, 0, 0 },
				new byte[] { 4, 4, 4 });
		canvas.setScreen(new LanguageScreen(canvas));
	}
}
