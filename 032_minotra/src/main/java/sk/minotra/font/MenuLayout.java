package sk.minotra.font;

/** Offsets of the item board behind menu texts, set when a menu is laid out. */
public final class MenuLayout {
	public static int boardOffsetX;
	public static int textOffsetY;

	private MenuLayout() {
	}
}
