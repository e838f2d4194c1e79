package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import sk.minotra.menu.MenuScreen;

/**
 * Starts the ring game (part 057): GameCanvas showing its MenuScreen.
 */
public final class AppHolder extends MIDlet {
	public static AppHolder midlet;
	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			midlet = this;
			ResourceManager.ringGame = this;
			canvas = new GameCanvas();
			canvas.setScreen(new MenuScreen(canvas));
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			// the host resumes the MIDlet: the canvas shows again and is painted
			canvas.showNotify();
			canvas.repaint();
		}
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {}

	public static void exit() {
		midlet.notifyDestroyed();
	}
}
