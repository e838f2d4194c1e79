package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

/**
 * What the Screen canvas drives: the tick, paint, keys, pointer and the system's pause and resume.
 */
public interface GameListener {
	void tick(long delta);

	void paint(Graphics graphics);

	void handleKey(int key);

	/** After a key is released. */
	void resetFlags();

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);

	void pause();

	void resume();

	/** Reloads the save and starts from asset loading. */
	void resetToMain();
}
