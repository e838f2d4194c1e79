/*
 * Drives the sound board end to end. Each test boots the emulator, starts a fresh HumanSounds and
 * waits for the canvas thread to build screen 1. It then sends keys, taps and pointer calls
 * through TestAccess and reads the list, the scroll bar and the AudioPlayer's private state by
 * reflection. SilentMixer.started is read before and after an action to count the playbacks it
 * started. Teardown clears the root listener and disposes the canvas, so each test begins with a
 * new canvas.
 */
package sk.minotra.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sk.minotra.TestAccess.field;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;
import sk.minotra.audio.AudioPlayer;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.ListScreenItem;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.ScrollBarItem;
import sk.minotra.ui.Widget;

/**
 * The sound board's jobs, started as the suite starts HumanSounds and driven through its canvas.
 */
public class HumanSoundsTest {
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2;

	private HumanSounds midlet;
	private GameController controller;
	private Display2 canvas;

	@Before
	public void start() throws Exception {
		EmulatorBoot.boot();
		System.setProperty("silentMixer", "true");
		// Clearing the static controller makes startApp build a new controller and canvas instead
		// of reusing the previous test's, as startingAgainShowsTheSameCanvas shows it would.
		field(HumanSounds.class, "controller").set(null, null);
		midlet = new HumanSounds();
		midlet.startApp();
		controller = (GameController) field(HumanSounds.class, "controller").get(null);
		canvas = (Display2) field(GameController.class, "display").get(controller);
		// the canvas builds its first screen on its own thread
		for (int i = 0; i < 400 && canvas.findById(1) == null; i++)
			Thread.sleep(50);
	}

	@After
	public void stop() {
		canvas.getRoot().setListener(null);
		canvas.dispose();
	}

	private void key(int code) throws Exception {
		TestAccess.key(canvas, code);
	}

	private RootWidget top() {
		return canvas.getCurrent();
	}

	private ListScreenItem list() {
		return (ListScreenItem) canvas.findById(1).findChildById(4);
	}

	private SoundItem row(int i) {
		// Child 0 of the list is not a sound row, so row i is child i + 1; the first test's size
		// minus one counts rows the same way.
		return (SoundItem) ((Button) list().getChildren().elementAt(i + 1)).getContent();
	}

	/** The player's sound slot: the index it plays and its MMAPI player. */
	private int playing() throws Exception {
		// Index 0 of the player's slot arrays is the slot the list plays through.
		return ((int[]) field(AudioPlayer.class, "playingIndex").get(player()))[0];
	}

	private Player mediaPlayer() throws Exception {
		return ((Player[]) field(AudioPlayer.class, "players").get(player()))[0];
	}

	private AudioPlayer player() throws Exception {
		return (AudioPlayer) field(GameController.class, "soundManager").get(null);
	}

	/** Waits for the canvas's ticks to scroll the list's last row to its bottom and the bar with it. */
	private void scrolledToTheEnd(ScrollBarItem bar) throws Exception {
		// Polls up to 400 times 50 ms, about 20 s, until two things hold. The last row's bottom
		// must meet the list's bottom, and the bar's position must equal how far the first row
		// sits above the list's top.
		for (int i = 0; i < 400 && (list().getBounds().getBottom() != list().getLast().getBounds().getBottom()
				|| list().getBounds().y - list().getFirst().getBounds().y != bar.getPosition()); i++)
			Thread.sleep(50);
	}

	@Test
	public void startShowsTheTwentySoundsAndFirePlaysTheSelectedOne() throws Exception {
		assertEquals(1, top().getId());
		assertEquals(20, list().getChildren().size() - 1);
		assertEquals("CHEERING", row(0).label);
		assertEquals("RUSSIA", row(19).label);
		// A snapshot is taken, so the test checks that FIRE starts exactly one playback rather
		// than checking an absolute count.
		int started = SilentMixer.started;
		key(DOWN);
		key(DOWN);
		key(FIRE);
		// Two DOWN presses from row 0 select row 2, whose soundIndex is 2, and that index becomes
		// the one playing.
		assertEquals(2, row(list().getSelectedIndex()).soundIndex);
		assertEquals(2, playing());
		assertNotNull(mediaPlayer());
		assertEquals(started + 1, SilentMixer.started);
	}

	@Test
	public void aTappedRowPlaysAndPlayingItAgainStartsItAnew() throws Exception {
		// Child 3 is row 2 because of the one-child offset.
		Widget third = (Widget) list().getChildren().elementAt(3);
		TestAccess.tap(canvas, third);
		assertEquals(2, list().getSelectedIndex());
		assertEquals(2, playing());
		int started = SilentMixer.started;
		// A second tap on the same row raises the start count again while the index stays 2, so
		// the sound is started anew.
		TestAccess.tap(canvas, third);
		assertEquals(2, playing());
		assertEquals(started + 1, SilentMixer.started);
	}

	@Test
	public void keysScrollTheListAndTheBarFollows() throws Exception {
		ScrollBarItem bar = (ScrollBarItem) canvas.findById(1).findChildById(8);
		assertTrue(bar.isVisible());
		// Nineteen DOWN presses from row 0 reach row 19, the last of the twenty.
		TestAccess.keys(canvas, DOWN, 19);
		scrolledToTheEnd(bar);
		assertEquals(19, list().getSelectedIndex());
		assertEquals(list().getBounds().getBottom(), list().getLast().getBounds().getBottom());
		assertEquals(list().getBounds().y - list().getFirst().getBounds().y, bar.getPosition());
		// From row 19, UP goes to 18, DOWN back to 19, and the next DOWN wraps to row 0.
		key(UP);
		key(DOWN);
		key(DOWN);
		assertEquals(0, list().getSelectedIndex());
	}

	@Test
	public void draggingTheBarScrollsTheList() throws Exception {
		ScrollBarItem bar = (ScrollBarItem) canvas.findById(1).findChildById(8);
		int x = bar.getBounds().getCenterX();
		// Dragging the thumb from the bar's top to its bottom scrolls the list to its end, yet the
		// selection stays at row 0.
		TestAccess.call(canvas, "pointerPressed", new int[] {x, bar.getBounds().y});
		TestAccess.call(canvas, "pointerDragged", new int[] {x, bar.getBounds().getBottom()});
		TestAccess.call(canvas, "pointerReleased", new int[] {x, bar.getBounds().getBottom()});
		assertEquals(list().getBounds().getBottom(), list().getLast().getBounds().getBottom());
		assertEquals(0, list().getSelectedIndex());
	}

	@Test
	public void leftSoftShowsTheInstructionsWhichScrollAndRightSoftGoesBack() throws Exception {
		key(LEFT_SOFT);
		assertEquals(40, top().getId());
		ListScreenItem text = (ListScreenItem) top().findChildById(301);
		assertTrue(text.getChildren().size() > 10);
		assertTrue(((String) ((Button) text.getFirst()).getContent()).startsWith("Twenty crowd sounds"));
		Button back = (Button) top().findChildById(7);
		// The back button is 60 pixels wide and ends 2 pixels short of the screen's right edge.
		assertEquals(60, back.getBounds().width);
		assertEquals(Display2.screenWidth - 2, back.getBounds().getRight());
		ScrollBarItem bar = (ScrollBarItem) top().findChildById(303);
		assertTrue(bar.isVisible());
		int x = bar.getBounds().getCenterX();
		TestAccess.call(canvas, "pointerPressed", new int[] {x, bar.getBounds().y});
		TestAccess.call(canvas, "pointerDragged", new int[] {x, bar.getBounds().getBottom()});
		TestAccess.call(canvas, "pointerReleased", new int[] {x, bar.getBounds().getBottom()});
		assertEquals(text.getBounds().getBottom(), text.getLast().getBounds().getBottom());
		// Left soft on the instructions keeps screen 40; only right soft returns to screen 1.
		key(LEFT_SOFT);
		assertEquals(40, top().getId());
		key(RIGHT_SOFT);
		assertEquals(1, top().getId());
	}

	@Test
	public void rightSoftAsksBeforeQuittingAndNoGoesBack() throws Exception {
		key(RIGHT_SOFT);
		assertEquals(30, top().getId());
		assertEquals("Do you really want to quit?", ((Button) ((ListScreenItem) top().findChildById(21)).getFirst()).getContent());
		Widget no = top().findChildById(24);
		// the No button stands right-aligned in the dialog, as the Yes button stands left-aligned
		assertEquals(Display2.screenWidth - top().getBounds().x - 5, no.getBounds().getRight());
		TestAccess.tap(canvas, no);
		assertEquals(1, top().getId());
		// Yes (quit) is tried by hand only: notifyDestroyed would hand the shared emulator back to its launcher.
	}

	@Test
	public void startingAgainShowsTheSameCanvas() throws Exception {
		// A second startApp finds the controller already set and keeps it, rather than building
		// another.
		midlet.startApp();
		assertSame(controller, field(HumanSounds.class, "controller").get(null));
		// setCurrent takes effect on the emulator's event thread
		for (int i = 0; i < 2000 && Display.getDisplay(midlet).getCurrent() == null; i++)
			Thread.sleep(10);
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
	}
}
