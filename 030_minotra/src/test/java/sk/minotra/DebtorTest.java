/*
 * Drives the debt-list MIDlet through its canvas. Each test boots the emulator with debt.conf
 * deleted and launches Debtor. It reads the controller, canvas and debts vector by reflection,
 * sends keys and taps, then checks the top screen's id and the stored entries. launch must run
 * before any helper, and a test that calls stop part-way must launch again before touching the
 * canvas.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.TestAccess.deleteStore;
import static sk.minotra.TestAccess.field;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.a.ui.TextInputScreen;
import sk.minotra.storage.LevelLoader;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.ListScreenItem;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.ScrollBarItem;
import sk.minotra.ui.TextEditor;
import sk.minotra.ui.Widget;

/**
 * The jobs of the debt list, started as the suite starts Debtor and driven through its canvas.
 */
public class DebtorTest {
	/**
	 * These are the canvas key codes TestAccess.key sends; the keypad test sends digits and '#' as
	 * their char values instead.
	 */
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, CLEAR = -8;

	private DebtorController controller;
	private Display2 canvas;

	@Before
	public void start() throws Exception {
		EmulatorBoot.boot();
		// With the store gone, the list starts with only the add row, which startShowsTheList
		// checks as first equals last.
		deleteStore("debt.conf");
	}

	/** Starts Debtor as the suite does and waits for the main screen. */
	private void launch() throws Exception {
		Debtor midlet = new Debtor();
		midlet.startApp();
		controller = (DebtorController) field(Debtor.class, "controller").get(midlet);
		canvas = (Display2) field(DebtorController.class, "canvas").get(controller);
		TestAccess.waitForScreen(canvas, 1);
		assertEquals(1, top().getId());
	}

	@After
	public void stop() {
		// Two tests call stop part-way and then launch a fresh Debtor, so this canvas's root is
		// detached from its listener before the canvas is disposed.
		canvas.getRoot().setListener(null);
		canvas.dispose();
	}

	// ---------------------------------------------------------------- helpers

	private void key(int code) throws Exception {
		TestAccess.key(canvas, code);
	}

	private void tap(Widget w) throws Exception {
		TestAccess.tap(canvas, w);
	}

	private RootWidget top() {
		return canvas.getCurrent();
	}

	private ListScreenItem list() {
		return (ListScreenItem) canvas.findById(1).findChildById(4);
	}

	private Vector debts() throws Exception {
		// Element 0 is the add row's entry, so an empty list has size 1 and the first added debt
		// is element 1.
		return (Vector) field(DebtorController.class, "debts").get(controller);
	}

	private DebtEntry debt(int i) throws Exception {
		return (DebtEntry) debts().elementAt(i);
	}

	private TextEditor editor(int id) {
		return (TextEditor) top().findChildById(id);
	}

	private String text(int id) {
		return (String) ((Button) top().findChildById(id)).getText();
	}

	/** Adds a debt through the add menu (I owe: 604, owe me: 605) and the edit dialog's yes. */
	private void add(boolean iOwe, String person, String note, String amount) throws Exception {
		// The add row is the list's first entry. In the menu it opens, I OWE comes first, so one
		// DOWN picks OWE ME.
		tap(list().getFirst());
		if (!iOwe) {
			key(DOWN);
		}
		key(FIRE);
		editor(402).setText(person);
		editor(403).setText(note);
		editor(404).setText(amount);
		tap(top().findChildById(23));
	}

	/** A bar shows its thumb (has something to scroll) when the thumb has a height. */
	private static boolean thumbShown(Widget bar) {
		// ScrollBarItem.update gives a zero height only to a disabled bar; with an empty range the
		// thumb fills the bar. So false here means the bar was disabled.
		return ((ScrollBarItem) bar).getThumb().getBounds().height > 0;
	}

	/** Waits (up to 20 s) for the canvas's tick to bring the bar to the list's scroll offset. */
	private void ticks(ListScreenItem list, ScrollBarItem bar) throws Exception {
		// The offset is how far the first entry's top lies above the list's top, so it grows as
		// the list scrolls down. 1000 tries of 20 ms give the 20 s.
		for (int i = 0; i < 1000 && bar.getPosition() != list.getBounds().y - list.getFirst().getBounds().y; i++) {
			Thread.sleep(20);
		}
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void startShowsTheListWithTheAddRowAndSoftKeys() throws Exception {
		launch();
		assertEquals("[ADD NEW]", ((DebtEntry) ((Button) list().getFirst()).getContent()).name);
		assertEquals(list().getFirst(), list().getLast());
		assertFalse(thumbShown(canvas.findById(1).findChildById(8))); // everything fits
		assertEquals(10001, list().getSelected().getId());
	}

	@Test
	public void addMenuOpensTheEditDialogAndYesStoresTheDebt() throws Exception {
		launch();
		key(FIRE);
		assertEquals(600, top().getId());
		assertEquals("I OWE", text(604));
		assertEquals("OWE ME", text(605));
		key(FIRE);
		assertEquals(401, top().getId());
		editor(402).setText("ann");
		editor(403).setText("lunch");
		editor(404).setText("12.5");
		// Three DOWNs move the focus from person (402) past note (403) and amount (404) to yes.
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(FIRE); // yes
		assertEquals(1, top().getId());
		assertEquals(2, debts().size());
		assertEquals("ANN", debt(1).name);
		assertEquals("LUNCH", debt(1).note);
		// I OWE stores a negative debt with the sign on both parts, so 12.5 becomes -12 units and
		// -50 cents.
		assertEquals(-12, debt(1).amount);
		assertEquals(-50, debt(1).cents);
		assertEquals(((Button) list().getLast()).getContent(), debt(1));
	}

	@Test
	public void editDialogKeepsAnIncompleteDebtAndNoCloses() throws Exception {
		launch();
		add(false, "", "gift", "5");
		assertEquals(401, top().getId()); // no person: stays open
		editor(402).setText("bob");
		editor(404).setText(".5");
		tap(top().findChildById(23));
		assertEquals(401, top().getId()); // no whole part before the '.'
		tap(top().findChildById(24));
		assertEquals(1, top().getId());
		assertEquals(1, debts().size());
	}

	@Test
	public void keypadTypesMultiTapLettersAndMovesBetweenFields() throws Exception {
		launch();
		key(FIRE);
		key(FIRE);
		key('5'); // j
		key('6');
		key('6');
		key('6'); // o
		// The first '#' turns capitals on and the second turns them off, so the later '2' types a
		// lower-case a. CLEAR removes the D typed in between.
		key('#');
		key('3'); // D
		key(CLEAR);
		key('3');
		key('3'); // E
		key('#');
		key(LEFT);
		key(LEFT);
		key('2'); // a, in front of "oE"
		assertEquals("jaoE", editor(402).getText());
		key(DOWN);
		assertTrue(editor(403).isActive());
		key(DOWN);
		key('1');
		key('2');
		key('0');
		key('0'); // the second 0 turns into '.'
		key('5');
		assertEquals("12.5", editor(404).getText());
	}

	@Test
	public void aKeyOnAFullFieldChangesNoCharacter() throws Exception {
		launch();
		key(FIRE);
		key(FIRE);
		editor(402).setText("ann from the corner"); // 19 characters: the field is full
		key('2');
		key('2');
		assertEquals("ann from the corner", editor(402).getText());
	}

	@Test
	public void tapOnAFieldOpensTheKeyboardWhoseOkWritesTheText() throws Exception {
		launch();
		key(FIRE);
		key(FIRE);
		editor(403).setText("tea");
		tap(editor(403));
		TextInputScreen keyboard = (TextInputScreen) top();
		assertEquals(408, keyboard.getId());
		assertEquals("tea", keyboard.getText());
		keyboard.setText("coffee");
		tap(keyboard.findChildById(7)); // OK
		assertEquals(401, top().getId());
		assertEquals("coffee", editor(403).getText());
	}

	@Test
	public void selectingADebtAsksAndYesDeletesIt() throws Exception {
		launch();
		add(true, "ann", "taxi", "3");
		add(false, "bob", "book", "4");
		// One DOWN reaches ANN, and BOB being left as element 1 afterwards shows that the
		// selection was back on the add row.
		key(DOWN);
		key(FIRE);
		assertEquals(26, top().getId());
		tap(top().findChildById(24)); // no
		assertEquals(3, debts().size());
		key(FIRE);
		key(FIRE); // yes has the focus, the question does not take it
		assertEquals(1, top().getId());
		assertEquals(2, debts().size());
		assertEquals("BOB", debt(1).name);
		// The children include the list's background, hence the minus one; the two rows left are
		// the add row and BOB.
		assertEquals(2, list().getChildren().size() - 1);
	}

	@Test
	public void leftSoftKeyOpensTheInstructionsMenuAndBackCloses() throws Exception {
		launch();
		key(LEFT_SOFT);
		assertEquals(600, top().getId());
		assertEquals("INSTRUCTIONS", text(602));
		assertEquals("TOTALS", text(603));
		key(LEFT_SOFT); // back
		assertEquals(1, top().getId());
	}

	@Test
	public void instructionsPageWrapsTheTextAndScrollsWithTheBar() throws Exception {
		launch();
		key(LEFT_SOFT);
		key(FIRE);
		assertEquals(27, top().getId());
		ListScreenItem text = (ListScreenItem) top().findChildById(301);
		ScrollBarItem bar = (ScrollBarItem) top().findChildById(303);
		assertTrue(text.getChildren().size() > 10);
		assertTrue(thumbShown(bar));
		// The wrapped lines take no selection, so DOWN scrolls the text by a quarter of the list's
		// height instead of moving a selection.
		key(DOWN);
		ticks(text, bar);
		int offset = text.getBounds().y - text.getFirst().getBounds().y;
		assertEquals(text.getBounds().height / 4, offset);
		assertEquals(offset, bar.getPosition());
		key(LEFT_SOFT);
		assertEquals(1, top().getId());
	}

	@Test
	public void theInstructionsBarDraggedRightAfterTheTextScrolledMovesTheTextFromWhereItIs() throws Exception {
		launch();
		key(LEFT_SOFT);
		key(FIRE);
		for (int i = 0; i < 1000 && top().getState() != 0; i++) { // shown
			Thread.sleep(20);
		}
		// Because the bar is synced only by the single update call below, it already shows the
		// scrolled offset when the press comes. The press must then move the text from that
		// offset.
		canvas.dispose(); // the canvas's tick stops; one tick is run by hand below
		Thread.sleep(300);
		ListScreenItem text = (ListScreenItem) top().findChildById(301);
		ScrollBarItem bar = (ScrollBarItem) top().findChildById(303);
		key(DOWN);
		java.lang.reflect.Method tick = Widget.class.getDeclaredMethod("update", new Class[0]);
		tick.setAccessible(true);
		tick.invoke(top(), new Object[0]);
		assertEquals(text.getBounds().height / 4, bar.getPosition());
		// A press at the bar's top edge puts the thumb's centre above the bar. y - b.y - height /
		// 2 is negative, setPosition clamps the result, and the text scrolls back by the whole
		// offset.
		TestAccess.call(canvas, "pointerPressed", new int[] { bar.getBounds().getCenterX(), bar.getBounds().y });
		assertEquals(0, bar.getPosition());
		assertEquals(text.getBounds().y, text.getFirst().getBounds().y);
	}

	@Test
	public void totalsShowWhatIsOwedEachWayAndTheBalance() throws Exception {
		launch();
		add(false, "ann", "rent", "2.7");
		add(false, "bob", "tip", "0.5");
		add(true, "cid", "bus", "3.5");
		add(true, "dan", "gum", "0.25");
		key(LEFT_SOFT);
		key(DOWN);
		key(FIRE);
		assertEquals(9, top().getId());
		assertEquals("OWE ME:", text(501));
		assertEquals("3.20", text(504));
		assertEquals("I OWE:", text(502));
		assertEquals("-3.75", text(505));
		assertEquals("-0.55", text(506));
		key(FIRE); // yes closes
		assertEquals(1, top().getId());
	}

	// Yes is tried by hand only: notifyDestroyed would hand the shared emulator back to its launcher.
	@Test
	public void rightSoftKeyAsksBeforeQuitting() throws Exception {
		launch();
		key(RIGHT_SOFT);
		assertEquals(25, top().getId());
		tap(top().findChildById(24));
		assertEquals(1, top().getId());
	}

	@Test
	public void debtsAreStoredAndLoadedAtTheNextStart() throws Exception {
		launch();
		// ".05" is 5 cents, so the entry is stored with both parts negative, as I OWE requires.
		add(true, "ann", "taxi", "12.05");
		stop();
		launch();
		assertEquals(2, debts().size());
		assertEquals("ANN", debt(1).name);
		assertEquals(-12, debt(1).amount);
		assertEquals(-5, debt(1).cents);
	}

	@Test
	public void keysAndTheBarScrollALongList() throws Exception {
		launch(); // nine debts go into the store, then the list starts with them
		for (int i = 1; i <= 9; i++) {
			// The entries go straight into the controller's vector and are saved with LevelLoader
			// instead of through the dialog. The relaunch then loads ten rows, counting the add
			// row.
			debts().addElement(new DebtEntry("P" + i, "N", i, 0));
		}
		new LevelLoader("debt.conf", controller).save();
		stop();
		launch();
		ScrollBarItem bar = (ScrollBarItem) canvas.findById(1).findChildById(8);
		assertTrue(thumbShown(bar));
		// Nine DOWNs take the selection from the add row to the ninth debt. showSelected scrolls
		// until that row's bottom meets the list's bottom.
		for (int i = 0; i < 9; i++) {
			key(DOWN);
		}
		ticks(list(), bar);
		int offset = list().getBounds().y - list().getFirst().getBounds().y;
		assertEquals(list().getLast().getBounds().getBottom(), list().getBounds().getBottom());
		assertEquals(offset, bar.getPosition());
		// The press lands on the bar's last pixel row, and the drag goes to its top edge. There
		// the position computed is negative and is clamped to 0, and the list returns to its first
		// entry.
		TestAccess.call(canvas, "pointerPressed", new int[] { bar.getBounds().getCenterX(), bar.getBounds().getBottom() - 1 });
		TestAccess.call(canvas, "pointerDragged", new int[] { bar.getBounds().getCenterX(), bar.getBounds().y });
		assertEquals(0, bar.getPosition());
		assertEquals(list().getBounds().y, list().getFirst().getBounds().y);
	}
}
