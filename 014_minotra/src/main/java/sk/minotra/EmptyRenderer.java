/*
 * Shared LineStyle that draws nothing and gives the widget's own bounds as both its bounds and its
 * preferred size. The single instance is created on the first getInstance call.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.widget.LineStyle;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

public final class EmptyRenderer implements LineStyle {
    private static EmptyRenderer instance;
    public static EmptyRenderer getInstance() {
        if (instance == null)
            instance = new EmptyRenderer();
        return instance;
    }
    
    private EmptyRenderer() {
    }
    
    public Rect getBounds(Widget widget) { return widget.getBounds(); }
    public Rect getPreferredSize(Widget widget) { return widget.getBounds(); }
    public void paint(Graphics graphics, Rect clip, Widget widget) { }
}
