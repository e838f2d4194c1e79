package sk.minotra.font;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/** The help texts (/fruit/help.txt, one a line). */
public final class Text {
	private static String[] texts;

	private Text() {
	}

	public static String getText(int id) {
		if (texts == null) {
			texts = read("/fruit/help.txt");
		}
		return id < texts.length ? texts[id] : "";
	}

	static String[] read(String path) {
		Vector lines = new Vector();
		InputStream in = Text.class.getResourceAsStream(path);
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
				reader.close();
			} catch (IOException e) {
				System.out.println("Text: " + e);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
