/*
 * Runs the fruit-machine game screen. It builds one scene of image buttons, reels, spinning-reel
 * overlays, wagon and trail-field markers and digit labels, then plays the game from that scene's
 * events. onEvent handles scene ticks and overlay events, and then always passes the same event on
 * to handleInput, which handles presses and key shortcuts. Round progress lives in the shared
 * GameState object and in the static counters and state number of TrailState: ticks advance that
 * state number, and presses move it on from the steps that wait for the player. Widgets are looked
 * up by numeric id every time, so the ids assigned in createScene are the contract between
 * building the scene and handling its events.
 */
package sk.minotra;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.storage.LevelLoader;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.text.ResourceStrings;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Scene;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;

public final class SlotGame implements EventListener {

    /**
     * Strings read from the /fmg/g.csr resource; getText looks them up by token.
     */
    private ResourceStrings textTable; 
    private Display2 host;
    /**
     * Receives the screen changes: the main menu when the frame is pressed, game over when credit
     * reaches zero, and the win screen at the credit cap.
     */
    private GameFlowController navigator;
    /**
     * Optional sound sink and source of the sound mode. Every use checks it for null first, so the
     * game runs silently without one.
     */
    private GameListener listener = null;
    /**
     * Shared by all instances and seeded once from the clock when the class loads; only randomInt
     * draws from it.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Static so that the static load, reset and save methods and the refresh helpers can reach it.
     * Each constructor call replaces it, so the most recently built SlotGame decides which state
     * every scene reads.
     */
    private static GameState gameState;
    private ContentRenderer pointer;
    
    /**
     * Images are static and loaded lazily in createScene, so later scenes reuse the first decoded
     * copies. A failed load leaves the field null, and the next createScene tries to load it
     * again.
     */
    private static Image gameBgImage;
    private static Image trailBgImage;
    private static Image gameFrameImage;
    private static Image spinButtonImage;
    private static Image collectButtonImage;
    private static Image holdButtonImage;
    private static Image handImage;
    
    /**
     * Frame sheets built by createSprite. Like the images they are made once and reused, unless
     * creation returned null, in which case the next scene tries again.
     */
    private static Sprite reelSprite;
    private static Sprite fruitsSprite;
    private static Sprite coinsSprite;
    
    /**
     * One picture per wagon widget, ids 101 to 109 in order.
     */
    private static Image wagonImage1;
    private static Image wagonImage2;
    private static Image wagonImage3;
    private static Image wagonImage4;
    private static Image wagonImage5;
    private static Image wagonImage6;
    private static Image wagonImage7;
    private static Image wagonImage8;
    private static Image wagonImage9;
    
    /**
     * One picture per trail field. questionImage is used by two fields, ids 203 and 210.
     */
    private static Image bankRobImage;
    private static Image goldFeverImage;
    private static Image questionImage;
    private static Image useNudgeImage;
    private static Image goldRushImage;
    private static Image hiLoImage;
    private static Image p1NudgeImage;
    private static Image p2MonImage;
    private static Image strikeImage;
    private static Image p1MonImage;
    private static Image reverseImage;
    private static Image p2NudImage;
    private static Image p5MonImage;
    
    /**
     * Sheets for the credit digits, the nudge digits and the message font built in createScene.
     */
    private static Image scoreImage;
    private static Image nudgeImage;
    private static Image fontImage;
    
    /**
     * Message images for the gamble, strike and mystery steps, keyed by resource path. Each step
     * fills it only when it is empty, and state -1 clears it whenever it wipes a shown message,
     * after which System.gc() is asked to run.
     */
    private static Hashtable imageCache = new Hashtable();
    
    /**
     * Bounds of the seven-digit credit label, id 14.
     */
    private static int scoreX = 5;
    private static int scoreY = 85;
    private static int scoreWidth = 62;
    private static int scoreHeight = 10;
    
    /**
     * Bounds of the nudge counter label, id 15.
     */
    private static int nudgeX = 59;
    private static int nudgeY = 100;
    private static int nudgeWidth = 8;
    private static int nudgeHeight = 10;
    
    /**
     * Message panel shared by labels 17 and 18. showMessage splits its 53-pixel height into two
     * 26-pixel rows when it shows two items.
     */
    private static int panelX = 115;
    private static int panelY = 35;
    private static int panelWidth = 82;
    private static int panelHeight = 53;
    
    /**
     * Passed as both trailing BitmapFont arguments for all three fonts.
     */
    private static int digitCellSize = 3;
    /**
     * Each digitWidths entry is the width of the char at the same index in digitChars, so the two
     * arrays must keep the same length. fontChars and fontWidths pair up the same way, with 14
     * entries each.
     */
    private static char[] digitChars = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',};
    private static char[] fontChars = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x', '?', '+', '\u00a3'};
    private static short[] digitWidths = new short[] {6, 6, 6, 6, 6, 6, 6, 6, 6, 6,};
    private static short[] fontWidths = new short[] {8, 5, 9, 10, 9, 9, 9, 10, 9, 9, 9, 9, 9, 15};
    /**
     * Persist the game state to game.conf and the trail state to trail.conf. hasSavedGame needs
     * both files.
     */
    private static LevelLoader gameConfig;
    private static LevelLoader trailConfig;
    
    /**
     * Sets up the text table, the renderer colours and the two loaders, but builds no widgets;
     * createScene must be called to get something to show. The static load, reset and save methods
     * use the loaders made here, so an instance has to exist before any of them is called.
     */
    public SlotGame(MIDlet midlet, Display2 host, GameFlowController navigator) {
        this.pointer = new ContentRenderer();
        this.host = host;
        this.navigator = navigator;
        // The same GameState object is handed to the game.conf loader below, so loading and saving
        // operate on the live state this controller reads.
        gameState = new GameState(this);
        this.textTable = new ResourceStrings(midlet, "/fmg/g.csr");
        this.pointer.setBackgroundColors(-1, -1);
        this.pointer.setColors(-1, -1);
        gameConfig = new LevelLoader("game.conf", gameState);
        trailConfig = new LevelLoader("trail.conf", new TrailState());
    }
    
    public final void setListener(GameListener listener) {
        this.listener = listener;
    }
    
    /**
     * True only when both files exist; game.conf or trail.conf on its own counts as no saved game.
     */
    public static boolean hasSavedGame() {
        if (gameConfig.exists() && trailConfig.exists()) {
            return true;
        } 
        return false;
    } 
    
    public final String getText(int token) {
        return this.textTable.get(token);
    }
    
    /**
     * A loader whose load fails is reset and then loaded a second time, without checking that
     * second result. The two loaders are handled independently, so a failure in one does not reset
     * the other.
     */
    public static void load() {
        if (!gameConfig.load()) {
            gameConfig.reset();
            gameConfig.load();
        }
        if (!trailConfig.load()) {
            trailConfig.reset();
            trailConfig.load();
        }
    }
    
    /**
     * Resets both loaders before the in-memory game state.
     */
    public static void reset() {
        gameConfig.reset();
        trailConfig.reset();
        gameState.reset();
    }
    
    /**
     * Writes game.conf first and then trail.conf, through their loaders.
     */
    public static void save() {
        gameConfig.save();
        trailConfig.save();
    }
    
    /**
     * Returns null when the resource is missing or cannot be decoded, because every Throwable,
     * OutOfMemoryError included, is caught here. createScene reads the width of several results
     * straight away, so those resources must be present.
     */
    private static Image loadImage(String resourcePath) {
        Image img = null;
        try {
            img = Image.createImage(resourcePath);
        } catch (Throwable ignore) {
        }
        return img;
    }
    
    /**
     * Cuts the sheet into equal-width frames that each span the full height of the sheet; for
     * example, a 150-pixel-wide sheet split into 3 columns gives 50-pixel frames. A null image or
     * zero columns throws inside the try, and the method then returns null.
     */
    private static Sprite createSprite(Image imageSource, int columns, int rows) {
        Sprite s = null;
        try {
            int cellW = (imageSource.getWidth() / columns);
            int cellH = imageSource.getHeight();
            s = new Sprite(imageSource, cellW, cellH);
        } catch (Exception e) {
        }
        return s;
    }
	
	/**
	 * Builds the whole game screen and returns it ready to push. Every widget gets a fixed id that
	 * the event code later finds with findChildById. The last steps lay out the scene, select spin
	 * and sync the trail fields and wagons to the current state, so a loaded game opens at its
	 * saved position.
	 */
	public final Scene createScene() {
		DefaultRenderer model = new DefaultRenderer();
		// The scene draws through the graphics of the host's root.
		Scene scene = new Scene(model, this.host.getRoot().getGraphics());
		// Id 1 marks the scene itself. onEvent treats type-7 events from id 1 as ticks, and
		// handleInput treats its types 13 and 17 as hand and key input.
		scene.setId(1);
		scene.setBounds(new Rect(0, 0, Display2.width, Display2.height));
		scene.setListener(this);
		scene.setTarget(this);
		// Id 19. The tick swaps this button's content between gameBgImage and trailBgImage, so
		// both images are loaded here up front.
		Button background = new Button(new ContentRenderer(), false);
		background.setId(19);
		if (gameBgImage == null) {
			gameBgImage = loadImage("/gameBg.png");
		}
		if (trailBgImage == null) {
			trailBgImage = loadImage("/gameBg2.png");
		}
		background.setContent(gameBgImage);
		// Fills the scene's inner area as the renderer reports it.
		background.setBounds(model.getInnerBounds(scene));
		Button frame = new Button(this.pointer, false);
		frame.setId(2);
		if (gameFrameImage == null) {
			gameFrameImage = loadImage("/gameFk.png");
		}
		frame.setContent(gameFrameImage);
		// The frame is anchored to the bottom-right corner: its x is Display2.width minus the image
		// width, and its y likewise.
		frame.setBounds(new Rect(Display2.width - gameFrameImage.getWidth(), Display2.height - gameFrameImage.getHeight(), gameFrameImage.getWidth(), gameFrameImage.getHeight()));
		// Pressing the frame, id 2, leaves for the main menu in handleInput.
		frame.setListener(this);
		if (fontImage == null) {
			fontImage = loadImage("/gFontDisp.png");
		}
		// The message font covers the digits plus 'x', '?', '+' and the pound sign, which are the
		// only characters the message strings in this class are built from.
		BitmapFont messageFont = new BitmapFont(fontImage, fontChars, fontWidths, digitCellSize, digitCellSize);
		ContentRenderer labelModel = new ContentRenderer();
		labelModel.setCharFonts(messageFont, messageFont);
		labelModel.setBackgroundColors(-1, -1);
		// Labels 17 and 18 share one renderer and start on the same full-panel bounds; showMessage
		// sets new bounds when it splits the panel.
		Button topLabel = new Button(labelModel, false);
		topLabel.setId(17);
		topLabel.setBounds(new Rect(panelX, panelY, panelWidth, panelHeight));
		topLabel.setContent((Object) null);
		Button bottomLabel = new Button(labelModel, false);
		bottomLabel.setId(18);
		bottomLabel.setBounds(new Rect(panelX, panelY, panelWidth, panelHeight));
		bottomLabel.setContent((Object) null);
		// The hand gets no bounds here; handleInput places it beside whichever child becomes
		// active.
		Button handPointer = new Button(this.pointer, false);
		if (handImage == null) {
			handImage = loadImage("/hand.png");
		}
		handPointer.setId(16);
		handPointer.setContent(handImage);
		scene.setDecoration(frame);
		scene.addChild(background);
		
		// Spin, collect and hold buttons
		WidgetGroup view = scene;
        SlotGame controller = this;
        Button spinBtn;
        // Spin is id 3 and collect is id 4. Both start hidden, and the tick makes them blink by
        // toggling their visibility.
        spinBtn = new Button(controller.pointer, true);
        spinBtn.setId(3);
        if (spinButtonImage == null) {
            spinButtonImage = loadImage("/bSpin.png");
        }
        spinBtn.setContent(spinButtonImage);
        spinBtn.setBounds(new Rect(13, 265, spinButtonImage.getWidth(), spinButtonImage.getHeight()));
        spinBtn.setVisible(false);
        spinBtn.setListener(controller);
        Button collectBtn;
        collectBtn = new Button(controller.pointer, true);
        collectBtn.setId(4);
        if (collectButtonImage == null) {
            collectButtonImage = loadImage("/bCollect.png");
        }
        collectBtn.setContent(collectButtonImage);
        collectBtn.setBounds(new Rect(58, 265, collectButtonImage.getWidth(), collectButtonImage.getHeight()));
        collectBtn.setVisible(false);
        collectBtn.setListener(controller);
        Button holdBtn1;
        // The three hold buttons share one image and differ only in id and x position. Ids 11, 12
        // and 13 stand for reels 0, 1 and 2 everywhere in handleInput.
        holdBtn1 = new Button(controller.pointer, true);
        holdBtn1.setId(11);
        if (holdButtonImage == null) {
            holdButtonImage = loadImage("/bHold.png");
        }
        holdBtn1.setContent(holdButtonImage);
        holdBtn1.setBounds(new Rect(13, 220, holdButtonImage.getWidth(), holdButtonImage.getHeight()));
        holdBtn1.setVisible(false);
        holdBtn1.setListener(controller);
        Button holdBtn2;
        holdBtn2 = new Button(controller.pointer, true);
        holdBtn2.setId(12);
        holdBtn2.setContent(holdButtonImage);
        holdBtn2.setBounds(new Rect(73, 220, holdButtonImage.getWidth(), holdButtonImage.getHeight()));
        holdBtn2.setVisible(false);
        holdBtn2.setListener(controller);
        Button holdBtn3;
        holdBtn3 = new Button(controller.pointer, true);
        holdBtn3.setId(13);
        holdBtn3.setContent(holdButtonImage);
        holdBtn3.setBounds(new Rect(134, 220, holdButtonImage.getWidth(), holdButtonImage.getHeight()));
        holdBtn3.setVisible(false);
        holdBtn3.setListener(controller);

        view.addChild(spinBtn);
        view.addChild(collectBtn);
        view.addChild(holdBtn1);
        view.addChild(holdBtn2);
        view.addChild(holdBtn3);

        // Reels and their spinning overlays
        WidgetGroup reelView = scene;
        SlotGame reelController = this;
        // Load reel spritesheets
        if (reelSprite == null) {
            // The reel sheet has three frames, and its frame width and height size both the reels
            // and their overlays.
            reelSprite = createSprite(loadImage("/reel.png"), 3, 1);
        }
        if (fruitsSprite == null) {
            // Nine fruit frames and three coin frames, handed to ReelSet for drawing the stopped
            // reels.
            fruitsSprite = createSprite(loadImage("/fruits.png"), 9, 1);
        }
        if (coinsSprite == null) {
            coinsSprite = createSprite(loadImage("/coins.png"), 3, 1);
        }
        // One ReelSet renders all three stopped reels. Each reel's tag holds its fruit row and
        // coin row from GameState, and the tag is replaced whenever that reel stops or is nudged.
        ReelSet reelSet = new ReelSet();
        reelSet.setFruits(fruitsSprite);
        reelSet.setCoins(coinsSprite);
        Widget leftReel;
        leftReel = new Button(reelSet, false);
        leftReel.setId(5);
        leftReel.setTag(new int[][] {gameState.getReelFruits(0), gameState.getReelCoins(0)});
        leftReel.setBounds(new Rect(13, 133, reelSprite.getWidth(), reelSprite.getHeight()));
        leftReel.setTarget(reelController);
        Widget middleReel;
        middleReel = new Button(reelSet, false);
        middleReel.setId(6);
        middleReel.setTag(new int[][] {gameState.getReelFruits(1), gameState.getReelCoins(1)});
        middleReel.setBounds(new Rect(73, 133, reelSprite.getWidth(), reelSprite.getHeight()));
        middleReel.setTarget(reelController);
        Widget rightReel;
        rightReel = new Button(reelSet, false);
        rightReel.setId(7);
        rightReel.setTag(new int[][] {gameState.getReelFruits(2), gameState.getReelCoins(2)});
        rightReel.setBounds(new Rect(133, 133, reelSprite.getWidth(), reelSprite.getHeight()));
        rightReel.setTarget(reelController);
        // Overlays 8, 9 and 10 sit exactly on reels 5, 6 and 7 and show the reel sheet while a
        // reel spins. onEvent recognises their events by this ButtonIds renderer. Each overlay's
        // tag is its spin duration, which is later passed to setShowDuration.
        ButtonIds buttonIds = new ButtonIds();
        Button buttonLeft;
        buttonLeft = new Button(buttonIds, false);
        buttonLeft.setId(8);
        buttonLeft.setContent(reelSprite);
        buttonLeft.setBounds(new Rect(13, 133, reelSprite.getWidth(), reelSprite.getHeight()));
        buttonLeft.setVisible(false);
        // Starts with the default constant for this position; a spin press may swap in another
        // position's constant when reels are held.
        buttonLeft.setTag(new Integer(ButtonIds.spinLeft));
        buttonLeft.setTarget(reelController);
        Button buttonMiddle;
        buttonMiddle = new Button(buttonIds, false);
        buttonMiddle.setId(9);
        buttonMiddle.setContent(reelSprite);
        buttonMiddle.setBounds(new Rect(73, 133, reelSprite.getWidth(), reelSprite.getHeight()));
        buttonMiddle.setVisible(false);
        buttonMiddle.setTag(new Integer(ButtonIds.spinMiddle));
        buttonMiddle.setTarget(reelController);
        Button buttonRight;
        buttonRight = new Button(buttonIds, false);
        buttonRight.setId(10);
        buttonRight.setContent(reelSprite);
        buttonRight.setBounds(new Rect(133, 133, reelSprite.getWidth(), reelSprite.getHeight()));
        buttonRight.setVisible(false);
        buttonRight.setTag(new Integer(ButtonIds.spinRight));
        buttonRight.setTarget(reelController);
        reelView.addChild(leftReel);
        reelView.addChild(middleReel);
        reelView.addChild(rightReel);
        reelView.addChild(buttonLeft);
        reelView.addChild(buttonMiddle);
        reelView.addChild(buttonRight);

        // Wagons
        WidgetGroup wagonScene = scene;
        SlotGame wagonController = this;
        if (wagonImage1 == null) {
            wagonImage1 = loadImage("/wagon1.png");
        }
        if (wagonImage2 == null) {
            wagonImage2 = loadImage("/wagon2.png");
        }
        if (wagonImage3 == null) {
            wagonImage3 = loadImage("/wagon3.png");
        }
        if (wagonImage4 == null) {
            wagonImage4 = loadImage("/wagon4.png");
        }
        if (wagonImage5 == null) {
            wagonImage5 = loadImage("/wagon5.png");
        }
        if (wagonImage6 == null) {
            wagonImage6 = loadImage("/wagon6.png");
        }
        if (wagonImage7 == null) {
            wagonImage7 = loadImage("/wagon7.png");
        }
        if (wagonImage8 == null) {
            wagonImage8 = loadImage("/wagon8.png");
        }
        if (wagonImage9 == null) {
            wagonImage9 = loadImage("/wagon9.png");
        }
        // Wagons follow launch order. The first four run along y 271, and the rest climb near x
        // 203 from y 242 up to y 126. refreshWagons shows the first getWagonCount of them.
        Button wagon1;
        wagon1 = new Button(wagonController.pointer, false);
        wagon1.setId(101);
        wagon1.setContent(wagonImage1);
        wagon1.setBounds(new Rect(124, 271, wagonImage1.getWidth(), wagonImage1.getHeight()));
        wagon1.setVisible(false);
        Button wagon2;
        wagon2 = new Button(wagonController.pointer, false);
        wagon2.setId(102);
        wagon2.setContent(wagonImage2);
        wagon2.setBounds(new Rect(151, 271, wagonImage2.getWidth(), wagonImage2.getHeight()));
        wagon2.setVisible(false);
        Button wagon3;
        wagon3 = new Button(wagonController.pointer, false);
        wagon3.setId(103);
        wagon3.setContent(wagonImage3);
        wagon3.setBounds(new Rect(178, 271, wagonImage3.getWidth(), wagonImage3.getHeight()));
        wagon3.setVisible(false);
        Button wagon4;
        wagon4 = new Button(wagonController.pointer, false);
        wagon4.setId(104);
        wagon4.setContent(wagonImage4);
        wagon4.setBounds(new Rect(205, 271, wagonImage4.getWidth(), wagonImage4.getHeight()));
        wagon4.setVisible(false);
        Button wagon5;
        wagon5 = new Button(wagonController.pointer, false);
        wagon5.setId(105);
        wagon5.setContent(wagonImage5);
        wagon5.setBounds(new Rect(203, 242, wagonImage5.getWidth(), wagonImage5.getHeight()));
        wagon5.setVisible(false);
        Button wagon6;
        wagon6 = new Button(wagonController.pointer, false);
        wagon6.setId(106);
        wagon6.setContent(wagonImage6);
        wagon6.setBounds(new Rect(203, 213, wagonImage6.getWidth(), wagonImage6.getHeight()));
        wagon6.setVisible(false);
        Button wagon7;
        wagon7 = new Button(wagonController.pointer, false);
        wagon7.setId(107);
        wagon7.setContent(wagonImage7);
        wagon7.setBounds(new Rect(201, 184, wagonImage7.getWidth(), wagonImage7.getHeight()));
        wagon7.setVisible(false);
        Button wagon8;
        wagon8 = new Button(wagonController.pointer, false);
        wagon8.setId(108);
        wagon8.setContent(wagonImage8);
        wagon8.setBounds(new Rect(203, 155, wagonImage8.getWidth(), wagonImage8.getHeight()));
        wagon8.setVisible(false);
        Button wagon9;
        wagon9 = new Button(wagonController.pointer, false);
        wagon9.setId(109);
        wagon9.setContent(wagonImage9);
        wagon9.setBounds(new Rect(203, 126, wagonImage9.getWidth(), wagonImage9.getHeight()));
        wagon9.setVisible(false);

        wagonScene.addChild(wagon1);
        wagonScene.addChild(wagon2);
        wagonScene.addChild(wagon3);
        wagonScene.addChild(wagon4);
        wagonScene.addChild(wagon5);
        wagonScene.addChild(wagon6);
        wagonScene.addChild(wagon7);
        wagonScene.addChild(wagon8);
        wagonScene.addChild(wagon9);

        // Trail fields
        WidgetGroup symbolView = scene;
        SlotGame symbolController = this;
        if (bankRobImage == null) {
            bankRobImage = loadImage("/bBankRob.png");
        }
        if (goldFeverImage == null) {
            goldFeverImage = loadImage("/bGoldFev.png");
        }
        if (questionImage == null) {
            questionImage = loadImage("/bQuestion.png");
        }
        if (useNudgeImage == null) {
            useNudgeImage = loadImage("/bUseNud.png");
        }
        if (goldRushImage == null) {
            goldRushImage = loadImage("/bGoldRush.png");
        }
        if (hiLoImage == null) {
            hiLoImage = loadImage("/bHiLo.png");
        }
        if (p1NudgeImage == null) {
            p1NudgeImage = loadImage("/bP1Nud.png");
        }
        if (p2MonImage == null) {
            p2MonImage = loadImage("/bP2Mon.png");
        }
        if (strikeImage == null) {
            strikeImage = loadImage("/bStrike.png");
        }
        if (p1MonImage == null) {
            p1MonImage = loadImage("/bP1Mon.png");
        }
        if (reverseImage == null) {
            reverseImage = loadImage("/bRever.png");
        }
        if (p2NudImage == null) {
            p2NudImage = loadImage("/bP2Nud.png");
        }
        if (p5MonImage == null) {
            p5MonImage = loadImage("/bP5Mon.png");
        }
        // Trail fields use id 201 plus their trail position. The ids follow the trail order rather
        // than the order of creation: position 0 is p2Mon at (202, 92), and the trail runs right
        // to left along the bottom, up the left column, left to right along the top and down the
        // right column to position 13, p1Nudge at (202, 63), beside the start.
        Button bankRob;
        bankRob = new Button(symbolController.pointer, false);
        bankRob.setId(208);
        bankRob.setContent(bankRobImage);
        bankRob.setBounds(new Rect(82, 5, bankRobImage.getWidth(), bankRobImage.getHeight()));
        bankRob.setVisible(false);
        Button goldFever;
        goldFever = new Button(symbolController.pointer, false);
        goldFever.setId(209);
        goldFever.setContent(goldFeverImage);
        goldFever.setBounds(new Rect(112, 5, goldFeverImage.getWidth(), goldFeverImage.getHeight()));
        goldFever.setVisible(false);
        Button questionA;
        questionA = new Button(symbolController.pointer, false);
        questionA.setId(210);
        questionA.setContent(questionImage);
        questionA.setBounds(new Rect(142, 5, questionImage.getWidth(), questionImage.getHeight()));
        questionA.setVisible(false);
        Button useNudge;
        useNudge = new Button(symbolController.pointer, false);
        useNudge.setId(211);
        useNudge.setContent(useNudgeImage);
        useNudge.setBounds(new Rect(172, 5, useNudgeImage.getWidth(), useNudgeImage.getHeight()));
        useNudge.setVisible(false);
        Button goldRush;
        goldRush = new Button(symbolController.pointer, false);
        goldRush.setId(212);
        goldRush.setContent(goldRushImage);
        goldRush.setBounds(new Rect(202, 5, goldRushImage.getWidth(), goldRushImage.getHeight()));
        goldRush.setVisible(false);
        Button hiLo;
        hiLo = new Button(symbolController.pointer, false);
        hiLo.setId(213);
        hiLo.setContent(hiLoImage);
        hiLo.setBounds(new Rect(202, 34, hiLoImage.getWidth(), hiLoImage.getHeight()));
        hiLo.setVisible(false);
        Button p1Nudge;
        p1Nudge = new Button(symbolController.pointer, false);
        p1Nudge.setId(214);
        p1Nudge.setContent(p1NudgeImage);
        p1Nudge.setBounds(new Rect(202, 63, p1NudgeImage.getWidth(), p1NudgeImage.getHeight()));
        p1Nudge.setVisible(false);
        Button p2Mon;
        p2Mon = new Button(symbolController.pointer, false);
        p2Mon.setId(201);
        p2Mon.setContent(p2MonImage);
        p2Mon.setBounds(new Rect(202, 92, p2MonImage.getWidth(), p2MonImage.getHeight()));
        p2Mon.setVisible(false);
        Button strike;
        strike = new Button(symbolController.pointer, false);
        strike.setId(202);
        strike.setContent(strikeImage);
        strike.setBounds(new Rect(172, 92, strikeImage.getWidth(), strikeImage.getHeight()));
        strike.setVisible(false);
        Button questionB;
        questionB = new Button(symbolController.pointer, false);
        questionB.setId(203);
        questionB.setContent(questionImage);
        questionB.setBounds(new Rect(142, 92, questionImage.getWidth(), questionImage.getHeight()));
        questionB.setVisible(false);
        Button p1Mon;
        p1Mon = new Button(symbolController.pointer, false);
        p1Mon.setId(204);
        p1Mon.setContent(p1MonImage);
        p1Mon.setBounds(new Rect(112, 92, p1MonImage.getWidth(), p1MonImage.getHeight()));
        p1Mon.setVisible(false);
        Button reverse;
        reverse = new Button(symbolController.pointer, false);
        reverse.setId(205);
        reverse.setContent(reverseImage);
        reverse.setBounds(new Rect(82, 92, reverseImage.getWidth(), reverseImage.getHeight()));
        reverse.setVisible(false);
        Button p2Nud;
        p2Nud = new Button(symbolController.pointer, false);
        p2Nud.setId(206);
        p2Nud.setContent(p2NudImage);
        p2Nud.setBounds(new Rect(82, 63, p2NudImage.getWidth(), p2NudImage.getHeight()));
        p2Nud.setVisible(false);
        Button p5Mon;
        p5Mon = new Button(symbolController.pointer, false);
        p5Mon.setId(207);
        p5Mon.setContent(p5MonImage);
        p5Mon.setBounds(new Rect(82, 34, p5MonImage.getWidth(), p5MonImage.getHeight()));
        p5Mon.setVisible(false);

        symbolView.addChild(bankRob);
        symbolView.addChild(goldFever);
        symbolView.addChild(questionA);
        symbolView.addChild(useNudge);
        symbolView.addChild(goldRush);
        symbolView.addChild(hiLo);
        symbolView.addChild(p1Nudge);
        symbolView.addChild(p2Mon);
        symbolView.addChild(strike);
        symbolView.addChild(questionB);
        symbolView.addChild(p1Mon);
        symbolView.addChild(reverse);
        symbolView.addChild(p2Nud);
        symbolView.addChild(p5Mon);

        // Credit display
        WidgetGroup scoreView = scene;
        if (scoreImage == null) {
            scoreImage = loadImage("/gScore.png");
        }
        // The credit digits use gScore.png and the nudge counter uses gNudge.png, both with the
        // same ten-character table.
        BitmapFont scoreFont = new BitmapFont(scoreImage, digitChars, digitWidths, digitCellSize, digitCellSize);
        ContentRenderer scoreFontModel = new ContentRenderer();
        scoreFontModel.setCharFonts(scoreFont, scoreFont);
        scoreFontModel.setBackgroundColors(-1, -1);
        Button scoreLabel;
        scoreLabel = new Button(scoreFontModel, false);
        scoreLabel.setId(14);
        scoreLabel.setBounds(new Rect(scoreX, scoreY, scoreWidth, scoreHeight));
        // The tick parses the credit and nudge label contents back with Integer.parseInt, so both
        // must stay plain digit strings.
        scoreLabel.setContent(formatScore(gameState.getCredit()));

        scoreView.addChild(scoreLabel);

        // Nudge counter display
        WidgetGroup nudgeView = scene;
        if (nudgeImage == null) {
            nudgeImage = loadImage("/gNudge.png");
        }
        BitmapFont nudgeFont = new BitmapFont(nudgeImage, digitChars, digitWidths, digitCellSize, digitCellSize);
        ContentRenderer nudgeFontModel = new ContentRenderer();
        nudgeFontModel.setCharFonts(nudgeFont, nudgeFont);
        nudgeFontModel.setBackgroundColors(-1, -1);
        Button nudgeLabel;
        nudgeLabel = new Button(nudgeFontModel, false);
        nudgeLabel.setId(15);
        nudgeLabel.setBounds(new Rect(nudgeX, nudgeY, nudgeWidth, nudgeHeight));
        nudgeLabel.setContent(Integer.toString(gameState.getNudges()));

        nudgeView.addChild(nudgeLabel);

        scene.addChild(frame);
		scene.addChild(topLabel);
		scene.addChild(bottomLabel);
        scene.addChild(handPointer);
		// Once layout is done, spin is made the first active child, so key and hand focus start
		// there.
		scene.layout();
        scene.selectChild(scene.findChildById(3));
        // Both helpers look their widgets up by id, so they run only after every field and wagon
        // has been added.
        refreshTrailFields(scene);
        refreshWagons(scene);
		return scene;
    } 

    /**
     * Shows only the field whose position equals the trail position while the trail is active, and
     * hides the rest. With no active trail, or a position outside 0 to 13, every field is hidden.
     * Visibility is changed only when it differs, so an active trail at position 4 leaves only id
     * 205 showing.
     */
    private static void refreshTrailFields(WidgetGroup container) {
        boolean trailActive = gameState.isTrailActive();
        for (int position = 0; position < 14; position++) {
            Widget field = container.findChildById(position + 201);
            if (trailActive && gameState.getTrailPosition() == position && !field.isVisible()) {
                field.setVisible(true);
            } else if ((!trailActive || gameState.getTrailPosition() != position) && field.isVisible()) {
                field.setVisible(false);
            }
        }
    } 

    /**
     * Shows wagons 101 up to 100 plus the launched count. For example, a count of 3 shows ids 101
     * to 103 and hides 104 to 109; a count of 9 or more shows all nine, and 0 or less shows none.
     */
    private static void refreshWagons(WidgetGroup container) {
        int launchedCount = gameState.getWagonCount();
        for (int i = 0; i < 9; i++) {
            if (i < launchedCount) {
                container.findChildById(i + 101).setVisible(true);
            } else {
                container.findChildById(i + 101).setVisible(false);
            }
        }
    } 

    /**
     * Hides all nine wagons whatever the game state says. A normal spin calls it first unless the
     * last result was a held win.
     */
    private static void clearWagons(WidgetGroup container) {
        for (int i = 0; i < 9; i++) {
            container.findChildById(i + 101).setVisible(false);
        }
    } 

    /**
     * Dispatches on the id of the widget that raised the event. Presses arrive as type-0 events,
     * either from the widgets themselves or from the key shortcut below. Spin, collect and the
     * holds ignore a press while any reel overlay is visible or TrailState.delay is still counting
     * down.
     */
    private void handleInput(CommandEvent event) {
        switch (event.getSource().getId()) {
            case 1: {
                // Places the hand a third of the active child's size up and to the left of its
                // corner; for example, a 30 by 24 button at (13, 265) puts the hand at (3, 257).
                if (event.getType() == 13) {
                    WidgetGroup panel = (Scene) event.getSource();
                    Button target = (Button) panel.getActiveChild();
                    Rect area = target.getBounds();
                    Widget hand = panel.findChildById(16);
                    if (hand != null) {
                        hand.setBounds(new Rect(area.x - area.width / 3, area.y - area.height / 3, handImage.getWidth(), handImage.getHeight()));
                        panel.invalidate();
                    }
                } else if (event.getType() == 17) { // Keyboard shortcuts
                    WidgetGroup panel = (Scene) event.getSource();
                    Widget target = null;
                       // Keys '1' to '3' (codes 49 to 51) pick the hold buttons, '4' (52) picks
                       // spin and '6' (54) picks collect. Any other key returns without changing
                       // the selection.
                       switch (event.getKey()) {
                           case 49:
                               target = panel.findChildById(11);
                               break;
                           case 50:
                               target = panel.findChildById(12);
                               break;
                           case 51:
                               target = panel.findChildById(13);
                               break;
                           case 52:
                               target = panel.findChildById(3);
                               break;
                           case 54:
                               target = panel.findChildById(4);
                               break;
                           default:
                               return;
                       }
                    // The key then acts as a press: the target is selected, and a type-0 event
                    // from it is fed straight back into this method.
                    panel.selectChild(target);
                    this.handleInput(new CommandEvent(target, (short)0));
                }
                break;
            }
            case 2: {
                // Detaches this controller from the host's current screen before popping it, then
                // asks the navigator for the main menu.
                if (event.getType() == 0) {
                    this.host.getCurrent().setListener((EventListener) null);
                    this.host.pop();
                    this.navigator.showMainMenu();
                }
                break;
            }
            case 3: {
                if (event.getType() == 0) {
                    Widget leftButton = ((Scene) event.getSource().getParent()).findChildById(8);
                    Widget middleButton = ((Scene) event.getSource().getParent()).findChildById(9);
                    Widget rightButton = ((Scene) event.getSource().getParent()).findChildById(10);
                    // Unlike the other buttons, spin also waits until no nudge phase is active.
                    if (!leftButton.isVisible() && !middleButton.isVisible() && !rightButton.isVisible() && TrailState.delay <= 0 && !gameState.isNudging()) {
                        WidgetGroup panel = event.getSource().getParent();
                        // The pressed button is made visible, whatever phase of its blink it was
                        // in.
                        event.getSource().setVisible(true);
                        // Reel spin durations
                        Widget reelButtonLeft = panel.findChildById(8);
                        Widget reelButtonMiddle = panel.findChildById(9);
                        Widget reelButtonRight = panel.findChildById(10);
                        // The default durations are restored first. A held reel then moves the
                        // later reels onto an earlier reel's duration: left held gives the middle
                        // reel the left duration, left and middle held give the right reel the
                        // left duration, and either one held gives the right reel the middle
                        // duration.
                        reelButtonLeft.setTag(new Integer(ButtonIds.spinLeft));
                        reelButtonMiddle.setTag(new Integer(ButtonIds.spinMiddle));
                        reelButtonRight.setTag(new Integer(ButtonIds.spinRight));
                        boolean leftHeld = gameState.isHeld(0);
                        boolean middleHeld = gameState.isHeld(1);
                        if (leftHeld) {
                            reelButtonMiddle.setTag(new Integer(ButtonIds.spinLeft));
                        }
                        if (leftHeld && middleHeld) {
                            reelButtonRight.setTag(new Integer(ButtonIds.spinLeft));
                        } else if (leftHeld || middleHeld) {
                            reelButtonRight.setTag(new Integer(ButtonIds.spinMiddle));
                        }
                        // In sound mode 0 all three durations are halved by integer division, so a
                        // tag of 25 becomes 12.
                        if (this.listener != null && this.listener.getSoundMode() == 0) {
                            reelButtonLeft.setTag(new Integer((Integer)reelButtonLeft.getTag() / 2));
                            reelButtonMiddle.setTag(new Integer((Integer)reelButtonMiddle.getTag() / 2));
                            reelButtonRight.setTag(new Integer((Integer)reelButtonRight.getTag() / 2));
                        }
                        // Each overlay runs for its value in ticks, counted from when it is shown.
                        reelButtonLeft.setShowDuration(((Integer) reelButtonLeft.getTag()).intValue());
                        reelButtonMiddle.setShowDuration(((Integer) reelButtonMiddle.getTag()).intValue());
                        reelButtonRight.setShowDuration(((Integer) reelButtonRight.getTag()).intValue());
                        // In state 17, where a gamble is offered, spin gambles. Unheld reels
                        // switch to their overlays, the holds hide, gameState.gamble() runs and
                        // the state goes back to -1.
                        if (TrailState.state == 17) {
                            if (!gameState.isHeld(0)) {
                                panel.findChildById(5).setVisible(false);
                                panel.findChildById(8).setVisible(true);
                            }
                            if (!gameState.isHeld(1)) {
                                panel.findChildById(6).setVisible(false);
                                panel.findChildById(9).setVisible(true);
                            }
                            if (!gameState.isHeld(2)) {
                                panel.findChildById(7).setVisible(false);
                                panel.findChildById(10).setVisible(true);
                            }
                            panel.findChildById(11).setVisible(false);
                            panel.findChildById(12).setVisible(false);
                            panel.findChildById(13).setVisible(false);
                            gameState.gamble();
                            TrailState.state = -1;
                        } else if (gameState.isTrailActive()) {
                            switch (TrailState.state) {
                                case 7:
                                case 8:
                                case 14:
                                    TrailState.delay = 20;
                                    TrailState.state = 6;
                                    break;
                                case 9:
                                    TrailState.delay = 20;
                                    TrailState.state = 10;
                                    break;
                                default:
                                    if (TrailState.state == 3) {
                                        TrailState.state = 4;
                                        TrailState.delay = 10;
                                    } else if (TrailState.state == 5) {
                                        TrailState.state = 3;
                                    }
                                    break;
                            }
                        } else if (TrailState.state == -1) {
                            showMessage( null, null, panel);
                            if (!gameState.isHeld(0)) {
                                panel.findChildById(5).setVisible(false);
                                panel.findChildById(8).setVisible(true);
                            }
                            if (!gameState.isHeld(1)) {
                                panel.findChildById(6).setVisible(false);
                                panel.findChildById(9).setVisible(true);
                            }
                            if (!gameState.isHeld(2)) {
                                panel.findChildById(7).setVisible(false);
                                panel.findChildById(10).setVisible(true);
                            }
                            ((Scene)event.getSource().getParent()).findChildById(11).setVisible(false);
                            ((Scene)event.getSource().getParent()).findChildById(12).setVisible(false);
                            ((Scene)event.getSource().getParent()).findChildById(13).setVisible(false);
                            ((Button)panel.findChildById(14)).setContent(formatScore(gameState.getCredit() - 20));
                            // Wagons are kept after a held win and cleared otherwise, before
                            // spin() works out the new result.
                            if (!gameState.isHeldWin()) {
                                clearWagons(panel);
                            }
                            gameState.spin();
                            // Any of the three special results sends the next tick to state 16,
                            // which shows the matching banner.
                            if (gameState.isHeldWin() || gameState.isLuckySeven() || gameState.isGoldFever()) {
                                TrailState.state = 16;
                            }
                        }
                        panel.invalidate();
                    }
                } 
                break;
            }
            // Collect plays the click and then either banks a gamble win in state 17 or ends an
            // active trail. Either way it leaves the state at -1.
            case 4: {
                if (event.getType() == 0) {
                    Widget leftButton = ((Scene) event.getSource().getParent()).findChildById(8);
                    Widget middleButton = ((Scene) event.getSource().getParent()).findChildById(9);
                    Widget rightButton = ((Scene) event.getSource().getParent()).findChildById(10);
                    if (!leftButton.isVisible() && !middleButton.isVisible() && !rightButton.isVisible() && TrailState.delay <= 0) {
                        if (this.listener != null) {
                            this.listener.playSound(1, 1);
                        }
                        event.getSource().setVisible(true);
                        if (TrailState.state == 17) {
                            gameState.collectWin();
                            TrailState.state = -1;
                        } else if (gameState.isTrailActive()) {
                            gameState.endTrail();
                        }
                        TrailState.state = -1;
                    }
                } 
                break;
            }
            // Outside the trail, hold 1 nudges reel 0 while nudging is active, and otherwise
            // toggles that reel's hold when holding is allowed. After a nudge, the reel tag, nudge
            // counter, win check and wagons all update at once, because no overlay spin is
            // involved.
            case 11: {
                if (event.getType() == 0) {
                    Widget leftButton = ((Scene) event.getSource().getParent()).findChildById(8);
                    Widget middleButton = ((Scene) event.getSource().getParent()).findChildById(9);
                    Widget rightButton = ((Scene) event.getSource().getParent()).findChildById(10);
                    if (!leftButton.isVisible() && !middleButton.isVisible() && !rightButton.isVisible() && TrailState.delay <= 0) {
                        if (this.listener != null) {
                            this.listener.playSound(1, 1);
                        }
                        event.getSource().setVisible(true);
                        if (!gameState.isTrailActive()) {
                            if (gameState.isNudging()) {
                                gameState.nudge(0);
                                WidgetGroup panel = event.getSource().getParent();
                                panel.findChildById(5).setTag(new int[][] {gameState.getReelFruits(0), gameState.getReelCoins(0)});
                                ((Button) panel.findChildById(15)).setContent(Integer.toString(gameState.getNudges()));
                                gameState.checkWin();
                                refreshWagons(panel);
                                panel.invalidate();
                                if (gameState.hasWin() && this.listener != null) {
                                    this.listener.playSound(5, 1);
                                }
                                if (gameState.isGoldFever()) {
                                    TrailState.state = 16;
                                }
                            } else if (gameState.canHold()) {
                                gameState.setHeld(0, !gameState.isHeld(0));
                            }
                        } else if (TrailState.state == 5) {
                            switch (gameState.getTrailPosition()) {
                                case 1: {
                                    TrailState.state = 8;
                                    break;
                                }
                                case 8: {
                                    TrailState.state = 15;
                                    break;
                                }
                                case 11: {
                                    TrailState.state = 7;
                                    break;
                                }
                                case 12: {
                                    TrailState.state = 9;
                                    break;
                                }
                                default: {
                                    TrailState.state = 6;
                                    break;
                                }
                            }
                        }
                    }
                } 
                break;
            }
            // Hold 2 doubles as the 'higher' choice in state 11: it records higher, starts the
            // reveal in state 12 and sets 20 rounds. Otherwise it nudges or holds reel 1, the way
            // hold 1 does for reel 0.
            case 12: {
                if (event.getType() == 0) {
                    Widget leftButton = ((Scene) event.getSource().getParent()).findChildById(8);
                    Widget middleButton = ((Scene) event.getSource().getParent()).findChildById(9);
                    Widget rightButton = ((Scene) event.getSource().getParent()).findChildById(10);
                    if (!leftButton.isVisible() && !middleButton.isVisible() && !rightButton.isVisible() && TrailState.delay <= 0) {
                        if (this.listener != null) {
                            this.listener.playSound(1, 1);
                        }
                        event.getSource().setVisible(true);
                        if (gameState.isTrailActive() && TrailState.state == 11) {
                            gameState.setHigher(true);
                            TrailState.state = 12;
                            TrailState.rounds = 20;
                        } else if (gameState.isNudging()) {
                            gameState.nudge(1);
                            WidgetGroup panel = event.getSource().getParent();
                            panel.findChildById(6).setTag(new int[][] {gameState.getReelFruits(1), gameState.getReelCoins(1)});
                            ((Button) panel.findChildById(15)).setContent(Integer.toString(gameState.getNudges()));
                            gameState.checkWin();
                            refreshWagons(panel);
                            panel.invalidate();
                            if (gameState.hasWin() && this.listener != null) {
                                this.listener.playSound(5, 1);
                            }
                            if (gameState.isGoldFever()) {
                                TrailState.state = 16;
                            }
                        } else if (gameState.canHold()) {
                            gameState.setHeld(1, !gameState.isHeld(1));
                        }
                    }
                } 
                break;
            }
            // Works like hold 2 but for reel 2, and in state 11 it records 'lower' through
            // setHigher(false).
            case 13: {
                if (event.getType() == 0) {
                    Widget leftButton = ((Scene) event.getSource().getParent()).findChildById(8);
                    Widget middleButton = ((Scene) event.getSource().getParent()).findChildById(9);
                    Widget rightButton = ((Scene) event.getSource().getParent()).findChildById(10);
                    if (!leftButton.isVisible() && !middleButton.isVisible() && !rightButton.isVisible() && TrailState.delay <= 0) {
                        if (this.listener != null) {
                            this.listener.playSound(1, 1);
                        }
                        event.getSource().setVisible(true);
                        if (gameState.isTrailActive() && TrailState.state == 11) {
                            gameState.setHigher(false);
                            TrailState.state = 12;
                            TrailState.rounds = 20;
                        } else if (gameState.isNudging()) {
                            gameState.nudge(2);
                            WidgetGroup panel = event.getSource().getParent();
                            panel.findChildById(7).setTag(new int[][] {gameState.getReelFruits(2), gameState.getReelCoins(2)});
                            ((Button) panel.findChildById(15)).setContent(Integer.toString(gameState.getNudges()));
                            gameState.checkWin();
                            refreshWagons(panel);
                            panel.invalidate();
                            if (gameState.hasWin() && this.listener != null) {
                                this.listener.playSound(5, 1);
                            }
                            if (gameState.isGoldFever()) {
                                TrailState.state = 16;
                            }
                        } else if (gameState.canHold()) {
                            gameState.setHeld(2, !gameState.isHeld(2));
                        }
                    }
                } 
                break;
            }
        }
    } 
	
	/**
	 * Handles ticks from the scene (id 1, type 7) and events from the reel overlays, which are
	 * recognised by their ButtonIds renderer. Whichever branch ran, the event then goes on to
	 * handleInput.
	 */
	public final void onEvent(CommandEvent event) {
		if (event.getSource().getId() == 1) {
			// Scene tick: blinking, message timing and the trail state machine
			CommandEvent eventCopy = event;
			SlotGame controller = this;
            // Delay and pause each count down once per tick. Delay holds the whole step engine
            // while a message stays on screen, and pause makes rolling values change every second
            // tick: a pause of 2 drops to 1 on the next tick and to 0 on the tick after, which
            // runs the block.
            if (eventCopy.getType() == 7) {
                WidgetGroup panel = (WidgetGroup) eventCopy.getSource();
                Widget leftButton = panel.findChildById(8);
                Widget middleButton = panel.findChildById(9);
                Widget rightButton = panel.findChildById(10);
                Widget spinButton = panel.findChildById(3);
                Widget collectButton = panel.findChildById(4);
                if (TrailState.delay > 0) {
                    TrailState.delay--;
                }
                if (TrailState.pause > 0) {
                    TrailState.pause--;
                }
                // With the reels stopped, the trail's own background shows while the trail runs.
                Button background = (Button) panel.findChildById(19);
                Image backgroundImage = gameState.isTrailActive() && !leftButton.isVisible() && !middleButton.isVisible() && !rightButton.isVisible() ? trailBgImage : gameBgImage;
                if (background.getContent() != backgroundImage) {
                    background.setContent(backgroundImage);
                }
                // Everything below runs only when all reels have stopped and both counters are at
                // zero. Otherwise the else branch at the end shows spin steadily and hides
                // collect.
                if (!leftButton.isVisible() && !middleButton.isVisible() && !rightButton.isVisible() && TrailState.delay <= 0 && TrailState.pause <= 0) {
                    Widget holdLeft = panel.findChildById(11);
                    Widget holdMiddle = panel.findChildById(12);
                    Widget holdRight = panel.findChildById(13);
                    // Blinking works by toggling visibility each time this block runs. In the
                    // trail, hold 1 blinks in state 5 when a feature is offered, and holds 2 and 3
                    // blink in state 11. In normal play a held reel's hold button stays lit while
                    // the others blink.
                    if (gameState.isTrailActive()) {
                        if (TrailState.state == 5 && gameState.isFeatureOffered()) {
                            holdLeft.setVisible(!holdLeft.isVisible());
                        } else if (TrailState.state == 11) {
                            holdMiddle.setVisible(!holdMiddle.isVisible());
                            holdRight.setVisible(!holdRight.isVisible());
                        }
                    } else if (gameState.canHold() || gameState.isNudging()) {
                        holdLeft.setVisible(gameState.isHeld(0) ? true : !holdLeft.isVisible());
                        holdMiddle.setVisible(gameState.isHeld(1) ? true : !holdMiddle.isVisible());
                        holdRight.setVisible(gameState.isHeld(2) ? true : !holdRight.isVisible());
                    } else {
                        holdLeft.setVisible(false);
                        holdMiddle.setVisible(false);
                        holdRight.setVisible(false);
                    }
                    // Spin is off in state 11 and while nudging. Otherwise it blinks, since it is
                    // turned on only when it was off.
                    boolean spinEnabled = false;
                    if (TrailState.state == 11 || gameState.isNudging()) {
                        spinEnabled = false;
                    } else if (!spinButton.isVisible()) {
                        spinEnabled = true;
                    }
                    spinButton.setVisible(spinEnabled);
                    boolean collectEnabled = false;
                    // Collect blinks only during the trail or while a gamble is offered in state
                    // 17.
                    if (gameState.isTrailActive() || TrailState.state == 17) {
                        collectEnabled = true;
                    }
                    collectButton.setVisible(!collectEnabled ? false : !collectButton.isVisible());
                    // This first switch reports results. The trail switch below runs in the same
                    // tick only if this one left the delay at zero.
                    switch (TrailState.state) {
                        // Before anything is reported, a leftover message is cleared together with
                        // the image cache, and the trail fields are synced again.
                        case -1:
                            Button bottomLabel = (Button) panel.findChildById(18);
                            Button topLabel = (Button) panel.findChildById(17);
                            boolean messagesClear = topLabel.getContent() == null && bottomLabel.getContent() == null;
                            if (!messagesClear) {
                                showMessage( null, null, (WidgetGroup)eventCopy.getSource());
                                imageCache.clear();
                                System.gc();
                                refreshTrailFields((WidgetGroup)eventCopy.getSource());
                            }
                            // The labels still show the values from before the round, so parsing
                            // them back gives the old credit and nudge count to compare against. A
                            // label holding anything but digits would make parseInt throw.
                            Button scoreLabel = (Button) ((Scene)eventCopy.getSource()).findChildById(14);
                            int oldScore = Integer.parseInt((String)scoreLabel.getContent());
                            Button nudgeLabel = (Button) ((Scene)eventCopy.getSource()).findChildById(15);
                            int oldNudges = Integer.parseInt((String)nudgeLabel.getContent());
                            // A pending win is shown in pounds as value / 100, so 250 shows as £2.
                            // In plain play with gambling allowed it becomes a gamble offer (state
                            // 17); otherwise it is collected at once and state 0 redraws the
                            // labels.
                            if (gameState.getPendingWin() > 0) {
                                TrailState.delay = 20;
                                showMessage( new StringBuffer().append("\u00a3").append(gameState.getPendingWin() / 100).toString(), null, (WidgetGroup)eventCopy.getSource());
                                if (!gameState.isTrailActive() && !gameState.isNudging() && gameState.canGamble()) {
                                    TrailState.state = 17;
                                    break;
                                }
                                gameState.collectWin();
                                TrailState.state = 0;
                                break;
                            }
                            // A credit gain of at least 100 over the shown value is announced and
                            // leads to state 0; for example, a shown 980 against a credit of 1480
                            // displays £5. A smaller gain is not announced here.
                            if (oldScore < gameState.getCredit() && gameState.getCredit() - oldScore >= 100) {
                                if (controller.listener != null) {
                                    controller.listener.playSound(5, 1);
                                }
                                TrailState.state = 0;
                                TrailState.delay = 20;
                                showMessage( new StringBuffer().append("\u00a3").append((gameState.getCredit() - oldScore) / 100).toString(), null, (WidgetGroup)eventCopy.getSource());
                                break;
                            }
                            // More nudges than the label shows: the counter is updated and '+n'
                            // appears beside a singular or plural nudge image, so a rise from 2 to
                            // 4 shows '+2' with /fNudges.png.
                            if (oldNudges < gameState.getNudges()) {
                                ((Button)((Scene)eventCopy.getSource()).findChildById(15)).setContent(Integer.toString(gameState.getNudges()));
                                TrailState.delay = 20;
                                showMessage( new StringBuffer().append("+").append(gameState.getNudges() - oldNudges).toString(), loadImage(gameState.getNudges() - oldNudges == 1 ? "/fNudge.png" : "/fNudges.png"), (WidgetGroup)eventCopy.getSource());
                                break;
                            }
                            // Zero credit with no pending win ends the game.
                            if (gameState.getCredit() == 0) {
                                controller.host.getCurrent().setListener((EventListener) null);
                                controller.host.pop();
                                controller.navigator.showGameOver();
                            }
                            break;
                        // Resets the trail step counters, redraws the credit label, trail fields
                        // and wagons, and leaves for the win screen once credit reaches 9999900.
                        case 0:
                            TrailState.reset();
                            ((Button)((Scene)eventCopy.getSource()).findChildById(14)).setContent(formatScore(gameState.getCredit()));
                            refreshTrailFields((Scene)eventCopy.getSource());
                            refreshWagons((Scene)eventCopy.getSource());
                            if (gameState.getCredit() >= 9999900) {
                                controller.host.getCurrent().setListener((EventListener) null);
                                controller.host.pop();
                                controller.navigator.showWin();
                            }
                            break;
                        // Reached after the bust check in state 6. A bust plays sound 6 and shows
                        // the lose image, except at position 1. Otherwise sound 4 plays, and a
                        // positive pot is shown under the /fTrailPot.png banner.
                        case 1:
                            TrailState.state = -1;
                            int trailTotal = gameState.getTrailPot();
                            if (TrailState.bust) {
                                if (controller.listener != null) {
                                    controller.listener.playSound(6, 1);
                                }
                                if (gameState.getTrailPosition() != 1) {
                                    controller.showOutcome(7, (WidgetGroup)eventCopy.getSource());
                                    TrailState.delay = 20;
                                }
                            } else {
                                if (controller.listener != null) {
                                    controller.listener.playSound(4, 1);
                                }
                                if (trailTotal > 0) {
                                    showMessage( loadImage("/fTrailPot.png"), new StringBuffer().append("\u00a3").append(trailTotal / 100).toString(), (WidgetGroup)eventCopy.getSource());
                                    TrailState.delay = 20;
                                }
                                // Position 12 carries on with hi-lo through state 13, and position
                                // 8 keeps the gold fever respins going.
                                if (gameState.getTrailPosition() == 12) {
                                    TrailState.state = 13;
                                } else if (gameState.getTrailPosition() == 8) {
                                    // Gold fever repeats the cycle 15, 6, 1: state 15 saves the
                                    // pot, state 6 checks for a bust and respins the reels, and
                                    // this step shows the gain since the save, so a saved 500 and
                                    // a current 800 show £3. savedPot then drops to -1, so the
                                    // next visit here starts another round while getFeverCount()
                                    // is below 5.
                                    if (TrailState.savedPot > -1) {
                                        showMessage( new StringBuffer().append("\u00a3").append((trailTotal - TrailState.savedPot) / 100).toString(), null, (WidgetGroup)eventCopy.getSource());
                                        TrailState.state = 1;
                                        TrailState.delay = 20;
                                        TrailState.savedPot = -1;
                                    } else if (gameState.getFeverCount() < 5) {
                                        TrailState.state = 15;
                                    }
                                }
                            }
                            break;
                        // The held-win and lucky-seven banners return to -1; the gold fever banner
                        // leads into state 15.
                        case 16:
                            if (gameState.isHeldWin()) {
                                showMessage( loadImage("/held.png"), null, (WidgetGroup)eventCopy.getSource());
                                TrailState.delay = 20;
                                TrailState.state = -1;
                            } else if (gameState.isLuckySeven()) {
                                showMessage( loadImage("/lucky7.png"), null, (WidgetGroup)eventCopy.getSource());
                                TrailState.delay = 20;
                                TrailState.state = -1;
                            } else if (gameState.isGoldFever()) {
                                showMessage( loadImage("/fGoldFever.png"), null, (WidgetGroup)eventCopy.getSource());
                                TrailState.delay = 20;
                                TrailState.state = 15;
                            }
                            break;
                    }
                    // While a gamble is offered and no delay is running, the panel alternates the
                    // down and up images every second tick by flipping gambleLow each time.
                    if (TrailState.state == 17 && TrailState.delay <= 0) {
                        if (imageCache.isEmpty()) {
                            imageCache.put("/dDown.png", loadImage("/dDown.png"));
                            imageCache.put("/dUp.png", loadImage("/dUp.png"));
                        }
                        TrailState.pause = 2;
                        boolean low = gameState.isGambleLow();
                        gameState.setGambleLow(!low);
                        showMessage( imageCache.get(low ? "/dDown.png" : "/dUp.png"), null, (WidgetGroup)eventCopy.getSource());
                    } else if (gameState.isTrailActive() && TrailState.delay <= 0) {
                        int symbolOrdinal = 0;
                        switch (TrailState.state) {
                            // The trail starts with -1, then 2 (fields synced), then 3, where a
                            // step count rolls.
                            case -1:
                                TrailState.state = 2;
                                break;
                            case 2:
                                refreshTrailFields((WidgetGroup)eventCopy.getSource());
                                TrailState.state = 3;
                                break;
                            case 3:
                                TrailState.pause = 2;
                                // randomInt(12) gives 0 to 11, so the step count runs from 1 to
                                // 12.
                                TrailState.steps = controller.randomInt(12, true) + 1;
                                showMessage( Integer.toString(TrailState.steps), null, (WidgetGroup)eventCopy.getSource());
                                break;
                            case 4:
                                // The post-decrement moves the marker once per run while steps is
                                // still positive. With steps at 3, three runs move the marker, and
                                // the fourth shows the landing field's outcome and waits in state
                                // 5 for 20 ticks.
                                if (TrailState.steps-- > 0) {
                                    gameState.moveTrail();
                                    refreshTrailFields((WidgetGroup)eventCopy.getSource());
                                } else {
                                    controller.showOutcome(gameState.getTrailPosition(), (WidgetGroup)eventCopy.getSource());
                                    TrailState.state = 5;
                                    TrailState.delay = 20;
                                }
                                break;
                            case 5:
                                // When no feature is offered, the question-mark fields at
                                // positions 2 and 9 roll a mystery prize (state 14), and the other
                                // fields go straight to the bust check (state 6). When a feature
                                // is offered, the state waits for hold 1 or spin.
                                if (!gameState.isFeatureOffered()) {
                                    if (gameState.getTrailPosition() == 9 || gameState.getTrailPosition() == 2) {
                                        TrailState.state = 14;
                                    } else {
                                        TrailState.state = 6;
                                    }
                                }
                                break;
                            case 6:
                                // Position 8 also respins: the reels hide and their overlays show,
                                // and each overlay's finish event restores its reel from game
                                // state.
                                TrailState.bust = gameState.checkBust();
                                TrailState.state = 1;
                                if (gameState.getTrailPosition() == 8) {
                                    panel.findChildById(5).setVisible(false);
                                    panel.findChildById(6).setVisible(false);
                                    panel.findChildById(7).setVisible(false);
                                    panel.findChildById(8).setVisible(true);
                                    panel.findChildById(9).setVisible(true);
                                    panel.findChildById(10).setVisible(true);
                                }
                                break;
                            case 7:
                                TrailState.pause = 2;
                                // Drawing from twice the table size and then taking the remainder
                                // gives every index two of the draws; with 4 entries, the values 0
                                // to 7 mod 4 map two values onto each index.
                                int multIndex = controller.randomInt(2 * GameState.multipliers.length, true) % GameState.multipliers.length;
                                symbolOrdinal = GameState.multipliers[multIndex];
                                gameState.setMultiplier(symbolOrdinal);
                                showMessage( new StringBuffer().append(symbolOrdinal).append("x").toString(), null, (WidgetGroup)eventCopy.getSource());
                                break;
                            case 8:
                                if (imageCache.isEmpty()) {
                                    imageCache.put("/fLose.png", loadImage("/fLose.png"));
                                }
                                TrailState.pause = 2;
                                int strikeIndex = controller.randomInt(2 * GameState.strikePrizes.length, true) % GameState.strikePrizes.length;
                                symbolOrdinal = GameState.strikePrizes[strikeIndex];
                                gameState.setStrikePrize(symbolOrdinal);
                                // A -1 entry shows the lose image (outcome 7) instead of an
                                // amount.
                                if (symbolOrdinal == -1) {
                                    controller.showOutcome(7, (WidgetGroup)eventCopy.getSource());
                                } else {
                                    showMessage( new StringBuffer().append("\u00a3").append(symbolOrdinal / 100).toString(), null, (WidgetGroup)eventCopy.getSource());
                                }
                                break;
                            case 9:
                                TrailState.pause = 2;
                                // Rolls a hi-lo stake from the table in the same way and shows it
                                // in pounds.
                                int stakeIndex = controller.randomInt(2 * GameState.hiLoStakes.length, true) % GameState.hiLoStakes.length;
                                symbolOrdinal = GameState.hiLoStakes[stakeIndex];
                                gameState.setHiLoStake(symbolOrdinal);
                                showMessage( new StringBuffer().append("\u00a3").append(symbolOrdinal / 100).toString(), null, (WidgetGroup)eventCopy.getSource());
                                break;
                            case 10:
                                TrailState.pause = 2;
                                // Deals the first card, from 1 to 12, and waits in state 11 for a
                                // higher or lower choice.
                                symbolOrdinal = controller.randomInt(12, true) + 1;
                                showMessage( Integer.toString(symbolOrdinal), null, (WidgetGroup)eventCopy.getSource());
                                gameState.setHiLoCard(symbolOrdinal);
                                TrailState.state = 11;
                                break;
                            case 12:
                                TrailState.pause = 2;
                                // Each run reveals a new card against the chosen direction. After
                                // 20 reveals, the number set by the press, the bust check follows
                                // after 20 ticks.
                                symbolOrdinal = controller.randomInt(12, true) + 1;
                                showMessage( Integer.toString(symbolOrdinal), null, (WidgetGroup)eventCopy.getSource());
                                gameState.revealHiLoCard(symbolOrdinal);
                                if (--TrailState.rounds <= 0) {
                                    TrailState.state = 6;
                                    TrailState.delay = 20;
                                }
                                break;
                            case 13:
                                // Shows the stored card again so that another higher-or-lower
                                // choice can be made.
                                symbolOrdinal = gameState.getHiLoCard();
                                showMessage( Integer.toString(symbolOrdinal), null, (WidgetGroup)eventCopy.getSource());
                                gameState.setHiLoCard(symbolOrdinal);
                                TrailState.state = 11;
                                break;
                            case 14:
                                // A -1 prize means continue and 13 means one extra nudge. Any
                                // other value is shown as the trail outcome for that position
                                // number.
                                if (imageCache.isEmpty()) {
                                    imageCache.put("/fContinue.png", loadImage("/fContinue.png"));
                                    imageCache.put("/fNudge.png", loadImage("/fNudge.png"));
                                }
                                TrailState.pause = 2;
                                int mysteryIndex = controller.randomInt(2 * GameState.mysteryPrizes.length, true) % GameState.mysteryPrizes.length;
                                symbolOrdinal = GameState.mysteryPrizes[mysteryIndex];
                                gameState.setMysteryPrize(symbolOrdinal);
                                if (symbolOrdinal == -1) {
                                    showMessage( imageCache.get("/fContinue.png"), null, (WidgetGroup)eventCopy.getSource());
                                    break;
                                }
                                if (symbolOrdinal == 13) {
                                    showMessage( "+1", imageCache.get("/fNudge.png"), (WidgetGroup)eventCopy.getSource());
                                    break;
                                }
                                controller.showOutcome(symbolOrdinal, (WidgetGroup)eventCopy.getSource());
                                break;
                            case 15:
                                // Saves the pot so that state 1 can show what the next gold fever
                                // respin added.
                                TrailState.savedPot = gameState.getTrailPot();
                                TrailState.state = 6;
                                break;
                        }
                    }
                } else {
                    // While the reels spin or a counter runs, spin is shown steadily and collect
                    // is hidden, so neither blinks mid-spin.
                    spinButton.setVisible(true);
                    collectButton.setVisible(false);
                } 
                // Repaints the scene after every tick, whether or not the step engine ran.
                eventCopy.getSource().invalidate();
            }
        } else if (event.getSource().getSurface() instanceof ButtonIds) {
            // Spinning reel overlay events
            CommandEvent eventCopy = event;
            SlotGame controller = this;
            // A type-5 event only asks for the overlay to be repainted.
            if (eventCopy.getType() == 5) {
                eventCopy.getSource().invalidate();
            } else if (eventCopy.getType() == 1) {
                Widget pressed = eventCopy.getSource();
                WidgetGroup buttonPanel = pressed.getParent();
                Widget leftButton = buttonPanel.findChildById(8);
                Widget middleButton = buttonPanel.findChildById(9);
                Widget rightButton = buttonPanel.findChildById(10);
                boolean leftmostSpinning = pressed == leftButton && leftButton.isVisible() || pressed == middleButton && !leftButton.isVisible() && middleButton.isVisible() || pressed == rightButton && !leftButton.isVisible() && !middleButton.isVisible() && rightButton.isVisible();
                if (leftmostSpinning && controller.listener != null) {
                    controller.listener.playSound(2, 1);
                }
            } else if (eventCopy.getType() == 2) {
                // An overlay has finished, so it is hidden and its reel shown with the symbols now
                // held in game state. When the last one stops, the wagons are refreshed and the
                // result sound is chosen.
                // Without its target the overlay hides at once instead of through a hide stage, so
                // the checks below see it gone; the target and its run time are then set back.
                eventCopy.getSource().setTarget(null);
                eventCopy.getSource().setVisible(false);
                eventCopy.getSource().setTarget(controller);
                eventCopy.getSource().setShowDuration(((Integer) eventCopy.getSource().getTag()).intValue());
                WidgetGroup panel = eventCopy.getSource().getParent();
                Widget leftReel = panel.findChildById(5);
                Widget middleReel = panel.findChildById(6);
                Widget rightReel = panel.findChildById(7);
                Widget leftButton = panel.findChildById(8);
                Widget middleButton = panel.findChildById(9);
                Widget rightButton = panel.findChildById(10);
                if (eventCopy.getSource().getId() == 8) {
                    leftReel.setTag(new int[][] {gameState.getReelFruits(0), gameState.getReelCoins(0)});
                    leftReel.setVisible(true);
                } else if (eventCopy.getSource().getId() == 9) {
                    middleReel.setTag(new int[][] {gameState.getReelFruits(1), gameState.getReelCoins(1)});
                    middleReel.setVisible(true);
                } else if (eventCopy.getSource().getId() == 10) {
                    rightReel.setTag(new int[][] {gameState.getReelFruits(2), gameState.getReelCoins(2)});
                    rightReel.setVisible(true);
                }
                // When the last overlay stops, sound 5 plays for a win, an active trail or a nudge
                // phase, except during gold fever respins (position 8 with a positive fever
                // count). Otherwise sound 3 plays, and an earlier reel stopping also plays sound
                // 3.
                if (!leftButton.isVisible() && !middleButton.isVisible() && !rightButton.isVisible()) {
                    refreshWagons(panel);
                    if (controller.listener != null) {
                        if (gameState.hasWin() || gameState.isTrailActive() || gameState.isNudging()) {
                            if (gameState.getTrailPosition() != 8 || gameState.getFeverCount() <= 0) {
                                controller.listener.playSound(5, 1);
                            }
                        } else {
                            controller.listener.playSound(3, 1);
                        }
                    }
                } else if (controller.listener != null) {
                    controller.listener.playSound(3, 1);
                }
                panel.invalidate();
            }
        }
        // Ticks also pass through here. handleInput's scene case reacts only to types 13 and 17,
        // and overlay ids 8 to 10 have no case there, so those events do nothing in it.
        this.handleInput(event);
	} 

    /**
     * The remainder of a signed draw lies between -(bound - 1) and bound - 1, and Math.abs folds
     * it into 0 to bound - 1, so a bound of 12 gives 0 to 11. A bound of 0 throws
     * ArithmeticException.
     */
    public final int randomInt(int bound, boolean inclusive) {
        return Math.abs(random.nextInt() % bound);
    } 

    // Shows one item in the message panel, or two stacked halves when both are given.
    private static void showMessage(Object topItem, Object bottomItem, WidgetGroup container) {
        Button topLabel = (Button) container.findChildById(17);
        Button bottomLabel = (Button) container.findChildById(18);
        // A null argument clears its label, and (null, null) clears the panel. A bottom item with
        // no top item is never placed, so every caller with content supplies a top item.
        if (topItem == null) {
            topLabel.setContent((Object) null);
        }
        if (bottomItem == null) {
            bottomLabel.setContent((Object) null);
        }
        if (topItem != null && bottomItem == null) {
            topLabel.setBounds(new Rect(panelX, panelY, panelWidth, panelHeight));
            topLabel.setContent(topItem);
        } else if (topItem != null && bottomItem != null) {
            // With two items, each row is panelHeight / 2 high: with a height of 53 that is 26
            // pixels each, and the bottom row starts at y 61.
            topLabel.setBounds(new Rect(panelX, panelY, panelWidth, panelHeight / 2));
            topLabel.setContent(topItem);
            bottomLabel.setBounds(new Rect(panelX, panelY + panelHeight / 2, panelWidth, panelHeight / 2));
            bottomLabel.setContent(bottomItem);
        }
    } 

    /**
     * Maps a trail position, or 7 for a loss, to its panel message. The numbers match the trail
     * field ids minus 201. Position 5, and any value outside 0 to 12, leaves the panel as it is.
     */
    private void showOutcome(int position, WidgetGroup container) {
        switch (position) {
            case 0: {
                showMessage( new StringBuffer().append('+').append('\u00a3').append('2').toString(), null, container);
                break;
            }
            case 1: {
                showMessage( loadImage("/fStrike.png"), null, container);
                break;
            }
            case 2: {
                showMessage( new StringBuffer().append('?').toString(), null, container);
                break;
            }
            case 3: {
                showMessage( new StringBuffer().append('+').append('\u00a3').append('1').toString(), null, container);
                break;
            }
            case 4: {
                showMessage( loadImage("/fReverse.png"), null, container);
                break;
            }
            case 5: {
                break;
            }
            case 6: {
                showMessage( new StringBuffer().append('+').append('\u00a3').append('5').toString(), null, container);
                break;
            }
            case 7: {
                // Uses the cached lose image when the strike step has preloaded it, and otherwise
                // loads it afresh.
                Image loseImage = (Image)imageCache.get("/fLose.png");
                if (loseImage == null) {
                    loseImage = loadImage("/fLose.png");
                }
                showMessage( loseImage, null, container);
                break;
            }
            case 8: {
                showMessage( loadImage("/fGoldFever.png"), null, container);
                break;
            }
            case 9: {
                showMessage( new StringBuffer().append('?').toString(), null, container);
                break;
            }
            case 10: {
                showMessage( loadImage("/fUse.png"), loadImage("/fNudges.png"), container);
                break;
            }
            case 11: {
                showMessage( loadImage("/fGoldRush.png"), null, container);
                break;
            }
            case 12: {
                showMessage( loadImage("/fHiLo.png"), null, container);
                break;
            }
        }
    } 

    // Left-pads the value with zeros to seven digits.
    private static String formatScore(int score) {
        String result = Integer.toString(score);
        // For example, 1234 becomes '0001234'; a value that is already seven or more digits long
        // passes through unchanged.
        while (result.length() < 7) {
            result = new StringBuffer().append('0').append(result).toString();
        }
        return result;
    } 
}
