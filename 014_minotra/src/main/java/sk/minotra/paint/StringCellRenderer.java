/*
 * Paints two kinds of widgets: a Dialog is filled with the background color, and a Knob is filled
 * with one of two colors chosen by its active state. When the Knob's data is a String, that string
 * is drawn centered with a bitmap font. The active state picks the selected font when one is set
 * and falls back to the normal font, and no text is drawn when neither font applies.
 */
package sk.minotra.paint;

import javax.microedition.lcdui.Graphics;

import sk.minotra.text.BitmapFont;
import sk.minotra.widget.LineStyle;
import sk.minotra.widget.Dialog;
import sk.minotra.widget.Knob;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

public final class StringCellRenderer implements LineStyle{

    public Rect getBounds(Widget component){
        return new Rect(component.getBounds());
    }

    public void paint(Graphics g, Rect clipRect, Widget component){
        g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

        if(component instanceof Dialog){
            g.setColor(backgroundColor);
            g.fillRect(component.getBounds().x, component.getBounds().y, component.getBounds().width, component.getBounds().height);
        }
        else if(component instanceof Knob){
            Object o=component.getData();

            // The text color fields serve as the knob's fill color here; all three colors start at
            // the same value, so active, inactive and background look alike until the setters
            // change them.
            g.setColor(component.isActive()?selectedTextColor:textColor);
            g.fillRect(component.getBounds().x, component.getBounds().y, component.getBounds().width, component.getBounds().height);

            System.out.println("AE: "+(o==null?null:o.getClass().getName()));
            
            if(o instanceof String){
                System.out.println("EA");
                // Vertical centering uses the glyph height: a glyph height of 10 at center y 50
                // puts the top at 45.
                if((component.isActive()) && (selectedFont != null)){
                    System.out.println("EA1");
                    // Centering uses the width measured with the font that draws the text, e.g. 40
                    // wide at center 100 starts at 80.
                    selectedFont.drawText(g, ((String)o).toCharArray(), component.getBounds().getCenterX()-(selectedFont.measureText(((String)o).toCharArray())/2), component.getBounds().getCenterY()-(selectedFont.getGlyphHeight()/2), Graphics.LEFT|Graphics.TOP);
                }
                else if(font != null){
                    System.out.println("E: "+((String)o).toCharArray());
                    font.drawText(g, ((String)o).toCharArray(), component.getBounds().getCenterX()-(font.measureText(((String)o).toCharArray())/2), component.getBounds().getCenterY()-(font.getGlyphHeight()/2), Graphics.LEFT|Graphics.TOP);
                }
            }
        }
    }

    private BitmapFont font=null;
    private BitmapFont selectedFont=null;
    private int backgroundColor=0x00333333;
    private int textColor=0x00333333;
    private int selectedTextColor=0x00333333;
    
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    public void setSelectedTextColor(int textColor) {
        this.selectedTextColor = textColor;
    }
    /**
     * Always an empty 0 by 0 rect, whatever the widget.
     */
    public Rect getPreferredSize(Widget component){
        return new Rect(0,0,0,0);
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }
    public void setSelectedFont(BitmapFont font) {
        this.selectedFont = font;
    }
    
}
