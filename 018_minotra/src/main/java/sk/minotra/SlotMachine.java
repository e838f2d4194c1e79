/*
 * Runs a three-reel, nine-line slot game with reel holds, a card gamble, free spins and a
 * bonus-game trigger, keeping all state in static fields shared with the screen, bonus and input
 * classes. layoutScreen builds every rectangle, the symbol grid and the weighted symbol table from
 * the screen and sprite sizes, and draw and the update methods read those values afterwards. A
 * round goes spin (lift bounce), updateReelBounce, startSpin, updateSpin (scroll, then a staggered
 * stop), updateAlert, then evaluateSpin. evaluateSpin pays the lines and branches to the hold
 * offer, the win blink, the win banner and gamble, the bonus game or free spins. The update
 * methods advance by elapsed milliseconds or per call under mode and subMode, keyPressed and the
 * action methods change that state, and collectWinnings with updateCoins moves winnings into
 * credits while stepCounters animates the shown totals.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.game.GameScreen;
import sk.minotra.util.Dice;
import sk.minotra.util.KeyInput;
import sk.minotra.util.Rect;

/**
 * Every member is static, so the class acts as one shared game whose fields are read and written
 * directly by other classes.
 */
public final class SlotMachine
{
	/**
	 * Paytable button rectangle at the top, built by layoutScreen and drawn by drawInfoBox box 0.
	 */
	public static Rect topBarBounds;
	/**
	 * Rectangle where drawInfoBox box 1 draws the free-spin counter, placed right of topBarBounds
	 * after a gap and a per-tier nudge.
	 */
	private static Rect creditBounds;
	/**
	 * Reel frame image position: centred horizontally, with its top at the top of the reel band.
	 */
	private static Rect reelAreaBounds;
	/**
	 * Hold buttons under the three reels, in reel order, straddling the bottom edge of the reel
	 * frame.
	 */
	public static Rect[] buttonBounds = new Rect[3];
	/**
	 * Line number markers: indices 0-8 form the left column and 9-17 the right column, and markers
	 * i and i + 9 share a y. Paylines are drawn between them.
	 */
	private static Rect[] lineBounds = new Rect[18];
	/**
	 * Wide box that shows displayedWin; the coin flight starts at its centre.
	 */
	private static Rect betLabelBounds;
	/**
	 * Narrow boxes for the line count, the bet per line and the total bet, in that order.
	 */
	private static Rect[] countBounds = new Rect[3];
	/**
	 * Wide box that shows displayedCredits; the coins end their flight at its centre.
	 */
	private static Rect totalBounds;
	/**
	 * Card slot rectangle used by drawCard.
	 */
	private static Rect spinBounds;
	/**
	 * Spin button rectangle used by drawSpinButton and placed right of the card row.
	 */
	public static Rect maxBetBounds;
	/**
	 * Upper slot of the left button column, where drawLinesButton draws.
	 */
	public static Rect reelFrameBounds;
	/**
	 * Upper slot of the middle column, where the bet-minus sprite is drawn.
	 */
	public static Rect autoBounds;
	/**
	 * Upper slot of the right column, where the bet-plus sprite is drawn.
	 */
	public static Rect minusBounds;
	/**
	 * Lower slot of the left column, where drawCollectButton draws.
	 */
	public static Rect plusBounds;
	/**
	 * Lower slot of the middle column, where the gamble-high button is drawn.
	 */
	public static Rect startBounds;
	/**
	 * Lower slot of the right column, where the gamble-low button is drawn.
	 */
	public static Rect stopBounds;
	
    /**
     * Win of the current round in credits. evaluateSpin sets it, the gamble doubles or zeroes it,
     * and collectWinnings moves it to pendingCredits.
     */
    public static int winnings = 0;
    public static int lineCount = 0;
    /**
     * Bet per line, kept within 1 to 999 by clampBet and the bet buttons.
     */
    public static int betPerLine = 0;
    /**
     * Recomputed as lineCount * betPerLine wherever either one changes; spin deducts it from
     * credits outside free spins.
     */
    public static int totalBet = 0;
    /**
     * Balance. spin floors it at 0 and updateCoins caps it at 9,999,999 when winnings land.
     */
    public static int credits = 0;
    /**
     * Shown values that stepCounters moves toward winnings and credits, so the amounts count
     * rather than jump.
     */
    public static int displayedWin = 0;
    public static int displayedCredits = 0;
    /**
     * Gamble card from 1 to 16, drawn by startGamble and set to 0 by a full reset. gambleHigh pays
     * on 9-16 and gambleLow on 1-8.
     */
    public static int tier = 0;
    /**
     * Top-level state: 0 while betting, 1 from startSpin while a spin runs and is evaluated, 2 for
     * the post-spin sequences picked by subMode.
     */
    public static int mode = 0;
    /**
     * Sub-state within mode 2: 0 hold prompt, 1 win blink, 2 win banner, 3 gamble choice, 4 gamble
     * result, 5 waiting for a free spin. updateCoins also reacts to 6, and reset sets -1.
     */
    public static int subMode = 0;
    /**
     * Focused control for key input: 0 spin, 1 lines, 2 bet minus, 3 bet plus, 4 collect, 5 gamble
     * high, 6 gamble low, 10 paytable, plus the ranges in Tables.holdFocusIds and
     * Tables.lineFocusIds.
     */
    public static int menuState = 0;
    /**
     * Bet auto-repeat counters. They count calls to updateBetRepeat, not milliseconds, and the
     * repeat counts choose the step size.
     */
    private static int decRepeatTimer = 0;
    private static int incRepeatTimer = 0;
    private static int decRepeatCount = 0;
    private static int incRepeatCount= 0;
    
    /**
     * Centre x of each reel column, relative to GameScreen.offsetX.
     */
    private static int[] betLineXs;
    /**
     * Centre y of the four drawn rows: 0 is the bottom visible row, 1 the middle, 2 the top, and 3
     * sits one row above the window so an entering symbol can slide in.
     */
    private static int[] rowYs;
    /**
     * Top of the clip window that hides symbols outside the reel frame.
     */
    private static int reelTop = 0;
    private static int reelHeight = 0;
	/**
	 * Ten-slot symbol strips, one per reel. Each slot holds an index into Tables.symbolFrames, or
	 * -1 until advanceReel first fills it.
	 */
	public static int[] reel1Symbols;
	public static int[] reel2Symbols;
	public static int[] reel3Symbols;
    /**
     * Strip slot shown in row 0 of each reel; row r shows slot (reelStops + r) % 10.
     */
    public static int[] reelStops;
    /**
     * Pixel scroll of each reel within one row step. It grows by scrollSpeed while the reel moves,
     * and advanceReel takes one reelSpacing off it.
     */
    public static int[] reelOffsets;
    /**
     * Pixel distance between rows; a reel moves on one slot each time its offset reaches this
     * value.
     */
    private static int reelSpacing = 0;
    /**
     * Pixels a moving reel travels per updateSpin call: half the row spacing, but at least 4.
     */
    private static int scrollSpeed = 0;
    /**
     * Milliseconds of free scrolling left before the reels begin stopping.
     */
    public static int spinTimer;
    /**
     * Scratch strip index reused by draw for each cell.
     */
    private static int tmpIndex = 0;
    /**
     * Payline stroke width in pixels.
     */
    private static int lineThickness = 0;
    public static int stopFrames = 0;
    /**
     * updateSpin calls to wait after one reel stops before the next may stop.
     */
    public static int stopDelay = 0;
    /**
     * Pixel shift added to a reel's symbols. Negative lifts the reel before a spin and positive
     * drops it after a stop.
     */
    public static int[] reelBounce = new int[3];
    /**
     * Calls left before the matching bounce ends. A timer of n lasts n + 1 calls of
     * updateReelBounce.
     */
    public static int[] reelBounceTimer = new int[3];
    /**
     * Multiplier won on each payline by the last evaluateSpin, or 0.
     */
    public static int[] lineWin = new int[9];
    /**
     * Count of visible cells showing frame 0 in the last evaluation; two or more add free spins.
     */
    public static int bonusCount = 0;
    /**
     * Count of visible cells showing frame 4; two or more set BonusGame.pending.
     */
    public static int scatterCount = 0;
    /**
     * Milliseconds until the next win-blink toggle.
     */
    private static int autoTimer = 0;
    /**
     * Counts win-blink toggles; the blink phase ends once the count passes 10.
     */
    public static int gambleTimer = 0;
    /**
     * Milliseconds left on the win banner. Its remainder modulo 500 also picks the banner frame.
     */
    public static int bonusFrameTimer = 0;
    public static int bonusFrame = 0;
    /**
     * Delay in milliseconds before a queued free spin starts.
     */
    private static int bonusTimer = 0;
    
    /**
     * Running totals of Tables.symbolWeights for the weighted symbol draw; betTotalWeight is the
     * sum of the whole table and sets the roll range.
     */
    private static int[] betCumulative;
    private static int betTotalWeight = 0;
    
    /**
     * Milliseconds between the steps of updateButtonReveal.
     */
    private static int winDelay = 0;
    /**
     * Milliseconds until blinkOn flips.
     */
    private static int blinkTimer = 0;
    /**
     * Milliseconds between flips of the hold prompt, followed by the count of flips still to come.
     */
    private static int hintTimer = 0;
    private static int hintsLeft = 0;
    /**
     * Frame number plus one for each line marker, copied from Tables.lineNumbers.
     */
    private static int[] cellFrames = new int[18];
    /**
     * Top y of the label tabs that sit above the value boxes.
     */
    private static int buttonRowY = 0;
    /**
     * Centre x of the five labels: win, lines, bet, total bet and credit.
     */
    private static int[] labelX = new int[5];
    /**
     * Free spins left. evaluateSpin raises it by 3 or 5 up to 99, each free spin takes one, and
     * drawInfoBox shows it.
     */
    public static int bonusLevel = 0;
    public static int[] reelStopped = new int[3];
    /**
     * Milliseconds the gamble result stays up: 2000 after a doubled win, 1000 after a loss.
     */
    private static int resultTimer = 0;
    /**
     * Banner size chosen from winLevel: 0 small, 1 medium, 2 big.
     */
    public static int winTier = 0;
    /**
     * Milliseconds each payline stays drawn, counted only while its markers are unlocked.
     */
    public static int[] lineTimers = new int[9];
    /**
     * Vertical centre of the reel frame. The middle symbol row and the win banner are placed on
     * it.
     */
    public static int reelCenterY = 0;
    /**
     * Amount stepCounters moves each shown value per call: about a tenth of the gap, and at least
     * 1.
     */
    public static int countStepCredits = 0;
    public static int countStepWin = 0;
    /**
     * Milliseconds left on each of the five label flashes.
     */
    private static int[] flashTimers = new int[5];
    /**
     * Timers of three short shines; only shine C is read in this class.
     */
    private static int shineATimer = 0;
    private static int shineBTimer = 0;
    private static int shineCTimer = 0;
    /**
     * Coins move about 2^coinShift pixels per updateCoins call.
     */
    private static int coinShift = 0;
    /**
     * How far the coin targets move per call, first rightward by coinStepX, then downward by
     * coinStepY.
     */
    private static int coinStepX = 0;
    private static int coinStepY = 0;
    /**
     * Current coin centres, relative to GameScreen.offsetX.
     */
    public static int[] coinX = new int[3];
    public static int[] coinY = new int[3];
    /**
     * Moving targets that the coins chase.
     */
    public static int[] coinTargetX = new int[3];
    public static int[] coinTargetY = new int[3];
    /**
     * Animation frame of each coin, or a negative countdown before that coin starts.
     */
    public static int[] coinFrame = new int[3];
    /**
     * Winnings in flight, added to credits when the first coin lands.
     */
    public static int pendingCredits = 0;
    /**
     * Highest line multiplier of the last spin, or 1 with no win. It doubles with each won gamble
     * and picks the banner size.
     */
    public static int winLevel = 0;
    /**
     * Pixel shift added to a button's text while its press flag is set.
     */
    public static int shakeOffset = 0;
    /**
     * Pause in milliseconds between the reels stopping and evaluateSpin.
     */
    public static int alertTimer = 0;
    /**
     * Size of the lower control panel, chosen per screen tier in layoutScreen.
     */
    private static int panelHeight = 0;
    private static int panelWidth = 0;
    
    /**
     * Set at the last step of the mode 0 reveal. A mode 0 spin needs it, and the spin button only
     * lights with it.
     */
    public static boolean lineHeld = false;
    /**
     * Reveal flags for the lines, bet-minus and bet-plus buttons in mode 0. The bet methods and
     * updateBetRepeat check them.
     */
    public static boolean holdFlag1 = false;
    public static boolean holdFlag2 = false;
    public static boolean holdFlag3 = false;
    /**
     * Set when a losing spin offers holds. While set, mode 0 lets hold buttons toggle reels and
     * shows the hint sweep.
     */
    public static boolean linesEditable = false;
    /**
     * Reveal flags for collect, gamble high and gamble low during the gamble choice.
     */
    public static boolean holdFlagG1 = false;
    public static boolean holdFlagG2 = false;
    public static boolean holdFlagG3 = false;
    /**
     * Reels kept for the next spin. They get no lift, are not marked pending and keep their
     * symbols, and evaluateSpin clears them after that spin.
     */
    public static boolean[] heldReels = new boolean[3];
    /**
     * True from startSpin until every pending reel has stopped.
     */
    public static boolean spinning = false;
    /**
     * Set by the first press of bet plus or minus, enabling auto-repeat; spin clears both.
     */
    public static boolean increasing = false;
    public static boolean decreasing = false;
    /**
     * True during the pause after the reels stop; keyPressed can only shorten it.
     */
    public static boolean alert = false;
    /**
     * Hold-offer state read by evaluateSpin on a loss. pendingPlay makes the next loss close the
     * offer, and pendingPick marks that the offer has been made.
     */
    public static boolean pendingPlay = false;
    public static boolean pendingPick = false;
    /**
     * Reels still moving in this spin. startSpin sets one for each non-held reel, and updateSpin
     * clears it when that reel stops.
     */
    public static boolean[] reelPending = new boolean[3];
    /**
     * Per visible cell (row * 3 + reel): lineWinFlags marks frame 0 cells and lineScatterFlags
     * marks frame 4 cells.
     */
    public static boolean[] lineWinFlags = new boolean[9];
    public static boolean[] lineScatterFlags = new boolean[9];
    /**
     * Per payline: set when that line paid in the last evaluation, and cleared by spin.
     */
    public static boolean[] lineHitFlags = new boolean[9];
    /**
     * Per visible cell: drawn with its highlight frame during the blink.
     */
    public static boolean[] lineHighlight = new boolean[9];
    /**
     * Phase of the highlight blink. Highlight frames are used only while it is true.
     */
    public static boolean symbolBlink = true;
    /**
     * Keeps updateButtonReveal stepping until the reveal ends.
     */
    public static boolean timerActive = false;
    /**
     * Shared 300 ms blink phase that the button drawing methods read.
     */
    public static boolean blinkOn = true;
    /**
     * On and off phase of the hold prompt flashing.
     */
    public static boolean hintToggle = true;
    /**
     * Press feedback for spin, lines, bet minus, bet plus, collect, gamble high and gamble low.
     * Each action method sets its flag even when the action is refused, and the draw methods then
     * use pressed frames.
     */
    public static boolean hitFlagA = false;
    public static boolean hitFlagB = false;
    public static boolean hitFlagC = false;
    public static boolean hitFlagD = false;
    public static boolean hitFlagE = false;
    public static boolean hitFlagF = false;
    public static boolean hitFlagG = false;
    /**
     * Set when a payline marker is selected through keyPressed.
     */
    public static boolean actionFlag = false;
    /**
     * Free spins are running: spin does not deduct the bet and clampBet leaves the bet alone.
     */
    public static boolean bonusActive = false;
    /**
     * Win banner on screen.
     */
    public static boolean bonusShowing = false;
    /**
     * Armed by startFreeSpin and used up by updateFreeSpin, so each queued free spin starts only
     * once.
     */
    public static boolean bonusReady = false;
    /**
     * A banner or gamble result is pending; keyPressed then only lets select shorten the banner.
     */
    public static boolean resultPending = false;
    /**
     * Gamble card face on show.
     */
    public static boolean resultShowing = false;
    /**
     * Result timer still running.
     */
    public static boolean resultWaiting = false;
    /**
     * Paylines currently drawn.
     */
    public static boolean[] countActive = new boolean[9];
    /**
     * Markers locked by showLines. A line's timer is frozen while either of its two markers is
     * locked.
     */
    public static boolean[] cellLocked = new boolean[18];
    /**
     * Label flashes in progress, indexed like labelX.
     */
    private static boolean[] flashing = new boolean[5];
    private static boolean shineAOn = false;
    private static boolean shineBOn = false;
    private static boolean shineCOn = false;
    /**
     * Spin accepted and reels lifting. It blocks another spin until startSpin clears it.
     */
    public static boolean collecting = false;
    /**
     * Coin flight in progress.
     */
    public static boolean coinsMoving = false;
    public static boolean[] cleared = new boolean[9];
    /**
     * Selection and focus keys are ignored until the controls have been revealed.
     */
    public static boolean canPress = false;
    public static boolean soundEnabled = true;
    
    /**
     * Makes layoutScreen do its work once; later calls return at once.
     */
    private static boolean initialized = false;
    
    /**
     * Milliseconds per step of the hold-hint sweep.
     */
    private static int holdTimer = 200;
    /**
     * Hold button lit by the hint sweep; -3 to -1 are pause steps with none lit.
     */
    private static int focusIndex = -3;
    /**
     * Scratch bounce shift used by draw.
     */
    private static int reelShift = 0;
    /**
     * Calls to wait after the last stop bounce before pendingRefresh is cleared.
     */
    private static int stopCounter = 0;
    /**
     * Scratch lists of strip slots used by advanceReel.
     */
    private static int[] reel1Window = new int[10];
    private static int[] reel2Window = new int[10];
    private static int[] reel3Window = new int[10];
    /**
     * Elapsed time added up while a bet repeats, used to pace label flashes.
     */
    private static int lastRepeatTick = 0;
    /**
     * Set when all reels stop; cleared by evaluateSpin or at the end of the settle countdown.
     */
    private static boolean pendingRefresh = false;

/**
 * Returns to betting after a round: held reels and the blink are cleared and focus goes back to
 * spin. With fullReset it also hides the gamble result, forgets the card (tier 0) and calls reset,
 * which sets mode 0 and restarts the button reveal. startSpin passes false so those stay as they
 * are. clampBet runs last so a bet the balance cannot cover is cut.
 */
public static void resetSession(boolean fullReset)
{
    // Asks the VM to collect garbage between rounds; the VM treats it only as a hint.
    System.gc();
    int i = 0;
    int count = 3;

    while (i < count) {
        if (heldReels[i]) {
            heldReels[i] = false;
        }
        ++i;
    }

    symbolBlink = false;
    if (fullReset) {
        resultShowing = false;
        resultWaiting = false;
    }

    if (fullReset) {
        tier = 0;
    }

    menuState = 0;
    if (fullReset) {
        reset();
    }

    clampBet();
}

    /**
     * Computes every on-screen rectangle, the symbol grid and the weighted symbol table from
     * GameView's size and the sprite sizes in GameScreen, whose images must already be loaded.
     * Screens fall into tiers by width and height (480x800, 360x640, 320x480, 240x320, 176x220 and
     * smaller), and each tier gets its own pixel nudges. Every x is relative and has
     * GameScreen.offsetX added at draw time.
     */
    public static void layoutScreen() {
        if (!initialized) {
            initialized = true;
            for (int i = 0; i < 5; i++) {
                flashTimers[i] = 0;
                flashing[i] = false;
            }
            shineATimer = 0;
            shineAOn = false;
            shineBTimer = 0;
            shineBOn = false;
            shineCTimer = 0;
            shineCOn = false;
            panelHeight = 0;
            panelWidth = 0;
            // The first matching tier wins, so a 400x700 screen uses the 360x640 values.
            if (GameView.width >= 480 && GameView.height >= 800) {
                panelWidth = 480;
                panelHeight = 266;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                panelWidth = 360;
                panelHeight = 220;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                panelWidth = 320;
                panelHeight = 192;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                panelWidth = 240;
                panelHeight = 106;
            } else if (GameView.width >= 176 && GameView.height >= 220) {
                panelWidth = 176;
                panelHeight = 78;
            } else {
                panelWidth = 176;
                panelHeight = 66;
            }
            // Extra vertical slack derived from the paytable button height on screens taller than
            // their tier's base. A 240x400 screen gets half minus a sixteenth, so a 32 px button
            // gives 16 - 2 = 14. The 480x800 and 320x480 tiers get none.
            int balanceBottom = 0;
            if (GameView.width < 480 || GameView.height < 800) {
                if (GameView.width >= 360 && GameView.height >= 640) {
                    if (GameView.height >= 696) {
                        balanceBottom = ((Layer) GameScreen.paytableButton).getHeight() >> 3;
                    }
                } else if (GameView.width < 320 || GameView.height < 480) {
                    if (GameView.width >= 240 && GameView.height >= 320) {
                        if (GameView.height >= 432) {
                            balanceBottom = (((Layer) GameScreen.paytableButton).getHeight() >> 2)
                                    - (((Layer) GameScreen.paytableButton).getHeight() >> 4);
                        } else if (GameView.height >= 416) {
                            balanceBottom = ((Layer) GameScreen.paytableButton).getHeight() >> 3;
                        } else if (GameView.height >= 400) {
                            balanceBottom = (((Layer) GameScreen.paytableButton).getHeight() >> 1)
                                    - (((Layer) GameScreen.paytableButton).getHeight() >> 4);
                        } else if (GameView.height >= 360) {
                            balanceBottom = ((Layer) GameScreen.paytableButton).getHeight() >> 2;
                        } else if (GameView.height >= 348) {
                            balanceBottom = (((Layer) GameScreen.paytableButton).getHeight() >> 2)
                                    - (((Layer) GameScreen.paytableButton).getHeight() >> 4);
                        }
                    } else if (GameView.width >= 176 && GameView.height >= 220) {
                        if (GameView.height >= 300) {
                            balanceBottom = ((Layer) GameScreen.paytableButton).getHeight();
                        } else if (GameView.height >= 287) {
                            balanceBottom = ((Layer) GameScreen.paytableButton).getHeight()
                                    - (((Layer) GameScreen.paytableButton).getHeight() >> 2);
                        } else if (GameView.height >= 260) {
                            balanceBottom = ((Layer) GameScreen.paytableButton).getHeight() >> 1;
                        } else if (GameView.height >= 240) {
                            balanceBottom = ((Layer) GameScreen.paytableButton).getHeight() >> 2;
                        } else if (GameView.height >= 224) {
                            balanceBottom = ((Layer) GameScreen.paytableButton).getHeight() >> 4;
                        }
                    }
                }
            }
            // Top of the paytable and free-spin boxes: below the logo on the tiers where draw
            // paints it, otherwise at the slack.
            int topY = 0;
            if (GameView.width >= 480 && GameView.height >= 800) {
                topY = GameScreen.logoImage.getHeight() + (balanceBottom << 1)
                        - (((Layer) GameScreen.freeSpinsButton).getHeight() >> 4);
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                topY = GameScreen.logoImage.getHeight() + (balanceBottom << 1)
                        - (((Layer) GameScreen.freeSpinsButton).getHeight() >> 4);
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                topY = balanceBottom;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                if (GameView.height >= 416) {
                    topY = GameScreen.logoImage.getHeight() + (balanceBottom << 1)
                            - (((Layer) GameScreen.freeSpinsButton).getHeight() >> 4);
                } else if (GameView.height >= 348) {
                    topY = balanceBottom;
                } else {
                    topY = -(((Layer) GameScreen.freeSpinsButton).getHeight() >> 4);
                }
            } else if (GameView.width >= 176 && GameView.height >= 220) {
                topY = balanceBottom;
            }
            // flashEnd becomes the top edge of the reel frame: the bottom of the top boxes plus
            // the slack, with a per-tier overlap correction.
            int flashEnd = topY + ((Layer) GameScreen.freeSpinsButton).getHeight() + balanceBottom;
            if (GameView.width >= 480 && GameView.height >= 800) {
                flashEnd -= ((Layer) GameScreen.freeSpinsButton).getHeight() >> 2;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                flashEnd -= ((Layer) GameScreen.freeSpinsButton).getHeight() >> 3;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                flashEnd -= ((Layer) GameScreen.freeSpinsButton).getHeight() >> 3;
            } else if (GameView.width < 240 || GameView.height < 320) {
                flashEnd += ((Layer) GameScreen.freeSpinsButton).getHeight() >> 3;
            }
            // The reel centre is half the frame height below its top; the middle row, the markers
            // and the win banner are centred on it.
            reelCenterY = flashEnd + (GameScreen.reelFrameImage.getHeight() >> 1);
            // Panel top is the frame bottom plus the slack, pulled up by 3/8 of the top box height
            // (7/16 on the 176x220 tier, 1/4 below it).
            int panelTop = flashEnd + GameScreen.reelFrameImage.getHeight() + balanceBottom;
            int panelY;
            if (GameView.width >= 480 && GameView.height >= 800) {
                panelY = panelTop - ((((Layer) GameScreen.freeSpinsButton).getHeight() >> 2)
                        + (((Layer) GameScreen.freeSpinsButton).getHeight() >> 3));
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                panelY = panelTop - ((((Layer) GameScreen.freeSpinsButton).getHeight() >> 2)
                        + (((Layer) GameScreen.freeSpinsButton).getHeight() >> 3));
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                panelY = panelTop - ((((Layer) GameScreen.freeSpinsButton).getHeight() >> 2)
                        + (((Layer) GameScreen.freeSpinsButton).getHeight() >> 3));
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                panelY = panelTop - ((((Layer) GameScreen.freeSpinsButton).getHeight() >> 2)
                        + (((Layer) GameScreen.freeSpinsButton).getHeight() >> 3));
            } else if (GameView.width >= 176 && GameView.height >= 220) {
                panelY = panelTop - ((((Layer) GameScreen.freeSpinsButton).getHeight() >> 2)
                        + (((Layer) GameScreen.freeSpinsButton).getHeight() >> 3)
                        + (((Layer) GameScreen.freeSpinsButton).getHeight() >> 4));
            } else {
                panelY = panelTop - (((Layer) GameScreen.freeSpinsButton).getHeight() >> 2);
            }
            // Panel landmarks: the value boxes go between valueRowTop (an eighth down) and
            // panelMiddle, and the card and buttons go below panelMiddle.
            int panelBottom = panelY + panelHeight;
            int valueRowTop = panelY + (panelHeight >> 3);
            int panelMiddle = panelY + (panelHeight >> 1);
            // The top row is the two boxes side by side, with a gap of a quarter of the spacer
            // width (an eighth on small screens).
            int topBarWidth = ((Layer) GameScreen.paytableButton).getWidth()
                    + ((Layer) GameScreen.freeSpinsButton).getWidth();
            int topBarGap = ((Layer) GameScreen.spacerSprite).getWidth() >> 2;
            if (GameView.width < 240 || GameView.height < 320) {
                topBarGap = ((Layer) GameScreen.spacerSprite).getWidth() >> 3;
            }
            // The shift binds after the addition, so the pair is centred on (topBarWidth +
            // topBarGap) / 2. Boxes of 100 and 90 with a gap of 8 on a 240 px screen give 120 - 99
            // = 21, then +4 for the tier.
            int topBarX = (GameView.width >> 1) - (topBarWidth + topBarGap >> 1);
            if (GameView.width >= 480 && GameView.height >= 800) {
                topBarX -= ((Layer) GameScreen.spacerSprite).getWidth() >> 4;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                topBarX -= 2;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                topBarX += 8;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                topBarX += 4;
            } else {
                topBarX += 2;
            }
            // Only the largest tier raises the top row, by a sixteenth of the button height.
            int raise = 0;
            if (GameView.width >= 480 && GameView.height >= 800) {
                raise = ((Layer) GameScreen.paytableButton).getHeight() >> 4;
            }
            topBarBounds = new Rect(topBarX, topY - raise, ((Layer) GameScreen.paytableButton).getWidth(),
                    ((Layer) GameScreen.paytableButton).getHeight());
            // The free-spin box follows the paytable box and the gap, pulled left by a per-tier
            // amount.
            int freeSpinsX = topBarX + (((Layer) GameScreen.paytableButton).getWidth() + topBarGap);
            if (GameView.width >= 480 && GameView.height >= 800) {
                freeSpinsX -= 4;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                freeSpinsX -= 12;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                freeSpinsX -= 2;
                freeSpinsX -= 14;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                freeSpinsX -= 10;
            } else {
                freeSpinsX -= 6;
            }
            creditBounds = new Rect(freeSpinsX, topY - raise, ((Layer) GameScreen.freeSpinsButton).getWidth(),
                    ((Layer) GameScreen.freeSpinsButton).getHeight());
            // The border is twice (width/16 + width/32 + 1), since << binds after +. A 200 px
            // frame gives 2 * 19 = 38, so each column is (200 - 38) / 3 = 54 px.
            int frameWidth = GameScreen.reelFrameImage.getWidth();
            int border = (frameWidth >> 4) + (frameWidth >> 5) + 1 << 1;
            int reelWidth = (frameWidth - border) / 3;
            int centerX = (GameView.width >> 1) + 1;
            // Hold buttons are centred one column left of, on, and one column right of the screen
            // centre plus one pixel.
            int[] localButtonX = {centerX - reelWidth, centerX, centerX + reelWidth};
            // Hold buttons overlap the frame bottom by 5/8 of their height, moved up a little on
            // the 240x320 tier and down on 176x220 screens at least 260 tall.
            int buttonTop = flashEnd + GameScreen.reelFrameImage.getHeight()
                    - (((Layer) GameScreen.holdButton).getHeight() >> 1)
                    - (((Layer) GameScreen.holdButton).getHeight() >> 3);
            if (GameView.width < 320 || GameView.height < 480) {
                if (GameView.width >= 240 && GameView.height >= 320) {
                    buttonTop -= (((Layer) GameScreen.holdButton).getHeight() >> 3)
                            + (((Layer) GameScreen.holdButton).getHeight() >> 4);
                } else if (GameView.width >= 176 && GameView.height >= 220 && GameView.height >= 260) {
                    buttonTop += ((Layer) GameScreen.holdButton).getHeight() >> 3;
                }
            }
            reelAreaBounds = new Rect((GameView.width >> 1) - (GameScreen.reelFrameImage.getWidth() >> 1), flashEnd,
                    GameScreen.reelFrameImage.getWidth(), GameScreen.reelFrameImage.getHeight());
            for (int i = 0; i < 3; i++) {
                buttonBounds[i] = new Rect(localButtonX[i] - (((Layer) GameScreen.holdButton).getWidth() >> 1),
                        buttonTop, ((Layer) GameScreen.holdButton).getWidth(),
                        ((Layer) GameScreen.holdButton).getHeight());
                reelStopped[i] = 1;
            }
            // Marker columns sit half a frame width from the centre, pulled in by a marker width
            // and a quarter. A 200 px frame and 16 px markers give 100 - 16 - 2 - 2 = 80.
            int markerOffset = (frameWidth >> 1) - ((Layer) GameScreen.lineMarkerLeft).getWidth()
                    - (((Layer) GameScreen.lineMarkerLeft).getWidth() >> 3)
                    - (((Layer) GameScreen.lineMarkerLeft).getWidth() >> 3);
            int[] leftLineX = {(GameView.width >> 1) - markerOffset, (GameView.width >> 1) + markerOffset};
            if (GameView.width >= 480 && GameView.height >= 800) {
                leftLineX[0] -= 7;
                leftLineX[1]++;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                leftLineX[0] -= 6;
                leftLineX[1] += 4;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                leftLineX[0] -= 9;
                leftLineX[1] += 8;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                leftLineX[0] -= 5;
                leftLineX[1] += 6;
            } else if (GameView.width >= 176 && GameView.height >= 220) {
                leftLineX[0] -= 2;
                leftLineX[1] += 3;
            } else {
                leftLineX[0] -= 2;
                leftLineX[1] += 4;
            }
            int markerGap = 0;
            if (GameView.width >= 480 && GameView.height >= 800) {
                markerGap = -4;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                markerGap = -2;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                markerGap = -2;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                markerGap--;
            } else if (GameView.width < 176 || GameView.height < 220) {
                markerGap = 1;
            }
            // Nine markers with eight gaps. 16 px markers with gap -2 make 144 - 16 = 128 px,
            // centred on the reel band, so the first marker starts 64 px above reelCenterY.
            int markerColumnHeight = ((Layer) GameScreen.lineMarkerLeft).getHeight() * 9 + (markerGap << 3);
            int markerY = flashEnd + (GameScreen.reelFrameImage.getHeight() >> 1) - (markerColumnHeight >> 1);
            // Left and right markers of line i share one y, which steps down by the marker height
            // plus the gap.
            for (int i = 0; i < 9; i++) {
                lineBounds[i] = new Rect(leftLineX[0] - (((Layer) GameScreen.lineMarkerLeft).getWidth() >> 1), markerY,
                        ((Layer) GameScreen.lineMarkerLeft).getWidth(), ((Layer) GameScreen.lineMarkerLeft).getHeight());
                lineBounds[i + 9] = new Rect(leftLineX[1] - (((Layer) GameScreen.lineMarkerLeft).getWidth() >> 1),
                        markerY, ((Layer) GameScreen.lineMarkerLeft).getWidth(),
                        ((Layer) GameScreen.lineMarkerLeft).getHeight());
                markerY += ((Layer) GameScreen.lineMarkerLeft).getHeight() + markerGap;
            }
            // Marker frames come from Tables.lineNumbers, and no marker starts locked or shown.
            for (int i = 0; i < 18; i++) {
                cellFrames[i] = Tables.lineNumbers[i];
                cellLocked[i] = false;
            }
            for (int i = 0; i < 9; i++) {
                lineTimers[i] = 0;
                countActive[i] = false;
            }
            // A quarter minus a sixteenth of the marker height, at least 1, then one less on
            // screens 640 or taller. 16 px markers give 4 - 1 = 3.
            lineThickness = (((Layer) GameScreen.lineMarkerLeft).getHeight() >> 2)
                    - (((Layer) GameScreen.lineMarkerLeft).getHeight() >> 4);
            if (lineThickness < 1) {
                lineThickness = 1;
            }
            if (GameView.height >= 640) {
                lineThickness--;
            }
            // Inner padding of the reel window as fractions of the frame: sides width/16 +
            // width/32 + 1, top height/16 + height/64, bottom height/16 + height/32 + height/64.
            // topPaddingX and bottomPaddingY are vertical insets.
            int reelsWidth = GameScreen.reelFrameImage.getWidth();
            int reelsHeight = GameScreen.reelFrameImage.getHeight();
            int reelsTop = reelCenterY - (reelsHeight >> 1);
            int sidePadding = (reelsWidth >> 4) + (reelsWidth >> 5) + 1;
            int topPaddingX = (reelsHeight >> 4) + (reelsHeight >> 6);
            int bottomPaddingY = (reelsHeight >> 4) + (reelsHeight >> 5) + (reelsHeight >> 6);
            if (GameView.width < 480 || GameView.height < 800) {
                if (GameView.width >= 360 && GameView.height >= 640) {
                    bottomPaddingY--;
                } else if (GameView.width >= 320 && GameView.height >= 480) {
                    bottomPaddingY++;
                } else if (GameView.width >= 240 && GameView.height >= 320) {
                    topPaddingX++;
                    bottomPaddingY++;
                } else if (GameView.width >= 176 && GameView.height >= 220) {
                    topPaddingX += 2;
                    bottomPaddingY += 2;
                } else {
                    topPaddingX += 2;
                    bottomPaddingY++;
                }
            }
            // Column pitch is the inner width, less another half side padding, divided by three.
            // The middle column sits an eighth of the padding left of centre, with per-tier
            // nudges.
            int columnSpacing = (reelsWidth - (sidePadding << 1) - (sidePadding >> 1)) / 3;
            int middleColumnX = (GameView.width >> 1) - (sidePadding >> 3);
            if (GameView.width < 480 || GameView.height < 800) {
                if (GameView.width >= 360 && GameView.height >= 640) {
                    middleColumnX += sidePadding >> 4;
                    columnSpacing += sidePadding >> 4;
                } else if (GameView.width >= 320 && GameView.height >= 480) {
                    middleColumnX += sidePadding >> 4;
                    columnSpacing += sidePadding >> 3;
                } else if (GameView.width >= 240 && GameView.height >= 320) {
                    middleColumnX += sidePadding >> 3;
                    columnSpacing += sidePadding >> 3;
                } else {
                    middleColumnX += sidePadding >> 3;
                    columnSpacing += (sidePadding >> 3) + (sidePadding >> 4);
                }
            }
            // Outer columns are one pitch either side of the middle column.
            betLineXs = new int[3];
            betLineXs[0] = middleColumnX - columnSpacing;
            betLineXs[1] = middleColumnX;
            betLineXs[2] = middleColumnX + columnSpacing;
            int middleRowY = reelCenterY;
            // Row pitch comes from the inner height. A 160 px frame on the 240x320 tier has top 10
            // + 2 + 1 = 13 and bottom 10 + 5 + 2 + 1 = 18, so (160 - 31) / 3 = 43, then +1 gives
            // 44 and scrollSpeed 22.
            int rowSpacing = (GameScreen.reelFrameImage.getHeight() - (topPaddingX + bottomPaddingY)) / 3;
            if (GameView.width >= 480 && GameView.height >= 800) {
                rowSpacing += 3;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                middleRowY = reelCenterY;
                rowSpacing += 3;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                middleRowY = reelCenterY;
                rowSpacing += 3;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                rowSpacing++;
            } else {
                rowSpacing += 2;
            }
            // Rows step upward from the middle: bottom, middle, top, then the hidden row that lets
            // a symbol slide into view as the offsets grow.
            rowYs = new int[4];
            rowYs[0] = middleRowY + rowSpacing;
            rowYs[1] = middleRowY;
            rowYs[2] = middleRowY - rowSpacing;
            rowYs[3] = middleRowY - (rowSpacing << 1);
            // The row pitch is also the scroll period, so at half-pitch speed a reel moves one
            // slot every two updateSpin calls.
            reelSpacing = rowSpacing;
            scrollSpeed = rowSpacing >> 1;
            if (scrollSpeed < 4) {
                scrollSpeed = 4;
            }
            // Clip window top and height for the symbols: the frame less its vertical padding.
            reelTop = reelsTop + topPaddingX;
            reelHeight = GameScreen.reelFrameImage.getHeight() - topPaddingX - bottomPaddingY;
            reel1Symbols = new int[10];
            reel2Symbols = new int[10];
            reel3Symbols = new int[10];
            // -1 marks an empty slot; draw skips such slots and advanceReel's counts never match
            // them.
            for (int i = 0; i < 10; i++) {
                reel1Symbols[i] = -1;
                reel2Symbols[i] = -1;
                reel3Symbols[i] = -1;
            }
            // Fresh arrays: every reel starts at slot 0 with no offset and no hold.
            reelStops = new int[3];
            reelOffsets = new int[3];
            heldReels = new boolean[3];
            holdTimer = 200;
            focusIndex = -3;
            // Running totals of the first eleven symbol weights; weights 4, 2, 3 would give 4, 6,
            // 9. betTotalWeight sums the whole table and is the roll range in advanceReel.
            betCumulative = new int[11];
            for (int i = 0; i < 11; i++) {
                if (i == 0) {
                    betCumulative[i] = Tables.symbolWeights[0];
                } else {
                    betCumulative[i] = betCumulative[i - 1] + Tables.symbolWeights[i];
                }
            }
            betTotalWeight = 0;
            for (int i = 0; i < Tables.symbolWeights.length; i++) {
                betTotalWeight += Tables.symbolWeights[i];
            }
            BonusPicker.init();
            // The box and its label tab are centred between valueRowTop and panelMiddle. The shift
            // binds after the subtraction, so the centre is valueRowTop + (panelMiddle -
            // valueRowTop) / 2.
            int valueRowHeight = GameScreen.valueBoxImage.getHeight() + ((Layer) GameScreen.labelTab).getHeight();
            int valueRowCenter = valueRowTop + (panelMiddle - valueRowTop >> 1);
            if (GameView.width >= 480 && GameView.height >= 800) {
                valueRowCenter += GameScreen.valueBoxImage.getHeight() >> 3;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                valueRowCenter += GameScreen.valueBoxImage.getHeight() >> 2;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                valueRowCenter += GameScreen.valueBoxImage.getHeight() >> 2;
            }
            // Box top such that tab plus box straddle that centre, lowered by an eighth of a box
            // plus one.
            int valueBoxY = valueRowCenter + (valueRowHeight >> 1) - GameScreen.valueBoxImage.getHeight() + 1
                    + (GameScreen.valueBoxImage.getHeight() >> 3);
            // The row is two wide boxes and three narrow ones, with six gaps: two after the win
            // box, one between narrow boxes, and two before the credit box. Each gap is the
            // leftover panel width / 8. A 240 panel with 60 and 30 px boxes gives (240 - 210) / 8
            // = 3 and x = 120 - (210 + 18) / 2 = 6.
            int valueBoxesWidth = (GameScreen.wideValueBoxImage.getWidth() << 1)
                    + GameScreen.valueBoxImage.getWidth() * 3;
            int valueBoxGap = (panelWidth - valueBoxesWidth) / 8;
            int valueBoxX = (GameView.width >> 1) - (valueBoxesWidth + valueBoxGap * 6 >> 1);
            if (GameView.width >= 480 && GameView.height >= 800) {
                valueBoxX += 2;
            }
            betLabelBounds = new Rect(valueBoxX, valueBoxY, GameScreen.wideValueBoxImage.getWidth(),
                    GameScreen.wideValueBoxImage.getHeight());
            int nextX = valueBoxX + (GameScreen.wideValueBoxImage.getWidth() + (valueBoxGap << 1));
            for (int i = 0; i < 3; i++) {
                countBounds[i] = new Rect(nextX, valueBoxY, GameScreen.valueBoxImage.getWidth(),
                        GameScreen.valueBoxImage.getHeight());
                nextX += GameScreen.valueBoxImage.getWidth() + valueBoxGap;
            }
            // From the 240x320 tier up, the outer narrow boxes move 2 px further apart.
            if (GameView.width >= 240 && GameView.height >= 320) {
                countBounds[0].x -= 2;
                countBounds[2].x += 2;
            }
            int totalX = nextX + valueBoxGap;
            if (GameView.width >= 480 && GameView.height >= 800) {
                totalX -= 6;
            }
            totalBounds = new Rect(totalX, valueBoxY, GameScreen.wideValueBoxImage.getWidth(),
                    GameScreen.wideValueBoxImage.getHeight());
            if (GameView.width < 240 || GameView.height < 320) {
                betLabelBounds.x--;
                totalBounds.x++;
            }
            // Label tabs sit directly above the boxes and overlap them by 1 to 3 px per tier.
            buttonRowY = valueBoxY - ((Layer) GameScreen.labelTab).getHeight();
            if (GameView.width >= 480 && GameView.height >= 800) {
                buttonRowY += 3;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                buttonRowY += 2;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                buttonRowY += 2;
            } else {
                buttonRowY++;
            }
            // Each label centres on its box, with small per-tier nudges for the lines and
            // total-bet labels.
            labelX[0] = betLabelBounds.centerX();
            for (int i = 0; i < 3; i++) {
                labelX[i + 1] = countBounds[i].centerX();
            }
            labelX[4] = totalBounds.centerX();
            if (GameView.width < 480 || GameView.height < 800) {
                if (GameView.width >= 360 && GameView.height >= 640) {
                    labelX[1] -= 3;
                    labelX[3] += 4;
                } else if (GameView.width >= 320 && GameView.height >= 480) {
                    labelX[1] -= 2;
                    labelX[3]++;
                } else if (GameView.width < 240 || GameView.height < 320) {
                    labelX[1]--;
                    labelX[3]++;
                }
            }
            // Right margin kept when clamping the credit label; draw uses the same table to offset
            // the tabs.
            int labelMargin;
            if (GameView.width >= 480 && GameView.height >= 800) {
                labelMargin = 7;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                labelMargin = 6;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                labelMargin = 5;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                labelMargin = 4;
            } else if (GameView.width >= 176 && GameView.height >= 200) {
                labelMargin = 3;
            } else {
                labelMargin = 2;
            }
            // keep the last label inside the screen
            if (labelX[4] + (((Layer) GameScreen.labelTab).getWidth() >> 1) + labelMargin >= GameView.width) {
                labelX[4] = GameView.width - (((Layer) GameScreen.labelTab).getWidth() >> 1) - labelMargin - 1;
            }
            new Rect((GameView.width >> 1) - (panelWidth >> 1), panelY, panelWidth, panelHeight);
            // Card row y sits halfway between panelMiddle and panelBottom, then moves down by a
            // tier- and height-dependent share of the value box height.
            int cardRowY = panelMiddle + (panelBottom - panelMiddle >> 1) - (GameScreen.cardSlotImage.getHeight() >> 5);
            int cardCenterY;
            if (GameView.width >= 480 && GameView.height >= 800) {
                cardCenterY = cardRowY + (GameScreen.valueBoxImage.getHeight() >> 2);
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                cardCenterY = cardRowY + ((GameScreen.valueBoxImage.getHeight() >> 1)
                        - (GameScreen.valueBoxImage.getHeight() >> 3));
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                cardCenterY = cardRowY + (GameScreen.valueBoxImage.getHeight() >> 2);
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                if (GameView.height >= 400) {
                    cardCenterY = cardRowY + GameScreen.valueBoxImage.getHeight();
                } else if (GameView.height >= 360) {
                    cardCenterY = cardRowY + (GameScreen.valueBoxImage.getHeight() >> 1);
                } else {
                    cardCenterY = cardRowY + ((GameScreen.valueBoxImage.getHeight() >> 2)
                            + (GameScreen.valueBoxImage.getHeight() >> 3));
                }
            } else if (GameView.width >= 176 && GameView.height >= 220) {
                if (GameView.height >= 300) {
                    cardCenterY = cardRowY + (GameScreen.valueBoxImage.getHeight()
                            + (GameScreen.valueBoxImage.getHeight() >> 3));
                } else if (GameView.height >= 287) {
                    cardCenterY = cardRowY + GameScreen.valueBoxImage.getHeight();
                } else if (GameView.height >= 260) {
                    cardCenterY = cardRowY + ((GameScreen.valueBoxImage.getHeight() >> 1)
                            + (GameScreen.valueBoxImage.getHeight() >> 2)
                            + (GameScreen.valueBoxImage.getHeight() >> 3));
                } else if (GameView.height >= 240) {
                    cardCenterY = cardRowY + ((GameScreen.valueBoxImage.getHeight() >> 1)
                            + (GameScreen.valueBoxImage.getHeight() >> 3));
                } else {
                    cardCenterY = cardRowY + ((GameScreen.valueBoxImage.getHeight() >> 2)
                            + (GameScreen.valueBoxImage.getHeight() >> 3));
                }
            } else {
                cardCenterY = cardRowY + ((GameScreen.valueBoxImage.getHeight() >> 1)
                        + (GameScreen.valueBoxImage.getHeight() >> 2));
            }
            // Upper and lower button rows lie a quarter of the card height above and below the
            // card centre, and the upper row is raised slightly on most tiers.
            int upperButtonY = cardCenterY - (GameScreen.cardSlotImage.getHeight() >> 2);
            int lowerButtonY = cardCenterY + (GameScreen.cardSlotImage.getHeight() >> 2);
            if (GameView.width >= 480 && GameView.height >= 800) {
                upperButtonY -= GameScreen.cardSlotImage.getHeight() >> 5;
            } else if (GameView.width >= 360 && GameView.height >= 640 || GameView.width >= 320 && GameView.height >= 480
                    || GameView.width < 240 || GameView.height < 320) {
                upperButtonY -= GameScreen.cardSlotImage.getHeight() >> 4;
            }
            // The card centre is 3/8 of the panel width left of the screen centre; portrait
            // screens move it right by panelWidth/64 + 1.
            int cardX = (GameView.width >> 1) - ((panelWidth >> 2) + (panelWidth >> 3));
            if (GameView.width >= 360 && GameView.height >= 640) {
                cardX += panelWidth >> 6;
            } else if (GameView.width < 320 || GameView.height < 480) {
                if (GameView.width >= 240 && GameView.height >= 320) {
                    cardX += panelWidth >> 6;
                } else if (GameView.width >= 176 && GameView.height >= 200) {
                    cardX += panelWidth >> 6;
                }
            }
            if (GameView.width < GameView.height) {
                cardX += (panelWidth >> 6) + 1;
            }
            int cardLift = 0;
            if (GameView.width >= 240 && GameView.height >= 320) {
                cardLift = 2;
            }
            // Card slot rectangle, lifted 2 px from the 240x320 tier up.
            spinBounds = new Rect(cardX - (GameScreen.cardSlotImage.getWidth() >> 1),
                    cardCenterY - (GameScreen.cardSlotImage.getHeight() >> 1) - cardLift,
                    GameScreen.cardSlotImage.getWidth(), GameScreen.cardSlotImage.getHeight());
            // Left column at 9/64 of the panel width left of centre: lines above, collect below.
            int leftButtonX = (GameView.width >> 1) - ((panelWidth >> 3) + (panelWidth >> 6));
            reelFrameBounds = new Rect(leftButtonX - (((Layer) GameScreen.wideButton).getWidth() >> 1),
                    upperButtonY - (((Layer) GameScreen.wideButton).getHeight() >> 1),
                    ((Layer) GameScreen.wideButton).getWidth(), ((Layer) GameScreen.wideButton).getHeight());
            plusBounds = new Rect(leftButtonX - (((Layer) GameScreen.wideButton).getWidth() >> 1),
                    lowerButtonY - (((Layer) GameScreen.wideButton).getHeight() >> 1),
                    ((Layer) GameScreen.wideButton).getWidth(), ((Layer) GameScreen.wideButton).getHeight());
            // Middle column at 3/64 of the panel right of centre (less 1/128 on the largest tier):
            // bet minus above, gamble high below.
            int middleButtonX = (GameView.width >> 1) + (panelWidth >> 5) + (panelWidth >> 6);
            if (GameView.width >= 480 && GameView.height >= 800) {
                middleButtonX -= panelWidth >> 7;
            }
            autoBounds = new Rect(middleButtonX - (((Layer) GameScreen.minusButton).getWidth() >> 1),
                    upperButtonY - (((Layer) GameScreen.minusButton).getHeight() >> 1),
                    ((Layer) GameScreen.minusButton).getWidth(), ((Layer) GameScreen.minusButton).getHeight());
            startBounds = new Rect(middleButtonX - (((Layer) GameScreen.minusButton).getWidth() >> 1),
                    lowerButtonY - (((Layer) GameScreen.minusButton).getHeight() >> 1),
                    ((Layer) GameScreen.minusButton).getWidth(), ((Layer) GameScreen.minusButton).getHeight());
            // Right column at 1/8 + 1/32 + 1/256 = 41/256 of the panel right of centre: bet plus
            // above, gamble low below.
            int rightButtonX = (GameView.width >> 1) + (panelWidth >> 3) + (panelWidth >> 5) + (panelWidth >> 8);
            minusBounds = new Rect(rightButtonX - (((Layer) GameScreen.minusButton).getWidth() >> 1),
                    upperButtonY - (((Layer) GameScreen.minusButton).getHeight() >> 1),
                    ((Layer) GameScreen.minusButton).getWidth(), ((Layer) GameScreen.minusButton).getHeight());
            stopBounds = new Rect(rightButtonX - (((Layer) GameScreen.minusButton).getWidth() >> 1),
                    lowerButtonY - (((Layer) GameScreen.minusButton).getHeight() >> 1),
                    ((Layer) GameScreen.minusButton).getWidth(), ((Layer) GameScreen.minusButton).getHeight());
            // Spin column at 45/128 of the panel right of centre. Portrait screens move it left by
            // the same amount the card moves right.
            int spinX = (GameView.width >> 1) + (panelWidth >> 2) + (panelWidth >> 4) + (panelWidth >> 5)
                    + (panelWidth >> 7);
            if (GameView.width >= 480 && GameView.height >= 800) {
                spinX -= panelWidth >> 6;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                spinX -= panelWidth >> 6;
            } else if (GameView.width < 320 || GameView.height < 480) {
                if (GameView.width >= 240 && GameView.height >= 320) {
                    spinX -= panelWidth >> 6;
                } else if (GameView.width >= 176 && GameView.height >= 200) {
                    spinX -= panelWidth >> 6;
                }
            }
            if (GameView.width < GameView.height) {
                spinX -= (panelWidth >> 6) + 1;
            }
            // The spin button is centred on the card row and raised by 1/16 of its height (320x480
            // and up) or 1/32.
            int spinTop = cardCenterY - (((Layer) GameScreen.spinButton).getHeight() >> 1);
            int spinY;
            if (GameView.width >= 320 && GameView.height >= 480) {
                spinY = spinTop - (((Layer) GameScreen.spinButton).getHeight() >> 4);
            } else {
                spinY = spinTop - (((Layer) GameScreen.spinButton).getHeight() >> 5);
            }
            maxBetBounds = new Rect(spinX - (((Layer) GameScreen.spinButton).getWidth() >> 1), spinY,
                    ((Layer) GameScreen.spinButton).getWidth(), ((Layer) GameScreen.spinButton).getHeight());
        }
    }

    /**
     * Hides every control and restarts the reveal, so updateButtonReveal brings the controls back
     * 100 ms apart once the counters settle. The blink also restarts, except during free spins.
     * canPress stays false until the reveal ends.
     */
    private static void resetButtons() {
        canPress = false;
        lineHeld = false;
        holdFlag1 = false;
        holdFlag2 = false;
        holdFlag3 = false;
        holdFlagG1 = false;
        holdFlagG2 = false;
        holdFlagG3 = false;
        winDelay = 100;
        timerActive = true;
        if (!bonusActive) {
            blinkTimer = 300;
            blinkOn = true;
        }
    }

    /**
     * Reveals controls one at a time, and only while displayedWin and displayedCredits equal their
     * targets, so buttons appear after counting ends. Mode 0 reveals lines, bet minus, bet plus
     * and then spin, after which focus returns to spin and keys are accepted. Mode 2 sub 3 reveals
     * collect, high and low, then focuses collect. Mode 1 stops the reveal with keys blocked, and
     * other mode 2 states leave it waiting.
     */
    public static void updateButtonReveal(long elapsed) {
        // winDelay only counts down after the counter checks pass, because the assignment comes
        // last in the && chain.
        if (winnings == displayedWin && credits == displayedCredits && timerActive
                && (winDelay = (int) (winDelay - elapsed)) <= 0) {
            if (mode == 0) {
                if (!holdFlag1) {
                    holdFlag1 = true;
                    winDelay = 100;
                } else if (!holdFlag2) {
                    holdFlag2 = true;
                    winDelay = 100;
                } else if (!holdFlag3) {
                    holdFlag3 = true;
                    winDelay = 100;
                } else {
                    if (!lineHeld) {
                        lineHeld = true;
                    }
                    timerActive = false;
                }
                if (!timerActive) {
                    menuState = 0;
                    canPress = true;
                    return;
                }
            } else if (mode == 2) {
                if (subMode == 3) {
                    if (!holdFlagG1) {
                        holdFlagG1 = true;
                        winDelay = 100;
                    } else if (!holdFlagG2) {
                        holdFlagG2 = true;
                        winDelay = 100;
                    } else if (!holdFlagG3) {
                        holdFlagG3 = true;
                        winDelay = 100;
                    } else {
                        timerActive = false;
                    }
                    if (!timerActive) {
                        menuState = 4;
                        canPress = true;
                        return;
                    }
                }
            } else {
                timerActive = false;
                canPress = false;
            }
        }
    }

    /**
     * Sweeps a highlight over the hold buttons while holds are offered in mode 0 and at most one
     * reel is held. focusIndex steps every 200 ms through -3, -2, -1, 0, 1, 2 and back to -3, and
     * draw lights the button equal to it. A held reel is skipped: with reel 1 held the lit steps
     * are 0 then 2. Outside that state the sweep resets.
     */
    public static void updateHoldHint(long elapsed) {
        if (mode == 0 && linesEditable) {
            int held = 0;
            for (int i = 0; i < 3; i++) {
                if (heldReels[i]) {
                    held++;
                }
            }
            if (held <= 1 && focusIndex < 3 && (holdTimer = (int) (holdTimer - elapsed)) <= 0) {
                holdTimer = 200;
                if (++focusIndex >= 0 && focusIndex <= 2 && heldReels[focusIndex]) {
                    focusIndex++;
                }
                if (focusIndex >= 3) {
                    focusIndex = -3;
                }
            }
            return;
        }
        holdTimer = 200;
        focusIndex = -3;
    }

    /**
     * Flips blinkOn every 300 ms while betting or choosing a gamble. Lines, bet and gamble buttons
     * light on the off phase and the spin button on the on phase, so the two alternate.
     */
    public static void updateBlink(long elapsed) {
        boolean active = false;
        if (mode == 0) {
            active = true;
        } else if (mode == 2 && subMode == 3) {
            active = true;
        }
        if (active && (blinkTimer = (int) (blinkTimer - elapsed)) <= 0) {
            blinkTimer = 300;
            blinkOn = !blinkOn;
        }
    }

    /**
     * Runs the hold prompt after a first losing spin (mode 2 sub 0). hintToggle flips four times
     * at 200 ms steps. On the fifth step it is cleared and reset returns to mode 0 with
     * linesEditable still set, so reels can now be held; the prompt lasts about 1000 ms.
     */
    public static void updateHoldPrompt(long elapsed) {
        if (mode == 2 && subMode == 0 && linesEditable && (hintTimer = (int) (hintTimer - elapsed)) <= 0) {
            if (hintsLeft > 0) {
                hintTimer = 200;
                hintToggle = !hintToggle;
                hintsLeft--;
                return;
            }
            hintToggle = false;
            reset();
        }
    }

    /**
     * Fits the bet to the balance outside bonus play. The bet per line is cut to what credits
     * cover across all lines and kept within 1 to 999; if even 1 per line is too much, the line
     * count drops to the credits, or 1 at zero. 50 credits, 9 lines and bet 10 give 90 > 50, so
     * bet 5 and total 45; with 5 credits the result is bet 1 on 5 lines.
     */
    public static void clampBet() {
        if (!BonusGame.pending && !bonusActive) {
            if (betPerLine * lineCount > credits) {
                betPerLine = credits / lineCount;
            }
            if (betPerLine < 1) {
                betPerLine = 1;
            } else if (betPerLine > 999) {
                betPerLine = 999;
            }
            if (betPerLine == 1 && lineCount > credits) {
                if (credits > 0) {
                    lineCount = credits;
                } else {
                    lineCount = 1;
                }
            }
            totalBet = lineCount * betPerLine;
        }
    }

    /**
     * Ends reel bounces and chains the next step, once per call. When a lift ends and a spin was
     * accepted, startSpin begins scrolling. When a stop bounce ends and no reel is still bouncing,
     * a two-call settle countdown starts, and pendingRefresh is cleared when it runs out. The lift
     * check comes first, so a call where both end only starts the spin.
     */
    public static void updateReelBounce() {
        boolean liftDone = false;
        boolean bounceDone = false;
        for (int i = 0; i < 3; i++) {
            if (reelBounce[i] > 0) {
                if (reelBounceTimer[i] > 0) {
                    reelBounceTimer[i]--;
                } else {
                    reelBounce[i] = 0;
                    bounceDone = true;
                }
            } else if (reelBounce[i] < 0) {
                if (reelBounceTimer[i] > 0) {
                    reelBounceTimer[i]--;
                } else {
                    reelBounce[i] = 0;
                    liftDone = true;
                }
            }
        }
        if (liftDone) {
            if (collecting) {
                startSpin();
                return;
            }
        } else if (bounceDone) {
            if (stopCounter == 0) {
                int bouncing = 0;
                for (int i = 0; i < 3; i++) {
                    if (reelBounce[i] > 0) {
                        bouncing++;
                    }
                }
                if (bouncing == 0) {
                    stopCounter = 2;
                }
                return;
            }
        } else if (stopCounter > 0 && --stopCounter <= 0) {
            stopCounter = 0;
            if (pendingRefresh) {
                pendingRefresh = false;
            }
        }
    }

    /**
     * Moves the reels for one frame. For spinTimer ms every pending reel scrolls by scrollSpeed;
     * then the reels stop left to right, each only when its offset is within one step of a full
     * row, so it can snap onto the grid. After each stop, stopDelay holds the next stop for 20
     * calls while the remaining reels keep scrolling. When all have stopped, spinning ends and,
     * outside the bonus picker, an 850 ms pause runs before updateAlert evaluates.
     */
    public static void updateSpin(long elapsed) {
        if (spinning) {
            if (spinTimer > 0) {
                if ((spinTimer = (int) (spinTimer - elapsed)) <= 0) {
                    int offset = 0;
                    for (int i = 0; i < 3; i++) {
                        if (!heldReels[i] && reelPending[i]) {
                            offset = reelOffsets[i];
                            break;
                        }
                    }
                    // keep spinning until the first moving reel lines up with a row
                    if (reelSpacing - offset > scrollSpeed || reelSpacing < offset) {
                        spinTimer = 1;
                    }
                }
                // Free scrolling: each pending reel moves on and takes the next slot when it
                // passes a full row.
                if (spinTimer > 0) {
                    for (int i = 0; i < 3; i++) {
                        if (!heldReels[i] && reelPending[i]) {
                            reelOffsets[i] += scrollSpeed;
                            if (reelOffsets[i] >= reelSpacing) {
                                advanceReel(i);
                            }
                        }
                    }
                }
            }
            if (spinTimer <= 0) {
                // Reel being stopped on this call. It stays -1 while stopDelay counts down, so the
                // loop below then scrolls every pending reel.
                int stopping = -1;
                if (stopDelay <= 0) {
                    for (int i = 0; i < 3; i++) {
                        if (!heldReels[i] && reelPending[i]) {
                            stopping = i;
                            // Aligned: advanceReel takes the next slot, the leftover offset is
                            // dropped so the symbols snap onto the rows, and a two-call drop
                            // bounce of 5/8 of scrollSpeed starts (12 px at speed 20).
                            if (reelSpacing - reelOffsets[i] <= scrollSpeed && reelSpacing >= reelOffsets[i]) {
                                advanceReel(i);
                                reelOffsets[i] = 0;
                                reelPending[i] = false;
                                reelBounce[i] = (scrollSpeed >> 1) + (scrollSpeed >> 3);
                                reelBounceTimer[i] = 1;
                                stopDelay = 20;
                                break;
                            }
                            // Not yet aligned, so the stopping reel scrolls one more step.
                            reelOffsets[i] += scrollSpeed;
                            if (reelOffsets[i] >= reelSpacing) {
                                advanceReel(i);
                            }
                            break;
                        }
                    }
                } else {
                    stopDelay--;
                }
                // Reels right of the one being stopped keep spinning.
                for (int i = stopping + 1; i < 3; i++) {
                    if (!heldReels[i] && reelPending[i]) {
                        reelOffsets[i] += scrollSpeed;
                        if (reelOffsets[i] >= reelSpacing) {
                            advanceReel(i);
                        }
                    }
                }
                // All reels have stopped. The evaluation pause is skipped while the bonus picker
                // drives the spin.
                if (!reelPending[0] && !reelPending[1] && !reelPending[2]) {
                    if (BonusPicker.active) {
                        spinning = false;
                    } else {
                        alertTimer = 850;
                        alert = true;
                        spinning = false;
                    }
                    pendingRefresh = true;
                    return;
                }
            }
        }
    }

    /**
     * Blinks the winning cells every 250 ms after a paying or triggering spin. After 11 toggles
     * (about 2.75 s, or on the next toggle after a key sets gambleTimer to 10) the blink stops. It
     * then hands over to the bonus picker, the win banner if anything was won, the bonus game if
     * it is pending, or free spins when this spin brought them.
     */
    public static void updateWinBlink(long elapsed) {
        if (mode == 2 && subMode == 1 && (autoTimer = (int) (autoTimer - elapsed)) <= 0) {
            autoTimer = 250;
            symbolBlink = !symbolBlink;
            if (++gambleTimer > 10) {
                symbolBlink = false;
                if (BonusPicker.active) {
                    BonusPicker.next();
                    return;
                }
                if (winnings > 0) {
                    showWinBanner();
                    return;
                }
                if (BonusGame.pending) {
                    BonusGame.start();
                    return;
                }
                if (bonusActive && bonusCount >= 2) {
                    startFreeSpin();
                }
            }
        }
    }

    /**
     * Moves one reel on by one slot and writes a newly drawn symbol into the slot it leaves, so
     * the strips are regenerated as they turn. That slot ends up just below row 0 and returns at
     * row 3 six advances later. The draw is weighted: index 0 and index 2 are each refused when
     * three are already on the thirty strip slots, and both are refused during bonus picker step
     * 13.
     */
    public static void advanceReel(int reel) {
        // The caller has already moved past a full row; taking one row off keeps the picture
        // continuous once the row indices shift by one.
        reelOffsets[reel] -= reelSpacing;
        int bonusSymbols = 0;
        int scatterSymbols = 0;
        // Each window lists all ten slots of a strip, counting down from the stop with
        // wrap-around; stop 2 gives 2, 1, 0, 9, 8 and so on, so the counts cover whole strips,
        // including the slot about to be overwritten.
        reel1Window[0] = reelStops[0];
        for (int i = 1; i < 10; i++) {
            reel1Window[i] = reel1Window[i - 1] - 1;
            if (reel1Window[i] < 0) {
                reel1Window[i] = 9;
            }
        }
        reel2Window[0] = reelStops[1];
        for (int i = 1; i < 10; i++) {
            reel2Window[i] = reel2Window[i - 1] - 1;
            if (reel2Window[i] < 0) {
                reel2Window[i] = 9;
            }
        }
        reel3Window[0] = reelStops[2];
        for (int i = 1; i < 10; i++) {
            reel3Window[i] = reel3Window[i - 1] - 1;
            if (reel3Window[i] < 0) {
                reel3Window[i] = 9;
            }
        }
        // A slot still holding -1 matches neither 0 nor 2 and is not counted.
        for (int i = 0; i < 10; i++) {
            if (reel1Symbols[reel1Window[i]] == 0) {
                bonusSymbols++;
            } else if (reel1Symbols[reel1Window[i]] == 2) {
                scatterSymbols++;
            }
            if (reel2Symbols[reel2Window[i]] == 0) {
                bonusSymbols++;
            } else if (reel2Symbols[reel2Window[i]] == 2) {
                scatterSymbols++;
            }
            if (reel3Symbols[reel3Window[i]] == 0) {
                bonusSymbols++;
            } else if (reel3Symbols[reel3Window[i]] == 2) {
                scatterSymbols++;
            }
        }
        int symbol = 0;
        // In bonus picker step 13 the picker's own cumulative weights are used, and indexes 0 and
        // 2 are rejected and redrawn until another index comes up.
        if (BonusPicker.active && BonusPicker.step == 13) {
            boolean accepted;
            do {
                // Picks the first index whose cumulative weight exceeds the roll; with totals 4,
                // 6, 9 a roll of 5 gives index 1.
                int roll = Dice.nextInt(BonusPicker.totalWeight);
                accepted = false;
                int index = 0;
                while (index < BonusPicker.weights.length) {
                    if (roll >= BonusPicker.weights[index]) {
                        index++;
                        continue;
                    }
                    symbol = index;
                    accepted = true;
                    if (index == 0) {
                        accepted = false;
                    } else if (index == 2) {
                        accepted = false;
                    }
                    break;
                }
            } while (!accepted);
        } else {
            boolean accepted;
            do {
                // Same weighted pick over betCumulative; with totals 4, 6, 9 a roll of 6 skips 4
                // and 6 and gives index 2.
                int roll = Dice.nextInt(betTotalWeight);
                accepted = false;
                int index = 0;
                while (index < betCumulative.length) {
                    if (roll >= betCumulative[index]) {
                        index++;
                        continue;
                    }
                    symbol = index;
                    accepted = true;
                    // at most three bonus or scatter symbols on the visible strips
                    if (index == 0) {
                        if (bonusSymbols >= 3) {
                            accepted = false;
                        }
                    } else if (index == 2 && scatterSymbols >= 3) {
                        accepted = false;
                    }
                    break;
                }
            } while (!accepted);
        }
        // The new symbol replaces the slot at the current stop, then the stop moves on and wraps
        // from 9 back to 0.
        if (reel == 0) {
            reel1Symbols[reelStops[reel]] = symbol;
        } else if (reel == 1) {
            reel2Symbols[reelStops[reel]] = symbol;
        } else if (reel == 2) {
            reel3Symbols[reelStops[reel]] = symbol;
        }
        reelStops[reel]++;
        if (reelStops[reel] >= 10) {
            reelStops[reel] = 0;
        }
    }

    /**
     * Fills a horizontal bar lineThickness high, centred on y. MIDP draws nothing when toX is not
     * right of fromX.
     */
    private static void drawLineSegment(Graphics graphics, int fromX, int toX, int y) {
        graphics.fillRect(GameScreen.offsetX + fromX, y - (lineThickness >> 1), toX - fromX,
                lineThickness);
    }

    /**
     * Fills a sloped band between two x positions, using the points half a thickness above and
     * below each end. The four triangles are every choice of three of its four corners, so the
     * whole quadrilateral is covered whichever corners form its diagonals. On a rise (fromY > toY)
     * the upper start and lower end corners are pushed out by half the thickness plus one; on a
     * fall the other pair is.
     */
    private static void drawSlantedSegment(Graphics graphics, int fromX, int toX, int fromY, int toY) {
        int edge = (lineThickness >> 1) + 1;
        int shiftA = 0;
        int shiftB = 0;
        if (fromY > toY) {
            shiftA = edge;
        } else if (fromY < toY) {
            shiftB = edge;
        }
        graphics.fillTriangle(GameScreen.offsetX + fromX - shiftA, fromY - (lineThickness >> 1),
                GameScreen.offsetX + fromX - shiftB, fromY + (lineThickness >> 1),
                GameScreen.offsetX + toX + shiftB, toY - (lineThickness >> 1));
        graphics.fillTriangle(GameScreen.offsetX + fromX - shiftA, fromY - (lineThickness >> 1),
                GameScreen.offsetX + fromX - shiftB, fromY + (lineThickness >> 1),
                GameScreen.offsetX + toX + shiftA, toY + (lineThickness >> 1));
        graphics.fillTriangle(GameScreen.offsetX + fromX - shiftA, fromY - (lineThickness >> 1),
                GameScreen.offsetX + toX + shiftB, toY - (lineThickness >> 1),
                GameScreen.offsetX + toX + shiftA, toY + (lineThickness >> 1));
        graphics.fillTriangle(GameScreen.offsetX + fromX - shiftB, fromY + (lineThickness >> 1),
                GameScreen.offsetX + toX + shiftB, toY - (lineThickness >> 1),
                GameScreen.offsetX + toX + shiftA, toY + (lineThickness >> 1));
    }

    /**
     * Sets each counter's step to a tenth of the gap between shown and real value, at least 1, so
     * the shown number catches up in about ten stepCounters calls. Going from 750 to 1000 credits
     * steps by 25. A counter that already matches gets step 0.
     */
    public static void computeCountSteps() {
        countStepCredits = 0;
        countStepWin = 0;
        if (displayedCredits != credits) {
            if (displayedCredits > credits) {
                if ((countStepCredits = (displayedCredits - credits) / 10) < 1) {
                    countStepCredits = 1;
                }
            } else if ((countStepCredits = (credits - displayedCredits) / 10) < 1) {
                countStepCredits = 1;
            }
        }
        if (displayedWin != winnings) {
            if (displayedWin > winnings) {
                if ((countStepWin = (displayedWin - winnings) / 10) < 1) {
                    countStepWin = 1;
                    return;
                }
            } else if ((countStepWin = (winnings - displayedWin) / 10) < 1) {
                countStepWin = 1;
            }
        }
    }

    /**
     * Moves each shown value one step toward its target and clamps any overshoot. A gap of 255
     * with step 25 therefore ends exactly on the target. The step is zeroed once the values match.
     */
    public static void stepCounters() {
        if (displayedCredits != credits) {
            if (displayedCredits > credits) {
                if ((displayedCredits -= countStepCredits) < credits) {
                    displayedCredits = credits;
                }
            } else if ((displayedCredits += countStepCredits) > credits) {
                displayedCredits = credits;
            }
        } else if (countStepCredits != 0) {
            countStepCredits = 0;
        }
        if (displayedWin != winnings) {
            if (displayedWin > winnings) {
                if ((displayedWin -= countStepWin) < winnings) {
                    displayedWin = winnings;
                    return;
                }
            } else if ((displayedWin += countStepWin) > winnings) {
                displayedWin = winnings;
                return;
            }
        } else if (countStepWin != 0) {
            countStepWin = 0;
        }
    }

    /**
     * Scores the stopped reels and chooses the next state. Two or more visible frame-4 cells set
     * the bonus game pending, and two or more frame-0 cells add free spins. Each played line is
     * tested by evaluateLine and pays betPerLine times its multiplier, with winLevel keeping the
     * largest multiplier. Then the bonus picker continues, the game ends when nothing is left, a
     * loss goes through the hold offer, or the win blink starts.
     */
    public static void evaluateSpin() {
        pendingRefresh = false;
        winLevel = 1;
        int bet = betPerLine;
        for (int i = 0; i < 9; i++) {
            lineHighlight[i] = false;
        }
        // Holds last for one spin only.
        for (int i = 0; i < 3; i++) {
            if (heldReels[i]) {
                heldReels[i] = false;
            }
        }
        int[] symbols = new int[9];
        for (int i = 0; i < 9; i++) {
            symbols[i] = -1;
            lineScatterFlags[i] = false;
            lineWinFlags[i] = false;
        }
        bonusCount = 0;
        scatterCount = 0;
        // Cell i * 3 + reel holds row i of that reel, with rows 0, 1, 2 as bottom, middle and top,
        // the same cell numbering draw uses for highlights.
        for (int i = 0; i < 3; i++) {
            symbols[i * 3] = Tables.symbolFrames[reel1Symbols[(reelStops[0] + i) % 10]];
            symbols[i * 3 + 1] = Tables.symbolFrames[reel2Symbols[(reelStops[1] + i) % 10]];
            symbols[i * 3 + 2] = Tables.symbolFrames[reel3Symbols[(reelStops[2] + i) % 10]];
        }
        for (int i = 0; i < 9; i++) {
            if (symbols[i] != -1) {
                if (symbols[i] == 4) {
                    lineScatterFlags[i] = true;
                    scatterCount++;
                } else if (symbols[i] == 0) {
                    lineWinFlags[i] = true;
                    bonusCount++;
                }
            }
        }
        // Scatter cells are highlighted so the blink shows what set the bonus game pending.
        if (scatterCount >= 2) {
            BonusGame.pending = true;
            for (int i = 0; i < 9; i++) {
                if (lineScatterFlags[i]) {
                    lineHighlight[i] = true;
                }
            }
        }
        // Two frame-0 cells give 3 more free spins and three or more give 5, capped at 99; from 0,
        // three such cells make 5.
        if (bonusCount >= 2) {
            bonusActive = true;
            if (bonusCount >= 3) {
                bonusLevel += 5;
            } else {
                bonusLevel += 3;
            }
            if (bonusLevel > 99) {
                bonusLevel = 99;
            }
            for (int i = 0; i < 9; i++) {
                if (lineWinFlags[i]) {
                    lineHighlight[i] = true;
                }
            }
            flashShineC();
        }
        int totalWin = 0;
        int lineResult = -1;
        for (int line = 0; line < lineCount; line++) {
            switch (line) {
                case 0:
                    lineResult = evaluateLine((reelStops[0] + 1) % 10, (reelStops[1] + 1) % 10, (reelStops[2] + 1) % 10);
                    break;
                case 1:
                    lineResult = evaluateLine((reelStops[0] + 2) % 10, (reelStops[1] + 2) % 10, (reelStops[2] + 2) % 10);
                    break;
                case 2:
                    lineResult = evaluateLine(reelStops[0], reelStops[1], reelStops[2]);
                    break;
                case 3:
                    lineResult = evaluateLine((reelStops[0] + 2) % 10, (reelStops[1] + 1) % 10, reelStops[2]);
                    break;
                case 4:
                    lineResult = evaluateLine(reelStops[0], (reelStops[1] + 1) % 10, (reelStops[2] + 2) % 10);
                    break;
                case 5:
                    lineResult = evaluateLine((reelStops[0] + 1) % 10, (reelStops[1] + 2) % 10, (reelStops[2] + 1) % 10);
                    break;
                case 6:
                    lineResult = evaluateLine((reelStops[0] + 1) % 10, reelStops[1], (reelStops[2] + 1) % 10);
                    break;
                case 7:
                    lineResult = evaluateLine((reelStops[0] + 2) % 10, (reelStops[1] + 1) % 10, (reelStops[2] + 2) % 10);
                    break;
                case 8:
                    lineResult = evaluateLine(reelStops[0], (reelStops[1] + 1) % 10, reelStops[2]);
                    break;
                default:
                    break;
            }
            // A paying line lights its three cells (row * 3 + reel) and records the hit for
            // markWinningLines.
            if (lineResult != -1) {
                switch (line) {
                    case 0:
                        lineHighlight[3] = true;
                        lineHighlight[4] = true;
                        lineHighlight[5] = true;
                        break;
                    case 1:
                        lineHighlight[6] = true;
                        lineHighlight[7] = true;
                        lineHighlight[8] = true;
                        break;
                    case 2:
                        lineHighlight[0] = true;
                        lineHighlight[1] = true;
                        lineHighlight[2] = true;
                        break;
                    case 3:
                        lineHighlight[6] = true;
                        lineHighlight[4] = true;
                        lineHighlight[2] = true;
                        break;
                    case 4:
                        lineHighlight[0] = true;
                        lineHighlight[4] = true;
                        lineHighlight[8] = true;
                        break;
                    case 5:
                        lineHighlight[3] = true;
                        lineHighlight[7] = true;
                        lineHighlight[5] = true;
                        break;
                    case 6:
                        lineHighlight[3] = true;
                        lineHighlight[1] = true;
                        lineHighlight[5] = true;
                        break;
                    case 7:
                        lineHighlight[6] = true;
                        lineHighlight[4] = true;
                        lineHighlight[8] = true;
                        break;
                    case 8:
                        lineHighlight[0] = true;
                        lineHighlight[4] = true;
                        lineHighlight[2] = true;
                        break;
                    default:
                        break;
                }
                lineHitFlags[line] = true;
                // Result code to multiplier: 0 pays 1000, 1 pays 100, 2 pays 75, 3 pays 50, 5 pays
                // 25, 6 pays 20, 4 and 7 pay 15, 8 pays 10 and 9 pays 5. At bet 2, lines with
                // codes 9, 9 and 8 pay 10 + 10 + 20 = 40 and leave winLevel at 10.
                switch (lineResult) {
                    case 0:
                        lineWin[line] = 1000;
                        totalWin += bet * 1000;
                        if (winLevel < 1000) {
                            winLevel = 1000;
                        }
                        break;
                    case 1:
                        lineWin[line] = 100;
                        totalWin += bet * 100;
                        if (winLevel < 100) {
                            winLevel = 100;
                        }
                        break;
                    case 2:
                        lineWin[line] = 75;
                        totalWin += bet * 75;
                        if (winLevel < 75) {
                            winLevel = 75;
                        }
                        break;
                    case 3:
                        lineWin[line] = 50;
                        totalWin += bet * 50;
                        if (winLevel < 50) {
                            winLevel = 50;
                        }
                        break;
                    case 4:
                        lineWin[line] = 15;
                        totalWin += bet * 15;
                        if (winLevel < 15) {
                            winLevel = 15;
                        }
                        break;
                    case 5:
                        lineWin[line] = 25;
                        totalWin += bet * 25;
                        if (winLevel < 25) {
                            winLevel = 25;
                        }
                        break;
                    case 6:
                        lineWin[line] = 20;
                        totalWin += bet * 20;
                        if (winLevel < 20) {
                            winLevel = 20;
                        }
                        break;
                    case 7:
                        lineWin[line] = 15;
                        totalWin += bet * 15;
                        if (winLevel < 15) {
                            winLevel = 15;
                        }
                        break;
                    case 8:
                        lineWin[line] = 10;
                        totalWin += bet * 10;
                        if (winLevel < 10) {
                            winLevel = 10;
                        }
                        break;
                    case 9:
                        lineWin[line] = 5;
                        totalWin += bet * 5;
                        if (winLevel < 5) {
                            winLevel = 5;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (totalWin > 0) {
            winnings = totalWin;
        } else {
            winnings = 0;
        }
        // The counters start counting toward the new winnings.
        computeCountSteps();
        // In the bonus picker a win hands control back to the picker. A miss moves it to step 13
        // and respins at once, with spinTimer 0 so the reels go straight to stopping and
        // advanceReel excludes indexes 0 and 2.
        if (BonusPicker.active) {
            if (winnings > 0) {
                BonusPicker.next();
                return;
            }
            BonusPicker.timer = 10000;
            BonusPicker.step = 13;
            startSpin();
            spinTimer = 0;
            return;
        }
        // Game over only when credits plus winnings are gone and no bonus play is pending; the
        // shown counters drop to 0.
        if (credits + winnings <= 0 && !bonusActive && !BonusGame.pending) {
            displayedWin = 0;
            displayedCredits = 0;
            linesEditable = false;
            GameScreen.gameOver();
            return;
        }
        // No win and nothing new triggered by this spin. A pending bonus game or running free
        // spins carry on; otherwise the hold-offer state decides. The first such loss opens the
        // hold prompt (mode 2 sub 0, four flashes), a loss after a hold closes the offer, and any
        // other loss returns to betting.
        if (winnings <= 0 && (!bonusActive || bonusCount < 2) && (!BonusGame.pending || scatterCount < 2)) {
            if (BonusGame.pending) {
                pendingPlay = true;
                pendingPick = false;
                linesEditable = false;
                BonusGame.start();
                return;
            }
            if (bonusActive) {
                pendingPlay = true;
                pendingPick = false;
                linesEditable = false;
                startFreeSpin();
                return;
            }
            if (pendingPlay) {
                pendingPlay = false;
                pendingPick = false;
                linesEditable = false;
                reset();
            } else if (!pendingPick) {
                pendingPick = true;
                linesEditable = true;
                hintsLeft = 4;
                hintTimer = 200;
                hintToggle = true;
                subMode = 0;
                mode = 2;
            } else {
                reset();
            }
            clampBet();
        } else {
            // A win or a new trigger: the blink comes first, and updateWinBlink chooses what
            // follows.
            pendingPlay = true;
            pendingPick = false;
            linesEditable = false;
            startWinDisplay();
            if (winnings > 0) {
                flashLabel(0);
                return;
            }
        }
    }

    /**
     * Queues the next free spin, which updateFreeSpin fires 500 ms later.
     */
    public static void startFreeSpin() {
        bonusTimer = 500;
        bonusReady = true;
        mode = 2;
        subMode = 5;
    }

    /**
     * Starts one queued free spin when its delay runs out, using up one of bonusLevel and lighting
     * the free-spin box. spin accepts it because startFreeSpin left mode 2 sub 5.
     */
    public static void updateFreeSpin(long elapsed) {
        if (mode == 2 && subMode == 5 && bonusActive && bonusReady && bonusLevel > 0
                && (bonusTimer = (int) (bonusTimer - elapsed)) <= 0) {
            bonusReady = false;
            if (--bonusLevel < 0) {
                bonusLevel = 0;
            }
            flashShineC();
            spin(false, false);
        }
    }

    /**
     * Shows the gamble outcome in sub 4 for 2000 ms after a doubled win or 1000 ms after a loss,
     * and hides the gamble buttons. On a win it runs after showWinBanner, so the banner plays
     * under sub 4, which updateWinBanner handles.
     */
    private static void startGambleResult(boolean doubled) {
        subMode = 4;
        mode = 2;
        if (doubled) {
            resultTimer = 2000;
        } else {
            resultTimer = 1000;
        }
        resultShowing = true;
        resultWaiting = true;
        holdFlagG1 = false;
        holdFlagG2 = false;
        holdFlagG3 = false;
    }

    /**
     * Ends only a lost gamble (winnings 0): when resultTimer runs out the card is hidden and
     * finishRound moves on, unless the bonus picker is running. A won gamble is ended by
     * updateWinBanner.
     */
    public static void updateGambleResult(long elapsed) {
        if (resultShowing && resultWaiting && winnings <= 0 && (resultTimer = (int) (resultTimer - elapsed)) <= 0) {
            resultWaiting = false;
            holdFlagG1 = false;
            holdFlagG2 = false;
            holdFlagG3 = false;
            resultPending = false;
            if (!BonusPicker.active) {
                resultShowing = false;
                finishRound();
            }
        }
    }

    /**
     * Chooses what follows a finished round: another gamble card while winnings remain, then the
     * bonus game, free spins, game over at zero credits, or a full reset to betting.
     */
    public static void finishRound() {
        if (winnings > 0) {
            startGamble();
            return;
        }
        if (BonusGame.pending) {
            pendingPlay = true;
            pendingPick = false;
            linesEditable = false;
            BonusGame.start();
            return;
        }
        if (bonusActive) {
            pendingPlay = true;
            pendingPick = false;
            linesEditable = false;
            startFreeSpin();
            return;
        }
        if (credits <= 0) {
            displayedWin = 0;
            displayedCredits = 0;
            linesEditable = false;
            GameScreen.gameOver();
            return;
        }
        resetSession(true);
    }

    /**
     * Sizes the banner from winLevel: 100 and up is big, 25 and up medium, below that small, so a
     * gambled 15 doubled to 30 shows medium. It stays for 3000 ms unless a key cuts that to 100.
     */
    public static void showWinBanner() {
        mode = 2;
        subMode = 2;
        if (winLevel >= 100) {
            winTier = 2;
        } else if (winLevel >= 25) {
            winTier = 1;
        } else {
            winTier = 0;
        }
        bonusFrameTimer = 3000;
        bonusFrame = 0;
        bonusShowing = true;
        resultPending = true;
    }

    /**
     * Flies three coins from the win box to the credit box, one step per call. Each coin chases a
     * moving target that first slides right; once the coin is past the screen middle, the target
     * snaps to the credit box x and drops toward its centre. The first coin's landing pays
     * pendingCredits, and when all three have landed control moves on. Coins 2 and 3 start three
     * calls apart.
     */
    public static void updateCoins() {
        if (coinsMoving) {
            for (int i = 0; i < 3; i++) {
                if (coinFrame[i] >= 0) {
                    // coins fly right first, then down to the credit box
                    if (coinX[i] < GameView.width >> 1) {
                        coinTargetX[i] += coinStepX;
                        if (coinTargetX[i] > totalBounds.centerX()) {
                            coinTargetX[i] = totalBounds.centerX();
                        }
                    } else {
                        if (coinTargetX[i] != totalBounds.centerX()) {
                            coinTargetX[i] = totalBounds.centerX();
                        }
                        coinTargetY[i] += coinStepY;
                        if (coinTargetY[i] > totalBounds.centerY()) {
                            coinTargetY[i] = totalBounds.centerY();
                        }
                    }
                    // The step toward the target is scaled to about 2^shift pixels: (d << shift) /
                    // distance for each axis.
                    int shift = coinShift;
                    int dx = coinTargetX[i] - coinX[i];
                    int dy = coinTargetY[i] - coinY[i];
                    int stepX = 0;
                    int stepY = 0;
                    int distX = coinTargetX[i] - coinX[i];
                    if (distX < 0) {
                        distX = -distX;
                    }
                    int distY = coinTargetY[i] - coinY[i];
                    if (distY < 0) {
                        distY = -distY;
                    }
                    // approximate distance without a square root
                    int distance = distX + distY - ((distX > distY ? distY : distX) >> 1);
                    // Divides only when the coin is off target, so distance is not zero.
                    if (coinX[i] != coinTargetX[i] || coinY[i] != coinTargetY[i]) {
                        stepX = (dx << shift) / distance;
                        stepY = (dy << shift) / distance;
                    }
                    coinX[i] += stepX;
                    coinY[i] += stepY;
                    // Once the gap is no larger than one step the coin is placed exactly on its
                    // target.
                    if (Math.abs(dx) <= Math.abs(stepX) && Math.abs(dy) <= Math.abs(stepY)) {
                        coinX[i] = coinTargetX[i];
                        coinY[i] = coinTargetY[i];
                    }
                    coinFrame[i] = (coinFrame[i] + 1) % GameScreen.coin.getFrameSequenceLength();
                }
            }
            // Credits are paid when the first coin lands, capped at 9,999,999; the bet is
            // refitted, the counters start counting and the credit label flashes.
            if (pendingCredits > 0 && coinX[0] == totalBounds.centerX() && coinY[0] == totalBounds.centerY()) {
                if (credits + pendingCredits > 9999999) {
                    credits = 9999999;
                } else {
                    credits += pendingCredits;
                }
                pendingCredits = 0;
                clampBet();
                computeCountSteps();
                flashLabel(4);
            }
            // Arrival needs all three coins started (frame at least 0) and sitting on the credit
            // box centre.
            boolean arrived = true;
            for (int i = 0; i < 3; i++) {
                if (coinFrame[i] < 0) {
                    arrived = false;
                    break;
                }
                if (coinX[i] != totalBounds.centerX() || coinY[i] != totalBounds.centerY()) {
                    arrived = false;
                    break;
                }
            }
            // After landing, control goes to the bonus picker, to the bonus game end in sub 6, or
            // to finishRound after a collect in sub 3.
            if (arrived) {
                coinsMoving = false;
                if (BonusPicker.active) {
                    BonusPicker.next();
                    return;
                }
                if (mode == 2) {
                    if (subMode == 6) {
                        BonusGame.end();
                        return;
                    }
                    if (subMode == 3) {
                        finishRound();
                        return;
                    }
                }
                return;
            }
            // Releases waiting coins one count per call: the first negative frame rises by one, so
            // coin 2 starts three calls after coin 1 and coin 3 three calls after that.
            for (int i = 0; i < 3; i++) {
                if (coinFrame[i] < 0) {
                    coinFrame[i]++;
                    return;
                }
            }
        }
    }

    /**
     * Draws each started coin centred on its position.
     */
    private static void drawCoins(Graphics graphics) {
        if (coinsMoving) {
            for (int i = 0; i < 3; i++) {
                if (coinFrame[i] >= 0) {
                    GameScreen.coin.setFrame(coinFrame[i]);
                    ((Layer) GameScreen.coin).setPosition(
                            GameScreen.offsetX + coinX[i] - (((Layer) GameScreen.coin).getWidth() >> 1),
                            coinY[i] - (((Layer) GameScreen.coin).getHeight() >> 1));
                    GameScreen.coin.paint(graphics);
                }
            }
        }
    }

    /**
     * Starts the coin flight that moves winnings into credits. The amount goes to pendingCredits
     * and winnings drops to 0, so the win counter counts down. Steps scale with the screen: on the
     * 240x320 tier with boxes 160 px apart, steps 40 and coinShift 3 + 1 give coinStepX 160 * 1000
     * / 40 * 4 / 1000 = 16 and coinStepY 8.
     */
    public static void collectWinnings() {
        if (winnings > 0) {
            pendingCredits = winnings;
            int steps;
            if (GameView.width >= 480 && GameView.height >= 800) {
                steps = 65;
                coinShift = 5;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                steps = 60;
                coinShift = 4;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                steps = 50;
                coinShift = 4;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                steps = 40;
                coinShift = 3;
            } else {
                steps = 30;
                coinShift = 3;
            }
            coinShift++;
            int distance = totalBounds.centerX() - betLabelBounds.centerX();
            coinStepX = distance * 1000 / steps * coinShift / 1000;
            coinStepY = (distance >> 1) * 1000 / steps * coinShift / 1000;
            for (int i = 0; i < 3; i++) {
                coinX[i] = betLabelBounds.centerX();
                coinY[i] = betLabelBounds.centerY();
                coinTargetX[i] = coinX[i];
                coinTargetY[i] = coinY[i] - steps;
                // Coins first head for a point steps pixels above the win box; coin 1 moves at
                // once and the others wait three calls each.
                coinFrame[i] = -3;
            }
            coinFrame[0] = 0;
            coinsMoving = true;
            holdFlagG1 = false;
            holdFlagG2 = false;
            holdFlagG3 = false;
            winnings = 0;
            computeCountSteps();
        }
    }

    private static int evaluateLine(int first, int second, int third) {
        int[] frames = new int[3];
        int[] symbols = {reel1Symbols[first], reel2Symbols[second], reel3Symbols[third]};
        for (int i = 0; i < 3; i++) {
            frames[i] = Tables.symbolFrames[symbols[i]];
        }
        // frame 2 is the wild symbol
        int match = -1;
        if (frames[0] == frames[1] && frames[1] == frames[2]) {
            match = frames[0];
        } else if (frames[0] == frames[1] && frames[2] == 2) {
            match = frames[0];
        } else if (frames[0] == frames[2] && frames[1] == 2) {
            match = frames[0];
        } else if (frames[1] == frames[2] && frames[0] == 2) {
            match = frames[1];
        } else if (frames[0] == frames[1] && frames[0] == 2) {
            match = frames[2];
        } else if (frames[0] == frames[2] && frames[0] == 2) {
            match = frames[1];
        } else if (frames[1] == frames[2] && frames[1] == 2) {
            match = frames[0];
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
        // Without a mapped match, any three cells drawn from frames 10, 8, 6 and 2, such as 10, 8,
        // 6, give code 4.
        int highCount = 0;
        for (int i = 0; i < 3; i++) {
            if (frames[i] == 10 || frames[i] == 8 || frames[i] == 6 || frames[i] == 2) {
                highCount++;
            }
        }
        if (highCount == 3) {
            return 4;
        }
        return -1;
    }

    /**
     * Accepts a spin only when no overlay is open and nothing is lifting, spinning or pausing.
     * Mode 0 needs the spin button revealed and no bonus pending, mode 2 sub 5 takes a free spin,
     * and the bonus picker allows only step 12. It clears the last spin's line state, sends any
     * uncollected win to credits, deducts totalBet outside free spins and starts the lift bounce,
     * after which updateReelBounce calls startSpin.
     */
    public static void spin(boolean resetBonus, boolean pressed) {
        if (!GameScreen.menuOpen && !GameScreen.exitDialogOpen && !BonusPicker.overlayShown
                && !BonusPicker.overlayClosing) {
            boolean allowed = false;
            if (!collecting && !spinning && !alert) {
                if (mode == 0) {
                    if (lineHeld && !BonusGame.pending && !bonusActive) {
                        allowed = true;
                    }
                } else if (mode == 2 && subMode == 5) {
                    allowed = true;
                }
            }
            if (!collecting && !spinning && !alert && BonusPicker.active) {
                if (BonusPicker.step == 12) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            }
            if (allowed) {
                collecting = true;
                increasing = false;
                decreasing = false;
                lineHeld = false;
                holdFlag1 = false;
                holdFlag2 = false;
                holdFlag3 = false;
                holdFlagG1 = false;
                holdFlagG2 = false;
                holdFlagG3 = false;
                canPress = false;
                // With resetBonus, an earlier bonus game's flags are cleared only when no free
                // spins remain.
                if (resetBonus && !bonusActive && bonusLevel == 0) {
                    BonusGame.pending = false;
                    BonusGame.visible = false;
                    BonusGame.revealed = false;
                }
                bonusCount = 0;
                scatterCount = 0;
                for (int i = 0; i < 9; i++) {
                    lineWinFlags[i] = false;
                    lineScatterFlags[i] = false;
                    lineHitFlags[i] = false;
                    lineWin[i] = 0;
                }
                for (int i = 0; i < 9; i++) {
                    lineTimers[i] = 0;
                    countActive[i] = false;
                }
                resultShowing = false;
                collectWinnings();
                if (!bonusActive) {
                    if ((credits -= totalBet) < 0) {
                        credits = 0;
                    }
                    flashLabel(4);
                }
                // This runs after the deduction above, so the spin that uses the last free spin is
                // not charged.
                if (bonusLevel == 0) {
                    bonusActive = false;
                }
                computeCountSteps();
                // lift the free reels before they start spinning
                for (int i = 0; i < 3; i++) {
                    if (!heldReels[i]) {
                        reelBounce[i] = -((scrollSpeed >> 1) + 1);
                        reelBounceTimer[i] = 3;
                    }
                }
            }
            if (pressed) {
                hitFlagA = true;
            }
            return;
        }
    }

    /**
     * Begins scrolling: mode 1, controls hidden, 2000 ms of free scrolling, and each non-held reel
     * marked pending. Coming from mode 2 it first resets the session without a full reset.
     */
    private static void startSpin() {
        if (mode == 2) {
            resetSession(false);
        }
        mode = 1;
        resetButtons();
        spinning = true;
        spinTimer = 2000;
        stopFrames = 0;
        stopDelay = 0;
        for (int i = 0; i < 3; i++) {
            reelBounce[i] = 0;
            reelBounceTimer[i] = 0;
            if (!heldReels[i]) {
                reelPending[i] = true;
            }
        }
        collecting = false;
    }

    /**
     * Auto-repeats a held bet button once per call. After the first press the repeat counter
     * starts at call 10 and then rises every 25 calls, with steps of 1, 5, 11, 23 and then 47 per
     * call. So the bet first climbs by 1 per call for 25 calls, then by 5. Increases stop at 999
     * and at what credits cover across the lines; decreases stop at 1.
     */
    public static void updateBetRepeat(long elapsed) {
        if (!spinning) {
            if (holdFlag3 && increasing && betPerLine < 999) {
                int previousBet = betPerLine;
                if (--incRepeatTimer <= 0) {
                    incRepeatTimer = 25;
                    incRepeatCount++;
                }
                if (incRepeatCount == 1) {
                    betPerLine++;
                } else if (incRepeatCount == 2) {
                    betPerLine += 5;
                } else if (incRepeatCount == 3) {
                    betPerLine += 11;
                } else if (incRepeatCount == 4) {
                    betPerLine += 23;
                } else if (incRepeatCount >= 5) {
                    betPerLine += 47;
                }
                if (incRepeatCount >= 1) {
                    if (betPerLine > 999) {
                        betPerLine = 999;
                    }
                    if (betPerLine * lineCount > credits) {
                        betPerLine = credits / lineCount;
                    }
                    totalBet = lineCount * betPerLine;
                }
                // lastRepeatTick adds up elapsed time, so the labels flash only in the first 250
                // ms of every 500 ms.
                if (previousBet != betPerLine && (lastRepeatTick = (int) (lastRepeatTick + elapsed)) % 500 < 250) {
                    flashLabel(2);
                    flashLabel(3);
                }
            }
            if (holdFlag2 && decreasing && betPerLine > 1) {
                int previousBet = betPerLine;
                if (--decRepeatTimer <= 0) {
                    decRepeatTimer = 25;
                    decRepeatCount++;
                }
                if (decRepeatCount == 1) {
                    betPerLine--;
                } else if (decRepeatCount == 2) {
                    betPerLine -= 5;
                } else if (decRepeatCount == 3) {
                    betPerLine -= 11;
                } else if (decRepeatCount == 4) {
                    betPerLine -= 23;
                } else if (decRepeatCount >= 5) {
                    betPerLine -= 47;
                }
                if (decRepeatCount >= 1) {
                    if (betPerLine < 1) {
                        betPerLine = 1;
                    }
                    totalBet = lineCount * betPerLine;
                }
                if (previousBet != betPerLine && (lastRepeatTick = (int) (lastRepeatTick + elapsed)) % 500 < 250) {
                    flashLabel(2);
                    flashLabel(3);
                }
            }
        }
    }

    /**
     * First press of bet minus: lowers the bet by one, not below 1, and arms auto-repeat through
     * decreasing. Further calls while decreasing is still set do nothing. It works in mode 0 once
     * the minus button is revealed and no spin runs, or at any time in the bonus picker.
     */
    public static void decreaseBet() {
        if ((!spinning && mode == 0 && holdFlag2 || BonusPicker.active) && !decreasing) {
            decRepeatTimer = 10;
            decRepeatCount = 0;
            decreasing = true;
            if (betPerLine > 1) {
                int previousBet = betPerLine;
                if (--betPerLine < 1) {
                    betPerLine = 1;
                }
                totalBet = lineCount * betPerLine;
                if (previousBet != betPerLine) {
                    flashLabel(2);
                    flashLabel(3);
                    lastRepeatTick = 0;
                }
            }
        }
        hitFlagC = true;
    }

    /**
     * First press of bet plus, only when the current bet does not already use all credits. With 9
     * lines and 50 credits, bet 5 passes (45 < 50), but 6 would cost 54, so it is cut back to 50 /
     * 9 = 5 and nothing flashes.
     */
    public static void increaseBet() {
        if ((!spinning && mode == 0 && holdFlag3 || BonusPicker.active) && !increasing) {
            incRepeatTimer = 10;
            incRepeatCount = 0;
            increasing = true;
            if (betPerLine < 999 && betPerLine * lineCount < credits) {
                int previousBet = betPerLine;
                if (++betPerLine > 999) {
                    betPerLine = 999;
                }
                if (betPerLine * lineCount > credits) {
                    betPerLine = credits / lineCount;
                }
                totalBet = lineCount * betPerLine;
                if (previousBet != betPerLine) {
                    flashLabel(2);
                    flashLabel(3);
                    lastRepeatTick = 0;
                }
            }
        }
        hitFlagD = true;
    }

    /**
     * Steps the line count from 1 to 9 and back to 1. A count the credits cannot cover at this bet
     * falls back to 1, so bet 3 with 20 credits goes from 6 to 1 instead of 7. The chosen lines
     * are then shown through showLines.
     */
    public static void cycleLines() {
        if (!spinning && mode == 0 || BonusPicker.active) {
            int previousLines = lineCount;
            if (++lineCount > 9) {
                lineCount = 1;
            }
            if (lineCount * betPerLine > credits) {
                lineCount = 1;
            }
            totalBet = betPerLine * lineCount;
            showLines(true, lineCount - 1);
            if (previousLines != lineCount) {
                flashLabel(1);
                flashLabel(3);
            }
        }
        hitFlagB = true;
    }

    /**
     * Sends the win to credits from the gamble choice; updateCoins calls finishRound when the
     * coins land.
     */
    public static void pressCollect() {
        if (!spinning && mode == 2 && subMode == 3 || BonusPicker.active) {
            collectWinnings();
            flashLabel(0);
            canPress = false;
        }
        hitFlagE = true;
    }

    /**
     * Wins when the card drawn earlier by startGamble is 9 to 16: winnings and winLevel double and
     * the banner plays. Otherwise winnings drop to 0. Either way startGambleResult shows the card.
     */
    public static void gambleHigh() {
        if (!spinning && mode == 2 && subMode == 3 || BonusPicker.active) {
            boolean doubled = false;
            if (tier >= 9 && tier <= 16) {
                winnings <<= 1;
                doubled = true;
                winLevel <<= 1;
                showWinBanner();
            } else {
                winnings = 0;
            }
            computeCountSteps();
            startGambleResult(doubled);
            flashLabel(0);
            canPress = false;
        }
        hitFlagF = true;
    }

    /**
     * Same as gambleHigh, but wins on cards 1 to 8.
     */
    public static void gambleLow() {
        if (!spinning && mode == 2 && subMode == 3 || BonusPicker.active) {
            boolean doubled = false;
            if (tier >= 1 && tier <= 8) {
                winnings <<= 1;
                doubled = true;
                winLevel <<= 1;
                showWinBanner();
            } else {
                winnings = 0;
            }
            computeCountSteps();
            startGambleResult(doubled);
            flashLabel(0);
            canPress = false;
        }
        hitFlagG = true;
    }

    /**
     * Counts down shown paylines and hides each at 0. Lines whose markers are locked are skipped,
     * and nothing counts during the win blink, so lines that markWinningLines shows without timers
     * stay up through it.
     */
    public static void updateLineTimers(long elapsed) {
        boolean active = true;
        if (mode == 2 && subMode == 1) {
            active = false;
        }
        if (active) {
            for (int i = 0; i < 9; i++) {
                if (countActive[i] && !cellLocked[i] && !cellLocked[i + 9]) {
                    lineTimers[i] = (int) (lineTimers[i] - elapsed);
                    if (lineTimers[i] <= 0) {
                        countActive[i] = false;
                    }
                }
            }
        }
    }

    private static void showLines(boolean upTo, int line) {
        if (upTo) {
            for (int i = 0; i <= line; i++) {
                cellLocked[i] = true;
            }
            for (int i = line + 1; i < cellLocked.length; i++) {
                cellLocked[i] = false;
            }
            int last = line % 9;
            for (int i = 0; i <= last; i++) {
                lineTimers[i] = 1000;
                countActive[i] = true;
            }
            for (int i = last + 1; i < countActive.length; i++) {
                lineTimers[i] = 0;
                countActive[i] = false;
            }
            return;
        }
        for (int i = 0; i < cellLocked.length; i++) {
            cellLocked[i] = false;
        }
        cellLocked[line] = true;
        int shown = line % 9;
        for (int i = 0; i < countActive.length; i++) {
            lineTimers[i] = 0;
            countActive[i] = false;
        }
        lineTimers[shown] = 500;
        countActive[shown] = true;
    }

    /**
     * Back to betting: the bet is refitted, mode becomes 0 and subMode -1, the bonus game
     * selection is cleared and the controls are revealed again step by step.
     */
    public static void reset() {
        clampBet();
        mode = 0;
        subMode = -1;
        BonusGame.selection = -1;
        resetButtons();
    }

    /**
     * Starts the win blink in mode 2 sub 1 with the paying lines shown; updateWinBlink runs the
     * 250 ms toggles.
     */
    public static void startWinDisplay() {
        markWinningLines(true);
        gambleTimer = 0;
        autoTimer = 250;
        subMode = 1;
        mode = 2;
    }

    /**
     * Evaluates the spin when the stop pause runs out, provided a startSpin spin is still in mode
     * 1.
     */
    public static void updateAlert(long elapsed) {
        if (alert && alertTimer > 0 && (alertTimer = (int) (alertTimer - elapsed)) <= 0 && mode == 1) {
            alertTimer = 0;
            alert = false;
            evaluateSpin();
        }
    }

    /**
     * Draws the gamble card before the player picks high or low. The loop redraws until the card
     * differs from the previous one; after a full reset tier is 0, so the first draw always
     * stands.
     */
    public static void startGamble() {
        int previousCard = tier;
        // draw a card that differs from the previous one
        while ((tier = 1 + Dice.nextInt(16)) == previousCard) {}
        subMode = 3;
        mode = 2;
    }

    /**
     * Shows every line that paid. No timers are set, and updateLineTimers is paused during the win
     * blink, so the lines stay up through it; cleared flags are reset.
     */
    public static void markWinningLines(boolean show) {
        for (int i = 0; i < 9; i++) {
            if (lineHitFlags[i]) {
                countActive[i] = true;
            }
        }
        for (int i = 0; i < 9; i++) {
            cleared[i] = false;
        }
    }

    /**
     * Draws the banner sprite for winTier centred on the reel band at the current animation frame,
     * shifted by BonusPicker.offsetX.
     */
    public static void drawWinBanner(Graphics graphics) {
        if (bonusShowing) {
            int x = GameScreen.offsetX + BonusPicker.offsetX + (GameView.width >> 1);
            int y = reelCenterY;
            if (winTier == 0) {
                GameScreen.smallWinBanner.setFrame(bonusFrame);
                ((Layer) GameScreen.smallWinBanner).setPosition(
                        x - (((Layer) GameScreen.smallWinBanner).getWidth() >> 1),
                        y - (((Layer) GameScreen.smallWinBanner).getHeight() >> 1));
                GameScreen.smallWinBanner.paint(graphics);
                return;
            }
            if (winTier == 1) {
                GameScreen.mediumWinBanner.setFrame(bonusFrame);
                ((Layer) GameScreen.mediumWinBanner).setPosition(
                        x - (((Layer) GameScreen.mediumWinBanner).getWidth() >> 1),
                        y - (((Layer) GameScreen.mediumWinBanner).getHeight() >> 1));
                GameScreen.mediumWinBanner.paint(graphics);
                return;
            }
            if (winTier == 2) {
                GameScreen.bigWinBanner.setFrame(bonusFrame);
                ((Layer) GameScreen.bigWinBanner).setPosition(
                        x - (((Layer) GameScreen.bigWinBanner).getWidth() >> 1),
                        y - (((Layer) GameScreen.bigWinBanner).getHeight() >> 1));
                GameScreen.bigWinBanner.paint(graphics);
            }
        }
    }

    /**
     * While the banner shows, it takes frame 0 or 1 by whether the remaining time modulo 500 is
     * under 250, and is hidden when time runs out. On the next call control moves on: to the bonus
     * picker, or to a new gamble card. After a won gamble (sub 4) the button reveal also restarts.
     */
    public static void updateWinBanner(long elapsed) {
        if (mode == 2 && (subMode == 2 || subMode == 4) && resultPending) {
            if (bonusShowing) {
                if ((bonusFrameTimer = (int) (bonusFrameTimer - elapsed)) % 500 < 250) {
                    if (bonusFrame != 0) {
                        bonusFrame = 0;
                    }
                } else if (bonusFrame != 1) {
                    bonusFrame = 1;
                }
                if (bonusFrameTimer <= 0) {
                    bonusShowing = false;
                    return;
                }
            } else {
                holdFlagG1 = false;
                holdFlagG2 = false;
                holdFlagG3 = false;
                if (BonusPicker.active) {
                    resultPending = false;
                    resultShowing = false;
                    BonusPicker.next();
                    return;
                }
                if (mode == 2) {
                    if (subMode == 2) {
                        resultPending = false;
                        resultShowing = false;
                        startGamble();
                        return;
                    }
                    if (subMode == 4) {
                        resultPending = false;
                        resultShowing = false;
                        startGamble();
                        resetButtons();
                    }
                }
            }
        }
    }

    /**
     * Paints the whole slot screen back to front: logo, top boxes, reel frame, clipped symbol
     * rows, hold buttons, paylines, markers, value boxes and labels, card, buttons and coins.
     * Anchor 17 is Graphics.TOP | HCENTER and 20 is TOP | LEFT.
     */
    public static void draw(Graphics graphics) {
        // The logo is drawn only on the tiers whose layout left room for it above the top boxes.
        if (GameView.width >= 360 && GameView.height >= 640) {
            int logoY = 0;
            if ((GameView.width < 480 || GameView.height < 800) && GameView.width >= 360 && GameView.height >= 640) {
                if (GameView.height > 640) {
                    logoY = GameScreen.logoImage.getHeight() >> 3;
                } else {
                    logoY = 0;
                }
            }
            graphics.drawImage(GameScreen.logoImage, GameScreen.offsetX + (GameView.width >> 1), logoY, 17);
        } else if ((GameView.width < 320 || GameView.height < 480) && GameView.width >= 240 && GameView.height >= 320
                && GameView.height >= 416) {
            graphics.drawImage(GameScreen.logoImage, GameScreen.offsetX + (GameView.width >> 1), 0, 17);
        }
        for (int i = 0; i < 3; i++) {
            drawInfoBox(graphics, i);
        }
        graphics.drawImage(GameScreen.reelFrameImage, GameScreen.offsetX + reelAreaBounds.x, reelAreaBounds.y, 20);
        // Clip to the reel window, extended by a quarter hold-button height, so the hidden fourth
        // row and scrolling symbols stay inside the frame.
        graphics.setClip(0, reelTop, GameView.width, reelHeight + (((Layer) GameScreen.holdButton).getHeight() >> 2));
        // Four rows per reel: 0 to 2 visible and 3 entering from above. Each symbol's y is the row
        // centre plus the scroll offset plus the bounce.
        for (int row = 0; row < 4; row++) {
            tmpIndex = (row + reelStops[0]) % reel1Symbols.length;
            if (reel1Symbols[tmpIndex] != -1) {
                if (reelBounce[0] != 0) {
                    reelShift = reelBounce[0];
                } else {
                    reelShift = 0;
                }
                boolean highlighted = false;
                // The highlight frame is used only for rows 0 to 2 lit by evaluateSpin, and only
                // in the on phase of symbolBlink.
                if (row <= 2 && lineHighlight[row * 3] && symbolBlink) {
                    highlighted = true;
                }
                if (highlighted) {
                    GameScreen.symbols.setFrame(Tables.highlightFrames[reel1Symbols[tmpIndex]]);
                } else {
                    GameScreen.symbols.setFrame(Tables.symbolFrames[reel1Symbols[tmpIndex]]);
                }
                ((Layer) GameScreen.symbols).setPosition(
                        GameScreen.offsetX + betLineXs[0] - (((Layer) GameScreen.symbols).getWidth() >> 1),
                        rowYs[row] + reelOffsets[0] + reelShift - (((Layer) GameScreen.symbols).getHeight() >> 1));
                GameScreen.symbols.paint(graphics);
            }
            tmpIndex = (row + reelStops[1]) % reel2Symbols.length;
            if (reel2Symbols[tmpIndex] != -1) {
                if (reelBounce[1] != 0) {
                    reelShift = reelBounce[1];
                } else {
                    reelShift = 0;
                }
                boolean highlighted = false;
                if (row <= 2 && lineHighlight[row * 3 + 1] && symbolBlink) {
                    highlighted = true;
                }
                if (highlighted) {
                    GameScreen.symbols.setFrame(Tables.highlightFrames[reel2Symbols[tmpIndex]]);
                } else {
                    GameScreen.symbols.setFrame(Tables.symbolFrames[reel2Symbols[tmpIndex]]);
                }
                ((Layer) GameScreen.symbols).setPosition(
                        GameScreen.offsetX + betLineXs[1] - (((Layer) GameScreen.symbols).getWidth() >> 1),
                        rowYs[row] + reelOffsets[1] + reelShift - (((Layer) GameScreen.symbols).getHeight() >> 1));
                GameScreen.symbols.paint(graphics);
            }
            tmpIndex = (row + reelStops[2]) % reel3Symbols.length;
            if (reel3Symbols[tmpIndex] != -1) {
                if (reelBounce[2] != 0) {
                    reelShift = reelBounce[2];
                } else {
                    reelShift = 0;
                }
                boolean highlighted = false;
                if (row <= 2 && lineHighlight[row * 3 + 2] && symbolBlink) {
                    highlighted = true;
                }
                if (highlighted) {
                    GameScreen.symbols.setFrame(Tables.highlightFrames[reel3Symbols[tmpIndex]]);
                } else {
                    GameScreen.symbols.setFrame(Tables.symbolFrames[reel3Symbols[tmpIndex]]);
                }
                ((Layer) GameScreen.symbols).setPosition(
                        GameScreen.offsetX + betLineXs[2] - (((Layer) GameScreen.symbols).getWidth() >> 1),
                        rowYs[row] + reelOffsets[2] + reelShift - (((Layer) GameScreen.symbols).getHeight() >> 1));
                GameScreen.symbols.paint(graphics);
            }
        }
        // The full-screen clip is restored before anything else is drawn.
        graphics.setClip(0, 0, GameView.width, GameView.height);
        int textLift = 0;
        if (GameView.width >= 480 && GameView.height >= 800) {
            textLift = 2;
        } else if (GameView.width >= 360 && GameView.height >= 640) {
            textLift = 1;
        } else if (GameView.width >= 320 && GameView.height >= 480 || GameView.width < 240 || GameView.height < 320) {
            textLift = 0;
        }
        // Hold buttons look pressed while a reel is held or hint-focused in mode 0, or in the
        // prompt's off phase. The text is bright in the prompt's on phase, for the focused reel,
        // and for unheld reels when no spin, pause or free spin is in progress; otherwise it is
        // dim.
        for (int i = 0; i < 3; i++) {
            boolean pressed = false;
            if (linesEditable) {
                if (mode == 2) {
                    if (subMode == 0 && !hintToggle) {
                        pressed = true;
                    }
                } else if (heldReels[i] || focusIndex == i) {
                    pressed = true;
                }
            } else {
                pressed = false;
            }
            if (pressed) {
                GameScreen.holdButton.setFrame(1);
            } else {
                GameScreen.holdButton.setFrame(0);
            }
            ((Layer) GameScreen.holdButton).setPosition(GameScreen.offsetX + buttonBounds[i].x, buttonBounds[i].y);
            GameScreen.holdButton.paint(graphics);
            if (linesEditable) {
                if (mode == 2) {
                    if (subMode == 0) {
                        if (hintToggle) {
                            GameScreen.font.drawChars(graphics, GameScreen.holdText.toCharArray(),
                                    GameScreen.offsetX + buttonBounds[i].centerX(),
                                    buttonBounds[i].centerY() - (GameScreen.font.getHeight() >> 1) - textLift, 17);
                            continue;
                        }
                        GameScreen.dimFont.drawChars(graphics, GameScreen.holdText.toCharArray(),
                                GameScreen.offsetX + buttonBounds[i].centerX(),
                                buttonBounds[i].centerY() - (GameScreen.font.getHeight() >> 1) - textLift, 17);
                        continue;
                    }
                    GameScreen.dimFont.drawChars(graphics, GameScreen.holdText.toCharArray(),
                            GameScreen.offsetX + buttonBounds[i].centerX(),
                            buttonBounds[i].centerY() - (GameScreen.font.getHeight() >> 1) - textLift, 17);
                    continue;
                }
                if (!heldReels[i]) {
                    if (focusIndex == i) {
                        GameScreen.font.drawChars(graphics, GameScreen.holdText.toCharArray(),
                                GameScreen.offsetX + buttonBounds[i].centerX(),
                                buttonBounds[i].centerY() - (GameScreen.font.getHeight() >> 1) - textLift, 17);
                        continue;
                    }
                    if (!collecting && !spinning && !alert && bonusLevel <= 0) {
                        GameScreen.font.drawChars(graphics, GameScreen.holdText.toCharArray(),
                                GameScreen.offsetX + buttonBounds[i].centerX(),
                                buttonBounds[i].centerY() - (GameScreen.font.getHeight() >> 1) - textLift, 17);
                        continue;
                    }
                }
            }
            GameScreen.dimFont.drawChars(graphics, GameScreen.holdText.toCharArray(),
                    GameScreen.offsetX + buttonBounds[i].centerX(),
                    buttonBounds[i].centerY() - (GameScreen.font.getHeight() >> 1) - textLift, 17);
        }
        // During the win blink the paylines disappear with the off phase.
        boolean showLines = true;
        if (mode == 2 && subMode == 1 && !symbolBlink) {
            showLines = false;
        }
        if (showLines) {
            for (int line = 0; line < 9; line++) {
                if (countActive[line]) {
                    int inset;
                    if (GameView.width >= 480 && GameView.height >= 800) {
                        inset = -5;
                    } else if (GameView.width >= 360 && GameView.height >= 640) {
                        inset = -4;
                    } else if (GameView.width >= 320 && GameView.height >= 480) {
                        inset = -3;
                    } else if (GameView.width >= 240 && GameView.height >= 320) {
                        inset = -2;
                    } else {
                        inset = -1;
                    }
                    int width = ((Layer) GameScreen.lineMarkerLeft).getWidth();
                    int height = ((Layer) GameScreen.lineMarkerLeft).getHeight();
                    // Tables.lineEnds gives each line's left and right marker. Straight lines run
                    // from one marker's right edge to the other's left edge, extended a few pixels
                    // into both.
                    int from = Tables.lineEnds[line << 1];
                    int to = Tables.lineEnds[(line << 1) + 1];
                    graphics.setColor(Tables.lineColors[line]);
                    switch (line) {
                        case 0:
                            drawLineSegment(graphics, lineBounds[from].right() + inset, lineBounds[to].x - inset,
                                    lineBounds[from].centerY());
                            break;
                        case 1:
                            drawLineSegment(graphics, lineBounds[from].right() + inset, lineBounds[to].x - inset,
                                    lineBounds[from].centerY());
                            break;
                        case 2:
                            drawLineSegment(graphics, lineBounds[from].right() + inset, lineBounds[to].x - inset,
                                    lineBounds[from].centerY());
                            break;
                        case 3:
                            {
                                // Diagonals: horizontal stubs reach half a marker width beyond the
                                // outer columns and are joined by one sloped band.
                                int bend = -(width >> 1);
                                drawLineSegment(graphics, lineBounds[from].right() + inset, betLineXs[0] + bend,
                                        lineBounds[from].centerY());
                                drawSlantedSegment(graphics, betLineXs[0] + bend, betLineXs[2] - bend,
                                        lineBounds[from].centerY(), lineBounds[to].centerY());
                                drawLineSegment(graphics, betLineXs[2] - bend, lineBounds[to].x - inset,
                                        lineBounds[to].centerY());
                                break;
                            }
                        case 4:
                            {
                                int bend = -(width >> 1);
                                drawLineSegment(graphics, lineBounds[from].right() + inset, betLineXs[0] + bend,
                                        lineBounds[from].centerY());
                                drawSlantedSegment(graphics, betLineXs[0] + bend, betLineXs[2] - bend,
                                        lineBounds[from].centerY(), lineBounds[to].centerY());
                                drawLineSegment(graphics, betLineXs[2] - bend, lineBounds[to].x - inset,
                                        lineBounds[to].centerY());
                                break;
                            }
                        case 5:
                            {
                                // Bent lines: the stubs stop a marker width inside the outer
                                // columns, then slope to the middle column at a row y shifted by
                                // part of the marker height, and back.
                                int bend = width;
                                int dip = -((height >> 1) + (height >> 3));
                                drawLineSegment(graphics, lineBounds[from].right() + inset, betLineXs[0] + bend,
                                        lineBounds[from].centerY());
                                drawSlantedSegment(graphics, betLineXs[0] + bend, betLineXs[1],
                                        lineBounds[from].centerY(), rowYs[2] + dip);
                                drawSlantedSegment(graphics, betLineXs[1], betLineXs[2] - bend, rowYs[2] + dip,
                                        lineBounds[to].centerY());
                                drawLineSegment(graphics, betLineXs[2] - bend, lineBounds[to].x - inset,
                                        lineBounds[to].centerY());
                                break;
                            }
                        case 6:
                            {
                                int bend = width;
                                int dip = (height >> 1) + (height >> 3) + (height >> 3);
                                drawLineSegment(graphics, lineBounds[from].right() + inset, betLineXs[0] + bend,
                                        lineBounds[from].centerY());
                                drawSlantedSegment(graphics, betLineXs[0] + bend, betLineXs[1],
                                        lineBounds[from].centerY(), rowYs[0] + dip);
                                drawSlantedSegment(graphics, betLineXs[1], betLineXs[2] - bend, rowYs[0] + dip,
                                        lineBounds[to].centerY());
                                drawLineSegment(graphics, betLineXs[2] - bend, lineBounds[to].x - inset,
                                        lineBounds[to].centerY());
                                break;
                            }
                        case 7:
                            {
                                int bend = width;
                                int dip = (height >> 1) + (height >> 2);
                                drawLineSegment(graphics, lineBounds[from].right() + inset, betLineXs[0] + bend,
                                        lineBounds[from].centerY());
                                drawSlantedSegment(graphics, betLineXs[0] + bend, betLineXs[1],
                                        lineBounds[from].centerY(), rowYs[1] + dip);
                                drawSlantedSegment(graphics, betLineXs[1], betLineXs[2] - bend, rowYs[1] + dip,
                                        lineBounds[to].centerY());
                                drawLineSegment(graphics, betLineXs[2] - bend, lineBounds[to].x - inset,
                                        lineBounds[to].centerY());
                                break;
                            }
                        case 8:
                            {
                                int bend = width;
                                int dip = -((height >> 1) + (height >> 2));
                                drawLineSegment(graphics, lineBounds[from].right() + inset, betLineXs[0] + bend,
                                        lineBounds[from].centerY());
                                drawSlantedSegment(graphics, betLineXs[0] + bend, betLineXs[1],
                                        lineBounds[from].centerY(), rowYs[1] + dip);
                                drawSlantedSegment(graphics, betLineXs[1], betLineXs[2] - bend, rowYs[1] + dip,
                                        lineBounds[to].centerY());
                                drawLineSegment(graphics, betLineXs[2] - bend, lineBounds[to].x - inset,
                                        lineBounds[to].centerY());
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
        // Markers are drawn after the lines and cover their ends; the frame is cellFrames minus
        // one.
        for (int i = 0; i < 18; i++) {
            if (i < 9) {
                GameScreen.lineMarkerLeft.setFrame(cellFrames[i] - 1);
                ((Layer) GameScreen.lineMarkerLeft).setPosition(GameScreen.offsetX + lineBounds[i].x, lineBounds[i].y);
                GameScreen.lineMarkerLeft.paint(graphics);
            } else {
                GameScreen.lineMarkerRight.setFrame(cellFrames[i] - 1);
                ((Layer) GameScreen.lineMarkerRight).setPosition(GameScreen.offsetX + lineBounds[i].x, lineBounds[i].y);
                GameScreen.lineMarkerRight.paint(graphics);
            }
        }
        drawValueBox(graphics, 0, -1);
        for (int i = 0; i < 3; i++) {
            drawValueBox(graphics, 1, i);
        }
        drawValueBox(graphics, 2, -1);
        int valueShift = 0;
        if (GameView.width < 480 || GameView.height < 800) {
            if (GameView.width >= 320 && GameView.height >= 480) {
                valueShift = 2;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                valueShift = -1;
            }
        }
        // Appending to a StringBuffer converts the number to text.
        GameScreen.font.drawChars(graphics,
                new StringBuffer().append(displayedWin).append("").toString().toCharArray(),
                GameScreen.offsetX + betLabelBounds.centerX(),
                betLabelBounds.centerY() - (GameScreen.font.getHeight() >> 1) + valueShift, 17);
        for (int i = 0; i < 3; i++) {
            String value;
            if (i == 0) {
                value = new StringBuffer().append(lineCount).append("").toString();
            } else if (i == 1) {
                value = new StringBuffer().append(betPerLine).append("").toString();
            } else {
                value = new StringBuffer().append(totalBet).append("").toString();
            }
            GameScreen.font.drawChars(graphics, value.toCharArray(), GameScreen.offsetX + countBounds[i].centerX(),
                    countBounds[i].centerY() - (GameScreen.font.getHeight() >> 1) + valueShift, 17);
        }
        GameScreen.font.drawChars(graphics,
                new StringBuffer().append(displayedCredits).append("").toString().toCharArray(),
                GameScreen.offsetX + totalBounds.centerX(),
                totalBounds.centerY() - (GameScreen.font.getHeight() >> 1) + valueShift, 17);
        // The win tab follows the win blink while one runs and otherwise stays lit while the win
        // counter counts. The credit tab stays lit while credits count. Other tabs light only
        // during their flashLabel flash.
        for (int i = 0; i < 5; i++) {
            boolean lit;
            if (i == 0) {
                if (mode == 2 && subMode == 1 && winnings > 0) {
                    lit = symbolBlink;
                } else if (displayedWin != winnings) {
                    lit = true;
                } else {
                    lit = flashing[i];
                }
            } else if (i == 4) {
                if (displayedCredits != credits) {
                    lit = true;
                } else {
                    lit = flashing[i];
                }
            } else {
                lit = flashing[i];
            }
            int margin;
            if (GameView.width >= 480 && GameView.height >= 800) {
                margin = 7;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                margin = 6;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                margin = 5;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                margin = 4;
            } else if (GameView.width >= 176 && GameView.height >= 200) {
                margin = 3;
            } else {
                margin = 2;
            }
            drawLabel(graphics, GameScreen.offsetX + labelX[i] + margin, buttonRowY, lit);
            String label;
            if (i == 0) {
                label = GameScreen.winText;
            } else if (i == 1) {
                label = GameScreen.linesText;
            } else if (i == 2) {
                label = GameScreen.betText;
            } else if (i == 3) {
                label = GameScreen.totalBetText;
            } else {
                label = GameScreen.creditText;
            }
            int labelY = buttonRowY + (((Layer) GameScreen.labelTab).getHeight() >> 1)
                    - (GameScreen.font.getHeight() >> 1);
            if (GameView.width >= 480 && GameView.height >= 800) {
                labelY++;
            } else if (GameView.width >= 360 && GameView.height >= 640) {
                labelY += 2;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                labelY += 2;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                labelY++;
            }
            GameScreen.font.drawChars(graphics, label.toCharArray(), GameScreen.offsetX + labelX[i], labelY, 17);
        }
        // The buttons are drawn in their normal, non-tutorial form.
        drawCard(graphics, false);
        drawLinesButton(graphics, false, false, false);
        drawBetButtons(graphics, false, false, false);
        drawCollectButton(graphics, false, false, false);
        drawGambleButtons(graphics, false, false, false);
        drawSpinButton(graphics, false, false, false);
        drawCoins(graphics);
    }

    /**
     * Draws one of the two top boxes. Box 0 is the paytable button, shown enabled with bright text
     * only when nothing else is open and mode is neither 1 nor 2. Box 1 is the free-spin counter,
     * bright while spins remain. Titles over 13 characters are split onto two lines.
     */
    public static void drawInfoBox(Graphics graphics, int box) {
        int textLift;
        if (GameView.width < 480 || GameView.height < 800) {
            if (GameView.width >= 360 && GameView.height >= 640) {
                textLift = GameScreen.font.getHeight() >> 5;
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                textLift = GameScreen.font.getHeight() >> 5;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                textLift = (GameScreen.font.getHeight() >> 3) + 1;
            } else {
                textLift = GameScreen.font.getHeight() >> 4;
            }
        } else {
            textLift = GameScreen.font.getHeight() >> 4;
        }
        int lineGap;
        if (GameView.width >= 480 && GameView.height >= 800) {
            lineGap = 3;
        } else if (GameView.width >= 360 && GameView.height >= 640) {
            lineGap = 4;
        } else if (GameView.width >= 320 && GameView.height >= 480) {
            lineGap = 4;
        } else {
            lineGap = 1;
        }
        if (box == 0) {
            if (!GameScreen.paytableOpen && !Popup.visible && !spinning && !BonusPicker.active && !BonusGame.visible
                    && !GameScreen.helpOpen && mode != 1 && mode != 2) {
                GameScreen.paytableButton.setFrame(0);
            } else {
                GameScreen.paytableButton.setFrame(1);
            }
            ((Layer) GameScreen.paytableButton).setPosition(GameScreen.offsetX + topBarBounds.x, topBarBounds.y + 1);
            GameScreen.paytableButton.paint(graphics);
            String firstLine = "";
            String secondLine = "";
            // A long paytable title is split: the "de" setting uses its own fixed pair, and other
            // languages split at the last space (char 32). The lines sit half a font height above
            // and below the box centre, pulled together by lineGap.
            if (GameScreen.paytableText.length() > 13) {
                if (Settings.language.compareTo("de") == 0) {
                    firstLine = "AUSZAHLUNGS-";
                    secondLine = "TABELLE";
                } else {
                    int split = GameScreen.paytableText.lastIndexOf(32);
                    firstLine = GameScreen.paytableText.substring(0, split);
                    secondLine = GameScreen.paytableText.substring(split + 1, GameScreen.paytableText.length());
                }
            }
            if (!spinning && !BonusPicker.active && !BonusGame.visible && !GameScreen.helpOpen && mode != 1
                    && mode != 2) {
                if (GameScreen.paytableText.length() > 13) {
                    GameScreen.font.drawChars(graphics, firstLine.toCharArray(),
                            GameScreen.offsetX + topBarBounds.centerX(),
                            topBarBounds.centerY() - (GameScreen.font.getHeight() >> 1) - textLift
                                    - (GameScreen.font.getHeight() >> 1) + lineGap + 1, 17);
                    GameScreen.font.drawChars(graphics, secondLine.toCharArray(),
                            GameScreen.offsetX + topBarBounds.centerX(),
                            topBarBounds.centerY() - (GameScreen.font.getHeight() >> 1) - textLift
                                    + (GameScreen.font.getHeight() >> 1) - lineGap, 17);
                } else {
                    GameScreen.font.drawChars(graphics, GameScreen.paytableText.toCharArray(),
                            GameScreen.offsetX + topBarBounds.centerX(),
                            topBarBounds.centerY() - (GameScreen.font.getHeight() >> 1) - textLift, 17);
                }
            } else if (GameScreen.paytableText.length() > 13) {
                GameScreen.dimFont.drawChars(graphics, firstLine.toCharArray(),
                        GameScreen.offsetX + topBarBounds.centerX(),
                        topBarBounds.centerY() - (GameScreen.font.getHeight() >> 1) - textLift
                                - (GameScreen.font.getHeight() >> 1) + lineGap + 1, 17);
                GameScreen.dimFont.drawChars(graphics, secondLine.toCharArray(),
                        GameScreen.offsetX + topBarBounds.centerX(),
                        topBarBounds.centerY() - (GameScreen.font.getHeight() >> 1) - textLift
                                + (GameScreen.font.getHeight() >> 1) - lineGap, 17);
            } else {
                GameScreen.dimFont.drawChars(graphics, GameScreen.paytableText.toCharArray(),
                        GameScreen.offsetX + topBarBounds.centerX(),
                        topBarBounds.centerY() - (GameScreen.font.getHeight() >> 1) - textLift, 17);
            }
        }
        if (box == 1) {
            int lift = textLift;
            if (shineCOn) {
                GameScreen.freeSpinsButton.setFrame(0);
            } else {
                GameScreen.freeSpinsButton.setFrame(1);
            }
            ((Layer) GameScreen.freeSpinsButton).setPosition(GameScreen.offsetX + creditBounds.x, creditBounds.y + 1);
            GameScreen.freeSpinsButton.paint(graphics);
            // The count is prefixed with a space, and a negative bonusLevel shows as 0.
            String prefix = " ";
            String countText;
            if (bonusLevel < 0) {
                countText = new StringBuffer().append(prefix).append("0").toString();
            } else {
                countText = new StringBuffer().append(prefix).append("").append(bonusLevel).toString();
            }
            String firstWord = "";
            String rest = "";
            int wordsX = 0;
            int countX = 0;
            // A long free-spin title is split at its first space into two stacked lines centred on
            // the longer line's centre. The count sits right of that block, between the two lines
            // vertically, so title and count fit the box as one group.
            if (GameScreen.freeSpinsText.length() > 13) {
                int split = GameScreen.freeSpinsText.indexOf(" ");
                firstWord = GameScreen.freeSpinsText.substring(0, split);
                rest = GameScreen.freeSpinsText.substring(split + 1, GameScreen.freeSpinsText.length());
                String longest = firstWord.length() > rest.length()
                        ? new StringBuffer().append(firstWord).append(" ").append(countText).toString()
                        : new StringBuffer().append(rest).append(" ").append(countText).toString();
                int longestWidth = GameScreen.font.charsWidth(longest.toCharArray());
                wordsX = GameScreen.offsetX + creditBounds.centerX() - (longestWidth >> 1)
                        + ((firstWord.length() > rest.length()
                                ? GameScreen.font.charsWidth(firstWord.toCharArray())
                                : GameScreen.font.charsWidth(rest.toCharArray())) >> 1);
                countX = GameScreen.offsetX + creditBounds.centerX() + (longestWidth >> 1)
                        - (GameScreen.font.charsWidth(countText.toCharArray()) >> 1);
            }
            int firstLineShift = 0;
            if (GameView.width < 480 || GameView.height < 800) {
                if (GameView.width >= 360 && GameView.height >= 640) {
                    lift--;
                } else if (GameView.width >= 320 && GameView.height >= 480) {
                    lift--;
                } else if (GameView.width >= 240 && GameView.height >= 320) {
                    lift--;
                    firstLineShift = 1;
                } else if (Settings.language.compareTo("br") != 0) {
                    // On the smallest tier, every language setting except "br" lowers the first
                    // line by a pixel.
                    firstLineShift = 1;
                }
            }
            if (bonusLevel > 0) {
                if (GameScreen.freeSpinsText.length() > 13) {
                    GameScreen.font.drawChars(graphics, firstWord.toCharArray(), wordsX,
                            creditBounds.centerY() - (GameScreen.font.getHeight() >> 1) - lift
                                    - (GameScreen.font.getHeight() >> 1) + lineGap + firstLineShift, 17);
                    GameScreen.font.drawChars(graphics, rest.toCharArray(), wordsX,
                            creditBounds.centerY() - (GameScreen.font.getHeight() >> 1) - lift
                                    + (GameScreen.font.getHeight() >> 1) - lineGap, 17);
                    GameScreen.font.drawChars(graphics, countText.toCharArray(), countX,
                            creditBounds.centerY() - (GameScreen.font.getHeight() >> 1) - lift, 17);
                    return;
                }
                GameScreen.font.drawChars(graphics,
                        new StringBuffer().append(GameScreen.freeSpinsText).append(countText).toString().toCharArray(),
                        GameScreen.offsetX + creditBounds.centerX(),
                        creditBounds.centerY() - (GameScreen.font.getHeight() >> 1) - lift, 17);
                return;
            }
            if (GameScreen.freeSpinsText.length() > 13) {
                GameScreen.dimFont.drawChars(graphics, firstWord.toCharArray(), wordsX,
                        creditBounds.centerY() - (GameScreen.font.getHeight() >> 1) - lift
                                - (GameScreen.font.getHeight() >> 1) + lineGap + firstLineShift, 17);
                GameScreen.dimFont.drawChars(graphics, rest.toCharArray(), wordsX,
                        creditBounds.centerY() - (GameScreen.font.getHeight() >> 1) - lift
                                + (GameScreen.font.getHeight() >> 1) - lineGap, 17);
                GameScreen.dimFont.drawChars(graphics, countText.toCharArray(), countX,
                        creditBounds.centerY() - (GameScreen.font.getHeight() >> 1) - lift, 17);
                return;
            }
            GameScreen.dimFont.drawChars(graphics,
                    new StringBuffer().append(GameScreen.freeSpinsText).append(countText).toString().toCharArray(),
                    GameScreen.offsetX + creditBounds.centerX(),
                    creditBounds.centerY() - (GameScreen.font.getHeight() >> 1) - lift, 17);
        }
    }

    /**
     * Lights label 0 to 4 (win, lines, bet, total bet, credit) for 300 ms; a flash already running
     * is not restarted.
     */
    public static void flashLabel(int label) {
        if (!flashing[label]) {
            flashTimers[label] = 300;
            flashing[label] = true;
        }
    }

    /**
     * Starts a 300 ms shine; this class never reads shine A or shine B.
     */
    public static void flashShineA() {
        shineATimer = 300;
        shineAOn = true;
    }

    public static void flashShineB() {
        shineBTimer = 300;
        shineBOn = true;
    }

    /**
     * Shine C switches the free-spin box to frame 0 for 300 ms, when free spins are won and at
     * each free spin.
     */
    public static void flashShineC() {
        shineCTimer = 300;
        shineCOn = true;
    }

    /**
     * Counts down every label flash and shine by the elapsed time.
     */
    public static void updateFlashes(long elapsed) {
        for (int i = 0; i < 5; i++) {
            if (flashing[i]) {
                flashTimers[i] = (int) (flashTimers[i] - elapsed);
                if (flashTimers[i] <= 0) {
                    flashing[i] = false;
                }
            }
        }
        if (shineAOn && (shineATimer = (int) (shineATimer - elapsed)) <= 0) {
            shineAOn = false;
        }
        if (shineBOn && (shineBTimer = (int) (shineBTimer - elapsed)) <= 0) {
            shineBOn = false;
        }
        if (shineCOn && (shineCTimer = (int) (shineCTimer - elapsed)) <= 0) {
            shineCOn = false;
        }
    }

    /**
     * Redraws one value box with its number and label tab: 0 win, 1 lines, 2 bet, 3 total bet, 4
     * credit. The tab's lit state follows the same rules as in draw.
     */
    public static void drawValue(Graphics graphics, int box) {
        int valueShift = 0;
        if (GameView.width < 480 || GameView.height < 800) {
            if (GameView.width >= 320 && GameView.height >= 480) {
                valueShift = 2;
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                valueShift = -1;
            }
        }
        if (box == 0) {
            drawValueBox(graphics, 0, -1);
            GameScreen.font.drawChars(graphics,
                    new StringBuffer().append(displayedWin).append("").toString().toCharArray(),
                    GameScreen.offsetX + betLabelBounds.centerX(),
                    betLabelBounds.centerY() - (GameScreen.font.getHeight() >> 1) + valueShift, 17);
        } else if (box == 1) {
            drawValueBox(graphics, 1, 0);
            String value = new StringBuffer().append(lineCount).append("").toString();
            GameScreen.font.drawChars(graphics, value.toCharArray(), GameScreen.offsetX + countBounds[0].centerX(),
                    countBounds[0].centerY() - (GameScreen.font.getHeight() >> 1) + valueShift, 17);
        } else if (box == 2) {
            drawValueBox(graphics, 1, 1);
            String value = new StringBuffer().append(betPerLine).append("").toString();
            GameScreen.font.drawChars(graphics, value.toCharArray(), GameScreen.offsetX + countBounds[1].centerX(),
                    countBounds[1].centerY() - (GameScreen.font.getHeight() >> 1) + valueShift, 17);
        } else if (box == 3) {
            drawValueBox(graphics, 1, 2);
            String value = new StringBuffer().append(totalBet).append("").toString();
            GameScreen.font.drawChars(graphics, value.toCharArray(), GameScreen.offsetX + countBounds[2].centerX(),
                    countBounds[2].centerY() - (GameScreen.font.getHeight() >> 1) + valueShift, 17);
        } else if (box == 4) {
            drawValueBox(graphics, 2, -1);
            GameScreen.font.drawChars(graphics,
                    new StringBuffer().append(displayedCredits).append("").toString().toCharArray(),
                    GameScreen.offsetX + totalBounds.centerX(),
                    totalBounds.centerY() - (GameScreen.font.getHeight() >> 1) + valueShift, 17);
        }
        boolean lit;
        if (box == 0) {
            if (mode == 2 && subMode == 1 && winnings > 0) {
                lit = symbolBlink;
            } else if (displayedWin != winnings) {
                lit = true;
            } else {
                lit = flashing[box];
            }
        } else if (box == 4) {
            if (displayedCredits != credits) {
                lit = true;
            } else {
                lit = flashing[box];
            }
        } else {
            lit = flashing[box];
        }
        // In the bonus picker the lit tab follows the step instead: step 2 lights credit, 3 to 5
        // lines, 7 and 8 bet, 10 total bet, and 15 to 17, 21 and 22 win, blinking with
        // BonusPicker.blink while the others go dark. Other steps keep the normal rule.
        if (BonusPicker.active) {
            if (BonusPicker.step == 2) {
                if (box == 4) {
                    lit = BonusPicker.blink;
                } else {
                    lit = false;
                }
            } else if (BonusPicker.step != 3 && BonusPicker.step != 4 && BonusPicker.step != 5) {
                if (BonusPicker.step != 7 && BonusPicker.step != 8) {
                    if (BonusPicker.step == 10) {
                        if (box == 3) {
                            lit = BonusPicker.blink;
                        } else {
                            lit = false;
                        }
                    } else if (BonusPicker.step == 15 || BonusPicker.step == 16 || BonusPicker.step == 17
                            || BonusPicker.step == 21 || BonusPicker.step == 22) {
                        if (box == 0) {
                            lit = BonusPicker.blink;
                        } else {
                            lit = false;
                        }
                    }
                } else if (box == 2) {
                    lit = BonusPicker.blink;
                } else {
                    lit = false;
                }
            } else if (box == 1) {
                lit = BonusPicker.blink;
            } else {
                lit = false;
            }
        }
        int margin;
        if (GameView.width >= 480 && GameView.height >= 800) {
            margin = 6;
        } else if (GameView.width >= 360 && GameView.height >= 640) {
            margin = 5;
        } else if (GameView.width >= 320 && GameView.height >= 480) {
            margin = 4;
        } else if (GameView.width >= 240 && GameView.height >= 320) {
            margin = 3;
        } else if (GameView.width >= 176 && GameView.height >= 200) {
            margin = 2;
        } else {
            margin = 1;
        }
        drawLabel(graphics, GameScreen.offsetX + labelX[box] + margin, buttonRowY, lit);
        String label;
        if (box == 0) {
            label = GameScreen.winText;
        } else if (box == 1) {
            label = GameScreen.linesText;
        } else if (box == 2) {
            label = GameScreen.betText;
        } else if (box == 3) {
            label = GameScreen.totalBetText;
        } else {
            label = GameScreen.creditText;
        }
        int labelY = buttonRowY + (((Layer) GameScreen.labelTab).getHeight() >> 1) - (GameScreen.font.getHeight() >> 1);
        if (GameView.width >= 480 && GameView.height >= 800) {
            labelY++;
        } else if (GameView.width >= 360 && GameView.height >= 640) {
            labelY += 2;
        } else if (GameView.width >= 320 && GameView.height >= 480) {
            labelY += 2;
        } else if (GameView.width >= 240 && GameView.height >= 320) {
            labelY++;
        }
        GameScreen.font.drawChars(graphics, label.toCharArray(), GameScreen.offsetX + labelX[box], labelY, 17);
    }

    /**
     * Draws the card slot and card. The face for tier shows while a gamble result is up, or in
     * preview at bonus picker step 21; otherwise frame 0. After a lost gamble, once no banner
     * shows, the lose overlay is drawn on top.
     */
    public static void drawCard(Graphics graphics, boolean preview) {
        graphics.drawImage(GameScreen.cardSlotImage, GameScreen.offsetX + spinBounds.x, spinBounds.y, 20);
        if (preview) {
            if (BonusPicker.active) {
                if (BonusPicker.step == 21) {
                    GameScreen.cards.setFrame(tier);
                } else {
                    GameScreen.cards.setFrame(0);
                }
            } else {
                GameScreen.cards.setFrame(0);
            }
        } else if (resultShowing && mode == 2 && subMode == 4) {
            GameScreen.cards.setFrame(tier);
        } else {
            GameScreen.cards.setFrame(0);
        }
        ((Layer) GameScreen.cards).setPosition(
                GameScreen.offsetX + spinBounds.centerX() - (((Layer) GameScreen.cards).getWidth() >> 1),
                spinBounds.centerY() - (((Layer) GameScreen.cards).getHeight() >> 1));
        GameScreen.cards.paint(graphics);
        if (!preview && resultShowing && mode == 2 && subMode == 4 && winnings == 0 && !bonusShowing) {
            graphics.drawImage(GameScreen.loseOverlayImage, GameScreen.offsetX + spinBounds.centerX(),
                    spinBounds.centerY() - (GameScreen.loseOverlayImage.getHeight() >> 1), 17);
        }
    }

    /**
     * Draws the lines button with frames 0 normal, 1 pressed, 2 lit and 3 lit and pressed. In play
     * it lights in mode 0 once revealed, on the off phase of blinkOn; in tutorial mode the
     * picker's blink flags decide. Pressed text moves by shakeOffset.
     */
    public static void drawLinesButton(Graphics graphics, boolean tutorial, boolean highlight, boolean highlightAlt) {
        int textLift = GameScreen.font.getHeight() >> 3;
        if (GameView.width >= 480 && GameView.height >= 800) {
            textLift += 2;
        } else if (GameView.width >= 320 && GameView.height >= 480) {
            textLift++;
        }
        int centerX = GameScreen.offsetX + reelFrameBounds.centerX();
        int centerY = reelFrameBounds.centerY();
        int pressOffset = hitFlagB ? shakeOffset : 0;
        boolean lit = false;
        if (tutorial) {
            if (BonusPicker.active) {
                if (highlight) {
                    lit = BonusPicker.blink;
                } else if (highlightAlt) {
                    lit = BonusPicker.blinkAlt;
                } else {
                    lit = false;
                }
            }
        } else if (holdFlag1 && mode == 0 && !blinkOn) {
            lit = true;
        }
        if (lit) {
            if (hitFlagB) {
                GameScreen.wideButton.setFrame(3);
            } else {
                GameScreen.wideButton.setFrame(2);
            }
        } else if (hitFlagB) {
            GameScreen.wideButton.setFrame(1);
        } else {
            GameScreen.wideButton.setFrame(0);
        }
        ((Layer) GameScreen.wideButton).setPosition(centerX - (((Layer) GameScreen.wideButton).getWidth() >> 1),
                centerY - (((Layer) GameScreen.wideButton).getHeight() >> 1));
        GameScreen.wideButton.paint(graphics);
        int textShift = 0;
        if (GameView.width >= 480 && GameView.height >= 800) {
            textShift = 4;
        } else if (GameView.width >= 360 && GameView.height >= 640) {
            textShift = 4;
        } else if (GameView.width >= 320 && GameView.height >= 480) {
            textShift = 3;
        } else if (GameView.width < 240 || GameView.height < 320) {
            textShift = 1;
        }
        if (lit) {
            GameScreen.font.drawChars(graphics, GameScreen.linesText.toCharArray(), centerX,
                    centerY - (GameScreen.font.getHeight() >> 1) - textLift + textShift + pressOffset, 17);
            return;
        }
        GameScreen.dimFont.drawChars(graphics, GameScreen.linesText.toCharArray(), centerX,
                centerY - (GameScreen.font.getHeight() >> 1) - textLift + textShift + pressOffset, 17);
    }

    /**
     * Draws collect with the same frame scheme, lit in mode 2 once holdFlagG1 is set, with a
     * two-line label whose offsets vary by tier.
     */
    public static void drawCollectButton(Graphics graphics, boolean tutorial, boolean highlight,
            boolean highlightAlt) {
        int textLift = GameScreen.font.getHeight() >> 3;
        if (GameView.width >= 480 && GameView.height >= 800) {
            textLift += 2;
        } else if (GameView.width >= 320 && GameView.height >= 480) {
            textLift++;
        }
        int centerX = GameScreen.offsetX + plusBounds.centerX();
        int centerY = plusBounds.centerY();
        int pressOffset = hitFlagE ? shakeOffset : 0;
        boolean lit = false;
        if (tutorial) {
            if (BonusPicker.active) {
                if (highlight) {
                    lit = BonusPicker.blink;
                } else if (highlightAlt) {
                    lit = BonusPicker.blinkAlt;
                } else {
                    lit = false;
                }
            }
        } else if (holdFlagG1 && mode == 2 && !blinkOn) {
            lit = true;
        }
        if (lit) {
            if (hitFlagE) {
                GameScreen.wideButton.setFrame(3);
            } else {
                GameScreen.wideButton.setFrame(2);
            }
        } else if (hitFlagE) {
            GameScreen.wideButton.setFrame(1);
        } else {
            GameScreen.wideButton.setFrame(0);
        }
        ((Layer) GameScreen.wideButton).setPosition(centerX - (((Layer) GameScreen.wideButton).getWidth() >> 1),
                centerY - (((Layer) GameScreen.wideButton).getHeight() >> 1));
        GameScreen.wideButton.paint(graphics);
        int firstLineShift;
        int secondLineShift;
        if (GameView.width >= 480 && GameView.height >= 800) {
            firstLineShift = 8;
            secondLineShift = 0;
        } else if (GameView.width >= 360 && GameView.height >= 640) {
            firstLineShift = 7;
            secondLineShift = 0;
        } else if (GameView.width >= 320 && GameView.height >= 480) {
            firstLineShift = 8;
            secondLineShift = 1;
        } else if (GameView.width >= 240 && GameView.height >= 320) {
            firstLineShift = 2;
            secondLineShift = 2;
        } else {
            firstLineShift = 3;
            secondLineShift = 1;
        }
        // the label is split at '+' into two lines
        String firstLine = GameScreen.collectText.substring(0, GameScreen.collectText.indexOf(43));
        String secondLine = GameScreen.collectText.substring(GameScreen.collectText.indexOf(43) + 1,
                GameScreen.collectText.length());
        if (lit) {
            GameScreen.font.drawChars(graphics, firstLine.toCharArray(), centerX,
                    centerY - GameScreen.font.getHeight() - textLift + pressOffset + firstLineShift, 17);
            GameScreen.font.drawChars(graphics, secondLine.toCharArray(), centerX,
                    centerY - textLift + pressOffset - secondLineShift, 17);
            return;
        }
        GameScreen.dimFont.drawChars(graphics, firstLine.toCharArray(), centerX,
                centerY - GameScreen.font.getHeight() - textLift + pressOffset + firstLineShift, 17);
        GameScreen.dimFont.drawChars(graphics, secondLine.toCharArray(), centerX,
                centerY - textLift + pressOffset - secondLineShift, 17);
    }

    /**
     * Draws bet minus in the upper middle slot and bet plus in the upper right slot, each lit in
     * mode 0 once revealed, on the off phase of blinkOn.
     */
    public static void drawBetButtons(Graphics graphics, boolean tutorial, boolean highlight, boolean highlightAlt) {
        int minusX = GameScreen.offsetX + autoBounds.centerX();
        int minusY = autoBounds.centerY();
        boolean minusLit = false;
        if (tutorial) {
            if (BonusPicker.active) {
                if (highlight) {
                    minusLit = BonusPicker.blink;
                } else if (highlightAlt) {
                    minusLit = BonusPicker.blinkAlt;
                } else {
                    minusLit = false;
                }
            }
        } else if (holdFlag2 && mode == 0 && !blinkOn) {
            minusLit = true;
        }
        if (minusLit) {
            if (hitFlagC) {
                GameScreen.minusButton.setFrame(3);
            } else {
                GameScreen.minusButton.setFrame(2);
            }
        } else if (hitFlagC) {
            GameScreen.minusButton.setFrame(1);
        } else {
            GameScreen.minusButton.setFrame(0);
        }
        ((Layer) GameScreen.minusButton).setPosition(minusX - (((Layer) GameScreen.minusButton).getWidth() >> 1),
                minusY - (((Layer) GameScreen.minusButton).getHeight() >> 1));
        GameScreen.minusButton.paint(graphics);
        int plusX = GameScreen.offsetX + minusBounds.centerX();
        int plusY = minusBounds.centerY();
        boolean plusLit = false;
        if (tutorial) {
            if (BonusPicker.active) {
                if (highlight) {
                    plusLit = BonusPicker.blink;
                } else if (highlightAlt) {
                    plusLit = BonusPicker.blinkAlt;
                } else {
                    plusLit = false;
                }
            }
        } else if (holdFlag3 && mode == 0 && !blinkOn) {
            plusLit = true;
        }
        if (plusLit) {
            if (hitFlagD) {
                GameScreen.plusButton.setFrame(3);
            } else {
                GameScreen.plusButton.setFrame(2);
            }
        } else if (hitFlagD) {
            GameScreen.plusButton.setFrame(1);
        } else {
            GameScreen.plusButton.setFrame(0);
        }
        ((Layer) GameScreen.plusButton).setPosition(plusX - (((Layer) GameScreen.plusButton).getWidth() >> 1),
                plusY - (((Layer) GameScreen.plusButton).getHeight() >> 1));
        GameScreen.plusButton.paint(graphics);
    }

    /**
     * Draws gamble high in the lower middle slot and gamble low in the lower right slot, each lit
     * in mode 2 once revealed, on the off phase of blinkOn.
     */
    public static void drawGambleButtons(Graphics graphics, boolean tutorial, boolean highlight,
            boolean highlightAlt) {
        int highX = GameScreen.offsetX + startBounds.centerX();
        int highY = startBounds.centerY();
        boolean highLit = false;
        if (tutorial) {
            if (BonusPicker.active) {
                if (highlight) {
                    highLit = BonusPicker.blink;
                } else if (highlightAlt) {
                    highLit = BonusPicker.blinkAlt;
                } else {
                    highLit = false;
                }
            }
        } else if (holdFlagG2 && mode == 2 && !blinkOn) {
            highLit = true;
        }
        if (highLit) {
            if (hitFlagF) {
                GameScreen.gambleHighButton.setFrame(3);
            } else {
                GameScreen.gambleHighButton.setFrame(2);
            }
        } else if (hitFlagF) {
            GameScreen.gambleHighButton.setFrame(1);
        } else {
            GameScreen.gambleHighButton.setFrame(0);
        }
        ((Layer) GameScreen.gambleHighButton).setPosition(
                highX - (((Layer) GameScreen.gambleHighButton).getWidth() >> 1),
                highY - (((Layer) GameScreen.gambleHighButton).getHeight() >> 1));
        GameScreen.gambleHighButton.paint(graphics);
        int lowX = GameScreen.offsetX + stopBounds.centerX();
        int lowY = stopBounds.centerY();
        boolean lowLit = false;
        if (tutorial) {
            if (BonusPicker.active) {
                if (highlight) {
                    lowLit = BonusPicker.blink;
                } else if (highlightAlt) {
                    lowLit = BonusPicker.blinkAlt;
                } else {
                    lowLit = false;
                }
            }
        } else if (holdFlagG3 && mode == 2 && !blinkOn) {
            lowLit = true;
        }
        if (lowLit) {
            if (hitFlagG) {
                GameScreen.gambleLowButton.setFrame(3);
            } else {
                GameScreen.gambleLowButton.setFrame(2);
            }
        } else if (hitFlagG) {
            GameScreen.gambleLowButton.setFrame(1);
        } else {
            GameScreen.gambleLowButton.setFrame(0);
        }
        ((Layer) GameScreen.gambleLowButton).setPosition(
                lowX - (((Layer) GameScreen.gambleLowButton).getWidth() >> 1),
                lowY - (((Layer) GameScreen.gambleLowButton).getHeight() >> 1));
        GameScreen.gambleLowButton.paint(graphics);
    }

    /**
     * The spin button lights on the on phase of blinkOn, opposite the other buttons, once revealed
     * in mode 0 or 2. In tutorial mode highlightAlt lights it steadily instead of blinking.
     */
    public static void drawSpinButton(Graphics graphics, boolean tutorial, boolean highlight, boolean highlightAlt) {
        int textLift = GameScreen.font.getHeight() >> 3;
        if (GameView.width >= 320 && GameView.height >= 480) {
            textLift++;
        }
        int centerX = GameScreen.offsetX + maxBetBounds.centerX();
        int centerY = maxBetBounds.centerY();
        int pressOffset = hitFlagA ? shakeOffset : 0;
        boolean lit = false;
        if (tutorial) {
            if (BonusPicker.active) {
                if (highlight) {
                    lit = BonusPicker.blink;
                } else if (highlightAlt) {
                    lit = true;
                } else {
                    lit = false;
                }
            }
        } else if (lineHeld && (mode == 0 || mode == 2) && blinkOn) {
            lit = true;
        }
        if (lit) {
            if (hitFlagA) {
                GameScreen.spinButton.setFrame(3);
            } else {
                GameScreen.spinButton.setFrame(2);
            }
        } else if (hitFlagA) {
            GameScreen.spinButton.setFrame(1);
        } else {
            GameScreen.spinButton.setFrame(0);
        }
        ((Layer) GameScreen.spinButton).setPosition(centerX - (((Layer) GameScreen.spinButton).getWidth() >> 1),
                centerY - (((Layer) GameScreen.spinButton).getHeight() >> 1));
        GameScreen.spinButton.paint(graphics);
        int textShift = 0;
        if (GameView.width >= 480 && GameView.height >= 800) {
            textShift = -2;
        } else if (GameView.width >= 360 && GameView.height >= 640) {
            textShift = -5;
        } else if (GameView.width >= 240 && GameView.height >= 320) {
            textShift = 1;
        } else if (GameView.width >= 176 && GameView.height >= 200) {
            textShift = -1;
        }
        int languageShift = 0;
        // For the "de" and "fr" settings the spin text moves right by part of a character width.
        if (Settings.language.compareTo("de") == 0 || Settings.language.compareTo("fr") == 0) {
            if (GameView.width >= 480 && GameView.height >= 800) {
                languageShift = GameScreen.font.getCharWidth() >> 2;
            } else {
                languageShift = GameScreen.font.getCharWidth() >> 1;
            }
        }
        if (lit) {
            GameScreen.font.drawChars(graphics, GameScreen.spinText.toCharArray(), centerX + languageShift,
                    centerY - (GameScreen.font.getHeight() >> 1) - textLift - textShift + pressOffset, 17);
            return;
        }
        GameScreen.dimFont.drawChars(graphics, GameScreen.spinText.toCharArray(), centerX + languageShift,
                centerY - (GameScreen.dimFont.getHeight() >> 1) - textLift - textShift + pressOffset, 17);
    }

    /**
     * Draws a label tab centred on x with its top at y; frame 1 is the lit tab.
     */
    private static void drawLabel(Graphics graphics, int x, int y, boolean lit) {
        if (lit) {
            GameScreen.labelTab.setFrame(1);
        } else {
            GameScreen.labelTab.setFrame(0);
        }
        ((Layer) GameScreen.labelTab).setPosition(x - (((Layer) GameScreen.labelTab).getWidth() >> 1), y);
        GameScreen.labelTab.paint(graphics);
    }

    /**
     * Kind 0 draws the wide win box, kind 1 the narrow box at index, and kind 2 the wide credit
     * box.
     */
    private static void drawValueBox(Graphics graphics, int kind, int index) {
        if (kind == 0) {
            graphics.drawImage(GameScreen.wideValueBoxImage, GameScreen.offsetX + betLabelBounds.x, betLabelBounds.y, 20);
            return;
        }
        if (kind == 1) {
            graphics.drawImage(GameScreen.valueBoxImage, GameScreen.offsetX + countBounds[index].x,
                    countBounds[index].y, 20);
            return;
        }
        if (kind == 2) {
            graphics.drawImage(GameScreen.wideValueBoxImage, GameScreen.offsetX + totalBounds.x, totalBounds.y, 20);
        }
    }

    /**
     * Routes a key press, with earlier states taking priority. During the stop pause or a banner,
     * select, action 5 or key 5 only shortens the wait to 100 ms; during the win blink it ends the
     * blink on the next toggle. Otherwise keys count only after the controls are revealed: actions
     * 1 to 4 or keys 2, 8, 4, 6 move focus, and select activates the focused control. Codes 50 to
     * 56 are the digit characters, as in MIDP's KEY_NUM constants.
     */
    public static void keyPressed(int keyCode) {
        if (alert) {
            // A wait already under 100 ms is left as it is.
            if ((KeyInput.isSelect(keyCode) || KeyInput.isAction(5) || KeyInput.isKey(53)) && alertTimer > 100) {
                alertTimer = 100;
            }
            return;
        }
        if (resultPending) {
            if (bonusShowing && (KeyInput.isSelect(keyCode) || KeyInput.isAction(5) || KeyInput.isKey(53))
                    && bonusFrameTimer > 100) {
                bonusFrameTimer = 100;
            }
            return;
        }
        if (mode == 2 && subMode == 1) {
            // Setting gambleTimer to 10 makes the next 250 ms toggle end the blink.
            if ((KeyInput.isSelect(keyCode) || KeyInput.isAction(5) || KeyInput.isKey(53)) && gambleTimer < 10) {
                gambleTimer = 10;
            }
            return;
        }
        // Nothing below runs until the reveal finishes and sets canPress.
        if (!canPress) {
            return;
        }
        if (KeyInput.isAction(1) || KeyInput.isKey(50)) {
            moveFocus(0);
        } else if (KeyInput.isAction(2) || KeyInput.isKey(56)) {
            moveFocus(1);
        } else if (KeyInput.isAction(3) || KeyInput.isKey(52)) {
            moveFocus(2);
        } else if (KeyInput.isAction(4) || KeyInput.isKey(54)) {
            moveFocus(3);
        } else if (KeyInput.isSelect(keyCode) || KeyInput.isAction(5) || KeyInput.isKey(53)) {
            switch (menuState) {
                case 0:
                    spin(true, true);
                    return;
                case 1:
                    cycleLines();
                    return;
                case 2:
                    decreaseBet();
                    return;
                case 3:
                    increaseBet();
                    return;
                case 4:
                    pressCollect();
                    return;
                case 5:
                    gambleHigh();
                    return;
                case 6:
                    gambleLow();
                    return;
                case 10:
                    GameScreen.openPaytable();
                    return;
                default:
                    // Focus ids outside the buttons: a hold id toggles that reel's hold in mode 0
                    // while holds are offered, and a line id shows that single payline in the
                    // allowed states.
                    if (!spinning) {
                        if (menuState >= Tables.holdFocusIds[0]
                                && menuState <= Tables.holdFocusIds[Tables.holdFocusIds.length - 1]) {
                            if (mode == 0) {
                                int reel = menuState - Tables.holdFocusIds[0];
                                if (!spinning && mode == 0 && linesEditable) {
                                    int held = 0;
                                    for (int i = 0; i < 3; i++) {
                                        if (heldReels[i]) {
                                            held++;
                                        }
                                    }
                                    // at most two reels can be held
                                    if (heldReels[reel]) {
                                        heldReels[reel] = false;
                                    } else if (held < 2) {
                                        heldReels[reel] = true;
                                    }
                                    // pendingPlay mirrors whether any reel is held, so
                                    // evaluateSpin knows the offer was used; the hint sweep
                                    // restarts.
                                    pendingPlay = false;
                                    for (int i = 0; i < 3; i++) {
                                        if (heldReels[i]) {
                                            pendingPlay = true;
                                            break;
                                        }
                                    }
                                    holdTimer = 200;
                                    focusIndex = -3;
                                    return;
                                }
                                return;
                            }
                            break;
                        }
                        if (menuState >= Tables.lineFocusIds[0]
                                && menuState <= Tables.lineFocusIds[Tables.lineFocusIds.length - 1]) {
                            boolean allowed = false;
                            // Line markers respond while betting, after reset, while a free spin
                            // waits and during the gamble result.
                            if (mode == 0 || mode == 2 && (subMode == 5 || subMode == -1 || subMode == 4)) {
                                allowed = true;
                            }
                            if (allowed) {
                                int index = menuState - Tables.lineFocusIds[0];
                                showLines(false, Tables.lineNumbers[index] - 1);
                                actionFlag = true;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Moves focus for directions 0 to 3 while no spin runs. In the bottom row, lines (1), bet
     * minus (2), bet plus (3) and spin (0) sit left to right: direction 3 steps right, 2 steps
     * left, and 0 goes to the hold button above when holds are offered, or else to the paytable
     * (10). The gamble row 4 to 6 moves the same way. GameScreen.focusChanged runs after every
     * such call, even when focus did not change.
     */
    private static void moveFocus(int direction) {
        if (!spinning) {
            switch (menuState) {
                case 0:
                    if (direction == 0) {
                        if (linesEditable) {
                            menuState = Tables.holdFocusIds[2];
                            break;
                        }
                        menuState = 10;
                        break;
                    }
                    // Direction 1 from a bottom-row button leaves the focus where it is.
                    if (direction != 1 && direction == 2) {
                        menuState = 3;
                    }
                    break;
                case 1:
                    if (direction == 0) {
                        if (linesEditable) {
                            menuState = Tables.holdFocusIds[0];
                            break;
                        }
                        menuState = 10;
                        break;
                    }
                    if (direction != 1 && direction != 2 && direction == 3) {
                        menuState = 2;
                    }
                    break;
                case 2:
                    if (direction == 0) {
                        if (linesEditable) {
                            menuState = Tables.holdFocusIds[1];
                            break;
                        }
                        menuState = 10;
                        break;
                    }
                    if (direction != 1) {
                        if (direction == 2) {
                            menuState = 1;
                            break;
                        }
                        if (direction == 3) {
                            menuState = 3;
                        }
                    }
                    break;
                case 3:
                    if (direction == 0) {
                        if (linesEditable) {
                            menuState = Tables.holdFocusIds[1];
                            break;
                        }
                        menuState = 10;
                        break;
                    }
                    if (direction != 1) {
                        if (direction == 2) {
                            menuState = 2;
                            break;
                        }
                        if (direction == 3) {
                            menuState = 0;
                        }
                    }
                    break;
                case 4:
                    if (direction != 0 && direction != 1 && direction != 2 && direction == 3) {
                        menuState = 5;
                    }
                    break;
                case 5:
                    if (direction != 0 && direction != 1) {
                        if (direction == 2) {
                            menuState = 4;
                            break;
                        }
                        if (direction == 3) {
                            menuState = 6;
                        }
                    }
                    break;
                case 6:
                    if (direction != 0 && direction != 1 && direction == 2) {
                        menuState = 5;
                    }
                    break;
                case 10:
                    if (direction != 0 && direction == 1) {
                        if (linesEditable) {
                            menuState = Tables.holdFocusIds[0];
                            break;
                        }
                        menuState = 1;
                    }
                    break;
                default:
                    if (menuState >= Tables.holdFocusIds[0]
                            && menuState <= Tables.holdFocusIds[Tables.holdFocusIds.length - 1]) {
                        if (menuState == Tables.holdFocusIds[0]) {
                            if (direction == 0) {
                                menuState = 10;
                                break;
                            }
                            if (direction == 1) {
                                menuState = 1;
                                break;
                            }
                            if (direction != 2 && direction == 3) {
                                menuState = Tables.holdFocusIds[1];
                            }
                            break;
                        }
                        if (menuState == Tables.holdFocusIds[1]) {
                            if (direction == 0) {
                                menuState = 10;
                                break;
                            }
                            if (direction == 1) {
                                menuState = 2;
                                break;
                            }
                            if (direction == 2) {
                                menuState = Tables.holdFocusIds[0];
                                break;
                            }
                            if (direction == 3) {
                                menuState = Tables.holdFocusIds[2];
                            }
                            break;
                        }
                        if (menuState == Tables.holdFocusIds[2]) {
                            if (direction == 0) {
                                menuState = 10;
                                break;
                            }
                            if (direction == 1) {
                                menuState = 0;
                                break;
                            }
                            if (direction == 2) {
                                menuState = Tables.holdFocusIds[1];
                            }
                        }
                    }
                    break;
            }
            GameScreen.focusChanged();
        }
    }
}
