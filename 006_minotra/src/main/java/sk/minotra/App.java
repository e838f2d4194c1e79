package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The slot machine's MIDlet: holds the running instance and opens the canvas.
 */
public final class App extends MIDlet {

	public static App instance;

	private ScreenSize canvas;

	public App() {
		instance = this;
	}

	protected void startApp() {
		SaveData.linesPuzzle = false;
		if (canvas == null) {
			canvas = new ScreenSize();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		} else {
			canvas.screen.resumeGame();
		}
	}

	protected void pauseApp() {
		canvas.screen.pauseGame();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.running = false;
	}

	public static void exit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
