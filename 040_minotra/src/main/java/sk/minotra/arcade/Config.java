package sk.minotra.arcade;

/** The sound table that MainCanvas loads into its player: the looping music, track 0. */
public final class Config
{
	/** The music files. */
	public static final String[] LOOP_MUSIC = { "/arcade/music.mid" };
	/** Their types (0 midi, 1 wav). */
	public static final byte[] VOLUME = { 0 };
	/** Their track ids. */
	public static final byte[] VOLUME_RANGE = { 0 };
}
