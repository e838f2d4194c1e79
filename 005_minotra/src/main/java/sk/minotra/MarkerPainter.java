/*
 * Paints a red line along a widget's bottom edge and a red vertical marker at the x held in its
 * tag, clipped to the given area.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Widget;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;

public final class MarkerPainter implements Renderer
{
  public Rect getInnerBounds(Widget component)
  {
    return new Rect(component.getBounds());
  }

  public Rect getOuterBounds(Widget component)
  {
    return new Rect(0, 0, 0, 0);
  }

    public void paint(Graphics graphics, Rect clip, Widget component)
    {
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
        Rect bounds = component.getBounds();
        // The tag must be an Integer holding a screen x, or the cast fails.
        int x = ((Integer) component.getTag()).intValue();
        graphics.setColor(16711680);
        graphics.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
        graphics.drawLine(x, bounds.y, x, bounds.y + bounds.height - 1);
    }
}
