/*
 * Runs the zombie-rider game as the single screen on MainCanvas's stack. The game is a state
 * machine keyed by state and subState: 0 loads assets and shows the logo, the language grid and
 * the sound question; 1 covers the main menu, help, about, the quit question and the car and track
 * carousel; 2 covers the race, results, pause menu, leave question and tutorial drive. A key
 * handler or the results flow calls changeState, which only records the next pair and starts the
 * corner panels and top banner sliding out. update advances the slides each frame and calls
 * enterState once they have stopped; enterState applies the pair, sets up that screen and wraps
 * its text. update, paint and onKeyPressed all branch on the same state and subState, so a new
 * screen needs a branch in each of them.
 */
package sk.minotra.rider;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.ui.Rect;
import sk.minotra.text.TextBox;

/**
 * Screen controller and renderer: splash and language selection, main menu, car and track
 * selection, the tutorial, the race with its HUD, the pause menu and the results screen.
 */
public final class GameScreen implements GameListener {
    /**
     * Read every frame: while it reports paused, update releases the player and returns. After
     * each frame's work update asks it to repaint.
     */
    private MainCanvas canvas;

    // Text renderers
    public static BitmapFont background;
    /**
     * Used only for the counted race score on the results box; its height also enters the results
     * box layout.
     */
    private BitmapFont font;

    /**
     * Carousel of car pages (mode 0, page pageIndex) and track items (mode 1, item itemIndex). Its
     * level is the mode that enterState applies when a state is entered.
     */
    private CarouselView menu = new CarouselView();

    /**
     * The player's car. It is set up by initEnemies and updated and painted during the race (2/0
     * and 2/1).
     */
    private Player player = new Player();
    /**
     * The three traffic cars. The array is static so the static clampY and snapY can read it. A
     * slot whose rect is null or whose spriteIndex is -1 takes no part in any check.
     */
    private static Vehicle[] cars = new Vehicle[3];
    /**
     * Five zombies spread over the band that initLanes computes around the lanes.
     */
    private ZombieRider[] opponents = new ZombieRider[5];
    /**
     * The roadside pickup. While its delay runs it stays put; after that it scrolls with the road
     * and respawns past the bottom edge or when collected.
     */
    private SpawnPoint bonus = new SpawnPoint();
    /**
     * The six cells of the language grid, two columns by three rows, with index row * 2 + column.
     * They are laid out in state 0/1.
     */
    private Rect[] laneRects = new Rect[6];
    /**
     * Picked cell of the grid; on entering 0/4 it also indexes GameTables.languageCodes.
     */
    private int selectedLane;
    /**
     * Milliseconds left on the logo screen (0/2). It starts at 3000, and a key press cuts it to
     * 100.
     */
    private int introTimer;
    private Image logoImage;
    private Image menuTopImage;
    private Image menuBackImage;
    private Image roadImage;
    private Image overlayImage;
    /**
     * One background strip per track theme, indexed by themeIndex. It is tiled in two copies
     * behind the race.
     */
    private Image[] backgroundTiles = new Image[4];
    private Image iconImage;
    private Image captionImage;
    private Image cornerImage;
    private Image coinImage;
    private Image stripeImage;
    private Image highlightImage;
    /**
     * Images passed to the carousel by menu.setImages when the main menu is first entered.
     */
    private Image[] pageImages = new Image[4];
    private Image[] itemImages = new Image[4];

    // Loaded sprite handles by gameplay role.
    private Sprite bgLayer;
    private Sprite driverSprite;
    private Sprite panelSprite;
    private Sprite wheelSprite;
    private Sprite indicatorSprite;
    private Sprite pedalSprite;
    private Sprite partSprite;
    private Sprite attackSprite;
    /**
     * Pickup sprite. It is positioned at the pickup before each pixel collision test against the
     * player's car.
     */
    private static Sprite spawnSprite;
    /**
     * Player car sprite per carType. It is used for pixel collisions in the race and drawn as the
     * tutorial car.
     */
    private static Sprite[] carSprites;
    /**
     * Traffic sprites, indexed by a Vehicle's spriteIndex. Index 6's height also sets how far past
     * the bottom a crashed car must fall before the race ends.
     */
    private Sprite[] vehicleSprites;
    /**
     * Zombie sprites. The height of entry 0 serves as a unit in zombie spacing and in the hit
     * probes.
     */
    private Sprite[] zombieSprites;
    /**
     * Small icon sprite: frame 0 marks the speed in the footer, and frames 0, 2 and 1 mark the
     * three partial sums on the results box.
     */
    private Sprite markerSprite;

    /**
     * Wrapped text shared by the message boxes, help and about screens. It is created on first use
     * and refilled by layoutText and layoutMessage.
     */
    private TextBox textBoxes;
    /**
     * Main-menu item rects: four stacked items, with item 3 at the bottom.
     */
    private Rect[] leftRects;
    /**
     * Pause-menu item rects: three items, with item 2 level with main-menu item 3.
     */
    private Rect[] rightRects;
    /**
     * Where the help screen's up (index 0) and down (index 1) scroll arrows go, above and below
     * the text area.
     */
    private Rect[] indicatorRects = new Rect[2];
    /**
     * Left and right steering-wheel controls drawn in the race HUD and in the tutorial.
     */
    private Rect[] wheelRects = new Rect[2];
    private Rect pedalRect;
    private Rect panelRect;
    private Rect textRect;
    private Rect carouselRect;
    /**
     * Current screen group: 0 start-up, 1 menus, 2 race. It changes only in enterState and reset.
     */
    private int state;
    /**
     * Screen within the group; its meaning depends on state.
     */
    private int subState;
    /**
     * Highlighted item of the main menu (0 to 3) or of the pause menu (0 to 2).
     */
    private int selectedItem = 0;
    /**
     * Direction, offset, step and frame counter of the side-to-side bob of the selected language
     * cell.
     */
    private int bobDirection;
    private int bobOffset;
    private int bobStep;
    private int bobTimer = 0;
    /**
     * Sub-point accumulator for the race score: each frame adds a speed-dependent amount, and once
     * it passes 100 one point moves into score.
     */
    private int scoreRemainder = 0;
    /**
     * Race score in points, capped at 9999999. Near misses add 20 or 40 at once.
     */
    private int score = 0;
    /**
     * Score drawn in the race footer. It chases score by 2 a frame.
     */
    private int displayedScore = 0;
    /**
     * Score shown on the results box, counted up to score in end phase 1.
     */
    private int countScore = 0;
    /**
     * Sum of the collected pickups' values over one race, capped at 9999999. It becomes the
     * results' pickup partial sum.
     */
    private static int bonusTotal = 0;
    /**
     * Points from zombie hits over one race (1 to 5 each), capped at 9999999.
     */
    private int bonusPoints = 0;
    /**
     * The coin count as shown; the results screen counts it up to SaveData.coins.
     */
    public static int coins = 0;
    /**
     * Targets and shown values of the three partial sums and their total on the results box. Each
     * shown value counts up to its target.
     */
    private int scoreTarget = 0;
    private int scoreShown = 0;
    private int bonusTarget = 0;
    private int bonusShown = 0;
    private int pointsTarget = 0;
    private int pointsShown = 0;
    private int totalTarget = 0;
    private int totalShown = 0;
    /**
     * Results row x positions: entry 0 is the centre where the total goes, and entries 1 to 3 are
     * the centres of the three partial sums, which slide to entry 0 in sub-phase 4.
     */
    private int[] rollValues = new int[4];

    /**
     * Help text scroll in pixels, from 0 to listScrollMax, moved one font line per frame while up
     * or down is held.
     */
    private int listScroll = 0;
    private int listScrollMax = 0;

    /**
     * Screen pair that enterState will apply once the outgoing slides finish.
     */
    private int nextState = 0;
    private int nextSubState = 0;

    /**
     * Step, direction and offset of the small oscillation that animateBob runs on the main and
     * pause menus.
     */
    private int scrollStep = 1;
    private int scrollDir = 1;
    private int scrollOffset = 0;
    /**
     * Y of the top banner strip: -roadImage height is fully hidden and 0 is fully shown. update
     * slides it by slideSpeed.
     */
    private int roadOffset = 0;

    /**
     * Language grid reveal: revealCount goes from -1 up to revealMax, one step per 60 ms. Cell i
     * is drawn once revealCount reaches i.
     */
    private int revealTimer = 0;
    private int revealCount = -1;
    private int revealMax = 0;

    /**
     * How far each corner panel is pushed off-screen: slideLimit (the panel width) is hidden and 0
     * is fully in.
     */
    private int leftPanelOffset = 0;
    private int rightPanelOffset = 0;
    private int slideLimit = 0;
    /**
     * Layout lengths set on first entering the main menu: the text area's top, height and width,
     * the help view height and its top, and the about box size.
     */
    private int topMargin;
    private int carouselTop;
    private int roadBottom;
    private int roadHeight;
    private int roadWidth;
    private int textBoxHeight;
    private int bannerHeight;
    private int textBoxWidth;
    /**
     * Height of a message box: one and a half highlight-bar heights.
     */
    private int messageHeight;
    /**
     * Results animation position (see updateRaceFlow); endTimer holds the milliseconds of the
     * pause after each step.
     */
    private int endPhase = 0;
    private int endSubPhase = 0;
    private int endTimer = 0;
    /**
     * Results box height, line block height and width, set by layoutScreen for a new track.
     */
    private int panelHeight;
    private int lineSpacing;
    private int panelWidth;
    /**
     * Y of the game-over overlay and the y it slides up to.
     */
    private int goY = 0;
    private int goTargetY = 0;
    /**
     * Race background tiling: tileCount tiles per copy, tileSpan the copy's height, and tileY1 and
     * tileY2 the tops of the two copies that leapfrog each other.
     */
    private int tileCount = 0;
    private int tileSpan;
    private int tileY1 = 0;
    private int tileY2 = 0;
    /**
     * X of the four lanes: 0 and 1 carry direction-0 traffic, 2 and 3 direction-1 traffic.
     */
    private int[] laneX = new int[4];
    /**
     * Chosen car; it indexes carSprites and SaveData.bestScores and adds to the scroll speed in
     * computeBonus.
     */
    public static int carType = 0;
    /**
     * Chosen track theme; it indexes backgroundTiles.
     */
    public static int themeIndex = 0;
    /**
     * Zeroed when a race's cars are built in initSprites.
     */
    public static int leftCount = 0;
    public static int rightCount = 0;
    public static int[] slotCounts = new int[4];

    /**
     * Zombie hit combo: bonusCount counts consecutive hits, and bonusDelay is the milliseconds
     * left before the combo resets.
     */
    private int bonusCount = 0;
    private int bonusDelay = 0;
    /**
     * Knock-back shown on the player after a zombie hit: scrollKick starts at 2 or 4 times
     * scrollAmount and decays by scrollAmount each frame.
     */
    private int scrollKick = 0;
    private int scrollAmount = 0;
    /**
     * What the game-over screen does once its overlay has slid back down: 1 opens the carousel, 2
     * restarts the track. actionPending is true while that slide runs.
     */
    private int pendingAction = 0;
    private boolean actionPending = false;

    public static int lastSpriteIndex = -1;
    public static int lastStep = -1;
    public static int[] lastPattern = new int[2];
    public static int[] patternRun = new int[2];

    /**
     * Tutorial car speed, moved between 20 and GameTables.frameDelays[0] by braking.
     */
    private int scrollSpeed = 0;
    /**
     * Tutorial car x and its bounds, a third of carRange each side of the screen centre.
     */
    private int carX = 0;
    private int carMinX = 0;
    private int carMaxX = 0;
    /**
     * Tutorial road: vertical centre, band height, and the car width multiple that sets the stripe
     * spacing and car bounds.
     */
    private int roadCenterY = 0;
    private int roadBand = 0;
    private int carRange = 0;
    /**
     * X of the two lane-stripe columns and y of the six stripes that scroll down the tutorial
     * road.
     */
    private int[] stripeX = new int[2];
    private int[] stripeY = new int[6];
    /**
     * Tutorial key hint: hintIndex 0 is left, 1 right, 2 brake and -1 none. hintVisible blinks it
     * on a 750 ms on, 250 ms off cycle.
     */
    private int hintTimer = 0;
    private int hintIndex = -1;
    /**
     * Tutorial countdown in milliseconds: first the short lead-in before the notice, then the 3750
     * ms notice shown while paused is true.
     */
    private int pauseTimer = 0;
    /**
     * Crash shake: each frame of shakeFrames picks new random offsets below speedScale, and the
     * race drawing adds them.
     */
    private int shakeX = 0;
    private int shakeY = 0;
    private int speedScale = 0;
    private int shakeFrames = 0;
    /**
     * Pixels per frame for panel, banner and overlay slides. It is set once to a quarter of the
     * panel width, so a panel slides in about four frames.
     */
    private int slideSpeed = 0;

    /**
     * Ten floating score popups. A slot is free when popupKind is -1 and its timer is spent.
     * popupKind holds the car index (0 to 2) for a near miss, 1000 for a zombie hit or 2000 for a
     * pickup; the last two are drawn with a coin.
     */
    private int[] popupX = new int[10];
    private int[] popupY = new int[10];
    private int[] popupTimer = new int[10];
    private int[] popupKind = new int[10];
    private int[] popupValue = new int[10];

    /**
     * Set while assets load or layouts are built, so update skips its frame work and help text is
     * not drawn half-built.
     */
    private boolean busy = false;
    /**
     * Race over and results running. It is static, and it changes how clampY, snapY and
     * computeBonus behave.
     */
    public static boolean finished = false;
    /**
     * The player has hit a car; the car coasts off-screen before the race ends.
     */
    public static boolean crashed = false;
    /**
     * True until the tutorial drive has been played in this session; the first Play from the
     * carousel goes to 2/4 while it holds.
     */
    public static boolean tutorialMode = true;
    public static boolean fastMode = false;
    /**
     * Tutorial flags: hintVisible blinks the key hint, and paused marks the countdown notice that
     * ends the tutorial.
     */
    private boolean hintVisible = false;
    private boolean paused = false;
    /**
     * Set by changeState until enterState applies the next screen. Further changeState calls and
     * menu moves are ignored meanwhile.
     */
    private boolean transitioning = false;
    /**
     * This transition only flips the sound setting, so it ends without entering a new state.
     */
    private boolean soundToggling = false;
    /**
     * Top banner sliding in or out; gameplay steps and car logic wait while either is set.
     */
    private boolean roadShowing = false;
    private boolean roadHiding = false;
    /**
     * Corner panel requests: Extended slides a panel in, Retracting slides it out and clears both
     * flags once it is fully out.
     */
    private boolean leftPanelExtended = false;
    private boolean leftPanelRetracting = false;
    private boolean rightPanelExtended = false;
    private boolean rightPanelRetracting = false;
    /**
     * Blocks race updates. Every changeState sets it, and only entering 2/0 or resuming into 2/0
     * clears it.
     */
    private boolean racePaused = true;
    /**
     * Labels from the chosen language's text table, read on entering the sound question (0/4).
     */
    private String labelPlay;
    private String labelAbout;
    private String labelHelp;
    private String labelOn;
    private String labelOff;
    private String labelInfo;
    private String labelRaceEnd;
    private String labelHint;
    public static String bestLabel;
    public static String labelOne;
    public static String labelTwo;
    public static String labelThree;
    public static String unlockedLabel;
    private String labelMultiplier;
    private String labelBonusTotal;
    private String labelGameOver;
    private String labelRaceTitle;
    private String labelCount;
    public static String lockedLabel;
    private String labelPaused;
    /**
     * Main-menu labels (help, about, sound, play) and pause-menu labels. Entry 2 of the first and
     * entry 0 of the second follow the sound setting.
     */
    private String[] leftLabels;
    private String[] rightLabels;

    /**
     * Tutorial end cue: set when the brake hint is done; 150 ms later it starts the countdown.
     */
    private int cueTimer = 0;
    private boolean cueActive = false;
    /**
     * Menu items slide up from listBaseY to their targets, listStep pixels a frame, while
     * listMoving holds.
     */
    private boolean listMoving = false;
    private int listStep = 0;
    private int listBaseY = 0;
    /**
     * Resting y of each main-menu and pause-menu item, that is, where the slide-up ends.
     */
    private int[] leftTargets = new int[4];
    private int[] rightTargets = new int[3];
    /**
     * Scratch rect reused for the near-miss zone above each car.
     */
    private Rect collectRect = new Rect(0, 0, 0, 0);
    /**
     * Where the race background tiles are drawn. These are computed on the first race paint and
     * kept.
     */
    private int tileX = 0;
    private int tileHeight = 0;
    /**
     * Scratch position of the menu label being drawn.
     */
    private int textX = 0;
    private int textY = 0;
    /**
     * The rect fillBox reuses for every black box.
     */
    private Rect labelRect = null;
    /**
     * Coins added to the shown count each frame while it catches up with SaveData.coins: a
     * sixteenth of the last amount plus one.
     */
    public static int coinIncrement = 0;
    /**
     * Frames to wait before a transition may finish. A sound toggle sets it to 1; a screen change
     * sets 0.
     */
    private int transitionDelay = 0;

    /**
     * Scratch hit box for zombie collisions, trimmed by a quarter zombie height.
     */
    private Rect probeRect = new Rect(0, 0, 0, 0);

    /**
     * Only keeps the canvas; update loads everything else, starting from state 0/0.
     */
    public GameScreen(final MainCanvas c) {
        canvas = c;
    }

    /**
     * One frame: slides, reveal and menu list moves run first, then the current screen's logic,
     * then a repaint. Nothing runs while the canvas is paused or while busy is set.
     */
    public final void update(final long dt) {
        if (canvas.isPaused()) {
            // The player's held input is dropped so no steering survives the pause.
            player.release();
            return;
        }

        if (!busy) {
            // The pending screen is entered only when no panel or banner slide runs, so the old
            // screen fully leaves before the new one is set up.
            if (transitioning) {
                if (transitionDelay > 0) {
                    transitionDelay--;
                } else if (soundToggling) {
                    soundToggling = false;
                    transitioning = false;
                } else if (!leftPanelExtended && !rightPanelExtended && !roadShowing && !leftPanelRetracting
                        && !rightPanelRetracting && !roadHiding) {
                    enterState();
                }
            }

            // Slide the corner panels in or out.
            if (leftPanelExtended || rightPanelExtended || leftPanelRetracting || rightPanelRetracting) {
                if (panelSprite != null) {
                    if (!leftPanelRetracting && !rightPanelRetracting) {
                        // Panels slide in except on the results screen (2/1), where requested
                        // panels stay where they are.
                        if ((leftPanelExtended || rightPanelExtended) && (state != 2 || subState != 1)) {
                            // Offsets move toward 0 and are clamped there.
                            if (leftPanelExtended && leftPanelOffset != 0) {
                                leftPanelOffset -= slideSpeed;
                                if (leftPanelOffset <= 0) {
                                    leftPanelOffset = 0;
                                }
                            }
                            if (rightPanelExtended && rightPanelOffset != 0) {
                                rightPanelOffset -= slideSpeed;
                                if (rightPanelOffset <= 0) {
                                    rightPanelOffset = 0;
                                }
                            }
                        }
                    } else {
                        // Any retraction moves both panels out; each clears its flags once it
                        // reaches slideLimit.
                        if (leftPanelOffset != slideLimit) {
                            leftPanelOffset += slideSpeed;
                            if (leftPanelOffset >= slideLimit) {
                                leftPanelOffset = slideLimit;
                            }
                        } else {
                            leftPanelRetracting = false;
                            leftPanelExtended = false;
                        }

                        if (rightPanelOffset != slideLimit) {
                            rightPanelOffset += slideSpeed;
                            if (rightPanelOffset >= slideLimit) {
                                rightPanelOffset = slideLimit;
                            }
                        } else {
                            rightPanelRetracting = false;
                            rightPanelExtended = false;
                        }
                    }
                } else {
                    // Without the panel sprite loaded, the right panel's slide requests are
                    // dropped.
                    if (rightPanelRetracting) {
                        rightPanelRetracting = false;
                    }
                    if (rightPanelExtended) {
                        rightPanelExtended = false;
                    }
                }
            }

            // Slide the top banner in or out.
            if (highlightImage != null) {
                if (roadHiding) {
                    // Hiding moves roadOffset to -height; example: height 40 and slideSpeed 12
                    // gives -12, -24, -36, then -40 clamped.
                    if (roadOffset != -roadImage.getHeight()) {
                        roadOffset -= slideSpeed;
                        if (roadOffset <= -roadImage.getHeight()) {
                            roadOffset = -roadImage.getHeight();
                        }
                    } else {
                        roadHiding = false;
                        roadShowing = false;
                    }
                } else if (roadShowing) {
                    if (roadOffset != 0) {
                        roadOffset += slideSpeed;
                        if (roadOffset >= 0) {
                            roadOffset = 0;
                        }
                    } else {
                        roadShowing = false;
                    }
                }
            } else {
                if (roadShowing) {
                    roadShowing = false;
                }
                if (roadHiding) {
                    roadHiding = false;
                }
            }

            // Grid reveal: one more cell every 60 ms, at most one step a frame, and only once no
            // transition runs.
            if (!transitioning && transitionDelay <= 0 && revealCount < revealMax) {
                revealTimer = (int) (revealTimer + dt);
                if (revealTimer >= 60) {
                    revealTimer -= 60;
                    revealCount++;
                    if (revealCount > revealMax) {
                        revealCount = revealMax;
                    }
                }
            }

            // Menu items rise toward their targets; state 1 moves the four main-menu items, and
            // any other state the three pause-menu items.
            if (!transitioning && transitionDelay <= 0 && listMoving) {
                boolean done = true;
                if (state == 1) {
                    for (int i = 0; i < 4; i++) {
                        if (leftRects[i].y != leftTargets[i]) {
                            done = false;
                            // Items only move up, since setPlayerReady starts them at the bottom
                            // slot.
                            leftRects[i].y -= listStep;
                            if (leftRects[i].y < leftTargets[i]) {
                                leftRects[i].y = leftTargets[i];
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        if (rightRects[i].y != rightTargets[i]) {
                            done = false;
                            rightRects[i].y -= listStep;
                            if (rightRects[i].y < rightTargets[i]) {
                                rightRects[i].y = rightTargets[i];
                            }
                        }
                    }
                }
                if (done) {
                    listMoving = false;
                }
            }

            switch (state) {
                case 0:
                    switch (subState) {
                        case 0: {
                            // Loading runs once: busy blocks re-entry and changeState moves on to
                            // the grid layout.
                            if (!transitioning && !busy) {
                                busy = true;
                                // Fonts, images and sprites are loaded by id and picked out of
                                // GameAssets' arrays; the fields below name each id by its use
                                // here.
                                GameAssets.loadFonts(new int[] { 0, 1 });
                                background = GameAssets.fonts[0];
                                font = GameAssets.fonts[1];
                                GameAssets.loadImages(new int[] { 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 16, 6, 7, 8, 9,
                                        17, 18, 19, 20, 21, 22, 23, 24 });
                                logoImage = GameAssets.images[1];
                                menuTopImage = GameAssets.images[2];
                                menuBackImage = GameAssets.images[3];
                                roadImage = GameAssets.images[4];
                                overlayImage = GameAssets.images[5];
                                iconImage = GameAssets.images[10];
                                captionImage = GameAssets.images[11];
                                cornerImage = GameAssets.images[12];
                                coinImage = GameAssets.images[13];
                                stripeImage = GameAssets.images[14];
                                highlightImage = GameAssets.images[16];
                                backgroundTiles = new Image[] { GameAssets.images[6], GameAssets.images[7],
                                        GameAssets.images[8], GameAssets.images[9] };
                                pageImages = new Image[] { GameAssets.images[17], GameAssets.images[18],
                                        GameAssets.images[19], GameAssets.images[20] };
                                itemImages = new Image[] { GameAssets.images[21], GameAssets.images[22],
                                        GameAssets.images[23], GameAssets.images[24] };
                                GameAssets.loadSprites(new int[] { 0, 1, 6, 7, 3, 4, 5, 24, 8, 9, 10, 11, 12, 13, 14, 15,
                                        16, 17, 18, 19, 20, 21, 22, 23 });
                                bgLayer = GameAssets.sprites[0];
                                driverSprite = GameAssets.sprites[1];
                                panelSprite = GameAssets.sprites[6];
                                wheelSprite = GameAssets.sprites[3];
                                indicatorSprite = GameAssets.sprites[4];
                                pedalSprite = GameAssets.sprites[5];
                                spawnSprite = GameAssets.sprites[7];
                                partSprite = GameAssets.sprites[22];
                                attackSprite = GameAssets.sprites[23];
                                markerSprite = GameAssets.sprites[24];
                                carSprites = new Sprite[] { GameAssets.sprites[8], GameAssets.sprites[9],
                                        GameAssets.sprites[10], GameAssets.sprites[11] };
                                vehicleSprites = new Sprite[] { GameAssets.sprites[12], GameAssets.sprites[13],
                                        GameAssets.sprites[14], GameAssets.sprites[15], GameAssets.sprites[16],
                                        GameAssets.sprites[17], GameAssets.sprites[18] };
                                zombieSprites = new Sprite[] { GameAssets.sprites[19], GameAssets.sprites[20],
                                        GameAssets.sprites[21] };
                                // The move to 0/1 is requested before busy is cleared, so the next
                                // frame waits for the transition.
                                changeState(0, 1, false);
                                busy = false;
                            }
                            break;
                        }
                        case 1: {
                            if (!transitioning && !busy) {
                                busy = true;
                                selectedLane = 0;
                                // Grid of two columns and three rows above the bottom panel;
                                // example: width 240 and cell width 100 give paddingX (240 - 200)
                                // / 3 = 13, so the columns start at 13 and 126.
                                int paddingX = (MainCanvas.screenWidth - (bgLayer.getWidth() << 1)) / 3;
                                int paddingY = (MainCanvas.screenHeight - panelSprite.getHeight()
                                        - bgLayer.getHeight() * 3) / 4;
                                int j = 0;
                                for (int i = 0; i < 3; i++) {
                                    // Rows are spaced by paddingY, which shares the height left
                                    // above the panel sprite among four gaps.
                                    int y = paddingY + i * (bgLayer.getHeight() + paddingY);
                                    laneRects[j] = new Rect(paddingX, y, bgLayer.getWidth(), bgLayer.getHeight());
                                    laneRects[j + 1] = new Rect((paddingX << 1) + bgLayer.getWidth(), y,
                                            bgLayer.getWidth(), bgLayer.getHeight());
                                    j += 2;
                                }
                                // Message boxes are one and a half bar heights tall and centred on
                                // the screen; layoutMessage later adjusts this rect.
                                messageHeight = highlightImage.getHeight() + (highlightImage.getHeight() >> 1);
                                int barW = highlightImage.getWidth();
                                int barY = (MainCanvas.screenHeight >> 1) - (messageHeight >> 1);
                                panelRect = new Rect((MainCanvas.screenWidth >> 1) - (barW >> 1), barY, barW,
                                        messageHeight);
                                // One strip copy is one tile taller than the screen; the second
                                // copy starts a full span above so they join; example: height 320
                                // and tile 100 give 4 tiles, a span of 400 and tileY2 of -400.
                                tileCount = MainCanvas.screenHeight / backgroundTiles[themeIndex].getHeight() + 1;
                                tileSpan = tileCount * backgroundTiles[themeIndex].getHeight();
                                tileY1 = 0;
                                tileY2 = -tileSpan;
                                initLayout();
                                resetPositions();
                                bobDirection = 1;
                                bobOffset = 0;
                                // Bob step of width / 120, or height / 160 on landscape screens;
                                // width 240 gives 2 px.
                                bobStep = MainCanvas.screenWidth / 120;
                                if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
                                    bobStep = MainCanvas.screenHeight / 160;
                                }
                                changeState(0, 2, false);
                                busy = false;
                            }
                            break;
                        }
                        case 2:
                            // The logo waits introTimer milliseconds, which enterState sets to
                            // 3000.
                            if (introTimer > 0) {
                                introTimer = (int) (introTimer - dt);
                                break;
                            }
                            changeState(0, 3, false);
                            break;
                        case 3: {
                            // The bob moves every other frame and turns at twice the step; with
                            // step 2 the offset runs 2, 4, then 2, 0, -2, -4, and back.
                            bobTimer++;
                            if (bobTimer > 1) {
                                bobTimer = 0;
                                if (bobDirection > 0) {
                                    bobOffset += bobStep;
                                    if (bobOffset >= bobStep << 1) {
                                        bobDirection = -1;
                                    }
                                } else {
                                    bobOffset -= bobStep;
                                    if (bobOffset <= -(bobStep << 1)) {
                                        bobDirection = 1;
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (subState) {
                        case 0:
                            animateBob();
                            break;
                        case 1: {
                            // Help scroll is checked every frame, one line per frame while up (2)
                            // or down (8) holds, clamped to 0 to listScrollMax.
                            if ((KeyInput.isAction(1) || KeyInput.isKeyDown('2')) && listScroll > 0) {
                                listScroll -= background.getHeight();
                                if (listScroll < 0) {
                                    listScroll = 0;
                                }
                            }
                            if (!KeyInput.isAction(2) && !KeyInput.isKeyDown('8')
                                    || listScroll >= listScrollMax) {
                                break;
                            }
                            listScroll += background.getHeight();
                            if (listScroll > listScrollMax) {
                                listScroll = listScrollMax;
                            }
                            break;
                        }
                        case 4:
                            menu.update(dt);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (subState) {
                        case 0: {
                            // The race body runs only after entering 2/0 or resuming into it; all
                            // the movement also waits for banner slides and transitions.
                            if (!racePaused) {
                                if (!roadShowing && !roadHiding && !transitioning) {
                                    // Both background copies scroll by the frame's road speed; the
                                    // one that passes tileSpan jumps above the other, keeping the
                                    // two copies joined.
                                    tileY1 += computeBonus(player.speed);
                                    tileY2 += computeBonus(player.speed);
                                    if (tileY1 > tileSpan) {
                                        tileY1 = tileY2 - tileSpan;
                                    } else if (tileY2 > tileSpan) {
                                        tileY2 = tileY1 - tileSpan;
                                    }
                                }
                                if (!roadShowing && !roadHiding && !transitioning) {
                                    // The player is moved with the same road speed that scrolls
                                    // the background.
                                    player.update(dt, crashed, computeBonus(player.speed));
                                }
                                updateCarInteractions();
                                updateCars(dt);
                                if (!roadShowing && !roadHiding && !transitioning) {
                                    if (bonus.delay > 0) {
                                        bonus.delay = (int) (bonus.delay - dt);
                                    } else {
                                        bonus.rect.y += computeBonus(player.speed);
                                        if (bonus.rect.y > MainCanvas.screenHeight) {
                                            bonus.respawn();
                                        }
                                    }
                                }
                                // Scoring and car contact apply only before a crash; after it the
                                // car just coasts.
                                if (!crashed) {
                                    // Points accrue only with the car on its rest row (rect.y ==
                                    // y) and at speed 100 or more.
                                    if (!roadShowing && !roadHiding && !transitioning && player.rect.y == player.y
                                            && score < 9999999 && player.speed >= 100) {
                                        int speed;
                                        // Per-frame sub-points are (speed / 50) times 2, 3 or 4 by
                                        // speed band; example: speed 250 gives 5 * 3 = 15.
                                        if (player.speed >= 300) {
                                            speed = player.speed / 50 << 2;
                                        } else if (player.speed >= 200) {
                                            speed = player.speed / 50 * 3;
                                        } else if (player.speed >= 100) {
                                            speed = player.speed / 50 << 1;
                                        } else {
                                            speed = player.speed / 50;
                                        }
                                        // driving in the oncoming half doubles the score
                                        if (player.rect.getCenterX() + (player.rect.width >> 4) < MainCanvas.screenWidth >> 1) {
                                            speed <<= 1;
                                        }
                                        // At most one point moves per frame; example: 30
                                        // sub-points a frame go 30, 60, 90, 120 (one point, 20
                                        // kept).
                                        scoreRemainder += speed;
                                        if (scoreRemainder > 100) {
                                            scoreRemainder -= 100;
                                            score++;
                                        }
                                        if (score > 9999999) {
                                            score = 9999999;
                                        }
                                    }
                                    // Car contact is tested for cars whose top is on screen, using
                                    // each traffic sprite's current frame, position and facing.
                                    if (player.rect.y == player.y) {
                                        for (int i = 0; i < 3; i++) {
                                            if (cars[i].rect != null && cars[i].spriteIndex != -1 && cars[i].rect.y > 0) {
                                                if (cars[i].direction == 0) {
                                                    // Direction-0 cars are drawn turned round; the
                                                    // sprite is set the same way before the pixel test.
                                                    vehicleSprites[cars[i].spriteIndex].setTransform(Sprite.TRANS_ROT180);
                                                } else {
                                                    vehicleSprites[cars[i].spriteIndex].setTransform(Sprite.TRANS_NONE);
                                                }
                                                vehicleSprites[cars[i].spriteIndex].setFrame(0);
                                                vehicleSprites[cars[i].spriteIndex].setPosition(cars[i].rect.x, cars[i].rect.y);
                                                // Pixel-level test against the player's car sprite;
                                                // the rect test below decides whether it counts as a
                                                // crash.
                                                if (carSprites[carType].collidesWith(vehicleSprites[cars[i].spriteIndex], true)) {
                                                    // The player's bottom is below the car's top, so the
                                                    // two meet nose to nose: this is a crash.
                                                    if (player.rect.getBottom() > cars[i].rect.y) {
                                                        cars[i].swerving = false;
                                                        cars[i].accelerating = false;
                                                        cars[i].speed = 0;
                                                        Rect playerRect = player.rect;
                                                        Rect carRect = cars[i].rect;
                                                        Rect overlap;
                                                        // The overlap rect is built only to check that the
                                                        // rects really overlap; its size is not used
                                                        // further.
                                                        if (playerRect.intersect(carRect) == null) {
                                                            overlap = null;
                                                        } else {
                                                            overlap = new Rect(0, 0, 0, 0);
                                                            overlap.x = Math.max(playerRect.x, carRect.x);
                                                            overlap.y = Math.max(playerRect.y, carRect.y);
                                                            overlap.width = Math.min(playerRect.getRight(), carRect.getRight()) - overlap.x;
                                                            overlap.height = Math.min(playerRect.getBottom(), carRect.getBottom()) - overlap.y;
                                                        }
                                                        if (overlap != null && !crashed) {
                                                            crashed = true;
                                                            player.release();
                                                            // The shake range is set once: the smaller screen
                                                            // side / 120, at least 2.
                                                            if (speedScale == 0) {
                                                                speedScale = MainCanvas.screenWidth <= MainCanvas.screenHeight
                                                                        ? MainCanvas.screenWidth / 120
                                                                        : MainCanvas.screenHeight / 120;
                                                                if (speedScale < 2) {
                                                                    speedScale = 2;
                                                                }
                                                            }
                                                            shakeX = RandomUtil.nextIndex(speedScale);
                                                            shakeY = RandomUtil.nextIndex(speedScale);
                                                            shakeFrames = 20;
                                                            // The crashed car coasts off at 150 or more, so the
                                                            // ending does not stall.
                                                            if (player.speed < 150) {
                                                                player.speed = 150;
                                                            }
                                                        }
                                                    } else {
                                                        // Otherwise the traffic car is below the player's
                                                        // car and is pushed, not crashed into.
                                                        cars[i].swerving = false;
                                                        cars[i].accelerating = false;
                                                        // A direction-1 car whose top is below the player's
                                                        // bottom, less an eighth of the player's height,
                                                        // simply stops.
                                                        if (cars[i].direction == 1
                                                                && cars[i].rect.y > player.rect.getBottom() - (player.rect.height >> 3)) {
                                                            cars[i].speed = 0;
                                                        } else {
                                                            int st = Vehicle.getTopMargin();
                                                            int sb = Vehicle.getBottomMargin();
                                                            // The push speed comes from Vehicle's margins,
                                                            // raised on screens narrower than 240 or shorter
                                                            // than 300.
                                                            if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 300) {
                                                                if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 200) {
                                                                    sb++;
                                                                } else {
                                                                    st++;
                                                                    sb += 2;
                                                                }
                                                            }
                                                            if (cars[i].direction == 0) {
                                                                cars[i].speed = st;
                                                            } else {
                                                                cars[i].speed = sb;
                                                            }
                                                            // Sideways push of a quarter of the remaining
                                                            // overlap; example: widths 30 and 30 give midDist
                                                            // 30, so centres 10 apart move the car (30 - 10) / 4
                                                            // = 5 px away.
                                                            int midDist = player.rect.width + cars[i].rect.width >> 1;
                                                            if (player.rect.getCenterX() < cars[i].rect.getCenterX()) {
                                                                int dx = cars[i].rect.getCenterX() - player.rect.getCenterX();
                                                                if (dx < midDist) {
                                                                    cars[i].rect.x += midDist - dx >> 2;
                                                                    // The player's steer toward that car is cancelled.
                                                                    player.rightPressed = false;
                                                                    player.rightSliding = false;
                                                                    player.slide = 0;
                                                                    cars[i].swerving = true;
                                                                }
                                                            } else if (player.rect.getCenterX() > cars[i].rect.getCenterX()) {
                                                                int dx = player.rect.getCenterX() - cars[i].rect.getCenterX();
                                                                if (dx < midDist) {
                                                                    cars[i].rect.x -= midDist - dx >> 2;
                                                                    player.leftPressed = false;
                                                                    player.leftSliding = false;
                                                                    player.slide = 0;
                                                                    cars[i].swerving = true;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else if (!player.leftPressed && !player.leftSliding
                                                        && !player.rightPressed && !player.rightSliding) {
                                                    if (KeyInput.isAction(3) || KeyInput.isKeyDown('4')) {
                                                        steerLeft();
                                                    }
                                                    if (KeyInput.isAction(4) || KeyInput.isKeyDown('6')) {
                                                        steerRight();
                                                    }
                                                }

                                                // near miss bonus
                                                if (player.speed >= 100 && !cars[i].overtaken) {
                                                    int extraW = cars[i].rect.width + (player.rect.width >> 5);
                                                    // The zone's height is a quarter minus a sixteenth
                                                    // of the player's height (64 gives 12 px); its width
                                                    // is the car width plus a thirty-second of the
                                                    // player's.
                                                    int extraH = (player.rect.height >> 2) - (player.rect.height >> 4);
                                                    collectRect.x = cars[i].rect.getCenterX() - (extraW >> 1);
                                                    collectRect.y = cars[i].rect.y - extraH;
                                                    collectRect.width = extraW;
                                                    collectRect.height = extraH;
                                                    if (player.rect.intersect(collectRect) != null) {
                                                        int left;
                                                        if (player.rect.getCenterX() > cars[i].rect.getCenterX()) {
                                                            left = -1;
                                                        } else {
                                                            left = 1;
                                                        }
                                                        int up;
                                                        if (cars[i].direction == 0) {
                                                            up = -1;
                                                        } else {
                                                            up = 1;
                                                        }
                                                        String scoretext;
                                                        // Direction-0 (oncoming) cars pay 40, direction-1
                                                        // cars 20.
                                                        if (up > 0) {
                                                            scoretext = "+" + 20;
                                                        } else {
                                                            scoretext = "+" + 40;
                                                        }
                                                        int sw = background.measureText(scoretext.toCharArray());
                                                        int sy = cars[i].rect.y - background.getHeight()
                                                                - (background.getHeight() >> 2);
                                                        int sx;
                                                        // The popup is placed beside the player on the car's
                                                        // side.
                                                        if (left < 0) {
                                                            sx = player.rect.x - sw;
                                                        } else {
                                                            sx = player.rect.getRight();
                                                        }
                                                        // The first free popup slot takes it; with all ten
                                                        // busy, nothing is shown but the points still count.
                                                        for (int j = 0; j < popupKind.length; j++) {
                                                            if (popupKind[j] != -1 || popupTimer[j] > 0) {
                                                                continue;
                                                            }
                                                            popupX[j] = sx;
                                                            popupY[j] = sy;
                                                            popupTimer[j] = 500;
                                                            popupKind[j] = i;
                                                            if (up > 0) {
                                                                popupValue[j] = 20;
                                                            } else {
                                                                popupValue[j] = 40;
                                                            }
                                                            break;
                                                        }
                                                        cars[i].overtaken = true;
                                                        if (up > 0) {
                                                            score += 20;
                                                        } else {
                                                            score += 40;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Zombie hits by the player and by traffic.
                                updateCollisions(true);
                                if (scrollKick > 0) {
                                    scrollKick -= scrollAmount;
                                    if (scrollKick < 0) {
                                        scrollKick = 0;
                                    }
                                }
                                // Pickup check once its delay has run out; the player's car sprite
                                // is placed here at the player's rect.
                                if (bonus.delay <= 0) {
                                    carSprites[carType].setFrame(0);
                                    carSprites[carType].setPosition(player.rect.x, player.rect.y);
                                    spawnSprite.setFrame(0);
                                    spawnSprite.setPosition(bonus.rect.x, bonus.rect.y);
                                    if (carSprites[carType].collidesWith(spawnSprite, true)) {
                                        // Added only while under the cap, then clamped to 9999999.
                                        if (bonusTotal < 9999999 && (bonusTotal += bonus.interval) > 9999999) {
                                            bonusTotal = 9999999;
                                        }
                                        showPopup(bonus.interval, bonus.rect.getCenterX(), bonus.rect.getCenterY(), true);
                                        bonus.respawn();
                                    }
                                }
                            }
                            if (crashed) {
                                // After a crash the car speeds up to 200 so it leaves the screen.
                                if (player.speed < 200) {
                                    if (MainCanvas.screenWidth == 240 && MainCanvas.screenHeight >= 260
                                            && MainCanvas.screenHeight <= 287) {
                                        player.speed += 10;
                                    } else {
                                        player.speed += 5;
                                    }
                                }
                                // Once the crashed car is a traffic sprite height below the
                                // screen, the race ends: the results counters reset, the overlay
                                // is parked below the screen, and the results screen and its tune
                                // begin.
                                if (player.rect.y > MainCanvas.screenHeight + vehicleSprites[6].getHeight()) {
                                    crashed = false;
                                    if (!finished) {
                                        finished = true;
                                        countScore = 0;
                                        scoreShown = 0;
                                        bonusShown = 0;
                                        pointsShown = 0;
                                        totalShown = 0;
                                        endPhase = 0;
                                        endSubPhase = 0;
                                        endTimer = 0;
                                        shakeFrames = 0;
                                        shakeX = 0;
                                        shakeY = 0;
                                        player.halt();
                                        goY = MainCanvas.screenHeight;
                                        goTargetY = MainCanvas.screenHeight - overlayImage.getHeight();
                                        pendingAction = 0;
                                        changeState(2, 1, false);
                                        MainCanvas.soundManager.stopAll();
                                        // The results tune is started with a second argument of 1,
                                        // where the race and menu tunes use -1.
                                        MainCanvas.soundManager.play(GameConfig.maxStep, 1);
                                    }
                                }
                            }
                            updatePopups(dt);
                            // The footer score catches up 2 points a frame, so a +40 near miss
                            // takes 20 frames to show.
                            if (displayedScore != score) {
                                displayedScore += 2;
                                if (displayedScore > score) {
                                    displayedScore = score;
                                }
                            }
                            // While a shake runs, the offsets are re-rolled every frame; once it
                            // ends they return to 0.
                            if (shakeFrames > 0) {
                                shakeFrames--;
                                shakeX = RandomUtil.nextIndex(speedScale);
                                shakeY = RandomUtil.nextIndex(speedScale);
                                break;
                            }
                            if (shakeX != 0) {
                                shakeX = 0;
                            }
                            if (shakeY != 0) {
                                shakeY = 0;
                            }
                            break;
                        }
                        case 1:
                            // On the results screen the traffic and zombies keep moving behind the
                            // box, and only traffic hits zombies.
                            updateCarInteractions();
                            updateCars(dt);
                            updateRaceFlow(dt);
                            updateCollisions(false);
                            break;
                        case 2:
                            animateBob();
                            break;
                        case 4:
                            // Tutorial drive.
                            updateTimers(dt);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Repaints after every frame that was not skipped.
            canvas.repaint();
        }
    }

    /**
     * Road scroll in pixels per frame for a speed: (speed / 16 + 1) scaled by height / 320. In a
     * live race car 0 adds 3, car 1 adds 2 and car 2 adds 1. Example: speed 100 on a 320-high
     * screen gives 7, or 10 with car 0; on a 160-high screen (7 * 5) / 10 = 3. The result is at
     * least 1.
     */
    public static int computeBonus(final int speed) {
        int bonus = ((speed >> 4) + 1) * (MainCanvas.screenHeight * 10 / 320) / 10;
        if (bonus < 1) {
            bonus = 1;
        }
        if (!tutorialMode && !crashed && !finished) {
            if (carType == 0) {
                bonus += 3;
            } else if (carType == 1) {
                bonus += 2;
            } else if (carType == 2) {
                bonus++;
            }
        }
        if (bonus < 1) {
            bonus = 1;
        }
        return bonus;
    }

    private void updateTimers(final long elapsed) {
        // The tutorial car slides sideways only while exactly one side is held, at
        // Player.getMaxSpeed of the tutorial speed, within carMinX and carMaxX.
        if (player.leftPressed && !player.rightPressed) {
            if (carX > carMinX) {
                carX -= Player.getMaxSpeed(scrollSpeed);
                if (carX < carMinX) {
                    carX = carMinX;
                }
            }
        } else if (player.rightPressed && !player.leftPressed && carX < carMaxX) {
            carX += Player.getMaxSpeed(scrollSpeed);
            if (carX > carMaxX) {
                carX = carMaxX;
            }
        }

        if (!paused) {
            if (player.braking) {
                // Braking sheds twice baseStepCounts[0] per frame, down to 20; otherwise the speed
                // climbs to frameDelays[0]. Speed is frozen during the countdown notice.
                if (scrollSpeed > 20) {
                    scrollSpeed -= GameTables.baseStepCounts[0] << 1;
                    if (scrollSpeed < 20) {
                        scrollSpeed = 20;
                    }
                }
            } else if (scrollSpeed < GameTables.frameDelays[0]) {
                scrollSpeed += player.getSpeedStep(GameTables.baseFrameCounts[0]);
                if (scrollSpeed > GameTables.frameDelays[0]) {
                    scrollSpeed = GameTables.frameDelays[0];
                }
            }
        }

        // Six stripes scroll down; one that leaves the road band wraps up by six stripe heights,
        // so the column stays filled.
        for (int i = 0; i < 6; i++) {
            stripeY[i] += computeBonus(scrollSpeed);
            if (stripeY[i] > roadCenterY + (roadBand >> 1)) {
                stripeY[i] -= stripeImage.getHeight() * 6;
            }
        }

        // blink the key hint while the hinted control is not held
        if ((hintIndex != 0 || !player.leftPressed) && (hintIndex != 1 || !player.rightPressed)
                && (hintIndex != 2 || !player.braking)) {
            hintTimer = (int) (hintTimer + elapsed);
            if (hintVisible) {
                if (hintTimer >= 750) {
                    hintTimer -= 750;
                    hintVisible = false;
                }
            } else if (hintTimer >= 250) {
                hintTimer -= 250;
                hintVisible = true;
            }
        }

        if (!paused) {
            // The cue runs after the brake hint: 150 ms after it, the countdown gets a 250 ms
            // lead-in.
            if (pauseTimer <= 0 && cueActive) {
                cueTimer = (int) (cueTimer + elapsed);
                if (cueTimer >= 150) {
                    paused = false;
                    pauseTimer = 250;
                }
            }
            // When the lead-in ends, the notice starts: 3750 ms with paused set and the panels
            // sliding out.
            if (pauseTimer > 0) {
                pauseTimer = (int) (pauseTimer - elapsed);
                if (pauseTimer <= 0) {
                    pauseTimer = 3750;
                    paused = true;
                    clearFlags();
                    return;
                }
            }
        } else if (pauseTimer > 0) {
            // When the notice ends, all held input is cleared and the real race (2/0) starts.
            pauseTimer = (int) (pauseTimer - elapsed);
            if (pauseTimer <= 0) {
                player.leftPressed = false;
                player.leftSliding = false;
                player.rightPressed = false;
                player.rightSliding = false;
                player.braking = false;
                player.flashing = false;
                changeState(2, 0, false);
            }
        }
    }

    private void updateCarInteractions() {
        // Car logic waits for slides and transitions.
        if (roadShowing || roadHiding || transitioning) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (cars[i].rect == null || cars[i].spriteIndex == -1) {
                continue;
            }
            // The car's update may drop it (spriteIndex -1 or no rect), so the check is repeated.
            cars[i].update(player.speed);
            if (cars[i].spriteIndex == -1 || cars[i].rect == null) {
                continue;
            }
            if (!crashed) {
                // cars in the same lane and direction follow each other
                for (int j = 0; j < 3; j++) {
                    if (j == i || cars[j].rect == null || cars[j].spriteIndex == -1) {
                        continue;
                    }
                    if (cars[i].direction == 0) {
                        if (cars[j].direction == 0 && cars[j].lane == cars[i].lane
                                && cars[i].rect.intersect(cars[j].rect) != null) {
                            if (cars[i].rect.y > cars[j].rect.y) {
                                cars[j].speed = cars[i].speed;
                                cars[j].accelerating = false;
                            } else {
                                cars[i].speed = cars[j].speed;
                                cars[i].accelerating = false;
                            }
                            if (cars[i].swerving) {
                                if (cars[i].lane == 0) {
                                    cars[i].lane = 1;
                                    cars[i].targetX = laneX[1];
                                } else {
                                    cars[i].lane = 0;
                                    cars[i].targetX = laneX[0];
                                }
                            }
                        }
                    } else if (cars[i].direction == 1 && cars[j].direction == 1 && cars[j].lane == cars[i].lane
                            && cars[i].rect.intersect(cars[j].rect) != null) {
                        if (cars[i].rect.y > cars[j].rect.y) {
                            cars[i].speed = cars[j].speed;
                            cars[i].accelerating = false;
                        } else {
                            cars[j].speed = cars[i].speed;
                            cars[j].accelerating = false;
                        }
                        if (cars[i].swerving) {
                            if (cars[i].lane == 0) {
                                cars[i].lane = 1;
                                cars[i].targetX = laneX[3];
                            } else {
                                cars[i].lane = 0;
                                cars[i].targetX = laneX[2];
                            }
                        }
                    }
                }
                // Second pass against each other car: a head-on overlap stops both; otherwise the
                // car yields a lane, slows, or backs off a pixel.
                for (int j = 0; j < 3; j++) {
                    if (j == i || cars[j].rect == null || cars[j].spriteIndex == -1) {
                        continue;
                    }
                    if (cars[i].rect.intersect(cars[j].rect) != null) {
                        // Opposite directions overlapping: both stop.
                        if (cars[i].direction == 0 && cars[j].direction == 1
                                || cars[i].direction == 1 && cars[j].direction == 0) {
                            cars[i].speed = 0;
                            cars[j].speed = 0;
                            cars[i].accelerating = false;
                            cars[j].accelerating = false;
                        } else {
                            // Same direction: the car steers to the lane on its own side of the
                            // other car.
                            if (cars[i].rect.getCenterX() < cars[j].rect.getCenterX()) {
                                if (cars[i].direction == 0) {
                                    cars[i].targetX = laneX[0];
                                } else {
                                    cars[i].targetX = laneX[2];
                                }
                            } else if (cars[i].direction == 0) {
                                cars[i].targetX = laneX[1];
                            } else {
                                cars[i].targetX = laneX[3];
                            }
                            if (cars[i].direction == 0) {
                                // A direction-0 car above the other slows to one below its speed
                                // and steps back up a pixel; a direction-1 car below it steps down
                                // a pixel.
                                if (cars[i].rect.y < cars[j].rect.y) {
                                    if (cars[i].speed > cars[j].speed) {
                                        cars[i].speed = cars[j].speed - 1;
                                        cars[i].accelerating = false;
                                    }
                                    cars[i].rect.y--;
                                }
                            } else if (cars[i].rect.y > cars[j].rect.y) {
                                if (cars[i].speed > cars[j].speed) {
                                    cars[i].speed = cars[j].speed - 1;
                                    cars[i].accelerating = false;
                                }
                                cars[i].rect.y++;
                            }
                        }
                    } else {
                        // A car overlapping the player steers away from the player's side, keeps
                        // no more than the player's speed, and steps back one pixel.
                        if (cars[i].rect.intersect(player.rect) != null) {
                            if (cars[i].rect.getCenterX() < player.rect.getCenterX()) {
                                if (cars[i].direction == 0) {
                                    cars[i].targetX = laneX[0];
                                } else {
                                    cars[i].targetX = laneX[2];
                                }
                            } else if (cars[i].direction == 0) {
                                cars[i].targetX = laneX[1];
                            } else {
                                cars[i].targetX = laneX[3];
                            }
                            if (cars[i].direction == 0) {
                                if (cars[i].rect.y < player.rect.y) {
                                    if (cars[i].speed > player.speed) {
                                        cars[i].speed = player.speed;
                                    }
                                    cars[i].accelerating = false;
                                    cars[i].rect.y--;
                                }
                                // A direction-0 car has no further step here.
                                continue;
                            }
                            // A direction-1 car at or above the player stays put; one below falls
                            // through to the one-pixel step down.
                            if (cars[i].rect.y <= player.rect.y) {
                                continue;
                            }
                            if (cars[i].speed > player.speed) {
                                cars[i].speed = player.speed;
                            }
                            cars[i].accelerating = false;
                        } else {
                            // Without any overlap, only cars of one direction sharing some x range
                            // are checked for a close gap.
                            if (cars[i].direction != cars[j].direction || cars[i].rect.getRight() < cars[j].rect.x
                                    || cars[i].rect.x > cars[j].rect.getRight()) {
                                continue;
                            }
                            if (cars[i].direction == 0) {
                                // A direction-0 car whose bottom is within an eighth of a player
                                // height above the other car's top slows and steps up a pixel.
                                if (cars[i].rect.getBottom() >= cars[j].rect.y - (player.rect.height >> 3)
                                        && cars[i].rect.getBottom() <= cars[j].rect.getBottom()) {
                                    if (cars[i].speed > cars[j].speed) {
                                        cars[i].speed = cars[j].speed - 1;
                                        cars[i].accelerating = false;
                                    }
                                    cars[i].rect.y--;
                                }
                                continue;
                            }
                            // A direction-1 car whose top is between the other's top and an eighth
                            // of a player height below its bottom slows, then steps down a pixel.
                            if (cars[i].rect.y > cars[j].rect.getBottom() + (player.rect.height >> 3)
                                    || cars[i].rect.y < cars[j].rect.y) {
                                continue;
                            }
                            if (cars[i].speed > cars[j].speed) {
                                cars[i].speed = cars[j].speed - 1;
                                cars[i].accelerating = false;
                            }
                        }
                        cars[i].rect.y++;
                    }
                }
            } else if (cars[i].speed != 0) {
                // After a crash a moving car stops once it touches a stopped car or the player.
                for (int j = 0; j < 3; j++) {
                    if (j != i && cars[j].rect != null && cars[j].spriteIndex != -1
                            && (cars[i].rect.intersect(cars[j].rect) != null && cars[j].speed == 0
                                    || cars[i].rect.intersect(player.rect) != null)) {
                        cars[i].speed = 0;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps car i out of any other car in its lane and direction: a candidate top py with height
     * ph is pulled above each one it would reach. Once the race has finished, direction-1 cars are
     * held below the other car's bottom instead. Example: another car at y 100 and ph 40 turn py
     * 80 into 60. It returns py1 when nothing is in the way.
     */
    public static int clampY(final int i, final int py1, final int ph) {
        int py = py1;
        for (int j = 0; j < 3; j++) {
            if (cars[j] != null && j != i && cars[j].rect != null && cars[j].spriteIndex != -1
                    && cars[j].direction == cars[i].direction && cars[j].lane == cars[i].lane) {
                if (finished && cars[i].direction == 1) {
                    if (py < cars[j].rect.getBottom()) {
                        py = cars[j].rect.getBottom();
                    }
                } else if (py + ph > cars[j].rect.y) {
                    py = cars[j].rect.y - ph;
                }
            }
        }
        return py;
    }

    /**
     * Places car i against the first other car of its direction that its current rect overlaps: py
     * becomes that car's top minus ph, or that car's bottom for direction 1 after the finish. With
     * no overlap, py1 is returned.
     */
    public static int snapY(final int i, final int py1, final int ph) {
        int py = py1;
        int j = 0;
        while (j < 3) {
            // a car spawning for the first time has no rect yet: it overlaps nothing
            if (cars[j] == null || j == i || cars[j].rect == null || cars[j].spriteIndex == -1 || cars[i].rect == null
                    || cars[j].direction != cars[i].direction || cars[i].rect.intersect(cars[j].rect) == null) {
                j++;
                continue;
            }
            if (finished && cars[i].direction == 1) {
                py = cars[j].rect.getBottom();
            } else {
                py = cars[j].rect.y - ph;
            }
            break;
        }
        return py;
    }

    /**
     * Centres "+value" on the given point, lifted by one and a quarter lines, in the first free
     * slot for 500 ms. A pickup (bigBonus) gets kind 2000 and a zombie hit 1000; both draw a coin.
     * With no free slot nothing is shown.
     */
    private void showPopup(final int value, final int px, final int py, final boolean bigBonus) {
        String popup = "+" + value;
        int x = px - (background.measureText(popup.toCharArray()) >> 1);
        int y = py - background.getHeight() - (background.getHeight() >> 2);
        for (int i = 0; i < popupKind.length; i++) {
            if (popupKind[i] == -1 && popupTimer[i] <= 0) {
                popupX[i] = x;
                popupY[i] = y;
                popupTimer[i] = 500;
                if (bigBonus) {
                    popupKind[i] = 2000;
                } else {
                    popupKind[i] = 1000;
                }
                popupValue[i] = value;
                return;
            }
        }
    }

    /**
     * Empties all ten popup slots (kind -1), so each one becomes free.
     */
    private void clearPopups() {
        for (int i = 0; i < popupKind.length; i++) {
            popupX[i] = 0;
            popupY[i] = 0;
            popupTimer[i] = 0;
            popupKind[i] = -1;
            popupValue[i] = 0;
        }
    }

    /**
     * Each live popup drifts down height * 6 / 320 px a frame (6 px on a 320-high screen) and is
     * freed when its 500 ms run out.
     */
    private void updatePopups(final long elapsed) {
        for (int i = 0; i < popupKind.length; i++) {
            if (popupKind[i] != -1 && popupTimer[i] > 0 && popupValue[i] > 0) {
                popupTimer[i] = (int) (popupTimer[i] - elapsed);
                popupY[i] += MainCanvas.screenHeight * 6 / 320;
                if (popupTimer[i] <= 0) {
                    popupTimer[i] = 0;
                    popupKind[i] = -1;
                    popupValue[i] = 0;
                }
            }
        }
    }

    /**
     * Results animation. Phase 0 is a pause. Phase 1 counts the race score up. Phase 2 fills in
     * the three partial sums in substates 1 to 3 and merges them into the total in substate 4.
     * Phase 3 counts coins up to SaveData.coins, and phase 4 slides the game-over overlay up. Each
     * count advances by an eighth of its target per frame, at least 1, and is followed by a 500 ms
     * pause. From phase 5 on, only a fade request is handled.
     */
    private void updateRaceFlow(final long dt) {
        // Runs only once the race has ended.
        if (!finished) {
            return;
        }
        // Each count step returns early, so endTimer only counts in frames where the current count
        // is complete; the reset to 0 on completion gives a full 500 ms pause after it.
        if (endPhase < 5) {
            if (endPhase == 1) {
                if (countScore != score) {
                    // Step of an eighth of the target, at least 1; example: score 250 counts in
                    // 31s and reaches it on the ninth frame.
                    int step = score >> 3;
                    if (step < 1) {
                        step = 1;
                    }
                    countScore += step;
                    if (countScore >= score) {
                        countScore = score;
                        endTimer = 0;
                    }
                    return;
                }
            } else if (endPhase == 2) {
                if (endSubPhase == 1) {
                    if (scoreShown != scoreTarget) {
                        int step = scoreTarget >> 3;
                        if (step < 1) {
                            step = 1;
                        }
                        scoreShown += step;
                        if (scoreShown >= scoreTarget) {
                            scoreShown = scoreTarget;
                            endTimer = 0;
                        }
                        return;
                    }
                } else if (endSubPhase == 2) {
                    if (pointsShown != pointsTarget) {
                        int step = pointsTarget >> 3;
                        if (step < 1) {
                            step = 1;
                        }
                        pointsShown += step;
                        if (pointsShown >= pointsTarget) {
                            pointsShown = pointsTarget;
                            endTimer = 0;
                        }
                        return;
                    }
                } else if (endSubPhase == 3) {
                    if (bonusShown != bonusTarget) {
                        int step = bonusTarget >> 3;
                        if (step < 1) {
                            step = 1;
                        }
                        bonusShown += step;
                        if (bonusShown >= bonusTarget) {
                            bonusShown = bonusTarget;
                            endTimer = 0;
                        }
                        return;
                    }
                } else if (endSubPhase == 4) {
                    // Sub-phase 4: the three partial sums slide to the centre while the total
                    // counts up. It waits until both are done.
                    boolean running = false;
                    // move the three partial sums together into the total
                    if (rollValues[1] != rollValues[0] || rollValues[2] != rollValues[0]
                            || rollValues[3] != rollValues[0]) {
                        // The sums move by the smaller screen side / 30 a frame; 240 gives 8 px.
                        int step = MainCanvas.screenWidth <= MainCanvas.screenHeight ? MainCanvas.screenWidth / 30
                                : MainCanvas.screenHeight / 30;
                        for (int i = 1; i < rollValues.length; i++) {
                            if (rollValues[i] < rollValues[0]) {
                                rollValues[i] += step;
                                if (rollValues[i] > rollValues[0]) {
                                    rollValues[i] = rollValues[0];
                                }
                            } else if (rollValues[i] > rollValues[0]) {
                                rollValues[i] -= step;
                                if (rollValues[i] < rollValues[0]) {
                                    rollValues[i] = rollValues[0];
                                }
                            }
                        }
                        running = true;
                    }
                    if (totalShown != totalTarget) {
                        int step = totalTarget >> 3;
                        if (step < 1) {
                            step = 1;
                        }
                        totalShown += step;
                        if (totalShown >= totalTarget) {
                            totalShown = totalTarget;
                            endTimer = 0;
                        }
                        running = true;
                    }
                    if (running) {
                        return;
                    }
                }
            } else if (endPhase == 3) {
                if (coins != SaveData.coins) {
                    // Coins are added in coinIncrement steps and clamped to SaveData.coins.
                    if (coins < SaveData.coins && (coins += coinIncrement) > SaveData.coins) {
                        coins = SaveData.coins;
                        endTimer = 0;
                    }
                    return;
                }
            } else if (endPhase == 4) {
                if (goY != goTargetY) {
                    // The overlay rises twice as fast as the panels; when it arrives the flow
                    // moves to phase 5 with no pause.
                    goY -= slideSpeed << 1;
                    if (goY < goTargetY) {
                        goY = goTargetY;
                    }
                } else {
                    endPhase++;
                }
                return;
            }
            endTimer = (int) (endTimer + dt);
            if (endTimer >= 500) {
                endTimer -= 500;
                if (endPhase == 2 && endSubPhase < 4) {
                    endSubPhase++;
                    return;
                }
                endPhase++;
            }
        } else if (actionPending) {
            // After a fade request the overlay slides back down, and only then is the chosen
            // action taken.
            if (goY != MainCanvas.screenHeight) {
                goY += slideSpeed << 1;
                if (goY > MainCanvas.screenHeight) {
                    goY = MainCanvas.screenHeight;
                }
            }
            if (goY == MainCanvas.screenHeight) {
                actionPending = false;
                if (pendingAction == 1) {
                    // Action 1: the carousel on its first level, with the menu tune.
                    menu.level = 0;
                    changeState(1, 4, false);
                    MainCanvas.soundManager.stopAll();
                    MainCanvas.soundManager.play(0, -1);
                    return;
                }
                if (pendingAction == 2) {
                    // Action 2: the same track again, with fresh cars, zombies and scores.
                    layoutScreen(true);
                    changeState(2, 0, false);
                }
            }
        }
    }

    /**
     * Only the first request counts until it has been carried out; it also starts the banner
     * sliding away.
     */
    private void beginFade(final int action) {
        if (pendingAction == 0 && !actionPending) {
            setPending();
            pendingAction = action;
            actionPending = true;
        }
    }

    /**
     * Draws the background, then the current screen, then the corner panels that this state shows.
     */
    public final void paint(final Graphics g) {
        // Race and results scenes (outside the tutorial) draw two stacked copies of the theme
        // strip, offset by the crash shake; every other screen starts on black.
        if (state == 2 && (subState == 0 || subState == 1) && !tutorialMode) {
            if (backgroundTiles[themeIndex] != null) {
                if (tileHeight == 0) {
                    tileX = (MainCanvas.screenWidth >> 1) - (backgroundTiles[themeIndex].getWidth() >> 1);
                    tileHeight = backgroundTiles[themeIndex].getHeight();
                }
                for (int i = 0; i < tileCount; i++) {
                    g.drawImage(backgroundTiles[themeIndex], tileX + shakeX, i * tileHeight + tileY1 + shakeY,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawImage(backgroundTiles[themeIndex], tileX + shakeX, i * tileHeight + tileY2 + shakeY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        }

        switch (state) {
            case 0:
                switch (subState) {
                    case 2:
                        g.drawImage(logoImage, (MainCanvas.screenWidth >> 1) - (logoImage.getWidth() >> 1),
                                (MainCanvas.screenHeight >> 1) - (logoImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
                        break;
                    case 3:
                        // Cells appear one by one as revealCount grows; once all are in, the
                        // picked cell bobs sideways.
                        for (int i = 0; i < 6; i++) {
                            if (revealCount >= i) {
                                int tx = 0;
                                if (i == selectedLane && revealCount == revealMax) {
                                    tx = bobOffset;
                                }
                                bgLayer.setFrame(i);
                                bgLayer.setPosition(laneRects[i].x + tx, laneRects[i].y);
                                bgLayer.paint(g);
                            }
                        }
                        break;
                    case 4:
                        drawTextBox(g, panelRect);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0: {
                        drawMenuBackground(g);
                        // The picked item gets the highlight bar behind it, and each label is
                        // centred on its item rect.
                        for (int i = 0; i < leftRects.length; i++) {
                            boolean hi = false;
                            if (i == selectedItem) {
                                hi = true;
                            }
                            if (hi) {
                                g.drawImage(highlightImage, leftRects[i].x,
                                        leftRects[i].getCenterY() - (highlightImage.getHeight() >> 1),
                                        Graphics.LEFT | Graphics.TOP);
                            }
                            textX = leftRects[i].getCenterX() - (background.measureText(leftLabels[i].toCharArray()) >> 1);
                            textY = leftRects[i].getCenterY() - (background.getHeight() >> 1);
                            background.drawChars(g, leftLabels[i].toCharArray(), textX, textY, Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    }
                    case 1: {
                        drawBanner(g, labelHelp);
                        // Help text is skipped while busy, so a half-wrapped text is never drawn.
                        if (!busy) {
                            // The up arrow shows while the text can scroll up, the down arrow
                            // while it can scroll down.
                            if (listScroll > 0) {
                                indicatorSprite.setFrame(0);
                                indicatorSprite.setPosition(indicatorRects[0].getCenterX() - (indicatorSprite.getWidth() >> 1),
                                        indicatorRects[0].getCenterY() - (indicatorSprite.getHeight() >> 1));
                                indicatorSprite.paint(g);
                            }
                            if (listScroll < listScrollMax) {
                                indicatorSprite.setFrame(1);
                                indicatorSprite.setPosition(indicatorRects[1].getCenterX() - (indicatorSprite.getWidth() >> 1),
                                        indicatorRects[1].getCenterY() - (indicatorSprite.getHeight() >> 1));
                                indicatorSprite.paint(g);
                            }
                            // Lines are clipped to the help view, and only lines wholly inside the
                            // text area are drawn.
                            g.setClip(0, carouselTop, MainCanvas.screenWidth, roadHeight);
                            for (int i = 0; i < textBoxes.getLineCount(); i++) {
                                int yy;
                                if (background != null
                                        && (yy = carouselTop + i * background.getHeight() - listScroll) > textRect.y
                                        && yy + background.getHeight() < textRect.getBottom()) {
                                    background.drawChars(g, textBoxes.getLine(i).toCharArray(),
                                            MainCanvas.screenWidth >> 1, yy, Graphics.HCENTER | Graphics.TOP);
                                }
                            }
                            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                        }
                        break;
                    }
                    case 2: {
                        drawBanner(g, labelAbout);
                        // About: the logo and the two text lines (name, then version) share a
                        // block of bannerHeight centred in the text area.
                        int iy = textRect.getCenterY() - (bannerHeight >> 1);
                        g.drawImage(logoImage, textRect.getCenterX() - (logoImage.getWidth() >> 1), iy,
                                Graphics.LEFT | Graphics.TOP);
                        iy = textRect.getCenterY() + (bannerHeight >> 1) - (background.getHeight() << 1);
                        String text1 = textBoxes.getLine(0);
                        background.drawChars(g, text1.toCharArray(),
                                (MainCanvas.screenWidth >> 1) - (background.measureText(text1.toCharArray()) >> 1), iy,
                                Graphics.LEFT | Graphics.TOP);
                        iy += background.getHeight();
                        String text2 = textBoxes.getLine(1);
                        if (background != null) {
                            background.drawChars(g, text2.toCharArray(),
                                    (MainCanvas.screenWidth >> 1) - (background.measureText(text2.toCharArray()) >> 1), iy,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    }
                    case 3:
                        drawMenuBackground(g);
                        drawTextBox(g, panelRect);
                        break;
                    case 4:
                        drawFooter(g, false, true, true, false);
                        if (menu != null) {
                            // The carousel gets the shown coin count, so prices are shown against
                            // it while it still counts.
                            menu.paint(g, 0, 0, carouselRect, coins);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                    case 1: {
                        // Back layer of zombies, traffic, the player, front layer of zombies, then
                        // the pickup and popups.
                        drawCars(g, true);
                        for (int i = 0; i < 3; i++) {
                            if (cars[i].rect != null && cars[i].spriteIndex != -1) {
                                cars[i].paint(g, shakeX, shakeY);
                            }
                        }
                        if (player != null) {
                            player.paint(g, scrollKick, shakeX, shakeY);
                        }
                        drawCars(g, false);
                        if (bonus != null) {
                            bonus.paint(g, shakeX, shakeY);
                        }
                        for (int i = 0; i < popupKind.length; i++) {
                            if (popupKind[i] != -1 && popupTimer[i] > 0 && popupValue[i] > 0) {
                                // Zombie and pickup popups show "+n" with a coin after it; the gap
                                // is an eighth of the coin width, or a sixteenth on screens of 480
                                // x 640 and up.
                                if (popupKind[i] == 1000 || popupKind[i] == 2000) {
                                    int iw;
                                    if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 640) {
                                        iw = coinImage.getWidth() >> 4;
                                    } else {
                                        iw = coinImage.getWidth() >> 3;
                                    }
                                    String scoretext = "+" + popupValue[i];
                                    int offset = background.measureText(scoretext.toCharArray()) + iw;
                                    int half = iw + coinImage.getWidth() >> 1;
                                    background.drawChars(g, scoretext.toCharArray(), popupX[i] - half, popupY[i],
                                            Graphics.LEFT | Graphics.TOP);
                                    g.drawImage(coinImage, popupX[i] - half + offset,
                                            popupY[i] + (background.getHeight() >> 1) - (coinImage.getHeight() >> 1),
                                            Graphics.LEFT | Graphics.TOP);
                                } else {
                                    String scoretext = "+" + popupValue[i];
                                    background.drawChars(g, scoretext.toCharArray(), popupX[i], popupY[i],
                                            Graphics.LEFT | Graphics.TOP);
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                switch (subState) {
                    case 0: {
                        // The race HUD shows the wheels pressed (frames 2 and 3) while steering
                        // and the pedal pressed (frame 1) while braking; it hides after a crash or
                        // finish.
                        if (!crashed && !finished) {
                            if (player.leftPressed) {
                                wheelSprite.setFrame(2);
                            } else {
                                wheelSprite.setFrame(0);
                            }
                            wheelSprite.setPosition(wheelRects[0].x, wheelRects[0].y);
                            wheelSprite.paint(g);
                            if (player.rightPressed) {
                                wheelSprite.setFrame(3);
                            } else {
                                wheelSprite.setFrame(1);
                            }
                            wheelSprite.setPosition(wheelRects[1].x, wheelRects[1].y);
                            wheelSprite.paint(g);
                            if (player.braking) {
                                pedalSprite.setFrame(1);
                            } else {
                                pedalSprite.setFrame(0);
                            }
                            pedalSprite.setPosition(pedalRect.x, pedalRect.y);
                            pedalSprite.paint(g);
                            g.drawImage(cornerImage, MainCanvas.screenWidth - cornerImage.getWidth(),
                                    MainCanvas.screenHeight - cornerImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                        }
                        // The footer shows the speed and score, plus the double-points mark.
                        drawFooter(g, true, true, false, true);
                        break;
                    }
                    case 1: {
                        // Results box during the end flow, then the game-over overlay once it has
                        // started to rise.
                        if (finished) {
                            drawResults(g);
                        }
                        drawGameOver(g);
                        break;
                    }
                    case 2:
                        drawSelectionList(g);
                        break;
                    case 3:
                        drawMenuBackground(g);
                        drawTextBox(g, panelRect);
                        break;
                    case 4: {
                        drawRace(g);
                        // The countdown notice: a black box four lines high, centred between the
                        // road band and the pedal and kept above the pedal top.
                        if (paused) {
                            int dx = MainCanvas.screenWidth >> 1;
                            int sy = roadCenterY + (roadBand >> 1) + (pedalRect.y - (roadCenterY + (roadBand >> 1)) >> 1);
                            int sw = textRect.width;
                            int sh = background.getHeight() << 2;
                            if (sy + (sh >> 1) > pedalRect.y) {
                                sy = pedalRect.y - (sh >> 1);
                            }
                            g.setColor(0x000000);
                            g.fillRect(dx - (sw >> 1), sy - (sh >> 1), sw, sh);
                            background.drawChars(g, labelPaused.toCharArray(), dx, sy - (background.getHeight() >> 1),
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Corner panels per screen: left only on the grid (0/3) and pause menu (2/2), right only
        // on help, about, carousel (1/1, 1/2, 1/4) and the tutorial (2/4), both on the sound
        // question, main menu, quit and leave questions, none elsewhere.
        switch (state) {
            case 0:
                switch (subState) {
                    case 3:
                        drawLeftPanel(g);
                        return;
                    case 4:
                        drawLeftPanel(g);
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        drawLeftPanel(g);
                        break;
                    case 1:
                    case 2:
                    case 4:
                        drawRightPanel(g);
                        return;
                    case 3:
                        drawLeftPanel(g);
                        break;
                    default:
                        return;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        return;
                    case 2:
                        drawLeftPanel(g);
                        return;
                    case 3:
                        drawLeftPanel(g);
                        break;
                    case 4:
                        break;
                    default:
                        return;
                }
                break;
            default:
                return;
        }
        drawRightPanel(g);
    }

    private void drawResults(final Graphics g) {
        // Results box: title, score, the row of three partial sums that merge into the total, and
        // the coins, each appearing as its end phase is reached.
        drawFooter(g, true, true, false, false);
        int w = textRect.width;
        int x = textRect.getCenterX();
        int y = textRect.getCenterY();
        fillBox(g, x, y, w, textRect.height);

        // Vertical tweaks below are tuned for particular screen heights (up to 160, up to 220,
        // 224, 260) and for Spanish, whose title is drawn as two fixed lines.
        int trim = 0;
        if (MainCanvas.screenHeight < 160) {
            trim = 1;
        } else if (MainCanvas.screenHeight <= 220) {
            trim = 1;
        } else if (MainCanvas.screenHeight == 260) {
            trim = 1;
        }

        int aY = y - (lineSpacing >> 1);
        if (GameAssets.language.compareTo("es") == 0 && MainCanvas.screenHeight >= 160) {
            if (MainCanvas.screenHeight == 160) {
                aY++;
            } else if (MainCanvas.screenHeight < 200) {
                aY += background.getHeight() >> 2;
            } else if (MainCanvas.screenHeight < 220) {
                aY += background.getHeight() >> 2;
            } else if (MainCanvas.screenHeight == 220) {
                aY++;
            }
        }
        if (MainCanvas.screenHeight == 260) {
            aY -= background.getHeight() >> 2;
        } else if (MainCanvas.screenHeight == 224) {
            aY -= background.getHeight() >> 3;
        }

        // The gap unit between rows: a quarter line by default, fixed to 0, 1 or 2 px on some
        // heights.
        int as = background.getHeight() >> 2;
        if (MainCanvas.screenHeight < 160) {
            as = 0;
        } else if (MainCanvas.screenHeight == 160) {
            as = 1;
        } else if (MainCanvas.screenHeight < 200) {
            if (GameAssets.language.compareTo("es") == 0) {
                as = (background.getHeight() >> 2) - 1;
            } else {
                as = background.getHeight() >> 2;
            }
        } else if (MainCanvas.screenHeight < 220) {
            if (GameAssets.language.compareTo("es") == 0) {
                as = 1;
            } else {
                as = (background.getHeight() >> 2) - 1;
            }
        } else if (MainCanvas.screenHeight == 260) {
            as = 2;
        } else if (MainCanvas.screenHeight == 224) {
            as = 1;
        }

        if (GameAssets.language.compareTo("es") == 0) {
            int m = 0;
            if (MainCanvas.screenHeight == 160) {
                m = (background.getHeight() >> 2) + 1;
            } else if (MainCanvas.screenHeight < 160) {
                m = background.getHeight() >> 1;
            } else if (MainCanvas.screenHeight < 200) {
                m = background.getHeight() >> 1;
            } else if (MainCanvas.screenHeight < 220) {
                m = (background.getHeight() >> 1) + (background.getHeight() >> 2);
            } else if (MainCanvas.screenHeight == 220) {
                m = background.getHeight() >> 1;
            }
            int mi = 0;
            if (MainCanvas.screenHeight <= 160) {
                mi = 1;
            } else if (MainCanvas.screenHeight < 200) {
                mi = 1;
            } else if (MainCanvas.screenHeight < 220) {
                mi = 0;
            } else if (MainCanvas.screenHeight >= 640) {
                mi = 2;
            }
            String l1 = "FINAL";
            String l2 = "DE LA PARTIDA";
            background.drawChars(g, l1.toCharArray(), x, aY - (background.getHeight() >> 1) + m + mi + 1,
                    Graphics.HCENTER | Graphics.TOP);
            background.drawChars(g, l2.toCharArray(), x, aY + (background.getHeight() >> 1) + m - mi,
                    Graphics.HCENTER | Graphics.TOP);
        } else {
            int m = 0;
            if (MainCanvas.screenHeight == 160) {
                m = (background.getHeight() >> 2) + 1;
            } else if (MainCanvas.screenHeight < 160) {
                m = background.getHeight() >> 1;
            } else if (MainCanvas.screenHeight < 200) {
                m = background.getHeight() >> 1;
            } else if (MainCanvas.screenHeight < 220) {
                m = (background.getHeight() >> 1) + (background.getHeight() >> 2) - 1;
            } else if (MainCanvas.screenHeight == 220) {
                m = background.getHeight() >> 1;
            }
            background.drawChars(g, labelRaceEnd.toCharArray(), x, aY + m, Graphics.HCENTER | Graphics.TOP);
        }

        int ay = aY + ((background.getHeight() << 1) + (as << 1));
        if (GameAssets.language.compareTo("es") == 0) {
            if (MainCanvas.screenHeight < 160) {
                ay += background.getHeight() >> 2;
            } else if (MainCanvas.screenHeight != 160) {
                if (MainCanvas.screenHeight < 200) {
                    ay += background.getHeight() >> 2;
                } else if (MainCanvas.screenHeight < 220) {
                    ay += background.getHeight() >> 1;
                }
            }
        }
        if (MainCanvas.screenHeight == 260) {
            if (GameAssets.language.compareTo("es") == 0) {
                ay -= background.getHeight() >> 3;
            } else {
                ay -= background.getHeight() >> 2;
            }
        } else if (MainCanvas.screenHeight == 224) {
            ay -= background.getHeight() >> 3;
        }

        // From phase 1: labelHint over the counting score in the score font.
        if (endPhase >= 1) {
            background.drawChars(g, labelHint.toCharArray(), x, ay, Graphics.HCENTER | Graphics.TOP);
            int scoreY = ay + (background.getHeight() + as + (as >> 1));
            int rs = 0;
            if (MainCanvas.screenHeight <= 160) {
                rs = 1;
            }
            font.drawChars(g, (countScore + "").toCharArray(), x, scoreY + rs, Graphics.HCENTER | Graphics.TOP);
        }

        int lineY = ay + (background.getHeight() + as + (as >> 1)) + (font.getHeight() + as);
        int bs;
        // Divider lines are 1 to 3 px thick by screen size and seven eighths of the box wide; one
        // sits above the sums row and one below it.
        if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 640) {
            bs = 3;
        } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 400) {
            bs = 2;
        } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 400) {
            bs = 2;
        } else {
            bs = 1;
        }
        int cs = textRect.width - (textRect.width >> 3);
        g.setColor(0xFFFFFF);
        int bi = background.getHeight() >> 2;
        if (MainCanvas.screenHeight <= 160) {
            bi = background.getHeight() >> 1;
        }
        g.fillRect(x - (cs >> 1), lineY + bi - trim, cs, bs);
        g.fillRect(x - (cs >> 1), lineY + background.getHeight() * 3 + (background.getHeight() >> 2) + (as << 1)
                - (trim << 2), cs, bs);

        int plusY = lineY + (background.getHeight() - (trim << 1));
        int coinGap;
        if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 640) {
            coinGap = coinImage.getWidth() >> 3;
        } else {
            coinGap = coinImage.getWidth() >> 2;
        }

        // From phase 2: the markers under each sum until sub-phase 4, then labelMultiplier.
        if (endPhase >= 2) {
            if (endSubPhase >= 4) {
                background.drawChars(g, labelMultiplier.toCharArray(), x, plusY, Graphics.HCENTER | Graphics.TOP);
            } else {
                markerSprite.setFrame(0);
                markerSprite.setPosition(rollValues[1] - (markerSprite.getWidth() >> 1),
                        plusY + background.getHeight() - markerSprite.getHeight());
                markerSprite.paint(g);
                markerSprite.setFrame(2);
                markerSprite.setPosition(rollValues[2] - (markerSprite.getWidth() >> 1),
                        plusY + background.getHeight() - markerSprite.getHeight());
                markerSprite.paint(g);
                markerSprite.setFrame(1);
                markerSprite.setPosition(rollValues[3] - (markerSprite.getWidth() >> 1),
                        plusY + background.getHeight() - markerSprite.getHeight());
                markerSprite.paint(g);
            }

            int sumY = plusY + (background.getHeight() + as - trim);
            String sums = totalShown + "";
            String sume = totalTarget + "";
            // Each value is right-aligned at a point set by the width of its target, so the group
            // of text, gap and coin stays centred on its x while counting; example: target width
            // 24, gap 4 and coin 16 give 44, so the text ends at x + 2 and the coin spans x + 6 to
            // x + 22.
            int sumW = background.measureText(sume.toCharArray());
            int xx = sumW + coinGap + coinImage.getWidth();
            String sumgs = scoreShown + "";
            String sumgst = scoreTarget + "";
            int scoreW = background.measureText(sumgst.toCharArray());
            int xxgs = scoreW + coinGap + coinImage.getWidth();
            String sumgp = pointsShown + "";
            String sumgpt = pointsTarget + "";
            int pointsW = background.measureText(sumgpt.toCharArray());
            int xxgp = pointsW + coinGap + coinImage.getWidth();
            String bonusText = bonusShown + "";
            String sumgt = bonusTarget + "";
            int bonusW = background.measureText(sumgt.toCharArray());
            int xxg = bonusW + coinGap + coinImage.getWidth();

            // The total replaces the three sums once they have met at the centre in sub-phase 4.
            if (endSubPhase >= 4 && (endSubPhase != 4 || rollValues[1] == rollValues[0]
                    && rollValues[2] == rollValues[0] && rollValues[3] == rollValues[0])) {
                background.drawChars(g, sums.toCharArray(), rollValues[0] - (xx >> 1) + sumW, sumY,
                        Graphics.TOP | Graphics.RIGHT);
                g.drawImage(coinImage, rollValues[0] + (xx >> 1),
                        sumY + (background.getHeight() >> 1) - (coinImage.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
            } else {
                if (endSubPhase >= 1) {
                    background.drawChars(g, sumgs.toCharArray(), rollValues[1] - (xxgs >> 1) + scoreW, sumY,
                            Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(coinImage, rollValues[1] + (xxgs >> 1),
                            sumY + (background.getHeight() >> 1) - (coinImage.getHeight() >> 1),
                            Graphics.TOP | Graphics.RIGHT);
                }
                if (endSubPhase >= 2) {
                    background.drawChars(g, sumgp.toCharArray(), rollValues[2] - (xxgp >> 1) + pointsW, sumY,
                            Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(coinImage, rollValues[2] + (xxgp >> 1),
                            sumY + (background.getHeight() >> 1) - (coinImage.getHeight() >> 1),
                            Graphics.TOP | Graphics.RIGHT);
                }
                if (endSubPhase >= 3) {
                    background.drawChars(g, bonusText.toCharArray(), rollValues[3] - (xxg >> 1) + bonusW, sumY,
                            Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(coinImage, rollValues[3] + (xxg >> 1),
                            sumY + (background.getHeight() >> 1) - (coinImage.getHeight() >> 1),
                            Graphics.TOP | Graphics.RIGHT);
                }
            }
        }

        int coinsY = plusY + (background.getHeight() + as - trim) + (background.getHeight() << 1);
        if (MainCanvas.screenHeight <= 160) {
            coinsY -= background.getHeight() >> 2;
        }
        // From phase 3: labelBonusTotal and the coins counting up, laid out like the sums.
        if (endPhase >= 3) {
            background.drawChars(g, labelBonusTotal.toCharArray(), x, coinsY - trim * 3, Graphics.HCENTER | Graphics.TOP);
            int valueY = coinsY + (background.getHeight() + as - (trim << 2));
            String coinsText = coins + "";
            String cse = SaveData.coins + "";
            int cw = background.measureText(cse.toCharArray());
            int span = cw + coinGap + coinImage.getWidth();
            background.drawChars(g, coinsText.toCharArray(), x - (span >> 1) + cw, valueY, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(coinImage, x - (span >> 1) + cw + coinGap,
                    valueY + (background.getHeight() >> 1) - (coinImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawLeftPanel(final Graphics g) {
        // Drawing asks for the panel to slide in unless a transition runs; the slide itself
        // happens in update.
        if (!leftPanelExtended && !transitioning) {
            leftPanelExtended = true;
        }
        // The left panel (frame 1) is pushed left by its offset, and the driver is drawn an eighth
        // of its width left of the panel centre and an eighth of its height lower.
        int dx = -leftPanelOffset;
        int dy = MainCanvas.screenHeight - panelSprite.getHeight();
        panelSprite.setFrame(1);
        panelSprite.setPosition(dx, dy);
        panelSprite.paint(g);
        int cdr = driverSprite.getWidth() >> 3;
        int cdb = driverSprite.getHeight() >> 3;
        driverSprite.setFrame(9);
        driverSprite.setPosition(dx + (panelSprite.getWidth() >> 1) - (driverSprite.getWidth() >> 1) - cdr,
                dy + (panelSprite.getHeight() >> 1) - (driverSprite.getHeight() >> 1) + cdb);
        driverSprite.paint(g);
    }

    private void drawRightPanel(final Graphics g) {
        // The right panel is requested in, except in the race after a crash or finish, and in the
        // tutorial while the notice shows.
        if (state != 2 || subState != 0 || !crashed && !finished) {
            if (state == 2 && subState == 4) {
                if (!rightPanelExtended && !transitioning && !paused) {
                    rightPanelExtended = true;
                }
            } else if (!rightPanelExtended && !transitioning) {
                rightPanelExtended = true;
            }
        }
        int dx = MainCanvas.screenWidth - panelSprite.getWidth() + rightPanelOffset;
        int dy = MainCanvas.screenHeight - panelSprite.getHeight();
        panelSprite.setFrame(0);
        panelSprite.setPosition(dx, dy);
        panelSprite.paint(g);
        int cdr = driverSprite.getWidth() >> 3;
        int cdb = driverSprite.getHeight() >> 3;
        // Driver frame: 5 on the start screens, quit question, results and leave question; 10 on
        // the main menu; 6 elsewhere.
        switch (state) {
            case 0:
                driverSprite.setFrame(5);
                break;
            case 1:
                if (subState == 0) {
                    driverSprite.setFrame(10);
                    break;
                }
                if (subState == 3) {
                    driverSprite.setFrame(5);
                    break;
                }
                driverSprite.setFrame(6);
                break;
            case 2:
                if (subState != 3 && subState != 1) {
                    driverSprite.setFrame(6);
                    break;
                }
                driverSprite.setFrame(5);
                break;
            default:
                break;
        }
        driverSprite.setPosition(dx + (panelSprite.getWidth() >> 1) - (driverSprite.getWidth() >> 1) + cdr,
                dy + (panelSprite.getHeight() >> 1) - (driverSprite.getHeight() >> 1) + cdb);
        driverSprite.paint(g);
    }

    private void drawMenuBackground(final Graphics g) {
        // Menu back image centred, top image centred along the top edge.
        g.drawImage(menuBackImage, (MainCanvas.screenWidth >> 1) - (menuBackImage.getWidth() >> 1),
                (MainCanvas.screenHeight >> 1) - (menuBackImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        g.drawImage(menuTopImage, (MainCanvas.screenWidth >> 1) - (menuTopImage.getWidth() >> 1), 0,
                Graphics.LEFT | Graphics.TOP);
    }

    private void drawRace(final Graphics g) {
        // Tutorial scene: the banner, stripes clipped to the road band, the car at carX nudged
        // down a sixteenth of its height, the controls, and the blinking key hint.
        drawBanner(g, labelRaceTitle);
        g.setClip(0, roadCenterY - (roadBand >> 1), MainCanvas.screenWidth, roadBand);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 6; i++) {
            g.drawImage(stripeImage, stripeX[0], stripeY[i], Graphics.TOP | Graphics.HCENTER);
            g.drawImage(stripeImage, stripeX[1], stripeY[i], Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        carSprites[carType].setFrame(0);
        carSprites[carType].setPosition(carX - (carSprites[carType].getWidth() >> 1),
                roadCenterY - (carSprites[carType].getHeight() >> 1) + (carSprites[carType].getHeight() >> 4));
        carSprites[carType].paint(g);

        if (player.leftPressed) {
            wheelSprite.setFrame(2);
        } else {
            wheelSprite.setFrame(0);
        }
        wheelSprite.setPosition(wheelRects[0].x, wheelRects[0].y);
        wheelSprite.paint(g);
        if (player.rightPressed) {
            wheelSprite.setFrame(3);
        } else {
            wheelSprite.setFrame(1);
        }
        wheelSprite.setPosition(wheelRects[1].x, wheelRects[1].y);
        wheelSprite.paint(g);
        if (player.braking) {
            pedalSprite.setFrame(1);
        } else {
            pedalSprite.setFrame(0);
        }
        pedalSprite.setPosition(pedalRect.x, pedalRect.y);
        pedalSprite.paint(g);

        // The hint is the key digit to press, drawn above its control: 4 left, 6 right, 8 brake.
        if (hintVisible) {
            int sy = pedalRect.y - background.getHeight();
            if (hintIndex == 0) {
                background.drawChars(g, "4".toCharArray(), wheelRects[0].getCenterX(), sy, Graphics.HCENTER | Graphics.TOP);
                return;
            }
            if (hintIndex == 1) {
                background.drawChars(g, "6".toCharArray(), wheelRects[1].getCenterX(), sy, Graphics.HCENTER | Graphics.TOP);
                return;
            }
            if (hintIndex == 2) {
                background.drawChars(g, "8".toCharArray(), pedalRect.getCenterX(), sy, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Pause menu: highlight bar behind the picked item, labels centred like the main menu.
     */
    private void drawSelectionList(final Graphics g) {
        drawMenuBackground(g);
        for (int i = 0; i < rightRects.length; i++) {
            boolean hi = false;
            if (i == selectedItem) {
                hi = true;
            }
            if (hi) {
                g.drawImage(highlightImage, rightRects[i].x, rightRects[i].getCenterY() - (highlightImage.getHeight() >> 1),
                        Graphics.LEFT | Graphics.TOP);
            }
            textX = rightRects[i].getCenterX() - (background.measureText(rightLabels[i].toCharArray()) >> 1);
            textY = rightRects[i].getCenterY() - (background.getHeight() >> 1);
            background.drawChars(g, rightLabels[i].toCharArray(), textX, textY, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawGameOver(final Graphics g) {
        // From phase 4: the overlay is tiled across the width at goY.
        if (finished && endPhase >= 4) {
            if (overlayImage.getWidth() < MainCanvas.screenWidth) {
                int nx = MainCanvas.screenWidth / overlayImage.getWidth();
                if (MainCanvas.screenWidth % overlayImage.getWidth() != 0) {
                    nx++;
                }
                for (int i = 0; i < nx; i++) {
                    g.drawImage(overlayImage, i * overlayImage.getWidth(), goY, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                g.drawImage(overlayImage, 0, goY, Graphics.LEFT | Graphics.TOP);
            }
            // The game-over bar and label sit in the middle of the overlay's height (screen height
            // minus goTargetY); the panel with driver frame 7 sits at its bottom right.
            int dy = goY + (MainCanvas.screenHeight - goTargetY >> 1);
            g.drawImage(highlightImage, carouselRect.x, dy - (highlightImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            background.drawChars(g, labelGameOver.toCharArray(), carouselRect.getCenterX(), dy - (background.getHeight() >> 1),
                    Graphics.HCENTER | Graphics.TOP);
            int dx = MainCanvas.screenWidth - panelSprite.getWidth();
            dy = goY + overlayImage.getHeight() - panelSprite.getHeight();
            panelSprite.setFrame(0);
            panelSprite.setPosition(dx, dy);
            panelSprite.paint(g);
            int cdr = driverSprite.getWidth() >> 3;
            int cdb = driverSprite.getHeight() >> 3;
            driverSprite.setFrame(7);
            driverSprite.setPosition(dx + (panelSprite.getWidth() >> 1) - (driverSprite.getWidth() >> 1) + cdr,
                    dy + (panelSprite.getHeight() >> 1) - (driverSprite.getHeight() >> 1) + cdb);
            driverSprite.paint(g);
        }
    }

    private void drawBanner(final Graphics g, final String label) {
        // Banner strip tiled across the width when narrower than the screen, at roadOffset so it
        // slides with the banner.
        if (roadImage.getWidth() < MainCanvas.screenWidth) {
            int nx = MainCanvas.screenWidth / roadImage.getWidth();
            if (MainCanvas.screenWidth % roadImage.getWidth() != 0) {
                nx++;
            }
            for (int i = 0; i < nx; i++) {
                g.drawImage(roadImage, i * roadImage.getWidth(), roadOffset, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            g.drawImage(roadImage, 0, roadOffset, Graphics.LEFT | Graphics.TOP);
        }
        // The label is centred half a highlight height plus a quarter line above the strip's
        // bottom.
        int iy = roadOffset + roadImage.getHeight() - (0 + highlightImage.getHeight() >> 1) - (background.getHeight() >> 2);
        background.drawChars(g, label.toCharArray(), MainCanvas.screenWidth >> 1, iy - (background.getHeight() >> 1),
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * The top strip of the race, results and carousel: speed at left (forwarded), the
     * double-points mark (multiplied), then either coins (collected) or the footer score at right.
     */
    private void drawFooter(final Graphics g, final boolean forwarded, final boolean backed, final boolean collected,
            final boolean multiplied) {
        if (roadImage.getWidth() < MainCanvas.screenWidth) {
            int nx = MainCanvas.screenWidth / roadImage.getWidth();
            if (MainCanvas.screenWidth % roadImage.getWidth() != 0) {
                nx++;
            }
            for (int i = 0; i < nx; i++) {
                g.drawImage(roadImage, i * roadImage.getWidth(), roadOffset, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            g.drawImage(roadImage, 0, roadOffset, Graphics.LEFT | Graphics.TOP);
        }
        int iy = roadOffset + roadImage.getHeight() - (0 + highlightImage.getHeight() >> 1) - (background.getHeight() >> 2);
        int sp = coinImage.getWidth() >> 1;
        int sw = coinImage.getWidth() >> 3;

        if (forwarded) {
            markerSprite.setFrame(0);
            markerSprite.setPosition(sp, iy - (markerSprite.getHeight() >> 1));
            markerSprite.paint(g);
            int sx = sp + (markerSprite.getWidth() + (sw << 1));
            int lvspeed = player.speed;
            // The speed reads 0 once the race is lost or over.
            if (crashed || finished) {
                lvspeed = 0;
            }
            drawNumber(g, lvspeed, sx, iy - (background.getHeight() >> 1), 3, 0, false);
        }

        if (multiplied) {
            // Same test as the score doubling in update, so the mark shows exactly when points
            // double.
            if (player.speed >= 100 && !crashed && !finished
                    && player.rect.getCenterX() + (player.rect.width >> 4) < MainCanvas.screenWidth >> 1) {
                int sh = (coinImage.getHeight() << 1) - (coinImage.getHeight() >> 2);
                if ((MainCanvas.screenWidth < 480 || MainCanvas.screenHeight < 640) && MainCanvas.screenWidth >= 360
                        && MainCanvas.screenHeight >= 480) {
                    sh += coinImage.getHeight() >> 3;
                }
                int mx = 0;
                int my = 0;
                if (MainCanvas.screenWidth < 176 || MainCanvas.screenHeight < 220) {
                    mx = 1;
                    my = 1;
                }
                // Spanish, Italian and Brazilian labels are shifted right by a whole or half
                // character.
                if (GameAssets.language.compareTo("es") == 0) {
                    mx += background.getCharWidth();
                } else if (GameAssets.language.compareTo("it") == 0 || GameAssets.language.compareTo("br") == 0) {
                    mx += background.getCharWidth() >> 1;
                }
                int py = iy - (sh >> 2);
                int ms = iy + (sh >> 2);
                background.drawChars(g, "2X".toCharArray(), (MainCanvas.screenWidth >> 1) + mx,
                        py - (background.getHeight() >> 1) - my, Graphics.HCENTER | Graphics.TOP);
                background.drawChars(g, labelHint.toCharArray(), (MainCanvas.screenWidth >> 1) + mx,
                        ms - (background.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
            }
        }

        if (collected) {
            int cx = MainCanvas.screenWidth - coinImage.getWidth() - sp;
            g.drawImage(coinImage, cx, iy - (coinImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            drawNumber(g, coins, cx - sw, iy - (background.getHeight() >> 1), -1, 1, false);
            return;
        }
        int sx = MainCanvas.screenWidth - sp;
        drawNumber(g, displayedScore, sx, iy - (background.getHeight() >> 1), -1, 1, false);
    }

    /**
     * Draws a number digit by digit. Mode 0 draws a fixed number of digits from x to the right,
     * skipping leading zeros; mode 1 draws all digits right-aligned to x.
     */
    private static void drawNumber(final Graphics g, final int value, final int sx, final int sy, final int size,
            final int mode, final boolean fixed) {
        // nws is half a digit cell; digits are centred in cells one "0" wide.
        int nws = background.measureText("0".toCharArray()) >> 1;
        int num = value;
        int numx = sx;
        if (mode == 0) {
            // Mode 0 example: value 45, size 3 gives sdiv 100 and digits 0, 4, 5. The leading 0
            // leaves its cell blank, and 0 alone still draws its last digit, so the number keeps a
            // fixed left edge.
            if (size > 0) {
                boolean started = false;
                int sdiv = 1;
                for (int i = 0; i < size - 1; i++) {
                    sdiv *= 10;
                }
                for (int i = 0; i < size; i++) {
                    int digit;
                    if (sdiv >= 10) {
                        digit = num / sdiv;
                    } else {
                        digit = num;
                    }
                    if (!started && digit != 0 || !started && digit == 0 && i == size - 1) {
                        started = true;
                    }
                    if (started) {
                        background.drawChars(g, (digit + "").toCharArray(), numx + nws, sy,
                                Graphics.HCENTER | Graphics.TOP);
                    }
                    numx += background.measureText("0".toCharArray());
                    num -= digit * sdiv;
                    // Once sdiv drops below 10 it becomes 0, so the last digit is taken whole from
                    // the remainder.
                    if ((sdiv /= 10) < 10) {
                        sdiv = 0;
                    }
                }
                return;
            }
        } else if (mode == 1) {
            // Mode 1 counts the digits first; example: 1234 gives 4 digits with sdiv 1000, and
            // drawing starts four cells left of sx.
            int ssize = 1;
            int sdiv = 1;
            do {
                if ((num /= 10) > 0) {
                    sdiv *= 10;
                    ssize++;
                }
            } while (num > 0);
            int rest = value;
            int x = sx - background.measureText("0".toCharArray()) * ssize;
            for (int i = 0; i < ssize; i++) {
                int digit;
                if (sdiv >= 10) {
                    digit = rest / sdiv;
                } else {
                    digit = rest;
                }
                background.drawChars(g, (digit + "").toCharArray(), x + nws, sy, Graphics.HCENTER | Graphics.TOP);
                x += background.measureText("0".toCharArray());
                rest -= digit * sdiv;
                if ((sdiv /= 10) < 10) {
                    sdiv = 0;
                }
            }
        }
    }

    private void drawTextBox(final Graphics g, final Rect mr) {
        // Message box hidden while menu items still slide.
        if (!listMoving) {
            int backadd = 0;
            // The black box grows with the line count, and text of four or more lines is raised a
            // quarter line; the lines are centred as a block on the rect.
            if (textBoxes.getLineCount() >= 4) {
                backadd = background.getHeight() >> 2;
            }
            if (textBoxes.getLineCount() >= 5) {
                fillBox(g, mr.getCenterX(), mr.y - (background.getHeight() >> 1), mr.width,
                        mr.height + (background.getHeight() >> 1));
            } else if (textBoxes.getLineCount() >= 4) {
                fillBox(g, mr.getCenterX(), mr.y - (background.getHeight() >> 2), mr.width,
                        mr.height + (background.getHeight() >> 2));
            } else if (textBoxes.getLineCount() >= 3) {
                fillBox(g, mr.getCenterX(), mr.y + (background.getHeight() >> 2), mr.width,
                        mr.height - (background.getHeight() >> 2));
            } else if (textBoxes.getLineCount() >= 2) {
                fillBox(g, mr.getCenterX(), mr.y + (background.getHeight() >> 1), mr.width,
                        mr.height - (background.getHeight() >> 1));
            } else {
                fillBox(g, mr.getCenterX(), mr.y + background.getHeight(), mr.width, mr.height - background.getHeight());
            }
            int h = background.getHeight() * textBoxes.getLineCount();
            int sy = mr.getCenterY() - (h >> 1) - backadd;
            for (int i = 0; i < textBoxes.getLineCount(); i++) {
                background.drawChars(g, textBoxes.getLine(i).toCharArray(), mr.getCenterX(), sy,
                        Graphics.HCENTER | Graphics.TOP);
                sy += background.getHeight();
            }
        }
    }

    /**
     * Fills a black box whose centre is (sx, sy), reusing labelRect.
     */
    private void fillBox(final Graphics g, final int sx, final int sy, final int sw, final int sh) {
        if (labelRect == null) {
            labelRect = new Rect(sx - (sw >> 1), sy - (sh >> 1), sw, sh);
        } else {
            if (labelRect.x != sx - (sw >> 1)) {
                labelRect.x = sx - (sw >> 1);
            }
            if (labelRect.y != sy - (sh >> 1)) {
                labelRect.y = sy - (sh >> 1);
            }
            if (labelRect.width != sw) {
                labelRect.width = sw;
            }
            if (labelRect.height != sh) {
                labelRect.height = sh;
            }
        }
        g.setColor(0x000000);
        g.fillRect(labelRect.x, labelRect.y, labelRect.width, labelRect.height);
    }

    /**
     * Key presses by screen; the key state is read from KeyInput, which MainCanvas updates first.
     */
    public final void onKeyPressed(final int keyCode) {
        switch (state) {
            case 0:
                switch (subState) {
                    case 2:
                        // A key cuts the logo to its last 100 ms; a later one does nothing.
                        if (introTimer > 100) {
                            introTimer = 100;
                            return;
                        }
                        break;
                    case 3:
                        // The grid takes keys only once fully revealed: confirm (left soft, fire,
                        // 5) goes to the sound question, and arrows or 2/8/4/6 move within the
                        // grid.
                        if (revealCount == revealMax) {
                            if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown('5')) {
                                changeState(0, 4, false);
                                return;
                            }
                            if (KeyInput.isAction(1) || KeyInput.isKeyDown('2')) {
                                adjustPage(0);
                                return;
                            }
                            if (KeyInput.isAction(2) || KeyInput.isKeyDown('8')) {
                                adjustPage(1);
                                return;
                            }
                            if (KeyInput.isAction(3) || KeyInput.isKeyDown('4')) {
                                adjustPage(2);
                                return;
                            }
                            if (KeyInput.isAction(4) || KeyInput.isKeyDown('6')) {
                                adjustPage(3);
                                return;
                            }
                        }
                        break;
                    case 4:
                        // Left soft turns sound on, right soft off; both then open the main menu.
                        if (KeyInput.isLeftSoftKey(keyCode)) {
                            enableSound();
                            changeState(1, 0, false);
                            return;
                        }
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            disableSound();
                            changeState(1, 0, false);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        // Right soft opens the quit question.
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            changeState(1, 3, false);
                            return;
                        }
                        if (!listMoving && (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5)
                                || KeyInput.isKeyDown('5'))) {
                            // Items 0 help, 1 about, 2 sound toggle, 3 carousel.
                            switch (selectedItem) {
                                case 0:
                                    changeState(1, 1, false);
                                    return;
                                case 1:
                                    changeState(1, 2, false);
                                    break;
                                case 2:
                                    changeState(-1, -1, true);
                                    return;
                                case 3:
                                    changeState(1, 4, false);
                                    return;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (KeyInput.isAction(1) || KeyInput.isKeyDown('2')) {
                            moveSelection(0);
                            return;
                        }
                        if (KeyInput.isAction(2) || KeyInput.isKeyDown('8')) {
                            moveSelection(1);
                            return;
                        }
                        break;
                    case 1:
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            changeState(1, 0, false);
                            return;
                        }
                        break;
                    case 2:
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            changeState(1, 0, false);
                            return;
                        }
                        break;
                    case 3:
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            changeState(1, 0, false);
                            return;
                        }
                        if (KeyInput.isLeftSoftKey(keyCode)) {
                            GameMidlet.exit();
                            return;
                        }
                        break;
                    case 4:
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            // Right soft leaves the carousel for the main menu from mode 0, or
                            // goes back from mode 1 to mode 0.
                            if (menu.mode == 0) {
                                changeState(1, 0, false);
                                return;
                            }
                            menu.level = 0;
                            changeState(1, 4, false);
                            return;
                        }
                        // The carousel takes no confirm or paging while a page slides.
                        if (!menu.slidingLeft && !menu.slidingRight) {
                            if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown('5')) {
                                if (menu.mode == 0) {
                                    // An unlocked page opens mode 1. A locked one is bought only
                                    // when both the shown coins and SaveData.coins cover its
                                    // price. The price comes off SaveData.coins, coinIncrement is
                                    // set from it, and the page's best score becomes -1.
                                    if (SaveData.ownedCars[menu.pageIndex]) {
                                        menu.level = 1;
                                        changeState(1, 4, false);
                                        return;
                                    }
                                    if (coins >= GameTables.carPrices[menu.pageIndex]) {
                                        if (SaveData.coins >= GameTables.carPrices[menu.pageIndex]) {
                                            SaveData.coins -= GameTables.carPrices[menu.pageIndex];
                                            setCoinIncrement(GameTables.carPrices[menu.pageIndex]);
                                            SaveData.bestScores[menu.pageIndex] = -1;
                                            SaveData.ownedCars[menu.pageIndex] = true;
                                            SaveData.commitPrimary();
                                        }
                                        return;
                                    }
                                } else {
                                    // An owned track starts the tutorial drive the first time, the
                                    // race after that.
                                    if (SaveData.ownedTracks[menu.itemIndex]) {
                                        layoutScreen(false);
                                        if (tutorialMode) {
                                            changeState(2, 4, false);
                                            return;
                                        }
                                        changeState(2, 0, false);
                                        return;
                                    }
                                    // Buying a track works like buying a car, without the best
                                    // score change.
                                    if (coins >= GameTables.trackPrices[menu.itemIndex]) {
                                        if (SaveData.coins >= GameTables.trackPrices[menu.itemIndex]) {
                                            SaveData.coins -= GameTables.trackPrices[menu.itemIndex];
                                            setCoinIncrement(GameTables.trackPrices[menu.itemIndex]);
                                            SaveData.ownedTracks[menu.itemIndex] = true;
                                            SaveData.commitPrimary();
                                        }
                                    }
                                }
                                return;
                            }
                            // Paging left and right through the carousel.
                            if (KeyInput.isAction(3) || KeyInput.isKeyDown('4')) {
                                menu.slidePrevious();
                                return;
                            }
                            if (KeyInput.isAction(4) || KeyInput.isKeyDown('6')) {
                                menu.slideNext();
                                return;
                            }
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        if (!crashed && !finished) {
                            // Right soft opens the pause menu with its item 2 (resume) picked and
                            // the menu tune.
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                if (!finished) {
                                    selectedItem = 2;
                                    player.release();
                                    changeState(2, 2, false);
                                    MainCanvas.soundManager.stopAll();
                                    MainCanvas.soundManager.play(0, -1);
                                }
                                return;
                            }
                            // Steering and braking take keys only with the car on its rest row.
                            if (player.rect.y == player.y) {
                                if (KeyInput.isAction(2) || KeyInput.isKeyDown('8')) {
                                    brake();
                                }
                                if (KeyInput.isAction(3) || KeyInput.isKeyDown('4')) {
                                    steerLeft();
                                }
                                if (KeyInput.isAction(4) || KeyInput.isKeyDown('6')) {
                                    steerRight();
                                    return;
                                }
                            }
                        }
                        break;
                    case 1: {
                        // Once the overlay is up: right soft goes to the carousel, confirm
                        // restarts the track, through beginFade.
                        if (endPhase >= 4) {
                            if (!transitioning) {
                                if (KeyInput.isRightSoftKey(keyCode)) {
                                    beginFade(1);
                                    return;
                                }
                                if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5)
                                        || KeyInput.isKeyDown('5')) {
                                    beginFade(2);
                                    return;
                                }
                            }
                            break;
                        }
                        // Before that, confirm jumps every count to its end and moves straight to
                        // the overlay.
                        if (!KeyInput.isLeftSoftKey(keyCode) && !KeyInput.isAction(5) && !KeyInput.isKeyDown('5')) {
                            break;
                        }
                        // skip the counting animation
                        if (endPhase < 4) {
                            endPhase = 4;
                            endSubPhase = 4;
                            if (countScore != score) {
                                countScore = score;
                            }
                            if (scoreShown != scoreTarget) {
                                scoreShown = scoreTarget;
                            }
                            if (pointsShown != pointsTarget) {
                                pointsShown = pointsTarget;
                            }
                            if (bonusShown != bonusTarget) {
                                bonusShown = bonusTarget;
                            }
                            if (rollValues[1] != rollValues[0] || rollValues[2] != rollValues[0]
                                    || rollValues[3] != rollValues[0]) {
                                rollValues[1] = rollValues[0];
                                rollValues[2] = rollValues[0];
                                rollValues[3] = rollValues[0];
                            }
                            if (totalShown != totalTarget) {
                                totalShown = totalTarget;
                            }
                            if (coins != SaveData.coins) {
                                coins = SaveData.coins;
                            }
                        }
                        return;
                    }
                    case 2:
                        if (!listMoving && (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5)
                                || KeyInput.isKeyDown('5'))) {
                            // Pause menu items: 0 sound toggle, 1 leave question, 2 back to the
                            // race with its tune.
                            switch (selectedItem) {
                                case 0:
                                    changeState(-1, -1, true);
                                    return;
                                case 1:
                                    changeState(2, 3, false);
                                    break;
                                case 2:
                                    player.release();
                                    changeState(2, 0, false);
                                    MainCanvas.soundManager.stopAll();
                                    MainCanvas.soundManager.play(GameConfig.firstStep, -1);
                                    return;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (KeyInput.isAction(1) || KeyInput.isKeyDown('2')) {
                            moveSelection(0);
                            return;
                        }
                        if (KeyInput.isAction(2) || KeyInput.isKeyDown('8')) {
                            moveSelection(1);
                            return;
                        }
                        break;
                    case 3:
                        // Leave question: right soft returns to the pause menu, left soft goes to
                        // the main menu with Play picked.
                        if (KeyInput.isRightSoftKey(keyCode)) {
                            changeState(2, 2, false);
                            return;
                        }
                        if (KeyInput.isLeftSoftKey(keyCode)) {
                            selectedItem = 3;
                            changeState(1, 0, false);
                            return;
                        }
                        break;
                    case 4:
                        // In the tutorial, right soft leaves for the carousel, except during the
                        // notice, when a key cuts the notice to its last 100 ms.
                        if (!paused && KeyInput.isRightSoftKey(keyCode)) {
                            changeState(1, 4, false);
                            return;
                        }
                        if (paused) {
                            if (pauseTimer > 100) {
                                pauseTimer = 100;
                                return;
                            }
                            break;
                        }
                        if (KeyInput.isAction(2) || KeyInput.isKeyDown('8')) {
                            brake();
                        }
                        if (KeyInput.isAction(3) || KeyInput.isKeyDown('4')) {
                            steerLeft();
                        }
                        if (KeyInput.isAction(4) || KeyInput.isKeyDown('6')) {
                            steerRight();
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
     * Key releases end steering and braking in the tutorial and in the race. After a crash or
     * finish any release just clears all steering flags.
     */
    public final void onKeyReleased(final int keyCode) {
        if (state == 2 && subState == 4) {
            // A release is matched by game action or by the digit key itself.
            if ((KeyInput.isAction(3, keyCode) || keyCode == '4') && player.leftPressed) {
                releaseLeft();
            }
            if ((KeyInput.isAction(4, keyCode) || keyCode == '6') && player.rightPressed) {
                releaseRight();
            }
            if ((KeyInput.isAction(2, keyCode) || keyCode == '8') && player.braking) {
                releaseBrake();
            }
        }
        if (state == 2 && subState == 0) {
            if (!crashed && !finished) {
                if ((KeyInput.isAction(3, keyCode) || keyCode == '4') && player.leftPressed) {
                    releaseLeft();
                }
                if ((KeyInput.isAction(4, keyCode) || keyCode == '6') && player.rightPressed) {
                    releaseRight();
                }
                if ((KeyInput.isAction(2, keyCode) || keyCode == '8') && player.braking) {
                    releaseBrake();
                }
            } else {
                if (player.leftPressed || player.leftSliding) {
                    player.leftPressed = false;
                    player.leftSliding = false;
                }
                if (player.rightPressed || player.rightSliding) {
                    player.rightPressed = false;
                    player.rightSliding = false;
                }
                if (player.braking) {
                    player.braking = false;
                }
            }
        }
    }

    /**
     * Moves the highlight, wrapping round. The main menu has 4 items (up from 0 goes to 3) and the
     * pause menu 3. Ignored while items slide or a transition runs.
     */
    private void moveSelection(final int dir) {
        if (listMoving || transitioning) {
            return;
        }
        switch (state) {
            case 1:
                if (subState == 0) {
                    if (dir == 0) {
                        if (selectedItem > 0) {
                            selectedItem--;
                            return;
                        }
                        selectedItem = 3;
                        return;
                    }
                    if (dir == 1) {
                        selectedItem = (selectedItem + 1) % 4;
                        return;
                    }
                }
                break;
            case 2:
                if (subState == 2) {
                    if (dir == 0) {
                        if (selectedItem > 0) {
                            selectedItem--;
                            return;
                        }
                        selectedItem = 2;
                        return;
                    }
                    if (dir == 1) {
                        selectedItem = (selectedItem + 1) % 3;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves within the 2 x 3 grid: up and down by 2, left to the even index, right to the odd one,
     * with no wrap. Example: 3 down goes to 5, and 5 down stays. Only once fully revealed.
     */
    private void adjustPage(final int dir) {
        if (revealCount != revealMax) {
            return;
        }
        switch (dir) {
            case 0:
                if (selectedLane >= 2) {
                    selectedLane -= 2;
                }
                break;
            case 1:
                if (selectedLane <= 3) {
                    selectedLane += 2;
                }
                break;
            case 2:
                if (selectedLane % 2 == 1) {
                    selectedLane--;
                }
                break;
            case 3:
                if (selectedLane % 2 == 0) {
                    selectedLane++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores and applies the sound switch and updates the sound label of both menus.
     */
    private void enableSound() {
        SaveData.enabled = true;
        MainCanvas.soundManager.setEnabled(true);
        MainCanvas.soundManager.setEnabled(true);
        leftLabels[2] = labelOn;
        rightLabels[0] = labelOn;
    }

    private void disableSound() {
        SaveData.enabled = false;
        MainCanvas.soundManager.setEnabled(false);
        MainCanvas.soundManager.setEnabled(false);
        leftLabels[2] = labelOff;
        rightLabels[0] = labelOff;
    }

    /**
     * Per-frame coin count step: a sixteenth of the amount plus one; example: 500 gives 32.
     */
    private static void setCoinIncrement(final int s) {
        coinIncrement = (s >> 4) + 1;
    }

    /**
     * Starts over from asset loading after SaveData.rollbackPrimary reloads the profile.
     */
    public final void reset() {
        // Profile reloaded, and state 0/0 makes update load all assets again.
        SaveData.rollbackPrimary();
        state = 0;
        subState = 0;
    }

    /**
     * The host hides the canvas: held keys are dropped, and outside the start screens the music
     * stops.
     */
    public final void pause() {
        KeyInput.reset();
        player.clearInput();
        if (state != 0) {
            MainCanvas.soundManager.stopAll();
            racePaused = true;
            // an interrupted race opens the pause menu
            if (state == 2 && subState == 0 && !tutorialMode && !crashed && !finished) {
                selectedItem = 2;
                nextState = state;
                nextSubState = 2;
                enterState();
                initLayout();
                resetPositions();
                player.release();
            }
        }
    }

    /**
     * The canvas shows again: the race tune for a race, silence for results, the menu tune
     * anywhere else. Only a race is let run again.
     */
    public final void resume() {
        KeyInput.reset();
        player.clearInput();
        if (state != 0) {
            MainCanvas.soundManager.stopAll();
            if (state == 2 && (subState == 0 || subState == 1)) {
                if (subState == 0) {
                    MainCanvas.soundManager.play(GameConfig.firstStep, -1);
                }
            } else {
                MainCanvas.soundManager.play(0, -1);
            }
            racePaused = true;
            if (state == 2 && subState == 0) {
                racePaused = false;
            }
            player.release();
        }
    }

    /**
     * Wraps the entered screen's text: message boxes for the sound question, quit question and
     * leave question, the about lines from the MIDlet's Name and Version properties, the results
     * box size, and the help text.
     */
    private void layoutText() {
        boolean done = false;
        switch (state) {
            case 0:
                switch (subState) {
                    case 4:
                        layoutMessage(GameAssets.texts[0].getText(2));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 1:
                        done = true;
                        break;
                    case 2: {
                        // About: upper-cased MIDlet name on one line, then text 17 and the
                        // upper-cased version on the next.
                        String s = GameMidlet.instance.getAppProperty("MIDlet-Name").toUpperCase() + "\n"
                                + GameAssets.texts[0].getText(17) + " "
                                + GameMidlet.instance.getAppProperty("MIDlet-Version").toUpperCase();
                        if (textBoxes == null) {
                            textBoxes = new TextBox(background);
                        }
                        textBoxes.setText(s, MainCanvas.screenWidth);
                        textRect.width = textBoxWidth;
                        textRect.x = (MainCanvas.screenWidth >> 1) - (textRect.width >> 1);
                        textRect.height = textBoxHeight;
                        textRect.y = (MainCanvas.screenHeight >> 1) - (textRect.height >> 1);
                        break;
                    }
                    case 3:
                        layoutMessage(GameAssets.texts[0].getText(12));
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 1: {
                        textRect.width = panelWidth;
                        textRect.x = (MainCanvas.screenWidth >> 1) - (textRect.width >> 1);
                        textRect.height = panelHeight;
                        textRect.y = (MainCanvas.screenHeight >> 1) - (textRect.height >> 1);
                        int fh;
                        if (highlightImage != null
                                && (fh = highlightImage.getHeight() - (0 + highlightImage.getHeight()) >> 1) > 0) {
                            textRect.y -= fh;
                        }
                        break;
                    }
                    case 3:
                        layoutMessage(GameAssets.texts[0].getText(14));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (done) {
            // busy keeps paint from drawing the help text while it is rebuilt.
            busy = true;
            // Help text: texts 35 and 37 with blank lines between, wrapped to seven eighths of the
            // text width.
            String s = GameAssets.texts[0].getText(35) + "\n\n\n" + GameAssets.texts[0].getText(37);
            textRect.width = roadWidth;
            textRect.x = (MainCanvas.screenWidth >> 1) - (textRect.width >> 1);
            textRect.height = roadBottom;
            textRect.y = topMargin;
            int fs = textRect.width - (textRect.width >> 3);
            if (textBoxes == null) {
                textBoxes = new TextBox(background);
            }
            textBoxes.setText(s, fs);
            // German wraps one word too wide for the box; split it by hand
            if (GameAssets.language.compareTo("de") == 0) {
                for (int i = 0; i < textBoxes.getLineCount(); i++) {
                    if (background.measureText(textBoxes.getLine(i).toCharArray()) >= textRect.width) {
                        textBoxes.setLine(i, "H\u00d6CHST-");
                        textBoxes.insertLine(i + 1, "GESCHWINDIGKEIT,");
                        break;
                    }
                }
            }
            // The scroll range is the wrapped height minus the visible height. A shorter text
            // gives a range of 0 or below, so no scrolling and no down arrow.
            listScroll = 0;
            listScrollMax = textBoxes.getHeight() - roadHeight;
            busy = false;
        }
    }

    /**
     * Sets up a race. For a new track (setup false) it computes lanes, the tutorial road, the HUD
     * controls and the results box, then spawns everything. A replay (setup true) only spawns
     * again. Both clear the scores and start the race tune.
     */
    private void layoutScreen(final boolean setup) {
        if (!setup) {
            int outer;
            int inner;
            int extra = 0;
            // Lane offsets from the centre, picked by screen size tier or by the theme strip's
            // height; theme 3 is slightly wider. Example: 240 x 320 gives 47, 97, 144, 194 (the
            // small tiers add 1 on the right).
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 640
                    || backgroundTiles[themeIndex].getHeight() >= 250) {
                if (themeIndex != 3) {
                    outer = 146;
                    inner = 48;
                } else {
                    outer = 150;
                    inner = 52;
                }
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 400
                    || backgroundTiles[themeIndex].getHeight() >= 184) {
                if (themeIndex != 3) {
                    outer = 109;
                    inner = 36;
                } else {
                    outer = 110;
                    inner = 38;
                }
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 400
                    || backgroundTiles[themeIndex].getHeight() >= 165) {
                if (themeIndex != 3) {
                    outer = 98;
                    inner = 32;
                } else {
                    outer = 100;
                    inner = 34;
                }
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 260
                    || backgroundTiles[themeIndex].getHeight() >= 123) {
                if (themeIndex != 3) {
                    outer = 73;
                    inner = 23;
                } else {
                    outer = 74;
                    inner = 25;
                }
                extra = 1;
            } else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 200
                    || backgroundTiles[themeIndex].getHeight() >= 90) {
                if (themeIndex != 3) {
                    outer = 52;
                    inner = 17;
                } else {
                    outer = 54;
                    inner = 18;
                }
                extra = 1;
            } else {
                if (themeIndex != 3) {
                    outer = 39;
                    inner = 12;
                } else {
                    outer = 40;
                    inner = 13;
                }
                extra = 1;
            }
            laneX[0] = (MainCanvas.screenWidth >> 1) - outer;
            laneX[1] = (MainCanvas.screenWidth >> 1) - inner;
            laneX[2] = (MainCanvas.screenWidth >> 1) + inner + extra;
            laneX[3] = (MainCanvas.screenWidth >> 1) + outer + extra;

            initEnemies();
            initSprites();
            initRoad();
            initLanes();
            clearPopups();

            // tutorial road
            carRange = carSprites[carType].getWidth() << 2;
            roadBand = (carSprites[carType].getHeight() << 1) + (carSprites[carType].getHeight() >> 2);
            roadCenterY = (MainCanvas.screenHeight >> 1) - (roadBand >> 2) + (roadBand >> 4);
            if (MainCanvas.screenHeight < 160 || MainCanvas.screenHeight == 260) {
                roadBand -= carSprites[carType].getHeight() >> 3;
                roadCenterY += roadBand >> 4;
            }
            stripeX[0] = (MainCanvas.screenWidth >> 1) - carRange / 6;
            stripeX[1] = (MainCanvas.screenWidth >> 1) + carRange / 6;
            int sy = roadCenterY - (roadBand >> 1);
            for (int i = 0; i < 6; i++) {
                stripeY[i] = sy;
                sy += stripeImage.getHeight();
            }
            scrollSpeed = 50;
            carX = MainCanvas.screenWidth >> 1;
            carMinX = carX - carRange / 3;
            carMaxX = carX + carRange / 3;
            hintVisible = false;
            hintTimer = 0;
            // The tutorial starts with the left hint, at speed 50, with the car centred.
            hintIndex = 0;
            player.release();

            // on-screen controls
            int cw = MainCanvas.screenWidth >> 1;
            // Wheel centres at width / 2 ± (width/4 - width/16 + width/64); example: 240 gives
            // ±48, so 72 and 168. The pedal is centred at the bottom.
            int dw = (MainCanvas.screenWidth >> 2) - (MainCanvas.screenWidth >> 4) + (MainCanvas.screenWidth >> 6);
            int sh = MainCanvas.screenHeight - (pedalSprite.getHeight() >> 1);
            int dh = sh - (wheelSprite.getHeight() >> 1);
            if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
                dw -= MainCanvas.screenWidth >> 5;
            }
            wheelRects[0] = new Rect(cw - dw - (wheelSprite.getWidth() >> 1), dh, wheelSprite.getWidth(),
                    wheelSprite.getHeight());
            wheelRects[1] = new Rect(cw + dw - (wheelSprite.getWidth() >> 1), dh, wheelSprite.getWidth(),
                    wheelSprite.getHeight());
            int py = sh - (pedalSprite.getHeight() >> 1);
            pedalRect = new Rect(cw - (pedalSprite.getWidth() >> 1), py, pedalSprite.getWidth(), pedalSprite.getHeight());

            // results box
            int as = background.getHeight() >> 2;
            // Results block: nine lines, the score font and six quarter-line gaps, less on some
            // screen heights. The box adds two lines and is capped by the text area.
            lineSpacing = background.getHeight() * 9 + font.getHeight() + as * 6;
            if (MainCanvas.screenHeight == 160) {
                lineSpacing -= background.getHeight();
            } else if (MainCanvas.screenHeight < 160) {
                lineSpacing -= background.getHeight() + (background.getHeight() >> 1);
            } else if (MainCanvas.screenHeight == 260) {
                lineSpacing -= background.getHeight() + (background.getHeight() >> 1);
            } else if (MainCanvas.screenHeight == 224) {
                lineSpacing -= background.getHeight() + (background.getHeight() >> 1);
            }
            panelHeight = lineSpacing + (background.getHeight() << 1);
            if (panelHeight > roadBottom) {
                panelHeight = roadBottom;
            }
            if (MainCanvas.screenHeight <= 220) {
                panelHeight -= background.getHeight() << 1;
            }
            panelWidth = highlightImage.getWidth() + (highlightImage.getWidth() >> 3) + (highlightImage.getWidth() >> 4);
            if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
                panelWidth += highlightImage.getWidth() >> 3;
            }
        } else {
            initEnemies();
            initSprites();
            initRoad();
            initLanes();
            clearPopups();
        }
        finished = false;
        crashed = false;
        scoreRemainder = 0;
        score = 0;
        displayedScore = 0;
        countScore = 0;
        bonusTotal = 0;
        bonusPoints = 0;
        scoreTarget = 0;
        scoreShown = 0;
        bonusTarget = 0;
        bonusShown = 0;
        totalTarget = 0;
        totalShown = 0;
        endPhase = 0;
        endTimer = 0;
        player.resetStats();
        player.release();
        MainCanvas.soundManager.stopAll();
        MainCanvas.soundManager.play(GameConfig.firstStep, -1);
    }

    /**
     * Requests a move to screen (s, ss). While a transition runs it is ignored, so the first
     * request wins. (-1, -1) with toggleSound only flips the sound, one frame later. Otherwise the
     * outgoing slides start: leaving the start screens moves only panels out, moving from race to
     * results moves nothing, a carousel-to-carousel change moves only panels, and every other
     * change hides the banner too.
     */
    private void changeState(final int s, final int ss, final boolean toggleSound) {
        if (transitioning) {
            return;
        }
        crashed = false;
        racePaused = true;
        if (s != -1 && ss != -1) {
            transitionDelay = 0;
        } else {
            transitionDelay = 1;
        }
        // Entering the menus from the start screens starts the menu oscillation.
        if (state == 0 && s == 1) {
            scrollStep = MainCanvas.screenWidth / 120;
            if (scrollStep < 1) {
                scrollStep = 1;
            }
            scrollDir = 1;
            scrollOffset = -scrollStep;
        }
        soundToggling = toggleSound;
        // The flip is saved at once; turning sound on restarts the menu tune.
        if (toggleSound) {
            SaveData.enabled = !SaveData.enabled;
            SaveData.commitPrimary();
            if (SaveData.enabled) {
                enableSound();
                MainCanvas.soundManager.stopAll();
                MainCanvas.soundManager.play(0, -1);
            } else {
                disableSound();
            }
        } else {
            nextState = s;
            nextSubState = ss;
            // The main menu always opens the carousel at its first level.
            if (s == 1 && ss == 0) {
                menu.level = 0;
            }
            if (state == 0) {
                clearFlags();
            } else if (state != 2 || subState != 0 || nextState != 2 || nextSubState != 1) {
                if (state == 1 && subState == 4 && nextState == 1 && nextSubState == 4) {
                    clearFlags();
                } else {
                    clearFlags();
                    setPending();
                }
            }
        }
        transitioning = true;
    }

    /**
     * Applies the recorded next screen; update calls it once no slide is left.
     */
    private void enterState() {
        System.gc();
        // First entry into the main menu: the grid sprite is freed, scores cleared, and the menu,
        // help, about, results and carousel layouts are built once.
        if (state == 0 && nextState == 1 && nextSubState == 0) {
            if (!busy) {
                busy = true;
                GameAssets.releaseSprites(new int[] { 0 });
                bgLayer = null;
                System.gc();
                scoreRemainder = 0;
                score = 0;
                displayedScore = 0;
                countScore = 0;
                bonusTotal = 0;
                bonusPoints = 0;
                scoreTarget = 0;
                scoreShown = 0;
                bonusTarget = 0;
                bonusShown = 0;
                totalTarget = 0;
                totalShown = 0;

                // menu item size, tuned per screen resolution
                int rw = highlightImage.getWidth();
                // Item height is three-quarters less a sixteenth of the bar's height, raised on
                // some resolutions.
                int rh = highlightImage.getHeight() - (highlightImage.getHeight() >> 2) - (highlightImage.getHeight() >> 4);
                if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                    if (MainCanvas.screenWidth == 480 && MainCanvas.screenHeight == 800) {
                        rh += highlightImage.getHeight() >> 2;
                    } else if (MainCanvas.screenWidth != 480 || MainCanvas.screenHeight < 640
                            || MainCanvas.screenHeight > 696) {
                        if (MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 640) {
                            rh += (highlightImage.getHeight() >> 2) + (highlightImage.getHeight() >> 4);
                        } else if (MainCanvas.screenWidth == 320) {
                            rh += highlightImage.getHeight() >> 4;
                        }
                    }
                } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                    if (MainCanvas.screenHeight >= 432) {
                        rh += highlightImage.getHeight() >> 1;
                    } else if (MainCanvas.screenHeight < 416) {
                        if (MainCanvas.screenHeight >= 400) {
                            if (MainCanvas.screenWidth == 240) {
                                rh += highlightImage.getHeight() >> 2;
                            }
                        } else if (MainCanvas.screenHeight >= 360 && MainCanvas.screenWidth == 480) {
                            rh += highlightImage.getHeight() >> 3;
                        }
                    }
                }
                // Items stack upward from a bottom gap of three eighths of an item; the pause
                // menu's items line up with main-menu items 1 to 3, item 1 raised a quarter item
                // and item 0 half an item.
                int ga = (rh >> 2) + (rh >> 3);
                int rx = (MainCanvas.screenWidth >> 1) - (rw >> 1);
                int ry = MainCanvas.screenHeight - rh - ga;
                leftRects = new Rect[4];
                for (int cc = 3; cc >= 0; cc--) {
                    leftRects[cc] = new Rect(rx, ry, rw, rh);
                    ry -= rh;
                }
                rightRects = new Rect[3];
                for (int cc = 2; cc >= 0; cc--) {
                    rightRects[cc] = new Rect(rx, leftRects[cc + 1].y, rw, rh);
                }
                int tmp = 1;
                for (int cc = 1; cc >= 0; cc--) {
                    rightRects[cc].y -= tmp * (rh >> 2);
                    tmp++;
                }
                // Items slide half an item a frame from the bottom item's y.
                listStep = leftRects[3].height >> 1;
                listBaseY = leftRects[3].y;
                for (int i = 0; i < 4; i++) {
                    leftTargets[i] = leftRects[i].y;
                }
                for (int i = 0; i < 3; i++) {
                    rightTargets[i] = rightRects[i].y;
                }

                // Text area between the panel row and a quarter-message margin. The help view
                // leaves room for the arrows above and below.
                int margin = messageHeight >> 2;
                topMargin = panelSprite.getHeight() + margin;
                roadBottom = MainCanvas.screenHeight - topMargin - margin;
                int is = indicatorSprite.getHeight() >> 2;
                if (is < 1) {
                    is = 1;
                }
                roadHeight = roadBottom - (indicatorSprite.getHeight() << 1) - (is << 2);
                carouselTop = topMargin + (roadBottom >> 1) - (roadHeight >> 1);
                if (MainCanvas.screenWidth < MainCanvas.screenHeight) {
                    roadWidth = MainCanvas.screenWidth - (MainCanvas.screenWidth >> 5);
                } else if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
                    roadWidth = MainCanvas.screenHeight - (MainCanvas.screenHeight >> 5);
                } else {
                    roadWidth = MainCanvas.screenWidth - (MainCanvas.screenWidth >> 4);
                }
                int ix = (MainCanvas.screenWidth >> 1) - (indicatorSprite.getWidth() >> 1);
                int iy = carouselTop - indicatorSprite.getHeight() - is;
                indicatorRects[0] = new Rect(ix, iy, indicatorSprite.getWidth(), indicatorSprite.getHeight());
                iy = carouselTop + roadHeight + is;
                indicatorRects[1] = new Rect(ix, iy, indicatorSprite.getWidth(), indicatorSprite.getHeight());
                textRect = new Rect((MainCanvas.screenWidth >> 1) - (roadWidth >> 1), topMargin, roadWidth, roadBottom);
                bannerHeight = logoImage.getHeight() + (background.getHeight() << 1) + (background.getHeight() << 1);
                textBoxHeight = bannerHeight + background.getHeight() * 3;
                if (MainCanvas.screenHeight <= 160) {
                    textBoxHeight -= background.getHeight();
                }
                if (textBoxHeight > roadBottom) {
                    textBoxHeight = roadBottom;
                }
                textBoxWidth = roadWidth;
                carouselRect = new Rect(leftRects[3].x, leftRects[3].y, leftRects[3].width, leftRects[3].height);
                menu.setImages(iconImage, pageImages, highlightImage, captionImage, coinImage, itemImages, wheelSprite);
                int mb = (MainCanvas.screenHeight >> 1) + (menuBackImage.getHeight() >> 1);
                // Message boxes now sit between the menu back image and the panel row.
                panelRect.y = mb + (MainCanvas.screenHeight - panelSprite.getHeight() - mb >> 1) - (panelRect.height >> 1);
                // The shown coins start from the saved count, and the tutorial is armed for the
                // first Play.
                coins = SaveData.coins;
                tutorialMode = true;
                if (SaveData.enabled) {
                    enableSound();
                    MainCanvas.soundManager.stopAll();
                    MainCanvas.soundManager.play(0, -1);
                } else {
                    disableSound();
                }
                busy = false;
            }
        }
        // Returning from the carousel to the main menu keeps Play picked.
        if (state == 1 && subState == 4 && nextState == 1 && nextSubState == 0) {
            selectedItem = 3;
        }
        if (menu.mode != menu.level) {
            menu.mode = menu.level;
        }
        state = nextState;
        subState = nextSubState;
        switch (state) {
            case 0:
                switch (subState) {
                    case 2:
                        introTimer = 3000;
                        break;
                    case 3:
                        revealTimer = 0;
                        revealCount = -1;
                        revealMax = 6;
                        break;
                    case 4:
                        // The grid cell picks the language; its texts are loaded and every label
                        // is read from them.
                        GameAssets.setLanguage(GameTables.languageCodes[selectedLane]);
                        GameAssets.loadTexts(0);
                        selectedItem = 3;
                        labelPlay = GameAssets.texts[0].getText(7);
                        labelAbout = GameAssets.texts[0].getText(10);
                        labelHelp = GameAssets.texts[0].getText(8);
                        labelOn = GameAssets.texts[0].getText(9) + " " + GameAssets.texts[0].getText(15);
                        labelOff = GameAssets.texts[0].getText(9) + " " + GameAssets.texts[0].getText(16);
                        GameAssets.texts[0].getText(20);
                        labelInfo = GameAssets.texts[0].getText(13);
                        labelRaceEnd = GameAssets.texts[0].getText(21);
                        labelHint = GameAssets.texts[0].getText(22);
                        bestLabel = GameAssets.texts[0].getText(26);
                        labelOne = GameAssets.texts[0].getText(27);
                        labelTwo = GameAssets.texts[0].getText(29);
                        labelThree = GameAssets.texts[0].getText(30);
                        unlockedLabel = GameAssets.texts[0].getText(31);
                        labelMultiplier = GameAssets.texts[0].getText(28);
                        labelBonusTotal = GameAssets.texts[0].getText(32);
                        labelGameOver = GameAssets.texts[0].getText(33);
                        labelRaceTitle = GameAssets.texts[0].getText(25);
                        labelCount = GameAssets.texts[0].getText(11);
                        lockedLabel = GameAssets.texts[0].getText(34);
                        labelPaused = GameAssets.texts[0].getText(23);
                        leftLabels = new String[4];
                        leftLabels[0] = labelHelp;
                        leftLabels[1] = labelAbout;
                        if (SaveData.enabled) {
                            leftLabels[2] = labelOn;
                        } else {
                            leftLabels[2] = labelOff;
                        }
                        leftLabels[3] = labelPlay;
                        rightLabels = new String[3];
                        if (SaveData.enabled) {
                            rightLabels[0] = labelOn;
                        } else {
                            rightLabels[0] = labelOff;
                        }
                        rightLabels[1] = labelInfo;
                        rightLabels[2] = labelCount;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        setPlayerReady();
                        break;
                    case 1:
                    case 2:
                        roadShowing = true;
                        break;
                    case 4:
                        // Entering the carousel after the tutorial notice ends tutorial mode.
                        if (paused) {
                            tutorialMode = false;
                        }
                        menu.pageIndex = carType;
                        menu.itemIndex = themeIndex;
                        roadShowing = true;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        finished = false;
                        crashed = false;
                        tutorialMode = false;
                        player.release();
                        racePaused = false;
                        roadShowing = true;
                        break;
                    // Results: the best score for this car is updated, and the partial sums are
                    // set: score / 10, pickups and zombie points. Example: score 1234 with 50 and
                    // 12 gives 123 + 50 + 12 = 185 coins, saved at once.
                    case 1: {
                        // Partial sums: score / 10, bonus pickups and zombie points. The total is
                        // added to SaveData.coins at once; the animation only displays it.
                        if (score > SaveData.bestScores[carType]) {
                            SaveData.bestScores[carType] = score;
                        }
                        scoreTarget = score / 10;
                        bonusTarget = bonusTotal;
                        pointsTarget = bonusPoints;
                        totalTarget = scoreTarget + bonusTarget + pointsTarget;
                        if (totalTarget > 0) {
                            SaveData.coins += totalTarget;
                        }
                        totalShown = 0;
                        SaveData.commitPrimary();
                        setCoinIncrement(totalTarget);
                        // The sums start spread over five eighths of the box width; example: box
                        // 160 on a 240 screen gives x 70, 120, 170.
                        int tlen = panelWidth - (panelWidth >> 2) - (panelWidth >> 3);
                        rollValues[0] = MainCanvas.screenWidth >> 1;
                        rollValues[1] = (MainCanvas.screenWidth >> 1) - (tlen >> 1);
                        rollValues[2] = rollValues[0];
                        rollValues[3] = (MainCanvas.screenWidth >> 1) + (tlen >> 1);
                        roadShowing = true;
                        break;
                    }
                    case 2:
                        setPlayerReady();
                        break;
                    case 4:
                        roadShowing = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        layoutText();
        transitioning = false;
    }

    /**
     * Panels start hidden; slideSpeed is computed the first time only.
     */
    private void initLayout() {
        if (slideSpeed == 0) {
            slideSpeed = panelSprite.getWidth() >> 2;
            if (slideSpeed < 1) {
                slideSpeed = 1;
            }
        }
        slideLimit = panelSprite.getWidth();
        leftPanelOffset = slideLimit;
        rightPanelOffset = slideLimit;
        leftPanelExtended = false;
        leftPanelRetracting = false;
        rightPanelExtended = false;
        rightPanelRetracting = false;
    }

    /**
     * Stops any slide-in, and slides out each panel that is not already hidden.
     */
    private void clearFlags() {
        leftPanelExtended = false;
        rightPanelExtended = false;
        if (leftPanelOffset != slideLimit) {
            leftPanelRetracting = true;
        } else {
            leftPanelRetracting = false;
        }
        if (rightPanelOffset != slideLimit) {
            rightPanelRetracting = true;
            return;
        }
        rightPanelRetracting = false;
    }

    /**
     * Banner hidden at once, with no slide.
     */
    private void resetPositions() {
        roadOffset = -roadImage.getHeight();
        roadShowing = false;
        roadHiding = false;
    }

    /**
     * Banner slides out if any part of it shows.
     */
    private void setPending() {
        roadShowing = false;
        if (roadOffset != -roadImage.getHeight()) {
            roadHiding = true;
            return;
        }
        roadHiding = false;
    }

    /**
     * Puts every item of the menu for this state on the bottom slot, for the slide-up in update.
     */
    private void setPlayerReady() {
        if (state == 1) {
            for (int i = 0; i < 4; i++) {
                leftRects[i].y = listBaseY;
            }
        } else {
            for (int i = 0; i < 3; i++) {
                rightRects[i].y = listBaseY;
            }
        }
        listMoving = true;
    }

    /**
     * scrollOffset swings between -scrollStep and +scrollStep: -s, 0, s, then 0, -s and back.
     */
    private void animateBob() {
        if (scrollDir > 0) {
            if (scrollOffset < scrollStep) {
                scrollOffset += scrollStep;
                return;
            }
            scrollDir = -1;
            return;
        }
        if (scrollOffset > -scrollStep) {
            scrollOffset -= scrollStep;
            return;
        }
        scrollDir = 1;
    }

    /**
     * Wraps text into the message box at seven eighths of its width, and lifts the box if its
     * bottom would reach the panel row.
     */
    private void layoutMessage(final String text) {
        panelRect.height = messageHeight;
        int fs = panelRect.width - (panelRect.width >> 3);
        if (textBoxes == null) {
            textBoxes = new TextBox(background);
        }
        textBoxes.setText(text, fs);
        if (panelRect.getBottom() > MainCanvas.screenHeight - panelSprite.getHeight()) {
            int d = panelRect.getBottom() - (MainCanvas.screenHeight - panelSprite.getHeight());
            panelRect.y -= d;
        }
    }

    /**
     * Sets up the player on the chosen car's sprite, the lanes and the car type.
     */
    private void initEnemies() {
        player.init(carSprites[carType], pedalSprite.getHeight(), laneX, carType);
    }

    /**
     * Builds the three traffic cars afresh, each told its index and the player's speed.
     */
    private void initSprites() {
        for (int i = 0; i < slotCounts.length; i++) {
            slotCounts[i] = 0;
        }
        leftCount = 0;
        rightCount = 0;
        for (int i = 0; i < 3; i++) {
            cars[i] = new Vehicle();
            cars[i].setup(vehicleSprites, laneX, player.speed, i);
        }
    }

    private void initRoad() {
        bonus.setup(spawnSprite, laneX);
    }

    /**
     * In the tutorial a steer only hides the left hint; in the race it also starts a slide.
     */
    private void steerLeft() {
        player.leftPressed = true;
        if (tutorialMode) {
            if (hintIndex == 0) {
                hintVisible = false;
            }
        } else {
            player.startLeftSlide();
        }
    }

    private void steerRight() {
        player.rightPressed = true;
        if (tutorialMode) {
            if (hintIndex == 1) {
                hintVisible = false;
            }
        } else {
            player.startRightSlide();
        }
    }

    /**
     * Braking in the tutorial also hides the brake hint.
     */
    private void brake() {
        player.flash();
        if (tutorialMode && hintIndex == 2) {
            hintVisible = false;
        }
    }

    /**
     * In the tutorial, letting go of left moves the hint on to right.
     */
    private void releaseLeft() {
        player.leftPressed = false;
        if (tutorialMode) {
            if (hintIndex == 0) {
                hintVisible = false;
                hintTimer = 0;
                hintIndex = 1;
            }
        } else {
            player.pressLeft();
        }
    }

    /**
     * Letting go of right moves the hint on to brake.
     */
    private void releaseRight() {
        player.rightPressed = false;
        if (tutorialMode) {
            if (hintIndex == 1) {
                hintVisible = false;
                hintTimer = 0;
                hintIndex = 2;
            }
        } else {
            player.pressRight();
        }
    }

    /**
     * Letting go of the brake ends the hints and arms the end cue.
     */
    private void releaseBrake() {
        player.braking = false;
        if (tutorialMode && hintIndex == 2) {
            hintVisible = false;
            hintTimer = 0;
            hintIndex = -1;
            if (!cueActive) {
                cueActive = true;
                cueTimer = 0;
            }
        }
    }

    /**
     * Zombie band: from a third further out than lane 0 to a third further out than lane 3.
     * Example: lanes 47 and 194 on width 240 give px = 47 - 24 = 23 and a width of 194 + 24 - 23 =
     * 195.
     */
    private void initLanes() {
        int px = laneX[0] - ((MainCanvas.screenWidth >> 1) - laneX[0]) / 3;
        int lane = laneX[3] + (laneX[3] - (MainCanvas.screenWidth >> 1)) / 3 - px;
        for (int i = 0; i < 5; i++) {
            opponents[i] = new ZombieRider();
            opponents[i].init(zombieSprites, partSprite, attackSprite, lane, i);
        }
        resetCarTimers();
    }

    /**
     * Moves active zombies with the road (not after the finish), pushes overlapping ones apart a
     * pixel on each axis, and ends a hit combo once its delay runs out.
     */
    private void updateCars(final long elapsed) {
        if (roadShowing || roadHiding || transitioning) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            if (opponents[i].isActive()) {
                if (!finished) {
                    opponents[i].update(elapsed, computeBonus(player.speed));
                } else {
                    opponents[i].update(elapsed, 0);
                }
            }
        }
        // keep zombies from overlapping each other
        for (int i = 0; i < 5; i++) {
            if (opponents[i].isActive() && !opponents[i].isDown()) {
                for (int j = 0; j < 5; j++) {
                    if (i != j && opponents[j].isActive() && !opponents[j].isDown()) {
                        // Two zombies overlap when within one zombie height vertically and one and
                        // a half horizontally.
                        int reach = zombieSprites[0].getHeight() + (zombieSprites[0].getHeight() >> 1);
                        int height = zombieSprites[0].getHeight();
                        if (opponents[i].getY() >= opponents[j].getY() - height
                                && opponents[i].getY() <= opponents[j].getY() + height
                                && opponents[i].getX() >= opponents[j].getX() - reach
                                && opponents[i].getX() <= opponents[j].getX() + reach) {
                            if (opponents[i].getX() < opponents[j].getX()) {
                                opponents[i].nudgeX(-1);
                            } else {
                                opponents[i].nudgeX(1);
                            }
                            if (opponents[i].getY() >= opponents[j].getY()) {
                                opponents[i].nudgeY(1);
                            } else {
                                opponents[i].nudgeY(-1);
                            }
                        }
                    }
                }
            }
        }
        if (bonusDelay > 0) {
            bonusDelay = (int) (bonusDelay - elapsed);
            if (bonusDelay <= 0) {
                resetCarTimers();
            }
        }
    }

    /**
     * Zombie drawing in two layers: back is drawn before the cars and player, front after them.
     */
    private void drawCars(final Graphics g, final boolean back) {
        for (int i = 0; i < 5; i++) {
            if (opponents[i].isActive()) {
                opponents[i].paint(g, back, shakeX, shakeY);
            }
        }
    }

    private void resetCarTimers() {
        bonusCount = 0;
        bonusDelay = 0;
    }

    /**
     * Zombie hits: by the player when zombies is set (race only), and by on-screen traffic always.
     * Each hit slows the hitter.
     */
    private void updateCollisions(final boolean zombies) {
        if (roadShowing || roadHiding || transitioning) {
            return;
        }
        if (zombies) {
            for (int i = 0; i < 5; i++) {
                if (opponents[i].isActive() && !opponents[i].isDown()) {
                    boolean extra = false;
                    // A zombie at or above the player's top plus a quarter zombie height is hit by
                    // the front; the probe leaves out a quarter zombie height at the bottom.
                    if (opponents[i].getY() <= player.rect.y + (zombieSprites[0].getHeight() >> 2)) {
                        extra = true;
                    }
                    probeRect.x = player.rect.x;
                    probeRect.y = player.rect.y;
                    probeRect.width = player.rect.width;
                    probeRect.height = player.rect.height - (zombieSprites[0].getHeight() >> 2);
                    if (opponents[i].hit(player.speed, probeRect, extra)) {
                        bonusCount++;
                        // The combo window is 1000, 1250 or 1500 ms, shorter at higher speed.
                        if (player.speed >= 200) {
                            bonusDelay = 1000;
                        } else if (player.speed >= 100) {
                            bonusDelay = 1250;
                        } else {
                            bonusDelay = 1500;
                        }
                        if (extra) {
                            player.speed -= 10;
                        } else {
                            player.speed -= 5;
                        }
                        if (player.speed < 20) {
                            player.speed = 20;
                        }
                        // Knock-back of a sixty-fourth of car 0's height, at least 1 px, doubled
                        // or quadrupled.
                        scrollAmount = carSprites[0].getHeight() >> 6;
                        if (scrollAmount < 1) {
                            scrollAmount = 1;
                        }
                        if (extra) {
                            scrollKick = scrollAmount << 2;
                        } else {
                            scrollKick = scrollAmount << 1;
                        }
                        // consecutive hits are worth more
                        int y;
                        // Points by combo: 1, 2 from the 3rd hit, 3 from the 5th, 4 from the 7th,
                        // 5 from the 10th.
                        if (bonusCount >= 10) {
                            y = 5;
                        } else if (bonusCount >= 7) {
                            y = 4;
                        } else if (bonusCount >= 5) {
                            y = 3;
                        } else if (bonusCount >= 3) {
                            y = 2;
                        } else {
                            y = 1;
                        }
                        if (bonusPoints < 9999999) {
                            bonusPoints += y;
                            if (bonusPoints > 9999999) {
                                bonusPoints = 9999999;
                            }
                        }
                        showPopup(y, opponents[i].getX(), opponents[i].getY(), false);
                    }
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            if (cars[i].rect != null && cars[i].spriteIndex != -1 && cars[i].rect.getBottom() > 0
                    && cars[i].rect.y < MainCanvas.screenHeight) {
                for (int j = 0; j < 5; j++) {
                    if (opponents[j].isActive() && !opponents[j].isDown()) {
                        boolean extra = false;
                        // For traffic the front is the bottom edge for direction 0 and the top
                        // edge for direction 1; the probe trims that quarter zombie height.
                        if (cars[i].direction == 0) {
                            if (opponents[j].getY() >= cars[i].rect.getBottom() - (zombieSprites[0].getHeight() >> 2)) {
                                extra = true;
                            }
                        } else if (opponents[j].getY() <= cars[i].rect.y + (zombieSprites[0].getHeight() >> 2)) {
                            extra = true;
                        }
                        probeRect.x = cars[i].rect.x;
                        probeRect.width = cars[i].rect.width;
                        if (cars[i].direction == 0) {
                            probeRect.y = cars[i].rect.y;
                        } else {
                            probeRect.y = cars[i].rect.y + (zombieSprites[0].getHeight() >> 2);
                        }
                        probeRect.height = cars[i].rect.height - (zombieSprites[0].getHeight() >> 2);
                        if (opponents[j].hit(cars[i].speed, probeRect, extra)) {
                            if (extra) {
                                cars[i].speed -= 5;
                            } else {
                                cars[i].speed -= 2;
                            }
                            // Traffic slows by 5 or 2, down to 2 for direction 0 and 5 for
                            // direction 1.
                            if (cars[i].direction == 0) {
                                if (cars[i].speed < 2) {
                                    cars[i].speed = 2;
                                }
                            } else if (cars[i].speed < 5) {
                                cars[i].speed = 5;
                            }
                        }
                    }
                }
            }
        }
    }
}
