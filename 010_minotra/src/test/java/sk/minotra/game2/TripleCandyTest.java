/*
 * JUnit tests that drive MyApplication with TripleCandyDriver taps and frames, then check the
 * screen's mode, Game's static board and Profile. State lives in static fields that all the tests
 * share, and each driver starts by deleting the saved profile store and zeroing world 0's best
 * score. Board positions are built directly with clearBoard and put. Tapping a cell twice first
 * moves the cursor there and then places the piece.
 */
package sk.minotra.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.graphics.Canvas;
import engine.graphics.PaintEvent;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;
import sk.minotra.tt.Game;
import sk.minotra.tt.GameScreen;

/** The jobs of the 6x6 merge puzzle, from MyApplication's start. */
public class TripleCandyTest {
	/**
	 * Mode values of the menu screen.
	 */
	private static final int MAIN = 2, ABOUT = 3, INSTRUCTIONS = 4, WORLD_INFO = 5, WORLD_SELECT = 7, EXIT = 9, START_MENU = 10;
	/**
	 * Mode values of the game screen; GAME equals MAIN but is read from a different screen.
	 */
	private static final int GAME = 2, PAUSE = 3, LEVEL_PASSED = 6, GAME_OVER = 7, LEAVE = 12, RESTART = 13;

	@Test
	public void loadingTextIsDrawnOverTheScreen() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		MyApplication.showLoadingText = true;
		// Looks for any pure white pixel in rows 158 to 175, around the middle of a 320-pixel-high
		// frame, and stops at the first row that has one.
		int[] row = new int[240];
		boolean white = false;
		for (int y = 158; y < 176 && !white; y++) {
			d.paint().getRGB(row, 0, 240, 0, y, 240, 1);
			for (int x = 0; x < 240; x++) {
				white |= (row[x] & 0xFFFFFF) == 0xFFFFFF;
			}
		}
		// Reset before the assertion, so a failure does not leave the flag on for later tests.
		MyApplication.showLoadingText = false;
		assertTrue(white);
	}

	/** The first menu load of the process flushes a frame with the splash in the middle. */
	@Test
	public void theFirstLoadShowsTheSplash() throws Exception {
		EmulatorBoot.boot();
		// Forces the first-run state even when other tests have already loaded the menu in this
		// process.
		TestAccess.field(ScreenMenu.class, "firstRun").set(null, Boolean.TRUE);
		MyApplication.screen = null;
		final boolean[] shown = new boolean[1];
		MyApplication app = new MyApplication() {
			// No frame-loop thread; only the single update() below runs.
			public void run() {
			}

			public void flush() {
				if (Resources.splashImage != null) {
					Image frame = Image.createImage(240, 320);
					paint(new PaintEvent(new Canvas(frame.getGraphics(), 240, 320)));
					Image splash = Resources.splashImage.getImage();
					int[] a = new int[1], b = new int[1];
					// Compares the frame's centre pixel with the centre pixel of the splash image.
					frame.getRGB(a, 0, 1, 120, 160, 1, 1);
					splash.getRGB(b, 0, 1, splash.getWidth() / 2, splash.getHeight() / 2, 1, 1);
					shown[0] |= a[0] == b[0];
				}
			}
		};
		Method start = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("startApp");
		start.setAccessible(true);
		start.invoke(app);
		Thread.sleep(100);
		app.update();
		assertTrue(shown[0]);
	}

	@Test
	public void startShowsTheMainMenu() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		assertTrue(MyApplication.screen instanceof ScreenMenu);
		assertEquals(MAIN, d.mode());
		Menu menu = (Menu) TripleCandyDriver.get(MyApplication.screen, "menu");
		assertEquals("Play", menu.get(0).text);
		assertEquals("About", menu.get(2).text);
	}

	@Test
	public void leftSoftButtonTogglesMusicAndSavesIt() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		// Setting the field back and then reloading proves that the flipped value came from
		// storage.
		boolean before = Profile.musicEnabled;
		d.tapLeftSoft();
		assertEquals(!before, Profile.musicEnabled);
		Profile.musicEnabled = before;
		Profile.load();
		assertEquals(!before, Profile.musicEnabled);
	}

	@Test
	public void exitAsksFirstAndRightSoftReturns() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		// The first tap asks for confirmation; the second returns to the main menu.
		d.tapRightSoft();
		assertEquals(EXIT, d.mode());
		d.tapRightSoft();
		assertEquals(MAIN, d.mode());
	}

	@Test
	public void instructionsScrollWithTheDownArrow() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.tapItem("menu", 1);
		assertEquals(INSTRUCTIONS, d.mode());
		// More than three lines are needed, so there is something to scroll.
		assertTrue(Resources.menuLines.size() > 3);
		int x = ((Integer) TripleCandyDriver.get(MyApplication.screen, "downArrowX")).intValue();
		int y = ((Integer) TripleCandyDriver.get(MyApplication.screen, "downArrowY")).intValue();
		d.tap(x + 2, y + 2);
		assertTrue(((Integer) TripleCandyDriver.get(MyApplication.screen, "tableScrollY")).intValue() < 0);
	}

	@Test
	public void aboutOpensAndRightSoftReturns() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.tapItem("menu", 2);
		assertEquals(ABOUT, d.mode());
		d.paint();
		d.tapRightSoft();
		assertEquals(MAIN, d.mode());
	}

	@Test
	public void playOpensWorldSelectOrWithAScoreTheStartMenu() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.tapItem("menu", 0);
		assertEquals(WORLD_SELECT, d.mode());
		d.tapRightSoft();
		// A saved score in world 0 makes Play open the start menu instead of the world select.
		Profile.levelScores[0] = 50;
		Profile.save();
		d.tapItem("menu", 0);
		assertEquals(START_MENU, d.mode());
		d.tapItem("menu", 0);
		assertTrue(MyApplication.screen instanceof GameScreen);
	}

	@Test
	public void worldSelectArrowsPageAndPlayStartsAnOpenWorld() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.tapItem("menu", 0);
		// The right arrow selects world 1. Play there stays in the world select on the empty
		// profile; the left arrow then returns to world 0, which starts.
		d.tap(176, 108);
		Menu menu = (Menu) TripleCandyDriver.get(MyApplication.screen, "menu");
		assertEquals(1, menu.selectedIndex);
		d.tap(120, 266);
		assertEquals(WORLD_SELECT, d.mode());
		d.tap(64, 108);
		d.tap(120, 266);
		d.step(5);
		assertTrue(MyApplication.screen instanceof GameScreen);
		assertEquals(GAME, d.mode());
		assertEquals(0, Game.worldId);
	}

	@Test
	public void worldInfoShowsTheAchievements() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.tapItem("menu", 0);
		// Paints with one achievement marked; the pixel read only checks that painting completes.
		Profile.achievements[0][0] = true;
		d.tapLeftSoft();
		assertEquals(WORLD_INFO, d.mode());
		int[] pixel = new int[1];
		d.paint().getRGB(pixel, 0, 1, 0, 0, 1, 1);
		d.tapRightSoft();
		assertEquals(WORLD_SELECT, d.mode());
	}

	@Test
	public void threeEqualPiecesMergeAndMoveBackUndoesIt() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.startWorld0();
		// Three level-0 pieces become one level-1 piece at cell 2 with 10 * 3 * 1 = 30 points, and
		// the back button restores the board and score.
		mergeThreeAtCellTwo(d);
		assertEquals(1, Game.playArea[2].getLevel());
		assertEquals(0, Game.playArea[0].getType());
		assertEquals(30, Game.score);
		d.tap(GameScreen.backX + 2, GameScreen.backY + 2);
		assertEquals(0, Game.playArea[2].getType());
		assertEquals(1, Game.playArea[0].getType());
		assertEquals(0, Game.score);
	}

	@Test
	public void aTapOnAFullCellAboveTheBackButtonTakesNoMoveBack() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.startWorld0();
		clearBoard();
		put(1, 2);
		Game.actualObject.setLevel(0);
		d.tapCell(20);
		d.tapCell(20);
		// This tap is in the back button's column but on the board's first row, so it must not
		// undo the piece at cell 20.
		d.tap(GameScreen.backX + 4, Game.offsetY + 5);
		assertEquals(1, Game.playArea[20].getType());
	}

	@Test
	public void buildingTheLastPieceOpensTheNextWorldAndShowsLevelPassed() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.startWorld0();
		clearBoard();
		Profile.achievements[0][2] = false;
		Profile.openGame[1] = false;
		// Three level-2 pieces merge into level 3, which is world 0's level just below the mystic
		// piece. That opens world 1, and because achievement 2 was cleared, the frames lead to the
		// level-passed screen.
		put(0, 2);
		put(1, 2);
		Game.actualObject.setLevel(2);
		d.tapCell(2);
		d.tapCell(2);
		assertEquals(3, Game.playArea[2].getLevel());
		assertTrue(Profile.openGame[1]);
		d.step(40);
		assertEquals(LEVEL_PASSED, d.mode());
	}

	@Test
	public void pauseMenuOpensAndFireResumes() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.startWorld0();
		d.tapRightSoft();
		assertEquals(PAUSE, d.mode());
		d.tapRightSoft();
		assertEquals(GAME, d.mode());
	}

	@Test
	public void restartAndLeaveAreConfirmed() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.startWorld0();
		Game.score = 77;
		d.tapRightSoft();
		d.tapItem("scene", 0);
		assertEquals(RESTART, d.mode());
		d.tapLeftSoft();
		assertEquals(GAME, d.mode());
		assertEquals(0, Game.score);
		d.tapRightSoft();
		d.tapItem("scene", 3);
		assertEquals(LEAVE, d.mode());
		d.tapLeftSoft();
		assertTrue(MyApplication.screen instanceof ScreenMenu);
	}

	@Test
	public void fullBoardEndsTheGameAndConfirmLeaves() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.startWorld0();
		for (int i = 0; i < 35; i++) {
			// Levels (column + 2*row) % 3 give horizontal neighbours a difference of 1 and
			// vertical ones 2 modulo 3, so no equal neighbours exist. The level-3 piece at cell 35
			// merges with nothing and fills the board.
			put(i, (i % 6 + i / 6 * 2) % 3);
		}
		Game.playArea[35].setType(0);
		Game.actualObject.setLevel(3);
		d.tapCell(35);
		d.tapCell(35);
		d.step(40);
		assertEquals(GAME_OVER, d.mode());
		d.tapLeftSoft();
		// Confirming the game-over screen marks the profile's game as over and returns to the
		// menu.
		assertTrue(Profile.gameOver);
		assertTrue(MyApplication.screen instanceof ScreenMenu);
	}

	@Test
	public void pauseSavesTheBoardAndResumeShowsThePauseMenu() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.startWorld0();
		clearBoard();
		put(7, 2);
		// Pausing saves the board. Changing cell 7 afterwards and then reloading shows that the
		// saved copy still holds the level-2 piece.
		d.app.pause();
		Game.playArea[7].setType(0);
		d.app.resume();
		assertEquals(PAUSE, d.mode());
		Profile.loadPartial();
		assertEquals(1, Game.playArea[7].getType());
		assertEquals(2, Game.playArea[7].getLevel());
	}

	@Test
	public void anUnlockPastTheFourthLevelOfAWorldSurvivesPauseAndReload() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.startWorld0();
		// Pausing saves both the unlock flag and the score, and loadPartial restores them after
		// they are cleared.
		Resources.unlockedFlags[3][7] = true;
		Game.score = 40;
		d.app.pause();
		Resources.unlockedFlags[3][7] = false;
		Game.score = 0;
		Profile.loadPartial();
		assertTrue(Resources.unlockedFlags[3][7]);
		assertEquals(40, Game.score);
	}

	@Test
	public void afterARestartAnInterruptionKeepsTheLevelInPlay() throws Exception {
		TripleCandyDriver d = new TripleCandyDriver();
		d.startWorld0();
		d.tapRightSoft();
		// Restarts through the confirmed restart, then merges, and checks that an interruption
		// leads to the pause menu and that resuming keeps the board and score.
		d.tapItem("scene", 0);
		d.tapLeftSoft();
		assertEquals(GAME, d.mode());
		mergeThreeAtCellTwo(d);
		d.app.pause();
		d.app.resume();
		assertEquals(PAUSE, d.mode());
		d.step(15);
		d.tapRightSoft();
		assertEquals(GAME, d.mode());
		assertEquals(1, Game.playArea[2].getLevel());
		assertEquals(30, Game.score);
	}

	/** Two level-0 pieces beside an empty cell 2, and a level-0 piece placed there by two taps. */
	private static void mergeThreeAtCellTwo(TripleCandyDriver d) {
		clearBoard();
		put(0, 0);
		put(1, 0);
		Game.actualObject.setLevel(0);
		d.tapCell(2);
		d.tapCell(2);
	}

	private static void clearBoard() {
		for (int i = 0; i < 36; i++) {
			Game.playArea[i].setType(0);
		}
	}

	/**
	 * Sets the cell directly, with no merge, undo snapshot or score change.
	 */
	private static void put(int cell, int level) {
		Game.playArea[cell].setType(1);
		Game.playArea[cell].setLevel(level);
	}
}
