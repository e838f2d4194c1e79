/*
 * Hosts the game's full-screen canvas and a dedicated thread that drives the screen stack. The
 * thread steps every screen at most once per 40 ms with the elapsed milliseconds. paint draws the
 * same screens bottom to top, and key events go only to the top screen. The GameScreen is created
 * on the first paint in the configured orientation, so until then the thread only requests
 * repaints. When the orientation does not match, paint shows a rotate image and repaintMode blocks
 * keys.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.engine.Engine;
import sk.minotra.screens.GameScreen;
import sk.minotra.a.Screen;
import sk.minotra.util.KeyState;

public final class MainCanvas extends GameCanvas implements Runnable {

	public static int screenWidth = 0;

	public static int screenHeight = 0;

	private static int baseWidth = 0;

	private static int baseHeight = 0;

	private Vector screens = new Vector();

	private static Thread game;

	private long mDtime;

	private boolean pause;

	private boolean repaintMode;

	private boolean firstTime;
	
	public static Engine engine;

	static {
		String size = "240x300";

		// The configured size string sets both the base orientation and the initial screen size;
		// 240 by 300 gives a portrait base. A parse failure leaves all four values at zero.
		try {
			screenWidth = baseWidth = Integer.valueOf(size.substring(0, size
					.indexOf("x")));
			screenHeight = baseHeight = Integer.valueOf(size
					.substring(size.indexOf("x") + 1));
		} catch (Exception e) {
		}
	}

	public MainCanvas() {
		super(false);

		super.setFullScreenMode(true);

		game = new Thread(this);
		game.start();

		pause = false;
		firstTime = false;
		mDtime = 0;
		KeyState.canvas = this;
		repaintMode = false;
		engine = new Engine(2);
		engine.init(AppInfo.name, AppInfo.version, AppInfo.vendor);
	}

	/**
	 * The pause flag makes repeated calls pause the engine and the top screen only once;
	 * showNotify clears it and resumes only the top screen.
	 */
	public void hideNotify() {
		if (pause)
			return;
		pause = true;
		engine.pause();
		if (screens.size() > 0)
			((Screen) screens.lastElement()).pause();
	}

	public void showNotify() {
		if (!pause)
			return;
		pause = false;
		if (screens.size() > 0)
			((Screen) screens.lastElement()).resume();
		repaint();
	}

	public boolean isPaused() {
		return pause;
	}
	
	private static int fps = 0;
	private static long fpsTime = 0;
	private static int fpsCount = 0;
	private static long lastFrameSystemTime = 0;

	public void run() {
		long dTime;
		while (Thread.currentThread() == game) {
			Thread.yield();
			dTime = System.currentTimeMillis();

			// Frames run only when at least 40 ms have passed since mDtime, which caps updates
			// near 25 per second.
			if ((dTime - mDtime) >= 40) {
				if (lastFrameSystemTime != 0) {
					fpsTime += dTime - lastFrameSystemTime;
					fpsCount++;
					if (fpsTime >= 1000) {
						fps = fpsCount;
						fpsCount = 0;
						fpsTime = 0;
					}
				}
				if (!firstTime) {
					repaint();
					mDtime = dTime;
					continue;
				}
				// mDtime is not advanced on this path, so while the rotate image is shown the 40
				// ms check stays true and a repaint is requested on every pass.
				if (repaintMode) {
					repaint();
					continue;
				}
				
				// A long gap between frames is treated like an interruption.
				if (dTime - mDtime > 2000 && mDtime != 0) {
					hideNotify();
					showNotify();
				}
 
				// Each screen gets the same delta; for example, mDtime 1000 and dTime 1050 passes
				// 50. mDtime is read again after the updates, so time spent updating is left out
				// of the next delta.
				int count = screens.size();
				for (int i = 0; i < count; i++) {
					((Screen) screens.elementAt(i))
							.update(dTime - mDtime);
				}
				mDtime = System.currentTimeMillis();
				lastFrameSystemTime = mDtime; 
			}
		}
	}

	public void paint(Graphics g) { 
		
		screenHeight = g.getClipHeight();
		
		screenWidth = g.getClipWidth();
		
		// Orientation differs from the configured one: show only the rotate image.
		if ((baseWidth < baseHeight && screenWidth > screenHeight) || (baseWidth > baseHeight && screenWidth < screenHeight)) {
			repaintMode = true;
			
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			
			if (GameAssets.images[0] == null) {
				GameAssets.loadImage(0);
			} else {
				g.drawImage(GameAssets.images[0], screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
			}

			// Width and height are swapped back so readers of screenWidth/screenHeight see the
			// configured orientation; for example, a 320 by 240 clip leaves width 240 and height
			// 320.
			int ch = screenHeight;
			screenHeight = screenWidth;
			screenWidth = ch;

		} else {
			repaintMode = false;
			
			if (!firstTime) {
				firstTime = true;

				Screen scr = new GameScreen(this);
				
				MainCanvas main = this;
				
				KeyState.init();

				scr.start();
				main.screens.addElement(scr);
			}

			if (screens.size() > 0) {
			
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0xffffff);
							
				g.setClip(0, 0, screenWidth, screenHeight);
				int count = screens.size();
				for (int i = 0; i < count; i++) {
					((Screen) screens.elementAt(i)).paint(g);
				}

			}
		}
	}

	public void keyPressed(int keyCode) {
		if (repaintMode)
			return;
		KeyState.press(keyCode);
		int count = screens.size();
		if (count > 0) {
			((Screen) screens.lastElement()).keyPressed(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (repaintMode)
			return;
		MainCanvas main = this;
		int count = main.screens.size();
		if (count > 0) {
			((Screen) main.screens.lastElement()).keyReleased();
		}
		// KeyState forgets the key only after the top screen has handled the release, the reverse
		// of the press order.
		KeyState.release(keyCode);
	}
}
