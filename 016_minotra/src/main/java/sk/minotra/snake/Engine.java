package sk.minotra.snake;

import javax.microedition.lcdui.Display;

import sk.minotra.util.KeyInput;

/**
 * Runs the snake game's modes (mode 0 is the game on its canvas); SaveData.startGame and resumeGame
 * reset it, start or resume mode 0 and run it.
 */
public final class Engine {
	public static Mode[] modes = { new GameMode() };
	private static Mode current;

	/** Forgets the running mode and the keys held before. */
	public static void reset() {
		current = null;
		KeyInput.reset();
	}

	/** Shows mode 0's canvas; its loop updates and paints the screen. */
	public static void run() {
		current = modes[0];
		Display.getDisplay(SnakeMidlet.midlet).setCurrent(((GameMode) current).canvas);
	}
}
