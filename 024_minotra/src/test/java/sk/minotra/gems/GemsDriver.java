package sk.minotra.gems;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;
import sk.minotra.ui.Rect;
import sk.minotra.gems.menu.GameOverScreen;
import sk.minotra.gems.menu.MenuScreen;

/**
 * Starts the gem puzzle's MIDlet X as the suite does, on empty record stores, paints its canvas
 * once (the first paint pushes the language screen) and taps it; reads screens by reflection.
 */
final class GemsDriver {
    final X midlet;
    final MainCanvas canvas;

    GemsDriver() throws Exception {
        EmulatorBoot.boot();
        EmulatorBoot.readSuiteJad();
        TestAccess.deleteStore("gems0");
        TestAccess.deleteStore("gems1");
        // A started suite has its classes fresh: no slot read yet.
        Game.progress.level = 0;
        for (int i = 0; i < Game.states.length; i++) {
            TestAccess.field(Game.Slot.class, "loaded").setBoolean(Game.states[i], false);
            TestAccess.field(Game.Slot.class, "ready").setBoolean(Game.states[i], false);
        }
        midlet = new X();
        midlet.startApp();
        canvas = (MainCanvas) get(midlet, "canvas");
        paint();
    }

    /** Ends the canvas's loop, which runs only while it is MainCanvas's game thread. */
    void stop() throws Exception {
        Thread loop = (Thread) TestAccess.field(MainCanvas.class, "gameThread").get(null);
        TestAccess.field(MainCanvas.class, "gameThread").set(null, null);
        if (loop != null) {
            loop.join(20000);
        }
    }

    Image paint() throws Exception {
        final Image img = Image.createImage(240, 320);
        TestAccess.onEventThread(midlet, new Runnable() {
            public void run() {
                canvas.paint(img.getGraphics());
            }
        });
        return img;
    }

    /** The top screen; setScreen empties the stack for a moment while it swaps screens. */
    Object top() throws Exception {
        Vector screens = (Vector) get(canvas, "screens");
        for (int n = 0; n < 2000 && screens.isEmpty(); n++) {
            Thread.sleep(10);
        }
        return screens.lastElement();
    }

    static Object get(Object o, String name) throws Exception {
        return TestAccess.field(o.getClass(), name).get(o);
    }

    static int i(Object o, String name) throws Exception {
        return ((Integer) get(o, name)).intValue();
    }

    void tap(final int x, final int y) throws Exception {
        TestAccess.onEventThread(midlet, new Runnable() {
            public void run() {
                canvas.pointerPressed(x, y);
            }
        });
        TestAccess.onEventThread(midlet, new Runnable() {
            public void run() {
                canvas.pointerReleased(x, y);
            }
        });
        Thread.sleep(60);
    }

    void tap(Rect b) throws Exception {
        tap(b.getCenterX(), b.getCenterY());
    }

    /** Taps the area's centre of the menu screen on top. */
    void tapArea(int index) throws Exception {
        tap(((Rect[]) get(top(), "areas"))[index]);
    }

    /** Waits until the top screen is of the class (and, for a menu, in the mode with its buttons in). */
    Object waitFor(Class screen, int mode) throws Exception {
        for (int n = 0; n < 1000; n++) {
            Object s = top();
            if (s.getClass() == screen && (screen != MenuScreen.class || i(s, "mode") == mode && i(s, "pendingSlide") == 0)) {
                Thread.sleep(100);
                return s;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("top screen " + top().getClass().getName());
    }

    /** Language English, sound off (right half), logo waited out: the main menu. */
    MenuScreen toMenu() throws Exception {
        tap(((Rect[]) get(top(), "buttons"))[0]);
        tap(200, 160);
        return (MenuScreen) waitFor(MenuScreen.class, 0);
    }

    /** Play from the menu, the intro sent away with a tap: the level running. */
    GameOverScreen toBoard() throws Exception {
        toMenu();
        return play();
    }

    /** Play from the main menu, the intro sent away with a tap. */
    GameOverScreen play() throws Exception {
        tapArea(2);
        GameOverScreen level = (GameOverScreen) waitFor(GameOverScreen.class, 0);
        Thread.sleep(400);
        tap(120, 310);
        for (int n = 0; n < 100 && ((Boolean) get(level, "sliding")).booleanValue(); n++) {
            Thread.sleep(20);
        }
        return level;
    }

    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
}
