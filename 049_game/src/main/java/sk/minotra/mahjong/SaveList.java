/*
 * Holds the one saved game of a mode and picks its record class from the store number: load builds
 * a fresh SaveState, SaveData or SavedGame, fills it from the stream and makes it the only entry.
 * The static helpers write each array as an int length followed by its elements, the format all
 * three record classes share.
 */
package sk.minotra.mahjong;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sk.minotra.storage.Persistable;

/**
 * A mode's saved game: entries holds at most one SaveState (store 4), SaveData (5) or SavedGame
 * (6). An empty list writes an empty record, which loads as no saved game.
 */
public final class SaveList implements Persistable {
	public final Vector entries = new Vector();
	private final int store;

	public SaveList(int store) {
		this.store = store;
	}

	public void save(DataOutputStream out) throws IOException {
		if (entries.size() > 0) ((Persistable) entries.elementAt(0)).save(out);
	}

	public void load(DataInputStream in) throws IOException {
		// Store 4 reads as SaveState, 5 as SaveData, and any other number as SavedGame.
		Persistable entry = store == 4 ? (Persistable) new SaveState() : store == 5 ? (Persistable) new SaveData()
				: new SavedGame();
		entry.load(in);
		entries.removeAllElements();
		entries.addElement(entry);
	}

	public void saveCleared(DataOutputStream out) {
		entries.removeAllElements();
	}

	static void writeInts(DataOutputStream out, int[] values) throws IOException {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++) out.writeInt(values[i]);
	}

	static int[] readInts(DataInputStream in) throws IOException {
		// The length comes from the stream, and a negative one throws NegativeArraySizeException.
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++) values[i] = in.readInt();
		return values;
	}

	static void writeBytes(DataOutputStream out, byte[] values) throws IOException {
		out.writeInt(values.length);
		out.write(values);
	}

	static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] values = new byte[in.readInt()];
		in.readFully(values);
		return values;
	}
}
