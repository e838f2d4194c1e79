package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The holder of the stick-bridge (055) and two-cars (056) games and the mahjong collection (049): each game's MIDlet extends it and
 * shows its screen on a GameCanvas; the screens read midlet's properties and leave through exit().
 */
public abstract class MidletHolder extends MIDlet {
	public static MIDlet midlet;
	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			midlet = this;
			Resources.midlet = this;
			canvas = new GameCanvas();
			start(canvas);
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			// the host resumes the MIDlet: the canvas shows again and is painted
			canvas.showNotify();
			canvas.repaint();
		}
	}

	/** Points the shared tables at the game's files and shows its screen on the canvas. */
	protected abstract void start(GameCanvas canvas);

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
	}

	/** Hands a web link to the phone (049's "more games" and buy links). */
	public static void openLink(String url) {
		try {
			midlet.platformRequest(url);
		} catch (javax.microedition.io.ConnectionNotFoundException e) {
		}
	}

	public static void exit() {
		GameCanvas.sound.stopAll();
		midlet.notifyDestroyed();
	}
}
