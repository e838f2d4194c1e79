package sk.minotra.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.GameCanvas;
import sk.minotra.TestAccess;
import sk.minotra.ui.Rect;

/** The snake game (016), started as the suite starts SnakeMidlet and driven by keys on its canvas. */
public class SnakeGameTest
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	SnakeMidlet midlet;
	GameCanvas canvas;
	GameScreen screen;

	/** An empty store "snake", SnakeMidlet started, the language flags reached. */
	void start() throws Exception
	{
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		TestAccess.deleteStore("snake");
		// each test starts the game afresh, as a new run of the suite would
		Engine.modes[0] = new GameMode();
		FixedMath.selectedButton = 0;
		midlet = new SnakeMidlet();
		midlet.startApp();
		GameMode mode = (GameMode) Engine.modes[0];
		canvas = mode.canvas;
		screen = (GameScreen) TestAccess.field(GameMode.class, "screen").get(mode);
		waitState(0, 3);
	}

	/** English, sound off: the main menu. */
	void toMenu() throws Exception
	{
		start();
		waitIdle();
		key(FIRE);
		waitState(0, 4);
		waitIdle();
		key(RIGHT_SOFT);
		waitState(1, 0);
		waitIdle();
	}

	Object get(String name) throws Exception
	{
		return TestAccess.field(GameScreen.class, name).get(screen);
	}

	int num(String name) throws Exception
	{
		return ((Integer) get(name)).intValue();
	}

	boolean bool(String name) throws Exception
	{
		return ((Boolean) get(name)).booleanValue();
	}

	void waitState(int state, int sub) throws Exception
	{
		for (int i = 0; i < 1000 && (num("screenState") != state || num("subState") != sub); i++) Thread.sleep(20);
		assertEquals(state + "/" + sub, num("screenState") + "/" + num("subState"));
	}

	/** Until no state change is queued (keys are taken only then). */
	void waitIdle() throws Exception
	{
		for (int i = 0; i < 1000 && bool("changingState"); i++) Thread.sleep(20);
		Thread.sleep(100);
	}

	void key(int code)
	{
		synchronized (canvas)
		{
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
	}

	/** The shop (menu item 2) with the given coins in the wallet. */
	void toShop(int coins) throws Exception
	{
		toMenu();
		SaveData.playTime = coins;
		key(DOWN);
		key(FIRE);
		waitState(1, 4);
		waitIdle();
	}

	/** Play started from the menu. */
	void toPlay() throws Exception
	{
		toMenu();
		key(FIRE);
		waitState(2, 0);
		waitIdle();
	}

	/** The saved record read back into SaveData. */
	void reload()
	{
		SaveData.playTime = -1;
		SaveData.levelIndex = -1;
		SaveData.load();
	}

	void set(String name, int value) throws Exception
	{
		TestAccess.field(GameScreen.class, name).setInt(screen, value);
	}

	/** The screen as paint draws it, over a background of a colour the game does not use. */
	int[] painted() throws Exception
	{
		Image image = Image.createImage(GameCanvas.width, GameCanvas.height);
		Graphics g = image.getGraphics();
		g.setColor(0x010203);
		g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
		synchronized (canvas)
		{
			screen.paint(g);
		}
		int[] rgb = new int[GameCanvas.width * GameCanvas.height];
		image.getRGB(rgb, 0, GameCanvas.width, 0, 0, GameCanvas.width, GameCanvas.height);
		return rgb;
	}

	/** How many pixels of the area have the colour. */
	static int count(int[] rgb, int colour, Rect area)
	{
		int n = 0;
		for (int y = Math.max(area.y, 0); y < Math.min(area.getBottom(), GameCanvas.height); y++)
			for (int x = Math.max(area.x, 0); x < Math.min(area.getRight(), GameCanvas.width); x++)
				if ((rgb[y * GameCanvas.width + x] & 0xffffff) == colour) n++;
		return n;
	}

	/** The player's snake dies (its head on a body); dying ends in the results. */
	void die() throws Exception
	{
		synchronized (canvas)
		{
			TestAccess.field(GameScreen.class, "playerDead").setBoolean(screen, true);
			set("deathTimer2", 10);
		}
		waitState(2, 1);
	}

	@Test
	public void aPickedFlagSetsTheLanguageAndTheSoundAnswerIsSaved() throws Exception
	{
		start();
		waitIdle();
		key(RIGHT);
		key(FIRE);
		waitState(0, 4);
		waitIdle();
		assertEquals("fr", ResourceManager.language);
		assertEquals("SOUND ON?", ResourceManager.dataFiles[0].getText(2));
		waitIdle();
		key(RIGHT_SOFT);
		waitState(1, 0);
		assertFalse(SaveData.musicEnabled);
		SaveData.musicEnabled = true;
		SaveData.load();
		assertFalse(SaveData.musicEnabled);
	}

	@Test
	public void theLanguageGridKeepsItsSixFlagsAndTheArrowsMoveItsSwingingCursor() throws Exception
	{
		start();
		waitIdle();
		key(RIGHT);
		key(DOWN);
		// flag 3 (it) swings out of its place, the last flag still drawn (20 s at most); 0x062e2e is the background
		Rect it = FixedMath.buttons[3], last = FixedMath.buttons[5];
		Rect right = new Rect(it.getRight(), it.y, 4, it.height);
		int[] rgb;
		int tries = 0;
		do
		{
			Thread.sleep(20);
			rgb = painted();
		}
		while ((count(rgb, 0x062e2e, right) == 4 * it.height || count(rgb, 0x062e2e, last) > 0) && ++tries < 1000);
		assertTrue(count(rgb, 0x062e2e, right) < 4 * it.height);
		assertEquals(0, count(rgb, 0x062e2e, last));
		key(FIRE);
		waitState(0, 4);
		assertEquals("it", ResourceManager.language);
	}

	@Test
	public void afterThePauseBoxTheQuitPromptStandsWhereTheExitPromptStood() throws Exception
	{
		toMenu();
		key(RIGHT_SOFT);
		waitState(1, 3);
		Rect exit = (Rect) get("dialogRect");
		String place = exit.x + "," + exit.y + "," + exit.width;
		waitIdle();
		key(RIGHT_SOFT);
		waitState(1, 0);
		waitIdle();
		key(FIRE);
		waitState(2, 0);
		waitIdle();
		key(RIGHT_SOFT);
		waitState(2, 2);
		waitIdle();
		// the pause menu with its PAUSED box painted, then its second item: the quit prompt
		painted();
		key(DOWN);
		key(FIRE);
		waitState(2, 5);
		Rect quit = (Rect) get("dialogRect");
		assertEquals(place, quit.x + "," + quit.y + "," + quit.width);
	}

	@Test
	public void theShopSellsASkinForItsPriceAndAnOwnedSkinIsWorn() throws Exception
	{
		toShop(150);
		assertEquals(0, num("angleIndex"));
		key(RIGHT);
		for (int i = 0; i < 1000 && num("angleIndex") != 1; i++) Thread.sleep(20);
		for (int i = 0; i < 1000 && (bool("isCancelled") || bool("isMovingRight")); i++) Thread.sleep(20);
		assertEquals(1, num("angleIndex"));
		key(FIRE);
		assertTrue(SaveData.unlockedFlags[1]);
		assertEquals(50, SaveData.playTime);
		// skin 2 costs 200: fire buys nothing
		key(RIGHT);
		for (int i = 0; i < 1000 && (num("angleIndex") != 2 || bool("isCancelled")); i++) Thread.sleep(20);
		key(FIRE);
		assertFalse(SaveData.unlockedFlags[2]);
		key(LEFT);
		for (int i = 0; i < 1000 && (num("angleIndex") != 1 || bool("isMovingRight")); i++) Thread.sleep(20);
		key(FIRE);
		waitState(1, 0);
		reload();
		assertEquals(50, SaveData.playTime);
		assertEquals(1, SaveData.levelIndex);
		assertTrue(SaveData.unlockedFlags[1]);
	}

	/** Holds the right turn key until the snake's target moves (up to 20 s); it must move. */
	private void assertRightSteers() throws Exception
	{
		int targetX = num("targetX"), targetY = num("targetY2");
		synchronized (canvas)
		{
			canvas.keyPressed(RIGHT);
		}
		for (int i = 0; i < 1000 && num("targetX") == targetX && num("targetY2") == targetY; i++) Thread.sleep(20);
		synchronized (canvas)
		{
			canvas.keyReleased(RIGHT);
		}
		assertTrue(num("targetX") != targetX || num("targetY2") != targetY);
	}

	@Test
	public void playMovesTheFieldUnderTheSnakeAndTheTurnKeysSteer() throws Exception
	{
		toPlay();
		assertEquals(3, ((int[]) get("columnFill")).length);
		assertRightSteers();
		// the food moves with the field (the head stays in the middle)
		int slot = 0;
		while (!((boolean[]) get("blockActive"))[slot]) slot++;
		Rect food = ((Rect[]) get("items"))[slot];
		int firstX = food.x, firstY = food.y;
		for (int i = 0; i < 1000 && food.x == firstX && food.y == firstY; i++) Thread.sleep(20);
		assertTrue(food.x != firstX || food.y != firstY);
	}

	@Test
	public void theRightSoftKeyPausesPlayAndContinueGoesOn() throws Exception
	{
		toPlay();
		key(RIGHT_SOFT);
		waitState(2, 2);
		waitIdle();
		key(FIRE);
		waitState(2, 0);
		assertFalse(bool("isIdle"));
		// heading for the right edge the field moves left under the head, a step a frame larger
		// than a 24-pixel tile; the tiles still cover the screen (the pause panel is drawn over)
		synchronized (canvas)
		{
			set("offsetX", -num("centerX"));
			set("offsetY", 0);
		}
		Thread.sleep(1500);
		assertEquals(0, count(painted(), 0x010203, new Rect(0, 0, GameCanvas.width, GameCanvas.height)));
	}

	@Test
	public void theHeadEatsFoodAndADeadSnakeEndsTheRoundWithItsCoinsAndRecordsSaved() throws Exception
	{
		toPlay();
		int length = num("segmentCount");
		// heading for the right edge, a food worth 3 one step ahead of the head; the AI snakes
		// out of the field, so that none kills the player first
		synchronized (canvas)
		{
			boolean[] gone = (boolean[]) get("columnLocked");
			gone[0] = gone[1] = gone[2] = true;
			set("offsetX", -num("centerX"));
			set("offsetY", 0);
			Rect head = ((Rect[]) get("segments"))[0];
			((Rect[]) get("items"))[199] = new Rect(head.x + 32, head.y, head.width, head.height);
			((int[]) get("growAmounts"))[199] = 3;
			((boolean[]) get("collected"))[199] = false;
			((boolean[]) get("blockActive"))[199] = true;
		}
		for (int i = 0; i < 1000 && num("segmentCount") < length + 3; i++) Thread.sleep(20);
		synchronized (canvas)
		{
			assertTrue(num("segmentCount") >= length + 3);
			assertEquals(num("segmentCount"), num("cachedLength"));
		}
		SaveData.playTime = 7;
		die();
		// length n gives (n - 1) / 10 coins, rank r (20 at most) (20 - r) * 10 more
		int coins = SaveData.playTime;
		assertTrue(coins > 7);
		// the tally ends showing the length, the rank and the coins (their coin) in the panel
		for (int i = 0; i < 1000 && num("frameCounter") < 6; i++) Thread.sleep(20);
		assertTrue(count(painted(), 0xffd600, (Rect) get("panelRect")) > 0);
		reload();
		assertEquals(coins, SaveData.playTime);
		// the round's length and rank are the first records
		assertEquals(num("cachedLength"), SaveData.highScore);
		assertEquals(num("bestRank"), SaveData.coinCount);
	}

	@Test
	public void aNewSnakeRanksBehindTheLongerFieldAndEarnsCoinsByThatRank() throws Exception
	{
		toPlay();
		// the AI snakes out of the field, so that none dies longer than the player meanwhile
		synchronized (canvas)
		{
			boolean[] gone = (boolean[]) get("columnLocked");
			gone[0] = gone[1] = gone[2] = true;
		}
		SaveData.playTime = 0;
		die();
		// the results are scored and saved in the same state change, after subState is set
		waitIdle();
		// length 11 is shorter than the field's 16 other snakes (29, 58 ... 464), so the rank
		// is 20 less one for each AI snake that was shorter than the player
		int rank = num("bestRank");
		assertTrue(rank >= 17);
		assertEquals((num("cachedLength") - 1) / 10 + (20 - rank) * 10, SaveData.playTime);
		reload();
		assertEquals(rank, SaveData.coinCount);
	}

	@Test
	public void aKeyOnTheResultsShowsTheTotalsFireGoesToTheMenuAndTheNextRoundPlays() throws Exception
	{
		toPlay();
		die();
		key(FIRE);
		assertEquals(num("cachedLength"), num("lives"));
		assertEquals(num("cachedX"), num("bestScore"));
		assertEquals(1, num("subState"));
		waitIdle();
		key(FIRE);
		waitState(1, 0);
		waitIdle();
		key(FIRE);
		waitState(2, 0);
		waitIdle();
		assertRightSteers();
		key(RIGHT_SOFT);
		waitState(2, 2);
	}

	@Test
	public void afterARoundTheShopShowsTheWalletAndThePreviewedSkinsSnakeBetweenItsArrows() throws Exception
	{
		toPlay();
		// the snake dies just after eating: the grown segments are still frozen
		synchronized (canvas)
		{
			set("bossPhase", 5);
		}
		die();
		key(FIRE);
		waitIdle();
		key(FIRE);
		waitState(1, 0);
		waitIdle();
		key(DOWN);
		key(FIRE);
		waitState(1, 4);
		waitIdle();
		key(RIGHT);
		for (int i = 0; i < 1000 && (num("angleIndex") != 1 || bool("isCancelled")); i++) Thread.sleep(20);
		// skin 1 is red (FixedMath.secondTable): its snake, stretching out frame by frame, spans the screen
		int[] rgb;
		int left, right, tries = 0;
		do
		{
			Thread.sleep(20);
			rgb = painted();
			left = GameCanvas.width;
			right = -1;
			for (int i = 0; i < rgb.length; i++)
			{
				if ((rgb[i] & 0xffff) == 0 && (rgb[i] >> 16 & 0xff) >= 0x77)
				{
					left = Math.min(left, i % GameCanvas.width);
					right = Math.max(right, i % GameCanvas.width);
				}
			}
		}
		while (right - left <= GameCanvas.width / 2 && ++tries < 1000);
		assertTrue(right - left > GameCanvas.width / 2);
		// the wallet's coin at the top left
		assertTrue(count(rgb, 0xffd600, new Rect(0, 0, GameCanvas.width / 4, 24)) > 0);
	}

	@Test
	public void theMenusPickedItemSwingsAndAFlagInTheOptionsSetsTheLanguage() throws Exception
	{
		toMenu();
		Rect play = ((Rect[]) get("menuRects"))[0];
		java.util.HashSet lefts = new java.util.HashSet();
		// the game's frames swing it: painted until two places are seen (20 s at most)
		for (int k = 0; k < 400 && lefts.size() < 2; k++)
		{
			int[] rgb = painted();
			int row = play.getCenterY() * GameCanvas.width;
			int x = 0;
			while (x < GameCanvas.width - 1 && rgb[row + x] == rgb[row]) x++;
			lefts.add(new Integer(x));
			Thread.sleep(50);
		}
		assertTrue(lefts.size() > 1);
		key(LEFT_SOFT);
		waitState(1, 1);
		waitIdle();
		// flags en fr de over it es br: down, right is es
		key(DOWN);
		key(RIGHT);
		key(FIRE);
		assertEquals("es", ResourceManager.language);
		assertEquals(4, FixedMath.selectedButton);
	}

	@Test
	public void theExitQuestionOpensFromTheMenuAndNoGoesBack() throws Exception
	{
		toMenu();
		key(RIGHT_SOFT);
		waitState(1, 3);
		waitIdle();
		key(RIGHT_SOFT);
		waitState(1, 0);
	}
}
