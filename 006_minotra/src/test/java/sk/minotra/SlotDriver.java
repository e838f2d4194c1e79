package sk.minotra;

import java.lang.reflect.Field;

import sk.minotra.a.GameScreen;
import sk.minotra.a.Settings;

/**
 * Starts Application as the suite does, with the slot machine's record store empty or holding a game
 * saved while betting, and drives its canvas with keys.
 */
final class SlotDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameDisplay running;

	final GameDisplay canvas;

	final SlotScreen player;

	SlotDriver(boolean saved) throws Exception {
		this(saved, false);
	}

	/** With restart, Application starts again on the record store the last run left. */
	SlotDriver(boolean saved, boolean restart) throws Exception {
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		stop();
		if (!restart) {
			TestAccess.deleteStore("fruitslot");
		}
		Settings.hasSave = false;
		String[] flags = {"pauseShown", "slidingIn", "slidingOut", "gameOver", "gameOverPending", "pendingReset", "pendingMenu", "pendingDialog", "pendingPrompt"};
		for (int i = 0; i < flags.length; i++) {
			TestAccess.field(GameScreen.class, flags[i]).setBoolean(null, false);
		}
		TestAccess.field(GameScreen.class, "screenState").setInt(null, 0);
		TestAccess.field(GameScreen.class, "subState").setInt(null, 0);
		GameScreen.character = new SlotScreen();
		GameScreen.pet = new ChoicePicker();
		GameScreen.gauge = new ScrollPanel();
		GameScreen.minigame = new TutorialFlow();
		player = GameScreen.character;
		if (saved) {
			saveBetting();
		}
		Application app = new Application();
		app.startApp();
		canvas = running = (GameDisplay) get(Application.class, app, "display");
	}

	/** A game saved while betting: 1000 credits, 9 lines at 5, buttons ready, no tutorial. */
	private static void saveBetting() throws Exception {
		// Fields left by an earlier test are cleared first.
		Field[] fields = Settings.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Class type = fields[i].getType();
			if (!java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()) || java.lang.reflect.Modifier.isFinal(fields[i].getModifiers())) {
				continue;
			}
			fields[i].setAccessible(true);
			if (type == int.class) {
				fields[i].setInt(null, 0);
			} else if (type == boolean.class) {
				fields[i].setBoolean(null, false);
			} else if (type.isArray() && fields[i].get(null) != null) {
				Object array = fields[i].get(null);
				fields[i].set(null, java.lang.reflect.Array.newInstance(type.getComponentType(), java.lang.reflect.Array.getLength(array)));
			}
		}
		Settings.hasSave = true;
		Settings.savedCredit = 1000;
		Settings.savedLines = 9;
		Settings.savedBetPerLine = 5;
		Settings.savedSubState = -1;
		Settings.savedBonusPhase = -1;
		Settings.savedBonusSlot = -1;
		Settings.savedSceneVisible = true;
		Settings.savedInputEnabled = true;
		Settings.savedSpinReady = Settings.savedLinesReady = Settings.savedBetUpReady = Settings.savedBetDownReady = true;
		for (int i = 0; i < 10; i++) {
			Settings.savedReel0[i] = 3 + i % 8;
			Settings.savedReel1[i] = 4 + i % 7;
			Settings.savedReel2[i] = 5 + i % 6;
		}
		Settings.save();
		Settings.hasSave = false;
	}

	static void stop() throws Exception {
		if (running != null) {
			TestAccess.field(GameDisplay.class, "running").setBoolean(running, false);
			Thread.sleep(100);
			running = null;
		}
	}

	/** Presses and releases a key once no slide runs (keys are ignored while one does). */
	void key(int keyCode) throws Exception {
		for (int i = 0; i < 40 && (GameScreen.slidingIn || GameScreen.slidingOut); i++) {
			Thread.sleep(50);
		}
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}
	static int[] state() throws Exception {
		return new int[] { ((Integer) get(GameScreen.class, null, "screenState")).intValue(),
				((Integer) get(GameScreen.class, null, "subState")).intValue() };
	}

	/** Waits (up to 20 s) until the screen is in state/sub and no slide runs. */
	void waitFor(int state, int sub) throws Exception {
		for (int i = 0; i < 400; i++) {
			int[] s = state();
			if (s[0] == state && s[1] == sub && !GameScreen.slidingIn && !GameScreen.slidingOut) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("state " + state()[0] + "/" + state()[1] + ", wanted " + state + "/" + sub + " paused " + canvas.isPaused() + " busy " + get(GameScreen.class, get(GameDisplay.class, canvas, "screen"), "loading") + " running " + get(GameDisplay.class, canvas, "running"));
	}

	/** Logo (cut short by a key), the first language of the grid, no sound, then play (1/0). */
	void toPlay() throws Exception {
		waitFor(0, 2);
		key(FIRE);
		waitFor(0, 3);
		key(FIRE);
		waitFor(0, 4);
		key(RIGHT_SOFT);
		waitFor(1, 0);
	}

	/** A game saved while betting, started and played until the spin button takes keys. */
	static SlotDriver readyToSpin() throws Exception {
		SlotDriver d = new SlotDriver(true);
		d.toPlay();
		waitReady(d.player);
		return d;
	}

	static void waitReady(SlotScreen p) throws Exception {
		for (int i = 0; i < 400 && !(p.state == 0 && p.spinReady && p.inputEnabled); i++) {
			Thread.sleep(50);
		}
		org.junit.Assert.assertTrue(p.spinReady);
	}

	static Object get(Class c, Object o, String name) throws Exception {
		return TestAccess.field(c, name).get(o);
	}
}
