/*
 * Drives the gem level through GemsDriver and checks the outcomes by reading private fields. Tests
 * that write a board by hand first stop the game thread, so no frame changes gems or score between
 * a tap and its assertion. The others poll flags such as started, countdown and sliding in bounded
 * sleep loops, because the thread keeps running beside them.
 */
package sk.minotra.gems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import sk.minotra.TestAccess;
import sk.minotra.ui.Rect;
import sk.minotra.gems.menu.GameOverScreen;
import sk.minotra.gems.menu.MenuScreen;
import sk.minotra.text.TextBox;

/** The gem puzzle's level: taps on the board, the result, leaving, pause and rotation. */
public class GemsBoardTest {
    GemsDriver d;

    @After
    public void stop() throws Exception {
        // d is still null when a test failed before building its driver.
        if (d != null) {
            d.stop();
        }
    }

    /** No two neighbours alike ((col + 2 * row) % 4), then the given cells in one colour. */
    static void board(GameBoard board, int colour, int[] cells) throws Exception {
        byte[][] gems = (byte[][]) TestAccess.field(GameBoard.class, "gems").get(board);
        for (int c = 0; c < 10; c++) {
            for (int r = 0; r < 10; r++) {
                // Horizontal neighbours differ by 1 and vertical ones by 2 modulo 4, so no gem has
                // a matching neighbour; column 0, for example, reads 0, 2, 0, 2 down its rows.
                gems[c][r] = (byte) ((c + 2 * r) % 4);
            }
        }
        // cells holds (column, row) pairs, so {0, 0, 1, 0, 2, 0} colours the first three cells of
        // row 0.
        for (int i = 0; i < cells.length; i += 2) {
            gems[cells[i]][cells[i + 1]] = (byte) colour;
        }
    }

    void tapCell(int col, int row) throws Exception {
        // Cells are squares as wide as the gem sprite, and the tap lands on the cell's centre,
        // offset from the board area's corner.
        int size = Resources.sprites[9].getWidth();
        d.tap(GameBoard.boardArea.x + col * size + size / 2, GameBoard.boardArea.y + row * size + size / 2);
    }

    int score() {
        return Game.board.getScore();
    }

    @Test
    public void aTappedGroupScoresAndATapOutsideAGroupCosts500() throws Exception {
        d = new GemsDriver();
        d.toBoard();
        d.stop();
        board(Game.board, 1, new int[] {0, 0, 1, 0, 2, 0});
        tapCell(1, 0);
        assertEquals(300, score());
        // Cell (5, 5) holds (5 + 10) % 4 = 3, and no neighbour matches it; after 300 points a cost
        // of 500 is expected to leave 0, not a negative score.
        tapCell(5, 5);
        assertEquals(0, score());
    }

    /** Runs the level's time out; the game thread counts it down beside the test, so it is set until the level ends. */
    static void timeUp(GameOverScreen level) throws Exception {
        // At most 1000 tries of 20 ms, about 20 seconds.
        for (int n = 0; n < 1000 && !((Boolean) GemsDriver.get(level, "started")).booleanValue(); n++) {
            Game.board.timeLeft = 0;
            Thread.sleep(20);
        }
    }

    /** Waits out the finished level's 1500 ms in which a tap does not leave yet. */
    static void waitForResult(GameOverScreen level) throws Exception {
        for (int n = 0; n < 1000 && GemsDriver.i(level, "countdown") >= 0; n++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void whenTheTimeIsUpTheLossShowsAndATapGoesToTheMenu() throws Exception {
        d = new GemsDriver();
        GameOverScreen level = d.toBoard();
        timeUp(level);
        waitForResult(level);
        TextBox message = (TextBox) GemsDriver.get(level, "message");
        assertTrue(message.getLine(0).startsWith("Time is up"));
        d.tap(120, 160);
        d.waitFor(MenuScreen.class, 0);
        assertEquals(0, Game.progress.level);
    }

    @Test
    public void reachingTheTargetWinsKeepsTheLevelAndOpensTheGallery() throws Exception {
        d = new GemsDriver();
        GameOverScreen level = d.toBoard();
        // A score of 50000 set by reflection reaches the target without play; the won level count
        // and the byte at index 3 of the gems0 record then both read 1.
        TestAccess.field(GameBoard.class, "score").setInt(Game.board, 50000);
        waitForResult(level);
        assertEquals(1, Game.progress.level);
        assertEquals(1, GemsDriver.record("gems0")[3]);
        d.tap(120, 160);
        MenuScreen gallery = (MenuScreen) d.waitFor(MenuScreen.class, 3);
        assertEquals(1, GemsDriver.i(gallery, "pictureIndex"));
        assertNotNull(Resources.images[23]);
    }

    @Test
    public void theLeaveButtonKeepsTheBoardAfterAFinishedLevelAndGoesToTheMenu() throws Exception {
        d = new GemsDriver();
        GameOverScreen level = d.toBoard();
        timeUp(level);
        waitForResult(level);
        d.tap(120, 160);
        d.waitFor(MenuScreen.class, 0);
        level = d.play();
        d.tap(((Rect[]) GemsDriver.get(level, "buttons"))[0]);
        d.waitFor(MenuScreen.class, 0);
        // Leaving through the first button after a finished level is checked by the length of the
        // gems1 record.
        assertEquals(773, GemsDriver.record("gems1").length);
    }

    @Test
    public void leavingTheAppDuringPlayReturnsToTheMenu() throws Exception {
        d = new GemsDriver();
        d.toBoard();
        d.canvas.hideNotify();
        d.canvas.showNotify();
        d.waitFor(MenuScreen.class, 0);
    }

    @Test
    public void theOtherOrientationSuspendsTheGameAndShowsTheRotateImage() throws Exception {
        d = new GemsDriver();
        Image landscape = Image.createImage(320, 240);
        // The 320 by 240 clip is landscape; the canvas is painted twice before its suspended flag
        // and centre pixel are read, with alpha masked off.
        d.canvas.paint(landscape.getGraphics());
        d.canvas.paint(landscape.getGraphics());
        assertTrue(((Boolean) GemsDriver.get(d.canvas, "suspended")).booleanValue());
        int[] pixel = new int[1];
        landscape.getRGB(pixel, 0, 1, 160, 120, 1, 1);
        assertEquals(0x404040, pixel[0] & 0xffffff);
    }

    @Test
    public void groupPointsPerGemGrowWithTheGroupAndLimitsShrinkEveryNineLevelsWon() throws Exception {
        d = new GemsDriver();
        d.toBoard();
        d.stop();
        GameBoard board = new GameBoard();
        board.startLevel(1);
        // Column 0 already holds colour 0 in rows 0, 2 and 4, so setting rows 0 to 4 makes a group
        // of five, and row 5 holds 2, which ends the group.
        board(board, 0, new int[] {0, 0, 0, 1, 0, 2, 0, 3, 0, 4});
        board.onPointerMoved(GameBoard.boardArea.x, GameBoard.boardArea.y);
        board.onPointerReleased(GameBoard.boardArea.x, GameBoard.boardArea.y);
        // Five gems at 200 each, against 100 each for the three-gem group in the first test.
        assertEquals(5 * 200, board.getScore());
        // Nine levels won change the limits of a newly started level to 64000 time and a 50000
        // target.
        Game.progress.level = 9;
        board.startLevel(1);
        assertEquals(64000, board.timeLeft);
        assertEquals(50000, board.targetScore);
    }
}
