package sk.minotra.tennis;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sk.minotra.text.BitmapFont;
import sk.minotra.ui.Rect;

/**
 * A text wrapped into lines of a width (at spaces and at '\n') and drawn in a box, moved up by
 * a scroll offset (0 or more).
 */
public final class ScrollText {

    private BitmapFont font;
    private Vector lines = new Vector();

    public ScrollText(BitmapFont font) {
        this.font = font;
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }

    public void setText(String text, int width) {
        lines.removeAllElements();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            wrap(text.substring(start, end), width);
            start = end + 1;
        }
    }

    private void wrap(String paragraph, int width) {
        String line = "";
        int i = 0;
        while (i < paragraph.length()) {
            int space = paragraph.indexOf(' ', i);
            String word = paragraph.substring(i, space < 0 ? paragraph.length() : space);
            i = space < 0 ? paragraph.length() : space + 1;
            String longer = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.getTextWidth(longer) > width) {
                lines.addElement(line.toCharArray());
                line = word;
            } else {
                line = longer;
            }
        }
        lines.addElement(line.toCharArray());
    }

    private int lineHeight() {
        return font.getHeight() + 2;
    }

    public int getTextHeight() {
        return lines.size() * lineHeight();
    }

    public int getContentHeight() {
        return getTextHeight();
    }

    /**
     * Draws the lines in the box from its top, moved up by scroll pixels; anchor
     * is LEFT or HCENTER with TOP; clip limits the drawing to the box.
     */
    public void paint(Graphics g, Rect box, int scroll, int anchor, boolean clip) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        if (clip) {
            g.clipRect(box.x, box.y, box.width, box.height);
        }
        int x = (anchor & Graphics.HCENTER) != 0 ? box.x + (box.width >> 1) : box.x;
        for (int i = 0; i < lines.size(); i++) {
            font.drawText(g, (char[]) lines.elementAt(i), x, box.y - scroll + i * lineHeight(), anchor);
        }
        g.setClip(cx, cy, cw, ch);
    }

    public void draw(Graphics g, Rect box, int scroll, int anchor, boolean clip) {
        paint(g, box, scroll, anchor, clip);
    }
}
