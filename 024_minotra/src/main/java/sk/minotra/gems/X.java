package sk.minotra.gems;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The gem puzzle's MIDlet. The screens read the suite's properties through instance and leave
 * through quit().
 */
public final class X extends MIDlet {
    public static Object instance;
    private MainCanvas canvas;

    public X() {
        instance = this;
    }

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        ((MIDlet) instance).notifyDestroyed();
    }
}
