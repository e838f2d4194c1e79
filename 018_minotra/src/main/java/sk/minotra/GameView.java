/*
 * Hosts the game on a full-screen MIDP canvas. A background thread updates every Scene in screens
 * with the elapsed milliseconds, at most once per 40 ms. paint creates the GameScreen scene on the
 * first paint in the right orientation, then draws all scenes. Key events go to KeyInput and to
 * the topmost scene. Static width and height publish the current screen size to the rest of the
 * game.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.game.GameScreen;
import sk.minotra.game.Scene;
import sk.minotra.b.KeyInput;
import sk.minotra.e.Engine;

public final
class GameView extends GameCanvas implements Runnable
{
	private Vector			screens = new Vector();

	private static Thread thread;
	private long 	lastFrameTime;
	private boolean paused;

	private boolean sizeMismatch;
	public static int  width;
	public static int  height;
	private static int defaultWidth	= 0;
	private static int defaultHeight = 0;
	private boolean started;
	private static int  fps;
	private static long fpsWindowMs = 0;
	private static int frameCount = 0;
	private static long lastUpdate = 0;

	static {
		// Parses the default size from "240x300" into 240 and 300; the defaults also fix which
		// orientation paint accepts.
		width = 0;
		height = 0;
		String text = "240x300";
		try {
			width = defaultWidth  = Integer.valueOf(text.substring(0, text.indexOf("x"))).intValue();
			height = defaultHeight = Integer.valueOf(text.substring(text.indexOf("x") + 1)).intValue();
		} catch (Exception ex) {

		}
	}

	/**
	 * Creates and starts the update thread, gives KeyInput this canvas, and configures the engine
	 * from Settings.
	 */
	public GameView() {
		super(false);
		setFullScreenMode( true );

		thread = new Thread(this);
		thread.start();

		paused = false;
		started = false;
		lastFrameTime = 0;
		KeyInput.canvas = this;

		sizeMismatch = false;

		engine = new Engine(2);
		engine.configure(Settings.SAMPLE_RATES, Settings.NUMBER_OF_CHANNELS, Settings.BUFFER_SIZE);

	}

	public void hideNotify() {
		// The paused flag makes repeated calls suspend the engine and stop the top scene only
		// once.
		if (paused) return;

		paused = true;
		engine.suspend();
		if (screens.size() > 0) {
			((Scene)screens.lastElement()).stop();
		}
	}

	public void showNotify() {
		// Only acts when returning from the paused state, calling pause on the top scene before
		// requesting a repaint.
		if (!paused) return;

		paused = false;
		if (screens.size() > 0) {
			((Scene)screens.lastElement()).pause();
		}

		repaint();
	}

	public boolean isPaused() {
		return paused;
	}

	public void run() {
		long now = 0L;
		// Runs until thread refers to another thread; frames closer than 40 ms apart are skipped,
		// so updates are capped at 25 per second.
		while (Thread.currentThread() == thread) {
			Thread.yield();

			now = System.currentTimeMillis();
			if ((now - lastFrameTime <  40L)) continue;

			// fps is the number of frames counted in the last window of at least 1000 ms.
			if (lastUpdate != 0) {
				fpsWindowMs += now - lastUpdate;
		        frameCount++;
				if (fpsWindowMs >= 1000L) {
				     fps = frameCount;
				     frameCount = 0;
				     fpsWindowMs = 0;
				 }
			}

			// Until a paint has created the first scene, the loop only requests repaints.
			if (!started) {
				repaint();
				lastFrameTime = now;
				continue;
			}

			// While the orientation is wrong, scenes get no updates and only repaints happen.
			if (sizeMismatch) {

				repaint();
				continue;
			}

			// a long gap between frames is treated like the app being hidden and shown again
			if (now - lastFrameTime > 2000 && lastFrameTime != 0) {
				hideNotify();
				showNotify();
			}
			for(int i=0, size = screens.size(); i<size; i++) {
				((Scene)screens.elementAt(i)).update(now - lastFrameTime);
			}
			// The next frame's dt is measured from the end of this update.
			lastFrameTime = System.currentTimeMillis();
			lastUpdate = lastFrameTime;
		}
	}

	public void paint(Graphics g) {
		height = g.getClipHeight();
		width = g.getClipWidth();

		// With the 240x300 portrait default, a clip wider than tall is a mismatch. The screen is
		// filled black and image 0 is shown centered, or loaded for a later paint, and width and
		// height are stored swapped.
		if ( ( defaultWidth < defaultHeight && width > height ) || ( defaultWidth > defaultHeight && width < height ) ) {
			sizeMismatch = true;

			g.setClip(0, 0, width, height);
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);

			if ( ResourceCache.images[ 0 ] == null ) {
				ResourceCache.loadImage( 0 );
			} else {
				g.drawImage( ResourceCache.images[ 0 ], ( width / 2 ), ( height / 2 ), Graphics.VCENTER | Graphics.HCENTER );
			}

			int temp = height;
			height = width;
			width = temp;
			return;
		}
		sizeMismatch = false;

		// The first paint in the right orientation creates GameScreen, starts it and adds it to
		// screens.
		if (!started) {
			started = true;

			Scene GameScreen = new GameScreen(this);
			start(GameScreen);
			screens.addElement(GameScreen);
		}

		if ( screens.size() > 0) {
			g.setColor(0x000000);
			g.fillRect(0, 0, GameView.width, GameView.height);
			g.setColor(0xFFFFFF);
			g.setClip(0, 0, GameView.width, GameView.height);

			int i = 0;
			for( int size = screens.size(); i<size; i++) {
				((Scene)screens.elementAt(i)).paint(g);
			}

		}
	}

	private void start(Scene screen) {
		KeyInput.clear();
		screen.start();
	}

	public void keyPressed(int keyCode) {
		// Keys are ignored during an orientation mismatch; otherwise they are recorded in KeyInput
		// before the top scene's setState sees them.
		if (sizeMismatch) return;

		KeyInput.press(keyCode);

		if ( screens.size() > 0) {
			((Scene)screens.lastElement()).setState(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		// The top scene's reset runs before KeyInput records the release.
		if (sizeMismatch) return;
		if ( screens.size() > 0) {
			((Scene)screens.lastElement()).reset();
		}
		KeyInput.release(keyCode);
	}
	public static Engine engine;
}
