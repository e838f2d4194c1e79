package sk.minotra.game2;

import engine.graphics.Canvas;

/** The active screen that MyApplication updates, paints and hands pointer input to. */
public interface Screen extends Touchable {
	void update(long frameDurationMillis);

	void paint(Canvas g);

	void onResume();
}
