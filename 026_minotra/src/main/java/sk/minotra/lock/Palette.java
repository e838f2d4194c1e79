package sk.minotra.lock;

/**
 * The music table that MainCanvas hands to its AudioPlayer: file, type (0 = audio/midi) and id of
 * each track. Only track 0 is played, looped.
 */
public final class Palette {
	public static String[] primary = { "/lock/music.mid" };
	public static byte[] secondary = { 0 };
	public static byte[] tertiary = { 0 };
}
