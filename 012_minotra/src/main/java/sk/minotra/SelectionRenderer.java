/*
 * Draws selection marks: a red line along the widget's bottom row and a red vertical line at the x
 * position held in the widget's tag, clipped to the layer.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Widget;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;

public final class SelectionRenderer implements Renderer {
    @Override
    public final Rect getInnerBounds(Widget us) {
        return new Rect(us.getBounds());
    }

    @Override
    public final void paint(Graphics g, Rect layerBounds, Widget us) {
        g.setClip(layerBounds.x, layerBounds.y, layerBounds.width, layerBounds.height);
        Rect bounds = us.getBounds();
        // The tag must be an Integer holding an absolute x. With bounds (0, 0, 100, 20) and a tag
        // of 10, the vertical line runs from (10, 0) to (10, 19).
        int cursor = ((Integer)us.getTag()).intValue();
        g.setColor(0xFF0000);
        g.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width, bounds.y + bounds.height - 1);
        g.drawLine(cursor, bounds.y, cursor, bounds.y + bounds.height - 1);
    }

    @Override
    public final Rect getOuterBounds(Widget us) {
        // The marks reserve no space outside the widget.
        return new Rect(0, 0, 0, 0);
    }
}
