package sk.minotra.pizza;

/** The layout of the long texts: the space between two lines. */
public final class TextStyle {
	public static int lineSpacing = 2;

	private TextStyle() {
	}
}
