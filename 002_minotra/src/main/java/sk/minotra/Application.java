package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The fruit slot machine's MIDlet. It puts the GameDisplay canvas on screen, which runs the game.
 */
public final class Application extends MIDlet {
	public static Application instance;
	/** The same MIDlet, read as an Object by the about screen. */
	public static Object midlet;
	private GameDisplay display;

	protected void startApp() {
		if (display == null) {
			instance = this;
			midlet = this;
			display = new GameDisplay();
			Display.getDisplay(this).setCurrent(display);
		} else {
			// the host resumes the MIDlet: the canvas shows again and is painted
			display.showNotify();
			display.repaint();
		}
	}

	protected void pauseApp() {
		display.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		if (display != null) display.stop();
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
