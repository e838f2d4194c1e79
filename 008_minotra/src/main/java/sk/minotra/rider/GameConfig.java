/*
 * Static settings: two step values and, for three MIDI tracks, index-aligned paths, flags and
 * levels.
 */
package sk.minotra.rider;

public final class GameConfig {
	public static int firstStep=1;
	public static int maxStep=2;
	public static final String[] trackPaths={
		"/menu.mid",
		"/game.mid",
		"/result.mid"
	};
	public static final byte[] trackFlags={
		0,
		0,
		0
	};
	public static final byte[] trackLevels={
		4,
		4,
		4
	};
}
