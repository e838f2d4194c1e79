package sk.minotra.scores;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sk.minotra.score.ScoreRecord;
import sk.minotra.storage.Persistable;

/**
 * The score records of one store, kept in level order: slot i holds level i.
 */
public final class ScoreSerializer implements Persistable {
	public String recordName;
	private Vector records = new Vector();

	/**
	 * Sets the record of level index; a level past the last one is appended.
	 */
	public final void write(ScoreRecord record, int index) {
		if (index < this.records.size()) {
			this.records.setElementAt(record, index);
		} else {
			this.records.addElement(record);
		}
	}

	/**
	 * The records in level order, or null when there are none. The argument is not used.
	 */
	public final Vector loadRecords(int unused) {
		return this.records.size() == 0 ? null : this.records;
	}

	public void load(DataInputStream in) throws IOException {
		this.records.removeAllElements();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			ScoreRecord r = new ScoreRecord();
			r.type = in.readInt();
			r.level = in.readInt();
			r.stars = in.readInt();
			r.score = in.readInt();
			r.name = in.readUTF();
			this.records.addElement(r);
		}
	}

	public void save(DataOutputStream out) throws IOException {
		out.writeInt(this.records.size());
		for (int i = 0; i < this.records.size(); i++) {
			ScoreRecord r = (ScoreRecord) this.records.elementAt(i);
			out.writeInt(r.type);
			out.writeInt(r.level);
			out.writeInt(r.stars);
			out.writeInt(r.score);
			out.writeUTF(r.name == null ? "" : r.name);
		}
	}

	public void saveCleared(DataOutputStream out) throws IOException {
		out.writeInt(0);
	}
}
