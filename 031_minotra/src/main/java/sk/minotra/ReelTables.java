package sk.minotra;

/**
 * The fruit machine's tables. Symbols 0-10: 0 is the bonus games scatter, 1 the wild, 2 the card
 * board scatter, 3-10 pay; slots.png holds each symbol's frame in its first row and the lit frame
 * in its second. The lanes beside the reels hold 9 line cells each, left lane 0-8 and right lane
 * 9-17 from the top; a reel shows strip rows +2 (top) to +0 (bottom).
 */
public final class ReelTables {
	public static final int[] symbolWeights = {3, 3, 3, 10, 10, 9, 8, 8, 7, 6, 5};
	/** The guided round's respin: no scatters. */
	public static final int[] bonusSymbolWeights = {0, 3, 0, 10, 10, 9, 8, 8, 7, 6, 5};
	public static final int[] symbolFrames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	public static final int[] litSymbolFrames = {11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
	/** Left and right lane cell of each line. */
	public static final int[] lineEndCells = {4, 13, 1, 10, 7, 16, 0, 17, 8, 9, 5, 14, 3, 12, 2, 11, 6, 15};
	public static final int[] lineColors = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff, 0xff8000, 0x8000ff, 0xffffff};
	/** Line number (1-9) shown in each lane cell. */
	public static final int[] cellLineNumbers = {4, 2, 8, 7, 1, 6, 9, 3, 5, 5, 2, 8, 7, 1, 6, 9, 3, 4};
	/** Focus ids of the holds and of the lane cells. */
	public static final int[] holdMenuIds = {7, 8, 9};
	public static final int[] lineMenuIds = {11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28};
}
