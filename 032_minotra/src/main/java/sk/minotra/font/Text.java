package sk.minotra.font;

import sk.minotra.game2.TextLoader;

/** The help texts (/fruit/help.txt, one a line). */
public final class Text {
	private static String[] texts;

	private Text() {
	}

	public static String getText(int id) {
		if (texts == null) {
			texts = TextLoader.read("/fruit/help.txt");
		}
		return id < texts.length ? texts[id] : "";
	}
}
