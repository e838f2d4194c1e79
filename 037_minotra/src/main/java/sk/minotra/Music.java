package sk.minotra;

/** Music ids of GameCanvas.sound: 0 is the menu tune. */
public final class Music {
    public static int gameTrack = 1;
}
