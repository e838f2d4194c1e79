/*
 * Keeps one GameView for the MIDlet's whole lifetime: startApp creates it on first launch, and on
 * later resumes sends showNotify again before showing it. pauseApp sends hideNotify, and quit
 * shuts down the view's manager before destroying the MIDlet.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance = null;
	private static GameView screen = null;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (screen == null) {
			screen = new GameView();
		} else {
			screen.showNotify();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
		screen.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		// MenuMidlet (004) is a GameMidlet with no match-3 view.
		if (screen != null) {
			screen.getManager().shutdown();
		}
		instance.destroyApp(true);
		((MIDlet)instance).notifyDestroyed();
	}
}
