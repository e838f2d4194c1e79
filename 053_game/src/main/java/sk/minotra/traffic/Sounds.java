package sk.minotra.traffic;

/** Music tracks of the traffic game as TrafficMidlet loads them (0 is the menu tune). */
public final class Sounds {
    public static final int gameTrack = 1;
    public static final int resultsMusic = 2;
}
