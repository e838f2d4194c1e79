package sk.minotra.font;

/** The state of the running game that the status bar shows: score goal, counter, level type, screen mode. */
public final class GameState {
	public static int scoreGoal;
	public static int counter;
	public static int levelType;
	public static int screenMode;

	private GameState() {
	}
}
