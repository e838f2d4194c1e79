package sk.minotra;

import java.io.FileInputStream;
import java.util.jar.Manifest;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Boots MicroEmulator headless once in the test JVM, so that Image, Font, Graphics and RecordStore work.
 * A MIDlet that a test ends (notifyDestroyed on this thread) hands this thread's context to a new
 * launcher, and the emulator may drop the launcher's entry with it: the other threads then find no
 * MIDlet to load resources through. Each boot puts the entry back.
 */
public final class EmulatorBoot
{
    private static boolean booted;

    private EmulatorBoot()
    {
    }

    public static synchronized void boot()
    {
        if (!booted)
        {
            Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"});
            booted = true;
        }
        MIDletContext context = MIDletBridge.getMIDletContext();
        if (context != null)
        {
            MIDletBridge.registerMIDletContext(context);
        }
    }

    /** The emulator's JAD, which getAppProperty reads. */
    public static Manifest jad() throws Exception
    {
        Object emulator = MIDletBridge.getMicroEmulator();
        Class c = emulator.getClass();
        while (c.getSuperclass() != Object.class)
        {
            c = c.getSuperclass();
        }
        return (Manifest) TestAccess.field(c, "jad").get(emulator);
    }

    /** The suite's JAD supplies MIDlet-Name and MIDlet-Version, as the launcher would. */
    public static void readSuiteJad() throws Exception
    {
        jad().read(new FileInputStream("suite.jad"));
    }
}
