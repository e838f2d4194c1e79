package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.game.Game;
import sk.minotra.game.RandomUtil;
import sk.minotra.util.CardUtils;

/**
 * Cards are indices 1-52; the sign marks face-up (positive) or face-down (negative). Rank is index
 * % 13, with 1 an ace and 0 a king. Suit is (index - 1) / 13, and suit parity gives the colour.
 * Example: 26 is the king of suit 1.
 */
public final class SolitaireGame implements Game {

  /** All 52 card indices in sequence (1-52), used as a pool to deal from. */
  private static int[] deckIndices = {
      1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
      15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
      27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38,
      39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
      51, 52
  };

  /**
   * Stock (draw pile). Positive values are face-up cards; negative values are
   * face-down. Holds up to 24 cards.
   */
  public int[] stock = new int[24];

  /**
   * Foundation piles. Value is the card index of the top card placed, or
   * {@link CardUtils#EMPTY} if empty.
   */
  public int[] foundations = new int[4];

  /**
   * Tableau columns. Each column is an array of card indices; negative means
   * face-down, positive means face-up. Up to 19 cards tall (6 face-down cards
   * plus a full run of 13).
   */
  public int[][] tableau = new int[7][19];

  /** Cards currently picked up and held by the cursor. */
  public int[] hand = new int[19];

  /** Column/slot index of the cursor: 0 = stock, 1 = waste, 2-5 = foundations, 6-12 = tableau. */
  public int cursor;

  /** Row offset within the face-up run of the current tableau column. */
  public int cursorRow;

  /**
   * Column/slot the current hand was picked up from; used to return cards
   * if a drop is invalid.
   */
  private int heldFrom;

  /**
   * Last undoable action: 0 for a stock flip, otherwise the slot the moved
   * cards came from; {@link CardUtils#EMPTY} if there is nothing to undo.
   */
  private int pendingAction;

  /**
   * Saved contents of {@link #hand} at the time of the last move, used to
   * undo that move.
   */
  private int[] savedHand = new int[19];

  /** Index of the most-recently flipped stock card; -1 if the last flip found no face-down card. */
  private int stockIndex;

  /** Saved state of stockIndex from before the last flip - restored if that flip is undone. */
  private int prevStockIndex;

  /** Elapsed time in milliseconds since the game was dealt. */
  private int elapsedMillis;

  /** Timestamp of the last timer tick, used to accumulate elapsed time. */
  private long lastTickTime;

  /** The draw mode chosen when this deal was started (0 = draw one, 1 = draw three). */
  private int drawCount;

  // -------------------------------------------------------------------------
  // Deal
  // -------------------------------------------------------------------------

  /**
   * Shuffle and deal a new game.
   *
   * @param drawCount   0 for draw one, 1 for draw three; any other value draws
   *                    one card without recycling the stock.
   */
  public final void deal(int drawCount) {
    this.drawCount = drawCount;

    // Shuffle by 200 random swaps
    for (int i = 0; i < 200; i++)
      CardUtils.swap(deckIndices, RandomUtil.nextNonNegative(52), RandomUtil.nextNonNegative(52));

    SolitaireGame self = this;

    int k = 0;
    for (int col = 0; col < 7; col++)
      CardUtils.clear(self.tableau[col]);
    CardUtils.clear(self.stock);
    CardUtils.clear(self.foundations);
    CardUtils.clear(self.hand);

    // Column c gets c + 1 cards, and only the last (row == c) is face-up. That uses 1+2+...+7 = 28
    // cards, leaving indices 28-51 of the pool for the 24 stock slots.
    for (int col = 0; col < 7; col++)
      for (int row = 0; row <= col; row++)
        self.tableau[col][row] = deckIndices[k++] * (col == row ? 1 : -1);

    for (int s = 0; s < 24; s++)
      self.stock[s] = -deckIndices[k++];

    // lastTickTime is not reset, so the first updateTimer after a deal counts the gap only if it
    // is under a second.
    cursor          = 0;
    cursorRow       = 0;
    pendingAction   = CardUtils.EMPTY;
    heldFrom        = CardUtils.EMPTY;
    stockIndex      = 0;
    elapsedMillis   = 0;
  }

  // -------------------------------------------------------------------------
  // Draw count
  // -------------------------------------------------------------------------

  public final int getDrawCount() {
    return drawCount;
  }

  // -------------------------------------------------------------------------
  // Score
  // -------------------------------------------------------------------------

  /** Score: 10 pts per card in foundations, +5 per tableau card turned up, -2 per 10 s elapsed. */
  public final int getScore() {
    int score = 0;
    for (int f = 0; f < 4; f++)
      if (foundations[f] != CardUtils.EMPTY)
        score += (foundations[f] % 13 == 0 ? 13 : foundations[f] % 13) * 10;
    int faceDown = 0;
    for (int col = 0; col < 7; col++)
      for (int row = 0; row < 19; row++)
        if (tableau[col][row] != CardUtils.EMPTY && tableau[col][row] < 0) faceDown++;
    // The deal leaves 0+1+...+6 = 21 face-down tableau cards, so turning all of them up is worth
    // 105. After 95 s the time penalty is 9 * 2 = 18, and the total never drops below 0.
    score += (21 - faceDown) * 5;
    score -= (getElapsedSeconds() / 10) * 2;
    return score < 0 ? 0 : score;
  }

  // -------------------------------------------------------------------------
  // Timer
  // -------------------------------------------------------------------------

  /** Returns the elapsed game time in whole seconds. */
  public final int getElapsedSeconds() {
    return elapsedMillis / 1000;
  }

  /** Accumulates game time; gaps of a second or more between calls are not counted. */
  public final void updateTimer() {
    long now = System.currentTimeMillis();
    // Longer gaps, such as a suspended app, are dropped rather than added to the game time.
    if (now - lastTickTime < 1000)
      elapsedMillis += (int)(now - lastTickTime);
    lastTickTime = now;
  }

  // -------------------------------------------------------------------------
  // Navigation
  // -------------------------------------------------------------------------

  /**
   * Find which foundation slot is suitable for the single card in hand.
   * An ace goes to the first empty slot; any other card to the slot of its suit.
   * Returns slot 2-5, or 2 if nothing is found (safe default).
   */
  private int findFoundationSlot() {
    if (CardUtils.countCards(hand) != 1) return 2;
    // Here an ace is 0 after the shift to 0-based, unlike canStackOn, which tests the 1-based
    // value.
    int card = hand[0] - 1; // 0-based
    if (card % 13 == 0) {
      for (int f = 0; f < 4; f++)
        if (foundations[f] == CardUtils.EMPTY)
          return f + 2;
    } else {
      for (int f = 0; f < 4; f++)
        if (card / 13 == (foundations[f] - 1) / 13)
          return f + 2;
    }
    return 2;
  }

  /**
   * Reset cursorRow after arriving at a tableau column.
   *
   * <ul>
   *   <li><b>empty</b> - arriving with an empty hand; snaps to 0 so the cursor
   *       lands on the top of whatever face-up run exists.</li>
   *   <li><b>!empty</b> - hand already holds cards; snaps to the last face-up card
   *       (the natural drop target).</li>
   * </ul>
   */
  private void resetCursorRow(boolean empty) {
    if (empty) {
      cursorRow = 0;
    } else {
      int col  = cursor - 6;
      int last = -1;
      // last ends as the number of face-up cards minus one, which is the offset of the bottom
      // face-up card. Example: 3 face-up cards give cursorRow 2.
      for (int i = 0; i < 19; i++) if (tableau[col][i] > 0) last++;
      cursorRow = last < 0 ? 0 : last;
    }
  }

  /**
   * Handle a cursor movement key (0 = left, 1 = right, 2 = up, 3 = down).
   * Left/Right move between columns; Up/Down move within a tableau column
   * and leave it past either end.
   */
  public final void handleKey(short key) {
    switch (key) {
      case 0: // left
        // The top row (0-5) and the tableau (6-12) each wrap on their own, and left/right never
        // crosses between them.
        if (cursor < 6) {
          if (--cursor < 0) cursor = 5;
        } else {
          if (--cursor < 6) cursor = 12;
          resetCursorRow(hand[0] == CardUtils.EMPTY);
        }
        break;

      case 1: // right
        if (cursor < 6) {
          if (++cursor > 5) cursor = 0;
        } else {
          if (++cursor > 12) cursor = 6;
          resetCursorRow(hand[0] == CardUtils.EMPTY);
        }
        break;

      case 2: // up
        if (cursor < 6) {
          cursor = 6;
          resetCursorRow(hand[0] == CardUtils.EMPTY);
        } else if (hand[0] != CardUtils.EMPTY) {
          // Holding a card: jump to the appropriate foundation slot.
          cursor = findFoundationSlot();
        } else {
          // Moving above the first face-up card leaves the column for the stock, and cursorRow
          // stays at -1 until the next reset.
          if (--cursorRow < 0) cursor = 0;
        }
        break;

      case 3: { // down
        if (cursor < 6) {
          cursor = 6;
          resetCursorRow(hand[0] == CardUtils.EMPTY);
        } else {
          int col  = cursor - 6;
          int last = -1;
          for (int i = 0; i < 19; i++) if (tableau[col][i] > 0) last++;
          // A column with no face-up card is treated as one row, so a single press down leaves it.
          if (last < 0) last = 0;
          if (++cursorRow > last)
            if (hand[0] == CardUtils.EMPTY) cursor = 0;
            else cursor = findFoundationSlot();
        }
        break;
      }
    }
  }

  /** Directly set the cursor position. */
  public final void setCursor(int cur, int curRow) {
    cursor    = cur;
    cursorRow = curRow;
  }

  // -------------------------------------------------------------------------
  // Stock / waste interaction
  // -------------------------------------------------------------------------

  /** Returns {@code true} if any stock card is still face-down (drawing is allowed). */
  public final boolean hasHiddenStock() {
    for (int i = 0; i < 24; i++)
      if (stock[i] != CardUtils.EMPTY && stock[i] < 0) return true;
    return false;
  }

  /**
   * Turn up the highest-indexed face-down stock card and return its index.
   * Returns -1 if no card is face-down; in that case, if {@code recycle} is set,
   * the whole stock is turned face-down again.
   */
  private int flipStockCard(boolean recycle) {
    if (hasHiddenStock()) {
      // Scanning down from 23 makes the waste build at the high end. The lowest-indexed face-up
      // card is always the most recent flip, which pickUp and cycleStock both rely on.
      for (int i = 23; i >= 0; i--) {
        if (stock[i] == CardUtils.EMPTY || stock[i] >= 0) continue;
        stock[i] = -stock[i]; // turn face-up
        return i;
      }
    } else if (recycle) {
      // Recycle: turn the entire stock face-down
      for (int i = 0; i < 24; i++)
        if (stock[i] != CardUtils.EMPTY)
          stock[i] = -Math.abs(stock[i]);
    }
    // A recycle also returns -1, so draw-three mode skips its two extra flips and no card is
    // turned up on that press.
    return -1;
  }

  /**
   * Undo one stock flip: turn the lowest-indexed face-up stock card face-down
   * again. If no card is face-up, the whole stock is turned face-up (undoing a recycle).
   *
   * @return {@code true} if a card was turned face-down,
   *         {@code false} if the stock was turned face-up.
   */
  private boolean cycleStock() {
    boolean found = false;
    for (int i = 0; i < 24; i++)
      if (stock[i] != CardUtils.EMPTY && stock[i] > 0) { found = true; break; }

    // Turning down the lowest-indexed face-up card reverses the latest flipStockCard.
    if (found) {
      for (int i = 0; i < 24; i++) {
        if (stock[i] == CardUtils.EMPTY || stock[i] <= 0) continue;
        stock[i] = -stock[i];
        break;
      }
      return true;
    } else {
      for (int i = 0; i < 24; i++)
        if (stock[i] != CardUtils.EMPTY)
          stock[i] = Math.abs(stock[i]);
      // false tells the draw-three undo that a recycle was reversed, so it must not turn down two
      // more cards.
      return false;
    }
  }

  // -------------------------------------------------------------------------
  // Card rules
  // -------------------------------------------------------------------------

  /**
   * Returns true if card {@code to} can be placed on the foundation whose top
   * card is {@code from}: same suit, next rank. On an empty foundation only a
   * card with index % 13 == 1 (an ace) is accepted.
   */
  private static boolean canStackOn(int from, int to) {
    if (from == CardUtils.EMPTY) return to % 13 == 1;
    from--;
    to--;
    // The suit check rejects wrapping into the next suit. Example: from 13 (a king) and to 14 both
    // pass from == to - 1 after the shift, but 12 / 13 = 0 and 13 / 13 = 1 differ.
    return from == to - 1 && from / 13 == to / 13;
  }

  // -------------------------------------------------------------------------
  // Drop / pick
  // -------------------------------------------------------------------------

  /** Put the card in hand back onto the waste, just before the first face-up stock card. */
  private void stashHand() {
    for (int i = 1; i < 24; i++) {
      // The card goes into the empty slot just below the face-up run, so the next waste pick-up
      // takes it again first. The scan starts at 1 because it inspects slot i - 1.
      if (stock[i] != CardUtils.EMPTY && stock[i] > 0 && stock[i - 1] == CardUtils.EMPTY) {
        stock[i - 1] = hand[0];
        CardUtils.clear(hand);
        break;
      }
    }
    if (stock[23] == CardUtils.EMPTY) stock[23] = hand[0];
  }

  /** Append all cards in hand onto the given tableau column. */
  private void dropHandOnColumn(int column) {
    // Cards are pushed in hand order, so the card lifted from the highest face-up row ends at the
    // bottom of the column.
    for (int i = 0; i < 19; i++)
      if (hand[i] != CardUtils.EMPTY && hand[i] > 0)
        CardUtils.pushCard(tableau[column], hand[i]);
  }

  /** Place the single card in hand onto the given foundation slot. */
  private void dropHandOnFoundation(int slot) {
    foundations[slot] = hand[0];
  }

  /**
   * Attempt to place hand contents at the current cursor position.
   * If the drop is invalid the cards are returned to {@link #heldFrom}.
   */
  private void dropHand() {
    int target = cursor;
    boolean isValidMove;

    // Dropping back on the source slot is always accepted, but it records no undo entry below.
    if (target == heldFrom) {
      isValidMove = true;
    } else if (target >= 2 && target <= 5 && CardUtils.countCards(hand) == 1
        && canStackOn(foundations[target - 2], hand[0])) {
      isValidMove = true;
    } else if (target >= 6 && target <= 13) {
      int[] column  = tableau[target - 6];
      int   top     = CardUtils.topCard(column);
      int   dragged = hand[0];
      if (top == CardUtils.EMPTY) {
        // Empty column takes only a king.
        isValidMove = dragged % 13 == 0;
      } else {
        // One rank lower and of the other colour.
        top--;
        dragged--;
        // Example: top 24 (0-based 23, rank 10, suit 1) accepts 36 (0-based 35, rank 9, suit 2).
        // The ranks differ by one and the suit parities differ.
        isValidMove = top % 13 == dragged % 13 + 1 && (top / 13) % 2 != (dragged / 13) % 2;
      }
    } else {
      isValidMove = false;
    }

    if (!isValidMove) {
      // Invalid drop - return cards to their origin.
      if (heldFrom == 1) {
        stashHand();
      } else if (heldFrom >= 2 && heldFrom <= 5) {
        dropHandOnFoundation(heldFrom - 2);
      } else {
        dropHandOnColumn(heldFrom - 6);
      }
    } else {
      // Valid drop - record the move for undo, apply it and reset the cursor row.
      if (target != heldFrom) setPendingAction(heldFrom);
      if (cursor == 1) {
        stashHand();
      } else if (cursor >= 2 && cursor <= 5) {
        dropHandOnFoundation(cursor - 2);
      } else {
        dropHandOnColumn(cursor - 6);
        resetCursorRow(true);
      }
    }
    CardUtils.clear(hand);
  }

  /**
   * Pick up cards into hand based on the current cursor position.
   * <ul>
   *   <li>0: handle the stock pile (draw / recycle). In draw-three mode three cards are turned up.</li>
   *   <li>1: take the first face-up waste card.</li>
   *   <li>2-5: take the top foundation card.</li>
   *   <li>6-12: lift cards from the tableau at the cursor row (or turn up a face-down top card).</li>
   * </ul>
   * If hand is already non-empty, delegates to {@link #dropHand()} instead.
   */
  public final void pickUp() {
    if (0 == CardUtils.countCards(hand)) {
      SolitaireGame self = this;
      if (0 == cursor) {
        // Stock: turn up three cards in draw-three mode, one otherwise.
        // Only mode 0 recycles an exhausted stock.
        if (drawCount == 1) {
          // Only draw-three mode tracks stockIndex, and the previous value is kept so the undo can
          // restore it.
          self.prevStockIndex = self.stockIndex;
          self.stockIndex = self.flipStockCard(true);
          // If a card was turned up, turn up two more.
          if (self.stockIndex != -1) {
            self.flipStockCard(false);
            self.flipStockCard(false);
          }
        }
        else if (self.flipStockCard(self.drawCount == 0) == -1 && self.drawCount != 0)
          return;
        // A no-recycle press that turns nothing over is not recorded. Value 0 saves no hand.
        self.setPendingAction(0);
      } else if (1 == cursor) {
        // Take the first face-up waste card.
        for (int i = 0; i < 24; i++) {
          if (self.stock[i] != CardUtils.EMPTY && self.stock[i] > 0) {
            self.hand[0] = self.stock[i];
            self.stock[i] = CardUtils.EMPTY;
            break;
          }
        }
      } else if (cursor >= 2 && cursor <= 5) {
        // Take top foundation card.
        int idx = cursor - 2;
        if (self.foundations[idx] != CardUtils.EMPTY) {
          self.hand[0] = self.foundations[idx];
          // Example: a top of 3 becomes 2. A top of 1 or 14 (an ace, since (n - 1) % 13 == 0)
          // leaves the pile empty.
          self.foundations[idx] = (self.foundations[idx] - 1) % 13 == 0
              ? CardUtils.EMPTY : self.foundations[idx] - 1;
        }
      } else {
        // Tableau column.
        int col = cursor - 6;
        int row = self.cursorRow;
        int c;
        int handCount = 0;
        if ((c = CardUtils.topCard(self.tableau[col])) != CardUtils.EMPTY) {
          if (c > 0) {
            // Lift face-up cards starting at cursorRow.
            int hiddenCount = 0;
            for (int r = 0; r < 19; r++)
              if (self.tableau[col][r] != CardUtils.EMPTY && self.tableau[col][r] < 0) hiddenCount++;
            // Face-down cards sit below the face-up run, so hiddenCount + cursorRow is the
            // absolute row. Every face-up card from there to the end is lifted.
            for (int r = hiddenCount + row; r < 19; r++) {
              if (self.tableau[col][r] == CardUtils.EMPTY || self.tableau[col][r] <= 0) continue;
              self.hand[handCount++] = self.tableau[col][r];
              self.tableau[col][r] = CardUtils.EMPTY;
            }
          } else {
            // Turn up a face-down card.
            int[] column = self.tableau[col];
            int top = CardUtils.topIndex(column);
            column[top] = -column[top];
            // Turning a card up cannot be undone, and it also discards any earlier undo entry.
            self.pendingAction = CardUtils.EMPTY;
          }
        }
      }
      // heldFrom is only set when something was lifted, so a stock press never sets it.
      if (CardUtils.countCards(self.hand) > 0) self.heldFrom = self.cursor;
    } else {
      dropHand();
    }
  }

  // -------------------------------------------------------------------------
  // Pending actions (undo)
  // -------------------------------------------------------------------------

  /**
   * Record {@code pending} as the pending action; for moves ({@code pending >= 1})
   * the current hand is saved so the move can be undone.
   */
  private void setPendingAction(int pending) {
    pendingAction = pending;
    if (pending >= 1) {
      pendingAction = pending;
      for (int z = 0; z < 19; z++) savedHand[z] = hand[z];
    }
  }

  /**
   * Take the cards of {@code src} back off the tableau columns and foundation
   * piles they were dropped on (used by undo).
   */
  private void restoreHand(int[] src) {

    for (int i = 0; i < 19 && src[i] != CardUtils.EMPTY; i++)
      for (int col = 0; col < 7 && CardUtils.columnFor(tableau[col], src[i]) <= 0; col++)
        ;
    // A foundation move is always a single card, so only src[0] is checked. The pile is lowered
    // the same way pickUp does.
    if (src[0] != CardUtils.EMPTY)
      for (int f = 0; f < 4; f++)
        if (foundations[f] == src[0]) {
          foundations[f] = (foundations[f] - 1) % 13 == 0
              ? CardUtils.EMPTY : foundations[f] - 1;
          return;
        }
  }

  /** Returns true if an action can be undone. */
  public final boolean hasPendingAction() {
    return pendingAction != CardUtils.EMPTY;
  }

  /**
   * Undo the last recorded action (a stock flip or a move), then clear it.
   */
  public final void applyPendingAction() {
    if (pendingAction == CardUtils.EMPTY) {
      return;
    }
    if (pendingAction == 0) {
      // Undo a stock flip: turn the flipped card(s) face-down again.
      SolitaireGame self = this;
      if (self.drawCount == 1) {
        int turned = 0;
        for (int i = 0; i <= self.stockIndex; i++)
          if (self.stock[i] != CardUtils.EMPTY && self.stock[i] > 0) turned++;
        self.stockIndex = self.prevStockIndex;
        // If the undo reversed a recycle, only one cycle is applied.
        if (self.cycleStock()) {
          // Draw three: turn down the other cards that press turned up as well.
          for (int n = 1; n < turned; n++)
            self.cycleStock();
        }
      } else {
        self.cycleStock();
      }
      
    } else if (pendingAction == 1) {
      // Undo a move from the waste.

      restoreHand(savedHand);
      int card = savedHand[0];
      // Put the card back into the nearest empty stock slot above the face-down cards.
      int top = CardUtils.EMPTY;
      // Scanning down, top tracks the latest empty slot. The card goes there once a face-down card
      // is reached beneath it.
      for (int i = 23; i >= 0; i--) {
        if (stock[i] == CardUtils.EMPTY)
          top = i;
        else if (stock[i] < 0 && top != CardUtils.EMPTY) {
          stock[top] = card;
          pendingAction = CardUtils.EMPTY;
          CardUtils.clear(savedHand);
          return;
        }
      }
      // This is reached only if no face-down card lies below an empty slot, and it uses the lowest
      // empty slot found.
      if (top != CardUtils.EMPTY) stock[top] = card;
    } else {
      // Undo a move from a foundation or tableau column.
       if (pendingAction >= 2 && pendingAction <= 5) {
        restoreHand(savedHand);
        foundations[pendingAction - 2] = savedHand[0];
      } else {
        restoreHand(savedHand);
        // Put the cards back into the empty slots of the source column.
        int col = pendingAction - 6;
        int next = 0;
        int[] saved = savedHand;
        // Lifted cards came off the end of the column, so refilling its empty slots in order puts
        // them back in their rows.
        for (int y = 0; y < 19; y++)
          if (tableau[col][y] == CardUtils.EMPTY)
            tableau[col][y] = saved[next++];
      }
    }

    pendingAction = CardUtils.EMPTY;
    CardUtils.clear(savedHand);
  }

  // -------------------------------------------------------------------------
  // Auto-move
  // -------------------------------------------------------------------------

  /**
   * Automatically place the hand contents on an appropriate foundation pile.
   */
  public final void autoMoveToFoundation() {
    for (int f = 0; f < 4; f++) {
      if (!canStackOn(foundations[f], hand[0])) continue;
      // The cursor is moved temporarily so dropHand treats the foundation as its target. Only the
      // first foundation that accepts the card is used.
      int oldCursor = cursor;
      cursor = f + 2;
      dropHand();
      cursor = oldCursor;
      // After the lifted card leaves, the cursor snaps to the column's new bottom face-up card.
      if (cursor >= 6 && cursor <= 13) resetCursorRow(false);
      break;
    }
  }

  // -------------------------------------------------------------------------
  // Queries
  // -------------------------------------------------------------------------

  /** Returns the number of cards currently in hand (0 if nothing is held). */
  public final int getHandSize() {
    return CardUtils.countCards(hand);
  }

  /** Returns the stock flip index (-1 if the last flip found no face-down card). */
  public final int getStockIndex() {
    return stockIndex;
  }

  /** Returns {@code true} when all four foundations are complete (topped by a king). */
  public final boolean isGameWon() {
    for (int f = 0; f < 4; f++)
      if (foundations[f] % 13 != 0) return false;
    return true;
  }

  // -------------------------------------------------------------------------
  // Serialization
  // -------------------------------------------------------------------------

  /** Restore all game state from a save stream (mirrors {@link #save}). */
  public final void load(DataInputStream ds) throws IOException {
    // The field order here must match save and saveCleared exactly. That is 207 ints: 2
    // + 24 + 4 + 133 + 19 + 4 + 19 + 2.
    drawCount     = ds.readInt();
    elapsedMillis = ds.readInt();
    for (int z = 0; z < 24; z++) stock[z]      = ds.readInt();
    for (int z = 0; z < 4;  z++) foundations[z] = ds.readInt();
    for (int col = 0; col < 7; col++)
      for (int i = 0; i < 19; i++) tableau[col][i] = ds.readInt();
    for (int i = 0; i < 19; i++) hand[i]       = ds.readInt();
    cursor        = ds.readInt();
    cursorRow     = ds.readInt();
    heldFrom      = ds.readInt();
    pendingAction = ds.readInt();
    for (int z = 0; z < 19; z++) savedHand[z]  = ds.readInt();
    stockIndex          = ds.readInt();
    prevStockIndex      = ds.readInt();
  }

  /** Write all game state to a save stream. */
  public final void save(DataOutputStream ds) throws IOException {
    ds.writeInt(drawCount);
    ds.writeInt(elapsedMillis);
    for (int z = 0; z < 24; z++) ds.writeInt(stock[z]);
    for (int z = 0; z < 4;  z++) ds.writeInt(foundations[z]);
    for (int col = 0; col < 7; col++)
      for (int i = 0; i < 19; i++) ds.writeInt(tableau[col][i]);
    for (int i = 0; i < 19; i++) ds.writeInt(hand[i]);
    ds.writeInt(cursor);
    ds.writeInt(cursorRow);
    ds.writeInt(heldFrom);
    ds.writeInt(pendingAction);
    for (int z = 0; z < 19; z++) ds.writeInt(savedHand[z]);
    ds.writeInt(stockIndex);
    ds.writeInt(prevStockIndex);
  }

  /** Write a blank game state to the save stream, keeping only the pending action. */
  public final void saveCleared(DataOutputStream ds) throws IOException {
    // The same 207 ints as save, all zero except pendingAction in its usual position.
    ds.writeInt(0);
    ds.writeInt(0);
    for (int z = 0; z < 24; z++) ds.writeInt(0);
    for (int z = 0; z < 4;  z++) ds.writeInt(0);
    for (int col = 0; col < 7; col++)
      for (int i = 0; i < 19; i++) ds.writeInt(0);
    for (int i = 0; i < 19; i++) ds.writeInt(0);
    ds.writeInt(0); ds.writeInt(0); ds.writeInt(0);
    ds.writeInt(pendingAction);
    for (int z = 0; z < 19; z++) ds.writeInt(0);
    ds.writeInt(0); ds.writeInt(0);
  }
}
