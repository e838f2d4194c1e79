/*
 * Drives DrinkMixer end to end through its canvas. Each test boots the emulator, deletes the
 * drinks.conf store and starts the MIDlet, then reaches its DrinkMenu and canvas by reflection and
 * feeds keys, pointer calls and size changes through TestAccess. Results are read from the widget
 * tree by screen and widget id, from the menu's private drinks array, from a painted image and
 * from the record store. Start-up waits for screen 1, the main list, and teardown clears the
 * root's listener before disposing the canvas.
 */
package sk.minotra;

import static sk.minotra.TestAccess.deleteStore;
import static sk.minotra.TestAccess.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.text.BitmapFont;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.ListScreenItem;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.ScrollBarItem;
import sk.minotra.ui.Widget;

/**
 * The jobs of the cocktail recipe browser, started as the suite starts DrinkMixer and driven
 * through its canvas.
 */
public class DrinkMixerTest {
	/**
	 * Key codes passed to the canvas: the soft, fire and arrow keys are negative numbers, while
	 * the digit key used below is passed as its character code.
	 */
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3;

	/**
	 * Both are reached by reflection in startMidlet and replaced on every restart.
	 */
	private DrinkMenu menu;
	private Display2 canvas;

	@Before
	public void start() throws Exception {
		EmulatorBoot.boot();
		// Deleting the store makes each test begin with no favourites, so the first start writes
		// the defaults that theNextStartReadsTheSavedFavourites checks.
		deleteStore("drinks.conf");
		startMidlet();
	}

	/**
	 * Builds a fresh DrinkMixer and pulls its private menu, then the menu's private display, by
	 * reflection. waitForScreen blocks until screen 1 is up, so every test starts from the main
	 * list. The restart test calls this again after stop().
	 */
	private void startMidlet() throws Exception {
		DrinkMixer midlet = new DrinkMixer();
		midlet.startApp();
		menu = (DrinkMenu) field(DrinkMixer.class, "menu").get(midlet);
		canvas = (Display2) field(DrinkMenu.class, "display").get(menu);
		TestAccess.waitForScreen(canvas, 1);
		assertEquals(1, top().getId());
	}

	@After
	public void stop() {
		// Also run inside theNextStartReadsTheSavedFavourites, so the old canvas is unhooked and
		// disposed before a new MIDlet builds its own.
		canvas.getRoot().setListener(null);
		canvas.dispose();
	}

	// ---------------------------------------------------------------- helpers

	private void call(String name, int[] args) throws Exception {
		TestAccess.call(canvas, name, args);
	}

	private void key(int code) throws Exception {
		TestAccess.key(canvas, code);
	}

	private void keys(int code, int times) throws Exception {
		TestAccess.keys(canvas, code, times);
	}

	private void tap(Widget w) throws Exception {
		TestAccess.tap(canvas, w);
	}

	private RootWidget top() {
		return canvas.getCurrent();
	}

	/**
	 * Looks a widget up by screen id, then child id. On screen 1 the helpers use child 4 as the
	 * list, 11 as the title button and 8 as the scroll bar.
	 */
	private Widget item(int screen, int id) {
		return canvas.findById(screen).findChildById(id);
	}

	private ListScreenItem list() {
		return (ListScreenItem) item(1, 4);
	}

	/** The list's rows: its children after the background. */
	private int rows() {
		// Subtracting the background means 57 rows are 57 drinks. An empty favourites list still
		// counts one row, the placeholder with id 16.
		return list().getChildren().size() - 1;
	}

	private String title() {
		return (String) ((Button) item(1, 11)).getContent();
	}

	private Drink[] drinks() throws Exception {
		// The menu's private array, so tests can read and set each drink's selected flag and
		// picture fields directly.
		return (Drink[]) field(DrinkMenu.class, "drinks").get(menu);
	}

	/** How far a list is scrolled: its top minus its first entry's top. */
	private static int scrolled(ListScreenItem l) {
		// Zero when unscrolled and positive once the content has moved up; for example, a list top
		// of 40 and a first-entry top of -60 give 100.
		return l.getBounds().y - l.getFirst().getBounds().y;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void startListsEveryDrinkUnderTheTitle() throws Exception {
		assertEquals("ALL DRINKS", title());
		// All 57 drinks are listed, and drink ids start at 10001.
		assertEquals(57, rows());
		Widget first = list().getFirst();
		assertEquals(10001, first.getId());
		assertEquals("ALLEGRIA", ((Drink) ((Button) first).getContent()).name);
		assertTrue(item(1, 8).isVisible());
		// Samples two pixels on the first row's centre line, at x 20 and x 200, and compares only
		// their RGB.
		Image shot = TestAccess.paint(canvas);
		int[] px = new int[2];
		shot.getRGB(px, 0, 1, 20, first.getBounds().getCenterY(), 1, 1); // the drink's picture
		shot.getRGB(px, 1, 1, 200, first.getBounds().getCenterY(), 1, 1); // right of its name
		// The alpha byte is masked off before comparing.
		assertEquals(0xC08040, px[0] & 0xFFFFFF);
		assertEquals(0x3E005E, px[1] & 0xFFFFFF);
	}

	@Test
	public void leftRightAndTheArrowsCycleTheCategories() throws Exception {
		// -4 is the code SolitaireOnlineTest names RIGHT; one step from ALL DRINKS reaches LONG
		// DRINKS.
		key(-4);
		assertEquals("LONG DRINKS", title());
		int longDrinks = 0;
		// The expected count is every drink whose sizeIds contain 12, so the list is checked
		// against the data rather than a fixed number.
		for (int i = 0; i < 57; i++) {
			longDrinks += IntArrays.indexOf(drinks()[i].sizeIds, 12) >= 0 ? 1 : 0;
		}
		assertEquals(longDrinks, rows());
		key(52); // '4'
		assertEquals("ALL DRINKS", title());
		// Left from ALL DRINKS wraps round to FAVOURITES. With nothing saved, it holds only the
		// placeholder 16 and the scroll bar is hidden.
		key(LEFT); // wraps to the favourites, none yet
		assertEquals("FAVOURITES", title());
		assertEquals(1, rows());
		assertEquals(16, list().getFirst().getId());
		assertFalse(item(1, 8).isVisible());
		// Tapping widget 10 takes the same step as the right key, from FAVOURITES to ALL DRINKS.
		tap(item(1, 10));
		assertEquals("ALL DRINKS", title());
	}

	/** Waits (up to 20 s) for the tick that brings the bar's thumb to the list's scroll offset. */
	private static void thumbFollows(ListScreenItem list, ScrollBarItem bar) throws Exception {
		// Polls every 20 ms for at most 1000 rounds and returns quietly on timeout, leaving the
		// caller's assertEquals to report any mismatch.
		for (int i = 0; i < 1000 && bar.getPosition() != scrolled(list); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void theFocusAndTheScrollBarScrollTheList() throws Exception {
		// Ten downs from the first row select the eleventh drink, id 10011, which lies far enough
		// down that the list must scroll.
		keys(DOWN, 10);
		assertEquals(10011, list().getSelected().getId());
		assertTrue(scrolled(list()) > 0);
		ScrollBarItem bar = (ScrollBarItem) item(1, 8);
		thumbFollows(list(), bar); // the menu's next tick moves the thumb
		assertEquals(scrolled(list()), bar.getPosition());
		int x = bar.getBounds().getCenterX();
		// Dragging from the bar's top to its bottom scrolls the list to its end, so the last row's
		// bottom meets the list's bottom. The thumb matches the offset at once, with no waiting
		// for a tick.
		call("pointerPressed", new int[] { x, bar.getBounds().y });
		call("pointerDragged", new int[] { x, bar.getBounds().getBottom() });
		call("pointerReleased", new int[] { x, bar.getBounds().getBottom() });
		assertEquals(list().getLast().getBounds().getBottom(), list().getBounds().getBottom());
		assertEquals(scrolled(list()), bar.getPosition());
	}

	@Test
	public void fireOnADrinkOpensItsRecipe() throws Exception {
		// Three downs select the fourth drink; fire opens recipe screen 101, with the name in 105
		// and text list 102 running from a picture to widget 103.
		keys(DOWN, 3);
		key(FIRE);
		assertEquals(101, top().getId());
		assertEquals("BLOODY MARY", ((Button) top().findChildById(105)).getContent());
		ListScreenItem text = (ListScreenItem) top().findChildById(102);
		assertTrue(((Button) text.getFirst()).getContent() instanceof Image); // the picture, i1
		assertEquals(103, text.getLast().getId());
		// On a screen 240 pixels wide, as sizeChanged is given below, the back button 7 starts 60
		// pixels from the right edge.
		assertEquals(240 - 60, top().findChildById(7).getBounds().x); // Back sized by its own image
	}

	@Test
	public void fireOnTheRecipeAddsAndRemovesAFavourite() throws Exception {
		// The first fire opens the first drink's recipe; the second asks to add it (screen 30).
		key(FIRE);
		key(FIRE);
		assertEquals(30, top().getId());
		// Down moves to the second answer, no, which returns to recipe 101 and leaves the drink
		// unmarked.
		key(DOWN);
		key(FIRE); // no
		assertEquals(101, top().getId());
		assertFalse(drinks()[0].selected);
		key(FIRE);
		// Fire, then fire on the first answer, yes, confirms on screen 401 and sets
		// drinks[0].selected.
		key(FIRE); // yes
		assertEquals(401, top().getId());
		assertTrue(drinks()[0].selected);
		key(FIRE); // ok
		// Right soft leaves the recipe and left wraps to FAVOURITES, which now lists the drink as
		// 10001.
		key(RIGHT_SOFT);
		key(LEFT);
		assertEquals("FAVOURITES", title());
		assertEquals(10001, list().getFirst().getId());
		key(FIRE);
		key(FIRE);
		// On a drink that is already a favourite the question is screen 31; firing its first
		// answer clears the flag and refreshes the list back to the placeholder.
		assertEquals(31, top().getId());
		key(FIRE);
		assertEquals(401, top().getId());
		assertFalse(drinks()[0].selected);
		assertEquals(16, list().getFirst().getId()); // the favourites list was refreshed
	}

	@Test
	public void leftSoftShowsTheInstructions() throws Exception {
		// Left soft opens screen 41, with title 304, text 301 and bar 303. Two downs must scroll
		// the text, and five ups must bring it back to offset 0 without passing the top.
		key(LEFT_SOFT);
		assertEquals(41, top().getId());
		assertEquals("INSTRUCTIONS", ((Button) top().findChildById(304)).getContent());
		ListScreenItem text = (ListScreenItem) top().findChildById(301);
		keys(DOWN, 2);
		assertTrue(scrolled(text) > 0);
		thumbFollows(text, (ScrollBarItem) top().findChildById(303));
		assertEquals(scrolled(text), ((ScrollBarItem) top().findChildById(303)).getPosition());
		keys(UP, 5);
		assertEquals(0, scrolled(text));
	}

	@Test
	public void rightSoftGoesBack() throws Exception {
		// Instructions opened from a recipe go back to that recipe (101), and tapping 7 there
		// returns to the list screen 1.
		key(FIRE);
		key(LEFT_SOFT);
		assertEquals(41, top().getId());
		key(RIGHT_SOFT);
		assertEquals(101, top().getId());
		tap(top().findChildById(7));
		assertEquals(1, top().getId());
	}

	@Test
	public void quitAsksThenSavesTheFavourites() throws Exception {
		// Marks the third drink as a favourite directly in the array, bypassing the UI.
		drinks()[2].selected = true;
		key(RIGHT_SOFT);
		// Right soft on the list asks to quit (screen 32); down, then fire, answers no.
		assertEquals(32, top().getId());
		key(DOWN);
		key(FIRE); // no
		assertEquals(1, top().getId());
		key(RIGHT_SOFT);
		key(FIRE); // yes
		// Record 1 holds one byte per drink: 1 at index 2 for the marked drink and 0 for the
		// unmarked first one.
		RecordStore rs = RecordStore.openRecordStore("drinks.conf", false);
		byte[] flags = rs.getRecord(1);
		rs.closeRecordStore();
		assertEquals(57, flags.length);
		assertEquals(1, flags[2]);
		assertEquals(0, flags[0]);
	}

	@Test
	public void theNextStartReadsTheSavedFavourites() throws Exception {
		// Replaces the defaults with only drink 5 flagged, then restarts through stop() and
		// startMidlet(), so the new menu must read the record.
		RecordStore rs = RecordStore.openRecordStore("drinks.conf", false);
		assertEquals(57, rs.getRecord(1).length); // the first start wrote the defaults
		byte[] flags = new byte[57];
		flags[5] = 1;
		rs.setRecord(1, flags, 0, 57);
		rs.closeRecordStore();
		stop();
		startMidlet();
		assertTrue(drinks()[5].selected);
		assertFalse(drinks()[0].selected);
	}

	@Test
	public void aSizeChangeIsConsumedAtTheRoot() throws Exception {
		RootWidget main = top();
		// Shrinking to 240x300 sets the static size-changed flag. Returning to 240x320 must keep
		// the same root and all 57 rows rather than rebuild the menu.
		call("sizeChanged", new int[] { 240, 300 });
		assertTrue(Display2.hasSizeChanged());
		call("sizeChanged", new int[] { 240, 320 });
		assertSame(main, top());
		assertEquals(57, rows());
	}

	// ---------------------------------------------------------------- faults

	@Test
	public void aDrinkWithoutAPictureGetsTheDefaultRowHeight() throws Exception {
		// Gives the second drink an unloaded picture path and no image; right then left rebuilds
		// ALL DRINKS without it.
		drinks()[1].imagePath = "/none.png";
		drinks()[1].image = null;
		key(-4);
		key(LEFT);
		assertEquals(57, rows());
		// fireFont1 is static, hence get(null). Child 2 is the second drink (the background is
		// child 0), and its height is 2*(font+5); a 15-pixel font gives 40.
		int font = ((BitmapFont) field(DrinkMenu.class, "fireFont1").get(null)).getHeight();
		assertEquals(2 * (font + 5), ((Widget) list().getChildren().elementAt(2)).getBounds().height);
	}

	@Test
	public void aRecipeThatFitsStaysWhereItIsOnUpAndDown() throws Exception {
		// The first recipe fits inside its list, since its last line ends above the list's bottom,
		// so neither down nor up may scroll it.
		key(FIRE);
		ListScreenItem text = (ListScreenItem) top().findChildById(102);
		assertTrue(text.getLast().getBounds().getBottom() < text.getBounds().getBottom());
		key(DOWN);
		assertEquals(0, scrolled(text));
		key(UP);
		assertEquals(0, scrolled(text));
	}
}
