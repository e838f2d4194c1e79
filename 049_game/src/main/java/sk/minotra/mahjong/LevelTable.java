package sk.minotra.mahjong;

/**
 * The 50 boards of the mahjong mode (level 0 is the tutorial, 26 tiles). A tile stands at a stack row (0 is
 * the table), a column and a layer (the board's x and y in half tiles, up to 10 tiles across and
 * 8 down). Level n lays a base of width by height tiles and, on each of its depth stack rows, a
 * block one tile smaller on every side; the tile count is made even by leaving out the last tile.
 * Kinds 0-2 deal 4 copies of a type, kinds 3 and 4 two.
 */
public final class LevelTable {
	private static final byte[] COPIES = { 4, 4, 4, 2, 2 };

	/** The tutorial's tiles per stack row, from the top (row 4) down: it opens one stack row a step. */
	private static final int[] TUTORIAL_ROWS = { 6, 6, 4, 4, 6 };

	private static int width(int level) {
		return 4 + level * 3 % 7;
	}

	private static int height(int level) {
		return 3 + level % 4;
	}

	private static int depth(int level) {
		return 1 + level / 17;
	}

	/**
	 * The tiles of the layout in order, each {row, column, layer}; an odd count drops the last. The
	 * tutorial lays each stack row as a line of its own, a tile below the one above (the first 3
	 * tiles down, clear of its message panel), so no line covers another.
	 */
	private static byte[][] layout(int level) {
		int w = width(level), h = height(level), count = 0;
		byte[][] tiles = new byte[200][];
		if (level == 0) {
			for (int line = 0; line < TUTORIAL_ROWS.length; line++)
				for (int x = 0; x < TUTORIAL_ROWS[line]; x++)
					tiles[count++] = new byte[] { (byte) (4 - line), (byte) (10 - TUTORIAL_ROWS[line] + 2 * x), (byte) (6 + 2 * line) };
		} else
		for (int row = 0; row <= depth(level) && w - 2 * row > 0 && h - 2 * row > 0; row++)
			for (int y = 0; y < h - 2 * row; y++)
				for (int x = 0; x < w - 2 * row; x++)
					tiles[count++] = new byte[] { (byte) row, (byte) (10 - w + 2 * (x + row)), (byte) (8 - h + 2 * (y + row)) };
		byte[][] layout = new byte[count & ~1][];
		System.arraycopy(tiles, 0, layout, 0, layout.length);
		return layout;
	}

	public static int getTileCount(int level) {
		return layout(level).length;
	}

	public static byte getTileRow(int level, int tile) {
		return layout(level)[tile][0];
	}

	public static byte getTileCol(int level, int tile) {
		return layout(level)[tile][1];
	}

	public static byte getTileLayer(int level, int tile) {
		return layout(level)[tile][2];
	}

	/** Seconds to clear the board: 2 minutes and 3 seconds a tile. */
	public static int getTimeLimit(int level) {
		return 120 + 3 * getTileCount(level);
	}

	/** How many types each kind deals: a pair of kind 3 when the count is not a multiple of 4, then fours of kinds 0-2. */
	public static byte[] getKindCounts(int level) {
		byte[] counts = new byte[8];
		int tiles = getTileCount(level);
		counts[3] = (byte) (tiles % 4 / 2);
		int fours = tiles / 4;
		for (int kind = 0; kind < 3; kind++) {
			counts[kind] = (byte) Math.min(9, fours);
			fours -= counts[kind];
		}
		return counts;
	}

	public static byte[] getCopiesPerKind() {
		return COPIES;
	}
}
