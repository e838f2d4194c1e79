package sk.minotra.gems;

/**
 * Spacing tuned per screen size; MainCanvas sets the first six on its first paint. The help,
 * gallery and about panels are panelColumns x panelRows tiles of sprite 2.
 */
public final class Layout {
    public static int textSpacing;
    public static int lineSpacing;
    public static int topOffset;
    public static int offsetX;
    public static int offsetY;
    public static int textShift;
    public static int panelColumns = 13;
    public static int panelRows = 10;
}
