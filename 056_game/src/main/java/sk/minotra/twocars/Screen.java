package sk.minotra.twocars;

import javax.microedition.lcdui.Graphics;

/**
 * What GameCanvas calls on the two-cars game's screen: reset when it is shown, update and paint
 * every frame, each key press, pause and resume from hideNotify and showNotify.
 */
public interface Screen {
	void update(long elapsedTime);

	void paint(Graphics graphics);

	void onKey(int key);

	void reset();

	void pause();

	void resume();
}
