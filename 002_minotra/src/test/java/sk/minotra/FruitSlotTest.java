package sk.minotra;

import static sk.minotra.TestAccess.deleteStore;
import static sk.minotra.TestAccess.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import sk.minotra.a.GameScreen;
import sk.minotra.a.Settings;

/**
 * The holder's jobs of the fruit slot machine, started as the suite starts Application and driven
 * through its GameDisplay: menu screens, music and the sound switch, pause with save and restore.
 * The machine's jobs are in 006's Slot*Test.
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
		String[] flags = {"pauseShown", "slidingIn", "slidingOut", "gameOver", "gameOverPending", "pendingReset", "pendingMenu", "pendingDialog", "pendingPrompt"};
		for (int i = 0; i < flags.length; i++) {
			field(GameScreen.class, flags[i]).setBoolean(null, false);
		}
		field(GameScreen.class, "screenState").setInt(null, 0);
		field(GameScreen.class, "subState").setInt(null, 0);
		GameScreen.character = new SlotScreen();
		GameScreen.pet = new ChoicePicker();
		GameScreen.gauge = new ScrollPanel();
		GameScreen.minigame = new TutorialFlow();
		SymbolTable.splashTime = 0;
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
		for (int i = 0; i < 1000 && (state() != s || GameScreen.slidingIn || GameScreen.slidingOut); i++) {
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

	/** Language grid and sound question (no sound), then play with the guided round left. */
	private SlotScreen toFreePlay() throws Exception {
		waitState(3);
		key(FIRE);
		waitState(4);
		key(RIGHT_SOFT);
		waitState(10);
		GameScreen.minigame.running = false;
		return GameScreen.character;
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
		for (int i = 0; i < 1000 && !GameDisplay.sound.isPlaying(SoundIds.mainTrack); i++) {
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
		SlotScreen c = toFreePlay();
		c.credit = 777;
		c.reel0[1] = 4;
		// the host pauses the MIDlet (a minimised window) and the MIDlet hands it on to the canvas
		midlet.pauseApp();
		assertTrue(GameScreen.pauseShown);
		assertEquals(12, state());
		midlet.startApp();
		assertFalse(display.isPaused());
		RecordStore.openRecordStore("fruitslot", false).closeRecordStore();
		midlet.destroyApp(true);
		Settings.hasSave = false;
		Settings.savedCredit = 0;
		launch();
		waitState(3);
		key(FIRE);
		waitState(4);
		key(RIGHT_SOFT);
		waitState(10);
		assertFalse(GameScreen.minigame.running);
		assertEquals(777, GameScreen.character.credit);
		assertEquals(4, GameScreen.character.reel0[1]);
	}
}
