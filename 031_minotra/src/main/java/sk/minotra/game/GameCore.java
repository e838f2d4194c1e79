/*
 * Runs a slot game's screens as a state machine over mode and subMode. Mode 0 loads assets, lays
 * out the screen, then shows a title, a language grid and a sound prompt. Mode 1 covers play, a
 * round-over screen, a pause menu, two confirmation screens, help and an about page. tick advances
 * timers and the shared SlotMachine, CellBoard, BettingPanel and StageController; paint draws the
 * current screen; handleKey and the pointer methods mostly set flags that tick consumes. Most
 * screen changes call beginSlideOut, after which tickSlide picks the next state and setState
 * starts a slide in, while saveState and tickSlide move play state to and from SaveData.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.StageController;
import sk.minotra.BettingPanel;
import sk.minotra.CellBoard;
import sk.minotra.GameConstants;
import sk.minotra.GameAssets;
import sk.minotra.MainApp;
import sk.minotra.Screen;
import sk.minotra.SlotMachine;
import sk.minotra.Sounds;
import sk.minotra.text.BitmapFont;
import sk.minotra.game.KeyInput;
import sk.minotra.ui.Rect;
import sk.minotra.text.TextBox;

/**
 * Almost all assets, texts and layout values are public or private static fields, and mode and
 * subMode are static too, so static helpers such as drawMessage and the button outlines can reach
 * them and a second instance would share them. Per-instance fields hold the start-up and menu
 * flow: timers, focus, scrolling and pending flags.
 */
public final class GameCore implements GameListener {

    private Screen display;
    /**
     * The four game objects are created once with the class and are never replaced here;
     * resetGame, resetToMenu and the restore in tickSlide only rewrite their fields.
     */
    public static SlotMachine slotMachine = new SlotMachine();
    public static CellBoard cellBoard = new CellBoard();
    public static BettingPanel scrollBar = new BettingPanel();
    public static StageController bonusWheel = new StageController();

    /**
     * Filled from GameAssets.fonts by asset id during the first loading step and null before it,
     * so every text measurement, including the layout step's, must run after mode 0, subMode 0.
     */
    public static BitmapFont font;
    public static BitmapFont fontSelected;
    public static BitmapFont fontBonus;
    public static BitmapFont fontTitle;
    public static BitmapFont fontSmall;

    /**
     * Remaining title time, counted down by each tick's delta; a key press during the title cuts
     * it to 100 when it is longer.
     */
    private int pauseTimer;
    /**
     * Hit boxes and draw positions of the six language cells, written once by the layout step.
     */
    private Rect[] buttonRects = new Rect[6];
    /**
     * Current language cell, 0 to 5, moved by moveSelection; setState(0, 4) turns it into a
     * language code through GameConstants.languageCodes.
     */
    private int selectedIndex;

    /**
     * Images are bound by asset id while mode 0, subMode 0 loads. Each On/Off pair is two looks of
     * one control, and panelImage versus panelBackImage is chosen by the flash flags.
     */
    private static Image bonusIcon;
    private Image titleImage;
    private Image reelBackImage;
    private static Image lineHighlight;
    public static Image gameBgImage;
    public static Image bgImage;
    public static Image borderImage;
    public static Image buttonImage;
    public static Image menuButtonOn;
    private static Image menuButtonOff;
    private static Image menuButtonLongOn;
    private static Image menuButtonLongOff;
    public static Image panelImage;
    private Image panelBackImage;
    public static Image rightPanelImage;
    private static Image winImage;
    private static Image bigWinImage;
    private static Image jackpotImage;
    public static Image holdButtonOn;
    public static Image holdButtonOff;
    public static Image playButtonOn;
    public static Image playButtonOff;
    public static Image takeWinButtonOn;
    public static Image takeWinButtonOff;
    public static Image linesButtonOn;
    public static Image linesButtonOff;
    public static Image payTableButtonOn;
    public static Image payTableButtonOff;
    private static Image bonusDialogImage;
    public static Image bonusFlash;
    private static Image bonusButtonImage;
    private static Image bonusButtonLongImage;

    /**
     * languageSprite and languageOffSprite are the only sprites released again, when the sound
     * prompt is left; all others stay loaded for play.
     */
    private Sprite languageSprite;
    private Sprite languageOffSprite;
    private static Sprite indicatorSprite;
    public static Sprite dialogSprite;
    public static Sprite scrollArrowSprite;
    public static Sprite symbolSprite;
    public static Sprite plusButtonSprite;
    public static Sprite cardsButtonSprite;
    public static Sprite linesButtonSprite;
    public static Sprite cardSprite;
    public static Sprite cardsBgSprite;
    public static Sprite coinSprite;
    public static Sprite bonusSprite;
    public static Sprite numbersBgSprite;

    /**
     * Wrapped text shared by several screens. setState and showText replace it on each change, so
     * it always holds the text of whatever screen set it last, and paint reads it line by line.
     */
    public static TextBox messageLines;

    /**
     * Five pause-menu buttons, built when the sound prompt closes because their size depends on
     * the chosen language.
     */
    private Rect[] menuRects;
    /**
     * Upper and lower arrow boxes of the help list, set with the list geometry in tickSlide.
     */
    private Rect[] bonusRects = new Rect[2];
    /**
     * bonusBoxA is centred on centerY, where non-play screens put the first reel image, and
     * bonusBoxB on paylineCenter, the play layout's centre; both are about 3/32 narrower and
     * shorter than the reel image.
     */
    private Rect bonusBoxA;
    private Rect bonusBoxB;
    /**
     * messageBox is the caption plate area used by drawMessage, and textBox is the text area
     * inside it below a title line.
     */
    public static Rect messageBox;
    private static Rect textBox;

    /**
     * Captions are read from the loaded text table in setState(0, 4), after the language is set,
     * and stay null before that.
     */
    private String captionBet;
    private String captionMax;
    private String captionSoundOn;
    private String captionSoundOff;
    private String captionPress;
    private String captionLines0;
    private String captionLines2;
    private String captionTop;
    private String captionBottom;
    public static String helpTitle;
    public static String helpText;
    public static String rulesLabel;
    public static String prizeLabelA;
    public static String prizeLabelB;
    public static String prizeLabelC;
    public static String rulesHeader;
    public static String prizeLabelD;
    public static String prizeLabelE;
    public static String prizeLabelF;
    public static String footerLabel;
    public static String symbolLabel;
    public static String symbolLabelB;
    public static String bonusLabel;
    public static String creditLabel;
    public static String betLabel;
    public static String bonusLabelB;
    public static String descriptionLabel;
    public static String hintLabel;
    public static String anyLabel;
    public static String statusLabel;
    /**
     * Pause-menu labels in menu order; slot 1 holds the sound caption, which enableSound and
     * disableSound swap.
     */
    private String[] menuLabels;
    private String captionStart;
    private static String captionBonus;
    private String captionPlay;

    /**
     * mode 0 is the start-up sequence and mode 1 everything after the sound prompt; subMode
     * selects the screen inside it. Both are written together by setState, pause and resetToMain.
     */
    private static int mode;
    private static int subMode;

    /**
     * Focused pause-menu item, 0 to 4; tickSlide reads this, not pendingChoice, to pick the next
     * screen.
     */
    private int focusIndex = 0;
    /**
     * Cursor bob: bobOffset swings between -2 and 2 times bobStep, one step per two bobCursor
     * calls, with bobDir giving the current direction.
     */
    private int bobDir;
    private int bobOffset;
    private int bobStep;
    private int bobCounter = 0;
    /**
     * Help list scroll in pixels; scrollMax is the text height minus the list height and is
     * negative for short text, which blocks scrolling down.
     */
    private int scrollOffset = 0;
    private int scrollMax = 0;
    /**
     * Left corner panel x and the lift of both corner panels above the bottom edge, fixed in the
     * layout step.
     */
    private static int panelX = 0;
    private static int panelOffsetY = 0;
    /**
     * Help list geometry from tickSlide: listY is the list top and listHeight its visible height
     * between the arrows, while listBottom keeps the box height it came from. tickerHeight is the
     * height of the about screen's image-and-text block.
     */
    private int listY;
    private int listBottom;
    private int listHeight;
    private int tickerHeight;
    /**
     * Shared by two countdowns: the delay started by startRoundDelay before the round-over screen,
     * and the step timer of that screen's reveal. It is also saved and restored with the game.
     */
    private static int delayTimer = 0;
    /**
     * Reveal progress of the round-over screen: bonusStage 0 to 3 gates what paint shows, and
     * bonusStep 0 to 6 picks the sprite frames during stage 1.
     */
    private int bonusStage = 0;
    private int bonusStep = 0;
    /**
     * Layout values from the layout step. reelStart and reelEnd are the tops of the two reel
     * images in play and on the round-over screen, reelTop and reelBottom on the other screens;
     * the centre, payline and text values derive from them.
     */
    public static int reelBgWidth = 0;
    public static int reelBgY = 0;
    public static int reelWidth = 0;
    private static int reelBgHeight = 0;
    private static int reelBgTop = 0;
    private static int reelBgTopB = 0;
    public static int reelAreaTop = 0;
    private int reelTop = 0;
    private int reelBottom = 0;
    public static int reelStart = 0;
    public static int reelEnd = 0;
    private int centerY = 0;
    private int centerYB = 0;
    public static int paylineCenter = 0;
    private int paylineY = 0;
    private int textY = 0;
    /**
     * Set when width divided by height is at most 0.605, a tall screen, or for a few exact sizes;
     * in play it moves the reels down to reelTop and shows the highlight band above them.
     */
    public static boolean wideScreen = false;
    /**
     * Horizontal offset added to most screen content. A slide in sets it to the screen width, off
     * to the right, and tickSlide snaps it to 0 at the end; a slide out leaves it at slideTarget.
     * The pay table moves it by slideStep per tick.
     */
    public static int screenOffsetX = 0;
    /** Pay table scroll speed from a drag, in pixels a tick. */
    public static int scrollVelocity = 0;
    /**
     * True while a finger drag that started on the open pay table goes on; tick then applies
     * velocity once per tick instead of letting it decay.
     */
    private static boolean dragging = false;
    /**
     * Both are set on first use by the slide methods: slideStep is a third of the width and
     * slideTarget minus four thirds of it, e.g. a 240-wide screen gives 80 and -320.
     */
    public static int slideStep = 0;
    public static int slideTarget = 0;
    /**
     * Set for the length of each loading or layout step; while set, tick does nothing and the help
     * list is not drawn.
     */
    private boolean loading = false;
    /**
     * Set when the round delay runs out; it sends play to the round-over screen, stops the reel
     * and bet timers and hides the right panel.
     */
    public static boolean roundOver = false;
    /**
     * Set by startRoundDelay; while set, play counts delayTimer down instead of running the reel
     * and bet timers, and the wheel captions' left panel is hidden.
     */
    private static boolean delayActive = false;
    /**
     * At most one of the two is set, since each slide method clears the other and pause and resume
     * clear both; while either is set tick only runs tickSlide and all input is dropped.
     */
    public static boolean slidingIn = false;
    public static boolean slidingOut = false;
    /**
     * Time left in the current slide, counted down by delta; a new slide starts only once it is 0
     * or below.
     */
    private static int slideTimer = 0;
    /**
     * Set for German, French and Spanish; it selects the long menu button images both for sizing
     * the menu rectangles and for drawing them.
     */
    private boolean altLabels = false;
    /**
     * Every-other-tick counters of the help screen; resetFlags zeroes them on key or pointer
     * release, so a new press scrolls and repaints at once.
     */
    private int helpRepaintTick = 0;
    private int helpScrollTick = 0;
    /**
     * Pressed-look timers for the left and right corner panels, each started at 50 and counted
     * down by delta at the end of tick.
     */
    private int panelTimer = 0;
    private static int flashTimer = 0;
    private boolean panelFlashOn = false;
    private static boolean rightFlashOn = false;
    /**
     * Language confirmation: fire sets scrollActive with scrollTimer 1, which hides the grid
     * highlight and starts the slide out two ticks later.
     */
    private boolean scrollActive = false;
    private int scrollTimer = 0;
    /**
     * One-shot requests handled by the play tick: pendingSlide starts a slide in, pendingEnd a
     * slide out, pendingBonusOff a tickSlide call in the board substate. Each is cleared as it is
     * handled.
     */
    public static boolean pendingSlide = false;
    public static boolean pendingEnd = false;
    public static boolean pendingBonusOff = false;
    /**
     * Blink clock for the focus outlines: blinkPhase flips every 100 of delta on mode 1 screens,
     * and the outline helpers pick one of two colours from it.
     */
    private static int blinkTimer = 0;
    private static int blinkPhase = 0;
    /**
     * Pause-menu fire delay: holdTimer counts down two ticks while pendingChoice, the pressed
     * item, is drawn in the selected font.
     */
    private int holdTimer = 0;
    private int pendingChoice = -1;
    /**
     * Set after the wheel receives a key or tap; the next play tick clears the machine's request
     * flags, and resetFlags leaves them alone while it is set.
     */
    public static boolean pendingHold = false;
    /**
     * Set by a confirm or back press and read once by tickSlide when the slide out ends; each
     * tickSlide branch clears the flag it acts on.
     */
    private boolean pendingRestart = false;
    private boolean pendingExit = false;
    /**
     * Exit from play to the pause menu: pendingClearTimer starts at 1, so the slide out begins on
     * the next tick with a positive delta.
     */
    private int pendingClearTimer = 0;
    private boolean pendingClear = false;
    /**
     * pendingSpin asks for scrollBar.toggleConfirm. When play is idle it becomes pendingCash with
     * a timer of 1, and the toggle runs once that timer runs out.
     */
    private int pendingBonusTimer = 0;
    public static boolean pendingCash = false;
    public static boolean pendingSpin = false;

    /**
     * Keeps the canvas for pause checks and repaint requests; all other setup is done by tick.
     */
    public GameCore(Screen display) {
        this.display = display;
    }

    /**
     * Advances one frame by delta. Nothing happens while the canvas is paused or a loading step
     * runs; during a slide only tickSlide runs. Otherwise the wheel block, the mode switch, the
     * panel flash timers and a repaint follow in that order.
     */
    public final void tick(long delta) {
        if (display.isPaused()) {
            return;
        }
        if (!loading) {
            // This early return freezes every other timer during slides, so a screen's logic
            // starts only once its slide in has ended.
            if (slidingIn || slidingOut) {
                tickSlide(delta);
                display.repaint();
                return;
            }

            // The wheel's timers and its snap into place run before the mode switch. While the
            // wheel's text slides in (waiting) or out (complete), the return below skips all other
            // play logic for that tick.
            if (mode == 1 && subMode == 0 && bonusWheel.active) {
                // visible flips every 300 of delta, independent of the ready cycle below.
                StageController wheel = bonusWheel;
                wheel.idleTime = (int) (wheel.idleTime - delta);
                if (wheel.idleTime <= 0) {
                    wheel.idleTime = 300;
                    wheel.visible = !wheel.visible;
                }
                // When ready is true, the next phase is set to 150 and the flag flips to false.
                // So the off phase lasts 150 and the on phase lasts 600.
                wheel.idleLimit = (int) (wheel.idleLimit - delta);
                if (wheel.idleLimit <= 0) {
                    if (wheel.ready) {
                        wheel.idleLimit = 150;
                    } else {
                        wheel.idleLimit = 600;
                    }
                    wheel.ready = !wheel.ready;
                }
                // The play branch below calls these three only while the wheel is inactive, so
                // with the wheel active these are their only calls and each still runs once per
                // tick.
                slotMachine.stepDisplayed();
                slotMachine.updateReelFlags();
                slotMachine.tickCardRise();
                if (bonusWheel.waiting || bonusWheel.complete) {
                    if (wheel.waiting) {
                        // The text jumps straight to 0 instead of moving there, so waiting clears
                        // on the same tick.
                        if (wheel.scrollOffset != 0) {
                            wheel.scrollOffset = 0;
                        }
                        if (wheel.scrollOffset == 0) {
                            wheel.waiting = false;
                        }
                    } else if (wheel.complete) {
                        // The text jumps to slideTarget and complete clears at once. nextStage
                        // runs only while the stage is below 25, and activate only when the stage
                        // is then below 24.
                        if (wheel.scrollOffset != slideTarget) {
                            wheel.scrollOffset = slideTarget;
                        }
                        if (wheel.scrollOffset == slideTarget) {
                            wheel.complete = false;
                            if (wheel.stage < 25) {
                                wheel.nextStage();
                                if (wheel.stage < 24) {
                                    wheel.activate();
                                }
                            }
                        }
                    }
                    display.repaint();
                    return;
                }
            }

            // Mode 0 runs the start-up steps in order: load assets, compute the layout, show the
            // title, the language grid and the sound prompt, each change made through setState or
            // a slide out.
            switch (mode) {
                case 0:
                    switch (subMode) {
                        case 0: {
                            // load all fonts, images and sprites
                            loading = true;
                            // The GameAssets arrays are indexed by asset id, not by position in
                            // the request lists; that is why images[35] and sprites[16] are read
                            // after shorter lists of ids.
                            GameAssets.loadFonts(new int[]{0, 1, 2, 3, 4});
                            font = GameAssets.fonts[0];
                            fontSelected = GameAssets.fonts[1];
                            fontBonus = GameAssets.fonts[2];
                            fontTitle = GameAssets.fonts[3];
                            fontSmall = GameAssets.fonts[4];
                            GameAssets.loadImages(new int[]{1, 2, 4, 6, 7, 8, 3, 10, 11, 12, 13, 14, 15, 16, 28, 29, 30, 18, 19, 22,
                                    23, 24, 25, 20, 21, 26, 27, 31, 32, 33, 34, 35});
                            // Static helpers such as drawMessage and the outline methods can only
                            // reach the static fields among these.
                            bonusIcon = GameAssets.images[1];
                            titleImage = GameAssets.images[2];
                            reelBackImage = GameAssets.images[4];
                            lineHighlight = GameAssets.images[3];
                            gameBgImage = GameAssets.images[6];
                            bgImage = GameAssets.images[35];
                            borderImage = GameAssets.images[7];
                            buttonImage = GameAssets.images[8];
                            menuButtonOn = GameAssets.images[10];
                            menuButtonOff = GameAssets.images[11];
                            menuButtonLongOn = GameAssets.images[12];
                            menuButtonLongOff = GameAssets.images[13];
                            panelImage = GameAssets.images[14];
                            panelBackImage = GameAssets.images[15];
                            rightPanelImage = GameAssets.images[16];
                            winImage = GameAssets.images[28];
                            bigWinImage = GameAssets.images[29];
                            jackpotImage = GameAssets.images[30];
                            holdButtonOn = GameAssets.images[18];
                            holdButtonOff = GameAssets.images[19];
                            playButtonOn = GameAssets.images[22];
                            playButtonOff = GameAssets.images[23];
                            takeWinButtonOn = GameAssets.images[24];
                            takeWinButtonOff = GameAssets.images[25];
                            linesButtonOn = GameAssets.images[20];
                            linesButtonOff = GameAssets.images[21];
                            payTableButtonOn = GameAssets.images[26];
                            payTableButtonOff = GameAssets.images[27];
                            bonusDialogImage = GameAssets.images[31];
                            bonusFlash = GameAssets.images[32];
                            bonusButtonImage = GameAssets.images[33];
                            bonusButtonLongImage = GameAssets.images[34];
                            GameAssets.loadSprites(new int[]{0, 1, 2, 3, 5, 8, 13, 12, 14, 9, 10, 11, 6, 7, 16, 15});
                            // Sprites follow the same id indexing; the two grid sprites bound
                            // first are the ones tickSlide releases when the sound prompt closes.
                            languageSprite = GameAssets.sprites[0];
                            languageOffSprite = GameAssets.sprites[1];
                            indicatorSprite = GameAssets.sprites[2];
                            dialogSprite = GameAssets.sprites[3];
                            scrollArrowSprite = GameAssets.sprites[5];
                            symbolSprite = GameAssets.sprites[8];
                            plusButtonSprite = GameAssets.sprites[13];
                            cardsButtonSprite = GameAssets.sprites[12];
                            linesButtonSprite = GameAssets.sprites[14];
                            cardSprite = GameAssets.sprites[9];
                            cardsBgSprite = GameAssets.sprites[11];
                            coinSprite = GameAssets.sprites[7];
                            bonusSprite = GameAssets.sprites[16];
                            numbersBgSprite = GameAssets.sprites[15];
                            // setState starts a slide in, and the layout step runs only after it
                            // ends because tick returns early during slides.
                            setState(0, 1);
                            loading = false;
                            break;
                        }
                        case 1: {
                            // compute the layout for the current screen size
                            loading = true;
                            // Aspect test: 240x400 gives 0.6, so wideScreen is set; 240x320 gives
                            // 0.75, so it is not. The exact sizes below force wideScreen whatever
                            // their ratio, e.g. 360x400 at 0.9.
                            if ((double) Screen.width / Screen.height > 0.605) {
                                wideScreen = false;
                            } else {
                                wideScreen = true;
                            }
                            if (Screen.width == 352 && Screen.height == 416) {
                                wideScreen = true;
                            } else if (Screen.width == 360 && Screen.height == 400) {
                                wideScreen = true;
                            } else if (Screen.width == 480 && Screen.height >= 640 && Screen.height < 800) {
                                wideScreen = true;
                            }
                            reelBgWidth = reelBackImage.getWidth();
                            // reelBgY leaves one and a half panel heights at the bottom; reelTop
                            // leaves room for the highlight band plus a sixteenth of it, e.g. a
                            // 64-pixel band gives 68.
                            reelBgY = Screen.height - panelImage.getHeight() - (panelImage.getHeight() >> 1);
                            reelWidth = reelBackImage.getWidth();
                            reelBgHeight = reelBackImage.getHeight();
                            reelTop = lineHighlight.getHeight() + (lineHighlight.getHeight() >> 4);
                            reelBottom = reelTop + reelBgHeight;
                            // On wideScreen the play reels start at reelTop under the band;
                            // otherwise they start at 0 and the band is not drawn in play.
                            if (wideScreen) {
                                reelStart = reelTop;
                                reelEnd = reelBottom;
                            } else {
                                reelStart = 0;
                                reelEnd = 0 + reelBgHeight;
                            }
                            reelBgTop = reelTop;
                            reelBgTopB = reelStart;
                            // reelAreaTop is the space below reelEnd and textY its middle. Because
                            // reelBgTop equals reelTop, centerYB is about half of reelTop, the
                            // middle of the band; paylineY is likewise about half of reelStart.
                            reelAreaTop = Screen.height - reelEnd;
                            centerY = reelTop + (reelBgHeight >> 1);
                            centerYB = reelTop - (reelBgTop >> 1);
                            paylineCenter = reelStart + (reelBgHeight >> 1);
                            paylineY = reelStart - (reelBgTopB >> 1);
                            textY = reelEnd + (reelAreaTop >> 1);
                            selectedIndex = 0;
                            // gapX splits the width left over by two cells into three equal gaps:
                            // left, middle and right. gapY splits the height left by three cells
                            // into six: two above the first row, one between rows, two below. E.g.
                            // 300 high with 60-pixel cells gives gaps of 20 and rows at 40, 120
                            // and 200 past gridY.
                            int gridX = (Screen.width >> 1) - (reelWidth >> 1);
                            int gridY = reelTop;
                            int gapX = (reelWidth - (languageSprite.getWidth() << 1)) / 3;
                            int gapY = (reelBgHeight - languageSprite.getHeight() * 3) / 6;
                            int index = 0;
                            // Cells are filled in row order, two per row. moveSelection and
                            // GameConstants.languageOrder rely on this index order.
                            for (int row = 0; row < 3; row++) {
                                // Each row advances by one cell height plus one gap; the first row
                                // starts two gaps down.
                                int rowY = gridY + (gapY << 1) + row * (languageSprite.getHeight() + gapY);
                                buttonRects[index] = new Rect(gridX + gapX, rowY, languageSprite.getWidth(),
                                        languageSprite.getHeight());
                                buttonRects[index + 1] = new Rect(gridX + (gapX << 1) + languageSprite.getWidth(), rowY,
                                        languageSprite.getWidth(), languageSprite.getHeight());
                                index += 2;
                            }
                            // Box sides are the reel size less a sixteenth and a thirty-second,
                            // e.g. 240 gives 240 - 15 - 7 = 218.
                            int boxWidth = reelWidth - (reelWidth >> 4) - (reelWidth >> 5);
                            int boxHeight = reelBgHeight - (reelBgHeight >> 4) - (reelBgHeight >> 5);
                            int boxY = centerY - (boxHeight >> 1);
                            int messageY = paylineCenter - (boxHeight >> 1);
                            bonusBoxA = new Rect((Screen.width >> 1) - (boxWidth >> 1), boxY, boxWidth, boxHeight);
                            bonusBoxB = new Rect((Screen.width >> 1) - (boxWidth >> 1), messageY, boxWidth, boxHeight);
                            int messageWidth = reelWidth - (reelWidth >> 5);
                            // True only below all three size tiers 480x800, 360x640 and 320x480.
                            // Such screens get a message box a thirty-second taller, and below 220
                            // pixels high it moves to y 1 and grows by another thirty-second.
                            if ((Screen.width < 480 || Screen.height < 800) && (Screen.width < 360 || Screen.height < 640)
                                    && (Screen.width < 320 || Screen.height < 480)) {
                                if (Screen.width >= 240 && Screen.height >= 320) {
                                    boxHeight += reelBgHeight >> 5;
                                } else {
                                    boxHeight += reelBgHeight >> 5;
                                    if (Screen.height < 220) {
                                        messageY = 1;
                                        boxHeight += reelBgHeight >> 5;
                                    }
                                }
                            }
                            // messageBox is a thirty-second narrower than the reels and centred on
                            // paylineCenter, unless moved up above.
                            messageBox = new Rect((Screen.width >> 1) - (messageWidth >> 1), messageY, messageWidth, boxHeight);
                            int margin = reelWidth >> 5;
                            // textBox sits inside messageBox with half a margin at each side,
                            // about two thirds of a margin at the bottom, and a title line of 1.25
                            // font heights plus the rest of the space above it.
                            int titleSpace = font.getHeight() + (font.getHeight() >> 2);
                            int textWidth = messageWidth - margin;
                            int textHeight = boxHeight - (margin + titleSpace);
                            int textTop = messageBox.getBottom() - (margin - margin / 3) - textHeight;
                            textBox = new Rect((Screen.width >> 1) - (textWidth >> 1), textTop, textWidth, textHeight);
                            // bobStep scales with the short side: width/120 in portrait,
                            // height/160 in landscape, e.g. 240 wide gives 2.
                            bobDir = 1;
                            bobStep = Screen.width / 120;
                            if (Screen.width > Screen.height) {
                                bobStep = Screen.height / 160;
                            }
                            // Shifts bind after + and -, so panelX is (width - reel width + a
                            // quarter panel width) / 2, e.g. (240 - 220 + 16) / 2 = 18.
                            // panelOffsetY lifts both panels by an eighth of their height.
                            panelX = Screen.width - reelBackImage.getWidth() + (panelImage.getWidth() >> 2) >> 1;
                            panelOffsetY = panelImage.getHeight() >> 3;
                            setState(0, 2);
                            loading = false;
                            break;
                        }
                        case 2:
                            // The title waits out pauseTimer, then slides out, and tickSlide moves
                            // on to the language grid.
                            if (pauseTimer > 0) {
                                pauseTimer = (int) (pauseTimer - delta);
                                break;
                            }
                            beginSlideOut();
                            break;
                        case 3:
                            // After fire sets scrollActive with scrollTimer 1, this tick lowers it
                            // to 0 and the next starts the slide out, so the unhighlighted choice
                            // is shown for at least one frame.
                            bobCursor();
                            if (scrollActive) {
                                if (scrollTimer > 0) {
                                    scrollTimer--;
                                } else {
                                    beginSlideOut();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    // Only mode 1 screens blink; the phase decides the colour of the focus
                    // outlines drawn by the button helpers.
                    blinkTimer = (int) (blinkTimer - delta);
                    if (blinkTimer <= 0) {
                        blinkTimer = 100;
                        if (blinkPhase == 0) {
                            blinkPhase = 1;
                        } else {
                            blinkPhase = 0;
                        }
                    }
                    // Runs on every mode 1 screen, the menus included, before the subMode branch.
                    slotMachine.tickDelays(delta);
                    switch (subMode) {
                        case 0: {
                            // Play takes one path per tick in priority order: a pending exit, a
                            // pending scrollBar toggle, the wheel, then normal play. The scrollBar
                            // slide and scroll code after this chain runs whichever path was
                            // taken.
                            if (pendingClear) {
                                pendingClearTimer = (int) (pendingClearTimer - delta);
                                // The exit focuses the first menu item and sets pendingExit, so
                                // tickSlide opens the pause menu when the slide out ends.
                                if (pendingClearTimer <= 0) {
                                    pendingClear = false;
                                    focusIndex = 0;
                                    pendingExit = true;
                                    beginSlideOut();
                                }
                            } else if (pendingCash) {
                                // Deferred from the pendingSpin check below, so the toggle runs on
                                // a later tick than the one that accepted the request.
                                pendingBonusTimer = (int) (pendingBonusTimer - delta);
                                if (pendingBonusTimer <= 0) {
                                    pendingCash = false;
                                    scrollBar.toggleConfirm();
                                }
                            } else if (bonusWheel.active) {
                                // With the wheel active the machine only shows payout cells and
                                // any running win; its own timers and state switch are skipped.
                                bonusWheel.update(delta);
                                slotMachine.tickPayoutCells();
                                if (slotMachine.winShowing) {
                                    slotMachine.update(delta);
                                }
                                // bonusWheel.update runs above before this clearing, so request
                                // flags raised with the wheel press are still set during it;
                                // afterwards each is dropped.
                                if (pendingHold) {
                                    pendingHold = false;
                                    if (slotMachine.pendingEffect) {
                                        slotMachine.pendingEffect = false;
                                    }
                                    if (slotMachine.requestBetUp) {
                                        slotMachine.requestBetUp = false;
                                    }
                                    if (slotMachine.requestLines) {
                                        slotMachine.requestLines = false;
                                    }
                                    if (slotMachine.requestBetDown) {
                                        slotMachine.requestBetDown = false;
                                    }
                                    if (slotMachine.requestInfo) {
                                        slotMachine.requestInfo = false;
                                    }
                                    if (slotMachine.requestDouble) {
                                        slotMachine.requestDouble = false;
                                    }
                                    if (slotMachine.requestHalve) {
                                        slotMachine.requestHalve = false;
                                    }
                                    if (slotMachine.requestGamble) {
                                        slotMachine.requestGamble = false;
                                    }
                                }
                            } else {
                                // Normal play runs only while the scrollBar is not armed; with it
                                // armed only the slide and scroll code below runs.
                                if (!scrollBar.confirmArmed) {
                                    slotMachine.resetFlags();
                                    // The countdown starts at 250 from startRoundDelay. On expiry
                                    // roundOver is set once, the round-over reveal is reset to its
                                    // start, and the slide out ends on the round-over screen
                                    // through tickSlide.
                                    if (delayActive) {
                                        if (delayActive && delayTimer > 0 && (delayTimer = (int) (delayTimer - delta)) <= 0) {
                                            delayTimer = 0;
                                            if (!roundOver) {
                                                roundOver = true;
                                                bonusStep = 0;
                                                bonusStage = 0;
                                                beginSlideOut();
                                            }
                                        }
                                    } else if (!roundOver) {
                                        slotMachine.tickReelStop(delta);
                                        slotMachine.tickBetRepeat(delta);
                                        slotMachine.tickPayoutCells();
                                        if (!slotMachine.winShowing) {
                                            slotMachine.tickBlink(delta);
                                            slotMachine.tickHoldCycle(delta);
                                        }
                                    }
                                    // State 0 only updates and state 1 also counts its result
                                    // delay; state 2 dispatches on substate and freezes while
                                    // reelsLocked is set.
                                    switch (slotMachine.state) {
                                        case 0:
                                            slotMachine.update(delta);
                                            break;
                                        case 1:
                                            slotMachine.tickResultDelay(delta);
                                            slotMachine.update(delta);
                                            break;
                                        case 2:
                                            if (!slotMachine.reelsLocked) {
                                                slotMachine.tickResultDelay(delta);
                                                switch (slotMachine.substate) {
                                                    case 0:
                                                        slotMachine.tickBonusBlink(delta);
                                                        break;
                                                    case 1:
                                                        slotMachine.tickReelFrame(delta);
                                                        break;
                                                    case 2:
                                                        slotMachine.tickWinCount(delta);
                                                        break;
                                                    case 3:
                                                        slotMachine.update(delta);
                                                        break;
                                                    case 4:
                                                        // The win counts down first; the finish step runs
                                                        // only once it reaches 0 and windowDone is set.
                                                        if (slotMachine.winAmount > 0) {
                                                            slotMachine.tickWinCount(delta);
                                                            break;
                                                        }
                                                        if (slotMachine.windowDone) {
                                                            slotMachine.tickFinish(delta);
                                                        }
                                                        break;
                                                    case 5:
                                                        slotMachine.tickBonus(delta);
                                                        break;
                                                    case 6:
                                                        // Board substate: after the board update,
                                                        // pendingBonusOff passes this tick's delta to
                                                        // tickSlide once.
                                                        cellBoard.update(delta);
                                                        if (pendingBonusOff) {
                                                            pendingBonusOff = false;
                                                            tickSlide(delta);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                slotMachine.stepDisplayed();
                                slotMachine.updateReelFlags();
                                slotMachine.tickCardRise();
                                // pendingSpin is honoured only when play is idle: no round over,
                                // no wheel, no finished board, machine state 0 and no toggle
                                // already pending. Otherwise it is dropped.
                                if (pendingSpin) {
                                    pendingSpin = false;
                                    if (!roundOver && !bonusWheel.active && !cellBoard.finished && slotMachine.state == 0
                                            && !pendingCash) {
                                        pendingBonusTimer = 1;
                                        pendingCash = true;
                                    }
                                }
                                // Requests raised elsewhere are run here; pendingSlide is also set
                                // by the scrollBar slide below, so it starts a slide in one tick
                                // after the table has left.
                                if (pendingSlide) {
                                    pendingSlide = false;
                                    beginSlideIn();
                                }
                                if (pendingEnd) {
                                    pendingEnd = false;
                                    beginSlideOut();
                                }
                            }
                            // While armed, the offset steps down to 0 by slideStep and clamps
                            // there. Once disarmed it steps on to slideTarget, and there the table
                            // closes, the overlay hides and a slide in of play is requested. E.g.
                            // width 240 closes over four ticks: 0, -80, -160, -240, -320.
                            BettingPanel scroll = scrollBar;
                            if (scroll.confirmed) {
                                if (scroll.confirmArmed) {
                                    if (screenOffsetX != 0 && (screenOffsetX -= slideStep) < 0) {
                                        screenOffsetX = 0;
                                    }
                                } else if (screenOffsetX != slideTarget) {
                                    if ((screenOffsetX -= slideStep) < slideTarget) {
                                        screenOffsetX = slideTarget;
                                    }
                                    if (screenOffsetX == slideTarget) {
                                        scroll.confirmed = false;
                                        slotMachine.overlayHidden = true;
                                        pendingSlide = true;
                                    }
                                }
                            }
                            if (scroll.confirmArmed) {
                                // Held up or down scrolls the open table one font line per tick,
                                // clamped to 0 and scrollMax.
                                if ((KeyInput.isActionHeld(1) || KeyInput.isKeyHeld(50)) && scroll.scrollPos > 0) {
                                    scroll.scrollPos -= font.getHeight();
                                    if (scroll.scrollPos < 0) {
                                        scroll.scrollPos = 0;
                                    }
                                }
                                if ((KeyInput.isActionHeld(2) || KeyInput.isKeyHeld(56)) && scroll.scrollPos < scroll.scrollMax) {
                                    scroll.scrollPos += font.getHeight();
                                    if (scroll.scrollPos > scroll.scrollMax) {
                                        scroll.scrollPos = scroll.scrollMax;
                                    }
                                }
                            }
                            // Inertial scrolling after a drag (moved from 025's game screen): each tick
                            // takes a 64th of the screen height off the velocity.
                            if (scroll.confirmArmed) {
                                // While dragging, each tick applies the movement gathered since
                                // the last tick and zeroes it. After release the remainder decays:
                                // with 20 on a 320-pixel screen the list moves 20, 15, 10 and 5,
                                // then stops. Reaching either end zeroes it at once.
                                if (scrollVelocity < 0) {
                                    if (scroll.scrollPos > 0) {
                                        scroll.scrollPos += scrollVelocity;
                                        if (scroll.scrollPos <= 0) {
                                            scroll.scrollPos = 0;
                                            scrollVelocity = 0;
                                        } else if (dragging || (scrollVelocity += Screen.height >> 6) > 0) {
                                            scrollVelocity = 0;
                                        }
                                    } else {
                                        scrollVelocity = 0;
                                    }
                                }
                                if (scrollVelocity > 0) {
                                    if (scroll.scrollPos < scroll.scrollMax) {
                                        scroll.scrollPos += scrollVelocity;
                                        if (scroll.scrollPos >= scroll.scrollMax) {
                                            scroll.scrollPos = scroll.scrollMax;
                                        } else if (!dragging && (scrollVelocity -= Screen.height >> 6) >= 0) {
                                            // The decayed velocity is kept for the next tick.
                                            break;
                                        }
                                    }
                                    scrollVelocity = 0;
                                }
                            }
                            break;
                        }
                        case 1:
                            // Reveal timing: stage 0 lasts 250 from setState, stage 1 lasts 500,
                            // stage 2 another 250, and stage 3 stays. A fire press sets stage 3
                            // directly.
                            if (bonusStage < 3) {
                                if ((delayTimer = (int) (delayTimer - delta)) <= 0) {
                                    delayTimer = 250;
                                    bonusStage++;
                                    if (bonusStage == 1) {
                                        delayTimer = 500;
                                    }
                                }
                                // bonusStep rises once per tick in stage 1 from its second tick
                                // on, because the tick that enters stage 1 leaves delayTimer at
                                // exactly 500; it stops at 6.
                                if (bonusStage == 1 && delayTimer < 500 && bonusStep < 6) {
                                    bonusStep++;
                                }
                            }
                            slotMachine.stepDisplayed();
                            break;
                        case 2:
                            // The menu bob runs every tick; fire sets holdTimer to 2, so the
                            // chosen item is drawn selected for two ticks before it acts.
                            bobCursor();
                            if (holdTimer > 0) {
                                holdTimer--;
                                if (holdTimer <= 0) {
                                    // Items 0, 2, 3 and 4 slide out, and tickSlide reads
                                    // focusIndex to pick resume, restart confirmation, help or
                                    // about. Item 1 toggles sound at once, saves it, and restarts
                                    // menu music when turning it on.
                                    switch (pendingChoice) {
                                        case 0:
                                            beginSlideOut();
                                            break;
                                        case 1:
                                            SaveData.soundOn = !SaveData.soundOn;
                                            SaveData.save();
                                            if (SaveData.soundOn) {
                                                enableSound();
                                                Screen.notifier.stopAll();
                                                Screen.notifier.play(0, -1);
                                                break;
                                            }
                                            disableSound();
                                            break;
                                        case 2:
                                            beginSlideOut();
                                            break;
                                        case 3:
                                            beginSlideOut();
                                            break;
                                        case 4:
                                            beginSlideOut();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The break skips the clearing below, so pendingChoice stays set
                                // on the tick the action fired and is cleared on the next one.
                                break;
                            }
                            if (pendingChoice != -1) {
                                pendingChoice = -1;
                            }
                            break;
                        case 4:
                            // Help scrolling steps on every other tick only. helpScrollTick alternates
                            // between 0 (scroll) and 1 (skip). Each step is one font height,
                            // clamped to 0..scrollMax.
                            if (helpScrollTick < 1) {
                                helpScrollTick++;
                                if ((KeyInput.isActionHeld(1) || KeyInput.isKeyHeld(50)) && scrollOffset > 0) {
                                    scrollOffset -= font.getHeight();
                                    if (scrollOffset < 0) {
                                        scrollOffset = 0;
                                    }
                                }
                                // Down scrolls only while action 2 or key 56 is held and the list
                                // is below scrollMax; a negative scrollMax blocks it entirely.
                                if (!KeyInput.isActionHeld(2) && !KeyInput.isKeyHeld(56) || scrollOffset >= scrollMax) {
                                    break;
                                }
                                scrollOffset += font.getHeight();
                                if (scrollOffset > scrollMax) {
                                    scrollOffset = scrollMax;
                                }
                                break;
                            }
                            helpScrollTick = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // These timers keep the pressed panel images showing for 50 of delta after a press, on
            // every screen.
            if (panelFlashOn) {
                panelTimer = (int) (panelTimer - delta);
                if (panelTimer <= 0) {
                    panelFlashOn = false;
                }
            }
            if (rightFlashOn && (flashTimer = (int) (flashTimer - delta)) <= 0) {
                rightFlashOn = false;
            }
            // On the help screen a repaint is requested only on every other tick. The early return
            // skips it when helpRepaintTick was already 1.
            if (mode == 1 && subMode == 4) {
                if (helpRepaintTick >= 1) {
                    helpRepaintTick = 0;
                    return;
                }
                helpRepaintTick++;
            }
            display.repaint();
        }
    }

    /**
     * Moves bobOffset by bobStep on every second call and turns at the limits; e.g. step 2 walks
     * 2, 4, turn, 2, 0, -2, -4, turn.
     */
    private void bobCursor() {
        bobCounter++;
        if (bobCounter > 1) {
            bobCounter = 0;
            if (bobDir > 0) {
                bobOffset += bobStep;
                if (bobOffset >= bobStep << 1) {
                    bobDir = -1;
                    return;
                }
            } else {
                bobOffset -= bobStep;
                if (bobOffset <= -(bobStep << 1)) {
                    bobDir = 1;
                }
            }
        }
    }

    /**
     * Arms the 250 countdown that play's delay branch turns into roundOver.
     */
    public static void startRoundDelay() {
        delayTimer = 250;
        delayActive = true;
    }

    /**
     * Draws in three passes: background and reel frames, then the current screen's content shifted
     * by screenOffsetX, then the corner panels, which do not move with slides.
     */
    public final void paint(Graphics graphics) {
        if (reelBackImage != null) {
            graphics.setColor(589889);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            // && binds tighter than ||, so frames are drawn on every mode 1 screen and in mode 0
            // except the loading and layout steps; the null check covers paints before assets
            // exist.
            if (mode != 0 || subMode != 0 && subMode != 1) {
                boolean inGame = false;
                if (mode == 1 && (subMode == 0 || subMode == 1)) {
                    inGame = true;
                }
                if (inGame) {
                    // Anchor 17 is Graphics.TOP | HCENTER, so the two reel images are centred on
                    // the screen with their tops at reelStart and reelEnd.
                    graphics.drawImage(reelBackImage, Screen.width >> 1, reelStart, 17);
                    graphics.drawImage(reelBackImage, Screen.width >> 1, reelEnd, 17);
                    if (wideScreen) {
                        int lineY = paylineY - (lineHighlight.getHeight() >> 1) - (lineHighlight.getHeight() >> 5);
                        graphics.drawImage(lineHighlight, Screen.width >> 1, lineY, 17);
                    }
                } else {
                    // All screens other than play and the round-over screen use reelTop and
                    // reelBottom, with the band centred on centerYB above the reels.
                    graphics.drawImage(reelBackImage, Screen.width >> 1, reelTop, 17);
                    graphics.drawImage(reelBackImage, Screen.width >> 1, reelBottom, 17);
                    int lineY = centerYB - (lineHighlight.getHeight() >> 1) - (lineHighlight.getHeight() >> 5);
                    graphics.drawImage(lineHighlight, Screen.width >> 1, lineY, 17);
                }
            }
        }
        switch (mode) {
            case 0:
                switch (subMode) {
                    case 2: {
                        // The title image is centred on centerY and moves with slides.
                        int titleY = centerY - (titleImage.getHeight() >> 1);
                        graphics.drawImage(titleImage, screenOffsetX + (Screen.width >> 1), titleY, 17);
                        break;
                    }
                    case 3:
                        // Every cell is drawn; the selected one uses the highlighted sprite unless
                        // the choice is already confirmed. GameConstants.languageOrder maps the
                        // cell index to a sprite frame.
                        for (int item = 0; item < 6; item++) {
                            if (!scrollActive && item == selectedIndex) {
                                languageSprite.setFrame(GameConstants.languageOrder[item]);
                                languageSprite.setPosition(screenOffsetX + buttonRects[item].x, buttonRects[item].y);
                                languageSprite.paint(graphics);
                            } else {
                                languageOffSprite.setFrame(GameConstants.languageOrder[item]);
                                languageOffSprite.setPosition(screenOffsetX + buttonRects[item].x, buttonRects[item].y);
                                languageOffSprite.paint(graphics);
                            }
                        }
                        break;
                    case 4: {
                        // Lines stack one font height apart, centred as a block on centerY, e.g.
                        // three 12-pixel lines start at centerY - 18.
                        int textHeight = font.getHeight() * messageLines.getLineCount();
                        int lineY = centerY - (textHeight >> 1);
                        if (messageLines.getLineCount() > 0) {
                            for (int line = 0; line < messageLines.getLineCount(); line++) {
                                font.drawChars(graphics, messageLines.getLine(line).toCharArray(), screenOffsetX + (Screen.width >> 1),
                                        lineY, 17);
                                lineY += font.getHeight();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 1:
                // The machine is hidden while the pay table, scrollBar.confirmed, covers play.
                if (subMode == 0 && !scrollBar.confirmed) {
                    slotMachine.paint(graphics);
                }
                switch (subMode) {
                    case 0: {
                        if (bonusWheel.active) {
                            StageController wheel = bonusWheel;
                            // Wheel captions follow both the screen offset and the wheel's own
                            // scrollOffset, so they slide separately from the machine.
                            int textX = screenOffsetX + wheel.scrollOffset + (Screen.width >> 1);
                            int boxCenterY = textBox.getCenterY();
                            switch (wheel.stage) {
                                case 1:
                                    drawMessage(graphics, captionBonus, false);
                                    if (messageLines != null) {
                                        // Stage 1 stacks the text above bonusIcon, which is
                                        // centred on textBox's centre; the stages listed below
                                        // centre the text alone, and other stages show no caption.
                                        int lineY = boxCenterY - (messageLines.getHeight() >> 1) - (bonusIcon.getHeight() >> 1)
                                                - font.getHeight();
                                        if (messageLines.getLineCount() > 0) {
                                            for (int line = 0; line < messageLines.getLineCount(); line++) {
                                                font.drawChars(graphics, messageLines.getLine(line).toCharArray(), textX,
                                                        lineY + line * font.getHeight(), 17);
                                            }
                                        }
                                        graphics.drawImage(bonusIcon, textX, boxCenterY - (bonusIcon.getHeight() >> 1), 17);
                                    }
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 7:
                                case 8:
                                case 10:
                                case 11:
                                case 17:
                                case 18:
                                case 19:
                                case 22:
                                    drawMessage(graphics, captionBonus, false);
                                    if (messageLines != null) {
                                        int lineY = boxCenterY - (messageLines.getHeight() >> 1);
                                        if (messageLines.getLineCount() > 0) {
                                            for (int line = 0; line < messageLines.getLineCount(); line++) {
                                                font.drawChars(graphics, messageLines.getLine(line).toCharArray(), textX,
                                                        lineY + line * font.getHeight(), 17);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Layers drawn per wheel stage; stages without a case draw none.
                            switch (wheel.stage) {
                                case 2:
                                    StageController.paintAll(graphics, 4);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    StageController.paintAll(graphics, 1);
                                    StageController.paintLayer(graphics, 1, true, false);
                                    break;
                                case 6:
                                    StageController.paintLayer(graphics, 1, false, true);
                                    break;
                                case 7:
                                case 8:
                                    StageController.paintAll(graphics, 2);
                                    StageController.paintLayer(graphics, 2, true, false);
                                    break;
                                case 9:
                                    StageController.paintLayer(graphics, 2, false, true);
                                    break;
                                case 10:
                                    StageController.paintAll(graphics, 3);
                                    break;
                                case 11:
                                    StageController.paintLayer(graphics, 5, true, false);
                                    break;
                                case 12:
                                    StageController.paintLayer(graphics, 5, true, false);
                                    break;
                                case 17:
                                    StageController.paintAll(graphics, 0);
                                    break;
                                case 18:
                                    StageController.paintLayer(graphics, 0, true, false);
                                    break;
                                case 19:
                                    StageController.paintLayer(graphics, 4, true, false);
                                    break;
                                case 20:
                                    StageController.paintLayer(graphics, 4, false, true);
                                    break;
                                case 21:
                                    StageController.paintLayer(graphics, 0, false, true);
                                    break;
                                case 22:
                                    StageController.paintAll(graphics, 0);
                                    StageController.paintLayer(graphics, 3, true, false);
                                    break;
                                case 23:
                                    StageController.paintLayer(graphics, 3, false, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The focus outline shows only when play accepts input and nothing covers
                        // or moves it. Each menuIndex draws the helper that fits its control's
                        // shape, centred on that control's area.
                        if (!slidingIn && !slidingOut && !bonusWheel.waiting && !bonusWheel.complete
                                && (!scrollBar.confirmed && !cellBoard.finished) && slotMachine.inputEnabled) {
                            switch (slotMachine.menuIndex) {
                                case 0:
                                    drawRoundButton(graphics, screenOffsetX + slotMachine.startArea.getCenterX(),
                                            slotMachine.startArea.getCenterY(), playButtonOn, false);
                                    break;
                                case 1:
                                    drawRoundButton(graphics, screenOffsetX + slotMachine.betArea.getCenterX(),
                                            slotMachine.betArea.getCenterY(), linesButtonOn, false);
                                    break;
                                case 2:
                                    drawCircleButton(graphics, screenOffsetX + slotMachine.nudgeRightArea.getCenterX(),
                                            slotMachine.nudgeRightArea.getCenterY(), plusButtonSprite);
                                    break;
                                case 3:
                                    drawCircleButton(graphics, screenOffsetX + slotMachine.nudgeLeftArea.getCenterX(),
                                            slotMachine.nudgeLeftArea.getCenterY(), plusButtonSprite);
                                    break;
                                case 4:
                                    drawRoundButton(graphics, screenOffsetX + slotMachine.collectArea.getCenterX(),
                                            slotMachine.collectArea.getCenterY(), takeWinButtonOn, false);
                                    break;
                                case 5:
                                    drawRectButton(graphics, screenOffsetX + slotMachine.gambleHighArea.getCenterX(),
                                            slotMachine.gambleHighArea.getCenterY(), cardsButtonSprite);
                                    break;
                                case 6:
                                    drawRectButton(graphics, screenOffsetX + slotMachine.gambleLowArea.getCenterX(),
                                            slotMachine.gambleLowArea.getCenterY(), cardsButtonSprite);
                                    break;
                                case 10:
                                    drawRoundButton(graphics, screenOffsetX + slotMachine.payTableArea.getCenterX(),
                                            slotMachine.payTableArea.getCenterY(), payTableButtonOn, true);
                                    break;
                                default:
                                    // Reel focus ids are treated as a contiguous ascending run in
                                    // GameConstants.holdMenuIds. The id minus the first id indexes
                                    // reelButtons.
                                    if (slotMachine.menuIndex >= GameConstants.holdMenuIds[0]
                                            && slotMachine.menuIndex <= GameConstants.holdMenuIds[GameConstants.holdMenuIds.length - 1]) {
                                        int reel = slotMachine.menuIndex - GameConstants.holdMenuIds[0];
                                        drawRoundButton(graphics, screenOffsetX + slotMachine.holdButtonAreas[reel].getCenterX(),
                                                slotMachine.holdButtonAreas[reel].getCenterY(), holdButtonOn, false);
                                    }
                                    break;
                            }
                        }
                        // The pay table takes precedence over a finished board, and neither is
                        // drawn while overlayHidden is set.
                        if (!slotMachine.overlayHidden) {
                            if (scrollBar.confirmed) {
                                scrollBar.paint(graphics);
                            } else if (cellBoard.finished) {
                                cellBoard.paint(graphics);
                            }
                        }
                        // Win marks are centred on markY and on the screen centre shifted by the
                        // wheel's scrollOffset, not screenOffsetX. Anchor 20 is TOP | LEFT, hence
                        // the half-size subtractions; a winTier other than 0, 1 or 2 draws
                        // nothing.
                        if (slotMachine.marksEnabled) {
                            SlotMachine machine = slotMachine;
                            if (machine.marksVisible) {
                                int markX = bonusWheel.scrollOffset + (Screen.width >> 1);
                                int markY = machine.markY;
                                if (machine.winTier == 0) {
                                    graphics.drawImage(winImage, markX - (winImage.getWidth() >> 1), markY - (winImage.getHeight() >> 1),
                                            20);
                                } else if (machine.winTier == 1) {
                                    graphics.drawImage(bigWinImage, markX - (bigWinImage.getWidth() >> 1), markY - (bigWinImage.getHeight() >> 1),
                                            20);
                                } else if (machine.winTier == 2) {
                                    graphics.drawImage(jackpotImage, markX - (jackpotImage.getWidth() >> 1), markY - (jackpotImage.getHeight() >> 1),
                                            20);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        int textX = screenOffsetX + (Screen.width >> 1);
                        // spriteY is a quarter sprite above paylineCenter plus a sixteenth, and
                        // the caption sits one and a quarter sprite heights above that. Below
                        // 240x320 the caption moves down and the message lines up by half a font
                        // height.
                        int spriteY = paylineCenter - (bonusSprite.getHeight() >> 2) + (bonusSprite.getHeight() >> 4);
                        int titleY = spriteY - bonusSprite.getHeight() - (bonusSprite.getHeight() >> 2);
                        int shift = 0;
                        if (Screen.width < 240 || Screen.height < 320) {
                            shift = 0 + (font.getHeight() >> 1);
                        }
                        font.drawChars(graphics, captionPress.toCharArray(), textX, titleY + shift, 17);
                        if (bonusStage >= 2) {
                            int lineY = spriteY + bonusSprite.getHeight();
                            if (messageLines.getLineCount() > 2) {
                                lineY -= font.getHeight() >> 1;
                            }
                            font.drawChars(graphics, messageLines.getLine(0).toCharArray(), textX, lineY - shift, 17);
                            font.drawChars(graphics, messageLines.getLine(1).toCharArray(), textX, lineY + font.getHeight() - shift, 17);
                            if (messageLines.getLineCount() > 2) {
                                font.drawChars(graphics, messageLines.getLine(2).toCharArray(), textX,
                                        lineY + (font.getHeight() << 1) - shift, 17);
                            }
                        }
                        if (bonusStage >= 1) {
                            // bonusStep 0 to 4 shows frame 1 and 5 shows frame 0; 6 adds
                            // bonusFlash, anchor 3 centring it on the point, with frame 5 drawn on
                            // top.
                            if (bonusStep >= 0 && bonusStep <= 4) {
                                bonusSprite.setFrame(1);
                                bonusSprite.setPosition(textX - (bonusSprite.getWidth() >> 1), spriteY - (bonusSprite.getHeight() >> 1));
                                bonusSprite.paint(graphics);
                            } else if (bonusStep <= 5) {
                                bonusSprite.setFrame(0);
                                bonusSprite.setPosition(textX - (bonusSprite.getWidth() >> 1), spriteY - (bonusSprite.getHeight() >> 1));
                                bonusSprite.paint(graphics);
                            } else if (bonusStep == 6) {
                                bonusSprite.setFrame(0);
                                bonusSprite.setPosition(textX - (bonusSprite.getWidth() >> 1), spriteY - (bonusSprite.getHeight() >> 1));
                                bonusSprite.paint(graphics);
                                graphics.drawImage(bonusFlash, textX, spriteY, 3);
                                bonusSprite.setFrame(5);
                                bonusSprite.setPosition(textX - (bonusSprite.getWidth() >> 1), spriteY - (bonusSprite.getHeight() >> 1));
                                bonusSprite.paint(graphics);
                            }
                        }
                        // Stage 3 adds two bonus-font captions centred as a pair on textY, the
                        // middle of the space below the lower reel image.
                        if (bonusStage >= 3) {
                            int lineY = textY - fontBonus.getHeight();
                            fontBonus.drawChars(graphics, captionTop.toCharArray(), textX, lineY, 17);
                            fontBonus.drawChars(graphics, captionBottom.toCharArray(), textX, lineY + fontBonus.getHeight(), 17);
                        }
                        break;
                    }
                    case 2:
                        // Long button images when altLabels is set; labels are centred on each
                        // button and use fontSelected only for the item that is both focused and
                        // pending.
                        for (int item = 0; item < menuRects.length; item++) {
                            if (item == focusIndex) {
                                if (altLabels) {
                                    graphics.drawImage(menuButtonLongOn, screenOffsetX + menuRects[item].x, menuRects[item].y, 20);
                                } else {
                                    graphics.drawImage(menuButtonOn, screenOffsetX + menuRects[item].x, menuRects[item].y, 20);
                                }
                            } else if (altLabels) {
                                graphics.drawImage(menuButtonLongOff, screenOffsetX + menuRects[item].x, menuRects[item].y, 20);
                            } else {
                                graphics.drawImage(menuButtonOff, screenOffsetX + menuRects[item].x, menuRects[item].y, 20);
                            }
                            int labelX = screenOffsetX + menuRects[item].getCenterX();
                            int labelY = menuRects[item].getCenterY() - (font.getHeight() >> 1);
                            boolean singleLine = true;
                            // Spanish item 2 gets a fixed two-line label placed about 3/8 of a
                            // font height above and below the centre. Most size tiers trim that
                            // gap by a sixteenth, while the 240x320 tier instead lifts the second
                            // line by a pixel.
                            if (GameAssets.language.compareTo("es") == 0 && item == 2) {
                                singleLine = false;
                            }
                            if (singleLine) {
                                if (item == focusIndex && item == pendingChoice) {
                                    fontSelected.drawChars(graphics, menuLabels[item].toCharArray(), labelX, labelY, 17);
                                } else {
                                    font.drawChars(graphics, menuLabels[item].toCharArray(), labelX, labelY, 17);
                                }
                            } else {
                                String firstLine = "RESTABLECIMIENTO";
                                String secondLine = "EN PROGRESO";
                                int extra = 0;
                                int halfGap = (fontSelected.getHeight() >> 1) - (fontSelected.getHeight() >> 3);
                                if (Screen.width < 480 || Screen.height < 800) {
                                    if (Screen.width >= 360 && Screen.height >= 640 || Screen.width >= 320 && Screen.height >= 480
                                            || Screen.width < 240 || Screen.height < 320) {
                                        halfGap -= fontSelected.getHeight() >> 4;
                                    } else {
                                        extra = -1;
                                    }
                                }
                                if (item == focusIndex && item == pendingChoice) {
                                    fontSelected.drawChars(graphics, firstLine.toCharArray(), labelX, labelY - halfGap, 17);
                                    fontSelected.drawChars(graphics, secondLine.toCharArray(), labelX, labelY + halfGap + extra, 17);
                                } else {
                                    font.drawChars(graphics, firstLine.toCharArray(), labelX, labelY - halfGap, 17);
                                    font.drawChars(graphics, secondLine.toCharArray(), labelX, labelY + halfGap + extra, 17);
                                }
                            }
                        }
                        break;
                    case 3:
                    case 6: {
                        int textHeight = font.getHeight() * messageLines.getLineCount();
                        int lineY = centerY - (textHeight >> 1);
                        if (messageLines.getLineCount() > 0) {
                            for (int line = 0; line < messageLines.getLineCount(); line++) {
                                font.drawChars(graphics, messageLines.getLine(line).toCharArray(), screenOffsetX + (Screen.width >> 1),
                                        lineY, 17);
                                lineY += font.getHeight();
                            }
                        }
                        break;
                    }
                    case 4:
                        if (!loading) {
                            graphics.setClip(0, listY, Screen.width, listHeight);
                            int lineOffset = fontBonus.getHeight() >> 1;
                            if (messageLines != null) {
                                for (int line = 0; line < messageLines.getLineCount(); line++) {
                                    int lineY = listY + line * fontBonus.getHeight() - scrollOffset + lineOffset;
                                    if (lineY > bonusBoxA.y && lineY + fontBonus.getHeight() < bonusBoxA.getBottom()) {
                                        fontBonus.drawChars(graphics, messageLines.getLine(line).toCharArray(),
                                                screenOffsetX + (Screen.width >> 1), lineY, 17);
                                    }
                                }
                            }
                            // The clip is restored to the full screen before the arrows and panels
                            // are drawn.
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            // Each arrow shows only when the list can move that way: frame 2 at
                            // the upper box, frame 3 at the lower.
                            if (scrollOffset > 0) {
                                scrollArrowSprite.setFrame(2);
                                scrollArrowSprite.setPosition(screenOffsetX + bonusRects[0].x, bonusRects[0].y);
                                scrollArrowSprite.paint(graphics);
                            }
                            if (scrollOffset < scrollMax) {
                                scrollArrowSprite.setFrame(3);
                                scrollArrowSprite.setPosition(screenOffsetX + bonusRects[1].x, bonusRects[1].y);
                                scrollArrowSprite.paint(graphics);
                            }
                        }
                        break;
                    case 5:
                        if (messageLines != null) {
                            // The about block of title image, name and version is centred on
                            // bonusBoxA's centre through tickerHeight. Texts are centred by hand
                            // with measureText because anchor 20 is TOP | LEFT.
                            int imageY = bonusBoxA.getCenterY() - (tickerHeight >> 1);
                            graphics.drawImage(titleImage, screenOffsetX + bonusBoxA.getCenterX() - (titleImage.getWidth() >> 1), imageY,
                                    20);
                            int nameY = bonusBoxA.getCenterY() + (tickerHeight >> 1) - (font.getHeight() << 1);
                            String name = messageLines.getLine(0);
                            font.drawChars(graphics, name.toCharArray(),
                                    screenOffsetX + (Screen.width >> 1) - (font.measureText(name.toCharArray()) >> 1), nameY, 20);
                            int versionY = nameY + (font.getHeight() + (font.getHeight() >> 2));
                            String version = messageLines.getLine(1);
                            fontBonus.drawChars(graphics, version.toCharArray(),
                                    screenOffsetX + (Screen.width >> 1) - (fontBonus.measureText(version.toCharArray()) >> 1),
                                    versionY, 20);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Corner panels: the left one flashes on fire and the right one on the right soft key,
        // matching startPanelFlash and startRightFlash.
        switch (mode) {
            case 0:
                switch (subMode) {
                    case 3:
                        drawLeftPanel(graphics);
                        return;
                    case 4:
                        drawLeftPanel(graphics);
                        drawRightPanel(graphics);
                        return;
                    default:
                        return;
                }
            case 1:
                switch (subMode) {
                    case 0:
                        if (scrollBar.confirmed) {
                            if (scrollBar.confirmArmed) {
                                drawRightPanel(graphics);
                                return;
                            }
                            return;
                        }
                        // During the wheel the left panel shows only for caption stages, and only
                        // when no bonus is running or ending and no round delay is on.
                        if (!slotMachine.bonusActive && !slotMachine.bonusEnding && !delayActive && bonusWheel.active) {
                            switch (bonusWheel.stage) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 7:
                                case 8:
                                case 10:
                                case 11:
                                case 17:
                                case 18:
                                case 19:
                                case 22:
                                    drawLeftPanel(graphics);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The right panel is hidden once roundOver is set.
                        if (!roundOver) {
                            drawRightPanel(graphics);
                            return;
                        }
                        return;
                    case 1:
                        if (roundOver) {
                            drawLeftPanel(graphics);
                        }
                        return;
                    case 2:
                        drawLeftPanel(graphics);
                        drawRightPanel(graphics);
                        return;
                    case 3:
                    case 6:
                        drawLeftPanel(graphics);
                        drawRightPanel(graphics);
                        return;
                    case 4:
                    case 5:
                        drawRightPanel(graphics);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private static void drawCircleButton(Graphics graphics, int x, int y, Sprite sprite) {
        // Ellipse of 7/8 the sprite size, nudged up-left by a thirty-second, plus one pixel below
        // all three size tiers; the colour follows blinkPhase.
        if (blinkPhase == 0) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        int offsetX = -(sprite.getWidth() >> 5);
        int offsetY = -(sprite.getHeight() >> 5);
        int width = sprite.getWidth() - (sprite.getWidth() >> 3);
        int height = sprite.getHeight() - (sprite.getHeight() >> 3);
        if ((Screen.width < 480 || Screen.height < 800) && (Screen.width < 360 || Screen.height < 640)
                && (Screen.width < 320 || Screen.height < 480)) {
            offsetX--;
            offsetY--;
        }
        graphics.drawArc(x - (width >> 1) + offsetX, y - (height >> 1) + offsetY, width, height, 0, 360);
    }

    /**
     * The corner arc is a quarter of the image width, or three sixteenths when smallArc is set.
     * The adjustments below are per-size pixel nudges, with extra ones for playButtonOn and playButtonOff.
     */
    private static void drawRoundButton(Graphics graphics, int x, int y, Image image, boolean smallArc) {
        // E.g. a 64-pixel image gets a 16 arc, or 12 with smallArc. The tiers below are 320x480,
        // 240x320 and smaller, all under 360x640.
        if (blinkPhase == 0) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        int arc;
        if (smallArc) {
            arc = (image.getWidth() >> 3) + (image.getWidth() >> 4);
        } else {
            arc = image.getWidth() >> 2;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int offsetX = 0;
        if ((Screen.width < 480 || Screen.height < 800) && (Screen.width < 360 || Screen.height < 640)) {
            if (Screen.width >= 320 && Screen.height >= 480) {
                if (image == playButtonOn || image == playButtonOff) {
                    width--;
                    offsetX--;
                }
            } else if (Screen.width >= 240 && Screen.height >= 320) {
                offsetX--;
                if (image == playButtonOn || image == playButtonOff) {
                    width--;
                    offsetX++;
                }
            } else {
                offsetX--;
                if (image == playButtonOn || image == playButtonOff) {
                    width++;
                    height++;
                    y--;
                }
            }
        }
        graphics.drawRoundRect(x - (width >> 1) + offsetX, y - (height >> 1), width, height, arc, arc);
    }

    private static void drawRectButton(Graphics graphics, int x, int y, Sprite sprite) {
        // A half-width arc gives a pill outline 7/8 of the sprite size, nudged up-left by a
        // thirty-second, with per-tier pixel trims on screens under 360x640.
        int arc = sprite.getWidth() >> 1;
        int offsetX = -(sprite.getWidth() >> 5);
        int offsetY = -(sprite.getHeight() >> 5);
        int width = sprite.getWidth() - (sprite.getWidth() >> 3);
        int height = sprite.getHeight() - (sprite.getHeight() >> 3);
        if ((Screen.width < 480 || Screen.height < 800) && (Screen.width < 360 || Screen.height < 640)) {
            if (Screen.width >= 320 && Screen.height >= 480) {
                width--;
            } else if (Screen.width >= 240 && Screen.height >= 320) {
                offsetX--;
                offsetY--;
            } else {
                width--;
                height--;
            }
        }
        if (blinkPhase == 0) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        graphics.drawRoundRect(x - (width >> 1) + offsetX, y - (height >> 1) + offsetY, width, height, arc, arc);
    }

    /**
     * Full sprite size lowered by about 5/64 of its height; screens below 360x640 shrink it by
     * tier and lower it further, and the smallest tier also moves it left.
     */
    public static void drawSpriteButton(Graphics graphics, int x, int y, Sprite sprite) {
        int arc = sprite.getWidth() >> 1;
        int offsetX = sprite.getWidth() >> 5;
        int offsetY = (sprite.getHeight() >> 4) + (sprite.getHeight() >> 6);
        int width = sprite.getWidth();
        int height = sprite.getHeight();
        if (Screen.width < 360 || Screen.height < 640) {
            if (Screen.width >= 320 && Screen.height >= 480) {
                width -= sprite.getWidth() >> 3;
                height -= sprite.getHeight() >> 4;
                offsetY += sprite.getHeight() >> 5;
            } else if (Screen.width >= 240 && Screen.height >= 320) {
                width -= (sprite.getWidth() >> 3) + 2;
                height -= sprite.getHeight() >> 3;
                offsetY += sprite.getHeight() >> 4;
            } else {
                width -= sprite.getWidth() >> 3;
                height -= sprite.getHeight() >> 3;
                offsetX -= sprite.getWidth() >> 5;
                offsetY += sprite.getHeight() >> 5;
            }
        }
        if (blinkPhase == 0) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        graphics.drawRoundRect(x - (width >> 1) + offsetX, y - (height >> 1) + offsetY, width, height, arc, arc);
    }

    private void startPanelFlash() {
        // Starts the left panel's pressed look; tick clears it after 50.
        panelTimer = 50;
        panelFlashOn = true;
    }

    private static void startRightFlash() {
        // Starts the right panel's pressed look; tick clears it after 50.
        flashTimer = 50;
        rightFlashOn = true;
    }

    private void drawLeftPanel(Graphics graphics) {
        // panelImage is the pressed look while panelFlashOn is set; frame 9 of indicatorSprite is
        // centred on the panel.
        if (panelFlashOn) {
            graphics.drawImage(panelImage, panelX, Screen.height - panelImage.getHeight() - panelOffsetY, 20);
        } else {
            graphics.drawImage(panelBackImage, panelX, Screen.height - panelBackImage.getHeight() - panelOffsetY, 20);
        }
        indicatorSprite.setFrame(9);
        indicatorSprite.setPosition(panelX + (panelImage.getWidth() >> 1) - (indicatorSprite.getWidth() >> 1),
                Screen.height - (panelImage.getHeight() >> 1) - (indicatorSprite.getHeight() >> 1) - panelOffsetY);
        indicatorSprite.paint(graphics);
    }

    private void drawRightPanel(Graphics graphics) {
        // Indicator frame 5 in mode 0 and on subModes 1, 3 and 6, 10 on the pause menu, 6 on help,
        // about and play with the pay table shown. In play with the pay table closed only
        // rightPanelImage is drawn, with no indicator.
        boolean drawButton = true;
        switch (mode) {
            case 0:
                indicatorSprite.setFrame(5);
                break;
            case 1:
                if (subMode == 0) {
                    if (!scrollBar.confirmed) {
                        drawButton = false;
                        int marginX = panelX >> 2;
                        int marginY = panelOffsetY >> 1;
                        if ((Screen.width < 240 || Screen.height < 320) && Screen.width <= 176) {
                            marginX--;
                        }
                        // rightPanelImage sits a quarter of panelX from the right edge, or at the
                        // reel image's right edge less 9/8 of its width on the listed sizes.
                        int buttonX = Screen.width - rightPanelImage.getWidth() - marginX;
                        boolean alignToReels = false;
                        if (Screen.width == 320 && Screen.height >= 224 && Screen.height <= 240) {
                            rightPanelImage.getWidth();
                            alignToReels = true;
                        } else if (Screen.width == 352 && Screen.height == 416) {
                            rightPanelImage.getWidth();
                            alignToReels = true;
                        } else if (Screen.width == 208 && Screen.height == 208) {
                            rightPanelImage.getWidth();
                            alignToReels = true;
                        } else if (Screen.width == 240 && Screen.height == 260) {
                            rightPanelImage.getWidth();
                            alignToReels = true;
                        } else if (Screen.width == 240 && Screen.height >= 287 && Screen.height <= 308) {
                            rightPanelImage.getWidth();
                            rightPanelImage.getWidth();
                            rightPanelImage.getWidth();
                            if (Screen.height == 300) {
                                rightPanelImage.getWidth();
                            } else if (Screen.height == 287) {
                                rightPanelImage.getWidth();
                            }
                            alignToReels = true;
                        }
                        if (alignToReels) {
                            buttonX = (Screen.width >> 1) + (reelBackImage.getWidth() >> 1) - rightPanelImage.getWidth()
                                    - (rightPanelImage.getWidth() >> 3);
                        }
                        // Clamp: the image never starts right of the reel image's right edge less
                        // 3/4 of its width, e.g. reel edge 230 and a 40-pixel image give at most
                        // 200.
                        if (buttonX > (Screen.width >> 1) + (reelBackImage.getWidth() >> 1) - (rightPanelImage.getWidth() >> 1)
                                - (rightPanelImage.getWidth() >> 2)) {
                            buttonX = (Screen.width >> 1) + (reelBackImage.getWidth() >> 1) - (rightPanelImage.getWidth() >> 1)
                                    - (rightPanelImage.getWidth() >> 2);
                        }
                        // marginY lifts it by half the corner panels' lift.
                        graphics.drawImage(rightPanelImage, buttonX, Screen.height - rightPanelImage.getHeight() - marginY, 20);
                        break;
                    }
                } else {
                    if (subMode == 2) {
                        indicatorSprite.setFrame(10);
                        break;
                    }
                    if (subMode == 6 || subMode == 1 || subMode == 3) {
                        indicatorSprite.setFrame(5);
                        break;
                    }
                }
                indicatorSprite.setFrame(6);
                break;
            default:
                break;
        }
        // The right panel mirrors the left: panelX in from the right edge, same lift, indicator
        // centred on it.
        if (drawButton) {
            if (rightFlashOn) {
                graphics.drawImage(panelImage, Screen.width - panelImage.getWidth() - panelX,
                        Screen.height - panelImage.getHeight() - panelOffsetY, 20);
            } else {
                graphics.drawImage(panelBackImage, Screen.width - panelBackImage.getWidth() - panelX,
                        Screen.height - panelBackImage.getHeight() - panelOffsetY, 20);
            }
            indicatorSprite.setPosition(
                    Screen.width - panelImage.getWidth() - panelX + (panelImage.getWidth() >> 1) - (indicatorSprite.getWidth() >> 1),
                    Screen.height - (panelImage.getHeight() >> 1) - (indicatorSprite.getHeight() >> 1) - panelOffsetY);
            indicatorSprite.paint(graphics);
        }
    }

    private static void beginSlideIn() {
        // Ignored while a slide runs, so a second request within 50 cannot restart it. The new
        // screen starts a full width to the right and jumps to 0 when tickSlide ends the slide.
        if (slideTimer <= 0) {
            if (slideStep == 0) {
                slideStep = Screen.width / 3;
            }
            if (slideTarget == 0) {
                slideTarget = -(Screen.width + Screen.width / 3);
            }
            slideTimer = 50;
            slidingIn = true;
            slidingOut = false;
            screenOffsetX = Screen.width;
            // The nine line timers and lit flags are cleared so no line highlight carries into the
            // new screen.
            for (int line = 0; line < 9; line++) {
                slotMachine.cellTimers[line] = 0;
                slotMachine.lineLit[line] = false;
            }
        }
    }

    private static void beginSlideOut() {
        // Same guard as beginSlideIn; the offset stays where it is until tickSlide jumps it to
        // slideTarget.
        if (slideTimer <= 0) {
            if (slideStep == 0) {
                slideStep = Screen.width / 3;
            }
            slideTimer = 50;
            slidingIn = false;
            slidingOut = true;
        }
    }

    /**
     * Counts slideTimer down; when it ends it either settles a slide in or finishes a slide out
     * and picks the next screen from mode, subMode and the pending flags.
     */
    private void tickSlide(long delta) {
        if (slidingIn) {
            if ((slideTimer = (int) (slideTimer - delta)) <= 0) {
                screenOffsetX = 0;
                slidingIn = false;
                return;
            }
        } else if (slidingOut && (slideTimer = (int) (slideTimer - delta)) <= 0) {
            screenOffsetX = slideTarget;
            slidingOut = false;
            // setState calls below work because slideTimer has just run out, which lets their
            // beginSlideIn start.
            if (mode == 0) {
                if (subMode == 2) {
                    setState(0, 3);
                    return;
                }
                if (subMode == 3) {
                    setState(0, 4);
                    return;
                }
                if (subMode == 4) {
                    // Leaving the sound prompt builds all play-time state: it frees the grid
                    // sprites, lays out help, board, pay table, machine and pause menu, then
                    // restores a save or resets the game.
                    loading = true;
                    GameAssets.releaseSprites(new int[]{0, 1});
                    languageSprite = null;
                    languageOffSprite = null;
                    System.gc();
                    int middle = centerY;
                    // listBottom holds bonusBoxA's height; the list is that height less two arrow
                    // heights, centred on centerY.
                    listBottom = bonusBoxA.height;
                    int arrowHeight = scrollArrowSprite.getHeight();
                    listHeight = listBottom - (arrowHeight << 1);
                    listY = middle - (listHeight >> 1);
                    int gap = scrollArrowSprite.getHeight() >> 2;
                    // Since arrowHeight equals the scrollArrowSprite height, the up arrow's top is one arrow
                    // height plus a quarter-arrow gap above the list. The down arrow starts one
                    // gap below the list.
                    int upY = middle - (listHeight >> 1) - (arrowHeight >> 1) - (scrollArrowSprite.getHeight() >> 1) - gap;
                    int downY = middle + (listHeight >> 1) + (arrowHeight >> 1) - (scrollArrowSprite.getHeight() >> 1) + gap;
                    bonusRects[0] = new Rect((Screen.width >> 1) - (scrollArrowSprite.getWidth() >> 1), upY,
                            scrollArrowSprite.getWidth(), scrollArrowSprite.getHeight());
                    bonusRects[1] = new Rect((Screen.width >> 1) - (scrollArrowSprite.getWidth() >> 1), downY,
                            scrollArrowSprite.getWidth(), scrollArrowSprite.getHeight());
                    // tickerHeight is the title image plus four font lines, the about block
                    // centred by paint.
                    tickerHeight = titleImage.getHeight() + (font.getHeight() << 2);
                    // Board, pay table and machine lay themselves out only now, after the language
                    // and its fonts are fixed.
                    cellBoard.layoutCells();
                    scrollBar.layout();
                    slotMachine.layout();
                    altLabels = false;
                    // German, French and Spanish use the menuButtonLongOn/menuButtonLongOff images.
                    // Their size also sets the menu rectangles, and paint picks the images by the
                    // same flag.
                    if (GameAssets.language.compareTo("de") == 0 || GameAssets.language.compareTo("fr") == 0
                            || GameAssets.language.compareTo("es") == 0) {
                        altLabels = true;
                    }
                    int buttonWidth = menuButtonOn.getWidth();
                    int buttonHeight = menuButtonOn.getHeight();
                    if (altLabels) {
                        buttonWidth = menuButtonLongOn.getWidth();
                        buttonHeight = menuButtonLongOn.getHeight();
                    }
                    // Five buttons with spacing of an eighth of what remains of reelBgHeight,
                    // stacked and centred on bonusBoxA. Shifts bind last, so the offset is (5(h+s)
                    // - s)/2; e.g. 40-pixel buttons and 300 give spacing 12 and a 248 stack
                    // starting 124 above the centre.
                    int spacing = (reelBgHeight - buttonHeight * 5) / 8;
                    int buttonY = bonusBoxA.getCenterY() - (5 * (buttonHeight + spacing) - spacing >> 1);
                    int buttonX = (Screen.width >> 1) - (buttonWidth >> 1);
                    menuRects = new Rect[5];
                    for (int item = 0; item < 5; item++) {
                        menuRects[item] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
                        buttonY += buttonHeight + spacing;
                    }
                    // Field-for-field inverse of saveState; several names differ between the two,
                    // e.g. coinCount is stored as pendingCredit, windowDone as holdReady and
                    // inputEnabled as highlightEnabled.
                    if (SaveData.saved) {
                        slotMachine.credit = SaveData.credit;
                        slotMachine.winAmount = SaveData.winAmount;
                        slotMachine.betPerLine = SaveData.betPerLine;
                        slotMachine.activeLines = SaveData.activeLines;
                        slotMachine.displayedCredit = slotMachine.credit;
                        slotMachine.displayedWin = slotMachine.winAmount;
                        slotMachine.totalBet = slotMachine.activeLines * slotMachine.betPerLine;
                        slotMachine.roundPhase = SaveData.roundPhase;
                        slotMachine.roundStep = SaveData.roundStep;
                        slotMachine.bonusLevel = SaveData.bonusCount;
                        slotMachine.roundCounter = SaveData.roundCounter;
                        slotMachine.roundTimer = SaveData.roundTimer;
                        slotMachine.roundTotal = SaveData.roundTotal;
                        delayTimer = SaveData.delayTimer;
                        slotMachine.roundIndex = SaveData.roundIndex;
                        slotMachine.state = SaveData.state;
                        slotMachine.substate = SaveData.substate;
                        cellBoard.phase = SaveData.boardStage;
                        slotMachine.previousState = SaveData.previousState;
                        slotMachine.menuIndex = SaveData.focusedControl;
                        cellBoard.cursor = SaveData.boardCursor;
                        slotMachine.winTier = SaveData.markIndex;
                        slotMachine.lineIndex = SaveData.lineIndex;
                        slotMachine.lineTimer = SaveData.lineTimer;
                        bonusWheel.stage = SaveData.wheelStage;
                        slotMachine.coinCount = SaveData.pendingCredit;
                        slotMachine.creditStep = SaveData.creditStep;
                        // Restore loops run over the machine's and board's array lengths, while
                        // saveState loops over SaveData's; both must agree.
                        for (int i = 0; i < slotMachine.reelOffsets.length; i++) {
                            slotMachine.reelOffsets[i] = SaveData.reelOffsets[i];
                            slotMachine.reelSpeeds[i] = SaveData.reelSpeeds[i];
                            slotMachine.reelTargets[i] = SaveData.reelTargets[i];
                        }
                        for (int i = 0; i < slotMachine.reelDrops.length; i++) {
                            slotMachine.reelDrops[i] = SaveData.reelPositions[i];
                            slotMachine.reelSpins[i] = SaveData.reelSpins[i];
                            slotMachine.reelHeld[i] = SaveData.reelHeld[i];
                            slotMachine.reelDelays[i] = SaveData.reelDelays[i];
                            slotMachine.reelStates[i] = SaveData.reelStates[i];
                            slotMachine.reelNudges[i] = SaveData.reelNudges[i];
                            slotMachine.reelLocked[i] = SaveData.reelLocked[i];
                            slotMachine.reelTops[i] = SaveData.reelTops[i];
                            slotMachine.reelMiddles[i] = SaveData.reelMiddles[i];
                            slotMachine.reelBottoms[i] = SaveData.reelBottoms[i];
                            slotMachine.reelLast[i] = SaveData.reelLast[i];
                            slotMachine.reelPrevious[i] = SaveData.reelPrevious[i];
                        }
                        for (int i = 0; i < cellBoard.cellTypes.length; i++) {
                            cellBoard.cellTypes[i] = SaveData.cellTypes[i];
                            cellBoard.cellValues[i] = SaveData.cellValues[i];
                            cellBoard.revealed[i] = SaveData.cellsRevealed[i];
                        }
                        for (int i = 0; i < slotMachine.linesHit.length; i++) {
                            slotMachine.linesHit[i] = SaveData.lineWins[i];
                            slotMachine.lineCounts[i] = SaveData.lineCounts[i];
                            slotMachine.lineSymbols[i] = SaveData.lineSymbols[i];
                            slotMachine.linePayouts[i] = SaveData.linePayouts[i];
                            slotMachine.lineLengths[i] = SaveData.lineLengths[i];
                            slotMachine.lineLit[i] = SaveData.lineShown[i];
                            slotMachine.lineMarked[i] = SaveData.lineMarked[i];
                        }
                        bonusWheel.active = SaveData.wheelActive;
                        slotMachine.bonusActive = SaveData.bonusMode;
                        roundOver = SaveData.roundOver;
                        slotMachine.autoSpin = SaveData.autoSpin;
                        slotMachine.autoSpinPending = SaveData.autoSpinPending;
                        delayActive = SaveData.delayActive;
                        slotMachine.bonusEnding = SaveData.bonusEnding;
                        slotMachine.featureUsed = SaveData.featureUsed;
                        slotMachine.featureWon = SaveData.featureWon;
                        slotMachine.featureShown = SaveData.featureShown;
                        slotMachine.featureDone = SaveData.featureDone;
                        slotMachine.jackpotHit = SaveData.jackpotHit;
                        slotMachine.jackpotShown = SaveData.jackpotShown;
                        slotMachine.gambleWon = SaveData.gambleWon;
                        slotMachine.gambleLost = SaveData.gambleLost;
                        slotMachine.gambleActive = SaveData.gambleActive;
                        cellBoard.active = SaveData.boardActive;
                        slotMachine.bonusAwarded = SaveData.bonusAwarded;
                        slotMachine.windowDone = SaveData.holdReady;
                        slotMachine.winShowing = SaveData.winShowing;
                        slotMachine.winPending = SaveData.winPending;
                        slotMachine.winCounted = SaveData.winCounted;
                        cellBoard.timerRunning = SaveData.boardTimerRunning;
                        slotMachine.bonusStarted = SaveData.bonusStarted;
                        cellBoard.finished = SaveData.boardShown;
                        slotMachine.marksEnabled = SaveData.marksEnabled;
                        slotMachine.marksDone = SaveData.marksDone;
                        slotMachine.marksVisible = SaveData.marksVisible;
                        slotMachine.reelsLocked = SaveData.reelsLocked;
                        slotMachine.coinsMoving = SaveData.creditPending;
                        scrollBar.confirmArmed = SaveData.scrollOpen;
                        scrollBar.confirmed = SaveData.scrollVisible;
                        bonusWheel.waiting = SaveData.wheelStopping;
                        bonusWheel.complete = SaveData.wheelStarting;
                        slotMachine.overlayHidden = SaveData.overlayHidden;
                        slotMachine.inputEnabled = SaveData.highlightEnabled;
                        // Coins still moving at save time are credited at once, capped at 9999999,
                        // and the step that waited for them runs: the wheel's next stage, the
                        // board's end, or finishing the spin.
                        if (slotMachine.coinsMoving) {
                            if (slotMachine.coinCount > 0) {
                                if (slotMachine.credit + slotMachine.coinCount > 9999999) {
                                    slotMachine.credit = 9999999;
                                } else {
                                    slotMachine.credit += slotMachine.coinCount;
                                }
                                slotMachine.coinCount = 0;
                                slotMachine.updateCreditSteps();
                                slotMachine.clampBet();
                            }
                            slotMachine.coinsMoving = false;
                            if (bonusWheel.active) {
                                bonusWheel.nextStage();
                            } else if (slotMachine.state == 2) {
                                if (slotMachine.substate == 6) {
                                    CellBoard.endRound();
                                } else if (slotMachine.substate == 3) {
                                    slotMachine.finishSpin();
                                }
                            }
                        }
                        // An active board restarts at phase 0, the cursor-and-pick phase of
                        // handleKey.
                        if (cellBoard.active) {
                            cellBoard.phase = 0;
                        }
                        // A saved round-over restarts the game without resetting the wheel.
                        if (roundOver) {
                            bonusWheel.active = false;
                            restartGame(false);
                        }
                        // The save holds neither the reel symbols nor the machine's own step: the
                        // reels are filled anew and the round goes on as finishSpin leads it
                        // (gamble with a new card, board, bonus games, or idle).
                        for (int pass = 0; pass < 10; pass++) {
                            for (int reel = 0; reel < 3; reel++) {
                                slotMachine.stopReel(reel);
                            }
                        }
                        for (int reel = 0; reel < 3; reel++) {
                            slotMachine.reelDrops[reel] = 0;
                        }
                        // finishSpin runs only when no round end, wheel or board owns the round.
                        if (!roundOver && !bonusWheel.active && !cellBoard.active) {
                            slotMachine.finishSpin();
                        }
                    } else {
                        resetGame();
                    }
                    // A save with the wheel inactive continues in play, or on the round-over
                    // screen with mainMusic played once; any other case resets the wheel and
                    // starts play through resetToMenu.
                    if (SaveData.saved && !bonusWheel.active) {
                        if (roundOver) {
                            setState(1, 1);
                            Screen.notifier.stopAll();
                            Screen.notifier.play(Sounds.mainMusic, 1);
                        } else {
                            showMenu();
                        }
                    } else {
                        bonusWheel.reset();
                        resetToMenu();
                    }
                    loading = false;
                    return;
                }
            } else if (mode == 1) {
                switch (subMode) {
                    case 0:
                        // Play's slide out ends on the round-over screen, the pause menu with menu
                        // music, the next wheel stage, or the pay table or board overlay sliding
                        // in.
                        if (roundOver) {
                            setState(1, 1);
                            return;
                        }
                        if (pendingExit) {
                            pendingExit = false;
                            setState(1, 2);
                            if (SaveData.soundOn) {
                                Screen.notifier.stopAll();
                                Screen.notifier.play(0, -1);
                                return;
                            }
                            break;
                        }
                        // nextStage runs only below stage 25 and activate only below 24 after it,
                        // as in tick's wheel block.
                        if (bonusWheel.active) {
                            if (bonusWheel.stage < 25) {
                                bonusWheel.nextStage();
                                if (bonusWheel.stage < 24) {
                                    bonusWheel.activate();
                                    return;
                                }
                            }
                            break;
                        }
                        // The overlay is shown again and the screen slides back in carrying it.
                        if (scrollBar.confirmed) {
                            slotMachine.overlayHidden = false;
                            beginSlideIn();
                            return;
                        }
                        if (cellBoard.finished) {
                            slotMachine.overlayHidden = false;
                            beginSlideIn();
                            return;
                        }
                        break;
                    case 1:
                        if (pendingRestart) {
                            pendingRestart = false;
                            restartGame(false);
                            return;
                        }
                        break;
                    case 2:
                        if (pendingExit) {
                            pendingExit = false;
                            setState(1, 6);
                            return;
                        }
                        // focusIndex decides: 0 resumes play with bonus or main music, 2, 3 and 4
                        // open the restart confirmation, help and about; 1 never slides out.
                        switch (focusIndex) {
                            case 0:
                                setState(1, 0);
                                if (SaveData.soundOn) {
                                    Screen.notifier.stopAll();
                                    if (slotMachine.bonusActive) {
                                        Screen.notifier.play(Sounds.bonusMusic, -1);
                                    } else {
                                        Screen.notifier.play(Sounds.mainMusic, -1);
                                    }
                                }
                                // A hold in state 2, substate 1 is released on resume.
                                if (slotMachine.state == 2 && slotMachine.substate == 1) {
                                    slotMachine.setHold(false);
                                }
                                // The pay table scroll starts at 0 next time, and the machine's
                                // pause flag clears.
                                scrollBar.scrollPos = 0;
                                slotMachine.paused = false;
                                return;
                            case 2:
                                setState(1, 3);
                                return;
                            case 3:
                                setState(1, 4);
                                return;
                            case 4:
                                setState(1, 5);
                                return;
                            default:
                                return;
                        }
                    case 3:
                        // Restart confirmation: fire restarts and resets the wheel too; back
                        // returns to the menu.
                        if (pendingRestart) {
                            pendingRestart = false;
                            restartGame(true);
                            return;
                        }
                        if (pendingExit) {
                            pendingExit = false;
                            setState(1, 2);
                            return;
                        }
                        break;
                    case 4:
                    case 5:
                        if (pendingExit) {
                            pendingExit = false;
                            setState(1, 2);
                            return;
                        }
                        break;
                    case 6:
                        // Quit confirmation: fire quits through MainApp.quit; back returns to the
                        // menu.
                        if (pendingRestart) {
                            pendingRestart = false;
                            MainApp.quit();
                            return;
                        }
                        if (pendingExit) {
                            pendingExit = false;
                            setState(1, 2);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws the caption plate and its text centred on messageBox. With bottom set and a screen
     * that is not wide, everything moves down by half the space left below the box. Spanish uses
     * bonusButtonLongImage in that placement.
     */
    public static void drawMessage(Graphics graphics, String text, boolean bottom) {
        // Worked shift: bottom on a 320-high screen with a 40 panel and a 200 box gives (320 - 40
        // - 200) / 2 = 40, since >> binds after the subtraction.
        int shift = 0;
        if (bottom) {
            if (!wideScreen) {
                shift = Screen.height - rightPanelImage.getHeight() - messageBox.height >> 1;
            }
        } else if (Screen.height < 220) {
            shift = 0 + (bonusButtonImage.getHeight() >> 2);
        }
        graphics.drawImage(bonusDialogImage, screenOffsetX + messageBox.getCenterX(),
                messageBox.getCenterY() + shift - (bonusDialogImage.getHeight() >> 1), 17);
        int labelX = screenOffsetX + (Screen.width >> 1);
        // The label sits near the plate's top; it takes the shift only below the 360x640 tier, so
        // on larger screens the plate moves but the label does not.
        int labelY = messageBox.getCenterY() - (bonusDialogImage.getHeight() >> 1) - (bonusButtonImage.getHeight() >> 3)
                + ((bonusDialogImage.getHeight() >> 4) + (bonusDialogImage.getHeight() >> 5));
        if ((Screen.width < 480 || Screen.height < 800) && (Screen.width < 360 || Screen.height < 640)) {
            labelY += shift;
        }
        boolean useAlt = false;
        if (bottom && GameAssets.language.compareTo("es") == 0) {
            useAlt = true;
        }
        if (useAlt) {
            graphics.drawImage(bonusButtonLongImage, labelX, labelY - (bonusButtonLongImage.getHeight() >> 1), 17);
        } else {
            graphics.drawImage(bonusButtonImage, labelX, labelY - (bonusButtonImage.getHeight() >> 1), 17);
        }
        font.drawChars(graphics, text.toCharArray(), labelX, labelY - (font.getHeight() >> 1), 17);
    }

    private void resetGame() {
        // Fresh-game defaults: 1000 credit and, unless the wheel is active, 9 lines at 5 for a
        // total bet of 45.
        slotMachine.winAmount = 0;
        if (!bonusWheel.active) {
            slotMachine.activeLines = 9;
            slotMachine.betPerLine = 5;
        }
        slotMachine.totalBet = slotMachine.activeLines * slotMachine.betPerLine;
        slotMachine.credit = 1000;
        slotMachine.displayedWin = slotMachine.winAmount;
        slotMachine.displayedCredit = slotMachine.credit;
        slotMachine.bonusLevel = 0;
        delayTimer = 0;
        slotMachine.roundIndex = 0;
        slotMachine.bonusActive = false;
        cellBoard.active = false;
        cellBoard.finished = false;
        cellBoard.timerRunning = false;
        slotMachine.bonusAwarded = false;
        slotMachine.bonusStarted = false;
        delayActive = false;
        slotMachine.bonusEnding = false;
        slotMachine.jackpotHit = false;
        slotMachine.reelsLocked = false;
        slotMachine.bonusActive = false;
        slotMachine.bonusEnding = false;
        slotMachine.marksVisible = false;
        slotMachine.marksEnabled = false;
        slotMachine.overlayHidden = true;
        slotMachine.coinsMoving = false;
        // reelPrevious starts at -3 for each reel; ten passes of stopReel then refill the reels
        // and the drop and spin counters are zeroed.
        for (int reel = 0; reel < 3; reel++) {
            slotMachine.reelPrevious[reel] = -3;
        }
        slotMachine.autoSpinPending = false;
        slotMachine.autoSpin = false;
        slotMachine.paused = false;
        for (int reel = 0; reel < 3; reel++) {
            slotMachine.reelDrops[reel] = 0;
        }
        for (int pass = 0; pass < 10; pass++) {
            for (int reel = 0; reel < 3; reel++) {
                slotMachine.stopReel(reel);
            }
        }
        for (int reel = 0; reel < 3; reel++) {
            slotMachine.reelDrops[reel] = 0;
            slotMachine.reelSpins[reel] = 0;
        }
        slotMachine.roundTotal = 0;
        for (int line = 0; line < 9; line++) {
            slotMachine.linesHit[line] = false;
        }
        // reset(true) runs last, after every field above is set.
        slotMachine.reset(true);
    }

    public static void resetBlink() {
        // Restarts the blink in phase 0 with a full 100.
        blinkTimer = 100;
        blinkPhase = 0;
    }

    /**
     * Input is dropped during slides. Each screen maps keys to flags and slides; most actions take
     * effect in tickSlide when the slide out ends.
     */
    public final void handleKey(int key) {
        if (!slidingIn && !slidingOut) {
            switch (mode) {
                case 0:
                    switch (subMode) {
                        case 2:
                            // A key press cuts a long title wait to 100 instead of skipping it.
                            if (pauseTimer > 100) {
                                pauseTimer = 100;
                                return;
                            }
                            break;
                        case 3:
                            // Fire, action 5 or key 53 confirms; actions 1 to 4 with keys 50, 56,
                            // 52 and 54 move in the grid in the order passed to moveSelection.
                            if (KeyInput.isFire(key) || KeyInput.isActionHeld(5) || KeyInput.isKeyHeld(53)) {
                                startPanelFlash();
                                if (!scrollActive) {
                                    scrollTimer = 1;
                                    scrollActive = true;
                                }
                                return;
                            }
                            if (KeyInput.isActionHeld(1) || KeyInput.isKeyHeld(50)) {
                                moveSelection(0);
                                return;
                            }
                            if (KeyInput.isActionHeld(2) || KeyInput.isKeyHeld(56)) {
                                moveSelection(1);
                                return;
                            }
                            if (KeyInput.isActionHeld(3) || KeyInput.isKeyHeld(52)) {
                                moveSelection(2);
                                return;
                            }
                            if (KeyInput.isActionHeld(4) || KeyInput.isKeyHeld(54)) {
                                moveSelection(3);
                                return;
                            }
                            break;
                        case 4:
                            // Fire turns sound on and the right soft key turns it off; either
                            // leaves the prompt and flashes its corner panel.
                            if (KeyInput.isFire(key)) {
                                startPanelFlash();
                                enableSound();
                                beginSlideOut();
                                return;
                            }
                            if (KeyInput.isRightSoftKey(key)) {
                                startRightFlash();
                                disableSound();
                                beginSlideOut();
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                    break;
                case 1:
                    switch (subMode) {
                        case 0:
                            // With the pay table shown only the right soft key works, and only
                            // while it is armed.
                            if (scrollBar.confirmed) {
                                BettingPanel scroll = scrollBar;
                                if (scroll.confirmArmed && KeyInput.isRightSoftKey(key)) {
                                    scroll.toggleConfirm();
                                }
                                return;
                            }
                            // Leaving play saves first, so a later restore returns here. Coins in
                            // flight during the wheel are dropped before saving, so the restore
                            // does not advance the wheel stage.
                            if (KeyInput.isRightSoftKey(key)) {
                                if (!roundOver) {
                                    if (slotMachine.coinsMoving && bonusWheel.active) {
                                        slotMachine.coinsMoving = false;
                                    }
                                    saveState();
                                    slotMachine.cancelSpin();
                                    if (!pendingClear) {
                                        pendingClearTimer = 1;
                                        pendingClear = true;
                                    }
                                }
                                return;
                            }
                            // The card board takes all keys while substate 6 runs.
                            if (cellBoard.active && slotMachine.substate == 6) {
                                CellBoard board = cellBoard;
                                if (board.finished) {
                                    if (board.phase == 0) {
                                        if (KeyInput.isActionHeld(1) || KeyInput.isKeyHeld(50)) {
                                            board.moveCursor(0);
                                            return;
                                        }
                                        if (KeyInput.isActionHeld(2) || KeyInput.isKeyHeld(56)) {
                                            board.moveCursor(1);
                                            return;
                                        }
                                        if (KeyInput.isActionHeld(3) || KeyInput.isKeyHeld(52)) {
                                            board.moveCursor(2);
                                            return;
                                        }
                                        if (KeyInput.isActionHeld(4) || KeyInput.isKeyHeld(54)) {
                                            board.moveCursor(3);
                                            return;
                                        }
                                        if (KeyInput.isFire(key) || KeyInput.isActionHeld(5) || KeyInput.isKeyHeld(53)) {
                                            // Type 1 adds the cell value to the win. Type 2 adds
                                            // to the bonus games, which CellBoard.endRound starts
                                            // once the board has slid out. Either way the board
                                            // moves to stage 1 with a 2000 timer.
                                            if (board.cellTypes[board.cursor] == 1) {
                                                slotMachine.winAmount += board.cellValues[board.cursor];
                                            } else if (board.cellTypes[board.cursor] == 2) {
                                                slotMachine.bonusLevel += board.cellValues[board.cursor];
                                                slotMachine.bonusActive = true;
                                            }
                                            board.phase = 1;
                                            board.stateTimer = 2000;
                                            board.timerRunning = true;
                                            return;
                                        }
                                    } else if ((board.phase == 1 || board.phase == 2 || board.phase == 3)
                                            && (KeyInput.isFire(key) || KeyInput.isActionHeld(5) || KeyInput.isKeyHeld(53))) {
                                        // In phases 2 and 3 the first press reveals every hidden
                                        // cell; once all six are shown a press cuts the board
                                        // timer to 100. In phase 1 a press just cuts the timer.
                                        if (board.phase == 2 || board.phase == 3) {
                                            boolean allRevealed = true;
                                            for (int cell = 0; cell < 6; cell++) {
                                                if (!board.revealed[cell]) {
                                                    allRevealed = false;
                                                    break;
                                                }
                                            }
                                            if (allRevealed) {
                                                if (board.stateTimer > 100) {
                                                    board.stateTimer = 100;
                                                    return;
                                                }
                                            } else {
                                                for (int cell = 0; cell < 6; cell++) {
                                                    if (!board.revealed[cell]) {
                                                        board.revealed[cell] = true;
                                                    }
                                                }
                                            }
                                            return;
                                        }
                                        if (board.stateTimer > 100) {
                                            board.stateTimer = 100;
                                        }
                                    }
                                }
                                return;
                            }
                            // Wheel input is ignored while its text slides in or out.
                            if (bonusWheel.active) {
                                // A press goes to the wheel only while its text is not sliding.
                                if (!bonusWheel.waiting && !bonusWheel.complete) {
                                    bonusWheel.press(key);
                                    // The round reads the machine's press flags on its next tick.
                                    pendingHold = true;
                                }
                                return;
                            }
                            // Otherwise the machine handles the key itself.
                            slotMachine.keyPressed(key);
                            return;
                        case 1:
                            // Before stage 3 only fire, action 5 or key 53 skips the reveal to its
                            // end; after that any key restarts the game through tickSlide.
                            if (bonusStage < 3) {
                                if (!KeyInput.isFire(key) && !KeyInput.isActionHeld(5) && !KeyInput.isKeyHeld(53)) {
                                    break;
                                }
                                bonusStage = 3;
                                delayTimer = 0;
                                return;
                            }
                            startPanelFlash();
                            pendingRestart = true;
                            beginSlideOut();
                            return;
                        case 2:
                            if (KeyInput.isRightSoftKey(key)) {
                                startRightFlash();
                                pendingExit = true;
                                beginSlideOut();
                                return;
                            }
                            // A second fire while holdTimer runs is ignored, so the first choice
                            // stands.
                            if (KeyInput.isFire(key) || KeyInput.isActionHeld(5) || KeyInput.isKeyHeld(53)) {
                                startPanelFlash();
                                int choice = focusIndex;
                                if (holdTimer <= 0) {
                                    holdTimer = 2;
                                    pendingChoice = choice;
                                }
                                return;
                            }
                            if (KeyInput.isActionHeld(1) || KeyInput.isKeyHeld(50)) {
                                cycleMenu(0);
                                return;
                            }
                            if (KeyInput.isActionHeld(2) || KeyInput.isKeyHeld(56)) {
                                cycleMenu(1);
                                return;
                            }
                            break;
                        case 3:
                        case 6:
                            // Shared by both confirmation screens: back returns to the menu, and
                            // fire sets pendingRestart, which tickSlide turns into a restart on
                            // screen 3 and a quit on screen 6.
                            if (KeyInput.isRightSoftKey(key)) {
                                startRightFlash();
                                pendingExit = true;
                                beginSlideOut();
                                return;
                            }
                            if (KeyInput.isFire(key)) {
                                startPanelFlash();
                                pendingRestart = true;
                                beginSlideOut();
                                return;
                            }
                            break;
                        case 4:
                            if (KeyInput.isRightSoftKey(key)) {
                                startRightFlash();
                                pendingExit = true;
                                beginSlideOut();
                                return;
                            }
                            break;
                        case 5:
                            if (KeyInput.isRightSoftKey(key)) {
                                startRightFlash();
                                pendingExit = true;
                                beginSlideOut();
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Taps in play (moved from 025's game screen): the pay table's arrows and drag, the card
     * board, the guided round and the machine's buttons.
     */
    public final void pointerPressed(int x, int y) {
        // Pointer input applies to play only and never during slides.
        if (!slidingOut && !slidingIn && mode == 1 && subMode == 0) {
            if (scrollBar.confirmed) {
                if (scrollBar.confirmArmed) {
                    if (scrollBar.upperBounds.contains(x, y)) {
                        // Each arrow tap scrolls by one font line and is clamped to the range 0
                        // to scrollMax.
                        if (scrollBar.scrollPos > 0) {
                            scrollBar.scrollPos -= font.getHeight();
                            if (scrollBar.scrollPos < 0) {
                                scrollBar.scrollPos = 0;
                            }
                        }
                        return;
                    }
                    if (scrollBar.lowerBounds.contains(x, y)) {
                        if (scrollBar.scrollPos < scrollBar.scrollMax) {
                            scrollBar.scrollPos += font.getHeight();
                            if (scrollBar.scrollPos > scrollBar.scrollMax) {
                                scrollBar.scrollPos = scrollBar.scrollMax;
                            }
                        }
                        return;
                    }
                    // A drag starts only on a press inside the pay table itself.
                    if (scrollBar.contains(x, y)) {
                        dragging = true;
                    }
                }
                return;
            }
            // During the card board only the board receives presses.
            if (cellBoard.active && slotMachine.substate == 6) {
                cellBoard.handlePress(x, y);
                return;
            }
            if (bonusWheel.active) {
                if (!bonusWheel.waiting && !bonusWheel.complete) {
                    bonusWheel.handlePointer(x, y);
                    pendingHold = true;
                }
                return;
            }
            slotMachine.pointerPressed(x, y);
        }
    }

    /** Finger movement over the open pay table adds to its scroll velocity, upward positively. */
    public final void pointerDragged(int x, int y) {
        if (!slidingOut && !slidingIn && mode == 1 && subMode == 0) {
            if (scrollBar.confirmArmed && dragging) {
                // Leaving the table ends the drag, but this last step still counts.
                if (!scrollBar.contains(x, y)) {
                    dragging = false;
                }
                // Screen.pointerY keeps the previous y, so the difference accumulates until tick
                // uses it.
                scrollVelocity += Screen.pointerY - y;
                Screen.pointerY = y;
            }
            // While a bet arrow is held, sliding off it cancels the hold.
            if (slotMachine.upHeld && !slotMachine.nudgeRightArea.contains(x, y)) {
                slotMachine.upHeld = false;
            }
            if (slotMachine.downHeld && !slotMachine.nudgeLeftArea.contains(x, y)) {
                slotMachine.downHeld = false;
            }
        }
    }

    /** A release ends a drag and clears what a key release clears. */
    public final void pointerReleased(int x, int y) {
        // With dragging cleared, any velocity gathered so far decays in tick.
        dragging = false;
        resetFlags();
    }

    /**
     * Clears held input after a release: in help it restarts the every-other-tick counters; in
     * play it clears held bet arrows, lit cells and, unless pendingHold is set, the machine's
     * request flags.
     */
    public final void resetFlags() {
        if (mode == 1 && subMode == 4) {
            helpRepaintTick = 0;
            helpScrollTick = 0;
            return;
        }
        if (mode == 1 && subMode == 0) {
            if (scrollBar.confirmArmed) {
                helpRepaintTick = 0;
                helpScrollTick = 0;
            }
            if (slotMachine.upHeld) {
                slotMachine.upHeld = false;
            }
            if (slotMachine.downHeld) {
                slotMachine.downHeld = false;
            }
            if (slotMachine.menuIndex != -1 && slotMachine.bonusActive && !slotMachine.inputEnabled) {
                slotMachine.menuIndex = -1;
            }
            // All 18 cell highlights are cleared on release.
            for (int button = 0; button < 18; button++) {
                if (slotMachine.cellLit[button]) {
                    slotMachine.cellLit[button] = false;
                }
            }
            if (!pendingHold) {
                if (slotMachine.pendingEffect) {
                    slotMachine.pendingEffect = false;
                }
                if (slotMachine.requestBetUp) {
                    slotMachine.requestBetUp = false;
                }
                if (slotMachine.requestLines) {
                    slotMachine.requestLines = false;
                }
                if (slotMachine.requestBetDown) {
                    slotMachine.requestBetDown = false;
                }
                if (slotMachine.requestInfo) {
                    slotMachine.requestInfo = false;
                }
                if (slotMachine.requestDouble) {
                    slotMachine.requestDouble = false;
                }
                if (slotMachine.requestHalve) {
                    slotMachine.requestHalve = false;
                }
                if (slotMachine.requestGamble) {
                    slotMachine.requestGamble = false;
                }
            }
        }
    }

    /**
     * Two columns and three rows: up and down move by 2 within 0 to 5, left and right switch
     * column, and moves off the grid are ignored. E.g. from 3, up gives 1, down 5, left 2, right
     * stays.
     */
    private void moveSelection(int direction) {
        switch (direction) {
            case 0:
                if (selectedIndex >= 2) {
                    selectedIndex -= 2;
                    return;
                }
                break;
            case 1:
                if (selectedIndex <= 3) {
                    selectedIndex += 2;
                    return;
                }
                break;
            case 2:
                if (selectedIndex % 2 == 1) {
                    selectedIndex--;
                    return;
                }
                break;
            case 3:
                if (selectedIndex % 2 == 0) {
                    selectedIndex++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates the saved flag, the notifier and menu slot 1 together; it does not write SaveData by
     * itself.
     */
    private void enableSound() {
        SaveData.soundOn = true;
        Screen.notifier.setEnabled(true);
        menuLabels[1] = captionSoundOn;
    }

    private void disableSound() {
        SaveData.soundOn = false;
        Screen.notifier.setEnabled(false);
        menuLabels[1] = captionSoundOff;
    }

    /**
     * Up wraps from 0 to 4, down from 4 to 0; only the pause menu cycles.
     */
    private void cycleMenu(int direction) {
        switch (mode) {
            case 1:
                if (subMode == 2) {
                    if (direction == 0) {
                        if (focusIndex > 0) {
                            focusIndex--;
                            return;
                        }
                        focusIndex = 4;
                        return;
                    }
                    if (direction == 1) {
                        focusIndex = (focusIndex + 1) % 5;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the save and restarts from the asset-loading step on the next tick.
     */
    public final void resetToMain() {
        SaveData.load();
        mode = 0;
        subMode = 0;
    }

    /**
     * Does nothing in mode 0. Stops sound, closes the pay table, settles moving coins (dropped
     * during the wheel, otherwise credited up to 9999999), saves, and parks play on the pause
     * menu; slides are cancelled in place.
     */
    public final void pause() {
        if (mode != 0) {
            Screen.notifier.stopAll();
            if (scrollBar.confirmArmed || scrollBar.confirmed) {
                scrollBar.confirmArmed = false;
                scrollBar.confirmed = false;
                slotMachine.overlayHidden = true;
                beginSlideIn();
            }
            if (slotMachine.coinsMoving) {
                if (bonusWheel.active) {
                    slotMachine.coinsMoving = false;
                } else if (slotMachine.coinCount > 0) {
                    if (slotMachine.credit + slotMachine.coinCount > 9999999) {
                        slotMachine.credit = 9999999;
                    } else {
                        slotMachine.credit += slotMachine.coinCount;
                    }
                    slotMachine.coinCount = 0;
                    slotMachine.updateCreditSteps();
                    slotMachine.clampBet();
                }
            }
            saveState();
            if (mode == 1 && subMode == 0 && !roundOver) {
                focusIndex = 0;
                mode = 1;
                subMode = 2;
            }
            screenOffsetX = 0;
            slidingIn = false;
            slidingOut = false;
        }
    }

    /**
     * Clears slide state and restarts the current screen's music: bonus or main music in play,
     * none on the round-over screen, menu music elsewhere.
     */
    public final void resume() {
        if (mode != 0) {
            screenOffsetX = 0;
            slidingIn = false;
            slidingOut = false;
            slideTimer = 0;
            if (SaveData.soundOn) {
                Screen.notifier.stopAll();
                if (mode == 1 && (subMode == 0 || subMode == 1)) {
                    if (subMode == 0) {
                        if (slotMachine.bonusActive) {
                            Screen.notifier.play(Sounds.bonusMusic, -1);
                            return;
                        }
                        Screen.notifier.play(Sounds.mainMusic, -1);
                        return;
                    }
                    if (subMode == 1) {
                        return;
                    }
                } else {
                    Screen.notifier.play(0, -1);
                }
            }
        }
    }

    /**
     * Copies every persisted field into SaveData and writes it; keep in step with the restore in
     * tickSlide.
     */
    private static void saveState() {
        SaveData.saved = true;
        SaveData.credit = slotMachine.credit;
        SaveData.winAmount = slotMachine.winAmount;
        SaveData.betPerLine = slotMachine.betPerLine;
        SaveData.activeLines = slotMachine.activeLines;
        SaveData.roundPhase = slotMachine.roundPhase;
        SaveData.roundStep = slotMachine.roundStep;
        SaveData.bonusCount = slotMachine.bonusLevel;
        SaveData.roundCounter = slotMachine.roundCounter;
        SaveData.roundTimer = slotMachine.roundTimer;
        SaveData.roundTotal = slotMachine.roundTotal;
        SaveData.delayTimer = delayTimer;
        SaveData.roundIndex = slotMachine.roundIndex;
        SaveData.state = slotMachine.state;
        SaveData.substate = slotMachine.substate;
        SaveData.boardStage = cellBoard.phase;
        SaveData.previousState = slotMachine.previousState;
        SaveData.focusedControl = slotMachine.menuIndex;
        SaveData.boardCursor = cellBoard.cursor;
        SaveData.markIndex = slotMachine.winTier;
        SaveData.lineIndex = slotMachine.lineIndex;
        SaveData.lineTimer = slotMachine.lineTimer;
        SaveData.wheelStage = bonusWheel.stage;
        SaveData.pendingCredit = slotMachine.coinCount;
        SaveData.creditStep = slotMachine.creditStep;
        for (int i = 0; i < SaveData.reelOffsets.length; i++) {
            SaveData.reelOffsets[i] = slotMachine.reelOffsets[i];
            SaveData.reelSpeeds[i] = slotMachine.reelSpeeds[i];
            SaveData.reelTargets[i] = slotMachine.reelTargets[i];
        }
        for (int i = 0; i < SaveData.reelPositions.length; i++) {
            SaveData.reelPositions[i] = slotMachine.reelDrops[i];
            SaveData.reelSpins[i] = slotMachine.reelSpins[i];
            SaveData.reelHeld[i] = slotMachine.reelHeld[i];
            SaveData.reelDelays[i] = slotMachine.reelDelays[i];
            SaveData.reelStates[i] = slotMachine.reelStates[i];
            SaveData.reelNudges[i] = slotMachine.reelNudges[i];
            SaveData.reelLocked[i] = slotMachine.reelLocked[i];
            SaveData.reelTops[i] = slotMachine.reelTops[i];
            SaveData.reelMiddles[i] = slotMachine.reelMiddles[i];
            SaveData.reelBottoms[i] = slotMachine.reelBottoms[i];
            SaveData.reelLast[i] = slotMachine.reelLast[i];
            SaveData.reelPrevious[i] = slotMachine.reelPrevious[i];
        }
        for (int i = 0; i < SaveData.cellTypes.length; i++) {
            SaveData.cellTypes[i] = cellBoard.cellTypes[i];
            SaveData.cellValues[i] = cellBoard.cellValues[i];
            SaveData.cellsRevealed[i] = cellBoard.revealed[i];
        }
        for (int i = 0; i < SaveData.lineWins.length; i++) {
            SaveData.lineWins[i] = slotMachine.linesHit[i];
            SaveData.lineCounts[i] = slotMachine.lineCounts[i];
            SaveData.lineSymbols[i] = slotMachine.lineSymbols[i];
            SaveData.linePayouts[i] = slotMachine.linePayouts[i];
            SaveData.lineLengths[i] = slotMachine.lineLengths[i];
            SaveData.lineShown[i] = slotMachine.lineLit[i];
            SaveData.lineMarked[i] = slotMachine.lineMarked[i];
        }
        SaveData.wheelActive = bonusWheel.active;
        SaveData.bonusMode = slotMachine.bonusActive;
        SaveData.roundOver = roundOver;
        SaveData.autoSpin = slotMachine.autoSpin;
        SaveData.autoSpinPending = slotMachine.autoSpinPending;
        SaveData.delayActive = delayActive;
        SaveData.bonusEnding = slotMachine.bonusEnding;
        SaveData.featureUsed = slotMachine.featureUsed;
        SaveData.featureWon = slotMachine.featureWon;
        SaveData.featureShown = slotMachine.featureShown;
        SaveData.featureDone = slotMachine.featureDone;
        SaveData.jackpotHit = slotMachine.jackpotHit;
        SaveData.jackpotShown = slotMachine.jackpotShown;
        SaveData.gambleWon = slotMachine.gambleWon;
        SaveData.gambleLost = slotMachine.gambleLost;
        SaveData.gambleActive = slotMachine.gambleActive;
        SaveData.boardActive = cellBoard.active;
        SaveData.bonusAwarded = slotMachine.bonusAwarded;
        SaveData.holdReady = slotMachine.windowDone;
        SaveData.winShowing = slotMachine.winShowing;
        SaveData.winPending = slotMachine.winPending;
        SaveData.winCounted = slotMachine.winCounted;
        SaveData.boardTimerRunning = cellBoard.timerRunning;
        SaveData.bonusStarted = slotMachine.bonusStarted;
        SaveData.boardShown = cellBoard.finished;
        SaveData.marksEnabled = slotMachine.marksEnabled;
        SaveData.marksDone = slotMachine.marksDone;
        SaveData.marksVisible = slotMachine.marksVisible;
        SaveData.reelsLocked = slotMachine.reelsLocked;
        SaveData.creditPending = slotMachine.coinsMoving;
        SaveData.scrollOpen = scrollBar.confirmArmed;
        SaveData.scrollVisible = scrollBar.confirmed;
        SaveData.wheelStopping = bonusWheel.waiting;
        SaveData.wheelStarting = bonusWheel.complete;
        SaveData.overlayHidden = slotMachine.overlayHidden;
        SaveData.highlightEnabled = slotMachine.inputEnabled;
        SaveData.save();
    }

    /**
     * resetWheel is true only from the restart confirmation; the other restarts keep the wheel.
     */
    private void restartGame(boolean resetWheel) {
        resetGame();
        if (resetWheel) {
            bonusWheel.reset();
        }
        resetToMenu();
    }

    /**
     * Machine substate and board phase are set to -1 and roundOver is cleared before play starts.
     */
    private void resetToMenu() {
        slotMachine.state = 0;
        slotMachine.substate = -1;
        cellBoard.phase = -1;
        slotMachine.overlayHidden = true;
        roundOver = false;
        showMenu();
    }

    /**
     * Enters play, mode 1 subMode 0, and restarts the main music when sound is on.
     */
    private void showMenu() {
        setState(1, 0);
        if (SaveData.soundOn) {
            Screen.notifier.stopAll();
            Screen.notifier.play(Sounds.mainMusic, -1);
        }
    }

    /**
     * Switches screen and starts its slide in, then prepares data in two passes: timers and
     * captions first, messageLines second.
     */
    private void setState(int newMode, int newSubMode) {
        mode = newMode;
        subMode = newSubMode;
        beginSlideIn();
        switch (mode) {
            case 0:
                switch (subMode) {
                    case 2:
                        pauseTimer = GameConstants.introDuration;
                        break;
                    case 4:
                        // The text table, GameAssets.sounds[0], must be loaded for the chosen
                        // language before any caption is read; some getText results are not kept.
                        GameAssets.setLanguage(GameConstants.languageCodes[selectedIndex]);
                        GameAssets.loadSound(0);
                        focusIndex = 0;
                        GameAssets.sounds[0].getText(7);
                        captionBet = GameAssets.sounds[0].getText(10);
                        captionMax = GameAssets.sounds[0].getText(8);
                        captionSoundOn = GameAssets.sounds[0].getText(9) + " " + GameAssets.sounds[0].getText(15);
                        captionSoundOff = GameAssets.sounds[0].getText(9) + " " + GameAssets.sounds[0].getText(16);
                        GameAssets.sounds[0].getText(20);
                        captionPress = GameAssets.sounds[0].getText(21);
                        captionStart = GameAssets.sounds[0].getText(24);
                        captionLines0 = GameAssets.sounds[0].getText(58);
                        captionLines2 = GameAssets.sounds[0].getText(59);
                        captionTop = GameAssets.sounds[0].getText(90);
                        captionBottom = GameAssets.sounds[0].getText(91);
                        captionBonus = GameAssets.sounds[0].getText(28);
                        captionPlay = GameAssets.sounds[0].getText(29);
                        helpTitle = GameAssets.sounds[0].getText(61);
                        helpText = GameAssets.sounds[0].getText(62);
                        descriptionLabel = GameAssets.sounds[0].getText(63);
                        rulesLabel = GameAssets.sounds[0].getText(64);
                        rulesHeader = GameAssets.sounds[0].getText(66);
                        footerLabel = GameAssets.sounds[0].getText(66000);
                        symbolLabel = GameAssets.sounds[0].getText(41);
                        symbolLabelB = GameAssets.sounds[0].getText(42);
                        // Screens of at least 240x320 take the other id set for the prize labels;
                        // bonusLabel picks between two ids by size and language.
                        if (Screen.width >= 240 && Screen.height >= 320) {
                            prizeLabelA = GameAssets.sounds[0].getText(39000);
                            prizeLabelB = GameAssets.sounds[0].getText(40000);
                            prizeLabelC = GameAssets.sounds[0].getText(66);
                            prizeLabelD = GameAssets.sounds[0].getText(41000);
                            prizeLabelE = GameAssets.sounds[0].getText(42000);
                            prizeLabelF = GameAssets.sounds[0].getText(43000);
                        } else {
                            prizeLabelA = GameAssets.sounds[0].getText(39);
                            prizeLabelB = GameAssets.sounds[0].getText(40);
                            prizeLabelC = GameAssets.sounds[0].getText(66000);
                            prizeLabelD = GameAssets.sounds[0].getText(41);
                            prizeLabelE = GameAssets.sounds[0].getText(42);
                            prizeLabelF = GameAssets.sounds[0].getText(43);
                        }
                        if (Screen.width >= 480 && Screen.height >= 800) {
                            bonusLabel = GameAssets.sounds[0].getText(68);
                        } else if (Screen.width >= 240 && Screen.height >= 320 && GameAssets.language.compareTo("fr") != 0) {
                            if (GameAssets.language.compareTo("it") == 0) {
                                if (Screen.width >= 360 && Screen.height >= 640) {
                                    bonusLabel = GameAssets.sounds[0].getText(68);
                                } else {
                                    bonusLabel = GameAssets.sounds[0].getText(68000);
                                }
                            } else {
                                bonusLabel = GameAssets.sounds[0].getText(68);
                            }
                        } else {
                            bonusLabel = GameAssets.sounds[0].getText(68000);
                        }
                        creditLabel = GameAssets.sounds[0].getText(38);
                        betLabel = GameAssets.sounds[0].getText(52);
                        bonusLabelB = GameAssets.sounds[0].getText(53);
                        hintLabel = GameAssets.sounds[0].getText(69);
                        anyLabel = "ANY";
                        statusLabel = GameAssets.sounds[0].getText(71);
                        new StringBuffer().append(GameAssets.sounds[0].getText(57)).append(":").toString();
                        GameAssets.sounds[0].getText(56);
                        GameAssets.sounds[0].getText(55);
                        if (SaveData.soundOn) {
                            // Menu order matches focusIndex, with the sound caption in slot 1
                            // reflecting the saved setting.
                            menuLabels = new String[]{captionLines0, captionSoundOn, captionLines2, captionMax, captionBet};
                            break;
                        }
                        menuLabels = new String[]{captionLines0, captionSoundOff, captionLines2, captionMax, captionBet};
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subMode) {
                    case 1:
                        // Starts the round-over reveal at stage 0 for 250.
                        delayTimer = 250;
                        break;
                    case 2:
                        if (pendingChoice != -1) {
                            pendingChoice = -1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        boolean buildHelp = false;
        switch (mode) {
            case 0:
                switch (subMode) {
                    case 4:
                        showText(GameAssets.sounds[0].getText(2));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subMode) {
                    case 0:
                        // Only a wheel in progress gets caption text on entering play, wrapped to
                        // three quarters of bonusBoxB's width.
                        if (bonusWheel.active) {
                            int wrapWidth = bonusBoxB.width - (bonusBoxB.width >> 2);
                            messageLines = new TextBox(font);
                            messageLines.setText(captionPlay, wrapWidth);
                            bonusWheel.showMessage();
                        }
                        break;
                    case 1: {
                        int wrapWidth = bonusBoxB.width - (bonusBoxB.width >> 2);
                        messageLines = new TextBox(font);
                        messageLines.setText(captionStart, wrapWidth);
                        break;
                    }
                    case 3:
                        showText(GameAssets.sounds[0].getText(31));
                        break;
                    case 4:
                        buildHelp = true;
                        break;
                    case 5: {
                        // MIDlet-Name and MIDlet-Version are standard application properties; both
                        // are upper-cased and put on separate lines.
                        String about = ((MIDlet) MainApp.midlet).getAppProperty("MIDlet-Name").toUpperCase() + "\n"
                                + GameAssets.sounds[0].getText(17) + " "
                                + ((MIDlet) MainApp.midlet).getAppProperty("MIDlet-Version").toUpperCase();
                        messageLines = new TextBox(font);
                        messageLines.setText(about, Screen.width);
                        break;
                    }
                    case 6:
                        showText(GameAssets.sounds[0].getText(18));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (buildHelp) {
            // Help text: three sections separated by blank lines, then a legend. Screens of at
            // least 240x320 build it from label pairs by language; smaller ones use the optional
            // texts 44 to 50, with fallbacks for 50 and 47.
            loading = true;
            String text = GameAssets.sounds[0].getText(32) + "\n\n\n";
            text = text + GameAssets.sounds[0].getText(36) + "\n\n\n\n";
            text = text + GameAssets.sounds[0].getText(37) + "\n";
            if (Screen.width >= 240 && Screen.height >= 320) {
                String legend = "";
                if (GameAssets.language.compareTo("de") == 0) {
                    legend = legend + GameAssets.sounds[0].getText(66000) + " = " + GameAssets.sounds[0].getText(66) + "\n";
                    legend = legend + GameAssets.sounds[0].getText(41) + " = " + GameAssets.sounds[0].getText(41000) + "\n";
                    legend = legend + GameAssets.sounds[0].getText(42) + " = " + GameAssets.sounds[0].getText(42000) + "\n";
                } else if (GameAssets.language.compareTo("it") == 0) {
                    legend = legend + GameAssets.sounds[0].getText(41) + " = " + GameAssets.sounds[0].getText(41000) + "\n";
                    legend = legend + GameAssets.sounds[0].getText(42) + " = " + GameAssets.sounds[0].getText(42000) + "\n";
                } else if (GameAssets.language.compareTo("es") == 0) {
                    legend = legend + GameAssets.sounds[0].getText(66000) + " = " + GameAssets.sounds[0].getText(66) + "\n";
                    legend = legend + GameAssets.sounds[0].getText(41) + " = " + GameAssets.sounds[0].getText(41000) + "\n";
                } else if (GameAssets.language.compareTo("br") == 0) {
                    legend = legend + GameAssets.sounds[0].getText(66000) + " = " + GameAssets.sounds[0].getText(66) + "\n";
                    legend = legend + GameAssets.sounds[0].getText(41) + " = " + GameAssets.sounds[0].getText(41000) + "\n";
                }
                if ((Screen.width < 480 || Screen.height < 800) && Screen.width >= 240 && Screen.height >= 320) {
                    if (GameAssets.language.compareTo("fr") == 0) {
                        legend = legend + GameAssets.sounds[0].getText(68000) + " = " + GameAssets.sounds[0].getText(68) + "\n";
                    } else if (GameAssets.language.compareTo("it") == 0 && (Screen.width < 360 || Screen.height < 640)) {
                        legend = legend + GameAssets.sounds[0].getText(68000) + " = " + GameAssets.sounds[0].getText(68) + "\n";
                    }
                }
                if (legend.length() > 0) {
                    text = text + "\n\n" + legend;
                }
            } else {
                String legend = "";
                if (GameAssets.sounds[0].getText(44).length() > 0) {
                    legend = legend + GameAssets.sounds[0].getText(44) + "\n";
                }
                if (GameAssets.sounds[0].getText(45).length() > 0) {
                    legend = legend + GameAssets.sounds[0].getText(45) + "\n";
                }
                if (GameAssets.sounds[0].getText(50).length() > 0) {
                    legend = legend + GameAssets.sounds[0].getText(50) + "\n";
                } else {
                    legend = legend + GameAssets.sounds[0].getText(66000) + " = " + GameAssets.sounds[0].getText(66) + "\n";
                }
                if (GameAssets.sounds[0].getText(46).length() > 0) {
                    legend = legend + GameAssets.sounds[0].getText(46) + "\n";
                }
                if (GameAssets.sounds[0].getText(47).length() > 0) {
                    legend = legend + GameAssets.sounds[0].getText(47) + "\n";
                } else {
                    legend = legend + GameAssets.sounds[0].getText(42) + " = " + GameAssets.sounds[0].getText(42000) + "\n";
                }
                if (GameAssets.sounds[0].getText(48).length() > 0) {
                    legend = legend + GameAssets.sounds[0].getText(48) + "\n";
                }
                if (GameAssets.sounds[0].getText(49).length() > 0) {
                    legend = legend + GameAssets.sounds[0].getText(49) + "\n";
                }
                if (legend.length() > 0) {
                    text = text + "\n\n" + legend;
                }
            }
            int wrapWidth = reelWidth - (reelWidth >> 2);
            messageLines = new TextBox(fontBonus);
            messageLines.setText(text, wrapWidth);
            scrollOffset = 0;
            // E.g. 400 pixels of text in a 240 list gives scrollMax 160.
            scrollMax = messageLines.getHeight() - listHeight;
            loading = false;
        }
    }

    private static void showText(String text) {
        // Wraps to three quarters of the reel width in the regular font, replacing messageLines.
        int wrapWidth = reelWidth - (reelWidth >> 2);
        messageLines = new TextBox(font);
        messageLines.setText(text, wrapWidth);
    }
}
