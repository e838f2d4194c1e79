package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that MainCanvas shows: setScreen exits the old one and enters the new one, the loop
 * updates it, paint renders it, and keys and pointer events are passed on.
 */
public interface Screen
{
	void enter();
	void exit();
	void pause();
	void resume();
	void update(long delta);
	void render(Graphics g);
	void keyPressed(int keyCode);
	void keyReleased(int keyCode);
	void pointerPressed(int x, int y);
	void pointerDragged(int x, int y);
	void pointerReleased(int x, int y);
}
