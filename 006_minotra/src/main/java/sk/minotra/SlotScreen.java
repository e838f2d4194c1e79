/*
 * Runs a three-reel, nine-payline slot machine screen and draws it. Besides line wins, it offers
 * reel holds after a loss, free spins from scatter cells, a bonus trigger kept in
 * GameScreen.pet.finished, and a card gamble on any win. layoutScreen sizes every rect and reel
 * metric once from the display size class and the sprite sizes. After that, the tick methods
 * receive elapsed milliseconds (a few count frames instead) and move one shared state machine kept
 * in state and subState. A round runs from beginSpin through a short lift, startReels,
 * tickReelStop and a delayed evaluateSpin, then through the blink, win display, gamble and coin
 * payout phases, until resetRound returns to betting. Many steps test GameScreen.minigame.running
 * and hand control to its nextStep instead of the normal flow.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.a.GameScreen;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.ui.Rect;

public final class SlotScreen {
   /**
    * Rect of the first top strip, drawn by drawInfoButton for button 0 with
    * GameScreen.settingsText as its label; focus 10 stands for it in navigateMenu.
    */
   public Rect paytableRect;
   /**
    * Rect of the second top strip, which shows GameScreen.shopText followed by the free spin count
    * and is drawn lit while freeSpinsFlashing is set.
    */
   private Rect freeSpinsRect;
   /**
    * One hold button per reel, centred under the reel columns by layoutScreen. It is drawn pressed
    * while its reel is held, while the hold cycle points at it, or during the off phases of the
    * hold offer flash.
    */
   public Rect[] holdRects = new Rect[3];
   /**
    * Payline number markers: indexes 0 to 8 form the left column and 9 to 17 the right column,
    * each ordered from top to bottom. SymbolTable.lineMarkerPairs names the start and end marker
    * of each payline when draw strokes it.
    */
   private Rect[] lineMarkerRects = new Rect[18];
   /**
    * Leftmost panel box, showing shownWin; startCoinPayout launches every coin from its centre.
    */
   public Rect winRect;
   /**
    * The three middle panel boxes, showing lines, betPerLine and totalBet in that order from left
    * to right.
    */
   public Rect[] betRects = new Rect[3];
   /**
    * Rightmost panel box, showing shownCredit; its centre is where every payout coin has to land.
    */
   public Rect creditRect;
   /**
    * Background rect of the gamble card, placed left of the screen centre; its height also sets
    * how far the arrow rises in computeMeterHeight.
    */
   private Rect cardRect;
   /**
    * Rect of the starSprite button that drawCollectButton draws and that lights while spinReady is
    * set.
    */
   public Rect spinRect;
   /**
    * Left column of the upper button row; drawSpinButton draws the gemSprite button here and
    * cycleLines is its action.
    */
   public Rect linesButtonRect;
   /**
    * Ends up in the right column of the upper row after the swap at the end of the button layout;
    * drawn with keySprite.
    */
   public Rect betDownRect;
   /**
    * Ends up in the middle column of the upper row after that swap; drawn with bellSprite.
    */
   public Rect betUpRect;
   /**
    * Left column of the lower button row, below linesButtonRect; drawTakeButton draws it and
    * collectWin is its action.
    */
   public Rect collectRect;
   /**
    * Middle column of the lower row; its action doubleWin wins on gamble cards 9 to 16.
    */
   public Rect gambleUpperRect;
   /**
    * Right column of the lower row; its action halveWin wins on gamble cards 1 to 8.
    */
   public Rect gambleLowerRect;
   /**
    * Win of the current round. evaluateSpin sets it, each won gamble doubles it, and a lost gamble
    * or startCoinPayout sets it to 0.
    */
   public int winAmount = 0;
   public int lines = 0;
   /**
    * Bet per line, kept between 1 and 999 by clampBet and the bet keys.
    */
   public int betPerLine = 0;
   /**
    * Recomputed as lines * betPerLine wherever either of them changes; beginSpin takes it from
    * credit unless free spins are being played.
    */
   public int totalBet = 0;
   /**
    * Player credit; the coin payout adds to it with a cap of 9999999.
    */
   public int credit = 0;
   /**
    * Values drawn in the win and credit boxes. stepDisplayedValues moves them toward winAmount and
    * credit by winStep and creditStep on each call, so changes are shown as counting.
    */
   public int shownWin = 0;
   public int shownCredit = 0;
   /**
    * 0 shows the face-down card frame. dealGambleCard sets it to 1 + RandomUtil.nextIndex(16) and
    * redraws until the value differs from the previous card.
    */
   public int gambleCard = 0;
   /**
    * 0 is betting, 1 is reels moving, and 2 covers the after-spin phases told apart by subState.
    */
   public int state = 0;
   /**
    * With state 2: 0 is the hold offer flash, 1 the blink of winning cells, 2 the win display, 3
    * the gamble choice, 4 the gamble result, 5 the wait before the next free spin, and 6 a phase
    * that ends in ChoicePicker.update once the coins land. resetRound sets -1 together with state
    * 0.
    */
   public int subState = 0;
   /**
    * Key focus: 0 the starSprite spin button, 1 lines, 2 bet up, 3 bet down, 4 collect, 5 and 6
    * the two gamble buttons, 10 the first top strip. The id ranges in SymbolTable.holdFocusIds and
    * SymbolTable.lineMarkerFocusIds select hold buttons and line markers.
    */
   public int focus = 0;
   /**
    * Repeat counters for held bet keys; tickBetUp lowers them by one per call rather than by
    * elapsed time.
    */
   private int betDownRepeatTimer = 0;
   private int betUpRepeatTimer = 0;
   /**
    * Repeat level chooses the step per call: 1, 5, 11, 23 and 47 for levels 1, 2, 3, 4 and 5 or
    * more; level 0 means the first delay has not run out yet.
    */
   private int betDownRepeatLevel = 0;
   private int betUpRepeatLevel = 0;
   /**
    * Top-left corner of the reel frame image.
    */
   private int reelFrameX = 0;
   private int reelFrameY = 0;
   /**
    * x centre of each reel column, matching the hold button centres.
    */
   private int[] reelColumnX;
   /**
    * Four row centres from the bottom visible row upward; index 3 lies one step above the top
    * visible row and only shows as symbols scroll down into the clip.
    */
   private int[] reelRowY;
   /**
    * Clip band of the reel window: the frame height less its top and bottom borders.
    */
   private int reelClipY = 0;
   private int reelClipHeight = 0;
   /**
    * Ten-slot symbol rings, one per reel, holding symbol ids; -1 marks an empty slot, which draw
    * skips.
    */
   public int[] reel0;
   public int[] reel1;
   public int[] reel2;
   /**
    * Per reel, the ring index shown in the bottom visible row; spawnSymbol raises it by one and
    * wraps from 9 to 0.
    */
   public int[] reelPos;
   /**
    * Pixels a reel has scrolled down past reelPos, from 0 up to symbolStep; spawnSymbol takes a
    * full step off it.
    */
   public int[] reelOffset;
   /**
    * Pixel distance between reel rows, equal to the row spacing from layoutScreen.
    */
   private int symbolStep = 0;
   /**
    * Pixels a running reel moves per tickReelStop call: half of symbolStep, but at least 4.
    */
   private int spinSpeed = 0;
   /**
    * Milliseconds of timed spinning left; once it reaches 0 tickReelStop starts stopping reels
    * from left to right.
    */
   public int spinTimer;
   private int drawIndex = 0;
   /**
    * Thickness in pixels of the payline strokes.
    */
   private int lineThickness = 0;
   public int spinTicks = 0;
   /**
    * Frames to wait before the next reel may stop; it is set to 20 after each stop.
    */
   public int stopDelay = 0;
   /**
    * Per reel vertical draw offset: negative for the lift before a spin and positive for the
    * landing bounce. tickHold clears it once bounceFrames reaches 0.
    */
   public int[] bounceOffset = new int[3];
   public int[] bounceFrames = new int[3];
   /**
    * Line multiplier won on each payline; the pay in credits is this multiplier times betPerLine.
    */
   public int[] lineWins = new int[9];
   /**
    * Cells showing symbol type 0 and type 4 in the last evaluateSpin; both feed the free spin and
    * bonus decisions.
    */
   public int scatterCount = 0;
   public int bonusSymbolCount = 0;
   /**
    * Milliseconds to the next blink toggle in subState 1.
    */
   private int blinkTimer = 0;
   /**
    * Toggles done so far; a count above 10 ends the blink phase.
    */
   public int blinkCount = 0;
   /**
    * Milliseconds left in the win display; winShowPhase flips between 0 and 1 every 250 ms of it.
    */
   public int winShowTimer = 0;
   public int winShowPhase = 0;
   /**
    * Milliseconds before the next free spin starts.
    */
   private int bonusStartDelay = 0;
   /**
    * Running totals of SymbolTable.spinWeights used for the weighted symbol pick in spawnSymbol.
    */
   private int[] symbolWeightSums;
   private int symbolWeightTotal = 0;
   /**
    * Milliseconds until tickWinBlink enables the next button of the intro.
    */
   private int introTimer = 0;
   /**
    * Milliseconds to the next toggle of buttonBlinkOn.
    */
   private int buttonBlinkTimer = 0;
   /**
    * Timer and remaining toggles of the hold offer flash.
    */
   private int holdFlashTimer = 0;
   private int holdFlashCount = 0;
   /**
    * Number drawn on each marker, copied from SymbolTable.lineNumbers.
    */
   private int[] markerLabels = new int[18];
   /**
    * Top of the panel strip; panelLabelX holds the x centres of the five panel labels, win box
    * first and credit box last.
    */
   public int panelY = 0;
   public int[] panelLabelX = new int[5];
   /**
    * Free spins left, capped at 99 when scatters add to it.
    */
   public int freeSpins = 0;
   /**
    * Set to 1 for every reel by layoutScreen.
    */
   public int[] holdStates = new int[3];
   /**
    * Milliseconds until the result of a lost gamble ends.
    */
   private int gambleResultTimer = 0;
   /**
    * 0, 1 or 2, derived from bestLineWin by showWinAnimation.
    */
   public int winLevel = 0;
   /**
    * Milliseconds each payline stays highlighted; tickHoldSlots counts them down.
    */
   public int[] lineHighlightTimers = new int[9];
   /**
    * y centre of the reel frame.
    */
   public int reelCenterY = 0;
   /**
    * Per-call steps of the counting animation: a tenth of the gap and at least 1.
    */
   public int creditStep = 0;
   public int winStep = 0;
   /**
    * Flash timers of the five panel boxes, indexed as drawCreditPanel draws them: 0 win, 1 lines,
    * 2 bet, 3 total bet, 4 credit.
    */
   private int[] flashTimers = new int[5];
   int panelFlashTimer = 0;
   private int creditFlashTimer = 0;
   private int freeSpinsFlashTimer = 0;
   /**
    * Power-of-two coin speed: a coin moves about 2 to this power pixels per call.
    */
   private int coinSpeedShift = 0;
   /**
    * Pixels per call that a coin's target moves right and then down.
    */
   private int coinStepX = 0;
   private int coinStepY = 0;
   /**
    * Coin positions, flight targets and animation frames; a negative frame means the coin is still
    * waiting to be launched.
    */
   public int[] coinX = new int[3];
   public int[] coinY = new int[3];
   public int[] coinTargetX = new int[3];
   public int[] coinTargetY = new int[3];
   public int[] coinFrame = new int[3];
   /**
    * Win still to be added to credit once the first coin lands.
    */
   public int pendingPayout = 0;
   /**
    * Highest line multiplier of the last spin. It starts at 1, each won gamble doubles it, and it
    * chooses winLevel.
    */
   public int bestLineWin = 0;
   /**
    * Pixels a button label moves down while the button is shown pressed.
    */
   public int pressOffset = 0;
   /**
    * Milliseconds between the reels stopping and evaluateSpin.
    */
   public int evaluateDelay = 0;
   /**
    * Height of the card area below the reels, built from cardsSprite and arcPaytableSprite
    * heights.
    */
   private int cardAreaHeight = 0;
   /**
    * Screen size class (480, 360, 320, 240 or 176) used to scale the panel and the button
    * positions.
    */
   private int layoutWidth = 0;
   /**
    * Pixels added to the upper line and taken from the lower line of two-line labels, pulling them
    * together.
    */
   private int textTopAdjust = 0;
   private int textBottomAdjust = 0;
   /**
    * Arrow over the lost gamble card: highest rise, pixels per call, and current rise.
    */
   private int arrowMaxOffset = 0;
   private int arrowStep = 0;
   private int arrowOffset = 0;
   /**
    * Ready flags, set one at a time by tickWinBlink and cleared by clearFlags and by the actions.
    * A button lights only while its flag is set; beginSpin, betDown and beginSpinAuto also require
    * theirs before acting.
    */
   public boolean spinReady = false;
   public boolean linesReady = false;
   public boolean betDownReady = false;
   public boolean betUpReady = false;
   /**
    * Set when a losing spin offers holds; hold buttons can then be toggled and are cycled by
    * tickAutoSpin.
    */
   public boolean holdPhase = false;
   public boolean collectReady = false;
   public boolean upperReady = false;
   public boolean lowerReady = false;
   /**
    * Reels that stay put during the next spin; handleKey allows at most two.
    */
   public boolean[] held = new boolean[3];
   public boolean spinning = false;
   /**
    * A bet key is being held, so tickBetUp keeps repeating the change.
    */
   public boolean betUpHeld = false;
   public boolean betDownHeld = false;
   /**
    * Set when all reels have stopped; tickAutoStart runs evaluateSpin after evaluateDelay.
    */
   public boolean evaluatePending = false;
   /**
    * Set when the player holds a reel; a losing spin with this set goes back to betting without a
    * new hold offer.
    */
   public boolean skipHold = false;
   /**
    * The hold offer has already been made for the current run of losing spins.
    */
   public boolean holdOffered = false;
   /**
    * Reels still scrolling; only startReels sets them, and only for unheld reels.
    */
   public boolean[] reelRunning = new boolean[3];
   /**
    * Per cell flags indexed row * 3 + reel, with row 0 the bottom visible row.
    */
   public boolean[] scatterCells = new boolean[9];
   public boolean[] bonusCells = new boolean[9];
   public boolean[] winningLines = new boolean[9];
   public boolean[] highlightedCells = new boolean[9];
   /**
    * Phase of the winning cell blink; draw uses highlight frames only while this is true.
    */
   public boolean blinkOn = true;
   /**
    * True while the button intro is enabling buttons one after another.
    */
   public boolean introRunning = false;
   /**
    * Shared blink phase of the idle buttons.
    */
   public boolean buttonBlinkOn = true;
   public boolean holdFlashOn = true;
   /**
    * Pressed look of each button; the draw methods then use frame 1 or 3 and move the label down
    * by pressOffset.
    */
   public boolean spinPressed = false;
   public boolean linesPressed = false;
   public boolean betDownPressed = false;
   public boolean betUpPressed = false;
   public boolean collectPressed = false;
   public boolean upperPressed = false;
   public boolean lowerPressed = false;
   public boolean lineButtonPressed = false;
   /**
    * Free spins are being played: bets are not charged and clampBet does nothing.
    */
   public boolean freeSpinMode = false;
   public boolean winShowing = false;
   public boolean bonusStartPending = false;
   /**
    * Win display running in subState 2 or 4; while it is set, keys only shorten winShowTimer.
    */
   public boolean winDisplayActive = false;
   /**
    * A gamble result is on screen; the card face is drawn only while this is set in subState 4.
    */
   public boolean gambleActive = false;
   public boolean gambleResultPending = false;
   /**
    * Payline highlight flags that draw strokes.
    */
   public boolean[] lineHighlighted = new boolean[9];
   /**
    * Active flags of the 18 markers; a line with an active marker does not time out in
    * tickHoldSlots.
    */
   public boolean[] lineMarkerActive = new boolean[18];
   private boolean[] flashing = new boolean[5];
   boolean panelFlashing = false;
   public boolean creditFlashing = false;
   private boolean freeSpinsFlashing = false;
   /**
    * Set by beginSpin for the lift; tickHold calls startReels when the lift ends.
    */
   public boolean spinStarting = false;
   /**
    * Coins are flying toward the credit box.
    */
   public boolean coinsFlying = false;
   private boolean arrowVisible = false;
   public boolean[] lineFlags = new boolean[9];
   /**
    * Gate for the navigation and action keys in handleKey.
    */
   public boolean inputEnabled = false;
   public boolean shown = true;
   /**
    * Keeps layoutScreen to a single run.
    */
   private boolean laidOut = false;
   /**
    * Hold cycle: one step every 200 ms. Index -3 to -1 lights nothing, and 0 to 2 lights that hold
    * button.
    */
   private int holdCycleTimer = 200;
   private int holdCycleIndex = -3;
   /**
    * Bounce used for the symbol currently being drawn.
    */
   private int drawBounce = 0;
   /**
    * Frames to wait after the last landing bounce before reelsStopped is cleared.
    */
   private int settleFrames = 0;
   /**
    * Scratch lists of ring indexes used by spawnSymbol.
    */
   private int[] reelScan0 = new int[10];
   private int[] reelScan1 = new int[10];
   private int[] reelScan2 = new int[10];
   /**
    * Time added up while a held bet key changes the bet; it limits the repeat flashes to the first
    * half of every 500 ms.
    */
   private int repeatFlashTimer = 0;
   private boolean reelsStopped = false;

   /**
    * Clears holds and focus and turns the cell blink off. With fullReset it also ends the gamble,
    * turns the card face down and returns to betting through resetRound. clampBet runs at the end
    * either way, so after a full reset it runs a second time after resetRound's own call.
    */
   public final void resetState(boolean fullReset) {
      System.gc();
      for(int reel = 0; reel < 3; reel++) {
         if(held[reel]) {
            held[reel] = false;
         }
      }
      blinkOn = false;
      if(fullReset) {
         gambleActive = false;
         gambleResultPending = false;
      }
      if(fullReset) {
         gambleCard = 0;
      }
      focus = 0;
      if(fullReset) {
         resetRound();
      }
      clampBet();
   }

   /**
    * Computes every rect and reel metric from the screen size and the sprite sizes, once; laidOut
    * stays true afterwards. GameScreen's sprites and images and GameScreen.minigame must exist,
    * because the tutorial weight sums are built here too.
    */
   public final void layoutScreen() {
      // Later calls return at once, so the rects and reel metrics keep their first values.
      if(!laidOut) {
         laidOut = true;
         for(int slot = 0; slot < 5; slot++) {
            flashTimers[slot] = 0;
            flashing[slot] = false;
         }
         panelFlashTimer = 0;
         panelFlashing = false;
         creditFlashTimer = 0;
         creditFlashing = false;
         freeSpinsFlashTimer = 0;
         freeSpinsFlashing = false;
         layoutWidth = 0;
         // Size classes are tested largest first, and each needs both the width and the height:
         // 360 x 600 fails the 360 x 640 test and lands in the 320 class.
         if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            layoutWidth = 480;
         } else if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
            layoutWidth = 360;
         } else if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            layoutWidth = 320;
         } else if(GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            layoutWidth = 240;
         } else {
            layoutWidth = 176;
         }
         // Card area height is the card sprite plus the panel sprite plus a share of the card:
         // three quarters from 320 x 480 up, half below. A 40 px card with a 30 px panel gives 40
         // + 30 + 30 = 100 on large screens and 40 + 30 + 20 = 90 on small ones.
         cardAreaHeight = GameScreen.cardsSprite.getHeight() + GameScreen.arcPaytableSprite.getHeight();
         if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            cardAreaHeight += GameScreen.cardsSprite.getHeight() - (GameScreen.cardsSprite.getHeight() >> 2);
         } else {
            cardAreaHeight += GameScreen.cardsSprite.getHeight() >> 1;
         }
         // vertical gap depends on the screen size class
         int gap = 0;
         // Screens of 480 x 800 and up keep a gap of 0; the others derive it from the chip sprite
         // height by shifts. A 16 px chip gives 24 at 360 x 696 and up, 8 for the rest of that
         // class, and 2 for the 320 x 480 class.
         if(GameDisplay.width < 480 || GameDisplay.height < 800) {
            if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
               if(GameDisplay.height >= 696) {
                  gap = GameScreen.chipSprite.getHeight() + (GameScreen.chipSprite.getHeight() >> 1);
               } else {
                  gap = GameScreen.chipSprite.getHeight() >> 1;
               }
            } else if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
               gap = GameScreen.chipSprite.getHeight() >> 3;
            } else if(GameDisplay.width >= 240 && GameDisplay.height >= 320) {
               if(GameDisplay.height >= 432) {
                  gap = GameScreen.chipSprite.getHeight() + (GameScreen.chipSprite.getHeight() >> 3);
               } else if(GameDisplay.height >= 416) {
                  gap = GameScreen.chipSprite.getHeight() - (GameScreen.chipSprite.getHeight() >> 3);
               } else if(GameDisplay.height >= 400) {
                  gap = (GameScreen.chipSprite.getHeight() << 1)
                        + (GameScreen.chipSprite.getHeight() >> 1)
                        - (GameScreen.chipSprite.getHeight() >> 3);
               } else if(GameDisplay.height >= 360) {
                  gap = GameScreen.chipSprite.getHeight() + (GameScreen.chipSprite.getHeight() >> 1);
               } else if(GameDisplay.height >= 348) {
                  gap = GameScreen.chipSprite.getHeight();
               } else {
                  gap = GameScreen.chipSprite.getHeight() >> 3;
               }
            } else if(GameDisplay.width >= 176 && GameDisplay.height >= 220) {
               if(GameDisplay.height >= 300) {
                  gap = GameScreen.chipSprite.getHeight() - (GameScreen.chipSprite.getHeight() >> 4);
               } else if(GameDisplay.height >= 287) {
                  gap = GameScreen.chipSprite.getHeight() - (GameScreen.chipSprite.getHeight() >> 2);
               } else if(GameDisplay.height >= 260) {
                  gap = (GameScreen.chipSprite.getHeight() >> 1)
                        + (GameScreen.chipSprite.getHeight() >> 2)
                        - (GameScreen.chipSprite.getHeight() >> 4);
               } else if(GameDisplay.height >= 240) {
                  gap = (GameScreen.chipSprite.getHeight() >> 1)
                        - (GameScreen.chipSprite.getHeight() >> 2);
               } else {
                  gap = GameScreen.chipSprite.getHeight() >> 2;
               }
            } else {
               gap = GameScreen.chipSprite.getHeight() >> 2;
            }
         }
         // Bottom of the title area: the ticker image height plus gaps where the ticker is drawn,
         // otherwise a multiple of the gap.
         int titleBottom;
         if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            titleBottom = GameScreen.tickerImage.getHeight() + (gap << 1);
         } else if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
            titleBottom = GameScreen.tickerImage.getHeight() + (gap << 1);
         } else if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            titleBottom = gap << 3;
         } else if(GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            if(GameDisplay.height >= 432) {
               titleBottom = GameScreen.tickerImage.getHeight() + gap;
            } else if(GameDisplay.height >= 416) {
               titleBottom = GameScreen.tickerImage.getHeight() + gap;
            } else if(GameDisplay.height >= 348) {
               titleBottom = gap;
            } else {
               titleBottom = gap;
            }
         } else if(GameDisplay.width >= 176 && GameDisplay.height >= 220 && GameDisplay.height < 260) {
            if(GameDisplay.height >= 240) {
               titleBottom = gap * 5;
            } else if(GameDisplay.height >= 224) {
               titleBottom = gap * 6;
            } else {
               titleBottom = gap << 2;
            }
         } else {
            titleBottom = gap << 2;
         }
         // Layouts from 320 x 480 up lift the title bottom by an eighth of the pause sprite
         // height.
         if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            titleBottom -= GameScreen.pauseSprite.getHeight() >> 3;
         }
         // The row holding the two top strips is three quarters of the pause sprite tall; the reel
         // frame starts one gap below it, and one more gap lower below 240 x 320.
         int selectHeight = GameScreen.pauseSprite.getHeight() - (GameScreen.pauseSprite.getHeight() >> 2);
         int reelTop = titleBottom + selectHeight + gap;
         if(GameDisplay.width < 240 || GameDisplay.height < 320) {
            reelTop += gap;
         }
         // Centre of the reel frame; the reel rows and line marker columns are placed around it.
         reelCenterY = reelTop + (GameScreen.ribbonImage.getHeight() >> 1);
         // The panel starts one gap below the reel frame, raised by an eighth of the card height
         // below 320 x 480.
         int panelTop = reelTop + GameScreen.ribbonImage.getHeight() + gap;
         if(GameDisplay.width < 320 || GameDisplay.height < 480) {
            panelTop -= GameScreen.cardsSprite.getHeight() >> 3;
         }
         // panelRowY, the top of the panel strip, starts an eighth of the card area below
         // panelTop, and cardTop starts halfway down; the class tweaks below move both by
         // multiples of the gap.
         int cardBottom = panelTop + cardAreaHeight;
         int panelRowY = panelTop + (cardAreaHeight >> 3);
         int cardTop = panelTop + (cardAreaHeight >> 1);
         if(GameDisplay.width < 360 || GameDisplay.height < 640) {
            if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
               cardTop -= gap << 3;
            } else if(GameDisplay.width >= 240 && GameDisplay.height >= 320) {
               if(GameDisplay.height >= 432) {
                  cardTop += gap << 1;
               } else if(GameDisplay.height >= 400) {
                  panelRowY -= gap >> 2;
                  cardTop += gap;
               } else if(GameDisplay.height >= 348) {
                  panelRowY -= gap >> 1;
               }
            } else if(GameDisplay.width >= 176 && GameDisplay.height >= 220) {
               if(GameDisplay.height >= 260) {
                  panelRowY += gap;
                  cardTop += gap << 2;
               } else if(GameDisplay.height >= 240) {
                  panelRowY += gap << 1;
                  cardTop += gap << 2;
               } else {
                  panelRowY += gap << 1;
                  cardTop -= 2;
               }
            } else {
               panelRowY += gap << 1;
               cardTop -= gap * 3;
            }
         }
         // baseWidth repeats the size classes but stays 0 below 176 x 200, which makes both top
         // strips 0 wide there.
         int baseWidth = 0;
         if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            baseWidth = 480;
         } else if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
            baseWidth = 360;
         } else if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            baseWidth = 320;
         } else if(GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            baseWidth = 240;
         } else if(GameDisplay.width >= 176 && GameDisplay.height >= 200) {
            baseWidth = 176;
         }
         // Each top strip is 7/16 of baseWidth (120 - 15 = 105 at 240); the two strips and the gap
         // between them are centred as one block.
         int topButtonWidth = (baseWidth >> 1) - (baseWidth >> 4);
         int topButtonsWidth = topButtonWidth << 1;
         int topButtonGap = GameScreen.pauseSprite.getWidth() >> 2;
         if(GameDisplay.width < 240 || GameDisplay.height < 320) {
            topButtonGap = GameScreen.pauseSprite.getWidth() >> 3;
         }
         int topButtonX = (GameDisplay.width >> 1) - (topButtonsWidth + topButtonGap >> 1);
         // Both strips share a row centred in the select height, offset by half the label sprite
         // height; their height is that of the first scroll sprite.
         paytableRect = new Rect(topButtonX, titleBottom + (selectHeight >> 1) - (GameScreen.labelSprite.getHeight() >> 1), topButtonWidth,
               GameScreen.scrollSprites[0].getHeight());
         freeSpinsRect = new Rect(topButtonX + (topButtonWidth + topButtonGap), titleBottom + (selectHeight >> 1) - (GameScreen.labelSprite.getHeight() >> 1), topButtonWidth,
               GameScreen.scrollSprites[0].getHeight());
         int frameWidth = GameScreen.ribbonImage.getWidth();
         // Precedence makes this ((w >> 6) + (w >> 7)) << 1, twice the frame border used for the
         // reel columns below, so hold centres line up with the reels. For a 192 px frame: (3 + 1)
         // << 1 = 8, and the spacing is (192 - 8) / 3 = 61.
         int holdPadding = (frameWidth >> 6) + (frameWidth >> 7) << 1;
         int holdSpacing = (frameWidth - holdPadding) / 3;
         int centerX = GameDisplay.width >> 1;
         int[] holdCenters = {centerX - holdSpacing, centerX, centerX + holdSpacing};
         // Hold buttons straddle the bottom edge of the reel frame, half above it and half below,
         // raised a little below 320 x 480.
         int holdY = reelTop + GameScreen.ribbonImage.getHeight() - (GameScreen.holdSprite.getHeight() >> 1);
         if(GameDisplay.width < 320 || GameDisplay.height < 480) {
            holdY -= GameScreen.holdSprite.getHeight() >> 3;
         }
         reelFrameX = (GameDisplay.width >> 1) - (GameScreen.ribbonImage.getWidth() >> 1);
         reelFrameY = reelTop;
         int frameHeight = GameScreen.ribbonImage.getHeight();
         int frameTop = reelCenterY - (frameHeight >> 1);
         int frameBorder = (frameWidth >> 6) + (frameWidth >> 7);
         int columnSpacing = (frameWidth - (frameBorder << 1)) / 3;
         int columnCenter = GameDisplay.width >> 1;
         int topBorder = frameBorder;
         int bottomBorder = frameBorder + (frameBorder >> 2);
         // The 360 x 640 class and screens under 320 x 480 get one more border pixel at the top
         // and at the bottom.
         if((GameDisplay.width < 480 || GameDisplay.height < 800) && (GameDisplay.width >= 360 && GameDisplay.height >= 640 || GameDisplay.width < 320 || GameDisplay.height < 480)) {
            topBorder++;
            bottomBorder++;
         }
         reelColumnX = new int[]{columnCenter - columnSpacing, columnCenter, columnCenter + columnSpacing};
         int middleRowY = reelCenterY;
         // Three visible rows share the frame height less the borders: a 150 px frame with borders
         // 4 and 5 gives (150 - 9) / 3 = 47. This is 2 less on the 480 x 800 class and the 240 x
         // 320 class.
         int rowSpacing = (GameScreen.ribbonImage.getHeight() - topBorder - bottomBorder) / 3;
         if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            rowSpacing -= 2;
         } else if((GameDisplay.width < 360 || GameDisplay.height < 640) && (GameDisplay.width < 320 || GameDisplay.height < 480) && GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            rowSpacing -= 2;
         }
         // Index 0 is one row below the centre and index 3 two rows above it, so reelRowY[row]
         // pairs with ring slot (reelPos + row) % 10 in draw.
         reelRowY = new int[]{middleRowY + rowSpacing, middleRowY, middleRowY - rowSpacing, middleRowY - (rowSpacing << 1)};
         symbolStep = rowSpacing;
         // A 47 px step gives a speed of 23, so a symbol passes in about two calls; very small
         // steps still move 4 px per call.
         spinSpeed = symbolStep >> 1;
         if(spinSpeed < 4) {
            spinSpeed = 4;
         }
         // The clip starts below the top border and leaves out both borders, so the fourth row is
         // cut off until it scrolls down into view.
         reelClipY = frameTop + topBorder;
         reelClipHeight = GameScreen.ribbonImage.getHeight() - topBorder - bottomBorder;
         reel0 = new int[10];
         reel1 = new int[10];
         reel2 = new int[10];
         // All slots start empty (-1), so draw shows nothing on a reel until spawnSymbol has
         // filled its slots.
         for(int idx = 0; idx < 10; idx++) {
            reel0[idx] = -1;
            reel1[idx] = -1;
            reel2[idx] = -1;
         }
         reelPos = new int[3];
         reelOffset = new int[3];
         held = new boolean[3];
         holdCycleTimer = 200;
         holdCycleIndex = -3;
         // cumulative weights for the random symbol choice
         symbolWeightSums = new int[11];
         // symbolWeightSums[i] is the sum of weights 0 to i (weights 4, 2, 3 give 4, 6, 9). Only
         // the first 11 weights are summed here, while symbolWeightTotal below adds every entry of
         // the table.
         for(int idx = 0; idx < 11; idx++) {
            if(idx == 0) {
               symbolWeightSums[idx] = SymbolTable.spinWeights[0];
            } else {
               symbolWeightSums[idx] = symbolWeightSums[idx - 1] + SymbolTable.spinWeights[idx];
            }
         }
         symbolWeightTotal = 0;
         for(int idx = 0; idx < SymbolTable.spinWeights.length; idx++) {
            symbolWeightTotal += SymbolTable.spinWeights[idx];
         }
         TutorialFlow tutorial = GameScreen.minigame;
         // The same running totals from tutorialWeights, stored on GameScreen.minigame for the
         // tutorial respin at step 13.
         tutorial.values = new int[11];
         for(int idx = 0; idx < 11; idx++) {
            if(idx == 0) {
               tutorial.values[idx] = SymbolTable.tutorialWeights[0];
            } else {
               tutorial.values[idx] = tutorial.values[idx - 1] + SymbolTable.tutorialWeights[idx];
            }
         }
         tutorial.weightTotal = 0;
         for(int idx = 0; idx < SymbolTable.tutorialWeights.length; idx++) {
            tutorial.weightTotal += SymbolTable.tutorialWeights[idx];
         }
         // Each hold button is centred on its reel column, and its state is set to 1.
         for(int reel = 0; reel < 3; reel++) {
            holdRects[reel] = new Rect(holdCenters[reel] - (GameScreen.holdSprite.getWidth() >> 1), holdY,
                  GameScreen.holdSprite.getWidth(), GameScreen.holdSprite.getHeight());
            holdStates[reel] = 1;
         }
         int markerHeight = GameScreen.iconF.getHeight();
         // Nine markers share the clip height with ten equal spaces, and the column of nine
         // markers with eight spaces is centred on the frame. A 200 px clip with 16 px markers
         // gives spaces of (200 - 144) / 10 = 5 and a column starting 92 px above the centre.
         int markerSpacing = (reelClipHeight - markerHeight * 9) / 10;
         int markerY = reelTop + (GameScreen.ribbonImage.getHeight() >> 1) - (markerHeight * 9 + (markerSpacing << 3) >> 1);
         // Left markers sit just outside the frame's left edge and right markers at its right
         // edge, each kept at least 1 px inside the screen.
         int[] markerX = {(GameDisplay.width >> 1) - (frameWidth >> 1) - GameScreen.labelSprite.getWidth(),
               (GameDisplay.width >> 1) + (frameWidth >> 1)};
         if(markerX[0] < 1) {
            markerX[0] = 1;
         }
         if(markerX[1] > GameDisplay.width - GameScreen.labelSprite.getWidth() - 1) {
            markerX[1] = GameDisplay.width - GameScreen.labelSprite.getWidth() - 1;
         }
         for(int row = 0; row < 9; row++) {
            // Markers row and row + 9 share a y, so any marker index modulo 9 gives its row.
            lineMarkerRects[row] = new Rect(markerX[0], markerY, GameScreen.labelSprite.getWidth(), GameScreen.iconF.getHeight());
            lineMarkerRects[row + 9] = new Rect(markerX[1], markerY, GameScreen.labelSprite.getWidth(),
                  GameScreen.iconF.getHeight());
            markerY += markerHeight + markerSpacing;
         }
         // Marker numbers come from SymbolTable.lineNumbers, and every marker starts inactive.
         for(int marker = 0; marker < 18; marker++) {
            markerLabels[marker] = SymbolTable.lineNumbers[marker];
            lineMarkerActive[marker] = false;
         }
         for(int line = 0; line < 9; line++) {
            lineHighlightTimers[line] = 0;
            lineHighlighted[line] = false;
         }
         // An eighth of the label sprite height, at least 1 px, and 1 px more below 360 x 640.
         lineThickness = GameScreen.labelSprite.getHeight() >> 3;
         if(lineThickness < 1) {
            lineThickness = 1;
         }
         if(GameDisplay.width < 360 || GameDisplay.height < 640) {
            lineThickness++;
         }
         int panelHeight = GameScreen.arcPaytableSprite.getHeight();
         int panelMiddle = panelRowY + (panelHeight >> 1);
         // The boxes fill the lower two thirds of the panel strip, leaving the top third for the
         // labels drawn by drawCreditPanel; a 30 px strip gives 20 px boxes starting 10 px below
         // panelY.
         int boxY = panelMiddle + (panelHeight >> 1) - (panelHeight << 1) / 3;
         int boxHeight = (panelHeight << 1) / 3;
         // Three bet boxes of w/6 - w/128 each, and two side boxes sharing what remains. At 240
         // the bet boxes are 39 px and (240 - 117) >> 1 = 61 px goes to each side box, so the
         // whole panel is 239 px wide and centred.
         int betBoxWidth = layoutWidth / 6 - (layoutWidth >> 7);
         int sideBoxWidth = layoutWidth - betBoxWidth * 3 >> 1;
         int panelWidth = (sideBoxWidth << 1) + betBoxWidth * 3;
         int boxX = (GameDisplay.width >> 1) - (panelWidth >> 1);
         winRect = new Rect(boxX, boxY, sideBoxWidth, boxHeight);
         int nextX = boxX + sideBoxWidth;
         for(int box = 0; box < 3; box++) {
            betRects[box] = new Rect(nextX, boxY, betBoxWidth, boxHeight);
            nextX += betBoxWidth;
         }
         creditRect = new Rect(nextX, boxY, sideBoxWidth, boxHeight);
         panelY = panelMiddle - (panelHeight >> 1);
         panelLabelX[0] = winRect.getCenterX();
         for(int box = 0; box < 3; box++) {
            panelLabelX[box + 1] = betRects[box].getCenterX();
         }
         panelLabelX[4] = creditRect.getCenterX();
         new Rect((GameDisplay.width >> 1) - (layoutWidth >> 1), panelTop, layoutWidth, cardAreaHeight);
         // The card centre lies between cardTop and the card area bottom, raised by 1/32 of the
         // card icon height; the upper and lower button rows sit a quarter icon height above and
         // below it.
         int cardCenterY = cardTop + (cardBottom - cardTop >> 1) - (GameScreen.iconA.getHeight() >> 5);
         int upperRowY = cardCenterY - (GameScreen.iconA.getHeight() >> 2);
         int lowerRowY = cardCenterY + (GameScreen.iconA.getHeight() >> 2);
         if(GameDisplay.width < 240 || GameDisplay.height < 320) {
            lowerRowY++;
         }
         if((GameDisplay.width < 240 || GameDisplay.height < 320) && GameDisplay.width >= 176 && GameDisplay.height >= 220 && GameDisplay.height >= 224) {
            upperRowY--;
         }
         // The card sits 3/8 of the layout width left of the screen centre and moves right a
         // little on portrait screens.
         int cardX = (GameDisplay.width >> 1) - ((layoutWidth >> 2) + (layoutWidth >> 3));
         if(GameDisplay.width < GameDisplay.height) {
            if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
               cardX += (layoutWidth >> 6) + 1;
            } else {
               cardX += (layoutWidth >> 5) + 1;
            }
         }
         cardRect = new Rect(cardX - (GameScreen.iconA.getWidth() >> 1), cardCenterY - (GameScreen.iconA.getHeight() >> 1),
               GameScreen.iconA.getWidth(), GameScreen.iconA.getHeight());
         // Button columns from left to right: w/8 + w/64 left of centre, w/32 + w/64 right, w/8 +
         // w/32 + w/256 right, and the spin button further out. At 240 these are 33 left, 10
         // right, 37 right and 85 right, less the portrait tweak.
         int leftColumnX = (GameDisplay.width >> 1) - ((layoutWidth >> 3) + (layoutWidth >> 6));
         linesButtonRect = new Rect(leftColumnX - (GameScreen.gemSprite.getWidth() >> 1),
               upperRowY - (GameScreen.gemSprite.getHeight() >> 1), GameScreen.gemSprite.getWidth(),
               GameScreen.gemSprite.getHeight());
         collectRect = new Rect(leftColumnX - (GameScreen.gemSprite.getWidth() >> 1),
               lowerRowY - (GameScreen.gemSprite.getHeight() >> 1), GameScreen.gemSprite.getWidth(),
               GameScreen.gemSprite.getHeight());
         int middleColumnX = (GameDisplay.width >> 1) + (layoutWidth >> 5) + (layoutWidth >> 6);
         betDownRect = new Rect(middleColumnX - (GameScreen.keySprite.getWidth() >> 1),
               upperRowY - (GameScreen.keySprite.getHeight() >> 1), GameScreen.keySprite.getWidth(),
               GameScreen.keySprite.getHeight());
         gambleUpperRect = new Rect(middleColumnX - (GameScreen.keySprite.getWidth() >> 1),
               lowerRowY - (GameScreen.keySprite.getHeight() >> 1), GameScreen.keySprite.getWidth(),
               GameScreen.keySprite.getHeight());
         int rightColumnX = (GameDisplay.width >> 1) + (layoutWidth >> 3) + (layoutWidth >> 5) + (layoutWidth >> 8);
         if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            rightColumnX += layoutWidth >> 7;
         }
         betUpRect = new Rect(rightColumnX - (GameScreen.keySprite.getWidth() >> 1),
               upperRowY - (GameScreen.keySprite.getHeight() >> 1), GameScreen.keySprite.getWidth(),
               GameScreen.keySprite.getHeight());
         gambleLowerRect = new Rect(rightColumnX - (GameScreen.keySprite.getWidth() >> 1),
               lowerRowY - (GameScreen.keySprite.getHeight() >> 1), GameScreen.keySprite.getWidth(),
               GameScreen.keySprite.getHeight());
         // The two bet buttons swap x, so bet up ends in the middle column and bet down in the
         // right one; navigateMenu steps through the buttons in that order.
         int swapX = betUpRect.x;
         betUpRect.x = betDownRect.x;
         betDownRect.x = swapX;
         int spinX = (GameDisplay.width >> 1) + (layoutWidth >> 2) + (layoutWidth >> 4) + (layoutWidth >> 5) + (layoutWidth >> 6);
         if(GameDisplay.width < GameDisplay.height) {
            if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
               spinX -= (layoutWidth >> 6) + 1;
            } else {
               spinX -= (layoutWidth >> 5) + 1;
            }
         }
         // The spin button top is half a star height above the card centre, raised slightly on
         // portrait screens.
         int spinY = cardCenterY - (GameScreen.starSprite.getHeight() >> 1);
         if(GameDisplay.width < GameDisplay.height) {
            if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
               spinY -= GameScreen.starSprite.getHeight() >> 6;
            } else {
               spinY -= GameScreen.starSprite.getHeight() >> 5;
            }
         }
         spinRect = new Rect(spinX - (GameScreen.starSprite.getWidth() >> 1), spinY,
               GameScreen.starSprite.getWidth(), GameScreen.starSprite.getHeight());
         // Two-line labels are pulled together by 1 px from 240 x 320 up and by 2 px below; the
         // returns only end the method early.
         if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            textTopAdjust = 1;
            textBottomAdjust = 1;
            return;
         }
         if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
            textTopAdjust = 1;
            textBottomAdjust = 1;
            return;
         }
         if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            textTopAdjust = 1;
            textBottomAdjust = 1;
            return;
         }
         if(GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            textTopAdjust = 1;
            textBottomAdjust = 1;
            return;
         }
         textTopAdjust = 2;
         textBottomAdjust = 2;
      }
   }

   /**
    * Starts the button intro: input and every ready flag are switched off, and tickWinBlink turns
    * the buttons back on one by one every 120 ms. In free spin mode the idle blink keeps its
    * current phase and timer.
    */
   private void clearFlags() {
      inputEnabled = false;
      spinReady = false;
      linesReady = false;
      betDownReady = false;
      betUpReady = false;
      collectReady = false;
      upperReady = false;
      lowerReady = false;
      introTimer = 120;
      introRunning = true;
      if(!freeSpinMode) {
         buttonBlinkTimer = 300;
         buttonBlinkOn = true;
      }
   }

   /**
    * Runs the button intro only while both counters have caught up, so buttons appear after the
    * shown win and credit have stopped counting.
    */
   public final void tickWinBlink(long elapsed) {
      if(winAmount == shownWin && credit == shownCredit && introRunning) {
         introTimer = (int)(introTimer - elapsed);
         if(introTimer <= 0) {
            // buttons are enabled one after another
            if(state == 0) {
               // Betting enables lines, bet up, bet down and spin, then one more 120 ms wait ends
               // the intro with focus on the spin button, about 600 ms in all.
               if(!linesReady) {
                  linesReady = true;
                  introTimer = 120;
               } else if(!betUpReady) {
                  betUpReady = true;
                  introTimer = 120;
               } else if(!betDownReady) {
                  betDownReady = true;
                  introTimer = 120;
               } else if(!spinReady) {
                  spinReady = true;
                  introTimer = 120;
               } else {
                  introRunning = false;
               }
               if(!introRunning) {
                  focus = 0;
                  inputEnabled = true;
                  return;
               }
            } else if(state == 2) {
               // In the gamble choice it enables collect, upper and lower, then focuses collect;
               // the other subStates of state 2 just wait with the timer already run out.
               if(subState == 3) {
                  if(!collectReady) {
                     collectReady = true;
                     introTimer = 120;
                  } else if(!upperReady) {
                     upperReady = true;
                     introTimer = 120;
                  } else if(!lowerReady) {
                     lowerReady = true;
                     introTimer = 120;
                  } else {
                     introRunning = false;
                  }
                  if(!introRunning) {
                     focus = 4;
                     inputEnabled = true;
                     return;
                  }
               }
            } else {
               // During a spin (state 1) the intro ends at once, and input stays off.
               introRunning = false;
               inputEnabled = false;
            }
         }
      }
   }

   /**
    * Moves the lit hold button while holds are offered in betting. Every 200 ms the index steps up
    * from -3; values 0 to 2 light that button in draw, a held reel is jumped over, and reaching 3
    * restarts at -3. The result is 600 ms with nothing lit, then 200 ms per button. The cycle
    * stops once two reels are held, and it resets outside the hold phase.
    */
   public final void tickAutoSpin(long elapsed) {
      if(state == 0 && holdPhase) {
         int heldCount = 0;
         for(int reel = 0; reel < 3; reel++) {
            if(held[reel]) {
               heldCount++;
            }
         }
         // hold buttons light up one after another
         if(heldCount <= 1 && holdCycleIndex < 3) {
            holdCycleTimer = (int)(holdCycleTimer - elapsed);
            if(holdCycleTimer <= 0) {
               holdCycleTimer = 200;
               holdCycleIndex++;
               if(holdCycleIndex >= 0 && holdCycleIndex <= 2 && held[holdCycleIndex]) {
                  holdCycleIndex++;
               }
               if(holdCycleIndex >= 3) {
                  holdCycleIndex = -3;
               }
            }
         }
         return;
      }
      holdCycleTimer = 200;
      holdCycleIndex = -3;
   }

   /**
    * Toggles buttonBlinkOn every 300 ms in betting and in the gamble choice; other phases leave it
    * as it is.
    */
   public final void tickBlink(long elapsed) {
      boolean active = false;
      if(state == 0) {
         active = true;
      } else if(state == 2 && subState == 3) {
         active = true;
      }
      if(active) {
         buttonBlinkTimer = (int)(buttonBlinkTimer - elapsed);
         if(buttonBlinkTimer <= 0) {
            buttonBlinkTimer = 300;
            buttonBlinkOn = !buttonBlinkOn;
         }
      }
   }

   /**
    * Flashes the hold buttons after a losing spin. With holdFlashCount 4 and 200 ms steps the flag
    * goes off, on, off, on; at the fifth expiry, about 1000 ms in, it stays off and resetRound
    * returns to betting with holdPhase still set, so reels can be held.
    */
   public final void tickGambleFlash(long elapsed) {
      if(state == 2 && subState == 0 && holdPhase) {
         holdFlashTimer = (int)(holdFlashTimer - elapsed);
         if(holdFlashTimer <= 0) {
            if(holdFlashCount > 0) {
               holdFlashTimer = 200;
               holdFlashOn = !holdFlashOn;
               holdFlashCount--;
               return;
            }
            holdFlashOn = false;
            resetRound();
         }
      }
   }

   /**
    * Fits the bet to the credit outside free spins and the bonus. betPerLine drops to credit /
    * lines and is kept within 1 to 999; when even a bet of 1 costs too much, lines drops to the
    * credit, or to 1 when the credit is 0. With credit 7, 9 lines and bet 2: 18 > 7 gives bet 0,
    * raised to 1, then 9 > 7 gives 7 lines and a total bet of 7.
    */
   public final void clampBet() {
      if(!GameScreen.pet.finished && !freeSpinMode) {
         if(betPerLine * lines > credit) {
            betPerLine = credit / lines;
         }
         if(betPerLine < 1) {
            betPerLine = 1;
         } else if(betPerLine > 999) {
            betPerLine = 999;
         }
         if(betPerLine == 1 && lines > credit) {
            if(credit > 0) {
               lines = credit;
            } else {
               lines = 1;
            }
         }
         totalBet = lines * betPerLine;
      }
   }

   /**
    * Advances the lift and landing offsets by one frame per call. When the negative pre-spin lift
    * ends, startReels runs. When the last positive landing bounce ends, two more frames pass
    * before reelsStopped is cleared.
    */
   public final void tickHold() {
      boolean released = false;
      boolean settled = false;
      for(int reel = 0; reel < 3; reel++) {
         if(bounceOffset[reel] > 0) {
            if(bounceFrames[reel] > 0) {
               bounceFrames[reel]--;
            } else {
               bounceOffset[reel] = 0;
               settled = true;
            }
         } else if(bounceOffset[reel] < 0) {
            if(bounceFrames[reel] > 0) {
               bounceFrames[reel]--;
            } else {
               bounceOffset[reel] = 0;
               released = true;
            }
         }
      }
      // A lift starts the reels only on the call where its frames run out, and only while
      // spinStarting is set.
      if(released) {
         if(spinStarting) {
            spinStarting = false;
            startReels();
            return;
         }
      } else if(settled) {
         // settleFrames is armed only when no reel is still bouncing, so it starts after the last
         // reel has landed.
         if(settleFrames == 0) {
            int bouncing = 0;
            for(int reel = 0; reel < 3; reel++) {
               if(bounceOffset[reel] > 0) {
                  bouncing++;
               }
            }
            if(bouncing == 0) {
               settleFrames = 2;
            }
            return;
         }
      } else if(settleFrames > 0) {
         settleFrames--;
         if(settleFrames <= 0) {
            settleFrames = 0;
            if(reelsStopped) {
               reelsStopped = false;
            }
         }
      }
   }

   /**
    * Scrolls and stops the reels. While spinTimer runs, each running reel moves spinSpeed per call
    * and spawnSymbol completes every full step. Afterwards the reels stop from left to right, one
    * at a time, with stopDelay frames between stops, while reels to the right keep scrolling.
    */
   public final void tickReelStop(long elapsed) {
      if(spinning) {
         if(spinTimer > 0) {
            spinTimer = (int)(spinTimer - elapsed);
            if(spinTimer <= 0) {
               int offset = 0;
               for(int reel = 0; reel < 3; reel++) {
                  if(!held[reel] && reelRunning[reel]) {
                     offset = reelOffset[reel];
                     break;
                  }
               }
               // keep spinning until the first running reel is aligned
               if(symbolStep - offset > spinSpeed || symbolStep < offset) {
                  // A value of 1 buys one more timed call. With step 40 and speed 20, an offset of
                  // 10 is 30 short and keeps going; offsets from 20 to 40 let the stop phase
                  // begin.
                  spinTimer = 1;
               }
            }
            if(spinTimer > 0) {
               for(int reel = 0; reel < 3; reel++) {
                  if(!held[reel] && reelRunning[reel]) {
                     reelOffset[reel] += spinSpeed;
                     if(reelOffset[reel] >= symbolStep) {
                        spawnSymbol(reel);
                     }
                  }
               }
            }
         }
         if(spinTimer <= 0) {
            int stoppingReel = -1;
            // Once the delay is over, only the leftmost running reel is worked on. It stops when
            // its offset is within spinSpeed of a full step: with step 40, speed 20 and offset 25,
            // 15 <= 20, so it completes that step, snaps to 0 and gets a landing bounce of 10 + 2
            // = 12 px.
            if(stopDelay <= 0) {
               for(int reel = 0; reel < 3; reel++) {
                  if(!held[reel] && reelRunning[reel]) {
                     stoppingReel = reel;
                     if(symbolStep - reelOffset[reel] <= spinSpeed && symbolStep >= reelOffset[reel]) {
                        spawnSymbol(reel);
                        reelOffset[reel] = 0;
                        reelRunning[reel] = false;
                        bounceOffset[reel] = (spinSpeed >> 1) + (spinSpeed >> 3);
                        bounceFrames[reel] = 1;
                        stopDelay = 20;
                        break;
                     }
                     reelOffset[reel] += spinSpeed;
                     if(reelOffset[reel] >= symbolStep) {
                        spawnSymbol(reel);
                     }
                     break;
                  }
               }
            } else {
               // While waiting, stoppingReel stays -1, so the loop below keeps every running reel
               // moving.
               stopDelay--;
            }
            // Reels to the right of the one just handled keep scrolling.
            for(int reel = stoppingReel + 1; reel < 3; reel++) {
               if(!held[reel] && reelRunning[reel]) {
                  reelOffset[reel] += spinSpeed;
                  if(reelOffset[reel] >= symbolStep) {
                     spawnSymbol(reel);
                  }
               }
            }
            // When all three have stopped, tickAutoStart checks the result 850 ms later; in the
            // tutorial no evaluation is scheduled here.
            if(!reelRunning[0] && !reelRunning[1] && !reelRunning[2]) {
               if(GameScreen.minigame.running) {
                  spinning = false;
               } else {
                  evaluateDelay = 850;
                  evaluatePending = true;
                  spinning = false;
               }
               reelsStopped = true;
               return;
            }
         }
      }
   }

   /**
    * Blinks the winning cells in subState 1 with a toggle every 250 ms. After the eleventh toggle,
    * about 2.75 s, blinking stops and the first matching case runs: the tutorial step, the win
    * display, the bonus pick through GameScreen.pet.randomize, or the free spin countdown.
    */
   public final void tickBonusPause(long elapsed) {
      if(state == 2 && subState == 1) {
         blinkTimer = (int)(blinkTimer - elapsed);
         if(blinkTimer <= 0) {
            blinkTimer = 250;
            blinkOn = !blinkOn;
            blinkCount++;
            if(blinkCount > 10) {
               blinkOn = false;
               if(GameScreen.minigame.running) {
                  GameScreen.minigame.nextStep();
                  return;
               }
               if(winAmount > 0) {
                  showWinAnimation();
                  return;
               }
               if(GameScreen.pet.finished) {
                  GameScreen.pet.randomize();
                  return;
               }
               if(freeSpinMode && scatterCount >= 2) {
                  startBonusGame();
               }
            }
         }
      }
   }

   /**
    * Completes one symbol step of a reel. The offset drops by symbolStep, and a weighted random
    * symbol goes into the slot at reelPos, the one that has just scrolled below the bottom row.
    * reelPos then moves up by one with wrap, so the new slot comes into view again after six more
    * steps.
    */
   public final void spawnSymbol(int reel) {
      reelOffset[reel] -= symbolStep;
      int scatterSeen = 0;
      int bonusSeen = 0;
      // Each scan lists all ten ring indexes, starting at reelPos and going backwards with wrap,
      // so the counts below cover every slot of all three rings, not only the drawn rows.
      reelScan0[0] = reelPos[0];
      for(int idx = 1; idx < 10; idx++) {
         reelScan0[idx] = reelScan0[idx - 1] - 1;
         if(reelScan0[idx] < 0) {
            reelScan0[idx] = 9;
         }
      }
      reelScan1[0] = reelPos[1];
      for(int idx = 1; idx < 10; idx++) {
         reelScan1[idx] = reelScan1[idx - 1] - 1;
         if(reelScan1[idx] < 0) {
            reelScan1[idx] = 9;
         }
      }
      reelScan2[0] = reelPos[2];
      for(int idx = 1; idx < 10; idx++) {
         reelScan2[idx] = reelScan2[idx - 1] - 1;
         if(reelScan2[idx] < 0) {
            reelScan2[idx] = 9;
         }
      }
      for(int idx = 0; idx < 10; idx++) {
         if(reel0[reelScan0[idx]] == 0) {
            scatterSeen++;
         } else if(reel0[reelScan0[idx]] == 2) {
            bonusSeen++;
         }
         if(reel1[reelScan1[idx]] == 0) {
            scatterSeen++;
         } else if(reel1[reelScan1[idx]] == 2) {
            bonusSeen++;
         }
         if(reel2[reelScan2[idx]] == 0) {
            scatterSeen++;
         } else if(reel2[reelScan2[idx]] == 2) {
            bonusSeen++;
         }
      }
      int symbol = 0;
      // At tutorial step 13 the tutorial weights are used, and symbol ids 0 and 2 are never
      // accepted.
      if(GameScreen.minigame.running && GameScreen.minigame.step == 13) {
         boolean accepted;
         do {
            int roll = RandomUtil.nextIndex(GameScreen.minigame.weightTotal);
            accepted = false;
            int idx = 0;
            while(idx < GameScreen.minigame.values.length) {
               // The first index whose running total is above the roll is chosen: with totals 4,
               // 6, 9, a roll of 5 picks index 1. A roll at or past the last total leaves accepted
               // false, and the loop rolls again.
               if(roll >= GameScreen.minigame.values[idx]) {
                  idx++;
                  continue;
               }
               symbol = idx;
               accepted = true;
               if(idx == 0) {
                  accepted = false;
               } else if(idx == 2) {
                  accepted = false;
               }
               break;
            }
         } while(!accepted);
      } else {
         boolean accepted;
         do {
            int roll = RandomUtil.nextIndex(symbolWeightTotal);
            accepted = false;
            int idx = 0;
            while(idx < symbolWeightSums.length) {
               if(roll >= symbolWeightSums[idx]) {
                  idx++;
                  continue;
               }
               symbol = idx;
               accepted = true;
               // at most three scatter or bonus symbols on the visible strips
               if(idx == 0) {
                  if(scatterSeen >= 3) {
                     accepted = false;
                  }
               } else if(idx == 2 && bonusSeen >= 3) {
                  accepted = false;
               }
               break;
            }
         } while(!accepted);
      }
      // Only the reel being stepped gets a new symbol; the other rings are left unchanged.
      if(reel == 0) {
         reel0[reelPos[reel]] = symbol;
      } else if(reel == 1) {
         reel1[reelPos[reel]] = symbol;
      } else if(reel == 2) {
         reel2[reelPos[reel]] = symbol;
      }
      reelPos[reel]++;
      if(reelPos[reel] >= 10) {
         reelPos[reel] = 0;
      }
   }

   /**
    * Fills a horizontal band lineThickness tall, centred on y, from fromX to toX and moved by
    * GameScreen.slideOffset.
    */
   private void drawPaylineSolid(Graphics graphics, int fromX, int toX, int y) {
      graphics.fillRect(GameScreen.slideOffset + fromX, y - (lineThickness >> 1), toX - fromX, lineThickness);
   }

   /**
    * Fills the slanted band between two straight segments. Its corners are the top and bottom edge
    * points at both ends, moved sideways by slant depending on whether the band rises or falls.
    * All four triangles of those corners are filled, so the band is covered whichever diagonal of
    * the quadrilateral lies inside it.
    */
   private void drawPaylineJoin(Graphics graphics, int fromX, int toX, int fromY, int toY) {
      int slant = (lineThickness >> 1) + 1;
      int downShift = 0;
      int upShift = 0;
      if(fromY > toY) {
         downShift = slant;
      } else if(fromY < toY) {
         upShift = slant;
      }
      int bottomTrim = 0;
      // Bands thicker than 2 px lose one pixel along their bottom edge.
      if(lineThickness > 2) {
         bottomTrim = 1;
      }
      graphics.fillTriangle(GameScreen.slideOffset + fromX - downShift, fromY - (lineThickness >> 1), GameScreen.slideOffset + fromX - upShift,
            fromY + (lineThickness >> 1) - bottomTrim, GameScreen.slideOffset + toX + upShift, toY - (lineThickness >> 1));
      graphics.fillTriangle(GameScreen.slideOffset + fromX - downShift, fromY - (lineThickness >> 1), GameScreen.slideOffset + fromX - upShift,
            fromY + (lineThickness >> 1) - bottomTrim, GameScreen.slideOffset + toX + downShift, toY + (lineThickness >> 1) - bottomTrim);
      graphics.fillTriangle(GameScreen.slideOffset + fromX - downShift, fromY - (lineThickness >> 1), GameScreen.slideOffset + toX + upShift, toY - (lineThickness >> 1),
            GameScreen.slideOffset + toX + downShift, toY + (lineThickness >> 1) - bottomTrim);
      graphics.fillTriangle(GameScreen.slideOffset + fromX - upShift, fromY + (lineThickness >> 1) - bottomTrim, GameScreen.slideOffset + toX + upShift,
            toY - (lineThickness >> 1), GameScreen.slideOffset + toX + downShift, toY + (lineThickness >> 1) - bottomTrim);
   }

   /**
    * Sets the counting steps to a tenth of each gap, at least 1, so a counter reaches its target
    * in about ten calls of stepDisplayedValues. A shown credit of 250 falling to 0 steps by 25; a
    * gap of 7 steps by 1 over seven calls.
    */
   public final void computeStepSizes() {
      creditStep = 0;
      winStep = 0;
      if(shownCredit != credit) {
         if(shownCredit > credit) {
            creditStep = (shownCredit - credit) / 10;
            if(creditStep < 1) {
               creditStep = 1;
            }
         } else {
            creditStep = (credit - shownCredit) / 10;
            if(creditStep < 1) {
               creditStep = 1;
            }
         }
      }
      if(shownWin != winAmount) {
         if(shownWin > winAmount) {
            winStep = (shownWin - winAmount) / 10;
            if(winStep < 1) {
               winStep = 1;
               return;
            }
         } else {
            winStep = (winAmount - shownWin) / 10;
            if(winStep < 1) {
               winStep = 1;
            }
         }
      }
   }

   /**
    * Moves each shown counter one step toward its target and clamps it so it stops on the target;
    * once they match, the step goes back to 0.
    */
   public final void stepDisplayedValues() {
      if(shownCredit != credit) {
         if(shownCredit > credit) {
            shownCredit -= creditStep;
            if(shownCredit < credit) {
               shownCredit = credit;
            }
         } else {
            shownCredit += creditStep;
            if(shownCredit > credit) {
               shownCredit = credit;
            }
         }
      } else if(creditStep != 0) {
         creditStep = 0;
      }
      if(shownWin != winAmount) {
         if(shownWin > winAmount) {
            shownWin -= winStep;
            if(shownWin < winAmount) {
               shownWin = winAmount;
               return;
            }
         } else {
            shownWin += winStep;
            if(shownWin > winAmount) {
               shownWin = winAmount;
               return;
            }
         }
      } else if(winStep != 0) {
         winStep = 0;
      }
   }

   /**
    * Scores the stopped reels and picks the next phase. It reads the 3 x 3 visible grid, flags
    * bonus (type 4) and scatter (type 0) cells, and scores each active payline through
    * evaluateLine. It then hands over to the tutorial, ends the game, offers holds, returns to
    * betting or starts the result blink through startSpinRound.
    */
   public final void evaluateSpin() {
      reelsStopped = false;
      // Lowest value; any line win raises it to that line's multiplier.
      bestLineWin = 1;
      int bet = betPerLine;
      for(int cell = 0; cell < 9; cell++) {
         highlightedCells[cell] = false;
      }
      // Holds last for one spin only.
      for(int reel = 0; reel < 3; reel++) {
         if(held[reel]) {
            held[reel] = false;
         }
      }
      int[] cellSymbols = new int[9];
      for(int cell = 0; cell < 9; cell++) {
         cellSymbols[cell] = -1;
         bonusCells[cell] = false;
         scatterCells[cell] = false;
      }
      scatterCount = 0;
      bonusSymbolCount = 0;
      // Grid cell row * 3 + reel takes the symbol type of ring slot reelPos + row, so row 0 is the
      // bottom row, matching draw and highlightedCells.
      for(int row = 0; row < 3; row++) {
         cellSymbols[row * 3] = SymbolTable.symbolFrames[reel0[(reelPos[0] + row) % 10]];
         cellSymbols[row * 3 + 1] = SymbolTable.symbolFrames[reel1[(reelPos[1] + row) % 10]];
         cellSymbols[row * 3 + 2] = SymbolTable.symbolFrames[reel2[(reelPos[2] + row) % 10]];
      }
      for(int cell = 0; cell < 9; cell++) {
         if(cellSymbols[cell] != -1) {
            if(cellSymbols[cell] == 4) {
               bonusCells[cell] = true;
               bonusSymbolCount++;
            } else if(cellSymbols[cell] == 0) {
               scatterCells[cell] = true;
               scatterCount++;
            }
         }
      }
      // Two or more bonus cells set GameScreen.pet.finished and are highlighted; that flag also
      // disables clampBet and the normal spin in betting.
      if(bonusSymbolCount >= 2) {
         GameScreen.pet.finished = true;
         for(int cell = 0; cell < 9; cell++) {
            if(bonusCells[cell]) {
               highlightedCells[cell] = true;
            }
         }
      }
      // Two scatters add 3 free spins and three or more add 5, with a cap of 99: 97 left plus 5
      // becomes 99.
      if(scatterCount >= 2) {
         freeSpinMode = true;
         if(scatterCount >= 3) {
            freeSpins += 5;
         } else {
            freeSpins += 3;
         }
         if(freeSpins > 99) {
            freeSpins = 99;
         }
         for(int cell = 0; cell < 9; cell++) {
            if(scatterCells[cell]) {
               highlightedCells[cell] = true;
            }
         }
         flashFreeSpins();
      }
      int totalWin = 0;
      int lineResult = -1;
      for(int line = 0; line < lines; line++) {
         switch(line) {
         case 0:
            lineResult = evaluateLine((reelPos[0] + 1) % 10, (reelPos[1] + 1) % 10, (reelPos[2] + 1) % 10);
            break;
         case 1:
            lineResult = evaluateLine((reelPos[0] + 2) % 10, (reelPos[1] + 2) % 10, (reelPos[2] + 2) % 10);
            break;
         case 2:
            lineResult = evaluateLine(reelPos[0], reelPos[1], reelPos[2]);
            break;
         case 3:
            lineResult = evaluateLine((reelPos[0] + 2) % 10, (reelPos[1] + 1) % 10, reelPos[2]);
            break;
         case 4:
            lineResult = evaluateLine(reelPos[0], (reelPos[1] + 1) % 10, (reelPos[2] + 2) % 10);
            break;
         case 5:
            lineResult = evaluateLine((reelPos[0] + 1) % 10, (reelPos[1] + 2) % 10, (reelPos[2] + 1) % 10);
            break;
         case 6:
            lineResult = evaluateLine((reelPos[0] + 1) % 10, reelPos[1], (reelPos[2] + 1) % 10);
            break;
         case 7:
            lineResult = evaluateLine((reelPos[0] + 2) % 10, (reelPos[1] + 1) % 10, (reelPos[2] + 2) % 10);
            break;
         case 8:
            lineResult = evaluateLine(reelPos[0], (reelPos[1] + 1) % 10, reelPos[2]);
            break;
         default:
            break;
         }
         // The highlighted cells follow the same rows as the slots chosen above, using row * 3 +
         // reel.
         if(lineResult != -1) {
            switch(line) {
            case 0:
               highlightedCells[3] = true;
               highlightedCells[4] = true;
               highlightedCells[5] = true;
               break;
            case 1:
               highlightedCells[6] = true;
               highlightedCells[7] = true;
               highlightedCells[8] = true;
               break;
            case 2:
               highlightedCells[0] = true;
               highlightedCells[1] = true;
               highlightedCells[2] = true;
               break;
            case 3:
               highlightedCells[6] = true;
               highlightedCells[4] = true;
               highlightedCells[2] = true;
               break;
            case 4:
               highlightedCells[0] = true;
               highlightedCells[4] = true;
               highlightedCells[8] = true;
               break;
            case 5:
               highlightedCells[3] = true;
               highlightedCells[7] = true;
               highlightedCells[5] = true;
               break;
            case 6:
               highlightedCells[3] = true;
               highlightedCells[1] = true;
               highlightedCells[5] = true;
               break;
            case 7:
               highlightedCells[6] = true;
               highlightedCells[4] = true;
               highlightedCells[8] = true;
               break;
            case 8:
               highlightedCells[0] = true;
               highlightedCells[4] = true;
               highlightedCells[2] = true;
               break;
            default:
               break;
            }
            winningLines[line] = true;
            // Pay is the multiplier times betPerLine, so result 1 on a bet of 3 adds 300;
            // bestLineWin keeps the largest multiplier seen.
            switch(lineResult) {
            case 0:
               lineWins[line] = 1000;
               totalWin += bet * 1000;
               if(bestLineWin < 1000) {
                  bestLineWin = 1000;
               }
               break;
            case 1:
               lineWins[line] = 100;
               totalWin += bet * 100;
               if(bestLineWin < 100) {
                  bestLineWin = 100;
               }
               break;
            case 2:
               lineWins[line] = 75;
               totalWin += bet * 75;
               if(bestLineWin < 75) {
                  bestLineWin = 75;
               }
               break;
            case 3:
               lineWins[line] = 50;
               totalWin += bet * 50;
               if(bestLineWin < 50) {
                  bestLineWin = 50;
               }
               break;
            case 4:
               lineWins[line] = 15;
               totalWin += bet * 15;
               if(bestLineWin < 15) {
                  bestLineWin = 15;
               }
               break;
            case 5:
               lineWins[line] = 25;
               totalWin += bet * 25;
               if(bestLineWin < 25) {
                  bestLineWin = 25;
               }
               break;
            case 6:
               lineWins[line] = 20;
               totalWin += bet * 20;
               if(bestLineWin < 20) {
                  bestLineWin = 20;
               }
               break;
            case 7:
               lineWins[line] = 15;
               totalWin += bet * 15;
               if(bestLineWin < 15) {
                  bestLineWin = 15;
               }
               break;
            case 8:
               lineWins[line] = 10;
               totalWin += bet * 10;
               if(bestLineWin < 10) {
                  bestLineWin = 10;
               }
               break;
            case 9:
               lineWins[line] = 5;
               totalWin += bet * 5;
               if(bestLineWin < 5) {
                  bestLineWin = 5;
               }
               break;
            default:
               break;
            }
         }
      }
      if(totalWin > 0) {
         winAmount = totalWin;
      } else {
         winAmount = 0;
      }
      // The win starts counting up here; credit only grows later through the coin payout.
      computeStepSizes();
      // In the tutorial a losing spin respins at once at step 13. spinTimer 0 sends the reels
      // straight to stopping, and spawnSymbol leaves out ids 0 and 2.
      if(GameScreen.minigame.running) {
         if(winAmount > 0) {
            GameScreen.minigame.nextStep();
            return;
         }
         GameScreen.minigame.timer = 10000;
         GameScreen.minigame.step = 13;
         startReels();
         spinTimer = 0;
         return;
      }
      // When no credit is left after the spin and no free or bonus play is pending, the counters
      // are zeroed and control passes to GameScreen.startGameOverCountdown.
      if(credit + winAmount <= 0 && !freeSpinMode && !GameScreen.pet.finished) {
         shownWin = 0;
         shownCredit = 0;
         holdPhase = false;
         GameScreen.startGameOverCountdown();
         return;
      }
      // No win and nothing newly triggered. A pending bonus goes to its pick, and free spins go to
      // the countdown of the next one. A spin with held reels returns to betting. Otherwise the
      // first losing spin offers holds once (state 2, subState 0), and a later one returns to
      // betting.
      if(winAmount <= 0 && (!freeSpinMode || scatterCount < 2) && (!GameScreen.pet.finished || bonusSymbolCount < 2)) {
         if(GameScreen.pet.finished) {
            skipHold = true;
            holdOffered = false;
            holdPhase = false;
            GameScreen.pet.randomize();
            return;
         }
         if(freeSpinMode) {
            skipHold = true;
            holdOffered = false;
            holdPhase = false;
            startBonusGame();
            return;
         }
         if(skipHold) {
            skipHold = false;
            holdOffered = false;
            holdPhase = false;
            resetRound();
         } else if(!holdOffered) {
            // a losing spin offers holding reels once
            holdOffered = true;
            holdPhase = true;
            holdFlashCount = 4;
            holdFlashTimer = 200;
            holdFlashOn = true;
            subState = 0;
            state = 2;
         } else {
            resetRound();
         }
         clampBet();
      } else {
         // A win or a new trigger: the hold offer resets and the result blink starts, and a win
         // also flashes the win box.
         skipHold = true;
         holdOffered = false;
         holdPhase = false;
         startSpinRound();
         if(winAmount > 0) {
            drawLinesFlash(0);
            return;
         }
      }
   }

   /**
    * Schedules the next free spin 500 ms ahead in subState 5; tickBonusCountdown starts it.
    */
   public final void startBonusGame() {
      bonusStartDelay = 500;
      bonusStartPending = true;
      state = 2;
      subState = 5;
   }

   /**
    * When the countdown ends, one free spin is used, and beginSpin runs with neither the bonus
    * reset nor the pressed look; beginSpin accepts it from subState 5. The spin that brings
    * freeSpins to 0 is still free, because beginSpin checks freeSpinMode before clearing it.
    */
   public final void tickBonusCountdown(long elapsed) {
      if(state == 2 && subState == 5 && freeSpinMode && bonusStartPending && freeSpins > 0) {
         bonusStartDelay = (int)(bonusStartDelay - elapsed);
         if(bonusStartDelay <= 0) {
            bonusStartPending = false;
            freeSpins--;
            if(freeSpins < 0) {
               freeSpins = 0;
            }
            flashFreeSpins();
            beginSpin(false, false);
         }
      }
   }

   /**
    * Shows the gamble result with the gamble buttons off: 2000 ms after a win, 1000 ms after a
    * loss. tickWinDisplay ends a won result and tickGambleTimeout a lost one.
    */
   private void enterGambleState(boolean won) {
      subState = 4;
      state = 2;
      if(won) {
         gambleResultTimer = 2000;
      } else {
         gambleResultTimer = 1000;
      }
      gambleActive = true;
      gambleResultPending = true;
      collectReady = false;
      upperReady = false;
      lowerReady = false;
   }

   /**
    * Ends a lost gamble, whose win is already 0, once its timer runs out; outside the tutorial the
    * round then closes through finishRound.
    */
   public final void tickGambleTimeout(long elapsed) {
      if(gambleActive && gambleResultPending && winAmount <= 0) {
         gambleResultTimer = (int)(gambleResultTimer - elapsed);
         if(gambleResultTimer <= 0) {
            gambleResultPending = false;
            collectReady = false;
            upperReady = false;
            lowerReady = false;
            winDisplayActive = false;
            if(!GameScreen.minigame.running) {
               gambleActive = false;
               finishRound();
            }
         }
      }
   }

   /**
    * Decides what follows a round. A remaining win is gambled again with a fresh card. Otherwise a
    * pending bonus goes to its pick, free spins to their countdown, an empty credit to the game
    * over countdown, and anything else to a full reset into betting.
    */
   public final void finishRound() {
      if(winAmount > 0) {
         dealGambleCard();
         return;
      }
      if(GameScreen.pet.finished) {
         skipHold = true;
         holdOffered = false;
         holdPhase = false;
         GameScreen.pet.randomize();
         return;
      }
      if(freeSpinMode) {
         skipHold = true;
         holdOffered = false;
         holdPhase = false;
         startBonusGame();
         return;
      }
      if(credit <= 0) {
         shownWin = 0;
         shownCredit = 0;
         holdPhase = false;
         GameScreen.startGameOverCountdown();
         return;
      }
      resetState(true);
   }

   /**
    * After the bonus pick added a win: the win counter counts up to it, then a new gamble card and
    * the collect, upper and lower intro follow, as after a won gamble.
    */
   public final void resumeAfterGamble() {
      computeStepSizes();
      dealGambleCard();
      clearFlags();
   }

   /**
    * Starts the 3000 ms win display. winLevel is 2 for a best multiplier of 100 or more, 1 from
    * 25, and 0 below; a 15x line doubled twice by gambling reaches 60, so level 1.
    */
   public final void showWinAnimation() {
      state = 2;
      subState = 2;
      if(bestLineWin >= 100) {
         winLevel = 2;
      } else if(bestLineWin >= 25) {
         winLevel = 1;
      } else {
         winLevel = 0;
      }
      winShowTimer = 3000;
      winShowPhase = 0;
      winShowing = true;
      winDisplayActive = true;
   }

   /**
    * Moves the payout coins one step per call. Each coin chases a moving target that first rises
    * above the win box, then slides right until the coin crosses the screen centre, then drops
    * onto the credit box centre. When coin 0 lands, the pending win goes into credit; when all
    * three have landed, control passes to the tutorial, the choice picker or finishRound.
    */
   public final void updateCoinFlight() {
      if(coinsFlying) {
         for(int coin = 0; coin < 3; coin++) {
            if(coinFrame[coin] >= 0) {
               // Left of centre, the target moves right by coinStepX but not past the credit box
               // x; after crossing, it locks to that x and moves down by coinStepY to the box
               // centre.
               if(coinX[coin] < GameDisplay.width >> 1) {
                  coinTargetX[coin] += coinStepX;
                  if(coinTargetX[coin] > creditRect.getCenterX()) {
                     coinTargetX[coin] = creditRect.getCenterX();
                  }
               } else {
                  if(coinTargetX[coin] != creditRect.getCenterX()) {
                     coinTargetX[coin] = creditRect.getCenterX();
                  }
                  coinTargetY[coin] += coinStepY;
                  if(coinTargetY[coin] > creditRect.getCenterY()) {
                     coinTargetY[coin] = creditRect.getCenterY();
                  }
               }
               int shift = coinSpeedShift;
               int dx = coinTargetX[coin] - coinX[coin];
               int dy = coinTargetY[coin] - coinY[coin];
               int moveX = 0;
               int moveY = 0;
               int absX = coinTargetX[coin] - coinX[coin];
               if(absX < 0) {
                  absX = -absX;
               }
               int absY = coinTargetY[coin] - coinY[coin];
               if(absY < 0) {
                  absY = -absY;
               }
               // approximate distance: sum minus half of the smaller axis
               int distance = absX + absY - ((absX > absY ? absY : absX) >> 1);
               if(coinX[coin] != coinTargetX[coin] || coinY[coin] != coinTargetY[coin]) {
                  // Each axis moves by its share of about 2 to the power shift pixels. For dx 30
                  // and dy 40 the distance is 30 + 40 - 15 = 55, and with shift 4 the moves are
                  // 480 / 55 = 8 and 640 / 55 = 11.
                  moveX = (dx << shift) / distance;
                  moveY = (dy << shift) / distance;
               }
               coinX[coin] += moveX;
               coinY[coin] += moveY;
               // When the move reaches or passes the target on both axes, the coin snaps onto it.
               if(Math.abs(dx) <= Math.abs(moveX) && Math.abs(dy) <= Math.abs(moveY)) {
                  coinX[coin] = coinTargetX[coin];
                  coinY[coin] = coinTargetY[coin];
               }
               coinFrame[coin] = (coinFrame[coin] + 1) % GameScreen.coinsSprite.getFrameSequenceLength();
            }
         }
         // Credit is capped at 9999999, then the bet is refitted to the new credit and the credit
         // box flashes.
         if(pendingPayout > 0 && coinX[0] == creditRect.getCenterX() && coinY[0] == creditRect.getCenterY()) {
            if(credit + pendingPayout > 9999999) {
               credit = 9999999;
            } else {
               credit += pendingPayout;
            }
            pendingPayout = 0;
            clampBet();
            computeStepSizes();
            drawLinesFlash(4);
         }
         // A coin still waiting (negative frame) or short of the credit centre keeps the flight
         // going.
         boolean allArrived = true;
         for(int coin = 0; coin < 3; coin++) {
            if(coinFrame[coin] < 0) {
               allArrived = false;
               break;
            }
            if(coinX[coin] != creditRect.getCenterX() || coinY[coin] != creditRect.getCenterY()) {
               allArrived = false;
               break;
            }
         }
         if(allArrived) {
            coinsFlying = false;
            if(GameScreen.minigame.running) {
               GameScreen.minigame.nextStep();
               return;
            }
            if(state == 2) {
               if(subState == 6) {
                  ChoicePicker.update();
                  return;
               }
               if(subState == 3) {
                  finishRound();
                  return;
               }
            }
            return;
         }
         // release the next waiting coin
         for(int coin = 0; coin < 3; coin++) {
            // Only the first waiting coin counts up, from -3 to 0 over three calls, so the coins
            // launch three calls apart.
            if(coinFrame[coin] < 0) {
               coinFrame[coin]++;
               return;
            }
         }
      }
   }

   /**
    * Paints each launched coin centred on its position; waiting coins are skipped.
    */
   private void drawCoins(Graphics graphics) {
      if(coinsFlying) {
         for(int coin = 0; coin < 3; coin++) {
            if(coinFrame[coin] >= 0) {
               GameScreen.coinsSprite.setFrame(coinFrame[coin]);
               GameScreen.coinsSprite.setPosition(GameScreen.slideOffset + coinX[coin] - (GameScreen.coinsSprite.getWidth() >> 1),
                     coinY[coin] - (GameScreen.coinsSprite.getHeight() >> 1));
               GameScreen.coinsSprite.paint(graphics);
            }
         }
      }
   }

   /**
    * Starts paying out a win. The win moves to pendingPayout and winAmount becomes 0, so the win
    * counter counts down. The three coins start at the win box, with coin 0 launched and the
    * others waiting.
    */
   public final void startCoinPayout() {
      if(winAmount > 0) {
         pendingPayout = winAmount;
         int liftHeight;
         if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            liftHeight = 65;
            coinSpeedShift = 5;
         } else if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
            liftHeight = 60;
            coinSpeedShift = 4;
         } else if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            liftHeight = 50;
            coinSpeedShift = 4;
         } else if(GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            liftHeight = 40;
            coinSpeedShift = 3;
         } else {
            liftHeight = 30;
            coinSpeedShift = 3;
         }
         // The shift gains 1, and the target speeds scale with the box distance over the lift
         // height through a fixed-point factor of 1000. Distance 200, lift 50 and shift 5 give
         // 200000 / 50 * 5 / 1000 = 20 px right and 10 px down per call.
         coinSpeedShift++;
         int distance = creditRect.getCenterX() - winRect.getCenterX();
         coinStepX = distance * 1000 / liftHeight * coinSpeedShift / 1000;
         coinStepY = (distance >> 1) * 1000 / liftHeight * coinSpeedShift / 1000;
         for(int coin = 0; coin < 3; coin++) {
            coinX[coin] = winRect.getCenterX();
            coinY[coin] = winRect.getCenterY();
            coinTargetX[coin] = coinX[coin];
            coinTargetY[coin] = coinY[coin] - liftHeight;
            coinFrame[coin] = -3;
         }
         coinFrame[0] = 0;
         coinsFlying = true;
         collectReady = false;
         upperReady = false;
         lowerReady = false;
         winAmount = 0;
         computeStepSizes();
      }
   }

   /**
    * Returns a pay code for three ring slots, or -1. A type matching on all three reels, with type
    * 2 standing in for any one or two of them, gives codes 0 to 3 and 5 to 9. No match, but all
    * three types in {10, 8, 6, 2}, gives code 4.
    */
   private int evaluateLine(int row0, int row1, int row2) {
      int[] types = new int[3];
      int[] symbols = {reel0[row0], reel1[row1], reel2[row2]};
      for(int reel = 0; reel < 3; reel++) {
         types[reel] = SymbolTable.symbolFrames[symbols[reel]];
      }
      // type 2 acts as a wildcard
      int match = -1;
      // For example, 10, 2, 10 matches type 10 through the second branch, and 2, 2, 8 matches type
      // 8.
      if(types[0] == types[1] && types[1] == types[2]) {
         match = types[0];
      } else if(types[0] == types[1] && types[2] == 2) {
         match = types[0];
      } else if(types[0] == types[2] && types[1] == 2) {
         match = types[0];
      } else if(types[1] == types[2] && types[0] == 2) {
         match = types[1];
      } else if(types[0] == types[1] && types[0] == 2) {
         match = types[2];
      } else if(types[0] == types[2] && types[0] == 2) {
         match = types[1];
      } else if(types[1] == types[2] && types[1] == 2) {
         match = types[0];
      }
      // Three of type 2 give code 0, the top pay. A matched type with no listed code, such as 0 or
      // 4, falls through to the mixed check.
      if(match != -1) {
         if(match == 2) {
            return 0;
         }
         if(match == 10) {
            return 1;
         }
         if(match == 8) {
            return 2;
         }
         if(match == 6) {
            return 3;
         }
         if(match == 20) {
            return 5;
         }
         if(match == 14) {
            return 6;
         }
         if(match == 18) {
            return 7;
         }
         if(match == 16) {
            return 8;
         }
         if(match == 12) {
            return 9;
         }
      }
      // For example, 10, 8, 6 has no match, but all three types are in the set, so the line pays
      // code 4.
      int mixedCount = 0;
      for(int reel = 0; reel < 3; reel++) {
         if(types[reel] == 10 || types[reel] == 8 || types[reel] == 6 || types[reel] == 2) {
            mixedCount++;
         }
      }
      if(mixedCount == 3) {
         return 4;
      }
      return -1;
   }

   /**
    * Starts a spin when allowed, and never during screen slides or while a tutorial hint shows. In
    * betting it needs spinReady and no pending bonus or free spins. From subState 5 an idle screen
    * may spin, and in the tutorial only step 12 may. resetBonus clears the bonus pick flags when
    * no free spins remain; pressed only sets the pressed look.
    */
   public final void beginSpin(boolean resetBonus, boolean pressed) {
      if(!GameScreen.slidingIn && !GameScreen.slidingOut && !GameScreen.minigame.showingHint && !GameScreen.minigame.hintExpired) {
         boolean allowed = false;
         if(!spinStarting && !spinning && !evaluatePending) {
            if(state == 0) {
               if(spinReady && !GameScreen.pet.finished && !freeSpinMode) {
                  allowed = true;
               }
            } else if(state == 2 && subState == 5) {
               allowed = true;
            }
         }
         if(!spinStarting && !spinning && !evaluatePending && GameScreen.minigame.running) {
            if(GameScreen.minigame.step == 12) {
               allowed = true;
            } else {
               allowed = false;
            }
         }
         if(allowed) {
            spinStarting = true;
            betUpHeld = false;
            betDownHeld = false;
            spinReady = false;
            linesReady = false;
            betDownReady = false;
            betUpReady = false;
            collectReady = false;
            upperReady = false;
            lowerReady = false;
            holdCycleTimer = 200;
            holdCycleIndex = -3;
            inputEnabled = false;
            if(resetBonus && !freeSpinMode && freeSpins == 0) {
               GameScreen.pet.finished = false;
               GameScreen.pet.confirmed = false;
               GameScreen.pet.selecting = false;
            }
            scatterCount = 0;
            bonusSymbolCount = 0;
            for(int cell = 0; cell < 9; cell++) {
               scatterCells[cell] = false;
               bonusCells[cell] = false;
               winningLines[cell] = false;
               lineWins[cell] = 0;
            }
            for(int line = 0; line < 9; line++) {
               lineHighlightTimers[line] = 0;
               lineHighlighted[line] = false;
            }
            gambleActive = false;
            // A win not yet collected is paid out now, before the bet is taken.
            startCoinPayout();
            // Free spins are not charged, and credit is held at 0 or above.
            if(!freeSpinMode) {
               credit -= totalBet;
               if(credit < 0) {
                  credit = 0;
               }
               drawLinesFlash(4);
            }
            // freeSpinMode ends here once no free spins remain; this comes after the charge check,
            // so the last free spin is still free.
            if(freeSpins == 0) {
               freeSpinMode = false;
            }
            computeStepSizes();
            // reels first move up a little before spinning
            for(int reel = 0; reel < 3; reel++) {
               if(!held[reel]) {
                  // Unheld reels lift by half the speed plus 1 for three frames (11 px at speed
                  // 20); tickHold starts the reels when the lift ends.
                  bounceOffset[reel] = -((spinSpeed >> 1) + 1);
                  bounceFrames[reel] = 3;
               }
            }
         }
         if(pressed) {
            spinPressed = true;
         }
         return;
      }
   }

   /**
    * Puts the screen into state 1 and runs the unheld reels for 2000 ms. From state 2, as for a
    * free spin, holds and focus are cleared first through resetState(false).
    */
   private void startReels() {
      if(state == 2) {
         resetState(false);
      }
      state = 1;
      clearFlags();
      spinning = true;
      spinTimer = 2000;
      spinTicks = 0;
      stopDelay = 0;
      for(int reel = 0; reel < 3; reel++) {
         bounceOffset[reel] = 0;
         bounceFrames[reel] = 0;
         if(!held[reel]) {
            reelRunning[reel] = true;
         }
      }
      freeSpinsFlashing = false;
      panelFlashing = false;
   }

   /**
    * Repeats a held bet key once per call. The counter starts at 10 calls with level 0, which
    * changes nothing. Each time it runs out, the level rises and the counter restarts at 25, so
    * the step grows through 1, 5, 11, 23 and 47 per call. Raised bets are capped at 999 and at
    * credit / lines; lowered bets stop at 1.
    */
   public final void tickBetUp(long elapsed) {
      if(!spinning) {
         if(betUpReady && betUpHeld && betPerLine < 999) {
            int previousBet = betPerLine;
            betUpRepeatTimer--;
            if(betUpRepeatTimer <= 0) {
               betUpRepeatTimer = 25;
               betUpRepeatLevel++;
            }
            // holding the key raises the bet faster
            if(betUpRepeatLevel == 1) {
               betPerLine++;
            } else if(betUpRepeatLevel == 2) {
               betPerLine += 5;
            } else if(betUpRepeatLevel == 3) {
               betPerLine += 11;
            } else if(betUpRepeatLevel == 4) {
               betPerLine += 23;
            } else if(betUpRepeatLevel >= 5) {
               betPerLine += 47;
            }
            if(betUpRepeatLevel >= 1) {
               if(betPerLine > 999) {
                  betPerLine = 999;
               }
               if(betPerLine * lines > credit) {
                  betPerLine = credit / lines;
               }
               totalBet = lines * betPerLine;
            }
            if(previousBet != betPerLine) {
               // While a held key keeps changing the bet, the bet and total boxes are asked to
               // flash during the first half of every 500 ms.
               repeatFlashTimer = (int)(repeatFlashTimer + elapsed);
               if(repeatFlashTimer % 500 < 250) {
                  drawLinesFlash(2);
                  drawLinesFlash(3);
               }
            }
         }
         if(betDownReady && betDownHeld && betPerLine > 1) {
            int previousBet = betPerLine;
            betDownRepeatTimer--;
            if(betDownRepeatTimer <= 0) {
               betDownRepeatTimer = 25;
               betDownRepeatLevel++;
            }
            if(betDownRepeatLevel == 1) {
               betPerLine--;
            } else if(betDownRepeatLevel == 2) {
               betPerLine -= 5;
            } else if(betDownRepeatLevel == 3) {
               betPerLine -= 11;
            } else if(betDownRepeatLevel == 4) {
               betPerLine -= 23;
            } else if(betDownRepeatLevel >= 5) {
               betPerLine -= 47;
            }
            if(betDownRepeatLevel >= 1) {
               if(betPerLine < 1) {
                  betPerLine = 1;
               }
               totalBet = lines * betPerLine;
            }
            if(previousBet != betPerLine) {
               repeatFlashTimer = (int)(repeatFlashTimer + elapsed);
               if(repeatFlashTimer % 500 < 250) {
                  drawLinesFlash(2);
                  drawLinesFlash(3);
               }
            }
         }
      }
   }

   /**
    * Lowers the bet by 1 on the first press and arms the repeat in tickBetUp; in the tutorial it
    * works in any state. A press while the key is already held only sets the pressed look.
    */
   public final void betDown() {
      if((!spinning && state == 0 && betDownReady || GameScreen.minigame.running) && !betDownHeld) {
         betDownRepeatTimer = 10;
         betDownRepeatLevel = 0;
         betDownHeld = true;
         if(betPerLine > 1) {
            int previousBet = betPerLine;
            betPerLine--;
            if(betPerLine < 1) {
               betPerLine = 1;
            }
            totalBet = lines * betPerLine;
            if(previousBet != betPerLine) {
               drawLinesFlash(2);
               drawLinesFlash(3);
               repeatFlashTimer = 0;
            }
         }
      }
      betDownPressed = true;
   }

   /**
    * Raises betPerLine by 1 on the first press, but only while the total bet is below the credit,
    * and arms the repeat in tickBetUp; in the tutorial it works in any state.
    */
   public final void beginSpinAuto() {
      if((!spinning && state == 0 && betUpReady || GameScreen.minigame.running) && !betUpHeld) {
         betUpRepeatTimer = 10;
         betUpRepeatLevel = 0;
         betUpHeld = true;
         if(betPerLine < 999 && betPerLine * lines < credit) {
            int previousBet = betPerLine;
            betPerLine++;
            if(betPerLine > 999) {
               betPerLine = 999;
            }
            if(betPerLine * lines > credit) {
               betPerLine = credit / lines;
            }
            totalBet = lines * betPerLine;
            if(previousBet != betPerLine) {
               drawLinesFlash(2);
               drawLinesFlash(3);
               repeatFlashTimer = 0;
            }
         }
      }
      betUpPressed = true;
   }

   /**
    * Steps lines from 1 to 9 and back to 1, falling back to 1 when the new count costs more than
    * the credit: with bet 20 and credit 90, going from 4 to 5 lines costs 100, so lines becomes 1.
    * markCellsDone then activates markers 0 to lines - 1, which keeps those lines lit.
    */
   public final void cycleLines() {
      if(!spinning && state == 0 || GameScreen.minigame.running) {
         int previousLines = lines;
         lines++;
         if(lines > 9) {
            lines = 1;
         }
         if(lines * betPerLine > credit) {
            lines = 1;
         }
         totalBet = betPerLine * lines;
         markCellsDone(true, lines - 1);
         if(previousLines != lines) {
            drawLinesFlash(1);
            drawLinesFlash(3);
         }
      }
      linesPressed = true;
   }

   /**
    * Collects the win in the gamble choice, or at any tutorial step. The coins fly to the credit
    * box, and finishRound follows when they land.
    */
   public final void collectWin() {
      if(!spinning && state == 2 && subState == 3 || GameScreen.minigame.running) {
         startCoinPayout();
         drawLinesFlash(0);
         inputEnabled = false;
      }
      collectPressed = true;
   }

   /**
    * Gamble on the upper button. A card from 9 to 16 doubles winAmount and bestLineWin and starts
    * the win display; any other card loses the win. enterGambleState then shows the result either
    * way.
    */
   public final void doubleWin() {
      if(!spinning && state == 2 && subState == 3 || GameScreen.minigame.running) {
         boolean won = false;
         if(gambleCard >= 9 && gambleCard <= 16) {
            winAmount <<= 1;
            won = true;
            bestLineWin <<= 1;
            showWinAnimation();
         } else {
            winAmount = 0;
         }
         computeStepSizes();
         enterGambleState(won);
         drawLinesFlash(0);
         inputEnabled = false;
      }
      upperPressed = true;
   }

   /**
    * Gamble on the lower button. A card from 1 to 8 doubles winAmount and bestLineWin, as
    * doubleWin does for 9 to 16; any other card loses the win.
    */
   public final void halveWin() {
      if(!spinning && state == 2 && subState == 3 || GameScreen.minigame.running) {
         boolean won = false;
         if(gambleCard >= 1 && gambleCard <= 8) {
            winAmount <<= 1;
            won = true;
            bestLineWin <<= 1;
            showWinAnimation();
         } else {
            winAmount = 0;
         }
         computeStepSizes();
         enterGambleState(won);
         drawLinesFlash(0);
         inputEnabled = false;
      }
      lowerPressed = true;
   }

   /**
    * Counts down payline highlights, except during the result blink. A line whose left marker
    * (line) or right marker (line + 9) is active stays lit. Highlights set by markActiveLines have
    * no time left, so they go out on the first call after the blink.
    */
   public final void tickHoldSlots(long elapsed) {
      boolean active = true;
      if(state == 2 && subState == 1) {
         active = false;
      }
      if(active) {
         for(int line = 0; line < 9; line++) {
            if(lineHighlighted[line] && !lineMarkerActive[line] && !lineMarkerActive[line + 9]) {
               lineHighlightTimers[line] = (int)(lineHighlightTimers[line] - elapsed);
               if(lineHighlightTimers[line] <= 0) {
                  lineHighlighted[line] = false;
               }
            }
         }
      }
   }

   private void markCellsDone(boolean upTo, int marker) {
      if(upTo) {
         for(int idx = 0; idx <= marker; idx++) {
            lineMarkerActive[idx] = true;
         }
         for(int idx = marker + 1; idx < lineMarkerActive.length; idx++) {
            lineMarkerActive[idx] = false;
         }
         int line = marker % 9;
         for(int idx = 0; idx <= line; idx++) {
            lineHighlightTimers[idx] = 1000;
            lineHighlighted[idx] = true;
         }
         for(int idx = line + 1; idx < lineHighlighted.length; idx++) {
            lineHighlightTimers[idx] = 0;
            lineHighlighted[idx] = false;
         }
         return;
      }
      for(int idx = 0; idx < lineMarkerActive.length; idx++) {
         lineMarkerActive[idx] = false;
      }
      lineMarkerActive[marker] = true;
      int line = marker % 9;
      for(int idx = 0; idx < lineHighlighted.length; idx++) {
         lineHighlightTimers[idx] = 0;
         lineHighlighted[idx] = false;
      }
      lineHighlightTimers[line] = 500;
      lineHighlighted[line] = true;
   }

   /**
    * Back to betting: clamps the bet, sets GameScreen.pet.phase to -1 and restarts the button
    * intro.
    */
   public final void resetRound() {
      clampBet();
      state = 0;
      subState = -1;
      GameScreen.pet.phase = -1;
      clearFlags();
   }

   /**
    * Starts the result blink (subState 1) after lighting the winning paylines.
    */
   public final void startSpinRound() {
      markActiveLines(true);
      blinkCount = 0;
      blinkTimer = 250;
      subState = 1;
      state = 2;
   }

   /**
    * Counts down evaluateDelay and runs evaluateSpin when it ends, but only while state is still
    * 1.
    */
   public final void tickAutoStart(long elapsed) {
      if(evaluatePending && evaluateDelay > 0) {
         evaluateDelay = (int)(evaluateDelay - elapsed);
         if(evaluateDelay <= 0 && state == 1) {
            evaluateDelay = 0;
            evaluatePending = false;
            evaluateSpin();
         }
      }
   }

   /**
    * Deals a new hidden card for the gamble choice (subState 3); the face is drawn only in
    * subState 4. The arrow metrics are computed on first use.
    */
   public final void dealGambleCard() {
      int previousCard = gambleCard;
      do {
         gambleCard = 1 + RandomUtil.nextIndex(16);
      } while(gambleCard == previousCard);
      subState = 3;
      state = 2;
      if(arrowMaxOffset <= 0) {
         computeMeterHeight();
      }
      arrowVisible = false;
   }

   /**
    * Lights every winning payline and clears lineFlags.
    */
   public final void markActiveLines(boolean unused) {
      for(int line = 0; line < 9; line++) {
         if(winningLines[line]) {
            lineHighlighted[line] = true;
         }
      }
      for(int line = 0; line < 9; line++) {
         lineFlags[line] = false;
      }
   }

   /**
    * Runs the win display. While winShowing, the phase flips every 250 ms until the 3000 ms end.
    * On the next call the gamble buttons go off and a new card is dealt, with clearFlags
    * restarting the button intro after a won gamble (subState 4). In the tutorial the next step
    * follows instead.
    */
   public final void tickWinDisplay(long elapsed) {
      if(state == 2 && (subState == 2 || subState == 4) && winDisplayActive) {
         if(winShowing) {
            winShowTimer = (int)(winShowTimer - elapsed);
            if(winShowTimer % 500 < 250) {
               if(winShowPhase != 0) {
                  winShowPhase = 0;
               }
            } else if(winShowPhase != 1) {
               winShowPhase = 1;
            }
            if(winShowTimer <= 0) {
               winShowing = false;
               return;
            }
         } else {
            collectReady = false;
            upperReady = false;
            lowerReady = false;
            if(GameScreen.minigame.running) {
               winDisplayActive = false;
               gambleActive = false;
               GameScreen.minigame.nextStep();
               return;
            }
            if(state == 2) {
               if(subState == 2) {
                  winDisplayActive = false;
                  gambleActive = false;
                  dealGambleCard();
                  return;
               }
               if(subState == 4) {
                  winDisplayActive = false;
                  gambleActive = false;
                  dealGambleCard();
                  clearFlags();
               }
            }
         }
      }
   }

   /**
    * Anchor 17 is HCENTER | TOP and 20 is TOP | LEFT. Every x is offset by GameScreen.slideOffset.
    */
   public final void draw(Graphics graphics) {
      // The ticker is drawn from 360 x 640 up and on 240 x 320 class screens at least 416 tall; in
      // the 360 x 640 class, screens taller than 640 move it down by an eighth of its height.
      if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
         int titleY = 0;
         if((GameDisplay.width < 480 || GameDisplay.height < 800) && GameDisplay.width >= 360 && GameDisplay.height >= 640) {
            if(GameDisplay.height > 640) {
               titleY = GameScreen.tickerImage.getHeight() >> 3;
            } else {
               titleY = 0;
            }
         }
         graphics.drawImage(GameScreen.tickerImage, GameScreen.slideOffset + (GameDisplay.width >> 1), titleY, 17);
      } else if((GameDisplay.width < 320 || GameDisplay.height < 480) && GameDisplay.width >= 240 && GameDisplay.height >= 320 && GameDisplay.height >= 416) {
         graphics.drawImage(GameScreen.tickerImage, GameScreen.slideOffset + (GameDisplay.width >> 1), 0, 17);
      }
      for(int button = 0; button < 3; button++) {
         drawInfoButton(graphics, button);
      }
      graphics.drawImage(GameScreen.ribbonImage, GameScreen.slideOffset + reelFrameX, reelFrameY, 20);
      // Reel symbols are clipped to the reel window, so the fourth row and the outgoing slot are
      // cut off at the borders.
      graphics.setClip(0, reelClipY, GameDisplay.width, reelClipHeight);
      // Four rows per reel: ring slot (row + reelPos) % 10 is drawn at reelRowY[row] plus the
      // scroll offset and any bounce. Only rows 0 to 2 can use highlight frames.
      for(int row = 0; row < 4; row++) {
         drawIndex = (row + reelPos[0]) % reel0.length;
         if(reel0[drawIndex] != -1) {
            if(bounceOffset[0] != 0) {
               drawBounce = bounceOffset[0];
            } else {
               drawBounce = 0;
            }
            boolean highlighted = false;
            if(row <= 2 && highlightedCells[row * 3] && blinkOn) {
               highlighted = true;
            }
            if(highlighted) {
               GameScreen.markerSprite.setFrame(SymbolTable.symbolHighlightFrames[reel0[drawIndex]]);
            } else {
               GameScreen.markerSprite.setFrame(SymbolTable.symbolFrames[reel0[drawIndex]]);
            }
            GameScreen.markerSprite.setPosition(GameScreen.slideOffset + reelColumnX[0] - (GameScreen.markerSprite.getWidth() >> 1),
                  reelRowY[row] + reelOffset[0] + drawBounce - (GameScreen.markerSprite.getHeight() >> 1));
            GameScreen.markerSprite.paint(graphics);
         }
         drawIndex = (row + reelPos[1]) % reel1.length;
         if(reel1[drawIndex] != -1) {
            if(bounceOffset[1] != 0) {
               drawBounce = bounceOffset[1];
            } else {
               drawBounce = 0;
            }
            boolean highlighted = false;
            if(row <= 2 && highlightedCells[row * 3 + 1] && blinkOn) {
               highlighted = true;
            }
            if(highlighted) {
               GameScreen.markerSprite.setFrame(SymbolTable.symbolHighlightFrames[reel1[drawIndex]]);
            } else {
               GameScreen.markerSprite.setFrame(SymbolTable.symbolFrames[reel1[drawIndex]]);
            }
            GameScreen.markerSprite.setPosition(GameScreen.slideOffset + reelColumnX[1] - (GameScreen.markerSprite.getWidth() >> 1),
                  reelRowY[row] + reelOffset[1] + drawBounce - (GameScreen.markerSprite.getHeight() >> 1));
            GameScreen.markerSprite.paint(graphics);
         }
         drawIndex = (row + reelPos[2]) % reel2.length;
         if(reel2[drawIndex] != -1) {
            if(bounceOffset[2] != 0) {
               drawBounce = bounceOffset[2];
            } else {
               drawBounce = 0;
            }
            boolean highlighted = false;
            if(row <= 2 && highlightedCells[row * 3 + 2] && blinkOn) {
               highlighted = true;
            }
            if(highlighted) {
               GameScreen.markerSprite.setFrame(SymbolTable.symbolHighlightFrames[reel2[drawIndex]]);
            } else {
               GameScreen.markerSprite.setFrame(SymbolTable.symbolFrames[reel2[drawIndex]]);
            }
            GameScreen.markerSprite.setPosition(GameScreen.slideOffset + reelColumnX[2] - (GameScreen.markerSprite.getWidth() >> 1),
                  reelRowY[row] + reelOffset[2] + drawBounce - (GameScreen.markerSprite.getHeight() >> 1));
            GameScreen.markerSprite.paint(graphics);
         }
      }
      graphics.setClip(0, 0, GameDisplay.width, GameDisplay.height);
      // Hold buttons: during the hold offer flash all three look pressed in the off phases; in
      // betting with holds, held reels and the cycled one look pressed.
      for(int reel = 0; reel < 3; reel++) {
         boolean pressedLook = false;
         if(holdPhase) {
            if(state == 2) {
               if(subState == 0 && !holdFlashOn) {
                  pressedLook = true;
               }
            } else if(held[reel] || holdCycleIndex == reel) {
               pressedLook = true;
            }
         } else {
            pressedLook = false;
         }
         if(pressedLook) {
            GameScreen.holdSprite.setFrame(1);
         } else {
            GameScreen.holdSprite.setFrame(0);
         }
         GameScreen.holdSprite.setPosition(GameScreen.slideOffset + holdRects[reel].x, holdRects[reel].y);
         GameScreen.holdSprite.paint(graphics);
         GameScreen.fontSmall.drawChars(graphics, GameScreen.textHold.toCharArray(), GameScreen.slideOffset + holdRects[reel].getCenterX(),
               holdRects[reel].getCenterY() - (GameScreen.fontSmall.getHeight() >> 1), 17);
      }
      // Both marker columns are framed with chip tiles: caps at the top and bottom, as many middle
      // tiles as fit, and one more placed flush above the bottom cap to close any gap.
      int halfMarker = GameScreen.iconF.getHeight() >> 1;
      int columnTop = lineMarkerRects[0].y - halfMarker;
      int columnBottom = lineMarkerRects[8].getBottom() + halfMarker;
      int middleTiles = (columnBottom - columnTop - (GameScreen.chipSprite.getHeight() << 1))
            / GameScreen.chipSprite.getHeight();
      int leftX = GameScreen.slideOffset + lineMarkerRects[0].x;
      int rightX = GameScreen.slideOffset + lineMarkerRects[9].x;
      GameScreen.chipSprite.setFrame(0);
      GameScreen.chipSprite.setPosition(leftX, columnTop);
      GameScreen.chipSprite.paint(graphics);
      GameScreen.chipSprite.setFrame(2);
      GameScreen.chipSprite.setPosition(rightX, columnTop);
      GameScreen.chipSprite.paint(graphics);
      int tileY = columnTop + GameScreen.chipSprite.getHeight();
      for(int tile = 0; tile < middleTiles; tile++) {
         GameScreen.chipSprite.setFrame(3);
         GameScreen.chipSprite.setPosition(leftX, tileY);
         GameScreen.chipSprite.paint(graphics);
         GameScreen.chipSprite.setFrame(5);
         GameScreen.chipSprite.setPosition(rightX, tileY);
         GameScreen.chipSprite.paint(graphics);
         tileY += GameScreen.chipSprite.getHeight();
      }
      int lowerY = columnBottom - (GameScreen.chipSprite.getHeight() << 1);
      GameScreen.chipSprite.setFrame(3);
      GameScreen.chipSprite.setPosition(leftX, lowerY);
      GameScreen.chipSprite.paint(graphics);
      GameScreen.chipSprite.setFrame(5);
      GameScreen.chipSprite.setPosition(rightX, lowerY);
      GameScreen.chipSprite.paint(graphics);
      int bottomY = lowerY + GameScreen.chipSprite.getHeight();
      GameScreen.chipSprite.setFrame(6);
      GameScreen.chipSprite.setPosition(leftX, bottomY);
      GameScreen.chipSprite.paint(graphics);
      GameScreen.chipSprite.setFrame(8);
      GameScreen.chipSprite.setPosition(rightX, bottomY);
      GameScreen.chipSprite.paint(graphics);
      boolean showLines = true;
      // During the result blink, paylines vanish in the off phase.
      if(state == 2 && subState == 1 && !blinkOn) {
         showLines = false;
      }
      if(showLines) {
         for(int line = 0; line < 9; line++) {
            if(lineHighlighted[line]) {
               int lineInset;
               if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
                  lineInset = -10;
               } else if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
                  lineInset = -8;
               } else if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                  lineInset = -6;
               } else if(GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                  lineInset = -4;
               } else {
                  lineInset = -2;
               }
               int chipWidth = GameScreen.chipSprite.getWidth();
               int labelHeight = GameScreen.labelSprite.getHeight();
               int startMarker = SymbolTable.lineMarkerPairs[line << 1];
               int endMarker = SymbolTable.lineMarkerPairs[(line << 1) + 1];
               graphics.setColor(SymbolTable.lineColors[line]);
               switch(line) {
               case 0:
                  drawPaylineSolid(graphics, lineMarkerRects[startMarker].getRight() + lineInset, lineMarkerRects[endMarker].x - lineInset, lineMarkerRects[startMarker].getCenterY());
                  break;
               case 1:
                  drawPaylineSolid(graphics, lineMarkerRects[startMarker].getRight() + lineInset, lineMarkerRects[endMarker].x - lineInset, lineMarkerRects[startMarker].getCenterY());
                  break;
               case 2:
                  drawPaylineSolid(graphics, lineMarkerRects[startMarker].getRight() + lineInset, lineMarkerRects[endMarker].x - lineInset, lineMarkerRects[startMarker].getCenterY());
                  break;
               case 3: {
                  int bendX = -(chipWidth >> 1);
                  if(GameDisplay.width < 240 || GameDisplay.height < 320) {
                     bendX += chipWidth >> 2;
                  }
                  drawPaylineSolid(graphics, lineMarkerRects[startMarker].getRight() + lineInset, reelColumnX[0] + bendX, lineMarkerRects[startMarker].getCenterY());
                  drawPaylineJoin(graphics, reelColumnX[0] + bendX, reelColumnX[2] - bendX, lineMarkerRects[startMarker].getCenterY(), lineMarkerRects[endMarker].getCenterY());
                  drawPaylineSolid(graphics, reelColumnX[2] - bendX, lineMarkerRects[endMarker].x - lineInset, lineMarkerRects[endMarker].getCenterY());
                  break;
               }
               case 4: {
                  int bendX = -(chipWidth >> 1);
                  if(GameDisplay.width < 240 || GameDisplay.height < 320) {
                     bendX += chipWidth >> 2;
                  }
                  drawPaylineSolid(graphics, lineMarkerRects[startMarker].getRight() + lineInset, reelColumnX[0] + bendX, lineMarkerRects[startMarker].getCenterY());
                  drawPaylineJoin(graphics, reelColumnX[0] + bendX, reelColumnX[2] - bendX, lineMarkerRects[startMarker].getCenterY(), lineMarkerRects[endMarker].getCenterY());
                  drawPaylineSolid(graphics, reelColumnX[2] - bendX, lineMarkerRects[endMarker].x - lineInset, lineMarkerRects[endMarker].getCenterY());
                  break;
               }
               case 5: {
                  int bendX = chipWidth;
                  int bendY = -((labelHeight >> 1) + (labelHeight >> 3));
                  drawPaylineSolid(graphics, lineMarkerRects[startMarker].getRight() + lineInset, reelColumnX[0] + bendX, lineMarkerRects[startMarker].getCenterY());
                  drawPaylineJoin(graphics, reelColumnX[0] + bendX, reelColumnX[1], lineMarkerRects[startMarker].getCenterY(), reelRowY[2] + bendY);
                  drawPaylineJoin(graphics, reelColumnX[1], reelColumnX[2] - bendX, reelRowY[2] + bendY, lineMarkerRects[endMarker].getCenterY());
                  drawPaylineSolid(graphics, reelColumnX[2] - bendX, lineMarkerRects[endMarker].x - lineInset, lineMarkerRects[endMarker].getCenterY());
                  break;
               }
               case 6: {
                  int bendX = chipWidth;
                  int bendY = (labelHeight >> 1) + (labelHeight >> 3) + (labelHeight >> 3);
                  drawPaylineSolid(graphics, lineMarkerRects[startMarker].getRight() + lineInset, reelColumnX[0] + bendX, lineMarkerRects[startMarker].getCenterY());
                  drawPaylineJoin(graphics, reelColumnX[0] + bendX, reelColumnX[1], lineMarkerRects[startMarker].getCenterY(), reelRowY[0] + bendY);
                  drawPaylineJoin(graphics, reelColumnX[1], reelColumnX[2] - bendX, reelRowY[0] + bendY, lineMarkerRects[endMarker].getCenterY());
                  drawPaylineSolid(graphics, reelColumnX[2] - bendX, lineMarkerRects[endMarker].x - lineInset, lineMarkerRects[endMarker].getCenterY());
                  break;
               }
               case 7: {
                  int bendX = chipWidth - (chipWidth >> 3);
                  int bendY = (labelHeight >> 1) + (labelHeight >> 2);
                  drawPaylineSolid(graphics, lineMarkerRects[startMarker].getRight() + lineInset, reelColumnX[0] + bendX, lineMarkerRects[startMarker].getCenterY());
                  drawPaylineJoin(graphics, reelColumnX[0] + bendX, reelColumnX[1], lineMarkerRects[startMarker].getCenterY(), reelRowY[1] + bendY);
                  drawPaylineJoin(graphics, reelColumnX[1], reelColumnX[2] - bendX, reelRowY[1] + bendY, lineMarkerRects[endMarker].getCenterY());
                  drawPaylineSolid(graphics, reelColumnX[2] - bendX, lineMarkerRects[endMarker].x - lineInset, lineMarkerRects[endMarker].getCenterY());
                  break;
               }
               case 8: {
                  int bendX = chipWidth - (chipWidth >> 3);
                  int bendY = -((labelHeight >> 1) + (labelHeight >> 2));
                  drawPaylineSolid(graphics, lineMarkerRects[startMarker].getRight() + lineInset, reelColumnX[0] + bendX, lineMarkerRects[startMarker].getCenterY());
                  drawPaylineJoin(graphics, reelColumnX[0] + bendX, reelColumnX[1], lineMarkerRects[startMarker].getCenterY(), reelRowY[1] + bendY);
                  drawPaylineJoin(graphics, reelColumnX[1], reelColumnX[2] - bendX, reelRowY[1] + bendY, lineMarkerRects[endMarker].getCenterY());
                  drawPaylineSolid(graphics, reelColumnX[2] - bendX, lineMarkerRects[endMarker].x - lineInset, lineMarkerRects[endMarker].getCenterY());
                  break;
               }
               default:
                  break;
               }
            }
         }
      }
      // Marker icons are nudged toward the reels, by 2 px on 480 x 800 and 1 px from 320 x 480.
      for(int marker = 0; marker < 18; marker++) {
         int markerShift = 0;
         if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            markerShift = 2;
         } else if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            markerShift = 1;
         }
         if(marker >= 9) {
            markerShift = -markerShift;
         }
         graphics.drawImage(GameScreen.iconF, GameScreen.slideOffset + lineMarkerRects[marker].x + (lineMarkerRects[marker].width >> 1) + markerShift,
               lineMarkerRects[marker].getCenterY() - (GameScreen.iconF.getHeight() >> 1), 17);
         GameScreen.fontSmall.drawChars(graphics, new StringBuffer().append(markerLabels[marker]).append("").toString().toCharArray(),
               GameScreen.slideOffset + lineMarkerRects[marker].x + (lineMarkerRects[marker].width >> 1) + markerShift,
               lineMarkerRects[marker].getCenterY() - (GameScreen.fontSmall.getHeight() >> 1), 17);
      }
      drawCreditPanel(graphics);
      drawGambleCard(graphics, false);
      drawSpinButton(graphics, false, false, false);
      drawAddButtons(graphics, false, false, false);
      drawTakeButton(graphics, false, false, false);
      drawSideButtons(graphics, false, false, false);
      drawCollectButton(graphics, false, false, false);
      drawCoins(graphics);
   }

   /**
    * Draws one top strip. Strip 0 is lit only when nothing is busy and the state is neither 1 nor
    * 2. Strip 1 is lit while freeSpinsFlashing and shows the free spin count.
    */
   public final void drawInfoButton(Graphics graphics, int button) {
      if(button == 0) {
         if(!GameScreen.gauge.dirty && !GameScreen.gauge.active && !spinning && !GameScreen.minigame.running && !GameScreen.pet.confirmed
               && !GameScreen.gameOver && state != 1 && state != 2) {
            GameScreen.drawStrip(graphics, GameScreen.slideOffset + paytableRect.x, paytableRect.y, paytableRect.width, true);
         } else {
            GameScreen.drawStrip(graphics, GameScreen.slideOffset + paytableRect.x, paytableRect.y, paytableRect.width, false);
         }
         // Labels longer than 13 characters take two lines; for language "de" a fixed pair of
         // strings is used instead of splitting.
         if(GameScreen.settingsText.length() > 13) {
            String firstLine;
            String secondLine;
            if(AssetManager.language.compareTo("de") == 0) {
               firstLine = "AUSZAHLUNGS-";
               secondLine = "TABELLE";
            } else {
               int lastSpace = GameScreen.settingsText.lastIndexOf(32);
               firstLine = GameScreen.settingsText.substring(0, lastSpace);
               secondLine = GameScreen.settingsText.substring(lastSpace + 1, GameScreen.settingsText.length());
            }
            GameScreen.fontSmall.drawChars(graphics, firstLine.toCharArray(), GameScreen.slideOffset + paytableRect.getCenterX(),
                  paytableRect.getCenterY() + textTopAdjust - GameScreen.fontSmall.getHeight(), 17);
            GameScreen.fontSmall.drawChars(graphics, secondLine.toCharArray(), GameScreen.slideOffset + paytableRect.getCenterX(), paytableRect.getCenterY() - textBottomAdjust, 17);
         } else {
            GameScreen.fontSmall.drawChars(graphics, GameScreen.settingsText.toCharArray(), GameScreen.slideOffset + paytableRect.getCenterX(),
                  paytableRect.getCenterY() - (GameScreen.fontSmall.getHeight() >> 1), 17);
         }
      }
      if(button == 1) {
         if(freeSpinsFlashing) {
            GameScreen.drawStrip(graphics, GameScreen.slideOffset + freeSpinsRect.x, freeSpinsRect.y, freeSpinsRect.width, true);
         } else {
            GameScreen.drawStrip(graphics, GameScreen.slideOffset + freeSpinsRect.x, freeSpinsRect.y, freeSpinsRect.width, false);
         }
         String prefix = " ";
         String countText;
         // A negative count is shown as 0.
         if(freeSpins < 0) {
            countText = new StringBuffer().append(prefix).append("0").toString();
         } else {
            countText = new StringBuffer().append(prefix).append("").append(freeSpins).toString();
         }
         String firstLine = "";
         String secondLine = "";
         int labelX = 0;
         int countX = 0;
         boolean singleLine = true;
         // The label takes two lines when it is longer than 13 characters, or for "de" below 320 x
         // 480. Long labels split at the first space; the others split after the first hyphen,
         // which stays on the first line.
         if(GameScreen.shopText.length() > 13 || AssetManager.language.compareTo("de") == 0 && (GameDisplay.width < 320 || GameDisplay.height < 480)) {
            singleLine = false;
         }
         if(!singleLine) {
            int splitIndex;
            if(GameScreen.shopText.length() > 13) {
               splitIndex = GameScreen.shopText.indexOf(" ");
               firstLine = GameScreen.shopText.substring(0, splitIndex);
            } else {
               splitIndex = GameScreen.shopText.indexOf("-");
               firstLine = GameScreen.shopText.substring(0, splitIndex + 1);
            }
            secondLine = GameScreen.shopText.substring(splitIndex + 1, GameScreen.shopText.length());
            // Both label lines and the count form one block centred in the strip: the lines share
            // the centre of the longer line, and the count is centred on its own width at the
            // block's right end.
            String longest = firstLine.length() > secondLine.length() ? new StringBuffer().append(firstLine).append(" ").append(countText).toString()
                  : new StringBuffer().append(secondLine).append(" ").append(countText).toString();
            int longestWidth = GameScreen.fontSmall.measureText(longest.toCharArray());
            labelX = GameScreen.slideOffset + freeSpinsRect.getCenterX() - (longestWidth >> 1) + ((firstLine.length() > secondLine.length()
                  ? GameScreen.fontSmall.measureText(firstLine.toCharArray()) : GameScreen.fontSmall.measureText(secondLine.toCharArray())) >> 1);
            countX = GameScreen.slideOffset + freeSpinsRect.getCenterX() + (longestWidth >> 1) - (GameScreen.fontSmall.measureText(countText.toCharArray()) >> 1);
         }
         if(!singleLine) {
            GameScreen.fontSmall.drawChars(graphics, firstLine.toCharArray(), labelX, freeSpinsRect.getCenterY() - GameScreen.fontSmall.getHeight() + textTopAdjust, 17);
            GameScreen.fontSmall.drawChars(graphics, secondLine.toCharArray(), labelX, freeSpinsRect.getCenterY() - textBottomAdjust, 17);
            GameScreen.fontSmall.drawChars(graphics, countText.toCharArray(), countX, freeSpinsRect.getCenterY() - (GameScreen.fontSmall.getHeight() >> 1), 17);
            return;
         }
         GameScreen.fontSmall.drawChars(graphics,
               new StringBuffer().append(GameScreen.shopText).append(countText).toString().toCharArray(),
               GameScreen.slideOffset + freeSpinsRect.getCenterX(), freeSpinsRect.getCenterY() - (GameScreen.fontSmall.getHeight() >> 1), 17);
      }
   }

   /**
    * Starts a 300 ms flash of one panel box; a box that is already flashing keeps its running
    * timer.
    */
   public final void drawLinesFlash(int box) {
      if(!flashing[box]) {
         flashTimers[box] = 300;
         flashing[box] = true;
      }
   }

   /**
    * Starts the 300 ms credit flash.
    */
   public final void startWinFlash() {
      creditFlashTimer = 300;
      creditFlashing = true;
   }

   /**
    * Starts the 300 ms flash of the free spin strip, which drawInfoButton shows lit.
    */
   public final void flashFreeSpins() {
      freeSpinsFlashTimer = 300;
      freeSpinsFlashing = true;
   }

   /**
    * Counts every flash timer down by the elapsed milliseconds and ends the flash at 0.
    */
   public final void tickFlashes(long elapsed) {
      for(int box = 0; box < 5; box++) {
         if(flashing[box]) {
            flashTimers[box] = (int)(flashTimers[box] - elapsed);
            if(flashTimers[box] <= 0) {
               flashing[box] = false;
            }
         }
      }
      if(panelFlashing) {
         panelFlashTimer = (int)(panelFlashTimer - elapsed);
         if(panelFlashTimer <= 0) {
            panelFlashing = false;
         }
      }
      if(creditFlashing) {
         creditFlashTimer = (int)(creditFlashTimer - elapsed);
         if(creditFlashTimer <= 0) {
            creditFlashing = false;
         }
      }
      if(freeSpinsFlashing) {
         freeSpinsFlashTimer = (int)(freeSpinsFlashTimer - elapsed);
         if(freeSpinsFlashTimer <= 0) {
            freeSpinsFlashing = false;
         }
      }
   }

   /**
    * Draws the panel strip, the five values centred in their boxes, and the labels in the top
    * third of the strip.
    */
   private void drawCreditPanel(Graphics graphics) {
      drawPaylines(graphics, -1);
      GameScreen.fontBig.drawChars(graphics, new StringBuffer().append(shownWin).append("").toString().toCharArray(),
            GameScreen.slideOffset + winRect.getCenterX(), winRect.getCenterY() - (GameScreen.fontBig.getHeight() >> 1), 17);
      for(int box = 0; box < 3; box++) {
         String value;
         if(box == 0) {
            value = new StringBuffer().append(lines).append("").toString();
         } else if(box == 1) {
            value = new StringBuffer().append(betPerLine).append("").toString();
         } else {
            value = new StringBuffer().append(totalBet).append("").toString();
         }
         GameScreen.fontBig.drawChars(graphics, value.toCharArray(), GameScreen.slideOffset + betRects[box].getCenterX(),
               betRects[box].getCenterY() - (GameScreen.fontBig.getHeight() >> 1), 17);
      }
      GameScreen.fontBig.drawChars(graphics, new StringBuffer().append(shownCredit).append("").toString().toCharArray(),
            GameScreen.slideOffset + creditRect.getCenterX(), creditRect.getCenterY() - (GameScreen.fontBig.getHeight() >> 1), 17);
      for(int box = 0; box < 5; box++) {
         String label;
         if(box == 0) {
            label = GameScreen.exitB;
         } else if(box == 1) {
            label = GameScreen.exitA;
         } else if(box == 2) {
            label = GameScreen.shopItemA;
         } else if(box == 3) {
            label = GameScreen.shopItemB;
         } else {
            label = GameScreen.shopItemC;
         }
         // Labels sit 1/6 + 1/16 of the strip height below panelY, centred on the font height, and
         // 1 px lower from 240 x 320 up.
         int labelY = panelY + GameScreen.arcPaytableSprite.getHeight() / 6 + (GameScreen.arcPaytableSprite.getHeight() >> 4)
               - (GameScreen.fontSmall.getHeight() >> 1);
         if(GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            labelY++;
         }
         GameScreen.fontSmall.drawChars(graphics, label.toCharArray(), GameScreen.slideOffset + panelLabelX[box], labelY, 17);
      }
   }

   /**
    * Draws the card. The face shows only during a gamble result, or in tutorial view at step 21.
    * The rising arrow shows only after a lost gamble, when no win is on show; arrowVisible is set
    * here and read by updateMeter.
    */
   public final void drawGambleCard(Graphics graphics, boolean tutorialView) {
      graphics.drawImage(GameScreen.iconA, GameScreen.slideOffset + cardRect.x, cardRect.y, 20);
      if(tutorialView) {
         if(GameScreen.minigame.running) {
            if(GameScreen.minigame.step == 21) {
               GameScreen.cardsSprite.setFrame(gambleCard);
            } else {
               GameScreen.cardsSprite.setFrame(0);
            }
         } else {
            GameScreen.cardsSprite.setFrame(0);
         }
      } else if(gambleActive && state == 2 && subState == 4) {
         GameScreen.cardsSprite.setFrame(gambleCard);
      } else {
         GameScreen.cardsSprite.setFrame(0);
      }
      GameScreen.cardsSprite.setPosition(GameScreen.slideOffset + cardRect.getCenterX() - (GameScreen.cardsSprite.getWidth() >> 1),
            cardRect.getCenterY() - (GameScreen.cardsSprite.getHeight() >> 1));
      GameScreen.cardsSprite.paint(graphics);
      if(!tutorialView) {
         arrowVisible = false;
         if(gambleActive && state == 2 && subState == 4 && winAmount == 0 && !winShowing) {
            arrowVisible = true;
            graphics.drawImage(GameScreen.iconD, GameScreen.slideOffset + cardRect.getCenterX(),
                  cardRect.getCenterY() - arrowOffset - (GameScreen.iconD.getHeight() >> 1), 17);
         }
      }
   }

   /**
    * Raises the arrow by arrowStep per call up to arrowMaxOffset while it is visible, and drops it
    * back to 0 when it is not.
    */
   public final void updateMeter() {
      if(arrowVisible) {
         if(arrowOffset != arrowMaxOffset) {
            arrowOffset += arrowStep;
            if(arrowOffset > arrowMaxOffset) {
               arrowOffset = arrowMaxOffset;
               return;
            }
         }
      } else {
         if(arrowMaxOffset <= 0) {
            computeMeterHeight();
         }
         if(arrowOffset != 0) {
            arrowOffset = 0;
         }
      }
   }

   /**
    * Arrow travel is half the card height plus 3/8 of the arrow height (1/2 below 240 x 320), in
    * steps of a sixth of the arrow height, at least 1. A 48 px card with a 16 px arrow gives 24 +
    * 4 + 2 = 30 and a step of 2.
    */
   private void computeMeterHeight() {
      arrowMaxOffset = (cardRect.height >> 1) + (GameScreen.iconD.getHeight() >> 2) + (GameScreen.iconD.getHeight() >> 3);
      if(GameDisplay.width < 240 || GameDisplay.height < 320) {
         arrowMaxOffset += GameScreen.iconD.getHeight() >> 3;
      }
      arrowStep = GameScreen.iconD.getHeight() / 6;
      if(arrowStep < 1) {
         arrowStep = 1;
      }
      arrowOffset = 0;
   }

   /**
    * Frames for every button sprite: 0 idle, 1 pressed, 2 lit, 3 lit and pressed. A button is lit
    * during the intro, then on the off phase of buttonBlinkOn. In tutorial view the highlight
    * flags use GameScreen.minigame.flashOn or pulseOn instead. The label moves down by
    * pressOffset while pressed.
    */
   public final void drawSpinButton(Graphics graphics, boolean tutorialView, boolean firstHighlight, boolean secondHighlight) {
      int centerX = GameScreen.slideOffset + linesButtonRect.getCenterX();
      int centerY = linesButtonRect.getCenterY();
      int textShift = linesPressed ? pressOffset : 0;
      boolean lit = false;
      if(tutorialView) {
         if(GameScreen.minigame.running) {
            if(firstHighlight) {
               lit = GameScreen.minigame.flashOn;
            } else if(secondHighlight) {
               lit = GameScreen.minigame.pulseOn;
            } else {
               lit = false;
            }
         }
      } else if(linesReady && state == 0) {
         if(introRunning) {
            lit = true;
         } else if(!buttonBlinkOn) {
            lit = true;
         }
      }
      if(lit) {
         if(linesPressed) {
            GameScreen.gemSprite.setFrame(3);
         } else {
            GameScreen.gemSprite.setFrame(2);
         }
      } else if(linesPressed) {
         GameScreen.gemSprite.setFrame(1);
      } else {
         GameScreen.gemSprite.setFrame(0);
      }
      GameScreen.gemSprite.setPosition(centerX - (GameScreen.gemSprite.getWidth() >> 1),
            centerY - (GameScreen.gemSprite.getHeight() >> 1));
      GameScreen.gemSprite.paint(graphics);
      GameScreen.fontSmall.drawChars(graphics, GameScreen.exitA.toCharArray(), centerX, centerY - (GameScreen.fontSmall.getHeight() >> 1) + textShift, 17);
   }

   /**
    * Draws the collect button at collectRect in the style of drawSpinButton; outside the tutorial
    * it lights only in state 2 while collectReady is set.
    */
   public final void drawTakeButton(Graphics graphics, boolean tutorialView, boolean firstHighlight, boolean secondHighlight) {
      int centerX = GameScreen.slideOffset + collectRect.getCenterX();
      int centerY = collectRect.getCenterY();
      int textShift = collectPressed ? pressOffset : 0;
      boolean lit = false;
      if(tutorialView) {
         if(GameScreen.minigame.running) {
            if(firstHighlight) {
               lit = GameScreen.minigame.flashOn;
            } else if(secondHighlight) {
               lit = GameScreen.minigame.pulseOn;
            } else {
               lit = false;
            }
         }
      } else if(collectReady && state == 2) {
         if(introRunning) {
            lit = true;
         } else if(!buttonBlinkOn) {
            lit = true;
         }
      }
      if(lit) {
         if(collectPressed) {
            GameScreen.gemSprite.setFrame(3);
         } else {
            GameScreen.gemSprite.setFrame(2);
         }
      } else if(collectPressed) {
         GameScreen.gemSprite.setFrame(1);
      } else {
         GameScreen.gemSprite.setFrame(0);
      }
      GameScreen.gemSprite.setPosition(centerX - (GameScreen.gemSprite.getWidth() >> 1),
            centerY - (GameScreen.gemSprite.getHeight() >> 1));
      GameScreen.gemSprite.paint(graphics);
      // the label is split into two lines at '+'
      String firstLine = GameScreen.textCollect.substring(0, GameScreen.textCollect.indexOf(43));
      String secondLine = GameScreen.textCollect.substring(GameScreen.textCollect.indexOf(43) + 1, GameScreen.textCollect.length());
      GameScreen.fontSmall.drawChars(graphics, firstLine.toCharArray(), centerX, centerY - GameScreen.fontSmall.getHeight() + textTopAdjust + textShift, 17);
      GameScreen.fontSmall.drawChars(graphics, secondLine.toCharArray(), centerX, centerY - textBottomAdjust + textShift, 17);
   }

   /**
    * Draws the bet down button (keySprite) and the bet up button (bellSprite) without labels;
    * outside the tutorial they light only in betting.
    */
   public final void drawAddButtons(Graphics graphics, boolean tutorialView, boolean firstHighlight, boolean secondHighlight) {
      int downX = GameScreen.slideOffset + betDownRect.getCenterX();
      int downY = betDownRect.getCenterY();
      boolean downLit = false;
      if(tutorialView) {
         if(GameScreen.minigame.running) {
            if(firstHighlight) {
               downLit = GameScreen.minigame.flashOn;
            } else if(secondHighlight) {
               downLit = GameScreen.minigame.pulseOn;
            } else {
               downLit = false;
            }
         }
      } else if(betDownReady && state == 0) {
         if(introRunning) {
            downLit = true;
         } else if(!buttonBlinkOn) {
            downLit = true;
         }
      }
      if(downLit) {
         if(betDownPressed) {
            GameScreen.keySprite.setFrame(3);
         } else {
            GameScreen.keySprite.setFrame(2);
         }
      } else if(betDownPressed) {
         GameScreen.keySprite.setFrame(1);
      } else {
         GameScreen.keySprite.setFrame(0);
      }
      GameScreen.keySprite.setPosition(downX - (GameScreen.keySprite.getWidth() >> 1),
            downY - (GameScreen.keySprite.getHeight() >> 1));
      GameScreen.keySprite.paint(graphics);
      int upX = GameScreen.slideOffset + betUpRect.getCenterX();
      int upY = betUpRect.getCenterY();
      boolean upLit = false;
      if(tutorialView) {
         if(GameScreen.minigame.running) {
            if(firstHighlight) {
               upLit = GameScreen.minigame.flashOn;
            } else if(secondHighlight) {
               upLit = GameScreen.minigame.pulseOn;
            } else {
               upLit = false;
            }
         }
      } else if(betUpReady && state == 0) {
         if(introRunning) {
            upLit = true;
         } else if(!buttonBlinkOn) {
            upLit = true;
         }
      }
      if(upLit) {
         if(betUpPressed) {
            GameScreen.bellSprite.setFrame(3);
         } else {
            GameScreen.bellSprite.setFrame(2);
         }
      } else if(betUpPressed) {
         GameScreen.bellSprite.setFrame(1);
      } else {
         GameScreen.bellSprite.setFrame(0);
      }
      GameScreen.bellSprite.setPosition(upX - (GameScreen.bellSprite.getWidth() >> 1),
            upY - (GameScreen.bellSprite.getHeight() >> 1));
      GameScreen.bellSprite.paint(graphics);
   }

   /**
    * Draws the two gamble buttons: gambleUpperRect with orbSprite and resumeText, and
    * gambleLowerRect with flagSprite and backText. Each lights in state 2 while ready, and below
    * 320 x 480 their labels move 1 px right.
    */
   public final void drawSideButtons(Graphics graphics, boolean tutorialView, boolean firstHighlight, boolean secondHighlight) {
      int upperX = GameScreen.slideOffset + gambleUpperRect.getCenterX();
      int upperY = gambleUpperRect.getCenterY();
      int upperShift = upperPressed ? pressOffset : 0;
      boolean upperLit = false;
      if(tutorialView) {
         if(GameScreen.minigame.running) {
            if(firstHighlight) {
               upperLit = GameScreen.minigame.flashOn;
            } else if(secondHighlight) {
               upperLit = GameScreen.minigame.pulseOn;
            } else {
               upperLit = false;
            }
         }
      } else if(upperReady && state == 2) {
         if(introRunning) {
            upperLit = true;
         } else if(!buttonBlinkOn) {
            upperLit = true;
         }
      }
      if(upperLit) {
         if(upperPressed) {
            GameScreen.orbSprite.setFrame(3);
         } else {
            GameScreen.orbSprite.setFrame(2);
         }
      } else if(upperPressed) {
         GameScreen.orbSprite.setFrame(1);
      } else {
         GameScreen.orbSprite.setFrame(0);
      }
      GameScreen.orbSprite.setPosition(upperX - (GameScreen.orbSprite.getWidth() >> 1),
            upperY - (GameScreen.orbSprite.getHeight() >> 1));
      GameScreen.orbSprite.paint(graphics);
      int smallScreenShift = 0;
      if(GameDisplay.width < 320 || GameDisplay.height < 480) {
         smallScreenShift = 1;
      }
      GameScreen.fontSmall.drawChars(graphics, GameScreen.resumeText.toCharArray(), upperX + smallScreenShift, upperY - (GameScreen.fontSmall.getHeight() >> 1) + upperShift, 17);
      int lowerX = GameScreen.slideOffset + gambleLowerRect.getCenterX();
      int lowerY = gambleLowerRect.getCenterY();
      int lowerShift = lowerPressed ? pressOffset : 0;
      boolean lowerLit = false;
      if(tutorialView) {
         if(GameScreen.minigame.running) {
            if(firstHighlight) {
               lowerLit = GameScreen.minigame.flashOn;
            } else if(secondHighlight) {
               lowerLit = GameScreen.minigame.pulseOn;
            } else {
               lowerLit = false;
            }
         }
      } else if(lowerReady && state == 2) {
         if(introRunning) {
            lowerLit = true;
         } else if(!buttonBlinkOn) {
            lowerLit = true;
         }
      }
      if(lowerLit) {
         if(lowerPressed) {
            GameScreen.flagSprite.setFrame(3);
         } else {
            GameScreen.flagSprite.setFrame(2);
         }
      } else if(lowerPressed) {
         GameScreen.flagSprite.setFrame(1);
      } else {
         GameScreen.flagSprite.setFrame(0);
      }
      GameScreen.flagSprite.setPosition(lowerX - (GameScreen.flagSprite.getWidth() >> 1),
            lowerY - (GameScreen.flagSprite.getHeight() >> 1));
      GameScreen.flagSprite.paint(graphics);
      GameScreen.fontSmall.drawChars(graphics, GameScreen.backText.toCharArray(), lowerX + smallScreenShift, lowerY - (GameScreen.fontSmall.getHeight() >> 1) + lowerShift, 17);
   }

   /**
    * Draws the starSprite button at spinRect. Unlike the others it lights while buttonBlinkOn is
    * true, so it blinks in the opposite phase, and in tutorial view the second highlight keeps it
    * lit steadily. For languages "es", "br" and "fr" below 320 x 480 the label uses the small
    * font.
    */
   public final void drawCollectButton(Graphics graphics, boolean tutorialView, boolean firstHighlight, boolean secondHighlight) {
      int centerX = GameScreen.slideOffset + spinRect.getCenterX();
      int centerY = spinRect.getCenterY();
      int textShift = spinPressed ? pressOffset : 0;
      boolean lit = false;
      if(tutorialView) {
         if(GameScreen.minigame.running) {
            if(firstHighlight) {
               lit = GameScreen.minigame.flashOn;
            } else if(secondHighlight) {
               lit = true;
            } else {
               lit = false;
            }
         }
      } else if(spinReady && (state == 0 || state == 2)) {
         if(introRunning) {
            lit = true;
         } else if(buttonBlinkOn) {
            lit = true;
         }
      }
      if(lit) {
         if(spinPressed) {
            GameScreen.starSprite.setFrame(3);
         } else {
            GameScreen.starSprite.setFrame(2);
         }
      } else if(spinPressed) {
         GameScreen.starSprite.setFrame(1);
      } else {
         GameScreen.starSprite.setFrame(0);
      }
      GameScreen.starSprite.setPosition(centerX - (GameScreen.starSprite.getWidth() >> 1),
            centerY - (GameScreen.starSprite.getHeight() >> 1));
      GameScreen.starSprite.paint(graphics);
      boolean largeText = true;
      if((AssetManager.language.compareTo("es") == 0 || AssetManager.language.compareTo("br") == 0 || AssetManager.language.compareTo("fr") == 0)
            && (GameDisplay.width < 320 || GameDisplay.height < 480)) {
         largeText = false;
      }
      if(!largeText) {
         GameScreen.fontSmall.drawChars(graphics, GameScreen.aboutText.toCharArray(), centerX, centerY - (GameScreen.fontSmall.getHeight() >> 1) + textShift,
               17);
         return;
      }
      GameScreen.fontBig.drawChars(graphics, GameScreen.aboutText.toCharArray(), centerX, centerY - (GameScreen.fontBig.getHeight() >> 1) + textShift, 17);
   }

   /**
    * Tiles the panel strip from arcPaytableSprite frames 0 (left end), 1 (middle) and 2 (right
    * end). Box -1 draws the whole strip with iconE separators at the right edges of the win box
    * and the three bet boxes; boxes 0 to 4 redraw the part under one box.
    */
   public final void drawPaylines(Graphics graphics, int box) {
      int rowY = panelY;
      if(box == -1) {
         int startX = GameScreen.slideOffset + winRect.x;
         int endX = GameScreen.slideOffset + creditRect.getRight();
         // After the middle tiles, one more middle tile sits flush against the end cap to fill any
         // remainder. A 100 px strip with 16 px tiles gets four tiles from 16 to 80, an extra one
         // at 68, and the cap at 84.
         int middleCount = (endX - startX - (GameScreen.arcPaytableSprite.getWidth() << 1))
               / GameScreen.arcPaytableSprite.getWidth();
         GameScreen.arcPaytableSprite.setFrame(0);
         GameScreen.arcPaytableSprite.setPosition(startX, rowY);
         GameScreen.arcPaytableSprite.paint(graphics);
         int tileX = startX + GameScreen.arcPaytableSprite.getWidth();
         GameScreen.arcPaytableSprite.setFrame(1);
         for(int tile = 0; tile < middleCount; tile++) {
            GameScreen.arcPaytableSprite.setPosition(tileX, rowY);
            GameScreen.arcPaytableSprite.paint(graphics);
            tileX += GameScreen.arcPaytableSprite.getWidth();
         }
         int lastX = endX - (GameScreen.arcPaytableSprite.getWidth() << 1);
         GameScreen.arcPaytableSprite.setPosition(lastX, rowY);
         GameScreen.arcPaytableSprite.paint(graphics);
         int capX = lastX + GameScreen.arcPaytableSprite.getWidth();
         GameScreen.arcPaytableSprite.setFrame(2);
         GameScreen.arcPaytableSprite.setPosition(capX, rowY);
         GameScreen.arcPaytableSprite.paint(graphics);
         graphics.drawImage(GameScreen.iconE, GameScreen.slideOffset + winRect.getRight(), rowY, 17);
         for(int idx = 0; idx < betRects.length; idx++) {
            graphics.drawImage(GameScreen.iconE, GameScreen.slideOffset + betRects[idx].getRight(), rowY, 17);
         }
         return;
      }
      if(box == 0) {
         int startX = GameScreen.slideOffset + winRect.x;
         int endX = GameScreen.slideOffset + winRect.getRight();
         int middleCount = (endX - startX - GameScreen.arcPaytableSprite.getWidth())
               / GameScreen.arcPaytableSprite.getWidth();
         GameScreen.arcPaytableSprite.setFrame(0);
         GameScreen.arcPaytableSprite.setPosition(startX, rowY);
         GameScreen.arcPaytableSprite.paint(graphics);
         int tileX = startX + GameScreen.arcPaytableSprite.getWidth();
         GameScreen.arcPaytableSprite.setFrame(1);
         for(int tile = 0; tile < middleCount; tile++) {
            GameScreen.arcPaytableSprite.setPosition(tileX, rowY);
            GameScreen.arcPaytableSprite.paint(graphics);
            tileX += GameScreen.arcPaytableSprite.getWidth();
         }
         int lastX = endX - GameScreen.arcPaytableSprite.getWidth();
         GameScreen.arcPaytableSprite.setPosition(lastX, rowY);
         GameScreen.arcPaytableSprite.paint(graphics);
         return;
      }
      if(box == 4) {
         int tileX = GameScreen.slideOffset + creditRect.x;
         int endX = GameScreen.slideOffset + creditRect.getRight();
         int middleCount = (endX - tileX - GameScreen.arcPaytableSprite.getWidth())
               / GameScreen.arcPaytableSprite.getWidth();
         GameScreen.arcPaytableSprite.setFrame(1);
         for(int tile = 0; tile < middleCount; tile++) {
            GameScreen.arcPaytableSprite.setPosition(tileX, rowY);
            GameScreen.arcPaytableSprite.paint(graphics);
            tileX += GameScreen.arcPaytableSprite.getWidth();
         }
         int lastX = endX - (GameScreen.arcPaytableSprite.getWidth() << 1);
         GameScreen.arcPaytableSprite.setPosition(lastX, rowY);
         GameScreen.arcPaytableSprite.paint(graphics);
         int capX = lastX + GameScreen.arcPaytableSprite.getWidth();
         GameScreen.arcPaytableSprite.setFrame(2);
         GameScreen.arcPaytableSprite.setPosition(capX, rowY);
         GameScreen.arcPaytableSprite.paint(graphics);
         return;
      }
      int tileX = GameScreen.slideOffset + betRects[box - 1].x;
      int endX = GameScreen.slideOffset + betRects[box - 1].getRight();
      int tileCount = (endX - tileX) / GameScreen.arcPaytableSprite.getWidth();
      GameScreen.arcPaytableSprite.setFrame(1);
      for(int tile = 0; tile < tileCount; tile++) {
         GameScreen.arcPaytableSprite.setPosition(tileX, rowY);
         GameScreen.arcPaytableSprite.paint(graphics);
         tileX += GameScreen.arcPaytableSprite.getWidth();
      }
      int lastX = endX - GameScreen.arcPaytableSprite.getWidth();
      GameScreen.arcPaytableSprite.setPosition(lastX, rowY);
      GameScreen.arcPaytableSprite.paint(graphics);
   }

   /**
    * Handles a key. During the evaluation delay, the win display and the result blink, the confirm
    * key only shortens the wait, to 100 ms or to the last blink. Otherwise nothing happens until
    * inputEnabled is set. Direction keys then move focus through navigateMenu, and confirm runs
    * the focused button's action.
    */
   public final void handleKey(int keyCode) {
      if(evaluatePending) {
         if((KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && evaluateDelay > 100) {
            evaluateDelay = 100;
         }
         return;
      }
      if(winDisplayActive) {
         if(winShowing && (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && winShowTimer > 100) {
            winShowTimer = 100;
         }
         return;
      }
      if(state == 2 && subState == 1) {
         if((KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && blinkCount < 10) {
            // A count of 10 makes the next toggle the last one.
            blinkCount = 10;
         }
         return;
      }
      if(!inputEnabled) {
         return;
      }
      if(KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
         navigateMenu(0);
         return;
      }
      if(KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
         navigateMenu(1);
         return;
      }
      if(KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
         navigateMenu(2);
         return;
      }
      if(KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
         navigateMenu(3);
         return;
      }
      if(KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
         switch(focus) {
         case 0:
            beginSpin(true, true);
            return;
         case 1:
            cycleLines();
            return;
         case 2:
            beginSpinAuto();
            return;
         case 3:
            betDown();
            return;
         case 4:
            collectWin();
            return;
         case 5:
            doubleWin();
            return;
         case 6:
            halveWin();
            return;
         case 10:
            GameScreen.pendingDialog = true;
            return;
         default:
            // Hold and marker focus ids are recognised by the first and last entries of their
            // SymbolTable ranges.
            if(!spinning) {
               if(focus >= SymbolTable.holdFocusIds[0] && focus <= SymbolTable.holdFocusIds[SymbolTable.holdFocusIds.length - 1]) {
                  if(state == 0) {
                     int reel = focus - SymbolTable.holdFocusIds[0];
                     // A held reel is released, and an unheld one is held only while fewer than
                     // two are held. skipHold then reflects whether any reel is held, and the hold
                     // cycle restarts.
                     if(!spinning && state == 0 && holdPhase) {
                        int heldCount = 0;
                        for(int idx = 0; idx < 3; idx++) {
                           if(held[idx]) {
                              heldCount++;
                           }
                        }
                        // at most two reels can be held
                        if(held[reel]) {
                           held[reel] = false;
                        } else if(heldCount < 2) {
                           held[reel] = true;
                        }
                        skipHold = false;
                        for(int idx = 0; idx < 3; idx++) {
                           if(held[idx]) {
                              skipHold = true;
                              break;
                           }
                        }
                        holdCycleTimer = 200;
                        holdCycleIndex = -3;
                        return;
                     }
                     return;
                  }
                  break;
               }
               if(focus >= SymbolTable.lineMarkerFocusIds[0] && focus <= SymbolTable.lineMarkerFocusIds[SymbolTable.lineMarkerFocusIds.length - 1]) {
                  boolean allowed = false;
                  // Markers respond in betting and in subStates 5, -1 and 4; the marker's number
                  // minus 1 selects it through markCellsDone.
                  if(state == 0 || state == 2 && (subState == 5 || subState == -1 || subState == 4)) {
                     allowed = true;
                  }
                  if(allowed) {
                     int marker = focus - SymbolTable.lineMarkerFocusIds[0];
                     markCellsDone(false, SymbolTable.lineNumbers[marker] - 1);
                     lineButtonPressed = true;
                  }
               }
            }
            break;
         }
      }
   }

   /**
    * Moves focus between buttons, and never while reels spin. Direction 0 goes up to the hold
    * buttons when holds are offered, otherwise to the top strip (10), and 1 comes back down.
    * Directions 2 and 3 step left and right along the button rows in their x order: lines, bet up,
    * bet down and spin, or collect, upper and lower.
    */
   private void navigateMenu(int direction) {
      if(!spinning) {
         switch(focus) {
         case 0:
            if(direction == 0) {
               if(holdPhase) {
                  focus = SymbolTable.holdFocusIds[2];
                  break;
               }
               focus = 10;
               break;
            }
            if(direction == 2) {
               focus = 3;
            }
            break;
         case 1:
            if(direction == 0) {
               if(holdPhase) {
                  focus = SymbolTable.holdFocusIds[0];
                  break;
               }
               focus = 10;
               break;
            }
            if(direction == 3) {
               focus = 2;
            }
            break;
         case 2:
            if(direction == 0) {
               if(holdPhase) {
                  focus = SymbolTable.holdFocusIds[1];
                  break;
               }
               focus = 10;
               break;
            }
            if(direction != 1) {
               if(direction == 2) {
                  focus = 1;
                  break;
               }
               if(direction == 3) {
                  focus = 3;
               }
            }
            break;
         case 3:
            if(direction == 0) {
               if(holdPhase) {
                  focus = SymbolTable.holdFocusIds[1];
                  break;
               }
               focus = 10;
               break;
            }
            if(direction != 1) {
               if(direction == 2) {
                  focus = 2;
                  break;
               }
               if(direction == 3) {
                  focus = 0;
               }
            }
            break;
         case 4:
            if(direction == 3) {
               focus = 5;
            }
            break;
         case 5:
            if(direction != 0 && direction != 1) {
               if(direction == 2) {
                  focus = 4;
                  break;
               }
               if(direction == 3) {
                  focus = 6;
               }
            }
            break;
         case 6:
            if(direction == 2) {
               focus = 5;
            }
            break;
         // From the top strip, down leads to the first hold button during holds and to the lines
         // button otherwise.
         case 10:
            if(direction == 1) {
               if(holdPhase) {
                  focus = SymbolTable.holdFocusIds[0];
                  break;
               }
               focus = 1;
            }
            break;
         default:
            // Hold buttons lead up to the top strip, down to the button below each one (lines, bet
            // up, spin), and sideways to their neighbours.
            if(focus >= SymbolTable.holdFocusIds[0] && focus <= SymbolTable.holdFocusIds[SymbolTable.holdFocusIds.length - 1]) {
               if(focus == SymbolTable.holdFocusIds[0]) {
                  if(direction == 0) {
                     focus = 10;
                     break;
                  }
                  if(direction == 1) {
                     focus = 1;
                     break;
                  }
                  if(direction == 3) {
                     focus = SymbolTable.holdFocusIds[1];
                  }
                  break;
               }
               if(focus == SymbolTable.holdFocusIds[1]) {
                  if(direction == 0) {
                     focus = 10;
                     break;
                  }
                  if(direction == 1) {
                     focus = 2;
                     break;
                  }
                  if(direction == 2) {
                     focus = SymbolTable.holdFocusIds[0];
                     break;
                  }
                  if(direction == 3) {
                     focus = SymbolTable.holdFocusIds[2];
                  }
                  break;
               }
               if(focus == SymbolTable.holdFocusIds[2]) {
                  if(direction == 0) {
                     focus = 10;
                     break;
                  }
                  if(direction == 1) {
                     focus = 0;
                     break;
                  }
                  if(direction == 2) {
                     focus = SymbolTable.holdFocusIds[1];
                  }
               }
            }
            break;
         }
      }
   }
}
