package sk.minotra.game;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.util.Audio;
import sk.minotra.util.Rect;
import sk.minotra.util.RandomUtil;
import sk.minotra.FixedMath;
import sk.minotra.ScreenSize;
import sk.minotra.ResourceManager;
import sk.minotra.graphics.Font;

public class GameScreen {
    // the three chains, each a list of segment rectangles
    private Rect[][] chainNodes = new Rect[3][501];
    // the roaming bonus
    private Rect cursorRect;
    // current move direction of the bonus, -1 when none
    private int cursorMoveCounter = -1;
    // last direction the bonus moved in
    private int lastDirection = -1;
    // how many more steps the bonus keeps its current direction
    private int mainWhile = 0;

    /**
     * Shifts the world against the player's offset from the screen centre by a step of about 1 <<
     * enemySegments pixels, one power less with skipFirst. Segment 0 is never moved here. With
     * skipFirst only body segments move; chains, items and the bonus stay put.
     */
    private void scroll(boolean skipFirst) {
        int dir = this.enemySegments;
        if (skipFirst) {
            dir--;
        }

        // cameraX and cameraY are zeroed rather than left at the last step, because spawnWave
        // reads them.
        if (this.dying) {
            if (this.cameraX != 0) {
                this.cameraX = 0;
            }

            if (this.cameraY != 0) {
                this.cameraY = 0;
            }
            return;
        }

        int spX1 = centerX + this.offsetX;
        int spX2 = centerY + this.offsetY;
        int XOffset = this.offsetX;
        int YOffset = this.offsetY;

        int destX = 0;
        int destY = 0;
        int dist = approxDistance(centerX, centerY, spX1, spX2);
        // This test is true exactly when the offset is non-zero, which is also the only case where
        // dist is non-zero, so the division never sees 0.
        if (centerX != spX1 || centerY != spX2) {
            // destX and destY form a vector of roughly 1 << dir pixels along the offset. Offset
            // (30, 40) with dir 3 gives dist 55, destX 240/55 = 4 and destY 320/55 = 5.
            destX = (XOffset << dir) / dist;
            destY = (YOffset << dir) / dist;
        }

        // while chasing, an extra step is added in each direction
        if (!skipFirst && chasing) {
            int ax1 = 0;
            if (destX >= 4 || destX <= -4) {
                ax1 = destX >> 2;
                if (skipFirst) {
                    if (destX < 0) {
                        if (ax1 < -1) {
                            ax1++;
                        }
                    } else if (destX > 0 && ax1 > 1) {
                        ax1--;
                    }
                }
            }
            // stepX is destX less a quarter, and the arithmetic shift rounds negatives down. It is
            // never 0 for a non-zero destX, so the chase scales the step by about 1.75: 8 becomes
            // 14, -5 becomes -8 and 3 becomes 6.
            int stepX = destX - ax1;
            if (stepX == 0) {
                if (destX < 0) {
                    stepX = -1;
                } else if (destX > 0) {
                    stepX = 1;
                }
            }
            destX += stepX;

            int ay = 0;
            if (destY >= 4 || destY <= -4) {
                ay = destY >> 2;
                if (skipFirst) {
                    if (destY < 0) {
                        if (ay < -1) {
                            ay++;
                        }
                    } else if (destY > 0 && ay > 1) {
                        ay--;
                    }
                }
            }
            int stepY = destY - ay;
            if (stepY == 0) {
                if (destY < 0) {
                    stepY = -1;
                } else if (destY > 0) {
                    stepY = 1;
                }
            }
            destY += stepY;
        }

        // offsetTickA and offsetTickB accumulate the scroll and are wrapped by one cursorImage
        // size. They stay within plus or minus one size only while a frame's delta is no larger
        // than the image.
        this.offsetTickA += destX;
        this.offsetTickB += destY;
        if (this.offsetTickA > cursorImage.getWidth()) { //pozadie
            this.offsetTickA -= cursorImage.getWidth();
        } else if (this.offsetTickA < -cursorImage.getWidth()) {
            this.offsetTickA += cursorImage.getWidth();
        }

        if (this.offsetTickB > cursorImage.getHeight()) {
            this.offsetTickB -= cursorImage.getHeight();
        } else if (this.offsetTickB < -cursorImage.getHeight()) {
            this.offsetTickB += cursorImage.getHeight();
        }

        // These hold this frame's delta, not a position.
        this.cameraX = destX;
        this.cameraY = destY;

        int i;
        // scroll the body segments
        for (i = 1; i < this.segmentCount; i++) {
            this.segments[i].x += this.cameraX;
            this.segments[i].y += this.cameraY;
        }

        if (!skipFirst) {
            for (int j = 0; j < 3; j++) {
                // scroll the chains
                for (i = 0; i < this.columnFill[j]; i++) {
                    this.chainNodes[j][i].x += this.cameraX;
                    this.chainNodes[j][i].y += this.cameraY;
                }
            }

            // bonusy
            for (i = 0; i < 200; i++) {
                if (this.blockActive[i]) {
                    this.items[i].x += this.cameraX;
                    this.items[i].y += this.cameraY;
                }
            }

            this.cursorRect.x += this.cameraX;
            this.cursorRect.y += this.cameraY;
        }
    }

    // approximate distance between two points without a square root
    private static int approxDistance(int px, int py, int qx, int qy) {
        // Returns the larger difference plus half the smaller, rounded up. dx 3 and dy 4 give 4 +
        // 3 - 1 = 6, against a true distance of 5. The result is 0 only when both points coincide.
        int dx = qx - px;
        if (dx < 0)
            dx = -dx;
        int dy = qy - py;
        if (dy < 0)
            dy = -dy;

        if (dx > dy)
            return dx + dy - (dy >> 1);
        else
            return dx + dy - (dx >> 1);
    }

    /**
     * Pulls each body segment after the one ahead of it, tail first, so every segment reads its
     * predecessor before that one moves.
     */
    private void updateTrail(long deltaTime, boolean tmpExit) {
        int i;
        // The game-over switch fires once, on the frame the timer crosses zero. A timer already at
        // or below zero does nothing.
        if (this.dying) {
            if (this.deathTimer2 > 0) {
                this.deathTimer2 -= deltaTime;
                if (this.deathTimer2 <= 0) {
                    this.menuIndex = 500;
                    this.gameOver = true;
                }
            }
            return;
        }

        // Snaps each free segment's centre onto its predecessor's old centre. This returns without
        // changing bossPhase.
        if (tmpExit) {
            for (i = this.segmentCount - 1; i >= 1; i--) {
                if (i < this.segmentCount - this.bossPhase) {
                    this.segments[i].x += this.segments[i - 1].getCenterX() - this.segments[i].getCenterX();
                    this.segments[i].y += this.segments[i - 1].getCenterY() - this.segments[i].getCenterY();
                }
            }
            return;
        }

        // The last bossPhase segments stay frozen. Each frozen index passed lowers bossPhase, and
        // since the bound moves with it, about half the frozen tail is released per frame: 10
        // segments with bossPhase 4 end this pass at 2.
        for (i = this.segmentCount - 1; i >= 1; i--) {
            if (i < this.segmentCount - this.bossPhase) {
                this.segments[i].x = this.segments[i - 1].x;
                this.segments[i].y = this.segments[i - 1].y;
            } else {
                this.bossPhase--;
                if (this.bossPhase < 0) {
                    this.bossPhase = 0;
                }
            }
        }

        // Moves each segment half the gap to its predecessor's centre. For equal sizes, segment i
        // (i >= 2) ends midway between the old positions of i-1 and i-2.
        for (i = this.segmentCount - 1; i >= 1; i--) {
            if (i < this.segmentCount - this.bossPhase) {
                this.segments[i].x += ((this.segments[i - 1].getCenterX() - this.segments[i].getCenterX())) >> 1;
                this.segments[i].y += ((this.segments[i - 1].getCenterY() - this.segments[i].getCenterY())) >> 1;
            }
        }
    }


    /**
     * Sets a chain's speed from how its length compares with the body's, then sizes its nodes from
     * that speed. A bossHealth of 0 would divide by zero, so it becomes 10 first.
     */
    private void updateNodeSize(int column) {
        if (this.bossHealth == 0) {
            this.bossHealth = 10;
        }

        int oldSpeed = this.enemySpeeds[column];
        int learningHackSpeed;
        // With bossHealth 10 and 100 body segments, an 80-node chain gets 5 - 20/10 = 3 and a
        // 130-node chain gets 5 + 30/15 = 7. The speed is floored at 0 and has no upper cap.
        if (this.columnFill[column] == this.segmentCount) {
            this.enemySpeeds[column] = 5;
        } else if (this.columnFill[column] < this.segmentCount) {
            learningHackSpeed = (this.segmentCount - this.columnFill[column]) / this.bossHealth;
            this.enemySpeeds[column] = 5 - learningHackSpeed >= 0 ? 5 - learningHackSpeed : 0;
        } else if (this.columnFill[column] > this.segmentCount) {
            learningHackSpeed = (this.columnFill[column] - this.segmentCount) / (this.bossHealth + (this.bossHealth >> 1));
            this.enemySpeeds[column] = 5 + learningHackSpeed;
        }

        int shrinkStep;

        if ((shrinkStep = this.segmentSize / 8) < 1) {
            shrinkStep = 1;
        }

        int growStep;
        if ((growStep = this.segmentSize / 8) < 1) {
            growStep = 1;
        }

        // Size moves from segmentSize by segmentSize/8 (at least 1) per unit the speed differs
        // from moveStep, floored at 2. segmentSize 16, moveStep 5 and speed 3 give 16 - 2*2 = 12.
        int nodeSize = 0;
        if (this.enemySpeeds[column] == this.moveStep) {
            nodeSize = this.segmentSize;
        } else if (this.enemySpeeds[column] < this.moveStep) {
            nodeSize = this.segmentSize - (this.moveStep - this.enemySpeeds[column]) * shrinkStep;
        } else if (this.enemySpeeds[column] > this.moveStep) {
            nodeSize = this.segmentSize + (this.enemySpeeds[column] - this.moveStep) * growStep;
        }

        if (nodeSize < 2) {
            nodeSize = 2;
        }

        int j;
        int imgCx;
        int imgCy;

        // On a speed change every node is re-centred at the new size, and the size goes to
        // attackTable, which spawnWave halves for hazard spacing. Otherwise only nodes whose size
        // differs from node 0 are brought to the current size.
        if (this.enemySpeeds[column] != oldSpeed) {
            this.attackTable[column] = nodeSize;

            for (j = 0; j < this.columnFill[column]; j++) {
                imgCx = this.chainNodes[column][j].getCenterX();
                imgCy = this.chainNodes[column][j].getCenterY();
                this.chainNodes[column][j].x = imgCx - (nodeSize >> 1);
                this.chainNodes[column][j].y = imgCy - (nodeSize >> 1);
                this.chainNodes[column][j].width = nodeSize;
                this.chainNodes[column][j].height = nodeSize;
            }

        } else {
            for (j = 0; j < this.columnFill[column]; j++) {
                if (this.chainNodes[column][j].width != this.chainNodes[column][0].width
                        || this.chainNodes[column][j].height != this.chainNodes[column][0].height) {
                    imgCx = this.chainNodes[column][j].getCenterX();
                    imgCy = this.chainNodes[column][j].getCenterY();
                    this.chainNodes[column][j].x = imgCx - (nodeSize >> 1);
                    this.chainNodes[column][j].y = imgCy - (nodeSize >> 1);
                    this.chainNodes[column][j].width = nodeSize;
                    this.chainNodes[column][j].height = nodeSize;
                }
            }
        }
    }

    /*
     * angles are in radians, 6.28 = 2pi = 360 degrees;
     * sin and cos return values scaled by 1000
     * */
    private void updateSightRays(boolean x1) {
        if (this.dying) {
            return;
        } else {
            // x1 replaces the target's y with the screen middle. The markers lie at -1.57 and
            // +1.57 rad from the aim running from segment 1 to the target. markerOneX and
            // loadCount hold the first point, markerTwoX and errorCount the second.
            int xA = this.targetX;
            int yA = this.targetY2;
            if (x1) {
                yA = ScreenSize.height >> 1;
            }

            int cosA = this.segments[1].getCenterX();
            int sinA = this.segments[1].getCenterY();
            int rayStart;
            // The base point is pushed ahead along the aim by segmentSize/6 - 1, at least 1.
            if ((rayStart = this.segmentSize / 6 - 1) < 1) {
                rayStart = 1;
            }
            double arctan = FixedMath.atan2(yA - sinA, xA - cosA);
            double arctanLeft = arctan - 1.57D;
            double arctanRight = arctan + 1.57D;
            // Each wrap keeps a side angle within one turn either way. Since cos and sin repeat
            // every 6.28, the point is unchanged.
            if (arctanLeft < -6.28D) {
                arctanLeft += 6.28D;
            } else if (arctanLeft > 6.28D) {
                arctanLeft -= 6.28D;
            }
            if (arctanRight < -6.28D) {
                arctanRight += 6.28D;
            } else if (arctanRight > 6.28D) {
                arctanRight -= 6.28D;
            }
            // Multiplying before dividing by 1000 keeps small offsets. A cos of 707 at radius 4
            // gives 2828/1000 = 2, where dividing first would give 0.
            cosA += FixedMath.cos(arctan) * rayStart / 1000;
            sinA += FixedMath.sin(arctan) * rayStart / 1000;
            // The side offset is segmentSize/4 plus 1 for odd sizes, so 16 gives 4 and 17 gives 5.
            rayStart = this.segmentSize >> 2;
            if (this.segmentSize % 2 != 0) {
                rayStart++;
            }
            this.markerOneX = cosA + FixedMath.cos(arctanLeft) * rayStart / 1000;
            this.loadCount = sinA + FixedMath.sin(arctanLeft) * rayStart / 1000;
            this.markerTwoX = cosA + FixedMath.cos(arctanRight) * rayStart / 1000;
            this.errorCount = sinA + FixedMath.sin(arctanRight) * rayStart / 1000;
            // On screens under 240x287, one marker shifts a pixel when the aim is within 0.1 rad
            // of +1.57 or -1.57.
            if (ScreenSize.width < 240 || ScreenSize.height < 287) {
                if (arctan > 1.47D && arctan < 1.67D) {
                    this.markerTwoX++;
                } else if (arctan > -1.67D && arctan < -1.47D) {
                    ++this.markerOneX;
                }
            }
        }
    }


    /**
     * Classifies where a body segment (groupID -1) or a chain node lies from the head of chain
     * rectIndex, with y growing downward. It returns 0 right or 1 left within height/8 vertically,
     * 2 below or 3 above within width/8 horizontally, else 4 right-below, 5 right-above, 6
     * left-below or 7 left-above. The horizontal band wins, and equal x or y counts as left or
     * above.
     */
    private int getDirectionIndex(int rectIndex, int groupID, int entityID) {
        int x1 = chainNodes[rectIndex][0].getCenterX();
        int y1 = chainNodes[rectIndex][0].getCenterY();
        int x2;
        int y2;
        if (groupID == -1) {
            x2 = segments[entityID].getCenterX();
            y2 = segments[entityID].getCenterY();
        } else {
            x2 = chainNodes[groupID][entityID].getCenterX();
            y2 = chainNodes[groupID][entityID].getCenterY();
        }
        if (Math.abs(y1 - y2) <= ScreenSize.height >> 3) {
            if (x1 < x2) {
                return 0;
            } else {
                return 1;
            }
        } else if (Math.abs(x1 - x2) <= ScreenSize.width >> 3) {
            if (y1 < y2) {
                return 2;
            } else {
                return 3;
            }
        } else if (x1 < x2) {
            if (y1 < y2) {
                return 4;
            } else {
                return 5;
            }
        } else if (y1 < y2) {
            return 6;
        } else {
            return 7;
        }
    }

    /**
     * Drives the roaming bonus. While it is inactive, itemIndexA counts down. At zero the bonus is
     * placed a quarter screen beyond a random edge (0 top, 1 right, 2 bottom, 3 left), centred
     * along that edge, and the frame ends.
     */
    private void updateMovement(long deltaTime) {
        int xA;
        int divX1;
        int divY1;
        int divX2;
        int divY2;
        if (!this.bonusActive) {
            this.itemIndexA = (int) (this.itemIndexA - deltaTime);
            if (this.itemIndexA <= 0) {
                if ((xA = RandomUtil.nextInt(4)) == 0) {
                    this.cursorRect.x = (ScreenSize.width >> 1) - (cursorSprite2.getWidth() >> 1);
                    this.cursorRect.y = -cursorSprite2.getHeight() - (ScreenSize.height >> 2);
                } else if (xA == 1) {
                    this.cursorRect.x = ScreenSize.width + (ScreenSize.width >> 2);
                    this.cursorRect.y = (ScreenSize.height >> 1) - (cursorSprite2.getHeight() >> 1);
                } else if (xA == 2) {
                    this.cursorRect.x = (ScreenSize.width >> 1) - (cursorSprite2.getWidth() >> 1);
                    this.cursorRect.y = ScreenSize.height + (ScreenSize.height >> 2);
                } else if (xA == 3) {
                    this.cursorRect.x = -cursorSprite2.getWidth() - (ScreenSize.width >> 2);
                    this.cursorRect.y = (ScreenSize.height >> 1) - (cursorSprite2.getHeight() >> 1);
                }

                this.cursorMoveCounter = -1;
                this.animFrame = RandomUtil.nextInt(9);
                this.bonusTaken = false;
                this.bonusActive = true;
                return;
            }
        } else {
            // Directions 0 to 7 run anticlockwise on screen from right (2 up, 4 left, 6 down) with
            // divX1/divY1 steps. 8 to 15 are the same headings with divX2/divY2 steps. speed 12
            // gives 1..12 and 5..13.
            int speed = this.enemySegments * 3;
            if (this.bonusActive && !this.bonusTaken) {
                // A pending direction is applied once more and then cleared, so the next frame
                // chooses again.
                if (this.cursorMoveCounter != -1 && mainWhile > 0) {
                    divX1 = 1 + RandomUtil.nextInt(speed);
                    divY1 = 1 + RandomUtil.nextInt(speed);
                    divX2 = (speed >> 1) - 1 + RandomUtil.nextInt(speed - (speed >> 2));
                    divY2 = (speed >> 1) - 1 + RandomUtil.nextInt(speed - (speed >> 2));
                    if (this.cursorMoveCounter == 0) {
                        this.cursorRect.x += divX1;
                    } else if (this.cursorMoveCounter == 1) {
                        this.cursorRect.x += divX1;
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 2) {
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 3) {
                        this.cursorRect.x -= divX1;
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 4) {
                        this.cursorRect.x -= divX1;
                    } else if (this.cursorMoveCounter == 5) {
                        this.cursorRect.x -= divX1;
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 6) {
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 7) {
                        this.cursorRect.x += divX1;
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 8) {
                        this.cursorRect.x += divX2;
                    } else if (this.cursorMoveCounter == 9) {
                        this.cursorRect.x += divX2;
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 10) {
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 11) {
                        this.cursorRect.x -= divX2;
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 12) {
                        this.cursorRect.x -= divX2;
                    } else if (this.cursorMoveCounter == 13) {
                        this.cursorRect.x -= divX2;
                        this.cursorRect.y += divY2;
                    } else if (this.cursorMoveCounter == 14) {
                        this.cursorRect.y += divY2;
                    } else if (this.cursorMoveCounter == 15) {
                        this.cursorRect.x += divX2;
                        this.cursorRect.y += divY2;
                    }

                    this.cursorMoveCounter = -1;
                    mainWhile--;
                    if (mainWhile < 0) {
                        mainWhile = 0;
                    }
                } else {
                    // The near-centre box is width/4 + width/32 wide each way, 67 px on a 240-wide
                    // screen. Regions are 0 right, 1 top, 2 left and 3 bottom bands, then corners
                    // 4 top-right, 5 top-left, 6 bottom-left and 7 bottom-right.
                    boolean nearCenter = false;
                    if (Math.abs(this.cursorRect.getCenterX() - centerX) < (ScreenSize.width >> 2) + (ScreenSize.width >> 5)
                            && Math.abs(this.cursorRect.getCenterY() - centerY) < (ScreenSize.height >> 2) + (ScreenSize.height >> 5)) {
                        nearCenter = true;
                    }

                    // A centre exactly on the screen midpoint matches no region and leaves
                    // cursorMoveCounter as it was. If that is -1, no step is taken.
                    if (nearCenter) {
                        if (this.cursorRect.getCenterX() > ScreenSize.width >> 1 && Math.abs(this.cursorRect.getCenterY() - (ScreenSize.height >> 1)) < ScreenSize.height >> 2) {
                            this.cursorMoveCounter = this.pickTurn(0, lastDirection);
                        } else if (Math.abs(this.cursorRect.getCenterX() - (ScreenSize.width >> 1)) < ScreenSize.width >> 2 && this.cursorRect.getCenterY() < ScreenSize.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(1, lastDirection);
                        } else if (this.cursorRect.getCenterX() < ScreenSize.width >> 1 && Math.abs(this.cursorRect.getCenterY() - (ScreenSize.height >> 1)) < ScreenSize.height >> 2) {
                            this.cursorMoveCounter = this.pickTurn(2, lastDirection);
                        } else if (Math.abs(this.cursorRect.getCenterX() - (ScreenSize.width >> 1)) < ScreenSize.width >> 2 && this.cursorRect.getCenterY() > ScreenSize.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(3, lastDirection);
                        } else if (this.cursorRect.getCenterX() > ScreenSize.width >> 1 && this.cursorRect.getCenterY() < ScreenSize.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(4, lastDirection);
                        } else if (this.cursorRect.getCenterX() < ScreenSize.width >> 1 && this.cursorRect.getCenterY() < ScreenSize.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(5, lastDirection);
                        } else if (this.cursorRect.getCenterX() < ScreenSize.width >> 1 && this.cursorRect.getCenterY() > ScreenSize.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(6, lastDirection);
                        } else if (this.cursorRect.getCenterX() > ScreenSize.width >> 1 && this.cursorRect.getCenterY() > ScreenSize.height >> 1) {
                            this.cursorMoveCounter = this.pickTurn(7, lastDirection);
                        }
                    } else {
                        // Farther out, the bonus turns 45 degrees either way, reduced to 0 to 7 so
                        // it takes short steps. Starting from -1 this yields 6 or 0.
                        if ((xA = lastDirection) >= 8) {
                            xA -= 8;
                        }

                        if (RandomUtil.nextInt(2) == 0) {
                            if ((xA = xA - 1) < 0) {
                                xA += 8;
                            }
                        } else if ((xA = xA + 1) >= 8) {
                            xA -= 8;
                        }

                        this.cursorMoveCounter = xA;
                    }

                    lastDirection = this.cursorMoveCounter;
                    divX1 = 1 + RandomUtil.nextInt(speed);
                    divY1 = 1 + RandomUtil.nextInt(speed);
                    divX2 = (speed >> 1) - 1 + RandomUtil.nextInt(speed - (speed >> 2));
                    divY2 = (speed >> 1) - 1 + RandomUtil.nextInt(speed - (speed >> 2));
                    if (this.cursorMoveCounter == 0) {
                        this.cursorRect.x += divX1;
                    } else if (this.cursorMoveCounter == 1) {
                        this.cursorRect.x += divX1;
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 2) {
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 3) {
                        this.cursorRect.x -= divX1;
                        this.cursorRect.y -= divY1;
                    } else if (this.cursorMoveCounter == 4) {
                        this.cursorRect.x -= divX1;
                    } else if (this.cursorMoveCounter == 5) {
                        this.cursorRect.x -= divX1;
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 6) {
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 7) {
                        this.cursorRect.x += divX1;
                        this.cursorRect.y += divY1;
                    } else if (this.cursorMoveCounter == 8) {
                        this.cursorRect.x += divX2;
                    } else if (this.cursorMoveCounter == 9) {
                        this.cursorRect.x += divX2;
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 10) {
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 11) {
                        this.cursorRect.x -= divX2;
                        this.cursorRect.y -= divY2;
                    } else if (this.cursorMoveCounter == 12) {
                        this.cursorRect.x -= divX2;
                    } else if (this.cursorMoveCounter == 13) {
                        this.cursorRect.x -= divX2;
                        this.cursorRect.y += divY2;
                    } else if (this.cursorMoveCounter == 14) {
                        this.cursorRect.y += divY2;
                    } else if (this.cursorMoveCounter == 15) {
                        this.cursorRect.x += divX2;
                        this.cursorRect.y += divY2;
                    }

                    mainWhile = 10;
                }

                // A centre off screen is pushed back by speed/2 plus 0 to speed - 1; speed 12
                // gives 6 to 17.
                if (this.cursorRect.getCenterX() < 0) {
                    this.cursorRect.x += (speed >> 1) + RandomUtil.nextInt(speed);
                } else if (this.cursorRect.getCenterX() > ScreenSize.width) {
                    this.cursorRect.x -= (speed >> 1) + RandomUtil.nextInt(speed);
                }

                if (this.cursorRect.getCenterY() < 0) {
                    this.cursorRect.y += (speed >> 1) + RandomUtil.nextInt(speed);
                } else if (this.cursorRect.getCenterY() > ScreenSize.height) {
                    this.cursorRect.y -= (speed >> 1) + RandomUtil.nextInt(speed);
                }
            }

            // The next bonus appears 2500 to 4999 units later, in the same units as deltaTime.
            if (this.bonusActive && this.bonusTaken) {
                this.itemIndexA = 2500 + RandomUtil.nextInt(2500);
                this.bonusActive = false;
            }
        }
    }

    // picks a new direction (8 to 15) for the given screen region (0 to 7)
    private int pickTurn(int predefined_int, int direction) {
        // xA is the direction reduced to 0 to 7. xA0 through xA100000 are xA plus 1 through 7,
        // wrapped: xA 6 gives xA0 7, xA1 0 and xA100000 5.
        int xA = direction;
        if (direction >= 8) {
            xA = direction - 8;
        }

        int xA0 = xA + 1;
        if (xA0 >= 8) {
            xA0 = xA - 7;
        }

        int xA1 = xA + 2;
        if (xA1 >= 8) {
            xA1 = xA - 6;
        }

        int xA10 = xA + 3;
        if (xA10 >= 8) {
            xA10 = xA - 5;
        }

        int xA100 = xA + 4;
        if (xA100 >= 8) {
            xA100 = xA - 4;
        }

        int xA1000 = xA + 5;
        if (xA1000 >= 8) {
            xA1000 = xA - 3;
        }

        int xA10000 = xA + 6;
        if (xA10000 >= 8) {
            xA10000 = xA - 2;
        }

        int xA100000 = xA + 7;
        if (xA100000 >= 8) {
            xA100000 = xA - 1;
        }

        // Each list holds five neighbouring headings centred at array[2] on the heading out from
        // the screen centre through that region. Region 0 centres on 0, region 1 on 2, and region
        // 4 on 1.
        int[] array;
        if (predefined_int == 0) {
            array = new int[]{2, 1, 0, 7, 6};
        } else if (predefined_int == 1) {
            array = new int[]{4, 3, 2, 1, 0};
        } else if (predefined_int == 2) {
            array = new int[]{6, 5, 4, 3, 2};
        } else if (predefined_int == 3) {
            array = new int[]{0, 7, 6, 5, 4};
        } else if (predefined_int == 4) {
            array = new int[]{3, 2, 1, 0, 7};
        } else if (predefined_int == 5) {
            array = new int[]{5, 4, 3, 2, 1};
        } else if (predefined_int == 6) {
            array = new int[]{7, 6, 5, 4, 3};
        } else {
            array = new int[]{1, 0, 7, 6, 5};
        }

        // compared against the stored direction as it is, not reduced below 8
        int retXX = 0;
        // Adding 8 makes the move use the long divX2/divY2 steps.
        if (this.lastDirection == xA10) {
            retXX = array[0] + 8;
        } else if (this.lastDirection == xA1000) {
            retXX = array[4] + 8;
        } else if (this.lastDirection == xA1) {
            retXX = array[1] + 8;
        } else if (this.lastDirection == xA10000) {
            retXX = array[3] + 8;
        } else if (this.lastDirection == xA100) {
            if (RandomUtil.nextInt(2) == 0) {
                retXX = array[0] + 8;
            } else {
                retXX = array[4] + 8;
            }
        } else if (this.lastDirection == xA0) {
            if (RandomUtil.nextInt(2) == 0) {
                retXX = array[2] + 8;
            } else {
                retXX = array[0] + 8;
            }
        } else if (this.lastDirection == xA100000) {
            if (RandomUtil.nextInt(2) == 0) {
                retXX = array[2] + 8;
            } else {
                retXX = array[4] + 8;
            }
        } else if (RandomUtil.nextInt(2) == 0) {
            retXX = array[1] + 8;
        } else {
            retXX = array[3] + 8;
        }
        return retXX;
    }

    // step length grows with the chain length
    private static int randomStepLength(int length) {
        int retXX;
        // Under 250 gives 1 or 2, 250 to 375 gives 2 or 3, and 376 to 438 gives 3 or 4.
        if (length < 250) {
            retXX = 1 + RandomUtil.nextInt(2);
        } else if (length < 376) {
            retXX = 2 + RandomUtil.nextInt(2);
        } else if (length < 439) {
            retXX = 3 + RandomUtil.nextInt(2);
        } else {
            retXX = 4; // from 439 on, no randomness anymore
        }
        return retXX;
    }

    // a spawn cycle
    private void spawnWave(int roadId) {
        // Runs only while the chain is unlocked and locks it at once, so repeat calls do nothing
        // until columnLocked is reset.
        if (!this.columnLocked[roadId]) {
            this.columnLocked[roadId] = true;

            if (this.enemyAlerted[roadId]) {
                this.enemyAlerted[roadId] = false;
                this.enemyVisible[roadId] = false;
                this.enemyBlinkTimers[roadId] = 0;
            }

            this.cooldowns[roadId] = 150;

            // Frees slots lying more than two screens off the left or top, or starting beyond
            // three screen sizes right or down.
            for (int i = 0; i < 200; i++) {
                if (this.blockActive[i] && (this.items[i].getRight() < -(ScreenSize.width << 1)
                        || this.items[i].x > ScreenSize.width * 3 || this.items[i].getBottom() < -(ScreenSize.height << 1)
                        || this.items[i].y > ScreenSize.height * 3)) {
                    this.blockActive[i] = false;
                }
            }

            // Each hazard is at least half a node size from the previous one on both axes. The
            // -1000000 start lets the first candidate pass.
            int distanceAtLeast = this.attackTable[roadId] >> 1;
            int sinceLast = 3;
            int lastX = -1000000;
            int lastY = -1000000;

            // Node 0 is never used. A node qualifies after three skips, or sooner by a 1-in-3
            // chance. It must also lie within half the area around the centre less the camera
            // delta times scale.
            for (int j = 1; j < this.columnFill[roadId]; j++) {

                if ((sinceLast >= 3 || RandomUtil.nextInt(3) == 0)
                        && Math.abs(lastX - this.chainNodes[roadId][j].getCenterX()) >= distanceAtLeast
                        && Math.abs(lastY - this.chainNodes[roadId][j].getCenterY()) >= distanceAtLeast
                        && Math.abs(centerX - this.cameraX * this.scaleX - this.chainNodes[roadId][j].getCenterX()) < this.areaWidth >> 1
                        && Math.abs(centerY - this.cameraY * this.scaleY - this.chainNodes[roadId][j].getCenterY()) < this.areaHeight >> 1) {
                    // The first free of the 200 slots is used. If none is free, nothing is placed
                    // and sinceLast is left unchanged.
                    for (int k = 0; k < 200; k++) {
                        if (!this.blockActive[k]) {
                            sinceLast = 0;
                            lastX = this.chainNodes[roadId][j].getCenterX();
                            lastY = this.chainNodes[roadId][j].getCenterY();
                            this.placeHazard(k, this.enemyTypes[roadId], this.chainNodes[roadId][j].getCenterX(),
                                    this.chainNodes[roadId][j].getCenterY(), randomStepLength(this.columnFill[roadId]), true);
                            break;
                        }
                    }
                } else {
                    ++sinceLast;
                }
            }

            // A chain longer than the body raises an alert, except while dying or after game over.
            if (!this.dying && !this.gameOver) {
                if (this.columnFill[roadId] > this.segmentCount) {
                    this.alertTimer = 125;
                    this.alertCount++;
                }
            }
        }
    }

    private void stopChase() {
        // Audio stops on every call, but the chase flags reset only if a chase was running.
        Audio.stop();
        if (this.chasing) {
            this.chasing = false;
            this.effectActive = false;
            this.blinkTimer = 0;
        }
    }

    private Font canvas2;
    private Image logoImage;
    private Image buttonImage;
    private Image backgroundImage; // bg
    private Image cursorImage;
    private Image arrowImage;
    private Image bannerImage;
    private Image buttonImage2;
    // sprite whose size places cursorRect
    private Sprite cursorSprite2;
    // body segments
    private Rect[] segments = new Rect[501];
    /**
     * Paired by index with blockActive. Loops use the literal 200, so both sizes must stay in
     * step.
     */
    private Rect[] items = new Rect[200];
    private int currentLevel = 0;
    private int menuIndex = 0;
    private int moveStep = 0;
    private int segmentSize = 0;
    private int segmentCount = 0;
    private int enemySegments = 0;
    private int targetX = -1;
    private int targetY2 = -1;
    private int offsetX = -1;
    private int offsetY = -1;
    private int cameraX = -1;
    private int cameraY = -1;
    private int bossPhase = 0;
    private int bossHealth = 0;
    private int[] enemySpeeds = new int[3];
    private int[] attackTable = new int[3];
    private int[] columnFill = new int[3];
    private int[] enemyTypes = new int[3];
    private int areaWidth = 0;
    private int areaHeight = 0;
    private int scaleX = 0;
    private int scaleY = 0;
    private int markerOneX = 0;
    private int loadCount = 0;
    private int markerTwoX = 0;
    private int errorCount = 0;
    private int deathTimer2 = 0;
    // holds the timers for each chain
    private int[] cooldowns = new int[3];
    // time left until the next bonus appears
    private int itemIndexA = 0;
    // random frame chosen for the bonus when it appears
    private int animFrame = 0;
    private int blinkTimer = 0;
    private int[] enemyBlinkTimers = new int[3];
    private int alertTimer = 0;
    private int alertCount = 0;
    private boolean gameOver = false;
    private boolean[] blockActive = new boolean[200];
    private boolean dying = false;
    private boolean[] columnLocked = new boolean[3];
    private boolean bonusActive = false;
    private boolean bonusTaken = false;
    private boolean chasing = false;
    private boolean[] enemyAlerted = new boolean[3];
    private boolean effectActive = false;
    private boolean[] enemyVisible = new boolean[3];
    private String titleText;
    private String labelPlay;
    private String labelOptions;
    private String labelExit;
    private String hintText;
    private String labelHelp;
    private String labelScore;
    private String cancelText;
    private String messageText;
    private String detailText;
    /**
     * Captured once when the object is built, so later ScreenSize changes do not move it.
     */
    private int centerX = ScreenSize.width >> 1;
    private int centerY = ScreenSize.height >> 1;
    private int offsetTickA = 0;
    private int offsetTickB = 0;

    private void loadTexts() {
        // The language is set before data file 0 loads, and currentLevel is set to 0 so the
        // lookups read that file.
        ResourceManager.setLanguage(FixedMath.languages[FixedMath.languageIndex]);
        ResourceManager.loadDataFile(0);
        this.currentLevel = 0;
        this.titleText = ResourceManager.dataFiles[this.currentLevel].getText(7);
        ResourceManager.dataFiles[this.currentLevel].getText(10);
        ResourceManager.dataFiles[this.currentLevel].getText(8);
        StringBuffer sb = new StringBuffer();
        sb.append(ResourceManager.dataFiles[this.currentLevel].getText(9)).append(" ").append(ResourceManager.dataFiles[this.currentLevel]
                .getText(15));
        sb.toString();
        sb = new StringBuffer();
        sb.append(ResourceManager.dataFiles[this.currentLevel].getText(9)).append(" ").append(ResourceManager.dataFiles[this.currentLevel]
                .getText(16));
        sb.toString();
        ResourceManager.dataFiles[this.currentLevel].getText(20);
        ResourceManager.dataFiles[this.currentLevel].getText(13);
        this.labelPlay = ResourceManager.dataFiles[this.currentLevel].getText(21);
        this.labelOptions = ResourceManager.dataFiles[this.currentLevel].getText(23);
        this.labelExit = ResourceManager.dataFiles[this.currentLevel].getText(24);
        this.hintText = ResourceManager.dataFiles[this.currentLevel].getText(11);
        this.labelHelp = ResourceManager.dataFiles[this.currentLevel].getText(25);
        this.labelScore = ResourceManager.dataFiles[this.currentLevel].getText(26);
        this.cancelText = ResourceManager.dataFiles[this.currentLevel].getText(22);
        this.messageText = ResourceManager.dataFiles[this.currentLevel].getText(28);
        this.detailText = ResourceManager.dataFiles[this.currentLevel].getText(19);
    }
}
