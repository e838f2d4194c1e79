package sk.minotra.score;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sk.minotra.storage.Persistable;

/**
 * Local high scores, a table of at most TABLE_SIZE entries per level, ranked from 1, plus the last
 * recorded result and the last player name.
 */
public final class Progress implements Persistable {
	private static final int TABLE_SIZE = 10;

	public int lastLevel;
	public int lastMoves;
	public int lastRank;
	public String playerName = "";

	private Vector entries = new Vector();

	/** The entries of one level in rank order. */
	public Vector getEntries(int levelId) {
		Vector list = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			ScoreEntry e = (ScoreEntry) entries.elementAt(i);
			if (e.levelId == levelId) {
				list.addElement(e);
			}
		}
		return list;
	}

	/**
	 * Puts the entry into its level's table, before the first entry it beats: a higher value when
	 * highFirst, a lower one otherwise. The ranks of the level are renumbered and entries past the
	 * table size dropped. lastLevel, lastMoves and lastRank (0 when it did not make the table) are
	 * set from it.
	 */
	public void record(ScoreEntry entry, boolean highFirst) {
		Vector level = getEntries(entry.levelId);
		int pos = 0;
		while (pos < level.size()) {
			int other = ((ScoreEntry) level.elementAt(pos)).moves;
			if (highFirst ? entry.moves > other : entry.moves < other) {
				break;
			}
			pos++;
		}
		level.insertElementAt(entry, pos);
		for (int i = 0; i < level.size(); i++) {
			ScoreEntry e = (ScoreEntry) level.elementAt(i);
			entries.removeElement(e);
			if (i < TABLE_SIZE) {
				e.rank = i + 1;
				entries.addElement(e);
			}
		}
		lastLevel = entry.levelId;
		lastMoves = entry.moves;
		lastRank = pos < TABLE_SIZE ? pos + 1 : 0;
	}

	public void save(DataOutputStream out) throws IOException {
		out.writeInt(lastLevel);
		out.writeInt(lastMoves);
		out.writeInt(lastRank);
		out.writeUTF(playerName);
		out.writeInt(entries.size());
		for (int i = 0; i < entries.size(); i++) {
			ScoreEntry e = (ScoreEntry) entries.elementAt(i);
			out.writeInt(e.levelId);
			out.writeInt(e.rank);
			out.writeUTF(e.name);
			out.writeInt(e.moves);
		}
	}

	/** Writes the state of a new, untouched object. */
	public void saveCleared(DataOutputStream out) throws IOException {
		new Progress().save(out);
	}

	public void load(DataInputStream in) throws IOException {
		lastLevel = in.readInt();
		lastMoves = in.readInt();
		lastRank = in.readInt();
		playerName = in.readUTF();
		entries = new Vector();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			ScoreEntry e = new ScoreEntry();
			e.levelId = in.readInt();
			e.rank = in.readInt();
			e.name = in.readUTF();
			e.moves = in.readInt();
			entries.addElement(e);
		}
	}
}
