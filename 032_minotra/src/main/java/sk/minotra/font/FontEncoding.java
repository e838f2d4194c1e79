package sk.minotra.font;

/** The text tables of the chosen language; tableIndex is the extra line pitch of its font. */
public final class FontEncoding {
	public static int tableIndex;

	private FontEncoding() {
	}

	public static void selectTables() {
		TextRenderer.load();
	}
}
