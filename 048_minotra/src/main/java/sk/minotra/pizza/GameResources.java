/*
 * Keeps the game's images, sprite sheets, screen positions, timer, lives and slide offsets in
 * static fields that the rest of the program reads and writes directly. Load methods fill these
 * fields in stages: initial, splash, menu, common game and game UI. Release methods set them back
 * to null and ask for garbage collection. Layout methods work out positions from the loaded frame
 * sizes, so each must run after the load it depends on. For example, loadGameUiResources calls
 * prepareStatusBar, which writes into rowYs, so loadCommonGameResources must have allocated that
 * array first. Per-frame update methods then change the slide and scroll offsets, and the draw
 * methods paint from the stored positions.
 */
package sk.minotra.pizza;

import java.util.Vector;

import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.graphics.Bitmap;
import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import engine.sprite.TileSprite;

public final class GameResources
{
	private static StringBuffer temp = new StringBuffer();
	
	
	/**
	 * When true, drawStatusBar skips the three pairs of edge arrows.
	 */
	public static boolean hideArrows = false;	
	public static boolean enabled = true;
	
	
	static public Bitmap infoIcon = null;
	static public Bitmap splashImage = null;
	static public Bitmap rotImage = null;

	static public Bitmap wallpaperImage = null;
	static public TileSprite starsSprite = null;
	static private TileSprite arrowSprite = null;
	static public int arrowWidth = 0;
	static private int arrowHeight = 0;	
	/**
	 * Holds three arrow-row tops, allocated by loadCommonGameResources and filled by
	 * prepareStatusBar.
	 */
	static private int[] rowYs = null;
	public static int rowSpacing = 0;
	
	/**
	 * Keeps this text until setTimer or tickTimer rewrites it through updateTimerText.
	 */
	public static String timerText = "00-00";
	public static long timeLeftMillis = 0;
	
	/**
	 * Counts the filled life icons; drawLives indexes the three-slot livesXs with it, so it must
	 * stay within 0 to 3.
	 */
	public static int livesLeft = 0;
	
	public static TileSprite livesSprite = null;

	static public Bitmap menuFont = null;

	static private TileSprite skinSprite = null;
	/**
	 * Gives one row height of the list skin; layoutList divides by it, so it must be loaded and
	 * non-zero first.
	 */
	static public int skinHeight = 0;
	
	public static Bitmap boardImage = null;
	
    public static int statusX = 0;
    
    static public TileSprite menuIconsSprite = null;
    public static int menuIconHeight = 0;
    
    static public TileSprite gameIconsSprite = null;
    public static int gameIconWidth = 0;
    private static int gameIconHeight = 0;
    public static TileSprite iconsSprite = null;
    public static Bitmap buttonImage = null;
    
    private static Bitmap pauseImage = null;
    
    private static Bitmap darkBackgroundImage = null; 
    
    public static TileSprite slashSprite = null;
    
    public static TileSprite pizzaSprite = null;
    public static int pizzaWidth = 0;
    public static int pizzaHeight = 0;
    
    public static TileSprite balloonsSprite = null;
    public static int balloonWidth = 0;
    public static int balloonHeight = 0;
    
    public static TileSprite explosionSprite = null;
    public static int explosionWidth = 0;
    public static int explosionHeight = 0;
    
    public static TileSprite windowsSprite = null;
    public static int windowWidth = 0;
    public static int windowHeight = 0;
    
    public static Bitmap comboImage = null;
    
    public static TileSprite multiplierSprite = null;
    
    public static Bitmap oneUpImage = null;
    public static Bitmap bonusImage = null;
    public static Bitmap perfectImage = null;
    public static Bitmap labelImage = null;
    
    public static TileSprite cupsSprite = null;
    public static int cupsWidth = 0;
    public static int cupsHeight = 0;
    
    public static TileSprite arcadeIconsSprite = null;
    public static int arcadeIconWidth = 0;
    public static int arcadeIconHeight = 0;
    
    public static TileSprite menuCupsSprite = null;
    public static int menuCupsHeight = 0; 

    
    
        
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    
    public static boolean rightPanelHidden = false;
    
    /**
     * Sets the direction of updateListScroll: true adds 10 per call, false subtracts 10.
     */
    private static boolean listScrolling = false;
    
    public static int statusY = 0;
    
    private static int leftButtonX;
    /**
     * Is added to the x of the button drawn at the right edge; a positive value pushes it off
     * screen to the right.
     */
    public static int leftButtonOffset;
    public static int leftButtonY;
    
    private static int pauseButtonX;
    private static int pauseButtonY;
    /**
     * Is added to the x of the button drawn at the left edge; a negative value pushes it off
     * screen to the left.
     */
    public static int rightButtonOffset;
    private static int leftIconX;
    private static int leftIconY;
    private static int pauseIconX;
    private static int pauseIconY;
       
    public static int rightButtonY;    
    public static int[] livesXs = null;
    public static int livesY = 0;
    
    /**
     * Selects the status-bar layout: 0 shows the best score, any other value shows the timer and
     * livesText and centres the lives.
     */
    public static int layoutMode = 0;
    public static int selectionIndex = 0;
    public static int pageIndex = 0;
    public static int listBottom = 0;
    public static int listScrollIndex = 0;
    
    public static int cursorX = 0;
    public static int cursorY = 0;
	
	public static int touchX = 0;
	public static int touchY = 0;

	public static int boardX = 0;
	public static int boardY = 0;
	
	/**
	 * Sets the pixel gap kept between the buttons or lives and the screen edges.
	 */
	private static int margin = 3;
	
	public static Vector textLines = new Vector();
	
	/**
	 * Must equal the length of animNames, because loadCommonGameResources and
	 * releaseCommonGameResources index that array up to this count.
	 */
	public static int animationCount = 11;
	private static String[] animNames = { "anim_syr", "anim_cibula", "anim_salama", "anim_paradajka", "anim_oliva", "anim_huba", "anim_ananas", "anim_chilli", "anim_egg", "anim_ananas_f", "anim_poison" };
	
	public static TileSprite[] particleSprites = null; 
	public static TileSprite[] animSprites = null; 
	private static int animColumns = 7;
	/**
	 * Holds two entries per animation: i*2 for the "1" image and i*2+1 for the "2" image. The last
	 * animation's pair stays null.
	 */
	public static TileSprite[] animHalfSprites = null;
	/**
	 * Only ever grows as animations load, so it keeps the largest frame size seen.
	 */
	private static int maxAnimWidth = 0;
	private static int maxAnimHeight = 0;
	
	public static TileSprite splashColorSprite = null; 
	public static int splashColorHeight = 0;
	
	private static int animCursor = 0;
	
	public static int listTop = 0;
	public static int listMinY = 0;
	public static int listScrollY = 0;
	public static int listRows = 0;
	
	private static int statusTextY = 0;
	public static int leftTextX = 0;
	public static int rightTextX = 0;
	public static int rightLabelX = 0;
	public static int leftLabelX = 0;
	public static String zeroText;
	private static String bottomLabel;
	public static String livesText;
	
	private static int textY = 0;
	
	public static long elapsedMillis = 0;
	
    private static int rightButtonX;

	
	/**
	 * Reads the real display size, and a display wider than 240 turns on scaling. The logical
	 * screen is then fixed at 240 by 320 whatever the device, so every later layout works in that
	 * space.
	 */
	public static void loadInitialResources2() {
		TraceLog.enter(100, "Resources", "loadInitialResources()");
		
		screenWidth = GameHost.getInstance().getDisplay().getCurrent().getWidth();
		screenHeight = GameHost.getInstance().getDisplay().getCurrent().getHeight();
		if (screenWidth > 240) {
			if (!MyApplication.scalingEnabled) {
				MyApplication.enableScaling();
			}
		}
		screenWidth = 240;
		screenHeight = 320;
	    
		menuFont = new Bitmap("/font_menu.png");
		
		// Is also called by loadTexts.
		StartupResources.load();
		
		TraceLog.exit(100, "Resources", "loadInitialResources()");
	}
	
	
	public static void loadSplashResources2() {
		TraceLog.enter(100, "Resources", "loadSplashResources()");
		
        splashImage = new Bitmap("/splash.png");
        rotImage = new Bitmap("/rot.png");
        wallpaperImage = new Bitmap("/bg.png");
        
        TraceLog.exit(100, "Resources", "loadSplashResources()");
	}

	/**
	 * Drops only the splash picture; rotImage and wallpaperImage stay loaded for later screens.
	 */
	public static void releaseSplashResources2() {
		TraceLog.enter(100, "Resources", "releaseSplashResources()");
		
		splashImage = null;
		System.gc();
		
		TraceLog.exit(100, "Resources", "releaseSplashResources()");
	}

	public static void loadMenuResources2() {
		TraceLog.enter(100, "Resources", "loadMenuResources()");

		// Uses a skin sheet of one column and three rows; drawList paints frame 0 as the top,
		// frame 1 for the middle rows and frame 2 as the bottom.
		skinSprite = new TileSprite(new Bitmap("/dcSkin.png"), 1, 3);
		skinHeight = skinSprite.getFrameHeight();
		infoIcon = new Bitmap("/I.png");
		iconsSprite = new TileSprite(new Bitmap("/icons.png"), 13, 1);		
		buttonImage = new Bitmap("/buton.png");
		
		menuCupsSprite = new TileSprite(new Bitmap("/menu_cups.png"), 3, 1);
		menuCupsHeight = menuCupsSprite.getFrameHeight(); 
		
		TraceLog.enter(100, "Resources", "loadPauseMenuResources()");
		
		boardImage = new Bitmap("/board.png");
		// Centres the board horizontally. For example, a 200-wide board on the 240 screen gives
		// boardX 20.
		boardX = (screenWidth - boardImage.getWidth()) >> 1;
		// Takes half the board height left over after one text line. A 40-high board with 12-high
		// text gives boardY 14.
		boardY = (boardImage.getHeight() - TextFont.getHeight()) >> 1;  
		
		menuIconsSprite = new TileSprite(new Bitmap("/menu_icons.png"), 7, 1);
		menuIconHeight = menuIconsSprite.getFrameHeight(); 
		
		boardWidth = boardImage.getWidth();  
		boardHeight = boardImage.getHeight();
		
		TraceLog.exit(100, "Resources", "loadPauseMenuResources()");
		
		TraceLog.exit(100, "Resources", "loadMenuResources()");
	}
	
	/**
	 * Loads each piece only when it is still null, so images the menu stage already loaded are
	 * reused.
	 */
	public static void loadGameUiResources() {
		if (gameIconsSprite == null) {
			gameIconsSprite = new TileSprite(new Bitmap("/game_icons.png"), 3, 1);
			gameIconWidth = gameIconsSprite.getFrameWidth();
			gameIconHeight = gameIconsSprite.getFrameHeight();
		}
		if (pauseImage == null) {
			pauseImage = new Bitmap("/pause.png");
		}
		if (buttonImage == null) {
			buttonImage = new Bitmap("/buton.png");
		}
	    
	    if (livesSprite == null) {
	    	livesSprite = new TileSprite(new Bitmap("/lives.png"), 2, 1);
	    }
	    
	    if (boardImage == null) {
	    	boardImage = new Bitmap("/board.png");
	    	
	    	boardWidth = boardImage.getWidth();
		    boardHeight = boardImage.getHeight();		    
			boardX = (screenWidth - boardWidth) >> 1;
			boardY = (boardImage.getHeight() - TextFont.getHeight()) >> 1;
	    }

	    
	    
		// Is reallocated on every call; prepareStatusBar fills all three slots straight away.
		livesXs = new int[3];		
        
        // Needs rowYs and arrowHeight from loadCommonGameResources and pauseImage from the lines
        // above.
        prepareStatusBar();	    
	}
	
	public static void loadCommonGameResources() {
		starsSprite = new TileSprite(new Bitmap("/stars.png"), 7, 1);
		arrowSprite = new TileSprite(new Bitmap("/sipky.png"), 1, 2);
		arrowWidth = arrowSprite.getFrameWidth();
		arrowHeight = arrowSprite.getFrameHeight();
		rowYs = new int[3];
		skinSprite = new TileSprite(new Bitmap("/dcSkin.png"), 1, 3);
		iconsSprite = new TileSprite(new Bitmap("/icons.png"), 13, 1);		
		darkBackgroundImage = new Bitmap("/back_dark_transparent.png");
		pizzaSprite = new TileSprite(new Bitmap("/pizza.png"), 4, 1);
		// Takes the frame height for the width and the frame width for the height, and the pairs
		// below follow the same order.
		pizzaWidth = pizzaSprite.getFrameHeight();
		pizzaHeight = pizzaSprite.getFrameWidth();
		balloonsSprite = new TileSprite(new Bitmap("/baloons.png"), 4, 1);
		balloonWidth = balloonsSprite.getFrameHeight();
		balloonHeight = balloonsSprite.getFrameWidth();
		explosionSprite = new TileSprite(new Bitmap("/explosion.png"), 5, 1);
		explosionWidth = explosionSprite.getFrameHeight();
		explosionHeight = explosionSprite.getFrameWidth();
		windowsSprite = new TileSprite(new Bitmap("/windows.png"), 3, 2);
		windowWidth = windowsSprite.getFrameHeight();
		windowHeight = windowsSprite.getFrameWidth();
		comboImage = new Bitmap("/combo.png");
		multiplierSprite = new TileSprite(new Bitmap("/3456X.png"), 11, 1);
		oneUpImage = new Bitmap("/1up.png");
		bonusImage = new Bitmap("/bonus.png");
		slashSprite = new TileSprite(new Bitmap("/slash.png"), 3, 1);
		labelImage = new Bitmap("/lujgi.png");
		perfectImage = new Bitmap("/perfect.png");
		
		cupsSprite = new TileSprite(new Bitmap("/cups.png"), 3, 1);
		cupsWidth = cupsSprite.getFrameHeight(); 
		cupsHeight = cupsSprite.getFrameWidth();
		
		arcadeIconsSprite = new TileSprite(new Bitmap("/arcade_icons.png"), 7, 1);
		arcadeIconWidth = arcadeIconsSprite.getFrameHeight(); 
		arcadeIconHeight = arcadeIconsSprite.getFrameWidth();
		
		animHalfSprites = new TileSprite[animationCount * 2];
		animSprites = new TileSprite[animationCount];
		particleSprites = new TileSprite[4];
		animCursor = 0;
		String anim = "";
		// Builds "/name.png" for each animation, with seven frames in one row. For i = 2 it also
		// loads "/anim_salama1.png" and "/anim_salama2.png" into half slots 4 and 5.
		for (int i = 0; i < animationCount; i++) {
			anim = "/" + animNames[i] + ".png";
			animSprites[i] = new TileSprite(new Bitmap(anim), animColumns, 1);
			if (animSprites[i].getFrameWidth() > maxAnimWidth) {
				maxAnimWidth = animSprites[i].getFrameWidth();
			}
			if (animSprites[i].getFrameHeight() > maxAnimHeight) {
				maxAnimHeight = animSprites[i].getFrameHeight();
			}
			
			// the last animation has no halves
			if (i < animationCount - 1) {
				anim = "/" + animNames[i] + "1.png";
				animHalfSprites[i*2] = new TileSprite(new Bitmap(anim), animColumns, 1);
				anim = "/" + animNames[i] + "2.png";
				animHalfSprites[i*2 + 1] = new TileSprite(new Bitmap(anim), animColumns, 1);
			}
		}
			
		splashColorSprite = new TileSprite(new Bitmap("/splash_color.png"), 3, 1);
		splashColorHeight = splashColorSprite.getFrameWidth();
		
		// Loads four particle sheets of thirteen frames each into fixed slots 0 to 3.
		particleSprites[0] = new TileSprite(new Bitmap("/partikle.png"), 13, 1);
		particleSprites[1] = new TileSprite(new Bitmap("/partikle1.png"), 13, 1);
		particleSprites[2] = new TileSprite(new Bitmap("/partikle2.png"), 13, 1);
		particleSprites[3] = new TileSprite(new Bitmap("/partikle3.png"), 13, 1);
	}
	
	/**
	 * Needs the animation and particle arrays built by loadCommonGameResources, since it walks
	 * them before dropping them. The skin and icon sheets are left loaded for the menus.
	 */
	public static void releaseCommonGameResources2() {
		TraceLog.enter(100, "Resources", "releaseCommonGameResources()");
		
		starsSprite = null;
		arrowSprite = null;
		darkBackgroundImage = null;
		slashSprite = null;
		pizzaSprite = null;
		balloonsSprite = null;
		explosionSprite = null;
		windowsSprite = null;
		comboImage = null;
		multiplierSprite = null;
		oneUpImage = null;
		bonusImage = null;
		labelImage = null;
		perfectImage = null;
		cupsSprite = null;
		arcadeIconsSprite = null;
		
		for (int i = 0; i < animationCount; i++) {
			animSprites[i] = null;
			animHalfSprites[i*2] = null;
			animHalfSprites[i*2+1] = null;
		}
		splashColorSprite = null;
		animSprites = null;
		animHalfSprites = null;
		
		for (int i = 0; i < 4; i++) {
			particleSprites[i] = null;
		}
		particleSprites = null;
		
		System.gc();
		
		TraceLog.exit(100, "Resources", "releaseCommonGameResources()");
	}
	
	/**
	 * Uses integer division plus three rows, then centres the block vertically. For a 100-pixel
	 * container with 20-pixel rows this gives 8 rows, and listTop = (320 - 160) / 2 = 80.
	 */
	public static void layoutList(int containerHeight) {
		listRows = (containerHeight / skinHeight) + 3;
		listTop = (screenHeight - listRows * skinHeight) >> 1;
	}

	/**
	 * Treats itemCount as a pixel height and centres it within the list. With listTop 80, 8 rows
	 * of 20 and itemCount 100 the result is 80 + 30 = 110.
	 */
	public static int computeListOffset(int itemCount) {		
		return listTop + ((listRows * skinHeight - itemCount) >> 1);
	}

	/**
	 * Needs layoutList and a loaded boardImage first; while either list value is still zero it
	 * only logs and returns.
	 */
	public static void prepareListScrolling() {
		if (listTop == 0 || listRows == 0) {
			TraceLog.info(100, "Resources", "can not prepareListScrolling(), try use countingForScrolling before");
			return;
		}
		
		// Sets the half-height at which drawList starts clipping: listTop minus half the board
		// height.
		listMinY = listTop - (boardImage.getHeight() >> 1);
		listScrollY = 0;
		listScrolling = false;
	}
	
	public static void beginListScroll() {
		listScrolling = true;
		// Starts listScrollY at -listMinY, so drawList's first clipped band is exactly 2 *
		// listMinY high around the centre.
		listScrollY = -listMinY;
	}
	
	/**
	 * Sets a clip band of height 2 * val centred on the screen middle whenever val is at most
	 * listMinY. Each updateListScroll step while scrolling cuts val by 10, so with listMinY 60 the
	 * band shrinks from 120 to 60 pixels after three steps. The clip is left set on g. The skin is
	 * drawn as listRows + 1 pieces.
	 */
	public static void drawList(Canvas g) {		
		int y = listTop;
		int val = -listScrollY;
		
		if (val <= listMinY) {
			g.setClip(0, (screenHeight >> 1) - val, screenWidth, val << 1);
		}
		
		drawSprite(g, skinSprite, 0, 0, y);
		
		y += skinSprite.getFrameHeight();
		
		for (int i = 1; i < listRows; i++) {
			drawSprite(g, skinSprite, 1, 0, y);
			y += skinSprite.getFrameHeight();
		}
		drawSprite(g, skinSprite, 2, 0, y);
	}
	
	/**
	 * Tests the bottom-left corner only. A 40 by 30 button with btnMargin 10 accepts touches with
	 * y at least 280 and x at most 50.
	 */
	public static boolean isLeftButtonPressed(int touchX, int touchY, int btnMargin) {
		boolean pressed = false;
		System.out.println("pressedLeftButton?");
        int width = buttonImage.getWidth() + btnMargin;
        int height = buttonImage.getHeight() + btnMargin;
        int y = screenHeight - height;
        pressed = false;
        if (touchY >= y) {        	
        	if (touchX <= width ) {
        		pressed = true;
        		System.out.println("YES");
        	}
        }
        return pressed;
	}
	
	public static void resetListCursor() {
		listBottom = listTop + skinHeight;
		listScrollIndex = 0;
	}

	public static int boardWidth;
	public static int boardHeight;
	
	/**
	 * Sets the frame and position on the shared sprite before each paint, so callers never depend
	 * on what an earlier draw left there.
	 */
	public static void drawSprite(Canvas g, TileSprite sprite, int frame, int x, int y) {
		sprite.setFrame(frame);
		sprite.setPosition(x, y);
		sprite.paint(g);
	}
	
	// frames always start at 0; the last parameter is not used
	public static void drawSpriteRow(Canvas g, TileSprite sprite, int startX, int y, int count, int startIndex) {
		int frame = 0;
		int x = startX;
		for (int i = 0; i < 1; i++) {
			for (int j = 0; j < count; j++) {
				if (j == 0) {
					drawSprite(g, sprite, frame, x, y);
				} else if (j == count - 1) {
					drawSprite(g, sprite, frame + 2, x, y);
				} else {
					drawSprite(g, sprite, frame + 1, x, y);
				}
				x += sprite.getFrameWidth();
			}
		}
	}
	

	
    public static void prepareStatusBar() {
		TraceLog.enter(100, "Resources", "prepareStatusBar");
    	
    	// Centres the board horizontally and places it a quarter of its height below the top.
    	statusX = (screenWidth - boardWidth) >> 1;
    	statusY = boardHeight >> 2;
        
    	// Mode 1 centres three life icons 3 pixels apart, level with the button row. With 16-wide
    	// icons they sit at 93, 112 and 131.
    	if (layoutMode == 1) {
            livesY = screenHeight - buttonImage.getHeight() - margin + ((buttonImage.getHeight() - livesSprite.getFrameHeight()) >> 1);
            livesXs[1] = (screenWidth - livesSprite.getFrameWidth()) >> 1;
            livesXs[0] = livesXs[1] - livesSprite.getFrameWidth() - 3;
            livesXs[2] = livesXs[1] + livesSprite.getFrameWidth() + 3;        
            
        } else {
            // Other modes line the lives up from the bottom-left instead: 8, 27 and 46 for 16-wide
            // icons.
            livesY = screenHeight - livesSprite.getFrameHeight() - margin;
            livesXs[0] = livesSprite.getFrameWidth() >> 1;
            livesXs[1] = livesXs[0] + livesSprite.getFrameWidth() + 3;
            livesXs[2] = livesXs[1] + livesSprite.getFrameWidth() + 3;
        }  
    	
    	// Centres the three arrow rows on quarter heights. On 320 pixels these are 80, 160 and
    	// 240, minus half the arrow height.
    	rowSpacing = screenHeight >> 2;
        rowYs[0] = rowSpacing - (arrowHeight >> 1);
        rowYs[1] = 2 * rowSpacing - (arrowHeight >> 1);
        rowYs[2] = 3 * rowSpacing - (arrowHeight >> 1);
        
        // Uses a quarter of the icon width as the gap between the icons, the text and the board
        // edges.
        int statusMargin = gameIconWidth >> 2;
        
        statusTextY = statusY + ((boardHeight - gameIconHeight) >> 1);
        leftTextX = statusX + statusMargin;
        rightTextX = statusX + boardWidth - gameIconWidth - statusMargin;
        textY = statusY + ((boardHeight - TextFont.getHeight()) >> 1);
        
        
        rightLabelX = leftTextX + gameIconWidth + statusMargin;
        
        bottomLabel = Integer.toString(Dialog.bestArcadeScore);
        
        // Right-aligns the value text so that it ends one gap before the right icon. Mode 1
        // measures the challenge goal instead, or livesText with a narrower gap when challengeType
        // is 8.
        leftLabelX = rightTextX - statusMargin - TextFont.getWidth(bottomLabel);
        
        if (layoutMode == 1) {
        	leftLabelX = rightTextX - statusMargin - TextFont.getWidth(Integer.toString(ScreenGame.challengeGoal));
            if (ScreenGame.challengeType == 8) {
            	leftLabelX = rightTextX - (gameIconWidth >> 2) - TextFont.getWidth(livesText);
            }
        }
        
        zeroText = Integer.toString(0);
        
        // Needs pauseImage to be loaded by this point.
        prepareRightButton();
        
		TraceLog.exit(100, "Resources", "prepareStatusBar");
	}
    
    /**
     * Mode 0 shows icons 2 and 1 with zeroText and the best score. Other modes show icons 0 and 2
     * with the timer and livesText. The pause image is hidden while the game is paused.
     */
    public static void drawStatusBar(Canvas g) {
    	boardImage.draw(g, statusX, statusY);
    	
    	if (layoutMode == 0) {
    		drawSprite(g, gameIconsSprite, 2, leftTextX, statusTextY);
        	drawSprite(g, gameIconsSprite, 1, rightTextX, statusTextY);
        	TextFont.draw(g, rightLabelX, textY, zeroText);
        	TextFont.draw(g, leftLabelX, textY, bottomLabel);

    	} else {
    		drawSprite(g, gameIconsSprite, 0, leftTextX, statusTextY);
        	drawSprite(g, gameIconsSprite, 2, rightTextX, statusTextY);
        	TextFont.draw(g, rightLabelX, textY, timerText);
        	TextFont.draw(g, leftLabelX, textY, livesText);

    	}
        
        if (!hideArrows) {
        	for (int i = 0; i < 3; i++) {
        		drawSprite(g, arrowSprite, 0, 0, rowYs[i]);
                drawSprite(g, arrowSprite, 1, screenWidth - arrowWidth, rowYs[i]);
            }
        }
        
        if (!ScreenGame.paused) {
        	pauseImage.draw(g, rightButtonX, rightButtonY);
        }
        
        drawLives(g);
    }
    
    /**
     * Tiles the image across the whole 240 by 320 area, so the image must have a positive width
     * and height.
     */
    public static void drawDarkBackground(Canvas g) {
    	for (int y = 0; y < screenHeight; y += darkBackgroundImage.getHeight()) {
    		for (int x = 0; x < screenWidth; x += darkBackgroundImage.getWidth()) {
    			darkBackgroundImage.draw(g, x, y);
    		}
    	}
    }

    /**
     * Takes one second off and clamps the time at zero, returning true once none is left. From
     * 1500 the first call leaves 500 and returns false; the next leaves 0 and returns true.
     */
    public static boolean tickTimer() {
    	timeLeftMillis -= 1000;
    	if (timeLeftMillis < 0) {
    		timeLeftMillis = 0;
    	}    	
    	updateTimerText();
    	if (timeLeftMillis <= 0) {
    		return true;
    	}
    	return false;
    }
    
    public static void setTimer(long timeMillis) {
		timeLeftMillis = timeMillis;
		updateTimerText();
    }
    
    /**
     * Keeps only the seconds within the current minute, without padding. So 75000 gives "15" and
     * 60000 gives "0".
     */
    private static void updateTimerText() {    	
    	long seconds = (timeLeftMillis % 60000) / 1000;
    	StringBuffer sb = new StringBuffer();
    	sb.append(Long.toString(seconds));
    	timerText = sb.toString();
    }
    
	
	public static void drawWallpaper(Canvas g) {
		wallpaperImage.draw(g, 0, 0);
	}
	
	/**
	 * Draws frame 0 in the first livesLeft slots and frame 1 in the rest of the three.
	 */
	public static void drawLives(Canvas g) {
		for (int i = 0; i < livesLeft; i++) {
			drawSprite(g, livesSprite, 0, livesXs[i], livesY); 
		}

		for (int i = livesLeft; i < 3; i++) {
			drawSprite(g, livesSprite, 1, livesXs[i], livesY); 
		}
	}
	
	public static void updateScrolling() {
		updateButtonSlide();
		
		updateListScroll();
	}
	
	private static int scrollStep = 10;
	

	
	/**
	 * While hidden, both offsets grow by 10 per call without any limit. Otherwise the left offset
	 * returns to zero, and the right offset moves back only while the left is still above zero.
	 * From 43 and -43, four calls give 3 and -3, and the fifth clamps both to 0.
	 */
	public static void updateButtonSlide() {
		if (rightPanelHidden) {
			leftButtonOffset += scrollStep;
			rightButtonOffset -= scrollStep;
		} else {
			if (leftButtonOffset > 0) {
				leftButtonOffset -= scrollStep;
				if (leftButtonOffset < 0) {
					leftButtonOffset = 0;
				}
				if (rightButtonOffset < 0) {
					rightButtonOffset += scrollStep;
					if (rightButtonOffset > 0) {
						rightButtonOffset = 0;
					}
				} else {
					rightButtonOffset = 0;
				}
			} else {
				leftButtonOffset = 0;
			}
		}
	}
	
	/**
	 * Has no bound; drawList's clip test decides what the value means.
	 */
	public static void updateListScroll() {
		if (listScrolling) {
			listScrollY += 10;
		} else {
			listScrollY -= 10;
		}
	}
	
	/**
	 * Puts the pause image flush in the bottom-right corner of the screen.
	 */
	public static void prepareRightButton() {
		TraceLog.enter(100, "Resources", "prepareRightGameButton");
		rightButtonX = screenWidth - pauseImage.getWidth();
        rightButtonY = screenHeight - pauseImage.getHeight();
		TraceLog.exit(100, "Resources", "prepareRightGameButton");
	}
	
	public static void prepareGameButtons() {
    	int btnW = buttonImage.getWidth();
        int btnH = buttonImage.getHeight();
		int iconW = iconsSprite.getFrameWidth();
        int iconH = iconsSprite.getFrameHeight();
		
        // Places the left-named button at the right edge and the pause button at the left edge,
        // each margin pixels from the corner, with its icon centred inside.
        leftButtonX = screenWidth - btnW - margin;
        leftButtonY = screenHeight - btnH - margin;
        pauseButtonX = 0 + margin;
        pauseButtonY = screenHeight - btnH - margin;
        leftIconX = leftButtonX + ((btnW - iconW) >> 1);
        leftIconY = leftButtonY + ((btnH - iconH) >> 1);
        pauseIconX = pauseButtonX + ((btnW - iconW) >> 1);
        pauseIconY = pauseButtonY + ((btnH - iconH) >> 1);        
        
        // Starts both buttons one button width plus margin off screen, so updateButtonSlide slides
        // them in. For example, leftButtonX + offset starts at exactly 240.
        leftButtonOffset = btnW + margin;
        rightButtonOffset = -leftButtonOffset;        
        rightPanelHidden = false;
    }
	
	public static void drawLeftButton(Canvas g, int index) {		
		buttonImage.draw(g, leftButtonX + leftButtonOffset, leftButtonY);
		drawSprite(g, iconsSprite, index, leftIconX + leftButtonOffset, leftIconY);
	}

	public static void drawRightButton(Canvas g, int index) {
		buttonImage.draw(g, pauseButtonX + rightButtonOffset, pauseButtonY);
		drawSprite(g, iconsSprite, index, pauseIconX + rightButtonOffset, pauseIconY);
	}
	
	/**
	 * Tests only the bottom-right corner, using a fixed 10-pixel margin around the button size.
	 */
	public static boolean isRightButtonPressed(int touchX, int touchY) {
		boolean pressed = false;
		System.out.println("pressedRightButton?");
		int btnMargin = 0 + 10;
        int width = buttonImage.getWidth() + btnMargin;
        int height = buttonImage.getHeight() + btnMargin;
        int x = screenWidth - width;
        int y = screenHeight - height;
        pressed = false;
        if (touchY >= y) {
        	if (touchX >= x ) {
        		pressed = true;
        		System.out.println("YES");
        	}
        }
        return pressed;
	}
	
	public static void wrapTextLines(String text) {
		// Leaves 3/5 of the screen width for text: 240 - 480 / 5 = 144 pixels.
		int width = screenWidth - 2 * screenWidth / 5;
		textLines = sk.minotra.game2.TextRenderer.wrapText(text, width);
	}

	public static void wrapTextLines(String text, int width) {
		textLines = sk.minotra.game2.TextRenderer.wrapText(text, width);
	}
	

	public static int challengeNumber = 0;
	public static int scoreTextX = 0;
	public static int pizzaScoreX = 0;
	public static int sliceMarginX = 0;
	public static int windowPaneHeight = 0;
	public static int windowAreaBottom = 0;
	public static long touchEnabledTime = 0;
	public static boolean transitionActive = false;
	public static int curtainTop = 0;
	public static int curtainBottom = 0;

	/** Touch slicing of a challenge starts with its timer. */
	public static void startTimer() {
		// Records the wall-clock start time in milliseconds.
		touchEnabledTime = System.currentTimeMillis();
	}

	public static void loadTexts() {
		StartupResources.load();
	}

	public static void playClick() {
		// Plays the click only while Dialog.soundOn is set.
		if (Dialog.soundOn) {
			MyApplication.soundPlayer.play(Sounds.click, 1);
		}
	}

	public static void resetLabels() {
		// Refreshes the two label strings; the x positions that prepareStatusBar computed are left
		// as they were.
		zeroText = Integer.toString(0);
		bottomLabel = Integer.toString(Dialog.bestArcadeScore);
	}

	/** The status bar and the game field's places, after loadCommonGameResources and loadGameUiResources. */
	public static void resetLayout() {
		prepareStatusBar();
		scoreTextX = rightLabelX;
		sliceMarginX = arrowWidth;
		// Uses a quarter of windowHeight.
		windowPaneHeight = windowHeight >> 2;
		// Takes leftButtonY, which is only set by prepareGameButtons.
		windowAreaBottom = leftButtonY;
		curtainTop = 0;
		curtainBottom = 0;
	}

	/** The HUD buttons slide in and the list scrolls. */
	public static void updateHud() {
		updateScrolling();
	}

	/** The game time that the background's effects follow. */
	public static void updateBackground() {
		// Advances by a fixed 33 ms per call, whatever real time has passed.
		elapsedMillis += 33;
	}

	/** The curtains that close over the field while transitionActive is set. */
	public static void paintFrame(Canvas g) {
		// Paints in colour 0. A positive curtainTop fills that many rows from the top. A negative
		// curtainBottom fills -curtainBottom rows at the bottom, so -40 covers y 280 to 320.
		g.setColor(0);
		if (curtainTop > 0) {
			g.fillRect(0, 0, screenWidth, curtainTop);
		}
		if (curtainBottom < 0) {
			g.fillRect(0, screenHeight + curtainBottom, screenWidth, -curtainBottom);
		}
	}
}
