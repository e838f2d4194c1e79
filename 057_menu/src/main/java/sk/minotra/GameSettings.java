/*
 * Keeps the ring game's settings and the money game's values in record 1 of the RecordStore
 * "ringgame". load fills the static fields from that record, and save writes every field back in
 * the same order. Any exception in either one is caught and ignored, so fields keep whatever
 * values they held when it failed.
 */
package sk.minotra;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The ring game's settings, kept in one record: sound on/off and the high score.
 */
public final class GameSettings {
	public static boolean soundOn;
	public static int highScore;
	/** The money game (037), kept after the ring game's values: mode 0 board, 1 grid, 2 arcade; tutorials still to show; modes saved mid-game. */
	public static int gameMode;
	public static boolean boardTutorial = true, gridTutorial = true, arcadeTutorial = true;
	public static boolean boardSaved, gridSaved, arcadeSaved;
	public static int reward;
	public static int money = 1000;

	public static void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore("ringgame", true);
			// In a new store the first added record gets ID 1, so that is the only record read or
			// rewritten.
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
				soundOn = in.readBoolean();
				highScore = in.readInt();
				// A record holding only the sound flag and high score is 5 bytes (1 + 4). Reading
				// stops there and the money game's fields keep their defaults; a full record is 23
				// bytes.
				if (in.available() > 0) {
					gameMode = in.readInt();
					boardTutorial = in.readBoolean();
					gridTutorial = in.readBoolean();
					arcadeTutorial = in.readBoolean();
					boardSaved = in.readBoolean();
					gridSaved = in.readBoolean();
					arcadeSaved = in.readBoolean();
					reward = in.readInt();
					money = in.readInt();
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(soundOn);
			out.writeInt(highScore);
			// The write order must match load exactly, since DataInputStream reads by position,
			// not by name.
			out.writeInt(gameMode);
			out.writeBoolean(boardTutorial);
			out.writeBoolean(gridTutorial);
			out.writeBoolean(arcadeTutorial);
			out.writeBoolean(boardSaved);
			out.writeBoolean(gridSaved);
			out.writeBoolean(arcadeSaved);
			out.writeInt(reward);
			out.writeInt(money);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("ringgame", true);
			try {
				// An empty store has no record 1 for setRecord, so the first save adds it instead.
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
