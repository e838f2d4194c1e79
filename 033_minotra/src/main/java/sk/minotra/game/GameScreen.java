/*
 * Runs a seven-by-seven tile game plus its boot, language, sound, menu and dialog screens as one
 * state machine keyed by state and subState. update advances timers and animations each tick,
 * paint draws what the current pair selects, and keyPressed routes keys to confirm, goBack, cursor
 * moves or two in-game actions. Screen changes fill nextState, nextSub and nextSelection, either
 * at once through requestScreen or after three ticks through queueScreenAt, and enterScreen
 * commits them and loads or lays out the new screen. resolveBoard scores runs of four or more
 * equal tiles, and Progress and SaveState hold the records and the unfinished game.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.Groups;
import sk.minotra.ItemSlot;
import sk.minotra.Move;
import sk.minotra.Platform;
import sk.minotra.Progress;
import sk.minotra.ResourceLoader;
import sk.minotra.SaveState;
import sk.minotra.Slot;
import sk.minotra.Tracks;
import sk.minotra.font.BitmapFont;
import sk.minotra.util.Effects;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;
import sk.minotra.util.Rnd;
import sk.minotra.util.TextBlock;

public final class GameScreen implements Screen
{
  private GameCanvas canvas;
  private BitmapFont font;
  private BitmapFont smallFont;
  
  /**
   * Bonus points per cleared run, indexed by run length minus four. A run of 4 adds 20, 5 adds 28
   * and 6 adds 36. A run of 7, a full board line, adds 44, so a seven-cell line never indexes past
   * the table.
   */
  private static byte[] bonusTable = { 20, 28, 36, 44 };
  /**
   * Best-score bounds for result tiers 1, 2 and 3. The game-over sequence gives tier 3 from 4000,
   * tier 2 from 2500, tier 1 from 1000 and tier 0 below that, so a best score of 2600 gives tier
   * 2.
   */
  private static int[] levelThresholds = { 1000, 2500, 4000 };
  
  /**
   * Top-level screen: 0 for the boot and setup screens, 1 for menus and dialogs, 2 for the game
   * and its pause menus. subState picks the screen inside it. Both change in enterScreen, and
   * subState is also written directly by resolveBoard, startGame and saveGame.
   */
  private int state;
  private int subState;
  /**
   * Highlighted entry of the current list. confirm reads it as a menu choice or, on the level
   * screen, as the level to start.
   */
  private int selection;
  private int languageIndex = 0;
  /**
   * Tick countdown for the logo and splash screens, reset to 60 on each expiry. confirm and goBack
   * cut it to 1, so the next tick moves on.
   */
  private int timer = 60;
  /**
   * True while enterScreen, loadUrls, startGame or endGame rebuilds state. update does nothing
   * then, and drawScrollingText draws only its panel.
   */
  private boolean busy = false;
  private boolean hasSave = false;
  private boolean hasStoreLink = false;
  private boolean soundTogglePending = false;
  private int level = 0;
  /**
   * Match groups still needed for the next level, counting down from 40. resolveBoard subtracts
   * each cleared group and adds 40 back on a level-up, undo adds the groups back, and
   * drawProgressBar fills as the value falls.
   */
  private int levelProgress = 40;
  private int score = 0;
  private int roundBonus = 0;
  /**
   * Multiplier for round bonuses. scanLine adds one per cleared run, a move that clears nothing
   * resets it to 0, and an undo takes one back.
   */
  private int combo = 0;
  /**
   * Budget of board cells. Each spawned tile or re-placed matched tile subtracts one, and each
   * cleared run or withdrawn tile adds its cells back. The game ends once the budget is 0 or
   * below.
   */
  private int cellsLeft = 49;
  /**
   * Hint charges, capped at 99. A move made in diagonalMode spends one, clearing two or more runs
   * at once grants the extras, and an undo applies pendingHints.
   */
  private int hints = 2;
  /**
   * Undo charges, capped at 99. activateAction(1) spends one, and each level-up adds one.
   */
  private int tokens = 2;
  /**
   * Board index of the tile picked up for a move, or -1. That tile also carries locked = true
   * while it is picked.
   */
  private int selectedCell = -1;
  private int targetCell = -1;
  private int matchGroups = 0;
  private int matchedCount = 0;
  /**
   * Step of the clearing animation in sub-state 3. Steps 0 and 1 each last one moveDelay, and
   * phase 1 draws clearing tiles with the alternate sprite. Step 2 empties the matched cells and
   * step 3 returns to play. saveGame stores -1.
   */
  private int phase = 0;
  /**
   * Step of the undo in sub-state 4. Step 0 puts matched tiles back, 1 withdraws spawned tiles, 2
   * returns the moved tile and 3 resumes play. saveGame stores -1 after it has finished all of
   * them.
   */
  private int stepPhase = 0;
  /**
   * Game-over sequence step. Stage 1 counts the score up, 2 compares it with the best score and 3
   * raises the tier. Stage 4 stores the records and lets the fire key leave.
   */
  private int endStage = 0;
  /**
   * How much of the result dialog is shown, 0 to 4: first the panel and image, then the caption
   * line, the score line and the best-score line, one step every 18 ticks.
   */
  private int revealStage = 0;
  private int delayTimer = 0;
  private int revealTimer = 0;
  private int newBestTimer = 0;
  private int tier = 0;
  private int animFrame = 0;
  /**
   * Source and destination of the last move, kept so undo step 2 can move the tile back. Both are
   * -1 when there is no move to undo.
   */
  private int swapFrom = -1;
  private int swapTo = -1;
  private int tick = 0;
  private int recordTier = 0;
  private int roundScore = 0;
  private int bestScore = 0;
  /**
   * Two-tick delays that pace the undo steps, the clearing steps with cell decay, and the tile
   * spawns. Each delay counts down to 0 before its next step runs.
   */
  private int stepDelay = 2;
  private int moveDelay = 2;
  private int spawnDelay = 2;
  /**
   * Hints an undo adds back. It is +1 after a move made in diagonalMode, goes negative by the
   * extras after a multi-run bonus, and is 0 otherwise.
   */
  private int pendingHints = 0;
  /**
   * Points the last resolve added, roundBonus times combo, which an undo subtracts from score.
   */
  private int pendingScore = 0;
  /**
   * Counts resolves since a diagonalMode move; it is 0 right after such a move and at a new game.
   * The next resolve without diagonal mode sets it to 1 and keeps pendingHints, so the refund
   * survives one extra resolve, such as the one after spawning.
   */
  private int firstRound = 0;
  /**
   * Keyboard cursor on the board, 0 to 48 in row-major order. startGame puts it on 24, the centre
   * cell.
   */
  private int cursor = -1;
  private boolean gameOver = false;
  private boolean hintShown = false;
  /**
   * Mode toggled by activateAction(0). While it is on, highlightReachable treats every free cell
   * as reachable and Groups.path receives true. resolveBoard turns it off after the move it was
   * used for.
   */
  private boolean diagonalMode = false;
  /**
   * Set to false by each move and back to true by activateAction(1). An undo is allowed only while
   * it is false and tokens remain.
   */
  private boolean ready = true;
  private boolean scoreAnimating = false;
  private boolean tierAnimating = false;
  /**
   * Set by the first layoutMenu call. From then on the HUD uses the Alt score and best labels, and
   * the scrolling text gains a third paragraph.
   */
  private boolean alternateLabels = false;
  
  private TextBlock textBlock;
  /**
   * Board cells in row-major order, index row * 7 + column. The code treats enabled as an empty
   * cell, index as the tile type, locked as the picked tile and visible as reachable. pressed
   * marks the preview path, and released or dragging mark the move target.
   */
  private ItemSlot[] tiles = new ItemSlot[49];
  /**
   * Per cell, the tile type scanLine marked for clearing, or -1. The marks stay after applyMatches
   * empties the cells, so an undo can put the tiles back, until the next move calls resetSlots.
   */
  private Slot[] slots = new Slot[49];
  /**
   * The tiles spawned after the last move, by queue slot, with their cell and type. value is -1
   * when a slot is unused. undo uses these records to withdraw the tiles.
   */
  private Move[] moves = new Move[6];
  /**
   * Next tile types shown in the moves row, -1 for an empty slot. advanceQueue moves them into
   * queuedTiles, and undo refills them with the withdrawn tiles.
   */
  private byte[] pendingTiles = new byte[6];
  /**
   * Tile types waiting for sub-state 1 to place them on the board, one per spawn step. A slot
   * holds -1 when it is empty.
   */
  private byte[] queuedTiles = new byte[6];
  
  private Image logoImage;
  private Image splashImage;
  private Image background;
  private Image menuBackground;
  private Image counterBackground;
  private Image lockImage;
  private Image gameOverImage;
  private Image cellImage;
  private Image selectedCellImage;
  private Image tileImage;
  
  private Sprite menuButtonSprite;
  private Sprite frameSprite;
  private Sprite counterSprite;
  private Sprite buttonSprite;
  private Sprite buttonSpriteMid;
  private Sprite buttonSpriteEnd;
  private Sprite panelSprite;
  private Sprite rowSprite;
  private Sprite scrollSprite;
  private Sprite cellSprite;
  private Sprite cellSpriteAlt;
  private Sprite iconSprite;
  private Sprite markerSprite;
  private Sprite barSprite;
  private Sprite tierSprite1;
  private Sprite tierSprite2;
  private Sprite tierSprite3;
  private Sprite particleSprite;
  private Sprite pointerSprite;
  
  private int cellWidth;
  private int cellHeight;
  private int gridX;
  private int gridY;
  private int gap;
  private int rowHeight;
  private int doubleRowHeight;
  private int bottomHeight;
  private int padding;
  private int menuTop;
  /**
   * Pixel scroll position of the long text, 0 to scrollMax, moved one font line at a time by
   * scrollDialog. scrollMax is the text height minus the visible clip height, so it is negative
   * when the text fits.
   */
  private int scrollOffset = 0;
  private int scrollMax = 0;
  
  /**
   * Language codes by language button. Index 0 is the single top button, and 1 to 4 fill two rows
   * of two.
   */
  private static String[] languageCodes = { "en", "de", "fr", "es", "pt" };
  /**
   * Sprite frame shown on each language button, so button 1 shows frame 2 and button 2 shows frame
   * 1.
   */
  private static final int[] menuOrder = { 0, 2, 1, 3, 4 };
  
  private Rect[] menuRects = new Rect[5];
  private Rect textRect;
  /**
   * Bottom-left and bottom-right corner areas where the soft-key frames are drawn. loadUrls builds
   * them.
   */
  private Rect[] navRects = new Rect[2];
  private Rect[] mainButtons;
  private Rect[] secondaryButtons;
  private Rect[] tertiaryButtons;
  private Rect[] levelButtons;
  private Rect messageRect;
  private Rect dialogRect;
  private Rect[] scrollRects = new Rect[2];
  private Rect[] cellRects = new Rect[49];
  private Rect[] moveRects = new Rect[6];
  private Rect[] counterRects = new Rect[2];
  private Rect[] hudRects = new Rect[4];
  private Rect barRect;
  
  private String startLabel;
  private String levelLabel;
  private String scoreLabel;
  private String scoreLabelAlt;
  private String bestLabel;
  private String bestLabelAlt;
  private String movesLabel;
  private String gameOverText;
  private String playLabel;
  private String continueLabel;
  private String highScoresLabel;
  private String optionsLabel;
  private String aboutLabel;
  private String quitLabel;
  private String buyLabel;
  private String newGameLabel;
  private String soundLabelPrefix;
  private String tutorialLabel;
  private String resumeLabel;
  private String backLabel;
  private String exitConfirmLabel;
  private String storeLabel;
  private String soundOnLabel;
  private String soundOffLabel;
  private String[] menuItems;
  private String[] optionItems;
  private String[] levelItems;
  private String storeUrl;
  private String buySetupValue;
  private String loadingLabel;
  
  /**
   * Set by pause to show the loading message. Only the fire key clears it, and update does nothing
   * in the meantime.
   */
  private boolean transitioning = false;
  /**
   * Direction, offset and speed of the side-to-side wobble of the selected language button.
   */
  private int bgDirection;
  private int bgOffset;
  private int bgSpeed;
  /**
   * Keeps moveCursor from running again before it has finished.
   */
  private boolean cursorBusy = false;
  /**
   * Ticks left before update enters a screen queued by queueScreenAt. keyPressed ignores keys
   * while it is above 0.
   */
  private int transitionDelay = 0;
  /**
   * Screen that enterScreen commits next. requestScreen and queueScreenAt fill it.
   */
  private int nextState = 0;
  private int nextSub = 0;
  private int nextSelection = 0;
  
  /**
   * Only keeps the canvas. Fonts, images and layout come later, when init enters state 0,
   * sub-state 0.
   */
  public GameScreen(GameCanvas canvas)
  {
    this.canvas = canvas;
  }
  
  /**
   * Advances one tick of the current screen and asks the canvas to repaint. The early returns also
   * skip the repaint while the canvas is paused, the loading message is up or a rebuild is
   * running.
   */
  public final void update()
  {
    if (this.canvas.isPaused()) {
      return;
    }
    if (this.transitioning) {
      return;
    }
    if (this.busy) {
      return;
    }
    // A queued screen is entered when this countdown reaches 0. If a sound toggle is pending, the
    // toggle runs instead and no screen is entered. This works because both callers that set the
    // flag queue the screen that is already shown.
    if (this.transitionDelay > 0)
    {
      this.transitionDelay -= 1;
      if (this.transitionDelay <= 0)
      {
        this.transitionDelay = 0;
        if (this.soundTogglePending)
        {
          this.soundTogglePending = false;
          this.toggleSound();
        }
        else
        {
          this.enterScreen(true);
        }
      }
    }
    // The label lets the spawn loop leave the whole switch with break l1 and still reach the
    // repaint.
    l1:
    switch (this.state)
    {
    case 0: 
      switch (this.subState)
      {
      // Logo screen: after 60 ticks the language screen follows.
      case 2: 
        if (this.timer > 0)
        {
          this.timer -= 1;
          if (this.timer <= 0)
          {
            this.timer = 60;
            this.navigate(0, 3);
          }
        }
        break;
      // Every second tick the selected language button moves by bgSpeed and turns at plus or minus
      // twice bgSpeed. With bgSpeed 2 the offset goes 2, 4, 2, 0, -2, -4, -2 and so on. A speed of
      // 0 keeps the button still.
      case 3: 
        this.tick += 1;
        if (this.tick > 1)
        {
          this.tick = 0;
          if (this.bgDirection > 0)
          {
            this.bgOffset += this.bgSpeed;
            if (this.bgOffset >= this.bgSpeed << 1) {
              this.bgDirection = -1;
            }
          }
          else
          {
            this.bgOffset -= this.bgSpeed;
            if (this.bgOffset <= -(this.bgSpeed << 1)) {
              this.bgDirection = 1;
            }
          }
        }
        break;
      // Splash screen: after 60 ticks the menus are laid out and the main menu is entered with
      // selection 0.
      case 5: 
        if (this.timer > 0)
        {
          this.timer -= 1;
          if (this.timer <= 0)
          {
            this.timer = 60;
            this.layoutMenu();
            this.requestScreen(1, 0, 0, true);
          }
        }
        break;
      }
      break;
    case 1: 
      switch (this.subState)
      {
      // Scrolling is polled here on every tick, not in keyPressed.
      case 3: 
        this.scrollDialog();
        break;
      }
      break;
    case 2: 
      // The tick counter drives marker and tier animations. It wraps at 100000 so it can never
      // overflow.
      this.tick += 1;
      if (this.tick > 100000) {
        this.tick = 0;
      }
      // During play the game ends as soon as no free cell is left or the cellsLeft budget runs
      // out.
      if ((this.subState == 2) && (!this.gameOver))
      {
        int free = 0;
        for (int j = 0; j < this.tiles.length; j++) {
          if (this.tiles[j].enabled) {
            free++;
          }
        }
        if ((free == 0) || (this.cellsLeft <= 0))
        {
          this.endGame();
          return;
        }
      }
      switch (this.subState)
      {
      // Spawn phase: one queued tile is placed per pass, after a two-tick spawnDelay. When no
      // queued tile is left, a new preview is drawn and the board is scanned, which either starts
      // clearing or returns to play.
      case 1: 
      {
        this.decayCells();
        if (this.spawnDelay > 0)
        {
          this.spawnDelay -= 1;
          break;
        }
        for (int i = 0; i < 6; i++) {
          if ((this.queuedTiles[i] != -1) && (!this.gameOver))
          {
            int free = 0;
            for (int j = 0; j < this.tiles.length; j++) {
              if (this.tiles[j].enabled) {
                free++;
              }
            }
            // The board must still have a free cell, or spawnTile's search would not end.
            // Otherwise the game is over.
            if ((free != 0) && (this.cellsLeft > 0))
            {
              this.spawnTile(i, this.queuedTiles[i]);
              this.queuedTiles[i] = -1;
              this.spawnDelay = 2;
              break l1;
            }
            this.endGame();
            break l1;
          }
        }
        // randomizeQueue runs before resolveBoard, so a level-up inside resolveBoard adds only the
        // one extra slot its larger count allows. For example, at level 0 three slots are filled,
        // and a level-up to 1 fills slot 3.
        this.randomizeQueue();
        this.resolveBoard(false, true);
        break;
      }
      // Idle play: only the clearing-state countdown runs here, and moves come from keyPressed.
      case 2: 
        this.decayCells();
        break;
      // Clearing animation, which enterScreen starts with the matched cells at state 1 and phase
      // 0. Each phase lasts one two-tick moveDelay.
      case 3: 
        if (this.moveDelay > 0)
        {
          this.moveDelay -= 1;
          break;
        }
        switch (this.phase)
        {
        case 0: 
          this.moveDelay = 2;
          this.phase = 1;
          break;
        case 1: 
          this.moveDelay = 2;
          this.phase = 2;
          break;
        // Clearing states are zeroed before applyMatches empties the matched cells.
        case 2: 
          for (int i = 0; i < 49; i++) {
            if ((!this.tiles[i].enabled) && (this.tiles[i].state > 0)) {
              this.tiles[i].state = 0;
            }
          }
          this.applyMatches();
          this.moveDelay = 2;
          this.phase = 3;
          break;
        case 3: 
          this.navigate(2, 2);
          break;
        }
        break;
      // Undo, started by activateAction(1). Each step that changed something waits two ticks
      // before the next step runs.
      case 4: 
        this.decayCells();
        if (this.stepDelay > 0)
        {
          this.stepDelay -= 1;
          break;
        }
        switch (this.stepPhase)
        {
        // Matched tiles come back from their slot marks. The groups they formed go back onto
        // levelProgress, and the cells they fill come off cellsLeft.
        case 0: 
        {
          int k = 0;
          for (int i = 0; i < 49; i++) {
            if (this.slots[i].value != -1)
            {
              this.tiles[i].select(this.slots[i].value);
              this.slots[i].value = -1;
              k++;
            }
          }
          this.levelProgress += this.matchGroups;
          this.matchGroups = 0;
          if (k > 0)
          {
            this.cellsLeft -= k;
            this.stepDelay = 2;
          }
          this.stepPhase = 1;
          break;
        }
        // Tiles spawned after the move go back into the preview. This relies on them sitting in
        // the first k queue slots, as randomizeQueue fills them, and the later preview slots are
        // cleared.
        case 1: 
        {
          int k = 0;
          for (int i = 0; i < 6; i++) {
            if (this.moves[i].value != -1)
            {
              this.pendingTiles[i] = ((byte)this.moves[i].value);
              this.tiles[this.moves[i].cell].reset();
              this.moves[i].reset();
              k++;
            }
          }
          if (k > 0)
          {
            this.cellsLeft += k;
            for (int i = k; i < 6; i++) {
              this.pendingTiles[i] = -1;
            }
            this.stepDelay = 2;
          }
          this.stepPhase = 2;
          break;
        }
        // The moved tile goes back: the source cell takes the destination's tile type, and the
        // destination is emptied.
        case 2: 
          this.tiles[this.swapFrom].select(this.tiles[this.swapTo].index);
          this.tiles[this.swapTo].reset();
          this.swapFrom = -1;
          this.swapTo = -1;
          this.stepDelay = 2;
          this.stepPhase = 3;
          break;
        case 3: 
          this.navigate(2, 2);
          break;
        }
        break;
      // Game-over results: timers step the reveal and the record sequence, and the Effects
      // particles run every tick.
      case 5: 
        // While a tier image is shown, animFrame advances for the first 5 ticks of every 48 and
        // rests at 0 otherwise, giving a short burst every 48 ticks.
        if (this.recordTier > 0) {
          if (this.tick % 48 < 5) {
            this.animFrame += 1;
          } else {
            this.animFrame = 0;
          }
        }
        // Each expiry of delayTimer moves endStage on by one. Stage 2 without a new best, and
        // stage 3 without a higher tier, jump straight to 4.
        if (this.endStage < 4)
        {
          if (this.delayTimer > 0)
          {
            this.delayTimer -= 1;
            if (this.delayTimer <= 0)
            {
              this.endStage += 1;
              if (this.endStage == 1) {
                this.scoreAnimating = true;
              } else if (this.endStage == 2)
              {
                // A new best needs the counted round score to be above the best so far. bestScore
                // started from Progress.bestScore in endGame.
                if (this.roundScore > this.bestScore)
                {
                  this.bestScore = this.roundScore;
                  this.delayTimer = 18;
                }
                else
                {
                  this.endStage = 4;
                }
              }
              else if (this.endStage == 3)
              {
                // The tier comes from the best score; for example, 2600 gives 2. It is animated
                // only when it beats the recorded tier.
                if (this.bestScore >= levelThresholds[2]) {
                  this.tier = 3;
                } else if (this.bestScore >= levelThresholds[1]) {
                  this.tier = 2;
                } else if (this.bestScore >= levelThresholds[0]) {
                  this.tier = 1;
                } else {
                  this.tier = 0;
                }
                if (this.tier > this.recordTier)
                {
                  this.newBestTimer = 18;
                  this.tierAnimating = true;
                }
                else
                {
                  this.endStage = 4;
                }
              }
            }
          }
          // Runs once, on the tick endStage reaches 4, because the enclosing test needs endStage
          // below 4 on later ticks.
          if (this.endStage >= 4)
          {
            // newRecord is decided against the stored values before they are overwritten, and it
            // decides whether particles are shown.
            boolean newRecord = false;
            if ((this.bestScore > Progress.bestScore) || (this.recordTier > Progress.bestTier)) {
              newRecord = true;
            }
            Progress.bestScore = this.bestScore;
            Progress.bestTier = this.recordTier;
            // A level reached in play becomes unlocked on the level screen, capped at 4.
            if (this.level > Progress.unlockedLevel)
            {
              Progress.unlockedLevel = this.level;
              if (Progress.unlockedLevel > 4) {
                Progress.unlockedLevel = 4;
              }
            }
            Progress.save();
            // The finished game leaves no save, so the main menu no longer offers to resume it.
            SaveState.clear();
            if (newRecord)
            {
              int centerX = this.dialogRect.centerX();
              int centerY = this.dialogRect.centerY();
              // halfWidth is a sixth of the shorter screen side and bounds the particle offsets in
              // both axes.
              int halfWidth;
              if (GameCanvas.width <= GameCanvas.height) {
                halfWidth = GameCanvas.width / 6;
              } else {
                halfWidth = GameCanvas.height / 6;
              }
              int halfHeight = halfWidth;
              // particles burst from the dialog centre into all four quadrants
              for (int p = 0; p < 30; p++)
              {
                int life = 5 + Rnd.nextInt(25);
                int size = Rnd.nextInt(12);
                int offsetX;
                int offsetY;
                // Particles 0 to 6, 7 to 14, 15 to 21 and 22 to 29 take the four sign combinations
                // of the offsets, so the quadrants get 7, 8, 7 and 8 particles.
                if (p < 7)
                {
                  offsetX = Rnd.nextInt(halfHeight);
                  offsetY = Rnd.nextInt(halfWidth);
                }
                else if (p < 15)
                {
                  offsetX = -Rnd.nextInt(halfHeight);
                  offsetY = Rnd.nextInt(halfWidth);
                }
                else if (p < 22)
                {
                  offsetX = -Rnd.nextInt(halfHeight);
                  offsetY = -Rnd.nextInt(halfWidth);
                }
                else
                {
                  offsetX = Rnd.nextInt(halfHeight);
                  offsetY = -Rnd.nextInt(halfWidth);
                }
                Effects.spawnParticle(centerX, centerY, offsetX, offsetY, 0, this.particleSprite, size, life);
              }
            }
          }
        }
        // The result dialog grows one line every 18 ticks, starting 9 ticks after endGame. After
        // the fourth step, delayTimer starts the endStage sequence.
        if ((this.revealStage < 4) && (this.revealTimer > 0))
        {
          this.revealTimer -= 1;
          if (this.revealTimer <= 0)
          {
            this.revealStage += 1;
            this.revealTimer = 18;
            if (this.revealStage >= 4) {
              this.delayTimer = 18;
            }
          }
        }
        // The shown score climbs by a tenth of the final score per tick, at least 1, so it takes
        // about ten ticks. With a score of 1234 it steps by 123 and is clamped to 1234 on the
        // eleventh tick.
        if (this.scoreAnimating) {
          if (this.roundScore < this.score)
          {
            int step = this.score / 10;
            if (step < 1) {
              step = 1;
            }
            this.roundScore += step;
            if (this.roundScore >= this.score)
            {
              this.roundScore = this.score;
              this.scoreAnimating = false;
              this.delayTimer = 18;
            }
          }
          else
          {
            this.roundScore = this.score;
            this.scoreAnimating = false;
            this.delayTimer = 18;
          }
        }
        // recordTier rises one tier every 18 ticks until it meets tier, and each rise restarts the
        // image animation. Once they match, delayTimer leads on to stage 4.
        if (this.tierAnimating) {
          if (this.recordTier < this.tier)
          {
            if (this.newBestTimer > 0)
            {
              this.newBestTimer -= 1;
              if (this.newBestTimer <= 0)
              {
                this.recordTier += 1;
                this.animFrame = 0;
                this.tick = 0;
                this.newBestTimer = 18;
              }
            }
          }
          else
          {
            this.recordTier = this.tier;
            this.tierAnimating = false;
            this.delayTimer = 18;
          }
        }
        Effects.update();
        break;
      case 7: 
        this.scrollDialog();
        break;
      }
      break;
    }
    this.canvas.repaint();
  }
  
  /**
   * Counts down the state of each occupied cell above 0 by one every third tick. It paces itself
   * with moveDelay, which it shares with the clearing animation, and re-arms the delay only while
   * some cell still decayed.
   */
  private void decayCells()
  {
    if (this.moveDelay > 0)
    {
      this.moveDelay -= 1;
      return;
    }
    for (int i = 0; i < 49; i++) {
      if ((!this.tiles[i].enabled) && (this.tiles[i].state > 0))
      {
        this.tiles[i].state -= 1;
        this.moveDelay = 2;
      }
    }
  }
  
  /**
   * Draws the background, then the current screen, then the soft-key frames in the bottom corners.
   * While the loading message is up, only that message and the left frame are drawn.
   */
  public final void paint(Graphics gr)
  {
    if (this.transitioning)
    {
      drawBackground(gr);
      drawMessage(gr);
      drawLeftCorner(gr, 0);
      return;
    }
    drawBackground(gr);
    switch (this.state)
    {
    case 0: 
      switch (this.subState)
      {
      case 2: 
        // Anchor 20 is Graphics.TOP | LEFT, so here and in most drawImage calls below the centred
        // position is computed by hand.
        gr.drawImage(this.logoImage, (GameCanvas.width >> 1) - (this.logoImage.getWidth() >> 1), (GameCanvas.height >> 1) - (this.logoImage.getHeight() >> 1), 20);
        break;
      case 3: 
        // The selected button is drawn shifted by the wobble offset that update maintains.
        for (int i = 0; i < 5; i++)
        {
          int j = 0;
          if (i == this.languageIndex) {
            j = this.bgOffset;
          }
          this.menuButtonSprite.setFrame(menuOrder[i]);
          this.menuButtonSprite.setPosition(this.menuRects[i].x + j, this.menuRects[i].y);
          this.menuButtonSprite.paint(gr);
        }
        break;
      case 4: 
      {
        drawPanel(gr, this.textRect);
        int i = this.font.width(this.startLabel.toCharArray());
        this.font.draw(gr, this.startLabel.toCharArray(), this.textRect.centerX() - (i >> 1), this.textRect.centerY() - (this.font.height() >> 1), 20);
        break;
      }
      case 5: 
        gr.drawImage(this.splashImage, (GameCanvas.width >> 1) - (this.splashImage.getWidth() >> 1), (GameCanvas.height >> 1) - (this.splashImage.getHeight() >> 1), 20);
        break;
      }
      break;
    case 1: 
      switch (this.subState)
      {
      case 0: 
        drawMenu(gr, this.mainButtons, this.menuItems);
        break;
      case 1: 
      {
        // The row layout is sized for a label ending in 5, so the label column and the
        // right-aligned icon column line up on every row.
        String widest = new StringBuffer().append(this.levelLabel).append(" ").append(5).toString();
        int labelWidth = this.font.width(widest.toCharArray());
        int iconsWidth = 6 * this.iconSprite.getWidth() + 5 * this.gap;
        int totalWidth = labelWidth + iconsWidth + (this.padding << 1);
        int labelX = this.levelButtons[0].centerX() - (totalWidth >> 1);
        int iconsX = this.levelButtons[0].centerX() + (totalWidth >> 1) - iconsWidth;
        // Icon frames by position. Row j shows j + 3 icons, so row 0 shows frames 1, 0 and 4, and
        // row 3 shows all six.
        byte[] frame = { 1, 0, 4, 3, 2, 1 };
        for (int j = 0; j < this.levelButtons.length; j++)
        {
          // Rows above Progress.unlockedLevel use button type 2, icon frame 5 and the lock image.
          // The selected unlocked row uses type 1, and the other rows use type 0.
          if (j > Progress.unlockedLevel) {
            drawButtonFrame(gr, this.levelButtons[j], 2);
          } else if (j == this.selection) {
            drawButtonFrame(gr, this.levelButtons[j], 1);
          } else {
            drawButtonFrame(gr, this.levelButtons[j], 0);
          }
          String s = new StringBuffer().append(this.levelLabel).append(" ").append(j + 1).toString();
          this.font.draw(gr, s.toCharArray(), labelX, this.levelButtons[j].centerY() - (this.font.height() >> 1), 20);
          for (int k = 0; k < j + 3; k++)
          {
            if (j > Progress.unlockedLevel) {
              this.iconSprite.setFrame(5);
            } else {
              this.iconSprite.setFrame(frame[k]);
            }
            this.iconSprite.setPosition(iconsX + k * (this.iconSprite.getWidth() + this.gap), this.levelButtons[j].centerY() - (this.iconSprite.getHeight() >> 1));
            this.iconSprite.paint(gr);
          }
          if (j > Progress.unlockedLevel)
          {
            // The lock overlaps the row's right end by an eighth of its width, or by a quarter on
            // screens of at least 240 by 320.
            int k = this.lockImage.getWidth() >> 3;
            if ((GameCanvas.width >= 240) && (GameCanvas.height >= 320)) {
              k = this.lockImage.getWidth() >> 2;
            }
            gr.drawImage(this.lockImage, this.levelButtons[j].right() - k, this.levelButtons[j].centerY() - (this.lockImage.getHeight() >> 1), 20);
          }
        }
        break;
      }
      case 2: 
        drawMenu(gr, this.tertiaryButtons, this.levelItems);
        break;
      case 3: 
        drawScrollingText(gr);
        break;
      case 4: 
      {
        drawPanel(gr, this.dialogRect);
        // The about content is the logo plus two and a half lines, capped to the dialog height
        // less a thirty-second, and centred vertically. The name and version lines sit at its
        // bottom.
        int i = this.logoImage.getHeight() + (this.font.height() << 1) + (this.font.height() >> 1);
        if (i > this.dialogRect.height - (this.dialogRect.height >> 5)) {
          i = this.dialogRect.height - (this.dialogRect.height >> 5);
        }
        int j = this.dialogRect.centerY() - (i >> 1);
        gr.drawImage(this.logoImage, (GameCanvas.width >> 1) - (this.logoImage.getWidth() >> 1), j, 20);
        j = this.dialogRect.centerY() + (i >> 1) - (this.font.height() << 1);
        // MIDlet-Name and MIDlet-Version are standard application descriptor properties.
        String s = Platform.app.getAppProperty("MIDlet-Name").toUpperCase();
        int w = this.font.width(s.toCharArray());
        this.font.draw(gr, s.toCharArray(), (GameCanvas.width >> 1) - (w >> 1), j, 20);
        j += this.font.height();
        s = new StringBuffer().append(ResourceLoader.menuFiles[0].getText(22)).append(" ").append(Platform.app.getAppProperty("MIDlet-Version").toUpperCase()).toString();
        w = this.font.width(s.toCharArray());
        this.font.draw(gr, s.toCharArray(), (GameCanvas.width >> 1) - (w >> 1), j, 20);
        break;
      }
      case 5: 
      case 6: 
      case 7: 
      case 8: 
        drawMessage(gr);
        break;
      }
      break;
    case 2: 
      // The HUD and board are drawn on every game sub-state except the pause menu, text and exit
      // dialog, which stand alone on the menu background.
      if ((this.subState != 6) && (this.subState != 7) && (this.subState != 8))
      {
        drawPanelRow(gr, this.hudRects[0]);
        String s = new StringBuffer().append(this.levelLabel).append(" ").append(this.level + 1).toString();
        this.font.draw(gr, s.toCharArray(), this.hudRects[0].x + this.padding, this.hudRects[0].centerY() - (this.font.height() >> 1), 20);
        drawProgressBar(gr);
        drawPanelRow(gr, this.hudRects[1]);
        s = new StringBuffer().append(this.movesLabel).append(":").toString();
        this.font.draw(gr, s.toCharArray(), this.hudRects[1].x + this.padding, this.hudRects[1].centerY() - (this.font.height() >> 1), 20);
        drawMoveIcons(gr);
        drawPanelRow(gr, this.hudRects[2]);
        if (this.alternateLabels) {
          s = new StringBuffer().append(this.scoreLabelAlt).append(": ").append(this.score).toString();
        } else {
          s = new StringBuffer().append(this.scoreLabel).append(": ").append(this.score).toString();
        }
        // Score is placed from the row's left edge, and best from its right edge with anchor 24
        // instead of 20. Landscape screens move both inward by an eighth of the row.
        int j = this.hudRects[2].x + (this.padding << 1);
        if (GameCanvas.width > GameCanvas.height) {
          j += (this.hudRects[2].width >> 3);
        }
        this.font.draw(gr, s.toCharArray(), j, this.hudRects[2].centerY() - (this.font.height() >> 1), 20);
        if (this.alternateLabels) {
          s = new StringBuffer().append(this.bestLabelAlt).append(": ").append(Progress.bestScore).toString();
        } else {
          s = new StringBuffer().append(this.bestLabel).append(": ").append(Progress.bestScore).toString();
        }
        j = this.hudRects[2].right() - (this.padding << 1);
        if (GameCanvas.width > GameCanvas.height) {
          j -= (this.hudRects[2].width >> 3);
        }
        this.font.draw(gr, s.toCharArray(), j, this.hudRects[2].centerY() - (this.font.height() >> 1), 24);
        // The combo row is hidden on the results screen.
        if (this.subState != 5)
        {
          drawPanelRow(gr, this.hudRects[3]);
          s = new StringBuffer().append(this.combo).append("X").toString();
          j = this.font.width(s.toCharArray());
          this.font.draw(gr, s.toCharArray(), this.hudRects[3].centerX() + (this.padding >> 1) - (j >> 1) + 1, this.hudRects[3].centerY() - (this.font.height() >> 1), 20);
        }
        // The hint counter frame shows diagonal mode first, then whether any hints remain.
        if (this.diagonalMode) {
          this.counterSprite.setFrame(3);
        } else if ((!this.diagonalMode) && (this.hints > 0)) {
          this.counterSprite.setFrame(2);
        } else {
          this.counterSprite.setFrame(4);
        }
        this.counterSprite.setPosition(this.counterRects[0].x, this.counterRects[0].y);
        this.counterSprite.paint(gr);
        gr.drawImage(this.counterBackground, this.counterRects[0].right() - (this.counterBackground.getWidth() >> 1), this.counterRects[0].bottom() - (this.counterBackground.getHeight() >> 1), 20);
        j = 0;
        // With a small font 12 pixels high, both counter digits are drawn one pixel lower.
        if (this.smallFont.height() == 12) {
          j = 1;
        }
        s = new StringBuffer().append(this.hints).append("").toString();
        int k = this.smallFont.width(s.toCharArray());
        this.smallFont.draw(gr, s.toCharArray(), this.counterRects[0].right() - (k >> 1), this.counterRects[0].bottom() - (this.smallFont.height() >> 1) + j, 20);
        // The undo counter shows its active frame only when an undo is possible, that is, when a
        // move has been made and tokens are left.
        if ((!this.ready) && (this.tokens > 0)) {
          this.counterSprite.setFrame(0);
        } else {
          this.counterSprite.setFrame(1);
        }
        this.counterSprite.setPosition(this.counterRects[1].x, this.counterRects[1].y);
        this.counterSprite.paint(gr);
        gr.drawImage(this.counterBackground, this.counterRects[1].right() - (this.counterBackground.getWidth() >> 1), this.counterRects[1].bottom() - (this.counterBackground.getHeight() >> 1), 20);
        s = new StringBuffer().append(this.tokens).append("").toString();
        int l = this.smallFont.width(s.toCharArray());
        this.smallFont.draw(gr, s.toCharArray(), this.counterRects[1].right() - (l >> 1), this.counterRects[1].bottom() - (this.smallFont.height() >> 1) + j, 20);
        // Each pointer frame sits just right of its counter, with a gap of an eighth of the font
        // padding, at least 1 pixel.
        int delta = this.font.padding() >> 3;
        if (delta < 1) {
          delta = 1;
        }
        this.pointerSprite.setFrame(0);
        this.pointerSprite.setPosition(this.counterRects[0].right() + delta, this.counterRects[0].y);
        this.pointerSprite.paint(gr);
        this.pointerSprite.setFrame(1);
        this.pointerSprite.setPosition(this.counterRects[1].right() + delta, this.counterRects[1].y);
        this.pointerSprite.paint(gr);
        drawBoard(gr);
      }
      switch (this.subState)
      {
      // Results: the tiled background covers the board, and the dialog fills in step by step with
      // revealStage.
      case 5: 
        drawTiledBackground(gr);
        if (this.revealStage >= 1)
        {
          drawPanel(gr, this.dialogRect);
          int total = this.gameOverImage.getHeight() + this.font.height() * 3 + (this.font.height() >> 1);
          int top = this.dialogRect.centerY() - (total >> 1);
          // Tier 0 shows a still image. Tiers 1 to 3 show a sprite whose frame is the animFrame
          // that update advances.
          switch (this.recordTier)
          {
          case 0: 
            gr.drawImage(this.gameOverImage, (GameCanvas.width >> 1) - (this.gameOverImage.getWidth() >> 1), top, 20);
            break;
          case 1: 
            this.tierSprite1.setFrame(this.animFrame);
            this.tierSprite1.setPosition((GameCanvas.width >> 1) - (this.tierSprite1.getWidth() >> 1), top);
            this.tierSprite1.paint(gr);
            break;
          case 2: 
            this.tierSprite2.setFrame(this.animFrame);
            this.tierSprite2.setPosition((GameCanvas.width >> 1) - (this.tierSprite2.getWidth() >> 1), top);
            this.tierSprite2.paint(gr);
            break;
          case 3: 
            this.tierSprite3.setFrame(this.animFrame);
            this.tierSprite3.setPosition((GameCanvas.width >> 1) - (this.tierSprite3.getWidth() >> 1), top);
            this.tierSprite3.paint(gr);
            break;
          }
          if (this.revealStage >= 2)
          {
            // Text lines stack from three lines above the bottom of the centred block, which is
            // the image plus three and a half lines.
            int lineY = this.dialogRect.centerY() + (total >> 1) - this.font.height() * 3;
            int w = this.font.width(this.gameOverText.toCharArray());
            this.font.draw(gr, this.gameOverText.toCharArray(), (GameCanvas.width >> 1) - (w >> 1), lineY, 20);
            if (this.revealStage >= 3)
            {
              lineY += this.font.height();
              // roundScore is the counted-up value, so this line ticks upward while endStage is 1.
              String s = new StringBuffer().append(this.scoreLabel).append(": ").append(this.roundScore).toString();
              w = this.font.width(s.toCharArray());
              this.font.draw(gr, s.toCharArray(), (GameCanvas.width >> 1) - (w >> 1), lineY, 20);
              if (this.revealStage >= 4)
              {
                lineY += this.font.height();
                s = new StringBuffer().append(this.bestLabel).append(": ").append(this.bestScore).toString();
                w = this.font.width(s.toCharArray());
                this.font.draw(gr, s.toCharArray(), (GameCanvas.width >> 1) - (w >> 1), lineY, 20);
              }
            }
          }
        }
        Effects.draw(gr);
        break;
      case 6: 
        drawMenu(gr, this.secondaryButtons, this.optionItems);
        break;
      case 7: 
        drawScrollingText(gr);
        break;
      case 8: 
        drawMessage(gr);
        break;
      }
      break;
    }
    // Soft-key frames per screen; the right frame number differs by screen. On the results screen
    // the left frame appears only once endStage reaches 4, when fire is accepted.
    switch (this.state)
    {
    case 0: 
      switch (this.subState)
      {
      case 3: 
        drawLeftCorner(gr, 0);
        break;
      case 4: 
        drawLeftCorner(gr, 0);
        drawRightCorner(gr, 1);
        break;
      }
      break;
    case 1: 
      switch (this.subState)
      {
      case 0: 
        drawLeftCorner(gr, 0);
        drawRightCorner(gr, 5);
        break;
      case 1: 
      case 2: 
        drawLeftCorner(gr, 0);
        drawRightCorner(gr, 3);
        break;
      case 3: 
      case 4: 
        drawRightCorner(gr, 3);
        break;
      case 5: 
      case 6: 
      case 7: 
      case 8: 
        drawLeftCorner(gr, 0);
        drawRightCorner(gr, 1);
        break;
      }
      break;
    case 2: 
      switch (this.subState)
      {
      case 5: 
        if (this.endStage >= 4) {
          drawLeftCorner(gr, 0);
        }
        break;
      case 6: 
        drawLeftCorner(gr, 0);
        drawRightCorner(gr, 3);
        break;
      case 7: 
        drawRightCorner(gr, 3);
        break;
      case 8: 
        drawLeftCorner(gr, 0);
        drawRightCorner(gr, 1);
        break;
      default: 
        drawRightCorner(gr, 4);
      }
      break;
    }
  }
  
  /**
   * Both background images are centred with anchor 3, Graphics.HCENTER | VCENTER. The null checks
   * cover paints made before enterScreen(0, 0) has loaded them.
   */
  private void drawBackground(Graphics gr)
  {
    if ((this.state == 0) && (this.subState == 2))
    {
      if (this.background != null) {
        gr.drawImage(this.background, GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
      }
    }
    else if (this.transitioning)
    {
      if (this.menuBackground != null) {
        gr.drawImage(this.menuBackground, GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
      }
    }
    else if ((this.state == 1) || ((this.state == 2) && ((this.subState == 6) || (this.subState == 7) || (this.subState == 8))))
    {
      // Menus, the loading message and the in-game pause menu, text and exit dialog use the menu
      // background. The logo screen and play use the other background.
      if (this.menuBackground != null) {
        gr.drawImage(this.menuBackground, GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
      }
    }
    else
    {
      if (this.background != null) {
        gr.drawImage(this.background, GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
      }
    }
  }
  
  /**
   * Both corner frames share the bottom row's vertical centre, and screens at most 160 pixels high
   * lift them by one pixel.
   */
  private void drawLeftCorner(Graphics gr, int frame)
  {
    int x = this.navRects[0].centerX() - (this.frameSprite.getWidth() >> 1);
    int y = this.navRects[0].centerY() - (this.frameSprite.getHeight() >> 1);
    if (GameCanvas.height <= 160) {
      y--;
    }
    this.frameSprite.setFrame(0);
    this.frameSprite.setPosition(x, y);
    this.frameSprite.paint(gr);
  }
  
  /**
   * Same placement as drawLeftCorner, for the right corner, showing the given frame.
   */
  private void drawRightCorner(Graphics gr, int state)
  {
    int x = this.navRects[1].centerX() - (this.frameSprite.getWidth() >> 1);
    int y = this.navRects[0].centerY() - (this.frameSprite.getHeight() >> 1);
    if (GameCanvas.height <= 160) {
      y--;
    }
    this.frameSprite.setFrame(state);
    this.frameSprite.setPosition(x, y);
    this.frameSprite.paint(gr);
  }
  
  /**
   * Draws one button per rect with its label centred, so labels needs at least as many entries as
   * buttons. The entry at selection uses the selected frame type.
   */
  private void drawMenu(Graphics gr, Rect[] buttons, String[] labels)
  {
    for (int i = 0; i < buttons.length; i++)
    {
      if (i == this.selection) {
        drawButtonFrame(gr, buttons[i], 1);
      } else {
        drawButtonFrame(gr, buttons[i], 0);
      }
      int labelWidth = this.font.width(labels[i].toCharArray());
      this.font.draw(gr, labels[i].toCharArray(), buttons[i].centerX() - (labelWidth >> 1), buttons[i].centerY() - (this.font.height() >> 1), 20);
    }
  }
  
  /**
   * Draws the long text in dialogRect, clipped to the area between two arrow heights from its top
   * and bottom and shifted up by scrollOffset. The up arrow shows only when the text is scrolled
   * down, and the down arrow only while more text remains.
   */
  private void drawScrollingText(Graphics gr)
  {
    drawPanel(gr, this.dialogRect);
    // enterScreen sets busy while it lays the text out, so only the empty panel is drawn then.
    if (this.busy) {
      return;
    }
    int clipTop = this.dialogRect.y + (this.scrollSprite.getHeight() << 1);
    int clipBottom = this.dialogRect.bottom() - (this.scrollSprite.getHeight() << 1);
    if (this.scrollOffset > 0)
    {
      this.scrollSprite.setFrame(0);
      this.scrollSprite.setPosition(this.scrollRects[0].x, this.scrollRects[0].y);
      this.scrollSprite.paint(gr);
    }
    if (this.scrollOffset < this.scrollMax)
    {
      this.scrollSprite.setFrame(1);
      this.scrollSprite.setPosition(this.scrollRects[1].x, this.scrollRects[1].y);
      this.scrollSprite.paint(gr);
    }
    gr.setClip(0, clipTop, GameCanvas.width, clipBottom - clipTop);
    int itemHeight = this.dialogRect.height - (this.scrollSprite.getHeight() << 1);
    int lineCount = this.textBlock.height() / this.font.height();
    for (int i = 0; i < lineCount; i++)
    {
      int lineY = clipTop + i * this.font.height() - this.scrollOffset;
      // only lines near the visible area are drawn
      if ((lineY > this.dialogRect.centerY() - (itemHeight >> 1) - this.font.height()) && (lineY + this.font.height() < this.dialogRect.centerY() + (itemHeight >> 1) + this.font.height()))
      {
        // 17 is the value of Graphics.TOP | HCENTER, and x is the screen centre, which centres
        // each line.
        this.font.draw(gr, this.textBlock.line(i).toCharArray(), GameCanvas.width >> 1, lineY, 17);
      }
    }
    // The clip is reset to the whole screen so later drawing is not cut off.
    gr.setClip(0, 0, GameCanvas.width, GameCanvas.height);
  }
  
  /**
   * Draws a three-slice button: a left cap with frame 0, a repeated middle with frame 1 and a
   * right cap with frame 2. The callers use types 0, 1 and 2 for normal, selected and locked
   * buttons.
   */
  private void drawButtonFrame(Graphics gr, Rect rect, int type)
  {
    Sprite frameSprite = null;
    switch (type)
    {
    case 0: 
      // Painting a copy made with the Sprite copy constructor leaves the shared button sprite's
      // frame and position as they were.
      frameSprite = new Sprite(this.buttonSprite);
      break;
    case 1: 
      frameSprite = new Sprite(this.buttonSpriteMid);
      break;
    case 2: 
      frameSprite = new Sprite(this.buttonSpriteEnd);
      break;
    }
    if (frameSprite != null)
    {
      // Counts the whole middle pieces that fit between the caps, then pins one more middle piece
      // just left of the right cap to cover the remainder. With a width of 100 and pieces 16 wide,
      // four middles go at 16 to 64, the extra one at 68 and the cap at 84.
      int middleCount = (rect.width - (frameSprite.getWidth() << 1)) / frameSprite.getWidth();
      int x = rect.x;
      frameSprite.setFrame(0);
      frameSprite.setPosition(x, rect.y);
      frameSprite.paint(gr);
      frameSprite.setFrame(1);
      for (int i = 0; i < middleCount; i++)
      {
        x += frameSprite.getWidth();
        frameSprite.setPosition(x, rect.y);
        frameSprite.paint(gr);
      }
      int endX = rect.right() - (frameSprite.getWidth() << 1);
      if (endX > rect.x)
      {
        frameSprite.setPosition(endX, rect.y);
        frameSprite.paint(gr);
      }
      int capX = endX + frameSprite.getWidth();
      frameSprite.setFrame(2);
      frameSprite.setPosition(capX, rect.y);
      frameSprite.paint(gr);
    }
  }
  
  /**
   * Draws the laid-out dialog text centred line by line in messageRect. setDialogText set that
   * box's height to the line count plus one, which leaves half a line above and below the text.
   */
  private void drawMessage(Graphics gr)
  {
    drawPanel(gr, this.messageRect);
    int totalHeight = this.textBlock.height();
    String[] lines = new String[totalHeight / this.font.height()];
    for (int i = 0; i < lines.length; i++)
    {
      lines[i] = this.textBlock.line(i);
      int lineWidth = this.font.width(lines[i].toCharArray());
      this.font.draw(gr, lines[i].toCharArray(), this.messageRect.centerX() - (lineWidth >> 1), this.messageRect.centerY() - (totalHeight >> 1) + i * this.font.height(), 20);
    }
  }
  
  /**
   * Same three-slice layout as drawButtonFrame, using the shared row sprite directly.
   */
  private void drawPanelRow(Graphics gr, Rect rect)
  {
    int middleCount = (rect.width - (this.rowSprite.getWidth() << 1)) / this.rowSprite.getWidth();
    int x = rect.x;
    this.rowSprite.setFrame(0);
    this.rowSprite.setPosition(x, rect.y);
    this.rowSprite.paint(gr);
    this.rowSprite.setFrame(1);
    for (int i = 0; i < middleCount; i++)
    {
      x += this.rowSprite.getWidth();
      this.rowSprite.setPosition(x, rect.y);
      this.rowSprite.paint(gr);
    }
    int endX = rect.right() - (this.rowSprite.getWidth() << 1);
    if (endX > rect.x)
    {
      this.rowSprite.setPosition(endX, rect.y);
      this.rowSprite.paint(gr);
    }
    int capX = endX + this.rowSprite.getWidth();
    this.rowSprite.setFrame(2);
    this.rowSprite.setPosition(capX, rect.y);
    this.rowSprite.paint(gr);
  }
  
  /**
   * Shows the next tile types in the moves row, taking a preview slot before its queued twin. The
   * row is hidden while tiles spawn and on the results screen.
   */
  private void drawMoveIcons(Graphics gr)
  {
    if ((this.state != 2) || (this.subState == 1) || (this.subState == 5)) {
      return;
    }
    for (int i = 0; i < 6; i++) {
      if ((this.pendingTiles[i] != -1) || (this.queuedTiles[i] != -1))
      {
        byte type;
        if (this.pendingTiles[i] != -1) {
          type = this.pendingTiles[i];
        } else {
          type = this.queuedTiles[i];
        }
        this.iconSprite.setFrame(type);
        this.iconSprite.setPosition(this.moveRects[i].x, this.moveRects[i].y);
        this.iconSprite.paint(gr);
      }
    }
  }
  
  /**
   * Draws a three-slice bar clipped to a width that grows as levelProgress falls from 40 to 0.
   */
  private void drawProgressBar(Graphics gr)
  {
    int minWidth = this.barSprite.getWidth() << 1;
    // Multiplying by 100 before dividing by 40 keeps precision. With a 132-pixel bar and 8-pixel
    // pieces, minWidth is 16, and levelProgress 30 gives 16 + 116 * 100 / 40 * 10 / 100 = 16 + 29
    // = 45.
    int targetWidth = minWidth + (this.barRect.width - minWidth) * 100 / 40 * (40 - this.levelProgress) / 100;
    int middleCount = (targetWidth - (this.barSprite.getWidth() << 1)) / this.barSprite.getWidth();
    // The clip keeps every piece within targetWidth, and it is reset to the full screen afterward.
    gr.setClip(this.barRect.x, 0, targetWidth, GameCanvas.height);
    int x = this.barRect.x;
    this.barSprite.setFrame(0);
    this.barSprite.setPosition(x, this.barRect.y);
    this.barSprite.paint(gr);
    this.barSprite.setFrame(1);
    for (int i = 0; i < middleCount; i++)
    {
      x += this.barSprite.getWidth();
      this.barSprite.setPosition(x, this.barRect.y);
      this.barSprite.paint(gr);
    }
    int endX = this.barRect.x + targetWidth - (this.barSprite.getWidth() << 1);
    if (endX > this.barRect.x)
    {
      this.barSprite.setPosition(endX, this.barRect.y);
      this.barSprite.paint(gr);
    }
    int capX = endX + this.barSprite.getWidth();
    this.barSprite.setFrame(2);
    this.barSprite.setPosition(capX, this.barRect.y);
    this.barSprite.paint(gr);
    gr.setClip(0, 0, GameCanvas.width, GameCanvas.height);
  }
  
  /**
   * Draws the board in layers: cell backgrounds, occupied tiles, the preview path, the picked
   * tile, then markers for the target, the cursor and clearing tiles.
   */
  private void drawBoard(Graphics gr)
  {
    for (int i = 0; i < 49; i++) {
      // Free cells that highlightReachable marked unreachable get the other background image.
      if ((this.tiles[i].enabled) && (!this.tiles[i].visible)) {
        gr.drawImage(this.selectedCellImage, this.cellRects[i].centerX() - (this.selectedCellImage.getWidth() >> 1), this.cellRects[i].centerY() - (this.selectedCellImage.getHeight() >> 1), 20);
      } else {
        gr.drawImage(this.cellImage, this.cellRects[i].centerX() - (this.cellImage.getWidth() >> 1), this.cellRects[i].centerY() - (this.cellImage.getHeight() >> 1), 20);
      }
    }
    for (int i = 0; i < 49; i++) {
      if ((!this.tiles[i].enabled) && (this.tiles[i].state > 0))
      {
        // Clearing tiles switch to the alternate sprite during clearing phase 1, so they change
        // look for that phase.
        if (this.phase != 1)
        {
          this.cellSprite.setFrame(this.tiles[i].index);
          this.cellSprite.setPosition(this.cellRects[i].centerX() - (this.cellSprite.getWidth() >> 1), this.cellRects[i].centerY() - (this.cellSprite.getHeight() >> 1));
          this.cellSprite.paint(gr);
        }
        else
        {
          this.cellSpriteAlt.setFrame(this.tiles[i].index);
          this.cellSpriteAlt.setPosition(this.cellRects[i].centerX() - (this.cellSpriteAlt.getWidth() >> 1), this.cellRects[i].centerY() - (this.cellSpriteAlt.getHeight() >> 1));
          this.cellSpriteAlt.paint(gr);
        }
      }
      else if ((!this.tiles[i].enabled) && (!this.tiles[i].locked))
      {
        this.cellSprite.setFrame(this.tiles[i].index);
        this.cellSprite.setPosition(this.cellRects[i].centerX() - (this.cellSprite.getWidth() >> 1), this.cellRects[i].centerY() - (this.cellSprite.getHeight() >> 1));
        this.cellSprite.paint(gr);
      }
    }
    // Each cell on the preview path shows the picked tile's type.
    if (this.selectedCell != -1) {
      for (int i = 0; i < 49; i++) {
        if (this.tiles[i].pressed)
        {
          this.iconSprite.setFrame(this.tiles[this.selectedCell].index);
          this.iconSprite.setPosition(this.cellRects[i].centerX() - (this.iconSprite.getWidth() >> 1), this.cellRects[i].centerY() - (this.iconSprite.getHeight() >> 1));
          this.iconSprite.paint(gr);
        }
      }
    }
    // The picked tile is drawn after the preview path, so its alternate sprite sits on top.
    for (int i = 0; i < 49; i++) {
      if ((!this.tiles[i].enabled) && (this.tiles[i].locked))
      {
        this.cellSpriteAlt.setFrame(this.tiles[i].index);
        this.cellSpriteAlt.setPosition(this.cellRects[i].centerX() - (this.cellSpriteAlt.getWidth() >> 1), this.cellRects[i].centerY() - (this.cellSpriteAlt.getHeight() >> 1));
        this.cellSpriteAlt.paint(gr);
      }
    }
    // Markers: a reachable target shows the picked type, and an unreachable target or the cursor
    // shows frame 5. Clearing tiles show their type, except in clearing phase 1 and while
    // spawning.
    for (int i = 0; i < 49; i++) {
      if ((this.tiles[i].enabled) && (this.tiles[i].released))
      {
        if (this.selectedCell != -1)
        {
          this.markerSprite.setFrame(this.tiles[this.selectedCell].index);
          this.markerSprite.setPosition(this.cellRects[i].centerX() - (this.markerSprite.getWidth() >> 1), this.cellRects[i].centerY() - (this.markerSprite.getHeight() >> 1));
          this.markerSprite.paint(gr);
        }
      }
      else if (this.tiles[i].dragging)
      {
        if (this.selectedCell != -1)
        {
          this.markerSprite.setFrame(5);
          this.markerSprite.setPosition(this.cellRects[i].centerX() - (this.markerSprite.getWidth() >> 1), this.cellRects[i].centerY() - (this.markerSprite.getHeight() >> 1));
          this.markerSprite.paint(gr);
        }
        else if ((i == this.cursor) && (this.subState == 2))
        {
          this.markerSprite.setFrame(5);
          this.markerSprite.setPosition(this.cellRects[i].centerX() - (this.markerSprite.getWidth() >> 1), this.cellRects[i].centerY() - (this.markerSprite.getHeight() >> 1));
          this.markerSprite.paint(gr);
        }
      }
      else if ((!this.tiles[i].enabled) && (this.tiles[i].state > 0))
      {
        if ((this.phase != 1) && (this.subState != 1))
        {
          this.markerSprite.setFrame(this.tiles[i].index);
          this.markerSprite.setPosition(this.cellRects[i].centerX() - (this.markerSprite.getWidth() >> 1), this.cellRects[i].centerY() - (this.markerSprite.getHeight() >> 1));
          this.markerSprite.paint(gr);
        }
      }
      else if ((i == this.cursor) && (this.subState == 2))
      {
        this.markerSprite.setFrame(5);
        this.markerSprite.setPosition(this.cellRects[i].centerX() - (this.markerSprite.getWidth() >> 1), this.cellRects[i].centerY() - (this.markerSprite.getHeight() >> 1));
        this.markerSprite.paint(gr);
      }
    }
  }
  
  /**
   * One extra column and row cover the part left over when the screen size is not a multiple of
   * the tile size.
   */
  private void drawTiledBackground(Graphics gr)
  {
    if (this.tileImage != null)
    {
      int cols = GameCanvas.width / this.tileImage.getWidth() + 1;
      int rows = GameCanvas.height / this.tileImage.getHeight() + 1;
      for (int x = 0; x < cols; x++) {
        for (int y = 0; y < rows; y++) {
          gr.drawImage(this.tileImage, x * this.tileImage.getWidth(), y * this.tileImage.getHeight(), 20);
        }
      }
    }
  }
  
  /**
   * Draws a nine-slice panel: frames 0 to 2 for the top edge, 3 to 5 for middle rows and 6 to 8
   * for the bottom edge, each row laid out like drawButtonFrame. With a height of 70 and pieces 16
   * high, middle rows go at 16 and 32, an extra one at 38, and the bottom edge at 54.
   */
  private void drawPanel(Graphics gr, Rect rect)
  {
    int middleWidth = (rect.width - (this.panelSprite.getWidth() << 1)) / this.panelSprite.getWidth();
    int middleHeight = (rect.height - (this.panelSprite.getHeight() << 1)) / this.panelSprite.getHeight();
    int x = rect.x;
    int y = rect.y;
    // top edge
    this.panelSprite.setFrame(0);
    this.panelSprite.setPosition(x, y);
    this.panelSprite.paint(gr);
    this.panelSprite.setFrame(1);
    for (int j = 0; j < middleWidth; j++)
    {
      x += this.panelSprite.getWidth();
      this.panelSprite.setPosition(x, y);
      this.panelSprite.paint(gr);
    }
    int endX = rect.right() - (this.panelSprite.getWidth() << 1);
    if (endX > rect.x)
    {
      this.panelSprite.setPosition(endX, y);
      this.panelSprite.paint(gr);
    }
    this.panelSprite.setFrame(2);
    this.panelSprite.setPosition(endX + this.panelSprite.getWidth(), y);
    this.panelSprite.paint(gr);
    // middle rows
    for (int i = 0; i < middleHeight; i++)
    {
      x = rect.x;
      y += this.panelSprite.getHeight();
      this.panelSprite.setFrame(3);
      this.panelSprite.setPosition(x, y);
      this.panelSprite.paint(gr);
      this.panelSprite.setFrame(4);
      for (int j = 0; j < middleWidth; j++)
      {
        x += this.panelSprite.getWidth();
        this.panelSprite.setPosition(x, y);
        this.panelSprite.paint(gr);
      }
      endX = rect.right() - (this.panelSprite.getWidth() << 1);
      if (endX > rect.x)
      {
        this.panelSprite.setPosition(endX, y);
        this.panelSprite.paint(gr);
      }
      this.panelSprite.setFrame(5);
      this.panelSprite.setPosition(endX + this.panelSprite.getWidth(), y);
      this.panelSprite.paint(gr);
    }
    // last middle row, aligned to the bottom
    x = rect.x;
    int r = rect.bottom() - (this.panelSprite.getHeight() << 1);
    this.panelSprite.setFrame(3);
    this.panelSprite.setPosition(x, r);
    this.panelSprite.paint(gr);
    this.panelSprite.setFrame(4);
    for (int j = 0; j < middleWidth; j++)
    {
      x += this.panelSprite.getWidth();
      this.panelSprite.setPosition(x, r);
      this.panelSprite.paint(gr);
    }
    endX = rect.right() - (this.panelSprite.getWidth() << 1);
    if (endX > rect.x)
    {
      this.panelSprite.setPosition(endX, r);
      this.panelSprite.paint(gr);
    }
    this.panelSprite.setFrame(5);
    this.panelSprite.setPosition(endX + this.panelSprite.getWidth(), r);
    this.panelSprite.paint(gr);
    // bottom edge
    x = rect.x;
    r += this.panelSprite.getHeight();
    this.panelSprite.setFrame(6);
    this.panelSprite.setPosition(x, r);
    this.panelSprite.paint(gr);
    this.panelSprite.setFrame(7);
    for (int j = 0; j < middleWidth; j++)
    {
      x += this.panelSprite.getWidth();
      this.panelSprite.setPosition(x, r);
      this.panelSprite.paint(gr);
    }
    endX = rect.right() - (this.panelSprite.getWidth() << 1);
    if (endX > rect.x)
    {
      this.panelSprite.setPosition(endX, r);
      this.panelSprite.paint(gr);
    }
    this.panelSprite.setFrame(8);
    this.panelSprite.setPosition(endX + this.panelSprite.getWidth(), r);
    this.panelSprite.paint(gr);
  }
  
  /**
   * Routes one key press by state and subState. Fire and back tests use keyCode, while direction
   * and numbered tests ask Keys without it.
   */
  public final void keyPressed(int keyCode)
  {
    if (this.transitioning)
    {
      // Only fire leaves the loading message. Message screens get their text laid out again
      // because pause replaced it, the screen in nextState is re-entered without the music switch,
      // and then the music restarts according to the screen.
      if (Keys.isFireKey(keyCode))
      {
        this.transitioning = false;
        if (this.state == 1)
        {
          if (this.subState == 5) {
            this.setDialogText(this.newGameLabel);
          } else if (this.subState == 6) {
            this.setDialogText(this.resumeLabel);
          } else if (this.subState == 7) {
            this.setDialogText(this.storeLabel);
          } else if (this.subState == 8) {
            this.setDialogText(this.buyLabel);
          }
        }
        else if ((this.state == 2) && (this.subState == 8)) {
          this.setDialogText(this.exitConfirmLabel);
        }
        this.enterScreen(false);
        GameCanvas.audio.stop();
        if ((this.state == 2) && ((this.subState == 0) || (this.subState == 2) || (this.subState == 1) || (this.subState == 3) || (this.subState == 4))) {
          GameCanvas.audio.play(Tracks.MENU, -1);
        } else if ((this.state == 2) && (this.subState == 5)) {
          GameCanvas.audio.play(Tracks.GAME, -1);
        } else {
          GameCanvas.audio.play(0, -1);
        }
        this.transitioning = false;
      }
      return;
    }
    // Keys are ignored while a queued screen change counts down.
    if (this.transitionDelay <= 0) {
      switch (this.state)
      {
      case 0: 
        switch (this.subState)
        {
        // Any key skips the logo or splash wait.
        case 2: 
        case 5: 
          this.confirm();
          return;
        // The directions move across the language grid through changeLanguage, whose directions 0
        // to 3 act as up, down, left and right.
        case 3: 
          if ((Keys.isGameAction(1)) || (Keys.isKeyCode(50)))
          {
            this.changeLanguage(0);
            return;
          }
          if ((Keys.isGameAction(2)) || (Keys.isKeyCode(56)))
          {
            this.changeLanguage(1);
            return;
          }
          if ((Keys.isGameAction(3)) || (Keys.isKeyCode(52)))
          {
            this.changeLanguage(2);
            return;
          }
          if ((Keys.isGameAction(4)) || (Keys.isKeyCode(54)))
          {
            this.changeLanguage(3);
            return;
          }
          if ((Keys.isFireKey(keyCode)) || (Keys.isGameAction(5)) || (Keys.isKeyCode(53)))
          {
            this.confirm();
            return;
          }
          break;
        case 4: 
          // Fire turns sound and music on and back turns them off. Both then go on to the splash.
          if (Keys.isFireKey(keyCode))
          {
            soundOn();
            this.confirm();
            return;
          }
          if (Keys.isBackKey(keyCode))
          {
            soundOff();
            this.confirm();
            return;
          }
          break;
        default: 
          return;
        }
        break;
      case 1: 
        switch (this.subState)
        {
        case 0: 
        case 1: 
        case 2: 
          if ((Keys.isGameAction(2)) || (Keys.isKeyCode(56)))
          {
            this.changeSelection(1);
            return;
          }
          if ((Keys.isGameAction(1)) || (Keys.isKeyCode(50)))
          {
            this.changeSelection(-1);
            return;
          }
          if (Keys.isBackKey(keyCode))
          {
            this.goBack();
            return;
          }
          if ((Keys.isFireKey(keyCode)) || (Keys.isGameAction(5)) || (Keys.isKeyCode(53)))
          {
            this.confirm();
            return;
          }
          break;
        case 3: 
          if (Keys.isBackKey(keyCode))
          {
            this.goBack();
            return;
          }
          break;
        case 4: 
          if (Keys.isBackKey(keyCode))
          {
            this.goBack();
            return;
          }
          break;
        case 5: 
        case 6: 
        case 7: 
        case 8: 
          if (Keys.isFireKey(keyCode))
          {
            this.confirm();
            return;
          }
          if (Keys.isBackKey(keyCode))
          {
            this.goBack();
            return;
          }
          break;
        default: 
          return;
        }
        break;
      case 2: 
        switch (this.subState)
        {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
        case 4: 
        case 6: 
          if (Keys.isBackKey(keyCode))
          {
            this.goBack();
            return;
          }
          break;
        // Results accept fire only after the record step. layoutMenu runs first because that step
        // cleared the save, which changes the main menu.
        case 5: 
          if ((this.endStage >= 4) && ((Keys.isFireKey(keyCode)) || (Keys.isGameAction(5)) || (Keys.isKeyCode(53))))
          {
            this.layoutMenu();
            this.confirm();
            return;
          }
          break;
        case 7: 
          if (Keys.isBackKey(keyCode))
          {
            this.goBack();
            return;
          }
          break;
        // Both tests run, with no return between them.
        case 8: 
          if (Keys.isFireKey(keyCode)) {
            this.confirm();
          }
          if (Keys.isBackKey(keyCode)) {
            this.goBack();
          }
          break;
        }
        switch (this.subState)
        {
        // Action 5 or key 53 acts on the cursor cell. On an occupied cell it picks that tile up,
        // drops it if it is already picked, or switches the pick, keeping locked on the picked
        // tile only.
        case 2: 
          if ((Keys.isGameAction(5)) || (Keys.isKeyCode(53)))
          {
            int cell = this.cursor;
            if (!this.tiles[cell].enabled)
            {
              if (this.selectedCell == -1)
              {
                this.tick = 0;
                this.selectedCell = cell;
                this.tiles[cell].locked = true;
                this.highlightReachable();
                return;
              }
              if (this.selectedCell == cell)
              {
                this.tiles[this.selectedCell].locked = false;
                this.selectedCell = -1;
                this.clearHighlights();
                return;
              }
              this.tick = 0;
              this.tiles[this.selectedCell].locked = false;
              this.selectedCell = cell;
              this.tiles[cell].locked = true;
              this.highlightReachable();
              return;
            }
            // On a free cell with a tile picked, a reachable cell completes the move. Otherwise
            // the cell is only marked as the target.
            if (this.selectedCell != -1)
            {
              if (this.tiles[cell].visible)
              {
                // A new move starts with empty match marks and spawn records, and swapFrom and
                // swapTo remember it for undo.
                this.resetSlots();
                for (int i = 0; i < 6; i++) {
                  this.moves[i] = new Move();
                }
                this.targetCell = cell;
                this.moveDelay = 2;
                this.swapFrom = this.selectedCell;
                this.swapTo = this.targetCell;
                this.tiles[this.targetCell].select(this.tiles[this.selectedCell].index);
                this.tiles[this.selectedCell].reset();
                this.clearPreview();
                this.selectedCell = -1;
                this.targetCell = -1;
                // resolveBoard either starts clearing when the move made a run, or promotes the
                // preview and spawns tiles. ready becomes false, so one undo is allowed.
                this.resolveBoard(true, true);
                if (this.ready) {
                  this.ready = false;
                }
                this.clearHighlights();
                return;
              }
              this.targetCell = cell;
              this.tiles[this.targetCell].dragging = true;
            }
            return;
          }
          // Keys 42 and 35 trigger activateAction(0) and activateAction(1).
          if (Keys.isKeyCode(42))
          {
            this.activateAction(0);
            return;
          }
          if (Keys.isKeyCode(35))
          {
            this.activateAction(1);
            return;
          }
          // a direction counts only when no other direction is held
          if ((Keys.isGameAction(1)) || (Keys.isKeyCode(50)))
          {
            if ((!Keys.isGameAction(2)) && (!Keys.isKeyCode(56)) && (!Keys.isGameAction(3)) && (!Keys.isKeyCode(52)) && (!Keys.isGameAction(4)) && (!Keys.isKeyCode(54)))
            {
              moveCursor(0);
              return;
            }
          }
          else if ((Keys.isGameAction(2)) || (Keys.isKeyCode(56)))
          {
            if ((!Keys.isGameAction(1)) && (!Keys.isKeyCode(50)) && (!Keys.isGameAction(3)) && (!Keys.isKeyCode(52)) && (!Keys.isGameAction(4)) && (!Keys.isKeyCode(54)))
            {
              moveCursor(1);
              return;
            }
          }
          else if ((Keys.isGameAction(3)) || (Keys.isKeyCode(52)))
          {
            if ((!Keys.isGameAction(1)) && (!Keys.isKeyCode(50)) && (!Keys.isGameAction(2)) && (!Keys.isKeyCode(56)) && (!Keys.isGameAction(4)) && (!Keys.isKeyCode(54)))
            {
              moveCursor(2);
              return;
            }
          }
          else if (((Keys.isGameAction(4)) || (Keys.isKeyCode(54))) && 
            (!Keys.isGameAction(1)) && (!Keys.isKeyCode(50)) && (!Keys.isGameAction(2)) && (!Keys.isKeyCode(56)) && (!Keys.isGameAction(3)) && (!Keys.isKeyCode(52)))
          {
            moveCursor(3);
            return;
          }
          break;
        case 6: 
          if ((Keys.isGameAction(2)) || (Keys.isKeyCode(56)))
          {
            this.changeSelection(1);
            return;
          }
          if ((Keys.isGameAction(1)) || (Keys.isKeyCode(50)))
          {
            this.changeSelection(-1);
            return;
          }
          if (Keys.isBackKey(keyCode))
          {
            this.goBack();
            return;
          }
          if ((Keys.isFireKey(keyCode)) || (Keys.isGameAction(5)) || (Keys.isKeyCode(53)))
          {
            this.confirm();
            return;
          }
          break;
        }
        break;
      }
    }
  }
  
  /**
   * Carries out the highlighted choice or dialog confirmation of the current screen. Most paths
   * queue the next screen three ticks ahead through queueScreen or queueScreenAt.
   */
  private void confirm()
  {
    switch (this.state)
    {
    case 0: 
      switch (this.subState)
      {
      case 2: 
      case 5: 
        // Cutting the timer to 1 lets the next update tick advance the logo or splash.
        if (this.timer > 1) {
          this.timer = 1;
        }
        return;
      // Loads the chosen language's menu texts and caches every label the screens use. The numbers
      // are text indices in the loaded menu file.
      case 3: 
        ResourceLoader.setLanguage(languageCodes[this.languageIndex]);
        ResourceLoader.loadMenuData(0);
        this.startLabel = ResourceLoader.menuFiles[0].getText(2);
        this.levelLabel = ResourceLoader.menuFiles[0].getText(26);
        this.scoreLabel = ResourceLoader.menuFiles[0].getText(27);
        this.scoreLabelAlt = ResourceLoader.menuFiles[0].getText(28);
        this.bestLabel = ResourceLoader.menuFiles[0].getText(29);
        this.bestLabelAlt = ResourceLoader.menuFiles[0].getText(30);
        this.movesLabel = ResourceLoader.menuFiles[0].getText(31);
        this.gameOverText = ResourceLoader.menuFiles[0].getText(32);
        this.playLabel = ResourceLoader.menuFiles[0].getText(10);
        this.continueLabel = ResourceLoader.menuFiles[0].getText(11);
        this.highScoresLabel = ResourceLoader.menuFiles[0].getText(8);
        this.optionsLabel = ResourceLoader.menuFiles[0].getText(12);
        this.aboutLabel = ResourceLoader.menuFiles[0].getText(13);
        this.quitLabel = ResourceLoader.menuFiles[0].getText(14);
        this.buyLabel = ResourceLoader.menuFiles[0].getText(23);
        this.newGameLabel = ResourceLoader.menuFiles[0].getText(15);
        this.soundLabelPrefix = ResourceLoader.menuFiles[0].getText(9);
        this.tutorialLabel = ResourceLoader.menuFiles[0].getText(16);
        this.resumeLabel = ResourceLoader.menuFiles[0].getText(17);
        this.backLabel = ResourceLoader.menuFiles[0].getText(18);
        this.exitConfirmLabel = ResourceLoader.menuFiles[0].getText(19);
        this.storeLabel = ResourceLoader.menuFiles[0].getText(24);
        this.soundOnLabel = ResourceLoader.menuFiles[0].getText(20);
        this.soundOffLabel = ResourceLoader.menuFiles[0].getText(21);
        this.loadingLabel = ResourceLoader.menuFiles[0].getText(25);
        this.navigate(0, 4);
        return;
      case 4: 
        this.navigate(0, 5);
        return;
      }
      return;
    case 1: 
      switch (this.subState)
      {
      case 0: 
        // With a save, selection 0 resumes the game and 1 opens the dialog that discards the save.
        // Entries from 2 on lead where the no-save entries from 1 on lead.
        if (this.hasSave)
        {
          switch (this.selection)
          {
          case 0: 
            this.queueScreenAt(2, 0, 0);
            return;
          case 1: 
            this.setDialogText(this.storeLabel);
            this.queueScreen(1, 7);
            return;
          case 2: 
            this.queueScreen(1, 3);
            return;
          case 3: 
            this.queueScreenAt(1, 2, 0);
            return;
          case 4: 
            this.queueScreen(1, 4);
            return;
          case 5: 
            this.setDialogText(this.buyLabel);
            this.queueScreen(1, 8);
            return;
          }
          return;
        }
        switch (this.selection)
        {
        case 0: 
          this.queueScreenAt(1, 1, 0);
          return;
        case 1: 
          this.queueScreen(1, 3);
          return;
        case 2: 
          this.queueScreenAt(1, 2, 0);
          return;
        case 3: 
          this.queueScreen(1, 4);
          return;
        case 4: 
          this.setDialogText(this.buyLabel);
          this.queueScreen(1, 8);
          return;
        }
        return;
      case 1: 
        // The highlighted level becomes the game level, and the game screen starts it.
        this.level = this.selection;
        this.queueScreenAt(2, 0, 0);
        return;
      case 2: 
        switch (this.selection)
        {
        case 0: 
          this.soundTogglePending = true;
          this.queueScreen(1, 2);
          return;
        case 1: 
          this.setDialogText(this.resumeLabel);
          this.queueScreen(1, 6);
          return;
        }
        return;
      // Dialog confirmations: 5 quits, and 6 wipes the records and the save and returns to the
      // options list. 7 discards the save and opens level selection, and 8 opens the store URL.
      case 5: 
        Platform.quit();
        return;
      case 6: 
        Progress.bestScore = 0;
        Progress.bestTier = 0;
        Progress.unlockedLevel = 0;
        Progress.save();
        SaveState.clear();
        this.hasSave = false;
        this.layoutMenu();
        this.queueScreenAt(1, 2, 1);
        return;
      case 7: 
        SaveState.clear();
        this.hasSave = false;
        this.layoutMenu();
        this.queueScreenAt(1, 1, 0);
        return;
      case 8: 
        Platform.app.openUrl(this.storeUrl);
        return;
      }
      return;
    case 2: 
      switch (this.subState)
      {
      // Leaving the results opens level selection on the level just played.
      case 5: 
        this.queueScreenAt(1, 1, this.level);
        return;
      case 6: 
        switch (this.selection)
        {
        case 0: 
          // Sound toggle: the queued screen is the pause menu itself, and update runs the toggle
          // in its place.
          this.soundTogglePending = true;
          this.queueScreenAt(2, 6, 0);
          return;
        case 1: 
          this.queueScreen(2, 7);
          return;
        case 2: 
          this.setDialogText(this.exitConfirmLabel);
          this.queueScreen(2, 8);
          return;
        }
        return;
      // Leaving the game: layoutMenu refreshes the main menu, whose entries depend on the save
      // written when play was left for the pause menu.
      case 8: 
        this.layoutMenu();
        this.queueScreenAt(1, 0, 0);
        return;
      }
      return;
    }
  }
  
  /**
   * Handles the back key. Menus return to the entry that opened them, and in-game screens return
   * to the pause menu or to play.
   */
  private void goBack()
  {
    switch (this.state)
    {
    case 0: 
      switch (this.subState)
      {
      case 2: 
      case 5: 
        if (this.timer > 1) {
          this.timer = 1;
        }
        return;
      }
      return;
    case 1: 
      switch (this.subState)
      {
      // Back on the main menu opens the dialog whose confirmation quits.
      case 0: 
        this.setDialogText(this.newGameLabel);
        this.queueScreen(1, 5);
        return;
      case 1: 
        this.queueScreenAt(1, 0, 0);
        return;
      // Each sub-menu returns to the main menu with the entry that opened it selected. That index
      // is one higher when a save adds the resume entry.
      case 2: 
        if (this.hasSave)
        {
          this.queueScreenAt(1, 0, 3);
          return;
        }
        this.queueScreenAt(1, 0, 2);
        return;
      case 3: 
        if (this.hasSave)
        {
          this.queueScreenAt(1, 0, 2);
          return;
        }
        this.queueScreenAt(1, 0, 1);
        return;
      case 4: 
        if (this.hasSave)
        {
          this.queueScreenAt(1, 0, 4);
          return;
        }
        this.queueScreenAt(1, 0, 3);
        return;
      case 5: 
        this.queueScreen(1, 0);
        return;
      case 6: 
        this.queueScreenAt(1, 2, 1);
        return;
      case 7: 
        this.queueScreenAt(1, 0, 1);
        return;
      case 8: 
        if (this.hasSave)
        {
          this.queueScreenAt(1, 0, 5);
          return;
        }
        this.queueScreenAt(1, 0, 4);
        return;
      }
      return;
    case 2: 
      switch (this.subState)
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
        // Back during play saves the game, unlocks the reached level and opens the pause menu at
        // once, without the three-tick delay.
        if (!this.gameOver)
        {
          this.saveGame();
          if (this.level > Progress.unlockedLevel)
          {
            Progress.unlockedLevel = this.level;
            if (Progress.unlockedLevel > 4) {
              Progress.unlockedLevel = 4;
            }
            Progress.save();
          }
          this.requestScreen(2, 6, 0, true);
        }
        return;
      // Back from the pause menu returns to play. If the game has already ended, it opens the
      // results through endGame instead.
      case 6: 
        if (this.gameOver)
        {
          this.endGame();
          return;
        }
        this.navigate(2, 2);
        return;
      case 7: 
        this.queueScreenAt(2, 6, 1);
        return;
      case 8: 
        this.queueScreenAt(2, 6, 2);
        return;
      }
      return;
    }
  }
  
  /**
   * Wraps the text to the messageRect width less a sixteenth and sizes messageRect to the line
   * count plus one; 3 lines in a 16-pixel font give a height of 64. messageRect comes from
   * layoutMenu, which must have run first.
   */
  private void setDialogText(String text)
  {
    if (this.textBlock == null) {
      this.textBlock = new TextBlock(this.font);
    }
    int itemWidth = this.messageRect.width - (this.messageRect.width >> 4);
    this.textBlock.layout(text, itemWidth);
    int count = this.textBlock.height() / this.font.height();
    if (count < 1) {
      count = 1;
    }
    this.messageRect.height = ((count + 1) * this.font.height());
  }
  
  /**
   * Moves scrollOffset one font line per call, clamped between 0 and scrollMax. When the text
   * fits, scrollMax is negative, and the text never moves down.
   */
  private void scrollDialog()
  {
    if (((Keys.isGameAction(1)) || (Keys.isKeyCode(50))) && 
      (this.scrollOffset > 0))
    {
      this.scrollOffset -= this.font.height();
      if (this.scrollOffset < 0) {
        this.scrollOffset = 0;
      }
    }
    if (((Keys.isGameAction(2)) || (Keys.isKeyCode(56))) && 
      (this.scrollOffset < this.scrollMax))
    {
      this.scrollOffset += this.font.height();
      if (this.scrollOffset > this.scrollMax) {
        this.scrollOffset = this.scrollMax;
      }
    }
  }
  
  /**
   * Turns sound and music on for the audio player and in Progress.soundOn, without saving
   * Progress. toggleSound does the saving.
   */
  private static void soundOn()
  {
    Progress.soundOn = true;
    GameCanvas.audio.setSoundEnabled(true);
    GameCanvas.audio.setMusicEnabled(true);
  }
  
  /**
   * Counterpart of soundOn that turns both off, also without saving.
   */
  private static void soundOff()
  {
    Progress.soundOn = false;
    GameCanvas.audio.setSoundEnabled(false);
    GameCanvas.audio.setMusicEnabled(false);
  }
  
  // language buttons: one on top, then two rows of two
  private void changeLanguage(int direction)
  {
    // Direction 0 moves up a row: from 3 it gives 1, from 4 it gives 2, and from 1 or 2 it gives
    // 0. Direction 1 goes from 0 to 1 and adds 2 from 1 or 2. Direction 2 moves 2 to 1 and 4 to 3,
    // and direction 3 moves 1 to 2 and 3 to 4. Other moves leave the index unchanged.
    switch (direction)
    {
    case 0: 
      if (this.languageIndex > 0)
      {
        this.languageIndex -= 2;
        if (this.languageIndex < 0) {
          this.languageIndex = 0;
        }
      }
      break;
    case 1: 
      if (this.languageIndex == 0)
      {
        this.languageIndex += 1;
      }
      else if (this.languageIndex < 3)
      {
        this.languageIndex += 2;
        return;
      }
      break;
    case 2: 
      if ((this.languageIndex > 0) && (this.languageIndex % 2 == 0)) {
        this.languageIndex -= 1;
      }
      break;
    case 3: 
      if (this.languageIndex % 2 == 1) {
        this.languageIndex += 1;
      }
      break;
    }
  }
  
  /**
   * Moves the cursor one cell with wrap-around. Up from 3 gives 45, down from 45 gives 3, left
   * from 14 gives 20 and right from 20 gives 14.
   */
  private void moveCursor(int direction)
  {
    if (this.cursorBusy) {
      return;
    }
    this.cursorBusy = true;
    switch (direction)
    {
    case 0: 
      this.cursor -= 7;
      if (this.cursor < 0) {
        this.cursor += 49;
      }
      break;
    case 1: 
      this.cursor += 7;
      if (this.cursor > 48) {
        this.cursor -= 49;
      }
      break;
    case 2: 
      if (this.cursor % 7 == 0) {
        this.cursor += 6;
      } else {
        this.cursor -= 1;
      }
      break;
    case 3: 
      if (this.cursor % 7 == 6) {
        this.cursor -= 6;
      } else {
        this.cursor += 1;
      }
      break;
    }
    // With a tile picked, the cell under the cursor becomes the target, unless the cursor returns
    // to the picked tile with no target set yet. Only a free, reachable cell gets the target
    // marker and a preview path.
    if ((this.selectedCell != -1) && (this.cursor != this.targetCell))
    {
      if (this.targetCell != -1)
      {
        this.tiles[this.targetCell].released = false;
        this.tiles[this.targetCell].dragging = false;
      }
      if ((this.targetCell != -1) || (this.selectedCell != this.cursor))
      {
        this.targetCell = this.cursor;
        if ((this.cursor != this.selectedCell) && (this.tiles[this.cursor].enabled) && (this.tiles[this.cursor].visible))
        {
          this.tiles[this.targetCell].released = true;
          this.showPreview();
        }
        else
        {
          this.clearPreview();
        }
      }
    }
    this.cursorBusy = false;
  }
  
  /**
   * Flips and saves the sound setting, then restarts or stops the music. It rewrites the sound
   * entry's label in the menu options list or, outside state 1, in the pause menu list.
   */
  private void toggleSound()
  {
    Progress.soundOn = !Progress.soundOn;
    Progress.save();
    if (Progress.soundOn)
    {
      soundOn();
      GameCanvas.audio.stop();
      GameCanvas.audio.play(0, -1);
    }
    else
    {
      soundOff();
      GameCanvas.audio.stop();
    }
    if (this.state == 1)
    {
      this.levelItems[0] = new StringBuffer().append(this.soundLabelPrefix).append(" ").append(Progress.soundOn ? this.soundOnLabel : this.soundOffLabel).toString();
      return;
    }
    this.optionItems[0] = new StringBuffer().append(this.soundLabelPrefix).append(" ").append(Progress.soundOn ? this.soundOnLabel : this.soundOffLabel).toString();
  }
  
  /**
   * Moves the selection one step, with wrap-around, among the entries of the current list. On the
   * level screen only unlocked levels count, at most 4, so with unlockedLevel 2, going back from 0
   * lands on 2.
   */
  private void changeSelection(int direction)
  {
    int count = 0;
    switch (this.state)
    {
    case 1: 
      switch (this.subState)
      {
      case 0: 
        count = this.mainButtons.length;
        break;
      case 1: 
        count = Progress.unlockedLevel + 1;
        if (count > 4) {
          count = 4;
        }
        break;
      case 2: 
        count = 2;
        break;
      }
      break;
    case 2: 
      count = 3;
      break;
    }
    if (direction > 0)
    {
      this.selection = ((this.selection + 1) % count);
      return;
    }
    if (this.selection > 0)
    {
      this.selection -= 1;
      return;
    }
    this.selection = (count - 1);
  }
  
  /**
   * Action 0 toggles diagonal mode when hints remain, without spending one, and refreshes the
   * highlights and the target. Action 1 undoes the last move when an undo is allowed.
   */
  private void activateAction(int action)
  {
    switch (action)
    {
    case 0: 
      if (this.hints > 0)
      {
        this.diagonalMode = (!this.diagonalMode);
        if (this.selectedCell != -1)
        {
          this.highlightReachable();
          if (this.targetCell != -1)
          {
            this.tiles[this.targetCell].released = false;
            this.tiles[this.targetCell].dragging = false;
          }
          if (this.targetCell != -1)
          {
            this.targetCell = this.cursor;
            if ((this.cursor != this.selectedCell) && (this.tiles[this.cursor].enabled) && (this.tiles[this.cursor].visible))
            {
              this.tiles[this.targetCell].released = true;
              this.showPreview();
              return;
            }
            this.clearPreview();
            return;
          }
        }
      }
      break;
    case 1: 
      // Undo takes back one combo step, the hint refund or bonus, diagonal mode and the points,
      // then spends a token. It drops any pick and starts the undo steps of sub-state 4.
      if ((this.tokens > 0) && (!this.ready))
      {
        if (this.combo > 0) {
          this.combo -= 1;
        }
        if (this.pendingHints != 0)
        {
          this.hints += this.pendingHints;
          if (this.hints > 99) {
            this.hints = 99;
          }
          this.pendingHints = 0;
        }
        if (this.diagonalMode) {
          this.diagonalMode = false;
        }
        if (this.pendingScore != 0)
        {
          this.score -= this.pendingScore;
          this.pendingScore = 0;
        }
        this.tokens -= 1;
        this.ready = true;
        this.stepDelay = 2;
        this.stepPhase = 0;
        if (this.selectedCell != -1)
        {
          this.tiles[this.selectedCell].locked = false;
          this.selectedCell = -1;
          this.clearHighlights();
        }
        if (this.targetCell != -1)
        {
          this.tiles[this.targetCell].released = false;
          this.tiles[this.targetCell].dragging = false;
          this.targetCell = -1;
        }
        this.clearPreview();
        this.navigate(2, 4);
      }
      break;
    }
  }
  
  /**
   * Marks each free cell visible when Groups.reachable says the picked tile can reach it. In
   * diagonal mode, or with nothing picked, every free cell is visible.
   */
  private void highlightReachable()
  {
    if ((!diagonalMode) && (selectedCell != -1))
    {
      boolean[] reachable = Groups.reachable(selectedCell, tiles);
      for (int i = 0; i < 49; i++) {
        if (tiles[i].enabled) {
          if (reachable[i]) {
            tiles[i].visible = true;
          } else {
            tiles[i].visible = false;
          }
        }
      }
      return;
    }
    clearHighlights();
  }
  
  /**
   * Makes every free cell visible again.
   */
  private void clearHighlights()
  {
    for (int i = 0; i < 49; i++) {
      if ((tiles[i].enabled) && (!tiles[i].visible)) {
        tiles[i].visible = true;
      }
    }
  }
  
  /**
   * Scans every line that can hold four cells: 7 rows, 7 columns and 7 diagonals each way. It
   * marks runs of four or more and scores them. syncMovesEnded says a player move just ended, and
   * skipSync chooses navigate over a bare subState write, which lets saveGame avoid screen entry.
   */
  private void resolveBoard(boolean syncMovesEnded, boolean skipSync)
  {
    matchGroups = 0;
    roundBonus = 0;
    int[] buffer = new int[7];
    // rows
    for (int g = 0; g < 7; g++)
    {
      for (int h = 0; h < 7; h++)
      {
        buffer[h] = -1;
        int cell;
        if ((cell = findCell(h, g)) != -1) {
          buffer[h] = cell;
        } else {
          // findCell returns -1 only when no tile holds the coordinates. The slot then stays -1,
          // which breaks any run.
          System.out.println("ERROR");
        }
      }
      scanLine(buffer);
    }
    // columns
    for (int h = 0; h < 7; h++)
    {
      for (int g = 0; g < 7; g++)
      {
        buffer[g] = -1;
        int cell;
        if ((cell = findCell(h, g)) != -1) {
          buffer[g] = cell;
        } else {
          System.out.println("ERROR");
        }
      }
      scanLine(buffer);
    }
    // diagonals running down-right
    int startX = 0;
    int startY = 3;
    for (int e = 0; e < 7; e++)
    {
      for (int f = 0; f < 7; f++) {
        buffer[f] = -1;
      }
      int x = startX;
      int y = startY;
      for (int f = 0; f < 7; f++)
      {
        int cell;
        if ((cell = findCell(x, y)) != -1) {
          buffer[f] = cell;
        } else {
          System.out.println("ERROR");
        }
        if ((x == 6) || (y == 6)) {
          break;
        }
        x++;
        y++;
      }
      scanLine(buffer);
      if (startY > 0) {
        startY--;
      } else {
        startX++;
      }
    }
    // diagonals running up-right
    int fromX = 0;
    int fromY = 3;
    for (int e = 0; e < 7; e++)
    {
      for (int f = 0; f < 7; f++) {
        buffer[f] = -1;
      }
      int x = fromX;
      int y = fromY;
      for (int f = 0; f < 7; f++)
      {
        int cell;
        if ((cell = findCell(x, y)) != -1) {
          buffer[f] = cell;
        } else {
          System.out.println("ERROR");
        }
        if ((x == fromY) || (y == fromX)) {
          break;
        }
        x++;
        y--;
      }
      scanLine(buffer);
      if (fromY < 6) {
        fromY++;
      } else {
        fromX++;
      }
    }
    // A move made in diagonal mode costs a hint, which an undo can refund, and clears firstRound.
    if (diagonalMode)
    {
      diagonalMode = false;
      hints -= 1;
      pendingHints = 1;
      firstRound = 0;
    }
    else if (firstRound == 0)
    {
      firstRound += 1;
    }
    else
    {
      pendingHints = 0;
    }
    // For example, with combo 1 and one run of five, 28 * 2 = 56 points are added, because
    // scanLine has already raised combo to 2 before it is used here.
    if (matchGroups > 0)
    {
      if (firstRound > 0) {
        pendingHints = 0;
      }
      pendingScore = (roundBonus * combo);
      score += roundBonus * combo;
      levelProgress -= matchGroups;
      // Level-up: 40 more groups are needed, one undo token is added, and the preview gains one
      // more slot, up to 6.
      if (levelProgress <= 0)
      {
        level += 1;
        levelProgress += 40;
        tokens += 1;
        if (tokens > 99) {
          tokens = 99;
        }
        int count = level + 3;
        if (count > 6) {
          count = 6;
        }
        for (int i = 0; i < count; i++) {
          if (pendingTiles[i] == -1) {
            pendingTiles[i] = ((byte)Rnd.nextInt(5));
          }
        }
      }
      // Clearing two or more runs at once grants one hint per extra run. If that passes 99, the
      // cut part is added back to pendingHints, so undo removes only what was granted. With 98
      // hints and three runs, hints becomes 99 and pendingHints -1.
      if (matchGroups >= 2)
      {
        hints += matchGroups - 1;
        pendingHints -= matchGroups - 1;
        if (hints > 99)
        {
          int extra = hints - 99;
          hints -= extra;
          pendingHints += extra;
        }
      }
      // With skipSync false, screen entry is skipped, so enterScreen's setup of clearing states
      // for (2, 3) does not run, and saveGame applies the matches itself.
      if (skipSync)
      {
        navigate(2, 3);
        return;
      }
      subState = 3;
      return;
    }
    // A move that makes no run resets the combo. After a player move, the preview becomes the
    // queue and spawning starts.
    combo = 0;
    pendingScore = 0;
    if (syncMovesEnded)
    {
      resetSlots();
      advanceQueue();
      moveDelay = 2;
      spawnDelay = 2;
      navigate(2, 1);
      return;
    }
    if (skipSync)
    {
      navigate(2, 2);
      return;
    }
    subState = 2;
  }
  
  /**
   * Empties every cell marked in slots and counts them in matchedCount. The marks stay for undo.
   */
  private void applyMatches()
  {
    matchedCount = 0;
    for (int i = 0; i < 49; i++) {
      if (slots[i].value != -1)
      {
        matchedCount += 1;
        tiles[i].reset();
      }
    }
  }
  
  /**
   * Finds a run of four or more equal occupied tiles in one line and marks its cells in slots with
   * their type; -1 entries and free cells break a run. bestEnd follows the run while it grows, so
   * [2,2,2,2,2,free,3] gives length 5 ending at index 4, and a seven-cell line holds at most one
   * such run. The run adds its length to cellsLeft, plus one group, one combo step and
   * bonusTable[length - 4].
   */
  private void scanLine(int[] buffer)
  {
    int lastValue = -1;
    int matchCount = 0;
    int bestLength = 0;
    int bestEnd = -1;
    for (int i = 0; i < buffer.length; i++) {
      if ((buffer[i] != -1) && (!tiles[buffer[i]].enabled))
      {
        if (tiles[buffer[i]].index != lastValue)
        {
          lastValue = tiles[buffer[i]].index;
          matchCount = 1;
        }
        else
        {
          matchCount++;
          if (matchCount >= 4)
          {
            bestLength = matchCount;
            bestEnd = i;
          }
        }
      }
      else
      {
        lastValue = -1;
        matchCount = 0;
      }
    }
    if ((bestLength >= 4) && (bestEnd != -1))
    {
      cellsLeft += bestLength;
      matchGroups += 1;
      combo += 1;
      roundBonus += bonusTable[(bestLength - 4)];
      for (int i = 0; i < bestLength; i++)
      {
        int cellIndex = buffer[(bestEnd - i)];
        slots[cellIndex].value = tiles[cellIndex].index;
      }
    }
  }
  
  /**
   * Finds by linear search the cell whose tile holds column x and row y, which ItemSlot's width
   * and height fields carry as buildGrid sets them. Returns -1 when no cell matches.
   */
  private int findCell(int x, int y)
  {
    for (int i = 0; i < 49; i++) {
      if ((tiles[i].width == x) && (tiles[i].height == y)) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Replaces every match mark with a new Slot and zeroes matchedCount. It runs before each move,
   * after a run-free move and at a new game.
   */
  private void resetSlots()
  {
    for (int i = 0; i < 49; i++) {
      slots[i] = new Slot();
    }
    matchedCount = 0;
  }
  
  /**
   * Creates the 49 cells in row-major order, so cell i sits at column i % 7 and row i / 7.
   */
  private void buildGrid()
  {
    int i = 0;
    for (int h = 0; h < 7; h++) {
      for (int w = 0; w < 7; w++)
      {
        tiles[i] = new ItemSlot(w, h);
        i++;
      }
    }
  }
  
  /**
   * Removes the target's reachable marker and the whole preview path.
   */
  private void clearPreview()
  {
    if (targetCell != -1) {
      tiles[targetCell].released = false;
    }
    for (int i = 0; i < 49; i++) {
      if (tiles[i].pressed) {
        tiles[i].pressed = false;
      }
    }
  }
  
  /**
   * Marks with pressed the cells that Groups.path returns for moving the picked tile to the
   * target, passing the current diagonal mode.
   */
  private void showPreview()
  {
    boolean[] preview = Groups.path(selectedCell, targetCell, tiles, diagonalMode);
    for (int i = 0; i < 49; i++) {
      if (preview[i]) {
        tiles[i].pressed = true;
      } else {
        tiles[i].pressed = false;
      }
    }
  }
  
  /**
   * Loads the stored records, then enters state 0, sub-state 0, which loads resources and runs
   * straight on to the logo screen.
   */
  public final void init()
  {
    Progress.load();
    navigate(0, 0);
  }
  
  /**
   * Outside the boot screens, stops audio and saves a running game, swapping it for the pause menu
   * without switching music. It then shows the loading message until fire is pressed.
   */
  public final void pause()
  {
    if (this.state != 0)
    {
      GameCanvas.audio.stop();
      if ((this.state == 2) && (this.subState != 6) && (this.subState != 7) && (this.subState != 8) && (!this.gameOver))
      {
        saveGame();
        if (this.level > Progress.unlockedLevel)
        {
          Progress.unlockedLevel = this.level;
          if (Progress.unlockedLevel > 4) {
            Progress.unlockedLevel = 4;
          }
          Progress.save();
        }
        requestScreen(2, 6, 0, false);
      }
      this.transitioning = true;
      this.setDialogText(this.loadingLabel);
    }
  }
  
  /**
   * Enters a screen at once, keeping the current selection and switching music.
   */
  private void navigate(int state, int sub)
  {
    requestScreen(state, sub, this.selection, true);
  }
  
  /**
   * Records the target screen and enters it at once. A pending sound toggle runs in its place, and
   * then the screen is not entered.
   */
  private void requestScreen(int state, int sub, int sel, boolean callEnter)
  {
    this.nextState = state;
    this.nextSub = sub;
    this.nextSelection = sel;
    if (this.soundTogglePending)
    {
      this.soundTogglePending = false;
      this.toggleSound();
      return;
    }
    this.enterScreen(callEnter);
  }
  
  /**
   * Queues a screen, keeping the current selection.
   */
  private void queueScreen(int state, int sub)
  {
    this.queueScreenAt(state, sub, this.selection);
  }
  
  /**
   * Records the target screen and lets update enter it after three ticks.
   */
  private void queueScreenAt(int state, int sub, int sel)
  {
    this.nextState = state;
    this.nextSub = sub;
    this.nextSelection = sel;
    this.transitionDelay = 3;
  }
  
  /**
   * Commits nextState, nextSub and nextSelection after preparing the dialog and music, then runs
   * the new screen's entry work. The old state is compared with the next one before the commit, so
   * the music follows the transition.
   */
  private void enterScreen(boolean playMusic)
  {
    // The long text screens (1, 3) and (2, 7) and the about screen (1, 4) get a dialogRect fitted
    // between menuTop and the bottom frames.
    if (((this.nextState == 1) && ((this.nextSub == 4) || (this.nextSub == 3))) || ((this.nextState == 2) && (this.nextSub == 7)))
    {
      int availableHeight = GameCanvas.height - this.menuTop - this.frameSprite.getHeight() - this.font.height() + (this.font.height() >> 2);
      if ((GameCanvas.width >= 240) && (GameCanvas.height >= 320)) {
        availableHeight += (this.font.height() >> 2);
      }
      if ((this.nextState == 1) && (this.nextSub == 4))
      {
        // About dialog: three quarters of the width, or of the height in landscape, and as high as
        // the logo plus four lines, capped to the available space.
        int dialogWidth = GameCanvas.width - (GameCanvas.width >> 2);
        if (GameCanvas.width > GameCanvas.height) {
          dialogWidth = GameCanvas.height - (GameCanvas.height >> 2);
        }
        int totalHeight = this.logoImage.getHeight() + (this.font.height() << 2);
        if (totalHeight > availableHeight) {
          totalHeight = availableHeight;
        }
        int dialogTop = this.menuTop + (availableHeight >> 1) - (totalHeight >> 1);
        this.dialogRect = new Rect((GameCanvas.width >> 1) - (dialogWidth >> 1), dialogTop, dialogWidth, totalHeight);
      }
      else
      {
        int dialogWidth = GameCanvas.width - (GameCanvas.width >> 3);
        int totalHeight = availableHeight;
        int dialogTop = this.menuTop + (availableHeight >> 1) - (totalHeight >> 1);
        // Tall screens grow the text dialog by extra and move its top up by the same amount,
        // because grown equals totalHeight. With a 20-pixel font on 480 by 800, the dialog is 30
        // pixels taller with its bottom in place.
        if ((GameCanvas.width >= 480) && (GameCanvas.height >= 800))
        {
          int extra = this.font.height() + (this.font.height() >> 1);
          int grown = availableHeight + extra;
          totalHeight = grown;
          dialogTop = this.menuTop - extra + (grown >> 1) - (totalHeight >> 1);
        }
        else if (((GameCanvas.width < 480) || (GameCanvas.height < 640)) && (GameCanvas.width >= 360) && (GameCanvas.height >= 640))
        {
          // This case covers screens 360 to 479 wide and at least 640 high, growing the dialog by
          // two lines.
          int extra = this.font.height() << 1;
          int grown = availableHeight + extra;
          totalHeight = grown;
          dialogTop = this.menuTop - extra + (grown >> 1) - (totalHeight >> 1);
        }
        this.dialogRect = new Rect((GameCanvas.width >> 1) - (dialogWidth >> 1), dialogTop, dialogWidth, totalHeight);
        
        // busy keeps update and drawScrollingText away while the text is laid out.
        this.busy = true;
        String text = new StringBuffer().append(ResourceLoader.menuFiles[0].getText(40)).append("\n\n").append(ResourceLoader.menuFiles[0].getText(42)).toString();
        if (this.alternateLabels) {
          text = new StringBuffer().append(text).append("\n\n").append(ResourceLoader.menuFiles[0].getText(43)).toString();
        }
        if (this.textBlock == null) {
          this.textBlock = new TextBlock(this.font);
        }
        int itemWidth = this.dialogRect.width - (this.dialogRect.width >> 4);
        this.textBlock.layout(text, itemWidth);
        int offsetTop = this.dialogRect.y + (this.scrollSprite.getHeight() << 1);
        int offsetBottom = this.dialogRect.bottom() - (this.scrollSprite.getHeight() << 1);
        int clipHeight = offsetBottom - offsetTop;
        this.scrollOffset = 0;
        // scrollMax is how far the text overruns the clip area. The arrows go one and a half arrow
        // heights above the clip and half a height below it.
        this.scrollMax = (this.textBlock.height() - clipHeight);
        int x = (GameCanvas.width >> 1) - (this.scrollSprite.getWidth() >> 1);
        int upY = offsetTop - this.scrollSprite.getHeight() - (this.scrollSprite.getHeight() >> 1);
        int downY = offsetBottom + (this.scrollSprite.getHeight() >> 1);
        this.scrollRects[0] = new Rect(x, upY, this.scrollSprite.getWidth(), this.scrollSprite.getHeight());
        this.scrollRects[1] = new Rect(x, downY, this.scrollSprite.getWidth(), this.scrollSprite.getHeight());
        this.busy = false;
      }
    }
    // Music: boot to menus plays track 0, and menus to game plays Tracks.MENU. In game, entering
    // the pause menu from play or leaving the results for the menus plays track 0, leaving the
    // pause menu for play plays Tracks.MENU, and entering the results plays Tracks.GAME.
    if (playMusic) {
      if ((this.state == 0) && (this.nextState == 1))
      {
        GameCanvas.audio.stop();
        GameCanvas.audio.play(0, -1);
      }
      else if ((this.state == 1) && (this.nextState == 2))
      {
        GameCanvas.audio.stop();
        GameCanvas.audio.play(Tracks.MENU, -1);
      }
      else if (this.state == 2)
      {
        if (((this.subState != 7) && (this.subState != 8) && (this.nextSub == 6)) || ((this.subState == 5) && (this.nextState == 1)))
        {
          GameCanvas.audio.stop();
          GameCanvas.audio.play(0, -1);
        }
        else if ((this.subState == 6) && (this.nextSub != 7) && (this.nextSub != 8))
        {
          GameCanvas.audio.stop();
          GameCanvas.audio.play(Tracks.MENU, -1);
        }
        else if (this.nextSub == 5)
        {
          GameCanvas.audio.stop();
          GameCanvas.audio.play(Tracks.GAME, -1);
        }
      }
    }
    this.state = this.nextState;
    this.subState = this.nextSub;
    this.selection = this.nextSelection;
    switch (this.state)
    {
    case 0: 
      switch (this.subState)
      {
      // Loads every font, image and sprite the screens use and binds them to fields, then
      // continues straight into sub-state 1. The sprite and image numbers are resource indices.
      case 0: 
        busy = true;
        ResourceLoader.loadFonts(new int[] { 0, 1 });
        ResourceLoader.loadImages(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
        ResourceLoader.loadSprites(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 });
        ResourceLoader.loadImage(3);
        background = ResourceLoader.images[3];
        font = ResourceLoader.fonts[0];
        smallFont = ResourceLoader.fonts[1];
        logoImage = ResourceLoader.images[1];
        splashImage = ResourceLoader.images[2];
        menuBackground = ResourceLoader.images[4];
        counterBackground = ResourceLoader.images[5];
        lockImage = ResourceLoader.images[6];
        gameOverImage = ResourceLoader.images[7];
        cellImage = ResourceLoader.images[8];
        selectedCellImage = ResourceLoader.images[9];
        menuButtonSprite = ResourceLoader.sprites[0];
        frameSprite = ResourceLoader.sprites[1];
        counterSprite = ResourceLoader.sprites[2];
        buttonSprite = ResourceLoader.sprites[3];
        buttonSpriteMid = ResourceLoader.sprites[4];
        buttonSpriteEnd = ResourceLoader.sprites[5];
        panelSprite = ResourceLoader.sprites[6];
        rowSprite = ResourceLoader.sprites[7];
        scrollSprite = ResourceLoader.sprites[8];
        cellSprite = ResourceLoader.sprites[9];
        cellSpriteAlt = ResourceLoader.sprites[10];
        iconSprite = ResourceLoader.sprites[11];
        markerSprite = ResourceLoader.sprites[12];
        barSprite = ResourceLoader.sprites[13];
        tierSprite1 = ResourceLoader.sprites[14];
        tierSprite2 = ResourceLoader.sprites[15];
        tierSprite3 = ResourceLoader.sprites[16];
        particleSprite = ResourceLoader.sprites[17];
        ResourceLoader.loadSprite(18);
        pointerSprite = ResourceLoader.sprites[18];
        ResourceLoader.loadImage(10);
        tileImage = ResourceLoader.images[10];
        navigate(0, 1);
        busy = false;
        return;
      case 1: 
        // Reads the store settings and lays out the boot screens, then moves on to the logo.
        loadUrls();
        return;
      case 3: 
        // The wobble speed is one pixel per 120 pixels of width, or per 160 pixels of height in
        // landscape.
        bgDirection = 1;
        bgOffset = 0;
        bgSpeed = (GameCanvas.width / 120);
        if (GameCanvas.width > GameCanvas.height) {
          bgSpeed = (GameCanvas.height / 160);
        }
        return;
      }
      return;
    case 1: 
      return;
    case 2: 
      switch (this.subState)
      {
      case 0: 
        startGame();
        return;
      // Clearing starts: every matched cell gets state 1, drawn as clearing, and phase starts at
      // 0.
      case 3: 
        for (int i = 0; i < 49; i++) {
          if (this.slots[i].value != -1) {
            this.tiles[i].state = 1;
          }
        }
        this.phase = 0;
        return;
      }
      return;
    }
  }
  
  /**
   * Picks the store URL application property for the current language, falling back to the en-GB
   * one, and reads C2M-BuySetup. It then lays out the language buttons, the prompt box, the
   * padding and the bottom corners.
   */
  private void loadUrls()
  {
    busy = true;
    try
    {
      if (ResourceLoader.language.compareTo("pt") == 0) {
        storeUrl = Platform.app.getAppProperty("C2M-URL-pt-PT");
      } else if (ResourceLoader.language.compareTo("es") == 0) {
        storeUrl = Platform.app.getAppProperty("C2M-URL-es-ES");
      } else if (ResourceLoader.language.compareTo("fr") == 0) {
        storeUrl = Platform.app.getAppProperty("C2M-URL-fr-FR");
      } else if (ResourceLoader.language.compareTo("de") == 0) {
        storeUrl = Platform.app.getAppProperty("C2M-URL-de-DE");
      } else {
        storeUrl = Platform.app.getAppProperty("C2M-URL-en-GB");
      }
    }
    catch (Exception e)
    {
      storeUrl = null;
    }
    try
    {
      buySetupValue = Platform.app.getAppProperty("C2M-BuySetup");
    }
    catch (Exception e)
    {
      buySetupValue = null;
    }
    languageIndex = 0;
    // Each row of two buttons gets three equal gaps across, and three button rows share four equal
    // vertical gaps above the bottom frame. With a height of 320, a 40-pixel frame and 60-pixel
    // buttons, topY is 25 and rows start at 25, 110 and 195.
    int spacing = (GameCanvas.width - (this.menuButtonSprite.getWidth() << 1)) / 3;
    int topY = (GameCanvas.height - this.frameSprite.getHeight() - this.menuButtonSprite.getHeight() * 3) / 4;
    this.menuRects[0] = new Rect((GameCanvas.width >> 1) - (this.menuButtonSprite.getWidth() >> 1), topY, this.menuButtonSprite.getWidth(), this.menuButtonSprite.getHeight());
    int i = 1;
    for (int j = 0; j < 2; j++)
    {
      int top = topY + (j + 1) * (this.menuButtonSprite.getHeight() + topY);
      this.menuRects[i] = new Rect(spacing, top, this.menuButtonSprite.getWidth(), this.menuButtonSprite.getHeight());
      this.menuRects[(i + 1)] = new Rect((spacing << 1) + this.menuButtonSprite.getWidth(), top, this.menuButtonSprite.getWidth(), this.menuButtonSprite.getHeight());
      i += 2;
    }
    int width = GameCanvas.width - (GameCanvas.width >> 2);
    int height = this.font.height() << 1;
    this.textRect = new Rect((GameCanvas.width >> 1) - (width >> 1), (GameCanvas.height >> 1) - (height >> 1), width, height);
    // The bottom corner area is the frame height plus an eighth. padding is a quarter of the frame
    // width less 2, at least 2.
    this.bottomHeight = this.frameSprite.getHeight() + (this.frameSprite.getHeight() >> 3);
    this.padding = ((this.frameSprite.getWidth() >> 2) - 2);
    if (this.padding < 2) {
      this.padding = 2;
    }
    int navWidth = this.frameSprite.getWidth() + (this.frameSprite.getWidth() >> 2);
    this.navRects[0] = new Rect(0, GameCanvas.height - this.bottomHeight, navWidth, this.bottomHeight);
    this.navRects[1] = new Rect(GameCanvas.width - navWidth, GameCanvas.height - this.bottomHeight, navWidth, this.bottomHeight);
    this.timer = 60;
    this.navigate(0, 2);
    this.busy = false;
  }
  
  /**
   * Rebuilds the menu layout and labels from the save state and the buy setup. It runs before the
   * main menu and whenever the save may have changed.
   */
  private void layoutMenu()
  {
    this.selection = 0;
    if (SaveState.exists()) {
      this.hasSave = true;
    } else {
      this.hasSave = false;
    }
    // the store entry is offered when "menu" is one of the comma separated buy setup values
    boolean linkAvailable = false;
    String setup = this.buySetupValue;
    String target = "menu";
    String tail = setup;
    if (setup != null) {
      do
      {
        String value = tail.trim();
        if (value.startsWith(target))
        {
          linkAvailable = true;
          break;
        }
        // Without a comma, tail becomes the literal "", the same interned string as in the loop
        // test, which ends the loop. With "x, menu" the second pass finds menu.
        int commaIndex = value.indexOf(",");
        if (commaIndex < 0) {
          tail = "";
        } else {
          tail = value.substring(commaIndex + 1, value.length());
        }
      } while (tail != "");
    }
    int buttonCount;
    // The main menu has 4 entries, plus 1 with a save and 1 with a store link.
    if ((linkAvailable) && (this.storeUrl != null))
    {
      this.hasStoreLink = true;
      if (this.hasSave) {
        buttonCount = 6;
      } else {
        buttonCount = 5;
      }
    }
    else
    {
      this.hasStoreLink = false;
      if (this.hasSave) {
        buttonCount = 5;
      } else {
        buttonCount = 4;
      }
    }
    int buttonWidth = (GameCanvas.width << 1) / 3;
    if (GameCanvas.width > GameCanvas.height) {
      buttonWidth = (GameCanvas.height << 1) / 3;
    }
    // Buttons start below menuTop, and the gaps split the leftover space into buttonCount + 3
    // parts, two of them above the first button. A space of 200 with five 30-pixel buttons gives
    // gaps of 6 and a first button at menuTop + 12.
    if ((GameCanvas.width >= 360) && (GameCanvas.height >= 640)) {
      this.menuTop = ((GameCanvas.height >> 1) - (this.font.height() << 1));
    } else {
      this.menuTop = ((GameCanvas.height >> 1) - this.font.height() - (this.font.height() >> 1));
    }
    int space = GameCanvas.height - this.menuTop - this.frameSprite.getHeight() - (this.font.height() >> 1);
    int i = (space - buttonCount * this.buttonSprite.getHeight()) / (buttonCount + 3);
    if (i < 1) {
      i = 1;
    }
    int topY = this.menuTop + (i << 1);
    this.mainButtons = new Rect[buttonCount];
    for (int j = 0; j < buttonCount; j++)
    {
      this.mainButtons[j] = new Rect((GameCanvas.width >> 1) - (buttonWidth >> 1), topY, buttonWidth, this.buttonSprite.getHeight());
      topY += i + this.buttonSprite.getHeight();
    }
    // If the last button would reach into the bottom frame area, every button moves up by the
    // overlap.
    if (this.mainButtons[(buttonCount - 1)].bottom() > GameCanvas.height - this.frameSprite.getHeight() - (this.frameSprite.getHeight() >> 2))
    {
      int delta = this.mainButtons[(buttonCount - 1)].bottom() - (GameCanvas.height - this.frameSprite.getHeight() - (this.frameSprite.getHeight() >> 2));
      for (int j = 0; j < buttonCount; j++) {
        this.mainButtons[j].y -= delta;
      }
    }
    i = (space - 3 * this.buttonSprite.getHeight()) / 6;
    if (i < 1) {
      i = 1;
    }
    topY = this.menuTop + (i << 1);
    this.secondaryButtons = new Rect[3];
    for (int j = 0; j < 3; j++)
    {
      this.secondaryButtons[j] = new Rect((GameCanvas.width >> 1) - (buttonWidth >> 1), topY, buttonWidth, this.buttonSprite.getHeight());
      topY += i + this.buttonSprite.getHeight();
    }
    // Portuguese with a 22-pixel font widens the pause menu buttons by an eighth.
    if ((this.font.height() == 22) && (ResourceLoader.language.compareTo("pt") == 0))
    {
      int newWidth = buttonWidth + (buttonWidth >> 3);
      for (int j = 0; j < 3; j++)
      {
        this.secondaryButtons[j].width = newWidth;
        this.secondaryButtons[j].x = ((GameCanvas.width >> 1) - (newWidth >> 1));
      }
    }
    i = (space - 2 * this.buttonSprite.getHeight()) / 5;
    if (i < 1) {
      i = 1;
    }
    topY = this.menuTop + (i << 1);
    this.tertiaryButtons = new Rect[2];
    for (int j = 0; j < 2; j++)
    {
      this.tertiaryButtons[j] = new Rect((GameCanvas.width >> 1) - (buttonWidth >> 1), topY, buttonWidth, this.buttonSprite.getHeight());
      topY += i + this.buttonSprite.getHeight();
    }
    // With a store link and a save, the six loaded items are used, and with a link only, the five
    // basic items. With a save only, the first five loaded items are used; otherwise, the first
    // four basic items.
    String[] basicItems = { this.continueLabel, this.highScoresLabel, this.optionsLabel, this.aboutLabel, this.quitLabel };
    String[] loadedItems = { this.playLabel, this.continueLabel, this.highScoresLabel, this.optionsLabel, this.aboutLabel, this.quitLabel };
    String[] optionItems = { new StringBuffer().append(this.soundLabelPrefix).append(" ").append(Progress.soundOn ? this.soundOnLabel : this.soundOffLabel).toString(), this.highScoresLabel, this.backLabel };
    String[] levelItems = { new StringBuffer().append(this.soundLabelPrefix).append(" ").append(Progress.soundOn ? this.soundOnLabel : this.soundOffLabel).toString(), this.tutorialLabel };
    if (this.hasStoreLink)
    {
      if (this.hasSave)
      {
        this.menuItems = new String[6];
        for (int q = 0; q < this.menuItems.length; q++) {
          this.menuItems[q] = loadedItems[q];
        }
      }
      else
      {
        this.menuItems = new String[5];
        for (int q = 0; q < this.menuItems.length; q++) {
          this.menuItems[q] = basicItems[q];
        }
      }
    }
    else if (this.hasSave)
    {
      this.menuItems = new String[5];
      for (int q = 0; q < this.menuItems.length; q++) {
        this.menuItems[q] = loadedItems[q];
      }
    }
    else
    {
      this.menuItems = new String[4];
      for (int q = 0; q < this.menuItems.length; q++) {
        this.menuItems[q] = basicItems[q];
      }
    }
    this.optionItems = new String[3];
    for (int q = 0; q < this.optionItems.length; q++) {
      this.optionItems[q] = optionItems[q];
    }
    this.levelItems = new String[2];
    for (int q = 0; q < this.levelItems.length; q++) {
      this.levelItems[q] = levelItems[q];
    }
    this.cellWidth = this.cellImage.getWidth();
    this.cellHeight = this.cellImage.getHeight();
    // The gap between board cells is a sixty-fourth of the cell width, at least 1.
    this.gap = (this.cellWidth >> 6);
    if (this.gap < 1) {
      this.gap = 1;
    }
    // Level rows are three quarters of the width, or of the height in landscape, widened when the
    // widest label, six icons and six paddings need more room. They sit left by an eighth of the
    // lock image so the lock fits.
    int levelWidth = GameCanvas.width * 3 >> 2;
    if (GameCanvas.width > GameCanvas.height) {
      levelWidth = GameCanvas.height * 3 >> 2;
    }
    String tempText = new StringBuffer().append(this.levelLabel).append(" ").append(5).toString();
    int neededWidth = this.font.width(tempText.toCharArray()) + (6 * this.iconSprite.getWidth() + 5 * this.gap) + this.padding * 6;
    if (neededWidth > levelWidth) {
      levelWidth = neededWidth;
    }
    i = (space - 4 * this.buttonSprite.getHeight()) / 7;
    if (i < 1) {
      i = 1;
    }
    topY = this.menuTop + (i << 1);
    int iconHalfWidth = this.lockImage.getWidth() >> 3;
    this.levelButtons = new Rect[4];
    for (int j = 0; j < 4; j++)
    {
      this.levelButtons[j] = new Rect((GameCanvas.width >> 1) - (levelWidth >> 1) - iconHalfWidth, topY, levelWidth, this.buttonSprite.getHeight());
      topY += i + this.buttonSprite.getHeight();
    }
    // The message box takes seven eighths of the width and starts one line below menuTop.
    // setDialogText sets its height.
    int messageWidth = GameCanvas.width - (GameCanvas.width >> 3);
    int messageHeight = this.font.height();
    int messageTop = this.menuTop + messageHeight;
    this.messageRect = new Rect((GameCanvas.width >> 1) - (messageWidth >> 1), messageTop, messageWidth, messageHeight);
    this.alternateLabels = true;
  }
  
  /**
   * Restores the saved game or resets a new one, then lays out the HUD, the counters and the board
   * for this screen size.
   */
  private void startGame()
  {
    busy = true;
    gameOver = false;
    // The level comes from the save here. For a new game it was already set by the level screen.
    if (hasSave)
    {
      SaveState.load();
      subState = SaveState.subState;
      selection = SaveState.selection;
      level = SaveState.level;
      levelProgress = SaveState.levelProgress;
      score = SaveState.score;
      roundBonus = SaveState.roundBonus;
      combo = SaveState.combo;
      cellsLeft = SaveState.cellsLeft;
      hints = SaveState.hints;
      tokens = SaveState.tokens;
      selectedCell = SaveState.selectedCell;
      targetCell = SaveState.targetCell;
      matchGroups = SaveState.matchGroups;
      matchedCount = SaveState.matchedCount;
      phase = SaveState.phase;
      stepPhase = SaveState.stepPhase;
      endStage = SaveState.endStage;
      revealStage = SaveState.revealStage;
      delayTimer = SaveState.delayTimer;
      revealTimer = SaveState.revealTimer;
      newBestTimer = SaveState.newBestTimer;
      tier = SaveState.tier;
      animFrame = SaveState.animFrame;
      swapFrom = SaveState.swapFrom;
      swapTo = SaveState.swapTo;
      recordTier = SaveState.recordTier;
      roundScore = SaveState.roundScore;
      bestScore = SaveState.bestScore;
      stepDelay = SaveState.stepDelay;
      moveDelay = SaveState.moveDelay;
      spawnDelay = SaveState.spawnDelay;
      pendingHints = SaveState.pendingHints;
      pendingScore = SaveState.pendingScore;
      hintShown = SaveState.hintShown;
      ready = SaveState.ready;
    }
    else
    {
      levelProgress = 40;
      score = 0;
      roundBonus = 0;
      combo = 0;
      cellsLeft = 49;
      hints = 2;
      tokens = 2;
      selectedCell = -1;
      targetCell = -1;
      matchGroups = 0;
      matchedCount = 0;
      phase = 0;
      stepPhase = 0;
      endStage = 0;
      revealStage = 0;
      delayTimer = 0;
      revealTimer = 0;
      newBestTimer = 0;
      tier = 0;
      animFrame = 0;
      swapFrom = -1;
      swapTo = -1;
      recordTier = 0;
      roundScore = 0;
      bestScore = 0;
      stepDelay = 2;
      moveDelay = 2;
      spawnDelay = 2;
      pendingHints = 0;
      pendingScore = 0;
      gameOver = false;
      hintShown = false;
      ready = true;
      scoreAnimating = false;
      tierAnimating = false;
    }
    diagonalMode = false;
    // Pause-menu sub-states are never resumed; play resumes instead.
    if ((subState == 6) || (subState == 7) || (subState == 8)) {
      subState = 2;
    }
    tick = 0;
    cursor = 24;
    // Each top HUD row is a row sprite plus a quarter high, plus another quarter on screens at
    // least 400 high. Two such rows sit above the board.
    rowHeight = this.rowSprite.getHeight() + (this.rowSprite.getHeight() >> 2);
    if (GameCanvas.height >= 400) {
      rowHeight += (this.rowSprite.getHeight() >> 2);
    }
    doubleRowHeight = (rowHeight << 1);
    int thinOffset = 0;
    if ((GameCanvas.width == 128) || (GameCanvas.height <= 176)) {
      thinOffset = 1;
    }
    int halfGap = padding >> 1;
    if (halfGap < 1) {
      halfGap = 1;
    }
    // Each counter needs its sprite, half a padding, and the wider of half the count background
    // and the pointer. Both counters with their gaps take up countersWidth at the right.
    int rightOffset = this.counterSprite.getWidth() + halfGap;
    int totalWidth;
    if (this.counterBackground.getWidth() >> 1 > this.pointerSprite.getWidth()) {
      totalWidth = rightOffset + (this.counterBackground.getWidth() >> 1);
    } else {
      totalWidth = rightOffset + this.pointerSprite.getWidth();
    }
    int countersWidth = (totalWidth << 1) + (halfGap << 1);
    int hudWidth = GameCanvas.width - countersWidth - (padding << 1);
    hudRects[0] = new Rect(padding - thinOffset, (rowHeight >> 1) - (this.rowSprite.getHeight() >> 1), hudWidth, this.rowSprite.getHeight());
    // The moves row fits its label, six icons and three paddings.
    hudWidth = this.font.width(new StringBuffer().append(this.movesLabel).append(":").toString().toCharArray()) + padding * 3 + 6 * this.iconSprite.getWidth() + 5 * this.gap;
    if (hudWidth < hudRects[0].width) {
      hudWidth += this.gap;
    }
    hudRects[1] = new Rect(padding - thinOffset, rowHeight + (rowHeight >> 1) - (this.rowSprite.getHeight() >> 1), hudWidth, this.rowSprite.getHeight());
    if ((GameCanvas.width == 176) && (GameCanvas.height == 220)) {
      hudRects[1].y -= (rowHeight >> 3);
    }
    hudWidth = GameCanvas.width - (navRects[0].width << 1) - padding;
    hudRects[2] = new Rect((GameCanvas.width >> 1) - (hudWidth >> 1), GameCanvas.height - (bottomHeight >> 1) - (this.rowSprite.getHeight() >> 1) - thinOffset, hudWidth, this.rowSprite.getHeight());
    hudWidth = (this.panelSprite.getWidth() << 1) + this.font.width("00X".toCharArray()) + (padding >> 1) - 4;
    // The combo row starts one panel-piece width left of the screen, so its left cap is off
    // screen.
    hudRects[3] = new Rect(-this.panelSprite.getWidth(), GameCanvas.height - (bottomHeight >> 1) - (this.rowSprite.getHeight() >> 1) - thinOffset, hudWidth, this.rowSprite.getHeight());
    String levelText = new StringBuffer().append(this.levelLabel).append(" ").append(level + 1).toString();
    int levelWidth = this.font.width(levelText.toCharArray());
    int barLeft = hudRects[0].x + padding * 3 + levelWidth;
    hudWidth = hudRects[0].width - (padding << 2) - levelWidth;
    barRect = new Rect(barLeft, hudRects[0].centerY() - (this.barSprite.getHeight() >> 1), hudWidth, this.barSprite.getHeight());
    int movesTextWidth = this.font.width(new StringBuffer().append(this.movesLabel).append(":").toString().toCharArray());
    int startX = hudRects[1].x + (padding << 1) + movesTextWidth;
    for (int i = 0; i < 6; i++) {
      moveRects[i] = new Rect(startX + i * (this.iconSprite.getWidth() + this.gap), hudRects[1].centerY() - (this.iconSprite.getHeight() >> 1), this.iconSprite.getWidth(), this.iconSprite.getHeight());
    }
    startX = GameCanvas.width - countersWidth;
    counterRects[0] = new Rect(startX, (rowHeight >> 1) - (this.counterSprite.getHeight() >> 1), this.counterSprite.getWidth(), this.counterSprite.getHeight());
    startX = GameCanvas.width - totalWidth - halfGap;
    counterRects[1] = new Rect(startX, (rowHeight >> 1) - (this.counterSprite.getHeight() >> 1), this.counterSprite.getWidth(), this.counterSprite.getHeight());
    for (int i = 0; i < 2; i++) {
      if (counterRects[i].y < 1) {
        counterRects[i].y = 1;
      }
    }
    // The board is centred across the screen and between the two top rows and the bottom row.
    // Shift binds more loosely than minus, so the width difference is halved. With 30-pixel cells
    // and a gap of 1, the board is 216 wide and starts at 12 on a 240-wide screen.
    int gridWidth = this.cellWidth * 7 + this.gap * 6;
    this.gridX = (GameCanvas.width - gridWidth >> 1);
    int gridHeight = this.cellHeight * 7 + this.gap * 6;
    int extra = GameCanvas.height - doubleRowHeight - bottomHeight - gridHeight >> 1;
    this.gridY = (doubleRowHeight + extra);
    this.tiles = new ItemSlot[49];
    this.slots = new Slot[49];
    this.moves = new Move[6];
    this.pendingTiles = new byte[6];
    this.queuedTiles = new byte[6];
    // A saved board reuses the saved cells and arrays, and the cell rects are rebuilt from each
    // cell's coordinates for the current layout.
    if (hasSave)
    {
      for (int i = 0; i < tiles.length; i++) {
        tiles[i] = SaveState.tiles[i];
      }
      for (int i = 0; i < 49; i++)
      {
        int cellX = gridX + tiles[i].width * (cellWidth + gap);
        int cellY = gridY + tiles[i].height * (cellHeight + gap);
        cellRects[i] = new Rect(cellX, cellY, cellWidth, cellHeight);
      }
      for (int i = 0; i < slots.length; i++) {
        slots[i] = SaveState.slots[i];
      }
      for (int i = 0; i < moves.length; i++) {
        moves[i] = SaveState.moves[i];
      }
      for (int i = 0; i < pendingTiles.length; i++) {
        pendingTiles[i] = SaveState.pendingTiles[i];
      }
      for (int i = 0; i < queuedTiles.length; i++) {
        queuedTiles[i] = SaveState.queuedTiles[i];
      }
    }
    else
    {
      // A new game gets an empty board and a random preview that is promoted straight to the
      // queue, then sub-state 1 spawns it.
      buildGrid();
      for (int i = 0; i < 49; i++)
      {
        int cellX = gridX + tiles[i].width * (cellWidth + gap);
        int cellY = gridY + tiles[i].height * (cellHeight + gap);
        cellRects[i] = new Rect(cellX, cellY, cellWidth, cellHeight);
      }
      resetSlots();
      for (int i = 0; i < 6; i++)
      {
        pendingTiles[i] = -1;
        queuedTiles[i] = -1;
        moves[i] = new Move();
      }
      randomizeQueue();
      advanceQueue();
      moveDelay = 2;
      spawnDelay = 2;
      navigate(2, 1);
    }
    busy = false;
  }
  
  /**
   * Clears the preview and fills its first min(level + 3, 6) slots with types from Rnd.nextInt(5).
   * Level 2 gives five tiles.
   */
  private void randomizeQueue()
  {
    int count = level + 3;
    if (count > 6) {
      count = 6;
    }
    for (int i = 0; i < 6; i++) {
      pendingTiles[i] = -1;
    }
    for (int i = 0; i < count; i++) {
      pendingTiles[i] = ((byte)Rnd.nextInt(5));
    }
  }
  
  /**
   * Moves each preview type into the same queue slot and empties the preview. Empty preview slots
   * leave their queue slots as they were.
   */
  private void advanceQueue()
  {
    for (int i = 0; i < 6; i++) {
      if (pendingTiles[i] != -1)
      {
        queuedTiles[i] = pendingTiles[i];
        pendingTiles[i] = -1;
      }
    }
  }
  
  /**
   * Places a tile of the given type on a free cell and records it in moves[slot] for undo. The
   * caller must have checked that a free cell exists: after 50 random probes the search walks the
   * cells in order, wrapping at 49, and would not end on a full board.
   */
  private void spawnTile(int slot, byte tileIndex)
  {
    int targetCellIndex = Rnd.nextInt(49);
    int attempts = 0;
    // random probing first, then a linear scan for a free cell
    while (!tiles[targetCellIndex].enabled)
    {
      if (attempts < 50) {
        targetCellIndex = Rnd.nextInt(49);
      } else {
        targetCellIndex = (targetCellIndex + 1) % 49;
      }
      attempts++;
    }
    cellsLeft -= 1;
    tiles[targetCellIndex].select(tileIndex);
    moves[slot].cell = targetCellIndex;
    moves[slot].value = tileIndex;
  }
  
  /**
   * Sizes the results dialog and seeds the record animation from the stored best score and tier.
   * It then enters the results screen, whose reveal starts 9 ticks later.
   */
  private void endGame()
  {
    gameOver = true;
    busy = true;
    endStage = 0;
    revealStage = 0;
    // The dialog width is three quarters of the screen plus a thirty-second, or three quarters of
    // the height in landscape. Spanish on portrait screens from 240 by 320 up to, but not
    // including, 320 by 480 gets another thirty-second.
    int width = GameCanvas.width - (GameCanvas.width >> 2) + (GameCanvas.width >> 5);
    if (GameCanvas.width > GameCanvas.height) {
      width = GameCanvas.height - (GameCanvas.height >> 2);
    } else if (((GameCanvas.width < 320) || (GameCanvas.height < 480)) && (GameCanvas.width >= 240) && (GameCanvas.height >= 320) && (ResourceLoader.language.compareTo("es") == 0)) {
      width += GameCanvas.width >> 5;
    }
    // The height fits the result image and six lines.
    int height = this.gameOverImage.getHeight() + this.font.height() * 6;
    this.dialogRect = new Rect((GameCanvas.width >> 1) - (width >> 1), (GameCanvas.height >> 1) - (height >> 1), width, height);
    this.recordTier = Progress.bestTier;
    this.roundScore = 0;
    this.bestScore = Progress.bestScore;
    this.revealTimer = 9;
    Effects.reset();
    this.busy = false;
    navigate(2, 5);
  }
  
  /**
   * Brings the board to a resting play state, finishing any spawn, clearing or undo at once, and
   * drops the pick and the preview. It then copies every game field and array into SaveState and
   * saves it.
   */
  private void saveGame()
  {
    for (int i = 0; i < 49; i++) {
      if ((!tiles[i].enabled) && (tiles[i].state > 0)) {
        tiles[i].state = 0;
      }
    }
    // finish any running animation step before storing the board
    if (subState == 1)
    {
      // The spawn finishes without its tick delays. If the board is full, the game ends and
      // nothing is saved.
      for (int i = 0; i < 6; i++) {
        if ((queuedTiles[i] != -1) && (!gameOver))
        {
          int free = 0;
          for (int j = 0; j < tiles.length; j++) {
            if (tiles[j].enabled) {
              free++;
            }
          }
          if ((free == 0) || (cellsLeft <= 0))
          {
            endGame();
            return;
          }
          spawnTile(i, queuedTiles[i]);
          queuedTiles[i] = -1;
        }
      }
      randomizeQueue();
      // skipSync false keeps resolveBoard away from screen entry. If it found runs, subState is
      // now 3, and the block below clears them.
      resolveBoard(false, false);
    }
    if (subState == 3)
    {
      applyMatches();
      // phase and stepPhase set to -1 record that the step was finished here.
      phase = -1;
      subState = 2;
    }
    // Runs the same three undo steps as sub-state 4, all in one go.
    if (subState == 4)
    {
      int k = 0;
      for (int i = 0; i < 49; i++) {
        if (slots[i].value != -1)
        {
          tiles[i].select(slots[i].value);
          slots[i].value = -1;
          k++;
        }
      }
      levelProgress += matchGroups;
      matchGroups = 0;
      if (k > 0) {
        cellsLeft -= k;
      }
      int restored = 0;
      for (int i = 0; i < 6; i++) {
        if (moves[i].value != -1)
        {
          pendingTiles[i] = ((byte)moves[i].value);
          tiles[moves[i].cell].reset();
          moves[i].reset();
          restored++;
        }
      }
      if (restored > 0)
      {
        cellsLeft += restored;
        for (int i = restored; i < 6; i++) {
          pendingTiles[i] = -1;
        }
      }
      if (swapFrom != -1)
      {
        tiles[swapFrom].select(tiles[swapTo].index);
        tiles[swapTo].reset();
      }
      swapFrom = -1;
      swapTo = -1;
      stepPhase = -1;
      subState = 2;
    }
    if (selectedCell != -1)
    {
      tiles[selectedCell].locked = false;
      selectedCell = -1;
      clearHighlights();
    }
    if (targetCell != -1)
    {
      tiles[targetCell].released = false;
      tiles[targetCell].dragging = false;
      targetCell = -1;
    }
    clearPreview();
    SaveState.subState = subState;
    SaveState.selection = selection;
    SaveState.level = level;
    SaveState.levelProgress = levelProgress;
    SaveState.score = score;
    SaveState.roundBonus = roundBonus;
    SaveState.combo = combo;
    SaveState.cellsLeft = cellsLeft;
    SaveState.hints = hints;
    SaveState.tokens = tokens;
    SaveState.selectedCell = selectedCell;
    SaveState.targetCell = targetCell;
    SaveState.matchGroups = matchGroups;
    SaveState.matchedCount = matchedCount;
    SaveState.phase = phase;
    SaveState.stepPhase = stepPhase;
    SaveState.endStage = endStage;
    SaveState.revealStage = revealStage;
    SaveState.delayTimer = delayTimer;
    SaveState.revealTimer = revealTimer;
    SaveState.newBestTimer = newBestTimer;
    SaveState.tier = tier;
    SaveState.animFrame = animFrame;
    SaveState.swapFrom = swapFrom;
    SaveState.swapTo = swapTo;
    SaveState.recordTier = recordTier;
    SaveState.roundScore = roundScore;
    SaveState.bestScore = bestScore;
    SaveState.stepDelay = stepDelay;
    SaveState.moveDelay = moveDelay;
    SaveState.spawnDelay = spawnDelay;
    SaveState.pendingHints = pendingHints;
    SaveState.pendingScore = pendingScore;
    SaveState.hintShown = hintShown;
    SaveState.diagonalMode = diagonalMode;
    SaveState.ready = ready;
    // The arrays are new, but they hold the same cell, slot and move objects that the game keeps
    // using.
    SaveState.tiles = new ItemSlot[49];
    for (int i = 0; i < tiles.length; i++) {
      SaveState.tiles[i] = tiles[i];
    }
    SaveState.slots = new Slot[49];
    for (int i = 0; i < slots.length; i++) {
      SaveState.slots[i] = slots[i];
    }
    SaveState.moves = new Move[6];
    for (int i = 0; i < moves.length; i++) {
      SaveState.moves[i] = moves[i];
    }
    SaveState.pendingTiles = new byte[6];
    for (int i = 0; i < pendingTiles.length; i++) {
      SaveState.pendingTiles[i] = pendingTiles[i];
    }
    SaveState.queuedTiles = new byte[6];
    for (int i = 0; i < queuedTiles.length; i++) {
      SaveState.queuedTiles[i] = queuedTiles[i];
    }
    SaveState.save();
  }
}
