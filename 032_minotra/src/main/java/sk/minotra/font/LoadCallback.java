package sk.minotra.font;

import engine.graphics.Canvas;
import sk.minotra.game2.MenuItem;

/** Paints one item of a ListMenu. */
public interface LoadCallback {
	void paintMenuItem(Canvas g, MenuItem item, boolean highlighted);
}
