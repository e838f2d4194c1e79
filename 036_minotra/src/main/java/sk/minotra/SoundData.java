/*
 * Three parallel six-entry tables, where entry i in each describes sound i, are passed together to
 * AudioPlayer.load. Three int fields hold indices into them.
 */
package sk.minotra;

public final class SoundData {

	public static int menuIndex = 3;
	public static int gameIndex = 4;
	public static int overIndex = 5;

	public static final String[] soundFiles = { "/menu.mid", "/flip.wav", "/click.wav", "/game.mid", "/over.mid", "/win.mid" };
	
	public static final byte[] soundLoops = { 0, 1, 1, 0, 0, 0 };
	
	public static final byte[] soundPriorities = { 4, 1, 2, 4, 4, 4 };

}
