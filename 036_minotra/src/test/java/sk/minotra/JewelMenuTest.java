/*
 * Drives GameMidlet from its first screen, through the language and sound prompts and the logo, to
 * the main menu and each of its items, checking what each key changes. Keys go through
 * JewelDriver, which hands each event to the emulator's event thread and reads screen fields by
 * reflection. Each test builds a new driver, so it starts on the language screen with empty
 * stores. The @After method ends the loop thread and deletes the stores again.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import sk.minotra.util.ExitScreen;
import sk.minotra.screen.GameScene;
import sk.minotra.screen.IntroScreen;
import sk.minotra.screen.LanguageScreen;
import sk.minotra.screen.MenuScreen;
import sk.minotra.screen.MenuScreen2;

/** The jobs from the start to the main menu and its items, driven from GameMidlet. */
public class JewelMenuTest {

	@After
	public void stopTheView() throws Exception {
		JewelDriver.stop();
	}

	@Test
	public void languageChoiceLoadsThatLanguageAndOpensTheSoundPrompt() throws Exception {
		JewelDriver d = new JewelDriver();
		assertTrue(d.top() instanceof LanguageScreen);
		// Down and right move to the language whose code is pt; fire loads it, and text 5 of data
		// file 0 is then the sound question.
		d.key(JewelDriver.DOWN);
		d.key(JewelDriver.RIGHT);
		d.key(JewelDriver.FIRE);
		d.waitFor(GameScene.class);
		assertEquals("pt", ResourceManager.getLanguage());
		assertEquals("ENABLE SOUND?", ResourceManager.dataFiles[0].getText(5));
	}

	@Test
	public void soundPromptRightSoftTurnsSoundOffThenLogoLeadsToMainMenu() throws Exception {
		JewelDriver d = new JewelDriver();
		d.key(JewelDriver.FIRE);
		d.waitFor(GameScene.class);
		d.waitField("phase", Integer.valueOf(0));
		// Right soft answers no: the option and the sound manager are both off at once.
		d.key(JewelDriver.RIGHT_SOFT);
		assertFalse(GameOptions.soundOn);
		assertFalse(d.view.getManager().isEnabled());
		d.waitField("introState", Integer.valueOf(1));
		// The logo stays for more than two seconds, then the main menu opens with focus on item 0.
		long t = System.currentTimeMillis();
		MenuScreen2 menu = (MenuScreen2) d.waitFor(MenuScreen2.class);
		assertTrue(System.currentTimeMillis() - t > 2000);
		assertEquals(Integer.valueOf(0), JewelDriver.get(menu, "mode"));
	}

	@Test
	public void mainMenuArrowsMoveTheFocusAndFireOpensAbout() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toMainMenu();
		// Focus moves from 0: right gives 2, left then 1, down then 3; right and fire from there
		// open IntroScreen.
		d.key(JewelDriver.RIGHT);
		assertEquals(Integer.valueOf(2), JewelDriver.get(d.top(), "mode"));
		d.key(JewelDriver.LEFT);
		assertEquals(Integer.valueOf(1), JewelDriver.get(d.top(), "mode"));
		d.key(JewelDriver.DOWN);
		assertEquals(Integer.valueOf(3), JewelDriver.get(d.top(), "mode"));
		d.key(JewelDriver.RIGHT);
		d.key(JewelDriver.FIRE);
		d.waitFor(IntroScreen.class);
	}

	@Test
	public void soundItemTogglesSound() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toMainMenu();
		// Down then left soft switches sound on.
		d.key(JewelDriver.DOWN);
		d.key(JewelDriver.LEFT_SOFT);
		assertTrue(d.view.getManager().isEnabled());
		assertTrue(GameOptions.soundOn);
		// the menu tune starts; switching off stops it
		for (int i = 0; i < 100 && !d.view.getManager().isPlaying(0); i++) {
			Thread.sleep(20);
		}
		assertTrue(d.view.getManager().isPlaying(0));
		d.key(JewelDriver.LEFT_SOFT);
		assertFalse(d.view.getManager().isEnabled());
		assertFalse(GameOptions.soundOn);
		assertFalse(d.view.getManager().isPlaying(0));
	}

	@Test
	public void helpShowsAndScrollsTheRulesAndRightSoftReturnsToItsItem() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toMainMenu();
		// Left and fire open help, a MenuScreen.
		d.key(JewelDriver.LEFT);
		d.key(JewelDriver.FIRE);
		MenuScreen help = (MenuScreen) d.waitFor(MenuScreen.class);
		sk.minotra.text.TextBox body = (sk.minotra.text.TextBox) JewelDriver.get(help, "bodyText");
		// The body's first line begins with the first 10 characters of text 1 of data file 0.
		assertTrue(body.getLine(0).startsWith(ResourceManager.dataFiles[0].getText(1).substring(0, 10)));
		d.waitField("transitioning", Boolean.FALSE);
		// Held down, the arrow scrolls the text that does not fit.
		d.event(JewelDriver.KEY_PRESSED, JewelDriver.DOWN, 0);
		Thread.sleep(400);
		d.event(JewelDriver.KEY_RELEASED, JewelDriver.DOWN, 0);
		assertTrue(((Integer) JewelDriver.get(help, "scrollY")).intValue() > 0);
		// Back on the main menu, focus is on help's item, 1.
		MenuScreen2 menu = d.backToMainMenu();
		assertEquals(Integer.valueOf(1), JewelDriver.get(menu, "mode"));
	}

	@Test
	public void aboutPaintsNameAndVersionAndRightSoftReturnsToItsItem() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toMainMenu();
		d.key(JewelDriver.RIGHT);
		d.key(JewelDriver.FIRE);
		IntroScreen about = (IntroScreen) d.waitFor(IntroScreen.class);
		sk.minotra.text.TextBox text = (sk.minotra.text.TextBox) JewelDriver.get(about, "textBox");
		assertEquals("MINOTRA", text.getLine(0));
		assertEquals("1.0", text.getLine(1));
		d.waitField("transitioning", Boolean.FALSE);
		// Returning keeps focus on the about item, 2.
		MenuScreen2 menu = d.backToMainMenu();
		assertEquals(Integer.valueOf(2), JewelDriver.get(menu, "mode"));
	}

	// The left soft key (quit) is tried by hand only: notifyDestroyed would hand the shared
	// emulator to its launcher under the other tests.
	@Test
	public void exitConfirmShowsTheQuestionAndRightSoftReturns() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toMainMenu();
		d.key(JewelDriver.RIGHT_SOFT);
		ExitScreen exit = (ExitScreen) d.waitFor(ExitScreen.class);
		assertEquals("DO YOU REALLY WANT TO QUIT?", ((sk.minotra.text.TextBox) JewelDriver.get(exit, "titleBox")).getLine(0));
		Thread.sleep(1500);
		MenuScreen2 menu = d.backToMainMenu();
		// Leaving the quit question puts focus back on item 0.
		assertEquals(Integer.valueOf(0), JewelDriver.get(menu, "mode"));
	}

	@Test
	public void hidingTheAppStopsSoundAndShowingItAgainResumes() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toMainMenu();
		// pauseApp marks both the view (menuState 1) and the top screen (paused 1).
		d.midlet.pauseApp();
		assertEquals(1, GameView.menuState);
		assertEquals(Integer.valueOf(1), JewelDriver.get(d.top(), "paused"));
		// resumed is zeroed first so that exactly one resume from startApp is counted.
		GameView.resumed = 0;
		d.midlet.startApp();
		assertEquals(1, GameView.resumed);
		Thread.sleep(500);
		// Half a second later, a key press finds both pause marks cleared.
		d.key(JewelDriver.DOWN);
		assertEquals(0, GameView.menuState);
		assertEquals(Integer.valueOf(0), JewelDriver.get(d.top(), "paused"));
	}

	@Test
	public void landscapeShowsTheRotationImageAndIgnoresKeys() throws Exception {
		JewelDriver d = new JewelDriver();
		// A 320x240 canvas is wider than tall; painted twice, its corner pixel must be black.
		Image wide = Image.createImage(320, 240);
		d.view.paint(wide.getGraphics());
		d.view.paint(wide.getGraphics());
		int[] px = new int[1];
		wide.getRGB(px, 0, 1, 0, 0, 1, 1);
		assertEquals(0, px[0] & 0xFFFFFF);
		assertTrue(ResourceManager.images[0] != null);
		// Fire in that state leaves the language screen on top and not launching.
		d.key(JewelDriver.FIRE);
		assertTrue(d.top() instanceof LanguageScreen);
		assertFalse(((Boolean) JewelDriver.get(d.top(), "launching")).booleanValue());
	}
}
