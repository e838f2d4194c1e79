package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import sk.minotra.screens.GameScreen;
import sk.minotra.screens.MainMenuScreen;
import sk.minotra.util.EffectPool;
import sk.minotra.util.TextWrapper;

/** 004's menu, started as the suite starts MenuMidlet. */
public class MenuTest
{
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    MenuMidlet midlet;
    GameCanvas canvas;

    /** Fresh options, the suite's JAD properties, MenuMidlet started, the splash reached. */
    void start() throws Exception
    {
        EmulatorBoot.boot();
        EmulatorBoot.readSuiteJad();
        TestAccess.deleteStore("menuoptions");
        Options.soundOn = false;
        Options.promptOnStart = true;
        midlet = new MenuMidlet();
        midlet.startApp();
        canvas = (GameCanvas) TestAccess.field(MenuMidlet.class, "canvas").get(midlet);
        waitState(0, 2);
    }

    Object screen() throws Exception
    {
        return TestAccess.field(GameCanvas.class, "tickable").get(canvas);
    }

    Object get(String name) throws Exception
    {
        return TestAccess.field(MainMenuScreen.class, name).get(screen());
    }

    void waitState(int state, int subState) throws Exception
    {
        String want = state + "/" + subState;
        for (int i = 0; i < 300 && !(get("state") + "/" + get("subState")).equals(want) || Boolean.TRUE.equals(get("inTransition")); i++) Thread.sleep(20);
        assertEquals(want, get("state") + "/" + get("subState"));
    }

    /** One press and release with the loop held off. */
    void key(int code)
    {
        synchronized (canvas)
        {
            canvas.keyPressed(code);
            canvas.keyReleased(code);
        }
    }

    /** Splash cut short, first icon, sound on: the main menu. */
    void toMenu() throws Exception
    {
        start();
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
        assertEquals(240, Resources.images[9].getWidth());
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
        key(RIGHT);
        key(DOWN);
        assertEquals(3, MenuLayout.selectedIcon);
        key(FIRE);
        waitState(0, 4);
        assertEquals("ENABLE SOUND?", Resources.texts[0].get(2));
    }

    @Test
    public void soundPromptLeftSoftSavesSoundOnAndOpensTheMenu() throws Exception
    {
        toMenu();
        assertTrue(Options.soundOn);
        Options.soundOn = false;
        Options.load();
        assertTrue(Options.soundOn);
    }

    @Test
    public void menuWrapsAndTheSoundItemTogglesAndSaves() throws Exception
    {
        toMenu();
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
    public void newGameAsksFirstThenOpensTheGameWhichFireLeavesForTheMenu() throws Exception
    {
        toMenu();
        key(FIRE);
        waitState(1, 4);
        key(LEFT_SOFT);
        for (int i = 0; i < 200 && !(screen() instanceof GameScreen); i++) Thread.sleep(20);
        assertTrue(screen() instanceof GameScreen);
        key(FIRE);
        waitState(1, 0);
    }

    @Test
    public void startPromptCanBeTurnedOffForGood() throws Exception
    {
        toMenu();
        key(FIRE);
        waitState(1, 4);
        key(RIGHT_SOFT);
        waitState(1, 5);
        key(LEFT_SOFT);
        for (int i = 0; i < 200 && !(screen() instanceof GameScreen); i++) Thread.sleep(20);
        assertTrue(screen() instanceof GameScreen);
        Options.promptOnStart = true;
        Options.load();
        assertFalse(Options.promptOnStart);
    }

    @Test
    public void helpScrollsWhileDownIsHeldAndRightSoftGoesBack() throws Exception
    {
        toMenu();
        key(DOWN);
        key(FIRE);
        waitState(1, 1);
        canvas.keyPressed(DOWN);
        Thread.sleep(300);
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
        assertTrue(new EffectPool().spawn(0, 0, 0, 0, 0, null, 0, 5) >= 0);
        TextWrapper wrapper = new TextWrapper(Resources.fonts[0]);
        wrapper.wrap("ABCDEFGHIJ KL", 40);
        assertEquals("ABCDEFGHIJ", wrapper.getLine(0));
    }
}
