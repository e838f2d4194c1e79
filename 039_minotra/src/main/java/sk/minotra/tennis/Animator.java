package sk.minotra.tennis;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays one animation of a Sprite2 at a time, a frame a step, and draws the current frame with
 * its bottom centre at the actor's screen position. When a one-shot animation has shown its last
 * frame, the next step tells the actor (updateState).
 */
public final class Animator {

    private final Sprite2 sprite;
    private final Actor actor;
    private int animation;
    private int frame;
    private boolean playing;

    public Animator(Sprite2 sprite, Actor actor) {
        this.sprite = sprite;
        this.actor = actor;
    }

    public void playAnimation(int index) {
        animation = index;
        frame = 0;
        playing = true;
    }

    public void stop() {
        playing = false;
        frame = 0;
    }

    public int getFrame() {
        return frame;
    }

    /** -1 puts the animation before its first frame. */
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setMirrored(boolean mirrored) {
        sprite.mirrored = mirrored;
    }

    public void step() {
        if (!playing) {
            return;
        }
        if (frame + 1 < sprite.animations[animation].length) {
            frame++;
        } else if (sprite.loops[animation]) {
            frame = 0;
        } else {
            actor.updateState();
        }
    }

    public void draw(Graphics g) {
        byte[] frames = sprite.animations[animation];
        Image image = sprite.images[frames[Math.max(0, Math.min(frame, frames.length - 1))]];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), sprite.mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                actor.getScreenX(), actor.getScreenY(), Graphics.BOTTOM | Graphics.HCENTER);
    }
}
