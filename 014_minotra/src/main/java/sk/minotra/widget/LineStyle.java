package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;

/**
 * Item UI style, can draw the item and tell its area.
 */
public interface LineStyle {
    void paint(Graphics host, Rect viewPort, Widget item);
    Rect getBounds(Widget item);
    /**
     * Implementations may fill only some fields; TextFieldRenderer sets just the height.
     */
    Rect getPreferredSize(Widget item);
}
