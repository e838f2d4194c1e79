package sk.minotra.game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.App;
import sk.minotra.Constants;
import sk.minotra.Flags;
import sk.minotra.Screen;
import sk.minotra.SoftLabels;
import sk.minotra.text.Font;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

/**
 * Drives all screens through two fields: screenState picks the group (0, 1 or 2) and subState the
 * page inside it. Key handling, suspend and resume all branch on that pair.
 */
public class GameScreen {
    private Screen canvas;
    private Font font;
    private Rect[] slotRects = new Rect[6];
    private int frameCounter;
    private int delay;
    private Image logoImage;
    private Image titleImage;
    private Image backgroundImage;
    private Image[] ballImages;
    private Image bannerImage;
    private Image buttonImage;
    private Image cornerImage;
    private Image coinImage;
    private Image arrowImage;
    private Image tileImage;
    private Image[] digitImages;
    private Image[] bgImages;
    private Sprite buttonSprite;
    private Sprite cursorSprite;
    private Sprite bottomSprite;
    private Sprite arrowSprite2;
    private Sprite arrowSprite;
    private Sprite ballSprite;
    private Sprite[] animSprites;
    private Sprite[] effectSprites;
    private Rect[] arrowRects;
    private Rect[] enemyRects;
    private Rect[] bottomArrowRects;
    private Rect ballRect;
    private Rect[] cards;
    private int screenState;
    private int subState;
    private int menuIndex;
    private int cursor;
    private int lineCount;
    private int score;
    private int posX;
    private int animScore;
    private int posY;
    private int cachedGold;
    private int bonusTarget;
    private int bonusValue;
    private int cameraY;
    private int hitCount2;
    private int altMin;
    private int altMax;
    private int[] columnOffsets;
    private int bonusA;
    private int idleTicks;
    private int scrollStep;
    private int groundY;
    private int savedScreen;
    private int savedSubState;
    private int ballTargetX;
    private int bounceStep;
    private int bounceDir;
    private int cursorX2;
    private int cursorY2;
    private int headerPadding;
    private int bounceOffset;
    private int animPhase;
    private int animTarget;
    private int endTick;
    private int flashCountB;
    private int flashMax;
    private int animStep;
    private int animTimer;
    private int dialogOffset;
    private int textOffset;
    private int damageDealt;
    private int activeImageIndex;
    private int frameIndex;
    private int effectId;
    private int animDelay;
    private int boostTimer;
    private int boostLevel;
    private int[] cornerOffsets;
    private int activeSpriteIndex;
    private int levelIndex2;
    private int levelIndex;
    private int comboCount2;
    private int comboCount;
    private int comboLevel;
    private int actionTimer2;
    private int friction;
    private int speed;
    private int energyBar;
    private int steerOffset;
    private int centerX;
    private int hitTimer;
    private int bufferSize;
    private int bufferOffset;
    private int bonusTimer;
    private int comboTimer;
    private int alphaValue;
    private int bottomMargin;
    private int chargeTimer;
    private int labelX;
    private int[] laneWidths;
    private int scrollSpeed;
    private int playerX;
    private int scrollMin;
    private int scrollMax;
    private int fieldY;
    private int charSpacing;
    private int padding;
    private int[] laneOffsets;
    private int[] textHeights;
    private int actionTimer;
    private int actionType;
    private int cooldownMs;
    private int checksum;
    private int[] barX;
    private int[] barY;
    private int[] barWidth;
    private int[] barHeight;
    private int[] iconX;
    private int[] iconY;
    private int[] popupX;
    private int[] popupY;
    private int[] dropSpeed;
    private int[] dropLane;
    private int[] dropTimer;
    private int closeTimer;
    private int eventCount;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean isLoaded;
    private boolean hasFocus;
    private boolean downHeld;
    private boolean boosting;
    private boolean isDirty;
    private boolean isFinished;
    private boolean[] enemyLeftTouch;
    private boolean[] drifting;
    private boolean[] enemyAlerted;
    private boolean isMuted;
    private boolean inMenu;
    private boolean airborne;
    private boolean animating;
    private boolean actionPending;
    private boolean blockInput;
    private boolean scoreLocked;
    private boolean defeat;
    private boolean isAnimating;
    private boolean flashA;
    private boolean flashARecover;
    private boolean flashB;
    private boolean flashBRecover;
    private boolean accelerating;
    private boolean idle;
    private int pendingCount;
    private boolean finished;
    private boolean hidden;
    private int rowTargetY;
    private int cursorTicks;
    private int[] frameTable;
    private int[] frameCounts;
    private int queuedTier;
    private int lastIndex;
    private int lastCount;
    private int[] startCounts;
    private int[] endCounts;
    private Rect ghost;
    private int idleTimer;
    private int cooldownTime;
    private int exitKind;
    private int bestScore;
    private int blinkTimer;
    private boolean exiting;
    private Rect closeButton;
    private int attemptCount;
    private int blinkDirection;
    private int blinkStep;
    private int dwCounter;
    private int shakeTimer;
    private boolean blinking;
    private int fadeLevel;

    /**
     * Routes a key press by screenState and subState. Up is tested before down and left before
     * right, so the first match wins.
     */
    public void handleKeyPress(int key) {
        switch(screenState) {
            case 0:
                switch(subState) {
                    case 2:
                        // A key press cuts any remaining delay above 100 to 100 and never
                        // lengthens it.
                        if(delay <= 100){
                            break;
                        }
                        delay = 100;
                        break;
                    case 3:
                        // Input waits until animPhase reaches animTarget. animPhase starts at -1
                        // and animTarget at 0, so the first presses are ignored.
                        if(animPhase != animTarget) {
                            break;
                        }
                        // 50, 52, 53, 54 and 56 are the MIDP KEY_NUM codes of keypad keys 2, 4, 5,
                        // 6 and 8. Each action index is paired with one of them so both key sets
                        // work.
                        if(Keys.isSelect(key) || Keys.isActionDown(5) || Keys.isKeyDown(53)) {
                            handleAction(0, 4, false);
                            break;
                        }
                        if(Keys.isActionDown(1) || Keys.isKeyDown(50)) {
                            moveSelection(0);
                            break;
                        }
                        if(Keys.isActionDown(2) || Keys.isKeyDown(56)) {
                            moveSelection(1);
                            break;
                        }
                        if(Keys.isActionDown(3) || Keys.isKeyDown(52)) {
                            moveSelection(2);
                            break;
                        }
                        if(!Keys.isActionDown(4) && !Keys.isKeyDown(54)) {
                            break;
                        }
                        moveSelection(3);
                        break;
                    case 4:
                        if(Keys.isSelect(key)) {
                            enableOptions();
                            handleAction(1, 0, false);
                            break;
                        }
                        if(Keys.isBack(key)) {
                            disableOptions();
                            handleAction(1, 0, false);
                            break;
                        }
                        break;
                }
                break;
            case 1:
                switch(subState) {
                    case 0:
                        if(Keys.isBack(key)) {
                            handleAction(1, 3, false);
                            return;
                        }
                        if(!hidden && (Keys.isSelect(key) || Keys.isActionDown(5) || Keys.isKeyDown(53))) {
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
                        // Up takes precedence when up and down are both down.
                        if(!Keys.isActionDown(1) && !Keys.isKeyDown(50)) {
                            if(Keys.isActionDown(2) || Keys.isKeyDown(56)) {
                                moveCursor(1);
                                return;
                            }
                            return;
                        }
                        moveCursor(0);
                        return;
                    case 1:
                        if(Keys.isBack(key)) {
                            handleAction(1, 0, false);
                            return;
                        }
                        break;
                    case 2:
                        if(Keys.isBack(key)) {
                            handleAction(1, 0, false);
                            return;
                        }
                        break;
                    case 3:
                        if(Keys.isBack(key)) {
                            handleAction(1, 0, false);
                            return;
                        }
                        if(Keys.isSelect(key)) {
                            // Confirming in state 1/3 ends the application.
                            App.quit();
                            return;
                        }
                        break;
                    case 4:
                        if(Keys.isBack(key)) {
                            // On the first list, back leaves the shop. On the other list it clears
                            // ballTargetX and re-enters 1/4.
                            if(comboLevel == 0) {
                                handleAction(1, 0, false);
                            } else {
                                ballTargetX = 0;
                                handleAction(1, 4, false);
                            }
                            return;
                        }
                        // ignore input while the shop list is scrolling
                        if(isDirty || isFinished) {
                            return;
                        }
                        if(Keys.isSelect(key) || Keys.isActionDown(5) || Keys.isKeyDown(53)) {
                            if(comboLevel == 0) {
                                // An owned entry on the first list is not bought again. It sets
                                // ballTargetX to 1 and re-enters the shop state.
                                if(Flags.ownedFirstTab[levelIndex2]) {
                                    ballTargetX = 1;
                                    handleAction(1, 4, false);
                                    return;
                                }
                                // Both the shown total cachedGold and the real Flags.coins must
                                // cover the price. If only cachedGold does, the press does
                                // nothing.
                                if(cachedGold >= Constants.firstTabPrices[levelIndex2]) {
                                    if(Flags.coins >= Constants.firstTabPrices[levelIndex2]) {
                                        Flags.coins -= Constants.firstTabPrices[levelIndex2];
                                        setRowsPerPage(Constants.firstTabPrices[levelIndex2]);
                                        // Buying sets this entry's itemLevels to -1 along with
                                        // marking it owned, and the purchase is saved at once.
                                        Flags.itemLevels[levelIndex2] = -1;
                                        Flags.ownedFirstTab[levelIndex2] = true;
                                        Flags.save();
                                    }
                                    return;
                                }
                            } else {
                                // Picking an owned entry on the second list relayouts and starts
                                // play: state 2/4 while animating, otherwise 2/0.
                                if(Flags.ownedSecondTab[comboCount2]) {
                                    relayout(false);
                                    if(animating) {
                                        handleAction(2, 4, false);
                                        return;
                                    }
                                    handleAction(2, 0, false);
                                    return;
                                }
                                if(cachedGold >= Constants.secondTabPrices[comboCount2]) {
                                    if(Flags.coins >= Constants.secondTabPrices[comboCount2]) {
                                        Flags.coins -= Constants.secondTabPrices[comboCount2];
                                        setRowsPerPage(Constants.secondTabPrices[comboCount2]);
                                        Flags.ownedSecondTab[comboCount2] = true;
                                        Flags.save();
                                    }
                                    return;
                                }
                            }
                            return;
                        } else {
                            if(Keys.isActionDown(3) || Keys.isKeyDown(52)) {
                                if(isDirty || isFinished) {
                                    return;
                                }
                                if(comboLevel == 0) {
                                    // The first list has indices 0 to 2 and the second 0 to 3. The
                                    // bounds checked here and for the right key below keep the
                                    // scroll inside them.
                                    if(levelIndex2 <= 0) {
                                        return;
                                    }
                                    actionTimer2 = 0;
                                    isDirty = true;
                                } else {
                                    if(comboCount2 <= 0) {
                                        return;
                                    }
                                    actionTimer2 = 0;
                                    isDirty = true;
                                }
                                resetScroll();
                                return;
                            }
                            if(Keys.isActionDown(4) || Keys.isKeyDown(54)) {
                                if(isDirty || isFinished) {
                                    return;
                                }
                                if(comboLevel == 0) {
                                    if(levelIndex2 >= 2) {
                                        return;
                                    }
                                    actionTimer2 = 0;
                                    isFinished = true;
                                } else {
                                    if(comboCount2 >= 3) {
                                        return;
                                    }
                                    actionTimer2 = 0;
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
                    case 0:
                        if(airborne || inMenu) {
                            break;
                        }
                        if(Keys.isBack(key)) {
                            if (!inMenu) {
                                // Entry 2 of the pause menu is the one that resumes play, so
                                // pausing starts with it selected.
                                menuIndex = 2;
                                resetInput();
                                handleAction(2, 2, false);
                                Screen.softKeys.clear();
                                Screen.softKeys.set(0, -1);
                            }
                            break;
                        }
                        // Steering keys act only while ballRect rests on groundY.
                        if(ballRect.y != groundY)
                            break;
                        // The three checks are separate ifs, so one call can trigger fire together
                        // with left or right.
                        if(Keys.isActionDown(2) || Keys.isKeyDown(56)) {
                            handleFirePress();
                        }
                        if(Keys.isActionDown(3) || Keys.isKeyDown(52)) {
                            handleLeftPress();
                        }
                        if(Keys.isActionDown(4) || Keys.isKeyDown(54)) {
                            handleRightPress();
                            break;
                        }
                        break;
                    case 1:
                        // Until animStep reaches 6, a key can only skip the count-up. Leaving and
                        // continuing are ignored.
                        if(animStep < 6) {
                            // skip the count-up and show the final values at once
                            if(Keys.isSelect(key) || Keys.isActionDown(5) || Keys.isKeyDown(53)) {
                                animStep = 6;
                                if(animScore != score)
                                    animScore = score;
                                if(bonusValue != bonusTarget)
                                    bonusValue = bonusTarget;
                                if(hitCount2 != cameraY)
                                    hitCount2 = cameraY;
                                // columnOffsets are only equalised when cameraY is positive.
                                if(cameraY > 0) {
                                        if(columnOffsets[1] != columnOffsets[0] || columnOffsets[2] != columnOffsets[0]) {
                                            columnOffsets[1] = columnOffsets[0];
                                            columnOffsets[2] = columnOffsets[0];
                                        }
                                    }
                                if(altMax != altMin)
                                    altMax = altMin;
                                // The shown gold is snapped to the real coin total.
                                if(cachedGold != Flags.coins)
                                    cachedGold = Flags.coins;
                            }
                            break;
                        }
                        // When scoreLocked is set, the finished results page ignores keys.
                        if(scoreLocked)
                            break;
                        if(Keys.isBack(key)) {
                            requestState(1);
                            break;
                        }
                        if(Keys.isSelect(key) || Keys.isActionDown(5) || Keys.isKeyDown(53)) {
                            requestState(2);
                        }
                        break;
                    case 2:
                        if(!hidden && (Keys.isSelect(key) || Keys.isActionDown(5) || Keys.isKeyDown(53))) {
                            switch(menuIndex) {
                                case 0:
                                    handleAction(-1, -1, true);
                                    break;
                                case 1:
                                    handleAction(2, 3, false);
                                    break;
                                case 2:
                                    resetInput();
                                    handleAction(2, 0, false);
                                    Screen.softKeys.clear();
                                    Screen.softKeys.set(SoftLabels.game, -1);
                                    break;
                            }
                            break;
                        }
                        if(Keys.isActionDown(1) || Keys.isKeyDown(50)) {
                            moveCursor(0);
                            break;
                        }
                        if(!Keys.isActionDown(2) && !Keys.isKeyDown(56)) {
                            break;
                        }
                        moveCursor(1);
                        break;
                    case 3:
                        if(Keys.isBack(key)) {
                            handleAction(2, 2, false);
                            break;
                        }
                        if(Keys.isSelect(key)) {
                            // menuIndex is set to 3 before the switch to the main menu state.
                            menuIndex = 3;
                            handleAction(1, 0, false);
                            break;
                        }
                        break;
                    case 4:
                        // Back leaves to the shop only while input is not blocked.
                        if(!blockInput && Keys.isBack(key)) {
                            handleAction(1, 4, false);
                            break;
                        }
                        // While blocked, any key press cuts the remaining block time to at most
                        // 100 ms, so updateAnimation ends the block and switches to 2/0 almost at
                        // once.
                        if(blockInput) {
                            if(cooldownMs <= 100) {
                                break;
                            }
                            cooldownMs = 100;
                            break;
                        }
                        if(Keys.isActionDown(2) || Keys.isKeyDown(56)) {
                            handleFirePress();
                        }
                        if(Keys.isActionDown(3) || Keys.isKeyDown(52)) {
                            handleLeftPress();
                        }
                        if(!Keys.isActionDown(4) && !Keys.isKeyDown(54)) {
                            break;
                        }
                        handleRightPress();
                        break;
                }
                break;
        }

    }

    public void handleKeyRelease(int i) {
        if(screenState == 2 && subState == 4) {
            // A release is handled only if the matching press was recorded, so releases left over
            // from another state are ignored.
            if((Keys.isAction(3, i) || i == 52) && leftPressed)
                handleLeftRelease();
            if((Keys.isAction(4, i) || i == 54) && rightPressed)
                handleRightRelease();
            if((Keys.isAction(2, i) || i == 56) && downHeld)
                handleFireRelease();
        }
        if(screenState == 2 && subState == 0) {
            // While airborne or in a menu, held flags are cleared without calling the release
            // handlers. isLoaded is paired with leftPressed and hasFocus with rightPressed.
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
                if((Keys.isAction(3, i) || i == 52) && leftPressed)
                    handleLeftRelease();
                if((Keys.isAction(4, i) || i == 54) && rightPressed)
                    handleRightRelease();
                if((Keys.isAction(2, i) || i == 56) && downHeld)
                    handleFireRelease();
            }
        }
    }

    /**
     * Flags are reloaded before the state returns to 0/0.
     */
    public void resetState(){
        Flags.load();
        screenState = 0;
        subState = 0;
    }

    /**
     * Held-key flags are cleared because the matching releases may never arrive while suspended.
     */
    public void suspend() {
        Keys.reset();
        leftPressed = false;
        isLoaded = false;
        rightPressed = false;
        hasFocus = false;
        downHeld = false;
        boosting = false;
        // State 0 keeps its soft keys and idle flag.
        if(screenState == 0) {
            return;
        }
        Screen.softKeys.clear();
        idle = true;
        if(screenState == 2) {
            // Auto-pause only when play is live. It records subState 2, the pause menu, instead of
            // the running 0, and menuIndex 2 preselects the entry that resumes play.
            if(subState == 0
                    && !animating && !airborne && !inMenu) {
                menuIndex = 2;
                savedScreen = screenState;
                savedSubState = 2;
                selectedScreen();
                rowHelper();
                buildHelper();
                resetInput();
            }
        }
    }

    public void resume() {
        Keys.reset();
        leftPressed = false;
        isLoaded = false;
        rightPressed = false;
        hasFocus = false;
        downHeld = false;
        boosting = false;
        if(screenState != 0) {
            Screen.softKeys.clear();
            // Game labels show in 2/0 and results labels in 2/1. Every other state gets set(0,
            // -1).
            if(screenState != 2 || (subState != 0 && subState != 1)) {
                Screen.softKeys.set(0, -1);
            } else if(subState == 0) {
                Screen.softKeys.set(SoftLabels.game, -1);
            } else if(subState == 1) {
                Screen.softKeys.set(SoftLabels.results, -1);
            }
            idle = true;
            // Only live play in 2/0 leaves idle false.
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
     * animating starts true, and the flags and ints that start at -1 or 1 differ on purpose from
     * the zero default.
     */
    public GameScreen(Screen canvas) {
        int[] colors = {16350764, 16706723, 11275555, 4338478};
        this.ballImages = new Image[4];
        this.digitImages = new Image[3];
        this.bgImages = new Image[4];
        this.animSprites = new Sprite[3];
        this.effectSprites = new Sprite[7];
        this.arrowRects = new Rect[2];
        this.enemyRects = new Rect[2];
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
        this.savedScreen = 0;
        this.savedSubState = 0;
        this.ballTargetX = 0;
        this.bounceStep = 1;
        this.bounceDir = 1;
        this.cursorX2 = 0;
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
        this.cornerOffsets = new int[4];
        this.activeSpriteIndex = 0;
        this.levelIndex2 = 0;
        this.levelIndex = 0;
        this.comboCount2 = 0;
        this.comboCount = 0;
        this.comboLevel = 0;
        this.actionTimer2 = 0;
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
        this.laneWidths = new int[4];
        this.scrollSpeed = 0;
        this.playerX = 0;
        this.scrollMin = 0;
        this.scrollMax = 0;
        this.fieldY = 0;
        this.charSpacing = 0;
        this.padding = 0;
        this.laneOffsets = new int[2];
        this.textHeights = new int[6];
        this.actionTimer = 0;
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
        this.animating = true;
        this.actionPending = false;
        this.blockInput = false;
        this.scoreLocked = false;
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
        this.rowTargetY = 0;
        this.cursorTicks = 0;
        this.frameTable = new int[4];
        this.frameCounts = new int[3];
        this.queuedTier = 0;
        this.lastIndex = -1;
        this.lastCount = -1;
        this.startCounts = new int[2];
        this.endCounts = new int[2];
        this.ghost = new Rect();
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
        this.fadeLevel = 0;
        this.canvas = canvas;
    }

    /**
     * Turns an acceleration amount into a speed step. The divisor is 5 while animating and 10
     * otherwise.
     */
    private int computeStepCount(int amount) {
        int divisor = this.animating ? 5 : 10;
        int steps = amount / divisor;
        // The remainder is carried in energyBar only when amount is below the divisor. With
        // divisor 10 and amount 3, three calls return 0 (energyBar 3, 6, 9) and the fourth returns
        // 2, leaving 2. With amount 23 the call returns 4 and the 3 left over is dropped.
        if(steps < 1) {
            this.energyBar += amount;
        }

        // This runs even when steps is already 1 or more, so a carried balance can still pay out.
        if(this.energyBar >= divisor) {
            this.energyBar -= divisor;
            ++steps;
        }

        // The result is always even: steps are doubled on return.
        return steps <<= 1;
    }

    /**
     * Per-tick advance of the rows for a given speed. Example: value 160 on a 240-wide screen
     * gives (10 + 1) * 7 / 10 = 7, plus 3 when activeSpriteIndex is 0.
     */
    private int computeMoveDelta(int value) {
        int delta = (value >> 4) + 1;
        // The width factor is in tenths of a 320-wide screen, cut to an integer. 176 gives 5 and
        // 240 gives 7. Below 32 it is 0, and the result falls back to 1.
        delta = delta * (Screen.width * 10 / 320) / 10;
        if(delta < 1) {
            delta = 1;
        }

        // The sprite bonus (3, 2, 1 for indices 0, 1, 2) applies only in live play.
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
     * Per-tick horizontal step, at least 1. At 320 width and value 160 it is 10 - 2 = 8 while
     * animating (about 3/64 of value) and 11 otherwise.
     */
    private int computeScrollDelta(int value) {
        int delta;
        if(this.animating) {
            delta = (value >> 4) - (value >> 6);
            delta = delta * (Screen.width * 10 / 320) / 10;
        } else {
            delta = (value >> 4) + 1;
            delta = delta * (Screen.width * 10 / 320) / 10;
        }

        if(delta < 1) {
            delta = 1;
        }

        return delta;
    }

    /**
     * value / 32, at least 1. Negative input also gives 1.
     */
    private static int computeCoarseStep(int value) {
        int step = value >> 5;
        if(step < 1) {
            step = 1;
        }

        return step;
    }

    private int computeHalfStep(int value, int divisor) {
        value = this.computeScrollDelta(value);
        // Division binds tighter than the shift, so this is (value / divisor) / 2. Delta 11 with
        // divisor 2 gives 2. A divisor of 0 throws ArithmeticException.
        value = value / divisor >> 1;
        if(value < 1) {
            value = 1;
        }

        return value;
    }

    /**
     * Like computeHalfStep but trimmed by speed. With delta / divisor = 32 it gives 16 at speed
     * 200 or more, 14 from 100 to 199, and 12 below 100.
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
     * value / 16, at least 1. Negative input also gives 1.
     */
    private static int computeTileStep(int value) {
        int step = value >> 4;
        if(step < 1) {
            step = 1;
        }

        return step;
    }

    /**
     * One gameplay tick: steering, speed, row scrolling, the blink timer and the block countdown,
     * then computeState with this tick's steerOffset.
     */
    private void updateAnimation(long elapsed) {
        // horizontal movement while exactly one side key is held
        if(this.leftPressed && !this.rightPressed) {
            // Moves only while exactly one side key is held, and playerX is clamped to
            // scrollMin..scrollMax.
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

        // The offset never goes below 0, so adding the delta and then capping makes it equal the
        // current scroll delta on every steering tick. With no steering, or with both keys held,
        // it falls by one delta per tick down to 0.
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
        if(!this.blockInput) {
            if(this.downHeld) {
                if(this.scrollSpeed > 20) {
                    // Braking removes twice brakeRates[0] per tick but never takes the speed below
                    // 20. A speed already at or under 20 is left alone.
                    this.scrollSpeed -= Constants.brakeRates[0] << 1;
                    if(this.scrollSpeed < 20) {
                        this.scrollSpeed = 20;
                    }
                }
            } else if(this.scrollSpeed < Constants.maxSpeeds[0]) {
                // Acceleration goes through computeStepCount, so small rates add speed only every
                // few ticks, and the result is capped at maxSpeeds[0].
                this.scrollSpeed += this.computeStepCount(Constants.accelerations[0]);
                if(this.scrollSpeed > Constants.maxSpeeds[0]) {
                    this.scrollSpeed = Constants.maxSpeeds[0];
                }
            }
        }

        // The six entries of textHeights cycle: a row passing fieldY plus half charSpacing jumps
        // back six tile heights. tileImage must be loaded before this runs.
        for(int i = 0; i < 6; ++i) {
            textHeights[i] += this.computeMoveDelta(this.scrollSpeed);

            if(textHeights[i] > this.fieldY + (this.charSpacing >> 1)) {
                textHeights[i] -= this.tileImage.getHeight() * 6;
            }
        }

        // The on/off timer is frozen while the key matching actionType is held (0 left, 1 right, 2
        // down). actionType starts at -1, which matches no key, so the timer runs.
        if((this.actionType != 0 || !this.leftPressed) && (this.actionType != 1 || !this.rightPressed) && (this.actionType != 2 || !this.downHeld)) {
            // The sum is taken in long and then cut back to int.
            this.actionTimer = (int)((long)this.actionTimer + elapsed);
            if(this.actionPending) {
                // Off for 125 ms, then on for 375 ms, a 500 ms cycle. Subtracting the period
                // instead of zeroing keeps the overshoot of a long frame, so the rhythm does not
                // drift.
                if(this.actionTimer >= 375) {
                    this.actionTimer -= 375;
                    this.actionPending = false;
                }
            } else if(this.actionTimer >= 125) {
                this.actionTimer -= 125;
                this.actionPending = true;
            }
        }

        if(!this.blockInput) {
            // When finished is set and no countdown is running, pendingCount gathers at least 150
            // ms, then a 125 ms countdown starts; when that runs out, input is blocked for 1875 ms
            // and updateRowFlags runs.
            if(this.cooldownMs <= 0 && this.finished) {
                this.pendingCount = (int)((long)this.pendingCount + elapsed);
                if(this.pendingCount >= 150) {
                    this.blockInput = false;
                    this.cooldownMs = 125;
                }
            }

            if(this.cooldownMs > 0) {
                this.cooldownMs = (int)((long)this.cooldownMs - elapsed);
                if(this.cooldownMs <= 0) {
                    this.cooldownMs = 1875;
                    this.blockInput = true;
                    this.updateRowFlags();
                }
            }
        } else if(this.cooldownMs > 0) {
            // While blocked, the 1875 ms countdown (which a key press in state 2/4 cuts to 100 ms)
            // ends by clearing every held-key flag, so no release handler is owed, and then
            // switching to state 2/0.
            this.cooldownMs = (int)((long)this.cooldownMs - elapsed);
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
        // Runs last so it sees the speed, position and timers of this tick.
        this.computeState(elapsed, this.steerOffset);
    }


}
