/*
 * Paints a selectable cell whose widget must be a KeyControl. The whole bounds get a highlight
 * when the item is active or a background otherwise, drawn from a sprite strip when one is set and
 * filled with a plain color when not. A String payload is then drawn centered with a bitmap font,
 * and the active state picks the selected font over the normal one, falling back to the normal
 * font when no selected font is set. getPreferredSize sizes the cell from the payload and the
 * background sprite, so those setters should be called before layout asks for a size.
 */
package sk.minotra.paint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.sprite.SpriteStrip;
import sk.minotra.text.BitmapFont;
import sk.minotra.widget.LineStyle;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

public final class BitmapCellRenderer implements LineStyle{

    public Rect getBounds(Widget componentPaint){
        return new Rect(componentPaint.getBounds());
    }
    
    /**
     * The clip is set to clipRect first, so fills and text outside it are discarded; a widget that
     * is not a KeyControl makes the cast below throw ClassCastException.
     */
    public void paint(Graphics g, Rect clipRect, Widget componentPaint){
        g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        
        currentItem=(KeyControl)componentPaint;
        if(currentItem.isActive()){
            if(highlightSprite==null){
                g.setColor(highlightColor);
                g.fillRect(componentPaint.getBounds().x, componentPaint.getBounds().y, componentPaint.getBounds().width, componentPaint.getBounds().height);
            }
            else{
                SpriteStrip.paintStrip(g, clipRect, highlightSprite, componentPaint.getBounds());
            }
        }
        else{
            if(backgroundSprite==null){
                g.setColor(backgroundColor);
                g.fillRect(componentPaint.getBounds().x, componentPaint.getBounds().y, componentPaint.getBounds().width, componentPaint.getBounds().height);
            }
            else{
                SpriteStrip.paintStrip(g, clipRect, backgroundSprite, componentPaint.getBounds());
            }
        }
        
        // A payload of any other type, including an Image or null, paints only the background.
        if(currentItem.getPayload() instanceof String){
            
            String text=(String)currentItem.getPayload();
            
            // the text is positioned with the metrics of the font that draws it
            if((currentItem.isActive()) && (selectedFont != null)){
                // Example: text 30 wide in a cell centered at x 60 starts at 45, and a line height
                // of 12 at center y 50 puts the top at 44.
                selectedFont.drawText(g, text.toCharArray(), componentPaint.getBounds().getCenterX()-(selectedFont.measureText(text.toCharArray())/2), componentPaint.getBounds().getCenterY()-(selectedFont.getLineHeight()/2), Graphics.LEFT|Graphics.TOP);
            }
            else if(font != null){
                font.drawText(g, text.toCharArray(), componentPaint.getBounds().getCenterX()-(font.measureText(text.toCharArray())/2), componentPaint.getBounds().getCenterY()-(font.getLineHeight()/2), Graphics.LEFT|Graphics.TOP);
            }
        }
    }
    
    private int backgroundColor=0x00333333;
    private int highlightColor=0x00ff0000;
    private Sprite backgroundSprite=null;
    private Sprite highlightSprite=null;
    private BitmapFont font=null;
    private BitmapFont selectedFont=null;
    
    /**
     * Set at the start of each paint call and left holding the last painted item afterwards.
     */
    private KeyControl currentItem=null;
    
    public void setBackgroundColor(int backgroundColor){
        this.backgroundColor=backgroundColor;
    }
    public void setHighlightColor(int highlightColor){
        this.highlightColor=highlightColor;
    }
    public void setFont(BitmapFont font) {
        this.font = font;
    }
    public void setSelectedFont(BitmapFont font) {
        this.selectedFont = font;
    }
    public void setBackgroundSprite(Sprite backgroundSprite){
        this.backgroundSprite=backgroundSprite;
    }
    public void setHighlightSprite(Sprite highlightSprite){
        this.highlightSprite=highlightSprite;
    }
    /**
     * Width comes only from the normal font, even for an item drawn with the selected font, or
     * from the image width; a null font or any other payload gives width 0.
     */
    public Rect getPreferredSize(Widget componentPaint){
        
        int width=0;
        
        if(((KeyControl)componentPaint).getPayload() instanceof String){
            width = font == null ? 0 : font.measureText(((String)((KeyControl)componentPaint).getPayload()).toCharArray());
        }
        else if(((KeyControl)componentPaint).getPayload() instanceof Image){
            width = ((Image)((KeyControl)componentPaint).getPayload()).getWidth();
        }
        
        // round up to an even width so the content centers cleanly
        width+=(width%2==1?1:0);
        
        // With a background sprite the width adds two sprite widths, one for each end, and the
        // height is the sprite height; e.g. text 37 wide rounds to 38, and an 8-wide sprite makes
        // 16+38 = 54. Without a sprite the height is the font's glyph height, or 0 without a font.
        return new Rect(0,0,
                (backgroundSprite!=null)?(((Layer)backgroundSprite).getWidth()<<1)+width:width,
                (backgroundSprite!=null)?((Layer)backgroundSprite).getHeight():font==null ? 0 : font.getGlyphHeight());
    }
}
