package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

/**
 * The slot machine's saved game: the fields GameScreen mirrors, kept in one record. firstRun stays
 * true until a language is chosen. The lines puzzle (017) names the same class: its fields follow,
 * and while its MIDlet runs (linesPuzzle) load and save keep its game in the record store "017game",
 * which exists only while a game is saved.
 */
public final class SaveData implements Persistable {

	public static int activeReel, alertTimer, autoSpinsLeft, betPerLine, bonusPhase, bonusSelected, credits, effectType,
			freeSpins, gambleCard, gambleGuess, lastWin, lineCount, pendingCredits, pendingWin, reelTarget, selectedButton,
			spinCount, state, subState, tutorialStep, winLineCount, winLineIndex;

	public static boolean hasSave, firstRun = true, alertShown, autoPlay, autoStop, betChanged, bigWinShown,
			bonusConfirmed, bonusEnded, bonusFinished, bonusPending, bonusSelecting, bonusShown, bonusTriggered, canAct,
			creditsPending, effectVisible, freeSpinsActive, gambleActive, gambleLost, gambleShown, gambleWon, gameOver,
			hintExpired, hintShowing, lineWon, linesChanged, maxBetUsed, scatterWin, settled, shopActive, shopDirty, showGamble,
			showHelp, spinning, stopPending, tutorialRunning, wildWin;

	public static int[] bonusTypes = new int[3], bonusValues = new int[3], holdFrames = new int[3],
			holdOffsets = new int[3], holdSymbols = new int[3], holdTimers = new int[3], reelDelay = new int[3],
			reelLocked = new int[3], reelOffset = new int[3], reelPhases = new int[3], reelResult = new int[3],
			reelShift = new int[3], reelTicks = new int[3], lineWins = new int[9], linePayout = new int[9],
			reelStops = new int[10], reelSpeeds = new int[10], reelTargets = new int[10];

	public static boolean[] bonusRevealed = new boolean[3], reelHeld = new boolean[3], lineActive = new boolean[9],
			lineBlink = new boolean[9], lineDone = new boolean[9], lineFlags = new boolean[9], lineShown = new boolean[9];

	public static int screen, focus, level, movesLeft, score, bonus, chainCount, tilesLeft, hintCount, shuffleCount;
	public static int selected, target, matchCount, spawned, phase, swapPhase, stage, stageShown, stageDelay, stageTimer;
	public static int rankDelay, maxRank, animFrame, fromCell, toCell, tick, rank, scoreShown, bestScore, timerA, timerB;
	public static int spawnTimer, pendingBonus, pendingScore;
	public static boolean flagX, hintMode, firstMove;
	public static ItemSlot[] cells;
	public static PendingCell[] pendingCells;
	public static QueueItem[] queue;
	public static byte[] queueCodes;
	public static byte[] pendingCodes;

	/** Set by the lines puzzle's MIDlet: load, save, clear and hasSave then serve its store. */
	public static boolean linesPuzzle;

	/** The stick-bridge game (055): coins, the hero picked, the sound switch and the heroes bought; its best is bestScore. */
	public static int coins, hero;
	public static boolean soundEnabled;
	public static boolean[] unlockedHeroes = new boolean[6];
	/** Set by the stick-bridge game's MIDlet: load and save then keep its values in the record store "bridge". */
	public static boolean stickBridge;

	private static final LevelLoader slots = new LevelLoader("006slots", new SaveData());
	private static final LevelLoader lines = new LevelLoader("017game", new SaveData());
	private static final LevelLoader bridge = new LevelLoader("bridge", new SaveData());

	public static void load() {
		if (stickBridge) {
			bridge.load();
		} else if (linesPuzzle) {
			lines.load();
		} else if (!slots.load()) {
			hasSave = false;
		}
	}

	public static void save() {
		if (stickBridge) {
			bridge.save();
		} else if (linesPuzzle) {
			lines.save();
		} else {
			slots.save();
		}
	}

	private static void write(DataOutputStream out) throws IOException {
		out.writeInt(activeReel); out.writeInt(alertTimer); out.writeInt(autoSpinsLeft); out.writeInt(betPerLine);
		out.writeInt(bonusPhase); out.writeInt(bonusSelected); out.writeInt(credits); out.writeInt(effectType);
		out.writeInt(freeSpins); out.writeInt(gambleCard); out.writeInt(gambleGuess); out.writeInt(lastWin);
		out.writeInt(lineCount); out.writeInt(pendingCredits); out.writeInt(pendingWin); out.writeInt(reelTarget);
		out.writeInt(selectedButton); out.writeInt(spinCount); out.writeInt(state); out.writeInt(subState);
		out.writeInt(tutorialStep); out.writeInt(winLineCount); out.writeInt(winLineIndex);
		out.writeBoolean(hasSave); out.writeBoolean(firstRun); out.writeBoolean(alertShown); out.writeBoolean(autoPlay);
		out.writeBoolean(autoStop); out.writeBoolean(betChanged); out.writeBoolean(bigWinShown);
		out.writeBoolean(bonusConfirmed); out.writeBoolean(bonusEnded); out.writeBoolean(bonusFinished);
		out.writeBoolean(bonusPending); out.writeBoolean(bonusSelecting); out.writeBoolean(bonusShown);
		out.writeBoolean(bonusTriggered); out.writeBoolean(canAct); out.writeBoolean(creditsPending);
		out.writeBoolean(effectVisible); out.writeBoolean(freeSpinsActive); out.writeBoolean(gambleActive);
		out.writeBoolean(gambleLost); out.writeBoolean(gambleShown); out.writeBoolean(gambleWon); out.writeBoolean(gameOver);
		out.writeBoolean(hintExpired); out.writeBoolean(hintShowing); out.writeBoolean(lineWon);
		out.writeBoolean(linesChanged); out.writeBoolean(maxBetUsed); out.writeBoolean(scatterWin);
		out.writeBoolean(settled); out.writeBoolean(shopActive); out.writeBoolean(shopDirty); out.writeBoolean(showGamble);
		out.writeBoolean(showHelp); out.writeBoolean(spinning); out.writeBoolean(stopPending);
		out.writeBoolean(tutorialRunning); out.writeBoolean(wildWin);
		LevelLoader.writeInts(out, intArrays());
		LevelLoader.writeFlags(out, flagArrays());
	}

	private static void read(DataInputStream in) throws IOException {
		activeReel = in.readInt(); alertTimer = in.readInt(); autoSpinsLeft = in.readInt(); betPerLine = in.readInt();
		bonusPhase = in.readInt(); bonusSelected = in.readInt(); credits = in.readInt(); effectType = in.readInt();
		freeSpins = in.readInt(); gambleCard = in.readInt(); gambleGuess = in.readInt(); lastWin = in.readInt();
		lineCount = in.readInt(); pendingCredits = in.readInt(); pendingWin = in.readInt(); reelTarget = in.readInt();
		selectedButton = in.readInt(); spinCount = in.readInt(); state = in.readInt(); subState = in.readInt();
		tutorialStep = in.readInt(); winLineCount = in.readInt(); winLineIndex = in.readInt();
		hasSave = in.readBoolean(); firstRun = in.readBoolean(); alertShown = in.readBoolean(); autoPlay = in.readBoolean();
		autoStop = in.readBoolean(); betChanged = in.readBoolean(); bigWinShown = in.readBoolean();
		bonusConfirmed = in.readBoolean(); bonusEnded = in.readBoolean(); bonusFinished = in.readBoolean();
		bonusPending = in.readBoolean(); bonusSelecting = in.readBoolean(); bonusShown = in.readBoolean();
		bonusTriggered = in.readBoolean(); canAct = in.readBoolean(); creditsPending = in.readBoolean();
		effectVisible = in.readBoolean(); freeSpinsActive = in.readBoolean(); gambleActive = in.readBoolean();
		gambleLost = in.readBoolean(); gambleShown = in.readBoolean(); gambleWon = in.readBoolean();
		gameOver = in.readBoolean(); hintExpired = in.readBoolean(); hintShowing = in.readBoolean();
		lineWon = in.readBoolean(); linesChanged = in.readBoolean(); maxBetUsed = in.readBoolean();
		scatterWin = in.readBoolean(); settled = in.readBoolean(); shopActive = in.readBoolean();
		shopDirty = in.readBoolean(); showGamble = in.readBoolean(); showHelp = in.readBoolean();
		spinning = in.readBoolean(); stopPending = in.readBoolean(); tutorialRunning = in.readBoolean();
		wildWin = in.readBoolean();
		// GameScreen takes reelOffset itself (not a copy), so it is read into a new array.
		reelOffset = new int[3];
		LevelLoader.readInts(in, intArrays());
		LevelLoader.readFlags(in, flagArrays());
	}

	private static int[][] intArrays() {
		return new int[][] { bonusTypes, bonusValues, holdFrames, holdOffsets, holdSymbols, holdTimers, reelDelay,
			reelLocked, reelOffset, reelPhases, reelResult, reelShift, reelTicks, lineWins, linePayout, reelStops,
			reelSpeeds, reelTargets };
	}

	private static boolean[][] flagArrays() {
		return new boolean[][] { bonusRevealed, reelHeld, lineActive, lineBlink, lineDone, lineFlags, lineShown };
	}

	public static void clear() {
		lines.reset();
	}

	public static boolean hasSave() {
		return lines.exists();
	}

	public void save(DataOutputStream out) throws IOException {
		if (stickBridge) {
			out.writeInt(coins); out.writeInt(hero); out.writeInt(bestScore); out.writeBoolean(soundEnabled);
			LevelLoader.writeFlags(out, new boolean[][] { unlockedHeroes });
			return;
		}
		if (!linesPuzzle) {
			write(out);
			return;
		}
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
		if (!linesPuzzle) {
			read(in);
			return;
		}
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
		cells = new ItemSlot[49];
		pendingCells = new PendingCell[49];
		for (int i = 0; i < 49; i++) {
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
