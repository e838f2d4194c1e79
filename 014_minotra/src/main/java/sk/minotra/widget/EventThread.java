/*
 * Delivers one key event on its own thread. The constructor picks the target once: the last panel
 * in the manager's screen Vector, or the root panel when that Vector is empty. run offers the key
 * to that panel and turns a key it does not consume into a focus-listener event. The event code
 * depends on the event kind and on pressType. Finally run clears the manager's matching thread
 * slot.
 */
package sk.minotra.widget;

final class EventThread extends Thread {

    private int eventKind;
    private int keyCode;
    private short pressType;
    private Panel target;
    private final GameCanvas manager;

    public EventThread(GameCanvas manager, short pressType, int eventKind, int keyCode) {
        this.manager = manager;
        this.eventKind = eventKind;
        this.keyCode = keyCode;
        this.pressType = pressType;
        target = GameCanvas.getScreens(manager).size() == 0 ? GameCanvas.getRoot(manager) : (Panel) GameCanvas.getScreens(manager).elementAt(GameCanvas.getScreens(manager).size() - 1);
    }

    public final void run() {
        // keys the topmost panel does not consume are reported to its focus listener
        if (target.handleKey(pressType, eventKind, keyCode) == false) {
            if (eventKind == GameCanvas.KIND_SOFT_KEY) {
                target.fire(target.getOnFocus(), pressType == 1 ? (short) 9 : (short) 8);
            } else if (eventKind == GameCanvas.KIND_MENU) {
                if (target instanceof DialogPanel && ((DialogPanel) target).getSoftKey() != null) {
                    // For a dialog with a soft key, only pressType 0 is passed on to the soft key;
                    // pressType 1 produces no event at all.
                    if (pressType == 0) {
                        ((DialogPanel) target).getSoftKey().fire(((DialogPanel) target).getSoftKey().getOnFocus(), (short) 0);
                    }
                } else {
                    target.fire(target.getOnFocus(), pressType == 1 ? (short) 11 : (short) 10);
                }
            } else if (keyCode == 8 || eventKind == 53) {
                target.dispatchEvent(target.getOnFocus(), pressType == 1 ? (short) 14 : (short) 15);
            } else {
                target.dispatchEvent(target.getOnFocus(), pressType == 1 ? (short) 17 : (short) 16);
            }
        }

        // Pressed keys and releases each have their own slot on the manager, and the slot is
        // cleared whether or not the key was consumed.
        if (pressType == 1) {
            GameCanvas.clearReleaseThread(manager);
        } else {
            GameCanvas.clearKeyThread(manager);
        }
    }
}
