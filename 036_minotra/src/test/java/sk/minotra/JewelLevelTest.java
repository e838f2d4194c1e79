/*
 * Drives GameMidlet through JewelDriver from the play menu into a level and checks the screens,
 * the board and the saved scores. Tests that need won levels write ScoreRecords into a store and
 * save it before navigating, so the menus read them as a player's earlier progress. The running
 * GameBoard is reached through StoreRegistry.configSerializer, and its fields are read or set by
 * reflection. endLevel forges the end of a level without playing it. The @After method ends the
 * loop thread and deletes every record store, so each test's new driver starts empty.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import sk.minotra.game.Rect;
import sk.minotra.score.ScoreRecord;
import sk.minotra.scores.ScoreSerializer;
import sk.minotra.screen.LevelScreen;
import sk.minotra.screen.LevelSelectScreen;
import sk.minotra.screen.MenuScreen3;
import sk.minotra.storage.LevelLoader;
import sk.minotra.text.TextBox;

/** The jobs from the play menu through a level, driven from GameMidlet. */
public class JewelLevelTest {

	/**
	 * Stops the loop and clears all record stores, so no score written here leaks into the next
	 * test.
	 */
	@After
	public void stopTheView() throws Exception {
		JewelDriver.stop();
	}

	/**
	 * Reads a named int field of the running GameBoard by reflection, unboxed.
	 */
	private static int boardInt(String name) throws Exception {
		return ((Integer) JewelDriver.get(StoreRegistry.configSerializer, name)).intValue();
	}

	/** The pixels of the band under a select tile, where its stars are drawn. */
	private static int[] under(Image img, Rect tile) {
		// Eight pixel rows, one int per pixel: a 40-pixel-wide tile gives 320 values.
		int[] rgb = new int[tile.width * 8];
		// The scan length equals tile.width, so the rows pack without gaps; the band starts at the
		// tile's bottom edge.
		img.getRGB(rgb, 0, tile.width, tile.left, tile.getBottom(), tile.width, 8);
		return rgb;
	}

	/** Ends the level as the board does after a move once no moves are left. */
	private static void endLevel(int score) throws Exception {
		// The swap test shows one scoring swap leaves frameCount at 1, so frameCount counts moves
		// made; setting it to LevelConfig.moves leaves none.
		JewelDriver.set(GameBoard.class, StoreRegistry.configSerializer, "score", Integer.valueOf(score));
		GameView.frameCount = LevelConfig.moves;
		// setState is private, so it is called through reflection with setAccessible; state 1
		// makes the board run the check it runs after a move.
		Method setState = GameBoard.class.getDeclaredMethod("setState", new Class[] { int.class });
		setState.setAccessible(true);
		setState.invoke(StoreRegistry.configSerializer, new Object[] { Integer.valueOf(1) });
	}

	@Test
	public void playMenuOpensLevelsWhileBonusLevelsWaitForSixtyScores() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toPlayMenu();
		// Down then fire picks the bonus button; with no records stored it must not open, so after
		// a second the play menu is still on top.
		d.key(JewelDriver.DOWN);
		d.key(JewelDriver.FIRE);
		Thread.sleep(1000);
		assertTrue(d.top() instanceof MenuScreen3);
		// Up returns to the levels button, which opens the select.
		d.key(JewelDriver.UP);
		d.key(JewelDriver.FIRE);
		d.waitFor(LevelSelectScreen.class);
	}

	@Test
	public void levelSelectOpensOnlyTheLevelsUpToTheFirstUndone() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toSelect(0);
		// With nothing stored only the first level is open: right and fire leave the select on
		// top.
		d.key(JewelDriver.RIGHT);
		d.key(JewelDriver.FIRE);
		Thread.sleep(1000);
		assertTrue(d.top() instanceof LevelSelectScreen);
		// Back on the first tile, fire opens level number 0 with bonus mode off.
		d.key(JewelDriver.LEFT);
		d.key(JewelDriver.FIRE);
		LevelScreen level = (LevelScreen) d.waitFor(LevelScreen.class);
		assertEquals(Integer.valueOf(0), JewelDriver.get(level, "levelNumber"));
		assertEquals(Boolean.FALSE, JewelDriver.get(level, "bonusMode"));
	}

	@Test
	public void bonusSelectOpensAfterSixtyLevelsAndTheLevelKeepsItsBonusSettings() throws Exception {
		JewelDriver d = new JewelDriver();
		// Sixty one-star records at indices 0 to 59, saved to the store so the play menu finds
		// them when it reads.
		StoreRegistry.openStore(0);
		for (int i = 0; i < 60; i++) {
			ScoreRecord r = new ScoreRecord();
			r.level = i;
			r.stars = 1;
			r.score = 100;
			StoreRegistry.scoreSerializer.write(r, i);
		}
		StoreRegistry.stores[0].save();
		d.toSelect(1);
		d.key(JewelDriver.FIRE);
		LevelScreen level = (LevelScreen) d.waitFor(LevelScreen.class);
		assertEquals(Boolean.TRUE, JewelDriver.get(level, "bonusMode"));
		d.waitField("transitioning", Boolean.FALSE);
		// Once the transition ends the level holds its bonus settings: 10 moves and a first
		// threshold of 3000.
		assertEquals(10, LevelConfig.moves);
		assertEquals(3000, LevelConfig.threshold1);
	}

	@Test
	public void afterARestartThePlayMenuAndBothSelectsShowTheSavedStarsAtOnce() throws Exception {
		JewelDriver d = new JewelDriver();
		// What an earlier run saved: 60 levels and 2 bonus levels won, 2 stars each.
		int[] counts = { 60, 2 };
		// Each store is filled through its own serializer and saved under its name before the
		// menus open it.
		String[] names = { "local.scores", "localBonus.scores" };
		for (int s = 0; s < 2; s++) {
			ScoreSerializer saved = new ScoreSerializer();
			for (int i = 0; i < counts[s]; i++) {
				ScoreRecord r = new ScoreRecord();
				r.stars = 2;
				saved.write(r, i);
			}
			new LevelLoader(names[s], saved).save();
		}
		// The play menu opens the bonus select only once it has read 60 records.
		d.toSelect(1);
		// _levelCount is the number of bonus records read: 2.
		assertEquals(Integer.valueOf(2), JewelDriver.get(d.top(), "_levelCount"));
		// Bonus level 1's stars are drawn under its tile: without them the band there is other.
		Image shown = d.paint();
		Rect tile = ((Rect[]) JewelDriver.get(d.top(), "itemRects"))[0];
		int[] won = under(shown, tile);
		((String[]) JewelDriver.get(d.top(), "_scoreTexts"))[0] = null;
		assertFalse(Arrays.equals(won, under(d.paint(), tile)));
		// Right soft goes back to the play menu; fire there opens the level select.
		d.key(JewelDriver.RIGHT_SOFT);
		d.waitFor(MenuScreen3.class);
		d.waitField("state", Integer.valueOf(0));
		d.key(JewelDriver.FIRE);
		LevelSelectScreen select = (LevelSelectScreen) d.waitFor(LevelSelectScreen.class);
		assertEquals(Integer.valueOf(60), JewelDriver.get(select, "levelCount"));
		// The 60th level's text shows its 2 stars.
		assertEquals("2", ((String[]) JewelDriver.get(select, "levelTexts"))[59]);
	}

	@Test
	public void levelIntroShowsTheGoalThenPlayStarts() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toSelect(0);
		d.key(JewelDriver.FIRE);
		LevelScreen level = (LevelScreen) d.waitFor(LevelScreen.class);
		// The level opens in state 4; two fires, each after its transition ends, reach state 5,
		// the page whose detail text gives the goal.
		assertEquals(Integer.valueOf(4), JewelDriver.get(level, "state"));
		d.waitField("transitioning", Boolean.FALSE);
		d.key(JewelDriver.FIRE);
		d.waitField("transitioning", Boolean.FALSE);
		d.key(JewelDriver.FIRE);
		d.waitState(5);
		d.paint();
		TextBox goal = (TextBox) JewelDriver.get(level, "textDetail");
		assertTrue(goal.getLine(0).startsWith("YOU HAVE 15 MOVES."));
		// Left soft on the goal page starts play, state 0.
		d.key(JewelDriver.LEFT_SOFT);
		d.waitField("state", Integer.valueOf(0));
	}

	@Test
	public void swapThatLinesUpThreeClearsThemAndScores() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toPlay();
		// Board state 2 is the one in which it takes input; each swap waits for it again.
		JewelDriver.waitBoard("state", Integer.valueOf(2));
		// The hinted jewel has a move in one of the four directions; a wrong swap is swapped back.
		int hint = boardInt("hintIndex");
		int[] dirs = { JewelDriver.UP, JewelDriver.RIGHT, JewelDriver.DOWN, JewelDriver.LEFT };
		// Tries the four directions in turn until one scores.
		for (int i = 0; i < dirs.length && StoreRegistry.configSerializer.getScore() == 0; i++) {
			JewelDriver.waitBoard("state", Integer.valueOf(2));
			while (boardInt("cursor") % 8 != hint % 8) {
				d.key(boardInt("cursor") % 8 < hint % 8 ? JewelDriver.RIGHT : JewelDriver.LEFT);
			}
			while (boardInt("cursor") != hint) {
				d.key(boardInt("cursor") < hint ? JewelDriver.DOWN : JewelDriver.UP);
			}
			// Fire selects the cursor's jewel; the arrow swaps it toward that side.
			d.key(JewelDriver.FIRE);
			d.key(dirs[i]);
			Thread.sleep(400);
			JewelDriver.waitBoard("state", Integer.valueOf(2));
			// A swap off the board edge leaves swap mode on; fire turns it off again.
			if (Boolean.TRUE.equals(JewelDriver.get(StoreRegistry.configSerializer, "swapMode"))) {
				d.key(JewelDriver.FIRE);
			}
		}
		assertTrue(StoreRegistry.configSerializer.getScore() > 0);
		// Swaps that are swapped back do not count: after one scoring swap frameCount is 1.
		assertEquals(1, GameView.frameCount);
	}

	@Test
	public void hintMovesTheCursorToACellWithAMove() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toPlay();
		JewelDriver.waitBoard("state", Integer.valueOf(2));
		int hint = boardInt("hintIndex");
		// Moves the cursor off the hint, to 63 if the hint is 0 and to 0 otherwise, so the hint
		// key has to move it.
		JewelDriver.set(GameBoard.class, StoreRegistry.configSerializer, "cursor", Integer.valueOf(hint == 0 ? 63 : 0));
		// Left soft in play is the hint key.
		d.key(JewelDriver.LEFT_SOFT);
		assertEquals(hint, boardInt("cursor"));
	}

	@Test
	public void pauseMenuQuitsTheLevelToTheSelectAfterConfirming() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toPlay();
		// Right soft pauses (state 1); right and fire pick quit, which asks in state 8; left soft
		// confirms.
		d.key(JewelDriver.RIGHT_SOFT);
		d.waitState(1);
		d.key(JewelDriver.RIGHT);
		d.key(JewelDriver.FIRE);
		d.waitState(8);
		d.key(JewelDriver.LEFT_SOFT);
		d.waitFor(LevelSelectScreen.class);
	}

	@Test
	public void winSavesTheStarsAndMovesTheSelectCursorToTheNextLevel() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toPlay();
		JewelDriver.waitBoard("state", Integer.valueOf(2));
		// A score of exactly threshold2 wins two stars, as the stored record then shows.
		endLevel(LevelConfig.threshold2);
		d.waitField("state", Integer.valueOf(2));
		assertTrue(StoreRegistry.configSerializer.isCompleted());
		d.waitField("transitioning", Boolean.FALSE);
		// Right soft on the result page leaves for the select, whose cursor has moved to index 1.
		d.key(JewelDriver.RIGHT_SOFT);
		LevelSelectScreen select = (LevelSelectScreen) d.waitFor(LevelSelectScreen.class);
		assertEquals(Integer.valueOf(1), JewelDriver.get(select, "levelIndex"));
		// A fresh serializer reloads local.scores from the record store: one record, level 0, 2
		// stars.
		ScoreSerializer stored = new ScoreSerializer();
		new LevelLoader("local.scores", stored).load();
		Vector v = stored.loadRecords(0);
		assertEquals(1, v.size());
		assertEquals(2, ((ScoreRecord) v.elementAt(0)).stars);
		assertEquals(0, ((ScoreRecord) v.elementAt(0)).level);
	}

	@Test
	public void winLeftSoftSavesAndGoesOnToTheNextLevelsGoalPage() throws Exception {
		JewelDriver d = new JewelDriver();
		LevelScreen level = d.toPlay();
		JewelDriver.waitBoard("state", Integer.valueOf(2));
		// threshold3 wins three stars.
		endLevel(LevelConfig.threshold3);
		d.waitField("state", Integer.valueOf(2));
		d.waitField("transitioning", Boolean.FALSE);
		// Left soft saves, keeps the same LevelScreen and loads level 1 onto its goal page with a
		// reset board and score.
		d.key(JewelDriver.LEFT_SOFT);
		d.waitState(5);
		assertTrue(level == d.top());
		assertEquals(Integer.valueOf(1), JewelDriver.get(level, "levelNumber"));
		// mode must follow the kind of the level just loaded.
		assertEquals(Integer.valueOf(LevelConfig.kind), JewelDriver.get(level, "mode"));
		assertFalse(StoreRegistry.configSerializer.isCompleted());
		assertEquals(0, boardInt("score"));
		assertEquals(1, GameView.selectedLevel);
		ScoreSerializer stored = new ScoreSerializer();
		new LevelLoader("local.scores", stored).load();
		assertEquals(3, ((ScoreRecord) stored.loadRecords(0).elementAt(0)).stars);
		// Fire starts play on the new level.
		d.key(JewelDriver.FIRE);
		d.waitState(0);
	}

	@Test
	public void clearingTheLastBlockWithMovesLeftWinsTheLevelWithTheMovesBonus() throws Exception {
		JewelDriver d = new JewelDriver();
		// Levels 1 and 2 won: level 3, a moves-and-blocks level, is open.
		StoreRegistry.openStore(0);
		for (int i = 0; i < 2; i++) {
			ScoreRecord r = new ScoreRecord();
			r.level = i;
			r.stars = 1;
			StoreRegistry.scoreSerializer.write(r, i);
		}
		StoreRegistry.stores[0].save();
		d.toSelect(0);
		// Two rights bring the select cursor to the third tile.
		d.key(JewelDriver.RIGHT);
		d.key(JewelDriver.RIGHT);
		d.key(JewelDriver.FIRE);
		LevelScreen level = (LevelScreen) d.waitFor(LevelScreen.class);
		assertEquals(Integer.valueOf(2), JewelDriver.get(level, "levelNumber"));
		// Fires through the intro pages, at most five times, each after its transition.
		for (int i = 0; i < 5 && ((Integer) JewelDriver.get(level, "state")).intValue() != 0; i++) {
			d.waitField("transitioning", Boolean.FALSE);
			d.key(JewelDriver.FIRE);
		}
		d.waitState(0);
		JewelDriver.waitBoard("state", Integer.valueOf(2));
		assertEquals(LevelConfig.typeFive, LevelConfig.kind);
		// The fifth move takes the last block: the board settles with ten of 15 moves left.
		Board.clear();
		GameView.frameCount = 5;
		Method setState = GameBoard.class.getDeclaredMethod("setState", new Class[] { int.class });
		setState.setAccessible(true);
		setState.invoke(StoreRegistry.configSerializer, new Object[] { Integer.valueOf(1) });
		d.waitField("state", Integer.valueOf(2));
		assertTrue(StoreRegistry.configSerializer.isCompleted());
		// The moves bonus is at least 100 per move left: (15 - 5) * 100 = 1000.
		assertTrue(StoreRegistry.configSerializer.getScore() >= (LevelConfig.moves - 5) * 100);
	}

	@Test
	public void failShowsTheReasonAndLeftSoftRetries() throws Exception {
		JewelDriver d = new JewelDriver();
		LevelScreen level = d.toPlay();
		JewelDriver.waitBoard("state", Integer.valueOf(2));
		// Score 0 with no moves left fails the level.
		endLevel(0);
		d.waitField("state", Integer.valueOf(2));
		assertTrue(StoreRegistry.configSerializer.isFailed());
		d.waitField("transitioning", Boolean.FALSE);
		d.paint();
		TextBox total = (TextBox) JewelDriver.get(level, "textTotal");
		assertEquals("LEVEL FAILED", total.getLine(0));
		assertEquals("NO MOVES LEFT.", total.getLine(1));
		// Left soft retries: back to the goal page with frameCount at 0 and the failed flag
		// cleared.
		d.key(JewelDriver.LEFT_SOFT);
		d.waitField("state", Integer.valueOf(5));
		assertEquals(0, GameView.frameCount);
		assertFalse(StoreRegistry.configSerializer.isFailed());
	}
}
