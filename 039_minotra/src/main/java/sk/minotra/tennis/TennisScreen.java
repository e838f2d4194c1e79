/*
 * Runs the game's front-end menus as a state machine keyed by the static `state` value: update()
 * advances timers, scrolling and row animations each tick, render() draws the current screen, and
 * the key and pointer handlers pick what comes next. Moving between menus goes through
 * startTransition(), which slides the rows off to the left; when update() sees the title row fully
 * gone it builds the screen named by nextState, and easeOffsets() slides the new rows back in. The
 * menu data (items, title, offsets, delays, maxOffsets) is static and shared with the static show*
 * helpers, so resetScrollArrays() must run after items and title are set. Championship data is
 * read from and written to GameState (ranking, bracket, cup, round) and the ArenaScene result
 * tables, then stored with GameView.saveGame().
 */
package sk.minotra.tennis;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.text.BitmapFont;
import sk.minotra.text.ResourceStrings;
import sk.minotra.ui.Rect;

public final class TennisScreen implements GameListener {

    /**
     * The view that update() repaints at the end of every tick.
     */
    private GameView canvas;
    
    /**
     * Static, so the current screen outlives a TennisScreen instance; start() forces it to 4 (main
     * menu) on every start after the first.
     */
    private static int state;
    /**
     * True until the first start() has loaded the shared images, sprites and fonts; later starts
     * skip the splash and language screens.
     */
    private static boolean firstRun = true;
    /**
     * Y of the title row, set by centerMenu(); item rows and the touch hit test are measured from
     * it.
     */
    private static int menuTop = 0;
    /**
     * Index into items of the highlighted row; -9999 means nothing is highlighted, which is the
     * resting value in touch mode.
     */
    private int selected = 0;
    /**
     * Tick counter used only by the splash (state 0) and the pause before the language menu (state
     * 1).
     */
    private long timer = 0;
    /**
     * True from startTransition() until the slide-out finishes; keyPressed() ignores input during
     * that time except on the rankings and bracket screens.
     */
    private boolean animating = false;
    /**
     * Screen to build once the running slide-out ends; read in update(), written by keyPressed()
     * after each startTransition().
     */
    private int nextState = 0;
	/**
	 * Text of row 0, the title bar drawn above the items.
	 */
	private static char[] title = null;
    
    /**
     * Source text laid into infoBox for the instructions, about and rankings screens.
     */
    private String infoText = ""; 
    /**
     * Right-hand column of the rankings screen, one strength value per line, kept line-for-line
     * with infoText.
     */
    private String scoreText = "";
    
    //menus
    private static char[][] items;
    /**
     * Per-row tick count before a row starts moving; index 0 is the title and index c+1 is
     * items[c].
     */
    private static int delays[];
	/**
	 * How far each row is shifted left in pixels; 0 means fully on screen, and reaching maxOffsets
	 * means fully off.
	 */
	private static int offsets[];
    /**
     * Full width of each row as drawn by drawItem(); also the right edge used by the touch hit
     * test.
     */
    private static int maxOffsets[];
    
    /**
     * Position of player 15 in the sorted ranking, written by sortRanking() and used to place the
     * highlight bar on the rankings screen.
     */
    private static int playerRank;
    
    // UI STRINGS
	public static char [] appTitle = "PRO TENNIS !".toCharArray();
	
	/**
	 * Order must match the switch for state 2 in keyPressed(): index 0 loads /lang/en, then de,
	 * es, fr, pt and it.
	 */
	private static char[][] languageNames = {"ENGLISH".toCharArray(),"DEUTSCH".toCharArray(), "ESPA\u00d1OL".toCharArray(), "FRAN\u00c7AIS".toCharArray(),"PORTUGUESE".toCharArray(),"ITALIANO".toCharArray() };
	/**
	 * Indexed by GameState.cup (0 to 3) when the bracket screen draws its heading.
	 */
	public static char [][] cupNames;
	/** The title of the match's pause menu. */
	public static char[] pauseTitle;
	/** The inner padding of panels: the width of the panel frame (sprite 21). */
	public static int itemPadding;
	/**
	 * Display order only: keyPressed() maps list index 0, 1, 2, 3 to GameState.surface 3, 2, 0, 1.
	 */
	private static char [][] surfaceNames;
    private static char [][] onOffNames;
    /**
     * NO comes first, so index 0 means "no" on both the quit (13) and rewrite (15) prompts.
     */
    private static char [][] yesNoNames;
    /**
     * Index 0 continues the saved championship (state 16), index 1 asks whether to start over
     * (state 15).
     */
    private static char [][] continueNames;
    private static char [][] playNames;
    /**
     * Entry 3 holds the sound label and is rebuilt whenever sound is switched on or off.
     */
    private static char [][] mainMenuItems;
    private static char [][] modeNames;
    /**
     * Shown as 1, 2, 3, but keyPressed() stores GameState.numSets as 1, 3 and 5 for these rows.
     */
    private static char [][] setCounts;
    private static char [][] difficultyNames;
    private static char [][] tutorialNames;
    
    /**
     * Rebuilds every localized label array from GameView.resources; it must run after a language
     * is loaded and before any menu that uses these arrays, and each call replaces the earlier
     * arrays.
     */
    private static void loadStrings() {
		pauseTitle = GameView.resources.getString("MENU").toCharArray();
		GameView.resources.getString("BACK").toCharArray();
    	cupNames = new char[4][];
		cupNames[0] = GameView.resources.getString("AUSTRALIAN_CUP").toCharArray();
		cupNames[1] = GameView.resources.getString("FRENCH_CUP").toCharArray();
		cupNames[2] = GameView.resources.getString("BRITISH_CUP").toCharArray();
		cupNames[3] = GameView.resources.getString("US_CUP").toCharArray();
		surfaceNames = new char[4][];				
		surfaceNames[0] = GameView.resources.getString("SURFACE_HARD").toCharArray();
        surfaceNames[1] = GameView.resources.getString("SURFACE_INDOOR").toCharArray();
        surfaceNames[2] = GameView.resources.getString("SURFACE_CLAY").toCharArray();
        surfaceNames[3] = GameView.resources.getString("SURFACE_GRASS").toCharArray();
        onOffNames = new char[2][];
        onOffNames[0] = GameView.resources.getString("ON").toCharArray();
        onOffNames[1] = GameView.resources.getString("OFF").toCharArray();
		yesNoNames = new char[2][];
        yesNoNames[0] = GameView.resources.getString("NO").toCharArray();
        yesNoNames[1] = GameView.resources.getString("YES").toCharArray();
        continueNames = new char[2][];
        continueNames[0] = GameView.resources.getString("CONTINUE").toCharArray();
        continueNames[1] = GameView.resources.getString("NEW_GAME").toCharArray();
        playNames = new char[2][];
        playNames[0] = GameView.resources.getString("PLAY").toCharArray();
        playNames[1] = GameView.resources.getString("RANKINGS").toCharArray();
        mainMenuItems = new char[4][];
        mainMenuItems[0] = GameView.resources.getString("PLAY").toCharArray();
        mainMenuItems[1] = GameView.resources.getString("INSTRUCTIONS").toCharArray();
        mainMenuItems[2] = GameView.resources.getString("ABOUT").toCharArray();
        // Starts as "on"; start() and the sound handlers in keyPressed() rewrite it to match the
        // player's real setting.
        mainMenuItems[3] = (new StringBuffer().append(GameView.resources.getString("SOUNDS")).append(" ").append(GameView.resources.getString("ON")).toString()).toCharArray();
        modeNames = new char[3][];
        modeNames[0] = GameView.resources.getString("EXHIBITION").toCharArray();
        modeNames[1] = GameView.resources.getString("CHAMPIONSHIP").toCharArray();
        modeNames[2] = GameView.resources.getString("TUTORIAL").toCharArray();
        setCounts = new char[3][];
        // Fixed padded strings, the same in every language.
        setCounts[0] = "  1  ".toCharArray();
        setCounts[1] = "  2  ".toCharArray();
        setCounts[2] = "  3  ".toCharArray();
        difficultyNames = new char[3][];
        difficultyNames[0] = GameView.resources.getString("EASY").toCharArray();
        difficultyNames[1] = GameView.resources.getString("MEDIUM").toCharArray();
        difficultyNames[2] = GameView.resources.getString("HARD").toCharArray();
        tutorialNames = new char[4][];
        tutorialNames[0] = GameView.resources.getString("SERVING").toCharArray();
        tutorialNames[1] = GameView.resources.getString("HITTING").toCharArray();
        tutorialNames[2] = GameView.resources.getString("AIMING").toCharArray();
        tutorialNames[3] = GameView.resources.getString("LOBBING").toCharArray();
    }

    /**
     * Only stores the view; resources are loaded later in start().
     */
    public TennisScreen(GameView canvas) {
    	this.canvas = canvas;
    }
    
    /**
     * Loads resources and sets layout constants once, then either leaves the splash (state 0) to
     * run or jumps straight to the main menu on later starts; it ends by loading the saved game.
     */
    public final void start() {
    	InputDispatcher.enabled = false;
        
        // Image 11 is loaded on every start and released in stop(); drawBackground() falls back to
        // a flat fill when it is missing.
        GameResources.loadImages(new int[]{11});
        // Layout constants are chosen by screen width; a width not listed keeps the field defaults
        // (scale 0, labelOffset 0, itemSpacing 50). For example a 176-wide screen gets scale 4 and
        // itemSpacing 38.
        if(firstRun) {
        	if(GameView.screenWidth == 240) {
        		scale = 8;
        		labelOffset = 2;
        		itemSpacing = 50;
        	} else if(GameView.screenWidth == 176 || GameView.screenWidth == 208) {
        		scale = 4;
        		itemSpacing = 38;
        	} else if(GameView.screenWidth == 220) {
        		scale = 2;
        		itemSpacing = 38;
        	} else if(GameView.screenWidth == 128) {
        		scale = 2;
        		itemSpacing = 36;
        	} else if(GameView.screenWidth == 320) {
        		scale = 4;
        	} else if(GameView.screenWidth == 360) {
        		scale = 8;
        		labelOffset = 0;
        		itemSpacing = 80;
        	} else if(GameView.screenWidth == 480 &&
        			GameView.screenHeight > 360) {
        		scale = 10;
        		itemSpacing = 90;
        	} else if(GameView.screenWidth == 480) {
        		scale = 8;
        	}
        	
        	// Image 10 is the picture shown in state 0; update() releases it once the splash ends.
        	GameResources.loadImages(new int[]{10});
            GameResources.loadImages(new int[]{4, 28, 32});
            GameResources.loadSprites(new int[]{14, 18, 19, 20, 21});
            GameResources.loadFont(2);
            GameResources.loadFont(0);
            GameResources.loadFont(4);
            // Button tile size from sprite 20, used by drawItem(), drawMatchSlot() and the touch
            // hit test.
            tileWidth = GameResources.sprites[20].getWidth();
			tileHeight = GameResources.sprites[20].getHeight();
			itemPadding = GameResources.sprites[21].getWidth();
			
            firstRun = false;
        } else {
        	// On a later start the sound label is rebuilt from the player's current state, because
        	// sound may have been toggled elsewhere; this relies on loadStrings() having run
        	// during an earlier start.
        	mainMenuItems[3] = (new StringBuffer().append(GameView.resources.getString("SOUNDS")).append(" ").append(GameView.resources.getString(GameView.soundPlayer.isEnabled() ? "ON" : "OFF")).toString()).toCharArray();
        	items = mainMenuItems;
        	centerMenu();
        	// Goes directly to the main menu with no slide-in transition.
        	state = 4;
        }
        // Set again after the branch so both paths leave the tile size from sprite 20 in place.
        tileWidth = GameResources.sprites[20].getWidth();
		tileHeight = GameResources.sprites[20].getHeight();
        if(GameView.touchMode) {
        	// Touch screens start with no row highlighted; a row lights up only under the finger.
        	selected = -9999;
        }
        GameView.loadGame();
    }
    
    public final void stop() {
    	GameResources.releaseImages(new int[]{11});
    }

    private static void centerMenu() {
        menuTop = (GameView.screenHeight - menuHeight()) >> 1;
        if(state==2 && GameView.screenWidth == 128)
        		menuTop = 5;
    }

    public final void update() {
    	// Counts down ticks before trying to start sound 0; if play() reports failure the count is
    	// reset to 10 so the attempt repeats.
    	if(soundCooldown > 0) {
    		if(--soundCooldown==0) {
    			if(!GameView.soundPlayer.play(0, -1)) {
    				soundCooldown = 10;
    			}
    		}
    	}
        switch(state) {
        // The splash stays for 50 ticks, then its image is released and the short pause in state 1
        // begins.
        case 0:
            if(timer >= 50) {               
                state = 1;                
                GameResources.releaseImages(new int[]{10});
                timer = 0;
            } else {
                timer++;
            }
            break;
        case 1:
        	// After two more ticks the language menu is built; resetScrollArrays() starts every
        	// row off screen so it slides in.
        	if(timer>=2) {
        		items = languageNames;
        		title = appTitle;
        		resetScrollArrays();
        		state = 2;
        		centerMenu();
        		timer = 0;
        	} else {
        		timer++;
        	}
        	break;       	
        	
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 13:
        case 14:
        case 15:
        case 16:
        	// Plain menu screens only need their rows eased into place.
        	easeOffsets();
        	break;
        	
        case 10:        	
        	// The instructions text scrolls 4 pixels per tick while action 1 (up) or 2 (down) is
        	// held, then clampScroll() keeps it in range.
        	if(InputDispatcher.isActionHeld(1)) {
        		scrollOffset-=4;
        	} else if(InputDispatcher.isActionHeld(2)) {
        		scrollOffset+=4;
        	}
        	clampScroll();
        	break;
        case 11:
        	if(InputDispatcher.isActionHeld(1)) {
        		scrollOffset-=4;
        	} else if(InputDispatcher.isActionHeld(2)) {
        		scrollOffset+=4;
        	}
        	clampScroll();
        	break;
        	
        case 17: 
        	// Rankings scroll only when render() found the list taller than its text area.
        	if(scrolling) {
        		if(InputDispatcher.isActionHeld(1)) {
	        		scrollOffset-=4;
	        	} else if(InputDispatcher.isActionHeld(2)) {
	        		scrollOffset+=4;
	        	}
	        	clampScroll();
        	}
        	break;
        	
        case 18:
            // Bracket scroll runs from 0 (top) down to -(bracketHeight - maxBracketScroll); action
            // 1 moves toward 0. For example bracketHeight 234 and maxBracketScroll 150 give a
            // range of -84 to 0.
            if(scrolling) {
            	if(InputDispatcher.isActionHeld(1)) {
            		bracketScroll+=4;
	        	} else if(InputDispatcher.isActionHeld(2)) {
	        		bracketScroll-=4;
	        	}        	
	        	if(bracketScroll > 0) {
	        		bracketScroll = 0;
	        	}
	        	if(Math.abs(bracketScroll) > bracketHeight - maxBracketScroll) {
        			bracketScroll = -(bracketHeight - maxBracketScroll);
	        	}
            }
            break;
        }

        if(animating) {
            // startTransition() gives the title row the longest delay, so once row 0 is fully off
            // every other row is too and the next screen can be built.
            if(offsets[0] >= maxOffsets[0]) {
            	if(GameView.touchMode) {
            		selected = -9999;
            	} else {
            		selected = 0;
            	}
                // Each case points items and title at the new screen and then calls
                // resetScrollArrays(), which places the new rows off screen so easeOffsets()
                // slides them in.
                switch(nextState) {
                	case 3:
	        			items = onOffNames;
	        			title = GameView.resources.getString("SOUNDS").toCharArray();
	        			resetScrollArrays();
	        			state = 3;
	        			centerMenu();
	        			break;
                    case 4:
                        showMainMenu();
                        break;
                    case 5:
                        items = modeNames;
                        centerMenu();
                        title = GameView.resources.getString("PLAY").toCharArray();
                        resetScrollArrays();
                        state = 5;
                        break;
                     case 6:
                    	 items = difficultyNames;
                    	 centerMenu();
                    	 title = GameView.resources.getString("DIFFICULTY").toCharArray();
                    	 resetScrollArrays();
                    	 state = 6;
                    	 break;
                    case 7:
                        items = setCounts;
                        centerMenu();
                        title = GameView.resources.getString("NUM_OF_SETS").toCharArray();
                        resetScrollArrays();
                        state = 7;
                        break;
                    case 8:
                    	items = tutorialNames;
                    	centerMenu();
                    	title = GameView.resources.getString("TUTORIAL").toCharArray();
                    	resetScrollArrays();
                    	state = 8;
                    	break;
                    case 9:
                        items = surfaceNames;
                        centerMenu();
                        title = GameView.resources.getString("SURFACE").toCharArray();
                        resetScrollArrays();
                        state = 9;
                        break;
                    case 10:
                    	// Sprite 21's size becomes both the panel's top-left position and its
                    	// inner margin; the panel fills the screen minus that border and 5/4 of
                    	// sprite 14's height at the bottom for the buttons.
                    	iconWidth = GameResources.sprites[21].getWidth();
                    	iconHeight = GameResources.sprites[21].getHeight();
                    	panelWidth = GameView.screenWidth - (GameResources.sprites[21].getWidth() << 1);
                    	panelHeight = GameView.screenHeight - (GameResources.sprites[21].getHeight() << 1) 
                    			- (GameResources.sprites[14].getHeight() * 5 / 4);
                    	margin = iconWidth;
                    	// Visible text height inside the panel. For a 240x320 screen with a 16x16
                    	// sprite 21, a 32-high sprite 14 and a 20-high font 4: panelHeight = 320 -
                    	// 32 - 40 = 248 and textHeight = 248 - 32 - 20 - 16 = 180.
                    	textHeight = panelHeight - (margin << 1) - GameResources.fonts[4].getHeight() - (GameResources.sprites[14].getHeight() >> 1);
                    	// Screens narrower than 240 show the instructions in capitals.
                    	if(GameView.screenWidth < 240) {
                    		infoText = (new StringBuffer().append(GameView.resources.getString("INST_HEAD").toUpperCase()))
	                		.append("\n\n").append(GameView.resources.getString(GameView.touchMode ? "INST_TOUCH" : "INST_NOTOUCH").toUpperCase())
	                		.append("\n\n").append(GameView.resources.getString("INST_MENU").toUpperCase()).toString();
                    	} else {
                    		infoText = (new StringBuffer().append(GameView.resources.getString("INST_HEAD")))
    	                		.append("\n\n").append(GameView.resources.getString(GameView.touchMode ? "INST_TOUCH" : "INST_NOTOUCH"))
    	                		.append("\n\n").append(GameView.resources.getString("INST_MENU")).toString();
                    	}
                    	
                    	scrollOffset = 0;
                    	
                    	// The panel screens never call drawMenu(), so items only gives
                    	// centerMenu() and the touch hit test an array to work with.
                    	items = surfaceNames;
                    	centerMenu();
	                    title = GameView.resources.getString("INSTRUCTIONS").toCharArray();
	                    infoBox.setFont(GameResources.fonts[2]);
	                    // Wraps the text to the panel width minus a margin on each side;
	                    // clampScroll() and render() then use infoBox.getContentHeight().
	                    infoBox.setText(infoText, panelWidth - (margin << 1));
	                    menuHeight();
	                    state = 10;
                		
                		break;
                	case 11:
                		iconWidth = GameResources.sprites[21].getWidth();
                    	iconHeight = GameResources.sprites[21].getHeight();
                    	panelWidth = GameView.screenWidth - (GameResources.sprites[21].getWidth() << 1);
                    	panelHeight = GameView.screenHeight - (GameResources.sprites[21].getHeight() << 1) 
                    			- (GameResources.sprites[14].getHeight() * 5 / 4);
                    	margin = iconWidth;
                    	
                		// Name and version come from the MIDlet's application properties through
                		// getAppProperty().
                		infoText = (new StringBuffer().append(((MIDlet)GameMidlet.instance).getAppProperty("MIDlet-Name"))).append("\nVer: ").append(((MIDlet)GameMidlet.instance).getAppProperty("MIDlet-Version"))
                		.append("\nAll rights reserved\n\u00a9 Sample Studio 2018").toString();
                		
                		if(GameView.screenWidth < 240) {
                    		infoText = infoText.toUpperCase();
                    	}
                    	
                    	scrollOffset = 0;
                    	
	                    infoBox.setFont(GameResources.fonts[2]);
	                    infoBox.setText(infoText, panelWidth - (margin << 1));
	                    textHeight = infoBox.getContentHeight();
	                    // Unlike instructions, the about panel is sized to fit its text: content
	                    // height plus two margins plus one title line.
	                    panelHeight = textHeight + (margin << 1) + GameResources.fonts[4].getHeight();
	                    // centre the panel vertically above the soft-key bar
	                    iconHeight = (GameView.screenHeight - panelHeight - GameResources.sprites[14].getHeight()) >> 1;
	                    state = 11;
	                    
                		break;
                	case 13:
                        items = yesNoNames;
                        centerMenu();
                        title = GameView.resources.getString("QUIT").toCharArray();
                        resetScrollArrays();
                        state = 13;
                        break;
                	case 14:
                        items = continueNames;
                        centerMenu();
                        title = GameView.resources.getString("CHAMPIONSHIP").toCharArray();
                        resetScrollArrays();
                        state = 14;
                        break;
                    case 15:
                    	items = yesNoNames;
                        centerMenu();
                        title = GameView.resources.getString("REWRITE").toCharArray();
                        resetScrollArrays();
                        state = 15;
                    	break;
                    case 16:
                        showChampionshipMenu();
                        break;
                    case 17:
                        showRankings();
                        break;
                    case 18:
                        showBracket();
                        break;
                }
                // Cleared after the new screen is built; the loop below still runs once this tick.
                animating = false;
            }

            // Slide-out step: a row waits out its delay, starts at offset 1 and then triples each
            // tick until it reaches its width. For width 100 the offsets run 1, 3, 9, 27, 81, 243.
            for(int i=0; i<offsets.length; i++) {
            	if(delays[i] == 0) {
            		if(offsets[i] < maxOffsets[i]) {
            			offsets[i] = offsets[i]*3;
            		}
            	} else {
            		delays[i]--;
            		if(delays[i] == 0)
            			offsets[i] = 1;
            	}
            }
        }

        canvas.repaint();
    }

    /**
     * Public layout factor chosen in start() from the screen width.
     */
    public static int scale = 0;
    /**
     * Vertical inset of the two player names inside a bracket slot.
     */
    private static int labelOffset = 0;
    /**
     * Used as the width of each bracket slot in render().
     */
    private static int itemSpacing = 50;
    /**
     * Frame styles for drawItem(): 0 is the title look (sprite 18, font 0), 1 the highlighted row
     * (sprite 19), 2 a normal row (sprite 20).
     */
    public static int FRAME_PLAIN =0;
    public static int FRAME_SELECTED =1;
    public static int FRAME_NORMAL =2 ;
    private static int tileWidth = 0;
    private static int tileHeight = 0;
    
    /**
     * Visible height of the scrolling text area; clampScroll() uses it to bound scrollOffset.
     */
    private static int textHeight;
    /**
     * Rectangle reused by render() for the text area and by pointerDragged() to test whether a
     * drag starts inside it.
     */
    private Rect textArea = new Rect(0, 0, 0, 0);
    
    /**
     * Draws a button whose right end sits at x + textWidth, tiling leftward from an end cap under
     * a clip of [x, x + textWidth), so a negative x from drawMenu() hides the left part while the
     * row slides. Example: textWidth 100, tileWidth 8 puts the cap at x + 92 and 12 body tiles
     * from x + 84 down to x - 4, which the clip trims.
     */
    public static void drawItem(int x, int y, char []text, int state, javax.microedition.lcdui.Graphics g) {
    	Sprite spr;
    	BitmapFont fnt;
    	if(state == 0) {
    		spr = GameResources.sprites[18];
    		fnt = GameResources.fonts[0];
    	} else {
    		if(state == FRAME_SELECTED) {
    			spr = GameResources.sprites[19];
    		} else {
    			spr = GameResources.sprites[20];
    		}
			fnt = GameResources.fonts[4];
    	}
    	int tileSize = tileHeight;
    	int xOffset = fnt.getTextWidth("  ");
    	// Centres the font vertically in the tile height.
    	int yOffset = (tileHeight - fnt.getHeight()) >> 1;
    	int textWidth = measureWidth(text, fnt);
    	
    	g.setClip(x, y, textWidth, tileSize);
    	//Draw the end capping tile		
    	spr.setFrame(2);
		spr.setPosition(x + textWidth - tileWidth, y);									
		spr.paint(g);
		
		//Tiling the content area of the button		
		for(int c = 0; c < textWidth / tileWidth; c++) {
			spr.setFrame(1);
			spr.setPosition(x + textWidth - (c * tileWidth) - (tileWidth << 1), y);
			spr.paint(g);
		}
		
		// Restores the full-screen clip before the text and for whatever is drawn next.
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    	fnt.drawText(g, text, x + xOffset, y + yOffset, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Text width plus four spaces: two spaces of padding on each side, since drawItem() starts the
     * text two spaces in.
     */
    public static int measureWidth(char []text, BitmapFont fnt) {    	
		return fnt.getTextWidth(text) + fnt.getTextWidth("    ");
    }
    
    /**
     * These hold the panel's left and top position (and are also reused as sizes); they are
     * recomputed by each panel screen before its state is set.
     */
    private static int iconWidth = 0;
    private static int iconHeight = 0;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int margin = 0;
    private static int bracketLeft = 0;
    private static int bracketTop = 0;
    private static int bracketHeight = 0;
    /**
     * Whether the rankings or bracket content is taller than its view; it gates scroll input,
     * arrows and clipping.
     */
    private static boolean scrolling = false;
    /**
     * Vertical shift of the bracket, always 0 or negative after update() clamps it.
     */
    private int bracketScroll;
    
    /**
     * Values compared with GameState.round in showBracket(); round 0 is the first round of 16
     * players.
     */
    private static int ROUND_OF_16=0;
    private static int ROUND_OF_8=1;
    private static int ROUND_OF_4=2;
    private static int ROUND_OF_2=3;
    /**
     * Height of the bracket viewport; it is also the clip height when the bracket scrolls.
     */
    private static int maxBracketScroll = 0;
    
    /**
     * Draws one match box of width rowHeight (the parameter name notwithstanding): left cap frame
     * 0, right cap frame 2, body frame 1, with player1's name at the top and player2's at the
     * bottom; -9999 shows a placeholder.
     */
    private static void drawMatchSlot(int player1, int player2,
			Sprite spr, int x, int y, int rowHeight,
			Graphics g) {
		// the local player is number 15
		if(player1==15 || player2==15)
    	{
    		spr = GameResources.sprites[19];    	
    	}
		//Draw the end capping tile		
		spr.setFrame(0);
		spr.setPosition(x, y);									
		spr.paint(g);
		
		//Draw the end capping tile		
		spr.setFrame(2);
		spr.setPosition(x + rowHeight - tileWidth, y);									
		spr.paint(g);
		
		//Tiling the content area of the button		
		for(int c = 0; c < rowHeight / tileWidth - 2; c++) {
			spr.setFrame(1);
			spr.setPosition(x + tileWidth + (c * tileWidth), y);
			spr.paint(g);
		}
		
		spr.setPosition(x + rowHeight - (tileWidth << 1), y);
		spr.paint(g);
    				
    	if(player1 != -9999)
    		GameResources.fonts[2].drawText(g, ArenaScene.STRINGS_MENU[player1], x + (rowHeight >> 1), y + labelOffset, Graphics.HCENTER | Graphics.TOP);
    	else
    		GameResources.fonts[2].drawText(g, "?????", x + (rowHeight >> 1), y + labelOffset, Graphics.HCENTER | Graphics.TOP);
    	
    	if(player2 != -9999)
	    	GameResources.fonts[2].drawText(g, ArenaScene.STRINGS_MENU[player2], x + (rowHeight >> 1), y + spr.getHeight() - labelOffset, Graphics.HCENTER | Graphics.BOTTOM);
    	else
    		GameResources.fonts[2].drawText(g, "?????", x + (rowHeight >> 1), y + spr.getHeight() - labelOffset, Graphics.HCENTER | Graphics.BOTTOM);
	}
    
    private int lastTouchY = 0;
    
    /**
     * Row c+1 sits (c + 1) * (tileHeight + 1) below menuTop, leaving a 1-pixel gap, and is drawn
     * at -offset so it slides from the left edge.
     */
    private void drawMenu(javax.microedition.lcdui.Graphics g) {
        drawItem(-offsets[0], menuTop, title, 0, g);
        
        for(int c = 0; c < items.length; c++) {
        	if(selected == c) {
        		drawItem(-offsets[c + 1], menuTop + (c + 1) * (tileHeight + 1), items[c], FRAME_SELECTED, g);
        	} else {
        		drawItem(-offsets[c + 1], menuTop + (c + 1) * (tileHeight + 1), items[c], FRAME_NORMAL, g);
        	}
        }
    }
    
    /**
     * Slide-in step, skipped while a slide-out runs: each offset loses a third plus the remainder
     * per tick. From 100 it goes 66, 44, 28, 18, 12, 8, 4, 2, 0, and it never goes below 0.
     */
    private void easeOffsets() {
        if(!animating) {
            for(int j=0; j<delays.length; j++) {            	
            	if(delays[j] == 0) {
            		if(offsets[j] > 0) {
    					offsets[j] -= (offsets[j] / 3 + offsets[j] % 3);					
    				}
            	} else {
            		delays[j]--;
            	}
            }
        }
    }
    
    private static int menuHeight() {
        // Title plus item rows at sprite 19's height; the 1-pixel gaps are not counted.
        return (items.length + 1) * GameResources.sprites[19].getHeight();
    }
    
    /**
     * Must run after items and title are set: every row starts fully off screen, the title with no
     * delay and item c with 3c ticks, so rows arrive top to bottom.
     */
    private static void resetScrollArrays() {
    	offsets = new int[items.length + 1];
        delays = new int[items.length + 1];
        maxOffsets = new int[items.length + 1];
        maxOffsets[0] = measureWidth(title, GameResources.fonts[4]);
        offsets[0] = maxOffsets[0];
        delays[0] = 0;
        for(int c = 1; c < offsets.length; c++) {
            maxOffsets[c] = measureWidth(items[c - 1], GameResources.fonts[4]);
            offsets[c] = maxOffsets[c];
            
            delays[c] = c * 3;
        }
    }
    
    /**
     * Sums SCORE_STEPS over the player's four per-cup results in DIFFICULTY_B[id]; recordResults()
     * writes those entries as 0, 1 or 2.
     */
    private static int playerStrength(int id)
    {
    	return ArenaScene.SCORE_STEPS[ArenaScene.DIFFICULTY_B[id][0]] + ArenaScene.SCORE_STEPS[ArenaScene.DIFFICULTY_B[id][1]] +
    			ArenaScene.SCORE_STEPS[ArenaScene.DIFFICULTY_B[id][2]] + ArenaScene.SCORE_STEPS[ArenaScene.DIFFICULTY_B[id][3]];
    }
    
	/**
	 * Fills ranking with ids in order and their strengths, unsorted; it writes DIFFICULTY_B.length
	 * entries into both rows of GameState.ranking.
	 */
	public static void initRanking()
	{	
		for(int c = 0; c < ArenaScene.DIFFICULTY_B.length; c++) {
			GameState.ranking[0][c] = c;
			GameState.ranking[1][c] = playerStrength(c);
		}
	}
	
	/**
	 * Same ranking refill plus every bracket slot set to -9999, so showBracket() draws a new
	 * bracket; the result is saved at once.
	 */
	public static void resetBracket()
	{
		for(int c = 0; c < ArenaScene.DIFFICULTY_B.length; c++) {
			GameState.ranking[0][c] = c;
			GameState.ranking[1][c] = playerStrength(c);
		}
		for(int c = 0; c < GameState.bracket[0].length; c++)
		{
			GameState.bracket[0][c] = -9999;
			GameState.bracket[1][c] = -9999;
		}
		
		GameView.saveGame();
	}
	
	/**
	 * Back to cup 0, round 0, and every player's four cup results copied from DEFAULT_RESULTS.
	 */
	private static void resetTournament()
	{
		GameState.cup = 0;
		GameState.round = 0;
		for(int c = 0; c < ArenaScene.DEFAULT_RESULTS.length; c++) {
			ArenaScene.DIFFICULTY_B[c][0] = ArenaScene.DEFAULT_RESULTS[c][0];
			ArenaScene.DIFFICULTY_B[c][1] = ArenaScene.DEFAULT_RESULTS[c][1];
			ArenaScene.DIFFICULTY_B[c][2] = ArenaScene.DEFAULT_RESULTS[c][2];
			ArenaScene.DIFFICULTY_B[c][3] = ArenaScene.DEFAULT_RESULTS[c][3];
		}
	}
	
	/**
	 * Bubble sort by strength, highest first, swapping id and strength together; the strict <
	 * keeps ties in their current order. Afterwards playerRank is the index of id 15, left
	 * unchanged if 15 is absent.
	 */
	public static void sortRanking()
	{
		boolean sorting = true;
		while(sorting)
		{
			sorting = false;
			for(int c=0; c < GameState.ranking[0].length-1; c++)
			{
				if(GameState.ranking[1][c] < GameState.ranking[1][c + 1])
				{
					int oldRank = GameState.ranking[0][c];
					int oldStrength = GameState.ranking[1][c];
					GameState.ranking[0][c] = GameState.ranking[0][c + 1];
					GameState.ranking[1][c] = GameState.ranking[1][c + 1];
					GameState.ranking[0][c + 1] = oldRank;
					GameState.ranking[1][c + 1] = oldStrength;
					
					sorting = true;
				}
			}
		}
		
		for(int c = 0; c < GameState.ranking[0].length; c++) {
			if(GameState.ranking[0][c]==15) {
				playerRank = c;
			}
		}
	}
	
	/**
	 * Picks random indices via MathUtil.random(matchups.length) until one is not -9999; the caller
	 * must leave at least one free entry or it never returns.
	 */
	private static int pickRandomIndex(int []matchups)
	{
		int id=MathUtil.random(matchups.length);
		while(matchups[id]==-9999) {
			id=MathUtil.random(matchups.length);
		}
		return id;
	}
	
	/**
	 * A match with player 15 is settled by GameState.playerControlled alone. Otherwise each side
	 * rolls random(strength) plus a quarter of its strength and ties go to player2; strengths 80
	 * and 40 give player1 20 plus random(80) against 10 plus random(40).
	 */
	public static int pickWinner(int player1, int player2)
	{
		if(player1==15 && GameState.playerControlled) {
			return player1;
		} else if(player2==15 && GameState.playerControlled) {
			return player2;
		}
		
		if(player1==15 && !GameState.playerControlled) {
			return player2;
		} else if(player2==15 && !GameState.playerControlled) {
			return player1;
		}
		
		if(MathUtil.random(playerStrength(player1)) + playerStrength(player1) / 4 >
		MathUtil.random(playerStrength(player2)) + playerStrength(player2) / 4)
		{
			return player1;
		}
		else
		{
			return player2;
		}
	}
	
	/**
	 * Bottom row gets delay 0 and offset 1 so it moves at once; each row above waits 3 ticks
	 * longer and the title leaves last. With four rows the delays are 9, 6, 3, 0.
	 */
	private void startTransition() {
        animating = true;
        
        for (int i=0; i<offsets.length; i++) {
        	delays[offsets.length-i-1] = i * 3;
        }
        
        offsets[offsets.length-1] = 1;
    }
	
	/**
	 * Builds the main menu at once with no slide-out, so other code can return straight to it.
	 */
	public static void showMainMenu()
	{
		items = mainMenuItems;
        centerMenu();
        title = appTitle;
        resetScrollArrays();
        state = 4;
	}
	
	/**
	 * Championship menu: PLAY leads to the bracket (18), RANKINGS to the table (17).
	 */
	public static void showChampionshipMenu()
	{
		items = playNames;
        centerMenu();
        title = GameView.resources.getString("CHAMPIONSHIP").toCharArray();
        resetScrollArrays();
        state = 16;
	}
	/**
	 * Fills the current round's bracket slots only if that round's first slot is still -9999, so
	 * reopening the screen keeps the draw. Slots 0–7 are the first round, 8–11 the next, 12–13 the
	 * semifinals and 14 the final; bracket[0][k] and bracket[1][k] are the two players, and
	 * GameState.champion holds the player's opponent in the current round.
	 */
	public static void showBracket()
	{	
		//loop through ranks to generate the roster of players
		sortRanking();
		int round = GameState.round;
		sortRanking();
		int []matchups = new int[16];
		// Pool of the 16 top-ranked ids after sorting.
		for(int c = 0; c < 16; c++)
		{
			matchups[c] = GameState.ranking[0][c];					
		}
		
		if(round==0)
		{
			if(GameState.bracket[0][0]==-9999)
			{
				// Eight first-round pairs are drawn from the pool, each pick removed by setting it
				// to -9999; the retry forces player 15 into the top of slot 0.
				for(int c = 0; c < 8; c++)
				{
					int rand=pickRandomIndex(matchups);
					// We need to ensure the local player is in the first matchup
					while(c==0 && matchups[rand]!=15)
					{
						rand=pickRandomIndex(matchups);
					}
					
					GameState.bracket[0][c] = matchups[rand];
					matchups[rand]=-9999;
					
					rand=pickRandomIndex(matchups);
					GameState.bracket[1][c] = matchups[rand];
					matchups[rand]=-9999;
					
					if(GameState.bracket[0][c]==15) {
						GameState.champion = GameState.bracket[1][c];
					} else if(GameState.bracket[1][c]==15) {
						GameState.champion = GameState.bracket[0][c];
					}
				}
			}
		}
		else if(round == ROUND_OF_8)
		{
			if(GameState.bracket[0][8]==-9999)
			{
				for(int c = 0; c < 4; c++)
				{				
					// Slot 8+c takes the winners of slots 2c and 2c+1; for c = 1, slot 9 comes
					// from slots 2 and 3.
					GameState.bracket[0][c+8] = pickWinner(GameState.bracket[0][c<<1], GameState.bracket[1][c<<1]);
					GameState.bracket[1][c+8] = pickWinner(GameState.bracket[0][(c<<1)+1], GameState.bracket[1][(c<<1)+1]);
					
					if(GameState.bracket[0][c+8]==15) {
						GameState.champion = GameState.bracket[1][c+8];
					} else if(GameState.bracket[1][c+8]==15) {
						GameState.champion = GameState.bracket[0][c+8];
					}
				}
			}
		}
		else if(round == ROUND_OF_4)
		{
			if(GameState.bracket[0][12]==-9999)
			{
				for(int c = 0; c < 2; c++)
				{				
					GameState.bracket[0][c+12] = pickWinner(GameState.bracket[0][8+(c<<1)], GameState.bracket[1][8+(c<<1)]);
					GameState.bracket[1][c+12] = pickWinner(GameState.bracket[0][8+(c<<1)+1], GameState.bracket[1][8+(c<<1)+1]);
					
					if(GameState.bracket[0][c+12]==15) {
						GameState.champion = GameState.bracket[1][c+12];
					} else if(GameState.bracket[1][c+12]==15) {
						GameState.champion = GameState.bracket[0][c+12];
					}
				}
			}
		}
		else if(round == ROUND_OF_2)
		{
			if(GameState.bracket[0][14]==-9999)
			{
				GameState.bracket[0][14] = pickWinner(GameState.bracket[0][12], GameState.bracket[1][12]);
				GameState.bracket[1][14] = pickWinner(GameState.bracket[0][13], GameState.bracket[1][13]);
			}
			// Outside the guard, so the final opponent is set on every visit in round 3.
			if(GameState.bracket[0][14]==15) {
				GameState.champion = GameState.bracket[1][14];
			} else if(GameState.bracket[1][14]==15) {
				GameState.champion = GameState.bracket[0][14];
			}			
		}
		GameView.saveGame();
		bracketLeft = 0;
		bracketTop = 0;
		
		// Eight slots plus seven gaps of a quarter slot; a 24-high sprite gives 192 + 42 = 234.
		bracketHeight = ((8) * GameResources.sprites[20].getHeight()) + ((8 - 1) * (GameResources.sprites[20].getHeight() >> 2));
		
		// The bracket panel uses a quarter of sprite 21's size as its inset, larger than the text
		// panels.
		iconWidth = GameResources.sprites[21].getWidth() >> 2;
    	iconHeight = GameResources.sprites[21].getHeight() >> 2;
    	
		panelWidth = GameView.screenWidth - (iconWidth << 1);
    	panelHeight = GameView.screenHeight - (iconHeight << 1) 
    			- (GameResources.sprites[14].getHeight() * 5 / 4);
    	margin = iconWidth;
    	
    	// Viewport height: panel minus two title-font lines minus one and a half
    	// GameState.rowHeight.
    	maxBracketScroll = panelHeight - (GameResources.fonts[4].getHeight() << 1) - GameState.rowHeight - (GameState.rowHeight >> 1);
    	
    	// Scrolling turns on only when the bracket is taller than the panel minus its two heading
    	// lines.
    	if(bracketHeight < panelHeight - (GameResources.fonts[4].getHeight() << 1))
    		scrolling = false;
    	else
    		scrolling = true;
    	resetScrollArrays();
        state = 18;
	}
	
	/**
	 * Rewrites column GameState.cup of DIFFICULTY_B: 0 for everyone, 1 for players in slots 8–11,
	 * then 2 for players in slots 12–13, which overwrites their 1.
	 */
	public static void recordResults()
	{
		for(int c = 0; c < ArenaScene.DIFFICULTY_B.length; c++) {
			ArenaScene.DIFFICULTY_B[c][GameState.cup] = 0;
		}
		for(int c = 0; c < 4; c++)
		{
			ArenaScene.DIFFICULTY_B[GameState.bracket[0][c+8]][GameState.cup]=1;
			ArenaScene.DIFFICULTY_B[GameState.bracket[1][c+8]][GameState.cup]=1;
		}
		for(int c = 0; c < 2; c++)
		{
			ArenaScene.DIFFICULTY_B[GameState.bracket[0][c+12]][GameState.cup]=2;
			ArenaScene.DIFFICULTY_B[GameState.bracket[1][c+12]][GameState.cup]=2;
		}
	}
	
	private char []rankingTitle;
	
	/**
	 * Rankings use two ScrollText boxes on the same area and offset, names left-aligned and
	 * strengths right-aligned, so each score stays on its name's line; the heading appends a year
	 * derived from GameState.season.
	 */
	private void showRankings()
	{
		rankingTitle = (new StringBuffer().append(GameView.resources.getString("RANKINGS")).append(" ").append(2017 + GameState.season).toString()).toCharArray();
		
		iconWidth = GameResources.sprites[21].getWidth();
    	iconHeight = GameResources.sprites[21].getHeight();
    	panelWidth = GameView.screenWidth - (GameResources.sprites[21].getWidth() << 1);
    	panelHeight = GameView.screenHeight - (GameResources.sprites[21].getHeight() << 1) 
    			- (GameResources.sprites[14].getHeight() * 5 / 4);
    	margin = iconWidth;
    	textHeight = panelHeight - (margin << 1) - GameResources.fonts[4].getHeight() - (GameResources.sprites[14].getHeight() >> 1);
    	
    	infoText = "";
    	scoreText = "";
    	
    	//get ranking from strengths
    	sortRanking();
    	for(int c=0; c<ArenaScene.STRINGS_MENU.length;c++) {
    		// One line per STRINGS_MENU entry, so ranking must have at least that many entries.
    		infoText = new StringBuffer().append(infoText).append(c + 1).append(". ").append(ArenaScene.STRINGS_MENU[GameState.ranking[0][c]]).append("\n").toString();
    		scoreText = new StringBuffer().append(scoreText).append(GameState.ranking[1][c]).append("\n").toString();
    	}
    	
    	scrollOffset = 0;
    	
    	items = surfaceNames;
    	centerMenu();
        title = GameView.resources.getString("INSTRUCTIONS").toCharArray();
        resetScrollArrays();
        infoBox.setFont(GameResources.fonts[2]);
        infoBox.setText(infoText, panelWidth - (margin << 1));
        scoreBox.setFont(GameResources.fonts[2]);
        scoreBox.setText(scoreText, panelWidth - (margin << 1));
        menuHeight();        
        state = 17;
	}
	
	private ScrollText infoBox = new ScrollText(GameResources.fonts[2]); 
    private ScrollText scoreBox = new ScrollText(GameResources.fonts[2]);
    /**
     * Pixels scrolled down in infoBox; 0 is the top and the upper limit is set by clampScroll().
     */
    private int scrollOffset = 0;
	
	/**
	 * The upper bound is content height minus visible height, then negatives become 0, so content
	 * shorter than the area stays at 0. Content 300 with textHeight 180 allows 0 to 120.
	 */
	private void clampScroll() {
    	if(Math.abs(scrollOffset) > infoBox.getContentHeight() - textHeight) {
    		scrollOffset = infoBox.getContentHeight() - textHeight;
    	}
		if(scrollOffset < 0)
    		scrollOffset = 0;
	}
	
    public final void keyHeld(int code) {
    	if(!InputDispatcher.isAction(5, code) &&
    			!InputDispatcher.isAction(1, code)) {
    		InputDispatcher.isAction(2, code);
    	}
    }

    /**
     * Ticks left before update() tries to start sound 0; the sound toggle sets it to 10.
     */
    public static int soundCooldown = 0;
    public final void keyPressed(int code) {
    	// Input is dropped during a slide-out, except on the rankings and bracket screens, where a
    	// key can start a new transition.
    	if(animating && state!=17 && state!=18) {
    		return;
    	}
    	
    	// Select action: each branch handles the highlighted row of the current screen and ends
    	// the call.
    	if(InputDispatcher.isAction(5, code)) {
	    	if(state == 2) {
	    		switch(selected) {
	    		case 0:
	    			// Each language loads its ResourceStrings file and rebuilds every label
	    			// through loadStrings().
	    			GameView.resources = new ResourceStrings(GameMidlet.instance, "/lang/en/g.csr");
	    			loadStrings();
	    			break;
	    		case 1:
	    			GameView.resources = new ResourceStrings(GameMidlet.instance, "/lang/de/g.csr");
	    			loadStrings();
	    			break;
	    		case 2:
	    			GameView.resources = new ResourceStrings(GameMidlet.instance, "/lang/es/g.csr");
	    			loadStrings();
	    			break;
	    		case 3:
	    			GameView.resources = new ResourceStrings(GameMidlet.instance, "/lang/fr/g.csr");
	    			loadStrings();
	    			break;
	    		case 4:
	    			GameView.resources = new ResourceStrings(GameMidlet.instance, "/lang/pt/g.csr");
	    			loadStrings();
	    			break;
	    		case 5:
	    			GameView.resources = new ResourceStrings(GameMidlet.instance, "/lang/it/g.csr");
	    			loadStrings();
	    			break;
	    		}
	    		// Runs after the switch whatever was chosen: the next screen is the sound prompt.
	    		startTransition();
	            nextState = 3;
	    	} else if(state == 3) {
	    		switch(selected) {
	    		case 0:
	    			startTransition();
	    			nextState = 4;
	    			// Choosing ON enables sound and starts sound 0 at once, then fixes the
	    			// main-menu label to match.
	    			GameView.soundPlayer.setEnabled(true);
	    			GameView.soundPlayer.play(0, -1);
	    			mainMenuItems[3] = (new StringBuffer().append(GameView.resources.getString("SOUNDS")).append(" ").append(GameView.resources.getString("ON")).toString()).toCharArray();
	    			break;
	    		case 1:
	    			startTransition();
	    			nextState = 4;
	    			GameView.soundPlayer.setEnabled(false);
	    			mainMenuItems[3] = (new StringBuffer().append(GameView.resources.getString("SOUNDS")).append(" ").append(GameView.resources.getString("OFF")).toString()).toCharArray();
	    			break;
	    		}
	    	} else if(state == 4) {
	            switch(selected) {
	            case 0:
	                startTransition();
	                nextState = 5;
	                break;
	            case 1:
	                startTransition();
	                nextState = 10;
	                break;
	            case 2:
	                startTransition();
	                nextState = 11;
	                break;
	            case 3:
	            	// Toggles sound in place without leaving the menu; items and mainMenuItems are
	            	// both written, and turning it on delays the restart by 10 ticks through
	            	// soundCooldown.
	            	GameState.toggleSound();
	            	if(GameView.soundPlayer.isEnabled()) {
	            		items[3] = (new StringBuffer().append(GameView.resources.getString("SOUNDS")).append(" ").append(GameView.resources.getString("ON")).toString()).toCharArray();
	            		mainMenuItems[3] = (new StringBuffer().append(GameView.resources.getString("SOUNDS")).append(" ").append(GameView.resources.getString("ON")).toString()).toCharArray();
	            		soundCooldown=10;
	            	}	else {
	    				items[3] = (new StringBuffer().append(GameView.resources.getString("SOUNDS")).append(" ").append(GameView.resources.getString("OFF")).toString()).toCharArray();
	    				mainMenuItems[3] = (new StringBuffer().append(GameView.resources.getString("SOUNDS")).append(" ").append(GameView.resources.getString("OFF")).toString()).toCharArray();
	    				GameView.soundPlayer.stopAll();
	    			}
	            break;
	            }
	        } else if(state == 5) {
	            switch(selected) {
	            case 0:
	            	// Exhibition path: difficulty, then number of sets, then surface.
	            	GameState.exhibition = true;
	                startTransition();
	                nextState = 6;
	                break;
	            case 1:
	                // Championship path: reloads the save, and if no saved state or set count is
	                // stored it resets the tournament and goes to the sets menu; otherwise it asks
	                // continue or new game (14).
	                GameView.loadGame();
	                GameState.exhibition = false;
	                startTransition();
	                System.out.println("num of sets "+GameState.numSets);
	                if(GameState.savedState==-9999 || GameState.numSets==-9999)
	                {
	                    resetTournament();
	                    resetBracket();
	                    nextState = 7;
	                }
	                else
	                	nextState = 14;
	                break;
	            case 2:
	            	startTransition();
	            	nextState = 8;
	            	break;
	            }
	        } else if(state == 6) {
	        	switch(selected) {
		        	case 0:
		        		// Difficulty is the row index, 0 to 2.
		        		GameState.difficulty = selected;
		                startTransition();
		                nextState = 7;
		                break;
		            case 1:
		            	GameState.difficulty = selected;
		                startTransition();
		                nextState = 7;
		                break;
		        	case 2:
		        		GameState.difficulty = selected;
		                startTransition();
		                nextState = 7;
		                break;
	        	}
	        } else if(state == 7) {
	            switch(selected) {
	            case 0:
	                // Row 0 stores one set, row 1 three, row 2 five; exhibition goes on to the
	                // surface menu, championship to its menu.
	                GameState.numSets = 1;
	                startTransition();
	                if(GameState.exhibition)
	                	nextState = 9;
	                else
	                	nextState = 16;
	                break;
	            case 1:
	                GameState.numSets = 3;
	                startTransition();
	                if(GameState.exhibition)
	                	nextState = 9;
	                else
	                	nextState = 16;
	                break;
	            case 2:
	                GameState.numSets = 5;
	                startTransition();
	                if(GameState.exhibition)
	                	nextState = 9;
	                else
	                	nextState = 16;
	                break;
	            }
	        } else if(state == 8) {
	    		switch(selected) {
		    		case 0:
		    			// Each tutorial lesson runs one set on surface 1 in tournament mode, with
		    			// ArenaScene.fault set to the lesson index 0 to 3, then starts scene 0.
		    			GameState.surface = 1;
		    			ArenaScene.tournamentMode = true;
		    			ArenaScene.fault = 0;
		    			GameState.numSets = 1;
		    			GameMidlet.gameCanvas.setScene(0, null);
		    			break;
		    		case 1:
		    			GameState.surface = 1;
		    			ArenaScene.tournamentMode = true;
		    			GameState.numSets = 1;
		    			ArenaScene.fault = 1;
		    			GameMidlet.gameCanvas.setScene(0, null);
		    			break;
		    		case 2:
		    			GameState.surface = 1;
		    			ArenaScene.tournamentMode = true;
		    			GameState.numSets = 1;
		    			ArenaScene.fault = 2;
		    			GameMidlet.gameCanvas.setScene(0, null);	    			
		    			break;
		    		case 3:
		    			GameState.surface = 1;
		    			ArenaScene.tournamentMode = true;
		    			GameState.numSets = 1;
		    			ArenaScene.fault=3;
		    			GameMidlet.gameCanvas.setScene(0, null);	    			
		    			break;
	    		}
	        } else if(state == 9) {
	            switch(selected) {
	            case 0:
	                // Surface rows map 0→3, 1→2, 2→0, 3→1; GameState.reset() runs before scene 0
	                // starts.
	                GameState.surface = 3;
	                GameState.reset();
	                ArenaScene.tournamentMode = false;
	                GameMidlet.gameCanvas.setScene(0, null);
	                break;
	            case 1:
	                GameState.surface = 2;
	                GameState.reset();
	                ArenaScene.tournamentMode = false;
	                GameMidlet.gameCanvas.setScene(0, null);
	                break;
	            case 2:
	                GameState.surface = 0;
	                GameState.reset();
	                ArenaScene.tournamentMode = false;
	                GameMidlet.gameCanvas.setScene(0, null);
	                break;
	            case 3:
	                GameState.surface = 1;
	                GameState.reset();
	                ArenaScene.tournamentMode = false;
	                GameMidlet.gameCanvas.setScene(0, null);
	                break;
	            }
	        } else if(state == 13) {
	        	switch(selected) {
		        	case 0:
		        		startTransition();
		        		nextState = 4;
		        		break;
		        	case 1:
		        		// YES on the quit prompt exits the game.
		        		GameMidlet.exitGame();
		        		break;
		        }
	        } else if(state == 14) {
	            switch(selected) {
	            	case 0:
	            		startTransition();
	            		nextState = 16;
	            		break;
	            	case 1:
	            		startTransition();
	            		nextState = 15;
	            		break;
	            }
	        } else if(state == 15) {
	        	switch(selected) {
	        	case 0:
	        		startTransition();
	                nextState = 5;
	                break;
	        	case 1:
	        		GameView.loadGame();
	                GameState.exhibition = false;
	                startTransition();
	                resetTournament();
	                resetBracket();
	                nextState = 7;
	                break;
	    		}
	        } else if(state == 16) {
	            switch(selected) {
	            case 0:
	                startTransition();
	                nextState = 18;
	                break;
	            case 1:
	                startTransition();
	                nextState = 17;
	                break;
	            }
	        } else if(state == 18) {
	        	// Starting a bracket match: the surface follows the cup (0→3, 1→0, 2→1, 3→2), and
	        	// difficulty rises with cup and round; for example cup 2, round 3 gives difficulty
	        	// 2.
	        	if(GameState.cup==0) {
	    			GameState.surface = 3;
	    		} else if(GameState.cup==1) {
	    			GameState.surface = 0;
	    		} else if(GameState.cup==2) {
	    			GameState.surface = 1;
	    		} else {
	    			GameState.surface = 2;
	    		}
	        	GameState.exhibition = false;
	        	GameState.difficulty = 0;
	        	
	        	if(GameState.cup==0)
				{
					if(GameState.round==0)
						GameState.difficulty = 0;
					else if(GameState.round==1)
						GameState.difficulty = 0;
					else if(GameState.round==2)
						GameState.difficulty = 0;
					else if(GameState.round==3)
						GameState.difficulty = 1;
				}
				else if(GameState.cup==1)
				{
					if(GameState.round==0)
						GameState.difficulty = 0;
					else if(GameState.round==1)
						GameState.difficulty = 1;
					else if(GameState.round==2)
						GameState.difficulty = 1;
					else if(GameState.round==3)
						GameState.difficulty = 1;
				}
				else if(GameState.cup==2)
				{
					if(GameState.round==0)
						GameState.difficulty = 0;
					else if(GameState.round==1)
						GameState.difficulty = 1;
					else if(GameState.round==2)
						GameState.difficulty = 1;
					else if(GameState.round==3)
						GameState.difficulty = 2;
				}
				else if(GameState.cup==3)
				{
					if(GameState.round==0)
						GameState.difficulty = 1;
					else if(GameState.round==1)
						GameState.difficulty = 1;
					else if(GameState.round==2)
						GameState.difficulty = 2;
					else if(GameState.round==3)
						GameState.difficulty = 2;
				}
	        	
	        	// Match state is reset and the championship saved before the match scene starts.
	        	GameState.reset();
	            ArenaScene.tournamentMode = false;

	            GameView.saveGame();
	            GameMidlet.gameCanvas.setScene(0, null);
	        }
	    	return;
    	}
    	
    	if(InputDispatcher.isAction(1, code)) {    		
    		// Up wraps from the first row to the last; with nothing highlighted it also lands on
    		// the last row.
    		if(selected > 0) {
                selected--;             
             } else {
                selected = items.length - 1;                
             }
    		return;
    	}
    	if(InputDispatcher.isAction(2, code)) {
    		// Down wraps from the last row back to the first.
    		if(selected < items.length - 1) {
                selected++;               
             } else {
                selected = 0;                
             }    		
    		return;
    	}
    	if(InputDispatcher.isFire(code)) {
    		// Fire is handled by calling keyPressed() again with key code 53.
    		keyPressed(53);
    		return;
    	}
    	// Back action: each screen returns to its parent, and leaving the difficulty menu also
    	// clears GameState.difficulty to -9999.
    	if(InputDispatcher.isFireReleased(code)) {
        	System.out.println("released right code");
        	switch(state) {
        		case 4:
        			startTransition();
        			nextState = 13;
        			return;
        		case 5:
        			startTransition();
        			nextState = 4;
        			return;
        		case 6:
        			GameState.difficulty = -9999;
        			startTransition();
        			nextState = 5;
        			return;
        		case 7:
        			startTransition();
        			if(GameState.exhibition) {
        				nextState = 6;
        			} else {
        				nextState = 5;
        			}
        			return;
        		case 8:
        			startTransition();
        			nextState = 5;
        			return;
        		case 9:
        			startTransition();
        			nextState = 7;
        			break;
        		case 10:
        			startTransition();
        			nextState = 4;
        			return;
        		case 11:
        			startTransition();
        			nextState = 4;
        			return;
        		case 13:
        			startTransition();
        			nextState = 4;
        			return;
        		case 14:
        			startTransition();
        			nextState = 5;
        			return;
        		case 15:
        			startTransition();
        			nextState = 5;
        			return;
        		case 16:
        			startTransition();
        			nextState = 5;
        			return;
        		case 17:
        			startTransition();
        			nextState = 16;
        			return;
        		case 18:
        			startTransition();
        			nextState = 16;
        			return;
        	}
        }
    }

    /**
     * Clip is reset to the full screen first because drawItem() and the panel screens change it.
     */
    public final void render(javax.microedition.lcdui.Graphics g) {
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.setColor(0);

        switch(state) {
        case 0:
            g.setColor(0);
            // Splash: black fill with image 10 centred.
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.drawImage(GameResources.images[10], GameView.screenWidth >> 1, GameView.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
            break;
        case 1:
        	drawBackground(g);
        	break;
        case 10:
        	drawBackground(g);
        	GameState.drawPanel(iconWidth, iconHeight, panelWidth, panelHeight, g);
	        GameResources.fonts[4].drawText(g, mainMenuItems[1],
	        		GameView.screenWidth >> 1,
					iconHeight + (margin >> 1),
					Graphics.HCENTER | Graphics.TOP);
					
	        // The text area sits inside the panel margin, below one title line, textHeight tall.
	        textArea.x = iconWidth + margin;
			textArea.y =iconHeight + margin + GameResources.fonts[4].getHeight();
			textArea.width = panelWidth - (margin << 1);
			textArea.height = textHeight;
			infoBox.draw(g, textArea, scrollOffset, Graphics.LEFT | Graphics.TOP, true);
			
			GameResources.sprites[14].setFrame(6);
			
			// Up arrow (frame 6 rotated 180°) while scrolled down, down arrow while content
			// remains below; the transform is reset so the down arrow is not drawn rotated.
			if(scrollOffset > 0) {
				GameResources.sprites[14].setTransform(Sprite.TRANS_ROT180);
				GameResources.sprites[14].setPosition((GameView.screenWidth >> 1) - GameResources.sprites[14].getWidth(), iconHeight + panelHeight - margin - (GameResources.sprites[14].getHeight() >> 2));
				GameResources.sprites[14].paint(g);
			}
			GameResources.sprites[14].setTransform(Sprite.TRANS_NONE);
			
			if(scrollOffset < infoBox.getContentHeight() - textHeight) {
				GameResources.sprites[14].setPosition((GameView.screenWidth >> 1), iconHeight + panelHeight - margin - (GameResources.sprites[14].getHeight() >> 2));
				GameResources.sprites[14].paint(g);
			}
			
			// Scroll thumb image 28 at the panel's right edge; its y comes from
			// MathUtil.interpolate(scrollOffset, max scroll, textHeight).
			g.drawImage(GameResources.images[28], iconWidth + panelWidth - (margin >> 1), 
					textArea.y + MathUtil.interpolate(scrollOffset, infoBox.getContentHeight() - textHeight, textHeight), Graphics.HCENTER | Graphics.TOP);
        	GameState.drawButtons(4, g);			
			break;
        case 11:       	
	        drawBackground(g);
        	GameState.drawPanel(iconWidth, iconHeight, panelWidth, panelHeight, g);
	        GameResources.fonts[4].drawText(g, mainMenuItems[2],
	        		GameView.screenWidth >> 1,
					iconHeight + (margin >> 1),
					Graphics.HCENTER | Graphics.TOP);
					
	        textArea.x = iconWidth + margin;
			textArea.y = iconHeight + margin + GameResources.fonts[4].getHeight();
			textArea.width = panelWidth - (margin << 1);
			textArea.height = textHeight;
			// About text is centred horizontally and does not scroll with arrows.
			infoBox.draw(g, textArea, scrollOffset, Graphics.HCENTER | Graphics.TOP, true);
        	GameState.drawButtons(4, g);
        	break;
        case 2:
        	drawBackground(g);
	        drawMenu(g);
	        if(!GameView.touchMode) {
		        // The overlay is drawn only without touch input.
		        GameState.drawOverlay(1, g);
	        }
	        break;
        case 3:
        	drawBackground(g);
	        drawMenu(g);
	        if(!GameView.touchMode) {
		        GameState.drawOverlay(1, g);
	        }
        	break;
        case 4:
        	drawBackground(g);
        	drawMenu(g);
	        if(!GameView.touchMode) {
		        GameState.drawOverlay(1, g);
	        }
	        // The main menu uses button set 3; the other menus use set 4.
	        GameState.drawButtons(3, g);
	        break;
        case 5:
        case 6:
        case 7:
        	drawBackground(g);
        	drawMenu(g);	        
	        if(!GameView.touchMode) {
	        	GameState.drawOverlay(1, g);
        	}
        	GameState.drawButtons(4, g);
        	break;
        case 8:
        case 9:
	    	 drawBackground(g);
		     drawMenu(g);     
		     if(!GameView.touchMode) {
		     	// Surface and tutorial menus use overlay 0 instead of 1.
		     	GameState.drawOverlay(0, g);
		     }
		     GameState.drawButtons(4, g);
	    	 break;
        case 13:
        case 14:
        case 15:
        case 16:
        	drawBackground(g);
	        drawMenu(g);
	        if(!GameView.touchMode) {
	        	GameState.drawOverlay(1, g);
        	}
        	GameState.drawButtons(4, g);
        	break;
        case 17:
        	drawBackground(g);
        	GameState.drawPanel(iconWidth, iconHeight, panelWidth, panelHeight, g);
	        GameResources.fonts[4].drawText(g, rankingTitle,
	        		GameView.screenWidth >> 1,
					iconHeight + (margin >> 1),
					Graphics.HCENTER | Graphics.TOP);
					
	        textArea.x = iconWidth + margin;
			textArea.y = iconHeight + margin + GameResources.fonts[4].getHeight();
			textArea.width = panelWidth - (margin << 1);
			textArea.height = textHeight;

			// Re-evaluated every frame, so update() knows whether the list can scroll.
			if(textArea.height < infoBox.getContentHeight()) {
				scrolling = true;
			} else {
				scrolling = false;
			}
			
			// highlight the local player's row
			g.setClip(0, textArea.y, GameView.screenWidth, textArea.height);
			g.setColor(0xFFFFFF);
			// The bar moves with the text: top of area minus scrollOffset plus one line per rank.
			// With a 12-pixel font and playerRank 3 it sits 36 pixels below the area top before
			// scrolling.
			g.fillRect(textArea.x - (margin >> 1), textArea.y - scrollOffset + (GameResources.fonts[2].getHeight() * playerRank), 
					textArea.width + margin, GameResources.fonts[2].getHeight());
        	g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        	infoBox.draw(g, textArea, scrollOffset, Graphics.LEFT | Graphics.TOP, true);
			scoreBox.draw(g, textArea, scrollOffset, Graphics.RIGHT | Graphics.TOP, true);
			
			if(scrolling)
			{
				GameResources.sprites[14].setFrame(6);
				
				if(scrollOffset > 0) {
					GameResources.sprites[14].setTransform(Sprite.TRANS_ROT180);
					GameResources.sprites[14].setPosition((GameView.screenWidth >> 1) - GameResources.sprites[14].getWidth(), iconHeight + panelHeight - margin - (GameResources.sprites[14].getHeight() >> 2));
					GameResources.sprites[14].paint(g);
				}
				GameResources.sprites[14].setTransform(Sprite.TRANS_NONE);
				
				if(scrollOffset < infoBox.getContentHeight() - textHeight) {
					GameResources.sprites[14].setPosition((GameView.screenWidth >> 1), iconHeight + panelHeight - margin - (GameResources.sprites[14].getHeight() >> 2));
					GameResources.sprites[14].paint(g);
				}
				
				g.drawImage(GameResources.images[28], iconWidth + 
						panelWidth - (margin >> 1), textArea.y + MathUtil.interpolate(scrollOffset, 
								infoBox.getContentHeight() - textHeight, textHeight), Graphics.HCENTER | Graphics.TOP);
			}
			
        	GameState.drawButtons(4, g);
        	break;
        case 18:
        	drawBackground(g);
        	// Without scrolling the panel is shrunk to the bracket height plus two and a half
        	// heading lines.
        	if(scrolling)
        	{
        		GameState.drawPanel(iconWidth, iconHeight, panelWidth, panelHeight, g);        				
        	}
        	else
        	{
        		GameState.drawPanel(iconWidth, iconHeight, panelWidth, bracketHeight + (GameResources.fonts[4].getHeight() << 1) + (GameResources.fonts[4].getHeight() >> 1), g);
        	}
        	
        	Sprite spr = GameResources.sprites[20];     
        	// Each slot's width comes from itemSpacing set in start().
        	int rowHeight = itemSpacing;
        	
        	bracketTop = (GameResources.fonts[4].getHeight() << 1) + iconHeight;
           	// Centres three slot widths plus gaps inside the panel; screens narrower than 176 use
           	// a fixed x of 6 instead.
           	bracketLeft = (panelWidth - (spr.getHeight() >> 1) - (rowHeight * 3 + (spr.getHeight() << 1))) >> 1;
        	
        	int y = bracketTop + bracketScroll;
        	int x = iconWidth + (spr.getHeight() >> 2) + bracketLeft;
        	
        	if(GameView.screenWidth<176)
        		x=6;
        	
        	GameResources.fonts[4].drawText(g, cupNames[GameState.cup], GameView.screenWidth >> 1, bracketTop - (GameResources.fonts[4].getHeight() >> 1) - GameResources.fonts[4].getHeight(), Graphics.HCENTER | Graphics.TOP);
        	
        	// While scrolling, drawing is clipped to the viewport below the two heading lines.
        	if(scrolling)
        		g.setClip(0, iconHeight + (GameResources.fonts[4].getHeight() << 1), GameView.screenWidth, maxBracketScroll);
        	
        	// First-round column: eight slots, each a slot height plus a quarter below the last.
        	for(int c=0;c<8;c++) {
				drawMatchSlot(GameState.bracket[0][c], GameState.bracket[1][c], spr, x, y, rowHeight, g);
				y+=spr.getHeight()+(spr.getHeight() >> 2);
			}	
        	
        	// Next column to the right; narrow screens use a smaller gap.
        	x+=GameView.screenWidth<176?rowHeight+(spr.getHeight() >> 2):rowHeight+spr.getHeight();
        	// Each quarterfinal slot starts half a step lower and steps 2.5 slot heights, sitting
        	// between its two feeders. With 24-pixel slots the start is 15 pixels down and the
        	// step is 60, two first-round steps.
        	y=bracketTop + (spr.getHeight() + (spr.getHeight() >> 2) >> 1) + bracketScroll;
        	for(int c=0;c<4;c++) {
				drawMatchSlot(GameState.bracket[0][c+8], GameState.bracket[1][c+8], spr, x, y, rowHeight, g);
				if(GameView.screenWidth>=176) {
					g.setColor(0xFEFEFE);
					// Connector to the left of the slot at its middle: a 3-pixel light line with a
					// 1-pixel dark line inside, drawn only on screens 176 wide or more.
					g.fillRect(x - spr.getHeight()+3, y + (spr.getHeight() >> 1)-1, spr.getHeight()-6, 3);
					g.setColor(0x666666);
					g.fillRect(x - spr.getHeight()+3, y + (spr.getHeight() >> 1), spr.getHeight()-6, 1);
				}
				y+=(spr.getHeight()<<1)+(spr.getHeight() >> 1);
			}
        	x+=GameView.screenWidth<176?rowHeight+(spr.getHeight() >> 2):rowHeight+spr.getHeight();
        	// Semifinals start 1.75 slot heights down and step 5 heights; with 24-pixel slots that
        	// is 42 and 120, two quarterfinal steps.
        	y=bracketTop + spr.getHeight() + (spr.getHeight() >> 1) + (spr.getHeight() >> 2) + bracketScroll;
        	for(int c=0;c<2;c++) {
				drawMatchSlot(GameState.bracket[0][c+12], GameState.bracket[1][c+12], spr, x, y, rowHeight, g);
				
				g.setColor(0xFEFEFE);
				g.fillRect(x - spr.getHeight()+3, y + (spr.getHeight() >> 1)-1, spr.getHeight()-6, 3);
				g.setColor(0x666666);
				g.fillRect(x - spr.getHeight()+3, y + (spr.getHeight() >> 1), spr.getHeight()-6, 1);
				
				y+=(spr.getHeight()<<2)+(spr.getHeight());				
			}
        	
        	// The final keeps the semifinal x and sits midway between the two semifinal slots (102
        	// for 24-pixel slots), with image 32 to its left and vertical connectors above and
        	// below.
        	y=bracketTop + (spr.getHeight() + (spr.getHeight() >> 2) >> 1) + (spr.getHeight() * 3) + (spr.getHeight() >> 1) + (spr.getHeight() >> 2 >> 1) + bracketScroll;
        	drawMatchSlot(GameState.bracket[0][14], GameState.bracket[1][14], spr, x, y, rowHeight, g);
        	g.drawImage(GameResources.images[32], x - 3, y + (spr.getHeight() >> 1), Graphics.VCENTER | Graphics.RIGHT);
        	g.setColor(0xFEFEFE);
        	g.fillRect(x + (rowHeight >> 1)-1, y - (spr.getHeight() >> 2) - spr.getHeight(), 3, spr.getHeight());
			g.setColor(0x666666);
			g.fillRect(x + (rowHeight >> 1), y - (spr.getHeight() >> 2) - spr.getHeight(), 1, spr.getHeight());
			
			g.setColor(0xFEFEFE);
        	g.fillRect(x + (rowHeight >> 1)-1, y + (spr.getHeight() >> 2) + spr.getHeight(), 3, spr.getHeight());
			g.setColor(0x666666);
			g.fillRect(x + (rowHeight >> 1), y + (spr.getHeight() >> 2) + spr.getHeight(), 1, spr.getHeight());
        	
        	// Full clip is restored before the arrows so they are not cut by the viewport.
        	g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
			
			if(scrolling) {
				GameResources.sprites[14].setFrame(6);
				
				// Up arrow once scrolled away from 0, down arrow while more bracket lies below.
				if(bracketScroll < 0) {
					GameResources.sprites[14].setTransform(Sprite.TRANS_ROT180);
					GameResources.sprites[14].setPosition((GameView.screenWidth >> 1) - GameResources.sprites[14].getWidth(), iconHeight + panelHeight - GameState.rowHeight - (GameState.rowHeight >> 2));
					GameResources.sprites[14].paint(g);
				}
				if(Math.abs(bracketScroll) < bracketHeight - maxBracketScroll) {
					GameResources.sprites[14].setTransform(Sprite.TRANS_NONE);
					GameResources.sprites[14].setPosition((GameView.screenWidth >> 1), iconHeight + panelHeight - GameState.rowHeight - (GameState.rowHeight >> 2));
					GameResources.sprites[14].paint(g);
				}
			}
			
        	GameState.drawOverlay(0, g);
        	GameState.drawButtons(4, g);
        	break;
        default:
	        break;
        }
    }
    
    private static void drawBackground(javax.microedition.lcdui.Graphics g) {
    	// Image 11 is released in stop(), so this falls back to a flat fill when it is missing.
    	if(GameResources.images[11] != null) {
    		g.drawImage(GameResources.images[11], 0, 0, 0);
    	} else {
    		g.setColor(0x233644);
    		g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
    	}
    }

    /**
     * Tapping highlights the item row under the finger and pointerReleased() then selects it. A
     * row counts only below the title and left of its width: with menuTop 85 and tileHeight 29, y
     * = 130 gives (130 - 85 - 30) / 30 = 0, the first item.
     */
    public final void pointerPressed(int x, int y) {
    	lastTouchY = y;
    	if(state != 0 && state != 1) {
	    	int itemIndex = y < menuTop + tileHeight + 1 ? -1 : (y - menuTop - (tileHeight + 1)) / (tileHeight + 1);
	    	if(itemIndex >= 0 && itemIndex < items.length &&
	    			x <= maxOffsets[itemIndex+1]) {
	    		selected = itemIndex;
	    	} else {
	    		selected = -9999;
	    	}    	
    	}
    	// soft-key areas in the bottom corners
    	if(y > GameView.screenHeight - (GameResources.sprites[14].getHeight() + GameResources.sprites[14].getHeight())) {
    		// The strip is two sprite 14 heights tall; a tap within 1.5 widths of the left sends
    		// key code -6, within 2 widths of the right sends -7.
    		if(x < GameResources.sprites[14].getWidth() + (GameResources.sprites[14].getWidth() >> 1)) {
    			keyPressed(-6);
    		} else if(x > GameView.screenWidth - (GameResources.sprites[14].getWidth() + GameResources.sprites[14].getWidth())) {
    			keyPressed(-7);
    		}
    	}
    }
    
    /**
     * The highlight follows the finger as on press; on the text screens a drag inside the text
     * area scrolls by the finger's movement and update() clamps the result.
     */
    public final void pointerDragged(int x, int y) {
    	if(state != 0 && state != 1) {
	    	int itemIndex = y < menuTop + tileHeight + 1 ? -1 : (y - menuTop - (tileHeight + 1)) / (tileHeight + 1);
	    	if(itemIndex >= 0 && itemIndex < items.length &&
	    			x <= maxOffsets[itemIndex+1]) {
	    		selected = itemIndex;
	    	} else {
	    		selected = -9999;
	    	}    	
    	}
    	if((state == 10 || state == 11 || state == 17) && textArea.contains(x, y)) {
	    	scrollOffset += lastTouchY - y;
	    	lastTouchY = y;
    	} else if(state == 18 && scrolling) {	 
    		// On the bracket only drags inside the viewport rows scroll it, and dragging down
    		// moves the bracket down.
    		if(y > iconHeight && y < iconHeight + maxBracketScroll)   {
    			bracketScroll -= lastTouchY - y;
    			lastTouchY = y;
    		}
    	}
    }
    
    /**
     * Releasing over a highlighted row selects it through keyPressed(53); the highlight is then
     * cleared whatever happened.
     */
    public final void pointerReleased(int x, int y) {
    	if(state != 0 && state != 1) {
	    	if(selected != -9999) {
	    		keyPressed(53);
	    	}
    	}
		selected = -9999;    	
    }
}
