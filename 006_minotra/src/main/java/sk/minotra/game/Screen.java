package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

/**
 * What a canvas calls on its screen. The slot machine's canvas (for 006's left-out copy) calls a tick, paint, key
 * presses, clearInput on a key release, resetGame at start and pauseGame/resumeGame; the lines
 * puzzle's MainCanvas (017) calls init, paint, keyPressed, pause and resume, and its screen's own
 * update() each frame. Each screen answers the other canvas's names by its own.
 */
public interface Screen {

	void update(long elapsed);

	void paint(Graphics g);

	void keyPressed(int keyCode);

	void clearInput();

	void resetGame();

	void pauseGame();

	void resumeGame();

	void init();

	void pause();

	void resume();
}
