/*
 * Tests the slot play from a game saved while betting, through SlotDriver's keys and direct edits
 * of SlotScreen fields. spinTo lets a real spin run until the reels stop. It then overwrites them
 * with a chosen loss or win before evaluation, so every payout, hold, gamble, free-spin and bonus
 * path can be reached without relying on chance.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import sk.minotra.a.GameScreen;

/** The play jobs, from a game saved while betting: spin, lines and bet, payouts, hold, gamble. */
public class SlotPlayTest {

	@After
	public void stopTheLoop() throws Exception {
		SlotDriver.stop();
	}

	@Test
	public void fireOnSpinTakesTheStakeAndTheReelsStopAndAreEvaluated() throws Exception {
		SlotDriver d = new SlotDriver(true);
		d.toPlay();
		SlotScreen p = d.player;
		assertEquals(1000, p.credit);
		// Nine lines at 5 stake 45. FIRE takes the stake at once, before the reels move: 1000 - 45
		// = 955.
		assertEquals(45, p.totalBet);
		SlotDriver.waitReady(p);
		d.key(SlotDriver.FIRE);
		assertTrue(p.spinStarting);
		assertEquals(955, p.credit);
		for (int i = 0; i < 400 && (p.spinStarting || p.spinning || p.state == 1); i++) {
			Thread.sleep(50);
		}
		assertFalse(p.spinning);
		assertTrue(p.state != 1);
	}

	@Test
	public void theButtonsStandApartPressedLabelsShiftByTheHoldersStepAndTheReelsKeepHalfASymbolAFrame() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		// 240x320, a 22 px lines button: 44 / 34 = 1
		assertEquals(1, p.pressOffset);
		int step = TestAccess.field(SlotScreen.class, "symbolStep").getInt(p);
		// The reels advance by half of symbolStep each frame.
		assertEquals(step >> 1, TestAccess.field(SlotScreen.class, "spinSpeed").getInt(p));
		// left to right: card, lines, bet up, bet down, spin; below them collect, black, red
		sk.minotra.ui.Rect[] row = { (sk.minotra.ui.Rect) SlotDriver.get(SlotScreen.class, p, "cardRect"), p.linesButtonRect, p.betUpRect, p.betDownRect, p.spinRect };
		sk.minotra.ui.Rect[] lower = { p.collectRect, p.gambleUpperRect, p.gambleLowerRect };
		// In both rows, each button's right edge (x + width) may touch the next button's x but
		// must not pass it.
		for (int i = 1; i < row.length; i++) {
			assertTrue(row[i - 1].x + row[i - 1].width <= row[i].x);
		}
		for (int i = 1; i < lower.length; i++) {
			assertTrue(lower[i - 1].x + lower[i - 1].width <= lower[i].x);
		}
	}

	@Test
	public void bettingRowCyclesLinesAndMovesTheBetUpAndDown() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		// From spin, LEFT steps to bet down (3), then bet up (2), then lines (1). FIRE on lines
		// wraps 9 to 1, so the total is 1 x 6 = 6.
		d.key(SlotDriver.LEFT);
		assertEquals(3, p.focus);
		d.key(SlotDriver.FIRE);
		assertEquals(4, p.betPerLine);
		d.key(SlotDriver.LEFT);
		d.key(SlotDriver.FIRE);
		d.key(SlotDriver.FIRE);
		assertEquals(6, p.betPerLine);
		d.key(SlotDriver.LEFT);
		assertEquals(1, p.focus);
		d.key(SlotDriver.FIRE);
		assertEquals(1, p.lines);
		assertEquals(6, p.totalBet);
	}

	@Test
	public void holdingBetUpRepeatsFasterAndStopsAtTheCreditForAllLines() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		d.key(SlotDriver.LEFT);
		d.key(SlotDriver.LEFT);
		assertEquals(2, p.focus);
		// keyPressed without keyReleased holds FIRE on bet up, so the screen repeats the step
		// itself.
		d.canvas.keyPressed(SlotDriver.FIRE);
		// the repeat counts game frames: wait for them rather than for a fixed time
		for (int i = 0; i < 400 && p.betPerLine <= 7; i++) {
			Thread.sleep(50);
		}
		assertTrue(p.betPerLine > 7);
		// The cap is the highest bet that covers all 9 lines: 1000 / 9 = 111 in integer division,
		// a total of 999.
		for (int i = 0; i < 400 && p.betPerLine != 111; i++) {
			Thread.sleep(50);
		}
		// held on past the cap, it stays there
		Thread.sleep(1000);
		d.canvas.keyReleased(SlotDriver.FIRE);
		// 1000 credits over 9 lines
		assertEquals(111, p.betPerLine);
		assertEquals(999, p.totalBet);
	}

	@Test
	public void threeOfAKindPaysItsLineTimesTheBetAndTheWildStandsIn() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		synchronized (d.canvas) {
			lose(p);
			p.reel0[1] = p.reel1[1] = p.reel2[1] = 5;
			evaluate(p);
			assertEquals(500, p.winAmount);
			assertEquals(100, p.lineWins[0]);
			assertTrue(p.winningLines[0]);
			// Symbol 1 on the middle reel keeps the total at 500, so it counts as the 5 there.
			p.reel1[1] = 1;
			evaluate(p);
			assertEquals(500, p.winAmount);
		}
	}

	@Test
	public void aHundredTimesLineWinShowsTheJackpotBannerOverTheReels() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		spinTo(d, true);
		// the winning line blinks for about 2.75 s first
		for (int i = 0; i < 1000 && !p.winShowing; i++) {
			Thread.sleep(20);
		}
		assertTrue(p.winShowing);
		assertEquals(2, p.winLevel);
		Image shot = Image.createImage(GameDisplay.width, GameDisplay.height);
		synchronized (d.canvas) {
			((GameScreen) SlotDriver.get(GameDisplay.class, d.canvas, "screen")).paint(shot.getGraphics());
		}
		Image banner = Image.createImage("/jackpot.png");
		int[] px = new int[3];
		// The screen pixel at the centre of the reels must match the banner's mid-height pixel at
		// a quarter or at three quarters of its width.
		shot.getRGB(px, 0, 1, GameDisplay.width >> 1, p.reelCenterY, 1, 1);
		banner.getRGB(px, 1, 1, banner.getWidth() >> 2, banner.getHeight() >> 1, 1, 1);
		banner.getRGB(px, 2, 1, banner.getWidth() * 3 >> 2, banner.getHeight() >> 1, 1, 1);
		assertTrue(px[0] == px[1] || px[0] == px[2]);
	}

	@Test
	public void aFirstLossOffersHoldAndFireHoldsAtMostTwoReels() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		spinTo(d, false);
		assertEquals(0, p.winAmount);
		assertTrue(p.holdPhase);
		SlotDriver.waitReady(p);
		// UP reaches the third hold button (holdFocusIds[2]). Each LEFT and FIRE then tries the
		// next reel down, and the third FIRE, on reel 0, is refused.
		d.key(SlotDriver.UP);
		assertEquals(SymbolTable.holdFocusIds[2], p.focus);
		d.key(SlotDriver.FIRE);
		d.key(SlotDriver.LEFT);
		d.key(SlotDriver.FIRE);
		d.key(SlotDriver.LEFT);
		d.key(SlotDriver.FIRE);
		assertTrue(p.held[2] && p.held[1]);
		assertFalse(p.held[0]);
	}

	@Test
	public void upperDoublesTheWinOnAHighCardAndCollectPaysItIn() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		spinTo(d, true);
		waitGamble(p);
		synchronized (d.canvas) {
			// With the card fixed at 12, RIGHT moves from collect (4) to upper (5), and a right
			// guess doubles 500 to 1000.
			p.gambleCard = 12;
		}
		d.key(SlotDriver.RIGHT);
		assertEquals(5, p.focus);
		d.key(SlotDriver.FIRE);
		assertEquals(1000, p.winAmount);
		waitGamble(p);
		int credit = p.credit;
		while (p.focus != 4) {
			d.key(SlotDriver.LEFT);
		}
		d.key(SlotDriver.FIRE);
		for (int i = 0; i < 400 && p.credit != credit + 1000; i++) {
			Thread.sleep(50);
		}
		assertEquals(credit + 1000, p.credit);
	}

	@Test
	public void twoScattersGiveThreeFreeSpinsPlayedWithoutStake() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		// Symbol 0 at reel 0 row 0 and reel 2 row 2 makes two scatters, worth 3 free spins.
		spinTo(d, new int[] { 0, 0, 0, 2, 2, 0 });
		assertEquals(3, p.freeSpins);
		assertTrue(p.freeSpinMode);
		for (int i = 0; i < 400 && p.freeSpins == 3; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, p.freeSpins);
		// After one free spin the credit is still 955, because only the paid spin took a stake.
		assertEquals(955, p.credit);
	}

	@Test
	public void twoBonusSymbolsOpenThePickAndAPickedWinGoesOnToTheGambleChoice() throws Exception {
		SlotDriver d = new SlotDriver(true);
		d.toPlay();
		SlotScreen p = d.player;
		ChoicePicker bonus = GameScreen.pet;
		SlotDriver.waitReady(p);
		// Symbol 2 at the same two cells opens the pick (substate 6). The wait also needs any
		// slide to have ended, since keys are ignored during one.
		spinTo(d, new int[] { 0, 0, 2, 2, 2, 2 });
		for (int i = 0; i < 400 && !(p.subState == 6 && bonus.phase == 0 && !GameScreen.slidingIn && !GameScreen.slidingOut); i++) {
			Thread.sleep(50);
		}
		assertEquals(0, bonus.phase);
		// RIGHT moves the selection, and that box is then forced to pay 500, so FIRE reveals it
		// (phase 1) and sets the win.
		d.key(SlotDriver.RIGHT);
		synchronized (d.canvas) {
			// a box of type 1 pays its value (type 2 gives that many free spins, type 0 nothing)
			bonus.types[bonus.selected] = 1;
			bonus.values[bonus.selected] = 500;
		}
		d.key(SlotDriver.FIRE);
		assertEquals(1, bonus.phase);
		assertEquals(500, p.winAmount);
		// after the reveal the win counts up and collect, upper and lower take keys again
		for (int i = 0; i < 400 && !(p.subState == 3 && p.inputEnabled); i++) {
			Thread.sleep(50);
		}
		assertEquals(500, p.shownWin);
		assertEquals(4, p.focus);
		assertTrue(p.inputEnabled);
	}

	@Test
	public void atABetOfAHundredAPickNeverDealsTwoBoxesTheSamePrize() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		ChoicePicker bonus = GameScreen.pet;
		// 9 lines at 100 (of the 1000 credits): the prizes are doubled
		p.betPerLine = 100;
		// Over 300 deals, every pair among the 3 boxes is compared: two paying boxes (type 1) must
		// never share a value.
		for (int n = 0; n < 300; n++) {
			bonus.randomize();
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < i; j++) {
					assertFalse(bonus.types[i] == 1 && bonus.types[j] == 1 && bonus.values[i] == bonus.values[j]);
				}
			}
		}
	}

	@Test
	public void upFromTheBetRowOpensThePaytableAndRightSoftClosesIt() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		// Focus 10 is the paytable button above the bet row. RIGHT_SOFT is sent only once the
		// panel has fully slid in (offset 0), and it turns the panel off at once.
		d.key(SlotDriver.UP);
		assertEquals(10, p.focus);
		d.key(SlotDriver.FIRE);
		for (int i = 0; i < 400 && !(GameScreen.gauge.active && GameScreen.slideOffset == 0 && !GameScreen.slidingIn && !GameScreen.slidingOut); i++) {
			Thread.sleep(50);
		}
		assertTrue(GameScreen.gauge.active);
		d.key(SlotDriver.RIGHT_SOFT);
		assertFalse(GameScreen.gauge.active);
		// the panel's slide-out clears dirty, then shows the scene
		for (int i = 0; i < 400 && (GameScreen.gauge.dirty || !p.shown); i++) {
			Thread.sleep(50);
		}
		d.waitFor(1, 0);
		assertTrue(p.shown);
	}

	@Test
	public void aNewSymbolNeverMakesAFourthBonusSymbolOnTheStrips() throws Exception {
		SlotDriver d = new SlotDriver(true);
		d.toPlay();
		SlotScreen p = d.player;
		synchronized (d.canvas) {
			for (int n = 0; n < 100; n++) {
				for (int i = 0; i < 10; i++) {
					// Indices 7-9 already hold three bonus symbols (2). Each of the 5 spawns from
					// position 0 must pick another symbol, and the i-th spawn is checked at index
					// i. The 100 rounds cover the random picks.
					p.reel0[i] = p.reel1[i] = p.reel2[i] = i < 7 ? 5 : 2;
				}
				p.reelPos[0] = 0;
				for (int i = 0; i < 5; i++) {
					p.spawnSymbol(0);
					assertTrue(p.reel0[i] != 2);
				}
			}
			p.reelOffset[0] = 0;
		}
	}

	/** Visible rows 0-2 of every reel hold symbols that win on no line. */
	static void lose(SlotScreen p) {
		int[][] reels = { p.reel0, p.reel1, p.reel2 };
		// rows[row][r] gives reel 0 the column 6, 5, 9, reel 1 the column 7, 7, 10 and reel 2 the
		// column 8, 5, 7. The middle row reads 5, 7, 5, so it has no three alike.
		int[][] rows = { { 6, 7, 8 }, { 5, 7, 5 }, { 9, 10, 7 } };
		for (int r = 0; r < 3; r++) {
			p.reelPos[r] = 0;
			for (int row = 0; row < 3; row++) {
				reels[r][row] = rows[row][r];
			}
		}
	}

	/** Spins, and sets the stopped reels to a middle-line win of 500 or to a loss before they are evaluated. */
	static void spinTo(SlotDriver d, boolean win) throws Exception {
		// The three triples put symbol 5 on row 1 of each reel.
		spinTo(d, win ? new int[] { 0, 1, 5, 1, 1, 5, 2, 1, 5 } : new int[0]);
	}

	/** As spinTo, with the given reel, row, symbol triples set over the loss. */
	static void spinTo(SlotDriver d, int[] cells) throws Exception {
		SlotScreen p = d.player;
		d.key(SlotDriver.FIRE);
		// Each wait lasts up to 20 s. Each triple is (reel, row, symbol): for example 2, 2, 0 sets
		// reel2[2] = 0.
		for (int i = 0; i < 800 && !p.evaluatePending; i++) {
			Thread.sleep(25);
		}
		synchronized (d.canvas) {
			lose(p);
			int[][] reels = { p.reel0, p.reel1, p.reel2 };
			for (int i = 0; i < cells.length; i += 3) {
				reels[cells[i]][cells[i + 1]] = cells[i + 2];
			}
		}
		// evaluateSpin runs after the flag is cleared: wait until it has left state 1 (or, out of credit, ended the game)
		for (int i = 0; i < 1000 && (p.evaluatePending || p.state == 1 && !GameScreen.gameOver); i++) {
			Thread.sleep(20);
		}
	}

	static void evaluate(SlotScreen p) {
		// State 1 is the state a stopped spin is evaluated in, as spinTo's wait shows.
		p.state = 1;
		p.evaluateSpin();
	}

	static void waitGamble(SlotScreen p) throws Exception {
		for (int i = 0; i < 400 && !(p.state == 2 && p.subState == 3 && p.lowerReady && p.inputEnabled); i++) {
			Thread.sleep(50);
		}
		assertEquals(3, p.subState);
	}
}
