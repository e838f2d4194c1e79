package sk.minotra.tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;

/**
 * The tennis game (039), started as the suite starts sk.minotra.tennis.GameMidlet and driven
 * through its canvas. The MIDlet and its canvas stay for the whole class: each test comes back to
 * the main menu first.
 */
public class TennisTest
{
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameMidlet midlet;
	static GameView canvas;
	static TennisScreen menu;

	static Object get(Class c, Object o, String name) throws Exception
	{
		return TestAccess.field(c, name).get(o);
	}

	static int menuState() throws Exception
	{
		return ((Integer) get(TennisScreen.class, null, "state")).intValue();
	}

	static Object scene() throws Exception
	{
		return get(GameView.class, null, "currentScene");
	}

	static void key(int code)
	{
		canvas.keyPressed(code);
		canvas.keyReleased(code);
	}

	static void waitState(int state) throws Exception
	{
		// keys act once the slide-out flag is clear, which the menu sets last, after the new state
		for (int i = 0; i < 1000 && (menuState() != state || sliding()); i++) Thread.sleep(20);
		assertEquals(state, menuState());
	}

	static boolean sliding() throws Exception
	{
		Object s = scene();
		return s instanceof TennisScreen && ((Boolean) get(TennisScreen.class, s, "animating")).booleanValue();
	}

	/** Starts the MIDlet once (splash, English, sound off) or goes back to the main menu. */
	static void toMainMenu() throws Exception
	{
		if (midlet == null)
		{
			EmulatorBoot.boot();
			EmulatorBoot.readSuiteJad();
			TestAccess.deleteStore("B");
			midlet = new GameMidlet();
			midlet.startApp();
			canvas = GameMidlet.gameCanvas;
			// the first paint takes the screen size and starts the menu scene
			canvas.paint(Image.createImage(240, 320).getGraphics());
			waitState(2);
			key(FIRE);
			waitState(3);
			key(DOWN);
			key(FIRE);
		}
		else
		{
			canvas.setScene(1, null);
		}
		waitState(4);
		menu = (TennisScreen) scene();
	}

	/** Main menu, Play: the play menu (exhibition, championship, tutorial). */
	static void toPlayMenu() throws Exception
	{
		toMainMenu();
		key(FIRE);
		waitState(5);
	}

	static void waitMatch() throws Exception
	{
		for (int i = 0; i < 1000 && !(scene() instanceof ArenaScene); i++) Thread.sleep(20);
		assertTrue(scene() instanceof ArenaScene);
	}

	@Test
	public void exhibitionMatchStartsOnTheChosenCourtAndServes() throws Exception
	{
		toPlayMenu();
		key(FIRE);                       // exhibition
		waitState(6);
		key(DOWN);                       // medium
		key(FIRE);
		waitState(7);
		key(DOWN);                       // the second row: 3 sets
		key(FIRE);
		waitState(9);
		key(DOWN);                       // indoor
		key(FIRE);
		waitMatch();
		assertTrue(GameState.exhibition);
		assertEquals(1, GameState.difficulty);
		assertEquals(3, GameState.numSets);
		assertEquals(2, GameState.surface);
		assertFalse(ArenaScene.tournamentMode);

		Player player = (Player) get(ArenaScene.class, scene(), "player");
		for (int i = 0; i < 1000 && player.getAnimation() != 10; i++) Thread.sleep(20);
		Thread.sleep(1500);
		key(FIRE);                       // the power meter
		Thread.sleep(300);
		key(FIRE);                       // the toss
		Thread.sleep(100);
		assertNotEquals(10, player.getAnimation());
		Image screen = Image.createImage(240, 320);
		canvas.paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 120, 160, 1, 1);
		assertNotEquals("the court is drawn", 0, pixel[0] & 0xffffff);
	}

	/** After a serve the match screen still draws: the pause menu shows its first item selected. */
	@Test
	public void pauseMenuIsDrawnAfterAServe() throws Exception
	{
		toPlayMenu();
		key(FIRE);                       // exhibition, easy, 1 set, the first surface
		waitState(6);
		key(FIRE);
		waitState(7);
		key(FIRE);
		waitState(9);
		key(FIRE);
		waitMatch();
		Object arena = scene();
		Player player = (Player) get(ArenaScene.class, arena, "player");
		for (int i = 0; i < 1000 && (player.getAnimation() != 10 || (Boolean) get(ArenaScene.class, arena, "slideActive")); i++) Thread.sleep(20);
		key(FIRE);                       // the power meter
		key(FIRE);                       // the toss, then the serve and its speed label
		for (int i = 0; i < 1000 && (Integer) get(ArenaScene.class, arena, "wordTimer") == 0; i++) Thread.sleep(20);
		key(RIGHT_SOFT);                 // pause
		Image screen = Image.createImage(240, 320);
		canvas.paint(screen.getGraphics());
		int line = (Integer) get(ArenaScene.class, arena, "textLineHeight");
		int[] row = new int[240];
		screen.getRGB(row, 0, 240, 0, (Integer) get(ArenaScene.class, arena, "menuY") + line + 1 + line / 2, 240, 1);
		boolean selected = false;
		for (int i = 0; i < 240; i++) selected |= (row[i] & 0xffffff) == 0xd08020;   // sprite 19, the selected item
		assertTrue("the pause menu is drawn", selected);
	}

	@Test
	public void championshipDrawIsSavedAndOffersContinue() throws Exception
	{
		GameState.savedState = -9999;
		toPlayMenu();
		key(DOWN);                       // championship: no championship yet, so the set count
		key(FIRE);
		waitState(7);
		key(FIRE);                       // 1 set
		waitState(16);
		assertFalse(GameState.exhibition);
		key(FIRE);                       // play: the draw
		waitState(18);
		key(FIRE);                       // the player's quarterfinal
		waitMatch();
		assertEquals(0, GameState.cup);
		assertEquals(0, GameState.round);
		assertEquals(0, GameState.savedState);

		// the draw is kept in the record store "B"
		int[][] bracket = {GameState.bracket[0].clone(), GameState.bracket[1].clone()};
		assertTrue(RecordStorage.hasStore("B"));
		GameState.bracket[0][0] = 77;
		GameView.loadGame();
		assertEquals(bracket[0][0], GameState.bracket[0][0]);

		// back in the play menu, Championship asks whether to continue
		toPlayMenu();
		key(DOWN);
		key(FIRE);
		waitState(14);
	}

	@Test
	public void tutorialDrillStartsAtItsStage() throws Exception
	{
		toPlayMenu();
		key(DOWN);
		key(DOWN);                       // tutorial
		key(FIRE);
		waitState(8);
		key(DOWN);                       // hitting
		key(FIRE);
		waitMatch();
		assertTrue(ArenaScene.tournamentMode);
		assertEquals(1, ArenaScene.fault);
		for (int i = 0; i < 1000 && !((Boolean) get(ArenaScene.class, null, "tutorialActive")).booleanValue(); i++) Thread.sleep(20);
		assertTrue("the drill's page opens", ((Boolean) get(ArenaScene.class, null, "tutorialActive")).booleanValue());
		key(LEFT_SOFT);                  // closes the drill's page
		assertFalse(((Boolean) get(ArenaScene.class, null, "tutorialActive")).booleanValue());
	}

	@Test
	public void recordsKeepRankingDrawStatsAndDifficulty() throws Exception
	{
		toMainMenu();
		GameState.difficulty = 2;
		GameState.ranking[0][3] = 15;
		GameState.ranking[1][3] = 4321;
		GameState.bracket[1][14] = 9;
		ArenaScene.DIFFICULTY_B[15][2] = 4;
		GameView.saveGame();
		GameState.difficulty = 0;
		GameState.ranking[0][3] = 0;
		GameState.ranking[1][3] = 0;
		GameState.bracket[1][14] = -9999;
		ArenaScene.DIFFICULTY_B[15][2] = 0;
		GameView.loadGame();
		assertEquals(2, GameState.difficulty);
		assertEquals(15, GameState.ranking[0][3]);
		assertEquals(4321, GameState.ranking[1][3]);
		assertEquals(9, GameState.bracket[1][14]);
		assertEquals(4, ArenaScene.DIFFICULTY_B[15][2]);
		RecordStore store = RecordStore.openRecordStore("B", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void soundItemSwitchesTheSound() throws Exception
	{
		toMainMenu();
		GameView.soundPlayer.setEnabled(false);
		key(DOWN);
		key(DOWN);
		key(DOWN);                       // sounds
		key(FIRE);
		assertTrue(GameView.soundPlayer.isEnabled());
		char[][] items = (char[][]) get(TennisScreen.class, null, "mainMenuItems");
		assertEquals("SOUNDS ON", new String(items[3]));
		key(FIRE);
		assertFalse(GameView.soundPlayer.isEnabled());
		assertEquals("SOUNDS OFF", new String(items[3]));
	}

	@Test
	public void menusOpenInstructionsAndAskBeforeQuitting() throws Exception
	{
		toMainMenu();
		key(DOWN);                       // instructions
		key(FIRE);
		waitState(10);
		key(RIGHT_SOFT);                 // back
		waitState(4);
		key(RIGHT_SOFT);                 // the quit question
		waitState(13);
		key(FIRE);                       // no
		waitState(4);
	}

	/** Best of three: a set won by the player is not yet the match, and the unplayed set counts for nobody. */
	@Test
	public void matchEndsOnlyWithAMajorityOfPlayedSets() throws Exception
	{
		toMainMenu();
		GameState.numSets = 3;
		ArenaScene arena = new ArenaScene(canvas);
		TestAccess.field(ArenaScene.class, "setScores").set(arena, new int[][] {{2, 0, 0}, {6, 0, 0}});
		TestAccess.field(ArenaScene.class, "currentSet").set(arena, Integer.valueOf(1));
		Method check = ArenaScene.class.getDeclaredMethod("checkSetWinner");
		check.setAccessible(true);
		check.invoke(arena);
		assertEquals(-9999, ((Integer) get(ArenaScene.class, arena, "matchResult")).intValue());

		TestAccess.field(ArenaScene.class, "setScores").set(arena, new int[][] {{2, 6, 0}, {6, 7, 0}});
		TestAccess.field(ArenaScene.class, "currentSet").set(arena, Integer.valueOf(2));
		try
		{
			check.invoke(arena);
		}
		catch (InvocationTargetException e)
		{
			// the result panel needs the scene started; the result is set before it is built
		}
		assertEquals("0: the player won", 0, ((Integer) get(ArenaScene.class, arena, "matchResult")).intValue());
	}

	/** Simulated matches of the draw weigh both players' strengths. */
	@Test
	public void strongerPlayerWinsSimulatedMatches() throws Exception
	{
		int[] strong = ArenaScene.DIFFICULTY_B[0].clone(), weak = ArenaScene.DIFFICULTY_B[1].clone();
		ArenaScene.DIFFICULTY_B[0] = new int[] {4, 4, 4, 4};
		ArenaScene.DIFFICULTY_B[1] = new int[] {0, 0, 0, 0};
		try
		{
			for (int i = 0; i < 200; i++)
			{
				assertEquals(0, TennisScreen.pickWinner(0, 1));
			}
		}
		finally
		{
			ArenaScene.DIFFICULTY_B[0] = strong;
			ArenaScene.DIFFICULTY_B[1] = weak;
		}
	}
}
