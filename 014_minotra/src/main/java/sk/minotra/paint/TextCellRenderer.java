/*
 * Paints a selectable cell whose widget must be a KeyControl, using the platform font rather than
 * a bitmap font. An active cell gets a highlight fill, and an inactive one gets a sprite strip or
 * a background fill. Then a String payload is drawn centered in the text color for its state, or
 * an Image payload is drawn centered. The value 0xffffffff in a color field means no fill, so
 * after clearBackground or clearHighlight the cell leaves that area unpainted.
 */
package sk.minotra.paint;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.sprite.SpriteStrip;
import sk.minotra.widget.LineStyle;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

public final class TextCellRenderer implements LineStyle{
    
    public Rect getBounds(Widget componentPaint){
        return new Rect(componentPaint.getBounds());
    }
    
    public void paint(Graphics g, Rect clipRect, Widget componentPaint){
        g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        
        currentItem=(KeyControl)componentPaint;
        // An active cell never uses the background sprite, and with the highlight cleared it gets
        // no fill at all.
        if(currentItem.isActive()){
            if(highlightColor!=0xffffffff){
                g.setColor(highlightColor);
                g.fillRect(componentPaint.getBounds().x, componentPaint.getBounds().y, componentPaint.getBounds().width, componentPaint.getBounds().height);
            }
        }
        else{
            if(backgroundSprite==null){
                if(backgroundColor!=0xffffffff){
                    g.setColor(backgroundColor);
                    g.fillRect(componentPaint.getBounds().x, componentPaint.getBounds().y, componentPaint.getBounds().width, componentPaint.getBounds().height);
                }
            }
            else{
                SpriteStrip.paintStrip(g, clipRect, backgroundSprite, componentPaint.getBounds());
            }
        }
        
        
        // Text needs a font, and with none set a String payload draws nothing; x is the center
        // under an HCENTER anchor, and the top is the center minus half the font height, e.g.
        // height 14 at center y 30 gives 23.
        if(currentItem.getPayload() instanceof String){
            if(font != null){
                g.setFont(font);
                if(currentItem.isActive()){
                    g.setColor(selectedTextColor);
                }
                else{
                    g.setColor(textColor);
                }
                
                g.drawString((String)currentItem.getPayload(), componentPaint.getBounds().getCenterX(),  componentPaint.getBounds().getCenterY()-(font.getHeight()/2), Graphics.HCENTER|Graphics.TOP);
            }
        }
        else if(currentItem.getPayload() instanceof Image){
            // The Image is anchored at its own center, so no size arithmetic is needed.
            g.drawImage((Image)currentItem.getPayload(), componentPaint.getBounds().getCenterX(),  componentPaint.getBounds().getCenterY(), Graphics.HCENTER|Graphics.VCENTER);
        }
    }

    private int backgroundColor=0x00333333;
    private int highlightColor=0x00ff0000;
    private int textColor=0x00ffffff;
    private int selectedTextColor=0x00ffffff;
    private Sprite backgroundSprite=null;
    
    private Font font;
    
    private KeyControl currentItem=null;
    
    /**
     * Sets the no-fill marker tested in paint, so an inactive cell without a sprite leaves its
     * area unpainted.
     */
    public void clearBackground() {
        this.backgroundColor = 0xffffffff;
    }
    
    /**
     * Sets the no-fill marker tested in paint, so an active cell leaves its area unpainted.
     */
    public void clearHighlight() {
        this.highlightColor = 0xffffffff;
    }
    
    public void setFont(Font font) {
        this.font = font;
    }
    
    public void setBackgroundSprite(Sprite b){
        this.backgroundSprite=b;
    }
    
    /**
     * Sized like BitmapCellRenderer but measured with the platform font: e.g. a 31-pixel string
     * rounds to 32, and a 6-wide background sprite makes the cell 44 wide and as tall as the
     * sprite; without a sprite the height is the font height, or 0 without a font.
     */
    public Rect getPreferredSize(Widget componentPaint){
        int width = 0;
        
        if(((KeyControl)componentPaint).getPayload() instanceof String){
            width = (font == null) ? 0 : font.stringWidth((String)((KeyControl)componentPaint).getPayload());
        }
        else if(((KeyControl)componentPaint).getPayload() instanceof Image) {
            width = ((Image)((KeyControl)componentPaint).getPayload()).getWidth();
        }

        // round up to an even width so the content centers cleanly
        width+=(width%2==1?1:0);
        
        return new Rect(0,0,
                (backgroundSprite!=null)?(((Layer)backgroundSprite).getWidth()<<1)+width:width,
                (backgroundSprite!=null)?((Layer)backgroundSprite).getHeight():font==null ? 0 : font.getHeight());
    }
}
