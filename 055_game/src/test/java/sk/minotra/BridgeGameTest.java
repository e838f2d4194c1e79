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

import sk.minotra.bridge.BridgeMidlet;
import sk.minotra.ui.Rect;

/** The stick-bridge game (055), started as the suite starts BridgeMidlet and driven by keys on its canvas. */
public class BridgeGameTest
{
	static final int DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	BridgeMidlet midlet;
	GameCanvas canvas;
	Object screen;

	/** An empty store "bridge" with the given coins, BridgeMidlet started, the language grid reached. */
	void start(int coins) throws Exception
	{
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		TestAccess.deleteStore("bridge");
		SaveData.coins = coins;
		SaveData.bestScore = 0;
		SaveData.soundEnabled = false;
		SaveData.unlockedHeroes = new boolean[6];
		midlet = new BridgeMidlet();
		midlet.startApp();
		canvas = (GameCanvas) TestAccess.field(MidletHolder.class, "canvas").get(midlet);
		screen = TestAccess.field(GameCanvas.class, "bridge").get(canvas);
		waitStage(0, 2);
		key(FIRE);
		waitStage(0, 3);
	}

	/** Logo cut short, English, sound off, splash cut short: the main menu. */
	void toMenu(int coins) throws Exception
	{
		start(coins);
		fromLanguageToMenu();
	}

	/** From the language choice (stage 0/3): English, sound off, splash cut short. */
	void fromLanguageToMenu() throws Exception
	{
		key(FIRE);
		waitStage(0, 4);
		key(RIGHT_SOFT);
		waitStage(0, 5);
		key(FIRE);
		waitStage(1, 0);
	}

	/** From the menu the title starts a game; the two intro pages are read. */
	void toPlay(int coins) throws Exception
	{
		toMenu(coins);
		key(FIRE);
		waitStage(2, 0);
		key(FIRE);
		key(FIRE);
		assertFalse(bool("showIntro"));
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

	void waitStage(int s, int stage) throws Exception
	{
		for (int i = 0; i < 1000 && (num("screen") != s || num("stage") != stage); i++) Thread.sleep(20);
		assertEquals(s + "/" + stage, num("screen") + "/" + num("stage"));
	}

	void waitGameState(int state) throws Exception
	{
		for (int i = 0; i < 1000 && num("gameState") != state; i++) Thread.sleep(20);
		assertEquals(state, num("gameState"));
	}

	void key(int code)
	{
		synchronized (canvas)
		{
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
	}

	/** Holds fire until the stick would reach the walkable top of the next pillar, then lets go. */
	void growStickTo(boolean reach) throws Exception
	{
		synchronized (canvas)
		{
			canvas.keyPressed(FIRE);
		}
		int type = ((int[]) get("pillarTypes"))[1];
		Rect next = ((Rect[]) get("pillarRects"))[1];
		int target = next.x + ((int[]) get("pillarLeftInset"))[type] + 1;
		// the stick grows a step a frame: 20 s at most
		for (int i = 0; i < 4000; i++)
		{
			synchronized (canvas)
			{
				if (!reach || num("stickBaseX") + num("stickLength") >= target)
				{
					canvas.keyReleased(FIRE);
					return;
				}
			}
			Thread.sleep(5);
		}
	}

	@Test
	public void languageAndSoundQuestionLeadToTheMenuWhoseButtonsOpenHelpAndAbout() throws Exception
	{
		start(0);
		key(RIGHT);
		key(FIRE);
		waitStage(0, 4);
		assertEquals("de", Resources.language);
		key(LEFT_SOFT);
		waitStage(0, 5);
		assertTrue(SaveData.soundEnabled);
		key(FIRE);
		waitStage(1, 0);
		// the 2x2 grid under the title: shop, help / sound, about
		key(DOWN);
		key(RIGHT);
		key(FIRE);
		waitStage(1, 1);
		key(RIGHT_SOFT);
		waitStage(1, 0);
		key(DOWN);
		key(FIRE);
		waitStage(1, 2);
		assertEquals("MINOTRA", ((String[]) get("textLines"))[0]);
	}

	@Test
	public void onALandscapeScreenTheBarsAndPanelsAreCappedByTheHeight() throws Exception
	{
		start(0);
		// the test's device is 240x320: the start-up layout runs again for a 320x240 screen
		synchronized (canvas)
		{
			GameCanvas.width = 320;
			GameCanvas.height = 240;
			TestAccess.field(screen.getClass(), "stage").set(screen, Integer.valueOf(1));
		}
		waitStage(0, 2);
		key(FIRE);
		waitStage(0, 3);
		fromLanguageToMenu();
		// narrow: the height less a quarter, wide: the height less an eighth
		assertEquals(180, ((Rect) get("dialogRect")).width);
		assertEquals(180, ((Rect) get("titleRect")).width);
		assertEquals(180, num("panelWidth"));
		assertEquals(210, ((Rect) get("wideDialogRect")).width);
		assertEquals(210, ((Rect) get("wideTitleRect")).width);
		assertEquals(210, num("widePanelWidth"));
	}

	@Test
	public void theShopSellsAHeroForItsPriceAndOnlyClosesTheDialogWhenCoinsAreShort() throws Exception
	{
		toMenu(30);
		key(DOWN);
		key(FIRE);
		waitStage(1, 4);
		// hero 1 costs 25
		key(RIGHT);
		key(FIRE);
		assertTrue(bool("purchaseDialog"));
		key(LEFT_SOFT);
		assertFalse(bool("purchaseDialog"));
		assertEquals(5, num("coins"));
		SaveData.coins = 0;
		SaveData.unlockedHeroes = new boolean[6];
		SaveData.load();
		assertEquals(5, SaveData.coins);
		assertTrue(SaveData.unlockedHeroes[1]);
		assertEquals(1, SaveData.hero);
		// hero 3, below it, costs 150: the dialog only tells so, and left closes it without a sale
		key(DOWN);
		key(FIRE);
		assertTrue(bool("purchaseDialog"));
		key(LEFT_SOFT);
		assertFalse(bool("purchaseDialog"));
		assertEquals(5, num("coins"));
		assertFalse(SaveData.unlockedHeroes[3]);
	}

	@Test
	public void aStickThatReachesTheNextPillarCarriesTheHeroOverAndScores() throws Exception
	{
		toPlay(0);
		growStickTo(true);
		assertFalse(bool("stickGrowing"));
		waitGameState(0);
		assertFalse(bool("stickMissed"));
		assertTrue(num("score") >= 1);
		assertEquals("2/0", num("screen") + "/" + num("stage"));
	}

	@Test
	public void aShortStickDropsTheHeroAndTheResultsSaveTheBestScore() throws Exception
	{
		toPlay(0);
		growStickTo(true);
		waitGameState(0);
		int score = num("score");
		growStickTo(false);
		waitStage(2, 1);
		assertTrue(bool("stickMissed"));
		for (int i = 0; i < 1000 && num("gameOverStep") < 5; i++) Thread.sleep(20);
		SaveData.bestScore = 0;
		SaveData.load();
		assertEquals(score, SaveData.bestScore);
		// retry or menu: the menu
		key(RIGHT);
		key(FIRE);
		waitStage(1, 0);
	}

	@Test
	public void theExitQuestionGoesBackOnRightAndEndsTheMidletOnLeft() throws Exception
	{
		toMenu(0);
		key(RIGHT_SOFT);
		waitStage(1, 3);
		key(RIGHT_SOFT);
		waitStage(1, 0);
		key(RIGHT_SOFT);
		waitStage(1, 3);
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
