package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.FixedMath;
import sk.minotra.ScreenSize;
import sk.minotra.SaveData;
import sk.minotra.util.Constants;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;
import sk.minotra.ui.Font;

/**
 * Draws the snakes, pickups and menu panels. The player's body is in snakeArr, three AI snakes are
 * in snakeArrParalell, and up to 200 items are in snakeItems, with itemType, itemFrame, itemActive
 * and itemShaking sharing its index.
 */
public class GameScreen {
    private Font font;
    private Font altFont;
    private Image imgLogo;
    private Image imgLanguage;
    private Image background;
    private Image imgArrow;
    private Image shadowanim;
    private Image imghigh;
    private Sprite spriteBall;
    private Sprite spriteSelector;
    private Sprite frameAnimAlpha;
    private Sprite spriteArrow;
    private Sprite spriteTime;
    private Sprite spriteMedal;
    private Sprite spriteHint;
    private Sprite frameSelAnim;
    private Sprite spriteBallMini;
    private Constants rm;

    private Rect[] arrowRects = new Rect[2];
    private Rect panelRect;
    private Rect spSound;
    private Rect extraButtonRect;
    private Rect frameRect;

    private Rect[] snakeArr = new Rect[500 + 1];
    private Rect[][] snakeArrParalell = new Rect[3][500 + 1];
    private Rect[] snakeItems = new Rect[200];
    private int state;
    private int pressedState;
    private int lineIndex = 0;
    private int menuSelectionIndex = 0;
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int lineCount = 0;
    private int selectionOffset = 0;
    private int inputState = -1;
    private int readyState = 0;
    private int targetScreen;
    private int currentScreen;
    private int startY;
    private int textAreaHeight;
    private int headSize = 0;
    private int currentBlocks = 0;
    private int pointerX = -1;
    private int pointerY = -1;
    private int wrapColorIndex = 0;
    private int wrapOffsetX = 0;
    private int wrapAnchorY = 0;
    private int[] aiHeadSize = new int[3];
    private int[] sizes = new int[3];
    private int[] aiTargetX = new int[3];
    private int[] aiTargetY = new int[3];
    private int[] aiColor = new int[3];
    private int[] itemType = new int[200];
    private int[] itemFrame = new int[200];
    private int eyeLeftX = 0;
    private int eyeLeftY = 0;
    private int eyeRightX = 0;
    private int eyeRightY = 0;
    private int[] aiEyeLeftX = new int[3];
    private int[] aiEyeLeftY = new int[3];
    private int[] aiEyeRightX = new int[3];
    private int[] aiEyeRightY = new int[3];
    private int[] aiDeathTimer = new int[3];
    private boolean busy = false;
    private boolean inputLocked = false;
    private boolean blinkOff = false;
    private boolean[] itemActive = new boolean[200];
    private boolean[] itemShaking = new boolean[200];
    private boolean playerDead = false;
    private boolean[] aiDead = new boolean[3];
    private boolean powered = false;
    private boolean[] aiPowered = new boolean[3];
    private boolean poweredFlash = false;
    private boolean[] aiPoweredFlash = new boolean[3];
    /**
     * Fixed when the object is built. Both player and AI pupils aim from this point.
     */
    private int centerX = ScreenSize.width >> 1;
    private int centerY = ScreenSize.height >> 1;

    private void drawSnake(Graphics g, boolean useWrapAround) {
        int minBlocksX = 0;
        int minBlocksY = 0;

        if (useWrapAround) {

            // Wrap mode reads snakeArr[currentBlocks - 1], so it needs currentBlocks of at least 1
            // and non-null entries up to the tail.
            int deltaX = Math.abs(snakeArr[0].x - snakeArr[currentBlocks - 1].x);
            // Half the head-to-tail x distance plus wrapOffsetX is added to every block and eye. A
            // head at 40, a tail at 200 and a wrapOffsetX of 10 give 90.
            minBlocksX = (deltaX >> 1) + wrapOffsetX;

            // A wrapAnchorY of 400 on a 320-high screen adds 240 to every y.
            minBlocksY = wrapAnchorY - (ScreenSize.height >> 1);
        }
        // A dead player blinks: nothing at all is drawn on frames where blinkOff is set.
        if (playerDead && blinkOff) {
            return;
        }
        // colour index bounces between 0 and 8 along the body
        int c = 0;
        // This pass only moves c and cr to the point a walk of currentBlocks - 1 steps ends on. c
        // always stays within 0..8, the range handed to lookupTable.
        int cr = 1;
        for (int i = 1; i < currentBlocks; i++) {
            if (cr > 0) {
                if (c < 8) {
                    c++;
                } else {
                    c--;
                    cr = -1;
                }
            } else {
                if (c > 0) {
                    c--;
                } else {
                    c++;
                    cr = 1;
                }
            }
        }
        // Outline width for the powered flash, from the shorter screen side: 240x320 gives 1,
        // 480x800 gives 2, never less than 1.
        int sizeOfDot = ScreenSize.width <= ScreenSize.height ? ScreenSize.width / 200 : ScreenSize.height / 200;
        if (sizeOfDot < 1) {
            sizeOfDot = 1;
        }
        // Starting from where the first walk ended, with its direction reversed, retraces that
        // walk backwards. Block i therefore gets the colour index a head-to-tail count reaches
        // after i steps, so a block's colour depends only on its index, not on the snake's length.
        int crHelpGradient = -1 * cr;
        // body is drawn from the tail towards the head
        for (int i = currentBlocks - 1; i >= 1; i--) {
            if (useWrapAround) {
                if (snakeArr[i].x + minBlocksX < ScreenSize.width
                        && snakeArr[i].right() + minBlocksX >= 0
                        && snakeArr[i].y + minBlocksY < ScreenSize.height
                        && snakeArr[i].bottom() + minBlocksY >= 0) {
                    FixedMath.fillRect(g, lookupTable(wrapColorIndex, c), snakeArr[i].x + minBlocksX, snakeArr[i].y + minBlocksY, snakeArr[i].width, snakeArr[i].height);

                }
                if (crHelpGradient > 0) {
                    if (c < 8) {
                        c++;
                    } else {
                        c--;
                        crHelpGradient = -1;
                    }
                } else {
                    if (c > 0) {
                        c--;
                    } else {
                        c++;
                        crHelpGradient = 1;
                    }
                }
            } else {
                if (snakeArr[i].x < ScreenSize.width
                        && snakeArr[i].right() >= 0
                        && snakeArr[i].y < ScreenSize.height
                        && snakeArr[i].bottom() >= 0) {
                    // While flashing, each block grows by sizeOfDot on every side. Index 0 is
                    // never painted by this loop; the eyes mark the head.
                    if (powered && poweredFlash) {
                        FixedMath.fillRect(g, lookupTable(SaveData.snakeColor, c), snakeArr[i].x - sizeOfDot, snakeArr[i].y - sizeOfDot, snakeArr[i].width + (sizeOfDot << 1), snakeArr[i].height + (sizeOfDot << 1));
                    } else {
                        FixedMath.fillRect(g, lookupTable(SaveData.snakeColor, c), snakeArr[i].x, snakeArr[i].y, snakeArr[i].width, snakeArr[i].height);

                    }
                }
                if (crHelpGradient > 0) {
                    if (c < 8) {
                        c++;
                    } else {
                        c--;
                        crHelpGradient = -1;
                    }
                } else {
                    if (c > 0) {
                        c--;
                    } else {
                        c++;
                        crHelpGradient = 1;
                    }
                }

            }

        }
        // eyes
        int eyeSize = headSize >> 1;
        if (eyeSize < 4) {
            eyeSize = 4;
        }
        if (useWrapAround) {
            FixedMath.fillRect(g, 0xFFFFFF, eyeLeftX - (eyeSize >> 1) + minBlocksX, eyeLeftY - (eyeSize >> 1) + minBlocksY, eyeSize, eyeSize);
            FixedMath.fillRect(g, 0xFFFFFF, eyeRightX - (eyeSize >> 1) + minBlocksX, eyeRightY - (eyeSize >> 1) + minBlocksY, eyeSize, eyeSize);
        } else {
            FixedMath.fillRect(g, 0xFFFFFF, eyeLeftX - (eyeSize >> 1), eyeLeftY - (eyeSize >> 1), eyeSize, eyeSize);
            FixedMath.fillRect(g, 0xFFFFFF, eyeRightX - (eyeSize >> 1), eyeRightY - (eyeSize >> 1), eyeSize, eyeSize);
        }
        int targetX = pointerX;
        int targetY = pointerY;
        if (useWrapAround) {
            // With targetY on the centre row the vertical difference is zero, so in wrap mode the
            // pupils look only left or right.
            targetY = ScreenSize.height >> 1;
        }
        // pupils look from the screen centre towards the target point
        double ua = FixedMath.atan2(targetY - centerY, targetX - centerX);
        int axis = eyeSize / 3 - 1;
        if (axis < 2) {
            axis = 2;
        }
        // Integer division drops the fraction: a cos of 707 with axis 3 gives 2121 / 1000 = 2
        // pixels.
        int axisX = eyeLeftX + (FixedMath.cos(ua) * axis) / 1000;
        int axisY = eyeLeftY + (FixedMath.sin(ua) * axis) / 1000;

        int axisX2 = eyeRightX + (FixedMath.cos(ua) * axis) / 1000;
        int axisY2 = eyeRightY + (FixedMath.sin(ua) * axis) / 1000;
        // A headSize of 16 gives 8-pixel eyes and 5-pixel pupils. Its axis, 8 / 3 - 1 = 1, is
        // raised to 2.
        int pupilSize = eyeSize - (eyeSize >> 2) - 1;
        if (pupilSize < 3) {
            pupilSize = 3;
        }
        if (useWrapAround) {
            FixedMath.fillRect(g, 0, (axisX) - (pupilSize >> 1) + minBlocksX, (axisY) - (pupilSize >> 1) + minBlocksY, pupilSize, pupilSize);
            FixedMath.fillRect(g, 0, (axisX2) - (pupilSize >> 1) + minBlocksX, (axisY2) - (pupilSize >> 1) + minBlocksY, pupilSize, pupilSize);

            drawEyeShine(g, axisX - (pupilSize >> 1) + minBlocksX, axisY - (pupilSize >> 1) + minBlocksY, pupilSize);
            drawEyeShine(g, axisX2 - (pupilSize >> 1) + minBlocksX, axisY2 - (pupilSize >> 1) + minBlocksY, pupilSize);

        } else {
            FixedMath.fillRect(g, 0, axisX - (pupilSize >> 1), axisY - (pupilSize >> 1), pupilSize, pupilSize);
            FixedMath.fillRect(g, 0, axisX2 - (pupilSize >> 1), axisY2 - (pupilSize >> 1), pupilSize, pupilSize);

            drawEyeShine(g, axisX - (pupilSize >> 1), axisY - (pupilSize >> 1), pupilSize);
            drawEyeShine(g, axisX2 - (pupilSize >> 1), axisY2 - (pupilSize >> 1), pupilSize);
        }

    }

    // two white highlight squares on a pupil
    private static void drawEyeShine(Graphics g, int ex, int ey, int cstg) {
        // A 9-pixel pupil at (ex, ey) gets a 4-pixel square at (ex+1, ey+1) and a 2-pixel one at
        // (ex+4, ey+3).
        ex -= 1;
        ey -= 1;
        int stad = cstg / 3;
        int inh = cstg / 6;
        if (cstg % 2 != 0) {
            stad++;
            inh++;
        }
        // The minimums keep both squares visible on tiny pupils: for cstg 3 the shares work out to
        // 2 and 1 but are drawn as 3 and 2.
        if (stad < 3) {
            stad = 3;
        }
        if (inh < 2) {
            inh = 2;
        }
        int x1 = (ex + (cstg / 6));
        int x2 = (ex + (cstg >> 1));
        if (cstg % 2 != 0) {
            x1++;
            x2++;
        }
        int y1 = (ey + (cstg >> 2));
        int y2 = (ey + (cstg >> 1) - (inh >> 1));
        if (cstg % 2 != 0) {
            y2++;
        }
        // fix
        if (inh <= 2 && ScreenSize.width >= 360 && ScreenSize.height >= 640) {
            // This applies only on screens of at least 360x640 and only when the small square is
            // at its 2-pixel minimum.
            x1++;
            x2++;
            y2++;
        }
        // draw
        if (stad > 0) {
            FixedMath.fillRect(g, 0xFFFFFF, x1, y1, stad, stad);
        }
        if (inh > 0) {
            FixedMath.fillRect(g, 0xFFFFFF, x2, y2, inh, inh);
        }
    }

    private void drawSnakeParalell(Graphics g) {
        for (int p = 0; p < 3; p++) {

            // A dead AI snake is still drawn while aiDeathTimer[p] is above zero.
            if (aiDead[p] && aiDeathTimer[p] <= 0) {
                continue;
            }
            int dotSize = ScreenSize.width > ScreenSize.height ? ScreenSize.height / 200 : ScreenSize.width / 200;

            if (dotSize < 1) {
                dotSize = 1;
            }

            // longer snakes get a thicker outline
            int u = (sizes[p] - currentBlocks);
            // The extra outline is u / 250, so nothing changes until the AI snake is 250 blocks
            // longer than the player. A u of 200 adds 0 and a u of 300 adds 1.
            if (u > 0) {
                if (u > 125) {
                    dotSize += (u / 250);
                }
            }

            int c = 0;
            int cr = 1;
            for (int i = 1; i < sizes[p]; i++) {
                if (cr > 0) {
                    if (c < 8) {
                        c++;
                    } else {
                        c--;
                        cr = -1;
                    }
                } else {
                    if (c > 0) {
                        c--;
                    } else {
                        c++;
                        cr = 1;
                    }
                }
            }
            int minus = cr * -1;
            // Uses the same head-anchored colour walk as the player's body. sizes[p] must be at
            // least 2, since block 1 is read below.
            for (int i = sizes[p] - 1; i >= 1; i--) {
                if (!(snakeArrParalell[p][i].x > ScreenSize.width
                        || snakeArrParalell[p][i].right() < 0
                        || snakeArrParalell[p][i].y > ScreenSize.height
                        || snakeArrParalell[p][i].bottom() < 0)) {

                    if (aiPowered[p] && aiPoweredFlash[p]) {
                        FixedMath.fillRect(g,
                                lookupTable(aiColor[p], c),
                                snakeArrParalell[p][i].x - dotSize,
                                snakeArrParalell[p][i].y - dotSize,
                                snakeArrParalell[p][i].width + (dotSize << 1),
                                snakeArrParalell[p][i].height + (dotSize << 1)
                        );
                    } else {
                        FixedMath.fillRect(g,
                                lookupTable(aiColor[p], c),
                                snakeArrParalell[p][i].x,
                                snakeArrParalell[p][i].y,
                                snakeArrParalell[p][i].width,
                                snakeArrParalell[p][i].height
                        );

                    }

                }

                if (minus > 0) {
                    if (c < 8) {
                        c++;
                    } else {
                        c--;
                        minus = -1;
                    }
                } else {
                    if (c > 0) {
                        c--;
                    } else {
                        c++;
                        minus = 1;
                    }
                }
            }

            // The eyes are skipped when block 1, next to the head, is off screen, while the body
            // above is still drawn.
            if (snakeArrParalell[p][1].x > ScreenSize.width
                    || snakeArrParalell[p][1].right() < 0
                    || snakeArrParalell[p][1].y > ScreenSize.height
                    || snakeArrParalell[p][1].bottom() < 0) {
                continue;
            }

            int sizeY = aiHeadSize[p] >> 1;
            if (sizeY < 4) {
                sizeY = 4;
            }

            FixedMath.fillRect(g, 0xFFFFFF,
                    aiEyeLeftX[p] - (sizeY >> 1),
                    aiEyeLeftY[p] - (sizeY >> 1),
                    sizeY,
                    sizeY
            );

            FixedMath.fillRect(g, 0xFFFFFF,
                    aiEyeRightX[p] - (sizeY >> 1),
                    aiEyeRightY[p] - (sizeY >> 1),
                    sizeY,
                    sizeY
            );

            // pupils look from the screen centre towards the snake's target
            double u_a = FixedMath.atan2(
                    aiTargetY[p] - centerY,
                    aiTargetX[p] - centerX
            );

            int a = sizeY / 3 - 1;

            if (a < 2) {
                a = 2;
            }

            int shX = (FixedMath.cos(u_a) * a) / 1000;
            int shY = (FixedMath.sin(u_a) * a) / 1000;
            int movedAxisX = (aiEyeLeftX[p]) + shX;
            int movedAxisY = (aiEyeLeftY[p]) + shY;
            int movedAxisX2 = (aiEyeRightX[p]) + shX;
            int movedAxisY2 = (aiEyeRightY[p]) + shY;

            int stade = sizeY - (sizeY >> 2) - 1;

            if (stade < 3) {
                stade = 3;
            }

            // nudge the pupils by a pixel when the target lies almost straight along an axis
            if (Math.abs(aiTargetY[p] - centerY) <= headSize) {
                // When the target lies within headSize pixels of the centre row or column, the
                // pupils move one pixel back towards the centre. A target left of centre shifts
                // them right; a target above shifts them down.
                if (aiTargetX[p] < centerX) {
                    movedAxisX++;
                    movedAxisX2++;
                } else {
                    movedAxisX--;
                    movedAxisX2--;
                }
            } else if (Math.abs(aiTargetX[p] - centerX) <= headSize) {
                if (aiTargetY[p] < centerY) {
                    movedAxisY++;
                    movedAxisY2++;
                } else {
                    movedAxisY--;
                    movedAxisY2--;
                }
            }
            // pixel corrections for small screens
            if (ScreenSize.width < 320 || ScreenSize.height < 480) {
                // On screens from 240x287 up to below 320x480, u_a just around 0 moves the pupils
                // right, u_a between 1.37 and 1.77 moves them down, and values in between move
                // them both ways.
                if (ScreenSize.width >= 240 && ScreenSize.height >= 287) {
                    if (u_a > -0.2 && u_a < 0.2) {
                        movedAxisX++;
                        movedAxisX2++;
                    } else if (u_a > 1.37 && u_a < 1.77) {
                        movedAxisY++;
                        movedAxisY2++;
                    } else if (u_a >= 0.2 && u_a <= 1.37) {
                        movedAxisX++;
                        movedAxisX2++;
                        movedAxisY++;
                        movedAxisY2++;
                    }
                } else if (!(u_a > 2.94) && !(u_a < -2.94)) {
                    // On the smallest screens, only a u_a between -1.77 and -1.37 lifts the pupils
                    // a pixel.
                    if ((!(u_a > 1.37) || !(u_a < 1.77)) && u_a > -1.77 && u_a < -1.37) {
                        movedAxisY--;
                        movedAxisY2--;
                    }
                } else {
                    // A u_a beyond 2.94 either way moves the pupils one pixel left.
                    movedAxisX--;
                    movedAxisX2--;
                }
            }
            FixedMath.fillRect(g, 0,
                    movedAxisX - (stade >> 1),
                    movedAxisY - (stade >> 1),
                    stade,
                    stade
            );

            FixedMath.fillRect(g, 0,
                    movedAxisX2 - (stade >> 1),
                    movedAxisY2 - (stade >> 1),
                    stade,
                    stade
            );

            drawEyeShine(g,
                    movedAxisX - (stade >> 1),
                    movedAxisY - (stade >> 1),
                    stade
            );

            drawEyeShine(g,
                    movedAxisX2 - (stade >> 1),
                    movedAxisY2 - (stade >> 1),
                    stade
            );

        }
    }

    private void drawItems(Graphics g) {
        int movedX = 0;
        int movedY = 0;

        // shake amplitude
        int dotSize = ScreenSize.width < ScreenSize.height ? ScreenSize.width / 240 : ScreenSize.height / 240;
        // A 480x800 screen shakes by 2 pixels. Anything under 480 on its shorter side shakes by 1.
        if (dotSize < 1) {
            dotSize = 1;
        }

        // snakeItems entries must be non-null wherever itemActive is true.
        for (int i = 0; i < snakeItems.length; i++) {
            if (!itemActive[i]) {
                continue;
            }
            if (
                    snakeItems[i].x > ScreenSize.width
                    || snakeItems[i].right() < 0
                    || snakeItems[i].y > ScreenSize.height
                    || snakeItems[i].bottom() < 0
            ) {
                continue;
            }
            if (itemShaking[i]) {
                // 0 = still, 1 = horizontal, 2 = vertical, otherwise both
                int direction = RandomUtil.nextInt(4);
                if (direction == 0) {
                    if (movedX != 0) {
                        if (movedX > 0) {
                            movedX = 0;
                        } else {
                            movedX = 0;
                        }
                    }
                    if (movedY != 0) {
                        if (movedY > 0) {
                            movedY = 0;
                        } else {
                            movedY = 0;
                        }
                    }
                } else if (direction == 1) {
                    if (RandomUtil.nextInt(2) == 0) {
                        movedX = 1;
                    } else {
                        movedX = -1;
                    }
                    movedX *= dotSize;
                    if (movedY != 0) {
                        if (movedY > 0) {
                            movedY = 0;
                        } else {
                            movedY = 0;
                        }
                    }
                } else if (direction == 2) {
                    if (RandomUtil.nextInt(2) == 0) {
                        movedY = 1;
                    } else {
                        movedY = -1;
                    }
                    movedY *= dotSize;
                    if (movedX != 0) {
                        if (movedX > 0) {
                            movedX = 0;
                        } else {
                            movedX = 0;
                        }
                    }
                } else {
                    if (RandomUtil.nextInt(2) == 0) {
                        movedX = 1;
                    } else {
                        movedX = -1;
                    }
                    movedX *= dotSize;

                    if (RandomUtil.nextInt(2) == 0) {
                        movedY = 1;
                    } else {
                        movedY = -1;
                    }
                    movedY *= dotSize;
                }
            } else {
                if (movedX != 0) {
                    if (movedX > 0) {
                        movedX = 0;
                    } else {
                        movedX = 0;
                    }
                }
                if (movedY != 0) {
                    if (movedY > 0) {
                        movedY = 0;
                    } else {
                        movedY = 0;
                    }
                }
            }

            // Types 1, 2 and 3 each have their own sprite. Any other value falls through to
            // spriteTime, with itemFrame[i] as the frame.
            if (itemType[i] == 1) {
                frameSelAnim.setFrame(itemFrame[i]);
                frameSelAnim.setPosition(
                        snakeItems[i].x + movedX,
                        snakeItems[i].y + movedY
                );
                frameSelAnim.paint(g);
            } else if (itemType[i] == 2) {
                spriteHint.setFrame(itemFrame[i]);
                spriteHint.setPosition(
                        snakeItems[i].x + movedX,
                        snakeItems[i].y + movedY
                );
                spriteHint.paint(g);
            } else if (itemType[i] == 3) {
                spriteMedal.setFrame(itemFrame[i]);
                spriteMedal.setPosition(
                        snakeItems[i].x + movedX,
                        snakeItems[i].y + movedY
                );
                spriteMedal.paint(g);

            } else {
                spriteTime.setFrame(itemFrame[i]);
                spriteTime.setPosition(
                        snakeItems[i].x + movedX,
                        snakeItems[i].y + movedY
                );
                spriteTime.paint(g);
            }

        }
    }

    private void drawMainMenu(Graphics g) {
        if (busy) {
            return;
        }
        // Nothing is drawn while the screen is switching.
        if (currentScreen != targetScreen) {
            return;
        }

        drawPanel(g, panelRect.centerX(), panelRect.centerY(),
                panelRect.width, panelRect.height
        );

        int baseMoveX = 0;

        // The six buttons use their index as the sprite frame, and only the one at
        // menuSelectionIndex slides by selectionOffset. FixedMath.selectedButton, a separate
        // index, picks the button that gets the selector, frame 7, under its bottom edge.
        for (int x = 0; x < 6; x++) {
            baseMoveX = 0;
            if (menuSelectionIndex == x) {
                baseMoveX = selectionOffset;
            }

            spriteBall.setFrame(x);

            spriteBall.setPosition(
                    (FixedMath.buttons[x].x) + baseMoveX,
                    FixedMath.buttons[x].y
            );

            spriteBall.paint(g);

            if (FixedMath.selectedButton == x) {

                spriteSelector.setFrame(7);

                spriteSelector.setPosition(
                        (FixedMath.buttons[x].centerX()) - (spriteSelector.getWidth() >> 1) + baseMoveX,
                        FixedMath.buttons[x].bottom()
                );

                spriteSelector.paint(g);
            }
        }
        // Indices 6 and 7 are the sound and extra buttons. The sound button uses frame 1 while
        // music is on and frame 2 while it is off.
        boolean isSound = false;
        if (menuSelectionIndex == 6) {
            isSound = true;
        }
        if (SaveData.musicEnabled) {
            drawFrame(g, spSound, 1, isSound);
        } else {
            drawFrame(g, spSound, 2, isSound);
        }
        if (menuSelectionIndex == 7) {
            drawFrame(g, extraButtonRect, 6, true);
        } else {
            drawFrame(g, extraButtonRect, 6, false);
        }
    }

    private void drawTextList(Graphics g) {
        if (busy) {
            return;
        }
        if (currentScreen != targetScreen) {
            return;
        }

        drawPanel(g, panelRect.centerX(), panelRect.centerY(),
                panelRect.width, panelRect.height
        );

        // The up arrow shows only after scrolling down, and the down arrow only while scrollOffset
        // is below maxScroll.
        if (scrollOffset > 0) {
            spriteArrow.setFrame(1);
            spriteArrow.setPosition(
                    arrowRects[0].centerX() - (spriteArrow.getWidth() >> 1),
                    arrowRects[0].centerY() - (spriteArrow.getHeight() >> 1)
            );
            spriteArrow.paint(g);
        }
        if (scrollOffset < maxScroll) {
            spriteArrow.setFrame(0);
            spriteArrow.setPosition(
                    arrowRects[1].centerX() - (spriteArrow.getWidth() >> 1),
                    arrowRects[1].centerY() - (spriteArrow.getHeight() >> 1)
            );
            spriteArrow.paint(g);
        }
        // The clip is restored to the full screen at the end, so later drawing is not cut off.
        g.setClip(0, startY, ScreenSize.width, textAreaHeight);

        int currentY = 0;
        for (int y = 0; y < lineCount; y++) {
            if (font != null) {
                // With startY 60, a 12-pixel font and scrollOffset 30, line 5 lands at 90.
                currentY = startY + (y * font.getHeight()) - scrollOffset;
                // only lines lying fully inside the panel are drawn
                if (currentY > panelRect.y && currentY + font.getHeight() < panelRect.bottom()) {
                    font.drawChars(g,
                            rm.get(y).toCharArray(),
                            ScreenSize.width >> 1, currentY,
                            Graphics.HCENTER | Graphics.TOP
                    );
                }
            }

        }
        // logo above the last line
        int dY = currentY;
        // The logo sits two line heights plus its own height above the last line's y, and scrolls
        // with the text inside the clip. A last line at 400, a 12-pixel font and a 50-pixel logo
        // give a top of 326.
        dY -= (font.getHeight() << 1);
        dY -= imgLogo.getHeight();

        g.drawImage(imgLogo, (ScreenSize.width >> 1) - (imgLogo.getWidth() >> 1),
                dY,
                Graphics.TOP | Graphics.LEFT
        );

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    private void drawTextPanel(Graphics g, Rect rect) {
        if (inputState != readyState) {
            return;
        }

        // Screens of 480x640 and up that are under 800 high move down one line. Smaller screens
        // move down one line only if narrower than 360 or lower than 640. Screens under 220 high
        // move down another half line. A 240x320 screen with a 14-pixel font moves down 14.
        int calY = rect.centerY();
        if (ScreenSize.width >= 480 && ScreenSize.height >= 640) {
            if (ScreenSize.height < 800) {
                calY += font.getHeight();
            }
        } else {
            if (ScreenSize.width < 360 || ScreenSize.height < 640) {
                calY += font.getHeight();
            }
        }
        if (ScreenSize.height < 220) {
            calY += (font.getHeight() >> 1);
        }
        drawPanel(g, rect.centerX(), calY, rect.width, rect.height);

        // text block is centred vertically on calY
        int tmp = calY - ((font.getHeight() * lineCount) >> 1);
        // Three 14-pixel lines start 21 pixels above calY.
        for (int i2 = 0; i2 < lineCount; i2++) {
            font.drawChars(g,
                    rm.get(i2).toCharArray(),
                    rect.centerX(), tmp,
                    Graphics.HCENTER | Graphics.TOP
            );
            tmp += font.getHeight();
        }

    }

    // draws the panel frame centred on (x, y), reusing one Rect
    private void drawPanel(Graphics g, int x, int y, int w, int h) {
        // frameRect is made once and then overwritten, so each call replaces the bounds left by
        // the previous one.
        if (frameRect == null) {
            frameRect = new Rect(x - (w >> 1),
                    y - (h >> 1),
                    w, h
            );

        } else {
            if (frameRect.x != x - (w >> 1)) {
                frameRect.x = x - (w >> 1);
            }

            if (frameRect.y != y - (h >> 1)) {
                frameRect.y = y - (h >> 1);
            }
            if (frameRect.width != w) {
                frameRect.width = w;
            }
            if (frameRect.height != h) {
                frameRect.height = h;
            }
        }

        Font.drawBox(g, frameAnimAlpha, frameRect);

    }

    // moves the selection on the two-column button grid
    private void moveCursor(int direction) {
        if (inputState != readyState) {
            return;
        }

        switch (direction) {
            // up
            case 0:
                // Buttons 0 to 5 sit in rows of two, with even indices on the left and odd ones on
                // the right.
                if (FixedMath.selectedButton >= 2) {
                    FixedMath.selectedButton -= 2;
                }
                break;
            // down
            case 1:
                if (FixedMath.selectedButton <= 3) {
                    FixedMath.selectedButton += 2;
                }

                break;
            // left
            case 2:
                if (FixedMath.selectedButton % 2 == 1) {
                    FixedMath.selectedButton -= 1;
                }
                break;
            // right
            case 3:
                if (FixedMath.selectedButton % 2 == 0) {
                    FixedMath.selectedButton += 1;
                }
                break;
        }
        // updateSelection runs for every direction from 0 to 3, even at an edge where nothing
        // moved. Other values do nothing.
        if (direction >= 0 && direction <= 3) {
            updateSelection();
        }
    }

    /**
     * The single musicEnabled flag switches music and sound effects together. It is saved before
     * the sound object is told.
     */
    private static void enableSound() {
        SaveData.musicEnabled = true;
        SaveData.save();
        ScreenSize.sound.setMusicEnabled(true);
        ScreenSize.sound.setSoundEnabled(true);
    }

    private static void disableSound() {
        SaveData.musicEnabled = false;
        SaveData.save();
        ScreenSize.sound.setMusicEnabled(false);
        ScreenSize.sound.setSoundEnabled(false);
    }

    private static void toggleSound() {
        if (!SaveData.musicEnabled) {
            enableSound();
            // Turning sound on also restarts playback with play(0, -1).
            ScreenSize.sound.reset();
            ScreenSize.sound.play(0, -1);
        } else {
            disableSound();
        }
    }

    private void navigateMenu(int direction) {
        if (inputState != readyState) {
            return;
        }
        if (inputLocked) {
            return;
        }

        boolean needUpdate = false;
        // State 1 handles pressedState 0 and 1, and state 2 handles 2 and 3. Every other state
        // ignores the key.
        switch (state) {
            case 1:
                if (pressedState == 0) {
                    int tmp = lineIndex;
                    if (direction == 0) {
                        // lineIndex only toggles between 0 and 1.
                        if (lineIndex == 1) {
                            lineIndex = 0;
                        }
                    } else if (direction == 1) {
                        if (lineIndex == 0) {
                            lineIndex = 1;
                        }
                    }

                    if (lineIndex != tmp) {
                        updateSelection();
                    }
                } else if (pressedState == 1) {
                    needUpdate = true;
                }
                break;
            case 2:
                if (pressedState == 2) {
                    int tmp = lineIndex;
                    if (direction == 0) {
                        if (lineIndex == 1) {
                            lineIndex = 0;
                        }
                    } else if (direction == 1) {
                        if (lineIndex == 0) {
                            lineIndex = 1;
                        }
                    }

                    if (lineIndex != tmp) {
                        updateSelection();
                    }
                } else if (pressedState == 3) {
                    needUpdate = true;
                }
                break;
            default:
                needUpdate = false;
                break;
        }

        // grid of rows 0-2, 3-5 and 6-7
        if (needUpdate) {
            int tmp = menuSelectionIndex;
            // Moving up, row 3 to 5 goes to the same column above, 6 goes to 3 and 7 goes to 5.
            // Row 0 to 2 stays put.
            if (direction == 0) {
                if (menuSelectionIndex < 3) {
                } else {
                    if (menuSelectionIndex <= 5) {
                        menuSelectionIndex -= 3;
                    } else if (menuSelectionIndex == 6) {
                        menuSelectionIndex = 3;
                    } else if (menuSelectionIndex == 7) {
                        menuSelectionIndex = 5;
                    }

                    if (menuSelectionIndex < 0) {
                        menuSelectionIndex = 0;
                    }

                }
            } else if (direction == 1) {
                // Moving down, 0 to 2 go down a row, 3 and 4 go to 6, and 5 goes to 7. 6 and 7
                // stay put.
                if (menuSelectionIndex > 5) {
                } else {
                    if (menuSelectionIndex <= 2) {
                        menuSelectionIndex += 3;
                    } else if (menuSelectionIndex <= 4) {
                        menuSelectionIndex = 6;
                    } else if (menuSelectionIndex == 5) {
                        menuSelectionIndex = 7;
                    }

                    if (menuSelectionIndex > 7) {
                        menuSelectionIndex = 7;
                    }
                }
            } else if (direction == 2) {
                // Moving left stops at 0, 3 and 6. Moving right stops at 2, 5 and 7.
                if (menuSelectionIndex == 0 || menuSelectionIndex == 3 || menuSelectionIndex == 6) {
                } else {
                    menuSelectionIndex--;
                    if (menuSelectionIndex < 0) {
                        menuSelectionIndex = 0;
                    }
                }
            } else if (direction == 3) {
                if (menuSelectionIndex == 2 || menuSelectionIndex == 5 || menuSelectionIndex == 7) {
                } else {
                    menuSelectionIndex++;
                    if (menuSelectionIndex > 7) {
                        menuSelectionIndex = 7;
                    }
                }
            }
            if (menuSelectionIndex != tmp) {
                updateSelection();
            }
        }
    }
}
