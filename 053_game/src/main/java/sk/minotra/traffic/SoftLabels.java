package sk.minotra.traffic;

/**
 * The soft-key label sets of the traffic game: 0 the default, game in a race, results on the
 * results page. The game draws its soft keys itself; this keeps the set a state asked for.
 */
public final class SoftLabels {
    public static final int game = 1;
    public static final int results = 2;
    /** The label set last asked for, -1 when cleared. */
    public static int current = -1;

    public static void clear() {
        current = -1;
    }

    public static void set(int labelSet, int selected) {
        current = labelSet;
    }
}
