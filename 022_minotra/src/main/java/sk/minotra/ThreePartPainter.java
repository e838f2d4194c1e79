/*
 * Paints a component by passing the stored image and the component's bounds to
 * DrawUtils.drawThreePart. It reports a container's preferred size from its children's preferred
 * sizes. It holds three sub-painters, each a BasicPainter until replaced, and only the end part
 * has a setter. paint uses the image from setImage, which is null until that is called.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.gui.Component;
import sk.minotra.gui.Container;
import sk.minotra.gui.Painter;
import sk.minotra.gui.Rect;
import sk.minotra.gui.painter.BasicPainter;
import sk.minotra.gui.util.DrawUtils;

public final class ThreePartPainter implements Painter {
  private Painter startPart = new BasicPainter();
  private Painter centerPart = new BasicPainter();
  private Painter endPart = new BasicPainter();
  private Image image;

  public final Painter getStartPart() {
    return startPart;
  }

  public final Painter getCenterPart() {
    return centerPart;
  }

  public final Painter getEndPart() {
    return endPart;
  }

  public final void setEndPart(Painter painter) {
    endPart = painter;
  }

  public final void setImage(Image img) {
    image = img;
  }

  public final Rect getBounds(Component element) {
    return new Rect(element.getBounds());
  }

  public final Rect getPreferredSize(Component element) {
    int width = 0;
    int height = 0;
    Container group = (Container) element;
    // The element must be a Container. Width and height are maxima taken separately, so children
    // of 30x10 and 20x40 give 30x40, and an empty container gives 0x0.
    for (int i = 0, size = group.getChildren().size(); i < size; i++) {
      Component elem = (Component) group.getChildren().elementAt(i);
      if (width < elem.getPainter().getPreferredSize(elem).width) {
        width = elem.getPainter().getPreferredSize(elem).width;
      }
      if (height < elem.getPainter().getPreferredSize(elem).height) {
        height = elem.getPainter().getPreferredSize(elem).height;
      }
    }
    return new Rect(0, 0, width, height);
  }

  public final void paint(Graphics g, Rect rp, Component element) {
    DrawUtils.drawThreePart(g, rp, image, element.getBounds());
  }

}
