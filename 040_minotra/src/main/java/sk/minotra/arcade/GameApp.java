package sk.minotra.arcade;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The space arcade game's MIDlet: shows MainCanvas, whose first paint enters the language screen.
 */
public final class GameApp extends MIDlet
{
	public static GameApp instance;
	private MainCanvas canvas;

	protected void startApp()
	{
		instance = this;
		if (canvas == null)
		{
			canvas = new MainCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		MainCanvas.soundPlayer.shutdown();
	}

	/** Ends the MIDlet (the quit dialog's yes). */
	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
