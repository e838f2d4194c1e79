package sk.minotra.store;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The data RecordStoreSaver keeps in one record: read back, written, and written as defaults when
 * the store is created.
 */
public interface SaveData {
    void readFrom(DataInputStream in) throws IOException;
    void writeTo(DataOutputStream out) throws IOException;
    void writeDefaults(DataOutputStream out) throws IOException;
}
