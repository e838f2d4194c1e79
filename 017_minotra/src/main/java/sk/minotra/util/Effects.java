package sk.minotra.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite particles, e.g. the fireworks of a new record. Each flies from where it was spawned at a
 * fixed speed, in eighths of a pixel per frame, and is gone after its life of frames.
 */
public final class Effects {
	private static final int MAX = 64;
	private static int[] x = new int[MAX];
	private static int[] y = new int[MAX];
	private static int[] speedX = new int[MAX];
	private static int[] speedY = new int[MAX];
	private static int[] life = new int[MAX];
	private static int[] frame = new int[MAX];
	private static Sprite[] sprite = new Sprite[MAX];

	/** kind 0 is the only kind: a sprite frame. A full pool drops the particle. */
	public static void spawn(int x0, int y0, int dx, int dy, int kind, Sprite s, int f, int frames) {
		for (int i = 0; i < MAX; i++) {
			if (life[i] <= 0) {
				x[i] = x0 << 3;
				y[i] = y0 << 3;
				speedX[i] = dx;
				speedY[i] = dy;
				sprite[i] = s;
				frame[i] = f;
				life[i] = frames;
				return;
			}
		}
	}

	public static void update() {
		for (int i = 0; i < MAX; i++) {
			if (life[i] > 0) {
				life[i]--;
				x[i] += speedX[i];
				y[i] += speedY[i];
			}
		}
	}

	/** Draws each live particle centred on its place. */
	public static void paint(Graphics g) {
		for (int i = 0; i < MAX; i++) {
			if (life[i] > 0 && sprite[i] != null) {
				sprite[i].setFrame(frame[i]);
				sprite[i].setPosition((x[i] >> 3) - (sprite[i].getWidth() >> 1), (y[i] >> 3) - (sprite[i].getHeight() >> 1));
				sprite[i].paint(g);
			}
		}
	}

	public static void clear() {
		for (int i = 0; i < MAX; i++) {
			life[i] = 0;
			sprite[i] = null;
		}
	}
}
