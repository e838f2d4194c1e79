package sk.minotra.game;

/**
 * Places a screen's children; GameView reruns it after a size change.
 */
public interface Layout
{
	void recalculate();
}
