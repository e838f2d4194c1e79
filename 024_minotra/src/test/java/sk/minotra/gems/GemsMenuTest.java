/*
 * Starts the suite through GemsDriver for each test and walks the first screens: the language
 * choice, SplashScreen's sound prompt and logo, then the menu's sound icon, help, gallery, about
 * and quit pages. MenuScreen pages are told apart by the mode that waitFor reads, and menu areas
 * are tapped by index.
 */
package sk.minotra.gems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import sk.minotra.TestAccess;
import sk.minotra.ui.Rect;
import sk.minotra.gems.menu.LanguageScreen;
import sk.minotra.gems.menu.MenuScreen;
import sk.minotra.gems.menu.SplashScreen;
import sk.minotra.text.TextBox;

/** The gem puzzle's language screen, sound prompt, logo and menu pages, started as the suite starts X. */
public class GemsMenuTest {
    GemsDriver d;

    @After
    public void stop() throws Exception {
        // Ends the canvas loop thread so it does not run on into the next test.
        d.stop();
    }

    @Test
    public void aLanguageTapAsksAboutSoundInThatLanguageAndADragOffCancels() throws Exception {
        d = new GemsDriver();
        Rect[] buttons = (Rect[]) GemsDriver.get(d.top(), "buttons");
        // The press is on one language button and the drag and release are on another; no language
        // is picked, and the language screen stays on top.
        d.canvas.pointerPressed(buttons[1].getCenterX(), buttons[1].getCenterY());
        d.canvas.pointerDragged(buttons[3].getCenterX(), buttons[3].getCenterY());
        d.canvas.pointerReleased(buttons[3].getCenterX(), buttons[3].getCenterY());
        assertTrue(d.top() instanceof LanguageScreen);
        d.tap(buttons[1]);
        assertTrue(d.top() instanceof SplashScreen);
        assertEquals("de", TestAccess.field(Resources.class, "language").get(null));
        assertEquals("Yes", GemsDriver.get(d.top(), "title"));
    }

    @Test
    public void yesOnTheSoundPromptTurnsSoundOnAndTheLogoLeadsToTheMenu() throws Exception {
        d = new GemsDriver();
        d.tap(((Rect[]) GemsDriver.get(d.top(), "buttons"))[0]);
        // x = 20 is in the left half, which SplashScreen takes as the left soft key: music and
        // sound go on, and state 1 shows the logo until its 2000 timer runs out.
        d.tap(20, 160);
        assertTrue(MainCanvas.sounds.isSoundOn() && MainCanvas.sounds.isMusicOn());
        assertEquals(1, GemsDriver.i(d.top(), "state"));
        d.waitFor(MenuScreen.class, 0);
    }

    @Test
    public void theSoundIconTogglesSound() throws Exception {
        d = new GemsDriver();
        d.toMenu();
        // toMenu answered the prompt on the right half, so sound starts off.
        assertFalse(MainCanvas.sounds.isSoundOn());
        d.tapArea(0);
        assertTrue(MainCanvas.sounds.isSoundOn());
        d.tapArea(0);
        assertFalse(MainCanvas.sounds.isSoundOn());
    }

    @Test
    public void helpScrollsWhileDownIsHeldAndClosesToTheMenu() throws Exception {
        d = new GemsDriver();
        d.toMenu();
        d.tapArea(3);
        MenuScreen help = (MenuScreen) d.waitFor(MenuScreen.class, 2);
        TextBox text = (TextBox) GemsDriver.get(help, "textBox");
        assertTrue(text.getLine(0).startsWith("How"));
        // Key code -2 is held for 300 ms, so the help text scrolls while it is down.
        d.canvas.keyPressed(-2);
        Thread.sleep(300);
        d.canvas.keyReleased(-2);
        assertTrue(text.getScroll() > 0);
        d.tapArea(1);
        d.waitFor(MenuScreen.class, 0);
    }

    @Test
    public void theGalleryShowsLockedPicturesAndTheArrowSteps() throws Exception {
        d = new GemsDriver();
        d.toMenu();
        d.tapArea(4);
        MenuScreen gallery = (MenuScreen) d.waitFor(MenuScreen.class, 3);
        // The gallery opens on picture 1, and area 9 steps it to picture 2.
        assertEquals(1, GemsDriver.i(gallery, "pictureIndex"));
        assertNotNull(Resources.images[32]);
        d.tapArea(9);
        assertEquals(2, GemsDriver.i(gallery, "pictureIndex"));
        d.tapArea(1);
        d.waitFor(MenuScreen.class, 0);
    }

    @Test
    public void aboutNamesTheSuiteAndItsVersion() throws Exception {
        d = new GemsDriver();
        d.toMenu();
        d.tapArea(5);
        MenuScreen about = (MenuScreen) d.waitFor(MenuScreen.class, 4);
        assertEquals("minotra, 1.0", GemsDriver.get(about, "line1"));
    }

    @Test
    public void theQuitDialogsRightButtonGoesBack() throws Exception {
        d = new GemsDriver();
        d.toMenu();
        d.tapArea(1);
        // Area 1 of the main menu opens the quit dialog in mode 1, and area 1 in the dialog
        // returns to mode 0.
        MenuScreen dialog = (MenuScreen) d.waitFor(MenuScreen.class, 1);
        assertEquals("Quit the game?", GemsDriver.get(dialog, "line1"));
        d.tapArea(1);
        d.waitFor(MenuScreen.class, 0);
    }
}
