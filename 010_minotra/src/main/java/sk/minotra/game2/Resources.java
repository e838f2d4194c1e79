/*
 * Holds the game's images, tile sprites, animation tables and screen-layout numbers as static
 * state, loading and dropping them in phases. loadInitialResources reads the screen size first.
 * The splash, menu and game phases each load their own assets, and a matching release method nulls
 * them and requests garbage collection. Layout is built in steps that feed each other:
 * computeButtonLayout, then layoutGrid, then loadMenuTexts, each reading fields the one before it
 * set. The menu text path wraps four strings per column into wrappedLines with a line count per
 * row, and drawMenuItems replays those lines beside one achievement icon per row.
 */
package sk.minotra.game2;

import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.graphics.Bitmap;
import engine.graphics.Canvas;
import engine.sprite.TileSprite;
import java.util.Vector;

public final class Resources {
    public static boolean initialized = true;
    public static boolean ready = true;

    // Sea animation data
    private static int[] seaDelays = {3, 3, 3, 3, 3};
    /**
     * Each sequence lists frame numbers for the sprite at the same index in its group, paired by
     * loadLevel1Resources. Its highest value is always one less than the first count given to that
     * sprite's TileSprite: seaSeq3 reaches 5 and sea4.png is built with 6. Keep the two in step
     * when editing either.
     */
    private static int[] seaSeq0 = {0, 1, 0};
    private static int[] seaSeq1 = {0, 1, 0};
    private static int[] seaSeq2 = {0, 1, 0, 2, 0, 3, 0};
    private static int[] seaSeq3 = {0, 1, 0, 2, 3, 4, 5, 0};
    private static int[] seaSeq4 = {0, 1, 0};

    // Plz animation data
    private static int[] plzDelays = {3, 3, 3, 3, 3, 3};
    /**
     * The six plz sequences pair with the six entries of levelSprites[1] and the six plzDelays
     * values; plzSeq4 reaches 4 against plz5.png built with 5.
     */
    private static int[] plzSeq0 = {0, 1, 0};
    private static int[] plzSeq1 = {0, 1, 0, 2, 3, 2, 0};
    private static int[] plzSeq2 = {0, 1, 0, 2, 3, 2, 0};
    private static int[] plzSeq3 = {0, 1, 0, 2, 0};
    private static int[] plzSeq4 = {0, 1, 0, 2, 3, 4, 0};
    private static int[] plzSeq5 = {0, 1, 0, 2, 0};

    // Vtak animation data
    private static int[] vtakDelays = {3, 3, 3, 3, 3, 3};
    /**
     * The vtak sequences pair with levelSprites[2]; the three sequences that reach 3 match the
     * three vtak sprites built with 4.
     */
    private static int[] vtakSeq0 = {0, 1, 0};
    private static int[] vtakSeq1 = {0, 1, 0, 2, 0};
    private static int[] vtakSeq2 = {0, 1, 0, 2, 3, 2, 0};
    private static int[] vtakSeq3 = {0, 1, 0, 2, 0, 3, 0};
    private static int[] vtakSeq4 = {0, 1, 0, 2, 0, 3, 0};
    private static int[] vtakSeq5 = {0, 1, 0, 2, 0};

    // Cic animation data
    private static int[] cicDelays = {3, 3, 3, 3, 3, 3, 3, 3};
    /**
     * Eight cic sequences and eight cicDelays values match the eight slots allocated for
     * levelSprites[3] and unlockedFlags[3]; cicSeq0 lists frame 1 twice in a row.
     */
    private static int[] cicSeq0 = {0, 1, 1, 0};
    private static int[] cicSeq1 = {0, 1, 0, 2, 0, 3, 0};
    private static int[] cicSeq2 = {0, 1, 0, 2, 0};
    private static int[] cicSeq3 = {0, 1, 0, 2, 3, 4, 0};
    private static int[] cicSeq4 = {0, 1, 0, 2, 3, 4, 0};
    private static int[] cicSeq5 = {0, 1, 0, 2, 3, 2, 0};
    private static int[] cicSeq6 = {0, 1, 0, 2, 0};
    private static int[] cicSeq7 = {0, 1, 0, 2, 3, 2};

    // Extra item animation data
    private static int[] extDelayTable = {3, 3, 3, 3};
    /**
     * These four sequences become extSeqs[0] to [3], and extDelayTable becomes extDelays,
     * replacing the four-slot array that loadLevel1Resources allocates first.
     */
    private static int[] extSeq0 = {0, 1, 2, 1, 2, 3, 0, 4, 0};
    private static int[] extSeq1 = {0, 2, 1, 1, 0};
    private static int[] extSeq2 = {0, 0, 0, 1, 2, 2, 2, 1, 0};
    private static int[] extSeq3 = {0, 1, 1, 0};

    /**
     * final fixes only the array reference; the elements of walkCycle and bounceCycle can still be
     * changed by any caller.
     */
    public static final int[] walkCycle = {0, 1, 2, 1};
    public static final int[] bounceCycle = {0, 0, 1, 2, 2, 2, 2, 1, 0};

    public static Bitmap logoImage = null;
    public static Bitmap menuBackgroundImage = null;
    public static TileSprite fenceSprite = null;
    public static TileSprite pauseSprite = null;
    public static TileSprite menuItemSprite = null;
    public static TileSprite selectorSprite = null;
    /**
     * Set by loadMenuResources to a chosen string's width in menuItemSprite frames plus two;
     * layoutGrid uses it to center the menu strip.
     */
    public static int visibleRows = 0;
    public static TileSprite statusIconsSprite = null;
    public static Bitmap menuTopImage = null;
    public static Bitmap fontImage = null;
    public static TileSprite lockSprite = null;
    public static Bitmap questionImage = null;
    public static TileSprite arrowSprite = null;
    public static TileSprite tilesSprite = null;
    public static TileSprite[][] levelSprites = null;
    public static Bitmap decorImage = null;
    public static TileSprite iconsSprite = null;
    public static TileSprite tabulaSprite = null;
    public static Bitmap splashImage = null;
    public static Bitmap rotImage = null;
    public static TileSprite achvBackSprite = null;
    public static Bitmap[] achvPictures = null;
    public static TileSprite achvArrowSprite = null;
    public static Bitmap darkBackImage = null;
    public static int[][][] levelSeqs = null;
    public static int[][] levelDelays = null;
    public static int[] gradeLevels = {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3,
            4, 4, 5, 5};
    public static int[] gradeOffsets = {5, 5, 5, 5, 3, 3, 3, 3, 2, 2, 2, 2, 1,
            1, 1, 1, 0, -1};
    public static int[][] extSeqs = null;
    public static int[] extDelays = null;
    public static int[] bonusFrames = {0, 3, 0, 4, 0};
    public static TileSprite statusBarSprite = null;
    public static boolean[][] unlockedFlags = null;
    public static TileSprite[] extSprites = null;
    public static TileSprite extSprite11 = null;
    public static TileSprite[] extraSprites = null;
    /**
     * Filled by loadInitialResources from the current display; every layout method reads these
     * two, so they stay zero until it has run.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Copy of buttonRowY published by computeButtonLayout for the left-side and bottom draws.
     */
    public static int lowerButtonY = 0;
    public static int gridOffsetY = 0;
    public static int gridRows = 0;
    public static int gridCols = 0;
    /**
     * Set by layoutMenuText from textBaseY, which is itself derived from gridOffsetY.
     */
    public static int textX = 0;
    public static int textW = 0;
    public static int textY = 0;
    public static int menuOffsetX = 0;
    public static int menuOffsetY = 0;
    public static int stateSlot0 = 0;
    /**
     * gridOffsetY minus 5, written by layoutGrid and read by layoutMenuText.
     */
    private static int textBaseY = 0;
    /**
     * Pixel gap kept from the screen edges by computeButtonLayout; layoutGrid removes it once from
     * each side before counting columns.
     */
    private static int margin = 5;
    /**
     * This field and the private ones after it are written by loadMenuTexts, and several are read
     * by drawMenuItems and wrapMenuTexts, so they hold zero until loadMenuTexts has run.
     */
    private static int firstColumnX = 0;
    private static int rowTopY = 0;
    /**
     * An x coordinate: the left edge of the icon column at the grid's right side.
     */
    private static int bottomRowY = 0;
    private static int rowPadding = 0;
    private static int buttonPadX = 0;
    private static int itemSpacing = 0;
    private static int rowSpacing = 0;
    private static int halfButtonWidth = 0;
    private static int cellPadding = 0;
    private static int textWidth = 0;
    /**
     * Flat list of every wrapped line for one column, filled by wrapMenuTexts and walked in the
     * same order by drawMenuItems.
     */
    private static Vector wrappedLines = new Vector();

    /**
     * Must run before any layout call, since screenWidth and screenHeight are taken from the
     * display current at this moment; a later display change is not picked up here.
     */
    public static void loadInitialResources() {
        TraceLog.enter(100, "Resources", "loadInitialResources()");
        screenWidth = GameHost.getInstance().getDisplay().getCurrent().getWidth();
        screenHeight = GameHost.getInstance().getDisplay().getCurrent().getHeight();
        fontImage = new Bitmap("/font_menu.png");
        TextLoader.load();
        TraceLog.exit(100, "Resources", "loadInitialResources()");
    }

    /**
     * Loads both splash images; releaseSplashResources later drops only splashImage, so rotImage
     * stays referenced.
     */
    public static void loadSplashResources() {
        TraceLog.enter(100, "Resources", "loadSplashResources()");
        splashImage = new Bitmap("/splash.png");
        rotImage = new Bitmap("/rot.png");
        TraceLog.exit(100, "Resources", "loadSplashResources()");
    }

    public static void releaseSplashResources() {
        TraceLog.enter(100, "Resources", "releaseSplashResources()");
        splashImage = null;
        // Requests a collection now that the image is unreferenced; the VM may treat it only as a
        // hint.
        System.gc();
        TraceLog.exit(100, "Resources", "releaseSplashResources()");
    }

    /**
     * Uses menuBackgroundImage as the loaded marker. When it is set, only visibleRows is
     * recomputed; otherwise every menu asset is loaded and the menu text tables are allocated
     * fresh.
     */
    public static void loadMenuResources() {
        TraceLog.enter(100, "Resources", "loadMenuResources()");
        if (menuBackgroundImage != null) {
            // visibleRows is the measured string's pixel width divided by one menuItemSprite frame
            // width, truncated, plus two: a width of 130 with 20-pixel frames gives 6 + 2 = 8.
            // StringTable.mode being 2 selects which string is measured.
            if (StringTable.mode == 2) {
                TraceLog.info(100, "Resources",
                      (new StringBuffer()).append("getString():")
                        .append(StringTable.getString(7)).toString());
                visibleRows = StringTable.stringWidth(StringTable.getString(7)) /
                        menuItemSprite.getFrameWidth() + 2;
            } else {
                TraceLog.info(100, "Resources",
                        (new StringBuffer()).append("getString()")
                          .append(StringTable.getString(3)).toString());
                visibleRows = StringTable.stringWidth(StringTable.getString(3)) /
                        menuItemSprite.getFrameWidth() + 2;
            }
        } else {
            menuBackgroundImage = new Bitmap("/menu-background.png");
            menuTopImage = new Bitmap("/menu_top.png");
            tabulaSprite = new TileSprite(new Bitmap("/tabula3x3.png"), 3, 3);
            logoImage = new Bitmap("/logo.png");
            iconsSprite = new TileSprite(new Bitmap("/icons.png"), 9, 1);
            // menuItemSprite must exist before visibleRows below divides by its frame width.
            menuItemSprite = new TileSprite(new Bitmap("/menu_polozka.png"), 3, 1);
            if (StringTable.mode == 2) {
                TraceLog.info(100, "Resources",
                        (new StringBuffer()).append("getString():")
                          .append(StringTable.getString(7)).toString());
                visibleRows = StringTable.stringWidth(StringTable.getString(7)) /
                        menuItemSprite.getFrameWidth() + 2;
            } else {
                TraceLog.info(100, "Resources",
                        (new StringBuffer()).append("getString()")
                          .append(StringTable.getString(3)).toString());
                visibleRows = StringTable.stringWidth(StringTable.getString(3)) /
                        menuItemSprite.getFrameWidth() + 2;
            }
            lockSprite = new TileSprite(new Bitmap("/archv_play_lock.png"), 3, 1);
            achvBackSprite = new TileSprite(new Bitmap("/achv_bck.png"), 3, 1);
            achvPictures = new Bitmap[4];
            achvPictures[0] = new Bitmap("/achv_sea_pic.png");
            achvPictures[1] = new Bitmap("/achv_plz_pic.png");
            achvPictures[2] = new Bitmap("/achv_vtak_pic.png");
            achvPictures[3] = new Bitmap("/achv_cic_pic.png");
            achvArrowSprite = new TileSprite(new Bitmap("/achv_sipky.png"), 2, 1);
            statusIconsSprite = new TileSprite(new Bitmap("/statusbar_icons_touch.png"), 3, 1);
            // These tables are allocated only on a full load, so after releaseMenuResources and a
            // reload loadMenuTexts must run again to refill them.
            menuTexts = new String[4][];
            menuHighlight = new boolean[4][];
            menuLineCounts = new int[4][];
            // Four columns by four rows; loadMenuTexts, wrapMenuTexts and drawMenuItems all index
            // them with a column and a row from 0 to 3.
            for (int idx = 0; idx < 4; ++idx) {
                menuTexts[idx] = new String[4];
                menuHighlight[idx] = new boolean[4];
                menuLineCounts[idx] = new int[4];
            }
            TraceLog.exit(100, "Resources", "loadMenuResources()");
        }
    }

    /**
     * Nulling menuBackgroundImage makes the next loadMenuResources do a full reload. achvPictures
     * is indexed directly, so this must follow a full load. menuItemSprite, tabulaSprite,
     * iconsSprite, achvBackSprite and achvArrowSprite stay loaded.
     */
    public static void releaseMenuResources() {
        TraceLog.enter(100, "Resources", "releaseMenuResources()");
        menuBackgroundImage = null;
        logoImage = null;
        menuTopImage = null;
        achvPictures[0] = null;
        achvPictures[1] = null;
        achvPictures[2] = null;
        achvPictures[3] = null;
        achvPictures = null;
        lockSprite = null;
        System.gc();
        TraceLog.exit(100, "Resources", "releaseMenuResources()");
    }

    /**
     * An index outside 0 to 3 matches no case and leaves decorImage as it was, including null.
     */
    public static void loadDecor(int idx) {
        switch (idx) {
        case 0:
            decorImage = new Bitmap("/decor_4.png");
            break;
        case 1:
            decorImage = new Bitmap("/decor_3.png");
            break;
        case 2:
            decorImage = new Bitmap("/decor_11.png");
            break;
        case 3:
            decorImage = new Bitmap("/decor_22.png");
            break;
        }
    }

    /**
     * Loads assets for all four level groups at once, plus the shared game sprites. The levelSeqs
     * and levelDelays entries are references to the static tables, not copies, so changing an
     * element through them changes it for every later load.
     */
    public static void loadLevel1Resources() {
        tilesSprite = new TileSprite(new Bitmap("/tiles.png"), 10, 4);
        pauseSprite = new TileSprite(new Bitmap("/pause.png"), 2, 1);
        fenceSprite = new TileSprite(new Bitmap("/ohradka.png"), 2, 1);
        arrowSprite = new TileSprite(new Bitmap("/sipka.png"), 1, 1);
        questionImage = new Bitmap("/otaznik.png");
        darkBackImage = new Bitmap("/back_dark_transparent.png");
        selectorSprite = new TileSprite(new Bitmap("/selector.png"), 1, 1);
        levelSprites = new TileSprite[4][];
        unlockedFlags = new boolean[4][];
        levelSeqs = new int[4][][];
        levelDelays = new int[4][];
        extSeqs = new int[4][];
        extDelays = new int[4];
        statusBarSprite = new TileSprite(new Bitmap("/statusbar_background.png"), 3, 1);
        // The flag array sizes 5, 6, 6 and 8 match the per-group sprite counts below, and in each
        // group only entry 0 starts true.
        unlockedFlags[0] = new boolean[5];
        unlockedFlags[1] = new boolean[6];
        unlockedFlags[2] = new boolean[6];
        unlockedFlags[3] = new boolean[8];
        int lvl;
        // The arrays are allocated fresh on every call, so calling this again resets every group
        // to that starting state and discards any flag set since.
        for (lvl = 0; lvl < 5; ++lvl) {
            if (lvl == 0) {
                unlockedFlags[0][lvl] = true;
            } else {
                unlockedFlags[0][lvl] = false;
            }
        }
        for (lvl = 0; lvl < 6; ++lvl) {
            if (lvl == 0) {
                unlockedFlags[1][lvl] = true;
            } else {
                unlockedFlags[1][lvl] = false;
            }
        }
        for (lvl = 0; lvl < 6; ++lvl) {
            if (lvl == 0) {
                unlockedFlags[2][lvl] = true;
            } else {
                unlockedFlags[2][lvl] = false;
            }
        }
        unlockedFlags[3][0] = true;
        unlockedFlags[3][1] = false;
        unlockedFlags[3][2] = false;
        unlockedFlags[3][3] = false;
        unlockedFlags[3][4] = false;
        unlockedFlags[3][5] = false;
        unlockedFlags[3][6] = false;
        unlockedFlags[3][7] = false;
        TraceLog.enter(100, "Resources", "loadLevel1Resources()");
        levelSprites[0] = new TileSprite[5];
        levelSeqs[0] = new int[5][];
        levelSeqs[0][0] = seaSeq0;
        levelSeqs[0][1] = seaSeq1;
        levelSeqs[0][2] = seaSeq2;
        levelSeqs[0][3] = seaSeq3;
        levelSeqs[0][4] = seaSeq4;
        levelDelays[0] = seaDelays;
        levelSprites[0][0] = new TileSprite(new Bitmap("/sea1.png"), 2, 1);
        levelSprites[0][1] = new TileSprite(new Bitmap("/sea2.png"), 2, 1);
        levelSprites[0][2] = new TileSprite(new Bitmap("/sea3.png"), 4, 1);
        levelSprites[0][3] = new TileSprite(new Bitmap("/sea4.png"), 6, 1);
        levelSprites[0][4] = new TileSprite(new Bitmap("/seaM.png"), 2, 1);
        TraceLog.exit(100, "Resources", "loadLevel1Resources()");
        levelSprites[1] = new TileSprite[6];
        levelSeqs[1] = new int[6][];
        levelSeqs[1][0] = plzSeq0;
        levelSeqs[1][1] = plzSeq1;
        levelSeqs[1][2] = plzSeq2;
        levelSeqs[1][3] = plzSeq3;
        levelSeqs[1][4] = plzSeq4;
        levelSeqs[1][5] = plzSeq5;
        levelDelays[1] = plzDelays;
        levelSprites[1][0] = new TileSprite(new Bitmap("/plz1.png"), 2, 1);
        levelSprites[1][1] = new TileSprite(new Bitmap("/plz2.png"), 4, 1);
        levelSprites[1][2] = new TileSprite(new Bitmap("/plz3.png"), 4, 1);
        levelSprites[1][3] = new TileSprite(new Bitmap("/plz4.png"), 3, 1);
        levelSprites[1][4] = new TileSprite(new Bitmap("/plz5.png"), 5, 1);
        levelSprites[1][5] = new TileSprite(new Bitmap("/plzM.png"), 3, 1);
        levelSprites[2] = new TileSprite[6];
        levelSeqs[2] = new int[6][];
        levelSeqs[2][0] = vtakSeq0;
        levelSeqs[2][1] = vtakSeq1;
        levelSeqs[2][2] = vtakSeq2;
        levelSeqs[2][3] = vtakSeq3;
        levelSeqs[2][4] = vtakSeq4;
        levelSeqs[2][5] = vtakSeq5;
        levelDelays[2] = vtakDelays;
        levelSprites[2][0] = new TileSprite(new Bitmap("/vtak1.png"), 2, 1);
        levelSprites[2][1] = new TileSprite(new Bitmap("/vtak2.png"), 3, 1);
        levelSprites[2][2] = new TileSprite(new Bitmap("/vtak3.png"), 4, 1);
        levelSprites[2][3] = new TileSprite(new Bitmap("/vtak4.png"), 4, 1);
        levelSprites[2][4] = new TileSprite(new Bitmap("/vtak5.png"), 4, 1);
        levelSprites[2][5] = new TileSprite(new Bitmap("/vtakM.png"), 3, 1);
        levelSprites[3] = new TileSprite[8];
        levelSeqs[3] = new int[8][];
        levelSeqs[3][0] = cicSeq0;
        levelSeqs[3][1] = cicSeq1;
        levelSeqs[3][2] = cicSeq2;
        levelSeqs[3][3] = cicSeq3;
        levelSeqs[3][4] = cicSeq4;
        levelSeqs[3][5] = cicSeq5;
        levelSeqs[3][6] = cicSeq6;
        levelSeqs[3][7] = cicSeq7;
        levelDelays[3] = cicDelays;
        levelSprites[3][0] = new TileSprite(new Bitmap("/cic1.png"), 2, 1);
        levelSprites[3][1] = new TileSprite(new Bitmap("/cic2.png"), 4, 1);
        levelSprites[3][2] = new TileSprite(new Bitmap("/cic3.png"), 3, 1);
        levelSprites[3][3] = new TileSprite(new Bitmap("/cic4.png"), 5, 1);
        levelSprites[3][4] = new TileSprite(new Bitmap("/cic5.png"), 5, 1);
        levelSprites[3][5] = new TileSprite(new Bitmap("/cic6.png"), 4, 1);
        levelSprites[3][6] = new TileSprite(new Bitmap("/cic7.png"), 3, 1);
        levelSprites[3][7] = new TileSprite(new Bitmap("/cicM.png"), 4, 1);
        // extraSprites[4], extraSprites[5] and extSprites[5] each load ext_7.png separately,
        // giving three distinct sprite objects over one picture file.
        extraSprites = new TileSprite[6];
        extraSprites[0] = new TileSprite(new Bitmap("/ext_6.png"), 1, 1);
        extraSprites[1] = new TileSprite(new Bitmap("/ext_5.png"), 1, 1);
        extraSprites[2] = new TileSprite(new Bitmap("/ext_8.png"), 1, 1);
        extraSprites[3] = new TileSprite(new Bitmap("/ext_9.png"), 1, 1);
        extraSprites[4] = new TileSprite(new Bitmap("/ext_7.png"), 1, 1);
        extraSprites[5] = new TileSprite(new Bitmap("/ext_7.png"), 1, 1);
        extSeqs[0] = extSeq0;
        extSeqs[1] = extSeq1;
        extSeqs[2] = extSeq2;
        extSeqs[3] = extSeq3;
        // Replaces the four-slot array allocated above with extDelayTable itself.
        extDelays = extDelayTable;
        extSprites = new TileSprite[6];
        extSprites[0] = new TileSprite(new Bitmap("/ext_1.png"), 5, 1);
        extSprites[1] = new TileSprite(new Bitmap("/ext_2.png"), 4, 1);
        extSprites[2] = new TileSprite(new Bitmap("/ext_3.png"), 4, 1);
        extSprites[3] = new TileSprite(new Bitmap("/ext_4.png"), 3, 1);
        extSprites[4] = new TileSprite(new Bitmap("/ext_10.png"), 3, 1);
        extSprites[5] = new TileSprite(new Bitmap("/ext_7.png"), 1, 1);
        extSprite11 = new TileSprite(new Bitmap("/ext_11.png"), 7, 1);
    }

    /**
     * The per-group helpers index into levelSprites and levelSeqs, so they must run before those
     * arrays are nulled. statusIconsSprite, loaded by loadMenuResources, is dropped here and comes
     * back only on a full menu load. pauseSprite, fenceSprite, statusBarSprite, decorImage and
     * unlockedFlags stay set.
     */
    public static void releaseCommonGameResources() {
        TraceLog.enter(100, "Resources", "releaseCommonGameResources()");
        arrowSprite = null;
        questionImage = null;
        darkBackImage = null;
        statusIconsSprite = null;
        selectorSprite = null;
        TraceLog.info(100, "Resources", "releaseCommonGameResources() - 1");
        releaseLevel1Game();
        releaseLevel2Game();
        releaseLevel3Game();
        releaseLevel4Game();
        levelSprites = null;
        levelSeqs = null;
        levelDelays = null;
        extSeqs = null;
        extDelays = null;
        // extraSprites is dereferenced, so loadLevel1Resources must have run before this release.
        extraSprites[0] = null;
        extraSprites[1] = null;
        extraSprites[2] = null;
        extraSprites[3] = null;
        extraSprites[4] = null;
        extraSprites[5] = null;
        extraSprites = null;
        releaseExtSprites();
        extSprite11 = null;
        TraceLog.info(100, "Resources", "releaseCommonGameResources() - 4");
        tilesSprite = null;
        System.gc();
        TraceLog.exit(100, "Resources", "releaseCommonGameResources()");
    }

    /**
     * Unlike the other three group helpers, this one does not check levelSprites[0] for null
     * first, so it needs loadLevel1Resources to have run.
     */
    private static void releaseLevel1Game() {
        TraceLog.enter(100, "ScreenGame", "releaseLevel1Game()");
        for (int idx = 0; idx < 5; ++idx) {
            TraceLog.info(100, "Resources",
                    (new StringBuffer()).append("releaseCommonGameResources():")
                        .append(idx).toString());
            levelSprites[0][idx] = null;
        }
        levelSprites[0] = null;
        levelSeqs[0] = null;
        TraceLog.exit(100, "ScreenGame", "releaseLevel1Game()");
    }

    /**
     * Skips the per-entry loop when the group is already null, then clears the group slot and its
     * sequence table; levelDelays is left for the caller to drop.
     */
    private static void releaseLevel2Game() {
        TraceLog.enter(100, "ScreenGame", "releaseLevel2Game()");
        if (levelSprites[1] != null) {
            for (int idx = 0; idx < 6; ++idx) {
                levelSprites[1][idx] = null;
            }
        }
        levelSprites[1] = null;
        levelSeqs[1] = null;
        TraceLog.exit(100, "ScreenGame", "releaseLevel2Game()");
    }

    private static void releaseLevel3Game() {
        TraceLog.enter(100, "ScreenGame", "releaseLevel3Game()");
        if (levelSprites[2] != null) {
            for (int idx = 0; idx < 6; ++idx) {
                levelSprites[2][idx] = null;
            }
        }
        levelSprites[2] = null;
        levelSeqs[2] = null;
        TraceLog.exit(100, "ScreenGame", "releaseLevel3Game()");
    }

    private static void releaseLevel4Game() {
        TraceLog.enter(100, "ScreenGame", "releaseLevel4Game()");
        if (levelSprites[3] != null) {
            for (int idx = 0; idx < 8; ++idx) {
                levelSprites[3][idx] = null;
            }
        }
        levelSprites[3] = null;
        levelSeqs[3] = null;
        TraceLog.exit(100, "ScreenGame", "releaseLevel4Game()");
    }

    /**
     * extSprites must be non-null here; the array itself is dropped at the end.
     */
    private static void releaseExtSprites() {
        for (int idx = 0; idx < 5; ++idx) {
            extSprites[idx] = null;
        }
        extSprites = null;
    }

    /**
     * Frame 1 is drawn at the left button slot and frame 0 at the right; both positions stay zero
     * until computeButtonLayout runs.
     */
    public static void drawPauseLeft(Canvas canvas) {
        drawSprite(canvas, pauseSprite, 1, leftButtonX, lowerButtonY);
    }

    /**
     * lowerButtonY equals buttonRowY after computeButtonLayout, so both pause frames share one
     * baseline.
     */
    public static void drawPauseRight(Canvas canvas) {
        drawSprite(canvas, pauseSprite, 0, rightButtonX, buttonRowY);
    }

    /**
     * A hit is any point no more than one icon height above the screen bottom and no further right
     * than one icon width; there is no left or lower bound. On a 320-pixel screen with a 40x40
     * icon, (40, 280) hits, while (41, 280) and (10, 279) miss. The area is measured from the
     * screen corner, not from leftButtonX and the margin.
     */
    public static boolean isPressedLeftButton(int x, int y) {
        System.out.println("pressedLeftButton?");
        int spriteW = iconsSprite.getFrameWidth();
        int spriteH = iconsSprite.getFrameHeight();
        int minY = screenHeight - spriteH;
        if (y < minY) {
            return false;
        } else if (x > spriteW) {
            return false;
        } else {
            System.out.println("YES");
            return true;
        }
    }

    /**
     * Column-by-row text table allocated by loadMenuResources and filled by loadMenuTexts.
     */
    private static String[][] menuTexts = null;
    private static boolean[][] menuHighlight = null;
    /**
     * Replaced rather than cleared by every loadMenuLines call. After wrapMenuTexts it holds only
     * the last row's lines, which layoutMenuText then counts.
     */
    public static Vector menuLines = new Vector();
    public static Vector alternateLines = new Vector();
    /**
     * Number of wrapped lines per column and row, written by wrapMenuTexts and used by
     * drawMenuItems to split wrappedLines back into rows.
     */
    private static int[][] menuLineCounts = null;

    /**
     * Needs loadMenuTexts to have filled menuTexts and textWidth. For each of the four rows of
     * colIdx, it wraps the text, stores the line count and appends the lines to wrappedLines in
     * row order; drawMenuItems depends on that order matching those counts.
     */
    public static void wrapMenuTexts(int colIdx) {
        // Cleared first so a call for another column does not append to the previous column's
        // lines.
        wrappedLines.removeAllElements();
        int row = 0;

        for (; row < 4; ++row) {
            TraceLog.info(100, "Resources",
                    (new StringBuffer()).append("conflikt string:")
                        .append(menuTexts[colIdx][row]).toString());
            loadMenuLines(menuTexts[colIdx][row], textWidth);
            menuLineCounts[colIdx][row] = menuLines.size();

            for (int line = 0; line < menuLineCounts[colIdx][row]; ++line) {
                String text;
                // Only one leading space is removed: " ab" becomes "ab", and "  ab" becomes " ab".
                if ((text = (String) menuLines.elementAt(line)).startsWith(" ")) {
                    String trimmed = text.substring(1, text.length());
                    wrappedLines.addElement(trimmed);
                    TraceLog.info(100, "Resources",
                            (new StringBuffer()).append("stringis tmpStr:").append(trimmed)
                                .toString());
                } else {
                    wrappedLines.addElement(text);
                    TraceLog.info(100, "Resources",
                            (new StringBuffer()).append("stringis strText:").append(text)
                                .toString());
                }
            }
        }
    }

    /**
     * Must be given the colIdx last passed to wrapMenuTexts. It walks wrappedLines using this
     * column's menuLineCounts, so a different column can draw the wrong lines or index past the
     * list.
     */
    public static void drawMenuItems(Canvas canvas, int rowOff, int colIdx) {
        // Scroll mode 0 pins the list in place by forcing the offset to zero.
        if (GameSettings.scrollMode == 0) {
            rowOff = 0;
        }
        int textY = rowTopY + rowPadding;
        int topY = rowTopY;
        // Height of one row's background block: iconRows tiles of achvBackSprite.
        int rowH = iconRows * achvBackSprite.getFrameHeight();
        // Logs each wrapped line only; nothing is drawn in this loop.
        for (int idx = 0; idx < wrappedLines.size(); ++idx) {
            TraceLog.info(100, "ScreenMenu",
                    (new StringBuffer()).append("size of multipliline:")
                            .append((String) wrappedLines.elementAt(idx)).toString());
        }
        int lineIdx = 0;
        int itemIdx = 0;
        while (lineIdx < 4) {
            for (int col = 0; col < menuLineCounts[colIdx][lineIdx]; ++col) {
                // Lines in a row sit four fifths of a line height apart, truncated: with a
                // 15-pixel line height the step is 60 / 5 = 12, so lines land at +0, +12 and +24.
                int offsetY = textY
                        + ((TextRenderer.getLineHeight() << 2) / 5 * col)
                        + rowOff;
                TextRenderer.drawString(canvas, firstColumnX, offsetY,
                        (String) wrappedLines.elementAt(itemIdx));
                // itemIdx keeps counting across rows, so each row picks up where the previous
                // row's lines ended in wrappedLines.
                ++itemIdx;
            }
            // An earned achievement draws icon frame 0, otherwise frame stateSlot1, which is 1
            // unless reassigned.
            if (Profile.achievements[colIdx][lineIdx]) {
                drawSprite(canvas, iconsSprite, 0, bottomRowY + buttonPadX,
                        topY + rowPadding + rowOff);
            } else {
                drawSprite(canvas, iconsSprite, stateSlot1, bottomRowY + buttonPadX,
                        topY + rowPadding + rowOff);
            }

            ++lineIdx;
            // Rows advance by one background block plus rowSpacing: with rowTopY 20, rowH 48 and
            // rowSpacing 16, the row tops are 20, 84, 148 and 212.
            topY += rowH + rowSpacing;
            textY = topY + rowPadding;
        }
    }

    /**
     * The centering term always equals one line height, because textH minus lineCount lines leaves
     * exactly two lines: with 12-pixel lines and 3 lines, (60 - 36) / 2 = 12. So textX ends as
     * textBaseY plus the menuItemSprite frame height plus one line height, whatever menuLines
     * holds.
     */
    public static void layoutMenuText() {
        int lineH = TextRenderer.getLineHeight();
        int lineCount = menuLines.size();
        int textH = lineH * (lineCount + 2);
        textX = textBaseY + menuItemSprite.getFrameHeight();
        textY = 0;
        textX += (textH - lineCount * lineH) / 2;
    }

    /**
     * Reads buttonRowY, so computeButtonLayout must run first, and visibleRows, which comes from
     * loadMenuResources.
     */
    public static void layoutGrid() {
        int cellW = tabulaSprite.getFrameWidth();
        int cellH = tabulaSprite.getFrameHeight();
        gridRows = buttonRowY / cellH;
        // Screens shorter than 320 pixels get one extra row, and screens 128 pixels wide or
        // narrower get one extra column.
        if (screenHeight < 320) {
            ++gridRows;
        }
        // Columns fill the width minus a margin on each side, truncated: 240 pixels with 16-pixel
        // cells gives (240 - 10) / 16 = 14, and then gridOffsetX = (240 - 224) >> 1 = 8 centers
        // them.
        gridCols = (screenWidth - (margin << 1)) / cellW;
        if (screenWidth <= 128) {
            ++gridCols;
        }
        gridOffsetX = (screenWidth - gridCols * cellW) >> 1;
        // The shift binds looser than subtraction, so the whole difference is halved: on a
        // 320-pixel screen with a 40-pixel icon and 17 rows of 16, (320 - 40 - 272) >> 1 = 4.
        gridOffsetY = screenHeight - iconsSprite.getFrameHeight() - gridRows * cellH >> 1;
        textBaseY = gridOffsetY - 5;
        // Centers visibleRows menu frames across the width, again halving the whole difference.
        menuOffsetX = screenWidth - menuItemSprite.getFrameWidth() * visibleRows >> 1;
        menuOffsetY = gridOffsetY - 5;
        // The offset may go negative but is clamped at -2.
        if (menuOffsetY < -2) {
            menuOffsetY = -2;
        }
    }

    /**
     * Rows 2 and 3 of every column share text ids 11 and 12. The geometry below needs layoutGrid
     * and computeButtonLayout to have run, and it must run before wrapMenuTexts, which wraps to
     * textWidth.
     */
    public static void loadMenuTexts() {
        menuTexts[0][0] = TextRenderer.getText(9);
        menuTexts[0][1] = TextRenderer.getText(10);
        menuTexts[0][2] = TextRenderer.getText(11);
        menuTexts[0][3] = TextRenderer.getText(12);
        menuTexts[1][0] = TextRenderer.getText(13);
        menuTexts[1][1] = TextRenderer.getText(14);
        menuTexts[1][2] = TextRenderer.getText(11);
        menuTexts[1][3] = TextRenderer.getText(12);
        menuTexts[2][0] = TextRenderer.getText(15);
        menuTexts[2][1] = TextRenderer.getText(16);
        menuTexts[2][2] = TextRenderer.getText(11);
        menuTexts[2][3] = TextRenderer.getText(12);
        menuTexts[3][0] = TextRenderer.getText(17);
        menuTexts[3][1] = TextRenderer.getText(18);
        menuTexts[3][2] = TextRenderer.getText(11);
        menuTexts[3][3] = TextRenderer.getText(12);
        int gridH = tabulaSprite.getFrameHeight() * gridRows;
        int gridW = tabulaSprite.getFrameWidth() * gridCols;
        cellPadding = TextRenderer.getLineHeight() << 1;
        int totalTextH = 4 * cellPadding;
        // Divides the height left after the header frame and four text blocks into five equal
        // gaps, truncated.
        itemSpacing = (gridH - menuItemSprite.getFrameHeight() - totalTextH) / 5;
        int iconW = iconCols * achvBackSprite.getFrameWidth();
        int iconH = iconRows * achvBackSprite.getFrameHeight();
        halfButtonWidth = iconsSprite.getFrameWidth() >> 1;
        firstColumnX = gridOffsetX + halfButtonWidth;
        // Clamped to 1 so the first text column never starts at or left of the screen edge.
        if (firstColumnX <= 0) {
            firstColumnX = 1;
        }
        // The height left after the header frame and four icon blocks is split into three gaps:
        // 272 - 30 - 4 * 48 = 50, and 50 / 3 = 16.
        rowSpacing = (gridH - menuItemSprite.getFrameHeight() - (iconH << 2)) / 3;
        // Right edge of the grid minus one icon block: the x where the icon column begins.
        bottomRowY = gridOffsetX + gridW - iconW;
        rowTopY = gridOffsetY + menuItemSprite.getFrameHeight() + rowSpacing - 5;
        // These two values center the icon inside its background block, and the shift applies
        // after the subtraction: a 48-pixel block and a 40-pixel icon give (48 - 40) >> 1 = 4.
        buttonPadX = iconW - iconsSprite.getFrameWidth() >> 1;
        rowPadding = iconH - iconsSprite.getFrameHeight() >> 1;
        // Width left for text between the first column and the icon column; wrapMenuTexts wraps to
        // this width.
        textWidth = bottomRowY - firstColumnX;
    }

    /**
     * Sets frame and position on the shared sprite object before each paint, so one object can be
     * drawn at many places per frame without relying on what an earlier draw left.
     */
    public static void drawSprite(Canvas canvas, TileSprite sprite,
                                  int frameNo, int x, int y) {
        sprite.setFrame(frameNo);
        sprite.setPosition(x, y);
        sprite.paint(canvas);
    }

    /**
     * drawSprite never calls the flip setters, so it does not undo the flip state set here.
     */
    public static void drawSpriteFlipped(Canvas canvas, TileSprite sprite,
                                         int frameNo, int x, int y,
                                         boolean flipH, boolean flipV) {
        sprite.setFrame(frameNo);
        sprite.setPosition(x, y);
        sprite.setFlipH(flipH);
        sprite.setFlipV(flipV);
        sprite.paint(canvas);
    }

    /**
     * Draws a rows-high strip of nine-part tiles: the first row uses frames 0 to 2, the last row 6
     * to 8, and any middle row 3 to 5. With cols 4 and rows 3, the frames are 0 1 1 2, 3 4 4 5 and
     * 6 7 7 8. A single row uses only the first-row frames, and rows 0 draws nothing.
     */
    public static void drawSpriteRow(Canvas canvas, TileSprite sprite,
                                     int x, int y, int cols, int rows) {
        for (int idx = 0; idx < rows; ++idx) {
            if (idx == 0) {
                drawSpriteColumn(canvas, sprite, x, y, cols, 0);
            } else if (idx == rows - 1) {
                drawSpriteColumn(canvas, sprite, x, y, cols, 6);
            } else {
                drawSpriteColumn(canvas, sprite, x, y, cols, 3);
            }
            y += sprite.getFrameHeight();
        }
    }

    /**
     * Draws its tiles left to right, with x advancing one frame width each time; the rows
     * parameter is the tile count. The first tile uses startCol, the last startCol + 2 and the
     * rest startCol + 1, so a count of 1 draws only startCol.
     */
    public static void drawSpriteColumn(Canvas canvas, TileSprite sprite,
                                        int x, int y, int rows, int startCol) {
        for (int idx = 0; idx < rows; ++idx) {
            if (idx == 0) {
                drawSprite(canvas, sprite, startCol, x, y);
            } else if (idx == rows - 1) {
                drawSprite(canvas, sprite, startCol + 2, x, y);
            } else {
                drawSprite(canvas, sprite, startCol + 1, x, y);
            }
            x += sprite.getFrameWidth();
        }
    }

    /**
     * Set by layoutGrid and read by loadMenuTexts for the text and icon columns.
     */
    public static int gridOffsetX = 0;
    private static int zeroOffset = 0;
    /**
     * The button positions below are set by computeButtonLayout and read by the pause and icon
     * draw methods.
     */
    private static int buttonRowY = 0;
    private static int leftButtonX = 0;
    private static int rightButtonX = 0;
    /**
     * Number of achvBackSprite tiles that cover one icon, per axis; drawMenuItems and
     * loadMenuTexts scale block sizes by these.
     */
    private static int iconCols = 0;
    private static int iconRows = 0;
    /**
     * Used by drawMenuItems as the icon frame for an achievement not yet earned.
     */
    public static int stateSlot1 = 1;
    public static int stateSlot2 = 2;
    public static int stateSlot3 = 3;
    public static int stateSlot4 = 4;
    public static int stateSlot5 = 5;
    public static int stateSlot6 = 6;
    public static int stateSlot7 = 7;

    /**
     * Needs iconsSprite and achvBackSprite, which loadMenuResources loads. iconCols and iconRows
     * are always one more than the whole tiles that fit: a 40-pixel icon over 16-pixel tiles gives
     * 2 + 1 = 3, and a 32-pixel icon also gives 3.
     */
    public static void computeButtonLayout() {
        int btnW = iconsSprite.getFrameWidth();
        int btnH = iconsSprite.getFrameHeight();
        iconCols = iconsSprite.getFrameWidth() / achvBackSprite.getFrameWidth() + 1;
        iconRows = iconsSprite.getFrameHeight() / achvBackSprite.getFrameHeight() + 1;
        // Buttons sit margin pixels in from the bottom and sides: on a 240x320 screen with a 40x40
        // icon, rightButtonX is 195 and buttonRowY is 275.
        rightButtonX = screenWidth - btnW - margin;
        buttonRowY = screenHeight - btnH - margin;
        leftButtonX = 0 + margin;
        zeroOffset = 0;
        lowerButtonY = buttonRowY;
    }

    public static void drawIconAtLowerRight(Canvas canvas, int frame) {
        drawSprite(canvas, iconsSprite, frame, rightButtonX, buttonRowY);
    }

    public static void drawIconAtLowerLeft(Canvas canvas, int frame) {
        drawSprite(canvas, iconsSprite, frame, leftButtonX, lowerButtonY);
    }

    /**
     * x is 0 here, so unlike drawIconAtLowerLeft this ignores the margin.
     */
    public static void drawIconAtBottom(Canvas canvas, int frame) {
        drawSprite(canvas, iconsSprite, frame, 0, lowerButtonY);
    }

    /**
     * The hit area is measured from achvArrowSprite's frame size, not iconsSprite's, and anchored
     * at the bottom-right corner with no margin. On a 240x320 screen with a 30x30 frame, any point
     * with x >= 210 and y >= 290 hits.
     */
    public static boolean isPressedRightButton(int x, int y) {
        System.out.println("pressedRightButton?");
        int arW = achvArrowSprite.getFrameWidth();
        int arH = achvArrowSprite.getFrameHeight();
        int minX = screenWidth - arW;
        int minY = screenHeight - arH;
        if (y < minY) {
            return false;
        } else if (x < minX) {
            return false;
        } else {
            System.out.println("YES");
            return true;
        }
    }

    /**
     * Replaces menuLines with the Vector returned by TextRenderer.wrapText instead of refilling
     * it, so code still holding the old Vector keeps the old lines.
     */
    public static void loadMenuLines(String text, int maxW) {
        menuLines = TextRenderer.wrapText(text, maxW);
    }

    /**
     * Works like loadMenuLines but stores into alternateLines, leaving menuLines untouched.
     */
    public static void loadAlternateLines(String text, int maxW) {
        alternateLines = TextRenderer.wrapText(text, maxW);
    }
}
