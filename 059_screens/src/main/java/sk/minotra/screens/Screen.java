package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas shows: entered and left by setScreen, updated and rendered by its loop,
 * fed keys and pointer events.
 */
public interface Screen
{
	void onEnter();
	void onExit();
	void onPause();
	void onUpdate();
	void update(long delta);
	void handleKey(int key);
	void render(Graphics g);
	void pointerPressed(int x, int y);
	void pointerReleased(int x, int y);
	void softKeyReleased(int key);
}
