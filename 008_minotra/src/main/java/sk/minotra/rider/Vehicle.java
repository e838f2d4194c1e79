/*
 * Runs one traffic vehicle on a two-sided road. Each update call steers it between the two x slots
 * of its side, lets its speed drift, caps that speed by score and scrolls it vertically. When it
 * leaves the screen, update decrements the shared GameScreen counters and calls respawn, which
 * reuses the same object with a new sprite, side, lane, start row and speed. Vehicles coordinate
 * only through static GameScreen fields such as lastSpriteIndex, leftCount, rightCount,
 * slotCounts, lastPattern, patternRun and lastStep. setup must run before update or paint, because
 * it stores the sprites and slot table and creates rect through respawn.
 */
package sk.minotra.rider;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.RandomUtil;
import sk.minotra.ui.Rect;

public final class Vehicle {
  private Sprite[] sprites;
  /**
   * Horizontal slot centres; respawn and lane changes copy one of them into targetX.
   */
  private int[] yLevels;
  private int level;
  public Rect rect;
  /**
   * -1 marks a vehicle with no sprite chosen, which update and paint skip; respawn sets it from
   * RandomUtil.nextIndex(7).
   */
  public int spriteIndex = 0;
  public int targetX = 0;
  /**
   * 0 or 1; side 0 adds speed to y, and side 1 subtracts it before the shared bonus is added.
   */
  public int direction = 0;
  public int lane = 0;
  public int speed = 0;
  /**
   * +1 or -1 while accelerating, added to speed each frame; respawn resets it to 0.
   */
  private int driftDir = 0;
  /**
   * A lane change and a speed drift each start only when neither swerving nor accelerating is set.
   */
  public boolean swerving = false;
  public boolean accelerating = false;
  public boolean overtaken = false;

  /**
   * The yLevels array is indexed by direction * 2 + lane, so it needs at least four entries.
   */
  public final void setup(Sprite[] sprites, int[] yLevels, int score, int level) {
    this.sprites = sprites;
    this.yLevels = yLevels;
    this.level = level;

    // Because respawn reads spriteIndex as its previous index, setting -1 first leaves
    // GameScreen.lastSpriteIndex as the only sprite it has to avoid.
    this.spriteIndex = -1;
    this.respawn(score);
  }

  public final void update(int score) {
    if (this.spriteIndex != -1 && this.rect != null) {
      // While crashed, only the vertical scroll runs, with no steering, drift, exit check or
      // respawn.
      if (GameScreen.crashed) {
        this.applyScroll(score);
      } else {
      // targetX holds a horizontal centre and is compared with rect.getCenterX(). A lane change
      // starts at random, about once every 200 frames, and only when the vehicle is neither moving
      // nor drifting. It flips lane to the other slot on the same side.
      if (!this.swerving && !this.accelerating && RandomUtil.nextIndex(200) == 0) {
        this.swerving = true;
        if (this.direction == 0) {
          if (this.lane == 0) {
            this.lane = 1;
            this.targetX = this.yLevels[1];
          } else {
            this.lane = 0;
            this.targetX = this.yLevels[0];
          }
        } else if (this.lane == 0) {
          this.lane = 1;
          this.targetX = this.yLevels[3];
        } else {
          this.lane = 0;
          this.targetX = this.yLevels[2];
        }
      } else if (this.swerving) {
        if (this.rect.getCenterX() != this.targetX) {
          if (this.rect.getCenterX() < this.targetX) {
            // The step grows with speed, for example an offset of 40 moves 2 pixels per
            // frame.
            this.rect.x += getStep(this.speed);
            // On overshoot, x is snapped so the centre lands on targetX, and the one-pixel nudge
            // absorbs rounding from the halved width.
            if (this.rect.getCenterX() >= this.targetX) {
              this.rect.x = this.targetX - (this.rect.width >> 1);
              if (this.rect.getCenterX() < this.targetX) {
                ++this.rect.x;
              } else if (this.rect.getCenterX() > this.targetX) {
                --this.rect.x;
              }

              // lane is set again from the slot that targetX matches, so it agrees with the slot
              // actually reached.
              if (this.direction == 0) {
                if (this.targetX == this.yLevels[0]) {
                  this.lane = 0;
                } else if (this.targetX == this.yLevels[1]) {
                  this.lane = 1;
                }
              } else if (this.targetX == this.yLevels[2]) {
                this.lane = 0;
              } else if (this.targetX == this.yLevels[3]) {
                this.lane = 1;
              }

              this.swerving = false;
            }
          } else if (this.rect.getCenterX() > this.targetX) {
            // Same steps as the rightward case, moving left and snapping on undershoot.
            this.rect.x -= getStep(this.speed);
            if (this.rect.getCenterX() <= this.targetX) {
              this.rect.x = this.targetX - (this.rect.width >> 1);
              if (this.rect.getCenterX() < this.targetX) {
                ++this.rect.x;
              } else if (this.rect.getCenterX() > this.targetX) {
                --this.rect.x;
              }

              if (this.direction == 0) {
                if (this.targetX == this.yLevels[0]) {
                  this.lane = 0;
                } else if (this.targetX == this.yLevels[1]) {
                  this.lane = 1;
                }
              } else if (this.targetX == this.yLevels[2]) {
                this.lane = 0;
              } else if (this.targetX == this.yLevels[3]) {
                this.lane = 1;
              }

              this.swerving = false;
            }
          }
        }
      }

      // When idle, a drift starts with a one-in-50 draw, and its direction is a coin flip between
      // +1 and -1.
      if (!this.swerving && !this.accelerating && RandomUtil.nextIndex(50) == 0) {
        this.accelerating = true;
        this.driftDir = RandomUtil.nextIndex(2) == 0 ? 1 : -1;
      } else if (this.accelerating) {
        this.speed += this.driftDir;
        // Side 0 keeps speed within [maxLeft, trackWidth - 3] and side 1 within [maxRight,
        // trackWidth]. Reaching either end stops the drift.
        int trackWidth = getLaneY(this.spriteIndex);
        int maxLeft = getTopMargin();
        int maxRight = getBottomMargin();
        // smaller screens get slightly larger limits
        if (MainCanvas.screenWidth < 240 || MainCanvas.screenHeight < 300) {
          // Screens of at least 176 by 200 raise the upper limits by one, while smaller screens
          // raise them by two and also raise maxLeft by one.
          if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 200) {
            ++trackWidth;
            ++maxRight;
          } else {
            trackWidth += 2;
            ++maxLeft;
            maxRight += 2;
          }
        }

        if (this.direction == 0) {
          if (this.speed <= maxLeft) {
            this.speed = maxLeft;
            this.accelerating = false;
          } else if (this.speed >= trackWidth - 3) {
            this.speed = trackWidth - 3;
            this.accelerating = false;
          }
        } else if (this.speed <= maxRight) {
          this.speed = maxRight;
          this.accelerating = false;
        } else if (this.speed >= trackWidth) {
          this.speed = trackWidth;
          this.accelerating = false;
        }

        // Each frame of a drift has a one-in-100 draw that ends it early.
        if (this.accelerating && RandomUtil.nextIndex(100) == 0) {
          this.accelerating = false;
        }
      }

      if (!GameScreen.finished && this.direction == 0) {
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

        // Example at screenHeight 320 with finished false: leftMax is 2, and if trackW is 12 then
        // span is 7, so the caps are 9 below score 100, 5 from 100 and 2 from 200.
        int span = trackW - 3 - leftMax;
        if (score >= 200) {
          if (this.speed > leftMax) {
            this.speed = leftMax;
          }
        } else if (score >= 100) {
          if (this.speed > leftMax + (span >> 1)) {
            this.speed = leftMax + (span >> 1);
          }
        } else if (this.speed > leftMax + span) {
          this.speed = leftMax + span;
        }

        // Because this runs every frame, a side-0 drift never outlasts the frame that started it
        // while finished is false.
        this.accelerating = false;
      }

      this.applyScroll(score);
      if (this.direction == 0) {
        // Side 0 leaves once its top edge passes the screen bottom. Its slot counter is
        // slotCounts[lane], and every counter is floored at 0.
        if (this.rect.y > MainCanvas.screenHeight) {
          --GameScreen.leftCount;
          if (GameScreen.leftCount < 0) {
            GameScreen.leftCount = 0;
          }

          if (this.lane == 0) {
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
      } else if (!GameScreen.finished && this.rect.y > MainCanvas.screenHeight + (MainCanvas.screenHeight >> 4) || GameScreen.finished && this.rect.y > MainCanvas.screenHeight + (MainCanvas.screenHeight >> 1) || this.rect.getBottom() < -MainCanvas.screenHeight) {
        --GameScreen.rightCount;
        if (GameScreen.rightCount < 0) {
          GameScreen.rightCount = 0;
        }

        if (this.lane == 0) {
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
   * Side 0 adds speed and side 1 subtracts it, so the two sides move in opposite
   * directions relative to the shared bonus.
   */
  private void applyScroll(int score) {
    int delta;
    if (this.direction == 0) {
      delta = this.speed + GameScreen.computeBonus(score);
    } else {
      delta = -this.speed + GameScreen.computeBonus(score);
    }
    // Example: side 1 with speed 6 moves up 2 pixels per frame when the bonus is 4, and down 2
    // when it is 8.
    this.rect.y += delta;
  }

  /**
   * Reinitialises this object in place and updates the shared GameScreen bookkeeping that the
   * other vehicles read.
   */
  private void respawn(int score) {
    this.driftDir = 0;
    int previousIndex = this.spriteIndex;

    // Draws again while the index equals the one the last spawn took, so two spawns in a row never
    // share a sprite.
    do {
      this.spriteIndex = RandomUtil.nextIndex(7);
    } while(this.spriteIndex == GameScreen.lastSpriteIndex || this.spriteIndex == previousIndex);

    GameScreen.lastSpriteIndex = this.spriteIndex;
    // With neither side counted, a draw of 0 gives side 0 and a draw of 1 or 2 gives side 1. While
    // any side-0 vehicle is counted, new ones go to side 1.
    if (GameScreen.leftCount < 1 && GameScreen.rightCount < 1) {
      this.direction = RandomUtil.nextIndex(3);
      if (this.direction > 1) {
        this.direction = 1;
      }
    } else if (GameScreen.leftCount >= 1) {
      this.direction = 1;
    } else {
      this.direction = 0;
    }

    // These counters are the ones update decrements when the vehicle exits.
    if (this.direction == 0) {
      ++GameScreen.leftCount;
    } else {
      ++GameScreen.rightCount;
    }

    this.lane = RandomUtil.nextIndex(2);
    // avoid more than three vehicles in a row in the same slot
    if (this.direction == 0) {
      // Example: lane 0 drawn four times in a row gives runs of 1, 2, 3 and then 4, which flips
      // this spawn to lane 1 and restarts the run at 1.
      if (GameScreen.lastPattern[0] == this.lane) {
        ++GameScreen.patternRun[0];
        if (GameScreen.patternRun[0] > 3) {
          GameScreen.patternRun[0] = 1;
          this.lane = (this.lane + 1) % 2;
          GameScreen.lastPattern[0] = this.lane;
        }
      } else {
        GameScreen.patternRun[0] = 1;
        GameScreen.lastPattern[0] = this.lane;
      }
    } else if (GameScreen.lastPattern[1] == this.lane) {
      ++GameScreen.patternRun[1];
      if (GameScreen.patternRun[1] > 3) {
        GameScreen.patternRun[1] = 1;
        this.lane = (this.lane + 1) % 2;
        GameScreen.lastPattern[1] = this.lane;
      }
    } else {
      GameScreen.patternRun[1] = 1;
      GameScreen.lastPattern[1] = this.lane;
    }

    int width = ((Layer)this.sprites[this.spriteIndex]).getWidth();
    int height = ((Layer)this.sprites[this.spriteIndex]).getHeight();
    if (this.direction == 0) {
      this.targetX = this.yLevels[this.lane];
    } else {
      this.targetX = this.yLevels[2 + this.lane];
    }

    // The sprite is centred on its slot. Side 1 starts below the screen once finished, and every
    // other spawn starts just above the top.
    int spawnX = this.targetX - (width >> 1);
    int startY = -height;
    if (GameScreen.finished && this.direction == 1) {
      startY = MainCanvas.screenHeight;
    }

    int anchorY = GameScreen.snapY(this.level, startY, height);

    // The loop body is empty; it draws again until the step differs from the previous spawn's, so
    // consecutive spawns are not offset by the same multiple of height.
    int step;
    for(step = 1 + RandomUtil.nextIndex(3); step == GameScreen.lastStep; step = 1 + RandomUtil.nextIndex(3)) {
    }

    int spawnY;
    if (GameScreen.finished && this.direction == 1) {
      // Finished side-1 vehicles are pushed further below the anchor, and all others further above
      // it.
      spawnY = anchorY + step * height;
    } else {
      spawnY = anchorY - step * height;
    }

    GameScreen.lastStep = step;
    // rect is created on the first spawn and reused after that.
    if (this.rect == null) {
      this.rect = new Rect(spawnX, spawnY, width, height);
    } else {
      this.rect.x = spawnX;
      this.rect.y = spawnY;
      this.rect.width = width;
      this.rect.height = height;
    }

    this.rect.y = GameScreen.clampY(this.level, this.rect.y, height);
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
    // For side 0, span is floored so the nextIndex argument stays at least 1: below score 100 the
    // draw is nextIndex(span), from 100 it is nextIndex(span >> 1), and from 200 speed is exactly
    // topMargin.
    if (this.direction == 0) {
      span = laneLimit - 3 - topMargin;
      if (score >= 200) {
        this.speed = topMargin;
      } else if (score >= 100) {
        if (span < 2) {
          span = 2;
        }

        this.speed = topMargin + RandomUtil.nextIndex(span >> 1);
      } else {
        if (span < 1) {
          span = 1;
        }

        this.speed = topMargin + RandomUtil.nextIndex(span);
      }
    } else {
      // Side 1 gets bottomMargin more from score 200, or half of it from 100, and is then capped
      // at laneLimit; at screenHeight 320 bottomMargin is 5, so the bonus at score 150 is 2.
      this.speed = bottomMargin + RandomUtil.nextIndex(laneLimit - bottomMargin);
      if (score >= 200) {
        this.speed += bottomMargin;
      } else if (score >= 100) {
        span = bottomMargin >> 1;
        this.speed += span;
      }

      if (this.speed > laneLimit) {
        this.speed = laneLimit;
      }
    }

    // Clears the per-spawn flags so a reused object starts idle.
    this.swerving = false;
    this.accelerating = false;
    this.overtaken = false;
  }

  /**
   * Scales a per-sprite table value by screen height in tenths. At screenHeight 320 the scale is
   * 10 and the value is unchanged; at 240 the scale is 7 (2400 / 320 truncated), so 20 becomes 14.
   */
  private static int getLaneY(int spriteIndex) {
    int scale = MainCanvas.screenHeight * 10 / 320;
    return GameTables.waveSizes[spriteIndex] * scale / 10;
  }

  /**
   * Lower side-0 speed bound: at screenHeight 320 it is 2, or 5 once finished.
   */
  public static int getTopMargin() {
    int scale = MainCanvas.screenHeight * 10 / 320;
    return GameScreen.finished ? scale * 5 / 10 : (scale << 1) / 10;
  }

  public static int getBottomMargin() {
    int scale = MainCanvas.screenHeight * 10 / 320;
    return scale * 5 / 10;
  }

  /**
   * Lateral pixels per frame while swerving; speeds 0 to 31 all move 1 pixel, because the shift
   * result is floored at 1.
   */
  private static int getStep(int offset) {
    int step = offset >> 4;
    if (step < 1) {
      step = 1;
    }

    return step;
  }

  /**
   * Draws only while rect overlaps rows 0 to screenHeight. Side 0 uses transform 3,
   * Sprite.TRANS_ROT180, and side 1 uses TRANS_NONE. offsetX and offsetY shift only the drawn
   * position and leave rect unchanged.
   */
  public final void paint(Graphics graphics, int offsetX, int offsetY) {
    if (this.spriteIndex != -1 && this.rect.y <= MainCanvas.screenHeight && this.rect.getBottom() >= 0) {
      if (this.direction == 0) {
        this.sprites[this.spriteIndex].setTransform(3);
      } else {
        this.sprites[this.spriteIndex].setTransform(0);
      }

      this.sprites[this.spriteIndex].setFrame(0);
      this.sprites[this.spriteIndex].setPosition(this.rect.x + offsetX, this.rect.y + offsetY);
      this.sprites[this.spriteIndex].paint(graphics);
    }
  }
}
