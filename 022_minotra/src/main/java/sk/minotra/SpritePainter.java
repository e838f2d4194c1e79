package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

public final class SpritePainter implements Renderer {

  public final Rect getInnerBounds(Widget element) {
    return new Rect(element.getBounds());
  }

  /**
   * The element must be a Button whose content is a Sprite. It always draws frame 0 at the
   * element's own position, clipped to the repaint rect.
   */
  public final void paint(Graphics g, Rect rp, Widget element) {
    g.setClip(rp.x, rp.y, rp.width, rp.height);
    Sprite s = (Sprite) ((Button) element).getContent();
    s.setFrame(0);
    s.setPosition(element.getBounds().x, element.getBounds().y);
    s.paint(g);
  }

  public final Rect getOuterBounds(Widget element) {
    return new Rect(0, 0, 0, 0);
  }
}
