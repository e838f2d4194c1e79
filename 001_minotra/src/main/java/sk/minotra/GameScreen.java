/*
 * Runs the main three-reel, nine-payline slot screen. layout() places everything once from the
 * screen and sprite sizes, the per-frame tick methods advance timers and animations, evaluateSpin
 * scores each stop, and the draw methods paint the result. Control moves through phase (0 idle
 * betting, 1 reels moving, 2 after a spin) and subPhase (0 hold offer, 1 win blink, 2 win message,
 * 3 double-or-nothing choice, 4 its result, 5 free spin). A spin runs requestSpin, tickReelBounce,
 * startSpin, tickReelSpin, tickRunout and then evaluateSpin. State is shared with Game, its
 * tutorial and its bonus game through public fields, and layout() must run before any tick or
 * paint.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.Game;
import sk.minotra.util.KeyState;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;

/**
 * One instance keeps this screen's layout and round state in fields. The Rect fields, reel strips
 * and column and row arrays stay null until layout() has run once.
 */
public final class GameScreen {
    /**
     * Left top button; drawTopButton index 0 draws the paytable text in it and highlights it only
     * while the game is idle and no overlay is open.
     */
    public Rect scoreRect;
    /**
     * Right top button; drawTopButton index 1 draws the free-games text and the panelValue count
     * in it.
     */
    private Rect timeRect;
    /**
     * Three star areas under the reel columns, centred on the column spacing; paint draws the hold
     * text in them and lights them for held or highlighted reels.
     */
    public Rect[] choiceRects = new Rect[3];
    /**
     * Eighteen payline markers: entries 0-8 run down the left side of the reel panel and 9-17 run
     * down the right side, each pair on one row.
     */
    private Rect[] lineRects = new Rect[18];
    /**
     * Leftmost info-bar segment; drawBar shows shownWin in it and coins start their flight from
     * its centre.
     */
    public Rect barStartRect;
    /**
     * Three middle info-bar segments that show lineCount, betAmount and totalBet, in that order.
     */
    public Rect[] barMidRects = new Rect[3];
    /**
     * Rightmost info-bar segment; it shows shownCredits and is where flying coins land.
     */
    public Rect barEndRect;
    private Rect rulesRect;
    /**
     * Area where drawSpinButton draws the spin button, at the far right of the bottom controls.
     */
    public Rect holdRect;
    /**
     * Upper-left bottom button area; drawLinesButton draws the lines button here.
     */
    public Rect autoStartRect;
    /**
     * After the x swap in layout this sits in the right-hand upper column, and drawBetButtons
     * draws the bet-down button in it.
     */
    public Rect collectRect;
    /**
     * After the x swap in layout this sits in the middle upper column, and drawBetButtons draws
     * the bet-up button in it.
     */
    public Rect gambleRect;
    /**
     * Lower-left bottom button area; drawCollectButton draws the collect button here.
     */
    public Rect autoStopRect;
    /**
     * Middle lower button area; drawChoiceButtons draws the first choice button here.
     */
    public Rect spinRect;
    /**
     * Right lower button area; drawChoiceButtons draws the second choice button here.
     */
    public Rect betRect;
    /**
     * Win of the latest spin, doubled or zeroed by the choice buttons and set to 0 when collectWin
     * turns it into flying coins.
     */
    public int spinWin = 0;
    public int lineCount = 0;
    /**
     * Bet per line, kept in 1..1000 and, outside free games and the bonus game, so that betAmount
     * * lineCount does not exceed credits.
     */
    public int betAmount = 0;
    /**
     * lineCount * betAmount; requestSpin deducts it from credits on every paid spin.
     */
    public int totalBet = 0;
    /**
     * Player balance; coin landings cap it at 9999999 and a paid spin floors it at 0.
     */
    public int credits = 0;
    /**
     * Displayed win that tickCounters steps toward spinWin.
     */
    public int shownWin = 0;
    /**
     * Displayed credits that tickCounters steps toward credits.
     */
    public int shownCredits = 0;
    /**
     * Random 1..16 drawn by pickNewTrigger; chooseFirst wins for 9..16 and chooseSecond for 1..8,
     * and the result card shows it as a pointer frame.
     */
    public int triggerFrame = 0;
    /**
     * 0 idle with betting buttons, 1 reels moving, 2 after a spin with subPhase selecting the
     * step.
     */
    public int phase = 0;
    /**
     * Step within phase 2; resetGame sets -1 while idle.
     */
    public int subPhase = 0;
    /**
     * Keyboard focus: 0 spin, 1 lines, 2 bet up, 3 bet down, 4 collect, 5 first choice, 6 second
     * choice, 10 menu, and the FrameTables.holdActions and lineActions ranges for hold stars and
     * payline markers.
     */
    public int actionIndex = 0;
    /**
     * Calls left before the bet-down repeat moves to its next speed step; the first step starts
     * after 10 calls and each later step after 25.
     */
    private int betDownTimer = 0;
    /**
     * Same countdown as betDownTimer for the bet-up repeat.
     */
    private int betUpTimer = 0;
    /**
     * Repeat speed stage for bet down; 0 means no repeat yet and 5 or more means the fastest step.
     */
    private int betDownSteps = 0;
    /**
     * Repeat speed stage for bet up, with the same meaning as betDownSteps.
     */
    private int betUpSteps = 0;
    /**
     * Left x of the reel panel image, before Game.offsetX is added.
     */
    private int reelX = 0;
    /**
     * Top y of the reel panel image.
     */
    private int reelY = 0;
    /**
     * X centres of the three reel columns, one column spacing apart around the screen centre.
     */
    private int[] reelColX;
    /**
     * Y centres of four strip rows: index 0 is the lowest visible row, 1 the middle, 2 the top,
     * and 3 sits above the clip window to hold the next incoming symbol.
     */
    private int[] reelRowY;
    /**
     * Top of the clip window that hides symbols outside the three visible rows.
     */
    private int clipTop = 0;
    /**
     * Height of the reel clip window, equal to three row spacings plus any remainder.
     */
    private int clipHeight = 0;
    /**
     * Ten-slot ring of symbol indices for the left reel; -1 marks a slot not yet filled, which
     * paint skips.
     */
    public int[] reel1;
    /**
     * Ten-slot ring for the middle reel, filled the same way as reel1.
     */
    public int[] reel2;
    /**
     * Ten-slot ring for the right reel, filled the same way as reel1.
     */
    public int[] reel3;
    /**
     * Per reel, the strip slot drawn in the lowest visible row; rows above use the next slots,
     * wrapping at 10.
     */
    public int[] reelPos;
    /**
     * Per reel, downward scroll in pixels; crossing reelHeight makes spinReel advance the strip
     * one slot.
     */
    public int[] reelOffsets;
    /**
     * Pixel distance between strip rows, which is also one step of the strip.
     */
    private int reelHeight = 0;
    /**
     * Pixels scrolled per tick, half a row but at least 4, so a symbol usually takes two ticks to
     * pass.
     */
    private int reelSpeed = 0;
    /**
     * Milliseconds of free spinning left before reels start stopping one by one.
     */
    public int spinTimer;
    /**
     * Scratch strip slot used while painting.
     */
    private int stripIndex = 0;
    /**
     * Payline thickness in pixels.
     */
    private int lineHeight = 0;
    public int spinCounter = 0;
    /**
     * Ticks to wait after one reel stops before the next may stop.
     */
    public int reelDelay = 0;
    /**
     * Per reel, a vertical pixel offset added when drawing: negative for the lift before a spin,
     * positive for the landing bounce.
     */
    public int[] reelBounce = new int[3];
    /**
     * Ticks left before the matching reelBounce returns to 0.
     */
    public int[] reelBounceTicks = new int[3];
    /**
     * Per payline, the paytable multiplier won on the last spin, or 0.
     */
    public int[] lineWins = new int[9];
    /**
     * Visible cells showing frame 0 after the last stop; two or more start free games.
     */
    public int bonusSymbols = 0;
    /**
     * Visible cells showing frame 4 after the last stop; two or more activate the bonus game.
     */
    public int scatterSymbols = 0;
    /**
     * Milliseconds until the next win-blink toggle.
     */
    private int countdownTimer = 0;
    /**
     * Number of win-blink toggles so far; the blink ends once it passes 10.
     */
    public int countdownValue = 0;
    /**
     * Milliseconds left in the win splash, started at 3000.
     */
    public int winTimer = 0;
    /**
     * 0 or 1, flipped every 250 ms while the win splash shows.
     */
    public int winBlink = 0;
    /**
     * Milliseconds before the next free spin is requested.
     */
    private int bonusTimer = 0;
    /**
     * Cumulative prize weights, so a roll below entry i and not below entry i-1 picks symbol i.
     */
    private int[] prizeThresholds;
    /**
     * Sum of all prize weights, the exclusive bound for a symbol roll.
     */
    private int prizeTotal = 0;
    /**
     * Milliseconds until tickAutoStart enables the next button.
     */
    int autoDelay = 0;
    /**
     * Milliseconds until blinkOn flips again.
     */
    private int blinkTicks = 0;
    /**
     * Milliseconds until pulseOn flips again during the hold offer.
     */
    private int pulseTicks = 0;
    /**
     * Pulse flips left before the hold offer hands over to idle.
     */
    private int pulseCount = 0;
    /**
     * Numbers drawn on the 18 payline markers, copied from FrameTables.lineValues.
     */
    private int[] lineValues = new int[18];
    /**
     * Top y of the info bar, shared by bar tiles, fields and labels.
     */
    public int barTop = 0;
    /**
     * X centres of the five bar segments, used to centre their labels.
     */
    public int[] labelX = new int[5];
    /**
     * Free games left: +3 for two frame-0 cells, +5 for three or more, capped at 99, minus one per
     * free spin.
     */
    public int panelValue = 0;
    public int[] choiceFlags = new int[3];
    /**
     * Milliseconds the double-or-nothing result stays up: 2000 after a win, 1000 after a loss.
     */
    private int dialogTimer = 0;
    /**
     * Win size tier for the message: 2 for bestPrize of 100 or more, 1 for 25 or more, otherwise
     * 0.
     */
    public int bonusLevel = 0;
    /**
     * Per payline, milliseconds left before the line stops glowing.
     */
    public int[] flashTimers = new int[9];
    /**
     * Vertical centre of the reel panel; the middle strip row sits here.
     */
    public int hudY = 0;
    /**
     * Amount shownCredits moves per tick, a tenth of the gap but at least 1.
     */
    public int creditStep = 0;
    /**
     * Amount shownWin moves per tick, a tenth of the gap but at least 1.
     */
    public int winStep = 0;
    /**
     * Milliseconds each bar label stays bright after flashLabel.
     */
    private int[] labelTimers = new int[5];
    int hintTick = 0;
    /**
     * Milliseconds left for infoShown.
     */
    private int infoTimer = 0;
    /**
     * Milliseconds left for winFlash, which lights the free-games button.
     */
    private int flashTimer = 0;
    /**
     * Coins move about 2^coinShift pixels per tick toward their moving target.
     */
    private int coinShift = 0;
    /**
     * Pixels the coin target slides right per tick on the way up.
     */
    private int coinStepX = 0;
    /**
     * Pixels the coin target drops per tick on the way down.
     */
    private int coinStepY = 0;
    /**
     * Current coin positions in screen space, before Game.offsetX.
     */
    public int[] coinX = new int[3];
    public int[] coinY = new int[3];
    /**
     * Moving target each coin chases; it traces an arc from the win field up, across and down to
     * the credit field.
     */
    public int[] coinTargetX = new int[3];
    public int[] coinTargetY = new int[3];
    /**
     * Animation frame per coin; a negative value counts ticks until that coin launches.
     */
    public int[] coinFrame = new int[3];
    /**
     * Win amount added to credits when the first coin reaches the credit field.
     */
    public int pendingCoins = 0;
    /**
     * Highest multiplier among the winning lines of the spin, at least 1; the choice buttons
     * double it on a win.
     */
    public int bestPrize = 0;
    /**
     * Pixels a pressed button's label shifts down.
     */
    public int pressOffset = 0;
    /**
     * Milliseconds to wait after the reels stop before evaluateSpin runs; a key press cuts it to
     * 100.
     */
    public int coinsDelay = 0;
    /**
     * Height of the bottom control area.
     */
    private int hudHeight = 0;
    /**
     * Reference width of the screen tier (176, 240, 320, 360 or 480) that scales bar and button
     * spacing.
     */
    private int unitWidth = 0;
    /**
     * Extra upward shift for single-line button labels.
     */
    private int labelDrop = 0;
    /**
     * Offset for the first line of a two-line label.
     */
    private int labelLineA = 0;
    /**
     * Offset for the second line of a two-line label.
     */
    private int labelLineB = 0;
    /**
     * Highest rise of the result cursor, set lazily by computePointerRange.
     */
    private int pointerMaxY = 0;
    /**
     * Pixels the result cursor rises per tick.
     */
    private int pointerStep = 0;
    /**
     * Current rise of the result cursor.
     */
    private int pointerY = 0;
    /**
     * The following enabled flags are switched on one at a time by tickAutoStart and all cleared
     * by resetRound and requestSpin.
     */
    public boolean spinEnabled = false;
    public boolean linesEnabled = false;
    public boolean betDownEnabled = false;
    public boolean betUpEnabled = false;
    /**
     * Reels may be held; set by a losing spin's hold offer and cleared once the offer is spent.
     */
    public boolean holdAvailable = false;
    public boolean collectEnabled = false;
    public boolean firstChoiceEnabled = false;
    public boolean secondChoiceEnabled = false;
    /**
     * Per reel, kept in place on the next spin; at most two can be true.
     */
    public boolean[] reelHeld = new boolean[3];
    /**
     * True from startSpin until every moving reel has stopped.
     */
    public boolean reelsStopping = false;
    /**
     * Bet up key is down, so tickBetRepeat keeps raising the bet.
     */
    public boolean betUpHeld = false;
    /**
     * Bet down key is down, so tickBetRepeat keeps lowering the bet.
     */
    public boolean betDownHeld = false;
    /**
     * Reels have stopped and the coinsDelay wait before evaluateSpin is running.
     */
    public boolean exitPending = false;
    /**
     * Blocks the next hold offer: set when any reel is held or after a win or feature, and cleared
     * when a later loss resets play.
     */
    public boolean holdUsed = false;
    /**
     * A hold offer has been made and not yet cleared by a win, a feature or a spin with held
     * reels.
     */
    public boolean holdOffered = false;
    /**
     * Per reel, still scrolling; startSpin sets it for every reel not held.
     */
    public boolean[] reelWaiting = new boolean[3];
    /**
     * Visible cells, indexed row * 3 + reel with row 0 the lowest, that show frame 0.
     */
    public boolean[] bonusHits = new boolean[9];
    /**
     * Visible cells showing frame 4, in the same layout as bonusHits.
     */
    public boolean[] scatterHits = new boolean[9];
    /**
     * Paylines that paid on the last spin.
     */
    public boolean[] lineWon = new boolean[9];
    /**
     * Visible cells drawn with their glow frame while blinkPhase is true.
     */
    public boolean[] cellGlow = new boolean[9];
    /**
     * On-beat of the win blink; paint hides paylines and glow while it is false during subPhase 1.
     */
    public boolean blinkPhase = true;
    /**
     * True while tickAutoStart is revealing buttons; tickLabels pauses while it holds.
     */
    public boolean autoCycle = false;
    /**
     * Flips every 300 ms in idle and during the choice; the spin button lights when it is true and
     * the other buttons when it is false.
     */
    public boolean blinkOn = true;
    /**
     * Flips every 200 ms during the hold offer; the stars light when it is false.
     */
    public boolean pulseOn = true;
    /**
     * The pressed flags below are set when the matching action is handled, and the draw methods
     * use them for the pressed frame and the pressOffset label shift.
     */
    public boolean spinPressed = false;
    public boolean linesPressed = false;
    public boolean betDownPressed = false;
    public boolean betUpPressed = false;
    public boolean collectPressed = false;
    public boolean firstChoicePressed = false;
    public boolean secondChoicePressed = false;
    public boolean linePressed = false;
    /**
     * Free games are running; paid spins are blocked and requestSpin takes no bet.
     */
    public boolean bonusMode = false;
    /**
     * Win message is in its timed splash part.
     */
    public boolean winSplash = false;
    /**
     * A free spin is queued and waiting for bonusTimer.
     */
    public boolean bonusCollecting = false;
    /**
     * A win message is on screen; most keys only shorten the splash.
     */
    public boolean messageActive = false;
    /**
     * The double-or-nothing result has been shown, which makes drawGambleCard show triggerFrame.
     */
    public boolean respinShown = false;
    /**
     * The double-or-nothing result is still counting down.
     */
    public boolean respinShowing = false;
    /**
     * Per payline, whether paint draws the line.
     */
    public boolean[] lineGlow = new boolean[9];
    /**
     * Per payline marker, whether it is currently selected; a selected line does not fade.
     */
    public boolean[] lineSettled = new boolean[18];
    /**
     * Per bar label, whether it is drawn bright.
     */
    private boolean[] labelActive = new boolean[5];
    boolean hintOn = false;
    /**
     * Set by showInfo for 300 ms.
     */
    public boolean infoShown = false;
    /**
     * Lights the free-games button for 300 ms after flashFreeGames.
     */
    private boolean winFlash = false;
    /**
     * A spin has been requested and waits for the reels' lift bounce to finish.
     */
    public boolean lineTriggered = false;
    /**
     * Coins are flying from the win field to the credit field.
     */
    public boolean coinsFlying = false;
    /**
     * Set by drawGambleCard when it draws the rising cursor; tickPointer reads it.
     */
    private boolean pointerVisible = false;
    public boolean[] lineHighlight = new boolean[9];
    /**
     * Keys other than skip keys are handled only while this is true; tickAutoStart sets it once
     * every button is revealed.
     */
    public boolean inputReady = false;
    public boolean active = true;
    /**
     * layout() does its work only on the first call.
     */
    private boolean initialized = false;
    /**
     * Milliseconds before the automatic hold highlight moves to the next reel.
     */
    private int autoTimer = 200;
    /**
     * Reel the hold highlight is on; -3 to -1 are pause steps with no reel lit.
     */
    private int autoIndex = -3;
    /**
     * Scratch bounce offset used while painting one reel.
     */
    private int stripOffset = 0;
    /**
     * Ticks before settled is cleared after the last landing bounce.
     */
    private int settleTimer = 0;
    /**
     * Scratch list of all ten slots of reel 1, starting at reelPos and walking backwards.
     */
    private int[] stopIndexA = new int[10];
    private int[] stopIndexB = new int[10];
    private int[] stopIndexC = new int[10];
    /**
     * Milliseconds of bet repeat so far; the bet labels flash only in the first 250 ms of each 500
     * ms window.
     */
    private int repeatTicks = 0;
    /**
     * Set when all reels stop and cleared by evaluateSpin or the settle countdown.
     */
    private boolean settled = false;

    /**
     * Releases every held reel, turns off the glow blink, moves focus back to spin and re-clamps
     * the bet. With reset true it also clears the double-or-nothing result and triggerFrame and
     * returns to idle through resetGame. startSpin calls it with false and continueRound with
     * true.
     */
    public final void clearState(boolean reset) {
        // Asks the VM to collect garbage before the next round.
        System.gc();
        for (int i = 0; i < 3; i++) {
            if (reelHeld[i]) {
                reelHeld[i] = false;
            }
        }
        blinkPhase = false;
        if (reset) {
            respinShown = false;
            respinShowing = false;
        }
        if (reset) {
            triggerFrame = 0;
        }
        actionIndex = 0;
        if (reset) {
            resetGame();
        }
        clampBet();
    }

    /**
     * Computes all screen geometry once, guarded by initialized. Vertical positions are chained:
     * top buttons, then panelTop, then hudTop for the info bar and bottom buttons. Widths derive
     * from unitWidth and sprite sizes, and the prize and tutorial weight tables are also built
     * here. It needs Game's sprites and MainCanvas.screenWidth/screenHeight to be set first.
     */
    public final void layout() {
        if (!initialized) {
            initialized = true;
            for (int i = 0; i < 5; i++) {
                labelTimers[i] = 0;
                labelActive[i] = false;
            }
            hintTick = 0;
            hintOn = false;
            infoTimer = 0;
            infoShown = false;
            flashTimer = 0;
            winFlash = false;
            unitWidth = 0;
            // Picks the largest tier whose width and height minimums are both met; for example
            // 400x600 fails 360x640 on height and gets 320.
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                unitWidth = 480;
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                unitWidth = 360;
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                unitWidth = 320;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                unitWidth = 240;
            } else {
                unitWidth = 176;
            }
            // Bottom control height: pointer plus back sprite, plus three quarters of the pointer
            // on 320x480 and up, or half of it on smaller screens.
            hudHeight = Game.pointerSprite.getHeight() + Game.backSprite.getHeight();
            if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                hudHeight += Game.pointerSprite.getHeight() - (Game.pointerSprite.getHeight() >> 2);
            } else {
                hudHeight += Game.pointerSprite.getHeight() >> 1;
            }
            // Vertical gap unit from the tab sprite height, tuned per tier and, on 240-wide and
            // 176-wide tiers, per exact screen height; for example 240x400 gets half a tab height.
            int gap = 0;
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                gap = 0;
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                if (MainCanvas.screenHeight >= 696) {
                    gap = Game.tabSprite.getHeight();
                } else if (MainCanvas.screenWidth >= 480) {
                    gap = 0;
                } else {
                    gap = Game.tabSprite.getHeight() >> 1;
                }
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                gap = Game.tabSprite.getHeight() >> 3;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                if (MainCanvas.screenWidth == 240 && MainCanvas.screenHeight == 400) {
                    gap = Game.tabSprite.getHeight() >> 1;
                } else if (MainCanvas.screenWidth == 240 && MainCanvas.screenHeight == 432) {
                    gap = Game.tabSprite.getHeight();
                } else if (MainCanvas.screenHeight >= 432) {
                    gap = Game.tabSprite.getHeight() + (Game.tabSprite.getHeight() >> 3);
                } else if (MainCanvas.screenHeight >= 416) {
                    gap = Game.tabSprite.getHeight() * 3 - (Game.tabSprite.getHeight() >> 3);
                } else if (MainCanvas.screenHeight >= 400) {
                    gap = (Game.tabSprite.getHeight() << 1) + (Game.tabSprite.getHeight() >> 1)
                            - (Game.tabSprite.getHeight() >> 3);
                } else if (MainCanvas.screenHeight >= 360) {
                    gap = Game.tabSprite.getHeight() + (Game.tabSprite.getHeight() >> 1);
                } else if (MainCanvas.screenHeight >= 348) {
                    gap = Game.tabSprite.getHeight();
                } else {
                    gap = Game.tabSprite.getHeight() >> 3;
                }
            } else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 220) {
                if (MainCanvas.screenHeight >= 300) {
                    gap = Game.tabSprite.getHeight() - (Game.tabSprite.getHeight() >> 4);
                } else if (MainCanvas.screenHeight >= 287) {
                    gap = Game.tabSprite.getHeight() - (Game.tabSprite.getHeight() >> 2);
                } else if (MainCanvas.screenHeight >= 260) {
                    gap = (Game.tabSprite.getHeight() >> 1) + (Game.tabSprite.getHeight() >> 2)
                            - (Game.tabSprite.getHeight() >> 4);
                } else if (MainCanvas.screenHeight >= 240) {
                    gap = (Game.tabSprite.getHeight() >> 1) - (Game.tabSprite.getHeight() >> 2);
                } else {
                    gap = Game.tabSprite.getHeight() >> 2;
                }
            } else {
                gap = Game.tabSprite.getHeight() >> 2;
            }
            // Y of the top button row, built from the logo height and gap per tier; for example on
            // 320x480 with a 16 px tab, gap is 2 and top is 16 before the reward-sprite correction
            // below.
            int top;
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                top = Game.logoImage.getHeight() + (Game.rewardSprite.getWidth() >> 3);
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                if (MainCanvas.screenWidth >= 480) {
                    if (MainCanvas.screenHeight >= 696) {
                        top = Game.logoImage.getHeight() + (gap << 1) + (Game.logoImage.getHeight() >> 2);
                    } else {
                        top = Game.logoImage.getHeight() + (gap << 1) + Game.logoImage.getHeight() / 3;
                    }
                } else {
                    top = Game.logoImage.getHeight() + gap * 3;
                }
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                top = gap << 3;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                if (MainCanvas.screenWidth == 240 && MainCanvas.screenHeight == 400) {
                    top = Game.logoImage.getHeight() + gap;
                } else if (MainCanvas.screenWidth == 240 && MainCanvas.screenHeight == 432) {
                    top = Game.logoImage.getHeight() + (gap << 1);
                } else if (MainCanvas.screenHeight >= 432) {
                    top = Game.logoImage.getHeight() + gap;
                } else if (MainCanvas.screenHeight >= 416) {
                    top = gap;
                } else if (MainCanvas.screenHeight >= 348) {
                    top = gap;
                } else {
                    top = gap;
                }
            } else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 220
                    && MainCanvas.screenHeight < 260) {
                if (MainCanvas.screenHeight >= 240) {
                    top = gap * 5;
                } else if (MainCanvas.screenHeight >= 224) {
                    top = gap * 6;
                } else {
                    top = gap << 2;
                }
            } else {
                top = gap << 2;
            }
            // On 320x480 and larger screens the row moves up by an eighth of the reward sprite
            // height.
            if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                top -= Game.rewardSprite.getHeight() >> 3;
            }
            // Tab row height is three quarters of the reward sprite; the reel panel starts one gap
            // below it.
            int tabHeight = Game.rewardSprite.getHeight() - (Game.rewardSprite.getHeight() >> 2);
            int panelTop = top + tabHeight + gap;
            // Screens below 240x320 get one more gap, or one less pixel on screens below 176x220.
            if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 320) {
                if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 220) {
                    panelTop += gap;
                } else {
                    panelTop += gap - 1;
                }
            }
            // Panel centre, used for the middle strip row and the panel edge below.
            hudY = panelTop + (Game.panelImage.getHeight() >> 1);
            // Bottom controls start one gap below the panel, pulled up an eighth of the pointer
            // height on screens below 320x480.
            int hudTop = panelTop + Game.panelImage.getHeight() + gap;
            if (MainCanvas.screenWidth < 320 || MainCanvas.screenHeight < 480) {
                if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                    hudTop -= Game.pointerSprite.getHeight() >> 3;
                } else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 220) {
                    hudTop -= Game.pointerSprite.getHeight() >> 3;
                } else {
                    hudTop -= (Game.pointerSprite.getHeight() >> 3) + 1;
                }
            }
            // The info bar sits an eighth of the way down the control area and the buttons start
            // halfway down, each then adjusted per tier.
            int hudBottom = hudTop + hudHeight;
            int barY = hudTop + (hudHeight >> 3);
            int buttonsY = hudTop + (hudHeight >> 1);
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                barY -= hudHeight >> 5;
                buttonsY -= hudHeight >> 4;
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                if (MainCanvas.screenHeight == 640) {
                    buttonsY -= hudHeight >> 4;
                }
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                buttonsY -= gap << 3;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                if (MainCanvas.screenHeight >= 432) {
                    buttonsY += gap << 1;
                } else if (MainCanvas.screenHeight >= 400) {
                    barY -= gap >> 2;
                    buttonsY += gap;
                } else if (MainCanvas.screenHeight >= 348) {
                    barY -= gap >> 1;
                    buttonsY += gap >> 1;
                }
            } else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 220) {
                if (MainCanvas.screenHeight >= 260) {
                    barY += gap;
                    buttonsY += gap << 2;
                } else if (MainCanvas.screenHeight >= 240) {
                    barY += gap << 1;
                    buttonsY += gap << 2;
                } else {
                    barY += gap << 1;
                    buttonsY -= 2;
                }
            } else {
                barY += gap << 1;
                buttonsY -= gap * 3;
            }

            // top buttons
            int baseWidth = 0;
            // Same tiers as unitWidth except the smallest needs only 200 height; below 176x200 it
            // stays 0, which makes the top buttons zero wide.
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                baseWidth = 480;
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                baseWidth = 360;
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                baseWidth = 320;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                baseWidth = 240;
            } else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 200) {
                baseWidth = 176;
            }
            // Each top button is 7/16 of the base width; for example 240 gives 120 - 15 = 105.
            int buttonWidth = (baseWidth >> 1) - (baseWidth >> 4);
            int buttonsWidth = buttonWidth << 1;
            int spacing = Game.rewardSprite.getWidth() >> 2;
            // Halves the spacing on screens narrower than 240 or shorter than 220.
            if ((MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 320)
                    && (MainCanvas.screenWidth < 176 || MainCanvas.screenHeight < 220 || MainCanvas.screenWidth < 240)) {
                spacing = Game.rewardSprite.getWidth() >> 3;
            }
            // Centres the two buttons plus spacing; the shift applies to the sum, so with 105 px
            // buttons and 8 px spacing on a 240 screen the pair starts at 120 - 109 = 11.
            int buttonsLeft = (MainCanvas.screenWidth >> 1) - (buttonsWidth + spacing >> 1);
            // Both top buttons are vertically centred on the middle of the tab row.
            scoreRect = new Rect(buttonsLeft, top + (tabHeight >> 1) - (Game.frameSprite.getHeight() >> 1), buttonWidth,
                    Game.buttonFrames[0].getHeight());
            timeRect = new Rect(buttonsLeft + (buttonWidth + spacing),
                    top + (tabHeight >> 1) - (Game.frameSprite.getHeight() >> 1), buttonWidth,
                    Game.buttonFrames[0].getHeight());

            // reels
            int panelWidth = Game.panelImage.getWidth();
            // The shift applies to the sum, so with a 192 px panel the border is (3 + 1) * 2 = 8
            // and the star spacing (192 - 8) / 3 = 61.
            int border = (panelWidth >> 6) + (panelWidth >> 7) << 1;
            int choiceSpacing = (panelWidth - border) / 3;
            int center = MainCanvas.screenWidth >> 1;
            int[] choiceX = {center - choiceSpacing, center, center + choiceSpacing};
            // Stars hang over the bottom edge of the panel by half their height, a little higher
            // on screens below 320x480.
            int choiceY = panelTop + Game.panelImage.getHeight() - (Game.starSprite.getHeight() >> 1);
            if (MainCanvas.screenWidth < 320 || MainCanvas.screenHeight < 480) {
                choiceY -= Game.starSprite.getHeight() >> 3;
            }
            // Panel image is centred horizontally; drawImage later adds Game.offsetX.
            reelX = (MainCanvas.screenWidth >> 1) - (Game.panelImage.getWidth() >> 1);
            reelY = panelTop;
            int panelW = Game.panelImage.getWidth();
            int panelH = Game.panelImage.getHeight();
            // Equals panelTop, since hudY was panelTop plus half the panel height.
            int panelEdge = hudY - (panelH >> 1);
            // Horizontal margin is 3/128 of the panel width; the three columns split what remains.
            int margin = (panelW >> 6) + (panelW >> 7);
            int colSpacing = (panelW - (margin << 1)) / 3;
            int reelCenter = MainCanvas.screenWidth >> 1;
            int topMargin = margin;
            // Bottom margin is 1.25 times the side margin, and both vertical margins get small
            // per-tier pixel tweaks.
            int bottomMargin = margin + (margin >> 2);
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                topMargin += 3;
                bottomMargin++;
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                topMargin += 3;
                bottomMargin++;
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                topMargin += 2;
                bottomMargin += 2;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                topMargin += 2;
                bottomMargin++;
            } else {
                topMargin++;
                bottomMargin += 3;
            }
            reelColX = new int[]{reelCenter - colSpacing, reelCenter, reelCenter + colSpacing};
            int rowBase = hudY;
            // The 240x320 tier and screens below 176x220 move the rows up 2 px.
            if ((MainCanvas.screenWidth < 320 || MainCanvas.screenHeight < 480)
                    && (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320
                    || MainCanvas.screenWidth < 176 || MainCanvas.screenHeight < 220)) {
                rowBase -= 2;
            }
            // Three rows share the panel height inside the margins; for example 150 - 5 - 7 = 138
            // gives 46 px rows at hudY + 46, hudY, hudY - 46 and hudY - 92.
            int rowSpacing = (Game.panelImage.getHeight() - topMargin - bottomMargin) / 3;
            reelRowY = new int[]{rowBase + rowSpacing, rowBase, rowBase - rowSpacing, rowBase - (rowSpacing << 1)};
            reelHeight = rowSpacing;
            // With 46 px rows the speed is 23, so a strip advances one slot every two ticks; the
            // floor of 4 keeps tiny rows moving.
            reelSpeed = reelHeight >> 1;
            if (reelSpeed < 4) {
                reelSpeed = 4;
            }
            // Clip window covers exactly the three visible rows, so the fourth, incoming row stays
            // hidden.
            clipTop = panelEdge + topMargin;
            clipHeight = Game.panelImage.getHeight() - topMargin - bottomMargin;
            // Strips start as all -1, so nothing is drawn until spinReel writes symbols into them.
            reel1 = new int[10];
            reel2 = new int[10];
            reel3 = new int[10];
            for (int i = 0; i < 10; i++) {
                reel1[i] = -1;
                reel2[i] = -1;
                reel3[i] = -1;
            }
            reelPos = new int[3];
            reelOffsets = new int[3];
            reelHeld = new boolean[3];
            autoTimer = 200;
            autoIndex = -3;
            // Running sums of the prize weights; for example weights 4, 6, 10 would give
            // thresholds 4, 10, 20.
            prizeThresholds = new int[11];
            for (int i = 0; i < 11; i++) {
                if (i == 0) {
                    prizeThresholds[i] = FrameTables.prizeWeights[0];
                } else {
                    prizeThresholds[i] = prizeThresholds[i - 1] + FrameTables.prizeWeights[i];
                }
            }
            prizeTotal = 0;
            for (int i = 0; i < FrameTables.prizeWeights.length; i++) {
                prizeTotal += FrameTables.prizeWeights[i];
            }
            // Builds the same kind of cumulative table from bonusWeights into the tutorial's
            // slots, with their total in pendingValue; spinReel uses them during tutorial step 13.
            TutorialState tutorial = Game.tutorial;
            tutorial.slots = new int[11];
            for (int i = 0; i < 11; i++) {
                if (i == 0) {
                    tutorial.slots[i] = FrameTables.bonusWeights[0];
                } else {
                    tutorial.slots[i] = tutorial.slots[i - 1] + FrameTables.bonusWeights[i];
                }
            }
            tutorial.pendingValue = 0;
            for (int i = 0; i < FrameTables.bonusWeights.length; i++) {
                tutorial.pendingValue += FrameTables.bonusWeights[i];
            }
            // Each star is centred on its reel column and its flag set to 1.
            for (int i = 0; i < 3; i++) {
                choiceRects[i] = new Rect(choiceX[i] - (Game.starSprite.getWidth() >> 1), choiceY,
                        Game.starSprite.getWidth(), Game.starSprite.getHeight());
                choiceFlags[i] = 1;
            }

            // line markers on both sides of the reels
            int markerHeight = Game.cornerSprite.getHeight();
            // Nine markers and ten gaps share the clip height; for example a 138 px window with 12
            // px markers gives gaps of 3.
            int markerGap = (clipHeight - markerHeight * 9) / 10;
            // Centres the stack of nine markers and eight gaps on the panel; with the numbers
            // above, 108 + 24 = 132, so the stack starts 66 px above the centre.
            int markerY = panelTop + (Game.panelImage.getHeight() >> 1) - (markerHeight * 9 + (markerGap << 3) >> 1);
            // Left markers sit just outside the panel's left edge and right markers at its right
            // edge, both clamped to keep 1 px inside the screen.
            int[] markerX = {(MainCanvas.screenWidth >> 1) - (panelWidth >> 1) - Game.cornerSprite.getWidth(),
                    (MainCanvas.screenWidth >> 1) + (panelWidth >> 1)};
            if (markerX[0] < 1) {
                markerX[0] = 1;
            }
            if (markerX[1] > MainCanvas.screenWidth - Game.frameSprite.getWidth() - 1) {
                markerX[1] = MainCanvas.screenWidth - Game.frameSprite.getWidth() - 1;
            }
            // Screens 176 wide or narrower move the right markers 1 px further right.
            if (MainCanvas.screenWidth <= 176) {
                markerX[1]++;
            }
            // Rows run top to bottom, and entries i and i + 9 share a row.
            for (int i = 0; i < 9; i++) {
                lineRects[i] = new Rect(markerX[0], markerY, Game.frameSprite.getWidth(),
                        Game.cornerSprite.getHeight());
                lineRects[i + 9] = new Rect(markerX[1], markerY, Game.frameSprite.getWidth(),
                        Game.cornerSprite.getHeight());
                markerY += markerHeight + markerGap;
            }
            // Marker labels come from the table, and no marker starts selected.
            for (int i = 0; i < 18; i++) {
                lineValues[i] = FrameTables.lineValues[i];
                lineSettled[i] = false;
            }
            for (int i = 0; i < 9; i++) {
                flashTimers[i] = 0;
                lineGlow[i] = false;
            }
            // Lines are an eighth of the frame sprite height, at least 1 px, and one pixel thicker
            // below 360x640.
            lineHeight = Game.frameSprite.getHeight() >> 3;
            if (lineHeight < 1) {
                lineHeight = 1;
            }
            if (MainCanvas.screenWidth < 360 || MainCanvas.screenHeight < 640) {
                lineHeight++;
            }

            // info bar
            int barHeight = Game.backSprite.getHeight();
            // Segments fill the lower two thirds of the bar height; the labels in drawBar use the
            // top part.
            int barCenter = barY + (barHeight >> 1);
            int segmentY = barCenter + (barHeight >> 1) - (barHeight << 1) / 3;
            int segmentHeight = (barHeight << 1) / 3;
            // Mid segments are about a sixth of unitWidth and the two end segments share the rest;
            // for 240 that is 39 px mids and 61 px ends, totalling 239.
            int midWidth = unitWidth / 6 - (unitWidth >> 7);
            int endWidth = unitWidth - midWidth * 3 >> 1;
            int totalWidth = (endWidth << 1) + midWidth * 3;
            int segmentX = (MainCanvas.screenWidth >> 1) - (totalWidth >> 1);
            barStartRect = new Rect(segmentX, segmentY, endWidth, segmentHeight);
            int nextX = segmentX + endWidth;
            for (int i = 0; i < 3; i++) {
                barMidRects[i] = new Rect(nextX, segmentY, midWidth, segmentHeight);
                nextX += midWidth;
            }
            barEndRect = new Rect(nextX, segmentY, endWidth, segmentHeight);
            barTop = barCenter - (barHeight >> 1);
            // Label centres follow the segment order win, lines, bet, total, credits.
            labelX[0] = barStartRect.centerX();
            for (int i = 0; i < 3; i++) {
                labelX[i + 1] = barMidRects[i].centerX();
            }
            labelX[4] = barEndRect.centerX();

            // bottom buttons
            new Rect((MainCanvas.screenWidth >> 1) - (unitWidth >> 1), hudTop, unitWidth, hudHeight);
            // Button row centre is halfway between buttonsY and the bottom of the control area,
            // nudged up by 1/32 of the button image.
            int centerY = buttonsY + (hudBottom - buttonsY >> 1) - (Game.buttonImage.getHeight() >> 5);
            if (MainCanvas.screenHeight == 320) {
                centerY++;
            }
            // Upper and lower rows sit a quarter button height either side of the centre, one
            // pixel further apart below 240x320.
            int upperY = centerY - (Game.buttonImage.getHeight() >> 2);
            int lowerY = centerY + (Game.buttonImage.getHeight() >> 2);
            if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 320) {
                lowerY++;
            }
            if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 320) {
                upperY--;
            }
            // The card area sits 3/8 of unitWidth left of centre, moved right a little in portrait
            // on some tiers and left on 640x480.
            int rulesX = (MainCanvas.screenWidth >> 1) - ((unitWidth >> 2) + (unitWidth >> 3));
            if (MainCanvas.screenWidth < MainCanvas.screenHeight) {
                if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                    rulesX += (unitWidth >> 6) + 1;
                } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                    if (MainCanvas.screenWidth < 352) {
                        rulesX += (unitWidth >> 6) + 1;
                    }
                } else if (MainCanvas.screenWidth < 240) {
                    rulesX += (unitWidth >> 6) + 3;
                }
            }
            if (MainCanvas.screenWidth == 640 && MainCanvas.screenHeight == 480) {
                rulesX -= unitWidth >> 6;
            }
            // drawGambleCard paints the button image, pointer and cursor inside this rectangle.
            rulesRect = new Rect(rulesX - (Game.buttonImage.getWidth() >> 1),
                    centerY - (Game.buttonImage.getHeight() >> 1), Game.buttonImage.getWidth(),
                    Game.buttonImage.getHeight());
            // Lines and collect buttons share a column 9/64 of unitWidth left of centre.
            int linesX = (MainCanvas.screenWidth >> 1) - ((unitWidth >> 3) + (unitWidth >> 6));
            autoStartRect = new Rect(linesX - (Game.tokenSprite.getWidth() >> 1),
                    upperY - (Game.tokenSprite.getHeight() >> 1), Game.tokenSprite.getWidth(),
                    Game.tokenSprite.getHeight());
            autoStopRect = new Rect(linesX - (Game.tokenSprite.getWidth() >> 1),
                    lowerY - (Game.tokenSprite.getHeight() >> 1), Game.tokenSprite.getWidth(),
                    Game.tokenSprite.getHeight());
            // Middle column, 3/64 of unitWidth right of centre.
            int middleX = (MainCanvas.screenWidth >> 1) + (unitWidth >> 5) + (unitWidth >> 6);
            collectRect = new Rect(middleX - (Game.itemSprite.getWidth() >> 1),
                    upperY - (Game.itemSprite.getHeight() >> 1), Game.itemSprite.getWidth(),
                    Game.itemSprite.getHeight());
            spinRect = new Rect(middleX - (Game.itemSprite.getWidth() >> 1),
                    lowerY - (Game.itemSprite.getHeight() >> 1), Game.itemSprite.getWidth(),
                    Game.itemSprite.getHeight());
            // Right column, 23/128 of unitWidth right of centre, plus 1/128 on 480x800.
            int rightX = (MainCanvas.screenWidth >> 1) + (unitWidth >> 3) + (unitWidth >> 5) + (unitWidth >> 8);
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                rightX += unitWidth >> 7;
            }
            gambleRect = new Rect(rightX - (Game.itemSprite.getWidth() >> 1),
                    upperY - (Game.itemSprite.getHeight() >> 1), Game.itemSprite.getWidth(),
                    Game.itemSprite.getHeight());
            betRect = new Rect(rightX - (Game.itemSprite.getWidth() >> 1),
                    lowerY - (Game.itemSprite.getHeight() >> 1), Game.itemSprite.getWidth(),
                    Game.itemSprite.getHeight());
            // Swapping x leaves bet up in the middle column and bet down in the right column, so
            // left to right the upper row reads lines, bet up, bet down; moveCursor follows this
            // order.
            int swapX = gambleRect.x;
            gambleRect.x = collectRect.x;
            collectRect.x = swapX;
            // Spin button column, 23/64 of unitWidth right of centre, with per-tier nudges.
            int spinX = (MainCanvas.screenWidth >> 1) + (unitWidth >> 2) + (unitWidth >> 4) + (unitWidth >> 5)
                    + (unitWidth >> 6);
            if (MainCanvas.screenWidth < MainCanvas.screenHeight) {
                if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                    spinX -= (unitWidth >> 6) + 1;
                } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                    if (MainCanvas.screenWidth < 352) {
                        spinX -= (unitWidth >> 5) + 1;
                    }
                } else if (MainCanvas.screenWidth < 240) {
                    spinX -= (unitWidth >> 5) + 1;
                }
            }
            if (MainCanvas.screenWidth == 640 && MainCanvas.screenHeight == 480) {
                spinX += unitWidth >> 6;
            }
            int spinY = centerY - (Game.dropSprite.getHeight() >> 1);
            if (MainCanvas.screenWidth < MainCanvas.screenHeight) {
                if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                    spinY -= Game.dropSprite.getHeight() >> 6;
                } else {
                    spinY -= Game.dropSprite.getHeight() >> 5;
                }
            }
            // Spin button, vertically centred on the control centre and raised slightly in
            // portrait.
            holdRect = new Rect(spinX - (Game.dropSprite.getWidth() >> 1), spinY, Game.dropSprite.getWidth(),
                    Game.dropSprite.getHeight());
            // Label offsets per tier for single-line and two-line button texts.
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                labelDrop = 2;
                labelLineA = 1;
                labelLineB = 5;
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                labelDrop = 2;
                labelLineA = 0;
                labelLineB = 3;
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                labelDrop = 2;
                labelLineA = 0;
                labelLineB = 3;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                labelDrop = 1;
                labelLineA = 0;
                labelLineB = 3;
            } else {
                labelDrop = 1;
                labelLineA = 1;
                labelLineB = 3;
            }
        }
    }

    /**
     * Disables every button and restarts the reveal, so tickAutoStart enables them one by one
     * starting 120 ms later. Outside free games it also restarts the idle blink.
     */
    private void resetRound() {
        inputReady = false;
        spinEnabled = false;
        linesEnabled = false;
        betDownEnabled = false;
        betUpEnabled = false;
        collectEnabled = false;
        firstChoiceEnabled = false;
        secondChoiceEnabled = false;
        autoDelay = 120;
        autoCycle = true;
        if (!bonusMode) {
            blinkTicks = 300;
            blinkOn = true;
        }
    }

    /**
     * Reveals buttons one per 120 ms, but only after both counters have finished counting. Idle
     * order is lines, bet up, bet down, spin, and focus then goes to spin; the choice step reveals
     * collect, first and second, and focus goes to collect. Each expiry does one step, so four
     * idle buttons end the cycle on the fifth expiry, about 600 ms after resetRound.
     */
    public final void tickAutoStart(long elapsed) {
        if (spinWin == shownWin && credits == shownCredits && autoCycle) {
            autoDelay = (int) (autoDelay - elapsed);
            if (autoDelay <= 0) {
                if (phase == 0) {
                    if (!linesEnabled) {
                        linesEnabled = true;
                        autoDelay = 120;
                    } else if (!betUpEnabled) {
                        betUpEnabled = true;
                        autoDelay = 120;
                    } else if (!betDownEnabled) {
                        betDownEnabled = true;
                        autoDelay = 120;
                    } else if (!spinEnabled) {
                        spinEnabled = true;
                        autoDelay = 120;
                    } else {
                        autoCycle = false;
                    }
                    // Input opens only on the expiry after the last button, once autoCycle has
                    // been cleared.
                    if (!autoCycle) {
                        actionIndex = 0;
                        inputReady = true;
                    }
                } else if (phase == 2) {
                    if (subPhase == 3) {
                        if (!collectEnabled) {
                            collectEnabled = true;
                            autoDelay = 120;
                        } else if (!firstChoiceEnabled) {
                            firstChoiceEnabled = true;
                            autoDelay = 120;
                        } else if (!secondChoiceEnabled) {
                            secondChoiceEnabled = true;
                            autoDelay = 120;
                        } else {
                            autoCycle = false;
                        }
                        if (!autoCycle) {
                            actionIndex = 4;
                            inputReady = true;
                        }
                    }
                } else {
                    // During a spin the reveal is cancelled and input stays closed.
                    autoCycle = false;
                    inputReady = false;
                }
            }
        }
    }

    /**
     * While holds are allowed in idle and at most one reel is held, moves a highlight across the
     * reels every 200 ms. autoIndex runs -3, -2, -1 (no reel lit), then 0, 1, 2, and wraps back to
     * -3. In any other state the highlight is reset.
     */
    public final void tickSelection(long elapsed) {
        if (phase == 0 && holdAvailable) {
            int held = 0;
            for (int i = 0; i < 3; i++) {
                if (reelHeld[i]) {
                    held++;
                }
            }
            if (held <= 1 && autoIndex < 3) {
                autoTimer = (int) (autoTimer - elapsed);
                if (autoTimer <= 0) {
                    autoTimer = 200;
                    autoIndex++;
                    // A held reel is skipped by one extra step; with at most one reel held, one
                    // skip is enough.
                    if (autoIndex >= 0 && autoIndex <= 2 && reelHeld[autoIndex]) {
                        autoIndex++;
                    }
                    if (autoIndex >= 3) {
                        autoIndex = -3;
                    }
                }
            }
            return;
        }
        autoTimer = 200;
        autoIndex = -3;
    }

    /**
     * Flips blinkOn every 300 ms in idle and during the double-or-nothing choice, so enabled
     * buttons flash; elsewhere the flag holds.
     */
    public final void tickBlink(long elapsed) {
        boolean blinking = false;
        if (phase == 0) {
            blinking = true;
        } else if (phase == 2 && subPhase == 3) {
            blinking = true;
        }
        if (blinking) {
            blinkTicks = (int) (blinkTicks - elapsed);
            if (blinkTicks <= 0) {
                blinkTicks = 300;
                blinkOn = !blinkOn;
            }
        }
    }

    /**
     * Runs the hold offer after a losing spin: pulseOn flips every 200 ms for four flips, lighting
     * the stars while false, then play returns to idle through resetGame. From the start, flips
     * happen at 200, 400, 600 and 800 ms and the handover at 1000 ms, so the stars blink twice.
     * holdAvailable stays set, so reels can then be held.
     */
    public final void tickPulse(long elapsed) {
        if (phase == 2 && subPhase == 0 && holdAvailable) {
            pulseTicks = (int) (pulseTicks - elapsed);
            if (pulseTicks <= 0) {
                if (pulseCount > 0) {
                    pulseTicks = 200;
                    pulseOn = !pulseOn;
                    pulseCount--;
                    return;
                }
                pulseOn = false;
                resetGame();
            }
        }
    }

    /**
     * Keeps the bet affordable outside free games and the bonus game. For example credits 50 with
     * 9 lines at bet 10 gives bet 50 / 9 = 5 and total 45. With credits 5 the bet drops to 1 and
     * lines to 5; with 0 credits both become 1.
     */
    public final void clampBet() {
        if (!Game.bonusGame.active && !bonusMode) {
            if (betAmount * lineCount > credits) {
                betAmount = credits / lineCount;
            }
            if (betAmount < 1) {
                betAmount = 1;
            } else if (betAmount > 1000) {
                betAmount = 1000;
            }
            if (betAmount == 1 && lineCount > credits) {
                if (credits > 0) {
                    lineCount = credits;
                } else {
                    lineCount = 1;
                }
            }
            totalBet = lineCount * betAmount;
        }
    }

    /**
     * Counts down each reel's bounce. A finished negative lift (set by requestSpin) starts the
     * spin if one was requested; a finished positive landing bounce starts a two-tick settle
     * countdown once no other reel is still bouncing down. On ticks with no bounce ending, that
     * countdown runs and clears settled.
     */
    public final void tickReelBounce() {
        boolean lifted = false;
        boolean landed = false;
        for (int i = 0; i < 3; i++) {
            if (reelBounce[i] > 0) {
                if (reelBounceTicks[i] > 0) {
                    reelBounceTicks[i]--;
                } else {
                    reelBounce[i] = 0;
                    landed = true;
                }
            } else if (reelBounce[i] < 0) {
                if (reelBounceTicks[i] > 0) {
                    reelBounceTicks[i]--;
                } else {
                    reelBounce[i] = 0;
                    lifted = true;
                }
            }
        }
        // If several lifts end in one tick, lineTriggered is cleared by the first, so startSpin
        // runs only once.
        if (lifted) {
            if (lineTriggered) {
                lineTriggered = false;
                startSpin();
                return;
            }
        } else if (landed) {
            // A new landing during an active settle countdown is ignored.
            if (settleTimer == 0) {
                int bouncing = 0;
                for (int i = 0; i < 3; i++) {
                    if (reelBounce[i] > 0) {
                        bouncing++;
                    }
                }
                if (bouncing == 0) {
                    settleTimer = 2;
                }
                return;
            }
        } else if (settleTimer > 0) {
            // The countdown only runs on ticks where no bounce finished.
            settleTimer--;
            if (settleTimer <= 0) {
                settleTimer = 0;
                if (settled) {
                    settled = false;
                }
            }
        }
    }

    /**
     * Moves the reels in two stages. While spinTimer runs, every moving reel scrolls reelSpeed per
     * tick. Once it expires, reels stop left to right: the first moving reel snaps into place when
     * within one step of a row boundary, bounces, and blocks the next stop for reelDelay ticks.
     * When no reel is moving, evaluation is scheduled unless the tutorial is running.
     */
    public final void tickReelSpin(long elapsed) {
        if (reelsStopping) {
            if (spinTimer > 0) {
                spinTimer = (int) (spinTimer - elapsed);
                if (spinTimer <= 0) {
                    int offset = 0;
                    for (int i = 0; i < 3; i++) {
                        if (!reelHeld[i] && reelWaiting[i]) {
                            offset = reelOffsets[i];
                            break;
                        }
                    }
                    // keep spinning until the first moving reel is close to a symbol boundary
                    if (reelHeight - offset > reelSpeed || reelHeight < offset) {
                        // Holding the timer at 1 delays the stopping stage until the first moving
                        // reel is within one step of a boundary, so it can snap cleanly.
                        spinTimer = 1;
                    }
                }
                // Free-spin scrolling: each crossed row boundary advances the strip and brings in
                // a new symbol.
                if (spinTimer > 0) {
                    for (int i = 0; i < 3; i++) {
                        if (!reelHeld[i] && reelWaiting[i]) {
                            reelOffsets[i] += reelSpeed;
                            if (reelOffsets[i] >= reelHeight) {
                                spinReel(i);
                            }
                        }
                    }
                }
            }
            // Stopping stage; stopping stays -1 during reelDelay, so the loop below then keeps
            // every moving reel scrolling.
            if (spinTimer <= 0) {
                int stopping = -1;
                if (reelDelay <= 0) {
                    for (int i = 0; i < 3; i++) {
                        if (!reelHeld[i] && reelWaiting[i]) {
                            stopping = i;
                            // Snap test: with 46 px rows and speed 23, an offset of 23 snaps and
                            // an offset of 0 first scrolls to 23.
                            if (reelHeight - reelOffsets[i] <= reelSpeed && reelHeight >= reelOffsets[i]) {
                                // Advancing the strip here and then zeroing the offset lands the
                                // reel exactly on a row.
                                spinReel(i);
                                reelOffsets[i] = 0;
                                reelWaiting[i] = false;
                                // Landing bounce of about 5/8 of the speed, for example 11 + 2 =
                                // 13 px at speed 23, held for one tick.
                                reelBounce[i] = (reelSpeed >> 1) + (reelSpeed >> 3);
                                reelBounceTicks[i] = 1;
                                reelDelay = 20;
                                break;
                            }
                            // The first moving reel is not close enough yet, so it scrolls and is
                            // tested again next tick.
                            reelOffsets[i] += reelSpeed;
                            if (reelOffsets[i] >= reelHeight) {
                                spinReel(i);
                            }
                            break;
                        }
                    }
                } else {
                    reelDelay--;
                }
                // Reels to the right of the one stopping keep spinning.
                for (int i = stopping + 1; i < 3; i++) {
                    if (!reelHeld[i] && reelWaiting[i]) {
                        reelOffsets[i] += reelSpeed;
                        if (reelOffsets[i] >= reelHeight) {
                            spinReel(i);
                        }
                    }
                }
                // All reels have stopped; outside the tutorial, exitPending and an 850 ms delay
                // let tickRunout call evaluateSpin.
                if (!reelWaiting[0] && !reelWaiting[1] && !reelWaiting[2]) {
                    if (Game.tutorial.active) {
                        reelsStopping = false;
                    } else {
                        coinsDelay = 850;
                        exitPending = true;
                        reelsStopping = false;
                    }
                    settled = true;
                }
            }
        }
    }

    /**
     * Blinks winning cells and lines every 250 ms during subPhase 1 and ends after the eleventh
     * flip, about 2.75 s; a key press jumps countdownValue to 10 to end it on the next flip. The
     * end leads to the tutorial's next step, the win message, the bonus game, or the next free
     * spin, first match wins.
     */
    public final void tickWinBlink(long elapsed) {
        if (phase == 2 && subPhase == 1) {
            countdownTimer = (int) (countdownTimer - elapsed);
            if (countdownTimer <= 0) {
                countdownTimer = 250;
                blinkPhase = !blinkPhase;
                countdownValue++;
                if (countdownValue > 10) {
                    blinkPhase = false;
                    if (Game.tutorial.active) {
                        Game.tutorial.nextStep();
                        return;
                    }
                    if (spinWin > 0) {
                        showWin();
                        return;
                    }
                    if (Game.bonusGame.active) {
                        Game.bonusGame.start();
                        return;
                    }
                    if (bonusMode && bonusSymbols >= 2) {
                        startBonusCollect();
                    }
                }
            }
        }
    }

    /**
     * Advances one reel's strip by a row: pulls its offset back by one row, rolls a weighted
     * random symbol into the slot that just left the bottom, and moves reelPos up so every visible
     * row shifts down. The new symbol comes back into view only after several more steps around
     * the 10-slot ring. Before rolling, it counts symbols 0 and 2 across all 30 strip slots so the
     * roll can cap them.
     */
    public final void spinReel(int reel) {
        reelOffsets[reel] -= reelHeight;
        int bonusCount = 0;
        int scatterCount = 0;
        // Lists all ten slots of each reel, walking backwards from reelPos with wrap to 9; the
        // order does not matter since only totals are kept.
        stopIndexA[0] = reelPos[0];
        for (int i = 1; i < 10; i++) {
            stopIndexA[i] = stopIndexA[i - 1] - 1;
            if (stopIndexA[i] < 0) {
                stopIndexA[i] = 9;
            }
        }
        stopIndexB[0] = reelPos[1];
        for (int i = 1; i < 10; i++) {
            stopIndexB[i] = stopIndexB[i - 1] - 1;
            if (stopIndexB[i] < 0) {
                stopIndexB[i] = 9;
            }
        }
        stopIndexC[0] = reelPos[2];
        for (int i = 1; i < 10; i++) {
            stopIndexC[i] = stopIndexC[i - 1] - 1;
            if (stopIndexC[i] < 0) {
                stopIndexC[i] = 9;
            }
        }
        // Empty slots hold -1 and match neither count.
        for (int i = 0; i < 10; i++) {
            if (reel1[stopIndexA[i]] == 0) {
                bonusCount++;
            } else if (reel1[stopIndexA[i]] == 2) {
                scatterCount++;
            }
            if (reel2[stopIndexB[i]] == 0) {
                bonusCount++;
            } else if (reel2[stopIndexB[i]] == 2) {
                scatterCount++;
            }
            if (reel3[stopIndexC[i]] == 0) {
                bonusCount++;
            } else if (reel3[stopIndexC[i]] == 2) {
                scatterCount++;
            }
        }
        int symbol = 0;
        // During tutorial step 13 the roll uses the tutorial's weight table and rejects symbols 0
        // and 2 outright.
        if (Game.tutorial.active && Game.tutorial.step == 13) {
            boolean accepted;
            do {
                // Finds the first cumulative entry above the roll; rejected symbols repeat the
                // whole roll.
                int roll = RandomUtil.nextInt(Game.tutorial.pendingValue);
                accepted = false;
                int i = 0;
                while (i < Game.tutorial.slots.length) {
                    if (roll >= Game.tutorial.slots[i]) {
                        i++;
                        continue;
                    }
                    symbol = i;
                    accepted = true;
                    if (i == 0) {
                        accepted = false;
                    } else if (i == 2) {
                        accepted = false;
                    }
                    break;
                }
            } while (!accepted);
        } else {
            boolean accepted;
            do {
                // Weighted pick: with thresholds 4, 10, 20 a roll of 7 selects symbol 1.
                int roll = RandomUtil.nextInt(prizeTotal);
                accepted = false;
                int i = 0;
                while (i < prizeThresholds.length) {
                    if (roll >= prizeThresholds[i]) {
                        i++;
                        continue;
                    }
                    symbol = i;
                    accepted = true;
                    // limit bonus and scatter symbols visible on the strips
                    if (i == 0) {
                        // At three or more of a capped symbol across the strips, that symbol is
                        // rolled again, so the strips hold at most three of each.
                        if (bonusCount >= 3) {
                            accepted = false;
                        }
                    } else if (i == 2 && scatterCount >= 3) {
                        accepted = false;
                    }
                    break;
                }
            } while (!accepted);
        }
        // The slot written is the one at the old reelPos, which has just scrolled out below the
        // window.
        if (reel == 0) {
            reel1[reelPos[reel]] = symbol;
        } else if (reel == 1) {
            reel2[reelPos[reel]] = symbol;
        } else if (reel == 2) {
            reel3[reelPos[reel]] = symbol;
        }
        // Wraps the ring position at 10 so reelPos stays in 0..9.
        reelPos[reel]++;
        if (reelPos[reel] >= 10) {
            reelPos[reel] = 0;
        }
    }

    /**
     * Fills a horizontal band of lineHeight centred on y between x1 and x2, shifted by
     * Game.offsetX.
     */
    private void drawLine(Graphics g, int x1, int x2, int y) {
        g.fillRect(Game.offsetX + x1, y - (lineHeight >> 1), x2 - x1, lineHeight);
    }

    /**
     * Fills a sloped band of lineHeight thickness from (x1, y1) to (x2, y2) with four triangles
     * that cover both diagonals of the quadrilateral. The end corners are pushed out by half the
     * thickness plus one on the side the slope leans, so the band reaches past the joint with the
     * horizontal pieces.
     */
    private void drawSlope(Graphics g, int x1, int x2, int y1, int y2) {
        int half = (lineHeight >> 1) + 1;
        int leftShift = 0;
        int rightShift = 0;
        if (y1 > y2) {
            leftShift = half;
        } else if (y1 < y2) {
            rightShift = half;
        }
        // On lines thicker than 2 px the lower edge is pulled up 1 px so the sloped band keeps the
        // same thickness as drawLine's band.
        int trim = 0;
        if (lineHeight > 2) {
            trim = 1;
        }
        g.fillTriangle(Game.offsetX + x1 - leftShift, y1 - (lineHeight >> 1), Game.offsetX + x1 - rightShift,
                y1 + (lineHeight >> 1) - trim, Game.offsetX + x2 + rightShift, y2 - (lineHeight >> 1));
        g.fillTriangle(Game.offsetX + x1 - leftShift, y1 - (lineHeight >> 1), Game.offsetX + x1 - rightShift,
                y1 + (lineHeight >> 1) - trim, Game.offsetX + x2 + leftShift, y2 + (lineHeight >> 1) - trim);
        g.fillTriangle(Game.offsetX + x1 - leftShift, y1 - (lineHeight >> 1), Game.offsetX + x2 + rightShift,
                y2 - (lineHeight >> 1), Game.offsetX + x2 + leftShift, y2 + (lineHeight >> 1) - trim);
        g.fillTriangle(Game.offsetX + x1 - rightShift, y1 + (lineHeight >> 1) - trim, Game.offsetX + x2 + rightShift,
                y2 - (lineHeight >> 1), Game.offsetX + x2 + leftShift, y2 + (lineHeight >> 1) - trim);
    }

    /**
     * Sets per-tick steps for the counting animation at a tenth of each gap, at least 1. For
     * example a gap of 95 gives a step of 9, so 11 ticks with the last one clamped, and a gap of 3
     * gives step 1 and 3 ticks. Call it after each change to credits or spinWin.
     */
    public final void updateCountSteps() {
        creditStep = 0;
        winStep = 0;
        if (shownCredits != credits) {
            if (shownCredits > credits) {
                creditStep = (shownCredits - credits) / 10;
                if (creditStep < 1) {
                    creditStep = 1;
                }
            } else {
                creditStep = (credits - shownCredits) / 10;
                if (creditStep < 1) {
                    creditStep = 1;
                }
            }
        }
        if (shownWin != spinWin) {
            if (shownWin > spinWin) {
                winStep = (shownWin - spinWin) / 10;
                if (winStep < 1) {
                    winStep = 1;
                }
            } else {
                winStep = (spinWin - shownWin) / 10;
                if (winStep < 1) {
                    winStep = 1;
                }
            }
        }
    }

    /**
     * Moves shownCredits and shownWin one step toward their targets, clamping so they never
     * overshoot. A step is zeroed once its counter matches, which tickAutoStart waits for.
     */
    public final void tickCounters() {
        if (shownCredits != credits) {
            if (shownCredits > credits) {
                shownCredits -= creditStep;
                if (shownCredits < credits) {
                    shownCredits = credits;
                }
            } else {
                shownCredits += creditStep;
                if (shownCredits > credits) {
                    shownCredits = credits;
                }
            }
        } else if (creditStep != 0) {
            creditStep = 0;
        }
        if (shownWin != spinWin) {
            if (shownWin > spinWin) {
                shownWin -= winStep;
                if (shownWin < spinWin) {
                    shownWin = spinWin;
                }
            } else {
                shownWin += winStep;
                if (shownWin > spinWin) {
                    shownWin = spinWin;
                }
            }
        } else if (winStep != 0) {
            winStep = 0;
        }
    }

    /**
     * Scores the stopped reels. It rebuilds the 3x3 grid of sprite frames (cell row * 3 + reel,
     * row 0 the lowest), counts frame 4 and frame 0 cells, starts the bonus game or free games,
     * then checks each active payline with checkLine and adds bet times multiplier. The result
     * then leads to the tutorial, game over, a feature, a hold offer, idle, or the win blink.
     */
    public final void evaluateSpin() {
        settled = false;
        // bestPrize starts at 1, so a spin with no line win still has a nonzero multiplier.
        bestPrize = 1;
        int bet = betAmount;
        for (int i = 0; i < 9; i++) {
            cellGlow[i] = false;
        }
        // A spin always ends any holds, so held reels never carry over to the next spin.
        for (int i = 0; i < 3; i++) {
            if (reelHeld[i]) {
                reelHeld[i] = false;
            }
        }
        int[] cells = new int[9];
        for (int i = 0; i < 9; i++) {
            cells[i] = -1;
            scatterHits[i] = false;
            bonusHits[i] = false;
        }
        bonusSymbols = 0;
        scatterSymbols = 0;
        // Row offset 0 is reelPos, the lowest drawn row; offsets 1 and 2 are the middle and top
        // rows.
        for (int row = 0; row < 3; row++) {
            cells[row * 3] = FrameTables.symbolFrames[reel1[(reelPos[0] + row) % 10]];
            cells[row * 3 + 1] = FrameTables.symbolFrames[reel2[(reelPos[1] + row) % 10]];
            cells[row * 3 + 2] = FrameTables.symbolFrames[reel3[(reelPos[2] + row) % 10]];
        }
        for (int i = 0; i < 9; i++) {
            if (cells[i] != -1) {
                if (cells[i] == 4) {
                    scatterHits[i] = true;
                    scatterSymbols++;
                } else if (cells[i] == 0) {
                    bonusHits[i] = true;
                    bonusSymbols++;
                }
            }
        }
        // Two or more frame-4 cells activate the bonus game and make those cells glow.
        if (scatterSymbols >= 2) {
            Game.bonusGame.active = true;
            for (int i = 0; i < 9; i++) {
                if (scatterHits[i]) {
                    cellGlow[i] = true;
                }
            }
        }
        if (bonusSymbols >= 2) {
            bonusMode = true;
            // Three or more frame-0 cells add 5 free games and two add 3, capped at 99; for
            // example 97 + 5 stops at 99.
            if (bonusSymbols >= 3) {
                panelValue += 5;
            } else {
                panelValue += 3;
            }
            if (panelValue > 99) {
                panelValue = 99;
            }
            for (int i = 0; i < 9; i++) {
                if (bonusHits[i]) {
                    cellGlow[i] = true;
                }
            }
            flashFreeGames();
        }
        int total = 0;
        int prize = -1;
        // Payline shapes by row offset (0 bottom, 1 middle, 2 top): 0 middle, 1 top, 2 bottom, 3
        // top-middle-bottom, 4 bottom-middle-top, 5 middle-top-middle, 6 middle-bottom-middle, 7
        // top-middle-top, 8 bottom-middle-bottom.
        for (int line = 0; line < lineCount; line++) {
            switch (line) {
                case 0:
                    prize = checkLine((reelPos[0] + 1) % 10, (reelPos[1] + 1) % 10, (reelPos[2] + 1) % 10);
                    break;
                case 1:
                    prize = checkLine((reelPos[0] + 2) % 10, (reelPos[1] + 2) % 10, (reelPos[2] + 2) % 10);
                    break;
                case 2:
                    prize = checkLine(reelPos[0], reelPos[1], reelPos[2]);
                    break;
                case 3:
                    prize = checkLine((reelPos[0] + 2) % 10, (reelPos[1] + 1) % 10, reelPos[2]);
                    break;
                case 4:
                    prize = checkLine(reelPos[0], (reelPos[1] + 1) % 10, (reelPos[2] + 2) % 10);
                    break;
                case 5:
                    prize = checkLine((reelPos[0] + 1) % 10, (reelPos[1] + 2) % 10, (reelPos[2] + 1) % 10);
                    break;
                case 6:
                    prize = checkLine((reelPos[0] + 1) % 10, reelPos[1], (reelPos[2] + 1) % 10);
                    break;
                case 7:
                    prize = checkLine((reelPos[0] + 2) % 10, (reelPos[1] + 1) % 10, (reelPos[2] + 2) % 10);
                    break;
                case 8:
                    prize = checkLine(reelPos[0], (reelPos[1] + 1) % 10, reelPos[2]);
                    break;
                default:
                    break;
            }
            // prize keeps its value from the switch, so it is reassigned for every line checked.
            if (prize != -1) {
                switch (line) {
                    case 0:
                        cellGlow[3] = true;
                        cellGlow[4] = true;
                        cellGlow[5] = true;
                        break;
                    case 1:
                        cellGlow[6] = true;
                        cellGlow[7] = true;
                        cellGlow[8] = true;
                        break;
                    case 2:
                        cellGlow[0] = true;
                        cellGlow[1] = true;
                        cellGlow[2] = true;
                        break;
                    case 3:
                        cellGlow[6] = true;
                        cellGlow[4] = true;
                        cellGlow[2] = true;
                        break;
                    case 4:
                        cellGlow[0] = true;
                        cellGlow[4] = true;
                        cellGlow[8] = true;
                        break;
                    case 5:
                        cellGlow[3] = true;
                        cellGlow[7] = true;
                        cellGlow[5] = true;
                        break;
                    case 6:
                        cellGlow[3] = true;
                        cellGlow[1] = true;
                        cellGlow[5] = true;
                        break;
                    case 7:
                        cellGlow[6] = true;
                        cellGlow[4] = true;
                        cellGlow[8] = true;
                        break;
                    case 8:
                        cellGlow[0] = true;
                        cellGlow[4] = true;
                        cellGlow[2] = true;
                        break;
                    default:
                        break;
                }
                lineWon[line] = true;
                // Prize codes map to multipliers 1000, 100, 75, 50, 15, 25, 20, 15, 10, 5 for
                // codes 0-9. For example bet 2 with codes 3 and 9 on two lines pays 100 + 10 = 110
                // and leaves bestPrize 50.
                switch (prize) {
                    case 0:
                        lineWins[line] = 1000;
                        total += bet * 1000;
                        if (bestPrize < 1000) {
                            bestPrize = 1000;
                        }
                        break;
                    case 1:
                        lineWins[line] = 100;
                        total += bet * 100;
                        if (bestPrize < 100) {
                            bestPrize = 100;
                        }
                        break;
                    case 2:
                        lineWins[line] = 75;
                        total += bet * 75;
                        if (bestPrize < 75) {
                            bestPrize = 75;
                        }
                        break;
                    case 3:
                        lineWins[line] = 50;
                        total += bet * 50;
                        if (bestPrize < 50) {
                            bestPrize = 50;
                        }
                        break;
                    case 4:
                        lineWins[line] = 15;
                        total += bet * 15;
                        if (bestPrize < 15) {
                            bestPrize = 15;
                        }
                        break;
                    case 5:
                        lineWins[line] = 25;
                        total += bet * 25;
                        if (bestPrize < 25) {
                            bestPrize = 25;
                        }
                        break;
                    case 6:
                        lineWins[line] = 20;
                        total += bet * 20;
                        if (bestPrize < 20) {
                            bestPrize = 20;
                        }
                        break;
                    case 7:
                        lineWins[line] = 15;
                        total += bet * 15;
                        if (bestPrize < 15) {
                            bestPrize = 15;
                        }
                        break;
                    case 8:
                        lineWins[line] = 10;
                        total += bet * 10;
                        if (bestPrize < 10) {
                            bestPrize = 10;
                        }
                        break;
                    case 9:
                        lineWins[line] = 5;
                        total += bet * 5;
                        if (bestPrize < 5) {
                            bestPrize = 5;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (total > 0) {
            spinWin = total;
        } else {
            spinWin = 0;
        }
        // Starts counting shownWin toward the new spinWin.
        updateCountSteps();
        // In the tutorial a loss forces step 13 and spins again straight into the stopping stage,
        // since spinTimer is 0, until a win moves the tutorial on.
        if (Game.tutorial.active) {
            if (spinWin > 0) {
                Game.tutorial.nextStep();
                return;
            }
            Game.tutorial.timer = 10000;
            Game.tutorial.step = 13;
            startSpin();
            spinTimer = 0;
            return;
        }
        // Broke with nothing pending: counters are zeroed before Game.gameOver takes over.
        if (credits + spinWin <= 0 && !bonusMode && !Game.bonusGame.active) {
            shownWin = 0;
            shownCredits = 0;
            holdAvailable = false;
            Game.gameOver();
            return;
        }
        // A loss that did not just trigger a feature; hits that triggered free games or the bonus
        // game go to the win branch so their cells blink first.
        if (spinWin <= 0 && (!bonusMode || bonusSymbols < 2) && (!Game.bonusGame.active || scatterSymbols < 2)) {
            // A pending bonus game or running free games take over and cancel any hold offer.
            if (Game.bonusGame.active) {
                holdUsed = true;
                holdOffered = false;
                holdAvailable = false;
                Game.bonusGame.start();
                return;
            }
            if (bonusMode) {
                holdUsed = true;
                holdOffered = false;
                holdAvailable = false;
                startBonusCollect();
                return;
            }
            // A loss after reels were held clears the hold flags and returns to idle without a new
            // offer.
            if (holdUsed) {
                holdUsed = false;
                holdOffered = false;
                holdAvailable = false;
                resetGame();
            } else if (!holdOffered) {
                // a losing spin offers holding reels once
                holdOffered = true;
                // The offer starts with four pulses in subPhase 0; tickPulse then hands over to
                // idle with holds allowed.
                holdAvailable = true;
                pulseCount = 4;
                pulseTicks = 200;
                pulseOn = true;
                subPhase = 0;
                phase = 2;
            } else {
                // An offer was already made and no reel was held, so play just returns to idle;
                // holdOffered stays set, so no new offer comes until a win or feature clears it.
                resetGame();
            }
            // Re-clamps the bet against the balance left after the spin.
            clampBet();
        } else {
            // Setting holdUsed here makes the next losing spin clear the hold flags instead of
            // offering a hold.
            holdUsed = true;
            holdOffered = false;
            holdAvailable = false;
            startWinBlink();
            if (spinWin > 0) {
                flashLabel(0);
            }
        }
    }

    /**
     * Queues the next free spin 500 ms from now; tickBonusCollect does the rest.
     */
    public final void startBonusCollect() {
        bonusTimer = 500;
        bonusCollecting = true;
        phase = 2;
        subPhase = 5;
    }

    /**
     * After the 500 ms wait, spends one free game, flashes the free-games button and requests a
     * spin. requestSpin accepts it because phase 2 subPhase 5 counts as spinnable, and passing
     * false keeps the bonus game flags.
     */
    public final void tickBonusCollect(long elapsed) {
        if (phase == 2 && subPhase == 5 && bonusMode && bonusCollecting && panelValue > 0) {
            bonusTimer = (int) (bonusTimer - elapsed);
            if (bonusTimer <= 0) {
                bonusCollecting = false;
                // bonusCollecting is cleared first, so each startBonusCollect yields exactly one
                // spin request.
                panelValue--;
                if (panelValue < 0) {
                    panelValue = 0;
                }
                flashFreeGames();
                requestSpin(false, false);
            }
        }
    }

    /**
     * Enters subPhase 4 and disables the choice buttons. A win shows for 2000 ms and a loss for
     * 1000 ms; respinShown makes drawGambleCard show triggerFrame.
     */
    private void showGambleResult(boolean won) {
        subPhase = 4;
        phase = 2;
        if (won) {
            dialogTimer = 2000;
        } else {
            dialogTimer = 1000;
        }
        respinShown = true;
        respinShowing = true;
        collectEnabled = false;
        firstChoiceEnabled = false;
        secondChoiceEnabled = false;
    }

    /**
     * Counts down the result of a lost double-or-nothing; a won one carries a message and goes
     * through tickMessage instead. In the tutorial respinShown stays set and play does not
     * continue from here.
     */
    public final void tickGambleResult(long elapsed) {
        if (respinShown && respinShowing && spinWin <= 0) {
            dialogTimer = (int) (dialogTimer - elapsed);
            if (dialogTimer <= 0) {
                respinShowing = false;
                collectEnabled = false;
                firstChoiceEnabled = false;
                secondChoiceEnabled = false;
                messageActive = false;
                if (!Game.tutorial.active) {
                    respinShown = false;
                    continueRound();
                }
            }
        }
    }

    /**
     * Decides what follows a finished double-or-nothing or coin collection: a remaining win starts
     * another choice round, a pending bonus game or free games take over, an empty balance ends
     * the game, and otherwise play resets to idle through clearState(true).
     */
    public final void continueRound() {
        if (spinWin > 0) {
            pickNewTrigger();
            return;
        }
        if (Game.bonusGame.active) {
            holdUsed = true;
            holdOffered = false;
            holdAvailable = false;
            Game.bonusGame.start();
            return;
        }
        if (bonusMode) {
            holdUsed = true;
            holdOffered = false;
            holdAvailable = false;
            startBonusCollect();
            return;
        }
        if (credits <= 0) {
            shownWin = 0;
            shownCredits = 0;
            holdAvailable = false;
            Game.gameOver();
            return;
        }
        clearState(true);
    }

    /**
     * Starts the win message in subPhase 2 for 3000 ms, with its tier from bestPrize; for example
     * 50 gives tier 1, and after a won double, 100 gives tier 2.
     */
    public final void showWin() {
        phase = 2;
        subPhase = 2;
        if (bestPrize >= 100) {
            bonusLevel = 2;
        } else if (bestPrize >= 25) {
            bonusLevel = 1;
        } else {
            bonusLevel = 0;
        }
        winTimer = 3000;
        winBlink = 0;
        winSplash = true;
        messageActive = true;
    }

    /**
     * Moves up to three coins from the win field to the credit field each tick. Each coin chases a
     * target that first rises lift pixels, slides right to the credit field's x while the coin is
     * left of the screen centre, then drops to the field's y. The first coin's arrival adds the
     * win to credits; when all three have landed, play moves on. Waiting coins launch three ticks
     * apart.
     */
    public final void tickCoins() {
        if (coinsFlying) {
            for (int i = 0; i < 3; i++) {
                if (coinFrame[i] >= 0) {
                    if (coinX[i] < MainCanvas.screenWidth >> 1) {
                        coinTargetX[i] += coinStepX;
                        if (coinTargetX[i] > barEndRect.centerX()) {
                            coinTargetX[i] = barEndRect.centerX();
                        }
                    } else {
                        // Past the screen centre the target snaps to the credit field's x and only
                        // the descent continues.
                        if (coinTargetX[i] != barEndRect.centerX()) {
                            coinTargetX[i] = barEndRect.centerX();
                        }
                        coinTargetY[i] += coinStepY;
                        if (coinTargetY[i] > barEndRect.centerY()) {
                            coinTargetY[i] = barEndRect.centerY();
                        }
                    }
                    // dx and dy are signed, so the steps below point toward the target.
                    int dx = coinTargetX[i] - coinX[i];
                    int dy = coinTargetY[i] - coinY[i];
                    int stepX = 0;
                    int stepY = 0;
                    int absX = coinTargetX[i] - coinX[i];
                    if (absX < 0) {
                        absX = -absX;
                    }
                    int absY = coinTargetY[i] - coinY[i];
                    if (absY < 0) {
                        absY = -absY;
                    }
                    // approximate distance without a square root
                    int distance = absX + absY - ((absX > absY ? absY : absX) >> 1);
                    // The distance estimate is the larger axis plus half the smaller; for dx 30
                    // and dy 40 it is 40 + 15 = 55, against a true 50. Dividing the shifted deltas
                    // by it gives a step of about 2^coinShift pixels along the path, and the
                    // division is skipped when the coin is already at its target.
                    if (coinX[i] != coinTargetX[i] || coinY[i] != coinTargetY[i]) {
                        stepX = (dx << coinShift) / distance;
                        stepY = (dy << coinShift) / distance;
                    }
                    coinX[i] += stepX;
                    coinY[i] += stepY;
                    // Snaps onto the target once both remaining deltas fit within one step, so
                    // coins cannot overshoot.
                    if (Math.abs(dx) <= Math.abs(stepX) && Math.abs(dy) <= Math.abs(stepY)) {
                        coinX[i] = coinTargetX[i];
                        coinY[i] = coinTargetY[i];
                    }
                    // Only launched coins animate; negative frames are launch countdowns.
                    coinFrame[i] = (coinFrame[i] + 1) % Game.coinSprite.getFrameSequenceLength();
                }
            }
            // Credits change only when coin 0 lands, capped at 9999999, and pendingCoins is
            // cleared so they are added once.
            if (pendingCoins > 0 && coinX[0] == barEndRect.centerX() && coinY[0] == barEndRect.centerY()) {
                if (credits + pendingCoins > 9999999) {
                    credits = 9999999;
                } else {
                    credits += pendingCoins;
                }
                pendingCoins = 0;
                clampBet();
                updateCountSteps();
                flashLabel(4);
            }
            // All three coins must be launched and parked on the credit field.
            boolean arrived = true;
            for (int i = 0; i < 3; i++) {
                if (coinFrame[i] < 0) {
                    arrived = false;
                    break;
                }
                if (coinX[i] != barEndRect.centerX() || coinY[i] != barEndRect.centerY()) {
                    arrived = false;
                    break;
                }
            }
            // Arrival continues the tutorial, resumes the bonus game in subPhase 6, or after a
            // collect in subPhase 3 goes to continueRound.
            if (arrived) {
                coinsFlying = false;
                if (Game.tutorial.active) {
                    Game.tutorial.nextStep();
                    return;
                }
                if (phase == 2) {
                    if (subPhase == 6) {
                        BonusGame.resume();
                        return;
                    }
                    if (subPhase == 3) {
                        continueRound();
                        return;
                    }
                }
                return;
            }
            // Launches the next waiting coin: only the first negative frame counts up each tick,
            // so coin 1 starts three ticks after coin 0 and coin 2 three ticks after coin 1.
            for (int i = 0; i < 3; i++) {
                if (coinFrame[i] < 0) {
                    coinFrame[i]++;
                    return;
                }
            }
        }
    }

    /**
     * Draws each launched coin centred on its position, shifted by Game.offsetX.
     */
    private void drawCoins(Graphics g) {
        if (coinsFlying) {
            for (int i = 0; i < 3; i++) {
                if (coinFrame[i] >= 0) {
                    Game.coinSprite.setFrame(coinFrame[i]);
                    Game.coinSprite.setPosition(Game.offsetX + coinX[i] - (Game.coinSprite.getWidth() >> 1),
                            coinY[i] - (Game.coinSprite.getHeight() >> 1));
                    Game.coinSprite.paint(g);
                }
            }
        }
    }

    /**
     * Turns a positive spinWin into a coin flight to the credit field; with no win it does
     * nothing. The win moves to pendingCoins, spinWin becomes 0 so shownWin counts down, and the
     * choice buttons are disabled.
     */
    public final void collectWin() {
        if (spinWin > 0) {
            pendingCoins = spinWin;
            int lift;
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                lift = 65;
                coinShift = 5;
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                lift = 60;
                coinShift = 4;
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                lift = 50;
                coinShift = 4;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                lift = 40;
                coinShift = 3;
            } else {
                lift = 30;
                coinShift = 3;
            }
            // Coins move about 2^coinShift pixels per tick, so the tier value plus one gives 16 px
            // on 240x320 and 64 px on 480x800.
            coinShift++;
            int distance = barEndRect.centerX() - barStartRect.centerX();
            // Target speeds scale with the field distance over the lift; for example a 180 px
            // distance, 40 px lift and shift 4 give 18 px per tick across and 9 px per tick down.
            coinStepX = distance * 1000 / lift * coinShift / 1000;
            coinStepY = (distance >> 1) * 1000 / lift * coinShift / 1000;
            // Every coin starts on the win field with its first target lift pixels above; coins 1
            // and 2 wait three ticks each.
            for (int i = 0; i < 3; i++) {
                coinX[i] = barStartRect.centerX();
                coinY[i] = barStartRect.centerY();
                coinTargetX[i] = coinX[i];
                coinTargetY[i] = coinY[i] - lift;
                coinFrame[i] = -3;
            }
            coinFrame[0] = 0;
            coinsFlying = true;
            collectEnabled = false;
            firstChoiceEnabled = false;
            secondChoiceEnabled = false;
            spinWin = 0;
            updateCountSteps();
        }
    }

    /**
     * Returns the prize code of one payline from three strip slots, or -1. Symbols are compared by
     * sprite frame: three equal frames, or two equal plus one frame-2 symbol, or two frame-2
     * symbols plus any one, all match on that frame. A match on frame 2, 10, 8, 6, 20, 14, 18, 16
     * or 12 returns 0, 1, 2, 3, 5, 6, 7, 8 or 9; otherwise a line made only of frames 10, 8, 6 and
     * 2 returns 4.
     */
    private int checkLine(int stop1, int stop2, int stop3) {
        int[] types = new int[3];
        int[] symbols = {reel1[stop1], reel2[stop2], reel3[stop3]};
        for (int i = 0; i < 3; i++) {
            types[i] = FrameTables.symbolFrames[symbols[i]];
        }
        // type 2 stands in for any other type
        int match = -1;
        // Examples: frames 8, 2, 8 match 8 and return code 2; frames 2, 2, 14 match 14 and return
        // code 6; three frame 2s return code 0.
        if (types[0] == types[1] && types[1] == types[2]) {
            match = types[0];
        } else if (types[0] == types[1] && types[2] == 2) {
            match = types[0];
        } else if (types[0] == types[2] && types[1] == 2) {
            match = types[0];
        } else if (types[1] == types[2] && types[0] == 2) {
            match = types[1];
        } else if (types[0] == types[1] && types[0] == 2) {
            // Two frame-2 symbols match the third frame.
            match = types[2];
        } else if (types[0] == types[2] && types[0] == 2) {
            match = types[1];
        } else if (types[1] == types[2] && types[1] == 2) {
            match = types[0];
        }
        if (match != -1) {
            if (match == 2) {
                return 0;
            }
            if (match == 10) {
                return 1;
            }
            if (match == 8) {
                return 2;
            }
            if (match == 6) {
                return 3;
            }
            if (match == 20) {
                return 5;
            }
            if (match == 14) {
                return 6;
            }
            if (match == 18) {
                return 7;
            }
            if (match == 16) {
                return 8;
            }
            if (match == 12) {
                return 9;
            }
        }
        // Mixed-line check, also reached when a matched frame has no code of its own; for example
        // frames 10, 6, 8 return code 4.
        int mixed = 0;
        for (int i = 0; i < 3; i++) {
            if (types[i] == 10 || types[i] == 8 || types[i] == 6 || types[i] == 2) {
                mixed++;
            }
        }
        if (mixed == 3) {
            return 4;
        }
        return -1;
    }

    /**
     * Starts a spin if nothing blocks it: no fade, popup or tutorial lock, and no spin or
     * evaluation already under way. Paid spins need idle with spin enabled and no feature pending;
     * free spins need phase 2 subPhase 5, and in the tutorial only step 12 may spin. The spin
     * itself waits for the reels' lift bounce, after which tickReelBounce calls startSpin.
     */
    public final void requestSpin(boolean resetBonus, boolean pressed) {
        if (!Game.fading && !Game.popupOpen && !Game.tutorial.inputLocked && !Game.tutorial.messageOpen) {
            boolean canSpin = false;
            if (!lineTriggered && !reelsStopping && !exitPending) {
                if (phase == 0) {
                    if (spinEnabled && !Game.bonusGame.active && !bonusMode) {
                        canSpin = true;
                    }
                } else if (phase == 2 && subPhase == 5) {
                    // A free spin needs no enabled button.
                    canSpin = true;
                }
            }
            // The tutorial overrides both rules above: only step 12 may spin.
            if (!lineTriggered && !reelsStopping && !exitPending && Game.tutorial.active) {
                if (Game.tutorial.step == 12) {
                    canSpin = true;
                } else {
                    canSpin = false;
                }
            }
            if (canSpin) {
                // Marks the pending spin so repeated requests are refused until tickReelBounce
                // starts it.
                lineTriggered = true;
                betUpHeld = false;
                betDownHeld = false;
                spinEnabled = false;
                linesEnabled = false;
                betDownEnabled = false;
                betUpEnabled = false;
                collectEnabled = false;
                firstChoiceEnabled = false;
                secondChoiceEnabled = false;
                autoTimer = 200;
                autoIndex = -3;
                inputReady = false;
                // With resetBonus set, a finished bonus game is cleared once no free games remain.
                if (resetBonus && !bonusMode && panelValue == 0) {
                    Game.bonusGame.active = false;
                    Game.bonusGame.showing = false;
                    Game.bonusGame.finished = false;
                }
                bonusSymbols = 0;
                scatterSymbols = 0;
                for (int i = 0; i < 9; i++) {
                    bonusHits[i] = false;
                    scatterHits[i] = false;
                    lineWon[i] = false;
                    lineWins[i] = 0;
                }
                for (int i = 0; i < 9; i++) {
                    flashTimers[i] = 0;
                    lineGlow[i] = false;
                }
                respinShown = false;
                // An unclaimed win is banked as flying coins before the bet is taken; with no win
                // this does nothing.
                collectWin();
                if (!bonusMode) {
                    credits -= totalBet;
                    if (credits < 0) {
                        credits = 0;
                    }
                    flashLabel(4);
                }
                // When the free games have been used up, the spin being started is paid and
                // bonusMode ends.
                if (panelValue == 0) {
                    bonusMode = false;
                }
                updateCountSteps();
                // Unheld reels lift by about half the speed plus one, for example -12 px at speed
                // 23, for three ticks before spinning.
                for (int i = 0; i < 3; i++) {
                    if (!reelHeld[i]) {
                        reelBounce[i] = -((reelSpeed >> 1) + 1);
                        reelBounceTicks[i] = 3;
                    }
                }
            }
            // The pressed look is set even when the spin is refused.
            if (pressed) {
                spinPressed = true;
            }
        }
    }

    /**
     * Switches to phase 1 and sets every unheld reel spinning for a 2000 ms free run before
     * tickReelSpin begins stopping them. Coming from phase 2, which is the free-spin path,
     * clearState(false) releases any holds first.
     */
    private void startSpin() {
        if (phase == 2) {
            clearState(false);
        }
        phase = 1;
        resetRound();
        // resetRound has just disabled the buttons; tickAutoStart then ends its cycle in phase 1
        // without opening input.
        reelsStopping = true;
        spinTimer = 2000;
        spinCounter = 0;
        reelDelay = 0;
        // Clears any leftover bounce; held reels keep reelWaiting false and stay in place.
        for (int i = 0; i < 3; i++) {
            reelBounce[i] = 0;
            reelBounceTicks[i] = 0;
            if (!reelHeld[i]) {
                reelWaiting[i] = true;
            }
        }
        winFlash = false;
        hintOn = false;
    }

    /**
     * Repeats bet changes while a bet key is held, once per call. After the first 10 calls, each
     * stage lasts 25 calls and changes the bet by 1, 5, 11, 23, then 47 per call. Raising is
     * capped at 1000 and at what the credits cover for the current lines, lowering is floored at
     * 1, and totalBet follows.
     */
    public final void tickBetRepeat(long elapsed) {
        if (!reelsStopping) {
            if (betUpEnabled && betUpHeld && betAmount < 1000) {
                int previous = betAmount;
                betUpTimer--;
                if (betUpTimer <= 0) {
                    betUpTimer = 25;
                    betUpSteps++;
                }
                // Stage 0 changes nothing, giving a pause before the repeat starts.
                if (betUpSteps == 1) {
                    betAmount++;
                } else if (betUpSteps == 2) {
                    betAmount += 5;
                } else if (betUpSteps == 3) {
                    betAmount += 11;
                } else if (betUpSteps == 4) {
                    betAmount += 23;
                } else if (betUpSteps >= 5) {
                    betAmount += 47;
                }
                if (betUpSteps >= 1) {
                    if (betAmount > 1000) {
                        betAmount = 1000;
                    }
                    // Caps the raised bet at what the credits cover for the current lines.
                    if (betAmount * lineCount > credits) {
                        betAmount = credits / lineCount;
                    }
                    totalBet = lineCount * betAmount;
                }
                // The labels are re-flashed only in the first half of each 500 ms window, so they
                // pulse during a long repeat.
                if (previous != betAmount) {
                    repeatTicks = (int) (repeatTicks + elapsed);
                    if (repeatTicks % 500 < 250) {
                        flashLabel(2);
                        flashLabel(3);
                    }
                }
            }
            // Lowering needs no credit check, only the floor of 1.
            if (betDownEnabled && betDownHeld && betAmount > 1) {
                int previous = betAmount;
                betDownTimer--;
                if (betDownTimer <= 0) {
                    betDownTimer = 25;
                    betDownSteps++;
                }
                if (betDownSteps == 1) {
                    betAmount--;
                } else if (betDownSteps == 2) {
                    betAmount -= 5;
                } else if (betDownSteps == 3) {
                    betAmount -= 11;
                } else if (betDownSteps == 4) {
                    betAmount -= 23;
                } else if (betDownSteps >= 5) {
                    betAmount -= 47;
                }
                if (betDownSteps >= 1) {
                    if (betAmount < 1) {
                        betAmount = 1;
                    }
                    totalBet = lineCount * betAmount;
                }
                if (previous != betAmount) {
                    repeatTicks = (int) (repeatTicks + elapsed);
                    if (repeatTicks % 500 < 250) {
                        flashLabel(2);
                        flashLabel(3);
                    }
                }
            }
        }
    }

    /**
     * Handles a bet-down press: lowers the bet by one unless it is already 1 and arms the repeat
     * timer. The betDownHeld guard ignores repeated key events until the key is released;
     * requestSpin also clears it. The tutorial may use it in any phase.
     */
    public final void betDown() {
        if ((!reelsStopping && phase == 0 && betDownEnabled || Game.tutorial.active) && !betDownHeld) {
            betDownTimer = 10;
            betDownSteps = 0;
            betDownHeld = true;
            if (betAmount > 1) {
                int previous = betAmount;
                betAmount--;
                if (betAmount < 1) {
                    betAmount = 1;
                }
                totalBet = lineCount * betAmount;
                if (previous != betAmount) {
                    flashLabel(2);
                    flashLabel(3);
                    repeatTicks = 0;
                }
            }
        }
        betDownPressed = true;
    }

    /**
     * Handles a bet-up press: raises the bet by one while below 1000 and while the current total
     * is below credits, then arms the repeat timer the same way as betDown.
     */
    public final void betUp() {
        if ((!reelsStopping && phase == 0 && betUpEnabled || Game.tutorial.active) && !betUpHeld) {
            betUpTimer = 10;
            betUpSteps = 0;
            betUpHeld = true;
            if (betAmount < 1000 && betAmount * lineCount < credits) {
                int previous = betAmount;
                betAmount++;
                if (betAmount > 1000) {
                    betAmount = 1000;
                }
                if (betAmount * lineCount > credits) {
                    betAmount = credits / lineCount;
                }
                totalBet = lineCount * betAmount;
                if (previous != betAmount) {
                    flashLabel(2);
                    flashLabel(3);
                    repeatTicks = 0;
                }
            }
        }
        betUpPressed = true;
    }

    /**
     * Cycles the payline count 1 to 9 and back to 1, dropping to 1 when the new total would exceed
     * credits. For example with bet 3 and 20 credits, going from 6 to 7 lines gives 21, so lines
     * fall to 1. The active lines are then shown glowing.
     */
    public final void nextLines() {
        if (!reelsStopping && phase == 0 || Game.tutorial.active) {
            int previous = lineCount;
            lineCount++;
            if (lineCount > 9) {
                lineCount = 1;
            }
            if (lineCount * betAmount > credits) {
                lineCount = 1;
            }
            totalBet = betAmount * lineCount;
            selectLines(true, lineCount - 1);
            if (previous != lineCount) {
                flashLabel(1);
                flashLabel(3);
            }
        }
        linesPressed = true;
    }

    /**
     * During the double-or-nothing choice (or the tutorial) banks the win as coins; tickCoins then
     * continues the round when they land.
     */
    public final void collect() {
        if (!reelsStopping && phase == 2 && subPhase == 3 || Game.tutorial.active) {
            collectWin();
            flashLabel(0);
            inputReady = false;
        }
        collectPressed = true;
    }

    /**
     * Double-or-nothing pick that wins when triggerFrame is 9..16: the win and bestPrize double,
     * for example 40 becomes 80, and the win message starts. Otherwise the win is lost. Either way
     * the result card shows via showGambleResult, which moves play to subPhase 4 after showWin.
     */
    public final void chooseFirst() {
        if (!reelsStopping && phase == 2 && subPhase == 3 || Game.tutorial.active) {
            boolean won = false;
            if (triggerFrame >= 9 && triggerFrame <= 16) {
                spinWin <<= 1;
                won = true;
                bestPrize <<= 1;
                showWin();
            } else {
                spinWin = 0;
            }
            updateCountSteps();
            showGambleResult(won);
            flashLabel(0);
            inputReady = false;
        }
        firstChoicePressed = true;
    }

    /**
     * Double-or-nothing pick that wins when triggerFrame is 1..8; otherwise it behaves the same as
     * chooseFirst.
     */
    public final void chooseSecond() {
        if (!reelsStopping && phase == 2 && subPhase == 3 || Game.tutorial.active) {
            boolean won = false;
            if (triggerFrame >= 1 && triggerFrame <= 8) {
                spinWin <<= 1;
                won = true;
                bestPrize <<= 1;
                showWin();
            } else {
                spinWin = 0;
            }
            updateCountSteps();
            showGambleResult(won);
            flashLabel(0);
            inputReady = false;
        }
        secondChoicePressed = true;
    }

    /**
     * Fades glowing paylines as their timers run out, except during the win blink. A line whose
     * marker on either side is selected keeps glowing.
     */
    public final void tickRowFade(long elapsed) {
        boolean fading = true;
        if (phase == 2 && subPhase == 1) {
            fading = false;
        }
        if (fading) {
            for (int i = 0; i < 9; i++) {
                if (lineGlow[i] && !lineSettled[i] && !lineSettled[i + 9]) {
                    flashTimers[i] = (int) (flashTimers[i] - elapsed);
                    if (flashTimers[i] <= 0) {
                        lineGlow[i] = false;
                    }
                }
            }
        }
    }

    private void selectLines(boolean upTo, int line) {
        if (upTo) {
            for (int i = 0; i <= line; i++) {
                lineSettled[i] = true;
            }
            for (int i = line + 1; i < lineSettled.length; i++) {
                lineSettled[i] = false;
            }
            int row = line % 9;
            for (int i = 0; i <= row; i++) {
                flashTimers[i] = 1000;
                lineGlow[i] = true;
            }
            for (int i = row + 1; i < lineGlow.length; i++) {
                flashTimers[i] = 0;
                lineGlow[i] = false;
            }
            return;
        }
        // Single mode clears every marker and glow before lighting one.
        for (int i = 0; i < lineSettled.length; i++) {
            lineSettled[i] = false;
        }
        lineSettled[line] = true;
        int row = line % 9;
        for (int i = 0; i < lineGlow.length; i++) {
            flashTimers[i] = 0;
            lineGlow[i] = false;
        }
        flashTimers[row] = 500;
        lineGlow[row] = true;
    }

    /**
     * Returns to idle: re-clamps the bet, enters phase 0 with subPhase -1, resets the bonus game
     * state, and restarts the button reveal.
     */
    public final void resetGame() {
        clampBet();
        phase = 0;
        subPhase = -1;
        Game.bonusGame.state = -1;
        resetRound();
    }

    /**
     * Lights every winning payline and starts the 250 ms win blink in subPhase 1.
     */
    public final void startWinBlink() {
        markLines(true);
        countdownValue = 0;
        countdownTimer = 250;
        subPhase = 1;
        phase = 2;
    }

    /**
     * After the reels stop, waits coinsDelay ms and then scores the spin, but only if play is
     * still in phase 1.
     */
    public final void tickRunout(long elapsed) {
        if (exitPending && coinsDelay > 0) {
            coinsDelay = (int) (coinsDelay - elapsed);
            if (coinsDelay <= 0 && phase == 1) {
                coinsDelay = 0;
                exitPending = false;
                evaluateSpin();
            }
        }
    }

    /**
     * Starts a double-or-nothing round with a new random triggerFrame in 1..16, never the same as
     * the previous one, then reveals collect and both choice buttons.
     */
    public final void pickNewTrigger() {
        int previous = triggerFrame;
        do {
            triggerFrame = 1 + RandomUtil.nextInt(16);
        } while (triggerFrame == previous);
        subPhase = 3;
        phase = 2;
        // The cursor range is computed on first use.
        if (pointerMaxY <= 0) {
            computePointerRange();
        }
        pointerVisible = false;
        resetRound();
    }

    /**
     * Makes every paying line glow and clears lineHighlight.
     */
    public final void markLines(boolean unused) {
        for (int i = 0; i < 9; i++) {
            if (lineWon[i]) {
                lineGlow[i] = true;
            }
        }
        for (int i = 0; i < 9; i++) {
            lineHighlight[i] = false;
        }
    }

    /**
     * Times the win message in subPhase 2 and the won result in subPhase 4. During the splash
     * winBlink is 0 in the first half of each 500 ms window; on the tick after the splash ends,
     * buttons are disabled and the tutorial moves on or a new double-or-nothing round starts.
     */
    public final void tickMessage(long elapsed) {
        if (phase == 2 && (subPhase == 2 || subPhase == 4) && messageActive) {
            if (winSplash) {
                winTimer = (int) (winTimer - elapsed);
                // winTimer counts down, so the half-window test flips as it drops through each 500
                // ms step.
                if (winTimer % 500 < 250) {
                    if (winBlink != 0) {
                        winBlink = 0;
                    }
                } else if (winBlink != 1) {
                    winBlink = 1;
                }
                if (winTimer <= 0) {
                    winSplash = false;
                }
            } else {
                collectEnabled = false;
                firstChoiceEnabled = false;
                secondChoiceEnabled = false;
                if (Game.tutorial.active) {
                    messageActive = false;
                    respinShown = false;
                    Game.tutorial.nextStep();
                    return;
                }
                if (phase == 2) {
                    if (subPhase == 2) {
                        messageActive = false;
                        respinShown = false;
                        pickNewTrigger();
                        return;
                    }
                    if (subPhase == 4) {
                        messageActive = false;
                        respinShown = false;
                        pickNewTrigger();
                        resetRound();
                    }
                }
            }
        }
    }

    /**
     * Paints the screen in layers: top buttons, reel panel, clipped reel symbols, hold stars,
     * paylines, line markers, info bar, bottom buttons and flying coins. Every x gets
     * Game.offsetX.
     */
    public final void paint(Graphics g) {
        for (int i = 0; i < 3; i++) {
            drawTopButton(g, i);
        }
        // Anchor 20 is TOP|LEFT in MIDP Graphics.
        g.drawImage(Game.panelImage, Game.offsetX + reelX, reelY, 20);
        // Clips to the three-row window so the incoming fourth row and scrolled symbols do not
        // show outside it.
        g.setClip(0, clipTop, MainCanvas.screenWidth, clipHeight);
        // Draws four rows per reel from reelPos upward; slots still holding -1 are skipped.
        for (int row = 0; row < 4; row++) {
            stripIndex = (row + reelPos[0]) % reel1.length;
            if (reel1[stripIndex] != -1) {
                if (reelBounce[0] != 0) {
                    stripOffset = reelBounce[0];
                } else {
                    stripOffset = 0;
                }
                boolean glow = false;
                // Only the three visible rows can glow, and only on the blink's on-beat.
                if (row <= 2 && cellGlow[row * 3] && blinkPhase) {
                    glow = true;
                }
                if (glow) {
                    Game.symbolSprite.setFrame(FrameTables.glowFrames[reel1[stripIndex]]);
                } else {
                    Game.symbolSprite.setFrame(FrameTables.symbolFrames[reel1[stripIndex]]);
                }
                // The symbol is centred on its column and row, moved down by the scroll offset and
                // the bounce offset.
                Game.symbolSprite.setPosition(Game.offsetX + reelColX[0] - (Game.symbolSprite.getWidth() >> 1),
                        reelRowY[row] + reelOffsets[0] + stripOffset - (Game.symbolSprite.getHeight() >> 1));
                Game.symbolSprite.paint(g);
            }
            stripIndex = (row + reelPos[1]) % reel2.length;
            if (reel2[stripIndex] != -1) {
                if (reelBounce[1] != 0) {
                    stripOffset = reelBounce[1];
                } else {
                    stripOffset = 0;
                }
                boolean glow = false;
                if (row <= 2 && cellGlow[row * 3 + 1] && blinkPhase) {
                    glow = true;
                }
                if (glow) {
                    Game.symbolSprite.setFrame(FrameTables.glowFrames[reel2[stripIndex]]);
                } else {
                    Game.symbolSprite.setFrame(FrameTables.symbolFrames[reel2[stripIndex]]);
                }
                Game.symbolSprite.setPosition(Game.offsetX + reelColX[1] - (Game.symbolSprite.getWidth() >> 1),
                        reelRowY[row] + reelOffsets[1] + stripOffset - (Game.symbolSprite.getHeight() >> 1));
                Game.symbolSprite.paint(g);
            }
            stripIndex = (row + reelPos[2]) % reel3.length;
            if (reel3[stripIndex] != -1) {
                if (reelBounce[2] != 0) {
                    stripOffset = reelBounce[2];
                } else {
                    stripOffset = 0;
                }
                boolean glow = false;
                if (row <= 2 && cellGlow[row * 3 + 2] && blinkPhase) {
                    glow = true;
                }
                if (glow) {
                    Game.symbolSprite.setFrame(FrameTables.glowFrames[reel3[stripIndex]]);
                } else {
                    Game.symbolSprite.setFrame(FrameTables.symbolFrames[reel3[stripIndex]]);
                }
                Game.symbolSprite.setPosition(Game.offsetX + reelColX[2] - (Game.symbolSprite.getWidth() >> 1),
                        reelRowY[row] + reelOffsets[2] + stripOffset - (Game.symbolSprite.getHeight() >> 1));
                Game.symbolSprite.paint(g);
            }
        }
        // Restores the full-screen clip before drawing outside the reel window.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        for (int i = 0; i < 3; i++) {
            boolean lit = false;
            // During the hold offer the stars follow the pulse; in idle they light for held reels
            // and the auto-highlighted reel.
            if (holdAvailable) {
                if (phase == 2) {
                    if (subPhase == 0 && !pulseOn) {
                        lit = true;
                    }
                } else if (reelHeld[i] || autoIndex == i) {
                    lit = true;
                }
            } else {
                lit = false;
            }
            if (lit) {
                Game.starSprite.setFrame(1);
            } else {
                Game.starSprite.setFrame(0);
            }
            Game.starSprite.setPosition(Game.offsetX + choiceRects[i].x, choiceRects[i].y);
            Game.starSprite.paint(g);
            if (lit) {
                // Anchor 17 is TOP|HCENTER, centring the text on the star.
                Game.brightFont.drawChars(g, Game.holdText.toCharArray(), Game.offsetX + choiceRects[i].centerX(),
                        choiceRects[i].centerY() - (Game.mainFont.getHeight() >> 1), 17);
            } else {
                Game.dimFont.drawChars(g, Game.holdText.toCharArray(), Game.offsetX + choiceRects[i].centerX(),
                        choiceRects[i].centerY() - (Game.mainFont.getHeight() >> 1), 17);
            }
        }
        // Paylines are hidden on the off-beat of the win blink.
        boolean showLines = true;
        if (phase == 2 && subPhase == 1 && !blinkPhase) {
            showLines = false;
        }
        if (showLines) {
            for (int line = 0; line < 9; line++) {
                if (lineGlow[line]) {
                    // A negative inset pulls each line's ends into the markers.
                    int inset;
                    if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                        inset = -10;
                    } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                        inset = -8;
                    } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                        inset = -6;
                    } else {
                        inset = -4;
                    }
                    int symbolWidth = Game.tabSprite.getWidth();
                    int symbolHeight = Game.frameSprite.getHeight();
                    // Each payline joins a left marker and a right marker given by a pair in
                    // FrameTables.lineEnds.
                    int from = FrameTables.lineEnds[line << 1];
                    int to = FrameTables.lineEnds[(line << 1) + 1];
                    g.setColor(FrameTables.lineColors[line]);
                    switch (line) {
                        case 0:
                            // Straight lines run between the two markers on one row.
                            drawLine(g, lineRects[from].right() + inset, lineRects[to].x - inset,
                                    lineRects[from].centerY());
                            break;
                        case 1:
                            drawLine(g, lineRects[from].right() + inset, lineRects[to].x - inset,
                                    lineRects[from].centerY());
                            break;
                        case 2:
                            drawLine(g, lineRects[from].right() + inset, lineRects[to].x - inset,
                                    lineRects[from].centerY());
                            break;
                        // Diagonals run flat to just inside the outer columns, then slope between
                        // the two marker rows.
                        case 3: {
                            int bend = -(symbolWidth >> 1);
                            if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 320) {
                                bend += symbolWidth >> 2;
                            }
                            drawLine(g, lineRects[from].right() + inset, reelColX[0] + bend, lineRects[from].centerY());
                            drawSlope(g, reelColX[0] + bend, reelColX[2] - bend, lineRects[from].centerY(),
                                    lineRects[to].centerY());
                            drawLine(g, reelColX[2] - bend, lineRects[to].x - inset, lineRects[to].centerY());
                            break;
                        }
                        case 4: {
                            int bend = -(symbolWidth >> 1);
                            if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 320) {
                                bend += symbolWidth >> 2;
                            }
                            drawLine(g, lineRects[from].right() + inset, reelColX[0] + bend, lineRects[from].centerY());
                            drawSlope(g, reelColX[0] + bend, reelColX[2] - bend, lineRects[from].centerY(),
                                    lineRects[to].centerY());
                            drawLine(g, reelColX[2] - bend, lineRects[to].x - inset, lineRects[to].centerY());
                            break;
                        }
                        // V shapes run flat into the first column, slope to a peak near a strip
                        // row at the middle column, then slope back out to the other marker.
                        case 5: {
                            int bend = symbolWidth;
                            int peak = -((symbolHeight >> 1) + (symbolHeight >> 3));
                            drawLine(g, lineRects[from].right() + inset, reelColX[0] + bend, lineRects[from].centerY());
                            drawSlope(g, reelColX[0] + bend, reelColX[1], lineRects[from].centerY(),
                                    reelRowY[2] + peak);
                            drawSlope(g, reelColX[1], reelColX[2] - bend, reelRowY[2] + peak,
                                    lineRects[to].centerY());
                            drawLine(g, reelColX[2] - bend, lineRects[to].x - inset, lineRects[to].centerY());
                            break;
                        }
                        case 6: {
                            int bend = symbolWidth;
                            int peak = (symbolHeight >> 1) + (symbolHeight >> 3) + (symbolHeight >> 3);
                            drawLine(g, lineRects[from].right() + inset, reelColX[0] + bend, lineRects[from].centerY());
                            drawSlope(g, reelColX[0] + bend, reelColX[1], lineRects[from].centerY(),
                                    reelRowY[0] + peak);
                            drawSlope(g, reelColX[1], reelColX[2] - bend, reelRowY[0] + peak,
                                    lineRects[to].centerY());
                            drawLine(g, reelColX[2] - bend, lineRects[to].x - inset, lineRects[to].centerY());
                            break;
                        }
                        case 7: {
                            int bend = symbolWidth - (symbolWidth >> 3);
                            int peak = (symbolHeight >> 1) + (symbolHeight >> 2);
                            drawLine(g, lineRects[from].right() + inset, reelColX[0] + bend, lineRects[from].centerY());
                            drawSlope(g, reelColX[0] + bend, reelColX[1], lineRects[from].centerY(),
                                    reelRowY[1] + peak);
                            drawSlope(g, reelColX[1], reelColX[2] - bend, reelRowY[1] + peak,
                                    lineRects[to].centerY());
                            drawLine(g, reelColX[2] - bend, lineRects[to].x - inset, lineRects[to].centerY());
                            break;
                        }
                        case 8: {
                            int bend = symbolWidth - (symbolWidth >> 3);
                            int peak = -((symbolHeight >> 1) + (symbolHeight >> 2));
                            drawLine(g, lineRects[from].right() + inset, reelColX[0] + bend, lineRects[from].centerY());
                            drawSlope(g, reelColX[0] + bend, reelColX[1], lineRects[from].centerY(),
                                    reelRowY[1] + peak);
                            drawSlope(g, reelColX[1], reelColX[2] - bend, reelRowY[1] + peak,
                                    lineRects[to].centerY());
                            drawLine(g, reelColX[2] - bend, lineRects[to].x - inset, lineRects[to].centerY());
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        // Markers 0-8 use transform 0 and markers 9-17 use transform 2.
        for (int i = 0; i < 18; i++) {
            Game.cornerSprite.setFrame(0);
            if (i < 9) {
                Game.cornerSprite.setTransform(0);
            } else {
                Game.cornerSprite.setTransform(2);
            }
            Game.cornerSprite.setPosition(Game.offsetX + lineRects[i].x,
                    lineRects[i].centerY() - (Game.cornerSprite.getHeight() >> 1));
            Game.cornerSprite.paint(g);
            int textDy = 0;
            int textDx;
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                textDx = 2;
                textDy = 1;
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                textDx = 1;
                textDy = 1;
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                textDx = 1;
                textDy = 1;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                textDx = 2;
                textDy = 0;
            } else {
                textDx = 0;
            }
            // Left-side numbers get a per-tier x nudge that right-side numbers do not.
            if (i < 9) {
                Game.mainFont.drawChars(g, new StringBuffer().append(lineValues[i]).append("").toString().toCharArray(),
                        Game.offsetX + lineRects[i].x + (Game.cornerSprite.getWidth() >> 1) + textDx,
                        lineRects[i].centerY() - (Game.mainFont.getHeight() >> 1) - textDy, 17);
            } else {
                Game.mainFont.drawChars(g, new StringBuffer().append(lineValues[i]).append("").toString().toCharArray(),
                        Game.offsetX + lineRects[i].x + (Game.cornerSprite.getWidth() >> 1),
                        lineRects[i].centerY() - (Game.mainFont.getHeight() >> 1) - textDy, 17);
            }
        }
        drawBar(g);
        drawGambleCard(g, false);
        drawLinesButton(g, false, false, false);
        drawBetButtons(g, false, false, false);
        drawCollectButton(g, false, false, false);
        drawChoiceButtons(g, false, false, false);
        drawSpinButton(g, false, false, false);
        drawCoins(g);
    }

    /**
     * Draws top button 0 (paytable) or 1 (free-games count). Button 0 is highlighted only when
     * idle with no help, paytable, tutorial, bonus game or dialog open; button 1 is highlighted
     * while winFlash runs.
     */
    public final void drawTopButton(Graphics g, int index) {
        if (index == 0) {
            if (!Game.helpOpen && !Game.paytable.visible && !reelsStopping && !Game.tutorial.active
                    && !Game.bonusGame.showing && !Game.dialogOpen && phase != 1 && phase != 2) {
                Game.drawButton(g, Game.offsetX + scoreRect.x, scoreRect.y, scoreRect.width, true);
            } else {
                Game.drawButton(g, Game.offsetX + scoreRect.x, scoreRect.y, scoreRect.width, false);
            }
            // Labels longer than 13 characters split into two lines: German uses a fixed split,
            // other languages split at the last space.
            if (Game.paytableText.length() > 13) {
                String first;
                String second;
                if (Settings.language.compareTo("de") == 0) {
                    first = "AUSZAHLUNGS-";
                    second = "TABELLE";
                } else {
                    int split = Game.paytableText.lastIndexOf(32);
                    first = Game.paytableText.substring(0, split);
                    second = Game.paytableText.substring(split + 1, Game.paytableText.length());
                }
                Game.mainFont.drawChars(g, first.toCharArray(), Game.offsetX + scoreRect.centerX(),
                        scoreRect.centerY() + labelLineA - Game.mainFont.getHeight(), 17);
                Game.mainFont.drawChars(g, second.toCharArray(), Game.offsetX + scoreRect.centerX(),
                        scoreRect.centerY() - labelLineB, 17);
            } else {
                Game.mainFont.drawChars(g, Game.paytableText.toCharArray(), Game.offsetX + scoreRect.centerX(),
                        scoreRect.centerY() - (Game.mainFont.getHeight() >> 1) - labelDrop, 17);
            }
        }
        if (index == 1) {
            if (winFlash) {
                Game.drawButton(g, Game.offsetX + timeRect.x, timeRect.y, timeRect.width, true);
            } else {
                Game.drawButton(g, Game.offsetX + timeRect.x, timeRect.y, timeRect.width, false);
            }
            String prefix = " ";
            String count;
            // A negative free-games count is shown as 0.
            if (panelValue < 0) {
                count = new StringBuffer().append(prefix).append("0").toString();
            } else {
                count = new StringBuffer().append(prefix).append("").append(panelValue).toString();
            }
            String first = "";
            String second = "";
            int textX = 0;
            int countX = 0;
            boolean singleLine = true;
            // Two lines are used when the text is longer than 13 characters, or for German below
            // 320x480; the split is at the first space, or just after the first hyphen.
            if (Game.freeGamesText.length() > 13 || Settings.language.compareTo("de") == 0
                    && (MainCanvas.screenWidth < 320 || MainCanvas.screenHeight < 480)) {
                singleLine = false;
            }
            if (!singleLine) {
                int split;
                if (Game.freeGamesText.length() > 13) {
                    split = Game.freeGamesText.indexOf(" ");
                    first = Game.freeGamesText.substring(0, split);
                } else {
                    split = Game.freeGamesText.indexOf("-");
                    first = Game.freeGamesText.substring(0, split + 1);
                }
                second = Game.freeGamesText.substring(split + 1, Game.freeGamesText.length());
                // Measures the longer line plus the count so both lines share a left-centred x and
                // the count sits to their right, within the centred block.
                String longest = first.length() > second.length()
                        ? new StringBuffer().append(first).append(" ").append(count).toString()
                        : new StringBuffer().append(second).append(" ").append(count).toString();
                int width = Game.mainFont.charsWidth(longest.toCharArray());
                textX = Game.offsetX + timeRect.centerX() - (width >> 1) + ((first.length() > second.length()
                        ? Game.mainFont.charsWidth(first.toCharArray())
                        : Game.mainFont.charsWidth(second.toCharArray())) >> 1);
                countX = Game.offsetX + timeRect.centerX() + (width >> 1)
                        - (Game.mainFont.charsWidth(count.toCharArray()) >> 1);
            }
            if (!singleLine) {
                Game.mainFont.drawChars(g, first.toCharArray(), textX,
                        timeRect.centerY() - Game.mainFont.getHeight() + labelLineA, 17);
                Game.mainFont.drawChars(g, second.toCharArray(), textX, timeRect.centerY() - labelLineB, 17);
                Game.mainFont.drawChars(g, count.toCharArray(), countX,
                        timeRect.centerY() - (Game.mainFont.getHeight() >> 1) - labelDrop, 17);
                return;
            }
            // Single-line form: text and count run together, centred on the button.
            Game.mainFont.drawChars(g,
                    new StringBuffer().append(Game.freeGamesText).append(count).toString().toCharArray(),
                    Game.offsetX + timeRect.centerX(), timeRect.centerY() - (Game.mainFont.getHeight() >> 1) - labelDrop,
                    17);
        }
    }

    /**
     * Lights bar label 0-4 (win, lines, bet, total, credits) for 300 ms; a label already lit is
     * not restarted.
     */
    public final void flashLabel(int label) {
        if (!labelActive[label]) {
            labelTimers[label] = 300;
            labelActive[label] = true;
        }
    }

    public final void showInfo() {
        infoTimer = 300;
        infoShown = true;
    }

    /**
     * Lights the free-games button for 300 ms.
     */
    public final void flashFreeGames() {
        flashTimer = 300;
        winFlash = true;
    }

    /**
     * Counts down the label, hint, info and free-games flashes; all of them freeze while the
     * button reveal runs.
     */
    public final void tickLabels(long elapsed) {
        if (autoCycle) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            if (labelActive[i]) {
                labelTimers[i] = (int) (labelTimers[i] - elapsed);
                if (labelTimers[i] <= 0) {
                    labelActive[i] = false;
                }
            }
        }
        if (hintOn) {
            hintTick = (int) (hintTick - elapsed);
            if (hintTick <= 0) {
                hintOn = false;
            }
        }
        if (infoShown) {
            infoTimer = (int) (infoTimer - elapsed);
            if (infoTimer <= 0) {
                infoShown = false;
            }
        }
        if (winFlash) {
            flashTimer = (int) (flashTimer - elapsed);
            if (flashTimer <= 0) {
                winFlash = false;
            }
        }
    }

    /**
     * Draws the whole info bar with its values and the five labels above them; shift moves the
     * values down per tier.
     */
    private void drawBar(Graphics g) {
        drawBarSection(g, -1);
        int shift = 0;
        if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
            shift = 2;
        } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
            shift = 2;
        } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
            shift = 2;
        } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
            shift = 3;
        }
        Game.brightFont.drawChars(g, new StringBuffer().append(shownWin).append("").toString().toCharArray(),
                Game.offsetX + barStartRect.centerX(), barStartRect.centerY() - (Game.brightFont.getHeight() >> 1) + shift,
                17);
        for (int i = 0; i < 3; i++) {
            String text;
            if (i == 0) {
                text = new StringBuffer().append(lineCount).append("").toString();
            } else if (i == 1) {
                text = new StringBuffer().append(betAmount).append("").toString();
            } else {
                text = new StringBuffer().append(totalBet).append("").toString();
            }
            Game.brightFont.drawChars(g, text.toCharArray(), Game.offsetX + barMidRects[i].centerX(),
                    barMidRects[i].centerY() - (Game.brightFont.getHeight() >> 1) + shift, 17);
        }
        Game.brightFont.drawChars(g, new StringBuffer().append(shownCredits).append("").toString().toCharArray(),
                Game.offsetX + barEndRect.centerX(), barEndRect.centerY() - (Game.brightFont.getHeight() >> 1) + shift,
                17);
        for (int i = 0; i < 5; i++) {
            String label;
            if (i == 0) {
                label = Game.winLabel;
            } else if (i == 1) {
                label = Game.linesLabel;
            } else if (i == 2) {
                label = Game.betLabel;
            } else if (i == 3) {
                label = Game.totalBetLabel;
            } else {
                label = Game.creditLabel;
            }
            // Labels sit near the top of the bar, above the value fields in the lower two thirds.
            int labelY = barTop + Game.backSprite.getHeight() / 6 + (Game.backSprite.getHeight() >> 3)
                    - (Game.dimFont.getHeight() >> 1);
            if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
                labelY++;
            } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
                labelY += 2;
            } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                labelY += 3;
            } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
                labelY += 3;
            }
            if (labelActive[i]) {
                Game.brightFont.drawChars(g, label.toCharArray(), Game.offsetX + labelX[i], labelY, 17);
            } else {
                Game.dimFont.drawChars(g, label.toCharArray(), Game.offsetX + labelX[i], labelY, 17);
            }
        }
    }

    /**
     * Draws the card button and the pointer sprite in rulesRect; frame 0 is the neutral face and
     * triggerFrame is shown for a revealed result or tutorial step 21. Outside tutorial mode it
     * also decides pointerVisible and draws the rising cursor after a lost pick.
     */
    public final void drawGambleCard(Graphics g, boolean tutorialMode) {
        g.drawImage(Game.buttonImage, Game.offsetX + rulesRect.x, rulesRect.y, 20);
        int dx = 0;
        int dy = 0;
        if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
            dx = -1;
            dy = Game.pointerSprite.getHeight() >> 6;
        } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
            dx = -1;
            dy = Game.pointerSprite.getHeight() >> 5;
        } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
            dy = Game.pointerSprite.getHeight() >> 4;
        }
        if (tutorialMode) {
            if (Game.tutorial.active) {
                if (Game.tutorial.step == 21) {
                    Game.pointerSprite.setFrame(triggerFrame);
                } else {
                    Game.pointerSprite.setFrame(0);
                }
            } else {
                Game.pointerSprite.setFrame(0);
            }
        } else if (respinShown && phase == 2 && subPhase == 4) {
            Game.pointerSprite.setFrame(triggerFrame);
        } else {
            Game.pointerSprite.setFrame(0);
        }
        Game.pointerSprite.setPosition(Game.offsetX + rulesRect.centerX() - (Game.pointerSprite.getWidth() >> 1) + dx,
                rulesRect.centerY() - (Game.pointerSprite.getHeight() >> 1) - dy);
        Game.pointerSprite.paint(g);
        if (!tutorialMode) {
            pointerVisible = false;
            // The cursor appears only for a lost result with no splash; pointerVisible is
            // rewritten on every paint for tickPointer.
            if (respinShown && phase == 2 && subPhase == 4 && spinWin == 0 && !winSplash) {
                pointerVisible = true;
                g.drawImage(Game.cursorImage, Game.offsetX + rulesRect.centerX(),
                        rulesRect.centerY() - pointerY - (Game.cursorImage.getHeight() >> 1), 17);
            }
        }
    }

    /**
     * Raises the cursor by pointerStep per tick up to pointerMaxY while it is visible, and drops
     * it back to 0 when hidden.
     */
    public final void tickPointer() {
        if (pointerVisible) {
            if (pointerY != pointerMaxY) {
                pointerY += pointerStep;
                if (pointerY > pointerMaxY) {
                    pointerY = pointerMaxY;
                }
            }
        } else {
            if (pointerMaxY <= 0) {
                computePointerRange();
            }
            if (pointerY != 0) {
                pointerY = 0;
            }
        }
    }

    /**
     * Sets the cursor's rise to half the card height plus 3/8 of the cursor height (1/2 below
     * 240x320), with a step of a sixth of the cursor height, at least 1. For example a 48 px card
     * and 32 px cursor give 24 + 8 + 4 = 36, reached in eight steps of 5 with the last clamped.
     */
    private void computePointerRange() {
        pointerMaxY = (rulesRect.height >> 1) + (Game.cursorImage.getHeight() >> 2)
                + (Game.cursorImage.getHeight() >> 3);
        if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 320) {
            pointerMaxY += Game.cursorImage.getHeight() >> 3;
        }
        pointerStep = Game.cursorImage.getHeight() / 6;
        if (pointerStep < 1) {
            pointerStep = 1;
        }
        pointerY = 0;
    }

    /**
     * Draws the lines button with frames 0 idle, 1 pressed, 2 lit, 3 lit and pressed. In tutorial
     * mode the tutorial's blink flags decide the light; otherwise it lights in idle when enabled,
     * steadily during the reveal and on blinkOn's off-beat after it.
     */
    public final void drawLinesButton(Graphics g, boolean tutorialMode, boolean firstHint, boolean secondHint) {
        int x = Game.offsetX + autoStartRect.centerX();
        int y = autoStartRect.centerY();
        int press = linesPressed ? pressOffset : 0;
        boolean lit = false;
        if (tutorialMode) {
            if (Game.tutorial.active) {
                if (firstHint) {
                    lit = Game.tutorial.blinkFirst;
                } else if (secondHint) {
                    lit = Game.tutorial.blinkSecond;
                } else {
                    lit = false;
                }
            }
        } else if (linesEnabled && phase == 0) {
            if (autoCycle) {
                lit = true;
            } else if (!blinkOn) {
                lit = true;
            }
        }
        if (lit) {
            if (linesPressed) {
                Game.tokenSprite.setFrame(3);
            } else {
                Game.tokenSprite.setFrame(2);
            }
        } else if (linesPressed) {
            Game.tokenSprite.setFrame(1);
        } else {
            Game.tokenSprite.setFrame(0);
        }
        Game.tokenSprite.setPosition(x - (Game.tokenSprite.getWidth() >> 1), y - (Game.tokenSprite.getHeight() >> 1));
        Game.tokenSprite.paint(g);
        Game.mainFont.drawChars(g, Game.linesLabel.toCharArray(), x,
                y - (Game.mainFont.getHeight() >> 1) + press - labelDrop, 17);
    }

    /**
     * Draws the collect button in autoStopRect, lit by the same rules as the lines button but in
     * phase 2; its label is two lines.
     */
    public final void drawCollectButton(Graphics g, boolean tutorialMode, boolean firstHint, boolean secondHint) {
        int x = Game.offsetX + autoStopRect.centerX();
        int y = autoStopRect.centerY();
        int press = collectPressed ? pressOffset : 0;
        boolean lit = false;
        if (tutorialMode) {
            if (Game.tutorial.active) {
                if (firstHint) {
                    lit = Game.tutorial.blinkFirst;
                } else if (secondHint) {
                    lit = Game.tutorial.blinkSecond;
                } else {
                    lit = false;
                }
            }
        } else if (collectEnabled && phase == 2) {
            if (autoCycle) {
                lit = true;
            } else if (!blinkOn) {
                lit = true;
            }
        }
        if (lit) {
            if (collectPressed) {
                Game.tokenSprite.setFrame(3);
            } else {
                Game.tokenSprite.setFrame(2);
            }
        } else if (collectPressed) {
            Game.tokenSprite.setFrame(1);
        } else {
            Game.tokenSprite.setFrame(0);
        }
        Game.tokenSprite.setPosition(x - (Game.tokenSprite.getWidth() >> 1), y - (Game.tokenSprite.getHeight() >> 1));
        Game.tokenSprite.paint(g);
        // the label is split into two lines at '+'
        String first = Game.collectText.substring(0, Game.collectText.indexOf(43));
        // A label without '+' gives indexOf -1, so the first line would be empty and the second
        // line the whole text.
        String second = Game.collectText.substring(Game.collectText.indexOf(43) + 1, Game.collectText.length());
        Game.mainFont.drawChars(g, first.toCharArray(), x, y - Game.mainFont.getHeight() + labelLineA + press, 17);
        Game.mainFont.drawChars(g, second.toCharArray(), x, y - labelLineB + press, 17);
    }

    /**
     * Draws bet down in collectRect and bet up in gambleRect, each lit in idle when enabled by the
     * same rules as the lines button. They use separate sprites, and neither draws a text label.
     */
    public final void drawBetButtons(Graphics g, boolean tutorialMode, boolean firstHint, boolean secondHint) {
        int downX = Game.offsetX + collectRect.centerX();
        int downY = collectRect.centerY();
        boolean downLit = false;
        if (tutorialMode) {
            if (Game.tutorial.active) {
                if (firstHint) {
                    downLit = Game.tutorial.blinkFirst;
                } else if (secondHint) {
                    downLit = Game.tutorial.blinkSecond;
                } else {
                    downLit = false;
                }
            }
        } else if (betDownEnabled && phase == 0) {
            if (autoCycle) {
                downLit = true;
            } else if (!blinkOn) {
                downLit = true;
            }
        }
        if (downLit) {
            if (betDownPressed) {
                Game.itemSprite.setFrame(3);
            } else {
                Game.itemSprite.setFrame(2);
            }
        } else if (betDownPressed) {
            Game.itemSprite.setFrame(1);
        } else {
            Game.itemSprite.setFrame(0);
        }
        Game.itemSprite.setPosition(downX - (Game.itemSprite.getWidth() >> 1),
                downY - (Game.itemSprite.getHeight() >> 1));
        Game.itemSprite.paint(g);
        int upX = Game.offsetX + gambleRect.centerX();
        int upY = gambleRect.centerY();
        boolean upLit = false;
        if (tutorialMode) {
            if (Game.tutorial.active) {
                if (firstHint) {
                    upLit = Game.tutorial.blinkFirst;
                } else if (secondHint) {
                    upLit = Game.tutorial.blinkSecond;
                } else {
                    upLit = false;
                }
            }
        } else if (betUpEnabled && phase == 0) {
            if (autoCycle) {
                upLit = true;
            } else if (!blinkOn) {
                upLit = true;
            }
        }
        if (upLit) {
            if (betUpPressed) {
                Game.betUpSprite.setFrame(3);
            } else {
                Game.betUpSprite.setFrame(2);
            }
        } else if (betUpPressed) {
            Game.betUpSprite.setFrame(1);
        } else {
            Game.betUpSprite.setFrame(0);
        }
        Game.betUpSprite.setPosition(upX - (Game.betUpSprite.getWidth() >> 1),
                upY - (Game.betUpSprite.getHeight() >> 1));
        Game.betUpSprite.paint(g);
    }

    /**
     * Draws the first choice button in spinRect and the second in betRect, lit in phase 2 when
     * enabled; lit labels use the bright font, others the dim font.
     */
    public final void drawChoiceButtons(Graphics g, boolean tutorialMode, boolean firstHint, boolean secondHint) {
        int firstX = Game.offsetX + spinRect.centerX();
        int firstY = spinRect.centerY();
        int firstPress = firstChoicePressed ? pressOffset : 0;
        boolean firstLit = false;
        if (tutorialMode) {
            if (Game.tutorial.active) {
                if (firstHint) {
                    firstLit = Game.tutorial.blinkFirst;
                } else if (secondHint) {
                    firstLit = Game.tutorial.blinkSecond;
                } else {
                    firstLit = false;
                }
            }
        } else if (firstChoiceEnabled && phase == 2) {
            if (autoCycle) {
                firstLit = true;
            } else if (!blinkOn) {
                firstLit = true;
            }
        }
        if (firstLit) {
            if (firstChoicePressed) {
                Game.firstChoiceSprite.setFrame(3);
            } else {
                Game.firstChoiceSprite.setFrame(2);
            }
        } else if (firstChoicePressed) {
            Game.firstChoiceSprite.setFrame(1);
        } else {
            Game.firstChoiceSprite.setFrame(0);
        }
        Game.firstChoiceSprite.setPosition(firstX - (Game.firstChoiceSprite.getWidth() >> 1),
                firstY - (Game.firstChoiceSprite.getHeight() >> 1));
        Game.firstChoiceSprite.paint(g);
        int nudge = 0;
        if (MainCanvas.screenWidth < 320 || MainCanvas.screenHeight < 480) {
            nudge = 1;
        }
        if (firstLit) {
            Game.brightFont.drawChars(g, Game.firstChoiceText.toCharArray(), firstX + nudge,
                    firstY - (Game.brightFont.getHeight() >> 1) + firstPress - labelDrop, 17);
        } else {
            Game.dimFont.drawChars(g, Game.firstChoiceText.toCharArray(), firstX + nudge,
                    firstY - (Game.dimFont.getHeight() >> 1) + firstPress - labelDrop, 17);
        }
        int secondX = Game.offsetX + betRect.centerX();
        int secondY = betRect.centerY();
        int secondPress = secondChoicePressed ? pressOffset : 0;
        boolean secondLit = false;
        if (tutorialMode) {
            if (Game.tutorial.active) {
                if (firstHint) {
                    secondLit = Game.tutorial.blinkFirst;
                } else if (secondHint) {
                    secondLit = Game.tutorial.blinkSecond;
                } else {
                    secondLit = false;
                }
            }
        } else if (secondChoiceEnabled && phase == 2) {
            if (autoCycle) {
                secondLit = true;
            } else if (!blinkOn) {
                secondLit = true;
            }
        }
        if (secondLit) {
            if (secondChoicePressed) {
                Game.secondChoiceSprite.setFrame(3);
            } else {
                Game.secondChoiceSprite.setFrame(2);
            }
        } else if (secondChoicePressed) {
            Game.secondChoiceSprite.setFrame(1);
        } else {
            Game.secondChoiceSprite.setFrame(0);
        }
        Game.secondChoiceSprite.setPosition(secondX - (Game.secondChoiceSprite.getWidth() >> 1),
                secondY - (Game.secondChoiceSprite.getHeight() >> 1));
        Game.secondChoiceSprite.paint(g);
        if (secondLit) {
            Game.brightFont.drawChars(g, Game.secondChoiceText.toCharArray(), secondX + nudge,
                    secondY - (Game.brightFont.getHeight() >> 1) + secondPress - labelDrop, 17);
            return;
        }
        Game.dimFont.drawChars(g, Game.secondChoiceText.toCharArray(), secondX + nudge,
                secondY - (Game.dimFont.getHeight() >> 1) + secondPress - labelDrop, 17);
    }

    /**
     * Draws the spin button in holdRect. Unlike the others it lights on blinkOn's on-beat, so it
     * flashes in turn with them, and it can light in phase 0 or 2. In tutorial mode the second
     * hint holds it steadily lit.
     */
    public final void drawSpinButton(Graphics g, boolean tutorialMode, boolean firstHint, boolean secondHint) {
        int x = Game.offsetX + holdRect.centerX();
        int y = holdRect.centerY();
        int press = spinPressed ? pressOffset : 0;
        boolean lit = false;
        if (tutorialMode) {
            if (Game.tutorial.active) {
                if (firstHint) {
                    lit = Game.tutorial.blinkFirst;
                } else if (secondHint) {
                    lit = true;
                } else {
                    lit = false;
                }
            }
        } else if (spinEnabled && (phase == 0 || phase == 2)) {
            if (autoCycle) {
                lit = true;
            } else if (blinkOn) {
                lit = true;
            }
        }
        if (lit) {
            if (spinPressed) {
                Game.dropSprite.setFrame(3);
            } else {
                Game.dropSprite.setFrame(2);
            }
        } else if (spinPressed) {
            Game.dropSprite.setFrame(1);
        } else {
            Game.dropSprite.setFrame(0);
        }
        Game.dropSprite.setPosition(x - (Game.dropSprite.getWidth() >> 1), y - (Game.dropSprite.getHeight() >> 1));
        Game.dropSprite.paint(g);
        // Only the 240x320 tier below 320x480 moves the spin label 1 px right.
        int nudge = 0;
        if ((MainCanvas.screenWidth < 320 || MainCanvas.screenHeight < 480) && MainCanvas.screenWidth >= 240
                && MainCanvas.screenHeight >= 320) {
            nudge = 1;
        }
        if (lit) {
            Game.brightFont.drawChars(g, Game.spinText.toCharArray(), x + nudge,
                    y - (Game.brightFont.getHeight() >> 1) + press, 17);
            return;
        }
        Game.dimFont.drawChars(g, Game.spinText.toCharArray(), x + nudge, y - (Game.dimFont.getHeight() >> 1) + press,
                17);
    }

    /**
     * Tiles the bar background with backSprite frames 0 (left cap), 1 (middle) and 2 (right cap).
     * Section -1 draws the whole bar, its value fields and the separators; 0 the win segment; 1-3
     * the middle segments; 4 the credit segment. A final middle tile is aligned to the right end
     * so a width that is not a whole number of tiles still leaves no gap.
     */
    public final void drawBarSection(Graphics g, int section) {
        int y = barTop;
        if (section == -1) {
            int left = Game.offsetX + barStartRect.x;
            int right = Game.offsetX + barEndRect.right();
            // Caps take two tiles; for example a bar from x 10 to 250 with 16 px tiles gets 13
            // middle tiles from 26 to 218, one more at 218, and the right cap at 234.
            int count = (right - left - (Game.backSprite.getWidth() << 1)) / Game.backSprite.getWidth();
            Game.backSprite.setFrame(0);
            Game.backSprite.setPosition(left, y);
            Game.backSprite.paint(g);
            int x = left + Game.backSprite.getWidth();
            Game.backSprite.setFrame(1);
            for (int i = 0; i < count; i++) {
                Game.backSprite.setPosition(x, y);
                Game.backSprite.paint(g);
                x += Game.backSprite.getWidth();
            }
            int last = right - (Game.backSprite.getWidth() << 1);
            Game.backSprite.setPosition(last, y);
            Game.backSprite.paint(g);
            int end = last + Game.backSprite.getWidth();
            Game.backSprite.setFrame(2);
            Game.backSprite.setPosition(end, y);
            Game.backSprite.paint(g);
            drawBarFields(g, -1);
            // Separators are centred on the right edge of the win segment and of each middle
            // segment.
            g.drawImage(Game.separatorImage, Game.offsetX + barStartRect.right(), y, 17);
            for (int i = 0; i < barMidRects.length; i++) {
                g.drawImage(Game.separatorImage, Game.offsetX + barMidRects[i].right(), y, 17);
            }
            return;
        }
        if (section == 0) {
            int left = Game.offsetX + barStartRect.x;
            int right = Game.offsetX + barStartRect.right();
            int count = (right - left - Game.backSprite.getWidth()) / Game.backSprite.getWidth();
            Game.backSprite.setFrame(0);
            Game.backSprite.setPosition(left, y);
            Game.backSprite.paint(g);
            int x = left + Game.backSprite.getWidth();
            Game.backSprite.setFrame(1);
            for (int i = 0; i < count; i++) {
                Game.backSprite.setPosition(x, y);
                Game.backSprite.paint(g);
                x += Game.backSprite.getWidth();
            }
            int last = right - Game.backSprite.getWidth();
            Game.backSprite.setPosition(last, y);
            Game.backSprite.paint(g);
        } else if (section == 4) {
            int x = Game.offsetX + barEndRect.x;
            int right = Game.offsetX + barEndRect.right();
            int count = (right - x - Game.backSprite.getWidth()) / Game.backSprite.getWidth();
            Game.backSprite.setFrame(1);
            for (int i = 0; i < count; i++) {
                Game.backSprite.setPosition(x, y);
                Game.backSprite.paint(g);
                x += Game.backSprite.getWidth();
            }
            // The end segment has no left cap and finishes with the right cap.
            int last = right - (Game.backSprite.getWidth() << 1);
            Game.backSprite.setPosition(last, y);
            Game.backSprite.paint(g);
            int end = last + Game.backSprite.getWidth();
            Game.backSprite.setFrame(2);
            Game.backSprite.setPosition(end, y);
            Game.backSprite.paint(g);
        } else {
            // Sections 1-3 map to barMidRects 0-2 and contain only middle tiles.
            int x = Game.offsetX + barMidRects[section - 1].x;
            int right = Game.offsetX + barMidRects[section - 1].right();
            int count = (right - x) / Game.backSprite.getWidth();
            Game.backSprite.setFrame(1);
            for (int i = 0; i < count; i++) {
                Game.backSprite.setPosition(x, y);
                Game.backSprite.paint(g);
                x += Game.backSprite.getWidth();
            }
            int last = right - Game.backSprite.getWidth();
            Game.backSprite.setPosition(last, y);
            Game.backSprite.paint(g);
        }
        drawBarFields(g, section);
    }

    /**
     * Draws the recessed value fields inside the bar segments, inset per tier from each segment's
     * edges; the start and end segments keep a wider inset on their outer side.
     */
    private void drawBarFields(Graphics g, int section) {
        int startInset;
        int endInset;
        int inset;
        if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
            startInset = 9;
            endInset = 10;
            inset = 1;
        } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
            startInset = 7;
            endInset = 8;
            inset = 2;
        } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
            startInset = 6;
            endInset = 6;
            inset = 2;
        } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
            startInset = 5;
            endInset = 6;
            inset = 1;
        } else {
            startInset = 4;
            endInset = 5;
            inset = 1;
        }
        // Field y is tied to the bar height plus a per-tier nudge, so fields line up across
        // segments.
        int fieldY = barTop + Game.backSprite.getHeight() / 6 + (Game.backSprite.getHeight() >> 4)
                - (Game.mainFont.getHeight() >> 1);
        if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
            fieldY += 4;
        } else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
            fieldY += 3;
        } else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
            fieldY += 3;
        } else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
            fieldY += 3;
        } else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 200) {
            fieldY += 2;
        } else {
            fieldY++;
        }
        if (section == -1) {
            drawField(g, Game.offsetX + barStartRect.x + startInset, fieldY, barStartRect.width - startInset - inset);
            for (int i = 0; i < barMidRects.length; i++) {
                drawField(g, Game.offsetX + barMidRects[i].x + inset, fieldY, barMidRects[i].width - (inset << 1));
            }
            drawField(g, Game.offsetX + barEndRect.x + inset, fieldY, barEndRect.width - inset - endInset);
            return;
        }
        if (section == 0) {
            drawField(g, Game.offsetX + barStartRect.x + startInset, fieldY, barStartRect.width - startInset - inset);
            return;
        }
        if (section == 4) {
            drawField(g, Game.offsetX + barEndRect.x + inset, fieldY, barEndRect.width - inset - endInset);
            return;
        }
        // Turns section 1-3 into a barMidRects index.
        section--;
        drawField(g, Game.offsetX + barMidRects[section].x + inset, fieldY, barMidRects[section].width - (inset << 1));
    }

    /**
     * Tiles fieldSprite across width the same way as the bar: left cap, count middles, one middle
     * aligned to the right, right cap. For example width 60 with 8 px tiles gives five middles
     * from x + 8 to x + 40, one at x + 44, and the cap at x + 52.
     */
    private static void drawField(Graphics g, int x, int y, int width) {
        int tileWidth = Game.fieldSprite.getWidth();
        int count = (width - (tileWidth << 1)) / tileWidth;
        Game.fieldSprite.setFrame(0);
        Game.fieldSprite.setPosition(x, y);
        Game.fieldSprite.paint(g);
        int tileX = x + tileWidth;
        Game.fieldSprite.setFrame(1);
        for (int i = 0; i < count; i++) {
            Game.fieldSprite.setPosition(tileX, y);
            Game.fieldSprite.paint(g);
            tileX += tileWidth;
        }
        int last = x + width - (tileWidth << 1);
        Game.fieldSprite.setPosition(last, y);
        Game.fieldSprite.paint(g);
        int end = last + tileWidth;
        Game.fieldSprite.setFrame(2);
        Game.fieldSprite.setPosition(end, y);
        Game.fieldSprite.paint(g);
    }

    /**
     * Handles key presses in priority order. While waiting to score, fire or keypad 5 (code 53)
     * cuts the wait to 100 ms; during a splash it cuts the splash to 100 ms; during the win blink
     * it ends the blink. Otherwise, once input is open, keypad 2, 8, 4 and 6 (codes 50, 56, 52,
     * 54) or actions 1-4 move focus, and fire acts on the focused control.
     */
    public final void keyPressed(int keyCode) {
        if (exitPending) {
            if ((KeyState.isFire(keyCode) || KeyState.isAction(5) || KeyState.isKey(53)) && coinsDelay > 100) {
                coinsDelay = 100;
            }
            return;
        }
        if (messageActive) {
            if (winSplash && (KeyState.isFire(keyCode) || KeyState.isAction(5) || KeyState.isKey(53))
                    && winTimer > 100) {
                winTimer = 100;
            }
            return;
        }
        if (phase == 2 && subPhase == 1) {
            if ((KeyState.isFire(keyCode) || KeyState.isAction(5) || KeyState.isKey(53)) && countdownValue < 10) {
                countdownValue = 10;
            }
            return;
        }
        // Input stays closed while buttons are being revealed.
        if (!inputReady) {
            return;
        }
        if (KeyState.isAction(1) || KeyState.isKey(50)) {
            moveCursor(0);
            return;
        }
        if (KeyState.isAction(2) || KeyState.isKey(56)) {
            moveCursor(1);
            return;
        }
        if (KeyState.isAction(3) || KeyState.isKey(52)) {
            moveCursor(2);
            return;
        }
        if (KeyState.isAction(4) || KeyState.isKey(54)) {
            moveCursor(3);
            return;
        }
        if (KeyState.isFire(keyCode) || KeyState.isAction(5) || KeyState.isKey(53)) {
            // Focus 10 asks Game to open the menu; hold and payline indices fall through to the
            // ranged checks below.
            switch (actionIndex) {
                case 0:
                    requestSpin(true, true);
                    return;
                case 1:
                    nextLines();
                    return;
                case 2:
                    betUp();
                    return;
                case 3:
                    betDown();
                    return;
                case 4:
                    collect();
                    return;
                case 5:
                    chooseFirst();
                    return;
                case 6:
                    chooseSecond();
                    return;
                case 10:
                    Game.menuRequested = true;
                    return;
                default:
                    if (!reelsStopping) {
                        // Hold stars toggle only in idle while holds are allowed, up to two held
                        // reels.
                        if (actionIndex >= FrameTables.holdActions[0]
                                && actionIndex <= FrameTables.holdActions[FrameTables.holdActions.length - 1]) {
                            if (phase == 0) {
                                int reel = actionIndex - FrameTables.holdActions[0];
                                if (!reelsStopping && phase == 0 && holdAvailable) {
                                    int held = 0;
                                    for (int i = 0; i < 3; i++) {
                                        if (reelHeld[i]) {
                                            held++;
                                        }
                                    }
                                    // at most two reels may be held
                                    if (reelHeld[reel]) {
                                        reelHeld[reel] = false;
                                    } else if (held < 2) {
                                        reelHeld[reel] = true;
                                    }
                                    // holdUsed mirrors whether any reel is held, so evaluateSpin
                                    // knows whether the offer was taken.
                                    holdUsed = false;
                                    for (int i = 0; i < 3; i++) {
                                        if (reelHeld[i]) {
                                            holdUsed = true;
                                            break;
                                        }
                                    }
                                    // Touching a hold restarts the automatic highlight cycle.
                                    autoTimer = 200;
                                    autoIndex = -3;
                                }
                                return;
                            }
                            break;
                        }
                        // Payline marker focus selects one line to show, in idle or in certain
                        // phase 2 steps.
                        if (actionIndex >= FrameTables.lineActions[0]
                                && actionIndex <= FrameTables.lineActions[FrameTables.lineActions.length - 1]) {
                            boolean allowed = false;
                            if (phase == 0 || phase == 2 && (subPhase == 5 || subPhase == -1 || subPhase == 4)) {
                                allowed = true;
                            }
                            if (allowed) {
                                int line = actionIndex - FrameTables.lineActions[0];
                                // The marker's own line number from FrameTables selects the line.
                                selectLines(false, FrameTables.lineValues[line] - 1);
                                linePressed = true;
                            }
                        }
                    }
                    break;
            }
        }
    }

    // direction: 0 up, 1 down, 2 left, 3 right
    private void moveCursor(int direction) {
        // Moves focus between controls in screen order: the upper row reads lines, bet up, bet
        // down, spin; the hold stars sit above it and the menu (10) above them. The choice
        // controls 4, 5 and 6 only move left and right among themselves. Up goes to a star while
        // holds are allowed and to the menu otherwise, and moves are ignored while reels spin.
        if (!reelsStopping) {
            switch (actionIndex) {
                case 0:
                    if (direction == 0) {
                        if (holdAvailable) {
                            actionIndex = FrameTables.holdActions[2];
                            break;
                        }
                        actionIndex = 10;
                        break;
                    }
                    if (direction == 2) {
                        actionIndex = 3;
                    }
                    break;
                case 1:
                    if (direction == 0) {
                        if (holdAvailable) {
                            actionIndex = FrameTables.holdActions[0];
                            break;
                        }
                        actionIndex = 10;
                        break;
                    }
                    if (direction == 3) {
                        actionIndex = 2;
                    }
                    break;
                case 2:
                    if (direction == 0) {
                        if (holdAvailable) {
                            actionIndex = FrameTables.holdActions[1];
                            break;
                        }
                        actionIndex = 10;
                        break;
                    }
                    if (direction == 2) {
                        actionIndex = 1;
                        break;
                    }
                    if (direction == 3) {
                        actionIndex = 3;
                    }
                    break;
                case 3:
                    if (direction == 0) {
                        if (holdAvailable) {
                            actionIndex = FrameTables.holdActions[1];
                            break;
                        }
                        actionIndex = 10;
                        break;
                    }
                    if (direction == 2) {
                        actionIndex = 2;
                        break;
                    }
                    if (direction == 3) {
                        actionIndex = 0;
                    }
                    break;
                // Choice controls cannot reach the menu or the stars.
                case 4:
                    if (direction == 3) {
                        actionIndex = 5;
                    }
                    break;
                case 5:
                    if (direction == 2) {
                        actionIndex = 4;
                        break;
                    }
                    if (direction == 3) {
                        actionIndex = 6;
                    }
                    break;
                case 6:
                    if (direction == 2) {
                        actionIndex = 5;
                    }
                    break;
                // Down from the menu goes to the first star while holds are allowed, otherwise to
                // the lines button.
                case 10:
                    if (direction == 1) {
                        if (holdAvailable) {
                            actionIndex = FrameTables.holdActions[0];
                            break;
                        }
                        actionIndex = 1;
                    }
                    break;
                default:
                    // Stars move left and right among themselves, up to the menu, and down to
                    // lines, bet up or spin.
                    if (actionIndex >= FrameTables.holdActions[0]
                            && actionIndex <= FrameTables.holdActions[FrameTables.holdActions.length - 1]) {
                        if (actionIndex == FrameTables.holdActions[0]) {
                            if (direction == 0) {
                                actionIndex = 10;
                                break;
                            }
                            if (direction == 1) {
                                actionIndex = 1;
                                break;
                            }
                            if (direction == 3) {
                                actionIndex = FrameTables.holdActions[1];
                            }
                            break;
                        }
                        if (actionIndex == FrameTables.holdActions[1]) {
                            if (direction == 0) {
                                actionIndex = 10;
                                break;
                            }
                            if (direction == 1) {
                                actionIndex = 2;
                                break;
                            }
                            if (direction == 2) {
                                actionIndex = FrameTables.holdActions[0];
                                break;
                            }
                            if (direction == 3) {
                                actionIndex = FrameTables.holdActions[2];
                            }
                            break;
                        }
                        if (actionIndex == FrameTables.holdActions[2]) {
                            if (direction == 0) {
                                actionIndex = 10;
                                break;
                            }
                            if (direction == 1) {
                                actionIndex = 0;
                                break;
                            }
                            if (direction == 2) {
                                actionIndex = FrameTables.holdActions[1];
                            }
                        }
                    }
                    break;
            }
            // Repaints so the new focus shows at once.
            Game.requestRepaint();
        }
    }
}
