/*
 * Simulates one enemy rider that descends inside a centred area of width areaWidth, drifting
 * sideways under one of three movement modes and wrapping back above the top after leaving the
 * bottom. init stores the sprites and calls reset, and must run before update, paint or hit, which
 * all read frames. A successful hit switches the rider into a break-apart state where eight parts
 * and an attack sprite fly toward a point pushed away from the target; update calls reset once all
 * parts have fallen off-screen or the timer set in hit runs out.
 */
package sk.minotra.rider;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Rect;
import sk.minotra.util.RandomUtil;

public final class ZombieRider {

    /**
     * Number of parts per break-apart; each index is also used as the part sprite's frame, so that
     * sprite needs at least eight frames.
     */
    private static final int LEG_COUNT = 8;
    /**
     * The modes set descent speed to one, two or three times maxStep and advance the animation
     * every third, second or single update.
     */
    private static final int MODE_SINUS = 0;
    private static final int MODE_SERPENTINE = 1;
    private static final int MODE_CIRCLE = 2;
    private int posX = 0;
    private int posY = 0;
    private int speedX = 0;
    private int moveSpeed = 0;
    private int maxStep = 0;
    private int moveMode = 0;
    private int frameIndex = 0;
    private int frameTicks = 0;
    private int timeLeft = 0;
    /**
     * Parallel per-part arrays indexed 0 to LEG_COUNT - 1, all filled together in hit.
     */
    private int[] partX = new int[LEG_COUNT];
    private int[] partY = new int[LEG_COUNT];
    private int[] partFrame = new int[LEG_COUNT];
    private int[] partVelX = new int[LEG_COUNT];
    private int[] partVelY = new int[LEG_COUNT];
    private int[] partLife = new int[LEG_COUNT];
    private int[] partDelay = new int[LEG_COUNT];
    private int spriteIndex = 0;
    private int areaWidth = 0;
    private int laneIndex = 0;
    private int attackX = 0;
    private int attackY = 0;
    private int attackVelX = 0;
    private int attackVelY = 0;
    private int attackFrame = 0;
    private int attackTransform = 0;
    /**
     * While above zero the attack sprite is drawn in the lower layer; at zero it moves to the top
     * layer.
     */
    private int stunTimer = 0;
    private boolean active = false;
    private boolean attacking = false;
    private Sprite[] frames;
    private Sprite partSprite;
    private Sprite attackSprite;
    private int targetX = 0;
    private int targetY = 0;
    private int aimX = 0;
    private int aimY = 0;
    private Rect hitBox = new Rect(0, 0, 0, 0);

    public final void init(Sprite[] sprites, Sprite part, Sprite attack,
                          int width, int lane) {
        frames = sprites;
        partSprite = part;
        attackSprite = attack;
        areaWidth = width;
        laneIndex = lane;
        reset();
    }

    private void reset() {
        spriteIndex = RandomUtil.nextIndex(3);
        frameIndex = 0;
        frameTicks = 0;
        // One step per 64 pixels of sprite width plus one, e.g. a 64-wide sprite gives 2 and a
        // 40-wide one gives 1.
        maxStep = (frames[0].getWidth() >> 6) + 1;
        
        int range;
        // Picks a mode and a drift range for it; with maxStep 2 the ranges are 1, 2 and 2, and a
        // range of 0 (maxStep 1 in sinus mode) is raised to 1 below.
        switch ((range = RandomUtil.nextIndex(3))) {
            case 0:
                moveMode = MODE_SINUS;
                moveSpeed = maxStep;
                range = maxStep >> 1;
                break;

            case 1:
                moveMode = MODE_SERPENTINE;
                moveSpeed = maxStep << 1;
                range = maxStep - (maxStep >> 2);
                break;

            case 2:
                moveMode = MODE_CIRCLE;
                moveSpeed = maxStep * 3;
                range = maxStep;
                break;

            default:
                range = 0;
        }
        
        if (range < 1) {
            range = 1;
        }
        speedX = RandomUtil.nextRandom(range);
        int spread;
        // The area width less a thirty-second, at least 2, whose half bounds the random offset
        // from screen centre: areaWidth 160 gives 155 and a bound of 77.
        if ((spread = areaWidth - (areaWidth >> 5)) < 2) {
            spread = 2;
        }
        int laneOffset = MainCanvas.screenHeight / 5;
        posX = (MainCanvas.screenWidth >> 1) + RandomUtil.nextRandom(spread >> 1);
        // Starts above the top and staggers lanes by a fifth of the screen height, e.g. lane 2 on
        // a 320-high screen starts 128 pixels higher than lane 0.
        posY = -frames[0].getHeight() - laneIndex * laneOffset;
        // Part arrays, timeLeft and stunTimer are left as they are; they are read only while
        // attacking, and hit sets them all when it starts an attack.
        active = true;
        attacking = false;
    }

    public final void update(long dt, int scroll) {
        if (active) {
            int n;
            if (attacking) {
                // Delays tick down regardless, parts move only while life remains, and every part
                // scrolls with the ground on each update.
                for (n = 0; n < LEG_COUNT; ++n) {
                    if (partDelay[n] > 0) {
                        --partDelay[n];
                    }

                    if (partLife[n] > 0) {
                        --partLife[n];
                        partX[n] += partVelX[n];
                        partY[n] += partVelY[n];
                    }

                    partY[n] += scroll;
                }

                boolean allGone = true;

                // A part counts as gone once its centre is a full part height below the screen
                // bottom; a single visible part keeps the effect alive.
                for (n = 0; n < LEG_COUNT; ++n) {
                    if (partY[n] < MainCanvas.screenHeight + partSprite.getHeight()) {
                        allGone = false;
                        break;
                    }
                }

                // After this reset the rest of the branch still runs in the same call, using the
                // previous attack values.
                if (allGone) {
                    reset();
                }

                if (stunTimer > 0) {
                    --stunTimer;
                }

                // The attack sprite moves by its own velocity once per frame until its last frame,
                // after which it only scrolls.
                if (attackFrame < attackSprite.getFrameSequenceLength() - 1) {
                    ++attackFrame;
                    attackX += attackVelX;
                    attackY += attackVelY + scroll;
                } else {
                    attackY += scroll;
                }

                // timeLeft counts down in the units of dt from 5000, set in hit.
                n = this.timeLeft;
                this.timeLeft = (int) (n - dt);
                n = this.timeLeft;
                // With a dt of 50 per update, 5000 runs out after 100 updates, ending the
                // break-apart even if parts are still on screen.
                if (n <= 0) {
                    reset();
                }

            } else {
                // When nextIndex(50) returns 0 the mode is rerolled as in reset, then speedX is
                // pulled strictly inside the new range.
                if (RandomUtil.nextIndex(50) == 0) {
                    
                    switch ((n = RandomUtil.nextIndex(3))) {
                        case 0:
                            moveMode = MODE_SINUS;
                            moveSpeed = maxStep;
                            n = maxStep >> 1;
                            break;

                        case 1:
                            moveMode = MODE_SERPENTINE;
                            moveSpeed = maxStep << 1;
                            n = maxStep - (maxStep >> 2);
                            break;

                        case 2:
                            moveMode = MODE_CIRCLE;
                            moveSpeed = maxStep * 3;
                            n = maxStep;
                            break;

                        default:
                            n = 0;
                    }
                    
                    // With n of 0 (maxStep 1 in sinus mode), a speedX of 0 takes this branch and
                    // becomes 1.
                    if (speedX <= -n) {
                        speedX = -(n - 1);
                    } else if (speedX >= n) {
                        speedX = n - 1;
                    }
                }

                // A separate roll picks a new drift within the current mode's range, raised to at
                // least 1 as in reset.
                if (RandomUtil.nextIndex(50) == 0) {
                    if (moveMode == MODE_SINUS) {
                        n = maxStep >> 1;
                    } else if (moveMode == MODE_SERPENTINE) {
                        n = maxStep - (maxStep >> 2);
                    } else {
                        n = maxStep;
                    }

                    if (n < 1) {
                        n = 1;
                    }

                    speedX = RandomUtil.nextRandom(n);
                }

                posX += speedX;
                posY += moveSpeed + scroll;
                // Bounds are the area edges inset by half the sprite width, e.g. screen 240, area
                // 160 and sprite 32 give 56 and 184; reaching one forces the drift back inward at
                // sinus speed.
                if (posX <= (MainCanvas.screenWidth >> 1)
                        - (areaWidth >> 1) + (frames[0].getWidth() >> 1)) {
                    // A zero roll is bumped to 1 so the rider moves off the edge.
                    speedX = RandomUtil.nextIndex(maxStep);
                    if (speedX == 0) {
                        speedX = 1;
                    }

                    moveSpeed = maxStep;
                    moveMode = MODE_SINUS;
                } else if (posX >= (MainCanvas.screenWidth >> 1)
                        + (areaWidth >> 1) - (frames[0].getWidth() >> 1)) {
                    speedX = -RandomUtil.nextIndex(maxStep);
                    if (speedX == 0) {
                        speedX = -1;
                    }

                    moveSpeed = maxStep;
                    moveMode = MODE_SINUS;
                }

                // Left the bottom of the screen: come back above the top
                if (posY > MainCanvas.screenHeight + frames[0].getHeight()) {
                    // Only the sprite set and position are rerolled here; mode, speeds and
                    // animation frame carry over.
                    spriteIndex = RandomUtil.nextIndex(3);
                    if ((n = areaWidth
                            - (areaWidth >> 5)) < 2) {
                        n = 2;
                    }

                    int laneOffset = MainCanvas.screenHeight / 5;
                    posX = (MainCanvas.screenWidth >> 1)
                            + RandomUtil.nextRandom(n >> 1);
                    posY = -frames[0].getHeight() - laneIndex * laneOffset;
                }

                // Animation rate follows the mode; frameIndex wraps at the length of frames[0], so
                // all three sprite sets need that many frames.
                ++frameTicks;
                boolean advance = false;
                if (moveMode == MODE_SINUS) {
                    if (frameTicks >= 3) {
                        advance = true;
                    }
                } else if (moveMode == MODE_SERPENTINE) {
                    if (frameTicks >= 2) {
                        advance = true;
                    }
                } else if (moveMode == MODE_CIRCLE && frameTicks >= 1) {
                    advance = true;
                }

                if (advance) {
                    frameTicks = 0;
                    ++frameIndex;
                    if (frameIndex >= frames[0].getFrameSequenceLength()) {
                        frameIndex = 0;
                    }
                }
            }
        }
    }

    /**
     * topLayer true draws parts whose delay has expired and, while timeLeft is at least 2500 and
     * the stun is over, the attack sprite; topLayer false draws parts still delayed, the attack
     * sprite while stunned, and the intact rider.
     */
    public final void paint(Graphics g, boolean topLayer, int offsetX, int offsetY) {
        int idx;
        if (active) {
            if (attacking) {
                if (topLayer) {
                    for (idx = 0; idx < LEG_COUNT; ++idx) {
                        if (partDelay[idx] <= 0) {
                            // partFrame 0 to 7 selects one of the eight Sprite transforms, giving
                            // each part its own rotation or mirror.
                            if (partFrame[idx] == 0) {
                                partSprite.setTransform(Sprite.TRANS_NONE);
                            } else if (partFrame[idx] == 1) {
                                partSprite.setTransform(Sprite.TRANS_ROT90);
                            } else if (partFrame[idx] == 2) {
                                partSprite.setTransform(Sprite.TRANS_ROT180);
                            } else if (partFrame[idx] == 3) {
                                partSprite.setTransform(Sprite.TRANS_ROT270);
                            } else if (partFrame[idx] == 4) {
                                partSprite.setTransform(Sprite.TRANS_MIRROR);
                            } else if (partFrame[idx] == 5) {
                                partSprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
                            } else if (partFrame[idx] == 6) {
                                partSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                            } else if (partFrame[idx] == 7) {
                                partSprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
                            }

                            partSprite.setFrame(idx);
                            partSprite.setPosition(partX[idx] - (partSprite.getWidth() >> 1)
                                    + offsetX, partY[idx] - (partSprite.getHeight() >> 1) + offsetY);
                            partSprite.paint(g);
                        }
                    }

                    if (timeLeft >= 2500 && stunTimer <= 0) {
                        attackSprite.setFrame(attackFrame);
                        attackSprite.setTransform(attackTransform);
                        attackSprite.setPosition(attackX - (attackSprite.getWidth() >> 1)
                                + offsetX, attackY - (attackSprite.getHeight() >> 1) + offsetY);
                        attackSprite.paint(g);
                    }
                } else {
                    for (idx = 0; idx < LEG_COUNT; ++idx) {
                        if (partDelay[idx] > 0) {
                            if (partFrame[idx] == 0) {
                                partSprite.setTransform(Sprite.TRANS_NONE);
                            } else if (partFrame[idx] == 1) {
                                partSprite.setTransform(Sprite.TRANS_ROT90);
                            } else if (partFrame[idx] == 2) {
                                partSprite.setTransform(Sprite.TRANS_ROT180);
                            } else if (partFrame[idx] == 3) {
                                partSprite.setTransform(Sprite.TRANS_ROT270);
                            } else if (partFrame[idx] == 4) {
                                partSprite.setTransform(Sprite.TRANS_MIRROR);
                            } else if (partFrame[idx] == 5) {
                                partSprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
                            } else if (partFrame[idx] == 6) {
                                partSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                            } else if (partFrame[idx] == 7) {
                                partSprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
                            }

                            partSprite.setFrame(idx);
                            partSprite.setPosition(partX[idx] - (partSprite.getWidth() >> 1)
                                    + offsetX, partY[idx] - (partSprite.getHeight() >> 1) + offsetY);
                            partSprite.paint(g);
                        }
                    }

                    if (stunTimer > 0) {
                        attackSprite.setFrame(attackFrame);
                        attackSprite.setTransform(attackTransform);
                        attackSprite.setPosition(attackX - (attackSprite.getWidth() >> 1)
                                + offsetX, attackY - (attackSprite.getHeight() >> 1) + offsetY);
                        attackSprite.paint(g);
                    }
                }
            } else if (!topLayer) {
                // Centring uses the size of frames[0] whatever spriteIndex is, so the three sets
                // are expected to match in size.
                frames[spriteIndex].setFrame(frameIndex);
                frames[spriteIndex].setPosition(posX
                        - (frames[0].getWidth() >> 1) + offsetX, posY - (frames[0].getHeight() >> 1)
                        + offsetY);
                frames[spriteIndex].paint(g);
            }

        }
    }

    /**
     * Stronger hits give shorter durations: base 1 at power 200 or more, 3 from 100, otherwise 5,
     * plus nextIndex(5); e.g. power 150 gives 3 plus the roll.
     */
    private static int randomDuration(int power) {
        byte base;
        if (power >= 200) {
            base = 1;
        } else if (power >= 100) {
            base = 3;
        } else {
            base = 5;
        }

        return base + RandomUtil.nextIndex(5);
    }

    // On a hit the rider breaks apart into parts flying away from the target
    public final boolean hit(int power, Rect target, boolean attackRight) {
        // Returns false if inactive, already broken apart or not overlapping; otherwise starts the
        // break-apart and returns true.
        if (!active || attacking) {
            return false;
        }
        // The hit box is centred on the rider but only five twelfths of its width, e.g. 48 wide
        // gives 16 + 4 = 20, at full height.
        int w = frames[0].getWidth() / 3 + frames[0].getWidth() / 12;
        int h = frames[0].getHeight();
        int left = posX - (w >> 1);
        int top = posY - (h >> 1);
        hitBox.x = left;
        hitBox.y = top;
        hitBox.width = w;
        hitBox.height = h;
        if (hitBox.intersect(target) == null) {
            return false;
        }
        // targetX moves a quarter and targetY an eighth of the way from the rider toward the
        // target centre.
        targetX = posX - ((posX - target.getCenterX()) >> 2);
        targetY = posY - ((posY - target.getCenterY()) >> 3);
        int strength = 1;
        if (power >= 200) {
            strength = 3;
        } else if (power >= 100) {
            strength = 2;
        }
        strength += 3;
        int offset = 0;
        if (!attackRight) {
            offset = 2;
        }
        int offsetY = 0;
        if (attackRight) {
            offsetY = -3;
        }
        // Multiplying the rider-to-target gap pushes the aim away from the target: posX 100 and
        // target centre x 60 give targetX 90; at power 50 attacking left the factor is 4 + 2 = 6,
        // so aimX is 160. On y, attacking right uses 4 - 3 = 1 instead of 4.
        aimX = posX + (posX - targetX) * (strength + offset);
        aimY = posY + (posY - targetY) * (strength + offsetY);
        if (!active || attacking) {
            return true;
        }
        attacking = true;
        speedX = 0;
        moveSpeed = 0;
        attackX = posX;
        attackY = posY;
        // Velocity is a quarter of the gap to the aim point, so four moving updates bring it near
        // that point, apart from scroll and rounding.
        attackVelX = (aimX - posX) >> 2;
        attackVelY = (aimY - posY) >> 2;
        attackFrame = 0;
        // The raw 0 to 7 roll goes straight to setTransform, whose eight MIDP transform constants
        // are those integers.
        attackTransform = RandomUtil.nextIndex(8);
        stunTimer = randomDuration(power);
        // This sets the attack phase length and the 2500 display cutoff in paint.
        timeLeft = 5000;
        // Each part aims at the aim point plus a random jitter bounded by half the rider height,
        // covers a quarter of that distance per update, moves for 1 plus nextIndex(5) updates, and
        // its delay picks the layer it is drawn in.
        int spread = frames[0].getHeight() >> 1;
        if (spread < 1) {
            spread = 1;
        }
        int i = 0;
        while (i < LEG_COUNT) {
            partFrame[i] = RandomUtil.nextIndex(8);
            int tx = aimX + RandomUtil.nextRandom(spread);
            int ty = aimY + RandomUtil.nextRandom(spread);
            partVelX[i] = (tx - posX) >> 2;
            partVelY[i] = (ty - posY) >> 2;
            partLife[i] = 1 + RandomUtil.nextIndex(5);
            partDelay[i] = randomDuration(power);
            partX[i] = posX;
            partY[i] = posY;
            i++;
        }

        return true;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    /**
     * Moves only when not already at or past the area edge in the push direction; the move is not
     * clamped, so it can overshoot, and the bound check in update then turns the drift back.
     */
    public final void nudgeX(int dx) {
        boolean canMove = true;
        if (dx > 0) {
            if (posX >= (MainCanvas.screenWidth >> 1) + (areaWidth >> 1)
                    - (frames[0].getWidth() >> 1)) {
                canMove = false;
            }
        } else if (dx < 0 && posX <= (MainCanvas.screenWidth >> 1)
                - (areaWidth >> 1) + (frames[0].getWidth() >> 1)) {
            canMove = false;
        }

        if (canMove) {
            posX += dx;
            // A push against the current drift flips it to one step in the push direction at sinus
            // speed.
            if (dx > 0) {
                if (speedX < 0) {
                    moveMode = MODE_SINUS;
                    moveSpeed = maxStep;
                    speedX = 1;
                }
            } else if (dx < 0 && speedX > 0) {
                moveMode = MODE_SINUS;
                moveSpeed = maxStep;
                speedX = -1;
            }

        }
    }

    /**
     * A downward push moves the rider; an upward one leaves it in place but drops it to the
     * slowest descent mode.
     */
    public final void nudgeY(int dy) {
        if (dy > 0) {
            posY += dy;
        } else if (dy < 0) {
            moveMode = MODE_SINUS;
            moveSpeed = maxStep;
        }

    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isDown() {
        return attacking;
    }
}
