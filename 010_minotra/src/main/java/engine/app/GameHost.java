/*
 * Runs a game as a MIDlet. startApp shows a full-screen canvas and starts one frame thread that
 * calls update() and then paints synchronously, about every 33 ms. The inner canvas turns key and
 * pointer callbacks into Events for handleEvent() and records held keys in the shared Input, which
 * update() can poll. destroyApp clears the thread field, ending the loop after its current frame.
 */
package engine.app;

import engine.event.Event;
import engine.graphics.Canvas;
import engine.graphics.PaintEvent;
import engine.input.Input;
import engine.input.KeyEvent;
import engine.input.PointerEvent;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet, its full-screen canvas and the frame loop: update() every 33 ms, then a repaint.
 * Keys and pointer actions reach handleEvent() as events; held keys are kept in input().keys().
 */
public abstract class GameHost extends MIDlet implements Runnable {
	/**
	 * The most recently constructed host.
	 */
	private static GameHost instance;
	private final Input input = new Input();
	private HostCanvas canvas;
	private volatile Thread loop;

	protected GameHost() {
		instance = this;
	}

	public static GameHost getInstance() {
		return instance;
	}

	public abstract void update();

	public abstract void handleEvent(Event event);

	public abstract void paint(PaintEvent event);

	public abstract void pause();

	public abstract void resume();

	public abstract void reset();

	public abstract void stop();

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	public Input input() {
		return input;
	}

	/** Repaints the canvas now. */
	public void flush() {
		if (canvas != null) {
			canvas.repaint();
			// serviceRepaints waits until the queued paint has run, so each frame is drawn before
			// the loop sleeps.
			canvas.serviceRepaints();
		}
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new HostCanvas();
			getDisplay().setCurrent(canvas);
			// setCurrent takes effect on the emulator's event thread; reset() reads the current screen's size
			for (int i = 0; i < 100 && getDisplay().getCurrent() == null; i++) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			reset();
		} else {
			resume();
		}
		// pauseApp leaves loop set, so startApp after a pause starts no second frame thread.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp() {
		pause();
	}

	protected void destroyApp(boolean unconditional) {
		loop = null;
		stop();
	}

	public void run() {
		// The loop ends once loop no longer names this thread, as after destroyApp.
		while (loop == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			update();
			flush();
			// Time spent on the frame is subtracted: a 20 ms frame sleeps 13 ms, and a 40 ms one
			// sleeps the 1 ms minimum.
			long wait = 33 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private final class HostCanvas extends javax.microedition.lcdui.Canvas {
		HostCanvas() {
			setFullScreenMode(true);
		}

		protected void paint(Graphics g) {
			GameHost.this.paint(new PaintEvent(new Canvas(g, getWidth(), getHeight())));
		}

		protected void keyPressed(int keyCode) {
			key(1, keyCode);
		}

		protected void keyReleased(int keyCode) {
			key(2, keyCode);
		}

		private void key(int action, int keyCode) {
			int gameAction = 0;
			// getGameAction throws for an invalid key code. Such keys are still stored and sent,
			// with game action 0.
			try {
				gameAction = getGameAction(keyCode);
			} catch (IllegalArgumentException e) {
			}
			// Held state is updated before handleEvent, so the handler already sees a pressed key
			// as down.
			input.keys().set(keyCode, gameAction, action == 1);
			handleEvent(new Event(new KeyEvent(action, keyCode, gameAction)));
		}

		protected void pointerPressed(int x, int y) {
			handleEvent(new Event(new PointerEvent(2, x, y)));
		}

		protected void pointerReleased(int x, int y) {
			handleEvent(new Event(new PointerEvent(3, x, y)));
		}

		protected void pointerDragged(int x, int y) {
			handleEvent(new Event(new PointerEvent(4, x, y)));
		}
	}
}
