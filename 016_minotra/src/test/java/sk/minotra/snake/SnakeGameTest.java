package sk.minotra.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
		for (int i = 0; i < 250 && (num("screenState") != state || num("subState") != sub); i++) Thread.sleep(20);
		assertEquals(state + "/" + sub, num("screenState") + "/" + num("subState"));
	}

	/** Until no state change is queued (keys are taken only then). */
	void waitIdle() throws Exception
	{
		for (int i = 0; i < 250 && bool("changingState"); i++) Thread.sleep(20);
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
	public void theShopSellsASkinForItsPriceAndAnOwnedSkinIsWorn() throws Exception
	{
		toShop(150);
		assertEquals(0, num("angleIndex"));
		key(RIGHT);
		for (int i = 0; i < 100 && num("angleIndex") != 1; i++) Thread.sleep(20);
		for (int i = 0; i < 100 && (bool("isCancelled") || bool("isMovingRight")); i++) Thread.sleep(20);
		assertEquals(1, num("angleIndex"));
		key(FIRE);
		assertTrue(SaveData.unlockedFlags[1]);
		assertEquals(50, SaveData.playTime);
		// skin 2 costs 200: fire buys nothing
		key(RIGHT);
		for (int i = 0; i < 100 && (num("angleIndex") != 2 || bool("isCancelled")); i++) Thread.sleep(20);
		key(FIRE);
		assertFalse(SaveData.unlockedFlags[2]);
		key(LEFT);
		for (int i = 0; i < 100 && (num("angleIndex") != 1 || bool("isMovingRight")); i++) Thread.sleep(20);
		key(FIRE);
		waitState(1, 0);
		reload();
		assertEquals(50, SaveData.playTime);
		assertEquals(1, SaveData.levelIndex);
		assertTrue(SaveData.unlockedFlags[1]);
	}

	@Test
	public void playMovesTheFieldUnderTheSnakeAndTheTurnKeysSteer() throws Exception
	{
		toPlay();
		assertEquals(3, ((int[]) get("columnFill")).length);
		int targetX = num("targetX"), targetY = num("targetY2");
		synchronized (canvas)
		{
			canvas.keyPressed(RIGHT);
		}
		Thread.sleep(300);
		synchronized (canvas)
		{
			canvas.keyReleased(RIGHT);
		}
		assertTrue(num("targetX") != targetX || num("targetY2") != targetY);
		// the food moves with the field (the head stays in the middle)
		int slot = 0;
		while (!((boolean[]) get("blockActive"))[slot]) slot++;
		Rect food = ((Rect[]) get("items"))[slot];
		int firstX = food.x, firstY = food.y;
		Thread.sleep(300);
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
	}

	@Test
	public void aDeadSnakeEndsTheRoundAndItsCoinsAreSaved() throws Exception
	{
		toPlay();
		SaveData.playTime = 7;
		synchronized (canvas)
		{
			TestAccess.field(GameScreen.class, "playerDead").setBoolean(screen, true);
			TestAccess.field(GameScreen.class, "deathTimer2").setInt(screen, 10);
		}
		waitState(2, 1);
		// length 11 gives 1 coin, rank r (20 at most) (20 - r) * 10 more
		int coins = SaveData.playTime;
		assertTrue(coins > 7);
		reload();
		assertEquals(coins, SaveData.playTime);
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
