/*
 * Drives the arcade game through its real screens without the canvas's own loop: start boots the
 * emulator, clears the four stores and opens the language screen, and the helpers then feed key
 * presses, taps and fixed 40 ms frames to whatever screen MainCanvas holds. Each step runs update
 * and then paint on a 240 by 320 image, so a screen change made in a handler is visible once that
 * step's frame has run. Tests read and set private screen and Engine fields by reflection to place
 * objects, change timers and check counters, stores and the texts a screen shows.
 */
package sk.minotra.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;
import sk.minotra.arcade.particles.Input;
import sk.minotra.arcade.screens.GameScreen;
import sk.minotra.arcade.screens.GameScreen2;
import sk.minotra.arcade.screens.GameScreen3;
import sk.minotra.arcade.screens.HighScoreScreen;
import sk.minotra.arcade.screens.LevelIntroScreen;
import sk.minotra.arcade.screens.LevelMenu;
import sk.minotra.arcade.screens.LoadingScreen;
import sk.minotra.arcade.screens.MainMenu;
import sk.minotra.arcade.screens.MainMenuScreen;
import sk.minotra.arcade.screens.MenuScreen;
import sk.minotra.arcade.screens.Screen;
import sk.minotra.arcade.screens.ScrollScreen;
import sk.minotra.arcade.screens.SelectorScreen;
import sk.minotra.arcade.screens.SplashScreen;
import sk.minotra.arcade.screens.TitleScreen;
import sk.minotra.arcade.screens.ToggleScreen;

/**
 * The space arcade game (040), started as the suite starts GameApp. The canvas's loop thread is
 * stopped and the test runs the frames itself (an update, then a paint).
 */
public class ArcadeTest
{
	/**
	 * Soft keys -6 and -7 are the codes SplashScreen sends for a tap on the left and right halves,
	 * so LEFT_SOFT picks sound on and RIGHT_SOFT sound off.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	GameApp midlet;
	MainCanvas canvas;
	Image image;

	/** Empty stores, GameApp started, the language screen shown. */
	void start() throws Exception
	{
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		for (int i = 0; i < 4; i++)
		{
			TestAccess.deleteStore("arcade" + i);
			((boolean[]) TestAccess.field(Engine.class, "read").get(null))[i] = false;
		}
		midlet = new GameApp();
		midlet.startApp();
		canvas = (MainCanvas) TestAccess.field(GameApp.class, "canvas").get(midlet);
		// The field now holds a Thread that is never started, so only the frames this class runs
		// move the game.
		TestAccess.field(MainCanvas.class, "loopThread").set(null, new Thread());
		image = Image.createImage(240, 320);
		// One paint has to run before the screen type is checked.
		canvas.paint(image.getGraphics());
		assertScreen(sk.minotra.arcade.screens.LanguageScreen.class);
	}

	/** English, sound off, the logo cut short by fire: the main menu. */
	void toMenu() throws Exception
	{
		start();
		key(FIRE);
		assertScreen(SplashScreen.class);
		key(RIGHT_SOFT);
		key(FIRE);
		// Fire on the splash advances from keyReleased, and the extra frame lets the menu settle
		// before the check.
		frames(1);
		assertScreen(MainMenuScreen.class);
	}

	Screen screen() throws Exception
	{
		// mScreen is static, so it is read with a null target.
		return (Screen) TestAccess.field(MainCanvas.class, "mScreen").get(null);
	}

	void assertScreen(Class c) throws Exception
	{
		assertEquals(c, screen().getClass());
	}

	void frames(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			// Each frame is 40 ms, so SplashScreen's 3000 ms timer reaches zero after 75 updates
			// and the 76th opens the menu.
			screen().update(40);
			canvas.paint(image.getGraphics());
		}
	}

	void key(int code) throws Exception
	{
		canvas.keyPressed(code);
		// Press and release always come as a pair because SplashScreen and the menus act on the
		// release.
		canvas.keyReleased(code);
		frames(1);
	}

	/** Main menu item n (0 play ... 6 quit) chosen by Down and fire. */
	void menu(int n) throws Exception
	{
		// The Downs are counted from item 0, so the selection must already be on the first item.
		for (int i = 0; i < n; i++)
		{
			key(DOWN);
		}
		key(FIRE);
	}

	Object get(Object screen, String name) throws Exception
	{
		return TestAccess.field(screen.getClass(), name).get(screen);
	}

	@Test
	public void theLanguageSoundChoiceAndLogoLeadToTheMainMenu() throws Exception
	{
		start();
		key(RIGHT);
		key(DOWN);
		key(FIRE);
		assertScreen(SplashScreen.class);
		// Right then Down on the language screen selects the language whose path is checked here.
		assertEquals("/arcade/lang/tr/", TestAccess.field(ResourceManager.class, "langPath").get(null));
		key(LEFT_SOFT);
		assertTrue(MainCanvas.soundPlayer.isEnabled());
		assertTrue(AudioState.enabled);
		assertTrue(Engine.stores[0].exists());
		// The sound choice starts the 3000 ms timer and the key's own frame leaves 2960; 70 more
		// frames leave 160 ms, so the splash is still shown.
		frames(70);
		assertScreen(SplashScreen.class);
		// Four of these frames bring the timer to 0 and the fifth advances, so the menu is shown
		// within ten.
		frames(10);
		assertScreen(MainMenuScreen.class);
	}

	@Test
	public void theMainMenuOpensEachOfItsScreensAndBack() throws Exception
	{
		toMenu();
		Class[] opened = { LoadingScreen.class, HighScoreScreen.class, GameScreen.class, GameScreen2.class,
				SelectorScreen.class, TitleScreen.class, ToggleScreen.class };
		// Index 0 is skipped in the loop because play leaves the menu; it is checked once at the
		// end.
		for (int i = 1; i < opened.length; i++)
		{
			menu(i);
			assertScreen(opened[i]);
			// Item 4 is left with Up and fire instead of a single fire.
			if (i == 4)
			{
				key(UP);
				key(FIRE);
			}
			else
			{
				// the quit question's first choice is no
				key(FIRE);
			}
			assertScreen(MainMenuScreen.class);
			// Moving back to item 0 keeps menu(i) counting from the top on the next pass.
			while (((Integer) get(screen(), "selectedIndex")).intValue() != 0)
			{
				key(UP);
			}
		}
		menu(0);
		assertScreen(LoadingScreen.class);
	}

	@Test
	public void aLevelsGoalsShowWhatIsLeftAndLaterLevelsStayLocked() throws Exception
	{
		toMenu();
		Engine.open(2);
		Engine.stats.coins = 9;
		// Saving the 9 coins into store 2 gives the goals screen progress to count from.
		Engine.stores[2].save();
		menu(2);
		Screen goals = screen();
		assertEquals("COLLECT 6 COINS", get(goals, "text1"));
		key(RIGHT);
		assertEquals(Boolean.TRUE, get(goals, "locked"));
		assertEquals("?", get(goals, "text1"));
	}

	@Test
	public void resetProgressAsksFirstAndYesClearsTheStores() throws Exception
	{
		toMenu();
		Engine.open(2);
		Engine.stats.goal1 = 2;
		Engine.stores[2].save();
		menu(4);
		// Down and fire open the reset question on the options screen.
		key(DOWN);
		key(FIRE);
		assertScreen(LevelMenu.class);
		// Fire takes the first answer, which keeps the data, as the next two checks show.
		key(FIRE);
		assertScreen(SelectorScreen.class);
		assertTrue(Engine.stores[2].exists());
		assertEquals(2, Engine.stats.goal1);
		key(FIRE);
		assertScreen(LevelMenu.class);
		key(DOWN);
		// Down and fire take the second answer, which deletes store 2 and zeroes goal1.
		key(FIRE);
		assertScreen(SelectorScreen.class);
		assertFalse(Engine.stores[2].exists());
		assertEquals(0, Engine.stats.goal1);
	}

	@Test
	public void theSoundOptionTurnsTheMusicOffAndOn() throws Exception
	{
		toMenu();
		menu(4);
		assertFalse(MainCanvas.soundPlayer.isEnabled());
		key(FIRE);
		assertTrue(MainCanvas.soundPlayer.isEnabled());
		key(FIRE);
		assertFalse(MainCanvas.soundPlayer.isEnabled());
	}

	void tap(sk.minotra.ui.Rect r) throws Exception
	{
		canvas.pointerPressed(r.getCenterX(), r.getCenterY());
		canvas.pointerReleased(r.getCenterX(), r.getCenterY());
		frames(1);
	}

	@Test
	public void aTapOnTheMainMenusMiddleChoiceOpensItAndATapOnTheHighScoresGoesBack() throws Exception
	{
		toMenu();
		key(DOWN);
		try
		{
			tap(((sk.minotra.ui.Rect[]) get(screen(), "buttonAreas"))[1]);
			assertScreen(HighScoreScreen.class);
			tap((sk.minotra.ui.Rect) get(screen(), "backArea"));
			assertScreen(MainMenuScreen.class);
		}
		finally
		{
			// touched is static, so it is cleared even when a check fails to keep the other tests
			// on key input.
			MainCanvas.touched = false;
		}
	}

	@Test
	public void aGameShootsBallsCatchesCoinsAndEndsWhenTheEnergyRunsOut() throws Exception
	{
		toMenu();
		canvas.setScreen(new GameScreen3(canvas, true));
		GameScreen3 game = (GameScreen3) screen();
		int playerX = ((Integer) get(game, "playerX")).intValue();
		int playerY = ((Integer) get(game, "playerY")).intValue();
		int[] x = (int[]) get(game, "objectX"), y = (int[]) get(game, "objectY"), type = (int[]) get(game, "objectType");
		boolean[] alive = (boolean[]) get(game, "objectAlive");
		// A spawn timer of 100000 ms keeps new objects from appearing, so only the slots placed by
		// hand are in play.
		TestAccess.field(GameScreen3.class, "spawnTimer").setLong(game, 100000);
		// a ball straight above the head, then fire
		alive[0] = true; type[0] = 0; x[0] = playerX; y[0] = playerY - 100;
		key(FIRE);
		// Up to ten frames are allowed for the shot to reach the ball 100 px above.
		for (int i = 0; i < 10 && alive[0]; i++) frames(1);
		assertFalse(alive[0]);
		assertEquals(1, ((Integer) get(game, "kills")).intValue());
		assertEquals(100, ((Integer) get(game, "score")).intValue());
		// a coin falling onto the head
		alive[1] = true; type[1] = 1; x[1] = playerX; y[1] = playerY;
		frames(1);
		assertEquals(1, ((Integer) get(game, "coins")).intValue());
		// five balls falling onto the head end the game
		for (int n = 0; n < 5; n++)
		{
			// Slot 2 is reused for each of the five balls, one per frame, and the fifth hit ends
			// the game.
			alive[2] = true; type[2] = 0; x[2] = playerX; y[2] = playerY + 10;
			frames(1);
		}
		assertScreen(ScrollScreen.class);
		assertEquals(1, Engine.stats.kills);
		assertEquals(1, Engine.stats.coins);
		assertTrue(Engine.stores[2].exists());
		// Store 2 holds the results, while store 3, which the pause test shows holding a paused
		// game, stays empty after game over.
		assertFalse(Engine.stores[3].exists());
	}

	/** A game: a ball shot down, then n coins and five balls fall onto the head and end it. */
	void play(int coins) throws Exception
	{
		canvas.setScreen(new GameScreen3(canvas, true));
		Object game = screen();
		int px = ((Integer) get(game, "playerX")).intValue(), py = ((Integer) get(game, "playerY")).intValue();
		int[] x = (int[]) get(game, "objectX"), y = (int[]) get(game, "objectY"), type = (int[]) get(game, "objectType");
		boolean[] alive = (boolean[]) get(game, "objectAlive");
		TestAccess.field(GameScreen3.class, "spawnTimer").setLong(game, 100000);
		alive[0] = true; type[0] = 0; x[0] = px; y[0] = py - 100;
		key(FIRE);
		for (int i = 0; i < 10 && alive[0]; i++) frames(1);
		// With coins equal to 2, slot 1 holds a coin for two frames and then a ball for five,
		// always 10 px below the player's position.
		for (int n = 0; n < coins + 5; n++)
		{
			alive[1] = true; type[1] = n < coins ? 1 : 0; x[1] = px; y[1] = py + 10;
			frames(1);
		}
	}

	@Test
	public void aLevelJustOpenedCountsItsGoalsFromItsOwnGamesEachGoalItsOwnEvent() throws Exception
	{
		toMenu();
		Engine.open(2);
		Engine.stats.goal2 = Engine.stats.goal3 = 1;
		Engine.stats.coins = 14; Engine.stats.distance = 900; Engine.stats.items = 9; Engine.stats.kills = 20;
		Engine.stores[2].save();
		play(1);
		// Two fires leave the results and return to the main menu.
		key(FIRE);
		key(FIRE);
		menu(2);
		assertEquals("FLY 200 MORE", get(screen(), "text1"));
		assertEquals("COLLECT 5 GOLD", get(screen(), "text2"));
		assertEquals("SHOOT 15 BALLS", get(screen(), "text3"));
		key(FIRE);
		play(0);
		// After the second game the stats show only its one kill and five hits, not the 20 kills
		// stored before.
		assertEquals(1, Engine.stats.kills);
		assertEquals(5, Engine.stats.hits);
	}

	@Test
	public void pauseSavesTheGameAndResumeOrContinueGoesOnWithIt() throws Exception
	{
		toMenu();
		canvas.setScreen(new GameScreen3(canvas, true));
		TestAccess.field(GameScreen3.class, "score").setInt(screen(), 370);
		// The left soft key in a game pauses to MainMenu and saves the game into store 3.
		key(LEFT_SOFT);
		assertScreen(MainMenu.class);
		assertTrue(Engine.stores[3].hasData());
		key(FIRE);
		assertScreen(LoadingScreen.class);
		// A GameScreen3 built with false restores the saved score of 370 instead of starting over.
		canvas.setScreen(new GameScreen3(canvas, false));
		assertEquals(370, ((Integer) get(screen(), "score")).intValue());

		// from the main menu, play asks whether to continue; continue goes on with the saved game
		key(LEFT_SOFT);
		// Three Downs and fire on the pause menu return to the main menu.
		key(DOWN); key(DOWN); key(DOWN);
		key(FIRE);
		assertScreen(MainMenuScreen.class);
		menu(0);
		// With a saved game present, play first shows a MenuScreen that asks whether to continue.
		assertScreen(MenuScreen.class);
		key(FIRE);
		assertScreen(LoadingScreen.class);
	}

	@Test
	public void aResultIsStoredInTheHighScoresBestFirst() throws Exception
	{
		toMenu();
		canvas.setScreen(new LevelIntroScreen(canvas, 3, 100, 0, false, false));
		// Setting the second screen over the first still leaves both results stored.
		canvas.setScreen(new LevelIntroScreen(canvas, 20, 500, 1, false, false));
		key(FIRE);
		assertScreen(HighScoreScreen.class);
		Vector entries = Engine.scoreTable.getEntries(0);
		assertEquals(2, entries.size());
		// The stored score is 20 * 10 + 500 / 10 + 200 = 450, ranking above 3 * 10 + 100 / 10 +
		// 100 = 140.
		assertEquals(20 * 10 + 500 / 10 + 200, ((Record) entries.elementAt(0)).score);
		assertEquals(3 * 10 + 100 / 10 + 100, ((Record) entries.elementAt(1)).score);
	}

	@Test
	public void loadingAStoreThatHoldsARecordKeepsItsData() throws Exception
	{
		start();
		Record r = new Record();
		r.name = "ANN";
		r.score = 90;
		Engine.scoreTable.store(r, true);
		Engine.stores[1].save();
		Engine.stores[1].load();
		assertEquals(90, ((Record) Engine.scoreTable.getEntries(0).elementAt(0)).score);
		((boolean[]) TestAccess.field(Engine.class, "read").get(null))[1] = false;
		Engine.open(1); // read from the store again
		assertEquals("ANN", ((Record) Engine.scoreTable.getEntries(0).elementAt(0)).name);
	}

	@Test
	public void theScoreTableKeepsTheTenBestOfAMode()
	{
		ScoreTable table = new ScoreTable();
		// A mode with nothing stored gives null rather than an empty vector.
		assertNull(table.getEntries(0));
		for (int i = 1; i <= 12; i++)
		{
			Record r = new Record();
			r.score = i * 10;
			table.store(r, true);
		}
		Record other = new Record();
		other.mode = 1;
		table.store(other, true);
		Vector best = table.getEntries(0);
		assertEquals(10, best.size());
		assertEquals(120, ((Record) best.elementAt(0)).score);
		// Twelve scores from 10 to 120 leave the ten best, 120 down to 30, so 10 and 20 drop out.
		assertEquals(30, ((Record) best.elementAt(9)).score);
		// The mode 1 record is kept apart and does not push out a mode 0 entry.
		assertEquals(1, table.getEntries(1).size());
	}

	@Test
	public void aKeyConsumedByThePointerDoesNotCountAsReleased() throws Exception
	{
		start();
		Input.reset();
		Input.onKeyPressed(53);
		// Key 53 is KEY_NUM5, and it counts as released right after the press.
		assertTrue(Input.wasReleased(53));
		Input.consume(53);
		assertFalse(Input.wasReleased(53));
		Input.onKeyReleased(53);
		// Once consumed the key stays not released even after its real release, so a tap's key
		// does not act twice.
		assertFalse(Input.wasReleased(53));
		assertTrue(Input.isAction(5, 53));
		assertTrue(Input.isAction(1, UP));
		assertFalse(Input.isHeld(1));
	}
}
