/*
 * Writes and reads one challenge game's state: twelve ints in one length-prefixed block, six
 * length-prefixed arrays, then five booleans. The layout is positional, so save and load must list
 * fields in the same order. SaveList builds this class for store 6 and for any store other than 4
 * or 5.
 */
package sk.minotra.mahjong;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

/** A challenge game (mode 2) as it was left, kept in store 6. */
public final class SavedGame implements Persistable {
	public int level, score, hints, timeLeft, removedCount, tileCount, state, combos, timeLimit, resultStep, totalScore, shownTotal;
	public byte[] types, present, selectedGroups;
	public int[] removedOrder, selected, hintTiles;
	public boolean timeUp, stuck, unsolvable, hintActive, gameOver;

	/**
	 * Each array field must be non-null here, since the helpers write its length first.
	 */
	public void save(DataOutputStream out) throws IOException {
		int[] values = { level, score, hints, timeLeft, removedCount, tileCount, state, combos, timeLimit, resultStep, totalScore, shownTotal };
		SaveList.writeInts(out, values);
		SaveList.writeBytes(out, types);
		SaveList.writeInts(out, removedOrder);
		SaveList.writeBytes(out, present);
		SaveList.writeInts(out, selected);
		SaveList.writeBytes(out, selectedGroups);
		SaveList.writeInts(out, hintTiles);
		out.writeBoolean(timeUp);
		out.writeBoolean(stuck);
		out.writeBoolean(unsolvable);
		out.writeBoolean(hintActive);
		out.writeBoolean(gameOver);
	}

	public void load(DataInputStream in) throws IOException {
		// values must hold at least twelve ints; a shorter block throws
		// ArrayIndexOutOfBoundsException, and any extra ints are ignored.
		int[] values = SaveList.readInts(in);
		level = values[0];
		score = values[1];
		hints = values[2];
		timeLeft = values[3];
		removedCount = values[4];
		tileCount = values[5];
		state = values[6];
		combos = values[7];
		timeLimit = values[8];
		resultStep = values[9];
		totalScore = values[10];
		shownTotal = values[11];
		types = SaveList.readBytes(in);
		removedOrder = SaveList.readInts(in);
		present = SaveList.readBytes(in);
		selected = SaveList.readInts(in);
		selectedGroups = SaveList.readBytes(in);
		hintTiles = SaveList.readInts(in);
		timeUp = in.readBoolean();
		stuck = in.readBoolean();
		unsolvable = in.readBoolean();
		hintActive = in.readBoolean();
		gameOver = in.readBoolean();
	}

	public void saveCleared(DataOutputStream out) {
	}
}
