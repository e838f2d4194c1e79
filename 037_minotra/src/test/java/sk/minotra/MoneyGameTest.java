/*
 * Drives the real MoneyGame in the emulator by tapping its canvas and reading private fields of
 * GameCanvas, GameScene and the games by reflection. Each test first calls start, which deletes
 * the "ringgame" and "037stats" stores, sets fresh settings, starts the MIDlet and waits for scene
 * state 2. waitState then follows the scene through its states as taps move it on. Money and
 * counters are checked against the rules of BoardGame and GridGame: a bet of 10, full rows paying
 * the bet times (symbol + 2), and a grid hit paying five times.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.game.ConfirmScene;
import sk.minotra.game.GameScene;
import sk.minotra.game.Scene;
import sk.minotra.ui.Rect;

/** The money game's scene, started as the suite starts MoneyGame, driven by taps. */
public class MoneyGameTest
{
	GameCanvas canvas;
	MoneyGame midlet;

	/** Fresh settings and statistics in the given mode; tutorial shown or not. */
	void start(int mode, boolean tutorial) throws Exception
	{
		EmulatorBoot.boot();
		// Deleting both stores means nothing saved by an earlier test is loaded.
		TestAccess.deleteStore("ringgame");
		TestAccess.deleteStore("037stats");
		GameSettings.gameMode = mode;
		GameSettings.boardTutorial = GameSettings.gridTutorial = GameSettings.arcadeTutorial = tutorial;
		GameSettings.boardSaved = GameSettings.gridSaved = GameSettings.arcadeSaved = false;
		GameSettings.money = 1000;
		GameSettings.reward = 0;
		GameSettings.soundOn = false;
		midlet = new MoneyGame();
		midlet.startApp();
		canvas = (GameCanvas) TestAccess.field(MoneyGame.class, "canvas").get(midlet);
		waitState(2);
	}

	Scene scene() throws Exception
	{
		// The scene is read anew on each call, so it follows scene changes such as the switch to
		// ConfirmScene.
		return (Scene) TestAccess.field(GameCanvas.class, "scene").get(canvas);
	}

	Object get(String name) throws Exception
	{
		return TestAccess.field(GameScene.class, name).get(scene());
	}

	int state() throws Exception
	{
		return ((Integer) get("state")).intValue();
	}

	void waitState(int state) throws Exception
	{
		// Polls every 20 ms for up to 300 tries, about six seconds, until the state matches and no
		// transition is running. The assert then reports a timeout as a wrong state.
		for (int i = 0; i < 300 && (state() != state || GameScene.transitioning); i++) Thread.sleep(20);
		assertEquals(state, state());
	}

	void tap(int x, int y)
	{
		// Press and release are sent while holding the canvas lock, so code that synchronises on
		// the canvas cannot run between them.
		synchronized (canvas)
		{
			canvas.pointerPressed(x, y);
			canvas.pointerReleased(x, y);
		}
	}

	void tapItem(int item) throws Exception
	{
		Rect r = ((Rect[]) get("menuItemRects"))[item];
		tap(r.getCenterX(), r.getCenterY());
	}

	/**
	 * (BOARD_X, BOARD_Y) is a point on the board. (LEFT, BOTTOM) and (RIGHT, BOTTOM) are taps near
	 * the lower corners; the right one hits the home icon.
	 */
	static final int BOARD_X = 120, BOARD_Y = 160, LEFT = 5, RIGHT = 235, BOTTOM = 315;

	@Test
	public void startLoadsTheArtAndLaysOutTheMenu() throws Exception
	{
		start(0, false);
		assertEquals(200, ResourceLoader.images[2].getWidth());
		assertNotNull(GameScene.homeIcon);
		assertNotNull(GameScene.bodyFont);
		Rect[] items = (Rect[]) get("menuItemRects");
		assertTrue(items[0].getBottom() < items[1].y && items[2].getBottom() < items[3].y);
		assertEquals("CONTINUE", ((String[]) get("menuLabels"))[0]);
		assertEquals("SOUND OFF", ((String[]) get("menuLabels"))[2]);
	}

	@Test
	public void aTapOnTheBoardStakesTheBetAndCountsTheGame() throws Exception
	{
		start(0, false);
		int games = AudioManager.firstGameTotal;
		tap(BOARD_X, BOARD_Y);
		int[] symbols = (int[]) TestAccess.field(BoardGame.class, "symbols").get(GameScene.boardGame);
		int win = 0;
		for (int row = 0; row < 3; row++)
			if (symbols[row * 3] == symbols[row * 3 + 1] && symbols[row * 3] == symbols[row * 3 + 2]) win += 10 * (symbols[row * 3] + 2);
		assertEquals(1000 - 10 + win, GameSettings.money);
		assertEquals(games + 1, AudioManager.firstGameTotal);
	}

	/** Effects alive in the pool (a free slot holds -9999999). */
	static int live(Object pool) throws Exception
	{
		int count = 0;
		int[] x = (int[]) TestAccess.field(pool.getClass(), "posX").get(pool);
		for (int i = 0; i < x.length; i++) if (x[i] != -9999999) count++;
		return count;
	}

	@Test
	public void aWinThrowsSparksThatBurnOut() throws Exception
	{
		start(0, false);
		for (int i = 0; i < 90 && TestAccess.field(BoardGame.class, "lastWin").getInt(GameScene.boardGame) == 0; i++)
		{
			// Money is topped up on each try, so the stake never fails and the round cannot end
			// before a win comes.
			GameSettings.money = 1000;
			tap(BOARD_X, BOARD_Y);
		}
		assertTrue(live(GameScene.sparkEffects) >= 30);
		// The sparks must then burn out within about two seconds of 20 ms sleeps.
		for (int i = 0; i < 100 && live(GameScene.sparkEffects) > 0; i++) Thread.sleep(20);
		assertEquals(0, live(GameScene.sparkEffects));
	}

	@Test
	public void tutorialStepsEndOnTapsAndAreNotShownAgain() throws Exception
	{
		start(2, true);
		assertTrue(GameScene.tutorialPlaying);
		for (int i = 0; i < 100 && GameScene.tutorialPlaying; i++)
		{
			tap(BOARD_X, BOARD_Y);
			Thread.sleep(60);
		}
		assertFalse(GameScene.tutorialPlaying);
		// The unchanged money shows that the tutorial taps staked nothing.
		assertEquals(1000, GameSettings.money);
		// The flag is set in memory only, so load must bring back the saved false.
		GameSettings.arcadeTutorial = true;
		GameSettings.load();
		assertFalse(GameSettings.arcadeTutorial);
	}

	@Test
	public void spentMoneyEndsTheRoundAndTheReplayAddsTheReward() throws Exception
	{
		start(0, false);
		// 5 is below the bet of 10, so the stake of the next tap fails and the round ends in state
		// 3.
		GameSettings.money = 5;
		tap(BOARD_X, BOARD_Y);
		waitState(3);
		// The end screen has set the reward that the next reset adds.
		assertEquals(1000, GameSettings.reward);
		tap(BOARD_X, BOARD_Y);
		// The first tap on the end screen moves the static introStep to 1.
		assertEquals(1, ((Integer) TestAccess.field(GameScene.class, "introStep").get(null)).intValue());
		Thread.sleep(300);
		tap(LEFT, BOTTOM);
		waitState(2);
		// reset added the reward to what was left: 5 + 1000.
		assertEquals(1005, GameSettings.money);
		assertEquals(0, GameSettings.reward);
	}

	@Test
	public void homeIconOpensTheMenuAndSavesTheStatistics() throws Exception
	{
		start(0, false);
		tap(BOARD_X, BOARD_Y);
		tap(RIGHT, BOTTOM);
		// The home icon leads to state 4, and the save flag of the board mode is set on the way.
		waitState(4);
		assertTrue(GameSettings.boardSaved);
		int games = AudioManager.firstGameTotal;
		// Zeroing the count and then calling init proves that it came back from the store, so
		// leaving play saved it.
		AudioManager.firstGameTotal = 0;
		AudioManager.init();
		assertEquals(games, AudioManager.firstGameTotal);
		Thread.sleep(300);
		// A second tap on the home icon returns to play.
		tap(RIGHT, BOTTOM);
		waitState(2);
	}

	@Test
	public void helpScrollsByALineAndTheExitConfirmLeavesForTheModeChoice() throws Exception
	{
		start(1, false);
		// minimised and restored: the MIDlet hands pause and resume to the scene
		midlet.pauseApp();
		midlet.startApp();
		// The pause and resume leave the scene in state 4, the menu that tapItem works on.
		assertEquals(4, state());
		assertFalse(canvas.isBusy());
		tapItem(1);
		waitState(5);
		assertTrue(((Integer) get("maxScroll")).intValue() > 0);
		Rect down = ((Rect[]) get("sliderButtonRects"))[1];
		tap(down.getCenterX(), down.getCenterY());
		// The down button scrolls by exactly one body-font line.
		assertEquals(GameScene.bodyFont.getHeight(), ((Integer) get("textScroll")).intValue());
		Thread.sleep(300);
		tap(RIGHT, BOTTOM);
		waitState(4);
		// Item 3 leads to state 6, where the lower-left tap leaves for ConfirmScene.
		tapItem(3);
		waitState(6);
		Thread.sleep(300);
		tap(LEFT, BOTTOM);
		assertTrue(scene() instanceof ConfirmScene);
	}

	@Test
	public void soundItemTogglesAndSavesTheSetting() throws Exception
	{
		start(0, false);
		synchronized (canvas)
		{
			// The hide and show come under the lock, as from the host, before the toggle.
			canvas.hideNotify();
			canvas.showNotify();
		}
		tapItem(2);
		assertTrue(GameSettings.soundOn);
		assertEquals("SOUND ON", ((String[]) get("menuLabels"))[2]);
		GameSettings.soundOn = false;
		GameSettings.load();
		// load brings back the saved true, so the toggle was stored.
		assertTrue(GameSettings.soundOn);
	}

	@Test
	public void gridRollPaysFiveTimesOnTheDrawnFieldAndPauseFinishesIt() throws Exception
	{
		start(1, false);
		int games = AudioManager.secondGameTotal;
		// (90, 100) lies in one of the six grid fields, so the tap stakes 10 and starts the roll.
		tap(90, 100);
		GridGame grid = (GridGame) get("gridGame");
		assertEquals(1, grid.stepDirection);
		// pause plays the roll to its end at once, so the result is known without waiting for
		// frames.
		grid.pause();
		assertEquals(-1, grid.stepDirection);
		int drawn = ((Integer) TestAccess.field(GridGame.class, "drawn").get(grid)).intValue();
		int chosen = ((Integer) TestAccess.field(GridGame.class, "chosen").get(grid)).intValue();
		// That is 1000 minus the 10 staked, plus 10 * 5 = 50 when the drawn field is the chosen
		// one.
		assertEquals(990 + (drawn == chosen ? 50 : 0), GameSettings.money);
		assertEquals(games + 1, AudioManager.secondGameTotal);
	}

	@Test
	public void modeChoiceStartsTheChosenModeAndTheStatisticsPagesTurn() throws Exception
	{
		start(0, false);
		// The counters are stored before the tap, so the later count has to come from
		// ConfirmScene.start saving again.
		new SaveStore().save(0);
		tap(BOARD_X, BOARD_Y);
		int games = AudioManager.firstGameTotal;
		ConfirmScene choice = new ConfirmScene(canvas, true, false);
		canvas.setScreen(choice);
		PayoutPanel stats = (PayoutPanel) TestAccess.field(ConfirmScene.class, "stats").get(choice);
		tap(stats.buttons[1].getCenterX(), stats.buttons[1].getCenterY());
		// Waits up to about two seconds for the page animation to reach page 1.
		for (int i = 0; i < 100 && ((Integer) TestAccess.field(PayoutPanel.class, "page").get(stats)).intValue() != 1; i++) Thread.sleep(20);
		assertEquals(1, ((Integer) TestAccess.field(PayoutPanel.class, "page").get(stats)).intValue());
		Rect arcade = ((Rect[]) TestAccess.field(ConfirmScene.class, "buttons").get(choice))[2];
		// The last mode button must fit on the screen.
		assertTrue(arcade.getBottom() <= GameCanvas.height);
		tap(arcade.getCenterX(), arcade.getCenterY());
		assertEquals(2, GameSettings.gameMode);
		waitState(2);
		assertNotNull(GameScene.arcadeGame);
		// the game played before the mode choice still counts
		assertEquals(games, AudioManager.firstGameTotal);
	}

	@Test
	public void aPressWhileTheStatisticsSnapBackLeavesThePagesTurning() throws Exception
	{
		start(0, false);
		ConfirmScene choice = new ConfirmScene(canvas, true, false);
		canvas.setScreen(choice);
		PayoutPanel stats = (PayoutPanel) TestAccess.field(ConfirmScene.class, "stats").get(choice);
		int x = GameScene.area.getCenterX(), y = GameScene.area.getCenterY();
		synchronized (canvas)
		{
			// a short swipe snaps back; the next press comes before the snap has ended
			canvas.pointerPressed(x, y);
			// A 4-pixel drag is the short swipe.
			canvas.pointerDragged(x - 4, y);
			canvas.pointerReleased(x - 4, y);
			canvas.pointerPressed(x, y);
			canvas.pointerReleased(x, y);
		}
		// The arrow must still turn the page after the interrupted snap back.
		tap(stats.buttons[1].getCenterX(), stats.buttons[1].getCenterY());
		for (int i = 0; i < 100 && ((Integer) TestAccess.field(PayoutPanel.class, "page").get(stats)).intValue() != 1; i++) Thread.sleep(20);
		assertEquals(1, ((Integer) TestAccess.field(PayoutPanel.class, "page").get(stats)).intValue());
	}

	@Test
	public void amountsGetThousandsSeparators()
	{
		assertEquals("1,234,567", NumberFormatter.format(1234567));
		// The sign stays in front of the grouped digits.
		assertEquals("-1,000", NumberFormatter.format(-1000));
		assertEquals("999", NumberFormatter.format(999));
	}
}
