package sk.minotra.lock;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.audio.AudioPlayer;
import sk.minotra.util.KeyInput;

/**
 * Game canvas with its own loop thread. Every screen in the list is ticked and painted in order,
 * but input and show/hide go only to the last (top) screen.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
	/** audio player instance */
	public static AudioPlayer audio;
	public static int pointerY = 0;
	public static int width;
	public static int height;
	/** thread (game loop) */
	private static Thread loopThread;
	/** remember orientation */
	private static int baseWidth;
	private static int baseHeight;

	private static int fps;
	private static long fpsWindowMs;
	private static int frameCount;
	private static int tickCounter = 0;
	private static long fpsStart;

	/** list of screens */
	private Vector screens;
	/** previous time */
	private long lastFrameTime;

	/** paused/running */
	private boolean paused;
	/** rotating canvas */
	private boolean rotating;

	/** loaded */
	private boolean initialized;

	/**
	 * constructs canvas (start thread)
	 */
	public MainCanvas() {
		super(false);
		screens = new Vector();
		setFullScreenMode(true);

		// start thread
		loopThread = new Thread(this);
		loopThread.start();

		// not paused yet
		paused = false;
		// not initialized yet
		initialized = false;
		lastFrameTime = 0;
		rotating = false;
		KeyInput.canvas = this;
		// init audio
		audio = new AudioPlayer(2);
		audio.load(Palette.primary, Palette.secondary, Palette.tertiary);
	}

	public final void hideNotify() {
		// Repeated hide calls do nothing, so sounds are paused and onHide runs once per hide.
		if (paused)
			return;

		// pause
		paused = true;
		// pause sounds
		audio.stopAll();
		// hide screen
		if (screens.size() > 0)
			((Screen) screens.lastElement()).openDialog();
	}

	public final void showNotify() {
		// Mirrors hideNotify, so onShow runs only after a matching hide.
		if (!paused)
			return;

		// resume
		paused = false;
		// show screen
		if (screens.size() > 0)
			((Screen) screens.lastElement()).closeDialog();
		// repaint
		repaint();
	}

	public final boolean isPaused() {
		return paused;
	}

	static {
		String resolution = "360x360";

		try {
			// "360x360" splits at the x into 360 and 360. With equal base sides neither check in
			// paint can match, so the rotation branch never runs.
			baseWidth = width = Integer.valueOf(resolution.substring(0, resolution.indexOf("x")));
			baseHeight = height = Integer.valueOf(resolution.substring(resolution.indexOf("x") + 1));
		} catch (Exception e) {
		}

	}

	/**
	 * main loop (ticks screens)
	 */
	public final void run() {
		// current screen
		Screen screen;

		// The loop ends once loopThread points to another thread.
		while (Thread.currentThread() == loopThread) {
			Thread.yield();
			// A frame runs at most every 40 ms, at most 25 per second; between frames the thread
			// only yields.
			if (System.currentTimeMillis() - lastFrameTime >= 40) {
				// fpsStart is 0 before the first frame, so that frame is not counted. fps becomes
				// the frame count of a window once it reaches 1000 ms.
				if (fpsStart != 0) {
					fpsWindowMs += System.currentTimeMillis() - fpsStart;
					frameCount++;
					if (fpsWindowMs >= 1000) {
						fps = frameCount;
						frameCount = 0;
						fpsWindowMs = 0;
					}
				}

				// tick screens
				for (int i = 0, size = screens.size(); i < size; i++) {
					// get screen
					screen = (Screen) screens.elementAt(i);
					// tick screen
					screen.tick(System.currentTimeMillis() - lastFrameTime);
				}

				// Counts down one per frame and stops at 0.
				if (tickCounter > 0)
					tickCounter--;

				// remember last time
				lastFrameTime = System.currentTimeMillis();

				// The next frame measures from the end of this one.
				fpsStart = lastFrameTime;
			}
		}
	}

	/**
	 * paints screens
	 */
	public final void paint(Graphics g) {

		// portrait / landscape worker
		height = g.getClipHeight();
		width = g.getClipWidth();

		// The clip is in the other orientation than the base size: clear it to black and skip the
		// screens. Input is ignored while rotating. The swap keeps width/height in base
		// orientation.
		if ((baseWidth < baseHeight && width > height) || (baseWidth > baseHeight && width < height)) {
			// set rotating flag
			rotating = true;

			// fix width + height
			g.setClip(0, 0, width, height);
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);

			// swap width and height
			int tmp = width;
			width = height;
			height = tmp;

			return;
		}
		// reset rotating flag
		rotating = false;

		// load if not initialized
		if (!initialized) {
			// The menu is built on the first non-rotated paint. The key state is cleared after the
			// MenuScreen constructor and before reset.
			initialized = true;
			// create menu
			Screen screen = new MenuScreen(this);
			KeyInput.reset();
			screen.reset();
			screens.addElement(screen);
		}

		if (screens.size() > 0) {
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);
			g.setColor(0xffffff);
			g.setClip(0, 0, width, height);
			for (int i = 0, size = screens.size(); i < size; i++)
				((Screen) screens.elementAt(i)).paintScreen(g);
		}
	}

	/**
	 * pointer action (touch screen only)
	 * 
	 * @param x
	 *            x-position
	 * @param y
	 *            y-position
	 */
	public final void pointerPressed(int x, int y) {
		// no interaction when rotating
		if (rotating)
			return;

		// Stored even when there is no screen to receive it.
		pointerY = y;
		if (screens.size() > 0)
			((Screen) screens.lastElement()).onPointerPressed(x, y);
	}

	/**
	 * pointer action (touch screen only)
	 * 
	 * @param x
	 *            x-position
	 * @param y
	 *            y-position
	 */
	public final void pointerDragged(int x, int y) {
		// no interaction when rotating
		if (rotating)
			return;

		if (screens.size() > 0)
			((Screen) screens.lastElement()).onPointerDragged(x, y);
	}

	/**
	 * pointer action (touch screen only)
	 * 
	 * @param x
	 *            x-position
	 * @param y
	 *            y-position
	 */
	public final void pointerReleased(int x, int y) {
		// no interaction when rotating
		if (rotating)
			return;

		if (screens.size() > 0)
			((Screen) screens.lastElement()).onPointerReleased(x, y);
	}

	public final void keyPressed(int keyCode) {
		// no interaction when rotating
		if (rotating)
			return;
		KeyInput.press(keyCode);
		if (screens.size() > 0)
			((Screen) screens.lastElement()).onKeyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
		// no interaction when rotating
		if (rotating)
			return;
		KeyInput.release(keyCode);
	}
}
