package sk.minotra;

import java.lang.reflect.Field;

import sk.minotra.game.GameScreen;

/**
 * Starts App as the suite does, with the slot machine's record store empty or holding a game saved
 * while betting, and drives its canvas with keys.
 */
final class SlotDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static ScreenSize running;

	final ScreenSize canvas;

	final SlotScreen player;

	SlotDriver(boolean saved) throws Exception {
		this(saved, false);
	}

	/** With restart, App starts again on the record store the last run left. */
	SlotDriver(boolean saved, boolean restart) throws Exception {
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		stop();
		if (!restart) {
			TestAccess.deleteStore("006slots");
		}
		SaveData.hasSave = false;
		SaveData.firstRun = true;
		GameScreen.player = new SlotScreen();
		GameScreen.bonus = new ChoicePicker();
		GameScreen.shop = new ScrollPanel();
		GameScreen.hero = new TutorialFlow();
		GameScreen.isGameOver = false;
		player = GameScreen.player;
		if (saved) {
			saveBetting();
		}
		App app = new App();
		app.startApp();
		canvas = running = (ScreenSize) get(App.class, app, "canvas");
	}

	/** A game saved while betting: 1000 credits, 9 lines at 5, buttons ready, no tutorial. */
	private static void saveBetting() throws Exception {
		// Fields left by an earlier test are cleared first.
		Field[] fields = SaveData.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Class type = fields[i].getType();
			if (type == int.class) {
				fields[i].setInt(null, 0);
			} else if (type == boolean.class) {
				fields[i].setBoolean(null, false);
			} else if (type.isArray() && fields[i].get(null) != null) {
				Object array = fields[i].get(null);
				fields[i].set(null, java.lang.reflect.Array.newInstance(type.getComponentType(), java.lang.reflect.Array.getLength(array)));
			}
		}
		SaveData.hasSave = true;
		SaveData.firstRun = false;
		SaveData.credits = 1000;
		SaveData.lineCount = 9;
		SaveData.betPerLine = 5;
		SaveData.subState = -1;
		SaveData.bonusPhase = -1;
		SaveData.bonusSelected = -1;
		SaveData.settled = true;
		SaveData.canAct = true;
		SaveData.autoStop = SaveData.linesChanged = SaveData.betChanged = SaveData.maxBetUsed = true;
		for (int i = 0; i < 10; i++) {
			SaveData.reelStops[i] = 3 + i % 8;
			SaveData.reelSpeeds[i] = 4 + i % 7;
			SaveData.reelTargets[i] = 5 + i % 6;
		}
		SaveData.save();
		SaveData.hasSave = false;
	}

	static void stop() throws Exception {
		if (running != null) {
			running.running = false;
			Thread.sleep(100);
			running = null;
		}
	}

	/** Presses and releases a key once no slide runs (keys are ignored while one does). */
	void key(int keyCode) throws Exception {
		for (int i = 0; i < 40 && (GameScreen.isSlidingIn || GameScreen.isSlidingOut); i++) {
			Thread.sleep(50);
		}
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static int[] state() throws Exception {
		return new int[] { ((Integer) get(GameScreen.class, null, "gameState")).intValue(),
				((Integer) get(GameScreen.class, null, "gameSubState")).intValue() };
	}

	/** Waits until the screen is in state/sub and no slide runs. */
	void waitFor(int state, int sub) throws Exception {
		for (int i = 0; i < 200; i++) {
			int[] s = state();
			if (s[0] == state && s[1] == sub && !GameScreen.isSlidingIn && !GameScreen.isSlidingOut) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("state " + state()[0] + "/" + state()[1] + ", wanted " + state + "/" + sub + " paused " + canvas.isPaused() + " busy " + get(GameScreen.class, canvas.screen, "isBusy") + " running " + canvas.running);
	}

	/** Splash (cut short by a key), then the first language of the grid, then play (1/0). */
	void toPlay() throws Exception {
		waitFor(0, 2);
		key(FIRE);
		waitFor(0, 3);
		key(FIRE);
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
		Thread.sleep(200);
		for (int i = 0; i < 100 && !(p.state == 0 && p.spinReady && p.inputEnabled); i++) {
			Thread.sleep(50);
		}
		org.junit.Assert.assertTrue(p.spinReady);
	}

	static Object get(Class c, Object o, String name) throws Exception {
		return TestAccess.field(c, name).get(o);
	}
}
