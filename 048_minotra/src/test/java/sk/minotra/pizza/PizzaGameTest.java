/*
 * Drives the pizza game through its MIDlet start with the background loop stopped, so each test
 * advances frames itself: step runs update and then paint onto an offscreen 240x320 image. start
 * resets the static state that tests share in one JVM, and key and fire send a press and a release
 * followed by 20 frames. Helpers build on one another (toMainMenu, startMode,
 * closeHelpAndCountDown), so each test begins from navigation that the earlier tests check. Most
 * assertions read private static fields through TestAccess reflection, such as menu state, game
 * mode and score counters.
 */
package sk.minotra.pizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import sk.minotra.game2.Menu;
import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;

/** The pizza game's jobs from its MIDlet, stepped frame by frame. */
public class PizzaGameTest {
	/**
	 * DOWN moves the highlight to the next menu item, as the menu tests show; YES and BACK are the
	 * two soft keys.
	 */
	private static final int YES = Keys.LEFT, BACK = Keys.RIGHT, DOWN = 56;
	private MyApplication app;

	private void start() throws Exception {
		EmulatorBoot.boot();
		TestAccess.deleteStore("pizza_settings");
		// Statics survive from earlier tests in the same JVM, so each one is put back to its
		// starting value before the MIDlet is created.
		MyApplication.currentScreen = null;
		GameResources.hideArrows = false;
		GameResources.layoutMode = 0;
		TestAccess.field(ScreenMenu.class, "ms_bTrigger").set(null, Boolean.FALSE);
		ScreenMenu.paused = false;
		Dialog.soundOn = true;
		Dialog.showHelp = Dialog.showArcadeHelp = Dialog.showChallengeHelp = true;
		app = new MyApplication();
		// startApp is protected in MIDlet, so it is reached by reflection with setAccessible.
		Method startApp = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("startApp");
		startApp.setAccessible(true);
		startApp.invoke(app);
		// the test steps the frames itself: the loop ends (it may be in a frame) before the first step
		Thread loop = (Thread) TestAccess.field(GameHost.class, "loop").get(app);
		TestAccess.field(GameHost.class, "loop").set(app, null);
		// Waits up to 20 s so that no frame from the loop thread overlaps the frames the test
		// steps.
		loop.join(20000);
		// the start screen is made once the display shows the canvas (setCurrent is asynchronous)
		for (int i = 0; i < 1000 && (app.getDisplay().getCurrent() == null || !app.getDisplay().getCurrent().isShown()); i++) {
			Thread.sleep(20);
		}
		step(5);
	}

	private Image step(int frames) {
		// A fresh image each call, so the returned image holds only the last frame painted.
		Image img = Image.createImage(240, 320);
		for (int i = 0; i < frames; i++) {
			app.update();
			app.paint(new PaintEvent(new Canvas(img.getGraphics(), 240, 320)));
		}
		return img;
	}

	private void key(int code) {
		// Type 1 then type 2 (press, then release), followed by 20 frames so the screen has
		// reacted before the caller asserts.
		app.handleEvent(new Event(new KeyEvent(1, code, 0)));
		app.handleEvent(new Event(new KeyEvent(2, code, 0)));
		step(20);
	}

	private void fire() {
		// The tests use this press/release pair to choose the highlighted menu item.
		app.handleEvent(new Event(new KeyEvent(1, -5, 8)));
		app.handleEvent(new Event(new KeyEvent(2, -5, 8)));
		step(20);
	}

	private static int menuState() throws Exception {
		// The field is an int, so reflection returns it boxed as an Integer.
		return ((Integer) TestAccess.field(ScreenMenu.class, "state").get(null)).intValue();
	}

	private static int mode() throws Exception {
		return ((Integer) TestAccess.field(ScreenGame.class, "mode").get(null)).intValue();
	}

	/** Splash skipped by fire, the first of the five items, sound on: the main menu. */
	private void toMainMenu() throws Exception {
		start();
		fire();
		fire();
		key(YES);
		step(10);
	}

	@Test
	public void startScreenShowsSplashThenFiveItemsThenTheSoundQuestion() throws Exception {
		start();
		assertEquals(4, GameScreen.state);
		step(95);
		assertEquals(2, GameScreen.state);
		key(DOWN);
		fire();
		// After one DOWN and fire, the second of the five items is the selected one.
		assertEquals(1, Text.selectedIndex);
		assertEquals(3, GameScreen.state);
		key(BACK);
		step(10);
		assertTrue(MyApplication.currentScreen instanceof ScreenMenu);
		assertFalse(Dialog.soundOn);
		// Put back to item 0, because toMainMenu relies on the first item and start does not reset
		// this static.
		Text.selectedIndex = 0;
	}

	/** Mode menu item (0 arcade, 1 challenge), its game screen, and the first help closed. */
	private void startMode(int item) throws Exception {
		toMainMenu();
		fire();
		if (item == 1) {
			key(DOWN);
		}
		fire();
		// Gives the game screen 40 frames to appear before the caller checks its mode.
		step(40);
	}

	/** Diagonal strokes over the whole field (a stroke exactly along an axis tests no point). */
	private void sliceAcross() {
		for (int y = 60; y < 300; y += 40) {
			// Event type 2 starts the stroke, type 4 steps along it and type 3 ends it, from (0,
			// y) to (240, y+36) in twelve 20-pixel moves; y runs 60, 100, ... 260, giving six
			// strokes.
			app.handleEvent(new Event(new PointerEvent(2, 0, y)));
			for (int s = 1; s <= 12; s++) {
				app.handleEvent(new Event(new PointerEvent(4, s * 20, y + s * 3)));
			}
			app.handleEvent(new Event(new PointerEvent(3, 240, y + 36)));
			step(2);
		}
	}

	/** Closes the help of play mode `play` (asked for once the first object is in view) and waits out the 2 s countdown, which runs on the clock. */
	private void closeHelpAndCountDown(int play) throws Exception {
		// Waits up to 300 frames for the mode to leave `play`; mode 26 is where the help shows.
		for (int i = 0; i < 300 && mode() == play; i++) {
			step(1);
		}
		step(20);
		assertEquals(26, mode());
		key(YES);
		step(20);
		assertEquals(play, mode());
		// The countdown runs on wall time, so sleeping is what lets it expire; the 3 frames after
		// it let update see that.
		Thread.sleep(2100);
		step(3);
		assertTrue(ScreenGame.startCountdown <= 0L);
	}

	@Test
	public void menuOpensInstructionsAndAboutAndBackReturns() throws Exception {
		toMainMenu();
		assertEquals(2, menuState());
		key(DOWN);
		fire();
		assertEquals(4, menuState());
		key(BACK);
		assertEquals(2, menuState());
		// The highlight stays on the item opened before, so this DOWN reaches a different item,
		// which opens state 3.
		key(DOWN);
		fire();
		assertEquals(3, menuState());
	}

	@Test
	public void soundItemSwitchesSoundAndRelabelsItself() throws Exception {
		toMainMenu();
		key(DOWN);
		key(DOWN);
		key(DOWN);
		fire();
		assertFalse(Dialog.soundOn);
		Menu menu = (Menu) TestAccess.field(ScreenMenu.class, "menu").get(MyApplication.menuScreen);
		// After sound is switched off, item 3 reads text 28 followed by text 29.
		assertEquals(Text.get(28) + Text.get(29), menu.get(3).text);
		fire();
		assertTrue(Dialog.soundOn);
	}

	@Test
	public void arcadeSlicesScoreMissesCostLivesAndGameOverSavesTheBest() throws Exception {
		startMode(0);
		closeHelpAndCountDown(2);
		// missCounter is the value shown as the score; slicing repeats up to 40 rounds until it
		// rises.
		for (int round = 0; round < 40 && sk.minotra.pizza.game.GameScreen.missCounter == 0; round++) {
			sliceAcross();
		}
		int score = sk.minotra.pizza.game.GameScreen.missCounter;
		assertTrue(score > 0);
		assertEquals(Integer.toString(score), GameResources.zeroText);
		// Up to 200 × 50 = 10000 frames for the game to end.
		for (int i = 0; i < 200 && mode() == 2; i++) {
			step(50);
		}
		assertEquals(7, mode());
		assertEquals(0, GameResources.livesLeft);
		for (int i = 0; i < 100 && (sk.minotra.pizza.game.GameScreen.effectCounter >= 0 || Game.state != 0); i++) {
			step(1);
		}
		// The sleep lets the record label blink on the clock; the test waits past three blinks.
		for (int i = 0; i < 100 && ((Integer) TestAccess.field(ScreenGame.class, "blinkCount").get(null)).intValue() <= 3; i++) {
			Thread.sleep(50);
			step(1);
		}
		assertEquals("New record!", TestAccess.field(ScreenGame.class, "bottomLabel").get(null));
		key(BACK);
		step(100);
		assertTrue(MyApplication.currentScreen instanceof ScreenMenu);
		// a record taken after its blink is saved when the next game starts
		fire();
		fire();
		// Clearing the field and reloading proves the score came back from the store, not from
		// memory.
		Dialog.bestArcadeScore = 0;
		Dialog.load();
		assertTrue(Dialog.bestArcadeScore >= score);
	}

	/** Puts an object of the given type in slot `slot`, standing on row 2 at x. */
	private static void place(Object logic, int slot, int type, int x) throws Exception {
		// Row 2 is 2 × rowSpacing; the static arrays hold positions and the logic instance holds
		// type, size and visibility.
		sk.minotra.pizza.game.GameScreen.objectX[slot] = x;
		sk.minotra.pizza.game.GameScreen.objectY[slot] = 2 * GameResources.rowSpacing;
		Class<?> c = logic.getClass();
		((int[]) TestAccess.field(c, "objectType").get(logic))[slot] = type;
		((int[]) TestAccess.field(c, "objectWidth").get(logic))[slot] = 32;
		((int[]) TestAccess.field(c, "objectHeight").get(logic))[slot] = 32;
		((boolean[]) TestAccess.field(c, "objectVisible").get(logic))[slot] = true;
	}

	@Test
	public void aSliceThroughThreeIsAComboAndASlicedBombCostsALife() throws Exception {
		startMode(0);
		closeHelpAndCountDown(2);
		Object logic = TestAccess.field(ScreenGame.class, "gameLogic").get(null);
		// Moves every object to -9999 so that only the placed ones can be hit.
		for (int i = 0; i < sk.minotra.pizza.game.GameScreen.objectX.length; i++) {
			sk.minotra.pizza.game.GameScreen.objectX[i] = -9999;
		}
		place(logic, 0, 0, 60);
		place(logic, 1, 1, 120);
		place(logic, 2, 2, 180);
		int score = sk.minotra.pizza.game.GameScreen.missCounter;
		// Key 53 must cut all three placed objects, since the score rises by exactly 3.
		key(53);
		assertEquals(score + 3, sk.minotra.pizza.game.GameScreen.missCounter);
		assertEquals(3, TestAccess.field(logic.getClass(), "comboDisplayIndex").get(logic));
		assertTrue(((sk.minotra.pizza.game.GameScreen) logic).comboTimer > 0);
		step(60);
		for (int i = 0; i < sk.minotra.pizza.game.GameScreen.objectX.length; i++) {
			sk.minotra.pizza.game.GameScreen.objectX[i] = -9999;
		}
		// Type 10 is the object this test treats as the bomb: it costs a life and adds nothing to
		// the score.
		place(logic, 3, 10, 120);
		int lives = GameResources.livesLeft;
		key(53);
		assertEquals(lives - 1, GameResources.livesLeft);
		assertEquals(score + 3, sk.minotra.pizza.game.GameScreen.missCounter);
	}

	@Test
	public void pauseMenuOpensOnRightSoftAndResumesWithACountdown() throws Exception {
		startMode(0);
		closeHelpAndCountDown(2);
		key(BACK);
		// BACK during play opens the pause menu (mode 3); BACK again resumes with a fresh
		// countdown.
		assertEquals(3, mode());
		key(BACK);
		step(20);
		assertEquals(2, mode());
		assertTrue(ScreenGame.startCountdown > 0L);
	}

	/** A restart drops the frame captured for the help; the instructions then open on a plain background. */
	@Test
	public void afterARestartThePauseMenusInstructionsOpen() throws Exception {
		startMode(0);
		closeHelpAndCountDown(2);
		key(BACK);
		fire();
		// The first pause item asks for confirmation in mode 9; YES restarts play in mode 2.
		assertEquals(9, mode());
		key(YES);
		step(20);
		assertEquals(2, mode());
		key(BACK);
		assertEquals(3, mode());
		key(DOWN);
		fire();
		step(20);
		assertEquals(4, mode());
	}

	@Test
	public void challengeOpensARandomChallengeAndConfirmStartsIt() throws Exception {
		startMode(1);
		assertEquals(1, GameResources.layoutMode);
		assertEquals(18, mode());
		assertEquals(1, GameResources.challengeNumber);
		assertTrue(ScreenGame.challengeType >= 0 && ScreenGame.challengeType <= 6);
		key(YES);
		step(20);
		// Either the challenge starts (19) or its help opens first (26), since start set all the
		// help flags.
		assertTrue(mode() == 19 || mode() == 26);
	}

	@Test
	public void aChallengeKillCountsTheGoalShownOnTheStatusBarDown() throws Exception {
		startMode(1);
		// Set before confirming, so that the challenge goal counts kills.
		ScreenGame.challengeType = 0;
		key(YES);
		closeHelpAndCountDown(19);
		Object logic = TestAccess.field(ScreenGame.class, "gameLogic").get(null);
		for (int i = 0; i < sk.minotra.pizza.game.GameScreen.objectX.length; i++) {
			sk.minotra.pizza.game.GameScreen.objectX[i] = -9999;
		}
		int goal = ScreenGame.challengeGoal;
		place(logic, 0, 0, 120);
		key(53);
		assertEquals(goal - 1, ScreenGame.challengeGoal);
		// The status bar shows the remaining goal in the place of livesText.
		assertEquals(Integer.toString(goal - 1), GameResources.livesText);
	}

	@Test
	public void exitAsksFirstAndRightSoftStays() throws Exception {
		toMainMenu();
		key(BACK);
		// BACK on the main menu asks first (state 9); a second BACK stays in the menu.
		assertEquals(9, menuState());
		key(BACK);
		assertEquals(2, menuState());
	}
}
