/*
 * KeyControl that registers itself as its Widget action, so every step code reaches handleEvent.
 * Code 7, which is sent on steps in phase 0, advances the ruler and fires code 0 to the focus
 * listener once show has been called. Every code is then forwarded to the listener stored by
 * setAction.
 */
package sk.minotra.widget;

import sk.minotra.sprite.EventListener;
import sk.minotra.sprite.SpriteStrip;

public final class RulerCursor extends KeyControl implements EventListener {

    private EventListener callback;
    private boolean shown = false;
    private int position = 0;
    private Ruler ruler;

    public RulerCursor(Ruler ruler) {
        super(ruler);

        // the cursor drives its own animation steps
        super.setAction(this);

        this.ruler = ruler;
    }

    public final void show() {
        if (shown != true) {
            invalidate();
        }

        shown = true;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    public final void setAction(EventListener callback) {
        // Stores only the forwarded listener, leaving this object as the Widget action.
        this.callback = callback;
    }

    public final void handleEvent(SpriteStrip event) {
        short offset = event.getOffset();
        switch (offset) {

            case 7:
                if (shown == true) {
                    ruler.advance(this);
                    fire(getOnFocus(), (short) 0);
                }
        }

        fire(callback, offset);
    }
}
