/*
 * Runs one play session as a state machine driven by update, paint and the pointer callbacks.
 * State 0 loads fonts, images and sprites and creates the game object for GameSettings.gameMode.
 * State 1 computes the screen layout and the menu. State 2 forwards play to the board, grid or
 * arcade game, state 3 shows the end screen, state 4 a four-button menu, state 5 a scrolling text
 * page and state 6 a confirmation text. Every state change goes through requestState, which sets
 * pendingState and sends the bottom corner icons sliding off-screen; update calls
 * enterPendingState only after both icons have stopped moving. start must run before the first
 * update, because it sets state 0 and creates the two effect pools that the play and end states
 * update and render.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.AudioManager;
import sk.minotra.ArcadeGame;
import sk.minotra.BoardGame;
import sk.minotra.GameCanvas;
import sk.minotra.GameSettings;
import sk.minotra.GridGame;
import sk.minotra.Music;
import sk.minotra.NumberFormatter;
import sk.minotra.ResourceLoader;
import sk.minotra.Resources;
import sk.minotra.SaveStore;
import sk.minotra.TutorialOverlay;
import sk.minotra.util.EffectPool;
import sk.minotra.util.RandomUtil;
import sk.minotra.ui.Rect;
import sk.minotra.text.TextBox;
import sk.minotra.text.BitmapFont;
import sk.minotra.d.ArcadeGameLoader;
import sk.minotra.d.BoardGameLoader;
import sk.minotra.d.GridGameLoader;
import sk.minotra.screen.MenuScreen3;

public final class GameScene implements Scene {

    /**
     * Canvas that owns this scene: update checks its busy flag and repaints it, and the pointer
     * handlers give it a ConfirmScene.
     */
    private GameCanvas canvas;
    public static BitmapFont titleFont;
    public static BitmapFont bodyFont;
    public static BitmapFont smallFont;
    public static BitmapFont tinyFont;
    /** The statistics pages (PayoutPanel): their area, label font and the three mode names. */
    public static Rect area;
    public static BitmapFont labelFont;
    public static String[] modeNames = new String[3];
    public static EffectPool sparkEffects;
    public static EffectPool burstEffects;
    public static BoardGame boardGame;
    private GridGame gridGame;
    public static ArcadeGame arcadeGame;
    /**
     * Created with the class. Its save runs when play leaves for the menu, its start runs when
     * play begins again, and its update runs on every play update.
     */
    public static SaveStore saveStore = new SaveStore();
    
    private Image[] ribbonImages;
    private Image sideTile;
    private Image background;
    public static Image leftIcon;
    private Image warningIcon;
    public static Image hintIcon;
    public static Image homeIcon;
    public static Image bannerImage;
    public static Image frameImage;
    private static Image backgroundTile;
    public static Sprite selectorSprite;
    public static Sprite dotSprite;
    private static Sprite panelSprite;
    public static Sprite selectedSprite;
    public static Sprite tileSprite;
    private static Sprite buttonSprite;
    private static Sprite buttonSelectedSprite;
    public static Sprite pointerSprite;
    public static Sprite iconSprite;
    public static Sprite markSprite;
    private static Sprite sparkSprite;
    private static Sprite[] burstSprites = new Sprite[3];
    private TextBox messageBox;
    /**
     * Four equal button rectangles stacked in state 1; each index matches menuLabels and the cases
     * in pointerPressed.
     */
    private Rect[] menuItemRects;
    /**
     * The two arrow rectangles for state 5: index 0 above the text band, index 1 below it.
     */
    private Rect[] sliderButtonRects = new Rect[2];
    private Rect panelRect;
    /**
     * Current state, 0 to 6, switched on in update, paint and pointerPressed; only
     * enterPendingState, start and onPause assign it.
     */
    private int state;
    /**
     * Target of the transition under way; enterPendingState copies it into state once the corner
     * icons have stopped moving.
     */
    private int pendingState = 0;
    private int selectedItem = 0;
    /**
     * Pixel offset of the text page; the scroll code keeps it between 0 and maxScroll.
     */
    private int textScroll = 0;
    /**
     * Text height minus listHeight, set in enterPendingState; it is negative when the text is
     * shorter than the band.
     */
    private int maxScroll = 0;
    /**
     * Pending scroll for the text page in pixels. pointerDragged adds the finger movement to it,
     * and update applies it. After release, update shrinks it by a sixty-fourth of the screen
     * height on each update.
     */
    public static int dragDelta = 0;
    /**
     * How far in pixels the left corner icon is pushed off-screen: 0 means fully shown and
     * slideTarget means fully hidden. rightSlide does the same for the right icon.
     */
    public static int leftSlide = 0;
    public static int rightSlide = 0;
    /**
     * Hidden offset for both icons, set to cornerWidth by computeLayout. It is 0 before that, so
     * the first transitions finish at once.
     */
    private int slideTarget = 0;
    /**
     * Resting y of the ribbon image; ribbonY drops from minus the image height toward it.
     */
    private int ribbonTop = 0;
    private int ribbonY = 0;
    /**
     * Countdown that swaps blinkFrame between the two ribbon images.
     */
    private int blinkTimer = 0;
    private int blinkFrame = 0;
    
    /**
     * panelTop and panelBottom keep the panel's top and its height as taken in state 1. The text
     * page uses them to rebuild panelRect and to place the text band (listTop, listHeight).
     */
    private int panelTop;
    private int listTop;
    private int panelBottom;
    private int listHeight;
    /**
     * Width that panelRect gets when the text page opens; state 1 sets it equal to panelWidth.
     */
    private int textWidth;
    private int panelWidth;
    /**
     * Size of each bottom corner hit box and icon slot, set by computeLayout; cornerWidth is also
     * the slide distance.
     */
    public static int cornerWidth = 0;
    public static int cornerHeight = 0;
    /**
     * Pixels an icon slides per update; it is computed once, on the first computeLayout.
     */
    private int scrollStep = 0;
    /**
     * 0 while the end screen shows introText. A tap raises it to 1, and then the score text and
     * the right corner icon appear.
     */
    private static int introStep = 0;
    private int panelCenterY = 0;

    /**
     * Countdown for leftFlash and rightFlash, the pressed look of the state 5 arrows;
     * updateFlashTimer clears both flags when it runs out.
     */
    public static int flashTimer = 0;
    /**
     * Set while a state's setup runs. While it is true, update skips all of its work, including
     * the repaint, and paint skips the text page.
     */
    private boolean busy = false;
    /**
     * True from the end request until a new round begins. It blocks a second end sequence, the
     * menu request and game input, and it makes the end screen draw its message frame.
     */
    public static boolean exiting = false;
    public static boolean dragging = false;
    /**
     * True from requestState until enterPendingState. Further requestState calls are ignored
     * meanwhile, and the icons start sliding in only while it is false.
     */
    public static boolean transitioning = false;
    public static boolean leftSliding = false;
    /**
     * True while the left icon slides back out toward slideTarget; rightReturning does the same
     * for the right icon.
     */
    private boolean leftReturning = false;
    public static boolean rightSliding = false;
    private boolean rightReturning = false;
    /**
     * Set by drawRibbon on its first draw; while it is true, update drops the ribbon and blinks
     * it.
     */
    private boolean ribbonAnimating = false;
    public static boolean leftFlash = false;
    public static boolean rightFlash = false;

    private String continueLabel;
    private String soundOnLabel;
    private String soundOffLabel;
    private String exitLabel;
    private static String introText;
    private static String scoreText;
    private String startLabel;
    private String[] menuLabels;

    /**
     * Used only in state 2 while tutorialPlaying is true: it then gets the updates and taps
     * instead of the game.
     */
    private TutorialOverlay tutorial = new TutorialOverlay();
    public static boolean tutorialPlaying = false;
    /**
     * Polled and cleared by the play update (state 2), which then starts the end sequence.
     */
    public static boolean endRequested = false;
    /**
     * Holds the Graphics clip across the panel drawing in paint.
     */
    private Rect savedClipRect = new Rect(0, 0, 0, 0);
    private Rect panelBounds = new Rect(0, 0, 0, 0);
    /**
     * Scratch rectangles shared by drawFrame, drawButton and drawHighlightFrame; every call
     * overwrites them.
     */
    private static Rect clipSaveRect = new Rect(0, 0, 0, 0);
    private static Rect tempRect = new Rect(0, 0, 0, 0);
    /**
     * Updates left before the menu highlight clears after a sound toggle.
     */
    private int cooldownFrames = 0;
    /**
     * Polled and cleared by the play update, which then saves the round and opens the menu (state
     * 4).
     */
    public static boolean restartRequested = false;
    /**
     * Updates to wait before a pending state is entered. requestState sets it to 0, so only the
     * icon slide delays the switch.
     */
    private int transitionFrames = 0;
    /**
     * Set only while the body of requestState runs; a call made while it is set is ignored.
     */
    private boolean transitionLock = false;
    /**
     * Which of the five delayed bursts comes next; burstTimer counts down to it.
     */
    private static int burstRound = 0;
    private static int burstTimer = 0;

    /**
     * Only stores the canvas; update loads all resources later, in state 0.
     */
    public GameScene(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Advances one frame in this order: the pending transition and icon slide, then the ribbon,
     * then the current state's work, then a repaint. elapsed is subtracted from the timers, so it
     * is in the same unit as their 250 settings.
     */
    public final void update(long elapsed) {
        // While the canvas reports busy, nothing advances and no repaint is requested.
        if (canvas.isBusy()) {
            return;
        }

        if (!busy) {
            if (transitioning) {
                // A requested state is entered only when the wait is spent and neither icon has a
                // slide flag set. After updateSlideFlags, that means both icons have finished
                // sliding out. selectedItem -1 means no menu button is highlighted.
                if (transitionFrames > 0) {
                    transitionFrames--;
                } else if (!leftSliding && !rightSliding && !leftReturning && !rightReturning) {
                    enterPendingState();
                    selectedItem = -1;
                }
            }

            // Corner icons slide in while shown and slide out before a state change
            if (!leftSliding && !rightSliding && !leftReturning && !rightReturning) {
                if (rightReturning) {
                    rightReturning = false;
                }
                
                if (rightSliding) {
                    rightSliding = false;
                }
            } else {
                // Sliding in runs only while no icon is returning. Returning takes priority and
                // moves both offsets toward slideTarget by scrollStep per update. Example: with
                // slideTarget 48 and scrollStep 24, an icon sliding in goes 48, 24, 0.
                if (!leftReturning && !rightReturning) {
                    if (leftSliding || rightSliding) {
                        if (leftSliding && leftSlide != 0) {
                            leftSlide -= scrollStep;
                            if (leftSlide <= 0) {
                                leftSlide = 0;
                            }
                        }

                        if (rightSliding && rightSlide != 0) {
                            rightSlide -= scrollStep;
                            if (rightSlide <= 0) {
                                rightSlide = 0;
                            }
                        }
                    }
                } else {
                    // Each offset is clamped to slideTarget. An icon's flags are cleared only on
                    // an update where its offset already equals the target, so clearing costs one
                    // extra update.
                    if (leftSlide != slideTarget) {
                        leftSlide += scrollStep;
                        if (leftSlide >= slideTarget) {
                            leftSlide = slideTarget;
                        }
                    } else {
                        leftReturning = false;
                        leftSliding = false;
                    }
                    
                    if (rightSlide != slideTarget) {
                        rightSlide += scrollStep;
                        if (rightSlide >= slideTarget) {
                            rightSlide = slideTarget;
                        }
                    } else {
                        rightReturning = false;
                        rightSliding = false;
                    }
                }
            }

            if (ribbonAnimating) {
                if (ribbonY != ribbonTop) {
                    // The ribbon drops by a third of its height per update, at least 1 pixel.
                    // Example: height 60 and ribbonTop 12 give ribbonY -60, -40, -20, 0, then 12
                    // after clamping.
                    int ribbonStep = ribbonImages[0].getHeight() / 3;
                    if (ribbonStep < 1) {
                        ribbonStep = 1;
                    }

                    ribbonY += ribbonStep;
                    if (ribbonY > ribbonTop) {
                        ribbonY = ribbonTop;
                    }
                }
                
                // blinkFrame selects ribbonImages[0] or [1] in drawRibbon; it flips each time 250
                // of elapsed has run down.
                blinkTimer = (int)(blinkTimer - elapsed);
                if (blinkTimer <= 0) {
                    blinkTimer = 250;
                    if (blinkFrame == 0) {
                        blinkFrame = 1;
                    } else {
                        blinkFrame = 0;
                    }
                }
            }

            switch(state) {
                case 0:
                    // Loading runs once: busy keeps a repeat out while it runs, and
                    // requestState(1) moves on. The numbers passed to the loaders are resource
                    // ids, and the fields below copy entries out of the shared ResourceLoader and
                    // Resources arrays right after the loads.
                    if (!transitioning && !busy) {
                        busy = true;
                        Resources.loadFonts(new int[]{0, 1, 2, 3});
                        titleFont = Resources.fonts[0];
                        bodyFont = Resources.fonts[1];
                        smallFont = Resources.fonts[2];
                        tinyFont = Resources.fonts[3];
                        ResourceLoader.loadImages(new int[]{1, 2, 65, 3, 4, 5, 6, 7, 8, 9, 11, 12, 15, 16, 17, 18, 20, 22,
                                23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45,
                                46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 13, 14, 19});
                        ribbonImages = new Image[]{
                            ResourceLoader.images[2], 
                            ResourceLoader.images[65]
                        };
                        sideTile = ResourceLoader.images[3];
                        background = ResourceLoader.images[4];
                        leftIcon = ResourceLoader.images[5];
                        warningIcon = ResourceLoader.images[6];
                        hintIcon = ResourceLoader.images[7];
                        homeIcon = ResourceLoader.images[8];
                        bannerImage = ResourceLoader.images[11];
                        frameImage = ResourceLoader.images[12];
                        ResourceLoader.loadImage(21);
                        ResourceLoader.loadImage(9);
                        backgroundTile = ResourceLoader.images[9];
                        ResourceLoader.loadSprites(new int[]{0, 1, 2, 3, 4, 5, 6, 11, 12, 13, 16, 14, 18, 19, 20, 21, 22,
                                23, 15, 17});
                        selectorSprite = ResourceLoader.sprites[1];
                        dotSprite = ResourceLoader.sprites[2];
                        panelSprite = ResourceLoader.sprites[3];
                        selectedSprite = ResourceLoader.sprites[4];
                        tileSprite = ResourceLoader.sprites[5];
                        buttonSprite = ResourceLoader.sprites[18];
                        buttonSelectedSprite = ResourceLoader.sprites[19];
                        pointerSprite = ResourceLoader.sprites[11];
                        iconSprite = ResourceLoader.sprites[12];
                        markSprite = ResourceLoader.sprites[13];
                        ResourceLoader.loadSprites(new int[]{7, 8});
                        sparkSprite = ResourceLoader.sprites[7];
                        // Screens of at least 320 by 480 load two more sprites, so the bursts get
                        // three different sprites. Smaller screens put one sprite in all three
                        // slots, so spawnCornerBurst's random pick works the same either way.
                        if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
                            ResourceLoader.loadSprites(new int[]{9, 10});
                            burstSprites = new Sprite[]{
                                ResourceLoader.sprites[8], 
                                ResourceLoader.sprites[9], 
                                ResourceLoader.sprites[10]
                            };
                        } else {
                            burstSprites = new Sprite[]{
                                ResourceLoader.sprites[8], 
                                ResourceLoader.sprites[8], 
                                ResourceLoader.sprites[8]
                            };
                        }

                        // Only the game object for the chosen mode is created and the others stay
                        // null, so every later call on them is guarded by the same gameMode test.
                        if (GameSettings.gameMode == 0) {
                            boardGame = new BoardGame();
                            // tutorialPlaying starts from the per-mode tutorial setting.
                            tutorialPlaying = GameSettings.boardTutorial;
                            BoardGameLoader.load();
                        } else if (GameSettings.gameMode == 1) {
                            gridGame = new GridGame();
                            tutorialPlaying = GameSettings.gridTutorial;
                            GridGameLoader.load();
                        } else if (GameSettings.gameMode == 2) {
                            arcadeGame = new ArcadeGame();
                            tutorialPlaying = GameSettings.arcadeTutorial;
                            ArcadeGameLoader.load();
                        }

                        // Before computeLayout runs, slideTarget and both offsets are 0, so this
                        // transition needs no icon slide and finishes on the next update.
                        requestState(1);
                        busy = false;
                    }
                    break;

                case 1:
                    if (!busy) {
                        busy = true;
                        // Requests garbage collection after the bulk loads, before the layout
                        // allocates its rectangles.
                        System.gc();
                        // computeLayout must run first: the code below reads cornerWidth and
                        // cornerHeight, and computeLayout leaves both icons hidden.
                        computeLayout();
                        // Ribbon rest position is a quarter of the ribbon height minus a
                        // sixteenth, e.g. 12 for a 64-pixel ribbon. Screens smaller than both
                        // 480x800 and 360x640 use a sixteenth instead (4 for 64) from 240x320 up,
                        // and 0 below that.
                        ribbonTop = (ribbonImages[0].getHeight() >> 2) - (ribbonImages[0].getHeight() >> 4);
                        if ((GameCanvas.width < 480 || GameCanvas.height < 800) && 
                            (GameCanvas.width < 360 || GameCanvas.height < 640)) {
                            if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
                                ribbonTop = ribbonImages[0].getHeight() >> 4;
                            } else {
                                ribbonTop = 0;
                            }
                        }

                        ribbonY = -ribbonImages[0].getHeight();
                        ribbonAnimating = false;
                        
                        // The panel starts under the ribbon and leaves one and a half corner
                        // heights at the bottom for the icons; its width leaves one and a half
                        // corner widths. Example: 240 wide with cornerWidth 48 gives panelWidth
                        // 168.
                        int panelY = ribbonTop + ribbonImages[0].getHeight();
                        int barHeight = cornerHeight;
                        panelWidth = GameCanvas.width - (cornerWidth + (cornerWidth >> 1));
                        int panelHeight = GameCanvas.height - panelY;
                        panelHeight -= barHeight;
                        panelHeight -= barHeight >> 1;
                        // Except on exactly 480x800 and 360x640, part of that bottom margin is
                        // given back: a quarter of a corner height on 320x480, and a half on all
                        // other sizes.
                        if ((GameCanvas.width != 480 || GameCanvas.height != 800) && 
                            (GameCanvas.width != 360 || GameCanvas.height != 640)) {
                            if (GameCanvas.width == 320 && GameCanvas.height == 480) {
                                panelHeight += barHeight >> 2;
                            } else {
                                panelHeight += barHeight >> 1;
                            }
                        }

                        panelRect = new Rect((GameCanvas.width >> 1) - (panelWidth >> 1), panelY, panelWidth, panelHeight);
                        panelCenterY = panelRect.getCenterY();
                        // Buttons are three tile-sprite heights tall. Their width is half the
                        // screen width, half the screen height in landscape, and half the width
                        // less a thirty-second on square screens.
                        int buttonHeight = tileSprite.getHeight() * 3;
                        int buttonWidth = GameCanvas.width >> 1;
                        if (GameCanvas.width > GameCanvas.height) {
                            buttonWidth = GameCanvas.height >> 1;
                        } else if (GameCanvas.width == GameCanvas.height) {
                            buttonWidth = (GameCanvas.width >> 1) - (GameCanvas.width >> 5);
                        }

                        // The sizes 480x800 and 360x640 get buttons wider by a thirty-second of
                        // the screen width. On 360x640 with language code br, they are widened
                        // again by a thirty-second of that width.
                        if (GameCanvas.width == 480 && GameCanvas.height == 800 || 
                            GameCanvas.width == 360 && GameCanvas.height == 640) {
                            buttonWidth += GameCanvas.width >> 5;
                            if (GameCanvas.width == 360 && GameCanvas.height == 640 && 
                                ResourceLoader.language.compareTo("br") == 0) {
                                buttonWidth += buttonWidth >> 5;
                            }
                        }

                        int buttonX = (GameCanvas.width >> 1) - (buttonWidth >> 1);
                        // The gap between buttons starts at a third of a button height; screens
                        // below 320x480 adjust it by height band.
                        int buttonGap = buttonHeight / 3;
                        if (GameCanvas.width < 320 || GameCanvas.height < 480) {
                            if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
                                if (GameCanvas.height >= 400) {
                                    buttonGap += buttonHeight >> 2;
                                } else if (GameCanvas.height >= 348) {
                                    buttonGap += buttonHeight >> 3;
                                }
                            } else if (GameCanvas.width >= 240 && GameCanvas.height >= 290) {
                                buttonGap -= buttonHeight >> 3;
                            } else if (GameCanvas.height >= 287) {
                                buttonGap += buttonHeight >> 1;
                            } else if (GameCanvas.height >= 240) {
                                buttonGap += buttonHeight >> 2;
                            }
                        }

                        // Centres the block of four buttons and three gaps on panelCenterY; the
                        // shift applies to the whole sum. Example: height 30, gap 10 and centre
                        // 200 give (120 + 30) >> 1 = 75, so the buttons start at 125, 165, 205 and
                        // 245.
                        int buttonY = panelCenterY - ((buttonHeight << 2) + buttonGap * 3 >> 1);
                        menuItemRects = new Rect[4];
                        for(int item = 0; item < 4; ++item) {
                            menuItemRects[item] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
                            buttonY += buttonHeight + buttonGap;
                        }

                        panelTop = panelRect.y;
                        // panelBottom holds the panel height, not a y coordinate.
                        panelBottom = panelRect.height;
                        int selectorHeight = selectorSprite.getHeight();
                        if (selectorHeight < 1) {
                            selectorHeight = 1;
                        }

                        // The text band is the panel height less six selector heights (two raw,
                        // four from the value clamped to at least 1). Screens below 320x480 get
                        // one of those back, and listTop centres the band in the panel.
                        listHeight = panelBottom - (selectorSprite.getHeight() << 1);
                        listHeight -= selectorHeight << 2;
                        if (GameCanvas.width < 320 || GameCanvas.height < 480) {
                            listHeight += selectorHeight;
                        }

                        listTop = panelTop + (panelBottom >> 1) - (listHeight >> 1);
                        textWidth = panelWidth;
                        // Arrow buttons are squares one and a half body-font heights wide, centred
                        // horizontally, and placed half a selector height above and below the text
                        // band.
                        int arrowWidth = bodyFont.getHeight();
                        arrowWidth += bodyFont.getHeight() >> 1;
                        int arrowHeight = arrowWidth;
                        int arrowX = (GameCanvas.width >> 1) - (arrowWidth >> 1);
                        int arrowY = listTop - arrowHeight - (selectorHeight >> 1);
                        sliderButtonRects[0] = new Rect(arrowX, arrowY, arrowWidth, arrowHeight);
                        arrowY = listTop + listHeight + (selectorHeight >> 1);
                        sliderButtonRects[1] = new Rect(arrowX, arrowY, arrowWidth, arrowHeight);

                        selectedItem = 0;
                        ResourceLoader.texts[0].get(7);
                        // Both forms of the sound label are built here, so the toggle in
                        // pointerPressed can swap them without rebuilding.
                        continueLabel = ResourceLoader.texts[0].get(8);
                        soundOnLabel = ResourceLoader.texts[0].get(9) + 
                                      " " + ResourceLoader.texts[0].get(15);
                        soundOffLabel = ResourceLoader.texts[0].get(9) + 
                                       " " + ResourceLoader.texts[0].get(16);
                        ResourceLoader.texts[0].get(20);
                        exitLabel = ResourceLoader.texts[0].get(13);
                        startLabel = ResourceLoader.texts[0].get(11);
                        introText = ResourceLoader.texts[0].get(21);
                        // paint splits scoreText at its first and last '+', so the text needs at
                        // least two of them.
                        scoreText = ResourceLoader.texts[0].get(164);
                        // The third label follows the saved sound setting.
                        if (GameSettings.soundOn) {
                            menuLabels = new String[]{
                                startLabel, 
                                continueLabel, 
                                soundOnLabel, 
                                exitLabel
                            };
                        } else {
                            menuLabels = new String[]{
                                startLabel, 
                                continueLabel, 
                                soundOffLabel, 
                                exitLabel
                            };
                        }

                        // returnToMenu(true) prepares the round, starts the game music and
                        // requests state 2. Both icons are hidden at this point, so that
                        // transition also completes on the next update.
                        returnToMenu(true);
                        busy = false;
                    }
                    break;

                case 2:
                    // While the tutorial runs, only it advances; the game, effects and autosave
                    // wait.
                    if (tutorialPlaying) {
                        tutorial.update(elapsed);
                    } else {
                        if (endRequested) {
                            endRequested = false;
                            // exiting makes the end sequence run once: the reward is set to 1000,
                            // the mode's saved flag is cleared and written, the intro step is
                            // reset, and state 3 is requested.
                            if (!exiting) {
                                exiting = true;
                                GameSettings.reward = 1000;
                                if (GameSettings.gameMode == 0) {
                                    GameSettings.boardSaved = false;
                                } else if (GameSettings.gameMode == 1) {
                                    GameSettings.gridSaved = false;
                                } else if (GameSettings.gameMode == 2) {
                                    GameSettings.arcadeSaved = false;
                                }

                                GameSettings.save();
                                introStep = 0;
                                requestState(3);
                            }
                        }

                        // Leaving play for the menu: updateSlideFlags starts the icons sliding
                        // out. The round is then stored through saveStore and the mode's game
                        // object, pausing grid and arcade first, before state 4 is requested.
                        if (restartRequested) {
                            restartRequested = false;
                            updateSlideFlags();
                            if (!exiting) {
                                saveStore.save(GameSettings.gameMode);
                                AudioManager.reset();
                                selectedItem = 0;
                                
                                if (GameSettings.gameMode == 0) {
                                    boardGame.save();
                                } else if (GameSettings.gameMode == 1) {
                                    gridGame.pause();
                                    gridGame.save();
                                } else if (GameSettings.gameMode == 2) {
                                    arcadeGame.pause();
                                    arcadeGame.save();
                                }

                                requestState(4);
                                // The ribbon is put back above the screen so that it drops in
                                // again over the menu.
                                ribbonY = -ribbonImages[0].getHeight();
                                ribbonAnimating = false;
                                GameCanvas.sound.stopAll();
                                GameCanvas.sound.play(0, -1);
                            }
                        }

                        // Order on each play update: the arrow flash timer, the game logic, the
                        // particle effects, then the autosave tick.
                        updateFlashTimer(elapsed);
                        if (GameSettings.gameMode == 0) {
                            boardGame.update(elapsed);
                        } else if (GameSettings.gameMode == 1) {
                            gridGame.update(elapsed);
                        } else if (GameSettings.gameMode == 2) {
                            arcadeGame.update(elapsed);
                        }

                        updateEffects(elapsed);

                        saveStore.update();
                    }
                    break;

                case 3:
                    // Only the arcade game keeps animating on the end screen; the other modes are
                    // just redrawn.
                    if (GameSettings.gameMode == 2) {
                        arcadeGame.updateEnd(elapsed);
                    }

                    updateEffects(elapsed);
                    break;

                case 4:
                    // After a sound toggle, the pressed button stays highlighted for five updates;
                    // then selectedItem -1 removes the highlight.
                    if (cooldownFrames > 0) {
                        cooldownFrames--;
                        if (cooldownFrames <= 0) {
                            selectedItem = -1;
                        }
                    }
                    break;

                case 5:
                    // Scrolls back (negative delta) while above the top. After release, the delta
                    // shrinks by a sixty-fourth of the screen height per update; while the finger
                    // is down, it is applied once and zeroed, so the text follows the finger.
                    // Example: height 320 gives 5 per update, so a released delta of -12 scrolls
                    // 12, then 7, then 2.
                    if (dragDelta < 0) {
                        if (textScroll > 0) {
                            textScroll += dragDelta;
                            if (textScroll <= 0) {
                                textScroll = 0;
                                dragDelta = 0;
                            } else if (!dragging) {
                                dragDelta += GameCanvas.height >> 6;

                                if (dragDelta > 0) {
                                    dragDelta = 0;
                                }
                            } else {
                                dragDelta = 0;
                            }
                        } else {
                            dragDelta = 0;
                        }
                    }

                    // The forward case mirrors the backward one and clamps at maxScroll. When
                    // maxScroll is 0 or less, nothing scrolls and the delta is dropped.
                    if (dragDelta > 0) {
                        if (textScroll < maxScroll) {
                            textScroll += dragDelta;
                            if (textScroll >= maxScroll) {
                                textScroll = maxScroll;
                                dragDelta = 0;
                            } else if (!dragging) {
                                dragDelta -= GameCanvas.height >> 6;

                                if (dragDelta < 0) {
                                    dragDelta = 0;
                                }
                            } else {
                                dragDelta = 0;
                            }
                        } else {
                            dragDelta = 0;
                        }
                    }

                    updateFlashTimer(elapsed);
                    break;
            }

            ((Canvas)canvas).repaint();
        }
    }

    /**
     * Both pools step on every call, and then the delayed-burst timer runs.
     */
    private static void updateEffects(long elapsed) {
        sparkEffects.update();
        burstEffects.update();
        // Delayed bursts: up to five rounds in turn
        if (burstTimer > 0) {
            burstTimer = (int)(burstTimer - elapsed);
            if (burstTimer <= 0) {
                // After each burst, burstTimer 1 fires the next one on the following update whose
                // elapsed is at least 1. Five bursts come out in all (rounds 0 to 4), the first
                // after the initial 250 wait.
                spawnCornerBurst();
                ++burstRound;
                if (burstRound < 5) {
                    burstTimer = 1;
                }
            }
        }
    }

    private static void updateFlashTimer(long elapsed) {
        // Both flags are cleared together when the timer runs out, whichever arrow was pressed.
        if (flashTimer > 0) {
            flashTimer = (int)(flashTimer - elapsed);
            if (flashTimer <= 0) {
                if (leftFlash) {
                    leftFlash = false;
                }

                if (rightFlash) {
                    rightFlash = false;
                }
            }
        }
    }

    /**
     * Draws in layers: the background, then the framed panel and ribbon for states 4 to 6, then
     * the state's content, and last the bottom corner icons.
     */
    public final void paint(Graphics g) {
        if (background != null) {
            // A background that matches the screen size is drawn once; otherwise it is tiled with
            // the counts rounded up. Example: 240 wide with a 100-pixel image gives 2 columns plus
            // 1 for the remainder. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            if (GameCanvas.width == background.getWidth() && 
                GameCanvas.height == background.getHeight()) {
                g.drawImage(background, 0, 0, 20);
            } else {
                int columns = GameCanvas.width / background.getWidth();
                int rows = GameCanvas.height / background.getHeight();
                if (GameCanvas.width % background.getWidth() != 0) {
                    ++columns;
                }

                if (GameCanvas.height % background.getHeight() != 0) {
                    ++rows;
                }

                for(int column = 0; column < columns; ++column) {
                    for(int row = 0; row < rows; ++row) {
                        g.drawImage(background, column * background.getWidth(), row * background.getHeight(), 20);
                    }
                }
            }
        } else {
            // Without a background image, the screen is cleared to black.
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        }

        // Only states 4, 5 and 6 get the panel. It is stretched up by half a ribbon height to sit
        // under the ribbon, and the clip saved before the framed drawing is put back afterwards.
        if (state != 2 && state != 3 && state != 0 && state != 1) {
            savedClipRect.x = g.getClipX();
            savedClipRect.y = g.getClipY();
            savedClipRect.width = g.getClipWidth();
            savedClipRect.height = g.getClipHeight();
            int boundsY = panelRect.y - (ribbonImages[0].getHeight() >> 1);
            int boundsHeight = panelRect.height + (ribbonImages[0].getHeight() >> 1);
            panelBounds.x = panelRect.x;
            panelBounds.y = boundsY;
            panelBounds.width = panelRect.width;
            panelBounds.height = boundsHeight;
            MenuScreen3.drawFramedArea(g, panelSprite, new sk.minotra.game.Rect(panelBounds.x, panelBounds.y, panelBounds.width, panelBounds.height));
            g.setClip(savedClipRect.x, savedClipRect.y, savedClipRect.width, savedClipRect.height);
            drawRibbon(g);
        }

        switch(state) {
            case 2:
                if (GameSettings.gameMode == 0) {
                    boardGame.paint(g);
                } else if (GameSettings.gameMode == 1) {
                    gridGame.paint(g);
                } else if (GameSettings.gameMode == 2) {
                    arcadeGame.paint(g);
                }

                sparkEffects.render(g);
                burstEffects.render(g);
                // In grid mode, the tutorial draws its cells from one cell width right and half a
                // cell height down from the board origin, and the game then redraws its rows and
                // columns for the tutorial step. The other modes let the tutorial paint itself.
                if (tutorialPlaying) {
                    if (GameSettings.gameMode == 1) {
                        int cellX = gridGame.boardX + gridGame.cellWidth;
                        int cellY = gridGame.boardY + (gridGame.cellHeight >> 1);
                        tutorial.paintCells(g, bodyFont, cellX, cellY, gridGame.cells);
                        gridGame.drawRows(g, true, tutorial.getStep());
                        gridGame.drawColumns(g, true, tutorial.getStep());
                    } else {
                        tutorial.paint(g);
                    }
                }
                break;

            case 3:
                // The end screen redraws the still game view piece by piece and covers it with the
                // tiled background. When exiting is set, it draws the effects and a framed message
                // on top.
                if (GameSettings.gameMode == 0) {
                    boardGame.drawBackground(g);
                    boardGame.drawBoard(g);
                    boardGame.drawPieces(g);
                    BoardGame.drawBorder(g);
                    boardGame.drawItems(g);
                    boardGame.drawMarks(g);
                    boardGame.drawScore(g);
                    boardGame.drawLevel(g);
                    boardGame.drawMoves(g);
                    boardGame.drawHud(g);
                    boardGame.drawButtons(g);
                    boardGame.drawTimer(g);
                    boardGame.drawBonus(g);
                    boardGame.drawOverlay(g);
                } else if (GameSettings.gameMode == 1) {
                    gridGame.drawBackground(g);
                    gridGame.drawBoard(g);
                    gridGame.drawRows(g, false, 0);
                    gridGame.drawColumns(g, false, 0);
                    gridGame.drawScore(g);
                    gridGame.drawHud(g);
                } else if (GameSettings.gameMode == 2) {
                    arcadeGame.paintEnd(g);
                }

                drawTiledBackground(g);
                if (exiting) {
                    sparkEffects.render(g);
                    burstEffects.render(g);
                    // Frame width is three quarters of the screen less a thirty-second, less
                    // another eighth in landscape or a sixteenth on square screens; its height is
                    // seven body-font lines. Example: 240 wide in portrait gives 180 - 7 = 173.
                    int frameWidth = GameCanvas.width - (GameCanvas.width >> 2);
                    frameWidth -= GameCanvas.width >> 5;
                    if (GameCanvas.width > GameCanvas.height) {
                        frameWidth -= GameCanvas.width >> 3;
                    } else if (GameCanvas.width == GameCanvas.height) {
                        frameWidth -= GameCanvas.width >> 4;
                    }

                    int frameHeight = bodyFont.getHeight() * 7;
                    int frameX = (GameCanvas.width >> 1) - (frameWidth >> 1);
                    int frameY = (GameCanvas.height >> 1) - (frameHeight >> 1);
                    drawFrame(g, frameX, frameY, frameWidth, frameHeight, false);
                    // introStep 0 shows introText as one line at the centre; after the tap, the
                    // score text's three lines are shown instead.
                    if (introStep == 0) {
                        bodyFont.drawChars(g, introText.toCharArray(), GameCanvas.width >> 1, (GameCanvas.height >> 1) - (bodyFont.getHeight() >> 1), 17);
                    } else {
                        // The score text holds three lines separated by '+'
                        int firstPlus = scoreText.indexOf("+");
                        // lastIndexOf(43) looks for the same '+' by its character code. The first
                        // and last positions must differ for the middle substring to be valid.
                        int lastPlus = scoreText.lastIndexOf(43);
                        String firstLine = scoreText.substring(0, firstPlus);
                        String secondLine = scoreText.substring(firstPlus + 1, lastPlus);
                        String thirdLine = scoreText.substring(lastPlus + 1, scoreText.length());
                        // The lines sit two font heights above the centre, at the centre and one
                        // height below, which leaves a blank line between the first and the
                        // second.
                        bodyFont.drawChars(g, firstLine.toCharArray(), GameCanvas.width >> 1, (GameCanvas.height >> 1) - (bodyFont.getHeight() << 1), 17);
                        bodyFont.drawChars(g, secondLine.toCharArray(), GameCanvas.width >> 1, GameCanvas.height >> 1, 17);
                        bodyFont.drawChars(g, thirdLine.toCharArray(), GameCanvas.width >> 1, (GameCanvas.height >> 1) + bodyFont.getHeight(), 17);
                    }
                }
                break;

            case 4:
                // Each button is drawn selected or plain, then its label is centred on it with
                // titleFont, or with bodyFont when titleFont is null.
                for (int item = 0; item < 4; ++item) {
                    if (item == selectedItem) {
                        drawButton(g, menuItemRects[item], true);
                    } else {
                        drawButton(g, menuItemRects[item], false);
                    }

                    if (titleFont != null) {
                        titleFont.drawChars(g, menuLabels[item].toCharArray(), menuItemRects[item].getCenterX(), menuItemRects[item].getCenterY() - (titleFont.getHeight() >> 1), 17);
                    } else {
                        bodyFont.drawChars(g, menuLabels[item].toCharArray(), menuItemRects[item].getCenterX(), menuItemRects[item].getCenterY() - (bodyFont.getHeight() >> 1), 17);
                    }
                }
                break;

            case 5:
                if (!busy) {
                    // Each arrow appears only while there is room to scroll in its direction.
                    if (messageBox.getHeight() > maxScroll) {
                        if (textScroll > 0) {
                            drawSelector(g, sliderButtonRects[0], 2, leftFlash);
                        }

                        if (textScroll < maxScroll) {
                            drawSelector(g, sliderButtonRects[1], 3, rightFlash);
                        }
                    }
                    
                    if (messageBox != null && messageBox.getHeight() > 0) {
                        // Text is clipped to the band between the arrows, and a line is drawn only
                        // if it lies strictly inside the panel's top and bottom; the previous clip
                        // is restored afterwards.
                        Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
                        g.setClip(0, listTop, GameCanvas.width, listHeight);
                        
                        for(int line = 0; line < messageBox.getLineCount(); ++line) {
                            if (bodyFont != null) {
                                int lineY = listTop + line * bodyFont.getHeight() - textScroll;
                                if (lineY > panelRect.y && lineY + bodyFont.getHeight() < panelRect.getBottom()) {
                                    bodyFont.drawChars(g, messageBox.getLine(line).toCharArray(), GameCanvas.width >> 1, lineY, 17);
                                }
                            }
                        }

                        g.setClip(clip.x, clip.y, clip.width, clip.height);
                    }
                }
                break;

            case 6:
                drawRibbon(g);
                // The confirmation text is centred vertically on the panel line by line; a text of
                // ten lines or more is not drawn.
                if (messageBox != null && messageBox.getHeight() > 0 && messageBox.getLineCount() < 10) {
                    int textX = GameCanvas.width >> 1;
                    int textY = panelCenterY - (messageBox.getHeight() >> 1);

                    for(int line = 0; line < messageBox.getLineCount(); ++line) {
                        bodyFont.drawChars(g, messageBox.getLine(line).toCharArray(), textX, textY, 17);
                        textY += bodyFont.getHeight();
                    }
                }
                break;
        }

        // Corner icons are drawn last so they stay on top; drawing them also starts their
        // slide-in.
        switch(state) {
            case 2:
                // During play, the left icon appears only while the tutorial is visible.
                if (tutorial.visible) {
                    drawLeftIcon(g);
                }
                break;

            case 3:
                drawLeftIcon(g);
                if (introStep != 0) {
                    drawCornerIcon(g);
                }
                break;

            case 4:
            case 5:
                drawCornerIcon(g);
                break;

            case 6:
                drawLeftIcon(g);
                drawCornerIcon(g);
        }
    }

    /**
     * Draws leftIcon centred in the bottom-left corner box and shifted left by leftSlide. The
     * first draw outside a transition sets leftSliding, which makes update slide the icon in.
     */
    private static void drawLeftIcon(Graphics g) {
        if (!leftSliding && !transitioning) {
            leftSliding = true;
        }

        int iconX = -leftSlide;
        int iconY = GameCanvas.height - cornerHeight;
        iconX += (cornerWidth >> 1) - (leftIcon.getWidth() >> 1);
        iconY += (cornerHeight >> 1) - (leftIcon.getHeight() >> 1);
        g.drawImage(leftIcon, iconX, iconY, 20);
    }

    /**
     * Draws the bottom-right icon shifted right by rightSlide. In play it shows homeIcon (in grid
     * mode only at step 0, or at the last step while stepDirection is -1). States 3 and 6 show
     * warningIcon, and the other states show hintIcon.
     */
    private void drawCornerIcon(Graphics g) {
        if (!rightSliding && !transitioning) {
            rightSliding = true;
        }

        int iconX = GameCanvas.width - cornerWidth;
        iconX += rightSlide;
        int iconY = GameCanvas.height - cornerHeight;
        if (state == 2) {
            if (GameSettings.gameMode == 0) {
                iconX += (cornerWidth >> 1) - (homeIcon.getWidth() >> 1);
                iconY += (cornerHeight >> 1) - (homeIcon.getHeight() >> 1);
                g.drawImage(homeIcon, iconX, iconY, 20);
            } else if (GameSettings.gameMode == 1) {
                if (gridGame.step == 0 || gridGame.step == gridGame.stepCount && gridGame.stepDirection == -1) {
                    iconX += (cornerWidth >> 1) - (homeIcon.getWidth() >> 1);
                    iconY += (cornerHeight >> 1) - (homeIcon.getHeight() >> 1);
                    g.drawImage(homeIcon, iconX, iconY, 20);
                }
            } else if (GameSettings.gameMode == 2) {
                iconX += (cornerWidth >> 1) - (homeIcon.getWidth() >> 1);
                iconY += (cornerHeight >> 1) - (homeIcon.getHeight() >> 1);
                g.drawImage(homeIcon, iconX, iconY, 20);
            }
        } else if (state == 3 || state == 6) {
            iconX += (cornerWidth >> 1) - (warningIcon.getWidth() >> 1);
            iconY += (cornerHeight >> 1) - (warningIcon.getHeight() >> 1);
            g.drawImage(warningIcon, iconX, iconY, 20);
        } else {
            iconX += (cornerWidth >> 1) - (hintIcon.getWidth() >> 1);
            iconY += (cornerHeight >> 1) - (hintIcon.getHeight() >> 1);
            g.drawImage(hintIcon, iconX, iconY, 20);
        }
    }

    /**
     * Draws the two side strips and the current ribbon image. The first call after a reset puts
     * the ribbon above the screen and turns on the drop and blink in update.
     */
    private void drawRibbon(Graphics g) {
        if (!ribbonAnimating) {
            ribbonY = -ribbonImages[0].getHeight();
            ribbonAnimating = true;
        }

        // The side strips sit a quarter of the ribbon width less a hundred-twenty-eighth on either
        // side of the centre.
        int sideOffset = ribbonImages[0].getWidth() >> 2;
        sideOffset -= ribbonImages[0].getWidth() >> 7;
        // Tiles are stacked upward from a third of the way down the ribbon until they pass the top
        // edge. Example: ribbonY 12, ribbon height 60 and tile height 16 give tileY 32 and three
        // tiles at 16, 0 and -16. At ribbonY -60 the count is -1 and no tile is drawn.
        int tileY = ribbonY + ribbonImages[0].getHeight() / 3;
        int tileCount = tileY / sideTile.getHeight() + 1;

        int index;
        for(index = 0; index < tileCount; ++index) {
            tileY -= sideTile.getHeight();
            g.drawImage(sideTile, (GameCanvas.width >> 1) - sideOffset - (sideTile.getWidth() >> 1), tileY, 20);
            g.drawImage(sideTile, (GameCanvas.width >> 1) + sideOffset - (sideTile.getWidth() >> 1), tileY, 20);
        }

        index = (GameCanvas.width >> 1) - (ribbonImages[0].getWidth() >> 1);
        g.drawImage(ribbonImages[blinkFrame], index, ribbonY, 20);
    }

    /**
     * Draws the amount formatted by NumberFormatter, then a '$' before it, both with anchor 24 at
     * textX. When centred, textX is x plus half the combined width; otherwise it is one character
     * width plus 1 left of x. textX then moves left by the amount's width for the '$'.
     */
    public static void drawCurrency(Graphics g, int amount, int x, int y, boolean centered) {
        String amountText = NumberFormatter.format(amount);
        int textX;
        if (centered) {
            textX = x + (bodyFont.measureText(
                "$".toCharArray()) + bodyFont.measureText(
                amountText.toCharArray()) >> 1);
        } else {
            textX = x - (bodyFont.getCharWidth() + 1);
        }

        bodyFont.drawChars(g, amountText.toCharArray(), textX, y - (bodyFont.getHeight() >> 1), 24);
        textX -= bodyFont.measureText(amountText.toCharArray());
        bodyFont.drawChars(g, "$".toCharArray(), textX, y - (bodyFont.getHeight() >> 1), 24);
    }

    /** Darkens the screen under the tutorial: every other row black. */
    public static void drawDimmer(Graphics g) {
        g.setColor(0);
        // Stepping by two gives 160 lines on a 320-pixel-tall screen.
        for (int y = 0; y < GameCanvas.height; y += 2) {
            g.drawLine(0, y, GameCanvas.width, y);
        }
    }

    /**
     * Draws a framed box with selectedSprite or panelSprite and then restores the clip saved
     * before. It shares the static scratch rectangles, so nesting two of these helpers would
     * overwrite the outer call's saved clip.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, boolean selected) {
        clipSaveRect.x = g.getClipX();
        clipSaveRect.y = g.getClipY();
        clipSaveRect.width = g.getClipWidth();
        clipSaveRect.height = g.getClipHeight();
        tempRect.x = x;
        tempRect.y = y;
        tempRect.width = width;
        tempRect.height = height;
        if (selected) {
            MenuScreen3.drawFramedArea(g, selectedSprite, new sk.minotra.game.Rect(tempRect.x, tempRect.y, tempRect.width, tempRect.height));
        } else {
            MenuScreen3.drawFramedArea(g, panelSprite, new sk.minotra.game.Rect(tempRect.x, tempRect.y, tempRect.width, tempRect.height));
        }

        g.setClip(clipSaveRect.x, clipSaveRect.y, clipSaveRect.width, clipSaveRect.height);
    }

    /**
     * Same pattern as drawFrame with the button sprites, taking the box from a Rect; the menu and
     * drawSelector use it.
     */
    public static void drawButton(Graphics g, Rect rect, boolean selected) {
        clipSaveRect.x = g.getClipX();
        clipSaveRect.y = g.getClipY();
        clipSaveRect.width = g.getClipWidth();
        clipSaveRect.height = g.getClipHeight();
        tempRect.x = rect.x;
        tempRect.y = rect.y;
        tempRect.width = rect.width;
        tempRect.height = rect.height;
        if (selected) {
            MenuScreen3.drawFramedArea(g, buttonSelectedSprite, new sk.minotra.game.Rect(tempRect.x, tempRect.y, tempRect.width, tempRect.height));
        } else {
            MenuScreen3.drawFramedArea(g, buttonSprite, new sk.minotra.game.Rect(tempRect.x, tempRect.y, tempRect.width, tempRect.height));
        }

        g.setClip(clipSaveRect.x, clipSaveRect.y, clipSaveRect.width, clipSaveRect.height);
    }

    /**
     * Does what drawButton does, with the box given as four numbers.
     */
    public static void drawHighlightFrame(Graphics g, int x, int y, int width, int height, boolean selected) {
        clipSaveRect.x = g.getClipX();
        clipSaveRect.y = g.getClipY();
        clipSaveRect.width = g.getClipWidth();
        clipSaveRect.height = g.getClipHeight();
        tempRect.x = x;
        tempRect.y = y;
        tempRect.width = width;
        tempRect.height = height;
        if (selected) {
            MenuScreen3.drawFramedArea(g, buttonSelectedSprite, new sk.minotra.game.Rect(tempRect.x, tempRect.y, tempRect.width, tempRect.height));
        } else {
            MenuScreen3.drawFramedArea(g, buttonSprite, new sk.minotra.game.Rect(tempRect.x, tempRect.y, tempRect.width, tempRect.height));
        }

        g.setClip(clipSaveRect.x, clipSaveRect.y, clipSaveRect.width, clipSaveRect.height);
    }

    /**
     * Tiles backgroundTile over the screen with one extra column and row even on an exact fit; 240
     * wide with a 60-pixel tile draws 5 columns.
     */
    public static void drawTiledBackground(Graphics g) {
        int columns = GameCanvas.width / backgroundTile.getWidth() + 1;
        int rows = GameCanvas.height / backgroundTile.getHeight() + 1;

        for(int column = 0; column < columns; ++column) {
            for(int row = 0; row < rows; ++row) {
                g.drawImage(backgroundTile, column * backgroundTile.getWidth(), row * backgroundTile.getHeight(), 20);
            }
        }
    }

    /**
     * Draws a button, then the given frame of selectorSprite centred on it; selected picks the
     * pressed look.
     */
    public static void drawSelector(Graphics g, Rect rect, int frame, boolean selected) {
        drawButton(g, rect, selected);
        
        selectorSprite.setFrame(frame);
        int spriteX = rect.getCenterX();
        int spriteY = rect.getCenterY();
        spriteX -= selectorSprite.getWidth() >> 1;
        spriteY -= selectorSprite.getHeight() >> 1;
        selectorSprite.setPosition(spriteX, spriteY);
        selectorSprite.paint(g);
    }

    /**
     * Returns from the menu to play: requests state 2, resumes the arcade game, restarts the
     * autosave, resets the audio manager and starts the game music.
     */
    private void resumeGame() {
        requestState(2);
        if (GameSettings.gameMode == 2) {
            arcadeGame.resume();
        }

        saveStore.start();
        AudioManager.reset();
        GameCanvas.sound.stopAll();
        GameCanvas.sound.play(Music.gameTrack, -1);
    }

    /**
     * Routes a tap by state. Most branches return once a handler has acted, so a tap triggers at
     * most one action.
     */
    public final void pointerPressed(int x, int y) {
        switch(state) {
            case 2:
                if (tutorialPlaying) {
                    // A tap during the tutorial only calls skipDelay; the game gets no input.
                    tutorial.skipDelay();
                    return;
                }

                // Game input is ignored once exiting is set.
                if (!exiting) {
                    if (GameSettings.gameMode == 0) {
                        boardGame.pointerPressed(x, y);
                        return;
                    }

                    if (GameSettings.gameMode == 1) {
                        gridGame.pointerPressed(x, y);
                        return;
                    }

                    if (GameSettings.gameMode == 2) {
                        arcadeGame.pointerPressed(x, y);
                        return;
                    }
                }
                break;

            case 3:
                // The first tap on the end screen only moves from introText to the score; later
                // taps act on the corners.
                if (introStep == 0) {
                    ++introStep;
                    return;
                }

                if (isInLeftCorner(x, y)) {
                    // The left corner starts a new round without restarting the music; the right
                    // corner opens ConfirmScene with both flags true.
                    returnToMenu(false);
                } else if (isInRightCorner(x, y)) {
                    canvas.setScreen(new ConfirmScene(canvas, true, true));
                    ((Canvas)canvas).repaint();
                    return;
                }
                break;

            case 4:
                // The right corner resumes play, like the first menu item.
                if (isInRightCorner(x, y)) {
                    resumeGame();
                    return;
                }

                for(int item = 0; item < 4; ++item) {
                    // Menu items: 0 resumes play, 1 opens the scrolling text (state 5), 2 toggles
                    // sound, saves the setting and swaps the label, and 3 opens the confirmation
                    // (state 6).
                    if (menuItemRects[item].contains(x, y)) {
                        selectedItem = item;
                        switch(selectedItem) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                requestState(5);
                                break;
                            case 2:
                                // Turning sound on enables it and starts track 0 at once; turning
                                // it off only disables it, without calling stopAll.
                                if (!GameSettings.soundOn) {
                                    GameSettings.soundOn = true;
                                    GameSettings.save();
                                    GameCanvas.sound.setEnabled(true);
                                    menuLabels[2] = soundOnLabel;
                                    GameCanvas.sound.stopAll();
                                    GameCanvas.sound.play(0, -1);
                                } else {
                                    GameSettings.soundOn = false;
                                    GameSettings.save();
                                    GameCanvas.sound.setEnabled(false);
                                    menuLabels[2] = soundOffLabel;
                                }

                                // Keeps the toggled button highlighted for five updates; see case
                                // 4 in update.
                                cooldownFrames = 5;
                                break;
                            case 3:
                                requestState(6);
                                break;
                        }

                        return;
                    }
                }
                break;

            case 5:
                if (isInRightCorner(x, y)) {
                    requestState(4);
                    return;
                }

                // An arrow tap moves the text by one body-font line, clamped, and flashes the
                // pressed arrow for 250. At the limit, the tap is consumed without effect.
                if (sliderButtonRects[0].contains(x, y)) {
                    if (textScroll > 0) {
                        textScroll -= bodyFont.getHeight();
                        if (textScroll < 0) {
                            textScroll = 0;
                        }

                        rightFlash = false;
                        leftFlash = true;
                        flashTimer = 250;
                    }
                    return;
                }

                if (sliderButtonRects[1].contains(x, y)) {
                    if (textScroll < maxScroll) {
                        textScroll += bodyFont.getHeight();
                        if (textScroll > maxScroll) {
                            textScroll = maxScroll;
                        }

                        leftFlash = false;
                        rightFlash = true;
                        flashTimer = 250;
                    }
                    return;
                }

                // Any other tap inside the panel starts a drag from this y.
                if (isInsidePanel(x, y)) {
                    GameCanvas.lastPointerY = y;
                    dragging = true;
                }
                break;

            case 6:
                // The right corner goes back to the menu; the left corner opens ConfirmScene with
                // its second flag false.
                if (isInRightCorner(x, y)) {
                    requestState(4);
                    return;
                }

                if (isInLeftCorner(x, y)) {
                    canvas.setScreen(new ConfirmScene(canvas, true, false));
                    ((Canvas)canvas).repaint();
                    return;
                }
        }
    }

    /**
     * Hit test for the bottom-left box, cornerWidth wide and cornerHeight tall, edges included.
     */
    public static boolean isInLeftCorner(int x, int y) {
        if (x <= cornerWidth && y >= GameCanvas.height - cornerHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hit test for the bottom-right box of the same size, edges included.
     */
    public static boolean isInRightCorner(int x, int y) {
        if (x >= GameCanvas.width - cornerWidth && 
            y >= GameCanvas.height - cornerHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Strict bounds: a point on the panel edge counts as outside.
     */
    private boolean isInsidePanel(int x, int y) {
        return x > panelRect.x && 
               x < panelRect.getRight() && 
               y > panelRect.y && 
               y < panelRect.getBottom();
    }

    /**
     * In state 5, adds the finger's upward movement to dragDelta, so dragging up scrolls forward.
     * Leaving the panel ends the drag, but this last move still counts. In play, the event goes to
     * the active game unless the tutorial is running.
     */
    public final void pointerDragged(int x, int y) {
        if (state == 5 && dragging) {
            if (!isInsidePanel(x, y)) {
                dragging = false;
            }

            dragDelta += GameCanvas.lastPointerY - y;
            GameCanvas.lastPointerY = y;
        }

        if (state == 2) {
            if (tutorialPlaying) {
                return;
            }

            if (GameSettings.gameMode == 0) {
                boardGame.pointerDragged(x, y);
            } else if (GameSettings.gameMode == 1) {
                gridGame.pointerDragged(x, y);
            } else if (GameSettings.gameMode == 2) {
                arcadeGame.pointerDragged(x, y);
            }
        }
    }

    /**
     * Ending a drag in state 5 lets update's decay finish the scroll; in play, the release goes to
     * the active game.
     */
    public final void pointerReleased(int x, int y) {
        if (state == 5) {
            if (dragging) {
                dragging = false;
            }

            return;
        }

        if (state == 2) {
            if (tutorialPlaying) {
                return;
            }

            if (GameSettings.gameMode == 0) {
                boardGame.pointerReleased();
            } else if (GameSettings.gameMode == 1) {
                gridGame.pointerReleased(x, y);
            } else if (GameSettings.gameMode == 2) {
                arcadeGame.pointerReleased(x, y);
            }
        }
    }

    /**
     * Must be called before the first update: loads the settings, initialises audio, creates fresh
     * effect pools and starts at state 0.
     */
    public final void start() {
        GameSettings.load();
        AudioManager.init();
        sparkEffects = new EffectPool();
        burstEffects = new EffectPool();
        state = 0;
    }

    /**
     * Stops sound and pauses the modes that have a pause method. During play, it jumps straight to
     * the menu without the icon slide: state is set directly, enterPendingState clears
     * transitioning, and computeLayout sets both icons to hidden so they slide in again.
     */
    public final void onPause() {
        GameCanvas.sound.stopAll();
        if (GameSettings.gameMode == 1) {
            gridGame.pause();
        } else if (GameSettings.gameMode == 2) {
            arcadeGame.pause();
        }

        if (state == 2 && !exiting) {
            selectedItem = 0;
            state = 4;
            pendingState = 4;
            enterPendingState();
            computeLayout();
        }
    }

    /**
     * Music resumes only if sound is on: the game track in the play and end states, and track 0
     * elsewhere.
     */
    public final void onResume() {
        if (GameSettings.soundOn) {
            GameCanvas.sound.stopAll();
            if (state == 2 || state == 3) {
                GameCanvas.sound.play(Music.gameTrack, -1);
                return;
            }

            GameCanvas.sound.play(0, -1);
        }
    }

    /**
     * Prepares a round and requests play. Each mode resets its game and restores the saved one
     * when the mode's saved flag is set, and the grid game is moved by minus its current step.
     * Then state 2 is requested and the autosave starts.
     */
    private void returnToMenu(boolean playMusic) {
        if (GameSettings.gameMode == 0) {
            boardGame.reset();
            if (GameSettings.boardSaved) {
                boardGame.restore();
            }
        } else if (GameSettings.gameMode == 1) {
            gridGame.reset();
            if (GameSettings.gridSaved) {
                gridGame.restore();
            }

            gridGame.moveBy(-gridGame.step, false);
        } else if (GameSettings.gameMode == 2) {
            arcadeGame.reset();
            if (GameSettings.arcadeSaved) {
                arcadeGame.restore();
            }
        }

        // The tutorial restarts with each round while tutorialPlaying is set; in grid mode, it
        // also lays out its cells from the game's pieces.
        if (tutorialPlaying) {
            tutorial.reset();
            if (GameSettings.gameMode == 1) {
                tutorial.layoutCells(gridGame.pieces, bodyFont);
            }
        }

        exiting = false;
        if (playMusic) {
            GameCanvas.sound.stopAll();
            GameCanvas.sound.play(Music.gameTrack, -1);
        }

        requestState(2);
        saveStore.start();
        AudioManager.reset();
    }

    /**
     * Only the first request is taken until enterPendingState clears transitioning; requests made
     * in between are dropped. It sets the pending state, zeroes the wait and starts any shown
     * icons sliding out.
     */
    private void requestState(int nextState) {
        if (!transitioning && !transitionLock) {
            transitionLock = true;
            transitionFrames = 0;
            pendingState = nextState;
            updateSlideFlags();
            transitioning = true;
            transitionLock = false;
        }
    }

    /**
     * Switches to pendingState and does that state's setup: entering play clears exiting, state 6
     * wraps the confirmation text, and state 5 builds and wraps the text page. transitioning is
     * cleared last, so the icons may then slide in.
     */
    private void enterPendingState() {
        System.gc();
        state = pendingState;
        switch(state) {
            case 2:
                exiting = false;
        }

        boolean showHelp = false;
        switch(state) {
            case 5:
                showHelp = true;
                break;
            case 6:
                String confirmText = ResourceLoader.texts[0].get(14);
                // The confirmation text wraps at seven eighths of the panel width; messageBox is
                // created on first use and reused afterwards.
                int confirmWidth = panelWidth - (panelWidth >> 3);
                if (messageBox == null) {
                    messageBox = new TextBox(bodyFont);
                }

                messageBox.setText(confirmText, confirmWidth);
        }

        if (showHelp) {
            // busy keeps update and paint away from the text page while the text is assembled.
            busy = true;
            // The page joins texts with blank lines: a shared text, the mode's text, a second
            // shared text and the mode's second text. Mode 0 adds one more text for language codes
            // other than en, and mode 2 adds further texts.
            String text = ResourceLoader.texts[0].get(142) + "\n\n";
            if (GameSettings.gameMode == 0) {
                text = text + 
                       ResourceLoader.texts[0].get(148) + 
                       "\n\n\n";
            } else if (GameSettings.gameMode == 1) {
                text = text + 
                       ResourceLoader.texts[0].get(153) + 
                       "\n\n\n";
            } else if (GameSettings.gameMode == 2) {
                text = text + 
                       ResourceLoader.texts[0].get(157) + 
                       "\n\n\n";
            }

            text = text + ResourceLoader.texts[0].get(144) + 
                   "\n\n";
            if (GameSettings.gameMode == 0) {
                text = text + 
                       ResourceLoader.texts[0].get(149);
            } else if (GameSettings.gameMode == 1) {
                text = text + 
                       ResourceLoader.texts[0].get(154);
            } else if (GameSettings.gameMode == 2) {
                text = text + 
                       ResourceLoader.texts[0].get(158);
            }

            if (GameSettings.gameMode == 0) {
                if (ResourceLoader.language.compareTo("en") != 0) {
                    text = text + "\n\n\n" + 
                           ResourceLoader.texts[0].get(151);
                }
            } else if (GameSettings.gameMode == 2) {
                text = text + "\n\n";
                text = text + 
                        ResourceLoader.texts[0].get(161);
                // Text 162 is added only when it is not empty, and the abbreviation lines are
                // added only together with it.
                if (ResourceLoader.texts[0].get(162).compareTo("") != 0) {
                    text = text + "\n\n\n" + 
                           ResourceLoader.texts[0].get(162);
                    // Small screens use abbreviations that get explained here
                    boolean abbreviate = false;
                    if ((GameCanvas.width < 240 || GameCanvas.height < 320) && 
                            (ResourceLoader.language.compareTo("de") == 0 || 
                             ResourceLoader.language.compareTo("fr") == 0 || 
                             ResourceLoader.language.compareTo("es") == 0 || 
                             ResourceLoader.language.compareTo("br") == 0)) {
                        abbreviate = true;
                    }

                    if (abbreviate) {
                        if (ResourceLoader.language.compareTo("de") == 0) {
                            text = text + "\nREIH. = REIHEN";
                        } else if (ResourceLoader.language.compareTo("fr") == 0) {
                            text = text + "\nTOUR. = TOURNER";
                            text = text + "\nLIG. = LIGNES";
                        } else if (ResourceLoader.language.compareTo("es") == 0) {     
                            text = text + "\nLÍN. = LÍNEAS";
                        } else if (ResourceLoader.language.compareTo("br") == 0) {
                            text = text + "\nLIN. = LINHAS";
                        }
                    }
                }
            }

            // panelRect is rebuilt from the width and height stored in state 1 and recentred, and
            // the text then wraps at seven eighths of that width.
            panelRect.width = textWidth;
            panelRect.x = (GameCanvas.width >> 1) - (panelRect.width >> 1);
            panelRect.height = panelBottom;
            panelRect.y = panelTop;
            int wrapWidth = panelRect.width;
            wrapWidth -= wrapWidth >> 3;
            if (messageBox == null) {
                messageBox = new TextBox(bodyFont);
            }
            messageBox.setText(text, wrapWidth);
            dragDelta = 0;
            textScroll = 0;
            // maxScroll is how far the text extends past the band; a text no taller than the band
            // gives 0 or less, and then nothing scrolls.
            maxScroll = messageBox.getHeight() - listHeight;
            dragging = false;
            busy = false;
        }

        transitioning = false;
    }

    /**
     * Sizes the corner boxes from leftIcon, then hides both icons by setting their offsets to
     * cornerWidth and clearing every slide flag. Example: a 32x20 icon gives cornerWidth 48 and
     * cornerHeight 40, less 6 on screens at least 240 wide and 290 to 319 tall, and less 4 below
     * 220 tall.
     */
    private void computeLayout() {
        cornerWidth = leftIcon.getWidth() + (leftIcon.getWidth() >> 1);
        cornerHeight = leftIcon.getHeight() << 1;
        if ((GameCanvas.width < 240 || GameCanvas.height < 320) && 
            GameCanvas.width >= 240 && GameCanvas.height >= 290) {
            cornerHeight -= 6;
        }

        if (GameCanvas.height < 220) {
            cornerHeight -= 4;
        }

        // scrollStep is fixed on the first call at three quarters of the hint icon width, at least
        // 1. A 32-pixel icon gives 24, so a 48-pixel slide takes two updates.
        if (scrollStep == 0) {
            scrollStep = hintIcon.getWidth() - (hintIcon.getWidth() >> 2);
            if (scrollStep < 1) {
                scrollStep = 1;
            }
        }

        slideTarget = cornerWidth;
        leftSlide = slideTarget;
        rightSlide = slideTarget;
        leftSliding = false;
        leftReturning = false;
        rightSliding = false;
        rightReturning = false;
    }

    /**
     * Stops any slide-in and marks each icon that is not already hidden to slide out.
     */
    private void updateSlideFlags() {
        leftSliding = false;
        rightSliding = false;
        if (leftSlide != slideTarget) {
            leftReturning = true;
        } else {
            leftReturning = false;
        }

        if (rightSlide != slideTarget) {
            rightReturning = true;
        } else {
            rightReturning = false;
        }
    }

    /**
     * Emits spark particles at (x, y): 60 when big, else 30, each living 10 plus
     * RandomUtil.nextIndex of 30 or 20 respectively. With withBursts set, it also arms the five
     * delayed bursts.
     */
    public static void spawnSparks(int x, int y, boolean big, boolean withBursts) {
        int speed;
        // Particle speed scales with the smaller screen side, a sixteenth less a sixty-fourth,
        // with a minimum of 1; a 240-wide portrait screen gives 15 - 3 = 12.
        if (GameCanvas.width < GameCanvas.height) {
            speed = (GameCanvas.width >> 4) - (GameCanvas.width >> 6);
        } else {
            speed = (GameCanvas.height >> 4) - (GameCanvas.height >> 6);
        }

        if (speed < 1) {
            speed = 1;
        }

        int lifeRange;
        int count;
        if (big) {
            lifeRange = 30;
            count = 60;
        } else {
            lifeRange = 20;
            count = 30;
        }

        int speedY;
        for(int particle = 0; particle < count; ++particle) {
            int speedX;
            // Draws again while both components are 0, so no particle is spawned with zero
            // velocity.
            do {
                speedX = RandomUtil.nextRandom(speed + 1);
                speedY = RandomUtil.nextRandom(speed + 1);
            } while(speedX == 0 && speedY == 0);

            // Each spark starts on a random frame of the sprite's frame sequence.
            int frame = RandomUtil.nextIndex(sparkSprite.getFrameSequenceLength());
            int life = 10 + RandomUtil.nextIndex(lifeRange);
            sparkEffects.spawn(x, y, speedX, speedY, 0, sparkSprite, frame, life);
        }

        if (withBursts) {
            // Restarts the burst sequence: round 0 fires after 250 of elapsed.
            burstRound = 0;
            burstTimer = 250;
        }
    }

    /**
     * Spawns 15 particles of one randomly chosen burst sprite at a point chosen by burstRound.
     * Round 0 is near the upper-left quarter point, 1 upper-right, 2 lower-left, 3 lower-right,
     * and any later round the centre. Each point is shifted by random amounts drawn from spreadX +
     * 1 and spreadY + 1. Example: 240x320 round 1 starts from x 180 and y 80 with spreads 30 and
     * 40.
     */
    private static void spawnCornerBurst() {
        int spreadX = GameCanvas.width >> 3;
        int spreadY = GameCanvas.height >> 3;
        int speed;
        if (GameCanvas.width < GameCanvas.height) {
            speed = (GameCanvas.width >> 4) - (GameCanvas.width >> 6);
        } else {
            speed = (GameCanvas.height >> 4) - (GameCanvas.height >> 6);
        }

        if (speed < 1) {
            speed = 1;
        }

        int originX;
        int originY;
        if (burstRound == 0) {
            originX = (GameCanvas.width >> 2) + RandomUtil.nextRandom(spreadX + 1);
            originY = (GameCanvas.height >> 2) + RandomUtil.nextRandom(spreadY + 1);
        } else if (burstRound == 1) {
            originX = GameCanvas.width - (GameCanvas.width >> 2) + RandomUtil.nextRandom(spreadX + 1);
            originY = (GameCanvas.height >> 2) + RandomUtil.nextRandom(spreadY + 1);
        } else if (burstRound == 2) {
            originX = (GameCanvas.width >> 2) + RandomUtil.nextRandom(spreadX + 1);
            originY = GameCanvas.height - (GameCanvas.height >> 2) + RandomUtil.nextRandom(spreadY + 1);
        } else if (burstRound == 3) {
            originX = GameCanvas.width - (GameCanvas.width >> 2) + RandomUtil.nextRandom(spreadX + 1);
            originY = GameCanvas.height - (GameCanvas.height >> 2) + RandomUtil.nextRandom(spreadY + 1);
        } else {
            originX = (GameCanvas.width >> 1) + RandomUtil.nextRandom(spreadX + 1);
            originY = (GameCanvas.height >> 1) + RandomUtil.nextRandom(spreadY + 1);
        }

        int spriteIndex = RandomUtil.nextIndex(3);

        int speedY;
        for(int particle = 0; particle < 15; ++particle) {
            int speedX;
            do {
                speedX = RandomUtil.nextRandom(speed + 1);
                speedY = RandomUtil.nextRandom(speed + 1);
            } while(speedX == 0 && speedY == 0);

            int frame = RandomUtil.nextIndex(burstSprites[spriteIndex].getFrameSequenceLength());
            int life = 10 + RandomUtil.nextIndex(20);
            burstEffects.spawn(originX, originY, speedX, speedY, 0, burstSprites[spriteIndex], frame, life);
        }

    }
}
