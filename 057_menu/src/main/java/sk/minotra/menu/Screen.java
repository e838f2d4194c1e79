package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas drives: init once when shown, update and render every frame, keys as
 * they come, pause and resume from hideNotify and showNotify.
 */
public interface Screen {
	void init();
	void update(long timeElapsed);
	void render(Graphics g);
	void keyPressed(int keyCode);
	void keyReleased(int keyCode);
	void pause();
	void resume();
}
