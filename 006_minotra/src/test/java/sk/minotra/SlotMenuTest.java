/*
 * Drives the slot machine's pause menu through SlotDriver, starting from a game saved while
 * betting. Each test presses keys and checks the screen state, the stored settings and the credit,
 * and @After stops the game loop.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import sk.minotra.a.GameScreen;
import sk.minotra.a.Settings;

/** Pause menu, save and resume, new game and game over. */
public class SlotMenuTest {

	@After
	public void stopTheLoop() throws Exception {
		SlotDriver.stop();
	}

	@Test
	public void rightSoftSavesThePlayAndTheWrappingMenuResumesIt() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		d.key(SlotDriver.LEFT);
		// LEFT from spin reaches bet down, so the bet falls from 5 to 4.
		d.key(SlotDriver.FIRE);
		assertEquals(4, d.player.betPerLine);
		d.key(SlotDriver.RIGHT_SOFT);
		d.waitFor(1, 2);
		// Zeroing the field before load shows the pause itself stored the new bet. The credit is
		// still 1000 because nothing was spun.
		Settings.savedBetPerLine = 0;
		Settings.load();
		assertEquals(4, Settings.savedBetPerLine);
		assertEquals(1000, Settings.savedCredit);
		// UP from the first entry wraps to the last, index 4, and DOWN wraps back to the entry
		// that resumes play.
		d.key(SlotDriver.UP);
		assertEquals(Integer.valueOf(4), SlotDriver.get(GameScreen.class, SlotDriver.get(GameDisplay.class, d.canvas, "screen"), "menuFocus"));
		d.key(SlotDriver.DOWN);
		d.key(SlotDriver.FIRE);
		d.waitFor(1, 0);
		assertEquals(4, d.player.betPerLine);
	}

	@Test
	public void aGameSavedWhileTheReelsRunOrBeforeTheyAreEvaluatedGoesOnAfterARestart() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		d.key(SlotDriver.FIRE);
		for (int i = 0; i < 1000 && !d.player.spinning; i++) {
			Thread.sleep(20);
		}
		d.key(SlotDriver.RIGHT_SOFT);
		// restart keeps the store, so the mid-spin save is loaded again. The second save is taken
		// while the stopped reels wait for evaluation.
		d = new SlotDriver(false, true);
		d.toPlay();
		for (int i = 0; i < 1000 && !d.player.evaluatePending; i++) {
			Thread.sleep(20);
		}
		d.key(SlotDriver.RIGHT_SOFT);
		d = new SlotDriver(false, true);
		d.toPlay();
		for (int i = 0; i < 400 && d.player.state == 1; i++) {
			Thread.sleep(50);
		}
		assertTrue(d.player.state != 1);
	}

	@Test
	public void newGameAfterConfirmStartsAgainWithAThousandCredits() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotPlayTest.spinTo(d, false);
		assertEquals(955, d.player.credit);
		d.key(SlotDriver.RIGHT_SOFT);
		d.waitFor(1, 2);
		// Two steps down is new game; 1/3 is its confirm, which LEFT_SOFT accepts.
		d.key(SlotDriver.DOWN);
		d.key(SlotDriver.DOWN);
		d.key(SlotDriver.FIRE);
		d.waitFor(1, 3);
		d.key(SlotDriver.LEFT_SOFT);
		d.waitFor(1, 0);
		assertEquals(1000, d.player.credit);
	}

	@Test
	public void losingTheLastCreditShowsTheNoticeAndAKeyStartsAgain() throws Exception {
		SlotDriver d = SlotDriver.readyToSpin();
		SlotScreen p = d.player;
		// 45 is exactly one stake, so a losing spin leaves 0 credit and ends the game.
		p.credit = p.shownCredit = 45;
		SlotPlayTest.spinTo(d, false);
		d.waitFor(1, 1);
		assertTrue(GameScreen.gameOver);
		d.key(SlotDriver.FIRE);
		d.key(SlotDriver.FIRE);
		d.waitFor(1, 0);
		assertEquals(1000, p.credit);
	}
}
