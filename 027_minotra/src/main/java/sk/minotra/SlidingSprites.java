/*
 * Plays a burst animation in which two sprites are each drawn at two positions that fly apart.
 * start sets the frames, the positions and the initial upward speed, and marks the effect active.
 * Each update call moves the positions one tick along a rise-then-fall arc and clears active once
 * both positions have left the screen. paint draws the four frames wherever the positions
 * currently are.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SlidingSprites {
    public boolean active;
    private boolean moving;
    private boolean returning;
    private int backFrame1;
    private int backFrame2;
    private int frontFrame1;
    private int frontFrame2;
    private int frontX;
    private int backX;
    private int frontY;
    private int backY;
    private int speed;
    private int step;
    private Sprite frontSprite;
    private Sprite backSprite;
    
    public SlidingSprites() {
        this.active = false;
        this.moving = false;
        this.returning = false;
        Resources.loadSprites(new int[] { 6, 7 });
        this.frontSprite = Resources.sprites[6];
        this.backSprite = Resources.sprites[7];
    }
    
    public final void start(final int backFrame1, final int backFrame2, final int frontFrame1, final int frontFrame2, final int frontX, final int backX, final int frontY, final int backY, final int speed) {
        this.backFrame1 = backFrame1;
        this.backFrame2 = backFrame2;
        this.frontFrame1 = frontFrame1;
        this.frontFrame2 = frontFrame2;
        this.frontX = frontX;
        this.backX = backX;
        this.frontY = frontY;
        this.backY = backY;
        this.speed = speed;
        // The per-tick step scales with screen height and is at least 1. For example, a height of
        // 320 gives 2, and a height of 100 gives 0, which is raised to 1.
        if ((this.step = GameCanvas.height / 120) < 1) {
            this.step = 1;
        }
        this.returning = false;
        this.moving = (this.active = true);
    }
    
    public final void update() {
        // The two halves fly apart and up while speed lasts, then fall back down
        if (this.moving) {
            // Each rising tick first cuts speed by step and then lifts both positions by what is
            // left. Speed 10 with step 2 lifts them by 8, 6, 4, 2 and 0. If speed is not a
            // multiple of step, it goes negative for one tick and the positions dip before this
            // branch ends the rise.
            if (this.speed > 0) {
                this.speed -= this.step;
                this.backX += this.step;
                this.frontX -= this.step;
                this.frontY -= this.speed;
                this.backY -= this.speed;
            }
            else {
                this.speed = 0;
                this.moving = false;
                // With returning set here, the falling block below runs in this same tick.
                this.returning = true;
            }
        }
        if (this.returning) {
            this.speed += this.step;
            this.backX += this.step;
            this.frontX -= this.step;
            this.frontY += this.speed;
            this.backY += this.speed;
        }
        // The effect ends only when both positions are past the left edge, the right edge or the
        // bottom. Going above the top never ends it, and both x checks use the front sprite's
        // width.
        if ((this.frontX < -this.frontSprite.getWidth() || this.frontX > GameCanvas.width || this.frontY > GameCanvas.height) && (this.backX < -this.frontSprite.getWidth() || this.backX > GameCanvas.width || this.backY > GameCanvas.height)) {
            this.moving = false;
            this.returning = false;
            this.active = false;
        }
    }
    
    /**
     * Paint does not check active.
     */
    public final void paint(final Graphics g) {
        this.frontSprite.setFrame(this.frontFrame1);
        this.frontSprite.setPosition(this.frontX, this.frontY);
        this.frontSprite.paint(g);
        this.frontSprite.setFrame(this.frontFrame2);
        this.frontSprite.setPosition(this.backX, this.backY);
        this.frontSprite.paint(g);
        this.backSprite.setFrame(this.backFrame1);
        this.backSprite.setPosition(this.frontX, this.frontY);
        this.backSprite.paint(g);
        this.backSprite.setFrame(this.backFrame2);
        this.backSprite.setPosition(this.backX, this.backY);
        this.backSprite.paint(g);
    }
}
