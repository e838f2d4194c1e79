/*
 * Bottom-of-screen bar that runs its ActionListener on the right soft key or on a tap in its right
 * half.
 */
package sk.minotra;

import sk.minotra.widget.GameCanvas;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

public final class SoftKeyBar extends Widget {
    private ActionListener listener;
    private String caption = null;
    private String key;
    
    public SoftKeyBar(String k, ActionListener l, int h) {
        super(EmptyRenderer.getInstance());
        key = k;
        listener = l;
        
        setBounds(new Rect(0, GameCanvas.screenHeight-h, GameCanvas.screenWidth, h));
    }
    
    public boolean handleKey(short type, int key, int repeat) {
        if (key == GameCanvas.leftSoftKey || key == GameCanvas.rightSoftKey)
            System.out.println(" * FN KEY");
      
        // Fires for the right soft key, or for any key whose repeat is 10, and only when both
        // listener and the key string are set. this.key is needed because the parameter hides the
        // field.
        if ((repeat == 10 || key == GameCanvas.rightSoftKey) && listener != null && this.key != null) {
            listener.onAction();
            return true;
        }
      
        return false;
    }
    
    public boolean isSelectable() { return false; }

    // places the bar across the bottom of the current screen size
    public void layout() {
        setBounds(new Rect(0, GameCanvas.screenHeight-getBounds().height, GameCanvas.screenWidth, getBounds().height));
    }

    public boolean onPress(int x, int y) {
        if (listener == null) return false;
        // Edges count as inside. Any press within the bounds is consumed, even a press in the left
        // half, which triggers nothing.
        if (x >= getBounds().x && x <= getBounds().getRight() && y >= getBounds().y && y <= getBounds().getBottom()) {
            // only the right half of the bar triggers the action
            if (x > getBounds().getCenterX())
                listener.onAction();
            return true;
        }
        return false;
    }
}
