/*
 * Checks that starting a GameBoard on level index 2 leaves the 64 Board cells exactly as
 * Board.fillPattern lays them out for that level's subtype.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class GameBoardTest {

	/**
	 * Snapshots all 64 Board cells in index order, so two boards compare with one array equality.
	 */
	private static int[] cells() {
		int[] c = new int[64];
		for (int i = 0; i < 64; i++) {
			c[i] = Board.getCell(i);
		}
		return c;
	}

	@Test
	public void blockLevelsGetTheBlockLayoutOfTheirSubtype() throws Exception {
		EmulatorBoot.boot();
		ResourceManager.loadImageSlot(5);
		Character.hitWidth = ResourceManager.images[5].getWidth();
		// Level 3 (index 2) is a moves-and-blocks level with block layout 1.
		LevelConfig.loadLevel(2);
		Board.clear();
		Board.fillPattern(LevelConfig.subtype);
		int[] expected = cells();
		Board.clear();
		new GameBoard().start(null, LevelConfig.kind, 2, LevelConfig.subtype, LevelConfig.difficulty);
		assertArrayEquals(expected, cells());
	}
}
