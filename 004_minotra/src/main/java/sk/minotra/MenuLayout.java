package sk.minotra;

import sk.minotra.ui.Rect;

/**
 * The icon picker's layout and choice: six icon rects (index row * 2 + column), the icon picked,
 * and the resource pack each icon loads.
 */
public final class MenuLayout
{
    public static Rect[] iconRects = new Rect[6];
    public static int selectedIcon;
    /** One pack ships (3, English texts), so every icon names it. */
    public static int[] resourceIds = { 3, 3, 3, 3, 3, 3 };
}
