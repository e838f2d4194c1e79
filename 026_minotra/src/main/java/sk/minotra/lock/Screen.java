package sk.minotra.lock;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of MainCanvas: ticked and painted every frame; input and hide/show go to the top one.
 */
public interface Screen {
	void tick(long elapsed);

	void paintScreen(Graphics g);

	/** Loads the settings and starts from the first loading step. */
	void reset();

	/** The canvas was hidden (an interruption). */
	void openDialog();

	/** The canvas shows again after openDialog. */
	void closeDialog();

	void onPointerPressed(int x, int y);

	void onPointerDragged(int x, int y);

	void onPointerReleased(int x, int y);

	void onKeyPressed(int keyCode);
}
