/*
 * Callbacks every screen implements: loading and releasing resources, per-frame update and paint,
 * pointer events and the two soft keys.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

public interface Scene {
	void update(long time);

	void paint2(Graphics g);

	void pointerPressed(int x, int y);

	void pointerReleased(int x, int y);

	void pointerHeld(int x, int y);

	void release();

	void load();

	void onLeftSoftKey();

	void onRightSoftKey();
}
