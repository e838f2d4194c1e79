package sk.minotra;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import sk.minotra.ui.Display2;

/**
 * Reflection and record-store helpers shared by the tests that drive a Display2 canvas.
 */
public final class TestAccess
{
    private TestAccess()
    {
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
}
