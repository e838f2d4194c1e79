/*
 * Checks that Progress keeps each level's table sorted highest moves first, capped at ten, and
 * sets lastRank to the new entry's place or 0.
 */
package sk.minotra.score;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class ProgressTest {

	private static ScoreEntry entry(int level, int moves) {
		ScoreEntry e = new ScoreEntry();
		e.levelId = level;
		e.name = "p" + moves;
		e.moves = moves;
		return e;
	}

	@Test
	public void recordRanksHigherScoresFirstAndKeepsTenALevel() {
		Progress p = new Progress();
		for (int i = 1; i <= 11; i++) {
			p.record(entry(1, i * 10), true);
		}
		p.record(entry(2, 5), true);
		// 55 comes after the six scores 110 down to 60, so it ranks 7, and 20 drops off, leaving
		// 30 last.
		p.record(entry(1, 55), true);
		assertEquals(7, p.lastRank);
		Vector table = p.getEntries(1);
		assertEquals(10, table.size());
		assertEquals(110, ((ScoreEntry) table.elementAt(0)).moves);
		assertEquals(55, ((ScoreEntry) table.elementAt(6)).moves);
		assertEquals(7, ((ScoreEntry) table.elementAt(6)).rank);
		assertEquals(30, ((ScoreEntry) table.elementAt(9)).moves);
		assertEquals(1, p.getEntries(2).size());
		// 1 is below all ten kept scores, so it misses the table.
		p.record(entry(1, 1), true);
		assertEquals(0, p.lastRank);
	}
}
