package sk.minotra.pizza;

import engine.graphics.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import sk.minotra.game2.TextLoader;

/**
 * The body font of the pizza game and its long texts (/pizza/help.txt, one a line, by id: 1-3 the
 * instructions, 6 the arcade help, 7 the challenge help).
 */
public final class TextFont {
	private static String[] texts;
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private TextFont() {
	}

	public static String getText(int id) {
		if (texts == null) {
			texts = TextLoader.read("/pizza/help.txt");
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
