package sk.minotra;

public final class GameConstants {
    public static int maxBalance = 1500;
    /**
     * This is a permutation of 0 to 5, one slot per entry of languageCodes.
     */
    public static final int[] languageOrder = {0, 1, 2, 5, 3, 4};
    public static String[] languageCodes = {"en", "de", "fr", "it", "es", "br"};
    public static final int[] colorPalette = {16753920, 4701968, 43251, 9079537, 10944712, 3368703, 4430710, 15103075, 14162976};
    public static final int[] sequenceA = {4, 2, 8, 6, 1, 7, 9, 3, 5, 5, 2, 8, 6, 1, 7, 9, 3, 4};
    /**
     * It holds each of 0 to 17 once and has the same length as sequenceA.
     */
    public static final int[] sequenceB = {4, 13, 1, 10, 7, 16, 0, 17, 8, 9, 3, 12, 5, 14, 2, 11, 6, 15};
    /**
     * levelIds, indexBytes, durations and weights each have 11 entries.
     */
    public static final byte[] levelIds = {11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    public static final byte[] indexBytes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static final int[] durations = {35, 20, 35, 60, 50, 35, 100, 90, 100, 100, 85};
    public static final int[] weights = {1, 100, 1, 100, 100, 25, 25, 25, 25, 25, 25};
    /** Time the title stays on screen, in ms. */
    public static final int introDuration = 3000;
    /**
     * Focus ids of the three hold buttons and of the 18 lane cells (sequenceA gives each cell's
     * line). Each run is contiguous and ascending, apart from the ids 0-6 and 10 of the other buttons.
     */
    public static final int[] holdMenuIds = {7, 8, 9};
    public static final int[] lineMenuIds = {11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28};
}
