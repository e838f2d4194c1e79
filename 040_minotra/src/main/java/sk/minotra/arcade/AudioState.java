package sk.minotra.arcade;

/** The sound choice, kept in store 0. */
public final class AudioState
{
	public static boolean enabled = true;
}
