package sk.minotra.game2;

/** Pointer input of a screen; prepareMode() is called by Platform when a new mode is requested. */
public interface Touchable {
	void pointerPressed(int x, int y);

	void pointerDragged(int y);

	void pointerReleased();

	void prepareMode();
}
