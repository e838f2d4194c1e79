/*
 * Runs the whole snake game on one canvas screen: a start sequence that loads resources and asks
 * for language and sound, the main menu with its options, credits, exit question and skin shop,
 * and play with its results, pause menu and quit question. screenState and subState pick the step.
 * update() advances it each frame, paint() draws it and handleKey() turns presses into requests.
 * requestState() only records the target; updateAnimations() applies it through applyState() once
 * the button slides are hidden, and prepareStateContent() then lays out that state's text. In play
 * the player's head stays at the screen centre while scroll() moves the world, three AI snakes and
 * up to 200 food slots around it.
 */
package sk.minotra.snake;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import sk.minotra.GameCanvas;
import sk.minotra.SoundIds;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.text.TextBox;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;

/**
 * GameMode builds one instance, calls reset() once and hands it to the canvas with setScreen();
 * after an interruption GameMode calls resume().
 */
public class GameScreen implements Screen {
	/**
	 * The canvas drawn on. update() asks it isBusy() to detect an interruption and ends each frame
	 * with repaint().
	 */
	private GameCanvas canvas;
	/**
	 * The menu text font, loaded at step 0/0 as ResourceManager.fonts[0]; digitFont is fonts[1].
	 * Most layouts use the font height as their line unit.
	 */
	private BitmapFont font;
	private BitmapFont digitFont;
	private int levelText;
	private Image logoImage, buttonImage, backgroundImage, cursorImage, arrowImage, bombImage, centerMarkerImage, cloudImage,
			bannerImage, checkImage;
	private Sprite ballSprite, avatarSprite, appleSprite, bgSprite, flashSprite, cursorSprite,arrowSprite,foodSprite1,foodSprite2,foodSprite3,foodSprite4,buttonSprite;
	/**
	 * The wrapped text of the current dialog or of the credits. setDialogText and
	 * prepareStateContent fill it, and lineCount says how many of its lines are drawn.
	 */
	private TextBox constants;
	private Rect[] actorsLeft,actionButtons;
	private Rect[] endPoints = new Rect[2];
	/**
	 * The credits page's up and down scroll arrows, placed by applyState just outside the text
	 * area.
	 */
	private Rect[] arrowRects = new Rect[2];
	/**
	 * The pause menu's text box. paint creates it on first use and then resizes it in place every
	 * frame.
	 */
	private Rect backButton;
	/**
	 * The menu panel. Step 0/1 makes it a box centred on the start screen, applyState replaces it
	 * with the options and credits panel, and prepareStateContent resizes it for the results.
	 */
	private Rect panelRect;
	private Rect leftPanelArea;
	private Rect bottomPanelArea;
	private Rect cursorRect;
	/**
	 * The player's head square widened by a tolerance, reused by checkCollisions() on every frame.
	 */
	private Rect cullBounds;
	/**
	 * The same widened head square for each AI snake in turn, reused by expandTiles().
	 */
	private Rect clipRect;
	/**
	 * The rectangle of the last label or price button drawn. drawLabel and drawValue replace it on
	 * each call.
	 */
	private Rect eighthEntry;
	/**
	 * The prompts' box: sound question, exit and quit questions and the interruption text.
	 * layoutMenu creates it, applyState centres it and setDialogText sets its height from the line
	 * count.
	 */
	private Rect dialogRect;
	/**
	 * The player's body. Index 0 is the head square at the screen centre; index 1 is the neck that
	 * the eyes and the snake collisions use. Slots run up to segmentCount, and the 501 slots cap
	 * the length.
	 */
	private Rect[] segments = new Rect[501];
	/**
	 * The three AI snakes' bodies, columnFill nodes each. update moves node 0 and the rest follow;
	 * node 1 carries the eyes and is the head in snake collisions.
	 */
	private Rect[][] chainNodes = new Rect[3][501];
	/**
	 * Food rectangles, one per slot. A slot counts only while blockActive is set, and each spawn
	 * replaces its Rect.
	 */
	private Rect[] items = new Rect[200];
	private Rect extraRect;
	/**
	 * The probe square for other AI bodies, created on first use.
	 */
	private Rect altProbeRect;
	private Rect dialogBounds;
	private Rect hintRect;
	/**
	 * 0 is the start sequence (0 load, 1 layout, 2 logo, 3 flags, 4 sound question). 1 is the main
	 * menu (0 menu, 1 options, 2 credits, 3 exit question, 4 skin shop). 2 is play (0 game, 1
	 * results, 2 pause menu, 3 options, 4 credits, 5 quit question). subState picks the step
	 * within each.
	 */
	private int screenState;
	private int subState;
	/**
	 * The highlighted button of the main and pause menus: 0 the top one (play or resume), 1 the
	 * lower one (shop or quit). loadTexts also sets it to 0 and uses it as the data file index.
	 */
	private int currentLevel = 0;
	private int level = 0;
	private int frameTick = 0;
	private int animTick = 0;
	/**
	 * The player's longest length this round. It feeds the results, the saved record and the coin
	 * reward.
	 */
	private int cachedLength = 0;
	/**
	 * The coins earned in the round, worked out by startRound.
	 */
	private int cachedX = 0;
	/**
	 * The header's rest y when shown: an eighth of startX.
	 */
	private int listTop = 0;
	/**
	 * The header's y on the options and credits pages. It is nearly the button image's height
	 * above the top: minus its height plus a sixteenth.
	 */
	private int colOffset = 0;
	/**
	 * The coin share for length, (cachedLength - 1) / 10.
	 */
	private int bonusStep = 0;
	/**
	 * Results counter that advanceStage counts up to cachedLength. It is drawn less one, like the
	 * HUD length.
	 */
	private int lives = 0;
	/**
	 * Results counter that counts up to bestRank and is drawn with '#'.
	 */
	private int bonusNumber = 0;
	/**
	 * Results counter that counts up to cachedX, the coin total. startRound starts it at
	 * bonusStep.
	 */
	private int bestScore = 0;
	/**
	 * Results counter that counts up to bonusStep.
	 */
	private int bonusCounter = 0;
	/**
	 * The coin total shown in the header. update() eases it towards SaveData.playTime.
	 */
	private int animatedValue = 0;
	private int jumpHeight = 0;
	/**
	 * The furthest the credits text may scroll. It is negative when the text fits.
	 */
	private int maxScroll = 0;
	private int labelCount = 0;
	/**
	 * The state at the moment resume() turned a running game into the pause menu. The header code
	 * reads it alongside screenState.
	 */
	private int menuState = 1;
	/**
	 * The substate recorded with menuState.
	 */
	private int menuSubState = 1;
	private int multiplier = 0;
	private int difficulty = 0;
	private int penalty = 0;
	/**
	 * Compared with activeIndex by the dialogs, the flag grid and the menu moves. These act only
	 * while the two are equal.
	 */
	private int activeScreenId = 0;
	private int activeIndex = 0;
	/**
	 * Shifts the left soft button to the left.
	 */
	private int iconOffsetX = 0;
	/**
	 * Added to the right soft button's x.
	 */
	private int itemCount = 0;
	private int enemyCount = 0;
	private int coinCount = 0;
	/**
	 * The header's hidden y, minus startX. updateScrollOffset parks the header here when the state
	 * wants none.
	 */
	private int rowCount;
	/**
	 * The header's current y. updateScrollOffset moves it towards the target of the state.
	 */
	private int colCount;
	private int contentY;
	private int extraScroll;
	/**
	 * The full header height (button image plus background image), set at step 0/1.
	 */
	private int startX;
	/**
	 * The header's move per frame, a fifth of its height. From hidden to listTop takes six frames.
	 */
	private int scrollStep;
	private int endX;
	private int endY;
	/**
	 * The options and credits panel's height, set by applyState.
	 */
	private int panelHeight;
	private int targetY;
	private int baseY;
	/**
	 * The start panel's height: three bgSprite heights.
	 */
	private int lastY;
	/**
	 * The panel width: the smaller screen side less a sixteenth. layoutMenu uses it for all the
	 * panels; 240x320 gives 240 - 15 = 225.
	 */
	private int lastTick;
	/**
	 * The results reveal step. advanceStage runs it from 0 to 6, and paint shows a row for each
	 * step reached.
	 */
	private int frameCounter = 0;
	/**
	 * Milliseconds gathered between two reveal steps of the results.
	 */
	private int flashTimer = 0;
	private int arrowWidth;
	private int boardHeight;
	private int arrowHeight;
	/**
	 * Milliseconds left in the pause between the death and the results. updateTrail sets it to 500
	 * and startRound counts it down.
	 */
	private int menuIndex = 0;
	private int maxObjects = 0;
	private int pressCount = 0;
	private int holdTicks = 0;
	private int repeatTicks = 0;
	/**
	 * The gap under the soft buttons: an eighth of the arrow image height, a sixteenth on small
	 * screens, set by initSlide.
	 */
	private int bottomMargin = 0;
	private int moveDirY = 0;
	private int fireCooldown = 0;
	private int bonusTimer = 0;
	/**
	 * The play field's half width around the screen centre: twice the screen width on 320x480 and
	 * up, 1.5 times below. It is set when play starts.
	 */
	private int baseRadiusX = 0;
	/**
	 * The field's half height, derived the same way from the screen height.
	 */
	private int baseRadiusY = 0;
	/**
	 * The current rank, shown with '#'. It is 20 at worst and 1 at best; tickTimer works it out
	 * each frame.
	 */
	private int deathTimer = 0;
	/**
	 * The player's speed shift. updateNodeSize compares each AI shift with it to size that snake's
	 * nodes.
	 */
	private int moveStep = 0;
	/**
	 * The player's square size: a sixteenth of the smaller screen side, at least 1.
	 */
	private int segmentSize = 0;
	/**
	 * The player's length in segments, head included. Play starts it at 11, boosting cannot take
	 * it below 11, and it stops at 501.
	 */
	private int segmentCount = 0;
	/**
	 * The player's speed exponent. scroll() moves the world about 2 to this power pixels a frame.
	 */
	private int enemySegments = 0;
	/**
	 * The x of the point on the screen border that the player heads for. rotateTarget walks it and
	 * setTarget clamps it to the screen.
	 */
	private int targetX = -1;
	/**
	 * The y of the player's target point.
	 */
	private int targetY2 = -1;
	/**
	 * The screen centre minus the target. scroll() steers by it.
	 */
	private int offsetX = -1;
	private int offsetY = -1;
	/**
	 * The world's shift in the last scroll() call. Culling and spawning use it to find the field
	 * around the player.
	 */
	private int cameraX = -1;
	private int cameraY = -1;
	/**
	 * How many newly grown tail segments of the player updateTrail holds still while they unfold.
	 */
	private int bossPhase = 0;
	/**
	 * The divisor for the AI speed from the length difference, set to 10 on first use.
	 */
	private int bossHealth = 0;
	/**
	 * The skin page shown in the shop, 0 to 8.
	 */
	private int angleIndex = 0;
	/**
	 * The shop page's horizontal slide offset: 0 at rest, plus or minus the screen width at the
	 * page swap.
	 */
	private int attackPhase = 0;
	/**
	 * The shop slide's step per frame, a quarter of the screen width.
	 */
	private int attackTimer = 0;
	/**
	 * 0 while the shop page slides out and 1 while the new one slides in.
	 */
	private int dropTimer = 0;
	private int comboCount = 0;
	private int bounceDir = 1;
	private int bounceY = 0;
	private int gridSpacing = 0;
	private int[] enemySpeeds = new int[3];
	/**
	 * Each AI snake's node size. updateNodeSize changes it with the snake's speed.
	 */
	private int[] attackTable = new int[3];
	/**
	 * Each AI snake's length in nodes, from 11 up to 501.
	 */
	private int[] columnFill = new int[3];
	/**
	 * Each AI snake's speed exponent: 5 at equal length, lower when shorter than the player,
	 * higher when longer.
	 */
	private int[] enemySegmentCounts = new int[3];
	/**
	 * Each AI snake's target x on the screen border.
	 */
	private int[] groupTargetXs = new int[3];
	/**
	 * Each AI snake's target y on the screen border.
	 */
	private int[] costTable = new int[3];
	/**
	 * Target x minus screen centre. It is the direction the AI head moves in.
	 */
	private int[] deltaX = new int[3];
	/**
	 * Target y minus screen centre.
	 */
	private int[] deltaY = new int[3];
	/**
	 * How many just-grown tail nodes of each AI snake still hold still.
	 */
	private int[] columnExtra = new int[3];
	/**
	 * Each AI snake's skin index (0-8). It gives the body's colour table and the frame of the food
	 * the snake drops.
	 */
	private int[] enemyTypes = new int[3];
	/**
	 * Milliseconds left of each AI snake's current avoidance or wander action.
	 */
	private int[] enemyCounters = new int[3];
	/**
	 * The direction of each AI snake's current action (0-7, as getDirectionIndex gives it), or -1
	 * for none.
	 */
	private int[] actionType = new int[3];
	/**
	 * Which kind of exit last set an AI target: 0 corner, 1 left or right side, 2 top or bottom,
	 * -1 inside. The target is set once per exit, not every frame.
	 */
	private int[] colorTable = new int[3];
	private int[] codeTable = new int[16];
	/**
	 * The count of live food. Each eat lowers it, with a floor of 0.
	 */
	private int activeCount = 0;
	/**
	 * The width of the field where food may exist around the camera, twice baseRadiusX. On 240x320
	 * it is 720.
	 */
	private int areaWidth = 0;
	private int areaHeight = 0;
	/**
	 * The multiplier of the camera step in culling and spawning. updateCamera sets it to 1.
	 */
	private int scaleX = 0;
	private int scaleY = 0;
	/**
	 * How many segments each food adds (1-4). It also picks which of the four food sprites draws
	 * it.
	 */
	private int[] growAmounts = new int[200];
	/**
	 * Each food's sprite frame.
	 */
	private int[] hazardLives = new int[200];
	/**
	 * The player's left eye x, computed by updateSightRays.
	 */
	private int markerOneX = 0;
	private int loadCount = 0;
	private int markerTwoX = 0;
	private int errorCount = 0;
	private int[] groupX = new int[3];
	private int[] groupY = new int[3];
	private int[] groupX2 = new int[3];
	private int[] groupY2 = new int[3];
	/**
	 * Milliseconds of the player's death left before gameOver.
	 */
	private int deathTimer2 = 0;
	/**
	 * Milliseconds until each dead AI snake respawns.
	 */
	private int[] cooldowns = new int[3];
	/**
	 * Milliseconds until the next bonus pickup appears.
	 */
	private int itemIndexA = 0;
	private int animFrame = 0;
	private int itemIndexC = 0;
	/**
	 * Milliseconds left of each AI snake's hurry after it left the field.
	 */
	private int[] cooldown = new int[3];
	private int laneIndex = 0;
	private int[] enemyAnimTimers = new int[3];
	/**
	 * Milliseconds towards the next blink of the player's boost outline.
	 */
	private int blinkTimer = 0;
	private int[] enemyBlinkTimers = new int[3];
	/**
	 * Milliseconds of the current kill-bonus point.
	 */
	private int alertTimer = 0;
	/**
	 * Kill-bonus points: each kill of an AI snake longer than the player lowers the rank by one
	 * while it lasts.
	 */
	private int alertCount = 0;
	/**
	 * busy stops update's per-state work during the loading and layout steps; busy2 marks that the
	 * results have been worked out. paused and extraB hold off resumeGame, isIdle stops the game
	 * frame, isDirty marks a new record, and dying runs the death pause.
	 */
	private boolean busy = false, busy2 = false, paused = false, isWon = false, inFlight = false, isHit = false, hintShown = false,
			isFrozen = false, isIdle = true, isDirty = false, dying = false;
	/**
	 * Whether each food slot is in use.
	 */
	private boolean[] blockActive = new boolean[200];
	/**
	 * Food eaten this frame. The next game frame frees its slot.
	 */
	private boolean[] collected = new boolean[200];
	/**
	 * Food dropped by a dead or boosting snake. paint jitters it.
	 */
	private boolean[] hazardHoming = new boolean[200];
	/**
	 * Set when the death countdown ends. It stops steering, eating and the rank.
	 */
	private boolean gameOver = false;
	/**
	 * A dead AI snake waiting for its respawn.
	 */
	private boolean[] columnLocked = new boolean[3];
	/**
	 * Whether an AI snake may react to a new threat. It is cleared while an action holds.
	 */
	private boolean[] enemyActive = new boolean[3];
	/**
	 * Whether a bonus pickup is out.
	 */
	private boolean bonusActive = false;
	/**
	 * Whether the bonus that is out has been eaten.
	 */
	private boolean bonusTaken = false;
	/**
	 * The player's boost, toggled by the '*' key. It speeds scroll() up and costs tail segments.
	 */
	private boolean chasing = false;
	/**
	 * An AI snake hurrying after leaving the field. Its step grows by about three quarters.
	 */
	private boolean[] enemyAlerted = new boolean[3];
	/**
	 * The blink phase of the player's boost outline.
	 */
	private boolean effectActive = false;
	private boolean[] enemyVisible = new boolean[3];
	/**
	 * The shop page slides left, towards the next skin.
	 */
	private boolean isCancelled = false;
	/**
	 * The shop page slides right, towards the previous skin.
	 */
	private boolean isMovingRight = false;
	/**
	 * The labels of the chosen language, filled in by loadTexts.
	 */
	private String titleText, labelPlay, labelOptions, labelExit, hintText, labelHelp, labelScore, cancelText, detailText, footerText;
	/**
	 * Set by resume(). The interruption dialog shows, and only the left soft key is taken.
	 */
	private boolean hideHud = false;
	private boolean exiting = false;
	/**
	 * Frames until update's music check. Each restart sets it to 50 again.
	 */
	private int pauseCountdown = 0;
	
	
	/**
	 * The screen centre, taken when the object is built. The player's head sits here.
	 */
	private int centerX = GameCanvas.width >>1;
	private int centerY = GameCanvas.height >>1;
	
	private int offsetTickA = 0;
	private int offsetTickB = 0;
	private int lastIndexA = -1;
	private int lastDirection = -1;

	private int extraA = 0;
	private int extraB = 0;
	/**
	 * Milliseconds left of the logo at step 0/2.
	 */
	private int delayTimer;
	/**
	 * The probe square for the player's body, created on first use.
	 */
	private Rect probeRect;
	/**
	 * A spacing of 3/16 of the font height plus one, set at step 0/0.
	 */
	private int lineGap = 0;
	/**
	 * Milliseconds of an effect, counted down in the game frame.
	 */
	private int effectTimer = 0;

    /**
     * The fill colour of the screens that have no tiled background.
     */
    private static final int COL = 405038;

    // row button indices
    private static final int B_PLAY = 0;
    private static final int B_OPT = 1;
    private Image titleImage;
    private Image panelImage;
    private Image iconImage;
    private Image frameImage;
    /**
     * The main menu's two buttons, built by applyState.
     */
    private Rect[] menuRects;
    /**
     * The pause menu's two buttons: the main menu's moved down.
     */
    private Rect[] menuTextRects;
    /**
     * The shop's left and right page arrows.
     */
    private Rect[] sideArrowRects = new Rect[2];
    /**
     * The in-play button at the bottom centre, marked with '*', the boost key.
     */
    private Rect buttonRect;
    /**
     * The shop's buy or select button.
     */
    private Rect playButtonRect;
    private int cachedAreas = 0;
    /**
     * How many flags the start screen shows, up to animLastFrame. It is -1 before the first.
     */
    private int logoStep = -1;
    private int shakeStep = 0;
    private int labelOffsetY = 0;
    private int trick = 0;
    private boolean lastStretch = false;
    private boolean hudIconBlocked = false;
    private boolean hudIconShown = false;
    private boolean win = false;
    private boolean inFall = false;
    private boolean levelUp = false;
    /**
     * The centre that the background tiles are laid around.
     */
    private int bgCenterX = GameCanvas.width >> 1;
    private int bgCenterY = GameCanvas.height >> 1;
    /**
     * The background's horizontal offset. scroll() keeps it within one tile.
     */
    private int bgScrollX = 0;
    /**
     * The background's vertical offset, kept within one tile.
     */
    private int bgScrollY = 0;
    private Image startButtonImage;
    private Image snakeBodyImage;
    private Image bonusImage;
    private Sprite snakeHeadSprite;
    private Sprite snakeBodySprite;
    private Sprite foodSprite;
    private Sprite bombSprite;
    /**
     * The options page cursor: 0-5 the language flags, 6 sound, 7 credits.
     */
    private int selectedOption = 0;
    /**
     * How far the credits text has scrolled, in pixels.
     */
    private int scrollOffset = 0;
    /**
     * Added to listTop for the header's target on the pause menu and the quit question.
     */
    private int scrollViewOffset = 0;
    private int infoBarStart;
    private int topBarOffset;
    private int topBarHeight;
    private int infoBarPos;
    private int marginTop = 0;
    /**
     * The header's arrival value, height/100 (at least 1). It is stored in scrollAnimDir when the
     * header reaches its place.
     */
    private int scrollAcceleration = 0;
    private int scrollAnimDir = 0;
    private int startDelay = 0;
    /**
     * The base length of the AI snakes at play start. Snake e gets (e + 1) times it; the default
     * is 125.
     */
    private int aiSpawnInterval = 0;
    /**
     * The player length thresholds of the rank: each one passed takes one off.
     */
    private int[] specialEnemyPos = new int[16];
    private int bonusRadiusX = 0;
    private int bonusRadiusY = 0;
    /**
     * While set, processInput drops held keys and navigateMenu ignores moves. pause() clears it.
     */
    private boolean inputLocked = false;
    private boolean[] itemSpawned = new boolean[200];
    private boolean back = false;
    /**
     * Frames counted down after the interruption dialog is left.
     */
    private int dlgTimer = 0;

    /**
     * The best (lowest) rank of the round, including the kill bonus. It is 0 before the first
     * check.
     */
    private int bestRank = 0;
    private Image imgLanguage;
    private Image background;
    private Image imgArrow;
    private Image shadowanim;
    private Image imghigh;
    private Sprite spriteBallMini;
    private Rect leftButtonRect;
    private Rect rightButtonRect;
    /**
     * The one rectangle that drawPanel reuses for every panel.
     */
    private Rect frameRect;
    /**
     * The number of lines of constants that are drawn.
     */
    private int lineCount = 0;
    /**
     * drawMainMenu and drawTextList draw only while this equals currentScreen.
     */
    private int targetScreen;
    private int currentScreen;
    private int startY;
    /**
     * The height of the credits text area. maxScroll is measured against it.
     */
    private int textAreaHeight;
    /**
     * The player's eye size base, the segment size.
     */
    private int headSize = 0;
    private int eyeLeftX = 0;
    private int eyeLeftY = 0;
    private int eyeRightX = 0;
    private int eyeRightY = 0;
    /**
     * The x of each AI snake's left eye.
     */
    private int[] aiEyeLeftX = new int[3];
    private int[] aiEyeLeftY = new int[3];
    private int[] aiEyeRightX = new int[3];
    private int[] aiEyeRightY = new int[3];
    /**
     * Each dead AI snake is still drawn while its timer here is above 0.
     */
    private int[] enemyDeathTimers = new int[3];
    /**
     * Together with playerDead, hides the player's snake.
     */
    private boolean blinkOff = false;
    private boolean playerDead = false;
    /**
     * Whether each AI snake boosts.
     */
    private boolean[] enemyBoosting = new boolean[3];
    /**
     * The blink phase of each AI snake's boost outline.
     */
    private boolean[] enemyBlink = new boolean[3];
	private Image snakeImage;
	private Image enemyImage;
	private Image foodImage;
	private Image overlayImage;
	private int startInterval = 0;
	private int startLength = 0;
	private int playerInterval = 0;
	/**
	 * The AI speed value, 3 or 4 depending on the screen, set by initPlayer.
	 */
	private int enemySpeed = 0;
	private int playerScore = 0;
	private int[] enemyTurnCounters = new int[3];
	private int[] enemyTurnTimers = new int[3];
	private int[] enemyTurnDirections = new int[3];
	private int[] enemyChaseTargets = new int[3];
	/**
	 * Counts each food placed.
	 */
	private int foodCount = 0;
	/**
	 * Milliseconds counted down after a boost.
	 */
	private int boostCooldown = 0;
	/**
	 * Milliseconds of each AI snake's current wait or boost.
	 */
	private int[] enemyBoostTimers = new int[3];
	/**
	 * Milliseconds towards the player's next boost shrink.
	 */
	private int shrinkTimer = 0;
	/**
	 * Milliseconds towards each AI snake's next boost shrink.
	 */
	private int[] enemyShrinkTimers = new int[3];
    // current move direction of the bonus, -1 when none
    private int cursorMoveCounter = -1;
    // how many more steps the bonus keeps its current direction
    private int mainWhile = 0;
    private Image footerImage;
    private Sprite iconSprite;
    private Sprite markerSprite;
    private Sprite effectSprite;
    private int progress = 0;
    private int savedProgress = 0;
    private int totalCoins = 0;
    /**
     * The state that requestState asked for. applyState makes it current.
     */
    private int nextState = 0;
    private int nextSubState = 0;
    /**
     * The bounce offset's step: a 120th of the width, at least 1.
     */
    private int bounceStep = 1;
    private int bounceDirection = 1;
    /**
     * The horizontal swing of the selected button or flag.
     */
    private int bounceOffset = 0;
    /**
     * Milliseconds gathered towards the next logoStep.
     */
    private int animTime = 0;
    /**
     * The last step of the flag animation.
     */
    private int animLastFrame = 0;
    /**
     * The left soft button's slide position.
     */
    private int firstSlideX = 0;
    private int secondSlideX = 0;
    /**
     * The slide position where a button shows.
     */
    private int slideShownX = 0;
    /**
     * The slide position where a button is hidden.
     */
    private int slideHiddenX = 0;
    /**
     * The middle of the menus' area between the header and the soft buttons.
     */
    private int menuCenterY = 0;
    private int menuLineHeight = 0;
    private int topOffset;
    private int panelTopOffset;
    private int headerHeight;
    private int panelY;
    private int textAreaY;
    private int panelWidth;
    /**
     * The dialog's base height: three cursorSprite heights.
     */
    private int dialogHeight;
    private int defaultPanelWidth;
    private int resultPanelHeight;
    private int resultPanelWidth;
    /**
     * The slides' move per frame: a third of the arrow image width.
     */
    private int slideSpeed = 0;
    private int slideMargin = 0;
    /**
     * The shop preview's vertical centre.
     */
    private int arrowCenterY = 0;
    /**
     * The direction in which the shop preview's target y floats: 1 down, -1 up.
     */
    private int floatDirection = 1;
    private int floatY = 0;
    /**
     * Set by requestState until applyState runs. New requests are dropped meanwhile.
     */
    private boolean changingState = false;
    private boolean stateChangeRequested = false;
    private boolean firstShowing = false;
    private boolean firstHiding = false;
    private boolean secondShowing = false;
    private boolean secondHiding = false;
    private boolean showMenu = true;
    private boolean forceSlide = false;
    private boolean slideRequested = false;
    /**
     * Frames held back after a request before the flag animation goes on.
     */
    private int pendingFrames = 0;


	/**
	 * Advances one frame; delta is the elapsed milliseconds that the timers subtract. An
	 * interrupted canvas pauses the screen instead, and the interruption dialog runs only input
	 * and animations. Otherwise the music check, the pause countdown, animations, the coin display
	 * and the current state's step run in turn, and a repaint is requested. Everything after the
	 * music check is skipped while busy is set.
	 */
	public void update(long delta) {
		// During an interruption, pause() stops the music. The countdown is re-armed each frame,
		// so the music check waits 50 frames after the canvas is free again.
		if (canvas.isBusy()) {
			pause();
			pauseCountdown = 50;
			return;
		}
		// The interruption dialog from resume(). The game's state stands still until the left soft
		// key in handleKey clears hideHud.
		if (hideHud) {
			processInput();
			updateAnimations();
			updateTimers(delta);
			canvas.repaint();
			return;
		}
		// When the countdown reaches zero, the current state's track starts unless it already
		// plays. Each restart arms the countdown again, so the check repeats every 50 frames until
		// the track is found playing.
		if (pauseCountdown > 0) {
			pauseCountdown--;
			if (pauseCountdown <= 0) {
				// restart the music that belongs to the current screen
				if (screenState == 2 && (subState == 0 || subState == 1)) {
					if (subState == 0) {
						// Play uses GAME_MUSIC and the results RESULT_MUSIC. Every other state
						// uses track 0, the first file GameMode loads, /menu.mid.
						if (!GameCanvas.sound.isPlaying(SoundIds.GAME_MUSIC)) {
							GameCanvas.sound.stopAll();
							GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
							pauseCountdown = 50;
						}
					} else if (subState == 1 && !GameCanvas.sound.isPlaying(SoundIds.RESULT_MUSIC)) {
						GameCanvas.sound.stopAll();
						GameCanvas.sound.play(SoundIds.RESULT_MUSIC, -1);
						pauseCountdown = 50;
					}
				} else if (!GameCanvas.sound.isPlaying(0)) {
					GameCanvas.sound.stopAll();
					GameCanvas.sound.play(0, -1);
					pauseCountdown = 50;
				}
			}
		}
		if (!busy) {
			processInput();
			// A pause lasts extraB frames. After that it ends only once inFlight, hintShown, isHit
			// and isFrozen are all clear.
			if (paused) {
				if (extraB > 0) {
					extraB--;
				} else if (!inFlight && !hintShown && !isHit && !isFrozen) {
					resumeGame();
				}
			}
			// The slides and bounce run first. A state requested by the last key is thus applied
			// (applyState) before this frame's step runs on it.
			updateAnimations();
			updateTimers(delta);
			// ease the displayed value towards the stored one
			if ((screenState != 2 || subState == 1 && frameCounter >= 5) && animatedValue != SaveData.playTime) {
				// The step is a quarter of the target, not of the gap. Counting up from 0 takes
				// four frames: playTime 100 shows 25, 50, 75, 100. In play the display holds
				// still; on the results it waits for frameCounter 5.
				int step;
				if ((step = SaveData.playTime >> 2) < 1) {
					step = 1;
				}
				if (animatedValue < SaveData.playTime) {
					animatedValue += step;
					if (animatedValue > SaveData.playTime) {
						animatedValue = SaveData.playTime;
					}
				} else {
					animatedValue -= step;
					if (animatedValue < SaveData.playTime) {
						animatedValue = SaveData.playTime;
					}
				}
			}
			switch (screenState) {
				case 0:
					switch (subState) {
						case 0:
							// Step 0/0 loads the fonts, images and sprites and keeps the
							// references that the rest of the screen draws with, then asks for
							// step 0/1.
							if (!paused && !busy) {
								busy = true;
								ResourceManager.loadFonts(new int[]{0, 1});
								font = ResourceManager.fonts[0];
								digitFont = ResourceManager.fonts[1];
								// 3/16 of the font height plus one: a 16-pixel font gives 2 + 1 +
								// 1 = 4.
								lineGap = (font.getHeight() >> 3) + (font.getHeight() >> 4) + 1;
								if (lineGap < 1) {
									lineGap = 1;
								}
								ResourceManager.loadImages(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
								logoImage = ResourceManager.images[1];
								buttonImage = ResourceManager.images[2];
								backgroundImage = ResourceManager.images[3];
								cursorImage = ResourceManager.images[4];
								arrowImage = ResourceManager.images[5];
								bombImage = ResourceManager.images[6];
								centerMarkerImage = ResourceManager.images[7];
								cloudImage = ResourceManager.images[8];
								bannerImage = ResourceManager.images[9];
								checkImage = ResourceManager.images[10];
								ResourceManager.loadSprites(new int[]{0, 1, 2, 7, 6, 3, 5, 8, 9, 10, 11, 4});
								ballSprite = ResourceManager.sprites[0];
								avatarSprite = ResourceManager.sprites[1];
								appleSprite = ResourceManager.sprites[2];
								bgSprite = ResourceManager.sprites[7];
								flashSprite = ResourceManager.sprites[6];
								cursorSprite = ResourceManager.sprites[3];
								arrowSprite = ResourceManager.sprites[5];
								foodSprite1 = ResourceManager.sprites[8];
								foodSprite2 = ResourceManager.sprites[9];
								foodSprite3 = ResourceManager.sprites[10];
								foodSprite4 = ResourceManager.sprites[11];
								buttonSprite = ResourceManager.sprites[4];
								requestState(0, 1);
								busy = false;
							}
							break;
						case 1:
							// Step 0/1 lays out the start screen's language flags, then the header
							// and panel sizes that the menus reuse, then calls layoutMenu().
							if (!paused && !busy) {
								busy = true;
								FixedMath.buttonCount = 0;
								// Equal gaps. marginX splits the width left by two flags into
								// three; marginY splits the height left by the arrow image and
								// three flag rows into four. A 240-wide screen with 60-wide flags
								// gives marginX (240 - 120) / 3 = 40, so the columns start at 40
								// and 140.
								int marginX = (GameCanvas.width - (ballSprite.getWidth() << 1)) / 3;
								int marginY = (GameCanvas.height - arrowImage.getHeight() - ballSprite.getHeight() * 3) / 4;
								int index = 0;
								// two columns of three buttons
								for (int row = 0; row < 3; row++) {
									int y = marginY + row * (ballSprite.getHeight() + marginY);
									FixedMath.buttons[index] = new Rect(marginX, y, ballSprite.getWidth(),
											ballSprite.getHeight());
									FixedMath.buttons[index + 1] = new Rect((marginX << 1) + ballSprite.getWidth(), y,
											ballSprite.getWidth(), ballSprite.getHeight());
									index += 2;
								}
								// startX is the full header height. The header rests at listTop,
								// starts hidden at minus startX (rowCount and colCount) and moves
								// a fifth of startX per frame.
								startX = buttonImage.getHeight() + backgroundImage.getHeight();
								listTop = startX >> 3;
								colOffset = -buttonImage.getHeight() + (buttonImage.getHeight() >> 4);
								rowCount = -startX;
								colCount = -startX;
								scrollStep = startX / 5;
								lastY = bgSprite.getHeight() * 3;
								// The smaller side less a sixteenth: 240x320 gives 225. The start
								// panel is this wide and three bgSprite heights tall, centred on
								// the screen.
								lastTick = GameCanvas.width < GameCanvas.height ? GameCanvas.width - (GameCanvas.width >> 4) : GameCanvas.height - (GameCanvas.height >> 4);
								int panelTop = (GameCanvas.height >> 1) - (lastY >> 1);
								panelRect = new Rect((GameCanvas.width >> 1) - (lastTick >> 1), panelTop, lastTick, lastY);
								pressCount = GameCanvas.height / cursorImage.getHeight() + 1;
								cursorImage.getHeight();
								layoutMenu();
								requestState(0, 2);
								busy = false;
							}
							break;
						case 2:
							// Step 0/2 shows the logo until delayTimer runs out; applyState sets
							// it to 1500. Any key cuts it to 100 ms in handleKey.
							if (delayTimer > 0) {
								delayTimer = (int) (delayTimer - delta);
								break;
							}
							requestState(0, 3);
							break;
						case 3:
							updateMenu();
							break;
						default:
							break;
					}
					break;
				case 1:
					switch (subState) {
						case 0:
						case 1:
							updateMenu();
							break;
						// 1/2 is the credits page. Held up or down keys scroll its text.
						case 2:
							adjustSpeed();
							break;
						case 4:
							// slide between pages
							if (isCancelled) {
								attackPhase -= attackTimer;
								if (dropTimer == 0) {
									if (attackPhase <= -GameCanvas.width) {
										angleIndex++;
										if (angleIndex > 8) {
											angleIndex = 8;
										}
										attackPhase = GameCanvas.width;
										dropTimer++;
									}
								} else {
									if (attackPhase < 0) {
										attackPhase = 0;
									}
									if (attackPhase == 0) {
										isCancelled = false;
										dropTimer = 0;
									}
								}
							} else if (isMovingRight) {
								attackPhase += attackTimer;
								if (dropTimer == 0) {
									if (attackPhase >= GameCanvas.width) {
										angleIndex--;
										if (angleIndex < 0) {
											angleIndex = 0;
										}
										attackPhase = -GameCanvas.width;
										dropTimer++;
									}
								} else {
									if (attackPhase > 0) {
										attackPhase = 0;
									}
									if (attackPhase == 0) {
										isMovingRight = false;
										dropTimer = 0;
									}
								}
							}
							// The shop's preview snake moves on every frame, whether or not a
							// slide runs.
							updateLevelScreen(delta);
							break;
						default:
							break;
					}
					break;
				case 2:
					switch (subState) {
						case 0:
							// The game frame runs only while isIdle is clear; startPlaying clears
							// it. startRound below runs either way, so the death pause can lead to
							// the results.
							if (!isIdle) {
								if (!gameOver) {
									// Left alone turns the target one way (rotateTarget 0) and
									// right alone the other (1); both or neither leave it. The
									// keys are read as held, so the target keeps walking while a
									// key stays down.
									if (!KeyInput.isAction(3) && !KeyInput.isKeyDown(52) || KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
										if ((KeyInput.isAction(4) || KeyInput.isKeyDown(54)) && !KeyInput.isAction(3) && !KeyInput.isKeyDown(52)) {
											rotateTarget(1);
										}
									} else {
										rotateTarget(0);
									}
								}
								// The world is shifted against the player's heading before the AI
								// heads move, so their steps are taken in the shifted field.
								scroll(false);
								// move the head of every living chain
								for (int snake = 0; snake < 3; snake++) {
									if (!columnLocked[snake]) {
										// shift is the snake's speed exponent: the step is the
										// direction (deltaX, deltaY) scaled to about 2 to the
										// power shift pixels. With shift 5 and a direction
										// straight right of 120, the length is 120 and the step
										// (120 << 5) / 120 = 32.
										int shift = enemySegmentCounts[snake];
										int headX = chainNodes[snake][0].getCenterX();
										int headY = chainNodes[snake][0].getCenterY();
										int targetX = headX + deltaX[snake];
										int targetY = headY + deltaY[snake];
										int dx = deltaX[snake];
										int dy = deltaY[snake];
										int stepX = 0;
										int stepY = 0;
										int length = approxDistance(headX, headY, targetX, targetY);
										// A zero direction leaves the step at 0, so a zero length
										// is never divided by.
										if (headX != targetX || headY != targetY) {
											stepX = (dx << shift) / length;
											stepY = (dy << shift) / length;
										}
										// An alerted snake adds most of its step again: three
										// quarters of it for steps of 4 or more, the whole step
										// below that. A step of 32 becomes 32 + (32 - 8) = 56, and
										// a step of 2 becomes 4.
										if (enemyAlerted[snake]) {
											int quarterX = 0;
											if (stepX >= 4 || stepX <= -4) {
												quarterX = stepX >> 2;
											}
											int boostX;
											if ((boostX = stepX - quarterX) == 0) {
												if (stepX < 0) {
													boostX = -1;
												} else if (stepX > 0) {
													boostX = 1;
												}
											}
											stepX += boostX;
											int quarterY = 0;
											if (stepY >= 4 || stepY <= -4) {
												quarterY = stepY >> 2;
											}
											int boostY;
											if ((boostY = stepY - quarterY) == 0) {
												if (stepY < 0) {
													boostY = -1;
												} else if (stepY > 0) {
													boostY = 1;
												}
											}
											stepY += boostY;
										}
										chainNodes[snake][0].x += stepX;
										chainNodes[snake][0].y += stepY;
									}
								}
								// The player's body follows its head after the world shift.
								updateTrail(delta, false);
								int marginX;
								int marginY;
								// The field margin: a head farther than this from the centre on an
								// axis counts as outside. Bigger screens take a larger share off
								// baseRadius; on 240x320 (baseRadiusX 360) the margin is 360 - 11
								// = 349.
								if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
									marginX = baseRadiusX - (baseRadiusX >> 2);
									marginY = baseRadiusY - (baseRadiusY >> 2);
								} else if (GameCanvas.width >= 360 && GameCanvas.height >= 640) {
									marginX = baseRadiusX - (baseRadiusX >> 3);
									marginY = baseRadiusY - (baseRadiusY >> 3);
								} else if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
									marginX = baseRadiusX - (baseRadiusX >> 4);
									marginY = baseRadiusY - (baseRadiusY >> 4);
								} else if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
									marginX = baseRadiusX - (baseRadiusX >> 5);
									marginY = baseRadiusY - (baseRadiusY >> 5);
								} else {
									marginX = baseRadiusX;
									marginY = baseRadiusY;
								}
								// For each snake: a dead one counts down to its respawn. A living
								// one moves its body, turns back when it has left the field, and
								// otherwise reacts to threats near its head or wanders.
								for (int snake = 0; snake < 3; snake++) {
									if (columnLocked[snake]) {
										// A dead snake respawns when its cooldown runs out;
										// spawnWave sets it to 150 ms. initEnemy raises the length
										// it is given to at least 11.
										if (cooldowns[snake] > 0) {
											cooldowns[snake] = (int) (cooldowns[snake] - delta);
											if (cooldowns[snake] <= 0) {
												initEnemy(snake, (snake + 1) * gridSpacing);
											}
										}
									} else {
										// body follows the head
										for (int node = columnFill[snake] - 1; node >= 1; node--) {
											// Nodes take their predecessor's old corner, working
											// from the tail forward. The last columnExtra nodes,
											// the ones just grown, stay where they are while that
											// count falls.
											if (node < columnFill[snake] - columnExtra[snake]) {
												chainNodes[snake][node].x = chainNodes[snake][node - 1].x;
												chainNodes[snake][node].y = chainNodes[snake][node - 1].y;
											} else {
												columnExtra[snake]--;
												if (columnExtra[snake] < 0) {
													columnExtra[snake] = 0;
												}
											}
										}
										// A second pass moves each node half the way to its
										// predecessor's centre. The subtraction binds before the
										// shift, so the difference is halved.
										for (int node = columnFill[snake] - 1; node >= 1; node--) {
											if (node < columnFill[snake] - columnExtra[snake]) {
												chainNodes[snake][node].x += chainNodes[snake][node - 1].getCenterX() - chainNodes[snake][node].getCenterX() >> 1;
												chainNodes[snake][node].y += chainNodes[snake][node - 1].getCenterY() - chainNodes[snake][node].getCenterY() >> 1;
											}
										}
										boolean inside = true;
										// Outside on both axes, the target becomes the opposite
										// corner: a head above and left of the centre aims for
										// (width, height). colorTable records the kind of exit, so
										// this runs once per exit.
										if (Math.abs(chainNodes[snake][0].getCenterX() - centerX) > marginX
												&& Math.abs(chainNodes[snake][0].getCenterY() - centerY) > marginY) {
											inside = false;
											if (colorTable[snake] != 0) {
												colorTable[snake] = 0;
												int goalX;
												int goalY;
												if (chainNodes[snake][0].getCenterX() < centerX && chainNodes[snake][0].getCenterY() < centerY) {
													goalX = GameCanvas.width;
													goalY = GameCanvas.height;
												} else if (chainNodes[snake][0].getCenterX() < centerX && chainNodes[snake][0].getCenterY() > centerY) {
													goalX = GameCanvas.width;
													goalY = 0;
												} else if (chainNodes[snake][0].getCenterX() > centerX && chainNodes[snake][0].getCenterY() < centerY) {
													goalX = 0;
													goalY = GameCanvas.height;
												} else {
													goalX = 0;
													goalY = 0;
												}
												setEnemyTarget(snake, goalX, goalY);
											}
										} else if (Math.abs(chainNodes[snake][0].getCenterX() - centerX) > marginX) {
											inside = false;
											if (colorTable[snake] != 1) {
												colorTable[snake] = 1;
												int goalX;
												if (chainNodes[snake][0].getCenterX() < centerX) {
													goalX = GameCanvas.width;
												} else {
													goalX = 0;
												}
												int goalY;
												if (chainNodes[snake][0].getCenterY() < centerY) {
													if (chainNodes[snake][0].getCenterY() < 0) {
														goalY = GameCanvas.height;
													} else {
														goalY = GameCanvas.height - (GameCanvas.height >> 2);
													}
												} else if (chainNodes[snake][0].getCenterY() > centerY) {
													if (chainNodes[snake][0].getCenterY() > GameCanvas.height) {
														goalY = 0;
													} else {
														goalY = GameCanvas.height >> 2;
													}
												} else {
													goalY = GameCanvas.height >> 1;
												}
												setEnemyTarget(snake, goalX, goalY);
											}
										} else if (Math.abs(chainNodes[snake][0].getCenterY() - centerY) > marginY) {
											inside = false;
											if (colorTable[snake] != 2) {
												colorTable[snake] = 2;
												int goalY;
												if (chainNodes[snake][0].getCenterY() < centerY) {
													goalY = GameCanvas.height;
												} else {
													goalY = 0;
												}
												int goalX;
												if (chainNodes[snake][0].getCenterX() < centerX) {
													if (chainNodes[snake][0].getCenterX() < 0) {
														goalX = GameCanvas.width;
													} else {
														goalX = GameCanvas.width - (GameCanvas.width >> 2);
													}
												} else if (chainNodes[snake][0].getCenterX() > centerX) {
													if (chainNodes[snake][0].getCenterX() > GameCanvas.width) {
														goalX = 0;
													} else {
														goalX = GameCanvas.width >> 2;
													}
												} else {
													goalX = GameCanvas.width >> 1;
												}
												setEnemyTarget(snake, goalX, goalY);
											}
										} else {
											// Back inside, -1 lets the next exit set a target
											// again.
											colorTable[snake] = -1;
										}
										// Outside, the snake hurries for 500 ms plus
										// RandomUtil.nextIndex(2500) ms, drops its action and
										// waits 250 ms before reacting. Inside, the hurry timer
										// runs down and then ends the alert.
										if (!inside) {
											cooldown[snake] = 500 + RandomUtil.nextIndex(2500);
											enemyAlerted[snake] = true;
											actionType[snake] = -1;
											enemyCounters[snake] = 250;
											enemyActive[snake] = false;
										} else if (cooldown[snake] > 0) {
											cooldown[snake] = (int) (cooldown[snake] - delta);
											if (cooldown[snake] <= 0) {
												enemyAlerted[snake] = false;
											}
										}
										// Inside, the snake looks for bodies near its head and
										// turns away from them, or now and then wanders.
										if (inside) {
											int stepX;
											// A sixteenth of the screen: how far an action moves
											// the target along the border each frame. On 240x320
											// that is 15 and 20.
											if ((stepX = GameCanvas.width / 16) < 1) {
												stepX = 1;
											}
											int stepY;
											if ((stepY = GameCanvas.height / 16) < 1) {
												stepY = 1;
											}
											int action = -1;
											if (enemyActive[snake]) {
												if (!gameOver || !dying) {
													// look for a segment close to the head
													if (probeRect == null) {
														probeRect = new Rect(0, 0, 0, 0);
													}
													// The probe is the head square grown by three head
													// widths on each side: a 15-pixel head gives a
													// 105-pixel square.
													int pad;
													if ((pad = chainNodes[snake][0].width * 3) < 1) {
														pad = 1;
													}
													probeRect.x = chainNodes[snake][0].x - pad;
													probeRect.y = chainNodes[snake][0].y - pad;
													probeRect.width = chainNodes[snake][0].width + (pad << 1);
													probeRect.height = chainNodes[snake][0].height + (pad << 1);
													// The player's segments from 1 on are tested. The
													// first hit sets the action's direction from the
													// head to that segment (getDirectionIndex with group
													// -1) and holds new reactions off for 250 ms.
													for (int segment = 1; segment < segmentCount; segment++) {
														if ((probeRect.intersect(segments[segment]) != null)) {
															actionType[snake] = getDirectionIndex(snake, -1, segment);
															action = 0;
															enemyCounters[snake] = 250;
															enemyActive[snake] = false;
															break;
														}
													}
												}
												if (action == -1) {
													// look for another chain close to the head
													search: for (int other = 0; other < 3; other++) {
														if (other != snake && !columnLocked[other]) {
															if (altProbeRect == null) {
																altProbeRect = new Rect(0, 0, 0, 0);
															}
															int pad;
															if ((pad = chainNodes[snake][0].width * 3) < 1) {
																pad = 1;
															}
															altProbeRect.x = chainNodes[snake][0].x - pad;
															altProbeRect.y = chainNodes[snake][0].y - pad;
															altProbeRect.width = chainNodes[snake][0].width + (pad << 1);
															altProbeRect.height = chainNodes[snake][0].height + (pad << 1);
															for (int node = 1; node < columnFill[other]; node++) {
																if ((altProbeRect.intersect(chainNodes[other][node]) != null)) {
																	actionType[snake] = getDirectionIndex(snake, other, node);
																	action = 1;
																	enemyCounters[snake] = 250;
																	enemyActive[snake] = false;
																	break search;
																}
															}
														}
													}
												}
											}
											// With no threat, while the hold timer runs the snake
											// keeps its action (action 2). It may react again once
											// 219 ms are left, 31 ms after the hold began.
											if (action == -1 && enemyCounters[snake] > 0) {
												action = 2;
												enemyCounters[snake] = (int) (enemyCounters[snake] - delta);
												if (!enemyActive[snake] && enemyCounters[snake] <= 219) {
													enemyActive[snake] = true;
												}
											}
											// Once the hold is over, RandomUtil.nextIndex(20) == 0
											// sends the snake off in a random direction for 125 ms
											// of wandering.
											if (action == -1 && enemyCounters[snake] <= 0 && RandomUtil.nextIndex(20) == 0) {
												action = 3;
												actionType[snake] = RandomUtil.nextIndex(8);
												enemyCounters[snake] = 125;
												enemyActive[snake] = false;
											}
											// Each action walks the target along the border by
											// stepX or stepY a frame, towards the border point
											// facing away from the threat. Direction 0 (threat to
											// the right) heads for the middle of the left edge, 1
											// the right edge, 2 (threat below) the top middle, 3
											// the bottom middle, and 4 to 7 the corner opposite
											// the diagonal. Arriving ends the action.
											if (action != -1) {
												int goalX = -1;
												int goalY = -1;
												switch (actionType[snake]) {
													// In the right half, a target off the top and bottom
													// edges first moves to the nearer of them, then left
													// along it. In the left half it keeps moving left to
													// x 0 and then runs to mid-height.
													case 0:
														if (groupTargetXs[snake] > GameCanvas.width >> 1) {
															if (costTable[snake] != 0 && costTable[snake] != GameCanvas.height) {
																goalX = groupTargetXs[snake];
																if (costTable[snake] < GameCanvas.height >> 1) {
																	goalY = costTable[snake] - stepY;
																} else {
																	goalY = costTable[snake] + stepY;
																}
															} else {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] != 0) {
															goalX = groupTargetXs[snake] - stepX;
															goalY = costTable[snake];
														} else {
															goalX = groupTargetXs[snake];
															if (costTable[snake] < GameCanvas.height >> 1) {
																if ((goalY = costTable[snake] + stepY) > GameCanvas.height >> 1) {
																	goalY = GameCanvas.height >> 1;
																}
															} else if ((goalY = costTable[snake] - stepY) < GameCanvas.height >> 1) {
																goalY = GameCanvas.height >> 1;
															}
														}
														// The goal is clamped to the screen, so a step
														// cannot pass the border.
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > GameCanvas.width) {
															goalX = GameCanvas.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > GameCanvas.height) {
															goalY = GameCanvas.height;
														}
														// Reaching the middle of the left edge ends the
														// action; the snake may react again at once.
														if (goalX == 0 && goalY == GameCanvas.height >> 1) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													// Threat to the left: case 0 mirrored, ending at the
													// middle of the right edge.
													case 1:
														if (groupTargetXs[snake] < GameCanvas.width >> 1) {
															if (costTable[snake] != 0 && costTable[snake] != GameCanvas.height) {
																goalX = groupTargetXs[snake];
																if (costTable[snake] < GameCanvas.height >> 1) {
																	goalY = costTable[snake] - stepY;
																} else {
																	goalY = costTable[snake] + stepY;
																}
															} else {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] != GameCanvas.width) {
															goalX = groupTargetXs[snake] + stepX;
															goalY = costTable[snake];
														} else {
															goalX = groupTargetXs[snake];
															if (costTable[snake] < GameCanvas.height >> 1) {
																if ((goalY = costTable[snake] + stepY) > GameCanvas.height >> 1) {
																	goalY = GameCanvas.height >> 1;
																}
															} else if ((goalY = costTable[snake] - stepY) < GameCanvas.height >> 1) {
																goalY = GameCanvas.height >> 1;
															}
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > GameCanvas.width) {
															goalX = GameCanvas.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > GameCanvas.height) {
															goalY = GameCanvas.height;
														}
														if (goalX == GameCanvas.width && goalY == GameCanvas.height >> 1) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													// Threat below: the point moves up to the top edge,
													// then along it to its middle.
													case 2:
														if (costTable[snake] > GameCanvas.height >> 1) {
															if (groupTargetXs[snake] != 0 && groupTargetXs[snake] != GameCanvas.width) {
																if (groupTargetXs[snake] < GameCanvas.width >> 1) {
																	goalX = groupTargetXs[snake] - stepX;
																} else {
																	goalX = groupTargetXs[snake] + stepX;
																}
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															}
														} else if (costTable[snake] != 0) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] - stepY;
														} else {
															if (groupTargetXs[snake] < GameCanvas.width >> 1) {
																if ((goalX = groupTargetXs[snake] + stepX) > GameCanvas.width >> 1) {
																	goalX = GameCanvas.width >> 1;
																}
															} else if ((goalX = groupTargetXs[snake] - stepX) < GameCanvas.width >> 1) {
																goalX = GameCanvas.width >> 1;
															}
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > GameCanvas.width) {
															goalX = GameCanvas.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > GameCanvas.height) {
															goalY = GameCanvas.height;
														}
														if (goalX == GameCanvas.width >> 1 && goalY == 0) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													// Threat above: case 2 mirrored, ending at the
													// bottom middle.
													case 3:
														if (costTable[snake] < GameCanvas.height >> 1) {
															if (groupTargetXs[snake] != 0 && groupTargetXs[snake] != GameCanvas.width) {
																if (groupTargetXs[snake] < GameCanvas.width >> 1) {
																	goalX = groupTargetXs[snake] - stepX;
																} else {
																	goalX = groupTargetXs[snake] + stepX;
																}
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															}
														} else if (costTable[snake] != GameCanvas.height) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] + stepY;
														} else {
															if (groupTargetXs[snake] < GameCanvas.width >> 1) {
																if ((goalX = groupTargetXs[snake] + stepX) > GameCanvas.width >> 1) {
																	goalX = GameCanvas.width >> 1;
																}
															} else if ((goalX = groupTargetXs[snake] - stepX) < GameCanvas.width >> 1) {
																goalX = GameCanvas.width >> 1;
															}
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > GameCanvas.width) {
															goalX = GameCanvas.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > GameCanvas.height) {
															goalY = GameCanvas.height;
														}
														if (goalX == GameCanvas.width >> 1 && goalY == GameCanvas.height) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													// Threat to the lower right: the point runs up the
													// right edge or left along the bottom, then left
													// along the top or up the left edge, ending at the
													// top-left corner.
													case 4:
														if (groupTargetXs[snake] >= GameCanvas.width && costTable[snake] <= GameCanvas.height) {
															if (costTable[snake] != 0) {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															} else {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] <= GameCanvas.width && costTable[snake] >= GameCanvas.height) {
															if (groupTargetXs[snake] != 0) {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															}
														} else if (groupTargetXs[snake] != 0) {
															goalX = groupTargetXs[snake] - stepX;
															goalY = costTable[snake];
														} else if (costTable[snake] != 0) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] - stepY;
														} else {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > GameCanvas.width) {
															goalX = GameCanvas.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > GameCanvas.height) {
															goalY = GameCanvas.height;
														}
														if (goalX == 0 && goalY == 0) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													// Threat to the upper right: the same walk, ending
													// at the bottom-left corner.
													case 5:
														if (groupTargetXs[snake] >= GameCanvas.width && costTable[snake] >= 0) {
															if (costTable[snake] != GameCanvas.height) {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															} else {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] <= GameCanvas.width && costTable[snake] <= 0) {
															if (groupTargetXs[snake] != 0) {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															}
														} else if (groupTargetXs[snake] != 0) {
															goalX = groupTargetXs[snake] - stepX;
															goalY = costTable[snake];
														} else if (costTable[snake] != GameCanvas.height) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] + stepY;
														} else {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > GameCanvas.width) {
															goalX = GameCanvas.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > GameCanvas.height) {
															goalY = GameCanvas.height;
														}
														if (goalX == 0 && goalY == GameCanvas.height) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													// Threat to the lower left: ending at the top-right
													// corner.
													case 6:
														if (groupTargetXs[snake] <= 0 && costTable[snake] <= GameCanvas.height) {
															if (costTable[snake] != 0) {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															} else {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] >= 0 && costTable[snake] >= GameCanvas.height) {
															if (groupTargetXs[snake] != GameCanvas.width) {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															}
														} else if (groupTargetXs[snake] != GameCanvas.width) {
															goalX = groupTargetXs[snake] + stepX;
															goalY = costTable[snake];
														} else if (costTable[snake] != 0) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] - stepY;
														} else {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > GameCanvas.width) {
															goalX = GameCanvas.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > GameCanvas.height) {
															goalY = GameCanvas.height;
														}
														if (goalX == GameCanvas.width && goalY == 0) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													// Threat to the upper left: ending at the
													// bottom-right corner.
													case 7:
														if (groupTargetXs[snake] <= 0 && costTable[snake] >= 0) {
															if (costTable[snake] != GameCanvas.height) {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															} else {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] >= 0 && costTable[snake] <= 0) {
															if (groupTargetXs[snake] != GameCanvas.width) {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															}
														} else if (groupTargetXs[snake] != GameCanvas.width) {
															goalX = groupTargetXs[snake] + stepX;
															goalY = costTable[snake];
														} else if (costTable[snake] != GameCanvas.height) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] + stepY;
														} else {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > GameCanvas.width) {
															goalX = GameCanvas.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > GameCanvas.height) {
															goalY = GameCanvas.height;
														}
														if (goalX == GameCanvas.width && goalY == GameCanvas.height) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													default:
														break;
												}
												// Only a goal that was set moves the target. A -1
												// keeps that axis, as setEnemyTarget says.
												if (goalX != -1 || goalY != -1) {
													setEnemyTarget(snake, goalX, goalY);
												}
												// A finished hold or wander timer ends the action
												// even before its border point is reached.
												if (enemyCounters[snake] <= 0) {
													actionType[snake] = -1;
													if (!enemyActive[snake]) {
														enemyActive[snake] = true;
													}
												}
											}
										}
										// Speed and node size follow the length difference to the
										// player on every frame.
										updateNodeSize(snake);
									}
								}
								// drop items that left the visible area
								for (int item = 0; item < 200; item++) {
									// A slot whose food lies more than half the field away from
									// the camera-shifted centre is freed. While boosting, the
									// camera step counts half.
									if (blockActive[item]) {
										int offsetX;
										int offsetY;
										if (chasing) {
											offsetX = centerX - (cameraX >> 1) * scaleX - items[item].getCenterX();
											offsetY = centerY - (cameraY >> 1) * scaleY - items[item].getCenterY();
										} else {
											offsetX = centerX - cameraX * scaleX - items[item].getCenterX();
											offsetY = centerY - cameraY * scaleY - items[item].getCenterY();
										}
										if (Math.abs(offsetX) > areaWidth >> 1 || Math.abs(offsetY) > areaHeight >> 1) {
											blockActive[item] = false;
											collected[item] = false;
											activeCount--;
											if (activeCount < 0) {
												activeCount = 0;
											}
										}
									}
								}
								// Food within three eighths of the field on each axis counts as
								// near: on 240x320 (areaWidth 720) that is 270 pixels across x.
								int nearX = (areaWidth >> 1) - (areaWidth >> 3);
								int nearY = (areaHeight >> 1) - (areaHeight >> 3);
								int visible = 0;
								for (int item = 0; item < 200; item++) {
									if (blockActive[item] && Math.abs(centerX - cameraX * scaleX - items[item].getCenterX()) < nearX
											&& Math.abs(centerY - cameraY * scaleY - items[item].getCenterY()) < nearY) {
										visible++;
									}
								}
								// Free slots get food by chance, rarer the more is near. With none
								// near each free slot tries nextIndex(40) == 0, up to 2 near uses
								// 50, up to 5 uses 60, then 70; from 12 near items the loop stops.
								// Each spawn raises the count, so the odds tighten within the
								// frame.
								if (visible < 25) {
									for (int item = 0; item < 200; item++) {
										boolean spawn = false;
										if (!blockActive[item]) {
											if (visible < 0) {
												if (RandomUtil.nextIndex(10) == 0) {
													spawn = true;
												}
											} else if (visible < 0) {
												if (RandomUtil.nextIndex(20) == 0) {
													spawn = true;
												}
											} else if (visible < 0) {
												if (RandomUtil.nextIndex(30) == 0) {
													spawn = true;
												}
											} else if (visible < 1) {
												if (RandomUtil.nextIndex(40) == 0) {
													spawn = true;
												}
											} else if (visible < 3) {
												if (RandomUtil.nextIndex(50) == 0) {
													spawn = true;
												}
											} else if (visible < 6) {
												if (RandomUtil.nextIndex(60) == 0) {
													spawn = true;
												}
											} else {
												if (visible >= 12) {
													break;
												}
												if (RandomUtil.nextIndex(70) == 0) {
													spawn = true;
												}
											}
										}
										if (spawn) {
											spawnFood(item, -1);
											visible++;
										}
									}
								}
								// Food marked eaten in the previous frame is freed now, after one
								// frame drawn halfway towards the eater's neck.
								for (int item = 0; item < 200; item++) {
									if (blockActive[item] && collected[item]) {
										blockActive[item] = false;
										collected[item] = false;
									}
								}
								// The bonus moves, then the eating and the snake-against-snake
								// checks run on this frame's positions.
								updateMovement(delta);
								checkCollisions(false);
								// corner points in front of each chain's head
								for (int snake = 0; snake < 3; snake++) {
									// The AI eyes: lead is how far ahead of node 1 they sit, and
									// on large screens it grows with node size. A 30-pixel node
									// with segmentSize 15 (at least twice it) gives 30 / 8 = 3.
									int neckX = chainNodes[snake][1].getCenterX();
									int neckY = chainNodes[snake][1].getCenterY();
									int lead;
									if (GameCanvas.width >= 240 && GameCanvas.height >= 287) {
										lead = segmentSize / 6 - 1;
										if (attackTable[snake] >= segmentSize * 6) {
											lead = attackTable[snake] / 12;
										} else if (attackTable[snake] >= segmentSize << 2) {
											lead = attackTable[snake] / 10;
										} else if (attackTable[snake] >= segmentSize << 1) {
											lead = attackTable[snake] / 8;
										}
									} else {
										lead = segmentSize / 6;
									}
									if (lead < 1) {
										lead = 1;
									}
									double angle;
									// The angle is that of the snake's target as seen from the
									// screen centre, not from the head. The two eye points sit a
									// quarter node to each side of it, at right angles.
									double leftAngle = (angle = FixedMath.atan2(costTable[snake] - centerY, groupTargetXs[snake] - centerX)) - 1.57;
									double rightAngle = angle + 1.57;
									if (leftAngle < -6.28) {
										leftAngle += 6.28;
									} else if (leftAngle > 6.28) {
										leftAngle -= 6.28;
									}
									if (rightAngle < -6.28) {
										rightAngle += 6.28;
									} else if (rightAngle > 6.28) {
										rightAngle -= 6.28;
									}
									int tipX = neckX + FixedMath.cos(angle) * lead / 1000;
									int tipY = neckY + FixedMath.sin(angle) * lead / 1000;
									int halfWidth = attackTable[snake] >> 2;
									if (attackTable[snake] % 2 != 0) {
										halfWidth++;
									}
									groupX[snake] = tipX + FixedMath.cos(leftAngle) * halfWidth / 1000;
									groupY[snake] = tipY + FixedMath.sin(leftAngle) * halfWidth / 1000;
									groupX2[snake] = tipX + FixedMath.cos(rightAngle) * halfWidth / 1000;
									groupY2[snake] = tipY + FixedMath.sin(rightAngle) * halfWidth / 1000;
									aiEyeLeftX[snake] = groupX[snake];
									aiEyeLeftY[snake] = groupY[snake];
									aiEyeRightX[snake] = groupX2[snake];
									aiEyeRightY[snake] = groupY2[snake];
								}
								// Boost timers, the camera scale, the player's eyes, the rank, the
								// effect timer and the death check close the frame.
								updatePlayerBoost(delta);
								updateEnemyBoost(delta);
								updateCamera();
								updateHud();
								tickTimer(delta);
								if (effectTimer > 0) {
									effectTimer = (int) (effectTimer - delta);
								}
								checkGameOver();
							}
							// Runs even while the game frame is idle, so the end of the death
							// pause leads to the results.
							startRound(delta);
							break;
						case 1:
							// The results count their rows up.
							advanceStage(delta);
							break;
						case 2:
						case 3:
							updateMenu();
							break;
						case 4:
							adjustSpeed();
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			canvas.repaint();
		}
	}

    // Paints the background, the current screen and its overlays.
    public void paint(Graphics g)
    {
        // Play and its results draw the tiled background that scroll() moves; the other states
        // fill the screen with COL.
        if (screenState == 2 && (subState == 0 || subState == 1))
        {
            // tile the background image around the scrolled center
            int cols = (bgCenterX + bgScrollX) / cursorImage.getWidth() + 1;
            int rows = (bgCenterY + bgScrollY) / cursorImage.getHeight() + 1;
            // The tiles start far enough up and left to cover the screen. A 40-wide tile,
            // bgCenterX 120 and bgScrollX 10 give cols 130 / 40 + 1 = 4 and startX 130 - 160 =
            // -30, so 10 columns cover -30 to 370. Only tiles that touch the screen are drawn;
            // anchor 20 is TOP|LEFT.
            int startX = bgCenterX + bgScrollX - cols * cursorImage.getWidth();
            final int startY = bgCenterY + bgScrollY - rows * cursorImage.getHeight();
            int columnCount = (cols << 1) + 2;
            int rowCount = (rows << 1) + 2;
            int x = startX;
            int y = startY;
            for (int i = 0; i < columnCount; ++i)
            {
                for (int j = 0; j < rowCount; ++j)
                {
                    if (x + cursorImage.getWidth() >= 0 && x < GameCanvas.width && y + cursorImage.getHeight() >= 0 && y < GameCanvas.height)
                    {
                        g.drawImage(cursorImage, x, y, 20);
                    }
                    y += cursorImage.getHeight();
                }
                x += cursorImage.getWidth();
                y = startY;
            }
        }
        else
        {
            g.setColor(COL);
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        }

        // The interruption dialog: the header, the prompt box with footerText and the left soft
        // button, which resumes.
        if (hideHud)
        {
            drawButtons(g);
            drawButtons(g);
            drawTextPanel(g, dialogRect);
            drawBottomSprite(g);
            return;
        }

        switch (screenState)
        {
            case 0:
                switch (subState)
                {
                    // The logo, centred.
                    case 2:
                        g.drawImage(logoImage, (GameCanvas.width >> 1) - (logoImage.getWidth() >> 1), (GameCanvas.height >> 1) - (logoImage.getHeight() >> 1), 20);
                        break;

                    case 3:
                        // Frame x of ballSprite at logoPositions[x]. That is the same FixedMath
                        // array as buttons, laid out at step 0/1.
                        for (int x = 0; x < 6; ++x)
                        {
                            if (logoStep >= x)
                            {
                                int offset = 0;
                                // Only the frame at selectedButton gets the bounceOffset horizontal
                                // offset, and only while logoStep equals animLastFrame.
                                if (x == FixedMath.selectedButton && logoStep == animLastFrame)
                                {
                                    offset = bounceOffset;
                                }
                                ballSprite.setFrame(x);
                                ballSprite.setPosition(FixedMath.logoPositions[x].x + offset, FixedMath.logoPositions[x].y);
                                ballSprite.paint(g);
                            }
                        }
                        break;

                    case 4:
                        drawTextPanel(g, dialogRect);
                        break;
                }

                break;

            // The main menu draws the header with the coin total under its buttons.
            case 1:
                drawButtons(g);
                switch (subState)
                {
                    case 0:
                    {
                        // The highlighted button is drawn with the bounce offset; the other stays
                        // still.
                        if (currentLevel == 0)
                        {
                            drawLabel(g, menuRects[B_PLAY], labelPlay, true, false, false);
                        }
                        else
                        {
                            drawLabel(g, menuRects[B_PLAY], labelPlay, false, false, false);
                        }
                        if (currentLevel == 1)
                        {
                            drawMarker(g, menuRects[B_OPT], true);
                        }
                        else
                        {
                            drawMarker(g, menuRects[B_OPT], false);
                        }
                        // The records block appears once a round has been saved: the best rank
                        // (coinCount) and the best length (highScore, shown less one).
                        if (SaveData.coinCount != 0 && SaveData.highScore > 0)
                        {
                            // The gap is 3/8 of the digitFont line height, kept at 1 or more.
                            // Example: height 16 gives 4 + 2 = 6.
                            int gap = (digitFont.getHeight() >> 2) + (digitFont.getHeight() >> 3);
                            if (gap < 1)
                            {
                                gap = 1;
                            }
                            // Three rows stacked up from the bottom: the screen height less three
                            // digit lines and four gaps.
                            int y = GameCanvas.height - digitFont.getHeight() * 3 - (gap << 2);
                            final String title = labelHelp + ":";
                            // Anchor 17 is TOP|HCENTER. Placing font text at y + digitFont.height -
                            // font.height lines up its bottom with the taller digitFont row.
                            font.drawChars(g, title.toCharArray(), GameCanvas.width >> 1, y + digitFont.getHeight() - font.getHeight(), 17);
                            y += digitFont.getHeight() + gap;
                            String text = labelExit + ": ";
                            String text2 = "#" + SaveData.coinCount;
                            final int width = font.charsWidth(text.toCharArray()) + digitFont.charsWidth(text2.toCharArray());
                            font.drawChars(g, text.toCharArray(), (GameCanvas.width >> 1) - (width >> 1), y + digitFont.getHeight() - font.getHeight() + labelOffsetY, 20);
                            // Anchor 24 is TOP|RIGHT: the number ends where the centred pair ends,
                            // and the label starts where it begins.
                            digitFont.drawChars(g, text2.toCharArray(), (GameCanvas.width >> 1) + (width >> 1), y, 24);
                            y += digitFont.getHeight() + gap;
                            text = labelOptions + ": ";
                            text2 = (SaveData.highScore - 1) + "";
                            final int width2 = font.charsWidth(text.toCharArray()) + digitFont.charsWidth(text2.toCharArray());
                            font.drawChars(g, text.toCharArray(), (GameCanvas.width >> 1) - (width2 >> 1), y + digitFont.getHeight() - font.getHeight() + labelOffsetY, 20);
                            digitFont.drawChars(g, text2.toCharArray(), (GameCanvas.width >> 1) + (width2 >> 1), y, 24);
                        }
                        break;
                    }

                    case 1:
                        drawMainMenu(g);
                        break;

                    case 2:
                        drawTextList(g);
                        break;

                    case 3:
                        drawButtons(g);
                        drawTextPanel(g, dialogRect);
                        break;

                    case 4:
                        // The shop page: the preview snake, then the button. It shows a check mark
                        // on the skin in use, the select label on another owned skin, and
                        // otherwise the price, drawn as affordable once SaveData.playTime reaches
                        // it.
                        if (!lastStretch)
                        {
                            drawSnake(g, true);
                            if (SaveData.unlockedFlags[angleIndex])
                            {
                                if (SaveData.levelIndex == angleIndex)
                                {
                                    g.drawImage(checkImage, playButtonRect.getCenterX() - (checkImage.getWidth() >> 1), playButtonRect.getCenterY() - (checkImage.getHeight() >> 1), 20);
                                }
                                else
                                {
                                    drawLabel(g, playButtonRect, detailText, true, true, false);
                                }
                            }
                            else if (SaveData.playTime >= FixedMath.prices[angleIndex])
                            {
                                drawValue(g, playButtonRect, FixedMath.prices[angleIndex], true);
                            }
                            else
                            {
                                drawValue(g, playButtonRect, FixedMath.prices[angleIndex], false);
                            }
                            // Side arrows appear only where there is a page to go to: none to the
                            // left on skin 0, none to the right on skin 8.
                            if (angleIndex > 0)
                            {
                                g.drawImage(bombImage, sideArrowRects[0].x, sideArrowRects[0].y, 20);
                                appleSprite.setFrame(11);
                                appleSprite.setPosition(sideArrowRects[0].x + (bombImage.getWidth() >> 1) - (appleSprite.getWidth() >> 1), sideArrowRects[0].y + (bombImage.getHeight() >> 1) - (appleSprite.getHeight() >> 1));
                                appleSprite.paint(g);
                            }
                            if (angleIndex < 8)
                            {
                                g.drawImage(bombImage, sideArrowRects[1].x, sideArrowRects[1].y, 20);
                                appleSprite.setFrame(12);
                                appleSprite.setPosition(sideArrowRects[1].x + (bombImage.getWidth() >> 1) - (appleSprite.getWidth() >> 1), sideArrowRects[1].y + (bombImage.getHeight() >> 1) - (appleSprite.getHeight() >> 1));
                                appleSprite.paint(g);
                            }
                        }
                        break;
                }

                break;

            case 2:
                // The game step draws no header; every other step of play does.
                if (subState != 0)
                {
                    drawButtons(g);
                }
                switch (subState)
                {
                    // Food first, then the player, then the AI snakes over them, then the bonus
                    // and the HUD line.
                    case 0:
                        drawItems(g);
                        drawSnake(g, false);
                        drawSnakeParalell(g);
                        if (win)
                        {
                            foodSprite1.setFrame(trick);
                            foodSprite1.setPosition(cursorRect.x, cursorRect.y);
                            foodSprite1.paint(g);
                        }
                        drawStatus(g, false);
                        break;

                    case 1:
                    {
                        // Padding of the rows from the panel's sides: an eighth of the width on
                        // small screens, 3/32 on 320x480 and up, 1/16 on large ones. A 225-wide
                        // panel on 240x320 gives 28.
                        final int panelWidth = panelRect.width;
                        final int centerX = panelRect.getCenterX();
                        final int centerY = panelRect.getCenterY();
                        int padding;
                        if (GameCanvas.width >= 480 && GameCanvas.height >= 640)
                        {
                            padding = panelWidth >> 4;
                        }
                        else if (GameCanvas.width >= 320 && GameCanvas.height >= 480)
                        {
                            padding = (panelWidth >> 4) + (panelWidth >> 5);
                        }
                        else
                        {
                            padding = panelWidth >> 3;
                        }

                        drawPanel(g, centerX, centerY, panelWidth, panelRect.height);
                        final int lineGap = font.getHeight();
                        int y = centerY - (boardHeight >> 1);
                        final String title = titleText;
                        font.drawChars(g, title.toCharArray(), centerX, y, 17);
                        y += digitFont.getHeight() + lineGap;
                        // frameCounter reveals the result rows step by step. 1 shows lives, 2 the score
                        // row, 3 the bonus, 4 swaps bonusCounter for bestScore, 5 the labelScore
                        // box when isDirty, and 6 the bottom sprite in the overlay pass.
                        if (frameCounter >= 1)
                        {
                            // The length row on the left, shown less one like the HUD.
                            String label = labelOptions + ": ";
                            String value = (lives - 1) + "";
                            final int width = font.charsWidth(label.toCharArray()) + digitFont.charsWidth(value.toCharArray());
                            final int x = centerX - (panelWidth >> 1) + padding;
                            font.drawChars(g, label.toCharArray(), x, y + digitFont.getHeight() - font.getHeight() + labelOffsetY, 20);
                            digitFont.drawChars(g, value.toCharArray(), x + width, y, 24);
                        }

                        // The rank row at the right. Its width is measured with '#00', so the
                        // label keeps its place while the number counts.
                        if (frameCounter >= 3)
                        {
                            final String label = labelExit + ":";
                            final String value = "#" + bonusNumber;
                            final int width = font.charsWidth(label.toCharArray()) + digitFont.charsWidth("#00".toCharArray());
                            final int x = centerX + (panelWidth >> 1) - padding - width;
                            font.drawChars(g, label.toCharArray(), x, y + digitFont.getHeight() - font.getHeight() + labelOffsetY, 20);
                            digitFont.drawChars(g, value.toCharArray(), x + width, y, 24);
                        }
                        y += digitFont.getHeight() + lineGap;
                        if (frameCounter >= 2)
                        {
                            // The coin row. The number is right-aligned at textX and the coin
                            // image follows it; textX centres the pair on the width of cachedX's
                            // digits, so the pair does not shift as it counts.
                            final String shown = "" + cachedX;
                            final String value = (frameCounter >= 4) ? ("" + bestScore) : ("" + bonusCounter);
                            final int halfSpace = digitFont.getCharWidth() >> 1;
                            final int textX = centerX + (digitFont.charsWidth(shown.toCharArray()) + halfSpace + cloudImage.getWidth() >> 1) - cloudImage.getWidth() - halfSpace;
                            final int rowCenterY = y + (cloudImage.getHeight() >> 1);
                            g.drawImage(cloudImage, textX + halfSpace, rowCenterY - (cloudImage.getHeight() >> 1), 20);
                            digitFont.drawChars(g, value.toCharArray(), textX, rowCenterY - (digitFont.getHeight() >> 1), 24);
                        }

                        // A new record (isDirty) adds a box with labelScore near the bottom. It is
                        // wider for English and French than for the others.
                        if (frameCounter >= 5 && isDirty)
                        {
                            int boxWidth;
                            if (ResourceManager.language.compareTo("en") == 0)
                            {
                                boxWidth = (panelWidth >> 1) + (panelWidth >> 4);
                            }
                            else if (ResourceManager.language.compareTo("fr") == 0)
                            {
                                boxWidth = panelWidth - (panelWidth >> 2) - (panelWidth >> 4);
                            }
                            else
                            {
                                boxWidth = (panelWidth >> 1) + (panelWidth >> 3);
                            }
                            final int boxHeight = font.getHeight() * 3;
                            final int boxY = GameCanvas.height - bottomMargin - (boxHeight >> 1);
                            drawPanel(g, centerX, boxY, boxWidth, boxHeight);
                            font.drawChars(g, labelScore.toCharArray(), centerX, boxY - (font.getHeight() >> 1), 17);
                        }

                        break;
                    }

                    case 2:
                    {
                        // Pause menu: the resume button (hintText) and the quit button
                        // (avatarSprite frame 9), the highlighted one bouncing, then the
                        // cancelText box.
                        if (currentLevel == 0)
                        {
                            drawLabel(g, menuTextRects[B_PLAY], hintText, true, false, true);
                        }
                        else
                        {
                            drawLabel(g, menuTextRects[B_PLAY], hintText, false, false, true);
                        }
                        if (currentLevel == 1)
                        {
                            drawFrame(g, menuTextRects[B_OPT], 9, true);
                        }
                        else
                        {
                            drawFrame(g, menuTextRects[B_OPT], 9, false);
                        }
                        final int panelWidth = panelRect.width;
                        final int centerX = panelRect.getCenterX();
                        // German takes a wider box than the other languages.
                        int boxWidth = (panelWidth >> 1) - (panelWidth >> 3);
                        if (ResourceManager.language.compareTo("de") == 0)
                        {
                            if (GameCanvas.width >= 480)
                            {
                                boxWidth = (panelWidth >> 1) - (panelWidth >> 5);
                            }
                            else
                            {
                                boxWidth = (panelWidth >> 1) - (panelWidth >> 4);
                            }
                        }
                        final int boxHeight = font.getHeight() << 1;
                        final int boxY = GameCanvas.height - (boxHeight >> 1) - (boxHeight >> 3) - 1;
                        Rect dialogRect = backButton; // the box's own: the field dialogRect is the prompts'
                        // The Rect is created once and then adjusted in place.
                        if (dialogRect == null)
                        {
                            dialogRect = backButton = new Rect(centerX - (boxWidth >> 1), boxY - (boxHeight >> 1), boxWidth, boxHeight);
                        }
                        else
                        {
                            if (dialogRect.x != centerX - (boxWidth >> 1))
                            {
                                dialogRect.x = centerX - (boxWidth >> 1);
                            }
                            if (dialogRect.y != boxY - (boxHeight >> 1))
                            {
                                dialogRect.y = boxY - (boxHeight >> 1);
                            }
                            if (dialogRect.width != boxWidth)
                            {
                                dialogRect.width = boxWidth;
                            }
                            if (dialogRect.height != boxHeight)
                            {
                                dialogRect.height = boxHeight;
                            }
                        }
                        DefaultRenderer.tileSpriteInRect(g, buttonSprite, dialogRect);
                        font.drawChars(g, cancelText.toCharArray(), centerX, boxY - (font.getHeight() >> 1), 17);
                        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                        break;
                    }

                    case 3:
                        drawMainMenu(g);
                        break;

                    case 4:
                        drawTextList(g);
                        break;

                    case 5:
                        drawButtons(g);
                        drawTextPanel(g, dialogRect);
                        break;
                }

                break;
        }

        // Overlay pass: each state's soft buttons, drawn over its content.
        switch (screenState)
        {
            case 0:
                switch (subState)
                {
                    case 3:
                        drawBottomSprite(g);
                        break;

                    case 4:
                        drawBottomSprite(g);
                        drawSideSprite(g);
                        break;
                }

                break;

            case 1:
                switch (subState)
                {
                    case 0:
                        drawBottomSprite(g);
                        drawSideSprite(g);
                        break;

                    case 1:
                        drawSideSprite(g);
                        break;

                    case 2:
                    case 4:
                        drawSideSprite(g);
                        break;

                    case 3:
                        drawBottomSprite(g);
                        drawSideSprite(g);
                        break;
                }

                break;

            case 2:
                switch (subState)
                {
                    case 0:
                    {
                        // The '*' boost button at the bottom centre (frame 14 while inFall, else
                        // 13) and the icon at the lower right. Paused, exiting, interrupted and
                        // between-level frames leave them out.
                        if (!paused && !exiting && !hideHud && !levelUp)
                        {
                            g.drawImage(bombImage, buttonRect.x, buttonRect.y, 20);
                            if (inFall)
                            {
                                appleSprite.setFrame(14);
                            }
                            else
                            {
                                appleSprite.setFrame(13);
                            }
                            appleSprite.setPosition(buttonRect.getCenterX() - (appleSprite.getWidth() >> 1), buttonRect.getCenterY() - (appleSprite.getHeight() >> 1));
                            appleSprite.paint(g);
                            font.drawChars(g, "* ".toCharArray(), buttonRect.x, buttonRect.y - (font.getHeight() >> 2), 24);
                        }

                        if (!paused && !exiting)
                        {
                            if (hideHud || levelUp)
                            {
                                return;
                            }
                            if ((screenState != 2 || subState != 0 || !paused) && !hudIconShown && !hudIconBlocked)
                            {
                                hudIconShown = true;
                            }
                            // The icon sits one and a half of its own sizes in from the
                            // bottom-right corner.
                            final int x = GameCanvas.width - (avatarSprite.getWidth() + (avatarSprite.getWidth() >> 1));
                            final int y = GameCanvas.height - (avatarSprite.getHeight() + (avatarSprite.getHeight() >> 1));
                            avatarSprite.setFrame(10);
                            avatarSprite.setPosition(x, y);
                            avatarSprite.paint(g);
                        }
                        break;
                    }

                    // On the results the left button comes with the last reveal step.
                    case 1:
                        if (frameCounter >= 6)
                        {
                            drawBottomSprite(g);
                        }
                        break;

                    case 2:
                        drawBottomSprite(g);
                        break;

                    case 3:
                        drawSideSprite(g);
                        break;

                    case 4:
                        drawSideSprite(g);
                        break;

                    case 5:
                        drawBottomSprite(g);
                        drawSideSprite(g);
                        break;
                }

                break;

        }
    }


    // Key codes 50/56/52/54 are the '2'/'8'/'4'/'6' keys, 53 is '5' and 42 is '*'.
    public void handleKey(int keyCode)
    {
        // During the interruption dialog only the left soft key counts. It clears the dialog,
        // rebuilds the current state's content, restarts that state's music, lets play run again
        // and drops held keys.
        if (hideHud)
        {
            if (KeyInput.isLeftSoftKey(keyCode))
            {
                hideHud = false;
                back = true;
                restoreGraphics();
                buildInfoDialog();
                GameCanvas.sound.stopAll();
                GameCanvas.sound.stopAll();

                if (screenState == 2 &&
                    (subState == 0 || subState == 1))
                {
                    if (subState == 0)
                        GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
                    else if (subState == 1)
                        GameCanvas.sound.play(SoundIds.RESULT_MUSIC, -1);
                }
                else
                    GameCanvas.sound.play(0, -1);

                dlgTimer = 50;
                hideHud = false;
                if (screenState == 2 && subState == 0)
                    isIdle = false;
                changeScreen();
            }
            return;
        }

        switch (screenState)
        {
            case 0:
                switch (subState)
                {
                    // Any key shortens the logo pause to at most 100 ms.
                    case 2:
                        if (delayTimer > 100) delayTimer = 100;
                        break;
                    case 3:
                        // The flag grid: fire, '5' or the left soft key confirms the language (0/4
                        // asks about sound next), and the direction keys move the cursor.
                        if (activeScreenId != activeIndex)
                            break;
                        if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53))
                            requestState(0, 4);
                        else if (KeyInput.isAction(1) || KeyInput.isKeyDown(50))
                            moveCursor(0);
                        else if (KeyInput.isAction(2) || KeyInput.isKeyDown(56))
                            moveCursor(1);
                        else if (KeyInput.isAction(3) || KeyInput.isKeyDown(52))
                            moveCursor(2);
                        else if (KeyInput.isAction(4) || KeyInput.isKeyDown(54))
                            moveCursor(3);
                        break;
                    case 4:
                        // The sound question: left soft turns sound on, right soft turns it off.
                        // Either one saves the choice and opens the main menu.
                        if (KeyInput.isLeftSoftKey(keyCode))
                        {
                            enableSound();
                            requestState(1, 0);
                        }
                        else if (KeyInput.isRightSoftKey(keyCode))
                        {
                            disableSound();
                            requestState(1, 0);
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                switch (subState)
                {
                    case 0:
                        // Main menu: right soft opens the exit question, left soft opens the
                        // options, fire or '5' takes the highlighted button. The left soft key is
                        // caught first, so only fire or '5' reach the third branch.
                        if (KeyInput.isRightSoftKey(keyCode))
                        {
                            requestState(1, 3);
                        }
                        else if (KeyInput.isLeftSoftKey(keyCode))
                        {
                            frameTick = 0;
                            requestState(1, 1);
                        }
                        else if (activeScreenId == activeIndex && (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)))
                        {
                            switch (currentLevel)
                            {
                                // Play: lays out the HUD band and the field, places the player and
                                // three AI snakes, empties all food slots, spawns ten foods, arms
                                // the bonus for 5 s and starts the game music. The return skips
                                // the break below.
                                case 0:
                                    {
                                        // Lay out the game screen and reset the playfield
                                        int lineHeight = font.getHeight();
                                        topBarHeight = (digitFont.getHeight() << 1) + logoImage.getHeight() + (lineHeight << 1);
                                        topBarOffset = topBarHeight + (digitFont.getHeight() << 1);
                                        if (GameCanvas.width >= 480 && GameCanvas.height >= 640)
                                        {
                                            if (GameCanvas.height < 800)
                                                topBarOffset -= digitFont.getHeight();
                                        }
                                        else if (GameCanvas.width < 320 || GameCanvas.height < 480)
                                        {
                                            if (GameCanvas.height >= 220)
                                                topBarOffset -= digitFont.getHeight() >> 1;
                                            else
                                                topBarOffset -= digitFont.getHeight() - (digitFont.getHeight() >> 2);
                                        }
                                        infoBarPos = infoBarStart;
                                        if (GameCanvas.width >= 320 && GameCanvas.height >= 480)
                                        {
                                            // The field's half-size: twice the screen on 320x480
                                            // and up, 1.5 times below. 240x320 gives baseRadiusX
                                            // 360 and a field 720 wide.
                                            baseRadiusX = GameCanvas.width * 20 / 10;
                                            baseRadiusY = GameCanvas.height * 20 / 10;
                                        }
                                        else
                                        {
                                            baseRadiusX = GameCanvas.width * 15 / 10;
                                            baseRadiusY = GameCanvas.height * 15 / 10;
                                        }
                                        int buttonY = GameCanvas.height - arrowImage.getHeight() - marginTop;
                                        buttonRect = new Rect((GameCanvas.width >> 1) - (arrowImage.getWidth() >> 1), buttonY,
                                                arrowImage.getWidth(), arrowImage.getHeight());
                                        initPlayer(false);
                                        // With the default interval the AI snakes start 125, 250
                                        // and 375 nodes long.
                                        if (aiSpawnInterval == 0)
                                            aiSpawnInterval = 125;
                                        for (int e = 0; e < 3; e++)
                                            initEnemy(e, (e + 1) * aiSpawnInterval);
                                        // Rank thresholds: each multiple of 29 below the player's
                                        // length takes one off the rank in tickTimer, 16
                                        // thresholds up to 464.
                                        for (int b = 0; b < 16; b++)
                                        {
                                            specialEnemyPos[b] = (b + 1) * 29;
                                            if (specialEnemyPos[b] < 11)
                                                specialEnemyPos[b] = 11;
                                        }
                                        areaWidth = baseRadiusX << 1;
                                        areaHeight = baseRadiusY << 1;
                                        bonusRadiusX = GameCanvas.width >> 3;
                                        bonusRadiusY = GameCanvas.height >> 3;
                                        for (int i = 0; i < 200; i++)
                                        {
                                            itemSpawned[i] = false;
                                            collected[i] = false;
                                            blockActive[i] = false;
                                            growAmounts[i] = 0;
                                        }
                                        // Ten foods at once. spawnFood leaves a slot empty when
                                        // its spot overlaps food already placed.
                                        for (int i = 0; i < 10; i++)
                                            spawnFood(i, -1);
                                        bonusActive = false;
                                        bonusTaken = false;
                                        // The bonus pickup first appears after this many
                                        // milliseconds.
                                        itemIndexA = 5000;
                                        animFrame = 0;
                                        cursorRect = new Rect(0, 0, foodSprite1.getWidth(), foodSprite1.getHeight());
                                        dying = false;
                                        busy2 = false;
                                        // A new round counts its length and rank afresh, and its snake steers again.
                                        gameOver = false;
                                        cachedLength = 0;
                                        bestRank = 0;
                                        GameCanvas.sound.stopAll();
                                        GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
                                        requestState(2, 0);
                                        return;
                                    }
                                case 1:
                                    // The lower button opens the skin shop.
                                    requestState(1, 4);
                                    break;
                                default:
                                    break;
                            }
                        }
                        else if (KeyInput.isAction(1) || KeyInput.isKeyDown(50))
                        {
                            navigateMenu(0);
                        }
                        else if (KeyInput.isAction(2) || KeyInput.isKeyDown(56))
                        {
                            navigateMenu(1);
                        }
                        break;
                    case 1:
                        // Options page: fire or '5' on a flag switches the language at once, on 6
                        // toggles sound, on 7 opens the credits. Right soft goes back.
                        if (KeyInput.isRightSoftKey(keyCode))
                        {
                            requestState(1, 0);
                        }
                        else if (KeyInput.isAction(5) || KeyInput.isKeyDown(53))
                        {
                            if (selectedOption < 6) { FixedMath.selectedButton = selectedOption; loadTexts(); }
                            else if (selectedOption == 6) { toggleSound(); }
                            else if (selectedOption == 7) { requestState(1, 2); }
                        }
                        else if (KeyInput.isAction(1) || KeyInput.isKeyDown(50))
                        {
                            navigateMenu(0);
                        }
                        else if (KeyInput.isAction(2) || KeyInput.isKeyDown(56))
                        {
                            navigateMenu(1);
                        }
                        else if (KeyInput.isAction(3) || KeyInput.isKeyDown(52))
                        {
                            navigateMenu(2);
                        }
                        else if (KeyInput.isAction(4) || KeyInput.isKeyDown(54))
                        {
                            navigateMenu(3);
                        }
                        break;

                    case 2:
                        if (KeyInput.isRightSoftKey(keyCode))
                        {
                            // Leaving the credits returns to the options page.
                            frameTick = 7;
                            requestState(1, 1);
                        }
                        break;

                    case 3:
                        if (KeyInput.isRightSoftKey(keyCode))
                        {
                            requestState(1, 0);
                        }
                        else if (KeyInput.isLeftSoftKey(keyCode))
                        {
                            // Left soft quits the MIDlet; right soft returns to the menu.
                            SnakeMidlet.quit();
                        }
                        break;

                    case 4:
                        if (KeyInput.isRightSoftKey(keyCode))
                        {
                            requestState(1, 0);
                        }
                        else if (KeyInput.isAction(5) || KeyInput.isKeyDown(53))
                        {
                            // Select an owned skin, or buy it if there are enough coins
                            if (SaveData.unlockedFlags[angleIndex])
                            {
                                // An owned skin is selected, saved and the menu opens; choosing
                                // the skin in use does nothing.
                                if (SaveData.levelIndex != angleIndex)
                                {
                                    SaveData.levelIndex = angleIndex;
                                    SaveData.save();
                                    requestState(1, 0);
                                }
                            }
                            else if (SaveData.playTime >= FixedMath.prices[angleIndex])
                            {
                                // Buying takes the price off SaveData.playTime and saves but stays
                                // in the shop. The page then shows the select label.
                                SaveData.unlockedFlags[angleIndex] = true;
                                SaveData.playTime -= FixedMath.prices[angleIndex];
                                SaveData.save();
                            }
                        }
                        else if (KeyInput.isAction(3) || KeyInput.isKeyDown(52))
                        {
                            // Left and right start a page slide. startLevelScroll ignores them
                            // while one runs or at the ends.
                            startLevelScroll(0);
                        }
                        else if (KeyInput.isAction(4) || KeyInput.isKeyDown(54))
                        {
                            startLevelScroll(1);
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 2:
                switch (subState)
                {
                    case 0:
                        // In play, right soft opens the pause menu with the menu music and '*'
                        // toggles the boost. No key is taken once the results are set up (busy2),
                        // while dying or after game over.
                        if (!busy2 && !dying && !gameOver)
                        {
                            if (KeyInput.isRightSoftKey(keyCode))
                            {
                                if (!busy2 && !dying && !gameOver)
                                {
                                    currentLevel = 0;
                                    requestState(2, 2);
                                    startDelay = 250;
                                    changeScreen();
                                    GameCanvas.sound.stopAll();
                                    GameCanvas.sound.play(0, -1);
                                }
                            }
                            else if (KeyInput.isKeyDown(42))
                            {
                                // Turning the boost off costs one tail segment at once
                                // (shrinkPlayer). Turning it on starts the 250 ms shrink clock in
                                // updatePlayerBoost.
                                if (chasing)
                                {
                                    chasing = false;
                                    effectActive = false;
                                    effectTimer = 0;
                                    shrinkPlayer();
                                }
                                else if (!chasing)
                                {
                                    chasing = true;
                                    laneIndex = 0;
                                }
                            }
                        }
                        break;
                    case 1:
                        // The first key on the results screen jumps the count-up to its final
                        // values. Only once frameCounter reaches 6 does fire, action 5 or '5'
                        // return to the main menu.
                        if (frameCounter >= 6)
                        {
                            if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53))
                            {
                                currentLevel = 0;
                                requestState(1, 0);
                            }
                        }
                        else
                        {
                            // Skip the result count-up and show the final values
                            frameCounter = 6;
                            // The counters jump to the values advanceStage counts towards.
                            if (lives != cachedLength)
                                lives = cachedLength;
                            if (bonusCounter != bonusStep)
                                bonusCounter = bonusStep;
                            if (bonusNumber != bestRank)
                                bonusNumber = bestRank;
                            if (bestScore != cachedX)
                                bestScore = cachedX;
                            flashTimer = 0;
                        }
                        break;
                    case 2:
                        // Pause menu: left soft opens the options, fire or '5' resumes play (top
                        // button) or asks about quitting (lower one).
                        if (KeyInput.isLeftSoftKey(keyCode))
                        {
                            frameTick = 0;
                            requestState(2, 3);
                        }
                        else if (activeScreenId == activeIndex && (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)))
                        {
                            switch (currentLevel)
                            {
                                case 0:
                                    // Resuming restarts the game music. applyState's startPlaying
                                    // lets the game frame run again.
                                    requestState(2, 0);
                                    startDelay = 250;
                                    changeScreen();
                                    GameCanvas.sound.stopAll();
                                    GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
                                    break;
                                case 1:
                                    requestState(2, 5);
                                    break;
                                default:
                                    break;
                            }
                        }
                        else if (KeyInput.isAction(1) || KeyInput.isKeyDown(50))
                        {
                            navigateMenu(0);
                        }
                        else if (KeyInput.isAction(2) || KeyInput.isKeyDown(56))
                        {
                            navigateMenu(1);
                        }
                        else if (KeyInput.isAction(3) || KeyInput.isKeyDown(52))
                        {
                            navigateMenu(2);
                        }
                        else if (KeyInput.isAction(4) || KeyInput.isKeyDown(54))
                        {
                            navigateMenu(3);
                        }
                        break;
                    case 3:
                        if (KeyInput.isRightSoftKey(keyCode))
                        {
                            requestState(2, 2);
                        }
                        else if (KeyInput.isAction(5) || KeyInput.isKeyDown(53))
                        {
                            if (selectedOption < 6) { FixedMath.selectedButton = selectedOption; loadTexts(); }
                            else if (selectedOption == 6) { toggleSound(); }
                            else if (selectedOption == 7) { requestState(2, 4); }
                        }
                        else if (KeyInput.isAction(1) || KeyInput.isKeyDown(50))
                        {
                            navigateMenu(0);
                        }
                        else if (KeyInput.isAction(2) || KeyInput.isKeyDown(56))
                        {
                            navigateMenu(1);
                        }
                        else if (KeyInput.isAction(3) || KeyInput.isKeyDown(52))
                        {
                            navigateMenu(2);
                        }
                        else if (KeyInput.isAction(4) || KeyInput.isKeyDown(54))
                        {
                            navigateMenu(3);
                        }
                        break;

                    case 4:
                        if (KeyInput.isRightSoftKey(keyCode))
                        {
                            frameTick = 7;
                            requestState(2, 3);
                        }
                        break;
                    case 5:
                        // The quit question: left soft ends the round and opens the main menu,
                        // right soft returns to the pause menu.
                        if (KeyInput.isRightSoftKey(keyCode))
                        {
                            requestState(2, 2);
                        }
                        else if (KeyInput.isLeftSoftKey(keyCode))
                        {
                            currentLevel = 0;
                            requestState(1, 0);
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

    public void reset()
    {
        // Loads the saved data and starts over at step 0/0, the resource load.
        SaveData.load();
        screenState = 0;
        subState = 0;
    }

    public void resume()
    {
        // Called after an interruption. The start sequence is left alone. Elsewhere the music
        // stops, keys are dropped, a running round turns into the pause menu, and the interruption
        // dialog shows footerText until the left soft key.
        if (screenState == 0) return;
        GameCanvas.sound.stopAll();
        isIdle = true;
        changeScreen();

        // A running game goes to the pause menu
        if (screenState == 2 && subState == 0 && !busy2 && !dying)
        {
            // The round goes to the pause menu directly, without requestState, so no slide runs.
            // menuState and menuSubState record it for the header code.
            currentLevel = 0;
            subState = 2;
            menuState = screenState;
            menuSubState = 2;
            resetScrollFlags();
            initScrollLimits();
        }
        hideHud = true;
        layoutText(footerText);
    }

    public void pause()
    {
        // Called on each frame while the canvas is busy: stops the music if it is on and drops
        // held keys. isIdle is set, except in the game step, where it is cleared.
        if (screenState == 0) return;
        if (SaveData.musicEnabled)
        {
            GameCanvas.sound.stopAll();
            GameCanvas.sound.stopAll();
        }

        isIdle = true;
        if (screenState == 2 && subState == 0)
            isIdle = false;

        changeScreen();
        inputLocked = false;
    }

    public GameScreen(GameCanvas screen)
    {
        // Only keeps the canvas. Resources and layout come from update's steps 0/0 and 0/1 after
        // reset().
        canvas = screen;
    }

    private void updateScrollOffset()
    {
        // Moves the header (colCount) one scrollStep a frame towards the y the state asks for,
        // stopping exactly on it. The start sequence is left out.
        if (screenState == 0)
            return;
        if (scrollAcceleration == 0)
        {
            scrollAcceleration = GameCanvas.height / 100;
            if (scrollAcceleration < 1)
                scrollAcceleration = 1;
        }
        if (scrollAnimDir != 0)
            scrollAnimDir = 0;
        // 0 = hidden, 1 and 2 = the two panel positions, 3 = below the first position
        int scrollType = 0;
        // scrollType comes from screenState and subState, ORed with menuState and menuSubState: 1
        // for listTop, 2 for colOffset, 3 for listTop plus scrollViewOffset, 0 for the hidden y.
        if (hideHud)
        {
            scrollType = 1;
        }
        else if (screenState == 1 || menuState == 1)
        {
            if (subState == 0 || menuSubState == 0 || subState == 3 || menuSubState == 3 || subState == 4 || menuSubState == 4)
            {
                scrollType = 1;
            }
            else if (subState == 1 || menuSubState == 1 || subState == 2 || menuSubState == 2)
            {
                scrollType = 2;
            }
        }
        else if (screenState == 2 || menuState == 2)
        {
            if (subState == 2 || menuSubState == 2 || subState == 5 || menuSubState == 5)
            {
                scrollType = 3;
            }
            else if (subState == 1 || menuSubState == 1)
            {
                scrollType = 1;
            }
            else if (subState == 3 || menuSubState == 3 || subState == 4 || menuSubState == 4)
            {
                scrollType = 2;
            }
        }
        // With 0, the header rises back to its hidden y, rowCount.
        if (scrollType == 0)
        {
            if (colCount != rowCount)
            {
                colCount -= scrollStep;
                if (colCount < rowCount)
                {
                    colCount = rowCount;
                }
            }
            return;
        }
        // Types 1 and 2 move either way. On arrival scrollAnimDir takes the acceleration, signed
        // by the direction of the last move.
        if (scrollType == 1)
        {
            if (colCount == listTop)
            {
                return;
            }
            if (colCount < listTop)
            {
                colCount += scrollStep;
                if (colCount > listTop)
                {
                    colCount = listTop;
                }
                if (colCount == listTop)
                {
                    scrollAnimDir = scrollAcceleration;
                }
                return;
            }
            colCount -= scrollStep;
            if (colCount < listTop)
            {
                colCount = listTop;
            }
            if (colCount == listTop)
            {
                scrollAnimDir = -(scrollAcceleration);
            }
        }
        else if (scrollType == 2)
        {
            if (colCount == colOffset)
            {
                return;
            }
            if (colCount < colOffset)
            {
                colCount += scrollStep;
                if (colCount > colOffset)
                {
                    colCount = colOffset;
                }
                if (colCount == colOffset)
                {
                    scrollAnimDir = scrollAcceleration;
                }
                return;
            }
            colCount -= scrollStep;
            if (colCount < colOffset)
            {
                colCount = colOffset;
            }
            if (colCount == colOffset)
            {
                scrollAnimDir = -(scrollAcceleration);
            }
        }
        else if (scrollType == 3)
        {
            if (colCount != listTop + scrollViewOffset)
            {
                colCount += scrollStep;
                if (colCount > listTop + scrollViewOffset)
                {
                    colCount = listTop + scrollViewOffset;
                }
                if (colCount == listTop + scrollViewOffset)
                {
                    scrollAnimDir = scrollAcceleration;
                }
            }
        }
    }

    // Scrolls text up or down by one line while the key is held
    private void adjustSpeed()
    {
        // Each frame moves a whole font line. When the text fits, maxScroll is negative and the
        // down key is not taken.
        if ((KeyInput.isAction(1) || KeyInput.isKeyDown(50)) && scrollOffset > 0)
        {
            scrollOffset -= font.getHeight();
            if (scrollOffset < 0)
            {
                scrollOffset = 0;
            }
        }
        if ((KeyInput.isAction(2) || KeyInput.isKeyDown(56)) && scrollOffset < maxScroll)
        {
            scrollOffset += font.getHeight();
            if (scrollOffset > maxScroll)
            {
                scrollOffset = maxScroll;
            }
        }
    }

    private void checkCollisions()
    {
        // The player eating: the head square, widened by a tolerance, is tested against every food
        // slot and then the bonus. Nothing is eaten once the game is over.
        if (gameOver) return;

        if (cullBounds == null)
            cullBounds = new Rect(0, 0, 0, 0);
        int tolerance = 0;
        if (GameCanvas.width >= 480 && GameCanvas.height >= 640)
            tolerance = segments[0].width >> 4;
        else if (GameCanvas.width >= 320 && GameCanvas.height >= 480)
            tolerance = segments[0].width >> 3;
        else
            tolerance = segments[0].width >> 2;
        if (tolerance < 1)
            tolerance = 1;
        cullBounds.x = segments[0].x - tolerance;
        cullBounds.y = segments[0].y - tolerance;
        cullBounds.width = segments[0].width + (tolerance << 1);
        cullBounds.height = segments[0].height + (tolerance << 1);
        // The tolerance is a quarter of the head width on small screens, an eighth on medium, a
        // sixteenth on large, and at least 1. A 15-pixel head on 240x320 gets 3, a 21-pixel test
        // square.
        for (int item = 0; item < 200; item++)
        {
            if (!(cullBounds.intersect(items[item]) != null))
                continue;
            final int item_c = item;
            // Only items in a used slot (blockActive) that are not eaten yet can be eaten.
            if (!GameScreen.this.blockActive[item_c])
                continue;
            if (GameScreen.this.collected[item_c])
                continue;
            // Marking the item as collected stops it growing the snake again on later frames while
            // the head still overlaps it; the frame then frees the slot.
            GameScreen.this.collected[item_c] = true;
            // New segments are stacked on the current tail. bossPhase counts them, so updateTrail
            // holds them while the body moves on and the growth unfolds from the tail.
            int growAmount = GameScreen.this.growAmounts[item_c];
            for (int s = 0; s < growAmount; s++)
            {
                // Slots past 501 are not filled. The count is cut back to 501 and bossPhase
                // lowered by the overflow.
                if (GameScreen.this.segmentCount + s < 501)
                {
                    GameScreen.this.segments[GameScreen.this.segmentCount + s] =
                        new Rect(GameScreen.this.segments[GameScreen.this.segmentCount + s - 1].x,
                                 GameScreen.this.segments[GameScreen.this.segmentCount + s - 1].y,
                                 GameScreen.this.segmentSize, GameScreen.this.segmentSize);
                }
            }
            GameScreen.this.segmentCount += growAmount;
            GameScreen.this.bossPhase += growAmount;
            if (GameScreen.this.segmentCount > 501)
            {
                int overflow = GameScreen.this.segmentCount - 501;
                GameScreen.this.segmentCount = 501;
                GameScreen.this.bossPhase -= overflow;
            }
            // cachedLength keeps the round's longest length for the results and the record.
            if (GameScreen.this.segmentCount > GameScreen.this.cachedLength || GameScreen.this.cachedLength == 0)
                GameScreen.this.cachedLength = GameScreen.this.segmentCount;
            GameScreen.this.activeCount--;
            if (GameScreen.this.activeCount < 0)
                GameScreen.this.activeCount = 0;
            // The eaten food is pulled halfway to the neck for the one frame it is still drawn.
            GameScreen.this.items[item_c].x +=
                GameScreen.this.segments[1].x - GameScreen.this.items[item_c].x >> 1;
            GameScreen.this.items[item_c].y +=
                GameScreen.this.segments[1].y - GameScreen.this.items[item_c].y >> 1;
        }
        // The bonus pickup gives 20 segments at once.
        if (!bonusActive || bonusTaken || !(cullBounds.intersect(cursorRect) != null))
            return;
        if (!GameScreen.this.bonusActive || GameScreen.this.bonusTaken)
            return;
        GameScreen.this.bonusTaken = true;
        for (int e = 0; e < 20; e++)
        {
            if (GameScreen.this.segmentCount + e < 501)
            {
                GameScreen.this.segments[GameScreen.this.segmentCount + e] =
                    new Rect(GameScreen.this.segments[GameScreen.this.segmentCount + e - 1].x,
                             GameScreen.this.segments[GameScreen.this.segmentCount + e - 1].y,
                             GameScreen.this.segmentSize, GameScreen.this.segmentSize);
            }
        }
        GameScreen.this.segmentCount += 20;
        GameScreen.this.bossPhase += 20;
        if (GameScreen.this.segmentCount > 501)
        {
            int overflow = GameScreen.this.segmentCount - 501;
            GameScreen.this.segmentCount = 501;
            GameScreen.this.bossPhase -= overflow;
        }
        if (GameScreen.this.segmentCount > GameScreen.this.cachedLength || GameScreen.this.cachedLength == 0)
            GameScreen.this.cachedLength = GameScreen.this.segmentCount;
        GameScreen.this.activeCount--;
        if (GameScreen.this.activeCount < 0)
            GameScreen.this.activeCount = 0;
        GameScreen.this.cursorRect.x +=
            GameScreen.this.segments[1].x - GameScreen.this.cursorRect.x >> 1;
        GameScreen.this.cursorRect.y +=
            GameScreen.this.segments[1].y - GameScreen.this.cursorRect.y >> 1;
    }

    // Grows a chain whose head touches an active item or the bonus pickup.
    private void expandTiles() {
        // The AI snakes eating, like checkCollisions for the player: columnFill is the length and
        // columnExtra the unfolding count. The bonus counts only while its centre is on screen,
        // and dead snakes are skipped.
        if (clipRect == null)
            clipRect = new Rect(0, 0, 0, 0);
        int over = 0;

        if (GameCanvas.width >= 480 && GameCanvas.height >= 640)
            over = segments[0].width >> 4;
        else if (GameCanvas.width >= 320 && GameCanvas.height >= 480)
            over = segments[0].width >> 3;
        else
            over = segments[0].width >> 2;

        if (over < 1) over = 1;

        for (int k=0; k < 3; k++) {
            if (columnLocked[k]) continue;
            clipRect.x = chainNodes[k][0].x - over;
            clipRect.y = chainNodes[k][0].y - over;
            clipRect.width = chainNodes[k][0].width + (over << 1);
            clipRect.height = chainNodes[k][0].height + (over << 1);

            for (int i = 0; i < 200; i++) {
                if ((clipRect.intersect(items[i]) != null)) {
                    if (blockActive[i] && !collected[i]) {
                        collected[i] = true;

                        for (int l = 0; l < growAmounts[i]; l++) {
                            if (columnFill[k] + l < 501) {
                                chainNodes[k][columnFill[k] + l] = new Rect(
                                        chainNodes[k][columnFill[k] + l - 1].x, chainNodes[k][columnFill[k] + l - 1].y,
                                        attackTable[k], attackTable[k]);
                            }
                        }

                        // Growth is capped at 501 nodes, with columnExtra lowered by the overflow.
                        columnFill[k] += growAmounts[i];
                        columnExtra[k] += growAmounts[i];
                        if (columnFill[k] > 501) {
                            int error = columnFill[k] - 501;
                            columnFill[k] = 501;
                            columnExtra[k] -= error;
                        }
                        activeCount--;
                        if (activeCount < 0) activeCount = 0;

                        items[i].x += ((chainNodes[k][1].x - items[i].x) >> 1);
                        items[i].y += ((chainNodes[k][1].y - items[i].y) >> 1);
                    }
                }
            }

            if (bonusActive && !bonusTaken && cursorRect.getCenterX() >= 0 && cursorRect.getCenterX() <= GameCanvas.width && cursorRect
                    .getCenterY() >= 0 && cursorRect.getCenterY() <= GameCanvas.height) {
                if ((clipRect.intersect(cursorRect) != null)) {
                    if (bonusActive && !bonusTaken) {
                        bonusTaken = true;

                        for (int i = 0; i < 20; i++) {
                            if (columnFill[k] + i < 501) {
                                chainNodes[k][columnFill[k] + i] = new Rect(
                                        chainNodes[k][columnFill[k] + i - 1].x, chainNodes[k][columnFill[k] + i - 1].y,
                                        attackTable[k], attackTable[k]);
                            }
                        }

                        columnFill[k] += 20;
                        columnExtra[k] += 20;
                        if (columnFill[k] > 501) {
                            int error = columnFill[k] - 501;
                            columnFill[k] = 501;
                            columnExtra[k] -= error;
                        }
                        activeCount--;
                        if (activeCount < 0) activeCount = 0;

                        cursorRect.x += ((chainNodes[k][1].x - cursorRect.x) >> 1);
                        cursorRect.y += ((chainNodes[k][1].y - cursorRect.y) >> 1);
                    }
                }
            }
        }
    }

    private void tickTimer(long delta) {
        // Works out the rank each frame while playing, keeps the round's best in bestRank and lets
        // the kill bonus wear off one point per 125 ms.
        if (gameOver || dying) return;

        // Rank starts at 20 and drops by one for each unlocked column and each specialEnemyPos entry
        // below segmentCount, then is floored at 1.
        deathTimer = 20;

        for (int i=0; i<3; i++) {
            if (columnLocked[i]) continue;
            if (columnFill[i] < segmentCount) deathTimer--;
        }

        for (int i = 0; i < 16; i++) {
            if (specialEnemyPos[i] < segmentCount) deathTimer--;

        }

        if (deathTimer < 1) deathTimer = 1;

        // The kill bonus lowers the rank while it lasts: rank 15 with two kills records 13 unless
        // a lower rank was reached before.
        if (deathTimer - alertCount < bestRank || bestRank == 0) {
            bestRank = deathTimer - alertCount;
        }

        if (gameOver || dying) return;
        // alertTimer times each point of the bonus. The last point ends without re-arming it.
        if (alertCount > 0) {
            alertTimer -= delta;
            if (alertTimer <= 0) {
                alertCount--;
                if (alertCount < 0) {
                    alertCount = 0;
                } else if (alertCount > 0) alertTimer = 125;
            }
        }
    }

    private void advanceStage(long delta) {
        // The results count-up, once startRound has set busy2. Each of steps 1 to 4 counts its
        // value up by an eighth of the target (at least 1) and returns until it arrives. Between
        // steps flashTimer waits 125 ms after steps 1, 3 and 5 and 250 ms otherwise. Step 4 is
        // skipped when the coin total already shows.
        if (!busy2 || frameCounter > 6) return;

        if (frameCounter == 1) {
            if (lives != cachedLength) {
                int add;
                int maxVal;
                maxVal = cachedLength;
                // cachedLength 100 adds 12 a frame: 12, 24 and so on to 96, then 100, nine frames
                // in all.
                add = maxVal >> 3;
                if (add < 1) add = 1;
                lives += add;
                if (lives >= maxVal) {
                    lives = maxVal;
                    flashTimer = 0;
                }
                return;
            }
        } else if (frameCounter == 2) {
            if (bonusCounter != bonusStep) {
                int add;
                int maxVal;
                maxVal = bonusStep;
                add = maxVal >> 3;
                if (add < 1) add = 1;
                bonusCounter += add;
                if (bonusCounter >= maxVal) {
                    bonusCounter = maxVal;
                    flashTimer = 0;
                }
                return;
            }
        } else if (frameCounter == 3) {
            if (bonusNumber != bestRank) {
                int add;
                int maxVal;
                maxVal = bestRank;
                add = maxVal >> 3;
                if (add < 1) add = 1;
                bonusNumber += add;
                if (bonusNumber >= maxVal) {
                    bonusNumber = maxVal;
                    flashTimer = 0;
                }
                return;
            }
        } else if (frameCounter == 4) {
            if (bestScore != cachedX) {
                int add;
                int maxVal;
                maxVal = cachedX;
                add = maxVal >> 3;
                if (add < 1) add = 1;
                bestScore += add;
                if (bestScore >= maxVal) {
                    bestScore = maxVal;
                    flashTimer = 0;
                }
                return;
            }
        } else if (frameCounter == 5) {
            if (animatedValue == SaveData.playTime && !isDirty) frameCounter++;
        }

        flashTimer += delta;
        if (((frameCounter == 1 || frameCounter == 3 || frameCounter == 5) && flashTimer >= 125) || flashTimer >= 250) {
            flashTimer -= 250;
            frameCounter++;
            if (frameCounter == 4 && bestScore == cachedX) frameCounter++;
        }
    }

    private void startRound(long delta) {
        // Leads from the player's death to the results. After the 500 ms pause that updateTrail
        // starts, it works out the coins once (busy2 guards this), adds them to SaveData.playTime
        // and saves, then requests the results with their music.
        if (!(dying && menuIndex > 0)) return;

        menuIndex -= delta;
        if (menuIndex > 0) return;

        if (busy2) return;

        busy2 = true;
        frameCounter = 0;
        flashTimer = 0;

        lives = 0;
        bonusNumber = 1;
        bestScore = 0;
        bonusCounter = 0;

        // Coins are a tenth of the longest length less one, plus ten per rank place below 20.
        // Length 101 and best rank 5 give 10 + 150 = 160.
        bonusStep = ((cachedLength - 1) / 10);
        cachedX = bonusStep + ((20 - bestRank) * 10);
        bestScore = bonusStep;

        // The round's points are added to the saved play time, which is then stored.
        SaveData.playTime += cachedX;
        SaveData.save();

        requestState(2, 1);

        GameCanvas.sound.stopAll();
        GameCanvas.sound.play(SoundIds.RESULT_MUSIC, -1);
    }

    private void drawBottomSprite(Graphics g) {
        // The left soft button at the bottom left. Its icon is frame 0 on the main and pause menus
        // and 7 elsewhere. A draw outside a pause also sets inFlight, which update's pause check
        // reads.
        if (!inFlight && !paused) {
            inFlight = true;
        }

        int x = -iconOffsetX;
        int y = GameCanvas.height - arrowImage.getHeight() - bottomMargin;

        g.drawImage(arrowImage, x, y, Graphics.TOP | Graphics.LEFT);

        if (!hideHud && ((screenState == 1 && subState == 0) || (screenState
                == 2 && subState == 2))) avatarSprite.setFrame(0);
        else avatarSprite.setFrame(7);

        avatarSprite.setPosition(x + (arrowImage.getWidth() >> 1) - (avatarSprite.getWidth() >> 1),
                y + (arrowImage.getHeight() >> 1) - (avatarSprite.getHeight() >> 1));
        avatarSprite.paint(g);
    }

    private void drawSideSprite(Graphics g) {
        // The right soft button at the bottom right. Its icon is frame 8 in the start sequence,
        // the exit question, the results and the quit question, and 5 elsewhere. Unless play is in
        // its game step with busy2 set, the first draw outside a pause sets hintShown; the else
        // belongs to the inner if.
        if (hideHud || exiting) return;

        if (!(screenState == 2 && subState == 0 && busy2)) if (hintShown || paused);
        else hintShown = true;

        int x = GameCanvas.width - arrowImage.getWidth() + itemCount;
        int y = GameCanvas.height - arrowImage.getHeight() - bottomMargin;

        g.drawImage(arrowImage, x, y, Graphics.TOP | Graphics.LEFT);

        switch (screenState) {
            case 0:
                avatarSprite.setFrame(8);
                break;
            case 1:
                if (subState == 0) avatarSprite.setFrame(5);
                else if (subState == 3) avatarSprite.setFrame(8);
                else avatarSprite.setFrame(5);
                break;
            case 2:
                if (subState == 5 || subState == 1) avatarSprite.setFrame(8);
                else avatarSprite.setFrame(5);
                break;
        }

        avatarSprite.setPosition(x + (arrowImage.getWidth() >> 1) - (avatarSprite.getWidth() >> 1),
                y + (arrowImage.getHeight() >> 1) - (avatarSprite.getHeight() >> 1));
        avatarSprite.paint(g);
    }

    private void drawButtons(Graphics g) {
        // The header. In the menus and on the results it shows the coin total (animatedValue) with
        // the coin image at the left, moving with the header. Then come the two header images at
        // colCount, the upper one lifted on small screens. In play's menus the HUD line follows
        // the header too.
        if (screenState == 1 || (screenState == 2 && subState == 1)) {
            String sec = "" + animatedValue + "";

            int x = digitFont.spacing();
            int w = digitFont.spacing() >> 1;
            int tw = digitFont.charsWidth(sec.toCharArray());

            int h = (cloudImage.getHeight() / 3);

            // The coin row's y is taken relative to the header's rest position, so it slides with
            // the header.
            int y = colCount - listTop + h + (cloudImage.getHeight() >> 1);

            digitFont.drawChars(g, sec.toCharArray(), x, y - (digitFont.getHeight() >> 1),
                    Graphics.TOP | Graphics.LEFT);

            g.drawImage(cloudImage, x + tw + w, y - (cloudImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }

        int add = 0;
        // The empty statement leaves add at 0 on 320x480 and up. Below that the upper image is
        // lifted by 3/16 of the lower one's height.
        if (GameCanvas.width >= 320 && GameCanvas.height >= 480) ;
        else add = 0 - ((backgroundImage.getHeight() >> 3) + (backgroundImage.getHeight() >> 4));
        g.drawImage(buttonImage, (GameCanvas.width >> 1) - (buttonImage.getWidth() >> 1), colCount
                + fireCooldown + add, Graphics.TOP | Graphics.LEFT);

        g.drawImage(backgroundImage, (GameCanvas.width >> 1) - (backgroundImage.getWidth() >> 1),
                colCount + buttonImage.getHeight() + fireCooldown, Graphics.TOP | Graphics.LEFT);

        if (hideHud) return;

        if (!(screenState == 2 && menuState == 2 && (subState == 1 || menuSubState == 1))
                && screenState == 2 && (menuState == 2 || menuState == 1)) {
            drawStatus(g, true);
        }
    }

    private void drawLabel(Graphics g, Rect rect, String text, boolean morphed,
                    boolean otherWantsFix, boolean wantsToFix) {

        // A text button: the bgSprite background, widened when a flag asks and the language's text
        // is longer, with the text centred on the original rect. morphed adds the bounce offset to
        // both.
        int bon = 0;
        if (morphed) bon += bounceOffset;

        int x = rect.x;
        int y = rect.y;
        int w = rect.width;
        int h = rect.height;

        if (otherWantsFix || wantsToFix) {
            if (ResourceManager.language.compareTo("de") == 0) {
                // German widens by 5/16 and keeps the centre: a 96-wide button grows by 30 and
                // moves 15 left.
                int ww = (rect.width >> 2) + (rect.width >> 4);
                w = w + ww;
                x = x - (ww >> 1);
            } else if (ResourceManager.language.compareTo("fr") == 0) {
                int ww = 0;
                if (otherWantsFix) ww = (rect.width >> 1) - (rect.width >> 4);
                else if (wantsToFix) ww = (rect.width >> 2);
                w = w + ww;
                x = x - (ww >> 1);
            } else if (ResourceManager.language.compareTo("it") == 0) {
                if (otherWantsFix) {
                    int ww = (rect.width >> 3);
                    w = w + ww;
                    x = x - (ww >> 1);
                }
            } else if (ResourceManager.language.compareTo("es") == 0) {
                if (otherWantsFix) {
                    int ww = (rect.width >> 1) - (rect.width >> 4);
                    w = w + ww;
                    x = x - (ww >> 1);
                }
            } else if (ResourceManager.language.compareTo("br") == 0) {
                if (otherWantsFix) {
                    int ww = (rect.width >> 2);
                    w = w + ww;
                    x = x - (ww >> 1);
                }
            }
        }

        eighthEntry = new Rect(x + bon, y, w, h);
        DefaultRenderer.tileSpriteInRect(g, bgSprite, eighthEntry);

        x = rect.getCenterX() - (font.charsWidth(text.toCharArray()) >> 1);
        y = rect.getCenterY() - (font.getHeight() >> 1);
        font.drawChars(g, text.toCharArray(), x + bon, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawValue(Graphics g, Rect rect, int val, boolean morphed) {

        // A price button: the amount and a coin image on a bgSprite background when morphed
        // (affordable) and a flashSprite one otherwise. toP, where the coin image starts, is a
        // coin and a quarter from the right edge. The number is centred between an eighth in and
        // toP, and pushed left if it would come within an eighth of a coin of it.
        int bon = 0;
        if (morphed) bon += bounceOffset;

        int x = rect.x;
        int y = rect.y;
        int w = rect.width;
        int h = rect.height;

        eighthEntry = new Rect(x + bon, y, w, h);
        if (morphed) DefaultRenderer.tileSpriteInRect(g, bgSprite, eighthEntry);
        else DefaultRenderer.tileSpriteInRect(g, flashSprite, eighthEntry);

        int toP = (eighthEntry.getRight()) - (cloudImage.getWidth() >> 2) - (cloudImage.getWidth());

        x = (eighthEntry.x + (eighthEntry.width >> 3));
        x = x + ((toP - x) >> 1) - (font.charsWidth(("" + val + "").toCharArray()) >> 1);
        if (x + font.charsWidth(("" + val + "").toCharArray()) > (toP - (cloudImage.getWidth() >> 3)))
            x = toP - (cloudImage.getWidth() >> 3) - font.charsWidth(("" + val + "").toCharArray());

        y = rect.getCenterY() - (font.getHeight() >> 1);
        font.drawChars(g, ("" + val + "").toCharArray(), x + bon, y, Graphics.TOP | Graphics.LEFT);

        int add = 0;
        if (GameCanvas.width < 320 || GameCanvas.height < 480) {
            add = (cloudImage.getHeight() >> 4);
            if (add < 1) add = 1;
        }
        if (morphed) g.drawImage(bannerImage, toP, rect.getCenterY() - (bannerImage.getHeight() >> 1) + add,
                Graphics.TOP | Graphics.LEFT);
        else g.drawImage(cloudImage, toP, rect.getCenterY() - (cloudImage.getHeight() >> 1) + add, Graphics.TOP | Graphics.LEFT);
    }

    private void drawFrame(Graphics g, Rect rect, int img, boolean morphed) {
        // An icon button: the arrow image with avatarSprite frame img centred on the rect. morphed
        // moves both by the bounce offset.
        int bon = 0;
        if (morphed) bon += bounceOffset;

        int x = rect.x;
        int y = rect.y;

        g.drawImage(arrowImage, x + bon, y, Graphics.TOP | Graphics.LEFT);

        avatarSprite.setFrame(img);

        x = rect.getCenterX() - (avatarSprite.getWidth() >> 1);
        y = rect.getCenterY() - (avatarSprite.getHeight() >> 1);
        avatarSprite.setPosition(x + bon, y);
        avatarSprite.paint(g);
    }

    private void drawMarker(Graphics g, Rect rect, boolean morphed) {
        // Like drawFrame, with centerMarkerImage as the icon.
        int bon = 0;
        if (morphed) bon += bounceOffset;

        int x = rect.x;
        int y = rect.y;

        g.drawImage(arrowImage, x + bon, y, Graphics.TOP | Graphics.LEFT);

        g.drawImage(centerMarkerImage, rect.getCenterX() - (centerMarkerImage.getWidth() >> 1) + bon,
                rect.getCenterY() - (centerMarkerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
    }

    private void drawStatus(Graphics g, boolean morphed) {
        // The HUD line: the length (segmentCount less one) at the left and the rank with '#' at
        // the right. morphed places it relative to the sliding header, a digit line lower when
        // menuState is 1; otherwise it sits near the top.
        int y2 = 0;
        if (morphed) {
            if (screenState == 2 && menuState == 2) y2 = (listTop
                    + extraScroll) - colCount;
            else if (screenState == 2 && menuState == 1) y2 = (listTop
                    + extraScroll) - colCount + digitFont.getHeight();

            y2 = y2 - fireCooldown;
        }

        int x = 0;
        if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
            if (GameCanvas.width < GameCanvas.height) x = (GameCanvas.width >> 3) - (GameCanvas.width >> 5);
            else x = (GameCanvas.height >> 3) - (GameCanvas.height >> 5);
        } else {
            if (GameCanvas.width < GameCanvas.height) x = (GameCanvas.width >> 3) - (GameCanvas.width >> 6);
            else x = (GameCanvas.height >> 3) - (GameCanvas.height >> 6);
        }

        int y = (digitFont.getHeight() - (digitFont.getHeight() >> 2)) - y2;

        int off = 0;
        if (GameCanvas.width >= 480 && GameCanvas.height >= 640) off = (font
                .getHeight() >> 3) + 2;
        else if (GameCanvas.width >= 320 && GameCanvas.height >= 480) off = font.getHeight() >> 2;

        String leftLabel = labelOptions;
        leftLabel = leftLabel + ": ";
        font.drawChars(g, leftLabel.toCharArray(), x, y + digitFont.getHeight() - font.getHeight() + off, Graphics.TOP | Graphics.LEFT);

        int bx = x + font.charsWidth(leftLabel.toCharArray());

        String leftValue = segmentCount - 1 + "";

        digitFont.drawChars(g, leftValue.toCharArray(), bx, y, Graphics.TOP | Graphics.LEFT);

        String rightLabel = labelExit;
        rightLabel = rightLabel + ": ";

        // The rank's space is measured as '#0' plus half a spacing, so the label keeps its place
        // as the rank changes.
        int cx = GameCanvas.width - x - font.charsWidth(rightLabel.toCharArray()) - digitFont.charsWidth("#0"
                .toCharArray()) - (digitFont.spacing() >> 1);
        font.drawChars(g, rightLabel.toCharArray(), cx, y + digitFont.getHeight() - font.getHeight() + off, Graphics.TOP | Graphics.LEFT);

        // The shown rank includes the kill bonus and is not drawn below 1.
        int i = deathTimer - alertCount;
        if (i < 1) i = 1;

        cx = cx + font.charsWidth(rightLabel.toCharArray());

        digitFont.drawChars(g, ("#" + i).toCharArray(), cx, y, Graphics.TOP | Graphics.LEFT);
    }

    private static int lookupTable(int i, int i1) {
        // Colour index i1 of skin i: skins 0-7 by case, any other the ninth table. A negative
        // index is taken as 0.
        if (i1 < 0)
            i1 = 0;
        switch (i) {
            case 0:
                return FixedMath.firstTable[i1];

            case 1:
                return FixedMath.secondTable[i1];

            case 2:
                return FixedMath.thirdTable[i1];

            case 3:
                return FixedMath.fourthTable[i1];

            case 4:
                return FixedMath.fifthTable[i1];

            case 5:
                return FixedMath.sixthTable[i1];

            case 6:
                return FixedMath.seventhTable[i1];

            case 7:
                return FixedMath.eighthTable[i1];
        }
        return FixedMath.ninthTable[i1];
    }


    private void drawSnake(Graphics g, boolean useWrapAround) {
        // Draws the player as coloured squares from the tail to segment 1, then the eyes and
        // pupils. In the shop (useWrapAround) the colours come from the skin page shown,
        // angleIndex; in play from SaveData.levelIndex.
        int minBlocksX = 0;
        int minBlocksY = 0;

        if (useWrapAround) {

            int deltaX = Math.abs(segments[0].x - segments[segmentCount - 1].x);
            // Half the head-to-tail x distance plus attackPhase is added to every block and eye. A
            // head at 40, a tail at 200 and an attackPhase of 10 give 90.
            minBlocksX = (deltaX >> 1) + attackPhase;

            // An arrowCenterY of 400 on a 320-high screen adds 240 to every y.
            minBlocksY = arrowCenterY - (GameCanvas.height >> 1);
        }
        // A dead player is skipped while blinkOff is set.
        if (playerDead && blinkOff) {
            return;
        }
        // colour index bounces between 0 and 8 along the body
        int c = 0;
        int cr = 1;
        // This loop only walks the bouncing index to the tail's value. The drawing loop walks it
        // back, so segment i gets the index it has counting from the head and the pattern does not
        // shift as the snake grows.
        for (int i = 1; i < segmentCount; i++) {
            if (cr > 0) {
                if (c < 8) {
                    c++;
                } else {
                    c--;
                    cr = -1;
                }
            } else {
                if (c > 0) {
                    c--;
                } else {
                    c++;
                    cr = 1;
                }
            }
        }
        // A 200th of the smaller side, at least 1: the boost outline. While the boost blinks, each
        // square is drawn that much larger on every side.
        int sizeOfDot = GameCanvas.width <= GameCanvas.height ? GameCanvas.width / 200 : GameCanvas.height / 200;
        if (sizeOfDot < 1) {
            sizeOfDot = 1;
        }
        int crHelpGradient = -1 * cr;
        // body is drawn from the tail towards the head
        for (int i = segmentCount - 1; i >= 1; i--) {
            if (useWrapAround) {
                // Squares fully off screen are skipped but still advance the colour index.
                if (segments[i].x + minBlocksX < GameCanvas.width
                        && segments[i].getRight() + minBlocksX >= 0
                        && segments[i].y + minBlocksY < GameCanvas.height
                        && segments[i].getBottom() + minBlocksY >= 0) {
                    FixedMath.fillRect(g, lookupTable(angleIndex, c), segments[i].x + minBlocksX, segments[i].y + minBlocksY, segments[i].width, segments[i].height);

                }
                if (crHelpGradient > 0) {
                    if (c < 8) {
                        c++;
                    } else {
                        c--;
                        crHelpGradient = -1;
                    }
                } else {
                    if (c > 0) {
                        c--;
                    } else {
                        c++;
                        crHelpGradient = 1;
                    }
                }
            } else {
                if (segments[i].x < GameCanvas.width
                        && segments[i].getRight() >= 0
                        && segments[i].y < GameCanvas.height
                        && segments[i].getBottom() >= 0) {
                    if (chasing && effectActive) {
                        FixedMath.fillRect(g, lookupTable(SaveData.levelIndex, c), segments[i].x - sizeOfDot, segments[i].y - sizeOfDot, segments[i].width + (sizeOfDot << 1), segments[i].height + (sizeOfDot << 1));
                    } else {
                        FixedMath.fillRect(g, lookupTable(SaveData.levelIndex, c), segments[i].x, segments[i].y, segments[i].width, segments[i].height);

                    }
                }
                if (crHelpGradient > 0) {
                    if (c < 8) {
                        c++;
                    } else {
                        c--;
                        crHelpGradient = -1;
                    }
                } else {
                    if (c > 0) {
                        c--;
                    } else {
                        c++;
                        crHelpGradient = 1;
                    }
                }

            }

        }
        // eyes
        int eyeSize = headSize >> 1;
        // Eyes are half the head size, at least 4: a 15-pixel head gives 7.
        if (eyeSize < 4) {
            eyeSize = 4;
        }
        if (useWrapAround) {
            FixedMath.fillRect(g, 0xFFFFFF, eyeLeftX - (eyeSize >> 1) + minBlocksX, eyeLeftY - (eyeSize >> 1) + minBlocksY, eyeSize, eyeSize);
            FixedMath.fillRect(g, 0xFFFFFF, eyeRightX - (eyeSize >> 1) + minBlocksX, eyeRightY - (eyeSize >> 1) + minBlocksY, eyeSize, eyeSize);
        } else {
            FixedMath.fillRect(g, 0xFFFFFF, eyeLeftX - (eyeSize >> 1), eyeLeftY - (eyeSize >> 1), eyeSize, eyeSize);
            FixedMath.fillRect(g, 0xFFFFFF, eyeRightX - (eyeSize >> 1), eyeRightY - (eyeSize >> 1), eyeSize, eyeSize);
        }
        int targetX = this.targetX;
        int targetY = targetY2;
        if (useWrapAround) {
            targetY = GameCanvas.height >> 1;
        }
        // pupils look from the screen centre towards the target point
        double ua = FixedMath.atan2(targetY - centerY, targetX - centerX);
        // The pupils shift along that angle by a third of the eye less one, at least 2; cos and
        // sin are scaled by 1000. An eye of 7 gives 2.
        int axis = eyeSize / 3 - 1;
        if (axis < 2) {
            axis = 2;
        }
        int axisX = eyeLeftX + (FixedMath.cos(ua) * axis) / 1000;
        int axisY = eyeLeftY + (FixedMath.sin(ua) * axis) / 1000;

        int axisX2 = eyeRightX + (FixedMath.cos(ua) * axis) / 1000;
        int axisY2 = eyeRightY + (FixedMath.sin(ua) * axis) / 1000;
        // A 7-pixel eye gives a pupil of 7 - 1 - 1 = 5, at least 3.
        int pupilSize = eyeSize - (eyeSize >> 2) - 1;
        if (pupilSize < 3) {
            pupilSize = 3;
        }
        if (useWrapAround) {
            FixedMath.fillRect(g, 0, (axisX) - (pupilSize >> 1) + minBlocksX, (axisY) - (pupilSize >> 1) + minBlocksY, pupilSize, pupilSize);
            FixedMath.fillRect(g, 0, (axisX2) - (pupilSize >> 1) + minBlocksX, (axisY2) - (pupilSize >> 1) + minBlocksY, pupilSize, pupilSize);

            drawEyeShine(g, axisX - (pupilSize >> 1) + minBlocksX, axisY - (pupilSize >> 1) + minBlocksY, pupilSize);
            drawEyeShine(g, axisX2 - (pupilSize >> 1) + minBlocksX, axisY2 - (pupilSize >> 1) + minBlocksY, pupilSize);

        } else {
            FixedMath.fillRect(g, 0, axisX - (pupilSize >> 1), axisY - (pupilSize >> 1), pupilSize, pupilSize);
            FixedMath.fillRect(g, 0, axisX2 - (pupilSize >> 1), axisY2 - (pupilSize >> 1), pupilSize, pupilSize);

            drawEyeShine(g, axisX - (pupilSize >> 1), axisY - (pupilSize >> 1), pupilSize);
            drawEyeShine(g, axisX2 - (pupilSize >> 1), axisY2 - (pupilSize >> 1), pupilSize);
        }

    }

    // two white highlight squares on a pupil
    private static void drawEyeShine(Graphics g, int ex, int ey, int cstg) {
        // A larger highlight about a sixth in and a quarter down, and a smaller one near the
        // middle, sized a third and a sixth of the pupil (at least 3 and 2). Odd sizes and the
        // 2-pixel highlight on 360x640 and up get one-pixel corrections.
        ex -= 1;
        ey -= 1;
        int stad = cstg / 3;
        int inh = cstg / 6;
        if (cstg % 2 != 0) {
            stad++;
            inh++;
        }
        if (stad < 3) {
            stad = 3;
        }
        if (inh < 2) {
            inh = 2;
        }
        int x1 = (ex + (cstg / 6));
        int x2 = (ex + (cstg >> 1));
        if (cstg % 2 != 0) {
            x1++;
            x2++;
        }
        int y1 = (ey + (cstg >> 2));
        int y2 = (ey + (cstg >> 1) - (inh >> 1));
        if (cstg % 2 != 0) {
            y2++;
        }
        // fix
        if (inh <= 2 && GameCanvas.width >= 360 && GameCanvas.height >= 640) {
            x1++;
            x2++;
            y2++;
        }
        // draw
        if (stad > 0) {
            FixedMath.fillRect(g, 0xFFFFFF, x1, y1, stad, stad);
        }
        if (inh > 0) {
            FixedMath.fillRect(g, 0xFFFFFF, x2, y2, inh, inh);
        }
    }

    private void drawSnakeParalell(Graphics g) {
        // Draws each AI snake the way drawSnake draws the player: the body from the tail with a
        // bouncing colour index from its skin, the outline while boosting and blinking, then eyes
        // and pupils at the points update computed. A dead snake is drawn only while its death
        // timer runs.
        for (int p = 0; p < 3; p++) {

            if (columnLocked[p] && enemyDeathTimers[p] <= 0) {
                continue;
            }
            int dotSize = GameCanvas.width > GameCanvas.height ? GameCanvas.height / 200 : GameCanvas.width / 200;

            if (dotSize < 1) {
                dotSize = 1;
            }

            // longer snakes get a thicker outline
            int u = (columnFill[p] - segmentCount);
            // The outline grows one pixel per 250 nodes of lead over the player, counting only
            // from 126: a lead of 300 adds 1.
            if (u > 0) {
                if (u > 125) {
                    dotSize += (u / 250);
                }
            }

            int c = 0;
            int cr = 1;
            for (int i = 1; i < columnFill[p]; i++) {
                if (cr > 0) {
                    if (c < 8) {
                        c++;
                    } else {
                        c--;
                        cr = -1;
                    }
                } else {
                    if (c > 0) {
                        c--;
                    } else {
                        c++;
                        cr = 1;
                    }
                }
            }
            int minus = cr * -1;
            for (int i = columnFill[p] - 1; i >= 1; i--) {
                if (!(chainNodes[p][i].x > GameCanvas.width
                        || chainNodes[p][i].getRight() < 0
                        || chainNodes[p][i].y > GameCanvas.height
                        || chainNodes[p][i].getBottom() < 0)) {

                    if (enemyBoosting[p] && enemyBlink[p]) {
                        FixedMath.fillRect(g,
                                lookupTable(enemyTypes[p], c),
                                chainNodes[p][i].x - dotSize,
                                chainNodes[p][i].y - dotSize,
                                chainNodes[p][i].width + (dotSize << 1),
                                chainNodes[p][i].height + (dotSize << 1)
                        );
                    } else {
                        FixedMath.fillRect(g,
                                lookupTable(enemyTypes[p], c),
                                chainNodes[p][i].x,
                                chainNodes[p][i].y,
                                chainNodes[p][i].width,
                                chainNodes[p][i].height
                        );

                    }

                }

                if (minus > 0) {
                    if (c < 8) {
                        c++;
                    } else {
                        c--;
                        minus = -1;
                    }
                } else {
                    if (c > 0) {
                        c--;
                    } else {
                        c++;
                        minus = 1;
                    }
                }
            }

            // Eyes are drawn only when node 1 is on screen.
            if (chainNodes[p][1].x > GameCanvas.width
                    || chainNodes[p][1].getRight() < 0
                    || chainNodes[p][1].y > GameCanvas.height
                    || chainNodes[p][1].getBottom() < 0) {
                continue;
            }

            int sizeY = attackTable[p] >> 1;
            if (sizeY < 4) {
                sizeY = 4;
            }

            FixedMath.fillRect(g, 0xFFFFFF,
                    aiEyeLeftX[p] - (sizeY >> 1),
                    aiEyeLeftY[p] - (sizeY >> 1),
                    sizeY,
                    sizeY
            );

            FixedMath.fillRect(g, 0xFFFFFF,
                    aiEyeRightX[p] - (sizeY >> 1),
                    aiEyeRightY[p] - (sizeY >> 1),
                    sizeY,
                    sizeY
            );

            // pupils look from the screen centre towards the snake's target
            double u_a = FixedMath.atan2(
                    costTable[p] - centerY,
                    groupTargetXs[p] - centerX
            );

            // The pupils' offset and size follow the player's rules.
            int a = sizeY / 3 - 1;

            if (a < 2) {
                a = 2;
            }

            int shX = (FixedMath.cos(u_a) * a) / 1000;
            int shY = (FixedMath.sin(u_a) * a) / 1000;
            int movedAxisX = (aiEyeLeftX[p]) + shX;
            int movedAxisY = (aiEyeLeftY[p]) + shY;
            int movedAxisX2 = (aiEyeRightX[p]) + shX;
            int movedAxisY2 = (aiEyeRightY[p]) + shY;

            int stade = sizeY - (sizeY >> 2) - 1;

            if (stade < 3) {
                stade = 3;
            }

            // nudge the pupils by a pixel when the target lies almost straight along an axis
            if (Math.abs(costTable[p] - centerY) <= headSize) {
                if (groupTargetXs[p] < centerX) {
                    movedAxisX++;
                    movedAxisX2++;
                } else {
                    movedAxisX--;
                    movedAxisX2--;
                }
            } else if (Math.abs(groupTargetXs[p] - centerX) <= headSize) {
                if (costTable[p] < centerY) {
                    movedAxisY++;
                    movedAxisY2++;
                } else {
                    movedAxisY--;
                    movedAxisY2--;
                }
            }
            // pixel corrections for small screens
            if (GameCanvas.width < 320 || GameCanvas.height < 480) {
                if (GameCanvas.width >= 240 && GameCanvas.height >= 287) {
                    if (u_a > -0.2 && u_a < 0.2) {
                        movedAxisX++;
                        movedAxisX2++;
                    } else if (u_a > 1.37 && u_a < 1.77) {
                        movedAxisY++;
                        movedAxisY2++;
                    } else if (u_a >= 0.2 && u_a <= 1.37) {
                        movedAxisX++;
                        movedAxisX2++;
                        movedAxisY++;
                        movedAxisY2++;
                    }
                } else if (!(u_a > 2.94) && !(u_a < -2.94)) {
                    if ((!(u_a > 1.37) || !(u_a < 1.77)) && u_a > -1.77 && u_a < -1.37) {
                        movedAxisY--;
                        movedAxisY2--;
                    }
                } else {
                    movedAxisX--;
                    movedAxisX2--;
                }
            }
            FixedMath.fillRect(g, 0,
                    movedAxisX - (stade >> 1),
                    movedAxisY - (stade >> 1),
                    stade,
                    stade
            );

            FixedMath.fillRect(g, 0,
                    movedAxisX2 - (stade >> 1),
                    movedAxisY2 - (stade >> 1),
                    stade,
                    stade
            );

            drawEyeShine(g,
                    movedAxisX - (stade >> 1),
                    movedAxisY - (stade >> 1),
                    stade
            );

            drawEyeShine(g,
                    movedAxisX2 - (stade >> 1),
                    movedAxisY2 - (stade >> 1),
                    stade
            );

        }
    }

    private void drawItems(Graphics g) {
        // Draws each active food slot touching the screen with the sprite for its size (1-3,
        // anything else the fourth) at frame hazardLives. Dropped food shifts by dotSize pixels in
        // a random way each frame; other food draws in place.
        int movedX = 0;
        int movedY = 0;

        // shake amplitude
        int dotSize = GameCanvas.width < GameCanvas.height ? GameCanvas.width / 240 : GameCanvas.height / 240;
        if (dotSize < 1) {
            dotSize = 1;
        }

        for (int i = 0; i < items.length; i++) {
            if (!blockActive[i]) {
                continue;
            }
            if (
                    items[i].x > GameCanvas.width
                    || items[i].getRight() < 0
                    || items[i].y > GameCanvas.height
                    || items[i].getBottom() < 0
            ) {
                continue;
            }
            if (hazardHoming[i]) {
                // 0 = still, 1 = horizontal, 2 = vertical, otherwise both
                int direction = RandomUtil.nextIndex(4);
                if (direction == 0) {
                    if (movedX != 0) {
                        if (movedX > 0) {
                            movedX = 0;
                        } else {
                            movedX = 0;
                        }
                    }
                    if (movedY != 0) {
                        if (movedY > 0) {
                            movedY = 0;
                        } else {
                            movedY = 0;
                        }
                    }
                } else if (direction == 1) {
                    if (RandomUtil.nextIndex(2) == 0) {
                        movedX = 1;
                    } else {
                        movedX = -1;
                    }
                    movedX *= dotSize;
                    if (movedY != 0) {
                        if (movedY > 0) {
                            movedY = 0;
                        } else {
                            movedY = 0;
                        }
                    }
                } else if (direction == 2) {
                    if (RandomUtil.nextIndex(2) == 0) {
                        movedY = 1;
                    } else {
                        movedY = -1;
                    }
                    movedY *= dotSize;
                    if (movedX != 0) {
                        if (movedX > 0) {
                            movedX = 0;
                        } else {
                            movedX = 0;
                        }
                    }
                } else {
                    if (RandomUtil.nextIndex(2) == 0) {
                        movedX = 1;
                    } else {
                        movedX = -1;
                    }
                    movedX *= dotSize;

                    if (RandomUtil.nextIndex(2) == 0) {
                        movedY = 1;
                    } else {
                        movedY = -1;
                    }
                    movedY *= dotSize;
                }
            } else {
                if (movedX != 0) {
                    if (movedX > 0) {
                        movedX = 0;
                    } else {
                        movedX = 0;
                    }
                }
                if (movedY != 0) {
                    if (movedY > 0) {
                        movedY = 0;
                    } else {
                        movedY = 0;
                    }
                }
            }

            if (growAmounts[i] == 1) {
                foodSprite1.setFrame(hazardLives[i]);
                foodSprite1.setPosition(
                        items[i].x + movedX,
                        items[i].y + movedY
                );
                foodSprite1.paint(g);
            } else if (growAmounts[i] == 2) {
                foodSprite2.setFrame(hazardLives[i]);
                foodSprite2.setPosition(
                        items[i].x + movedX,
                        items[i].y + movedY
                );
                foodSprite2.paint(g);
            } else if (growAmounts[i] == 3) {
                foodSprite3.setFrame(hazardLives[i]);
                foodSprite3.setPosition(
                        items[i].x + movedX,
                        items[i].y + movedY
                );
                foodSprite3.paint(g);

            } else {
                foodSprite4.setFrame(hazardLives[i]);
                foodSprite4.setPosition(
                        items[i].x + movedX,
                        items[i].y + movedY
                );
                foodSprite4.paint(g);
            }

        }
    }

    private void drawMainMenu(Graphics g) {
        // The options page: the panel, the six language flags, then the sound button (frame 1 with
        // music on, 2 off, bouncing on option 6) and the credits button (frame 6, bouncing on
        // option 7).
        if (busy) {
            return;
        }
        if (currentScreen != targetScreen) {
            return;
        }

        drawPanel(g, panelRect.getCenterX(), panelRect.getCenterY(),
                panelRect.width, panelRect.height
        );

        int baseMoveX = 0;

        // The six buttons use their index as the sprite frame, and only the one at
        // menuSelectionIndex slides by bounceOffset. FixedMath.selectedButton, a separate
        // index, picks the button that gets the selector, frame 7, under its bottom edge.
        for (int x = 0; x < 6; x++) {
            baseMoveX = 0;
            if (selectedOption == x) {
                baseMoveX = bounceOffset;
            }

            // The buttons here are the grid that applyState built inside the options panel. It
            // overwrote the start screen's layout in the same FixedMath array.
            ballSprite.setFrame(x);

            ballSprite.setPosition(
                    (FixedMath.buttons[x].x) + baseMoveX,
                    FixedMath.buttons[x].y
            );

            ballSprite.paint(g);

            if (FixedMath.selectedButton == x) {

                avatarSprite.setFrame(7);

                avatarSprite.setPosition(
                        (FixedMath.buttons[x].getCenterX()) - (avatarSprite.getWidth() >> 1) + baseMoveX,
                        FixedMath.buttons[x].getBottom()
                );

                avatarSprite.paint(g);
            }
        }
        boolean isSound = false;
        if (selectedOption == 6) {
            isSound = true;
        }
        if (SaveData.musicEnabled) {
            drawFrame(g, leftButtonRect, 1, isSound);
        } else {
            drawFrame(g, leftButtonRect, 2, isSound);
        }
        if (selectedOption == 7) {
            drawFrame(g, rightButtonRect, 6, true);
        } else {
            drawFrame(g, rightButtonRect, 6, false);
        }
    }

    private void drawTextList(Graphics g) {
        // The credits page: the panel, the up arrow (frame 1) when text lies above and the down
        // arrow (frame 0) when text lies below, the lines of constants clipped to the text area,
        // and the logo.
        if (busy) {
            return;
        }
        if (currentScreen != targetScreen) {
            return;
        }

        drawPanel(g, panelRect.getCenterX(), panelRect.getCenterY(),
                panelRect.width, panelRect.height
        );

        if (scrollOffset > 0) {
            arrowSprite.setFrame(1);
            arrowSprite.setPosition(
                    arrowRects[0].getCenterX() - (arrowSprite.getWidth() >> 1),
                    arrowRects[0].getCenterY() - (arrowSprite.getHeight() >> 1)
            );
            arrowSprite.paint(g);
        }
        if (scrollOffset < maxScroll) {
            arrowSprite.setFrame(0);
            arrowSprite.setPosition(
                    arrowRects[1].getCenterX() - (arrowSprite.getWidth() >> 1),
                    arrowRects[1].getCenterY() - (arrowSprite.getHeight() >> 1)
            );
            arrowSprite.paint(g);
        }
        g.setClip(0, textAreaY, GameCanvas.width, textAreaHeight);

        int currentY = 0;
        for (int y = 0; y < lineCount; y++) {
            if (font != null) {
                // With textAreaY 60, a 12-pixel font and scrollOffset 30, line 5 lands at 90.
                currentY = textAreaY + (y * font.getHeight()) - scrollOffset;
                // only lines lying fully inside the panel are drawn
                if (currentY > panelRect.y && currentY + font.getHeight() < panelRect.getBottom()) {
                    font.drawChars(g,
                            constants.getLine(y).toCharArray(),
                            GameCanvas.width >> 1, currentY,
                            Graphics.HCENTER | Graphics.TOP
                    );
                }
            }

        }
        // logo above the last line
        int dY = currentY;
        // After the loop currentY is the last line's y, the version. The logo ends one line above
        // the name line, inside the blank lines that prepareStateContent left there.
        dY -= (font.getHeight() << 1);
        dY -= logoImage.getHeight();

        g.drawImage(logoImage, (GameCanvas.width >> 1) - (logoImage.getWidth() >> 1),
                dY,
                Graphics.TOP | Graphics.LEFT
        );

        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    private void drawTextPanel(Graphics g, Rect rect) {
        // A dialog: the panel centred on the rect, moved down a font line on most screen sizes and
        // half a line more below 220 high, with the text lines centred around the new centre.
        if (activeScreenId != activeIndex) {
            return;
        }

        int calY = rect.getCenterY();
        if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
            if (GameCanvas.height < 800) {
                calY += font.getHeight();
            }
        } else {
            if (GameCanvas.width < 360 || GameCanvas.height < 640) {
                calY += font.getHeight();
            }
        }
        if (GameCanvas.height < 220) {
            calY += (font.getHeight() >> 1);
        }
        drawPanel(g, rect.getCenterX(), calY, rect.width, rect.height);

        // text block is centred vertically on calY
        int tmp = calY - ((font.getHeight() * lineCount) >> 1);
        for (int i2 = 0; i2 < lineCount; i2++) {
            font.drawChars(g,
                    constants.getLine(i2).toCharArray(),
                    rect.getCenterX(), tmp,
                    Graphics.HCENTER | Graphics.TOP
            );
            tmp += font.getHeight();
        }

    }

    // draws the panel frame centred on (x, y), reusing one Rect
    private void drawPanel(Graphics g, int x, int y, int w, int h) {
        // Only fields that differ are written, and this one Rect serves every panel of the frame
        // in turn.
        if (frameRect == null) {
            frameRect = new Rect(x - (w >> 1),
                    y - (h >> 1),
                    w, h
            );

        } else {
            if (frameRect.x != x - (w >> 1)) {
                frameRect.x = x - (w >> 1);
            }

            if (frameRect.y != y - (h >> 1)) {
                frameRect.y = y - (h >> 1);
            }
            if (frameRect.width != w) {
                frameRect.width = w;
            }
            if (frameRect.height != h) {
                frameRect.height = h;
            }
        }

        DefaultRenderer.tileSpriteInRect(g, cursorSprite, frameRect);

    }

    // moves the selection on the two-column button grid
    private void moveCursor(int direction) {
        // Flags 0-5 run row by row, so up and down move by two (staying within 0..5), left goes
        // only from an odd flag and right only from an even one. updateSelection restarts the
        // bounce even when the cursor did not move.
        if (activeScreenId != activeIndex) {
            return;
        }

        switch (direction) {
            // up
            case 0:
                if (FixedMath.selectedButton >= 2) {
                    FixedMath.selectedButton -= 2;
                }
                break;
            // down
            case 1:
                if (FixedMath.selectedButton <= 3) {
                    FixedMath.selectedButton += 2;
                }

                break;
            // left
            case 2:
                if (FixedMath.selectedButton % 2 == 1) {
                    FixedMath.selectedButton -= 1;
                }
                break;
            // right
            case 3:
                if (FixedMath.selectedButton % 2 == 0) {
                    FixedMath.selectedButton += 1;
                }
                break;
        }
        if (direction >= 0 && direction <= 3) {
            updateSelection();
        }
    }

    private static void enableSound() {
        // Saves the sound choice and passes it to the sound player.
        SaveData.musicEnabled = true;
        SaveData.save();
        GameCanvas.sound.setEnabled(true);
    }

    private static void disableSound() {
        SaveData.musicEnabled = false;
        SaveData.save();
        GameCanvas.sound.setEnabled(false);
    }

    private static void toggleSound() {
        // Turning sound on also starts the menu music from the beginning.
        if (!SaveData.musicEnabled) {
            enableSound();
            GameCanvas.sound.stopAll();
            GameCanvas.sound.play(0, -1);
        } else {
            disableSound();
        }
    }

    private void navigateMenu(int direction) {
        // Up and down switch the two-button menus (main 1/0, pause 2/2) between the top (0) and
        // lower (1) button. On the options pages (1/1, 2/3) all four directions move
        // selectedOption. Moves are ignored while inputLocked.
        if (activeScreenId != activeIndex) {
            return;
        }
        if (inputLocked) {
            return;
        }

        boolean needUpdate = false;
        switch (screenState) {
            case 1:
                if (subState == 0) {
                    int tmp = currentLevel;
                    if (direction == 0) {
                        if (currentLevel == 1) {
                            currentLevel = 0;
                        }
                    } else if (direction == 1) {
                        if (currentLevel == 0) {
                            currentLevel = 1;
                        }
                    }

                    if (currentLevel != tmp) {
                        updateSelection();
                    }
                } else if (subState == 1) {
                    needUpdate = true;
                }
                break;
            case 2:
                if (subState == 2) {
                    int tmp = currentLevel;
                    if (direction == 0) {
                        if (currentLevel == 1) {
                            currentLevel = 0;
                        }
                    } else if (direction == 1) {
                        if (currentLevel == 0) {
                            currentLevel = 1;
                        }
                    }

                    if (currentLevel != tmp) {
                        updateSelection();
                    }
                } else if (subState == 3) {
                    needUpdate = true;
                }
                break;
            default:
                needUpdate = false;
                break;
        }

        // grid of rows 0-2, 3-5 and 6-7
        if (needUpdate) {
            // Up from sound (6) goes to flag 3 and from credits (7) to flag 5. Down from flags 3
            // and 4 goes to 6 and from 5 to 7. The top row and the row ends do not wrap.
            int tmp = selectedOption;
            if (direction == 0) {
                if (selectedOption < 3) {
                } else {
                    if (selectedOption <= 5) {
                        selectedOption -= 3;
                    } else if (selectedOption == 6) {
                        selectedOption = 3;
                    } else if (selectedOption == 7) {
                        selectedOption = 5;
                    }

                    if (selectedOption < 0) {
                        selectedOption = 0;
                    }

                }
            } else if (direction == 1) {
                if (selectedOption > 5) {
                } else {
                    if (selectedOption <= 2) {
                        selectedOption += 3;
                    } else if (selectedOption <= 4) {
                        selectedOption = 6;
                    } else if (selectedOption == 5) {
                        selectedOption = 7;
                    }

                    if (selectedOption > 7) {
                        selectedOption = 7;
                    }
                }
            } else if (direction == 2) {
                if (selectedOption == 0 || selectedOption == 3 || selectedOption == 6) {
                } else {
                    selectedOption--;
                    if (selectedOption < 0) {
                        selectedOption = 0;
                    }
                }
            } else if (direction == 3) {
                if (selectedOption == 2 || selectedOption == 5 || selectedOption == 7) {
                } else {
                    selectedOption++;
                    if (selectedOption > 7) {
                        selectedOption = 7;
                    }
                }
            }
            if (selectedOption != tmp) {
                updateSelection();
            }
        }
    }

	// Places a small or medium food item at a random spot of the field
	private void spawnFood(int index, int unused) {
		// Places a food of size 1 or 2 in the slot, around the camera-shifted centre within three
		// eighths of the field, offset by RandomUtil.nextRandom. A spot overlapping active food
		// leaves the slot inactive, and the caller gets no sign of it.
		growAmounts[index] = 1 + RandomUtil.nextIndex(2);
		int rangeX = (areaWidth >> 1) - (areaWidth >> 3);
		int rangeY = (areaHeight >> 1) - (areaHeight >> 3);
		int x = centerX + RandomUtil.nextRandom(rangeX + 1) - cameraX * scaleX;
		int y = centerY + RandomUtil.nextRandom(rangeY + 1) - cameraY * scaleY;
		int size = 0;
		if (growAmounts[index] == 1) {
			size = foodSprite1.getHeight();
		} else if (growAmounts[index] == 2) {
			size = foodSprite2.getHeight();
		}
		items[index] = new Rect(x - (size >> 1), y - (size >> 1), size, size);
		int free = 1;
		for (int other = 0; other < 200; other++) {
			if (index != other && blockActive[other] && (items[index].intersect(items[other]) != null)) {
				free = 0;
				break;
			}
		}
		if (free != 0) {
			hazardLives[index] = RandomUtil.nextIndex(9);
			collected[index] = false;
			hazardHoming[index] = false;
			blockActive[index] = true;
			foodCount++;
		}
	}

	// Places a food item of the given type (clamped to 1..4) centred on x, y
	private void placeFood(int index, int frame, int x, int y, int type, boolean dropped) {
		// frame -1 draws a random frame by nextIndex(9), and dropped marks the food to jitter when
		// drawn. A spot overlapping active food leaves the slot inactive, as in spawnFood.
		growAmounts[index] = type;
		if (growAmounts[index] < 1) {
			growAmounts[index] = 1;
		} else if (growAmounts[index] > 4) {
			growAmounts[index] = 4;
		}
		int height;
		if (growAmounts[index] == 1) {
			height = foodSprite1.getHeight();
		} else if (growAmounts[index] == 2) {
			height = foodSprite2.getHeight();
		} else if (growAmounts[index] == 3) {
			height = foodSprite3.getHeight();
		} else {
			height = foodSprite4.getHeight();
		}
		items[index] = new Rect(x - (height >> 1), y - (height >> 1), height, height);
		int free = 1;
		for (int other = 0; other < 200; other++) {
			if (index != other && blockActive[other] && (items[index].intersect(items[other]) != null)) {
				free = 0;
				break;
			}
		}
		if (free != 0) {
			if (frame != -1) {
				hazardLives[index] = frame;
			} else {
				hazardLives[index] = RandomUtil.nextIndex(9);
			}
			collected[index] = false;
			if (dropped) {
				hazardHoming[index] = true;
			} else {
				hazardHoming[index] = false;
			}
			blockActive[index] = true;
			foodCount++;
		}
	}

	private void initPlayer(boolean longStart) {
		// Lays the player's snake out straight from the centre in a random direction and aims it
		// at the opposite border. longStart is the shop's longer preview. Also sets the speed
		// values and clears boost and death state.
		int minSide = GameCanvas.width < GameCanvas.height ? GameCanvas.width : GameCanvas.height;
		enemySegments = 5;
		moveStep = enemySegments;
		// A sixteenth of the smaller side: 15 on 240x320.
		segmentSize = minSide >> 4;
		if (segmentSize < 1) {
			segmentSize = 1;
		}
		// The preview starts at 27, adjusted by screen size, then less 5: 240x320 gives 27 + 5 - 5
		// = 27, and 320x480 gives 17. Play starts at 11.
		if (longStart) {
			segmentCount = 27;
			if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
				segmentCount += 2;
			} else if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
				segmentCount -= 5;
			} else if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
				if (GameCanvas.width < 480) {
					segmentCount += 5;
				}
			} else {
				segmentCount -= 2;
			}
			segmentCount -= 5;
		} else {
			segmentCount = 11;
		}
		playerInterval = 20;
		startLength = segmentCount;
		startInterval = playerInterval;
		playerScore = 0;
		// enemySpeed ends as 4 when the screen is over 432 high, or 480 wide and under 640 high;
		// otherwise 3.
		if (GameCanvas.height <= 240) {
			enemySpeed = 2;
		} else if (GameCanvas.height <= 360) {
			enemySpeed = 2;
		} else if (GameCanvas.height <= 432) {
			enemySpeed = 2;
		} else {
			enemySpeed = 3;
		}
		if (GameCanvas.width >= 480 && GameCanvas.height < 640) {
			enemySpeed = 3;
		}
		enemySpeed++;
		int direction = RandomUtil.nextIndex(4);
		int step;
		// A 240th of the smaller side, at least 1, spaces the squares along the start line. On
		// 240x320 they lie one pixel apart and overlap almost fully.
		if ((step = GameCanvas.width <= GameCanvas.height ? GameCanvas.width / 240 : GameCanvas.height / 240) < 1) {
			step = 1;
		}
		int dx = 0;
		int dy = 0;
		if (direction == 0) {
			dx = step;
		} else if (direction == 1) {
			dx = -step;
		} else if (direction == 2) {
			dy = step;
		} else if (direction == 3) {
			dy = -step;
		}
		segments[0] = new Rect(centerX - (segmentSize >> 1), centerY - (segmentSize >> 1), segmentSize, segmentSize);
		for (int segment = 1; segment < segmentCount; segment++) {
			segments[segment] = new Rect(centerX - (segmentSize >> 1) + segment * dx,
					centerY - (segmentSize >> 1) + segment * dy, segmentSize, segmentSize);
		}
		// The player heads towards the screen edge opposite to its tail
		if (direction == 0) {
			setTarget(0, GameCanvas.height >> 1);
		} else if (direction == 1) {
			setTarget(GameCanvas.width, GameCanvas.height >> 1);
		} else if (direction == 2) {
			setTarget(GameCanvas.width >> 1, 0);
		} else if (direction == 3) {
			setTarget(GameCanvas.width >> 1, GameCanvas.height);
		}
		chasing = false;
		effectActive = false;
		boostCooldown = 0;
		blinkTimer = 0;
		deathTimer2 = 0;
		playerDead = false;
		// A round before may have ended dying, with grown segments still frozen (bossPhase); the
		// shop lays its snake out here too.
		dying = false;
		bossPhase = 0;
	}

	private void initEnemy(int index, int length) {
		// Builds AI snake index: speed shift 5, the player's node size, a length of at least 11
		// (-1 means 11), a random skin and fresh timers. The head is placed at random until it
		// lies outside half the field radius on at least one axis; the body extends away from the
		// centre and the target is the border point across the centre.
		enemySegmentCounts[index] = 5;
		attackTable[index] = segmentSize;
		if (length == -1) {
			columnFill[index] = 11;
		} else {
			columnFill[index] = length;
			if (columnFill[index] < 11) {
				columnFill[index] = 11;
			}
		}
		enemyTurnCounters[index] = 0;
		enemyTypes[index] = RandomUtil.nextIndex(9);
		enemyTurnTimers[index] = 0;
		enemyTurnDirections[index] = -1;
		enemyActive[index] = true;
		int x;
		int y;
		// Pick a spawn point away from the centre of the screen
		do {
			x = (GameCanvas.width >> 1) + RandomUtil.nextRandom(baseRadiusX + 1);
			y = (GameCanvas.height >> 1) + RandomUtil.nextRandom(baseRadiusY + 1);
		} while (Math.abs((GameCanvas.width >> 1) - x) < baseRadiusX >> 1
				&& Math.abs((GameCanvas.height >> 1) - y) < baseRadiusY >> 1);
		enemySpeeds[index] = enemySpeed;
		int step;
		if ((step = GameCanvas.width <= GameCanvas.height ? GameCanvas.width / 240 : GameCanvas.height / 240) < 1) {
			step = 1;
		}
		int direction;
		if (x < centerX) {
			if (y < centerY) {
				direction = 4;
			} else if (y > centerY) {
				direction = 7;
			} else {
				direction = 1;
			}
		} else if (x > centerX) {
			if (y < centerY) {
				direction = 5;
			} else if (y > centerY) {
				direction = 6;
			} else {
				direction = 0;
			}
		} else if (y < centerY) {
			direction = 3;
		} else if (y > centerY) {
			direction = 2;
		} else {
			direction = -1;
		}
		int dx = 0;
		int dy = 0;
		if (direction == 0) {
			dx = step;
		} else if (direction == 1) {
			dx = -step;
		} else if (direction == 2) {
			dy = step;
		} else if (direction == 3) {
			dy = -step;
		} else if (direction == 4) {
			// Diagonal steps take a quarter off: a step of 4 gives 3 on each axis.
			dx = -(step - (step >> 2));
			dy = -(step - (step >> 2));
		} else if (direction == 5) {
			dx = step - (step >> 2);
			dy = -(step - (step >> 2));
		} else if (direction == 6) {
			dx = step - (step >> 2);
			dy = step - (step >> 2);
		} else if (direction == 7) {
			dx = -(step - (step >> 2));
			dy = step - (step >> 2);
		}
		chainNodes[index][0] = new Rect(x - (attackTable[index] >> 1), y - (attackTable[index] >> 1),
				attackTable[index], attackTable[index]);
		for (int segment = 1; segment < columnFill[index]; segment++) {
			chainNodes[index][segment] = new Rect(x - (attackTable[index] >> 1) + segment * dx,
					y - (attackTable[index] >> 1) + segment * dy, attackTable[index],
					attackTable[index]);
		}
		if (direction == 0) {
			setEnemyTarget(index, 0, GameCanvas.height >> 1);
		} else if (direction == 1) {
			setEnemyTarget(index, GameCanvas.width, GameCanvas.height >> 1);
		} else if (direction == 2) {
			setEnemyTarget(index, GameCanvas.width >> 1, 0);
		} else if (direction == 3) {
			setEnemyTarget(index, GameCanvas.width >> 1, GameCanvas.height);
		} else if (direction == 4) {
			setEnemyTarget(index, GameCanvas.width, GameCanvas.height);
		} else if (direction == 5) {
			setEnemyTarget(index, 0, GameCanvas.height);
		} else if (direction == 6) {
			setEnemyTarget(index, 0, 0);
		} else if (direction == 7) {
			setEnemyTarget(index, GameCanvas.width, 0);
		}
		resetEnemyState(index);
		enemyBoosting[index] = false;
		enemyBlink[index] = false;
		enemyBoostTimers[index] = 625 + RandomUtil.nextIndex(5000);
		enemyBlinkTimers[index] = 0;
		enemyChaseTargets[index] = -1;
		enemyDeathTimers[index] = 0;
		columnLocked[index] = false;
	}

	// Moves the player's target point along the screen border (0 and 1 turn opposite ways)
	private void rotateTarget(int direction) {
		// While a turn key is held, direction 0 runs the point down the left edge, right along the
		// bottom, up the right edge and left along the top; direction 1 runs the reverse. The step
		// is a sixth of the longer side, a third more within margin of a corner; on 240x320 that
		// is 53, 70 and a 60 margin. Each edge stops at its corner, where the next edge takes over
		// on the next frame.
		int step;
		if ((step = GameCanvas.width <= GameCanvas.height ? GameCanvas.height / 6 : GameCanvas.width / 6) < 1) {
			step = 1;
		}
		int cornerStep = step + step / 3;
		int margin = GameCanvas.width <= GameCanvas.height ? GameCanvas.width >> 2 : GameCanvas.height >> 2;
		int moved = 0;
		if (direction == 0) {
			if (targetX == 0 && targetY2 < GameCanvas.height) {
				if (targetY2 >= margin && targetY2 < GameCanvas.height - margin) {
					targetY2 += step;
				} else {
					targetY2 += cornerStep;
				}
				if (targetY2 > GameCanvas.height) {
					targetY2 = GameCanvas.height;
				}
				moved = 1;
			} else if (targetX == GameCanvas.width && targetY2 > 0) {
				if (targetY2 <= GameCanvas.height - margin && targetY2 > margin) {
					targetY2 -= step;
				} else {
					targetY2 -= cornerStep;
				}
				if (targetY2 < 0) {
					targetY2 = 0;
				}
				moved = 1;
			} else if (targetY2 == 0 && targetX > 0) {
				if (targetX <= GameCanvas.width - margin && targetX > margin) {
					targetX -= step;
				} else {
					targetX -= cornerStep;
				}
				if (targetX < 0) {
					targetX = 0;
				}
				moved = 1;
			} else if (targetY2 == GameCanvas.height && targetX < GameCanvas.width) {
				if (targetX >= margin && targetX < GameCanvas.width - margin) {
					targetX += step;
				} else {
					targetX += cornerStep;
				}
				if (targetX > GameCanvas.width) {
					targetX = GameCanvas.width;
				}
				moved = 1;
			}
		} else if (direction == 1) {
			if (targetX == GameCanvas.width && targetY2 < GameCanvas.height) {
				if (targetY2 >= margin && targetY2 < GameCanvas.height - margin) {
					targetY2 += step;
				} else {
					targetY2 += cornerStep;
				}
				if (targetY2 > GameCanvas.height) {
					targetY2 = GameCanvas.height;
				}
				moved = 1;
			} else if (targetX == 0 && targetY2 > 0) {
				if (targetY2 <= GameCanvas.height - margin && targetY2 > margin) {
					targetY2 -= step;
				} else {
					targetY2 -= cornerStep;
				}
				if (targetY2 < 0) {
					targetY2 = 0;
				}
				moved = 1;
			} else if (targetY2 == GameCanvas.height && targetX > 0) {
				if (targetX <= GameCanvas.width - margin && targetX > margin) {
					targetX -= step;
				} else {
					targetX -= cornerStep;
				}
				if (targetX < 0) {
					targetX = 0;
				}
				moved = 1;
			} else if (targetY2 == 0 && targetX < GameCanvas.width) {
				if (targetX >= margin && targetX < GameCanvas.width - margin) {
					targetX += step;
				} else {
					targetX += cornerStep;
				}
				if (targetX > GameCanvas.width) {
					targetX = GameCanvas.width;
				}
				moved = 1;
			}
		}
		// scroll() moves the world by centre minus target, which carries the head towards the
		// target.
		if (moved != 0) {
			offsetX = centerX - targetX;
			offsetY = centerY - targetY2;
		}
	}

	private void setTarget(int targetX, int targetY2) {
		// Sets the player's target, clamped to the screen, and the offsets scroll() steers by.
		this.targetX = targetX;
		this.targetY2 = targetY2;
		if (this.targetX < 0) {
			this.targetX = 0;
		} else if (this.targetX > GameCanvas.width) {
			this.targetX = GameCanvas.width;
		}
		if (this.targetY2 < 0) {
			this.targetY2 = 0;
		} else if (this.targetY2 > GameCanvas.height) {
			this.targetY2 = GameCanvas.height;
		}
		offsetX = centerX - this.targetX;
		offsetY = centerY - this.targetY2;
	}

	// A coordinate of -1 leaves that axis unchanged
	private void setEnemyTarget(int index, int x, int y) {
		// deltaX and deltaY are measured from the screen centre, not from the head, so the snake
		// moves parallel to the line from the centre to its target.
		if (x != -1) {
			groupTargetXs[index] = x;
			if (groupTargetXs[index] < 0) {
				groupTargetXs[index] = 0;
			} else if (groupTargetXs[index] > GameCanvas.width) {
				groupTargetXs[index] = GameCanvas.width;
			}
			deltaX[index] = groupTargetXs[index] - centerX;
		}
		if (y != -1) {
			costTable[index] = y;
			if (costTable[index] < 0) {
				costTable[index] = 0;
			} else if (costTable[index] > GameCanvas.height) {
				costTable[index] = GameCanvas.height;
			}
			deltaY[index] = costTable[index] - centerY;
		}
	}

	private void updatePlayerBoost(long delta) {
		// While boosting (chasing), the outline blinks every 100 ms and a tail segment drops every
		// 250 ms; at 11 segments or fewer the boost stops. Otherwise boostCooldown runs down.
		if (playerDead) {
			return;
		}
		if (!chasing) {
			if (boostCooldown > 0) {
				boostCooldown = (int) (boostCooldown - delta);
				if (boostCooldown < 0) {
					boostCooldown = 0;
					return;
				}
			}
		} else {
			if (segmentCount <= 11) {
				chasing = false;
				return;
			}
			blinkTimer = (int) (blinkTimer + delta);
			if (blinkTimer >= 100) {
				blinkTimer = 0;
				effectActive = !effectActive;
			}
			shrinkTimer = (int) (shrinkTimer + delta);
			if (shrinkTimer >= 250) {
				shrinkTimer = 0;
				shrinkPlayer();
			}
		}
	}

	// Boosting costs the player its last segment, which is dropped as food
	private void shrinkPlayer() {
		// The tail goes into the first free food slot, with the player's skin as frame and a size
		// from randomStepLength; with no free slot nothing is dropped. Reaching 11 segments ends
		// the boost.
		if (segmentCount > 11) {
			for (int food = 0; food < 200; food++) {
				if (!blockActive[food]) {
					placeFood(food, SaveData.levelIndex, segments[segmentCount - 1].getCenterX(),
							segments[segmentCount - 1].getCenterY(), randomStepLength(segmentCount), false);
					segmentCount--;
					if (segmentCount <= 11) {
						segmentCount = 11;
						chasing = false;
						effectActive = false;
						boostCooldown = 0;
						blinkTimer = 0;
						return;
					}
					return;
				}
			}
			return;
		}
	}

	private void updateEnemyBoost(long delta) {
		// Each living AI snake alternates between waiting and boosting. The wait is 625 ms plus
		// nextIndex(5000) after a spawn, and 2500 ms plus nextIndex(5000) later. The boost lasts
		// 500 ms plus nextIndex(2000), blinking every 100 ms and dropping the tail as food every
		// 250 ms, until its timer ends or the snake is down to 11 nodes.
		for (int enemy = 0; enemy < 3; enemy++) {
			if (!columnLocked[enemy]) {
				if (!enemyBoosting[enemy]) {
					if (enemyBoostTimers[enemy] > 0) {
						enemyBoostTimers[enemy] = (int) (enemyBoostTimers[enemy] - delta);
						if (enemyBoostTimers[enemy] < 0) {
							enemyBoostTimers[enemy] = 0;
						}
						if (enemyBoostTimers[enemy] == 0) {
							int boosting = 0;
							for (int other = 0; other < 3; other++) {
								if (enemyBoosting[other]) {
									boosting++;
								}
							}
							if (boosting < 3) {
								enemyBoostTimers[enemy] = 500 + RandomUtil.nextIndex(2000);
								enemyBoosting[enemy] = true;
							} else {
								enemyBoostTimers[enemy] = 2500 + RandomUtil.nextIndex(5000);
							}
						}
					}
				} else {
					if (enemyBoostTimers[enemy] > 0) {
						enemyBoostTimers[enemy] = (int) (enemyBoostTimers[enemy] - delta);
						if (enemyBoostTimers[enemy] < 0) {
							enemyBoostTimers[enemy] = 0;
						}
						if (enemyBoostTimers[enemy] == 0) {
							enemyBoosting[enemy] = false;
							enemyBlink[enemy] = false;
							enemyBoostTimers[enemy] = 2500 + RandomUtil.nextIndex(5000);
							enemyBlinkTimers[enemy] = 0;
							continue;
						}
					}
					enemyBlinkTimers[enemy] = (int) (enemyBlinkTimers[enemy] + delta);
					if (enemyBlinkTimers[enemy] >= 100) {
						enemyBlinkTimers[enemy] = 0;
						enemyBlink[enemy] = !enemyBlink[enemy];
					}
					enemyShrinkTimers[enemy] = (int) (enemyShrinkTimers[enemy] + delta);
					if (enemyShrinkTimers[enemy] >= 250) {
						enemyShrinkTimers[enemy] = 0;
						if (columnFill[enemy] > 11) {
							for (int food = 0; food < 200; food++) {
								if (!blockActive[food]) {
									placeFood(food, enemyTypes[enemy],
											chainNodes[enemy][columnFill[enemy] - 1].getCenterX(),
											chainNodes[enemy][columnFill[enemy] - 1].getCenterY(),
											randomStepLength(columnFill[enemy]), false);
									columnFill[enemy]--;
									if (columnFill[enemy] <= 11) {
										columnFill[enemy] = 11;
										enemyBoosting[enemy] = false;
										enemyBlink[enemy] = false;
										enemyBoostTimers[enemy] = 2500 + RandomUtil.nextIndex(5000);
										enemyBlinkTimers[enemy] = 0;
									}
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	private void checkSnakeCollisions() {
		// Snake against snake, by approxDistance between centres against the half widths plus an
		// eighth of the player's width. The player's neck touching an AI body (node 2 on, on
		// screen) kills the player. An AI's node 1 touching the player's body or another AI body
		// kills that AI. The tests against the player stop once it is dead.
		int tolerance = segments[1].width >> 3;
		// Player's head against the enemies' bodies
		if (!playerDead) {
			for (int enemy = 0; enemy < 3; enemy++) {
				if (!columnLocked[enemy]) {
					for (int segment = 2; segment < columnFill[enemy]; segment++) {
						if (chainNodes[enemy][segment].getRight() >= 0 && chainNodes[enemy][segment].x <= GameCanvas.width
								&& chainNodes[enemy][segment].getBottom() >= 0
								&& chainNodes[enemy][segment].y <= GameCanvas.height
								&& approxDistance(segments[1].getCenterX(), segments[1].getCenterY(),
										chainNodes[enemy][segment].getCenterX(), chainNodes[enemy][segment].getCenterY())
										<= (segments[1].width >> 1) + (chainNodes[enemy][segment].width >> 1) + tolerance) {
							// The player dies: the boost stops, 150 ms of death follow, food off
							// screen is freed, and the body becomes food.
							GameScreen screen = this;
							if (!playerDead) {
								screen.playerDead = true;
								if (screen.chasing) {
									screen.chasing = false;
									screen.effectActive = false;
									screen.blinkTimer = 0;
								}
								screen.deathTimer2 = 150;
								// Food outside the screen disappears
								for (int food = 0; food < 200; food++) {
									if (screen.blockActive[food] && (screen.items[food].getRight() < 0
											|| screen.items[food].x > GameCanvas.width
											|| screen.items[food].getBottom() < 0
											|| screen.items[food].y > GameCanvas.height)) {
										screen.blockActive[food] = false;
									}
								}
								// The dead body is turned into food, spaced out along its length
								int spacing = screen.segmentSize >> 1;
								// A segment becomes food when three were skipped since the last
								// one or when nextIndex(2) returns 0. It must also lie at least
								// half a segment from the last food on both axes, inside the field
								// and on screen.
								int skipped = 3;
								int lastX = -1000000;
								int lastY = -1000000;
								for (int part = 1; part < screen.segmentCount; part++) {
									if ((skipped >= 3 || RandomUtil.nextIndex(2) == 0)
											&& Math.abs(lastX - screen.segments[part].getCenterX()) >= spacing
											&& Math.abs(lastY - screen.segments[part].getCenterY()) >= spacing
											&& Math.abs(screen.centerX - screen.cameraX * screen.scaleX
													- screen.segments[part].getCenterX()) < screen.areaWidth >> 1
											&& Math.abs(screen.centerY - screen.cameraY * screen.scaleY
													- screen.segments[part].getCenterY()) < screen.areaHeight >> 1
											&& screen.segments[part].getRight() >= 0
											&& screen.segments[part].x <= GameCanvas.width
											&& screen.segments[part].getBottom() >= 0
											&& screen.segments[part].y <= GameCanvas.height) {
										for (int food = 0; food < 200; food++) {
											if (!screen.blockActive[food]) {
												skipped = 0;
												lastX = screen.segments[part].getCenterX();
												lastY = screen.segments[part].getCenterY();
												screen.placeFood(food, SaveData.levelIndex,
														screen.segments[part].getCenterX(),
														screen.segments[part].getCenterY(),
														randomStepLength(screen.segmentCount), true);
												break;
											}
										}
									} else {
										skipped++;
									}
								}
							}
							// Setting enemy to 3 ends the outer loop too, so the player dies once.
							enemy = 3;
							break;
						}
					}
				}
			}
		}
		// Enemies' heads against the player's body
		if (!playerDead) {
			for (int enemy = 0; enemy < 3; enemy++) {
				if (!columnLocked[enemy]) {
					for (int segment = 2; segment < segmentCount; segment++) {
						if (approxDistance(chainNodes[enemy][1].getCenterX(), chainNodes[enemy][1].getCenterY(),
								segments[segment].getCenterX(), segments[segment].getCenterY())
								<= (chainNodes[enemy][1].width >> 1) + (segments[segment].width >> 1) + tolerance) {
							// An AI head touching the player's body kills that AI, not the player.
							spawnWave(enemy);
							break;
						}
					}
				}
			}
		}
		// Enemies' heads against each other's bodies
		for (int enemy = 0; enemy < 3; enemy++) {
			if (!columnLocked[enemy]) {
				for (int other = 0; other < 3; other++) {
					if (other != enemy && !columnLocked[other]) {
						for (int segment = 2; segment < columnFill[other]; segment++) {
							if (approxDistance(chainNodes[enemy][1].getCenterX(), chainNodes[enemy][1].getCenterY(),
									chainNodes[other][segment].getCenterX(), chainNodes[other][segment].getCenterY())
									<= (chainNodes[enemy][1].width >> 1) + (chainNodes[other][segment].width >> 1)
											+ tolerance) {
								spawnWave(enemy);
								other = 3;
								break;
							}
						}
					}
				}
			}
		}
	}

    private void scroll(boolean skipFirst) {
        // Moves the world one frame against the player's heading. The step is the offset vector
        // scaled to about 2 to the power dir pixels (enemySegments, one less in the shop), plus
        // about three quarters more while boosting. The background, body segments from 1 and, in
        // play, the AI snakes, active food and the bonus move by it; the head stays at the centre.
        // While dying the camera stands still.
        int dir = this.enemySegments;
        if (skipFirst) {
            dir--;
        }

        if (this.dying) {
            if (this.cameraX != 0) {
                this.cameraX = 0;
            }

            if (this.cameraY != 0) {
                this.cameraY = 0;
            }
            return;
        }

        int spX1 = centerX + this.offsetX;
        int spX2 = centerY + this.offsetY;
        int XOffset = this.offsetX;
        int YOffset = this.offsetY;

        int destX = 0;
        int destY = 0;
        // With the target 120 pixels straight left, offsetX and dist are both 120, so destX = (120
        // << 5) / 120 = 32.
        int dist = approxDistance(centerX, centerY, spX1, spX2);
        if (centerX != spX1 || centerY != spX2) {
            destX = (XOffset << dir) / dist;
            destY = (YOffset << dir) / dist;
        }

        // while chasing, an extra step is added in each direction
        if (!skipFirst && chasing) {
            // A step of 32 becomes 32 + (32 - 8) = 56.
            int ax1 = 0;
            if (destX >= 4 || destX <= -4) {
                ax1 = destX >> 2;
                if (skipFirst) {
                    if (destX < 0) {
                        if (ax1 < -1) {
                            ax1++;
                        }
                    } else if (destX > 0 && ax1 > 1) {
                        ax1--;
                    }
                }
            }
            int stepX = destX - ax1;
            if (stepX == 0) {
                if (destX < 0) {
                    stepX = -1;
                } else if (destX > 0) {
                    stepX = 1;
                }
            }
            destX += stepX;

            int ay = 0;
            if (destY >= 4 || destY <= -4) {
                ay = destY >> 2;
                if (skipFirst) {
                    if (destY < 0) {
                        if (ay < -1) {
                            ay++;
                        }
                    } else if (destY > 0 && ay > 1) {
                        ay--;
                    }
                }
            }
            int stepY = destY - ay;
            if (stepY == 0) {
                if (destY < 0) {
                    stepY = -1;
                } else if (destY > 0) {
                    stepY = 1;
                }
            }
            destY += stepY;
        }

        // The background offset is kept within one tile either way, which is all the tiling in
        // paint needs.
        this.bgScrollX += destX;
        this.bgScrollY += destY;
        if (this.bgScrollX > cursorImage.getWidth()) { //pozadie
            this.bgScrollX -= cursorImage.getWidth();
        } else if (this.bgScrollX < -cursorImage.getWidth()) {
            this.bgScrollX += cursorImage.getWidth();
        }

        if (this.bgScrollY > cursorImage.getHeight()) {
            this.bgScrollY -= cursorImage.getHeight();
        } else if (this.bgScrollY < -cursorImage.getHeight()) {
            this.bgScrollY += cursorImage.getHeight();
        }

        this.cameraX = destX;
        this.cameraY = destY;

        int i;
        // scroll the body segments
        for (i = 1; i < this.segmentCount; i++) {
            this.segments[i].x += this.cameraX;
            this.segments[i].y += this.cameraY;
        }

        if (!skipFirst) {
            for (int j = 0; j < 3; j++) {
                // scroll the chains
                for (i = 0; i < this.columnFill[j]; i++) {
                    this.chainNodes[j][i].x += this.cameraX;
                    this.chainNodes[j][i].y += this.cameraY;
                }
            }

            // bonusy
            for (i = 0; i < 200; i++) {
                if (this.blockActive[i]) {
                    this.items[i].x += this.cameraX;
                    this.items[i].y += this.cameraY;
                }
            }

            this.cursorRect.x += this.cameraX;
            this.cursorRect.y += this.cameraY;
        }
    }

    // approximate distance between two points without a square root
    private static int approxDistance(int px, int py, int qx, int qy) {
        // The larger difference plus half the smaller, which is not below the true distance: (30,
        // 40) gives 30 + 40 - 15 = 55 against a true 50.
        int dx = qx - px;
        if (dx < 0)
            dx = -dx;
        int dy = qy - py;
        if (dy < 0)
            dy = -dy;

        if (dx > dy)
            return dx + dy - (dy >> 1);
        else
            return dx + dy - (dx >> 1);
    }

    private void updateTrail(long deltaTime, boolean tmpExit) {
        // Moves the player's body one frame. While dying it only counts the death down, then sets
        // gameOver and the 500 ms pause before the results. In the shop (tmpExit) each segment
        // moves onto its predecessor's centre. In play each takes its predecessor's old corner,
        // then half the way to its centre, while the grown tail counted by bossPhase holds still.
        int i;
        if (this.dying) {
            if (this.deathTimer2 > 0) {
                this.deathTimer2 -= deltaTime;
                if (this.deathTimer2 <= 0) {
                    this.menuIndex = 500;
                    this.gameOver = true;
                }
            }
            return;
        }

        if (tmpExit) {
            for (i = this.segmentCount - 1; i >= 1; i--) {
                if (i < this.segmentCount - this.bossPhase) {
                    this.segments[i].x += this.segments[i - 1].getCenterX() - this.segments[i].getCenterX();
                    this.segments[i].y += this.segments[i - 1].getCenterY() - this.segments[i].getCenterY();
                }
            }
            return;
        }

        for (i = this.segmentCount - 1; i >= 1; i--) {
            if (i < this.segmentCount - this.bossPhase) {
                this.segments[i].x = this.segments[i - 1].x;
                this.segments[i].y = this.segments[i - 1].y;
            } else {
                this.bossPhase--;
                if (this.bossPhase < 0) {
                    this.bossPhase = 0;
                }
            }
        }

        for (i = this.segmentCount - 1; i >= 1; i--) {
            if (i < this.segmentCount - this.bossPhase) {
                this.segments[i].x += ((this.segments[i - 1].getCenterX() - this.segments[i].getCenterX())) >> 1;
                this.segments[i].y += ((this.segments[i - 1].getCenterY() - this.segments[i].getCenterY())) >> 1;
            }
        }
    }


    private void updateNodeSize(int column) {
        // Sets an AI snake's speed shift from its length against the player's: 5 at equal length,
        // 5 less the difference over 10 (at least 0) when shorter, 5 plus the difference over 15
        // when longer. The node size changes by an eighth of segmentSize per step of shift from
        // moveStep, at least 2. 40 nodes longer gives shift 7 and, with segmentSize 15, size 17.
        if (this.bossHealth == 0) {
            this.bossHealth = 10;
        }

        int oldSpeed = this.enemySegmentCounts[column];
        int learningHackSpeed;
        if (this.columnFill[column] == this.segmentCount) {
            this.enemySegmentCounts[column] = 5;
        } else if (this.columnFill[column] < this.segmentCount) {
            learningHackSpeed = (this.segmentCount - this.columnFill[column]) / this.bossHealth;
            this.enemySegmentCounts[column] = 5 - learningHackSpeed >= 0 ? 5 - learningHackSpeed : 0;
        } else if (this.columnFill[column] > this.segmentCount) {
            learningHackSpeed = (this.columnFill[column] - this.segmentCount) / (this.bossHealth + (this.bossHealth >> 1));
            this.enemySegmentCounts[column] = 5 + learningHackSpeed;
        }

        int shrinkStep;

        if ((shrinkStep = this.segmentSize / 8) < 1) {
            shrinkStep = 1;
        }

        int growStep;
        if ((growStep = this.segmentSize / 8) < 1) {
            growStep = 1;
        }

        int nodeSize = 0;
        if (this.enemySegmentCounts[column] == this.moveStep) {
            nodeSize = this.segmentSize;
        } else if (this.enemySegmentCounts[column] < this.moveStep) {
            nodeSize = this.segmentSize - (this.moveStep - this.enemySegmentCounts[column]) * shrinkStep;
        } else if (this.enemySegmentCounts[column] > this.moveStep) {
            nodeSize = this.segmentSize + (this.enemySegmentCounts[column] - this.moveStep) * growStep;
        }

        if (nodeSize < 2) {
            nodeSize = 2;
        }

        int j;
        int imgCx;
        int imgCy;

        // A changed shift resizes every node about its centre. Otherwise only nodes whose size
        // differs from node 0 are fixed.
        if (this.enemySegmentCounts[column] != oldSpeed) {
            this.attackTable[column] = nodeSize;

            for (j = 0; j < this.columnFill[column]; j++) {
                imgCx = this.chainNodes[column][j].getCenterX();
                imgCy = this.chainNodes[column][j].getCenterY();
                this.chainNodes[column][j].x = imgCx - (nodeSize >> 1);
                this.chainNodes[column][j].y = imgCy - (nodeSize >> 1);
                this.chainNodes[column][j].width = nodeSize;
                this.chainNodes[column][j].height = nodeSize;
            }

        } else {
            for (j = 0; j < this.columnFill[column]; j++) {
                if (this.chainNodes[column][j].width != this.chainNodes[column][0].width
                        || this.chainNodes[column][j].height != this.chainNodes[column][0].height) {
                    imgCx = this.chainNodes[column][j].getCenterX();
                    imgCy = this.chainNodes[column][j].getCenterY();
                    this.chainNodes[column][j].x = imgCx - (nodeSize >> 1);
                    this.chainNodes[column][j].y = imgCy - (nodeSize >> 1);
                    this.chainNodes[column][j].width = nodeSize;
                    this.chainNodes[column][j].height = nodeSize;
                }
            }
        }
    }

    /*
     * angles are in radians, 6.28 = 2pi = 360 degrees;
     * sin and cos return values scaled by 1000
     * */
    private void updateSightRays(boolean x1) {
        // Places the player's eyes: a point just ahead of the neck towards the target, then a
        // quarter segment to each side at right angles. In the shop (x1) the target height is
        // taken as mid-screen. While dying the eyes stay where they were.
        if (this.dying) {
            return;
        } else {
            int xA = this.targetX;
            int yA = this.targetY2;
            if (x1) {
                yA = GameCanvas.height >> 1;
            }

            int cosA = this.segments[1].getCenterX();
            int sinA = this.segments[1].getCenterY();
            int rayStart;
            if ((rayStart = this.segmentSize / 6 - 1) < 1) {
                rayStart = 1;
            }
            double arctan = FixedMath.atan2(yA - sinA, xA - cosA);
            double arctanLeft = arctan - 1.57D;
            double arctanRight = arctan + 1.57D;
            if (arctanLeft < -6.28D) {
                arctanLeft += 6.28D;
            } else if (arctanLeft > 6.28D) {
                arctanLeft -= 6.28D;
            }
            if (arctanRight < -6.28D) {
                arctanRight += 6.28D;
            } else if (arctanRight > 6.28D) {
                arctanRight -= 6.28D;
            }
            cosA += FixedMath.cos(arctan) * rayStart / 1000;
            sinA += FixedMath.sin(arctan) * rayStart / 1000;
            rayStart = this.segmentSize >> 2;
            if (this.segmentSize % 2 != 0) {
                rayStart++;
            }
            this.markerOneX = cosA + FixedMath.cos(arctanLeft) * rayStart / 1000;
            this.loadCount = sinA + FixedMath.sin(arctanLeft) * rayStart / 1000;
            this.markerTwoX = cosA + FixedMath.cos(arctanRight) * rayStart / 1000;
            this.errorCount = sinA + FixedMath.sin(arctanRight) * rayStart / 1000;
            // Small screens nudge one eye a pixel when heading nearly straight down or up.
            if (GameCanvas.width < 240 || GameCanvas.height < 287) {
                if (arctan > 1.47D && arctan < 1.67D) {
                    this.markerTwoX++;
                } else if (arctan > -1.67D && arctan < -1.47D) {
                    ++this.markerOneX;
                }
            }
            this.eyeLeftX = this.markerOneX;
            this.eyeLeftY = this.loadCount;
            this.eyeRightX = this.markerTwoX;
            this.eyeRightY = this.errorCount;
            this.headSize = this.segmentSize;
        }
    }


    private int getDirectionIndex(int rectIndex, int groupID, int entityID) {
        // Classifies where a point lies from AI snake rectIndex's node 0: a player segment when
        // groupID is -1, else node entityID of snake groupID. Within an eighth of the height
        // vertically it is 0 (right) or 1 (left); within an eighth of the width horizontally, 2
        // (below) or 3 (above). Otherwise 4 is right and below, 5 right and above, 6 left and
        // below, 7 left and above.
        int x1 = chainNodes[rectIndex][0].getCenterX();
        int y1 = chainNodes[rectIndex][0].getCenterY();
        int x2;
        int y2;
        if (groupID == -1) {
            x2 = segments[entityID].getCenterX();
            y2 = segments[entityID].getCenterY();
        } else {
            x2 = chainNodes[groupID][entityID].getCenterX();
            y2 = chainNodes[groupID][entityID].getCenterY();
        }
        if (Math.abs(y1 - y2) <= GameCanvas.height >> 3) {
            if (x1 < x2) {
                return 0;
            } else {
                return 1;
            }
        } else if (Math.abs(x1 - x2) <= GameCanvas.width >> 3) {
            if (y1 < y2) {
                return 2;
            } else {
                return 3;
            }
        } else if (x1 < x2) {
            if (y1 < y2) {
                return 4;
            } else {
                return 5;
            }
        } else if (y1 < y2) {
            return 6;
        } else {
            return 7;
        }
    }

    private void updateMovement(long deltaTime) {
        // Moves the bonus pickup (cursorRect). When none is out, itemIndexA counts down and then
        // places one a quarter screen outside a random side. While out it moves a random distance
        // in one of 16 directions: 0-7 (right, up-right, up, up-left, left, down-left, down,
        // down-right) use divX1 and divY1, and 8-15 the same ring with divX2 and divY2. After it
        // is eaten, the next waits 2500 ms plus nextIndex(2500).
        int xA;
        int divX1;
        int divY1;
        int divX2;
        int divY2;
        if (!this.bonusActive) {
            this.itemIndexA = (int) (this.itemIndexA - deltaTime);
            if (this.itemIndexA <= 0) {
                if ((xA = RandomUtil.nextIndex(4)) == 0) {
                    this.cursorRect.x = (GameCanvas.width >> 1) - (foodSprite1.getWidth() >> 1);
                    this.cursorRect.y = -foodSprite1.getHeight() - (GameCanvas.height >> 2);
                } else if (xA == 1) {
                    this.cursorRect.x = GameCanvas.width + (GameCanvas.width >> 2);
                    this.cursorRect.y = (GameCanvas.height >> 1) - (foodSprite1.getHeight() >> 1);
                } else if (xA == 2) {
                    this.cursorRect.x = (GameCanvas.width >> 1) - (foodSprite1.getWidth() >> 1);
                    this.cursorRect.y = GameCanvas.height + (GameCanvas.height >> 2);
                } else if (xA == 3) {
                    this.cursorRect.x = -foodSprite1.getWidth() - (GameCanvas.width >> 2);
                    this.cursorRect.y = (GameCanvas.height >> 1) - (foodSprite1.getHeight() >> 1);
                }

                this.cursorMoveCounter = -1;
                this.animFrame = RandomUtil.nextIndex(9);
                this.bonusTaken = false;
                this.bonusActive = true;
                return;
            }
        } else {
            int speed = this.enemySegments * 3;
            if (this.bonusActive && !this.bonusTaken) {
                // A stored direction is taken once more and then cleared, so the else branch
                // chooses again on the next frame.
                if (this.cursorMoveCounter != -1 && mainWhile > 0) {
                    divX1 = 1 + RandomUtil.nextIndex(speed);
                    divY1 = 1 + RandomUtil.nextIndex(speed);
                    divX2 = (speed >> 1) - 1 + RandomUtil.nextIndex(speed - (speed >> 2));
                    divY2 = (speed >> 1) - 1 + RandomUtil.nextIndex(speed - (speed >> 2));
                    if (this.cursorMoveCounter == 0) {
                        this.cursorRect.x += divX1;
                    } else if (this.cursorMoveCounter == 1) {
                        this.cursorRect.x += divX1;
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 2) {
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 3) {
                        this.cursorRect.x -= divX1;
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 4) {
                        this.cursorRect.x -= divX1;
                    } else if (this.cursorMoveCounter == 5) {
                        this.cursorRect.x -= divX1;
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 6) {
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 7) {
                        this.cursorRect.x += divX1;
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 8) {
                        this.cursorRect.x += divX2;
                    } else if (this.cursorMoveCounter == 9) {
                        this.cursorRect.x += divX2;
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 10) {
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 11) {
                        this.cursorRect.x -= divX2;
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 12) {
                        this.cursorRect.x -= divX2;
                    } else if (this.cursorMoveCounter == 13) {
                        this.cursorRect.x -= divX2;
                        this.cursorRect.y += divY2;
                    } else if (this.cursorMoveCounter == 14) {
                        this.cursorRect.y += divY2;
                    } else if (this.cursorMoveCounter == 15) {
                        this.cursorRect.x += divX2;
                        this.cursorRect.y += divY2;
                    }

                    this.cursorMoveCounter = -1;
                    mainWhile--;
                    if (mainWhile < 0) {
                        mainWhile = 0;
                    }
                } else {
                    // Near the centre means within 9/32 of the screen on both axes: 67 by 90
                    // pixels on 240x320. pickTurn then sends the bonus outwards.
                    boolean nearCenter = false;
                    if (Math.abs(this.cursorRect.getCenterX() - centerX) < (GameCanvas.width >> 2) + (GameCanvas.width >> 5)
                            && Math.abs(this.cursorRect.getCenterY() - centerY) < (GameCanvas.height >> 2) + (GameCanvas.height >> 5)) {
                        nearCenter = true;
                    }

                    if (nearCenter) {
                        if (this.cursorRect.getCenterX() > GameCanvas.width >> 1 && Math.abs(this.cursorRect.getCenterY() - (GameCanvas.height >> 1)) < GameCanvas.height >> 2) {
                            this.cursorMoveCounter = this.pickTurn(0, lastDirection);
                        } else if (Math.abs(this.cursorRect.getCenterX() - (GameCanvas.width >> 1)) < GameCanvas.width >> 2 && this.cursorRect.getCenterY() < GameCanvas.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(1, lastDirection);
                        } else if (this.cursorRect.getCenterX() < GameCanvas.width >> 1 && Math.abs(this.cursorRect.getCenterY() - (GameCanvas.height >> 1)) < GameCanvas.height >> 2) {
                            this.cursorMoveCounter = this.pickTurn(2, lastDirection);
                        } else if (Math.abs(this.cursorRect.getCenterX() - (GameCanvas.width >> 1)) < GameCanvas.width >> 2 && this.cursorRect.getCenterY() > GameCanvas.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(3, lastDirection);
                        } else if (this.cursorRect.getCenterX() > GameCanvas.width >> 1 && this.cursorRect.getCenterY() < GameCanvas.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(4, lastDirection);
                        } else if (this.cursorRect.getCenterX() < GameCanvas.width >> 1 && this.cursorRect.getCenterY() < GameCanvas.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(5, lastDirection);
                        } else if (this.cursorRect.getCenterX() < GameCanvas.width >> 1 && this.cursorRect.getCenterY() > GameCanvas.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(6, lastDirection);
                        } else if (this.cursorRect.getCenterX() > GameCanvas.width >> 1 && this.cursorRect.getCenterY() > GameCanvas.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(7, lastDirection);
                        }
                    } else {
                        // Away from the centre the bonus drifts: its last direction, folded to
                        // 0-7, turns one step either way on nextIndex(2).
                        if ((xA = lastDirection) >= 8) {
                            xA -= 8;
                        }

                        if (RandomUtil.nextIndex(2) == 0) {
                            if ((xA = xA - 1) < 0) {
                                xA += 8;
                            }
                        } else if ((xA = xA + 1) >= 8) {
                            xA -= 8;
                        }

                        this.cursorMoveCounter = xA;
                    }

                    lastDirection = this.cursorMoveCounter;
                    divX1 = 1 + RandomUtil.nextIndex(speed);
                    divY1 = 1 + RandomUtil.nextIndex(speed);
                    divX2 = (speed >> 1) - 1 + RandomUtil.nextIndex(speed - (speed >> 2));
                    divY2 = (speed >> 1) - 1 + RandomUtil.nextIndex(speed - (speed >> 2));
                    if (this.cursorMoveCounter == 0) {
                        this.cursorRect.x += divX1;
                    } else if (this.cursorMoveCounter == 1) {
                        this.cursorRect.x += divX1;
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 2) {
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 3) {
                        this.cursorRect.x -= divX1;
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 4) {
                        this.cursorRect.x -= divX1;
                    } else if (this.cursorMoveCounter == 5) {
                        this.cursorRect.x -= divX1;
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 6) {
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 7) {
                        this.cursorRect.x += divX1;
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 8) {
                        this.cursorRect.x += divX2;
                    } else if (this.cursorMoveCounter == 9) {
                        this.cursorRect.x += divX2;
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 10) {
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 11) {
                        this.cursorRect.x -= divX2;
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 12) {
                        this.cursorRect.x -= divX2;
                    } else if (this.cursorMoveCounter == 13) {
                        this.cursorRect.x -= divX2;
                        this.cursorRect.y += divY2;
                    } else if (this.cursorMoveCounter == 14) {
                        this.cursorRect.y += divY2;
                    } else if (this.cursorMoveCounter == 15) {
                        this.cursorRect.x += divX2;
                        this.cursorRect.y += divY2;
                    }

                    mainWhile = 10;
                }

                // A centre past an edge is pushed back in by half the speed plus nextIndex(speed).
                if (this.cursorRect.getCenterX() < 0) {
                    this.cursorRect.x += (speed >> 1) + RandomUtil.nextIndex(speed);
                } else if (this.cursorRect.getCenterX() > GameCanvas.width) {
                    this.cursorRect.x -= (speed >> 1) + RandomUtil.nextIndex(speed);
                }

                if (this.cursorRect.getCenterY() < 0) {
                    this.cursorRect.y += (speed >> 1) + RandomUtil.nextIndex(speed);
                } else if (this.cursorRect.getCenterY() > GameCanvas.height) {
                    this.cursorRect.y -= (speed >> 1) + RandomUtil.nextIndex(speed);
                }
            }

            if (this.bonusActive && this.bonusTaken) {
                this.itemIndexA = 2500 + RandomUtil.nextIndex(2500);
                this.bonusActive = false;
            }
        }
    }

    // picks a new direction (8 to 15) for the given screen region (0 to 7)
    private int pickTurn(int predefined_int, int direction) {
        // Chooses a direction of the 8-15 ring leading away from the centre for the bonus's region
        // (0 right, 1 top, 2 left, 3 bottom, 4 top right, 5 top left, 6 bottom left, 7 bottom
        // right). Each region's five candidates fan across the outward half-circle. Which one is
        // taken depends on how lastDirection relates to the ring positions around direction, with
        // a random pick between two in some cases.
        int xA = direction;
        if (direction >= 8) {
            xA = direction - 8;
        }

        // xA0 to xA100000 are the ring positions 1 to 7 steps on from xA, wrapping within 0-7: xA
        // 6 gives 7, 0, 1 and so on.
        int xA0 = xA + 1;
        if (xA0 >= 8) {
            xA0 = xA - 7;
        }

        int xA1 = xA + 2;
        if (xA1 >= 8) {
            xA1 = xA - 6;
        }

        int xA10 = xA + 3;
        if (xA10 >= 8) {
            xA10 = xA - 5;
        }

        int xA100 = xA + 4;
        if (xA100 >= 8) {
            xA100 = xA - 4;
        }

        int xA1000 = xA + 5;
        if (xA1000 >= 8) {
            xA1000 = xA - 3;
        }

        int xA10000 = xA + 6;
        if (xA10000 >= 8) {
            xA10000 = xA - 2;
        }

        int xA100000 = xA + 7;
        if (xA100000 >= 8) {
            xA100000 = xA - 1;
        }

        int[] array;
        if (predefined_int == 0) {
            array = new int[]{2, 1, 0, 7, 6};
        } else if (predefined_int == 1) {
            array = new int[]{4, 3, 2, 1, 0};
        } else if (predefined_int == 2) {
            array = new int[]{6, 5, 4, 3, 2};
        } else if (predefined_int == 3) {
            array = new int[]{0, 7, 6, 5, 4};
        } else if (predefined_int == 4) {
            array = new int[]{3, 2, 1, 0, 7};
        } else if (predefined_int == 5) {
            array = new int[]{5, 4, 3, 2, 1};
        } else if (predefined_int == 6) {
            array = new int[]{7, 6, 5, 4, 3};
        } else {
            array = new int[]{1, 0, 7, 6, 5};
        }

        // compared against the stored direction as it is, not reduced below 8
        int retXX = 0;
        if (this.lastDirection == xA10) {
            retXX = array[0] + 8;
        } else if (this.lastDirection == xA1000) {
            retXX = array[4] + 8;
        } else if (this.lastDirection == xA1) {
            retXX = array[1] + 8;
        } else if (this.lastDirection == xA10000) {
            retXX = array[3] + 8;
        } else if (this.lastDirection == xA100) {
            if (RandomUtil.nextIndex(2) == 0) {
                retXX = array[0] + 8;
            } else {
                retXX = array[4] + 8;
            }
        } else if (this.lastDirection == xA0) {
            if (RandomUtil.nextIndex(2) == 0) {
                retXX = array[2] + 8;
            } else {
                retXX = array[0] + 8;
            }
        } else if (this.lastDirection == xA100000) {
            if (RandomUtil.nextIndex(2) == 0) {
                retXX = array[2] + 8;
            } else {
                retXX = array[4] + 8;
            }
        } else if (RandomUtil.nextIndex(2) == 0) {
            retXX = array[1] + 8;
        } else {
            retXX = array[3] + 8;
        }
        return retXX;
    }

    // step length grows with the chain length
    private static int randomStepLength(int length) {
        // The size of food dropped by a snake of this length: below 250, 1 plus nextIndex(2);
        // below 376, 2 plus it; below 439, 3 plus it.
        int retXX;
        if (length < 250) {
            retXX = 1 + RandomUtil.nextIndex(2);
        } else if (length < 376) {
            retXX = 2 + RandomUtil.nextIndex(2);
        } else if (length < 439) {
            retXX = 3 + RandomUtil.nextIndex(2);
        } else {
            retXX = 4; // from 439 on, no randomness anymore
        }
        return retXX;
    }

    // a spawn cycle
    private void spawnWave(int roadId) {
        // Kills AI snake roadId: it is locked, its alert ends, it respawns after 150 ms, food more
        // than two screens off is freed, and its body becomes food like the player's remains (with
        // nextIndex(3) in place of a coin flip). A snake longer than the player also gives a
        // kill-bonus point to the rank.
        if (!this.columnLocked[roadId]) {
            this.columnLocked[roadId] = true;

            if (this.enemyAlerted[roadId]) {
                this.enemyAlerted[roadId] = false;
                this.enemyVisible[roadId] = false;
                this.enemyBlinkTimers[roadId] = 0;
            }

            this.cooldowns[roadId] = 150;

            for (int i = 0; i < 200; i++) {
                if (this.blockActive[i] && (this.items[i].getRight() < -(GameCanvas.width << 1)
                        || this.items[i].x > GameCanvas.width * 3 || this.items[i].getBottom() < -(GameCanvas.height << 1)
                        || this.items[i].y > GameCanvas.height * 3)) {
                    this.blockActive[i] = false;
                }
            }

            int distanceAtLeast = this.attackTable[roadId] >> 1;
            int sinceLast = 3;
            int lastX = -1000000;
            int lastY = -1000000;

            for (int j = 1; j < this.columnFill[roadId]; j++) {

                if ((sinceLast >= 3 || RandomUtil.nextIndex(3) == 0)
                        && Math.abs(lastX - this.chainNodes[roadId][j].getCenterX()) >= distanceAtLeast
                        && Math.abs(lastY - this.chainNodes[roadId][j].getCenterY()) >= distanceAtLeast
                        && Math.abs(centerX - this.cameraX * this.scaleX - this.chainNodes[roadId][j].getCenterX()) < this.areaWidth >> 1
                        && Math.abs(centerY - this.cameraY * this.scaleY - this.chainNodes[roadId][j].getCenterY()) < this.areaHeight >> 1) {
                    for (int k = 0; k < 200; k++) {
                        if (!this.blockActive[k]) {
                            sinceLast = 0;
                            lastX = this.chainNodes[roadId][j].getCenterX();
                            lastY = this.chainNodes[roadId][j].getCenterY();
                            this.placeFood(k, this.enemyTypes[roadId], this.chainNodes[roadId][j].getCenterX(),
                                    this.chainNodes[roadId][j].getCenterY(), randomStepLength(this.columnFill[roadId]), true);
                            break;
                        }
                    }
                } else {
                    ++sinceLast;
                }
            }

            // One more kill-bonus point, first timed at 125 ms; tickTimer takes it off the rank.
            if (!this.dying && !this.gameOver) {
                if (this.columnFill[roadId] > this.segmentCount) {
                    this.alertTimer = 125;
                    this.alertCount++;
                }
            }
        }
    }

    private void stopChase() {
        // Drops held keys and ends a running boost without the shrink that the '*' key causes.
        KeyInput.reset();
        if (this.chasing) {
            this.chasing = false;
            this.effectActive = false;
            this.blinkTimer = 0;
        }
    }

    private void loadTexts() {
        // Switches to the language of the selected flag, reloads data file 0 and takes from it the
        // labels this screen draws. currentLevel is reset to 0 and used as the file index.
        ResourceManager.setLanguage(FixedMath.languages[FixedMath.selectedButton]);
        ResourceManager.loadDataFile(0);
        this.currentLevel = 0;
        this.titleText = ResourceManager.dataFiles[this.currentLevel].getText(7);
        ResourceManager.dataFiles[this.currentLevel].getText(10);
        ResourceManager.dataFiles[this.currentLevel].getText(8);
        StringBuffer sb = new StringBuffer();
        sb.append(ResourceManager.dataFiles[this.currentLevel].getText(9)).append(" ").append(ResourceManager.dataFiles[this.currentLevel]
                .getText(15));
        sb.toString();
        sb = new StringBuffer();
        sb.append(ResourceManager.dataFiles[this.currentLevel].getText(9)).append(" ").append(ResourceManager.dataFiles[this.currentLevel]
                .getText(16));
        sb.toString();
        ResourceManager.dataFiles[this.currentLevel].getText(20);
        ResourceManager.dataFiles[this.currentLevel].getText(13);
        this.labelPlay = ResourceManager.dataFiles[this.currentLevel].getText(21);
        this.labelOptions = ResourceManager.dataFiles[this.currentLevel].getText(23);
        this.labelExit = ResourceManager.dataFiles[this.currentLevel].getText(24);
        this.hintText = ResourceManager.dataFiles[this.currentLevel].getText(11);
        this.labelHelp = ResourceManager.dataFiles[this.currentLevel].getText(25);
        this.labelScore = ResourceManager.dataFiles[this.currentLevel].getText(26);
        this.cancelText = ResourceManager.dataFiles[this.currentLevel].getText(22);
        this.footerText = ResourceManager.dataFiles[this.currentLevel].getText(28);
        this.detailText = ResourceManager.dataFiles[this.currentLevel].getText(19);
    }

    private void prepareStateContent() {
        // Fills in what the new state shows: the dialog text of the sound (0/4), exit (1/3) and
        // quit (2/5) questions, the panel size for the options pages and the results, and the
        // credits text. lineCount stays 1 unless a text sets it.
        lineCount = 1;
        boolean showCredits = false;
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 4:
                        setDialogText(ResourceManager.dataFiles[0].getString(2));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 1:
                        panelRect.width = panelWidth;
                        panelRect.x = (GameCanvas.width >> 1) - (panelRect.width >> 1);
                        panelRect.height = panelHeight;
                        panelRect.y = panelY;
                        break;
                    case 2:
                        showCredits = true;
                        break;
                    case 3:
                        setDialogText(ResourceManager.dataFiles[0].getString(12));
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 1:
                        panelRect.width = resultPanelWidth;
                        panelRect.x = (GameCanvas.width >> 1) - (resultPanelWidth >> 1);
                        panelRect.height = resultPanelHeight;
                        panelRect.y = menuCenterY - (resultPanelHeight >> 1);
                        // The results panel is centred on menuCenterY. It moves down a digit line
                        // on large screens under 800 high and on small ones, and half a line from
                        // 240x320 up to 320x480.
                        if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
                            if (GameCanvas.height < 800) {
                                panelRect.y += digitFont.getHeight();
                            }
                            break;
                        }
                        if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
                            break;
                        }
                        if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
                            panelRect.y += digitFont.getHeight() >> 1;
                            break;
                        }
                        panelRect.y += digitFont.getHeight();
                        break;
                    case 3:
                        panelRect.width = panelWidth;
                        panelRect.x = (GameCanvas.width >> 1) - (panelRect.width >> 1);
                        panelRect.height = panelHeight;
                        panelRect.y = panelY;
                        break;
                    case 4:
                        showCredits = true;
                        break;
                    case 5:
                        setDialogText(ResourceManager.dataFiles[0].getString(14));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Credits: data strings 35 and 37, string 27 when not empty, blank lines for the logo,
        // then the MIDlet-Name property in capitals and string 17 with the MIDlet-Version
        // property.
        if (showCredits) {
            busy = true;
            String text = new StringBuffer().append(ResourceManager.dataFiles[0].getString(35)).append("\n\n\n")
                    .toString();
            String withAuthors = new StringBuffer().append(text).append(ResourceManager.dataFiles[0].getString(37))
                    .toString();
            if (ResourceManager.dataFiles[0].getString(27).compareTo("") != 0) {
                withAuthors = new StringBuffer().append(withAuthors).append("\n\n\n")
                        .append(ResourceManager.dataFiles[0].getString(27)).toString();
            }
            String padded = new StringBuffer().append(withAuthors).append("\n\n\n").toString();
            // leave empty lines where the logo is drawn
            int emptyLines = logoImage.getHeight() / font.getHeight() + 2;
            for (int line = 0; line < emptyLines; line++) {
                padded = new StringBuffer().append(padded).append("\n").toString();
            }
            String credits = new StringBuffer().append(padded)
                    .append(((MIDlet) SnakeMidlet.midlet).getAppProperty("MIDlet-Name").toUpperCase())
                    .append("\n").append(ResourceManager.dataFiles[0].getString(17)).append(" ")
                    .append(((MIDlet) SnakeMidlet.midlet).getAppProperty("MIDlet-Version").toUpperCase()).toString();
            panelRect.width = panelWidth;
            panelRect.x = (GameCanvas.width >> 1) - (panelRect.width >> 1);
            panelRect.height = panelHeight;
            panelRect.y = panelY;
            int wrapWidth = panelRect.width - (panelRect.width >> 3);
            if (constants == null) {
                constants = new TextBox(font);
            }
            constants.setText(credits, wrapWidth);
            lineCount = constants.getHeight() / font.getHeight();
            scrollOffset = 0;
            // How much taller the text is than the text area; negative when it fits.
            maxScroll = constants.getHeight() - textAreaHeight;
            busy = false;
        }
    }

    private void startLevelScroll(int direction) {
        // Starts a shop page slide: left (0) towards the previous skin when there is one, right
        // (1) towards the next up to skin 8. A slide already running ignores the key.
        if (!isCancelled && !isMovingRight) {
            if (direction == 0) {
                if (angleIndex > 0) {
                    dropTimer = 0;
                    isCancelled = false;
                    isMovingRight = true;
                    return;
                }
            } else if (direction == 1 && angleIndex < 8) {
                dropTimer = 0;
                isMovingRight = false;
                isCancelled = true;
            }
        }
    }

    private void updateLevelScreen(long delta) {
        // Moves the shop's preview snake. The target height floats between mid-screen plus and
        // minus half the range (three arrow heights plus a half, or plus two on small screens), by
        // about a tenth of the range a frame. The target x sits near the right edge. The snake
        // then steers, updates its eyes, follows with its body and scrolls.
        int base = this.arrowImage.getHeight() * 3;
        int range;
        if (GameCanvas.width >= 480 && GameCanvas.height >= 800) {
            range = base + (this.arrowImage.getHeight() >> 1);
        } else if (GameCanvas.width >= 360 && GameCanvas.height >= 640) {
            range = base + (this.arrowImage.getHeight() >> 1);
        } else if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
            range = base + (this.arrowImage.getHeight() >> 1);
        } else {
            range = base + (this.arrowImage.getHeight() << 1);
        }
        int step;
        if (GameCanvas.width >= 480 && GameCanvas.height >= 800) {
            step = (range >> 4) + (range >> 5);
        } else if (GameCanvas.width >= 360 && GameCanvas.height >= 640) {
            step = (range >> 4) + (range >> 5);
        } else if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
            step = (range >> 4) + (range >> 5);
        } else if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
            step = (range >> 3) - (range >> 5) - (range >> 6);
        } else {
            step = (range >> 3) - (range >> 5);
        }
        // floatY turns only after passing a limit, so it can overshoot by up to one step.
        int centerY = GameCanvas.height >> 1;
        if (floatDirection > 0) {
            int limit = centerY + (range >> 1);
            floatY += step;
            if (floatY >= limit) {
                floatDirection = -1;
            }
        } else if (floatDirection < 0) {
            int limit = centerY - (range >> 1);
            floatY -= step;
            if (floatY <= limit) {
                floatDirection = 1;
            }
        }
        int arrowX = GameCanvas.width;
        if (GameCanvas.width > GameCanvas.height) {
            arrowX = GameCanvas.width - (GameCanvas.width >> 2);
        } else if (GameCanvas.width == GameCanvas.height) {
            arrowX = GameCanvas.width - (GameCanvas.width >> 3);
        } else if (GameCanvas.width < 480 || GameCanvas.height < 640) {
            if (GameCanvas.width >= 360 && GameCanvas.height >= 640) {
                if (GameCanvas.width >= 640) {
                    arrowX = GameCanvas.width - (GameCanvas.width >> 2);
                } else if (GameCanvas.width > 360) {
                    arrowX = GameCanvas.width - (GameCanvas.width >> 4);
                }
            } else if (GameCanvas.width >= 320 && GameCanvas.height >= 400) {
                if (GameCanvas.width > 320) {
                    arrowX = GameCanvas.width - (GameCanvas.width >> 4);
                }
            } else if (GameCanvas.width >= 240 && GameCanvas.height >= 300) {
                if (GameCanvas.width > 240) {
                    arrowX = GameCanvas.width - (GameCanvas.width >> 4);
                }
            } else if (GameCanvas.width >= 320) {
                arrowX = GameCanvas.width - (GameCanvas.width >> 2);
            } else if (GameCanvas.width > 176) {
                arrowX = GameCanvas.width - (GameCanvas.width >> 4);
            }
        }
        setTarget(arrowX, floatY);
        updateSightRays(true);
        updateTrail(delta, true);
        scroll(true);
    }

    private void requestState(int state, int sub) {
        // Asks for a new state: records it, starts hiding the slides and marks changingState.
        // applyState runs once updateAnimations finds both slides hidden. Requests are dropped
        // until then.
        if (!changingState) {
            showMenu = true;
            pendingFrames = 1;
            // Leaving the start sequence for the menu restarts the bounce.
            if (screenState == 0 && state == 1) {
                resetBounce();
            }
            stateChangeRequested = false;
            this.nextState = state;
            this.nextSubState = sub;
            startHiding();
            changingState = true;
        }
    }

    private void applyState() {
        // Makes the requested state current. The first entry into the main menu from the start
        // sequence also lays out the menus: the main and pause menu buttons, the options and
        // credits panel with its text area and arrows, the dialog, the options grid and the sound
        // and credits buttons, and it applies the saved sound choice. Then the state's own setup
        // runs, and prepareStateContent.
        System.gc();
        if (screenState == 0 && nextState == 1 && nextSubState == 0) {
            if (!busy) {
                busy = true;
                System.gc();
                // The middle of the space between the header and the soft buttons, raised a little
                // on smaller screens.
                menuCenterY = topOffset + headerHeight
                        + ((GameCanvas.height - topOffset - headerHeight - arrowImage.getHeight() - bottomMargin) >> 1);
                if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
                    if (GameCanvas.height < 800) {
                        menuCenterY -= (arrowImage.getHeight() >> 1) - (arrowImage.getHeight() >> 3);
                    }
                } else if (GameCanvas.width < 360 || GameCanvas.height < 640) {
                    if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
                        menuCenterY -= arrowImage.getHeight() >> 2;
                    } else {
                        menuCenterY -= arrowImage.getHeight() >> 1;
                    }
                }
                int logoWidth = GameCanvas.width < GameCanvas.height ? GameCanvas.width / 3 : GameCanvas.height / 3;
                int logoHeight = bgSprite.getHeight() * 3;
                int width = arrowImage.getWidth();
                int height = arrowImage.getHeight();
                int logoX = (GameCanvas.width >> 1) - (logoWidth >> 1);
                int gap = height / 6;
                if (GameCanvas.width < 360 || GameCanvas.height < 640) {
                    gap = height >> 2;
                }
                int blockHeight = (height << 1) + gap;
                int logoY = menuCenterY - (blockHeight >> 1);
                menuRects = new Rect[2];
                menuRects[0] = new Rect(logoX, logoY, logoWidth, logoHeight);
                int buttonY = menuCenterY + (blockHeight >> 1) - height;
                if (GameCanvas.width >= 480 && GameCanvas.height >= 800) {
                    buttonY += height >> 1;
                } else if (GameCanvas.width < 480 || GameCanvas.height < 640) {
                    if (GameCanvas.width >= 360 && GameCanvas.height >= 640) {
                        buttonY += height >> 1;
                    } else if (GameCanvas.width == 240 && GameCanvas.height >= 400) {
                        buttonY += height >> 1;
                    }
                }
                int buttonX = (GameCanvas.width >> 1) - (width >> 1);
                menuRects[1] = new Rect(buttonX, buttonY, width, height);
                if (GameCanvas.width >= 480 && GameCanvas.height >= 800 || GameCanvas.width == 240 && GameCanvas.height >= 400) {
                    for (int k = 0; k < 2; k++) {
                        menuRects[k].y -= height >> 1;
                    }
                }
                int lineHeight = font.getHeight() > digitFont.getHeight() ? font.getHeight()
                        : digitFont.getHeight();
                menuLineHeight = lineHeight + (lineHeight >> 1);
                menuTextRects = new Rect[2];
                menuTextRects[0] = new Rect(menuRects[0].x, menuRects[0].y, menuRects[0].width, menuRects[0].height);
                menuTextRects[1] = new Rect(menuRects[1].x, menuRects[1].y, menuRects[1].width, menuRects[1].height);
                // The pause menu's buttons are the main menu's moved down a digit line, and a
                // quarter button more on 480x640 and on small screens.
                int textShift = digitFont.getHeight();
                for (int k = 0; k < 2; k++) {
                    menuTextRects[k].y += textShift;
                }
                if (GameCanvas.width == 480 && GameCanvas.height == 640) {
                    for (int k = 0; k < 2; k++) {
                        menuTextRects[k].y += height >> 2;
                    }
                } else if (GameCanvas.width < 240 || GameCanvas.height < 320) {
                    for (int k = 0; k < 2; k++) {
                        menuTextRects[k].y += height >> 2;
                    }
                }
                // The panel fills the height between the header and the soft buttons less half a
                // dialog height at each end. The text area is the panel less two arrow heights and
                // four gaps, centred in it.
                int halfDialog = dialogHeight >> 1;
                panelY = panelTopOffset + headerHeight + halfDialog;
                int panelBottom = arrowImage.getHeight() + bottomMargin + halfDialog;
                panelHeight = GameCanvas.height - panelY - panelBottom;
                int arrowGap = arrowSprite.getHeight();
                if (arrowGap < 1) {
                    arrowGap = 1;
                }
                textAreaHeight = panelHeight - (arrowSprite.getHeight() << 1) - (arrowGap << 2);
                textAreaY = panelY + (panelHeight >> 1) - (textAreaHeight >> 1);
                panelWidth = defaultPanelWidth;
                int arrowX = (GameCanvas.width >> 1) - (arrowSprite.getWidth() >> 1);
                int upArrowY = textAreaY - arrowSprite.getHeight() - arrowGap;
                arrowRects[0] = new Rect(arrowX, upArrowY, arrowSprite.getWidth(), arrowSprite.getHeight());
                int downArrowY = textAreaY + textAreaHeight + arrowGap;
                arrowRects[1] = new Rect(arrowX, downArrowY, arrowSprite.getWidth(), arrowSprite.getHeight());
                panelRect = new Rect((GameCanvas.width >> 1) - (panelWidth >> 1), panelY, panelWidth, panelHeight);
                // The two steps together centre the dialog on menuCenterY: y = C - h + h/4 + h/4.
                dialogRect.y = menuCenterY - dialogRect.height + (dialogRect.height >> 2);
                dialogRect.y += dialogRect.height >> 2;
                int rowGap = ballSprite.getHeight();
                int rowsHeight = (ballSprite.getHeight() << 1) + rowGap;
                int bottomButtonHeight = arrowImage.getHeight();
                int gridHeight = rowsHeight + bottomButtonHeight + rowGap;
                if (GameCanvas.width >= 480 && GameCanvas.height >= 800) {
                    gridHeight += rowGap >> 1;
                } else if (GameCanvas.width < 480 || GameCanvas.height < 640) {
                    if (GameCanvas.width >= 360 && GameCanvas.height >= 640) {
                        gridHeight += rowGap >> 1;
                    } else if (GameCanvas.width == 240 && GameCanvas.height >= 400) {
                        gridHeight += rowGap >> 1;
                    }
                }
                // The options grid: three flags a row, with gaps a quarter of the width the flags
                // leave. This overwrites the flag rectangles of step 0/1 in the shared FixedMath
                // array.
                int columnGap = (panelRect.width - ballSprite.getWidth() * 3) >> 2;
                int firstX = panelRect.getCenterX() - (ballSprite.getWidth() + (ballSprite.getWidth() >> 1))
                        - columnGap;
                int columnStep = ballSprite.getWidth() + columnGap;
                int rowY = panelRect.getCenterY() - (gridHeight >> 1);
                int index = 0;
                // two rows of three option buttons
                for (int row = 0; row < 2; row++) {
                    FixedMath.dotRects[index] = new Rect(firstX, rowY, ballSprite.getWidth(),
                            ballSprite.getHeight());
                    FixedMath.dotRects[index + 1] = new Rect(firstX + columnStep, rowY, ballSprite.getWidth(),
                            ballSprite.getHeight());
                    FixedMath.dotRects[index + 2] = new Rect(firstX + (columnStep << 1), rowY,
                            ballSprite.getWidth(), ballSprite.getHeight());
                    index += 3;
                    rowY += ballSprite.getHeight() + rowGap;
                }
                int bottomY = panelRect.getCenterY() + (gridHeight >> 1) - bottomButtonHeight;
                int offset = width - (width >> 2);
                // The sound and credits buttons sit three quarters of a button width either side
                // of the centre line.
                int[] buttonXs = {(GameCanvas.width >> 1) - width - offset, (GameCanvas.width >> 1) + offset};
                leftButtonRect = new Rect(buttonXs[0], bottomY, width, height);
                rightButtonRect = new Rect(buttonXs[1], bottomY, width, height);
                // The saved choice is applied again and, when on, the menu music starts.
                if (SaveData.musicEnabled) {
                    enableSound();
                    GameCanvas.sound.stopAll();
                    GameCanvas.sound.play(0, -1);
                } else {
                    disableSound();
                }
                totalCoins = SaveData.playTime;
                busy = false;
            }
        }
        screenState = nextState;
        subState = nextSubState;
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 2:
                        // The logo shows for 1500 ms.
                        delayTimer = 1500;
                        break;
                    case 3:
                        startAnimation(6);
                        break;
                    case 4:
                        loadGameValues();
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        startAnimation(2);
                        break;
                    case 1:
                        progress = savedProgress;
                        break;
                    case 4:
                        {
                            // Shop setup: the page starts at the skin in use with no slide, the
                            // buy button and side arrows are placed, and the long preview snake is
                            // built with its float starting at mid-screen.
                            angleIndex = SaveData.levelIndex;
                            attackPhase = 0;
                            attackTimer = GameCanvas.width >> 2;
                            dropTimer = 0;
                            isCancelled = false;
                            isMovingRight = false;
                            int playWidth = GameCanvas.width < GameCanvas.height ? (GameCanvas.width >> 2) + (GameCanvas.width >> 4)
                                    : (GameCanvas.height >> 2) + (GameCanvas.height >> 4);
                            int playHeight = arrowImage.getHeight();
                            int playX = (GameCanvas.width >> 1) - (playWidth >> 1);
                            int playY = GameCanvas.height - arrowImage.getHeight() - bottomMargin
                                    - (arrowImage.getHeight() << 1);
                            if (GameCanvas.width >= 480 && GameCanvas.height >= 640) {
                                if (GameCanvas.height < 800) {
                                    playY += arrowImage.getHeight() - (arrowImage.getHeight() >> 2);
                                }
                            } else if (GameCanvas.width < 360 || GameCanvas.height < 640) {
                                if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
                                    if (GameCanvas.width >= 640) {
                                        playY += arrowImage.getHeight() - (arrowImage.getHeight() >> 2);
                                    } else {
                                        playY += arrowImage.getHeight() >> 1;
                                    }
                                } else if (GameCanvas.width >= 240 && GameCanvas.height >= 320) {
                                    if (GameCanvas.width < 480) {
                                        playY += arrowImage.getHeight() - (arrowImage.getHeight() >> 2);
                                    } else {
                                        playY += arrowImage.getHeight();
                                    }
                                } else if (GameCanvas.height >= 220) {
                                    playY += arrowImage.getHeight() - (arrowImage.getHeight() >> 2);
                                } else {
                                    playY += arrowImage.getHeight();
                                }
                            }
                            playButtonRect = new Rect(playX, playY, playWidth, playHeight);
                            int top = topOffset + buttonImage.getHeight() + backgroundImage.getHeight();
                            arrowCenterY = top
                                    + ((GameCanvas.height - (arrowImage.getHeight() << 1) - bottomMargin - top) >> 1);
                            int sideX = (((GameCanvas.width >> 1) - (logoImage.getWidth() >> 1)) >> 1)
                                    - (arrowImage.getWidth() >> 1);
                            int sideY = arrowCenterY - (arrowImage.getHeight() >> 1);
                            sideArrowRects[0] = new Rect(sideX, sideY, arrowImage.getWidth(),
                                    arrowImage.getHeight());
                            sideArrowRects[1] = new Rect(GameCanvas.width - sideX - arrowImage.getWidth(), sideY,
                                    arrowImage.getWidth(), arrowImage.getHeight());
                            floatDirection = 1;
                            floatY = GameCanvas.height >> 1;
                            initPlayer(true);
                            // run the animation ahead so the first frame starts mid-motion
                            for (int k = 0; k < 25; k++) {
                                updateLevelScreen(0L);
                            }
                            angleIndex = SaveData.levelIndex;
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        paused = false;
                        showMenu = false;
                        startPlaying();
                        break;
                    // Results: a longer length than the record, a lower rank, or the first rank
                    // saved are stored at once and set isDirty, which shows the record box.
                    case 1:
                        isDirty = false;
                        if (cachedLength > SaveData.highScore) {
                            isDirty = true;
                            SaveData.highScore = cachedLength;
                        }
                        if (bestRank < SaveData.coinCount || SaveData.coinCount == 0) {
                            isDirty = true;
                            SaveData.coinCount = bestRank;
                        }
                        if (isDirty) {
                            SaveData.saveScores();
                        }
                        break;
                    case 2:
                        startAnimation(2);
                        break;
                    case 3:
                        progress = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The content comes last, since it reads the new state.
        prepareStateContent();
        changingState = false;
    }

    private void initSlide() {
        // Sets the soft-button slide positions: shown at minus an eighth of the arrow image width,
        // hidden a width and an eighth further; both start hidden. Also sets bottomMargin.
        // slideSpeed, a third of that width, is set once.
        if (slideSpeed == 0) {
            slideSpeed = arrowImage.getWidth() / 3;
        }
        slideMargin = arrowImage.getWidth() >> 3;
        bottomMargin = arrowImage.getHeight() >> 3;
        if (GameCanvas.width < 240 || GameCanvas.height < 260) {
            slideMargin = arrowImage.getWidth() >> 4;
            bottomMargin = arrowImage.getHeight() >> 4;
        }
        slideShownX = -slideMargin;
        slideHiddenX = arrowImage.getWidth() + slideMargin;
        firstSlideX = slideHiddenX;
        secondSlideX = slideHiddenX;
        firstShowing = false;
        firstHiding = false;
        secondShowing = false;
        secondHiding = false;
    }

    private void startHiding() {
        // A slide is marked as hiding only if it is not hidden yet. When both already are,
        // updateAnimations applies the state on the next update.
        firstShowing = false;
        secondShowing = false;
        if (firstSlideX != slideHiddenX) {
            firstHiding = true;
        } else {
            firstHiding = false;
        }
        if (secondSlideX != slideHiddenX) {
            secondHiding = true;
            return;
        }
        secondHiding = false;
    }

    private void updateSlide() {
        // Moves the slides by slideSpeed a frame. Hiding goes to slideHiddenX and clears the flags
        // on arrival. Showing goes to slideShownX but waits on the results until frameCounter 5
        // unless forced or requested. Without the arrow image, the second slide's flags are
        // cleared.
        if (firstShowing || secondShowing || firstHiding || secondHiding) {
            if (arrowImage != null) {
                if (!firstHiding && !secondHiding) {
                    if (firstShowing || secondShowing) {
                        if (!forceSlide && !slideRequested && screenState == 2 && subState == 1 && frameCounter < 5) {
                            return;
                        }
                        if (firstShowing && firstSlideX != slideShownX) {
                            firstSlideX -= slideSpeed;
                            if (firstSlideX <= slideShownX) {
                                firstSlideX = slideShownX;
                            }
                        }
                        if (secondShowing && secondSlideX != slideShownX) {
                            secondSlideX -= slideSpeed;
                            if (secondSlideX <= slideShownX) {
                                secondSlideX = slideShownX;
                                return;
                            }
                        }
                    }
                } else {
                    if (firstSlideX != slideHiddenX) {
                        firstSlideX += slideSpeed;
                        if (firstSlideX >= slideHiddenX) {
                            firstSlideX = slideHiddenX;
                        }
                    } else {
                        firstHiding = false;
                        firstShowing = false;
                        if (slideRequested) {
                            slideRequested = false;
                        }
                    }
                    if (secondSlideX == slideHiddenX) {
                        secondHiding = false;
                        secondShowing = false;
                        return;
                    }
                    secondSlideX += slideSpeed;
                    if (secondSlideX >= slideHiddenX) {
                        secondSlideX = slideHiddenX;
                        return;
                    }
                }
            } else {
                if (secondHiding) {
                    secondHiding = false;
                }
                if (secondShowing) {
                    secondShowing = false;
                }
            }
        }
    }

    private void startAnimation(int lastFrame) {
        animTime = 0;
        logoStep = -1;
        this.animLastFrame = lastFrame;
    }

    private void updateAnimation(long delta) {
        // logoStep advances every 60 ms up to animLastFrame, but not while a state change is
        // pending or pendingFrames remain. After startAnimation(6), flags 0-5 appear at 60 to 360
        // ms and logoStep reaches 6 at 420 ms, when the selected flag starts to bounce.
        if (!changingState && pendingFrames <= 0 && logoStep < animLastFrame) {
            animTime = (int) (animTime + delta);
            if (animTime >= 60) {
                animTime -= 60;
                logoStep++;
                if (logoStep > animLastFrame) {
                    logoStep = animLastFrame;
                }
            }
        }
    }

    private void resetBounce() {
        // bounceStep, a 120th of the width and at least 1, is set once. The swing restarts at 0
        // going right.
        if (bounceStep == 0) {
            bounceStep = GameCanvas.width / 120;
            if (bounceStep < 1) {
                bounceStep = 1;
            }
        }
        bounceDirection = 1;
        bounceOffset = 0;
    }

    private void updateBounce() {
        // Swings bounceOffset between minus and plus twice bounceStep, one step a frame, resting a
        // frame at each end. Step 2 gives 2, 4, 4, 2, 0, -2, -4, -4, -2, 0 and round again.
        if (bounceDirection > 0) {
            if (bounceOffset < bounceStep << 1) {
                bounceOffset += bounceStep;
                return;
            }
            bounceDirection = -1;
            return;
        }
        if (bounceOffset > -(bounceStep << 1)) {
            bounceOffset -= bounceStep;
            return;
        }
        bounceDirection = 1;
    }

    private void setDialogText(String text) {
        // Wraps the text to seven eighths of the dialog width and adds a font line of height for
        // each line past the first. The dialog stays at least one and a half cursorSprite heights
        // tall.
        dialogRect.height = dialogHeight;
        int wrapWidth = dialogRect.width - (dialogRect.width >> 3);
        if (constants == null) {
            constants = new TextBox(font);
        }
        constants.setText(text, wrapWidth);
        lineCount = constants.getHeight() / font.getHeight();
        if (lineCount > 1) {
            dialogRect.height += (lineCount - 1) * font.getHeight();
        }
        if (dialogRect.height < cursorSprite.getHeight() + (cursorSprite.getHeight() >> 1)) {
            dialogRect.height = cursorSprite.getHeight() + (cursorSprite.getHeight() >> 1);
        }
    }

    // Written for calls that the pieces make and none of them declared.

    /** Held keys are read in the frame (the turn keys in play); a locked input drops them. */
    private void processInput() {
        if (inputLocked) {
            KeyInput.reset();
        }
    }

    /**
     * The button slides and the logo's bounce, one step a frame; a requested state is applied
     * once the buttons have slid out.
     */
    private void updateAnimations() {
        updateSlide();
        updateBounce();
        if (changingState && !firstHiding && !secondHiding) {
            applyState();
        }
    }

    /** Frame animation and the counters that hold it or the dialog back. */
    private void updateTimers(long delta) {
        updateAnimation(delta);
        if (pendingFrames > 0) {
            pendingFrames--;
        }
        if (dlgTimer > 0) {
            dlgTimer--;
        }
        if (startDelay > 0) {
            startDelay = (int) (startDelay - delta);
        }
    }

    /** Ends the pause that the interrupted frame started (paused, extraB frames). */
    private void resumeGame() {
        paused = false;
        extraB = 0;
    }

    /**
     * Step 0/1's layout beside the flag grid: the header band, the panels and the dialog that the
     * menus share, the button slide and the logo bounce.
     */
    private void layoutMenu() {
        initSlide();
        resetBounce();
        topOffset = 0;
        headerHeight = buttonImage.getHeight();
        panelTopOffset = backgroundImage.getHeight();
        defaultPanelWidth = lastTick;
        dialogHeight = cursorSprite.getHeight() * 3;
        // the results panel: a title, the length, rank and coin rows and the button row
        resultPanelWidth = lastTick;
        resultPanelHeight = font.getHeight() * 10;
        // The dialog starts as wide as the panels and centred vertically; applyState later centres
        // it on menuCenterY.
        dialogRect = new Rect(panelRect.x, (GameCanvas.height >> 1) - (dialogHeight >> 1), lastTick, dialogHeight);
    }

    /** The menus' panel moves to its place. */
    private void updateMenu() {
        updateScrollOffset();
    }

    /** The camera's step (cameraX, cameraY from scroll) moves the field one pixel a screen pixel. */
    private void updateCamera() {
        // scaleX and scaleY stay 1 once set. Culling, spawning and the death drops multiply the
        // camera step by them.
        if (scaleX == 0) {
            scaleX = 1;
            scaleY = 1;
        }
    }

    private void updateHud() {
        updateSightRays(false);
    }

    /** A dead player snake starts the dying countdown (updateTrail ends it in the results). */
    private void checkGameOver() {
        if (playerDead && !dying) {
            dying = true;
        }
    }

    /** Back from an interruption: the screen is drawn again. */
    private void restoreGraphics() {
        canvas.repaint();
    }

    /** The dialog of the state shown when the interruption came. */
    private void buildInfoDialog() {
        prepareStateContent();
    }

    /** A new screen or an interruption: keys held before do not act on it. */
    private void changeScreen() {
        KeyInput.reset();
    }

    private void resetScrollFlags() {
        scrollOffset = 0;
        isCancelled = false;
        isMovingRight = false;
    }

    /** The pause menu's texts and their scroll limit. */
    private void initScrollLimits() {
        prepareStateContent();
    }

    private void layoutText(String text) {
        setDialogText(text);
    }

    /** A moved menu cursor restarts the swing of the picked item. */
    private void updateSelection() {
        resetBounce();
    }

    /** A (re)spawned AI snake starts alive and unboosted. */
    private void resetEnemyState(int index) {
        columnLocked[index] = false;
        enemyDeathTimers[index] = 0;
    }

    /** Step 0/4 (after the language choice): the picked flag's texts are loaded. */
    private void loadGameValues() {
        loadTexts();
    }

    /** Play (2/0) begins or goes on: its frames run (isIdle off) and the music check starts again. */
    private void startPlaying() {
        isIdle = false;
        paused = false;
        pauseCountdown = 50;
    }

    /** One frame's collisions: the player eating, the AI snakes eating, snakes against snakes. */
    private void checkCollisions(boolean aiOnly) {
        // aiOnly leaves out the player's eating; the game frame passes false.
        if (!aiOnly) {
            checkCollisions();
        }
        expandTiles();
        checkSnakeCollisions();
    }
}
