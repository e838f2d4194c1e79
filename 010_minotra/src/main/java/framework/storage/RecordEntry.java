/*
 * Buffers the values written to a write entry. On close, they are added as one new record in the
 * named MIDP store. A read entry streams stored bytes back in written order. Write failures are
 * dropped, and reads past the end give 0 or false.
 */
package framework.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStoreException;

/**
 * One open record: written values are stored on close(); read values come in the written order.
 */
public final class RecordEntry {
	private final String name;
	private ByteArrayOutputStream bytes;
	private DataOutputStream out;
	private DataInputStream in;

	RecordEntry(String name) {
		this.name = name;
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
	}

	/**
	 * A read entry has no output stream, so close() on it does nothing.
	 */
	RecordEntry(byte[] data) {
		name = null;
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	public void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
		}
	}

	public void writeBoolean(boolean value) {
		try {
			out.writeBoolean(value);
		} catch (IOException e) {
		}
	}

	public int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			return 0;
		}
	}

	public boolean readBoolean() {
		try {
			return in.readBoolean();
		} catch (IOException e) {
			return false;
		}
	}

	public void close() {
		if (out == null) {
			return;
		}
		try {
			byte[] data = bytes.toByteArray();
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
			try {
				// Each close adds a record rather than replacing one. openForRead takes the
				// newest.
				store.addRecord(data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			System.out.println("RecordEntry: " + e);
		}
		out = null;
	}
}
