/*
 * Widget whose key handling is switched by handlesKeys. When it is true the widget is selectable,
 * and a key other than pressType 1 either moves its parent's focus or fires code 0 to its focus
 * listener. When it is false, keys do nothing and focus searches skip the widget.
 */
package sk.minotra.widget;

/**
 * A widget that can optionally take part in key navigation and fire its
 * focus listener on the select keys.
 */
public class KeyControl extends Widget {

    private boolean handlesKeys;
    private boolean pressEnabled = true;

    public KeyControl(LineStyle host) {
        this(host, false);
    }

    public KeyControl(LineStyle host, boolean handlesKeys) {
        super(host);
        this.handlesKeys = handlesKeys;
    }

    @Override
    public final boolean handleKey(short pressType, int eventKind, int keyCode) {
        if (pressType == 1) {
            return false;
        }

        if (handlesKeys == true) {
            if (keyCode == 6 || keyCode == 5 ||
                    eventKind == 56 || eventKind == 54) {
                getParent().focusNext();
            } else if (keyCode == 1 || keyCode == 2 ||
                    eventKind == 50 || eventKind == 52) {
                getParent().focusPrevious();
            } else {

                if (handlesKeys && (keyCode == 8 || eventKind == 53 || eventKind == GameCanvas.KIND_SELECT)) {
                    fire(getOnFocus(), (short) 0);
                }
            }
        }

        // Always false, even after focus moved, so EventThread still reports the key to the top
        // panel's focus listener.
        return false;
    }

    private Object payload;

    public final Object getPayload() {
        return payload;
    }

    public final void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public final boolean isSelectable() {
        return handlesKeys;
    }

    @Override
    public final boolean onPress(int x, int y) {
        if (pressEnabled == true) {
            super.onPress(x, y);
        }

        // Panel.onPress stops searching lower children when this is true.
        return pressEnabled;
    }
}
