package sk.minotra.snake;

import javax.microedition.midlet.MIDlet;

import sk.minotra.GameCanvas;

/**
 * Starts the snake game (part 016): the first start runs SaveData.startGame, a later one (after a
 * pause) SaveData.resumeGame. The screen reads the suite's properties through midlet and leaves
 * through quit().
 */
public final class SnakeMidlet extends MIDlet {
	public static MIDlet midlet;
	private boolean started;

	protected void startApp() {
		midlet = this;
		if (!started) {
			started = true;
			SaveData.startGame();
		} else {
			SaveData.resumeGame();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		GameCanvas.sound.stopAll();
		midlet.notifyDestroyed();
	}
}
