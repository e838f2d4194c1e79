package sk.minotra.ui.text;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import sk.minotra.text.ContentRenderer;
import sk.minotra.text.Tokenizer;
import sk.minotra.ui.Button;
import sk.minotra.ui.ListScreenItem;
import sk.minotra.ui.Rect;

/**
 * Adds a text to a list as wrapped lines in the default font, one entry per line. '\n' starts a
 * paragraph. A paragraph that starts with the key of an added image in brackets ("[i1]") starts
 * with that image: alone it is centred on its own row, with text it sits at the left and the
 * text wraps right of it.
 */
public final class TextBuilder
{
	private Hashtable images = new Hashtable();

	public void addImage(String key, Image image)
	{
		images.put(key, image);
	}

	public void build(ListScreenItem target, String text, int width, int id)
	{
		Font font = Font.getDefaultFont();
		ContentRenderer style = new ContentRenderer();
		style.setFont(font);
		Tokenizer paragraphs = new Tokenizer(text, "\n");
		while (paragraphs.hasMoreTokens())
		{
			String paragraph = paragraphs.nextToken();
			Image image = null;
			int end = paragraph.indexOf(']');
			if (paragraph.startsWith("[") && end > 0 && images.get(paragraph.substring(1, end)) != null)
			{
				image = (Image) images.get(paragraph.substring(1, end));
				paragraph = paragraph.substring(end + 1).trim();
			}
			int x = 0;
			if (image != null)
			{
				// the painter centres the image in the entry, which alone spans the whole row
				add(target, style, image, new Rect(0, 0, paragraph.length() == 0 ? width : image.getWidth(), image.getHeight()), id);
				x = image.getWidth();
			}
			Vector lines = ContentRenderer.wrapText(font, width - x, paragraph);
			if (lines == null && image == null)
				add(target, style, "", new Rect(0, 0, 0, font.getHeight()), id);
			for (int i = 0; lines != null && i < lines.size(); i++)
				add(target, style, lines.elementAt(i), new Rect(x, 0, font.stringWidth((String) lines.elementAt(i)) + 2, font.getHeight()), id);
		}
		target.layout();
	}

	private static void add(ListScreenItem target, ContentRenderer style, Object content, Rect size, int id)
	{
		Button entry = new Button(style, false);
		entry.setContent(content);
		target.addEntry(entry, size, id, false, false);
	}
}
