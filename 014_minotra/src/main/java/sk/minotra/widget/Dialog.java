/*
 * A vertically scrolling list of Knob children, stacked top to bottom inside the area the host
 * reports for this dialog. A single UP/DOWN press scrolls by the smallest step, snaps the list
 * flush with an edge, or moves focus once the list is fully in view. While a direction is held,
 * the periodic event 7 keeps scrolling and speeds up over time. Events reach the dialog through
 * its own registration as the action, and it then forwards them to the listener given to
 * setAction.
 */
package sk.minotra.widget;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.sprite.EventListener;
import sk.minotra.sprite.SpriteStrip;

/**
 * A scrollable container.
 */
public final class Dialog extends Panel implements EventListener {
    /**
     * Pixels scrolled per event 7 while a direction is held; stepLevel picks the entry, so the
     * step starts at 5 and accelerate raises it to at most 30.
     */
    private static final int[] scrollSteps = {5, 10, 30};
    /**
     * Hold times in ms, measured from the press, after which each event 7 calls accelerate. The
     * press time is not renewed, so the step becomes 10 after 1000 ms and 30 after 2500 ms, then
     * stays capped.
     */
    private static final int[] holdDelays = {1000, 2500};
    private static final int[] repeatDelays = {400, 400, 400, 200, 200, 200, 200, 50};

    private int stepLevel = 0;
    private int holdLevel = 0;
    private int repeatLevel = 0;

    /**
     * moveUp is set by DOWN or '8' and scrolls the content up, and moveDown is set by UP or '2'
     * and scrolls it down; setting one clears the other.
     */
    private boolean moveUp = false;
    private boolean moveDown = false;
    private boolean useNumeric = true;

    private long pressTimeUp = 0;
    private long pressTimeDown = 0;
    private boolean pendingTransition = false;

    private EventListener listener;
    private Rect viewport;


    public Dialog(LineStyle renderer, Graphics host) {
        super(renderer, host);
        super.setAction(this);
    }


    /**
     * The caller's listener is only stored here, and the dialog re-registers itself so it still
     * receives every event and can forward it through handleEvent.
     */
    public void setAction(EventListener listenerIn) {
        listener = listenerIn;
        super.setAction(this);
    }


    public EventListener getAction() {
        return listener;
    }


    /**
     * Every child is cast to Knob, so only Knob children may be added. The caller's newBounds is
     * changed in place, because its x is shifted by the viewport's x. The y value passed in is
     * overwritten by the repack below.
     */
    public Knob addItem(Object itemData, Rect newBounds, int position, boolean centered, boolean sticky) {
        Knob item;

        synchronized (children) {
            Dialog parentIn = this;

            // The host's area for this dialog is used when it has one, and otherwise the dialog's
            // own bounds.
            viewport = parentIn.getHost().getBounds(parentIn);
            if (parentIn.viewport == null) {
                parentIn.viewport = parentIn.getBounds();
            }
            newBounds.x += parentIn.viewport.x;
            item = new Knob(parentIn.getHost(), itemData, false, false);
            item.setBounds(newBounds);
            item.setIndex(0);
            parentIn.addChild(item);
            // repack all widgets
            Dialog p = parentIn;
            // Repack: the children are laid out one under another from the host area's top. An
            // activated knob does not advance nextY, so the next child is placed at the same y and
            // overlaps it.
            int nextY = p.getHost().getBounds(p).y;

            Enumeration e = p.children.elements();
            while (e.hasMoreElements()) {
                Knob w = (Knob) e.nextElement();
                w.getBounds().y = nextY;
                if (!w.isActivated()) {
                    nextY += w.getBounds().height;
                }
            }


            Dialog p1 = parentIn;
            Rect hostBounds = p1.getHost().getBounds(p1);
            Enumeration e1 = p1.children.elements();
            while (e1.hasMoreElements()) {
                Widget w = (Widget) e1.nextElement();
                // Sticky knobs are stretched to the full width of the host area.
                if (((Knob) w).isSticky()) {
                    w.getBounds().width = hostBounds.width;
                }
            }

            parentIn.invalidate();
        }

        return item;
    }


    public boolean usesNumericKeys() {
        return useNumeric;
    }


    /**
     * Scrolls just far enough to bring the item inside the viewport. For example, with a viewport
     * bottom of 300 and an item bottom of 340 it calls scrollBy(-40). No repaint is requested
     * here.
     */
    public void ensureVisible(Knob item) {
        viewport = getHost().getBounds(this);
        if (viewport == null) {
            viewport = getBounds();
        }
        if (item.getBounds().getBottom() > viewport.getBottom()) {
            scrollBy(viewport.getBottom() - item.getBounds().getBottom());
        } else if (item.getBounds().y < viewport.y) {
            scrollBy(viewport.y - item.getBounds().y);
        }
    }


    /**
     * Shifts every child's y by amount; a negative amount moves content up. It does not
     * invalidate, so callers must do so.
     */
    public void scrollBy(int amount) {
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            Widget item = (Widget) e.nextElement();
            item.getBounds().y += amount;
        }
    }


    /**
     * Only event 7 scrolls, and only after some key has been released in the canvas. Every event,
     * including 7, is then forwarded to the stored listener.
     */
    public void handleEvent(SpriteStrip which) {
        switch (which.getOffset()) {
            case 7:
                if (GameCanvas.isKeyReleased()) {
                    if (moveUp) {
                        if ((pressTimeUp + holdDelays[holdLevel]) < System.currentTimeMillis()) {
                            accelerate();
                        }
                        int scrollBy = scrollSteps[stepLevel];
                        // The list scrolls by a full step while the last child would still reach
                        // below the bottom edge. Otherwise it snaps: with a bottom of 300, a
                        // last-child bottom of 320 and a step of 30, 290 > 300 fails, so the first
                        // child must lie above the top for scrollBy(-20) to align the bottom
                        // edges.
                        if ((getLast().getBounds().getBottom() - scrollBy) > getBounds().getBottom()) {
                            scrollBy(-scrollBy);
                            invalidate();
                        } else if (getBounds().y > getFirst().getBounds().y) {
                            if (getBounds().getBottom() - getLast().getBounds().getBottom() != 0) {
                                scrollBy(getBounds().getBottom() - getLast().getBounds().getBottom());
                                invalidate();
                            }
                        }
                    } else if (moveDown) {
                        if ((pressTimeDown + holdDelays[holdLevel]) < System.currentTimeMillis()) {
                            accelerate();
                        }
                        int scrollBy = scrollSteps[stepLevel];
                        // The mirror case scrolls down while the first child stays above the top.
                        // For example, with a top of 40, a first child at 20 and a step of 30, 50
                        // < 40 fails, so scrollBy(20) aligns the top edges.
                        if ((getFirst().getBounds().y + scrollBy) < getBounds().y) {
                            scrollBy(scrollBy);
                            invalidate();
                        } else if (getBounds().y - getFirst().getBounds().y != 0) {
                            scrollBy(getBounds().y - getFirst().getBounds().y);
                            invalidate();
                        }
                    }
                }
                break;
            default:
                break;
        }
        fire(listener, which.getOffset());
    }


    /**
     * Each level rises by one per call and stops at the last index of its array.
     */
    private void accelerate() {
        if (holdLevel < holdDelays.length - 1) {
            holdLevel++;
        }

        if (stepLevel < scrollSteps.length - 1) {
            stepLevel++;
        }

        if (repeatLevel < repeatDelays.length - 1) {
            repeatLevel++;
        }
    }


    private void resetAcceleration() {
        holdLevel = 0;
        stepLevel = 0;
        repeatLevel = 0;
    }


    /**
     * The first block only records held directions for the periodic scrolling. A fresh press of
     * the other direction starts a new timer and resets acceleration, and a repeated press of the
     * same direction is ignored.
     */
    public synchronized boolean handleKey(short keyState, int keyCode, int keyAction) {
        if (GameCanvas.isKeyReleased()) {
            // check if up or down dir is being pressed
            if (keyState == 0) {
                if ((keyAction == Canvas.DOWN || (keyCode == '8' && useNumeric)) && !moveUp) {
                    pressTimeUp = System.currentTimeMillis();
                    moveUp = true;
                    moveDown = false;
                    resetAcceleration();
                } else if ((keyAction == Canvas.UP || (keyCode == '2' && useNumeric)) && !moveDown) {
                    pressTimeDown = System.currentTimeMillis();
                    moveDown = true;
                    moveUp = false;
                    resetAcceleration();
                }
            } else if (keyState == 1) {
                if (keyAction == Canvas.DOWN || (keyCode == '8' && useNumeric)) {
                    moveUp = false;
                } else if (keyAction == Canvas.UP || (keyCode == '2' && useNumeric)) {
                    moveDown = false;
                }
            }
        }

        // The panel gets the key first; the dialog's own handling runs only when the panel did not
        // accept it.
        boolean canAccept = super.handleKey(keyState, keyCode, keyAction);

        if (!canAccept) {
            if (keyState == 0) {
                if (((keyCode == '0') || (keyCode == '1') || (keyCode == '2') || (keyCode == '3') ||
                        (keyCode == '4') || (keyCode == '5') || (keyCode == '6') || (keyCode == '7') ||
                        (keyCode == '8') || (keyCode == '9')) && !useNumeric) {
                    dispatchEvent(getOnFocus(), (short) 16);
                    return true;
                }
                // FIRE or '5' fires event 0 to the focused child's listener and reports the key as
                // consumed.
                if ((keyAction == Canvas.FIRE) || ((keyCode == '5') && (useNumeric))) {
                    fire(getOnFocus(), (short) 0);
                    return true;
                }
                // A single DOWN press scrolls by 5 pixels, or snaps the last child to the bottom
                // edge, and moves focus only when neither applies. These paths return false.
                if (((keyAction == Canvas.DOWN) || ((keyCode == '8') && useNumeric)) && !children.isEmpty()) {
                    if ((getLast().getBounds().getBottom() - scrollSteps[0]) > getBounds().getBottom()) {
                        scrollBy(-scrollSteps[0]);
                        invalidate();
                    } else if ((getBounds().y > getFirst().getBounds().y)
                            && (getBounds().getBottom() - getLast().getBounds().getBottom() != 0)) {
                        scrollBy(getBounds().getBottom() - getLast().getBounds().getBottom());
                        invalidate();
                    } else {
                        focusNext();
                    }
                } else if (((keyAction == Canvas.UP) || ((keyCode == '2') && useNumeric)) && !children.isEmpty()) {
                    if ((getFirst().getBounds().y + scrollSteps[0]) < getBounds().y) {
                        scrollBy(scrollSteps[0]);
                        invalidate();
                    } else if (getBounds().y - getFirst().getBounds().y != 0) {
                        scrollBy(getBounds().y - getFirst().getBounds().y);
                        invalidate();
                    } else {
                        focusPrevious();
                    }
                } else if ((keyAction == Canvas.LEFT) || ((keyCode == '4') && useNumeric)
                        || (keyAction == Canvas.RIGHT) || ((keyCode == '6') && useNumeric)) {
                    dispatchEvent(getOnFocus(), (short) 16);
                    return true;
                }
            }
        } else {
            // When the panel took the key and the dialog is not active, held-scroll state is
            // dropped so ticks stop scrolling.
            if (!isActive()) {
                moveDown = false;
                moveUp = false;
            }
        }
        return false;
    }
}
