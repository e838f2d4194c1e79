package sk.minotra.score;

/**
 * One line of a score table.
 */
public final class ScoreEntry {
	public int rank;
	public String name;
	public int moves;
	public int levelId;
}
