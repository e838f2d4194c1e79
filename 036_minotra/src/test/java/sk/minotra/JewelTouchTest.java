/*
 * Plays GameMidlet by pointer events alone, sent through JewelDriver on the emulator's event
 * thread, and checks where each tap lands. Taps go to the centres of the screens' own hit
 * rectangles, read by reflection once they stop sliding, or to board cells worked out from
 * GameBoard.boardArea and Character.hitWidth. tapToPlay chains taps from the language screen to a
 * level in play; the tests then work on the board, the pause menu, the bonus select or the help
 * text. The @After method ends the view's loop and deletes every record store.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import sk.minotra.game.Rect;
import sk.minotra.score.ScoreRecord;
import sk.minotra.screen.GameScene;
import sk.minotra.screen.LevelScreen;
import sk.minotra.screen.LevelSelectScene;
import sk.minotra.screen.LevelSelectScreen;
import sk.minotra.screen.MenuScreen;
import sk.minotra.screen.MenuScreen2;
import sk.minotra.screen.MenuScreen3;

/** GameMidlet played by taps alone: the pointer events that GameView hands to its screens. */
public class JewelTouchTest {

	@After
	public void stopTheView() throws Exception {
		JewelDriver.stop();
	}

	/**
	 * Press and release at one point, then 60 ms for the screen to react.
	 */
	private static void tap(JewelDriver d, int x, int y) throws Exception {
		d.event(JewelDriver.POINTER_PRESSED, x, y);
		d.event(JewelDriver.POINTER_RELEASED, x, y);
		Thread.sleep(60);
	}

	/** Taps the area's centre once it has come to rest: the screens slide their buttons in. */
	private static void tap(JewelDriver d, Rect r) throws Exception {
		JewelDriver.waitStill(r);
		tap(d, r.getCenterX(), r.getCenterY());
	}

	/**
	 * Picks one rectangle from a screen's Rect[] field.
	 */
	private static Rect area(Object screen, String field, int index) throws Exception {
		return ((Rect[]) JewelDriver.get(screen, field))[index];
	}

	private static int board(String name) throws Exception {
		return ((Integer) JewelDriver.get(StoreRegistry.configSerializer, name)).intValue();
	}

	/** Taps the board cell: column and row 0-7. */
	private static void tapCell(JewelDriver d, int cell) throws Exception {
		// Cells are squares hitWidth pixels a side, 8 to a row; +2 keeps the tap inside the cell's
		// top-left corner. Cell 27 is column 3, row 3, tapped at left + 3 * w + 2, top + 3 * w +
		// 2.
		Rect b = (Rect) JewelDriver.get(GameBoard.class, null, "boardArea");
		tap(d, b.left + cell % 8 * Character.hitWidth + 2, b.top + cell / 8 * Character.hitWidth + 2);
	}

	/** Language, sound prompt, logo, main menu, play menu, level select and level 1, all by taps. */
	private static LevelScreen tapToPlay(JewelDriver d) throws Exception {
		tap(d, area(d.top(), "slots", 0));
		GameScene scene = (GameScene) d.waitFor(GameScene.class);
		d.waitField("phase", Integer.valueOf(0));
		// Item 1 of the sound prompt answers no, so sound stays off.
		tap(d, area(scene, "itemRects", 1));
		assertFalse(GameOptions.soundOn);
		d.waitField("introState", Integer.valueOf(1));
		d.waitField("phase", Integer.valueOf(0));
		// A tap at the middle of a 240x320 screen leaves the logo.
		tap(d, 120, 160);
		MenuScreen2 menu = (MenuScreen2) d.waitFor(MenuScreen2.class);
		d.waitField("state", Integer.valueOf(0));
		tap(d, area(menu, "buttonRects", 0));
		MenuScreen3 play = (MenuScreen3) d.waitFor(MenuScreen3.class);
		d.waitField("state", Integer.valueOf(0));
		tap(d, area(play, "buttonAreas", 0));
		LevelSelectScreen select = (LevelSelectScreen) d.waitFor(LevelSelectScreen.class);
		d.waitField("state", Integer.valueOf(0));
		d.paint();
		// A locked level does nothing.
		tap(d, area(select, "cellAreas", 5));
		assertTrue(d.top() == select);
		tap(d, area(select, "cellAreas", 0));
		LevelScreen level = (LevelScreen) d.waitFor(LevelScreen.class);
		// Taps hit area 0 up to 20 times, each after its transition, to step through the intro
		// pages.
		for (int i = 0; i < 20 && ((Integer) JewelDriver.get(level, "state")).intValue() != 0; i++) {
			d.waitField("transitioning", Boolean.FALSE);
			if (((Integer) JewelDriver.get(level, "state")).intValue() == 0) {
				break; // the intro page may end while the transition ran: a tap in play would pause
			}
			tap(d, area(level, "hitAreas", 0));
			Thread.sleep(100);
		}
		d.waitState(0);
		JewelDriver.waitBoard("state", Integer.valueOf(2));
		return level;
	}

	@Test
	public void everyScreenFromTheFirstToTheBoardIsPlayedByTaps() throws Exception {
		JewelDriver d = new JewelDriver();
		tapToPlay(d);
		// Tapping cell 27 selects it and turns swap mode on; tapping 28, its right neighbour,
		// records 27 as swapIndex and moves the cursor to 28.
		tapCell(d, 27);
		assertEquals(27, board("cursor"));
		assertEquals(Boolean.TRUE, JewelDriver.get(StoreRegistry.configSerializer, "swapMode"));
		tapCell(d, 28);
		assertEquals(28, board("cursor"));
		assertEquals(27, board("swapIndex"));
	}

	@Test
	public void boardTapsSelectMoveTheSelectionOrDropIt() throws Exception {
		JewelDriver d = new JewelDriver();
		tapToPlay(d);
		tapCell(d, 9);
		tapCell(d, 30);
		// Not a neighbour: the selection moves there, nothing swaps.
		assertEquals(30, board("cursor"));
		assertEquals(Boolean.TRUE, JewelDriver.get(StoreRegistry.configSerializer, "swapMode"));
		assertEquals(2, board("state"));
		// A tap on the selected cell drops the selection.
		tapCell(d, 30);
		assertEquals(Boolean.FALSE, JewelDriver.get(StoreRegistry.configSerializer, "swapMode"));
		// Column 7 and column 0 of the next row are no neighbours.
		tapCell(d, 23);
		tapCell(d, 24);
		assertEquals(24, board("cursor"));
		assertEquals(2, board("state"));
		// The bottom corner cells lie under the hint and pause corners: the board takes them.
		Rect b = (Rect) JewelDriver.get(GameBoard.class, null, "boardArea");
		// Two pixels inside the bottom-left corner is cell 56, row 7 and column 0; the
		// bottom-right corner gives 63.
		tap(d, b.left + 2, b.top + b.height - 2);
		assertEquals(56, board("cursor"));
		tap(d, b.left + b.width - 2, b.top + b.height - 2);
		assertEquals(63, board("cursor"));
		// The level is still in play, state 0, so neither corner tap reached a hint or pause
		// button.
		assertEquals(Integer.valueOf(0), JewelDriver.get(d.top(), "state"));
	}

	@Test
	public void aTapLiftedOffItsButtonDoesNothingAndThePauseMenuQuitsByTaps() throws Exception {
		JewelDriver d = new JewelDriver();
		LevelScreen level = tapToPlay(d);
		// hitAreas 4 is the pause button, as the tap that follows shows.
		Rect pause = area(level, "hitAreas", 4);
		d.event(JewelDriver.POINTER_PRESSED, pause.getCenterX(), pause.getCenterY());
		// Released at (5, 5), away from the button, the press does nothing.
		d.event(JewelDriver.POINTER_RELEASED, 5, 5);
		Thread.sleep(200);
		assertEquals(Integer.valueOf(0), JewelDriver.get(level, "state"));
		tap(d, pause);
		d.waitState(1);
		// The help page: a drag up on its text scrolls it down half a line.
		tap(d, area(level, "hitAreas", 1));
		d.waitState(3);
		Rect text = (Rect) JewelDriver.get(level, "contentArea");
		d.event(JewelDriver.POINTER_PRESSED, text.getCenterX(), text.getCenterY());
		d.event(JewelDriver.POINTER_RELEASED, text.getCenterX(), text.getCenterY() - 30);
		// A 30-pixel drag up scrolls by half the font height: with a 16-pixel font, 8.
		assertEquals(Integer.valueOf(ResourceManager.fonts[0].getHeight() >> 1), JewelDriver.get(level, "scrollY"));
		tap(d, pause);
		d.waitState(1);
		// hitAreas 6 picks quit, whose confirm page is state 8; hitAreas 0 there confirms.
		tap(d, area(level, "hitAreas", 6));
		d.waitState(8);
		tap(d, area(level, "hitAreas", 0));
		d.waitFor(LevelSelectScreen.class);
	}

	@Test
	public void aTappedOpenBonusLevelStartsItAndALockedOneDoesNot() throws Exception {
		JewelDriver d = new JewelDriver();
		// Sixty won levels open the bonus select.
		StoreRegistry.openStore(0);
		for (int i = 0; i < 60; i++) {
			ScoreRecord r = new ScoreRecord();
			r.level = i;
			r.stars = 1;
			StoreRegistry.scoreSerializer.write(r, i);
		}
		StoreRegistry.stores[0].save();
		LevelSelectScene select = (LevelSelectScene) d.toSelect(1);
		d.paint();
		// Item 6 is locked, so the select stays on top; item 0 starts bonus level 0.
		tap(d, area(select, "itemRects", 6));
		assertTrue(d.top() == select);
		tap(d, area(select, "itemRects", 0));
		LevelScreen level = (LevelScreen) d.waitFor(LevelScreen.class);
		assertEquals(Boolean.TRUE, JewelDriver.get(level, "bonusMode"));
		assertEquals(Integer.valueOf(0), JewelDriver.get(level, "levelNumber"));
	}

	@Test
	public void aDragOnTheHelpTextScrollsItHalfALineAndAPressBesideItDoesNot() throws Exception {
		JewelDriver d = new JewelDriver();
		d.toMainMenu();
		d.key(JewelDriver.LEFT);
		d.key(JewelDriver.FIRE);
		MenuScreen help = (MenuScreen) d.waitFor(MenuScreen.class);
		d.waitField("transitioning", Boolean.FALSE);
		Rect text = (Rect) JewelDriver.get(help, "textAreaBounds");
		// The text area slides in after transitioning clears.
		JewelDriver.waitStill(text);
		// Each drag moves scrollY by half a font height.
		int step = ResourceManager.fonts[0].getHeight() >> 1;
		d.event(JewelDriver.POINTER_PRESSED, text.getCenterX(), text.getCenterY());
		d.event(JewelDriver.POINTER_RELEASED, text.getCenterX(), text.getCenterY() - 30);
		assertEquals(Integer.valueOf(step), JewelDriver.get(help, "scrollY"));
		// A press just above the text area, at top - 1, is outside it, so that drag does not
		// scroll.
		d.event(JewelDriver.POINTER_PRESSED, text.getCenterX(), text.top - 1);
		d.event(JewelDriver.POINTER_RELEASED, text.getCenterX(), text.top - 40);
		assertEquals(Integer.valueOf(step), JewelDriver.get(help, "scrollY"));
		// Two downward drags: the first undoes the step, the second finds scrollY already at 0 and
		// leaves it there, and at the top the up arrow is hidden.
		d.event(JewelDriver.POINTER_PRESSED, text.getCenterX(), text.getCenterY());
		d.event(JewelDriver.POINTER_RELEASED, text.getCenterX(), text.getCenterY() + 30);
		d.event(JewelDriver.POINTER_PRESSED, text.getCenterX(), text.getCenterY());
		d.event(JewelDriver.POINTER_RELEASED, text.getCenterX(), text.getCenterY() + 30);
		assertEquals(Integer.valueOf(0), JewelDriver.get(help, "scrollY"));
		assertEquals(Boolean.FALSE, JewelDriver.get(help, "showUpArrow"));
	}
}
