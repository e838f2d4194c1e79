/*
 * Root widget that moves focus through a fixed, ordered list of child ids, wrapping at both ends.
 * keyCode 5 or ascii '6' steps forward, and keyCode 2 or ascii '4' steps back. keyCode 1 or 6, or
 * ascii '2' or '8', refocus the child whose id was stored by setFocusValue and pass the key on to
 * it. findIndex moves the current position to a given id.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Renderer;
import sk.minotra.ui.RootWidget;

public final class CarouselNavigator extends RootWidget {
    private int currentIndex = 0;
    /**
     * The order of this array defines the cycle. It must be set before any key handling or
     * findIndex call.
     */
    private int[] ids;
    private int lastFocus;

    public CarouselNavigator(Renderer selectionRenderer, Graphics graphics) {
        super(selectionRenderer, graphics);
    }

    public final void setIds(int[] headerObjectId) {
        this.ids = headerObjectId;
    }

    public final void setFocusValue(int componentId) {
        this.lastFocus = componentId;
    }

    public final void findIndex(int headerObjectId) {
        System.out.println(new StringBuffer().append("headerObjectId: ").append(this.ids).toString());
        System.out.println(new StringBuffer().append("componentId: ").append(503).toString());
        // An id that is not in the list leaves currentIndex unchanged.
        int idx = IntArrays.indexOf(this.ids, headerObjectId);
        System.out.println(new StringBuffer().append("idx: ").append(idx).toString());
        if (idx != -1) {
            this.currentIndex = idx;
        }
    }

    @Override
    public final boolean handleKey(short keyType, int ascii, int keyCode) {
        // Key events of type 1 are ignored.
        if (keyType == 1) return false;
        if (keyCode == 5 || ascii == 54) {
            // The index wraps around: with 3 ids, stepping forward from index 2 returns to 0.
            if (++this.currentIndex >= this.ids.length) {
                this.currentIndex = 0;
            }
            this.selectChild(this.findChildById(this.ids[this.currentIndex]));
            return true;
        }
        if (keyCode == 2 || ascii == 52) {
            if (--this.currentIndex < 0) {
                this.currentIndex = this.ids.length - 1;
            }
            this.selectChild(this.findChildById(this.ids[this.currentIndex]));
            return true;
        }
        // The active child decides whether this key counts as handled.
        if (keyCode == 1 || ascii == 50 || keyCode == 6 || ascii == 56) {
            this.selectChild(this.findChildById(this.lastFocus));
            return this.getActiveChild().handleKey(keyType, ascii, keyCode);
        }
        return false;
    }
}
