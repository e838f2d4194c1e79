/*
 * Invisible, selectable full-screen widget that passes every key event and pointer press to its
 * InputListeners. The list only ever holds the listener given to the constructor.
 */
package sk.minotra;

import java.util.Vector;

import sk.minotra.widget.GameCanvas;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

public final class EventDispatcher extends Widget {
    private Vector listeners = new Vector();

    public EventDispatcher(InputListener listener) {
        super(EmptyRenderer.getInstance());

        setBounds(new Rect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight));

        listeners.addElement(listener);
    }
    
    public boolean isSelectable() { return true; }
    
    /**
     * Returns false after forwarding, so the event counts as unhandled whatever the listeners did;
     * onPress works the same way.
     */
    public boolean handleKey(short type, int key, int repeat) {
        int cnt = listeners.size();
        for (int i=0; i<cnt; i++)
            ((InputListener)listeners.elementAt(i)).handleKey(type, key, repeat);
        return false;
    }

    public boolean onPress(int x, int y) {
        int cnt = listeners.size();
        for (int i=0; i<cnt; i++)
            ((InputListener)listeners.elementAt(i)).handlePointer(x, y);
        return false;
    }
}
