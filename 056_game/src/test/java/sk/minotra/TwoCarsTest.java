package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import sk.minotra.twocars.TwoCarsMidlet;
import sk.minotra.ui.Rect;

/** The two-cars game (056), started as the suite starts TwoCarsMidlet and driven by keys on its canvas. */
public class TwoCarsTest
{
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	TwoCarsMidlet midlet;
	GameCanvas canvas;
	Object screen;

	/** An empty store "twocars", TwoCarsMidlet started, the language grid reached. */
	void start() throws Exception
	{
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		TestAccess.deleteStore("twocars");
		Settings.soundOn = false;
		Settings.bestScore = 0;
		midlet = new TwoCarsMidlet();
		midlet.startApp();
		canvas = (GameCanvas) TestAccess.field(MidletHolder.class, "canvas").get(midlet);
		screen = TestAccess.field(GameCanvas.class, "twoCars").get(canvas);
		waitState(0, 2);
		key(FIRE);
		waitState(0, 3);
	}

	/** English, sound off, the car intro skipped: the main menu. */
	void toMenu() throws Exception
	{
		start();
		key(FIRE);
		waitState(0, 4);
		key(RIGHT_SOFT);
		waitState(0, 5);
		key(FIRE);
		waitState(1, 0);
	}

	/** Start from the menu, the start prompt confirmed: the cars drive. */
	void toPlay() throws Exception
	{
		toMenu();
		key(FIRE);
		waitState(2, 0);
		key(FIRE);
		assertFalse(bool("titleVisible"));
	}

	Object get(String name) throws Exception
	{
		return TestAccess.field(screen.getClass(), name).get(screen);
	}

	int num(String name) throws Exception
	{
		return ((Integer) get(name)).intValue();
	}

	boolean bool(String name) throws Exception
	{
		return ((Boolean) get(name)).booleanValue();
	}

	void waitState(int state, int subState) throws Exception
	{
		for (int i = 0; i < 1000 && (num("screenState") != state || num("subState") != subState); i++) Thread.sleep(20);
		assertEquals(state + "/" + subState, num("screenState") + "/" + num("subState"));
	}

	void key(int code)
	{
		synchronized (canvas)
		{
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
	}

	/**
	 * Steers both cars by their keys as a player would: towards the next circle of each half and
	 * away from the next square, until the score reaches the goal.
	 */
	void drive(int goal) throws Exception
	{
		for (int i = 0; i < 2000 && num("score") < goal && !bool("paused"); i++)
		{
			synchronized (canvas)
			{
				for (int side = 0; side < 2; side++)
				{
					Rect car = ((Rect[]) get("playerRects"))[side];
					Rect[] items = (Rect[]) get(side == 0 ? "leftObstacleRects" : "rightObstacleRects");
					int[] types = (int[]) get(side == 0 ? "leftObstacleTypes" : "rightObstacleTypes");
					int next = -1;
					for (int n = 0; n < items.length; n++)
						if (items[n].y < car.y + car.height && (next < 0 || items[n].y > items[next].y)) next = n;
					if (next < 0) continue;
					int carCentre = ((int[]) get("playerTargetX"))[side] + (car.width >> 1);
					boolean sameLane = Math.abs(items[next].getCenterX() - carCentre) < 8;
					// type 0 is the circle to pick up, 1 the square to avoid
					if (sameLane == (types[next] == 1)) key(side == 0 ? LEFT : RIGHT);
				}
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void languageSoundQuestionIntroAndTheMenuOpeningInstructionsAndAbout() throws Exception
	{
		start();
		key(RIGHT);
		key(FIRE);
		waitState(0, 4);
		assertEquals("de", Resources.language);
		key(LEFT_SOFT);
		waitState(0, 5);
		assertTrue(Settings.soundOn);
		key(FIRE);
		waitState(1, 0);
		key(DOWN);
		key(FIRE);
		waitState(1, 1);
		// the instructions are longer than their panel: held down scrolls them a line an update
		assertTrue(num("scrollMax") > 0);
		canvas.keyPressed(DOWN);
		for (int i = 0; i < 1000 && num("scrollPosition") == 0; i++) Thread.sleep(20);
		canvas.keyReleased(DOWN);
		assertTrue(num("scrollPosition") > 0);
		key(RIGHT_SOFT);
		waitState(1, 0);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitState(1, 2);
		assertTrue(((String) get("labelHelp")).length() > 0);
	}

	@Test
	public void theCarsSwitchLanesByLeftAndRightAndEachCircleCaughtScores() throws Exception
	{
		toPlay();
		int lane = ((int[]) get("playerLaneIndex"))[0];
		key(LEFT);
		assertEquals(1 - lane, ((int[]) get("playerLaneIndex"))[0]);
		drive(3);
		assertFalse(bool("paused"));
		assertTrue(num("score") >= 3);
	}

	@Test
	public void theTitleBarGrownForTheStartPromptIsAButtonHighAgainInThePauseMenusHelp() throws Exception
	{
		toMenu();
		key(FIRE);
		waitState(2, 0);
		int buttonHeight = num("buttonHeight");
		// the prompt wraps: the title bar grows by its extra lines
		assertTrue(((Rect) get("titleRect")).height > buttonHeight);
		key(FIRE);
		key(RIGHT_SOFT);
		waitState(2, 2);
		key(DOWN);
		key(FIRE);
		waitState(2, 3);
		assertEquals(buttonHeight, ((Rect) get("titleRect")).height);
	}

	@Test
	public void aMissedCircleEndsTheRunAndTheResultsKeepTheBestScore() throws Exception
	{
		toPlay();
		drive(2);
		// no more steering: a circle passes a car or a square hits one
		waitState(2, 1);
		int score = num("score");
		assertTrue(score >= 2);
		for (int i = 0; i < 1000 && num("stage") < 5; i++) Thread.sleep(20);
		Settings.bestScore = 0;
		Settings.load();
		assertEquals(score, Settings.bestScore);
		// select plays again
		key(LEFT_SOFT);
		waitState(2, 0);
		assertEquals(0, num("score"));
	}

	@Test
	public void theExitQuestionGoesBackOnRightAndEndsTheMidletOnLeft() throws Exception
	{
		toMenu();
		key(RIGHT_SOFT);
		waitState(1, 3);
		key(RIGHT_SOFT);
		waitState(1, 0);
		key(RIGHT_SOFT);
		waitState(1, 3);
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		final boolean[] destroyed = new boolean[1];
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MicroEmulator.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (m.getName().equals("notifyDestroyed")) destroyed[0] = true;
				// the shared emulator keeps its MIDlet: nothing is handed back to a launcher
				if (m.getName().equals("notifyDestroyed") || m.getName().equals("destroyMIDletContext")) return null;
				return m.invoke(host, args);
			}
		}));
		try {
			key(LEFT_SOFT);
		} finally {
			MIDletBridge.setMicroEmulator(host);
		}
		assertTrue(destroyed[0]);
	}
}
