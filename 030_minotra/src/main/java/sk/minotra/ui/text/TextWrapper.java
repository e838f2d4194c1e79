package sk.minotra.ui.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import sk.minotra.text.ContentRenderer;
import sk.minotra.ui.ListScreenItem;
import sk.minotra.ui.Rect;

/**
 * Wraps a text into lines of the system font and adds them to a list as rows, painted by the list's
 * renderer. The rows take no selection, so the list scrolls through them.
 */
public final class TextWrapper {
	public void wrap(ListScreenItem list, String text, int width, int itemId) {
		Font font = Font.getDefaultFont();
		Vector lines = ContentRenderer.wrapText(font, width, text);
		for (int i = 0; lines != null && i < lines.size(); i++) {
			list.addEntry(lines.elementAt(i), new Rect(0, 0, width, font.getHeight()), itemId, false, false);
		}
		list.layout();
	}
}
