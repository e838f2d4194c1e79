package sk.minotra.gui.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.gfx.ImageUtil;

/**
 * Reads a string table (.csr) from the jar: an int count, then count pairs of UTF key and UTF value,
 * the key being the decimal id. Image entries hold the path of a PNG in the jar. A missing or
 * unreadable table gives no strings.
 */
public final class Loader {
	private Hashtable strings = new Hashtable();

	public Loader(MIDlet midlet, String path) {
		InputStream in = midlet.getClass().getResourceAsStream(path);
		if (in == null) {
			return;
		}
		try {
			DataInputStream data = new DataInputStream(in);
			int count = data.readInt();
			for (int i = 0; i < count; i++) {
				String key = data.readUTF();
				strings.put(key, data.readUTF());
			}
			data.close();
		} catch (IOException e) {
		}
	}

	/** The string with this id, or null. */
	public String getString(int id) {
		return (String) strings.get(String.valueOf(id));
	}

	/** The image whose path is the string with this id. */
	public Image loadImage(int id) {
		return ImageUtil.loadImage(getString(id));
	}
}
