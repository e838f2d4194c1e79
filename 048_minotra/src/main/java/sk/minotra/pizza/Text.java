package sk.minotra.pizza;

import engine.graphics.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import sk.minotra.game2.TextLoader;

/**
 * The menu font and the strings of the pizza game (/pizza/text.txt, one string a line, by id).
 * selectedIndex is the entry chosen on the 5-item page after the splash.
 */
public final class Text {
	public static int selectedIndex;
	private static String[] texts;
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	private Text() {
	}

	static void load() {
		texts = TextLoader.read("/pizza/text.txt");
	}

	public static String get(int id) {
		if (texts == null) {
			load();
		}
		return id < texts.length ? texts[id] : "";
	}

	public static int getWidth(String text) {
		return font.stringWidth(text);
	}

	public static int getHeight() {
		return font.getHeight();
	}

	public static void draw(Canvas canvas, int x, int y, String text) {
		Graphics g = canvas.getGraphics();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
