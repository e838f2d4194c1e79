package sk.minotra;

/**
 * Track ids of Screen.notifier. Track 0 is the menu music.
 */
public final class Sounds {
	public static final int mainMusic = 1;
	public static final int bonusMusic = 2;
	/** The reels start and stop. */
	public static final int START = 3;
	public static final int END = 4;
}
