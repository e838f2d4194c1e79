package sk.minotra.score;

/**
 * One line of a score table.
 */
public final class ScoreEntry {
	public int rank;
	public String name;
	public int moves;
	public int levelId;
	/** The game's two stats sent with an online result (part 046); not kept in the local table. */
	public int primaryStat;
	public int secondaryStat;
}
