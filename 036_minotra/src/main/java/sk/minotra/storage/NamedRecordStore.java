package sk.minotra.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One RMS record store whose record 1 holds the state of a serializer.
 */
public final class NamedRecordStore {
	private String name;
	private Persistable serializer;
	private RecordStore store;

	public NamedRecordStore(String name, Persistable serializer) {
		this.name = name;
		this.serializer = serializer;
	}

	public final boolean isOpen() {
		return this.store != null;
	}

	public final void open() {
		try {
			this.store = RecordStore.openRecordStore(this.name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the store holds a record.
	 */
	public final boolean exists() {
		if (!isOpen()) {
			open();
		}
		try {
			return this.store.getNumRecords() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes the serializer's initial state as the record.
	 */
	public final void create() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			this.serializer.saveCleared(new DataOutputStream(bytes));
			write(bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Feeds the record to the serializer; an empty store leaves it as it is.
	 */
	public final void load() {
		if (!exists()) {
			return;
		}
		try {
			byte[] data = this.store.getRecord(1);
			this.serializer.load(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			this.serializer.save(new DataOutputStream(bytes));
			write(bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void write(byte[] data) throws Exception {
		if (!isOpen()) {
			open();
		}
		if (this.store.getNumRecords() == 0) {
			this.store.addRecord(data, 0, data.length);
		} else {
			this.store.setRecord(1, data, 0, data.length);
		}
	}
}
