package sk.minotra.lock;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the pop-the-lock game (parts 026 and 029): MainCanvas with its MenuScreen. The screen
 * reads the suite's properties through instance, its text tables through dataPath, and leaves
 * through quit().
 */
public final class GameMidlet extends MIDlet {
	public static Object instance;
	public static MIDlet dataPath;
	private MainCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			instance = dataPath = this;
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			// the host resumes the MIDlet: the canvas shows again
			canvas.showNotify();
		}
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		MainCanvas.audio.stopAll();
		((MIDlet) instance).notifyDestroyed();
	}
}
