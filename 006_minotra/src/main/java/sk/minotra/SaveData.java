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

	public static int screen, focus, level, movesLeft, score, bonus, chainCount, tilesLeft, hintCount, shuffleCount;
	public static int selected, target, matchCount, spawned, phase, swapPhase, stage, stageShown, stageDelay, stageTimer;
	public static int rankDelay, maxRank, animFrame, fromCell, toCell, tick, rank, scoreShown, bestScore, timerA, timerB;
	public static int spawnTimer, pendingBonus, pendingScore;
	public static boolean flagX, hintMode, firstMove;
	public static Cell[] cells;
	public static PendingCell[] pendingCells;
	public static QueueItem[] queue;
	public static byte[] queueCodes;
	public static byte[] pendingCodes;

	/** Set by the lines puzzle's MIDlet. */
	public static boolean linesPuzzle;

	private static final LevelLoader lines = new LevelLoader("017game", new SaveData());

	public static void load() {
		lines.load();
	}

	public static void save() {
		lines.save();
	}

	public static void clear() {
		lines.reset();
	}

	public static boolean hasSave() {
		return lines.exists();
	}

	public void save(DataOutputStream out) throws IOException {
		int[] values = {screen, focus, level, movesLeft, score, bonus, chainCount, tilesLeft, hintCount, shuffleCount,
				selected, target, matchCount, spawned, phase, swapPhase, stage, stageShown, stageDelay, stageTimer,
				rankDelay, maxRank, animFrame, fromCell, toCell, tick, rank, scoreShown, bestScore, timerA, timerB,
				spawnTimer, pendingBonus, pendingScore};
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
		out.writeBoolean(flagX);
		out.writeBoolean(hintMode);
		out.writeBoolean(firstMove);
		for (int i = 0; i < 49; i++) {
			out.writeByte(cells[i].col);
			out.writeByte(cells[i].row);
			out.writeByte(cells[i].code);
			out.writeBoolean(cells[i].empty);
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
		screen = in.readInt(); focus = in.readInt(); level = in.readInt(); movesLeft = in.readInt();
		score = in.readInt(); bonus = in.readInt(); chainCount = in.readInt(); tilesLeft = in.readInt();
		hintCount = in.readInt(); shuffleCount = in.readInt(); selected = in.readInt(); target = in.readInt();
		matchCount = in.readInt(); spawned = in.readInt(); phase = in.readInt(); swapPhase = in.readInt();
		stage = in.readInt(); stageShown = in.readInt(); stageDelay = in.readInt(); stageTimer = in.readInt();
		rankDelay = in.readInt(); maxRank = in.readInt(); animFrame = in.readInt(); fromCell = in.readInt();
		toCell = in.readInt(); tick = in.readInt(); rank = in.readInt(); scoreShown = in.readInt();
		bestScore = in.readInt(); timerA = in.readInt(); timerB = in.readInt(); spawnTimer = in.readInt();
		pendingBonus = in.readInt(); pendingScore = in.readInt();
		flagX = in.readBoolean();
		hintMode = in.readBoolean();
		firstMove = in.readBoolean();
		cells = new Cell[49];
		pendingCells = new PendingCell[49];
		for (int i = 0; i < 49; i++) {
			cells[i] = new Cell(in.readByte(), in.readByte());
			int code = in.readByte();
			if (!in.readBoolean()) {
				cells[i].fill(code);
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
