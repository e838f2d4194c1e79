package sk.minotra.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one Persistable in the first record of a named record store.
 */
public final class LevelLoader {
	private String name;
	private Persistable data;

	public LevelLoader(String storeName, Persistable data) {
		name = storeName;
		this.data = data;
	}

	public boolean exists() {
		String[] names = RecordStore.listRecordStores();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Creates the store with the object's initial state (Persistable.saveCleared) as its record. */
	public void create() {
		write(true);
	}

	/** Reads the stored record into the object; false when there is none or it cannot be read. */
	public boolean load() {
		if (!exists()) {
			return false;
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			// An empty record (a saveCleared that writes nothing) reads as null: no state either.
			byte[] record = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
			if (record == null) {
				return false;
			}
			data.load(new DataInputStream(new ByteArrayInputStream(record)));
			return true;
		} catch (RecordStoreException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			close(rs);
		}
	}

	/** Writes the object into the store's record. */
	public void save() {
		write(false);
	}

	private void write(boolean cleared) {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (cleared) {
				data.saveCleared(new DataOutputStream(bytes));
			} else {
				data.save(new DataOutputStream(bytes));
			}
			byte[] b = bytes.toByteArray();
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(b, 0, b.length);
			} else {
				rs.setRecord(1, b, 0, b.length);
			}
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			close(rs);
		}
	}

	/** Deletes the store, so the next load finds nothing. */
	public void reset() {
		try {
			if (exists()) {
				RecordStore.deleteRecordStore(name);
			}
		} catch (RecordStoreException e) {
		}
	}

	/** Writes each array's values in turn: for a Persistable's save. */
	public static void writeInts(DataOutputStream out, int[][] arrays) throws IOException {
		for (int a = 0; a < arrays.length; a++) {
			for (int i = 0; i < arrays[a].length; i++) {
				out.writeInt(arrays[a][i]);
			}
		}
	}

	/** Reads back into the arrays what writeInts wrote from them. */
	public static void readInts(DataInputStream in, int[][] arrays) throws IOException {
		for (int a = 0; a < arrays.length; a++) {
			for (int i = 0; i < arrays[a].length; i++) {
				arrays[a][i] = in.readInt();
			}
		}
	}

	/** Writes each array's flags in turn: for a Persistable's save. */
	public static void writeFlags(DataOutputStream out, boolean[][] arrays) throws IOException {
		for (int a = 0; a < arrays.length; a++) {
			for (int i = 0; i < arrays[a].length; i++) {
				out.writeBoolean(arrays[a][i]);
			}
		}
	}

	/** Reads back into the arrays what writeFlags wrote from them. */
	public static void readFlags(DataInputStream in, boolean[][] arrays) throws IOException {
		for (int a = 0; a < arrays.length; a++) {
			for (int i = 0; i < arrays[a].length; i++) {
				arrays[a][i] = in.readBoolean();
			}
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}
}
