package sk.minotra.tennis;

import java.util.Random;

public final class MathUtil {

    private static final Random random = new Random();

    /** A number from 0 to n - 1. */
    public static int randomInt(int n) {
        return n <= 0 ? 0 : Math.abs(random.nextInt() % n);
    }

    public static int random(int n) {
        return randomInt(n);
    }

    /** A number from -n to n. */
    public static int randomRange(int n) {
        return randomInt(2 * n + 1) - n;
    }

    /** v of range scaled to len: v * len / range. */
    public static int scale(int v, int range, int len) {
        return range == 0 ? 0 : v * len / range;
    }

    public static int interpolate(int v, int range, int len) {
        return scale(v, range, len);
    }
}
