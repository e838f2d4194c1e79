package sk.minotra.snake;

import javax.microedition.lcdui.Graphics;

/**
 * What GameCanvas calls on the snake game's screen: update and paint every frame, each key press,
 * pause and resume from hideNotify and showNotify.
 */
public interface Screen {
	void update(long delta);

	void paint(Graphics g);

	void handleKey(int keyCode);

	void pause();

	void resume();
}
