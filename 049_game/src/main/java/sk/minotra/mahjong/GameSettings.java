package sk.minotra.mahjong;

/**
 * The player's choices: the sound question still to ask, music, sound, vibration, hints, and
 * whether free tiles are shown apart from blocked ones. The menu sets the defaults once
 * (initialized).
 */
public final class GameSettings {
	public static boolean askForSound = true;
	public static boolean soundEnabled, musicEnabled, vibrationEnabled, hintsEnabled;
	public static boolean initialized;
	public static boolean showBlocked = true;
}
