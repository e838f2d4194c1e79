/*
 * Keeps the game's shared bitmaps, sprites, animation tables and screen layout values in static
 * fields, loaded in stages and dropped by setting them to null. Splash, menu, common game,
 * per-level, bonus and extra groups each have their own load and release methods, and the
 * per-level and extra loaders fill arrays that loadCommonGameResources creates, so that method
 * must run first. The layout methods form a chain: computeButtonLayout gives button positions and
 * cell sizes, computeBoardLayout builds on them, and computeAchievementLayout builds on both.
 * prepareAchievementTexts then wraps achievement text into menuTextLines and achievementLines,
 * which drawAchievements reads back in the same order.
 */
package sk.minotra.game;

import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.graphics.Canvas;
import engine.graphics.Bitmap;
import engine.sprite.TileSprite;
import java.util.Vector;
import sk.minotra.game2.GameSettings;
import sk.minotra.game2.Profile;
import sk.minotra.game2.StringTable;
import sk.minotra.game2.TextLoader;
import sk.minotra.game2.TextRenderer;

public final class GameResources {
	public static boolean stateFlag = false;
	public static boolean alternateFlag = false;
	/**
	 * Timing table for the first level, with one entry per slot: five, matching the five sprites
	 * and sequences that loadLevel1Resources installs; each later levelNDelays array likewise has
	 * one entry per slot of its level.
	 */
	private static int[] level1Delays = { 3, 3, 3, 3, 3 };
	private static int[] sea1Sequence = { 0, 1, 0 };
	private static int[] sea2Sequence = { 0, 1, 0 };
	private static int[] sea3Sequence = { 0, 1, 0, 2, 0, 3, 0 };
	private static int[] sea4Sequence = { 0, 1, 0, 2, 3, 4, 5, 0 };
	private static int[] seaMSequence = { 0, 1, 0 };
	private static int[] level2Delays = { 3, 3, 3, 3, 3, 3 };
	private static int[] plz1Sequence = { 0, 1, 0 };
	private static int[] plz2Sequence = { 0, 1, 0, 2, 3, 2, 0 };
	private static int[] plz3Sequence = { 0, 1, 0, 2, 3, 2, 0 };
	private static int[] plz4Sequence = { 0, 1, 0, 2, 0 };
	private static int[] plz5Sequence = { 0, 1, 0, 2, 3, 4, 0 };
	private static int[] plzMSequence = { 0, 1, 0, 2, 0 };
	private static int[] level3Delays = { 3, 3, 3, 3, 3, 3 };
	private static int[] vtak1Sequence = { 0, 1, 0 };
	private static int[] vtak2Sequence = { 0, 1, 0, 2, 0 };
	private static int[] vtak3Sequence = { 0, 1, 0, 2, 3, 2, 0 };
	private static int[] vtak4Sequence = { 0, 1, 0, 2, 0, 3, 0 };
	private static int[] vtak5Sequence = { 0, 1, 0, 2, 0, 3, 0 };
	private static int[] vtakMSequence = { 0, 1, 0, 2, 0 };
	private static int[] level4Delays = { 3, 3, 3, 3, 3, 3, 3, 3 };
	private static int[] cic1Sequence = { 0, 1, 1, 0 };
	private static int[] cic2Sequence = { 0, 1, 0, 2, 0, 3, 0 };
	private static int[] cic3Sequence = { 0, 1, 0, 2, 0 };
	private static int[] cic4Sequence = { 0, 1, 0, 2, 3, 4, 0 };
	private static int[] cic5Sequence = { 0, 1, 0, 2, 3, 4, 0 };
	private static int[] cic6Sequence = { 0, 1, 0, 2, 3, 2, 0 };
	private static int[] cic7Sequence = { 0, 1, 0, 2, 0 };
	private static int[] cicMSequence = { 0, 1, 0, 2, 3, 2 };
	/**
	 * Four entries, one for each of the four extraSequences slots filled by loadExtraResources.
	 */
	private static int[] extDelaysTable = { 3, 3, 3, 3 };
	private static int[] ext1Sequence = { 0, 1, 2, 1, 2, 3, 0, 4, 0 };
	private static int[] ext2Sequence = { 0, 2, 1, 1, 0 };
	private static int[] ext3Sequence = { 0, 0, 0, 1, 2, 2, 2, 1, 0 };
	private static int[] ext4Sequence = { 0, 1, 1, 0 };

	public static final int[] LOOP_SEQUENCE = { 0, 1, 2, 1 };
	public static final int[] BOUNCE_SEQUENCE = { 0, 0, 1, 2, 2, 2, 2, 1, 0 };

	/**
	 * Indexed [level][entry], four by four; allocated in the full path of loadMenuResources and
	 * filled by computeAchievementLayout.
	 */
	private static String[][] achievementTexts;
	private static boolean[][] achievementFlags;
	/**
	 * Number of wrapped lines each achievement entry produced, set by prepareAchievementTexts and
	 * used by drawAchievements to step through achievementLines.
	 */
	private static int[][] achievementLineCounts;

	public static Bitmap logo = null;
	public static Bitmap menuBackground = null;
	public static TileSprite frameSprite = null;
	public static TileSprite pauseSprite = null;
	public static TileSprite menuItem = null;
	public static TileSprite selector = null;
	/**
	 * How many menuItem frames are laid side by side: the width of the menu string divided by the
	 * frame width, plus two.
	 */
	public static int menuItemColumns = 0;
	public static TileSprite statusbarIcons = null;
	public static Bitmap menuTop = null;
	public static Bitmap menuFont = null;
	public static TileSprite playLock = null;
	public static Bitmap questionMark = null;
	public static TileSprite arrow = null;
	public static TileSprite tiles = null;
	/**
	 * Outer array of four levels, created by loadCommonGameResources; each inner array is
	 * installed and removed by the matching level loader and releaser.
	 */
	public static TileSprite[][] levelSprites = null;
	public static TileSprite icons = null;
	public static TileSprite board = null;
	public static Bitmap splash = null;
	public static Bitmap rot = null;
	public static TileSprite achievementBackground = null;
	public static Bitmap[] achievementPictures = null;
	public static TileSprite achievementArrows = null;
	public static Bitmap darkOverlay = null;
	public static int[][][] levelSequences = null;
	public static int[][] levelDelays = null;
	public static int[] riseTable = { 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 5, 5 };
	public static int[] fallTable = { 5, 5, 5, 5, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 0,
			-1 };
	public static int[][] extraSequences = null;
	public static int[] extraDelays = null;
	public static int[] pulseSequence = { 0, 3, 0, 4, 0 };
	public static TileSprite statusbarBackground;
	/**
	 * Per level, one flag per sprite slot; loadCommonGameResources sets only slot 0 to true.
	 */
	public static boolean[][] levelSpriteEnabled = null;
	public static TileSprite[] extraSprites = null;
	public static TileSprite specialExtraSprite = null;
	public static TileSprite[] bonusSprites = null;
	/**
	 * Read from the current display by loadInitialResources; every layout computation depends on
	 * these two values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Button positions, all set by computeButtonLayout.
	 */
	private static int rightButtonX;
	private static int buttonRowY;
	private static int leftButtonX;
	public static int leftButtonY;
	private static int buttonOffset;
	private static int achievementCellColumns;
	private static int achievementCellRows;
	/**
	 * Board grid position and size, set by computeBoardLayout.
	 */
	public static int boardX;
	public static int boardY;
	public static int boardRows;
	public static int boardColumns;
	private static int menuBaseY;
	public static int messageY;
	public static int messageX;
	public static int menuItemX;
	public static int titleY;

	/**
	 * Icon frame numbers; drawAchievements draws NEGATIVE_NORMAL for an achievement not yet
	 * earned, and uses the literal 0, equal to POSITIVE_NORMAL, for an earned one.
	 */
	public static int POSITIVE_NORMAL = 0;
	public static int NEGATIVE_NORMAL = 1;
	public static int DISABLED_NORMAL = 4;
	public static int SELECTED_NORMAL = 5;
	public static int HIGHLIGHTED_NORMAL = 6;
	public static int PRESSED_NORMAL = 7;
	private static int scrollOffset = 0;
	/**
	 * Swapped for a new reference by loadTextLines rather than filled in place, so code that held
	 * the old reference keeps the old lines.
	 */
	public static Vector menuTextLines = new Vector();
	public static Vector altTextLines = new Vector();
	/**
	 * Achievement screen geometry, set by computeAchievementLayout.
	 */
	private static int achievementTextX;
	private static int achievementTop;
	private static int achievementCellX;
	private static int iconOffsetY;
	private static int iconOffsetX;
	private static int textSpacing;
	private static int cellSpacing;
	private static int halfIconWidth;
	private static int textBlockHeight;
	private static int achievementTextWidth;
	/**
	 * Wrapped lines of all four entries of one level, laid end to end in entry order.
	 */
	private static Vector achievementLines = new Vector();

	/**
	 * Must run before any layout method, because those read screenWidth and screenHeight.
	 */
	public static void loadInitialResources() {

		TraceLog.enter(100, "Resources", "loadInitialResources()");

		// The size is taken from whatever is being shown on the display at the time of the call.
		screenWidth = GameHost.getInstance().getDisplay().getCurrent().getWidth();
		screenHeight = GameHost.getInstance().getDisplay().getCurrent().getHeight();

		menuFont = new Bitmap("/font_menu.png");

		TextLoader.load();
		TraceLog.exit(100, "Resources", "loadInitialResources()");
	}

	/**
	 * Loads resources for splashScreen.
	 * 
	 */
	public static void loadSplashResources() {

		TraceLog.enter(100, "Resources", "loadSplashResources()");
		// releaseSplashResources drops only splash, so rot keeps its reference after the splash
		// screen ends.
		splash = new Bitmap("/splash.png");
		rot = new Bitmap("/rot.png");
		TraceLog.exit(100, "Resources", "loadSplashResources()");

	}

	public static void releaseSplashResources() {
		TraceLog.enter(100, "Resources", "releaseSplashResources()");

		splash = null;
		// Asks the VM to collect now, so the memory of the dropped bitmap can be reclaimed before
		// the next stage loads.
		System.gc();
		TraceLog.exit(100, "Resources", "releaseSplashResources()");
	}

	/**
	 * Loads resources needed to draw menu.
	 * 
	 */
	public static void loadMenuResources() {

		TraceLog.enter(100, "Resources", "loadMenuResources()");

		// A non-null menuBackground means the menu set is already loaded, so only menuItemColumns
		// is recomputed, since the string in use depends on StringTable.mode. For example, a
		// string 100 pixels wide with 24-pixel frames gives 100/24 + 2 = 6 columns.
		if (menuBackground != null) {
			if (StringTable.mode == 2) {
				TraceLog.info(100, "Resources", "getString():"
						+ StringTable.getString(7));

				menuItemColumns = (StringTable.stringWidth(StringTable.getString(7)) / menuItem.getFrameWidth() + 2);
				return;
			}
			TraceLog.info(100, "Resources", "getString()"
					+ StringTable.getString(3));

			menuItemColumns = (StringTable.stringWidth(StringTable.getString(3)) / menuItem.getFrameWidth() + 2);

			return;
		}

		// Full load path, taken on the first call and after releaseMenuResources.
		menuBackground = new Bitmap("/menu-background.png");

		menuTop = new Bitmap("/menu_top.png");
		board = new TileSprite(new Bitmap("/tabula3x3.png"), 3, 3);
		logo = new Bitmap("/logo.png");
		icons = new TileSprite(new Bitmap("/icons.png"), 9, 1);
		// menuItem has to exist before menuItemColumns is computed below, because its frame width
		// is the divisor.
		menuItem = new TileSprite(new Bitmap("/menu_polozka.png"), 3, 1);

		if (StringTable.mode == 2) {
			TraceLog.info(100, "Resources", "getString():"
					+ StringTable.getString(7));

			menuItemColumns = (StringTable.stringWidth(StringTable.getString(7)) / menuItem.getFrameWidth() + 2);
		} else {
			TraceLog.info(100, "Resources", "getString()"
					+ StringTable.getString(3));

			menuItemColumns = (StringTable.stringWidth(StringTable.getString(3)) / menuItem.getFrameWidth() + 2);
		}

		playLock = new TileSprite(new Bitmap("/archv_play_lock.png"), 3, 1);

		achievementBackground = new TileSprite(new Bitmap("/achv_bck.png"), 3, 1);

		achievementPictures = new Bitmap[4];
		achievementPictures[0] = new Bitmap("/achv_sea_pic.png");
		achievementPictures[1] = new Bitmap("/achv_plz_pic.png");
		achievementPictures[2] = new Bitmap("/achv_vtak_pic.png");
		achievementPictures[3] = new Bitmap("/achv_cic_pic.png");

		achievementArrows = new TileSprite(new Bitmap("/achv_sipky.png"), 2, 1);

		statusbarIcons = new TileSprite(new Bitmap("/statusbar_icons.png"), 3, 1);

		// New empty four-by-four arrays; any texts set by an earlier computeAchievementLayout are
		// discarded, so that method has to run again after this.
		achievementTexts = new String[4][];
		achievementFlags = new boolean[4][];
		achievementLineCounts = new int[4][];

		for (int ib = 0; ib < 4; ib++) {
			achievementTexts[ib] = new String[4];
			achievementFlags[ib] = new boolean[4];
			achievementLineCounts[ib] = new int[4];
		}
		TraceLog.exit(100, "Resources", "loadMenuResources()");
	}

	/**
	 * Releases resources used to draw menu.
	 * 
	 */
	public static void releaseMenuResources() {
		// Drops only part of the menu set: board, icons, menuItem, achievementBackground,
		// achievementArrows and statusbarIcons stay. Because menuBackground becomes null, the next
		// loadMenuResources takes the full path and reloads everything.
		TraceLog.enter(100, "Resources", "releaseMenuResources()");

		menuBackground = null;

		logo = null;
		menuTop = null;
		// Each entry is cleared before the array reference itself is dropped.
		achievementPictures[0] = null;
		achievementPictures[1] = null;
		achievementPictures[2] = null;
		achievementPictures[3] = null;
		achievementPictures = null;
		playLock = null;

		System.gc();
		TraceLog.exit(100, "Resources", "releaseMenuResources()");
	}

	/**
	 * Loads first level resources.
	 * 
	 */
	public static void loadLevel1Resources() {
		// Needs levelSprites, levelSequences and levelDelays from loadCommonGameResources; each
		// slot i gets sprite i and sequence i, with the last slot taking the M image and sequence.
		TraceLog.enter(100, "Resources", "loadLevel1Resources()");

		levelSprites[0] = new TileSprite[5];

		levelSequences[0] = new int[5][];

		levelSequences[0][0] = sea1Sequence;
		levelSequences[0][1] = sea2Sequence;
		levelSequences[0][2] = sea3Sequence;
		levelSequences[0][3] = sea4Sequence;
		levelSequences[0][4] = seaMSequence;

		levelDelays[0] = level1Delays;

		levelSprites[0][0] = new TileSprite(new Bitmap("/sea1.png"), 1, 1);

		levelSprites[0][1] = new TileSprite(new Bitmap("/sea2.png"), 1, 1);

		levelSprites[0][2] = new TileSprite(new Bitmap("/sea3.png"), 1, 1);

		levelSprites[0][3] = new TileSprite(new Bitmap("/sea4.png"), 1, 1);

		levelSprites[0][4] = new TileSprite(new Bitmap("/seaM.png"), 1, 1);

		TraceLog.exit(100, "Resources", "loadLevel1Resources()");
	}

	/**
	 * Same pattern as level 1, for level index 1 with six slots.
	 */
	public static void loadLevel2Resources() {
		levelSprites[1] = new TileSprite[6];

		levelSequences[1] = new int[6][];

		levelSequences[1][0] = plz1Sequence;
		levelSequences[1][1] = plz2Sequence;
		levelSequences[1][2] = plz3Sequence;
		levelSequences[1][3] = plz4Sequence;
		levelSequences[1][4] = plz5Sequence;
		levelSequences[1][5] = plzMSequence;

		levelDelays[1] = level2Delays;

		levelSprites[1][0] = new TileSprite(new Bitmap("/plz1.png"), 1, 1);

		levelSprites[1][1] = new TileSprite(new Bitmap("/plz2.png"), 1, 1);

		levelSprites[1][2] = new TileSprite(new Bitmap("/plz3.png"), 1, 1);

		levelSprites[1][3] = new TileSprite(new Bitmap("/plz4.png"), 1, 1);

		levelSprites[1][4] = new TileSprite(new Bitmap("/plz5.png"), 1, 1);

		levelSprites[1][5] = new TileSprite(new Bitmap("/plzM.png"), 1, 1);
	}

	/**
	 * Same pattern for level index 2, with six slots.
	 */
	public static void loadLevel3Resources() {
		levelSprites[2] = new TileSprite[6];

		levelSequences[2] = new int[6][];

		levelSequences[2][0] = vtak1Sequence;
		levelSequences[2][1] = vtak2Sequence;
		levelSequences[2][2] = vtak3Sequence;
		levelSequences[2][3] = vtak4Sequence;
		levelSequences[2][4] = vtak5Sequence;
		levelSequences[2][5] = vtakMSequence;

		levelDelays[2] = level3Delays;

		levelSprites[2][0] = new TileSprite(new Bitmap("/vtak1.png"), 1, 1);

		levelSprites[2][1] = new TileSprite(new Bitmap("/vtak2.png"), 1, 1);

		levelSprites[2][2] = new TileSprite(new Bitmap("/vtak3.png"), 1, 1);

		levelSprites[2][3] = new TileSprite(new Bitmap("/vtak4.png"), 1, 1);

		levelSprites[2][4] = new TileSprite(new Bitmap("/vtak5.png"), 1, 1);

		levelSprites[2][5] = new TileSprite(new Bitmap("/vtakM.png"), 1, 1);
	}

	/**
	 * Same pattern for level index 3, with eight slots.
	 */
	public static void loadLevel4Resources() {
		levelSprites[3] = new TileSprite[8];

		levelSequences[3] = new int[8][];

		levelSequences[3][0] = cic1Sequence;
		levelSequences[3][1] = cic2Sequence;
		levelSequences[3][2] = cic3Sequence;
		levelSequences[3][3] = cic4Sequence;
		levelSequences[3][4] = cic5Sequence;
		levelSequences[3][5] = cic6Sequence;
		levelSequences[3][6] = cic7Sequence;
		levelSequences[3][7] = cicMSequence;

		levelDelays[3] = level4Delays;

		levelSprites[3][0] = new TileSprite(new Bitmap("/cic1.png"), 1, 1);

		levelSprites[3][1] = new TileSprite(new Bitmap("/cic2.png"), 1, 1);

		levelSprites[3][2] = new TileSprite(new Bitmap("/cic3.png"), 1, 1);

		levelSprites[3][3] = new TileSprite(new Bitmap("/cic4.png"), 1, 1);

		levelSprites[3][4] = new TileSprite(new Bitmap("/cic5.png"), 1, 1);

		levelSprites[3][5] = new TileSprite(new Bitmap("/cic6.png"), 1, 1);

		levelSprites[3][6] = new TileSprite(new Bitmap("/cic7.png"), 1, 1);

		levelSprites[3][7] = new TileSprite(new Bitmap("/cicM.png"), 1, 1);
	}

	public static void loadBonusResources() {
		// Six slots; slots 4 and 5 each build their own sprite from the same image file, so they
		// are separate objects that can hold different frames and positions.
		bonusSprites = new TileSprite[6];
		bonusSprites[0] = new TileSprite(new Bitmap("/ext_6.png"), 1, 1);

		bonusSprites[1] = new TileSprite(new Bitmap("/ext_5.png"), 1, 1);

		bonusSprites[2] = new TileSprite(new Bitmap("/ext_8.png"), 1, 1);

		bonusSprites[3] = new TileSprite(new Bitmap("/ext_9.png"), 1, 1);

		bonusSprites[4] = new TileSprite(new Bitmap("/ext_7.png"), 1, 1);

		bonusSprites[5] = new TileSprite(new Bitmap("/ext_7.png"), 1, 1);
	}

	/**
	 * Needs extraSequences from loadCommonGameResources. extraDelays is replaced by a reference to
	 * extDelaysTable, so the array allocated there is dropped.
	 */
	public static void loadExtraResources() {
		extraSequences[0] = ext1Sequence;

		extraSequences[1] = ext2Sequence;

		extraSequences[2] = ext3Sequence;

		extraSequences[3] = ext4Sequence;

		extraDelays = extDelaysTable;

		// Six sprites, while extraSequences has only four entries.
		extraSprites = new TileSprite[6];
		extraSprites[0] = new TileSprite(new Bitmap("/ext_1.png"), 1, 1);

		extraSprites[1] = new TileSprite(new Bitmap("/ext_2.png"), 1, 1);

		extraSprites[2] = new TileSprite(new Bitmap("/ext_3.png"), 1, 1);

		extraSprites[3] = new TileSprite(new Bitmap("/ext_4.png"), 1, 1);

		extraSprites[4] = new TileSprite(new Bitmap("/ext_10.png"), 1, 1);

		extraSprites[5] = new TileSprite(new Bitmap("/ext_7.png"), 1, 1);
	}

	public static void loadSpecialExtraResources() {
		specialExtraSprite = new TileSprite(new Bitmap("/ext_11.png"), 1, 1);
	}

	/**
	 * Loads images needed by game rendering
	 * 
	 */
	public static void loadCommonGameResources() {

		// Creates the arrays the level and extra loaders fill, so calling it again discards any
		// levels loaded before.
		tiles = new TileSprite(new Bitmap("/tiles.png"), 10, 4);
		pauseSprite = new TileSprite(new Bitmap("/pause.png"), 2, 1);
		frameSprite = new TileSprite(new Bitmap("/ohradka.png"), 2, 1);
		arrow = new TileSprite(new Bitmap("/sipka.png"), 1, 1);
		questionMark = new Bitmap("/otaznik.png");
		darkOverlay = new Bitmap("/back_dark_transparent.png");
		selector = new TileSprite(new Bitmap("/selector.png"), 1, 1);

		levelSprites = new TileSprite[4][];
		levelSpriteEnabled = new boolean[4][];
		levelSequences = new int[4][][];
		levelDelays = new int[4][];
		extraSequences = new int[4][];
		extraDelays = new int[4];

		statusbarBackground = new TileSprite(new Bitmap("/statusbar_background.png"), 3, 1);

		// Lengths 5, 6, 6 and 8 match the slot counts of loadLevel1Resources to
		// loadLevel4Resources.
		levelSpriteEnabled[0] = new boolean[5];
		levelSpriteEnabled[1] = new boolean[6];
		levelSpriteEnabled[2] = new boolean[6];
		levelSpriteEnabled[3] = new boolean[8];

		// Only the first slot of each level starts enabled; the same rule is written out for level
		// 4 below.
		for (int ib = 0; ib < 5; ib++) {
			if (ib == 0)
				levelSpriteEnabled[0][ib] = true;
			else
				levelSpriteEnabled[0][ib] = false;
		}
		for (int ib = 0; ib < 6; ib++) {
			if (ib == 0)
				levelSpriteEnabled[1][ib] = true;
			else
				levelSpriteEnabled[1][ib] = false;
		}
		for (int ib = 0; ib < 6; ib++) {
			if (ib == 0)
				levelSpriteEnabled[2][ib] = true;
			else
				levelSpriteEnabled[2][ib] = false;
		}
		levelSpriteEnabled[3][0] = true;
		levelSpriteEnabled[3][1] = false;
		levelSpriteEnabled[3][2] = false;
		levelSpriteEnabled[3][3] = false;
		levelSpriteEnabled[3][4] = false;
		levelSpriteEnabled[3][5] = false;
		levelSpriteEnabled[3][6] = false;
		levelSpriteEnabled[3][7] = false;
	}

	/**
	 * Drops only part of the game set. pauseSprite, frameSprite, statusbarBackground and the level
	 * arrays stay. statusbarIcons, which comes from loadMenuResources, is dropped here too and is
	 * only recreated by that method's full path.
	 */
	public static void releaseCommonGameResources() {
		TraceLog.enter(100, "Resources", "releaseCommonGameResources()");

		arrow = null;
		questionMark = null;
		darkOverlay = null;
		statusbarIcons = null;
		selector = null;

		TraceLog.info(100, "Resources", "releaseCommonGameResources() - 1");

		TraceLog.info(100, "Resources", "releaseCommonGameResources() - 4");

		tiles = null;

		System.gc();
		TraceLog.exit(100, "Resources", "releaseCommonGameResources()");
	}

	/**
	 * Clears level 0's sprites and sequences; levelDelays[0] keeps pointing at its static table.
	 */
	public static void releaseLevel1Game() {
		TraceLog.enter(100, "ScreenGame", "releaseLevel1Game()");

		for (int ib = 0; ib < 5; ib++) {
			TraceLog.info(100, "Resources", "releaseCommonGameResources():" + ib);

			levelSprites[0][ib] = null;
		}

		levelSprites[0] = null;

		levelSequences[0] = null;

		TraceLog.exit(100, "ScreenGame", "releaseLevel1Game()");
	}

	public static void releaseLevel2Game() {
		TraceLog.enter(100, "ScreenGame", "releaseLevel2Game()");

		// The null check allows this to be called when level 2 was never loaded; the outer
		// levelSprites array must still exist.
		if (levelSprites[1] != null) {
			for (int ib = 0; ib < 6; ib++) {
				levelSprites[1][ib] = null;
			}
		}

		levelSprites[1] = null;

		levelSequences[1] = null;

		TraceLog.exit(100, "ScreenGame", "releaseLevel2Game()");
	}

	public static void releaseLevel3Game() {
		TraceLog.enter(100, "ScreenGame", "releaseLevel3Game()");

		// Same guard and clearing as for level 2, for level index 2.
		if (levelSprites[2] != null) {
			for (int ib = 0; ib < 6; ib++) {
				levelSprites[2][ib] = null;
			}
		}

		levelSprites[2] = null;

		levelSequences[2] = null;

		TraceLog.exit(100, "ScreenGame", "releaseLevel3Game()");
	}

	public static void releaseLevel4Game() {
		TraceLog.enter(100, "ScreenGame", "releaseLevel4Game()");

		// Same guard and clearing, for level index 3 with eight slots.
		if (levelSprites[3] != null) {
			for (int ib = 0; ib < 8; ib++) {
				levelSprites[3][ib] = null;
			}
		}

		levelSprites[3] = null;

		levelSequences[3] = null;

		TraceLog.exit(100, "ScreenGame", "releaseLevel4Game()");
	}

	public static void releaseBonusResources() {
		bonusSprites[0] = null;
		bonusSprites[1] = null;
		bonusSprites[2] = null;
		bonusSprites[3] = null;
		bonusSprites[4] = null;
		bonusSprites[5] = null;

		bonusSprites = null;
	}

	public static void releaseExtraResources() {
		// The loop clears slots 0 to 4; slot 5 goes along with the array when the reference is
		// dropped next.
		for (int ib = 0; ib < 5; ib++) {
			extraSprites[ib] = null;
		}

		extraSprites = null;
	}

	public static void releaseSpecialExtraResources() {
		specialExtraSprite = null;
	}

	/**
	 * Left and right pause buttons use frames 1 and 0, at positions from computeButtonLayout.
	 */
	public static void drawPauseLeft(Canvas g) {
		drawSprite(g, pauseSprite, 1, leftButtonX, leftButtonY);
	}

	public static void drawPauseRight(Canvas g) {
		drawSprite(g, pauseSprite, 0, rightButtonX, buttonRowY);
	}

	/**
	 * Hit test for the bottom-left corner region, one icons frame in size, measured from the
	 * screen edges rather than from leftButtonX. For a 320-pixel-high screen with 40x30 frames, a
	 * touch counts when y >= 290 and x <= 40; both edges are inclusive.
	 */
	public static boolean pressedLeftButton(int x, int y) {
		System.out.println("pressedLeftButton?");

		int i_widthExtraIcon = icons.getFrameWidth();
		int i_heightExtraIcon = icons.getFrameHeight();

		if (y < screenHeight - i_heightExtraIcon) {
			return false;
		}
		if (x > i_widthExtraIcon) {
			return false;
		}
		System.out.println("YES");
		return true;
	}

	/**
	 * Splits the achievement texts of the given level into lines fitting the
	 * achievement text width, dropping one leading space of each line.
	 */
	public static void prepareAchievementTexts(int level) {
		// Cleared first, so only the lines of the requested level remain. drawAchievements must
		// then be passed that same level index, or the line counts and stored lines fall out of
		// step.
		achievementLines.removeAllElements();
		for (int ib = 0; ib < 4; ib++) {
			TraceLog.info(100, "Resources", "conflikt string:" + achievementTexts[level][ib]);
			// Wraps the text to achievementTextWidth, which computeAchievementLayout sets, and as
			// a side effect replaces menuTextLines.
			loadTextLines(achievementTexts[level][ib], achievementTextWidth);
			achievementLineCounts[level][ib] = menuTextLines.size();

			for (int line = 0; line < achievementLineCounts[level][ib]; line++) {
				String strText = (String) menuTextLines.elementAt(line);
				// Only one leading space is removed: "  ab" becomes " ab".
				if (strText.startsWith(" ")) {
					String tmpStr = strText.substring(1, strText.length());
					achievementLines.addElement(tmpStr);

					TraceLog.info(100, "Resources", "stringis tmpStr:" + tmpStr);
				} else {
					achievementLines.addElement(strText);

					TraceLog.info(100, "Resources", "stringis strText:" + strText);
				}
			}
		}
	}

	public static void drawAchievements(Canvas g, int offsetY, int selectedMenu) {
		// In scroll mode 0 the caller's offset is ignored and the list is drawn unscrolled.
		if (GameSettings.scrollMode == 0) {
			offsetY = 0;
		}
		int textY = achievementTop + iconOffsetY;
		int posY = achievementTop;
		// Height of one achievement cell, made of whole background frames.
		int cellHeight = achievementCellRows * achievementBackground.getFrameHeight();

		// This loop only logs the stored lines.
		for (int i = 0; i < achievementLines.size(); i++) {
			TraceLog.info(100, "ScreenMenu",
					"size of multipliline:" + (String) achievementLines.elementAt(i));
		}

		// index runs across all four entries, since achievementLines stores them end to end.
		int index = 0;
		for (int id = 0; id < 4; id++) {
			for (int ib = 0; ib < achievementLineCounts[selectedMenu][id]; ib++) {
				// Lines are spaced four fifths of a line height apart. For a line height of 15:
				// (15 << 2) / 5 = 12, so line ib sits 12*ib pixels below textY.
				TextRenderer
						.drawString(g, achievementTextX, textY + (TextRenderer.getLineHeight() << 2) / 5 * ib + offsetY,
								(String) achievementLines.elementAt(index));
				index++;
			}

			// The frame shown depends on the player's profile: 0 when the achievement is earned,
			// NEGATIVE_NORMAL otherwise, centered in the cell by iconOffsetX and iconOffsetY.
			if (Profile.achievements[selectedMenu][id]) {
				drawSprite(g, icons, 0, achievementCellX + iconOffsetX, posY + iconOffsetY + offsetY);
			} else {
				drawSprite(g, icons, NEGATIVE_NORMAL, achievementCellX + iconOffsetX, posY + iconOffsetY + offsetY);
			}

			// Each entry moves down by one cell plus cellSpacing, and its text starts at the
			// icon's vertical offset within that cell.
			posY = posY + cellHeight + cellSpacing;
			textY = posY + iconOffsetY;
		}
	}

	/**
	 * Uses menuBaseY from computeBoardLayout and the current menuTextLines. Since c - b*a is
	 * always 2a, messageY ends up one line height below the bottom of the menu item: with a = 12
	 * and b = 3, c = 60 and (60 - 36) / 2 = 12.
	 */
	public static void computeMessagePosition() {
		int a = TextRenderer.getLineHeight();
		int b = menuTextLines.size();

		int c = a * (b + 2);

		messageY = menuBaseY + menuItem.getFrameHeight();

		messageX = 0;

		messageY += (c - b * a) / 2;
	}

	/**
	 * Needs buttonRowY from computeButtonLayout, plus icons, board and menuItemColumns from
	 * loadMenuResources.
	 */
	public static void computeBoardLayout() {
		int width = board.getFrameWidth();
		int height = board.getFrameHeight();

		// Counts the board frames that fit above the button row; small screens get one extra row
		// or column, which can make the board larger than the screen and leave boardX or boardY
		// negative.
		boardRows = buttonRowY / height;

		if (screenHeight < 320) {
			boardRows++;
		}

		boardColumns = screenWidth / width;

		if (screenWidth <= 128) {
			boardColumns++;
		}

		// Since >> binds looser than -, the whole leftover width is halved to center the board.
		// With a 240-pixel screen and 32-pixel frames: 7 columns, (240 - 224) >> 1 = 8.
		boardX = (screenWidth - boardColumns * width >> 1);

		// The space left after the icon row and the board rows is halved. With a 320-pixel screen,
		// 40-pixel icons and 32-pixel frames, buttonRowY 280 gives 8 rows, and (320 - 40 - 256) >>
		// 1 = 12.
		boardY = screenHeight - icons.getFrameHeight() - boardRows * height >> 1;
		menuBaseY = boardY - 5;

		menuItemX = (screenWidth - menuItem.getFrameWidth() * menuItemColumns >> 1);

		// The title sits 5 pixels above the board but is never placed higher than -2.
		if ((titleY = boardY - 5) < -2) {
			titleY = -2;
		}
	}

	/**
	 * Needs achievementTexts from loadMenuResources, cell counts from computeButtonLayout and the
	 * board values from computeBoardLayout; it must run before prepareAchievementTexts, which
	 * wraps to achievementTextWidth.
	 */
	public static void computeAchievementLayout() {

		achievementTexts[0][0] = TextRenderer.getText(9);
		achievementTexts[0][1] = TextRenderer.getText(10);
		achievementTexts[0][2] = TextRenderer.getText(11);
		achievementTexts[0][3] = TextRenderer.getText(12);

		achievementTexts[1][0] = TextRenderer.getText(13);
		achievementTexts[1][1] = TextRenderer.getText(14);
		// Entries 2 and 3 of every level use the same texts, 11 and 12.
		achievementTexts[1][2] = TextRenderer.getText(11);
		achievementTexts[1][3] = TextRenderer.getText(12);

		achievementTexts[2][0] = TextRenderer.getText(15);
		achievementTexts[2][1] = TextRenderer.getText(16);
		achievementTexts[2][2] = TextRenderer.getText(11);
		achievementTexts[2][3] = TextRenderer.getText(12);

		achievementTexts[3][0] = TextRenderer.getText(17);
		achievementTexts[3][1] = TextRenderer.getText(18);
		achievementTexts[3][2] = TextRenderer.getText(11);
		achievementTexts[3][3] = TextRenderer.getText(12);

		int i_commonHeightMenu = board.getFrameHeight() * boardRows;
		int i_commonWidthMenu = board.getFrameWidth() * boardColumns;

		textBlockHeight = (TextRenderer.getLineHeight() << 1);

		int i_textsHeight = 4 * textBlockHeight;
		// The height left after the menu item and four two-line text blocks, split into five gaps.
		textSpacing = (i_commonHeightMenu - menuItem.getFrameHeight() - i_textsHeight) / 5;

		int i_widthCell = achievementCellColumns * achievementBackground.getFrameWidth();
		int i_heightCell = achievementCellRows * achievementBackground.getFrameHeight();

		halfIconWidth = (icons.getFrameWidth() >> 1);

		// Text starts half an icon width inside the board, clamped to at least x = 1 when the
		// board begins off-screen.
		if ((achievementTextX = boardX + halfIconWidth) <= 0) {
			achievementTextX = 1;
		}
		// The height left after the menu item and four cells (i_heightCell << 2), split into three
		// gaps between cells.
		cellSpacing = ((i_commonHeightMenu - menuItem.getFrameHeight() - (i_heightCell << 2)) / 3);

		// The cells are right-aligned to the board's right edge.
		achievementCellX = (boardX + i_commonWidthMenu - i_widthCell);

		achievementTop = (boardY + menuItem.getFrameHeight() + cellSpacing - 5);

		iconOffsetX = (i_widthCell - icons.getFrameWidth() >> 1);

		iconOffsetY = (i_heightCell - icons.getFrameHeight() >> 1);

		// Text wraps in the gap between the text start and the icon cells.
		achievementTextWidth = (achievementCellX - achievementTextX);
	}

	/**
	 * Changes the shared sprite's frame and position before painting, so the sprite keeps the last
	 * values drawn with it. Flip flags set by the other overload are not reset here.
	 */
	public static void drawSprite(Canvas g, TileSprite image, int index, int x, int y) {
		image.setFrame(index);
		image.setPosition(x, y);

		image.paint(g);
	}

	public static void drawSprite(Canvas g, TileSprite image, int index, int x,
			int y, boolean mirrorx, boolean mirrory) {
		image.setFrame(index);
		image.setPosition(x, y);

		image.setFlipH(mirrorx);
		image.setFlipV(mirrory);

		image.paint(g);
	}

	/**
	 * Draws a nine-part panel: the first row uses frames 0 to 2, middle rows 3 to 5 and the last
	 * row 6 to 8. With rows == 1 only the top frames are drawn; with rows <= 0 nothing is drawn.
	 */
	public static void drawPanel(Canvas g, TileSprite image, int x, int y, int cols,
			int rows) {
		int tempX = x;
		int tempY = y;

		for (int row = 0; row < rows; row++) {
			if (row == 0) {
				drawPanelRow(g, image, tempX, tempY, cols, 0);
			} else if (row == rows - 1) {
				drawPanelRow(g, image, tempX, tempY, cols, 6);
			} else {
				drawPanelRow(g, image, tempX, tempY, cols, 3);
			}
			tempY += image.getFrameHeight();
		}
	}

	/**
	 * Picks index for the first column, index + 2 for the last and index + 1 between them; with
	 * cols == 1 only the left frame is drawn.
	 */
	public static void drawPanelRow(Canvas g, TileSprite image, int x, int y, int cols,
			int index) {
		int tempX = x;
		for (int ib = 0; ib < cols; ib++) {
			if (ib == 0) {
				drawSprite(g, image, index, tempX, y);
			} else if (ib == cols - 1) {
				drawSprite(g, image, index + 2, tempX, y);
			} else {
				drawSprite(g, image, index + 1, tempX, y);
			}
			tempX += image.getFrameWidth();
		}
	}

	/**
	 * Needs icons and achievementBackground from loadMenuResources, and must run before
	 * computeBoardLayout, which reads buttonRowY.
	 */
	public static void computeButtonLayout() {
		int width = icons.getFrameWidth();
		int height = icons.getFrameHeight();

		// One frame more than fits inside the icon, so the cell is larger than the icon: a
		// 40-pixel icon with 16-pixel frames gives 40/16 + 1 = 3 frames, or 48 pixels.
		achievementCellColumns = icons.getFrameWidth() / achievementBackground.getFrameWidth() + 1;
		achievementCellRows = icons.getFrameHeight() / achievementBackground.getFrameHeight() + 1;

		rightButtonX = screenWidth - width;
		buttonRowY = screenHeight - height;
		leftButtonX = 0;
		buttonOffset = 0;
		leftButtonY = buttonRowY;
	}

	public static void drawRightIcon(Canvas g, int index) {
		drawSprite(g, icons, index, rightButtonX, buttonRowY);
	}

	public static void drawLeftIcon(Canvas g, int index) {
		drawSprite(g, icons, index, leftButtonX, leftButtonY);
	}

	/**
	 * Always draws at x = 0; leftButtonX is also 0 as computeButtonLayout sets it.
	 */
	public static void drawLeftEdgeIcon(Canvas g, int index) {
		drawSprite(g, icons, index, 0, leftButtonY);
	}

	/**
	 * Hit test for the bottom-right region, sized by the achievementArrows frame rather than by
	 * icons. A touch counts when x >= screenWidth - width and y >= screenHeight - height.
	 */
	public static boolean pressedRightButton(int x, int y) {
		System.out.println("pressedRightButton?");

		int i_widthExtraIcon = achievementArrows.getFrameWidth();
		int i_heightExtraIcon = achievementArrows.getFrameHeight();

		int i_xPressedRightButton = screenWidth - i_widthExtraIcon;

		if (y < screenHeight - i_heightExtraIcon) {
			return false;
		}
		if (x < i_xPressedRightButton) {
			return false;
		}
		System.out.println("YES");
		return true;
	}

	/**
	 * Replaces menuTextLines with whatever wrapText returns, so code that reads menuTextLines
	 * afterwards sees these lines.
	 */
	public static void loadTextLines(String message, int maxWidth) {
		menuTextLines = TextRenderer.wrapText(message, maxWidth);
	}

	public static void loadAltTextLines(String message, int maxWidth) {
		altTextLines = TextRenderer.wrapText(message, maxWidth);
	}

}
