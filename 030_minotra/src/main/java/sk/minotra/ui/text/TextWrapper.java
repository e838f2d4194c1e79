package sk.minotra.ui.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import sk.minotra.text.ContentRenderer;
import sk.minotra.ui.Button;
import sk.minotra.ui.ListView;
import sk.minotra.ui.Rect;

/**
 * Wraps a text into lines of the system font and adds them to a list as rows, painted by the list's
 * renderer.
 */
public final class TextWrapper {
	public void wrap(ListView list, String text, int width, int itemId) {
		Font font = Font.getDefaultFont();
		Vector lines = ContentRenderer.wrapText(font, width, text);
		for (int i = 0; lines != null && i < lines.size(); i++) {
			Button row = new Button(list.getSurface(), true);
			row.setId(itemId);
			row.setText(lines.elementAt(i));
			row.setBounds(new Rect(0, 0, width, font.getHeight()));
			list.addChild(row);
		}
		list.layoutItems();
	}
}
