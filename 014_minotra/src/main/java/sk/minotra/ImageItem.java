/*
 * Image widget whose selected and dirty2 flags are read by ImageItemRenderer. markDirty sets
 * dirty2 and invalidates, and the renderer clears dirty2 on its next paint. mode is fixed at 3.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;

import sk.minotra.widget.LineStyle;
import sk.minotra.widget.Widget;

/**
 * imageitem widget
 **/

public final class ImageItem extends Widget {
    public Image image;
    private boolean selected;
    public final int mode;
    public boolean dirty2;
    
    public ImageItem(LineStyle rs, Image i) {
        super(rs);
        image = i;
        mode = 3;
        selected = false;
        dirty2 = false;
    }
    
    public boolean isSelectable() { return false; }
    public boolean handleKey(short type, int key, int repeat) { return false; }
    public void setSelected(boolean selected) {this.selected = selected;}
    public boolean isSelected() {return selected;}
    public synchronized void markDirty() { dirty2 = true; invalidate(); }
}
