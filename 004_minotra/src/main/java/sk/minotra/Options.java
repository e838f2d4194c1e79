/*
 * Keeps the menu's two settings as static fields and persists them as a single record in the
 * "menuoptions" record store. save writes both booleans with a DataOutputStream and then either
 * overwrites record 1 or adds it as the first record. load reads them back in the same order. Both
 * methods swallow any exception, so a failed load leaves whatever values the fields already hold.
 */
package sk.minotra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The menu's settings, one record: sound on/off and whether the start prompt is shown.
 */
public final class Options
{
    public static boolean soundOn;
    /**
     * Stays true until a stored record says otherwise.
     */
    public static boolean promptOnStart = true;

    public static void load()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("menuoptions", true);
            // A store that was just created has no records, so the current values are kept.
            if (rs.getNumRecords() > 0)
            {
                // Record 1 is the only record; the two booleans are read in the order save wrote
                // them.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                soundOn = in.readBoolean();
                promptOnStart = in.readBoolean();
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public static void save()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundOn);
            out.writeBoolean(promptOnStart);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("menuoptions", true);
            try
            {
                if (rs.getNumRecords() > 0)
                    rs.setRecord(1, data, 0, data.length);
                else
                    rs.addRecord(data, 0, data.length);
            }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch (Exception e)
        {
        }
    }
}
