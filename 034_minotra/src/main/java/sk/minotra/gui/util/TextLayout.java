package sk.minotra.gui.util;

import java.util.Hashtable;
import java.util.Vector;


import sk.minotra.text.ContentRenderer;
import sk.minotra.text.Tokenizer;
import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;

/**
 * Wraps a text into lines that fit a width and returns one label Button per line, placed one under
 * the other from the top of the area, each as wide as its text. A word "<name>" switches to the style
 * added under that name; the first style added is used from the start. '\n' breaks a line.
 */
public final class TextLayout {
	private Hashtable styles = new Hashtable();
	private ContentRenderer firstStyle;
	private int spaceWidth;

	public void setSpaceWidth(int w) {
		spaceWidth = w;
	}

	public void addStyle(String name, ContentRenderer style) {
		styles.put(name, style);
		if (firstStyle == null) {
			firstStyle = style;
		}
	}

	private static int width(ContentRenderer style, String s) {
		if (style.getCharFont(false) != null) {
			return style.getCharFont(false).measureText(s.toCharArray());
		}
		return style.getFont().stringWidth(s);
	}

	private static int height(ContentRenderer style) {
		if (style.getCharFont(false) != null) {
			return style.getCharFont(false).getHeight();
		}
		return style.getFont().getHeight();
	}

	public Vector layout(String text, Rect area) {
		Vector lines = new Vector();
		ContentRenderer style = firstStyle;
		int y = area.y;
		Tokenizer paragraphs = new Tokenizer(text, "\n");
		while (paragraphs.hasMoreTokens()) {
			Tokenizer words = new Tokenizer(paragraphs.nextToken(), " ");
			StringBuffer line = new StringBuffer();
			int lineWidth = 0;
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				if (word.length() > 2 && word.charAt(0) == '<' && word.charAt(word.length() - 1) == '>'
						&& styles.containsKey(word.substring(1, word.length() - 1))) {
					style = (ContentRenderer) styles.get(word.substring(1, word.length() - 1));
					continue;
				}
				int w = width(style, word);
				if (line.length() > 0 && lineWidth + spaceWidth + w > area.width) {
					y = addLine(lines, style, line.toString(), lineWidth, area.x, y);
					line.setLength(0);
					lineWidth = 0;
				}
				if (line.length() > 0) {
					line.append(' ');
					lineWidth += spaceWidth;
				}
				line.append(word);
				lineWidth += w;
			}
			if (line.length() > 0) {
				y = addLine(lines, style, line.toString(), lineWidth, area.x, y);
			}
		}
		return lines;
	}

	private static int addLine(Vector lines, ContentRenderer style, String text, int w, int x, int y) {
		Button label = new Button(style, false);
		label.setContent(text);
		int h = height(style);
		label.setBounds(new Rect(x, y, w + 2, h));
		lines.addElement(label);
		return y + h;
	}
}
