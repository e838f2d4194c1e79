package sk.minotra.snake;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;

/**
 * The snake game's maths and tables: angles for the snakes' heads (sin and cos scaled by 1000),
 * the 6 language flags (buttons, the picked one), the 9 skins' prices and colour tables (9 gradient
 * steps each, from the head's colour to the tail's).
 */
public final class FixedMath {
	/** The flag buttons of the language choice, 2 columns by 3 rows. */
	public static Rect[] buttons = new Rect[6];
	public static Rect[] logoPositions = buttons;
	public static Rect[] dotRects = buttons;
	public static int buttonCount;
	/** The language: the flag under the cursor at the start, or the one picked in the options. */
	public static int selectedButton;
	/** The flag that shakes while it is picked. */
	public static int shakingIndex;
	/** In the order of the flags in vlajky_01.png. */
	public static String[] languages = { "en", "fr", "de", "it", "es", "br" };
	public static int[] prices = { 0, 100, 200, 300, 400, 500, 700, 900, 1200 };

	public static int[] firstTable = { 0x00ff00, 0x00ee00, 0x00dd00, 0x00cc00, 0x00bb00, 0x00aa00, 0x009900, 0x008800, 0x007700 };
	public static int[] secondTable = { 0xff0000, 0xee0000, 0xdd0000, 0xcc0000, 0xbb0000, 0xaa0000, 0x990000, 0x880000, 0x770000 };
	public static int[] thirdTable = { 0x0000ff, 0x0000ee, 0x0000dd, 0x0000cc, 0x0000bb, 0x0000aa, 0x000099, 0x000088, 0x000077 };
	public static int[] fourthTable = { 0xffff00, 0xeeee00, 0xdddd00, 0xcccc00, 0xbbbb00, 0xaaaa00, 0x999900, 0x888800, 0x777700 };
	public static int[] fifthTable = { 0xff00ff, 0xee00ee, 0xdd00dd, 0xcc00cc, 0xbb00bb, 0xaa00aa, 0x990099, 0x880088, 0x770077 };
	public static int[] sixthTable = { 0x00ffff, 0x00eeee, 0x00dddd, 0x00cccc, 0x00bbbb, 0x00aaaa, 0x009999, 0x008888, 0x007777 };
	public static int[] seventhTable = { 0xff8800, 0xee7f00, 0xdd7600, 0xcc6d00, 0xbb6400, 0xaa5b00, 0x995200, 0x884900, 0x774000 };
	public static int[] eighthTable = { 0xffffff, 0xeeeeee, 0xdddddd, 0xcccccc, 0xbbbbbb, 0xaaaaaa, 0x999999, 0x888888, 0x777777 };
	public static int[] ninthTable = { 0xff0000, 0xff8800, 0xffff00, 0x00ff00, 0x00ffff, 0x0000ff, 0x8800ff, 0xff00ff, 0xff0088 };

	/** The angle of (dx, dy) in radians, -pi..pi (CLDC has no Math.atan2). */
	public static double atan2(int dy, int dx) {
		if (dx == 0 && dy == 0)
			return 0;
		double y = dy, x = dx;
		double ax = Math.abs(x), ay = Math.abs(y);
		double a = ax > ay ? ay / ax : ax / ay;
		// atan on 0..1 to within a few thousandths
		double r = a * (0.7854 + 0.273 * (1 - a));
		if (ay > ax)
			r = 1.5708 - r;
		if (x < 0)
			r = 3.1416 - r;
		return y < 0 ? -r : r;
	}

	public static int cos(double angle) {
		return (int) (Math.cos(angle) * 1000);
	}

	public static int sin(double angle) {
		return (int) (Math.sin(angle) * 1000);
	}

	public static void fillRect(Graphics g, int rgb, int x, int y, int width, int height) {
		g.setColor(rgb);
		g.fillRect(x, y, width, height);
	}
}
