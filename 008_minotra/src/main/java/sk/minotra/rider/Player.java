/*
 * Moves the player's car sideways and changes its speed on each update. The pressLeft, pressRight
 * and start*Slide methods set the sideways speed slide and its change per update, deltaStep.
 * update then grows slide while a key is held, lets it decay after release, clamps centerX between
 * minX and maxX, and keeps rect.x centred on centerX. When no steering is active, update eases the
 * car back inside innerMinX..innerMaxX. Braking lowers speed, and otherwise speed climbs toward
 * the level's GameTables.frameDelays entry; getMaxSpeed turns speed into pixels per update, scaled
 * to the screen height. While scrolling, only rect.y moves.
 */
package sk.minotra.rider;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.KeyInput;
import sk.minotra.ui.Rect;

/**
 * The player's car. It steers with momentum between minX and maxX and eases back inside
 * innerMinX..innerMaxX when no key is active. Its speed drops while braking and recovers toward
 * the level's value.
 */
public final class Player {
  private Sprite sprite;
  private int level;
  public int y;
  public Rect rect;
  public int speed;
  /**
   * Collects the fractional increments from getSpeedStep until they add up to a whole step.
   */
  private int stepRemainder;
  /**
   * The current sideways move in pixels per update.
   */
  public int slide;
  private int blinkTimer;
  /**
   * The divisor used for deltaStep; 0 means no slide has been set up, and update then skips
   * recomputing deltaStep.
   */
  private int rate;
  private int deltaStep;
  private int centerX;
  private int minX;
  private int maxX;
  private int innerMinX;
  private int innerMaxX;
  public boolean leftPressed;
  public boolean rightPressed;
  public boolean leftSliding;
  public boolean rightSliding;
  public boolean braking;
  public boolean flashing;

  public Player() {
    this.y = 0;
    this.level = 0;
    this.speed = 0;
    this.stepRemainder = 0;
    this.slide = 0;
    this.blinkTimer = 0;
    this.rate = 0;
    this.deltaStep = 0;
    this.centerX = 0;
    this.minX = 0;
    this.maxX = 0;
    this.innerMinX = 0;
    this.innerMaxX = 0;
    this.leftPressed = false;
    this.rightPressed = false;
    this.leftSliding = false;
    this.rightSliding = false;
    this.braking = false;
    this.flashing = false;
  }

  public final void release() {
    KeyInput.reset();
    this.leftPressed = this.leftSliding = this.rightPressed = this.rightSliding = this.braking = this.flashing = false;
  }

  /**
   * With a width of 240 and lanes {47,97,144,194}: margin = (120-97)>>2 = 5, so minX is 42 and
   * maxX is 199. The inner margins are (47-42)>>2 = 1 and (199-194)>>2 = 1, giving innerMinX 43
   * and innerMaxX 198. The car starts centred on lanes[2].
   */
  public final void init(Sprite sprite, int bottomOffset, int[] lanes, int level) {
    this.sprite = sprite;
    this.level = level;
    this.speed = 50;
    this.stepRemainder = 0;
    this.slide = 0;
    this.blinkTimer = 0;
    this.rate = 0;
    this.deltaStep = 0;
    this.y = MainCanvas.screenHeight - ((Layer)this.sprite).getHeight() - bottomOffset;
    this.centerX = lanes[2];
    int margin = (MainCanvas.screenWidth >> 1) - lanes[1] >> 2;
    this.minX = lanes[0] - margin;
    this.maxX = lanes[3] + margin;
    margin = lanes[0] - this.minX >> 2;
    this.innerMinX = this.minX + margin;
    margin = this.maxX - lanes[3] >> 2;
    this.innerMaxX = this.maxX - margin;
    this.rect = new Rect(this.centerX - (((Layer)this.sprite).getWidth() >> 1), this.y, ((Layer)this.sprite).getWidth(), ((Layer)this.sprite).getHeight());
  }

  public final void startLeftSlide() {
    this.rate = GameTables.laneCounts[this.level];
    this.deltaStep = this.getSlowdown(this.speed, this.rate);
    this.slide = 0;
    this.leftSliding = true;
  }

  public final void startRightSlide() {
    this.rate = GameTables.laneCounts[this.level];
    this.deltaStep = this.getSlowdown(this.speed, this.rate);
    this.slide = 0;
    this.rightSliding = true;
  }

  public final void flash() {
    this.blinkTimer = 0;
    this.braking = true;
    this.flashing = true;
  }

  /**
   * Steering starts at full sideways speed, with deltaStep from the brake force at rate 1. If
   * right is already held, a right slide starts from zero instead.
   */
  public final void pressLeft() {
    this.rate = 1;
    this.deltaStep = this.getBrakeForce(this.speed, this.rate);
    this.slide = getMaxSpeed(this.speed);
    if (!this.rightPressed) {
      this.leftSliding = true;
    } else {
      this.startRightSlide();
    }

  }

  public final void pressRight() {
    this.rate = 1;
    this.deltaStep = this.getBrakeForce(this.speed, this.rate);
    this.slide = getMaxSpeed(this.speed);
    if (!this.leftPressed) {
      this.rightSliding = true;
    } else {
      this.startLeftSlide();
    }

  }

  public final void halt() {
    this.speed = 0;
    this.stepRemainder = 0;
    this.slide = 0;
    this.blinkTimer = 0;
    this.rate = 0;
    this.deltaStep = 0;
  }

  public final void resetStats() {
    this.speed = 50;
    this.stepRemainder = 0;
    this.slide = 0;
    this.blinkTimer = 0;
    this.rate = 0;
    this.deltaStep = 0;
  }

  public final void clearInput() {
    this.leftPressed = this.leftSliding = this.rightPressed = this.rightSliding = this.braking = this.flashing = false;
  }

  public final void update(long time, boolean scrolling, int scrollDelta) {
    if (!scrolling) {
      // If left is held and sliding while a right slide lingers with right not held, the right
      // slide is dropped; the next check does the same the other way round. When both directions
      // stay active, neither branch below moves the car.
      if (this.leftPressed && this.leftSliding && !this.rightPressed && this.rightSliding) {
        this.rightSliding = false;
      }

      if (this.rightPressed && this.rightSliding && !this.leftPressed && this.leftSliding) {
        this.leftSliding = false;
      }

      if (this.leftPressed || this.rightPressed || this.leftSliding || this.rightSliding) {
        if ((this.leftPressed || this.leftSliding) && !this.rightPressed && !this.rightSliding) {
          // Held and sliding: slide grows by deltaStep up to getMaxSpeed. Sliding only: slide
          // decays, and at 0 the slide flag clears.
          if (this.leftPressed && this.leftSliding) {
            this.slide += this.deltaStep;
            if (this.slide > getMaxSpeed(this.speed)) {
              this.slide = getMaxSpeed(this.speed);
            }
          } else if (this.leftSliding) {
            this.slide -= this.deltaStep;
            if (this.slide <= 0) {
              this.slide = 0;
              this.leftSliding = false;
            }
          }

          // The car moves only when not already at the limit, and is clamped to it, so it never
          // passes minX.
          if (this.centerX > this.minX) {
            this.centerX -= this.slide;
            if (this.centerX < this.minX) {
              this.centerX = this.minX;
            }

            this.rect.x = this.centerX - (this.rect.width >> 1);
          }
        } else if ((this.rightPressed || this.rightSliding) && !this.leftPressed && !this.leftSliding) {
          if (this.rightPressed && this.rightSliding) {
            this.slide += this.deltaStep;
            if (this.slide > getMaxSpeed(this.speed)) {
              this.slide = getMaxSpeed(this.speed);
            }
          } else if (this.rightSliding) {
            this.slide -= this.deltaStep;
            if (this.slide <= 0) {
              this.slide = 0;
              this.rightSliding = false;
            }
          }

          if (this.centerX < this.maxX) {
            this.centerX += this.slide;
            if (this.centerX > this.maxX) {
              this.centerX = this.maxX;
            }

            this.rect.x = this.centerX - (this.rect.width >> 1);
          }
        }
      } else if (this.centerX < this.innerMinX) {
        this.centerX += getMinStep(this.speed);
        if (this.centerX > this.innerMinX) {
          this.centerX = this.innerMinX;
        }

        this.rect.x = this.centerX - (this.rect.width >> 1);
      } else if (this.centerX > this.innerMaxX) {
        this.centerX -= getMinStep(this.speed);
        if (this.centerX < this.innerMaxX) {
          this.centerX = this.innerMaxX;
        }

        this.rect.x = this.centerX - (this.rect.width >> 1);
      }

      if (this.braking) {
        // Braking lowers speed by twice the car's brake step, never below 20. deltaStep is recomputed so
        // sliding follows the new speed.
        if (this.speed > 20) {
          this.speed -= GameTables.baseStepCounts[this.level] << 1;
          if (this.speed < 20) {
            this.speed = 20;
          }

          if (this.rate > 0) {
            this.deltaStep = this.getSlowdown(this.speed, this.rate);
          }
        }
      } else if (this.flashing) {
        // flash also sets braking, so this countdown runs only once braking is cleared. From 0,
        // the first decrement ends the flashing.
        --this.blinkTimer;
        if (this.blinkTimer <= 0) {
          this.flashing = false;
        }
      } else if (this.speed < GameTables.frameDelays[this.level]) {
        // Raises speed toward the level's cap, and deltaStep follows the new speed.
        this.speed += this.getSpeedStep(GameTables.baseFrameCounts[this.level]);
        if (this.speed > GameTables.frameDelays[this.level]) {
          this.speed = GameTables.frameDelays[this.level];
        }

        if (this.rate > 0) {
          this.deltaStep = this.getSlowdown(this.speed, this.rate);
        }
      }
    }

    if (scrolling) {
      this.rect.y += scrollDelta;
    }

  }

  /**
   * With amount 4 and divisor 10, step is 0 and 4 is added to the remainder on each call. The
   * third call gets a remainder of 12, subtracts 10 and returns 2, so speed rises by 2 every third
   * update.
   */
  public final int getSpeedStep(int amount) {
    int result;
    byte divisor;
    if (GameScreen.fastMode) {
      divisor = 5;
    } else {
      divisor = 10;
    }

    int step;
    if ((step = amount / divisor) < 1) {
      this.stepRemainder += amount;
    }

    if (this.stepRemainder >= divisor) {
      this.stepRemainder -= divisor;
      ++step;
    }

    result = step << 1;
    return result;
  }

  /**
   * At a screen height of 320 and speed 50, the normal mode gives ((50>>4)+1)*10/10 = 4, and a
   * height of 160 halves the result to 2. In fast mode, speed 200 gives (12-3)*10/10 = 9. The
   * result is never below 1.
   */
  public static int getMaxSpeed(int speed) {
    int maxSpeed;
    if (GameScreen.fastMode) {
      maxSpeed = ((speed >> 4) - (speed >> 6)) * (MainCanvas.screenHeight * 10 / 320) / 10;
    } else {
      maxSpeed = ((speed >> 4) + 1) * (MainCanvas.screenHeight * 10 / 320) / 10;
    }

    if (maxSpeed < 1) {
      maxSpeed = 1;
    }

    return maxSpeed;
  }

  private static int getMinStep(int speed) {
    int step = speed >> 5;
    if (step < 1) {
      step = 1;
    }

    return step;
  }

  /**
   * Division happens before the shift: a max of 4 at divisor 1 gives 2. The result is at least 1.
   */
  private int getSlowdown(int speed, int divisor) {
    int slowdown = getMaxSpeed(speed) / divisor >> 1;
    if (slowdown < 1) {
      slowdown = 1;
    }

    return slowdown;
  }

  /**
   * The band depends on the current speed. Under 100, half of max/divisor minus an eighth of it is
   * used, so a max of 4 gives 2-0 = 2.
   */
  private int getBrakeForce(int speed, int divisor) {
    int maxSpeed = getMaxSpeed(speed);
    int force;
    if (this.speed >= 200) {
      force = maxSpeed / divisor >> 1;
    } else if (this.speed >= 100) {
      force = (maxSpeed / divisor >> 1) - (maxSpeed / divisor >> 4);
    } else {
      force = (maxSpeed / divisor >> 1) - (maxSpeed / divisor >> 3);
    }

    if (force < 1) {
      force = 1;
    }

    return force;
  }

  /**
   * extraY is simply added to the vertical offset.
   */
  public final void paint(Graphics graphics, int offsetY, int offsetX, int extraY) {
    this.sprite.setFrame(0);
    this.sprite.setPosition(this.rect.x + offsetX, this.rect.y + offsetY + extraY);
    this.sprite.paint(graphics);
  }
}
