package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;

/**
 * Container used for screens in GameCanvas
 */
public class DialogPanel extends Panel {
    private boolean shown = false;
    private Widget focused2 = null;
    private Widget softKey = null;


    /** Create a container root of widgets.
     * @param parentIn Line style that will be used for rendering contained items.
     * @param hostIn Graphics over which the items will be rendered.
     */
    public DialogPanel(LineStyle parentIn, Graphics hostIn) {
        super(parentIn, hostIn);
    }


    /**
     * Marks the screen for a full repaint. The canvas run loop repaints the layers below, then
     * calls hide() to clear the mark.
     */
    public final void show() {
        shown = true;
        invalidate();
    }


    public final void hide() {
        shown = false;
    }


    public final boolean isShown() {
        return shown;
    }


    public final Widget getFocused2() {
        return focused2;
    }


    public final void setFocused(Widget value) {
        focused2 = value;
    }


    /**
     * The widget whose focus listener the menu key fires while this screen is on top.
     */
    public final void setSoftKey(Widget value) {
        softKey = value;
    }


    public final Widget getSoftKey() {
        return softKey;
    }


    /**
     * Runs the screen's layout, if it has one.
     */
    public final void arrange() {
        if (getLayout() != null) {
            getLayout().execute();
        }
    }
}
