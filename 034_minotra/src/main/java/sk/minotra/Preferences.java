package sk.minotra;

/**
 * The player's preferences; the program keeps none beyond Settings yet.
 */
public final class Preferences {
}
