package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import sk.minotra.scores.ScoreSerializer;
import sk.minotra.screen.MenuScreen2;
import sk.minotra.screen.Screen;
import sk.minotra.storage.LevelLoader;

/**
 * Starts GameMidlet as the suite does, on a fresh GameView and empty score stores, and drives its
 * canvas with keys.
 */
final class JewelDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final GameMidlet midlet;
	final GameView view;

	JewelDriver() throws Exception {
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		stop();
		StoreRegistry.stores = new LevelLoader[10];
		StoreRegistry.scoreSerializer = new ScoreSerializer();
		StoreRegistry.bonusSerializer = new ScoreSerializer();
		GameView.introPage = 0;
		set(GameMidlet.class, null, "screen", null);
		midlet = new GameMidlet();
		midlet.startApp();
		view = (GameView) get(GameMidlet.class, null, "screen");
		// The first paint pushes the first screen; the loop thread then updates the screens.
		paint();
	}

	Image paint() {
		Image img = Image.createImage(240, 320);
		view.paint(img.getGraphics());
		return img;
	}

	/** Ends the view's loop, which runs only while it is GameView.loopThread, and drops the stores. */
	static void stop() throws Exception {
		set(GameView.class, null, "loopThread", null);
		Thread.sleep(200);
		clearStores();
	}

	/** Deletes every record store. */
	static void clearStores() throws Exception {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			RecordStore.deleteRecordStore(names[i]);
		}
	}

	static Object get(Class c, Object o, String name) throws Exception {
		return TestAccess.field(c, name).get(o);
	}

	static Object get(Object o, String name) throws Exception {
		return get(o.getClass(), o, name);
	}

	static void set(Class c, Object o, String name, Object value) throws Exception {
		TestAccess.field(c, name).set(o, value);
	}

	/** The top screen, waiting while setScreen swaps it. */
	Screen top() throws Exception {
		for (int i = 0; ; i++) {
			try {
				return (Screen) ((Vector) get(view, "screens")).lastElement();
			} catch (java.util.NoSuchElementException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(10);
			}
		}
	}

	void key(int code) throws Exception {
		event(KEY_PRESSED, code, 0);
		event(KEY_RELEASED, code, 0);
		Thread.sleep(60);
	}

	static final int KEY_PRESSED = 0, KEY_RELEASED = 1, POINTER_PRESSED = 2, POINTER_RELEASED = 3;

	/**
	 * Hands the key or pointer event to the view on the emulator's event thread, where a player's
	 * events arrive (a repaint from the test thread can race that thread's paint and throw), and
	 * waits until the view has handled it.
	 */
	void event(final int kind, final int a, final int b) throws Exception {
		TestAccess.onEventThread(midlet, new Runnable() {
			public void run() {
				if (kind == KEY_PRESSED) {
					view.keyPressed(a);
				} else if (kind == KEY_RELEASED) {
					view.keyReleased(a);
				} else if (kind == POINTER_PRESSED) {
					view.pointerPressed(a, b);
				} else {
					view.pointerReleased(a, b);
				}
			}
		});
	}

	/** Waits up to 20 s until the top screen is of the class. */
	Screen waitFor(Class c) throws Exception {
		for (int i = 0; i < 500; i++) {
			if (c.isInstance(top())) {
				Thread.sleep(120);
				return top();
			}
			Thread.sleep(40);
		}
		throw new AssertionError("no " + c.getName() + ", top is " + top().getClass().getName());
	}

	/** Waits until the field of the top screen holds the value. */
	void waitField(String name, Object value) throws Exception {
		// One read a turn: the field may move on between two reads.
		Object now = get(top(), name);
		for (int i = 0; i < 500 && !value.equals(now); i++) {
			Thread.sleep(40);
			now = get(top(), name);
		}
		if (!value.equals(now)) {
			throw new AssertionError(name + " is " + now + ", not " + value);
		}
	}

	/** Language en, sound off, logo skipped with fire: the main menu, shown and still. */
	MenuScreen2 toMainMenu() throws Exception {
		key(FIRE);
		waitFor(sk.minotra.screen.GameScene.class);
		waitField("phase", Integer.valueOf(0));
		key(RIGHT_SOFT);
		waitField("introState", Integer.valueOf(1));
		waitField("phase", Integer.valueOf(0));
		key(FIRE);
		MenuScreen2 menu = (MenuScreen2) waitFor(MenuScreen2.class);
		waitField("state", Integer.valueOf(0));
		return menu;
	}

	/** Waits until the top screen's state holds the value, no transition runs and a level's page is at rest. */
	void waitState(int state) throws Exception {
		waitField("state", Integer.valueOf(state));
		waitField("transitioning", Boolean.FALSE);
		// The level's panels (its buttons among them) slide in after transitioning clears: subState 0
		// is the page at rest.
		if (top() instanceof sk.minotra.screen.LevelScreen) {
			waitField("subState", Integer.valueOf(0));
		}
	}

	/** Waits until the area, which its screen's mover slides in, has stayed put for 200 ms. */
	static void waitStill(sk.minotra.game.Rect r) throws Exception {
		int left = r.left, top = r.top;
		for (int still = 0, i = 0; still < 5 && i < 500; i++) {
			Thread.sleep(40);
			still = r.left == left && r.top == top ? still + 1 : 0;
			left = r.left;
			top = r.top;
		}
	}

	/** Right soft: back to the main menu, once it shows. */
	MenuScreen2 backToMainMenu() throws Exception {
		key(RIGHT_SOFT);
		return (MenuScreen2) waitFor(MenuScreen2.class);
	}

	/** Main menu, then Play: the play menu, shown and still. */
	void toPlayMenu() throws Exception {
		toMainMenu();
		key(FIRE);
		waitFor(sk.minotra.screen.MenuScreen3.class);
		waitField("state", Integer.valueOf(0));
	}

	/** Main menu, Play, then the button (0 levels, 1 bonus levels). */
	Screen toSelect(int button) throws Exception {
		toPlayMenu();
		if (button == 1) {
			key(DOWN);
		}
		key(FIRE);
		Screen select = waitFor(button == 0 ? (Class) sk.minotra.screen.LevelSelectScreen.class
				: sk.minotra.screen.LevelSelectScene.class);
		waitField(button == 0 ? "state" : "_phase", Integer.valueOf(0));
		return select;
	}

	/** The first level of the select screen, through its intro pages, in play. */
	sk.minotra.screen.LevelScreen toPlay() throws Exception {
		toSelect(0);
		key(FIRE);
		sk.minotra.screen.LevelScreen level = (sk.minotra.screen.LevelScreen) waitFor(sk.minotra.screen.LevelScreen.class);
		for (int i = 0; i < 5 && ((Integer) get(level, "state")).intValue() != 0; i++) {
			waitField("transitioning", Boolean.FALSE);
			key(FIRE);
		}
		waitState(0);
		return level;
	}

	/** Waits until the board field holds the value. */
	static void waitBoard(String name, Object value) throws Exception {
		Object now = get(StoreRegistry.configSerializer, name);
		for (int i = 0; i < 500 && !value.equals(now); i++) {
			Thread.sleep(40);
			now = get(StoreRegistry.configSerializer, name);
		}
		if (!value.equals(now)) {
			throw new AssertionError(name + " is " + now + ", not " + value);
		}
	}
}
