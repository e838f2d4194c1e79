/*
 * Keeps up to 240 moving particles in parallel arrays, each drawn as a sprite frame or as a filled
 * colour square. A slot is free while its posX is -9999999. spawn claims a free slot, update
 * advances live slots and frees expired ones, and render draws each live slot centred on its
 * position.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class EffectPool {

	private int posX[] = new int[240];
	private int posY[] = new int[240];

	private int velX[] = new int[240];
	private int velY[] = new int[240];

	private int accX[] = new int[240];
	private int accY[] = new int[240];

	private int color[] = new int[240];

	private int size[] = new int[240];

	private int lifetime[] = new int[240];

	private Sprite sprites[] = new Sprite[240];

	private int frames[] = new int[240];

	{
		for (int i = 0; i < posX.length; i++)
			posX[i] = -9999999;
	}

	public final int spawn(int x, int y, int dx, int dy, int ht, Sprite decor,
			int frame, int ltime) {
		// The scan starts from the top, so slots fill from index 239 downward; it returns -1 once
		// all 240 are in use.
		for (int i = posX.length - 1; i >= 0; i--) {
			if (posX[i] == -9999999) {
				sprites[i] = decor;
				frames[i] = frame;
				posX[i] = x;
				posY[i] = y;
				velX[i] = dx;
				velY[i] = dy;
				accX[i] = 0;
				accY[i] = 0;
				size[i] = 0;
				color[i] = 0;
				lifetime[i] = ltime;
				return i;
			}
		}

		return -1;
	}

	/** Spawns a square of the colour, size pixels across, where no sprite is drawn. */
	public final int spawn(int x, int y, int dx, int dy, int ht, int size, int color, int ltime) {
		// A null sprite makes render draw the square instead.
		int i = spawn(x, y, dx, dy, ht, null, 0, ltime);
		if (i >= 0) {
			this.size[i] = size;
			this.color[i] = color;
		}
		return i;
	}

	public final boolean update() {
		boolean change = false;

		for (int i = posX.length - 1; i >= 0; i--) {
			if (posX[i] == -9999999) {
				continue;
			}

			// With ltime 3 a particle moves on three updates and is freed on the fourth, after
			// which render skips it.
			if (lifetime[i] > 0) {
				lifetime[i]--;
				posX[i] += velX[i];
				posY[i] += velY[i];
				// Velocity changes after position, by an acceleration that spawn sets to zero.
				velX[i] += accX[i];
				velY[i] += accY[i];
				change = true;
			} else {
				posX[i] = -9999999;
			}
		}

		return change;
	}

	/** Frees every slot. */
	public final void clear() {
		for (int i = 0; i < posX.length; i++) {
			posX[i] = -9999999;
			sprites[i] = null;
		}
	}

	public final void render(Graphics g) {
		for (int i = posX.length - 1; i >= 0; i--) {
			if (posX[i] == -9999999) {
				continue;
			}

			if (sprites[i] != null) {
				sprites[i].setPosition(
						posX[i] - (sprites[i].getWidth() >> 1),
						posY[i] - (sprites[i].getHeight() >> 1));
				sprites[i].setFrame(frames[i]);
				sprites[i].paint(g);
			} else {
				// A size of 5 gives ht 2, so the square covers x-2 to x+2.
				int ht = size[i] >> 1;
				g.setColor(color[i]);
				g.fillRect(posX[i] - ht, posY[i] - ht, size[i], size[i]);
			}
		}
	}

}
