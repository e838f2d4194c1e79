package sk.minotra.sounds;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.ui.BlankItem;
import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;
import sk.minotra.ui.graphics.Drawing;

/**
 * Paints the sound list: the back image tiled behind the rows, and each row (a SoundItem) as the
 * row sprite (left end, tiled middle, right end) centred in the row, a separator line along the
 * row's bottom and the label in the font, or the selected font on the selected row.
 */
public final class ListPainter implements Renderer {
  private Image backImage;
  private Image lineImage;
  private Sprite rowSprite;
  private BitmapFont font;
  private BitmapFont selectedFont;

  public final void setBackImage(Image img) {
    backImage = img;
  }

  public final void setLineImage(Image img) {
    lineImage = img;
  }

  public final void setRowSprite(Sprite sprite) {
    rowSprite = sprite;
  }

  public final void setFont(BitmapFont f) {
    font = f;
  }

  public final void setSelectedFont(BitmapFont f) {
    selectedFont = f;
  }

  public final Rect getInnerBounds(Widget element) {
    return new Rect(element.getBounds());
  }

  public final void paint(Graphics g, Rect rp, Widget element) {
    g.setClip(rp.x, rp.y, rp.width, rp.height);
    Rect b = element.getBounds();
    if (element instanceof BlankItem) {
      Drawing.draw(g, rp, backImage, b);
      return;
    }
    if (!(element instanceof Button) || !(((Button) element).getContent() instanceof SoundItem)) {
      return;
    }
    SoundItem item = (SoundItem) ((Button) element).getContent();
    int rowHeight = rowSprite != null ? rowSprite.getHeight() : b.height;
    Rect row = new Rect(b.x, b.y + (b.height - rowHeight) / 2, b.width, rowHeight);
    Drawing.draw(g, rp, rowSprite, row);
    if (lineImage != null) {
      Drawing.draw(g, rp, lineImage, new Rect(b.x, b.getBottom() - lineImage.getHeight(), b.width, lineImage.getHeight()));
    }
    BitmapFont f = (element.isActive() || element.isHighlighted()) && selectedFont != null ? selectedFont : font;
    if (f != null && item.label != null) {
      f.drawChars(g, item.label.toCharArray(), row.x + (rowSprite != null ? rowSprite.getWidth() : 0), row.getCenterY(), Graphics.LEFT | Graphics.VCENTER);
    }
  }

  public final Rect getOuterBounds(Widget element) {
    return new Rect(0, 0, 0, rowSprite != null ? rowSprite.getHeight() : 0);
  }
}
