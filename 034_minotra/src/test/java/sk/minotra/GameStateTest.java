package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import sk.minotra.cards.Cards;

/**
 * Klondike rules of GameState. Codes: suit * 13 + rank + 1; suits 0 and 3 black, 1 and 2 red.
 */
public class GameStateTest {

	private static GameState emptyBoard() {
		GameState s = new GameState();
		for (int c = 0; c < 7; c++) {
			for (int i = 0; i < 19; i++) {
				s.tableau[c][i] = Cards.EMPTY;
			}
		}
		return s;
	}

	private static void move(GameState s, int fromZone, int pos, int toZone) {
		s.setCursor(fromZone, pos);
		s.select();
		s.setCursor(toZone, 0);
		s.select();
	}

	@Test
	public void foundationsAndColumnsTakeOnlyLegalCards() {
		GameState s = emptyBoard();
		s.tableau[0][0] = 2; // two of suit 0
		move(s, 6, 0, 2);
		assertEquals(Cards.EMPTY, s.foundations[0]);
		assertEquals(2, s.tableau[0][0]);
		assertEquals(0, s.getHeldCount());

		s.tableau[0][0] = 1; // ace
		move(s, 6, 0, 2);
		assertEquals(1, s.foundations[0]);
		assertEquals(10, s.getScore());

		s.tableau[1][0] = 34; // eight, red
		s.tableau[2][0] = 20; // seven, red
		s.tableau[3][0] = 46; // seven, black
		move(s, 8, 0, 7);
		assertEquals(Cards.EMPTY, s.tableau[1][1]);
		move(s, 9, 0, 7);
		assertEquals(46, s.tableau[1][1]);
		assertEquals(Cards.EMPTY, s.tableau[3][0]);

		move(s, 8, 0, 9); // a seven does not go to an empty column
		assertEquals(20, s.tableau[2][0]);
		s.tableau[4][0] = 13; // king
		move(s, 10, 0, 9);
		assertEquals(13, s.tableau[3][0]);

		// a run moves together: the eight and the seven onto a black nine
		s.tableau[5][0] = 48; // nine, black
		move(s, 7, 0, 11);
		assertEquals(34, s.tableau[5][1]);
		assertEquals(46, s.tableau[5][2]);
		assertEquals(Cards.EMPTY, s.tableau[1][0]);
	}

	@Test
	public void drawThreeRecyclesTheWasteButTheSinglePassLevelDoesNot() {
		GameState s = new GameState();
		s.newGame(1);
		s.setCursor(0, 0);
		s.select();
		assertEquals(3, Cards.stackOffset(s.waste));
		assertEquals(3, s.getFannedCount());
		while (s.hasStock()) {
			s.select();
		}
		assertEquals(24, Cards.stackOffset(s.waste));
		int first = s.waste[23];
		s.select();
		assertTrue(s.hasStock());
		assertEquals(0, Cards.stackOffset(s.waste));
		s.select();
		assertEquals(first, s.waste[2]);

		s.newGame(2);
		s.setCursor(0, 0);
		for (int i = 0; i < 25; i++) {
			s.select();
		}
		assertFalse(s.hasStock());
		assertEquals(24, Cards.stackOffset(s.waste));
	}

	@Test
	public void turningACardScoresAndUndoTakesItBack() {
		GameState s = emptyBoard();
		s.tableau[0][0] = -30;
		s.setCursor(6, 0);
		s.select();
		assertEquals(30, s.tableau[0][0]);
		assertEquals(5, s.getScore());
		assertTrue(s.canUndo());
		s.undo();
		assertEquals(-30, s.tableau[0][0]);
		assertEquals(0, s.getScore());
		assertFalse(s.canUndo());
	}

	@Test
	public void autoMoveSendsTheHeldCardHomeOrPutsItBack() {
		GameState s = emptyBoard();
		s.tableau[0][0] = 14; // ace of suit 1
		s.tableau[1][0] = 3; // three of suit 0
		s.setCursor(6, 0);
		s.select();
		s.autoMove();
		assertEquals(14, s.foundations[0]);
		s.setCursor(7, 0);
		s.select();
		s.autoMove();
		assertEquals(3, s.tableau[1][0]);
		assertEquals(0, s.getHeldCount());
	}

	@Test
	public void savedGameLoadsWithHeldCardsPutBack() throws Exception {
		GameState s = new GameState();
		s.newGame(1);
		s.setCursor(12, 0);
		s.select();
		assertEquals(1, s.getHeldCount());
		int[] column = (int[]) s.tableau[6].clone();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		s.save(new DataOutputStream(bytes));
		GameState loaded = new GameState();
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1, loaded.getLevel());
		assertEquals(0, loaded.getHeldCount());
		assertTrue(loaded.tableau[6][6] > 0);
		assertArrayEquals(s.tableau[6], loaded.tableau[6]);
		assertEquals(column[6], Cards.EMPTY);
	}
}
