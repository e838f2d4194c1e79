package sk.minotra.font;

import engine.graphics.Canvas;

/**
 * A screen that MyApplication drives each frame; advance() is called by StateManager when a
 * slide-out ends.
 */
public interface TickListener extends InputHandler {
	void update(long delta);

	void paint(Canvas g);

	void onPause();

	void onResume();

	void advance();
}
