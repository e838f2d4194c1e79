package sk.minotra.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;
import sk.minotra.TestAccess;

/** The mahjong and memory collection (049), started as the suite starts MahjongMidlet and driven by keys and taps. */
public class MahjongGameTest
{
	static final int DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	GameCanvas canvas;
	boolean levelOneOpen;

	/** Empty stores, MahjongMidlet started: the language choice. */
	void start() throws Exception
	{
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		for (int i = 1; i <= 7; i++) TestAccess.deleteStore("mahjong" + i);
		if (levelOneOpen)
		{
			// the tutorials played: level 1 is open (mahjong and memory)
			Storage.levelData.reset();
			Storage.levelData.unlockLevel(1);
			Storage.records[1].save();
			Storage.timeData.reset();
			Storage.timeData.unlockLevel(1);
			Storage.records[2].save();
		}
		GameSettings.initialized = false;
		MahjongMidlet midlet = new MahjongMidlet();
		Method startApp = MidletHolder.class.getDeclaredMethod("startApp", new Class[0]);
		startApp.setAccessible(true);
		startApp.invoke(midlet, new Object[0]);
		canvas = (GameCanvas) TestAccess.field(MidletHolder.class, "canvas").get(midlet);
		// the emulator hides the canvas of the MIDlet that the test class started before
		Thread.sleep(200);
		Method show = GameCanvas.class.getDeclaredMethod("showNotify", new Class[0]);
		show.setAccessible(true);
		show.invoke(canvas, new Object[0]);
		waitScreen(LanguageScreen.class);
	}

	/** English, sound off: the main menu. */
	void toMenu() throws Exception
	{
		start();
		key(FIRE);
		waitScreen(IntroScreen.class);
		waitFor("sliding in", new Check() { public boolean ok() throws Exception { return !bool("slidingIn"); } });
		key(RIGHT_SOFT);
		waitMenu(0);
	}

	Object screen() throws Exception
	{
		return TestAccess.field(GameCanvas.class, "mahjong").get(canvas);
	}

	Object get(String name) throws Exception
	{
		Object s = screen();
		return TestAccess.field(s.getClass(), name).get(s);
	}

	int num(String name) throws Exception
	{
		return ((Integer) get(name)).intValue();
	}

	boolean bool(String name) throws Exception
	{
		return ((Boolean) get(name)).booleanValue();
	}

	interface Check
	{
		boolean ok() throws Exception;
	}

	void waitFor(String what, Check check) throws Exception
	{
		for (int i = 0; i < 1000 && !check.ok(); i++) Thread.sleep(20);
		assertTrue(what + " (now " + screen().getClass().getName() + (screen() instanceof GameMenu ? " " + num("state") + " " + num("nextState") + " " + bool("scrollingLeft") + bool("scrollingRight") + bool("loading") + " busy " + canvas.isBusy() : "") + ")", check.ok());
	}

	void waitScreen(final Class type) throws Exception
	{
		waitFor(type.getName(), new Check() { public boolean ok() throws Exception { return type.isInstance(screen()); } });
	}

	/** The menu in the state, its items in place. */
	void waitMenu(final int state) throws Exception
	{
		waitScreen(GameMenu.class);
		waitFor("menu state " + state, new Check() {
			public boolean ok() throws Exception
			{
				return screen() instanceof GameMenu && num("state") == state && !bool("scrollingLeft") && !bool("scrollingRight")
						&& !bool("loading") && (state < 3 || state > 6 && state < 17 || ((MenuPanel) get("scroller")).opened);
			}
		});
	}

	/** A press held for two frames, as a player's. */
	void key(int code) throws Exception
	{
		canvas.keyPressed(code);
		Thread.sleep(80);
		canvas.keyReleased(code);
	}

	void keys(int code, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
		{
			key(code);
			Thread.sleep(60);
		}
	}

	/** Main menu, Play, the mode (0 mahjong, 1 memory, 2 challenge). */
	void toMode(int mode) throws Exception
	{
		toMenu();
		key(FIRE);
		waitMenu(1);
		keys(DOWN, mode);
		key(FIRE);
	}

	@Test
	public void languageAndSoundQuestionLeadToTheMainMenu() throws Exception
	{
		start();
		keys(RIGHT, 1);
		key(FIRE);
		waitScreen(IntroScreen.class);
		assertSame("de", Resources.language);
		assertEquals("Enable sound?", Resources.texts[0].getString(5));
		waitFor("sliding in", new Check() { public boolean ok() throws Exception { return !bool("slidingIn"); } });
		key(LEFT_SOFT);
		assertTrue(GameSettings.soundEnabled);
		assertFalse(GameSettings.askForSound);
		assertTrue(GameCanvas.sound.isEnabled());
		waitMenu(0);
		assertEquals(4, num("itemCount"));
	}

	/** Taps lifted on their buttons, with no drag: a flag chooses its language, a sound button answers, no key stays held. */
	@Test
	public void tapsOnAFlagAndOnTheSoundAnswerLeadToTheMainMenu() throws Exception
	{
		start();
		sk.minotra.ui.Rect flag = ((sk.minotra.ui.Rect[]) get("buttons"))[1];
		tapUntil(flag.getCenterX(), flag.getCenterY(), new Check() { public boolean ok() throws Exception { return screen() instanceof IntroScreen; } });
		waitScreen(IntroScreen.class);
		assertSame("de", Resources.language);
		assertFalse(sk.minotra.util.KeyInput.isKeyDown(53));
		waitFor("sliding in", new Check() { public boolean ok() throws Exception { return !bool("slidingIn"); } });
		sk.minotra.ui.Rect no = ((sk.minotra.ui.Rect[]) get("buttons"))[1];
		tapUntil(no.getCenterX(), no.getCenterY(), new Check() { public boolean ok() throws Exception { return !(screen() instanceof IntroScreen) || bool("slidingOut"); } });
		waitMenu(0);
		assertFalse(GameSettings.soundEnabled);
		assertFalse(sk.minotra.util.KeyInput.isKeyDown(-7));
	}

	/** Level 1 of the mahjong mode opened from the grid, its board in place. */
	void toLevelOne() throws Exception
	{
		levelOneOpen = true;
		toMode(0);
		waitMenu(8);
		// the grid opens on the last open level
		assertEquals(1, num("selectedCell"));
		fireOnOpenCell();
		waitScreen(GameScreen.class);
		waitFor("board ready", new Check() {
			public boolean ok() throws Exception { return !bool("loading") && num("state") == 0 && !bool("returningTiles") && !bool("selecting"); }
		});
		Thread.sleep(1500);
	}

	/** Two free tiles on the board of one type (the boards deal kinds 0 to 4, which match by type), or null. */
	int[] freePair() throws Exception
	{
		byte[] type = (byte[]) get("tileType"), free = (byte[]) get("tileFree"), active = (byte[]) get("tileActive");
		for (int i = 0; i < type.length; i++)
			for (int j = i + 1; j < type.length; j++)
				if (free[i] != -128 && free[j] != -128 && active[i] != -128 && active[j] != -128 && type[i] == type[j])
					return new int[] { i, j };
		return null;
	}

	@Test
	public void mahjongPairIsTakenAndUndoneAndTheGameIsSaved() throws Exception
	{
		toLevelOne();
		int[] pair = freePair();
		assertNotNull("a free pair", pair);
		int a = pair[0], b = pair[1];
		tap(a);
		tap(b);
		waitFor("pair taken", new Check() { public boolean ok() throws Exception { return num("pairCount") == 1; } });
		assertEquals(-128, ((byte[]) get("tileActive"))[a]);
		Thread.sleep(800);
		Check undone = new Check() { public boolean ok() throws Exception { return num("moveCount") == 0; } };
		keyOnBoard(42, undone);
		waitFor("undone", undone);
		assertEquals(1, ((byte[]) get("tileActive"))[a]);
		keyOnBoard(RIGHT_SOFT, new Check() { public boolean ok() throws Exception { return !(screen() instanceof GameScreen); } });
		waitMenu(10);
		Storage.open(4);
		assertTrue(Storage.records[4].load());
		assertEquals(1, ((SaveState) Storage.levelSave.entries.elementAt(0)).level);
	}

	@Test
	public void aClearedBoardShowsTheResultsAndOpensTheNextLevel() throws Exception
	{
		toLevelOne();
		// a board left with no free pair asks for a shuffle (key 42)
		for (int moves = 0; moves < 60 && num("pairCount") < num("tileCount") / 2; moves++)
		{
			final int pairs = num("pairCount");
			int[] pair = freePair();
			if (pair == null || bool("matchPhase"))
			{
				waitFor("shuffle asked", new Check() { public boolean ok() throws Exception { return bool("matchPhase"); } });
				Check shuffled = new Check() { public boolean ok() throws Exception { return !bool("matchPhase"); } };
				keyOnBoard(42, shuffled);
				waitFor("shuffled", shuffled);
				Thread.sleep(1000);
				continue;
			}
			tap(pair[0]);
			tap(pair[1]);
			waitFor("pair " + (pairs + 1), new Check() { public boolean ok() throws Exception { return num("pairCount") > pairs; } });
		}
		waitFor("results", new Check() { public boolean ok() throws Exception { return num("state") == 1; } });
		for (int i = 0; i < 40 && screen() instanceof GameScreen; i++)
			key(FIRE);
		waitMenu(8);
		assertEquals(2, num("selectedCell"));
		assertFalse(Storage.levelData.isLocked(2));
	}

	@Test
	public void anIdlePlayerIsShownAFreePair() throws Exception
	{
		toLevelOne();
		// the 30 s wait of the hint, run out
		TestAccess.field(GameScreen.class, "hintTimer").set(screen(), new Integer(0));
		waitFor("hint", new Check() { public boolean ok() throws Exception { return bool("hintActive"); } });
		int[] hint = (int[]) get("hintPair");
		byte[] type = (byte[]) get("tileType"), free = (byte[]) get("tileFree");
		assertTrue(hint[0] != hint[1] && free[hint[0]] != -128 && free[hint[1]] != -128);
		assertEquals(type[hint[0]], type[hint[1]]);
	}

	/** Fire on the grid once the lock flags of its page are read. */
	void fireOnOpenCell() throws Exception
	{
		waitFor("open cell", new Check() {
			public boolean ok() throws Exception { return !((boolean[]) get("cellLocked"))[num("selectedCell")]; }
		});
		key(FIRE);
	}

	/**
	 * A tap on the tile, tapped again until the tile is picked or taken: the board ignores input while
	 * its game thread rebuilds the clock's text (every frame), as a player's tap would be.
	 */
	void tap(final int tile) throws Exception
	{
		Sprite base = (Sprite) get("tileBaseSprite");
		int x = ((int[]) get("tileTargetX"))[tile] + base.getWidth() / 2 - 2;
		int y = ((int[]) get("tileTargetY"))[tile] + base.getHeight() / 2 - 2;
		Check picked = new Check() {
			public boolean ok() throws Exception
			{
				int[] selected = (int[]) get("selectedTiles");
				return selected[0] == tile || selected[1] == tile || ((byte[]) get("tileActive"))[tile] == -128;
			}
		};
		tapUntil(x, y, picked);
		Thread.sleep(300);
	}

	/** A press and release at x, y, again every 40 ms until done. */
	void tapUntil(int x, int y, Check done) throws Exception
	{
		for (int tries = 0; tries < 50 && (tries == 0 || !done.ok()); tries++)
		{
			if (tries > 0) Thread.sleep(40);
			for (int i = 0; i < 2; i++)
			{
				Method m = GameCanvas.class.getDeclaredMethod(i == 0 ? "pointerPressed" : "pointerReleased", new Class[] { int.class, int.class });
				m.setAccessible(true);
				m.invoke(canvas, new Object[] { new Integer(x), new Integer(y) });
			}
		}
	}

	/** A key on the board, pressed again until it has done its work (the board ignores input as tap says). */
	void keyOnBoard(int code, Check done) throws Exception
	{
		for (int tries = 0; tries < 50 && (tries == 0 || !done.ok()); tries++)
			key(code);
	}

	@Test
	public void memoryTutorialDealsSixCards() throws Exception
	{
		toMode(1);
		waitMenu(11);
		fireOnOpenCell();
		waitScreen(MemoryGameScreen.class);
		waitFor("cards dealt", new Check() { public boolean ok() throws Exception { return !bool("loading"); } });
		assertEquals(0, num("level"));
		assertEquals(6, num("cardTotal"));
	}

	/** Level 1 of the memory mode opened from the grid, its cards dealt. */
	void toMemoryLevelOne() throws Exception
	{
		levelOneOpen = true;
		toMode(1);
		waitMenu(11);
		assertEquals(1, num("selectedCell"));
		fireOnOpenCell();
		waitScreen(MemoryGameScreen.class);
		waitFor("cards dealt", new Check() { public boolean ok() throws Exception { return !bool("loading") && !bool("revealing"); } });
	}

	/** Two cards of other faces (level 1 deals faces 0 to 8, each twice). */
	int[] twoFaces() throws Exception
	{
		byte[] face = (byte[]) get("cardFace");
		for (int j = 1; j < face.length; j++)
			if (face[j] != face[0]) return new int[] { 0, j };
		return null;
	}

	/** A tap on the memory card, tapped again until the card is picked (the board ignores input as tap says). */
	void tapCard(final int card) throws Exception
	{
		Sprite sprite = (Sprite) get("cardSprite");
		int x = ((int[]) get("targetX"))[card] + sprite.getWidth() / 2 - 2;
		int y = ((int[]) get("targetY"))[card] + sprite.getHeight() / 2 - 2;
		tapUntil(x, y, new Check() {
			public boolean ok() throws Exception { return ((int[]) get("selected"))[0] == card || ((int[]) get("selected"))[1] == card; }
		});
	}

	/** The star key while two cards of other faces are still face up: the pair is judged, the hint shown, play goes on. */
	@Test
	public void aHintWhileTwoCardsAreFaceUpLetsPlayGoOn() throws Exception
	{
		toMemoryLevelOne();
		int[] pair = twoFaces();
		tapCard(pair[0]);
		tapCard(pair[1]);
		assertTrue("the pair face up", bool("mismatchPending"));
		keyOnBoard(42, new Check() { public boolean ok() throws Exception { return num("multiplier") == 0; } });
		assertTrue(bool("hintActive"));
		int[] hint = (int[]) ((int[]) get("hintPair")).clone();
		tapCard(hint[0]);
		tapCard(hint[1]);
		waitFor("the hinted pair taken", new Check() { public boolean ok() throws Exception { return num("matchedCount") == 2; } });
	}

	/** A game left while two cards are face up: on continue the pair is judged and turned back. */
	@Test
	public void aGameLeftWithTwoCardsFaceUpJudgesThemOnContinue() throws Exception
	{
		toMemoryLevelOne();
		final int[] pair = twoFaces();
		tapCard(pair[0]);
		tapCard(pair[1]);
		keyOnBoard(RIGHT_SOFT, new Check() { public boolean ok() throws Exception { return !(screen() instanceof MemoryGameScreen); } });
		waitMenu(13);
		Storage.open(5);
		assertTrue(Storage.records[5].load());
		assertEquals("saved face up", pair[1], ((SaveData) Storage.timeSave.entries.firstElement()).selected[1]);
		key(RIGHT_SOFT);
		waitScreen(MemoryGameScreen.class);
		waitFor("the pair judged", new Check() {
			public boolean ok() throws Exception
			{
				int[] selected = (int[]) get("selected");
				byte[] faceUp = (byte[]) get("faceUp");
				return selected[0] == -128 && selected[1] == -128 && faceUp[pair[0]] == 0 && faceUp[pair[1]] == 0;
			}
		});
	}

	/** A first-try pair, then the game left and continued: the first-try bonus still counts it. */
	@Test
	public void aFirstTryPairStillCountsForTheBonusAfterContinue() throws Exception
	{
		toMemoryLevelOne();
		byte[] face = (byte[]) get("cardFace");
		int other = 1;
		while (face[other] != face[0]) other++;
		tapCard(0);
		tapCard(other);
		waitFor("pair taken", new Check() { public boolean ok() throws Exception { return num("matchedCount") == 2; } });
		assertEquals(1, num("bonusCount"));
		keyOnBoard(RIGHT_SOFT, new Check() { public boolean ok() throws Exception { return !(screen() instanceof MemoryGameScreen); } });
		waitMenu(13);
		key(RIGHT_SOFT);
		waitScreen(MemoryGameScreen.class);
		waitFor("cards dealt", new Check() { public boolean ok() throws Exception { return !bool("loading"); } });
		assertEquals(2, num("matchedCount"));
		assertEquals(1, num("bonusCount"));
	}

	@Test
	public void challengeStartsTheTimedBoard() throws Exception
	{
		toMode(2);
		waitMenu(14);
		key(FIRE);
		waitScreen(GameScreen2.class);
		waitFor("board ready", new Check() { public boolean ok() throws Exception { return !bool("loading"); } });
		assertEquals(0, num("level"));
		assertEquals(TimeTable.getTileCount(0), num("tileCount"));
	}

	@Test
	public void optionsSwitchTheSoundOffAndHelpAndAboutOpen() throws Exception
	{
		toMenu();
		keys(DOWN, 1);
		key(FIRE);
		waitMenu(2);
		key(FIRE);
		waitMenu(17);
		key(RIGHT_SOFT);
		waitMenu(2);
		assertFalse(GameCanvas.sound.isEnabled());
		assertFalse(GameSettings.soundEnabled);
		key(RIGHT_SOFT);
		waitMenu(0);
		keys(DOWN, 1);
		key(FIRE);
		waitMenu(3);
		key(RIGHT_SOFT);
		waitMenu(0);
		keys(DOWN, 1);
		key(FIRE);
		waitMenu(4);
	}

	@Test
	public void quitAsksAndShowsTheExitScreen() throws Exception
	{
		toMenu();
		key(RIGHT_SOFT);
		waitMenu(5);
		key(RIGHT_SOFT);
		waitMenu(0);
		key(RIGHT_SOFT);
		waitMenu(5);
		key(LEFT_SOFT);
		waitMenu(7);
		// the exit screen's timer would end the MIDlet under the next test
		TestAccess.field(GameCanvas.class, "mahjong").set(canvas, null);
	}

	/** Every board deals exactly its tiles (a kind asking for more types than it has would never finish dealing). */
	@Test
	public void everyLevelDealsAllItsTilesAndCards()
	{
		for (int level = 0; level < 50; level++)
		{
			int tiles = LevelTable.getTileCount(level), dealt = 0;
			byte[] kinds = LevelTable.getKindCounts(level);
			int[] range = { 9, 9, 9, 4, 3 };
			for (int kind = 0; kind < 5; kind++)
			{
				assertTrue(kinds[kind] <= range[kind]);
				dealt += kinds[kind] * LevelTable.getCopiesPerKind()[kind];
			}
			assertEquals("level " + level, tiles, dealt);
			assertEquals(0, tiles % 2);
			int cards = Levels.cardTotals[level], faces = 0;
			byte[] types = Levels.typeCounts(level);
			for (int type = 0; type < 5; type++)
				faces += types[type] * Levels.copiesPerType(level)[type];
			assertEquals(cards, faces);
			assertTrue(cards <= 56);
		}
		assertEquals(LevelTable.getTileCount(0), LevelData.tutorialTypes.length);
	}

	/** Progress survives in its store; an emptied saved-game list loads as no saved game. */
	@Test
	public void progressIsKeptAndAnEmptySaveLoadsAsNone() throws Exception
	{
		EmulatorBoot.boot();
		TestAccess.deleteStore("mahjong2");
		TestAccess.deleteStore("mahjong5");
		Storage.open(2);
		Storage.records[2].create();
		assertTrue(Storage.timeData.isLocked(1));
		Storage.timeData.unlockLevel(1);
		Storage.timeData.setBestScore(1, 700);
		Storage.records[2].save();
		Storage.timeData.reset();
		assertTrue(Storage.records[2].load());
		assertFalse(Storage.timeData.isLocked(1));
		assertEquals(700, Storage.timeData.getBestScore(1));
		Storage.open(5);
		Storage.records[5].create();
		assertFalse(Storage.records[5].load());
		assertNotNull(Storage.timeSave.entries);
		assertEquals(0, Storage.timeSave.entries.size());
	}
}
