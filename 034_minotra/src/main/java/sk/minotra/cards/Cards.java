package sk.minotra.cards;

/**
 * Card codes: 0 is an empty slot, 1 to 52 a face-up card (suit * 13 + rank + 1, rank 0 the ace and
 * 12 the king; suits 0 and 3 black, 1 and 2 red) and the negative code a face-down card. A pile is an
 * array filled from index 0, empty slots after the cards.
 */
public final class Cards {
	public static final int EMPTY = 0;

	private Cards() {
	}

	/** The index after the pile's last card, which is its card count. */
	public static int stackOffset(int[] pile) {
		int n = 0;
		while (n < pile.length && pile[n] != EMPTY) {
			n++;
		}
		return n;
	}
}
