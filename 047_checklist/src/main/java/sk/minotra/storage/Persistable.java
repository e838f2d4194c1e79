package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object whose state a record-store helper writes to and reads from one record.
 */
public interface Persistable
{
    /** Writes the current state. */
    public void save(DataOutputStream out) throws IOException;

    /** Reads back what save wrote. */
    public void load(DataInputStream in) throws IOException;

    /** Writes the default state, used when the record is first created. */
    public void saveCleared(DataOutputStream out) throws IOException;
}
