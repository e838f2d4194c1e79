package sk.minotra.mahjong;

import sk.minotra.storage.LevelLoader;

/**
 * The game's record stores "mahjong1" to "mahjong7", one object each: 1-3 the progress of the
 * level, memory and challenge modes, 4-6 their saved game (a list of at most one entry), 7 the
 * tutorial page reached.
 */
public final class Storage {
	public static final ProgressData levelData = new ProgressData(50);
	public static final ProgressData timeData = new ProgressData(50);
	public static final ProgressData challengeData = new ProgressData(3);
	public static final SaveList levelSave = new SaveList(4);
	public static final SaveList timeSave = new SaveList(5);
	public static final SaveList challengeSave = new SaveList(6);
	public static final TutorialState tutorial = new TutorialState();
	public static final LevelLoader[] records = new LevelLoader[8];

	static {
		sk.minotra.storage.Persistable[] data = { null, levelData, timeData, challengeData, levelSave, timeSave,
				challengeSave, tutorial };
		for (int i = 1; i < records.length; i++)
			records[i] = new LevelLoader("mahjong" + i, data[i]);
	}

	/** Starts a use of store n: a saved-game list forgets what it held until it is loaded again. */
	public static void open(int n) {
		if (n >= 4 && n <= 6) (n == 4 ? levelSave : n == 5 ? timeSave : challengeSave).entries.removeAllElements();
	}

	/** Ends a use of store n (each record is written and read whole, so nothing stays open). */
	public static void close(int n) {
	}
}
