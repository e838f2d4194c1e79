/*
 * Draws a widget as a solid rectangle in one color, optionally surrounded by a border built from a
 * nine-frame sprite whose frame width and height set the border thickness. getBounds returns the
 * area inside that border, which is the same area the fill covers. getPreferredSize returns the
 * smallest size that fits the border with an empty interior. Painting goes in a fixed order: top
 * and bottom edge tiles, then left and right edge tiles, then the four corners, then the inner
 * fill. Each edge pass is clipped so that its repeated tiles cannot spill into the corners.
 */
package sk.minotra.paint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.widget.LineStyle;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

public final class FrameRenderer implements LineStyle{
    
    /**
     * With 8 by 6 frames, bounds (0,0,50,40) give an inner rect (8,6,34,28); without a sprite the
     * full bounds are returned.
     */
    public Rect getBounds(Widget componentPaint){
        if(sprite!=null){
            return new Rect(componentPaint.getBounds().x+((Layer)sprite).getWidth(), componentPaint.getBounds().y+((Layer)sprite).getHeight(), componentPaint.getBounds().width-(((Layer)sprite).getWidth()<<1), componentPaint.getBounds().height-(((Layer)sprite).getHeight()<<1));
        }
        return new Rect(componentPaint.getBounds());
    }
    
    public void paint(Graphics g, Rect clipRect, Widget componentPaint){
        g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        g.setColor(color);
        if(sprite==null){
            g.fillRect(componentPaint.getBounds().x, componentPaint.getBounds().y, componentPaint.getBounds().width, componentPaint.getBounds().height);
        }
        else{
            // the sprite holds a 3x3 frame: 0-2 top row, 3 and 5 sides, 6-8 bottom row
            Rect bounds=componentPaint.getBounds();
            
            int x=bounds.x+((Layer)sprite).getWidth();
            int y=bounds.y+((Layer)sprite).getHeight();
            // ex and ey are where the right border column and the bottom border row start, and
            // tiling stops there.
            int ex=bounds.getRight()-((Layer)sprite).getWidth();
            int ey=bounds.getBottom()-((Layer)sprite).getHeight();
            
            // This first clip area is the middle column between the left and right border columns
            // at full height; e.g. x 0, width 50 and 8-wide frames tile at 8, 16, 24, 32 and 40,
            // and the last tile, spanning 40 to 48, is cut at 42.
            Rect top=new Rect(x, bounds.y, bounds.width-(((Layer)sprite).getWidth()<<1), bounds.height);
            Rect rect = null;
            
            // A null intersection means the clip misses this column, and then no edge or corner
            // tile is painted.
            if((rect=clipRect.intersection(top))!=null){
                
                g.setClip(rect.x, rect.y, rect.width, rect.height);
                
                while(x<ex){
                    sprite.setFrame(1);
                    ((Layer)sprite).setPosition(x, bounds.y);
                    sprite.paint(g);
                    
                    sprite.setFrame(7);
                    ((Layer)sprite).setPosition(x, ey);
                    sprite.paint(g);

                    x+=((Layer)sprite).getWidth();
                }
                
                // The same Rect is reused as the middle band between the top and bottom border
                // rows at full width, which clips the side tiles.
                top.x=bounds.x;
                top.y=y;
                top.width=bounds.width;
                top.height=bounds.height-(((Layer)sprite).getHeight()<<1);
                
                if((rect=clipRect.intersection(top))!=null){
                    
                    g.setClip(rect.x, rect.y, rect.width, rect.height);
                    
                    while(y<ey){
                        sprite.setFrame(3);
                        ((Layer)sprite).setPosition(bounds.x, y);
                        sprite.paint(g);
                        
                        sprite.setFrame(5);
                        ((Layer)sprite).setPosition(ex, y);
                        sprite.paint(g);
                        
                        y+=((Layer)sprite).getHeight();
                    }
                    
                    // The clip is widened back to clipRect because the corners lie outside both
                    // middle areas; the corners are drawn only when the clip touched both of them.
                    g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                    
                    sprite.setFrame(0);
                    ((Layer)sprite).setPosition(bounds.x, bounds.y);
                    sprite.paint(g);
                    
                    sprite.setFrame(2);
                    ((Layer)sprite).setPosition(bounds.getRight()-((Layer)sprite).getWidth(), bounds.y);
                    sprite.paint(g);
                    
                    sprite.setFrame(6);
                    ((Layer)sprite).setPosition(bounds.x, bounds.getBottom()-((Layer)sprite).getHeight());
                    sprite.paint(g);
                    
                    sprite.setFrame(8);
                    ((Layer)sprite).setPosition(bounds.getRight()-((Layer)sprite).getWidth(), bounds.getBottom()-((Layer)sprite).getHeight());
                    sprite.paint(g);
                    
                    g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                }
            }
            
            // Fills with color exactly the rect that getBounds returns, inside the border.
            g.fillRect(componentPaint.getBounds().x+((Layer)sprite).getWidth(), componentPaint.getBounds().y+((Layer)sprite).getHeight(), componentPaint.getBounds().width-(((Layer)sprite).getWidth()<<1), componentPaint.getBounds().height-(((Layer)sprite).getHeight()<<1));
        }
    }
    
    private Sprite sprite=null;
    private int color=0x00333333;
    
    public void setColor(int color){
        this.color=color;
    }
    
    public Sprite getSprite() {
        return sprite;
    }

    public void setSprite(Sprite sprite) {
        this.sprite=sprite;
    }
            
    public Rect getPreferredSize(Widget componentPaint){
        // E.g. 8 by 6 frames give 16 by 12; without a sprite the size is 0 by 0.
        return new Rect(0,0,sprite!=null ? ((Layer)sprite).getWidth()<<1 : 0, sprite!=null ? ((Layer)sprite).getHeight()<<1 : 0);
    }
}
