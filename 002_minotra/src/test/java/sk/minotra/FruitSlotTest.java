package sk.minotra;

import static sk.minotra.TestAccess.deleteStore;
import static sk.minotra.TestAccess.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import sk.minotra.a.Character;
import sk.minotra.a.GameScreen;
import sk.minotra.a.Settings;

/**
 * The jobs of the fruit slot machine, started as the suite starts Application and driven through
 * its GameDisplay: startup screens, the guided round, spins, gamble, holds, features, pay table,
 * menu screens, pause with save and restore, and game over.
 */
public class FruitSlotTest {
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, RIGHT = -4;

	private Application midlet;
	private GameDisplay display;

	@Before
	public void start() throws Exception {
		EmulatorBoot.boot();
		deleteStore("fruitslot");
		Settings.hasSave = false;
		launch();
	}

	/** Starts the MIDlet afresh: the game's statics back to a first start, the logo cut short. */
	private void launch() throws Exception {
		String[] flags = {"inShop", "inMenuA", "inMenuB", "gameOver", "bonusActive", "pendingReset", "pendingMenu", "pendingDialog", "pendingPrompt"};
		for (int i = 0; i < flags.length; i++) {
			field(GameScreen.class, flags[i]).setBoolean(null, false);
		}
		field(GameScreen.class, "screenState").setInt(null, 0);
		field(GameScreen.class, "subState").setInt(null, 0);
		GameScreen.character = new Character();
		GameScreen.pet = new Pet();
		GameScreen.gauge = new Gauge();
		GameScreen.minigame = new Minigame();
		Config.waitTicks = 0;
		midlet = new Application();
		midlet.startApp();
		display = (GameDisplay) field(Application.class, "display").get(midlet);
	}

	@After
	public void stop() {
		midlet.destroyApp(true);
	}

	private static int state() throws Exception {
		return field(GameScreen.class, "screenState").getInt(null) * 10 + field(GameScreen.class, "subState").getInt(null);
	}

	private static void waitState(int s) throws Exception {
		for (int i = 0; i < 200 && (state() != s || GameScreen.inMenuA || GameScreen.inMenuB); i++) {
			Thread.sleep(20);
		}
		assertEquals(s, state());
		Thread.sleep(60);
	}

	private void key(int code) throws Exception {
		display.keyPressed(code);
		display.keyReleased(code);
		Thread.sleep(60);
	}

	/** Language grid and sound question (no sound): the new game opens with the guided round. */
	private Character toPlay() throws Exception {
		waitState(3);
		key(FIRE);
		waitState(4);
		key(RIGHT_SOFT);
		waitState(10);
		return GameScreen.character;
	}

	/** Plays past the guided round: its last text slides out, and with no win to collect it ends. */
	private Character toFreePlay() throws Exception {
		Character c = toPlay();
		GameScreen.minigame.stage = 22;
		GameScreen.minigame.pendingEnd = true;
		for (int i = 0; i < 100 && GameScreen.minigame.running; i++) {
			Thread.sleep(20);
		}
		assertFalse(GameScreen.minigame.running);
		return c;
	}

	private static void fill(Character c, int a, int b, int d) {
		Arrays.fill(c.slotsA, a);
		Arrays.fill(c.slotsB, b);
		Arrays.fill(c.slotsC, d);
	}

	private static void waitStill(Character c) throws Exception {
		for (int i = 0; i < 200 && c.busy; i++) {
			Thread.sleep(20);
		}
		assertFalse(c.busy);
	}

	@Test
	public void startupPicksLanguageAndSoundThenStartsGuidedRound() throws Exception {
		waitState(3);
		key(RIGHT);
		key(FIRE);
		waitState(4);
		assertEquals("de", AssetManager.language);
		assertEquals("ENABLE SOUND?", AssetManager.tracks[0].getText(2));
		key(LEFT_SOFT);
		waitState(10);
		assertTrue(Settings.soundOn);
		assertTrue(GameScreen.minigame.running);
		assertEquals(1000, GameScreen.character.score);
	}

	@Test
	public void guidedRoundWaitsForTheLinesButton() throws Exception {
		Character c = toPlay();
		for (int i = 0; i < 100 && GameScreen.minigame.stage < 6; i++) {
			if (!GameScreen.minigame.pendingStart && !GameScreen.minigame.pendingEnd) {
				key(LEFT_SOFT);
			}
			Thread.sleep(20);
		}
		assertEquals(6, GameScreen.minigame.stage);
		assertEquals(6, c.cols);
		for (int i = 0; i < 10 && GameScreen.minigame.stage == 6; i++) {
			key(FIRE);
		}
		assertEquals(9, c.cols);
		assertEquals(7, GameScreen.minigame.stage);
	}

	@Test
	public void spinPaysEveryPlayedLineAndCollectBanksTheWin() throws Exception {
		Character c = toFreePlay();
		fill(c, 3, 3, 3);
		key(FIRE);
		assertEquals(1000 - 45, c.score);
		waitStill(c);
		// nine lines of three symbol-3 fruits at 5 a line pay 9 x 10 x 5
		assertEquals(450, c.money);
		assertTrue(c.effectRunning);
		assertEquals(1, c.shape);
		// the great win banner shows in the middle of the reels, also after the guided round
		Image shot = Image.createImage(GameDisplay.width, GameDisplay.height);
		((GameScreen) field(GameDisplay.class, "screen").get(display)).paint(shot.getGraphics());
		Image banner = Image.createImage("/greatwin.png");
		int[] px = new int[3];
		shot.getRGB(px, 0, 1, GameDisplay.width >> 1, c.centerY, 1, 1);
		banner.getRGB(px, 1, 1, banner.getWidth() >> 2, banner.getHeight() >> 1, 1, 1);
		banner.getRGB(px, 2, 1, banner.getWidth() * 3 >> 2, banner.getHeight() >> 1, 1, 1);
		assertTrue(px[0] == px[1] || px[0] == px[2]);
		assertEquals(4, c.itemType);
		key(FIRE);
		assertEquals(1405, c.score);
		assertEquals(0, c.money);
	}

	@Test
	public void gambleDoublesARightGuessAndLosesAWrongOne() throws Exception {
		Character c = toFreePlay();
		c.money = 100;
		c.press(5);
		assertEquals(c.cardsC[0] <= 8 ? 200 : 0, c.money);
		c.money = 100;
		c.press(6);
		assertEquals(c.cardsC[0] > 8 ? 200 : 0, c.money);
	}

	@Test
	public void losingSpinOffersTwoHoldsThatKeepTheirReels() throws Exception {
		Character c = toFreePlay();
		fill(c, 4, 5, 7);
		key(FIRE);
		waitStill(c);
		assertEquals(0, c.money);
		assertEquals(1, c.cardsB[0]);
		c.press(11);
		c.press(12);
		c.press(13);
		assertEquals(2, c.cardsA[0] + c.cardsA[1] + c.cardsA[2]);
		int kept = c.rowA[0];
		c.press(0);
		assertEquals(kept, c.rowA[0]);
		waitStill(c);
		assertEquals(0, c.cardsB[0]);
	}

	@Test
	public void threeChestsOpenTheChestBonus() throws Exception {
		Character c = toFreePlay();
		fill(c, 2, 2, 2);
		key(FIRE);
		waitStill(c);
		assertEquals(6, c.subMode);
		for (int i = 0; i < 200 && (c.sceneVisible || GameScreen.inMenuA); i++) {
			Thread.sleep(20);
		}
		assertEquals(0, GameScreen.pet.bonusPhase);
		int kind = GameScreen.pet.slotKind[0];
		int money = c.money;
		key(FIRE);
		assertEquals(kind == 2 ? money + GameScreen.pet.slotValue[0] : money, c.money);
		for (int i = 0; i < 300 && GameScreen.pet.bonusOn; i++) {
			if (GameScreen.pet.bonusPhase > 0) {
				key(FIRE);
			}
			Thread.sleep(20);
		}
		assertFalse(GameScreen.pet.bonusOn);
		assertTrue(c.sceneVisible);
	}

	@Test
	public void twoFreeGamesSymbolsGiveFreeSpins() throws Exception {
		Character c = toFreePlay();
		fill(c, 0, 0, 4);
		key(FIRE);
		waitStill(c);
		assertEquals(5, c.meals);
		assertEquals(4, c.subMode);
		int score = c.score;
		fill(c, 4, 5, 7);
		for (int i = 0; i < 300 && c.meals == 5; i++) {
			Thread.sleep(20);
		}
		assertEquals(4, c.meals);
		assertEquals(score, c.score);
	}

	@Test
	public void payTableOpensScrollsDownAndCloses() throws Exception {
		Character c = toFreePlay();
		key(RIGHT);
		assertEquals(10, c.itemType);
		key(FIRE);
		for (int i = 0; i < 100 && (c.sceneVisible || GameScreen.inMenuA || GameScreen.inMenuB); i++) {
			Thread.sleep(20);
		}
		assertTrue(GameScreen.gauge.open);
		// a press of down scrolls the table down, as holding down does
		key(DOWN);
		assertTrue(GameScreen.gauge.value > 0);
		key(UP);
		key(UP);
		assertEquals(0, GameScreen.gauge.value);
		key(RIGHT_SOFT);
		for (int i = 0; i < 100 && !c.sceneVisible; i++) {
			Thread.sleep(20);
		}
		assertFalse(GameScreen.gauge.visible);
	}

	@Test
	public void menuOpensHelpAboutAndTheQuitQuestion() throws Exception {
		toFreePlay();
		key(RIGHT_SOFT);
		waitState(12);
		assertTrue(Settings.hasSave);
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitState(14);
		Object screen = field(GameDisplay.class, "screen").get(display);
		int scroll = field(GameScreen.class, "scrollOffset").getInt(screen);
		// a press of down scrolls the help text down
		key(DOWN);
		assertTrue(field(GameScreen.class, "scrollOffset").getInt(screen) > scroll);
		key(RIGHT_SOFT);
		waitState(12);
		key(DOWN);
		// the About screen reads MIDlet-Name and MIDlet-Version, which the suite's .jad gives
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MicroEmulator.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				return "MIDlet-Name".equals(args == null ? null : args[0]) ? "minotra" : "MIDlet-Version".equals(args == null ? null : args[0]) ? "1.0" : m.invoke(host, args);
			}
		}));
		try {
			key(FIRE);
			waitState(15);
		} finally {
			MIDletBridge.setMicroEmulator(host);
		}
		assertEquals("MINOTRA", GameScreen.textList.getLine(0));
		assertEquals("VERSION 1.0", GameScreen.textList.getLine(1));
		key(RIGHT_SOFT);
		waitState(12);
		key(RIGHT_SOFT);
		waitState(16);
		key(RIGHT_SOFT);
		waitState(12);
	}

	@Test
	public void musicUpkeepRestartsAStoppedTrackAndTurningSoundOffStopsIt() throws Exception {
		waitState(3);
		key(FIRE);
		waitState(4);
		key(LEFT_SOFT);
		waitState(10);
		// the game track has stopped; a key arms the check that restarts it 50 frames later
		GameDisplay.sound.stopAll();
		key(48);
		for (int i = 0; i < 250 && !GameDisplay.sound.isPlaying(SoundIds.mainTrack); i++) {
			Thread.sleep(20);
		}
		assertTrue(GameDisplay.sound.isPlaying(SoundIds.mainTrack));
		key(RIGHT_SOFT);
		waitState(12);
		assertTrue(GameDisplay.sound.isPlaying(0));
		key(DOWN);
		key(FIRE);
		assertFalse(Settings.soundOn);
		assertFalse(GameDisplay.sound.isPlaying(0));
		Thread.sleep(3000);
		assertFalse(GameDisplay.sound.isPlaying(0));
	}

	@Test
	public void pauseSavesTheGameThatTheNextStartRestores() throws Exception {
		Character c = toFreePlay();
		c.score = 777;
		c.rowA[1] = 4;
		// the host pauses the MIDlet (a minimised window) and the MIDlet hands it on to the canvas
		midlet.pauseApp();
		assertTrue(GameScreen.inShop);
		assertEquals(12, state());
		midlet.startApp();
		assertFalse(display.isPaused());
		RecordStore.openRecordStore("fruitslot", false).closeRecordStore();
		midlet.destroyApp(true);
		Settings.hasSave = false;
		Settings.savedScore = 0;
		launch();
		waitState(3);
		key(FIRE);
		waitState(4);
		key(RIGHT_SOFT);
		waitState(10);
		assertFalse(GameScreen.minigame.running);
		assertEquals(777, GameScreen.character.score);
		assertEquals(4, GameScreen.character.rowA[1]);
	}

	@Test
	public void losingTheLastCreditEndsTheGameAndAKeyStartsANewOne() throws Exception {
		Character c = toFreePlay();
		fill(c, 4, 5, 7);
		c.score = 45;
		key(FIRE);
		waitState(11);
		assertTrue(GameScreen.gameOver);
		key(FIRE);
		key(FIRE);
		waitState(10);
		assertEquals(1000, GameScreen.character.score);
		assertFalse(GameScreen.gameOver);
	}
}
