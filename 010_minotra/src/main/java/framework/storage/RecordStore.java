package framework.storage;

import javax.microedition.rms.RecordStoreException;

/**
 * Named records kept in the MIDP record store, one record a name, written and read as a stream.
 */
public final class RecordStore {
	private static final RecordStore instance = new RecordStore();

	private RecordStore() {
	}

	public static RecordStore getInstance() {
		return instance;
	}

	public static void delete(String name) {
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e) {
		}
	}

	/** The written data is stored when the entry is closed. */
	public RecordEntry openForWrite(String name) {
		return new RecordEntry(name);
	}

	/** Null when no record of that name is stored. */
	public RecordEntry openForRead(String name) {
		try {
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
			try {
				return new RecordEntry(store.getRecord(store.getNextRecordID() - 1));
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return null;
		}
	}
}
