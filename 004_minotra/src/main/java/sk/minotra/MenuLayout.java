package sk.minotra;

import sk.minotra.ui.Rect;

/**
 * The language picker's layout and choice: six flag rects (index row * 2 + column), the flag
 * picked, and the language folder each flag loads (/lang/code/m.csr).
 */
public final class MenuLayout
{
    public static Rect[] iconRects = new Rect[6];
    public static int selectedIcon;
    public static String[] languages = { "en", "de", "fr", "it", "es", "sk" };
}
