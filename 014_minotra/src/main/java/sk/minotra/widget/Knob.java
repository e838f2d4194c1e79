/*
 * Entry of a Dialog that moves the dialog's focus and scrolls it. Key 6 (or event kind 56 when the
 * dialog uses numeric keys) moves focus forward, and 1 (or 50) moves it backward, bringing the
 * newly focused knob into view. A press either focuses an unfocused draggable knob or notifies the
 * dialog's focus listener. That listener gets code 0 when onRelease has run since the last onDrag,
 * and 25 otherwise. Drags scroll the dialog by the vertical distance from the y recorded by
 * onRelease.
 */
package sk.minotra.widget;

public final class Knob extends Widget {

    private boolean draggable;
    private boolean activated = false;
    private boolean sticky = true;
    private int lastY;
    private boolean idle = true;

    public Knob(LineStyle host, Object data, boolean draggable, boolean sticky) {
        super(host);

        this.draggable = draggable;
        setData(data);
        this.sticky = sticky;
    }

    public final boolean isActivated() {
        return activated;
    }

    public final void markActivated() {
        activated = true;
    }

    public final boolean isSticky() {
        return sticky;
    }

    @Override
    public final boolean handleKey(short pressType, int eventKind, int keyCode) {
        if (pressType == 1) {
            return false;
        }

        Widget old = getParent().getFocused();
        // The parent must be a Dialog; this cast fails for any other Panel.
        boolean reverse = ((Dialog) getParent()).usesNumericKeys();

        if (keyCode == 6 ||
                (reverse == true && eventKind == 56)) {
            getParent().focusNext();

            // The key counts as consumed only when focus really moved or the dialog is off the
            // active focus chain; otherwise false lets EventThread report it. The focused child
            // must be a Knob for the cast below.
            if (old != getParent().getFocused() || getParent().isActive() == false) {
                ((Dialog) getParent()).ensureVisible((Knob) ((Dialog) getParent()).getFocused());

                return true;
            }
        } else if (keyCode == 1 || (reverse == true && eventKind == 50)) {
            getParent().focusPrevious();

            if (old != getParent().getFocused() || getParent().isActive() == false) {

                ((Dialog) getParent()).ensureVisible((Knob) ((Dialog) getParent()).getFocused());

                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean isSelectable() {
        return draggable;
    }

    @Override
    public final boolean onPress(int x, int y) {
        /*
         * An unfocused draggable knob only takes the focus. Otherwise the parent's
         * focus listener is notified, with a separate code when a drag took place.
         */
        if (draggable == true && getParent().getFocused() != this) {
            getParent().focusChild(this);
            invalidate();
        } else if (idle == false) {
            getParent().fire(getParent().getOnFocus(), (short) 0);
        } else {
            getParent().fire(getParent().getOnFocus(), (short) 25);
        }

        return true;
    }

    @Override
    public final void onRelease(int x, int y) {
        lastY = y;
        idle = false;
    }

    @Override
    public final void onDrag(int x, int y) {
        if (getParent() instanceof Dialog) {
            Dialog lister = (Dialog) getParent();

            int dy = y - lastY;

            // Scrolls only while the content still covers the dialog. With the dialog spanning y 0
            // to 200, content from -40 to 260 and dy -30, 230 >= 200 and -70 <= 0, so it scrolls;
            // dy -70 would leave the bottom at 190 and is refused.
            if ((lister.getLast().getBounds().getBottom() + dy >= lister.getBounds().getBottom())
                    && (lister.getFirst().getBounds().y + dy <= lister.getBounds().y)) {
                lister.scrollBy(dy);
                lister.invalidate();

                // lastY moves only when a scroll happens, so a refused movement keeps being
                // measured from the older y.
                lastY = y;
            }

            idle = true;
        }
    }
}
