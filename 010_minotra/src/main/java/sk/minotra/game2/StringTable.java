package sk.minotra.game2;

import engine.graphics.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The short menu strings (titles, items), drawn in the menu font. */
public final class StringTable {
	/** The language of the strings; 2 has longer item titles. */
	public static int mode;
	static String[] strings = new String[0];
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	private StringTable() {
	}

	public static String getString(int id) {
		return id < strings.length ? strings[id] : "";
	}

	public static int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public static int getLineHeight() {
		return font.getHeight();
	}

	public static void drawText(Canvas canvas, int x, int y, String text) {
		Graphics g = canvas.getGraphics();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
