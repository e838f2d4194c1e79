package sk.minotra.traffic;

/**
 * Tables of the traffic game. Per vehicle (3): price, top speed, acceleration, brake, steering
 * step and the three star ratings of the shop; per stage (4): price; per traffic type (7): top
 * speed in pixels a frame on a 320-high screen. Distance counts from speed 100.
 */
public final class Constants {
    public static final int[] vehiclePrices = { 0, 300, 900 };
    public static final int[] stagePrices = { 0, 200, 500, 1000 };
    public static final int[] maxSpeeds = { 220, 260, 300 };
    public static final int[] accelerations = { 6, 8, 10 };
    public static final int[] brakeRates = { 4, 5, 6 };
    public static final int[] moveSteps = { 2, 3, 4 };
    public static final int[] firstStatRatings = { 2, 3, 4 };
    public static final int[] secondStatRatings = { 2, 3, 3 };
    public static final int[] thirdStatRatings = { 3, 3, 4 };
    public static final int[] scales = { 5, 6, 7, 6, 5, 7, 8 };
}
