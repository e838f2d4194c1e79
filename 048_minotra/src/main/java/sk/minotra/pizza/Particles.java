package sk.minotra.pizza;

import engine.graphics.Canvas;
import engine.sprite.TileSprite;

/**
 * A pool of particles moving by speed and gravity (fixed point, 8 bits of fraction). Each is a
 * frame of a sprite sheet or, on small screens, a square of one colour. active[] holds each slot's
 * remaining life in frames; 0 is a free slot.
 */
public final class Particles {
	private static final int COUNT = 200;
	public static final int[] active = new int[COUNT];
	private static final int[] x = new int[COUNT];
	private static final int[] y = new int[COUNT];
	private static final int[] speedX = new int[COUNT];
	private static final int[] speedY = new int[COUNT];
	private static final int[] accelX = new int[COUNT];
	private static final int[] accelY = new int[COUNT];
	private static final int[] floorY = new int[COUNT];
	private static final TileSprite[] sprite = new TileSprite[COUNT];
	private static final int[] frame = new int[COUNT];
	private static final int[] size = new int[COUNT];
	private static final int[] color = new int[COUNT];
	private static int cursor;

	private Particles() {
	}

	/** A sprite particle at (px, py): speeds and accelerations in 1/256 px a frame. */
	public static void spawn(int px, int py, int vx, int vy, int ax, int ay, TileSprite sheet, int sheetFrame, int life) {
		int i = next(px, py, vx, vy, ax, ay, life, Integer.MAX_VALUE);
		sprite[i] = sheet;
		frame[i] = sheetFrame < 0 ? -sheetFrame : sheetFrame;
	}

	/** A square particle of the given size and colour. */
	public static void spawn(int px, int py, int vx, int vy, int ax, int ay, int squareSize, int rgb, int life) {
		int i = next(px, py, vx, vy, ax, ay, life, Integer.MAX_VALUE);
		size[i] = squareSize;
		color[i] = rgb;
	}

	/**
	 * A particle of the game field, in whole pixels a frame, that dies at floor: type picks the
	 * sheet (GameResources.particleSprites), sheetFrame its frame; timer is not used.
	 */
	public static void emit(int px, int py, int floor, int vx, int vy, int ax, int ay, int squareSize, int type,
			int life, int timer, int sheetFrame) {
		int i = next(px, py, vx << 8, vy << 8, ax << 8, ay << 8, life, floor);
		TileSprite[] sheets = GameResources.particleSprites;
		if (sheets != null && type < sheets.length && sheets[type] != null) {
			sprite[i] = sheets[type];
			frame[i] = sheetFrame;
		} else {
			size[i] = squareSize;
			color[i] = 0xFFFFFF;
		}
	}

	private static int next(int px, int py, int vx, int vy, int ax, int ay, int life, int floor) {
		int i = cursor;
		cursor = (cursor + 1) % COUNT;
		active[i] = life;
		x[i] = px << 8;
		y[i] = py << 8;
		speedX[i] = vx;
		speedY[i] = vy;
		accelX[i] = ax;
		accelY[i] = ay;
		floorY[i] = floor;
		sprite[i] = null;
		return i;
	}

	public static void reset() {
		for (int i = 0; i < COUNT; i++) {
			active[i] = 0;
		}
		cursor = 0;
	}

	public static void update() {
		for (int i = 0; i < COUNT; i++) {
			if (active[i] > 0) {
				active[i]--;
				speedX[i] += accelX[i];
				speedY[i] += accelY[i];
				x[i] += speedX[i];
				y[i] += speedY[i];
				if (y[i] >> 8 > floorY[i]) {
					active[i] = 0;
				}
			}
		}
	}

	public static void paint(Canvas g) {
		for (int i = 0; i < COUNT; i++) {
			if (active[i] > 0) {
				if (sprite[i] != null) {
					sprite[i].setFrame(frame[i]);
					sprite[i].setPosition((x[i] >> 8) - (sprite[i].getFrameWidth() >> 1), (y[i] >> 8) - (sprite[i].getFrameHeight() >> 1));
					sprite[i].paint(g);
				} else {
					g.setColor(color[i]);
					g.fillRect((x[i] >> 8) - (size[i] >> 1), (y[i] >> 8) - (size[i] >> 1), size[i], size[i]);
				}
			}
		}
	}
}
