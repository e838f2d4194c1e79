package sk.minotra.bridge;

import javax.microedition.lcdui.Graphics;

/**
 * What GameCanvas calls on the stick-bridge game's screen: reset when it is shown, update and paint
 * every frame, each key press and release, pause and resume from hideNotify and showNotify.
 */
public interface Screen {
	void update(long elapsed);

	void paint(Graphics g);

	void keyPressed(int keyCode);

	void keyReleased();

	void reset();

	void pause();

	void resume();
}
