package sk.minotra.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The fruit machine's record store: the sound setting and the game saved when play is left
 * (GameCore.saveState copies the machine into these fields and its restore reads them back).
 */
public final class SaveData {
	private static final String STORE = "fruitmachine";
	public static boolean soundOn = true;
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
	public static int[] reelOffsets = new int[3], reelSpeeds = new int[3], reelTargets = new int[3],
		reelPositions = new int[3], reelSpins = new int[3], reelDelays = new int[3], reelStates = new int[3],
		reelNudges = new int[3], reelTops = new int[3], reelMiddles = new int[3], reelBottoms = new int[3],
		reelLast = new int[3], reelPrevious = new int[3], cellTypes = new int[6], cellValues = new int[6],
		lineCounts = new int[9], lineSymbols = new int[9], linePayouts = new int[9], lineLengths = new int[9];
	public static boolean[] reelHeld = new boolean[3], reelLocked = new boolean[3],
		cellsRevealed = new boolean[6], lineWins = new boolean[9], lineShown = new boolean[9],
		lineMarked = new boolean[9];

	/** Reads the store; with none, the defaults stay. */
	public static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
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
			readInts(in, reelOffsets); readInts(in, reelSpeeds); readInts(in, reelTargets);
			readInts(in, reelPositions); readInts(in, reelSpins); readInts(in, reelDelays);
			readInts(in, reelStates); readInts(in, reelNudges); readInts(in, reelTops);
			readInts(in, reelMiddles); readInts(in, reelBottoms); readInts(in, reelLast);
			readInts(in, reelPrevious); readInts(in, cellTypes); readInts(in, cellValues);
			readInts(in, lineCounts); readInts(in, lineSymbols); readInts(in, linePayouts);
			readInts(in, lineLengths);
			readFlags(in, reelHeld); readFlags(in, reelLocked); readFlags(in, cellsRevealed);
			readFlags(in, lineWins); readFlags(in, lineShown); readFlags(in, lineMarked);
		} catch (Exception e) {
		}
	}

	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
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
			writeInts(out, reelOffsets); writeInts(out, reelSpeeds); writeInts(out, reelTargets);
			writeInts(out, reelPositions); writeInts(out, reelSpins); writeInts(out, reelDelays);
			writeInts(out, reelStates); writeInts(out, reelNudges); writeInts(out, reelTops);
			writeInts(out, reelMiddles); writeInts(out, reelBottoms); writeInts(out, reelLast);
			writeInts(out, reelPrevious); writeInts(out, cellTypes); writeInts(out, cellValues);
			writeInts(out, lineCounts); writeInts(out, lineSymbols); writeInts(out, linePayouts);
			writeInts(out, lineLengths);
			writeFlags(out, reelHeld); writeFlags(out, reelLocked); writeFlags(out, cellsRevealed);
			writeFlags(out, lineWins); writeFlags(out, lineShown); writeFlags(out, lineMarked);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static void writeInts(DataOutputStream out, int[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	private static void writeFlags(DataOutputStream out, boolean[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			out.writeBoolean(values[i]);
		}
	}

	private static void readInts(DataInputStream in, int[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
	}

	private static void readFlags(DataInputStream in, boolean[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readBoolean();
		}
	}
}
