package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameCore;
import sk.minotra.game.GameListener;
import sk.minotra.game.KeyInput;
import sk.minotra.audio.AudioPlayer;

/**
 * Full-screen canvas of the fruit machine: a thread ticks the listener about 20 times a second,
 * paint hands on to it, and keys go to KeyInput first and then to the listener; pointer
 * events go to the listener.
 */
public final class Screen extends Canvas implements Runnable {
	public static int width;
	public static int height;
	/** The last pointer y, which a drag measures its movement from. */
	public static int pointerY;
	/** Tracks 0 (menu), Sounds.mainMusic, Sounds.bonusMusic, Sounds.START and Sounds.END. */
	public static AudioPlayer notifier;
	private final GameListener listener;
	private boolean paused;
	private volatile boolean running = true;

	public Screen() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		KeyInput.canvas = this;
		KeyInput.reset();
		notifier = new AudioPlayer(5);
		notifier.load(new String[] {"/031/menu.mid", "/031/game.mid", "/031/bonus.mid", "/031/start.mid", "/031/end.mid"},
				new byte[] {0, 0, 0, 0, 0}, new byte[] {1, 1, 1, 1, 1});
		listener = new GameCore(this);
		listener.resetToMain();
		new Thread(this).start();
	}

	public boolean isPaused() {
		return paused;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			listener.tick(now - last);
			last = now;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	void stop() {
		running = false;
		notifier.stopAll();
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		listener.paint(g);
	}

	protected void keyPressed(int keyCode) {
		KeyInput.press(keyCode);
		listener.handleKey(keyCode);
	}

	protected void keyReleased(int keyCode) {
		KeyInput.release(keyCode);
		listener.resetFlags();
	}

	protected void pointerPressed(int x, int y) {
		pointerY = y;
		listener.pointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		listener.pointerDragged(x, y);
	}

	protected void pointerReleased(int x, int y) {
		listener.pointerReleased(x, y);
	}

	protected void hideNotify() {
		paused = true;
		listener.pause();
	}

	protected void showNotify() {
		paused = false;
		listener.resume();
	}
}
