package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The lines puzzle's MIDlet: shows the one MainCanvas, which builds the game screen on its first
 * paint. app answers the app properties and the buy link; context loads the texts.
 */
public class AppContext extends MIDlet {
	public static AppContext app;
	public static MIDlet context;
	private MainCanvas canvas;

	protected void startApp() throws MIDletStateChangeException {
		app = this;
		context = this;
		SaveData.linesPuzzle = true;
		if (canvas == null) {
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

	public static void exit() {
		app.destroyApp(true);
		app.notifyDestroyed();
	}

	public void openUrl(String url) {
		try {
			platformRequest(url);
		} catch (Exception e) {
		}
	}
}
