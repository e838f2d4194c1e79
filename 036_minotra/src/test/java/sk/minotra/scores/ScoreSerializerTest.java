/*
 * Writes score records through a ScoreSerializer, saves them with a LevelLoader into the record
 * store "test036.scores", then reads them back with a second serializer to check replacement and
 * order.
 */
package sk.minotra.scores;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.score.ScoreRecord;
import sk.minotra.storage.LevelLoader;

public class ScoreSerializerTest {

	/**
	 * The name is the level written in digits.
	 */
	private static ScoreRecord record(int level, int stars) {
		ScoreRecord r = new ScoreRecord();
		r.level = level;
		r.stars = stars;
		r.name = Integer.toString(level);
		return r;
	}

	@Test
	public void replayingALevelReplacesItsRecordAndTheStoreKeepsLevelOrder() throws Exception {
		EmulatorBoot.boot();
		ScoreSerializer scores = new ScoreSerializer();
		LevelLoader store = new LevelLoader("test036.scores", scores);
		if (!store.exists()) {
			store.create();
		}
		scores.write(record(0, 1), 0);
		scores.write(record(1, 2), 1);
		// Level 0 is written again, so after the reload there are still two records and the first
		// has 3 stars.
		scores.write(record(0, 3), 0);
		store.save();
		ScoreSerializer read = new ScoreSerializer();
		new LevelLoader("test036.scores", read).load();
		Vector v = read.loadRecords(0);
		assertEquals(2, v.size());
		assertEquals(3, ((ScoreRecord) v.elementAt(0)).stars);
		assertEquals(1, ((ScoreRecord) v.elementAt(1)).level);
		// Deleting the store means the next run starts without these records.
		RecordStore.deleteRecordStore("test036.scores");
	}
}
