package sk.minotra.widget;

/** Fires event 0 to the focus listener of a widget. */
final class WidgetRunner implements Runnable {
    private final Widget owner;


    WidgetRunner(Widget parent) {
        owner = parent;
    }


    public void run() {
        // Fires on whichever thread runs this Runnable.
        owner.fire(owner.getOnFocus(), (short) 0);
    }
}
