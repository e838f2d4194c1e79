package sk.minotra.font;

import engine.graphics.Canvas;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import sk.minotra.game2.TextLoader;

/**
 * The strings of the chosen language (selected: 0..4 as listed on the language page) and the menu
 * font: /fruit/text.txt one string a line, /fruit/boards.txt one level description a line.
 */
public final class TextRenderer {
	public static int selected;
	private static String[] texts;
	private static String[] boards;
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	private TextRenderer() {
	}

	static void load() {
		texts = TextLoader.read("/fruit/text.txt");
		boards = TextLoader.read("/fruit/boards.txt");
	}

	public static String getText(int id) {
		if (texts == null) {
			load();
		}
		return id < texts.length ? texts[id] : "";
	}

	public static String getTitleText(int id) {
		return getText(id);
	}

	public static String getBoardText(int level) {
		getText(0);
		return level < boards.length ? boards[level] : "";
	}

	public static String getAboutText() {
		return getText(49);
	}

	public static int textHeight() {
		return font.getHeight();
	}

	public static int textWidth(String text) {
		return font.stringWidth(text);
	}

	public static void drawText(Canvas canvas, int x, int y, String text) {
		Graphics g = canvas.getGraphics();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Lines no wider than width, broken at spaces and at each '\n'. */
	public static Vector wrap(String text, int width) {
		return sk.minotra.game2.TextRenderer.wrapText(font, text, width);
	}
}
