package sk.minotra;

import sk.minotra.score.ScoreEntry;
import sk.minotra.ui.RootWidget;

/**
 * Sends a result to the score server, which answers its rank, then shows the last 24 hours' list
 * with the result above it. Without the server the rank stays 0.
 */
final class ScoreSubmitTask implements Runnable {
	private ScreenController controller;
	private RootWidget screen;
	private ScoreEntry result;

	ScoreSubmitTask(ScreenController controller, RootWidget screen, ScoreEntry result) {
		this.controller = controller;
		this.screen = screen;
		this.result = result;
	}

	public void run() {
		try {
			result.rank = Integer.parseInt(NavigatorTask.request("type=" + result.levelId
					+ "&name=" + NavigatorTask.encode(result.name) + "&score=" + result.moves
					+ "&stat1=" + result.primaryStat + "&stat2=" + result.secondaryStat).trim());
		} catch (Exception e) {
		}
		NavigatorTask list = new NavigatorTask(controller, screen, 24);
		list.last = result;
		list.run();
	}
}
