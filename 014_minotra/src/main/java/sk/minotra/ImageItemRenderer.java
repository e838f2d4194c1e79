/*
 * Paints an ImageItem. While selected it draws a black box with the centred image; otherwise it
 * only invalidates the parent.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.widget.LineStyle;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

/**
 * imageitem render line
 **/
public final class ImageItemRenderer implements LineStyle {
    
    public Rect getBounds(Widget widget) { return widget.getBounds(); }
    public Rect getPreferredSize(Widget widget) { return new Rect(0, 0, 0, 0); }
    
    public void paint(Graphics graphics, Rect clip, Widget widget) {
        ImageItem b = (ImageItem) widget;
	    // The clip is narrowed to the item's area first, so the black fill stays inside it.
	    graphics.setClip(clip.x, clip.y, clip.width, clip.height);
        if (b.isSelected()) {
        	graphics.setColor(0);
	    	graphics.fillRect(clip.x, clip.y, clip.width, clip.height);
        } else {
        	b.getParent().invalidate();
        }
        
        //draw image
        if (!(widget instanceof ImageItem))
	    return;
        int ix = clip.getCenterX();
        int iy = clip.getCenterY();
        
        if (b.mode != 0 && b.dirty2 && b.mode != 3) {
          iy++;
          if  (b.mode == 1)
            ix--;
          else
            ix++;
        }
        
        // A dirty item skips its image on this paint. The block below clears dirty2 and
        // invalidates the parent, so the image is drawn on the following pass.
        if (!b.dirty2 && b.isSelected())
          graphics.drawImage(b.image, ix, iy, graphics.VCENTER | graphics.HCENTER);
        
        if (b.dirty2) {      
            b.getParent().invalidate();
            b.dirty2 = false;
        }
    }
}
