package sk.minotra;

/**
 * Fixed settings of the fruit machine.
 */
public final class Constants {
	/** Time the title stays on screen, in ms. */
	public static final int splashTime = 3000;
	/** Frame of each of the six flags in language.png and language_off.png. */
	public static final int[] flagFrames = {0, 1, 2, 3, 4, 5};
	/** Language of each flag, row by row. */
	public static final String[] languages = {"en", "de", "fr", "es", "br", "it"};
	/** Focus ids of the three hold buttons. */
	public static final int[] reelControlIds = ReelTables.holdMenuIds;
}
