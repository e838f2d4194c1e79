/*
 * Drives the fruit machine end to end through its canvas. Each test boots the emulator, deletes
 * the three record stores, clears the static controller and starts the MIDlet. Raw key codes then
 * go to the Display2 canvas. Screens are recognised by the current root's id and widgets by child
 * ids. Game state is read and forced by reflection. Work on other threads is awaited by polling
 * for up to about 20 s.
 */
package sk.minotra;

import static sk.minotra.TestAccess.deleteStore;
import static sk.minotra.TestAccess.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.ui.Button;
import sk.minotra.ui.Carousel;
import sk.minotra.ui.Display2;
import sk.minotra.ui.ListBox;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.Scene;
import sk.minotra.ui.Widget;

/**
 * The jobs of the fruit machine, started as the suite starts FruitMachineGold and driven through its
 * canvas: sound question, splash, menu, new game and spin, hold and collect, save and continue,
 * options, help and the exit dialog.
 */
public class FruitMachineGoldTest {
	/**
	 * Raw key codes as the canvas receives them: the two soft keys, fire and three arrows. Digit
	 * keys are passed as their characters, e.g. '4' spins.
	 */
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, DOWN = -2, LEFT = -3, RIGHT = -4;

	private Display2 canvas;

	@Before
	public void start() throws Exception {
		EmulatorBoot.boot();
		deleteStore("game.conf");
		deleteStore("trail.conf");
		deleteStore("fmg.conf");
		// These statics outlive a test in the same JVM, so they are reset before startApp is
		// called.
		field(FruitMachineGold.class, "controller").set(null, null);
		field(FruitMachineGold.class, "isStartInstanceRunning").setBoolean(null, false);
		VservManager.startMainApp = false;
		TrailState.reset();
		new FruitMachineGold().startApp();
		// The canvas is private to the controller, so it is reached by reflection. Root id 1 is
		// first the sound question.
		canvas = (Display2) field(GameFlowController.class, "canvas").get(field(FruitMachineGold.class, "controller").get(null));
		waitFor(1);
	}

	@After
	public void stop() {
		canvas.getRoot().setListener(null);
		canvas.dispose();
	}



	/**
	 * Polls every 20 ms for up to 1000 rounds, about 20 s. The assert then reports expected and
	 * actual id if the screen never came.
	 */
	private void waitFor(int id) throws Exception {
		for (int i = 0; i < 1000 && canvas.getCurrent().getId() != id; i++) {
			Thread.sleep(20);
		}
		assertEquals(id, canvas.getCurrent().getId());
	}

	/**
	 * Calls the canvas's own keyPressed and then keyReleased by reflection, so each call is one
	 * whole press handled on the test thread.
	 */
	private void key(int code) throws Exception {
		Method m = Display2.class.getDeclaredMethod("keyPressed", new Class[] { int.class });
		m.setAccessible(true);
		m.invoke(canvas, new Object[] { new Integer(code) });
		m = Display2.class.getDeclaredMethod("keyReleased", new Class[] { int.class });
		m.setAccessible(true);
		m.invoke(canvas, new Object[] { new Integer(code) });
	}

	private RootWidget top() {
		return canvas.getCurrent();
	}

	/**
	 * Read from SlotGame's static field on each call, so a freshly started game's state is seen.
	 */
	private static GameState state() throws Exception {
		return (GameState) field(SlotGame.class, "gameState").get(null);
	}

	/** Declines sound, skips the two splash images and returns the main menu's carousel. */
	private Carousel toMenu() throws Exception {
		// The right soft key answers no to sound. Screen 2 is the splash, whose two images each
		// take a fire press; id 1 is then the main menu.
		key(RIGHT_SOFT);
		waitFor(2);
		key(FIRE);
		key(FIRE);
		waitFor(1);
		return (Carousel) top().findChildById(2);
	}

	private Scene newGame() throws Exception {
		toMenu();
		key(FIRE);
		// The Scene appears on another thread. If it never does, the cast below fails after about
		// 20 s.
		for (int i = 0; i < 1000 && !(top() instanceof Scene); i++) {
			Thread.sleep(20);
		}
		return (Scene) top();
	}

	/** The words that the text layout put on the first row, joined by spaces. */
	private static String firstRow(Vector words) {
		StringBuffer row = new StringBuffer();
		int y = ((Widget) words.elementAt(0)).getBounds().y;
		for (int i = 0; i < words.size() && ((Widget) words.elementAt(i)).getBounds().y == y; i++) {
			row.append(i == 0 ? "" : " ").append(((Button) words.elementAt(i)).getContent());
		}
		return row.toString();
	}

	/** Waits until the idle tick has run the trail/gamble machine into the given state. */
	private static void waitState(int s) throws Exception {
		for (int i = 0; i < 1000 && TrailState.state != s; i++) {
			Thread.sleep(20);
		}
		assertEquals(s, TrailState.state);
	}

	@Test
	public void startAsksSoundThenSplashThenMenu() throws Exception {
		Carousel menu = toMenu();
		// Declining sound leaves both volumes at 0. The menu opens on new game (id 4), and LEFT
		// wraps round to exit (id 10).
		assertEquals(0, GameListener.getInstance().getMusicVolume());
		assertEquals(0, GameListener.getInstance().getSoundVolume());
		// no saved game: new game, options, help, exit
		assertEquals(4, menu.getChildren().size());
		assertEquals(4, menu.getActiveChild().getId());
		key(LEFT);
		assertEquals(10, menu.getActiveChild().getId());
	}

	@Test
	public void newGameSpinTakesStakeAndStopsReels() throws Exception {
		Scene scene = newGame();
		assertEquals(2000, state().getCredit());
		// A spin costs 20, taking the credit from 2000 to 1980.
		key('4');
		assertEquals(1980, state().getCredit());
		assertTrue(scene.findChildById(8).isVisible());
		for (int i = 0; i < 1000 && (scene.findChildById(10).isVisible()); i++) {
			Thread.sleep(20);
		}
		assertFalse(scene.findChildById(10).isVisible());
		// Once child 10 hides, the drawn right reel's tag must show at [0][1] the fruit the state
		// holds for reel 2 at index 1.
		int[][] right = (int[][]) scene.findChildById(7).getTag();
		assertEquals(state().getReelFruits(2)[1], right[0][1]);
	}

	@Test
	public void heldWinIsGambledOrCollected() throws Exception {
		newGame();
		GameState g = state();
		// reels stopped on three cherries, all held: the spin keeps them and wins 40
		field(GameState.class, "stops").set(g, new int[] { 0, 1, 2 });
		field(GameState.class, "holdsOffered").setBoolean(g, true);
		key('1');
		key('2');
		key('3');
		assertTrue(g.isHeld(0) && g.isHeld(1) && g.isHeld(2));
		key('4');
		waitState(17);
		assertEquals(40, g.getPendingWin());
		// spin while the up arrow shows: the win doubles, and the gamble is offered again
		Object lock = field(Display2.class, "lock").get(canvas);
		TrailState.delay = 0;
		for (int i = 0; i < 1000 && g.getPendingWin() == 40; i++) {
			synchronized (lock) {
				Object up = ((Hashtable) field(SlotGame.class, "imageCache").get(null)).get("/dUp.png");
				if (up != null && ((Button) top().findChildById(17)).getContent() == up) {
					key('4');
				}
			}
			Thread.sleep(20);
		}
		assertEquals(80, g.getPendingWin());
		waitState(17);
		TrailState.delay = 0;
		key('6');
		// '6' collects: 2000 less the 20 stake plus 80 gives 2060, and the pending win is cleared.
		assertEquals(2000 - 20 + 80, g.getCredit());
		assertEquals(0, g.getPendingWin());
	}

	@Test
	public void nineWagonsStartTrailThatWalksAndCollectBanksPot() throws Exception {
		Scene scene = newGame();
		GameState g = state();
		assertSame(field(SlotGame.class, "gameBgImage").get(null), ((Button) scene.findChildById(19)).getContent());
		// three held reels with three coins each on the line fill the nine wagons
		field(GameState.class, "stops").set(g, new int[] { 10, 10, 11 });
		field(GameState.class, "holdsOffered").setBoolean(g, true);
		key('1');
		key('2');
		key('3');
		key('4');
		assertTrue(g.isTrailActive());
		waitState(3);
		// the trail swaps in its own background
		assertSame(field(SlotGame.class, "trailBgImage").get(null), ((Button) scene.findChildById(19)).getContent());
		// The step roll must have counted a step before '4' stops it. At state 5 the landed field,
		// 1 to 12, shows child 201 + position; field 4 shows child 205.
		for (int i = 0; i < 1000 && TrailState.steps == 0; i++) {
			Thread.sleep(20);
		}
		key('4'); // stops the step roll
		waitState(5);
		int position = g.getTrailPosition();
		assertTrue(position >= 1 && position <= 12);
		assertTrue(scene.findChildById(201 + position).isVisible());
		canvas.dispose();
		Thread.sleep(250);
		field(GameState.class, "trailPot").setInt(g, 500);
		TrailState.delay = 0;
		key('6');
		assertFalse(g.isTrailActive());
		// With the pot forced to 500, '6' banks it and ends the trail: 1980 + 500 = 2480.
		assertEquals(1980 + 500, g.getCredit());
	}

	@Test
	public void noCreditEndsGameAndTopCreditWins() throws Exception {
		newGame();
		field(GameState.class, "credit").setInt(state(), 0);
		// Zero credit ends the game on screen 201 with GAME OVER., and the credit is already back
		// at 2000.
		waitFor(201);
		ListBox text = (ListBox) top().findChildById(202);
		assertTrue(firstRow(text.getItems()).startsWith("GAME OVER."));
		assertEquals(2000, state().getCredit());
		key(RIGHT_SOFT);
		waitFor(1);
		key(FIRE);
		for (int i = 0; i < 1000 && !(top() instanceof Scene); i++) {
			Thread.sleep(20);
		}
		// A credit of 9999900 ends the new game with CONGRATULATIONS! instead.
		field(GameState.class, "credit").setInt(state(), 9999900);
		TrailState.state = 0;
		waitFor(201);
		text = (ListBox) top().findChildById(202);
		assertTrue(firstRow(text.getItems()).startsWith("CONGRATULATIONS!"));
	}

	@Test
	public void pauseThenResumeShowsTheSameGame() throws Exception {
		Scene scene = newGame();
		FruitMachineGold midlet = (FruitMachineGold) field(GameFlowController.class, "midlet").get(field(FruitMachineGold.class, "controller").get(null));
		Display display = Display.getDisplay(midlet);
		Form other = new Form("");
		display.setCurrent(other);
		for (int i = 0; i < 1000 && display.getCurrent() != other; i++) {
			Thread.sleep(20);
		}
		// pauseApp then startApp must bring back the same canvas and the same Scene, not a newly
		// built game.
		midlet.pauseApp();
		midlet.startApp();
		for (int i = 0; i < 1000 && display.getCurrent() != canvas; i++) {
			Thread.sleep(20);
		}
		assertSame(canvas, display.getCurrent());
		assertSame(scene, top());
	}

	@Test
	public void leavingSavesAndContinueResumes() throws Exception {
		newGame();
		key('4');
		int credit = state().getCredit();
		key(RIGHT_SOFT);
		waitFor(1);
		Carousel menu = (Carousel) top().findChildById(2);
		// Leaving after a spin saves the game. The menu now opens on continue (id 3), and record 1
		// of game.conf starts with the credit.
		assertEquals(3, menu.getActiveChild().getId());
		RecordStore rs = RecordStore.openRecordStore("game.conf", false);
		assertEquals(credit, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
		rs.closeRecordStore();
		// The in-memory state is reset first, so the restored credit can only come from the stored
		// record.
		state().reset();
		key(FIRE);
		for (int i = 0; i < 1000 && !(top() instanceof Scene); i++) {
			Thread.sleep(20);
		}
		assertEquals(credit, state().getCredit());
	}

	@Test
	public void optionsStoreSoundVolume() throws Exception {
		toMenu();
		key(RIGHT);
		key(FIRE);
		// Options is 101. DOWN and fire open screen 603, where one DOWN sets the sound volume to
		// 25.
		waitFor(101);
		key(DOWN);
		key(FIRE);
		waitFor(603);
		key(DOWN);
		assertEquals(25, GameListener.getInstance().getSoundVolume());
		GameListener.getInstance().stopAll();
		key(FIRE);
		waitFor(101);
		key(RIGHT_SOFT);
		waitFor(1);
		// Leaving options stores it: the second int of fmg.conf record 1 is the sound volume.
		assertEquals(25, GameListener.getInstance().getStoredSecondaryValue());
		RecordStore rs = RecordStore.openRecordStore("fmg.conf", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		in.readInt();
		assertEquals(25, in.readInt());
		rs.closeRecordStore();
	}

	@Test
	public void helpShowsWrappedTextAndBack() throws Exception {
		toMenu();
		key(RIGHT);
		key(RIGHT);
		key(FIRE);
		waitFor(201);
		ListBox text = (ListBox) top().findChildById(202);
		// The ListBox items are the laid-out words, more than three of them. LEFT_SOFT then
		// returns to the menu.
		assertTrue(text.getItems().size() > 3);
		assertTrue(firstRow(text.getItems()).startsWith("SPIN COSTS 20P."));
		key(LEFT_SOFT);
		waitFor(1);
		assertTrue(top().findChildById(2) instanceof Carousel);
	}

	@Test
	public void exitDialogNoReturnsToMenu() throws Exception {
		toMenu();
		// LEFT wraps to exit; fire opens dialog 201 with button 302, and the right soft key
		// answers no.
		key(LEFT);
		key(FIRE);
		waitFor(201);
		assertEquals(302, ((Button) top().findChildById(302)).getId());
		key(RIGHT_SOFT);
		waitFor(1);
		assertTrue(top().findChildById(2) instanceof Carousel);
	}
}
