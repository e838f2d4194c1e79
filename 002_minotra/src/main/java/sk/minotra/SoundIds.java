package sk.minotra;

/**
 * Track ids of GameDisplay.sound. Track 0 is the menu music.
 */
public final class SoundIds {
	public static final int mainTrack = 1;
	/** Played instead of mainTrack in hard mode. */
	public static final int altTrack = 2;

	/** The lines puzzle's (017) tracks, loaded by MainCanvas in the order menu, game, result. */
	public static final int GAME_MUSIC = 1;
	public static final int RESULT_MUSIC = 2;

	/** The gem puzzle's (024) ids of its MainCanvas.sounds; 0 is its menu music. */
	public static final int backgroundMusic = 1;
	public static final int winSound = 2;
	public static final int loseSound = 3;
	public static final int tapSound = 4;
	public static final int swapSound = 5;
	public static final int bonusSound = 6;
}
