/*
 * Keeps two games' saved state in static fields and moves it to and from a record store through
 * LevelLoader, which calls this class's instance save and load with a data stream. The static load
 * and save pick the store by stickBridge ("bridge" when set, "017game" otherwise), and the
 * instance methods test the same flag again to choose which fields go into the record. clear and
 * hasSave act on the lines store only.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

/**
 * The lines puzzle's (017) saved game, kept in the record store "017game", which exists only while
 * a game is saved. (The slot machine keeps its game in a.Settings.)
 */
public final class SaveData implements Persistable {

	/**
	 * Lines puzzle state, written as 34 ints in exactly this order by save and read back in the
	 * same order by load; a field added to one list must go at the same place in the other.
	 */
	public static int screen, focus, level, movesLeft, score, bonus, chainCount, tilesLeft, hintCount, undoCount;
	public static int selected, target, matchCount, spawned, phase, swapPhase, stage, stageShown, stageDelay, stageTimer;
	public static int rankDelay, maxRank, animFrame, fromCell, toCell, tick, rank, scoreShown, bestScore, timerA, timerB;
	public static int spawnTimer, pendingBonus, pendingScore;
	public static boolean flagX, hintMode, firstMove;
	/**
	 * A lines save writes 49 cells and 49 pending cells and 6 entries of each queue array, so all
	 * five must be filled to those sizes first; load replaces them with new arrays of exactly
	 * those sizes.
	 */
	public static ItemSlot[] cells;
	public static PendingCell[] pendingCells;
	public static QueueItem[] queue;
	public static byte[] queueCodes;
	public static byte[] pendingCodes;

	/** Set by the lines puzzle's MIDlet. */
	public static boolean linesPuzzle;

	/** The stick-bridge game (055): coins, the hero picked, the sound switch and the heroes bought; its best is bestScore. */
	public static int coins, hero;
	public static boolean soundEnabled;
	/**
	 * load fills this existing array through readFlags rather than replacing it.
	 */
	public static boolean[] unlockedHeroes = new boolean[6];
	/** Set by the stick-bridge game's MIDlet: load and save then keep its values in the record store "bridge". */
	public static boolean stickBridge;

	/**
	 * Each loader has its own SaveData instance, but every field is static, so either instance
	 * saves and loads the same state.
	 */
	private static final LevelLoader lines = new LevelLoader("017game", new SaveData());
	private static final LevelLoader bridge = new LevelLoader("bridge", new SaveData());

	public static void load() {
		if (stickBridge) {
			bridge.load();
		} else {
			lines.load();
		}
	}

	public static void save() {
		if (stickBridge) {
			bridge.save();
		} else {
			lines.save();
		}
	}

	/**
	 * Resets the lines loader only, whatever stickBridge is.
	 */
	public static void clear() {
		lines.reset();
	}

	/**
	 * Answers for the lines store even when stickBridge is set.
	 */
	public static boolean hasSave() {
		return lines.exists();
	}

	public void save(DataOutputStream out) throws IOException {
		if (stickBridge) {
			// Bridge record: three 4-byte ints and a 1-byte boolean (13 bytes), then the hero
			// flags in LevelLoader's format. bestScore is shared with the lines record.
			out.writeInt(coins); out.writeInt(hero); out.writeInt(bestScore); out.writeBoolean(soundEnabled);
			LevelLoader.writeFlags(out, new boolean[][] { unlockedHeroes });
			return;
		}
		int[] values = {screen, focus, level, movesLeft, score, bonus, chainCount, tilesLeft, hintCount, undoCount,
				selected, target, matchCount, spawned, phase, swapPhase, stage, stageShown, stageDelay, stageTimer,
				rankDelay, maxRank, animFrame, fromCell, toCell, tick, rank, scoreShown, bestScore, timerA, timerB,
				spawnTimer, pendingBonus, pendingScore};
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
		out.writeBoolean(flagX);
		out.writeBoolean(hintMode);
		out.writeBoolean(firstMove);
		// Each cell takes 5 bytes: width, height, index, enabled, then the pending code. writeByte
		// keeps the low 8 bits and readByte sign-extends, so these round-trip only within
		// -128..127. A lines record is 136 + 3 + 245 + 24 = 408 bytes.
		for (int i = 0; i < 49; i++) {
			out.writeByte(cells[i].width);
			out.writeByte(cells[i].height);
			out.writeByte(cells[i].index);
			out.writeBoolean(cells[i].enabled);
			out.writeByte(pendingCells[i].code);
		}
		for (int i = 0; i < 6; i++) {
			out.writeByte(queue[i].cell);
			out.writeByte(queue[i].code);
			out.writeByte(queueCodes[i]);
			out.writeByte(pendingCodes[i]);
		}
	}

	public void load(DataInputStream in) throws IOException {
		if (stickBridge) {
			coins = in.readInt(); hero = in.readInt(); bestScore = in.readInt(); soundEnabled = in.readBoolean();
			LevelLoader.readFlags(in, new boolean[][] { unlockedHeroes });
			return;
		}
		screen = in.readInt(); focus = in.readInt(); level = in.readInt(); movesLeft = in.readInt();
		score = in.readInt(); bonus = in.readInt(); chainCount = in.readInt(); tilesLeft = in.readInt();
		hintCount = in.readInt(); undoCount = in.readInt(); selected = in.readInt(); target = in.readInt();
		matchCount = in.readInt(); spawned = in.readInt(); phase = in.readInt(); swapPhase = in.readInt();
		stage = in.readInt(); stageShown = in.readInt(); stageDelay = in.readInt(); stageTimer = in.readInt();
		rankDelay = in.readInt(); maxRank = in.readInt(); animFrame = in.readInt(); fromCell = in.readInt();
		toCell = in.readInt(); tick = in.readInt(); rank = in.readInt(); scoreShown = in.readInt();
		bestScore = in.readInt(); timerA = in.readInt(); timerB = in.readInt(); spawnTimer = in.readInt();
		pendingBonus = in.readInt(); pendingScore = in.readInt();
		flagX = in.readBoolean();
		hintMode = in.readBoolean();
		firstMove = in.readBoolean();
		cells = new ItemSlot[49];
		pendingCells = new PendingCell[49];
		for (int i = 0; i < 49; i++) {
			// The cell is rebuilt from width and height; the stored index is applied through
			// select only when the stored enabled flag is false.
			cells[i] = new ItemSlot(in.readByte(), in.readByte());
			int code = in.readByte();
			if (!in.readBoolean()) {
				cells[i].select(code);
			}
			pendingCells[i] = new PendingCell();
			pendingCells[i].code = in.readByte();
		}
		queue = new QueueItem[6];
		queueCodes = new byte[6];
		pendingCodes = new byte[6];
		for (int i = 0; i < 6; i++) {
			queue[i] = new QueueItem();
			queue[i].cell = in.readByte();
			queue[i].code = in.readByte();
			queueCodes[i] = in.readByte();
			pendingCodes[i] = in.readByte();
		}
	}

	/** Not used: the store is written only by save. */
	public void saveCleared(DataOutputStream out) throws IOException {
	}
}
