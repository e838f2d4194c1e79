package sk.minotra.font;

import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;

/**
 * The game screen of the fruit game. Only what the menus use is here: the scrolling background
 * that the menus draw behind them, the reset of a game or challenge, and the way back to the menu
 * (the back button, right soft key). The game itself is not written.
 */
public final class ScreenGame implements TickListener {
	public static ScreenGame instance = new ScreenGame();
	public boolean pendingConfirm;
	private int backgroundY;

	public ScreenGame() {
		instance = this;
		Resources.initMenuButtons();
	}

	public void reset() {
		backgroundY = 0;
	}

	public void resetChallenge() {
		reset();
	}

	public void updateBackground() {
		backgroundY = (backgroundY + 1) % 64;
	}

	public void paintBackground(Canvas g) {
		Resources.drawFullBackground(g);
	}

	public void update(long delta) {
		updateBackground();
		Resources.updateAnimations();
	}

	public void paint(Canvas g) {
		paintBackground(g);
		Resources.drawMenuButton(g, 9);
	}

	public void keyPressed(KeyEvent event) {
		if (event.keyCode == Keys.RIGHT) {
			MenuScreen.actionPending = true;
			MyApplication.currentScreen = MyApplication.menuScreen = new MenuScreen();
			MyApplication.gameScreen = null;
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void advance() {
	}
}
