package sk.minotra.pizza;

import framework.storage.RecordEntry;
import framework.storage.RecordStore;

/**
 * The pizza game's settings and records, kept in the record store "pizza_settings": sound on/off,
 * best arcade and challenge scores, the help flags, the challenge difficulty (2 easiest .. 0) and
 * the cups.
 */
public final class Dialog {
	private static final String STORE = "pizza_settings";
	public static boolean soundOn = true;
	public static int bestArcadeScore;
	public static int bestChallengeScore;
	public static boolean showHelp = true;
	public static boolean showArcadeHelp = true;
	public static boolean showChallengeHelp = true;
	public static boolean difficultyLocked;
	public static boolean allCupsWon;

	private Dialog() {
	}

	/** Reads the settings once the sound question is answered, keeping the answer. */
	public static void init() {
		boolean sound = soundOn;
		load();
		soundOn = sound;
	}

	public static void open() {
		load();
	}

	public static void close() {
		save();
	}

	public static void load() {
		RecordEntry entry = RecordStore.getInstance().openForRead(STORE);
		if (entry == null) {
			return;
		}
		soundOn = entry.readBoolean();
		bestArcadeScore = entry.readInt();
		bestChallengeScore = entry.readInt();
		showHelp = entry.readBoolean();
		showArcadeHelp = entry.readBoolean();
		showChallengeHelp = entry.readBoolean();
		ScreenGame.difficulty = entry.readInt();
		difficultyLocked = entry.readBoolean();
		allCupsWon = entry.readBoolean();
		entry.close();
	}

	public static void save() {
		RecordStore.delete(STORE);
		RecordEntry entry = RecordStore.getInstance().openForWrite(STORE);
		entry.writeBoolean(soundOn);
		entry.writeInt(bestArcadeScore);
		entry.writeInt(bestChallengeScore);
		entry.writeBoolean(showHelp);
		entry.writeBoolean(showArcadeHelp);
		entry.writeBoolean(showChallengeHelp);
		entry.writeInt(ScreenGame.difficulty);
		entry.writeBoolean(difficultyLocked);
		entry.writeBoolean(allCupsWon);
		entry.close();
	}
}
