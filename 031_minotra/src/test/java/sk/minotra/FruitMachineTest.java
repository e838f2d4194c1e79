package sk.minotra;

import static sk.minotra.TestAccess.deleteStore;
import static sk.minotra.TestAccess.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.game.GameCore;
import sk.minotra.game.SaveData;
import sk.minotra.ui.Rect;

/**
 * The jobs of the fruit machine (part 031), started as the suite starts MainApp and driven through
 * its Screen: startup, the guided round, spins, lines and bet, holds, collect, gamble, bonus games,
 * card board, pay table, menu screens, pause with save and restore, and game over; the same
 * jobs by touch: the buttons, a lane cell's payline, the card pick, dragging the pay table and
 * the guided round's buttons.
 */
public class FruitMachineTest {
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, DOWN = -2, RIGHT = -4;

	private MainApp midlet;
	private Screen screen;

	@Before
	public void start() throws Exception {
		EmulatorBoot.boot();
		deleteStore("fruitmachine");
		SaveData.saved = false;
		launch();
	}

	/** Starts the MIDlet afresh with the game's statics back at a first start. */
	private void launch() throws Exception {
		field(GameCore.class, "mode").setInt(null, 0);
		field(GameCore.class, "subMode").setInt(null, 0);
		String[] flags = {"roundOver", "slidingIn", "slidingOut", "pendingSlide", "pendingEnd", "pendingCash", "pendingSpin"};
		for (int i = 0; i < flags.length; i++) {
			field(GameCore.class, flags[i]).setBoolean(null, false);
		}
		GameCore.slotMachine = new SlotMachine();
		GameCore.cellBoard = new CellBoard();
		GameCore.scrollBar = new BettingPanel();
		GameCore.bonusWheel = new StageController();
		GameCore.scrollVelocity = 0;
		midlet = new MainApp();
		midlet.startApp();
		screen = (Screen) field(MainApp.class, "screen").get(midlet);
	}

	@After
	public void stop() {
		midlet.destroyApp(true);
	}

	private static int mode() throws Exception {
		return field(GameCore.class, "mode").getInt(null) * 10 + field(GameCore.class, "subMode").getInt(null);
	}

	private static void waitMode(int m) throws Exception {
		for (int i = 0; i < 1000 && (mode() != m || GameCore.slidingIn || GameCore.slidingOut); i++) {
			Thread.sleep(20);
		}
		assertEquals(m, mode());
		Thread.sleep(60);
	}

	private void key(int code) throws Exception {
		screen.keyPressed(code);
		screen.keyReleased(code);
		Thread.sleep(60);
	}

	/** Title cut short, language grid and sound prompt (no sound): a new game with the guided round. */
	private SlotMachine toPlay() throws Exception {
		cutTitle();
		waitMode(3);
		key(FIRE);
		waitMode(4);
		key(RIGHT_SOFT);
		waitMode(10);
		return GameCore.slotMachine;
	}

	/** Past the guided round, with the 9 lines at 5 that it has the player set: the step from its stage 24 ends it. */
	private SlotMachine toFreePlay() throws Exception {
		SlotMachine m = toPlay();
		m.activeLines = 9;
		m.betPerLine = 5;
		// once its first text stands
		for (int i = 0; i < 1000 && (GameCore.bonusWheel.waiting || GameCore.bonusWheel.complete); i++) {
			Thread.sleep(20);
		}
		GameCore.bonusWheel.stage = 24;
		GameCore.bonusWheel.nextStage();
		assertFalse(GameCore.bonusWheel.active);
		// the buttons light up one after another before the machine takes keys
		for (int i = 0; i < 1000 && !m.inputEnabled; i++) {
			Thread.sleep(20);
		}
		assertTrue(m.inputEnabled);
		return m;
	}

	private static void waitIdle(SlotMachine m) throws Exception {
		for (int i = 0; i < 1000 && (m.state == 1 || m.reelsSpinning); i++) {
			Thread.sleep(20);
		}
		assertFalse(m.reelsSpinning);
	}

	/**
	 * The finished board or the open pay table has slid in (the machine's slide-out that it asks for
	 * taken, no slide running): it takes keys and taps, which are dropped while a slide runs.
	 */
	private static void waitOverlayShown(SlotMachine m) throws Exception {
		for (int i = 0; i < 1000 && (GameCore.pendingEnd || m.overlayHidden || GameCore.slidingOut || GameCore.slidingIn); i++) {
			Thread.sleep(20);
		}
		assertFalse(m.overlayHidden);
		waitMode(10);
	}

	/** The gamble screen takes keys once its buttons have lit up. */
	private static void toGamble(SlotMachine m) throws Exception {
		m.updateCreditSteps();
		m.startGamble();
		for (int i = 0; i < 1000 && !m.inputEnabled; i++) {
			Thread.sleep(20);
		}
		assertTrue(m.inputEnabled);
	}

	/** A tap held for the given time, at the middle of r. */
	private void tap(Rect r, int holdMs) throws Exception {
		screen.pointerPressed(r.getCenterX(), r.getCenterY());
		Thread.sleep(holdMs);
		screen.pointerReleased(r.getCenterX(), r.getCenterY());
		Thread.sleep(60);
	}

	/** Any key cuts the title short. */
	private void cutTitle() throws Exception {
		waitMode(2);
		key(FIRE);
	}

	@Test
	public void startupPicksLanguageAndSoundThenStartsGuidedRound() throws Exception {
		cutTitle();
		waitMode(3);
		key(RIGHT);
		key(FIRE);
		waitMode(4);
		assertEquals("de", GameAssets.language);
		assertEquals("ENABLE SOUND?", GameAssets.sounds[0].getText(2));
		key(LEFT_SOFT);
		waitMode(10);
		assertTrue(SaveData.soundOn);
		assertTrue(GameCore.bonusWheel.active);
		assertEquals(1000, GameCore.slotMachine.credit);
	}

	@Test
	public void guidedRoundRunsToItsEndWithAWinningSpin() throws Exception {
		SlotMachine m = toPlay();
		StageController w = GameCore.bonusWheel;
		for (int i = 0; i < 400 && w.active; i++) {
			if (!w.complete && !w.waiting) {
				key(FIRE);
			}
			Thread.sleep(60);
		}
		assertFalse(w.active);
		assertEquals(25, w.stage);
		// the lines button the round points at blinks with the round's second flash
		w.active = true;
		w.ready = false;
		Image shot = Image.createImage(Screen.width, Screen.height);
		StageController.paintLayer(shot.getGraphics(), 1, false, true);
		int[] px = new int[2];
		shot.getRGB(px, 0, 1, m.betArea.getCenterX() - (GameCore.linesButtonOff.getWidth() >> 1) + 2,
				m.betArea.getCenterY() - (GameCore.linesButtonOff.getHeight() >> 1) + 2, 1, 1);
		GameCore.linesButtonOff.getRGB(px, 1, 1, 2, 2, 1, 1);
		w.active = false;
		assertEquals(px[1], px[0]);
		assertEquals(9, m.activeLines);
		assertTrue(m.credit > 1000 - 45);
	}

	@Test
	public void spinTakesTheBetAndStopsTheReels() throws Exception {
		SlotMachine m = toFreePlay();
		assertEquals(0, m.menuIndex);
		key(FIRE);
		assertEquals(1000 - 45, m.credit);
		for (int i = 0; i < 1000 && !m.reelsSpinning; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, m.state);
		waitIdle(m);
		for (int i = 0; i < 1000 && m.state == 1; i++) {
			Thread.sleep(20);
		}
		assertTrue(m.state != 1);
	}

	@Test
	public void threeEqualSymbolsPayEveryPlayedLine() throws Exception {
		SlotMachine m = toFreePlay();
		// symbol 3 pays 50 times the bet per line
		Arrays.fill(m.reelSymbolsA, 3);
		Arrays.fill(m.reelSymbolsB, 3);
		Arrays.fill(m.reelSymbolsC, 3);
		m.state = 1;
		m.spin();
		assertEquals(9 * 5 * 50, m.winAmount);
		assertEquals(2, m.state);
	}

	/** Scores a spin whose reels stand on the given symbols (the bet already taken). */
	private static void scoreSpin(SlotMachine m, int a, int b, int c) {
		Arrays.fill(m.reelSymbolsA, a);
		Arrays.fill(m.reelSymbolsB, b);
		Arrays.fill(m.reelSymbolsC, c);
		m.state = 1;
		m.spin();
	}

	@Test
	public void aLosingSpinOffersTwoHolds() throws Exception {
		SlotMachine m = toFreePlay();
		scoreSpin(m, 4, 6, 8);
		assertEquals(2, m.state);
		assertEquals(0, m.substate);
		for (int i = 0; i < 1000 && !(m.state == 0 && m.inputEnabled); i++) {
			Thread.sleep(20);
		}
		for (int id = 7; id <= 9; id++) {
			m.menuIndex = id;
			key(FIRE);
		}
		assertTrue(m.holdLocked[0] && m.holdLocked[1]);
		assertFalse(m.holdLocked[2]);
	}

	@Test
	public void bonusSymbolsGiveBonusGamesAndCardSymbolsTheBoard() throws Exception {
		SlotMachine m = toFreePlay();
		scoreSpin(m, 0, 6, 0);
		assertTrue(m.bonusLevel >= 3);
		SlotMachine n = GameCore.slotMachine;
		n.bonusLevel = 0;
		n.bonusActive = false;
		scoreSpin(n, 2, 6, 2);
		CellBoard board = GameCore.cellBoard;
		for (int i = 0; i < 1000 && !(board.finished && board.phase == 0); i++) {
			Thread.sleep(20);
		}
		assertTrue(board.finished && board.phase == 0);
		// the machine slides out and the board in
		waitOverlayShown(n);
		// while the board slides out (phase 4) its cards, turned back, are drawn as when waiting
		CellBoard copy = new CellBoard();
		copy.layoutCells();
		Arrays.fill(copy.revealed, true);
		int[] px = new int[2];
		int x = ((int[]) field(CellBoard.class, "cellX").get(copy))[1];
		int y = ((int[]) field(CellBoard.class, "cellY").get(copy))[1];
		for (int k = 0; k < 2; k++) {
			copy.phase = 4 * k;
			Image shot = Image.createImage(Screen.width, Screen.height);
			copy.paint(shot.getGraphics());
			shot.getRGB(px, k, 1, x, y, 1, 1);
		}
		assertEquals(px[0], px[1]);
		// a special card adds its bonus games, which start once the board has slid out
		board.cellTypes[board.cursor] = 2;
		board.cellValues[board.cursor] = 5;
		key(FIRE);
		for (int i = 0; i < 1000 && !(n.state == 1 && n.bonusActive); i++) {
			Thread.sleep(20);
		}
		assertFalse(board.active);
		assertEquals(4, n.bonusLevel);
		assertTrue(n.bonusActive && n.state == 1);
	}

	@Test
	public void theBoardNeverDealsTwoPointCardsTheSameValue() throws Exception {
		SlotMachine m = toFreePlay();
		// 100 a line doubles the point values
		m.betPerLine = 100;
		CellBoard board = new CellBoard();
		for (int n = 0; n < 300; n++) {
			board.generateCells();
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < i; j++) {
					assertFalse(board.cellTypes[i] == 1 && board.cellTypes[j] == 1 && board.cellValues[i] == board.cellValues[j]);
				}
			}
		}
	}

	@Test
	public void linesWrapAndBetFollowsTheCredit() throws Exception {
		SlotMachine m = toFreePlay();
		m.menuIndex = 1;
		key(FIRE);
		assertEquals(1, m.activeLines);
		m.menuIndex = 2;
		key(FIRE);
		for (int i = 0; i < 1000 && m.betPerLine == 5; i++) {
			Thread.sleep(20);
		}
		assertTrue(m.betPerLine > 5);
		assertEquals(m.betPerLine * m.activeLines, m.totalBet);
		// a lane cell shows its line: cell 4 holds line 1
		m.menuIndex = GameConstants.lineMenuIds[4];
		key(FIRE);
		assertTrue(m.lineLit[0]);
	}

	@Test
	public void gambleHighDoublesOnAHighCard() throws Exception {
		SlotMachine m = toFreePlay();
		m.winAmount = 100;
		toGamble(m);
		m.gambleCard = 12;
		m.menuIndex = 5;
		key(FIRE);
		assertEquals(200, m.winAmount);
		m.startGamble();
		m.gambleCard = 3;
		m.guessHigh();
		assertEquals(0, m.winAmount);
	}

	@Test
	public void collectMovesTheWinIntoTheCredit() throws Exception {
		SlotMachine m = toFreePlay();
		m.winAmount = 300;
		toGamble(m);
		assertEquals(4, m.menuIndex);
		key(FIRE);
		for (int i = 0; i < 1000 && m.credit != 1300; i++) {
			Thread.sleep(20);
		}
		assertEquals(1300, m.credit);
	}

	@Test
	public void payTableOpensScrollsAndCloses() throws Exception {
		SlotMachine m = toFreePlay();
		m.menuIndex = 10;
		key(FIRE);
		BettingPanel table = GameCore.scrollBar;
		for (int i = 0; i < 1000 && !(table.confirmed && table.confirmArmed && !GameCore.slidingOut && !GameCore.slidingIn); i++) {
			Thread.sleep(20);
		}
		assertTrue(table.confirmArmed);
		waitOverlayShown(m);
		// the game loop scrolls while the key is held: held until its next frames have run
		screen.keyPressed(DOWN);
		for (int i = 0; i < 1000 && table.scrollPos == 0; i++) {
			Thread.sleep(20);
		}
		screen.keyReleased(DOWN);
		assertTrue(table.scrollPos > 0);
		key(RIGHT_SOFT);
		for (int i = 0; i < 1000 && table.confirmed; i++) {
			Thread.sleep(20);
		}
		assertFalse(table.confirmed);
	}

	@Test
	public void menuOpensHelpAboutAndTheExitQuestion() throws Exception {
		toFreePlay();
		key(RIGHT_SOFT);
		waitMode(12);
		assertTrue(SaveData.saved);
		// item 1 turns the sound (declined at the start) on and off in place
		key(DOWN);
		key(FIRE);
		for (int i = 0; i < 1000 && !SaveData.soundOn; i++) {
			Thread.sleep(20);
		}
		assertTrue(SaveData.soundOn);
		key(FIRE);
		for (int i = 0; i < 1000 && SaveData.soundOn; i++) {
			Thread.sleep(20);
		}
		assertFalse(SaveData.soundOn);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitMode(14);
		key(RIGHT_SOFT);
		waitMode(12);
		key(RIGHT_SOFT);
		waitMode(16);
		key(RIGHT_SOFT);
		waitMode(12);
	}

	@Test
	public void pauseSavesTheGameThatTheNextStartRestores() throws Exception {
		SlotMachine m = toFreePlay();
		m.credit = 777;
		m.bonusLevel = 7;
		// the host pauses the MIDlet and starts it again: the canvas pauses and resumes
		midlet.pauseApp();
		assertEquals(12, mode());
		assertTrue(SaveData.saved);
		midlet.startApp();
		assertFalse(screen.isPaused());
		midlet.destroyApp(true);
		SaveData.saved = false;
		SaveData.credit = 0;
		launch();
		toPlay();
		assertFalse(GameCore.bonusWheel.active);
		m = GameCore.slotMachine;
		assertEquals(777, m.credit);
		assertEquals(7, m.bonusLevel);
		// the restored machine takes a spin
		for (int i = 0; i < 1000 && !(m.inputEnabled && m.payTableReady); i++) {
			Thread.sleep(20);
		}
		key(FIRE);
		assertEquals(777 - 45, m.credit);
	}

	@Test
	public void aLosingSpinOnTheLastCreditEndsTheRound() throws Exception {
		SlotMachine m = toFreePlay();
		// the bet has taken the last credit and the reels stand on no win
		m.credit = 0;
		m.updateCreditSteps();
		Arrays.fill(m.reelSymbolsA, 4);
		Arrays.fill(m.reelSymbolsB, 6);
		Arrays.fill(m.reelSymbolsC, 8);
		m.state = 1;
		m.spin();
		assertEquals(0, m.winAmount);
		waitMode(11);
		assertTrue(GameCore.roundOver);
		key(FIRE);
		key(FIRE);
		waitMode(10);
		assertEquals(1000, GameCore.slotMachine.credit);
	}

	@Test
	public void tapsOnTheButtonsPlayTheMachine() throws Exception {
		SlotMachine m = toFreePlay();
		// in the gamble screen: high on a high card doubles the win, collect moves it to the credit
		m.winAmount = 100;
		toGamble(m);
		m.gambleCard = 12;
		tap(m.gambleHighArea, 0);
		assertEquals(200, m.winAmount);
		for (int i = 0; i < 1000 && !(m.substate == 3 && m.inputEnabled); i++) {
			Thread.sleep(20);
		}
		tap(m.collectArea, 0);
		for (int i = 0; i < 1000 && !(m.credit == 1200 && m.state == 0 && m.inputEnabled); i++) {
			Thread.sleep(20);
		}
		assertEquals(1200, m.credit);
		// lines, bet up and start
		tap(m.betArea, 0);
		assertEquals(1, m.activeLines);
		tap(m.nudgeRightArea, 400);
		assertTrue(m.betPerLine > 5);
		int bet = m.betPerLine;
		tap(m.startArea, 0);
		assertEquals(1200 - bet, m.credit);
	}

	@Test
	public void tapsOnTheHoldsHoldTwoReelsAtMost() throws Exception {
		SlotMachine m = toFreePlay();
		scoreSpin(m, 4, 6, 8);
		for (int i = 0; i < 1000 && !(m.state == 0 && m.inputEnabled); i++) {
			Thread.sleep(20);
		}
		for (int reel = 0; reel < 3; reel++) {
			tap(m.holdButtonAreas[reel], 0);
		}
		assertTrue(m.holdLocked[0] && m.holdLocked[1]);
		assertFalse(m.holdLocked[2]);
	}

	@Test
	public void aTapOnALaneCellShowsItsLine() throws Exception {
		SlotMachine m = toFreePlay();
		Rect[] cells = (Rect[]) field(SlotMachine.class, "reelCellAreas").get(m);
		// cell 13 holds line 1
		tap(cells[13], 0);
		assertTrue(m.lineLit[0]);
		assertFalse(m.lineLit[1]);
	}

	@Test
	public void aTapPicksACardOfTheBoard() throws Exception {
		SlotMachine m = toFreePlay();
		scoreSpin(m, 2, 6, 2);
		CellBoard board = GameCore.cellBoard;
		for (int i = 0; i < 1000 && !(board.finished && board.phase == 0); i++) {
			Thread.sleep(20);
		}
		waitOverlayShown(m);
		int win = m.winAmount;
		board.cellTypes[4] = 1;
		board.cellValues[4] = 300;
		Rect[] cards = (Rect[]) field(CellBoard.class, "cellBounds").get(board);
		tap(cards[4], 0);
		assertEquals(4, board.cursor);
		assertEquals(1, board.phase);
		assertEquals(win + 300, m.winAmount);
	}

	@Test
	public void dragScrollsThePayTable() throws Exception {
		SlotMachine m = toFreePlay();
		tap(m.payTableArea, 0);
		BettingPanel table = GameCore.scrollBar;
		for (int i = 0; i < 1000 && !(table.confirmed && table.confirmArmed && !GameCore.slidingOut && !GameCore.slidingIn); i++) {
			Thread.sleep(20);
		}
		assertTrue(table.confirmArmed);
		waitOverlayShown(m);
		int x = Screen.width >> 1, y = GameCore.messageBox.getCenterY();
		screen.pointerPressed(x, y);
		for (int k = 1; k <= 4; k++) {
			screen.pointerDragged(x, y - 10 * k);
			Thread.sleep(60);
		}
		screen.pointerReleased(x, y - 40);
		// the loop applies the drag and lets the scroll run out
		for (int i = 0; i < 1000 && (table.scrollPos == 0 || GameCore.scrollVelocity != 0); i++) {
			Thread.sleep(20);
		}
		assertTrue(table.scrollPos > 0);
		// the arrow box above scrolls back by a line at a tap
		int pos = table.scrollPos;
		tap(table.upperBounds, 0);
		assertEquals(Math.max(0, pos - GameCore.font.getHeight()), table.scrollPos);
	}

	@Test
	public void theGuidedRoundTakesTapsOnTheButtonItPointsAt() throws Exception {
		SlotMachine m = toPlay();
		StageController w = GameCore.bonusWheel;
		Rect anywhere = new Rect(0, 0, 4, 4);
		// taps cut its texts short; on stage 6 the lines button takes taps until 9 lines play
		for (int i = 0; i < 200 && w.stage < 7; i++) {
			tap(w.stage == 6 ? m.betArea : anywhere, 0);
		}
		assertEquals(9, m.activeLines);
		assertTrue(w.stage >= 7);
	}
}
