/*
 * Drives the puzzle from a fresh start on empty record stores, through the title, language choice,
 * sound prompt and splash, and into each page of the main menu. LinesDriver presses the keys and
 * reads the game screen's fields by reflection. Each test builds its own driver in d, and the
 * @After method ends that driver's loop thread. Results are checked in four ways: the (screen,
 * subScreen) pairs passed to waitFor, screen fields, settings reloaded from the record store, and
 * sampled pixels.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.jar.Attributes;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import sk.minotra.ui.Rect;

/** The lines puzzle's jobs from the start through the menus, driven from AppContext. */
public class LinesMenuTest {
	/**
	 * Assigned afresh by every test and stopped after it, so no two tests share a canvas or its
	 * loop.
	 */
	private LinesDriver d;

	@After
	public void stop() throws Exception {
		// Clears MainCanvas.gameThread and joins the old loop for up to 20 seconds, so it can't
		// keep changing static state such as Settings during the next test.
		d.stop();
	}

	/**
	 * getRGB with scanlength 1 fills the one-element array with an ARGB pixel; masking drops the
	 * alpha byte so tests compare plain 0xRRGGBB values.
	 */
	private static int rgb(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xffffff;
	}

	@Test
	public void startLoadsTheAssetsAndLaysOutTheSoftKeys() throws Exception {
		d = new LinesDriver();
		d.waitFor(0, 2);
		// By the title state (0,2), the fonts, sprites and images are already loaded.
		assertEquals(15, Assets.fonts[Assets.FONT_MAIN].getHeight());
		assertEquals(5, Assets.sprites[Assets.JELLIES].getRawFrameCount());
		assertNotNull(Assets.images[Assets.SHADOW]);
		// The right soft key's rect ends flush with the 240-pixel screen edge, so x + width must
		// equal 240.
		assertEquals(240 - ((Rect[]) d.get("softKeyRects"))[1].width, ((Rect[]) d.get("softKeyRects"))[1].x);
	}

	@Test
	public void titleShowsOnItsColourAndFireCutsIt() throws Exception {
		d = new LinesDriver();
		d.waitFor(0, 2);
		// Pixel (2,2) of a 240x320 paint must already show the title's colour; fire then cuts the
		// title short to the language state (0,3).
		assertEquals(0x004491, rgb(d.paint(), 2, 2));
		d.key(LinesDriver.FIRE);
		d.waitFor(0, 3);
	}

	@Test
	public void languageChoiceLoadsThatTable() throws Exception {
		d = new LinesDriver();
		d.waitFor(0, 2);
		d.key(LinesDriver.FIRE);
		d.waitFor(0, 3);
		// Down then right leaves menuIndex at 2, and fire loads the table that Assets.language
		// reports as fr; headerText is read from that table.
		d.key(LinesDriver.DOWN);
		d.key(LinesDriver.RIGHT);
		assertEquals(2, d.i("menuIndex"));
		d.key(LinesDriver.FIRE);
		d.waitFor(0, 4);
		assertEquals("fr", Assets.language);
		assertEquals("SOUND ON?", d.get("headerText"));
	}

	@Test
	public void soundPromptLeftSoftTurnsSoundOn() throws Exception {
		d = new LinesDriver();
		d.toSoundPrompt();
		// Left soft answers the prompt with yes: Settings.soundOn and the sound manager are on at
		// once, before the splash (0,5) shows.
		d.key(LinesDriver.LEFT_SOFT);
		assertTrue(Settings.soundOn);
		assertTrue(MainCanvas.soundManager.isEnabled());
		d.waitFor(0, 5);
	}

	@Test
	public void secondSplashEndsByItselfInTheMainMenu() throws Exception {
		d = new LinesDriver();
		d.toSoundPrompt();
		// No key follows right soft, so the splash (0,5) must hand over to the menu (1,0) on its
		// own; without buy properties the menu has four items.
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(0, 5);
		d.waitFor(1, 0);
		assertEquals(4, ((String[]) d.get("mainMenuItems")).length);
	}

	@Test
	public void mainMenuFocusWrapsAndItemsOpenTheirPages() throws Exception {
		d = new LinesDriver();
		d.toMenu();
		// Up from focus 0 wraps to the last item, 3; two downs go 3 to 0 to 1, and fire on item 1
		// opens help (1,3).
		d.key(LinesDriver.UP);
		assertEquals(3, d.i("focus"));
		d.key(LinesDriver.DOWN);
		d.key(LinesDriver.DOWN);
		assertEquals(1, d.i("focus"));
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 3);
	}

	@Test
	public void newGameOverASaveAsksThenClearsIt() throws Exception {
		d = new LinesDriver();
		d.toBoard();
		// Right soft on the board opens the pause menu (2,6), and that saves the game; up wraps to
		// the last item, and left soft accepts its confirm (2,8).
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(2, 6);
		d.key(LinesDriver.UP);
		d.key(LinesDriver.FIRE);
		d.waitFor(2, 8);
		d.key(LinesDriver.LEFT_SOFT);
		d.waitFor(1, 0);
		// With a save present, CONTINUE takes index 0 and new game moves to 1; choosing it asks
		// first (1,7), and left soft wipes the save before level select (1,1).
		assertEquals("CONTINUE", ((String[]) d.get("mainMenuItems"))[0]);
		d.key(LinesDriver.DOWN);
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 7);
		d.key(LinesDriver.LEFT_SOFT);
		d.waitFor(1, 1);
		assertFalse(SaveData.hasSave());
	}

	@Test
	public void levelSelectOffersOnlyUnlockedLevels() throws Exception {
		d = new LinesDriver();
		d.toMenu();
		// Set before level select opens, so the select offers two rows: down goes 0 to 1, then
		// wraps back to 0.
		Settings.maxLevel = 1;
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 1);
		d.key(LinesDriver.DOWN);
		assertEquals(1, d.i("focus"));
		d.key(LinesDriver.DOWN);
		assertEquals(0, d.i("focus"));
		// Up wraps to row 1, which starts the game with level field 1 and four gems after the
		// first spawn.
		d.key(LinesDriver.UP);
		d.key(LinesDriver.FIRE);
		d.waitFor(2, 2);
		assertEquals(1, d.i("level"));
		assertEquals(4, d.gems());
	}

	@Test
	public void optionsSoundItemTogglesAndStoresTheSwitch() throws Exception {
		d = new LinesDriver();
		d.toOptions();
		// Sound was refused at the prompt, so fire on the first options item turns it on; the loop
		// polls because the label changes only once the tune's player is open.
		d.key(LinesDriver.FIRE);
		// the tune's player opens before the label changes
		for (int i = 0; i < 1000 && !"SOUND ON".equals(((String[]) d.get("soundMenuItems"))[0]); i++) Thread.sleep(20);
		assertTrue(Settings.soundOn);
		assertEquals("SOUND ON", ((String[]) d.get("soundMenuItems"))[0]);
		// Clearing the static field and then loading shows the switch reached the record store and
		// wasn't only held in memory.
		Settings.soundOn = false;
		Settings.load();
		assertTrue(Settings.soundOn);
	}

	@Test
	public void resetProgressZeroesTheStoredResults() throws Exception {
		d = new LinesDriver();
		// Stored before the reset, so it has non-zero results to wipe; down and fire open its
		// confirm (1,6), and left soft returns to options (1,2).
		Settings.bestScore = 1234;
		Settings.maxLevel = 3;
		Settings.save();
		d.toOptions();
		d.key(LinesDriver.DOWN);
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 6);
		d.key(LinesDriver.LEFT_SOFT);
		d.waitFor(1, 2);
		// Set to 9 so that load() must overwrite it: a 0 can only come from the store.
		Settings.bestScore = 9;
		Settings.load();
		assertEquals(0, Settings.bestScore);
		assertEquals(0, Settings.maxLevel);
	}

	@Test
	public void helpScrollsWhileDownIsHeldAndBackReturns() throws Exception {
		d = new LinesDriver();
		d.toMenu();
		d.key(LinesDriver.DOWN);
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 3);
		assertTrue(d.i("scrollMax") > 0);
		// Down is held without a release so the loop scrolls on its own. Back (right soft) then
		// returns to the menu with focus still on help, item 1.
		d.canvas.keyPressed(LinesDriver.DOWN);
		for (int i = 0; i < 1000 && d.i("scrollY") == 0; i++) Thread.sleep(20); // the loop scrolls while the key is down
		d.canvas.keyReleased(LinesDriver.DOWN);
		assertTrue(d.i("scrollY") > 0);
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(1, 0);
		assertEquals(1, d.i("focus"));
	}

	@Test
	public void aboutShowsTheLogo() throws Exception {
		d = new LinesDriver();
		d.toMenu();
		d.key(LinesDriver.UP);
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 4);
		// The sample point lies 2 pixels below the top of a block of logo height + 37 centred on
		// the panel. For example, with a panel centre of 160 and a 100-pixel logo, y = 160 - 137 /
		// 2 + 2 = 94.
		Rect panel = (Rect) d.get("panelRect");
		Image logo = Assets.images[Assets.LOGO2];
		assertEquals(0xffa500, rgb(d.paint(), 120, panel.getCenterY() - (logo.getHeight() + 37) / 2 + 2));
	}

	@Test
	public void exitConfirmBackReturnsToTheMenu() throws Exception {
		d = new LinesDriver();
		d.toMenu();
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(1, 5);
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(1, 0);
	}

	@Test
	public void buyItemShowsOnlyWithTheStoreProperties() throws Exception {
		EmulatorBoot.boot();
		Attributes jad = EmulatorBoot.jad().getMainAttributes();
		// The attributes are added before the driver builds the menu, and removed in finally
		// because later tests boot the same JAD.
		jad.putValue("C2M-BuySetup", "menu,end");
		jad.putValue("C2M-URL-en-GB", "http://localhost/buy");
		try {
			d = new LinesDriver();
			d.toMenu();
		} finally {
			jad.remove(new Attributes.Name("C2M-BuySetup"));
			jad.remove(new Attributes.Name("C2M-URL-en-GB"));
		}
		// BUY becomes a fifth item; up wraps focus to 4, fire opens its page (1,8), and back
		// restores the menu with focus kept on 4.
		assertEquals("BUY", ((String[]) d.get("mainMenuItems"))[4]);
		d.key(LinesDriver.UP);
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 8);
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(1, 0);
		assertEquals(4, d.i("focus"));
	}

	@Test
	public void rotatedScreenShowsThePromptAndIgnoresKeys() throws Exception {
		d = new LinesDriver();
		d.toMenu();
		// A 320x240 paint is a landscape frame; after it the centre shows the prompt's grey, and
		// down is ignored, so focus stays 0.
		Image img = Image.createImage(320, 240);
		d.canvas.paint(img.getGraphics());
		d.canvas.paint(img.getGraphics());
		assertEquals(0x666666, rgb(img, 160, 120));
		d.key(LinesDriver.DOWN);
		assertEquals(0, d.i("focus"));
		// One 240x320 paint through the driver restores input, so the next down moves focus to 1.
		d.paint();
		d.key(LinesDriver.DOWN);
		assertEquals(1, d.i("focus"));
	}

	@Test
	public void assetsAreReadOnceIntoTheirSlots() throws Exception {
		d = new LinesDriver();
		d.waitFor(0, 2);
		Image logo = Assets.images[Assets.LOGO];
		// Loading a filled slot again keeps the same Image instance; after a language switch,
		// reloading TEXTS replaces the table, and entry 8 is read from it.
		Assets.loadImage(Assets.LOGO);
		assertSame(logo, Assets.images[Assets.LOGO]);
		assertEquals(12, Assets.sprites[Assets.FIREWORK].getRawFrameCount());
		Assets.setLanguage("de");
		Assets.loadTextData(Assets.TEXTS);
		assertEquals("HELP", Assets.textData[Assets.TEXTS].getText(8));
	}
}
