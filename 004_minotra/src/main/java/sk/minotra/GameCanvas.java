package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.screens.Screen;
import sk.minotra.audio.AudioPlayer;
import sk.minotra.ui.gfx.ImageUtil;
import sk.minotra.util.KeyInput;

/**
 * The full-screen canvas and its loop: it shows one screen at a time (a screens.Screen of the
 * score and text screens, a menu.Screen of the ring game, a game.Scene of 037's money game, a bridge.Screen of the stick-bridge game, a twocars.Screen
 * of the two-cars game, a traffic.Screen of the traffic game, a snake.Screen of the snake game or a
 * mahjong.Screen of the mahjong collection),
 * updates it every frame, renders it in paint and hands it the keys (recorded in KeyInput first)
 * and pointer events.
 */
public class GameCanvas extends Canvas implements Runnable
{
	public static int width, height;
	public static Scroller scroller;
	/** Music (MusicConfig): track 0 is the menu tune, track 1 the game tune. */
	public static AudioPlayer sound;
	/** Where the last press was (037's scene reads and moves lastPointerY while dragging). */
	public static int lastPointerX, lastPointerY;

	private Screen screen;
	private sk.minotra.menu.Screen menu;
	private sk.minotra.game.Scene scene;
	private sk.minotra.bridge.Screen bridge;
	private sk.minotra.twocars.Screen twoCars;
	private sk.minotra.traffic.Screen traffic;
	private sk.minotra.snake.Screen snake;
	private sk.minotra.mahjong.Screen mahjong;
	private boolean busy;
	/** The running loop; a newer canvas's loop ends this one's. */
	private static Thread loop;
	private int lastKey;

	public GameCanvas()
	{
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		KeyInput.canvas = this;
		KeyInput.reset();
		scroller = new Scroller(ImageUtil.loadImage("/059/bg.png"));
		sound = new AudioPlayer(2);
		sound.load(MusicConfig.midiFiles, MusicConfig.trackFlags, MusicConfig.trackLevels);
		loop = new Thread(this);
		loop.start();
	}

	/** Leaves the old screen and enters the new one. */
	public synchronized void setScreen(Screen s)
	{
		if (screen != null) screen.onExit();
		screen = s;
		s.onEnter();
	}

	public synchronized void setScreen(sk.minotra.menu.Screen s)
	{
		menu = s;
		s.init();
	}

	/** Shows 037's scene, which starts itself. */
	public synchronized void setScreen(sk.minotra.game.Scene s)
	{
		scene = s;
		s.start();
	}

	/** Shows the stick-bridge game's screen (055), which starts again from loading. */
	public synchronized void setScreen(sk.minotra.bridge.Screen s)
	{
		bridge = s;
		s.reset();
	}

	/** Shows the two-cars game's screen (056), which starts again from loading. */
	public synchronized void setScreen(sk.minotra.twocars.Screen s)
	{
		twoCars = s;
		s.reset();
	}

	/** Shows the traffic game's screen (053), which starts again from loading. */
	public synchronized void setScreen(sk.minotra.traffic.Screen s)
	{
		traffic = s;
		s.resetState();
	}

	/** Shows the snake game's screen (016). */
	public synchronized void setScreen(sk.minotra.snake.Screen s)
	{
		snake = s;
	}

	/**
	 * Shows a screen of the mahjong collection (049): the old one releases its resources first.
	 * Its screens repaint and wait for the paint (serviceRepaints) while they update or start, so
	 * they run outside the canvas's lock, and nothing draws a screen before its init.
	 */
	public void setScreen(sk.minotra.mahjong.Screen s)
	{
		sk.minotra.mahjong.Screen old;
		synchronized (this)
		{
			old = mahjong;
			mahjong = null;
			if (old != null) old.release();
		}
		s.init();
		synchronized (this) { mahjong = s; }
	}

	/** True while the canvas is hidden (between hideNotify and showNotify). */
	public boolean isBusy()
	{
		return busy;
	}

	public void run()
	{
		long last = System.currentTimeMillis();
		while (loop == Thread.currentThread())
		{
			long now = System.currentTimeMillis();
			synchronized (this)
			{
				if (screen != null)
				{
					screen.update(now - last);
					screen.onUpdate();
				}
				if (menu != null) menu.update(now - last);
				if (scene != null) scene.update(now - last);
				if (bridge != null) bridge.update(now - last);
				if (twoCars != null) twoCars.update(now - last);
				if (traffic != null) traffic.update(now - last);
				if (snake != null) snake.update(now - last);
			}
			sk.minotra.mahjong.Screen game = mahjong;
			if (game != null) game.update(now - last);
			last = now;
			try { Thread.sleep(40); } catch (InterruptedException e) { return; }
		}
	}

	protected synchronized void paint(Graphics g)
	{
		if (screen != null) screen.render(g);
		if (menu != null) menu.render(g);
		if (scene != null) scene.paint(g);
		if (bridge != null) bridge.paint(g);
		if (twoCars != null) twoCars.paint(g);
		if (traffic != null) traffic.paint(g);
		if (snake != null) snake.paint(g);
		if (mahjong != null) mahjong.paint2(g);
	}

	public synchronized void keyPressed(int key)
	{
		lastKey = key;
		KeyInput.press(key);
		if (screen != null) screen.handleKey(key);
		if (menu != null) menu.keyPressed(key);
		if (bridge != null) bridge.keyPressed(key);
		if (twoCars != null) twoCars.onKey(key);
		if (traffic != null) traffic.handleKeyPress(key);
		if (snake != null) snake.handleKey(key);
		if (mahjong != null) mahjong.keyPressed(key);
	}

	public synchronized void keyReleased(int key)
	{
		// the ring game's menu reads the released key from KeyInput
		if (menu != null) menu.keyReleased(key);
		if (bridge != null) bridge.keyReleased();
		KeyInput.release(key);
		if (traffic != null) traffic.handleKeyRelease(key);
		if (mahjong != null) mahjong.keyReleased(key);
	}

	protected synchronized void pointerPressed(int x, int y)
	{
		lastPointerX = x;
		lastPointerY = y;
		if (scene != null) scene.pointerPressed(x, y);
		if (screen != null) screen.pointerPressed(x, y);
		if (mahjong != null) mahjong.pointerPressed(x, y);
	}

	protected synchronized void pointerDragged(int x, int y)
	{
		if (scene != null) scene.pointerDragged(x, y);
		if (mahjong != null) mahjong.pointerDragged(x, y);
	}

	protected synchronized void pointerReleased(int x, int y)
	{
		if (scene != null) scene.pointerReleased(x, y);
		if (mahjong != null) mahjong.pointerReleased(x, y);
		if (screen == null) return;
		screen.pointerReleased(x, y);
		screen.softKeyReleased(lastKey);
	}

	protected synchronized void hideNotify()
	{
		busy = true;
		if (screen != null) screen.onPause();
		if (menu != null) menu.pause();
		if (scene != null) scene.onPause();
		if (bridge != null) bridge.pause();
		if (twoCars != null) twoCars.pause();
		if (traffic != null) traffic.suspend();
		if (snake != null) snake.pause();
		if (mahjong != null) mahjong.pause();
	}

	protected synchronized void showNotify()
	{
		busy = false;
		if (menu != null) menu.resume();
		if (scene != null) scene.onResume();
		if (bridge != null) bridge.resume();
		if (twoCars != null) twoCars.resume();
		if (traffic != null) traffic.resume();
		if (snake != null) snake.resume();
		if (mahjong != null) mahjong.resume();
	}

	/** The menu background: a tile repeated over the screen that the screens move a pixel a frame. */
	public static final class Scroller
	{
		private Image tile;
		private int x, y;

		Scroller(Image tile) { this.tile = tile; }

		public boolean canScroll() { return tile != null; }

		public void scroll(int dx, int dy)
		{
			x = (x + dx) % tile.getWidth();
			y = (y + dy) % tile.getHeight();
		}

		public void draw(Graphics g)
		{
			for (int ty = y - tile.getHeight(); ty < height; ty += tile.getHeight())
				for (int tx = x - tile.getWidth(); tx < width; tx += tile.getWidth())
					g.drawImage(tile, tx, ty, Graphics.LEFT | Graphics.TOP);
		}
	}
}
