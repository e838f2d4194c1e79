package sk.minotra.roulette;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import sk.minotra.MusicConfig;
import sk.minotra.audio.AudioPlayer;
import sk.minotra.screens.MainMenuScreen;
import sk.minotra.screens.Tickable;
import sk.minotra.util.KeyInput;

public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable
{
	/** Screen width */
	public static int screenWidth = 0;

	/** Screen height */
	public static int screenHeight = 0;

	/** Where the last drag step was (the menu's help text scrolls by the distance from it). */
	public static int lastPointerY;

	/** Base dimensions parsed from the built-in resolution string */
	private static int baseWidth = 0;
	private static int baseHeight = 0;

	private static Thread loopThread;

	/** Active screens; the last one receives input */
	private Vector screens = new Vector();

	/** Timestamp of last frame (for painting and key events timing) */
	private long lastFrameTime;

	/** Set to indicate the GameScreen (or MIDlet) is paused */
	private boolean hidden;

	/** Set when the display orientation is such that it would show the app sideways */
	private boolean rotating;

	/** Set when the app is performing paint operations */
	private volatile boolean painting;

	/** Set when a switching operation is going on, asset management changes should wait on this flag */
	private volatile boolean switching;

	/** Set once the first screen has been created */
	private boolean initialized;

	/** Shared player */
	public static AudioPlayer sound;

	// * Static initializer storing dimensions if found requestedResolution, else leaving both dimensions as 0 (zero)
	static {
		// Width is the text before the first x and height the text after it, 240 and 297 here; a
		// parse failure leaves the remaining dimensions at 0.
		String requestedResolution = "240x297";
		try {
			baseWidth  = Integer.valueOf(requestedResolution.substring(0, requestedResolution.indexOf("x")));
			screenWidth = baseWidth;
			baseHeight = Integer.valueOf(requestedResolution.substring(requestedResolution.indexOf("x")+1));
			screenHeight = baseHeight;
		} catch (Exception e) { }
	}

	public GameCanvas() {
		// Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased.
		super(false);
		super.setFullScreenMode(true);

		// Start the main loop
		loopThread = new Thread(this);
		loopThread.start();

		// Mark that we have not been hiden before
		this.hidden = false;
		this.painting = false;
		this.switching = false;
		this.initialized = false;
		this.lastFrameTime = 0;

		// Assign this as the game screen reference
		KeyInput.canvas = this;

		// By default, assume not rotating at startup
		rotating = false;

		// Create common sound player
		sound = new AudioPlayer(2);

		// Deliver list of desired sounds (with corresponding flags)
		sound.load(MusicConfig.midiFiles,MusicConfig.trackFlags,MusicConfig.trackLevels);
	}

	/**
	 * Replaces the last active screen; ignored when the new screen is null or no screen is active.
	 * @param scr new screen
	 */
	public final void setScreen(Tickable scr) {
		// The first screen is only added by paint, so calls made before the first paint change
		// nothing.
		if ((scr == null) || (screens.size() == 0)) return;

		KeyInput.reset(); // reset key state
		// Set before the swap so paint draws nothing while the list briefly holds one screen
		// fewer.
		switching = true;

		while(painting) {
			System.out.println("wait> changeLastActiveScreen()");
		}

		screens.lastElement();

		screens.removeElement(screens.lastElement());
		System.gc();

		screens.addElement(scr);

		// Restarting the frame clock keeps the time spent in init out of the new screen's first
		// update.
		lastFrameTime = System.currentTimeMillis();

		switching = false;
	}

	public final void hideNotify() {
		// Repeated hide calls are ignored, so the screen gets one onHide per hide.
		if (hidden)
			return;

		hidden = true;
		sound.stopAll();
	}

	public final void showNotify() {
		if (!hidden) return;

		hidden = false;
		if (screens.size() > 0) {
			((Tickable)screens.lastElement()).resume();
			((Tickable)screens.lastElement()).showMessage();
		}
		this.repaint();
	}

	final public boolean isHidden() {
		return hidden;
	}

	private static int fps = 0;
	private static long fpsElapsed = 0;
	private static int frameCount = 0;
	private static long lastTick = 0;

	/**
	 * Main loop: updates the active screens and requests repaints.
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		// The loop ends once loopThread refers to another thread, as happens when a later
		// GameScreen is constructed.
		Thread me = Thread.currentThread();
		long now;
		while (me == loopThread) {
			// Yield
			Thread.yield();

			// Target of 25fps
			if (((now = System.currentTimeMillis()) - lastFrameTime) >= 40) {
				// Counts frames over each elapsed second; lastTick of 0 means no earlier frame, so
				// nothing is counted yet.
				if (lastTick != 0) {
					fpsElapsed += (now - lastTick);
					frameCount++;
					if (fpsElapsed >= 1000) {
						fps = frameCount;
						frameCount = 0;
						fpsElapsed = 0;
					}
				}

				// No screen created yet: let paint create the first one
				if (initialized == false) {
					repaint();
					// Advancing the clock keeps these repaints at the 40 ms pace until paint
					// creates the first screen.
					lastFrameTime = now;
					continue;
				}

				// Indicate when rotated
				if (rotating) {
					repaint();
					continue;
				}

				// Check only while not switching
				if (!switching) {
					// Assume hiding when nothing has happened and 2s elapsed
					if (((now - lastFrameTime) > 2000) && (lastFrameTime != 0)) {
						hideNotify();
						showNotify();
					}
				}

				// Give back the some time to the system
				try{
					Thread.sleep(5);
				}
				catch(Exception e){}


				int count = screens.size();
				// Every screen is updated, not only the last one; each receives the milliseconds
				// since the previous frame's updates ended, at least 40.
				for (int i=0; i<count; i++) ((Tickable)screens.elementAt(i)).update(now - lastFrameTime);

				lastFrameTime = System.currentTimeMillis();
				lastTick = lastFrameTime;
			}
		}
	}

	/** Painting method used by the J2ME framework */
	public final void paint(Graphics graphics) {
		// Discarding any draw operations when being switched
		if (switching) return;

		// Update screen info
		screenHeight = graphics.getClipHeight();
		// The clip size becomes the screen size that layout code reads from these static fields.
		screenWidth = graphics.getClipWidth();



		// Show the rotate hint when the orientation differs from the base resolution
		if ((((baseWidth < baseHeight) && (screenWidth > screenHeight)) ||
				((baseWidth > baseHeight) && (screenWidth < screenHeight))))
		{
			rotating = true;
			graphics.setClip(0,0,screenWidth,screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0,0,screenWidth,screenHeight);
			// The hint image is loaded on the first rotated frame and drawn on later ones.
			if (ResourceManager.images[0] == null) {
				ResourceManager.loadImage(0);
			} else
				graphics.drawImage(ResourceManager.images[0],screenWidth/2,screenHeight/2,Graphics.VCENTER | Graphics.HCENTER);
			// Swapped so the static dimensions keep the base orientation while the hint is shown.
			int oldHeight = screenHeight;
			screenHeight = screenWidth;
			screenWidth = oldHeight;
			return;
		}

		// Initialize the single screen at this point
		if (rotating) rotating = false;
		// The first screen is created here, after the clip size is known, so its init sees the
		// real dimensions.
		if (initialized == false) {
			initialized = true;

			Tickable scr = new MainMenuScreen(this, false);

			KeyInput.reset(); // reset key state

			screens.addElement(scr);
		}

		int count = screens.size();
		if (count > 0) {
			// setScreen waits on this flag before removing a screen.
			painting = true;
			if (switching) { painting = false; return; }
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

		   	graphics.setColor(0xFFFFFF);

			graphics.setClip(0, 0, screenWidth, screenHeight);
			// Painted in list order, so the last screen ends up on top.
			for (int i=0; i<count; i++) ((Tickable)screens.elementAt(i)).paint(graphics);
			painting = false;
		}
	}

	public final void keyPressed(int keyCode) {
		// Always block user input when rotating screen is showing
		if (rotating) return;

		// Catch key for application related stuff
		KeyInput.press(keyCode);

		if (screens.size() > 0) ((Tickable)screens.lastElement()).handleKeyPressed(keyCode);
		// soft keys are released immediately on press
		if (KeyInput.isKeyDown(-6) || KeyInput.isKeyDown(-7)) releaseKey(keyCode);
	}

	/**
	 * Passes a key release to the active screen and the key state.
	 * @param keyCode
	 */
	private void releaseKey(int keyCode) {
        // The screen sees the release before KeyInput records it.
        if (screens.size() > 0) ((Tickable)screens.lastElement()).handleKeyReleased(keyCode);
        KeyInput.release(keyCode);
	}

	/**
	 * Handles key releases; soft key releases are ignored here.
	 * @see javax.microedition.lcdui.game.GameCanvas#keyReleased(int)
	 */
	public final void keyReleased(int keyCode) {
		// Always block user input when rotating screen is showing
		if (rotating) return;

		// Soft keys were already handled on press
		if ((keyCode == -6) || (keyCode == -7)) return;

		releaseKey(keyCode);
	}

	/** Taps and drags go to the active screen, as keys do (not while the rotate hint shows). */
	public final void pointerPressed(int x, int y) {
		if (!rotating && screens.size() > 0) ((Tickable)screens.lastElement()).pointerPressed(x, y);
	}

	public final void pointerDragged(int x, int y) {
		if (!rotating && screens.size() > 0) ((Tickable)screens.lastElement()).pointerDragged(x, y);
	}

	public final void pointerReleased(int x, int y) {
		if (!rotating && screens.size() > 0) ((Tickable)screens.lastElement()).pointerReleased(x, y);
	}



}
