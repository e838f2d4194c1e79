/*
 * Keeps the slot machine's sound setting and one saved game in static fields, and writes them to
 * and reads them from the "fruitslot" record store through a LevelLoader that calls back into an
 * instance of this class. The static load and save methods only delegate to that loader, which
 * calls the instance's save(DataOutputStream) or load(DataInputStream). The two methods must list
 * the values in exactly the same order, so the record's layout is the sequence of writes in save
 * followed by the arrays in the order intArrays and flagArrays list them.
 */
package sk.minotra.a;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

/**
 * The slot machine's record store: the sound setting and the game saved when play is left
 * (GameScreen.saveState copies the machine into the saved fields and restores it from them).
 */
public final class Settings implements Persistable {
	/**
	 * The Settings instance only carries the Persistable callbacks; every value it writes or reads
	 * is a static field of this class.
	 */
	private static final LevelLoader store = new LevelLoader("fruitslot", new Settings());
	/**
	 * Starts true and keeps that value until a stored record replaces it.
	 */
	public static boolean soundOn = true;
	/**
	 * Says whether the saved fields below hold a game. It is false at start and after clear.
	 */
	public static boolean hasSave;
	public static int savedCredit, savedWinAmount, savedBetPerLine, savedLines, savedSpinTimer, savedFreeSpins,
		savedBestLineWin, savedScatterCount, savedStopDelay, savedGameOverTimer, savedSpinTicks, savedState, savedSubState,
		savedBonusPhase, savedBonusSymbolCount, savedFocus, savedBonusSlot, savedWinLevel, savedGambleCard, savedBlinkCount, savedStage,
		savedPendingPayout, savedWinShowTimer;
	public static boolean savedMinigame, savedSpinning, savedGameOver, savedButtonBlinkOn, savedHoldFlashOn, savedGameOverPending,
		savedEvaluatePending, savedSpinReady, savedBonusStartPending, savedPetBonus, savedFreeSpinMode, savedGambleResultPending, savedIntroRunning, savedUpperReady, savedLowerReady, savedGambleActive, savedCollectReady, savedBetDownReady, savedBetUpReady, savedLinesReady,
		savedHoldOffered, savedSkipHold, savedPetHold, savedHoldPhase, savedPetReady, savedWinDisplayActive,
		savedBlinkOn, savedWinShowing, savedSpinStarting, savedCoinsFlying, savedGaugeOpen,
		savedGaugeVisible, savedShowingHint, savedHintExpired, savedSceneVisible, savedInputEnabled;
	/**
	 * The fixed lengths are 10 for each reel strip, 3 for the per-reel arrays and 9 for the line
	 * arrays. Load fills these same arrays, except savedReelOffsetArray, which it replaces first.
	 */
	public static int[] savedReel0 = new int[10], savedReel1 = new int[10], savedReel2 = new int[10],
		savedReelPos = new int[3], savedReelOffset = new int[3], savedBounceOffset = new int[3], savedBounceFrames = new int[3],
		savedCoinX = new int[3], savedBonusTypes = new int[3], savedBonusValues = new int[3], savedCoinY = new int[3],
		savedHoldStates = new int[3], savedCoinTargetX = new int[3], savedCoinTargetY = new int[3],
		savedCoinFrame = new int[3], savedReelOffsetArray = new int[3],
		savedLineWins = new int[9], savedLineHighlightTimers = new int[9];
	/**
	 * Each flag array has a fixed length of 3 or 9, like the int arrays above.
	 */
	public static boolean[] savedBonusRevealed = new boolean[3], savedHeld = new boolean[3],
		savedWinningLines = new boolean[9], savedLineHighlighted = new boolean[9], savedHighlightedCells = new boolean[9],
		savedLineFlags = new boolean[9], savedScatterCells = new boolean[9];

	/** Reads the store; with none, the defaults stay. */
	public static void load() {
		// Fills the static fields through this class's load(DataInputStream).
		store.load();
	}

	public static void save() {
		// Writes every field, including the saved game's fields, whatever hasSave is.
		store.save();
	}

	/** Forgets the saved game; the sound setting stays. */
	public static void clear() {
		// Cleared before the write, so the stored record says there is no saved game. The old
		// saved values are still written with it.
		hasSave = false;
		save();
	}

	/**
	 * Layout: the two header booleans, the scalar ints, the game booleans, then the int arrays and
	 * flag arrays. Any change here must be made in load too, at the same place, or every later
	 * value is read into the wrong field.
	 */
	public void save(DataOutputStream out) throws IOException {
		out.writeBoolean(soundOn);
		out.writeBoolean(hasSave);
		out.writeInt(savedCredit); out.writeInt(savedWinAmount); out.writeInt(savedBetPerLine);
		out.writeInt(savedLines); out.writeInt(savedSpinTimer);
		out.writeInt(savedFreeSpins); out.writeInt(savedBestLineWin); out.writeInt(savedScatterCount);
		out.writeInt(savedStopDelay); out.writeInt(savedGameOverTimer); out.writeInt(savedSpinTicks);
		out.writeInt(savedState); out.writeInt(savedSubState); out.writeInt(savedBonusPhase);
		out.writeInt(savedBonusSymbolCount); out.writeInt(savedFocus); out.writeInt(savedBonusSlot);
		out.writeInt(savedWinLevel); out.writeInt(savedGambleCard); out.writeInt(savedBlinkCount);
		out.writeInt(savedStage); out.writeInt(savedPendingPayout); out.writeInt(savedWinShowTimer);
		out.writeBoolean(savedMinigame); out.writeBoolean(savedSpinning); out.writeBoolean(savedGameOver);
		out.writeBoolean(savedButtonBlinkOn); out.writeBoolean(savedHoldFlashOn); out.writeBoolean(savedGameOverPending);
		out.writeBoolean(savedEvaluatePending); out.writeBoolean(savedSpinReady); out.writeBoolean(savedBonusStartPending);
		out.writeBoolean(savedPetBonus); out.writeBoolean(savedFreeSpinMode); out.writeBoolean(savedGambleResultPending);
		out.writeBoolean(savedIntroRunning); out.writeBoolean(savedHoldOffered); out.writeBoolean(savedSkipHold);
		out.writeBoolean(savedPetHold); out.writeBoolean(savedHoldPhase); out.writeBoolean(savedPetReady);
		out.writeBoolean(savedWinDisplayActive); out.writeBoolean(savedBlinkOn);
		out.writeBoolean(savedWinShowing); out.writeBoolean(savedSpinStarting);
		out.writeBoolean(savedCoinsFlying); out.writeBoolean(savedGaugeOpen);
		out.writeBoolean(savedGaugeVisible); out.writeBoolean(savedShowingHint);
		out.writeBoolean(savedHintExpired); out.writeBoolean(savedSceneVisible);
		out.writeBoolean(savedInputEnabled);
		// The stream order differs from the declaration order: these seven flags come after
		// savedInputEnabled, and load reads them at the same point.
		out.writeBoolean(savedUpperReady); out.writeBoolean(savedLowerReady); out.writeBoolean(savedGambleActive); out.writeBoolean(savedCollectReady);
		out.writeBoolean(savedBetDownReady); out.writeBoolean(savedBetUpReady); out.writeBoolean(savedLinesReady);
		// The arrays go last, in the order intArrays gives them, from savedReel0 to
		// savedLineHighlightTimers.
		LevelLoader.writeInts(out, intArrays());
		LevelLoader.writeFlags(out, flagArrays());
	}

	/**
	 * Mirrors save step for step. A record written with a different layout would shift every value
	 * after the first difference.
	 */
	public void load(DataInputStream in) throws IOException {
		soundOn = in.readBoolean();
		hasSave = in.readBoolean();
		savedCredit = in.readInt(); savedWinAmount = in.readInt(); savedBetPerLine = in.readInt();
		savedLines = in.readInt(); savedSpinTimer = in.readInt();
		savedFreeSpins = in.readInt(); savedBestLineWin = in.readInt(); savedScatterCount = in.readInt();
		savedStopDelay = in.readInt(); savedGameOverTimer = in.readInt(); savedSpinTicks = in.readInt();
		savedState = in.readInt(); savedSubState = in.readInt(); savedBonusPhase = in.readInt();
		savedBonusSymbolCount = in.readInt(); savedFocus = in.readInt(); savedBonusSlot = in.readInt();
		savedWinLevel = in.readInt(); savedGambleCard = in.readInt(); savedBlinkCount = in.readInt();
		savedStage = in.readInt(); savedPendingPayout = in.readInt(); savedWinShowTimer = in.readInt();
		savedMinigame = in.readBoolean(); savedSpinning = in.readBoolean(); savedGameOver = in.readBoolean();
		savedButtonBlinkOn = in.readBoolean(); savedHoldFlashOn = in.readBoolean(); savedGameOverPending = in.readBoolean();
		savedEvaluatePending = in.readBoolean(); savedSpinReady = in.readBoolean(); savedBonusStartPending = in.readBoolean();
		savedPetBonus = in.readBoolean(); savedFreeSpinMode = in.readBoolean();
		savedGambleResultPending = in.readBoolean(); savedIntroRunning = in.readBoolean(); savedHoldOffered = in.readBoolean();
		savedSkipHold = in.readBoolean(); savedPetHold = in.readBoolean(); savedHoldPhase = in.readBoolean();
		savedPetReady = in.readBoolean(); savedWinDisplayActive = in.readBoolean();
		savedBlinkOn = in.readBoolean(); savedWinShowing = in.readBoolean();
		savedSpinStarting = in.readBoolean(); savedCoinsFlying = in.readBoolean();
		savedGaugeOpen = in.readBoolean(); savedGaugeVisible = in.readBoolean();
		savedShowingHint = in.readBoolean(); savedHintExpired = in.readBoolean();
		savedSceneVisible = in.readBoolean(); savedInputEnabled = in.readBoolean();
		savedUpperReady = in.readBoolean(); savedLowerReady = in.readBoolean(); savedGambleActive = in.readBoolean(); savedCollectReady = in.readBoolean();
		savedBetDownReady = in.readBoolean(); savedBetUpReady = in.readBoolean(); savedLinesReady = in.readBoolean();
		// GameScreen takes the reel offsets array itself (not a copy), so it is read into a new one.
		savedReelOffsetArray = new int[3];
		// intArrays is built only now, so its list already holds the new savedReelOffsetArray and
		// the values are read into it.
		LevelLoader.readInts(in, intArrays());
		LevelLoader.readFlags(in, flagArrays());
	}

	/** Not used: the store is written only by save. */
	public void saveCleared(DataOutputStream out) throws IOException {
	}

	/**
	 * Builds a new outer array on each call from the fields' current values, so a field replaced
	 * just before (as in load) is the one used. The order of this list is part of the stored
	 * layout.
	 */
	private static int[][] intArrays() {
		return new int[][] { savedReel0, savedReel1, savedReel2, savedReelPos, savedReelOffset, savedBounceOffset, savedBounceFrames,
			savedCoinX, savedBonusTypes, savedBonusValues, savedCoinY, savedHoldStates, savedCoinTargetX, savedCoinTargetY, savedCoinFrame, savedReelOffsetArray,
			savedLineWins, savedLineHighlightTimers };
	}

	/**
	 * The same as intArrays for the flag arrays, which are read and written after all the int
	 * arrays.
	 */
	private static boolean[][] flagArrays() {
		return new boolean[][] { savedBonusRevealed, savedHeld, savedWinningLines, savedLineHighlighted, savedHighlightedCells, savedLineFlags,
			savedScatterCells };
	}
}
