package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.util.CardUtils;

/**
 * Klondike rules of SolitaireGame, the board's model. Codes: 1-52, suit (code - 1) / 13; suits of
 * the same parity share a colour.
 */
public class SolitaireGameTest {

	private static SolitaireGame emptyBoard() {
		SolitaireGame s = new SolitaireGame();
		s.deal(0);
		for (int c = 0; c < 7; c++) {
			CardUtils.clear(s.tableau[c]);
		}
		return s;
	}

	private static void move(SolitaireGame s, int fromSlot, int row, int toSlot) {
		s.setCursor(fromSlot, row);
		s.pickUp();
		s.setCursor(toSlot, 0);
		s.pickUp();
	}

	@Test
	public void foundationsAndColumnsTakeOnlyLegalCards() {
		SolitaireGame s = emptyBoard();
		s.tableau[0][0] = 2; // two of suit 0
		move(s, 6, 0, 2);
		assertEquals(CardUtils.EMPTY, s.foundations[0]);
		assertEquals(2, s.tableau[0][0]);
		assertEquals(0, s.getHandSize());

		s.tableau[0][0] = 1; // ace
		move(s, 6, 0, 2);
		assertEquals(1, s.foundations[0]);

		s.tableau[1][0] = 34; // eight of suit 2
		s.tableau[2][0] = 7; // seven of suit 0: same colour
		s.tableau[3][0] = 46; // seven of suit 3
		move(s, 8, 0, 7);
		assertEquals(CardUtils.EMPTY, s.tableau[1][1]);
		assertEquals(7, s.tableau[2][0]);
		move(s, 9, 0, 7);
		assertEquals(46, s.tableau[1][1]);
		assertEquals(CardUtils.EMPTY, s.tableau[3][0]);

		move(s, 8, 0, 9); // a seven does not go to an empty column
		assertEquals(7, s.tableau[2][0]);
		s.tableau[4][0] = 13; // king
		move(s, 10, 0, 9);
		assertEquals(13, s.tableau[3][0]);

		// a run moves together: the eight and the seven onto a nine of suit 3
		s.tableau[5][0] = 48;
		move(s, 7, 0, 11);
		assertEquals(34, s.tableau[5][1]);
		assertEquals(46, s.tableau[5][2]);
		assertEquals(CardUtils.EMPTY, s.tableau[1][0]);
	}

	@Test
	public void drawThreeRecyclesTheStockButTheSinglePassModeDoesNot() {
		SolitaireGame s = new SolitaireGame();
		s.deal(1);
		s.setCursor(0, 0);
		s.pickUp();
		assertEquals(3, SolitaireTest.waste(s));
		assertEquals(23, s.getStockIndex());
		while (s.hasHiddenStock()) {
			s.pickUp();
		}
		assertEquals(24, SolitaireTest.waste(s));
		s.pickUp();
		assertTrue(s.hasHiddenStock());
		assertEquals(0, SolitaireTest.waste(s));
		s.pickUp();
		assertEquals(3, SolitaireTest.waste(s));

		s.deal(2);
		s.setCursor(0, 0);
		for (int i = 0; i < 25; i++) {
			s.pickUp();
		}
		assertFalse(s.hasHiddenStock());
		assertEquals(24, SolitaireTest.waste(s));
	}

	@Test
	public void undoTakesBackAFlipAndAMoveButNotATurnedCard() {
		SolitaireGame s = emptyBoard();
		CardUtils.clear(s.stock);
		s.stock[23] = -25; // queen of suit 1
		s.tableau[0][0] = 13; // king of suit 0
		s.setCursor(0, 0);
		s.pickUp();
		assertEquals(25, s.stock[23]);
		s.applyPendingAction();
		assertEquals(-25, s.stock[23]);
		s.pickUp();
		move(s, 1, 0, 6);
		assertEquals(25, s.tableau[0][1]);
		assertTrue(s.hasPendingAction());
		s.applyPendingAction();
		assertEquals(CardUtils.EMPTY, s.tableau[0][1]);
		assertEquals(1, SolitaireTest.waste(s));

		s.tableau[1][0] = -30;
		s.setCursor(7, 0);
		s.pickUp();
		assertEquals(30, s.tableau[1][0]);
		assertFalse(s.hasPendingAction());
	}

	@Test
	public void aHeldCardGoesToTheFoundationOfItsSuit() {
		SolitaireGame s = emptyBoard();
		s.tableau[0][0] = 14; // ace of suit 1
		s.setCursor(6, 0);
		s.pickUp();
		s.autoMoveToFoundation();
		assertEquals(14, s.foundations[0]);
		assertEquals(0, s.getHandSize());

		// up with a card jumps to its suit's pile, also past a pile topped by a king
		s.foundations[0] = 13;
		s.foundations[1] = 15;
		s.tableau[0][0] = 16;
		s.setCursor(6, 0);
		s.pickUp();
		s.handleKey((short) 2);
		assertEquals(3, s.cursor);
		s.pickUp();
		assertEquals(16, s.foundations[1]);
	}
}
