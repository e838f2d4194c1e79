/*
 * Drives SolitaireClassic through its menus with key codes and checks the screen ids, widget
 * bounds, pixels and game state that each key sequence leads to. Every test starts with the score
 * and settings stores deleted and a new app started, so settings such as sound begin at their
 * defaults. The shared static controller is destroyed after each test.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.gui.ScrollWidget;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;

/**
 * The menus of SolitaireClassic (012's MainMenu over Solitaire's game), started as the suite starts it.
 */
public class SolitaireClassicTest {
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, DOWN = -2, RIGHT = -4;

	private SolitaireClassic midlet;
	private Display2 display;

	@Before
	public void start() throws Exception {
		EmulatorBoot.boot();
		// Both stores are removed so saved scores or settings from an earlier test cannot change
		// the menus or the music state.
		TestAccess.deleteStore("solitaire.scores");
		TestAccess.deleteStore("solitaire1.conf");
		midlet = new SolitaireClassic();
		midlet.startApp();
		display = TestAccess.toSolitaireTitleMenu(RIGHT_SOFT);
	}

	@After
	public void stop() {
		// The controller is static and shared; destroying the app only when it exists keeps a test
		// that failed early from throwing here as well.
		if (Solitaire.controller != null) {
			midlet.destroyApp(true);
		}
	}

	private RootWidget top() {
		return display.getCurrent();
	}

	private void keys(int[] codes) throws Exception {
		TestAccess.keys(display, codes);
	}

	private int pixel(int x, int y) throws Exception {
		int[] px = new int[1];
		// Each read repaints the whole current screen into a new image, so the pixel reflects
		// every key pressed so far.
		TestAccess.paint(display).getRGB(px, 0, 1, x, y, 1, 1);
		return px[0];
	}

	@Test
	public void mainMenuSelectorFollowsTheFocus() throws Exception {
		// A copy is kept because the widget's own bounds object moves with it after DOWN.
		Rect old = new Rect(top().findChildById(1).getBounds());
		int background = pixel(0, 0);
		keys(new int[] { DOWN });
		Rect info = top().findChildById(3).getBounds();
		// After DOWN, widget 1 is centred horizontally on the right edge of widget 3.
		assertEquals(info.getRight(), top().findChildById(1).getBounds().getCenterX());
		assertEquals(background, pixel(old.getCenterX(), old.getCenterY())); // no selector left behind
	}

	@Test
	public void gameTypeMenuStartsTheChosenGame() throws Exception {
		keys(new int[] { FIRE });
		assertEquals(20, top().getId());
		// From screen 20 this sequence ends on screen 10000, whose canvas holds a game set to draw
		// one card.
		keys(new int[] { LEFT_SOFT, FIRE, DOWN, FIRE });
		assertEquals(10000, top().getId());
		assertEquals(1, ((SolitaireCanvas) top().findChildById(2)).getModel().getDrawCount());
	}

	@Test
	public void inGameMenuResumesAndGoesHomeAndAWinGoesHomeToo() throws Exception {
		keys(new int[] { FIRE, FIRE, RIGHT_SOFT });
		assertEquals(601, top().getId());
		keys(new int[] { DOWN, DOWN, FIRE }); // play image: resume
		assertEquals(10000, top().getId());
		keys(new int[] { RIGHT_SOFT, FIRE }); // menu image: home
		assertEquals(20000, top().getId());
		// Message code 2 with payload {0, 120} arrives while the main menu shows, and the main
		// menu must stay.
		Solitaire.controller.onMessage(2, new int[] { 0, 120 }); // a won game
		assertEquals(20000, top().getId());
	}

	@Test
	public void aWasteCardPutBackLeavesTheDrawToUndo() throws Exception {
		keys(new int[] { FIRE, FIRE }); // a draw-one game
		SolitaireGame s = ((SolitaireCanvas) top().findChildById(2)).getModel();
		// The stock is emptied, then slot 0 gets the face-down five and slot 1 the face-down six,
		// which is the card the next draw turns up.
		sk.minotra.util.CardUtils.clear(s.stock);
		s.stock[0] = -5;
		s.stock[1] = -6;
		keys(new int[] { FIRE, RIGHT, FIRE }); // draws the six and picks it up from the waste
		Thread.sleep(1100); // not a double press
		keys(new int[] { FIRE }); // puts it back
		assertEquals(0, s.getHandSize());
		keys(new int[] { LEFT_SOFT }); // undo
		int cards = 0;
		for (int i = 0; i < 24; i++) {
			// EMPTY is negative, so free slots pass the face-down check while only the six is
			// counted.
			cards += s.stock[i] == 6 || s.stock[i] == -6 ? 1 : 0;
			assertTrue(s.stock[i] <= 0); // no card left face up
		}
		assertEquals(1, cards); // the six once, face down again
	}

	@Test
	public void infoShowsTheHelpText() throws Exception {
		keys(new int[] { DOWN, FIRE });
		assertEquals(201, top().getId());
		assertTrue(((ScrollWidget) top().findChildById(202)).getChildren().size() > 1);
		keys(new int[] { LEFT_SOFT });
		assertEquals(20000, top().getId());
	}

	@Test
	public void musicKeyTogglesTheMusicAndQuitAsksFirst() throws Exception {
		Button music = (Button) top().findChildById(7);
		Object offIcon = music.getContent();
		// The settings were deleted in setup, so sound starts off; the first LEFT_SOFT turns it on
		// and swaps the button's icon.
		keys(new int[] { LEFT_SOFT });
		assertTrue(GameController.settings.sound.isEnabled());
		assertTrue(music.getContent() != offIcon);
		keys(new int[] { LEFT_SOFT });
		assertFalse(GameController.settings.sound.isEnabled());
		keys(new int[] { RIGHT_SOFT });
		assertTrue(top().findChildById(303) != null); // quit? yes or no
		keys(new int[] { RIGHT_SOFT }); // no
		assertEquals(20000, top().getId());
	}
}
