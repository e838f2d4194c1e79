/*
 * Drives the pizza game's screens as one state machine keyed by the static `mode`, which selects
 * the branch taken in `update`, `paint`, `keyPressed` and the pointer handlers. Input handlers
 * stage the next screen in `nextMode` and call `Game.close(this)`; `advance` then copies it into
 * `mode` and runs the matching prepare method. Transitions raised from inside `update` (game over,
 * help, results) go through `prepareModeFromPending` directly. Layout 0 is the arcade game (modes
 * 15, 2, 7), and layout 1 is a run of challenges: intro 18, play 19, lose 21, win 20, the seventh
 * and final pizza challenge 22/24, and the cup 25. Score count-up, record blinking, the record
 * badge and the pizza's position live in shared static fields that the prepare, update and paint
 * steps of each mode read and write in turn.
 */
package sk.minotra.pizza;

import sk.minotra.font.TickListener;
import sk.minotra.game2.CommandListener;
import sk.minotra.game2.Menu;
import sk.minotra.game2.MenuItem;
import engine.anim.Easing;
import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.graphics.Bitmap;
import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import engine.sprite.TileSprite;
import sk.minotra.pizza.game.GameScreen;
import sk.minotra.util.RandomUtil;

/**
 * Most fields are static, so every instance shares them and they keep their values after an
 * instance is dropped; the constructor only forces `mode` back to 1.
 */
public final class ScreenGame implements TickListener, CommandListener {
   /**
    * Current screen state; the values handled are 0, 1, 2, 3, 4, 7, 9, 11 to 22, 24, 25 and 26,
    * and 0 (set by `resetToMenu`) matches no branch, so the screen goes idle.
    */
   private static int mode;
   /**
    * Target screen staged before `Game.close(this)`; it takes effect only when `advance` or
    * `prepareModeFromPending` copies it into `mode`.
    */
   private int nextMode;
   /**
    * X of the question text in modes 9 and 11, centred by `prepareMenuQuestionItem` and read by
    * `paintItem`.
    */
   private static int questionX;
   private MyApplication application;
   private Menu menu = null;
   /**
    * Created once by the first constructor call and then reused by later instances, because the
    * field is static.
    */
   private static GameScreen gameLogic;
   /**
    * One reusable event: pointer taps write `keyCode` into it and pass it to `keyPressed`, and
    * `pointerReleased` zeroes it again.
    */
   private KeyEvent keyEvent;
   /**
    * When set, the next start of play resets only the round state and calls `restartGame`, instead
    * of running the full `setupGame`.
    */
   private static boolean resumePending = false;
   /**
    * Lets `preparePauseMenuItems` preselect `pendingMenuItem` when returning from instructions
    * (item 1) or the question in mode 11 (item 3); choosing any pause item clears it.
    */
   private static boolean pendingMenuSet;
   private static int pendingMenuItem;
   /**
    * Full-screen snapshot of the game, dimmed, used as the background in modes 4, 9, 11 and 26; it
    * is dropped when play starts again.
    */
   private static Bitmap helpImage = null;
   /**
    * Together with `closeRate` and `closeProgress`, a closing animation in 8.8 fixed point: the
    * progress starts at screen height times 256 and `closeRate` is that value divided by 300.
    */
   private static int closeSteps = 300;
   private static int closeRate;
   private static int closeProgress;
   private static String congratsText;
   private static int textX;
   private static int textY;
   private static String titleLabel;
   private static int titleX;
   private static int titleY;
   private static String topLabel;
   private static String bottomLabel;
   private static int scoreX;
   private static int scoreY;
   private static int bestX;
   private static int bestY;
   /**
    * The record badge slides in at the right edge; `badgeOffsetFixed` is its x offset in 8.8 fixed
    * point and `badgeOffset` is the same value in whole pixels for painting.
    */
   private int badgeY;
   private int badgeX;
   private int badgeOffset;
   private boolean badgeMovingIn;
   private boolean badgeStopped;
   private int badgeOffsetFixed;
   private int badgeStep;
   /**
    * While true, modes 22 and 24 skip drawing the record badge.
    */
   private boolean challengeEnded = false;
   private int helpTextY;
   public static boolean capturingHelp = false;
   /**
    * Height of the wrapped instructions text; it sets the furthest key scroll in mode 4.
    */
   private static int helpTextHeight = 0;
   private static int lineStep = 0;
   /**
    * Highlighted pause items bob their icon between 0 and this many pixels; `arrowBlinkState`
    * records which way it is moving.
    */
   private int arrowBlinkMax = 4;
   private boolean arrowBlinkState = false;
   private long closeTimer = 0L;
   /**
    * Mode 12 flips this every 300 ms to shift `flashX` and `flashY` by 2 pixels one way and then
    * back.
    */
   private static boolean flashToggle = false;
   private static long flashTimer = 0L;
   private static int upTextX;
   private static int upTextY;
   private static int spriteX;
   private static int spriteY;
   private static int downTextX;
   private static int downTextY;
   private static int downText1X;
   private static int downText1Y;
   private static String challengeTextTop;
   private static String challengeTextBottom;
   private static String downText1;
   private static String loseText;
   private static String loseTimeText;
   private static boolean showDownText = false;
   /**
    * Cup level 0 to 2; it picks texts, time limits, slice values and the cup sprite frame, and it
    * is stepped down by one each time a cup is won.
    */
   public static int difficulty;
   private boolean finalChallenge = false;
   private int challengeIcon;
   private boolean bonusIconShown;
   /**
    * Kind of the current challenge: 0 to 6 for regular ones and 8 for the final pizza;
    * `resetRoundState` sets it to -1.
    */
   public static int challengeType;
   private static int challengeTimeLimit;
   /**
    * Index into `GameResources.animSprites` of the sprite that illustrates the current challenge.
    */
   public static int spriteIndex;
   public static int challengeGoal;
   public static int challengeResult;
   /**
    * Stage of the run: 1 for challenges 1 and 2, 2 for 3 and 4, 3 from 5 on; `setDificult` reads
    * it to choose goals and time limits.
    */
   public static int levelType;
   /**
    * Type of the previous challenge, so that `generateChallengeType` does not repeat it.
    */
   private static int lastChallengeType;
   /**
    * Spawn intervals in ms for challenge type 6, chosen by `difficulty` in `setDificult`.
    */
   public static int spawnIntervalA;
   public static int spawnIntervalB;
   /**
    * Window grid for challenge type 6: `slotGap` is the space between columns, `slotStep` is gap
    * plus window width, and `slotTop` is the row top.
    */
   public static int slotGap;
   public static int slotStep;
   public static int slotTop;
   public static int slotColumns;
   public static int slotRows;
   public static long challengeStartTime;
   public static int targetCounter;
   public static int balloonStartY;
   public static int balloonCount;
   public static int balloonPattern;
   public static int balloonShift;
   /**
    * Corners of the four quadrants of the final pizza; the top-left one is the pizza's position,
    * and each quadrant is `pizzaWidth` by `pizzaHeight`, so the whole pizza is twice that size.
    */
   public static int topLeftX;
   public static int bottomLeftX;
   public static int topRightX;
   public static int bottomRightX;
   public static int topLeftY;
   public static int bottomLeftY;
   public static int topRightY;
   public static int bottomRightY;
   /**
    * Pixel jitter added to every quadrant while a hit shakes the pizza.
    */
   private static int shakeY;
   private static int shakeX;
   /**
    * Value of the last and largest slice, shown as the goal in the status bar during the final
    * challenge.
    */
   public static int pizzaMaxValue = 0;
   private int modeTimer = 0;
   private boolean timeUpFlag = false;
   /**
    * Countdown in ms before play starts or resumes; 2000 before a challenge or after pause and
    * help, -1 at the start of a run. It keeps going negative once play runs.
    */
   public static long startCountdown = 0L;
   /**
    * Seconds shown by the multiplier sprite: `remainingSeconds` for the last two seconds of a
    * challenge and for the arcade countdown, `countdownSeconds` for the challenge countdown.
    */
   private int remainingSeconds = 0;
   private int countdownSeconds = 0;
   /**
    * Wall-clock time of the last tick, used instead of the engine's delta while a countdown runs
    * or the pizza challenge plays.
    */
   private long nowMillis;
   private long lastMillis;
   private int pizzaMoveCounter = 0;
   /**
    * Current, target and previous top-left position of the final pizza; the leg it is on runs from
    * the `pizzaLast` point to the destination.
    */
   private static int pizzaPosX;
   private int pizzaPosY;
   private int pizzaDestinationY;
   private static int pizzaDestinationX;
   private int pizzaLastX;
   private int pizzaLastY;
   /**
    * Shared by the 100 ms score count-up ticks and the 500 ms record blink, so both pace off the
    * same accumulator.
    */
   private static long blinkTimer = 0L;
   /**
    * Points of the current challenge; `totalScore` is the run total and `bestScore` the record it
    * is compared with.
    */
   public static int roundScore = 0;
   private static int totalScore = 0;
   private static int bestScore = 0;
   /**
    * `displayedScore` climbs from `totalScore` to `totalScore + roundScore` in `scoreStep` steps;
    * then `scoreCounted` and `scoreCountingDone` are set.
    */
   private static int displayedScore;
   private static int scoreStep;
   private static boolean scoreCountingDone;
   private static boolean scoreCounted;
   /**
    * Once a record is reached, `showValue` toggles every 500 ms and `blinkCount` counts the
    * toggles; after four toggles the best-score label changes and particles burst.
    */
   private static boolean blinkStarted;
   private static boolean showValue;
   private static int blinkCount;
   /**
    * Position and motion of the falling life icon: `popSpeed` is in units of
    * `GameScreen.bufferRatio` per tick, and `popSpeedRemainder` carries the fraction.
    */
   private static int popX;
   private static int popY;
   private static int popStepX;
   private static int popSpeed;
   private static int popSpeedRemainder;
   private static boolean popupActive = false;
   /**
    * Raised from outside this class to ask for the help screen during arcade play; mode 2 clears
    * it and switches to mode 26.
    */
   public static boolean helpRequested = false;
   private int tickCount = 0;
   private int tickAccum;
   /**
    * Instructions scrolling: `textHeightTotal` is the text height and `visibleHeight` the list
    * window, so a drag scroll ranges from `-(textHeightTotal - visibleHeight)` to 0.
    */
   private static int textHeightTotal;
   private static int visibleHeight;
   private static int scrollPos = 0;
   private static int pointerLastY = 0;
   /**
    * Pixels per tick of the drag scroll; `scrollAccel` is how much it slows down each tick.
    */
   private static int scrollVelocity = 0;
   private static int scrollAccel = 2;
   /**
    * Key scroll offset, 0 or more, used when `hideArrows` is off; it is subtracted from the text's
    * y.
    */
   private static int scrollPosNormal;
   /**
    * Positions of the scroll arrow buttons and the centring of the icon inside a button; also
    * reused for the challenge icon in mode 18.
    */
   private static int arrowUpY;
   private static int arrowUpX;
   private static int arrowDownY;
   private static int arrowDownX;
   private static int arrowOffsetX;
   private static int arrowOffsetY;
   /**
    * Set when the player leaves the cup screen; `advance` for mode 17 then lowers `difficulty`, or
    * marks all cups won when it is already 0.
    */
   private static boolean difficultyDown;
   /**
    * Set when play resumes from pause or help, so the next entry into mode 2 or 19 keeps the game
    * instead of restarting it.
    */
   private boolean pausedByMode = false;
   /**
    * Mode 18 intro: `pizzaBlinkIndex` is the random icon shown, `blinkFlip` makes it change every
    * other paint, and `pizzaTimer` counts intro time.
    */
   private int pizzaBlinkIndex = 0;
   private long pizzaTimer;
   private boolean blinkFlip = false;
   /**
    * Frames since a pizza hit started, counted in `paintPizza`; the shake lasts until it reaches
    * 6.
    */
   private static int pizzaSliceTick = 0;
   /**
    * Per-slice state of the final pizza: taken flags, point values (growing with the index) and
    * the fixed order 0, 4, 2, 6, 1, 5, 3, 7.
    */
   public static boolean[] pizzaSliceTaken;
   public static int[] pizzaSliceValue;
   public static int[] pizzaSliceOrder;
   /**
    * Starting slice, drawn from 0, 2, 4 and 6.
    */
   public static int pizzaSliceIndex = 0;
   /** The tags 1..8 of the pizza's slices in the order they are to be eaten (challenge 7). */
   public static int[] tempTagArray = new int[8];
   /** Set while the game is paused; the status bar then hides its pause button. */
   public static boolean paused = false;
   /**
    * Offsets nudged back and forth every 300 ms in mode 12.
    */
   private static int flashX = 0;
   private static int flashY = 0;

   /**
    * Mode 1 makes the first `update` call load resources and build the menu.
    */
   public ScreenGame() {
      TraceLog.enter(100, "ScreenGame", "ScreenGame()");
      this.application = MyApplication.getInstance();
      if(gameLogic == null) {
         gameLogic = new GameScreen();
      }

      if(this.keyEvent == null) {
         this.keyEvent = new KeyEvent();
      }

      mode = 1;
      TraceLog.exit(100, "ScreenGame", "ScreenGame()");
   }

   /**
    * Builds the four pause items, whose order is the command id that `activateMenuItem` handles: 0
    * opens the question in mode 9, 1 the instructions, 2 toggles sound, 3 opens the question in
    * mode 11.
    */
   private void preparePauseMenuItems() {
      TraceLog.enter(100, "ScreenGame", "preparePauseMenuItems()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      // Shares the height above the left button between four boards and five gaps. Example:
      // `leftButtonY` 300 and board height 40 give (300 - 160) / 5 = 28, so the items sit at y 28,
      // 96, 164 and 232.
      int spaceBetweenItems = (GameResources.leftButtonY - 4 * GameResources.boardImage.getHeight()) / 5;
      int iItemHeight = Text.getHeight();
      int iItemWidth = GameResources.boardImage.getWidth();
      int iItemHeightSprite = GameResources.boardImage.getHeight();
      String sOptionsName = Text.get(11);
      this.menu.add(new MenuItem(sOptionsName, GameResources.pageIndex, spaceBetweenItems, iItemWidth, iItemHeight));
      int sOptionsPosY = spaceBetweenItems + (iItemHeightSprite + spaceBetweenItems);
      String sRecordsName = Text.get(3);
      this.menu.add(new MenuItem(sRecordsName, GameResources.pageIndex, sOptionsPosY, iItemWidth, iItemHeight));
      int sRecordsPosY = sOptionsPosY + (iItemHeightSprite + spaceBetweenItems);
      String sVibraString;
      // Both branches add the same item and advance y the same way; only the suffix text shows
      // whether sound is on.
      if(!Dialog.soundOn) {
         sVibraString = new StringBuffer().append(Text.get(28)).append(Text.get(29)).toString();
         this.menu.add(new MenuItem(sVibraString, GameResources.pageIndex, sRecordsPosY, iItemWidth, iItemHeight));
         sRecordsPosY += iItemHeightSprite + spaceBetweenItems;
      } else {
         sVibraString = new StringBuffer().append(Text.get(28)).append(Text.get(30)).toString();
         this.menu.add(new MenuItem(sVibraString, GameResources.pageIndex, sRecordsPosY, iItemWidth, iItemHeight));
         sRecordsPosY += iItemHeightSprite + spaceBetweenItems;
      }

      String sMainMenuText = Text.get(5);
      this.menu.add(new MenuItem(sMainMenuText, GameResources.pageIndex, sRecordsPosY, iItemWidth, iItemHeight));
      // Restores the selection the player had when leaving to a sub-screen.
      if(pendingMenuSet) {
         this.menu.selectedIndex = pendingMenuItem;
      }

      Game.open(this);
      TraceLog.exit(100, "ScreenGame", "preparePauseMenuItems()");
   }

   /**
    * Lays out the end-of-run results: loss text two lines above centre, then the score label and
    * the score, and one line below centre the best label and best value.
    */
   private void prepareScoreTexts() {
      prepareScoreCounting();
      // A run total above the record starts the badge slide.
      if(bestScore < totalScore + roundScore) {
         TraceLog.info(100, "ScreenGame", new StringBuffer().append("iTotalScore:").append(totalScore).toString());
         this.prepareRecordBadge();
      }

      // The final pizza challenge joins texts 39 and 40 for its loss line.
      if(challengeType == 8) {
         loseText = new StringBuffer().append(Text.get(39)).append(" ").append(Text.get(40)).toString();
      } else {
         loseText = Text.get(8);
      }

      topLabel = Text.get(18);
      bottomLabel = Text.get(36);
      // `>>` binds looser than `-`, so this is (screen width - text width) / 2. Example: 240 - 100
      // gives x 70.
      upTextX = GameResources.screenWidth - TextFont.getWidth(loseText) >> 1;
      upTextY = (GameResources.screenHeight >> 1) - (TextFont.getHeight() << 1);
      textX = GameResources.screenWidth - TextFont.getWidth(topLabel) >> 1;
      textY = upTextY + TextFont.getHeight();
      // Centred on the final value, so the number does not move once the count-up ends.
      scoreX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(displayedScore + roundScore)) >> 1;
      scoreY = textY + TextFont.getHeight();
      titleX = GameResources.screenWidth - TextFont.getWidth(bottomLabel) >> 1;
      titleY = (GameResources.screenHeight >> 1) + TextFont.getHeight();
      bestX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(bestScore)) >> 1;
      bestY = titleY + TextFont.getHeight();
   }

   /**
    * Screen shown after a regular challenge is passed: the challenge title item, the result line,
    * and the counting total with the best score below.
    */
   private void prepareFinishChallengeWin() {
      TraceLog.enter(100, "ScreenGame", "prepareFinishChallengeWin()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      String sCommand = new StringBuffer().append(Text.get(17)).append(" ").append(Integer.toString(GameResources.challengeNumber)).toString();
      // The fully qualified `sk.minotra.pizza.GameScreen` is a different class from the imported
      // `sk.minotra.pizza.game.GameScreen` used for game logic elsewhere.
      int iCommandPosY = (GameResources.boardHeight >> 1) + sk.minotra.pizza.GameScreen.textOffsetY;
      int iCommandWidth = Text.getWidth(sCommand);
      prepareScoreCounting();
      topLabel = Text.get(18);
      textX = GameResources.screenWidth - TextFont.getWidth(topLabel) >> 1;
      textY = (GameResources.screenHeight >> 1) - TextFont.getHeight();
      titleLabel = new StringBuffer().append(Text.get(17)).append(" ").append(Text.get(37)).toString();
      // Centred on the title plus the result digits; `paintUpText` then draws the digits after the
      // title and a space.
      upTextX = GameResources.screenWidth - TextFont.getWidth(new StringBuffer().append(titleLabel).append(Integer.toString(challengeResult)).toString()) >> 1;
      upTextY = textY - TextFont.getHeight();
      scoreX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(displayedScore + roundScore)) >> 1;
      scoreY = GameResources.screenHeight >> 1;
      bottomLabel = Text.get(36);
      titleX = GameResources.screenWidth - TextFont.getWidth(bottomLabel) >> 1;
      titleY = scoreY + TextFont.getHeight();
      bestX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(bestScore)) >> 1;
      bestY = titleY + TextFont.getHeight();
      // The list panel is one text line plus the challenge sprite tall.
      int panelHeight = TextFont.getHeight() + GameResources.animSprites[spriteIndex].getFrameHeight();
      GameResources.layoutList(panelHeight);
      GameResources.prepareListScrolling();
      this.menu.add(new MenuItem(sCommand, GameResources.pageIndex, iCommandPosY, iCommandWidth, Text.getHeight()));
      Game.open(this);
      TraceLog.exit(100, "ScreenGame", "prepareFinishChallengeWin()");
   }

   /**
    * Starts the count-up from the run total. `scoreStep` is a tenth of the round. Example: round
    * 250 and total 1000 give step 25; ticks show 1025 up to 1225, and the tenth tick sets 1250.
    */
   private static void prepareScoreCounting() {
      displayedScore = totalScore;
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("prepareScoreCounting iTotalScore:").append(totalScore).toString());
      blinkCount = 0;
      scoreStep = roundScore / 10;
      scoreCountingDone = false;
      scoreCounted = false;
      blinkStarted = false;
      showValue = false;
   }

   /**
    * Places the badge at the right edge, pushed right by its full width, then moves it left in 8.8
    * fixed point. Example: width 60 gives 15360 and step 25, about 614 ms at 25 units per ms.
    */
   private void prepareRecordBadge() {
      this.badgeY = bestY - TextFont.getHeight();
      this.badgeX = GameResources.screenWidth - GameResources.perfectImage.getWidth();
      this.badgeOffsetFixed = GameResources.perfectImage.getWidth();
      this.badgeOffset = this.badgeOffsetFixed;
      // 8.8 fixed point offset for the slide animation
      this.badgeOffsetFixed <<= 8;
      // Step per ms of frame time; `update` multiplies it by the delta.
      this.badgeStep = this.badgeOffsetFixed / 600;
      this.badgeMovingIn = true;
      this.badgeStopped = false;
   }

   /**
    * Screen shown after a challenge is lost: one life is taken and its icon falls, then either the
    * final results (no lives left) or a loss reason with a sprite and a hint.
    */
   private void prepareFinishChallengeLose() {
      TraceLog.enter(100, "ScreenGame", "prepareFinishChallengeLose()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      String sCommand = new StringBuffer().append(Text.get(17)).append(" ").append(Integer.toString(GameResources.challengeNumber)).toString();
      int iCommandPosY = (GameResources.boardHeight >> 1) + sk.minotra.pizza.GameScreen.textOffsetY;
      int iCommandWidth = Text.getWidth(sCommand);
      showDownText = false;
      // Decremented before `startFallingObject`, so the icon starts at the slot of the life just
      // lost.
      GameResources.livesLeft--;
      startFallingObject();
      // No lives left: this screen becomes the end-of-run score screen.
      if(GameResources.livesLeft <= 0) {
         if(bestScore < totalScore + roundScore) {
            TraceLog.info(100, "ScreenGame", new StringBuffer().append("iTotalScore:").append(totalScore).toString());
            this.prepareRecordBadge();
         }

         this.prepareScoreTexts();
      } else {
         // Zero time left means the clock ran out (text 41); otherwise the game logic's effect
         // ended the challenge (text 33).
         if(GameResources.timeLeftMillis == 0L) {
            loseText = Text.get(41);
         } else {
            loseText = Text.get(33);
         }

         loseTimeText = Text.get(38);
         int loseTimeWidth = TextFont.getWidth(loseTimeText);
         // The hint is too wide, so it is wrapped and only the first two wrapped lines are kept,
         // drawn under the sprite with the second 3 pixels closer.
         if(loseTimeWidth > GameResources.screenWidth) {
            showDownText = true;
            GameResources.wrapTextLines(loseTimeText);
            loseTimeText = (String)GameResources.textLines.elementAt(0);
            downText1 = (String)GameResources.textLines.elementAt(1);
            TraceLog.info(100, "ScreenGame", new StringBuffer().append("sLoseTextTime:").append(loseTimeText).toString());
            TraceLog.info(100, "ScreenGame", new StringBuffer().append("sDownText1:").append(downText1).toString());
            downTextX = GameResources.screenWidth - TextFont.getWidth(loseTimeText) >> 1;
            downText1X = GameResources.screenWidth - TextFont.getWidth(downText1) >> 1;
            downText1Y = (downTextY = spriteY + GameResources.animSprites[spriteIndex].getFrameHeight()) + TextFont.getHeight() - 3;
         } else {
            // Without wrapping, `downTextY` keeps the value set before the challenge, below the
            // sprite.
            downTextX = GameResources.screenWidth - TextFont.getWidth(loseTimeText) >> 1;
         }

         upTextX = GameResources.screenWidth - TextFont.getWidth(loseText) >> 1;
         upTextY = spriteY - TextFont.getHeight();
      }

      int panelHeight = TextFont.getHeight() + GameResources.animSprites[spriteIndex].getFrameHeight();
      GameResources.layoutList(panelHeight);
      GameResources.prepareListScrolling();
      this.menu.add(new MenuItem(sCommand, GameResources.pageIndex, iCommandPosY, iCommandWidth, Text.getHeight()));
      Game.open(this);
      TraceLog.exit(100, "ScreenGame", "prepareFinishChallengeLose()");
   }

   /**
    * Cup award screen: texts for the current `difficulty`, the cup centred with text above and
    * below, and a particle burst from the screen centre.
    */
   private void prepareFinishCup() {
      TraceLog.enter(100, "ScreenGame", "preparFinishCup()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      String sCommand = Text.get(9);
      int iCommandPosY = (GameResources.boardHeight >> 1) + sk.minotra.pizza.GameScreen.textOffsetY;
      int iCommandWidth = Text.getWidth(sCommand);
      // Any other `difficulty` leaves the previous texts in place.
      if(difficulty == 2) {
         challengeTextTop = Text.get(47);
         challengeTextBottom = Text.get(48);
      } else if(difficulty == 1) {
         challengeTextTop = Text.get(49);
         challengeTextBottom = Text.get(50);
      } else if(difficulty == 0) {
         challengeTextTop = Text.get(51);
         challengeTextBottom = Text.get(52);
      }

      spriteY = GameResources.screenHeight - GameResources.cupsHeight >> 1;
      spriteX = GameResources.screenWidth - GameResources.cupsWidth >> 1;
      upTextX = GameResources.screenWidth - TextFont.getWidth(challengeTextTop) >> 1;
      upTextY = spriteY - TextFont.getHeight();
      showDownText = false;
      int bottomTextWidth = TextFont.getWidth(challengeTextBottom);
      // Same two-line wrap as the loss hint: the first wrapped line replaces the bottom text and
      // the second goes one line below.
      if(bottomTextWidth > GameResources.screenWidth) {
         showDownText = true;
         GameResources.wrapTextLines(challengeTextBottom);
         challengeTextBottom = (String)GameResources.textLines.elementAt(0);
         downText1 = (String)GameResources.textLines.elementAt(1);
         downTextX = GameResources.screenWidth - TextFont.getWidth(challengeTextBottom) >> 1;
         downText1X = GameResources.screenWidth - TextFont.getWidth(downText1) >> 1;
         downTextY = spriteY + GameResources.cupsHeight;
         downText1Y = spriteY + GameResources.cupsHeight + TextFont.getHeight();
      } else {
         downTextX = GameResources.screenWidth - TextFont.getWidth(challengeTextBottom) >> 1;
         downTextY = spriteY + GameResources.cupsHeight;
      }

      int panelHeight = GameResources.cupsHeight + (TextFont.getHeight() << 1);
      GameResources.layoutList(panelHeight);
      GameResources.prepareListScrolling();
      // This item gets an explicit centred x instead of `GameResources.pageIndex`.
      int iCommandPosX = GameResources.boardX + (GameResources.boardWidth - Text.getWidth(sCommand) >> 1);
      this.menu.add(new MenuItem(sCommand, iCommandPosX, iCommandPosY, iCommandWidth, Text.getHeight()));
      // Clears old particles before the burst so the cup starts with a fresh set.
      Particles.reset();
      createParticles(GameResources.screenWidth >> 1, GameResources.screenHeight >> 1);
      Game.open(this);
      TraceLog.exit(100, "ScreenGame", "preparFinishCup()");
   }

   /**
    * One-item question screen: a board centred horizontally and vertically in the space above the
    * left button. Mode 11 shows text 10 and mode 9 shows text 11 with a question mark.
    */
   private void prepareMenuQuestionItem() {
      TraceLog.enter(100, "ScreenGame", "prepareMenuQuestionItem()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      int iItemWidth = GameResources.boardImage.getWidth();
      int iItemHeightSprite = GameResources.boardImage.getHeight();
      int iItemPosX = GameResources.screenWidth - iItemWidth >> 1;
      int iItemPosY = GameResources.leftButtonY - iItemHeightSprite >> 1;
      String sMainMenuText = "";
      // Any other mode leaves the text empty.
      if(mode == 11) {
         sMainMenuText = Text.get(10);
      } else if(mode == 9) {
         sMainMenuText = new StringBuffer().append(Text.get(11)).append("?").toString();
      }

      questionX = GameResources.screenWidth - Text.getWidth(sMainMenuText) >> 1;
      this.menu.add(new MenuItem(sMainMenuText, iItemPosX, iItemPosY, iItemWidth, iItemHeightSprite));
      Game.open(this);
      TraceLog.exit(100, "ScreenGame", "prepareMenuQuestionItem()");
   }

   /**
    * Required by `TickListener`; this screen does nothing while idle.
    */
   public final void onIdle() {
   }

   /**
    * Applies the staged `nextMode` and prepares that screen; reached after `Game.close(this)` from
    * input or menu commands.
    */
   public final void advance() {
      TraceLog.enter(100, "ScreenGame", "onMenuClosed()");
      mode = this.nextMode;
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("change mode to:").append(mode).toString());
      switch(mode) {
      case 2:
         // The first wall-clock delta after resuming is measured from here, not from before the
         // pause.
         if(startCountdown > 0L) {
            this.lastMillis = System.currentTimeMillis();
         }

         // Resuming after pause or help keeps the game as it was; any other entry drops the
         // snapshot and restarts if a restart is pending.
         if(this.pausedByMode) {
            this.pausedByMode = false;
         } else {
            helpImage = null;
            if(resumePending) {
               this.resetRoundState();
               gameLogic.restartGame();
            }

            resumePending = false;
         }
         break;
      case 3:
         this.preparePauseMenuItems();
         break;
      case 4:
         this.prepareInstructions();
         break;
      case 9:
         this.prepareMenuQuestionItem();
         break;
      case 11:
         this.prepareMenuQuestionItem();
         break;
      case 15:
         helpImage = null;
         if(resumePending) {
            this.resetRoundState();
            gameLogic.restartGame();
            resumePending = false;
         } else {
            this.setupGame();
         }
         break;
      // Mode 16 is only a relay to 13.
      case 16:
         mode = 13;
         break;
      case 17:
         // Applies the cup step staged when leaving the cup screen, before returning to the menu.
         if(difficultyDown) {
            if(difficulty > 0) {
               --difficulty;
            } else {
               Dialog.allCupsWon = true;
            }

            difficultyDown = false;
         }

         this.resetToMenu();
         break;
      case 18:
         this.prepareBeforeChallengePlay();
         break;
      case 19:
         // Challenge play: the status bar is rebuilt on every entry, and the game variables and
         // timer are set only when this is not a resume.
         GameResources.prepareStatusBar();
         if(startCountdown > 0L) {
            this.lastMillis = System.currentTimeMillis();
         }

         if(this.pausedByMode) {
            this.pausedByMode = false;
         } else {
            gameLogic.setDefaultVariables();
            GameResources.startTimer();
         }
         break;
      case 20:
         this.prepareFinishChallengeWin();
         break;
      case 21:
         this.prepareFinishChallengeLose();
         break;
      case 25:
         this.prepareFinishCup();
         break;
      default:
         break;
      }

      TraceLog.exit(100, "ScreenGame", "onMenuClosed()");
   }

   /**
    * Instructions screen: a title item, the two instruction texts joined by a blank line and
    * wrapped to the screen width minus half a button, and arrow buttons at the top and bottom of
    * the list.
    */
   private void prepareInstructions() {
      TraceLog.enter(100, "ScreenGame", "prepareInstructions()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      String sTitle1 = Text.get(3);
      int iTitle1PosY = (GameResources.boardHeight >> 1) + sk.minotra.pizza.GameScreen.textOffsetY;
      int iTitle1Width = Text.getWidth(sTitle1);
      // List height left between the title board and the left button, minus four skin rows and one
      // button height.
      int iScrollHeight = GameResources.leftButtonY - (iTitle1PosY - sk.minotra.pizza.GameScreen.textOffsetY + GameResources.boardHeight) - (GameResources.skinHeight << 2) - GameResources.buttonImage.getHeight();
      int iTextWidth = GameResources.screenWidth - (GameResources.buttonImage.getWidth() >> 1);
      GameResources.layoutList(iScrollHeight);
      GameResources.prepareListScrolling();
      GameResources.resetListCursor();
      this.menu.add(new MenuItem(sTitle1, GameResources.pageIndex, iTitle1PosY, iTitle1Width, Text.getHeight()));
      String sInstructionsText = new StringBuffer().append(TextFont.getText(1)).append("\n\n").append(TextFont.getText(2)).toString();
      GameResources.wrapTextLines(sInstructionsText, iTextWidth);
      // Three extra line heights are added as slack. Example: font 12 plus spacing 2 gives
      // `lineStep` 14, and 20 lines give 14 × 23 = 322.
      textHeightTotal = helpTextHeight = (lineStep = TextFont.getHeight() + TextStyle.lineSpacing) * (GameResources.textLines.size() + 3);
      visibleHeight = GameResources.skinHeight * GameResources.listRows;
      arrowUpY = GameResources.listTop - (GameResources.buttonImage.getHeight() >> 1);
      arrowDownY = GameResources.listTop + visibleHeight - (GameResources.buttonImage.getHeight() >> 3);
      arrowDownX = arrowUpX = GameResources.screenWidth - GameResources.buttonImage.getWidth() >> 1;
      arrowOffsetX = GameResources.buttonImage.getWidth() - GameResources.iconsSprite.getFrameWidth() >> 1;
      arrowOffsetY = GameResources.buttonImage.getHeight() - GameResources.iconsSprite.getFrameHeight() >> 1;
      Game.open(this);
      TraceLog.exit(100, "ScreenGame", "prepareInstructions()");
   }

   /**
    * Same job as `advance` for transitions started inside `update`; here mode 2 with no pending
    * restart runs the full `setupGame`, and game over plays its sound.
    */
   private void prepareModeFromPending() {
      switch(mode = this.nextMode) {
      case 2:
         helpImage = null;
         if(resumePending) {
            this.resetRoundState();
            gameLogic.restartGame();
            resumePending = false;
            return;
         }

         this.setupGame();
         return;
      case 7:
         TraceLog.info(100, "Game", "Game over");
         this.prepareGameOver();
         // Returns after starting the sound; without sound it falls through to the end.
         if(Dialog.soundOn) {
            MyApplication.soundPlayer.play(Sounds.gameOver, 1);
            return;
         }
         break;
      case 11:
         this.prepareMenuQuestionItem();
         return;
      case 12:
         this.prepareCongratulation();
         return;
      case 13:
         this.setupGame();
         return;
      case 14:
         this.prepareCloseScreen();
         return;
      case 15:
         helpImage = null;
         if(resumePending) {
            this.resetRoundState();
            gameLogic.restartGame();
            resumePending = false;
            return;
         }

         this.setupGame();
         return;
      case 16:
         mode = 13;
         return;
      case 20:
         this.prepareFinishChallengeWin();
         return;
      case 21:
         this.prepareFinishChallengeLose();
         return;
      case 22:
         this.prepareFinishChallengeFinal();
         return;
      case 24:
         this.prepareFinishChallengeFinalWin();
         return;
      case 25:
         this.prepareFinishCup();
         return;
      case 26:
         this.prepareHelp();
         break;
      default:
         break;
      }

   }

   /**
    * Arcade game-over screen: score texts from `prepareFinishGameArcade`, a title item, and a list
    * panel one line plus a sprite tall.
    */
   private void prepareGameOver() {
      TraceLog.enter(100, "ScreenGame", "prepareGameOver()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      String sTitle = Text.get(8);
      this.prepareFinishGameArcade();
      this.menu.add(new MenuItem(sTitle, GameResources.screenWidth - Text.getWidth(sTitle) >> 1, (GameResources.boardHeight >> 1) + sk.minotra.pizza.GameScreen.textOffsetY, GameResources.boardImage.getWidth(), GameResources.boardImage.getHeight()));
      Game.open(this);
      int panelHeight;
      // Challenge layout measures the challenge sprite; arcade measures sprite 10.
      if(GameResources.layoutMode == 1) {
         panelHeight = TextFont.getHeight() + GameResources.animSprites[spriteIndex].getFrameHeight();
      } else {
         panelHeight = TextFont.getHeight() + GameResources.animSprites[10].getFrameHeight();
      }

      GameResources.layoutList(panelHeight);
      GameResources.prepareListScrolling();
      TraceLog.exit(100, "ScreenGame", "prepareGameOver()");
   }

   /**
    * Arcade results read `GameScreen.missCounter` and `Dialog.bestArcadeScore`, not the challenge
    * totals.
    */
   private void prepareFinishGameArcade() {
      TraceLog.enter(100, "ScreenGame", "prepareFinishGameArcade");
      prepareScoreCounting();
      if(bestScore < totalScore + roundScore) {
         TraceLog.info(100, "ScreenGame", new StringBuffer().append("iTotalScore:").append(totalScore).toString());
         this.prepareRecordBadge();
      }

      loseText = Text.get(8);
      topLabel = Text.get(18);
      bottomLabel = Text.get(36);
      upTextX = GameResources.screenWidth - TextFont.getWidth(loseText) >> 1;
      upTextY = (GameResources.screenHeight >> 1) - (TextFont.getHeight() << 1);
      textX = GameResources.screenWidth - TextFont.getWidth(topLabel) >> 1;
      textY = upTextY + TextFont.getHeight();
      scoreX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(GameScreen.missCounter)) >> 1;
      scoreY = textY + TextFont.getHeight();
      titleX = GameResources.screenWidth - TextFont.getWidth(bottomLabel) >> 1;
      titleY = (GameResources.screenHeight >> 1) + TextFont.getHeight();
      bestX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(Dialog.bestArcadeScore)) >> 1;
      bestY = titleY + TextFont.getHeight();
      TraceLog.exit(100, "ScreenGame", "prepareFinishGameArcade");
   }

   /**
    * A congratulation screen with no items; mode 12 paints and handles it.
    */
   private void prepareCongratulation() {
      TraceLog.enter(100, "ScreenGame", "prepareCongratulation()");
      this.menu.clear();
      Game.open(this);
      TraceLog.exit(100, "ScreenGame", "prepareCongratulation()");
   }

   /**
    * Example: screen height 320 gives progress 81920 and rate 81920 / 300 = 273, so mode 14 lowers
    * it by 273 times the delta of every tick that ends a 99 ms wait.
    */
   private void prepareCloseScreen() {
      TraceLog.enter(100, "ScreenGame", "prepareCloseScreen()");
      int iClosingStep = GameResources.screenHeight;
      iClosingStep <<= 8;
      closeProgress = iClosingStep;
      closeRate = iClosingStep / closeSteps;
      TraceLog.exit(100, "ScreenGame", "prepareCloseScreen()");
   }

   /**
    * Results after the final pizza challenge ends on time: score texts from `prepareScoreTexts`
    * and the badge if the count-up will pass the record.
    */
   private void prepareFinishChallengeFinal() {
      TraceLog.enter(100, "ScreenGame", "prepareFinishChallengeFinal()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      String sTitle = Text.get(35);
      int iTitlePosY = (GameResources.boardHeight >> 1) + sk.minotra.pizza.GameScreen.textOffsetY;
      int iTitleWidth = Text.getWidth(sTitle);
      int iTitlePosX = GameResources.screenWidth - iTitleWidth >> 1;
      this.prepareScoreTexts();
      // The panel leaves room for one text line and the whole pizza, which is two `pizzaHeight`
      // tall.
      int panelHeight = TextFont.getHeight() + (GameResources.pizzaHeight << 1);
      GameResources.layoutList(panelHeight);
      GameResources.prepareListScrolling();
      this.menu.add(new MenuItem(sTitle, iTitlePosX, iTitlePosY, iTitleWidth, Text.getHeight()));
      Game.open(this);
      if(displayedScore + roundScore > bestScore) {
         this.challengeEnded = true;
         this.prepareRecordBadge();
      }

      TraceLog.exit(100, "ScreenGame", "prepareFinishChallengeFinal()");
   }

   /**
    * Results after the final pizza is finished in time: a congratulation line near the top, score
    * and best around the centre, and the badge slide always started.
    */
   private void prepareFinishChallengeFinalWin() {
      TraceLog.enter(100, "ScreenGame", "prepareFinishChallengeFinalWin()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      Particles.reset();
      prepareScoreCounting();
      String sTitle = Text.get(35);
      int iTitlePosY = (GameResources.boardHeight >> 1) + sk.minotra.pizza.GameScreen.textOffsetY;
      int iTitleWidth = Text.getWidth(sTitle);
      int iTitlePosX = GameResources.screenWidth - iTitleWidth >> 1;
      congratsText = "CONGRATULATION";
      upTextX = GameResources.screenWidth - TextFont.getWidth(congratsText) >> 1;
      upTextY = TextFont.getHeight() << 1;
      topLabel = Text.get(18);
      textX = GameResources.screenWidth - TextFont.getWidth(topLabel) >> 1;
      textY = (GameResources.screenHeight >> 1) - (TextFont.getHeight() << 1);
      scoreX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(displayedScore + roundScore)) >> 1;
      scoreY = textY + TextFont.getHeight();
      bottomLabel = Text.get(36);
      titleX = GameResources.screenWidth - TextFont.getWidth(bottomLabel) >> 1;
      titleY = GameResources.screenHeight >> 1;
      bestX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(bestScore)) >> 1;
      bestY = titleY + TextFont.getHeight();
      int panelHeight = TextFont.getHeight() + (GameResources.pizzaHeight << 1);
      GameResources.layoutList(panelHeight);
      GameResources.prepareListScrolling();
      this.menu.add(new MenuItem(sTitle, iTitlePosX, iTitlePosY, iTitleWidth, Text.getHeight()));
      Game.open(this);
      this.prepareRecordBadge();
      TraceLog.exit(100, "ScreenGame", "prepareFinishChallengeFinalWin()");
   }

   /**
    * Help screen: paints the current game once into a screen-sized bitmap, dims it, and wraps the
    * help text for the current layout to half the screen width, drawn from `helpTextY`.
    */
   private void prepareHelp() {
      TraceLog.enter(100, "ScreenGame", "prepareHelp01");
      this.menu.clear();
      // the current game frame is captured once as the help background
      Canvas helpCanvas = (helpImage = new Bitmap(GameResources.screenWidth, GameResources.screenHeight)).getGraphics();
      // Raised only while painting into the snapshot.
      capturingHelp = true;
      if(GameResources.layoutMode == 0) {
         this.paintArcadeGame(helpCanvas);
      } else {
         this.paintChallengeGame(helpCanvas);
      }

      GameResources.drawDarkBackground(helpCanvas);
      capturingHelp = false;
      System.gc();
      GameResources.prepareGameButtons();
      String sHelpText;
      if(GameResources.layoutMode == 0) {
         sHelpText = TextFont.getText(6);
      } else {
         sHelpText = TextFont.getText(7);
      }

      Dialog.load();
      GameResources.wrapTextLines(sHelpText, GameResources.screenWidth >> 1);
      lineStep = TextFont.getHeight() + TextStyle.lineSpacing;
      // Height of the wrapped help text; `computeListOffset` turns it into the y of the first
      // line.
      int panelHeight = (TextFont.getHeight() + TextStyle.lineSpacing) * GameResources.textLines.size();
      GameResources.layoutList(panelHeight);
      GameResources.prepareListScrolling();
      this.helpTextY = GameResources.computeListOffset(panelHeight);
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("iPosYHelpText:").append(this.helpTextY).toString());
      Game.open(this);
      TraceLog.exit(100, "ScreenGame", "prepareHelp01");
   }

   /**
    * Draws one menu item in the style of the current mode; during a menu transition the item is
    * shifted to the eased position of its y.
    */
   public final void paintItem(Canvas g, MenuItem menuItem, boolean isHighlighted) {
      menuItem.offsetY = 0;
      if(GameResources.enabled && Game.state != 0) {
         menuItem.offsetY = -menuItem.getY() + Easing.ease(Game.time, Game.duration, menuItem.getY());
      }

      int transitionProgress = 0;
      if(isHighlighted) {
         if(this.arrowBlinkState) {
            // `transitionProgress` ping-pongs between 0 and `arrowBlinkMax` over 10 `animTime`
            // units. At each end the direction flips and `menu.bounce` restarts.
            transitionProgress = this.arrowBlinkMax - Easing.ease(this.menu.bounce, 10, this.arrowBlinkMax);
         } else {
            transitionProgress = Easing.ease(this.menu.bounce, 10, this.arrowBlinkMax);
         }

         if(transitionProgress == this.arrowBlinkMax && !this.arrowBlinkState) {
            this.arrowBlinkState = true;
            this.menu.bounce = 0;
         } else if(transitionProgress == 0 && this.arrowBlinkState) {
            this.arrowBlinkState = false;
            this.menu.bounce = 0;
         }
      }

      // With `hideArrows` set the icon stays still.
      if(GameResources.hideArrows) {
         transitionProgress = 0;
      }

      int iTextHeight = Text.getHeight();
      // Centres the text inside the item height. Example: item 40 and text 12 give offset 14.
      int iTextOffsetY = menuItem.height - iTextHeight >> 1;
      // Mode 15 is the arcade score board: board, two icons and the score text at `scoreTextX`.
      if(mode == 15) {
         GameResources.boardImage.draw(g, GameResources.boardX, menuItem.getY() - sk.minotra.pizza.GameScreen.textOffsetY);
         GameResources.drawSprite(g, GameResources.gameIconsSprite, 2, GameResources.rightLabelX, menuItem.getY());
         GameResources.drawSprite(g, GameResources.gameIconsSprite, 1, GameResources.leftLabelX, menuItem.getY());
         Text.draw(g, GameResources.scoreTextX, menuItem.getY(), menuItem.text);
      } else if(mode == 25) {
         GameResources.boardImage.draw(g, GameResources.boardX, menuItem.getY() - sk.minotra.pizza.GameScreen.textOffsetY);
         Text.draw(g, 0 + menuItem.left, menuItem.getY(), menuItem.text);
      } else if(mode == 18) {
         GameResources.boardImage.draw(g, GameResources.boardX, menuItem.getY() - sk.minotra.pizza.GameScreen.textOffsetY);
         Text.draw(g, 0 + menuItem.left, menuItem.getY(), menuItem.text);
         if(!this.finalChallenge) {
            GameResources.drawSprite(g, GameResources.menuIconsSprite, 4, GameResources.cursorX, menuItem.getY() + GameResources.cursorY);
         }
      } else if(mode == 21) {
         GameResources.boardImage.draw(g, GameResources.boardX, menuItem.getY() - sk.minotra.pizza.GameScreen.textOffsetY);
         Text.draw(g, 0 + menuItem.left, menuItem.getY(), menuItem.text);
         GameResources.drawSprite(g, GameResources.menuIconsSprite, 4, GameResources.cursorX, menuItem.getY() + GameResources.cursorY);
      } else if(mode == 20) {
         GameResources.boardImage.draw(g, GameResources.boardX, menuItem.getY() - sk.minotra.pizza.GameScreen.textOffsetY);
         Text.draw(g, 0 + menuItem.left, menuItem.getY(), menuItem.text);
         GameResources.drawSprite(g, GameResources.menuIconsSprite, 4, GameResources.cursorX, menuItem.getY() + GameResources.cursorY);
      } else if(mode != 22 && mode != 24) {
         if(mode == 11) {
            GameResources.boardImage.draw(g, 0 + menuItem.left, menuItem.getY());
            Text.draw(g, questionX, menuItem.getY() + iTextOffsetY, menuItem.text);
         } else if(mode == 9) {
            GameResources.boardImage.draw(g, 0 + menuItem.left, menuItem.getY());
            Text.draw(g, questionX, menuItem.getY() + iTextOffsetY, menuItem.text);
         } else if(mode == 7) {
            GameResources.boardImage.draw(g, GameResources.boardX, menuItem.getY() - sk.minotra.pizza.GameScreen.textOffsetY);
            Text.draw(g, 0 + menuItem.left, menuItem.getY(), menuItem.text);
         } else if(mode == 12) {
            Text.draw(g, questionX, menuItem.getY() + iTextOffsetY, menuItem.text);
         } else {
            GameResources.boardImage.draw(g, sk.minotra.pizza.GameScreen.textOffsetX, menuItem.getY() - sk.minotra.pizza.GameScreen.textOffsetY);
            Text.draw(g, 0 + menuItem.left, menuItem.getY(), menuItem.text);
            if(mode == 4) {
               GameResources.drawSprite(g, GameResources.menuIconsSprite, 2, GameResources.cursorX, menuItem.getY() + GameResources.cursorY);
            } else {
               switch(menuItem.index) {
               case 0:
                  GameResources.drawSprite(g, GameResources.menuIconsSprite, 6, GameResources.cursorX + transitionProgress, menuItem.getY() + GameResources.cursorY);
                  break;
               case 1:
                  GameResources.drawSprite(g, GameResources.menuIconsSprite, 2, GameResources.cursorX + transitionProgress, menuItem.getY() + GameResources.cursorY);
                  break;
               case 2:
                  if(!Dialog.soundOn) {
                     GameResources.drawSprite(g, GameResources.menuIconsSprite, 1, GameResources.cursorX + transitionProgress, menuItem.getY() + GameResources.cursorY);
                  } else {
                     GameResources.drawSprite(g, GameResources.menuIconsSprite, 1, GameResources.cursorX + transitionProgress, menuItem.getY() + GameResources.cursorY);
                  }
                  break;
               case 3:
                  GameResources.drawSprite(g, GameResources.menuIconsSprite, 5, GameResources.cursorX + transitionProgress, menuItem.getY() + GameResources.cursorY);
                  break;
               default:
                  break;
               }
            }
         }
      } else {
         GameResources.boardImage.draw(g, GameResources.boardX, menuItem.getY() - sk.minotra.pizza.GameScreen.textOffsetY);
         Text.draw(g, 0 + menuItem.left, menuItem.getY(), menuItem.text);
      }

   }

   /**
    * The arcade board opened in mode 1 moves straight into play; other modes only flush.
    */
   public final void onMenuOpened() {
      if(mode == 15) {
         mode = 2;
         this.setupGame();
      }

      ((GameHost)this.application).flush();
   }

   /**
    * Clears the restart request, the elapsed time and the challenge type.
    */
   private void resetRoundState() {
      resumePending = false;
      GameResources.elapsedMillis = 0L;
      challengeType = -1;
   }

   /**
    * Loads the default variables, clears the round, saves settings, then restarts the game; the
    * defaults are in place before the restart.
    */
   private void setupGame() {
      TraceLog.enter(100, "ScreenGame", "setupGame()");
      gameLogic.setDefaultVariables();
      this.resetRoundState();
      System.gc();
      Dialog.save();
      gameLogic.restartGame();
      TraceLog.exit(100, "ScreenGame", "setupGame()");
   }

   /**
    * Per-tick work for the current mode, followed by the menu's own update when a transition runs
    * or the menu has finished.
    */
   public final void update(long globalTimeDelta) {
      switch(mode) {
      // Loads resources and settings, starts music, resets lives to 3, then opens the arcade score
      // board (mode 15) or the first challenge intro (mode 18).
      case 1:
         TraceLog.enter(100, "ScreenGame", "updateModeLoadingRes()");
         MyApplication.loading = true;
         GameHost.getInstance().flush();
         this.menu = Menu.create();
         this.menu.addListener((CommandListener) this);
         this.menu.addListener((CommandListener) this);
         GameResources.loadCommonGameResources();
         GameResources.loadGameUiResources();
         GameResources.loadTexts();
         Dialog.load();
         if(Dialog.soundOn) {
            MyApplication.soundPlayer.stopAll();
            MyApplication.soundPlayer.play(Sounds.music, -1);
         }

         MyApplication.loading = false;
         GameResources.livesLeft = 3;
         this.pausedByMode = false;
         difficultyDown = false;
         gameLogic.resetGame();
         // Arcade: a single "0" item serves as the score board, and the record comes from
         // `Dialog.bestArcadeScore`.
         if(GameResources.layoutMode == 0) {
            this.menu.clear();
            String sScore = "0";
            int iScoreWidth = Text.getWidth("0");
            this.menu.add(new MenuItem(sScore, GameResources.pageIndex, GameResources.statusY + sk.minotra.pizza.GameScreen.textOffsetY, iScoreWidth, Text.getHeight()));
            Game.open(this);
            bestScore = Dialog.bestArcadeScore;
            mode = 15;
            this.setupGame();
         } else {
            // Challenge run: counters and scores start from zero, and the record comes from
            // `Dialog.bestChallengeScore`.
            GameResources.challengeNumber = 0;
            roundScore = 0;
            totalScore = 0;
            this.challengeEnded = false;
            startCountdown = -1L;
            this.bonusIconShown = false;
            TraceLog.info(100, "ScreenGame", new StringBuffer().append("iTotalScore:").append(totalScore).toString());
            bestScore = Dialog.bestChallengeScore;
            TraceLog.info(100, "ScreenGame", new StringBuffer().append("iBestScore:").append(bestScore).toString());
            this.prepareBeforeChallengePlay();
            mode = 18;
         }

         TraceLog.exit(100, "ScreenGame", "updateModeLoadingRes()");
         break;
      case 2:
         // While counting down, the wall-clock delta replaces the engine delta.
         if(startCountdown > 0L) {
            this.nowMillis = System.currentTimeMillis();
            globalTimeDelta = this.nowMillis - this.lastMillis;
            this.lastMillis = this.nowMillis;
         }

         // Order matters: help first, then game over when an effect is active, then the countdown,
         // and only then the game logic.
         if(helpRequested) {
            TraceLog.info(100, "ScreenGame", new StringBuffer().append("bHelp01:").append(helpRequested).toString());
            helpRequested = false;
            Dialog.showHelp = false;
            this.nextMode = 26;
            this.prepareModeFromPending();
         } else if(GameScreen.effectActive) {
            this.nextMode = 7;
            this.prepareModeFromPending();
         } else if((startCountdown -= globalTimeDelta) > 0L) {
            this.updateRemainingSeconds(startCountdown);
         } else {
            gameLogic.update(globalTimeDelta);
         }
         break;
      case 3:
      case 9:
      case 11:
         GameResources.updateScrolling();
         break;
      // Instructions: the list scrolls, then either the drag scroll coasts or held keys move the
      // text.
      case 4:
         GameResources.updateScrolling();
         ++this.tickCount;
         this.tickAccum += 8 * this.tickCount;
         if(GameResources.hideArrows) {
            // kinetic scrolling after a drag
            if(-GameResources.boardImage.getHeight() - textHeightTotal <= 0 || !GameResources.hideArrows) {
               // The drag scroll slows by `scrollAccel` each tick and stops at the ends. Example:
               // 9 px gives 9, 7, 5, 3, 1, so 25 px in total.
               if(scrollVelocity > 0) {
                  scrollPos += scrollVelocity;
                  if((scrollVelocity -= scrollAccel) < 0) {
                     scrollVelocity = 0;
                  }

                  if(scrollPos > 0) {
                     scrollPos = 0;
                     scrollVelocity = 0;
                  }
               } else if(scrollVelocity < 0) {
                  scrollPos += scrollVelocity;
                  if((scrollVelocity += scrollAccel) > 0) {
                     scrollVelocity = 0;
                  }

                  if(scrollPos < -(textHeightTotal - visibleHeight)) {
                     scrollPos = -(textHeightTotal - visibleHeight);
                     scrollVelocity = 0;
                  }
               }
            }
         } else {
            Keys keys = GameHost.getInstance().input().keys();
            // Without `hideArrows`, the keys in the first group scroll up and the keys in the
            // second group scroll down, half a font height per tick, held between 0 and
            // `maxScroll`.
            if(!keys.isPressed(50) && !keys.isPressed(1) && !keys.isPressed(116) && !keys.isPressed(101)) {
               int maxScroll;
               // `maxScroll` allows four skin rows of slack. Example: 322 - 20 × (10 - 4) = 202.
               if((keys.isPressed(56) || keys.isPressed(6) || keys.isPressed(120) || keys.isPressed(98)) && (maxScroll = helpTextHeight - GameResources.skinHeight * (GameResources.listRows - 4)) > 0 && (scrollPosNormal += TextFont.getHeight() >> 1) > maxScroll) {
                  scrollPosNormal = maxScroll;
               }
            } else if((scrollPosNormal -= TextFont.getHeight() >> 1) < 0) {
               scrollPosNormal = 0;
            }
         }

         ((GameHost)this.application).flush();
         break;
      case 7:
         // While the effect counter is zero or more, only the effect runs; the results menu opens
         // when it reaches 0.
         if(GameScreen.effectCounter >= 0) {
            gameLogic.updateEffect();
            if(GameScreen.effectCounter == 0) {
               Game.open(this);
            }
            break;
         }

         if(Game.state == 0) {
            // Beating the stored arcade record starts the blink.
            if(GameScreen.missCounter > Dialog.bestArcadeScore) {
               TraceLog.info(100, "ScreenGame", new StringBuffer().append("bStartBlinking:").append(blinkStarted).toString());
               blinkStarted = true;
            }

            // One toggle every 500 ms of accumulated delta.
            if(blinkStarted && (blinkTimer += globalTimeDelta) > 500L) {
               ++blinkCount;
               blinkTimer = 0L;
               if(showValue) {
                  showValue = false;
               } else {
                  showValue = true;
               }
            }

            // After four toggles: one particle burst (the count jumps from 4 to 5 so it is not
            // repeated), the record label, and the new arcade best saved in `Dialog`.
            if(blinkCount > 3) {
               if(blinkCount == 4) {
                  ++blinkCount;
                  createParticles(GameResources.screenWidth >> 1, GameResources.screenHeight >> 1);
               }

               bottomLabel = Text.get(53);
               titleX = GameResources.screenWidth - TextFont.getWidth(bottomLabel) >> 1;
               TraceLog.info(100, "ScreenGame", new StringBuffer().append("updateScore iTotalScore:").append(totalScore).toString());
               Dialog.bestArcadeScore = GameScreen.missCounter;
               bestX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(bestScore)) >> 1;
            }

            Particles.update();
         }

         GameResources.updateHud();
         GameResources.updateBackground();
         break;
      case 12:
         // Every 300 ms the two offsets swap direction.
         if(System.currentTimeMillis() - flashTimer > 300L) {
            flashTimer = System.currentTimeMillis();
            if(flashToggle) {
               flashX += 2;
               flashY -= 2;
               flashToggle = false;
               break;
            }

            flashX -= 2;
            flashY += 2;
            flashToggle = true;
         }
         break;
      case 14:
         this.closeTimer += globalTimeDelta;
         // The progress drops once per 99 ms of accumulated time, by the rate times the last
         // frame's delta.
         if(this.closeTimer >= 99L) {
            this.closeTimer = 0L;
            int closeDelta = closeRate * (int)globalTimeDelta;
            closeProgress -= closeDelta;
         }

         ((GameHost)this.application).flush();
         break;
      case 18:
         // The intro runs for about a second; the menu opens when the timer passes 1000, and input
         // stays ignored until then.
         if(this.pizzaTimer < 1000L) {
            this.pizzaTimer += globalTimeDelta;
            if(this.pizzaTimer > 1000L) {
               Game.open(this);
            }
            break;
         }

         GameResources.updateScrolling();
         break;
      case 19:
         // Enter help (mode 26) when a help flag is still set for this layout; otherwise run the
         // challenge.
         if(!Dialog.showHelp && (!Dialog.showArcadeHelp || GameResources.layoutMode != 0) && (!Dialog.showChallengeHelp || GameResources.layoutMode != 1)) {
            // Wall-clock timing during the countdown and during the whole final pizza challenge.
            if(startCountdown > 0L || GameResources.layoutMode == 1 && challengeType == 8) {
               this.nowMillis = System.currentTimeMillis();
               globalTimeDelta = this.nowMillis - this.lastMillis;
               this.lastMillis = this.nowMillis;
            }

            if((startCountdown -= globalTimeDelta) > 0L) {
               // Example: 1500 ms left gives 1, drawn as multiplier frame 2.
               this.countdownSeconds = (int)startCountdown / 1000;
               break;
            }

            // The last two seconds show a countdown digit.
            if(GameResources.timeLeftMillis <= 2000L) {
               this.updateRemainingSeconds(GameResources.timeLeftMillis);
            }

            // An active effect ends the challenge as a loss.
            if(GameScreen.effectActive) {
               gameLogic.stopChallenge();
               this.nextMode = 21;
               this.prepareModeFromPending();
            }

            if(challengeType == 8) {
               // Five frames into a hit, the pizza starts a new leg from its current spot.
               if(GameScreen.hitFlag && pizzaSliceTick == 5) {
                  TraceLog.info(100, "ScreenGame", "change way of move");
                  pizzaPosX = topLeftX;
                  this.pizzaPosY = topLeftY;
                  this.setPizzaDestination();
               }

               // Difficulty 0 moves 8 px per tick along the longer axis; difficulties 1 and 2 move
               // 4 px.
               if(difficulty == 2) {
                  this.movePizzaTowards(pizzaDestinationX, this.pizzaDestinationY, 2);
               } else if(difficulty == 1) {
                  this.movePizzaTowards(pizzaDestinationX, this.pizzaDestinationY, 2);
               } else if(difficulty == 0) {
                  this.movePizzaTowards(pizzaDestinationX, this.pizzaDestinationY, 3);
               }

               // The four quadrants follow the pizza's top-left corner; the right ones sit one
               // `pizzaWidth` over and the bottom ones one `pizzaHeight` down.
               int pizzaX = pizzaPosX;
               int pizzaY = this.pizzaPosY;
               topLeftX = pizzaX;
               bottomLeftX = pizzaX;
               bottomRightX = topRightX = topLeftX + GameResources.pizzaWidth;
               topLeftY = pizzaY;
               topRightY = pizzaY;
               bottomRightY = bottomLeftY = topLeftY + GameResources.pizzaHeight;
               // Reaching the target on either axis ends the leg, because `movePizzaTowards` stops
               // when one axis matches.
               if(pizzaDestinationX == pizzaPosX || this.pizzaDestinationY == this.pizzaPosY) {
                  this.continuePizzaMovement();
               }

               gameLogic.updateSlicedPizza();
               if(difficulty != 1 && difficulty == 0 && this.pizzaMoveCounter == 1) {
                  this.pizzaMoveCounter = 0;
               }

               ++this.pizzaMoveCounter;
            } else if(GameResources.timeLeftMillis > 0L) {
               gameLogic.update(globalTimeDelta);
            }

            // Once per second: tick the challenge timer, flip `specialNext`, and restart the
            // count; a true `tickTimer()` marks time up.
            this.modeTimer = (int)((long)this.modeTimer + globalTimeDelta);
            if(this.modeTimer > 1000 && !this.timeUpFlag) {
               if(GameResources.tickTimer()) {
                  this.timeUpFlag = true;
               }

               if(GameScreen.specialNext) {
                  GameScreen.specialNext = false;
               } else {
                  GameScreen.specialNext = true;
               }

               this.modeTimer = 0;
            }

            // Final pizza won: go to the win results once the logic's delay has run out.
            if(challengeType == 8 && GameScreen.gameWon && gameLogic.delayTimer == 0) {
               this.nextMode = 24;
               this.prepareModeFromPending();
               break;
            }

            // After time up the one-second block no longer runs, so `modeTimer` climbs again and
            // this fires about a second later.
            if(GameResources.timeLeftMillis == 0L && this.timeUpFlag && this.modeTimer > 1000) {
               if(challengeType == 8) {
                  this.challengeEnded = true;
                  this.nextMode = 22;
                  this.prepareModeFromPending();
                  break;
               }

               if(GameScreen.gameWon) {
                  this.nextMode = 20;
                  this.prepareModeFromPending();
                  break;
               }

               // A timed-out loss skips the effect: counter 0 lets mode 21 finish it at once.
               GameScreen.effectCounter = 0;
               this.nextMode = 21;
               this.prepareModeFromPending();
            }
            break;
         }

         // A help flag is set: clear the generic one and show help before play.
         Dialog.showHelp = false;
         this.nextMode = 26;
         this.prepareModeFromPending();
         break;
      case 20:
      case 22:
      case 24:
         GameResources.updateScrolling();
         updateScore(globalTimeDelta);
         // The badge moves in to offset 0, then back out until it reaches a quarter of its width,
         // and stays there.
         if(!this.badgeStopped) {
            int badgeDelta = this.badgeStep * (int)globalTimeDelta;
            if(this.badgeMovingIn) {
               this.badgeOffsetFixed -= badgeDelta;
               if(this.badgeOffsetFixed <= 0) {
                  this.badgeMovingIn = false;
               }
            } else {
               this.badgeOffsetFixed += badgeDelta;
               if(this.badgeOffsetFixed >> 8 >= GameResources.perfectImage.getWidth() / 4) {
                  this.badgeStopped = true;
               }
            }

            this.badgeOffset = this.badgeOffsetFixed >> 8;
         }
         break;
      case 21:
         // Same effect handling as mode 7; afterwards the lost life falls and the score counts.
         if(GameScreen.effectCounter >= 0) {
            gameLogic.updateEffect();
            if(GameScreen.effectCounter == 0) {
               Game.open(this);
            }
            break;
         }

         updateFallingObject();
         updateScore(globalTimeDelta);
         GameResources.updateHud();
         GameResources.updateBackground();
         break;
      case 25:
         GameResources.updateScrolling();
         Particles.update();
         // A new burst starts whenever the first particle slot is no longer active.
         if(Particles.active[0] <= 0) {
            createParticles(GameResources.screenWidth >> 1, GameResources.screenHeight >> 1);
         }
         break;
      case 26:
         GameResources.updateScrolling();
         break;
      default:
         break;
      }

      if(Game.state != 0 || this.menu.isDone()) {
         Game.update();
         ((GameHost)this.application).flush();
      }

   }

   /**
    * Sets up the next challenge: numbers it, picks its type and goal, lays out the intro texts and
    * sprite, and picks the intro icon; challenge 7 becomes the final one.
    */
   private void prepareBeforeChallengePlay() {
      TraceLog.enter(100, "ScreenGame", "prepareBeforeChallengePlay()");
      this.menu.clear();
      GameResources.prepareGameButtons();
      TraceLog.info(100, "ScreenGame", "prepareBeforeChallengePlay()");
      startCountdown = 2000L;
      // A pending restart also drops the round score.
      if(resumePending) {
         roundScore = 0;
      }

      ++GameResources.challengeNumber;
      this.finalChallenge = false;
      if(GameResources.challengeNumber == 7) {
         this.finalChallenge = true;
      }

      String sCommand;
      if(this.finalChallenge) {
         sCommand = Text.get(35);
      } else {
         sCommand = new StringBuffer().append(Text.get(17)).append(" ").append(Integer.toString(GameResources.challengeNumber)).toString();
      }

      TraceLog.info(100, "ScreenGame", "prepareBeforeChallengePlay()");
      int iCommandPosY = (GameResources.boardHeight >> 1) + sk.minotra.pizza.GameScreen.textOffsetY;
      int iCommandWidth = Text.getWidth(sCommand);
      gameLogic.resetState();
      gameLogic.resetGame();
      this.pizzaTimer = 0L;
      GameResources.timeLeftMillis = 0L;
      this.generateChallengeType();
      // Regular challenges centre their sprite; the pizza is two quadrants wide and tall, so its
      // top-left is one quadrant above and left of centre.
      if(challengeType != 8) {
         spriteX = GameResources.screenWidth - GameResources.animSprites[spriteIndex].getFrameWidth() >> 1;
         spriteY = GameResources.screenHeight - GameResources.animSprites[spriteIndex].getFrameHeight() >> 1;
      } else {
         spriteX = (GameResources.screenWidth >> 1) - GameResources.pizzaWidth;
         spriteY = (GameResources.screenHeight >> 1) - GameResources.pizzaHeight;
      }

      upTextX = GameResources.screenWidth - TextFont.getWidth(challengeTextTop) >> 1;
      upTextY = spriteY - TextFont.getHeight();
      downTextX = GameResources.screenWidth - TextFont.getWidth(challengeTextBottom) >> 1;
      int panelHeight;
      // The pizza panel holds two text lines and the pizza; others hold three lines and the
      // sprite.
      if(challengeType == 8) {
         panelHeight = (TextFont.getHeight() << 1) + (GameResources.pizzaHeight << 1);
         downTextY = spriteY + (GameResources.pizzaHeight << 1);
      } else {
         panelHeight = TextFont.getHeight() * 3 + GameResources.animSprites[spriteIndex].getFrameHeight();
         downTextY = spriteY + GameResources.animSprites[spriteIndex].getFrameHeight();
      }

      GameResources.layoutList(panelHeight);
      GameResources.prepareListScrolling();
      if(this.finalChallenge) {
         int iCommandPosX = GameResources.screenWidth - iCommandWidth >> 1;
         this.menu.add(new MenuItem(sCommand, iCommandPosX, iCommandPosY, iCommandWidth, Text.getHeight()));
      } else {
         this.menu.add(new MenuItem(sCommand, GameResources.pageIndex, iCommandPosY, iCommandWidth, Text.getHeight()));
      }

      arrowUpY = GameResources.listTop - (GameResources.buttonImage.getHeight() >> 1);
      arrowUpX = GameResources.screenWidth - GameResources.buttonImage.getWidth() >> 1;
      arrowOffsetX = GameResources.buttonImage.getWidth() - GameResources.arcadeIconWidth >> 1;
      arrowOffsetY = GameResources.buttonImage.getHeight() - GameResources.arcadeIconHeight >> 1;
      // one challenge in six may show the bonus icon, but only once per run
      if(RandomUtil.nextIndex(6) % 6 == 0 && !this.bonusIconShown) {
         this.challengeIcon = 1;
         this.bonusIconShown = true;
      } else {
         switch(challengeType) {
         case 0:
            this.challengeIcon = 0;
            break;
         case 1:
            this.challengeIcon = 0;
            break;
         case 2:
            this.challengeIcon = 4;
            break;
         case 3:
            this.challengeIcon = 4;
            break;
         case 4:
            this.challengeIcon = 6;
            break;
         case 5:
            this.challengeIcon = 3;
            break;
         case 6:
            this.challengeIcon = 2;
            break;
         case 8:
            this.challengeIcon = 5;
            break;
         default:
            break;
         }
      }

      // The final challenge skips the intro icon roll: the timer starts at 999 and the menu opens
      // now.
      if(challengeType == 8) {
         this.pizzaTimer = 999L;
         Game.open(this);
      }

      TraceLog.exit(100, "ScreenGame", "prepareBeforeChallengePlay()");
   }

   /**
    * Draws a challenge type different from the last, then sets the stage, limits, timer, texts and
    * type-specific layout; challenge 7 and later are type 8.
    */
   private void generateChallengeType() {
      TraceLog.enter(100, "ScreenGame", "generateChallengeType()");
      lastChallengeType = challengeType;
      if(GameResources.challengeNumber < 7) {
         // With `hideArrows` set the draw is shifted up by one.
         if(GameResources.hideArrows) {
            challengeType = 1 + RandomUtil.nextIndex(6);
         } else {
            challengeType = RandomUtil.nextIndex(7);
         }
      } else {
         challengeType = 8;
      }

      // A repeat moves down one type, or up from 0. Example: last 3 and drawn 3 become 2.
      if(challengeType == lastChallengeType) {
         if(challengeType >= 1) {
            --challengeType;
         } else {
            ++challengeType;
         }
      }

      if(GameResources.challengeNumber < 3) {
         levelType = 1;
      } else if(GameResources.challengeNumber < 5) {
         levelType = 2;
      } else {
         levelType = 3;
      }

      // Clears the logic's timers, the time, the round score and the result before `setDificult`
      // fills the new limits.
      gameLogic.comboTimer = 0;
      gameLogic.messageTimer = 0;
      gameLogic.bonusTimer = 0;
      gameLogic.delayTimer = 0;
      GameResources.timeLeftMillis = 0L;
      roundScore = 0;
      challengeResult = 0;
      this.timeUpFlag = false;
      gameLogic.resetGame();
      // It must run before the switch below, which reads `challengeGoal` and `challengeTimeLimit`.
      setDificult();
      switch(challengeType) {
      case 0:
         spriteIndex = RandomUtil.nextIndex(GameResources.animationCount - 3);
         // `setTimer` comes first because the bottom text embeds `GameResources.timerText`.
         GameResources.setTimer(challengeTimeLimit);
         GameResources.livesText = Integer.toString(challengeGoal);
         challengeTextTop = new StringBuffer().append(Text.get(42)).append(challengeGoal).append("X").toString();
         challengeTextBottom = new StringBuffer().append(Text.get(43)).append(GameResources.timerText).append(Text.get(44)).toString();
         GameScreen.specialNext = false;
         break;
      case 1:
         spriteIndex = RandomUtil.nextIndex(GameResources.animationCount - 3);
         GameResources.setTimer(challengeTimeLimit);
         GameResources.livesText = Integer.toString(challengeGoal);
         challengeTextTop = new StringBuffer().append(Text.get(42)).append(challengeGoal).append("X").toString();
         challengeTextBottom = new StringBuffer().append(Text.get(43)).append(GameResources.timerText).append(Text.get(44)).toString();
         break;
      case 2:
         spriteIndex = RandomUtil.nextIndex(GameResources.animationCount - 3);
         GameResources.setTimer(challengeTimeLimit);
         GameResources.livesText = Integer.toString(challengeGoal);
         challengeTextTop = new StringBuffer().append(Text.get(42)).append(challengeGoal).append("X").toString();
         challengeTextBottom = new StringBuffer().append(Text.get(43)).append(GameResources.timerText).append(Text.get(44)).toString();
         break;
      case 3:
         spriteIndex = RandomUtil.nextIndex(GameResources.animationCount - 3);
         GameResources.setTimer(challengeTimeLimit);
         GameResources.livesText = Integer.toString(challengeGoal);
         challengeTextTop = new StringBuffer().append(Text.get(42)).append(challengeGoal).append("X").toString();
         challengeTextBottom = new StringBuffer().append(Text.get(43)).append(GameResources.timerText).append(Text.get(44)).toString();
         break;
      case 4:
         spriteIndex = 9;
         GameResources.setTimer(challengeTimeLimit);
         GameResources.livesText = Integer.toString(challengeGoal);
         challengeTextTop = new StringBuffer().append(Text.get(42)).append(challengeGoal).append("X").toString();
         challengeTextBottom = new StringBuffer().append(Text.get(43)).append(GameResources.timerText).append(Text.get(44)).toString();
         break;
      case 5:
         spriteIndex = RandomUtil.nextIndex(GameResources.animationCount - 3);
         GameResources.setTimer(challengeTimeLimit);
         GameResources.livesText = Integer.toString(challengeGoal);
         challengeTextTop = new StringBuffer().append(Text.get(42)).append(challengeGoal).append("X").toString();
         challengeTextBottom = new StringBuffer().append(Text.get(43)).append(GameResources.timerText).append(Text.get(44)).toString();
         balloonPattern = RandomUtil.nextIndex(3);
         switch(levelType) {
         case 1:
         case 2:
            // At most four balloons fit, with equal gaps. Example: width 240 and balloon 50 give 4
            // balloons and (240 - 200) / 5 = 8 px gaps.
            if((balloonCount = GameResources.screenWidth / GameResources.balloonWidth) > 4) {
               balloonCount = 4;
            }

            TraceLog.info(100, "ScreenGame", new StringBuffer().append("iWBaloonCount:").append(balloonCount).toString());
            balloonShift = (GameResources.screenWidth - balloonCount * GameResources.balloonWidth) / (balloonCount + 1);
            TraceLog.info(100, "ScreenGame", new StringBuffer().append("iPosXShiftBaloon:").append(balloonShift).toString());
            // Balloons start above the screen by their height, 25 px and the sprite height.
            balloonStartY = -GameResources.balloonHeight - 25 - GameResources.animSprites[spriteIndex].getFrameHeight();
            break;
         case 3:
            if((balloonCount = GameResources.screenWidth / GameResources.balloonWidth) > 4) {
               balloonCount = 4;
            }

            TraceLog.info(100, "ScreenGame", new StringBuffer().append("iWBaloonCount:").append(balloonCount).toString());
            balloonShift = (GameResources.screenWidth - balloonCount * GameResources.balloonWidth) / (balloonCount + 1);
            TraceLog.info(100, "ScreenGame", new StringBuffer().append("iPosXShiftBaloon:").append(balloonShift).toString());
            balloonStartY = -GameResources.balloonHeight - 25 - GameResources.animSprites[spriteIndex].getFrameHeight();
            // Stage 3 keeps the spacing worked out for the full count but uses only 2 balloons.
            balloonCount = 2;
            break;
         default:
            break;
         }
         break;
      case 6:
         spriteIndex = RandomUtil.nextIndex(GameResources.animationCount - 3);
         GameResources.setTimer(challengeTimeLimit);
         GameResources.livesText = Integer.toString(challengeGoal);
         challengeTextTop = new StringBuffer().append(Text.get(42)).append(challengeGoal).append("X").toString();
         challengeTextBottom = new StringBuffer().append(Text.get(43)).append(GameResources.timerText).append(Text.get(44)).toString();
         GameScreen.windowOpening = false;
         GameScreen.windowClosing = false;
         challengeStartTime = System.currentTimeMillis();
         targetCounter = 0;
         // Example: width 240, window 60 and 3 columns give gap (240 - 180) / 4 = 15 and step 75.
         slotStep = (slotGap = (GameResources.screenWidth - GameResources.windowWidth * slotColumns) / (slotColumns + 1)) + GameResources.windowWidth;
         slotTop = GameResources.windowAreaBottom - GameResources.windowHeight;
         break;
      case 8:
         spriteIndex = 12;
         GameResources.setTimer(challengeTimeLimit);
         GameResources.livesText = Integer.toString(challengeGoal);
         challengeTextTop = new StringBuffer().append(Text.get(35)).append("!").toString();
         challengeTextBottom = Text.get(46);
         // Set after `setDificult`, which does not read `levelType` for type 8.
         levelType = 1;
         this.preparePizzaPositions();
         break;
      default:
         break;
      }

      TraceLog.exit(100, "ScreenGame", "generateChallengeType()");
   }

   /**
    * Sets goal and time limit for the current type and stage; type 1 also takes `difficulty` into
    * account (1: one goal and 1000 ms less, 0: 2000 ms less), and so do types 5, 6 and 8.
    */
   private static void setDificult() {
      TraceLog.enter(100, "ScreenGame", "setDificult()");
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("iLevelType:").append(levelType).append(" iDificulty:").append(difficulty).toString());
      switch(challengeType) {
      case 0:
         switch(levelType) {
         case 1:
            challengeGoal = 30;
            challengeTimeLimit = 10000;
            break;
         case 2:
            challengeGoal = 25;
            challengeTimeLimit = 9000;
            break;
         case 3:
            challengeGoal = 10;
            challengeTimeLimit = 7000;
            break;
         default:
            break;
         }
         break;
      case 1:
         switch(levelType) {
         case 1:
            challengeGoal = 5;
            challengeTimeLimit = 9000;
            break;
         case 2:
            challengeGoal = 6;
            challengeTimeLimit = 10000;
            break;
         case 3:
            challengeGoal = 3;
            challengeTimeLimit = 10000;
            break;
         default:
            break;
         }

         if(difficulty == 1) {
            challengeTimeLimit -= 1000;
            --challengeGoal;
         }

         if(difficulty == 0) {
            challengeTimeLimit -= 2000;
         }
         break;
      case 2:
         switch(levelType) {
         case 1:
            challengeGoal = 5;
            challengeTimeLimit = 20000;
            break;
         case 2:
            challengeGoal = 5;
            challengeTimeLimit = 15000;
            break;
         case 3:
            challengeGoal = 4;
            challengeTimeLimit = 12000;
            break;
         default:
            break;
         }
         break;
      case 3:
         switch(levelType) {
         case 1:
            challengeGoal = 5;
            challengeTimeLimit = 20000;
            break;
         case 2:
            challengeGoal = 5;
            challengeTimeLimit = 15000;
            break;
         case 3:
            challengeGoal = 4;
            challengeTimeLimit = 12000;
            break;
         default:
            break;
         }
         break;
      case 4:
         switch(levelType) {
         case 1:
            challengeGoal = 1;
            challengeTimeLimit = 13000;
            break;
         case 2:
            challengeGoal = 3;
            challengeTimeLimit = 15000;
            break;
         case 3:
            challengeGoal = 4;
            challengeTimeLimit = 10000;
            break;
         default:
            break;
         }
         break;
      case 5:
         switch(levelType) {
         case 1:
            challengeGoal = 5;
            challengeTimeLimit = 15000;
            break;
         case 2:
            challengeGoal = 6;
            challengeTimeLimit = 12000;
            break;
         case 3:
            // Stage 3 of type 5 gives 15000 ms at difficulty 2 and 10000 otherwise.
            if(difficulty == 2) {
               challengeGoal = 3;
               challengeTimeLimit = 15000;
               break;
            }

            challengeGoal = 3;
            challengeTimeLimit = 10000;
            break;
         default:
            break;
         }
         break;
      case 6:
         // Other `difficulty` values keep the previous spawn intervals.
         if(difficulty == 2) {
            spawnIntervalA = 2000;
            spawnIntervalB = 600;
         } else if(difficulty == 1) {
            spawnIntervalA = 1500;
            spawnIntervalB = 400;
         } else if(difficulty == 0) {
            spawnIntervalA = 1000;
            if(levelType == 3) {
               spawnIntervalB = 200;
            } else {
               spawnIntervalB = 400;
            }
         }

         // The grid grows with the stage: 1, 2 or 3 columns of 3 rows.
         if(levelType == 1) {
            slotColumns = 1;
            slotRows = 3;
            challengeGoal = 5;
            challengeTimeLimit = 20000;
            break;
         }

         if(levelType == 2) {
            slotColumns = 2;
            slotRows = 3;
            challengeGoal = 7;
            challengeTimeLimit = 18000;
            break;
         }

         slotColumns = 3;
         slotRows = 3;
         challengeGoal = 10;
         challengeTimeLimit = 15000;
         break;
      // The final pizza has no count goal; only its time depends on `difficulty`.
      case 8:
         challengeGoal = 0;
         if(difficulty == 2) {
            challengeTimeLimit = 59000;
            break;
         }

         if(difficulty == 1) {
            challengeTimeLimit = 50000;
            break;
         }

         if(difficulty == 0) {
            challengeTimeLimit = 59000;
         }
         break;
      default:
         break;
      }

      TraceLog.exit(100, "ScreenGame", "setDificult()");
   }

   /**
    * Centres the pizza, clears the slices and gives each a value. Example at difficulty 2, (i + 1)
    * × (i + 4): 4, 10, 18, 28, 40, 54, 70, 88.
    */
   private void preparePizzaPositions() {
      TraceLog.enter(100, "ScreenGame", "preparePizzaPositions()");
      bottomLeftX = topLeftX = (GameResources.screenWidth >> 1) - GameResources.pizzaWidth;
      bottomRightX = topRightX = GameResources.screenWidth >> 1;
      topRightY = topLeftY = (GameResources.screenHeight >> 1) - GameResources.pizzaHeight;
      bottomRightY = bottomLeftY = GameResources.screenHeight >> 1;
      shakeY = 0;
      shakeX = 0;
      pizzaPosX = topLeftX;
      this.pizzaPosY = topLeftY;
      pizzaDestinationX = pizzaPosX;
      this.pizzaDestinationY = this.pizzaPosY;
      pizzaSliceTaken = new boolean[8];
      pizzaSliceValue = new int[8];
      pizzaSliceOrder = new int[8];
      int[] iStartOffset;
      pizzaSliceIndex = (iStartOffset = new int[]{0, 2, 4, 6})[RandomUtil.nextIndex(4)];

      for(int i = 0; i < pizzaSliceValue.length; ++i) {
         if(difficulty == 2) {
            pizzaSliceValue[i] = (i + 1) * (i + 4);
         } else if(difficulty == 1) {
            pizzaSliceValue[i] = (i + 1) * (i + 5);
         } else {
            pizzaSliceValue[i] = (i + 1) * (i + 6);
         }
      }

      GameResources.livesText = Integer.toString(pizzaMaxValue = pizzaSliceValue[pizzaSliceValue.length - 1]);
      // Leaves room for three digits left of the left label.
      GameResources.pizzaScoreX = GameResources.leftLabelX - (GameResources.gameIconWidth >> 2) - Text.getWidth("000");
      pizzaSliceOrder[0] = 0;
      pizzaSliceOrder[1] = 4;
      pizzaSliceOrder[2] = 2;
      pizzaSliceOrder[3] = 6;
      pizzaSliceOrder[4] = 1;
      pizzaSliceOrder[5] = 5;
      pizzaSliceOrder[6] = 3;
      pizzaSliceOrder[7] = 7;
      GameScreen.slicesCollected = 0;
      TraceLog.exit(100, "ScreenGame", "preparePizzaPositions()");
   }

   /**
    * Whole seconds. Example: 1999 ms gives 1.
    */
   private void updateRemainingSeconds(long timeLeftMillis) {
      this.remainingSeconds = (int)timeLeftMillis / 1000;
   }

   /**
    * Moves the pizza one step toward (x, y): the longer axis moves 2^shiftPixels px and the other
    * axis in proportion. Example: vector (100, -50) with shift 2 gives (4, -2).
    */
   private void movePizzaTowards(int x, int y, int shiftPixels) {
      int iVectorX = x - pizzaPosX;
      int iVectorY = y - this.pizzaPosY;
      int velocityX = 0;
      int velocityY = 0;
      int iVelocity;
      if(Math.abs(iVectorX) > Math.abs(iVectorY)) {
         iVelocity = Math.abs(iVectorX);
      } else {
         iVelocity = Math.abs(iVectorY);
      }

      // Moves only while both axes still differ; `update` ends the leg when either matches.
      if(pizzaPosX != x && this.pizzaPosY != y) {
         velocityX = (iVectorX << shiftPixels << shiftPixels) / (iVelocity << shiftPixels);
         velocityY = (iVectorY << shiftPixels << shiftPixels) / (iVelocity << shiftPixels);
      }

      pizzaPosX += velocityX;
      this.pizzaPosY += velocityY;
      // When less than one step remains on both axes, the pizza snaps onto the target.
      if(Math.abs(iVectorX) < Math.abs(velocityX) && Math.abs(iVectorY) < Math.abs(velocityY)) {
         pizzaPosX = x;
         this.pizzaPosY = y;
      }

   }

   /**
    * Starts a leg toward the opposite vertical edge. Example: a pizza in the lower half gets
    * bottom as the target, and the flip below turns that into 0.
    */
   private void setPizzaDestination() {
      TraceLog.enter(100, "ScreenGame", "setPizzaDestination()");
      this.pizzaLastX = pizzaPosX;
      this.pizzaLastY = this.pizzaPosY;
      if(this.pizzaLastY >= GameResources.screenHeight >> 1) {
         this.pizzaDestinationY = GameResources.screenHeight - (GameResources.pizzaHeight << 1);
      } else if(this.pizzaLastY <= GameResources.screenHeight >> 1) {
         this.pizzaDestinationY = 0;
      }

      if(this.pizzaDestinationY == 0) {
         this.pizzaDestinationY = GameResources.screenHeight - (GameResources.pizzaHeight << 1);
      } else if(this.pizzaDestinationY == GameResources.screenHeight - (GameResources.pizzaHeight << 1)) {
         this.pizzaDestinationY = 0;
      }

      // Random x that keeps the two-quadrant pizza on screen.
      pizzaDestinationX = RandomUtil.nextIndex(GameResources.screenWidth - (GameResources.pizzaWidth << 1));
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("startX:").append(pizzaPosX).append(" startY:").append(this.pizzaPosY).toString());
      TraceLog.exit(100, "ScreenGame", new StringBuffer().append("setPizzaDestination iPosXPizzaDest:").append(pizzaDestinationX).append(" iPosYPizzaDest:").append(this.pizzaDestinationY).toString());
   }

   /**
    * Picks the next leg after the pizza reached an edge target. The new cross-axis target is the
    * difference between the last and the old target, or random if they are equal, and the edge
    * target moves to the opposite edge.
    */
   private void continuePizzaMovement() {
      TraceLog.enter(100, "ScreenGame", "continuePizzaMovement() ");
      pizzaPosX = topLeftX;
      this.pizzaPosY = topLeftY;
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("iPosXPizzaDest:").append(pizzaDestinationX).append(" iPosYPizzaDest:").append(this.pizzaDestinationY).toString());
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("iPosXPizzaDestLast:").append(pizzaDestinationX).append(" iPosYPizzaDestLast:").append(this.pizzaLastY).toString());
      int hCorection = GameResources.pizzaHeight << 1;
      int wCorection = GameResources.pizzaWidth << 1;
      // bounce off the left or right edge
      if(pizzaDestinationX == 0 || pizzaDestinationX == GameResources.screenWidth - wCorection) {
         if(this.pizzaLastY > this.pizzaDestinationY) {
            this.pizzaDestinationY = this.pizzaLastY - this.pizzaDestinationY;
         } else if(this.pizzaLastY == this.pizzaDestinationY) {
            this.pizzaDestinationY = RandomUtil.nextIndex(GameResources.screenHeight - hCorection);
         } else {
            this.pizzaDestinationY -= this.pizzaLastY;
         }

         if(pizzaDestinationX == 0) {
            pizzaDestinationX = GameResources.screenWidth - wCorection;
         } else {
            pizzaDestinationX = 0;
         }
      }

      // bounce off the top or bottom edge
      if(this.pizzaDestinationY == 0 || this.pizzaDestinationY == GameResources.screenHeight - hCorection) {
         if(this.pizzaLastX > pizzaDestinationX) {
            pizzaDestinationX = this.pizzaLastX - pizzaDestinationX;
         } else if(this.pizzaLastX == pizzaDestinationX) {
            pizzaDestinationX = RandomUtil.nextIndex(GameResources.screenWidth - wCorection);
         } else {
            pizzaDestinationX -= this.pizzaLastX;
         }

         if(this.pizzaDestinationY == 0) {
            this.pizzaDestinationY = GameResources.screenHeight - hCorection;
         } else {
            this.pizzaDestinationY = 0;
         }
      }

      // The point just reached becomes the start of the next leg.
      this.pizzaLastX = pizzaPosX;
      this.pizzaLastY = this.pizzaPosY;
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("iPosXPizzaDest:").append(pizzaDestinationX).append(" iPosYPizzaDest:").append(this.pizzaDestinationY).toString());
      TraceLog.exit(100, "ScreenGame", "continuePizzaMovement()");
   }

   /**
    * Spawns 100 particles at (x, y) with random values; screens 240 px or wider use frames of
    * `particleSprites[0]`, narrower ones a plain form.
    */
   private static void createParticles(int x, int y) {
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("createParticles Resources.lAllTimeCounter:").append(0L).toString());

      for(int i = 0; i < 100; ++i) {
         if(GameResources.screenWidth >= 240) {
            Particles.spawn(x, y, RandomUtil.nextRandom(1024) << 1, RandomUtil.nextRandom(1024) << 1, 0, 64, GameResources.particleSprites[0], RandomUtil.nextRandom(GameResources.particleSprites[0].getFrameCount()), RandomUtil.nextIndex(10) + 15);
         } else {
            Particles.spawn(x, y, RandomUtil.nextRandom(1024) << 1, RandomUtil.nextRandom(1024) << 1, 0, 64, 2, 16776960, RandomUtil.nextIndex(10) + 15);
         }
      }

   }

   /**
    * Counts the shown score up every 100 ms while no menu transition runs; at the end of a run it
    * also blinks a new record and copies it into `bestScore`.
    */
   private static void updateScore(long timeDelta) {
      if(Game.state == 0 && !scoreCountingDone && (blinkTimer += timeDelta) > 100L) {
         blinkTimer = 0L;
         if(!scoreCounted) {
            if(displayedScore + scoreStep < totalScore + roundScore) {
               displayedScore += scoreStep;
            } else {
               TraceLog.info(100, "ScreenGame", new StringBuffer().append("updateScore iTotalScore:").append(totalScore).toString());
               // The inner assignment resets `displayedScore` to the run total, so both end up at
               // total plus round.
               totalScore = displayedScore = (displayedScore = totalScore) + roundScore;
               TraceLog.info(100, "ScreenGame", new StringBuffer().append("updateScore iTotalScore:").append(totalScore).toString());
               scoreCounted = true;
               scoreCountingDone = true;
            }
         }
      }

      TraceLog.info(100, "ScreenGame", new StringBuffer().append("iUpdateRoundScore:").append(displayedScore).append(" iBestScore:").append(bestScore).append(" iRoundScore:").append(roundScore).append(" iTotalScore:").append(totalScore).toString());
      // A run with lives left, outside the final challenge, stops here, so no record blink or
      // particles.
      if(GameResources.livesLeft != 0 && challengeType != 8) {
         return;
      }

      if(scoreCounted && totalScore > bestScore) {
         TraceLog.info(100, "ScreenGame", new StringBuffer().append("bStartBlinking:").append(blinkStarted).toString());
         blinkStarted = true;
      }

      // The blink shares `blinkTimer` with the count-up, whose reset also restarts the 500 ms
      // wait.
      if(blinkStarted && (blinkTimer += timeDelta) > 500L) {
         ++blinkCount;
         blinkTimer = 0L;
         if(showValue) {
            showValue = false;
         } else {
            showValue = true;
         }
      }

      if(blinkCount > 3) {
         if(blinkCount == 4) {
            ++blinkCount;
            createParticles(GameResources.screenWidth >> 1, GameResources.screenHeight >> 1);
         }

         bottomLabel = Text.get(53);
         titleX = GameResources.screenWidth - TextFont.getWidth(bottomLabel) >> 1;
         TraceLog.info(100, "ScreenGame", new StringBuffer().append("updateScore iTotalScore:").append(totalScore).toString());
         bestScore = totalScore;
         bestX = GameResources.screenWidth - TextFont.getWidth(Integer.toString(bestScore)) >> 1;
      }

      TraceLog.info(100, "ScreenGame", "Particleses.update");
      Particles.update();
   }

   public static void stopFallingObject() {
      popupActive = false;
   }

   /**
    * Launches the life icon from its slot upward; it drifts 3 px right per tick, or left when the
    * challenge run has no lives left.
    */
   public static void startFallingObject() {
      popX = GameResources.livesXs[GameResources.livesLeft];
      popY = GameResources.livesY;
      popSpeed = -gameLogic.startSpeed;
      popStepX = 3;
      if(GameResources.layoutMode == 1 && GameResources.livesLeft <= 0) {
         popStepX = -popStepX;
      }

      popSpeedRemainder = 0;
      popupActive = true;
   }

   /**
    * Fixed-point fall: whole `bufferRatio` units move `popY` and the remainder is kept. Example:
    * ratio 100 and speed -250 move 2 px up and keep -50.
    */
   public static void updateFallingObject() {
      popSpeedRemainder += popSpeed;
      popY += popSpeedRemainder / GameScreen.bufferRatio;
      popSpeedRemainder %= GameScreen.bufferRatio;
      popSpeed += GameScreen.gravity + 5;
      popX += popStepX;
   }

   /**
    * Once the icon falls past the bottom it stays off until the next launch.
    */
   public static void paintFallingObject(Canvas g) {
      if(popupActive && popY < GameResources.screenHeight) {
         GameResources.drawSprite(g, GameResources.livesSprite, 0, popX, popY);
      } else {
         popupActive = false;
      }

   }

   /**
    * Keys are ignored during menu transitions.
    */
   public final void keyPressed(KeyEvent key) {
      if(Game.state != 0) {
         return;
      }

      switch(mode) {
      case 2:
      case 19:
         // Play takes keys only after the countdown and before time runs out; RIGHT opens pause,
         // and every key, RIGHT included, also reaches the game logic.
         if(!this.timeUpFlag && startCountdown <= 0L) {
            if(key.keyCode == Keys.RIGHT) {
               mode = 3;
               this.preparePauseMenuItems();
               Dialog.save();
            }

            gameLogic.keyPressed(key);
            return;
         }
         break;
      case 3:
         TraceLog.enter(100, "ScreenGame", "keyPressedModePause()");
         // RIGHT resumes: a 2-second countdown, `pausedByMode` so nothing restarts, and the play
         // mode for this layout.
         if(key.keyCode == Keys.RIGHT) {
            GameResources.rightPanelHidden = true;
            this.pausedByMode = true;
            startCountdown = 2000L;
            if(GameResources.layoutMode == 1) {
               this.nextMode = 19;
            } else {
               this.nextMode = 2;
            }

            Game.close(this);
            break;
         }

         this.menu.handleKey(key);
         TraceLog.exit(100, "ScreenGame", "keyPressedModePause()");
         return;
      case 4:
         TraceLog.enter(100, "ScreenGame", "keyPressedModeInstructionsAchevements()");
         Keys keys = GameHost.getInstance().input().keys();
         // RIGHT returns to pause with the instructions item selected; other keys scroll half a
         // font height per press.
         if(key.keyCode == Keys.RIGHT) {
            GameResources.rightPanelHidden = true;
            GameResources.playClick();
            pendingMenuSet = true;
            pendingMenuItem = 1;
            this.nextMode = 3;
            Game.close(this);
         } else if(!keys.isPressed(50) && !keys.isPressed(1) && key.gameAction != 1 && key.keyCode != 50 && !keys.isPressed(116) && !keys.isPressed(101)) {
            int maxScroll;
            if((key.keyCode == 56 || key.gameAction == 6 || key.keyCode == 120 || key.keyCode == 98) && (maxScroll = helpTextHeight - GameResources.skinHeight * (GameResources.listRows - 4)) > 0) {
               if(GameResources.hideArrows) {
                  if((scrollPos -= TextFont.getHeight() >> 1) < -(textHeightTotal - visibleHeight)) {
                     scrollPos = -(textHeightTotal - visibleHeight);
                  }
               } else if((scrollPosNormal += TextFont.getHeight() >> 1) > maxScroll) {
                  scrollPosNormal = maxScroll;
               }
            }
         } else if(GameResources.hideArrows) {
            if((scrollPos += TextFont.getHeight() >> 1) > 0) {
               scrollPos = 0;
            }
         } else if((scrollPosNormal -= TextFont.getHeight() >> 1) < 0) {
            scrollPosNormal = 0;
         }

         TraceLog.exit(100, "ScreenGame", "keyPressedModeInstructionsAchevements()");
         return;
      case 7:
         TraceLog.enter(100, "ScreenGame", "keyPressedModeGameOver()");
         // A new arcade record is saved as soon as any key is pressed on this screen (also once its
         // blink has already put it in `Dialog.bestArcadeScore`).
         if(GameScreen.missCounter >= Dialog.bestArcadeScore) {
            Dialog.bestArcadeScore = GameScreen.missCounter;
            Dialog.save();
         }

         // Restart the arcade game: defaults, 3 lives and a pending restart for mode 2.
         if(key.keyCode == Keys.LEFT || key.gameAction == 8 || key.keyCode == 53) {
            GameResources.playClick();
            gameLogic.setDefaultVariables();
            GameResources.rightPanelHidden = true;
            GameResources.livesLeft = 3;
            resumePending = true;
            this.nextMode = 2;
            Game.close(this);
         }

         if(key.keyCode == Keys.RIGHT) {
            GameResources.playClick();
            GameResources.rightPanelHidden = true;
            this.nextMode = 17;
            Game.close(this);
         }

         TraceLog.exit(100, "ScreenGame", "keyPressedModeGameOver()");
         return;
      case 9:
         if(GameResources.enabled && Game.state != 0) {
            return;
         }

         // Restarts from scratch: the challenge run goes back to challenge 0 (its intro increments
         // it to 1), and arcade restarts play.
         if(key.keyCode == Keys.LEFT || key.gameAction == 8) {
            GameResources.rightPanelHidden = true;
            resumePending = true;
            GameResources.livesLeft = 3;
            if(GameResources.layoutMode == 1) {
               GameResources.challengeNumber = 0;
               roundScore = 0;
               totalScore = 0;
               this.challengeEnded = false;
               this.nextMode = 18;
            } else {
               this.nextMode = 2;
            }

            Game.close(this);
         }

         if(key.keyCode == Keys.RIGHT) {
            GameResources.rightPanelHidden = true;
            this.nextMode = 3;
            Game.close(this);
         }
         return;
      case 11:
         // RIGHT goes back to pause with the last item selected; LEFT leaves to the menu.
         if(key.keyCode == Keys.RIGHT) {
            GameResources.rightPanelHidden = true;
            pendingMenuSet = true;
            pendingMenuItem = 3;
            this.nextMode = 3;
            Game.close(this);
            break;
         }

         if(key.keyCode == Keys.LEFT || key.gameAction == 8) {
            GameResources.rightPanelHidden = true;
            this.nextMode = 17;
            Game.close(this);
         }
         return;
      case 12:
         TraceLog.info(100, "ScreenGame", new StringBuffer().append("MODE_CONGRATULATION keypressed:").append(key.keyCode).toString());
         if(GameResources.enabled && Game.state != 0) {
            return;
         }

         TraceLog.enter(100, "ScreenGame", "keyPressedCongrat()");
         if(key.keyCode == Keys.LEFT || key.gameAction == 8 || key.keyCode == 53) {
            TraceLog.info(100, "ScreenGame", "Keys.KEY_FNLEFT");
            Game.close(this);
         }

         if(key.keyCode == Keys.RIGHT) {
            this.resetToMenu();
            TraceLog.info(100, "ScreenGame", "Keys.KEY_FNRIGHT");
            Game.close(this);
         }

         TraceLog.exit(100, "ScreenGame", "keyPressedCongrat()");
         return;
      case 18:
         // Start only once the intro timer is done.
         if(this.pizzaTimer >= 1000L && (key.keyCode == Keys.LEFT || key.gameAction == 8 || key.keyCode == 53)) {
            GameResources.playClick();
            GameResources.rightPanelHidden = true;
            this.nextMode = 19;
            Game.close(this);
         }
         return;
      case 20:
      case 21:
         // Mid-run results: LEFT continues with the next challenge intro.
         if(GameResources.livesLeft > 0 && challengeType != 8) {
            if(key.keyCode == Keys.LEFT || key.gameAction == 8 || key.keyCode == 53) {
               GameResources.playClick();
               GameResources.rightPanelHidden = true;
               this.nextMode = 18;
               Game.close(this);
            }
            return;
         }

         // End of run: RIGHT stores a higher total as the challenge record and leaves for the
         // menu.
         if(key.keyCode == Keys.RIGHT) {
            GameResources.playClick();
            GameResources.rightPanelHidden = true;
            resumePending = true;
            this.nextMode = 17;
            Game.close(this);
            if(bestScore < totalScore) {
               bestScore = totalScore;
               TraceLog.info(100, "ScreenGame", new StringBuffer().append("keyPressedFinishChallenge iTotalScore:").append(totalScore).toString());
            }

            Dialog.bestChallengeScore = bestScore;
            Dialog.save();
            TraceLog.info(100, "ScreenGame", new StringBuffer().append("iBestScore:").append(bestScore).toString());
         }
         break;
      case 22:
      case 24:
         if(key.keyCode == Keys.LEFT || key.gameAction == 8) {
            GameResources.playClick();
            GameResources.rightPanelHidden = true;
            // Zero time left means the final ended on time, so leave for the menu with the record;
            // otherwise the final was won and the cup screen comes next.
            if(GameResources.timeLeftMillis == 0L) {
               resumePending = true;
               this.nextMode = 17;
               if(bestScore <= totalScore) {
                  bestScore = totalScore;
                  TraceLog.info(100, "ScreenGame", new StringBuffer().append("keyPressedFinishChallenge iTotalScore:").append(totalScore).toString());
                  Dialog.bestChallengeScore = bestScore;
                  Dialog.save();
               }
            } else {
               this.nextMode = 25;
            }

            Game.close(this);
         }
         return;
      case 25:
         // Leaving the cup screen stores the record and asks mode 17 to step `difficulty` down.
         if(key.keyCode == Keys.LEFT || key.gameAction == 8 || key.keyCode == 53) {
            GameResources.playClick();
            GameResources.rightPanelHidden = true;
            resumePending = true;
            this.nextMode = 17;
            difficultyDown = true;
            if(bestScore < totalScore) {
               bestScore = totalScore;
               TraceLog.info(100, "ScreenGame", new StringBuffer().append("keyPressedFinishChallenge iTotalScore:").append(totalScore).toString());
            }

            Dialog.bestChallengeScore = bestScore;
            Dialog.save();
            Game.close(this);
         }
         return;
      case 26:
         // LEFT closes help: the flags for this layout are cleared and saved, and play resumes
         // after a 2-second countdown.
         if(key.keyCode == Keys.LEFT || key.gameAction == 8) {
            GameResources.rightPanelHidden = true;
            GameResources.playClick();
            this.pausedByMode = true;
            startCountdown = 2000L;
            Dialog.showHelp = false;
            if(GameResources.layoutMode == 1) {
               Dialog.showChallengeHelp = false;
               this.nextMode = 19;
            } else {
               Dialog.showArcadeHelp = false;
               this.nextMode = 2;
            }

            Dialog.save();
            Game.close(this);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Stops sound, frees game resources and makes a new `ScreenMenu` current; mode 0 leaves this
    * screen idle.
    */
   private void resetToMenu() {
      if(Dialog.soundOn) {
         MyApplication.soundPlayer.stopAll();
      }

      gameLogic.resetGame();
      GameScreen.freeStatic();
      GameResources.releaseCommonGameResources2();
      MyApplication.currentScreen = MyApplication.menuScreen = new ScreenMenu();
      ScreenMenu.paused = true;
      MyApplication.gameScreen = null;
      System.gc();
      mode = 0;
   }

   public final void keyReleased(KeyEvent key) {
      GameScreen.handleInput(key);
   }

   /**
    * Draws the screen for the current mode; modes without a branch draw nothing.
    */
   public final void paint(Canvas g) {
      switch(mode) {
      case 2:
         this.paintArcadeGame(g);
         return;
      case 3:
         if(GameResources.layoutMode == 0) {
            this.paintArcadeGame(g);
         } else {
            this.paintChallengeGame(g);
         }

         GameResources.drawDarkBackground(g);
         this.menu.paint(g);
         GameResources.drawLeftButton(g, 9);
         return;
      case 4:
         if(GameResources.enabled && helpImage != null) {
            helpImage.draw(g, 0, 0);
         } else {
            g.setColor(0);
            g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         }

         this.menu.paint(g);
         GameResources.drawList(g);
         // Clip to the text area once the list has scrolled past its minimum.
         if(-GameResources.listScrollY > GameResources.listMinY) {
            g.setClip(0, GameResources.listBottom - GameResources.buttonImage.getHeight(), GameResources.screenWidth, GameResources.skinHeight * (GameResources.listRows + 3) + (GameResources.buttonImage.getHeight() >> 1));
         }

         int lineY;
         // Drag scroll adds a value of 0 or less; key scroll subtracts a value of 0 or more.
         if(GameResources.hideArrows) {
            lineY = GameResources.listBottom + scrollPos;
         } else {
            lineY = GameResources.listBottom - scrollPosNormal;
         }

         for(int i = 0; i < GameResources.textLines.size(); ++i) {
            String sLine = (String)GameResources.textLines.elementAt(i);
            int iLineWidth = TextFont.getWidth(sLine);
            GameResources.listScrollIndex = GameResources.screenWidth - iLineWidth >> 1;
            // Only lines inside the text band are drawn.
            if(lineY >= GameResources.listBottom && lineY <= GameResources.skinHeight * (GameResources.listRows + 3)) {
               TextFont.draw(g, GameResources.listScrollIndex, lineY, sLine);
            }

            lineY += lineStep;
         }

         // Arrows appear only when the text is taller than the window: up when not at the top,
         // down when not at the end.
         if(textHeightTotal - visibleHeight >= 0) {
            if(GameResources.hideArrows) {
               if(scrollPos != 0) {
                  GameResources.buttonImage.draw(g, arrowUpX, arrowUpY);
                  GameResources.drawSprite(g, GameResources.iconsSprite, 7, arrowUpX + arrowOffsetX, arrowUpY + arrowOffsetY);
               }

               if(scrollPos != -(textHeightTotal - visibleHeight)) {
                  if(scrollPos == 0) {
                     GameResources.buttonImage.draw(g, arrowDownX, arrowDownY);
                     GameResources.drawSprite(g, GameResources.iconsSprite, 8, arrowDownX + arrowOffsetX, arrowDownY + arrowOffsetY);
                  } else {
                     GameResources.buttonImage.draw(g, arrowDownX, arrowDownY);
                     GameResources.drawSprite(g, GameResources.iconsSprite, 8, arrowDownX + arrowOffsetX, arrowDownY + arrowOffsetY);
                  }
               }
            } else {
               if(scrollPosNormal != 0) {
                  GameResources.buttonImage.draw(g, arrowUpX, arrowUpY);
                  GameResources.drawSprite(g, GameResources.iconsSprite, 7, arrowUpX + arrowOffsetX, arrowUpY + arrowOffsetY);
               }

               if(scrollPosNormal != helpTextHeight - GameResources.skinHeight * (GameResources.listRows - 4)) {
                  GameResources.buttonImage.draw(g, arrowDownX, arrowDownY);
                  GameResources.drawSprite(g, GameResources.iconsSprite, 8, arrowDownX + arrowOffsetX, arrowDownY + arrowOffsetY);
               }
            }
         }

         g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.drawLeftButton(g, 9);
         return;
      case 7:
         g.setColor(0);
         g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         g.getGraphics().clipRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.drawWallpaper(g);
         if(GameScreen.effectCounter > 0) {
            gameLogic.paintEffect(g);
            GameResources.drawStatusBar(g);
            GameResources.drawRightButton(g, 0);
            GameResources.drawLeftButton(g, 9);
            break;
         }

         this.menu.paint(g);
         GameResources.drawList(g);
         TextFont.draw(g, upTextX, upTextY, loseText);
         TextFont.draw(g, textX, textY, topLabel);
         // During the first three blink toggles the score shows only on the on-phase.
         if(!blinkStarted || blinkCount >= 3 || showValue) {
            TextFont.draw(g, scoreX, scoreY, Integer.toString(GameScreen.missCounter));
         }

         // After the record blink, the best label and value blink and the particles show.
         if(blinkCount > 3) {
            if(showValue) {
               TextFont.draw(g, titleX, titleY, bottomLabel);
               TextFont.draw(g, bestX, bestY, Integer.toString(Dialog.bestArcadeScore));
            }

            Particles.paint(g);
         } else {
            TextFont.draw(g, titleX, titleY, bottomLabel);
            TextFont.draw(g, bestX, bestY, Integer.toString(Dialog.bestArcadeScore));
         }

         g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.drawRightButton(g, 0);
         GameResources.drawLeftButton(g, 9);
         return;
      case 9:
      case 11:
         TraceLog.enter(100, "ScreenGame", "paintModeMainMenuQuestion()");
         // The snapshot if there is one; otherwise the game is repainted and dimmed.
         if(GameResources.enabled) {
            if(helpImage != null) {
               helpImage.draw(g, 0, 0);
            } else {
               g.getGraphics().setColor(0, 120, 156);
               g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
               g.getGraphics().clipRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
               if(GameResources.layoutMode == 0) {
                  this.paintArcadeGame(g);
               } else {
                  this.paintChallengeGame(g);
               }

               GameResources.drawDarkBackground(g);
            }
         } else {
            g.setColor(0);
            g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         }

         this.menu.paint(g);
         GameResources.drawRightButton(g, 1);
         GameResources.drawLeftButton(g, 2);
         TraceLog.exit(100, "ScreenGame", "paintModeMainMenuQuestion()");
         return;
      case 12:
         this.paintArcadeGame(g);
         GameResources.drawDarkBackground(g);
         this.menu.paint(g);
         GameResources.drawRightButton(g, 6);
         GameResources.drawLeftButton(g, 2);
         return;
      case 13:
         this.paintArcadeGame(g);
         return;
      case 14:
         this.paintArcadeGame(g);
         return;
      case 15:
         GameResources.drawWallpaper(g);
         this.menu.paint(g);
         return;
      case 18:
         GameResources.drawWallpaper(g);
         if(challengeType != 8) {
            // During the intro a new random icon is drawn every other paint.
            if(this.pizzaTimer < 1000L) {
               // roll random challenge icons until the intro ends
               GameResources.buttonImage.draw(g, arrowUpX, arrowUpY);
               if(this.blinkFlip) {
                  this.pizzaBlinkIndex = RandomUtil.nextIndex(GameResources.arcadeIconsSprite.getFrameCount());
                  this.blinkFlip = false;
               } else {
                  this.blinkFlip = true;
               }

               GameResources.drawSprite(g, GameResources.arcadeIconsSprite, this.pizzaBlinkIndex, arrowUpX + arrowOffsetX, arrowUpY + arrowOffsetY);
               break;
            }

            GameResources.buttonImage.draw(g, arrowUpX, arrowUpY);
            GameResources.drawSprite(g, GameResources.arcadeIconsSprite, this.challengeIcon, arrowUpX + arrowOffsetX, arrowUpY + arrowOffsetY);
         }

         this.menu.paint(g);
         GameResources.drawList(g);
         TextFont.draw(g, upTextX, upTextY, challengeTextTop);
         if(challengeType != 8) {
            GameResources.buttonImage.draw(g, arrowUpX, arrowUpY);
            GameResources.drawSprite(g, GameResources.arcadeIconsSprite, this.challengeIcon, arrowUpX + arrowOffsetX, arrowUpY + arrowOffsetY);
         }

         if(challengeType == 8) {
            paintPizza(g);
         } else {
            GameResources.drawSprite(g, GameResources.animSprites[spriteIndex], 0, spriteX, spriteY);
         }

         TextFont.draw(g, downTextX, downTextY, challengeTextBottom);
         GameResources.paintFrame(g);
         g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.paintFrame(g);
         GameResources.drawRightButton(g, 11);
         return;
      case 19:
         this.paintChallengeGame(g);
         return;
      case 20:
         g.setColor(0);
         g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         g.getGraphics().clipRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.drawWallpaper(g);
         this.menu.paint(g);
         GameResources.drawList(g);
         paintUpText(g);
         g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.paintFrame(g);
         if(challengeType != 8) {
            GameResources.drawRightButton(g, 11);
            break;
         }

         GameResources.drawLeftButton(g, 9);
         return;
      case 21:
         g.setColor(0);
         g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         g.getGraphics().clipRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.drawWallpaper(g);
         if(GameScreen.effectCounter > 0) {
            gameLogic.paintEffect(g);
            break;
         }

         this.menu.paint(g);
         GameResources.drawList(g);
         TextFont.draw(g, upTextX, upTextY, loseText);
         // No lives left shows the end-of-run score; otherwise the loss sprite (the challenge's
         // own one on a timeout) and the hint.
         if(GameResources.livesLeft <= 0) {
            TextFont.draw(g, textX, textY, topLabel);
            if(!blinkStarted || blinkCount >= 3 || showValue) {
               TextFont.draw(g, scoreX, scoreY, Integer.toString(displayedScore));
            }

            if(blinkCount > 3) {
               if(showValue) {
                  TextFont.draw(g, titleX, titleY, bottomLabel);
                  TextFont.draw(g, bestX, bestY, Integer.toString(bestScore));
               }

               Particles.paint(g);
            } else {
               TextFont.draw(g, titleX, titleY, bottomLabel);
               TextFont.draw(g, bestX, bestY, Integer.toString(bestScore));
            }
         } else {
            if(GameResources.timeLeftMillis == 0L) {
               GameResources.drawSprite(g, GameResources.animSprites[spriteIndex], 0, spriteX, spriteY);
            } else {
               GameResources.drawSprite(g, GameResources.animSprites[10], 0, spriteX, spriteY);
            }

            TextFont.draw(g, downTextX, downTextY, loseTimeText);
            if(showDownText) {
               TextFont.draw(g, downText1X, downText1Y, downText1);
            }
         }

         g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.paintFrame(g);
         // The falling life icon appears only after the effect.
         if(GameScreen.effectCounter <= 0) {
            paintFallingObject(g);
         }

         if(GameResources.livesLeft <= 0) {
            GameResources.drawLeftButton(g, 9);
            break;
         }

         GameResources.drawRightButton(g, 11);
         return;
      case 22:
      case 24:
         g.setColor(0);
         g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         g.getGraphics().clipRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.drawWallpaper(g);
         this.menu.paint(g);
         GameResources.drawList(g);
         paintUpText(g);
         g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.paintFrame(g);
         if(!this.challengeEnded) {
            GameResources.perfectImage.draw(g, this.badgeX + this.badgeOffset, this.badgeY);
         }

         GameResources.drawRightButton(g, 1);
         return;
      case 25:
         GameResources.drawWallpaper(g);
         this.menu.paint(g);
         GameResources.drawList(g);
         TextFont.draw(g, upTextX, upTextY, challengeTextTop);
         Particles.paint(g);
         GameResources.drawSprite(g, GameResources.cupsSprite, difficulty, spriteX, spriteY);
         TextFont.draw(g, downTextX, downTextY, challengeTextBottom);
         if(showDownText) {
            TextFont.draw(g, downText1X, downText1Y, downText1);
         }

         g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.drawRightButton(g, 1);
         return;
      case 26:
         // `helpImage` is set by `prepareHelp`, which runs before this mode is entered.
         helpImage.draw(g, 0, 0);
         GameResources.drawList(g);
         int helpLineY = this.helpTextY;

         for(int i = 0; i < GameResources.textLines.size(); ++i) {
            String sLine = (String)GameResources.textLines.elementAt(i);
            int iLineWidth = TextFont.getWidth(sLine);
            GameResources.listScrollIndex = GameResources.screenWidth - iLineWidth >> 1;
            TextFont.draw(g, GameResources.listScrollIndex, helpLineY, sLine);
            helpLineY += lineStep;
         }

         g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
         GameResources.drawRightButton(g, 1);
         break;
      default:
         break;
      }

   }

   /**
    * Draws challenge play: the effect, the pizza (with the logic's overlay while time remains), or
    * the regular game, then the status bar and the countdown digits.
    */
   private void paintChallengeGame(Canvas g) {
      GameResources.drawWallpaper(g);
      if(GameScreen.effectActive) {
         gameLogic.paintEffect(g);
      } else if(challengeType == 8) {
         paintPizza(g);
         if(GameResources.timeLeftMillis > 0L) {
            gameLogic.paintOverlay(g);
         }
      } else {
         gameLogic.paint(g);
      }

      GameResources.drawStatusBar(g);
      if(startCountdown > 0L) {
         // Example: `countdownSeconds` 1 draws frame 2 at the centre.
         GameResources.drawSprite(g, GameResources.multiplierSprite, this.countdownSeconds + 1, GameResources.screenWidth - GameResources.multiplierSprite.getFrameWidth() >> 1, GameResources.screenHeight - GameResources.multiplierSprite.getFrameHeight() >> 1);
      }

      if(GameResources.timeLeftMillis <= 2000L) {
         GameResources.drawSprite(g, GameResources.multiplierSprite, this.remainingSeconds, GameResources.screenWidth - GameResources.multiplierSprite.getFrameWidth() >> 1, GameResources.statusY + GameResources.boardImage.getHeight() + 4);
      }

   }

   /**
    * In arcade, mode 2 keeps the countdown seconds in `remainingSeconds`, hence frame
    * `remainingSeconds + 1`.
    */
   private void paintArcadeGame(Canvas g) {
      if(!GameScreen.effectActive) {
         GameResources.drawWallpaper(g);
      }

      gameLogic.paint(g);
      if(startCountdown > 0L) {
         GameResources.drawSprite(g, GameResources.multiplierSprite, this.remainingSeconds + 1, GameResources.screenWidth - GameResources.multiplierSprite.getFrameWidth() >> 1, GameResources.screenHeight - GameResources.multiplierSprite.getFrameHeight() >> 1);
      }

      GameResources.drawStatusBar(g);
   }

   /**
    * Draws the eight pizza slices, two per quadrant, flipping the shared sprite per quadrant, and
    * shakes them for five frames after a hit.
    */
   private static void paintPizza(Canvas g) {
      int frameA = 0;
      int frameB = 1;
      if(GameScreen.hitFlag) {
         ++pizzaSliceTick;
      }

      // shake the pizza for a few frames after a hit
      if(GameScreen.hitFlag && pizzaSliceTick < 6) {
         frameA = 2;
         frameB = 3;
         if(pizzaSliceTick % 2 == 0) {
            shakeX = 3;
            shakeY = 3;
         } else {
            shakeX = -3;
            shakeY = -3;
         }
      }

      if(pizzaSliceTick == 6) {
         GameScreen.hitFlag = false;
         pizzaSliceTick = 0;
      }

      TraceLog.info(100, "ScreenGame", new StringBuffer().append("Game.iPizzaSlicePosition:").append(GameScreen.slicePosition).toString());
      gameLogic.paintPizzaPlate(g);
      // A taken slice is drawn only while it is the one at `GameScreen.slicePosition`, at
      // `sliceX`/`sliceY`. The taken index and the position differ per slot: taken[1] goes with
      // position 4, [0] with 0, [2] with 2, [3] with 6, [5] with 5, [4] with 1, [6] with 3 and [7]
      // with 7. Edit them as pairs.
      if(!pizzaSliceTaken[1]) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, frameA, topLeftX + shakeX, topLeftY + shakeY);
      } else if(GameScreen.slicePosition == 4) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, 2, GameScreen.objectX[GameScreen.slicePosition], GameScreen.objectY[GameScreen.slicePosition]);
      }

      if(!pizzaSliceTaken[0]) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, frameB, topLeftX + shakeX, topLeftY + shakeY);
      } else if(GameScreen.slicePosition == 0) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, 3, GameScreen.objectX[GameScreen.slicePosition], GameScreen.objectY[GameScreen.slicePosition]);
      }

      // The quadrants use no flip at the top left, a horizontal flip at the bottom left, both
      // flips at the bottom right and a vertical flip at the top right; the flips are reset at the
      // end because the sprite is shared.
      GameResources.pizzaSprite.setFlipH(true);
      if(!pizzaSliceTaken[2]) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, frameA, bottomLeftX + shakeX, bottomLeftY + shakeY);
      } else if(GameScreen.slicePosition == 2) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, 2, GameScreen.objectX[GameScreen.slicePosition], GameScreen.objectY[GameScreen.slicePosition] + GameResources.pizzaHeight);
      }

      if(!pizzaSliceTaken[3]) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, frameB, bottomLeftX + shakeX, bottomLeftY + shakeY);
      } else if(GameScreen.slicePosition == 6) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, 3, GameScreen.objectX[GameScreen.slicePosition], GameScreen.objectY[GameScreen.slicePosition] + GameResources.pizzaHeight);
      }

      GameResources.pizzaSprite.setFlipV(true);
      if(!pizzaSliceTaken[5]) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, frameA, bottomRightX + shakeX, bottomRightY + shakeY);
      } else if(GameScreen.slicePosition == 5) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, 2, GameScreen.objectX[GameScreen.slicePosition] + GameResources.pizzaWidth, GameScreen.objectY[GameScreen.slicePosition] + GameResources.pizzaHeight);
      }

      if(!pizzaSliceTaken[4]) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, frameB, bottomRightX + shakeX, bottomRightY + shakeY);
      } else if(GameScreen.slicePosition == 1) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, 3, GameScreen.objectX[GameScreen.slicePosition] + GameResources.pizzaWidth, GameScreen.objectY[GameScreen.slicePosition] + GameResources.pizzaHeight);
      }

      GameResources.pizzaSprite.setFlipH(false);
      if(!pizzaSliceTaken[6]) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, frameA, topRightX + shakeX, topRightY + shakeY);
      } else if(GameScreen.slicePosition == 3) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, 2, GameScreen.objectX[GameScreen.slicePosition] + GameResources.pizzaWidth, GameScreen.objectY[GameScreen.slicePosition]);
      }

      if(!pizzaSliceTaken[7]) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, frameB, topRightX + shakeX, topRightY + shakeY);
      } else if(GameScreen.slicePosition == 7) {
         GameResources.drawSprite(g, GameResources.pizzaSprite, 3, GameScreen.objectX[GameScreen.slicePosition] + GameResources.pizzaWidth, GameScreen.objectY[GameScreen.slicePosition] + GameResources.pizzaHeight);
      }

      GameResources.pizzaSprite.setFlipV(false);
   }

   /**
    * Draws the result texts: regular challenges show the title with the result digits and the
    * score block; the final shows the loss line only on a timeout and blinks a record.
    */
   private static void paintUpText(Canvas g) {
      TraceLog.info(100, "ScreenGame", new StringBuffer().append("iPosXUpText:").append(upTextX).append(" iPosYUpText:").append(upTextY).append(" sLoseTextBomb").append(loseText).toString());
      if(challengeType != 8) {
         TextFont.draw(g, titleX, titleY, bottomLabel);
         TextFont.draw(g, scoreX, scoreY, Integer.toString(displayedScore));
         TextFont.draw(g, bestX, bestY, Integer.toString(bestScore));
         TextFont.draw(g, upTextX, upTextY, titleLabel);
         TextFont.draw(g, upTextX + TextFont.getWidth(new StringBuffer().append(titleLabel).append(" ").toString()), upTextY, Integer.toString(challengeResult));
         TextFont.draw(g, textX, textY, topLabel);
         return;
      }

      if(GameResources.timeLeftMillis == 0L) {
         TextFont.draw(g, upTextX, upTextY, loseText);
      }

      TextFont.draw(g, textX, textY, topLabel);
      if(blinkStarted && blinkCount < 3) {
         TraceLog.info(100, "ScreenGame", new StringBuffer().append("bStartBlinking:").append(blinkStarted).append(" bShowValue:").append(showValue).toString());
         if(showValue) {
            TextFont.draw(g, scoreX, scoreY, Integer.toString(displayedScore));
         }
      } else {
         TextFont.draw(g, scoreX, scoreY, Integer.toString(displayedScore));
      }

      if(blinkCount > 3) {
         if(showValue) {
            TextFont.draw(g, titleX, titleY, bottomLabel);
            TextFont.draw(g, bestX, bestY, Integer.toString(bestScore));
         }

         Particles.paint(g);
         return;
      }

      TextFont.draw(g, titleX, titleY, bottomLabel);
      TextFont.draw(g, bestX, bestY, Integer.toString(bestScore));
   }

   /**
    * Taps become key events: in play, buttons act as LEFT and RIGHT after the game logic sees the
    * tap; in modes 18, 20 and 26 any tap counts as LEFT.
    */
   public final void pointerPressed(int x, int y) {
      switch(mode) {
      case 2:
      case 19:
         gameLogic.pointerPressed(x, y);
         if(GameResources.isLeftButtonPressed(x, y, 30)) {
            this.keyEvent.keyCode = Keys.LEFT;
            this.keyPressed(this.keyEvent);
            return;
         }

         if(GameResources.isRightButtonPressed(x, y)) {
            this.keyEvent.keyCode = Keys.RIGHT;
            this.keyPressed(this.keyEvent);
            return;
         }

         ((GameHost)this.application).flush();
         return;
      case 3:
         if(GameResources.isRightButtonPressed(x, y)) {
            this.keyEvent.keyCode = Keys.RIGHT;
            this.keyPressed(this.keyEvent);
            return;
         }

         this.menu.pointerPressed(x, y);
         return;
      case 4:
         // Start point for measuring the drag.
         pointerLastY = y;
         if(GameResources.isRightButtonPressed(x, y)) {
            this.keyEvent.keyCode = Keys.RIGHT;
            this.keyPressed(this.keyEvent);
            return;
         }
         break;
      case 7:
      case 9:
      case 11:
      case 12:
      case 21:
      case 22:
      case 24:
      case 25:
         // 80 is a wider hit allowance than the 30 used in play.
         if(GameResources.isLeftButtonPressed(x, y, 80)) {
            this.keyEvent.keyCode = Keys.LEFT;
            this.keyPressed(this.keyEvent);
            return;
         }

         if(GameResources.isRightButtonPressed(x, y)) {
            this.keyEvent.keyCode = Keys.RIGHT;
            this.keyPressed(this.keyEvent);
            return;
         }
         break;
      case 18:
      case 20:
      case 26:
         this.keyEvent.keyCode = Keys.LEFT;
         this.keyPressed(this.keyEvent);
         return;
      default:
         break;
      }

   }

   public final void pointerReleased(int x, int y) {
      if(mode != 2 && mode != 19) {
         if(mode == 4) {
            TraceLog.info(100, "ScreenMenu", "pointer released, set table move");
            // A drag past either end is pulled back and stops coasting.
            if(scrollPos < -(textHeightTotal - visibleHeight)) {
               scrollPos = -(textHeightTotal - visibleHeight);
               scrollVelocity = 0;
            }

            if(scrollPos > 0) {
               scrollPos = 0;
               scrollVelocity = 0;
            }
         }

         // Clears the synthetic event so no key state lingers.
         this.keyEvent.keyCode = 0;
         this.keyEvent.gameAction = 0;
         return;
      }

      gameLogic.pointerReleased();
   }

   public final void pointerDragged(int x, int y) {
      if(mode == 4) {
         // Dragging is refused when that combined height is positive and `hideArrows` is set.
         if(-GameResources.boardImage.getHeight() - textHeightTotal > 0 && GameResources.hideArrows) {
            return;
         }

         // Both branches give y - pointerLastY. Example: dragging from 200 to 188 gives -12,
         // moving the text up 12 px, and `update` then coasts from that speed.
         if(y < pointerLastY) {
            scrollVelocity = -(pointerLastY - y);
         } else {
            scrollVelocity = y - pointerLastY;
         }

         scrollPos += scrollVelocity;
         pointerLastY = y;
      }

      if(mode == 2 || mode == 19) {
         gameLogic.pointerDragged(x, y);
      }

   }

   /**
    * Handles pause-menu commands; items 0, 1 and 3 close the menu toward a new mode, and item 2
    * toggles sound and renames the item in place.
    */
   public final void activateMenuItem(int commandId) {
      switch(mode) {
      case 3:
         pendingMenuSet = false;
         switch(commandId) {
         case 0:
            this.nextMode = 9;
            GameResources.rightPanelHidden = true;
            Game.close(this);
            return;
         case 1:
            GameResources.resetListCursor();
            GameResources.rightPanelHidden = true;
            this.nextMode = 4;
            Game.close(this);
            return;
         case 2:
            // Turning sound off stops the player only if music is playing; turning it on restarts
            // the music in a loop.
            if(Dialog.soundOn) {
               Dialog.soundOn = false;
               if(MyApplication.soundPlayer.isPlaying(Sounds.music)) {
                  MyApplication.soundPlayer.setEnabled(false);
                  MyApplication.soundPlayer.stopAll();
               }

               MenuItem soundItem = (MenuItem)this.menu.get(commandId);
               soundItem.text = new StringBuffer().append(Text.get(28)).append(Text.get(29)).toString();
               return;
            }

            Dialog.soundOn = true;
            MyApplication.soundPlayer.setEnabled(true);
            MyApplication.soundPlayer.play(Sounds.music, -1);
            MenuItem soundItem = (MenuItem)this.menu.get(commandId);
            soundItem.text = new StringBuffer().append(Text.get(28)).append(Text.get(30)).toString();
            return;
         case 3:
            GameResources.rightPanelHidden = true;
            this.nextMode = 11;
            Game.close(this);
            return;
         default:
            return;
         }
      default:
         break;
      }

   }

   /**
    * Pausing from play opens the pause menu; settings are saved in every mode.
    */
   public final void onPause() {
      if(mode == 2 || mode == 19) {
         mode = 3;
         this.preparePauseMenuItems();
      }

      Dialog.save();
   }

   public final void onResume() {
      TraceLog.info(100, "ScreenGame", "onResume");
      // Music restarts if the application noted sound was on.
      if(MyApplication.soundWasOn) {
         Dialog.soundOn = true;
         MyApplication.soundPlayer.setEnabled(true);
         MyApplication.soundPlayer.play(Sounds.music, -1);
      }

      if(mode == 2 || mode == 19) {
         mode = 3;
         this.preparePauseMenuItems();
      }

      Dialog.save();
      ((GameHost)this.application).flush();
   }
}
