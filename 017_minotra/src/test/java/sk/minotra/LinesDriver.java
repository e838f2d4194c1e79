package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Starts AppContext as the suite does, on empty record stores, and drives its MainCanvas with
 * keys; reads the game screen's state by reflection.
 */
final class LinesDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final AppContext midlet;
	final MainCanvas canvas;
	final Object screen;

	LinesDriver() throws Exception {
		this(true);
	}

	LinesDriver(boolean clearStores) throws Exception {
		EmulatorBoot.boot();
		// The suite's JAD supplies MIDlet-Name and MIDlet-Version, as the launcher would.
		if (EmulatorBoot.jad().getMainAttributes().getValue("MIDlet-Name") == null) {
			EmulatorBoot.readSuiteJad();
		}
		if (clearStores) {
			String[] names = RecordStore.listRecordStores();
			for (int i = 0; names != null && i < names.length; i++) {
				RecordStore.deleteRecordStore(names[i]);
			}
		}
		midlet = new AppContext();
		midlet.startApp();
		canvas = (MainCanvas) get(AppContext.class, midlet, "canvas");
		// The first paint builds the game screen; the loop thread then updates it.
		paint();
		screen = ((java.util.Vector) get(MainCanvas.class, canvas, "screens")).lastElement();
	}

	/** Ends the canvas's loop, which runs only while it is MainCanvas.gameThread. */
	void stop() throws Exception {
		Thread loop = (Thread) get(MainCanvas.class, null, "gameThread");
		set(MainCanvas.class, null, "gameThread", null);
		if (loop != null) {
			loop.join(20000);
		}
	}

	Image paint() {
		Image img = Image.createImage(240, 320);
		canvas.paint(img.getGraphics());
		return img;
	}

	void key(int code) throws Exception {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		Thread.sleep(60);
	}

	int i(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}

	Object get(String name) throws Exception {
		return get(screen.getClass(), screen, name);
	}

	void set(String name, Object value) throws Exception {
		set(screen.getClass(), screen, name, value);
	}

	/** Waits until the screen is in state (screen, subScreen) and no state change is queued. */
	void waitFor(int s, int sub) throws Exception {
		for (int n = 0; n < 1000; n++) {
			if (i("screen") == s && i("subScreen") == sub && i("transitionTimer") == 0 && !((Boolean) get("busy")).booleanValue()) {
				Thread.sleep(60);
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("state " + i("screen") + "," + i("subScreen") + " not " + s + "," + sub);
	}

	/** Title, English: the sound prompt. */
	void toSoundPrompt() throws Exception {
		waitFor(0, 2);
		key(FIRE);
		waitFor(0, 3);
		key(FIRE);
		waitFor(0, 4);
	}

	/** Title, English, sound off, splash: the main menu. */
	void toMenu() throws Exception {
		toSoundPrompt();
		key(RIGHT_SOFT);
		waitFor(0, 5);
		key(FIRE);
		waitFor(1, 0);
	}

	/** From the start to the options page. */
	void toOptions() throws Exception {
		toMenu();
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitFor(1, 2);
	}

	/** From the main menu without a save: new game on level 1, past the first spawn. */
	void toBoard() throws Exception {
		toMenu();
		key(FIRE);
		waitFor(1, 1);
		key(FIRE);
		waitFor(2, 2);
	}

	/** Empties the board and puts gems of the colours given per cell (-1 = empty). */
	void board(int[] codes) throws Exception {
		ItemSlot[] cells = (ItemSlot[]) get("cells");
		int free = 0;
		for (int n = 0; n < 49; n++) {
			cells[n].reset();
			if (n < codes.length && codes[n] >= 0) {
				cells[n].select(codes[n]);
			} else {
				free++;
			}
		}
		set("tilesLeft", Integer.valueOf(free));
	}

	/** Gems on the board. */
	int gems() throws Exception {
		ItemSlot[] cells = (ItemSlot[]) get("cells");
		int n = 0;
		for (int k = 0; k < 49; k++) {
			if (!cells[k].enabled) {
				n++;
			}
		}
		return n;
	}

	/** Moves the cursor to the cell and presses fire there. */
	void fireAt(int cell) throws Exception {
		set("cursor", Integer.valueOf(cell));
		key(FIRE);
	}

	static Object get(Class c, Object o, String name) throws Exception {
		return TestAccess.field(c, name).get(o);
	}

	static void set(Class c, Object o, String name, Object value) throws Exception {
		TestAccess.field(c, name).set(o, value);
	}
}
