package sk.minotra.b;

/**
 * The stats of one game type's play: its level and the mode it is played in.
 */
public final class LevelStats {
	public int level;
	public int mode;

	public LevelStats(int level) {
		this.level = level;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
