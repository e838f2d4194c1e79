/*
 * Drives one animated game character. Position, velocity and acceleration are kept in fixed point,
 * 256 units per pixel. update pulls a nonzero offset back to zero and stops it there, while
 * advance integrates freely; both then step a frame timer and an action overlay. draw picks the
 * body sprite from state, with action 1, 5 or 7 drawing an overlay instead, at the pixel position
 * plus static offsets shared by all characters. setAction resets state and may start an endless
 * timer. save and load write and read the twelve numeric fields in one fixed order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.game.RandomUtil;

public final class Character {

    /**
     * Static layout values are shared by every instance. draw adds the offsets to the sprite
     * position and subtracts the radii to place the shot and death overlays.
     */
    public static int hitWidth;
    public static int hitHeight;
    public static int shotRadius;
    public static int bombRadius;
    public static int spawnOffsetX;
    public static int spawnOffsetY;
    public static int attackOffsetX;
    public static int specialOffsetX;
    public static int specialOffsetY;

    /**
     * All but idleFrames have a single entry, so any index check against them yields a maximum of
     * 0.
     */
    private static final int[] walkFrames = new int[]{0};
    private static final int[] jumpFrames = new int[]{0};
    private static final int[] deadFrames = new int[]{0};
    private static final int[] shootFrames = new int[]{0};
    private static final int[] idleFrames = new int[]{0, 0, 1, 1};
    /**
     * state selects the body sprite in draw: 2 takes the jump sprite, 3 and 4 share sprite 30, and
     * 0 and 1 keep sprite 13.
     */
    private int state;
    private int frameIndex;
    private int timer;
    private int frame;
    /**
     * These are in 1/256-pixel units: setX(10) stores 2560 and getX returns 10. Velocities and
     * accelerations use the same scale per tick.
     */
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    private int accX;
    private int accY;
    private int action;
    private int actionFrame;
    private Sprite sprite;

    public Character() {
        this.reset();
    }

    public final void reset() {
        this.state = 0;
        this.frame = 0;
        this.posX = 0;
        this.posY = 0;
        this.velX = 0;
        this.velY = 0;
        this.accX = 0;
        this.accY = 0;
        this.timer = 0;
        this.frameIndex = 0;
        this.action = 0;
        this.actionFrame = 0;
    }

    /**
     * Treats position as an offset from rest. An axis at exactly zero ignores its velocity; a
     * nonzero one moves until it reaches or crosses zero, then snaps there with motion cleared.
     * For example, posX 512 with velX -300 goes to 212, then to -88, which snaps to 0 so there is
     * no overshoot.
     */
    public final void update() {
        final Character self = this;
        if (self.posX > 0) {
            self.posX += self.velX;
            self.velX += self.accX;
            if (self.posX <= 0) {
                self.posX = 0;
                self.velX = 0;
                self.accX = 0;
            }
        } else if (self.posX < 0) {
            self.posX += self.velX;
            self.velX += self.accX;
            if (self.posX >= 0) {
                self.posX = 0;
                self.velX = 0;
                self.accX = 0;
            }
        }
        if (self.posY > 0) {
            self.posY += self.velY;
            self.velY += self.accY;
            if (self.posY <= 0) {
                self.posY = 0;
                self.velY = 0;
                self.accY = 0;
            }
        } else if (self.posY < 0) {
            self.posY += self.velY;
            self.velY += self.accY;
            if (self.posY >= 0) {
                self.posY = 0;
                self.velY = 0;
                self.accY = 0;
            }
        }
        this.updateTimer();
        this.updateAnimation();
    }

    /**
     * Integrates both axes with no snap to zero. velX is floored at -1280, five pixels per tick
     * leftward, only after the position has already moved by the old velocity. The floor applies
     * to X moving left only.
     */
    public final void advance() {
        final Character self = this;
        this.posX += self.velX;
        self.velX += self.accX;
        this.posY += self.velY;
        self.velY += self.accY;

        if (self.velX < -1280) {
            self.velX = -1280;
        }

        this.updateTimer();
        this.updateAnimation();
    }

    /**
     * Runs only while timer is nonzero. Once frameIndex has reached the last frame it goes back to
     * 0, and a positive timer drops by one. The tables hold one entry, so after setTimer(3) the
     * timer reads 2, 1, 0 over three ticks and then stops. A negative timer such as -1 is never
     * decremented, so it keeps running until setTimer changes it.
     */
    private void updateTimer() {
        if (this.timer != 0) {
            int maxFrame = 0;
            if (this.state == 0) {
                maxFrame = walkFrames.length - 1;
            } else if (this.state == 2) {
                maxFrame = jumpFrames.length - 1;
            }

            if (this.frameIndex < maxFrame) {
                ++this.frameIndex;
                return;
            }

            if (this.timer > 0) {
                --this.timer;
            }
            this.frameIndex = 0;
        }
    }

    /**
     * For actions 5 and 1, actionFrame steps through the matching table and wraps to 0. With
     * single-entry tables it stays at 0. Actions without a branch leave it untouched.
     */
    private void updateAnimation() {
        if (this.action == 5) {
            if (this.actionFrame < deadFrames.length - 1) {
                ++this.actionFrame;
                return;
            }
            this.actionFrame = 0;
            return;
        }

        if (this.action == 1) {
            if (this.actionFrame < shootFrames.length - 1) {
                ++this.actionFrame;
                return;
            }
            this.actionFrame = 0;
            return;
        }

        if (this.action == 7) {
            if (this.actionFrame < idleFrames.length - 1) {
                ++this.actionFrame;
            } else {
                this.actionFrame = 0;
            }

            this.actionFrame = 0;
        }
    }

    /**
     * Positions are the origin plus the pixel part of the fixed-point offset plus static offsets.
     * In state 0 with flip set, a random jitter from RandomUtil.nextIndex(2) is added on both
     * axes.
     */
    public final void draw(final Graphics graphics, final int originX,
            final int originY, final boolean flip) {
        final int currentAction = this.action;
        final int currentState = this.state;
        final int currentFrameIndex = this.frameIndex;
        int frameId = this.frame;
        int jumpFrame = 0;
        int offsetX = 0;
        int offsetY = 0;
        int useSecondPos = 0;

        // Sprite 13 is the default; states 2, 3 and 4 replace it below, and state 1 keeps it along
        // with this.frame.
        this.sprite = ResourceManager.sprites[13];

        if (currentState == 0) {
            jumpFrame = 0;
            if (flip) {
                offsetX = RandomUtil.nextIndex(2);
                offsetY = RandomUtil.nextIndex(2);
            }
        } else if (currentState == 1) {
        } else if (currentState == 2) {
            this.sprite = ResourceManager.sprites[15];
            jumpFrame = jumpFrames[currentFrameIndex];
            frameId = 0;
        } else if (currentState == 3) {
            this.sprite = ResourceManager.sprites[30];
            jumpFrame = 0;
            frameId = 0;
            useSecondPos = 1;
        } else if (currentState == 4) {
            this.sprite = ResourceManager.sprites[30];
            jumpFrame = 0;
            frameId = 0;
            useSecondPos = 1;
        }

        // The frame shown is frame plus jumpFrame. States 2 to 4 zero frameId, so only their table
        // entry or 0 is used.
        this.sprite.setFrame(frameId + jumpFrame);
        // States 3 and 4 use attackOffsetX and add no Y offset. The other states use the spawn
        // offsets on both axes.
        if (useSecondPos == 0) {
            this.sprite.setPosition(originX + (this.posX >> 8) + offsetX
                    + spawnOffsetX, originY + (this.posY >> 8) + offsetY
                    + spawnOffsetY);
        } else {
            this.sprite.setPosition(originX + (this.posX >> 8) + offsetX
                    + attackOffsetX, originY + (this.posY >> 8) + offsetY);
        }

        // Action 7 replaces the position just set with the special offsets.
        if (currentAction == 7) {
            this.sprite.setPosition(originX + (this.posX >> 8) + offsetX
                    + specialOffsetX, originY + (this.posY >> 8) + offsetY
                    + specialOffsetY);
        }

        // Actions 1, 5 and 7 skip the body sprite and paint only their own overlay below.
        if (currentAction != 1 && currentAction != 5 && currentAction != 7) {
            this.sprite.paint(graphics);
        }

        final int baseFrame = this.frame;
        if (currentAction == 1) {
            final Sprite shotSprite = ResourceManager.sprites[16];
            shotSprite.setFrame(baseFrame + shootFrames[this.actionFrame]);
            // The overlay's top-left corner is shotRadius pixels up and left of the character's
            // point.
            shotSprite.setPosition(originX + (this.posX >> 8) - shotRadius,
                    originY + (this.posY >> 8) - shotRadius);
            shotSprite.paint(graphics);
            return;
        }

        if (currentAction == 7) {
            final Sprite idleSprite = ResourceManager.sprites[18];
            idleSprite.setFrame(baseFrame);
            idleSprite.setPosition(originX + (this.posX >> 8) + specialOffsetX,
                    originY + (this.posY >> 8) + specialOffsetY);
            idleSprite.paint(graphics);
            return;
        }

        if (currentAction == 5) {
            final Sprite deathSprite = ResourceManager.sprites[17];
            deathSprite.setFrame(baseFrame + deadFrames[this.actionFrame]);
            deathSprite.setPosition(originX + (this.posX >> 8) - bombRadius,
                    originY + (this.posY >> 8) - bombRadius);
            deathSprite.paint(graphics);
        }
    }

    public final int getState() {
        return this.state;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final int getX() {
        return this.posX >> 8;
    }

    public final int getY() {
        return this.posY >> 8;
    }

    public final int getTimer() {
        return this.timer;
    }

    public final void setState(final int state) {
        this.state = state;
    }

    public final void setFrame(final int frame) {
        this.frame = frame;
    }

    public final void setVelX(final int value) {
        this.velX = value;
    }

    public final void setVelY(final int value) {
        this.velY = value;
    }

    public final void setAccY(final int value) {
        this.accY = value;
    }

    public final void setAccX(final int value) {
        this.accX = value;
    }

    public final void setX(final int value) {
        this.posX = value << 8;
    }

    public final void setY(final int value) {
        this.posY = value << 8;
    }

    /**
     * Compares the fixed-point values, so a sub-pixel offset such as posX 100, where getX returns
     * 0, still counts as moving.
     */
    public final boolean isMoving() {
        return this.posX != 0 || this.posY != 0;
    }

    /**
     * Resetting frameIndex makes the countdown start from the first frame.
     */
    public final void setTimer(final int value) {
        this.timer = value;
        this.frameIndex = 0;
    }

    /**
     * Each call restarts the overlay frame and sets state back to 0. Action 2 switches to state 2
     * and action 6 to state 3, both with the endless timer -1, and these are the two actions
     * isActive reports false for.
     */
    public final void setAction(final int action) {
        final Character self = this;
        self.action = action;
        self.actionFrame = 0;
        this.state = 0;
        if (action == 2) {
            this.state = 2;
            this.setTimer(-1);
            return;
        }

        if (action == 6) {
            this.state = 3;
            this.setTimer(-1);
        }
    }

    public final int getAction() {
        return this.action;
    }

    public final boolean isActive() {
        return this.action != 2 && this.action != 6;
    }

    /**
     * Reads the same twelve ints in the same order save writes them, so changing either order
     * breaks saved data. The sprite is not stored; draw picks it again on each call.
     */
    public final void load(final DataInputStream input) throws IOException {
        final Character self = this;
        self.state = input.readInt();
        self.frameIndex = input.readInt();
        self.timer = input.readInt();
        self.frame = input.readInt();
        self.posX = input.readInt();
        self.posY = input.readInt();
        self.velX = input.readInt();
        self.velY = input.readInt();
        self.accX = input.readInt();
        self.accY = input.readInt();
        self.action = input.readInt();
        self.actionFrame = input.readInt();
    }

    public final void save(final DataOutputStream output) throws IOException {
        output.writeInt(this.state);
        output.writeInt(this.frameIndex);
        output.writeInt(this.timer);
        output.writeInt(this.frame);
        output.writeInt(this.posX);
        output.writeInt(this.posY);
        output.writeInt(this.velX);
        output.writeInt(this.velY);
        output.writeInt(this.accX);
        output.writeInt(this.accY);
        output.writeInt(this.action);
        output.writeInt(this.actionFrame);
    }
}
