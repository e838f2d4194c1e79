package sk.minotra.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.Constants;
import sk.minotra.Flags;
import sk.minotra.Resources;
import sk.minotra.Screen;
import sk.minotra.Sounds;
import sk.minotra.text.Font;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

public class GameScreen
{

  private Screen screen;

  private Font font;

  private Font smallFont;

  private Rect[] menuButtons = new Rect[6];

  private int menuIndex;

  private int introDelay;

  private Image titleImage;

  private Image logoImage;

  private Image headerImage;

  private Image[] roadImages;

  private Image arrowImage;

  private Image coinImage;

  private Image lockImage;

  private Image buttonImage;

  private Image iconImage;

  private Image scoreImage;

  private Image panelImage;

  private Image[] carImages;

  private Image[] roadPreviewImages;

  private Sprite buttonSprite;

  private Sprite buttonIconSprite;

  private Sprite dialogSprite;

  private Sprite softkeySprite;

  private Sprite leftArrowSprite;

  private Sprite rightArrowSprite;

  private Sprite selectorSprite;

  private Sprite lockSprite;

  private Sprite bonusSprite;

  private Sprite[] carSprites;

  private Sprite[] effectSprites;

  private Rect[] menuRects;

  private Rect[] pauseRects;

  private Rect dialogRect;

  private Rect carRect;

  private Rect bonusRect;

  private int state;

  private int subState;

  private int bobDirection;

  private int bobOffset;

  private int bobStep;

  private int bobTick;

  private int distanceFraction;

  private int distance;

  private int shownDistance;

  private int shownResultDistance;

  private int bonusScore;

  private int shownMoney;

  private int resultBonus;

  private int shownResultBonus;

  private int resultExtra;

  private int shownResultExtra;

  private int resultTotal;

  private int shownResultTotal;

  private int[] totalSlide;

  private int scrollY;

  private int maxScrollY;

  private int carBaseY;

  private int shopSelection;

  private int panelTargetY;

  private int panelY;

  private int timerMillis;

  private int timerTicks;

  private int timerTicksMax;

  private int leftSoftkeyOffset;

  private int rightSoftkeyOffset;

  private int softkeyHiddenOffset;

  private int logoOffsetY;

  private int logoHeight;

  private int dialogHeight;

  private int resultStage;

  private int resultTimer;

  private int resultsPanelY;

  private int resultsPanelTargetY;

  private int textSpacing;

  private int roadTileCount;

  private int roadLoopHeight;

  private int roadOffsetA;

  private int roadOffsetB;

  private int carIndex;

  private int shopCarIndex;

  private int roadIndex;

  private int shopRoadIndex;

  private int carFrame;

  private int shopTab;

  private int shopSlideX;

  private int shopSlideStep;

  private int speed;

  private int boostTimer;

  private int steerSpeed;

  private int slowdownTimer;

  private int steerFactor;

  private int steerAcceleration;

  private int carX;

  private int carMinX;

  private int carMaxX;

  private int laneLeftX;

  private int laneRightX;

  private int slideSpeed;

  private int[] popupX;

  private int[] popupY;

  private int[] popupDelay;

  private int[] popupLife;

  private int[] popupValue;

  private int bonusDelay;

  private int bonusValue;

  private boolean leftPressed;

  private boolean rightPressed;

  private boolean steeringLeft;

  private boolean steeringRight;

  private boolean braking;

  private boolean slowingDown;

  private boolean shopSlidingPrev;

  private boolean shopSlidingNext;

  private boolean loading;

  private boolean showingResults;

  private boolean crashing;

  private boolean inTransition;

  private boolean transitionFinished;

  private boolean panelShowing;

  private boolean panelHiding;

  private boolean leftSoftkeyShowing;

  private boolean leftSoftkeyHiding;

  private boolean rightSoftkeyShowing;

  private boolean rightSoftkeyHiding;

  private boolean gamePaused;

  private boolean menuSliding;

  private int menuSlideSpeed;

  private int[] menuTargetY;

  private int[] pauseTargetY;

  private int resultAction;

  private boolean resultsClosing;

  private int moneyStep;

  /**
   * While the price shakes this counts completed swings, and between shakes it gathers elapsed
   * time toward the one-second pause. It is reset to 0 at each switch, so the two uses never mix.
   */
  private int shakeCounter;

  private int shakeOffset;

  private int shakeDirection;

  private int shakeStep;

  private boolean shaking;

  private int transitionDelay;

  public void update(long l) {
    // Pausing returns before anything animates or repaints.
    if (this.screen.isPaused()) {
      this.pauseGame();
      return;
    }
    // While loading is set, nothing is updated or repainted. This also keeps the resource loaders
    // from running twice.
    if (!this.loading) {
      if (this.inTransition) {
        if (this.transitionDelay > 0) {
          --this.transitionDelay;
        } else if (this.transitionFinished) {
          this.transitionFinished = false;
          this.inTransition = false;
        } else if (!this.leftSoftkeyShowing && !this.rightSoftkeyShowing && !this.panelShowing && !this.leftSoftkeyHiding && !this.rightSoftkeyHiding && !this.panelHiding) {
          this.finishTransition();
        }
      }
      if (this.leftSoftkeyShowing || this.rightSoftkeyShowing || this.leftSoftkeyHiding || this.rightSoftkeyHiding) {
        if (this.softkeySprite != null) {
          // Hiding wins over showing. Offsets run from 0 (fully shown) to softkeyHiddenOffset
          // (hidden).
          if (!this.leftSoftkeyHiding && !this.rightSoftkeyHiding) {
            // Softkeys are not slid in while state 2 is in substate 1.
            if ((this.leftSoftkeyShowing || this.rightSoftkeyShowing) && (this.state != 2 || this.subState != 1)) {
              if (this.leftSoftkeyShowing && this.leftSoftkeyOffset != 0) {
                this.leftSoftkeyOffset -= this.slideSpeed;
                if (this.leftSoftkeyOffset <= 0) {
                  this.leftSoftkeyOffset = 0;
                }
              }
              if (this.rightSoftkeyShowing && this.rightSoftkeyOffset != 0) {
                this.rightSoftkeyOffset -= this.slideSpeed;
                if (this.rightSoftkeyOffset <= 0) {
                  this.rightSoftkeyOffset = 0;
                }
              }
            }
          } else {
            // Either hiding flag slides both softkeys out. Each side drops its flags only when it
            // is fully hidden.
            if (this.leftSoftkeyOffset != this.softkeyHiddenOffset) {
              this.leftSoftkeyOffset += this.slideSpeed;
              if (this.leftSoftkeyOffset >= this.softkeyHiddenOffset) {
                this.leftSoftkeyOffset = this.softkeyHiddenOffset;
              }
            } else {
              this.leftSoftkeyHiding = false;
              this.leftSoftkeyShowing = false;
            }
            if (this.rightSoftkeyOffset != this.softkeyHiddenOffset) {
              this.rightSoftkeyOffset += this.slideSpeed;
              if (this.rightSoftkeyOffset >= this.softkeyHiddenOffset) {
                this.rightSoftkeyOffset = this.softkeyHiddenOffset;
              }
            } else {
              this.rightSoftkeyHiding = false;
              this.rightSoftkeyShowing = false;
            }
          }
        } else {
          if (this.rightSoftkeyHiding) {
            this.rightSoftkeyHiding = false;
          }
          if (this.rightSoftkeyShowing) {
            this.rightSoftkeyShowing = false;
          }
        }
      }
      if (this.panelImage != null) {
        // The panel hides upward to minus its own height and shows downward to panelTargetY.
        // Hiding takes priority.
        if (this.panelHiding) {
          if (this.panelY != -this.panelImage.getHeight()) {
            this.panelY -= this.slideSpeed;
            if (this.panelY <= -this.panelImage.getHeight()) {
              this.panelY = -this.panelImage.getHeight();
            }
          } else {
            this.panelHiding = false;
            this.panelShowing = false;
          }
        } else if (this.panelShowing) {
          if (this.panelY != this.panelTargetY) {
            this.panelY += this.slideSpeed;
            if (this.panelY >= this.panelTargetY) {
              this.panelY = this.panelTargetY;
            }
          } else {
            this.panelShowing = false;
          }
        }
      } else {
        // Without a panel image the flags are dropped so they cannot hold up a transition.
        if (this.panelShowing) {
          this.panelShowing = false;
        }
        if (this.panelHiding) {
          this.panelHiding = false;
        }
      }
      // Elapsed time is gathered into ticks of 60. At most one tick is added per update and the
      // remainder carries over. For example, 50 + 50 gives one tick with 40 left.
      if (!this.inTransition && this.transitionDelay <= 0 && this.timerTicks < this.timerTicksMax) {
        this.timerMillis = (int)(this.timerMillis + l);
        if (this.timerMillis >= 60) {
          this.timerMillis -= 60;
          ++this.timerTicks;
          if (this.timerTicks > this.timerTicksMax) {
            this.timerTicks = this.timerTicksMax;
          }
        }
      }
      // Menu rectangles rise until they reach their targets: four in state 1, three pause entries
      // otherwise. Sliding ends on the first pass in which none of them moved.
      if (!this.inTransition && this.transitionDelay <= 0 && this.menuSliding) {
        boolean arrived = true;
        if (this.state == 1) {
          for (int i = 0; i < 4; ++i) {
            if (this.menuRects[i].y != this.menuTargetY[i]) {
              arrived = false;
              this.menuRects[i].y -= this.menuSlideSpeed;
              if (this.menuRects[i].y < this.menuTargetY[i]) {
                this.menuRects[i].y = this.menuTargetY[i];
              }
            }
          }
        } else {
          for (int i = 0; i < 3; ++i) {
            if (this.pauseRects[i].y != this.pauseTargetY[i]) {
              arrived = false;
              this.pauseRects[i].y -= this.menuSlideSpeed;
              if (this.pauseRects[i].y < this.pauseTargetY[i]) {
                this.pauseRects[i].y = this.pauseTargetY[i];
              }
            }
          }
        }
        if (arrived) {
          this.menuSliding = false;
        }
      }
      switch (this.state) {
        case 0: {
          switch (this.subState) {
            case 0: {
              if (this.inTransition || this.loading) break;
              this.loading = true;
              Resources.loadFonts(new int[]{0, 1});
              this.font = Resources.fonts[0];
              this.smallFont = Resources.fonts[1];
              // Line gap is one sixteenth of the font height plus 1, so a 20-pixel font gives 2.
              this.textSpacing = (this.font.getHeight() >> 4) + 1;
              Resources.loadImages(new int[]{2, 3, 4, 9, 10, 11, 12, 13, 14, 15, 16, 5, 6, 7, 8, 17, 18, 19, 20, 21, 22, 23});
              this.titleImage = Resources.images[2];
              this.logoImage = Resources.images[3];
              this.headerImage = Resources.images[4];
              this.arrowImage = Resources.images[9];
              this.coinImage = Resources.images[10];
              this.lockImage = Resources.images[11];
              this.buttonImage = Resources.images[12];
              this.iconImage = Resources.images[13];
              this.scoreImage = Resources.images[14];
              this.panelImage = Resources.images[16];
              this.roadImages = new Image[]{Resources.images[5], Resources.images[6], Resources.images[7], Resources.images[8]};
              this.carImages = new Image[]{Resources.images[17], Resources.images[18], Resources.images[19]};
              this.roadPreviewImages = new Image[]{Resources.images[20], Resources.images[21], Resources.images[22], Resources.images[23]};
              Resources.loadSprites(new int[]{0, 1, 2, 7, 8, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18});
              this.buttonSprite = Resources.sprites[0];
              this.buttonIconSprite = Resources.sprites[1];
              this.dialogSprite = Resources.sprites[2];
              this.softkeySprite = Resources.sprites[7];
              this.leftArrowSprite = Resources.sprites[3];
              this.rightArrowSprite = Resources.sprites[4];
              this.selectorSprite = Resources.sprites[5];
              this.lockSprite = Resources.sprites[6];
              this.bonusSprite = Resources.sprites[8];
              this.carSprites = new Sprite[]{Resources.sprites[9], Resources.sprites[10], Resources.sprites[11]};
              this.effectSprites = new Sprite[]{Resources.sprites[12], Resources.sprites[13], Resources.sprites[14], Resources.sprites[15], Resources.sprites[16], Resources.sprites[17], Resources.sprites[18]};
              // The state change comes before loading is cleared, so the next update already runs
              // the next substate.
              this.setState(0, 1, false);
              this.loading = false;
              break;
            }
            case 1: {
              if (this.inTransition || this.loading) break;
              this.loading = true;
              this.menuIndex = 0;
              // The width left after two buttons is split into three equal gaps. For example,
              // width 240 with 80-pixel buttons gives columns at 26 and 132.
              int buttonX = (Screen.width - (this.buttonSprite.getWidth() << 1)) / 3;
              // The height above the softkey bar, minus three buttons, is split into four gaps.
              // For example, 320 - 20 - 240 = 60 gives gaps of 15 and rows at 15, 110 and 205.
              int gap = (Screen.height - this.softkeySprite.getHeight() - this.buttonSprite.getHeight() * 3) / 4;
              int index = 0;
              // two columns of three buttons
              for (int row = 0; row < 3; ++row) {
                int buttonY = gap + row * (this.buttonSprite.getHeight() + gap);
                // Even entries hold the left column and odd entries the right, row by row.
                this.menuButtons[index] = new Rect(buttonX, buttonY, this.buttonSprite.getWidth(), this.buttonSprite.getHeight());
                this.menuButtons[index + 1] = new Rect((buttonX << 1) + this.buttonSprite.getWidth(), buttonY, this.buttonSprite.getWidth(), this.buttonSprite.getHeight());
                index += 2;
              }
              this.logoImage.getWidth();
              this.carSprites[this.carIndex].getWidth();
              this.logoHeight = this.logoImage.getHeight();
              this.logoOffsetY = 0;
              // logo offset tuned per screen size
              if (Screen.width == 480 && Screen.height == 800) {
                this.logoOffsetY = this.logoHeight >> 3;
              } else if (Screen.width == 480 && Screen.height == 696) {
                this.logoOffsetY = this.logoHeight >> 5;
              } else if (Screen.width == 480 && Screen.height == 640) {
                this.logoOffsetY = -(this.logoHeight >> 5);
              } else if (Screen.width == 480 && Screen.height == 360) {
                this.logoOffsetY = this.logoHeight >> 5;
              } else if (Screen.width == 360 && Screen.height == 640) {
                this.logoOffsetY = this.logoHeight >> 2;
              } else if (Screen.width == 240 && Screen.height == 432) {
                this.logoOffsetY = this.logoHeight >> 2;
              } else if (Screen.width == 240 && Screen.height == 400) {
                this.logoOffsetY = this.logoHeight >> 3;
              } else if (Screen.width == 240 && Screen.height == 348) {
                this.logoOffsetY = this.logoHeight >> 5;
              } else if (Screen.width == 240 && Screen.height == 287) {
                this.logoOffsetY = this.logoHeight >> 5;
              } else if (Screen.width == 220 && Screen.height == 176) {
                this.logoOffsetY = this.logoHeight >> 5;
              } else if (Screen.width >= 176 && Screen.width <= 208 && Screen.height >= 200 && Screen.height <= 208) {
                this.logoOffsetY = this.logoHeight >> 5;
              }
              // The dialog is 1.5 times the sprite height and 1.125 times its width, centred on
              // screen. For example, a 100x40 sprite gives a 112x60 dialog.
              this.dialogHeight = this.dialogSprite.getHeight() + (this.dialogSprite.getHeight() >> 1);
              int dialogWidth = this.dialogSprite.getWidth() + (this.dialogSprite.getWidth() >> 3);
              int dialogY = (Screen.height >> 1) - (this.dialogHeight >> 1);
              this.dialogRect = new Rect((Screen.width >> 1) - (dialogWidth >> 1), dialogY, dialogWidth, this.dialogHeight);
              // One tile more than the screen needs, so a copy can overlap the edge. For example,
              // height 320 with 64-pixel tiles gives 6 tiles and a 384-pixel loop.
              this.roadTileCount = Screen.height / this.roadImages[this.roadIndex].getHeight() + 1;
              this.roadLoopHeight = this.roadTileCount * this.roadImages[this.roadIndex].getHeight();
              this.roadOffsetA = 0;
              // The second copy starts one full loop above the first.
              this.roadOffsetB = -this.roadLoopHeight;
              this.resetGame();
              this.layoutMenu();
              this.bobDirection = 1;
              this.bobOffset = 0;
              // The bob step follows the shorter screen side. Below 120 px wide (or 160 px high in
              // landscape) it is 0 and the logo stays still.
              this.bobStep = Screen.width / 120;
              if (Screen.width > Screen.height) {
                this.bobStep = Screen.height / 160;
              }
              this.setState(0, 2, false);
              this.loading = false;
              break;
            }
            case 2: {
              // introDelay is counted down by elapsed time before the bobbing starts.
              if (this.introDelay > 0) {
                this.introDelay = (int)(this.introDelay - l);
                break;
              }
              this.setState(0, 3, false);
              break;
            }
            case 3: {
              // The logo moves every second update and turns at plus or minus twice the step. For
              // step 2: 0, 2, 4, then back through 2, 0, -2, -4.
              ++this.bobTick;
              if (this.bobTick <= 1) break;
              this.bobTick = 0;
              if (this.bobDirection > 0) {
                this.bobOffset += this.bobStep;
                if (this.bobOffset < this.bobStep << 1) break;
                this.bobDirection = -1;
                break;
              }
              this.bobOffset -= this.bobStep;
              if (this.bobOffset > -(this.bobStep << 1)) break;
              this.bobDirection = 1;
              break;
            }
          }
          break;
        }
        case 1: {
          switch (this.subState) {
            case 0: {
              this.updateMenu();
              break;
            }
            case 1: {
              // The text scrolls one font line per update while the key is held, kept within 0 to
              // maxScrollY.
              if ((Keys.isActionDown(1) || Keys.isKeyDown(50)) && this.scrollY > 0) {
                this.scrollY -= this.font.getHeight();
                if (this.scrollY < 0) {
                  this.scrollY = 0;
                }
              }
              if ((Keys.isActionDown(2) || Keys.isKeyDown(56)) && this.scrollY < this.maxScrollY) {
                this.scrollY += this.font.getHeight();
                if (this.scrollY <= this.maxScrollY) break;
                this.scrollY = this.maxScrollY;
                break;
              }
              break;
            }
            case 4: {
              // Set on first use, so a shop slide takes eight updates of an eighth of the width.
              if (this.shopSlideStep == 0) {
                this.shopSlideStep = Screen.width >> 3;
              }
              if (this.shopSlidingPrev || this.shopSlidingNext) {
                if (this.shopSlideX != Screen.width) {
                  this.shopSlideX += this.shopSlideStep;
                  if (this.shopSlideX > Screen.width) {
                    this.shopSlideX = Screen.width;
                  }
                } else {
                  // The selection changes only when the slide has fully crossed the screen.
                  // Indexes stay within 0 to 2 for cars and 0 to 3 for roads, matching the three
                  // car and four road images. The active car and road follow the item being
                  // browsed.
                  if (this.shopSlidingPrev) {
                    this.shopSlidingPrev = false;
                    if (this.shopTab == 0) {
                      if (this.shopCarIndex > 0) {
                        --this.shopCarIndex;
                        this.carIndex = this.shopCarIndex;
                      }
                    } else if (this.shopRoadIndex > 0) {
                      --this.shopRoadIndex;
                      this.roadIndex = this.shopRoadIndex;
                    }
                  } else if (this.shopSlidingNext) {
                    this.shopSlidingNext = false;
                    if (this.shopTab == 0) {
                      if (this.shopCarIndex < 2) {
                        ++this.shopCarIndex;
                        this.carIndex = this.shopCarIndex;
                      }
                    } else if (this.shopRoadIndex < 3) {
                      ++this.shopRoadIndex;
                      this.roadIndex = this.shopRoadIndex;
                    }
                  }
                  this.shopSlideX = 0;
                }
              }
              // Shown money walks toward the real balance by moneyStep in either direction and is
              // clamped so it stops exactly on it.
              if (this.shownMoney != Flags.money) {
                if (this.shownMoney < Flags.money) {
                  this.shownMoney += this.moneyStep;
                  if (this.shownMoney > Flags.money) {
                    this.shownMoney = Flags.money;
                  }
                } else {
                  this.shownMoney -= this.moneyStep;
                  if (this.shownMoney < Flags.money) {
                    this.shownMoney = Flags.money;
                  }
                }
              }
              // Set on first use: a coin 24 pixels wide gives a step of 2.
              if (this.shakeStep == 0) {
                this.shakeStep = (this.coinImage.getWidth() >> 4) + 1;
                this.shakeOffset = 0;
                this.shakeDirection = 1;
                this.shakeCounter = 0;
              }
              // Only an unowned item whose price the shown money covers is shaken.
              if (this.shopTab == 0 && !Flags.carsOwned[this.shopCarIndex] || this.shopTab == 1 && !Flags.roadsOwned[this.shopRoadIndex]) {
                // shake the price of an affordable item once a second
                if (this.shopTab == 0 && this.shownMoney >= Constants.carPrices[this.shopCarIndex] || this.shopTab == 1 && this.shownMoney >= Constants.roadPrices[this.shopRoadIndex]) {
                  if (this.shaking) {
                    // One swing runs 0, +step, 0, -step, 0 and bumps the counter once, on the
                    // positive peak. After three swings the shake stops exactly at offset 0.
                    if (this.shakeDirection > 0) {
                      this.shakeOffset += this.shakeStep;
                      if (this.shakeOffset > 0) {
                        ++this.shakeCounter;
                        this.shakeDirection = -1;
                      }
                    } else if (this.shakeDirection < 0) {
                      this.shakeOffset -= this.shakeStep;
                      if (this.shakeOffset == 0) {
                        if (this.shakeCounter >= 3) {
                          this.shaking = false;
                          this.shakeCounter = 0;
                        }
                      } else if (this.shakeOffset < 0) {
                        this.shakeDirection = 1;
                      }
                    }
                  } else if (this.shakeCounter < 1000) {
                    this.shakeCounter = (int)(this.shakeCounter + l);
                    if (this.shakeCounter >= 1000) {
                      this.shakeCounter = 0;
                      this.shaking = true;
                    }
                  }
                }
                break;
              }
              // Owned items drop any shake in progress so the price sits still.
              if (this.shaking) {
                this.shaking = false;
              }
              if (this.shakeCounter != 0) {
                this.shakeCounter = 0;
              }
              if (this.shakeDirection != 1) {
                this.shakeDirection = 1;
              }
              if (this.shakeOffset == 0) break;
              this.shakeOffset = 0;
              break;
            }
          }
          break;
        }
        case 2: {
          switch (this.subState) {
            case 0: {
              if (!this.gamePaused) {
                if (!this.panelShowing && !this.panelHiding && !this.inTransition) {
                  this.roadOffsetA += this.scrollDelta(this.speed);
                  this.roadOffsetB += this.scrollDelta(this.speed);
                  // Two copies of the tiled road scroll together. Whichever passes the loop height
                  // is placed one loop above the other, so there is never a gap.
                  if (this.roadOffsetA > this.roadLoopHeight) {
                    this.roadOffsetA = this.roadOffsetB - this.roadLoopHeight;
                  } else if (this.roadOffsetB > this.roadLoopHeight) {
                    this.roadOffsetB = this.roadOffsetA - this.roadLoopHeight;
                  }
                }
                if (!this.panelShowing && !this.panelHiding && !this.inTransition) {
                  if (!this.crashing) {
                    // When one direction is held while the other is still gliding, the glide is
                    // dropped so the held key takes over at once.
                    if (this.leftPressed && this.steeringLeft && !this.rightPressed && this.steeringRight) {
                      this.steeringRight = false;
                    }
                    if (this.rightPressed && this.steeringRight && !this.leftPressed && this.steeringLeft) {
                      this.steeringLeft = false;
                    }
                    // With no key held and no glide left, the car drifts back into the lane range
                    // at a speed-dependent rate, clamped so it lands on the edge of that range.
                    if (!this.leftPressed && !this.rightPressed && !this.steeringLeft && !this.steeringRight) {
                      // no steering: drift back into the lane
                      if (this.carX < this.laneLeftX) {
                        this.carX += centeringStep(this.speed);
                        if (this.carX > this.laneLeftX) {
                          this.carX = this.laneLeftX;
                        }
                        // carX is the car's centre and carRect.x its left edge, so the two must be
                        // updated together.
                        this.carRect.x = this.carX - (this.carRect.width >> 1);
                      } else if (this.carX > this.laneRightX) {
                        this.carX -= centeringStep(this.speed);
                        if (this.carX < this.laneRightX) {
                          this.carX = this.laneRightX;
                        }
                        this.carRect.x = this.carX - (this.carRect.width >> 1);
                      }
                    } else if (!this.leftPressed && !this.steeringLeft || this.rightPressed || this.steeringRight) {
                      if ((this.rightPressed || this.steeringRight) && !this.leftPressed && !this.steeringLeft) {
                        if (this.rightPressed && this.steeringRight) {
                          this.steerSpeed += this.steerAcceleration;
                          if (this.steerSpeed >= this.maxSteerSpeed(this.speed)) {
                            this.steerSpeed = this.maxSteerSpeed(this.speed);
                          }
                        } else if (this.steeringRight) {
                          this.steerSpeed -= this.steerAcceleration;
                          if (this.steerSpeed <= 0) {
                            this.steerSpeed = 0;
                            this.steeringRight = false;
                          }
                        }
                        if (this.carX < this.carMaxX) {
                          this.carX += this.steerSpeed;
                          if (this.carX > this.carMaxX) {
                            this.carX = this.carMaxX;
                          }
                          this.carRect.x = this.carX - (this.carRect.width >> 1);
                        }
                      }
                    } else {
                      if (this.leftPressed && this.steeringLeft) {
                        this.steerSpeed += this.steerAcceleration;
                        if (this.steerSpeed >= this.maxSteerSpeed(this.speed)) {
                          this.steerSpeed = this.maxSteerSpeed(this.speed);
                        }
                      } else if (this.steeringLeft) {
                        this.steerSpeed -= this.steerAcceleration;
                        if (this.steerSpeed <= 0) {
                          this.steerSpeed = 0;
                          this.steeringLeft = false;
                        }
                      }
                      if (this.carX > this.carMinX) {
                        this.carX -= this.steerSpeed;
                        if (this.carX < this.carMinX) {
                          this.carX = this.carMinX;
                        }
                        this.carRect.x = this.carX - (this.carRect.width >> 1);
                      }
                    }
                    // Braking removes twice the car's brake force per update and never goes below
                    // 20. steerAcceleration depends on speed, so it is recomputed whenever speed
                    // changes and a steer factor is set.
                    if (this.braking) {
                      if (this.speed > 20) {
                        this.speed -= Constants.brakeForces[this.carIndex] << 1;
                        if (this.speed < 20) {
                          this.speed = 20;
                        }
                        if (this.steerFactor > 0) {
                          this.steerAcceleration = this.computeSteerAcceleration(this.speed, this.steerFactor);
                        }
                      }
                    } else if (this.slowingDown) {
                      --this.slowdownTimer;
                      if (this.slowdownTimer <= 0) {
                        this.slowingDown = false;
                      }
                    } else if (this.speed < Constants.maxSpeeds[this.carIndex]) {
                      this.speed += this.accelerationStep(Constants.accelerations[this.carIndex]);
                      if (this.speed > Constants.maxSpeeds[this.carIndex]) {
                        this.speed = Constants.maxSpeeds[this.carIndex];
                      }
                      if (this.steerFactor > 0) {
                        this.steerAcceleration = this.computeSteerAcceleration(this.speed, this.steerFactor);
                      }
                    }
                  }
                  // A crashing car is carried down the screen by the road scroll.
                  if (this.crashing) {
                    this.carRect.y += this.scrollDelta(this.speed);
                  }
                  if (!this.crashing) {
                    this.updateTraffic(l, this.steerSpeed);
                  }
                }
                this.updateVehicles();
                if (!this.panelShowing && !this.panelHiding && !this.inTransition) {
                  if (this.bonusDelay > 0) {
                    this.bonusDelay = (int)(this.bonusDelay - l);
                  } else {
                    this.carSprites[this.carIndex].setFrame(this.carFrame);
                    this.carSprites[this.carIndex].setPosition(this.carRect.x, this.carRect.y);
                    this.bonusSprite.setFrame(0);
                    this.bonusSprite.setPosition(this.bonusRect.x, this.bonusRect.y);
                    // Sprite positions are set just before the test because the same sprites are
                    // also used for drawing. The true argument makes the test pixel-level.
                    if (this.carSprites[this.carIndex].collidesWith(this.bonusSprite, true)) {
                      // The cap is checked before adding, so the score can end up above it by one
                      // bonus value.
                      if (this.bonusScore < 9999999) {
                        this.bonusScore += this.bonusValue;
                      }
                      int value = this.bonusValue;
                      int centerX = this.bonusRect.centerX();
                      int centerY = this.bonusRect.centerY();
                      String text = "+" + value;
                      int textX = centerX - (this.font.charsWidth(text.toCharArray()) >> 1);
                      // The text is centred on the bonus and lifted by one and a quarter font
                      // heights.
                      int textY = centerY - this.font.getHeight() - (this.font.getHeight() >> 2);
                      // use the first free popup slot
                      for (int i = 0; i < this.popupLife.length; ++i) {
                        if (this.popupLife[i] != -1 || this.popupDelay[i] > 0) continue;
                        this.popupX[i] = textX;
                        this.popupY[i] = textY;
                        this.popupDelay[i] = 250;
                        this.popupLife[i] = 1000;
                        this.popupValue[i] = value;
                        break;
                      }
                      this.respawnBonus();
                    } else {
                      // A bonus that was missed scrolls with the road and respawns once it drops
                      // below the screen.
                      this.bonusRect.y += this.scrollDelta(this.speed);
                      if (this.bonusRect.y > Screen.height) {
                        this.respawnBonus();
                      }
                    }
                  }
                }
                if (!this.crashing) {
                  // Distance builds only while the car sits at its base row and drives at 100 or
                  // more, and stops at 9999999.
                  if (!this.panelShowing && !this.panelHiding && !this.inTransition && this.carRect.y == this.carBaseY && this.distance < 9999999 && this.speed >= 100) {
                    int step;
                    // Speed 250 gives 250 / 50 * 3 = 15 hundredths per update, or 30 in the left
                    // half.
                    if (this.speed >= 300) {
                      step = this.speed / 50 << 2;
                    } else if (this.speed >= 200) {
                      step = this.speed / 50 * 3;
                    } else if (this.speed >= 100) {
                      step = this.speed / 50 << 1;
                    } else {
                      step = this.speed / 50;
                    }
                    // driving in the left half counts double
                    if (this.carRect.centerX() + (this.carRect.width >> 4) < Screen.width >> 1) {
                      step <<= 1;
                    }
                    this.distanceFraction += step;
                    // Whole units carry out of the hundredths. For example, 90 + 15 = 105 adds one
                    // unit and keeps 5. At most one unit is added per update.
                    if (this.distanceFraction > 100) {
                      this.distanceFraction -= 100;
                      ++this.distance;
                    }
                  }
                  this.checkCollisions();
                }
              }
              // While crashing, speed rises toward 200 so the car clears the screen faster. On
              // 240-wide screens 260 to 287 high it rises by 10 per update, elsewhere by 5.
              if (this.crashing) {
                if (this.speed < 200) {
                  if (Screen.width == 240 && Screen.height >= 260 && Screen.height <= 287) {
                    this.speed += 10;
                  } else {
                    this.speed += 5;
                  }
                }
                // The car counts as gone only when it is below the screen by the height of the
                // last effect sprite.
                if (this.carRect.y > Screen.height + this.effectSprites[6].getHeight()) {
                  this.crashing = false;
                  // showingResults makes sure the run is finished and the music switched only
                  // once.
                  if (!this.showingResults) {
                    this.showingResults = true;
                    this.shownResultDistance = 0;
                    this.shownResultBonus = 0;
                    this.shownResultExtra = 0;
                    this.shownResultTotal = 0;
                    this.resultStage = 0;
                    this.resultTimer = 0;
                    this.speed = 0;
                    this.boostTimer = 0;
                    this.steerSpeed = 0;
                    this.slowdownTimer = 0;
                    this.steerFactor = 0;
                    this.steerAcceleration = 0;
                    // The results panel starts just below the screen and will settle flush with
                    // its bottom.
                    this.resultsPanelY = Screen.height;
                    this.resultsPanelTargetY = Screen.height - this.panelImage.getHeight();
                    this.resultAction = 0;
                    this.setState(2, 1, false);
                    Screen.sound.stop();
                    Screen.sound.play(Sounds.resultsMusic, -1);
                  }
                }
              }
              this.updatePopups(l);
              // The on-screen distance catches up by 2 per update.
              if (this.shownDistance != this.distance) {
                this.shownDistance += 2;
                if (this.shownDistance > this.distance) {
                  this.shownDistance = this.distance;
                }
              }
              break;
            }
            case 1: {
              this.updateVehicles();
              if (this.showingResults) {
                // Stages: 0 pauses, 1 counts distance, 2 bonus, 3 extra, 4 slides in and counts
                // the total, 5 counts money, 6 raises the panel. A counting stage breaks out every
                // update until its value arrives, so the 300-unit pause below runs only after the
                // count is done.
                if (this.resultStage < 7) {
                  if (this.resultStage == 1) {
                    if (this.shownResultDistance != this.distance) {
                      // Counts up in steps of an eighth of the target, at least 1. For example,
                      // 100 gives steps of 12, and the ninth step clamps to 100.
                      int step = this.distance >> 3;
                      if (step < 1) {
                        step = 1;
                      }
                      this.shownResultDistance += step;
                      if (this.shownResultDistance >= this.distance) {
                        this.shownResultDistance = this.distance;
                        this.resultTimer = 0;
                      }
                      break;
                    }
                  } else if (this.resultStage == 2) {
                    if (this.shownResultBonus != this.resultBonus) {
                      int step = this.resultBonus >> 3;
                      if (step < 1) {
                        step = 1;
                      }
                      this.shownResultBonus += step;
                      if (this.shownResultBonus >= this.resultBonus) {
                        this.shownResultBonus = this.resultBonus;
                        this.resultTimer = 0;
                      }
                      break;
                    }
                  } else if (this.resultStage == 3) {
                    if (this.shownResultExtra != this.resultExtra) {
                      int step = this.resultExtra >> 3;
                      if (step < 1) {
                        step = 1;
                      }
                      this.shownResultExtra += step;
                      if (this.shownResultExtra >= this.resultExtra) {
                        this.shownResultExtra = this.resultExtra;
                        this.resultTimer = 0;
                      }
                      break;
                    }
                  } else if (this.resultStage == 4) {
                    // totalSlide[0] is the resting position. [1] climbs to it and [2] falls to it,
                    // each by a thirtieth of the shorter screen side per update. The total starts
                    // counting only once both have met it.
                    if (this.totalSlide[1] != this.totalSlide[0] || this.totalSlide[2] != this.totalSlide[0]) {
                      int step = Screen.width <= Screen.height ? Screen.width / 30 : Screen.height / 30;
                      this.totalSlide[1] += step;
                      if (this.totalSlide[1] > this.totalSlide[0]) {
                        this.totalSlide[1] = this.totalSlide[0];
                      }
                      this.totalSlide[2] -= step;
                      if (this.totalSlide[2] < this.totalSlide[0]) {
                        this.totalSlide[2] = this.totalSlide[0];
                      }
                      break;
                    }
                    if (this.shownResultTotal != this.resultTotal) {
                      int step = this.resultTotal >> 3;
                      if (step < 1) {
                        step = 1;
                      }
                      this.shownResultTotal += step;
                      if (this.shownResultTotal >= this.resultTotal) {
                        this.shownResultTotal = this.resultTotal;
                        this.resultTimer = 0;
                      }
                      break;
                    }
                  } else if (this.resultStage == 5) {
                    if (this.shownMoney != Flags.money) {
                      if (this.shownMoney < Flags.money) {
                        this.shownMoney += this.moneyStep;
                        if (this.shownMoney > Flags.money) {
                          this.shownMoney = Flags.money;
                          this.resultTimer = 0;
                        }
                      }
                      break;
                    }
                  } else if (this.resultStage == 6) {
                    // The results panel rises at twice the normal slide speed.
                    if (this.resultsPanelY != this.resultsPanelTargetY) {
                      this.resultsPanelY -= this.slideSpeed << 1;
                      if (this.resultsPanelY < this.resultsPanelTargetY) {
                        this.resultsPanelY = this.resultsPanelTargetY;
                      }
                      break;
                    }
                    ++this.resultStage;
                    break;
                  }
                  // Pause between stages. Counts zero resultTimer when they finish, so each pause
                  // is timed from the end of its count.
                  this.resultTimer = (int)(this.resultTimer + l);
                  if (this.resultTimer >= 300) {
                    this.resultTimer -= 300;
                    ++this.resultStage;
                    // With no extra, stage 3 jumps straight to 5, which skips both the extra count
                    // and the total slide.
                    if (this.resultStage == 3 && this.resultExtra <= 0) {
                      this.resultStage = 5;
                    }
                  }
                } else if (this.resultsClosing) {
                  // Closing lowers the panel at twice the slide speed. The chosen action runs only
                  // once it is fully off screen.
                  if (this.resultsPanelY != Screen.height) {
                    this.resultsPanelY += this.slideSpeed << 1;
                    if (this.resultsPanelY > Screen.height) {
                      this.resultsPanelY = Screen.height;
                    }
                  }
                  if (this.resultsPanelY == Screen.height) {
                    this.resultsClosing = false;
                    if (this.resultAction == 1) {
                      this.shopSelection = 0;
                      this.setState(1, 4, false);
                      Screen.sound.stop();
                      Screen.sound.play(0, -1);
                    } else if (this.resultAction == 2) {
                      this.restart(true);
                      this.setState(2, 0, false);
                    }
                  }
                }
              }
              break;
            }
            case 2: {
              this.updateMenu();
              break;
            }
            case 4: {
              this.updateStart(l);
              break;
            }
          }
          break;
        }
      }
      ((Canvas) this.screen).repaint();
    }
  }
}
