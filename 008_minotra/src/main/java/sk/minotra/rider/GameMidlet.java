package sk.minotra.rider;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the zombie-rider racing game (part 008): shows its MainCanvas, whose first screen is
 * GameScreen. The screens read the MIDlet's properties through instance and leave through exit().
 */
public final class GameMidlet extends MIDlet {
	public static GameMidlet instance;
	private MainCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			instance = this;
			canvas = new MainCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void exit() {
		MainCanvas.soundManager.stopAll();
		instance.notifyDestroyed();
	}
}
