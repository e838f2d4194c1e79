package sk.minotra;

import java.util.Vector;

import sk.minotra.http.HttpLoader;
import sk.minotra.score.ScoreEntry;
import sk.minotra.ui.Display2;
import sk.minotra.ui.RootWidget;

/**
 * Loads a global score list of the score screen's game type from the score server (JAD property
 * Scores-URL): the last 24 hours, or all time for hours 0. The loading screen stays on top meanwhile;
 * when the server can't be reached the list is shown empty. The server answers one row a line:
 * "rank name score".
 */
final class NavigatorTask implements Runnable {
	private ScreenController controller;
	private RootWidget screen;
	private int hours;
	/** The result just sent, shown above the list. */
	ScoreEntry last = null;

	NavigatorTask(ScreenController controller, RootWidget screen, int hours) {
		this.controller = controller;
		this.screen = screen;
		this.hours = hours;
	}

	public void run() {
		Display2 host = ScreenController.getHost(controller);
		host.show(ScreenController.buildLoadingScreen(controller));
		int type = ((int[]) screen.getTag())[0];
		Vector scores = null;
		try {
			scores = parse(request("type=" + type + "&hours=" + hours), type);
		} catch (Exception e) {
		}
		host.pop();
		ScreenController.fillScoreListOf(controller, screen, scores, last, false);
		screen.invalidate();
	}

	static String request(String query) {
		HttpLoader loader = new HttpLoader();
		try {
			loader.open(Solitaire.instance.getAppProperty("Scores-URL") + "?" + query);
			return loader.readBody();
		} finally {
			loader.close();
		}
	}

	private static Vector parse(String body, int type) {
		Vector scores = new Vector();
		int start = 0;
		while (start < body.length()) {
			int end = body.indexOf('\n', start);
			if (end < 0) {
				end = body.length();
			}
			String line = body.substring(start, end).trim();
			start = end + 1;
			int first = line.indexOf(' ');
			int lastSpace = line.lastIndexOf(' ');
			if (first < 0 || lastSpace <= first) {
				continue;
			}
			ScoreEntry entry = new ScoreEntry();
			entry.levelId = type;
			entry.rank = Integer.parseInt(line.substring(0, first));
			entry.name = line.substring(first + 1, lastSpace);
			entry.moves = Integer.parseInt(line.substring(lastSpace + 1));
			scores.addElement(entry);
		}
		return scores;
	}

	/** Percent-encodes the UTF-8 bytes of everything but letters and digits, for a query value (the server reads UTF-8). */
	static String encode(String s) throws java.io.UnsupportedEncodingException {
		StringBuffer b = new StringBuffer();
		byte[] bytes = s.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			char c = (char) (bytes[i] & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				b.append(c);
			} else {
				b.append('%').append(Integer.toHexString(0x100 | (c & 0xff)).substring(1));
			}
		}
		return b.toString();
	}
}
