/*
 * Holds the fruit machine's saved state in static fields and lets a LevelLoader store named
 * "fruitmachine" write and read them through one SaveData instance. The static load and save go
 * through that store, and the instance's stream methods set the record's layout: the sound flag,
 * the saved flag, the scalar ints, the scalar booleans, then the int and boolean arrays. The read
 * order must match the write order field for field.
 */
package sk.minotra.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

/**
 * The fruit machine's record store: the sound setting and the game saved when play is left
 * (GameCore.saveState copies the machine into these fields and its restore reads them back).
 */
public final class SaveData implements Persistable {
	/**
	 * All the data is static, so this instance carries no state of its own. It only gives the
	 * store the Persistable methods.
	 */
	private static final LevelLoader store = new LevelLoader("fruitmachine", new SaveData());
	/**
	 * Starts true and stays so until a load replaces it with the stored choice.
	 */
	public static boolean soundOn = true;
	/**
	 * Goes true once a game has been written on leaving play. The pause test checks this, and
	 * after a restart the restored credit depends on it.
	 */
	public static boolean saved;
	public static int credit, winAmount, betPerLine, activeLines, roundPhase, roundStep, bonusCount,
		roundCounter, roundTimer, roundTotal, delayTimer, roundIndex, state, substate, boardStage,
		previousState, focusedControl, boardCursor, markIndex, lineIndex, lineTimer, wheelStage,
		pendingCredit, creditStep;
	public static boolean wheelActive, bonusMode, roundOver, autoSpin, autoSpinPending, delayActive,
		bonusEnding, featureUsed, featureWon, featureShown, featureDone, jackpotHit, jackpotShown, gambleWon,
		gambleLost, gambleActive, boardActive, bonusAwarded, holdReady, winShowing, winPending, winCounted,
		boardTimerRunning, bonusStarted, boardShown, marksEnabled, marksDone, marksVisible, reelsLocked,
		creditPending, scrollOpen, scrollVisible, wheelStopping, wheelStarting, overlayHidden,
		highlightEnabled;
	/**
	 * Sized 3 per reel, 6 per board card and 9 per payline. These lengths are part of the record,
	 * since the arrays are written and read as they stand.
	 */
	public static int[] reelOffsets = new int[3], reelSpeeds = new int[3], reelTargets = new int[3],
		reelPositions = new int[3], reelSpins = new int[3], reelDelays = new int[3], reelStates = new int[3],
		reelNudges = new int[3], reelTops = new int[3], reelMiddles = new int[3], reelBottoms = new int[3],
		reelLast = new int[3], reelPrevious = new int[3], cellTypes = new int[6], cellValues = new int[6],
		lineCounts = new int[9], lineSymbols = new int[9], linePayouts = new int[9], lineLengths = new int[9];
	/**
	 * Same sizes as the int arrays: 3 reel holds or locks, 6 board cards and 9 lines.
	 */
	public static boolean[] reelHeld = new boolean[3], reelLocked = new boolean[3],
		cellsRevealed = new boolean[6], lineWins = new boolean[9], lineShown = new boolean[9],
		lineMarked = new boolean[9];

	/** Reads the store; with none, the defaults stay. */
	public static void load() {
		store.load();
	}

	public static void save() {
		store.save();
	}

	/**
	 * Writes in a fixed order that load reads back one value at a time. A new field must go into
	 * the same place in both methods, or every later value is read shifted.
	 */
	public void save(DataOutputStream out) throws IOException {
		// The two flags come first, so they keep their place whatever follows.
		out.writeBoolean(soundOn);
		out.writeBoolean(saved);
		out.writeInt(credit); out.writeInt(winAmount); out.writeInt(betPerLine);
		out.writeInt(activeLines); out.writeInt(roundPhase); out.writeInt(roundStep);
		out.writeInt(bonusCount); out.writeInt(roundCounter); out.writeInt(roundTimer);
		out.writeInt(roundTotal); out.writeInt(delayTimer); out.writeInt(roundIndex); out.writeInt(state);
		out.writeInt(substate); out.writeInt(boardStage); out.writeInt(previousState);
		out.writeInt(focusedControl); out.writeInt(boardCursor); out.writeInt(markIndex);
		out.writeInt(lineIndex); out.writeInt(lineTimer); out.writeInt(wheelStage);
		out.writeInt(pendingCredit); out.writeInt(creditStep);
		out.writeBoolean(wheelActive); out.writeBoolean(bonusMode); out.writeBoolean(roundOver);
		out.writeBoolean(autoSpin); out.writeBoolean(autoSpinPending); out.writeBoolean(delayActive);
		out.writeBoolean(bonusEnding); out.writeBoolean(featureUsed); out.writeBoolean(featureWon);
		out.writeBoolean(featureShown); out.writeBoolean(featureDone); out.writeBoolean(jackpotHit);
		out.writeBoolean(jackpotShown); out.writeBoolean(gambleWon); out.writeBoolean(gambleLost);
		out.writeBoolean(gambleActive); out.writeBoolean(boardActive); out.writeBoolean(bonusAwarded);
		out.writeBoolean(holdReady); out.writeBoolean(winShowing); out.writeBoolean(winPending);
		out.writeBoolean(winCounted); out.writeBoolean(boardTimerRunning); out.writeBoolean(bonusStarted);
		out.writeBoolean(boardShown); out.writeBoolean(marksEnabled); out.writeBoolean(marksDone);
		out.writeBoolean(marksVisible); out.writeBoolean(reelsLocked); out.writeBoolean(creditPending);
		out.writeBoolean(scrollOpen); out.writeBoolean(scrollVisible); out.writeBoolean(wheelStopping);
		out.writeBoolean(wheelStarting); out.writeBoolean(overlayHidden);
		out.writeBoolean(highlightEnabled);
		// The arrays follow the scalars, in the order intArrays lists them.
		LevelLoader.writeInts(out, intArrays());
		// Boolean arrays come last, in flagArrays order.
		LevelLoader.writeFlags(out, flagArrays());
	}

	/**
	 * Mirrors save step by step. A record that ends early makes a DataInputStream read throw
	 * EOFException, which this method passes on.
	 */
	public void load(DataInputStream in) throws IOException {
		// Read first, matching the first two writes of save.
		soundOn = in.readBoolean();
		saved = in.readBoolean();
		credit = in.readInt(); winAmount = in.readInt(); betPerLine = in.readInt();
		activeLines = in.readInt(); roundPhase = in.readInt(); roundStep = in.readInt();
		bonusCount = in.readInt(); roundCounter = in.readInt(); roundTimer = in.readInt();
		roundTotal = in.readInt(); delayTimer = in.readInt(); roundIndex = in.readInt();
		state = in.readInt(); substate = in.readInt(); boardStage = in.readInt();
		previousState = in.readInt(); focusedControl = in.readInt(); boardCursor = in.readInt();
		markIndex = in.readInt(); lineIndex = in.readInt(); lineTimer = in.readInt();
		wheelStage = in.readInt(); pendingCredit = in.readInt(); creditStep = in.readInt();
		wheelActive = in.readBoolean(); bonusMode = in.readBoolean(); roundOver = in.readBoolean();
		autoSpin = in.readBoolean(); autoSpinPending = in.readBoolean(); delayActive = in.readBoolean();
		bonusEnding = in.readBoolean(); featureUsed = in.readBoolean(); featureWon = in.readBoolean();
		featureShown = in.readBoolean(); featureDone = in.readBoolean(); jackpotHit = in.readBoolean();
		jackpotShown = in.readBoolean(); gambleWon = in.readBoolean(); gambleLost = in.readBoolean();
		gambleActive = in.readBoolean(); boardActive = in.readBoolean(); bonusAwarded = in.readBoolean();
		holdReady = in.readBoolean(); winShowing = in.readBoolean(); winPending = in.readBoolean();
		winCounted = in.readBoolean(); boardTimerRunning = in.readBoolean();
		bonusStarted = in.readBoolean(); boardShown = in.readBoolean(); marksEnabled = in.readBoolean();
		marksDone = in.readBoolean(); marksVisible = in.readBoolean(); reelsLocked = in.readBoolean();
		creditPending = in.readBoolean(); scrollOpen = in.readBoolean(); scrollVisible = in.readBoolean();
		wheelStopping = in.readBoolean(); wheelStarting = in.readBoolean();
		overlayHidden = in.readBoolean(); highlightEnabled = in.readBoolean();
		// Gets the same array list as save, so both sides meet the arrays in one order.
		LevelLoader.readInts(in, intArrays());
		LevelLoader.readFlags(in, flagArrays());
	}

	/** Not used: the store is written only by save. */
	public void saveCleared(DataOutputStream out) throws IOException {
	}

	/**
	 * Each call builds a new outer array, but its entries are the live static arrays. A read into
	 * them therefore lands in the fields themselves.
	 */
	private static int[][] intArrays() {
		return new int[][] { reelOffsets, reelSpeeds, reelTargets, reelPositions, reelSpins, reelDelays, reelStates,
			reelNudges, reelTops, reelMiddles, reelBottoms, reelLast, reelPrevious, cellTypes, cellValues, lineCounts,
			lineSymbols, linePayouts, lineLengths };
	}

	/**
	 * Same for the boolean arrays. The order here must stay as it is, or a stored record is read
	 * into the wrong arrays.
	 */
	private static boolean[][] flagArrays() {
		return new boolean[][] { reelHeld, reelLocked, cellsRevealed, lineWins, lineShown, lineMarked };
	}
}
