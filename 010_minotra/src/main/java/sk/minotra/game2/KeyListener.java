package sk.minotra.game2;

/** Asked by a Menu to show its new state. */
public interface KeyListener {
	void refresh();
}
