package sk.minotra.mahjong;

/**
 * The 50 levels of the memory mode: level 0 (the tutorial) deals 6 cards, level n 10 + n - 1
 * rounded down to even, at most 56 (the 8x7 grid); every face is dealt twice.
 */
public final class Levels {
	public static final int[] cardTotals = new int[50];
	public static final int[] timeLimits = new int[50];
	private static final byte[] COPIES = { 2, 2, 2, 2, 2 };

	static {
		for (int level = 0; level < 50; level++) {
			cardTotals[level] = level == 0 ? 6 : Math.min(56, 10 + (level - 1 & ~1));
			timeLimits[level] = 30 + 4 * cardTotals[level];
		}
	}

	/** How many faces each card type deals: the pairs fill types 0-4 (9, 9, 9, 4 and 3 faces) in turn. */
	public static byte[] typeCounts(int level) {
		byte[] counts = new byte[7];
		int pairs = cardTotals[level] / 2;
		int[] faces = { 9, 9, 9, 4, 3 };
		for (int type = 0; type < 5; type++) {
			counts[type] = (byte) Math.min(faces[type], pairs);
			pairs -= counts[type];
		}
		return counts;
	}

	public static byte[] copiesPerType(int level) {
		return COPIES;
	}
}
