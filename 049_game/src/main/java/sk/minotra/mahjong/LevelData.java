package sk.minotra.mahjong;

/**
 * The tutorial's tiles (mahjong level 0: lines of 6, 6, 4, 4 and 6 tiles on stack rows 4 down to
 * 0): each line holds its types mirrored, so the two ends of a line always match.
 */
public final class LevelData {
	public static final byte[] tutorialTypes = {
		0, 1, 2, 2, 1, 0,
		4, 5, 6, 6, 5, 4,
		16, 17, 17, 16,
		18, 19, 19, 18,
		25, 26, 27, 27, 26, 25 };
}
