/*
 * Base for every element of the tree. It holds bounds, parent, data and a dirty flag, paints
 * through its LineStyle host, and runs an optional timed action. Events reach listeners through
 * dispatchEvent, which reuses one SpriteStrip and overwrites its offset before each call, so a
 * listener must read the offset during the call. Subclasses supply selection and key handling, and
 * Panel routes them down the tree.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;

import sk.minotra.sprite.EventListener;
import sk.minotra.sprite.SpriteStrip;

public abstract class Widget {

    private Rect bounds;
    private boolean enabled;
    private boolean dirty;
    private LineStyle host;
    private Object data;
    private int index;
    private boolean finished;
    private Panel parent = null;

    public abstract boolean isSelectable();

    public abstract boolean handleKey(short pressType, int eventKind, int keyCode);
    private EventListener onFocus;
    private EventListener action;
    private short onDuration = 1;
    private short offDuration = 1;
    private short counter = 1;
    private short phase = 0;
    private SpriteStrip handler;

    public final Panel getParent() {
        return parent;
    }

    protected final void setParent(Panel parent) {
        this.parent = parent;
    }
    private boolean async = false;

    protected final void setAsync(boolean async) {
        this.async = async;
    }

    protected final void fire(EventListener eventListener, short offset) {
        dispatchEvent(eventListener, offset);
    }

    /**
     * A null listener is skipped, and any exception thrown by a listener is caught and dropped.
     */
    protected final void dispatchEvent(EventListener eventListener, short offset) {
        if (eventListener != null) {
            handler.setOffset(offset);
            try {
                eventListener.handleEvent(handler);
            } catch (Exception e) {
            }
        }
    }

    public Widget(LineStyle host) {
        data = null;

        // Starting at false makes setEnabled(true) below see a change, so it runs invalidate and
        // updateState. A subclass override of invalidate therefore runs here, before that
        // subclass's own fields are set.
        enabled = false;
        dirty = true;

        this.host = host;
        bounds = null;

        handler = new SpriteStrip(this);

        setEnabled(true);
    }

    public final Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void markFinished() {
        finished = true;
    }

    public void setOnFocus(EventListener onFocus) {
        this.onFocus = onFocus;
    }

    public void setAction(EventListener action) {

        this.action = action;
        // With both durations at 0, phases 1 and 2 each finish on their first step.
        this.onDuration = 0;
        this.offDuration = 0;

        updateState();
    }

    public EventListener getOnFocus() {
        return onFocus;
    }

    public EventListener getAction() {
        return action;
    }

    public final LineStyle getHost() {
        return host;
    }

    /**
     * True only if each ancestor focuses the path down to this widget: in root, dialog, knob, the
     * knob is active when the dialog focuses it and root focuses the dialog. A widget with no
     * parent is never active.
     */
    public final boolean isActive() {

        if (parent != null) {
            Widget widget = this;

            while (widget.parent != null) {
                if (widget.parent.getFocused() != widget) {
                    return false;
                }

                widget = widget.parent;
            }

            return true;

        } else {
            return false;
        }
    }

    public void invalidate() {
        dirty = true;
    }

    public final void markClean() {
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

    protected Rect paintedArea = null;

    protected Rect paintClipped(Graphics g, Rect clip) {
        paintedArea = null;

        // A clean widget paints nothing, and null bounds or bounds outside the clip also give
        // null.
        if (!dirty) {
            return null;
        }

        dirty = false;

        paintedArea = clip.intersection(bounds);

        if (paintedArea != null) {
            host.paint(g, paintedArea, this);
        }

        return paintedArea;
    }

    public final Rect getPaintedArea() {
        return paintedArea;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            invalidate();
            updateState();
        }
    }

    private void updateState() {
        // Phase is 0 without an action, otherwise 1 when enabled and 2 when disabled; every change
        // restarts counter at 1.
        phase = (action == null) ? 0 : (enabled ? (short) 1 : (short) 2);
        counter = 1;
    }

    public final boolean isReady() {
        return enabled || ((phase == 2) && (offDuration > 1));
    }

    public final short getPhase() {
        return phase;
    }

    // Advances the action's timed phase and reports each step to the action listener.
    protected void step() {
        if (action == null) {
            return;
        }

        try {
            boolean skip = true;

            // Phase 0 sends 7 on every step. Phase 1 with onDuration 3 sends 1, then 5, then 2,
            // and falls to phase 0; with duration 0 the first step sends 1 and 2 together. Phase 2
            // sends 3, 6, 4 in the same way, then sets phase 3, which no case handles.
            switch (phase) {

                case 0:
                    dispatchEvent(action, (short) 7);
                    break;

                case 1:

                    if (counter == 1) {
                        dispatchEvent(action, (short) 1);
                        skip = false;
                    }

                    if (counter >= onDuration) {
                        dispatchEvent(action, (short) 2);

                        counter = 1;
                        phase = 0;

                        skip = false;
                    }

                    if (skip) {
                        dispatchEvent(action, (short) 5);
                    }

                    ++counter;
                    break;

                case 2:
                    if (counter == 1) {
                        dispatchEvent(action, (short) 3);
                        skip = false;
                    }

                    if (counter >= offDuration) {
                        dispatchEvent(action, (short) 4);

                        counter = 1;

                        phase = 3;
                        enabled = false;
                        skip = false;
                    }

                    if (skip) {
                        dispatchEvent(action, (short) 6);
                    }

                    ++counter;
            }

        } catch (Exception e) {
        }
    }

    public boolean onPress(int x, int y) {
        // A selectable widget needs a parent here; focusChild gives the parent's focus to it or to
        // the next selectable child.
        if (isSelectable() == true) {
            parent.focusChild(this);
        }

        // async is set by Panel.onPress for the child chosen by the previous onRelease.
        if (async == true) {
            // create new thread to handle widget
            new Thread(new WidgetRunner(this)).start();
        }

        // Always true, so Panel.onPress stops at the first hit child that does not override this.
        return true;
    }

    /**
     * Release and drag report codes 24 and 23 to the focus listener; Panel overrides both to route
     * them to children.
     */
    public void onRelease(int x, int y) {
        dispatchEvent(getOnFocus(), (short) 24);
    }

    public void onDrag(int x, int y) {
        dispatchEvent(getOnFocus(), (short) 23);
    }
}
