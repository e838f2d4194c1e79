/*
 * Steps the fruit game's splash and menus from its MIDlet, frame by frame. start resets the
 * statics and the store, stops the host's loop thread so the test drives every frame, and runs 100
 * frames to reach the language list. Keys, the FIRE game action and taps arrive as press and
 * release events, each followed by 20 frames. Tests check the static state of SplashScreen and
 * MenuScreen, and reload SoundManager to prove that a setting reached the store.
 */
package sk.minotra.font;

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
import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;
import sk.minotra.board.Board;

/** The splash and menu jobs of the fruit game, from its MIDlet, stepped frame by frame. */
public class FruitMenuTest {
	private static final int SELECT = Keys.LEFT, BACK = Keys.RIGHT, DOWN = 56;
	private MyApplication app;

	private void start() throws Exception {
		EmulatorBoot.boot();
		TestAccess.deleteStore("fruit_settings");
		MyApplication.currentScreen = null;
		Resources.loaded = false;
		SoundManager.soundOn = true;
		Resources.gameMode = 0;
		MenuScreen.actionPending = false;
		// Cleared so the main menu opens on its first item rather than on a selection left over
		// from an earlier test.
		TestAccess.field(MenuScreen.class, "hasSavedSelection").set(null, Boolean.FALSE);
		app = new MyApplication();
		Method startApp = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("startApp");
		startApp.setAccessible(true);
		startApp.invoke(app);
		Thread loop = (Thread) TestAccess.field(GameHost.class, "loop").get(app);
		TestAccess.field(GameHost.class, "loop").set(app, null);
		loop.join(20000); // the loop ends after its frame: from here the test steps the frames alone
		// a pause the emulator sent an earlier test's MIDlet leaves the static pause message up
		TestAccess.field(MenuScreen.class, "messageVisible").set(null, Boolean.FALSE);
		// After 100 frames the splash is in state 2, its language list.
		step(100);
	}

	private Image step(int frames) {
		Image img = Image.createImage(240, 320);
		for (int i = 0; i < frames; i++) {
			app.update();
			app.paint(new PaintEvent(new Canvas(img.getGraphics(), 240, 320)));
		}
		return img;
	}

	private void key(int code) {
		app.handleEvent(new Event(new KeyEvent(1, code, 0)));
		app.handleEvent(new Event(new KeyEvent(2, code, 0)));
		step(20);
	}

	/** Return: key -5, game action FIRE. */
	private void fire() {
		// Game action 8 is the FIRE that the menus act on just as they do on SELECT.
		app.handleEvent(new Event(new KeyEvent(1, -5, 8)));
		app.handleEvent(new Event(new KeyEvent(2, -5, 8)));
		step(20);
	}

	/**
	 * Pointer press (2) and release (3) at the same point.
	 */
	private void tap(int x, int y) {
		app.handleEvent(new Event(new PointerEvent(2, x, y)));
		app.handleEvent(new Event(new PointerEvent(3, x, y)));
		step(20);
	}

	private static int state(Class c) throws Exception {
		return ((Integer) TestAccess.field(c, "state").get(null)).intValue();
	}

	/** Splash, English, sound on: the main menu. */
	private void toMainMenu() throws Exception {
		// First language, then SELECT at the sound prompt turns sound on.
		start();
		key(SELECT);
		key(SELECT);
		step(5);
	}

	@Test
	public void splashShowsThreeSecondsThenTheLanguageList() throws Exception {
		start();
		assertEquals(2, state(SplashScreen.class));
		// Five languages, matching TextRenderer.selected's 0..4.
		assertEquals(5, ((ListMenu) TestAccess.field(SplashScreen.class, "menu").get(MyApplication.splashScreen)).items.size());
	}

	@Test
	public void languageChoiceSelectsTheLanguageAndAsksForSound() throws Exception {
		start();
		key(DOWN);
		key(SELECT);
		assertEquals(1, TextRenderer.selected);
		assertEquals(3, state(SplashScreen.class));
		// Restored because selected is static and later tests expect the first language.
		TextRenderer.selected = 0;
	}

	@Test
	public void soundPromptRightSoftTurnsSoundOffAndOpensTheMenu() throws Exception {
		start();
		key(SELECT);
		key(BACK);
		step(5);
		assertTrue(MyApplication.currentScreen instanceof MenuScreen);
		assertEquals(2, state(MenuScreen.class));
		SoundManager.soundOn = true;
		// Setting soundOn to true before loading proves the off value came from the store.
		SoundManager.load();
		assertFalse(SoundManager.soundOn);
	}

	@Test
	public void soundItemTogglesAndSavesSound() throws Exception {
		toMainMenu();
		// Three DOWNs reach the fourth item, the sound switch.
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(SELECT);
		assertFalse(SoundManager.soundOn);
		SoundManager.soundOn = true;
		SoundManager.load();
		assertFalse(SoundManager.soundOn);
	}

	@Test
	public void instructionsScrollWhileDownIsHeld() throws Exception {
		toMainMenu();
		key(DOWN);
		key(SELECT);
		assertEquals(4, state(MenuScreen.class));
		// DOWN is held through the key state for three frames, not sent as events.
		app.input().keys().set(DOWN, 6, true);
		step(3);
		app.input().keys().set(DOWN, 6, false);
		assertTrue(((Integer) TestAccess.field(MenuScreen.class, "scrollOffset").get(null)).intValue() < 0);
	}

	@Test
	public void aboutOpensAndBackReturns() throws Exception {
		toMainMenu();
		// Two DOWNs reach the about page (state 3).
		key(DOWN);
		key(DOWN);
		key(SELECT);
		assertEquals(3, state(MenuScreen.class));
		key(BACK);
		assertEquals(2, state(MenuScreen.class));
	}

	@Test
	public void arcadeStartsTheGameScreenAndBackFromItsPauseReturnsToTheModes() throws Exception {
		toMainMenu();
		// FIRE on the main menu opens the modes (6); FIRE again starts arcade. Two BACKs then
		// pause the game and leave it.
		fire();
		assertEquals(6, state(MenuScreen.class));
		fire();
		assertTrue(MyApplication.currentScreen instanceof ScreenGame);
		assertEquals(0, Resources.gameMode);
		key(BACK);
		key(BACK);
		assertEquals(6, state(MenuScreen.class));
	}

	@Test
	public void memoryOpensLevelSelectAndAnOpenLevelItsConfirmPage() throws Exception {
		toMainMenu();
		key(SELECT);
		key(DOWN);
		key(DOWN);
		// Memory, the third mode, opens the level list (8); SELECT on the open level 0 shows its
		// confirm page (9) with its lines loaded.
		key(SELECT);
		assertEquals(8, state(MenuScreen.class));
		key(SELECT);
		assertEquals(9, state(MenuScreen.class));
		assertEquals(0, Board.selected);
		assertTrue(Board.lines.size() > 0);
		key(BACK);
		assertEquals(8, state(MenuScreen.class));
	}

	@Test
	public void tapsOnAnItemOrASoftCornerActOnTheMainAndTheModeMenu() throws Exception {
		toMainMenu();
		// A tap at x 8 leaves the main menu in state 2, while one at x 200 on the same row opens
		// the modes.
		tap(8, 40);
		assertEquals(2, state(MenuScreen.class));
		tap(200, 40);
		assertEquals(6, state(MenuScreen.class));
		// The bottom corners act as soft keys: bottom-right returns to the main menu, bottom-left
		// selects again.
		tap(225, 310);
		assertEquals(2, state(MenuScreen.class));
		tap(15, 310);
		assertEquals(6, state(MenuScreen.class));
		// At y 212 the tap selects the memory row, opening the level list.
		tap(200, 212);
		assertEquals(8, state(MenuScreen.class));
	}

	@Test
	public void exitAsksFirstAndBackReturns() throws Exception {
		toMainMenu();
		// BACK on the main menu asks before exiting (10); a second BACK returns.
		key(BACK);
		assertEquals(10, state(MenuScreen.class));
		key(BACK);
		assertEquals(2, state(MenuScreen.class));
	}

	@Test
	public void pauseCoversTheMenuUntilSelect() throws Exception {
		toMainMenu();
		app.pause();
		int[] pixel = new int[1];
		// The pixel at (5, 5) of the next frame must be black while the pause covers the menu.
		step(1).getRGB(pixel, 0, 1, 5, 5, 1, 1);
		assertEquals(0, pixel[0] & 0xFFFFFF);
		key(SELECT);
		assertFalse(((Boolean) TestAccess.field(MenuScreen.class, "messageVisible").get(null)).booleanValue());
	}
}
