/*
 * Drives the fruit game through its MIDlet one frame at a time. startMode boots the emulator,
 * wipes the "fruit_settings" store and resets the stored statics. It then launches the app, walks
 * the menus with key events and empties every object slot, so each test places only the objects it
 * needs. Tests read and write ScreenGame's private fields by reflection, with positions in fixed
 * point shifted left by 4, and check score, lives, state and the stored values after each event.
 */
package sk.minotra.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.app.GameHost;
import engine.event.Event;
import engine.graphics.Canvas;
import engine.graphics.PaintEvent;
import engine.input.KeyEvent;
import engine.input.Keys;
import engine.input.PointerEvent;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;
import sk.minotra.board.Board;

/** The fruit game's play, from its MIDlet through the menus: slices, bombs, balloons, pause and the three modes. */
public class FruitGameTest {
	/**
	 * DOWN is the raw key code 56, which the tests also send as a slice on row 2, beside 50 for
	 * row 0 and 53 for row 1.
	 */
	private static final int SELECT = Keys.LEFT, BACK = Keys.RIGHT, DOWN = 56;
	private MyApplication app;
	private ScreenGame game;

	/** Splash, English, sound off, Play, then the mode at that many rows down. */
	private void startMode(int downs) throws Exception {
		EmulatorBoot.boot();
		TestAccess.deleteStore("fruit_settings");
		defaults();
		launch();
		key(SELECT);
		for (int i = 0; i < downs; i++) {
			key(DOWN);
		}
		key(SELECT);
		// The memory mode, two rows down, takes two more SELECTs: one past its level list and one
		// past the level's confirm page.
		if (downs == 2) {
			key(SELECT);
			key(SELECT);
		}
		game = (ScreenGame) MyApplication.currentScreen;
		// Emptying the 24 slots (kind 0) keeps anything spawned during the menu frames out of a
		// test's slice.
		for (int i = 0; i < 24; i++) {
			place(i, 0, 0, 0);
		}
	}

	/** The stored values as a new start has them before it reads the store. */
	private static void defaults() {
		// These match SoundManager's static initialiser, needed because static fields keep their
		// values between tests run in one JVM.
		Resources.bonusTimer = 0;
		SoundManager.bestScore = 0;
		for (int i = 1; i < 20; i++) {
			SoundManager.levelStars[i] = -1;
		}
		SoundManager.levelStars[0] = 0;
	}

	/** The MIDlet started: splash, English, sound off, the main menu. */
	private void launch() throws Exception {
		// Reset so the new MyApplication starts at the splash, as a fresh launch would.
		MyApplication.currentScreen = null;
		Resources.loaded = false;
		Resources.gameMode = 0;
		MenuScreen.actionPending = false;
		app = new MyApplication();
		// startApp is protected on MIDlet, so it is reached by reflection.
		Method startApp = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("startApp");
		startApp.setAccessible(true);
		startApp.invoke(app);
		// The loop thread is read before its field is cleared, so it can still be joined.
		Thread loop = (Thread) TestAccess.field(GameHost.class, "loop").get(app);
		TestAccess.field(GameHost.class, "loop").set(app, null);
		loop.join(20000); // the loop ends after its frame: from here the test steps the frames alone
		// 100 frames pass the splash to the language list; SELECT picks the first language and
		// BACK answers the sound prompt with off.
		step(100);
		key(SELECT);
		key(BACK);
		step(5);
	}

	/**
	 * Each frame updates and then paints into a fresh 240x320 image; the last image is returned so
	 * a test can read its pixels.
	 */
	private Image step(int frames) {
		Image img = Image.createImage(240, 320);
		for (int i = 0; i < frames; i++) {
			app.update();
			app.paint(new PaintEvent(new Canvas(img.getGraphics(), 240, 320)));
		}
		return img;
	}

	/**
	 * Type 1 is a press and 2 a release; the 20 frames that follow outlast an 8-frame StateManager
	 * slide.
	 */
	private void key(int code) {
		app.handleEvent(new Event(new KeyEvent(1, code, 0)));
		app.handleEvent(new Event(new KeyEvent(2, code, 0)));
		step(20);
	}

	/** An object of that kind (1 piece, 4 balloon) and type, at rest with its top-left at (x, y). */
	private void place(int slot, int kind, int type, int y) throws Exception {
		((int[]) field("kind"))[slot] = kind;
		((int[]) field("type"))[slot] = type;
		((int[]) field("x"))[slot] = (10 + 28 * (slot % 8)) << 4;
		((int[]) field("y"))[slot] = y << 4;
		((int[]) field("vx"))[slot] = 0;
		((int[]) field("vy"))[slot] = 0;
	}

	/**
	 * Reads a private field of the current game by reflection.
	 */
	private Object field(String name) throws Exception {
		return TestAccess.field(ScreenGame.class, name).get(game);
	}

	private int value(String name) throws Exception {
		return ((Integer) field(name)).intValue();
	}

	/**
	 * Press (2), move (4) and release (3) from x 1 to 239 cross every placed column, from slot 0
	 * at x 10 to slot 7 at x 206.
	 */
	private void drag(int y) {
		app.handleEvent(new Event(new PointerEvent(2, 1, y)));
		app.handleEvent(new Event(new PointerEvent(4, 120, y)));
		app.handleEvent(new Event(new PointerEvent(3, 239, y)));
	}

	private static int menuState() throws Exception {
		return ((Integer) TestAccess.field(MenuScreen.class, "state").get(null)).intValue();
	}

	@Test
	public void arcadeSliceCutsFruitIntoHalvesForPoints() throws Exception {
		startMode(0);
		// Top 10 above row 1, so key 53 cuts it: kind 2 and 10 points.
		place(0, 1, 3, Resources.rowYs[1] - 10);
		app.handleEvent(new Event(new KeyEvent(1, 53, 0)));
		assertEquals(2, ((int[]) field("kind"))[0]);
		assertEquals(10, value("score"));
		place(2, 1, 5, 200);
		drag(210);
		assertEquals(20, value("score"));
		assertEquals("20", Resources.scoreText);
	}

	@Test
	public void slicesCountCombosBombsAndFallenFruitCostLivesUntilGameOver() throws Exception {
		startMode(0);
		for (int i = 0; i < 3; i++) {
			place(i, 1, i, Resources.rowYs[0] - 5);
		}
		// One key cutting three pieces on row 0 counts one combo and brings the score to 60.
		app.handleEvent(new Event(new KeyEvent(1, 50, 0)));
		assertEquals(1, value("combos"));
		assertEquals(60, value("score"));
		// Type 14 is the bomb: cutting it costs a life and clears the slot.
		place(5, 1, 14, Resources.rowYs[2] - 5);
		app.handleEvent(new Event(new KeyEvent(1, 56, 0)));
		assertEquals(2, value("lives"));
		assertEquals(0, ((int[]) field("kind"))[5]);
		// Falling at vy 16 from y 330, below the 320-high screen, it costs a life within one
		// frame.
		place(6, 1, 7, 330);
		((int[]) field("vy"))[6] = 16;
		step(1);
		assertEquals(1, value("lives"));
		// A second bomb at one life ends the game (state 3) and stores 60 as the best score.
		place(7, 1, 14, 100);
		drag(110);
		assertEquals(3, value("state"));
		assertEquals(60, SoundManager.bestScore);
		key(SELECT);
		assertEquals(6, menuState());
		// Zeroing and then loading proves the best score was written to the store.
		SoundManager.bestScore = 0;
		SoundManager.load();
		assertEquals(60, SoundManager.bestScore);
	}

	@Test
	public void balloonsGiveTheirBonuses() throws Exception {
		startMode(0);
		// With lives at 2, the balloon's extra life shows in the count.
		TestAccess.field(ScreenGame.class, "lives").set(game, Integer.valueOf(2));
		for (int i = 0; i < 4; i++) {
			place(i, 4, i, 100);
		}
		// One drag across y 110 cuts all four balloons, types 0 to 3.
		drag(110);
		assertEquals(3, value("lives"));
		assertEquals(100, value("score"));
		assertTrue(value("fastTimer") > 0 || value("slowTimer") > 0);
	}

	@Test
	public void pauseStopsPlayAndBackGoesToTheModes() throws Exception {
		startMode(0);
		key(BACK);
		assertEquals(2, value("state"));
		// While paused, five frames must leave tick unchanged.
		int tick = value("tick");
		step(5);
		assertEquals(tick, value("tick"));
		key(SELECT);
		assertEquals(1, value("state"));
		key(BACK);
		key(BACK);
		assertEquals(6, menuState());
	}

	@Test
	public void challengeGoalWinsACupAndOpensTheNextLevelTimeUpEndsIt() throws Exception {
		startMode(1);
		assertEquals(1, Resources.gameMode);
		// A counter of 1 lets a single cut reach the challenge goal.
		TestAccess.field(ScreenGame.class, "counter").set(game, Integer.valueOf(1));
		place(0, 1, 2, Resources.rowYs[1] - 10);
		app.handleEvent(new Event(new KeyEvent(1, 53, 0)));
		assertEquals(3, value("state"));
		assertEquals(1, Resources.bonusTimer);
		key(SELECT);
		assertEquals(1, Resources.challengeLevel);
		assertEquals(15, value("counter"));
		// Time left is set so low that the 30 frames run it out.
		Resources.setTimeLeft(1000);
		step(30);
		assertEquals(3, value("state"));
		assertEquals(18, value("resultText"));
		key(SELECT);
		assertEquals(6, menuState());
	}

	@Test
	public void storedBestScoreAndStarsSurviveANewStart() throws Exception {
		EmulatorBoot.boot();
		// Saved before launch, so the load done during the splash must bring them back.
		SoundManager.bestScore = 240;
		SoundManager.levelStars[0] = 3;
		SoundManager.save();
		defaults();
		launch();
		assertEquals(240, SoundManager.bestScore);
		defaults();
		SoundManager.load();
		assertEquals(3, SoundManager.levelStars[0]);
		assertEquals(240, SoundManager.bestScore);
	}

	@Test
	public void untouchedMemoryLevelFailsWithNoStarsAndOpensNothing() throws Exception {
		startMode(2);
		// Steps at most 2000 frames while the level is still in play (state 1).
		for (int i = 0; i < 2000 && value("state") == 1; i++) {
			step(1);
		}
		assertEquals(21, value("resultText"));
		assertEquals(0, SoundManager.levelStars[0]);
		assertEquals(-1, SoundManager.levelStars[1]);
	}

	@Test
	public void memoryLevelStoresItsStarsAndOpensTheNextLevel() throws Exception {
		startMode(2);
		assertEquals(2, Resources.gameMode);
		int[] queue = (int[]) field("queue");
		int wanted = 0, bombs = 0;
		// wanted is the sum of Board.counts[0..12], used as the number of target pieces.
		for (int i = 0; i < 13; i++) {
			wanted += Board.counts[i];
		}
		for (int i = 0; i < queue.length; i++) {
			bombs += queue[i] == 14 ? 1 : 0;
		}
		assertEquals(1, bombs);
		// Slot 0 is a non-target piece, so cutting it costs one mistake.
		place(0, 1, 4, Resources.rowYs[1] - 10);
		for (int i = 1; i <= wanted; i++) {
			place(i, 1, 0, Resources.rowYs[1] - 10);
			((boolean[]) field("target"))[i] = true;
		}
		((boolean[]) field("target"))[0] = false;
		app.handleEvent(new Event(new KeyEvent(1, 53, 0)));
		assertEquals(1, value("mistakes"));
		for (int i = 0; i < 24; i++) {
			place(i, 0, 0, 0);
		}
		// Moving queuePos to the queue's end lets the next frame finish the level: 2 stars for one
		// mistake, and level 1 opened at 0.
		TestAccess.field(ScreenGame.class, "queuePos").set(game, Integer.valueOf(queue.length));
		step(1);
		assertEquals(3, value("state"));
		assertEquals(2, SoundManager.levelStars[0]);
		assertEquals(0, SoundManager.levelStars[1]);
		key(SELECT);
		assertEquals(9, menuState());
		assertEquals(1, Board.selected);
		// Relocking level 1 and then loading shows that its 0 came from the store.
		SoundManager.levelStars[1] = -1;
		SoundManager.load();
		assertEquals(0, SoundManager.levelStars[1]);
	}
}
