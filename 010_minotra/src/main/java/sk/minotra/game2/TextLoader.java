package sk.minotra.game2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/** Loads the string tables: /tt/menu.txt into StringTable, /tt/text.txt into TextRenderer, one string a line. */
public final class TextLoader {
	private TextLoader() {
	}

	public static void load() {
		StringTable.strings = read("/tt/menu.txt");
		TextRenderer.texts = read("/tt/text.txt");
	}

	/** The resource's lines (UTF-8); none when it is missing. 032's font.Text and TextRenderer read theirs here too. */
	public static String[] read(String path) {
		Vector lines = new Vector();
		InputStream in = TextLoader.class.getResourceAsStream(path);
		if (in != null) {
			try {
				InputStreamReader reader = new InputStreamReader(in, "UTF-8");
				StringBuffer line = new StringBuffer();
				int c;
				while ((c = reader.read()) != -1) {
					if (c == '\n') {
						lines.addElement(line.toString());
						line.setLength(0);
					} else if (c != '\r') {
						line.append((char) c);
					}
				}
				if (line.length() > 0) {
					lines.addElement(line.toString());
				}
				reader.close();
			} catch (IOException e) {
				System.out.println("TextLoader: " + e);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
