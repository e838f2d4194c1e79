package sk.minotra.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one canvas of the program. It holds a stack of RootWidgets over a base root, paints them into
 * an off-screen image, runs a tick that updates the top root, and routes keys and pointer events to
 * it. The base root's listener gets 21 when the canvas is first shown, 19 when it is shown again, 20
 * when it is hidden and 18 when its size changes.
 *
 * width/height (= WIDTH/HEIGHT) are the current canvas size; screenWidth/screenHeight the size the
 * canvas had when it was created, which the layouts were made for.
 */
public class Display2 extends Canvas implements Runnable {
	public static int width;
	public static int height;
	public static int WIDTH;
	public static int HEIGHT;
	public static int screenWidth;
	public static int screenHeight;
	/** Key code of the device's select (centre) key. */
	public static int selectKeyCode = -5;

	static final int KEY_SOFT_LEFT = -6;
	static final int KEY_SOFT_RIGHT = -7;
	static final int KEY_BACK = -8;

	/** Milliseconds between two ticks. */
	private static final int TICK = 100;
	/** Ids given to pushed roots that have none. */
	private static final int FIRST_ID = 30001;

	private static boolean sizeChanged;

	/** Command bar handed to screens that show one; none on this device. */
	public Object commandBar;

	private final Object lock = new Object();
	private RootWidget root;
	private Vector stack;
	private Image buffer;
	private Graphics bufferGraphics;
	private int nextId = FIRST_ID;
	private boolean repaintAll = true;
	private boolean shown;
	private volatile boolean running;

	public Display2(Renderer rootRenderer) {
		setFullScreenMode(true);
		width = WIDTH = screenWidth = getWidth();
		height = HEIGHT = screenHeight = getHeight();
		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();
		root = new RootWidget(rootRenderer, bufferGraphics);
		root.setId(FIRST_ID - 1);
		root.setBounds(new Rect(0, 0, width, height));
		stack = new Vector();
		stack.addElement(root);
		running = true;
		new Thread(this).start();
	}

	/** True when the last size change gave a new width or height. */
	public static boolean hasSizeChanged() {
		return sizeChanged;
	}

	public RootWidget getRoot() {
		return root;
	}

	/** The screen the roots paint into; its getGraphics() draws off-screen. */
	public Image getLoader() {
		return buffer;
	}

	/**
	 * Puts a root on top of the stack and returns its id (a fresh one when it had none).
	 */
	public int show(RootWidget w) {
		synchronized (lock) {
			if (w.getId() == -1) {
				w.setId(nextId++);
			}
			stack.addElement(w);
			w.invalidate();
		}
		repaint();
		return w.getId();
	}

	/** Removes the top root; the base root stays. */
	public void pop() {
		synchronized (lock) {
			if (stack.size() > 1) {
				stack.removeElementAt(stack.size() - 1);
			}
			repaintAll = true;
		}
		repaint();
	}

	public RootWidget getCurrent() {
		synchronized (lock) {
			return (RootWidget) stack.lastElement();
		}
	}

	/** The root on the stack with this id, or null. */
	public RootWidget findById(int id) {
		synchronized (lock) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				RootWidget w = (RootWidget) stack.elementAt(i);
				if (w.getId() == id) {
					return w;
				}
			}
		}
		return null;
	}

	/** Stops the tick. */
	public void dispose() {
		running = false;
	}

	public void run() {
		while (running) {
			boolean dirty;
			synchronized (lock) {
				RootWidget top = (RootWidget) stack.lastElement();
				top.update();
				dirty = repaintAll;
				for (int i = 0; i < stack.size(); i++) {
					dirty |= ((RootWidget) stack.elementAt(i)).isDirty();
				}
			}
			if (dirty) {
				repaint();
			}
			try {
				Thread.sleep(TICK);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		synchronized (lock) {
			Rect all = new Rect(0, 0, width, height);
			if (repaintAll) {
				repaintAll = false;
				bufferGraphics.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
				bufferGraphics.setColor(0);
				bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
				for (int i = 0; i < stack.size(); i++) {
					RootWidget w = (RootWidget) stack.elementAt(i);
					w.invalidate();
					w.paint(bufferGraphics, all);
				}
			} else {
				// a changed root is painted again with every root above it
				boolean dirty = false;
				for (int i = 0; i < stack.size(); i++) {
					RootWidget w = (RootWidget) stack.elementAt(i);
					if (dirty) {
						w.invalidate();
					}
					if (w.isDirty()) {
						dirty = true;
						w.paint(bufferGraphics, all);
					}
				}
			}
			g.setClip(0, 0, getWidth(), getHeight());
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void sendRootEvent(short type) {
		root.sendEvent(root.getListener(), type);
	}

	protected void showNotify() {
		synchronized (lock) {
			repaintAll = true;
			if (!shown) {
				shown = true;
				sendRootEvent((short) 21);
			} else {
				sendRootEvent((short) 19);
			}
		}
		repaint();
	}

	protected void hideNotify() {
		synchronized (lock) {
			sendRootEvent((short) 20);
		}
	}

	protected void sizeChanged(int w, int h) {
		synchronized (lock) {
			sizeChanged = w != width || h != height;
			width = WIDTH = w;
			height = HEIGHT = h;
			if (w > buffer.getWidth() || h > buffer.getHeight()) {
				buffer = Image.createImage(Math.max(w, buffer.getWidth()), Math.max(h, buffer.getHeight()));
				bufferGraphics = buffer.getGraphics();
			}
			root.setBounds(new Rect(0, 0, w, h));
			repaintAll = true;
			sendRootEvent((short) 18);
		}
		repaint();
	}

	private int gameAction(int keyCode) {
		try {
			return getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	private void key(short state, int keyCode) {
		synchronized (lock) {
			RootWidget top = (RootWidget) stack.lastElement();
			int action = gameAction(keyCode);
			if (state != 0 || !top.fireSoftKey(keyCode)) {
				// a screen that keeps its own keys and leaves fire unused lets fire reach its
				// selected button
				if (!top.handleKey(state, keyCode, action) && state == 0
						&& (action == FIRE || keyCode == selectKeyCode) && top.getActiveChild() instanceof Button) {
					((Button) top.getActiveChild()).fire();
				}
			}
		}
		repaint();
	}

	protected void keyPressed(int keyCode) {
		key((short) 0, keyCode);
	}

	protected void keyReleased(int keyCode) {
		key((short) 1, keyCode);
	}

	protected void keyRepeated(int keyCode) {
		key((short) 2, keyCode);
	}

	protected void pointerPressed(int x, int y) {
		synchronized (lock) {
			((RootWidget) stack.lastElement()).pointerPressed(x, y);
		}
		repaint();
	}

	protected void pointerDragged(int x, int y) {
		synchronized (lock) {
			((RootWidget) stack.lastElement()).pointerDragged(x, y);
		}
		repaint();
	}

	protected void pointerReleased(int x, int y) {
		synchronized (lock) {
			((RootWidget) stack.lastElement()).pointerReleased(x, y);
		}
		repaint();
	}
}
