package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import sk.minotra.screens.Layout;

/**
 * Starts the score list and text page (part 059): GameCanvas with the Layout menu.
 */
public final class ScreensMidlet extends MIDlet
{
	private GameCanvas canvas;

	protected void startApp()
	{
		if (canvas == null)
		{
			Resources.midlet = this;
			canvas = new GameCanvas();
			canvas.setScreen(new Layout(canvas));
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) {}
}
