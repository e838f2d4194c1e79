/*
 * Paints a single line of a text component, vertically centred, using either a bitmap font or a
 * system font chosen at construction. Horizontal padding is kept clear inside the widget, and a
 * cursor is shown while the component is both focused and active. getOuterBounds and getTextWidth
 * measure with the same font choice, preferring the bitmap font.
 */
package sk.minotra.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;
import sk.minotra.ui.TextComponent;
import sk.minotra.ui.TextPainter;
import sk.minotra.ui.Widget;

public final class TextRenderer extends DefaultRenderer implements TextPainter {

    private Font font = null;
    private BitmapFont charFont = null;
    
    private int color = 0xffffff;
    
    /** blank pixels around text inside textbox bounds */
    private int padding = 2;

    /**
     * The component most recently painted or measured. Each call to paint or getOuterBounds
     * overwrites it.
     */
    private TextComponent component;
    
    /**
     * Only one of the two fonts is set by each constructor, and every method checks the bitmap
     * font first.
     */
    public TextRenderer(Font f) {
    	super();
    	font = f;
    }

    public TextRenderer(BitmapFont f) {
    	super();
    	charFont = f;
    }
    
    public void paint(Graphics g, Rect rect, Widget widget) {
        g.setClip(rect.x, rect.y, rect.width, rect.height);
        super.paint(g, rect, widget);
        if (!(widget instanceof TextComponent)) {
            return;
        }
        component = (TextComponent) widget;

        Rect textBounds = component.getTextBounds();
        int y = 0;
        	
        if (charFont != null) {
        		// The top of the line is placed half a font height above the widget's centre, so
        		// centre y 50 and height 14 give y 43.
        		y = widget.getBounds().getCenterY() - charFont.getHeight() / 2;
       	} else if (font != null) {
       			y = widget.getBounds().getCenterY() - font.getHeight() / 2;
       	}
        
        
        // This replaces the clip set above with the widget bounds narrowed by padding on both
        // sides, so x 10, width 100 and padding 2 give x 12 and width 96.
        g.setClip(widget.getBounds().x + padding, widget.getBounds().y,
        		  widget.getBounds().width - (padding << 1), widget.getBounds().height);
        boolean cursor = (component.isFocused() && component.isActive());
        if (charFont == null) {
            g.setColor(color);
            g.setFont(font);
            g.drawString(component.getText(), textBounds.x + padding, y, Graphics.LEFT | Graphics.TOP);

            if (cursor) {
                // The system-font cursor is a vertical line one font height tall, drawn at the
                // text bounds' right edge plus the padding.
                g.drawLine(textBounds.getRight()+padding, y, textBounds.getRight()+padding, y + font.getHeight());
            }
        } else {
            // With a bitmap font the cursor is a "|" character added to the end of the text
            // instead of a drawn line.
            charFont.drawChars(g, (component.getText() + (cursor ? "|" : "")).toCharArray(), textBounds.x + padding, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void setPadding(int pad) {
        this.padding = pad;
    }

    public void setColor(int col) {
        this.color = col;
    }

    /**
     * The base size is read before the type check, but widgets that are not text components still
     * get an empty rect.
     */
    public Rect getOuterBounds(Widget widget) {
        Rect minBounds = super.getOuterBounds(widget);
        if (!(widget instanceof TextComponent)) {
            return new Rect(0, 0, 0, 0);
        }
        component = (TextComponent) widget;

        int w, h;
        w = h = 0;
        if (charFont != null) {
            w = charFont.measureText(component.getText().toCharArray());
            h = charFont.getHeight();
        } else if (font != null) {
            w = font.stringWidth(component.getText());
            h = font.getHeight();
        }
        System.out.println("minBounds.width: " +minBounds.width);
        System.out.println("minBounds.height: " +minBounds.height);
        System.out.println("minWidth: " +w);
        System.out.println("minHeight: " +h);
        
        // Text width and height are added to the base renderer's outer size, so text 60x12 over a
        // 4x4 base gives (0,0,64,16).
        return new Rect(0, 0, w + minBounds.width, h + minBounds.height);
    }

	/**
	 * Returns 0 when neither font is set.
	 */
	public int getTextWidth(String str) {
		if (charFont != null) {
			return charFont.measureText(str.toCharArray());
		} else if (font != null) {
            return font.stringWidth(str);
        }else 
        	return 0;
	}
}
