package sk.minotra;

import org.microemu.app.Headless;

/**
 * Boots MicroEmulator headless once in the test JVM, so that Image, Font, Graphics and RecordStore work.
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
    }
}
