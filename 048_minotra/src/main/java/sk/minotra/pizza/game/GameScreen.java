package sk.minotra.pizza.game;

import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.graphics.Bitmap;
import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import engine.sprite.TileSprite;
import sk.minotra.pizza.Dialog;
import sk.minotra.pizza.GameResources;
import sk.minotra.pizza.ScreenGame;
import sk.minotra.pizza.Text;
import sk.minotra.pizza.Animation;
import sk.minotra.pizza.KeyDispatcher;
import sk.minotra.pizza.Particles;
import sk.minotra.util.RandomUtil;

/**
 * Game field for every mode: arcade when GameResources.layoutMode is 0, otherwise the portrait
 * challenge picked by ScreenGame.challengeType. Objects, parts, splashes and the slice trail are
 * fixed pools of parallel arrays indexed by slot, and -9999 in an X array marks a free slot.
 * Object coordinates are sprite centres. Vertical motion is fixed point: speed is added to a
 * sub-pixel accumulator, the quotient by bufferRatio moves the object and the remainder is kept.
 * Example with bufferRatio 4: speed 10 moves 2 pixels and keeps 2; speed 11 then gives 13, moving
 * 3 and keeping 1. Integer division truncates toward zero, so a rising object keeps a negative
 * remainder.
 */
public final class GameScreen
{
  /**
   * Bounds objectSliceCount and the slot range that challenge 4 uses. spawnSideObject,
   * checkBalloonHits and the challenge 4 branch of update loop only over the first five object
   * slots.
   */
  private static final int maxImages = 5;

  public static int slicesPerPizza = 8;
  public static int maxPizzaLevels = 9;

  /**
   * Set by startEffect. While it is true, checkObjectHits leaves sliced objects in place instead
   * of adding a splash and freeing the slot. resetState, resetGame and freeStatic clear it.
   */
  public static boolean effectActive = false;
  /**
   * Raised only through onGameWon: when a portrait hit reaches or passes the goal, or when the
   * eighth pizza slice is taken. resetState and freeStatic clear it.
   */
  public static boolean gameWon = false;

  /**
   * Effect length in frames. startEffect starts effectCounter from it, and arcade shakes run
   * effectTimer from half of it. After a miss, updateShake pushes objects down by this many pixels
   * per call.
   */
  private static int shakeDuration = 20;
  /**
   * How many slash sprite frames paintSlice draws for each trail point. setDefaultVariables sets
   * it to screen width over frame width minus 6, e.g. 240 / 20 - 6 = 6.
   */
  private static int columnCount;

  /**
   * One Animation per object slot. A running animation means that slot's balloon is popping:
   * renderObjects draws explosion frames in place of the balloon, and updateBalloons frees the
   * balloon and its load when the animation finishes.
   */
  private Animation balloons[];

  /**
   * Types of the four objects that spawnGroup throws together. Each entry is either the level
   * sprite ScreenGame.spriteIndex or bomb type 10.
   */
  private int slicePattern[] = new int[4];

  // Points of the current slice trail
  private int sliceBufferSize = 50;
  /**
   * processSlice fills this from index 0, one point per call. The first -9999 entry ends the
   * trail, and paintSlice stops drawing there. Index sliceBufferSize - 1 is never filled, because
   * reaching it clears the trail instead.
   */
  private int sliceStartXs[] = new int[sliceBufferSize];
  private int sliceStartYs[] = new int[sliceBufferSize];
  private int sliceRandoms[] = new int[sliceBufferSize];

  /**
   * Splash pool, the same size as the object pool but with its own slots. addSplash starts
   * splashTimer at 20, and the update loops free the splash by resetting splashX once the timer
   * reaches zero.
   */
  private int splashX[];
  private int splashY[];
  private int splashTimer[];
  private int splashType[];

  /**
   * These arrays are static, so ScreenGame and later instances see the same arrays. initObjects
   * replaces them with new arrays on each construction.
   */
  public static int objectX[];
  public static int objectY[];
  /**
   * Frame size of the slot's sprite. It serves both to centre the drawing and as the hit box,
   * which reaches half the width and half the height from the centre. The arcade shake pulses
   * these values by effectDelta.
   */
  private int objectWidth[];
  private int objectHeight[];
  private static int objectSpeedX[];
  private static int objectSpeedY[];
  /**
   * Sprite index into GameResources.animSprites. Type 10 is the bomb and type 9 the challenge 4
   * side object. Type 8 grants a life or a bonus when sliced. Type t gives half sprites 2t and 2t
   * + 1 in addParts.
   */
  private int objectType[];
  private int objectFrame[];
  /**
   * Sub-pixel remainder of vertical motion. Every spawn sets it to 0, so a new object starts with
   * no carried motion.
   */
  private static int objectSubpixelY[];
  /**
   * Hits taken by each of the first maxImages slots in challenge 4, from 0 to 2. The third hit
   * destroys the object.
   */
  private int objectSliceCount[];
  /**
   * Hit tests skip invisible objects. Side spawns start with false, and the update loops set it
   * once the sprite lies fully inside the screen width, so an object cannot be sliced before it
   * enters.
   */
  private boolean objectVisible[];
  /**
   * Marks the balloon slots of challenge 5. Such a slot is drawn as a balloon with a string, and
   * slicing it starts the pop animation instead of freeing the slot.
   */
  private boolean objectBursting[];

  /**
   * Size of the object and splash pools and the bound of most slot loops. Balloon code reaches
   * slot i + balloonCount, so balloons and their loads share this range.
   */
  private int objectCount = 50;

  // Slice direction flags
  private boolean sliceFlipX = false;
  private boolean sliceFlipY = false;
  /**
   * sliceFlipX and sliceFlipY record the direction of the first trail segment on each axis.
   * sliceTurnX and sliceTurnY become true when a later segment runs against that direction, and
   * they stay true until resetSlice. processSlice clears the trail once both axes have turned.
   */
  private boolean sliceTurnX = false;
  private boolean sliceTurnY = false;

  /**
   * Objects sliced in the current trail. resetSlice shows this count as a combo when it is above
   * 2, then sets it back to 0.
   */
  private int comboCounter = 0;
  /**
   * Frame of multiplierSprite that paint draws as the combo number while comboTimer is positive.
   * resetSlice copies comboCounter into it.
   */
  private int comboDisplayIndex = 0;
  /**
   * comboTimer, messageTimer and bonusTimer are frame countdowns that update decrements once per
   * frame. paint shows the combo, the one-up image and the bonus image while each one is positive.
   */
  public int comboTimer = 0;
  public int messageTimer = 0;
  public int bonusTimer = 0;
  /**
   * Counts type 8 objects sliced while lives are already at 3. paint shows it as digits once it is
   * above 1, and gaining a life sets it back to 0.
   */
  private int bonusCount = 0;

  /**
   * Moving point of the stepped line. processSlice advances it towards targetX and targetY and
   * hit-tests each position it reaches.
   */
  private int sliceStartX;
  private int sliceStartY;

  /**
   * Static, and only setDefaultVariables resets it to 0, so the arcade count survives resetGame.
   */
  public static int missCounter = 0;

  /**
   * Shake countdowns. update decrements shakeX first and only then shakeY. shakeX starts at 10
   * when a combo is shown, and shakeY starts at 10 when a life is lost.
   */
  private int shakeX = 0;
  private int shakeY = 0;

  /**
   * Latest pointer position, -9999 before the first press. pointerDragged moves it into
   * prevTargetX/Y and sliceStartX/Y, so each drag event walks from the previous point to the new
   * one.
   */
  private int targetX = -9999;
  private int targetY = -9999;
  private int prevTargetX = -9999;
  private int prevTargetY = -9999;
  /**
   * Step exponent of the line walk: each step covers about 2 to the power sliceShift pixels along
   * the longer axis. Every sized branch of SetPort sets 2; on narrower screens the initial 5
   * stays.
   */
  private int sliceShift = 5;

  /**
   * Each processSlice sets this to 4. tickReset counts it down once per update and clears the
   * trail at zero, so a trail disappears 4 frames after the last drag.
   */
  private int resetCountdown = 0;
  /**
   * Counts update calls and wraps to 0 after 9999. Animations advance only on frames where it is a
   * multiple of 3, 4 or 5.
   */
  private int frameCounter = 0;
  /**
   * Object and part animation frames either count up from 0 to 6 and wrap, or count down and wrap
   * from 0 back to 7.
   */
  private int animFrameCount = 7;
  /**
   * Base launch speed in sub-pixel units per frame. Upward launches use its negative, so with
   * bufferRatio 4 a speed of -50 first moves 12 pixels up and keeps a remainder of -2.
   */
  public int startSpeed;
  /**
   * Added to or taken from startSpeed for balloon descent, and for a balloon flying off after its
   * load is sliced.
   */
  private int speedStep = 5;
  /**
   * Divisor of the fixed-point motion. Parts divide by bufferRatio - 1 and balloon loads by
   * bufferRatio + 1. With bufferRatio 2, a part moves its whole speed each frame and keeps no
   * remainder.
   */
  public static int bufferRatio;
  private int objectSpacing;
  /**
   * Passed to RandomUtil.nextRandom on shake frames. SetPort starts it at 2 percent of the screen
   * height, and some branches replace that value.
   */
  private int shakeOffset = 0;
  /**
   * Vertical start line for objects thrown upward. Spawns place them at generatingHeight plus
   * their own height, so they rise into view.
   */
  private int generatingHeight = 0;
  /**
   * Range of the random part of horizontal speed. A spawn's speed is minObjectSpeed plus
   * RandomUtil.nextIndex(objectXVel), signed by direction.
   */
  private int objectXVel = 2;
  /**
   * Speed added each frame to falling objects and taken from rising balloons. SetPort sets 2 only
   * on the largest screens.
   */
  public static int gravity = 1;

  /**
   * Parts pool: the two halves of a sliced object, created by addParts. -9999 in particleX marks a
   * free slot. This pool is separate from the Particles pool that generateParticles fills.
   */
  private int particleX[];
  private int particleY[];
  private int particleWidth[];
  private int particleHeight[];
  private int particleDirection[];
  private int particleSpeed[];
  private int particleType[];
  private int particleFrame[];
  private int particleSubY[];

  private int maxParticles = 30;
  /**
   * Frames given to every balloon Animation. checkObjectHits replays them when a balloon is
   * sliced.
   */
  private int[] balloonFrames = { 0, 1, 2, 3, 4 };

  private boolean sliceBlocked;
  /**
   * True only while processSlice walks a line. keyPressed ignores keys meanwhile.
   */
  private boolean sliceInProgress;

  /**
   * Cleared at the start of each processSlice. In challenges 8 and 4 a hit sets it, and every
   * later step of that line skips hit tests, so one drag segment scores once there. In the other
   * portrait challenges only a type 8 object sets it.
   */
  public static boolean hitFlag = false;
  /**
   * Pizza slices taken in challenge 8; the eighth slice wins. slicePosition is the slot of the
   * slice taken last, which updateSlicedPizza moves.
   */
  public static int slicesCollected = 0;
  public static int slicePosition;

  /**
   * Frames until the next spawn attempt. Each spawner decrements it while it is positive, spawns
   * only on a frame where it is 0, and then sets a new value.
   */
  private int spawnCooldown = 0;
  private int minObjectSpeed = 2;
  /**
   * Balloon layout chosen by spawnWindows: 0 to 4 in most levels, and 2 or 3 in level type 3.
   */
  private int spawnPattern;
  /**
   * Frame tick in updateBalloons that decides, by difficulty, on which frames a balloon loses
   * gravity.
   */
  private int bounceTick = 0;

  /**
   * Read by spawnSingle in level type 2, where every new object is a bomb while it is set.
   */
  public static boolean specialNext = false;

  /**
   * Milliseconds of arcade play, accumulated from update's elapsedTime. resetGame starts it at 1
   * rather than 0 because the level check fires on multiples of 90000, and 0 would advance the
   * level at once.
   */
  private static long gameTime;
  /**
   * Arcade level, from 0 to 3. Higher levels launch objects faster and add extra gravity.
   */
  private static int arcadeLevel = 0;

  /**
   * Challenge 6 window cycle. updateWindows sets windowOpening to open the windows step by step
   * and windowClosing to shut them. ScreenGame.targetCounter holds the current step, from 0
   * (closed) to 2 (fully open).
   */
  public static boolean windowOpening = false;
  public static boolean windowClosing = false;

  /**
   * Arcade shake after a bomb slice or a missed object. While it is true, checkObjectHits returns
   * at once, and update runs the shake instead of moving objects.
   */
  private static boolean effectRunning;
  /**
   * Countdown of the arcade shake. update runs the shake while it is 0 or more.
   */
  private static int effectTimer;

  /**
   * Frames the label image stays on screen, counted down by decrementPause. Challenge 8 accepts
   * pizza hits only while it is 0 or less.
   */
  public int delayTimer;

  /**
   * Ring growth per updateEffect call; effectRadius is the current ring diameter. startEffect sets
   * both.
   */
  private static int effectStep;
  private static int effectRadius; // fire ring radius
  /**
   * Slot of the bomb that caused the current effect, or -1 when a miss caused it. paint and
   * paintEffect draw that bomb separately.
   */
  private int effectObjectIndex;

  /**
   * Frames left in the ring effect, and paintEffect draws only while it is positive. resetGame
   * starts it at -100 and stopChallenge sets it to 0, and both values keep the effect idle.
   */
  public static int effectCounter;
  /**
   * Switches between 3 and -3 each effect frame. It offsets the wallpaper and pulses the bomb's
   * size.
   */
  private int effectDelta;

  /**
   * Counts paintSlice calls; the slash sprite row moves right every second call. keySlice zeroes
   * it, so each key stroke starts from the left.
   */
  private static int particleTick = 0;

  /**
   * Triangle made from three consecutive trail points, drawn in hideArrows mode. It is kept
   * between calls, so when fewer points follow, the last triangle is drawn again.
   */
  private int[] drawPolyX = { 0, 0, 0 };
  private int[] drawPolyY = { 0, 0, 0 };

  /**
   * False after a release. In hideArrows mode, paintSlice then draws nothing.
   */
  private boolean pointerHeld = true;

  public GameScreen()
  {
    // Tuning is picked before the pools are allocated. setDefaultVariables later computes
    // columnCount and resets the game.
    TraceLog.enter(100, "Game", "Game()");
    SetPort();
    initObjects();
    TraceLog.exit(100, "Game", "Game()");
  }

  private void SetPort()
  {
    // SetPort chooses tuning from the first branch whose screen test matches, so branch order
    // matters. 480x800 takes the first branch and 480x560 the second. 480x600 fails both height
    // tests and falls to the width >= 360 branch, and 320x480 fails height < 480 and takes the
    // width >= 240 branch. Fields a branch does not set keep their values: only the first branch
    // sets minObjectSpeed to 4 and gravity to 2.
    TraceLog.enter(100, "Game", "setPort() Resources.iScreenW:" + GameResources.screenWidth + " Resources.iScreenH:" + GameResources.screenHeight);

    // Default shake range is 2 percent of the screen height, e.g. 320 gives 640 / 100 = 6. Several
    // branches below replace it.
    shakeOffset = (GameResources.screenHeight << 1) / 100;

    if (GameResources.screenWidth >= 480 && GameResources.screenHeight > 600)
    {
      minObjectSpeed = 4;
      objectXVel = 2;
      startSpeed = 80;
      bufferRatio = 2;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 800;
      gravity = 2;
    }
    else if (GameResources.screenWidth >= 480 && GameResources.screenHeight < 600)
    {
      objectXVel = 4;
      startSpeed = 53;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 360;
    }
    else if (GameResources.screenWidth >= 360)
    {
      objectXVel = 3;
      startSpeed = 48;
      bufferRatio = 2;
      objectSpacing = 2;
      sliceShift = 2;
      generatingHeight = 640;
      shakeOffset = 5;
    }
    else if (GameResources.screenWidth >= 320 && GameResources.screenHeight < 480)
    {
      TraceLog.info(100, "Game", ">= 320");
      objectXVel = 2;
      startSpeed = 50;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 320;
    }
    else if (GameResources.screenWidth >= 240)
    {
      TraceLog.info(100, "Game", ">= 240");
      objectXVel = 2;
      startSpeed = 50;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 320;
    }
    else if (GameResources.screenWidth >= 220)
    {
      objectXVel = 2;
      startSpeed = 38;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 176;
      shakeOffset = 8;
    }
    else if (GameResources.screenWidth >= 208)
    {
      objectXVel = 2;
      startSpeed = 42;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 208;
    }
    else if (GameResources.screenWidth >= 176)
    {
      objectXVel = 1;
      startSpeed = 45;
      bufferRatio = 5;
      objectSpacing = 2;
      sliceShift = 2;
      generatingHeight = 220;
      shakeOffset = 8;
    }
    else if (GameResources.screenWidth >= 128)
    {
      objectXVel = 1;
      startSpeed = 43;
      bufferRatio = 6;
      objectSpacing = 2;
      sliceShift = 2;
      generatingHeight = 160;
      shakeOffset = 5;
    }
    else
    {
      // Screens narrower than 128 only set the spawn height; every other tuning field keeps its
      // value.
      generatingHeight = GameResources.screenHeight;
    }

    TraceLog.info(100, "Game", "objectXVel:" + objectXVel + "startSpeed:" + startSpeed + "bufferRatio:" + bufferRatio + "SPACING:" + objectSpacing + "DDA_SHIFT:" + sliceShift + "generatingH:" + generatingHeight);
    TraceLog.exit(100, "Game", "setPort()");
  }

  public final void resetState()
  {
    // Clears the popups, the win and ring flags and bonusCount. Objects, parts and the trail stay
    // as they are.
    effectActive = false;
    gameWon = false;
    bonusTimer = 0;
    messageTimer = 0;
    comboTimer = 0;
    bonusCount = 0;
  }

  public final void setDefaultVariables()
  {
    // Full reset before a game: popups, miss counter, trail row width, tuning and all pools, then
    // the challenge 6 windows. The windows are built after resetGame because resetGame frees every
    // object slot.
    TraceLog.enter(100, "Game", "setDefaultVariables()");

    resetState();

    missCounter = 0;
    columnCount = GameResources.screenWidth / GameResources.slashSprite.getFrameWidth() - 6;
    SetPort();
    resetGame();

    if (ScreenGame.challengeType == 6 && GameResources.layoutMode == 1)
      generateChallenge();

    TraceLog.exit(100, "Game", "setDefaultVariables()");
  }

  public final void resetGame()
  {
    // Empties every pool and the trail, stops combos and shakes, and restarts arcade time and
    // level. Splash timers go to 0 here rather than -9999, so the next update frees each splash
    // through the timer test.
    TraceLog.enter(100, "Game", "resetGame()");

    TraceLog.info(100, "Game", "particles");
    Particles.reset();

    TraceLog.info(100, "Game", "objects");
    for (int i = 0; i < objectCount; i++)
    {
      splashX[i] = -9999;
      splashY[i] = -9999;
      splashTimer[i] = 0;

      removeObject2(i);
      // Resetting the balloon animation means no explosion is drawn for a freed slot.
      balloons[i].reset();
      objectBursting[i] = false;
    }

    TraceLog.info(100, "Game", "part");
    for (int i = 0; i < maxParticles; i++)
      removeParticle(i);

    TraceLog.info(100, "Game", "slice");
    resetSlice();

    TraceLog.info(100, "Game", "shake");
    resetCombo();

    gameTime = 1;
    arcadeLevel = 0;
    // Keeps the ring effect idle, because paintEffect needs a positive effectCounter.
    effectCounter = -100;

    effectActive = false;
    effectRunning = false;

    sliceBlocked = false;

    ScreenGame.stopFallingObject();

    TraceLog.exit(100, "Game", "resetGame()");
  }

  public final void restartGame()
  {
    // Resets this screen, then GameResources' labels and layout, and finally asks the runtime to
    // collect garbage.
    setDefaultVariables();
    GameResources.resetLabels();
    GameResources.resetLayout();
    System.gc();
  }

  private void initObjects()
  {
    // Allocates every pool at full size and marks every slot free with -9999. objectSliceCount has
    // only maxImages entries because only challenge 4 uses it. The trail is cleared last.
    TraceLog.enter(100, "Game", "initObjects()");
    splashX = new int[objectCount];
    splashY = new int[objectCount];
    splashTimer = new int[objectCount];
    splashType = new int[objectCount];

    objectX = new int[objectCount];
    objectY = new int[objectCount];
    objectWidth = new int[objectCount];
    objectHeight = new int[objectCount];
    objectSpeedX = new int[objectCount];
    objectSpeedY = new int[objectCount];
    objectFrame = new int[objectCount];
    objectType = new int[objectCount];
    objectSubpixelY = new int[objectCount];

    objectBursting = new boolean[objectCount];
    objectSliceCount = new int[maxImages];

    objectVisible = new boolean[objectCount];

    balloons = new Animation[objectCount];

    for (int i = 0; i < objectCount; i++)
    {
      splashX[i] = -9999;
      splashY[i] = -9999;
      splashTimer[i] = -9999;
      splashType[i] = -9999;

      objectX[i] = -9999;
      objectY[i] = -9999;
      objectWidth[i] = -9999;
      objectHeight[i] = -9999;
      objectSpeedX[i] = -9999;
      objectSpeedY[i] = -9999;
      objectFrame[i] = -9999;
      objectType[i] = -9999;
      objectSubpixelY[i] = -9999;
      objectBursting[i] = false;

      balloons[i] = new Animation(balloonFrames, 1);
      objectVisible[i] = false;
    }

    for (int j = 0; j < maxImages; j++)
      objectSliceCount[j] = 0;

    particleX = new int[maxParticles];
    particleY = new int[maxParticles];
    particleWidth = new int[maxParticles];
    particleHeight = new int[maxParticles];
    particleDirection = new int[maxParticles];
    particleSpeed = new int[maxParticles];
    particleFrame = new int[maxParticles];
    particleType = new int[maxParticles];
    particleSubY = new int[maxParticles];

    for (int i = 0; i < maxParticles; i++)
    {
      particleX[i] = -9999;
      particleY[i] = -9999;
      particleWidth[i] = -9999;
      particleHeight[i] = -9999;
      particleDirection[i] = -9999;
      particleSpeed[i] = -9999;
      particleFrame[i] = -9999;
      particleType[i] = -9999;
      particleSubY[i] = -9999;
    }

    resetSlice();
    TraceLog.exit(100, "Game", "initObjects()");
  }

  private void resetSlice()
  {
    // Ends the current trail and shows a combo when more than 2 objects were hit. For example, 4
    // hits set comboDisplayIndex 4, comboTimer 50 and shakeX 10. It then zeroes the counter,
    // clears the direction flags and empties every point. In hideArrows mode it also clears
    // sliceBlocked.
    TraceLog.enter(100, "Game", "resetSlice()");
    if (GameResources.hideArrows)
      sliceBlocked = false;
    if (comboCounter > 2)
    {
      comboDisplayIndex = comboCounter;
      comboTimer = 50;
      shakeX = 10;
    }
    comboCounter = 0;

    sliceFlipX = false;
    sliceFlipY = false;
    sliceTurnX = false;
    sliceTurnY = false;

    for (int i = 0; i < sliceBufferSize; i++)
    {
      sliceStartXs[i] = -9999;
      sliceStartYs[i] = -9999;
      sliceRandoms[i] = RandomUtil.nextRandom(5);
    }

    TraceLog.exit(100, "Game", "resetSlice()");
  }

  private void processSlice()
  {
    // Handles one drag step in two stages. First it appends sliceStartX/Y to the trail and updates
    // the direction flags. Then it walks from that point to targetX/Y in steps, hit-testing each
    // position with the rule of the current mode. Afterwards it clears a trail that turned on both
    // axes and arms resetCountdown.
    TraceLog.enter(100, "Game", "slice()");
    for (int i = 0; i < sliceBufferSize; i++)
    {
      // Once sliceBufferSize - 1 points are stored, the trail is cleared instead of growing, and
      // this point is dropped.
      if (i == sliceBufferSize - 1)
      {
        resetSlice();
      }
      else if (sliceStartXs[i] == -9999)
      {
        sliceStartXs[i] = sliceStartX;
        sliceStartYs[i] = sliceStartY;
        // The first segment sets the reference direction: each flip flag is true when the second
        // point lies right of or below the first.
        if (i == 1)
        {
          if (sliceStartXs[0] < sliceStartXs[1])
            sliceFlipX = true;
          else
            sliceFlipX = false;
          if (sliceStartYs[0] < sliceStartYs[1])
            sliceFlipY = true;
          else
            sliceFlipY = false;
        }
        else if (i > 1)
        {
          // Later segments mark a turn on an axis when they move against the reference direction.
          if (sliceStartXs[i - 1] < sliceStartXs[i] && !sliceFlipX)
            sliceTurnX = true;
          else if (sliceStartXs[i - 1] > sliceStartXs[i] && sliceFlipX)
            sliceTurnX = true;
          if (sliceStartYs[i - 1] < sliceStartYs[i] && !sliceFlipY)
            sliceTurnY = true;
          else if (sliceStartYs[i - 1] > sliceStartYs[i] && sliceFlipY)
            sliceTurnY = true;
        }
        // Stops the search after one point is stored.
        i = sliceBufferSize;
      }
    }

    hitFlag = false;

    sliceInProgress = true;

    // Start line interpolation
    outer:
    while (sliceStartX != targetX && sliceStartY != targetY)
    {
      // Steps only while both coordinates differ from the target. The walk ends as soon as either
      // one arrives, and a drag along a single row or column takes no steps.
      int ddaX = targetX;
      int ddaY = targetY;
      int ddaShift = sliceShift;

      // DDA Algorithm
      int length = ddaX - sliceStartX;
      int width = ddaY - sliceStartY;
      int xJump = 0;
      int yJump = 0;

      int ddaOffset;
      if (Math.abs(length) > Math.abs(width))
        ddaOffset = Math.abs(length);
      else
        ddaOffset = Math.abs(width);

      if (sliceStartX != ddaX && sliceStartY != ddaY)
      {
        // Each step is sized from the remaining distance as (d << 2s) / (max << s), which is about
        // d * 2^s / max. With sliceShift 2 and 40 left in x and 10 in y, xJump = 640 / 160 = 4 and
        // yJump = 160 / 160 = 1. The walk moves 4 pixels along the longer axis per step and
        // recomputes from the new distance.
        xJump = ((length << ddaShift) << ddaShift) / (ddaOffset << ddaShift);
        yJump = ((width << ddaShift) << ddaShift) / (ddaOffset << ddaShift);
      }

      sliceStartX += xJump;
      sliceStartY += yJump;

      // Snaps to the target once the remaining distance on both axes is smaller than the step.
      if (Math.abs(length) < Math.abs(xJump) && Math.abs(width) < Math.abs(yJump))
      {
        sliceStartX = ddaX;
        sliceStartY = ddaY;
      }

      // In hideArrows mode, one hit blocks hit tests for the rest of the stroke. resetSlice
      // clears sliceBlocked only in that mode, and resetGame always clears it.
      if (GameResources.hideArrows && sliceBlocked)
        continue;

      // Arcade hit-tests every step whatever hitFlag is, so one segment can slice several objects.
      if (GameResources.layoutMode == 0)
      {
        checkObjectHits(sliceStartX, sliceStartY);
        continue;
      }

      // Challenge 8: the stroke must pass through a pizza box. Each hit takes one slice and
      // launches it from the pizza.
      if (ScreenGame.challengeType == 8)
      {
        if (!hitFlag)
        {
          int sX = sliceStartX;
          int sY = sliceStartY;
          if (delayTimer <= 0)
          {
            // The hit box is pizzaWidth by pizzaHeight, centred one pizza size right of and below
            // topLeftX/Y. For example, topLeftX 100 and pizzaWidth 60 give centre x 160 and a hit
            // for x from 131 to 189.
            int x = ScreenGame.topLeftX + GameResources.pizzaWidth;
            int y = ScreenGame.topLeftY + GameResources.pizzaHeight;
            int halfHeight = GameResources.pizzaHeight >> 1;
            int halfWidth = GameResources.pizzaWidth >> 1;

            // the last slice is hit on the position of the box it lies in
            if (slicesCollected == 7)
            {
              // Rotates the slice index by pizzaSliceIndex and wraps it into 0..7, e.g. index 5
              // plus 7 gives 12, which wraps to 4.
              if ((slicePosition = ScreenGame.pizzaSliceIndex + slicesCollected) >= 8)
                slicePosition -= 8;

              // Slice orders pair up into the four quarter boxes, two per box. Each box centre is
              // its corner plus half a pizza.
              switch (ScreenGame.pizzaSliceOrder[slicePosition])
              {
                case 0:
                case 1:
                  x = ScreenGame.topLeftX + (GameResources.pizzaWidth >> 1);
                  y = ScreenGame.topLeftY + (GameResources.pizzaHeight >> 1);
                  break;
                case 2:
                case 3:
                  x = ScreenGame.bottomLeftX + (GameResources.pizzaWidth >> 1);
                  y = ScreenGame.bottomLeftY + (GameResources.pizzaHeight >> 1);
                  break;
                case 4:
                case 5:
                  x = ScreenGame.bottomRightX + (GameResources.pizzaWidth >> 1);
                  y = ScreenGame.bottomRightY + (GameResources.pizzaHeight >> 1);
                  break;
                case 6:
                case 7:
                  x = ScreenGame.topRightX + (GameResources.pizzaWidth >> 1);
                  y = ScreenGame.topRightY + (GameResources.pizzaHeight >> 1);
                  break;
                default:
                  break;
              }

              halfHeight = GameResources.pizzaHeight >> 1;
              halfWidth = GameResources.pizzaWidth >> 1;
            }
            int distanceX = Math.abs(sX - x);
            int distanceY = Math.abs(sY - y);
            if (distanceX < halfWidth && distanceY < halfHeight)
            {
              hitFlag = true;
              sliceBlocked = true;
              // Each hit raises the goal count, lowers the displayed pizza count and scores 99.
              ScreenGame.challengeGoal++;
              GameResources.livesText = Integer.toString(--ScreenGame.pizzaMaxValue);
              ScreenGame.roundScore += 99;
              // livesText ends at a fixed right edge, so its x is recomputed whenever its text
              // changes.
              GameResources.leftLabelX = GameResources.rightTextX - (GameResources.gameIconWidth >> 2) - Text.getWidth(GameResources.livesText);

              // Set slice taken
              for (int i = 0; i < ScreenGame.pizzaSliceTaken.length; i++)
              {
                // Finds the slice whose tag matches the new goal count and rotates its index the
                // same way as the last-slice case.
                if (ScreenGame.challengeGoal == ScreenGame.tempTagArray[i])
                {
                  if ((slicePosition = ScreenGame.pizzaSliceIndex + i) >= 8)
                    slicePosition -= 8;

                  TraceLog.info(100, "Game", "iPizzaSlicePosition:" + slicePosition);
                  ScreenGame.pizzaSliceTaken[ScreenGame.pizzaSliceOrder[slicePosition]] = true;
                  // The slot of the taken slice is freed and reused as the flying slice. It starts
                  // at topLeftX/Y moving up at speed -10, going left for even positions and right
                  // for odd ones, and updateSlicedPizza moves it.
                  removeObject2(slicePosition);

                  objectX[slicePosition] = ScreenGame.topLeftX;
                  objectY[slicePosition] = ScreenGame.topLeftY;
                  TraceLog.info(100, "Game", "objectX[iPizzaSlicePosition]:" + objectX[slicePosition]);
                  TraceLog.info(100, "Game", "objectY[iPizzaSlicePosition]:" + objectY[slicePosition]);
                  objectSubpixelY[slicePosition] = 0;
                  objectSpeedY[slicePosition] = -10;

                  if (slicePosition != 0 && slicePosition != 2 && slicePosition != 4 && slicePosition != 6)
                    objectSpeedX[slicePosition] = 1;
                  else
                    objectSpeedX[slicePosition] = -1;

                  generateParticles(30, objectX[slicePosition] + GameResources.pizzaWidth, objectY[slicePosition] + GameResources.pizzaHeight, objectSpeedX[slicePosition], objectSpeedY[slicePosition], 0);

                  // The eighth slice wins, and delayTimer 30 keeps the label on screen for 30
                  // frames.
                  if (++slicesCollected == 8)
                  {
                    delayTimer = 30;
                    onGameWon();
                  }
                  // Leaves the search but keeps walking the line; hitFlag now makes every later
                  // step skip the test.
                  continue outer;
                }
              }
              TraceLog.info(100, "Game", "slice pizza");
            }
          }
        }
        continue;
      }

      if (ScreenGame.challengeType == 4)
      {
        // Challenge 4 tests only the first maxImages slots, using the multi-hit rule.
        if (!hitFlag)
          checkBalloonHits(sliceStartX, sliceStartY);
        continue;
      }

      // The other portrait challenges use the common test until a type 8 object sets hitFlag.
      if (!hitFlag)
        checkObjectHits(sliceStartX, sliceStartY);
    } // End of DDA interpolation
    sliceInProgress = false;

    // A stroke that has turned on both axes is cleared at once.
    if (sliceTurnY && sliceTurnX)
      resetSlice();

    resetCountdown = 4;
    TraceLog.exit(100, "Game", "slice()");
  }

  private void checkBalloonHits(int sX, int sY)
  {
    // Challenge 4 hit test at one line point. On its first or second hit, an object is thrown
    // upward again in a random direction with a particle burst, and its hit count rises; the
    // second hit also makes it type 6. The third hit destroys it and scores as checkObjectHits
    // does: towards the goal while some of it is left, otherwise by level type.
    for (int i = 0; i < maxImages; i++)
    {
      if (objectX[i] != -9999)
      {
        int length = Math.abs(sX - objectX[i]);
        int width = Math.abs(sY - objectY[i]);
        if (length < objectWidth[i] >> 1 && width < objectHeight[i] >> 1 && objectVisible[i])
        {
          hitFlag = true;
          sliceBlocked = true;
          if (objectSliceCount[i] < 2)
          {
            objectSliceCount[i]++;
            TraceLog.info(100, "", "objectSliceCount[" + i + "]" + objectSliceCount[i]);
            // Difficulty 0 adds 35 and difficulty 1 adds 20 to the random upward speed, so lower
            // difficulty values throw the object higher.
            if (ScreenGame.difficulty == 2)
              objectSpeedY[i] = -RandomUtil.nextIndex(startSpeed >> 1) - 3;
            if (ScreenGame.difficulty == 1)
              objectSpeedY[i] = -RandomUtil.nextIndex(startSpeed >> 1) - 3 - 20;
            if (ScreenGame.difficulty == 0)
              objectSpeedY[i] = -RandomUtil.nextIndex(startSpeed >> 1) - 3 - 35;
            if (RandomUtil.nextIndex(2) % 2 == 0)
              objectSpeedX[i] = minObjectSpeed + RandomUtil.nextIndex(objectXVel);
            else
              objectSpeedX[i] = -(minObjectSpeed + RandomUtil.nextIndex(objectXVel));
            generateParticles(30, objectX[i], objectY[i], objectSpeedX[i], objectSpeedY[i], objectType[i]);

            if (objectSliceCount[i] == 2)
              objectType[i] = 6;
          }
          else
          {
            addParts(i);
            addSplash(i);
            generateParticles(30, objectX[i], objectY[i], objectSpeedX[i], objectSpeedY[i], objectType[i]);
            removeObject2(i);

            // While some of the goal is left, each destroyed object scores 10 and counts the goal
            // down. Reaching 0 wins with a 10-frame label, and livesText shows the remaining goal.
            if (ScreenGame.challengeGoal > 0)
            {
              ScreenGame.roundScore += 10;

              if (--ScreenGame.challengeGoal == 0)
              {
                onGameWon();
                delayTimer = 10;
                bonusTimer = 0;
                comboTimer = 0;
              }
              GameResources.livesText = Integer.toString(ScreenGame.challengeGoal);
            }
            else
            {
              // Past the goal, each object scores 149, 179 or 199 by level type, adds to
              // challengeResult, and shows it as "+N" for 10 frames.
              if (ScreenGame.levelType == 1)
                ScreenGame.roundScore += 149;
              else if (ScreenGame.levelType == 2)
                ScreenGame.roundScore += 179;
              else
                ScreenGame.roundScore += 199;

              bonusTimer = 0;
              messageTimer = 0;
              comboTimer = 0;
              onGameWon();
              ScreenGame.challengeResult++;
              bonusTimer = 10;
              GameResources.livesText = "+" + Integer.toString(ScreenGame.challengeResult);
              GameResources.leftLabelX = GameResources.rightTextX - (GameResources.gameIconWidth >> 2) - Text.getWidth(GameResources.livesText);
            }
          }
        }
      }
    }
  }

  private void checkObjectHits(int sxStart, int syStart)
  {
    // Common hit test at one line point over every object slot. A balloon starts popping and drops
    // its load, and a bomb starts the shake or the ring effect. Any other object splits into parts
    // and updates lives, combo and score by mode; it is splashed and freed unless the ring effect
    // is running.
    if (effectRunning)
      return;

    // no slicing while the windows are closed
    if (ScreenGame.challengeType == 6 && ScreenGame.targetCounter == 0 && GameResources.layoutMode == 1)
      return;

    for (int i = 0; i < objectCount; i++)
    {
      if (objectX[i] != -9999)
      {
        int length = Math.abs(sxStart - objectX[i]);
        int width = Math.abs(syStart - objectY[i]);
        if (length < objectWidth[i] >> 1 && width < objectHeight[i] >> 1 && objectVisible[i])
        {
          if (objectBursting[i])
          {
            // Balloon slot: the pop animation starts, and its load in slot i + balloonCount gets a
            // downward speed and a cleared remainder. The balloon itself stays until the animation
            // finishes.
            balloons[i].setFrames(balloonFrames, 1, true);
            balloons[i].play(0, false, 0L);
            objectSpeedY[i + ScreenGame.balloonCount] = startSpeed + speedStep;
            objectSubpixelY[i + ScreenGame.balloonCount] = 0;
          }
          else
          {
            if (objectType[i] == 10)
            {
              if (GameResources.layoutMode == 0)
              {
                // In arcade, a bomb costs a life and starts the shake, with the bomb kept as
                // effectObjectIndex. ScreenGame's falling object starts as well.
                decreaseLives();
                effectTimer = shakeDuration >> 1;
                effectObjectIndex = i;
                effectRunning = true;
                ScreenGame.startFallingObject();
              }
              else
              {
                // In the portrait layout, the bomb starts the ring effect at its own position.
                startEffect(objectX[i], objectY[i]);
                effectObjectIndex = i;
              }
            }
            else
            {
              addParts(i);

              if (objectType[i] == 8)
              {
                bonusTimer = 0;
                messageTimer = 0;
                comboTimer = 0;
                hitFlag = true;
                sliceBlocked = true;

                // A type 8 object restores one life, up to 3, and shows the one-up message. With
                // full lives it raises bonusCount and shows the bonus for 20 frames.
                if (GameResources.livesLeft < 3)
                {
                  messageTimer = 30;
                  GameResources.livesLeft++;
                  bonusCount = 0;
                }
                else
                {
                  bonusCount++;
                  bonusTimer = 20;
                }
              }

              if (GameResources.layoutMode == 0)
              {
                // In arcade every sliced object increments missCounter, which is shown through
                // GameResources.zeroText.
                GameResources.zeroText = Integer.toString(++missCounter);
                comboCounter++;
                // A combo of 6 ends the trail. resetSlice then displays the combo, as it does for
                // any count above 2.
                if (comboCounter == 6)
                  resetSlice();
              }
              else
              { // portrait
                // Same goal rule as checkBalloonHits, plus the combo count that clears the trail
                // at 6.
                if (ScreenGame.challengeGoal > 0)
                {
                  ScreenGame.roundScore += 10;
                  if (--ScreenGame.challengeGoal == 0)
                  {
                    onGameWon();
                    delayTimer = 10;
                    bonusTimer = 0;
                    comboTimer = 0;
                  }
                  comboCounter++;
                  if (comboCounter == 6)
                    resetSlice();
                  GameResources.livesText = Integer.toString(ScreenGame.challengeGoal);
                }
                else
                {
                  if (ScreenGame.levelType == 1)
                    ScreenGame.roundScore += 149;
                  else if (ScreenGame.levelType == 2)
                    ScreenGame.roundScore += 179;
                  else
                    ScreenGame.roundScore += 199;

                  messageTimer = 0;
                  comboCounter = 0;
                  comboTimer = 0;
                  onGameWon();
                  // The bonus appears only when no label delay is running.
                  if (delayTimer <= 0)
                    bonusTimer = 12;
                  ScreenGame.challengeResult++;
                  GameResources.livesText = "+" + Integer.toString(ScreenGame.challengeResult);
                  GameResources.leftLabelX = GameResources.rightTextX - (GameResources.gameIconWidth >> 2) - Text.getWidth(GameResources.livesText);
                }

                // the balloon carrying this object flies away
                if (i - ScreenGame.balloonCount >= 0 && objectBursting[i - ScreenGame.balloonCount])
                {
                  objectSubpixelY[i - ScreenGame.balloonCount] = 0;
                  objectSpeedY[i - ScreenGame.balloonCount] = -startSpeed - speedStep;
                }
              }

              if (comboCounter == 10)
                resetSlice();
            }

            if (!effectActive && objectType[i] != 10)
            { // level transition or skip if bomb on screen
              addSplash(i);
              generateParticles(30, objectX[i], objectY[i], objectSpeedX[i], objectSpeedY[i], objectType[i]);
              removeObject2(i);
            }
          }
        }
      }
    }

    TraceLog.info(100, "Game", "iBonusCount:" + bonusCount);
    TraceLog.info(100, "Game", "comboCounter:" + comboCounter);
  }

  private static void startEffect(int ddaX, int ddaY)
  {
    // Starts the ring effect at a point. The ring must grow to the largest distance from that
    // point to a screen edge within half of shakeDuration steps. On a 240x320 screen at (60, 100),
    // the distances right and down are 180 and 220, so size is 220 and effectStep is 220 / 10 =
    // 22.
    effectCounter = shakeDuration;

    // Calculate how big area on screen should be covered
    int size;

    if (GameResources.screenWidth - ddaX > ddaX)
      if (GameResources.screenHeight - ddaY > ddaY)
        if (GameResources.screenHeight - ddaY > GameResources.screenWidth - ddaX)
          size = GameResources.screenHeight - ddaY;
        else
          size = GameResources.screenWidth - ddaX;
      else
        if (ddaY > GameResources.screenWidth - ddaX)
          size = ddaY;
        else
          size = GameResources.screenWidth - ddaX;
    else
      if (GameResources.screenHeight - ddaY > ddaY)
        if (GameResources.screenHeight - ddaY > ddaX)
          size = GameResources.screenHeight - ddaY;
        else
          size = ddaX;
      else
        if (ddaY > ddaX)
          size = ddaY;
        else
          size = ddaX;

    effectStep = size / (shakeDuration >> 1);
    effectRadius = 0;
    effectActive = true;
  }

  private static void onGameWon()
  {
    TraceLog.info(100, "Game", "finishGameWin()");
    gameWon = true;
  }

  private static void generateParticles(int p_max, int p_x, int p_y, int p_xSpeed, int p_ySpeed, int p_type)
  {
    // Emits 30 particles around a point into the Particles pool, each with a random extra
    // horizontal speed and a random vertical speed. Challenge 6 fixes the base horizontal speed at
    // 1.
    TraceLog.enter(100, "Game", "generateParticles");

    for (int i = 0; i < 30; i++)
    {
      if (ScreenGame.challengeType == 6)
        p_xSpeed = 1;
      int xsp = p_xSpeed + RandomUtil.nextRandom(12);
      int ysp = RandomUtil.nextRandom(7);

      int type = 0;
      // Particle type from the object type: 4 gives 1; 0, 1, 5, 6 and 8 give 2; 9 gives 3; any
      // other type gives 0.
      if (p_type == 4)
        type = 1;
      else if (p_type == 0 || p_type == 1 || p_type == 5 || p_type == 6 || p_type == 8)
        type = 2;
      else if (p_type == 9)
        type = 3;

      Particles.emit(p_x + RandomUtil.nextRandom(5), p_y + RandomUtil.nextRandom(5), GameResources.screenHeight, xsp, ysp, 0, 1,
          6 + RandomUtil.nextIndex(10), type, 15 + RandomUtil.nextIndex(15), 0, RandomUtil.nextIndex(13));
    }

    TraceLog.exit(100, "Game", "generateParticles");
  }

  private void addParts(int i)
  {
    // Splits object i into two parts using the first two free part slots. Half sprite 2 * type
    // moves right by 1 pixel per frame and half sprite 2 * type + 1 moves left. Both start at the
    // object with its remainder and a downward speed of at least 8. With one free slot only the
    // first half appears, and with none nothing does.
    TraceLog.enter(100, "Game", "addParts objId:" + i);
    // find two free particle slots
    int slot1 = -9999;
    int slot2 = -9999;
    for (int j = 0; j < maxParticles; j++)
    {
      if (particleX[j] == -9999 && slot1 == -9999)
      {
        slot1 = j;
      }
      else if (particleX[j] == -9999 && slot2 == -9999)
      {
        slot2 = j;
        j = maxParticles;
      }
    }

    int frame = RandomUtil.nextRandom(6);

    if (slot1 != -9999)
    {
      particleFrame[slot1] = frame;
      particleX[slot1] = objectX[i];
      particleY[slot1] = objectY[i];
      particleType[slot1] = objectType[i] << 1;
      particleDirection[slot1] = 1;
      particleSubY[slot1] = objectSubpixelY[i];
      if (objectSpeedY[i] < 8)
        particleSpeed[slot1] = 8;
      else
        particleSpeed[slot1] = objectSpeedY[i];

      if (ScreenGame.challengeType == 6)
      {
        objectSpeedX[slot1] = RandomUtil.nextRandom(8);
        objectSpeedY[slot1] = RandomUtil.nextRandom(8);
        objectSubpixelY[slot1] = 0;
      }
      particleWidth[slot1] = GameResources.animHalfSprites[particleType[slot1]].getFrameWidth();
      particleHeight[slot1] = GameResources.animHalfSprites[particleType[slot1]].getFrameHeight();
    }
    if (slot2 != -9999)
    {
      particleFrame[slot2] = frame;
      particleX[slot2] = objectX[i];
      particleY[slot2] = objectY[i];
      particleType[slot2] = (objectType[i] << 1) + 1;
      particleDirection[slot2] = -1;
      particleSubY[slot2] = objectSubpixelY[i];
      if (objectSpeedY[i] < 8)
        particleSpeed[slot2] = 8;
      else
        particleSpeed[slot2] = objectSpeedY[i];

      if (ScreenGame.challengeType == 6)
      {
        objectSpeedX[slot2] = RandomUtil.nextRandom(8);
        objectSpeedY[slot2] = RandomUtil.nextRandom(8);
        objectSubpixelY[slot2] = 0;
      }
      particleWidth[slot2] = GameResources.animHalfSprites[particleType[slot2]].getFrameWidth();
      particleHeight[slot2] = GameResources.animHalfSprites[particleType[slot2]].getFrameHeight();
    }
    TraceLog.exit(100, "Game", "addParts objId:" + i);
  }

  private void addSplash(int p_objId)
  {
    // Adds a 20-frame splash at object p_objId in the first free splash slot, or nothing when
    // every slot is taken. The splash frame is 1 for types 0, 1, 5, 6 and 8, 2 for type 4, and 0
    // otherwise.
    TraceLog.enter(100, "Game", "addSplash:" + p_objId);
    // Find free slot
    int id = -9999;
    for (int i = 0; i < objectCount; i++)
    {
      if (splashX[i] == -9999)
      {
        id = i;
        i = objectCount;
      }
    }

    if (id != -9999)
    {
      splashX[id] = objectX[p_objId];
      splashY[id] = objectY[p_objId];
      splashTimer[id] = 20;
      splashType[id] = 0;
      int type = objectType[p_objId];
      if (type == 0 || type == 1 || type == 5 || type == 6 || type == 8)
        splashType[id] = 1;
      else if (type == 4)
        splashType[id] = 2;
    }
    TraceLog.exit(100, "Game", "addSplash");
  }

  public static void showDialog()
  {
    Dialog.open();
  }

  // Keyboard slice across the screen from one row to another
  private void keySlice(int startRow, int endRow)
  {
    // Keys do nothing in hideArrows mode.
    if (GameResources.hideArrows)
      return;

    resetSlice();
    sliceStartX = targetX;
    sliceStartY = targetY;
    // Restarts the slash sprite row from the left.
    particleTick = 0;
    // The key stroke runs from the left margin at startRow's height to the right margin one pixel
    // below endRow's height. The extra pixel keeps both coordinates different, which the line walk
    // needs to take any step. With rowSpacing 80, margin 10 and width 240, row 2 runs from (10,
    // 160) to (230, 161).
    sliceStartX = GameResources.sliceMarginX;
    sliceStartY = startRow * GameResources.rowSpacing;
    targetX = GameResources.screenWidth - GameResources.sliceMarginX;
    targetY = endRow * GameResources.rowSpacing + 1;
    // The target becomes trail point 0, so processSlice stores the start point at index 1.
    sliceStartXs[0] = targetX;
    sliceStartYs[0] = targetY;
    processSlice();
  }

  public final void keyPressed(KeyEvent ev)
  {
    // Keys are ignored while a line is being walked. Key codes are character values: '5', 'd',
    // 'D', 'g' or gameAction 8 slice row 2; '2', 'e', 't' or gameAction 1 slice row 1; '8', 'x',
    // 'b' or gameAction 6 slice row 3.
    if (sliceInProgress)
      return;

    if (ev.gameAction == 8 || ev.keyCode == 53 || ev.keyCode == 100 || ev.keyCode == 68 || ev.keyCode == 103)
      keySlice(2, 2);
    else if (ev.keyCode == 50 || ev.gameAction == 1 || ev.keyCode == 101 || ev.keyCode == 116)
      keySlice(1, 1);
    else if (ev.keyCode == 56 || ev.gameAction == 6 || ev.keyCode == 120 || ev.keyCode == 98)
      keySlice(3, 3);
  }

  private void generateChallenge()
  {
    // Builds the challenge 6 window grid column by column in slots 0 to slotColumns * slotRows -
    // 1, with each object still and visible. Two random cells hold bombs, or one when both picks
    // coincide. Column i sits at slotGap + i * slotStep plus half a window width, and row j at (j
    // + 1) * rowSpacing. For example, slotGap 10, slotStep 70 and windowWidth 60 put column 1 at x
    // 110.
    TraceLog.enter(100, "Game", "generateChallengeWindows");

    // two random windows hold a bomb
    int firstRow = RandomUtil.nextIndex(ScreenGame.slotRows);
    int firstColumn = RandomUtil.nextIndex(ScreenGame.slotColumns);
    int secondRow = RandomUtil.nextIndex(ScreenGame.slotRows);
    int secondColumn = RandomUtil.nextIndex(ScreenGame.slotColumns);

    int id = 0;
    for (int i = 0; i < ScreenGame.slotColumns; i++)
    {
      for (int j = 0; j < ScreenGame.slotRows; j++)
      {
        if (firstRow == j && firstColumn == i || secondRow == j && secondColumn == i)
          objectType[id] = 10;
        else
          objectType[id] = ScreenGame.spriteIndex;

        objectFrame[id] = RandomUtil.nextRandom(10);
        objectWidth[id] = GameResources.animSprites[objectType[id]].getFrameWidth();
        objectHeight[id] = GameResources.animSprites[objectType[id]].getFrameHeight();
        int objectXPos = ScreenGame.slotGap + i * ScreenGame.slotStep;
        objectX[id] = objectXPos + (GameResources.windowWidth >> 1);
        objectY[id] = (j + 1) * GameResources.rowSpacing;

        objectSpeedX[id] = 0;
        objectSpeedY[id] = 0;
        objectSubpixelY[id] = 0;

        objectVisible[id] = true;
        id++;
      }
    }

    TraceLog.exit(100, "Game", "generateChallengeWindows");
  }

  private void clearWindows()
  {
    // Frees the same slots that generateChallenge filled, in the same order.
    int x = 0;

    for (int i = 0; i < ScreenGame.slotColumns; i++)
    {
      for (int j = 0; j < ScreenGame.slotRows; j++)
      {
        removeObject2(x);
        x++;
      }
    }
  }

  // Balloons occupy the first balloonCount slots, the objects they carry the next ones
  private void spawnWindows(int balloonsIndex)
  {
    int x = 0;

    // Level type 3 uses only the alternating patterns 2 and 3, and shifts the whole row by a
    // random multiple of the balloon width.
    if (ScreenGame.levelType == 3)
    {
      spawnPattern = 2 + RandomUtil.nextIndex(2);
      ScreenGame.balloonShift = RandomUtil.nextIndex(GameResources.screenWidth / GameResources.balloonWidth - 1) * GameResources.balloonWidth;
    }
    else
    {
      spawnPattern = RandomUtil.nextIndex(5);
    }

    int balloonOffset;
    // Patterns 0 and 2 give a positive offset, so later or odd balloons start higher; patterns 1
    // and 3 give a negative offset, so they start lower. Pattern 4 leaves the offset at 0 and
    // balloonStartY unchanged, and with offset 0 no load becomes a bomb.
    switch (spawnPattern)
    {
      case 0:
      case 2:
        ScreenGame.balloonStartY = -GameResources.balloonHeight - 25 - GameResources.animSprites[ScreenGame.spriteIndex].getFrameHeight();
        balloonOffset = (GameResources.balloonHeight >> 1) + (GameResources.animSprites[ScreenGame.spriteIndex].getFrameHeight() >> 1);
        break;
      case 1:
        ScreenGame.balloonStartY = -GameResources.balloonHeight - 25 - GameResources.animSprites[ScreenGame.spriteIndex].getFrameHeight() * ScreenGame.balloonCount;
        balloonOffset = -((GameResources.balloonHeight >> 1) + (GameResources.animSprites[ScreenGame.spriteIndex].getFrameHeight() >> 1));
        break;
      case 3:
        ScreenGame.balloonStartY = -GameResources.balloonHeight - 25 - GameResources.animSprites[ScreenGame.spriteIndex].getFrameHeight() - GameResources.balloonHeight;
        balloonOffset = -((GameResources.balloonHeight >> 1) + (GameResources.animSprites[ScreenGame.spriteIndex].getFrameHeight() >> 1));
        break;
      default:
        balloonOffset = 0;
        break;
    }

    for (int j = 0; j < ScreenGame.balloonCount; j++)
    {
      objectWidth[j] = GameResources.balloonWidth;
      objectHeight[j] = GameResources.balloonHeight;

      objectBursting[j] = true;

      TraceLog.info(100, "Game", "iPosXShiftBaloon:" + ScreenGame.balloonShift);
      // Each balloon is centred half a width past the running x. In level type 3 balloons sit side
      // by side: balloonWidth 40 and shift 80 centre them at 100, 140 and 180. Otherwise each step
      // adds width plus shift, giving 100, 220 and 340.
      objectX[j] = ScreenGame.balloonShift + x + (objectWidth[j] >> 1);

      if (ScreenGame.levelType == 3)
        x = (j + 1) * GameResources.balloonWidth;
      else
        x = (j + 1) * (GameResources.balloonWidth + ScreenGame.balloonShift);

      if (spawnPattern != 2 && spawnPattern != 3)
      {
        objectY[j] = ScreenGame.balloonStartY - j * balloonOffset;
      }
      else
      {
        // alternate balloons up and down
        if (j % 2 == 0)
          objectY[j] = ScreenGame.balloonStartY;
        else
          objectY[j] = ScreenGame.balloonStartY - balloonOffset;
      }

      // Balloons start above the screen moving down. updateBalloons takes gravity from this speed,
      // so they slow, turn and rise. Difficulty 2 starts them slower.
      objectSpeedY[j] = startSpeed + speedStep;

      if (ScreenGame.difficulty == 2)
        objectSpeedY[j] = startSpeed - speedStep;

      objectSpeedX[j] = 0;
      objectSubpixelY[j] = 0;

      objectFrame[j + ScreenGame.balloonCount] = RandomUtil.nextIndex(7);
      switch (ScreenGame.levelType)
      {
        case 1:
          // Level type 1 makes the load a bomb when nextIndex(10) returns 5; level types 2 and 3
          // do so when nextIndex(5) returns 0.
          if (RandomUtil.nextIndex(10) == 5 && balloonOffset != 0)
            objectType[j + ScreenGame.balloonCount] = 10;
          else
            objectType[j + ScreenGame.balloonCount] = ScreenGame.spriteIndex;
          break;
        case 2:
          // Level types 2 and 3 start the balloons two screen heights lower, below the screen,
          // with speed 0 or 5, so gravity makes them rise from the bottom.
          objectY[j] += GameResources.screenHeight << 1;
          objectSpeedY[j] = 0;

          if (RandomUtil.nextIndex(5) == 0 && balloonOffset != 0)
            objectType[j + ScreenGame.balloonCount] = 10;
          else
            objectType[j + ScreenGame.balloonCount] = ScreenGame.spriteIndex;
          break;
        case 3:
          objectY[j] += GameResources.screenHeight << 1;
          objectSpeedY[j] = 5;

          if (RandomUtil.nextIndex(5) == 0 && balloonOffset != 0)
            objectType[j + ScreenGame.balloonCount] = 10;
          else
            objectType[j + ScreenGame.balloonCount] = ScreenGame.spriteIndex;
          break;
        default:
          break;
      }

      objectWidth[j + ScreenGame.balloonCount] = GameResources.animSprites[objectType[j + ScreenGame.balloonCount]].getFrameWidth();
      objectHeight[j + ScreenGame.balloonCount] = GameResources.animSprites[objectType[j + ScreenGame.balloonCount]].getFrameHeight();

      objectBursting[j + ScreenGame.balloonCount] = false;
      objectX[j + ScreenGame.balloonCount] = objectX[j];
      // The load hangs under its balloon. Its centre is the balloon centre plus the balloon height
      // plus 25, minus half its own height, e.g. -100 + 40 + 25 - 15 = -50. It starts with the
      // balloon's speed.
      objectY[j + ScreenGame.balloonCount] = objectY[j] + objectHeight[j] + 25 - (objectHeight[j + ScreenGame.balloonCount] >> 1);
      objectSpeedY[j + ScreenGame.balloonCount] = objectSpeedY[j];
      objectSpeedX[j + ScreenGame.balloonCount] = 0;
      objectSubpixelY[j + ScreenGame.balloonCount] = 0;
    }
  }

  private void spawnSideObject()
  {
    // Challenge 4 spawner. Once the cooldown runs out, it places a type 9 object in the first free
    // slot among the first maxImages, entering from a random side below the spawn height and
    // thrown upward. The cooldown is 50 frames from level type 2 up, 100 otherwise. With no free
    // slot it tries again on the next frame.
    if (spawnCooldown == 0)
    {
      // Search for vacant object in pool
      int freeId = -9999;
      for (int i = 0; i < maxImages; i++)
      {
        if (objectX[i] == -9999)
        {
          freeId = i;
          i = maxImages;
        }
      }

      if (freeId != -9999)
      {
        if (ScreenGame.levelType >= 2)
          spawnCooldown = 50;
        else
          spawnCooldown = 100;

        objectType[freeId] = 9;
        objectFrame[freeId] = 0;
        objectWidth[freeId] = GameResources.animSprites[objectType[freeId]].getFrameWidth();
        objectHeight[freeId] = GameResources.animSprites[objectType[freeId]].getFrameHeight();
        objectSliceCount[freeId] = 0;
        objectVisible[freeId] = false;

        if (RandomUtil.nextIndex(2) == 0)
        {
          // enter from the right
          objectX[freeId] = GameResources.screenWidth + objectWidth[freeId];
          objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextIndex(objectXVel));
          // Difficulty 2 keeps the base speed; difficulty 1 adds 1 and difficulty 0 adds 3 in the
          // travel direction.
          if (ScreenGame.difficulty == 2)
            objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextIndex(objectXVel));

          if (ScreenGame.difficulty == 1)
            objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextIndex(objectXVel)) - 1;

          if (ScreenGame.difficulty == 0)
            objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextIndex(objectXVel)) - 3;
        }
        else
        {
          // enter from the left
          objectX[freeId] = -objectWidth[freeId];
          objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextIndex(objectXVel);
          if (ScreenGame.difficulty == 2)
            objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextIndex(objectXVel);

          if (ScreenGame.difficulty == 1)
            objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextIndex(objectXVel) + 1;

          if (ScreenGame.difficulty == 0)
            objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextIndex(objectXVel) + 3;
        }

        // Upward launch speed is startSpeed for difficulty 2, plus 10 for difficulty 1 and plus 20
        // for difficulty 0.
        if (ScreenGame.difficulty == 2)
          objectSpeedY[freeId] = -startSpeed;

        if (ScreenGame.difficulty == 1)
          objectSpeedY[freeId] = -startSpeed - 10;

        if (ScreenGame.difficulty == 0)
          objectSpeedY[freeId] = -startSpeed - 20;

        objectSubpixelY[freeId] = 0;

        objectY[freeId] = generatingHeight + objectHeight[freeId];
      }
      return;
    }
    spawnCooldown--;
  }

  private void spawnGroup()
  {
    // Throws four objects at once, into the free slot found and the three slots after it, with a
    // shared cooldown of 80 frames. The pattern decides which members are bombs. Challenge 3
    // throws the group straight up; other challenges throw it in from a random side.
    if (spawnCooldown == 0)
    {
      // Search for vacant object in pool
      int freeId = -9999;
      for (int i = 0; i < objectCount; i++)
      {
        if (objectX[i] == -9999)
        {
          freeId = i;
          i = objectCount;
        }
      }

      if (freeId != -9999)
      {
        spawnCooldown = 80;

        int spMod = minObjectSpeed + RandomUtil.nextIndex(objectXVel);
        int rndDirection = RandomUtil.nextIndex(2);
        int rndFrame = RandomUtil.nextRandom(6);

        switch (RandomUtil.nextIndex(5))
        {
          case 0:
            slicePattern[0] = ScreenGame.spriteIndex;
            slicePattern[1] = 10;
            slicePattern[2] = 10;
            slicePattern[3] = ScreenGame.spriteIndex;
            break;
          case 1:
            slicePattern[0] = 10;
            slicePattern[1] = 10;
            slicePattern[2] = 10;
            slicePattern[3] = ScreenGame.spriteIndex;
            break;
          case 2:
            slicePattern[0] = ScreenGame.spriteIndex;
            slicePattern[1] = 10;
            slicePattern[2] = 10;
            slicePattern[3] = 10;
            break;
          case 3:
            slicePattern[0] = ScreenGame.spriteIndex;
            slicePattern[1] = ScreenGame.spriteIndex;
            slicePattern[2] = ScreenGame.spriteIndex;
            slicePattern[3] = 10;
            break;
          case 4:
            slicePattern[0] = 10;
            slicePattern[1] = ScreenGame.spriteIndex;
            slicePattern[2] = ScreenGame.spriteIndex;
            slicePattern[3] = ScreenGame.spriteIndex;
            break;
          case 5:
            slicePattern[0] = ScreenGame.spriteIndex;
            slicePattern[1] = ScreenGame.spriteIndex;
            slicePattern[2] = ScreenGame.spriteIndex;
            slicePattern[3] = ScreenGame.spriteIndex;
            break;
          default:
            break;
        }

        if (ScreenGame.challengeType == 3)
        {
          // group thrown straight up
          for (int i = 0; i < 4; i++)
          {
            objectType[freeId + i] = slicePattern[i];
            objectFrame[freeId + i] = rndFrame + i * RandomUtil.nextRandom(10);
            objectWidth[freeId + i] = GameResources.animSprites[objectType[freeId + i]].getFrameWidth();
            objectHeight[freeId + i] = GameResources.animSprites[objectType[freeId + i]].getFrameHeight();
            objectVisible[freeId + i] = true;

            switch (i)
            {
              case 0:
                // Member 0 gets a random x inside the screen. Member 1 sits right of it and member
                // 2 left of it by one width (half a width in level type 3), and member 3 is
                // directly in line with member 0.
                if (ScreenGame.levelType == 3)
                  objectX[freeId + i] = objectWidth[freeId] + RandomUtil.nextIndex(GameResources.screenWidth - objectWidth[freeId] * 3);
                else
                  objectX[freeId + i] = objectWidth[freeId] + (objectWidth[freeId] >> 1) + RandomUtil.nextIndex(GameResources.screenWidth - objectWidth[freeId] * 3);

                // Keeps member 0 from starting beyond the right edge.
                if (objectX[freeId + i] > GameResources.screenWidth + (objectWidth[freeId + i] << 1))
                  objectX[freeId + i] = GameResources.screenWidth - (objectWidth[freeId] << 1);
                break;
              case 1:
                if (ScreenGame.levelType == 3)
                  objectX[freeId + i] = objectX[freeId] + (objectWidth[freeId + i] >> 1);
                else
                  objectX[freeId + i] = objectX[freeId] + objectWidth[freeId + i];
                break;
              case 2:
                if (ScreenGame.levelType == 3)
                  objectX[freeId + i] = objectX[freeId] - (objectWidth[freeId + i] >> 1);
                else
                  objectX[freeId + i] = objectX[freeId] - objectWidth[freeId + i];
                break;
              case 3:
                objectX[freeId + i] = objectX[freeId];
                break;
              default:
                break;
            }

            objectSpeedX[freeId + i] = 0;

            if (ScreenGame.difficulty == 2)
              objectSpeedY[freeId + i] = -startSpeed;

            if (ScreenGame.difficulty == 1)
              objectSpeedY[freeId + i] = -startSpeed - 20;

            if (ScreenGame.difficulty == 0)
              objectSpeedY[freeId + i] = -startSpeed - 35;

            objectSubpixelY[freeId + i] = 0;

            switch (i)
            {
              // Member 0 starts at the spawn height and the others start lower by their heights,
              // with member 3 below member 1, so the group rises in a diamond. With height 30 and
              // a start y of 350, members 1 and 2 start at 380 and member 3 at 410.
              case 0:
                objectY[freeId + i] = generatingHeight + objectHeight[freeId + i];
                break;
              case 1:
              case 2:
                if (ScreenGame.levelType == 3)
                  objectY[freeId + i] = objectY[freeId] + (objectHeight[freeId + i] >> 1);
                else
                  objectY[freeId + i] = objectY[freeId] + objectHeight[freeId + i];
                break;
              case 3:
                if (ScreenGame.levelType == 3)
                  objectY[freeId + i] = objectY[freeId + 1] + (objectHeight[freeId + i] >> 1);
                else
                  objectY[freeId + i] = objectY[freeId + 1] + objectHeight[freeId];
                break;
              default:
                break;
            }
          }
          return;
        }

        // group thrown from the side
        for (int i = 0; i < 4; i++)
        {
          objectType[freeId + i] = slicePattern[i];
          objectFrame[freeId + i] = rndFrame + i * RandomUtil.nextRandom(10);
          objectWidth[freeId + i] = GameResources.animSprites[objectType[freeId + i]].getFrameWidth();
          objectHeight[freeId + i] = GameResources.animSprites[objectType[freeId + i]].getFrameHeight();
          objectVisible[freeId + i] = true;

          // From the right, members 0 and 3 start past the right edge, with member 1 behind and
          // member 2 ahead; from the left the layout is mirrored. Horizontal speed grows by 1 or 3
          // as difficulty drops from 2.
          if (rndDirection == 0)
          {
            switch (i)
            {
              case 0:
              case 3:
                objectX[freeId + i] = GameResources.screenWidth + objectWidth[freeId + i];
                break;
              case 1:
                if (ScreenGame.levelType == 3)
                  objectX[freeId + i] = objectX[freeId] + (objectWidth[freeId + i] >> 1);
                else
                  objectX[freeId + i] = objectX[freeId] + objectWidth[freeId + i];
                break;
              case 2:
                if (ScreenGame.levelType == 3)
                  objectX[freeId + i] = objectX[freeId] - (objectWidth[freeId + i] >> 1);
                else
                  objectX[freeId + i] = objectX[freeId] - objectWidth[freeId + i];
                break;
              default:
                break;
            }

            if (ScreenGame.difficulty == 2)
              objectSpeedX[freeId + i] = -spMod;

            if (ScreenGame.difficulty == 1)
              objectSpeedX[freeId + i] = -spMod - 1;

            if (ScreenGame.difficulty == 0)
              objectSpeedX[freeId + i] = -spMod - 3;
          }
          else
          {
            switch (i)
            {
              case 0:
              case 3:
                objectX[freeId + i] = -objectWidth[freeId + i];
                break;
              case 1:
                if (ScreenGame.levelType == 3)
                  objectX[freeId + i] = objectX[freeId] - (objectWidth[freeId + i] >> 1);
                else
                  objectX[freeId + i] = objectX[freeId] - objectWidth[freeId + i];
                break;
              case 2:
                if (ScreenGame.levelType == 3)
                  objectX[freeId + i] = objectX[freeId] + (objectWidth[freeId + i] >> 1);
                else
                  objectX[freeId + i] = objectX[freeId] + objectWidth[freeId + i];
                break;
              default:
                break;
            }

            if (ScreenGame.difficulty == 2)
              objectSpeedX[freeId + i] = spMod;

            if (ScreenGame.difficulty == 1)
              objectSpeedX[freeId + i] = spMod + 1;

            if (ScreenGame.difficulty == 0)
              objectSpeedX[freeId + i] = spMod + 3;
          }

          if (ScreenGame.difficulty == 2)
            objectSpeedY[freeId + i] = -startSpeed;

          if (ScreenGame.difficulty == 1)
            objectSpeedY[freeId + i] = -startSpeed - 20;

          if (ScreenGame.difficulty == 0)
            objectSpeedY[freeId + i] = -startSpeed - 35;

          objectSubpixelY[freeId + i] = 0;

          switch (i)
          {
            case 0:
              objectY[freeId + i] = generatingHeight + objectHeight[freeId + i];
              break;
            case 1:
            case 2:
              if (ScreenGame.levelType == 3)
                objectY[freeId + i] = objectY[freeId] + (objectHeight[freeId + i] >> 1);
              else
                objectY[freeId + i] = objectY[freeId] + objectHeight[freeId + i];
              break;
            case 3:
              if (ScreenGame.levelType == 3)
                objectY[freeId + i] = objectY[freeId + 1] + (objectHeight[freeId + i] >> 1);
              else
                objectY[freeId + i] = objectY[freeId + 1] + objectHeight[freeId];
              break;
            default:
              break;
          }
        }
      }
      return;
    }
    spawnCooldown--;
  }

  private void spawnSingle()
  {
    // Drops single objects from the top. x is half the screen width plus nextRandom of a quarter
    // of it, pulled back inside when past the right edge. Downward speed is 30, 40 or 50 by
    // difficulty. A cooldown of 1 allows a spawn every second frame: the frame after a spawn
    // decrements it to 0, and the next frame spawns.
    if (spawnCooldown == 0)
    {
      // Search for vacant object in pool
      int freeId = -9999;
      for (int i = 0; i < objectCount; i++)
      {
        if (objectX[i] == -9999)
        {
          freeId = i;
          i = objectCount;
        }
      }

      if (freeId != -9999)
      {
        spawnCooldown = 1;

        // Bomb choice by level type: nextIndex(20) % 20 == 0 in type 1, specialNext in type 2,
        // nextIndex(5) % 5 == 0 in type 3; otherwise the level sprite.
        if (ScreenGame.levelType == 1)
        {
          if (RandomUtil.nextIndex(20) % 20 == 0)
            objectType[freeId] = 10;
          else
            objectType[freeId] = ScreenGame.spriteIndex;
        }
        else if (ScreenGame.levelType == 2)
        {
          if (specialNext)
            objectType[freeId] = 10;
          else
            objectType[freeId] = ScreenGame.spriteIndex;
        }
        else if (ScreenGame.levelType == 3)
        {
          if (RandomUtil.nextIndex(5) % 5 == 0)
            objectType[freeId] = 10;
          else
            objectType[freeId] = ScreenGame.spriteIndex;
        }

        objectFrame[freeId] = 0;
        objectWidth[freeId] = GameResources.animSprites[objectType[freeId]].getFrameWidth();
        objectHeight[freeId] = GameResources.animSprites[objectType[freeId]].getFrameHeight();

        objectX[freeId] = (GameResources.screenWidth >> 1) + RandomUtil.nextRandom(GameResources.screenWidth >> 2);
        if (objectX[freeId] > GameResources.screenWidth)
          objectX[freeId] = GameResources.screenWidth - objectWidth[freeId];

        objectSpeedX[freeId] = 0;

        if (ScreenGame.difficulty == 2)
          objectSpeedY[freeId] = 30;

        if (ScreenGame.difficulty == 1)
          objectSpeedY[freeId] = 40;

        if (ScreenGame.difficulty == 0)
          objectSpeedY[freeId] = 50;

        objectSubpixelY[freeId] = 0;

        objectY[freeId] = -objectHeight[freeId];
      }
      return;
    }
    spawnCooldown--;
  }

  private void spawnRandom()
  {
    // On each ready frame, spawns with a 50 percent chance at a random x at least one width from
    // both edges, falling at 30, 40 or 50 by difficulty. The next cooldown is random, except that
    // level type 1 fixes it at 5. Bombs become more likely as the level type rises.
    if (spawnCooldown == 0)
    {
      if (RandomUtil.nextIndex(2) == 0)
      {
        // Search for vacant object in pool
        int freeId = -9999;
        for (int i = 0; i < objectCount; i++)
        {
          if (objectX[i] == -9999)
          {
            freeId = i;
            i = objectCount;
          }
        }

        if (freeId != -9999)
        {
          spawnCooldown = RandomUtil.nextIndex(20);

          if (ScreenGame.levelType == 1)
          {
            spawnCooldown = 5;
            if (RandomUtil.nextIndex(6) % 6 == 0)
              objectType[freeId] = 10;
            else
              objectType[freeId] = ScreenGame.spriteIndex;
          }
          if (ScreenGame.levelType == 2)
          {
            if (RandomUtil.nextIndex(3) % 3 == 0)
              objectType[freeId] = 10;
            else
              objectType[freeId] = ScreenGame.spriteIndex;
          }
          if (ScreenGame.levelType == 3)
          {
            if (RandomUtil.nextIndex(2) % 2 == 0)
              objectType[freeId] = 10;
            else
              objectType[freeId] = ScreenGame.spriteIndex;
          }
          objectFrame[freeId] = 0;
          objectWidth[freeId] = GameResources.animSprites[objectType[freeId]].getFrameWidth();
          objectHeight[freeId] = GameResources.animSprites[objectType[freeId]].getFrameHeight();

          objectVisible[freeId] = true;

          objectX[freeId] = objectWidth[freeId] + RandomUtil.nextIndex(GameResources.screenWidth - (objectWidth[freeId] << 1));
          objectSpeedX[freeId] = 0;

          if (ScreenGame.difficulty == 2)
            objectSpeedY[freeId] = 30;

          if (ScreenGame.difficulty == 1)
            objectSpeedY[freeId] = 40;

          if (ScreenGame.difficulty == 0)
            objectSpeedY[freeId] = 50;

          objectSubpixelY[freeId] = 0;

          objectY[freeId] = -objectHeight[freeId];
        }
      }
      return;
    }
    spawnCooldown--;
  }

  private void updateWindows()
  {
    // Drives challenge 6 by wall-clock time, reusing challengeStartTime as the time of the last
    // step. After spawnIntervalA the windows open one step every 300 ms, up to targetCounter 2.
    // Once open for spawnIntervalB, they close one step every 100 ms, and when fully closed the
    // grid is rebuilt with new bomb cells.
    long currTimeMillis = System.currentTimeMillis();

    if (currTimeMillis - ScreenGame.challengeStartTime > ScreenGame.spawnIntervalA && !windowClosing)
    {
      windowOpening = true;
    }

    // open the window step by step
    if (currTimeMillis - ScreenGame.challengeStartTime > 300L && windowOpening)
    {
      ScreenGame.challengeStartTime = currTimeMillis;
      if (ScreenGame.targetCounter < 2)
        ScreenGame.targetCounter++;
      else
        windowOpening = false;
      TraceLog.info(100, "Game", "ScreenGame.iWindowsRun:" + ScreenGame.targetCounter);
    }

    if (ScreenGame.targetCounter == 2 && currTimeMillis - ScreenGame.challengeStartTime > ScreenGame.spawnIntervalB)
    {
      TraceLog.info(100, "Game", "bCloseWindow true");
      windowClosing = true;
    }

    // close and reset.
    if (windowClosing && currTimeMillis - ScreenGame.challengeStartTime > 100L)
    {
      ScreenGame.challengeStartTime = currTimeMillis;

      if (ScreenGame.targetCounter > 0)
        ScreenGame.targetCounter--;
      else
      {
        windowClosing = false;
        clearWindows();
        generateChallenge();
      }
    }

    for (int i = 0; i < objectCount; i++)
    {
      // Splashes disappear as soon as the windows are shut.
      if (ScreenGame.targetCounter == 0)
        splashX[i] = -9999;

      if (splashTimer[i] > 0)
        splashTimer[i]--;
      else
        splashX[i] = -9999;

      if (objectX[i] != -9999 && frameCounter % 4 == 0)
      {
        // Window objects animate backwards every fourth frame.
        objectFrame[i]--;
        if (objectFrame[i] <= 0)
          objectFrame[i] = animFrameCount;
      }
    }

    // Animate particles
    for (int j = 0; j < maxParticles; j++)
    {
      if (particleX[j] != -9999)
      {
        if (frameCounter % 3 == 0)
        {
          particleFrame[j]++;
          if (particleFrame[j] == animFrameCount)
            particleFrame[j] = 0;
        }

        // Parts use bufferRatio - 1 as divisor and gain 1 speed per frame. With bufferRatio 4 and
        // an empty remainder, speed 8 moves 8 / 3 = 2 pixels and keeps 2.
        particleSubY[j] += particleSpeed[j];
        particleY[j] += particleSubY[j] / (bufferRatio - 1);
        particleSubY[j] = particleSubY[j] % (bufferRatio - 1);
        particleSpeed[j]++;
        particleX[j] += particleDirection[j];

        // A part is freed once it is below the screen while falling.
        if (particleY[j] - particleHeight[j] > GameResources.screenHeight && particleSpeed[j] > 0)
          removeParticle(j);
      }
    }
  }

  private void updateBalloons()
  {
    // Moves the challenge 5 balloons and their loads; slot i is a balloon when objectBursting is
    // set, and slot i + balloonCount is its load. A popping balloon's load falls under gravity. An
    // intact balloon carries its load at the balloon's speed, which loses gravity every frame at
    // difficulties 0 and 1 and every second frame at difficulty 2, so it slows and turns back up.
    bounceTick++;
    for (int i = 0; i < objectCount; i++)
    {
      if (i + ScreenGame.balloonCount <= objectCount)
      {
        if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < GameResources.screenWidth)
          objectVisible[i] = true;

        // When the pop animation ends, the balloon and its load are freed together.
        if (balloons[i].isFinished())
        {
          balloons[i].reset();
          removeObject2(i);
          removeObject2(i + ScreenGame.balloonCount);
        }

        if (balloons[i].isRunning())
        {
          // balloon popped, the carried object falls
          if (frameCounter % 5 == 0)
          {
            objectFrame[i + ScreenGame.balloonCount]--;
            if (objectFrame[i + ScreenGame.balloonCount] <= 0)
              objectFrame[i + ScreenGame.balloonCount] = animFrameCount;
          }

          // The falling load moves by both its own speed and its balloon's, with divisor
          // bufferRatio + 1, and only its own speed gains gravity.
          objectSubpixelY[i + ScreenGame.balloonCount] += objectSpeedY[i + ScreenGame.balloonCount];
          objectY[i + ScreenGame.balloonCount] += objectSubpixelY[i + ScreenGame.balloonCount] / (bufferRatio + 1);

          objectSubpixelY[i + ScreenGame.balloonCount] += objectSpeedY[i];
          objectY[i + ScreenGame.balloonCount] += objectSubpixelY[i + ScreenGame.balloonCount] / (bufferRatio + 1);

          objectSubpixelY[i + ScreenGame.balloonCount] = objectSubpixelY[i + ScreenGame.balloonCount] % (bufferRatio + 1);

          objectSpeedY[i + ScreenGame.balloonCount] += gravity;
        }
        else
        {
          if (splashTimer[i] > 0)
            splashTimer[i]--;
          else
            splashX[i] = -9999;

          if (objectX[i] != -9999 && objectBursting[i])
          {
            if (frameCounter % 5 == 0)
            {
              objectFrame[i + ScreenGame.balloonCount]--;
              if (objectFrame[i + ScreenGame.balloonCount] <= 0)
                objectFrame[i + ScreenGame.balloonCount] = animFrameCount;
            }

            // The load follows the balloon: both move by the balloon's accumulator, and the load's
            // remainder is copied from it, so they keep the same distance apart.
            objectSubpixelY[i] += objectSpeedY[i];
            objectY[i] += objectSubpixelY[i] / (bufferRatio + 1);

            objectSubpixelY[i + ScreenGame.balloonCount] += objectSpeedY[i];
            objectY[i + ScreenGame.balloonCount] += objectSubpixelY[i] / (bufferRatio + 1);

            objectSubpixelY[i] = objectSubpixelY[i] % (bufferRatio + 1);

            if (ScreenGame.difficulty == 2 ? bounceTick == 2 : ScreenGame.difficulty != 1 || bounceTick == 1)
              objectSpeedY[i] -= gravity;

            objectSubpixelY[i + ScreenGame.balloonCount] = objectSubpixelY[i] % (bufferRatio + 1);

            if (ScreenGame.difficulty == 2 ? bounceTick == 2 : ScreenGame.difficulty != 1 || bounceTick == 1)
              objectSpeedY[i + ScreenGame.balloonCount] -= gravity;
          }
        }
      }
    }

    // Animate particles
    for (int j = 0; j < maxParticles; j++)
    {
      if (particleX[j] != -9999)
      {
        if (frameCounter % 3 == 0)
        {
          particleFrame[j]++;
          if (particleFrame[j] == animFrameCount)
            particleFrame[j] = 0;
        }
        particleSubY[j] += particleSpeed[j];
        particleY[j] += particleSubY[j] / (bufferRatio - 1);
        particleSubY[j] = particleSubY[j] % (bufferRatio - 1);
        particleSpeed[j]++;
        particleX[j] += particleDirection[j];
        if (particleY[j] - particleHeight[j] > GameResources.screenHeight && particleSpeed[j] > 0)
          removeParticle(j);
      }
    }

    // Difficulty 2 cycles bounceTick through 1 and 2, and difficulty 1 holds it at 1. Difficulty 0
    // never resets it, because its gravity test ignores the tick.
    if (ScreenGame.difficulty == 2)
    {
      if (bounceTick == 2)
        bounceTick = 0;
    }
    else if (ScreenGame.difficulty == 1 && bounceTick == 1)
    {
      bounceTick = 0;
    }
  }

  private void decreaseLives()
  {
    // Takes a life and shakes for 10 frames. Losing the last life starts the ring effect from the
    // screen centre and stops the shake.
    GameResources.livesLeft--;
    shakeY = 10;

    if (GameResources.livesLeft == 0)
    {
      startEffect(GameResources.screenWidth >> 1, GameResources.screenHeight >> 1);
      resetCombo();
    }
  }

  private void resetCombo()
  {
    shakeY = 0;
    shakeX = 0;
  }

  private void removeObject2(int index)
  {
    // Frees a slot: position, speed and size become -9999 and both flags false. Type, frame and
    // remainder stay until the next spawn sets them.
    objectX[index] = -9999;
    objectY[index] = -9999;
    objectSpeedX[index] = -9999;
    objectSpeedY[index] = -9999;
    objectWidth[index] = -9999;
    objectHeight[index] = -9999;

    objectBursting[index] = false;
    objectVisible[index] = false;
  }

  // remove particle from particle pool
  private void removeParticle(int index)
  {
    particleX[index] = -9999;
    particleY[index] = -9999;
    particleDirection[index] = -9999;
    particleSpeed[index] = -9999;
    particleWidth[index] = -9999;
    particleHeight[index] = -9999;
  }

  public final void paint(Canvas g)
  {
    // Draws in layers: the shaken wallpaper and held bomb while the arcade shake runs, then the
    // wallpaper, the challenge 6 windows, splashes, objects and parts, emitter particles and the
    // trail. The combo, one-up and bonus popups and the label come last.
    if (effectRunning)
    {
      GameResources.wallpaperImage.draw(g, effectDelta, effectDelta);
      if (effectObjectIndex >= 0)
        GameResources.drawSprite(g, GameResources.animSprites[objectType[effectObjectIndex]], 0, objectX[effectObjectIndex] - (objectWidth[effectObjectIndex] >> 1),
            objectY[effectObjectIndex] - (objectHeight[effectObjectIndex] >> 1));
    }

    GameResources.drawWallpaper(g);

    if (ScreenGame.challengeType == 6 && GameResources.layoutMode == 1)
    {
      for (int column = 0; column < ScreenGame.slotColumns; column++)
      {
        for (int row = 0; row < ScreenGame.slotRows; row++)
        {
          int xPos;
          int yPos;
          int fillPos;

          // Window panes slide apart as targetCounter rises. When closed, the top pane (frame 0)
          // sits at slotTop and the bottom pane (frame 3) one pane height lower. At step 1 each
          // pane moves one pane height out, with a light fill two panes tall between them; at step
          // 2 each moves two, with a fill four panes tall. With pane height 10 and slotTop 50,
          // step 2 draws the top at 30, the fill from 40 to 80 and the bottom at 80.
          switch (ScreenGame.targetCounter)
          {
            case 0:
              xPos = ScreenGame.slotGap + column * ScreenGame.slotStep;
              yPos = ScreenGame.slotTop + row * GameResources.rowSpacing;
              GameResources.drawSprite(g, GameResources.windowsSprite, 0, xPos, yPos);

              yPos = ScreenGame.slotTop + GameResources.windowPaneHeight + row * GameResources.rowSpacing;
              GameResources.drawSprite(g, GameResources.windowsSprite, 3, xPos, yPos);
              break;
            case 1:
              xPos = ScreenGame.slotGap + column * ScreenGame.slotStep;
              yPos = ScreenGame.slotTop - GameResources.windowPaneHeight + row * GameResources.rowSpacing;
              GameResources.drawSprite(g, GameResources.windowsSprite, 0, xPos, yPos);

              fillPos = yPos + GameResources.windowPaneHeight;

              g.setColor(0xFFF1CF);
              g.fillRect(xPos, fillPos, GameResources.windowWidth, GameResources.windowPaneHeight << 1);
              g.getGraphics().drawRect(xPos, fillPos, GameResources.windowWidth, GameResources.windowPaneHeight << 1);

              yPos = ScreenGame.slotTop + (GameResources.windowPaneHeight << 1) + row * GameResources.rowSpacing;
              GameResources.drawSprite(g, GameResources.windowsSprite, 3, xPos, yPos);
              break;
            case 2:
              xPos = ScreenGame.slotGap + column * ScreenGame.slotStep;
              yPos = ScreenGame.slotTop - (GameResources.windowPaneHeight << 1) + row * GameResources.rowSpacing;
              GameResources.drawSprite(g, GameResources.windowsSprite, 0, xPos, yPos);

              fillPos = yPos + GameResources.windowPaneHeight;

              g.setColor(0xFFF1CF);
              g.fillRect(xPos, fillPos, GameResources.windowWidth, GameResources.windowPaneHeight << 2);
              g.getGraphics().drawRect(xPos, fillPos, GameResources.windowWidth, GameResources.windowPaneHeight << 2);

              yPos = ScreenGame.slotTop + GameResources.windowPaneHeight * 3 + row * GameResources.rowSpacing;
              GameResources.drawSprite(g, GameResources.windowsSprite, 3, xPos, yPos);
              break;
            default:
              break;
          }
        }
      }
    }

    for (int i = 0; i < objectCount; i++)
    {
      // Splashes are centred using splashColorHeight on both axes.
      if (splashX[i] != -9999)
        GameResources.drawSprite(g, GameResources.splashColorSprite, splashType[i], splashX[i] - (GameResources.splashColorHeight >> 1), splashY[i] - (GameResources.splashColorHeight >> 1));
    }

    renderObjects(g);

    Particles.paint(g);
    // The trail is always drawn in arcade; in the portrait layout it is drawn only while
    // touchEnabledTime is positive.
    if (GameResources.touchEnabledTime > 0L || GameResources.layoutMode == 0)
      paintSlice(g);

    if (comboTimer > 0)
    {
      // Popups are centred horizontally, with their bottom at mid-screen. The number below them
      // uses multiplierSprite digits, followed by frame 10.
      int y = (GameResources.screenHeight >> 1) - GameResources.comboImage.getHeight();
      GameResources.comboImage.draw(g, GameResources.screenWidth - GameResources.comboImage.getWidth() >> 1, y);

      GameResources.drawSprite(g, GameResources.multiplierSprite, comboDisplayIndex, (GameResources.screenWidth >> 1) - GameResources.multiplierSprite.getFrameWidth(), GameResources.screenHeight >> 1);
      GameResources.drawSprite(g, GameResources.multiplierSprite, 10, GameResources.screenWidth >> 1, GameResources.screenHeight >> 1);
    }

    if (messageTimer > 0)
    {
      int y = (GameResources.screenHeight >> 1) - GameResources.oneUpImage.getHeight();
      GameResources.oneUpImage.draw(g, GameResources.screenWidth - GameResources.oneUpImage.getWidth() >> 1, y);
    }

    if (bonusTimer > 0)
    {
      int y = (GameResources.screenHeight >> 1) - GameResources.bonusImage.getHeight();
      GameResources.bonusImage.draw(g, GameResources.screenWidth - GameResources.bonusImage.getWidth() >> 1, y);

      if (GameResources.layoutMode == 1)
      {
        if (ScreenGame.challengeResult < 10)
        {
          GameResources.drawSprite(g, GameResources.multiplierSprite, ScreenGame.challengeResult, (GameResources.screenWidth >> 1) - GameResources.multiplierSprite.getFrameWidth(), GameResources.screenHeight >> 1);
          GameResources.drawSprite(g, GameResources.multiplierSprite, 10, GameResources.screenWidth >> 1, GameResources.screenHeight >> 1);
        }
        else
        {
          // Numbers from 10 up are drawn as tens, ones and frame 10, shifted left by half a digit;
          // e.g. 23 draws frames 2, 3 and 10.
          int aux = GameResources.multiplierSprite.getFrameWidth() >> 1;
          int tens = ScreenGame.challengeResult / 10;
          GameResources.drawSprite(g, GameResources.multiplierSprite, tens, (GameResources.screenWidth >> 1) - GameResources.multiplierSprite.getFrameWidth() - aux, GameResources.screenHeight >> 1);
          int ones = ScreenGame.challengeResult % 10;
          GameResources.drawSprite(g, GameResources.multiplierSprite, ones, (GameResources.screenWidth >> 1) - aux, GameResources.screenHeight >> 1);
          GameResources.drawSprite(g, GameResources.multiplierSprite, 10, (GameResources.screenWidth >> 1) + aux, GameResources.screenHeight >> 1);
        }
      }
      else if (bonusCount > 1)
      {
        // Arcade shows the bonus count only from 2 upward.
        if (bonusCount < 10)
        {
          GameResources.drawSprite(g, GameResources.multiplierSprite, bonusCount, (GameResources.screenWidth >> 1) - GameResources.multiplierSprite.getFrameWidth(), GameResources.screenHeight >> 1);
          GameResources.drawSprite(g, GameResources.multiplierSprite, 10, GameResources.screenWidth >> 1, GameResources.screenHeight >> 1);
        }
        else
        {
          int aux = GameResources.multiplierSprite.getFrameWidth() >> 1;
          int tens = bonusCount / 10;
          GameResources.drawSprite(g, GameResources.multiplierSprite, tens, (GameResources.screenWidth >> 1) - GameResources.multiplierSprite.getFrameWidth() - aux, GameResources.screenHeight >> 1);
          int ones = bonusCount % 10;
          GameResources.drawSprite(g, GameResources.multiplierSprite, ones, (GameResources.screenWidth >> 1) - aux, GameResources.screenHeight >> 1);
          GameResources.drawSprite(g, GameResources.multiplierSprite, 10, (GameResources.screenWidth >> 1) + aux, GameResources.screenHeight >> 1);
        }
      }
    }
    renderPauseMessage(g);
  }

  public final void paintOverlay(Canvas g)
  {
    // Draws only the trail, the label and the emitter particles, over whatever the caller has
    // already painted.
    paintSlice(g);
    renderPauseMessage(g);
    Particles.paint(g);
  }

  private void renderPauseMessage(Canvas g)
  {
    if (delayTimer > 0)
    {
      int y = (GameResources.screenHeight >> 1) - GameResources.labelImage.getHeight();
      GameResources.labelImage.draw(g, GameResources.screenWidth - GameResources.labelImage.getWidth() >> 1, y);
    }
  }

  public final void paintEffect(Canvas g)
  {
    // Draws the ring effect while effectCounter is positive and no transition is running. It draws
    // the shaken wallpaper, then either the trail with a growing black disc of diameter
    // effectRadius and the bomb above it, or, when there is no bomb, the objects.
    if (effectCounter > 0 && !GameResources.transitionActive)
    {
      GameResources.wallpaperImage.draw(g, effectDelta, effectDelta);

      if (effectObjectIndex != -1)
      {
        paintSlice(g);

        // growing black ring around the sliced bomb
        g.setColor(0);
        g.getGraphics().fillArc(objectX[effectObjectIndex] - (objectWidth[effectObjectIndex] >> 1) - (effectRadius >> 1), objectY[effectObjectIndex]
            - (objectHeight[effectObjectIndex] >> 1) - (effectRadius >> 1), effectRadius, effectRadius, 0, 360);
        g.getGraphics().drawArc(objectX[effectObjectIndex] - (objectWidth[effectObjectIndex] >> 1) - (effectRadius >> 1), objectY[effectObjectIndex]
            - (objectHeight[effectObjectIndex] >> 1) - (effectRadius >> 1), effectRadius, effectRadius, 0, 360);

        GameResources.drawSprite(g, GameResources.animSprites[objectType[effectObjectIndex]], RandomUtil.nextIndex(1), objectX[effectObjectIndex] - (objectWidth[effectObjectIndex] >> 1),
            objectY[effectObjectIndex] - (objectHeight[effectObjectIndex] >> 1));
        return;
      }
      renderObjects(g);
    }
  }

  private void renderObjects(Canvas g)
  {
    // Draws objects and parts. An intact balloon gets its sprite and a two-pixel-wide white string
    // 25 pixels long. Other objects are drawn in challenge 6 only while the windows are open at
    // least one step, and elsewhere unless the arcade shake holds a bomb, which paint draws
    // itself. Popping balloons add explosion frames at their slot.
    for (int i = 0; i < objectCount; i++)
    {
      if (objectX[i] != -9999)
      {
        if (objectBursting[i])
        {
          if (!balloons[i].isRunning())
          {
            GameResources.drawSprite(g, GameResources.balloonsSprite, ScreenGame.balloonPattern, objectX[i] - (objectWidth[i] >> 1), objectY[i] - (objectHeight[i] >> 1));

            // balloon string
            g.setColor(0xFFFFFF);
            g.getGraphics().drawLine(objectX[i], objectY[i] + (objectHeight[i] >> 1), objectX[i], objectY[i] + (objectHeight[i] >> 1) + 25);
            g.getGraphics().drawLine(objectX[i] + 1, objectY[i] + (objectHeight[i] >> 1), objectX[i] + 1, objectY[i] + (objectHeight[i] >> 1) + 25);
          }
        }
        else if (ScreenGame.challengeType == 6 && GameResources.layoutMode == 1 ? ScreenGame.targetCounter >= 1 : !effectRunning || effectObjectIndex == -1)
        {
          GameResources.drawSprite(g, GameResources.animSprites[objectType[i]], objectFrame[i], objectX[i] - (objectWidth[i] >> 1), objectY[i] - (objectHeight[i] >> 1));
        }
      }

      if (balloons[i].isRunning())
      {
        TraceLog.info(100, "Game", "animBaloonOff[" + i + "].getFrame:" + balloons[i].getFrame());
        GameResources.drawSprite(g, GameResources.explosionSprite, balloons[i].getFrame(), objectX[i] - (GameResources.explosionWidth >> 1), objectY[i] - (GameResources.explosionHeight >> 1));
      }
    }

    for (int i = 0; i < maxParticles; i++)
    {
      if (particleX[i] != -9999)
      {
        GameResources.drawSprite(g, GameResources.animHalfSprites[particleType[i]], particleFrame[i], particleX[i] - (particleWidth[i] >> 1), particleY[i]
            - (particleHeight[i] >> 1));
      }
    }
  }

  public final void update(long elapsedTime)
  {
    // One frame of play. It spawns by mode, advances ScreenGame's falling object, and moves
    // objects and parts by mode. It then ticks emitter particles, popup timers, shakes, the trail
    // reset and the label delay.
    frameCounter++;
    if (frameCounter > 9999)
      frameCounter = 0;

    if (GameResources.layoutMode == 0)
    {
      // Arcade spawn happens when nextIndex returns 0 over a range of 20, 15 or 10 as play time
      // passes.
      if (spawnCooldown == 0)
      {
        // Randomize spawn rate by game time
        int rand;
        if (gameTime < 20000L)
          rand = RandomUtil.nextIndex(20);
        else if (gameTime < 45000L)
          rand = RandomUtil.nextIndex(15);
        else
          rand = RandomUtil.nextIndex(10);

        // The level rises only when gameTime is an exact multiple of 90000 ms on a frame that
        // reaches this test; gameTime then restarts at 1.
        if (gameTime % 90000L == 0L && arcadeLevel < 3)
        {
          arcadeLevel++;
          gameTime = 1L;
        }

        if (rand == 0)
        {
          // Search for vacant object in pool
          int freeId = -9999;
          for (int i = 0; i < objectCount; i++)
          {
            if (objectX[i] == -9999)
            {
              freeId = i;
              i = objectCount;
            }
          }

          if (freeId != -9999)
          {
            // Before 30 s only level sprites appear, with cooldown 20. After that bombs appear
            // too, with cooldown 15 and later 10.
            if (gameTime < 30000L)
            {
              spawnCooldown = 20;
              objectType[freeId] = RandomUtil.nextIndex(GameResources.animationCount);
            }
            else if (gameTime < 45000L)
            {
              spawnCooldown = 15;
              if (RandomUtil.nextIndex(5) % 5 == 0)
                objectType[freeId] = 10;
              else
                objectType[freeId] = RandomUtil.nextIndex(GameResources.animationCount);
            }
            else if (gameTime < 60000L)
            {
              spawnCooldown = 15;
              if (RandomUtil.nextIndex(5) % 5 == 0)
                objectType[freeId] = 10;
              else
                objectType[freeId] = RandomUtil.nextIndex(GameResources.animationCount);
            }
            else
            {
              spawnCooldown = 10;
              if (RandomUtil.nextIndex(10) % 10 == 0)
                objectType[freeId] = 10;
              else
                objectType[freeId] = RandomUtil.nextIndex(GameResources.animationCount);
            }
            objectVisible[freeId] = false;

            // type 9 is not spawned in arcade
            if (objectType[freeId] == 9)
              objectType[freeId] = RandomUtil.nextIndex(GameResources.animationCount - 2);

            objectFrame[freeId] = 0;
            objectWidth[freeId] = GameResources.animSprites[objectType[freeId]].getFrameWidth();
            objectHeight[freeId] = GameResources.animSprites[objectType[freeId]].getFrameHeight();

            // The object starts within 50 pixels outside either edge and moves inward.
            if (RandomUtil.nextIndex(2) == 0)
            {
              objectX[freeId] = GameResources.screenWidth + objectWidth[freeId] - RandomUtil.nextIndex(50);
              objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextIndex(objectXVel));
            }
            else
            {
              objectX[freeId] = -objectWidth[freeId] + RandomUtil.nextIndex(50);
              objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextIndex(objectXVel);
            }

            // Upward launch at startSpeed, slowed by nextIndex(10) and later raised by the arcade
            // level.
            objectSpeedY[freeId] = -startSpeed + RandomUtil.nextIndex(10);
            objectSubpixelY[freeId] = 0;

            objectY[freeId] = generatingHeight + objectHeight[freeId];

            TraceLog.info(100, "Game", "iLevelArcade:" + arcadeLevel);
            // Level 1 adds 20 upward speed, and levels 2 and 3 add 35. Leftward objects gain 1 in
            // speed and rightward ones gain 3.
            if (arcadeLevel != 0)
            {
              if (arcadeLevel == 1)
              {
                objectSpeedY[freeId] -= 20;
                if (objectSpeedX[freeId] < 0)
                  objectSpeedX[freeId]--;
                else
                  objectSpeedX[freeId] += 3;
              }
              else if (arcadeLevel == 2)
              {
                objectSpeedY[freeId] -= 35;
                if (objectSpeedX[freeId] < 0)
                  objectSpeedX[freeId]--;
                else
                  objectSpeedX[freeId] += 3;
              }
              else
              {
                objectSpeedY[freeId] -= 35;
                if (objectSpeedX[freeId] < 0)
                  objectSpeedX[freeId]--;
                else
                  objectSpeedX[freeId] += 3;
              }
            }
          }
        }
      }
      else
      {
        spawnCooldown--;
      }
    }
    else
    {
      switch (ScreenGame.challengeType)
      {
        case 0:
          spawnSingle();
          break;
        case 1:
          spawnRandom();
          break;
        case 2:
        case 3:
          spawnGroup();
          break;
        case 4:
          spawnSideObject();
          break;
        case 5:
          if (objectY[0] < -GameResources.screenHeight && objectY[1] < -GameResources.screenHeight && objectY[2] < -GameResources.screenHeight && objectY[3] < -GameResources.screenHeight)
          {
            resetGame();
            spawnWindows(0);
          }
          break;
        default:
          break;
      }
    }

    ScreenGame.updateFallingObject();

    if (GameResources.layoutMode == 0)
    {
      gameTime += elapsedTime;

      // Arcade shake: while effectTimer is 0 or more, effectDelta alternates and the held bomb
      // pulses; after that the shake ends and the bomb is freed. Starting from shakeDuration / 2 =
      // 10, the shake runs for 11 frames and ends on the 12th, and objects do not move meanwhile.
      if (effectRunning)
      {
        if (effectTimer >= 0)
        {
          if (effectObjectIndex != -1)
          {
            objectHeight[effectObjectIndex] += effectDelta;
            objectWidth[effectObjectIndex] += effectDelta;
          }

          if (effectTimer % 2 == 0)
            effectDelta = 3;
          else
            effectDelta = -3;
        }
        else
        {
          effectRunning = false;
          if (effectObjectIndex != -1)
            removeObject2(effectObjectIndex);
        }
        effectTimer--;
      }
      else
      {
        for (int i = 0; i < objectCount; i++)
        {
          // An object becomes visible once its sprite is fully inside the screen width.
          if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < GameResources.screenWidth)
          {
            objectVisible[i] = true;

            // Help is requested once slot 0 is fully on screen and Dialog.showArcadeHelp is set.
            if (objectVisible[0] && Dialog.showArcadeHelp)
              ScreenGame.helpRequested = true;
          }
          if (splashTimer[i] > 0)
            splashTimer[i]--;
          else
            splashX[i] = -9999;

          if (objectX[i] != -9999)
          {
            if (frameCounter % 3 == 0)
            {
              objectFrame[i]++;
              if (objectFrame[i] == animFrameCount)
                objectFrame[i] = 0;
            }

            objectSubpixelY[i] += objectSpeedY[i];
            objectY[i] += objectSubpixelY[i] / bufferRatio;
            objectSubpixelY[i] = objectSubpixelY[i] % bufferRatio;
            objectSpeedY[i] += gravity;
            objectX[i] += objectSpeedX[i];

            // Arcade levels add 1 or 2 more gravity per frame.
            if (arcadeLevel != 0)
            {
              if (arcadeLevel == 1)
                objectSpeedY[i]++;
              else
                objectSpeedY[i] += 2;
            }

            // An object is freed once it is below the screen while falling. A missed non-bomb
            // costs a life and starts a shake with no held bomb.
            if (objectY[i] - objectHeight[i] > GameResources.screenHeight && objectSpeedY[i] > 0)
            {
              // a missed fruit costs a life, while one is left
              if (objectType[i] != 10 && GameResources.livesLeft > 0)
              {
                decreaseLives();
                effectTimer = shakeDuration >> 1;
                effectRunning = true;
                effectObjectIndex = -1;
                ScreenGame.startFallingObject();
              }

              TraceLog.info(100, "Game", "removeObject()");
              removeObject2(i);
            }
          }
        }
        // Animate particles
        for (int j = 0; j < maxParticles; j++)
        {
          if (particleX[j] != -9999)
          {
            if (frameCounter % 3 == 0)
            {
              particleFrame[j]++;
              if (particleFrame[j] == animFrameCount)
                particleFrame[j] = 0;
            }

            particleSubY[j] += particleSpeed[j];
            particleY[j] += particleSubY[j] / (bufferRatio - 1);
            particleSubY[j] = particleSubY[j] % (bufferRatio - 1);
            particleSpeed[j]++;
            particleX[j] += particleDirection[j];

            if (particleY[j] - particleHeight[j] > GameResources.screenHeight && particleSpeed[j] > 0)
              removeParticle(j);
          }
        }
      }
    }
    else
    { // portrait
      // Portrait motion by challenge: 0 falls with gravity, 1 keeps a constant speed, 2 and 3 fall
      // with gravity that depends on difficulty, 4 bounces, 5 moves balloons and 6 runs the
      // windows. In challenges 0 and 1, parts keep their speed instead of accelerating.
      switch (ScreenGame.challengeType)
      {
        case 0:
          for (int i = 0; i < objectCount; i++)
          {
            if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < GameResources.screenWidth)
              objectVisible[i] = true;
            if (splashTimer[i] > 0)
              splashTimer[i]--;
            else
              splashX[i] = -9999;

            if (objectX[i] != -9999)
            {
              if (frameCounter % 3 == 0)
              {
                objectFrame[i]--;
                if (objectFrame[i] <= 0)
                  objectFrame[i] = animFrameCount;
              }

              objectSubpixelY[i] += objectSpeedY[i];
              objectY[i] += objectSubpixelY[i] / bufferRatio;
              objectSubpixelY[i] = objectSubpixelY[i] % bufferRatio;
              objectSpeedY[i] += gravity;
              objectX[i] += objectSpeedX[i];

              if (objectY[i] - objectHeight[i] > GameResources.screenHeight && objectSpeedY[i] > 0)
              {
                TraceLog.info(100, "Game", "removeObject()");
                removeObject2(i);
              }
            }
          }
          // Animate particles
          for (int j = 0; j < maxParticles; j++)
          {
            if (particleX[j] != -9999)
            {
              if (frameCounter % 3 == 0)
              {
                particleFrame[j]++;
                if (particleFrame[j] == animFrameCount)
                  particleFrame[j] = 0;
              }

              particleSubY[j] += particleSpeed[j];
              particleY[j] += particleSubY[j] / (bufferRatio - 1);
              particleSubY[j] = particleSubY[j] % (bufferRatio - 1);
              particleX[j] += particleDirection[j];

              if (particleY[j] - particleHeight[j] > GameResources.screenHeight && particleSpeed[j] > 0)
                removeParticle(j);
            }
          }
          break;
        case 1:
          for (int i = 0; i < objectCount; i++)
          {
            if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < GameResources.screenWidth)
              objectVisible[i] = true;
            if (splashTimer[i] > 0)
              splashTimer[i]--;
            else
              splashX[i] = -9999;

            if (objectX[i] != -9999)
            {
              if (frameCounter % 3 == 0)
              {
                objectFrame[i]--;
                if (objectFrame[i] <= 0)
                  objectFrame[i] = animFrameCount;
              }

              objectSubpixelY[i] += objectSpeedY[i];
              objectY[i] += objectSubpixelY[i] / bufferRatio;
              objectSubpixelY[i] = objectSubpixelY[i] % bufferRatio;
              objectX[i] += objectSpeedX[i];

              if (objectY[i] - objectHeight[i] > GameResources.screenHeight && objectSpeedY[i] > 0)
              {
                TraceLog.info(100, "Game", "removeObject()");
                removeObject2(i);
              }
            }
          }
          // Animate particles
          for (int j = 0; j < maxParticles; j++)
          {
            if (particleX[j] != -9999)
            {
              if (frameCounter % 3 == 0)
              {
                particleFrame[j]++;
                if (particleFrame[j] == animFrameCount)
                  particleFrame[j] = 0;
              }

              particleSubY[j] += particleSpeed[j];
              particleY[j] += particleSubY[j] / (bufferRatio - 1);
              particleSubY[j] = particleSubY[j] % (bufferRatio - 1);
              particleX[j] += particleDirection[j];

              if (particleY[j] - particleHeight[j] > GameResources.screenHeight && particleSpeed[j] > 0)
                removeParticle(j);
            }
          }
          break;
        case 2:
        case 3:
          for (int i = 0; i < objectCount; i++)
          {
            if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < GameResources.screenWidth)
              objectVisible[i] = true;
            if (splashTimer[i] > 0)
              splashTimer[i]--;
            else
              splashX[i] = -9999;

            if (objectX[i] != -9999)
            {
              if (frameCounter % 3 == 0)
              {
                objectFrame[i]--;
                if (objectFrame[i] <= 0)
                  objectFrame[i] = animFrameCount;
              }

              objectSubpixelY[i] += objectSpeedY[i];
              objectY[i] += objectSubpixelY[i] / bufferRatio;
              objectSubpixelY[i] = objectSubpixelY[i] % bufferRatio;

              // gravity depends on difficulty
              if (ScreenGame.difficulty == 2)
                objectSpeedY[i] += gravity;

              if (ScreenGame.difficulty == 1)
                objectSpeedY[i] += gravity + 1;

              if (ScreenGame.difficulty == 0)
                objectSpeedY[i] += gravity + 2;

              if (ScreenGame.challengeType == 2)
                objectX[i] += objectSpeedX[i];

              // Challenges 2 and 3 free an object once it is half a screen below the bottom,
              // whatever its direction. Only challenge 2 moves objects sideways.
              if (objectY[i] - objectHeight[i] > GameResources.screenHeight + (GameResources.screenHeight >> 1))
              {
                TraceLog.info(100, "Game", "removeObject()");
                removeObject2(i);
              }
            }
          }
          // Animate particles
          for (int j = 0; j < maxParticles; j++)
          {
            if (particleX[j] != -9999)
            {
              if (frameCounter % 3 == 0)
              {
                particleFrame[j]++;
                if (particleFrame[j] == animFrameCount)
                  particleFrame[j] = 0;
              }

              particleSubY[j] += particleSpeed[j];
              particleY[j] += particleSubY[j] / (bufferRatio - 1);
              particleSubY[j] = particleSubY[j] % (bufferRatio - 1);
              particleSpeed[j]++;
              particleX[j] += particleDirection[j];

              if (particleY[j] - particleHeight[j] > GameResources.screenHeight && particleSpeed[j] > 0)
                removeParticle(j);
            }
          }
          break;
        case 4:
          for (int i = 0; i < maxImages; i++)
          {
            if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < GameResources.screenWidth)
              objectVisible[i] = true;
            if (splashTimer[i] > 0)
              splashTimer[i]--;
            else
              splashX[i] = -9999;

            if (objectX[i] != -9999)
            {
              if (frameCounter % 3 == 0)
              {
                objectFrame[i]--;
                if (objectFrame[i] <= 0)
                  objectFrame[i] = animFrameCount;
              }

              objectSubpixelY[i] += objectSpeedY[i];
              objectY[i] += objectSubpixelY[i] / bufferRatio;
              objectSubpixelY[i] = objectSubpixelY[i] % bufferRatio;

              // gravity depends on difficulty
              if (ScreenGame.difficulty == 2)
                objectSpeedY[i] += gravity;

              if (ScreenGame.difficulty == 1)
                objectSpeedY[i] += gravity + 1;

              if (ScreenGame.difficulty == 0)
                objectSpeedY[i] += gravity + 2;

              objectX[i] += objectSpeedX[i];

              // bounce off the top edge
              if (objectY[i] <= objectHeight[i] >> 1)
              {
                // Reverses at the top. If the reversed speed is at most 1, the object gets a fresh
                // downward speed of gravity plus nextIndex(startSpeed / 4).
                objectSpeedY[i] = -objectSpeedY[i];

                if (objectSpeedY[i] <= 1)
                  objectSpeedY[i] = gravity + RandomUtil.nextIndex(startSpeed >> 2);
                TraceLog.info(100, "Game", "objectY[" + i + "]:" + objectY[i]);
                TraceLog.info(100, "Game", "objectSpeedY[" + i + "]:" + objectSpeedY[i]);
              }

              // Visible once its centre is on screen, which arms the side bounce.
              if (objectX[i] > 0 && objectX[i] < GameResources.screenWidth)
                objectVisible[i] = true;

              // bounce off the side edges
              if ((objectX[i] < 0 || objectX[i] > GameResources.screenWidth) && objectVisible[i])
              {
                TraceLog.info(100, "Game", "objectX[" + i + "]:" + objectX[i]);
                TraceLog.info(100, "Game", "objectSpeed[" + i + "]:" + objectSpeedX[i]);
                TraceLog.info(100, "Game", "xSpeedBase:" + minObjectSpeed);
                TraceLog.info(100, "Game", "objectXVel:" + objectXVel);

                // Raises objectXVel from 1 to 2 for this bounce, so the random range objectXVel >>
                // 1 is 1 instead of 0, then restores it.
                boolean speedChange = false;
                if (objectXVel == 1)
                {
                  objectXVel = 2;
                  speedChange = true;
                }

                // Each side bounce reverses and speeds up the object: speed 3 at the right edge
                // becomes -3 - (minObjectSpeed + random).
                objectSpeedX[i] = -objectSpeedX[i];
                if (objectSpeedX[i] > 0)
                  objectSpeedX[i] += minObjectSpeed + RandomUtil.nextIndex(objectXVel >> 1);
                else
                  objectSpeedX[i] -= minObjectSpeed + RandomUtil.nextIndex(objectXVel >> 1);

                if (speedChange)
                  objectXVel = 1;

                TraceLog.info(100, "Game", "objectX[" + i + "]:" + objectX[i]);
                TraceLog.info(100, "Game", "objectSpeed[" + i + "]:" + objectSpeedX[i]);
              }

              if (objectY[i] - objectHeight[i] > GameResources.screenHeight && objectSpeedY[i] > 0)
              {
                TraceLog.info(100, "Game", "removeObject()");
                removeObject2(i);
              }
            }
          }
          // Animate particles
          for (int j = 0; j < maxParticles; j++)
          {
            if (particleX[j] != -9999)
            {
              if (frameCounter % 3 == 0)
              {
                particleFrame[j]++;
                if (particleFrame[j] == animFrameCount)
                  particleFrame[j] = 0;
              }

              particleSubY[j] += particleSpeed[j];
              particleY[j] += particleSubY[j] / (bufferRatio - 1);
              particleSubY[j] = particleSubY[j] % (bufferRatio - 1);
              particleSpeed[j]++;
              particleX[j] += particleDirection[j];

              if (particleY[j] - particleHeight[j] > GameResources.screenHeight && particleSpeed[j] > 0)
                removeParticle(j);
            }
          }
          break;
        case 5:
          updateBalloons();
          break;
        case 6:
          updateWindows();
          break;
        default:
          break;
      }
    }

    Particles.update();

    // Update messages/popups
    if (comboTimer > 0)
      comboTimer--;
    if (messageTimer > 0)
      messageTimer--;
    if (bonusTimer > 0)
      bonusTimer--;

    // Check shake counter
    if (shakeX > 0 || shakeY > 0 || GameResources.hideArrows)
    {
      RandomUtil.nextRandom(shakeOffset);
      RandomUtil.nextRandom(shakeOffset);

      if (shakeX > 0)
        shakeX--;
      else
        shakeY--;
    }

    tickReset();
    decrementPause();
  }

  public final void updateEffect()
  {
    // Advances the ring effect by one step: the diameter grows by effectStep, then updateShake
    // runs.
    effectRadius += effectStep;
    updateShake();
  }

  public final void updateSlicedPizza()
  {
    // Moves only the flying pizza slice of challenge 8, with the same fixed-point fall as other
    // objects. It then ticks emitter particles, the label delay and the trail reset.
    objectSubpixelY[slicePosition] += objectSpeedY[slicePosition];
    objectY[slicePosition] += objectSubpixelY[slicePosition] / bufferRatio;
    objectSubpixelY[slicePosition] = objectSubpixelY[slicePosition] % bufferRatio;
    objectSpeedY[slicePosition] += gravity;
    objectX[slicePosition] += objectSpeedX[slicePosition];
    Particles.update();
    decrementPause();
    tickReset();
  }

  public final void updateShake()
  {
    // Ring effect tick. While effectCounter is 0 or more, the held bomb pulses, or after a miss
    // all objects and parts move down by shakeDuration. During a transition the curtains close by
    // 10 per call and the counter rises by 10. Afterwards the counter runs down, and once it is
    // below 0 the curtains open back by 10 per call towards 0, e.g. curtainTop 30, 20, 10, 0.
    if (effectCounter >= 0)
    {
      if (effectObjectIndex != -1)
      {
        objectHeight[effectObjectIndex] += effectDelta;
        objectWidth[effectObjectIndex] += effectDelta;
      }
      else
      { // move all objects down for shake animation
        for (int i = 0; i < objectCount; i++)
          if (objectX[i] != -9999)
            objectY[i] += shakeDuration;

        for (int j = 0; j < maxParticles; j++)
          if (particleX[j] != -9999)
            particleY[j] += shakeDuration;
      }

      if (effectCounter % 2 == 0)
        effectDelta = 3;
      else
        effectDelta = -3;
    }
    else if (!GameResources.transitionActive)
    {
      effectCounter -= 10;
    }

    if (GameResources.transitionActive)
    {
      GameResources.curtainTop += 10;
      GameResources.curtainBottom -= 10;
      effectCounter += 10;
      return;
    }

    if (--effectCounter < 0)
    {
      if (GameResources.curtainTop > 0)
        GameResources.curtainTop -= 10;
      if (GameResources.curtainBottom < 0)
        GameResources.curtainBottom += 10;
    }
  }

  private void decrementPause()
  {
    if (delayTimer > 0)
      delayTimer--;
  }

  public final void paintSlice(Canvas g)
  {
    // Draws the trail in one of three styles. In hideArrows mode it draws a filled triangle of
    // three consecutive points, and on screens narrower than 240 a double line between points.
    // Otherwise it draws a row of columnCount slash frames at each point's height, starting at x
    // 10 and moving 4 frame widths right every second call; frame width 10 and particleTick 4 give
    // x 90. The row is skipped once it would cross the right edge.
    if (!pointerHeld && GameResources.hideArrows)
      return;

    g.setColor(0xFFFFFF);
    for (int i = 0; i < sliceBufferSize; i++)
    {
      if (sliceStartXs[i] != -9999)
      {
        if (GameResources.hideArrows)
        {
          // The triangle is refreshed only when three more points follow; otherwise the previous
          // triangle is drawn again.
          if (i + 3 < sliceStartXs.length && sliceStartXs[i + 3] != -9999)
          {
            int index = i;
            for (int j = 0; j < drawPolyY.length; j++)
            {
              drawPolyX[j] = sliceStartXs[index];
              drawPolyY[j] = sliceStartYs[index];
              index++;
              TraceLog.info(100, "Game", "iDrawPolyX[" + j + "]:" + drawPolyX[j] + " iDrawPolyY[" + j + "]:" + drawPolyY[j]);
            }
          }

          g.fillPolygon(drawPolyX, drawPolyY);
          g.drawPolygon(drawPolyX, drawPolyY);
        }
        else if (GameResources.screenWidth < 240)
        {
          if (sliceStartXs[i + 1] != -9999)
          {
            g.getGraphics().drawLine(sliceStartXs[i], sliceStartYs[i], sliceStartXs[i + 1], sliceStartYs[i + 1]);
            // A second line offset by one or two pixels thickens the stroke.
            g.getGraphics().drawLine(sliceStartXs[i] + 2, sliceStartYs[i] + 1, sliceStartXs[i + 1] + 1, sliceStartYs[i + 1] + 2);
          }
        }
        else
        {
          int k = sliceStartYs[i] - (GameResources.slashSprite.getFrameHeight() >> 1);
          int l = 10 + particleTick / 2 * (GameResources.slashSprite.getFrameWidth() << 2);

          if (l + columnCount * GameResources.slashSprite.getFrameWidth() < GameResources.screenWidth)
            GameResources.drawSpriteRow(g, GameResources.slashSprite, l, k, columnCount, 1);
        }
      }
      else
      {
        i = sliceBufferSize;
      }
    }

    particleTick++;
  }

  private void tickReset()
  {
    // Clears the trail on the update where resetCountdown reaches 0.
    if (resetCountdown > 0)
    {
      resetCountdown--;
      if (resetCountdown == 0)
        resetSlice();
    }
  }

  public static void handleInput(KeyEvent ev)
  {
    KeyDispatcher.dispatch(ev);
  }

  public final void pointerPressed(int x, int y)
  {
    // Starts a fresh trail at the press point. Start and target are the same point, so nothing is
    // walked until the pointer moves.
    resetSlice();
    targetX = x;
    targetY = y;
    sliceStartX = targetX;
    sliceStartY = targetY;
    pointerHeld = true;
  }

  public final void pointerDragged(int x, int y)
  {
    TraceLog.info(100, "Game", "pointerDragged");
    // Each drag walks the segment from the previous pointer position to the new one. Arcade needs
    // ScreenGame.startCountdown below 0; the portrait layout also needs touchEnabledTime to be
    // nonzero.
    prevTargetX = targetX;
    prevTargetY = targetY;
    targetX = x;
    targetY = y;
    sliceStartX = prevTargetX;
    sliceStartY = prevTargetY;
    if (GameResources.layoutMode == 0)
    {
      if (ScreenGame.startCountdown < 0L)
      {
        TraceLog.info(100, "Game", "slice()");
        processSlice();
        return;
      }
    }
    else if (ScreenGame.startCountdown < 0L && GameResources.touchEnabledTime != 0L)
    {
      processSlice();
    }
  }

  public final void pointerReleased()
  {
    // Hides the trail in hideArrows mode, and the trail is then cleared.
    pointerHeld = false;
    resetSlice();
  }

  /** Ends a lost challenge: the end effect and the falling object stop. */
  public final void stopChallenge()
  {
    // An effectCounter of 0 keeps paintEffect from drawing, since it needs a positive count.
    effectCounter = 0;
    ScreenGame.stopFallingObject();
  }

  /** The plate under the moving pizza of challenge 7, a light disc round its four quarters. */
  public final void paintPizzaPlate(Canvas g)
  {
    // The disc is size plus a quarter wide and starts an eighth of size up and left of topLeftX/Y.
    // With pizzaWidth 40, it is 100 pixels wide and starts 10 pixels left of topLeftX.
    int size = GameResources.pizzaWidth << 1;
    g.setColor(0xF0F0F0);
    g.getGraphics().fillArc(ScreenGame.topLeftX - (size >> 3), ScreenGame.topLeftY - (size >> 3), size + (size >> 2), size + (size >> 2), 0, 360);
  }

  /** Clears what the game leaves behind in static state; the arrays stay for the next game. */
  public static void freeStatic()
  {
    effectActive = false;
    gameWon = false;
    Particles.reset();
  }
}
