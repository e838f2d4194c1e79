package sk.minotra;

/**
 * The game's data that the screens show.
 */
public final class GameData
{
	/** The high-score table, best first; 0 marks an empty entry. */
	public static final class Scores
	{
		public static int[] scores = new int[10];
	}
}
