package sk.minotra.widget;

import sk.minotra.sprite.EventListener;

/**
 * The canvas's access to its root screen: adds, finds and repaints the root's widgets and sets the
 * root's listeners.
 */
public final class WidgetManager {
    private final Panel root;

    WidgetManager(Panel root) {
        this.root = root;
    }

    public final void addWidget(Widget widget) {
        root.addChild(widget);
    }

    public final Widget getWidget(int index) {
        return root.findByIndex(index);
    }

    public final void repaint() {
        root.invalidate();
    }

    /**
     * The root's own index, the owner index of the events it sends.
     */
    public final void setFocusIndex(int index) {
        root.setIndex(index);
    }

    /**
     * The listener gets the root's events: 21 ready, 14/15 fire, 8-11 soft keys, 18 size changed.
     */
    public final void addListener(EventListener listener) {
        root.setOnFocus(listener);
    }

    /**
     * The listener gets the root's timed steps (7 on each frame).
     */
    public final void addKeyListener(EventListener listener) {
        root.setAction(listener);
    }

    /**
     * Adds a widget that takes the root's keys and presses.
     */
    public final void addListener(Widget dispatcher) {
        root.addChild(dispatcher);
    }

    public final void setDispatcher(Widget dispatcher) {
        root.focusChild(dispatcher);
    }
}
