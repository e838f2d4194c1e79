package sk.minotra.score;

/**
 * The result of one finished level: the stars earned and the score.
 */
public class ScoreRecord {
	public int type;
	public int level;
	public int stars;
	public int score;
	public String name;

	public ScoreRecord() {
	}
}
