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
	private static final LevelLoader store = new LevelLoader("fruitslot", new Settings());
	public static boolean soundOn = true;
	public static boolean hasSave;
	public static int savedScore, savedMeals, savedRows, savedCols, savedThirst, savedMoney,
		savedStressA, savedStressB, savedStressC, savedBonusTimer, savedAge, savedMode, savedSubMode,
		savedBonusPhase, savedTick, savedItem, savedBonusSlot, savedShape, savedMoodA, savedMoodB, savedStage,
		savedBonusCount, savedBonusValue;
	public static boolean savedMinigame, savedHard, savedGameOver, savedPendingFlag, savedBlink, savedBonus,
		savedDead, savedMoving, savedSleeping, savedPetBonus, savedMoneyChanged, savedSick, savedBusy, savedX, savedY, savedZ, savedMoveDir, savedWalkFrame, savedWalkTimer, savedWalkDelay,
		savedFeeding, savedWashing, savedPetHold, savedPlaying, savedPetReady, savedEffectShown,
		savedCelebrating, savedEffectRunning, savedLocked, savedScorePending, savedGaugeOpen,
		savedGaugeVisible, savedPendingStart, savedPendingEnd, savedSceneVisible, savedHighlight;
	public static int[] savedSlotA = new int[10], savedSlotB = new int[10], savedSlotC = new int[10],
		savedCardsA = new int[3], savedCardsB = new int[3], savedCardsC = new int[3], savedRowA = new int[3],
		savedRowB = new int[3], savedRowC = new int[3], savedRowD = new int[3], savedRowE = new int[3],
		savedRowH = new int[3], savedRowI = new int[3], savedRowJ = new int[3],
		savedRowK = new int[3], savedHunger = new int[3],
		savedFlagsA = new int[9], savedFlagsE = new int[9];
	public static boolean[] savedRowG = new boolean[3], savedRowF = new boolean[3],
		savedFlagsB = new boolean[9], savedFlagsC = new boolean[9], savedFlagsD = new boolean[9],
		savedFlagsF = new boolean[9], savedFlagsG = new boolean[9];

	/** Reads the store; with none, the defaults stay. */
	public static void load() {
		store.load();
	}

	public static void save() {
		store.save();
	}

	/** Forgets the saved game; the sound setting stays. */
	public static void clear() {
		hasSave = false;
		save();
	}

	public void save(DataOutputStream out) throws IOException {
		out.writeBoolean(soundOn);
		out.writeBoolean(hasSave);
		out.writeInt(savedScore); out.writeInt(savedMeals); out.writeInt(savedRows);
		out.writeInt(savedCols); out.writeInt(savedThirst);
		out.writeInt(savedMoney); out.writeInt(savedStressA); out.writeInt(savedStressB);
		out.writeInt(savedStressC); out.writeInt(savedBonusTimer); out.writeInt(savedAge);
		out.writeInt(savedMode); out.writeInt(savedSubMode); out.writeInt(savedBonusPhase);
		out.writeInt(savedTick); out.writeInt(savedItem); out.writeInt(savedBonusSlot);
		out.writeInt(savedShape); out.writeInt(savedMoodA); out.writeInt(savedMoodB);
		out.writeInt(savedStage); out.writeInt(savedBonusCount); out.writeInt(savedBonusValue);
		out.writeBoolean(savedMinigame); out.writeBoolean(savedHard); out.writeBoolean(savedGameOver);
		out.writeBoolean(savedPendingFlag); out.writeBoolean(savedBlink); out.writeBoolean(savedBonus);
		out.writeBoolean(savedDead); out.writeBoolean(savedMoving); out.writeBoolean(savedSleeping);
		out.writeBoolean(savedPetBonus); out.writeBoolean(savedMoneyChanged); out.writeBoolean(savedSick);
		out.writeBoolean(savedBusy); out.writeBoolean(savedFeeding); out.writeBoolean(savedWashing);
		out.writeBoolean(savedPetHold); out.writeBoolean(savedPlaying); out.writeBoolean(savedPetReady);
		out.writeBoolean(savedEffectShown); out.writeBoolean(savedCelebrating);
		out.writeBoolean(savedEffectRunning); out.writeBoolean(savedLocked);
		out.writeBoolean(savedScorePending); out.writeBoolean(savedGaugeOpen);
		out.writeBoolean(savedGaugeVisible); out.writeBoolean(savedPendingStart);
		out.writeBoolean(savedPendingEnd); out.writeBoolean(savedSceneVisible);
		out.writeBoolean(savedHighlight);
		out.writeBoolean(savedX); out.writeBoolean(savedY); out.writeBoolean(savedZ); out.writeBoolean(savedMoveDir);
		out.writeBoolean(savedWalkFrame); out.writeBoolean(savedWalkTimer); out.writeBoolean(savedWalkDelay);
		LevelLoader.writeInts(out, intArrays());
		LevelLoader.writeFlags(out, flagArrays());
	}

	public void load(DataInputStream in) throws IOException {
		soundOn = in.readBoolean();
		hasSave = in.readBoolean();
		savedScore = in.readInt(); savedMeals = in.readInt(); savedRows = in.readInt();
		savedCols = in.readInt(); savedThirst = in.readInt();
		savedMoney = in.readInt(); savedStressA = in.readInt(); savedStressB = in.readInt();
		savedStressC = in.readInt(); savedBonusTimer = in.readInt(); savedAge = in.readInt();
		savedMode = in.readInt(); savedSubMode = in.readInt(); savedBonusPhase = in.readInt();
		savedTick = in.readInt(); savedItem = in.readInt(); savedBonusSlot = in.readInt();
		savedShape = in.readInt(); savedMoodA = in.readInt(); savedMoodB = in.readInt();
		savedStage = in.readInt(); savedBonusCount = in.readInt(); savedBonusValue = in.readInt();
		savedMinigame = in.readBoolean(); savedHard = in.readBoolean(); savedGameOver = in.readBoolean();
		savedPendingFlag = in.readBoolean(); savedBlink = in.readBoolean(); savedBonus = in.readBoolean();
		savedDead = in.readBoolean(); savedMoving = in.readBoolean(); savedSleeping = in.readBoolean();
		savedPetBonus = in.readBoolean(); savedMoneyChanged = in.readBoolean();
		savedSick = in.readBoolean(); savedBusy = in.readBoolean(); savedFeeding = in.readBoolean();
		savedWashing = in.readBoolean(); savedPetHold = in.readBoolean(); savedPlaying = in.readBoolean();
		savedPetReady = in.readBoolean(); savedEffectShown = in.readBoolean();
		savedCelebrating = in.readBoolean(); savedEffectRunning = in.readBoolean();
		savedLocked = in.readBoolean(); savedScorePending = in.readBoolean();
		savedGaugeOpen = in.readBoolean(); savedGaugeVisible = in.readBoolean();
		savedPendingStart = in.readBoolean(); savedPendingEnd = in.readBoolean();
		savedSceneVisible = in.readBoolean(); savedHighlight = in.readBoolean();
		savedX = in.readBoolean(); savedY = in.readBoolean(); savedZ = in.readBoolean(); savedMoveDir = in.readBoolean();
		savedWalkFrame = in.readBoolean(); savedWalkTimer = in.readBoolean(); savedWalkDelay = in.readBoolean();
		// GameScreen takes the reel offsets array itself (not a copy), so it is read into a new one.
		savedHunger = new int[3];
		LevelLoader.readInts(in, intArrays());
		LevelLoader.readFlags(in, flagArrays());
	}

	/** Not used: the store is written only by save. */
	public void saveCleared(DataOutputStream out) throws IOException {
	}

	private static int[][] intArrays() {
		return new int[][] { savedSlotA, savedSlotB, savedSlotC, savedCardsA, savedCardsB, savedCardsC, savedRowA,
			savedRowB, savedRowC, savedRowD, savedRowE, savedRowH, savedRowI, savedRowJ, savedRowK, savedHunger,
			savedFlagsA, savedFlagsE };
	}

	private static boolean[][] flagArrays() {
		return new boolean[][] { savedRowG, savedRowF, savedFlagsB, savedFlagsC, savedFlagsD, savedFlagsF,
			savedFlagsG };
	}
}
