package sk.minotra;

/**
 * The slot machine's tables: languages, focus ids, paylines and symbol weights.
 */
public final class SymbolTable {

	/** Language of each slot of the 2 x 3 flag grid, row by row. */
	public static final String[] languageCodes = { "en", "de", "fr", "es", "br", "it" };

	/** Frames of the 12-frame flag sprite: the unlit flag of each slot, and the lit one. */
	public static final int[] languageFrames = { 1, 3, 5, 7, 9, 11 };

	public static final int[] languageSelectedFrames = { 0, 2, 4, 6, 8, 10 };

	/** Logo wait in ms. */
	public static int splashTime = 3000;

	/** Focus ids of the three hold buttons (contiguous). */
	public static final int[] holdButtonIds = { 7, 8, 9 };

	public static final int[] holdFocusIds = holdButtonIds;

	/** Focus ids of the 18 line markers: 9 left, then 9 right (contiguous). */
	public static final int[] lineMarkerFocusIds = { 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28 };

	/** Line number (1-9) shown on each marker, left markers top to bottom, then right. */
	public static final int[] lineNumbers = { 5, 3, 9, 7, 1, 6, 8, 2, 4, 4, 3, 9, 7, 1, 6, 8, 2, 5 };

	/** For each line, its left marker and its right marker. */
	public static final int[] lineMarkerPairs = { 4, 13, 7, 16, 1, 10, 8, 9, 0, 17, 5, 14, 3, 12, 6, 15, 2, 11 };

	public static final int[] lineColors = { 0xff0000, 0x00c000, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff, 0xff8000, 0x8000ff,
			0xffffff };

	/** Strip symbol weights, ids 0-10, in play and in the tutorial. */
	public static final int[] spinWeights = { 4, 5, 6, 8, 6, 10, 12, 14, 16, 18, 20 };

	public static final int[] tutorialWeights = { 2, 4, 2, 8, 2, 12, 14, 14, 16, 18, 20 };

	/** Strip id to symbol type (the reel sprite's frame); the highlighted frame is the next one. */
	public static final int[] symbolFrames = { 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20 };

	public static final int[] symbolHighlightFrames = { 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21 };
}
