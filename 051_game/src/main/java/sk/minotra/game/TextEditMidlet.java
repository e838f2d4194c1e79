package sk.minotra.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import sk.minotra.game.event.Event;
import sk.minotra.game.event.Listener;

/**
 * Start of the GameView toolkit: two text fields on the root screen. Fire on a field shows what
 * was entered on a screen of its own; the right soft key closes that screen, or the MIDlet.
 */
public final class TextEditMidlet extends MIDlet implements Listener
{
	private GameView view;

	protected void startApp()
	{
		if (view == null)
		{
			view = new GameView(this);
			view.getRootScreen().setListener(this);
			Display.getDisplay(this).setCurrent(view);
		}
		// the host resumes the MIDlet: the view's loop starts again
		else view.showNotify();
	}

	protected void pauseApp()
	{
		view.hideNotify();
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	private TextEditScreen field(RootScreen screen, String text, int y)
	{
		TextEditScreen f = new TextEditScreen(text, 20);
		f.resize(new Rect(10, y, GameView.screenWidth-20, 24));
		f.setListener(this);
		screen.add(f);
		return f;
	}

	public void onTimer(Event e)
	{
		switch (e.getType())
		{
			case 21 :
				RootScreen root = view.getRootScreen();
				field(root, "", 20);
				field(root, "", 60);
				break;
			case 0 :
				RootScreen shown = new RootScreen(this, view.getRootScreen().getGraphics());
				shown.resize(new Rect(0, 100, GameView.screenWidth, 80));
				shown.setListener(this);
				field(shown, ((TextEditScreen)e.getSource()).getText(), 130);
				view.pushScreen(shown);
				break;
			case 10 :
				if (view.getTopScreen() != null) view.popScreen();
				else notifyDestroyed();
				break;
		}
	}
}
