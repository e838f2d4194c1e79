package sk.minotra.snake;

import sk.minotra.GameCanvas;

/** Mode 0: the full-screen canvas showing the snake game's one screen. */
public final class GameMode implements Mode {
	GameCanvas canvas;
	private GameScreen screen;

	public boolean isReady() {
		return screen != null;
	}

	/** Creates the canvas with the game's music (0 menu, 1 play, 2 results) and the screen from its start. */
	public void init() {
		canvas = new GameCanvas();
		GameCanvas.sound.load(new String[] { "/menu.mid", "/snake/game.mid", "/snake/result.mid" },
				new byte[] { 0, 0, 0 }, new byte[] { 4, 4, 4 });
		screen = new GameScreen(canvas);
		screen.reset();
	}

	public void start() {
		canvas.setScreen(screen);
	}

	public void resume() {
		screen.resume();
	}
}
