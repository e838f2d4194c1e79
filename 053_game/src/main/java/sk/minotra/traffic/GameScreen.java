/*
 * Runs the traffic game as a state machine on screenState and subState. State 0 loads resources
 * and shows a logo, a language grid and a sound question; state 1 the main menu, two text pages, a
 * quit dialog and the car and road shop; state 2 the race, its results, a pause menu, a leave
 * dialog and a key-hint run. The host calls update with elapsed milliseconds and forwards keys. A
 * state change goes through handleAction, which stores the target and blocks input; update applies
 * it via updateState and buildMessage once the soft keys and header strip have slid away.
 */
package sk.minotra.traffic;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;
import sk.minotra.screen.MenuScreen3;
import sk.minotra.text.BitmapFont;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.TextWrapper;

public class GameScreen implements Screen {
    /**
     * Host canvas: update pauses the screen while the canvas reports itself busy, and asks it to
     * repaint at the end of every update.
     */
    private GameCanvas canvas;
    private BitmapFont font;
    private BitmapFont smallFont;
    /**
     * Language codes in the order of the six language grid cells. The grid cursor picks one when
     * state (0, 4) is entered, so cursor must stay within 0 to 5.
     */
    private String[] languageCodes = { "en", "de", "fr", "it", "es", "br" };
    /**
     * The six cells of the language grid, filled in state (0, 1) two per row: even indexes form
     * the left column and odd ones the right, which moveSelection relies on.
     */
    private Rect[] buttonRects = new Rect[6];
    /**
     * Selected language cell, 0 to 5. Once every cell is revealed, paint shifts this cell sideways
     * by bounceOffset.
     */
    private int cursor;
    /**
     * Milliseconds left on the logo screen (0, 2). Entering it sets 1500, update subtracts the
     * elapsed time, and a key press cuts what is left to 100.
     */
    private int delay;
    private Image logoImage;
    private Image logoImage2;
    private Image iconImage;
    private Image[] frames;
    private Image bannerImage;
    private Image buttonImage;
    private Image cornerImage;
    private Image coinImage;
    private Image arrowImage;
    private Image tileImage;
    private Image headerImage;
    private Image[] vehicleImages;
    private Image[] bgImages;
    private Sprite playerSprite;
    private Sprite enemySprite;
    private Sprite buttonSprite;
    private Sprite cursorSprite;
    private Sprite bottomSprite;
    private Sprite sideArrowSprite;
    private Sprite arrowSprite;
    private Sprite ballSprite;
    private Sprite flagSprite;
    private Sprite[] animSprites;
    private Sprite[] effectSprites;
    /**
     * Shared text wrapper for every dialog and text page, created on first use with the large
     * font, so the font must be loaded before any layout wraps text.
     */
    private TextWrapper helpers;
    /**
     * The four main menu rows, stacked upward from the bottom by the one-time layout in
     * updateState; their y values slide up while hidden is set.
     */
    private Rect[] itemButtons;
    /**
     * The three pause menu rows, placed on main menu rows 1 to 3 and then raised a little; they
     * slide the same way as the main menu rows.
     */
    private Rect[] menuButtons;
    /**
     * Up and down arrows of the text page, each one gap outside its clipped text area.
     */
    private Rect[] arrowRects;
    private Rect[] shopArrowRects;
    /**
     * Left and right touch buttons of the race and key-hint run, sized from sideArrowSprite and
     * set by relayout.
     */
    private Rect[] bottomArrowRects;
    /**
     * Centre touch button, bottom-centred; the key hint digits are drawn just above it.
     */
    private Rect centerButton;
    /**
     * Dialog box rect: created centred in state (0, 1), moved vertically by the one-time layout,
     * and grown by layoutText to fit its text.
     */
    private Rect cancelButton;
    /**
     * Panel rect reused by the text page, the name and version page and the results panel;
     * buildMessage resizes it for each of them.
     */
    private Rect boardRect;
    /**
     * Shop buy or select button, copied from the lowest main menu row; the results confirm button
     * also takes its x.
     */
    private Rect backButton;
    /**
     * The player's car. x follows centerX; y stays at groundY until a frontal hit, after which
     * update carries the car down the screen.
     */
    private Rect carRect;
    /**
     * Bounds of the three traffic vehicles, indexed like barX, barY and the other per-vehicle
     * arrays; a slot stays null until respawnVehicle first fills it.
     */
    private Rect[] cards;
    /**
     * Bounds of the coin pickup, created by respawnBonus and moved down with the road until it is
     * caught or falls below the screen.
     */
    private Rect resultRect;
    /**
     * Current top-level state: 0 start-up, 1 menus and shop, 2 race and its screens. It changes
     * only in updateState.
     */
    private int screenState;
    /**
     * Current screen within screenState; handleKeyPress, update and paint all branch on the pair.
     */
    private int subState;
    /**
     * Highlighted row: 0 to 3 in the main menu, 0 to 2 in the pause menu. Several transitions set
     * it directly so the expected row is lit on arrival.
     */
    private int menuIndex;
    private int levelIndex;
    private int shiftX;
    private int maxHealth;
    private int posX;
    private int posY;
    /**
     * Distance points of the run. update adds one each time posY passes 100, and near misses add
     * 20 or 40.
     */
    private int score;
    /**
     * Score as shown in the race header; update moves it toward score by 2 per update, so jumps
     * are counted up.
     */
    private int bonusA;
    /**
     * Score as counted up on the results panel in stage 1.
     */
    private int animScore;
    private int idleTicks;
    /**
     * Coin balance as shown. In the shop and on the results panel it walks toward Flags.coins by
     * bestScore per update, and buying also tests it against the price.
     */
    private int cachedGold;
    /**
     * Coins earned for distance, score / 10, set on entering the results.
     */
    private int bonusTarget;
    /**
     * Distance coins as counted up in results stage 2.
     */
    private int bonusValue;
    /**
     * Coins from pickups in this run, copied from idleTicks on entering the results; 0 skips the
     * pickup stages of the count.
     */
    private int cameraY;
    /**
     * Pickup coins as counted up in results stage 3.
     */
    private int hitCount2;
    /**
     * Total coins earned in the run: bonusTarget plus cameraY.
     */
    private int altMin;
    /**
     * Total as counted; entering the results starts it at the larger of the two parts, so stage 4
     * counts only the rest.
     */
    private int altMax;
    /**
     * Offsets from the results panel centre: [0] left edge of the total, [1] left edge of the
     * distance coins and [2] left edge of the pickup coins in the "a + b" line.
     */
    private int[] columnOffsets;
    /**
     * Road shown on the shop's road tab, 0 to 3; browsing also sets activeImageIndex to it.
     */
    private int stageIndex;
    /**
     * How far the wrapped text page exceeds its clip height, which is the largest scrollY; zero or
     * less when the text fits.
     */
    private int damageDealt;
    /**
     * Number of wrapped lines of the current dialog or text page; buildMessage resets it to 1
     * before each layout.
     */
    private int lineCount;
    /**
     * Car row y: car height plus ball button height above the bottom edge. Steering, scoring and
     * collision tests all need carRect.y equal to it.
     */
    private int groundY;
    /**
     * Target screenState of the pending transition; updateState copies it.
     */
    private int nextState;
    /**
     * Target subState of the pending transition; updateState copies it.
     */
    private int nextSubState;
    /**
     * Shop tab to show after the next transition: 0 vehicles, 1 roads.
     */
    private int nextShopTab;
    /**
     * Pixels per step of the bob movements; set from the screen width in state (0, 1) and by
     * handleAction.
     */
    private int bounceStep;
    /**
     * Bob direction, +1 or -1.
     */
    private int bounceDir;
    /**
     * Current bob offset; on the language grid it shifts the selected cell sideways.
     */
    private int bounceOffset;
    /**
     * Resting y of the header strip when shown, chosen so that its visible part is about two coin
     * heights; set by initMenuScroll.
     */
    private int headerPadding;
    /**
     * Current header strip y: minus the strip height when hidden, headerPadding when shown.
     */
    private int headerY;
    /**
     * Milliseconds since the last grid cell was revealed.
     */
    private int cursorY2;
    /**
     * Highest revealed grid cell, -1 before the first; grid keys wait until it reaches animTarget.
     */
    private int animPhase;
    /**
     * Last reveal step, set to 6 on entering the grid. Cells run 0 to 5, so the final step only
     * adds one more 60 ms wait before keys are taken.
     */
    private int animTarget;
    /**
     * Left soft key slide offset: 0 fully shown, flashMax fully off the left edge.
     */
    private int endTick;
    /**
     * Right soft key slide offset: 0 fully shown, flashMax fully off the right edge.
     */
    private int flashCountB;
    /**
     * Slide distance of both soft keys: the soft key sprite width plus its side margin.
     */
    private int flashMax;
    /**
     * Top y of the small logo, tuned per exact screen size in state (0, 1).
     */
    private int hudOffset;
    /**
     * Height of the small logo; content under the logo is placed from it.
     */
    private int buttonHeight;
    /**
     * Top of the text page area: soft key height plus a quarter of scrollB.
     */
    private int footerTop;
    /**
     * Top y of the clipped text area of the text page.
     */
    private int centerY;
    /**
     * Height of the text page area between the two soft key rows.
     */
    private int contentHeight;
    /**
     * Height of the clipped text area inside the text page.
     */
    private int clipHeight;
    /**
     * Width of the text page panel, widened in landscape and on square screens.
     */
    private int boardWidth;
    /**
     * Height of the name and version panel, capped at contentHeight.
     */
    private int listEnd;
    /**
     * Height of the logo-plus-two-lines block on the name and version page.
     */
    private int hitCount;
    /**
     * Width of the name and version panel.
     */
    private int boardBaseWidth;
    private int comboCount;
    /**
     * Results stage, 0 to 7; update lists what each stage does.
     */
    private int animStep;
    /**
     * Milliseconds of the pause after a results stage; reaching 300 moves to the next stage.
     */
    private int animTimer;
    /**
     * Results panel height.
     */
    private int keyCount;
    /**
     * Height of the results content, used to centre it in the panel.
     */
    private int ammoCount;
    /**
     * Results panel width, 7/8 of a button widened by an eighth.
     */
    private int energy;
    /**
     * Results panel y offset: screen height when hidden below, damage when fully raised.
     */
    private int dialogOffset;
    /**
     * Raised position of the results panel: screen height minus the header strip height.
     */
    private int damage;
    /**
     * Lift applied to font text so it sits level with images: a sixteenth of the font height plus
     * 1.
     */
    private int textOffset;
    private int level;
    private int experience;
    private int multiplier;
    /**
     * Base dialog height, 1.5 times the frame sprite height; layoutText adds to it and the text
     * page padding derives from it.
     */
    private int scrollB;
    /**
     * Soft key side margin: an eighth of the soft key sprite width, a sixteenth on screens under
     * 240x320.
     */
    private int alphaValue;
    /**
     * Soft key bottom margin, from the sprite height in the same way; the menu rows also keep this
     * distance from the bottom.
     */
    private int bottomMargin;
    /**
     * Centre x of the four lanes, left to right: [0] and [1] take direction-0 vehicles, [2] and
     * [3] direction-1 vehicles. Set by relayout.
     */
    private int[] colorTable;
    /**
     * Chosen car, 0 to 2: it indexes animSprites and the per-car tables of Constants.
     */
    private int activeSpriteIndex;
    /**
     * Shop tab shown: 0 vehicles, 1 roads.
     */
    private int shopTab;
    /**
     * Chosen road, 0 to 3: it indexes frames for the race track.
     */
    private int activeImageIndex;
    /**
     * Car shown on the shop's vehicle tab, 0 to 2; browsing also sets activeSpriteIndex to it.
     */
    private int vehicleIndex;
    /**
     * Car sprite frame chosen by updateSteering: 0 straight, 1 and 2 left, 3 and 4 right.
     */
    private int frameIndex;
    private int effectId;
    /**
     * Shop slide progress in pixels, from 0 to the screen width.
     */
    private int shopSlideOffset;
    private int animDelay;
    /**
     * Car speed: 50 at the start of a run, capped by the car's top speed, and braking never takes
     * it below 20. Many step sizes scale from it.
     */
    private int speed;
    private int bounceCount;
    /**
     * Remainder carried by computeStepCount when the acceleration is smaller than its divisor.
     */
    private int energyBar;
    private int boostTimer;
    /**
     * Divisor of the steering steps: the car's steering step while a side key is held, 1 while
     * gliding after a release.
     */
    private int boostLevel;
    /**
     * Change of steerSpeed per update, recomputed whenever speed or boostLevel changes.
     */
    private int friction;
    /**
     * Car centre x, kept in step with carRect.x.
     */
    private int centerX;
    /**
     * Leftmost car centre, a spread beyond the outer left lane.
     */
    private int hitTimer;
    /**
     * Rightmost car centre, a spread beyond the outer right lane.
     */
    private int bufferSize;
    /**
     * Left edge of the band the car drifts back into when no steering is active.
     */
    private int bufferOffset;
    /**
     * Right edge of that band.
     */
    private int bonusTimer;
    /**
     * Number of direction-0 vehicles counted on the road; respawnVehicle raises it, leaving lowers
     * it, and it decides the direction of the next spawn.
     */
    private int comboTimer;
    /**
     * Number of direction-1 vehicles, counted the same way.
     */
    private int chargeTimer;
    /**
     * Per-direction, per-lane counters lowered, never below 0, when a vehicle leaves: 0 and 1 for
     * direction 0, 2 and 3 for direction 1.
     */
    private int[] cooldowns;
    /**
     * Speed in the key-hint run, 50 at its start.
     */
    private int scrollSpeed;
    /**
     * Car x in the key-hint run, kept between scrollMin and scrollMax.
     */
    private int playerX;
    private int scrollMin;
    private int scrollMax;
    /**
     * Centre y of the key-hint road strip, slightly above the screen centre.
     */
    private int fieldY;
    /**
     * Height of the key-hint road strip, 2.25 car heights.
     */
    private int charSpacing;
    /**
     * Four car widths; the key-hint tile columns and car range are fractions of it.
     */
    private int padding;
    /**
     * x of the two tile columns of the key-hint road.
     */
    private int[] textWidths;
    /**
     * y of the six tiles of the key-hint road, moved down by updateAnimation.
     */
    private int[] textHeights;
    /**
     * Milliseconds of the key hint blink cycle.
     */
    private int actionTimer;
    /**
     * Key the key-hint run waits for: 0 left (the 4 key), 1 right (6), 2 down (8), -1 once the
     * sequence is done.
     */
    private int actionType;
    /**
     * Milliseconds of the key-hint run's closing phases.
     */
    private int cooldownMs;
    /**
     * Screen size class, 10 to 15, set once by initLayout.
     */
    private int checksum;
    /**
     * Per-vehicle speed in pixels per update, added to or taken from the road scroll depending on
     * direction.
     */
    private int[] barX;
    /**
     * Per-vehicle type, 0 to 6, indexing effectSprites and Constants.scales; -1 marks an empty
     * slot.
     */
    private int[] barY;
    /**
     * Per-vehicle lane target: the centre x the vehicle steers to, always one of the colorTable
     * values.
     */
    private int[] barWidth;
    /**
     * Per-vehicle direction: 0 uses the left lanes, is drawn turned around and moves down faster
     * than the road; 1 uses the right lanes and moves slower than the road.
     */
    private int[] barHeight;
    /**
     * Per-vehicle lane within its direction, 0 or 1, selecting colorTable[iconX] or colorTable[2 +
     * iconX].
     */
    private int[] iconX;
    /**
     * Per-vehicle drift sign, +1 or -1, added to the vehicle's speed each update while it drifts.
     */
    private int[] iconY;
    /**
     * Three score popup slots share these arrays: position, milliseconds left (250 at start),
     * source (vehicle slot, 1000 for a coin pickup, -1 free) and the value shown.
     */
    private int[] popupX;
    private int[] popupY;
    private int[] dropSpeed;
    private int[] dropLane;
    private int[] dropTimer;
    /**
     * Milliseconds until the coin pickup appears; set by respawnBonus and counted down in the
     * race.
     */
    private int closeTimer;
    /**
     * Value of the coin pickup, 20 to 50 in steps of 5.
     */
    private int eventCount;
    /**
     * Left steering key held.
     */
    private boolean leftPressed;
    /**
     * Right steering key held.
     */
    private boolean rightPressed;
    /**
     * Left glide latch: set by a left press or release and cleared when steerSpeed reaches 0, so
     * the car keeps sliding left after the key is let go.
     */
    private boolean isLoaded;
    /**
     * Down key held; in the race it brakes.
     */
    private boolean downHeld;
    private boolean accelerating;
    private boolean boosting;
    /**
     * Shop is sliding to the previous item.
     */
    private boolean isDirty;
    /**
     * Shop is sliding to the next item.
     */
    private boolean isFinished;
    /**
     * Per-vehicle lane change in progress toward barWidth.
     */
    private boolean[] enemyLeftTouch;
    /**
     * Per-vehicle speed drift in progress.
     */
    private boolean[] drifting;
    /**
     * Per-vehicle near miss already scored, so each vehicle scores at most once.
     */
    private boolean[] enemyAlerted;
    /**
     * Busy flag: set while resources load, while the one-time layout runs and while a text page
     * wraps; update does nothing while it is set, so these steps cannot start twice.
     */
    private boolean isMuted;
    private boolean inMenu;
    /**
     * Set by a frontal hit: steering stops, the car is carried off the bottom and the results
     * follow.
     */
    private boolean airborne;
    /**
     * Key-hint mode: on at start and after the one-time layout, off on entering a race. It changes
     * step sizes and what the press and release handlers do.
     */
    private boolean animating;
    /**
     * Key hint digit is visible.
     */
    private boolean actionPending;
    /**
     * The key-hint run has reached its closing message; once set, the next shop entry turns
     * key-hint mode off.
     */
    private boolean hasFireAction;
    /**
     * A transition is pending: handleAction sets it and updateState clears it.
     */
    private boolean blockInput;
    /**
     * Right glide latch, the mirror of isLoaded.
     */
    private boolean hasFocus;
    /**
     * Header strip should slide in to headerPadding; while set it also holds race motion and
     * pending transitions.
     */
    private boolean defeat;
    /**
     * Header strip should slide out to minus its height; it holds race motion and transitions in
     * the same way.
     */
    private boolean isAnimating;
    /**
     * Left soft key should slide in.
     */
    private boolean flashA;
    /**
     * Left soft key should slide out.
     */
    private boolean flashARecover;
    /**
     * Right soft key should slide in.
     */
    private boolean flashB;
    /**
     * Right soft key should slide out.
     */
    private boolean flashBRecover;
    private boolean idle;
    /**
     * Localised labels, loaded from text group 0 on entering state (0, 4).
     */
    private String labelPlay;
    private String labelStart;
    private String headerText;
    private String hintText;
    private String errorText;
    private String labelHelp;
    private String labelOptions;
    private String bonusText;
    private String fileName;
    private String imagePath;
    private String attackLabel;
    private String defenseLabel;
    private String buttonText;
    private String bonusLabel;
    private String helpText;
    private String dialogLabel;
    private String keyText;
    private String labelCancel;
    private String labelConfirm;
    private String dialogTitle;
    /**
     * Main menu labels in row order; [2] is the sound label.
     */
    private String[] itemLabels;
    /**
     * Pause menu labels; [0] is the sound label.
     */
    private String[] menuItemsB;
    /**
     * Milliseconds since the hint sequence finished, before the closing phase starts.
     */
    private int pendingCount;
    /**
     * All three hint keys have been pressed and released in order.
     */
    private boolean finished;
    /**
     * Menu rows are sliding up into place; confirm and cursor keys wait until it clears.
     */
    private boolean hidden;
    /**
     * Pixels a sliding row rises per update, half a button height.
     */
    private int pageCount;
    /**
     * Start y of sliding rows: the lowest row's resting y.
     */
    private int pageIndex;
    /**
     * Resting y of the four main menu rows, kept because sliding overwrites the rects.
     */
    private int[] firstFrames;
    /**
     * Resting y of the three pause menu rows.
     */
    private int[] secondFrames;
    /**
     * Milliseconds a strong steering lean has lasted.
     */
    private int cursorTicks;
    /**
     * Type of the last spawned vehicle, excluded from the next spawn.
     */
    private int lastIndex;
    /**
     * Gap multiplier of the last spawn, excluded from the next spawn.
     */
    private int lastCount;
    private int[] firstCounts;
    private int[] secondCounts;
    /**
     * Scratch rect reused for the near-miss zone of each vehicle.
     */
    private Rect ghost;
    private int queuedTier;
    private int idleTimer;
    private int labelX;
    private int cooldownTime;
    /**
     * Results choice: 0 none yet, 1 shop, 2 race again.
     */
    private int exitKind;
    /**
     * Results panel is sliding down before the chosen action runs.
     */
    private boolean exiting;
    /**
     * Scratch rect for the framed area, kept across calls and updated in place.
     */
    private Rect closeButton;
    /**
     * Step of the coin counters, set by setRowsPerPage.
     */
    private int bestScore;
    /**
     * Number of swings during a price shake, and milliseconds of the pause between shakes.
     */
    private int blinkTimer;
    /**
     * Current price shake offset.
     */
    private int attemptCount;
    /**
     * Direction of the price shake.
     */
    private int blinkDirection;
    /**
     * Price shake step, set on the first shop update from the coin width.
     */
    private int blinkStep;
    /**
     * A price shake is running.
     */
    private boolean blinking;
    private int counter;
    private int scrollStep;
    private int steerOffset;
    private int dwCounter;
    private int shakeTimer;
    // how many vehicles in a row came on the same side, per direction
    private int[] sideRepeatCounts;
    // side of the last spawned vehicle, per direction
    private int[] lastSides;
	/**
	 * Number of traffic slots tested by collisions and drawing; every per-vehicle array has three
	 * entries.
	 */
	private static final int LANE_COUNT = 3;
	/**
	 * Near-miss points for a direction-1 vehicle.
	 */
	private static final int SCORE_POP = 20;
	/**
	 * Near-miss points for a direction-0 vehicle.
	 */
	private static final int SCORE_BELL = 40;
	/**
	 * Dialogs with this many lines or more are drawn a quarter font height higher.
	 */
	private static final int TEXT_BREAK_THRESHOLD = 4;
    /**
     * Marks a sound toggle: update then ends the transition without changing state.
     */
    private boolean transitionFinished;
    /**
     * Updates to wait after handleAction before the transition may run: 1 in state 0, 5 otherwise.
     */
    private int actionDelay;
    /**
     * Glide counter set on a steering release to speed / 20.
     */
    private int slowdownTimer;
    /**
     * The run has ended and the results sequence has started; set once per run.
     */
    private boolean showingResults;
    private boolean moved;

  private Sprite lockSprite;

  /**
   * Counts updates so that the grid cell wiggle moves every second update.
   */
  private int bobTick;

  /**
   * Text page scroll in pixels, 0 to damageDealt.
   */
  private int scrollY;

  /**
   * Road tiles per copy: enough to cover the screen plus one.
   */
  private int roadTileCount;

  /**
   * Height of one road copy.
   */
  private int roadLoopHeight;

  /**
   * y offset of the first road copy.
   */
  private int roadOffsetA;

  /**
   * y offset of the second road copy, one loop above the first.
   */
  private int roadOffsetB;

  /**
   * Shop slide step, an eighth of the screen width, set on first use.
   */
  private int shopSlideStep;

  /**
   * Current sideways speed of the car in the race.
   */
  private int steerSpeed;

  /**
   * Slide step of the soft keys, the header strip and the results panel.
   */
  private int slideSpeed;

  /**
   * While set, acceleration waits until slowdownTimer runs out.
   */
  private boolean slowingDown;
    /**
     * Six-frame sprite of the language grid, one frame per cell.
     */
    private Sprite titleSprite;
    private boolean panelHidden;
    private boolean trackHidden;
    /**
     * Closing message of the key-hint run.
     */
    private String messageText;
    /**
     * x of the race track image, cached on first paint.
     */
    private int trackX;
    /**
     * Height of a track tile, cached on first paint; 0 makes paint recompute both values.
     */
    private int trackTileHeight;
    private int labelY;
    private int priceOffsetX;

    /**
     * Handles one key press by screenState and subState; screens not listed ignore keys. Key codes
     * 50, 52, 53, 54 and 56 are the Canvas number keys 2, 4, 5, 6 and 8, accepted beside the
     * KeyInput actions. Most branches end in handleAction, which does nothing while a transition
     * is pending, so keys pressed during a slide are dropped.
     */
    public void handleKeyPress(int key) {
        switch(screenState) {
            case 0:
                switch(subState) {
                    // A press on the logo only shortens the wait; a wait already at or below 100
                    // ms is left as it is.
                    case 2:
                        if(delay <= 100){
                            break;
                        }
                        delay = 100;
                        break;
                    // The language grid ignores keys until every cell has been revealed.
                    case 3:
                        if(animPhase != animTarget) {
                            break;
                        }
                        // Confirm goes to the sound question (0, 4), whose entry in updateState
                        // applies the language under the cursor.
                        if(KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                            handleAction(0, 4, false);
                            break;
                        }
                        // Up, down, left and right, or the 2, 8, 4 and 6 keys, move the cursor on
                        // the grid.
                        if(KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
                            moveSelection(0);
                            break;
                        }
                        if(KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
                            moveSelection(1);
                            break;
                        }
                        if(KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                            moveSelection(2);
                            break;
                        }
                        if(!KeyInput.isAction(4) && !KeyInput.isKeyDown(54)) {
                            break;
                        }
                        moveSelection(3);
                        break;
                    // Sound question: the left soft key turns sound on, the right one off, and
                    // both continue to the main menu.
                    case 4:
                        if(KeyInput.isLeftSoftKey(key)) {
                            enableOptions();
                            handleAction(1, 0, false);
                            break;
                        }
                        if(KeyInput.isRightSoftKey(key)) {
                            disableOptions();
                            handleAction(1, 0, false);
                            break;
                        }
                        break;
                }
                break;
            case 1:
                switch(subState) {
                    // Main menu. The right soft key opens the quit dialog (1, 3). Confirm acts on
                    // the highlighted row once the rows have settled: 0 the scrolling text page, 1
                    // the name and version page, 2 a sound toggle in place, 3 the shop.
                    case 0:
                        if(KeyInput.isRightSoftKey(key)) {
                            handleAction(1, 3, false);
                            return;
                        }
                        if(!hidden && (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53))) {
                            switch(menuIndex) {
                                case 0:
                                    handleAction(1, 1, false);
                                    return;
                                case 1:
                                    handleAction(1, 2, false);
                                    return;
                                case 2:
                                    handleAction(-1, -1, true);
                                    return;
                                case 3:
                                    handleAction(1, 4, false);
                                    return;
                            }
                            return;
                        }
                        // Up (action 1 or the 2 key) and down (action 2 or the 8 key) move the
                        // highlight; moveCursor wraps at both ends.
                        if(!KeyInput.isAction(1) && !KeyInput.isKeyDown(50)) {
                            if(KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
                                moveCursor(1);
                                return;
                            }
                            return;
                        }
                        moveCursor(0);
                        return;
                    // The scrolling text page and the name page only lead back to the menu.
                    case 1:
                        if(KeyInput.isRightSoftKey(key)) {
                            handleAction(1, 0, false);
                            return;
                        }
                        break;
                    case 2:
                        if(KeyInput.isRightSoftKey(key)) {
                            handleAction(1, 0, false);
                            return;
                        }
                        break;
                    // Quit dialog: the left soft key leaves through MidletHolder.exit, the right
                    // one returns to the main menu.
                    case 3:
                        if(KeyInput.isRightSoftKey(key)) {
                            handleAction(1, 0, false);
                            return;
                        }
                        if(KeyInput.isLeftSoftKey(key)) {
                            MidletHolder.exit();
                            return;
                        }
                        break;
                    // Shop: back, buy or select, and browsing on the current tab.
                    case 4:
                        if(KeyInput.isRightSoftKey(key)) {
                            // On the first list, back leaves the shop. On the other list it clears
                            // nextShopTab and re-enters 1/4.
                            if(shopTab == 0) {
                                handleAction(1, 0, false);
                            } else {
                                nextShopTab = 0;
                                handleAction(1, 4, false);
                            }
                            return;
                        }
                        // ignore input while the shop list is scrolling
                        if(isDirty || isFinished) {
                            return;
                        }
                        if(KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                            if(shopTab == 0) {
                                // An owned entry on the first list is not bought again. It sets
                                // nextShopTab to 1 and re-enters the shop state.
                                if(Flags.ownedVehicles[vehicleIndex]) {
                                    nextShopTab = 1;
                                    handleAction(1, 4, false);
                                    return;
                                }
                                // Buying needs both the shown balance and the stored Flags.coins
                                // to cover the price. setRowsPerPage makes the shown balance count
                                // down in about 16 updates: price 300 gives a step of 19 + 1 = 20,
                                // so 15 updates.
                                if(cachedGold >= Constants.vehiclePrices[vehicleIndex]) {
                                    if(Flags.coins >= Constants.vehiclePrices[vehicleIndex]) {
                                        Flags.coins -= Constants.vehiclePrices[vehicleIndex];
                                        setRowsPerPage(Constants.vehiclePrices[vehicleIndex]);
                                        // Buying sets this entry's bestDistances to -1 along with
                                        // marking it owned, and the purchase is saved at once.
                                        Flags.bestDistances[vehicleIndex] = -1;
                                        Flags.ownedVehicles[vehicleIndex] = true;
                                        Flags.save();
                                    }
                                    return;
                                }
                            } else {
                                // An owned road starts a run: relayout(false) lays out track and
                                // traffic and resets the run, then the key-hint run (2, 4) follows
                                // while key-hint mode is still on, otherwise the race (2, 0).
                                if(Flags.ownedStages[stageIndex]) {
                                    relayout(false);
                                    if(animating) {
                                        handleAction(2, 4, false);
                                        return;
                                    }
                                    handleAction(2, 0, false);
                                    return;
                                }
                                // Buying a road takes the same two balance checks as buying a car,
                                // and is saved at once.
                                if(cachedGold >= Constants.stagePrices[stageIndex]) {
                                    if(Flags.coins >= Constants.stagePrices[stageIndex]) {
                                        Flags.coins -= Constants.stagePrices[stageIndex];
                                        setRowsPerPage(Constants.stagePrices[stageIndex]);
                                        Flags.ownedStages[stageIndex] = true;
                                        Flags.save();
                                    }
                                    return;
                                }
                            }
                            return;
                        } else {
                            // Left and right only start a slide; update changes the index once the
                            // slide has crossed the screen, and resetScroll restarts the price
                            // shake for the new item. Nothing happens at the first or last item.
                            if(KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                                if(isDirty || isFinished) {
                                    return;
                                }
                                if(shopTab == 0) {
                                    if(vehicleIndex <= 0) {
                                        return;
                                    }
                                    shopSlideOffset = 0;
                                    isDirty = true;
                                } else {
                                    if(stageIndex <= 0) {
                                        return;
                                    }
                                    shopSlideOffset = 0;
                                    isDirty = true;
                                }
                                resetScroll();
                                return;
                            }
                            if(KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
                                if(isDirty || isFinished) {
                                    return;
                                }
                                if(shopTab == 0) {
                                    // Three cars (0 to 2) and four roads (0 to 3) can be browsed.
                                    if(vehicleIndex >= 2) {
                                        return;
                                    }
                                    shopSlideOffset = 0;
                                    isFinished = true;
                                } else {
                                    if(stageIndex >= 3) {
                                        return;
                                    }
                                    shopSlideOffset = 0;
                                    isFinished = true;
                                }
                                resetScroll();
                            }
                            return;
                        }
                }
                break;
            case 2: 
                switch(subState) {
                    // Race: keys are ignored after a frontal hit. The right soft key pauses with
                    // the resume row (2) highlighted.
                    case 0:
                        if(airborne || inMenu) {
                            break;
                        }
                        if(KeyInput.isRightSoftKey(key)) {
                            if (!inMenu) {
                                menuIndex = 2;
                                resetInput();
                                handleAction(2, 2, false);
                                SoftLabels.clear();
                                SoftLabels.set(0, -1);
                            }
                            break;
                        }
                        // Steering keys act only while carRect rests on groundY.
                        if(carRect.y != groundY)
                            break;
                        // Brake, left and right are tested one after another, so a single press
                        // event can start more than one of them.
                        if(KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
                            handleFirePress();
                        }
                        if(KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                            handleLeftPress();
                        }
                        if(KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
                            handleRightPress();
                            break;
                        }
                        break;
                    // Results: confirm during the count jumps every counter and the column slide
                    // to its end and sets stage 6, so only the panel rise is left.
                    case 1:
                        if(animStep < 6) {
                            // skip the count-up and show the final values at once
                            if(KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                                animStep = 6;
                                if(animScore != score)
                                    animScore = score;
                                if(bonusValue != bonusTarget)
                                    bonusValue = bonusTarget;
                                if(hitCount2 != cameraY)
                                    hitCount2 = cameraY;
                                if(cameraY > 0) {
                                        if(columnOffsets[1] != columnOffsets[0] || columnOffsets[2] != columnOffsets[0]) {
                                            columnOffsets[1] = columnOffsets[0];
                                            columnOffsets[2] = columnOffsets[0];
                                        }
                                    }
                                if(altMax != altMin)
                                    altMax = altMin;
                                if(cachedGold != Flags.coins)
                                    cachedGold = Flags.coins;
                            }
                            break;
                        }
                        // When blockInput is set, the finished results page ignores keys.
                        if(blockInput)
                            break;
                        // After the count, the right soft key asks for the shop and confirm for
                        // another run; requestState only records the choice and update carries it
                        // out once the panel has slid down.
                        if(KeyInput.isRightSoftKey(key)) {
                            requestState(1);
                            break;
                        }
                        if(KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                            requestState(2);
                        }
                        break;
                    // Pause menu: row 0 toggles sound, row 1 opens the leave dialog (2, 3), row 2
                    // resumes the race.
                    case 2:
                        if(!hidden && (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53))) {
                            switch(menuIndex) {
                                case 0:
                                    handleAction(-1, -1, true);
                                    break;
                                case 1:
                                    handleAction(2, 3, false);
                                    break;
                                // Resuming clears held keys first, so no steering carries over
                                // from before the pause.
                                case 2:
                                    resetInput();
                                    handleAction(2, 0, false);
                                    SoftLabels.clear();
                                    SoftLabels.set(SoftLabels.game, -1);
                                    break;
                            }
                            break;
                        }
                        if(KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
                            moveCursor(0);
                            break;
                        }
                        if(!KeyInput.isAction(2) && !KeyInput.isKeyDown(56)) {
                            break;
                        }
                        moveCursor(1);
                        break;
                    // Leave dialog: the right soft key returns to the pause menu, the left one
                    // goes to the main menu with the shop row (3) highlighted.
                    case 3:
                        if(KeyInput.isRightSoftKey(key)) {
                            handleAction(2, 2, false);
                            break;
                        }
                        if(KeyInput.isLeftSoftKey(key)) {
                            menuIndex = 3;
                            handleAction(1, 0, false);
                            break;
                        }
                        break;
                    // Key-hint run: the right soft key leaves for the shop until the closing phase
                    // starts; in that phase any key cuts its wait to 100 ms. Otherwise the 8, 4
                    // and 6 keys start brake, left and right.
                    case 4:
                        if(!hasFireAction && KeyInput.isRightSoftKey(key)) {
                            handleAction(1, 4, false);
                            break;
                        }
                        if(hasFireAction) {
                            if(cooldownMs <= 100) {
                                break;
                            }
                            cooldownMs = 100;
                            break;
                        }
                        if(KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
                            handleFirePress();
                        }
                        if(KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                            handleLeftPress();
                        }
                        if(!KeyInput.isAction(4) && !KeyInput.isKeyDown(54)) {
                            break;
                        }
                        handleRightPress();
                        break;
                }
                break;
        }

    }

    /**
     * Handles a release only in the race and the key-hint run. The two-argument isAction tests the
     * released key, and each release handler runs only if its key was seen as held, so a press
     * lost during a transition causes no release.
     */
    public void handleKeyRelease(int i) {
        if(screenState == 2 && subState == 4) {
            if((KeyInput.isAction(3, i) || i == 52) && leftPressed)
                handleLeftRelease();
            if((KeyInput.isAction(4, i) || i == 54) && rightPressed)
                handleRightRelease();
            if((KeyInput.isAction(2, i) || i == 56) && downHeld)
                handleFireRelease();
        }
        // After a frontal hit in the race, any release clears all held keys and glide latches
        // instead of steering.
        if(screenState == 2 && subState == 0) {
            if(airborne || inMenu) {
                if(leftPressed || isLoaded) {
                    leftPressed = false;
                    isLoaded = false;
                }
                if(rightPressed || hasFocus) {
                    rightPressed = false;
                    hasFocus = false;
                }
                if(downHeld) {
                    downHeld = false;
                }
            }
            else{
                if((KeyInput.isAction(3, i) || i == 52) && leftPressed)
                    handleLeftRelease();
                if((KeyInput.isAction(4, i) || i == 54) && rightPressed)
                    handleRightRelease();
                if((KeyInput.isAction(2, i) || i == 56) && downHeld)
                    handleFireRelease();
            }
        }
    }

    /**
     * Reloads the saved flags and restarts from (0, 0), where the next update loads resources and
     * lays out the start-up screens again.
     */
    public void resetState(){
        Flags.load();
        screenState = 0;
        subState = 0;
    }

    /**
     * Called by update while the canvas is busy; held keys are dropped every time. Outside state 0
     * the soft key labels are cleared, and a race still running (not crashed, not in key-hint
     * mode) is paused at once through updateState, so the pause menu appears without the slide-out
     * that handleAction would wait for.
     */
    public void suspend() {
        KeyInput.reset();
        leftPressed = false;
        isLoaded = false;
        rightPressed = false;
        hasFocus = false;
        downHeld = false;
        boosting = false;
        if(screenState == 0) {
            return;
        }
        SoftLabels.clear();
        idle = true;
        if(screenState == 2) {
            if(subState == 0
                    && !animating && !airborne && !inMenu) {
                menuIndex = 2;
                nextState = screenState;
                nextSubState = 2;
                updateState();
                resetRows();
                buildMessage();
                resetInput();
            }
        }
    }

    /**
     * Drops keys held before the pause and restores the soft key labels: the race and the results
     * have their own sets, every other screen outside state 0 the default set.
     */
    public void resume() {
        KeyInput.reset();
        leftPressed = false;
        isLoaded = false;
        rightPressed = false;
        hasFocus = false;
        downHeld = false;
        boosting = false;
        if(screenState != 0) {
            SoftLabels.clear();
            if(screenState != 2 || (subState != 0 && subState != 1)) {
                SoftLabels.set(0, -1);
            } else if(subState == 0) {
                SoftLabels.set(SoftLabels.game, -1);
            } else if(subState == 1) {
                SoftLabels.set(SoftLabels.results, -1);
            }
            idle = true;
            if(screenState == 2) {
                if(subState == 0)
                 {
                    idle = false;
                }
            }
            resetInput();
        }
    }

    /**
     * Only allocates arrays and sets start values. Fonts, images and sprites load in the first
     * update in (0, 0), which replaces several of these arrays, and layout happens in (0, 1).
     * sideRepeatCounts and lastSides stay null until relayout calls initLanes, which must run
     * before any respawnVehicle.
     */
    public GameScreen(GameCanvas canvas) {
        int[] colors = {16350764, 16706723, 11275555, 4338478};
        this.frames = new Image[4];
        this.vehicleImages = new Image[3];
        this.bgImages = new Image[4];
        this.animSprites = new Sprite[3];
        this.effectSprites = new Sprite[7];
        this.arrowRects = new Rect[2];
        this.shopArrowRects = new Rect[2];
        this.bottomArrowRects = new Rect[2];
        this.cards = new Rect[3];
        this.menuIndex = 0;
        this.cursor = 0;
        this.lineCount = 0;
        this.score = 0;
        this.posX = 0;
        this.animScore = 0;
        this.posY = 0;
        this.cachedGold = 0;
        this.bonusTarget = 0;
        this.bonusValue = 0;
        this.cameraY = 0;
        this.hitCount2 = 0;
        this.altMin = 0;
        this.altMax = 0;
        this.columnOffsets = new int[3];
        this.bonusA = 0;
        this.idleTicks = 0;
        this.scrollStep = 1;
        this.groundY = 0;
        this.nextState = 0;
        this.nextSubState = 0;
        this.nextShopTab = 0;
        this.bounceStep = 1;
        this.bounceDir = 1;
        this.headerY = 0;
        this.cursorY2 = 0;
        this.headerPadding = 0;
        this.bounceOffset = 0;
        this.animPhase = -1;
        this.animTarget = 0;
        this.endTick = 0;
        this.flashCountB = 0;
        this.flashMax = 0;
        this.animStep = 0;
        this.animTimer = 0;
        this.dialogOffset = 0;
        this.textOffset = 0;
        this.damageDealt = 0;
        this.activeImageIndex = 0;
        this.frameIndex = 0;
        this.effectId = 0;
        this.animDelay = 0;
        this.boostTimer = 0;
        this.boostLevel = 0;
        this.colorTable = new int[4];
        this.activeSpriteIndex = 0;
        this.vehicleIndex = 0;
        this.levelIndex = 0;
        this.stageIndex = 0;
        this.comboCount = 0;
        this.shopTab = 0;
        this.shopSlideOffset = 0;
        this.friction = 0;
        this.speed = 0;
        this.energyBar = 0;
        this.steerOffset = 0;
        this.centerX = 0;
        this.hitTimer = 0;
        this.bufferSize = 0;
        this.bufferOffset = 0;
        this.bonusTimer = 0;
        this.comboTimer = 0;
        this.alphaValue = 0;
        this.bottomMargin = 0;
        this.chargeTimer = 0;
        this.labelX = 0;
        this.cooldowns = new int[4];
        this.scrollSpeed = 0;
        this.playerX = 0;
        this.scrollMin = 0;
        this.scrollMax = 0;
        this.fieldY = 0;
        this.charSpacing = 0;
        this.padding = 0;
        this.textWidths = new int[2];
        this.textHeights = new int[6];
        this.actionTimer = 0;
        // No hint key is expected until relayout sets the first one.
        this.actionType = -1;
        this.cooldownMs = 0;
        this.checksum = 0;
        this.barX = new int[3];
        this.barY = new int[3];
        this.barWidth = new int[3];
        this.barHeight = new int[3];
        this.iconX = new int[3];
        this.iconY = new int[3];
        this.popupX = new int[3];
        this.popupY = new int[3];
        this.dropSpeed = new int[3];
        this.dropLane = new int[3];
        this.dropTimer = new int[3];
        this.closeTimer = 0;
        this.eventCount = 0;
        this.leftPressed = false;
        this.rightPressed = false;
        this.isLoaded = false;
        this.hasFocus = false;
        this.downHeld = false;
        this.boosting = false;
        this.isDirty = false;
        this.isFinished = false;
        this.enemyLeftTouch = new boolean[3];
        this.drifting = new boolean[3];
        this.enemyAlerted = new boolean[3];
        this.isMuted = false;
        this.inMenu = false;
        this.airborne = false;
        // Key-hint mode is on from the start, so the first road entered plays the key-hint run.
        this.animating = true;
        this.actionPending = false;
        this.hasFireAction = false;
        this.blockInput = false;
        this.defeat = false;
        this.isAnimating = false;
        this.flashA = false;
        this.flashARecover = false;
        this.flashB = false;
        this.flashBRecover = false;
        this.accelerating = false;
        this.idle = true;
        this.pendingCount = 0;
        this.finished = false;
        this.hidden = false;
        this.pageCount = 0;
        this.cursorTicks = 0;
        this.firstFrames = new int[4];
        this.secondFrames = new int[3];
        this.queuedTier = 0;
        this.lastIndex = -1;
        this.lastCount = -1;
        this.firstCounts = new int[2];
        this.secondCounts = new int[2];
        this.ghost = new Rect(0, 0, 0, 0);
        this.idleTimer = 0;
        this.cooldownTime = 0;
        this.exitKind = 0;
        this.bestScore = 0;
        this.blinkTimer = 0;
        this.exiting = false;
        this.closeButton = null;
        this.attemptCount = 0;
        this.blinkDirection = 0;
        this.blinkStep = 0;
        this.dwCounter = 0;
        this.shakeTimer = 0;
        this.blinking = false;
        this.counter = 0;
        this.canvas = canvas;
    }

    /**
     * Turns an acceleration into a per-update speed gain: amount / divisor, with divisor 5 in
     * key-hint mode and 10 otherwise, then doubled. Amounts below the divisor pile up in
     * energyBar, which pays one step each time it reaches the divisor. Example in a race:
     * acceleration 6 returns 0 and leaves energyBar 6; the next call makes 12, pays one step,
     * leaves 2 and returns 2.
     */
    private int computeStepCount(int amount) {
        int divisor = this.animating ? 5 : 10;
        int steps = amount / divisor;
        if(steps < 1) {
            this.energyBar += amount;
        }

        if(this.energyBar >= divisor) {
            this.energyBar -= divisor;
            ++steps;
        }

        return steps <<= 1;
    }

    /**
     * Pixels the road moves per update: speed / 16 + 1, scaled by screen width over 320 in tenths,
     * at least 1. Outside key-hint mode and before a crash, smaller car indexes add more (3, 2,
     * 1). Example: speed 160 on a 240-wide screen gives 11 * 7 / 10 = 7, plus 3 for car 0 gives
     * 10.
     */
    private int computeMoveDelta(int value) {
        int delta = (value >> 4) + 1;
        delta = delta * (GameCanvas.width * 10 / 320) / 10;
        if(delta < 1) {
            delta = 1;
        }

        // The car bonus applies only while racing, so the same speed scrolls the road faster for
        // car 0 than for car 2.
        if(!this.animating && !this.airborne && !this.inMenu) {
            if(this.activeSpriteIndex == 0) {
                delta += 3;
            } else if(this.activeSpriteIndex == 1) {
                delta += 2;
            } else if(this.activeSpriteIndex == 2) {
                ++delta;
            }
        }

        if(delta < 1) {
            delta = 1;
        }

        return delta;
    }

    /**
     * Same scaling as computeMoveDelta without the car bonus; in key-hint mode the base is value /
     * 16 - value / 64 with no +1. It caps the steering speed. Example: 50 in key-hint mode on a
     * 320-wide screen gives 3 - 0 = 3.
     */
    private int computeScrollDelta(int value) {
        int delta;
        if(this.animating) {
            delta = (value >> 4) - (value >> 6);
            delta = delta * (GameCanvas.width * 10 / 320) / 10;
        } else {
            delta = (value >> 4) + 1;
            delta = delta * (GameCanvas.width * 10 / 320) / 10;
        }

        if(delta < 1) {
            delta = 1;
        }

        return delta;
    }

    /**
     * Sideways step used to drift the car back into its band: value / 32, at least 1. Example:
     * speed 100 gives 3.
     */
    private static int computeCoarseStep(int value) {
        int step = value >> 5;
        if(step < 1) {
            step = 1;
        }

        return step;
    }

    /**
     * Steering acceleration on a side press: the scroll delta divided by the divisor and halved,
     * at least 1. Example: speed 200 on a 320-wide screen with divisor 3 gives 13 / 3 = 4, halved
     * 2.
     */
    private int computeHalfStep(int value, int divisor) {
        value = this.computeScrollDelta(value);
        value = value / divisor >> 1;
        if(value < 1) {
            value = 1;
        }

        return value;
    }

    /**
     * Steering deceleration after a release: half of the divided scroll delta, less a sixteenth of
     * it from speed 100 and an eighth below 100, at least 1. Example: speed 120, divisor 1, 320
     * wide: delta 8, 4 - 0 = 4.
     */
    private int computeReducedStep(int value, int divisor) {
        int delta = this.computeScrollDelta(value);
        int step;
        if(this.speed >= 200) {
            step = delta / divisor >> 1;
        } else if(this.speed >= 100) {
            step = (delta / divisor >> 1) - (delta / divisor >> 4);
        } else {
            step = (delta / divisor >> 1) - (delta / divisor >> 3);
        }

        if(step < 1) {
            step = 1;
        }

        return step;
    }

    /**
     * Lane change speed of a vehicle: its speed / 16, at least 1, so faster vehicles change lanes
     * faster.
     */
    private static int computeTileStep(int value) {
        int step = value >> 4;
        if(step < 1) {
            step = 1;
        }

        return step;
    }

    /**
     * One update of the key-hint run (2, 4): the car glides between scrollMin and scrollMax, the
     * road tiles scroll, the hint for the expected key blinks, and after the sequence a timed
     * message leads into the race.
     */
    private void updateAnimation(long elapsed) {
        // horizontal movement while exactly one side key is held
        if(this.leftPressed && !this.rightPressed) {
            if(this.playerX > this.scrollMin) {
                this.playerX -= this.computeScrollDelta(this.scrollSpeed);
                if(this.playerX < this.scrollMin) {
                    this.playerX = this.scrollMin;
                }
            }
        } else if(this.rightPressed && !this.leftPressed && this.playerX < this.scrollMax) {
            this.playerX += this.computeScrollDelta(this.scrollSpeed);
            if(this.playerX > this.scrollMax) {
                this.playerX = this.scrollMax;
            }
        }

        // steerOffset rises to a cap of one scroll delta while exactly one side is held and falls
        // to 0 otherwise; because the cap equals the step, it jumps between 0 and the cap within
        // one update.
        if(this.leftPressed && !this.rightPressed || this.rightPressed && !this.leftPressed) {
            this.steerOffset += this.computeScrollDelta(this.scrollSpeed);
            if(this.steerOffset >= this.computeScrollDelta(this.scrollSpeed)) {
                this.steerOffset = this.computeScrollDelta(this.scrollSpeed);
            }
        } else {
            this.steerOffset -= this.computeScrollDelta(this.scrollSpeed);
            if(this.steerOffset <= 0) {
                this.steerOffset = 0;
            }
        }

        // brake while down is held, otherwise accelerate up to the top speed
        if(!this.hasFireAction) {
            // Brake and acceleration take the first entries of the Constants tables whatever car
            // is chosen; braking removes 8 per update and stops at 20.
            if(this.downHeld) {
                if(this.scrollSpeed > 20) {
                    this.scrollSpeed -= Constants.brakeRates[0] << 1;
                    if(this.scrollSpeed < 20) {
                        this.scrollSpeed = 20;
                    }
                }
            } else if(this.scrollSpeed < Constants.maxSpeeds[0]) {
                this.scrollSpeed += this.computeStepCount(Constants.accelerations[0]);
                if(this.scrollSpeed > Constants.maxSpeeds[0]) {
                    this.scrollSpeed = Constants.maxSpeeds[0];
                }
            }
        }

        // Each of the six tiles moves down by the move delta; a tile that passes the bottom of the
        // strip (fieldY plus half of charSpacing) jumps up six tile heights, so the tiles cycle as
        // one loop.
        for(int i = 0; i < 6; ++i) {
            textHeights[i] += this.computeMoveDelta(this.scrollSpeed);

            if(textHeights[i] > this.fieldY + (this.charSpacing >> 1)) {
                textHeights[i] -= this.tileImage.getHeight() * 6;
            }
        }

        // The blink timer runs unless the key the run expects is held, so holding it freezes the
        // hint. The digit shows for 375 ms and hides for 125 ms.
        if((this.actionType != 0 || !this.leftPressed) && (this.actionType != 1 || !this.rightPressed) && (this.actionType != 2 || !this.downHeld)) {
            this.actionTimer = (int)(this.actionTimer + elapsed);
            if(this.actionPending) {
                if(this.actionTimer >= 375) {
                    this.actionTimer -= 375;
                    this.actionPending = false;
                }
            } else if(this.actionTimer >= 125) {
                this.actionTimer -= 125;
                this.actionPending = true;
            }
        }

        // After the sequence, pendingCount waits 150 ms before cooldownMs is set to 125 ms.
        if(!this.hasFireAction) {
            if(this.cooldownMs <= 0 && this.finished) {
                this.pendingCount = (int)(this.pendingCount + elapsed);
                if(this.pendingCount >= 150) {
                    this.hasFireAction = false;
                    this.cooldownMs = 125;
                }
            }

            // When those 125 ms run out, the closing phase starts: its message lasts 1875 ms and
            // the soft keys slide out.
            if(this.cooldownMs > 0) {
                this.cooldownMs = (int)(this.cooldownMs - elapsed);
                if(this.cooldownMs <= 0) {
                    this.cooldownMs = 1875;
                    this.hasFireAction = true;
                    this.updateRowFlags();
                }
            }
        } else if(this.cooldownMs > 0) {
            // In the closing phase, when its time runs out all held keys and latches are cleared
            // and the race (2, 0) begins.
            this.cooldownMs = (int)(this.cooldownMs - elapsed);
            if(this.cooldownMs <= 0) {
                this.leftPressed = false;
                this.isLoaded = false;
                this.rightPressed = false;
                this.hasFocus = false;
                this.downHeld = false;
                this.boosting = false;
                this.handleAction(2, 0, false);
            }
        }
        // The lean frame follows steerOffset, the car's sideways movement of this update.
        this.updateSteering(elapsed, this.steerOffset);
    }
	
	// Picks the frame from the drag distance: 0 idle, 1-2 for the left inputs, 3-4 for the right ones,
	// the higher value once the input was held for 60 ticks.
	private void updateSteering(long elapsed, int distance) {
	    int step;
	    int minDistance;
	    int fastDistance;

	    // A distance of 0 means no sideways movement: straight frame, and the hold time starts
	    // again.
	    if (distance == 0) {
	        if (cursorTicks != 0L) {
	            cursorTicks = 0;
	        }
	        this.frameIndex = 0;
	        return;
	    } else {
	        // Thresholds depend on the screen class, the car and key-hint mode; larger screens and
	        // faster-steering cars need more distance. Example: 240x320 race with car 1 gives
	        // minimum 2 and strong 14.
	        if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
	            if (animating) {
	                if (activeSpriteIndex == 0) {
	                    minDistance = 2;
	                    fastDistance = 14;
	                } else if (activeSpriteIndex == 1) {
	                    minDistance = 2;
	                    fastDistance = 20;
	                } else {
	                    minDistance = 2;
	                    fastDistance = 28;
	                }
	            } else if (activeSpriteIndex == 0) {
	                minDistance = 4;
	                fastDistance = 20;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 4;
	                fastDistance = 28;
	            } else {
	                minDistance = 4;
	                fastDistance = 38;
	            }
	        } else if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
	            if (animating) {
	                if (activeSpriteIndex == 0) {
	                    minDistance = 1;
	                    fastDistance = 10;
	                } else if (activeSpriteIndex == 1) {
	                    minDistance = 1;
	                    fastDistance = 15;
	                } else {
	                    minDistance = 1;
	                    fastDistance = 21;
	                }
	            } else if (activeSpriteIndex == 0) {
	                minDistance = 3;
	                fastDistance = 15;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 3;
	                fastDistance = 21;
	            } else {
	                minDistance = 3;
	                fastDistance = 28;
	            }
	        } else if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
	            if (animating) {
	                if (activeSpriteIndex == 0) {
	                    minDistance = 1;
	                    fastDistance = 7;
	                } else if (activeSpriteIndex == 1) {
	                    minDistance = 1;
	                    fastDistance = 10;
	                } else {
	                    minDistance = 1;
	                    fastDistance = 14;
	                }
	            } else if (activeSpriteIndex == 0) {
	                minDistance = 2;
	                fastDistance = 10;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 2;
	                fastDistance = 14;
	            } else {
	                minDistance = 2;
	                fastDistance = 19;
	            }
	        } else if (GameCanvas.width >= 176 && GameCanvas.height >= 220) {
	            if (animating) {
	                if (activeSpriteIndex == 0) {
	                    minDistance = 1;
	                    fastDistance = 5;
	                } else if (activeSpriteIndex == 1) {
	                    minDistance = 1;
	                    fastDistance = 7;
	                } else {
	                    minDistance = 1;
	                    fastDistance = 10;
	                }
	            } else if (activeSpriteIndex == 0) {
	                minDistance = 1;
	                fastDistance = 7;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 1;
	                fastDistance = 10;
	            } else {
	                minDistance = 1;
	                fastDistance = 14;
	            }
	        } else if (animating) {
	            if (activeSpriteIndex == 0) {
	                minDistance = 1;
	                fastDistance = 3;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 1;
	                fastDistance = 5;
				} else {
					minDistance = 1;
					fastDistance = 7;
				}
			} else if (activeSpriteIndex == 0) {
				minDistance = 1;
				fastDistance = 5;
			} else if (activeSpriteIndex == 1) {
				minDistance = 1;
				fastDistance = 7;
			} else {
				minDistance = 1;
				fastDistance = 9;
			}
		}

	    // This branch covers everything but a pure left input; with no right key and no brake it
	    // shows the straight frame. The brake counts as a right input here.
	    if (!leftPressed && !isLoaded || rightPressed || downHeld) {
	        if (!rightPressed && !downHeld || leftPressed || isLoaded) {
	            if (cursorTicks != 0L) {
	                cursorTicks = 0;
	            }

	            this.frameIndex = 0;
	            return;
	        }

	        // Past half of fastDistance the right lean is frame 3, turning to frame 4 after 60 ms
	        // of held right key. Example with thresholds 2 and 14: distance 8 held 60 ms gives 4,
	        // distance 5 gives 3, distance 1 gives 0.
	        if (distance > fastDistance >> 1) {
				if (rightPressed) {
					cursorTicks += elapsed;
					if (cursorTicks >= 60L) {
						step = 4;
					} else {
						step = 3;
					}
				} else {
					step = 3;
				}
	        } else {
	            if (distance < minDistance) {
	                if (cursorTicks != 0L) {
	                    cursorTicks = 0;
	                }

	                this.frameIndex = 0;
	                return;
	            }

	            if (cursorTicks != 0L) {
	                cursorTicks = 0;
	            }

	            step = 3;
	        }
	    } else if (distance > fastDistance >> 1) {
	        if (leftPressed) {
				cursorTicks += elapsed;
				if (cursorTicks >= 60L) {
					step = 2;
				} else {
					step = 1;
				}
			} else {
				step = 1;
			}
	    } else {
			if (distance < minDistance) {
				if (cursorTicks != 0L) {
					cursorTicks = 0;
				}

				this.frameIndex = 0;
				return;
			}

			if (cursorTicks != 0L) {
				cursorTicks = 0;
			}

			step = 1;
		}

	    this.frameIndex = step;
	}


	/**
	 * Top speed of a traffic type scaled by screen height over 320 in tenths. Example: type 2 (7)
	 * on a 240-high screen: factor 7, 49 / 10 = 4.
	 */
	private static int ScaleTable(int index) {
	    int factor = GameCanvas.height * 10 / 320;
	    return Constants.scales[index] * factor / 10;
	}

	/**
	 * Lowest speed of a direction-0 vehicle: 2 on a 320-high screen, scaled with height; in inMenu
	 * half the factor.
	 */
	private int getLaneWidth() {
		int factor = GameCanvas.height * 10 / 320;
		return !this.inMenu ? (factor << 1) / 10 : factor * 5 / 10;
	}

	/**
	 * Lowest speed of a direction-1 vehicle: half the height factor, 5 on a 320-high screen.
	 */
	private static int getCardHeight() {
		int factor = GameCanvas.height * 10 / 320;
		return factor * 5 / 10;
	}

	// Moves the vehicles, lets them change lanes and speed, resolves collisions and respawns those that left the road.
	private void updateVehicles() {
		// Nothing moves while the header strip slides or a transition is pending.
		if (!this.defeat && !this.isAnimating && !this.blockInput) {
			for (int index = 0; index < 3; index++) {
				// Empty slots, with barY -1 or no rect yet, are skipped.
				if (this.barY[index] != -1 && this.cards[index] != null) {
					// Before a crash vehicles change lanes, drift and react to each other and the
					// car; after it they only keep moving and stop on contact.
					if (!this.airborne) {
						if (!this.enemyLeftTouch[index]) {
							// A lane change starts with one chance in 200 per update when no drift
							// runs; it switches to the other lane of the vehicle's direction and
							// sets barWidth to that lane's centre.
							if (!this.drifting[index] && RandomUtil.nextIndex(200) == 0) {
								this.enemyLeftTouch[index] = true;
								if (this.barHeight[index] == 0) {
									if (this.iconX[index] == 0) {
										this.iconX[index] = 1;
										this.barWidth[index] = this.colorTable[1];
									} else {
										this.iconX[index] = 0;
										this.barWidth[index] = this.colorTable[0];
									}
								} else if (this.iconX[index] == 0) {
									this.iconX[index] = 1;
									this.barWidth[index] = this.colorTable[3];
								} else {
									this.iconX[index] = 0;
									this.barWidth[index] = this.colorTable[2];
								}
							}
						} else if (this.cards[index].getCenterX() != this.barWidth[index]) {
							if (this.cards[index].getCenterX() < this.barWidth[index]) {
								this.cards[index].x += computeTileStep(this.barX[index]);
								if (this.cards[index].getCenterX() >= this.barWidth[index]) {
									// x comes from barWidth minus half the width; the ±1 step then
									// corrects any remaining difference between the rect's centre
									// and barWidth.
									this.cards[index].x = this.barWidth[index] - (this.cards[index].width >> 1);
									if (this.cards[index].getCenterX() < this.barWidth[index]) {
										this.cards[index].x++;
									} else if (this.cards[index].getCenterX() > this.barWidth[index]) {
										this.cards[index].x--;
									}

									if (this.barHeight[index] == 0) {
										if (this.barWidth[index] == this.colorTable[0]) {
											this.iconX[index] = 0;
										} else if (this.barWidth[index] == this.colorTable[1]) {
											this.iconX[index] = 1;
										}
									} else if (this.barWidth[index] == this.colorTable[2]) {
										this.iconX[index] = 0;
									} else if (this.barWidth[index] == this.colorTable[3]) {
										this.iconX[index] = 1;
									}

									this.enemyLeftTouch[index] = false;
								}
							} else if (this.cards[index].getCenterX() > this.barWidth[index]) {
								this.cards[index].x -= computeTileStep(this.barX[index]);
								if (this.cards[index].getCenterX() <= this.barWidth[index]) {
									this.cards[index].x = this.barWidth[index] - (this.cards[index].width >> 1);
									if (this.cards[index].getCenterX() < this.barWidth[index]) {
										this.cards[index].x++;
									} else if (this.cards[index].getCenterX() > this.barWidth[index]) {
										this.cards[index].x--;
									}

									if (this.barHeight[index] == 0) {
										if (this.barWidth[index] == this.colorTable[0]) {
											this.iconX[index] = 0;
										} else if (this.barWidth[index] == this.colorTable[1]) {
											this.iconX[index] = 1;
										}
									} else if (this.barWidth[index] == this.colorTable[2]) {
										this.iconX[index] = 0;
									} else if (this.barWidth[index] == this.colorTable[3]) {
										this.iconX[index] = 1;
									}

									this.enemyLeftTouch[index] = false;
								}
							}
						}

						// A drift starts with one chance in 50 when no lane change runs; iconY
						// decides whether the speed then rises or falls by 1 per update.
						if (!this.drifting[index]) {
							if (!this.enemyLeftTouch[index] && RandomUtil.nextIndex(50) == 0) {
								this.drifting[index] = true;
								int direction = RandomUtil.nextIndex(2) == 0 ? 1 : -1;
								this.iconY[index] = direction;
							}
						} else {
							// A drift stops at its type's limits: direction 0 between getLaneWidth
							// and ScaleTable - 3, direction 1 between getCardHeight and
							// ScaleTable.
							this.barX[index] += this.iconY[index];
							int maxSpeed = ScaleTable(this.barY[index]);
							int minSpeed = this.getLaneWidth();
							int minOncomingSpeed = getCardHeight();
							// Screens under 240x300 raise the limits: by 1 from 176x200 up, by 2
							// below that, where the direction-0 minimum also rises by 1.
							if (GameCanvas.width < 240 || GameCanvas.height < 300) {
								if (GameCanvas.width >= 176 && GameCanvas.height >= 200) {
									maxSpeed++;
									minOncomingSpeed++;
								} else {
									maxSpeed += 2;
									minSpeed++;
									minOncomingSpeed += 2;
								}
							}

							if (this.barHeight[index] == 0) {
								if (this.barX[index] <= minSpeed) {
									this.barX[index] = minSpeed;
									this.drifting[index] = false;
								} else if (this.barX[index] >= maxSpeed - 3) {
									this.barX[index] = maxSpeed - 3;
									this.drifting[index] = false;
								}
							} else if (this.barX[index] <= minOncomingSpeed) {
								this.barX[index] = minOncomingSpeed;
								this.drifting[index] = false;
							} else if (this.barX[index] >= maxSpeed) {
								this.barX[index] = maxSpeed;
								this.drifting[index] = false;
							}

							// A drift also ends at random, one chance in 100 per update.
							if (this.drifting[index] && RandomUtil.nextIndex(100) == 0) {
								this.drifting[index] = false;
							}
						}

						// Direction-0 vehicles are capped by the player's speed, and their drift
						// ends every update, so outside inMenu they never take a drift step.
						if (!this.inMenu && this.barHeight[index] == 0) {
							int maxSpeed = ScaleTable(this.barY[index]);
							int minSpeed = this.getLaneWidth();
							if (GameCanvas.width < 240 || GameCanvas.height < 300) {
								if (GameCanvas.width >= 176 && GameCanvas.height >= 200) {
									maxSpeed++;
								} else {
									maxSpeed += 2;
									minSpeed++;
								}
							}

							// From speed 200 the cap is the lowest speed, from 100 half the range
							// above it, below 100 the full range. Example: minimum 2 and top 7
							// give range 2; at speed 150 barX is capped at 3.
							int range = maxSpeed - 3 - minSpeed;
							if (this.speed >= 200) {
								if (this.barX[index] > minSpeed) {
									this.barX[index] = minSpeed;
								}
							} else if (this.speed >= 100) {
								if (this.barX[index] > minSpeed + (range >> 1)) {
									this.barX[index] = minSpeed + (range >> 1);
								}
							} else if (this.barX[index] > minSpeed + range) {
								this.barX[index] = minSpeed + range;
							}

							this.drifting[index] = false;
						}

						// Direction 0 moves down by its speed plus the road scroll; direction 1 by
						// the scroll minus its speed, so a direction-1 vehicle faster than the
						// scroll climbs up the screen.
						int delta;
						if (this.barHeight[index] == 0) {
							delta = this.barX[index] + computeMoveDelta(this.speed);
						} else {
							delta = -this.barX[index] + computeMoveDelta(this.speed);
						}

						this.cards[index].y += delta;

						// vehicles in the same lane and direction take over each other's speed
						for (int other = 0; other < 3; other++) {
							if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6) {
								if (this.barHeight[index] == 0) {
									if (this.barHeight[other] == 0 && this.iconX[other] == this.iconX[index] && (this.cards[index].intersect(this.cards[other]) != null)) {
										if (this.cards[index].y > this.cards[other].y) {
											this.barX[other] = this.barX[index];
											this.drifting[other] = false;
										} else {
											this.barX[index] = this.barX[other];
											this.drifting[index] = false;
										}

										if (this.enemyLeftTouch[index]) {
											if (this.iconX[index] == 0) {
												this.iconX[index] = 1;
												this.barWidth[index] = this.colorTable[1];
											} else {
												this.iconX[index] = 0;
												this.barWidth[index] = this.colorTable[0];
											}
										}
									}
								} else if (this.barHeight[index] == 1 && this.barHeight[other] == 1 && this.iconX[other] == this.iconX[index] && (this.cards[index].intersect(this.cards[other]) != null)) {
									if (this.cards[index].y > this.cards[other].y) {
										this.barX[index] = this.barX[other];
										this.drifting[index] = false;
									} else {
										this.barX[other] = this.barX[index];
										this.drifting[other] = false;
									}

									if (this.enemyLeftTouch[index]) {
										if (this.iconX[index] == 0) {
											this.iconX[index] = 1;
											this.barWidth[index] = this.colorTable[3];
										} else {
											this.iconX[index] = 0;
											this.barWidth[index] = this.colorTable[2];
										}
									}
								}
							}
						}

						// Second pass over the other vehicles resolves overlaps with them, then
						// with the car, then close following.
						for (int other = 0; other < 3; other++) {
							if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6) {
								if ((this.cards[index].intersect(this.cards[other]) != null)) {
									// Vehicles of opposite directions that touch both stop dead.
									if (this.barHeight[index] == 0 && this.barHeight[other] == 1 || this.barHeight[index] == 1 && this.barHeight[other] == 0) {
										this.barX[index] = 0;
										this.barX[other] = 0;
										this.drifting[index] = false;
										this.drifting[other] = false;
									} else {
										// Same direction: the vehicle aims for the lane away from
										// the other, and if it is behind in its travel direction
										// it is slowed to one below the other and pushed back a
										// pixel.
										if (this.cards[index].getCenterX() < this.cards[other].getCenterX()) {
											if (this.barHeight[index] == 0) {
												this.barWidth[index] = this.colorTable[0];
											} else {
												this.barWidth[index] = this.colorTable[2];
											}
										} else if (this.barHeight[index] == 0) {
											this.barWidth[index] = this.colorTable[1];
										} else {
											this.barWidth[index] = this.colorTable[3];
										}

										// Direction 0 travels down, so behind means higher on
										// screen; direction 1 travels up, so behind means lower.
										if (this.barHeight[index] == 0) {
											if (this.cards[index].y < this.cards[other].y) {
												if (this.barX[index] > this.barX[other]) {
													this.barX[index] = this.barX[other] - 1;
													this.drifting[index] = false;
												}

												this.cards[index].y--;
											}
										} else if (this.cards[index].y > this.cards[other].y) {
											if (this.barX[index] > this.barX[other]) {
												this.barX[index] = this.barX[other] - 1;
												this.drifting[index] = false;
											}

											this.cards[index].y++;
										}
									}
								} else if ((this.cards[index].intersect(this.carRect) != null)) {
									if (this.cards[index].getCenterX() < this.carRect.getCenterX()) {
										if (this.barHeight[index] == 0) {
											this.barWidth[index] = this.colorTable[0];
										} else {
											this.barWidth[index] = this.colorTable[2];
										}
									} else if (this.barHeight[index] == 0) {
										this.barWidth[index] = this.colorTable[1];
									} else {
										this.barWidth[index] = this.colorTable[3];
									}

									// The car's speed here is the same scale as barX only in name;
									// the value is copied as it stands.
									if (this.barHeight[index] == 0) {
										if (this.cards[index].y < this.carRect.y) {
											if (this.barX[index] > this.speed) {
												this.barX[index] = this.speed;
											}

											this.drifting[index] = false;
											this.cards[index].y--;
										}
									} else if (this.cards[index].y > this.carRect.y) {
										if (this.barX[index] > this.speed) {
											this.barX[index] = this.speed;
										}

										this.drifting[index] = false;
										this.cards[index].y++;
									}
								} else if (this.barHeight[index] == this.barHeight[other] && this.cards[index].getRight() >= this.cards[other].x && this.cards[index].x <= this.cards[other].getRight()) {
									if (this.barHeight[index] == 0) {
										// Near miss: same direction, horizontally touching, with
										// the trailing edge within an eighth of the player's
										// height. For example, carRect height 40 gives a 5 pixel
										// margin.
										if (this.cards[index].getBottom() >= this.cards[other].y - (this.carRect.height >> 3) && this.cards[index].getBottom() <= this.cards[other].getBottom()) {
											if (this.barX[index] > this.barX[other]) {
												this.barX[index] = this.barX[other] - 1;
												this.drifting[index] = false;
											}

											this.cards[index].y--;
										}
									} else if (this.cards[index].y <= this.cards[other].getBottom() + (this.carRect.height >> 3) && this.cards[index].y >= this.cards[other].y) {
										if (this.barX[index] > this.barX[other]) {
											this.barX[index] = this.barX[other] - 1;
											this.drifting[index] = false;
										}

										this.cards[index].y++;
									}
								}
							}
						}

						// A direction-0 vehicle below the screen leaves: comboTimer and its lane
						// counter drop by one, never below 0, barY becomes -1, and a new vehicle
						// takes the slot. With previousType then -1, only lastIndex restricts the
						// new type.
						if (this.barHeight[index] == 0) {
							if (this.cards[index].y > GameCanvas.height) {
								this.comboTimer--;
								if (this.comboTimer < 0) {
									this.comboTimer = 0;
								}

								if (this.iconX[index] == 0) {
									--this.cooldowns[0];
									if (this.cooldowns[0] < 0) {
										this.cooldowns[0] = 0;
									}
								} else {
									--this.cooldowns[1];
									if (this.cooldowns[1] < 0) {
										this.cooldowns[1] = 0;
									}
								}

								this.barY[index] = -1;
								this.respawnVehicle(index);
							}
						} else if (!this.inMenu && this.cards[index].y > GameCanvas.height + (GameCanvas.height >> 4) || this.inMenu && this.cards[index].y > GameCanvas.height + (GameCanvas.height >> 1) || this.cards[index].getBottom() < -GameCanvas.height) {
							--this.chargeTimer;
							if (this.chargeTimer < 0) {
								this.chargeTimer = 0;
							}

							if (this.iconX[index] == 0) {
								--this.cooldowns[2];
								if (this.cooldowns[2] < 0) {
									this.cooldowns[2] = 0;
								}
							} else {
								--this.cooldowns[3];
								if (this.cooldowns[3] < 0) {
									this.cooldowns[3] = 0;
								}
							}

							this.barY[index] = -1;
							this.respawnVehicle(index);
						}
					} else {
						// After a crash a moving vehicle stops when it touches a stopped vehicle
						// or the car; stopped vehicles then just scroll with the road.
						if (this.barX[index] != 0) {
							for (int other = 0; other < 3; other++) {
								if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6 && ((this.cards[index].intersect(this.cards[other]) != null) && this.barX[other] == 0 || (this.cards[index].intersect(this.carRect) != null))) {
									this.barX[index] = 0;
									break;
								}
							}
						}

						int delta;
						if (this.barHeight[index] == 0) {
							delta = this.barX[index] + computeMoveDelta(this.speed);
						} else {
							delta = -this.barX[index] + computeMoveDelta(this.speed);
						}

						this.cards[index].y += delta;
					}
				}
			}
		}
	}

	/**
	 * Puts a new vehicle in the slot above the screen: a type unlike the last spawn and the slot's
	 * previous type, a direction from the counters, a lane with at most three repeats per
	 * direction, a start one to three vehicle heights behind the nearest same-lane vehicle, and a
	 * speed chosen from the player's speed.
	 */
	private void respawnVehicle(int index) {
		this.iconY[index] = 0;
		int previousType = this.barY[index];

		// Draws again until the type differs from both lastIndex and previousType; with seven
		// types at least five values qualify.
		do {
			this.barY[index] = RandomUtil.nextIndex(7);
		} while (this.barY[index] == this.lastIndex || this.barY[index] == previousType);

		this.lastIndex = this.barY[index];
		// With no vehicle of either direction counted the direction is random (a draw of 3 with 2
		// folded into 1); with a direction-0 vehicle counted the new one is direction 1; otherwise
		// direction 0.
		if (this.comboTimer < 1 && this.chargeTimer < 1) {
			this.barHeight[index] = RandomUtil.nextIndex(3);
			if (this.barHeight[index] > 1) {
				this.barHeight[index] = 1;
			}
		} else if (this.comboTimer >= 1) {
			this.barHeight[index] = 1;
		} else {
			this.barHeight[index] = 0;
		}

		// The direction counters go up here and down when a vehicle leaves in updateVehicles.
		if (this.barHeight[index] == 0) {
			++this.comboTimer;
		} else {
			++this.chargeTimer;
		}

		// no more than three vehicles in a row on the same side
		this.iconX[index] = RandomUtil.nextIndex(2);
		// Runs are counted per direction: the fourth same-lane pick in a row is flipped to the
		// other lane and the count restarts at 1.
		if (this.barHeight[index] == 0) {
			if (this.lastSides[0] == this.iconX[index]) {
				this.sideRepeatCounts[0]++;
				if (this.sideRepeatCounts[0] > 3) {
					this.sideRepeatCounts[0] = 1;
					this.iconX[index] = (this.iconX[index] + 1) % 2;
					this.lastSides[0] = this.iconX[index];
				}
			} else {
				this.sideRepeatCounts[0] = 1;
				this.lastSides[0] = this.iconX[index];
			}
		} else if (this.lastSides[1] == this.iconX[index]) {
			this.sideRepeatCounts[1]++;
			if (this.sideRepeatCounts[1] > 3) {
				this.sideRepeatCounts[1] = 1;
				this.iconX[index] = (this.iconX[index] + 1) % 2;
				this.lastSides[1] = this.iconX[index];
			}
		} else {
			this.sideRepeatCounts[1] = 1;
			this.lastSides[1] = this.iconX[index];
		}

		// Size comes from the type's sprite, so the rect takes new width and height on every
		// respawn.
		int width = ((Layer)this.effectSprites[this.barY[index]]).getWidth();
		int height = ((Layer)this.effectSprites[this.barY[index]]).getHeight();
		// The lane centre is colorTable[iconX] for direction 0 and colorTable[2 + iconX] for
		// direction 1.
		if (this.barHeight[index] == 0) {
			this.barWidth[index] = this.colorTable[this.iconX[index]];
		} else {
			this.barWidth[index] = this.colorTable[2 + this.iconX[index]];
		}

		int x = this.barWidth[index] - (width >> 1);
		int top = -height;
		// By default the vehicle starts just above the top edge; in inMenu direction-1 vehicles
		// come from below the bottom edge instead.
		if (this.inMenu && this.barHeight[index] == 1) {
			top = GameCanvas.height;
		}

		// The start point moves past any vehicle already in the same direction and lane, so the
		// new one starts behind it.
		for (int other = 0; other < 3; other++) {
			if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6 && this.barHeight[other] == this.barHeight[index] && this.iconX[other] == this.iconX[index]) {
				if (this.inMenu && this.barHeight[index] == 1) {
					if (top + height < this.cards[other].getBottom()) {
						top = this.cards[other].getBottom();
					}
				} else if (top + height > this.cards[other].y) {
					top = this.cards[other].y - height;
				}
			}
		}

		// Gap of 1 to 3 vehicle heights, never the same as the previous spawn's, so consecutive
		// spawns are not evenly spaced. Example: height 40 and top -40 with gap 2 give y = -120.
		int gap;
		while ((gap = 1 + RandomUtil.nextIndex(3)) == this.lastCount) {}

		int y;
		if (this.inMenu && this.barHeight[index] == 1) {
			y = top + gap * height;
		} else {
			y = top - gap * height;
		}

		this.lastCount = gap;
		// The slot's Rect is reused once it exists.
		if (this.cards[index] == null) {
			this.cards[index] = new Rect(x, y, width, height);
		} else {
			this.cards[index].x = x;
			this.cards[index].y = y;
			this.cards[index].width = width;
			this.cards[index].height = height;
		}

		// If the new rect still overlaps a vehicle of its direction in any lane, it is put
		// directly behind that vehicle.
		for (int other = 0; other < 3; other++) {
			if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6 && this.barHeight[other] == this.barHeight[index] && (this.cards[index].intersect(this.cards[other]) != null)) {
				if (this.inMenu && this.barHeight[index] == 1) {
					this.cards[index].y = this.cards[other].getBottom();
				} else {
					this.cards[index].y = this.cards[other].y - height;
				}
				break;
			}
		}

		// The same speed limits and small-screen raises as in updateVehicles.
		int maxSpeed = ScaleTable(this.barY[index]);
		int minSpeed = this.getLaneWidth();
		int minOncomingSpeed = getCardHeight();
		if (GameCanvas.width < 240 || GameCanvas.height < 300) {
			if (GameCanvas.width >= 176 && GameCanvas.height >= 200) {
				++maxSpeed;
				++minOncomingSpeed;
			} else {
				maxSpeed += 2;
				++minSpeed;
				minOncomingSpeed += 2;
			}
		}

		// Direction 0 starts at the lowest speed from player speed 200, in the lower half of the
		// range from 100, anywhere in it below; range is held to at least 2 or 1, so the bound
		// given to nextIndex is at least 1.
		if (this.barHeight[index] == 0) {
			int range = maxSpeed - 3 - minSpeed;
			if (this.speed >= 200) {
				this.barX[index] = minSpeed;
			} else if (this.speed >= 100) {
				if (range < 2) {
					range = 2;
				}

				this.barX[index] = minSpeed + RandomUtil.nextIndex(range >> 1);
			} else {
				if (range < 1) {
					range = 1;
				}

				this.barX[index] = minSpeed + RandomUtil.nextIndex(range);
			}
		} else {
			// Direction 1 starts between its minimum and the type's top speed, raised by the
			// minimum from player speed 200 or half of it from 100, then capped at the top.
			this.barX[index] = minOncomingSpeed + RandomUtil.nextIndex(maxSpeed - minOncomingSpeed);
			if (this.speed >= 200) {
				this.barX[index] += minOncomingSpeed;
			} else if (this.speed >= 100) {
				this.barX[index] += minOncomingSpeed >> 1;
			}

			if (this.barX[index] > maxSpeed) {
				this.barX[index] = maxSpeed;
			}
		}

		// A fresh vehicle starts with no lane change, no drift and no near miss scored.
		this.enemyLeftTouch[index] = false;
		this.drifting[index] = false;
		this.enemyAlerted[index] = false;
	}

	/**
	 * Tests the car against each vehicle with pixel-level Sprite.collidesWith after placing both
	 * sprites at their rects; runs only while the car is on groundY. A frontal hit ends the run;
	 * other hits stop or bump the vehicle; near misses score once per vehicle from speed 100.
	 */
	private void checkCollisions() {
		if (carRect.y != groundY) {
			return;
		}

		// MicroEmulator 2.0.4's pixel test reads any frame but 0 outside the image and throws, which
		// stopped the game; the car is tested with its straight frame 0 (paint sets frameIndex again)
		animSprites[activeSpriteIndex].setFrame(0);
		((Layer) animSprites[activeSpriteIndex]).setPosition(carRect.x, carRect.y);

		/* objekty nepriatelov */
		for (int i = 0; i < LANE_COUNT; i++) {
			// Skips empty slots and vehicles whose top is still at or above the top edge.
			if (cards[i] == null || barY[i] < 0 || barY[i] > 6 || cards[i].y <= 0) {
				continue;
			}

			// Transform 3 is Sprite.TRANS_ROT180: direction-0 vehicles are tested turned around,
			// as drawEnemies draws them.
			if (barHeight[i] == 0) {
				effectSprites[barY[i]].setTransform(3);
			} else {
				effectSprites[barY[i]].setTransform(0);
			}
			effectSprites[barY[i]].setFrame(0);
			((Layer) effectSprites[barY[i]]).setPosition(cards[i].x, cards[i].y);

			// Pixel-level test, so transparent sprite corners do not count as contact.
			if (animSprites[activeSpriteIndex].collidesWith(effectSprites[barY[i]], true)) {
				// A hit with the vehicle's top above the car's centre is frontal: the vehicle
				// stops and the car becomes airborne, with held keys dropped and speed raised to
				// at least 150, and the test ends.
				if (carRect.getCenterY() > cards[i].y) {
					enemyLeftTouch[i] = false;
					drifting[i] = false;
					barX[i] = 0;
					if (!airborne) {
						airborne = true;
						resetInput();

						if (speed < 150) {
							speed = 150;
						}
					}
					return;
				}

				enemyLeftTouch[i] = false;
				drifting[i] = false;

				// A direction-1 vehicle whose top is within an eighth of the car height of the
				// car's bottom touched its rear from below and just stops.
				if (barHeight[i] == 1 && cards[i].y > carRect.getBottom() - (carRect.height >> 3)) {
					barX[i] = 0;
				} else {
					// ANIMACIA NARAZU
					int tempWidth = getLaneWidth();
					int tempWid = getCardHeight();
					// Otherwise the vehicle drops to the lowest speed of its direction, with the
					// same small-screen raise as elsewhere.
					if (GameCanvas.width < 240 || GameCanvas.height < 300) {
						if (GameCanvas.width >= 176 && GameCanvas.height >= 200) {
							tempWid++;
						} else {
							tempWidth++;
							tempWid += 2;
						}
					}

					if (barHeight[i] == 0) { // viditelna su cela animacia (dole)
						barX[i] = tempWidth;
					} else {
						barX[i] = tempWid;
					}

					int minusValue;
					// When the centres are closer than half the summed widths, the vehicle is
					// pushed away by a quarter of the overlap, steering toward it is cancelled and
					// it starts a lane change back to barWidth. Example: widths 30 and 30, centres
					// 20 apart: overlap 10, push 2.
					int lestheight = (carRect.width + cards[i].width) >> 1;
					if (carRect.getCenterX() < cards[i].getCenterX()) { // odskok v lavo
						minusValue = cards[i].getCenterX() - carRect.getCenterX();

						if (minusValue < lestheight) {
							cards[i].x += (lestheight - minusValue) >> 2;
							rightPressed = false;
							downHeld = false;
							energyBar = 0;
							enemyLeftTouch[i] = true;
						}

					} else if (carRect.getCenterX() > cards[i].getCenterX()) { // odskok v pravo
						minusValue = carRect.getCenterX() - cards[i].getCenterX();

						if (minusValue < lestheight) {
							cards[i].x -= (lestheight - minusValue) >> 2;
							leftPressed = false;
							isLoaded = false;
							energyBar = 0;
							enemyLeftTouch[i] = true;
						}
					}
				}
			} else if (!leftPressed && !isLoaded && !rightPressed && !downHeld) {
				if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) { // klavesa vlavo alebo 4
					handleLeftPress();
				}
				if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) { // klavesa vpravo alebo 6
					handleRightPress();
				}
			}

			// The near-miss zone is a strip just above the vehicle's top: its width plus a 32nd of
			// the car width, 3/16 of the car height tall. Example: car height 64 gives a 12-pixel
			// strip.
			if (speed >= 100 && !enemyAlerted[i]) {
				int w2 = cards[i].width + (carRect.width >> 5);
				int h2 = (carRect.height >> 2) - (carRect.height >> 4);
				ghost.x = (cards[i].getCenterX() - (w2 >> 1));
				ghost.y = (cards[i].y - h2);
				ghost.width = w2;
				ghost.height = h2;

				// The popup goes beside the car on the side away from the vehicle, a little above
				// the vehicle's top.
				if ((carRect.intersect(ghost) != null)) {
					final int dir = (carRect.getCenterX() > cards[i].getCenterX()) ? -1 : 1;
					final int kind = (barHeight[i] == 0) ? -1 : 1;

					final String res = (kind > 0) ? ("+" + SCORE_POP) : ("+" + SCORE_BELL);
					final int width = font.charsWidth(res.toCharArray());
					final int mY = (cards[i].y - font.getHeight()) - (font.getHeight() >> 2);
					final int relX = (dir < 0) ? (carRect.x - width) : carRect.getRight();
					final int relY = mY;

					// The first free slot has no source and no time left; if all three are busy no
					// popup shows, but the points still count.
					int storeID = 0;
					for (; storeID < dropLane.length; storeID++) {
						if (dropLane[storeID] != -1 || dropSpeed[storeID] > 0) {
							continue;
						}
						popupX[storeID] = relX;
						popupY[storeID] = relY;
						dropSpeed[storeID] = 250;
						dropLane[storeID] = i;
						if (kind > 0) {
							dropTimer[storeID] = SCORE_POP;
						} else {
							dropTimer[storeID] = SCORE_BELL;
						}

						break;
					}

					enemyAlerted[i] = true;
					if (kind > 0) {
						score += SCORE_POP;
					} else {
						score += SCORE_BELL;
					}
				}
			}
		}
	}

	/**
	 * Counts each active popup's 250 ms down by the elapsed time and frees its slot when the time
	 * runs out.
	 */
	private void updatePopups(final long deltaTimeMillis) {
		for (int i = 0; i < dropLane.length; i++) {
			if (dropLane[i] == -1 || dropSpeed[i] <= 0 || dropTimer[i] <= 0) {
				continue;
			}

			// Each update lowers the remaining time and moves the popup down GameCanvas.height * 6 /
			// 320 px (6 on a 320-high screen, 12 on 640).
			dropSpeed[i] -= deltaTimeMillis;
			popupY[i] += GameCanvas.height * 6 / 320;
			if (dropSpeed[i] <= 0) {
				dropSpeed[i] = 0;
				dropLane[i] = -1;
				dropTimer[i] = 0;

			}
		}
	}

	/**
	 * Draws each active popup as "+value"; coin pickup popups (source 1000) add the coin image
	 * after the text.
	 */
	private void drawPopups(final Graphics g) {
		for (int i = 0; i < dropLane.length; i++) {
			if (dropLane[i] == -1 || dropSpeed[i] <= 0 || dropTimer[i] <= 0) {
				continue;
			}
			// Vehicle popups are skipped when barY at the same index is -1 or out of range.
			if (dropLane[i] != 1000) {
				if (barY[i] < 0 || barY[i] > 6) {
					continue;
				}
				String val = "+" + dropTimer[i];
				font.drawChars(g, val.toCharArray(), popupX[i], popupY[i], Graphics.TOP | Graphics.LEFT);
			} else {
				// The text to coin gap is a sixteenth of the coin width on the largest screens, an
				// eighth otherwise; the block is shifted left by half of gap plus coin width.
				int bitmapsize = (GameCanvas.width >= 480 && GameCanvas.height >= 640) ? (coinImage.getWidth() >> 4)
						: (coinImage.getWidth() >> 3);
				String bait = ("+" + dropTimer[i]);
				final int baitsize = font.charsWidth(bait.toCharArray()) + bitmapsize;
				final int pos = (bitmapsize + coinImage.getWidth()) >> 1;
				font.drawChars(g, bait.toCharArray(), popupX[i] - pos, popupY[i], Graphics.TOP | Graphics.LEFT);
				g.drawImage(coinImage, popupX[i] - pos + baitsize,
						popupY[i] + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1),
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws the left soft key slid off the left edge by endTick, with icon frame 9 centred on it
	 * and nudged left by an eighth of its width.
	 */
	private void drawLeftPanel(final Graphics g) {
		// Painting requests the slide-in, but not during a transition, so paint cannot restart a
		// slide that update is waiting to finish.
		if (!flashA && !blockInput) {
			flashA = true;
		}

		int posX = -endTick;
		int posY = GameCanvas.height - ((Layer) cursorSprite).getHeight() - bottomMargin;
		int neededOffset;
		cursorSprite.setFrame(1);
		((Layer) cursorSprite).setPosition(posX, posY);
		cursorSprite.paint(g);

		neededOffset = ((Layer) enemySprite).getWidth() >> 3;
		enemySprite.setFrame(9);
		((Layer) enemySprite).setPosition(
				posX + (((Layer) cursorSprite).getWidth() >> 1) - (((Layer) enemySprite).getWidth() >> 1) - neededOffset,
				posY + (((Layer) cursorSprite).getHeight() >> 1) - (((Layer) enemySprite).getHeight() >> 1));
		enemySprite.paint(g);
	}

	/**
	 * Draws the right soft key slid off the right edge by flashCountB, with an icon frame chosen
	 * per screen. The slide-in is not requested in the race after a crash, nor in the key-hint
	 * run's closing phase.
	 */
	private void drawRightPanel(final Graphics g) {
		if (screenState != 2 || subState != 0 || !airborne && !inMenu) {
			if (screenState == 2 && subState == 4) {
				if (!flashB && !blockInput && !hasFireAction) {
					flashB = true;
				}
			} else if (!flashB && !blockInput) {
				flashB = true;
			}
		}
		int posX = GameCanvas.width - ((Layer) cursorSprite).getWidth() + flashCountB;
		int posY = GameCanvas.height - ((Layer) cursorSprite).getHeight() - bottomMargin;
		int neededOffset;
		cursorSprite.setFrame(0);
		((Layer) cursorSprite).setPosition(posX, posY);
		cursorSprite.paint(g);

		neededOffset = ((Layer) enemySprite).getWidth() >> 3;
		// Icon frame per screen: 5 in state 0, the quit dialog, the results and the leave dialog,
		// 10 in the main menu, 6 elsewhere.
		switch (screenState) {
		case 0: {
			enemySprite.setFrame(5);
			break;
		}
		case 1: {
			if (subState == 0) {
				enemySprite.setFrame(10);
			} else if (subState == 3) {
				enemySprite.setFrame(5);
			} else {
				enemySprite.setFrame(6);
			}
			break;
		}
		case 2: {
			if (subState == 3 || subState == 1) {
				enemySprite.setFrame(5);
			} else {
				enemySprite.setFrame(6);
			}
			break;
		}
		}
		((Layer) enemySprite).setPosition(
				posX + (((Layer) cursorSprite).getWidth() >> 1) - (((Layer) enemySprite).getWidth() >> 1) + neededOffset,
				posY + (((Layer) cursorSprite).getHeight() >> 1) - (((Layer) enemySprite).getHeight() >> 1));
		enemySprite.paint(g);
	}

	/**
	 * Small logo centred horizontally at hudOffset.
	 */
	private void drawLogo(final Graphics g) {
		g.drawImage(logoImage2, (GameCanvas.width >> 1) - (logoImage2.getWidth() >> 1), hudOffset,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Paints the key-hint run: header with its title, road tiles in the strip, the car, the three
	 * touch buttons and the blinking digit of the expected key.
	 */
	private void drawGameField(final Graphics g) {
		drawTitledHeader(g, keyText);

		// The clip keeps the tiles inside the strip; the full clip is restored before drawing
		// anything else.
		g.setClip(0, fieldY - (charSpacing >> 1), GameCanvas.width, charSpacing);
		g.setColor(0xffffff);
		for (int i = 0; i < 6; i++) {
			g.drawImage(tileImage, textWidths[0], textHeights[i], Graphics.TOP | Graphics.HCENTER);
			g.drawImage(tileImage, textWidths[1], textHeights[i], Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

		/* vykreslenie animacie kolicka */
		animSprites[activeSpriteIndex].setFrame(frameIndex);
		((Layer) animSprites[activeSpriteIndex]).setPosition(
				playerX - (((Layer) animSprites[activeSpriteIndex]).getWidth() >> 1),
				fieldY - (((Layer) animSprites[activeSpriteIndex]).getHeight() >> 1)
						+ (((Layer) animSprites[activeSpriteIndex]).getHeight() >> 4));
		// The car is centred on playerX and lowered a sixteenth of its height below the strip
		// centre.
		animSprites[activeSpriteIndex].paint(g);

		/* tlacidla */
		// lave
		if (leftPressed) {
			sideArrowSprite.setFrame(0x02);
		} else {
			sideArrowSprite.setFrame(0x00);
		}
		((Layer) sideArrowSprite).setPosition(bottomArrowRects[0].x, bottomArrowRects[0].y);
		sideArrowSprite.paint(g);

		// prave
		if (rightPressed) {
			sideArrowSprite.setFrame(0x03);
		} else {
			sideArrowSprite.setFrame(0x01);
		}
		((Layer) sideArrowSprite).setPosition(bottomArrowRects[1].x, bottomArrowRects[1].y);
		sideArrowSprite.paint(g);

		// stredne
		if (downHeld) {
			ballSprite.setFrame(1);
		} else {
			ballSprite.setFrame(0);
		}
		((Layer) ballSprite).setPosition(centerButton.x, centerButton.y);
		ballSprite.paint(g);
		// The digit (4, 6 or 8) shows above the button of the key the run expects.
		if (actionPending) {
			final int textY = centerButton.y - font.getHeight();
			if (actionType == 0x00) {
				font.drawChars(g, "4".toCharArray(), bottomArrowRects[0].getCenterX(), textY, Graphics.TOP | Graphics.HCENTER);
			} else if (actionType == 0x01) {
				font.drawChars(g, "6".toCharArray(), bottomArrowRects[1].getCenterX(), textY, Graphics.TOP | Graphics.HCENTER);
			} else if (actionType == 0x02) {
				font.drawChars(g, "8".toCharArray(), centerButton.getCenterX(), textY, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Paints the pause menu: logo, three rows with the highlighted one in frame 0, and their
	 * labels.
	 */
	private void drawMenuButtons(final Graphics g) {
		drawLogo(g);
		for (int i = 0; i < menuButtons.length; i++) {
			if (i == menuIndex) {
				buttonSprite.setFrame(0);
			} else {
				buttonSprite.setFrame(1);
			}

			((Layer) buttonSprite).setPosition(menuButtons[i].x, menuButtons[i].y);
			buttonSprite.paint(g);

			// expander1 and expander2 pull the two lines of a split label toward each other per
			// screen class.
			int expander1 = 0;
			int expander2 = 0;
			if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
				expander1 = 2;
				expander2 = 5;
			} else if (GameCanvas.width >= 360 && GameCanvas.height >= 640) {
				expander1 = 4;
				expander2 = 5;
			} else if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
				expander1 = 2;
				expander2 = 3;
			} else if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
				expander1 = 1;
				expander2 = 2;
			} else {
				expander1 = 2;
				expander2 = 2;
			}

			// French and Portuguese helpers for the second button are split into two lines. The
			// expander values pull the lines closer per screen size.
			if (i == 1 && Resources.language.compareTo("fr") == 0) {
				labelX = menuButtons[i].getCenterX();
				cooldownTime = menuButtons[i].getCenterY() - (font.getHeight() >> 1);

				String part1 = "RETOUR";
				String part2 = "AU MENU";

				font.drawChars(g, part1.toCharArray(), labelX, cooldownTime - (font.getHeight() >> 1) + expander1, Graphics.TOP | Graphics.HCENTER);
				font.drawChars(g, part2.toCharArray(), labelX, cooldownTime + (font.getHeight() >> 1) - expander2, Graphics.TOP | Graphics.HCENTER);

			} else if (i == 1 && Resources.language.compareTo("br") == 0) {
				labelX = menuButtons[i].getCenterX();
				cooldownTime = menuButtons[i].getCenterY() - (font.getHeight() >> 1);

				String part1 = "SAIR PARA";
				String part2 = "O MENU";

				font.drawChars(g, part1.toCharArray(), labelX, cooldownTime - (font.getHeight() >> 1) + expander1, Graphics.TOP | Graphics.HCENTER);
				font.drawChars(g, part2.toCharArray(), labelX, cooldownTime + (font.getHeight() >> 1) - expander2, Graphics.TOP | Graphics.HCENTER);

			} else {
				// Other labels are centred by their measured width; cooldownTime serves as a
				// scratch y.
				labelX = menuButtons[i].getCenterX() - (font.charsWidth(menuItemsB[i].toCharArray()) >> 1);
				cooldownTime = menuButtons[i].getCenterY() - (font.getHeight() >> 1);

				font.drawChars(g, menuItemsB[i].toCharArray(), labelX, cooldownTime, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws the header strip twice side by side when the screen is wider than the image, otherwise
	 * once centred, so screens up to twice the image width are covered.
	 */
	private void drawTiledStrip(final Graphics g, final int y) {
		if (GameCanvas.width > headerImage.getWidth()) {
			g.drawImage(headerImage, 0, y, Graphics.TOP | Graphics.LEFT);
			g.drawImage(headerImage, headerImage.getWidth(), y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(headerImage, (GameCanvas.width >> 1) - (headerImage.getWidth() >> 1), y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Records the results choice once; a second request is ignored until the first has run.
	 * updateMenuScroll starts the header strip sliding out.
	 */
	private void requestState(final int kind) {
		if (exitKind != 0 || exiting) {
			return;
		}

		updateMenuScroll();

		exitKind = kind;
		exiting = true;
	}

	/**
	 * Draws every vehicle in a slot that is at least partly on screen, turned around for direction
	 * 0.
	 */
	private void drawEnemies(final Graphics g) {
		for (int i = 0; i < LANE_COUNT; i++) {
			if (barY[i] == -1 || cards[i].y > GameCanvas.height || cards[i].getBottom() < 0) {
				continue;
			}
			if (barHeight[i] == 0) {
				effectSprites[barY[i]].setTransform(3);
			} else {
				effectSprites[barY[i]].setTransform(0);
			}
			effectSprites[barY[i]].setFrame(0);
			((Layer) effectSprites[barY[i]]).setPosition(cards[i].x, cards[i].y);
			effectSprites[barY[i]].paint(g);
		}
	}

	/**
	 * Draws the header strip at headerY with title centred in it, raised by textOffset.
	 */
	private void drawTitledHeader(final Graphics g, final String title) {
		drawTiledStrip(g, headerY);

		// Since + binds tighter than >>, this is half of (headerPadding + banner height), not a
		// half of the height alone. Example: banner 40, padding 8 gives headerY + 40 - 24 =
		// headerY + 16.
		final int infoY = headerY + headerImage.getHeight() - (headerPadding + headerImage.getHeight() >> 1);
		font.drawChars(g, title.toCharArray(), GameCanvas.width >> 1, infoY - (font.getHeight() >> 1) - textOffset,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws the header strip with: the speed beside the arrow when isTiled; the 2X label while
	 * showSpeed, speed is 100 or more and the car is in the left half; and on the right the shown
	 * coins with a coin, or the shown score.
	 */
	private void drawHud(final Graphics g, final boolean isTiled, final boolean isGameField, final boolean showGold,
			final boolean showSpeed) {
		// vykresli pas hlavicky
		drawTiledStrip(g, headerY);

		final int infoY = headerY + headerImage.getHeight() - (headerPadding + headerImage.getHeight() >> 1);
		final int imageOffset = coinImage.getWidth() >> 1;
		final int imageGap = coinImage.getWidth() >> 3;

		if (isTiled) {
			final int arrowX = imageOffset;
			g.drawImage(arrowImage, arrowX, infoY - (arrowImage.getHeight() >> 1),
					Graphics.TOP | Graphics.LEFT);
			// numerická cast
			final int numberX = arrowX + (arrowImage.getWidth() + (imageGap << 1));
			// After a crash the speed shows 0.
			final int value = (airborne || inMenu) ? 0 : speed;
			drawNumber(g, value, numberX, infoY - (font.getHeight() >> 1) - textOffset, 3, 0, false);
		}

		// bonus 2X
		if (showSpeed && speed >= 100 && !airborne && !inMenu
				&& carRect.getCenterX() + (carRect.width >> 4) < GameCanvas.width >> 1) {
			// The two label lines sit a quarter of the visible strip height above and below its
			// centre.
			final int rectSize = (coinImage.getHeight() << 1) - (coinImage.getHeight() >> 2);
			final int botRectVal = ((GameCanvas.width < 480 || GameCanvas.height < 640) && GameCanvas.width >= 360
					&& GameCanvas.height >= 480) ? (rectSize + (coinImage.getHeight() >> 3)) : (rectSize);
			int rX = 0, rY = 0;
			if (GameCanvas.width < 176 || GameCanvas.height < 220) {
				rX = 1;
				rY = 1;
			}

			// Spanish labels shift right by a character, Italian and Portuguese by half a
			// character.
			if (Resources.language.compareTo("es") == 0) {// specialne kvôli španielčine
				rX += font.getCharWidth();
			} else if (Resources.language.compareTo("it") == 0 || Resources.language.compareTo("br") == 0) {
				rX += font.getCharWidth() >> 1;
			}

			final int leftY = infoY - ((botRectVal) >> 2);
			final int rightY = infoY + ((botRectVal) >> 2);
			font.drawChars(g, "2X".toCharArray(), (GameCanvas.width >> 1) + rX, leftY - (font.getHeight() >> 1) - textOffset - rY,
					Graphics.TOP | Graphics.HCENTER);
			font.drawChars(g, bonusText.toCharArray(), (GameCanvas.width >> 1) + rX, rightY - (font.getHeight() >> 1) - textOffset,
					Graphics.TOP | Graphics.HCENTER);
		}

		// mince
		if (showGold) {
			// The coin sits half a coin from the right edge and the number ends an eighth of a
			// coin before it.
			final int coinX = GameCanvas.width - coinImage.getWidth() - imageOffset;
			g.drawImage(coinImage, coinX, infoY - (coinImage.getHeight() >> 1),
					Graphics.TOP | Graphics.LEFT);
			drawNumber(g, cachedGold, coinX - imageGap, infoY - (font.getHeight() >> 1) - textOffset, -1, 1, false);
		} else {
			// Without coins the score is right-aligned half a coin from the edge.
			final int groundX = GameCanvas.width - imageOffset;
			drawNumber(g, bonusA, groundX, infoY - (font.getHeight() >> 1) - textOffset, -1, 1, false);
		}
	}

	/**
	 * Draws val digit by digit in cells one "0" wide, each centred in its cell. align 0 fills
	 * maxDigits cells from x, skipping leading zeros but always drawing the last digit: 7 with 3
	 * digits shows only "7" in the third cell. align 1 right-aligns at x with one cell per digit.
	 */
	private void drawNumber(final Graphics g, int val, int x, final int y, final int maxDigits, final int align,
			final boolean modulo) {
		final int charWidth = font.charsWidth("0".toCharArray()) >> 1;
		int modulator = 1;
		int mTest = val;
		int pos = x;
		boolean showZeros = false;
		int deciVal;
		// With align 0 and maxDigits of 0 or less nothing is drawn.
		if (align == 0) { // kreslenie z lava do prava
			if (maxDigits > 0) {
				for (int j = 0; j < maxDigits - 1; j++) {
					modulator *= 10;
				}
				for (int j = 0; j < maxDigits; j++) {
					// Once modulator drops below 10 it is set to 0, and the remainder itself
					// becomes the last digit. Example: 305 with 3 digits draws 3, then 0 (zeros
					// show after the first digit), then 5.
					deciVal = (modulator >= 10) ? (mTest / modulator) : mTest;
					// kresli sa od prvej nenulovej cifry, posledna cifra vzdy
					if ((!showZeros && deciVal != 0) || (!showZeros && (deciVal == 0) && (j == maxDigits - 1))) {
						showZeros = true;
					}
					if (showZeros) {
						font.drawChars(g, (deciVal + "").toCharArray(), pos + charWidth, y, Graphics.TOP | Graphics.HCENTER);
					}
					pos += font.charsWidth("0".toCharArray());
					mTest -= deciVal * modulator;
					modulator /= 10;
					if (modulator < 10) {
						modulator = 0;
					}
				}
			}
		} else if (align == 1) { // kreslenie z prava v lavo
			// Counts digits by repeated division, so 0 still takes one cell and 305 takes three.
			int deciCounter = modulator;
			do {
				mTest /= 10;
				if (mTest > 0) {
					modulator *= 10;
					deciCounter++;
				}
			} while (mTest > 0);
			mTest = val;

			// The first cell starts one cell per digit left of x, so the number ends at x.
			pos = x - font.charsWidth("0".toCharArray()) * (deciCounter);
			for (int j = 0; j < deciCounter; j++) {
				deciVal = (modulator >= 10) ? (mTest / modulator) : mTest;
				font.drawChars(g, (deciVal + "").toCharArray(), pos + charWidth, y, Graphics.TOP | Graphics.HCENTER);
				pos += font.charsWidth("0".toCharArray());
				mTest -= deciVal * modulator;
				modulator /= 10;
				if (modulator < 10) {
					modulator = 0;
				}
			}
		}
	}

	/**
	 * Draws a dialog: the framed box centred on r and the wrapped lines of helpers centred in it;
	 * nothing while hidden is set.
	 */
	private void drawSpriteInRect(final Graphics g, final Rect r) {
		if (hidden) {
			return;
		}

		// Long texts (TEXT_BREAK_THRESHOLD lines or more) lift both the box and the text by a
		// quarter font height.
		int bsh = 0;
		if (lineCount >= TEXT_BREAK_THRESHOLD) {
			bsh = font.getHeight() >> 2;
		}
		drawCenteredSprite(g, r.getCenterX(), r.getCenterY() - bsh, r.width, r.height);

		int textLines;
		textLines = font.getHeight() * lineCount;
		int textY = (r.getCenterY() - (textLines >> 1)) - bsh;
		for (int j = 0; j < lineCount; j++) {
			font.drawChars(g, helpers.getLine(j).toCharArray(), r.getCenterX(), textY, Graphics.TOP | Graphics.HCENTER);
			textY += font.getHeight();
		}
	}

	/**
	 * Keeps one rect for the framed area, updated in place, and passes MenuScreen3 a new
	 * sk.minotra.game.Rect with its values on each call.
	 */
	private void drawCenteredSprite(final Graphics g, final int cX, final int cY, final int spriteW,
			final int spriteH) {
		if (closeButton == null) {
			closeButton = new Rect(cX - (spriteW >> 1), cY - (spriteH >> 1), spriteW, spriteH);
		} else {
			if (closeButton.x != cX - (spriteW >> 1)) {
				closeButton.x = cX - (spriteW >> 1);
			}
			if (closeButton.y != cY - (spriteH >> 1)) {
				closeButton.y = cY - (spriteH >> 1);
			}
			if (closeButton.width != spriteW) {
				closeButton.width = spriteW;
			}
			if (closeButton.height != spriteH) {
				closeButton.height = spriteH;
			}
		}
		// The frame drawing is done by MenuScreen3 with bottomSprite.
		MenuScreen3.drawFramedArea(g, bottomSprite, new sk.minotra.game.Rect(closeButton.x, closeButton.y, closeButton.width, closeButton.height));
	}

	/**
	 * Moves the language cursor on the two-column, three-row grid: up and down by 2 within 0 to 5,
	 * left only from an odd (right column) cell, right only from an even one; edges do not wrap.
	 * Ignored until the grid is revealed.
	 */
	private void moveSelection(final int dir) {
		if (animPhase != animTarget) {
			return;
		}

		switch (dir) {
		case 0: { // hore
			if (cursor >= 2) {
				cursor -= 2;
			}
			break;
		}
		case 1: { // Dole
			if (cursor <= 3) {
				cursor += 2;
			}
			break;
		}
		case 2: { // vlavo
			if (cursor % 2 == 1) {
				cursor--;
			}
			break;
		}
		case 3: { // vpravo
			if (cursor % 2 == 0) {
				cursor++;
			}
			break;
		}
		}
	}

    /**
     * Turns sound on and changes the sound label in both the main menu and pause menu arrays; both
     * arrays must exist, which entering (0, 4) ensures.
     */
    private void enableOptions() {
        Flags.soundOn = true;
        GameCanvas.sound.setEnabled(true);
        this.itemLabels[2] = this.hintText;
        this.menuItemsB[0] = this.hintText;
    }

    /**
     * Turns sound off with the matching label in both menus.
     */
    private void disableOptions() {
        Flags.soundOn = false;
        GameCanvas.sound.setEnabled(false);
        this.itemLabels[2] = this.errorText;
        this.menuItemsB[0] = this.errorText;
    }

    /**
     * Moves the highlight in the main menu (4 rows) or the pause menu (3 rows), wrapping at both
     * ends; nothing happens while rows slide or a transition is pending. Example: up from 0 in the
     * main menu goes to 3.
     */
    private void moveCursor(int dir) {
        if (!hidden && !blockInput) {
            switch (screenState) {
                case 1:
                    if (subState == 0) {
                        if (dir == 0) {
                            if (menuIndex > 0) {
                                menuIndex--;
                                return;
                            }
                            menuIndex = 3;
                            return;
                        }
                        if (dir == 1) {
                            menuIndex = (menuIndex + 1) % 4;
                            return;
                        }
                    }
                    return;
                case 2:
                    if (subState == 2) {
                        if (dir == 0) {
                            if (menuIndex > 0) {
                                menuIndex--;
                                return;
                            }
                            menuIndex = 2;
                            return;
                        }
                        if (dir == 1) {
                            menuIndex = (menuIndex + 1) % 3;
                            break;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Clears KeyInput and the held-key flags and the left glide latch.
     */
    private void resetInput() {
        KeyInput.reset();
        this.leftPressed = false;
        this.isLoaded = false;
        this.rightPressed = false;
        this.downHeld = false;
        this.accelerating = false;
        this.boosting = false;
    }

    /**
     * Sets bestScore, the per-update step of the coin counters, to amount / 16 + 1, so a count
     * takes about 16 updates; an amount of 0 gives 1.
     */
    private void setRowsPerPage(int height) {
        this.bestScore = (height >> 4) + 1;
    }

    /**
     * Stops the price shake and restarts its one-second wait, for a newly shown shop item.
     */
    private void resetScroll() {
        this.blinking = false;
        this.attemptCount = 0;
        this.blinkDirection = 1;
        this.blinkTimer = 0;
    }

    /**
     * Lays out the text and panel of the state just entered; update calls it right after
     * updateState. Dialogs go through layoutText, the name page wraps into boardRect, the results
     * size boardRect, and the text page wraps and sets its scroll range.
     */
    private void buildMessage() {
        int i = 0;
        this.lineCount = 1;
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 4:
                        layoutText(Resources.texts[0].get(2));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 1:
                        i = 1;
                        break;
                    case 2:
                        // getAppProperty reads the MIDlet-Name and MIDlet-Version attributes of
                        // the application; both are upper-cased, and the newline puts the version
                        // label on a second line.
                        String s = new StringBuffer().append(((MIDlet) MidletHolder.midlet).getAppProperty("MIDlet-Name").toUpperCase()).append("\n").append(Resources.texts[0].get(17)).append(" ").append(((MIDlet) MidletHolder.midlet).getAppProperty("MIDlet-Version").toUpperCase()).toString();
                        if (this.helpers == null) {
                            this.helpers = new TextWrapper(this.font);
                        }
                        // Wrapped to the full screen width; paint draws the first two lines.
                        this.helpers.wrap(s, GameCanvas.width);
                        boardRect.width = boardBaseWidth;
                        boardRect.x = (GameCanvas.width >> 1) - (boardRect.width >> 1);
                        boardRect.height = listEnd;
                        boardRect.y = (GameCanvas.height >> 1) - (boardRect.height >> 1);
                        break;
                    case 3:
                        layoutText(Resources.texts[0].get(12));
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 1:
                        // Results panel size comes from relayout (energy and keyCount).
                        boardRect.width = energy;
                        boardRect.x = (GameCanvas.width >> 1) - (boardRect.width >> 1);
                        boardRect.height = keyCount;
                        boardRect.y = (GameCanvas.height >> 1) - (boardRect.height >> 1);
                        if (this.headerImage != null) {
                            // This equals half of minus headerPadding, so the panel moves up only
                            // when headerPadding is negative.
                            int i2 = (this.headerImage.getHeight() - (this.headerPadding + this.headerImage.getHeight())) >> 1;
                            if (i2 > 0) {
                                boardRect.y -= i2;
                                break;
                            }
                        }
                        break;
                    case 3:
                        layoutText(Resources.texts[0].get(14));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The scrolling text page: isMuted is held while it is built.
        if (i != 0) {
            this.isMuted = true;
            // The three newlines leave blank lines between the two texts.
            String s2 = new StringBuffer().append(Resources.texts[0].get(35)).append("\n\n\n").toString();
            String s3 = new StringBuffer().append(s2).append(Resources.texts[0].get(37)).toString();
            boardRect.width = this.boardWidth;
            boardRect.x = (GameCanvas.width >> 1) - (boardRect.width >> 1);
            boardRect.height = this.contentHeight;
            boardRect.y = this.footerTop;
            // Text wraps to 7/8 of the panel width.
            int i3 = boardRect.width - (boardRect.width >> 3);
            if (this.helpers == null) {
                this.helpers = new TextWrapper(this.font);
            }
            this.helpers.wrap(s3, i3);
            // Line count from the wrapped height, so the wrapper must return whole font lines.
            this.lineCount = this.helpers.getTextHeight() / this.font.getHeight();
            if (Resources.language.compareTo("de") == 0) {
                // Split the overlong German word across two lines
                for (int i4 = 0; i4 < this.lineCount; i4++) {
                    if (this.font.charsWidth(this.helpers.getLine(i4).toCharArray()) >= boardRect.width) {
                        this.helpers.setLine(i4, "HÖCHST-");
                        this.helpers.insertLine(i4 + 1, "GESCHWINDIGKEIT,");
                        break;
                    }
                }
                this.lineCount = this.helpers.getTextHeight() / this.font.getHeight();
            }
            this.scrollY = 0;
            // damageDealt is how much of the wrapped text exceeds clipHeight. It is zero or
            // negative when the text fits. scrollY restarts at 0 with each new text.
            this.damageDealt = this.helpers.getTextHeight() - this.clipHeight;
            this.isMuted = false;
        }
    }

    /**
     * Prepares a run on the current road and car. With keepLayout false it also computes lanes,
     * the key-hint strip, touch buttons and results panel size; with true (racing again from the
     * results) it only resets traffic and the car. Both end by resetting the run counters and
     * starting the race music.
     */
    private void relayout(boolean keepLayout) {
        if (!keepLayout) {
            // Lane offsets from the screen centre come from the first screen class or road image
            // height that matches; road 3 uses slightly wider values, and gap moves the right
            // lanes by 1 on smaller layouts. Example: 240x320 with a road under 165 px gives lanes
            // 47, 97, 144, 194. With none matching, all lanes sit at the centre.
            int outer = 0;
            int inner = 0;
            int gap = 0;
            // Lane offsets depend on the screen size or the background height
            if (GameCanvas.width >= 480 && GameCanvas.height >= 640 || this.frames[this.activeImageIndex].getHeight() >= 250) {
                if (this.activeImageIndex != 3) {
                    outer = 146;
                    inner = 48;
                } else {
                    outer = 150;
                    inner = 52;
                }
            } else if (GameCanvas.width >= 360 && GameCanvas.height >= 400 || this.frames[this.activeImageIndex].getHeight() >= 184) {
                if (this.activeImageIndex != 3) {
                    outer = 109;
                    inner = 36;
                } else {
                    outer = 110;
                    inner = 38;
                }
            } else if (GameCanvas.width >= 320 && GameCanvas.height >= 400 || this.frames[this.activeImageIndex].getHeight() >= 165) {
                if (this.activeImageIndex != 3) {
                    outer = 98;
                    inner = 32;
                } else {
                    outer = 100;
                    inner = 34;
                }
            } else if (GameCanvas.width >= 240 && GameCanvas.height >= 260 || this.frames[this.activeImageIndex].getHeight() >= 123) {
                if (this.activeImageIndex != 3) {
                    outer = 73;
                    inner = 23;
                } else {
                    outer = 74;
                    inner = 25;
                }
                gap = 1;
            } else if (GameCanvas.width >= 176 && GameCanvas.height >= 200 || this.frames[this.activeImageIndex].getHeight() >= 90) {
                if (this.activeImageIndex != 3) {
                    outer = 52;
                    inner = 17;
                } else {
                    outer = 54;
                    inner = 18;
                }
                gap = 1;
            } else if (this.frames[this.activeImageIndex].getHeight() >= 66) {
                if (this.activeImageIndex != 3) {
                    outer = 39;
                    inner = 12;
                } else {
                    outer = 40;
                    inner = 13;
                }
                gap = 1;
            }
            // Left lanes lie left of the centre, right lanes right of it, mirrored apart from gap.
            this.colorTable[0] = (GameCanvas.width >> 1) - outer;
            this.colorTable[1] = (GameCanvas.width >> 1) - inner;
            this.colorTable[2] = (GameCanvas.width >> 1) + inner + gap;
            this.colorTable[3] = (GameCanvas.width >> 1) + outer + gap;
            // initLanes must come before randomizeTarget, whose respawns read lastSides; resetHits
            // needs the lanes just set.
            initLanes();
            resetHits();
            randomizeTarget();
            // Key-hint strip from the car sprite: padding four car widths, strip 2.25 car heights,
            // tile columns at the centre ± padding / 6. Example: car 20x40: padding 80, strip 90,
            // columns at centre ± 13.
            this.padding = this.animSprites[this.activeSpriteIndex].getWidth() << 2;
            this.charSpacing = (this.animSprites[this.activeSpriteIndex].getHeight() << 1) + (this.animSprites[this.activeSpriteIndex].getHeight() >> 2);
            // The strip centre sits a quarter strip above the screen centre, less a sixteenth.
            this.fieldY = (GameCanvas.height >> 1) - (this.charSpacing >> 2) + (this.charSpacing >> 4);
            this.textWidths[0] = (GameCanvas.width >> 1) - (this.padding / 6);
            this.textWidths[1] = (GameCanvas.width >> 1) + (this.padding / 6);
            int i2 = this.fieldY - (this.charSpacing >> 1);
            for (int index = 0; index < 6; index++) {
                this.textHeights[index] = i2;
                i2 += this.tileImage.getHeight();
            }
            // Key-hint car starts centred at speed 50 and can move padding / 3 either way, 26
            // pixels in the example above.
            this.scrollSpeed = 50;
            this.playerX = GameCanvas.width >> 1;
            this.scrollMin = this.playerX - (this.padding / 3);
            this.scrollMax = this.playerX + (this.padding / 3);
            this.actionPending = false;
            this.actionTimer = 0;
            this.actionType = 0;
            resetInput();
            // Left and right buttons sit at the centre ∓ (1/4 - 1/16 + 1/64) of the width,
            // vertically centred on the ball button's half-height line. Example: width 240 gives ±
            // 48.
            int i3 = GameCanvas.width >> 1;
            int i4 = ((GameCanvas.width >> 2) - (GameCanvas.width >> 4)) + (GameCanvas.width >> 6);
            int height = (GameCanvas.height - (this.ballSprite.getHeight() >> 1)) - (this.sideArrowSprite.getHeight() >> 1);
            this.bottomArrowRects[0] = new Rect(i3 - i4 - (this.sideArrowSprite.getWidth() >> 1), height, this.sideArrowSprite.getWidth(), this.sideArrowSprite.getHeight());
            this.bottomArrowRects[1] = new Rect((i3 + i4) - (this.sideArrowSprite.getWidth() >> 1), height, this.sideArrowSprite.getWidth(), this.sideArrowSprite.getHeight());
            // The ball button is centred at the bottom edge.
            height = GameCanvas.height - (this.ballSprite.getHeight() >> 1);
            this.centerButton = new Rect(i3 - (this.ballSprite.getWidth() >> 1), height - (this.ballSprite.getHeight() >> 1), this.ballSprite.getWidth(), this.ballSprite.getHeight());
            // Results content: nine font lines, one small-font line and six quarter lines of
            // spacing; screens of 160 px or below drop one to 1.5 lines. Example: fonts 12 and 10
            // give 108 + 10 + 18 = 136.
            int width = this.buttonSprite.getWidth() + (this.buttonSprite.getWidth() >> 3);
            int i5 = this.font.getHeight() >> 2;
            this.ammoCount = (this.font.getHeight() * 9) + this.smallFont.getHeight() + (i5 * 6);
            // keyCount, the panel height, adds two font lines but is capped at contentHeight from
            // the one-time layout, which must have run first.
            if (GameCanvas.height == 160) {
                this.ammoCount -= this.font.getHeight();
            } else if (GameCanvas.height < 160) {
                this.ammoCount -= this.font.getHeight() + (this.font.getHeight() >> 1);
            }
            this.keyCount = this.ammoCount + (this.font.getHeight() << 1);
            if (this.keyCount > this.contentHeight) {
                this.keyCount = this.contentHeight;
            }
            this.energy = width - (width >> 3);
        } else {
            initLanes();
            resetHits();
            randomizeTarget();
        }
        // Every run starts with the car on the ground at speed 50 and all counters of the previous
        // run cleared.
        this.inMenu = false;
        this.airborne = false;
        this.posY = 0;
        this.score = 0;
        this.bonusA = 0;
        this.animScore = 0;
        this.idleTicks = 0;
        this.bonusTarget = 0;
        this.bonusValue = 0;
        this.cameraY = 0;
        this.hitCount2 = 0;
        this.altMin = 0;
        this.altMax = 0;
        this.animStep = 0;
        this.animTimer = 0;
        this.speed = 50;
        this.bounceCount = 0;
        this.energyBar = 0;
        this.boostTimer = 0;
        this.boostLevel = 0;
        this.friction = 0;
        this.frameIndex = 0;
        this.cursorTicks = 0;
        resetInput();
        // Previous sounds stop before the race track plays, as in every other music change here.
        GameCanvas.sound.stopAll();
        GameCanvas.sound.play(Sounds.gameTrack, -1);
    }

    /**
     * Starts a transition: stores the target in nextState and nextSubState and sets blockInput;
     * update applies it after actionDelay updates once soft keys and header strip have stopped
     * sliding. focus true instead toggles sound and saves it, staying in the current screen.
     * Ignored while a transition is pending.
     */
    private void handleAction(int x, int y, boolean focus) {
        if (!this.blockInput) {
            this.airborne = false;
            this.idle = true;
            if (this.screenState == 0) {
                // State 0 transitions wait one update, others five.
                this.actionDelay = 1;
            } else {
                this.actionDelay = 5;
            }
            // Leaving state 0 for state 1 sets the bob to width / 120 per step, at least 1.
            if (this.screenState == 0 && x == 1) {
                this.bounceStep = GameCanvas.width / 120;
                if (this.bounceStep < 1) {
                    this.bounceStep = 1;
                }
                this.bounceDir = 1;
                this.bounceOffset = -this.bounceStep;
            }
            // The sound toggle starts the menu music when turned on and only changes labels when
            // turned off.
            this.transitionFinished = focus;
            if (focus) {
                Flags.soundOn = !Flags.soundOn;
                Flags.save();
                if (Flags.soundOn) {
                    enableOptions();
                    GameCanvas.sound.stopAll();
                    GameCanvas.sound.play(0, -1);
                } else {
                    disableOptions();
                }
            } else {
                this.nextState = x;
                this.nextSubState = y;
                // Entering the main menu resets the shop to the vehicle tab.
                if (x == 1 && y == 0) {
                    this.nextShopTab = 0;
                }
                // Soft keys slide out on every transition and the header strip on all but those
                // from state 0; from the race to its results neither slides, so the results appear
                // over the road at once.
                if (this.screenState == 0) {
                    updateRowFlags();
                } else if (this.screenState != 2 || this.subState != 0 || this.nextState != 2 || this.nextSubState != 1) {
                    updateRowFlags();
                    updateMenuScroll();
                }
            }
            // From here keys and further transitions are blocked until updateState or the sound
            // toggle path clears blockInput.
            this.blockInput = true;
        }
    }

    /**
     * Applies the pending state once update sees no slide running: one-time menu layout when
     * leaving state 0 for the main menu, shop tab, then the state copy and per-state entry work;
     * it ends by dropping held keys and clearing blockInput.
     */
    private void updateState() {

        System.gc();

        // Runs only on the move from state 0 into (1, 0). isMuted keeps it from running twice
        // while it is in progress.
        if ( screenState == 0 && nextState == 1 && nextSubState == 0 ) {
            // The start-up resources are unloaded and the layout is computed once; the rest of the
            // block depends on sprites loaded in (0, 0).
            if ( !isMuted ) {
                isMuted = true;

                // The resource group is unloaded and playerSprite dropped before the collector hint, so
                // the memory can be reclaimed before the layout allocations below.
                Resources.unload( new int[]{ 0 } );

                playerSprite = null;

                System.gc();

                // A fresh session starts with no run results.
                levelIndex = 0;
                score = 0;
                bonusA = 0;
                animScore = 0;
                idleTicks = 0;
                bonusTarget = 0;
                bonusValue = 0;
                cameraY = 0;
                hitCount2 = 0;
                altMin = 0;
                altMax = 0;

                /** gap between menu menuIndex */
                int gap;
                // Row gap per screen class: 2 on the largest, 1 from 240x320, 0 below.
                if ( GameCanvas.width >= 480 && GameCanvas.height >= 640 ) {
                    gap = 2;
                }
                else if ( GameCanvas.width >= 320 && GameCanvas.height >= 480 ) {
                    gap = 1;
                }
                else if ( GameCanvas.width >= 240 && GameCanvas.height >= 320 ) {
                    gap = 1;
                }
                else {
                    gap = 0;
                }

                // Box width for panels: a button widened by an eighth.
                int btnWidth = buttonSprite.getWidth();
                int btnHeight = buttonSprite.getHeight();
                int boxWidth = buttonSprite.getWidth() + ( buttonSprite.getWidth() >> 3 );

                // Exact resolutions override the range-based gap above. >> 5 gives 0 for menuIndex
                // under 32 px tall.
                if ( GameCanvas.width == 480 && GameCanvas.height == 800 ) {
                    gap = btnHeight >> 3;
                }
                else if ( GameCanvas.width == 480 && GameCanvas.height == 696 ) {
                    gap = btnHeight >> 5;
                }
                else if ( GameCanvas.width == 480 && GameCanvas.height == 360 ) {
                    gap = btnHeight >> 5;
                }
                else if ( GameCanvas.width == 360 && GameCanvas.height == 640 ) {
                    gap = btnHeight >> 2;
                }
                else if ( GameCanvas.width == 240 && GameCanvas.height == 432 ) {
                    gap = btnHeight >> 2;
                }
                else if ( GameCanvas.width == 240 && GameCanvas.height == 400 ) {
                    gap = btnHeight >> 3;
                }
                else if ( GameCanvas.width == 240 && GameCanvas.height == 348 ) {
                    gap = btnHeight >> 5;
                }
                else if ( GameCanvas.width == 240 && GameCanvas.height == 287 ) {
                    gap = btnHeight >> 5;
                }
                else if ( GameCanvas.width == 220 && GameCanvas.height == 176 ) {
                    gap = btnHeight >> 5;
                }
                else if ( GameCanvas.width >= 176 && GameCanvas.width <= 208 && GameCanvas.height >= 200 && GameCanvas.height <= 208 ) {
                    gap = btnHeight >> 5;
                }

                /** main menu menuIndex, stacked from the bottom */
                int btnX = ( GameCanvas.width >> 1 ) - ( btnWidth >> 1 );
                // The lowest row starts bottomMargin above the bottom edge.
                int btnY = GameCanvas.height - bottomMargin - btnHeight;
                itemButtons = new Rect[ 4 ];
                // Filled from index 3 upward, so itemButtons[3] is the lowest button, bottomMargin above
                // the bottom edge. Example: height 320, bottomMargin 2, button 30, gap 1 gives y = 288,
                // 257, 226, 195 for [3] down to [0].
                for ( int k = 3; k >= 0; k-- ) {
                    itemButtons[ k ] = new Rect( btnX, btnY, btnWidth, btnHeight );
                    btnY -= btnHeight + gap;
                }

                // Pause rows share the main menu row positions one row up the index.
                menuButtons = new Rect[ 3 ];
                for ( int k = 2; k >= 0; k-- ) {
                    // Pause row k takes main menu row k + 1's y, so the bottom pause row lines up
                    // with the bottom main menu row.
                    menuButtons[ k ] = new Rect( btnX, itemButtons[ k + 1 ].y, btnWidth, btnHeight );
                }

                int shift = 1;
                // menuButtons[1] is raised by a quarter of a button height and menuButtons[0] by a
                // half. Example: 32 px menuIndex give 8 and 16.
                for ( int k = 1; k >= 0; k-- ) {
                    menuButtons[ k ].y -= shift * ( btnHeight >> 2 );
                    shift++;
                }

                // Rows slide up by half a button height per update, starting from the lowest row's
                // y.
                pageCount = itemButtons[ 3 ].height >> 1;
                pageIndex = itemButtons[ 3 ].y;
                for ( int k = 0; k < 4; k++ ) {
                    // firstFrames, secondFrames, arrowRects, shopArrowRects and cancelButton must already be
                    // allocated here (4, 3, 2 and 2 entries). resetRows overwrites the rect y
                    // values, so these arrays keep the resting positions.
                    firstFrames[ k ] = itemButtons[ k ].y;
                }
                for ( int k = 0; k < 3; k++ ) {
                    secondFrames[ k ] = menuButtons[ k ].y;
                }

                /** scroll area */
                int pad = scrollB >> 2;
                // The text page area lies between the two soft key rows, each padded by a quarter
                // of scrollB. Example: soft key 30, scrollB 60, height 320: top 45, height 230.
                footerTop = cursorSprite.getHeight() + pad;
                contentHeight = GameCanvas.height - footerTop - cursorSprite.getHeight() - pad;

                int arrowGap;
                if ( ( arrowGap = arrowSprite.getHeight() >> 2 ) < 1 ) {
                    arrowGap = 1;
                }

                // The inner area loses two arrow heights and four gaps, is centred in the scroll
                // area, and each arrow sits one gap outside it. Example: height 200, arrow 16, gap
                // 4: inner 152 at footerTop + 24, up arrow at +4, down arrow at +180.
                clipHeight = contentHeight - ( arrowSprite.getHeight() << 1 ) - ( arrowGap << 2 );
                centerY = footerTop + ( contentHeight >> 1 ) - ( clipHeight >> 1 );

                // Text page panel is widened by a quarter in landscape and an eighth on square
                // screens.
                boardWidth = boxWidth;
                if ( GameCanvas.width > GameCanvas.height ) {
                    boardWidth += boxWidth >> 2;
                }
                else if ( GameCanvas.width == GameCanvas.height ) {
                    boardWidth += boxWidth >> 3;
                }

                // Arrows are centred horizontally around the clipped text area.
                int arrowX = ( GameCanvas.width >> 1 ) - ( arrowSprite.getWidth() >> 1 );
                int arrowUpY = centerY - arrowSprite.getHeight() - arrowGap;
                arrowRects[ 0 ] = new Rect( arrowX, arrowUpY, arrowSprite.getWidth(), arrowSprite.getHeight() );
                int arrowDownY = centerY + clipHeight + arrowGap;
                arrowRects[ 1 ] = new Rect( arrowX, arrowDownY, arrowSprite.getWidth(), arrowSprite.getHeight() );

                // The text page panel covers the whole text area height.
                boardRect = new Rect( ( GameCanvas.width >> 1 ) - ( boardWidth >> 1 ), footerTop, boardWidth, contentHeight );

                // Logo plus three font lines minus a quarter line. listEnd adds three more
                // lines, one fewer on screens up to 160 px high, and never exceeds contentHeight.
                hitCount = logoImage.getHeight() + ( font.getHeight() << 1 ) + font.getHeight() - ( font.getHeight() >> 2 );
                listEnd = hitCount + font.getHeight() * 3;
                if ( GameCanvas.height <= 160 ) {
                    listEnd -= font.getHeight();
                }
                if ( listEnd > contentHeight ) {
                    listEnd = contentHeight;
                }

                // The name page panel uses the plain box width.
                boardBaseWidth = boxWidth;

                // The shop button sits where the lowest main menu row rests.
                backButton = new Rect( itemButtons[ 3 ].x, itemButtons[ 3 ].y, itemButtons[ 3 ].width, itemButtons[ 3 ].height );

                /** arrows around the selection image */
                int arrowsY = ( GameCanvas.height >> 1 ) - ( sideArrowSprite.getHeight() >> 1 );
                // Shop arrows sit beside the image of the car selected at this moment, a quarter
                // arrow further out, mirrored on the right; landscape pushes them out another
                // arrow width, square screens half.
                int arrowsX = ( GameCanvas.width >> 1 ) - ( vehicleImages[ vehicleIndex ].getWidth() >> 1 ) - sideArrowSprite.getWidth()
                        - ( sideArrowSprite.getWidth() >> 2 );
                if ( GameCanvas.width > GameCanvas.height ) {
                    arrowsX -= sideArrowSprite.getWidth();
                }
                else if ( GameCanvas.width == GameCanvas.height ) {
                    arrowsX -= sideArrowSprite.getWidth() >> 1;
                }

                shopArrowRects[ 0 ] = new Rect( arrowsX, arrowsY, sideArrowSprite.getWidth(), sideArrowSprite.getHeight() );
                shopArrowRects[ 1 ] = new Rect( GameCanvas.width - arrowsX - sideArrowSprite.getWidth(), arrowsY, sideArrowSprite.getWidth(),
                        sideArrowSprite.getHeight() );

                // Puts the dialog's bottom an eighth of its height below the middle of the space
                // between the logo bottom and the bottom soft key.
                cancelButton.y = hudOffset + buttonHeight + ( GameCanvas.height - hudOffset - buttonHeight - cursorSprite.getHeight() >> 1 ) - cancelButton.height
                        + ( cancelButton.height >> 3 );

                // Coins are snapshotted before the run. The animating is re-armed on every entry
                // and cleared in state (1, 4) only when hasFireAction is set.
                cachedGold = Flags.coins;
                // Key-hint mode is on again whenever this layout runs.
                animating = true;

                // The menu music starts only with sound on; either way the sound labels are
                // brought in line with the flag.
                if ( Flags.soundOn ) {
                    enableOptions();
                    GameCanvas.sound.stopAll();
                    GameCanvas.sound.play( 0, -1 );
                }
                else {
                    disableOptions();
                }

                // Layout done; update may run again.
                isMuted = false;
            }
        }

        // Leaving the shop for the main menu highlights the shop row.
        if ( screenState == 1 && subState == 4 && nextState == 1 && nextSubState == 0 ) {
            menuIndex = 3;
        }

        // The tab is applied before the state copy, so the shop opens on the requested tab.
        if ( shopTab != nextShopTab ) {
            shopTab = nextShopTab;
        }

        // screenState and subState still hold the previous state until here. The one-time layout block and the
        // menuIndex check above compare old against new, so this copy must stay after them.
        screenState = nextState;
        subState = nextSubState;

        // Entry work for the new state; screenState and subState already hold it.
        switch ( screenState ) {
            /** ______ menu ______ */
            case 0 : {

                switch ( subState ) {
                    // The logo stays 1.5 seconds unless a key shortens it.
                    case 2 :
                        delay = 1500;
                        break;

                    // Cells reveal one per 60 ms in update, from animPhase -1 up to 6.
                    case 3 : {
                        cursorY2 = 0;
                        animPhase = -1;
                        animTarget = 6;
                        break;
                    }

                    case 4 : {

                        // cursor must index languageCodes (0..5). Texts are loaded before any lookup
                        // below.
                        Resources.setLanguage( languageCodes[ cursor ] );

                        // Text group 0 of the chosen language must load before the labels below
                        // are read.
                        Resources.loadTexts( 0 );

                        // The sound question highlights row 3.
                        menuIndex = 3;

                        labelPlay = Resources.texts[ 0 ].get( 7 );
                        labelStart = Resources.texts[ 0 ].get( 10 );
                        headerText = Resources.texts[ 0 ].get( 8 );
                        // Sound on and off labels share text 9 and differ in the second word.
                        hintText = Resources.texts[ 0 ].get( 9 ) + " " + Resources.texts[ 0 ].get( 15 );
                        errorText = Resources.texts[ 0 ].get( 9 ) + " " + Resources.texts[ 0 ].get( 16 );

                        messageText = Resources.texts[ 0 ].get( 20 );

                        labelHelp = Resources.texts[ 0 ].get( 13 );
                        labelOptions = Resources.texts[ 0 ].get( 21 );
                        bonusText = Resources.texts[ 0 ].get( 22 );
                        fileName = Resources.texts[ 0 ].get( 26 );
                        imagePath = Resources.texts[ 0 ].get( 27 );
                        attackLabel = Resources.texts[ 0 ].get( 29 );
                        defenseLabel = Resources.texts[ 0 ].get( 30 );
                        buttonText = Resources.texts[ 0 ].get( 31 );
                        bonusLabel = Resources.texts[ 0 ].get( 28 );
                        helpText = Resources.texts[ 0 ].get( 32 );
                        dialogLabel = Resources.texts[ 0 ].get( 33 );
                        keyText = Resources.texts[ 0 ].get( 25 );
                        labelCancel = Resources.texts[ 0 ].get( 11 );
                        labelConfirm = Resources.texts[ 0 ].get( 34 );
                        dialogTitle = Resources.texts[ 0 ].get( 23 );

                        /** ================= items ==================== */
                        itemLabels = new String[ 4 ];
                        itemLabels[ 0 ] = headerText;
                        itemLabels[ 1 ] = labelStart;
                        // The sound label is chosen from the flag at load time. A toggle has to
                        // update both itemLabels[2] and menuItemsB[0].
                        if ( Flags.soundOn ) {
                            itemLabels[ 2 ] = hintText;
                        }
                        else {
                            itemLabels[ 2 ] = errorText;
                        }

                        itemLabels[ 3 ] = labelPlay;

                        /** ================= dialog ==================== */
                        menuItemsB = new String[ 3 ];
                        if ( Flags.soundOn ) {
                            menuItemsB[ 0 ] = hintText;
                        }
                        else {
                            menuItemsB[ 0 ] = errorText;
                        }

                        menuItemsB[ 1 ] = labelHelp;
                        menuItemsB[ 2 ] = labelCancel;

                    } break;
                }

            } break;

            case 1 : {
                switch ( subState ) {

                    // Main menu rows slide up from the bottom.
                    case 0 : {
                        resetRows();
                        break;
                    }

                    // Text pages slide the header strip in.
                    case 1 :
                    case 2 : {
                        defeat = true;
                        break;
                    }

                    // The shop opens on the car and road in use; once the key-hint run has reached
                    // its closing phase, key-hint mode is turned off here, so later runs skip it.
                    case 4 : {
                        if ( hasFireAction ) {
                            animating = false;
                        }

                        // Browsing in the shop then changes the car and road in use directly.
                        vehicleIndex = activeSpriteIndex;
                        stageIndex = activeImageIndex;

                        defeat = true;
                        break;
                    }
                }
                break;
            }

            /** ====================== HUD ======================= */
            case 2 : {

                switch ( subState ) {

                    // Entering the race turns key-hint mode off; resetGame rebuilds the road loop
                    // and places the pickup, while lanes and traffic were set up by relayout.
                    case 0 : {
                        inMenu = false;
                        showingResults = false;
                        animating = false;

                        // The header strip slides in over the race.
                        resetGame();

                        moved = false;

                        defeat = true;
                        break;
                    }

                    // Results: the record is kept per car; coins are a tenth of the distance plus
                    // pickups, added to Flags.coins and saved. Example: score 437 and pickups 60
                    // give 43 + 60 = 103 coins, a count step of 7, and a count starting at 60.
                    case 1 : {
                        /** check high score */
                        if ( score > Flags.bestDistances[ vehicleIndex ] ) {
                            Flags.bestDistances[ vehicleIndex ] = score;
                        }

                        // Integer division drops the rest: score 9 earns no distance coins.
                        bonusTarget = score / 10;
                        cameraY = idleTicks;
                        altMin = bonusTarget + cameraY;

                        /** update coins */
                        if ( altMin > 0 ) {
                            Flags.coins += altMin;
                        }

                        // The count of the total starts at the larger part.
                        altMax = bonusTarget >= cameraY ? bonusTarget : cameraY;
                        Flags.save();

                        // The coin count of the results panel uses the total earned.
                        setRowsPerPage( altMin );

                        /** horizontal offsets of the result lines */
                        if ( cameraY > 0 ) {
                            // With pickups the line "distance + pickups" is first centred as one
                            // line, then both parts slide to the total's position; the coin gap is
                            // an eighth of the coin width on the largest screens, a quarter
                            // otherwise.
                            int spacing;
                            if ( GameCanvas.width >= 480 && GameCanvas.height >= 640 ) {
                                spacing = coinImage.getWidth() >> 3;
                            }
                            else {
                                spacing = coinImage.getWidth() >> 2;
                            }

                            String s = bonusTarget + "";
                            int scoreWidth = font.charsWidth( s.toCharArray() ) + spacing + coinImage.getWidth();

                            String s1 = cameraY + "";
                            int bonusWidth = font.charsWidth( s1.toCharArray() ) + spacing + coinImage.getWidth();

                            int lineWidth = scoreWidth + font.charsWidth( " + ".toCharArray() ) + bonusWidth;

                            String s2 = ( bonusTarget + cameraY ) + "";
                            int totalWidth = font.charsWidth( s2.toCharArray() ) + spacing + coinImage.getWidth();

                            // Total, distance and pickup parts are placed from the panel centre;
                            // [2] is the start of the pickup part after " + ".
                            columnOffsets[ 0 ] = - ( totalWidth >> 1 );
                            columnOffsets[ 1 ] = - ( lineWidth >> 1 );
                            columnOffsets[ 2 ] = ( lineWidth >> 1 ) - bonusWidth;
                        }

                        defeat = true;
                        break;
                    }

                    case 2 : {
                        resetRows();
                        break;
                    }

                    case 4 : {
                        defeat = true;
                        break;
                    }
                }
            } break;
        }

        // Keys held over a transition are dropped, and input resumes only once the new state is in
        // place.
        resetInput();
        blockInput = false;
    }

    /**
     * Sets the soft key geometry: margins an eighth of the sprite (a sixteenth on small screens),
     * both keys start hidden at flashMax and slide flashMax / 8 + 1 per update. Example: sprite 40
     * wide on 240x320: margin 5, flashMax 45, step 6, so 8 updates to slide in.
     */
    private void initLayout() {

        // Computed once; a nonzero checksum is kept across later calls.
        if ( checksum == 0 ) {
            if ( GameCanvas.width >= 480 && GameCanvas.height >= 640 ) {
                checksum = 15;
            }
            else if ( GameCanvas.width >= 360 && GameCanvas.height >= 640 ) {
                checksum = 14;
            }
            else if ( GameCanvas.width >= 320 && GameCanvas.height >= 480 ) {
                checksum = 13;
            }
            else if ( GameCanvas.width >= 240 && GameCanvas.height >= 320 ) {
                checksum = 12;
            }
            else if ( GameCanvas.width >= 176 && GameCanvas.height >= 220 ) {
                checksum = 11;
            }
            else {
                checksum = 10;
            }
        }

        // Screens under 240x320 halve both margins.
        alphaValue = cursorSprite.getWidth() >> 3;
        bottomMargin = cursorSprite.getHeight() >> 3;

        if ( GameCanvas.width < 240 || GameCanvas.height < 320 ) {
            alphaValue = cursorSprite.getWidth() >> 4;
            bottomMargin = cursorSprite.getHeight() >> 4;
        }

        /** soft keys start outside the screen */
        flashMax = cursorSprite.getWidth() + alphaValue;
        endTick = flashMax;
        // the soft keys and the panel slide an eighth of a soft key a frame
        slideSpeed = ( flashMax >> 3 ) + 1;
        // Both soft keys start fully hidden.
        flashCountB = flashMax;

        flashA = false;
        flashARecover = false;
        flashB = false;
        flashBRecover = false;
    }

    /**
     * Asks both soft keys to slide out: a key not already hidden gets its recover flag, and the
     * show flags are dropped; update slides them and clears the flags when done.
     */
    private void updateRowFlags() {
        flashA = false;
        flashB = false;

        // A key already hidden needs no slide, so it does not hold up the transition.
        if ( endTick != flashMax ) {
            flashARecover = true;
        }
        else {
            flashARecover = false;
        }

        if ( flashCountB != flashMax ) {
            flashBRecover = true;
        }
        else {
            flashBRecover = false;
        }
    }

    private void initMenuScroll() {
        // Visible strip height: two coin heights, plus an eighth on mid-size screens.
        int range = coinImage.getHeight() << 1;
        if ( ( GameCanvas.width < 480 || GameCanvas.height < 640 ) && GameCanvas.width >= 360 && GameCanvas.height >= 480 ) {
            range = ( coinImage.getHeight() << 1 ) + ( coinImage.getHeight() >> 3 );
        }

        // headerPadding is that height minus the strip image height, so the strip shows only its
        // bottom part. Example: coins 16 and a 40-pixel strip give -8.
        headerPadding = range - headerImage.getHeight();
        // The strip starts hidden above the screen, with no slide requested.
        headerY = - headerImage.getHeight();
        defeat = false;
        isAnimating = false;
    }

    /**
     * Asks the header strip to slide out unless it is already hidden; a pending slide-in is
     * dropped either way.
     */
    private void updateMenuScroll() {
        defeat = false;

        if ( headerY != - headerImage.getHeight() ) {
            isAnimating = true;
        }
        else {
            isAnimating = false;
        }
    }

    /**
     * After the state copy, screenState 1 resets the main menuIndex and anything else the option menuIndex,
     * all to the lowest row.
     */
    private void resetRows() {
        // Uses the state already copied by updateState: state 1 slides the main menu rows, any
        // other the pause rows, all starting from the lowest row.
        if ( screenState == 1 ) {
            for ( int i = 0; i < 4; ++i ) {
                itemButtons[ i ].y = pageIndex;
            }
        }
        else {
            for ( int i = 0; i < 3; ++i ) {
                menuButtons[ i ].y = pageIndex;
            }
        }

        hidden = true;
    }

    private void updateBounce() {
        // Moves bounceOffset by bounceStep between -bounceStep and +bounceStep, one step per call,
        // spending one call at each end to turn.
        if ( bounceDir > 0 ) {
            if ( bounceOffset < bounceStep ) {
                bounceOffset += bounceStep;
            }
            else {
                bounceDir = -1;
            }
        }
        else {
            if ( bounceOffset > -bounceStep ) {
                bounceOffset -= bounceStep;
            }
            else {
                bounceDir = 1;
            }
        }
    }

    private void layoutText( String txt ) {
        /** ---- lines & offset ---- */
        cancelButton.height = scrollB;

        // Text wraps to 7/8 of the dialog width.
        int padding = cancelButton.width - ( cancelButton.width >> 3 );

        if ( helpers == null ) {
            helpers = new TextWrapper( font );
        }

        // The dialog grows from scrollB by one font line per extra line, less a share that grows
        // with the line count. Example: font 12 and three lines: + 24 - 6.
        helpers.wrap( txt, padding );
        // The line count comes from the wrapped height, so TextWrapper must return whole lines of
        // font.
        lineCount = helpers.getTextHeight() / font.getHeight();

        /** font height */
        if ( lineCount > 1 ) {
            cancelButton.height += ( lineCount - 1 ) * font.getHeight();
        }

        // Five or more lines take off a whole line.
        if ( lineCount >= 5 ) {
            cancelButton.height -= font.getHeight();
        }
        else if ( lineCount == 4 ) {
            cancelButton.height -= ( font.getHeight() >> 1 ) + ( font.getHeight() >> 2 );
        }
        else if ( lineCount == 3 ) {
            cancelButton.height -= font.getHeight() >> 1;
        }
        else if ( lineCount == 2 ) {
            cancelButton.height -= font.getHeight() >> 2;
        }

        /** keep the dialog above the soft keys */
        if ( cancelButton.getBottom() > GameCanvas.height - cursorSprite.getHeight() - ( bottomMargin << 2 ) ) {
            // A box that would reach the bottom soft key area is moved up by the overlap.
            int fix = cancelButton.getBottom() - ( GameCanvas.height - cursorSprite.getHeight() - ( bottomMargin << 2 ) );
            cancelButton.y -= fix;
        }
    }

    private void resetHits() {
        speed = 50;
        bounceCount = 0;
        slowdownTimer = 0;
        boostTimer = 0;
        boostLevel = 0;
        friction = 0;

        // Resets the car for a new run at speed 50 in the right inner lane, standing on groundY.
        groundY = GameCanvas.height - animSprites[ activeSpriteIndex ].getHeight() - ballSprite.getHeight();
        // The car starts centred in lane 2.
        centerX = colorTable[ 2 ];

        // Subtraction binds first: spread is a quarter of the bonusA from lane 1 to the centre.
        // Example: width 240, lane 1 at 90 gives 7.
        int spread = ( GameCanvas.width >> 1 ) - colorTable[ 1 ] >> 2;
        // The spread is a quarter of the distance from lane 1 to the screen centre; the car may go
        // that far beyond the outer lanes. Example with lanes 47, 97, 144, 194: spread 5, limits
        // 42 and 199.
        hitTimer = colorTable[ 0 ] - spread;
        bufferSize = colorTable[ 3 ] + spread;

        // The drift-back band is three quarters of the spread inside those limits: 43 to 198 in
        // the example.
        bufferOffset = hitTimer + ( colorTable[ 0 ] - hitTimer >> 2 );
        bonusTimer = bufferSize - ( bufferSize - colorTable[ 3 ] >> 2 );

        // A new car rect is made for each run.
        carRect = new Rect( centerX - ( animSprites[ activeSpriteIndex ].getWidth() >> 1 ), groundY, animSprites[ activeSpriteIndex ].getWidth(),
                animSprites[ activeSpriteIndex ].getHeight() );
    }

    private void randomizeTarget() {
        // Clears the traffic counters and popups and spawns all three vehicles afresh.
        for ( int i = 0; i < cooldowns.length; ++i ) {
            cooldowns[ i ] = 0;
        }

        comboTimer = 0;
        chargeTimer = 0;

        effectSprites[ 0 ].getHeight();

        // barY is set to -1 first so the spawns see empty slots and no previous type.
        for ( int i = 0; i < 3; ++i ) {
            barY[ i ] = -1;
        }

        // Spawning in slot order means each spawn sees the ones before it in the same-lane checks.
        for ( int i = 0; i < 3; ++i ) {
            respawnVehicle( i );
        }

        // All popup slots are freed.
        for ( int i = 0; i < dropLane.length; ++i ) {
            popupX[ i ] = 0;
            popupY[ i ] = 0;
            dropSpeed[ i ] = 0;
            dropLane[ i ] = -1;
            dropTimer[ i ] = 0;
        }
    }

    private void respawnBonus() {
        /** left / right */
        int side = RandomUtil.nextIndex( 2 );

        /** outer / inner lane */
        int type = RandomUtil.nextIndex( 2 );

        int xx;

        // The pickup takes one of the four lanes at random.
        if ( side == 0 ) {
            if ( type == 0 ) {
                xx = colorTable[ 0 ];
            }
            else {
                xx = colorTable[ 1 ];
            }
        }
        else if ( type == 0 ) {
            xx = colorTable[ 2 ];
        }
        else {
            xx = colorTable[ 3 ];
        }

        // It starts just above the top edge, centred on the lane.
        int xPwUp = xx - ( flagSprite.getWidth() >> 1 );
        int yPwUp = - flagSprite.getHeight();
        if ( resultRect == null ) {
            resultRect = new Rect( xPwUp, yPwUp, flagSprite.getWidth(), flagSprite.getHeight() );
        }
        else {
            resultRect.x = xPwUp;
            resultRect.y = yPwUp;
        }

        // Hidden for about 5 to 15 seconds before it appears.
        closeTimer = 5000 + RandomUtil.nextIndex( 10000 );

        /** never repeat the previous value */
        int previous = eventCount;
        // A value of 20 to 50 in steps of 5, drawn again until it differs from the previous one.
        eventCount = 20 + RandomUtil.nextIndex( 7 ) * 5;
        if ( eventCount == previous ) {
            do {
                eventCount = 20 + RandomUtil.nextIndex( 7 ) * 5;
            }
            while ( eventCount == previous );
        }
    }

    private void handleLeftPress() {

        leftPressed = true;

        // In key-hint mode a press of the expected key hides the hint; no steering happens.
        if ( animating ) {
            if ( actionType == 0 ) {
                actionPending = false;
            }
        }
        else {
            // In a race: boostLevel is the car's steering step, friction the acceleration that
            // gives at this speed, and isLoaded latches the left glide.
            boostLevel = Constants.moveSteps[ activeSpriteIndex ];
            friction = computeHalfStep( speed, boostLevel );
            slowdownTimer = 0;
            isLoaded = true;
        }
    }

    private void handleRightPress() {

        rightPressed = true;

        // Key-hint mode mirror for the right key.
        if ( animating ) {
            if ( actionType == 1 ) {
                actionPending = false;
            }
        }
        else {
            // Race mirror for the right key; hasFocus latches the right glide.
            boostLevel = Constants.moveSteps[ activeSpriteIndex ];
            friction = computeHalfStep( speed, boostLevel );
            slowdownTimer = 0;
            hasFocus = true;
        }
    }

    private void handleFirePress() {
        // Each press restarts boostTimer.
        boostTimer = 0;
        downHeld = true;
        boosting = true;

        // In key-hint mode a press of the expected down key hides the hint.
        if ( animating && actionType == 2 ) {
            actionPending = false;
        }
    }

    /**
     * In the animating, releasing at step 0 moves to step 1 and restarts its timer. Otherwise speed
     * decays, and if the other side is still held, movement switches to that side.
     */
    private void handleLeftRelease() {
        leftPressed = false;

        // In key-hint mode the release of the expected left key moves the sequence on to the right
        // key and restarts its timer.
        if ( animating ) {
            if ( actionType == 0 ) {
                actionPending = false;
                actionTimer = 0;
                actionType = 1;
            }
        }
        else {
            // Steering decelerates: boostLevel 1 and the reduced step set how fast steerSpeed
            // falls, and slowdownTimer is set to speed / 20.
            boostLevel = 1;
            friction = computeReducedStep( speed, boostLevel );
            slowdownTimer = slowdownTime( speed );

            // The left glide goes on unless the right key is still held, in which case steering
            // switches right.
            if ( !rightPressed ) {
                isLoaded = true;
            }
            else {
                handleRightPress();
            }
        }
    }

    /**
     * Releasing at animating step 1 moves to step 2. With left still held, movement switches back
     * to the left handler.
     */
    private void handleRightRelease() {
        rightPressed = false;

        // In key-hint mode the release of the expected right key moves the sequence on to the down
        // key.
        if ( animating ) {
            if ( actionType == 1 ) {
                actionPending = false;
                actionTimer = 0;
                actionType = 2;
            }
        }
        else {
            // Same deceleration as a left release.
            boostLevel = 1;
            friction = computeReducedStep( speed, boostLevel );
            slowdownTimer = slowdownTime( speed );

            // The right glide goes on unless the left key is still held, in which case steering
            // switches left.
            if ( !leftPressed ) {
                hasFocus = true;
            }
            else {
                handleLeftPress();
            }
        }
    }

    /**
     * Releases the brake; in key-hint mode the release of the expected down key ends the sequence.
     */
    private void handleFireRelease() {

        downHeld = false;

        // Step 2 ends the animating sequence (0 to 1 to 2 to -1). The hint timer is reset only the
        // first time.
        if ( animating && actionType == 2 ) {
            actionPending = false;
            actionTimer = 0;
            actionType = -1;

            // pendingCount restarts only on the first completion, since finished stays set after
            // it.
            if ( !finished ) {
                finished = true;

                /** reset counter */
                pendingCount = 0;
            }
        }
    }

  /**
   * One update with l milliseconds elapsed: pause while the canvas is busy, run a pending
   * transition, slide soft keys, header strip, grid cells and menu rows, then do the current
   * screen's work and request a repaint.
   */
  public void update(long l) {
    if (this.canvas.isBusy()) {
      this.suspend();
      return;
    }
    // While isMuted is set, nothing is updated or repainted. This also keeps the resource loaders
    // from running twice.
    if (!this.isMuted) {
      // A pending transition first waits actionDelay updates; a sound toggle then just unblocks,
      // and any other transition waits until no slide is running before updateState and
      // buildMessage apply it.
      if (this.blockInput) {
        if (this.actionDelay > 0) {
          --this.actionDelay;
        } else if (this.transitionFinished) {
          this.transitionFinished = false;
          this.blockInput = false;
        } else if (!this.flashA && !this.flashB && !this.defeat && !this.flashARecover && !this.flashBRecover && !this.isAnimating) {
          this.updateState();
          this.buildMessage();
        }
      }
      // Soft key slides move by slideSpeed per update and stop exactly at 0 or flashMax.
      if (this.flashA || this.flashB || this.flashARecover || this.flashBRecover) {
        if (this.cursorSprite != null) {
          // Hiding wins over showing. Offsets run from 0 (fully shown) to flashMax
          // (hidden).
          if (!this.flashARecover && !this.flashBRecover) {
            // Softkeys are not slid in while screenState 2 is in substate 1.
            if ((this.flashA || this.flashB) && (this.screenState != 2 || this.subState != 1)) {
              if (this.flashA && this.endTick != 0) {
                this.endTick -= this.slideSpeed;
                if (this.endTick <= 0) {
                  this.endTick = 0;
                }
              }
              if (this.flashB && this.flashCountB != 0) {
                this.flashCountB -= this.slideSpeed;
                if (this.flashCountB <= 0) {
                  this.flashCountB = 0;
                }
              }
            }
          } else {
            // Both keys slide out together; each recover flag clears when its key is fully hidden.
            if (this.endTick != this.flashMax) {
              this.endTick += this.slideSpeed;
              if (this.endTick >= this.flashMax) {
                this.endTick = this.flashMax;
              }
            } else {
              this.flashARecover = false;
              this.flashA = false;
            }
            if (this.flashCountB != this.flashMax) {
              this.flashCountB += this.slideSpeed;
              if (this.flashCountB >= this.flashMax) {
                this.flashCountB = this.flashMax;
              }
            } else {
              this.flashBRecover = false;
              this.flashB = false;
            }
          }
        } else {
          if (this.flashBRecover) {
            this.flashBRecover = false;
          }
          if (this.flashB) {
            this.flashB = false;
          }
        }
      }
      // The header strip slides by slideSpeed per update; reaching its end clears the request,
      // which lets a pending transition run.
      if (this.headerImage != null) {
        // The panel hides upward to minus its own height and shows downward to headerPadding.
        // Hiding takes priority.
        if (this.isAnimating) {
          if (this.headerY != -this.headerImage.getHeight()) {
            this.headerY -= this.slideSpeed;
            if (this.headerY <= -this.headerImage.getHeight()) {
              this.headerY = -this.headerImage.getHeight();
            }
          } else {
            this.isAnimating = false;
            this.defeat = false;
          }
        } else if (this.defeat) {
          if (this.headerY != this.headerPadding) {
            this.headerY += this.slideSpeed;
            if (this.headerY >= this.headerPadding) {
              this.headerY = this.headerPadding;
            }
          } else {
            this.defeat = false;
          }
        }
      } else {
        // Before images are loaded, slide requests are cleared so they cannot hold up a
        // transition.
        if (this.defeat) {
          this.defeat = false;
        }
        if (this.isAnimating) {
          this.isAnimating = false;
        }
      }
      // One grid cell is revealed per 60 ms, only when no transition is pending.
      if (!this.blockInput && this.actionDelay <= 0 && this.animPhase < this.animTarget) {
        this.cursorY2 = (int)(this.cursorY2 + l);
        if (this.cursorY2 >= 60) {
          this.cursorY2 -= 60;
          ++this.animPhase;
          if (this.animPhase > this.animTarget) {
            this.animPhase = this.animTarget;
          }
        }
      }
      // Menu rectangles rise until they reach their targets: four in screenState 1, three pause entries
      // otherwise. Sliding ends on the first pass in which none of them moved.
      if (!this.blockInput && this.actionDelay <= 0 && this.hidden) {
        boolean arrived = true;
        if (this.screenState == 1) {
          for (int i = 0; i < 4; ++i) {
            if (this.itemButtons[i].y != this.firstFrames[i]) {
              arrived = false;
              this.itemButtons[i].y -= this.pageCount;
              if (this.itemButtons[i].y < this.firstFrames[i]) {
                this.itemButtons[i].y = this.firstFrames[i];
              }
            }
          }
        } else {
          for (int i = 0; i < 3; ++i) {
            if (this.menuButtons[i].y != this.secondFrames[i]) {
              arrived = false;
              this.menuButtons[i].y -= this.pageCount;
              if (this.menuButtons[i].y < this.secondFrames[i]) {
                this.menuButtons[i].y = this.secondFrames[i];
              }
            }
          }
        }
        if (arrived) {
          this.hidden = false;
        }
      }
      switch (this.screenState) {
        case 0: {
          switch (this.subState) {
            // First update: loads the two fonts, the images and the sprites and maps them to
            // fields by Resources index, then moves on to the layout step.
            case 0: {
              if (this.blockInput || this.isMuted) break;
              this.isMuted = true;
              Resources.loadFonts(new int[]{0, 1});
              this.font = Resources.fonts[0];
              this.smallFont = Resources.fonts[1];
              this.textOffset = (this.font.getHeight() >> 4) + 1;
              // Fields take each image by its Resources index, so the order of the load list does
              // not matter.
              Resources.loadImages(new int[]{2, 3, 4, 9, 10, 11, 12, 13, 14, 15, 16, 5, 6, 7, 8, 17, 18, 19, 20, 21, 22, 23});
              this.logoImage = Resources.images[2];
              this.logoImage2 = Resources.images[3];
              this.iconImage = Resources.images[4];
              this.arrowImage = Resources.images[9];
              this.coinImage = Resources.images[10];
              this.cornerImage = Resources.images[11];
              this.buttonImage = Resources.images[12];
              this.bannerImage = Resources.images[13];
              this.tileImage = Resources.images[14];
              this.headerImage = Resources.images[16];
              this.frames = new Image[]{Resources.images[5], Resources.images[6], Resources.images[7], Resources.images[8]};
              this.vehicleImages = new Image[]{Resources.images[17], Resources.images[18], Resources.images[19]};
              this.bgImages = new Image[]{Resources.images[20], Resources.images[21], Resources.images[22], Resources.images[23]};
              Resources.loadSprites(new int[]{0, 1, 2, 7, 8, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19});
              this.titleSprite = Resources.sprites[19];
              this.buttonSprite = Resources.sprites[0];
              this.enemySprite = Resources.sprites[1];
              this.bottomSprite = Resources.sprites[2];
              this.cursorSprite = Resources.sprites[7];
              this.sideArrowSprite = Resources.sprites[3];
              this.arrowSprite = Resources.sprites[4];
              this.ballSprite = Resources.sprites[5];
              this.lockSprite = Resources.sprites[6];
              this.flagSprite = Resources.sprites[8];
              this.animSprites = new Sprite[]{Resources.sprites[9], Resources.sprites[10], Resources.sprites[11]};
              this.effectSprites = new Sprite[]{Resources.sprites[12], Resources.sprites[13], Resources.sprites[14], Resources.sprites[15], Resources.sprites[16], Resources.sprites[17], Resources.sprites[18]};
              // The screenState change comes before isMuted is cleared, so the next update already runs
              // the next substate.
              this.handleAction(0, 1, false);
              this.isMuted = false;
              break;
            }
            // Lays out the start-up screens and prepares the road, soft keys and header strip that
            // later screens use.
            case 1: {
              if (this.blockInput || this.isMuted) break;
              this.isMuted = true;
              this.cursor = 0;
              // Grid columns: the free width after two buttons is split into three equal gaps.
              // Example: 240 wide with 80-pixel buttons gives x = 26 and 132.
              int buttonX = (GameCanvas.width - (this.buttonSprite.getWidth() << 1)) / 3;
              // Rows split the height above the bottom soft key into four gaps. Example: height
              // 320, soft key 30, buttons 40: gap 42, rows at 42, 124 and 206.
              int gap = (GameCanvas.height - this.cursorSprite.getHeight() - this.buttonSprite.getHeight() * 3) / 4;
              int index = 0;
              // two columns of three buttons
              for (int row = 0; row < 3; ++row) {
                int buttonY = gap + row * (this.buttonSprite.getHeight() + gap);
                this.buttonRects[index] = new Rect(buttonX, buttonY, this.buttonSprite.getWidth(), this.buttonSprite.getHeight());
                this.buttonRects[index + 1] = new Rect((buttonX << 1) + this.buttonSprite.getWidth(), buttonY, this.buttonSprite.getWidth(), this.buttonSprite.getHeight());
                index += 2;
              }
              this.logoImage2.getWidth();
              this.animSprites[this.activeSpriteIndex].getWidth();
              this.buttonHeight = this.logoImage2.getHeight();
              // hudOffset stays 0 on screens without an exact match.
              this.hudOffset = 0;
              // logo offset tuned per canvas size
              if (GameCanvas.width == 480 && GameCanvas.height == 800) {
                this.hudOffset = this.buttonHeight >> 3;
              } else if (GameCanvas.width == 480 && GameCanvas.height == 696) {
                this.hudOffset = this.buttonHeight >> 5;
              } else if (GameCanvas.width == 480 && GameCanvas.height == 640) {
                this.hudOffset = -(this.buttonHeight >> 5);
              } else if (GameCanvas.width == 480 && GameCanvas.height == 360) {
                this.hudOffset = this.buttonHeight >> 5;
              } else if (GameCanvas.width == 360 && GameCanvas.height == 640) {
                this.hudOffset = this.buttonHeight >> 2;
              } else if (GameCanvas.width == 240 && GameCanvas.height == 432) {
                this.hudOffset = this.buttonHeight >> 2;
              } else if (GameCanvas.width == 240 && GameCanvas.height == 400) {
                this.hudOffset = this.buttonHeight >> 3;
              } else if (GameCanvas.width == 240 && GameCanvas.height == 348) {
                this.hudOffset = this.buttonHeight >> 5;
              } else if (GameCanvas.width == 240 && GameCanvas.height == 287) {
                this.hudOffset = this.buttonHeight >> 5;
              } else if (GameCanvas.width == 220 && GameCanvas.height == 176) {
                this.hudOffset = this.buttonHeight >> 5;
              } else if (GameCanvas.width >= 176 && GameCanvas.width <= 208 && GameCanvas.height >= 200 && GameCanvas.height <= 208) {
                this.hudOffset = this.buttonHeight >> 5;
              }
              // The dialog is 1.5 times the sprite height and 1.125 times its width, centred on
              // canvas. For example, a 100x40 sprite gives a 112x60 dialog.
              this.scrollB = this.bottomSprite.getHeight() + (this.bottomSprite.getHeight() >> 1);
              int dialogWidth = this.bottomSprite.getWidth() + (this.bottomSprite.getWidth() >> 3);
              int dialogY = (GameCanvas.height >> 1) - (this.scrollB >> 1);
              this.cancelButton = new Rect((GameCanvas.width >> 1) - (dialogWidth >> 1), dialogY, dialogWidth, this.scrollB);
              // One tile more than the canvas needs, so a copy can overlap the edge. For example,
              // height 320 with 64-pixel tiles gives 6 tiles and a 384-pixel loop.
              this.roadTileCount = GameCanvas.height / this.frames[this.activeImageIndex].getHeight() + 1;
              this.roadLoopHeight = this.roadTileCount * this.frames[this.activeImageIndex].getHeight();
              this.roadOffsetA = 0;
              this.roadOffsetB = -this.roadLoopHeight;
              // resetGame needs the road images just loaded; initLayout and initMenuScroll need
              // the soft key, coin and header images.
              this.resetGame();
              this.initLayout();
              this.initMenuScroll();
              this.bounceDir = 1;
              this.bounceOffset = 0;
              // The bob step follows the shorter canvas side. Below 120 px wide (or 160 px high in
              // landscape) it is 0 and the logo stays still.
              this.bounceStep = GameCanvas.width / 120;
              if (GameCanvas.width > GameCanvas.height) {
                this.bounceStep = GameCanvas.height / 160;
              }
              // Moves on to the logo screen.
              this.handleAction(0, 2, false);
              this.isMuted = false;
              break;
            }
            case 2: {
              // delay is counted down by elapsed time before the bobbing starts.
              if (this.delay > 0) {
                this.delay = (int)(this.delay - l);
                break;
              }
              // When the logo time is used up, the language grid follows.
              this.handleAction(0, 3, false);
              break;
            }
            // The selected cell's wiggle moves every second update and swings between -2 and +2
            // steps.
            case 3: {
              ++this.bobTick;
              if (this.bobTick <= 1) break;
              this.bobTick = 0;
              if (this.bounceDir > 0) {
                this.bounceOffset += this.bounceStep;
                if (this.bounceOffset < this.bounceStep << 1) break;
                this.bounceDir = -1;
                break;
              }
              this.bounceOffset -= this.bounceStep;
              if (this.bounceOffset > -(this.bounceStep << 1)) break;
              this.bounceDir = 1;
              break;
            }
          }
          break;
        }
        case 1: {
          switch (this.subState) {
            case 0: {
              this.updateBounce();
              break;
            }
            case 1: {
              // The text scrolls one font line per update while the key is held, kept within 0 to
              // damageDealt.
              if ((KeyInput.isAction(1) || KeyInput.isKeyDown(50)) && this.scrollY > 0) {
                this.scrollY -= this.font.getHeight();
                if (this.scrollY < 0) {
                  this.scrollY = 0;
                }
              }
              if ((KeyInput.isAction(2) || KeyInput.isKeyDown(56)) && this.scrollY < this.damageDealt) {
                this.scrollY += this.font.getHeight();
                if (this.scrollY <= this.damageDealt) break;
                this.scrollY = this.damageDealt;
                break;
              }
              break;
            }
            case 4: {
              // The slide step is set once; a slide takes eight updates.
              if (this.shopSlideStep == 0) {
                this.shopSlideStep = GameCanvas.width >> 3;
              }
              // While a slide runs, the offset grows to the screen width; only then does the index
              // change and the offset reset.
              if (this.isDirty || this.isFinished) {
                if (this.shopSlideOffset != GameCanvas.width) {
                  this.shopSlideOffset += this.shopSlideStep;
                  if (this.shopSlideOffset > GameCanvas.width) {
                    this.shopSlideOffset = GameCanvas.width;
                  }
                } else {
                  // The selection changes only when the slide has fully crossed the canvas.
                  // Indexes stay within 0 to 2 for cars and 0 to 3 for roads, matching the three
                  // car and four road images. The active car and road follow the item being
                  // browsed.
                  if (this.isDirty) {
                    this.isDirty = false;
                    if (this.shopTab == 0) {
                      if (this.vehicleIndex > 0) {
                        --this.vehicleIndex;
                        this.activeSpriteIndex = this.vehicleIndex;
                      }
                    } else if (this.stageIndex > 0) {
                      --this.stageIndex;
                      this.activeImageIndex = this.stageIndex;
                    }
                  } else if (this.isFinished) {
                    this.isFinished = false;
                    if (this.shopTab == 0) {
                      if (this.vehicleIndex < 2) {
                        ++this.vehicleIndex;
                        this.activeSpriteIndex = this.vehicleIndex;
                      }
                    } else if (this.stageIndex < 3) {
                      ++this.stageIndex;
                      this.activeImageIndex = this.stageIndex;
                    }
                  }
                  this.shopSlideOffset = 0;
                }
              }
              // Shown money walks toward the real balance by bestScore in either direction and is
              // clamped so it stops exactly on it.
              if (this.cachedGold != Flags.coins) {
                // The shown balance stops exactly on Flags.coins from either side.
                if (this.cachedGold < Flags.coins) {
                  this.cachedGold += this.bestScore;
                  if (this.cachedGold > Flags.coins) {
                    this.cachedGold = Flags.coins;
                  }
                } else {
                  this.cachedGold -= this.bestScore;
                  if (this.cachedGold < Flags.coins) {
                    this.cachedGold = Flags.coins;
                  }
                }
              }
              // The shake step is a sixteenth of the coin width plus 1.
              if (this.blinkStep == 0) {
                this.blinkStep = (this.coinImage.getWidth() >> 4) + 1;
                this.attemptCount = 0;
                this.blinkDirection = 1;
                this.blinkTimer = 0;
              }
              if (this.shopTab == 0 && !Flags.ownedVehicles[this.vehicleIndex] || this.shopTab == 1 && !Flags.ownedStages[this.stageIndex]) {
                // shake the price of an affordable item once a second
                if (this.shopTab == 0 && this.cachedGold >= Constants.vehiclePrices[this.vehicleIndex] || this.shopTab == 1 && this.cachedGold >= Constants.stagePrices[this.stageIndex]) {
                  // A shake swings the price offset up and down by blinkStep and ends at 0 after
                  // three swings; blinkTimer counts the swings during a shake and the milliseconds
                  // of the one-second pause between shakes.
                  if (this.blinking) {
                    if (this.blinkDirection > 0) {
                      this.attemptCount += this.blinkStep;
                      if (this.attemptCount > 0) {
                        ++this.blinkTimer;
                        this.blinkDirection = -1;
                      }
                    } else if (this.blinkDirection < 0) {
                      this.attemptCount -= this.blinkStep;
                      if (this.attemptCount == 0) {
                        if (this.blinkTimer >= 3) {
                          this.blinking = false;
                          this.blinkTimer = 0;
                        }
                      } else if (this.attemptCount < 0) {
                        this.blinkDirection = 1;
                      }
                    }
                  } else if (this.blinkTimer < 1000) {
                    this.blinkTimer = (int)(this.blinkTimer + l);
                    if (this.blinkTimer >= 1000) {
                      this.blinkTimer = 0;
                      this.blinking = true;
                    }
                  }
                }
                break;
              }
              // Owned or unaffordable items show no shake, and the shake state is reset so it
              // starts from rest.
              if (this.blinking) {
                this.blinking = false;
              }
              if (this.blinkTimer != 0) {
                this.blinkTimer = 0;
              }
              if (this.blinkDirection != 1) {
                this.blinkDirection = 1;
              }
              if (this.attemptCount == 0) break;
              this.attemptCount = 0;
              break;
            }
          }
          break;
        }
        case 2: {
          switch (this.subState) {
            case 0: {
              // The road's two copies scroll together; a copy past the loop height goes one loop
              // above the other, so the track never shows a gap.
              if (!this.inMenu) {
                if (!this.defeat && !this.isAnimating && !this.blockInput) {
                  this.roadOffsetA += this.computeMoveDelta(this.speed);
                  this.roadOffsetB += this.computeMoveDelta(this.speed);
                  if (this.roadOffsetA > this.roadLoopHeight) {
                    this.roadOffsetA = this.roadOffsetB - this.roadLoopHeight;
                  } else if (this.roadOffsetB > this.roadLoopHeight) {
                    this.roadOffsetB = this.roadOffsetA - this.roadLoopHeight;
                  }
                }
                // Steering, braking and acceleration run only on the ground and while no slide or
                // transition holds the race.
                if (!this.defeat && !this.isAnimating && !this.blockInput) {
                  if (!this.airborne) {
                    // A held side drops the opposite glide latch, so the car cannot glide both
                    // ways.
                    if (this.leftPressed && this.isLoaded && !this.rightPressed && this.hasFocus) {
                      this.hasFocus = false;
                    }
                    if (this.rightPressed && this.hasFocus && !this.leftPressed && this.isLoaded) {
                      this.isLoaded = false;
                    }
                    // With no key or latch, the car drifts back into its band at computeCoarseStep
                    // of the speed.
                    if (!this.leftPressed && !this.rightPressed && !this.isLoaded && !this.hasFocus) {
                      // no steering: drift back into the lane
                      if (this.centerX < this.bufferOffset) {
                        this.centerX += computeCoarseStep(this.speed);
                        if (this.centerX > this.bufferOffset) {
                          this.centerX = this.bufferOffset;
                        }
                        // centerX is the car's centre and carRect.x its left edge, so the two must be
                        // updated together.
                        this.carRect.x = this.centerX - (this.carRect.width >> 1);
                      } else if (this.centerX > this.bonusTimer) {
                        this.centerX -= computeCoarseStep(this.speed);
                        if (this.centerX < this.bonusTimer) {
                          this.centerX = this.bonusTimer;
                        }
                        this.carRect.x = this.centerX - (this.carRect.width >> 1);
                      }
                    } else if (!this.leftPressed && !this.isLoaded || this.rightPressed || this.hasFocus) {
                      if ((this.rightPressed || this.hasFocus) && !this.leftPressed && !this.isLoaded) {
                        if (this.rightPressed && this.hasFocus) {
                          this.steerSpeed += this.friction;
                          if (this.steerSpeed >= this.computeScrollDelta(this.speed)) {
                            this.steerSpeed = this.computeScrollDelta(this.speed);
                          }
                        } else if (this.hasFocus) {
                          this.steerSpeed -= this.friction;
                          if (this.steerSpeed <= 0) {
                            this.steerSpeed = 0;
                            this.hasFocus = false;
                          }
                        }
                        if (this.centerX < this.bufferSize) {
                          this.centerX += this.steerSpeed;
                          if (this.centerX > this.bufferSize) {
                            this.centerX = this.bufferSize;
                          }
                          this.carRect.x = this.centerX - (this.carRect.width >> 1);
                        }
                      }
                    } else {
                      // Left steering, the mirror image, down to hitTimer.
                      if (this.leftPressed && this.isLoaded) {
                        this.steerSpeed += this.friction;
                        if (this.steerSpeed >= this.computeScrollDelta(this.speed)) {
                          this.steerSpeed = this.computeScrollDelta(this.speed);
                        }
                      } else if (this.isLoaded) {
                        this.steerSpeed -= this.friction;
                        if (this.steerSpeed <= 0) {
                          this.steerSpeed = 0;
                          this.isLoaded = false;
                        }
                      }
                      if (this.centerX > this.hitTimer) {
                        this.centerX -= this.steerSpeed;
                        if (this.centerX < this.hitTimer) {
                          this.centerX = this.hitTimer;
                        }
                        this.carRect.x = this.centerX - (this.carRect.width >> 1);
                      }
                    }
                    // Braking removes twice the car's brake force per update and never goes below
                    // 20. friction depends on speed, so it is recomputed whenever speed
                    // changes and a steer factor is set.
                    if (this.downHeld) {
                      // Speed falls below 20 only down to 20.
                      if (this.speed > 20) {
                        this.speed -= Constants.brakeRates[this.activeSpriteIndex] << 1;
                        if (this.speed < 20) {
                          this.speed = 20;
                        }
                        if (this.boostLevel > 0) {
                          this.friction = this.computeHalfStep(this.speed, this.boostLevel);
                        }
                      }
                    } else if (this.slowingDown) {
                      --this.slowdownTimer;
                      if (this.slowdownTimer <= 0) {
                        this.slowingDown = false;
                      }
                    } else if (this.speed < Constants.maxSpeeds[this.activeSpriteIndex]) {
                      this.speed += this.computeStepCount(Constants.accelerations[this.activeSpriteIndex]);
                      if (this.speed > Constants.maxSpeeds[this.activeSpriteIndex]) {
                        this.speed = Constants.maxSpeeds[this.activeSpriteIndex];
                      }
                      if (this.boostLevel > 0) {
                        this.friction = this.computeHalfStep(this.speed, this.boostLevel);
                      }
                    }
                  }
                  // A airborne car is carried down the canvas by the road scroll.
                  if (this.airborne) {
                    // After a crash the car moves down with the road.
                    this.carRect.y += this.computeMoveDelta(this.speed);
                  }
                  if (!this.airborne) {
                    this.updateSteering(l, this.steerSpeed);
                  }
                }
                // Traffic moves every update; updateVehicles checks the slide and transition holds
                // itself.
                this.updateVehicles();
                if (!this.defeat && !this.isAnimating && !this.blockInput) {
                  // The pickup is hidden until closeTimer runs out; then a pixel-level hit adds
                  // its value to idleTicks, shows a coin popup and places a new pickup.
                  if (this.closeTimer > 0) {
                    this.closeTimer = (int)(this.closeTimer - l);
                  } else {
                    // frame 0: the emulator's pixel test throws on other frames (as in checkCollisions)
                    this.animSprites[this.activeSpriteIndex].setFrame(0);
                    this.animSprites[this.activeSpriteIndex].setPosition(this.carRect.x, this.carRect.y);
                    this.flagSprite.setFrame(0);
                    this.flagSprite.setPosition(this.resultRect.x, this.resultRect.y);
                    if (this.animSprites[this.activeSpriteIndex].collidesWith(this.flagSprite, true)) {
                      // Pickup coins stop growing from 9999999 on, as the score does.
                      if (this.idleTicks < 9999999) {
                        this.idleTicks += this.eventCount;
                      }
                      int value = this.eventCount;
                      int centerX = this.resultRect.getCenterX();
                      int centerY = this.resultRect.getCenterY();
                      String text = "+" + value;
                      int textX = centerX - (this.font.charsWidth(text.toCharArray()) >> 1);
                      int textY = centerY - this.font.getHeight() - (this.font.getHeight() >> 2);
                      // use the first free popup slot
                      for (int i = 0; i < this.dropLane.length; ++i) {
                        if (this.dropLane[i] != -1 || this.dropSpeed[i] > 0) continue;
                        this.popupX[i] = textX;
                        this.popupY[i] = textY;
                        this.dropSpeed[i] = 250;
                        this.dropLane[i] = 1000;
                        this.dropTimer[i] = value;
                        break;
                      }
                      this.respawnBonus();
                    } else {
                      // A bonus that was missed scrolls with the road and respawns once it drops
                      // below the canvas.
                      this.resultRect.y += this.computeMoveDelta(this.speed);
                      if (this.resultRect.y > GameCanvas.height) {
                        this.respawnBonus();
                      }
                    }
                  }
                }
                // Distance accrues on the ground from speed 100: speed / 50 times 2, 3 or 4 by
                // speed band, doubled in the left half; each 100 of posY adds a point. Example:
                // speed 250 in the left half: 5 * 3 * 2 = 30 per update.
                if (!this.airborne) {
                  if (!this.defeat && !this.isAnimating && !this.blockInput && this.carRect.y == this.groundY && this.score < 9999999 && this.speed >= 100) {
                    int step;
                    if (this.speed >= 300) {
                      step = this.speed / 50 << 2;
                    } else if (this.speed >= 200) {
                      step = this.speed / 50 * 3;
                    } else if (this.speed >= 100) {
                      step = this.speed / 50 << 1;
                    } else {
                      step = this.speed / 50;
                    }
                    // driving in the left half counts double
                    if (this.carRect.getCenterX() + (this.carRect.width >> 4) < GameCanvas.width >> 1) {
                      step <<= 1;
                    }
                    this.posY += step;
                    if (this.posY > 100) {
                      this.posY -= 100;
                      ++this.score;
                    }
                  }
                  // Collisions are tested every update until the crash.
                  this.checkCollisions();
                }
              }
              // While airborne, speed rises toward 200 so the car clears the canvas faster. On
              // 240-wide screens 260 to 287 high it rises by 10 per update, elsewhere by 5.
              if (this.airborne) {
                // The speed climb only runs after a crash.
                if (this.speed < 200) {
                  if (GameCanvas.width == 240 && GameCanvas.height >= 260 && GameCanvas.height <= 287) {
                    this.speed += 10;
                  } else {
                    this.speed += 5;
                  }
                }
                // The car counts as gone only when it is below the canvas by the height of the
                // last effect sprite.
                if (this.carRect.y > GameCanvas.height + this.effectSprites[6].getHeight()) {
                  // The results start once, when the car has left the screen.
                  this.airborne = false;
                  if (!this.showingResults) {
                    this.showingResults = true;
                    this.animScore = 0;
                    this.bonusValue = 0;
                    this.hitCount2 = 0;
                    this.altMax = 0;
                    this.animStep = 0;
                    this.animTimer = 0;
                    this.speed = 0;
                    this.boostTimer = 0;
                    this.steerSpeed = 0;
                    this.slowdownTimer = 0;
                    this.boostLevel = 0;
                    this.friction = 0;
                    // The results panel starts just below the canvas and will settle flush with
                    // its bottom.
                    this.dialogOffset = GameCanvas.height;
                    this.damage = GameCanvas.height - this.headerImage.getHeight();
                    this.exitKind = 0;
                    // The switch to the results skips the slide-out, so the panel rises over the
                    // road; the results music replaces the race music.
                    this.handleAction(2, 1, false);
                    GameCanvas.sound.stopAll();
                    GameCanvas.sound.play(Sounds.resultsMusic, -1);
                  }
                }
              }
              this.updatePopups(l);
              // The on-canvas score catches up by 2 per update.
              if (this.bonusA != this.score) {
                // The shown score catches up by 2 per update and never passes score.
                this.bonusA += 2;
                if (this.bonusA > this.score) {
                  this.bonusA = this.score;
                }
              }
              break;
            }
            case 1: {
              // Traffic keeps moving behind the results panel.
              this.updateVehicles();
              if (this.showingResults) {
                // Stages: 0 pauses, 1 counts score, 2 bonus, 3 extra, 4 slides in and counts
                // the total, 5 counts money, 6 raises the panel. A counting stage breaks out every
                // update until its value arrives, so the 300-unit pause below runs only after the
                // count is done.
                if (this.animStep < 7) {
                  // Stage 1: the shown score rises by an eighth of the score per update, at least
                  // 1; reaching it restarts the pause timer.
                  if (this.animStep == 1) {
                    if (this.animScore != this.score) {
                      int step = this.score >> 3;
                      if (step < 1) {
                        step = 1;
                      }
                      this.animScore += step;
                      if (this.animScore >= this.score) {
                        this.animScore = this.score;
                        this.animTimer = 0;
                      }
                      break;
                    }
                  } else if (this.animStep == 2) {
                    // Stage 2 counts the distance coins the same way.
                    if (this.bonusValue != this.bonusTarget) {
                      int step = this.bonusTarget >> 3;
                      if (step < 1) {
                        step = 1;
                      }
                      this.bonusValue += step;
                      if (this.bonusValue >= this.bonusTarget) {
                        this.bonusValue = this.bonusTarget;
                        this.animTimer = 0;
                      }
                      break;
                    }
                  } else if (this.animStep == 3) {
                    // Stage 3 counts the pickup coins the same way.
                    if (this.hitCount2 != this.cameraY) {
                      int step = this.cameraY >> 3;
                      if (step < 1) {
                        step = 1;
                      }
                      this.hitCount2 += step;
                      if (this.hitCount2 >= this.cameraY) {
                        this.hitCount2 = this.cameraY;
                        this.animTimer = 0;
                      }
                      break;
                    }
                  } else if (this.animStep == 4) {
                    // columnOffsets[0] is the resting position. [1] climbs to it and [2] falls to it,
                    // each by a thirtieth of the shorter canvas side per update. The total starts
                    // counting only once both have met it.
                    if (this.columnOffsets[1] != this.columnOffsets[0] || this.columnOffsets[2] != this.columnOffsets[0]) {
                      int step = GameCanvas.width <= GameCanvas.height ? GameCanvas.width / 30 : GameCanvas.height / 30;
                      this.columnOffsets[1] += step;
                      if (this.columnOffsets[1] > this.columnOffsets[0]) {
                        this.columnOffsets[1] = this.columnOffsets[0];
                      }
                      this.columnOffsets[2] -= step;
                      if (this.columnOffsets[2] < this.columnOffsets[0]) {
                        this.columnOffsets[2] = this.columnOffsets[0];
                      }
                      break;
                    }
                    // After the column slide, the total counts up from the larger part.
                    if (this.altMax != this.altMin) {
                      int step = this.altMin >> 3;
                      if (step < 1) {
                        step = 1;
                      }
                      this.altMax += step;
                      if (this.altMax >= this.altMin) {
                        this.altMax = this.altMin;
                        this.animTimer = 0;
                      }
                      break;
                    }
                  } else if (this.animStep == 5) {
                    // Stage 5: the shown balance counts up by bestScore until it equals
                    // Flags.coins.
                    if (this.cachedGold != Flags.coins) {
                      if (this.cachedGold < Flags.coins) {
                        this.cachedGold += this.bestScore;
                        if (this.cachedGold > Flags.coins) {
                          this.cachedGold = Flags.coins;
                          this.animTimer = 0;
                        }
                      }
                      break;
                    }
                  } else if (this.animStep == 6) {
                    // Stage 6 raises the panel by twice the slide speed per update until it
                    // reaches damage, then moves to stage 7.
                    if (this.dialogOffset != this.damage) {
                      this.dialogOffset -= this.slideSpeed << 1;
                      if (this.dialogOffset < this.damage) {
                        this.dialogOffset = this.damage;
                      }
                      break;
                    }
                    ++this.animStep;
                    break;
                  }
                  // Pause between stages. Counts zero animTimer when they finish, so each pause
                  // is timed from the end of its count.
                  this.animTimer = (int)(this.animTimer + l);
                  if (this.animTimer >= 300) {
                    this.animTimer -= 300;
                    ++this.animStep;
                    // Without pickups, stages 3 and 4 are skipped.
                    if (this.animStep == 3 && this.cameraY <= 0) {
                      this.animStep = 5;
                    }
                  }
                } else if (this.exiting) {
                  // Closing lowers the panel at twice the slide speed. The chosen action runs only
                  // once it is fully off canvas.
                  if (this.dialogOffset != GameCanvas.height) {
                    this.dialogOffset += this.slideSpeed << 1;
                    if (this.dialogOffset > GameCanvas.height) {
                      this.dialogOffset = GameCanvas.height;
                    }
                  }
                  if (this.dialogOffset == GameCanvas.height) {
                    this.exiting = false;
                    // Choice 1 opens the shop on the vehicle tab with the menu music; choice 2
                    // starts another run on the same layout.
                    if (this.exitKind == 1) {
                      this.nextShopTab = 0;
                      this.handleAction(1, 4, false);
                      GameCanvas.sound.stopAll();
                      GameCanvas.sound.play(0, -1);
                    } else if (this.exitKind == 2) {
                      this.relayout(true);
                      this.handleAction(2, 0, false);
                    }
                  }
                }
              }
              break;
            }
            case 2: {
              this.updateBounce();
              break;
            }
            case 4: {
              this.updateAnimation(l);
              break;
            }
          }
          break;
        }
      }
      ((Canvas) this.canvas).repaint();
    }
  }

    /**
     * Paints a whole frame in three layers: the background (scrolling track or black fill with the
     * background image), then the content of the current screenState, then the soft key labels. State 0
     * is logo, title and dialog, screenState 1 is the menus, help, about, dialog and shop, and screenState 2
     * is the game. Only the track and background images are checked for null; every other image
     * used by the current screenState must already be loaded.
     */
    public void paint(Graphics graphics) {
        // The road is drawn in the race and results unless trackHidden; anchor 20 is Graphics.TOP
        // | Graphics.LEFT.
        if (screenState == 2 && (subState == 0 || subState == 1) && !trackHidden) {
            // the track is tiled twice so that it can scroll without gaps
            if (frames[activeImageIndex] != null) {
                if (trackTileHeight == 0) {
                    trackX = (GameCanvas.width >> 1) - (frames[activeImageIndex].getWidth() >> 1);
                    trackTileHeight = frames[activeImageIndex].getHeight();
                }
                for (int i = 0; i < roadTileCount; i++) {
                    graphics.drawImage(frames[activeImageIndex], trackX, i * trackTileHeight + roadOffsetA, 20);
                    graphics.drawImage(frames[activeImageIndex], trackX, i * trackTileHeight + roadOffsetB, 20);
                }
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            if (iconImage != null) {
                if (GameCanvas.width > iconImage.getWidth()) {
                    graphics.drawImage(iconImage, 0, GameCanvas.height - iconImage.getHeight(), 20);
                    graphics.drawImage(iconImage, iconImage.getWidth(),
                            GameCanvas.height - iconImage.getHeight(), 20);
                } else {
                    graphics.drawImage(iconImage, (GameCanvas.width >> 1) - (iconImage.getWidth() >> 1),
                            GameCanvas.height - iconImage.getHeight(), 20);
                }
            }
        }
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 2:
                        graphics.drawImage(logoImage, (GameCanvas.width >> 1) - (logoImage.getWidth() >> 1),
                                (GameCanvas.height >> 1) - (logoImage.getHeight() >> 1), 20);
                        break;
                    case 3:
                        for (int i = 0; i < 6; i++) {
                            // Letters 0 to animPhase are visible. Only cursor is offset
                            // by bounceOffset, and only once animPhase has reached
                            // animTarget.
                            if (animPhase >= i) {
                                int shift = 0;
                                if (i == cursor && animPhase == animTarget) {
                                    shift = bounceOffset;
                                }
                                titleSprite.setFrame(i);
                                titleSprite.setPosition(buttonRects[i].x + shift, buttonRects[i].y);
                                titleSprite.paint(graphics);
                            }
                        }
                        break;
                    case 4:
                        drawSpriteInRect(graphics, cancelButton);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        drawLogo(graphics);
                        for (int i = 0; i < itemButtons.length; i++) {
                            if (i == menuIndex) {
                                buttonSprite.setFrame(0);
                            } else {
                                buttonSprite.setFrame(1);
                            }
                            buttonSprite.setPosition(itemButtons[i].x, itemButtons[i].y);
                            buttonSprite.paint(graphics);
                            labelX = itemButtons[i].getCenterX() - (font.charsWidth(itemLabels[i].toCharArray()) >> 1);
                            labelY = itemButtons[i].getCenterY() - (font.getHeight() >> 1);
                            font.drawChars(graphics, itemLabels[i].toCharArray(), labelX, labelY, 20);
                        }
                        break;
                    case 1:
                        drawTitledHeader(graphics, headerText);
                        if (!panelHidden) {
                            drawCenteredSprite(graphics, boardRect.getCenterX(), boardRect.getCenterY(), boardRect.width,
                                    boardRect.height);
                            // The up arrow shows only when scrolled down, and the down arrow only
                            // while scrollY is less than damageDealt.
                            if (scrollY > 0) {
                                arrowSprite.setFrame(0);
                                arrowSprite.setPosition(
                                        arrowRects[0].getCenterX() - (arrowSprite.getWidth() >> 1),
                                        arrowRects[0].getCenterY() - (arrowSprite.getHeight() >> 1));
                                arrowSprite.paint(graphics);
                            }
                            if (scrollY < damageDealt) {
                                arrowSprite.setFrame(1);
                                arrowSprite.setPosition(
                                        arrowRects[1].getCenterX() - (arrowSprite.getWidth() >> 1),
                                        arrowRects[1].getCenterY() - (arrowSprite.getHeight() >> 1));
                                arrowSprite.paint(graphics);
                            }
                            graphics.setClip(0, centerY, GameCanvas.width, clipHeight);
                            for (int i = 0; i < lineCount; i++) {
                                if (font != null) {
                                    // Example: centerY 50, font height 12, line 3 and scrollY 20
                                    // give 50 + 36 - 20 = 66.
                                    int lineY = centerY + i * font.getHeight() - scrollY;
                                    // only lines fully inside the panel are drawn
                                    if (lineY > boardRect.y && lineY + font.getHeight() < boardRect.getBottom()) {
                                        font.drawChars(graphics, helpers.getLine(i).toCharArray(),
                                                GameCanvas.width >> 1, lineY, 17);
                                    }
                                }
                            }
                            graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                        }
                        break;
                    case 2: {
                        drawTitledHeader(graphics, labelStart);
                        drawCenteredSprite(graphics, boardRect.getCenterX(), boardRect.getCenterY(), boardRect.width,
                                boardRect.height);
                        // The logo and the two text lines form one block of hitCount centred in
                        // the panel. The logo starts at the top of the block, and the two lines
                        // end exactly at its bottom, starting two font heights above it.
                        int logoY = boardRect.getCenterY() - (hitCount >> 1);
                        graphics.drawImage(logoImage, boardRect.getCenterX() - (logoImage.getWidth() >> 1), logoY, 20);
                        int lineY = boardRect.getCenterY() + (hitCount >> 1) - (font.getHeight() << 1);
                        String line = helpers.getLine(0);
                        font.drawChars(graphics, line.toCharArray(),
                                (GameCanvas.width >> 1) - (font.charsWidth(line.toCharArray()) >> 1), lineY, 20);
                        int nextY = lineY + font.getHeight();
                        String nextLine = helpers.getLine(1);
                        if (font != null) {
                            font.drawChars(graphics, nextLine.toCharArray(),
                                    (GameCanvas.width >> 1) - (font.charsWidth(nextLine.toCharArray()) >> 1), nextY, 20);
                        }
                        break;
                    }
                    case 3:
                        drawLogo(graphics);
                        drawSpriteInRect(graphics, cancelButton);
                        break;
                    case 4:
                        drawHud(graphics, false, true, true, false);
                        if (shopTab == 0) {
                            int x;
                            if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
                                x = (GameCanvas.width >> 1) + bannerImage.getWidth();
                            } else if (GameCanvas.width < 360 || GameCanvas.height < 480) {
                                if (GameCanvas.width >= 360 && GameCanvas.height >= 400) {
                                    x = (GameCanvas.width >> 1) + bannerImage.getWidth();
                                } else if ((GameCanvas.width < 320 || GameCanvas.height < 400) && GameCanvas.width >= 240
                                        && GameCanvas.height >= 260) {
                                    x = (GameCanvas.width >> 1) + bannerImage.getWidth() * 3;
                                } else {
                                    x = (GameCanvas.width >> 1) + (bannerImage.getWidth() << 1);
                                }
                            } else {
                                x = (GameCanvas.width >> 1) + (bannerImage.getWidth() << 1);
                            }
                            int y = hudOffset + logoImage2.getHeight()
                                    + ((GameCanvas.height >> 1) - (vehicleImages[vehicleIndex].getHeight() >> 1)
                                    - (hudOffset + logoImage2.getHeight()) >> 1) - (font.getHeight() * 3 >> 1);
                            int starStep = (bannerImage.getWidth() << 1) - (bannerImage.getWidth() >> 2);
                            if (Resources.language.compareTo("it") == 0) {
                                if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
                                    x += bannerImage.getWidth() << 2;
                                    starStep -= bannerImage.getWidth() >> 3;
                                } else if (GameCanvas.width >= 360 && GameCanvas.height >= 480) {
                                    x += bannerImage.getWidth() * 5 + (bannerImage.getWidth() >> 1);
                                    starStep -= bannerImage.getWidth() >> 2;
                                } else if (GameCanvas.width >= 360 && GameCanvas.height >= 400) {
                                    x += bannerImage.getWidth() << 1;
                                    starStep -= bannerImage.getWidth() >> 2;
                                } else if (GameCanvas.width >= 320 && GameCanvas.height >= 400) {
                                    x += bannerImage.getWidth() << 1;
                                } else if (GameCanvas.width >= 240 && GameCanvas.height >= 260 || GameCanvas.width < 176
                                        || GameCanvas.height < 200) {
                                    x += bannerImage.getWidth() << 2;
                                } else {
                                    x += (bannerImage.getWidth() << 1) + (bannerImage.getWidth() >> 1);
                                }
                            }
                            String firstLabel = attackLabel + ": ";
                            // Text is raised by textOffset, while the stars use the unshifted row
                            // y and are centred on half the font height.
                            font.drawChars(graphics, firstLabel.toCharArray(), x, y - textOffset, 24);
                            int starX = x + (font.getCharWidth() >> 2);
                            for (int star = 0; star < Constants.firstStatRatings[vehicleIndex]; star++) {
                                graphics.drawImage(bannerImage, starX,
                                        y + (font.getHeight() >> 1) - (bannerImage.getHeight() >> 1), 20);
                                starX += starStep;
                            }
                            int secondY = y + font.getHeight();
                            String secondLabel = defenseLabel + ": ";
                            font.drawChars(graphics, secondLabel.toCharArray(), x, secondY - textOffset, 24);
                            starX = x + (font.getCharWidth() >> 2);
                            for (int star = 0; star < Constants.secondStatRatings[vehicleIndex]; star++) {
                                graphics.drawImage(bannerImage, starX,
                                        secondY + (font.getHeight() >> 1) - (bannerImage.getHeight() >> 1), 20);
                                starX += starStep;
                            }
                            int thirdY = secondY + font.getHeight();
                            String thirdLabel = buttonText + ": ";
                            font.drawChars(graphics, thirdLabel.toCharArray(), x, thirdY - textOffset, 24);
                            starX = x + (font.getCharWidth() >> 2);
                            for (int star = 0; star < Constants.thirdStatRatings[vehicleIndex]; star++) {
                                graphics.drawImage(bannerImage, starX,
                                        thirdY + (font.getHeight() >> 1) - (bannerImage.getHeight() >> 1), 20);
                                starX += starStep;
                            }
                            int imageX = (GameCanvas.width >> 1) - (vehicleImages[vehicleIndex].getWidth() >> 1);
                            int imageY = (GameCanvas.height >> 1) - (vehicleImages[vehicleIndex].getHeight() >> 1);
                            if (GameCanvas.width < 240 || GameCanvas.height < 320) {
                                if (GameCanvas.width >= 176 && GameCanvas.height >= 220) {
                                    imageY -= 2;
                                } else {
                                    imageY--;
                                }
                            }
                            // During a slide the neighbouring image is drawn one screen width away
                            // and both images move by shopSlideOffset. isDirty therefore needs
                            // vehicleIndex > 0, and isFinished needs vehicleIndex < 2, or the
                            // array index goes out of range.
                            if (!isDirty && !isFinished) {
                                graphics.drawImage(vehicleImages[vehicleIndex], imageX, imageY, 20);
                            } else if (isDirty) {
                                graphics.drawImage(vehicleImages[vehicleIndex - 1],
                                        imageX - GameCanvas.width + shopSlideOffset, imageY, 20);
                                graphics.drawImage(vehicleImages[vehicleIndex], imageX + shopSlideOffset, imageY, 20);
                            } else if (isFinished) {
                                graphics.drawImage(vehicleImages[vehicleIndex], imageX - shopSlideOffset, imageY, 20);
                                graphics.drawImage(vehicleImages[vehicleIndex + 1],
                                        imageX + GameCanvas.width - shopSlideOffset, imageY, 20);
                            }
                            if (vehicleIndex > 0) {
                                if (isDirty) {
                                    sideArrowSprite.setFrame(2);
                                } else {
                                    sideArrowSprite.setFrame(0);
                                }
                                sideArrowSprite.setPosition(shopArrowRects[0].x, shopArrowRects[0].y);
                                sideArrowSprite.paint(graphics);
                            }
                            if (vehicleIndex < 2) {
                                if (isFinished) {
                                    sideArrowSprite.setFrame(3);
                                } else {
                                    sideArrowSprite.setFrame(1);
                                }
                                sideArrowSprite.setPosition(shopArrowRects[1].x, shopArrowRects[1].y);
                                sideArrowSprite.paint(graphics);
                            }
                            if (!Flags.ownedVehicles[vehicleIndex]) {
                                // This is the midpoint between the bottom of the centred vehicle
                                // image and the top of the confirm button. Example: screen height
                                // 320 and image height 80 put the image bottom at 200, and with
                                // backButton.y at 260 the centre is 200 + 30 = 230.
                                int priceCenterY = (GameCanvas.height >> 1)
                                        + (vehicleImages[vehicleIndex].getHeight() >> 1)
                                        + (backButton.y - ((GameCanvas.height >> 1)
                                        + (vehicleImages[vehicleIndex].getHeight() >> 1)) >> 1);
                                int priceHeight = buttonImage.getHeight() + font.getHeight() + (font.getHeight() >> 2);
                                int priceY = priceCenterY - (priceHeight >> 1);
                                if (GameCanvas.width < 176 || GameCanvas.height < 200) {
                                    priceY++;
                                }
                                graphics.drawImage(buttonImage, (GameCanvas.width >> 1) + priceOffsetX, priceY, 17);
                                int textY = priceCenterY + (priceHeight >> 1) - font.getHeight();
                                String price = Constants.vehiclePrices[vehicleIndex] + "";
                                int priceWidth = font.charsWidth(price.toCharArray()) + coinImage.getWidth()
                                        + (coinImage.getWidth() >> 3);
                                int textShift = font.getCharWidth() >> 1;
                                font.drawChars(graphics, price.toCharArray(),
                                        (GameCanvas.width >> 1) - (priceWidth >> 1) + textShift, textY - textOffset, 20);
                                graphics.drawImage(coinImage, (GameCanvas.width >> 1) + (priceWidth >> 1) + textShift,
                                        textY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 24);
                            } else if (Flags.bestDistances[vehicleIndex] >= 0) {
                                int recordY = (GameCanvas.height >> 1) + (vehicleImages[vehicleIndex].getHeight() >> 1)
                                        + (backButton.y - ((GameCanvas.height >> 1)
                                        + (vehicleImages[vehicleIndex].getHeight() >> 1)) >> 1)
                                        - font.getHeight();
                                font.drawChars(graphics, dialogTitle.toCharArray(), GameCanvas.width >> 1,
                                        recordY - textOffset, 17);
                                int valueY = recordY + font.getHeight();
                                font.drawChars(graphics,
                                        (Flags.bestDistances[vehicleIndex] + "").toCharArray(),
                                        GameCanvas.width >> 1, valueY - textOffset, 17);
                            }
                            if (Flags.ownedVehicles[vehicleIndex]) {
                                buttonSprite.setFrame(0);
                                buttonSprite.setPosition(backButton.x, backButton.y);
                                buttonSprite.paint(graphics);
                                font.drawChars(graphics, fileName.toCharArray(), backButton.getCenterX(),
                                        backButton.getCenterY() - (font.getHeight() >> 1), 17);
                            } else {
                                // the buy button is greyed out while the player cannot afford the vehicle
                                if (cachedGold >= Constants.vehiclePrices[vehicleIndex]) {
                                    buttonSprite.setFrame(0);
                                } else {
                                    buttonSprite.setFrame(1);
                                }
                                buttonSprite.setPosition(backButton.x, backButton.y);
                                buttonSprite.paint(graphics);
                                font.drawChars(graphics, imagePath.toCharArray(), backButton.getCenterX(),
                                        backButton.getCenterY() - (font.getHeight() >> 1), 17);
                            }
                        } else {
                            int x = GameCanvas.width >> 1;
                            int y = hudOffset + logoImage2.getHeight()
                                    + ((GameCanvas.height >> 1) - (bgImages[stageIndex].getHeight() >> 1)
                                    - (hudOffset + logoImage2.getHeight()) >> 1);
                            String stageName = "";
                            switch (stageIndex) {
                                case 0:
                                    stageName = Resources.texts[0].get(38);
                                    break;
                                case 1:
                                    stageName = Resources.texts[0].get(39);
                                    break;
                                case 2:
                                    stageName = Resources.texts[0].get(40);
                                    break;
                                case 3:
                                    stageName = Resources.texts[0].get(41);
                                    break;
                                default:
                                    break;
                            }
                            font.drawChars(graphics, stageName.toCharArray(), x, y - textOffset, 17);
                            int imageX = (GameCanvas.width >> 1) - (bgImages[stageIndex].getWidth() >> 1);
                            int imageY = (GameCanvas.height >> 1) - (bgImages[stageIndex].getHeight() >> 1);
                            if (GameCanvas.width < 240 || GameCanvas.height < 320) {
                                if (GameCanvas.width >= 176 && GameCanvas.height >= 220) {
                                    imageY -= 2;
                                } else {
                                    imageY--;
                                }
                            }
                            // Same slide rule as the vehicles, with stage indices running from 0
                            // to 3. isFinished needs stageIndex < 3.
                            if (!isDirty && !isFinished) {
                                graphics.drawImage(bgImages[stageIndex], imageX, imageY, 20);
                            } else if (isDirty) {
                                graphics.drawImage(bgImages[stageIndex - 1], imageX - GameCanvas.width + shopSlideOffset,
                                        imageY, 20);
                                graphics.drawImage(bgImages[stageIndex], imageX + shopSlideOffset, imageY, 20);
                            } else if (isFinished) {
                                graphics.drawImage(bgImages[stageIndex], imageX - shopSlideOffset, imageY, 20);
                                graphics.drawImage(bgImages[stageIndex + 1], imageX + GameCanvas.width - shopSlideOffset,
                                        imageY, 20);
                            }
                            if (stageIndex > 0) {
                                if (isDirty) {
                                    sideArrowSprite.setFrame(2);
                                } else {
                                    sideArrowSprite.setFrame(0);
                                }
                                sideArrowSprite.setPosition(shopArrowRects[0].x, shopArrowRects[0].y);
                                sideArrowSprite.paint(graphics);
                            }
                            if (stageIndex < 3) {
                                if (isFinished) {
                                    sideArrowSprite.setFrame(3);
                                } else {
                                    sideArrowSprite.setFrame(1);
                                }
                                sideArrowSprite.setPosition(shopArrowRects[1].x, shopArrowRects[1].y);
                                sideArrowSprite.paint(graphics);
                            }
                            if (!Flags.ownedStages[stageIndex]) {
                                int priceCenterY = (GameCanvas.height >> 1) + (bgImages[stageIndex].getHeight() >> 1)
                                        + (backButton.y - ((GameCanvas.height >> 1)
                                        + (bgImages[stageIndex].getHeight() >> 1)) >> 1);
                                int priceHeight = buttonImage.getHeight() + font.getHeight() + (font.getHeight() >> 2);
                                int priceY = priceCenterY - (priceHeight >> 1);
                                if (GameCanvas.width < 176 || GameCanvas.height < 200) {
                                    priceY++;
                                }
                                graphics.drawImage(buttonImage, (GameCanvas.width >> 1) + priceOffsetX, priceY, 17);
                                int textY = priceCenterY + (priceHeight >> 1) - font.getHeight();
                                String price = Constants.stagePrices[stageIndex] + "";
                                int priceWidth = font.charsWidth(price.toCharArray()) + coinImage.getWidth()
                                        + (coinImage.getWidth() >> 3);
                                int textShift = font.getCharWidth() >> 1;
                                font.drawChars(graphics, price.toCharArray(),
                                        (GameCanvas.width >> 1) - (priceWidth >> 1) + textShift, textY - textOffset, 20);
                                graphics.drawImage(coinImage, (GameCanvas.width >> 1) + (priceWidth >> 1) + textShift,
                                        textY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 24);
                            }
                            if (Flags.ownedStages[stageIndex]) {
                                buttonSprite.setFrame(0);
                                buttonSprite.setPosition(backButton.x, backButton.y);
                                buttonSprite.paint(graphics);
                                font.drawChars(graphics, fileName.toCharArray(), backButton.getCenterX(),
                                        backButton.getCenterY() - (font.getHeight() >> 1), 17);
                            } else {
                                if (cachedGold >= Constants.stagePrices[stageIndex]) {
                                    buttonSprite.setFrame(0);
                                } else {
                                    buttonSprite.setFrame(1);
                                }
                                buttonSprite.setPosition(backButton.x, backButton.y);
                                buttonSprite.paint(graphics);
                                font.drawChars(graphics, imagePath.toCharArray(), backButton.getCenterX(),
                                        backButton.getCenterY() - (font.getHeight() >> 1), 17);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                    case 1:
                        drawEnemies(graphics);
                        // The marker appears only once closeTimer has dropped to zero or below.
                        if (closeTimer <= 0) {
                            flagSprite.setFrame(0);
                            flagSprite.setPosition(resultRect.x, resultRect.y);
                            flagSprite.paint(graphics);
                        }
                        animSprites[activeSpriteIndex].setFrame(frameIndex);
                        animSprites[activeSpriteIndex].setPosition(carRect.x, carRect.y);
                        animSprites[activeSpriteIndex].paint(graphics);
                        drawPopups(graphics);
                        break;
                    default:
                        break;
                }
                switch (subState) {
                    case 0:
                        // The touch controls are hidden while inMenu or after game over, but the
                        // HUD is still drawn.
                        if (!inMenu && !showingResults) {
                            if (leftPressed) {
                                sideArrowSprite.setFrame(2);
                            } else {
                                sideArrowSprite.setFrame(0);
                            }
                            sideArrowSprite.setPosition(bottomArrowRects[0].x, bottomArrowRects[0].y);
                            sideArrowSprite.paint(graphics);
                            if (rightPressed) {
                                sideArrowSprite.setFrame(3);
                            } else {
                                sideArrowSprite.setFrame(1);
                            }
                            sideArrowSprite.setPosition(bottomArrowRects[1].x, bottomArrowRects[1].y);
                            sideArrowSprite.paint(graphics);
                            if (downHeld) {
                                ballSprite.setFrame(1);
                            } else {
                                ballSprite.setFrame(0);
                            }
                            ballSprite.setPosition(centerButton.x, centerButton.y);
                            ballSprite.paint(graphics);
                            graphics.drawImage(cornerImage, GameCanvas.width - cornerImage.getWidth(),
                                    GameCanvas.height - cornerImage.getHeight(), 20);
                        }
                        drawHud(graphics, true, true, false, true);
                        break;
                    case 1:
                        if (showingResults) {
                            drawHud(graphics, true, true, false, false);
                            int panelWidth = boardRect.width;
                            int centerX = boardRect.getCenterX();
                            int centerY = boardRect.getCenterY();
                            drawCenteredSprite(graphics, centerX, centerY, panelWidth, boardRect.height);
                            int shrink = 0;
                            if (GameCanvas.height < 160) {
                                shrink = 1;
                            }
                            int y = centerY - (ammoCount >> 1);
                            int gap = font.getHeight() >> 2;
                            if (GameCanvas.height <= 160) {
                                gap = 0;
                            } else if (GameCanvas.height <= 220) {
                                gap = (font.getHeight() >> 2) - 1;
                            }
                            if (Resources.language.compareTo("es") == 0) {
                                int shift = 0;
                                if (GameCanvas.height == 160) {
                                    shift = font.getHeight() >> 2;
                                } else if (GameCanvas.height < 160) {
                                    shift = font.getHeight() >> 1;
                                } else if (GameCanvas.height < 220) {
                                    shift = font.getHeight() >> 1;
                                } else if (GameCanvas.height <= 220) {
                                    shift = font.getHeight() >> 2;
                                }
                                int nudge = 0;
                                if (GameCanvas.height <= 160) {
                                    nudge = 1;
                                } else if (GameCanvas.height < 220) {
                                    nudge = 1;
                                }
                                // the Spanish caption is too long for one line
                                String firstLine = "FINAL";
                                String secondLine = "DE LA PARTIDA";
                                font.drawChars(graphics, firstLine.toCharArray(), centerX,
                                        y - (font.getHeight() >> 1) + shift + nudge + 1, 17);
                                font.drawChars(graphics, secondLine.toCharArray(), centerX,
                                        y + (font.getHeight() >> 1) + shift - nudge, 17);
                            } else {
                                int shift = 0;
                                if (GameCanvas.height == 160) {
                                    shift = font.getHeight() >> 2;
                                } else if (GameCanvas.height < 160) {
                                    shift = font.getHeight() >> 1;
                                } else if (GameCanvas.height < 220) {
                                    shift = font.getHeight() >> 1;
                                }
                                font.drawChars(graphics, labelOptions.toCharArray(), centerX, y + shift, 17);
                            }
                            int rowY = y + ((font.getHeight() << 1) + (gap << 1));
                            if (Resources.language.compareTo("es") == 0 && GameCanvas.height < 160) {
                                rowY += font.getHeight() >> 2;
                            }
                            // animStep reveals the results one row at a time: 1 shows the score,
                            // 2 the bonusValue, 3 the hitCount2, 4 and 5 the altMax, 5 the cachedGold, and 6 the
                            // continue button and footer.
                            if (animStep >= 1) {
                                font.drawChars(graphics, bonusLabel.toCharArray(), centerX, rowY, 17);
                            }
                            rowY += font.getHeight() + gap + (gap >> 1);
                            if (animStep >= 1) {
                                int lift = 0;
                                if (GameCanvas.height <= 160) {
                                    lift = 1;
                                }
                                smallFont.drawChars(graphics, (score + "").toCharArray(), centerX, rowY + lift, 17);
                            }
                            rowY += smallFont.getHeight() + gap;
                            int lineWidth;
                            int lineThickness;
                            if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
                                lineWidth = 291;
                                lineThickness = 4;
                            } else if (GameCanvas.width >= 360 && GameCanvas.height >= 400) {
                                lineWidth = 218;
                                lineThickness = 3;
                            } else if (GameCanvas.width >= 320 && GameCanvas.height >= 400) {
                                lineWidth = 193;
                                lineThickness = 3;
                            } else if (GameCanvas.width >= 240 && GameCanvas.height >= 260) {
                                lineWidth = 144;
                                lineThickness = 2;
                            } else if (GameCanvas.width >= 176 && GameCanvas.height >= 220) {
                                lineWidth = 105;
                                lineThickness = 1;
                            } else {
                                lineWidth = 76;
                                lineThickness = 1;
                            }
                            graphics.setColor(16777215);
                            int lineGap = font.getHeight() >> 2;
                            if (GameCanvas.height <= 160) {
                                lineGap = font.getHeight() >> 1;
                            }
                            graphics.fillRect(centerX - (lineWidth >> 1), rowY + lineGap - shrink, lineWidth,
                                    lineThickness);
                            // The second divider sits below the bonusValue and coin rows and rises by
                            // four pixels when shrink is set.
                            graphics.fillRect(centerX - (lineWidth >> 1),
                                    rowY + font.getHeight() * 3 + (font.getHeight() >> 2) + (gap << 1) - (shrink << 2),
                                    lineWidth, lineThickness);
                            rowY += font.getHeight() - (shrink << 1);
                            if (animStep >= 2) {
                                font.drawChars(graphics, helpText.toCharArray(), centerX, rowY, 17);
                            }
                            rowY += font.getHeight() + gap - shrink;
                            int coinGap;
                            if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
                                coinGap = coinImage.getWidth() >> 3;
                            } else {
                                coinGap = coinImage.getWidth() >> 2;
                            }
                            if (animStep >= 2) {
                                // texts are right-aligned to the width of their final values so they do not jump while counting
                                if (cameraY > 0) {
                                    // With a hitCount2, the bonusValue and hitCount2 are placed separately at
                                    // columnOffsets; without one, the bonusValue and its coin are
                                    // centred as one block.
                                    String rewardText = bonusValue + "";
                                    String rewardTargetText = bonusTarget + "";
                                    int rewardWidth = font.charsWidth(rewardTargetText.toCharArray());
                                    coinImage.getWidth();
                                    String bonusText = hitCount2 + "";
                                    String bonusTargetText = cameraY + "";
                                    int bonusWidth = font.charsWidth(bonusTargetText.toCharArray());
                                    // columnOffsets holds the x offsets from the panel centre for
                                    // the altMax, the bonusValue and the hitCount2, in that order.
                                    int totalX = centerX + columnOffsets[0];
                                    int rewardX = centerX + columnOffsets[1];
                                    int bonusX = centerX + columnOffsets[2];
                                    // The plus sign starts right after the bonusValue's coin.
                                    int plusX = rewardX + rewardWidth + coinGap + coinImage.getWidth();
                                    // From step 5 on only the altMax is drawn. At step 4 the
                                    // separate bonusValue and hitCount2 stay on screen until
                                    // columnOffsets[1] and columnOffsets[2] both equal
                                    // columnOffsets[0], and only then is the altMax drawn.
                                    if (animStep >= 4 && (animStep != 4 || columnOffsets[1] == columnOffsets[0]
                                            && columnOffsets[2] == columnOffsets[0])) {
                                        String totalText = altMax + "";
                                        String totalTargetText = altMin + "";
                                        int totalWidth = font.charsWidth(totalTargetText.toCharArray());
                                        font.drawChars(graphics, totalText.toCharArray(), totalX + totalWidth,
                                                rowY - textOffset, 24);
                                        graphics.drawImage(coinImage, totalX + totalWidth + coinGap,
                                                rowY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 20);
                                    } else {
                                        font.drawChars(graphics, rewardText.toCharArray(), rewardX + rewardWidth,
                                                rowY - textOffset, 24);
                                        graphics.drawImage(coinImage, rewardX + rewardWidth + coinGap,
                                                rowY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 20);
                                        if (animStep >= 3) {
                                            font.drawChars(graphics, " + ".toCharArray(), plusX, rowY - textOffset,
                                                    20);
                                            font.drawChars(graphics, bonusText.toCharArray(), bonusX + bonusWidth,
                                                    rowY - textOffset, 24);
                                            graphics.drawImage(coinImage, bonusX + bonusWidth + coinGap,
                                                    rowY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1),
                                                    20);
                                        }
                                    }
                                } else {
                                    // Example: bonusValue width 30, coin width 16 and coinGap 4 give a
                                    // block of 50, so the text ends at centerX - 25 + 30.
                                    String rewardText = bonusValue + "";
                                    String rewardTargetText = bonusTarget + "";
                                    int rewardWidth = font.charsWidth(rewardTargetText.toCharArray());
                                    int blockWidth = rewardWidth + coinGap + coinImage.getWidth();
                                    font.drawChars(graphics, rewardText.toCharArray(),
                                            centerX - (blockWidth >> 1) + rewardWidth, rowY - textOffset, 24);
                                    graphics.drawImage(coinImage, centerX - (blockWidth >> 1) + rewardWidth + coinGap,
                                            rowY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 20);
                                }
                            }
                            // The cachedGold label is placed two font heights below the bonusValue row,
                            // lifted by a quarter of a font height on short screens.
                            int coinsY = rowY + (font.getHeight() << 1);
                            if (GameCanvas.height <= 160) {
                                coinsY -= font.getHeight() >> 2;
                            }
                            if (animStep >= 5) {
                                font.drawChars(graphics, dialogLabel.toCharArray(), centerX, coinsY - shrink * 3, 17);
                                int valueY = coinsY + (font.getHeight() + gap - (shrink << 2));
                                String coinsText = cachedGold + "";
                                // The width comes from Flags.coins rather than from cachedGold, so
                                // the right edge of the counting text stays where that value's
                                // text would end.
                                String savedCoinsText = Flags.coins + "";
                                int coinsWidth = font.charsWidth(savedCoinsText.toCharArray());
                                int blockWidth = coinsWidth + coinGap + coinImage.getWidth();
                                font.drawChars(graphics, coinsText.toCharArray(),
                                        centerX - (blockWidth >> 1) + coinsWidth, valueY - textOffset, 24);
                                graphics.drawImage(coinImage, centerX - (blockWidth >> 1) + coinsWidth + coinGap,
                                        valueY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 20);
                            }
                        }
                        if (showingResults && animStep >= 6) {
                            drawTiledStrip(graphics, headerY);
                            // The subtraction binds before the shift, so the button centre is
                            // headerY plus half of (GameCanvas.height - headerPadding), not headerY
                            // plus half the screen height minus headerPadding.
                            int buttonY = headerY + (GameCanvas.height - headerPadding >> 1);
                            buttonSprite.setFrame(0);
                            buttonSprite.setPosition(backButton.x, buttonY - (buttonSprite.getHeight() >> 1));
                            buttonSprite.paint(graphics);
                            font.drawChars(graphics, labelConfirm.toCharArray(), backButton.getCenterX(),
                                    buttonY - (font.getHeight() >> 1), 17);
                            int roundX = GameCanvas.width - cursorSprite.getWidth();
                            int roundY = buttonY - (cursorSprite.getHeight() >> 1);
                            cursorSprite.setFrame(0);
                            cursorSprite.setPosition(roundX, roundY);
                            cursorSprite.paint(graphics);
                            int iconShift = enemySprite.getWidth() >> 3;
                            enemySprite.setFrame(7);
                            enemySprite.setPosition(
                                    roundX + (cursorSprite.getWidth() >> 1) - (enemySprite.getWidth() >> 1)
                                    + iconShift,
                                    roundY + (cursorSprite.getHeight() >> 1) - (enemySprite.getHeight() >> 1));
                            enemySprite.paint(graphics);
                        }
                        break;
                    case 2:
                        drawMenuButtons(graphics);
                        break;
                    case 3:
                        drawLogo(graphics);
                        drawSpriteInRect(graphics, cancelButton);
                        break;
                    case 4:
                        drawGameField(graphics);
                        if (finished) {
                            int centerX = GameCanvas.width >> 1;
                            int centerY = GameCanvas.height >> 1;
                            int boxWidth = boardRect.width;
                            int boxHeight = font.getHeight() << 2;
                            Rect box = new Rect(centerX - (boxWidth >> 1), centerY - (boxHeight >> 1), boxWidth,
                                    boxHeight);
                            MenuScreen3.drawFramedArea(graphics, bottomSprite, new sk.minotra.game.Rect(box.x, box.y, box.width, box.height));
                            font.drawChars(graphics, messageText.toCharArray(), centerX,
                                    centerY - (font.getHeight() >> 1), 17);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // soft key labels
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 3:
                        drawLeftPanel(graphics);
                        drawRightPanel(graphics);
                        return;
                    case 4:
                        drawLeftPanel(graphics);
                        drawRightPanel(graphics);
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        drawLeftPanel(graphics);
                        drawRightPanel(graphics);
                        break;
                    case 1:
                    case 2:
                    case 4:
                        drawRightPanel(graphics);
                        return;
                    case 3:
                        drawLeftPanel(graphics);
                        drawRightPanel(graphics);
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
                        drawLeftPanel(graphics);
                        drawRightPanel(graphics);
                        return;
                    case 3:
                        drawLeftPanel(graphics);
                        drawRightPanel(graphics);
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
        drawRightPanel(graphics);
    }

    /**
     * Starts the spawn bookkeeping of the traffic afresh: how many vehicles in a row came on the
     * same side, and which side the last one took, per direction.
     */
    private void initLanes() {
        this.sideRepeatCounts = new int[2];
        this.lastSides = new int[2];
    }

    /**
     * Sets up the road of the chosen stage (tiles to cover the screen plus one, the second copy
     * one loop above the first) and a new run: the car stands still sideways and a coin
     * power-up is placed and timed.
     */
    private void resetGame() {
        this.roadTileCount = GameCanvas.height / this.frames[this.activeImageIndex].getHeight() + 1;
        this.roadLoopHeight = this.roadTileCount * this.frames[this.activeImageIndex].getHeight();
        this.roadOffsetA = 0;
        this.roadOffsetB = -this.roadLoopHeight;
        this.trackTileHeight = 0;
        this.posY = 0;
        this.steerSpeed = 0;
        this.slowingDown = false;
        this.slowdownTimer = 0;
        this.respawnBonus();
    }

    /** Updates of gliding after a steering key is let go: one per 20 of speed. */
    private static int slowdownTime(int speed) {
        return speed / 20;
    }
}
