/*
 * Serves two roles. Its static helpers treat an int array as a set of slots with -9999999 as
 * empty, and are used for the key and particle tables. An instance looks up texts by numeric id in
 * a resource read through the midlet's class, caching each found string in a Hashtable keyed by
 * the id's decimal string.
 */
package sk.minotra.game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class TextTable
{
    public TextTable()
    {
    }

    // -9999999 marks an empty slot
    public static void clearArray(int array[])
    {
        for(int i = 0; i < array.length; i++)
        {
            array[i] = -9999999;
        }

    }

    public static boolean contains(int array[], int value)
    {
        int ai[];
        int i = (ai = array).length;
        int i1;
        // Linear scan: i1 stops at the first match, so reaching the length means the value is
        // absent.
        for(i1 = 0; i1 < i && ai[i1] != value; i1++) { }
        if(i1 < i)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static void addUnique(int array[], int value)
    {
        if(!contains(array, value))
        {
            addToFreeSlot(array, value);
        }
    }

    /**
     * Fills the first empty slot only; when the array is full the value is not stored.
     */
    public static void addToFreeSlot(int array[], int value)
    {
        for(int i = 0; i < array.length; i++)
        {
            if(array[i] == -9999999)
            {
                array[i] = value;
                return;
            }
        }

    }

    public TextTable(MIDlet m, String s)
    {
        table = null;
        levels = s;
        midlet = m;
        table = new Hashtable();
    }

    public final String getText(int id)
    {
        String key = String.valueOf(id);
        if(table.containsKey(key))
        {
            return (String)table.get(key);
        } else
        {
            // Misses are not cached, so an id absent from the resource reopens and rescans it on
            // every call.
            String s = readText(key);
            if(s != null)
            {
                table.put(key, s);
            }
            return s;
        }
    }

    private String readText(String key)
    {
        InputStream reader = null;

        try
        {
            reader = midlet.getClass().getResourceAsStream(levels);
            DataInputStream dos = new DataInputStream(reader);

            // Format: an int count, then that many pairs of UTF key and value strings; the value
            // is trimmed, and any read error ends in null.
            int count = dos.readInt();

            while(count > 0)
            {
                String s = dos.readUTF();
                String value = dos.readUTF();
                if(s.equals(key))
                {
                    String s1 = value.trim();
                    return s1;
                }
                count--;
            }
        }
        catch(Throwable throwable) { }
        finally
        {
            if(reader != null)
            {
                try
                {
                    reader.close();
                }
                catch(Exception exception)
                {
                }
            }
        }

        return null;
    }

    private MIDlet midlet;
    private String levels;
    private Hashtable table;


}
