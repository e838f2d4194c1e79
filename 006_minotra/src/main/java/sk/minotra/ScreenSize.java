package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameScreen;
import sk.minotra.game.Screen;
import sk.minotra.audio.AudioPlayer;
import sk.minotra.util.KeyInput;

/**
 * The full-screen canvas: its size, the music, and the loop that ticks and repaints; key presses go to
 * the screen, and a key release clears the screen's held and pressed flags.
 */
public final class ScreenSize extends Canvas implements Runnable {

	public static int width;

	public static int height;

	public static AudioPlayer sound;

	public Screen screen;

	boolean running;

	private boolean paused;

	public ScreenSize() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		KeyInput.canvas = this;
		KeyInput.reset();
		sound = new AudioPlayer(1);
		sound.load(new String[] { "/006/music.mid" }, new byte[] { 0 }, new byte[] { 1 });
		screen = new GameScreen(this);
		screen.resetGame();
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public boolean isPaused() {
		return paused;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			synchronized (this) {
				screen.update(now - last);
			}
			last = now;
			repaint();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void sizeChanged(int w, int h) {
		width = w;
		height = h;
	}

	protected void paint(Graphics g) {
		synchronized (this) {
			screen.paint(g);
		}
	}

	protected void keyPressed(int keyCode) {
		synchronized (this) {
			KeyInput.press(keyCode);
			screen.keyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		synchronized (this) {
			KeyInput.release(keyCode);
			screen.clearInput();
		}
	}

	protected void hideNotify() {
		paused = true;
		screen.pauseGame();
	}

	protected void showNotify() {
		paused = false;
		screen.resumeGame();
	}
}
