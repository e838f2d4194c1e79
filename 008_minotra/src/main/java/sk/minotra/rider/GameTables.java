/*
 * Static lookup tables for the rider game: four-entry tier tables (prices, frame, lane and step
 * counts), language codes and wave sizes, all public fields read without accessors.
 */
package sk.minotra.rider;

public final class GameTables {
  
    public static final int[] carPrices = {0, 1500, 3000, 5000};
    public static final int[] trackPrices = {0, 1000, 2500, 5000};
    public static final int[] frameCounts = {4, 6, 7, 8};
    public static final int[] laneCounts = {3, 4, 6, 7};
    public static final int[] stepCounts = {2, 3, 4, 5};
    public static String[] languageCodes = {"en", "de", "fr", "it", "es", "br"};
    /**
     * Static initializers run in textual order, so frameCounts must stay declared above this line;
     * each entry is its count times 30, giving 120, 180, 210 and 240.
     */
    public static final int[] frameDelays =
            { frameCounts[0] * 30, frameCounts[1] * 30, frameCounts[2] * 30,
              frameCounts[3] * 30 };   
    
    /**
     * These are copies taken at class setup, so later writes into frameCounts or stepCounts do not
     * reach them.
     */
    public static final int[] baseFrameCounts = { frameCounts[0], frameCounts[1],
                                                  frameCounts[2], frameCounts[3] };
    public static final int[] baseStepCounts = { stepCounts[0], stepCounts[1],
                                                 stepCounts[2], stepCounts[3] };
    
    static {
        // Colour tables built during class setup but never read
        int[] spawnColors = {0xF97E2C, 0xFEECA3, 0xAC0D23, 0x42332E};
        int[] tileColors = {0x630F0F, 0x8A0303, 0xA41313, 0xC01111, 0xD90000};
    }
    
    public static final int[] waveSizes = { 10, 7, 9, 10, 8, 7, 6 };
}
