package sk.minotra.lock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

/**
 * Settings stored as a version-tagged record.
 */
public final class GameSettings implements Persistable {
	public static boolean soundOn = true;

	public static int difficulty;

	/** The record store "lock" that keeps the one instance. */
	private static LevelLoader store;

	static {
		difficulty = 1;

		new GameSettings();
	}

	private GameSettings() {
		store = new LevelLoader("lock", this);
	}

	/** Reads the stored record; none stored leaves sound on and difficulty 1. */
	public static void load() {
		store.load();
	}

	public static void save() {
		store.save();
	}

	public final void load(DataInputStream data) throws IOException {
		int version = data.readInt();

		// Any other version, including the 0 written by saveCleared, restores sound on and
		// difficulty 1.
		switch (version) {
			case 1 :
				soundOn = data.readBoolean();
				difficulty = data.readInt();
			break;
			default :
				soundOn = true;
				difficulty = 1;
		}
	}

	public final void save(DataOutputStream data) throws IOException {
		// Version 1 layout is int version, boolean, int; load reads the same order.
		data.writeInt(1);
		data.writeBoolean(soundOn);
		data.writeInt(difficulty);
	}

	public final void saveCleared(DataOutputStream data) throws IOException {
		data.writeInt(0);
	}

	public static void showPauseMenu() {
		GameState.prepare();

		if (!GameState.menus[0].isOpen())
			GameState.menus[0].open();

		GameState.menus[0].show();

		GameState.finish();
	}

	public static void showResultMenu() {
		GameState.prepare();

		if (!GameState.menus[0].isOpen())
			GameState.menus[0].open();

		GameState.menus[0].showResult();

		GameState.finish();
	}
}
