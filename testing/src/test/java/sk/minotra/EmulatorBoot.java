package sk.minotra;

import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.jar.Manifest;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.UIFactory;

/**
 * Boots MicroEmulator headless once in the test JVM, so that Image, Font, Graphics and RecordStore work.
 * A MIDlet that a test ends (notifyDestroyed on this thread) hands this thread's context to a new
 * launcher, and the emulator may drop the launcher's entry with it: the other threads then find no
 * MIDlet to load resources through. Each boot puts the entry back.
 * The displays that MIDlets get after the boot queue their events in {@link EventQueue}.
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
            queueEventsSafely();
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

    /**
     * MicroEmulator 2.0.4's EventDispatcher.put reads the pending paint twice under one lock while its event thread
     * clears it under another: a repaint() from a game's own loop thread can then throw a NullPointerException and end
     * that loop. This queue puts the event again, which then finds no pending paint and queues a new one.
     */
    static final class EventQueue extends EventDispatcher
    {
        public void put(Event event)
        {
            while (true)
            {
                try
                {
                    super.put(event);
                    return;
                }
                catch (NullPointerException raced)
                {
                }
            }
        }
    }

    private static boolean hasField(Class c, String name)
    {
        try
        {
            c.getDeclaredField(name);
            return true;
        }
        catch (NoSuchFieldException e)
        {
            return false;
        }
    }

    /** Hands the device a UI factory whose new displays queue their events in an EventQueue on an event thread. */
    private static void queueEventsSafely()
    {
        final Object device = DeviceFactory.getDevice();
        try
        {
            final UIFactory factory = (UIFactory) device.getClass().getMethod("getUIFactory", new Class[0]).invoke(device, new Object[0]);
            UIFactory queued = (UIFactory) Proxy.newProxyInstance(UIFactory.class.getClassLoader(), new Class[] {UIFactory.class},
                    new InvocationHandler()
                    {
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                        {
                            if (!method.getName().equals("createEventDispatcher"))
                            {
                                return method.invoke(factory, args);
                            }
                            EventQueue queue = new EventQueue();
                            Thread thread = new Thread(queue, EventDispatcher.EVENT_DISPATCHER_NAME);
                            thread.setDaemon(true);
                            thread.start();
                            return queue;
                        }
                    });
            Class c = device.getClass();
            while (!hasField(c, "ui"))
            {
                c = c.getSuperclass();
            }
            TestAccess.field(c, "ui").set(device, queued);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.toString());
        }
    }
}
