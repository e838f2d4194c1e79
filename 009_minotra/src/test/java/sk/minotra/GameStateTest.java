/*
 * Checks GameState's rules on a SlotGame built with null arguments. Private fields are forced by
 * reflection to place reels, wins and trail fields directly.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * The fruit machine's rules: nudges, the gamble, wagons starting the trail and the trail's
 * settlements.
 */
public class GameStateTest {
	private GameState g;

	@Before
	public void setUp() {
		g = new GameState(new SlotGame(null, null, null));
	}

	private void set(String name, Object value) throws Exception {
		Field f = GameState.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(g, value);
	}

	@Test
	public void nudgeMovesReelDownAndCanLineUpAWin() throws Exception {
		set("stops", new int[] { 1, 1, 2 });
		set("nudges", new Integer(2));
		assertTrue(g.isNudging());
		// Nudging reel 0 from stop 1 leaves fruit 0 in its middle row and uses one of the two
		// nudges. The line then pays 40.
		g.nudge(0);
		g.checkWin();
		assertEquals(0, g.getReelFruits(0)[1]);
		assertEquals(1, g.getNudges());
		assertEquals(40, g.getPendingWin());
	}

	@Test
	public void gambleUpDoublesDownLoses() throws Exception {
		set("pendingWin", new Integer(300));
		assertTrue(g.canGamble());
		// Gambling 300 with low set doubles it to 600, and the next gamble loses it all. A win of
		// 4000 cannot be gambled.
		g.setGambleLow(true);
		g.gamble();
		assertEquals(600, g.getPendingWin());
		g.setGambleLow(false);
		g.gamble();
		assertEquals(0, g.getPendingWin());
		set("pendingWin", new Integer(4000));
		assertFalse(g.canGamble());
	}

	@Test
	public void nineWagonsStartTheTrail() throws Exception {
		// three held reels with 3 coins each on the line, no win
		set("stops", new int[] { 10, 10, 11 });
		for (int i = 0; i < 3; i++) {
			g.setHeld(i, true);
		}
		// Holding all reels on stops 10, 10, 11 costs the stake (2000 to 1980) and pays nothing.
		// It starts the trail at field 0 and empties the wagons.
		g.spin();
		assertEquals(1980, g.getCredit());
		assertFalse(g.hasWin());
		assertTrue(g.isTrailActive());
		assertEquals(0, g.getTrailPosition());
		assertEquals(0, g.getWagonCount());
	}

	@Test
	public void trailSettlementsFillLoseOrBankThePot() throws Exception {
		set("trailActive", Boolean.TRUE);
		// The pot goes to 200 at field 0 and is tripled to 600 at field 11. At field 12 it gains
		// the 100 hi-lo stake (700) when 9 beats 5 on higher. endTrail banks it: 2000 + 700 =
		// 2700. Field 7 then loses the pot and ends the trail, leaving the credit as it was.
		assertFalse(g.checkBust()); // field 0: +2 pounds
		assertEquals(200, g.getTrailPot());
		set("trailPosition", new Integer(11));
		g.setMultiplier(3);
		assertFalse(g.checkBust());
		assertEquals(600, g.getTrailPot());
		set("trailPosition", new Integer(12));
		g.setHiLoStake(100);
		g.setHiLoCard(5);
		g.setHigher(true);
		g.revealHiLoCard(9);
		assertFalse(g.checkBust());
		assertEquals(700, g.getTrailPot());
		assertEquals(9, g.getHiLoCard());
		g.endTrail();
		assertEquals(2700, g.getCredit());
		assertFalse(g.isTrailActive());

		set("trailActive", Boolean.TRUE);
		set("trailPot", new Integer(500));
		set("trailPosition", new Integer(7)); // bank robbery
		assertTrue(g.checkBust());
		assertEquals(0, g.getTrailPot());
		assertFalse(g.isTrailActive());
		assertEquals(2700, g.getCredit());
	}
}
