/*
 * Tiles one image over a scroll bar's thumb and reports that image's size as the thumb's outer
 * size, so the thumb is as large as its image.
 */
package sk.minotra.sounds;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;
import sk.minotra.ui.graphics.Drawing;

/**
 * Paints a scroll bar's thumb: its image tiled over the thumb's bounds.
 */
public final class ScrollButtonPainter implements Renderer {
  private Image image;

  public final void setImage(Image img) {
    image = img;
  }

  public final Rect getInnerBounds(Widget element) {
    return new Rect(element.getBounds());
  }

  public final void paint(Graphics g, Rect rp, Widget element) {
    Drawing.draw(g, rp, image, element.getBounds());
  }

  public final Rect getOuterBounds(Widget element) {
    // With no image set, the outer size is zero in both directions.
    return new Rect(0, 0, image != null ? image.getWidth() : 0, image != null ? image.getHeight() : 0);
  }
}
