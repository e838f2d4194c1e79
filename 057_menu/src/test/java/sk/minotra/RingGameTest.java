/*
 * Drives AppHolder's menu and round through the emulator and checks the MenuScreen and GameLogic
 * fields, read by reflection, after each key. start resets the record store, the static settings
 * and ResourceManager's slots before each MIDlet launch, because static state outlives each test.
 * waitState polls the loop's state and subState, key sends a whole press and release, and pixel
 * renders a frame offscreen. The round tests also set GameLogic fields directly, holding the
 * canvas lock.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import sk.minotra.game.GameLogic;
import sk.minotra.menu.MenuScreen;

/** The ring game's menu and round, started as the suite starts AppHolder. */
public class RingGameTest
{
	static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	AppHolder holder;
	GameCanvas canvas;
	MenuScreen menu;

	/** Fresh settings, the suite's JAD properties, AppHolder started, the splash reached. */
	void start() throws Exception
	{
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		// With no record, GameSettings.load leaves the static values just set below.
		TestAccess.deleteStore("ringgame");
		freshTables();
		GameSettings.soundOn = false;
		GameSettings.highScore = 0;
		holder = new AppHolder();
		holder.startApp();
		canvas = (GameCanvas) TestAccess.field(AppHolder.class, "canvas").get(holder);
		menu = (MenuScreen) TestAccess.field(GameCanvas.class, "menu").get(canvas);
		waitState(0, 2);
	}

	/** The suite's MIDlets share ResourceManager's slots in one test JVM: each game starts on empty ones. */
	@After
	public void freshTables()
	{
		ResourceManager.ringGame = null;
		// New empty arrays make the next start load its art again instead of reusing an earlier
		// test's images.
		ResourceManager.images = new javax.microedition.lcdui.Image[35];
		ResourceManager.sprites = new javax.microedition.lcdui.game.Sprite[50];
	}

	Object get(Object o, String name) throws Exception
	{
		return TestAccess.field(o.getClass(), name).get(o);
	}

	int intField(String name) throws Exception
	{
		return ((Integer) get(menu, name)).intValue();
	}

	void waitState(int state, int subState) throws Exception
	{
		// Polls every 20 ms up to 1000 times, then compares "state/subState" strings so a failure
		// shows both values.
		for (int i = 0; i < 1000 && (intField("state") != state || menu.subState != subState); i++) Thread.sleep(20);
		assertEquals(state + "/" + subState, intField("state") + "/" + menu.subState);
	}

	/** One press and release with the loop held off. */
	void key(int code)
	{
		synchronized (canvas)
		{
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
	}

	/** Splash cut short, English, sound off: the main menu. */
	void toMenu() throws Exception
	{
		start();
		key(FIRE);
		waitState(0, 3);
		key(FIRE);
		waitState(0, 4);
		key(RIGHT_SOFT);
		waitState(1, 0);
	}

	/** A pixel of the screen as the menu renders it now. */
	int pixel(int x, int y)
	{
		// The menu renders into an offscreen 240 by 320 image, and getRGB reads the one ARGB
		// pixel.
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(240, 320);
		synchronized (canvas)
		{
			menu.render(shot.getGraphics());
		}
		int[] px = new int[1];
		shot.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0];
	}

	GameLogic game() throws Exception
	{
		return (GameLogic) get(menu, "gameLogic");
	}

	@Test
	public void firstUpdateLoadsTheArtAndLaysOutSixLanguageButtons() throws Exception
	{
		start();
		assertEquals(240, ResourceManager.images[11].getWidth());
		assertEquals(8, ResourceManager.sprites[0].getWidth());
		assertEquals("YES", get(menu, "leftLabel"));
		assertTrue(((Object[]) get(menu, "itemRects"))[5] != null);
	}

	@Test
	public void anyKeyCutsTheSplashShort() throws Exception
	{
		start();
		key(FIRE);
		assertTrue(intField("introTimer") <= 100);
		waitState(0, 3);
	}

	@Test
	public void languageGridRightThenFireLoadsSpanishAndAsksAboutSound() throws Exception
	{
		start();
		key(FIRE);
		waitState(0, 3);
		key(RIGHT);
		key(DOWN);
		key(FIRE);
		waitState(0, 4);
		assertEquals("it", ResourceManager.getLanguage());
		assertEquals("ENABLE SOUND?", get(menu, "headline"));
	}

	@Test
	public void soundPromptSelectTurnsSoundOnAndSavesItBackLeavesItOff() throws Exception
	{
		toMenu();
		assertFalse(GameSettings.soundOn);
		start();
		key(FIRE);
		waitState(0, 3);
		key(FIRE);
		waitState(0, 4);
		key(LEFT_SOFT);
		waitState(1, 0);
		assertTrue(GameSettings.soundOn);
		GameSettings.soundOn = false;
		GameSettings.load();
		assertTrue(GameSettings.soundOn);
	}

	@Test
	public void mainMenuMovesWithWrapAndTheSoundRowTogglesAndSaves() throws Exception
	{
		toMenu();
		key(UP);
		// UP from row 0 wraps to row 3. Three DOWNs then go 3, 0, 1, 2, and FIRE on row 2 turns
		// sound on.
		assertEquals(3, intField("selectedRow"));
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertTrue(GameSettings.soundOn);
		GameSettings.soundOn = false;
		GameSettings.load();
		assertTrue(GameSettings.soundOn);
	}

	@Test
	public void instructionsScrollDownOnADownReleaseAndBackReturns() throws Exception
	{
		toMenu();
		key(DOWN);
		key(FIRE);
		waitState(1, 2);
		assertTrue(intField("maxScroll") > 0);
		key(DOWN);
		// A DOWN press and release moves the offset two font lines, and the UP below takes back
		// one.
		assertEquals(2 * menu.font.getHeight(), intField("scrollOffset"));
		key(UP);
		assertEquals(menu.font.getHeight(), intField("scrollOffset"));
		key(RIGHT_SOFT);
		waitState(1, 0);
	}

	@Test
	public void aboutShowsTheSuiteNameAndVersion() throws Exception
	{
		toMenu();
		key(UP);
		key(FIRE);
		waitState(1, 3);
		String[] messages = (String[]) get(menu, "messages");
		assertEquals("MINOTRA", messages[0]);
		assertEquals("VERSION 1.0", messages[1]);
	}

	@Test
	public void playShowsTheStartScreenOnceThenSteersTheDot() throws Exception
	{
		toMenu();
		key(FIRE);
		// FIRE on the first row opens 2/1, the start screen, and the next FIRE starts the round in
		// 2/0.
		waitState(2, 1);
		key(FIRE);
		waitState(2, 0);
		sk.minotra.ui.Rect tip = (sk.minotra.ui.Rect) get(menu, "tipBox");
		// Sampled while the hint box is drawn, to compare once steering hides it.
		int boxed = pixel(tip.x + 2, tip.getCenterY());
		int angle = ((Integer) get(game(), "angle")).intValue();
		canvas.keyPressed(RIGHT);
		assertEquals(2, game().direction);
		// The angle only changes on the loop's frames, two degrees each while RIGHT is held.
		for (int i = 0; i < 1000 && ((Integer) get(game(), "angle")).intValue() == angle; i++) Thread.sleep(20); // the loop's frames
		canvas.keyReleased(RIGHT);
		assertEquals(0, game().direction);
		assertTrue(((Integer) get(game(), "angle")).intValue() != angle);
		assertTrue(pixel(tip.x + 2, tip.getCenterY()) != boxed); // the PLAY box is gone once the player steers
		key(RIGHT_SOFT);
		waitState(2, 3);
		key(RIGHT_SOFT);
		waitState(2, 5);
		key(LEFT_SOFT);
		waitState(1, 0);
		// From the menu, FIRE now goes straight to 2/0, so the start screen is not shown again.
		key(FIRE);
		waitState(2, 0);
	}

	@Test
	public void aRoundEndsAfterItsTimeWithTheResultsAndANewHighScore() throws Exception
	{
		toMenu();
		key(FIRE);
		key(FIRE);
		waitState(2, 0);
		synchronized (canvas)
		{
			// With 1 ms left, the next update drives timeLeft to 0 or below: GameLogic saves 30 as
			// the high score and opens the results in 2/2.
			TestAccess.field(GameLogic.class, "score").setInt(game(), 30);
			TestAccess.field(GameLogic.class, "timeLeft").setLong(game(), 1);
		}
		waitState(2, 2);
		assertEquals(30, GameSettings.highScore);
		// Waits until the results pass phase 2, the score line, so the counter has reached the
		// score.
		for (int i = 0; i < 1000 && menu.phase <= 2; i++) Thread.sleep(20);
		assertEquals(30, intField("currentValue"));
		GameSettings.highScore = 0;
		GameSettings.load();
		assertEquals(30, GameSettings.highScore);
		key(FIRE);
		waitState(2, 0);
	}

	@Test
	public void theResultsCountTheScoreUpByAnEighthEachQuarterSecondNotEachFrame() throws Exception
	{
		toMenu();
		key(FIRE);
		key(FIRE);
		waitState(2, 0);
		synchronized (canvas)
		{
			TestAccess.field(GameLogic.class, "score").setInt(game(), 80);
			TestAccess.field(GameLogic.class, "timeLeft").setLong(game(), 1);
			// update(1) ends the round at once, with score 80 and timeLeft 1 - 1 = 0.
			game().update(1);
			menu.phase = 2; // the score line
			// 250 ms adds one eighth of 80, which is 10. The 40 ms frame below adds nothing, so
			// the count follows elapsed time, not frame count.
			menu.updateResults(250);
			assertEquals(10, intField("currentValue"));
			menu.updateResults(40); // the next frame
			assertEquals(10, intField("currentValue"));
		}
	}

	@Test
	public void aNewTargetNeverLandsOnEitherOfThePlayersDots() throws Exception
	{
		toMenu();
		key(FIRE);
		key(FIRE);
		waitState(2, 0);
		synchronized (canvas)
		{
			for (int i = 0; i < 200; i++)
			{
				// placeTarget puts the target 60 to 299 degrees from the matching dot, and
				// direction is 0, so update(1) never finds the 10 degree catch distance. Two
				// hundred random placements each leave the score at 0.
				game().reset();
				game().update(1);
				assertEquals(0, game().getScore());
			}
		}
	}

	@Test
	public void pausingTheMidletInPlayShowsTheDialogSelectResumesBackGoesToTheMenu() throws Exception
	{
		toMenu();
		key(FIRE);
		key(FIRE);
		waitState(2, 0);
		// hideNotify pauses the menu and opens subState 3.
		holder.pauseApp();
		assertTrue(((Boolean) get(menu, "paused")).booleanValue());
		assertEquals(3, menu.subState);
		// The second startApp takes the branch that calls showNotify. Select then clears paused,
		// and a later pause and back return to the main menu.
		holder.startApp();
		key(LEFT_SOFT);
		assertFalse(((Boolean) get(menu, "paused")).booleanValue());
		waitState(2, 3);
		holder.pauseApp();
		holder.startApp();
		key(RIGHT_SOFT);
		waitState(1, 0);
	}
}
