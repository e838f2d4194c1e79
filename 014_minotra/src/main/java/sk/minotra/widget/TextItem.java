/*
 * Holds a color (white by default), a font and a text for display by other code. It never takes
 * focus or handles keys.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Font;

/**
 * A non-selectable text item.
 */
public final class TextItem extends Widget {
    private int color = 0x00FFFFFF;
    private Font font;
    private String text;


    public TextItem(LineStyle rendererIn) {
        super(null);
    }


    /**
     * Always returns false, so every key passes to other handlers.
     */
    public final boolean handleKey(short keyState, int keyCode, int keyAction) {
        return false;
    }


    public final boolean isSelectable() {
        return false;
    }


    public final int getColor() {
        return color;
    }


    public final void setColor(int value) {
        color = value;
    }


    public final Font getFont() {
        return font;
    }


    public final void setFont(Font value) {
        font = value;
    }


    public final String getText() {
        return text;
    }


    public final void setText(String value) {
        text = value;
    }
}
