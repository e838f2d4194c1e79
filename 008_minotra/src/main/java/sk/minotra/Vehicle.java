package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;
import sk.minotra.game.GameScreen;

/**
 * One oncoming vehicle. It picks one of two slots on its side of the road, slides between those
 * slots now and then, and scrolls with the road. Once it leaves the screen it releases its shared
 * counters in GameScreen and respawns.
 */
public final class Vehicle {
  private Sprite[] sprites;
  private int[] yLevels;
  private int level;
  public Rect bounds;
  public int spriteIndex = 0;
  public int targetY = 0;
  public int side = 0;
  public int phase = 0;
  public int lateralOffset = 0;
  private int driftDir = 0;
  public boolean isMoving = false;
  public boolean isDrifting = false;
  public boolean stopped = false;

  /**
   * The yLevels array is indexed by side * 2 + phase, so it needs at least four entries.
   */
  public final void setup(Sprite[] sprites, int[] yLevels, int score, int level) {
    this.sprites = sprites;
    this.yLevels = yLevels;
    this.level = level;

    // Setting -1 first means respawn() excludes no earlier sprite of this vehicle, only
    // GameScreen.lastSpriteIndex.
    this.spriteIndex = -1;
    this.respawn(score);
  }

  public final void update(int score) {
    if (this.spriteIndex != -1 && this.bounds != null) {
      // While frozen, the vehicle only scrolls and takes no lane change, drift or exit check.
      if (GameScreen.frozen) {
        this.applyScroll(score);
      } else {
      // targetY holds a horizontal centre and is compared with bounds.centerX(). A lane change
      // starts at random, about once every 200 frames, and only when the vehicle is neither moving
      // nor drifting. It flips phase to the other slot on the same side.
      if (!this.isMoving && !this.isDrifting && RandomUtil.nextInt(200) == 0) {
        this.isMoving = true;
        if (this.side == 0) {
          if (this.phase == 0) {
            this.phase = 1;
            this.targetY = this.yLevels[1];
          } else {
            this.phase = 0;
            this.targetY = this.yLevels[0];
          }
        } else if (this.phase == 0) {
          this.phase = 1;
          this.targetY = this.yLevels[3];
        } else {
          this.phase = 0;
          this.targetY = this.yLevels[2];
        }
      } else if (this.isMoving) {
        if (this.bounds.centerX() != this.targetY) {
          if (this.bounds.centerX() < this.targetY) {
            // The step grows with lateralOffset, for example an offset of 40 moves 2 pixels per
            // frame.
            this.bounds.x += getStep(this.lateralOffset);
            if (this.bounds.centerX() >= this.targetY) {
              // Snap so the centre lands exactly on the target. The one-pixel nudge covers
              // centerX() rounding, for example with an odd width.
              this.bounds.x = this.targetY - (this.bounds.width >> 1);
              if (this.bounds.centerX() < this.targetY) {
                ++this.bounds.x;
              } else if (this.bounds.centerX() > this.targetY) {
                --this.bounds.x;
              }

              if (this.side == 0) {
                if (this.targetY == this.yLevels[0]) {
                  this.phase = 0;
                } else if (this.targetY == this.yLevels[1]) {
                  this.phase = 1;
                }
              } else if (this.targetY == this.yLevels[2]) {
                this.phase = 0;
              } else if (this.targetY == this.yLevels[3]) {
                this.phase = 1;
              }

              this.isMoving = false;
            }
          } else if (this.bounds.centerX() > this.targetY) {
            this.bounds.x -= getStep(this.lateralOffset);
            if (this.bounds.centerX() <= this.targetY) {
              this.bounds.x = this.targetY - (this.bounds.width >> 1);
              if (this.bounds.centerX() < this.targetY) {
                ++this.bounds.x;
              } else if (this.bounds.centerX() > this.targetY) {
                --this.bounds.x;
              }

              if (this.side == 0) {
                if (this.targetY == this.yLevels[0]) {
                  this.phase = 0;
                } else if (this.targetY == this.yLevels[1]) {
                  this.phase = 1;
                }
              } else if (this.targetY == this.yLevels[2]) {
                this.phase = 0;
              } else if (this.targetY == this.yLevels[3]) {
                this.phase = 1;
              }

              this.isMoving = false;
            }
          }
        }
      }

      if (!this.isMoving && !this.isDrifting && RandomUtil.nextInt(50) == 0) {
        this.isDrifting = true;
        this.driftDir = RandomUtil.nextInt(2) == 0 ? 1 : -1;
      } else if (this.isDrifting) {
        this.lateralOffset += this.driftDir;
        // Side 0 keeps lateralOffset within [maxLeft, trackWidth - 3] and side 1 within [maxRight,
        // trackWidth]. Reaching either end stops the drift.
        int trackWidth = getLaneY(this.spriteIndex);
        int maxLeft = getTopMargin();
        int maxRight = getBottomMargin();
        // smaller screens get slightly larger limits
        if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 300) {
          if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 200) {
            ++trackWidth;
            ++maxRight;
          } else {
            trackWidth += 2;
            ++maxLeft;
            maxRight += 2;
          }
        }

        if (this.side == 0) {
          if (this.lateralOffset <= maxLeft) {
            this.lateralOffset = maxLeft;
            this.isDrifting = false;
          } else if (this.lateralOffset >= trackWidth - 3) {
            this.lateralOffset = trackWidth - 3;
            this.isDrifting = false;
          }
        } else if (this.lateralOffset <= maxRight) {
          this.lateralOffset = maxRight;
          this.isDrifting = false;
        } else if (this.lateralOffset >= trackWidth) {
          this.lateralOffset = trackWidth;
          this.isDrifting = false;
        }

        if (this.isDrifting && RandomUtil.nextInt(100) == 0) {
          this.isDrifting = false;
        }
      }

      // When not reversed, the side-0 speed is capped by score. At 200 or more it is pinned to
      // leftMax, at 100 or more to half the span above it, otherwise to the full span. For
      // example, with leftMax 2 and trackW 20 the span is 15, so the middle tier caps at 2 + 7 =
      // 9.
      if (!GameScreen.reversed && this.side == 0) {
        int trackW = getLaneY(this.spriteIndex);
        int leftMax = getTopMargin();
        if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 300) {
          if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 200) {
            ++trackW;
          } else {
            trackW += 2;
            ++leftMax;
          }
        }

        int span = trackW - 3 - leftMax;
        if (score >= 200) {
          if (this.lateralOffset > leftMax) {
            this.lateralOffset = leftMax;
          }
        } else if (score >= 100) {
          if (this.lateralOffset > leftMax + (span >> 1)) {
            this.lateralOffset = leftMax + (span >> 1);
          }
        } else if (this.lateralOffset > leftMax + span) {
          this.lateralOffset = leftMax + span;
        }

        this.isDrifting = false;
      }

      this.applyScroll(score);
      if (this.side == 0) {
        // Side 0 leaves once its top edge passes the screen bottom. Its slot counter is
        // slotCounts[phase], and every counter is floored at 0.
        if (this.bounds.y > MainCanvas.screenHeight) {
          --GameScreen.leftCount;
          if (GameScreen.leftCount < 0) {
            GameScreen.leftCount = 0;
          }

          if (this.phase == 0) {
            --GameScreen.slotCounts[0];
            if (GameScreen.slotCounts[0] < 0) {
              GameScreen.slotCounts[0] = 0;
            }
          } else {
            --GameScreen.slotCounts[1];
            if (GameScreen.slotCounts[1] < 0) {
              GameScreen.slotCounts[1] = 0;
            }
          }

          this.spriteIndex = -1;
          this.respawn(score);
        }
      } else if (!GameScreen.reversed && this.bounds.y > MainCanvas.screenHeight + (MainCanvas.screenHeight >> 4) || GameScreen.reversed && this.bounds.y > MainCanvas.screenHeight + (MainCanvas.screenHeight >> 1) || this.bounds.bottom() < -MainCanvas.screenHeight) {
        --GameScreen.rightCount;
        if (GameScreen.rightCount < 0) {
          GameScreen.rightCount = 0;
        }

        if (this.phase == 0) {
          --GameScreen.slotCounts[2];
          if (GameScreen.slotCounts[2] < 0) {
            GameScreen.slotCounts[2] = 0;
          }
        } else {
          --GameScreen.slotCounts[3];
          if (GameScreen.slotCounts[3] < 0) {
            GameScreen.slotCounts[3] = 0;
          }
        }

        this.spriteIndex = -1;
        this.respawn(score);
      }
      } // end else (!frozen)
    }
  }

  /**
   * Side 0 adds lateralOffset and side 1 subtracts it, so the two sides move in opposite
   * directions relative to the shared bonus.
   */
  private void applyScroll(int score) {
    int delta;
    if (this.side == 0) {
      delta = this.lateralOffset + GameScreen.computeBonus(score);
    } else {
      delta = -this.lateralOffset + GameScreen.computeBonus(score);
    }
    this.bounds.y += delta;
  }

  private void respawn(int score) {
    this.driftDir = 0;
    int previousIndex = this.spriteIndex;

    // Draws 0..6, so sprites and GameTables.waveSizes need seven entries. At most two values are
    // excluded, so the loop ends.
    do {
      this.spriteIndex = RandomUtil.nextInt(7);
    } while(this.spriteIndex == GameScreen.lastSpriteIndex || this.spriteIndex == previousIndex);

    GameScreen.lastSpriteIndex = this.spriteIndex;
    // If both sides are empty, side 1 is chosen 2 times in 3 because a roll of 2 is folded into 1.
    // Otherwise the vehicle goes to the side that is not already occupied, checking left first.
    if (GameScreen.leftCount < 1 && GameScreen.rightCount < 1) {
      this.side = RandomUtil.nextInt(3);
      if (this.side > 1) {
        this.side = 1;
      }
    } else if (GameScreen.leftCount >= 1) {
      this.side = 1;
    } else {
      this.side = 0;
    }

    if (this.side == 0) {
      ++GameScreen.leftCount;
    } else {
      ++GameScreen.rightCount;
    }

    this.phase = RandomUtil.nextInt(2);
    // avoid more than three vehicles in a row in the same slot
    if (this.side == 0) {
      if (GameScreen.lastPattern[0] == this.phase) {
        ++GameScreen.patternRun[0];
        if (GameScreen.patternRun[0] > 3) {
          GameScreen.patternRun[0] = 1;
          this.phase = (this.phase + 1) % 2;
          GameScreen.lastPattern[0] = this.phase;
        }
      } else {
        GameScreen.patternRun[0] = 1;
        GameScreen.lastPattern[0] = this.phase;
      }
    } else if (GameScreen.lastPattern[1] == this.phase) {
      ++GameScreen.patternRun[1];
      if (GameScreen.patternRun[1] > 3) {
        GameScreen.patternRun[1] = 1;
        this.phase = (this.phase + 1) % 2;
        GameScreen.lastPattern[1] = this.phase;
      }
    } else {
      GameScreen.patternRun[1] = 1;
      GameScreen.lastPattern[1] = this.phase;
    }

    int width = ((Layer)this.sprites[this.spriteIndex]).getWidth();
    int height = ((Layer)this.sprites[this.spriteIndex]).getHeight();
    if (this.side == 0) {
      this.targetY = this.yLevels[this.phase];
    } else {
      this.targetY = this.yLevels[2 + this.phase];
    }

    int spawnX = this.targetY - (width >> 1);
    int startY = -height;
    if (GameScreen.reversed && this.side == 1) {
      startY = MainCanvas.screenHeight;
    }

    int anchorY = GameScreen.alignY(this.level, startY, height);

    int step;
    // Spawn spacing of 1..3 sprite heights, never the same as the previous spawn.
    for(step = 1 + RandomUtil.nextInt(3); step == GameScreen.lastStep; step = 1 + RandomUtil.nextInt(3)) {
    }

    int spawnY;
    if (GameScreen.reversed && this.side == 1) {
      // When reversed, side 1 enters from below, so its offset goes down instead of up.
      spawnY = anchorY + step * height;
    } else {
      spawnY = anchorY - step * height;
    }

    GameScreen.lastStep = step;
    if (this.bounds == null) {
      this.bounds = new Rect(spawnX, spawnY, width, height);
    } else {
      this.bounds.x = spawnX;
      this.bounds.y = spawnY;
      this.bounds.width = width;
      this.bounds.height = height;
    }

    this.bounds.y = GameScreen.clampY(this.level, this.bounds.y, height);
    int laneLimit = getLaneY(this.spriteIndex);
    int topMargin = getTopMargin();
    int bottomMargin = getBottomMargin();
    if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 300) {
      if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 200) {
        ++laneLimit;
        ++bottomMargin;
      } else {
        laneLimit += 2;
        ++topMargin;
        bottomMargin += 2;
      }
    }

    int span;
    if (this.side == 0) {
      span = laneLimit - 3 - topMargin;
      if (score >= 200) {
        this.lateralOffset = topMargin;
      } else if (score >= 100) {
        // A minimum span of 2 keeps nextInt(span >> 1) at a bound of at least 1. Below, a minimum
        // of 1 does the same for nextInt(span).
        if (span < 2) {
          span = 2;
        }

        this.lateralOffset = topMargin + RandomUtil.nextInt(span >> 1);
      } else {
        if (span < 1) {
          span = 1;
        }

        this.lateralOffset = topMargin + RandomUtil.nextInt(span);
      }
    } else {
      // Side 1 relies on laneLimit being greater than bottomMargin. The score bonuses are added
      // afterwards and then capped at laneLimit.
      this.lateralOffset = bottomMargin + RandomUtil.nextInt(laneLimit - bottomMargin);
      if (score >= 200) {
        this.lateralOffset += bottomMargin;
      } else if (score >= 100) {
        span = bottomMargin >> 1;
        this.lateralOffset += span;
      }

      if (this.lateralOffset > laneLimit) {
        this.lateralOffset = laneLimit;
      }
    }

    this.isMoving = false;
    this.isDrifting = false;
    this.stopped = false;
  }

  private static int getLaneY(int spriteIndex) {
    // The scale is in tenths of a 320-pixel-high screen. For example, at height 240 the scale is
    // 7, so a table value of 20 becomes 14.
    int scale = MainCanvas.screenHeight * 10 / 320;
    return GameTables.waveSizes[spriteIndex] * scale / 10;
  }

  public static int getTopMargin() {
    int scale = MainCanvas.screenHeight * 10 / 320;
    // At height 320 this gives 5 when reversed and 2 otherwise.
    return GameScreen.reversed ? scale * 5 / 10 : (scale << 1) / 10;
  }

  public static int getBottomMargin() {
    int scale = MainCanvas.screenHeight * 10 / 320;
    return scale * 5 / 10;
  }

  /**
   * offset >> 4 with a minimum of 1, so the vehicle always makes progress toward its target.
   */
  private static int getStep(int offset) {
    int step = offset >> 4;
    if (step < 1) {
      step = 1;
    }

    return step;
  }

  public final void paint(Graphics graphics, int offsetX, int offsetY) {
    // Drawn only while some part of it overlaps the screen vertically. Side 0 is rotated 180
    // degrees.
    if (this.spriteIndex != -1 && this.bounds.y <= MainCanvas.screenHeight && this.bounds.bottom() >= 0) {
      if (this.side == 0) {
        this.sprites[this.spriteIndex].setTransform(3);
      } else {
        this.sprites[this.spriteIndex].setTransform(0);
      }

      this.sprites[this.spriteIndex].setFrame(0);
      this.sprites[this.spriteIndex].setPosition(this.bounds.x + offsetX, this.bounds.y + offsetY);
      this.sprites[this.spriteIndex].paint(graphics);
    }
  }
}
