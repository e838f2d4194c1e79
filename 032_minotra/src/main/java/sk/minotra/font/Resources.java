/*
 * Holds the game's images, sprites and screen layout coordinates as shared static state, and draws
 * the menus, list panel, status bar and tiled background from them. Each load method creates a
 * resource only while its field is still null, so repeated calls reuse what is already loaded.
 * Layout values are derived from screen size and image sizes, so loadInitialResources must run
 * first to set the screen size. loadSplashResources must precede drawBackground, loadMenuResources
 * must precede drawLine and initMenuButtons, and loadLevelResources together with
 * loadGameResources must precede drawStatusBar. The countdown text is rebuilt whenever the
 * remaining time is set or ticked.
 */
package sk.minotra.font;

import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.sprite.TileSprite;
import engine.graphics.Canvas;
import engine.graphics.Bitmap;
import java.util.Vector;
import sk.minotra.util.RandomUtil;

/**
 * Every member is static, so all screens read and write one shared set of resources and
 * coordinates; final keeps the class from being subclassed.
 */
public final class Resources {
	static {
		new StringBuffer();
		new Vector();
	}

	public static boolean isRunning = false;
	public static boolean ready = true;
	public static boolean loaded = false;
	public static Bitmap logoImage = null;
	public static Bitmap splashImage = null;
	public static Bitmap rotateImage = null;
	public static TileSprite starsSprite = null;
	private static TileSprite arrowSprite = null;
	public static int arrowWidth;
	private static int arrowHeight;
	/**
	 * Filled by prepareStatusBar with the vertical centres of the three arrow rows; drawStatusBar
	 * centres each arrow pair on these values.
	 */
	public static int rowYs[]; // 3 rows of side arrows
	private static int rowGap;
	public static String timeText = "00-00";
	public static int tickCounter;
	/**
	 * Change it through setTimeLeft or tickTimeLeft so that timeText stays in step with it.
	 */
	public static long timeLeft = 0; // in ms
	/**
	 * Count of lives drawn as full icons; drawLives indexes the three-entry lifeXs, so it must
	 * stay within 0..3.
	 */
	public static int livesShown = 0;
	public static TileSprite livesSprite = null;
	public static Bitmap menuFont = null;
	public static TileSprite skinSprite = null;
	/**
	 * Horizontal step between skin cells, taken from the skin frame width.
	 */
	public static int skinStepX;
	/**
	 * Despite its name, this holds the skin frame height and is used as the vertical cell size of
	 * the list panel.
	 */
	private static int skinCellW;
	public static Bitmap boardImage = null;
	private static Bitmap boardImage2 = null;
	public static int boardWidth;
	public static int boardHeight;
	private static int boardWidth2;
	private static int boardHeight2;
	public static int statusX; // status bar draw coords
	public static int statusY;
	public static int leftMargin;
	public static int topMargin;
	public static TileSprite menuIconsSprite = null;
	public static int menuIconWidth;
	public static TileSprite gameIconsSprite = null;
	public static int gameIconWidth;
	private static int gameIconHeight;
	private static Bitmap bottomBgImage = null;
	public static Bitmap bottomBgImage2 = null;
	private static int bottomBgWidth;
	private static int bottomBgHeight;
	public static int bottomBgY;
	public static int bottomBgY2;
	public static TileSprite iconsSprite = null;
	public static Bitmap buttonImage = null;
	private static Bitmap pauseImage = null;
	public static Bitmap darkBackImage = null;
	public static TileSprite pizzaSprite = null;
	public static int pizzaWidth;
	public static int pizzaHeight;
	public static TileSprite balloonSprite = null;
	public static int balloonWidth;
	public static int balloonHeight;
	public static TileSprite balloonExplosionSprite = null;
	public static int balloonExplosionWidth;
	public static int balloonExplosionHeight;
	public static int skinCellH;
	public static int skinStepY;
	public static Bitmap comboImage = null;
	public static TileSprite multiplierSprite = null;
	public static Bitmap oneUpImage = null;
	public static Bitmap bonusImage = null;
	public static Bitmap perfectImage = null;
	public static Bitmap scoreImage = null;
	public static Bitmap slowdownImage = null;
	public static Bitmap speedupImage = null;
	public static Bitmap extraImage = null;
	public static TileSprite cupsSprite = null;
	public static int cupsWidth;
	public static int cupsHeight;
	public static TileSprite arcadeIconsSprite = null;
	public static int arcadeIconWidth;
	public static int arcadeIconHeight;
	public static TileSprite bonusIconsSprite = null;
	public static TileSprite[] bonusSprites = null;
	public static TileSprite menuCupsSprite = null; // multiframe (3)
	public static int menuCupsWidth;
	public static int menuCupsHeight;
	public static TileSprite starsScoreSprite = null;
	public static TileSprite miniStarsSprite = null;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean fastScroll;
	private static boolean scrollReverse;
	private static int menuButtonX;
	/**
	 * Horizontal offset added to the menu button and its icon; initMenuButtons starts it off
	 * screen and updateAnimations eases it back to 0.
	 */
	public static int slideInX;
	public static int menuButtonY;
	private static int backButtonX;
	private static int backButtonY;
	/**
	 * Mirror of slideInX for the back button: negative while the button sits off the left edge.
	 */
	public static int backSlideX;
	private static int menuIconX;
	private static int menuIconY;
	private static int backIconX;
	private static int backIconY;
	public static int rightButtonX;
	public static int rightButtonY;
	public static int lifeXs[]; // 3 positions for drawLives()
	public static int lifeY;
	/**
	 * Selects which status-bar layout prepareStatusBar and drawStatusBar use; only 0, 1 and 2 have
	 * branches.
	 */
	public static int gameMode;
	public static int hudOffsetA;
	public static int extraTimer;
	public static int bonusTimer;
	public static int pizzaTimer;
	public static int listOffset;
	public static int hudLeft;
	public static int hudTop;
	public static int hudRight;
	public static int hudBottom;
	public static int boardX;
	private static int boardMargin;
	/**
	 * Pixel gap kept between the HUD items and the screen edges.
	 */
	private static int hudPadding = 3;
	public static Vector messages = new Vector();

	/**
	 * Must equal the number of entries in fruitNames, since loadLevelResources reads fruitNames[i]
	 * for every index below it.
	 */
	public static int fruitTypes = 15;
	private static String fruitNames[] = { "ananas", "brokolica", "cesnak",
			"cibula", "huba", "kukurica", "oliva", "paprika", "paradajka",
			"salama", "syr", "vajce", "ryba", "ananas_bonus", "bomba" };
	public static TileSprite fruitSprites[];
	/**
	 * Two halves per fruit type, stored at 2*i and 2*i+1; the array holds 30 slots, but the last
	 * type has no halves, so slots 28 and 29 stay null.
	 */
	public static TileSprite fruitHalfSprites[];
	public static TileSprite particleSprites[];
	/**
	 * Frame grid used for each fruit sprite and each fruit half sprite.
	 */
	private static int fruitCols = 7;
	private static int fruitRows = 1;
	public static TileSprite explosionSprite = null;
	public static TileSprite splashColorSprite;
	public static int splashWidth; // splashColorSprite frame sizes
	public static int splashHeight;
	public static TileSprite effectSprite;
	private static int loadStep;

	// tiled background
	private static Bitmap tileImage;
	/**
	 * Second checkerboard tile; drawBackground alternates it with tileImage.
	 */
	private static Bitmap tileAltImage;
	private static int tileWidth;
	private static int tileHeight;
	private static Bitmap topTileImage;
	private static int topTileWidth;
	private static int topTileHeight;
	private static Bitmap borderImage;
	private static int borderHeight;

	private static TileSprite lineSprite;
	public static int lineWidth;
	public static int lineHeight;

	public static int listY = 0;
	public static int textX;
	public static int challengeLevel;
	public static int listHeight = 0;
	public static int listTop;
	/**
	 * Advanced by updateAnimations on each call; its direction depends on scrollReverse.
	 */
	private static int scrollPos;
	/**
	 * Also fixes the list width: the panel is this many skin cells wide, and getListWidth returns
	 * this value times skinStepX.
	 */
	public static int visibleRowCount = 8;

	private static int leftIconY;
	public static int leftIconX;
	public static int rightIconX;
	private static int textY;
	public static int leftTextX;
	public static int rightTextX;
	private static String leftValueText;
	public static String scoreText, modeText;

	private static int rowCount;
	/**
	 * Pixels the menu buttons move on each updateAnimations call.
	 */
	private static int scrollSpeed = 10;
	private static int scrollStep = 10;
	/**
	 * Set to 7 on 480-wide screens and subtracted before the menu icon and cup rows are centred,
	 * which lifts them by about 3 pixels.
	 */
	private static int topExtra = 0;
	static int menuIconStartY = 0, menuCupsStartY = 0;
	private static int bgVariant = 0;
	static int bottomBgX = 0;
	private static String bgTilePath;
	private static String bgTile2Path;
	private static String bgTopPath;
	private static String bgBorderPath;
	/**
	 * Columns and rows of background tiles; drawBackground draws one more of each than these
	 * counts.
	 */
	private static int tileCols;
	private static int offsetX;
	private static int offsetY;

	/**
	 * Sets the screen size and loads the menu font; the later layout code reads screenWidth and
	 * screenHeight, so this runs first.
	 */
	public static void loadInitialResources() {
		TraceLog.enter(100, "Resources", "loadInitialResources()");
		screenWidth = 240;
		screenHeight = 320;
		// This fallback runs only when a dimension is not positive; it then takes the size from
		// the host's current displayable.
		if (screenWidth <= 0 || screenHeight <= 0) {
			screenWidth = GameHost.getInstance().getDisplay().getCurrent().getWidth();
			screenHeight = GameHost.getInstance().getDisplay().getCurrent().getHeight();
		}
		// Last fallback parses "WxH" text: the part before the x is the width and the part after
		// it is the height. A parse failure is swallowed and leaves the size unchanged.
		if (screenWidth <= 0 || screenHeight <= 0) {
			String res = "240x320";
			try {
				String sx = res.substring(0, res.indexOf("x"));
				screenWidth = Integer.valueOf(sx);
				String sy = res.substring(res.indexOf("x") + 1);
				screenHeight = Integer.valueOf(sy);
			} catch (Exception e) {
			}
		}
		menuFont = new Bitmap("/font_menu.png");
		FontEncoding.selectTables();
		// Only a 480-pixel-wide screen gets the extra top offset; every other width keeps 0.
		if (screenWidth == 480) {
			topExtra = 7;
		}
		TraceLog.exit(100, "Resources", "loadInitialResources()");
	}

	/**
	 * Needs a loaded splashImage: on a null field the release call would throw, so this runs only
	 * once after each loadSplashResources.
	 */
	public static void releaseSplashResources() {
		splashImage.release();
		splashImage = null;
		System.gc();
	}

	public static void loadMenuResources() {
		TraceLog.enter(100, "Resources", "loadMenuResources()");
		if (skinSprite == null) {
			// The nine skin frames are used in three groups, starting at 0 (top), 3 (middle) and 6
			// (bottom), each as left, middle and right cells by drawSkinRow.
			skinSprite = new TileSprite(new Bitmap("/fruit/dcSkin.png"), 3, 3);
			// Height and width are crossed here: skinCellW and skinCellH take the frame height,
			// and skinStepX and skinStepY take the frame width. The list code therefore steps
			// vertically by frame height and horizontally by frame width.
			skinCellW = skinSprite.getFrameHeight();
			skinStepX = skinSprite.getFrameWidth();
			skinCellH = skinSprite.getFrameHeight();
			skinStepY = skinSprite.getFrameWidth();
		}
		if (logoImage == null)
			logoImage = new Bitmap("/I.png");
		if (iconsSprite == null) {
			iconsSprite = new TileSprite(new Bitmap("/icons.png"), 13, 1);
		}
		// normal/focused/disabled
		if (buttonImage == null) {
			buttonImage = new Bitmap("/buton.png");
		}

		if (menuCupsSprite == null) {
			menuCupsSprite = new TileSprite(new Bitmap("/menu_cups.png"), 3, 1);
			// menuCupsWidth receives the frame height and is then used vertically in
			// menuCupsStartY, so the vertical centring uses the real height.
			menuCupsWidth = menuCupsSprite.getFrameHeight();
			menuCupsHeight = menuCupsSprite.getFrameWidth();

		}
		if (miniStarsSprite == null) {
			miniStarsSprite = new TileSprite(new Bitmap("/score_stars_mini.png"), 2,
					1);
		}

		// This trace pair only marks the pause-menu part of this method; no separate method is
		// called.
		TraceLog.enter(100, "Resources", "loadPauseMenuResources()");

		{
			if (boardImage == null) {
				boardImage = new Bitmap("/board.png");
				boardWidth = boardImage.getWidth();
				boardHeight = boardImage.getHeight();
				// Offset that centres a line of text inside the board height: a 40-pixel board
				// with 12-pixel text gives 14.
				boardX = (boardImage.getHeight() - TextRenderer.textHeight()) >> 1;

			}
			if (menuIconsSprite == null) {
				menuIconsSprite = new TileSprite(new Bitmap("/menu_icons.png"), 7, 1);
				// The frame height is stored here, so the centring below works on the icon's real
				// height.
				menuIconWidth = menuIconsSprite.getFrameHeight();
			}

			// Subtraction binds tighter than the shift, so this is (boardHeight - topExtra -
			// menuIconWidth) / 2; for example, a 50-pixel board, topExtra 0 and a 20-pixel icon
			// give 15. Both start positions are recomputed on every call, even when the images
			// were already loaded.
			menuIconStartY = boardHeight - topExtra - menuIconWidth >> 1;
			menuCupsStartY = boardHeight - topExtra - menuCupsWidth >> 1;
		}
		TraceLog.exit(100, "Resources", "loadPauseMenuResources()");
		// Not guarded by a null check, so every call creates a new line sprite; drawLine depends
		// on this sprite and on the two sizes below.
		lineSprite = new TileSprite(new Bitmap("/fruit/line.png"), 3, 1);
		lineWidth = lineSprite.getFrameWidth();
		lineHeight = lineSprite.getFrameHeight();

		TraceLog.exit(100, "Resources", "loadMenuResources()");
	}

	public static void loadSplashResources() {
		TraceLog.enter(100, "Resources", "loadSplashResources()");
		splashImage = new Bitmap("/splash.png");
		rotateImage = new Bitmap("/rot.png");
		// pick one of three background variants at random
		bgVariant = RandomUtil.nextIndex(120);
		// Values below 40 select the first tile set, values from 40 to 79 the second, and the rest
		// the third; all three sets share the same border image.
		if (bgVariant < 40) {
			bgTilePath = "/bg_tile.png";
			bgTile2Path = "/bg_tile2.png";
			bgTopPath = "/bg_tile_top.png";
			bgBorderPath = "/bg_border.png";
		} else if (bgVariant < 80) {
			bgTilePath = "/bg_tile3.png";
			bgTile2Path = "/bg_tile4.png";
			bgTopPath = "/bg_tile_top2.png";
			bgBorderPath = "/bg_border.png";
		} else {
			bgTilePath = "/bg_tile5.png";
			bgTile2Path = "/bg_tile6.png";
			bgTopPath = "/bg_tile_top3.png";
			bgBorderPath = "/bg_border.png";
		}
		// Load tiles and calculate dimensions
		if (tileImage == null) {
			// Only tileImage is tested, so the tile pair loads once; a variant picked on a later
			// call changes the paths but not the tiles already loaded.
			tileImage = new Bitmap(bgTilePath);
			tileAltImage = new Bitmap(bgTile2Path);
			tileWidth = tileImage.getWidth();
			tileHeight = tileImage.getHeight();
		}
		// Load other background images
		if (topTileImage == null) {
			topTileImage = new Bitmap(bgTopPath);
			// A top tile that failed to load is dropped, and topTileWidth and topTileHeight then
			// keep their earlier values, which start at 0.
			if (!topTileImage.isLoaded()) {
				topTileImage = null;
			}
			if (topTileImage != null) {
				topTileWidth = topTileImage.getWidth();
				topTileHeight = topTileImage.getHeight();
			}

		}
		if (borderImage == null) {
			borderImage = new Bitmap(bgBorderPath);
			if (!borderImage.isLoaded()) {
				borderImage = null;
			}
			if (borderImage != null) {
				borderHeight = borderImage.getHeight();
			}
		}

		if (bottomBgImage == null) {
			bottomBgImage = new Bitmap("/game_bg_bottom1.png");
			bottomBgImage2 = new Bitmap("/game_bg_bottom2.png");
			bottomBgWidth = bottomBgImage.getWidth();
			bottomBgHeight = bottomBgImage.getHeight();
			// Anchors the bottom image to the screen's bottom edge: a 320-pixel screen and a
			// 60-pixel image give 260. On a 320x240 screen the image moves down by a quarter of
			// its height, so 60 gives 275.
			bottomBgY = screenHeight - bottomBgHeight;
			if (screenWidth == 320 && screenHeight <= 240) {
				bottomBgY += (bottomBgHeight >> 2);         // adjust by a quarter of the height
			}
			// The second bottom image is stacked directly above the first one.
			bottomBgY2 = bottomBgY - bottomBgImage2.getHeight();
			bottomBgX = (screenWidth - bottomBgWidth) >> 1;
		}

		// Calculate tile counts
		tileCols = (screenWidth / tileWidth) + 1;
		// tileCols is one more than the number of whole tiles, so a partial tile covers the right
		// edge: 240 / 64 gives 3, which becomes 4. rowCount counts only the rows that fit below
		// the top strip.
		rowCount = (screenHeight - topTileHeight) / tileHeight;

		TraceLog.exit(100, "Resources", "loadSplashResources()");
	}

	public static void loadGameResources() {

		// Everything loaded here feeds prepareStatusBar at the end: icon sizes, the pause image,
		// the lives sprite and the size of the second board.
		if (gameIconsSprite == null) {
			gameIconsSprite = new TileSprite(new Bitmap("/game_icons.png"), 3, 1);
			gameIconWidth = gameIconsSprite.getFrameWidth();
			gameIconHeight = gameIconsSprite.getFrameHeight();
		}
		if (pauseImage == null) {
			pauseImage = new Bitmap("/pause.png");
		}
		// normal/focused/disabled
		if (buttonImage == null) {
			buttonImage = new Bitmap("/buton.png");
		}

		// status bar
		if (livesSprite == null) {
			livesSprite = new TileSprite(new Bitmap("/lives.png"), 2, 1);
		}
		if (boardImage == null) {
			boardImage = new Bitmap("/board.png");
			boardWidth = boardImage.getWidth();
			boardHeight = boardImage.getHeight();
			boardX = (boardImage.getHeight() - TextRenderer.textHeight()) >> 1;

		}
		if (boardImage2 == null) {
			boardImage2 = new Bitmap("/board_2.png");
			boardWidth2 = boardImage2.getWidth();
			boardHeight2 = boardImage2.getHeight();
			// Side margin of the status boards, one sixty-fourth of the board width: a 128-pixel
			// board gives 2.
			boardMargin = boardWidth2 >> 6;
		}

		prepareStatusBar();
	}

	// draws a horizontal line: left cap, repeated middle part, right cap
	public static void drawLine(Canvas g, int x, int y, int width) {
		// Counts the middle pieces that fit between the two caps. Width 100 with 10-pixel pieces
		// gives 8, and the loop then draws 9 pieces from x+10 onward.
		int count = (width - (lineWidth << 1)) / lineWidth;
		int partX = lineWidth + x;
		if (count < 0) {
			count = 0;
		}
		drawFrame(g, lineSprite, 0, x, y);
		drawFrame(g, lineSprite, 2, x + width - lineWidth, y);
		// The clip limits the middle pieces to the span between the caps, so the extra piece the
		// loop draws cannot paint over the right cap. Afterwards the clip is reset to the full
		// screen, not to any clip the caller had set.
		g.setClip(partX, y, width - (lineWidth << 1), lineHeight);
		for (int i = count; i >= 0; i--) {
			drawFrame(g, lineSprite, 1, partX, y);
			partX += lineWidth;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static void loadLevelResources() {

		if (starsSprite == null)
			starsSprite = new TileSprite(new Bitmap("/stars.png"), 7, 1);
		if (arrowSprite == null) {
			arrowSprite = new TileSprite(new Bitmap("/sipky.png"), 1, 2);
			arrowWidth = arrowSprite.getFrameWidth();
			arrowHeight = arrowSprite.getFrameHeight();
		}
		{
			if (iconsSprite == null) {
				iconsSprite = new TileSprite(new Bitmap("/icons.png"), 13, 1);
			}
			if (darkBackImage == null) {
				darkBackImage = new Bitmap("/back_dark_transparent.png");
			}
			if (pizzaSprite == null) {
				pizzaSprite = new TileSprite(new Bitmap("/pizza.png"), 4, 1);
				pizzaWidth = pizzaSprite.getFrameHeight();
				pizzaHeight = pizzaSprite.getFrameWidth();
			}
			if (balloonSprite == null) {
				balloonSprite = new TileSprite(new Bitmap("/baloons.png"), 4, 1);
				balloonWidth = balloonSprite.getFrameHeight();
				balloonHeight = balloonSprite.getFrameWidth();
			}
			if (balloonExplosionSprite == null) {
				balloonExplosionSprite = new TileSprite(new Bitmap(
						"/explosion_baloon.png"), 5, 1);
				balloonExplosionWidth = balloonExplosionSprite.getFrameHeight();
				balloonExplosionHeight = balloonExplosionSprite.getFrameWidth();
			}
			if (comboImage == null) {
				comboImage = new Bitmap("/combo.png");
			}
			if (multiplierSprite == null) {
				multiplierSprite = new TileSprite(new Bitmap("/3456X.png"), 11, 1);
			}
			// A language selection of 1 picks the _fr images. Since each image loads only while
			// its field is null, changing the selection later keeps the images already loaded.
			if (TextRenderer.selected == 1) {
				if (oneUpImage == null) {
					oneUpImage = new Bitmap("/1up_fr.png");
				}
				if (slowdownImage == null) {
					slowdownImage = new Bitmap("/slowdown_fr.png");
				}
				if (speedupImage == null) {
					speedupImage = new Bitmap("/speedup_fr.png");
				}
			} else {
				if (oneUpImage == null) {
					oneUpImage = new Bitmap("/1up.png");
				}
				if (slowdownImage == null) {
					slowdownImage = new Bitmap("/slowdown.png");
				}
				if (speedupImage == null) {
					speedupImage = new Bitmap("/speedup.png");
				}
			}
			if (scoreImage == null) {
				scoreImage = new Bitmap("/score.png");
			}
			if (bonusImage == null) {
				bonusImage = new Bitmap("/bonus.png");
			}
			if (extraImage == null) {
				extraImage = new Bitmap("/lujgi.png");
			}
			if (perfectImage == null) {
				perfectImage = new Bitmap("/perfect.png");
			}

			if (cupsSprite == null) {
				cupsSprite = new TileSprite(new Bitmap("/cups.png"), 3, 1);
				cupsWidth = cupsSprite.getFrameHeight();
				cupsHeight = cupsSprite.getFrameWidth();
			}
			if (starsScoreSprite == null) {
				starsScoreSprite = new TileSprite(new Bitmap("/score_stars.png"), 2,
						1);
			}
			// The arrays are allocated only once, and the loop below fills each empty slot, so a
			// later call completes any entries still null.
			if (fruitSprites == null) {
				fruitSprites = new TileSprite[fruitTypes];

			}
			if (fruitHalfSprites == null) {
				fruitHalfSprites = new TileSprite[fruitTypes << 1];

			}
		}
		loadStep = 0;
		for (int i = 0; i < fruitTypes; i++) {
			{
				if (fruitSprites[i] == null) {
					String name = "/" + fruitNames[i] + ".png";
					Bitmap fruitImage = new Bitmap(name);
					fruitSprites[i] = new TileSprite(fruitImage, fruitCols,
							fruitRows);

				}
			}
			// the last type has no halves
			if (i < fruitTypes - 1) {

				// Half A of type i goes to slot 2*i and half B to slot 2*i+1: type 3 uses slots 6
				// and 7.
				if (fruitHalfSprites[i << 1] == null) {
					String name = "/" + fruitNames[i] + "_A.png";
					Bitmap fruitImage = new Bitmap(name);
					fruitHalfSprites[i << 1] = new TileSprite(fruitImage, fruitCols,
							fruitRows);

				}
				if (fruitHalfSprites[(i << 1) + 1] == null) {
					String name = "/" + fruitNames[i] + "_B.png";
					Bitmap fruitImage = new Bitmap(name);
					fruitHalfSprites[(i << 1) + 1] = new TileSprite(fruitImage,
							fruitCols, fruitRows);
				}
			}

		}

		if (effectSprite == null) {
			effectSprite = new TileSprite(new Bitmap("/sek_efekt.png"), 1, 1);
		}
		if (splashColorSprite == null) {
			splashColorSprite = new TileSprite(new Bitmap("/splash_color.png"), 3, 1);
			splashWidth = splashColorSprite.getFrameWidth();
			splashHeight = splashColorSprite.getFrameHeight();
		}
		if (explosionSprite == null) {
			explosionSprite = new TileSprite(new Bitmap("/explosion.png"), 4, 2);
		}
		// dots
		if (particleSprites == null) {
			// Four particle sprites with 13 frames each, indexed 0 to 3.
			particleSprites = new TileSprite[4];
			particleSprites[0] = new TileSprite(new Bitmap("/partikle1.png"), 13, 1);
			particleSprites[1] = new TileSprite(new Bitmap("/partikle2.png"), 13, 1);
			particleSprites[2] = new TileSprite(new Bitmap("/partikle3.png"), 13, 1);
			particleSprites[3] = new TileSprite(new Bitmap("/partikle4.png"), 13, 1);
		}
		// ---- bonuses
		if (bonusIconsSprite == null) {
			// Bonus icons use one 4-frame sprite, while each of the four bonuses gets its own
			// 5-frame animation in bonusSprites.
			bonusIconsSprite = new TileSprite(new Bitmap("/bonus_icons.png"), 4, 1);
		}
		if (bonusSprites == null) {
			bonusSprites = new TileSprite[4];
			bonusSprites[0] = new TileSprite(new Bitmap("/bonus1.png"), 5, 1);
			bonusSprites[1] = new TileSprite(new Bitmap("/bonus2.png"), 5, 1);
			bonusSprites[2] = new TileSprite(new Bitmap("/bonus3.png"), 5, 1);
			bonusSprites[3] = new TileSprite(new Bitmap("/bonus4.png"), 5, 1);
		}
	}

	public static void releaseArcadeResources() {
		// Does nothing when the arcade icons are not loaded, so it can be called whether or not
		// loadArcadeResources ran.
		if (arcadeIconsSprite != null) {
			arcadeIconsSprite.release();
			arcadeIconsSprite = null;
			System.gc();
		}
	}

	public static void loadArcadeResources() {
		if (arcadeIconsSprite == null) {
			arcadeIconsSprite = new TileSprite(new Bitmap("/arcade_icons.png"), 7, 1);
			// As with the other sprites, the width field gets the frame height and the height
			// field gets the frame width.
			arcadeIconWidth = arcadeIconsSprite.getFrameHeight();
			arcadeIconHeight = arcadeIconsSprite.getFrameWidth();
		}
	}

	public static void setListLayout(int h, int y) {

			// The list is centred on the screen's vertical middle moved by y. A 320 screen, y 10
			// and h 100 give listY 170 and listTop 120.
			int newListY = (screenHeight >> 1) + y;
		{
			listY = newListY;
			listHeight = h;
			listTop = listY - (h >> 1);
		}

	}


	public static void prepareListScrolling() {
		// Refuses, and only logs, while any of the list values is still 0, meaning setListLayout
		// has not yet produced them.
		if (listTop == 0 || listHeight == 0 || listY == 0) {
			TraceLog.info(100, "Resources",
							"can not prepareListScrolling(), try use countingForScrolling before");
		} else {
			scrollPos = 0;
			scrollReverse = false;
		}
	}

	public static int getListItemX(int itemW) {
		// Left edge that centres an item horizontally: a 240 screen and a 100-pixel item give 70.
		return (screenWidth >> 1) - (itemW >> 1);

	}

	public static void startListScrolling() {

		// With scrollReverse set, updateAnimations increases scrollPos instead of decreasing it.
		scrollReverse = true;
		scrollPos = 0;
	}

	// draws one row of the 3x3 skin: left cell, repeated middle cells, right cell
	private static void drawSkinRow(int frame, int x, int y, Canvas g,
			int count) {
		// Draws count+1 cells in all: the left cell at x, middle cells for i from 1 to count-1,
		// and the right cell at x + count*skinStepX. For count 7 this gives 8 cells, which matches
		// getListWidth.
		drawFrame(g, skinSprite, frame, x, y);
		for (int i = 1; i < count; i++) {
			drawFrame(g, skinSprite, frame + 1, x + i * skinStepX, y);
		}
		drawFrame(g, skinSprite, frame + 2, x + count * skinStepX, y);
	}

	public static void drawListBackground(Canvas g) {
		// The shift applies to the whole difference, which centres the panel: 240 - 8*24 = 48, so
		// x is 24.
		int x = screenWidth - visibleRowCount * skinStepX >> 1;
		int top = listTop;
		// Number of middle rows, rounded up by one: a 100-pixel list with 24-pixel cells gives
		// 52/24 + 1 = 3. Those 3 rows cover 72 pixels, and the clip below trims them to the
		// 52-pixel gap.
		int rows = (listHeight - (skinCellW << 1)) / skinCellW + 1;
		drawSkinRow(0, x, top, g, visibleRowCount - 1);
		drawSkinRow(6, x, listTop + listHeight - skinCellW, g,
				visibleRowCount - 1);
		g.setClip(x, listTop + skinCellW, screenWidth,
				listHeight - (skinCellW << 1));
		int rowY = top + skinCellW;
		for (int i = 0; i < rows; i++) {
			drawSkinRow(3, x, rowY, g, visibleRowCount - 1);
			rowY += skinCellW;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static int getListWidth() {
		return visibleRowCount * skinStepX;
	}

	public static void resetListOffset() {
		listOffset = 0;
	}

	/**
	 * Sets the frame and position on the shared sprite before painting, so the sprite keeps the
	 * last frame and position any caller used.
	 */
	public static void drawFrame(Canvas g, TileSprite sprite, int i,
			int x, int y) {
		sprite.setFrame(i);
		sprite.setPosition(x, y);
		sprite.paint(g);
	}

	/**
	 * Reads the sizes of livesSprite, pauseImage, the boards and the game icons, so it needs them
	 * loaded. gameMode and the texts it measures must also be set first, because the right-hand
	 * text position depends on them.
	 */
	public static void prepareStatusBar() {
		TraceLog.enter(100, "Resources", "prepareStatusBar");
		statusX = (screenWidth - boardWidth) >> 1;
		statusY = (boardHeight >> 2);
		leftMargin = boardMargin;
		topMargin = boardHeight2 >> 4;
		lifeY = screenHeight - livesSprite.getFrameHeight() - hudPadding;
		lifeXs = new int[3];
		// The middle life icon is centred, and the other two sit one icon width plus 3 pixels to
		// each side. A 240 screen with 20-pixel icons gives 87, 110 and 133.
		lifeXs[1] = ((screenWidth - (livesSprite.getFrameWidth())) >> 1);
		lifeXs[0] = lifeXs[1] - (livesSprite.getFrameWidth()) - 3;
		lifeXs[2] = lifeXs[1] + (livesSprite.getFrameWidth()) + 3;
		// Row spacing is a quarter of the screen height minus a thirty-second: 320 gives 80 - 10 =
		// 70, so the rows sit at 90, 160 and 230.
		rowGap = (screenHeight >> 2) - (screenHeight >> 5);
		rowYs = new int[3];
		rowYs[0] = (screenHeight >> 1) - rowGap;
		rowYs[1] = (screenHeight >> 1);
		rowYs[2] = (screenHeight >> 1) + rowGap;

		int iconGap = (gameIconWidth >> 2);
		// Icons and text are centred vertically inside the second board, which starts at
		// topMargin.
		leftIconY = topMargin + ((boardHeight2 - gameIconHeight) >> 1);
		leftIconX = leftMargin + iconGap;
		rightIconX = screenWidth - leftMargin - gameIconWidth - iconGap;
		textY = topMargin + ((boardHeight2 - TextRenderer.textHeight()) >> 1);
		leftTextX = leftIconX + gameIconWidth + iconGap;

		if (gameMode == 0) {
			leftValueText = Integer.toString(GameState.scoreGoal);
			// Right-aligns the value so it ends one icon gap left of the right icon; the width is
			// measured only now, so a value that changes length later keeps this position.
			rightTextX = rightIconX - iconGap - TextRenderer.textWidth(leftValueText);
		} else if (gameMode == 1) {
			rightTextX = rightIconX - iconGap
					- TextRenderer.textWidth(Integer.toString(GameState.counter));
			// For level type 8 the position is measured from modeText instead of the counter.
			if (GameState.levelType == 8) {
				rightTextX = rightIconX - (gameIconWidth >> 2)
						- TextRenderer.textWidth(modeText);
			}
		} else if (gameMode == 2) {
			leftValueText = Integer.toString(GameState.scoreGoal);
			rightTextX = rightIconX - iconGap - TextRenderer.textWidth(leftValueText);
		}

		scoreText = Integer.toString(0);
		TraceLog.enter(100, "Resources", "prepareRightGameButton");
		rightButtonX = screenWidth - pauseImage.getWidth();
		rightButtonY = screenHeight - pauseImage.getHeight();
		TraceLog.exit(100, "Resources", "prepareRightGameButton");
		TraceLog.exit(100, "Resources", "prepareStatusBar");
	}

	public static void drawStatusBar(Canvas g) {
		int i;

		{
			// Mode 2 draws neither the boards nor any icons or texts; modes 0 and 1 draw boards at
			// both top corners.
			if (gameMode != 2) {
				boardImage2.draw(g, leftMargin, topMargin);
				boardImage2.draw(g, screenWidth - leftMargin - boardWidth2, topMargin);
			}
			if (gameMode == 0) {
				drawFrame(g, gameIconsSprite, 2, leftIconX, leftIconY);
				drawFrame(g, gameIconsSprite, 1, rightIconX, leftIconY);
				{
				TextRenderer.drawText(g, leftTextX, textY, scoreText);
				TextRenderer.drawText(g, rightTextX, textY, leftValueText);
				}
			} else if (gameMode == 1) {
				drawFrame(g, gameIconsSprite, 0, leftIconX, leftIconY);
				drawFrame(g, gameIconsSprite, 2, rightIconX, leftIconY);

				{
				TextRenderer.drawText(g, leftTextX, textY, timeText);
				TextRenderer.drawText(g, rightTextX, textY, modeText);
				}
			}

		}

		for (i = 0; i < 3; i++) {
			// Each arrow pair is centred on its row: frame 0 at the left edge and frame 1 flush
			// with the right edge.
			drawFrame(g, arrowSprite, 0, 0, rowYs[i] - (arrowHeight >> 1));
			drawFrame(g, arrowSprite, 1, screenWidth - arrowWidth,
					rowYs[i] - (arrowHeight >> 1));
		}

		// screen states in which the pause button is shown
		if (GameState.screenMode == 2
				|| GameState.screenMode == 28
				|| GameState.screenMode == 19) {
			// Only screen modes 2, 28 and 19 show the pause button.
			pauseImage.draw(g, rightButtonX, rightButtonY);
		}

		drawLives(g);
	}

	public static boolean tickTimeLeft() {
		// Takes off one second and clamps at zero, so the result never goes negative: 500 becomes
		// -500 and then 0, and the method returns true.
		timeLeft -= 1000;
		if (timeLeft < 0) {
			timeLeft = 0;
		}

		updateTimeText();

		if (timeLeft <= 0) {
			return true;
		}
		return false;
	}

	public static void setTimeLeft(long t) {
		timeLeft = t;
		updateTimeText();
	}

	/**
	 * Rebuilds timeText from timeLeft; both setters call it so the displayed text always follows
	 * the stored value.
	 */
	private static void updateTimeText() {
		// Minutes and seconds are shown, each padded to two digits: 125000 ms gives "02-05".
		long minutes = timeLeft / 60000;
		long seconds = (timeLeft % 60000) / 1000;

		StringBuffer textBuffer = new StringBuffer();

		if (minutes < 10) {
			textBuffer.append('0');
		}
		textBuffer.append(Long.toString(minutes));
		textBuffer.append('-');
		if (seconds < 10) {
			textBuffer.append('0');
		}
		textBuffer.append(Long.toString(seconds));
		timeText = textBuffer.toString();
	}

	public static void drawBackground(Canvas g, int x, int y) {
		// The screen is first filled with 0xFF0000, which shows wherever the images do not cover
		// it.
		g.setColor(0xff << 16);
		g.fillRect(0, 0, screenWidth, screenHeight);

		offsetX = 0;
		offsetY = 0;

		for (int j = tileCols; j >= 0; j--) {
			// Draw top tile
			topTileImage.draw(g, offsetX + x, y);

			// Draw border strip below top tile
			borderImage.draw(g, offsetX + x, y + topTileHeight);

			// tiles start below the top tile and the border strip
			offsetY = y + topTileHeight + borderHeight;

			// Tiles form a checkerboard: tileImage where the row and column parities match, and
			// tileAltImage otherwise. Columns step by topTileWidth, not tileWidth.
			for (int i = rowCount; i >= 0; i--) {

				if ((i % 2 == 0) && (j % 2 == 0)) {
					tileImage.draw(g, offsetX + x, offsetY);
				} else if ((i % 2 == 1) && (j % 2 == 1)) {
					tileImage.draw(g, offsetX + x, offsetY);
				} else {
					tileAltImage.draw(g, offsetX + x, offsetY);
				}
				offsetY += tileHeight;
			}
			offsetX += topTileWidth;
		}

		bottomBgImage.draw(g, x + bottomBgX, y + bottomBgY);
		bottomBgImage2.draw(g, x + bottomBgX, y + bottomBgY2);
	}

	public static void drawFullBackground(Canvas g) {
		drawBackground(g, 0, 0);
	}

	public static void drawLives(Canvas g) {

		// The first livesShown slots get the full frame 0; the remaining slots up to three get
		// frame 1.
		for (int i = 0; i < livesShown; i++) {
			drawFrame(g, livesSprite, 0, lifeXs[i], lifeY);
		}
		for (int i = livesShown; i < 3; i++) {
			drawFrame(g, livesSprite, 1, lifeXs[i], lifeY);
		}

	}

	public static void updateAnimations() {
		// In fast mode both buttons keep moving outward on every call with no limit. Otherwise
		// each offset moves toward 0 by scrollSpeed and stops there: 25 goes to 15, 5 and then 0.
		// An offset on the wrong side snaps straight to 0.
		if (fastScroll) {
			slideInX += scrollSpeed;
			backSlideX -= scrollSpeed;
		} else {
			if (slideInX != 0) {
				if (slideInX > 0) {
					slideInX -= scrollSpeed;
					if (slideInX < 0) {
						slideInX = 0;
					}

				} else {
					slideInX = 0;
				}
			}
			if (backSlideX != 0) {
				if (backSlideX < 0) {
					backSlideX += scrollSpeed;
					if (backSlideX > 0) {
						backSlideX = 0;
					}

				} else {
					backSlideX = 0;
				}
			}
		}

		if (scrollReverse) {
			scrollPos += scrollStep;
		} else {
			scrollPos -= scrollStep;
		}

	}

	public static void initMenuButtons() {

		// Needs buttonImage and iconsSprite loaded by loadMenuResources; the local menuIconWidth
		// hides the static field with the same name.
		int maxButtonWidth = buttonImage.getWidth();
		int buttonHeight = buttonImage.getHeight();
		int menuIconWidth = iconsSprite.getFrameWidth();
		int menuIconHeight = iconsSprite.getFrameHeight();

		menuButtonX = screenWidth - maxButtonWidth - hudPadding;

		menuButtonY = screenHeight - buttonHeight - hudPadding;

		backButtonX = 0 + hudPadding;
		backButtonY = screenHeight - buttonHeight - hudPadding;
		// Each icon is centred inside its button; both buttons use the same button image and
		// therefore the same width.
		menuIconX = menuButtonX + ((maxButtonWidth - menuIconWidth) >> 1);
		menuIconY = menuButtonY + ((buttonHeight - menuIconHeight) >> 1);
		backIconX = backButtonX + ((maxButtonWidth - menuIconWidth) >> 1);
		backIconY = backButtonY + ((buttonHeight - menuIconHeight) >> 1);
		// both buttons start off screen and slide in
		slideInX = maxButtonWidth + hudPadding;
		// The menu button then starts exactly at the right screen edge, since menuButtonX +
		// slideInX equals screenWidth. The back button starts at hudPadding - slideInX, which is
		// minus one button width, just past the left edge.
		backSlideX = -slideInX;

		fastScroll = false;

	}

	public static void drawMenuButton(Canvas g, int i) {
		buttonImage.draw(g, menuButtonX + slideInX, menuButtonY
				);

		// i selects the icon frame drawn on the button.
		drawFrame(g, iconsSprite, i, menuIconX + slideInX, menuIconY);
	}

	public static void drawBackButton(Canvas g, int i) {
		buttonImage.draw(g, backButtonX + backSlideX, backButtonY);

		drawFrame(g, iconsSprite, i, (backIconX + backSlideX),
				(backIconY));
	}

	public static void loadMessages(String string, int boardW) {
		// Replaces the message list with the text wrapped to boardW.
		messages = TextRenderer.wrap(string, boardW);

	}

}
