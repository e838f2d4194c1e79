package sk.minotra.game;

import engine.graphics.Canvas;
import engine.input.InputEvent;
import engine.log.Logger;
import sk.minotra.game2.Dialog;
import sk.minotra.game2.Resources;
import sk.minotra.game2.ScreenGame;
import sk.minotra.game2.Text;
import sk.minotra.util.RandomUtil;

/**
 * Game field for every mode: arcade when Resources.layoutMode is 0, otherwise the portrait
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
  private static final int maxImages = 5;

  public static int slicesPerPizza = 8;
  public static int maxPizzaLevels = 9;

  public static boolean effectActive = false;
  public static boolean gameWon = false;

  private static int shakeDuration = 20;
  private static int columnCount;

  private Animation balloons[];

  /**
   * Object types of the four group members thrown by spawnGroup.
   */
  private int slicePattern[] = new int[4];

  // Points of the current slice trail
  private int sliceBufferSize = 50;
  private int sliceStartXs[] = new int[sliceBufferSize];
  private int sliceStartYs[] = new int[sliceBufferSize];
  private int sliceRandoms[] = new int[sliceBufferSize];

  private int splashX[];
  private int splashY[];
  private int splashTimer[];
  private int splashType[];

  public static int objectX[];
  public static int objectY[];
  private int objectWidth[];
  private int objectHeight[];
  private static int objectSpeedX[];
  private static int objectSpeedY[];
  private int objectType[];
  private int objectFrame[];
  private static int objectSubpixelY[];
  private int objectSliceCount[];
  private boolean objectVisible[];
  private boolean objectBursting[];

  private int objectCount = 50;

  // Slice direction flags
  private boolean sliceFlipX = false;
  private boolean sliceFlipY = false;
  private boolean sliceTurnX = false;
  private boolean sliceTurnY = false;

  private int comboCounter = 0;
  private int comboDisplayIndex = 0;
  public int comboTimer = 0;
  public int messageTimer = 0;
  public int bonusTimer = 0;
  private int bonusCount = 0;

  private int sliceStartX;
  private int sliceStartY;

  public static int missCounter = 0;

  private int shakeX = 0;
  private int shakeY = 0;

  /**
   * Last touch point; -9999 before any touch.
   */
  private int targetX = -9999;
  private int targetY = -9999;
  private int prevTargetX = -9999;
  private int prevTargetY = -9999;
  /**
   * The DDA step is 1 << sliceShift pixels on the major axis: 32 until SetPort sets 2, which gives
   * 4.
   */
  private int sliceShift = 5;

  private int resetCountdown = 0;
  private int frameCounter = 0;
  private int animFrameCount = 7;
  public int startSpeed;
  private int speedStep = 5;
  public static int bufferRatio;
  private int objectSpacing;
  private int shakeOffset = 0;
  /**
   * Thrown objects start at this y plus their own height, below the visible area.
   */
  private int generatingHeight = 0;
  private int objectXVel = 2;
  public static int gravity = 1;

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
  private int[] balloonFrames = { 0, 1, 2, 3, 4 };

  private boolean sliceBlocked;
  private boolean sliceInProgress;

  public static boolean hitFlag = false;
  public static int slicesCollected = 0;
  public static int slicePosition;

  private int spawnCooldown = 0;
  private int minObjectSpeed = 2;
  private int spawnPattern;
  private int bounceTick = 0;

  public static boolean specialNext = false;

  private static long gameTime;
  private static int arcadeLevel = 0;

  public static boolean windowOpening = false;
  public static boolean windowClosing = false;

  private static boolean effectRunning;
  private static int effectTimer;

  public int delayTimer;

  private static int effectStep;
  private static int effectRadius; // fire ring radius
  private int effectObjectIndex;

  public static int effectCounter;
  private int effectDelta;

  private static int particleTick = 0;

  private int[] drawPolyX = { 0, 0, 0 };
  private int[] drawPolyY = { 0, 0, 0 };

  /**
   * Cleared on release; in hideArrows mode the trail is drawn only while this is set.
   */
  private boolean flagSlice1 = true;

  public GameScreen()
  {
    Logger.begin(100, "Game", "Game()");
    SetPort();
    initObjects();
    Logger.end(100, "Game", "Game()");
  }

  /**
   * Tunes speeds and distances to the screen size. The first matching branch wins, so branch order
   * matters; a width of 480 with a height of exactly 600 lands in the >= 360 branch. Any field a
   * branch leaves out keeps its current value. minObjectSpeed 4 and gravity 2 are set only in the
   * first branch, and bufferRatio and gravity are static, so they are shared by every instance.
   */
  private void SetPort()
  {
    Logger.begin(100, "Game", "setPort() Resources.iScreenW:" + Resources.iScreenW + " Resources.iScreenH:" + Resources.iScreenH);

    // The default shake range is 2% of the screen height, for example (320 << 1) / 100 = 6. Some
    // branches replace it with a fixed value.
    shakeOffset = (Resources.iScreenH << 1) / 100;

    if (Resources.iScreenW >= 480 && Resources.iScreenH > 600)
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
    else if (Resources.iScreenW >= 480 && Resources.iScreenH < 600)
    {
      objectXVel = 4;
      startSpeed = 53;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 360;
    }
    else if (Resources.iScreenW >= 360)
    {
      objectXVel = 3;
      startSpeed = 48;
      bufferRatio = 2;
      objectSpacing = 2;
      sliceShift = 2;
      generatingHeight = 640;
      shakeOffset = 5;
    }
    else if (Resources.iScreenW >= 320 && Resources.iScreenH < 480)
    {
      Logger.log(100, "Game", ">= 320");
      objectXVel = 2;
      startSpeed = 50;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 320;
    }
    else if (Resources.iScreenW >= 240)
    {
      Logger.log(100, "Game", ">= 240");
      objectXVel = 2;
      startSpeed = 50;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 320;
    }
    else if (Resources.iScreenW >= 220)
    {
      objectXVel = 2;
      startSpeed = 38;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 176;
      shakeOffset = 8;
    }
    else if (Resources.iScreenW >= 208)
    {
      objectXVel = 2;
      startSpeed = 42;
      bufferRatio = 4;
      objectSpacing = 5;
      sliceShift = 2;
      generatingHeight = 208;
    }
    else if (Resources.iScreenW >= 176)
    {
      objectXVel = 1;
      startSpeed = 45;
      bufferRatio = 5;
      objectSpacing = 2;
      sliceShift = 2;
      generatingHeight = 220;
      shakeOffset = 8;
    }
    else if (Resources.iScreenW >= 128)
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
      // Screens narrower than 128 only start thrown objects at the bottom edge.
      generatingHeight = Resources.iScreenH;
    }

    Logger.info(100, "Game", "objectXVel:" + objectXVel + "startSpeed:" + startSpeed + "bufferRatio:" + bufferRatio + "SPACING:" + objectSpacing + "DDA_SHIFT:" + sliceShift + "generatingH:" + generatingHeight);
    Logger.end(100, "Game", "setPort()");
  }

  public final void resetState()
  {
    effectActive = false;
    gameWon = false;
    bonusTimer = 0;
    messageTimer = 0;
    comboTimer = 0;
    bonusCount = 0;
  }

  /**
   * columnCount is the screen width in slice sprites minus 6, for example 360 / 20 - 6 = 12.
   * resetGame must run before generateChallenge, because the window grid reuses slots from 0.
   */
  public final void setDefaultVariables()
  {
    Logger.begin(100, "Game", "setDefaultVariables()");

    resetState();

    missCounter = 0;
    columnCount = Resources.iScreenW / Resources.sliceSprite.getWidth() - 6;
    SetPort();
    resetGame();

    if (ScreenGame.challengeType == 6 && Resources.layoutMode == 1)
      generateChallenge();

    Logger.end(100, "Game", "setDefaultVariables()");
  }

  /**
   * Frees every object, splash, part and balloon slot. effectCounter -100 marks no pending effect.
   */
  public final void resetGame()
  {
    Logger.begin(100, "Game", "resetGame()");

    Logger.log(100, "Game", "particles");
    ParticleSystem.reset();

    Logger.log(100, "Game", "objects");
    for (int i = 0; i < objectCount; i++)
    {
      splashX[i] = -9999;
      splashY[i] = -9999;
      splashTimer[i] = 0;

      removeObject2(i);
      balloons[i].reset();
      objectBursting[i] = false;
    }

    Logger.log(100, "Game", "part");
    for (int i = 0; i < maxParticles; i++)
      removeParticle(i);

    Logger.log(100, "Game", "slice");
    resetSlice2();

    Logger.log(100, "Game", "shake");
    resetCombo();

    gameTime = 1;
    arcadeLevel = 0;
    effectCounter = -100;

    effectActive = false;
    effectRunning = false;

    sliceBlocked = false;

    ScreenGame.resetPopupFlag();

    Logger.end(100, "Game", "resetGame()");
  }

  public final void restartGame()
  {
    setDefaultVariables();
    Resources.resetLabels();
    Resources.resetLayout();
    System.gc();
  }

  /**
   * Every coordinate starts at -9999, so all slots begin free. splashTimer also starts negative,
   * which counts as expired. objectSliceCount covers only the maxImages slots used by challenge
   * type 4.
   */
  private void initObjects()
  {
    Logger.begin(100, "Game", "initObjects()");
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

    resetSlice2();
    Logger.end(100, "Game", "initObjects()");
  }

  /**
   * Clears the trail, the direction flags and the combo. A combo above 2 is first shown for 50
   * updates with shakeX 10, so every trail reset ends a combo. Each slot also gets a fresh jitter
   * in sliceRandoms.
   */
  private void resetSlice2()
  {
    Logger.begin(100, "Game", "resetSlice()");
    if (Resources.hideArrows)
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
      sliceRandoms[i] = RandomUtil.nextJitter(5);
    }

    Logger.end(100, "Game", "resetSlice()");
  }

  /**
   * Stores the current stroke point in the trail. It then walks from (sliceStartX, sliceStartY) to
   * the target in DDA steps, running the active mode's hit test at each step. Afterwards the trail
   * is cleared four updates later by tickReset, or at once if the stroke reversed on both axes.
   */
  private void processSlice()
  {
    Logger.begin(100, "Game", "slice()");
    for (int i = 0; i < sliceBufferSize; i++)
    {
      // When the walk reaches the last slot, the trail is reset instead of the point being stored,
      // so the last slot never holds a point. Reaching it also ends the combo.
      if (i == sliceBufferSize - 1)
      {
        resetSlice2();
      }
      else if (sliceStartXs[i] == -9999)
      {
        sliceStartXs[i] = sliceStartX;
        sliceStartYs[i] = sliceStartY;
        // The second point fixes the stroke's first direction on each axis. Each later point sets
        // sliceTurnX or sliceTurnY once movement reverses on that axis.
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
          if (sliceStartXs[i - 1] < sliceStartXs[i] && !sliceFlipX)
            sliceTurnX = true;
          else if (sliceStartXs[i - 1] > sliceStartXs[i] && sliceFlipX)
            sliceTurnX = true;
          if (sliceStartYs[i - 1] < sliceStartYs[i] && !sliceFlipY)
            sliceTurnY = true;
          else if (sliceStartYs[i - 1] > sliceStartYs[i] && sliceFlipY)
            sliceTurnY = true;
        }
        // Setting i to sliceBufferSize leaves the loop after one point has been stored.
        i = sliceBufferSize;
      }
    }

    // hitFlag is cleared for each drag segment. Once a hit sets it, the pizza, balloon and
    // portrait tests skip the remaining steps of the segment. Arcade mode tests every step
    // regardless.
    hitFlag = false;

    sliceInProgress = true;

    // Start line interpolation
    outer:
    while (sliceStartX != targetX && sliceStartY != targetY)
    {
      // Each pass moves one step toward the target and tests one point. The walk stops as soon as
      // either coordinate equals its target, so a drag that is exactly horizontal or exactly
      // vertical runs no hit test.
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
        // This is a fixed-point step. The major axis always moves exactly 1 << ddaShift pixels and
        // the minor axis moves its truncated share. Example with ddaShift 2 from (0,0) to (40,20):
        // ddaOffset is 40, xJump = 640 / 160 = 4 and yJump = 320 / 160 = 2.
        xJump = ((length << ddaShift) << ddaShift) / (ddaOffset << ddaShift);
        yJump = ((width << ddaShift) << ddaShift) / (ddaOffset << ddaShift);
      }

      sliceStartX += xJump;
      sliceStartY += yJump;

      // The remaining distances were measured before this step. When both are below one step, the
      // point snaps onto the target so the walk ends exactly there.
      if (Math.abs(length) < Math.abs(xJump) && Math.abs(width) < Math.abs(yJump))
      {
        sliceStartX = ddaX;
        sliceStartY = ddaY;
      }

      // In hideArrows mode, one hit blocks hit tests for the rest of the stroke. resetSlice2
      // clears sliceBlocked only in that mode, and resetGame always clears it.
      if (Resources.hideArrows && sliceBlocked)
        continue;

      if (Resources.layoutMode == 0)
      {
        checkObjectHits(sliceStartX, sliceStartY);
        continue;
      }

      if (ScreenGame.challengeType == 8)
      {
        if (!hitFlag)
        {
          int sX = sliceStartX;
          int sY = sliceStartY;
          if (delayTimer <= 0)
          {
            int x = ScreenGame.current_Box_xPos + Resources.iPizzaWidth;
            int y = ScreenGame.current_Box_yPos + Resources.iPizzaHeight;
            int halfHeight = Resources.iPizzaHeight >> 1;
            int halfWidth = Resources.iPizzaWidth >> 1;

            // the last slice is hit on the position of the box it lies in
            if (slicesCollected == 7)
            {
              // One subtraction wraps the position into 0..7, which holds only while
              // iArrayPosition + slicesCollected stays below 16. Example: iArrayPosition 5 with 7
              // slices collected gives 12, which wraps to 4.
              if ((slicePosition = ScreenGame.iArrayPosition + slicesCollected) >= 8)
                slicePosition -= 8;

              // Slice indices pair up per box (0-1, 2-3, 4-5, 6-7). The last slice is therefore
              // aimed at the centre of the box holding it, not at the current box offset by a full
              // pizza size.
              switch (ScreenGame.box_rotate_index_array[slicePosition])
              {
                case 0:
                case 1:
                  x = ScreenGame.current_Box_xPos + (Resources.iPizzaWidth >> 1);
                  y = ScreenGame.current_Box_yPos + (Resources.iPizzaHeight >> 1);
                  break;
                case 2:
                case 3:
                  x = ScreenGame.current_Box_2_xPos + (Resources.iPizzaWidth >> 1);
                  y = ScreenGame.current_Box_2_yPos + (Resources.iPizzaHeight >> 1);
                  break;
                case 4:
                case 5:
                  x = ScreenGame.current_Box_3_xPos + (Resources.iPizzaWidth >> 1);
                  y = ScreenGame.current_Box_3_yPos + (Resources.iPizzaHeight >> 1);
                  break;
                case 6:
                case 7:
                  x = ScreenGame.current_Box_4_xPos + (Resources.iPizzaWidth >> 1);
                  y = ScreenGame.current_Box_4_yPos + (Resources.iPizzaHeight >> 1);
                  break;
                default:
                  break;
              }

              halfHeight = Resources.iPizzaHeight >> 1;
              halfWidth = Resources.iPizzaWidth >> 1;
            }
            int length2 = Math.abs(sX - x);
            int width2 = Math.abs(sY - y);
            // A hit needs the stroke point to be within half a pizza of the aim point on both
            // axes.
            if (length2 < halfWidth && width2 < halfHeight)
            {
              hitFlag = true;
              sliceBlocked = true;
              ScreenGame.challengeCount++;
              Resources.bottomLabel = Integer.toString(--ScreenGame.pizzaMaxValue);
              ScreenGame.roundScore += 99;
              // bottomLabel ends at a fixed right edge, so its x is recomputed whenever its text
              // changes.
              Resources.rightTextX = Resources.rightTextBaseX - (Resources.gameIconWidth >> 2) - Text.stringWidth(Resources.bottomLabel);

              // Set slice taken
              for (int i = 0; i < ScreenGame.pizzaSliceTaken.length; i++)
              {
                // The slice taken is the one whose tag in tempTagArray equals the new
                // challengeCount. Its wrapped position doubles as an object slot, which is reused
                // to fly the slice away.
                if (ScreenGame.challengeCount == ScreenGame.tempTagArray[i])
                {
                  if ((slicePosition = ScreenGame.iArrayPosition + i) >= 8)
                    slicePosition -= 8;

                  Logger.log(100, "Game", "iPizzaSlicePosition:" + slicePosition);
                  ScreenGame.pizzaSliceTaken[ScreenGame.box_rotate_index_array[slicePosition]] = true;
                  removeObject2(slicePosition);

                  objectX[slicePosition] = ScreenGame.current_Box_xPos;
                  objectY[slicePosition] = ScreenGame.current_Box_yPos;
                  Logger.log(100, "Game", "objectX[iPizzaSlicePosition]:" + objectX[slicePosition]);
                  Logger.log(100, "Game", "objectY[iPizzaSlicePosition]:" + objectY[slicePosition]);
                  objectSubpixelY[slicePosition] = 0;
                  objectSpeedY[slicePosition] = -10;

                  // Slices at even positions fly left and odd ones fly right. updateSlicedPizza
                  // moves only slot slicePosition, starting at speedY -10 plus gravity.
                  if (slicePosition != 0 && slicePosition != 2 && slicePosition != 4 && slicePosition != 6)
                    objectSpeedX[slicePosition] = 1;
                  else
                    objectSpeedX[slicePosition] = -1;

                  generateParticles(30, objectX[slicePosition] + Resources.iPizzaWidth, objectY[slicePosition] + Resources.iPizzaHeight, objectSpeedX[slicePosition], objectSpeedY[slicePosition], 0);

                  // The eighth slice wins the round. delayTimer 30 shows the wait label for 30
                  // updates.
                  if (++slicesCollected == 8)
                  {
                    delayTimer = 30;
                    onGameWon();
                  }
                  // continue outer stops the tag search and moves the walk to its next step;
                  // hitFlag already blocks any further hit in this segment.
                  continue outer;
                }
              }
              Logger.log(100, "Game", "slice pizza");
            }
          }
        }
        continue;
      }

      if (ScreenGame.challengeType == 4)
      {
        if (!hitFlag)
          checkBalloonHits(sliceStartX, sliceStartY);
        continue;
      }

      if (!hitFlag)
        checkObjectHits(sliceStartX, sliceStartY);
    } // End of DDA interpolation
    sliceInProgress = false;

    if (sliceTurnY && sliceTurnX)
      resetSlice2();

    resetCountdown = 4;
    Logger.end(100, "Game", "slice()");
  }

  /**
   * Hit test for challenge type 4. It covers only slots 0..maxImages-1, the range objectSliceCount
   * has. The first two hits knock the object back up at a fresh random speed, and the second also
   * turns it into type 6. The third hit destroys it and scores.
   */
  private void checkBalloonHits(int sX, int sY)
  {
    for (int i = 0; i < maxImages; i++)
    {
      if (objectX[i] != -9999)
      {
        int length = Math.abs(sX - objectX[i]);
        int width = Math.abs(sY - objectY[i]);
        // Positions are centres, so the box uses half the width and height. With a 40-pixel
        // sprite, a point up to 19 pixels off centre hits. objectVisible keeps an object that has
        // not fully entered the screen from being hit.
        if (length < objectWidth[i] >> 1 && width < objectHeight[i] >> 1 && objectVisible[i])
        {
          hitFlag = true;
          sliceBlocked = true;
          if (objectSliceCount[i] < 2)
          {
            objectSliceCount[i]++;
            Logger.log(100, "", "objectSliceCount[" + i + "]" + objectSliceCount[i]);
            // A lower difficulty value throws harder: the extra upward push is 0, 20 or 35 for
            // difficulty 2, 1 or 0. Example: startSpeed 48 gives nextInt(24), plus 3, plus the
            // extra, all negated.
            if (ScreenGame.difficulty == 2)
              objectSpeedY[i] = -RandomUtil.nextInt(startSpeed >> 1) - 3;
            if (ScreenGame.difficulty == 1)
              objectSpeedY[i] = -RandomUtil.nextInt(startSpeed >> 1) - 3 - 20;
            if (ScreenGame.difficulty == 0)
              objectSpeedY[i] = -RandomUtil.nextInt(startSpeed >> 1) - 3 - 35;
            if (RandomUtil.nextInt(2) % 2 == 0)
              objectSpeedX[i] = minObjectSpeed + RandomUtil.nextInt(objectXVel);
            else
              objectSpeedX[i] = -(minObjectSpeed + RandomUtil.nextInt(objectXVel));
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

            // While challengeCount is positive, each kill counts it down and reaching zero wins.
            // Once it is zero, further kills add bonus points and raise bonusScore instead.
            if (ScreenGame.challengeCount > 0)
            {
              ScreenGame.roundScore += 10;

              if (--ScreenGame.challengeCount == 0)
              {
                onGameWon();
                delayTimer = 10;
                bonusTimer = 0;
                comboTimer = 0;
              }
              Resources.bottomLabel = Integer.toString(ScreenGame.challengeCount);
            }
            else
            {
              if (ScreenGame.levelType == 1)
                ScreenGame.roundScore += 149;
              else if (ScreenGame.levelType == 1)
                ScreenGame.roundScore += 179;
              else
                ScreenGame.roundScore += 199;

              bonusTimer = 0;
              messageTimer = 0;
              comboTimer = 0;
              onGameWon();
              ScreenGame.bonusScore++;
              bonusTimer = 10;
              Resources.bottomLabel = "+" + Integer.toString(ScreenGame.bonusScore);
              Resources.rightTextX = Resources.rightTextBaseX - (Resources.gameIconWidth >> 2) - Text.stringWidth(Resources.bottomLabel);
            }
          }
        }
      }
    }
  }

  /**
   * Hit test for arcade and for the portrait challenges that use the whole pool. Nothing can be
   * hit while the arcade shake effect runs.
   */
  private void checkObjectHits(int sxStart, int syStart)
  {
    if (effectRunning)
      return;

    // no slicing while the windows are closed
    if (ScreenGame.challengeType == 6 && ScreenGame.windowsRun == 0 && Resources.layoutMode == 1)
      return;

    for (int i = 0; i < objectCount; i++)
    {
      if (objectX[i] != -9999)
      {
        int length = Math.abs(sxStart - objectX[i]);
        int width = Math.abs(syStart - objectY[i]);
        if (length < objectWidth[i] >> 1 && width < objectHeight[i] >> 1 && objectVisible[i])
        {
          // This slot is a balloon. Start its burst animation and let its load, kept balloonCount
          // slots further on, fall. updateBalloons frees both slots when the animation finishes. i
          // + balloonCount must stay below objectCount.
          if (objectBursting[i])
          {
            balloons[i].setFrames(balloonFrames, 1, true);
            balloons[i].play(0, false, 0L);
            objectSpeedY[i + ScreenGame.balloonCount] = startSpeed + speedStep;
            objectSubpixelY[i + ScreenGame.balloonCount] = 0;
          }
          else
          {
            // Type 10 is the bomb. In arcade it costs a life and pulses for shakeDuration >> 1 =
            // 10 updates before update frees it; in portrait it starts the growing ring drawn by
            // paintEffect. Either way its slot stays filled so effectObjectIndex can draw it.
            if (objectType[i] == 10)
            {
              if (Resources.layoutMode == 0)
              {
                decreaseLives();
                effectTimer = shakeDuration >> 1;
                effectObjectIndex = i;
                effectRunning = true;
                ScreenGame.startFallAnimation();
              }
              else
              {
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

                // Type 8 restores a life up to 3. At full lives it adds to bonusCount instead and
                // shows the bonus label for 20 updates.
                if (Resources.livesLeft < 3)
                {
                  messageTimer = 30;
                  Resources.livesLeft++;
                  bonusCount = 0;
                }
                else
                {
                  bonusCount++;
                  bonusTimer = 20;
                }
              }

              if (Resources.layoutMode == 0)
              {
                // In arcade every sliced object increments missCounter, which is shown through
                // Resources.zeroText.
                Resources.zeroText = Integer.toString(++missCounter);
                comboCounter++;
                // A combo of 6 ends the trail. resetSlice2 then displays the combo, as it does for
                // any count above 2.
                if (comboCounter == 6)
                  resetSlice2();
              }
              else
              { // portrait
                if (ScreenGame.challengeCount > 0)
                {
                  ScreenGame.roundScore += 10;
                  if (--ScreenGame.challengeCount == 0)
                  {
                    onGameWon();
                    delayTimer = 10;
                    bonusTimer = 0;
                    comboTimer = 0;
                  }
                  comboCounter++;
                  if (comboCounter == 6)
                    resetSlice2();
                  Resources.bottomLabel = Integer.toString(ScreenGame.challengeCount);
                }
                else
                {
                  if (ScreenGame.levelType == 1)
                    ScreenGame.roundScore += 149;
                  else if (ScreenGame.levelType == 1)
                    ScreenGame.roundScore += 179;
                  else
                    ScreenGame.roundScore += 199;

                  messageTimer = 0;
                  comboCounter = 0;
                  comboTimer = 0;
                  onGameWon();
                  if (delayTimer <= 0)
                    bonusTimer = 12;
                  ScreenGame.bonusScore++;
                  Resources.bottomLabel = "+" + Integer.toString(ScreenGame.bonusScore);
                  Resources.rightTextX = Resources.rightTextBaseX - (Resources.gameIconWidth >> 2) - Text.stringWidth(Resources.bottomLabel);
                }

                // the balloon carrying this object flies away
                if (i - ScreenGame.balloonCount >= 0 && objectBursting[i - ScreenGame.balloonCount])
                {
                  // Only a slot whose partner balloonCount slots back is a balloon sends that
                  // balloon upward; the >= 0 test keeps the index inside the array.
                  objectSubpixelY[i - ScreenGame.balloonCount] = 0;
                  objectSpeedY[i - ScreenGame.balloonCount] = -startSpeed - speedStep;
                }
              }

              if (comboCounter == 10)
                resetSlice2();
            }

            // While the ring effect is active, sliced objects stay where they are. Otherwise they
            // turn into a splash and particles, and their slot is freed.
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

    Logger.log(100, "Game", "iBonusCount:" + bonusCount);
    Logger.log(100, "Game", "comboCounter:" + comboCounter);
  }

  /**
   * Starts the ring that grows from (ddaX, ddaY). size is the largest of the four distances from
   * the point to the screen edges. Example on 240x320 from (60,100): the distances are 60, 180,
   * 100 and 220, so size is 220 and effectStep = 220 / 10 = 22 pixels per updateEffect call.
   */
  private static void startEffect(int ddaX, int ddaY)
  {
    // updateShake counts effectCounter down. The value -100 set by resetGame means no effect is
    // pending.
    effectCounter = shakeDuration;

    // Calculate how big area on screen should be covered
    int size;

    if (Resources.iScreenW - ddaX > ddaX)
      if (Resources.iScreenH - ddaY > ddaY)
        if (Resources.iScreenH - ddaY > Resources.iScreenW - ddaX)
          size = Resources.iScreenH - ddaY;
        else
          size = Resources.iScreenW - ddaX;
      else
        if (ddaY > Resources.iScreenW - ddaX)
          size = ddaY;
        else
          size = Resources.iScreenW - ddaX;
    else
      if (Resources.iScreenH - ddaY > ddaY)
        if (Resources.iScreenH - ddaY > ddaX)
          size = Resources.iScreenH - ddaY;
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
    Logger.log(100, "Game", "finishGameWin()");
    gameWon = true;
  }

  /**
   * Emits 30 particles around (p_x, p_y) with jittered speeds. The look depends on p_type: 1 for
   * type 4; 2 for types 0, 1, 5, 6 and 8; 3 for type 9; 0 otherwise. In challenge type 6 the base
   * x speed is forced to 1.
   */
  private static void generateParticles(int p_max, int p_x, int p_y, int p_xSpeed, int p_ySpeed, int p_type)
  {
    Logger.begin(100, "Game", "generateParticles");

    for (int i = 0; i < 30; i++)
    {
      if (ScreenGame.challengeType == 6)
        p_xSpeed = 1;
      int xsp = p_xSpeed + RandomUtil.nextJitter(12);
      int ysp = RandomUtil.nextJitter(7);

      int type = 0;
      if (p_type == 4)
        type = 1;
      else if (p_type == 0 || p_type == 1 || p_type == 5 || p_type == 6 || p_type == 8)
        type = 2;
      else if (p_type == 9)
        type = 3;

      ParticleSystem.emit(p_x + RandomUtil.nextJitter(5), p_y + RandomUtil.nextJitter(5), Resources.iScreenH, xsp, ysp, 0, 1,
          6 + RandomUtil.nextInt(10), type, 15 + RandomUtil.nextInt(15), 0, RandomUtil.nextInt(13));
    }

    Logger.end(100, "Game", "generateParticles");
  }

  /**
   * Splits object i into two halves placed in the first two free part slots. The halves use
   * partSprites[type * 2] and [type * 2 + 1], so each object type needs two part frames; type 10
   * uses 20 and 21. Directions +1 and -1 make the halves drift apart, and their fall speed is at
   * least 8. With one free slot only the first half appears; with none, nothing does.
   */
  private void addParts(int i)
  {
    Logger.begin(100, "Game", "addParts objId:" + i);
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
        // Ends the search once the second slot is found.
        j = maxParticles;
      }
    }

    int frame = RandomUtil.nextJitter(6);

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
        objectSpeedX[slot1] = RandomUtil.nextJitter(8);
        objectSpeedY[slot1] = RandomUtil.nextJitter(8);
        objectSubpixelY[slot1] = 0;
      }
      particleWidth[slot1] = Resources.partSprites[particleType[slot1]].getWidth();
      particleHeight[slot1] = Resources.partSprites[particleType[slot1]].getHeight();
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
        objectSpeedX[slot2] = RandomUtil.nextJitter(8);
        objectSpeedY[slot2] = RandomUtil.nextJitter(8);
        objectSubpixelY[slot2] = 0;
      }
      particleWidth[slot2] = Resources.partSprites[particleType[slot2]].getWidth();
      particleHeight[slot2] = Resources.partSprites[particleType[slot2]].getHeight();
    }
    Logger.end(100, "Game", "addParts objId:" + i);
  }

  /**
   * Takes the first free splash slot; when all objectCount slots are busy, the splash is dropped.
   * splashType is 1 for types 0, 1, 5, 6 and 8, 2 for type 4, and 0 otherwise. The splash lasts 20
   * updates.
   */
  private void addSplash(int p_objId)
  {
    Logger.begin(100, "Game", "addSplash:" + p_objId);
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
    Logger.end(100, "Game", "addSplash");
  }

  public static void showDialog()
  {
    Dialog.open();
  }

  // Keyboard slice across the screen from one row to another
  private void keySlice(int startRow, int endRow)
  {
    if (Resources.hideArrows)
      return;

    // Slot 0 holds the end point, so processSlice files the start point in slot 1 and sets the
    // direction flags from that pair.
    resetSlice2();
    sliceStartX = targetX;
    sliceStartY = targetY;
    particleTick = 0;
    sliceStartX = Resources.sliceMarginX;
    sliceStartY = startRow * Resources.rowHeight;
    targetX = Resources.iScreenW - Resources.sliceMarginX;
    // Both key slices start and end on the same row. The +1 keeps targetY different from
    // sliceStartY, because the interpolation loop in processSlice runs only while both coordinates
    // still differ from the target.
    targetY = endRow * Resources.rowHeight + 1;
    sliceStartXs[0] = targetX;
    sliceStartYs[0] = targetY;
    processSlice();
  }

  /**
   * Key input is ignored while a stroke is being walked. Three key groups cut across rows 2, 1 and
   * 3.
   */
  public final void keyPressed(InputEvent ev)
  {
    if (sliceInProgress)
      return;

    if (ev.gameAction == 8 || ev.keyCode == 53 || ev.keyCode == 100 || ev.keyCode == 68 || ev.keyCode == 103)
      keySlice(2, 2);
    else if (ev.keyCode == 50 || ev.gameAction == 1 || ev.keyCode == 101 || ev.keyCode == 116)
      keySlice(1, 1);
    else if (ev.keyCode == 56 || ev.gameAction == 6 || ev.keyCode == 120 || ev.keyCode == 98)
      keySlice(3, 3);
  }

  /**
   * Fills the window grid column by column into slots 0 to gridColumns * gridRows - 1, which must
   * fit in objectCount (50). Two random cells get a bomb; when both picks fall on the same cell,
   * there is only one. Objects stand still, centred in their window, one rowHeight lower per row.
   * clearWindows frees the same slots in the same order.
   */
  private void generateChallenge()
  {
    Logger.begin(100, "Game", "generateChallengeWindows");

    // two random windows hold a bomb
    int firstRow = RandomUtil.nextInt(ScreenGame.gridRows);
    int firstColumn = RandomUtil.nextInt(ScreenGame.gridColumns);
    int secondRow = RandomUtil.nextInt(ScreenGame.gridRows);
    int secondColumn = RandomUtil.nextInt(ScreenGame.gridColumns);

    int id = 0;
    for (int i = 0; i < ScreenGame.gridColumns; i++)
    {
      for (int j = 0; j < ScreenGame.gridRows; j++)
      {
        if (firstRow == j && firstColumn == i || secondRow == j && secondColumn == i)
          objectType[id] = 10;
        else
          objectType[id] = ScreenGame.normalObjectType;

        objectFrame[id] = RandomUtil.nextJitter(10);
        objectWidth[id] = Resources.objectSprites[objectType[id]].getWidth();
        objectHeight[id] = Resources.objectSprites[objectType[id]].getHeight();
        int objectXPos = ScreenGame.originX + i * ScreenGame.columnSpacing;
        objectX[id] = objectXPos + (Resources.windowWidth >> 1);
        objectY[id] = (j + 1) * Resources.rowHeight;

        objectSpeedX[id] = 0;
        objectSpeedY[id] = 0;
        objectSubpixelY[id] = 0;

        objectVisible[id] = true;
        id++;
      }
    }

    Logger.end(100, "Game", "generateChallengeWindows");
  }

  private void clearWindows()
  {
    int x = 0;

    for (int i = 0; i < ScreenGame.gridColumns; i++)
    {
      for (int j = 0; j < ScreenGame.gridRows; j++)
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

    // Level type 3 uses only the alternating patterns 2 and 3. It shifts the row by a whole number
    // of balloon widths.
    if (ScreenGame.levelType == 3)
    {
      spawnPattern = 2 + RandomUtil.nextInt(2);
      ScreenGame.balloonShiftX = RandomUtil.nextInt(Resources.iScreenW / Resources.balloonWidth - 1) * Resources.balloonWidth;
    }
    else
    {
      spawnPattern = RandomUtil.nextInt(5);
    }

    int balloonOffset;
    // balloonOffset is the vertical step between neighbouring balloons. Patterns 0 and 2 step
    // upward, 1 and 3 step downward. Pattern 4 leaves the offset at 0, keeps the previous
    // balloonStartY and rules out bombs below.
    switch (spawnPattern)
    {
      case 0:
      case 2:
        ScreenGame.balloonStartY = -Resources.balloonHeight - 25 - Resources.objectSprites[ScreenGame.normalObjectType].getHeight();
        balloonOffset = (Resources.balloonHeight >> 1) + (Resources.objectSprites[ScreenGame.normalObjectType].getHeight() >> 1);
        break;
      case 1:
        ScreenGame.balloonStartY = -Resources.balloonHeight - 25 - Resources.objectSprites[ScreenGame.normalObjectType].getHeight() * ScreenGame.balloonCount;
        balloonOffset = -((Resources.balloonHeight >> 1) + (Resources.objectSprites[ScreenGame.normalObjectType].getHeight() >> 1));
        break;
      case 3:
        ScreenGame.balloonStartY = -Resources.balloonHeight - 25 - Resources.objectSprites[ScreenGame.normalObjectType].getHeight() - Resources.balloonHeight;
        balloonOffset = -((Resources.balloonHeight >> 1) + (Resources.objectSprites[ScreenGame.normalObjectType].getHeight() >> 1));
        break;
      default:
        balloonOffset = 0;
        break;
    }

    for (int j = 0; j < ScreenGame.balloonCount; j++)
    {
      objectWidth[j] = Resources.balloonWidth;
      objectHeight[j] = Resources.balloonHeight;

      objectBursting[j] = true;

      Logger.log(100, "Game", "iPosXShiftBaloon:" + ScreenGame.balloonShiftX);
      objectX[j] = ScreenGame.balloonShiftX + x + (objectWidth[j] >> 1);

      // Level type 3 places balloons edge to edge. Other levels add balloonShiftX between balloons
      // as well as before the first.
      if (ScreenGame.levelType == 3)
        x = (j + 1) * Resources.balloonWidth;
      else
        x = (j + 1) * (Resources.balloonWidth + ScreenGame.balloonShiftX);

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

      objectSpeedY[j] = startSpeed + speedStep;

      if (ScreenGame.difficulty == 2)
        objectSpeedY[j] = startSpeed - speedStep;

      objectSpeedX[j] = 0;
      objectSubpixelY[j] = 0;

      objectFrame[j + ScreenGame.balloonCount] = RandomUtil.nextInt(7);
      switch (ScreenGame.levelType)
      {
        case 1:
          if (RandomUtil.nextInt(10) == 5 && balloonOffset != 0)
            objectType[j + ScreenGame.balloonCount] = 10;
          else
            objectType[j + ScreenGame.balloonCount] = ScreenGame.normalObjectType;
          break;
        case 2:
          // Level types 2 and 3 start two screens below and rise, because updateBalloons subtracts
          // gravity from speedY. Level 1 starts above with a downward speed that gravity turns
          // around.
          objectY[j] += Resources.iScreenH << 1;
          objectSpeedY[j] = 0;

          if (RandomUtil.nextInt(5) == 0 && balloonOffset != 0)
            objectType[j + ScreenGame.balloonCount] = 10;
          else
            objectType[j + ScreenGame.balloonCount] = ScreenGame.normalObjectType;
          break;
        case 3:
          objectY[j] += Resources.iScreenH << 1;
          objectSpeedY[j] = 5;

          if (RandomUtil.nextInt(5) == 0 && balloonOffset != 0)
            objectType[j + ScreenGame.balloonCount] = 10;
          else
            objectType[j + ScreenGame.balloonCount] = ScreenGame.normalObjectType;
          break;
        default:
          break;
      }

      objectWidth[j + ScreenGame.balloonCount] = Resources.objectSprites[objectType[j + ScreenGame.balloonCount]].getWidth();
      objectHeight[j + ScreenGame.balloonCount] = Resources.objectSprites[objectType[j + ScreenGame.balloonCount]].getHeight();

      objectBursting[j + ScreenGame.balloonCount] = false;
      objectX[j + ScreenGame.balloonCount] = objectX[j];
      // The load hangs below its balloon at an offset that matches the 25-pixel string drawn in
      // renderObjects.
      objectY[j + ScreenGame.balloonCount] = objectY[j] + objectHeight[j] + 25 - (objectHeight[j + ScreenGame.balloonCount] >> 1);
      objectSpeedY[j + ScreenGame.balloonCount] = objectSpeedY[j];
      objectSpeedX[j + ScreenGame.balloonCount] = 0;
      objectSubpixelY[j + ScreenGame.balloonCount] = 0;
    }
  }

  /**
   * Spawner for challenge type 4. It uses slots 0..maxImages-1 so that objectSliceCount applies to
   * them. The object starts hidden outside a side edge below generatingHeight and is thrown up; it
   * becomes visible, and so hittable and able to bounce, once fully on screen. The cooldown is 50
   * updates for level type 2 and up, and 100 otherwise.
   */
  private void spawnSideObject()
  {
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
        objectWidth[freeId] = Resources.objectSprites[objectType[freeId]].getWidth();
        objectHeight[freeId] = Resources.objectSprites[objectType[freeId]].getHeight();
        objectSliceCount[freeId] = 0;
        objectVisible[freeId] = false;

        if (RandomUtil.nextInt(2) == 0)
        {
          // enter from the right
          objectX[freeId] = Resources.iScreenW + objectWidth[freeId];
          objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextInt(objectXVel));
          if (ScreenGame.difficulty == 2)
            objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextInt(objectXVel));

          if (ScreenGame.difficulty == 1)
            objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextInt(objectXVel)) - 1;

          if (ScreenGame.difficulty == 0)
            objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextInt(objectXVel)) - 3;
        }
        else
        {
          // enter from the left
          objectX[freeId] = -objectWidth[freeId];
          objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextInt(objectXVel);
          if (ScreenGame.difficulty == 2)
            objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextInt(objectXVel);

          if (ScreenGame.difficulty == 1)
            objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextInt(objectXVel) + 1;

          if (ScreenGame.difficulty == 0)
            objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextInt(objectXVel) + 3;
        }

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

  /**
   * Throws four objects as a diamond from slots freeId to freeId + 3, which must lie below
   * objectCount. slicePattern decides which of the four are bombs. Slot 0 leads, slots 1 and 2 sit
   * one object lower on either side, and slot 3 sits one more row lower under slot 0. Level type 3
   * halves these offsets.
   */
  private void spawnGroup()
  {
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

        int spMod = minObjectSpeed + RandomUtil.nextInt(objectXVel);
        int rndDirection = RandomUtil.nextInt(2);
        int rndFrame = RandomUtil.nextJitter(6);

        switch (RandomUtil.nextInt(5))
        {
          case 0:
            slicePattern[0] = ScreenGame.normalObjectType;
            slicePattern[1] = 10;
            slicePattern[2] = 10;
            slicePattern[3] = ScreenGame.normalObjectType;
            break;
          case 1:
            slicePattern[0] = 10;
            slicePattern[1] = 10;
            slicePattern[2] = 10;
            slicePattern[3] = ScreenGame.normalObjectType;
            break;
          case 2:
            slicePattern[0] = ScreenGame.normalObjectType;
            slicePattern[1] = 10;
            slicePattern[2] = 10;
            slicePattern[3] = 10;
            break;
          case 3:
            slicePattern[0] = ScreenGame.normalObjectType;
            slicePattern[1] = ScreenGame.normalObjectType;
            slicePattern[2] = ScreenGame.normalObjectType;
            slicePattern[3] = 10;
            break;
          case 4:
            slicePattern[0] = 10;
            slicePattern[1] = ScreenGame.normalObjectType;
            slicePattern[2] = ScreenGame.normalObjectType;
            slicePattern[3] = ScreenGame.normalObjectType;
            break;
          case 5:
            slicePattern[0] = ScreenGame.normalObjectType;
            slicePattern[1] = ScreenGame.normalObjectType;
            slicePattern[2] = ScreenGame.normalObjectType;
            slicePattern[3] = ScreenGame.normalObjectType;
            break;
          default:
            break;
        }

        // Challenge type 3 throws the group straight up. Type 2 throws it from a side, and update
        // moves x only for type 2.
        if (ScreenGame.challengeType == 3)
        {
          // group thrown straight up
          for (int i = 0; i < 4; i++)
          {
            objectType[freeId + i] = slicePattern[i];
            objectFrame[freeId + i] = rndFrame + i * RandomUtil.nextJitter(10);
            objectWidth[freeId + i] = Resources.objectSprites[objectType[freeId + i]].getWidth();
            objectHeight[freeId + i] = Resources.objectSprites[objectType[freeId + i]].getHeight();
            objectVisible[freeId + i] = true;

            switch (i)
            {
              case 0:
                // This keeps the leader at least a width from the left edge. Example with iScreenW
                // 240 and width 40: x = 40 (plus 20 outside level type 3) + nextInt(120).
                if (ScreenGame.levelType == 3)
                  objectX[freeId + i] = objectWidth[freeId] + RandomUtil.nextInt(Resources.iScreenW - objectWidth[freeId] * 3);
                else
                  objectX[freeId + i] = objectWidth[freeId] + (objectWidth[freeId] >> 1) + RandomUtil.nextInt(Resources.iScreenW - objectWidth[freeId] * 3);

                if (objectX[freeId + i] > Resources.iScreenW + (objectWidth[freeId + i] << 1))
                  objectX[freeId + i] = Resources.iScreenW - (objectWidth[freeId] << 1);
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
          objectFrame[freeId + i] = rndFrame + i * RandomUtil.nextJitter(10);
          objectWidth[freeId + i] = Resources.objectSprites[objectType[freeId + i]].getWidth();
          objectHeight[freeId + i] = Resources.objectSprites[objectType[freeId + i]].getHeight();
          objectVisible[freeId + i] = true;

          if (rndDirection == 0)
          {
            switch (i)
            {
              case 0:
              case 3:
                objectX[freeId + i] = Resources.iScreenW + objectWidth[freeId + i];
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

  /**
   * Drops one object from just above the top near the horizontal centre, jittered by a quarter of
   * the screen width. A cooldown of 1 spawns on every second update while a slot is free. The bomb
   * chance is 1 in 20 on level type 1, whenever specialNext is set on type 2, and 1 in 5 on type
   * 3.
   */
  private void spawnSingle()
  {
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

        if (ScreenGame.levelType == 1)
        {
          if (RandomUtil.nextInt(20) % 20 == 0)
            objectType[freeId] = 10;
          else
            objectType[freeId] = ScreenGame.normalObjectType;
        }
        else if (ScreenGame.levelType == 2)
        {
          if (specialNext)
            objectType[freeId] = 10;
          else
            objectType[freeId] = ScreenGame.normalObjectType;
        }
        else if (ScreenGame.levelType == 3)
        {
          if (RandomUtil.nextInt(5) % 5 == 0)
            objectType[freeId] = 10;
          else
            objectType[freeId] = ScreenGame.normalObjectType;
        }

        objectFrame[freeId] = 0;
        objectWidth[freeId] = Resources.objectSprites[objectType[freeId]].getWidth();
        objectHeight[freeId] = Resources.objectSprites[objectType[freeId]].getHeight();

        objectX[freeId] = (Resources.iScreenW >> 1) + RandomUtil.nextJitter(Resources.iScreenW >> 2);
        // Keeps the centre from passing the right edge.
        if (objectX[freeId] > Resources.iScreenW)
          objectX[freeId] = Resources.iScreenW - objectWidth[freeId];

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

  /**
   * Each ready update spawns only on a coin flip. The cooldown is random below 20, or fixed at 5
   * on level type 1. x = width + nextInt(iScreenW - 2 * width) keeps the object a width inside
   * both edges.
   */
  private void spawnRandom()
  {
    if (spawnCooldown == 0)
    {
      if (RandomUtil.nextInt(2) == 0)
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
          spawnCooldown = RandomUtil.nextInt(20);

          if (ScreenGame.levelType == 1)
          {
            spawnCooldown = 5;
            if (RandomUtil.nextInt(6) % 6 == 0)
              objectType[freeId] = 10;
            else
              objectType[freeId] = ScreenGame.normalObjectType;
          }
          if (ScreenGame.levelType == 2)
          {
            if (RandomUtil.nextInt(3) % 3 == 0)
              objectType[freeId] = 10;
            else
              objectType[freeId] = ScreenGame.normalObjectType;
          }
          if (ScreenGame.levelType == 3)
          {
            if (RandomUtil.nextInt(2) % 2 == 0)
              objectType[freeId] = 10;
            else
              objectType[freeId] = ScreenGame.normalObjectType;
          }
          objectFrame[freeId] = 0;
          objectWidth[freeId] = Resources.objectSprites[objectType[freeId]].getWidth();
          objectHeight[freeId] = Resources.objectSprites[objectType[freeId]].getHeight();

          objectVisible[freeId] = true;

          objectX[freeId] = objectWidth[freeId] + RandomUtil.nextInt(Resources.iScreenW - (objectWidth[freeId] << 1));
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

  /**
   * Window cycle for challenge type 6, driven by wall-clock time in windowsTimeMillis. After
   * windowOpenDelay the windows open one step every 300 ms up to windowsRun 2, then stay open for
   * windowCloseDelay. They close one step every 100 ms, and at 0 the grid is refilled with new
   * bomb positions. checkObjectHits refuses hits while windowsRun is 0.
   */
  private void updateWindows()
  {
    long currTimeMillis = System.currentTimeMillis();

    if (currTimeMillis - ScreenGame.windowsTimeMillis > ScreenGame.windowOpenDelay && !windowClosing)
    {
      windowOpening = true;
    }

    // open the window step by step
    if (currTimeMillis - ScreenGame.windowsTimeMillis > 300L && windowOpening)
    {
      ScreenGame.windowsTimeMillis = currTimeMillis;
      if (ScreenGame.windowsRun < 2)
        ScreenGame.windowsRun++;
      else
        windowOpening = false;
      Logger.log(100, "Game", "ScreenGame.iWindowsRun:" + ScreenGame.windowsRun);
    }

    if (ScreenGame.windowsRun == 2 && currTimeMillis - ScreenGame.windowsTimeMillis > ScreenGame.windowCloseDelay)
    {
      Logger.log(100, "Game", "bCloseWindow true");
      windowClosing = true;
    }

    // close and reset.
    if (windowClosing && currTimeMillis - ScreenGame.windowsTimeMillis > 100L)
    {
      ScreenGame.windowsTimeMillis = currTimeMillis;

      if (ScreenGame.windowsRun > 0)
        ScreenGame.windowsRun--;
      else
      {
        windowClosing = false;
        clearWindows();
        generateChallenge();
      }
    }

    for (int i = 0; i < objectCount; i++)
    {
      // Splashes are hidden while the windows are closed.
      if (ScreenGame.windowsRun == 0)
        splashX[i] = -9999;

      if (splashTimer[i] > 0)
        splashTimer[i]--;
      else
        splashX[i] = -9999;

      // Portrait animation counts frames down and wraps to animFrameCount, giving frames 1..7.
      // Arcade counts up through 0..6.
      if (objectX[i] != -9999 && frameCounter % 4 == 0)
      {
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

        // Parts use bufferRatio - 1 as the divisor, so bufferRatio has to be at least 2; every
        // SetPort branch that sets it uses 2 or more. Example with bufferRatio 4 and speed 8: the
        // part moves 2 pixels and keeps 2.
        particleSubY[j] += particleSpeed[j];
        particleY[j] += particleSubY[j] / (bufferRatio - 1);
        particleSubY[j] = particleSubY[j] % (bufferRatio - 1);
        particleSpeed[j]++;
        particleX[j] += particleDirection[j];

        if (particleY[j] - particleHeight[j] > Resources.iScreenH && particleSpeed[j] > 0)
          removeParticle(j);
      }
    }
  }

  /**
   * Balloon pairs for challenge type 5: slot i is a balloon while objectBursting is set, and slot
   * i + balloonCount is its load. Until the pop, both move by the balloon's sub-pixel quotient so
   * they stay together. After it, the load falls under gravity, and when the burst animation ends
   * both slots are freed.
   */
  private void updateBalloons()
  {
    bounceTick++;
    for (int i = 0; i < objectCount; i++)
    {
      // Limits i so that the paired index i + balloonCount stays in range.
      if (i + ScreenGame.balloonCount <= objectCount)
      {
        if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < Resources.iScreenW)
          objectVisible[i] = true;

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

          objectSubpixelY[i + ScreenGame.balloonCount] += objectSpeedY[i + ScreenGame.balloonCount];
          // Balloons divide by bufferRatio + 1, so they move more slowly than thrown objects.
          // Example: bufferRatio 4 and speed 58 move 11 pixels and keep 3.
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

            objectSubpixelY[i] += objectSpeedY[i];
            objectY[i] += objectSubpixelY[i] / (bufferRatio + 1);

            objectSubpixelY[i + ScreenGame.balloonCount] += objectSpeedY[i];
            objectY[i + ScreenGame.balloonCount] += objectSubpixelY[i] / (bufferRatio + 1);

            objectSubpixelY[i] = objectSubpixelY[i] % (bufferRatio + 1);

            // Balloons lose speed by gravity every update on difficulty 0 and 1, and every second
            // update on difficulty 2. On difficulty 1 bounceTick is reset at 1, so it always
            // equals 1 here.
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
        if (particleY[j] - particleHeight[j] > Resources.iScreenH && particleSpeed[j] > 0)
          removeParticle(j);
      }
    }

    // Difficulty 2 resets bounceTick every second update and difficulty 1 every update. Difficulty
    // 0 never resets it and does not need to.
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

  /**
   * Costs a life and shakes for 10 updates. Reaching 0 lives starts the ring effect from the
   * screen centre and stops the shake.
   */
  private void decreaseLives()
  {
    Resources.livesLeft--;
    shakeY = 10;

    if (Resources.livesLeft == 0)
    {
      startEffect(Resources.iScreenW >> 1, Resources.iScreenH >> 1);
      resetCombo();
    }
  }

  private void resetCombo()
  {
    shakeY = 0;
    shakeX = 0;
  }

  /**
   * Frees a slot by setting position, speeds and size to -9999. Type, frame and the sub-pixel
   * accumulator keep their old values, so every spawner sets them again before reuse.
   */
  private void removeObject2(int index)
  {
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

  /**
   * Drawing order: background, windows, splashes, objects, particles, slice trail, then the combo,
   * extra-life and bonus labels on top.
   */
  public final void paint(Canvas g)
  {
    if (effectRunning)
    {
      Resources.background.paint(g, effectDelta, effectDelta);
      if (effectObjectIndex >= 0)
        Resources.drawFrame(g, Resources.objectSprites[objectType[effectObjectIndex]], 0, objectX[effectObjectIndex] - (objectWidth[effectObjectIndex] >> 1),
            objectY[effectObjectIndex] - (objectHeight[effectObjectIndex] >> 1));
    }

    ScreenGame.paintBackground(g);

    if (ScreenGame.challengeType == 6 && Resources.layoutMode == 1)
    {
      for (int c = 0; c < ScreenGame.gridColumns; c++)
      {
        for (int c2 = 0; c2 < ScreenGame.gridRows; c2++)
        {
          int xPos;
          int yPos;
          int fillPos;

          // With windowsRun 0 the two panes touch. Step 1 moves the top pane up and the bottom
          // pane down one pane height each and fills the gap of 2 panes. Step 2 widens the gap to
          // 4 panes.
          switch (ScreenGame.windowsRun)
          {
            case 0:
              xPos = ScreenGame.originX + c * ScreenGame.columnSpacing;
              yPos = ScreenGame.originY + c2 * Resources.rowHeight;
              Resources.drawFrame(g, Resources.windowSprite, 0, xPos, yPos);

              yPos = ScreenGame.originY + Resources.windowPaneHeight + c2 * Resources.rowHeight;
              Resources.drawFrame(g, Resources.windowSprite, 3, xPos, yPos);
              break;
            case 1:
              xPos = ScreenGame.originX + c * ScreenGame.columnSpacing;
              yPos = ScreenGame.originY - Resources.windowPaneHeight + c2 * Resources.rowHeight;
              Resources.drawFrame(g, Resources.windowSprite, 0, xPos, yPos);

              fillPos = yPos + Resources.windowPaneHeight;

              g.setColor(0xFFF1CF);
              g.fillRect(xPos, fillPos, Resources.windowWidth, Resources.windowPaneHeight << 1);
              g.drawRect(xPos, fillPos, Resources.windowWidth, Resources.windowPaneHeight << 1);

              yPos = ScreenGame.originY + (Resources.windowPaneHeight << 1) + c2 * Resources.rowHeight;
              Resources.drawFrame(g, Resources.windowSprite, 3, xPos, yPos);
              break;
            case 2:
              xPos = ScreenGame.originX + c * ScreenGame.columnSpacing;
              yPos = ScreenGame.originY - (Resources.windowPaneHeight << 1) + c2 * Resources.rowHeight;
              Resources.drawFrame(g, Resources.windowSprite, 0, xPos, yPos);

              fillPos = yPos + Resources.windowPaneHeight;

              g.setColor(0xFFF1CF);
              g.fillRect(xPos, fillPos, Resources.windowWidth, Resources.windowPaneHeight << 2);
              g.drawRect(xPos, fillPos, Resources.windowWidth, Resources.windowPaneHeight << 2);

              yPos = ScreenGame.originY + Resources.windowPaneHeight * 3 + c2 * Resources.rowHeight;
              Resources.drawFrame(g, Resources.windowSprite, 3, xPos, yPos);
              break;
            default:
              break;
          }
        }
      }
    }

    for (int i = 0; i < objectCount; i++)
    {
      if (splashX[i] != -9999)
        Resources.drawFrame(g, Resources.splashSprite, splashType[i], splashX[i] - (Resources.splashSize >> 1), splashY[i] - (Resources.splashSize >> 1));
    }

    renderObjects(g);

    ParticleSystem.paint(g);
    if (Resources.touchEnabledTime > 0L || Resources.layoutMode == 0)
      paintSlice(g);

    if (comboTimer > 0)
    {
      int y = (Resources.iScreenH >> 1) - Resources.comboLabel.getHeight();
      Resources.comboLabel.paint(g, Resources.iScreenW - Resources.comboLabel.getWidth() >> 1, y);

      Resources.drawFrame(g, Resources.digitSprite, comboDisplayIndex, (Resources.iScreenW >> 1) - Resources.digitSprite.getWidth(), Resources.iScreenH >> 1);
      Resources.drawFrame(g, Resources.digitSprite, 10, Resources.iScreenW >> 1, Resources.iScreenH >> 1);
    }

    if (messageTimer > 0)
    {
      int y = (Resources.iScreenH >> 1) - Resources.extraLifeLabel.getHeight();
      Resources.extraLifeLabel.paint(g, Resources.iScreenW - Resources.extraLifeLabel.getWidth() >> 1, y);
    }

    if (bonusTimer > 0)
    {
      int y = (Resources.iScreenH >> 1) - Resources.bonusLabel.getHeight();
      Resources.bonusLabel.paint(g, Resources.iScreenW - Resources.bonusLabel.getWidth() >> 1, y);

      if (Resources.layoutMode == 1)
      {
        if (ScreenGame.bonusScore < 10)
        {
          Resources.drawFrame(g, Resources.digitSprite, ScreenGame.bonusScore, (Resources.iScreenW >> 1) - Resources.digitSprite.getWidth(), Resources.iScreenH >> 1);
          Resources.drawFrame(g, Resources.digitSprite, 10, Resources.iScreenW >> 1, Resources.iScreenH >> 1);
        }
        else
        {
          // Two-digit layout. Example with bonusScore 23: frame 2 at centre minus width minus
          // half, frame 3 at centre minus half, and frame 10 at centre plus half.
          int aux = Resources.digitSprite.getWidth() >> 1;
          int tens = ScreenGame.bonusScore / 10;
          Resources.drawFrame(g, Resources.digitSprite, tens, (Resources.iScreenW >> 1) - Resources.digitSprite.getWidth() - aux, Resources.iScreenH >> 1);
          int ones = ScreenGame.bonusScore % 10;
          Resources.drawFrame(g, Resources.digitSprite, ones, (Resources.iScreenW >> 1) - aux, Resources.iScreenH >> 1);
          Resources.drawFrame(g, Resources.digitSprite, 10, (Resources.iScreenW >> 1) + aux, Resources.iScreenH >> 1);
        }
      }
      else if (bonusCount > 1)
      {
        if (bonusCount < 10)
        {
          Resources.drawFrame(g, Resources.digitSprite, bonusCount, (Resources.iScreenW >> 1) - Resources.digitSprite.getWidth(), Resources.iScreenH >> 1);
          Resources.drawFrame(g, Resources.digitSprite, 10, Resources.iScreenW >> 1, Resources.iScreenH >> 1);
        }
        else
        {
          int aux = Resources.digitSprite.getWidth() >> 1;
          int tens = bonusCount / 10;
          Resources.drawFrame(g, Resources.digitSprite, tens, (Resources.iScreenW >> 1) - Resources.digitSprite.getWidth() - aux, Resources.iScreenH >> 1);
          int ones = bonusCount % 10;
          Resources.drawFrame(g, Resources.digitSprite, ones, (Resources.iScreenW >> 1) - aux, Resources.iScreenH >> 1);
          Resources.drawFrame(g, Resources.digitSprite, 10, (Resources.iScreenW >> 1) + aux, Resources.iScreenH >> 1);
        }
      }
    }
    renderPauseMessage(g);
  }

  public final void paintOverlay(Canvas g)
  {
    paintSlice(g);
    renderPauseMessage(g);
    ParticleSystem.paint(g);
  }

  private void renderPauseMessage(Canvas g)
  {
    if (delayTimer > 0)
    {
      int y = (Resources.iScreenH >> 1) - Resources.waitLabel.getHeight();
      Resources.waitLabel.paint(g, Resources.iScreenW - Resources.waitLabel.getWidth() >> 1, y);
    }
  }

  public final void paintEffect(Canvas g)
  {
    if (effectCounter > 0 && !Resources.transitionActive)
    {
      Resources.background.paint(g, effectDelta, effectDelta);

      // The ring is drawn over the bomb named by effectObjectIndex. With -1 (the shake after a
      // miss), all objects are drawn instead.
      if (effectObjectIndex != -1)
      {
        paintSlice(g);

        // growing black ring around the sliced bomb
        g.setColor(0);
        g.fillArc(objectX[effectObjectIndex] - (objectWidth[effectObjectIndex] >> 1) - (effectRadius >> 1), objectY[effectObjectIndex]
            - (objectHeight[effectObjectIndex] >> 1) - (effectRadius >> 1), effectRadius, effectRadius, 0, 360);
        g.drawArc(objectX[effectObjectIndex] - (objectWidth[effectObjectIndex] >> 1) - (effectRadius >> 1), objectY[effectObjectIndex]
            - (objectHeight[effectObjectIndex] >> 1) - (effectRadius >> 1), effectRadius, effectRadius, 0, 360);

        Resources.drawFrame(g, Resources.objectSprites[objectType[effectObjectIndex]], RandomUtil.nextInt(1), objectX[effectObjectIndex] - (objectWidth[effectObjectIndex] >> 1),
            objectY[effectObjectIndex] - (objectHeight[effectObjectIndex] >> 1));
        return;
      }
      renderObjects(g);
    }
  }

  private void renderObjects(Canvas g)
  {
    for (int i = 0; i < objectCount; i++)
    {
      if (objectX[i] != -9999)
      {
        if (objectBursting[i])
        {
          if (!balloons[i].isRunning())
          {
            Resources.drawFrame(g, Resources.balloonSprite, ScreenGame.balloonFrame, objectX[i] - (objectWidth[i] >> 1), objectY[i] - (objectHeight[i] >> 1));

            // balloon string
            g.setColor(0xFFFFFF);
            g.drawLine(objectX[i], objectY[i] + (objectHeight[i] >> 1), objectX[i], objectY[i] + (objectHeight[i] >> 1) + 25);
            g.drawLine(objectX[i] + 1, objectY[i] + (objectHeight[i] >> 1), objectX[i] + 1, objectY[i] + (objectHeight[i] >> 1) + 25);
          }
        }
        else if (ScreenGame.challengeType == 6 && Resources.layoutMode == 1 ? ScreenGame.windowsRun >= 1 : !effectRunning || effectObjectIndex == -1)
        {
          Resources.drawFrame(g, Resources.objectSprites[objectType[i]], objectFrame[i], objectX[i] - (objectWidth[i] >> 1), objectY[i] - (objectHeight[i] >> 1));
        }
      }

      if (balloons[i].isRunning())
      {
        Logger.log(100, "Game", "animBaloonOff[" + i + "].getFrame:" + balloons[i].getFrame());
        Resources.drawFrame(g, Resources.burstSprite, balloons[i].getFrame(), objectX[i] - (Resources.burstWidth >> 1), objectY[i] - (Resources.burstHeight >> 1));
      }
    }

    for (int i = 0; i < maxParticles; i++)
    {
      if (particleX[i] != -9999)
      {
        Resources.drawFrame(g, Resources.partSprites[particleType[i]], particleFrame[i], particleX[i] - (particleWidth[i] >> 1), particleY[i]
            - (particleHeight[i] >> 1));
      }
    }
  }

  /**
   * One game tick: spawn, move, advance particles, count down the label timers and shake, then the
   * trail reset and the pause.
   */
  public final void update(long elapsedTime)
  {
    frameCounter++;
    // frameCounter wraps so the % 3, % 4 and % 5 animation checks keep working.
    if (frameCounter > 9999)
      frameCounter = 0;

    if (Resources.layoutMode == 0)
    {
      if (spawnCooldown == 0)
      {
        // Randomize spawn rate by game time
        int rand;
        // Spawn chance per ready update rises with gameTime: 1 in 20 under 20 s, 1 in 15 under 45
        // s, then 1 in 10.
        if (gameTime < 20000L)
          rand = RandomUtil.nextInt(20);
        else if (gameTime < 45000L)
          rand = RandomUtil.nextInt(15);
        else
          rand = RandomUtil.nextInt(10);

        // arcadeLevel advances, at most to 3, only on an update where gameTime is an exact
        // multiple of 90000 ms. gameTime then restarts at 1, so the time bands start over.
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
            if (gameTime < 30000L)
            {
              spawnCooldown = 20;
              objectType[freeId] = RandomUtil.nextInt(Resources.objectTypeCount);
            }
            else if (gameTime < 45000L)
            {
              spawnCooldown = 15;
              if (RandomUtil.nextInt(5) % 5 == 0)
                objectType[freeId] = 10;
              else
                objectType[freeId] = RandomUtil.nextInt(Resources.objectTypeCount);
            }
            else if (gameTime < 60000L)
            {
              spawnCooldown = 15;
              if (RandomUtil.nextInt(5) % 5 == 0)
                objectType[freeId] = 10;
              else
                objectType[freeId] = RandomUtil.nextInt(Resources.objectTypeCount);
            }
            else
            {
              spawnCooldown = 10;
              if (RandomUtil.nextInt(10) % 10 == 0)
                objectType[freeId] = 10;
              else
                objectType[freeId] = RandomUtil.nextInt(Resources.objectTypeCount);
            }
            objectVisible[freeId] = false;

            // type 9 is not spawned in arcade
            if (objectType[freeId] == 9)
              objectType[freeId] = RandomUtil.nextInt(Resources.objectTypeCount - 2);

            objectFrame[freeId] = 0;
            objectWidth[freeId] = Resources.objectSprites[objectType[freeId]].getWidth();
            objectHeight[freeId] = Resources.objectSprites[objectType[freeId]].getHeight();

            if (RandomUtil.nextInt(2) == 0)
            {
              // The object enters from a side up to 50 pixels inside the edge and is thrown up at
              // -startSpeed + nextInt(10).
              objectX[freeId] = Resources.iScreenW + objectWidth[freeId] - RandomUtil.nextInt(50);
              objectSpeedX[freeId] = -(minObjectSpeed + RandomUtil.nextInt(objectXVel));
            }
            else
            {
              objectX[freeId] = -objectWidth[freeId] + RandomUtil.nextInt(50);
              objectSpeedX[freeId] = minObjectSpeed + RandomUtil.nextInt(objectXVel);
            }

            objectSpeedY[freeId] = -startSpeed + RandomUtil.nextInt(10);
            objectSubpixelY[freeId] = 0;

            objectY[freeId] = generatingHeight + objectHeight[freeId];

            Logger.log(100, "Game", "iLevelArcade:" + arcadeLevel);
            // Higher arcade levels throw harder: an extra 20 upward on level 1 and 35 on levels 2
            // and 3. Horizontal speed gains 3 to the right or 1 to the left.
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
          // Respawns the balloon row once slots 0..3 are all more than a screen height above the
          // top.
          if (objectY[0] < -Resources.iScreenH && objectY[1] < -Resources.iScreenH && objectY[2] < -Resources.iScreenH && objectY[3] < -Resources.iScreenH)
          {
            resetGame();
            spawnWindows(0);
          }
          break;
        default:
          break;
      }
    }

    ScreenGame.updateTimers();

    if (Resources.layoutMode == 0)
    {
      gameTime += elapsedTime;

      // The arcade shake lasts while effectTimer counts down from 10, and nothing moves during it.
      // The bomb, if any, pulses by 3 pixels and is freed when the timer runs out.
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
          if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < Resources.iScreenW)
          {
            objectVisible[i] = true;

            // Help is requested once slot 0 is fully on screen and Dialog.helpEnabled is set.
            if (objectVisible[0] && Dialog.helpEnabled)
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

            // Each arcade level adds 1 or 2 to gravity on top of the usual pull.
            if (arcadeLevel != 0)
            {
              if (arcadeLevel == 1)
                objectSpeedY[i]++;
              else
                objectSpeedY[i] += 2;
            }

            // Thrown objects start below the bottom edge and rise first, so only objects that are
            // falling (speedY > 0) count as leaving the screen. Leaving costs a life for anything
            // except the bomb (type 10).
            if (objectY[i] - objectHeight[i] > Resources.iScreenH && objectSpeedY[i] > 0)
            {
              // a missed fruit costs a life
              if (objectType[i] != 10)
              {
                decreaseLives();
                effectTimer = shakeDuration >> 1;
                effectRunning = true;
                effectObjectIndex = -1;
                ScreenGame.startFallAnimation();
              }

              Logger.log(100, "Game", "removeObject()");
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

            if (particleY[j] - particleHeight[j] > Resources.iScreenH && particleSpeed[j] > 0)
              removeParticle(j);
          }
        }
      }
    }
    else
    { // portrait
      switch (ScreenGame.challengeType)
      {
        case 0:
          for (int i = 0; i < objectCount; i++)
          {
            if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < Resources.iScreenW)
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

              if (objectY[i] - objectHeight[i] > Resources.iScreenH && objectSpeedY[i] > 0)
              {
                Logger.log(100, "Game", "removeObject()");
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
              // particleSpeed is not increased in challenge types 0 and 1, so parts fall at a
              // constant speed there.
              particleX[j] += particleDirection[j];

              if (particleY[j] - particleHeight[j] > Resources.iScreenH && particleSpeed[j] > 0)
                removeParticle(j);
            }
          }
          break;
        case 1:
          for (int i = 0; i < objectCount; i++)
          {
            if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < Resources.iScreenW)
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

              // Challenge type 1 adds no gravity, so objects fall at their spawn speed.
              objectSubpixelY[i] += objectSpeedY[i];
              objectY[i] += objectSubpixelY[i] / bufferRatio;
              objectSubpixelY[i] = objectSubpixelY[i] % bufferRatio;
              objectX[i] += objectSpeedX[i];

              if (objectY[i] - objectHeight[i] > Resources.iScreenH && objectSpeedY[i] > 0)
              {
                Logger.log(100, "Game", "removeObject()");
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

              if (particleY[j] - particleHeight[j] > Resources.iScreenH && particleSpeed[j] > 0)
                removeParticle(j);
            }
          }
          break;
        case 2:
        case 3:
          for (int i = 0; i < objectCount; i++)
          {
            if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < Resources.iScreenW)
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

              // Only challenge type 2 moves objects sideways.
              if (ScreenGame.challengeType == 2)
                objectX[i] += objectSpeedX[i];

              // There is no direction check here. Objects are freed once 1.5 screen heights below
              // the top.
              if (objectY[i] - objectHeight[i] > Resources.iScreenH + (Resources.iScreenH >> 1))
              {
                Logger.log(100, "Game", "removeObject()");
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

              if (particleY[j] - particleHeight[j] > Resources.iScreenH && particleSpeed[j] > 0)
                removeParticle(j);
            }
          }
          break;
        case 4:
          for (int i = 0; i < maxImages; i++)
          {
            if (objectX[i] - (objectWidth[i] >> 1) > 0 && objectX[i] + (objectWidth[i] >> 1) < Resources.iScreenW)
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
                objectSpeedY[i] = -objectSpeedY[i];

                if (objectSpeedY[i] <= 1)
                  objectSpeedY[i] = gravity + RandomUtil.nextInt(startSpeed >> 2);
                Logger.log(100, "Game", "objectY[" + i + "]:" + objectY[i]);
                Logger.log(100, "Game", "objectSpeedY[" + i + "]:" + objectSpeedY[i]);
              }

              if (objectX[i] > 0 && objectX[i] < Resources.iScreenW)
                objectVisible[i] = true;

              // bounce off the side edges
              if ((objectX[i] < 0 || objectX[i] > Resources.iScreenW) && objectVisible[i])
              {
                Logger.log(100, "Game", "objectX[" + i + "]:" + objectX[i]);
                Logger.log(100, "Game", "objectSpeed[" + i + "]:" + objectSpeedX[i]);
                Logger.log(100, "Game", "xSpeedBase:" + minObjectSpeed);
                Logger.log(100, "Game", "objectXVel:" + objectXVel);

                boolean speedChange = false;
                // objectXVel is raised to 2 only for this bounce, so that objectXVel >> 1 gives a
                // nextInt bound of 1 rather than 0. It is put back to 1 below.
                if (objectXVel == 1)
                {
                  objectXVel = 2;
                  speedChange = true;
                }

                // Each side bounce reverses and speeds up the object. Example: speed -3 with
                // minObjectSpeed 2 becomes 3 + 2 + nextInt(1) = 5.
                objectSpeedX[i] = -objectSpeedX[i];
                if (objectSpeedX[i] > 0)
                  objectSpeedX[i] += minObjectSpeed + RandomUtil.nextInt(objectXVel >> 1);
                else
                  objectSpeedX[i] -= minObjectSpeed + RandomUtil.nextInt(objectXVel >> 1);

                if (speedChange)
                  objectXVel = 1;

                Logger.log(100, "Game", "objectX[" + i + "]:" + objectX[i]);
                Logger.log(100, "Game", "objectSpeed[" + i + "]:" + objectSpeedX[i]);
              }

              if (objectY[i] - objectHeight[i] > Resources.iScreenH && objectSpeedY[i] > 0)
              {
                Logger.log(100, "Game", "removeObject()");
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

              if (particleY[j] - particleHeight[j] > Resources.iScreenH && particleSpeed[j] > 0)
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

    ParticleSystem.update();

    // Update messages/popups
    if (comboTimer > 0)
      comboTimer--;
    if (messageTimer > 0)
      messageTimer--;
    if (bonusTimer > 0)
      bonusTimer--;

    // Check shake counter
    if (shakeX > 0 || shakeY > 0 || Resources.hideArrows)
    {
      RandomUtil.nextJitter(shakeOffset);
      RandomUtil.nextJitter(shakeOffset);

      if (shakeX > 0)
        shakeX--;
      else
        shakeY--;
    }

    tickReset();
    decrementPause();
  }

  /**
   * The ring grows by effectStep per call, so it takes shakeDuration >> 1 = 10 calls to reach the
   * size set by startEffect.
   */
  public final void updateEffect()
  {
    effectRadius += effectStep;
    updateShake();
  }

  /**
   * Moves only the flying pizza slice in slot slicePosition, using the same fixed-point fall as
   * thrown objects.
   */
  public final void updateSlicedPizza()
  {
    objectSubpixelY[slicePosition] += objectSpeedY[slicePosition];
    objectY[slicePosition] += objectSubpixelY[slicePosition] / bufferRatio;
    objectSubpixelY[slicePosition] = objectSubpixelY[slicePosition] % bufferRatio;
    objectSpeedY[slicePosition] += gravity;
    objectX[slicePosition] += objectSpeedX[slicePosition];
    ParticleSystem.update();
    decrementPause();
    tickReset();
  }

  /**
   * While effectCounter >= 0, the bomb pulses by 3 pixels, or with no bomb every object and part
   * moves down shakeDuration pixels per call. After that the counter drops 11 per call and the
   * curtains reopen by 10.
   */
  public final void updateShake()
  {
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
    else if (!Resources.transitionActive)
    {
      effectCounter -= 10;
    }

    if (Resources.transitionActive)
    {
      // During a transition the curtains close by 10 per call, and effectCounter rises by 10 so
      // the effect does not end.
      Resources.curtainTop += 10;
      Resources.curtainBottom -= 10;
      effectCounter += 10;
      return;
    }

    if (--effectCounter < 0)
    {
      if (Resources.curtainTop > 0)
        Resources.curtainTop -= 10;
      if (Resources.curtainBottom < 0)
        Resources.curtainBottom += 10;
    }
  }

  private void decrementPause()
  {
    if (delayTimer > 0)
      delayTimer--;
  }

  /**
   * Draws the trail up to the first empty slot. In hideArrows mode it draws triangles from
   * consecutive points. On screens narrower than 240 it draws a doubled line. Otherwise it draws a
   * moving strip of columnCount sprites.
   */
  public final void paintSlice(Canvas g)
  {
    // After release in hideArrows mode, no trail is drawn.
    if (!flagSlice1 && Resources.hideArrows)
      return;

    g.setColor(0xFFFFFF);
    for (int i = 0; i < sliceBufferSize; i++)
    {
      if (sliceStartXs[i] != -9999)
      {
        if (Resources.hideArrows)
        {
          // A triangle needs points i to i + 2 and requires point i + 3 to be filled as well;
          // otherwise the previous triangle is drawn again.
          if (i + 3 < sliceStartXs.length && sliceStartXs[i + 3] != -9999)
          {
            int index = i;
            for (int j = 0; j < drawPolyY.length; j++)
            {
              drawPolyX[j] = sliceStartXs[index];
              drawPolyY[j] = sliceStartYs[index];
              index++;
              Logger.log(100, "Game", "iDrawPolyX[" + j + "]:" + drawPolyX[j] + " iDrawPolyY[" + j + "]:" + drawPolyY[j]);
            }
          }

          g.fillPolygon(drawPolyX, drawPolyY);
          g.drawPolygon(drawPolyX, drawPolyY);
        }
        else if (Resources.iScreenW < 240)
        {
          g.drawLine(sliceStartXs[i], sliceStartYs[i], sliceStartXs[i + 1], sliceStartYs[i + 1]);
          g.drawLine(sliceStartXs[i] + 2, sliceStartYs[i] + 1, sliceStartXs[i + 1] + 1, sliceStartYs[i + 1] + 2);
        }
        else
        {
          int k = sliceStartYs[i] - (Resources.sliceSprite.getHeight() >> 1);
          // The strip moves right four sprite widths every two calls and is drawn only while it
          // fits. Example with width 360 and a 20-pixel sprite: columnCount is 12 (240 pixels).
          // Calls 0-1 draw it at 10 and calls 2-3 at 90, but at 170 it would end at 410, so it is
          // skipped.
          int l = 10 + particleTick / 2 * (Resources.sliceSprite.getWidth() << 2);

          if (l + columnCount * Resources.sliceSprite.getWidth() < Resources.iScreenW)
            Resources.drawRow(g, Resources.sliceSprite, l, k, columnCount, 1);
        }
      }
      else
      {
        i = sliceBufferSize;
      }
    }

    particleTick++;
  }

  /**
   * processSlice sets the countdown to 4, so the trail clears 4 updates after the last drag
   * segment.
   */
  private void tickReset()
  {
    if (resetCountdown > 0)
    {
      resetCountdown--;
      if (resetCountdown == 0)
        resetSlice2();
    }
  }

  public static void handleInput(InputEvent ev)
  {
    KeyDispatcher.dispatch(ev);
  }

  /**
   * Start and target are equal, so a press alone walks nothing; the first drag walks from this
   * point.
   */
  public final void pointerPressed(int x, int y)
  {
    resetSlice2();
    targetX = x;
    targetY = y;
    sliceStartX = targetX;
    sliceStartY = targetY;
    flagSlice1 = true;
  }

  /**
   * Each drag event walks from the previous point to the new one. Arcade needs startCountdown
   * below 0; portrait also needs a nonzero touchEnabledTime.
   */
  public final void pointerDragged(int x, int y)
  {
    Logger.log(100, "Game", "pointerDragged");
    prevTargetX = targetX;
    prevTargetY = targetY;
    targetX = x;
    targetY = y;
    sliceStartX = prevTargetX;
    sliceStartY = prevTargetY;
    if (Resources.layoutMode == 0)
    {
      if (ScreenGame.startCountdown < 0L)
      {
        Logger.log(100, "Game", "slice()");
        processSlice();
        return;
      }
    }
    else if (ScreenGame.startCountdown < 0L && Resources.touchEnabledTime != 0L)
    {
      processSlice();
    }
  }

  public final void pointerReleased()
  {
    flagSlice1 = false;
    resetSlice2();
  }
}
