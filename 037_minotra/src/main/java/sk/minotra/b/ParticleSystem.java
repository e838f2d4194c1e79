package sk.minotra.b;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite particles: each moves by its speed every update and is gone after its life of updates.
 */
public final class ParticleSystem {
    private Vector particles;

    public void init() {
        particles = new Vector();
    }

    /** kind is the particle kind; 0, a sprite frame, is the only one. */
    public void spawn(int x, int y, int speedX, int speedY, int kind, Sprite sprite, int frame, int life) {
        particles.addElement(new Object[] {new int[] {x, y, speedX, speedY, frame, life}, sprite});
    }

    /** Moves every particle, shifted by (dx, dy) as well, and drops those whose life ran out. */
    public void update(int dx, int dy) {
        for (int i = particles.size() - 1; i >= 0; i--) {
            int[] p = (int[]) ((Object[]) particles.elementAt(i))[0];
            p[0] += p[2] + dx;
            p[1] += p[3] + dy;
            if (--p[5] <= 0) {
                particles.removeElementAt(i);
            }
        }
    }

    /** Draws each particle centred on its place. */
    public void paint(Graphics g) {
        for (int i = 0; i < particles.size(); i++) {
            Object[] particle = (Object[]) particles.elementAt(i);
            int[] p = (int[]) particle[0];
            Sprite sprite = (Sprite) particle[1];
            sprite.setFrame(p[4]);
            sprite.setPosition(p[0] - (sprite.getWidth() >> 1), p[1] - (sprite.getHeight() >> 1));
            sprite.paint(g);
        }
    }
}
