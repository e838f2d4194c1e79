/*
 * Plays the 7x7 board (cell = row * 7 + col). Each test starts a level-1 game through LinesDriver
 * and overwrites the cells with chosen colours. It then moves gems by setting the cursor and
 * pressing fire. State (2,2) is the idle board, and waitFor uses it between moves so that removals
 * and spawns have settled before counts are read. Score, counters, undo, pausing and game over are
 * checked through the screen's fields and the record stores, and @After ends each driver's loop
 * thread.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The board jobs of the lines puzzle, driven from AppContext on boards set up for each case. */
public class LinesPlayTest {
	private LinesDriver d;

	@After
	public void stop() throws Exception {
		d.stop();
	}

	private ItemSlot[] cells() throws Exception {
		return (ItemSlot[]) d.get("cells");
	}

	/** New game on level 1, the board then set to the given colours (-1 or past the end = empty). */
	private void start(int[] codes) throws Exception {
		d = new LinesDriver();
		d.toBoard();
		// Runs after the game's first spawn, so board() replaces those gems and sets tilesLeft to
		// the number of empty cells.
		d.board(codes);
	}

	@Test
	public void fireSelectsAGemAndMovesItAlongAFreePath() throws Exception {
		// Row 1 (cells 7-13) is full, so gem 1 at cell 0 can reach only the rest of row 0: cell 6
		// shows as a target and cell 14 doesn't.
		start(new int[] {1, -1, -1, -1, -1, -1, -1, 2, 3, 2, 3, 2, 3, 2});
		d.fireAt(0);
		assertTrue(cells()[0].locked);
		assertTrue(cells()[6].visible);
		assertFalse(cells()[14].visible);
		// With the cursor moved from 1 to 2, the path 1, 2 is marked pressed; fire puts colour 1
		// on cell 2 and clears the selection to -1.
		d.set("cursor", Integer.valueOf(1));
		d.key(LinesDriver.RIGHT);
		assertTrue(cells()[1].pressed && cells()[2].pressed);
		d.key(LinesDriver.FIRE);
		assertEquals(1, cells()[2].index);
		assertFalse(cells()[2].enabled);
		assertEquals(-1, d.i("selected"));
	}

	@Test
	public void aLineOfFourIsRemovedAndScored() throws Exception {
		// Moving the 3 from cell 10 (row 1, col 3) to cell 3 completes the row 0-3, which scores
		// 20 and uses one move, leaving 39. No spawn follows a line, so the board ends empty.
		start(new int[] {3, 3, 3, -1, -1, -1, -1, -1, -1, -1, 3});
		d.fireAt(10);
		d.fireAt(3);
		assertEquals(20, d.i("score"));
		assertEquals(39, d.i("movesLeft"));
		d.waitFor(2, 2);
		for (int k = 0; k < 4; k++) {
			assertTrue(cells()[k].enabled);
		}
		assertEquals(0, d.gems());
	}

	@Test
	public void twoLinesAtOnceScoreByTheStreakGiveAHintAndUndoTakesAllBack() throws Exception {
		// Moving the 2 from 5 to 3 completes row 0-3 and diagonal 3, 10, 17, 24 in one move: 7
		// gems, 80 points and a third hint. Undo with # takes all of it back, including the hint.
		start(new int[] {2, 2, 2, -1, -1, 2, -1, -1, -1, -1, 2, -1, -1, -1, -1, -1, -1, 2, -1, -1, -1, -1, -1, -1, 2});
		d.fireAt(5);
		d.fireAt(3);
		assertEquals(80, d.i("score"));
		assertEquals(3, d.i("hintCount"));
		d.waitFor(2, 2);
		assertEquals(0, d.gems());
		d.key('#');
		d.waitFor(2, 2);
		assertEquals(0, d.i("score"));
		assertEquals(2, d.i("hintCount"));
		assertEquals(7, d.gems());
		assertTrue(cells()[3].enabled);
		assertEquals(2, cells()[5].index);
	}

	/** The line that finished a level is undone: the level and its lines go back too. */
	@Test
	public void undoingTheLineThatRaisedTheLevelLowersItAgain() throws Exception {
		start(new int[] {3, 3, 3, -1, -1, -1, -1, -1, -1, -1, 3});
		// With a single move left, the line's move raises level from 0 to 1; undo must restore
		// both the level and movesLeft.
		d.set("movesLeft", Integer.valueOf(1));
		d.fireAt(10);
		d.fireAt(3);
		assertEquals(1, d.i("level"));
		d.waitFor(2, 2);
		d.key('#');
		d.waitFor(2, 2);
		assertEquals(0, d.i("level"));
		assertEquals(1, d.i("movesLeft"));
	}

	@Test
	public void diagonalsOfFourCountBothWays() throws Exception {
		int[] codes = new int[49];
		for (int k = 0; k < 49; k++) {
			codes[k] = k == 23 || k == 30 || k == 36 || k == 42 ? 0 : -1;
		}
		// Up-right: 42, 36, 30 and the gem moved to 24.
		start(codes);
		// 23 to 24 completes the up-right diagonal 42, 36, 30, 24 for 20 points. The same game
		// goes on, so the next line is the streak's second.
		d.fireAt(23);
		d.fireAt(24);
		assertEquals(20, d.i("score"));
		d.waitFor(2, 2);
		assertEquals(0, d.gems());
		// Down-right: 24, 32, 40 and the gem moved to 48, the second line of the streak.
		for (int k = 0; k < 49; k++) {
			codes[k] = k == 24 || k == 32 || k == 40 || k == 47 ? 1 : -1;
		}
		d.board(codes);
		d.fireAt(47);
		d.fireAt(48);
		// 47 to 48 completes 24, 32, 40, 48; as the streak's second line it scores 20 * 2, for 60
		// in all.
		assertEquals(20 + 20 * 2, d.i("score"));
	}

	@Test
	public void aMoveWithoutALineSpawnsTheNextGems() throws Exception {
		// A lone gem moved from 0 to 48 forms no line, so a spawn follows: 4 gems leave 49 - 4 =
		// 45 free tiles.
		start(new int[] {4});
		d.fireAt(0);
		d.fireAt(48);
		d.waitFor(2, 2);
		assertEquals(4, d.gems());
		assertEquals(45, d.i("tilesLeft"));
	}

	@Test
	public void hintModeLetsAMoveJumpOverGemsAndUsesAHint() throws Exception {
		// Gem 1 at 0 is boxed in by the 2s at 1 and 7. In hint mode (*), its path to 3 may cross
		// the gem at 1; the move spends a hint, leaving 1, and turns hint mode off.
		start(new int[] {1, 2, -1, -1, -1, -1, -1, 2});
		d.key('*');
		assertTrue(((Boolean) d.get("hintMode")).booleanValue());
		d.fireAt(0);
		d.fireAt(3);
		assertEquals(1, cells()[3].index);
		assertEquals(1, d.i("hintCount"));
		assertFalse(((Boolean) d.get("hintMode")).booleanValue());
	}

	@Test
	public void undoPutsTheGemBackAndTakesTheSpawnedOnesOff() throws Exception {
		start(new int[] {1});
		d.fireAt(0);
		d.fireAt(6);
		d.waitFor(2, 2);
		// # typed as Shift+3: MicroEmulator reports its release as 3.
		d.canvas.keyPressed('#');
		d.canvas.keyReleased('3');
		d.waitFor(2, 2);
		// Undo leaves only the moved gem, back on cell 0, and counts one undo.
		assertEquals(1, d.gems());
		assertEquals(1, cells()[0].index);
		assertFalse(cells()[0].enabled);
		assertEquals(1, d.i("undoCount"));
		// Play goes on: the arrows move the cursor and fire moves the gem.
		d.fireAt(0);
		d.key(LinesDriver.RIGHT);
		assertEquals(1, d.i("cursor"));
		d.key(LinesDriver.FIRE);
		assertEquals(1, cells()[1].index);
		assertTrue(cells()[0].enabled);
	}

	@Test
	public void anInterruptionOpensThePauseMenuBehindAPromptThatTheLeftSoftKeyAnswers() throws Exception {
		start(new int[] {1});
		// Hiding and showing the canvas acts as an interruption: the game is saved and the pause
		// menu (6) opens behind a prompt. Fire and right soft leave the prompt up; only left soft
		// clears it.
		d.canvas.hideNotify();
		d.canvas.showNotify();
		assertEquals(6, d.i("subScreen"));
		assertTrue(SaveData.hasSave());
		d.key(LinesDriver.FIRE);
		d.key(LinesDriver.RIGHT_SOFT);
		assertTrue(((Boolean) d.get("resumePrompt")).booleanValue());
		assertEquals(6, d.i("subScreen"));
		d.key(LinesDriver.LEFT_SOFT);
		assertFalse(((Boolean) d.get("resumePrompt")).booleanValue());
		d.waitFor(2, 6);
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(2, 2);
	}

	@Test
	public void pauseSavesAndQuitReturnsToTheMenu() throws Exception {
		start(new int[] {1});
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(2, 6);
		assertTrue(SaveData.hasSave());
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(2, 2);
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(2, 6);
		d.key(LinesDriver.UP);
		d.key(LinesDriver.FIRE);
		d.waitFor(2, 8);
		d.key(LinesDriver.LEFT_SOFT);
		d.waitFor(1, 0);
	}

	@Test
	public void pausingTheMidletSavesTheBoardAndContinueRestoresIt() throws Exception {
		start(new int[] {1, -1, -1, -1, -1, -1, -1, 4});
		d.set("score", Integer.valueOf(96));
		// pauseApp stores the board; a second driver that keeps the stores continues from menu
		// item 0 and gets back score 96, colour 4 on cell 7 and both gems.
		d.midlet.pauseApp();
		d.stop();
		d = new LinesDriver(false);
		d.toMenu();
		d.key(LinesDriver.FIRE);
		d.waitFor(2, 2);
		assertEquals(96, d.i("score"));
		assertEquals(4, cells()[7].index);
		assertEquals(2, d.gems());
	}

	@Test
	public void aFullBoardEndsTheGameAndStoresTheBestScore() throws Exception {
		int[] codes = new int[49];
		// No four equal in any line; the three spawned gems of colour 1 make none either.
		for (int k = 0; k < 49; k++) {
			// Colour (col + 2 * row) % 5 makes row 0 read 0,1,2,3,4,0,1; cells 46-48 stay empty.
			codes[k] = k > 45 ? -1 : (k % 7 + k / 7 * 2) % 5;
		}
		start(codes);
		d.set("queueCodes", new byte[] {1, 1, 1, -1, -1, -1});
		d.set("score", Integer.valueOf(1200));
		// A run that reached level 5, past the four rows of level select.
		d.set("level", Integer.valueOf(4));
		// After 45 moves to 48, the three queued 1s fill cells 45-47, the board is full, and the
		// results state (2,5) follows.
		d.fireAt(45);
		d.fireAt(48);
		d.waitFor(2, 5);
		for (int n = 0; n < 400 && d.i("stage") < 4; n++) {
			Thread.sleep(50);
		}
		// Score 1200 is a new best, so rank is 1 and the fireworks start.
		assertEquals(1, d.i("rank"));
		// The new record's fireworks fly in the screen's one effect pool.
		int[] slots = (int[]) TestAccess.field(sk.minotra.util.EffectPool.class, "posX").get(TestAccess.field(d.screen.getClass(), "effects").get(null));
		int flying = 0;
		for (int k = 0; k < slots.length; k++) {
			// A slot whose posX isn't -9999999 counts as flying.
			if (slots[k] != -9999999) {
				flying++;
			}
		}
		assertTrue(flying > 0);
		Settings.bestScore = 0;
		Settings.load();
		assertEquals(1200, Settings.bestScore);
		assertEquals(1, Settings.maxRank);
		assertFalse(SaveData.hasSave());
		// Game over clears the save; fire leads to level select with focus on its last row, 3,
		// since level 4 lies past the four rows.
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 1);
		assertEquals(3, d.i("focus"));
	}

	/** Pausing while the last gems come in on a full board ends the game: the results show, not the pause menu. */
	@Test
	public void aPauseWhileTheLastGemsFillTheBoardShowsTheResults() throws Exception {
		int[] codes = new int[49];
		for (int k = 0; k < 49; k++) {
			codes[k] = k > 46 ? -1 : (k % 7 + k / 7 * 2) % 5;
		}
		start(codes);
		d.set("queueCodes", new byte[] {1, 1, 1, -1, -1, -1});
		// Only 47 and 48 are empty. Once subScreen 1 appears, stopping the loop freezes the fill,
		// and right soft must then open the summary (5), not the pause menu.
		d.fireAt(46);
		d.fireAt(48);
		for (int n = 0; n < 1000 && d.i("subScreen") != 1; n++) {
			Thread.sleep(2);
		}
		d.stop();
		assertEquals(1, d.i("subScreen"));
		d.key(LinesDriver.RIGHT_SOFT);
		assertTrue(((Boolean) d.get("summary")).booleanValue());
		assertEquals(5, d.i("subScreen"));
	}

	@Test
	public void theMusicFollowsTheState() throws Exception {
		d = new LinesDriver();
		d.toSoundPrompt();
		// Sound is turned on at the prompt: the menu plays tune 0, and starting a game swaps it
		// for GAME_MUSIC.
		d.key(LinesDriver.LEFT_SOFT);
		d.waitFor(1, 0);
		assertTrue(MainCanvas.soundManager.isPlaying(0));
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 1);
		d.key(LinesDriver.FIRE);
		d.waitFor(2, 2);
		assertTrue(MainCanvas.soundManager.isPlaying(SoundIds.GAME_MUSIC));
		assertFalse(MainCanvas.soundManager.isPlaying(0));
	}

	@Test
	public void soundToggledInOptionsShowsInThePauseMenu() throws Exception {
		d = new LinesDriver();
		d.toOptions();
		d.key(LinesDriver.FIRE);
		// the tune's player opens before the label changes
		for (int i = 0; i < 1000 && !"SOUND ON".equals(((String[]) d.get("soundMenuItems"))[0]); i++) Thread.sleep(20);
		// Sound switched on in options reaches the pause menu built later in play: its first item
		// reads SOUND ON.
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(1, 0);
		d.key(LinesDriver.UP);
		d.key(LinesDriver.UP);
		d.key(LinesDriver.FIRE);
		d.waitFor(1, 1);
		d.key(LinesDriver.FIRE);
		d.waitFor(2, 2);
		d.key(LinesDriver.RIGHT_SOFT);
		d.waitFor(2, 6);
		assertEquals("SOUND ON", ((String[]) d.get("pauseMenuItems"))[0]);
	}
}
