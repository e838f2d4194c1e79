/*
 * Drives SolitaireOnline through its canvas with key codes and pointer calls, checking the top
 * screen's id after each step. It covers the intro, the title menu 20000, game type, info, scores,
 * developer, quit, in-game menu, name entry and loading screens. Each test deletes the score and
 * settings stores and starts the MIDlet itself. Teardown destroys the MIDlet only while
 * Solitaire.controller is set. Global lists come back empty, and the name-entry test reads its
 * stored result back through LevelLoader.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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

/**
 * The menus and high scores of SolitaireOnline (ScreenController), started as the suite starts it.
 * No score server runs here, so the global lists come back empty.
 */
public class SolitaireOnlineTest {
	/**
	 * Negative key codes passed to the canvas; letters in the name test are passed as their
	 * character codes.
	 */
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, DOWN = -2, RIGHT = -4;

	private SolitaireOnline midlet;
	private Display2 display;

	@Before
	public void boot() throws Exception {
		EmulatorBoot.boot();
		// Each test begins with no saved scores or settings.
		TestAccess.deleteStore("solitaire.scores");
		TestAccess.deleteStore("solitaire1.conf");
	}

	@After
	public void stop() {
		// Skips destroyApp when no MIDlet is running, as after a quit answered yes or in a test
		// that never starts one.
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

	/** Starts the MIDlet, answers the sound question (no) and skips the intro to the title menu. */
	private void start() throws Exception {
		midlet = new SolitaireOnline();
		midlet.startApp();
		// RIGHT_SOFT is the key TestAccess uses to answer the sound question no.
		display = TestAccess.toSolitaireTitleMenu(RIGHT_SOFT);
	}

	/**
	 * Paints the display to an image and returns one pixel with its alpha, so comparisons are
	 * between two pixels read the same way.
	 */
	private int pixel(int x, int y) throws Exception {
		int[] px = new int[1];
		TestAccess.paint(display).getRGB(px, 0, 1, x, y, 1, 1);
		return px[0];
	}

	/**
	 * Polls up to 400 times at 50 ms, about 20 s, because the rows are filled by a task off the
	 * test thread; the final assertEquals reports a timeout.
	 */
	private static void waitForRows(ScrollWidget list, int n) throws Exception {
		for (int i = 0; i < 400 && list.getChildren().size() != n; i++) {
			Thread.sleep(50);
		}
		assertEquals(n, list.getChildren().size());
	}

	/**
	 * Reads three consecutive children from child index first as strings, the rank, name and score
	 * shown for an entry.
	 */
	private static String[] row(ScrollWidget list, int first) {
		Vector rows = list.getChildren();
		String[] r = new String[3];
		for (int i = 0; i < 3; i++) {
			r[i] = (String) ((Button) rows.elementAt(first + i)).getContent();
		}
		return r;
	}

	// ---------------------------------------------------------------- jobs

	/** Starts the MIDlet and answers the sound question (no): the intro shows. */
	private void startIntro() throws Exception {
		midlet = new SolitaireOnline();
		midlet.startApp();
		display = Solitaire.controller.getCanvas();
		// Waits up to about 20 s for the sound question, a MenuScreen, then answers no; the
		// slide-show intro must be on top immediately after.
		for (int i = 0; i < 400 && !(top() instanceof sk.minotra.a.ui.MenuScreen); i++) {
			Thread.sleep(50);
		}
		keys(new int[] { RIGHT_SOFT });
		assertTrue(top() instanceof sk.minotra.a.ui.SlideShowScreen);
	}

	@Test
	public void introGoesOnToTheTitleMenuByItself() throws Exception {
		startIntro();
		// Only waits, up to about 20 s, for the intro to reach the title menu on its own.
		for (int i = 0; i < 400 && top().getId() != 20000; i++) {
			Thread.sleep(50);
		}
		assertEquals(20000, top().getId());
	}

	@Test
	public void anyKeyMovesTheIntroOn() throws Exception {
		startIntro();
		// The first down leaves the intro, and the title menu is still on top after the second.
		keys(new int[] { DOWN, DOWN });
		assertEquals(20000, top().getId());
	}

	@Test
	public void titleMenuSelectorFollowsTheFocus() throws Exception {
		start();
		// The selector's bounds are copied before the key so the old position survives the move.
		Rect old = new Rect(top().findChildById(1).getBounds());
		int background = pixel(0, 0);
		keys(new int[] { DOWN });
		assertEquals(3, top().getActiveChild().getId());
		Rect info = top().findChildById(3).getBounds();
		// After down, item 3 is active and the selector's centre sits on its bottom-right corner.
		// The old spot must match the background pixel at (0,0), showing that nothing was left
		// painted there.
		assertEquals(info.getRight(), top().findChildById(1).getBounds().getCenterX());
		assertEquals(info.getBottom(), top().findChildById(1).getBounds().getCenterY());
		assertEquals(background, pixel(old.getCenterX(), old.getCenterY())); // no selector left behind
	}

	@Test
	public void gameTypeMenuStartsTheChosenGame() throws Exception {
		start();
		// Fire opens game type 20 and left soft returns to the title. Fire, down, fire picks the
		// second type, whose game screen 10000 has a draw count of 1.
		keys(new int[] { FIRE });
		assertEquals(20, top().getId());
		keys(new int[] { LEFT_SOFT });
		assertEquals(20000, top().getId());
		keys(new int[] { FIRE, DOWN, FIRE });
		assertEquals(10000, top().getId());
		assertEquals(1, ((SolitaireCanvas) top().findChildById(2)).getModel().getDrawCount());
	}

	@Test
	public void infoShowsTheHelpText() throws Exception {
		start();
		// Info is screen 201, and its help list 202 has more than one child.
		keys(new int[] { DOWN, FIRE });
		assertEquals(201, top().getId());
		assertTrue(((ScrollWidget) top().findChildById(202)).getChildren().size() > 1);
		keys(new int[] { LEFT_SOFT });
		assertEquals(20000, top().getId());
	}

	@Test
	public void scoreListShowsTheStoredLocalScoresAfterARestart() throws Exception {
		// Stores a type-3 score before start. Score menu 30, then two downs and fire, opens list
		// 501, where it is the first entry with its name in capitals.
		TestAccess.storeSolitaireScore(3, "ann", 77);
		start();
		keys(new int[] { DOWN, DOWN, FIRE });
		assertEquals(30, top().getId());
		keys(new int[] { DOWN, DOWN, FIRE });
		assertEquals(501, top().getId());
		String[] r = row((ScrollWidget) top().findChildById(705), 0);
		assertEquals("1 ANN 77", r[0] + " " + r[1] + " " + r[2]);
		keys(new int[] { LEFT_SOFT });
		assertEquals(20000, top().getId());
	}

	@Test
	public void globalTabLoadsBehindTheLoadingScreen() throws Exception {
		start();
		keys(new int[] { DOWN, DOWN, FIRE, DOWN, FIRE });
		assertEquals(501, top().getId());
		RootWidget scores = top();
		// Right on list 501 activates the global tab 504: its sprite shows frame 0, the local tab
		// 503 shows frame 1, and 506's tag holds the active tab's x centre.
		keys(new int[] { RIGHT });
		assertEquals(504, scores.getActiveChild().getId());
		assertEquals(0, ((Sprite) ((Button) scores.findChildById(504)).getContent()).getFrame());
		assertEquals(1, ((Sprite) ((Button) scores.findChildById(503)).getContent()).getFrame());
		assertEquals(scores.findChildById(504).getBounds().getCenterX(), ((Integer) scores.findChildById(506).getTag()).intValue());
		// no server: a blank row for the player's result, then one for the empty list
		waitForRows((ScrollWidget) scores.findChildById(705), 2);
		assertEquals(501, top().getId());
	}

	@Test
	public void loadingScreenStepsItsProgressOnTicks() throws Exception {
		start();
		// The ScreenController is GameController's private field screens. The pushed loading
		// screen's sprite 402 must change frame on the canvas's own ticks.
		ScreenController menus = (ScreenController) TestAccess.field(GameController.class, "screens").get(Solitaire.controller);
		display.show(ScreenController.buildLoadingScreen(menus));
		Sprite progress = (Sprite) ((Button) top().findChildById(402)).getContent();
		int frame = progress.getFrame();
		for (int i = 0; i < 400 && progress.getFrame() == frame; i++) { // the canvas's ticks, on its own thread
			Thread.sleep(50);
		}
		assertTrue(progress.getFrame() != frame);
	}

	@Test
	public void developerScreenShowsNameAndVersion() throws Exception {
		start();
		keys(new int[] { DOWN, DOWN, DOWN, FIRE });
		assertEquals(101, top().getId());
		assertEquals(midlet.getAppProperty("MIDlet-Name") + ", " + midlet.getAppProperty("MIDlet-Version"),
				((Button) top().findChildById(104)).getContent());
		Rect logo = top().findChildById(102).getBounds();
		// Pressing on logo 102 and releasing at (1,1) must leave the MIDlet running.
		TestAccess.call(display, "pointerPressed", new int[] { logo.getCenterX(), logo.getCenterY() });
		TestAccess.call(display, "pointerReleased", new int[] { 1, 1 }); // slid off: no link opens
		assertTrue(Solitaire.controller != null);
		keys(new int[] { LEFT_SOFT });
		assertEquals(20000, top().getId());
	}

	@Test
	public void musicKeyTogglesTheMusicAndItsIcon() throws Exception {
		start();
		// Button 7 starts with the off icon because sound was answered no. Each left soft on the
		// title flips the sound setting and swaps the icon.
		Button music = (Button) top().findChildById(7);
		Object offIcon = music.getContent();
		keys(new int[] { LEFT_SOFT });
		assertTrue(GameController.settings.sound.isEnabled());
		assertTrue(music.getContent() != offIcon);
		keys(new int[] { LEFT_SOFT });
		assertFalse(GameController.settings.sound.isEnabled());
		assertTrue(music.getContent() == offIcon);
	}

	@Test
	public void quitAsksAndEndsTheMidletOnYes() throws Exception {
		start();
		// Right soft on the title asks to quit with id 201, the same id as the info screen. Right
		// soft answers no; left soft answers yes and clears Solitaire.controller.
		keys(new int[] { RIGHT_SOFT });
		assertEquals(201, top().getId());
		keys(new int[] { RIGHT_SOFT }); // no
		assertEquals(20000, top().getId());
		keys(new int[] { RIGHT_SOFT, LEFT_SOFT }); // yes
		assertNull(Solitaire.controller);
	}

	@Test
	public void inGameMenuResumesAndGoesHome() throws Exception {
		start();
		// Two fires start the first game type and right soft opens in-game menu 601. Two downs and
		// fire resume the game; right soft and fire then go to the title.
		keys(new int[] { FIRE, FIRE, RIGHT_SOFT });
		assertEquals(601, top().getId());
		keys(new int[] { DOWN, DOWN, FIRE }); // play image: resume
		assertEquals(10000, top().getId());
		keys(new int[] { RIGHT_SOFT, FIRE }); // menu image: home
		assertEquals(20000, top().getId());
	}

	@Test
	public void nameEntryStoresTheResultAndShowsTheLast24Hours() throws Exception {
		start();
		// onMessage(2, {1, 345}) opens name entry 701, which shows the score as S345.
		Solitaire.controller.onMessage(2, new int[] { 1, 345 });
		assertEquals(701, top().getId());
		assertEquals("S345", ((Button) top().findChildById(704)).getContent());
		// Down reaches text field 703, where typed character codes build the name; right soft
		// submits it.
		keys(new int[] { DOWN, 'b', 'o', 'b' });
		assertEquals("bob", ((TextComponent) top().findChildById(703)).getText());
		keys(new int[] { RIGHT_SOFT });
		Progress p = new Progress();
		// The result is stored as the first of p.getEntries(2), and the typed name is kept as
		// playerName.
		assertTrue(new LevelLoader("solitaire.scores", p).load());
		ScoreEntry e = (ScoreEntry) p.getEntries(2).elementAt(0);
		assertEquals("bob 345", e.name + " " + e.moves);
		assertEquals("bob", p.playerName);
		RootWidget scores = display.findById(501);
		assertEquals(504, scores.getActiveChild().getId());
		// The global tab 504 is active, and list 705 fills to four children. With no server, the
		// first entry shows the local rank.
		waitForRows((ScrollWidget) scores.findChildById(705), 4);
		assertEquals(501, top().getId());
		String[] r = row((ScrollWidget) scores.findChildById(705), 0); // the local rank: no server answered
		assertEquals("1 BOB 345", r[0] + " " + r[1] + " " + r[2]);
	}

	@Test
	public void aNameWithSlovakLettersIsSentAsTheScoreServerReadsIt() throws Exception {
		// Round trip: encode percent-encodes the UTF-8 bytes, and decoding them with the JDK's
		// URLDecoder in UTF-8 must give the same Slovak letters back.
		assertEquals("\u013Dubo\u0161 \u010Cech", java.net.URLDecoder.decode(NavigatorTask.encode("\u013Dubo\u0161 \u010Cech"), "UTF-8"));
	}

	@Test
	public void leftSoftKeyErasesACharacterOfTheName() throws Exception {
		start();
		Solitaire.controller.onMessage(2, new int[] { 1, 345 });
		// Left soft in the name field erases the last character, so bob becomes bo.
		keys(new int[] { DOWN, 'b', 'o', 'b', LEFT_SOFT });
		assertEquals("bo", ((TextComponent) top().findChildById(703)).getText());
	}
}
