/*
 * Drives a full-screen game canvas: each frame a worker thread paints a root screen, then paints a
 * stack of widgets on top of it from oldest to newest, on a fixed frame delay. showNotify starts
 * the thread and hideNotify stops it by clearing gameThread. Before its first frame the thread
 * spins until paint has recorded the real canvas size. Key and pointer input go to the top stacked
 * widget, or to the root when the stack is empty. Unhandled keys become numbered events on that
 * widget or on its soft buttons. Screen sizes are static so other classes can read them.
 */
package sk.minotra.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameView extends GameCanvas implements Runnable
{
	/**
	 * isSoftKeyLeft and isSoftKeyRight compare these codes by absolute value, so both -6 and 6
	 * count as the left soft key.
	 */
	private static int softKeyLeft;
	private static int softKeyRight;
	/**
	 * TextEditScreen treats a key code equal to this value as backspace.
	 */
	public static int fireKey;
	/**
	 * dispatchKey routes keyCodeLeft to the extra button, and keyPressed and keyReleased pass
	 * keyCodeRight as the game action for soft keys.
	 */
	private static int keyCodeLeft;
	public static int keyCodeSelect;
	private static int keyCodeRight;
	
	/**
	 * These start from the parsed default resolution and are replaced by the first paint and by
	 * sizeChanged.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int originalWidth;
	public static int originalHeight;
	/**
	 * Target frame length in milliseconds; run sleeps for whatever part of it the frame did not
	 * use.
	 */
	public int frameDelayMs = 50;
	
	private RootScreen rootScreen;
	private Vector screenStack;
	/**
	 * Clip rectangle passed to every paint call, rebuilt in run and sizeChanged once the real size
	 * is known.
	 */
	private Rect viewport = new Rect(0, 0, screenWidth, screenHeight);
	private boolean paused = false;

	private Thread gameThread;
	/**
	 * Set once by the first paint, and run will not draw a frame before that.
	 */
	private static boolean sizeReady;
	private boolean initialized;
	
	/**
	 * Pre-incremented in pushScreen, so the first assigned id is 2; the root uses id 0.
	 */
	private int nextScreenId = 1;

	static
	{
		softKeyLeft = -6;
		softKeyRight = -7;
		fireKey = 8;
		keyCodeLeft = -999;
		keyCodeSelect = -999;
		keyCodeRight = -999;
		screenWidth = 0;
		screenHeight = 0;
		originalWidth = 0;
		originalHeight = 0;
		// default resolution until the canvas reports its real size
		String screenResolutions = "320x240";
		try
		{
			// For "320x240" the separator is at index 3, giving a width of 320 and a height of
			// 240.
			int x = screenResolutions.indexOf("x");
			screenWidth = Integer.valueOf(screenResolutions.substring(0, x));
			screenHeight = Integer.valueOf(screenResolutions.substring(x+1));
			originalWidth = screenWidth;
			originalHeight = screenHeight;
		}
		catch (Exception e) {}
		if (softKeyLeft == -999)
		{
			softKeyLeft = 9;
		}
		if (softKeyRight == -999)
		{
			softKeyRight = 10;
		}
		sizeReady = false;
	}

	public GameView(MIDlet midlet)
	{
		super(false);
		
		// The root is never put on screenStack, so findScreenById and getTopScreen cannot return
		// it.
		RootScreen root = new RootScreen(midlet, getGraphics());
		root.setId(0);
		root.resize(new Rect(0, 0, screenWidth, screenHeight));
		screenStack = new Vector();
		rootScreen = root;
	}
	
	/**
	 * Searches from the bottom of the stack and returns the first widget with a matching id, or
	 * null.
	 */
	public final Widget findScreenById(int id_)
	{
		for (int i=0; i<screenStack.size(); ++i)
		{
			Widget w = (Widget)screenStack.elementAt(i);
			if (w.getId() == id_) return w;
		}
		return null;
	}
	
	public final Widget getTopScreen()
	{
		if (screenStack.size() > 0)
		{
			return (Widget)screenStack.elementAt(screenStack.size()-1);
		}
		return null;
	}
	
	/**
	 * An id of -1 means unassigned, and the widget then receives the next number from
	 * nextScreenId.
	 */
	public final int pushScreen(Widget w_)
	{
		screenStack.addElement(w_);
		w_.setActive(true);
		int id = w_.getId();
		if (id == -1)
		{
			id = ++nextScreenId;
			w_.setId(id);
		}
		return id;
	}
	
	public final void popScreen()
	{
		Widget w = null;
		if (screenStack.size() > 0) 
		{
			// Scans from the top down for the first widget that has no parent or has parent type 0
			// or 1. For a stack of A (no parent) and B (parent type 2), B is skipped and A is
			// removed.
			for (int i=screenStack.size()-1; i>=0; --i)
			{
				Widget w_ = ((Widget)screenStack.elementAt(i));
				if (w_.getParent() == null || 
						(w_.getParent() != null &&
								  (w_.getParentType() == 0
								|| w_.getParentType() == 1))
							)
				{
					w = w_;
					break;
				}
			}
		}
		if (w != null)
		{
			// screens with a parent are only deactivated
			if (w.getParent() != null) 
			{
				w.setActive(false);
			}
			else removeScreen(w);
		}
	}
	
	/**
	 * Every remaining widget and the root are invalidated so they redraw the area the removed
	 * widget covered.
	 */
	private void removeScreen(Widget w)
	{
		screenStack.removeElement(w);
		for (int i=0; i<screenStack.size(); ++i)
		{
			((Widget)screenStack.elementAt(i)).invalidate();
		}
		rootScreen.invalidate();
	}
	
	public final RootScreen getRootScreen()
	{
		return rootScreen;
	}
	/**
	 * Clearing gameThread makes the loop condition in run fail, so the running thread exits after
	 * its current frame.
	 */
	protected final void hideNotify()
	{
		rootScreen.fireEvent(rootScreen.getListener(), (short) 20);
		gameThread = null;
	}
	/**
	 * A new thread is started each time the canvas becomes visible, after event 19 is sent to the
	 * root listener.
	 */
	protected final void showNotify()
	{
		rootScreen.fireEvent(rootScreen.getListener(), (short) 19);
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	public void run()
	{
		Thread currentThread = Thread.currentThread();
		rootScreen.invalidate();
		// waits until the first paint has set the real screen size
		do
		{
			if (sizeReady) 
			{
				break;
			}
			try {Thread.yield();} catch (Exception e) {}
		}
		while (true);
		// The resize and event 21 happen only on the first run, not again after each showNotify.
		if (initialized == false)
		{
			viewport = new Rect(0, 0, screenWidth, screenHeight);
			rootScreen.resize(new Rect(0, 0, screenWidth, screenHeight));
			rootScreen.fireEvent(rootScreen.getListener(), (short) 21);
			initialized = true;
		}
		Widget w;
		while (gameThread == currentThread)
		{
			long ticks = System.currentTimeMillis();
			try
			{
				// fetched each frame: the host gives the canvas a new buffer when its mode or size changes
				Graphics g = getGraphics();
				rootScreen.invalidate();
				rootScreen.update();
				rootScreen.paint(g, viewport);
				if (screenStack.size() > 0) 
				{
					int top = screenStack.size()-1;
					// A widget with parent type 3 is removed during this pass. Decrementing i and
					// top keeps the widget that shifts into its slot from being skipped.
					for (int i=0; i<=top; ++i)
					{
						w = ((Widget)screenStack.elementAt(i));
						w.resize(w.getBounds());
						if (w.getParentType() == 3)
						{
							removeScreen(w);
							--i;
							--top;
						}
						else 
						{
							w.invalidate();
							w.paint(g, viewport);
						}
					}
				}
				flushGraphics();
				long elapsed = System.currentTimeMillis() - ticks;
				// With frameDelayMs 50 and a 12 ms frame, the thread sleeps 38 ms; a frame of 50
				// ms or longer does not sleep.
				if (elapsed < frameDelayMs) 
				{
					int delta = (int)(frameDelayMs - elapsed);
					try {Thread.sleep(delta);}catch (Exception e){}
				}
			}
			catch (Exception e)
			{
				// An exception ends only the current frame; the root is invalidated and the loop
				// continues.
				rootScreen.invalidate();
			}
		}
	}

	public final void paint(Graphics g)
	{
		// Full-screen mode is switched on before width and height are read, so the stored size is
		// the full-screen canvas size.
		if (!sizeReady)
		{
			setFullScreenMode(true);
			screenWidth = getWidth();
			screenHeight = getHeight();
			sizeReady = true;
		}
		super.paint(g);
	}

	public static boolean isSizeReady()
	{
		return sizeReady;
	}
	/**
	 * The w and h arguments are ignored and getWidth and getHeight are read instead. Layouts are
	 * then recalculated for the root and for each stacked widget from the top down.
	 */
	protected final void sizeChanged(int w, int h)
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		viewport = new Rect(0, 0, screenWidth, screenHeight);
		rootScreen.resize(new Rect(0, 0, screenWidth, screenHeight));
		rootScreen.fireEvent(rootScreen.getListener(), (short) 18);
		if (rootScreen.getLayout() != null) rootScreen.getLayout().recalculate();
		for (int i=screenStack.size()-1; i>=0; --i)
		{
			if (((Widget)screenStack.elementAt(i)).getLayout() != null)
				((Widget)screenStack.elementAt(i)).getLayout().recalculate();
		}
		if (screenStack.size() > 0)
		{
			getTopScreen().invalidate();
			getTopScreen().invalidate();
		}
	}
	private static boolean isSoftKeyLeft(int key)
	{

		if (Math.abs(key) == Math.abs(softKeyLeft))
		{
			return true;
		}
		
		return false;
	}
	private static boolean isSoftKeyRight(int key)
	{
		if (Math.abs(key) == Math.abs(softKeyRight))
		{
			return true;
		}
		
		return false;
	}
	/**
	 * type is 0 for a press and 1 for a release. Only the choice of target is done under the stack
	 * lock; handling runs outside it.
	 */
	private void dispatchKey(short type, int keyCode, int gameAction)
	{
		RootScreen p_;
		synchronized (screenStack)
		{
			int parentIndex = (screenStack.size()>0) ? (screenStack.size()-1) : -1;
			if (parentIndex == -1)
			{
				p_ = rootScreen;
			}
			else p_ = (RootScreen)screenStack.elementAt(parentIndex);
		}
		// The target gets the first chance, and the fallbacks below run only when handleKey
		// returns false.
		boolean handled = p_.handleKey(type, keyCode, gameAction);
		if (!handled)
		{
			// When a left button exists, it gets event 0 on a press and the release is ignored.
			// Otherwise the screen gets event 8 for a press and 9 for a release.
			if (isSoftKeyLeft(keyCode))
			{
				if ((p_ instanceof Widget) && ((Widget)p_).getLeftButton() != null) 
				{
					if (type == 0)
						((Widget)p_).getLeftButton().fireEvent(((Widget)p_).getLeftButton().getListener(), (short) 0);
				}
				else
					p_.fireEvent(p_.getListener(), (type == 1) 
										? (short) 9
										: (short) 8);
			}
			else if (isSoftKeyRight(keyCode))
			{
				// Same pattern as the left soft key, using events 10 and 11 when there is no right
				// button.
				if ((p_ instanceof Widget) && ((Widget)p_).getRightButton() != null)
				{
					
					if (type == 0) 
						((Widget)p_).getRightButton().fireEvent(((Widget)p_).getRightButton().getListener(), (short) 0);
				}
				else
				p_.fireEvent(p_.getListener(), (type == 1) 
									   ? (short) 11 
									   : (short) 10);
			}
			else if (keyCode == keyCodeLeft)
			{
				// Uses the extra button, or events 22 and 23 on the screen when there is none.
				if ((p_ instanceof Widget) && ((Widget)p_).getExtraButton() != null)
				{
					if (type == 0)
						((Widget)p_).getExtraButton().fireEvent(((Widget)p_).getExtraButton().getListener(), (short) 0);
				}
				else
					p_.fireEvent(p_.getListener(), (type == 1) 
										? (short) 23 
										: (short) 22);
			}
			else if (gameAction == FIRE || keyCode == 53 || keyCode == keyCodeSelect)
			{
				// Here a press sends event 15 and a release sends 14, together with the raw key
				// code and game action.
				p_.fireKeyEvent(p_.getListener(), (type == 1) 
										? (short) 14 
										: (short) 15,
										keyCode, gameAction);
			}
			else p_.fireKeyEvent(p_.getListener(), (type == 1) 
									? (short) 17 
									: (short) 16,
									keyCode, gameAction);
		}
	}
		protected final void keyPressed(int keyCode)
		{
			// Soft keys bypass getGameAction, so their game action can never equal FIRE in
			// dispatchKey.
			int gameCode = (!isSoftKeyLeft(keyCode) && !isSoftKeyRight(keyCode))
																? getGameAction(keyCode)
																: keyCodeRight;
			dispatchKey((short) 0, keyCode, gameCode);
		}
		protected final void keyReleased(int keyCode)
		{
			int gameCode = (!isSoftKeyLeft(keyCode) && !isSoftKeyRight(keyCode))
																? getGameAction(keyCode)
																: keyCodeRight;
			dispatchKey((short) 1, keyCode, gameCode);
		}
	protected final void pointerDragged(int x, int y)
	{
		RootScreen p_;
		// Pointer events go to the same target as keys: the top stacked widget, or the root when
		// the stack is empty.
		int parentIndex = (screenStack.size()>0) ? (screenStack.size()-1) : -1;
		if (parentIndex == -1)
		{
			p_ = rootScreen;
		}
		else p_ = (RootScreen)screenStack.elementAt(parentIndex);
		p_.handlePointerDragged(x, y);
	}
	protected final void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);
		RootScreen p_;
		int parentIndex = (screenStack.size()>0) ? (screenStack.size()-1) : -1;
		if (parentIndex == -1)
		{
			p_ = rootScreen;
		}
		else p_ = (RootScreen)screenStack.elementAt(parentIndex);
		p_.handlePointerPressed(x, y);
	}
	protected final void pointerReleased(int x, int y)
	{
		RootScreen p_;
		int parentIndex = (screenStack.size()>0) ? (screenStack.size()-1) : -1;
		if (parentIndex == -1)
		{
			p_ = rootScreen;
		}
		else p_ = (RootScreen)screenStack.elementAt(parentIndex);
		p_.handlePointerReleased(x, y);
	}
}
