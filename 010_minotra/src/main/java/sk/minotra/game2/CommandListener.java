package sk.minotra.game2;

import engine.graphics.Canvas;

/** Paints the items of a Menu and takes the chosen one. */
public interface CommandListener {
	void activateMenuItem(int index);

	void paintItem(Canvas g, MenuItem item, boolean selected);
}
