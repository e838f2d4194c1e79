/*
 * Keeps up to 320 particles in static parallel arrays indexed by slot, which spawn, update and
 * paint2 all share. spawn claims the highest-index free slot and stores positions times ten.
 * update advances each live particle by one step, position first and then velocity, and frees it
 * once its life runs out. paint2 draws each occupied slot either as its sprite centred on the
 * point or as a filled square of its colour.
 */
package sk.minotra.arcade.particles;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ParticleSystem {

	// positions are stored in tenths of a pixel; -9999999 marks a free slot
	private static int[] posX = new int[320];
	private static int[] posY = new int[320];

	private static int[] velX = new int[320];
	private static int[] velY = new int[320];

	private static int[] accelX = new int[320];
	private static int[] accelY = new int[320];

	private static int[] colors = new int[320];

	private static int[] sizes = new int[320]; // size

	private static int[] lives = new int[320];

	private static Sprite[] sprites = new Sprite[320];

	private static int[] frames = new int[320];

	public static void clear() {
		ArrayUtil.reset(posX);
		if (sprites != null) {
			
			for (int i = 0; i < sprites.length; i++) {
				sprites[i] = null;
			}
			
		}
		System.gc();
	}

	/**
	 * Returns the slot index, or -1 when no slot holds the free marker; velocities and
	 * accelerations are not scaled, so they count in tenths of a pixel per update, while x 5 is
	 * stored as 50.
	 */
	public static int spawn(int x, int y, int velX, int velY, int accelX, int accelY, int size, int color, int life) {
		for (int i = ParticleSystem.posX.length - 1; i >= 0; i--) {
			if (ParticleSystem.posX[i] == -9999999) {
				// Drops any sprite and frame left by the slot's last occupant, so a new particle
				// draws as a square.
				sprites[i] = null;
				frames[i] = 0;
				ParticleSystem.posX[i] = x * 10;
				ParticleSystem.posY[i] = y * 10;
				ParticleSystem.velX[i] = velX;
				ParticleSystem.velY[i] = velY;
				ParticleSystem.accelX[i] = accelX;
				ParticleSystem.accelY[i] = accelY;
				ParticleSystem.sizes[i] = size;
				ParticleSystem.colors[i] = color;
				ParticleSystem.lives[i] = life;
				return i;
			}
		}
		return -1;
	}

	public static void update() {
		for (int i = ParticleSystem.posX.length - 1; i >= 0; i--) {
			if (ParticleSystem.posX[i] != -9999999) {
				// Life counts moving updates: life 2 moves twice and the third update frees the
				// slot.
				if (ParticleSystem.lives[i] > 0) {
					ParticleSystem.lives[i]--;
					// Position moves before velocity changes, so with velY 0 and accelY 3 the y
					// steps are 0, 3, then 6 tenths.
					ParticleSystem.posX[i] += ParticleSystem.velX[i];
					ParticleSystem.posY[i] += ParticleSystem.velY[i];
					ParticleSystem.velX[i] += ParticleSystem.accelX[i];
					ParticleSystem.velY[i] += ParticleSystem.accelY[i];
				} else {
					ParticleSystem.posX[i] = -9999999;
				}
			}
		}
	}

	public static void paint2(Graphics g) {
		for (int i = ParticleSystem.posX.length - 1; i >= 0; i--) {
			if (ParticleSystem.posX[i] != -9999999) {
				// Integer division truncates toward zero, so 57 gives 5 and -57 gives -5.
				int x = ParticleSystem.posX[i] / 10;
				int y = ParticleSystem.posY[i] / 10;
				if (ParticleSystem.sprites[i] != null) {
					ParticleSystem.sprites[i].setPosition(x - sprites[i].getWidth() / 2, y - sprites[i].getHeight() / 2);
					ParticleSystem.sprites[i].setFrame(frames[i]);
					ParticleSystem.sprites[i].paint(g);
				} else {
					// With an odd size such as 5, s is 2 and the square spans x-2 to x+2.
					int s = ParticleSystem.sizes[i] / 2;

					g.setColor(ParticleSystem.colors[i]);
					g.fillRect(x - s, y - s, ParticleSystem.sizes[i], ParticleSystem.sizes[i]);
				}
			}
		}
	}
}
