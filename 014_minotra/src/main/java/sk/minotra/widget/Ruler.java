/*
 * LineStyle that paints a RulerCursor as a frame with a horizontally tiled image inside. With a
 * sprite, frame 0 is drawn at the left edge and frame 1 at the right edge; without one, a
 * rectangle outline in color is drawn. The tiles are shifted by the cursor's position, and each
 * advance steps that position by one, so repeated calls scroll the pattern and wrap after one
 * image width.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class Ruler implements LineStyle {

    private Image image = null;
    private Sprite sprite = null;
    private int color = 0xffffff;

    public final void advance(RulerCursor cursor) {
        // Requires an image. Positions run from 0 to image width - 1: with a 16-pixel image, 15
        // wraps to 0, so the pattern lines up again.
        cursor.setPosition(cursor.getPosition() == image.getWidth() - 1 ? 0 : cursor.getPosition() + 1);
        cursor.invalidate();
    }

    public final Rect getBounds(Widget widget) {
        return new Rect(widget.getBounds());
    }

    public final Rect getPreferredSize(Widget widget) {
        // Width is one sprite on each side, or 2 for the outline's two pixel columns.
        return new Rect(0, 0, sprite != null ? ((Layer) sprite).getWidth() << 1 : 2, image != null ? image.getHeight() : 0);
    }

    public final void paint(Graphics g, Rect rect, Widget widget) {
        g.setClip(rect.x, rect.y, rect.width, rect.height);

        if (sprite != null) {
            sprite.setFrame(0);
            ((Layer) sprite).setPosition(widget.getBounds().x, widget.getBounds().y);
            sprite.paint(g);

            sprite.setFrame(1);
            ((Layer) sprite).setPosition(widget.getBounds().getRight() - ((Layer) sprite).getWidth(), widget.getBounds().y);
            sprite.paint(g);
        } else {
            g.setColor(color);
            g.drawRect(widget.getBounds().x, widget.getBounds().y, widget.getBounds().width - 1, widget.getBounds().height - 1);
        }

        Rect clip = new Rect(widget.getBounds().x + (sprite != null ? ((Layer) sprite).getWidth() : 1), widget.getBounds().y,
                widget.getBounds().width - (sprite != null ? (((Layer) sprite).getWidth() << 1) : 2), widget.getBounds().height);

        final Image img = image;
        final Rect bounds = clip;
        // Starts one image width left of the cursor offset and extends one image width further.
        // For example, x 10, width 100, image 16 and position 4 give a fill x of -2 and a right
        // edge of 114.
        final Rect fill = new Rect(widget.getBounds().x + ((RulerCursor) widget).getPosition() - (image != null ? image.getWidth() : 1), widget.getBounds().y,
                widget.getBounds().width + (image != null ? image.getWidth() : 2), widget.getBounds().height);

        // draw the image tiled
        Rect intersection;
        if (img != null && (intersection = bounds.intersection(fill)) != null) {
            g.setClip(intersection.x, intersection.y, intersection.width, intersection.height);

            for (int i = fill.x, right = intersection.getRight(); i < right; i += img.getWidth()) {
                // Tiles ending before the visible area are skipped, and drawing stays clipped to
                // the intersection.
                if (i + img.getWidth() >= intersection.x) {
                    g.drawImage(img, i, intersection.y, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Leaves the clip on the inner area, not on the rect passed in.
            g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }
}
