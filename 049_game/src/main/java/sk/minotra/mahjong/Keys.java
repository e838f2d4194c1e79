package sk.minotra.mahjong;

/** The music tracks of the games (track 0 is the menu music). */
public final class Keys {
	public static final int GAME_MUSIC = 1;
	public static final int RESULT_MUSIC = 2;
}
