package sk.minotra.game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.util.Constants;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;
import sk.minotra.graphics.Font;
import sk.minotra.GameCanvas;

/**
 * Holds the screen's state as fields with their starting values. Arrays that share a length are
 * indexed together, so growing one means growing its partners.
 */
public class GameScreen {
	private GameCanvas canvas;
	private Font font;
	private Font canvas2;
	private int levelText;
	private Image logoImage, buttonImage, backgroundImage, cursorImage, arrowImage, bombImage, centerMarkerImage, cloudImage,
			bannerImage, buttonImage2;
	private Sprite ballSprite, avatarSprite, appleSprite, bgSprite, flashSprite, cursorSprite,arrowSprite,cursorSprite2,mediumSprite,helpSprite,exitSprite,buttonSprite;
	private Constants constants;
	private Rect[] actorsLeft,actionButtons;
	private Rect[] endPoints = new Rect[2];
	private Rect[] arrowRects = new Rect[2];
	private Rect backButton;
	private Rect panelRect;
	private Rect leftPanelArea;
	private Rect bottomPanelArea;
	private Rect cursorRect;
	private Rect cullBounds;
	private Rect clipRect;
	private Rect eighthEntry;
	private Rect dialogRect;
	/**
	 * 501 slots, so indices run from 0 to 500.
	 */
	private Rect[] segments = new Rect[501];
	/**
	 * Three rows, the same count as the size-3 arrays below, each 501 long like segments.
	 */
	private Rect[][] chainNodes = new Rect[3][501];
	/**
	 * Its length of 200 matches growAmounts, hazardLives, blockActive, collected and hazardHoming,
	 * so one index addresses all of them.
	 */
	private Rect[] items = new Rect[200];
	private Rect extraRect;
	private Rect altProbeRect;
	private Rect dialogBounds;
	private Rect hintRect;
	private int screenState;
	private int subState;
	private int currentLevel = 0;
	private int level = 0;
	private int frameTick = 0;
	private int animTick = 0;
	private int cachedLength = 0;
	private int cachedX = 0;
	private int listTop = 0;
	private int colOffset = 0;
	private int bonusStep = 0;
	private int lives = 0;
	private int bonusNumber = 0;
	private int bestScore = 0;
	private int bonusCounter = 0;
	private int animatedValue = 0;
	private int jumpHeight = 0;
	private int maxScroll = 0;
	private int labelCount = 0;
	/**
	 * Both menu fields start at 1, not 0.
	 */
	private int menuState = 1;
	private int menuSubState = 1;
	private int multiplier = 0;
	private int difficulty = 0;
	/**
	 * Starts at -1, a value no count or index of zero or more can equal.
	 */
	private int bonus = -1;
	private int penalty = 0;
	private int activeScreenId = 0;
	private int activeIndex = 0;
	private int iconOffsetX = 0;
	private int itemCount = 0;
	private int enemyCount = 0;
	private int coinCount = 0;
	private int rowCount;
	private int colCount;
	private int contentY;
	private int extraScroll;
	private int startX;
	private int scrollStep;
	private int endX;
	private int endY;
	private int panelHeight;
	private int targetY;
	private int baseY;
	private int lastY;
	private int lastTick;
	private int frameCounter = 0;
	private int flashTimer = 0;
	private int arrowWidth;
	private int boardHeight;
	private int arrowHeight;
	private int menuIndex = 0;
	private int maxObjects = 0;
	private int pressCount = 0;
	private int holdTicks = 0;
	private int repeatTicks = 0;
	private int bottomMargin = 0;
	private int moveDirY = 0;
	private int fireCooldown = 0;
	private int bonusTimer = 0;
	private int baseRadiusX = 0;
	private int baseRadiusY = 0;
	private int deathTimer = 0;
	private int moveStep = 0;
	private int segmentSize = 0;
	private int segmentCount = 0;
	private int enemySegments = 0;
	/**
	 * These begin at -1 rather than 0, so a real coordinate of 0 is not mistaken for the starting
	 * value.
	 */
	private int targetX = -1;
	private int targetY2 = -1;
	private int offsetX = -1;
	private int offsetY = -1;
	private int cameraX = -1;
	private int cameraY = -1;
	private int bossPhase = 0;
	private int bossHealth = 0;
	private int angleIndex = 0;
	private int attackPhase = 0;
	private int attackTimer = 0;
	private int dropTimer = 0;
	private int comboCount = 0;
	private int bounceDir = 1;
	private int bounceY = 0;
	private int gridSpacing = 0;
	/**
	 * Each of these three-slot arrays takes an index from 0 to 2. An index of 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] enemySpeeds = new int[3];
	private int[] attackTable = new int[3];
	private int[] columnFill = new int[3];
	private int[] enemySegmentCounts = new int[3];
	private int[] groupTargetXs = new int[3];
	private int[] costTable = new int[3];
	private int[] deltaX = new int[3];
	private int[] deltaY = new int[3];
	private int[] columnExtra = new int[3];
	private int[] enemyTypes = new int[3];
	private int[] enemyCounters = new int[3];
	private int[] actionType = new int[3];
	private int[] colorTable = new int[3];
	/**
	 * Sixteen entries, indices 0 to 15.
	 */
	private int[] codeTable = new int[16];
	private int activeCount = 0;
	private int areaWidth = 0;
	private int areaHeight = 0;
	private int scaleX = 0;
	private int scaleY = 0;
	private int[] growAmounts = new int[200];
	private int[] hazardLives = new int[200];
	private int markerOneX = 0;
	private int loadCount = 0;
	private int markerTwoX = 0;
	private int errorCount = 0;
	private int[] groupX = new int[3];
	private int[] groupY = new int[3];
	private int[] groupX2 = new int[3];
	private int[] groupY2 = new int[3];
	private int deathTimer2 = 0;
	private int[] cooldowns = new int[3];
	private int itemIndexA = 0;
	private int animFrame = 0;
	private int itemIndexC = 0;
	private int[] cooldown = new int[3];
	private int laneIndex = 0;
	private int[] enemyAnimTimers = new int[3];
	private int blinkTimer = 0;
	private int[] enemyBlinkTimers = new int[3];
	private int alertTimer = 0;
	private int alertCount = 0;
	/**
	 * Only isIdle starts true; every other flag here starts false.
	 */
	private boolean busy = false, busy2 = false, paused = false, isWon = false, inFlight = false, isHit = false, hintShown = false,
			isFrozen = false, isIdle = true, isDirty = false, dying = false;
	private boolean[] blockActive = new boolean[200];
	private boolean[] collected = new boolean[200];
	private boolean[] hazardHoming = new boolean[200];
	private boolean gameOver = false;
	private boolean[] columnLocked = new boolean[3];
	private boolean[] enemyActive = new boolean[3];
	private boolean bonusActive = false;
	private boolean bonusTaken = false;
	private boolean chasing = false;
	private boolean[] enemyAlerted = new boolean[3];
	private boolean effectActive = false;
	private boolean[] enemyVisible = new boolean[3];
	private boolean isCancelled = false;
	private boolean isMovingRight = false;
	private String titleText, labelPlay, labelOptions, labelExit, hintText, labelHelp, labelScore, cancelText, detailText, footerText;
	private boolean hideHud = false;
	private boolean exiting = false;
	private int pauseCountdown = 0;
	
	
	/**
	 * Read from GameCanvas once, when this object is built. A later change to the screen size does
	 * not reach these. The shift halves and rounds down, so a width of 175 gives 87.
	 */
	private int centerX = GameCanvas.screenWidth >>1;
	private int centerY = GameCanvas.screenHeight >>1;
	
	private int offsetTickA = 0;
	private int offsetTickB = 0;
	/**
	 * Starts at -1, outside the range of any array index.
	 */
	private int lastIndexA = -1;
	private int lastDirection = -1;

	private int extraA = 0;
	private int extraB = 0;
	
}
