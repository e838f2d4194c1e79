/*
 * Drives the traffic game as a player would: each test boots the emulator, resets the "traffic"
 * store through Flags, starts TrafficMidlet and taps keys on its canvas. It then reads and writes
 * the game screen's private fields by reflection to check the state. The helpers build on one
 * another: start reaches the language page, toMenu the main menu, toShop the vehicle page and
 * toRace a running race. waitState polls screenState and subState until the screen takes keys
 * again. Key taps and multi-field edits synchronize on the canvas.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import sk.minotra.traffic.Flags;
import sk.minotra.traffic.TrafficMidlet;
import sk.minotra.ui.Rect;

/** The traffic racing game (053), started as the suite starts TrafficMidlet and driven by keys on its canvas. */
public class TrafficGameTest
{
	/**
	 * Key codes fed to keyPressed and keyReleased; the tests also press -1, which moves a menu's
	 * choice upward.
	 */
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	GameCanvas canvas;
	/**
	 * The screen taken from GameCanvas's field "traffic"; it is held as Object because its fields
	 * are reached only by name.
	 */
	Object screen;

	/** An empty store "traffic" with the given coins, TrafficMidlet started, the language flags reached. */
	void start(int coins) throws Exception
	{
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		// The store is emptied and then rewritten by Flags.save with the given coins, only the
		// first vehicle and stage owned, and -1 as every best distance, before the midlet reads
		// it.
		TestAccess.deleteStore("traffic");
		Flags.coins = coins;
		Flags.soundOn = false;
		Flags.ownedVehicles = new boolean[] {true, false, false};
		Flags.ownedStages = new boolean[] {true, false, false, false};
		Flags.bestDistances = new int[] {-1, -1, -1};
		Flags.save();
		TrafficMidlet midlet = new TrafficMidlet();
		midlet.startApp();
		canvas = (GameCanvas) TestAccess.field(MidletHolder.class, "canvas").get(midlet);
		screen = TestAccess.field(GameCanvas.class, "traffic").get(canvas);
		// After the language page (0/3) shows, it waits up to 1000 polls of 20 ms for animPhase to
		// reach animTarget.
		waitState(0, 3);
		for (int i = 0; i < 1000 && num("animPhase") < num("animTarget"); i++) Thread.sleep(20);
	}

	/** English, sound off: the main menu. */
	void toMenu(int coins) throws Exception
	{
		start(coins);
		key(FIRE);
		waitState(0, 4);
		// The right soft key answers the sound question with no; the first test shows the left one
		// turning sound on.
		key(RIGHT_SOFT);
		waitState(1, 0);
	}

	/** Play opens the shop on the vehicle page. */
	void toShop(int coins) throws Exception
	{
		toMenu(coins);
		key(FIRE);
		waitState(1, 4);
	}

	/** The first vehicle and stage picked, the tutorial's three steps done: the race runs. */
	void toRace() throws Exception
	{
		toShop(0);
		// Fire takes the first vehicle and moves to the stage tab (shopTab 1); the next fire
		// starts the tutorial (2/4), whose three steps are the left, right and down keys.
		key(FIRE);
		for (int i = 0; i < 1000 && num("shopTab") != 1; i++) Thread.sleep(20);
		key(FIRE);
		waitState(2, 4);
		key(LEFT);
		key(RIGHT);
		key(DOWN);
		waitState(2, 0);
	}

	/**
	 * Looks the field up by name on the screen's class, so a renamed field fails here at run time.
	 */
	Object get(String name) throws Exception
	{
		return TestAccess.field(screen.getClass(), name).get(screen);
	}

	void set(String name, Object value) throws Exception
	{
		TestAccess.field(screen.getClass(), name).set(screen, value);
	}

	int num(String name) throws Exception
	{
		return ((Integer) get(name)).intValue();
	}

	boolean bool(String name) throws Exception
	{
		return ((Boolean) get(name)).booleanValue();
	}

	/**
	 * At most 1000 polls of 20 ms; on timeout the assertions fail and report both states as
	 * "state/sub".
	 */
	void waitState(int state, int sub) throws Exception
	{
		// the new state's buttons slide in before they take keys; read between two updates
		for (int i = 0; i < 1000; i++)
		{
			synchronized (canvas)
			{
				if (num("screenState") == state && num("subState") == sub && !bool("blockInput") && !bool("hidden")) break;
			}
			Thread.sleep(20);
		}
		assertEquals(state + "/" + sub, num("screenState") + "/" + num("subState"));
		assertFalse(bool("blockInput"));
	}

	void key(int code)
	{
		// Press and release happen under the same lock that waitState uses for its reads.
		synchronized (canvas)
		{
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
	}

	/** Takes the traffic off the road, so that nothing hits the car. */
	void clearTraffic() throws Exception
	{
		synchronized (canvas)
		{
			int[] types = (int[]) get("barY");
			// Every slot of barY is set to -1, which empties that slot of traffic.
			for (int i = 0; i < types.length; i++) types[i] = -1;
		}
	}

	@Test
	public void languageAndSoundQuestionLeadToTheMenuWhoseButtonsOpenHelpAndAbout() throws Exception
	{
		start(0);
		// RIGHT moves the language choice to the second flag, which the assert reads back as "de".
		key(RIGHT);
		key(FIRE);
		waitState(0, 4);
		assertEquals("de", Resources.language);
		key(LEFT_SOFT);
		waitState(1, 0);
		assertTrue(Flags.soundOn);
		// the buttons from the top: help, about, sound, play; play is chosen
		key(-1);
		key(-1);
		key(-1);
		key(FIRE);
		waitState(1, 1);
		// The help text wraps into more than one line.
		assertTrue(num("lineCount") > 1);
		key(RIGHT_SOFT);
		waitState(1, 0);
		key(DOWN);
		key(FIRE);
		waitState(1, 2);
		assertEquals("MINOTRA", ((sk.minotra.util.TextWrapper) get("helpers")).getLine(0));
	}

	@Test
	public void theShopSellsAVehicleForItsPriceAndLeavesOneItCannotPay() throws Exception
	{
		// With 400 coins, vehicle 1 is bought for 300, leaving 100; its best distance stays -1
		// (none).
		toShop(400);
		key(RIGHT);
		for (int i = 0; i < 1000 && num("vehicleIndex") != 1; i++) Thread.sleep(20);
		key(FIRE);
		assertTrue(Flags.ownedVehicles[1]);
		assertEquals(100, Flags.coins);
		assertEquals(-1, Flags.bestDistances[1]);
		Flags.coins = 0;
		Flags.ownedVehicles = new boolean[3];
		// Zeroing the fields and reloading proves the purchase was written to the store, not only
		// kept in Flags.
		Flags.load();
		assertEquals(100, Flags.coins);
		assertTrue(Flags.ownedVehicles[1]);
		// vehicle 2 costs 900
		key(RIGHT);
		for (int i = 0; i < 1000 && num("vehicleIndex") != 2; i++) Thread.sleep(20);
		// 100 coins are less than 900, so the purchase is refused and coins stay at 100.
		key(FIRE);
		assertFalse(Flags.ownedVehicles[2]);
		assertEquals(100, Flags.coins);
	}

	/** The pixel at the middle of each tutorial button (left, right, centre), a frame painted. */
	int[] buttons() throws Exception
	{
		// Paints one whole frame offscreen and samples the centre pixel of each of the three
		// button rectangles.
		Image frame = Image.createImage(GameCanvas.width, GameCanvas.height);
		canvas.paint(frame.getGraphics());
		Rect[] arrows = (Rect[]) get("bottomArrowRects");
		Rect centre = (Rect) get("centerButton");
		return new int[] {pixel(frame, arrows[0]), pixel(frame, arrows[1]), pixel(frame, centre)};
	}

	int pixel(Image image, Rect r)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, r.getCenterX(), r.getCenterY(), 1, 1);
		return rgb[0];
	}

	/** The pixel at the middle of the sprite's frame, drawn alone. */
	int look(String sprite, int frame) throws Exception
	{
		// Draws the chosen frame alone at the origin, so its centre pixel can be compared with the
		// painted screen.
		Sprite s = (Sprite) get(sprite);
		Image image = Image.createImage(s.getWidth(), s.getHeight());
		s.setFrame(frame);
		s.setPosition(0, 0);
		s.paint(image.getGraphics());
		return pixel(image, new Rect(0, 0, s.getWidth(), s.getHeight()));
	}

	@Test
	public void theTutorialButtonsShowTheHeldKeysPressed() throws Exception
	{
		toShop(0);
		key(FIRE);
		for (int i = 0; i < 1000 && num("shopTab") != 1; i++) Thread.sleep(20);
		key(FIRE);
		waitState(2, 4);
		synchronized (canvas)
		{
			// Frames 0 and 1 are the idle left and right arrows, 2 and 3 the pressed ones; ball
			// frame 1 is pressed.
			int[] idle = {look("sideArrowSprite", 0), look("sideArrowSprite", 1), look("ballSprite", 0)};
			assertArrayEquals(idle, buttons());
			// The keys are pressed but not released, so the next paint shows all three held.
			canvas.keyPressed(LEFT);
			canvas.keyPressed(RIGHT);
			canvas.keyPressed(DOWN);
			int[] held = {look("sideArrowSprite", 2), look("sideArrowSprite", 3), look("ballSprite", 1)};
			assertArrayEquals(held, buttons());
		}
	}

	@Test
	public void theRaceAcceleratesCountsDistanceAndTheKeysSteerEachTheirWay() throws Exception
	{
		toRace();
		clearTraffic();
		// With the road cleared, the race runs until the score reaches 2, by which time speed must
		// be at least 100.
		for (int i = 0; i < 1000 && num("score") < 2; i++) Thread.sleep(20);
		assertTrue(num("speed") >= 100);
		assertTrue(num("score") >= 2);
		int x = num("centerX");
		synchronized (canvas)
		{
			canvas.keyPressed(LEFT);
		}
		// Holding LEFT must lower centerX.
		for (int i = 0; i < 1000 && num("centerX") >= x; i++) Thread.sleep(20);
		assertTrue(bool("isLoaded"));
		assertTrue(num("centerX") < x);
		synchronized (canvas)
		{
			canvas.keyReleased(LEFT);
			canvas.keyPressed(RIGHT);
		}
		x = num("centerX");
		for (int i = 0; i < 1000 && num("centerX") <= x; i++) Thread.sleep(20);
		synchronized (canvas)
		{
			canvas.keyReleased(RIGHT);
		}
		assertTrue(num("centerX") > x);
	}

	@Test
	public void aCrashShowsTheResultsAddsTheCoinsAndSavesTheBestOfTheVehicle() throws Exception
	{
		toRace();
		clearTraffic();
		synchronized (canvas)
		{
			set("score", Integer.valueOf(250));
			set("idleTicks", Integer.valueOf(5));
			set("airborne", Boolean.TRUE);
			((Rect) get("carRect")).y = GameCanvas.height * 2;
		}
		waitState(2, 1);
		// fire shows the whole count at once
		key(FIRE);
		// In this case the 250 distance ends with 30 coins shown in altMin, and the load below
		// finds the same 30 coins and 250 stored as vehicle 0's best.
		assertEquals(6, num("animStep"));
		assertEquals(30, num("altMin"));
		Flags.coins = 0;
		Flags.bestDistances = new int[3];
		Flags.load();
		assertEquals(30, Flags.coins);
		assertEquals(250, Flags.bestDistances[0]);
		// Waits for the count to finish (animStep 7) before fire starts a new race at score 0.
		for (int i = 0; i < 1000 && num("animStep") < 7; i++) Thread.sleep(20);
		// fire again: the next race
		key(FIRE);
		waitState(2, 0);
		assertEquals(0, num("score"));
	}

	@Test
	public void aCarHitWhileSteeringEndsTheRace() throws Exception
	{
		toRace();
		clearTraffic();
		for (int i = 0; i < 1000 && num("speed") < 100; i++) Thread.sleep(20);
		synchronized (canvas)
		{
			canvas.keyPressed(LEFT);
		}
		// Polls up to 4000 times at 5 ms until frameIndex leaves 0, showing the car is steering.
		for (int i = 0; i < 4000 && num("frameIndex") == 0; i++) Thread.sleep(5);
		synchronized (canvas)
		{
			// a car just above the steering one, its top above the car's middle
			Rect car = (Rect) get("carRect");
			Rect other = ((Rect[]) get("cards"))[0];
			// Puts cards[0] 4 pixels above the car, and barY and barHeight for slot 0 bring it
			// back on the road.
			other.x = car.x;
			other.y = car.y - 4;
			((int[]) get("barY"))[0] = 0;
			((int[]) get("barHeight"))[0] = 1;
			assertTrue(num("frameIndex") != 0);
		}
		waitState(2, 1);
	}

	@Test
	public void backPausesTheRaceAndTheMenuItemLeavesAfterTheQuestion() throws Exception
	{
		toRace();
		key(RIGHT_SOFT);
		waitState(2, 2);
		// The pause menu opens with item 2 chosen; -1 moves to the leave item, whose question
		// (2/3) is answered yes by the left soft key.
		assertEquals(2, num("menuIndex"));
		key(-1);
		key(FIRE);
		waitState(2, 3);
		key(LEFT_SOFT);
		waitState(1, 0);
	}

	@Test
	public void hidingTheCanvasPausesALiveRace() throws Exception
	{
		toRace();
		synchronized (canvas)
		{
			// Marks the canvas busy and calls suspend directly, as hideNotify would on a live
			// race.
			TestAccess.field(GameCanvas.class, "busy").set(canvas, Boolean.TRUE);
			((sk.minotra.traffic.Screen) screen).suspend();
		}
		assertEquals("2/2", num("screenState") + "/" + num("subState"));
		assertEquals(2, num("menuIndex"));
	}
}
