package sk.minotra.game2;

public final class GameSettings {
	/** 0 draws the achievement texts without the slide offset. */
	public static int scrollMode = 1;

	private GameSettings() {
	}
}
