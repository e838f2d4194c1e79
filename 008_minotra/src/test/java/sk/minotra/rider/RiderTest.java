package sk.minotra.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;
import sk.minotra.ui.Rect;

/** The zombie-rider racing game (008), started as the suite starts it and driven by keys on its canvas. */
public class RiderTest {
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final String STORE = "profileZombieRider.conf";

	MainCanvas canvas;
	GameScreen screen;
	Image frame;

	/** Stores a profile with the given coins (car 0 and track 0 owned), or keeps the stored one. */
	void profile(int coins) throws Exception {
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		TestAccess.deleteStore(STORE);
		SaveData.rollbackPrimary();
		SaveData.coins = coins;
		SaveData.commitPrimary();
	}

	/** GameMidlet started, its first frame painted: the language grid. */
	void start() throws Exception {
		// the game's statics outlive a MIDlet in this JVM: as on a fresh start
		GameScreen.tutorialMode = true;
		GameScreen.carType = 0;
		GameScreen.themeIndex = 0;
		GameMidlet midlet = new GameMidlet();
		midlet.startApp();
		canvas = (MainCanvas) TestAccess.field(GameMidlet.class, "canvas").get(midlet);
		frame = Image.createImage(240, 320);
		paint();
		screen = (GameScreen) ((Vector) TestAccess.field(MainCanvas.class, "screens").get(canvas)).elementAt(0);
		waitState(0, 3);
		for (int i = 0; i < 1000 && num("revealCount") != num("revealMax"); i++) step();
	}

	/** English, sound off: the main menu with PLAY chosen, then the car carousel. */
	void toCarousel() throws Exception {
		start();
		key(FIRE);
		waitState(0, 4);
		key(RIGHT_SOFT);
		waitState(1, 0);
		key(FIRE);
		waitState(1, 4);
		// the coins shown count up to the stored ones; a purchase checks both
		for (int i = 0; i < 1000 && GameScreen.coins != SaveData.coins; i++) step();
	}

	/** Fire on the owned car: the track carousel. */
	void toTracks() throws Exception {
		key(FIRE);
		for (int i = 0; i < 1000 && (menu().mode != 1 || bool("transitioning")); i++) step();
		waitSlide();
		assertEquals(1, menu().mode);
	}

	/** Car 0, track 0, tutorial already seen: the race. */
	void toRace() throws Exception {
		toCarousel();
		GameScreen.tutorialMode = false;
		toTracks();
		key(FIRE);
		waitState(2, 0);
		for (int i = 0; i < 1000 && bool("racePaused"); i++) step();
		assertFalse(bool("racePaused"));
	}

	/** Paints a frame beside the game's loop, as the device does: the canvas paints between two updates. */
	void paint() {
		canvas.paint(frame.getGraphics());
	}

	/** One poll of the game's state (1000 polls: 20 s). */
	void step() throws Exception {
		paint();
		Thread.sleep(20);
	}

	Object get(String name) throws Exception {
		return TestAccess.field(GameScreen.class, name).get(screen);
	}

	int num(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}

	boolean bool(String name) throws Exception {
		return ((Boolean) get(name)).booleanValue();
	}

	CarouselView menu() throws Exception {
		return (CarouselView) get("menu");
	}

	void waitState(int state, int subState) throws Exception {
		for (int i = 0; i < 1000 && !at(state, subState); i++)
			step();
		assertEquals(state + "/" + subState, num("state") + "/" + num("subState"));
	}

	/** The state reached and still, read between two updates. */
	boolean at(int state, int subState) throws Exception {
		synchronized (canvas) {
			return num("state") == state && num("subState") == subState && !bool("transitioning") && !bool("listMoving");
		}
	}

	void waitSlide() throws Exception {
		for (int i = 0; i < 1000 && (bool("transitioning") || menu().slidingLeft || menu().slidingRight); i++)
			step();
	}

	/** A key pressed and released between two updates. */
	void key(int code) throws Exception {
		synchronized (canvas) {
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
		step();
	}

	@Test
	public void startAsksLanguageAndSoundThenShowsTheMenu() throws Exception {
		profile(0);
		start();
		key(RIGHT);
		key(FIRE);
		waitState(0, 4);
		assertEquals("de", GameAssets.language);
		assertEquals("/rider/lang/de/m.csr", TestAccess.field(sk.minotra.game.TextTable.class, "levels").get(GameAssets.texts[0]));
		key(RIGHT_SOFT);
		waitState(1, 0);
		assertFalse(SaveData.enabled);
		assertFalse(MainCanvas.soundManager.isEnabled());
	}

	@Test
	public void shopBuysACarOnlyWhenTheCoinsCoverItsPrice() throws Exception {
		profile(2000);
		toCarousel();
		key(RIGHT);
		waitSlide();
		key(RIGHT);
		waitSlide();
		assertEquals(2, menu().pageIndex);
		key(FIRE);
		assertFalse(SaveData.ownedCars[2]);
		assertEquals(2000, SaveData.coins);
		key(LEFT);
		waitSlide();
		key(FIRE);
		assertTrue(SaveData.ownedCars[1]);
		assertEquals(500, SaveData.coins);
		waitSlide();
		toTracks();
		assertEquals(1, GameScreen.carType);
	}

	@Test
	public void tutorialHintsSteeringAndBrakingThenStartsTheRace() throws Exception {
		profile(0);
		toCarousel();
		toTracks();
		key(FIRE);
		waitState(2, 4);
		// the right wheel (painted after the left one) and the pedal show a held key pressed
		Sprite wheel = (Sprite) get("wheelSprite"), pedal = (Sprite) get("pedalSprite");
		synchronized (canvas) {
			paint();
			assertEquals(1, wheel.getFrame());
			assertEquals(0, pedal.getFrame());
			canvas.keyPressed(RIGHT);
			canvas.keyPressed(DOWN);
			paint();
			assertEquals(3, wheel.getFrame());
			assertEquals(1, pedal.getFrame());
			canvas.keyReleased(RIGHT);
			canvas.keyReleased(DOWN);
		}
		key(LEFT);
		key(RIGHT);
		key(DOWN);
		waitState(2, 0);
		assertFalse(GameScreen.tutorialMode);
	}

	@Test
	public void raceScoresSteersAndEndsInACrashThatPaysCoins() throws Exception {
		profile(100);
		toRace();
		Player player = (Player) get("player");
		Vehicle[] cars = (Vehicle[]) TestAccess.field(GameScreen.class, "cars").get(null);
		// the traffic is held above the screen until the crash is set up: a random early crash would end the race
		for (int i = 0; i < 1000 && num("score") == 0; i++) clearRoad(cars);
		assertTrue(num("score") > 0);
		// steering acts once the car has rolled up to its line
		for (int i = 0; i < 1000 && player.rect.y != player.y; i++) clearRoad(cars);
		int x = player.rect.x;
		synchronized (canvas) {
			canvas.keyPressed(LEFT);
		}
		for (int i = 0; i < 1000 && player.rect.x >= x; i++) clearRoad(cars);
		synchronized (canvas) {
			canvas.keyReleased(LEFT);
		}
		clearRoad(cars);
		assertTrue(player.rect.x < x);
		synchronized (canvas) {
			// an oncoming car (tested and drawn turned) on the player's car, and a car going the other way
			// on the screen with the same sprite: each paint turns that sprite both ways
			cars[0].direction = 0;
			cars[0].rect.x = player.rect.x;
			cars[0].rect.y = player.rect.y - cars[0].rect.height / 2;
			cars[1].direction = 1;
			cars[1].spriteIndex = cars[0].spriteIndex;
			cars[1].rect.y = 0;
		}
		for (long end = System.currentTimeMillis() + 20000; !GameScreen.crashed && System.currentTimeMillis() < end;)
			paint();
		assertTrue(GameScreen.crashed);
		waitState(2, 1);
		int score = num("score");
		int paid = score / 10 + ((Integer) TestAccess.field(GameScreen.class, "bonusTotal").get(null)).intValue()
				+ num("bonusPoints");
		assertEquals(100 + paid, SaveData.coins);
		assertEquals(score, SaveData.bestScores[0]);
	}

	void clearRoad(Vehicle[] cars) throws Exception {
		synchronized (canvas) {
			for (int i = 0; i < cars.length; i++)
				if (cars[i].rect != null) cars[i].rect.y = -500;
		}
		step();
	}

	@Test
	public void brakingSlowsTheCarByItsBrakeStep() throws Exception {
		EmulatorBoot.boot();
		MainCanvas.screenWidth = 240;
		MainCanvas.screenHeight = 320;
		Player player = new Player();
		player.init(new Sprite(Image.createImage(30, 64)), 10, new int[] { 47, 97, 144, 194 }, 1);
		player.speed = 200;
		player.flash();
		player.update(40, false, 0);
		assertEquals(200 - 2 * GameTables.baseStepCounts[1], player.speed);
	}

	@Test
	public void backAndAHiddenScreenOpenThePauseMenuWhichResumes() throws Exception {
		profile(0);
		toRace();
		key(RIGHT_SOFT);
		waitState(2, 2);
		assertTrue(bool("racePaused"));
		key(FIRE);
		waitState(2, 0);
		assertFalse(bool("racePaused"));
		synchronized (canvas) {
			canvas.hideNotify();
			assertEquals(2, num("subState"));
			assertTrue(bool("racePaused"));
			canvas.showNotify();
		}
		waitState(2, 2);
	}

	@Test
	public void aPauseBeforeTheFirstFrameLeavesTheGameToStartAfterIt() throws Exception {
		profile(0);
		GameMidlet midlet = new GameMidlet();
		midlet.startApp();
		canvas = (MainCanvas) TestAccess.field(GameMidlet.class, "canvas").get(midlet);
		midlet.pauseApp();
		canvas.showNotify();
		frame = Image.createImage(240, 320);
		paint();
		screen = (GameScreen) ((Vector) TestAccess.field(MainCanvas.class, "screens").get(canvas)).elementAt(0);
		waitState(0, 3);
	}

	@Test
	public void boughtCarsAndCoinsAreThereOnTheNextStart() throws Exception {
		profile(2000);
		toCarousel();
		key(RIGHT);
		waitSlide();
		key(FIRE);
		assertTrue(SaveData.ownedCars[1]);
		SaveData.coins = 0;
		SaveData.ownedCars[1] = false;
		start();
		assertEquals(500, SaveData.coins);
		assertTrue(SaveData.ownedCars[1]);
	}
}
