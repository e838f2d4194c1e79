package sk.minotra.a;

import javax.microedition.lcdui.Graphics;

/**
 * A screen driven by GameDisplay: its loop, paint, keys and the system's pause and resume.
 */
public interface Scene {
	void update(long elapsed);

	void paint(Graphics g);

	void keyPressed(int keyCode);

	void keyReleased();

	void pauseGame();

	void resumeGame();
}
