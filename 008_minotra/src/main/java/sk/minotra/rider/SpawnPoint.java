/*
 * Places a sprite just above the top edge at one of four supplied x positions and rolls a new
 * delay and interval each time; paint draws it only once delay is zero or less, and nothing here
 * decreases delay.
 */
package sk.minotra.rider;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Rect;
import sk.minotra.util.RandomUtil;

public final class SpawnPoint {

    private Sprite sprite;
    public int delay = 0;
    public int interval = 0;
    public Rect rect;
    private int[] spawnXs;

    public final void setup(Sprite sp, int[] xs) {
        sprite = sp;
        spawnXs = xs;
        respawn();
    }

    public final void respawn() {
        // Two separate coin flips choose one of the four entries, so the xs array passed to setup
        // needs at least four elements.
        int left = RandomUtil.nextIndex(2);
        int right = RandomUtil.nextIndex(2);

        int x;
        if (left == 0) {
            if (right == 0) {
                x = spawnXs[0];
            } else {
                x = spawnXs[1];
            }
        } else if (right == 0) {
            x = spawnXs[2];
        } else {
            x = spawnXs[3];
        }

        // Centres the sprite on the chosen x; a y of minus the height puts it wholly above the
        // screen.
        int spawnX = x - (sprite.getWidth() >> 1);
        int spawnY = -sprite.getHeight();

        if (rect == null) {
            rect = new Rect(spawnX, spawnY, sprite.getWidth(),
                    sprite.getHeight());
        } else {
            rect.x = spawnX;
            rect.y = spawnY;
        }

        delay = 5000 + RandomUtil.nextIndex(10000);
        int lastInterval = interval;
        interval = 20 + RandomUtil.nextIndex(7) * 5;
        // Rerolls until the interval differs from the previous one, e.g. a roll of 3 gives 20 + 15
        // = 35, and the next respawn cannot pick 35 again.
        if (interval == lastInterval) {
            do {
                interval = 20 + RandomUtil.nextIndex(7) * 5;
            } while (interval == lastInterval);
        }

    }

    public final void paint(Graphics g, int camX, int camY) {
        if (delay <= 0) {
            sprite.setFrame(0);
            sprite.setPosition(rect.x + camX, rect.y + camY);
            sprite.paint(g);
        }
    }
}
