/*
 * Paints a MultiTapInput as a black box with the text vertically centered inside side padding,
 * shifted left by the field's scroll offset. When the field is active and its blink state is on, a
 * caret line is drawn after the text. Any other widget type is skipped.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFieldRenderer implements LineStyle {
    private MultiTapInput activeField;
    private Font font;
    private int textColor = 0x00FFFFFF;
    private int padding = 2;


    public Font getFont() {
        return font;
    }


    public TextFieldRenderer(Font fontIn) {
        font = fontIn;
    }


    public Rect getBounds(Widget item) {
        return new Rect(item.getBounds());
    }


    public void paint(Graphics g, Rect viewPort, Widget item) {
        if (!(item instanceof MultiTapInput)) {
            return;
        }
        g.setClip(viewPort.x, viewPort.y, viewPort.width, viewPort.height);
        activeField = (MultiTapInput) item;
        Rect textViewport = activeField.getViewportBounds();
        int textY = item.getBounds().getCenterY() - font.getHeight() / 2;
        g.setColor(0x00000000);
        g.fillRect(item.getBounds().x, item.getBounds().y,
                      item.getBounds().width, item.getBounds().height);
        // The clip is narrowed to the inside of the padding, so text scrolled past either side is
        // cut off.
        g.setClip(item.getBounds().x + padding, item.getBounds().y, item.getBounds().width - 2 * padding, item.getBounds().height);
        g.setColor(textColor);
        g.setFont(font);
        g.drawString(activeField.getText(), textViewport.x + padding, textY,
                        Graphics.TOP | Graphics.LEFT);
        if (activeField.isCursorVisible() && activeField.isActive()) {
            g.drawLine(textViewport.getRight() + padding, textY,
                          textViewport.getRight() + padding, textY + font.getHeight());
        }
        activeField = null;
    }


    public Rect getPreferredSize(Widget item) {
        // Only the height is suggested, twice the font height, so 32 pixels for a 16-pixel font;
        // the width is 0.
        return new Rect(0, 0, 0, font.getHeight() << 1);
    }
}
