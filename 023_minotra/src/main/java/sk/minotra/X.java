package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class X extends MIDlet {

    public static X instance = null;
    private static GameView view = null;

    public X() {
        instance = this;
    }

    protected void startApp() {
        // The first start builds the view and its game thread; a later start after pauseApp only
        // resumes the existing view.
        if (view == null) {
            view = new GameView();
        } else {
            view.showNotify();
        }
        Display.getDisplay(this).setCurrent(view);
    }

    protected void pauseApp() {
        view.hideNotify();
    }

    public void destroyApp(boolean unconditional) {

    }

    public static void quit() {
        view.getResources().release();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
