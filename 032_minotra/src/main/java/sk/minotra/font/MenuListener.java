package sk.minotra.font;

/** Takes the item chosen in a ListMenu. */
public interface MenuListener {
	void activateMenuItem(int index);
}
