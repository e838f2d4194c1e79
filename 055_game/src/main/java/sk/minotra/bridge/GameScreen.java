/*
 * Runs every screen of a stick-bridge game on one canvas: resource loading, language choice, sound
 * prompt, main menu, shop, help, about, play, pause and game over. The pair (screen, stage)
 * selects the current state. update advances timers, animation and the play simulation once per
 * tick and then asks for a repaint, paint draws whatever that pair shows, and keyPressed and
 * keyReleased move between states. Every state change goes through setScreen, which applies entry
 * side effects and then prepareStage to wrap the text that stage shows. Layout rectangles are
 * computed once during loading and reused by every painter, and coins, best score, hero and sound
 * choice are persisted through SaveData.
 */
package sk.minotra.bridge;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;
import sk.minotra.SaveData;
import sk.minotra.SoundIds;
import sk.minotra.text.BitmapFont;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.ui.Rect;
import sk.minotra.util.TextWrapper;

/**
 * Screen 0 holds the startup stages: 0 load, 1 layout, 2 timed logo, 3 flag grid, 4 sound prompt,
 * 5 timed splash that ends in menu layout. Screen 1 holds the menu stages: 0 buttons, 1 help, 2
 * about, 3 exit prompt, 4 shop. Screen 2 holds the play stages: 0 running, 1 game over, 2 pause
 * menu, 3 help, 4 quit-to-menu prompt. During play, gameState runs 0 idle, 1 stick growing, 2
 * stick falling, 3 walking, 4 scrolling to the next pillar, 5 falling, 6 ended.
 */
public final class GameScreen implements Screen {
    private GameCanvas canvas;
    private BitmapFont font;
    private BitmapFont smallFont;
    /**
     * Milliseconds left in the timed stages (0,2) and (0,5). setScreen sets it to 3000, update
     * subtracts each tick's delta, and a key press cuts it to 100 so the wait can be skipped.
     */
    private int delayTimer;
    // Flag sprite frame for each language slot
    private static final int[] LANGUAGE_FRAMES = {5, 4, 1, 0, 3, 2};
    /**
     * Parallel to languageRects, LANGUAGE_FRAMES and selectedLanguage. The chosen code goes to
     * Resources.setLanguage when the sound prompt stage is entered.
     */
    private static String[] languageCodes = {"en", "de", "fr", "it", "es", "pt"};
    /**
     * Filled in stage (0,1) as two columns by three rows. Even indices are the left column and odd
     * indices the right, which is the layout moveLanguageSelection assumes.
     */
    private Rect[] languageRects = new Rect[6];
    /**
     * Index 0 to 5 into languageCodes. Up and down move it by 2, left and right by 1 within a row.
     */
    private int selectedLanguage;
    /**
     * Coin price for each hero index, also the index of the shop cell. A price of 0 means the hero
     * counts as owned even when SaveData.unlockedHeroes says otherwise.
     */
    private int[] heroPrices = {0, 25, 75, 150, 250, 375};
    private Image splashImage;
    private Image aboutImage;
    private Image logoImage;
    private Image backgroundImage;
    /**
     * Tiled three times side by side during play at the positions in backgroundX and scrolled at a
     * quarter of scrollSpeed for parallax.
     */
    private Image scrollingBackground;
    private Image perfectMarkImage;
    private Image scoreFrameImage;
    private Image coinImage;
    private Image coinIconImage;
    private Image lockImage;
    private Image titleImage;
    private Image titleHighlightImage;
    private Image buttonHighlightImage;
    private Image shopCursorImage;
    private Image overlayTile;
    /**
     * These three arrays are replaced wholesale in loading stage (0,0). Index i is hero i, pillar
     * type i or scenery type i, matching heroSprites, pillarTypes and sceneryTypes.
     */
    private Image[] heroIcons = new Image[6];
    private Image[] pillarImages = new Image[6];
    private Image[] sceneryImages = new Image[6];
    private Sprite flagSprite;
    private Sprite titleBoxSprite;
    private Sprite panelSprite;
    private Sprite buttonSprite;
    private Sprite checkSprite;
    private Sprite arrowSprite;
    private Sprite[] heroSprites = new Sprite[6];
    private TextWrapper textWrapper;
    private Rect heroRect;
    private Rect coinRect;
    private Rect titleRect;
    private Rect wideTitleRect;
    private Rect dialogRect;
    private Rect wideDialogRect;
    /**
     * Slot 0 is the pillar behind, slot 1 the pillar the stick must reach, and slot 2 the pillar
     * that slides in from the right edge during scrolling. After each scroll the slots shift down
     * by one.
     */
    private Rect[] pillarRects = new Rect[3];
    /**
     * Index 0 is the up arrow above the help text window and index 1 the down arrow below it.
     */
    private Rect[] arrowRects = new Rect[2];
    /**
     * A 2 by 3 grid with index = row * 2 + column, matching heroPrices and heroIcons and the moves
     * in moveShopSelection.
     */
    private Rect[] shopCellRects = new Rect[6];
    /**
     * menuRects has five entries: 0 is the title image, which starts a game, and 1 to 4 are a 2 by
     * 2 button grid (1 and 2 on the upper row, 3 and 4 on the lower). pauseRects holds three
     * buttons in a row and gameOverRects two.
     */
    private Rect[] menuRects;
    private Rect[] pauseRects;
    private Rect[] gameOverRects;
    private String gameOverTitle;
    private String scoreLabel;
    private String bestLabel;
    private String pauseTitle;
    private String helpTitle;
    private String aboutTitle;
    private String shopTitle;
    /**
     * Entries 0 and 1 hold the two About lines. Entry 0 is overwritten with the help text whenever
     * a scrolling help stage is prepared.
     */
    private String[] textLines = new String[3];
    /**
     * Set on the tick the run ends; paint fills the screen white once and clears it, giving a
     * one-frame flash.
     */
    private boolean flashScreen = false;
    /**
     * True while resources load, layout is computed or help text is wrapped. update does nothing
     * while it is set and paintHelp skips the text and arrows.
     */
    private boolean busy = false;
    private boolean coinCollected = false;
    /**
     * False while the hero walks flipped under the stick. Only then can coins be picked up, and
     * then the next pillar's left edge ends the run.
     */
    private boolean heroUpright = true;
    private boolean gameOver = false;
    /**
     * When true, the shop draws the buy dialog over the grid and keys act on the dialog instead of
     * moving the cursor.
     */
    private boolean purchaseDialog = false;
    /**
     * Set when the flat stick's tip lands outside pillar 1's walkable span. The hero then walks to
     * the tip and falls.
     */
    private boolean stickMissed = false;
    private boolean perfectHit = false;
    private boolean stickGrowing = false;
    /**
     * Starts true and is set true again only when the menu is first laid out in stage (0,5), so
     * the two intro pages appear before the first game of a session only.
     */
    private boolean showIntro = true;
    /**
     * Together screen and stage pick the state. Change them only through setScreen so entry side
     * effects and prepareStage run.
     */
    private int screen;
    private int stage;
    /**
     * One cursor shared by the main menu (0 to 4), the shop (0 to 5), the pause menu (0 to 2) and
     * game over (0 to 1). It is reset whenever one of these is entered so it cannot point past the
     * new list.
     */
    private int selection = 0;
    /**
     * 0 idle, 1 stick growing, 2 stick falling flat, 3 walking, 4 scrolling, 5 falling, 6 ended.
     * Only meaningful on screen 2.
     */
    private int gameState = 0;
    /**
     * The selected item sways horizontally by wobbleOffset. updateWobble moves it by wobbleStep
     * every second tick between plus and minus two steps.
     */
    private int wobbleDirection;
    private int wobbleOffset;
    private int wobbleStep;
    private int wobbleTick = 0;
    /**
     * Top and bottom y of the clipped help text window, two arrow heights inside the help panel.
     */
    private int scrollTop = 0;
    private int scrollBottom = 0;
    private int score;
    /**
     * The score shown on the game over panel, counted up from 0 to score during step 4 of the
     * reveal.
     */
    private int displayedScore;
    private int coins;
    /**
     * The best score on the game over panel. It lags SaveData.bestScore until the count-up has
     * finished and a further 500 ms have passed, so a new record appears to update.
     */
    private int displayedBest;
    /**
     * Reveal progress of the game over panel, advanced every 300 ms: at 2 the score appears, at 3
     * the best, at 4 the count-up runs, at 5 the buttons and soft key appear and input is
     * accepted.
     */
    private int gameOverStep = 0;
    private int gameOverTimer = 0;
    private int gameOverPanelHeight;
    private int gameOverPanelY;
    private int panelCenterY;
    private int panelWidth;
    private int aboutPanelHeight;
    private int helpPanelCenterY;
    private int widePanelWidth;
    private int helpPanelHeight;
    /**
     * scrollOffset runs from 0 to maxScroll in font-height steps. maxScroll is wrapped text height
     * minus window height, so it is zero or negative when the text fits and no down arrow shows.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int cellWidth;
    private int cellHeight;
    private int shopCenterY;
    private int shopPanelWidth;
    private int shopPanelHeight;
    private int maxHeroIconWidth;
    /**
     * Number of wrapped lines in textWrapper, used by every painter that loops over them.
     */
    private int lineCount = 1;
    private int animTick = 0;
    private int heroFrame = 0;
    /**
     * x the walking hero stops at: heroEdgeX after a good landing, or the stick tip after a miss.
     */
    private int heroTargetX = 0;
    private int selectedHero;
    /**
     * y of the pillar tops where the hero's feet rest. An upright hero has y = groundY - height; a
     * flipped hero has y = groundY.
     */
    private int groundY;
    /**
     * x the hero is scrolled back to after every successful crossing.
     */
    private int heroStartX;
    /**
     * x that puts the hero's right edge on pillar 1's walkable right edge.
     */
    private int heroEdgeX;
    private int perfectMarkX;
    private int perfectMarkY;
    private int coinY;
    /**
     * Previous coin's x kept scrolling left after a new coin is placed, so it leaves smoothly. -1
     * means none.
     */
    private int oldCoinX;
    /**
     * Stick base and tip in screen pixels. The base is fixed per crossing and the tip is
     * recomputed from angle and length.
     */
    private int stickBaseX;
    private int stickBaseY;
    private int stickTipX;
    private int stickTipY;
    /**
     * Pixels added to the stick per tick while the key is held. It is chosen by screen height in
     * startGame.
     */
    private int growSpeed;
    private int stickLength;
    /**
     * Growth stops once stickLength reaches this. The check comes before adding, so the final
     * length can pass it by less than growSpeed.
     */
    private int maxStickLength;
    private int stickWidth;
    /**
     * Thickness offsets that turn the stick line into a filled quad. updateStickShape keeps them
     * at a right angle to the current angle.
     */
    private int stickDx;
    private int stickDy;
    /**
     * Previous stick, drawn lying flat from oldStickStartX to oldStickEndX at oldStickY. An end x
     * of -1 or less hides it.
     */
    private int oldStickStartX;
    private int oldStickEndX;
    private int oldStickY;
    private int walkSpeed;
    private int scrollSpeed;
    /**
     * pillarSpeed is the incoming pillar's speed in thousandths of a pixel per tick.
     * pillarSpeedRemainder collects the fractional parts so that no distance is lost.
     */
    private int pillarSpeed;
    private int pillarSpeedRemainder;
    /**
     * Ticks left to show the "+1" under the score after a perfect landing.
     */
    private int bonusTimer = 0;
    /**
     * Grows by 2 on every rotateStick call so each rotation step is larger than the last. Reset to
     * 0 whenever a rotation starts or settles.
     */
    private int rotationStep;
    /**
     * Target x and image type for the next incoming pillar, picked once the stick lies flat.
     */
    private int nextPillarX;
    private int nextPillarType;
    /**
     * Image index for each pillar slot. Neighbouring slots never share a type because the pickers
     * reroll on a match.
     */
    private int[] pillarTypes = new int[3];
    /**
     * Per-type pixels on the left and right of each pillar image that are not walkable, filled in
     * startGame.
     */
    private int[] pillarLeftInset = new int[6];
    private int[] pillarRightInset = new int[6];
    /**
     * Allocated in startGame as ten scenery slots and three background tiles. The painters index
     * them without null checks, so they are valid only on screen 2.
     */
    private int[] sceneryTypes;
    private int[] sceneryX;
    private int[] backgroundX;
    private int introPage = 0;
    /**
     * Radians: -1.57 points straight up, 0 lies flat to the right and 1.57 hangs straight down,
     * since screen y grows downward.
     */
    private double stickAngle;
    /**
     * Set by pause(). While set, update does nothing, paint shows only the message and keys other
     * than the left soft key are ignored.
     */
    private boolean paused = false;
    // Sine scaled by 1000, indexed by angle in hundredths of a radian
    private static int[] sinTable = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 149, 159, 169, 179, 189,
            199, 208, 218, 228, 238, 247, 257, 267, 276, 286, 296, 305, 315, 324, 333, 343, 352, 362, 371, 380, 389,
            399, 408, 417, 426, 435, 444, 453, 462, 471, 479, 488, 497, 506, 514, 523, 531, 540, 548, 556, 565, 573,
            581, 589, 597, 605, 613, 621, 629, 637, 644, 652, 659, 667, 674, 682, 689, 696, 703, 710, 717, 724, 731,
            738, 745, 751, 758, 764, 771, 777, 783, 790, 796, 802, 808, 813, 819, 825, 830, 836, 841, 847, 852, 857,
            862, 867, 872, 877, 882, 887, 891, 896, 900, 904, 909, 913, 917, 921, 925, 928, 932, 936, 939, 942, 946,
            949, 952, 955, 958, 961, 964, 966, 969, 971, 973, 976, 978, 980, 982, 984, 985, 987, 989, 990, 991, 993,
            994, 995, 996, 997, 997, 998, 999, 999, 1000, 1000, 1000, 1000};
    // Cosine scaled by 1000, indexed by angle in hundredths of a radian
    private static int[] cosTable = {1000, 1000, 1000, 1000, 999, 999, 998, 998, 997, 996, 995, 994, 993, 992, 990, 989, 987,
            986, 984, 982, 980, 978, 976, 974, 971, 969, 966, 964, 961, 958, 955, 952, 949, 946, 943, 939, 936, 932,
            929, 925, 921, 917, 913, 909, 905, 900, 896, 892, 887, 882, 878, 873, 868, 863, 858, 853, 847, 842, 836,
            831, 825, 820, 814, 808, 802, 796, 790, 784, 778, 771, 765, 758, 752, 745, 738, 732, 725, 718, 711, 704,
            697, 689, 682, 675, 667, 660, 652, 645, 637, 629, 622, 614, 606, 598, 590, 582, 574, 565, 557, 549, 540,
            532, 523, 515, 506, 498, 489, 480, 471, 462, 454, 445, 436, 427, 418, 408, 399, 390, 381, 372, 362, 353,
            344, 334, 325, 315, 306, 296, 287, 277, 267, 258, 248, 238, 229, 219, 209, 199, 190, 180, 170, 160, 150,
            140, 130, 121, 111, 101, 91, 81, 71, 61, 51, 41, 31, 21, 11, 1};

    /**
     * Only stores the canvas. Everything else is built by update during stages (0,0) and (0,1)
     * after reset() sets the state to (0,0).
     */
    public GameScreen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Does nothing while the canvas or this screen is busy, or while paused. Otherwise it runs one
     * tick of the current state and requests a repaint, so painting is always driven from here.
     */
    public final void update(long delta) {
        if (canvas.isBusy()) {
            return;
        }
        if (paused) {
            return;
        }
        if (!busy) {
            switch (screen) {
                case 0:
                    switch (stage) {
                        case 0:
                            {
                                // busy stays set across the blocking loads, so a tick arriving
                                // meanwhile returns early instead of loading again.
                                busy = true;
                                Resources.loadFonts(new int[]{0, 1});
                                font = Resources.fonts[0];
                                smallFont = Resources.fonts[1];
                                // The indices passed here must match those read from
                                // Resources.images below; an index that is read but not loaded
                                // yields a null image.
                                Resources.loadImages(new int[]{1, 2, 4, 5, 3, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 19, 20,
                                        21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36});
                                splashImage = Resources.images[1];
                                aboutImage = Resources.images[2];
                                logoImage = Resources.images[3];
                                backgroundImage = Resources.images[4];
                                scrollingBackground = Resources.images[5];
                                perfectMarkImage = Resources.images[7];
                                scoreFrameImage = Resources.images[8];
                                coinImage = Resources.images[9];
                                coinIconImage = Resources.images[10];
                                lockImage = Resources.images[11];
                                titleImage = Resources.images[12];
                                titleHighlightImage = Resources.images[13];
                                buttonHighlightImage = Resources.images[14];
                                shopCursorImage = Resources.images[15];
                                overlayTile = Resources.images[16];
                                heroIcons = new Image[]{Resources.images[19], Resources.images[20], Resources.images[21],
                                        Resources.images[22], Resources.images[23], Resources.images[24]};
                                pillarImages = new Image[]{Resources.images[25], Resources.images[26], Resources.images[27],
                                        Resources.images[28], Resources.images[29], Resources.images[30]};
                                sceneryImages = new Image[]{Resources.images[31], Resources.images[32], Resources.images[33],
                                        Resources.images[34], Resources.images[35], Resources.images[36]};
                                Resources.loadSprites(new int[]{0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12});
                                flagSprite = Resources.sprites[0];
                                titleBoxSprite = Resources.sprites[1];
                                panelSprite = Resources.sprites[2];
                                buttonSprite = Resources.sprites[4];
                                checkSprite = Resources.sprites[5];
                                arrowSprite = Resources.sprites[6];
                                heroSprites = new Sprite[]{Resources.sprites[7], Resources.sprites[8], Resources.sprites[9],
                                        Resources.sprites[10], Resources.sprites[11], Resources.sprites[12]};
                                // Layout needs the loaded sprite and font sizes, so it runs on the
                                // next tick in stage 1.
                                setScreen(0, 1);
                                busy = false;
                                break;
                            }
                        case 1:
                            {
                                busy = true;
                                selectedLanguage = 0;
                                // Splits the free width into three equal gaps around two flag
                                // columns. For example, width 240 and flag width 80 give (240 -
                                // 160) / 3 = 26, so the columns start at 26 and 132.
                                int marginX = (GameCanvas.width - (flagSprite.getWidth() << 1)) / 3;
                                // Four vertical gaps around three flag rows, leaving one button
                                // height free at the bottom for the soft key.
                                int marginY = (GameCanvas.height - buttonSprite.getHeight() - flagSprite.getHeight() * 3) / 4;
                                int index = 0;
                                for (int row = 0; row < 3; row++) {
                                    int rowY = marginY + row * (flagSprite.getHeight() + marginY);
                                    languageRects[index] = new Rect(marginX, rowY, flagSprite.getWidth(),
                                            flagSprite.getHeight());
                                    languageRects[index + 1] = new Rect((marginX << 1) + flagSprite.getWidth(), rowY,
                                            flagSprite.getWidth(), flagSprite.getHeight());
                                    index += 2;
                                }
                                // Message and title bars are two font lines tall, and the message
                                // bar's top sits one bar above mid-screen.
                                int barHeight = font.getHeight() << 1;
                                int dialogY = (GameCanvas.height >> 1) - barHeight;
                                // Bars are 3/4 (narrow) or 7/8 (wide) of the smaller screen side,
                                // so landscape screens do not get overly long bars. For example,
                                // 240 by 320 gives 180 and 210.
                                int narrowWidth = GameCanvas.width - (GameCanvas.width >> 2);
                                if (GameCanvas.width > GameCanvas.height) {
                                    narrowWidth = GameCanvas.height - (GameCanvas.height >> 2);
                                }
                                int wideWidth = GameCanvas.width - (GameCanvas.width >> 3);
                                if (GameCanvas.width > GameCanvas.height) {
                                    wideWidth = GameCanvas.height - (GameCanvas.height >> 3);
                                }
                                dialogRect = new Rect((GameCanvas.width >> 1) - (narrowWidth >> 1), dialogY, narrowWidth,
                                        barHeight);
                                wideDialogRect = new Rect((GameCanvas.width >> 1) - (wideWidth >> 1), dialogY, wideWidth,
                                        barHeight);
                                // Title bars sit 3/8 of a bar height from the top. For example, a
                                // 12-pixel font gives a bar height of 24 and titleY = 12 - 3 = 9.
                                int titleY = (barHeight >> 1) - (barHeight >> 3);
                                titleRect = new Rect((GameCanvas.width >> 1) - (narrowWidth >> 1), titleY, narrowWidth,
                                        barHeight);
                                wideTitleRect = new Rect((GameCanvas.width >> 1) - (wideWidth >> 1), titleY, wideWidth,
                                        barHeight);
                                wobbleDirection = 1;
                                wobbleOffset = 0;
                                // For example, width 240 gives a step of 2 and an offset range of
                                // -4 to 4. Screens narrower than 120, or landscape screens under
                                // 160 tall, get 0 and do not wobble.
                                wobbleStep = GameCanvas.width / 120;
                                if (GameCanvas.width > GameCanvas.height) {
                                    wobbleStep = GameCanvas.height / 160;
                                }
                                setScreen(0, 2);
                                busy = false;
                                break;
                            }
                        case 2:
                            // delta can overshoot the timer into negative values; the next tick
                            // still moves on, because the test is for greater than 0.
                            if (delayTimer > 0) {
                                delayTimer = (int) (delayTimer - delta);
                                break;
                            }
                            setScreen(0, 3);
                            break;
                        case 3:
                            // The flag grid only animates here; moves and confirmation come from
                            // keyPressed.
                            updateWobble();
                            break;
                        case 5:
                            {
                                // After the splash delay, the splash and flag graphics are freed
                                // and every menu, pause, game over, help and shop rectangle is
                                // laid out in one pass.
                                if (delayTimer > 0) {
                                    delayTimer = (int) (delayTimer - delta);
                                    break;
                                }
                                busy = true;
                                Resources.unloadImages(new int[]{1});
                                splashImage = null;
                                Resources.unloadSprites(new int[]{0});
                                flagSprite = null;
                                System.gc();
                                // Score and hero state are reset here so the menu shows saved
                                // values even before any game has run.
                                score = 0;
                                displayedScore = 0;
                                coins = SaveData.coins;
                                selectedHero = SaveData.hero;
                                heroFrame = 0;
                                // Vertical gap between the two button rows, half a button height
                                // but at least one pixel.
                                int gap = buttonSprite.getHeight() >> 1;
                                if (gap < 1) {
                                    gap = 1;
                                }
                                // Horizontal inset of the 2 by 2 button grid from each side: half
                                // a button in portrait, two buttons on square screens and three in
                                // landscape.
                                int sideX = buttonSprite.getWidth() >> 1;
                                if (GameCanvas.width > GameCanvas.height) {
                                    sideX = buttonSprite.getWidth() * 3;
                                } else if (GameCanvas.width == GameCanvas.height) {
                                    sideX = buttonSprite.getWidth() << 1;
                                }
                                // Base title position is 3/8 of the height minus 3/4 of the title
                                // height, then nudged for particular resolutions. For example, 240
                                // by 320 with a 60-pixel title gives 160 - 40 - 30 - 15 = 75, then
                                // the 320 band subtracts 15 to give 60.
                                int titleY = (GameCanvas.height >> 1) - (GameCanvas.height >> 3)
                                        - (titleImage.getHeight() >> 1) - (titleImage.getHeight() >> 2);
                                if (GameCanvas.height >= 800) {
                                    titleY -= titleImage.getHeight() >> 2;
                                } else if (GameCanvas.height >= 696) {
                                    titleY += titleImage.getHeight() >> 4;
                                } else if (GameCanvas.height >= 640) {
                                    if (GameCanvas.width >= 480) {
                                        titleY += (titleImage.getHeight() >> 1) - (titleImage.getHeight() >> 4);
                                    } else {
                                        titleY += titleImage.getHeight() >> 2;
                                    }
                                } else if (GameCanvas.height >= 480) {
                                    if (GameCanvas.width >= 640) {
                                        titleY += titleImage.getHeight() >> 1;
                                    } else if (GameCanvas.width >= 360) {
                                        titleY += titleImage.getHeight() >> 2;
                                    } else {
                                        titleY -= titleImage.getHeight() >> 3;
                                    }
                                } else if (GameCanvas.height >= 320) {
                                    if (GameCanvas.width == 352 && GameCanvas.height == 416
                                            || GameCanvas.width == 360 && GameCanvas.height == 400
                                            || GameCanvas.width == 480 && GameCanvas.height == 320
                                            || GameCanvas.width == 480 && GameCanvas.height == 360) {
                                        titleY += titleImage.getHeight() >> 2;
                                    } else {
                                        titleY -= titleImage.getHeight() >> 2;
                                    }
                                } else if (GameCanvas.height >= 220) {
                                    titleY += titleImage.getHeight() >> 2;
                                } else if (GameCanvas.width == 220 && GameCanvas.height == 176) {
                                    titleY += titleImage.getHeight() >> 2;
                                }
                                // Lower button row starts at 3/4 of the height minus two button
                                // heights. Tall screens then move up by half their height above
                                // 800, 640 or 480. For example, height 320 with 30-pixel buttons
                                // gives 320 - 80 - 60 = 180.
                                int lowerRowY = GameCanvas.height - (GameCanvas.height >> 2) - (buttonSprite.getHeight() << 1);
                                if (GameCanvas.height >= 800) {
                                    if (GameCanvas.height > 800) {
                                        lowerRowY -= (GameCanvas.height - 800) >> 1;
                                    }
                                } else if (GameCanvas.height >= 640) {
                                    if (GameCanvas.width == 480) {
                                        if (GameCanvas.height == 640) {
                                            lowerRowY += gap * 3;
                                        } else if (GameCanvas.height == 696) {
                                            lowerRowY += gap << 1;
                                        }
                                    }
                                    if (GameCanvas.height > 640) {
                                        lowerRowY -= (GameCanvas.height - 640) >> 1;
                                    }
                                } else if (GameCanvas.height >= 480) {
                                    if (GameCanvas.width >= 640) {
                                        lowerRowY += gap << 1;
                                    } else if (GameCanvas.width >= 360) {
                                        lowerRowY += gap << 1;
                                    } else {
                                        lowerRowY -= gap;
                                    }
                                    if (GameCanvas.height > 480) {
                                        lowerRowY -= (GameCanvas.height - 480) >> 1;
                                    }
                                } else if (GameCanvas.height >= 320) {
                                    if (GameCanvas.width == 480 && GameCanvas.height == 320
                                            || GameCanvas.width == 480 && GameCanvas.height == 360) {
                                        lowerRowY += gap;
                                    }
                                } else if (GameCanvas.height >= 220) {
                                    lowerRowY += gap;
                                }
                                // Upper row sits one button height plus the gap above the lower
                                // row; in the example above that is 180 - 30 - 15 = 135.
                                int upperRowY = lowerRowY - buttonSprite.getHeight() - gap;
                                menuRects = new Rect[5];
                                menuRects[0] = new Rect((GameCanvas.width >> 1) - (titleImage.getWidth() >> 1), titleY,
                                        titleImage.getWidth(), titleImage.getHeight());
                                menuRects[1] = new Rect(sideX, upperRowY, buttonSprite.getWidth(),
                                        buttonSprite.getHeight());
                                menuRects[2] = new Rect(GameCanvas.width - buttonSprite.getWidth() - sideX, upperRowY,
                                        buttonSprite.getWidth(), buttonSprite.getHeight());
                                menuRects[3] = new Rect(sideX, lowerRowY, buttonSprite.getWidth(),
                                        buttonSprite.getHeight());
                                menuRects[4] = new Rect(GameCanvas.width - buttonSprite.getWidth() - sideX, lowerRowY,
                                        buttonSprite.getWidth(), buttonSprite.getHeight());
                                // Three pause buttons centred on the screen with one button width
                                // between neighbours.
                                int spacing = buttonSprite.getWidth();
                                int middleX = (GameCanvas.width >> 1) - (buttonSprite.getWidth() >> 1);
                                int leftX = middleX - buttonSprite.getWidth() - spacing;
                                int rightX = middleX + buttonSprite.getWidth() + spacing;
                                // Placed half a button height below dialogRect as sized now. Later
                                // setMessage calls change dialogRect's height but not these
                                // rectangles.
                                int pauseButtonsY = dialogRect.y + dialogRect.height + (buttonSprite.getHeight() >> 1);
                                if (GameCanvas.height < 320) {
                                    pauseButtonsY++;
                                }
                                pauseRects = new Rect[3];
                                pauseRects[0] = new Rect(leftX, pauseButtonsY, buttonSprite.getWidth(),
                                        buttonSprite.getHeight());
                                pauseRects[1] = new Rect(middleX, pauseButtonsY, buttonSprite.getWidth(),
                                        buttonSprite.getHeight());
                                pauseRects[2] = new Rect(rightX, pauseButtonsY, buttonSprite.getWidth(),
                                        buttonSprite.getHeight());
                                // The game over panel is seven font lines tall, or six for fonts
                                // 12 pixels or smaller. The smaller panel is shifted down half a
                                // line.
                                gameOverPanelHeight = font.getHeight() * 7;
                                if (font.getHeight() <= 12) {
                                    gameOverPanelHeight -= font.getHeight();
                                }
                                gameOverPanelY = (GameCanvas.height >> 1) - (gameOverPanelHeight >> 1);
                                if (font.getHeight() <= 12) {
                                    gameOverPanelY += font.getHeight() >> 1;
                                }
                                // Two game over buttons one button width apart, centred as a
                                // group. For example, width 240 and button width 40 give x = 120 -
                                // 40 - 20 = 60 and 140, spanning 60 to 180.
                                int gameOverButtonsY = gameOverPanelY + gameOverPanelHeight + (buttonSprite.getHeight() >> 1);
                                int gameOverLeftX = (GameCanvas.width >> 1) - buttonSprite.getWidth()
                                        - (buttonSprite.getWidth() >> 1);
                                int gameOverRightX = gameOverLeftX + (buttonSprite.getWidth() << 1);
                                gameOverRects = new Rect[2];
                                gameOverRects[0] = new Rect(gameOverLeftX, gameOverButtonsY, buttonSprite.getWidth(),
                                        buttonSprite.getHeight());
                                gameOverRects[1] = new Rect(gameOverRightX, gameOverButtonsY, buttonSprite.getWidth(),
                                        buttonSprite.getHeight());
                                int narrowPanelWidth = GameCanvas.width - (GameCanvas.width >> 2);
                                if (GameCanvas.width > GameCanvas.height) {
                                    narrowPanelWidth = GameCanvas.height - (GameCanvas.height >> 2);
                                }
                                int widePanel = GameCanvas.width - (GameCanvas.width >> 3);
                                if (GameCanvas.width > GameCanvas.height) {
                                    widePanel = GameCanvas.height - (GameCanvas.height >> 3);
                                }
                                // Centre of the space between the title bar's bottom and the soft
                                // key row. The about panel, help panel and shop grid all centre on
                                // it.
                                panelCenterY = titleRect.getBottom()
                                        + ((GameCanvas.height - buttonSprite.getHeight() - titleRect.getBottom()) >> 1);
                                panelWidth = narrowPanelWidth;
                                aboutPanelHeight = aboutImage.getHeight() + font.getHeight() * 6;
                                helpPanelCenterY = panelCenterY;
                                widePanelWidth = widePanel;
                                // Help panel fills that space less one font line, trimmed by a
                                // further half or whole line on short or tall screens.
                                helpPanelHeight = GameCanvas.height - buttonSprite.getHeight() - titleRect.getBottom()
                                        - font.getHeight();
                                if (GameCanvas.height < 320) {
                                    helpPanelHeight -= font.getHeight() >> 1;
                                } else if (GameCanvas.height >= 640) {
                                    helpPanelHeight -= font.getHeight();
                                }
                                // The text window is inset two arrow heights from the panel's top
                                // and bottom, and the arrows sit in those margins, half an arrow
                                // height from the window.
                                scrollTop = helpPanelCenterY - (helpPanelHeight >> 1) + (arrowSprite.getHeight() << 1);
                                scrollBottom = helpPanelCenterY + (helpPanelHeight >> 1) - (arrowSprite.getHeight() << 1);
                                int arrowX = (GameCanvas.width >> 1) - (arrowSprite.getWidth() >> 1);
                                int upArrowY = scrollTop - arrowSprite.getHeight() - (arrowSprite.getHeight() >> 1);
                                int downArrowY = scrollBottom + (arrowSprite.getHeight() >> 1);
                                arrowRects[0] = new Rect(arrowX, upArrowY, arrowSprite.getWidth(), arrowSprite.getHeight());
                                arrowRects[1] = new Rect(arrowX, downArrowY, arrowSprite.getWidth(),
                                        arrowSprite.getHeight());
                                // Shop cells take the cursor image's size. The widest hero icon
                                // sets where the lock badge is drawn, so badges line up across
                                // cells.
                                cellWidth = shopCursorImage.getWidth();
                                cellHeight = shopCursorImage.getHeight();
                                maxHeroIconWidth = 0;
                                for (int i = 0; i < heroIcons.length; i++) {
                                    if (maxHeroIconWidth < heroIcons[i].getWidth()) {
                                        maxHeroIconWidth = heroIcons[i].getWidth();
                                    }
                                }
                                // Shop grid is two cells wide and three tall, centred horizontally
                                // with its middle row on panelCenterY.
                                shopCenterY = panelCenterY;
                                shopPanelWidth = cellWidth << 1;
                                shopPanelHeight = cellHeight * 3;
                                int leftColumnX = (GameCanvas.width >> 1) - cellWidth;
                                int rightColumnX = GameCanvas.width >> 1;
                                int firstRowY = shopCenterY - (shopPanelHeight >> 1);
                                int secondRowY = firstRowY + cellHeight;
                                int thirdRowY = secondRowY + cellHeight;
                                shopCellRects[0] = new Rect(leftColumnX, firstRowY, cellWidth, cellHeight);
                                shopCellRects[1] = new Rect(rightColumnX, firstRowY, cellWidth, cellHeight);
                                shopCellRects[2] = new Rect(leftColumnX, secondRowY, cellWidth, cellHeight);
                                shopCellRects[3] = new Rect(rightColumnX, secondRowY, cellWidth, cellHeight);
                                shopCellRects[4] = new Rect(leftColumnX, thirdRowY, cellWidth, cellHeight);
                                shopCellRects[5] = new Rect(rightColumnX, thirdRowY, cellWidth, cellHeight);
                                // Entering the menu re-reads the saved best and coins and arms the
                                // intro pages for the first game.
                                showIntro = true;
                                introPage = 0;
                                displayedBest = SaveData.bestScore;
                                coins = SaveData.coins;
                                setScreen(1, 0);
                                // Applies the saved sound setting. When it is on, any playing
                                // sound is stopped before the menu loop starts.
                                if (SaveData.soundEnabled) {
                                    enableSound();
                                    GameCanvas.sound.stopAll();
                                    GameCanvas.sound.play(0, -1);
                                } else {
                                    disableSound();
                                }
                                busy = false;
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                // Menu ticks only sway the selection or, in the help stage, poll the scroll keys.
                case 1:
                    switch (stage) {
                        case 0:
                            updateWobble();
                            break;
                        case 1:
                            scrollText();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (stage) {
                        case 0:
                            // The simulation is frozen while the intro pages are up. The labelled
                            // block below lets a collision leave the walking code early.
                            if (!showIntro) {
                                heroMove: {
                                    if (gameState == 3 || gameState == 5) {
                                        // Walking and falling share a two-frame animation that
                                        // swaps every four ticks.
                                        animTick++;
                                        if (animTick >= 4) {
                                            animTick = 0;
                                            if (heroFrame == 0) {
                                                heroFrame = 1;
                                            } else {
                                                heroFrame = 0;
                                            }
                                        }
                                        // Walking moves right by walkSpeed until heroTargetX and
                                        // is clamped to it, so the last step can be shorter.
                                        if (gameState == 3) {
                                            if (heroRect.x < heroTargetX) {
                                                heroRect.x += walkSpeed;
                                                // A flipped hero walking into the next pillar's
                                                // walkable left edge falls at once. Coins can only
                                                // be touched in this branch.
                                                if (!heroUpright) {
                                                    // Walking upside down into the next pillar ends the run
                                                    if (heroRect.getRight() >= pillarRects[1].x + pillarLeftInset[pillarTypes[1]]) {
                                                        coinCollected = false;
                                                        rotationStep = 0;
                                                        gameState = 5;
                                                        break heroMove;
                                                    }
                                                    // Plain rectangle overlap. Setting coinRect.x to -1
                                                    // hides the coin and blocks a second pickup, and
                                                    // coinCollected pays out at the next addScore.
                                                    if (coinRect != null && heroRect.getBottom() > coinRect.y
                                                            && heroRect.y < coinRect.getBottom()
                                                            && heroRect.getRight() > coinRect.x
                                                            && heroRect.x < coinRect.getRight()) {
                                                        coinRect.x = -1;
                                                        coinCollected = true;
                                                    }
                                                } else if (heroRect.x >= GameCanvas.width) {
                                                    coinCollected = false;
                                                    rotationStep = 0;
                                                    gameState = 5;
                                                    break heroMove;
                                                }
                                                if (heroRect.x > heroTargetX) {
                                                    heroRect.x = heroTargetX;
                                                }
                                            } else if (stickMissed) {
                                                rotationStep = 0;
                                                gameState = 5;
                                            } else {
                                                addScore();
                                                // Arrival on the pillar. The scroll back covers
                                                // distance pixels at scrollSpeed per tick. For
                                                // example, distance 120 and scrollSpeed 12 give 10
                                                // ticks, and with width 240 and nextPillarX 140 the
                                                // speed is 100 * 1000000 / 10000 = 10000, which is
                                                // 10 pixels per tick.
                                                int distance = heroRect.x - heroStartX;
                                                // Pillar speed in thousandths, so the next pillar arrives together with the hero
                                                int speed = (GameCanvas.width - nextPillarX) * 1000000
                                                        / (distance * 1000 / scrollSpeed);
                                                // At least one thousandth per tick, so the incoming
                                                // pillar always moves.
                                                if (speed < 1) {
                                                    speed = 1;
                                                }
                                                pillarSpeed = speed;
                                                pillarSpeedRemainder = 0;
                                                // A new coin may be placed in the gap before the
                                                // incoming pillar. The current coin position is
                                                // moved to oldCoinX so it keeps scrolling off.
                                                placeCoin(false);
                                                gameState = 4;
                                            }
                                        } else if (gameState == 5) {
                                            // Falling drops four walk steps per tick. In the fall
                                            // state the stick also swings down below.
                                            heroRect.y += walkSpeed << 2;
                                        }
                                    }
                                }
                                // The tip moves up because the stick still points straight up
                                // while growing.
                                if (gameState == 1) {
                                    if (stickGrowing && stickLength < maxStickLength) {
                                        stickLength += growSpeed;
                                        stickTipY -= growSpeed;
                                    }
                                } else if (gameState == 2) {
                                    if (stickAngle < 0.0) {
                                        rotateStick();
                                        if (stickAngle > 0.0) {
                                            setStickAngle(0.0);
                                        }
                                    } else {
                                        // Runs once the stick is flat: pick the next pillar, judge
                                        // the landing, then start walking.
                                        if (stickAngle != 0.0) {
                                            setStickAngle(0.0);
                                        }
                                        // Smallest x for the next target pillar. It is where
                                        // pillar 1's right edge will be after scrolling, since the
                                        // hero rests on its right edge at heroStartX, plus a gap
                                        // as wide as pillar image 5.
                                        int minX = 0 - pillarImages[pillarTypes[1]].getWidth() + heroStartX
                                                + heroSprites[selectedHero].getWidth() + pillarRightInset[pillarTypes[1]]
                                                + pillarImages[pillarTypes[1]].getWidth() + pillarImages[5].getWidth();
                                        // The upper bound keeps the pillar's right edge inside the
                                        // screen less that gap in portrait, inside 3/4 of the
                                        // width on square screens, and inside half the width plus
                                        // half the width-height difference in landscape.
                                        if (GameCanvas.width < GameCanvas.height) {
                                            nextPillarX = minX + RandomUtil.nextIndex(GameCanvas.width
                                                    - pillarImages[pillarTypes[2]].getWidth() - minX
                                                    - pillarImages[5].getWidth());
                                        } else if (GameCanvas.width == GameCanvas.height) {
                                            nextPillarX = minX + RandomUtil.nextIndex(GameCanvas.width
                                                    - (GameCanvas.width >> 2) - pillarImages[pillarTypes[2]].getWidth()
                                                    - minX - pillarImages[5].getWidth());
                                        } else {
                                            nextPillarX = minX + RandomUtil.nextIndex((GameCanvas.width >> 1)
                                                    + ((GameCanvas.width - GameCanvas.height) >> 1)
                                                    - pillarImages[pillarTypes[2]].getWidth() - minX
                                                    - pillarImages[5].getWidth());
                                        }
                                        // First value is the roll range, the rest are cumulative type thresholds
                                        int[] thresholds = {21, 6, 11, 15, 18, 20};
                                        // roll is 0 to 20, so types 0 to 5 get 6, 5, 4, 3, 2 and 1
                                        // chances in 21. For example, a roll of 16 passes 6, 11
                                        // and 15 and stops below 18, giving type 3.
                                        int roll = RandomUtil.nextIndex(thresholds[0]);
                                        if (roll < thresholds[1]) {
                                            nextPillarType = 0;
                                        } else if (roll < thresholds[2]) {
                                            nextPillarType = 1;
                                        } else if (roll < thresholds[3]) {
                                            nextPillarType = 2;
                                        } else if (roll < thresholds[4]) {
                                            nextPillarType = 3;
                                        } else if (roll < thresholds[5]) {
                                            nextPillarType = 4;
                                        } else {
                                            nextPillarType = 5;
                                        }
                                        // The new pillar must differ from the one in slot 2, which
                                        // becomes its neighbour; the reroll is uniform over all
                                        // six types.
                                        while (nextPillarType == pillarTypes[pillarTypes.length - 1]) {
                                            nextPillarType = RandomUtil.nextIndex(6);
                                        }
                                        // The stick counts only if its tip lies within pillar 1's
                                        // walkable span, edges included.
                                        stickMissed = !(stickTipX >= pillarRects[1].x + pillarLeftInset[pillarTypes[1]]
                                                && stickTipX <= pillarRects[1].getRight() - pillarRightInset[pillarTypes[1]]);
                                        if (!stickMissed) {
                                            heroTargetX = heroEdgeX;
                                        } else {
                                            heroTargetX = stickTipX;
                                        }
                                        // The perfect mark check runs before walking starts, so
                                        // its extra point and the 10-tick "+1" appear while the
                                        // hero crosses.
                                        perfectHit = stickTipX >= perfectMarkX
                                                && stickTipX <= perfectMarkX + perfectMarkImage.getWidth();
                                        if (perfectHit) {
                                            addScore();
                                            bonusTimer = 10;
                                        }
                                        gameState = 3;
                                    }
                                    // The thickness follows every frame of the fall.
                                    updateStickShape();
                                } else if (gameState == 5) {
                                    // After a miss the stick keeps swinging down, starting at 0.20
                                    // rad per tick and accelerating, so it hangs straight on about
                                    // the seventh tick.
                                    if (stickAngle < 1.57) {
                                        rotateStick();
                                        if (stickAngle > 1.57) {
                                            setStickAngle(1.57);
                                        }
                                    } else {
                                        if (stickAngle != 1.57) {
                                            setStickAngle(1.57);
                                        }
                                        // The run ends only when the stick is vertical and the
                                        // hero is four of its heights below the screen, and
                                        // gameOver makes the switch happen once.
                                        if (heroRect.y > GameCanvas.height + (heroRect.height << 2)) {
                                            gameState = 6;
                                            if (!gameOver) {
                                                gameOver = true;
                                                flashScreen = true;
                                                heroFrame = 0;
                                                displayedScore = 0;
                                                gameOverStep = 0;
                                                gameOverTimer = 0;
                                                selection = 0;
                                                // Entering (2,1) stores the best score and coins
                                                // before the reveal starts.
                                                setScreen(2, 1);
                                                GameCanvas.sound.stopAll();
                                                GameCanvas.sound.play(SoundIds.RESULT_MUSIC, -1);
                                            }
                                        }
                                    }
                                    updateStickShape();
                                }
                                // Everything left of the incoming pillar scrolls at scrollSpeed
                                // while the incoming pillar moves at its own speed, so both settle
                                // together.
                                if (gameState == 4) {
                                    if (heroRect.x > heroStartX) {
                                        // Integer pixels plus carried thousandths. For example,
                                        // pillarSpeed 10500 adds 500 per tick, so the pillar moves
                                        // 10 and 11 pixels on alternate ticks.
                                        int step = pillarSpeed / 1000;
                                        pillarSpeedRemainder += pillarSpeed - step * 1000;
                                        if (pillarSpeedRemainder >= 1000) {
                                            step++;
                                            pillarSpeedRemainder -= 1000;
                                        }
                                        heroRect.x -= scrollSpeed;
                                        stickBaseX -= scrollSpeed;
                                        stickTipX -= scrollSpeed;
                                        oldStickStartX -= scrollSpeed;
                                        oldStickEndX -= scrollSpeed;
                                        pillarRects[0].x -= scrollSpeed;
                                        pillarRects[1].x -= scrollSpeed;
                                        if (oldCoinX != -1) {
                                            oldCoinX -= scrollSpeed;
                                        }
                                        // The incoming pillar carries its coin, and an overshoot
                                        // past nextPillarX is pushed back onto the coin as well.
                                        if (pillarRects[2].x > nextPillarX) {
                                            pillarRects[2].x -= step;
                                            if (coinRect.x != -1) {
                                                coinRect.x -= step;
                                            }
                                            if (pillarRects[2].x < nextPillarX) {
                                                int overshoot = nextPillarX - pillarRects[2].x;
                                                pillarRects[2].x = nextPillarX;
                                                if (coinRect.x != -1) {
                                                    coinRect.x += overshoot;
                                                }
                                            }
                                            placePerfectMark(2);
                                        }
                                        // Parallax: scenery moves at half and the background at a
                                        // quarter of the foreground speed.
                                        for (int i = 0; i < sceneryTypes.length; i++) {
                                            sceneryX[i] -= scrollSpeed >> 1;
                                        }
                                        for (int i = 0; i < backgroundX.length; i++) {
                                            backgroundX[i] -= scrollSpeed >> 2;
                                        }
                                        // If the last scroll step passed heroStartX, every
                                        // scrolled item is pushed back by the overshoot, parallax
                                        // layers by their shares, so the hero rests exactly at
                                        // heroStartX.
                                        if (heroRect.x < heroStartX) {
                                            int overshoot = heroStartX - heroRect.x;
                                            heroRect.x = heroStartX;
                                            stickBaseX += overshoot;
                                            stickTipX += overshoot;
                                            oldStickStartX += overshoot;
                                            oldStickEndX += overshoot;
                                            pillarRects[0].x += overshoot;
                                            pillarRects[1].x += overshoot;
                                            if (oldCoinX != -1) {
                                                oldCoinX += overshoot;
                                            }
                                            for (int i = 0; i < sceneryTypes.length; i++) {
                                                sceneryX[i] += overshoot >> 1;
                                            }
                                            for (int i = 0; i < backgroundX.length; i++) {
                                                backgroundX[i] += overshoot >> 2;
                                            }
                                        }
                                        // Scenery that has fully left the screen is moved behind
                                        // the rightmost piece with a new type.
                                        for (int i = 0; i < sceneryTypes.length; i++) {
                                            if (sceneryX[i] + sceneryImages[sceneryTypes[i]].getWidth() < 0) {
                                                placeScenery(i, false);
                                            }
                                        }
                                        // Background tiles wrap round: a tile off the left edge
                                        // moves right behind its predecessor, with tile 0
                                        // following the last tile.
                                        for (int i = 0; i < backgroundX.length; i++) {
                                            if (backgroundX[i] + scrollingBackground.getWidth() < 0) {
                                                if (i == 0) {
                                                    backgroundX[i] = backgroundX[backgroundX.length - 1]
                                                            + scrollingBackground.getWidth();
                                                } else {
                                                    backgroundX[i] = backgroundX[i - 1] + scrollingBackground.getWidth();
                                                }
                                            }
                                        }
                                    } else if (pillarRects[2].x > nextPillarX) {
                                        int step = pillarSpeed / 1000;
                                        pillarSpeedRemainder += pillarSpeed - step * 1000;
                                        if (pillarSpeedRemainder >= 1000) {
                                            step++;
                                            pillarSpeedRemainder -= 1000;
                                        }
                                        pillarRects[2].x -= step;
                                        if (coinRect.x != -1) {
                                            coinRect.x -= step;
                                        }
                                        if (pillarRects[2].x < nextPillarX) {
                                            int overshoot = nextPillarX - pillarRects[2].x;
                                            pillarRects[2].x = nextPillarX;
                                            if (coinRect.x != -1) {
                                                coinRect.x += overshoot;
                                            }
                                        }
                                        placePerfectMark(2);
                                    } else if (heroRect.x == heroStartX && pillarRects[2].x == nextPillarX) {
                                        pillarRects[0].set(pillarRects[1]);
                                        pillarRects[1].set(pillarRects[2]);
                                        int width = pillarImages[nextPillarType].getWidth();
                                        int height = pillarImages[nextPillarType].getHeight();
                                        pillarRects[2].x = GameCanvas.width;
                                        pillarRects[2].width = width;
                                        pillarRects[2].height = height;
                                        pillarTypes[0] = pillarTypes[1];
                                        pillarTypes[1] = pillarTypes[2];
                                        pillarTypes[2] = nextPillarType;
                                        oldStickStartX = stickBaseX;
                                        oldStickEndX = stickTipX;
                                        resetStick();
                                        updateStickShape();
                                        updateHeroEdge();
                                        coinCollected = false;
                                        gameState = 0;
                                    }
                                }
                                // Counts down during every running tick, whatever the game state.
                                if (bonusTimer > 0) {
                                    bonusTimer--;
                                }
                            }
                            break;
                        case 1:
                            {
                                // Game over reveal. Each step waits 300 ms, except step 4, which
                                // first counts the score up by an eighth of the final score per
                                // tick (at least 1) and then holds 500 ms before showing a new
                                // best. For example, a score of 20 counts 2, 4 and so on up to 20
                                // in ten ticks.
                                countUp: {
                                    if (gameOver && gameOverStep < 5) {
                                        if (gameOverStep == 4) {
                                            if (displayedScore != score) {
                                                int step = score >> 3;
                                                if (step < 1) {
                                                    step = 1;
                                                }
                                                displayedScore += step;
                                                if (displayedScore >= score) {
                                                    displayedScore = score;
                                                    gameOverTimer = 0;
                                                }
                                                break countUp;
                                            }
                                            if (displayedBest != SaveData.bestScore) {
                                                gameOverTimer = (int) (gameOverTimer + delta);
                                                if (gameOverTimer >= 500) {
                                                    gameOverTimer = 0;
                                                    displayedBest = SaveData.bestScore;
                                                }
                                                break countUp;
                                            }
                                        }
                                        // The timer was reset when the count-up finished, so step
                                        // 5 follows a full 300 ms later.
                                        gameOverTimer = (int) (gameOverTimer + delta);
                                        if (gameOverTimer >= 300) {
                                            gameOverTimer = 0;
                                            gameOverStep++;
                                        }
                                    }
                                }
                                updateWobble();
                                break;
                            }
                        case 2:
                            updateWobble();
                            break;
                        case 3:
                            scrollText();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Repaint is requested only from ticks that run, so a busy or paused screen shows its
            // last frame.
            canvas.repaint();
        }
    }

    /**
     * Bounces wobbleOffset between two steps either side of zero, moving every second call. For
     * example, a step of 2 gives 2, 4, then turns and gives 2, 0, -2, -4, then turns back.
     */
    private void updateWobble() {
        wobbleTick++;
        if (wobbleTick > 1) {
            wobbleTick = 0;
            if (wobbleDirection > 0) {
                wobbleOffset += wobbleStep;
                if (wobbleOffset >= wobbleStep << 1) {
                    wobbleDirection = -1;
                    return;
                }
            } else {
                wobbleOffset -= wobbleStep;
                if (wobbleOffset <= -(wobbleStep << 1)) {
                    wobbleDirection = 1;
                }
            }
        }
    }

    /**
     * Adds (base + rotationStep) hundredths of a radian, with base 1 while the stick falls flat
     * and 20 while the hero falls, and then raises rotationStep by 2 so the swing accelerates. The
     * tip comes from the tables scaled by 1000. For example, length 100 at 0.5 rad gives cos 878
     * and sin 479, so the tip lies 87 right of and 47 below the base.
     */
    private void rotateStick() {
        if (gameState == 2) {
            stickAngle += (1 + rotationStep) / 100.0;
        } else if (gameState == 5) {
            stickAngle += (20 + rotationStep) / 100.0;
        }
        rotationStep += 2;
        stickTipX = stickBaseX + cos(stickAngle) * stickLength / 1000;
        stickTipY = stickBaseY + sin(stickAngle) * stickLength / 1000;
    }

    /**
     * Places the tip at an exact angle and restarts the acceleration. At 0 and plus or minus 1.57
     * the tip is set directly, because the cosine table ends at 1 rather than 0 and would leave
     * the tip slightly off the base line.
     */
    private void setStickAngle(double angle) {
        rotationStep = 0;
        this.stickAngle = angle;
        stickTipX = stickBaseX + cos(this.stickAngle) * stickLength / 1000;
        stickTipY = stickBaseY + sin(this.stickAngle) * stickLength / 1000;
        if (this.stickAngle == 0.0) {
            stickTipX = stickBaseX + stickLength;
            stickTipY = stickBaseY;
            return;
        }
        if (this.stickAngle == -1.57) {
            stickTipX = stickBaseX;
            stickTipY = stickBaseY - stickLength;
            return;
        }
        if (this.stickAngle == 1.57) {
            stickTipX = stickBaseX;
            stickTipY = stickBaseY + stickLength;
        }
    }

    /**
     * Linearly blends the thickness offset by angle. Straight up it points right by stickWidth,
     * flat it points down, and hanging down it points left. For example, -0.785 with width 6 gives
     * dx 3 and dy 3. The exact end angles are set directly to avoid truncation.
     */
    private void updateStickShape() {
        double absAngle = stickAngle < 0.0 ? -stickAngle : stickAngle;
        stickDx = (int) (stickAngle / -1.57 * stickWidth);
        stickDy = (int) ((1.57 - absAngle) / 1.57 * stickWidth);
        if (stickAngle == 0.0) {
            stickDx = 0;
            stickDy = stickWidth;
            return;
        }
        if (stickAngle == -1.57) {
            stickDx = stickWidth;
            stickDy = 0;
            return;
        }
        if (stickAngle == 1.57) {
            stickDx = -stickWidth;
            stickDy = 0;
        }
    }

    /**
     * Starts a new vertical stick of zero length, based one stick width inside the hero's
     * bottom-right corner so the stick stands on the pillar top.
     */
    private void resetStick() {
        stickAngle = -1.57;
        stickLength = 0;
        stickBaseX = heroRect.getRight() - stickWidth;
        stickBaseY = heroRect.getBottom() - stickWidth;
        stickTipX = stickBaseX;
        stickTipY = stickBaseY;
        stickGrowing = false;
        stickMissed = false;
        perfectHit = false;
    }

    /**
     * Called once per crossing and once more for a perfect hit. Each call also pays one coin if a
     * coin was touched, and coins stop at 9999.
     */
    private void addScore() {
        score++;
        if (coinCollected) {
            coins++;
            if (coins > 9999) {
                coins = 9999;
            }
        }
    }

    /**
     * Half the time, places a coin in a gap at least 2.5 coin widths wide. For example, a 10-pixel
     * coin and a 100-pixel gap give an offset of 0 to 74 and an x from 15 to 89 left of the gap's
     * right end. The first coin uses the gap between pillars 0 and 1; later coins are positioned
     * from pillar 2's current x so they ride in with it.
     */
    private void placeCoin(boolean first) {
        oldCoinX = coinRect.x;
        coinRect.x = -1;
        if (RandomUtil.nextIndex(2) == 0) {
            int minGap = (coinImage.getWidth() << 1) + (coinImage.getWidth() >> 1);
            if (first) {
                int gapStart = pillarRects[0].getRight();
                int gapEnd = pillarRects[1].x;
                if (gapEnd - gapStart > minGap) {
                    int offset = RandomUtil.nextIndex(gapEnd - gapStart - minGap);
                    coinRect.x = gapEnd - coinImage.getWidth() - (coinImage.getWidth() >> 1) - offset;
                }
                return;
            }
            int gapStart = heroStartX + heroSprites[selectedHero].getWidth() + pillarRightInset[pillarTypes[1]];
            int gapEnd = nextPillarX;
            if (gapEnd - gapStart > minGap) {
                int offset = RandomUtil.nextIndex(gapEnd - gapStart - minGap);
                coinRect.x = pillarRects[2].x - coinImage.getWidth() - (coinImage.getWidth() >> 1) - offset;
            }
        }
    }

    /**
     * Centres the perfect mark over the walkable span of the given slot. For example, x 100, width
     * 60, insets 5 and 3 and an 8-pixel mark give left 105, a span of 47, and x = 105 + 23 - 4 =
     * 124.
     */
    private void placePerfectMark(int index) {
        int left = pillarRects[index].x + pillarLeftInset[pillarTypes[index]];
        perfectMarkX = left + ((pillarRects[index].getRight() - pillarRightInset[pillarTypes[index]] - left) >> 1)
                - (perfectMarkImage.getWidth() >> 1);
    }

    /**
     * Uses pillar 1's current position, so it must be called after the slots shift and after
     * startGame places the first pillars.
     */
    private void updateHeroEdge() {
        heroEdgeX = pillarRects[1].x + pillarImages[pillarTypes[1]].getWidth() - heroSprites[selectedHero].getWidth()
                - pillarRightInset[pillarTypes[1]];
    }

    /**
     * Picks a scenery type that differs from its left neighbour; for a recycled slot 0 the
     * neighbour is the last slot. The first slot of a fresh layout starts half off the left edge,
     * and every other slot follows its neighbour after a gap of 1/8 to 3/16 of the smaller screen
     * side. For example, width 240 in portrait gives 30 plus 0 to 14.
     */
    private void placeScenery(int index, boolean initial) {
        sceneryTypes[index] = RandomUtil.nextIndex(6);
        if (index > 0) {
            while (sceneryTypes[index] == sceneryTypes[index - 1]) {
                sceneryTypes[index] = RandomUtil.nextIndex(6);
            }
        } else if (index == 0 && !initial) {
            while (sceneryTypes[index] == sceneryTypes[sceneryTypes.length - 1]) {
                sceneryTypes[index] = RandomUtil.nextIndex(6);
            }
        }
        if (index == 0 && initial) {
            sceneryX[index] = -(sceneryImages[sceneryTypes[index]].getWidth() >> 1);
            return;
        }
        int gap;
        if (GameCanvas.width > GameCanvas.height) {
            gap = (GameCanvas.height >> 3) + RandomUtil.nextIndex(GameCanvas.height >> 4);
        } else {
            gap = (GameCanvas.width >> 3) + RandomUtil.nextIndex(GameCanvas.width >> 4);
        }
        if (index == 0) {
            sceneryX[index] = sceneryX[sceneryX.length - 1] + sceneryImages[sceneryTypes[sceneryX.length - 1]].getWidth()
                    + gap;
            return;
        }
        sceneryX[index] = sceneryX[index - 1] + sceneryImages[sceneryTypes[index - 1]].getWidth() + gap;
    }

    /**
     * Draws the state's content, then the soft keys that state accepts, then the one-frame flash
     * last so it covers everything. While paused, only the static background, dim, message and
     * resume key are drawn.
     */
    public final void paint(Graphics graphics) {
        if (paused) {
            paintBackground(graphics);
            paintOverlay(graphics);
            paintMessage(graphics, dialogRect);
            paintLeftSoftKey(graphics);
            return;
        }
        switch (screen) {
            case 0:
                {
                    graphics.setColor(6731204);
                    graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    switch (stage) {
                        case 2:
                            graphics.drawImage(logoImage, (GameCanvas.width >> 1) - (logoImage.getWidth() >> 1),
                                    (GameCanvas.height >> 1) - (logoImage.getHeight() >> 1), 20);
                            break;
                        case 3:
                            // Anchor 20 is the MIDP TOP | LEFT constant used throughout; only the
                            // selected flag is shifted by the wobble.
                            for (int i = 0; i < 6; i++) {
                                int offset = 0;
                                if (i == selectedLanguage) {
                                    offset = wobbleOffset;
                                }
                                flagSprite.setFrame(LANGUAGE_FRAMES[i]);
                                flagSprite.setPosition(languageRects[i].x + offset, languageRects[i].y);
                                flagSprite.paint(graphics);
                            }
                            break;
                        case 4:
                            paintMessage(graphics, wideDialogRect);
                            break;
                        case 5:
                            graphics.drawImage(splashImage, (GameCanvas.width >> 1) - (splashImage.getWidth() >> 1),
                                    (GameCanvas.height >> 1) - (splashImage.getHeight() >> 1), 20);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 1:
                paintBackground(graphics);
                switch (stage) {
                    case 0:
                        {
                            // The title image doubles as the play button (selection 0) and sways
                            // and highlights like the buttons. Button slot 3 shows a different
                            // frame depending on whether sound is on.
                            int offset = 0;
                            if (selection == 0) {
                                offset = wobbleOffset;
                            }
                            graphics.drawImage(titleImage, menuRects[0].x + offset, menuRects[0].y, 20);
                            if (selection == 0) {
                                graphics.drawImage(titleHighlightImage, menuRects[0].x + offset, menuRects[0].y, 20);
                            }
                            // Frames are fixed per slot, and the highlight overlay is drawn after
                            // the button so it sits on top.
                            for (int i = 1; i < menuRects.length; i++) {
                                int buttonOffset = 0;
                                if (selection == i) {
                                    buttonOffset = wobbleOffset;
                                }
                                switch (i) {
                                    case 1:
                                        buttonSprite.setFrame(6);
                                        break;
                                    case 2:
                                        buttonSprite.setFrame(5);
                                        break;
                                    case 3:
                                        if (SaveData.soundEnabled) {
                                            buttonSprite.setFrame(1);
                                            break;
                                        }
                                        buttonSprite.setFrame(0);
                                        break;
                                    case 4:
                                        buttonSprite.setFrame(8);
                                        break;
                                    default:
                                        break;
                                }
                                buttonSprite.setPosition(menuRects[i].x + buttonOffset, menuRects[i].y);
                                buttonSprite.paint(graphics);
                                if (i == selection) {
                                    graphics.drawImage(buttonHighlightImage, menuRects[i].x + buttonOffset,
                                            menuRects[i].y, 20);
                                }
                            }
                            break;
                        }
                    case 1:
                        paintDim(graphics);
                        paintHelp(graphics);
                        break;
                    case 2:
                        {
                            paintDim(graphics);
                            if (GameCanvas.height <= 176 && (Resources.language == "es" || Resources.language == "pt")) {
                                paintTitle(graphics, wideTitleRect, aboutTitle);
                            } else {
                                paintTitle(graphics, titleRect, aboutTitle);
                            }
                            paintPanel(graphics, panelSprite, GameCanvas.width >> 1, panelCenterY, panelWidth,
                                    aboutPanelHeight);
                            // Content is the image plus 2.75 font lines, centred on the panel. The
                            // two text lines sit at the bottom of that block.
                            int contentHeight = aboutImage.getHeight() + (font.getHeight() << 1) + font.getHeight()
                                    - (font.getHeight() >> 2);
                            int imageY = panelCenterY - (contentHeight >> 1);
                            graphics.drawImage(aboutImage, (GameCanvas.width >> 1) - (aboutImage.getWidth() >> 1), imageY,
                                    20);
                            int lineY = panelCenterY + (contentHeight >> 1) - (font.getHeight() << 1);
                            font.drawChars(graphics, textLines[0].toCharArray(),
                                    (GameCanvas.width >> 1) - (font.measureText(textLines[0].toCharArray()) >> 1), lineY, 20);
                            int nextLineY = lineY + font.getHeight();
                            font.drawChars(graphics, textLines[1].toCharArray(),
                                    (GameCanvas.width >> 1) - (font.measureText(textLines[1].toCharArray()) >> 1), nextLineY,
                                    20);
                            break;
                        }
                    case 3:
                        paintDim(graphics);
                        paintMessage(graphics, dialogRect);
                        break;
                    case 4:
                        {
                            paintDim(graphics);
                            // The shop header shows the title on the left and the coin count with
                            // its icon right-aligned, each inset by a sixteenth of the bar width
                            // (at least one pixel).
                            Rect bar = wideTitleRect;
                            String title = shopTitle;
                            int coinCount = coins;
                            int margin = bar.width >> 4;
                            if (margin < 1) {
                                margin = 1;
                            }
                            paintPanel(graphics, titleBoxSprite, bar.getCenterX(), bar.getCenterY(), bar.width, bar.height);
                            font.drawChars(graphics, title.toCharArray(), bar.x + margin,
                                    bar.getCenterY() - (font.getHeight() >> 1), 20);
                            String coinText = Integer.toString(coinCount);
                            int coinsWidth = coinIconImage.getWidth() + (coinIconImage.getWidth() >> 2)
                                    + font.measureText(coinText.toCharArray());
                            font.drawChars(graphics, coinText.toCharArray(), bar.getRight() - margin - coinsWidth,
                                    bar.getCenterY() - (font.getHeight() >> 1), 20);
                            graphics.drawImage(coinIconImage, bar.getRight() - margin - coinIconImage.getWidth(),
                                    bar.getCenterY() - (coinIconImage.getHeight() >> 1), 20);
                            paintPanel(graphics, panelSprite, GameCanvas.width >> 1, shopCenterY, shopPanelWidth,
                                    shopPanelHeight);
                            // Icons sit a quarter cell left of each cell's centre and the price or
                            // check mark a quarter cell right of it.
                            for (int i = 0; i < shopCellRects.length; i++) {
                                int iconX = shopCellRects[i].getCenterX() - (shopCellRects[i].width >> 2);
                                int infoX = shopCellRects[i].getCenterX() + (shopCellRects[i].width >> 2);
                                int cellY = shopCellRects[i].getCenterY();
                                graphics.drawImage(heroIcons[i], iconX - (heroIcons[i].getWidth() >> 1),
                                        cellY - (heroIcons[i].getHeight() >> 1), 20);
                                // Locked heroes with a price show a lock and the price. Owned
                                // heroes show a check mark, frame 0 for the hero in use and frame
                                // 1 for the others.
                                if (!SaveData.unlockedHeroes[i] && heroPrices[i] != 0) {
                                    graphics.drawImage(lockImage, iconX + (maxHeroIconWidth >> 1),
                                            cellY + (heroIcons[i].getHeight() >> 1) - lockImage.getHeight(), 20);
                                    String price = Integer.toString(heroPrices[i]);
                                    int priceWidth = coinIconImage.getWidth() + (coinIconImage.getWidth() >> 2)
                                            + smallFont.measureText(price.toCharArray());
                                    smallFont.drawChars(graphics, price.toCharArray(), infoX - (priceWidth >> 1),
                                            cellY - (smallFont.getHeight() >> 1), 20);
                                    graphics.drawImage(coinIconImage, infoX + (priceWidth >> 1) - coinIconImage.getWidth(),
                                            cellY - (coinIconImage.getHeight() >> 1), 20);
                                } else {
                                    if (i == selectedHero) {
                                        checkSprite.setFrame(0);
                                    } else {
                                        checkSprite.setFrame(1);
                                    }
                                    checkSprite.setPosition(infoX - (checkSprite.getWidth() >> 1),
                                            cellY - (checkSprite.getHeight() >> 1));
                                    checkSprite.paint(graphics);
                                }
                            }
                            // Cell borders are drawn in a second pass so they stay above every
                            // icon, doubled for a two-pixel line in the same colour paintPanel
                            // uses for its border.
                            for (int i = 0; i < shopCellRects.length; i++) {
                                graphics.setColor(4956608);
                                graphics.drawRect(shopCellRects[i].x, shopCellRects[i].y, shopCellRects[i].width,
                                        shopCellRects[i].height);
                                graphics.drawRect(shopCellRects[i].x + 1, shopCellRects[i].y + 1,
                                        shopCellRects[i].width - 2, shopCellRects[i].height - 2);
                            }
                            // The cursor image is centred on the selected cell and drawn over its
                            // borders.
                            graphics.drawImage(shopCursorImage,
                                    shopCellRects[selection].getCenterX() - (shopCursorImage.getWidth() >> 1),
                                    shopCellRects[selection].getCenterY() - (shopCursorImage.getHeight() >> 1), 20);
                            // The dim and dialog are drawn last, so the grid stays visible under
                            // the dimming.
                            if (purchaseDialog) {
                                paintOverlay(graphics);
                                paintPurchaseDialog(graphics);
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 2:
                {
                    paintBackground(graphics);
                    paintScenery(graphics);
                    paintPillars(graphics);
                    // The frame is centred on scoreY, which is half the space above the ground,
                    // and the score text is centred on the same line.
                    int scoreY = (groundY >> 1) - (scoreFrameImage.getHeight() >> 1);
                    graphics.drawImage(scoreFrameImage, (GameCanvas.width >> 1) - (scoreFrameImage.getWidth() >> 1),
                            scoreY - (scoreFrameImage.getHeight() >> 1), 20);
                    String scoreText = Integer.toString(score);
                    int scoreX = (GameCanvas.width >> 1) - (font.measureText(scoreText.toCharArray()) >> 1);
                    font.drawChars(graphics, scoreText.toCharArray(), scoreX, scoreY - (font.getHeight() >> 1), 20);
                    if (bonusTimer > 0) {
                        String bonusText = "+1";
                        int bonusX = (GameCanvas.width >> 1) - (font.measureText(bonusText.toCharArray()) >> 1);
                        int bonusY = scoreY + ((scoreFrameImage.getHeight() >> 1) + (font.getHeight() >> 1));
                        font.drawChars(graphics, bonusText.toCharArray(), bonusX, bonusY, 20);
                    }
                    // Coin counter in the top-right corner. Anchor 24 is MIDP TOP | RIGHT, so the
                    // number ends a quarter coin width left of the icon.
                    int coinMargin = coinImage.getWidth() >> 2;
                    int coinX = GameCanvas.width - coinImage.getWidth() - coinMargin;
                    int coinTop = coinMargin;
                    graphics.drawImage(coinImage, coinX, coinTop, 20);
                    int coinTextX = coinX - coinMargin;
                    int coinTextY = coinTop + ((coinImage.getHeight() >> 1) - (smallFont.getHeight() >> 1));
                    String coinText = Integer.toString(coins);
                    smallFont.drawChars(graphics, coinText.toCharArray(), coinTextX, coinTextY, 24);
                    // While walking upright the hero is lifted by the stick's thickness to stand
                    // on top of it.
                    int liftY = 0;
                    if (gameState == 3) {
                        liftY = 0 - stickWidth;
                    }
                    // Transform 1 is MIDP's TRANS_MIRROR_ROT180, a vertical flip, used for the
                    // hero hanging under the stick at y = groundY.
                    heroSprites[selectedHero].setFrame(heroFrame);
                    if (heroUpright) {
                        heroSprites[selectedHero].setTransform(0);
                        heroSprites[selectedHero].setPosition(heroRect.x, heroRect.y + liftY);
                    } else {
                        heroSprites[selectedHero].setTransform(1);
                        heroSprites[selectedHero].setPosition(heroRect.x, heroRect.y);
                    }
                    heroSprites[selectedHero].paint(graphics);
                    // The stick is drawn as a quad made of four triangles
                    graphics.setColor(0);
                    // Corners are base, base plus thickness, tip, and tip plus thickness. Filling
                    // all four triangles over them covers the quad whichever diagonal it has.
                    int[] xs = {stickBaseX, stickBaseX + stickDx, stickTipX, stickTipX + stickDx};
                    int[] ys = {stickBaseY, stickBaseY + stickDy, stickTipY, stickTipY + stickDy};
                    graphics.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
                    graphics.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[3], ys[3]);
                    graphics.fillTriangle(xs[0], ys[0], xs[2], ys[2], xs[3], ys[3]);
                    graphics.fillTriangle(xs[1], ys[1], xs[2], ys[2], xs[3], ys[3]);
                    // The previous stick always lies flat, so its thickness runs straight down
                    // from oldStickY.
                    if (oldStickEndX >= 0) {
                        int[] oldXs = {oldStickStartX, oldStickStartX, oldStickEndX, oldStickEndX};
                        int[] oldYs = {oldStickY, oldStickY + stickWidth, oldStickY, oldStickY + stickWidth};
                        graphics.fillTriangle(oldXs[0], oldYs[0], oldXs[1], oldYs[1], oldXs[2], oldYs[2]);
                        graphics.fillTriangle(oldXs[0], oldYs[0], oldXs[1], oldYs[1], oldXs[3], oldYs[3]);
                        graphics.fillTriangle(oldXs[0], oldYs[0], oldXs[2], oldYs[2], oldXs[3], oldYs[3]);
                        graphics.fillTriangle(oldXs[1], oldYs[1], oldXs[2], oldYs[2], oldXs[3], oldYs[3]);
                    }
                    // Overlays for the play stages are drawn over the frozen play field.
                    switch (stage) {
                        case 0:
                            if (showIntro) {
                                paintDim(graphics);
                                paintIntro(graphics);
                            }
                            break;
                        case 1:
                            paintDim(graphics);
                            paintGameOver(graphics);
                            break;
                        case 2:
                            paintDim(graphics);
                            paintPauseMenu(graphics);
                            break;
                        case 3:
                            paintDim(graphics);
                            paintHelp(graphics);
                            break;
                        case 4:
                            paintDim(graphics);
                            paintMessage(graphics, wideDialogRect);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            default:
                break;
        }
        // Soft key buttons are drawn only in states whose keyPressed branch acts on them.
        switch (screen) {
            case 0:
                switch (stage) {
                    case 3:
                        paintLeftSoftKey(graphics);
                        break;
                    case 4:
                        paintLeftSoftKey(graphics);
                        paintRightSoftKey(graphics);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (stage) {
                    case 0:
                        paintLeftSoftKey(graphics);
                        paintRightSoftKey(graphics);
                        break;
                    case 1:
                    case 2:
                        paintRightSoftKey(graphics);
                        break;
                    case 3:
                        paintLeftSoftKey(graphics);
                        paintRightSoftKey(graphics);
                        break;
                    case 4:
                        if (!purchaseDialog) {
                            paintLeftSoftKey(graphics);
                            paintRightSoftKey(graphics);
                            break;
                        }
                        // In the purchase dialog the right key (buy) shows only when the hero is
                        // affordable; otherwise only the left key, which closes the dialog, is
                        // shown.
                        if (coins >= heroPrices[selection]) {
                            paintLeftSoftKey(graphics);
                            paintRightSoftKey(graphics);
                            break;
                        }
                        paintLeftSoftKey(graphics);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (stage) {
                    case 0:
                        if (showIntro) {
                            paintLeftSoftKey(graphics);
                        }
                        paintRightSoftKey(graphics);
                        break;
                    case 1:
                        if (gameOverStep >= 5) {
                            paintLeftSoftKey(graphics);
                        }
                        break;
                    case 2:
                        paintLeftSoftKey(graphics);
                        paintRightSoftKey(graphics);
                        break;
                    case 3:
                        paintRightSoftKey(graphics);
                        break;
                    case 4:
                        paintLeftSoftKey(graphics);
                        paintRightSoftKey(graphics);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Cleared right after drawing, so the flash lasts one frame.
        if (flashScreen) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            flashScreen = false;
        }
    }

    /**
     * Bottom-left soft key, one pixel from the corners; frame 1 on the sound prompt and frame 10
     * everywhere else.
     */
    private void paintLeftSoftKey(Graphics graphics) {
        if (screen == 0 && stage == 4) {
            buttonSprite.setFrame(1);
        } else {
            buttonSprite.setFrame(10);
        }
        buttonSprite.setPosition(1, GameCanvas.height - buttonSprite.getHeight() - 1);
        buttonSprite.paint(graphics);
    }

    /**
     * Bottom-right soft key, with a frame chosen per state.
     */
    private void paintRightSoftKey(Graphics graphics) {
        switch (screen) {
            case 0:
                if (stage == 4) {
                    buttonSprite.setFrame(0);
                    break;
                }
                buttonSprite.setFrame(9);
                break;
            case 1:
                if (stage == 0) {
                    buttonSprite.setFrame(12);
                    break;
                }
                if (stage == 3) {
                    buttonSprite.setFrame(9);
                    break;
                }
                if (stage == 4) {
                    if (purchaseDialog) {
                        if (coins >= heroPrices[selection]) {
                            buttonSprite.setFrame(9);
                        }
                        break;
                    }
                    buttonSprite.setFrame(11);
                    break;
                }
                buttonSprite.setFrame(11);
                break;
            case 2:
                if (stage == 0) {
                    buttonSprite.setFrame(7);
                    break;
                }
                if (stage == 4) {
                    buttonSprite.setFrame(9);
                    break;
                }
                buttonSprite.setFrame(11);
                break;
            default:
                break;
        }
        buttonSprite.setPosition(GameCanvas.width - buttonSprite.getWidth() - 1,
                GameCanvas.height - buttonSprite.getHeight() - 1);
        buttonSprite.paint(graphics);
    }

    /**
     * Play uses the three scrolling tiles; paused and other screens use the static image.
     */
    private void paintBackground(Graphics graphics) {
        if (paused) {
            graphics.drawImage(backgroundImage, 0, 0, 20);
            return;
        }
        if (screen == 2) {
            for (int i = 0; i < backgroundX.length; i++) {
                graphics.drawImage(scrollingBackground, backgroundX[i], 0, 20);
            }
            return;
        }
        graphics.drawImage(backgroundImage, 0, 0, 20);
    }

    /**
     * Box height is the text plus two lines (one on screens 176 tall or less, where the box also
     * moves up half a line). Anchor 17 is MIDP TOP | HCENTER, so each line is centred on centerX.
     */
    private void paintIntro(Graphics graphics) {
        int centerX = GameCanvas.width >> 1;
        int centerY = GameCanvas.height >> 1;
        if (GameCanvas.height <= 176) {
            centerY -= font.getHeight() >> 1;
        }
        int textHeight = font.getHeight() * lineCount;
        int boxHeight = textHeight + (font.getHeight() << 1);
        if (GameCanvas.height <= 176) {
            boxHeight -= font.getHeight();
        }
        int lineY = centerY - (textHeight >> 1);
        paintPanel(graphics, panelSprite, centerX, centerY, widePanelWidth, boxHeight);
        for (int i = 0; i < lineCount; i++) {
            font.drawChars(graphics, textWrapper.getLine(i).toCharArray(), centerX, lineY, 17);
            lineY += font.getHeight();
        }
    }

    /**
     * The pause title sits in a box matching dialogRect's current size, and the three buttons use
     * the positions fixed during menu layout.
     */
    private void paintPauseMenu(Graphics graphics) {
        paintPanel(graphics, titleBoxSprite, GameCanvas.width >> 1, dialogRect.getCenterY(), dialogRect.width,
                dialogRect.height);
        int titleWidth = font.measureText(pauseTitle.toCharArray());
        font.drawChars(graphics, pauseTitle.toCharArray(), (GameCanvas.width >> 1) - (titleWidth >> 1),
                dialogRect.getCenterY() - (font.getHeight() >> 1), 20);
        for (int i = 0; i < pauseRects.length; i++) {
            int offset = 0;
            if (selection == i) {
                offset = wobbleOffset;
            }
            switch (i) {
                case 0:
                    if (SaveData.soundEnabled) {
                        buttonSprite.setFrame(1);
                        break;
                    }
                    buttonSprite.setFrame(0);
                    break;
                case 1:
                    buttonSprite.setFrame(5);
                    break;
                case 2:
                    buttonSprite.setFrame(2);
                    break;
                default:
                    break;
            }
            buttonSprite.setPosition(pauseRects[i].x + offset, pauseRects[i].y);
            buttonSprite.paint(graphics);
            if (i == selection) {
                graphics.drawImage(buttonHighlightImage, pauseRects[i].x + offset, pauseRects[i].y, 20);
            }
        }
    }

    /**
     * On menu screens a solid band covers the top quarter plus 16 pixels before the overlay tiles
     * cover the whole screen.
     */
    private void paintDim(Graphics graphics) {
        if (screen == 1) {
            graphics.setColor(11789017);
            graphics.fillRect(0, 0, GameCanvas.width, (GameCanvas.height >> 2) + 16);
        }
        for (int x = 0; x < GameCanvas.width; x += overlayTile.getWidth()) {
            for (int y = 0; y < GameCanvas.height; y += overlayTile.getHeight()) {
                graphics.drawImage(overlayTile, x, y, 20);
            }
        }
    }

    /**
     * Tiles the overlay from the top-left corner; the last row and column may extend past the
     * screen edge.
     */
    private void paintOverlay(Graphics graphics) {
        for (int x = 0; x < GameCanvas.width; x += overlayTile.getWidth()) {
            for (int y = 0; y < GameCanvas.height; y += overlayTile.getHeight()) {
                graphics.drawImage(overlayTile, x, y, 20);
            }
        }
    }

    /**
     * Each part appears only once gameOverStep reaches its value, giving the staged reveal update
     * drives.
     */
    private void paintGameOver(Graphics graphics) {
        if (GameCanvas.height <= 176 && Resources.language == "es") {
            paintTitle(graphics, wideTitleRect, gameOverTitle);
        } else {
            paintTitle(graphics, titleRect, gameOverTitle);
        }
        int boxWidth = this.panelWidth;
        int centerX = GameCanvas.width >> 1;
        int centerY = gameOverPanelY + (gameOverPanelHeight >> 1);
        // Five lines: score label, score, a blank line, best label, best.
        int textHeight = (font.getHeight() << 2) + font.getHeight();
        paintPanel(graphics, panelSprite, centerX, centerY, boxWidth, gameOverPanelHeight);
        int lineY = centerY - (textHeight >> 1);
        if (font.getHeight() <= 12) {
            lineY += font.getHeight() >> 2;
        }
        if (gameOverStep >= 2) {
            String label = scoreLabel;
            int labelX = centerX - (font.measureText(label.toCharArray()) >> 1);
            font.drawChars(graphics, label.toCharArray(), labelX, lineY, 20);
            String value = Integer.toString(displayedScore);
            int valueX = centerX - (font.measureText(value.toCharArray()) >> 1);
            lineY += font.getHeight();
            font.drawChars(graphics, value.toCharArray(), valueX, lineY, 20);
        }
        if (gameOverStep >= 3) {
            String label = bestLabel;
            int labelX = centerX - (font.measureText(label.toCharArray()) >> 1);
            int bestY = lineY + (font.getHeight() << 1);
            if (font.getHeight() <= 12) {
                bestY -= font.getHeight() >> 1;
            }
            font.drawChars(graphics, label.toCharArray(), labelX, bestY, 20);
            String value = Integer.toString(displayedBest);
            int valueX = centerX - (font.measureText(value.toCharArray()) >> 1);
            int valueY = bestY + font.getHeight();
            font.drawChars(graphics, value.toCharArray(), valueX, valueY, 20);
        }
        // The buttons appear together with the left soft key and the acceptance of input.
        if (gameOverStep >= 5) {
            for (int i = 0; i < gameOverRects.length; i++) {
                int offset = 0;
                if (selection == i) {
                    offset = wobbleOffset;
                }
                switch (i) {
                    case 0:
                        buttonSprite.setFrame(4);
                        break;
                    case 1:
                        buttonSprite.setFrame(2);
                        break;
                    default:
                        break;
                }
                buttonSprite.setPosition(gameOverRects[i].x + offset, gameOverRects[i].y);
                buttonSprite.paint(graphics);
                if (i == selection) {
                    graphics.drawImage(buttonHighlightImage, gameOverRects[i].x + offset, gameOverRects[i].y, 20);
                }
            }
        }
    }

    /**
     * Arrows appear only when there is more text above or below. Lines are drawn inside a clip of
     * the window, only if fully inside the panel, and the clip is then reset to the full screen.
     */
    private void paintHelp(Graphics graphics) {
        paintTitle(graphics, titleRect, helpTitle);
        paintPanel(graphics, panelSprite, GameCanvas.width >> 1, helpPanelCenterY, widePanelWidth, helpPanelHeight);
        if (!busy) {
            if (scrollOffset > 0) {
                arrowSprite.setFrame(0);
                arrowSprite.setPosition(arrowRects[0].x, arrowRects[0].y);
                arrowSprite.paint(graphics);
            }
            if (scrollOffset < maxScroll) {
                arrowSprite.setFrame(1);
                arrowSprite.setPosition(arrowRects[1].x, arrowRects[1].y);
                arrowSprite.paint(graphics);
            }
            graphics.setClip(0, scrollTop, GameCanvas.width, scrollBottom - scrollTop);
            for (int i = 0; i < lineCount; i++) {
                int lineY = scrollTop + i * font.getHeight() - scrollOffset;
                // The check is against the panel edges, so lines in the arrow margins outside the
                // clip are skipped as well.
                if (lineY > helpPanelCenterY - (helpPanelHeight >> 1)
                        && lineY + font.getHeight() < helpPanelCenterY + (helpPanelHeight >> 1)) {
                    font.drawChars(graphics, textWrapper.getLine(i).toCharArray(), GameCanvas.width >> 1, lineY, 17);
                }
            }
            graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }
    }

    /**
     * Scenery is bottom-aligned and sunk three quarters of a button height below the screen edge.
     */
    private void paintScenery(Graphics graphics) {
        int sink = buttonSprite.getHeight() - (buttonSprite.getHeight() >> 2);
        for (int i = 0; i < sceneryTypes.length; i++) {
            graphics.drawImage(sceneryImages[sceneryTypes[i]], sceneryX[i],
                    GameCanvas.height - sceneryImages[sceneryTypes[i]].getHeight() + sink, 20);
        }
    }

    /**
     * During scrolling the current coin is drawn only while its right edge is at or right of
     * pillar 1's centre. The old coin is drawn until it has fully left the left edge, and the
     * perfect mark is drawn over the pillars.
     */
    private void paintPillars(Graphics graphics) {
        if (coinRect.x != -1 && (gameState != 4 || coinRect.getRight() >= pillarRects[1].getCenterX())) {
            graphics.drawImage(coinImage, coinRect.x, coinRect.y, 20);
        }
        if (oldCoinX != -1 && oldCoinX + coinImage.getWidth() >= 0) {
            graphics.drawImage(coinImage, oldCoinX, coinY, 20);
        }
        for (int i = 0; i < pillarTypes.length; i++) {
            graphics.drawImage(pillarImages[pillarTypes[i]], pillarRects[i].x, pillarRects[i].y, 20);
        }
        graphics.drawImage(perfectMarkImage, perfectMarkX, perfectMarkY, 20);
    }

    /**
     * Polled every tick, so holding up or down scrolls one font line per tick, clamped to 0 and
     * maxScroll. When maxScroll is 0 or negative, down does nothing.
     */
    private void scrollText() {
        if ((KeyInput.isAction(1) || KeyInput.isKeyDown(50)) && scrollOffset > 0) {
            scrollOffset -= font.getHeight();
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
        if ((KeyInput.isAction(2) || KeyInput.isKeyDown(56)) && scrollOffset < maxScroll) {
            scrollOffset += font.getHeight();
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
        }
    }

    /**
     * The dialog is centred on the screen, with the wrapped text above a row holding the hero
     * sprite left of centre and the price right of centre, each an eighth of the box width from
     * the middle. A lock is added when coins fall short.
     */
    private void paintPurchaseDialog(Graphics graphics) {
        Rect box = wideDialogRect;
        int centerY = GameCanvas.height >> 1;
        paintPanel(graphics, panelSprite, box.getCenterX(), centerY, box.width, box.height);
        int lineY = centerY
                - ((font.getHeight() * lineCount + heroSprites[selection].getHeight() + font.getHeight()) >> 1);
        for (int i = 0; i < lineCount; i++) {
            font.drawChars(graphics, textWrapper.getLine(i).toCharArray(), box.getCenterX(), lineY, 17);
            lineY += font.getHeight();
        }
        int heroY = lineY + font.getHeight();
        String price = Integer.toString(heroPrices[selection]);
        int priceWidth = coinIconImage.getWidth() + (coinIconImage.getWidth() >> 2) + font.measureText(price.toCharArray());
        int heroX = box.getCenterX() - (box.width >> 3) - (heroSprites[selection].getWidth() >> 1);
        int priceX = box.getCenterX() + (box.width >> 3) - (priceWidth >> 1);
        heroSprites[selection].setFrame(0);
        heroSprites[selection].setPosition(heroX, heroY);
        heroSprites[selection].paint(graphics);
        if (coins < heroPrices[selection]) {
            graphics.drawImage(lockImage, heroX + (heroSprites[selection].getWidth() >> 1) + (maxHeroIconWidth >> 1),
                    heroY + heroSprites[selection].getHeight() - lockImage.getHeight(), 20);
        }
        font.drawChars(graphics, price.toCharArray(), priceX,
                heroY + (heroSprites[selection].getHeight() >> 1) - (font.getHeight() >> 1), 20);
        graphics.drawImage(coinIconImage, priceX + priceWidth - coinIconImage.getWidth(),
                heroY + (heroSprites[selection].getHeight() >> 1) - (coinIconImage.getHeight() >> 1), 20);
    }

    /**
     * On the game over screen the title moves down one button height, clear of the top edge.
     */
    private void paintTitle(Graphics graphics, Rect rect, String text) {
        int shift = 0;
        if (screen == 2 && stage == 1) {
            shift = buttonSprite.getHeight();
        }
        paintPanel(graphics, titleBoxSprite, rect.getCenterX(), rect.getCenterY() + shift, rect.width, rect.height);
        font.drawChars(graphics, text.toCharArray(), rect.getCenterX() - (font.measureText(text.toCharArray()) >> 1),
                rect.getCenterY() - (font.getHeight() >> 1) + shift, 20);
    }

    /**
     * The panel is always centred vertically on the screen, whatever rect.y is; only rect's width,
     * height and horizontal centre are used.
     */
    private void paintMessage(Graphics graphics, Rect rect) {
        int centerY = GameCanvas.height >> 1;
        paintPanel(graphics, panelSprite, rect.getCenterX(), centerY, rect.width, rect.height);
        int lineY = centerY - ((font.getHeight() * lineCount) >> 1);
        for (int i = 0; i < lineCount; i++) {
            font.drawChars(graphics, textWrapper.getLine(i).toCharArray(), rect.getCenterX(), lineY, 17);
            lineY += font.getHeight();
        }
    }

    // Draws a nine-patch panel: frames 0-2 top row, 3-5 middle, 6-8 bottom
    private static void paintPanel(Graphics graphics, Sprite sprite, int centerX, int centerY, int width, int height) {
        // Nine-patch needs at least two tiles of height. Interior rows and columns are counted
        // with one extra, and the last one is snapped against the far edge so it overlaps rather
        // than leaving a gap. For example, width 100 with 16-pixel tiles gives 5 interior columns
        // at 16, 32, 48, 64 and 68.
        if (height < sprite.getHeight() << 1) {
            height = sprite.getHeight() << 1;
        }
        int left = centerX - (width >> 1);
        int top = centerY - (height >> 1);
        int columns = (width - (sprite.getWidth() << 1)) / sprite.getWidth() + 1;
        int rows = (height - (sprite.getHeight() << 1)) / sprite.getHeight() + 1;
        int x = left;
        int y = top;
        sprite.setFrame(0);
        sprite.setPosition(left, y);
        sprite.paint(graphics);
        // Left edge column: top-left corner, middle-left tiles, then bottom-left corner.
        for (int row = 0; row < rows; row++) {
            if (row < rows - 1) {
                y += sprite.getHeight();
            } else {
                y = top + height - (sprite.getHeight() << 1);
            }
            sprite.setFrame(3);
            sprite.setPosition(left, y);
            sprite.paint(graphics);
        }
        int bottomY = top + height - sprite.getHeight();
        sprite.setFrame(6);
        sprite.setPosition(left, bottomY);
        sprite.paint(graphics);
        // Interior columns, each with a top edge, middle fill and bottom edge.
        for (int column = 0; column < columns; column++) {
            if (column < columns - 1) {
                x += sprite.getWidth();
            } else {
                x = left + width - (sprite.getWidth() << 1);
            }
            int cellY = top;
            sprite.setFrame(1);
            sprite.setPosition(x, cellY);
            sprite.paint(graphics);
            for (int row = 0; row < rows; row++) {
                if (row < rows - 1) {
                    cellY += sprite.getHeight();
                } else {
                    cellY = top + height - (sprite.getHeight() << 1);
                }
                sprite.setFrame(4);
                sprite.setPosition(x, cellY);
                sprite.paint(graphics);
            }
            int columnBottomY = top + height - sprite.getHeight();
            sprite.setFrame(7);
            sprite.setPosition(x, columnBottomY);
            sprite.paint(graphics);
        }
        // Right edge column mirrors the left one.
        int rightX = left + width - sprite.getWidth();
        int edgeY = top;
        sprite.setFrame(2);
        sprite.setPosition(rightX, edgeY);
        sprite.paint(graphics);
        for (int row = 0; row < rows; row++) {
            if (row < rows - 1) {
                edgeY += sprite.getHeight();
            } else {
                edgeY = top + height - (sprite.getHeight() << 1);
            }
            sprite.setFrame(5);
            sprite.setPosition(rightX, edgeY);
            sprite.paint(graphics);
        }
        int cornerY = top + height - sprite.getHeight();
        sprite.setFrame(8);
        sprite.setPosition(rightX, cornerY);
        sprite.paint(graphics);
        // A two-pixel outline in the same colour the shop uses for its cell borders.
        graphics.setColor(4956608);
        graphics.drawRect(left, top, width, height);
        graphics.drawRect(left + 1, top + 1, width - 2, height - 2);
    }

    public final void keyPressed(int keyCode) {
        // While paused only the left soft key matters. It clears the pause, re-prepares the stage
        // text that the pause message replaced, and restarts the music for the running game, game
        // over or menu.
        if (paused) {
            if (KeyInput.isLeftSoftKey(keyCode)) {
                paused = false;
                prepareStage();
                GameCanvas.sound.stopAll();
                GameCanvas.sound.shutdown();
                if (screen == 2 && (stage == 0 || stage == 1)) {
                    if (stage == 0) {
                        GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
                    } else if (stage == 1) {
                        GameCanvas.sound.play(SoundIds.RESULT_MUSIC, -1);
                    }
                } else {
                    GameCanvas.sound.play(0, -1);
                }
                paused = false;
            }
            return;
        }
        switch (screen) {
            case 0:
                switch (stage) {
                    case 2:
                    case 5:
                        // On the logo and splash screens any key shortens the wait to 100 ms
                        // rather than skipping it at once.
                        if (delayTimer > 100) {
                            delayTimer = 100;
                            return;
                        }
                        break;
                    case 3:
                        // Confirming a flag enters the sound prompt; setScreen then loads that
                        // language's texts.
                        if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                            setScreen(0, 4);
                            return;
                        }
                        // Movement accepts the game action or the numeric keypad key, a pattern
                        // repeated in every grid below.
                        if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
                            moveLanguageSelection(0);
                            return;
                        }
                        if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
                            moveLanguageSelection(1);
                            return;
                        }
                        if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                            moveLanguageSelection(2);
                            return;
                        }
                        if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
                            moveLanguageSelection(3);
                            return;
                        }
                        break;
                    case 4:
                        if (KeyInput.isLeftSoftKey(keyCode)) {
                            enableSound();
                            setScreen(0, 5);
                            return;
                        }
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            disableSound();
                            setScreen(0, 5);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                switch (stage) {
                    case 0:
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            setScreen(1, 3);
                            return;
                        }
                        // Confirm acts on the selection: 0 starts a game, 1 opens the shop, 2
                        // help, 3 toggles sound in place, 4 about.
                        if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                            switch (selection) {
                                case 0:
                                    startGame();
                                    return;
                                case 1:
                                    setScreen(1, 4);
                                    return;
                                case 2:
                                    setScreen(1, 1);
                                    return;
                                case 3:
                                    toggleSound();
                                    return;
                                case 4:
                                    setScreen(1, 2);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
                            moveMenuSelection(0);
                            return;
                        }
                        if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
                            moveMenuSelection(1);
                            return;
                        }
                        if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                            moveMenuSelection(2);
                            return;
                        }
                        if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
                            moveMenuSelection(3);
                            return;
                        }
                        break;
                    case 1:
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            setScreen(1, 0);
                            return;
                        }
                        break;
                    case 2:
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            setScreen(1, 0);
                            return;
                        }
                        break;
                    case 3:
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            setScreen(1, 0);
                            return;
                        }
                        if (KeyInput.isLeftSoftKey(keyCode)) {
                            MidletHolder.exit();
                            return;
                        }
                        break;
                    case 4:
                        // Leaving the shop puts the menu cursor on the shop button (1). Confirming
                        // a locked, priced hero opens the buy dialog; confirming an owned hero
                        // selects and saves it.
                        if (!purchaseDialog) {
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                selection = 1;
                                setScreen(1, 0);
                                return;
                            }
                            if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                                if (!SaveData.unlockedHeroes[selection] && heroPrices[selection] != 0) {
                                    showPurchaseDialog();
                                } else if (selectedHero != selection) {
                                    selectedHero = selection;
                                    SaveData.hero = selectedHero;
                                    SaveData.save();
                                    return;
                                }
                                return;
                            }
                            if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
                                moveShopSelection(0);
                                return;
                            }
                            if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
                                moveShopSelection(1);
                                return;
                            }
                            if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                                moveShopSelection(2);
                                return;
                            }
                            if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
                                moveShopSelection(3);
                                return;
                            }
                            break;
                        }
                        // Affordable dialog: the right key cancels and the left key buys.
                        if (coins >= heroPrices[selection]) {
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                purchaseDialog = false;
                                return;
                            }
                            if (KeyInput.isLeftSoftKey(keyCode)) {
                                int hero = selection;
                                // Deducts the price, marks the hero owned and in use, and saves
                                // everything together.
                                if (coins >= heroPrices[hero] && !SaveData.unlockedHeroes[hero]) {
                                    coins -= heroPrices[hero];
                                    selectedHero = hero;
                                    SaveData.coins = coins;
                                    SaveData.unlockedHeroes[hero] = true;
                                    SaveData.hero = selectedHero;
                                    SaveData.save();
                                    purchaseDialog = false;
                                }
                                return;
                            }
                            break;
                        }
                        // Unaffordable dialog: any confirm key closes it.
                        if (!KeyInput.isLeftSoftKey(keyCode) && !KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                            break;
                        }
                        purchaseDialog = false;
                        return;
                    default:
                        return;
                }
                break;
            case 2:
                switch (stage) {
                    case 0:
                        {
                            // The right soft key pauses at any point during play, even while the
                            // intro shows.
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                openPauseMenu(true);
                                return;
                            }
                            if (showIntro) {
                                if (!KeyInput.isLeftSoftKey(keyCode) && !KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                                    break;
                                }
                                // The first confirm swaps in the second intro page and the second
                                // confirm starts play.
                                if (introPage == 0) {
                                    introPage = 1;
                                    setMessage(Resources.texts[0].get(37), true);
                                    return;
                                }
                                showIntro = false;
                                return;
                            }
                            // Only the fire key or 5 acts during play: it starts growing the stick
                            // when idle and flips the hero while walking.
                            if (!KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                                break;
                            }
                            switch (gameState) {
                                case 0:
                                    // The tip is snapped back to the base before growing, so no
                                    // leftover length remains.
                                    if (stickTipX != stickBaseX) {
                                        stickTipX = stickBaseX;
                                    }
                                    if (stickTipY != stickBaseY) {
                                        stickTipY = stickBaseY;
                                    }
                                    stickGrowing = true;
                                    gameState = 1;
                                    return;
                                case 3:
                                    {
                                        // Flipping is only allowed while the hero is on the stick, not over a pillar
                                        if (!gameOver
                                                && heroRect.getCenterX() >= pillarRects[0].getRight() - pillarRightInset[pillarTypes[0]]
                                                && !(heroUpright
                                                        && heroRect.getCenterX() >= pillarRects[1].x + pillarLeftInset[pillarTypes[1]]
                                                        && heroRect.getCenterX() <= pillarRects[1].getRight() - pillarRightInset[pillarTypes[1]])) {
                                            // Upright puts the feet on groundY; flipped puts the
                                            // sprite's top on groundY so it hangs below the stick.
                                            heroUpright = !heroUpright;
                                            if (heroUpright) {
                                                heroRect.y = groundY - heroSprites[selectedHero].getHeight();
                                                return;
                                            }
                                            heroRect.y = groundY;
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                            return;
                        }
                    case 1:
                        // Input waits for the reveal to finish. Confirm restarts (0) or returns to
                        // the menu (1), and left and right move between the two buttons.
                        if (gameOverStep >= 5) {
                            if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                                switch (selection) {
                                    case 0:
                                        startGame();
                                        break;
                                    case 1:
                                        {
                                            selection = 0;
                                            setScreen(1, 0);
                                            GameCanvas.sound.stopAll();
                                            GameCanvas.sound.play(0, -1);
                                            return;
                                        }
                                    default:
                                        break;
                                }
                                return;
                            }
                            if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                                moveMenuSelection(0);
                                return;
                            }
                            if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
                                moveMenuSelection(1);
                                return;
                            }
                            break;
                        }
                        break;
                    case 2:
                        // Right soft key resumes play and its music. Confirm toggles sound (0),
                        // opens help (1) or opens the quit prompt (2).
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            setScreen(2, 0);
                            GameCanvas.sound.stopAll();
                            GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
                            return;
                        }
                        if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                            switch (selection) {
                                case 0:
                                    toggleSound();
                                    return;
                                case 1:
                                    setScreen(2, 3);
                                    return;
                                case 2:
                                    setScreen(2, 4);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                            moveMenuSelection(0);
                            return;
                        }
                        if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
                            moveMenuSelection(1);
                            return;
                        }
                        break;
                    case 3:
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            setScreen(2, 2);
                            return;
                        }
                        break;
                    case 4:
                        // From the quit prompt the right key goes back to the pause menu and the
                        // left key returns to the main menu with the cursor on play.
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            setScreen(2, 2);
                            return;
                        }
                        if (KeyInput.isLeftSoftKey(keyCode)) {
                            selection = 0;
                            setScreen(1, 0);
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

    /**
     * Directions 0 to 3 are up, down, left and right on the 2 by 3 shop grid; moves that would
     * leave the grid are ignored rather than wrapped.
     */
    private void moveShopSelection(int direction) {
        if (direction == 0) {
            if (selection >= 2) {
                selection -= 2;
                return;
            }
        } else if (direction == 1) {
            if (selection <= 3) {
                selection += 2;
                return;
            }
        } else if (direction == 2) {
            if (selection % 2 == 1) {
                selection--;
                return;
            }
        } else if (direction == 3 && selection % 2 == 0) {
            selection++;
        }
    }

    /**
     * Only updates the setting and the player; it does not save. toggleSound saves.
     */
    private static void enableSound() {
        SaveData.soundEnabled = true;
        GameCanvas.sound.setEnabled(true);
    }

    private static void disableSound() {
        SaveData.soundEnabled = false;
        GameCanvas.sound.setEnabled(false);
    }

    /**
     * Same grid moves as moveShopSelection on the 2 by 3 flag grid.
     */
    private void moveLanguageSelection(int direction) {
        switch (direction) {
            case 0:
                if (selectedLanguage >= 2) {
                    selectedLanguage -= 2;
                    return;
                }
                break;
            case 1:
                if (selectedLanguage <= 3) {
                    selectedLanguage += 2;
                    return;
                }
                break;
            case 2:
                if (selectedLanguage % 2 == 1) {
                    selectedLanguage--;
                    return;
                }
                break;
            case 3:
                if (selectedLanguage % 2 == 0) {
                    selectedLanguage++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flips and saves the setting first. Turning it on also restarts the looping music.
     */
    private static void toggleSound() {
        SaveData.soundEnabled = !SaveData.soundEnabled;
        SaveData.save();
        if (SaveData.soundEnabled) {
            enableSound();
            GameCanvas.sound.stopAll();
            GameCanvas.sound.play(0, -1);
            return;
        }
        disableSound();
    }

    /**
     * Main menu: the title (0) sits above buttons 1 and 2, which sit above 3 and 4. Up from 1 goes
     * to 0 and otherwise subtracts 2, so 2 also reaches 0; down from 0 goes to 1, otherwise 1 and
     * 2 go down a row. In the pause and game over menus, directions 0 and 1 come from the left and
     * right keys and wrap around three or two buttons.
     */
    private void moveMenuSelection(int direction) {
        switch (screen) {
            case 1:
                if (stage == 0) {
                    if (direction == 0) {
                        if (selection == 1) {
                            selection--;
                            return;
                        }
                        if (selection >= 2) {
                            selection -= 2;
                            return;
                        }
                        break;
                    }
                    if (direction == 1) {
                        if (selection == 0) {
                            selection++;
                            return;
                        }
                        if (selection <= 2) {
                            selection += 2;
                            return;
                        }
                        break;
                    }
                    if (direction == 2) {
                        if (selection > 0 && selection % 2 == 0) {
                            selection--;
                            return;
                        }
                        break;
                    }
                    if (direction == 3 && selection % 2 == 1) {
                        selection++;
                        return;
                    }
                }
                break;
            case 2:
                if (stage == 2) {
                    if (direction == 0) {
                        if (selection == 0) {
                            selection = 2;
                            return;
                        }
                        selection--;
                        return;
                    }
                    if (direction == 1) {
                        selection = (selection + 1) % 3;
                        return;
                    }
                    break;
                }
                if (stage == 1) {
                    if (direction == 0) {
                        if (selection == 0) {
                            selection = 1;
                            return;
                        }
                        selection--;
                        return;
                    }
                    if (direction == 1) {
                        selection = (selection + 1) % 2;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing once the run has ended, so a pause during the fall or game over leaves that
     * screen in place.
     */
    private void openPauseMenu(boolean playMusic) {
        if (!gameOver) {
            selection = 0;
            setScreen(2, 2);
            if (playMusic) {
                GameCanvas.sound.stopAll();
                GameCanvas.sound.play(0, -1);
            }
        }
    }

    /**
     * Any key release while the stick grows stops it and starts the fall.
     */
    public final void keyReleased() {
        if (screen == 2 && stage == 0 && gameState == 1) {
            stickGrowing = false;
            rotationStep = 0;
            gameState = 2;
        }
    }

    /**
     * Reloads saved data and restarts from the loading stage, so all resources and layouts are
     * rebuilt.
     */
    public final void reset() {
        SaveData.load();
        screen = 0;
        stage = 0;
    }

    /**
     * Ignored during startup, since dialogRect and texts may not exist yet. During running play it
     * first switches to the pause menu silently, so resuming lands there rather than in live play.
     */
    public final void pause() {
        if (screen != 0) {
            GameCanvas.sound.stopAll();
            if (screen == 2 && stage == 0) {
                openPauseMenu(false);
            }
            paused = true;
            setMessage(Resources.texts[0].get(19), false);
        }
    }

    /**
     * Only silences sound; the screen stays paused until the left soft key is pressed.
     */
    public final void resume() {
        if (screen != 0) {
            GameCanvas.sound.stopAll();
            GameCanvas.sound.shutdown();
        }
    }

    /**
     * Rebuilds the text a stage shows and resets lineCount, so no stage inherits the previous
     * wrap. It must run after every state change and after a pause message has replaced the text.
     */
    private void prepareStage() {
        lineCount = 1;
        boolean scrollingText = false;
        switch (screen) {
            case 0:
                switch (stage) {
                    case 4:
                        setMessage(Resources.texts[0].get(2), true);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (stage) {
                    case 1:
                        scrollingText = true;
                        break;
                    case 2:
                        textLines[0] = MidletHolder.midlet.getAppProperty("MIDlet-Name").toUpperCase();
                        textLines[1] = Resources.texts[0].get(17) + " "
                                + MidletHolder.midlet.getAppProperty("MIDlet-Version").toUpperCase();
                        break;
                    case 3:
                        setMessage(Resources.texts[0].get(12), false);
                        break;
                    case 4:
                        if (purchaseDialog) {
                            showPurchaseDialog();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (stage) {
                    case 0:
                        if (showIntro) {
                            setMessage(Resources.texts[0].get(36), true);
                        }
                        break;
                    case 3:
                        scrollingText = true;
                        break;
                    case 4:
                        setMessage(Resources.texts[0].get(14), true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Help text is two text entries joined by blank lines, wrapped to 7/8 of the wide panel,
        // and scrolled from the top.
        if (scrollingText) {
            busy = true;
            textLines[0] = Resources.texts[0].get(24) + "\n\n\n" + Resources.texts[0].get(26);
            int wrapWidth = widePanelWidth - (widePanelWidth >> 3);
            textWrapper = new TextWrapper(font);
            textWrapper.wrap(textLines[0], wrapWidth);
            lineCount = textWrapper.getTextHeight() / font.getHeight();
            int visibleHeight = scrollBottom - scrollTop;
            scrollOffset = 0;
            maxScroll = textWrapper.getTextHeight() - visibleHeight;
            busy = false;
        }
    }

    /**
     * Lays out a fresh run: pillar insets, three starting pillars, scenery, hero, stick, speeds,
     * coin and counters, then enters (2,0) with game music.
     */
    private void startGame() {
        // The ground sits 2.5 percent of the pillar height below the pillar image top. For
        // example, a 200-pixel pillar gives a sink of 5 and groundY = height - 195.
        int sink = pillarImages[0].getHeight() * 5 / 200;
        groundY = GameCanvas.height - pillarImages[0].getHeight() + sink;
        heroStartX = heroSprites[0].getWidth() >> 1;
        boolean knownSize = true;
        int[] leftInsets;
        int[] rightInsets;
        // Walkable insets of each pillar type for the supported image heights
        switch (pillarImages[0].getHeight()) {
            case 57:
                leftInsets = new int[]{6, 1, 4, 1, 2, 0};
                rightInsets = new int[]{3, 3, 2, 2, 2, 1};
                break;
            case 62:
                leftInsets = new int[]{5, 0, 4, 1, 1, 0};
                rightInsets = new int[]{2, 2, 3, 1, 2, 1};
                break;
            case 97:
                leftInsets = new int[]{10, 1, 6, 3, 2, 1};
                rightInsets = new int[]{3, 3, 5, 3, 2, 1};
                break;
            case 120:
                leftInsets = new int[]{13, 2, 7, 4, 4, 1};
                rightInsets = new int[]{4, 5, 6, 3, 3, 2};
                break;
            case 150:
                leftInsets = new int[]{17, 3, 10, 4, 4, 1};
                rightInsets = new int[]{5, 6, 7, 4, 4, 2};
                break;
            case 200:
                leftInsets = new int[]{22, 3, 12, 7, 6, 2};
                rightInsets = new int[]{6, 8, 10, 6, 5, 3};
                break;
            default:
                knownSize = false;
                leftInsets = new int[]{22, 3, 12, 7, 6, 2};
                rightInsets = new int[]{6, 8, 10, 6, 5, 3};
                break;
        }
        // Heights not in the table reuse the 200-pixel insets scaled by each image's width against
        // that set's widths. For example, a type 0 image 59 pixels wide gets a left inset of 59 *
        // 22 / 118 = 11.
        if (knownSize) {
            for (int i = 0; i < pillarImages.length; i++) {
                pillarLeftInset[i] = leftInsets[i];
                pillarRightInset[i] = rightInsets[i];
            }
        } else {
            int[] baseWidths = {118, 88, 63, 48, 33, 21};
            for (int i = 0; i < pillarImages.length; i++) {
                pillarLeftInset[i] = pillarImages[i].getWidth() * leftInsets[i] / baseWidths[i];
                pillarRightInset[i] = pillarImages[i].getWidth() * rightInsets[i] / baseWidths[i];
            }
        }
        // The first pillar is type 0 or 1 and the others 0 to 2, each rerolled until it differs
        // from its left neighbour, so the opening pillars stay among the first three types.
        for (int i = 0; i < pillarTypes.length; i++) {
            if (i == 0) {
                pillarTypes[i] = RandomUtil.nextIndex(2);
            } else {
                pillarTypes[i] = RandomUtil.nextIndex(3);
            }
            if (i > 0) {
                while (pillarTypes[i] == pillarTypes[i - 1]) {
                    pillarTypes[i] = RandomUtil.nextIndex(3);
                }
            }
        }
        int firstWidth = pillarImages[pillarTypes[0]].getWidth();
        int firstHeight = pillarImages[pillarTypes[0]].getHeight();
        int pillarY = GameCanvas.height - firstHeight;
        // Places the first pillar mostly off the left edge so that the hero at heroStartX stands
        // with its right edge on the walkable right edge.
        int firstX = 0 - firstWidth + heroStartX + heroSprites[selectedHero].getWidth() + pillarRightInset[pillarTypes[0]];
        pillarRects[0] = new Rect(firstX, pillarY, firstWidth, firstHeight);
        // The second pillar starts at least the width of image 5 past the first one's right edge,
        // with the same orientation-dependent upper bounds used for later pillars.
        int minX = pillarRects[0].x + firstWidth + pillarImages[5].getWidth();
        int secondWidth = pillarImages[pillarTypes[1]].getWidth();
        int secondHeight = pillarImages[pillarTypes[1]].getHeight();
        int secondX;
        if (GameCanvas.width < GameCanvas.height) {
            secondX = minX + RandomUtil.nextIndex(GameCanvas.width - pillarImages[pillarTypes[1]].getWidth() - minX
                    - pillarImages[5].getWidth());
        } else if (GameCanvas.width == GameCanvas.height) {
            secondX = minX + RandomUtil.nextIndex(GameCanvas.width - (GameCanvas.width >> 2)
                    - pillarImages[pillarTypes[1]].getWidth() - minX - pillarImages[5].getWidth());
        } else {
            secondX = minX + RandomUtil.nextIndex((GameCanvas.width >> 1) + ((GameCanvas.width - GameCanvas.height) >> 1)
                    - pillarImages[pillarTypes[1]].getWidth() - minX - pillarImages[5].getWidth());
        }
        pillarRects[1] = new Rect(secondX, pillarY, secondWidth, secondHeight);
        int thirdWidth = pillarImages[pillarTypes[2]].getWidth();
        int thirdHeight = pillarImages[pillarTypes[2]].getHeight();
        // The third pillar waits just past the right edge and slides in during the first scroll.
        int thirdX = GameCanvas.width;
        pillarRects[2] = new Rect(thirdX, pillarY, thirdWidth, thirdHeight);
        placePerfectMark(1);
        updateHeroEdge();
        // Ten scenery pieces are laid out left to right from half off the left edge, and three
        // background tiles edge to edge.
        sceneryTypes = new int[10];
        sceneryX = new int[10];
        backgroundX = new int[3];
        for (int i = 0; i < sceneryTypes.length; i++) {
            placeScenery(i, true);
        }
        for (int i = 0; i < backgroundX.length; i++) {
            backgroundX[i] = i * scrollingBackground.getWidth();
        }
        heroRect = new Rect(heroStartX, groundY - heroSprites[selectedHero].getHeight(),
                heroSprites[selectedHero].getWidth(), heroSprites[selectedHero].getHeight());
        // The stick is a sixth of hero 0's width, at least 2 pixels, and stays the same whichever
        // hero is chosen.
        stickWidth = heroSprites[0].getWidth() / 6;
        if (stickWidth < 2) {
            stickWidth = 2;
        }
        // Growth speed rises with screen height so a full-length stick takes a similar number of
        // ticks on every screen.
        if (GameCanvas.height >= 800) {
            growSpeed = 15;
        } else if (GameCanvas.height >= 696) {
            growSpeed = 14;
        } else if (GameCanvas.height >= 640) {
            growSpeed = 13;
        } else if (GameCanvas.height >= 480) {
            growSpeed = 11;
        } else if (GameCanvas.height >= 360) {
            growSpeed = 10;
        } else if (GameCanvas.height >= 300) {
            growSpeed = 9;
        } else if (GameCanvas.height >= 260) {
            growSpeed = 8;
        } else if (GameCanvas.height >= 220) {
            growSpeed = 7;
        } else if (GameCanvas.height >= 208) {
            growSpeed = 6;
        } else {
            growSpeed = 5;
        }
        resetStick();
        updateStickShape();
        // -1 hides the old stick until the first crossing completes.
        oldStickStartX = -1;
        oldStickEndX = -1;
        oldStickY = heroRect.getBottom() - stickWidth;
        // Portrait sticks can grow to the ground height; landscape sticks can reach the right edge
        // from heroStartX.
        maxStickLength = groundY;
        if (GameCanvas.width > GameCanvas.height) {
            maxStickLength = GameCanvas.width - heroStartX;
        }
        // The perfect mark sits on the pillar tops, and coins sit half a coin below that line,
        // where only a flipped hero reaches them.
        perfectMarkY = heroRect.getBottom();
        coinY = perfectMarkY + (coinImage.getHeight() >> 1);
        coinRect = new Rect(-1, coinY, coinImage.getWidth(), coinImage.getHeight());
        oldCoinX = -1;
        placeCoin(true);
        // Walk speed is 3/8 of hero 0's width. For example, 32 pixels gives 16 - 4 = 12, and
        // screens under 480 tall may add up to twice a sixteenth of that width.
        walkSpeed = (heroSprites[0].getWidth() >> 1) - (heroSprites[0].getWidth() >> 3);
        int extra = heroSprites[0].getWidth() >> 4;
        if (extra < 1) {
            extra = 1;
        }
        if (GameCanvas.height < 696 && GameCanvas.height < 640 && GameCanvas.height < 480) {
            if (GameCanvas.height >= 320) {
                if (GameCanvas.width >= 400) {
                    walkSpeed += extra;
                }
            } else if (GameCanvas.height >= 220) {
                if (GameCanvas.width >= 240) {
                    walkSpeed += extra - (extra >> 2);
                } else if (GameCanvas.width >= 320) {
                    walkSpeed += extra << 1;
                }
            } else if (GameCanvas.height >= 160) {
                if (GameCanvas.width >= 176) {
                    walkSpeed += extra;
                } else if (GameCanvas.width >= 208) {
                    walkSpeed += extra << 1;
                }
            }
        }
        // Scrolling runs at twice walk speed; update derives the incoming pillar's speed from it.
        scrollSpeed = walkSpeed << 1;
        pillarSpeed = 0;
        coinCollected = false;
        heroUpright = true;
        gameOver = false;
        score = 0;
        displayedScore = 0;
        bonusTimer = 0;
        gameOverStep = 0;
        gameOverTimer = 0;
        // Only the first game of a session resets the intro page, since showIntro is cleared once
        // it is dismissed.
        if (showIntro) {
            introPage = 0;
        }
        gameState = 0;
        setScreen(2, 0);
        GameCanvas.sound.stopAll();
        GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
    }

    /**
     * Sets the new state, applies its entry side effects, and finishes with prepareStage so the
     * displayed text always matches the state.
     */
    private void setScreen(int screen, int stage) {
        this.screen = screen;
        this.stage = stage;
        switch (this.screen) {
            case 0:
                switch (this.stage) {
                    case 2:
                    case 5:
                        // Both timed screens wait 3000 ms unless a key shortens the wait.
                        delayTimer = 3000;
                        break;
                    case 4:
                        {
                            // Language is fixed here: texts are loaded and the titles and labels
                            // used by later screens are cached from them.
                            Resources.setLanguage(languageCodes[selectedLanguage]);
                            Resources.loadTexts(0);
                            try {
                                if (Resources.language.compareTo("pt") == 0) {
                                    MidletHolder.midlet.getAppProperty("C2M-URL-pt-PT");
                                } else if (Resources.language.compareTo("es") == 0) {
                                    MidletHolder.midlet.getAppProperty("C2M-URL-es-ES");
                                } else if (Resources.language.compareTo("it") == 0) {
                                    MidletHolder.midlet.getAppProperty("C2M-URL-it-IT");
                                } else if (Resources.language.compareTo("fr") == 0) {
                                    MidletHolder.midlet.getAppProperty("C2M-URL-fr-FR");
                                } else if (Resources.language.compareTo("de") == 0) {
                                    MidletHolder.midlet.getAppProperty("C2M-URL-de-DE");
                                } else {
                                    MidletHolder.midlet.getAppProperty("C2M-URL-en-GB");
                                }
                            } catch (Exception e) {
                            }
                            try {
                                MidletHolder.midlet.getAppProperty("C2M-BuySetup");
                            } catch (Exception e) {
                            }
                            selection = 0;
                            gameOverTitle = Resources.texts[0].get(21);
                            scoreLabel = Resources.texts[0].get(22);
                            bestLabel = Resources.texts[0].get(23);
                            pauseTitle = Resources.texts[0].get(20);
                            helpTitle = Resources.texts[0].get(8);
                            aboutTitle = Resources.texts[0].get(10);
                            shopTitle = Resources.texts[0].get(27);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 1:
                switch (this.stage) {
                    case 4:
                        selection = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.stage) {
                    case 1:
                        // Entering game over stores a new best score and the run's coins before
                        // anything else is drawn.
                        if (score > SaveData.bestScore) {
                            SaveData.bestScore = score;
                        }
                        SaveData.coins = coins;
                        SaveData.save();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        prepareStage();
    }

    /**
     * Wraps text to 7/8 of the chosen rectangle's width and sets its height to two lines plus one
     * line and a pixel for each extra line. For example, a 12-pixel font and three lines give 24 +
     * 24 + 1 = 49.
     */
    private void setMessage(String text, boolean wide) {
        int wrapWidth;
        if (!wide) {
            dialogRect.height = font.getHeight() << 1;
            wrapWidth = dialogRect.width - (dialogRect.width >> 3);
        } else {
            wideDialogRect.height = font.getHeight() << 1;
            wrapWidth = wideDialogRect.width - (wideDialogRect.width >> 3);
        }
        textWrapper = new TextWrapper(font);
        textWrapper.wrap(text, wrapWidth);
        lineCount = textWrapper.getTextHeight() / font.getHeight();
        if (lineCount > 1) {
            if (!wide) {
                dialogRect.height += (lineCount - 1) * font.getHeight() + 1;
                return;
            }
            wideDialogRect.height += (lineCount - 1) * font.getHeight() + 1;
        }
    }

    /**
     * Shows one of two texts depending on whether the selected hero is affordable. The box is
     * three lines plus the hero's height, growing like setMessage for extra lines, so the hero row
     * fits below the text.
     */
    private void showPurchaseDialog() {
        String text;
        if (coins >= heroPrices[selection]) {
            text = Resources.texts[0].get(30);
        } else {
            text = Resources.texts[0].get(33);
        }
        wideDialogRect.height = font.getHeight() * 3 + heroSprites[selection].getHeight();
        int wrapWidth = wideDialogRect.width - (wideDialogRect.width >> 3);
        textWrapper = new TextWrapper(font);
        textWrapper.wrap(text, wrapWidth);
        lineCount = textWrapper.getTextHeight() / font.getHeight();
        if (lineCount > 1) {
            wideDialogRect.height += (lineCount - 1) * font.getHeight() + 1;
        }
        purchaseDialog = true;
    }

    /**
     * Clamps to plus or minus 1.57, looks up the magnitude in hundredths of a radian and restores
     * the sign. For example, -0.5 gives index 50 and returns -479.
     */
    private static int sin(double angle) {
        if (angle < -1.57) {
            angle = -1.57;
        } else if (angle > 1.57) {
            angle = 1.57;
        }
        int index = (int) ((angle >= 0.0 ? angle : -angle) * 100.0);
        return (angle >= 0.0 ? 1 : -1) * sinTable[index];
    }

    /**
     * Cosine is even, so only the magnitude is looked up, after the same clamp as sin. For
     * example, plus or minus 0.5 both return 878.
     */
    private static int cos(double angle) {
        if (angle < -1.57) {
            angle = -1.57;
        } else if (angle > 1.57) {
            angle = 1.57;
        }
        return cosTable[(int) ((angle >= 0.0 ? angle : -angle) * 100.0)];
    }
}
