/*
 * Runs one three-reel, nine-line slot machine screen: reel holds, free spins, a hand-off to
 * GameScreen.bonusBoard, a card gamble that doubles or clears the win, and an animated coin payout
 * into the credit box. initLayout has to run first, because it builds the hit rectangles, reel
 * coordinates and symbol weight tables that the other methods read. Control moves through phase (0
 * idle, 1 reels moving, 2 showing a result) and, inside phase 2, through subPhase. A press calls
 * spin, which lifts the reels; updateBounce then calls startDrop, updateDrop stops the reels left
 * to right, and updateLineDisplay calls evaluateSpin, which chooses the next state. The update
 * methods subtract an elapsed time from countdown timers, and paint draws everything from the same
 * public fields that GameScreen and its stageController also read and change.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameScreen;
import sk.minotra.gfx.ImageDrawer;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;

public final class SlotMachine {

	/**
	 * Top-left button at topRowY. pointerPressed only raises GameScreen.pressedFlag for it, and
	 * paint lights it only when the machine is idle and no overlay, dialog, menu, stage or bonus
	 * board is in the way.
	 */
	private Rect payButton;
	private Rect creditButton;
	public Rect gambleButton;
	/**
	 * Three hold buttons along bottomRowY, one under each reel. toggleHold flips the hold for the
	 * matching reel, and drawHoldButtons lights them.
	 */
	private Rect[] pickButtons = new Rect[3];
	/**
	 * Eighteen line-number cells: indexes 0 to 8 are the left column and 9 to 17 the right, each
	 * column stacked top to bottom. drawLines takes line endpoints from their centres, and tapping
	 * one selects a line through GameConstants.sequenceA.
	 */
	private Rect[] reelCells = new Rect[18];
	/**
	 * Leftmost value box. It shows shownWin, and collectWin launches the coins from its centre.
	 */
	private Rect winCountBox;
	/**
	 * The three middle value boxes. drawBoxValue shows lineCount, betPerLine and totalBet in them,
	 * in that order (box numbers 1 to 3).
	 */
	private Rect[] winCountBoxes = new Rect[3];
	/**
	 * Rightmost value box. It shows shownCredit, and it is where the coins end their path, so
	 * updateCoins tests for arrival against its centre.
	 */
	private Rect totalBox;
	/**
	 * Rectangle of the gamble card. drawGambleCard centres the card sprite in it, and initBall
	 * sizes the ball rise from its height.
	 */
	private Rect reelWindow;

	public Rect spinButton;
	public Rect maxBetButton;
	public Rect betUpButton;
	public Rect betDownButton;
	public Rect autoButton;
	public Rect leftStopButton;
	public Rect rightStopButton;

	/**
	 * winAmount and credit hold the real amounts. shownWin and shownCredit are the numbers on
	 * screen, which stepCounters moves toward the real ones by the steps that computeCountSteps
	 * works out.
	 */
	public int winAmount = 0;
	public int lineCount = 0;
	public int betPerLine = 0;
	public int totalBet = 0;
	public int credit = 0;
	public int shownWin = 0;
	public int shownCredit = 0;
	/**
	 * Current gamble card, set to 1 + RandomUtil.nextInt(16) by startGamble. gambleUpper wins on 9
	 * to 16 and gambleLower on 1 to 8. endRound(true) resets it to 0, which drawGambleCard uses as
	 * the face-down frame.
	 */
	public int pickIndex = 0;
	/**
	 * 0 is idle and ready for input, 1 is set by startDrop while the reels move and wait for
	 * scoring, and 2 is a result state chosen by subPhase.
	 */
	public int phase = 0;
	/**
	 * Only meaningful in phase 2: 0 hold offer, 1 win blink, 2 win show, 3 waiting for a gamble or
	 * collect, 4 gamble result, 5 waiting for a free spin. In updateCoins and pointerPressed, 6
	 * and -1 are also tested, and returnToIdle stores -1.
	 */
	public int subPhase = 0;
	public int spareA = 0;
	/**
	 * Press-and-hold repeat state for the two bet buttons. Each timer counts calls of
	 * updateBetRepeat, not elapsed time, and each count selects the step size.
	 */
	private int downRepeatTimer = 0;
	private int upRepeatTimer = 0;
	private int downRepeatCount = 0;
	private int upRepeatCount = 0;

	private int panelWidth = 0;
	private int panelHeight = 0;
	private int panelCenterX = 0;
	private int panelCenterY = 0;
	private int leftButtonX = 0;
	private int rightButtonX = 0;
	private int rightBoxX = 0;
	private int[] boxCenterXs;
	private int gambleCenterX = 0;
	private int stopButtonX = 0;
	private int arrowX = 0;
	private int[] arrowYs;
	private int maxBetX = 0;
	private int betUpX = 0;
	private int betDownX = 0;
	private int spinX = 0;
	private int autoX = 0;
	private int topRowY = 0;
	private int bottomRowY = 0;
	private int textRowY = 0;
	private int reelCenterY = 0;
	private int gambleCenterY = 0;
	private int upperStopY = 0;
	private int lowerStopY = 0;
	private int maxBetY = 0;
	private int betButtonY = 0;
	private int spinY = 0;
	private int autoY = 0;
	private int gambleWidth = 0;
	private int gambleHeight = 0;
	public int baseY = 0;
	private int screenX = 0;
	private int screenY = 0;

	/**
	 * Reel column centres and row centres. rowYs[0] is one row below the middle (lowest on
	 * screen), rowYs[1] is the middle, rowYs[2] is one row above it, and rowYs[3] is two rows
	 * above, where the next symbol scrolls in from.
	 */
	private int[] reelXs;
	private int[] rowYs;
	private int reelTop = 0;
	private int reelHeight = 0;
	/**
	 * Per-reel rings of ten symbol ids, with -1 for an empty slot. Slot reelOffsets[reel] is the
	 * bottom visible row, and the next two slots are the middle and top rows.
	 */
	public int[] reelSymbolsA;
	public int[] reelSymbolsB;
	public int[] reelSymbolsC;
	public int[] reelOffsets;
	/**
	 * Downward pixel scroll of each reel, from 0 up to rowHeight. refillReel takes a row off it
	 * once it reaches rowHeight.
	 */
	public int[] reelScrollY;
	private int rowHeight = 0;
	private int scrollStep = 0;
	/**
	 * Countdown for the free-running part of a drop. While it is positive, every moving reel
	 * scrolls; once it runs out, reels stop one at a time.
	 */
	public int dropTimer;
	private int scratchIndex = 0;
	private int lineWidth = 0;
	public int spinCounter = 0;
	/**
	 * Number of updateDrop calls to wait after one reel stops before the next one may stop.
	 */
	public int dropCooldown = 0;
	/**
	 * Vertical bounce offset per reel, added when the reel is drawn. It is negative for the lift
	 * before a drop, set by spin, and positive for the settle after a stop, set by updateDrop.
	 * holdFrames is how many updateBounce calls the offset lasts.
	 */
	public int[] holdOffsets = new int[3];
	public int[] holdFrames = new int[3];
	/**
	 * Multiplier paid by each scored line, written by evaluateSpin and cleared by spin.
	 */
	public int[] lineWinAmounts = new int[9];
	/**
	 * bonusCount counts visible cells whose mapped kind is 0, and scatterCount those whose kind is
	 * 2. Each of these reaching 2 triggers free spins or the bonus board respectively.
	 */
	public int bonusCount = 0;
	public int scatterCount = 0;
	private int blinkTimer = 0;
	public int blinkFrame = 0;
	/**
	 * Time the win show stays up before the gamble starts; a tap cuts it to 50.
	 */
	public int payoutTimer = 0;
	private int bonusTimer = 0;
	// cumulative symbol weights used when refilling a reel
	private int[] symbolWeights;
	/**
	 * Sum of all GameConstants.durations. refillReel draws a roll below this and looks it up in
	 * the cumulative symbolWeights table.
	 */
	private int totalWeight = 0;
	int winTimer = 0;
	private int blinkToggleTimer = 0;
	private int holdFlashTimer = 0;
	private int holdFlashCount = 0;
	/**
	 * Number of free spins left. evaluateSpin adds 3 or 5 to it, capped at 99, and updateBonusSpin
	 * spends one per free spin.
	 */
	public int winCredit = 0;
	public boolean[] cellLit = new boolean[3];
	private int gambleDelay = 0;
	public int maxWinLevel = 0;
	public int[] lineTimers = new int[9];
	public int creditStep = 0;
	public int winStep = 0;
	private int[] flashTimers = new int[5];
	int messageTimer = 0;
	private int pulseTimer = 0;
	private int freeSpinPulseTimer = 0;
	private int speedShift = 0;
	private int velocityX = 0;
	private int velocityY = 0;
	/**
	 * Three coin sprites for the payout animation. coinTarget is a moving waypoint each coin
	 * chases, and a negative coinFrame is a start delay counted up one call at a time.
	 */
	public int[] coinX = new int[3];
	public int[] coinY = new int[3];
	public int[] coinTargetX = new int[3];
	public int[] coinTargetY = new int[3];
	public int[] coinFrame = new int[3];
	/**
	 * Win amount carried by the coins. It is added to credit once coin 0 reaches the credit box.
	 */
	public int pendingCoins = 0;
	/**
	 * Largest line multiplier of the last spin. gamble wins double it, and startWinShow turns it
	 * into maxWinLevel.
	 */
	public int topPayout = 0;
	public int dropDelay = 0;
	private int labelShift = 0;
	private int upperLineShift = 0;
	private int lowerLineShift = 0;
	private int ballHeight = 0;
	private int ballStep = 0;
	private int ballOffset = 0;
	/**
	 * Staggered enable flags set one after another by updateIntro. lineWonA enables spin, winFlagB
	 * the lines button, winFlagC the betUpButton rectangle (which calls betDown) and winFlagA the
	 * betDownButton rectangle (which calls betUp). The draw methods light a button from the same
	 * flag that its action requires.
	 */
	public boolean lineWonA = false;
	public boolean winFlagB = false;
	public boolean winFlagC = false;
	public boolean winFlagA = false;
	/**
	 * True while the player may hold reels. evaluateSpin sets it on the first losing spin after a
	 * win, and it is cleared once a win or a bonus occurs.
	 */
	public boolean holdAvailable = false;
	/**
	 * Gamble-phase counterparts: payFlagE lights the collect button, payFlagF the upper gamble
	 * button and payFlagG the lower one.
	 */
	public boolean payFlagE = false;
	public boolean payFlagF = false;
	public boolean payFlagG = false;
	public boolean[] holdEnabled = new boolean[3];
	/**
	 * True from startDrop until every reel has stopped. Most input methods refuse to act while it
	 * is set.
	 */
	public boolean dropping = false;
	public boolean betUpHeld = false;
	public boolean betDownHeld = false;
	/**
	 * Set when the reels have stopped and dropDelay is counting toward evaluateSpin. Both spin and
	 * pointerPressed treat this pause specially.
	 */
	public boolean lineDisplay = false;
	/**
	 * Set after a win, a bonus or a held reel. A losing spin then returns straight to idle,
	 * without offering holds again.
	 */
	public boolean heldLastSpin = false;
	/**
	 * Records that the hold offer has already been made since the last win, so evaluateSpin offers
	 * it at most once per losing streak.
	 */
	public boolean gambleUsed = false;
	/**
	 * Reels still moving in the current drop. Held reels are never set active.
	 */
	public boolean[] columnActive = new boolean[3];
	public boolean[] symbolHits = new boolean[9];
	public boolean[] bonusHits = new boolean[9];
	public boolean[] lineFlags = new boolean[9];
	/**
	 * Visible cells to flash during the win blink, indexed row * 3 + reel, with row 0 at the
	 * bottom.
	 */
	public boolean[] highlightCells = new boolean[9];
	/**
	 * Despite the name, this gates highlight drawing. drawReels shows highlighted cells only while
	 * it is true, and updateWinBlink toggles it to make the winning cells and lines flash.
	 */
	public boolean reelsSpinning = true;
	/**
	 * While true, buttons whose enable flag is already set are lit steadily and updateFlashes does
	 * nothing. updateIntro clears it after the last button comes on.
	 */
	public boolean introActive = false;
	public boolean blinkState = true;
	public boolean holdBlink = true;
	public boolean spinPressed = false;
	public boolean linesPressed = false;
	public boolean leftPressed = false;
	public boolean rightPressed = false;
	public boolean pressedE = false;
	public boolean pressedF = false;
	public boolean pressedG = false;
	public boolean pressedD = false;
	public boolean bonusMode = false;
	public boolean bonusPhase = false;
	public boolean bonusStarted = false;
	public boolean jackpotActive = false;
	public boolean gambleActive = false;
	public boolean gambleReady = false;
	public boolean[] lineOn = new boolean[9];
	/**
	 * Cell flags per line number, set by selectLines. drawLines lights a cell for them, and
	 * updateLineTimers never times out a line whose flag is set.
	 */
	public boolean[] cellDone = new boolean[18];
	private boolean[] flashFlags = new boolean[5];
	boolean messageFlag = false;
	public boolean pulseActive = false;
	private boolean freeSpinPulse = false;
	public boolean spinFlagP = false;
	public boolean movingCoins = false;
	private boolean pickRevealed = false;
	public boolean[] markedCells = new boolean[9];
	public boolean firstFlag = true;

	private boolean initialized = false;

	/**
	 * Hold-hint sweep. Every 100 units autoIndex moves from -3 toward 2, and drawHoldButtons
	 * lights the button it names; the negative values give a pause of three steps between sweeps.
	 */
	private int resultTimer = 100;
	private int autoIndex = -3;

	/**
	 * holdShift is scratch for drawReels. holdCooldown counts updateBounce calls after the last
	 * settle bounce before the spin sound is restarted.
	 */
	private int holdShift = 0;
	private int holdCooldown = 0;

	/**
	 * Ring indexes of every slot of each reel, filled by refillReel so it can count existing
	 * symbols across all 30 slots.
	 */
	private int[] histA = new int[10];
	private int[] histB = new int[10];
	private int[] histC = new int[10];

	/**
	 * accumulator adds elapsed time while a held bet button keeps changing the bet, so boxes 2 and
	 * 3 flash in alternating 125-unit halves. toneFlag is set by updateDrop when all reels stop
	 * and consumed by updateBounce.
	 */
	private int accumulator = 0;
	private boolean toneFlag = false;

	/**
	 * Rectangle scratch for drawBoxFrame, rebuilt each draw with the screen offset added to x.
	 */
	private Rect cachedRect = null;

	/**
	 * Finishes a spin or a gamble. It always clears every hold, stops highlight flashing and
	 * re-clamps the bet. With full true it also closes the gamble, resets pickIndex to 0 and
	 * returns to idle; startDrop passes false so a new drop does not jump back to phase 0.
	 */
	public final void endRound(boolean full) {
		// Asks the VM to collect garbage here, between rounds, before the next animation begins.
		System.gc();

		for (int reel = 0; reel < 3; ++reel) {
			if (this.holdEnabled[reel]) {
				this.holdEnabled[reel] = false;
			}
		}

		this.reelsSpinning = false;
		if (full) {
			this.gambleActive = false;
			this.gambleReady = false;
		}

		if (full) {
			this.pickIndex = 0;
		}

		if (full) {
			this.returnToIdle();
		}

		// Runs last, so the bet is re-fitted to the credit that remains after the round.
		this.clampBet();
	}

	/**
	 * Runs once, guarded by initialized: later calls return at once. It derives every position
	 * from GameView.screenWidth and screenHeight, the GameScreen margins and the image sizes.
	 * Screens are sorted into tiers by width-and-height pairs (480x800, 360x640, 320x480,
	 * 240x320), and many values get small per-tier pixel nudges. It also builds the cumulative
	 * weight tables used by refillReel, for normal play and for GameScreen.stageController.
	 */
	public final void initLayout() {
		if (!this.initialized) {
			this.initialized = true;

			for (int n = 0; n < 5; ++n) {
				this.flashTimers[n] = 0;
				this.flashFlags[n] = false;
			}

			this.messageTimer = 0;
			this.messageFlag = false;
			this.pulseTimer = 0;
			this.pulseActive = false;
			this.freeSpinPulseTimer = 0;
			this.freeSpinPulse = false;
			this.baseY = GameScreen.screenTop;
			// The chained tests are true only when the screen fails to reach every listed pair,
			// that is below the 240x320 tier. The same pattern recurs below, cut short to drop the
			// lower tiers.
			if ((GameView.screenWidth < 480 || GameView.screenHeight < 800)
					&& (GameView.screenWidth < 360 || GameView.screenHeight < 640)
					&& (GameView.screenWidth < 320 || GameView.screenHeight < 480)
					&& (GameView.screenWidth < 240 || GameView.screenHeight < 320)) {
				this.baseY += 3;
			}

			// screenX and screenY are the top-left corner of the main panel, which is centred
			// horizontally and centred vertically on baseY.
			this.screenX = (GameView.screenWidth >> 1)
					- (GameScreen.mainPanel.getWidth() >> 1);
			this.screenY = this.baseY - (GameScreen.mainPanel.getHeight() >> 1);

			// topRowY lies halfway between GameScreen.topMarginY and the panel top. bottomRowY
			// lies halfway between the panel bottom and bottomMarginY, then is lifted by a
			// sixteenth of the pick image height.
			this.topRowY = GameScreen.topMarginY
					+ (this.screenY - GameScreen.topMarginY >> 1);

			this.bottomRowY = this.baseY
					+ (GameScreen.mainPanel.getHeight() >> 1)
					+ (GameScreen.bottomMarginY - (this.baseY + (GameScreen.mainPanel
							.getHeight() >> 1)) >> 1);

			this.bottomRowY -= GameScreen.pickImage.getHeight() >> 4;

			// By default padding is 3/16 of the card sprite height: 64 pixels give 8 + 4 = 12.
			// Tiers below 320x480 use 1/8, except that screens below 240x320 with a height of 260
			// or more keep about 3/16.
			int padding = (GameScreen.centerSprite.getHeight() >> 3)
					+ (GameScreen.centerSprite.getHeight() >> 4);
			if ((GameView.screenWidth < 480 || GameView.screenHeight < 800)
					&& (GameView.screenWidth < 360 || GameView.screenHeight < 640)
					&& (GameView.screenWidth < 320 || GameView.screenHeight < 480)) {
				if (GameView.screenWidth >= 240 && GameView.screenHeight >= 320) {
					padding = GameScreen.centerSprite.getHeight() >> 3;
				} else {
					padding = GameScreen.centerSprite.getHeight() >> 3;
					if (GameView.screenHeight >= 287) {
						padding = (GameScreen.centerSprite.getHeight() >> 2)
								- (GameScreen.centerSprite.getHeight() >> 4);
					} else if (GameView.screenHeight >= 260) {
						padding = (GameScreen.centerSprite.getHeight() >> 3)
								+ (GameScreen.centerSprite.getHeight() >> 4);
					}
				}
			}

			// The card box is the card sprite plus padding on each axis. gambleAreaHeight adds one
			// more padding for the strip holding the card and the buttons beside it.
			this.gambleWidth = GameScreen.centerSprite.getWidth() + padding;
			this.gambleHeight = GameScreen.centerSprite.getHeight() + padding;

			int fontHeight = GameScreen.font.getHeight();
			int boxHeight = GameScreen.windowFrame.getHeight();
			int gambleAreaHeight = this.gambleHeight + padding;
			// Splits the spare height below bottomMarginY into six equal gaps, with a minimum of
			// 1. For example, contentHeight 200 with font 12, box 30 and gamble area 100 gives
			// (200 - 142) / 6 = 9.
			int gap = (GameScreen.contentHeight - (fontHeight + boxHeight + gambleAreaHeight)) / 6;
			if (gap < 1) {
				gap = 1;
			}

			// On tiers below 360x640 the gap is widened or replaced with fixed pixel values picked
			// by screen height. 360x480 gets a quarter more, and the 240x320 tier uses the table
			// of fixed gaps.
			if ((GameView.screenWidth < 480 || GameView.screenHeight < 800)
					&& (GameView.screenWidth < 360 || GameView.screenHeight < 640)) {
				if (GameView.screenWidth >= 320 && GameView.screenHeight >= 480) {
					if (GameView.screenWidth == 360
							&& GameView.screenHeight == 480) {
						gap += gap >> 2;
					}
				} else if (GameView.screenWidth >= 240
						&& GameView.screenHeight >= 320) {
					gap = 2;
					if (GameView.screenHeight >= 432) {
						gap = 12;
					} else if (GameView.screenHeight >= 416) {
						gap = 10;
					} else if (GameView.screenHeight >= 400) {
						gap = 6;
					} else if (GameView.screenHeight >= 360) {
						gap = 6;
					} else if (GameView.screenHeight >= 348) {
						gap = 8;
					}
				} else if (GameView.screenHeight >= 260) {
					gap += gap >> 1;
				} else if (GameView.screenHeight == 240) {
					gap += gap >> 1;
				}
			}

			// Text labels sit one gap below bottomMarginY. The value boxes sit a gap below the
			// labels, and the gamble strip a gap below the boxes.
			this.textRowY = GameScreen.bottomMarginY + gap + (fontHeight >> 1);
			if (GameView.screenWidth < 480 || GameView.screenHeight < 800) {
				if (GameView.screenWidth >= 360 && GameView.screenHeight >= 640) {
					this.textRowY += gap;
				} else if (GameView.screenWidth >= 320 && GameView.screenHeight >= 480) {
					this.textRowY += gap >> 1;
				} else if ((GameView.screenWidth < 240 || GameView.screenHeight < 320)
						&& GameView.screenHeight == 224) {
					this.textRowY += gap;
				}
			}

			this.reelCenterY = this.textRowY + (fontHeight >> 1) + gap
					+ (boxHeight >> 1);

			// If the gap is larger than half a box, the labels move down by the difference so they
			// stay close to the boxes. This is done after reelCenterY has been taken, so the boxes
			// themselves do not move.
			int halfBox = boxHeight >> 1;
			if (gap > halfBox) {
				this.textRowY += gap - halfBox;
			}

			int gambleY = this.reelCenterY + (boxHeight >> 1) + gap + (gambleAreaHeight >> 1);
			int halfGamble = gambleAreaHeight >> 1;
			this.reelCenterY -= fontHeight >> 2;
			this.gambleCenterY = gambleY;
			// The two stop buttons sit at the top and bottom of the gamble strip, each inset by
			// half its own height. Per tier they are pulled inward by a sixteenth of their height.
			this.upperStopY = this.gambleCenterY - halfGamble
					+ (GameScreen.stopSprite.getHeight() >> 1);
			this.lowerStopY = this.gambleCenterY + halfGamble
					- (GameScreen.stopSprite.getHeight() >> 1);
			if (GameView.screenWidth < 480 || GameView.screenHeight < 800) {
				if (GameView.screenWidth >= 360 && GameView.screenHeight >= 640) {
					this.upperStopY += GameScreen.stopSprite.getHeight() >> 4;
					this.lowerStopY -= GameScreen.stopSprite.getHeight() >> 4;
				} else if (GameView.screenWidth >= 320 && GameView.screenHeight >= 480) {
					this.upperStopY += GameScreen.stopSprite.getHeight() >> 4;
				} else if (GameView.screenWidth < 240 || GameView.screenHeight < 320) {
					this.upperStopY += GameScreen.stopSprite.getHeight() >> 4;
					this.lowerStopY -= GameScreen.stopSprite.getHeight() >> 4;
					if (GameView.screenHeight >= 300) {
						++this.upperStopY;
						--this.lowerStopY;
					}
				}
			}

			// The lines and collect buttons align to the top of the strip, the bet and spin
			// buttons to its bottom, each inset by half its own image height.
			this.maxBetY = this.gambleCenterY - halfGamble
					+ (GameScreen.maxBetImage.getHeight() >> 1);
			this.betButtonY = this.gambleCenterY + halfGamble
					- (GameScreen.betSprite.getHeight() >> 1);
			this.spinY = this.gambleCenterY + halfGamble
					- (GameScreen.spinImage.getHeight() >> 1);
			this.autoY = this.gambleCenterY - halfGamble
					+ (GameScreen.creditImage.getHeight() >> 1);
			if (GameView.screenWidth >= 480 && GameView.screenHeight >= 800) {
				++this.spinY;
			} else if (GameView.screenWidth >= 360
					&& GameView.screenHeight >= 640) {
				++this.spinY;
			} else if (GameView.screenWidth >= 320
					&& GameView.screenHeight >= 480) {
				++this.spinY;
			} else if (GameView.screenWidth >= 240
					&& GameView.screenHeight >= 320) {
				++this.spinY;
				if (GameView.screenHeight >= 400) {
					this.spinY += 2;
				} else if (GameView.screenWidth == 480
						&& GameView.screenHeight == 360) {
					++this.spinY;
				} else if (GameView.screenWidth == 240
						&& GameView.screenHeight == 348) {
					++this.spinY;
				}
			} else {
				--this.betButtonY;
			}

			// margin is an eighth of the gamble button width. leftEdge and rightEdge are the panel
			// edges moved inward by it.
			int margin = GameScreen.gambleButtonImage.getWidth() >> 3;
			int leftEdge = this.screenX + margin;
			int rightEdge = this.screenX + GameScreen.mainPanel.getWidth() - margin;
			this.leftButtonX = leftEdge + (GameScreen.buttonImage.getWidth() >> 1);
			this.rightButtonX = rightEdge - (GameScreen.buttonImage.getWidth() >> 1);

			if ((GameView.screenWidth < 480 || GameView.screenHeight < 800)
					&& (GameView.screenWidth < 360 || GameView.screenHeight < 640)
					&& (GameView.screenWidth < 320 || GameView.screenHeight < 480)
					&& (GameView.screenWidth < 240 || GameView.screenHeight < 320)) {
				this.leftButtonX -= 4;
				this.rightButtonX += 4;
			}

			// spacing is half of the panel width left after two buttons and the gamble button.
			// rightButtonX is computed again from leftEdge here, replacing the value from
			// rightEdge above, so the +4 nudge for small screens only remains on leftButtonX.
			int buttonsWidth = (GameScreen.buttonImage.getWidth() << 1)
					+ GameScreen.gambleButtonImage.getWidth();
			int spacing = GameScreen.mainPanel.getWidth() - buttonsWidth >> 1;
			this.rightButtonX = leftEdge + GameScreen.buttonImage.getWidth()
					+ spacing + (GameScreen.buttonImage.getWidth() >> 1);

			this.rightBoxX = rightEdge - (GameScreen.gambleButtonImage.getWidth() >> 1);

			// Keeps at least two margins between the pay and credit buttons by moving the pay
			// button left when they would come closer.
			if (this.leftButtonX + (GameScreen.buttonImage.getWidth() >> 1) > this.rightButtonX
					- (GameScreen.buttonImage.getWidth() >> 1) - (margin << 1)) {
				this.leftButtonX = this.rightButtonX
						- GameScreen.buttonImage.getWidth() - (margin << 1);
			}

			// Keeps the gamble button at least two margins right of the credit button.
			if (this.rightBoxX - (GameScreen.gambleButtonImage.getWidth() >> 1) < this.rightButtonX
					+ (GameScreen.buttonImage.getWidth() >> 1) + (margin << 1)) {
				this.rightBoxX = this.rightButtonX
						+ (GameScreen.buttonImage.getWidth() >> 1)
						+ (GameScreen.gambleButtonImage.getWidth() >> 1)
						+ (margin << 1);
			}

			if (GameView.screenWidth >= 360 && GameView.screenHeight >= 640) {
				this.rightBoxX += spacing >> 1;
			}

			// Five value boxes across the content width: two side boxes as wide as the spin image
			// and three middle boxes as wide as the stop sprite, with equal gaps. With
			// contentWidth 240, sideMargin 10, side 40 and middle 30, rowWidth is 170, boxGap is
			// (240 - 20 - 170) / 6 = 8, and on a 240-wide screen rowLeft is 120 - 101 = 19. That
			// gives centres 39, 82, 120, 158 and 201.
			int sideMargin = GameScreen.gambleButtonImage.getWidth() >> 2;
			int sideWidth = GameScreen.spinImage.getWidth();
			int middleWidth = GameScreen.stopSprite.getWidth();
			int rowWidth = (sideWidth << 1) + middleWidth * 3;
			int boxGap = (GameScreen.contentWidth - (sideMargin << 1) - rowWidth) / 6;
			int rowLeft = (GameView.screenWidth >> 1)
					- (rowWidth + (boxGap << 2) >> 1);
			this.boxCenterXs = new int[5];
			this.boxCenterXs[0] = rowLeft + (sideWidth >> 1);
			this.boxCenterXs[1] = this.boxCenterXs[0] + (sideWidth >> 1) + boxGap
					+ (middleWidth >> 1);
			this.boxCenterXs[2] = this.boxCenterXs[1] + boxGap + middleWidth;
			this.boxCenterXs[3] = this.boxCenterXs[2] + boxGap + middleWidth;
			this.boxCenterXs[4] = this.boxCenterXs[3] + (middleWidth >> 1) + boxGap
					+ (sideWidth >> 1);

			// Widens the box rectangles after the centres are fixed, so the centres do not move;
			// below 240x320 the two side boxes also move outward by 2.
			if (GameView.screenWidth >= 480 && GameView.screenHeight >= 800) {
				middleWidth += 2;
			} else if (GameView.screenWidth >= 360 && GameView.screenHeight >= 640) {
				middleWidth += 2;
			} else if (GameView.screenWidth >= 320 && GameView.screenHeight >= 480) {
				middleWidth += 2;
			} else if (GameView.screenWidth < 240 || GameView.screenHeight < 320) {
				this.boxCenterXs[0] -= 2;
				this.boxCenterXs[4] += 2;
				sideWidth += 2;
				middleWidth += 4;
			}

			// The gamble panel runs from rowLeft to the right edge of box 1, under the win box and
			// the first middle box, at the height of the gamble strip.
			this.panelWidth = this.boxCenterXs[1] + (middleWidth >> 1) - rowLeft;
			this.panelHeight = gambleAreaHeight;
			this.panelCenterX = rowLeft + (this.panelWidth >> 1);
			this.panelCenterY = gambleY;
			if ((GameView.screenWidth < 480 || GameView.screenHeight < 800)
					&& (GameView.screenWidth < 360 || GameView.screenHeight < 640)
					&& (GameView.screenWidth < 320 || GameView.screenHeight < 480)
					&& (GameView.screenWidth < 240 || GameView.screenHeight < 320)) {
				this.panelWidth -= 2;
			}

			// The card sits at the left of the panel and the stop buttons at its right edge, with
			// the arrows just left of the stop buttons at the same two heights.
			this.gambleCenterX = rowLeft + (this.gambleWidth + padding >> 1);
			this.stopButtonX = rowLeft + this.panelWidth
					- (GameScreen.stopSprite.getWidth() >> 1);
			this.arrowX = this.stopButtonX - (GameScreen.stopSprite.getWidth() >> 1)
					- (GameScreen.arrowImage.getWidth() >> 1);
			this.arrowYs = new int[]{this.upperStopY, this.lowerStopY};

			// The lines button is centred between boxes 2 and 3, the bet buttons sit under boxes 2
			// and 3, and the spin and collect buttons share box 4's column.
			this.maxBetX = this.boxCenterXs[2] + (this.boxCenterXs[3] - this.boxCenterXs[2] >> 1);
			this.betUpX = this.boxCenterXs[2];
			this.betDownX = this.boxCenterXs[3];
			this.spinX = this.boxCenterXs[4];
			this.autoX = this.boxCenterXs[4];

			// Buttons in the top row are centred vertically on topRowY. The gamble button's bottom
			// edge is lined up with theirs.
			this.payButton = new Rect(this.leftButtonX
					- (GameScreen.buttonImage.getWidth() >> 1), this.topRowY
					- (GameScreen.buttonImage.getHeight() >> 1),
					GameScreen.buttonImage.getWidth(),
					GameScreen.buttonImage.getHeight());

			this.creditButton = new Rect(this.rightButtonX
					- (GameScreen.buttonImage.getWidth() >> 1), this.topRowY
					- (GameScreen.buttonImage.getHeight() >> 1),
					GameScreen.buttonImage.getWidth(),
					GameScreen.buttonImage.getHeight());

			this.gambleButton = new Rect(
					this.rightBoxX - (GameScreen.gambleButtonImage.getWidth() >> 1),
					this.topRowY
							+ (GameScreen.buttonImage.getHeight() >> 1)
							- GameScreen.gambleButtonImage.getHeight(),
					GameScreen.gambleButtonImage.getWidth(),
					GameScreen.gambleButtonImage.getHeight());

			// Pixel corrections by tier. The 240x320 tier moves the gamble button down 1, and
			// smaller screens shift the whole gamble strip left by 1 to 3 pixels, more when the
			// height is 220 or less.
			if ((GameView.screenWidth < 480 || GameView.screenHeight < 800)
					&& (GameView.screenWidth < 360 || GameView.screenHeight < 640)
					&& (GameView.screenWidth < 320 || GameView.screenHeight < 480)) {
				if (GameView.screenWidth >= 240 && GameView.screenHeight >= 320) {
					++this.gambleButton.y;
				} else {
					this.arrowX -= 2;
					--this.stopButtonX;
					if (GameView.screenHeight <= 220) {
						this.panelCenterX -= 2;
						this.gambleCenterX -= 2;
						this.stopButtonX -= 2;
						this.arrowX -= 2;
						this.maxBetX -= 2;
						this.betUpX -= 2;
						this.betDownX -= 2;
						this.spinX -= 3;
						this.autoX -= 3;
					} else {
						--this.panelCenterX;
						--this.gambleCenterX;
						--this.stopButtonX;
						--this.arrowX;
						--this.maxBetX;
						--this.betUpX;
						--this.betDownX;
						--this.spinX;
						--this.autoX;
					}
				}
			}

			// Each value box is centred on its column and on reelCenterY, using the side width for
			// boxes 0 and 4 and the middle width for 1 to 3.
			this.winCountBox = new Rect(this.boxCenterXs[0] - (sideWidth >> 1),
					this.reelCenterY - (boxHeight >> 1), sideWidth, boxHeight);

			for (int box = 0; box < 3; ++box) {
				this.winCountBoxes[box] = new Rect(this.boxCenterXs[box + 1]
						- (middleWidth >> 1), this.reelCenterY - (boxHeight >> 1),
						middleWidth, boxHeight);
			}

			this.totalBox = new Rect(this.boxCenterXs[4] - (sideWidth >> 1),
					this.reelCenterY - (boxHeight >> 1), sideWidth, boxHeight);

			this.reelWindow = new Rect(this.gambleCenterX - (this.gambleWidth >> 1),
					this.gambleCenterY - (this.gambleHeight >> 1), this.gambleWidth,
					this.gambleHeight);

			this.spinButton = new Rect(this.spinX
					- (GameScreen.spinImage.getWidth() >> 1), this.spinY
					- (GameScreen.spinImage.getHeight() >> 1),
					GameScreen.spinImage.getWidth(),
					GameScreen.spinImage.getHeight());

			this.maxBetButton = new Rect(this.maxBetX
					- (GameScreen.maxBetImage.getWidth() >> 1), this.maxBetY
					- (GameScreen.maxBetImage.getHeight() >> 1),
					GameScreen.maxBetImage.getWidth(),
					GameScreen.maxBetImage.getHeight());

			this.betUpButton = new Rect(this.betUpX
					- (GameScreen.betSprite.getWidth() >> 1), this.betButtonY
					- (GameScreen.betSprite.getHeight() >> 1),
					GameScreen.betSprite.getWidth(),
					GameScreen.betSprite.getHeight());

			this.betDownButton = new Rect(this.betDownX
					- (GameScreen.betSprite.getWidth() >> 1), this.betButtonY
					- (GameScreen.betSprite.getHeight() >> 1),
					GameScreen.betSprite.getWidth(),
					GameScreen.betSprite.getHeight());

			this.autoButton = new Rect(this.autoX
					- (GameScreen.creditImage.getWidth() >> 1), this.autoY
					- (GameScreen.creditImage.getHeight() >> 1),
					GameScreen.creditImage.getWidth(),
					GameScreen.creditImage.getHeight());

			this.leftStopButton = new Rect(this.stopButtonX
					- (GameScreen.stopSprite.getWidth() >> 1), this.upperStopY
					- (GameScreen.stopSprite.getHeight() >> 1),
					GameScreen.stopSprite.getWidth(),
					GameScreen.stopSprite.getHeight());

			this.rightStopButton = new Rect(this.stopButtonX
					- (GameScreen.stopSprite.getWidth() >> 1), this.lowerStopY
					- (GameScreen.stopSprite.getHeight() >> 1),
					GameScreen.stopSprite.getWidth(),
					GameScreen.stopSprite.getHeight());

			// The three pick buttons are spread evenly around the screen centre. For a panel 192
			// wide, pickMargin is 3 + 1 = 4 and pickSpacing is (192 - 8) / 3 + 4 = 65.
			int panelImageWidth = GameScreen.mainPanel.getWidth();
			int pickMargin = (panelImageWidth >> 6) + (panelImageWidth >> 7);
			int pickSpacing = (panelImageWidth - (pickMargin << 1)) / 3 + pickMargin;
			int centerX = GameView.screenWidth >> 1;
			int[] pickXs = {centerX - pickSpacing, centerX, centerX + pickSpacing};

			for (int pick = 0; pick < 3; ++pick) {
				this.pickButtons[pick] = new Rect(pickXs[pick]
						- (GameScreen.pickImage.getWidth() >> 1), this.bottomRowY
						- (GameScreen.pickImage.getHeight() >> 1),
						GameScreen.pickImage.getWidth(),
						GameScreen.pickImage.getHeight());
				this.cellLit[pick] = true;
			}

			// The reel window is the panel minus a border of 1/42 of its height at the top and
			// bottom. The three columns are spaced by a third of the panel width, less a 1/34
			// margin on each side.
			int frameWidth = GameScreen.mainPanel.getWidth();
			int frameHeight = GameScreen.mainPanel.getHeight();
			int frameTop = this.baseY - (frameHeight >> 1);
			int columnSpacing = (frameWidth - (frameWidth / 34 << 1)) / 3;
			int middleX = GameView.screenWidth >> 1;
			int border = frameHeight / 42;
			this.reelXs = new int[]{middleX - columnSpacing, middleX, middleX + columnSpacing};
			int middleY = this.baseY;
			// Row centres are one row apart around baseY. rowYs runs bottom, middle, top and then
			// the hidden row above the window, in the order drawReels walks the rings.
			int rowSpacing = (GameScreen.mainPanel.getHeight() - border - border) / 3;
			this.rowYs = new int[]{middleY + rowSpacing, middleY, middleY - rowSpacing,
					middleY - (rowSpacing << 1)};
			this.rowHeight = rowSpacing;
			// Scroll speed per call is 5/8 of a row, with a minimum of 4. A 40-pixel row scrolls
			// 20 + 5 = 25 pixels per call.
			this.scrollStep = (this.rowHeight >> 1) + (this.rowHeight >> 3);
			if (this.scrollStep < 4) {
				this.scrollStep = 4;
			}

			this.reelTop = frameTop + border;
			this.reelHeight = GameScreen.mainPanel.getHeight() - border - border;

			this.reelSymbolsA = new int[10];
			this.reelSymbolsB = new int[10];
			this.reelSymbolsC = new int[10];

			for (int n = 0; n < 10; ++n) {
				this.reelSymbolsA[n] = -1;
				this.reelSymbolsB[n] = -1;
				this.reelSymbolsC[n] = -1;
			}

			this.reelOffsets = new int[3];
			this.reelScrollY = new int[3];
			this.holdEnabled = new boolean[3];
			this.resultTimer = 100;
			this.autoIndex = -3;
			// Cumulative weights: entry n is the sum of durations 0 to n. For durations starting
			// 5, 3, 2 the table starts 5, 8, 10, so a roll of 6 selects symbol 1.
			this.symbolWeights = new int[11];

			for (int n = 0; n < 11; ++n) {
				if (n == 0) {
					this.symbolWeights[n] = GameConstants.durations[0];
				} else {
					this.symbolWeights[n] = this.symbolWeights[n - 1]
							+ GameConstants.durations[n];
				}
			}

			this.totalWeight = 0;

			for (int n = 0; n < GameConstants.durations.length; ++n) {
				this.totalWeight += GameConstants.durations[n];
			}

			// Builds the same kind of cumulative table from GameConstants.weights on the stage
			// controller, with threshold as its total. refillReel uses it while the controller is
			// at stage 13.
			StageController stage = GameScreen.stageController;
			stage.buffer = new int[11];

			for (int n = 0; n < 11; ++n) {
				if (n == 0) {
					stage.buffer[n] = GameConstants.weights[0];
				} else {
					stage.buffer[n] = stage.buffer[n - 1]
							+ GameConstants.weights[n];
				}
			}

			stage.threshold = 0;

			for (int n = 0; n < GameConstants.weights.length; ++n) {
				stage.threshold += GameConstants.weights[n];
			}

			// The line-number cells form two columns of nine, stacked with equal gaps and centred
			// on the panel's vertical middle. Each column is placed halfway between the content
			// edge and the panel, and the right column mirrors the left.
			int cellWidth = GameScreen.slotSprite.getWidth();
			int cellHeight = GameScreen.slotSprite.getHeight();
			int cellGap = (this.reelHeight - cellHeight * 9) / 8;
			int cellY = this.screenY + (GameScreen.mainPanel.getHeight() >> 1)
					- (cellHeight * 9 + (cellGap << 3) >> 1);
			int outerX = (GameView.screenWidth >> 1)
					- (GameScreen.contentWidth >> 1) + (cellWidth >> 3)
					+ (cellWidth >> 4);
			int leftColumnX = outerX + (this.screenX - outerX >> 1);
			int[] columnXs = {leftColumnX, GameView.screenWidth - leftColumnX};
			int[] cellXs = {columnXs[0] - (cellWidth >> 1), columnXs[1] - (cellWidth >> 1)};

			for (int n = 0; n < 9; ++n) {
				this.reelCells[n] = new Rect(cellXs[0], cellY, cellWidth, cellHeight);
				this.reelCells[n + 9] = new Rect(cellXs[1], cellY, cellWidth, cellHeight);
				cellY += cellHeight + cellGap;
			}

			for (int n = 0; n < 18; ++n) {
				this.cellDone[n] = false;
			}

			for (int n = 0; n < 9; ++n) {
				this.lineTimers[n] = 0;
				this.lineOn[n] = false;
			}

			// Pay lines are an eighth of a cell height thick, at least 1, and one pixel thicker
			// below 360x640.
			this.lineWidth = cellHeight >> 3;
			if (this.lineWidth < 1) {
				this.lineWidth = 1;
			}

			if (GameView.screenWidth < 360 || GameView.screenHeight < 640) {
				++this.lineWidth;
			}

			// Text nudges: labelShift lifts single-line labels, and the two line shifts pull
			// two-line labels toward the middle, more on the 480x800 tier.
			this.labelShift = 1;
			if (GameView.screenWidth >= 480 && GameView.screenHeight >= 800) {
				this.upperLineShift = 3;
				this.lowerLineShift = 4;
			} else {
				this.upperLineShift = 2;
				this.lowerLineShift = 2;
			}
		}
	}

	/**
	 * Starts the staggered button intro. It clears every enable flag and sets winTimer, and
	 * updateIntro then turns the buttons on one at a time. Outside bonus mode it also restarts the
	 * blink phase so the buttons start in a known state.
	 */
	private void restartIntro() {
		this.lineWonA = false;
		this.winFlagB = false;
		this.winFlagC = false;
		this.winFlagA = false;
		this.payFlagE = false;
		this.payFlagF = false;
		this.payFlagG = false;
		this.winTimer = 60;
		this.introActive = true;
		if (!this.bonusMode) {
			this.blinkToggleTimer = 150;
			this.blinkState = true;
		}
	}

	/**
	 * Turns the buttons on in a fixed order, one every 60 units of elapsed time. It waits while
	 * either displayed counter is still moving toward its real value. In phase 0 the order is
	 * lines, bet (winFlagC), bet (winFlagA), then spin. In the gamble wait (phase 2, subPhase 3)
	 * it is upper, lower, then collect. Any other phase just ends the intro.
	 */
	public final void updateIntro(long elapsed) {
		if (this.winAmount == this.shownWin
				&& this.credit == this.shownCredit && this.introActive) {
			this.winTimer = (int) ((long) this.winTimer - elapsed);
			if (this.winTimer <= 0) {
				if (this.phase == 0) {
					if (!this.winFlagB) {
						this.winFlagB = true;
						this.winTimer = 60;
					} else if (!this.winFlagC) {
						this.winFlagC = true;
						this.winTimer = 60;
					} else if (!this.winFlagA) {
						this.winFlagA = true;
						this.winTimer = 60;
					} else if (!this.lineWonA) {
						this.lineWonA = true;
						this.winTimer = 60;
					} else {
						this.introActive = false;
					}
				} else if (this.phase == 2) {
					if (this.subPhase == 3) {
						if (!this.payFlagF) {
							this.payFlagF = true;
							this.winTimer = 60;
						} else if (!this.payFlagG) {
							this.payFlagG = true;
							this.winTimer = 60;
						} else if (!this.payFlagE) {
							this.payFlagE = true;
							this.winTimer = 60;
						} else {
							this.introActive = false;
						}
					}
				} else {
					this.introActive = false;
				}
			}
		}
	}

	/**
	 * Drives the hold hint sweep while holds are on offer in phase 0 and at most one reel is held.
	 * The single skip is enough because at most one reel can be held here. With reel 1 held,
	 * autoIndex goes -3, -2, -1, 0, 2 and then wraps to -3. Outside that state the sweep resets.
	 */
	public final void updateHoldHint(long elapsed) {
		if (this.phase == 0 && this.holdAvailable) {
			int held = 0;

			for (int reel = 0; reel < 3; ++reel) {
				if (this.holdEnabled[reel]) {
					++held;
				}
			}

			if (held <= 1 && this.autoIndex < 3) {
				this.resultTimer = (int) ((long) this.resultTimer - elapsed);
				if (this.resultTimer <= 0) {
					this.resultTimer = 100;
					++this.autoIndex;
					if (this.autoIndex >= 0 && this.autoIndex <= 2
							&& this.holdEnabled[this.autoIndex]) {
						++this.autoIndex;
					}

					if (this.autoIndex >= 3) {
						this.autoIndex = -3;
					}
				}
			}
		} else {
			this.resultTimer = 100;
			this.autoIndex = -3;
		}
	}

	/**
	 * Flips blinkState every 150 units while idle or in the gamble wait. The draw methods light
	 * most buttons on the false half and the spin button on the true half, so they alternate once
	 * the intro is over.
	 */
	public final void updateBlink(long elapsed) {
		boolean blinking = false;
		if (this.phase == 0) {
			blinking = true;
		} else if (this.phase == 2 && this.subPhase == 3) {
			blinking = true;
		}

		if (blinking) {
			this.blinkToggleTimer = (int) ((long) this.blinkToggleTimer - elapsed);
			if (this.blinkToggleTimer <= 0) {
				this.blinkToggleTimer = 150;
				this.blinkState = !this.blinkState;
			}
		}
	}

	/**
	 * During the hold offer it flips holdBlink every 100 units for holdFlashCount flips
	 * (evaluateSpin sets 4), then goes idle. holdAvailable stays set, so the holds can still be
	 * toggled in phase 0.
	 */
	public final void updateHoldFlash(long elapsed) {
		if (this.phase == 2 && this.subPhase == 0 && this.holdAvailable) {
			this.holdFlashTimer = (int) ((long) this.holdFlashTimer - elapsed);
			if (this.holdFlashTimer <= 0) {
				if (this.holdFlashCount > 0) {
					this.holdFlashTimer = 100;
					this.holdBlink = !this.holdBlink;
					--this.holdFlashCount;
				} else {
					this.holdBlink = false;
					this.returnToIdle();
				}
			}
		}
	}

	/**
	 * Fits the bet to the credit. It does nothing while the bonus board or free spins run. The
	 * per-line bet is first cut to what the credit covers and kept in 1 to 1000; at a bet of 1,
	 * the line count is cut to the credit instead. With credit 25, 9 lines and a bet of 5, 45 > 25
	 * gives bet 2 and total 18. With credit 5 and bet 1, lines drop to 5.
	 */
	public final void clampBet() {
		if (!GameScreen.bonusBoard.active && !this.bonusMode) {
			if (this.betPerLine * this.lineCount > this.credit) {
				this.betPerLine = this.credit / this.lineCount;
			}

			if (this.betPerLine < 1) {
				this.betPerLine = 1;
			} else if (this.betPerLine > 1000) {
				this.betPerLine = 1000;
			}

			if (this.betPerLine == 1 && this.lineCount > this.credit) {
				if (this.credit > 0) {
					this.lineCount = this.credit;
				} else {
					this.lineCount = 1;
				}
			}

			this.totalBet = this.lineCount * this.betPerLine;
		}
	}

	/**
	 * Draws four rows of each reel, clipped to the reel window so the hidden row and the scroll
	 * offset only show inside it. Each slot is mapped through GameConstants.bytes, or through
	 * levelIds for a highlighted visible cell while reelsSpinning is true. Empty slots (-1) are
	 * skipped. The clip is reset to the full screen at the end so later drawing is not cut off.
	 */
	private void drawReels(Graphics g) {
		g.setClip(0, this.reelTop, GameView.screenWidth, this.reelHeight);

		for (int row = 0; row < 4; ++row) {
			// The ring index wraps with %, so rows past slot 9 continue from slot 0.
			this.scratchIndex = (row + this.reelOffsets[0]) % this.reelSymbolsA.length;
			if (this.reelSymbolsA[this.scratchIndex] != -1) {
				if (this.holdOffsets[0] != 0) {
					this.holdShift = this.holdOffsets[0];
				} else {
					this.holdShift = 0;
				}

				boolean highlighted = false;
				if (row <= 2 && this.highlightCells[row * 3] && this.reelsSpinning) {
					highlighted = true;
				}

				if (highlighted) {
					GameScreen.symbolSprite
							.setFrame(GameConstants.levelIds[this.reelSymbolsA[this.scratchIndex]]);
				} else {
					GameScreen.symbolSprite
							.setFrame(GameConstants.bytes[this.reelSymbolsA[this.scratchIndex]]);
				}

				GameScreen.symbolSprite.setPosition(GameScreen.screenOffsetX
						+ this.reelXs[0]
						- (GameScreen.symbolSprite.getWidth() >> 1),
						this.rowYs[row] + this.reelScrollY[0] + this.holdShift
								- (GameScreen.symbolSprite.getHeight() >> 1));
				GameScreen.symbolSprite.paint(g);
			}

			this.scratchIndex = (row + this.reelOffsets[1]) % this.reelSymbolsB.length;
			if (this.reelSymbolsB[this.scratchIndex] != -1) {
				if (this.holdOffsets[1] != 0) {
					this.holdShift = this.holdOffsets[1];
				} else {
					this.holdShift = 0;
				}

				boolean highlighted = false;
				if (row <= 2 && this.highlightCells[row * 3 + 1] && this.reelsSpinning) {
					highlighted = true;
				}

				if (highlighted) {
					GameScreen.symbolSprite
							.setFrame(GameConstants.levelIds[this.reelSymbolsB[this.scratchIndex]]);
				} else {
					GameScreen.symbolSprite
							.setFrame(GameConstants.bytes[this.reelSymbolsB[this.scratchIndex]]);
				}

				GameScreen.symbolSprite.setPosition(GameScreen.screenOffsetX
						+ this.reelXs[1]
						- (GameScreen.symbolSprite.getWidth() >> 1),
						this.rowYs[row] + this.reelScrollY[1] + this.holdShift
								- (GameScreen.symbolSprite.getHeight() >> 1));
				GameScreen.symbolSprite.paint(g);
			}

			this.scratchIndex = (row + this.reelOffsets[2]) % this.reelSymbolsC.length;
			if (this.reelSymbolsC[this.scratchIndex] != -1) {
				if (this.holdOffsets[2] != 0) {
					this.holdShift = this.holdOffsets[2];
				} else {
					this.holdShift = 0;
				}

				boolean highlighted = false;
				if (row <= 2 && this.highlightCells[row * 3 + 2] && this.reelsSpinning) {
					highlighted = true;
				}

				if (highlighted) {
					GameScreen.symbolSprite
							.setFrame(GameConstants.levelIds[this.reelSymbolsC[this.scratchIndex]]);
				} else {
					GameScreen.symbolSprite
							.setFrame(GameConstants.bytes[this.reelSymbolsC[this.scratchIndex]]);
				}

				GameScreen.symbolSprite.setPosition(GameScreen.screenOffsetX
						+ this.reelXs[2]
						- (GameScreen.symbolSprite.getWidth() >> 1),
						this.rowYs[row] + this.reelScrollY[2] + this.holdShift
								- (GameScreen.symbolSprite.getHeight() >> 1));
				GameScreen.symbolSprite.paint(g);
			}
		}

		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	/**
	 * Ends the lift and settle bounces once their frame counts run out. When a lift ends and
	 * spinFlagP was set by spin, the drop starts. When the last settle ends, holdCooldown counts
	 * two more calls; then, if updateDrop raised toneFlag after all reels stopped, the start sound
	 * gives way to Config.soundSpin. If a lift and a settle end in the same call, only the lift is
	 * handled.
	 */
	public final void updateBounce() {
		boolean bouncedDown = false;
		boolean bouncedUp = false;

		for (int reel = 0; reel < 3; ++reel) {
			if (this.holdOffsets[reel] > 0) {
				if (this.holdFrames[reel] > 0) {
					--this.holdFrames[reel];
				} else {
					this.holdOffsets[reel] = 0;
					bouncedUp = true;
				}
			} else if (this.holdOffsets[reel] < 0) {
				if (this.holdFrames[reel] > 0) {
					--this.holdFrames[reel];
				} else {
					this.holdOffsets[reel] = 0;
					bouncedDown = true;
				}
			}
		}

		if (bouncedDown) {
			if (this.spinFlagP) {
				this.spinFlagP = false;
				this.startDrop();
			}
		} else if (bouncedUp) {
			if (this.holdCooldown == 0) {
				int bouncing = 0;

				for (int reel = 0; reel < 3; ++reel) {
					if (this.holdOffsets[reel] > 0) {
						++bouncing;
					}
				}

				if (bouncing == 0) {
					this.holdCooldown = 2;
				}
			}
		} else if (this.holdCooldown > 0) {
			--this.holdCooldown;
			if (this.holdCooldown <= 0) {
				this.holdCooldown = 0;
				if (this.toneFlag) {
					this.toneFlag = false;
					if (SoundSettings.enabled) {
						GameView.renderer.stopAll();
						GameView.renderer.play(Config.soundSpin, -1);
					}
				}
			}
		}
	}

	/**
	 * Runs the drop in two stages. While dropTimer is positive, every active unheld reel scrolls
	 * scrollStep per call. After it expires, the leftmost moving reel may stop once it lines up,
	 * every reel to its right keeps scrolling, and dropCooldown spaces the stops 14 calls apart.
	 * When no reel is active it sets toneFlag and, outside the stage controller, starts the
	 * 425-unit pause before scoring.
	 */
	public final void updateDrop(long elapsed) {
		if (this.dropping) {
			if (this.dropTimer > 0) {
				this.dropTimer = (int) ((long) this.dropTimer - elapsed);
				if (this.dropTimer <= 0) {
					int scroll = 0;

					for (int reel = 0; reel < 3; ++reel) {
						if (!this.holdEnabled[reel] && this.columnActive[reel]) {
							scroll = this.reelScrollY[reel];
							break;
						}
					}

					// The timer only really ends when the first moving reel is within one step of
					// a full row. Otherwise it is set back to 1 so the free scroll continues. With
					// a row of 40 and a step of 25, a scroll of 15 to 40 ends it.
					if (this.rowHeight - scroll > this.scrollStep
							|| this.rowHeight < scroll) {
						this.dropTimer = 1;
					}
				}

				if (this.dropTimer > 0) {
					for (int reel = 0; reel < 3; ++reel) {
						if (!this.holdEnabled[reel] && this.columnActive[reel]) {
							this.reelScrollY[reel] += this.scrollStep;
							if (this.reelScrollY[reel] >= this.rowHeight) {
								this.refillReel(reel);
							}
						}
					}
				}
			}

			if (this.dropTimer <= 0) {
				int stopped = -1;
				if (this.dropCooldown <= 0) {
					for (int reel = 0; reel < 3; ++reel) {
						if (!this.holdEnabled[reel] && this.columnActive[reel]) {
							stopped = reel;
							// The same alignment window as above. A reel inside it takes one last
							// refill, snaps to scroll 0, stops, and gets a settle bounce of 5/8 of
							// a step for one frame.
							if (this.rowHeight - this.reelScrollY[reel] <= this.scrollStep
									&& this.rowHeight >= this.reelScrollY[reel]) {
								this.refillReel(reel);
								this.reelScrollY[reel] = 0;
								this.columnActive[reel] = false;
								this.holdOffsets[reel] = (this.scrollStep >> 1)
										+ (this.scrollStep >> 3);
								this.holdFrames[reel] = 1;
								this.dropCooldown = 14;
								break;
							}

							this.reelScrollY[reel] += this.scrollStep;
							if (this.reelScrollY[reel] >= this.rowHeight) {
								this.refillReel(reel);
							}
							break;
						}
					}
				} else {
					--this.dropCooldown;
				}

				// Reels to the right of the one just handled keep scrolling. During the cooldown
				// stopped stays -1, so every active reel scrolls.
				for (int reel = stopped + 1; reel < 3; ++reel) {
					if (!this.holdEnabled[reel] && this.columnActive[reel]) {
						this.reelScrollY[reel] += this.scrollStep;
						if (this.reelScrollY[reel] >= this.rowHeight) {
							this.refillReel(reel);
						}
					}
				}

				if (!this.columnActive[0] && !this.columnActive[1]
						&& !this.columnActive[2]) {
					if (GameScreen.stageController.active) {
						this.dropping = false;
					} else {
						// Marks the pause before evaluateSpin. updateLineDisplay counts dropDelay
						// down, and a tap shortens it.
						this.dropDelay = 425;
						this.lineDisplay = true;
						this.dropping = false;
					}

					this.toneFlag = true;
				}
			}
		}
	}

	/**
	 * Flashes the win for 11 steps of 125 units by toggling reelsSpinning, which drawReels and
	 * drawLines use to show and hide the highlights and lines. It then moves on by priority: the
	 * stage controller's next stage, the win show if there is money, a bonus board round, or a
	 * free spin if two or more kind-0 symbols landed.
	 */
	public final void updateWinBlink(long elapsed) {
		if (this.phase == 2 && this.subPhase == 1) {
			this.blinkTimer = (int) ((long) this.blinkTimer - elapsed);
			if (this.blinkTimer <= 0) {
				this.blinkTimer = 125;
				this.reelsSpinning = !this.reelsSpinning;
				++this.blinkFrame;
				if (this.blinkFrame > 10) {
					this.reelsSpinning = false;
					if (GameScreen.stageController.active) {
						GameScreen.stageController.nextStage();
						return;
					}

					if (this.winAmount > 0) {
						this.startWinShow();
						return;
					}

					if (GameScreen.bonusBoard.active) {
						GameScreen.bonusBoard.newRound();
						return;
					}

					if (this.bonusMode && this.bonusCount >= 2) {
						this.startBonusSpin();
					}
				}
			}
		}
	}

	/**
	 * Moves a reel down one row and writes a fresh weighted-random symbol into the slot that just
	 * left the bottom; that slot shows again at the top as the offset keeps advancing. Symbol 0 is
	 * redrawn if three or more id-0 symbols are already in the 30 ring slots, and symbol 2
	 * likewise, which limits how many can land. At stage 13 of the stage controller, ids 0 and 2
	 * are always redrawn.
	 */
	public final void refillReel(int reel) {
		this.reelScrollY[reel] -= this.rowHeight;
		int bonusSeen = 0;
		int scatterSeen = 0;
		// Fills each history array with the ten slot indexes of its reel, walking down from the
		// current offset and wrapping from -1 to 9, so the counts below cover whole rings.
		this.histA[0] = this.reelOffsets[0];

		for (int n = 1; n < 10; ++n) {
			this.histA[n] = this.histA[n - 1] - 1;
			if (this.histA[n] < 0) {
				this.histA[n] = 9;
			}
		}

		this.histB[0] = this.reelOffsets[1];

		for (int n = 1; n < 10; ++n) {
			this.histB[n] = this.histB[n - 1] - 1;
			if (this.histB[n] < 0) {
				this.histB[n] = 9;
			}
		}

		this.histC[0] = this.reelOffsets[2];

		for (int n = 1; n < 10; ++n) {
			this.histC[n] = this.histC[n - 1] - 1;
			if (this.histC[n] < 0) {
				this.histC[n] = 9;
			}
		}

		// Counts raw symbol ids here, whereas evaluateSpin counts the kinds mapped through
		// GameConstants.bytes.
		for (int n = 0; n < 10; ++n) {
			if (this.reelSymbolsA[this.histA[n]] == 0) {
				++bonusSeen;
			} else if (this.reelSymbolsA[this.histA[n]] == 2) {
				++scatterSeen;
			}

			if (this.reelSymbolsB[this.histB[n]] == 0) {
				++bonusSeen;
			} else if (this.reelSymbolsB[this.histB[n]] == 2) {
				++scatterSeen;
			}

			if (this.reelSymbolsC[this.histC[n]] == 0) {
				++bonusSeen;
			} else if (this.reelSymbolsC[this.histC[n]] == 2) {
				++scatterSeen;
			}
		}

		int symbol = 0;
		if (GameScreen.stageController.active
				&& GameScreen.stageController.stage == 13) {
			boolean accepted;
			do {
				int roll = RandomUtil.nextInt(GameScreen.stageController.threshold);
				accepted = false;

				for (int n = 0; n < GameScreen.stageController.buffer.length; ++n) {
					if (roll < GameScreen.stageController.buffer[n]) {
						symbol = n;
						accepted = true;
						if (n == 0) {
							accepted = false;
						} else if (n == 2) {
							accepted = false;
						}
						break;
					}
				}
			} while (!accepted);
		} else {
			boolean accepted;
			do {
				int roll = RandomUtil.nextInt(this.totalWeight);
				accepted = false;

				for (int n = 0; n < this.symbolWeights.length; ++n) {
					if (roll < this.symbolWeights[n]) {
						symbol = n;
						accepted = true;
						if (n == 0) {
							if (bonusSeen >= 3) {
								accepted = false;
							}
						} else if (n == 2 && scatterSeen >= 3) {
							accepted = false;
						}
						break;
					}
				}
			} while (!accepted);
		}

		if (reel == 0) {
			this.reelSymbolsA[this.reelOffsets[reel]] = symbol;
		} else if (reel == 1) {
			this.reelSymbolsB[this.reelOffsets[reel]] = symbol;
		} else if (reel == 2) {
			this.reelSymbolsC[this.reelOffsets[reel]] = symbol;
		}

		// Advancing the offset moves every visible symbol down one row, which matches the scroll
		// amount that was just removed.
		++this.reelOffsets[reel];
		if (this.reelOffsets[reel] >= 10) {
			this.reelOffsets[reel] = 0;
		}
	}

	private void drawLines(Graphics g) {
		boolean visible = true;
		if (this.phase == 2 && this.subPhase == 1 && !this.reelsSpinning) {
			visible = false;
		}

		if (visible) {
			for (int line = 0; line < 9; ++line) {
				if (this.lineOn[line]) {
					int from = GameConstants.sequenceB[line << 1];
					int to = GameConstants.sequenceB[(line << 1) + 1];
					g.setColor(GameConstants.colorPalette[line]);
					switch (line) {
					case 0:
						this.drawHorizontalLine(g, this.reelCells[from].centerX(),
								this.reelCells[to].centerX(),
								this.reelCells[from].centerY());
						break;
					case 1:
						this.drawHorizontalLine(g, this.reelCells[from].centerX(),
								this.reelCells[to].centerX(),
								this.reelCells[from].centerY());
						break;
					case 2:
						this.drawHorizontalLine(g, this.reelCells[from].centerX(),
								this.reelCells[to].centerX(),
								this.reelCells[from].centerY());
						break;
					case 3:
						this.drawHorizontalLine(g, this.reelCells[from].centerX(),
								this.reelXs[0], this.reelCells[from].centerY());
						this.drawSlantedLine(g, this.reelXs[0], this.reelXs[2],
								this.reelCells[from].centerY(),
								this.reelCells[to].centerY());
						this.drawHorizontalLine(g, this.reelXs[2],
								this.reelCells[to].centerX(),
								this.reelCells[to].centerY());
						break;
					case 4:
						this.drawHorizontalLine(g, this.reelCells[from].centerX(),
								this.reelXs[0], this.reelCells[from].centerY());
						this.drawSlantedLine(g, this.reelXs[0], this.reelXs[2],
								this.reelCells[from].centerY(),
								this.reelCells[to].centerY());
						this.drawHorizontalLine(g, this.reelXs[2],
								this.reelCells[to].centerX(),
								this.reelCells[to].centerY());
						break;
					case 5:
						this.drawHorizontalLine(g, this.reelCells[from].centerX(),
								this.reelXs[0], this.reelCells[from].centerY());
						this.drawSlantedLine(g, this.reelXs[0], this.reelXs[1],
								this.reelCells[from].centerY(), this.rowYs[2]);
						this.drawSlantedLine(g, this.reelXs[1], this.reelXs[2],
								this.rowYs[2], this.reelCells[to].centerY());
						this.drawHorizontalLine(g, this.reelXs[2],
								this.reelCells[to].centerX(),
								this.reelCells[to].centerY());
						break;
					case 6:
						this.drawHorizontalLine(g, this.reelCells[from].centerX(),
								this.reelXs[0], this.reelCells[from].centerY());
						this.drawSlantedLine(g, this.reelXs[0], this.reelXs[1],
								this.reelCells[from].centerY(), this.rowYs[0]);
						this.drawSlantedLine(g, this.reelXs[1], this.reelXs[2],
								this.rowYs[0], this.reelCells[to].centerY());
						this.drawHorizontalLine(g, this.reelXs[2],
								this.reelCells[to].centerX(),
								this.reelCells[to].centerY());
						break;
					case 7:
						this.drawHorizontalLine(g, this.reelCells[from].centerX(),
								this.reelXs[0], this.reelCells[from].centerY());
						this.drawSlantedLine(g, this.reelXs[0], this.reelXs[1],
								this.reelCells[from].centerY(), this.rowYs[1]);
						this.drawSlantedLine(g, this.reelXs[1], this.reelXs[2],
								this.rowYs[1], this.reelCells[to].centerY());
						this.drawHorizontalLine(g, this.reelXs[2],
								this.reelCells[to].centerX(),
								this.reelCells[to].centerY());
						break;
					case 8:
						this.drawHorizontalLine(g, this.reelCells[from].centerX(),
								this.reelXs[0], this.reelCells[from].centerY());
						this.drawSlantedLine(g, this.reelXs[0], this.reelXs[1],
								this.reelCells[from].centerY(), this.rowYs[1]);
						this.drawSlantedLine(g, this.reelXs[1], this.reelXs[2],
								this.rowYs[1], this.reelCells[to].centerY());
						this.drawHorizontalLine(g, this.reelXs[2],
								this.reelCells[to].centerX(),
								this.reelCells[to].centerY());
						break;
					default:
						break;
					}
				}
			}
		}

		// Each cell shows a lit frame when its line is on, its cell flag is set, or the line is
		// within lineCount; otherwise the frame 10 higher.
		for (int cell = 0; cell < 18; ++cell) {
			int number = GameConstants.sequenceA[cell];
			boolean lit = false;
			if (this.lineOn[number - 1]) {
				lit = true;
			} else if (this.cellDone[number - 1]) {
				lit = true;
			} else if (number <= this.lineCount) {
				lit = true;
			}

			if (lit) {
				GameScreen.slotSprite.setFrame(GameConstants.sequenceA[cell]);
			} else {
				GameScreen.slotSprite.setFrame(GameConstants.sequenceA[cell] + 10);
			}

			GameScreen.slotSprite.setPosition(GameScreen.screenOffsetX
					+ this.reelCells[cell].x, this.reelCells[cell].y);
			GameScreen.slotSprite.paint(g);
		}
	}

	/**
	 * A horizontal band lineWidth thick, centred on y. It has width toX - fromX, so callers pass
	 * fromX left of toX.
	 */
	private void drawHorizontalLine(Graphics g, int fromX, int toX, int y) {
		g.fillRect(GameScreen.screenOffsetX + fromX,
				y - (this.lineWidth >> 1), toX - fromX, this.lineWidth);
	}

	/**
	 * Draws a thick slanted band between two points as four filled triangles over the corners of
	 * the quadrilateral. The start corners are pushed outward by half the width plus one, against
	 * the slope, to close the joints with the horizontal stubs. Thick lines are trimmed by 1 at
	 * the bottom, except on the 360x640 and 240x320 tiers.
	 */
	private void drawSlantedLine(Graphics g, int fromX, int toX, int fromY, int toY) {
		int overlap = (this.lineWidth >> 1) + 1;
		int shiftDown = 0;
		int shiftUp = 0;
		if (fromY > toY) {
			shiftDown = overlap;
		} else if (fromY < toY) {
			shiftUp = overlap;
		}

		int trim = 0;
		if (this.lineWidth > 2) {
			trim = 1;
		}

		if (GameView.screenWidth < 480 || GameView.screenHeight < 800) {
			if (GameView.screenWidth >= 360 && GameView.screenHeight >= 640) {
				trim = 0;
			} else if (GameView.screenWidth >= 240 && GameView.screenHeight >= 320) {
				trim = 0;
			}
		}

		g.fillTriangle(GameScreen.screenOffsetX + fromX - shiftDown,
				fromY - (this.lineWidth >> 1), GameScreen.screenOffsetX + fromX
						- shiftUp, fromY + (this.lineWidth >> 1) - trim,
				GameScreen.screenOffsetX + toX + shiftUp,
				toY - (this.lineWidth >> 1));
		g.fillTriangle(GameScreen.screenOffsetX + fromX - shiftDown,
				fromY - (this.lineWidth >> 1), GameScreen.screenOffsetX + fromX
						- shiftUp, fromY + (this.lineWidth >> 1) - trim,
				GameScreen.screenOffsetX + toX + shiftDown, toY
						+ (this.lineWidth >> 1) - trim);
		g.fillTriangle(GameScreen.screenOffsetX + fromX - shiftDown,
				fromY - (this.lineWidth >> 1), GameScreen.screenOffsetX + toX
						+ shiftUp, toY - (this.lineWidth >> 1),
				GameScreen.screenOffsetX + toX + shiftDown, toY
						+ (this.lineWidth >> 1) - trim);
		g.fillTriangle(GameScreen.screenOffsetX + fromX - shiftUp, fromY
				+ (this.lineWidth >> 1) - trim, GameScreen.screenOffsetX + toX
				+ shiftUp, toY - (this.lineWidth >> 1), GameScreen.screenOffsetX
				+ toX + shiftDown, toY + (this.lineWidth >> 1) - trim);
	}

	/**
	 * Works out per-call steps so each displayed counter reaches its real value in about seven
	 * stepCounters calls, with a minimum step of 1. Going from 100 to 0 gives step 14: seven steps
	 * reach 2 and the eighth clamps to 0.
	 */
	public final void computeCountSteps() {
		this.creditStep = 0;
		this.winStep = 0;
		if (this.shownCredit != this.credit) {
			if (this.shownCredit > this.credit) {
				this.creditStep = (this.shownCredit - this.credit) / 7;
				if (this.creditStep < 1) {
					this.creditStep = 1;
				}
			} else {
				this.creditStep = (this.credit - this.shownCredit) / 7;
				if (this.creditStep < 1) {
					this.creditStep = 1;
				}
			}
		}

		if (this.shownWin != this.winAmount) {
			if (this.shownWin > this.winAmount) {
				this.winStep = (this.shownWin - this.winAmount) / 7;
				if (this.winStep < 1) {
					this.winStep = 1;
				}
			} else {
				this.winStep = (this.winAmount - this.shownWin) / 7;
				if (this.winStep < 1) {
					this.winStep = 1;
				}
			}
		}
	}

	/**
	 * Moves each displayed counter one step toward its real value, clamping at the target so it
	 * never passes it. Once they are equal, the step is reset to 0.
	 */
	public final void stepCounters() {
		if (this.shownCredit != this.credit) {
			if (this.shownCredit > this.credit) {
				this.shownCredit -= this.creditStep;
				if (this.shownCredit < this.credit) {
					this.shownCredit = this.credit;
				}
			} else {
				this.shownCredit += this.creditStep;
				if (this.shownCredit > this.credit) {
					this.shownCredit = this.credit;
				}
			}
		} else if (this.creditStep != 0) {
			this.creditStep = 0;
		}

		if (this.shownWin != this.winAmount) {
			if (this.shownWin > this.winAmount) {
				this.shownWin -= this.winStep;
				if (this.shownWin < this.winAmount) {
					this.shownWin = this.winAmount;
				}
			} else {
				this.shownWin += this.winStep;
				if (this.shownWin > this.winAmount) {
					this.shownWin = this.winAmount;
				}
			}
		} else if (this.winStep != 0) {
			this.winStep = 0;
		}
	}

	public final void evaluateSpin() {
		if (SoundSettings.enabled
				&& GameView.renderer.isPlaying(Config.soundStart)) {
			this.toneFlag = false;
			GameView.renderer.stopAll();
			GameView.renderer.play(Config.soundSpin, -1);
		}

		this.topPayout = 1;
		int bet = this.betPerLine;

		for (int n = 0; n < 9; ++n) {
			this.highlightCells[n] = false;
		}

		for (int reel = 0; reel < 3; ++reel) {
			if (this.holdEnabled[reel]) {
				this.holdEnabled[reel] = false;
			}
		}

		// Grid index is row * 3 + reel, with row 0 at the bottom slot reelOffsets[reel]. The
		// values are the kinds mapped through GameConstants.bytes.
		int[] symbols = new int[9];

		for (int n = 0; n < 9; ++n) {
			symbols[n] = -1;
			this.bonusHits[n] = false;
			this.symbolHits[n] = false;
		}

		this.bonusCount = 0;
		this.scatterCount = 0;

		for (int row = 0; row < 3; ++row) {
			symbols[row * 3] = GameConstants.bytes[this.reelSymbolsA[(this.reelOffsets[0] + row) % 10]];
			symbols[row * 3 + 1] = GameConstants.bytes[this.reelSymbolsB[(this.reelOffsets[1] + row) % 10]];
			symbols[row * 3 + 2] = GameConstants.bytes[this.reelSymbolsC[(this.reelOffsets[2] + row) % 10]];
		}

		for (int n = 0; n < 9; ++n) {
			if (symbols[n] != -1) {
				if (symbols[n] == 2) {
					this.bonusHits[n] = true;
					++this.scatterCount;
				} else if (symbols[n] == 0) {
					this.symbolHits[n] = true;
					++this.bonusCount;
				}
			}
		}

		// Two or more kind-2 cells turn on the bonus board and mark those cells for the win blink.
		if (this.scatterCount >= 2) {
			GameScreen.bonusBoard.active = true;

			for (int n = 0; n < 9; ++n) {
				if (this.bonusHits[n]) {
					this.highlightCells[n] = true;
				}
			}
		}

		// Two or more kind-0 cells start free-spin mode: 3 spins for two, 5 for three or more,
		// with the running total capped at 99.
		if (this.bonusCount >= 2) {
			this.bonusMode = true;
			if (this.bonusCount >= 3) {
				this.winCredit += 5;
			} else {
				this.winCredit += 3;
			}

			if (this.winCredit > 99) {
				this.winCredit = 99;
			}

			for (int n = 0; n < 9; ++n) {
				if (this.symbolHits[n]) {
					this.highlightCells[n] = true;
				}
			}

			this.startFreeSpinPulse();
		}

		int total = 0;
		int payout = -1;

		for (int line = 0; line < this.lineCount; ++line) {
			switch (line) {
			case 0:
				payout = this.evaluateLine((this.reelOffsets[0] + 1) % 10,
						(this.reelOffsets[1] + 1) % 10,
						(this.reelOffsets[2] + 1) % 10);
				break;
			case 1:
				payout = this.evaluateLine((this.reelOffsets[0] + 2) % 10,
						(this.reelOffsets[1] + 2) % 10,
						(this.reelOffsets[2] + 2) % 10);
				break;
			case 2:
				payout = this.evaluateLine(this.reelOffsets[0],
						this.reelOffsets[1], this.reelOffsets[2]);
				break;
			case 3:
				payout = this.evaluateLine((this.reelOffsets[0] + 2) % 10,
						(this.reelOffsets[1] + 1) % 10,
						this.reelOffsets[2]);
				break;
			case 4:
				payout = this.evaluateLine(this.reelOffsets[0],
						(this.reelOffsets[1] + 1) % 10,
						(this.reelOffsets[2] + 2) % 10);
				break;
			case 5:
				payout = this.evaluateLine((this.reelOffsets[0] + 1) % 10,
						(this.reelOffsets[1] + 2) % 10,
						(this.reelOffsets[2] + 1) % 10);
				break;
			case 6:
				payout = this.evaluateLine((this.reelOffsets[0] + 1) % 10,
						this.reelOffsets[1],
						(this.reelOffsets[2] + 1) % 10);
				break;
			case 7:
				payout = this.evaluateLine((this.reelOffsets[0] + 2) % 10,
						(this.reelOffsets[1] + 1) % 10,
						(this.reelOffsets[2] + 2) % 10);
				break;
			case 8:
				payout = this.evaluateLine(this.reelOffsets[0],
						(this.reelOffsets[1] + 1) % 10,
						this.reelOffsets[2]);
				break;
			default:
				break;
			}

			if (payout != -1) {
				switch (line) {
				case 0:
					this.highlightCells[3] = true;
					this.highlightCells[4] = true;
					this.highlightCells[5] = true;
					break;
				case 1:
					this.highlightCells[6] = true;
					this.highlightCells[7] = true;
					this.highlightCells[8] = true;
					break;
				case 2:
					this.highlightCells[0] = true;
					this.highlightCells[1] = true;
					this.highlightCells[2] = true;
					break;
				case 3:
					this.highlightCells[6] = true;
					this.highlightCells[4] = true;
					this.highlightCells[2] = true;
					break;
				case 4:
					this.highlightCells[0] = true;
					this.highlightCells[4] = true;
					this.highlightCells[8] = true;
					break;
				case 5:
					this.highlightCells[3] = true;
					this.highlightCells[7] = true;
					this.highlightCells[5] = true;
					break;
				case 6:
					this.highlightCells[3] = true;
					this.highlightCells[1] = true;
					this.highlightCells[5] = true;
					break;
				case 7:
					this.highlightCells[6] = true;
					this.highlightCells[4] = true;
					this.highlightCells[8] = true;
					break;
				case 8:
					this.highlightCells[0] = true;
					this.highlightCells[4] = true;
					this.highlightCells[2] = true;
					break;
				default:
					break;
				}

				this.lineFlags[line] = true;
				switch (payout) {
				case 0:
					this.lineWinAmounts[line] = 1000;
					total += bet * 1000;
					if (this.topPayout < 1000) {
						this.topPayout = 1000;
					}
					break;
				case 1:
					this.lineWinAmounts[line] = 100;
					total += bet * 100;
					if (this.topPayout < 100) {
						this.topPayout = 100;
					}
					break;
				case 2:
					this.lineWinAmounts[line] = 75;
					total += bet * 75;
					if (this.topPayout < 75) {
						this.topPayout = 75;
					}
					break;
				case 3:
					this.lineWinAmounts[line] = 50;
					total += bet * 50;
					if (this.topPayout < 50) {
						this.topPayout = 50;
					}
					break;
				case 4:
					this.lineWinAmounts[line] = 15;
					total += bet * 15;
					if (this.topPayout < 15) {
						this.topPayout = 15;
					}
					break;
				case 5:
					this.lineWinAmounts[line] = 25;
					total += bet * 25;
					if (this.topPayout < 25) {
						this.topPayout = 25;
					}
					break;
				case 6:
					this.lineWinAmounts[line] = 20;
					total += bet * 20;
					if (this.topPayout < 20) {
						this.topPayout = 20;
					}
					break;
				case 7:
					this.lineWinAmounts[line] = 15;
					total += bet * 15;
					if (this.topPayout < 15) {
						this.topPayout = 15;
					}
					break;
				case 8:
					this.lineWinAmounts[line] = 10;
					total += bet * 10;
					if (this.topPayout < 10) {
						this.topPayout = 10;
					}
					break;
				case 9:
					this.lineWinAmounts[line] = 5;
					total += bet * 5;
					if (this.topPayout < 5) {
						this.topPayout = 5;
					}
					break;
				default:
					break;
				}
			}
		}

		if (total > 0) {
			this.winAmount = total;
		} else {
			this.winAmount = 0;
		}

		this.computeCountSteps();
		// Under the stage controller, a win advances the stage. A loss moves it to stage 13 and
		// re-drops at once with dropTimer 0, skipping the free scroll so the reels go straight to
		// stopping, with symbols refilled from the stage table.
		if (GameScreen.stageController.active) {
			if (this.winAmount > 0) {
				GameScreen.stageController.nextStage();
				return;
			}

			GameScreen.stageController.timer = 5000;
			GameScreen.stageController.stage = 13;
			this.startDrop();
			this.dropTimer = 0;
			return;
		}

		// Out of money with no bonus pending: it zeroes the displays, restarts the hint timer and
		// leaves the state as it is.
		if (this.credit + this.winAmount <= 0 && !this.bonusMode
				&& !GameScreen.bonusBoard.active) {
			this.shownWin = 0;
			this.shownCredit = 0;
			this.holdAvailable = false;
			GameScreen.resetHintTimer();
			return;
		}

		// The losing path, taken only if there is no money and no fresh free-spin or bonus-board
		// trigger. A fresh trigger without money still goes to the win blink, and updateWinBlink
		// then starts the bonus.
		if (this.winAmount <= 0 && (!this.bonusMode || this.bonusCount < 2)
				&& (!GameScreen.bonusBoard.active || this.scatterCount < 2)) {
			if (GameScreen.bonusBoard.active) {
				this.heldLastSpin = true;
				this.gambleUsed = false;
				this.holdAvailable = false;
				GameScreen.bonusBoard.newRound();
				return;
			}

			if (this.bonusMode) {
				this.heldLastSpin = true;
				this.gambleUsed = false;
				this.holdAvailable = false;
				this.startBonusSpin();
				return;
			}

			// The first losing spin after a win, with no reel held, offers holds (phase 2,
			// subPhase 0, four flashes). The next loss, or any loss after a held spin, returns
			// straight to idle.
			if (this.heldLastSpin) {
				this.heldLastSpin = false;
				this.gambleUsed = false;
				this.holdAvailable = false;
				this.returnToIdle();
			} else if (!this.gambleUsed) {
				this.gambleUsed = true;
				this.holdAvailable = true;
				this.holdFlashCount = 4;
				this.holdFlashTimer = 100;
				this.holdBlink = true;
				this.subPhase = 0;
				this.phase = 2;
			} else {
				this.returnToIdle();
			}

			this.clampBet();
		} else {
			// Wins and bonus triggers clear the hold state, so the next losing spin may offer
			// holds again.
			this.heldLastSpin = true;
			this.gambleUsed = false;
			this.holdAvailable = false;
			this.startWinBlink();
			if (this.winAmount > 0) {
				this.flash(0);
			}
		}
	}

	/**
	 * Waits 250 units in phase 2, subPhase 5, after which updateBonusSpin starts the next free
	 * spin.
	 */
	public final void startBonusSpin() {
		this.bonusTimer = 250;
		this.bonusStarted = true;
		this.phase = 2;
		this.subPhase = 5;
	}

	/**
	 * Spends one free spin and calls spin once the wait ends. spin accepts phase 2, subPhase 5 as
	 * a start state, and bonusStarted stops this from firing twice.
	 */
	public final void updateBonusSpin(long elapsed) {
		if (this.phase == 2 && this.subPhase == 5 && this.bonusMode
				&& this.bonusStarted && this.winCredit > 0) {
			this.bonusTimer = (int) ((long) this.bonusTimer - elapsed);
			if (this.bonusTimer <= 0) {
				this.bonusStarted = false;
				--this.winCredit;
				if (this.winCredit < 0) {
					this.winCredit = 0;
				}

				this.startFreeSpinPulse();
				this.spin(false, false);
			}
		}
	}

	/**
	 * Shows the card for a gamble result: 1000 units after a win, 750 after a loss. The three
	 * gamble buttons go dark until startGamble's intro turns them on again.
	 */
	private void showGambleResult(boolean won) {
		this.subPhase = 4;
		this.phase = 2;
		if (won) {
			this.gambleDelay = 1000;
		} else {
			this.gambleDelay = 750;
		}

		this.gambleActive = true;
		this.gambleReady = true;
		this.payFlagE = false;
		this.payFlagF = false;
		this.payFlagG = false;
	}

	/**
	 * Only counts down after a loss, where winAmount is 0. A won gamble is timed by updateWinShow
	 * instead, through the jackpotActive flag that startWinShow set. Under the stage controller
	 * the gamble stays shown, and gambleActive stays true.
	 */
	public final void updateGambleResult(long elapsed) {
		if (this.gambleActive && this.gambleReady && this.winAmount <= 0) {
			this.gambleDelay = (int) ((long) this.gambleDelay - elapsed);
			if (this.gambleDelay <= 0) {
				this.gambleReady = false;
				this.payFlagE = false;
				this.payFlagF = false;
				this.payFlagG = false;
				this.jackpotActive = false;
				if (!GameScreen.stageController.active) {
					this.gambleActive = false;
					this.continueAfterWin();
				}
			}
		}
	}

	/**
	 * Decides what follows a win or gamble once the money is settled: another gamble if money is
	 * still at stake, otherwise a bonus board round, a free spin, the broke state, or a full
	 * endRound.
	 */
	public final void continueAfterWin() {
		if (this.winAmount > 0) {
			this.startGamble();
		} else if (GameScreen.bonusBoard.active) {
			this.heldLastSpin = true;
			this.gambleUsed = false;
			this.holdAvailable = false;
			GameScreen.bonusBoard.newRound();
		} else if (this.bonusMode) {
			this.heldLastSpin = true;
			this.gambleUsed = false;
			this.holdAvailable = false;
			this.startBonusSpin();
		} else if (this.credit <= 0) {
			this.shownWin = 0;
			this.shownCredit = 0;
			this.holdAvailable = false;
			GameScreen.resetHintTimer();
		} else {
			this.endRound(true);
		}
	}

	/**
	 * Shows the win for 1500 units in phase 2, subPhase 2. maxWinLevel is 2 for multipliers of 100
	 * or more, 1 for 25 or more, else 0, so a 50 win doubled once by the gamble reaches level 2.
	 */
	public final void startWinShow() {
		this.phase = 2;
		this.subPhase = 2;
		if (this.topPayout >= 100) {
			this.maxWinLevel = 2;
		} else if (this.topPayout >= 25) {
			this.maxWinLevel = 1;
		} else {
			this.maxWinLevel = 0;
		}

		this.payoutTimer = 1500;
		this.bonusPhase = true;
		this.jackpotActive = true;
	}

	/**
	 * Moves the three payout coins from the win box to the credit box. Each coin chases a
	 * waypoint: left of the screen middle the waypoint slides right, and after that it drops
	 * toward the credit box. When coin 0 arrives the money is credited; when every coin has
	 * arrived the animation stops and the game moves on.
	 */
	public final void updateCoins() {
		if (this.movingCoins) {
			for (int coin = 0; coin < 3; ++coin) {
				if (this.coinFrame[coin] >= 0) {
					if (this.coinX[coin] < GameView.screenWidth >> 1) {
						this.coinTargetX[coin] += this.velocityX;
						if (this.coinTargetX[coin] > this.totalBox.centerX()) {
							this.coinTargetX[coin] = this.totalBox.centerX();
						}
					} else {
						if (this.coinTargetX[coin] != this.totalBox.centerX()) {
							this.coinTargetX[coin] = this.totalBox.centerX();
						}

						this.coinTargetY[coin] += this.velocityY;
						if (this.coinTargetY[coin] > this.totalBox.centerY()) {
							this.coinTargetY[coin] = this.totalBox.centerY();
						}
					}

					int shift = this.speedShift;
					int dx = this.coinTargetX[coin] - this.coinX[coin];
					int dy = this.coinTargetY[coin] - this.coinY[coin];
					int stepX = 0;
					int stepY = 0;
					int absX = this.coinTargetX[coin] - this.coinX[coin];
					if (absX < 0) {
						absX = -absX;
					}

					int absY = this.coinTargetY[coin] - this.coinY[coin];
					if (absY < 0) {
						absY = -absY;
					}

					// approximate distance: max + min / 2
					int distance = absX + absY - ((absX > absY ? absY : absX) >> 1);
					if (this.coinX[coin] != this.coinTargetX[coin]
							|| this.coinY[coin] != this.coinTargetY[coin]) {
						// Steps have a length of about 2^shift along the approximate distance.
						// With dx 30, dy 40 and shift 5, distance is 70 - 15 = 55, giving steps
						// 960/55 = 17 and 1280/55 = 23. The check above keeps distance above 0.
						stepX = (dx << shift) / distance;
						stepY = (dy << shift) / distance;
					}

					this.coinX[coin] += stepX;
					this.coinY[coin] += stepY;
					// Snaps to the waypoint once a step would reach or pass it on both axes, so a
					// coin lands exactly on the credit box centre that arrival is tested against.
					if (Math.abs(dx) <= Math.abs(stepX)
							&& Math.abs(dy) <= Math.abs(stepY)) {
						this.coinX[coin] = this.coinTargetX[coin];
						this.coinY[coin] = this.coinTargetY[coin];
					}

					this.coinFrame[coin] = (this.coinFrame[coin] + 1)
							% GameScreen.coinSprite.getFrameSequenceLength();
				}
			}

			// Credit is capped at 9999999. The bet is then re-fitted and the credit display starts
			// counting up.
			if (this.pendingCoins > 0
					&& this.coinX[0] == this.totalBox.centerX()
					&& this.coinY[0] == this.totalBox.centerY()) {
				if (this.credit + this.pendingCoins > 9999999) {
					this.credit = 9999999;
				} else {
					this.credit += this.pendingCoins;
				}

				this.pendingCoins = 0;
				this.clampBet();
				this.computeCountSteps();
				this.flash(4);
			}

			boolean arrived = true;

			for (int coin = 0; coin < 3; ++coin) {
				if (this.coinFrame[coin] < 0) {
					arrived = false;
					break;
				}

				if (this.coinX[coin] != this.totalBox.centerX()
						|| this.coinY[coin] != this.totalBox.centerY()) {
					arrived = false;
					break;
				}
			}

			if (arrived) {
				this.movingCoins = false;
				if (GameScreen.stageController.active) {
					GameScreen.stageController.nextStage();
				} else if (this.phase == 2) {
					if (this.subPhase == 6) {
						BonusBoard.advanceGame();
					} else if (this.subPhase == 3) {
						this.continueAfterWin();
					}
				}
			} else {
				// Only the first waiting coin counts toward launch, so coin 1 launches three calls
				// after coin 0 and coin 2 three calls after that.
				for (int coin = 0; coin < 3; ++coin) {
					if (this.coinFrame[coin] < 0) {
						++this.coinFrame[coin];
						break;
					}
				}
			}
		}
	}

	private void drawCoins(Graphics g) {
		if (this.movingCoins) {
			for (int coin = 0; coin < 3; ++coin) {
				if (this.coinFrame[coin] >= 0) {
					GameScreen.coinSprite.setFrame(this.coinFrame[coin]);
					GameScreen.coinSprite.setPosition(GameScreen.screenOffsetX
							+ this.coinX[coin]
							- (GameScreen.coinSprite.getWidth() >> 1),
							this.coinY[coin]
									- (GameScreen.coinSprite.getHeight() >> 1));
					GameScreen.coinSprite.paint(g);
				}
			}
		}
	}

	/**
	 * Starts the coin animation for the current win. The amount moves into pendingCoins and
	 * winAmount is zeroed, so the win box counts down while the coins fly. A win of 0 does
	 * nothing.
	 */
	public final void collectWin() {
		if (this.winAmount > 0) {
			this.pendingCoins = this.winAmount;
			// rise is how far the coins first lift. speedShift sets the step length, 2^shift
			// pixels after the increment below.
			int rise;
			if (GameView.screenWidth >= 480 && GameView.screenHeight >= 800) {
				rise = 65;
				this.speedShift = 5;
			} else if (GameView.screenWidth >= 360 && GameView.screenHeight >= 640) {
				rise = 60;
				this.speedShift = 4;
			} else if (GameView.screenWidth >= 320 && GameView.screenHeight >= 480) {
				rise = 50;
				this.speedShift = 4;
			} else if (GameView.screenWidth >= 240 && GameView.screenHeight >= 320) {
				rise = 40;
				this.speedShift = 4;
			} else {
				rise = 30;
				this.speedShift = 3;
			}

			++this.speedShift;
			// Waypoint speeds scale with the horizontal distance between the boxes: vx = 2 *
			// distance * shift / rise and vy = distance / 2 * shift / rise. A distance of 160 with
			// rise 40 and shift 5 gives 40 and 10.
			int distance = this.totalBox.centerX() - this.winCountBox.centerX();
			this.velocityX = (distance << 1) * 1000 / rise * this.speedShift / 1000;
			this.velocityY = (distance >> 1) * 1000 / rise * this.speedShift / 1000;

			for (int coin = 0; coin < 3; ++coin) {
				this.coinX[coin] = this.winCountBox.centerX();
				this.coinY[coin] = this.winCountBox.centerY();
				this.coinTargetX[coin] = this.coinX[coin];
				this.coinTargetY[coin] = this.coinY[coin] - rise;
				this.coinFrame[coin] = -3;
			}

			// Coin 0 starts at once and the others wait on negative frames.
			this.coinFrame[0] = 0;
			this.movingCoins = true;
			this.payFlagE = false;
			this.payFlagF = false;
			this.payFlagG = false;
			this.winAmount = 0;
			this.computeCountSteps();
		}
	}

	/**
	 * Scores one line from three ring slots, returning a payout index or -1. Kind 1 acts as a
	 * wild: three equal kinds, two equal plus a kind 1, or two kind 1s plus anything all match. If
	 * the matched kind has no payout, or nothing matched, a line made only of kinds 5, 4, 3 and 1
	 * pays index 4. For example 5,1,5 returns 1, 5,4,3 returns 4, and 0,0,0 returns -1.
	 */
	private int evaluateLine(int indexA, int indexB, int indexC) {
		int[] kinds = new int[3];
		int[] symbols = new int[]{this.reelSymbolsA[indexA], this.reelSymbolsB[indexB],
				this.reelSymbolsC[indexC]};

		for (int n = 0; n < 3; ++n) {
			kinds[n] = GameConstants.bytes[symbols[n]];
		}

		int match = -1;
		if (kinds[0] == kinds[1] && kinds[1] == kinds[2]) {
			match = kinds[0];
		} else if (kinds[0] == kinds[1] && kinds[2] == 1) {
			match = kinds[0];
		} else if (kinds[0] == kinds[2] && kinds[1] == 1) {
			match = kinds[0];
		} else if (kinds[1] == kinds[2] && kinds[0] == 1) {
			match = kinds[1];
		} else if (kinds[0] == kinds[1] && kinds[0] == 1) {
			match = kinds[2];
		} else if (kinds[0] == kinds[2] && kinds[0] == 1) {
			match = kinds[1];
		} else if (kinds[1] == kinds[2] && kinds[1] == 1) {
			match = kinds[0];
		}

		if (match != -1) {
			if (match == 1) {
				return 0;
			}

			if (match == 5) {
				return 1;
			}

			if (match == 4) {
				return 2;
			}

			if (match == 3) {
				return 3;
			}

			if (match == 10) {
				return 5;
			}

			if (match == 7) {
				return 6;
			}

			if (match == 9) {
				return 7;
			}

			if (match == 8) {
				return 8;
			}

			if (match == 6) {
				return 9;
			}
		}

		int mixed = 0;

		for (int n = 0; n < 3; ++n) {
			if (kinds[n] == 5 || kinds[n] == 4 || kinds[n] == 3
					|| kinds[n] == 1) {
				++mixed;
			}
		}

		if (mixed == 3) {
			return 4;
		}

		return -1;
	}

	/**
	 * Starts a spin when the game allows it. Idle needs the spin button's intro flag and no bonus
	 * running, a free spin needs phase 2, subPhase 5, and the stage controller, when active,
	 * allows only stage 12. A start pays any uncollected win, takes the bet outside free spins,
	 * and lifts the unheld reels; updateBounce begins the drop when the lift ends. pressed records
	 * the press even when no spin starts.
	 */
	public final void spin(boolean resetBonus, boolean pressed) {
		if (!GameScreen.fadingOut
				&& !GameScreen.fadingIn
				&& !GameScreen.stageController.inputBlocked
				&& !GameScreen.stageController.dialogShown) {
			boolean start = false;
			if (!this.spinFlagP && !this.dropping && !this.lineDisplay) {
				if (this.phase == 0) {
					if (this.lineWonA
							&& !GameScreen.bonusBoard.active
							&& !this.bonusMode) {
						start = true;
					}
				} else if (this.phase == 2 && this.subPhase == 5) {
					start = true;
				}
			}

			if (!this.spinFlagP && !this.dropping && !this.lineDisplay
					&& GameScreen.stageController.active) {
				if (GameScreen.stageController.stage == 12) {
					start = true;
				} else {
					start = false;
				}
			}

			if (start) {
				this.spinFlagP = true;
				this.betUpHeld = false;
				this.betDownHeld = false;
				this.lineWonA = false;
				this.winFlagB = false;
				this.winFlagC = false;
				this.winFlagA = false;
				this.payFlagE = false;
				this.payFlagF = false;
				this.payFlagG = false;
				this.resultTimer = 100;
				this.autoIndex = -3;
				// The bonus board is reset only by a press outside free spins with no free spins
				// left, so a free spin keeps the board's state.
				if (resetBonus && !this.bonusMode && this.winCredit == 0) {
					GameScreen.bonusBoard.active = false;
					GameScreen.bonusBoard.ready = false;
					GameScreen.bonusBoard.selected = false;
				}

				this.bonusCount = 0;
				this.scatterCount = 0;

				for (int n = 0; n < 9; ++n) {
					this.symbolHits[n] = false;
					this.bonusHits[n] = false;
					this.lineFlags[n] = false;
					this.lineWinAmounts[n] = 0;
				}

				for (int n = 0; n < 9; ++n) {
					this.lineTimers[n] = 0;
					this.lineOn[n] = false;
				}

				this.gambleActive = false;
				// Pays out the pending win before the bet is taken, so the coins carry the old win
				// while the credit drops.
				this.collectWin();
				if (!this.bonusMode) {
					this.credit -= this.totalBet;
					if (this.credit < 0) {
						this.credit = 0;
					}

					this.flash(4);
				}

				// Runs after the bet check, so the free spin that used the last credit is not
				// charged. bonusMode ends only here.
				if (this.winCredit == 0) {
					this.bonusMode = false;
				}

				this.computeCountSteps();

				// Lift of half a step plus one for two frames; held reels stay still.
				for (int reel = 0; reel < 3; ++reel) {
					if (!this.holdEnabled[reel]) {
						this.holdOffsets[reel] = -((this.scrollStep >> 1) + 1);
						this.holdFrames[reel] = 2;
					}
				}
			}

			if (pressed) {
				this.spinPressed = true;
			}
		}
	}

	/**
	 * Puts the machine into phase 1 and starts the drop with 1750 units of free scroll. Coming
	 * from phase 2, endRound(false) clears holds without going idle, and restartIntro turns the
	 * buttons off for the spin. Only unheld reels are set moving.
	 */
	private void startDrop() {
		if (this.phase == 2) {
			this.endRound(false);
		}

		this.phase = 1;
		this.restartIntro();
		this.dropping = true;
		this.dropTimer = 1750;
		this.spinCounter = 0;
		this.dropCooldown = 0;

		for (int reel = 0; reel < 3; ++reel) {
			this.holdOffsets[reel] = 0;
			this.holdFrames[reel] = 0;
			if (!this.holdEnabled[reel]) {
				this.columnActive[reel] = true;
			}
		}

		this.freeSpinPulse = false;
		this.messageFlag = false;
		if (SoundSettings.enabled) {
			GameView.renderer.stopAll();
			GameView.renderer.play(Config.soundStart, -1);
		}
	}

	/**
	 * Repeats bet changes while a bet button stays held and the reels are still. Counting calls:
	 * the first step comes after 10 calls, each further step 25 calls later, and each step changes
	 * the bet by 1, 5, 11, 23 and then 47 on every call. Going up it caps at 1000 and at what the
	 * credit covers; going down it stops at 1.
	 */
	public final void updateBetRepeat(long elapsed) {
		if (!this.dropping) {
			if (this.winFlagA && this.betUpHeld && this.betPerLine < 1000) {
				int previous = this.betPerLine;
				--this.upRepeatTimer;
				if (this.upRepeatTimer <= 0) {
					this.upRepeatTimer = 25;
					++this.upRepeatCount;
				}

				if (this.upRepeatCount == 1) {
					++this.betPerLine;
				} else if (this.upRepeatCount == 2) {
					this.betPerLine += 5;
				} else if (this.upRepeatCount == 3) {
					this.betPerLine += 11;
				} else if (this.upRepeatCount == 4) {
					this.betPerLine += 23;
				} else if (this.upRepeatCount >= 5) {
					this.betPerLine += 47;
				}

				if (this.upRepeatCount >= 1) {
					if (this.betPerLine > 1000) {
						this.betPerLine = 1000;
					}

					if (this.betPerLine * this.lineCount > this.credit) {
						this.betPerLine = this.credit / this.lineCount;
					}

					this.totalBet = this.lineCount * this.betPerLine;
				}

				if (previous != this.betPerLine) {
					this.accumulator = (int) ((long) this.accumulator + elapsed);
					if (this.accumulator % 250 < 125) {
						this.flash(2);
						this.flash(3);
					}
				}
			}

			if (this.winFlagC && this.betDownHeld && this.betPerLine > 1) {
				int previous = this.betPerLine;
				--this.downRepeatTimer;
				if (this.downRepeatTimer <= 0) {
					this.downRepeatTimer = 25;
					++this.downRepeatCount;
				}

				if (this.downRepeatCount == 1) {
					--this.betPerLine;
				} else if (this.downRepeatCount == 2) {
					this.betPerLine -= 5;
				} else if (this.downRepeatCount == 3) {
					this.betPerLine -= 11;
				} else if (this.downRepeatCount == 4) {
					this.betPerLine -= 23;
				} else if (this.downRepeatCount >= 5) {
					this.betPerLine -= 47;
				}

				if (this.downRepeatCount >= 1) {
					if (this.betPerLine < 1) {
						this.betPerLine = 1;
					}

					this.totalBet = this.lineCount * this.betPerLine;
				}

				if (previous != this.betPerLine) {
					this.accumulator = (int) ((long) this.accumulator + elapsed);
					if (this.accumulator % 250 < 125) {
						this.flash(2);
						this.flash(3);
					}
				}
			}
		}
	}

	/**
	 * Lowers the bet by one on the first press and arms the repeat in updateBetRepeat. betDownHeld
	 * blocks repeat presses until it is cleared outside this method, for example by spin. Note
	 * that pointerPressed calls this from the rectangle named betUpButton.
	 */
	public final void betDown() {
		if ((!this.dropping && this.phase == 0 && this.winFlagC
				|| GameScreen.stageController.active) && !this.betDownHeld) {
			this.downRepeatTimer = 10;
			this.downRepeatCount = 0;
			this.betDownHeld = true;
			if (this.betPerLine > 1) {
				int previous = this.betPerLine;
				--this.betPerLine;
				if (this.betPerLine < 1) {
					this.betPerLine = 1;
				}

				this.totalBet = this.lineCount * this.betPerLine;
				if (previous != this.betPerLine) {
					this.flash(2);
					this.flash(3);
					this.accumulator = 0;
				}
			}
		}

		this.leftPressed = true;
	}

	/**
	 * Raises the bet by one on the first press, only while it is under 1000 and the total is below
	 * the credit, and arms the repeat. Called from the betDownButton rectangle.
	 */
	public final void betUp() {
		if ((!this.dropping && this.phase == 0 && this.winFlagA
				|| GameScreen.stageController.active) && !this.betUpHeld) {
			this.upRepeatTimer = 10;
			this.upRepeatCount = 0;
			this.betUpHeld = true;
			if (this.betPerLine < 1000
					&& this.betPerLine * this.lineCount < this.credit) {
				int previous = this.betPerLine;
				++this.betPerLine;
				if (this.betPerLine > 1000) {
					this.betPerLine = 1000;
				}

				if (this.betPerLine * this.lineCount > this.credit) {
					this.betPerLine = this.credit / this.lineCount;
				}

				this.totalBet = this.lineCount * this.betPerLine;
				if (previous != this.betPerLine) {
					this.flash(2);
					this.flash(3);
					this.accumulator = 0;
				}
			}
		}

		this.rightPressed = true;
	}

	/**
	 * Toggles a hold in phase 0 while holds are offered, allowing at most two held reels. Holding
	 * any reel sets heldLastSpin, so a losing spin returns to idle without a second offer. The
	 * hint sweep restarts after each toggle.
	 */
	private void toggleHold(int reel) {
		if (!this.dropping && this.phase == 0 && this.holdAvailable) {
			int held = 0;

			for (int n = 0; n < 3; ++n) {
				if (this.holdEnabled[n]) {
					++held;
				}
			}

			if (this.holdEnabled[reel]) {
				this.holdEnabled[reel] = false;
			} else if (held < 2) {
				this.holdEnabled[reel] = true;
			}

			this.heldLastSpin = false;

			for (int n = 0; n < 3; ++n) {
				if (this.holdEnabled[n]) {
					this.heldLastSpin = true;
					break;
				}
			}

			this.resultTimer = 100;
			this.autoIndex = -3;
		}
	}

	/**
	 * Cycles the line count 1 to 9 and wraps. If the new total exceeds the credit it falls back to
	 * 1. With bet 4 and credit 20, 5 lines (20) is allowed but 6 (24) goes back to 1. The chosen
	 * lines and their cells are then lit.
	 */
	public final void nextLineCount() {
		if (!this.dropping && this.phase == 0
				|| GameScreen.stageController.active) {
			int previous = this.lineCount;
			++this.lineCount;
			if (this.lineCount > 9) {
				this.lineCount = 1;
			}

			if (this.lineCount * this.betPerLine > this.credit) {
				this.lineCount = 1;
			}

			this.totalBet = this.betPerLine * this.lineCount;
			this.selectLines(true, this.lineCount - 1);
			if (previous != this.lineCount) {
				this.flash(1);
				this.flash(3);
			}
		}

		this.linesPressed = true;
	}

	/**
	 * Pays out the win during the gamble wait instead of gambling.
	 */
	public final void collect() {
		if (!this.dropping && this.phase == 2 && this.subPhase == 3
				|| GameScreen.stageController.active) {
			this.collectWin();
			this.flash(0);
		}

		this.pressedE = true;
	}

	/**
	 * Card gamble on the upper half: cards 9 to 16 double the win and topPayout and restart the
	 * win show; other cards clear the win. The result is then shown on the card.
	 */
	public final void gambleUpper() {
		if (!this.dropping && this.phase == 2 && this.subPhase == 3
				|| GameScreen.stageController.active) {
			boolean won = false;
			if (this.pickIndex >= 9 && this.pickIndex <= 16) {
				this.winAmount <<= 1;
				won = true;
				this.topPayout <<= 1;
				this.startWinShow();
			} else {
				this.winAmount = 0;
			}

			this.computeCountSteps();
			this.showGambleResult(won);
			this.flash(0);
		}

		this.pressedF = true;
	}

	/**
	 * Mirror of gambleUpper: cards 1 to 8 win.
	 */
	public final void gambleLower() {
		if (!this.dropping && this.phase == 2 && this.subPhase == 3
				|| GameScreen.stageController.active) {
			boolean won = false;
			if (this.pickIndex >= 1 && this.pickIndex <= 8) {
				this.winAmount <<= 1;
				won = true;
				this.topPayout <<= 1;
				this.startWinShow();
			} else {
				this.winAmount = 0;
			}

			this.computeCountSteps();
			this.showGambleResult(won);
			this.flash(0);
		}

		this.pressedG = true;
	}

	/**
	 * Counts down lines lit by selectLines and switches them off when their time ends. It stops
	 * during the win blink, and a line whose left or right cell flag is set never times out.
	 */
	public final void updateLineTimers(long elapsed) {
		boolean counting = true;
		if (this.phase == 2 && this.subPhase == 1) {
			counting = false;
		}

		if (counting) {
			for (int line = 0; line < 9; ++line) {
				if (this.lineOn[line] && !this.cellDone[line]
						&& !this.cellDone[line + 9]) {
					this.lineTimers[line] = (int) ((long) this.lineTimers[line] - elapsed);
					if (this.lineTimers[line] <= 0) {
						this.lineOn[line] = false;
					}
				}
			}
		}
	}

	private void selectLines(boolean upTo, int index) {
		if (upTo) {
			for (int n = 0; n <= index; ++n) {
				this.cellDone[n] = true;
			}

			for (int n = index + 1; n < this.cellDone.length; ++n) {
				this.cellDone[n] = false;
			}

			int lastLine = index % 9;

			for (int n = 0; n <= lastLine; ++n) {
				this.lineTimers[n] = 500;
				this.lineOn[n] = true;
			}

			for (int n = lastLine + 1; n < this.lineOn.length; ++n) {
				this.lineTimers[n] = 0;
				this.lineOn[n] = false;
			}
		} else {
			for (int n = 0; n < this.cellDone.length; ++n) {
				this.cellDone[n] = false;
			}

			this.cellDone[index] = true;
			int line = index % 9;

			for (int n = 0; n < this.lineOn.length; ++n) {
				this.lineTimers[n] = 0;
				this.lineOn[n] = false;
			}

			this.lineTimers[line] = 250;
			this.lineOn[line] = true;
		}
	}

	/**
	 * Back to phase 0 with subPhase -1. It re-fits the bet, clears the bonus board selection and
	 * replays the button intro.
	 */
	public final void returnToIdle() {
		this.clampBet();
		this.phase = 0;
		this.subPhase = -1;
		GameScreen.bonusBoard.selectedIndex = -1;
		this.restartIntro();
	}

	/**
	 * Lights the scored lines and starts the 125-unit blink in phase 2, subPhase 1.
	 */
	public final void startWinBlink() {
		this.showWinLines(true);
		this.blinkFrame = 0;
		this.blinkTimer = 125;
		this.subPhase = 1;
		this.phase = 2;
	}

	/**
	 * Ends the pause after the reels stop. It calls evaluateSpin only if the machine is still in
	 * phase 1, so the scoring runs once per drop.
	 */
	public final void updateLineDisplay(long elapsed) {
		if (this.lineDisplay && this.dropDelay > 0) {
			this.dropDelay = (int) ((long) this.dropDelay - elapsed);
			if (this.dropDelay <= 0 && this.phase == 1) {
				this.dropDelay = 0;
				this.lineDisplay = false;
				this.evaluateSpin();
			}
		}
	}

	/**
	 * Picks a card different from the last one, so two gambles in a row never show the same card,
	 * and waits in phase 2, subPhase 3 for the choice. The intro replay lights the three gamble
	 * buttons one by one.
	 */
	public final void startGamble() {
		int previous = this.pickIndex;

		do {
			this.pickIndex = 1 + RandomUtil.nextInt(16);
		} while (this.pickIndex == previous);

		this.subPhase = 3;
		this.phase = 2;
		if (this.ballHeight <= 0) {
			this.initBall();
		}

		this.pickRevealed = false;
		this.restartIntro();
	}

	/**
	 * Switches on every line that scored in the last spin and clears markedCells.
	 */
	public final void showWinLines(boolean unused) {
		for (int n = 0; n < 9; ++n) {
			if (this.lineFlags[n]) {
				this.lineOn[n] = true;
			}
		}

		for (int n = 0; n < 9; ++n) {
			this.markedCells[n] = false;
		}
	}

	/**
	 * Holds the win show (subPhase 2) or a won gamble (subPhase 4) for payoutTimer, then starts
	 * the next gamble. Under the stage controller it advances the stage instead.
	 */
	public final void updateWinShow(long elapsed) {
		if (this.phase == 2
				&& (this.subPhase == 2 || this.subPhase == 4)
				&& this.jackpotActive) {
			if (this.bonusPhase) {
				this.payoutTimer = (int) ((long) this.payoutTimer - elapsed);
				if (this.payoutTimer <= 0) {
					this.bonusPhase = false;
				}
			} else {
				this.payFlagE = false;
				this.payFlagF = false;
				this.payFlagG = false;
				if (GameScreen.stageController.active) {
					this.jackpotActive = false;
					this.gambleActive = false;
					GameScreen.stageController.nextStage();
					return;
				}

				if (this.phase == 2) {
					if (this.subPhase == 2) {
						this.jackpotActive = false;
						this.gambleActive = false;
						this.startGamble();
					} else if (this.subPhase == 4) {
						this.jackpotActive = false;
						this.gambleActive = false;
						this.startGamble();
						this.restartIntro();
					}
				}
			}
		}
	}

	/**
	 * Draws the whole machine in back-to-front order: the three top buttons, the main panel, the
	 * clipped reels, holds, pay lines and cells, value boxes, gamble panel and card, the control
	 * buttons, and the flying coins last so they pass over everything. The draw methods get
	 * tutorial false, so they use the game flags.
	 */
	public final void paint(Graphics g) {
		for (int button = 0; button < 3; ++button) {
			if (button == 0) {
				if (!GameScreen.overlayShown && !GameScreen.dialog.visible
						&& !this.dropping && !GameScreen.stageController.active
						&& !GameScreen.bonusBoard.ready
						&& !GameScreen.menuOpen && this.phase != 1
						&& this.phase != 2) {
					// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image is placed by its
					// rectangle's top-left corner.
					g.drawImage(GameScreen.buttonImage, GameScreen.screenOffsetX
							+ this.payButton.x, this.payButton.y, 20);
				} else {
					g.drawImage(GameScreen.buttonImageAlt, GameScreen.screenOffsetX
							+ this.payButton.x, this.payButton.y, 20);
				}

				// Titles longer than 13 characters are split into two lines. German uses a fixed
				// split; other languages split at the last space character.
				if (GameScreen.payoutTitle.length() > 13) {
					String firstLine;
					String secondLine;
					if (Assets.language.compareTo("de") == 0) {
						firstLine = "AUSZAHLUNGS-";
						secondLine = "TABELLE";
					} else {
						int space = GameScreen.payoutTitle.lastIndexOf(32);
						firstLine = GameScreen.payoutTitle.substring(0, space);
						secondLine = GameScreen.payoutTitle.substring(space + 1,
								GameScreen.payoutTitle.length());
					}

					GameScreen.font.drawText(g, firstLine.toCharArray(),
							GameScreen.screenOffsetX + this.payButton.centerX(),
							this.payButton.centerY() + this.upperLineShift
									- GameScreen.font.getHeight(), 17);
					GameScreen.font.drawText(g, secondLine.toCharArray(),
							GameScreen.screenOffsetX + this.payButton.centerX(),
							this.payButton.centerY() - this.lowerLineShift, 17);
				} else {
					GameScreen.font.drawText(g, GameScreen.payoutTitle.toCharArray(),
							GameScreen.screenOffsetX + this.payButton.centerX(),
							this.payButton.centerY()
									- (GameScreen.font.getHeight() >> 1)
									- this.labelShift, 17);
				}
			}

			if (button == 1) {
				if (this.freeSpinPulse) {
					g.drawImage(GameScreen.buttonImage, GameScreen.screenOffsetX
							+ this.creditButton.x, this.creditButton.y, 20);
				} else {
					g.drawImage(GameScreen.buttonImageAlt, GameScreen.screenOffsetX
							+ this.creditButton.x, this.creditButton.y, 20);
				}

				// The free-spin count follows the caption after a space, and a negative count
				// shows as 0.
				String prefix = " ";
				String count;
				if (this.winCredit < 0) {
					count = new StringBuffer().append(prefix).append("0")
							.toString();
				} else {
					count = new StringBuffer().append(prefix).append("")
							.append(this.winCredit).toString();
				}

				String firstPart = "";
				String secondPart = "";
				int textX = 0;
				int countX = 0;
				boolean singleLine = true;
				// The caption is split into two lines when it is longer than 13 characters (at its
				// first space) or in German below 320x480 (after its first hyphen, which stays on
				// the first line).
				if (GameScreen.winCaption.length() > 13
						|| Assets.language.compareTo("de") == 0
						&& (GameView.screenWidth < 320 || GameView.screenHeight < 480)) {
					singleLine = false;
				}

				if (!singleLine) {
					int split;
					if (GameScreen.winCaption.length() > 13) {
						split = GameScreen.winCaption.indexOf(" ");
						firstPart = GameScreen.winCaption.substring(0, split);
					} else {
						split = GameScreen.winCaption.indexOf("-");
						firstPart = GameScreen.winCaption.substring(0, split + 1);
					}

					secondPart = GameScreen.winCaption.substring(split + 1,
							GameScreen.winCaption.length());
					// textX and countX are offset from the two ends of the width of the longer
					// part plus the count, by half of each one's width. The caption and the count
					// then form one block centred on the button.
					String widest = firstPart.length() > secondPart.length()
							? new StringBuffer().append(firstPart).append(" ").append(count).toString()
							: new StringBuffer().append(secondPart).append(" ").append(count).toString();
					int widestWidth = GameScreen.font.measureText(widest.toCharArray());
					textX = GameScreen.screenOffsetX + this.creditButton.centerX()
							- (widestWidth >> 1)
							+ ((firstPart.length() > secondPart.length()
									? GameScreen.font.measureText(firstPart.toCharArray())
									: GameScreen.font.measureText(secondPart.toCharArray())) >> 1);
					countX = GameScreen.screenOffsetX + this.creditButton.centerX()
							+ (widestWidth >> 1)
							- (GameScreen.font.measureText(count.toCharArray()) >> 1);
				}

				// The small font is used when no free spins remain and the credit button is not
				// pulsing; otherwise the regular font.
				if (this.winCredit <= 0 && !this.freeSpinPulse) {
					if (!singleLine) {
						GameScreen.smallFont.drawText(g, firstPart.toCharArray(),
								textX, this.creditButton.centerY()
										- GameScreen.smallFont.getHeight()
										+ this.upperLineShift, 17);
						GameScreen.smallFont.drawText(g, secondPart.toCharArray(),
								textX, this.creditButton.centerY()
										- this.lowerLineShift, 17);
						GameScreen.smallFont.drawText(g, count.toCharArray(),
								countX, this.creditButton.centerY()
										- (GameScreen.smallFont.getHeight() >> 1)
										- this.labelShift, 17);
					} else {
						GameScreen.smallFont.drawText(g,
								new StringBuffer().append(GameScreen.winCaption)
										.append(count).toString().toCharArray(),
								GameScreen.screenOffsetX + this.creditButton.centerX(),
								this.creditButton.centerY()
										- (GameScreen.smallFont.getHeight() >> 1)
										- this.labelShift, 17);
					}
				} else if (!singleLine) {
					GameScreen.font.drawText(g, firstPart.toCharArray(), textX,
							this.creditButton.centerY() - GameScreen.font.getHeight()
									+ this.upperLineShift, 17);
					GameScreen.font.drawText(g, secondPart.toCharArray(), textX,
							this.creditButton.centerY() - this.lowerLineShift, 17);
					GameScreen.font.drawText(g, count.toCharArray(), countX,
							this.creditButton.centerY()
									- (GameScreen.font.getHeight() >> 1)
									- this.labelShift, 17);
				} else {
					GameScreen.font.drawText(g,
							new StringBuffer().append(GameScreen.winCaption)
									.append(count).toString().toCharArray(),
							GameScreen.screenOffsetX + this.creditButton.centerX(),
							this.creditButton.centerY()
									- (GameScreen.font.getHeight() >> 1)
									- this.labelShift, 17);
				}
			}

			if (button == 2) {
				g.drawImage(GameScreen.gambleButtonImage, GameScreen.screenOffsetX
						+ this.gambleButton.x, this.gambleButton.y, 20);
			}
		}

		g.drawImage(GameScreen.mainPanel, GameScreen.screenOffsetX + this.screenX,
				this.screenY, 20);
		this.drawReels(g);
		this.drawHoldButtons(g);
		this.drawLines(g);
		this.drawBoxes(g);
		this.drawGamblePanel(g);
		this.drawGambleCard(g, false);
		this.drawLinesButton(g, false, false, false);
		this.drawBetButtons(g, false, false, false);
		this.drawCollectButton(g, false, false, false);
		this.drawGambleButtons(g, false, false, false);
		this.drawSpinButton(g, false, false, false);
		this.drawCoins(g);
	}

	/**
	 * Lights a hold button while holds are offered: in the hold-offer phase on the off half of
	 * holdBlink, otherwise when the reel is held or the hint sweep is on it. The label uses the
	 * large font only while holds are offered.
	 */
	private void drawHoldButtons(Graphics g) {
		for (int pick = 0; pick < 3; ++pick) {
			boolean lit = false;
			if (this.holdAvailable
					&& (this.phase == 2 ? this.subPhase == 0 && !this.holdBlink
							: this.holdEnabled[pick] || this.autoIndex == pick)) {
				lit = true;
			}

			if (lit) {
				g.drawImage(GameScreen.pickImage, GameScreen.screenOffsetX
						+ this.pickButtons[pick].x, this.pickButtons[pick].y, 20);
			} else {
				g.drawImage(GameScreen.pickImageAlt, GameScreen.screenOffsetX
						+ this.pickButtons[pick].x, this.pickButtons[pick].y, 20);
			}

			if (this.holdAvailable) {
				GameScreen.font.drawText(g, GameScreen.pickLabel.toCharArray(),
						GameScreen.screenOffsetX + this.pickButtons[pick].centerX(),
						this.pickButtons[pick].centerY()
								- (GameScreen.font.getHeight() >> 1)
								- this.labelShift, 17);
			} else {
				GameScreen.smallFont.drawText(g, GameScreen.pickLabel.toCharArray(),
						GameScreen.screenOffsetX + this.pickButtons[pick].centerX(),
						this.pickButtons[pick].centerY()
								- (GameScreen.smallFont.getHeight() >> 1)
								- this.labelShift, 17);
			}
		}
	}

	/**
	 * Starts a 150-unit flash for a value box (0 win, 1 lines, 2 bet, 3 total, 4 credit). A flash
	 * already running is not restarted.
	 */
	public final void flash(int box) {
		if (!this.flashFlags[box]) {
			this.flashTimers[box] = 150;
			this.flashFlags[box] = true;
		}
	}

	public final void startPulse() {
		this.pulseTimer = 150;
		this.pulseActive = true;
	}

	public final void startFreeSpinPulse() {
		this.freeSpinPulseTimer = 150;
		this.freeSpinPulse = true;
	}

	/**
	 * Counts down the box flashes, the message and both pulse timers. Nothing counts while the
	 * button intro is running.
	 */
	public final void updateFlashes(long elapsed) {
		if (this.introActive) {
			return;
		}

		for (int box = 0; box < 5; ++box) {
			if (this.flashFlags[box]) {
				this.flashTimers[box] = (int) ((long) this.flashTimers[box] - elapsed);
				if (this.flashTimers[box] <= 0) {
					this.flashFlags[box] = false;
				}
			}
		}

		if (this.messageFlag) {
			this.messageTimer = (int) ((long) this.messageTimer - elapsed);
			if (this.messageTimer <= 0) {
				this.messageFlag = false;
			}
		}

		if (this.pulseActive) {
			this.pulseTimer = (int) ((long) this.pulseTimer - elapsed);
			if (this.pulseTimer <= 0) {
				this.pulseActive = false;
			}
		}

		if (this.freeSpinPulse) {
			this.freeSpinPulseTimer = (int) ((long) this.freeSpinPulseTimer - elapsed);
			if (this.freeSpinPulseTimer <= 0) {
				this.freeSpinPulse = false;
			}
		}
	}

	/**
	 * Frames first, then numbers, then labels, so the text lies on top of the frames.
	 */
	private void drawBoxes(Graphics g) {
		this.drawBoxFrame(g, -1);

		for (int box = 0; box < 5; ++box) {
			this.drawBoxValue(g, box);
		}

		for (int box = 0; box < 5; ++box) {
			this.drawBoxLabel(g, box);
		}
	}

	/**
	 * Draws one box's number in counterFont, centred on the box and lifted 1 pixel on screens
	 * under 220 high. Boxes 0 and 4 show the displayed counters, not the real values.
	 */
	public final void drawBoxValue(Graphics g, int box) {
		int shift = 0;
		if (GameView.screenHeight < 220) {
			shift = -1;
		}

		if (box == 0) {
			GameScreen.counterFont.drawText(g,
					new StringBuffer().append(this.shownWin).append("")
							.toString().toCharArray(),
					GameScreen.screenOffsetX + this.winCountBox.centerX(),
					this.winCountBox.centerY()
							- (GameScreen.counterFont.getHeight() >> 1) + shift, 17);
		} else if (box >= 1 && box <= 3) {
			String text;
			if (box == 1) {
				text = new StringBuffer().append(this.lineCount).append("").toString();
			} else if (box == 2) {
				text = new StringBuffer().append(this.betPerLine).append("").toString();
			} else {
				text = new StringBuffer().append(this.totalBet).append("").toString();
			}

			GameScreen.counterFont.drawText(g, text.toCharArray(),
					GameScreen.screenOffsetX + this.winCountBoxes[box - 1].centerX(),
					this.winCountBoxes[box - 1].centerY()
							- (GameScreen.counterFont.getHeight() >> 1) + shift, 17);
		} else if (box == 4) {
			GameScreen.counterFont.drawText(g,
					new StringBuffer().append(this.shownCredit).append("")
							.toString().toCharArray(),
					GameScreen.screenOffsetX + this.totalBox.centerX(),
					this.totalBox.centerY()
							- (GameScreen.counterFont.getHeight() >> 1) + shift, 17);
		}
	}

	/**
	 * Draws one box's caption above it, centred on boxCenterXs with per-language nudges by
	 * fractions of the font spacing. On screens below 240x320 the French and Italian values
	 * replace the earlier nudge instead of adding to it.
	 */
	public final void drawBoxLabel(Graphics g, int box) {
		String label;
		if (box == 0) {
			label = GameScreen.payLabel0;
		} else if (box == 1) {
			label = GameScreen.payLabel1;
		} else if (box == 2) {
			label = GameScreen.payLabel2;
		} else if (box == 3) {
			label = GameScreen.payLabel3;
		} else {
			label = GameScreen.payLabel4;
		}

		int y = this.textRowY - (GameScreen.font.getHeight() >> 1);
		int shift = 0;
		if (Assets.language.compareTo("de") == 0) {
			if (box == 1) {
				shift = -(GameScreen.font.getSpacing() >> 1);
			} else if (box == 3) {
				shift = GameScreen.font.getSpacing() >> 1;
			}
		} else if (Assets.language.compareTo("it") == 0) {
			if (box == 3) {
				shift = GameScreen.font.getSpacing() >> 2;
			}
		} else if (Assets.language.compareTo("es") == 0) {
			if (box == 0) {
				shift = GameScreen.font.getSpacing() >> 2;
			} else if (box == 1) {
				shift = -GameScreen.font.getSpacing();
			} else if (box == 3) {
				shift = GameScreen.font.getSpacing() >> 1;
			}
		} else if (Assets.language.compareTo("br") == 0 && box == 1) {
			shift = -(GameScreen.font.getSpacing() >> 1);
		}

		if (GameView.screenWidth < 240 || GameView.screenHeight < 320) {
			if (Assets.language.compareTo("fr") == 0) {
				if (box == 1) {
					shift = -GameScreen.font.getSpacing();
				} else if (box == 3) {
					shift = GameScreen.font.getSpacing() >> 1;
				}
			} else if (Assets.language.compareTo("it") == 0 && box == 1) {
				shift = -(GameScreen.font.getSpacing() >> 1);
			}
		}

		GameScreen.font.drawText(g, label.toCharArray(), GameScreen.screenOffsetX
				+ this.boxCenterXs[box] + shift, y, 17);
	}

	private void drawGamblePanel(Graphics g) {
		// The panel is drawn from the 9-slice style helper at the panel rectangle. The arrows use
		// anchor 3, Graphics.HCENTER | Graphics.VCENTER, so they centre on arrowX and each
		// stop-button row.
		Rect area = new Rect(GameScreen.screenOffsetX + this.panelCenterX
				- (this.panelWidth >> 1), this.panelCenterY - (this.panelHeight >> 1),
				this.panelWidth, this.panelHeight);
		ImageDrawer.drawPanel(g, GameScreen.gamblePanel, area);

		for (int n = 0; n < this.arrowYs.length; ++n) {
			g.drawImage(GameScreen.arrowImage, GameScreen.screenOffsetX + this.arrowX,
					this.arrowYs[n], 3);
		}
	}

	/**
	 * Draws the gamble card, face down (frame 0) except during a gamble result or stage 21 of the
	 * stage controller. In the game view it also sets pickRevealed for a lost gamble after the win
	 * show; updateBall reads that value on its next call, so this paint has to run for the ball to
	 * move.
	 */
	public final void drawGambleCard(Graphics g, boolean tutorial) {
		Rect area = new Rect(GameScreen.screenOffsetX + this.gambleCenterX
				- (this.gambleWidth >> 1), this.gambleCenterY - (this.gambleHeight >> 1),
				this.gambleWidth, this.gambleHeight);
		ImageDrawer.drawPanel(g, GameScreen.centerPanel, area);
		if (tutorial) {
			if (GameScreen.stageController.active) {
				if (GameScreen.stageController.stage == 21) {
					GameScreen.centerSprite.setFrame(this.pickIndex);
				} else {
					GameScreen.centerSprite.setFrame(0);
				}
			} else {
				GameScreen.centerSprite.setFrame(0);
			}
		} else if (this.gambleActive && this.phase == 2 && this.subPhase == 4) {
			GameScreen.centerSprite.setFrame(this.pickIndex);
		} else {
			GameScreen.centerSprite.setFrame(0);
		}

		GameScreen.centerSprite.setPosition(GameScreen.screenOffsetX
				+ this.reelWindow.centerX()
				- (GameScreen.centerSprite.getWidth() >> 1), this.reelWindow
				.centerY() - (GameScreen.centerSprite.getHeight() >> 1));
		GameScreen.centerSprite.paint(g);
		if (!tutorial) {
			this.pickRevealed = false;
			if (this.gambleActive && this.phase == 2 && this.subPhase == 4
					&& this.winAmount == 0 && !this.bonusPhase) {
				this.pickRevealed = true;
				GameScreen.pressSprite.setFrame(5);
				GameScreen.pressSprite.setPosition(GameScreen.screenOffsetX
						+ this.reelWindow.centerX()
						- (GameScreen.pressSprite.getWidth() >> 1),
						this.reelWindow.centerY() - this.ballOffset
								- (GameScreen.pressSprite.getHeight() >> 1));
				GameScreen.pressSprite.paint(g);
			}
		}
	}

	/**
	 * Raises the ball sprite by ballStep per call up to ballHeight while a lost gamble is shown,
	 * and drops it back to 0 otherwise.
	 */
	public final void updateBall() {
		if (this.pickRevealed) {
			if (this.ballOffset != this.ballHeight) {
				this.ballOffset += this.ballStep;
				if (this.ballOffset > this.ballHeight) {
					this.ballOffset = this.ballHeight;
				}
			}
		} else {
			if (this.ballHeight <= 0) {
				this.initBall();
			}

			if (this.ballOffset != 0) {
				this.ballOffset = 0;
			}
		}
	}

	/**
	 * ballHeight is half the card plus half the sprite, which ends with the sprite's bottom edge
	 * level with the card's top edge. With a card 60 high and a sprite of 20, height is 40 and the
	 * step is 4, so the rise takes 10 calls.
	 */
	private void initBall() {
		this.ballHeight = (this.reelWindow.height >> 1)
				+ (GameScreen.pressSprite.getHeight() >> 1);
		this.ballStep = GameScreen.pressSprite.getHeight() / 5;
		if (this.ballStep < 1) {
			this.ballStep = 1;
		}

		this.ballOffset = 0;
	}

	/**
	 * Lines button at the maxBetButton rectangle. In the game view it is lit steadily during the
	 * intro once winFlagB is on, and after the intro on the off half of the blink. With tutorial
	 * true, the stage controller's flags decide instead.
	 */
	public final void drawLinesButton(Graphics g, boolean tutorial, boolean primary, boolean secondary) {
		int x = GameScreen.screenOffsetX + this.maxBetButton.centerX();
		int y = this.maxBetButton.centerY();
		boolean lit = false;
		if (tutorial) {
			if (GameScreen.stageController.active) {
				if (primary) {
					lit = GameScreen.stageController.highlightPrimary;
				} else if (secondary) {
					lit = GameScreen.stageController.ready;
				} else {
					lit = false;
				}
			}
		} else if (this.winFlagB && this.phase == 0) {
			if (this.introActive) {
				lit = true;
			} else if (!this.blinkState) {
				lit = true;
			}
		}

		if (lit) {
			g.drawImage(GameScreen.maxBetImage, x - (GameScreen.maxBetImage.getWidth() >> 1),
					y - (GameScreen.maxBetImage.getHeight() >> 1), 20);
		} else {
			g.drawImage(GameScreen.maxBetImageAlt, x - (GameScreen.maxBetImage.getWidth() >> 1),
					y - (GameScreen.maxBetImage.getHeight() >> 1), 20);
		}

		GameScreen.labelFont.drawText(g, GameScreen.titleText.toCharArray(), x,
				y - (GameScreen.labelFont.getHeight() >> 1) - this.labelShift, 17);
	}

	/**
	 * Collect button at the autoButton rectangle, lit from payFlagE in phase 2 with the same intro
	 * and blink rules.
	 */
	public final void drawCollectButton(Graphics g, boolean tutorial, boolean primary, boolean secondary) {
		int x = GameScreen.screenOffsetX + this.autoButton.centerX();
		int y = this.autoButton.centerY();
		boolean lit = false;
		if (tutorial) {
			if (GameScreen.stageController.active) {
				if (primary) {
					lit = GameScreen.stageController.highlightPrimary;
				} else if (secondary) {
					lit = GameScreen.stageController.ready;
				} else {
					lit = false;
				}
			}
		} else if (this.payFlagE && this.phase == 2) {
			if (this.introActive) {
				lit = true;
			} else if (!this.blinkState) {
				lit = true;
			}
		}

		if (lit) {
			g.drawImage(GameScreen.creditImage, x - (GameScreen.creditImage.getWidth() >> 1),
					y - (GameScreen.creditImage.getHeight() >> 1), 20);
		} else {
			g.drawImage(GameScreen.creditImageAlt, x - (GameScreen.creditImage.getWidth() >> 1),
					y - (GameScreen.creditImage.getHeight() >> 1), 20);
		}

		GameScreen.font.drawText(g, GameScreen.winLabel.toCharArray(), x,
				y - (GameScreen.font.getHeight() >> 1) - this.labelShift, 17);
	}

	/**
	 * Draws the two bet buttons from one sprite: frames 0 and 2 for the betUpButton rectangle (lit
	 * with winFlagC), and frames 1 and 3 for the betDownButton rectangle (lit with winFlagA).
	 */
	public final void drawBetButtons(Graphics g, boolean tutorial, boolean primary, boolean secondary) {
		int x = GameScreen.screenOffsetX + this.betUpButton.centerX();
		int y = this.betUpButton.centerY();
		boolean lit = false;
		if (tutorial) {
			if (GameScreen.stageController.active) {
				if (primary) {
					lit = GameScreen.stageController.highlightPrimary;
				} else if (secondary) {
					lit = GameScreen.stageController.ready;
				} else {
					lit = false;
				}
			}
		} else if (this.winFlagC && this.phase == 0) {
			if (this.introActive) {
				lit = true;
			} else if (!this.blinkState) {
				lit = true;
			}
		}

		if (lit) {
			GameScreen.betSprite.setFrame(0);
		} else {
			GameScreen.betSprite.setFrame(2);
		}

		GameScreen.betSprite.setPosition(x - (GameScreen.betSprite.getWidth() >> 1),
				y - (GameScreen.betSprite.getHeight() >> 1));
		GameScreen.betSprite.paint(g);

		int otherX = GameScreen.screenOffsetX + this.betDownButton.centerX();
		int otherY = this.betDownButton.centerY();
		boolean otherLit = false;
		if (tutorial) {
			if (GameScreen.stageController.active) {
				if (primary) {
					otherLit = GameScreen.stageController.highlightPrimary;
				} else if (secondary) {
					otherLit = GameScreen.stageController.ready;
				} else {
					otherLit = false;
				}
			}
		} else if (this.winFlagA && this.phase == 0) {
			if (this.introActive) {
				otherLit = true;
			} else if (!this.blinkState) {
				otherLit = true;
			}
		}

		if (otherLit) {
			GameScreen.betSprite.setFrame(1);
		} else {
			GameScreen.betSprite.setFrame(3);
		}

		GameScreen.betSprite.setPosition(otherX - (GameScreen.betSprite.getWidth() >> 1),
				otherY - (GameScreen.betSprite.getHeight() >> 1));
		GameScreen.betSprite.paint(g);
	}

	/**
	 * Draws the upper and lower gamble buttons from stopSprite frames 0/1 and 2/3, lit from
	 * payFlagF and payFlagG in phase 2. Each carries its own label.
	 */
	public final void drawGambleButtons(Graphics g, boolean tutorial, boolean primary, boolean secondary) {
		int x = GameScreen.screenOffsetX + this.leftStopButton.centerX();
		int y = this.leftStopButton.centerY();
		boolean lit = false;
		if (tutorial) {
			if (GameScreen.stageController.active) {
				if (primary) {
					lit = GameScreen.stageController.highlightPrimary;
				} else if (secondary) {
					lit = GameScreen.stageController.ready;
				} else {
					lit = false;
				}
			}
		} else if (this.payFlagF && this.phase == 2) {
			if (this.introActive) {
				lit = true;
			} else if (!this.blinkState) {
				lit = true;
			}
		}

		if (lit) {
			GameScreen.stopSprite.setFrame(0);
		} else {
			GameScreen.stopSprite.setFrame(1);
		}

		GameScreen.stopSprite.setPosition(x - (GameScreen.stopSprite.getWidth() >> 1),
				y - (GameScreen.stopSprite.getHeight() >> 1));
		GameScreen.stopSprite.paint(g);
		GameScreen.labelFont.drawText(g, GameScreen.gambleLabelLow.toCharArray(), x,
				y - (GameScreen.labelFont.getHeight() >> 1) - this.labelShift, 17);

		int otherX = GameScreen.screenOffsetX + this.rightStopButton.centerX();
		int otherY = this.rightStopButton.centerY();
		boolean otherLit = false;
		if (tutorial) {
			if (GameScreen.stageController.active) {
				if (primary) {
					otherLit = GameScreen.stageController.highlightPrimary;
				} else if (secondary) {
					otherLit = GameScreen.stageController.ready;
				} else {
					otherLit = false;
				}
			}
		} else if (this.payFlagG && this.phase == 2) {
			if (this.introActive) {
				otherLit = true;
			} else if (!this.blinkState) {
				otherLit = true;
			}
		}

		if (otherLit) {
			GameScreen.stopSprite.setFrame(2);
		} else {
			GameScreen.stopSprite.setFrame(3);
		}

		GameScreen.stopSprite.setPosition(otherX - (GameScreen.stopSprite.getWidth() >> 1),
				otherY - (GameScreen.stopSprite.getHeight() >> 1));
		GameScreen.stopSprite.paint(g);
		GameScreen.labelFont.drawText(g, GameScreen.gambleLabelHigh.toCharArray(), otherX,
				otherY - (GameScreen.labelFont.getHeight() >> 1) - this.labelShift, 17);
	}

	/**
	 * Spin button, lit in phases 0 and 2 once lineWonA is set, on the opposite blink half from the
	 * other buttons. In tutorial mode secondary lights it outright. French uses the regular font,
	 * lifted 2 pixels below 240x320.
	 */
	public final void drawSpinButton(Graphics g, boolean tutorial, boolean primary, boolean secondary) {
		int x = GameScreen.screenOffsetX + this.spinButton.centerX();
		int y = this.spinButton.centerY();
		boolean lit = false;
		if (tutorial) {
			if (GameScreen.stageController.active) {
				if (primary) {
					lit = GameScreen.stageController.highlightPrimary;
				} else if (secondary) {
					lit = true;
				} else {
					lit = false;
				}
			}
		} else if (this.lineWonA && (this.phase == 0 || this.phase == 2)) {
			if (this.introActive) {
				lit = true;
			} else if (this.blinkState) {
				lit = true;
			}
		}

		if (lit) {
			g.drawImage(GameScreen.spinImage, x - (GameScreen.spinImage.getWidth() >> 1),
					y - (GameScreen.spinImage.getHeight() >> 1), 20);
		} else {
			g.drawImage(GameScreen.spinImageAlt, x - (GameScreen.spinImage.getWidth() >> 1),
					y - (GameScreen.spinImage.getHeight() >> 1), 20);
		}

		if (Assets.language.compareTo("fr") == 0) {
			if (GameView.screenWidth >= 240 && GameView.screenHeight >= 320) {
				GameScreen.font.drawText(g, GameScreen.lineLabel.toCharArray(),
						x, y - (GameScreen.font.getHeight() >> 1), 17);
			} else {
				GameScreen.font.drawText(g, GameScreen.lineLabel.toCharArray(),
						x, y - (GameScreen.font.getHeight() >> 1) - 2, 17);
			}
		} else {
			GameScreen.labelFont.drawText(g, GameScreen.lineLabel.toCharArray(),
					x, y - (GameScreen.labelFont.getHeight() >> 1), 17);
		}
	}

	/**
	 * Draws the frame of one value box, or of all five when box is -1. x is shifted by
	 * GameScreen.screenOffsetX like every other draw.
	 */
	public final void drawBoxFrame(Graphics g, int box) {
		if (box == -1) {
			this.cachedRect = new Rect(GameScreen.screenOffsetX + this.winCountBox.x,
					this.winCountBox.y, this.winCountBox.width,
					this.winCountBox.height);
			ImageDrawer.drawBorder(g, GameScreen.windowFrame, this.cachedRect);

			for (int n = 0; n < this.winCountBoxes.length; ++n) {
				this.cachedRect = new Rect(GameScreen.screenOffsetX + this.winCountBoxes[n].x,
						this.winCountBoxes[n].y,
						this.winCountBoxes[n].width,
						this.winCountBoxes[n].height);
				ImageDrawer.drawBorder(g, GameScreen.windowFrame, this.cachedRect);
			}

			this.cachedRect = new Rect(GameScreen.screenOffsetX + this.totalBox.x,
					this.totalBox.y, this.totalBox.width, this.totalBox.height);
			ImageDrawer.drawBorder(g, GameScreen.windowFrame, this.cachedRect);
		} else if (box == 0) {
			this.cachedRect = new Rect(GameScreen.screenOffsetX + this.winCountBox.x,
					this.winCountBox.y, this.winCountBox.width,
					this.winCountBox.height);
			ImageDrawer.drawBorder(g, GameScreen.windowFrame, this.cachedRect);
		} else if (box == 4) {
			this.cachedRect = new Rect(GameScreen.screenOffsetX + this.totalBox.x,
					this.totalBox.y, this.totalBox.width, this.totalBox.height);
			ImageDrawer.drawBorder(g, GameScreen.windowFrame, this.cachedRect);
		} else {
			this.cachedRect = new Rect(GameScreen.screenOffsetX + this.winCountBoxes[box - 1].x,
					this.winCountBoxes[box - 1].y,
					this.winCountBoxes[box - 1].width,
					this.winCountBoxes[box - 1].height);
			ImageDrawer.drawBorder(g, GameScreen.windowFrame, this.cachedRect);
		}
	}

	/**
	 * Routes a tap by priority. While a pause, win show or win blink runs, a tap only shortens it.
	 * Otherwise the first matching button acts. Then, with the reels still, come line cells and
	 * the hold buttons. The bet rectangles call the opposite-named methods, matching the flags
	 * their drawing uses.
	 */
	public final void pointerPressed(int x, int y) {
		// During the pause after the reels stop, a tap shortens dropDelay to at most 50, so
		// scoring comes sooner.
		if (this.lineDisplay) {
			if (this.dropDelay > 50) {
				this.dropDelay = 50;
			}
			return;
		}

		if (this.jackpotActive) {
			if (this.bonusPhase && this.payoutTimer > 50) {
				this.payoutTimer = 50;
			}
			return;
		}

		// During the win blink a tap only raises blinkFrame to at least 1.
		if (this.phase == 2 && this.subPhase == 1) {
			if (this.blinkFrame < 1) {
				this.blinkFrame = 1;
			}
			return;
		}

		if (this.payButton.contains(x, y)) {
			GameScreen.pressedFlag = true;
			return;
		}

		if (GameScreen.isPressed(this.spinButton, x, y)) {
			this.spin(true, true);
			return;
		}

		if (GameScreen.isPressed(this.maxBetButton, x, y)) {
			this.nextLineCount();
			return;
		}

		if (GameScreen.isPressed(this.betUpButton, x, y)) {
			this.betDown();
			return;
		}

		if (GameScreen.isPressed(this.betDownButton, x, y)) {
			this.betUp();
			return;
		}

		if (GameScreen.isPressed(this.autoButton, x, y)) {
			this.collect();
			return;
		}

		if (GameScreen.isPressed(this.leftStopButton, x, y)) {
			this.gambleUpper();
			return;
		}

		if (GameScreen.isPressed(this.rightStopButton, x, y)) {
			this.gambleLower();
			return;
		}

		if (!this.dropping) {
			boolean cellsEnabled = false;
			// Line cells respond while idle, while a free spin waits, with subPhase -1, and during
			// a gamble result.
			if (this.phase == 0 || this.phase == 2 && (this.subPhase == 5
					|| this.subPhase == -1 || this.subPhase == 4)) {
				cellsEnabled = true;
			}

			if (cellsEnabled) {
				for (int cell = 0; cell < 18; ++cell) {
					if (this.reelCells[cell].contains(x, y)) {
						this.selectLines(false, GameConstants.sequenceA[cell] - 1);
						this.pressedD = true;
						return;
					}
				}
			}

			if (this.phase == 0) {
				for (int pick = 0; pick < 3; ++pick) {
					if (this.pickButtons[pick].contains(x, y)) {
						this.toggleHold(pick);
						return;
					}
				}
				return;
			}

			// During the hold-offer flash a tap on a hold button ends the flash, goes idle and
			// toggles that hold right away. The holdFlashTimer check keeps this to the flash
			// itself.
			if (this.phase == 2 && this.subPhase == 0 && this.holdAvailable
					&& this.holdFlashTimer > 0) {
				for (int pick = 0; pick < 3; ++pick) {
					if (this.pickButtons[pick].contains(x, y)) {
						this.holdFlashTimer = 0;
						this.holdFlashCount = 0;
						this.holdBlink = false;
						this.returnToIdle();
						this.toggleHold(pick);
					}
				}
			}
		}
	}
}
