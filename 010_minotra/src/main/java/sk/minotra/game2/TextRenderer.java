/*
 * Draws long texts in a small plain white font and breaks them into lines that fit a width. The
 * static texts table is filled elsewhere, and getText returns "" for an id past its end. wrapText
 * first splits at each '\n' and then cuts each paragraph at the last space that keeps it narrow
 * enough.
 */
package sk.minotra.game2;

import engine.graphics.Canvas;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The long texts (instructions, messages, achievements), drawn in the small font. */
public final class TextRenderer {
	public static final BitmapFont numberFont = new BitmapFont();
	static String[] texts = new String[0];
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private TextRenderer() {
	}

	public static String getText(int id) {
		return id < texts.length ? texts[id] : "";
	}

	public static int getLineHeight() {
		return font.getHeight();
	}

	public static int getWidth(String text) {
		return font.stringWidth(text);
	}

	public static void drawString(Canvas canvas, int x, int y, String text) {
		Graphics g = canvas.getGraphics();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Lines no wider than maxWidth, broken at spaces and at each '\n'; a line keeps its leading space. */
	public static Vector wrapText(String text, int maxWidth) {
		return wrapText(font, text, maxWidth);
	}

	/** The same in another font. */
	public static Vector wrapText(Font font, String text, int maxWidth) {
		Vector lines = new Vector();
		int start = 0;
		// The test uses <= so that a trailing '\n' adds a final empty line, and empty text gives
		// one empty line.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String paragraph = text.substring(start, end);
			while (font.stringWidth(paragraph) > maxWidth) {
				// Searches back for the rightmost space whose prefix fits. For "aa bb cc", with
				// room for "aa bb", it emits "aa bb" and continues with " cc".
				int cut = paragraph.lastIndexOf(' ');
				while (cut > 0 && font.stringWidth(paragraph.substring(0, cut)) > maxWidth) {
					cut = paragraph.lastIndexOf(' ', cut - 1);
				}
				// If no space cuts it down (or the only space is at index 0), the too-wide rest is
				// kept as one line.
				if (cut <= 0) {
					break;
				}
				lines.addElement(paragraph.substring(0, cut));
				paragraph = paragraph.substring(cut);
			}
			lines.addElement(paragraph);
			start = end + 1;
		}
		return lines;
	}
}
