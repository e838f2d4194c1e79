/*
 * Deals one Klondike game with deal(0) and shows it on a full-screen GameScreen that sends its
 * events to this MIDlet. The table's window is built in onEvent rather than startApp, because the
 * screen width and height it spans are known only then. onEvent relies on startApp having run,
 * since it uses startApp's screen, view and game.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.GameScreen;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;

/**
 * Part 028's start: a dealt Klondike game (SolitaireGame) as a window on ui.GameScreen, drawn by
 * SolitaireView, laid out once the canvas knows its size (message 21).
 */
public class SolitaireTable extends MIDlet implements EventListener {
	private GameScreen screen;
	private SolitaireView view;
	private SolitaireGame game;

	protected void startApp() {
		// A later startApp, as after a pause, only makes the existing screen current again, so the
		// game in progress is kept.
		if (screen == null) {
			view = new SolitaireView();
			game = new SolitaireGame();
			game.deal(0);
			screen = new GameScreen(new DefaultRenderer());
			screen.getState().setTarget(this);
			screen.setFullScreenMode(true);
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void onEvent(CommandEvent e) {
		if (e.getType() == 21) {
			view.updateLayout(0);
			Rect all = new Rect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			RootWidget window = new RootWidget(new DefaultRenderer(), screen.getState().getGraphics());
			window.setBounds(all);
			TableScene table = new TableScene(view, game);
			table.setBounds(new Rect(all));
			window.addChild(table);
			window.selectChild(table);
			screen.push(window);
		}
	}
}
