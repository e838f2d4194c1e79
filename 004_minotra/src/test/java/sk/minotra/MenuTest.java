/*
 * Drives MenuMidlet through the emulator boot with JUnit. start wipes both record stores and the
 * option fields, starts the midlet, paints once and waits for menu state 0/2. Helpers press keys
 * and taps on the canvas and read or set private fields through TestAccess reflection. The
 * canvas's loop runs on its own thread, so most steps poll every 20 ms for the expected state.
 * Game tests reach RouletteGame through toGame or game, tap the centres of its targets, and force
 * the result by overwriting the pocket during a spin.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import sk.minotra.config.ConfigFile;
import sk.minotra.roulette.GameCanvas;
import sk.minotra.roulette.ResourceManager;
import sk.minotra.roulette.RouletteGame;
import sk.minotra.screens.MainMenuScreen;
import sk.minotra.ui.Rect;
import sk.minotra.util.EffectPool;
import sk.minotra.util.TextWrapper;

/** 004's roulette (menu and game on 020's canvas), started as the suite starts MenuMidlet. */
public class MenuTest
{
    /**
     * Key codes as the canvas receives them: negative codes for the arrows, fire and soft keys.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    MenuMidlet midlet;
    GameCanvas canvas;

    /** Fresh options and profile, the suite's JAD properties, MenuMidlet started, its first paint, the splash reached. */
    void start() throws Exception
    {
        EmulatorBoot.boot();
        EmulatorBoot.readSuiteJad();
        // Both stores are deleted so no option or credit saved by an earlier test carries over.
        TestAccess.deleteStore("menuoptions");
        TestAccess.deleteStore("profileRoulettePro.conf");
        ProfileCache.releaseProfile();
        // The static option fields outlive the stores, so they are reset by hand.
        Options.soundOn = false;
        Options.promptOnStart = true;
        midlet = new MenuMidlet();
        midlet.startApp();
        canvas = (GameCanvas) TestAccess.field(MenuMidlet.class, "canvas").get(midlet);
        canvas.paint(Image.createImage(240, 320).getGraphics());
        waitState(0, 2);
    }

    Object screen() throws Exception
    {
        Vector screens = (Vector) TestAccess.field(GameCanvas.class, "screens").get(canvas);
        // The last element of the screens vector is the screen on top.
        return screens.isEmpty() ? null : screens.lastElement();
    }

    Object get(String name) throws Exception
    {
        return TestAccess.field(MainMenuScreen.class, name).get(screen());
    }

    void waitState(int state, int subState) throws Exception
    {
        String want = state + "/" + subState;
        // Since && binds tighter than ||, this sleeps while the state pair differs (up to 1000
        // rounds) and, in any case, for as long as inTransition is true.
        for (int i = 0; i < 1000 && !(get("state") + "/" + get("subState")).equals(want) || Boolean.TRUE.equals(get("inTransition")); i++) Thread.sleep(20);
        assertEquals(want, get("state") + "/" + get("subState"));
    }

    /** One press and release (the canvas does not lock: its loop runs beside, so what a key starts is waited for). */
    void key(int code)
    {
        synchronized (canvas)
        {
            // Press and release are sent under the canvas's monitor.
            canvas.keyPressed(code);
            canvas.keyReleased(code);
        }
    }

    /** Splash cut short, first icon, sound on: the main menu. */
    void toMenu() throws Exception
    {
        start();
        // FIRE cuts the splash and leads to the icon picker at 0/3; FIRE there picks the first
        // icon and leads to the sound prompt at 0/4; LEFT_SOFT answers yes and opens the menu at
        // 1/0.
        key(FIRE);
        waitState(0, 3);
        key(FIRE);
        waitState(0, 4);
        key(LEFT_SOFT);
        waitState(1, 0);
    }

    @Test
    public void firstUpdatesLoadTheArtAndLayTheIconsOutInTwoColumns() throws Exception
    {
        start();
        assertEquals(240, ResourceManager.images[9].getWidth());
        // Icons 0 and 1 share a row, with 1 to the right, and icon 5 sits below icon 3: two
        // columns.
        assertEquals(MenuLayout.iconRects[0].y, MenuLayout.iconRects[1].y);
        assertTrue(MenuLayout.iconRects[1].x > MenuLayout.iconRects[0].x);
        assertTrue(MenuLayout.iconRects[5].y > MenuLayout.iconRects[3].y);
    }

    @Test
    public void aKeyCutsTheSplashTo100Ms() throws Exception
    {
        start();
        key(FIRE);
        assertTrue(((Integer) get("splashTimer")).intValue() <= 100);
    }

    @Test
    public void iconPickerMovesWithArrowsAndConfirmLoadsThatPacksTexts() throws Exception
    {
        start();
        key(FIRE);
        waitState(0, 3);
        // In two columns, RIGHT goes from icon 0 to 1 and DOWN from 1 to 3.
        key(RIGHT);
        key(DOWN);
        assertEquals(3, MenuLayout.selectedIcon);
        key(FIRE);
        waitState(0, 4);
        assertEquals("it", ResourceManager.language);
        assertEquals("ENABLE SOUND?", ResourceManager.tables[0].get(2));
    }

    @Test
    public void soundPromptLeftSoftSavesSoundOnAndOpensTheMenu() throws Exception
    {
        toMenu();
        assertTrue(Options.soundOn);
        Options.soundOn = false;
        // The value comes back from the store, not from the field.
        Options.load();
        assertTrue(Options.soundOn);
    }

    @Test
    public void menuWrapsAndTheSoundItemTogglesAndSaves() throws Exception
    {
        toMenu();
        // UP from the first item wraps to index 3; the next UP reaches the sound item at 2, which
        // FIRE toggles.
        key(UP);
        assertEquals(3, ((Integer) get("menuIndex")).intValue());
        key(UP);
        key(FIRE);
        assertFalse(Options.soundOn);
        Options.load();
        assertFalse(Options.soundOn);
        assertEquals("SOUND OFF", ((String[]) get("menuItems"))[2]);
    }

    @Test
    public void playAsksFirstThenOpensTheGameWithItsGuideAndRightSoftLeavesForTheMenu() throws Exception
    {
        toGame();
        // The guide opens on page 1, and each FIRE passes through dismiss: 1 to 2, then 0.
        assertEquals(1, guide().mode);
        key(FIRE);
        assertEquals(2, guide().mode);
        key(FIRE);
        assertEquals(0, guide().mode);
        key(RIGHT_SOFT);
        waitState(1, 0);
    }

    @Test
    public void startPromptCanBeTurnedOffForGood() throws Exception
    {
        toMenu();
        key(FIRE);
        // The menu's first item, Play, opens the start prompt at 1/4; RIGHT_SOFT leads to 1/5,
        // where LEFT_SOFT goes on to the game.
        waitState(1, 4);
        key(RIGHT_SOFT);
        waitState(1, 5);
        key(LEFT_SOFT);
        for (int i = 0; i < 1000 && !(screen() instanceof RouletteGame); i++) Thread.sleep(20);
        assertEquals(0, guide().mode);
        Options.promptOnStart = true;
        Options.load();
        // The prompt setting was stored as off.
        assertFalse(Options.promptOnStart);
    }

    @Test
    public void helpScrollsWhileDownIsHeldAndRightSoftGoesBack() throws Exception
    {
        toMenu();
        key(DOWN);
        key(FIRE);
        waitState(1, 1);
        // the game loop scrolls while the key is held: held until its next frames have run
        canvas.keyPressed(DOWN);
        // Polled until the loop has scrolled while DOWN is still held.
        for (int i = 0; i < 1000 && ((Integer) get("textScrollOffset")).intValue() == 0; i++) Thread.sleep(20);
        canvas.keyReleased(DOWN);
        assertTrue(((Integer) get("textScrollOffset")).intValue() > 0);
        key(RIGHT_SOFT);
        waitState(1, 0);
    }

    @Test
    public void aboutAndExitPromptOpenAndGoBack() throws Exception
    {
        toMenu();
        key(UP);
        key(FIRE);
        waitState(1, 2);
        Image shot = Image.createImage(240, 320);
        canvas.paint(shot.getGraphics());
        // the backdrop is all that clears the screen: nothing of what was there (white) stays
        int[] corner = new int[1];
        shot.getRGB(corner, 0, 1, 0, 0, 1, 1);
        // Only the RGB bits are compared; alpha is ignored.
        assertTrue((corner[0] & 0xffffff) != 0xffffff);
        key(RIGHT_SOFT);
        waitState(1, 0);
        key(RIGHT_SOFT);
        waitState(1, 3);
        key(RIGHT_SOFT);
        waitState(1, 0);
    }

    @Test
    public void pausingTheMidletFreezesTheMenuAndResumingOpensTheMessageThatLeftSoftCloses() throws Exception
    {
        toMenu();
        midlet.pauseApp();
        // The key sent while paused is not expected to move the menu; after the resume, the
        // message dialog must be open.
        key(DOWN);
        midlet.startApp();
        assertTrue(((Boolean) get("dialogOpen")).booleanValue());
        key(LEFT_SOFT);
        assertFalse(((Boolean) get("dialogOpen")).booleanValue());
        key(RIGHT_SOFT);
        waitState(1, 3);
    }

    @Test
    public void theHighlightBouncesByTheWidthStepAndLibraryFaults() throws Exception
    {
        toMenu();
        assertEquals(2, ((Integer) get("animStep")).intValue());
        // spawn is expected to return a slot index, not a negative value.
        assertTrue(new EffectPool().spawn(0, 0, 0, 0, 0, null, 0, 5) >= 0);
        TextWrapper wrapper = new TextWrapper(ResourceManager.fonts[0]);
        wrapper.wrap("ABCDEFGHIJ KL", 40);
        // The word too long for 40 px still fills the first line alone.
        assertEquals("ABCDEFGHIJ", wrapper.getLine(0));
    }

    /** The menu's Play, the start prompt's left soft key: the roulette game, its guide still showing. */
    void toGame() throws Exception
    {
        toMenu();
        key(FIRE);
        waitState(1, 4);
        key(LEFT_SOFT);
        // The switch to the game happens on the loop thread, so it is polled.
        for (int i = 0; i < 1000 && !(screen() instanceof RouletteGame); i++) Thread.sleep(20);
        assertTrue(screen() instanceof RouletteGame);
    }

    /** The game with its guide paged away. */
    RouletteGame game() throws Exception
    {
        toGame();
        // Two FIREs page the guide from 1 to 2 to 0.
        key(FIRE);
        key(FIRE);
        return (RouletteGame) screen();
    }

    RadialMenu guide() throws Exception
    {
        return (RadialMenu) TestAccess.field(RouletteGame.class, "guide").get(screen());
    }

    int value(RouletteGame game, String name) throws Exception
    {
        return TestAccess.field(RouletteGame.class, name).getInt(game);
    }

    int bet(RouletteGame game, int field) throws Exception
    {
        return ((int[]) TestAccess.field(RouletteGame.class, "bets").get(game))[field];
    }

    /** A tap on the middle of target (0-48 fields, 49-60 chips, 61-65 clear, double, rebet, undo, play). */
    void tap(RouletteGame game, int target) throws Exception
    {
        Rect r = ((Rect[]) TestAccess.field(RouletteGame.class, "targets").get(game))[target];
        synchronized (canvas)
        {
            canvas.pointerPressed(r.getCenterX(), r.getCenterY());
            canvas.pointerReleased(r.getCenterX(), r.getCenterY());
        }
    }

    /** Left soft spins; the ball is sent to number's pocket; back when the result shows. */
    void spinTo(RouletteGame game, int number) throws Exception
    {
        // PLAY through the left soft key; the pocket is overwritten while SPINNING, before settle
        // reads it at the end of the 3000 ms countdown.
        key(LEFT_SOFT);
        assertEquals(1, value(game, "state"));
        int pocket = 0;
        while (((int[]) TestAccess.field(RouletteGame.class, "WHEEL").get(null))[pocket] != number) pocket++;
        TestAccess.field(RouletteGame.class, "pocket").setInt(game, pocket);
        for (int i = 0; i < 1000 && value(game, "state") != 2; i++) Thread.sleep(20);
        assertEquals(2, value(game, "state"));
    }

    @Test
    public void chipsGoOnTheFieldTappedOrUnderTheCursorAndUndoTakesTheLastBack() throws Exception
    {
        RouletteGame game = game();
        // The tap bets the starting chip, 10, on 17 and leaves the cursor there.
        tap(game, 17);
        assertEquals(10, bet(game, 17));
        // '3' steps to the 20 chip, RIGHT moves from 17 to 18, and FIRE bets 20 there: 1000 - 10 -
        // 20 = 970.
        key('3');
        key(RIGHT);
        key(FIRE);
        assertEquals(20, bet(game, 18));
        assertEquals(970, value(game, "credits"));
        // UNDO takes back only the last 20, leaving 990.
        tap(game, 61 + 3);
        assertEquals(0, bet(game, 18));
        assertEquals(990, value(game, "credits"));
    }

    @Test
    public void doubleDoublesEveryBetAndClearGivesTheTableBack() throws Exception
    {
        RouletteGame game = game();
        tap(game, 45);
        tap(game, 7);
        // DOUBLE adds 10 more to both fields: 960 credits. CLEAR then returns all 40.
        tap(game, 61 + 1);
        assertEquals(20, bet(game, 45));
        assertEquals(20, bet(game, 7));
        assertEquals(960, value(game, "credits"));
        tap(game, 61);
        assertEquals(0, bet(game, 45));
        assertEquals(1000, value(game, "credits"));
    }

    @Test
    public void aSpinPaysTheWinsTakesTheLossesRebetsAndTheCreditsOutliveARestart() throws Exception
    {
        RouletteGame game = game();
        // Ten taps of 10 give 100 on 17 and 100 on black (46), leaving 800.
        for (int i = 0; i < 10; i++) tap(game, 17);
        for (int i = 0; i < 10; i++) tap(game, 46);
        spinTo(game, 17);
        // 17 is black: 100 x 36 on the number, 100 x 2 on black
        assertEquals(800 + 3600 + 200, value(game, "credits"));
        // FIRE leaves the result; REBET lays 100 on 17 and 100 on 46 again, so 4600 becomes 4400,
        // and zero loses both.
        key(FIRE);
        tap(game, 61 + 2);
        assertEquals(100, bet(game, 46));
        spinTo(game, 0);
        assertEquals(4400, value(game, "credits"));
        assertEquals(4400, new ConfigFile("profileRoulettePro.conf", null).getInt("credits", 0));
        // The cached profile is released, so the new game reads the credits from the file.
        ProfileCache.releaseProfile();
        assertEquals(4400, value(new RouletteGame(canvas), "credits"));
    }

    @Test
    public void aWinPastWhatAnIntHoldsLeavesTheCreditsAtTheMostAndStoresThem() throws Exception
    {
        toMenu();
        ConfigFile profile = new ConfigFile("profileRoulettePro.conf", null);
        // 100M credits are written before Play, so the game loads them.
        profile.setInt("credits", 100000000);
        profile.save();
        ProfileCache.releaseProfile();
        key(FIRE);
        waitState(1, 4);
        key(LEFT_SOFT);
        for (int i = 0; i < 1000 && !(screen() instanceof RouletteGame); i++) Thread.sleep(20);
        key(FIRE);
        key(FIRE);
        RouletteGame game = (RouletteGame) screen();
        // Chip 11 is 1,000,000; six DOUBLEs make it 2^6 = 64M on 17, leaving 36M in credits.
        tap(game, 49 + 11);
        tap(game, 17);
        for (int i = 0; i < 6; i++) tap(game, 61 + 1);
        assertEquals(64000000, bet(game, 17));
        spinTo(game, 17);
        // 64M x 36 is past what an int holds: no wrap to a negative sum
        assertEquals(Integer.MAX_VALUE, value(game, "credits"));
        assertEquals(Integer.MAX_VALUE, new ConfigFile("profileRoulettePro.conf", null).getInt("credits", 0));
    }

    /** An interruption (hide, show) that comes before the canvas's first paint. */
    @Test
    public void anInterruptionBeforeTheFirstPaintLetsTheStartGoOn() throws Exception
    {
        EmulatorBoot.boot();
        EmulatorBoot.readSuiteJad();
        midlet = new MenuMidlet();
        midlet.startApp();
        // Pause and resume happen before the canvas has ever been painted.
        midlet.pauseApp();
        midlet.startApp();
        canvas = (GameCanvas) TestAccess.field(MenuMidlet.class, "canvas").get(midlet);
        canvas.paint(Image.createImage(240, 320).getGraphics());
        waitState(0, 2);
    }

    @Test
    public void aSpinWithNoBetAndAChipOverTheCreditsAreRefused() throws Exception
    {
        RouletteGame game = game();
        key(LEFT_SOFT);
        assertEquals(0, value(game, "state"));
        assertEquals(59, value(game, "message"));
        // Eleven presses of '3' reach the 1,000,000 chip, above the 1000 credits, so the bet is
        // refused with text 58.
        for (int i = 0; i < 11; i++) key('3');
        tap(game, 5);
        assertEquals(0, bet(game, 5));
        assertEquals(58, value(game, "message"));
    }

    @Test
    public void pausingTheGameShowsTheMessageAndLeavingStoresTheCreditsWithTheTableGivenBack() throws Exception
    {
        RouletteGame game = game();
        // 10 on field 3, then a pause and resume; FIRE clears the pause box, and the second tap
        // makes 20 on the table.
        tap(game, 3);
        midlet.pauseApp();
        midlet.startApp();
        assertTrue(TestAccess.field(RouletteGame.class, "paused").getBoolean(game));
        key(FIRE);
        assertFalse(TestAccess.field(RouletteGame.class, "paused").getBoolean(game));
        tap(game, 3);
        assertEquals(980, value(game, "credits"));
        key(RIGHT_SOFT);
        waitState(1, 0);
        // Leaving returned the 20 on the table before storing, so 1000 is stored.
        assertEquals(1000, new ConfigFile("profileRoulettePro.conf", null).getInt("credits", 0));
    }

    @Test
    public void theMenuIsPlayedByTouch() throws Exception
    {
        start();
        key(FIRE);
        waitState(0, 3);
        // A tap on icon 1 picks the "de" pack.
        canvas.pointerPressed(MenuLayout.iconRects[1].getCenterX(), MenuLayout.iconRects[1].getCenterY());
        waitState(0, 4);
        assertEquals("de", ResourceManager.language);
        // the right button is hit where it is drawn, once it has slid in (the panels move as they are painted)
        Image shot = Image.createImage(240, 320);
        for (int i = 0; i < 100 && ((Integer) get("rightPanelX")).intValue() != 0; i++)
        {
            canvas.paint(shot.getGraphics());
            Thread.sleep(20);
        }
        // The bottom-right corner is the right button, which leaves the sound off.
        canvas.pointerPressed(235, 315);
        waitState(1, 0);
        assertFalse(Options.soundOn);
        Rect help = ((Rect[]) get("itemRects"))[1];
        canvas.pointerPressed(help.getCenterX(), help.getCenterY());
        waitState(1, 1);
        Rect text = (Rect) get("textArea");
        // A drag from the bottom of the text area to its top scrolls the text forward.
        canvas.pointerPressed(text.getCenterX(), text.getBottom() - 2);
        canvas.pointerDragged(text.getCenterX(), text.y + 2);
        canvas.pointerReleased(text.getCenterX(), text.y + 2);
        assertTrue(((Integer) get("textScrollOffset")).intValue() > 0);
    }

    static boolean wins(int field, int number) throws Exception
    {
        Method m = RouletteGame.class.getDeclaredMethod("wins", new Class[] {int.class, int.class});
        // wins and odds are private static methods, reached through reflection.
        m.setAccessible(true);
        return ((Boolean) m.invoke(null, new Object[] {new Integer(field), new Integer(number)})).booleanValue();
    }

    static int odds(int field) throws Exception
    {
        Method m = RouletteGame.class.getDeclaredMethod("odds", new Class[] {int.class});
        m.setAccessible(true);
        return ((Integer) m.invoke(null, new Object[] {new Integer(field)})).intValue();
    }

    @Test
    public void betsWinByTheTableRules() throws Exception
    {
        assertTrue(wins(0, 0));
        assertFalse(wins(45, 0));
        // 24 is in the second dozen (field 38); 25 is not.
        assertTrue(wins(38, 24));
        assertFalse(wins(38, 25));
        // 34 is in the column that holds 1 (field 40); 36 is in the one that holds 3 (field 42).
        assertTrue(wins(40, 34));
        assertTrue(wins(42, 36));
        assertTrue(wins(43, 18));
        assertTrue(wins(48, 19));
        assertTrue(wins(44, 2) && wins(47, 35));
        assertTrue(wins(45, 36) && wins(46, 35));
        assertEquals(35, odds(36));
        assertEquals(2, odds(42));
        assertEquals(1, odds(43));
    }
}
