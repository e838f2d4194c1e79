package sk.minotra.font;

import framework.storage.RecordEntry;
import framework.storage.RecordStore;

/**
 * The settings and progress kept in the record store "fruit_settings": sound on/off, the stars of
 * the 20 memory levels (-1 locked, 0..3), whether the challenge is done, the challenge cup reached
 * (Resources.bonusTimer: 1 the first level won, 2 the second) and the best arcade score.
 */
public final class SoundManager {
	private static final String STORE = "fruit_settings";
	public static boolean soundOn = true;
	public static int[] levelStars = new int[20];
	public static boolean challengeDone;
	public static int bestScore;

	static {
		for (int i = 1; i < levelStars.length; i++) {
			levelStars[i] = -1;
		}
	}

	private SoundManager() {
	}

	/** At the start (the splash's loading): the player, and the stored settings read before the sound prompt. */
	public static void loadSounds() {
		MyApplication.music = new MusicPlayer();
		load();
	}

	public static void load() {
		RecordEntry entry = RecordStore.getInstance().openForRead(STORE);
		if (entry == null) {
			return;
		}
		soundOn = entry.readBoolean();
		for (int i = 0; i < levelStars.length; i++) {
			levelStars[i] = entry.readInt();
		}
		challengeDone = entry.readBoolean();
		Resources.bonusTimer = entry.readInt();
		bestScore = entry.readInt();
		entry.close();
	}

	public static void save() {
		RecordStore.delete(STORE);
		RecordEntry entry = RecordStore.getInstance().openForWrite(STORE);
		entry.writeBoolean(soundOn);
		for (int i = 0; i < levelStars.length; i++) {
			entry.writeInt(levelStars[i]);
		}
		entry.writeBoolean(challengeDone);
		entry.writeInt(Resources.bonusTimer);
		entry.writeInt(bestScore);
		entry.close();
	}
}
