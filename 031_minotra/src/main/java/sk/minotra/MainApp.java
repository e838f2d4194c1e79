package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The fruit machine's MIDlet (part 031): it puts the Screen canvas, which runs GameCore, on screen.
 */
public final class MainApp extends MIDlet {
	public static MIDlet instance;
	/** The same MIDlet, read as an Object by the about screen. */
	public static Object midlet;
	private Screen screen;

	protected void startApp() {
		if (screen == null) {
			instance = this;
			midlet = this;
			screen = new Screen();
			Display.getDisplay(this).setCurrent(screen);
		} else {
			// the host resumes the MIDlet: the canvas shows again and is painted
			screen.showNotify();
			screen.repaint();
		}
	}

	protected void pauseApp() {
		screen.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		if (screen != null) screen.stop();
	}

	public static void quit() {
		((MainApp) instance).destroyApp(true);
		instance.notifyDestroyed();
	}
}
