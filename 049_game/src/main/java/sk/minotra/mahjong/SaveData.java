/*
 * Writes and reads one memory game's state as a single record: a length-prefixed block of sixteen
 * ints, nine length-prefixed arrays through SaveList's helpers, then three booleans. load must
 * read fields in exactly the order save writes them, since the stream carries no field names, and
 * a mismatch shifts every later value.
 */
package sk.minotra.mahjong;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

/** A memory game (mode 1) as it was left, kept in store 5. */
public final class SaveData implements Persistable {
	public int level, pairCount, score, hintCount, timeLeft, matchedCount, cardCount, state, comboBonuses, timeLimit, resultPhase, resultTotal, resultShown, gridCols, gridRows, bonusCount;
	public byte[] cardFaces, cardCols, cardRows, cardStates, firstTry, selectedTypes;
	public int[] matchOrder, selected, hint;
	public boolean timeOut, hintActive, gameOver;

	/**
	 * Every array field must be set before this runs: writeBytes and writeInts read its length
	 * first, so a null array throws NullPointerException.
	 */
	public void save(DataOutputStream out) throws IOException {
		// A field's position in this array is its key, and load maps values[i] back by the same
		// index, so a new int has to go at the end.
		int[] values = { level, pairCount, score, hintCount, timeLeft, matchedCount, cardCount, state, comboBonuses, timeLimit, resultPhase, resultTotal, resultShown, gridCols, gridRows, bonusCount };
		SaveList.writeInts(out, values);
		SaveList.writeBytes(out, cardFaces);
		SaveList.writeBytes(out, cardCols);
		SaveList.writeBytes(out, cardRows);
		SaveList.writeInts(out, matchOrder);
		SaveList.writeBytes(out, cardStates);
		SaveList.writeBytes(out, firstTry);
		SaveList.writeInts(out, selected);
		SaveList.writeBytes(out, selectedTypes);
		SaveList.writeInts(out, hint);
		out.writeBoolean(timeOut);
		out.writeBoolean(hintActive);
		out.writeBoolean(gameOver);
	}

	public void load(DataInputStream in) throws IOException {
		int[] values = SaveList.readInts(in);
		level = values[0];
		pairCount = values[1];
		score = values[2];
		hintCount = values[3];
		timeLeft = values[4];
		matchedCount = values[5];
		cardCount = values[6];
		state = values[7];
		comboBonuses = values[8];
		timeLimit = values[9];
		resultPhase = values[10];
		resultTotal = values[11];
		resultShown = values[12];
		gridCols = values[13];
		gridRows = values[14];
		// the first-try pairs came later, at the end: a record saved before holds 15 values
		bonusCount = values.length > 15 ? values[15] : 0;
		// The arrays follow in save's order, each with its own length, so a short int block still
		// leaves the stream aligned here.
		cardFaces = SaveList.readBytes(in);
		cardCols = SaveList.readBytes(in);
		cardRows = SaveList.readBytes(in);
		matchOrder = SaveList.readInts(in);
		cardStates = SaveList.readBytes(in);
		firstTry = SaveList.readBytes(in);
		selected = SaveList.readInts(in);
		selectedTypes = SaveList.readBytes(in);
		hint = SaveList.readInts(in);
		timeOut = in.readBoolean();
		hintActive = in.readBoolean();
		gameOver = in.readBoolean();
	}

	public void saveCleared(DataOutputStream out) {
	}
}
