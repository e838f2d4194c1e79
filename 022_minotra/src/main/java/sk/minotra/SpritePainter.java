package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.gui.Component;
import sk.minotra.gui.ImageItem;
import sk.minotra.gui.Painter;
import sk.minotra.gui.Rect;

public final class SpritePainter implements Painter {

  public final Rect getBounds(Component element) {
    return new Rect(element.getBounds());
  }

  /**
   * The element must be an ImageItem whose graphic is a Sprite. It always draws frame 0 at the
   * element's own position, clipped to the repaint rect.
   */
  public final void paint(Graphics g, Rect rp, Component element) {
    g.setClip(rp.x, rp.y, rp.width, rp.height);
    Sprite s = (Sprite) ((ImageItem) element).getGraphic();
    s.setFrame(0);
    s.setPosition(element.getBounds().x, element.getBounds().y);
    s.paint(g);
  }

  public final Rect getPreferredSize(Component element) {
    return new Rect(0, 0, 0, 0);
  }
}
