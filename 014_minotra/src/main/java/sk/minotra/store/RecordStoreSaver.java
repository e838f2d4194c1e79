/*
 * Serializes a Persistable through Data streams into a byte-array record in RMS. save and load
 * open the store without creating it: if reset never ran, save does nothing silently and load
 * returns false. Every method opens and closes the store itself, so no handle is kept between
 * calls.
 */
package sk.minotra.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import sk.minotra.storage.Persistable;

/**
 * Keeps one Persistable in the first record of a named record store; reset() must create the store
 * before save() or load() can succeed.
 */
public final class RecordStoreSaver {

    private String storeName;
    private Persistable data;
    /**
     * Holds -1 until a method finds or adds the record, and each method looks the record up again
     * rather than reusing the stored ID.
     */
    private int recordId = -1;
    
    public RecordStoreSaver(String storeName, Persistable data) {
        this.storeName = storeName;
        this.data = data;
    }

    public final void save() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false); //throws RecordStoreException
            // With no filter or comparator, nextRecordId returns the first record in enumeration
            // order. An empty store throws here, and the empty catch swallows it.
            recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            data.save(dos); //throws IOException
            recordStore.setRecord(recordId, bos.toByteArray(), 0, bos.toByteArray().length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                // On success the store was already closed above, and this second close's exception
                // is swallowed. When openRecordStore failed, recordStore is null and the
                // NullPointerException is swallowed as well.
                recordStore.closeRecordStore();
            } catch (Throwable e) {
            }
        }
    }

    public final boolean load() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false); //throws RecordStoreException
            recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
            byte[] buf = recordStore.getRecord(recordId);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
            data.load(in); //throws IOException
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // The finally block still runs before false is returned, so the store is closed on
            // failure too.
            return false;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable e) {
            }
        }
        return true;
    }

    
    public final void reset() {
        try {
            // Fails silently when the store does not exist yet, such as on first run.
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e1) {
        }
        RecordStore recordStore = null;
        try {
            // Initialize the RMS
            recordStore = RecordStore.openRecordStore(storeName, true);
            // If the delete above failed and records remain, nothing is added and the existing
            // data stays.
            if (recordStore.getNumRecords() == 0) {
                // Store is empty, create the first record with default data
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // Writes the object's cleared default state, which later loads read back until the
                // first save.
                data.saveCleared(dos);
                recordId = recordStore.addRecord(bos.toByteArray(), 0, bos.toByteArray().length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable e) {
            }
        }
    }    
}
