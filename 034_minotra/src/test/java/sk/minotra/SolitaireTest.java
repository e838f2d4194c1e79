/*
 * Drives the whole solitaire program through its canvas, as a user would, and checks the screens
 * and the game model after each step. Each test starts from a booted emulator with the board art
 * reset and the program's record stores deleted, so scores and saved games from one test cannot
 * reach the next. Keys go to the canvas through TestAccess, taps go through its pointer methods,
 * and the current screen is recognised by the id of the top RootWidget on the Display2 stack. The
 * SolitaireGame being checked is the live model held by the board widget, so direct writes to its
 * arrays set up positions that the keys then act on.
 */
package sk.minotra;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.a.ui.ImageViewerScreen;
import sk.minotra.gui.ScrollWidget;
import sk.minotra.score.Progress;
import sk.minotra.score.ScoreEntry;
import sk.minotra.storage.LevelLoader;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.TextComponent;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;
import sk.minotra.util.CardUtils;

/**
 * The jobs of the solitaire, started as the suite starts it and driven through its canvas.
 */
public class SolitaireTest {
	/**
	 * -6 and -7 are Display2's soft-key codes, which RootWidget.fireSoftKey binds to a screen's
	 * left and right buttons; -5 is Display2.selectKeyCode, so it counts as fire even when the
	 * game action differs. The other codes reach screens through the canvas's game actions.
	 */
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	private static final String[] STORES = { "solitaire.scores", "gallery.conf", "solitaire1.conf", "solitaire2.conf", "solitaire3.conf" };

	private Solitaire midlet;
	private Display2 display;

	@Before
	public void boot() throws Exception {
		EmulatorBoot.boot();
		// the board's card size is measured when its art is first loaded, once a program run
		java.lang.reflect.Field art = BoardRenderer.class.getDeclaredField("backgroundImage");
		// The null target in set works because the field is static; clearing it makes the next
		// board load measure the card size again.
		art.setAccessible(true);
		art.set(null, null);
		// A store that does not exist throws, and that is ignored, so the first test of a run also
		// starts clean.
		for (int i = 0; i < STORES.length; i++) {
			try {
				RecordStore.deleteRecordStore(STORES[i]);
			} catch (Exception e) {
			}
		}
	}

	@After
	public void stop() {
		// The quit test ends the MIDlet itself and leaves controller null, so there is nothing
		// left to destroy.
		if (Solitaire.controller != null) {
			midlet.destroyApp(true);
		}
	}

	// ---------------------------------------------------------------- helpers

	private Display2 canvas() {
		// Read from the controller each time rather than cached, so it follows the controller that
		// is running now.
		return Solitaire.controller.getCanvas();
	}

	private RootWidget top() {
		// The last root pushed with show, or the base root when the stack holds only that.
		return canvas().getCurrent();
	}

	private void call(String name, int[] args) throws Exception {
		TestAccess.call(display, name, args);
	}

	private void keys(int[] codes) throws Exception {
		TestAccess.keys(display, codes);
	}

	private void key(int code) throws Exception {
		keys(new int[] { code });
	}

	/**
	 * A press and release at one point, which Button treats as a tap that fires it.
	 */
	private void tap(int x, int y) throws Exception {
		call("pointerPressed", new int[] { x, y });
		call("pointerReleased", new int[] { x, y });
	}

	private void tapCentre(Widget w) throws Exception {
		TestAccess.tap(display, w);
	}

	private void waitForTop(int id) throws Exception {
		// Polls for up to 400 x 50 ms = 20 s, because roots can be pushed from the canvas's tick
		// thread; the assert after the loop reports the id seen if the wait ran out.
		for (int i = 0; i < 400 && top().getId() != id; i++) {
			Thread.sleep(50);
		}
		assertEquals(id, top().getId());
	}

	/** Starts the MIDlet, answers the sound question and skips the intro. */
	private void startToMainMenu(boolean sound) throws Exception {
		midlet = new Solitaire();
		midlet.startApp();
		// The sound question is answered with the left soft key for yes and the right one for no.
		display = TestAccess.toSolitaireTitleMenu(sound ? LEFT_SOFT : RIGHT_SOFT);
	}

	/** From the main menu into a game of the given difficulty (0 to 2). */
	private SolitaireGame play(int level) throws Exception {
		// Fire on the main menu opens the difficulty menu (id 20); each DOWN moves its selection
		// one entry, and fire deals a game on the board screen (id 10000).
		key(FIRE);
		assertEquals(20, top().getId());
		for (int i = 0; i < level; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertEquals(10000, top().getId());
		return board().getModel();
	}

	private SolitaireCanvas board() {
		return (SolitaireCanvas) top().findChildById(2);
	}

	private static int count(int[] pile) {
		return CardUtils.countCards(pile);
	}

	/** The waste: the face-up cards of the stock. */
	static int waste(SolitaireGame s) {
		int n = 0;
		for (int i = 0; i < 24; i++) {
			// Face-down cards are stored negated, so only positive, non-empty entries are face up;
			// a stock holding 3 positive codes and 21 negative ones gives 3.
			if (s.stock[i] != CardUtils.EMPTY && s.stock[i] > 0) {
				n++;
			}
		}
		return n;
	}

	/** The waste's top card: the first face-up card of the stock. */
	private static int wasteTop(SolitaireGame s) {
		// The first face-up card by index, not the one drawn last.
		for (int i = 0; i < 24; i++) {
			if (s.stock[i] != CardUtils.EMPTY && s.stock[i] > 0) {
				return s.stock[i];
			}
		}
		return CardUtils.EMPTY;
	}

	private static Progress storedProgress() {
		Progress p = new Progress();
		assertTrue(new LevelLoader("solitaire.scores", p).load());
		return p;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void startAsksForSoundThenShowsIntroAndMainMenu() throws Exception {
		startToMainMenu(true);
		assertTrue(GameController.settings.sound.isEnabled());
	}

	@Test
	public void playDealsAKlondikeGameAndPaintsTheBoard() throws Exception {
		startToMainMenu(false);
		SolitaireGame s = play(1);
		assertEquals(1, s.getDrawCount());
		for (int c = 0; c < 7; c++) {
			// Column c holds c + 1 cards and only its last, at index c, is face up; column 3 has 4
			// cards with index 3 positive.
			assertEquals(c + 1, count(s.tableau[c]));
			assertTrue(s.tableau[c][c] > 0);
		}
		assertTrue(s.hasHiddenStock());
		key(FIRE); // draw three from the stock
		assertEquals(3, waste(s));
		javax.microedition.lcdui.Image shot = TestAccess.paint(canvas());
		int[] px = new int[1];
		int[] bg = new int[1];
		shot.getRGB(px, 0, 1, 1, 60, 1, 1); // background between the piles
		javax.microedition.lcdui.Image.createImage("/bg.png").getRGB(bg, 0, 1, 1, 60, 1, 1);
		assertEquals(bg[0], px[0]);
		// The card back is compared 6 pixels right and 8 down of its own corner: canvas (10, 20)
		// against cardBg.png (4, 12).
		shot.getRGB(px, 0, 1, 10, 20, 1, 1); // the stock's card back
		javax.microedition.lcdui.Image.createImage("/cardBg.png").getRGB(bg, 0, 1, 4, 12, 1, 1);
		assertEquals(bg[0], px[0]);
	}

	@Test
	public void keysAndTouchMoveCards() throws Exception {
		startToMainMenu(false);
		SolitaireGame s = play(0);
		// a tap on the lower part of the stock draws (the top row is as tall as a card)
		tap(10, 8 + 35);
		// Level 0 draws one card at a time.
		assertEquals(1, waste(s));
		// touch: drag a red queen from column 2 onto a black king in column 1
		for (int c = 0; c < 3; c++) {
			for (int i = 0; i < 19; i++) {
				s.tableau[c][i] = CardUtils.EMPTY;
			}
		}
		// With suit (code - 1) / 13, code 13 is the king of suit 0, 25 the queen of suit 1 and 39
		// the king of suit 2; suits 0 and 2 share a colour, so the queen fits on both kings.
		s.tableau[0][0] = 13;
		s.tableau[1][0] = 25;
		s.tableau[2][0] = 39;
		// x = 3 + 33 + 10 = 46 presses inside the second column, where the queen lies.
		call("pointerPressed", new int[] { 3 + 33 + 10, 80 });
		assertEquals(1, s.getHandSize());
		call("pointerDragged", new int[] { 15, 90 });
		call("pointerReleased", new int[] { 15, 90 });
		assertEquals(25, s.tableau[0][1]);
		assertEquals(0, s.getHandSize());
		// keys: down to the queen, fire picks it up, right twice and fire drops it on the other king
		keys(new int[] { DOWN, FIRE });
		assertEquals(1, s.getHandSize());
		keys(new int[] { RIGHT, RIGHT });
		Thread.sleep(1100);
		keys(new int[] { FIRE });
		// The queen has moved from the first king to the king in the third column.
		assertEquals(25, s.tableau[2][1]);
		assertEquals(CardUtils.EMPTY, s.tableau[0][1]);
	}

	@Test
	public void hudShowsScoreTimeAndUndoState() throws Exception {
		startToMainMenu(false);
		SolitaireGame s = play(0);
		key(FIRE);
		RootWidget b = top();
		// the canvas's ticks, on its own thread, count the time and refresh the bar
		for (int i = 0; i < 400 && "T0".equals(((Button) b.findChildById(7)).getContent()); i++) {
			Thread.sleep(50);
		}
		// Child 6 shows "S" with the score, child 7 "T" with the seconds, and child 3 is a sprite
		// button whose frame is read.
		assertEquals("S" + s.getScore(), ((Button) b.findChildById(6)).getContent());
		String time = (String) ((Button) b.findChildById(7)).getContent();
		assertTrue(time.startsWith("T") && Integer.parseInt(time.substring(1)) >= 1);
		assertEquals(0, ((javax.microedition.lcdui.game.Sprite) ((Button) b.findChildById(3)).getContent()).getFrame());
	}

	@Test
	public void leftSoftKeyUndoesTheLastMove() throws Exception {
		startToMainMenu(false);
		SolitaireGame s = play(0);
		key(FIRE);
		assertEquals(1, waste(s));
		key(LEFT_SOFT);
		assertEquals(0, waste(s));
		// The undone draw leaves nothing more to take back.
		assertFalse(s.hasPendingAction());
	}

	@Test
	public void inGameMenuSavesAndTheGameResumesFromTheMainMenu() throws Exception {
		startToMainMenu(false);
		SolitaireGame s = play(0);
		key(FIRE);
		key(RIGHT_SOFT);
		assertEquals(601, top().getId());
		// The third entry of the in-game menu (id 601) goes back to the board.
		keys(new int[] { DOWN, DOWN, FIRE }); // resume
		assertEquals(10000, top().getId());
		key(FIRE);
		int waste0 = wasteTop(s);
		key(RIGHT_SOFT); // saves again: the second draw must be kept
		key(FIRE); // main menu
		assertEquals(20000, top().getId());
		// Dealing again scrambles the live model, so the two asserts below hold only if play loads
		// the game saved by the last right soft key.
		s.deal(0);
		s = play(0);
		assertEquals(2, waste(s));
		assertEquals(waste0, wasteTop(s));
	}

	@Test
	public void restartDealsANewGame() throws Exception {
		startToMainMenu(false);
		SolitaireGame s = play(0);
		key(FIRE);
		// The second entry of the in-game menu deals a new game instead of resuming.
		keys(new int[] { RIGHT_SOFT, DOWN, FIRE });
		assertEquals(10000, top().getId());
		assertEquals(0, waste(s));
		assertTrue(s.hasHiddenStock());
		assertFalse(s.hasPendingAction());
	}

	@Test
	public void winShowsTheDialogThenTheResultAndUnlocksAGalleryImage() throws Exception {
		startToMainMenu(false);
		SolitaireGame s = play(0);
		for (int f = 0; f < 4; f++) {
			// Puts the queen of each suit on its foundation: f = 1 gives 1 * 13 + 12 = 25.
			s.foundations[f] = f * 13 + 12;
		}
		for (int c = 0; c < 7; c++) {
			for (int i = 0; i < 19; i++) {
				s.tableau[c][i] = CardUtils.EMPTY;
			}
		}
		// Draws until the stock has no face-down card, then empties it so only the two kings
		// remain in play.
		while (s.hasHiddenStock()) {
			key(FIRE);
		}
		for (int i = 0; i < 24; i++) {
			s.stock[i] = CardUtils.EMPTY;
		}
		s.tableau[0][0] = 13;
		s.tableau[1][0] = 26;
		keys(new int[] { DOWN, FIRE, FIRE, RIGHT, FIRE, FIRE }); // double fire sends a king home
		assertEquals(26, s.foundations[1]);
		s.foundations[2] = 39;
		s.foundations[3] = 52;
		// Foundations 2 and 3 are completed by hand; the win dialog (id 10) is pushed from the
		// ticks, hence the wait.
		waitForTop(10);
		key(FIRE);
		assertTrue(top() instanceof ImageViewerScreen);
		assertEquals(802, top().getId());
		assertNotNull(canvas().findById(701));
		// The board is gone from the stack and its save is deleted, while the result screen (701)
		// stays under the image viewer (802).
		assertEquals(null, canvas().findById(10000));
		assertFalse(new LevelLoader("solitaire1.conf", new SolitaireGame()).exists());
		sk.minotra.a.ui.ImageList gallery = new sk.minotra.a.ui.ImageList(new String[6]);
		assertTrue(new LevelLoader("gallery.conf", gallery).load());
		assertTrue(gallery.isChecked(0));
		key(FIRE); // back from the viewer to the result screen
		assertEquals(701, top().getId());
	}

	@Test
	public void nameEntryRecordsTheScoreAndShowsTheTable() throws Exception {
		startToMainMenu(false);
		// Sends the game-end message straight to the controller, with no game played.
		Solitaire.controller.onMessage(2, new int[] { 1, 345 });
		assertEquals(802, top().getId());
		key(FIRE);
		assertEquals(701, top().getId());
		key(FIRE); // the name field opens the keyboard
		assertEquals(901, top().getId());
		// Child 1 of the keyboard screen (901) is the group of key buttons; each key whose text
		// equals the next letter is tapped.
		Vector pad = ((WidgetGroup) top().findChildById(1)).getChildren();
		String name = "bob";
		for (int i = 0; i < name.length(); i++) {
			for (int k = 0; k < pad.size(); k++) {
				if (String.valueOf(name.charAt(i)).equals(((Button) pad.elementAt(k)).getText())) {
					tapCentre((Widget) pad.elementAt(k));
				}
			}
		}
		// Child 7 confirms and returns to the result screen, whose field 703 now holds the typed
		// name.
		tapCentre(top().findChildById(7)); // OK
		assertEquals(701, top().getId());
		assertEquals("bob", ((TextComponent) top().findChildById(703)).getText());
		key(RIGHT_SOFT);
		assertEquals(501, top().getId());
		Progress p = storedProgress();
		Vector table = p.getEntries(2);
		assertEquals(1, table.size());
		assertEquals("bob", ((ScoreEntry) table.elementAt(0)).name);
		assertEquals(345, ((ScoreEntry) table.elementAt(0)).moves);
		Vector rows = ((ScrollWidget) top().findChildById(705)).getChildren();
		// The table shows names upper-cased; cell 0 of a row is its rank, cell 1 the name.
		assertEquals("BOB", ((Button) rows.elementAt(1)).getContent());
	}

	@Test
	public void scoreTablesShowStoredScoresAfterARestart() throws Exception {
		// Stored before the MIDlet starts, so the table must come from the record store.
		TestAccess.storeSolitaireScore(3, "ann", 77);
		startToMainMenu(false);
		// The third main-menu entry opens screen 30, and the third entry there opens the score
		// table (501).
		keys(new int[] { DOWN, DOWN, FIRE });
		assertEquals(30, top().getId());
		keys(new int[] { DOWN, DOWN, FIRE });
		assertEquals(501, top().getId());
		Vector rows = ((ScrollWidget) top().findChildById(705)).getChildren();
		assertEquals("1", ((Button) rows.elementAt(0)).getContent());
		assertEquals("ANN", ((Button) rows.elementAt(1)).getContent());
		assertEquals("77", ((Button) rows.elementAt(2)).getContent());
		keys(new int[] { LEFT, RIGHT });
		key(LEFT_SOFT);
		assertEquals(20000, top().getId());
	}

	@Test
	public void infoShowsTheRulesAndScrolls() throws Exception {
		startToMainMenu(false);
		keys(new int[] { DOWN, FIRE });
		assertEquals(201, top().getId());
		ScrollWidget text = (ScrollWidget) top().findChildById(202);
		Widget first = (Widget) text.getChildren().elementAt(0);
		Widget second = (Widget) text.getChildren().elementAt(1);
		assertEquals("KLONDIKE", ((Button) first).getContent());
		assertEquals("SOLITAIRE", ((Button) second).getContent());
		// Both words share one row, so they have the same y; DOWN then scrolls the text up.
		assertEquals(first.getBounds().y, second.getBounds().y);
		int y = first.getBounds().y;
		key(DOWN);
		assertTrue(first.getBounds().y < y);
		key(LEFT_SOFT);
		assertEquals(20000, top().getId());
	}

	@Test
	public void aboutShowsTheLogoAndNameAndVersion() throws Exception {
		startToMainMenu(false);
		keys(new int[] { DOWN, DOWN, DOWN, FIRE });
		assertEquals(101, top().getId());
		assertTrue(((Button) top().findChildById(102)).getContent() instanceof javax.microedition.lcdui.Image);
		assertEquals(midlet.getAppProperty("MIDlet-Name") + ", " + midlet.getAppProperty("MIDlet-Version"),
				((Button) top().findChildById(104)).getContent());
		key(LEFT_SOFT);
		assertEquals(20000, top().getId());
	}

	@Test
	public void galleryPagesWithWrapAndGoesBack() throws Exception {
		startToMainMenu(false);
		keys(new int[] { DOWN, DOWN, DOWN, DOWN, FIRE });
		// Screen 801 starts on the first image, which shows its lock; LEFT from image 1 wraps
		// round to image 6.
		assertEquals(801, top().getId());
		Button counter = (Button) top().findChildById(2);
		Button lock = (Button) top().findChildById(3);
		assertTrue(lock.isVisible());
		key(RIGHT);
		assertEquals("2/6", counter.getContent());
		keys(new int[] { LEFT, LEFT });
		assertEquals("6/6", counter.getContent());
		key(FIRE);
		assertEquals(20000, top().getId());
	}

	@Test
	public void musicKeyTogglesTheMusicAndItsIcon() throws Exception {
		startToMainMenu(true);
		Button music = (Button) top().findChildById(7);
		Object onIcon = music.getContent();
		// The left soft key on the main menu turns music off and on and swaps the icon object;
		// identity is compared, not equality.
		key(LEFT_SOFT);
		assertFalse(GameController.settings.sound.isEnabled());
		assertTrue(music.getContent() != onIcon);
		key(LEFT_SOFT);
		assertTrue(GameController.settings.sound.isEnabled());
		assertTrue(music.getContent() == onIcon);
	}

	@Test
	public void pauseSavesTheGameAndShowsTheMainMenu() throws Exception {
		startToMainMenu(true);
		SolitaireGame s = play(0);
		key(FIRE);
		// Pausing saves the running game to solitaire1.conf and shows the main menu; starting
		// again keeps that menu and the sound setting.
		midlet.pauseApp();
		assertEquals(20000, top().getId());
		SolitaireGame saved = new SolitaireGame();
		assertTrue(new LevelLoader("solitaire1.conf", saved).load());
		assertEquals(wasteTop(s), wasteTop(saved));
		midlet.startApp();
		assertEquals(20000, top().getId());
		assertTrue(GameController.settings.sound.isEnabled());
	}

	@Test
	public void rotatingTheScreenShowsTheRotateOverlayUntilTurnedBack() throws Exception {
		startToMainMenu(false);
		int menu = top().getId();
		// Landscape size pushes a different screen whose first child is centred: x = (320 - w) /
		// 2; turning back removes it and uncovers the menu.
		call("sizeChanged", new int[] { 320, 240 });
		assertTrue(top().getId() != menu);
		Rect r = ((Widget) top().getChildren().elementAt(0)).getBounds();
		int w = javax.microedition.lcdui.Image.createImage("/rot.png").getWidth();
		assertEquals((320 - w) / 2, r.x);
		call("sizeChanged", new int[] { 240, 320 });
		assertEquals(menu, top().getId());
	}

	@Test
	public void quitAsksAndEndsTheMidletOnYes() throws Exception {
		startToMainMenu(false);
		// The right soft key asks before quitting (child 303); its right soft key answers no and
		// the left one yes.
		key(RIGHT_SOFT);
		assertTrue(top().findChildById(303) != null);
		key(RIGHT_SOFT); // no
		assertEquals(20000, top().getId());
		keys(new int[] { RIGHT_SOFT, LEFT_SOFT }); // yes
		assertNull(Solitaire.controller);
	}
}
