package sk.minotra;

/**
 * Fixed game settings.
 */
public final class Config {
	/** Time the logo stays on screen, in ms. */
	public static int waitTicks = 3000;
	/** Language of each slot of the 2 x 3 flag grid, row by row. */
	public static final String[] languageIds = {"en", "de", "fr", "es", "br", "it"};
	/** Frames of the 12-frame flag sprite: the lit flag of each slot, and the unlit one. */
	public static final int[] selectedFrames = {0, 2, 4, 6, 8, 10};
	public static final int[] unselectedFrames = {1, 3, 5, 7, 9, 11};
	/** Focus ids of the hold buttons, one per reel; they follow the button ids 0-6 and 10. */
	public static final int[] itemIds = {11, 12, 13};
}
