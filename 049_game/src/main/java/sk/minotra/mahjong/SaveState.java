/*
 * Writes and reads one mahjong game's state as a record: twelve ints in one length-prefixed block,
 * six length-prefixed arrays, then six booleans, all through SaveList's helpers. save and load
 * must keep the same field order because the stream is positional. SaveList.load calls load on a
 * fresh instance for store 4.
 */
package sk.minotra.mahjong;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

/** A mahjong game (mode 0) as it was left, kept in store 4. */
public final class SaveState implements Persistable {
	public int level, pairCount, score, timeLeft, moveCount, tileCount, state, bonusCount, timeLimit, phase, bestScore, bonusTotal;
	public byte[] tileTypes, tileActive, selectedTypes;
	public int[] pairHistory, selectedTiles, hintPair;
	public boolean outOfTime, matchPhase, noMoreMatches, hintActive, panelOpen, completed;

	public void save(DataOutputStream out) throws IOException {
		// A field's index in this array is its slot: load reads values[0] as level through
		// values[11] as bonusTotal, so the order here and there must match.
		int[] values = { level, pairCount, score, timeLeft, moveCount, tileCount, state, bonusCount, timeLimit, phase, bestScore, bonusTotal };
		SaveList.writeInts(out, values);
		SaveList.writeBytes(out, tileTypes);
		SaveList.writeInts(out, pairHistory);
		SaveList.writeBytes(out, tileActive);
		SaveList.writeInts(out, selectedTiles);
		SaveList.writeBytes(out, selectedTypes);
		SaveList.writeInts(out, hintPair);
		out.writeBoolean(outOfTime);
		out.writeBoolean(matchPhase);
		out.writeBoolean(noMoreMatches);
		out.writeBoolean(hintActive);
		out.writeBoolean(panelOpen);
		out.writeBoolean(completed);
	}

	public void load(DataInputStream in) throws IOException {
		// A block with fewer than twelve ints throws ArrayIndexOutOfBoundsException below, since
		// this class has no fallback for shorter records.
		int[] values = SaveList.readInts(in);
		level = values[0];
		pairCount = values[1];
		score = values[2];
		timeLeft = values[3];
		moveCount = values[4];
		tileCount = values[5];
		state = values[6];
		bonusCount = values[7];
		timeLimit = values[8];
		phase = values[9];
		bestScore = values[10];
		bonusTotal = values[11];
		tileTypes = SaveList.readBytes(in);
		pairHistory = SaveList.readInts(in);
		tileActive = SaveList.readBytes(in);
		selectedTiles = SaveList.readInts(in);
		selectedTypes = SaveList.readBytes(in);
		hintPair = SaveList.readInts(in);
		outOfTime = in.readBoolean();
		matchPhase = in.readBoolean();
		noMoreMatches = in.readBoolean();
		hintActive = in.readBoolean();
		panelOpen = in.readBoolean();
		completed = in.readBoolean();
	}

	public void saveCleared(DataOutputStream out) {
	}
}
