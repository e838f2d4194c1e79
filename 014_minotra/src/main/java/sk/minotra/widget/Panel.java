/*
 * Container widget that owns an ordered Vector of children and one focused child, and routes keys,
 * pointer events, painting and stepping down to them. Focus lands only on children whose
 * isSelectable is true. When a panel runs out of candidates it passes the move to its parent, and
 * a panel without a parent wraps to its other end. focusNext, focusPrevious and focusChild fire
 * code 13 to the panel's focus listener when they change the focus. onRelease chooses the child
 * that later drags go to, and the next onPress marks that child async and then forgets it.
 */
package sk.minotra.widget;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Panel extends Widget {

    /**
     * Guarded by synchronizing on the Vector itself; add, remove, the focus moves, findByIndex and
     * pointer routing take that lock.
     */
    protected Vector children;
    private Widget focused;
    private Rect childArea;
    private Layout layout = null;
    private Graphics graphics;
    /**
     * Cached ends of the child list, refreshed after every add and remove; Knob.onDrag reads them
     * through its Dialog parent.
     */
    private Widget first = null;
    private Widget last = null;
    private boolean invalidated;
    /**
     * Child hit by the last onRelease. It receives onDrag wherever the pointer is, and onPress
     * clears it.
     */
    private Widget dragTarget;
    private int layoutMode;

    public Panel(LineStyle host, Graphics g) {
        super(host);

        children = new Vector();
        this.graphics = g;
    }

    public final void addChild(Widget widget) {
        synchronized (children) {
            children.addElement(widget);
            widget.setParent(this);

            if (focused == null) {
                // With no focus yet, the search starts at index 0, so the first selectable child
                // wins, not necessarily the new one. If none is selectable, the move passes on to
                // a Panel parent.
                focusNext();
            }

            // A widget that is not ready does not trigger a repaint of the whole panel.
            if (widget.isReady()) {
                invalidate();
            }

            updateFirstLast();
        }
    }

    public final Vector getChildren() {
        return children;
    }

    private void updateFirstLast() {
        synchronized (children) {
            if (children.isEmpty()) {
                first = null;
                last = null;
            } else {
                first = (Widget) children.elementAt(0);
                last = (Widget) children.elementAt(children.size() - 1);
            }
        }
    }

    public final Widget getFirst() {
        return first;
    }

    public final Widget getLast() {
        return last;
    }

    public final void removeChild(Widget widget) {
        if (widget == null) {
            return;
        }

        synchronized (children) {
            // Moving focus while the widget is still listed lets focusNext find its index and
            // search past it.
            if (focused == widget) {
                // focus the next widget
                focusNext();
            }

            if (children.removeElement(widget)) {
                widget.setParent((Panel) null);
                invalidate();
            }

            // if no other widget could be focused, focus nothing
            if (focused == widget) {
                // focusNext may have bubbled to the parent or wrapped back to this same widget,
                // which would leave focus on a child that is no longer listed.
                focused = null;
            }

            updateFirstLast();
        }
    }

    /**
     * Depth-first search in child order. Each child's own index is checked before its descendants,
     * and the first match wins. Nested panels are searched under their own locks, and the result
     * is null when nothing matches.
     */
    public final Widget findByIndex(int index) {
        synchronized (children) {
            Enumeration e = children.elements();

            while (e.hasMoreElements()) {
                Widget widget = (Widget) e.nextElement();

                if (widget.getIndex() == index) {
                    return widget;
                }

                if (widget instanceof Panel) {
                    final Widget result = ((Panel) widget).findByIndex(index);

                    if (result != null) {
                        return result;
                    }
                }

            }

            return null;
        }
    }

    public final void focusNext() {
        Widget oldFocus = focused;

        synchronized (children) {
            // An empty panel drops its focus and asks a Panel parent to move on.
            if (children.size() == 0) {
                focused = null;

                if (getParent() instanceof Panel) {
                    ((Panel) getParent()).focusNext();
                }

                return;
            }

            if (focused != null) {
                int idx = children.indexOf(focused);

                // -1 means the focused widget is no longer a child; the search then restarts from
                // index 0 below.
                if (idx != -1) {
                    final Widget next = findSelectable(idx + 1, 1);

                    if (next == null) {
                        // this panel has no next focusable; try to bubble the event
                        if (getParent() != null) {
                            // The parent advances its own focus, while this panel keeps its
                            // current focused child.
                            getParent().focusNext();
                        } else {
                            // look for another focus in this panel
                            focused = null;
                            // Wrap-around at the root: with A and C selectable and C focused, the
                            // search past C finds nothing and restarts at 0, focusing A and firing
                            // 13. If C is the only selectable child, focus lands on C again and
                            // nothing fires.
                            focused = findSelectable(0, 1);

                            if (focused != oldFocus) {
                                fire(getOnFocus(), (short) 13);
                                invalidate();
                            }
                        }
                    } else {
                        focused = next;

                        if (focused != oldFocus) {
                            fire(getOnFocus(), (short) 13);
                            invalidate();
                        }
                    }

                    return;
                }
            }

            focused = findSelectable(0, 1);

            if (focused != oldFocus) {
                fire(getOnFocus(), (short) 13);
                invalidate();
            } else {
                // No selectable child here and no focus before either, so the move is passed to a
                // Panel parent.
                if ((focused == null) && (getParent() instanceof Panel)) {
                    ((Panel) getParent()).focusNext();
                }
            }
        }
    }

    public final void focusChild(Widget widget) {

        Widget oldFocus = focused;

        synchronized (children) {
            if (!children.contains(widget)) {
                return;
            }

            // The search runs forward from the widget, so a non-selectable widget hands focus to
            // the next selectable child after it. In A, B, C with B not selectable, focusChild(B)
            // focuses C; with nothing after B, focus becomes null.
            focused = findSelectable(children.indexOf(widget), 1);

            if (focused != oldFocus) {
                fire(getOnFocus(), (short) 13);
                invalidate();
            }
        }
    }

    /**
     * Mirror of focusNext that searches backwards, bubbles up when nothing earlier is selectable,
     * and at the root wraps to the last selectable child.
     */
    public final void focusPrevious() {

        Widget oldFocus = focused;

        synchronized (children) {
            if (children.size() == 0) {
                focused = null;

                if (getParent() instanceof Panel) {
                    ((Panel) getParent()).focusPrevious();
                }

                return;
            }

            if (focused != null) {
                int idx = children.indexOf(focused);

                if (idx != -1) {
                    Widget previous = findSelectable(idx - 1, -1);

                    if (previous == null) {
                        // this panel has no previous focusable; try to bubble the event
                        if (getParent() != null) {
                            getParent().focusPrevious();
                        } else {
                            // look for another focus in this panel
                            focused = null;
                            focused = findSelectable(children.size() - 1, -1);

                            if (focused != oldFocus) {
                                fire(getOnFocus(), (short) 13);
                                invalidate();
                            }
                        }
                    } else {
                        focused = previous;

                        if (focused != oldFocus) {
                            fire(getOnFocus(), (short) 13);
                            invalidate();
                        }
                    }

                    return;
                }
            }

            // look for another focus in this panel
            focused = findSelectable(children.size() - 1, -1);

            if (focused != oldFocus) {
                fire(getOnFocus(), (short) 13);
                invalidate();
            } else {
                if ((focused == null) && (getParent() instanceof Panel)) {
                    ((Panel) getParent()).focusPrevious();
                }
            }
        }
    }

    /**
     * Walks from start in steps of direction until either end, with no wrap, so a start of -1 or
     * size() returns null at once. Callers hold the children lock.
     */
    private Widget findSelectable(int start, int direction) {
        for (int i = start; i >= 0 && i < children.size(); i += direction) {
            if (((Widget) children.elementAt(i)).isSelectable()) {
                return (Widget) children.elementAt(i);
            }
        }

        return null;
    }

    public final Widget getFocused() {
        return focused;
    }

    public final Graphics getGraphics() {
        return graphics;
    }

    public final void invalidate() {
        invalidated = true;
        super.invalidate();

        // The Widget constructor calls setEnabled, which reaches this override before Panel's
        // constructor has created the Vector.
        if (children == null) {
            return;
        }

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            ((Widget) e.nextElement()).invalidate();
        }
    }

    protected final Rect paintClipped(Graphics g, Rect clip) {
        // Cleared before painting so that an invalidate made during the pass, for example by a
        // listener, is detected at the end.
        invalidated = false;

        super.paintClipped(g, clip);

        // Children that are not finished are limited to the part of the clip inside this panel's
        // host bounds. When those do not overlap, childArea is null and such children are skipped.
        childArea = clip.intersection(getHost().getBounds(this));

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            Widget widget = (Widget) e.nextElement();

            if (widget.isDirty() && widget.isReady()) {
                if (widget.isFinished() == true) {
                    // finished widgets are clipped to their own bounds
                    if (widget.paintClipped(g, widget.getBounds()) != null) {
                        if (paintedArea == null) {
                            // Copied so that later unions do not change the child's own painted
                            // area.
                            paintedArea = new Rect(widget.getPaintedArea());
                        } else {
                            paintedArea.union(widget.getPaintedArea());
                        }
                    }
                } else if (childArea != null) {
                    if (widget.paintClipped(g, childArea) != null) {
                        if (paintedArea == null) {
                            paintedArea = new Rect(widget.getPaintedArea());
                        } else {
                            paintedArea.union(widget.getPaintedArea());
                        }
                    }
                }
            }

            // Every child is marked clean here, even one skipped for not being ready.
            widget.markClean();
        }

        if (invalidated) {
            // Any invalidation during the pass marks the whole subtree dirty again for the next
            // paint.
            invalidate();
        }

        return paintedArea;
    }

    /**
     * Descend down into the hierarchy to find out if there is
     * any dirty component or not.
     *
     * @return true if this panel or any of its children is dirty
     */
    public final boolean isDirty() {
        if (super.isDirty()) {
            return true;
        }

        Enumeration e = children.elements();

        while (e.hasMoreElements()) {
            if (((Widget) e.nextElement()).isDirty()) {
                return true;
            }
        }

        return false;
    }

    protected final void stepEnabled() {
        stepChildren(true);
    }

    protected final void step() {
        stepChildren(false);
    }

    private void stepChildren(boolean global) {
        // A global step advances this panel's own action only once it is finished; a normal step
        // always does.
        if (!global || (global == true && isFinished())) {
            super.step();
        }

        final Enumeration e = children.elements();

        while (e.hasMoreElements()) {
            Widget widget = (Widget) e.nextElement();

            // nested panels are always stepped so they can step their own children
            if (global && (widget instanceof Panel)) {
                ((Panel) widget).stepEnabled();
            } else if ((widget instanceof Panel) || (widget.isReady() && (global == false || (global == true && widget.isFinished())))) {
                // In a normal step every nested panel and each ready child steps; in a global step
                // only ready, finished children do.
                widget.step();
            }
        }
    }

    /**
     * Keys go to the focused child, which may itself be a Panel. False means not consumed, and it
     * is also the result when nothing has focus.
     */
    public boolean handleKey(short pressType, int eventKind, int keyCode) {
        if (focused != null) {
            return focused.handleKey(pressType, eventKind, keyCode);
        } else {
            return false;
        }
    }

    public final boolean isSelectable() {
        // Always true here, so a nested panel can hold its parent's focus and pass keys on to its
        // own focused child.
        return selectable;
    }

    private boolean selectable = true;

    @Override
    public final boolean onPress(int x, int y) {
        boolean force = false;

        /*
         * The child that received the preceding release is handled asynchronously;
         * the topmost child under the point that accepts the press stops the search.
         */
        synchronized (children) {
            for (int i = children.size() - 1; i >= 0; --i) {
                Widget widget = (Widget) children.elementAt(i);

                if (widget == dragTarget) {
                    widget.setAsync(true);
                } else {
                    widget.setAsync(false);
                }

                // force is assigned only for children that are hit. A hit child returning false
                // lets the search continue to lower children, so the result is true only when some
                // child accepts.
                if ((widget.getBounds() != null && widget.getBounds().contains(x, y) && (force = widget.onPress(x, y)) == true)) {
                    break;
                }
            }
        }

        // Cleared after every press, so drags that follow a press go to this panel's own listener
        // until the next release picks a child.
        dragTarget = null;

        return force;
    }

    @Override
    public final void onRelease(int x, int y) {
        boolean pushed = false;

        synchronized (children) {
            // Children are tested from last to first, so the one added last wins where bounds
            // overlap.
            for (int i = children.size() - 1; i >= 0; --i) {
                Widget widget = (Widget) children.elementAt(i);

                if ((widget.getBounds() != null && widget.getBounds().contains(x, y))) {
                    // remember which widget was hit so that drag events go to it
                    dragTarget = widget;
                    widget.onRelease(x, y);

                    pushed = true;
                    break;
                }
            }

            if (pushed == false) {
                // no child was hit: notify this panel's own listener
                super.onRelease(x, y);
                dragTarget = null;
            }
        }
    }

    /**
     * The drag target is not necessarily inside the point's
     * rectangle, so drag events are still delivered to it.
     *
     * @param x
     * @param y
     */
    @Override
    public final void onDrag(int x, int y) {
        if (dragTarget == null) {
            super.onDrag(x, y);
        } else {
            dragTarget.onDrag(x, y);
        }
    }

    public final Layout getLayout() {
        return layout;
    }

    public final void setLayout(Layout layout) {
        this.layout = layout;
    }

    public final void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }
}
