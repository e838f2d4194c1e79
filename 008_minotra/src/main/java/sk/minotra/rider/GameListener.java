package sk.minotra.rider;

import javax.microedition.lcdui.Graphics;

/**
 * A screen on MainCanvas's stack: every screen is updated and painted each tick, the last one gets
 * the keys and the hide/show calls.
 */
public interface GameListener {
	void update(long dt);

	void paint(Graphics g);

	void reset();

	void onKeyPressed(int keyCode);

	void onKeyReleased(int keyCode);

	void pause();

	void resume();
}
