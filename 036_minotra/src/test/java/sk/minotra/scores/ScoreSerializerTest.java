package sk.minotra.scores;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.score.ScoreRecord;
import sk.minotra.storage.NamedRecordStore;

public class ScoreSerializerTest {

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
		NamedRecordStore store = new NamedRecordStore("test036.scores", scores);
		if (!store.exists()) {
			store.create();
		}
		scores.write(record(0, 1), 0);
		scores.write(record(1, 2), 1);
		scores.write(record(0, 3), 0);
		store.save();
		ScoreSerializer read = new ScoreSerializer();
		new NamedRecordStore("test036.scores", read).load();
		Vector v = read.loadRecords(0);
		assertEquals(2, v.size());
		assertEquals(3, ((ScoreRecord) v.elementAt(0)).stars);
		assertEquals(1, ((ScoreRecord) v.elementAt(1)).level);
		// The store stays open (the game never closes its stores): close it fully, then delete it.
		RecordStore rs = RecordStore.openRecordStore("test036.scores", false);
		try {
			while (true) {
				rs.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
		}
		RecordStore.deleteRecordStore("test036.scores");
	}
}
