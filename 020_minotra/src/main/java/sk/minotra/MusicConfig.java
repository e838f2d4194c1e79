package sk.minotra;

/**
 * Music configuration: sound mode, track files and per-track settings.
 */
public final class MusicConfig {

	/** Sound mode used */
	public static int soundMode = 1;

	/**
	 * Indexed together with trackFlags and trackLevels; all three arrays must keep the same
	 * length.
	 */
	public static final String[] midiFiles = {
		"/menu.mid",
		"/game.mid"
	};

	public static final byte[] trackFlags = {
		0,
		0
	};

	public static final byte[] trackLevels = {
		4,
		4
	};
}
