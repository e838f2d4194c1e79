package sk.minotra;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import sk.minotra.a.ui.SlideShowScreen;
import sk.minotra.score.Progress;
import sk.minotra.score.ScoreEntry;
import sk.minotra.storage.LevelLoader;

import sk.minotra.ui.Display2;
import sk.minotra.ui.Widget;

/**
 * Reflection and record-store helpers shared by the tests that drive a Display2 canvas.
 */
public final class TestAccess
{
    private TestAccess()
    {
    }

    /**
     * Runs the call on the MIDlet display's event thread, where a device delivers input and paints one after another,
     * and waits until it has run (20 s at most); what it throws is thrown here.
     */
    public static void onEventThread(MIDlet midlet, final Runnable call) throws Exception
    {
        final Throwable[] thrown = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable()
        {
            public void run()
            {
                try
                {
                    call.run();
                }
                catch (Throwable t)
                {
                    thrown[0] = t;
                }
                synchronized (done)
                {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done)
        {
            long end = System.currentTimeMillis() + 20000;
            while (!done[0] && System.currentTimeMillis() < end)
            {
                done.wait(end - System.currentTimeMillis());
            }
        }
        if (!done[0])
        {
            throw new AssertionError("the event thread did not take the event in 20 s");
        }
        if (thrown[0] instanceof Error)
        {
            throw (Error) thrown[0];
        }
        if (thrown[0] != null)
        {
            throw (RuntimeException) thrown[0];
        }
    }

    public static void deleteStore(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception e)
        {
        }
    }

    public static Field field(Class c, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Calls the canvas's int-argument method, such as keyPressed or pointerReleased. */
    public static void call(Display2 canvas, String name, int[] args) throws Exception
    {
        Class[] types = new Class[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++)
        {
            types[i] = int.class;
            values[i] = new Integer(args[i]);
        }
        Method m = Display2.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(canvas, values);
    }

    /** Presses and releases a key on the canvas. */
    public static void key(Display2 canvas, int code) throws Exception
    {
        call(canvas, "keyPressed", new int[] {code});
        call(canvas, "keyReleased", new int[] {code});
    }

    public static void keys(Display2 canvas, int code, int times) throws Exception
    {
        for (int i = 0; i < times; i++)
        {
            key(canvas, code);
        }
    }

    /** Presses and releases the pointer on the widget's centre. */
    public static void tap(Display2 canvas, Widget w) throws Exception
    {
        int x = w.getBounds().getCenterX(), y = w.getBounds().getCenterY();
        call(canvas, "pointerPressed", new int[] {x, y});
        call(canvas, "pointerReleased", new int[] {x, y});
    }

    /** Waits up to twenty seconds for the canvas to build the screen with the id, e.g. a MIDlet's first screen. */
    public static void waitForScreen(Display2 canvas, int id) throws Exception
    {
        for (int i = 0; i < 400 && canvas.findById(id) == null; i++)
        {
            Thread.sleep(50);
        }
    }

    /** Presses and releases the keys one after another. */
    public static void keys(Display2 canvas, int[] codes) throws Exception
    {
        for (int i = 0; i < codes.length; i++)
        {
            key(canvas, codes[i]);
        }
    }

    /** Paints the canvas into a new 240x320 image. */
    public static Image paint(Display2 canvas) throws Exception
    {
        Image shot = Image.createImage(240, 320);
        Method paint = Display2.class.getDeclaredMethod("paint", new Class[] {Graphics.class});
        paint.setAccessible(true);
        paint.invoke(canvas, new Object[] {shot.getGraphics()});
        return shot;
    }

    /**
     * For the Solitaire MIDlets, once started: waits for the sound question, answers it with the key,
     * skips the intro and returns the canvas showing the title menu.
     */
    public static Display2 toSolitaireTitleMenu(int soundKey) throws Exception
    {
        Display2 display = Solitaire.controller.getCanvas();
        for (int i = 0; i < 400 && display.getCurrent() == display.getRoot(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(display.getCurrent() instanceof sk.minotra.a.ui.MenuScreen);
        key(display, soundKey);
        assertTrue(display.getCurrent() instanceof SlideShowScreen);
        keys(display, new int[] {-5, -5});
        assertEquals(20000, display.getCurrent().getId());
        return display;
    }

    /** Writes a Solitaire score store holding the one local score, as a finished game would. */
    public static void storeSolitaireScore(int levelId, String name, int moves)
    {
        Progress p = new Progress();
        ScoreEntry e = new ScoreEntry();
        e.levelId = levelId;
        e.name = name;
        e.moves = moves;
        p.record(e, true);
        LevelLoader store = new LevelLoader("solitaire.scores", p);
        store.create();
        store.save();
    }
}
