package sk.minotra.util;

/**
 * Helpers on card piles: int arrays of card codes (1-52, negative when face-down) with EMPTY in the
 * free slots.
 */
public final class CardUtils {
  /** A free slot. Not 0 (the stock-flip undo code), not a card, and not a multiple of 13 (a king). */
  public static final int EMPTY = -100;

  private CardUtils() {
  }

  public static void swap(int[] pile, int i, int j) {
    int t = pile[i];
    pile[i] = pile[j];
    pile[j] = t;
  }

  /** Fills the pile with EMPTY. */
  public static void clear(int[] pile) {
    for (int i = 0; i < pile.length; i++)
      pile[i] = EMPTY;
  }

  /** Number of slots that hold a card. */
  public static int countCards(int[] pile) {
    int n = 0;
    for (int i = 0; i < pile.length; i++)
      if (pile[i] != EMPTY) n++;
    return n;
  }

  /** Index of the last slot that holds a card, or -1. */
  public static int topIndex(int[] pile) {
    for (int i = pile.length - 1; i >= 0; i--)
      if (pile[i] != EMPTY) return i;
    return -1;
  }

  /** The last card of the pile, or EMPTY. */
  public static int topCard(int[] pile) {
    int i = topIndex(pile);
    return i < 0 ? EMPTY : pile[i];
  }

  /** Puts the card into the first free slot. */
  public static void pushCard(int[] pile, int card) {
    for (int i = 0; i < pile.length; i++)
      if (pile[i] == EMPTY) {
        pile[i] = card;
        return;
      }
  }

  /** Takes the card out of the pile (its slot becomes EMPTY) and returns its index, or -1 if absent. */
  public static int columnFor(int[] pile, int card) {
    for (int i = 0; i < pile.length; i++)
      if (pile[i] == card) {
        pile[i] = EMPTY;
        return i;
      }
    return -1;
  }
}
