package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.a.GameScreen;
import sk.minotra.a.Scene;
import sk.minotra.a.Settings;
import sk.minotra.util.KeyInput;
import sk.minotra.audio.AudioPlayer;

/**
 * Full-screen canvas of the slot machine: a thread calls the scene's update about 20 times a
 * second, paint hands on to the scene, and keys go to KeyInput first and then to the scene.
 */
public final class GameDisplay extends Canvas implements Runnable {
	public static int width;
	public static int height;
	/** Tracks 0 (menu), SoundIds.mainTrack and SoundIds.altTrack. */
	public static AudioPlayer sound;
	private final Scene screen;
	private boolean paused;
	private volatile boolean running = true;

	public GameDisplay() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		KeyInput.canvas = this;
		KeyInput.reset();
		Settings.load();
		sound = new AudioPlayer(3);
		sound.load(new String[] {"/002/menu.mid", "/002/game.mid", "/002/hard.mid"}, new byte[] {0, 0, 0}, new byte[] {1, 1, 1});
		screen = new GameScreen(this);
		new Thread(this).start();
	}

	public boolean isPaused() {
		return paused;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			screen.update(now - last);
			last = now;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	void stop() {
		running = false;
		sound.stopAll();
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		screen.paint(g);
	}

	protected void keyPressed(int keyCode) {
		KeyInput.press(keyCode);
		screen.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		KeyInput.release(keyCode);
		screen.keyReleased();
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
