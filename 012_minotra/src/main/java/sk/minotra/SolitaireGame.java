package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;
import sk.minotra.util.ArrayUtil;
import sk.minotra.util.RandomUtil;

/**
 * Klondike game state. Cards are 1..52: value % 13 is the rank with 0 meaning King, (value - 1) /
 * 13 is the suit, and a negative value marks a face-down card.
 */
public final class SolitaireGame implements Persistable {
	// State field declarations
	private int drawCount;
	private int elapsedMillis;
	private long lastTickMillis;

	// Public state
	public int[] stock; // 24 cards
	public int[] foundations; // 4 foundation piles
	/**
	 * 19 slots hold the deepest possible column: 6 face-down cards plus 13 face-up cards, King to
	 * Ace.
	 */
	public int[][] tableau; // 7 columns x 19 max cards
	public int[] hand; // current held cards (0..18)
	/**
	 * 0 is the stock, 1 the waste, 2..5 the foundations and 6..12 the tableau columns.
	 */
	public int cursorRow;
	public int cursorDepth;

	private int lastCursorRow;
	/**
	 * Valid only until the next flip of a tableau card, which clears it.
	 */
	private int pendingSource; // source of the last move for undo: 0 = stock flip, >=1 = card source
	private int[] savedHand; // backup of hand for undo
	private int drawIndex; // index of the last stock card flipped in draw-three mode
	private int previousDrawIndex; // drawIndex before the last stock flip, for undo

	// Deck template (card values 1-52, 13 per suit)
	private static int[] deck = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
		17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
		37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52};

	public SolitaireGame() {
		stock = new int[24];
		foundations = new int[4];
		tableau = new int[7][19];
		hand = new int[19];
		savedHand = new int[19];
	}

	// Initialize a new game with the given draw mode
	public final void newGame(int mode) {
		drawCount = mode;

		// Shuffle the deck with 200 random swaps
		for (int i = 0; i < 200; i++) {
			// The deck array is static and shuffled in place, so each new game starts from the
			// previous game's order.
			ArrayUtil.swap(deck, RandomUtil.next(52), RandomUtil.next(52));
		}

		// Clear all game data structures
		ArrayUtil.clear(tableau[0]);
		ArrayUtil.clear(tableau[1]);
		ArrayUtil.clear(tableau[2]);
		ArrayUtil.clear(tableau[3]);
		ArrayUtil.clear(tableau[4]);
		ArrayUtil.clear(tableau[5]);
		ArrayUtil.clear(tableau[6]);
		ArrayUtil.clear(stock);
		ArrayUtil.clear(foundations);
		ArrayUtil.clear(hand);

		// Deal 7 tableau columns (column i gets i+1 cards, last one face-up)
		int deckIdx = 0;
		for (int col = 0; col < 7; col++) {
			for (int row = 0; row <= col; row++) {
				// Only the top card of each column is face-up, which leaves 21 face-down cards;
				// getScore relies on that count.
				int faceUp = (row == col) ? 1 : -1;
				tableau[col][row] = deck[deckIdx++] * faceUp;
			}
		}

		// Fill remaining 24 cards into stock (face down)
		for (int i = 0; i < 24; i++) {
			stock[i] = -deck[deckIdx++];
		}

		cursorRow = 0;
		cursorDepth = 0;
		drawIndex = 0;
		elapsedMillis = 0;
		pendingSource = ArrayUtil.EMPTY;
		lastCursorRow = ArrayUtil.EMPTY;
	}

	public final int getDrawCount() {
		return drawCount;
	}

	// Returns the current score based on game state
	public final int getScore() {
		int baseScore = 0;

		// 10 points per rank in each foundation
		for (int f = 0; f < 4; f++) {
			if (foundations[f] != ArrayUtil.EMPTY) {
				// A foundation holds only its top card, so its rank is also its card count, e.g.
				// value 26 gives rank 13 and 130 points.
				int rank = foundations[f] % 13;
				if (rank == 0) rank = 13;
				baseScore += rank * 10;
			}
		}

		// Count face-down cards in tableau
		int faceDownCount = 0;
		for (int col = 0; col < 7; col++) {
			for (int i = 0; i < 19; i++) {
				if (tableau[col][i] != ArrayUtil.EMPTY && tableau[col][i] < 0) {
					faceDownCount++;
				}
			}
		}

		// 5 points for each of the 21 initially hidden tableau cards that has been revealed
		baseScore += (21 - faceDownCount) * 5;

		// Subtract elapsed time: 2 points per 10 seconds
		int secondsElapsed = getElapsedSeconds();
		// For example, 125 seconds gives 12 whole tens and a penalty of 24.
		int timePenalty = (secondsElapsed / 10) << 1;
		baseScore -= timePenalty;

		if (baseScore < 0) baseScore = 0;

		return baseScore;
	}

	public final int getElapsedSeconds() {
		return elapsedMillis / 1000;
	}

	// Update timer using system clock; gaps of one second or longer are not counted
	public final void updateTimer() {
		long now = System.currentTimeMillis();
		// The first tick after construction or loading sees a large gap because lastTickMillis is
		// not persisted, so it adds nothing.
		if (now - lastTickMillis < 1000) {
			elapsedMillis += (int)(now - lastTickMillis);
		}
		lastTickMillis = now;
	}

	// Returns the target foundation index (2-5) for the card in hand
	private int getHandTarget() {
		if (ArrayUtil.count(hand) == 1) {
			int card = hand[0] - 1;
			if (card % 13 == 0) {
				// Ace: find empty foundation
				for (int f = 0; f < 4; f++) {
					if (foundations[f] == ArrayUtil.EMPTY) {
						// The value returned is a cursor row, so foundation f maps to row f + 2.
						return f + 2;
					}
				}
			} else {
				// Non-ace: match foundation with same suit
				for (int f = 0; f < 4; f++) {
					if (card / 13 == (foundations[f] - 1) / 13) {
						return f + 2;
					}
				}
			}
		}
		return 2; // default foundation 0
	}

	// Recalculate depth when cursor moves to a new column
	private void updateCursorDepth(boolean clear) {
		if (clear) {
			cursorDepth = 0;
		} else {
			// Count face-up cards in the column
			int faceUpCount = -1;
			for (int i = 0; i < 19; i++) {
				if (tableau[cursorRow - 6][i] > 0) {
					faceUpCount++;
				}
			}
			// For example, 3 face-up cards give depth 2, the last one; a column with none gives 0.
			cursorDepth = faceUpCount < 0 ? 0 : faceUpCount;
		}
	}

	// Handle navigation: 0/1 move between piles of the current row, 2/3 move through the cards of a column
	public final void handleKey(short direction) {
		int row;

		switch (direction) {
		case (short)0: // Previous pile
			if (cursorRow >= 6) {
				cursorRow--;
				if (cursorRow < 6) {
					cursorRow = 12;
				}
				// With an empty hand the depth resets to the first face-up card; while holding
				// cards it points at the last one.
				updateCursorDepth(hand[0] == ArrayUtil.EMPTY);
				return;
			}
			row = cursorRow - 1;
			if (row < 0) row = 5;
			break;

		case (short)1: // Next pile
			if (cursorRow >= 6) {
				cursorRow++;
				if (cursorRow > 12) {
					cursorRow = 6;
				}
				updateCursorDepth(hand[0] == ArrayUtil.EMPTY);
				return;
			}
			row = cursorRow + 1;
			if (row > 5) row = 0;
			break;

		case (short)2: // Previous card in column
			if (cursorRow < 6) {
				cursorRow = 6;
				updateCursorDepth(hand[0] == ArrayUtil.EMPTY);
				return;
			}
			// If holding cards, jump to the matching foundation
			if (hand[0] != ArrayUtil.EMPTY) {
				cursorRow = getHandTarget();
				return;
			}
			// Going below depth 0 moves the cursor to the stock and leaves cursorDepth at -1.
			cursorDepth--;
			// Past the first face-up card: go to the stock
			if (cursorDepth < 0) {
				row = 0;
				break;
			}
			return;

		case (short)3: { // Next card in column
			if (cursorRow < 6) {
				cursorRow = 6;
				updateCursorDepth(hand[0] == ArrayUtil.EMPTY);
				return;
			}
			// Calculate max depth for currently selected column
			int maxDepth = -1;
			for (int i = 0; i < 19; i++) {
				if (tableau[cursorRow - 6][i] > 0) {
					maxDepth++;
				}
			}
			if (maxDepth < 0) maxDepth = 0;

			// maxDepth is the index of the last face-up card among the face-up cards, matching
			// updateCursorDepth.
			cursorDepth++;
			// If beyond max, jump to the stock, or to the matching foundation when holding cards
			if (cursorDepth > maxDepth) {
				if (hand[0] == ArrayUtil.EMPTY) {
					cursorRow = 0;
				} else {
					cursorRow = getHandTarget();
				}
				return;
			}
			return;
		}

		default:
			return;
		}

		cursorRow = row;
	}

	// Direct cursor placement
	public final void setCursor(int row, int depth) {
		cursorRow = row;
		cursorDepth = depth;
	}

	// Check if stock has any face-down cards
	public final boolean hasHiddenStock() {
		for (int i = 0; i < 24; i++) {
			if (stock[i] != ArrayUtil.EMPTY && stock[i] < 0) {
				return true;
			}
		}
		return false;
	}

	// Flip next face-down card from stock
	// forceRecycle: if true and no face-down card is left, turn the whole stock face-down again
	// Returns index of flipped card, or -1 if none was flipped
	private int flipStockCard(boolean forceRecycle) {
		if (hasHiddenStock()) {
			// Find the last face-down card
			for (int i = 23; i >= 0; i--) {
				if (stock[i] != ArrayUtil.EMPTY && stock[i] < 0) {
					// Searching from the end flips cards in order 23, 22, and so on.
					stock[i] = -stock[i]; // flip it face-up
					return i;
				}
			}
			return -1;
		}
		// Recycle the stock so that it is face-down again
		if (forceRecycle) {
			// Recycling only turns the cards face-down and returns -1, so a recycle click shows no
			// card.
			for (int i = 0; i < 24; i++) {
				if (stock[i] != ArrayUtil.EMPTY) {
					stock[i] = -Math.abs(stock[i]);
				}
			}
		}
		return -1;
	}

	// Turn the first face-up stock card face-down again
	// Returns false if no card was face-up; then the whole stock is turned face-up
	private boolean cycleStock() {
		boolean foundFaceUp = false;

		// Find any face-up stock card
		for (int i = 0; i < 24; i++) {
			if (stock[i] != ArrayUtil.EMPTY && stock[i] > 0) {
				foundFaceUp = true;
				break;
			}
		}

		if (foundFaceUp) {
			// Find the face-up card and flip it face-down
			for (int i = 0; i < 24; i++) {
				if (stock[i] != ArrayUtil.EMPTY && stock[i] > 0) {
					stock[i] = -stock[i];
					break;
				}
			}
			return true;
		} else {
			// No face-up cards: turn the whole stock face-up
			for (int i = 0; i < 24; i++) {
				if (stock[i] != ArrayUtil.EMPTY) {
					stock[i] = Math.abs(stock[i]);
				}
			}
			return false;
		}
	}

	// Check if 'card' can be placed on a foundation whose top card is 'col'
	private static boolean canPlaceOn(int col, int card) {
		// The rule is for foundations only: same suit, exactly the next rank.
		if (col == ArrayUtil.EMPTY) {
			// Empty pile: only an Ace can be placed
			return card % 13 == 1;
		}

		col--; // switch to 0-based card values
		card--;

		// Must be one rank higher and the same suit
		boolean sameSuit = (col / 13) == (card / 13);
		// For example, 5 accepts 6. King 13 against 14 fails on the suit test, so a King never
		// leads into the next suit's Ace.
		boolean descending = col == card - 1;
		return descending && sameSuit;
	}

	// Move the held card back to the waste pile
	private void moveHandToStock() {
		for (int i = 1; i < 24; i++) {
			// The card goes into the free slot just before the first face-up card, so it becomes
			// the first face-up card taken again.
			if (stock[i] != ArrayUtil.EMPTY && stock[i] > 0 && stock[i - 1] == ArrayUtil.EMPTY) {
				stock[i - 1] = hand[0];
				ArrayUtil.clear(hand);
				break;
			}
		}
		// When the loop above already placed the card, the hand has been cleared, so this only
		// fills slot 23 when nothing else took it.
		if (stock[23] == ArrayUtil.EMPTY) {
			stock[23] = hand[0];
		}
	}

	// Move cards from hand to a tableau column
	private void moveHandToColumn(int col) {
		for (int i = 0; i < 19; i++) {
			if (hand[i] != ArrayUtil.EMPTY && hand[i] > 0) {
				ArrayUtil.add(tableau[col], hand[i]);
			}
		}
	}

	// Move card from hand to a foundation pile
	private void moveHandToFoundation(int foundation) {
		foundations[foundation] = hand[0];
	}

	// Drop the held cards at the cursor if the move is allowed,
	// otherwise return them to where they were taken from
	private void tryMoveHand() {
		boolean valid = false;

		// Check if card can be placed in target location
		if (cursorRow == lastCursorRow) {
			// Dropping back on the source is always allowed
			valid = true;
		} else if (cursorRow >= 2 && cursorRow <= 5
			&& ArrayUtil.count(hand) == 1
			&& canPlaceOn(foundations[cursorRow - 2], hand[0])) {
			// Single card to foundation: validate rank progression
			valid = true;
		} else if (cursorRow >= 6 && cursorRow <= 13) {
			// Placing cards in tableau: a King on an empty column,
			// otherwise one rank lower and the opposite colour
			int topCard = ArrayUtil.last(tableau[cursorRow - 6]);
			int card = hand[0];
			if (topCard == ArrayUtil.EMPTY) {
				valid = card % 13 == 0;
			} else {
				topCard--;
				card--;
				// For example, top 8 of suit 0 accepts 20, a 7 of suit 1: rank 7 == 6 + 1 and suit
				// parities 0 and 1 differ. Nothing goes on an Ace.
				valid = topCard % 13 == card % 13 + 1 && topCard / 13 % 2 != card / 13 % 2;
			}
		}

		if (!valid) {
			// Invalid move: return card to source
			if (lastCursorRow == 1) {
				moveHandToStock();
			} else if (lastCursorRow >= 2 && lastCursorRow <= 5) {
				// The card was lowered from this foundation when picked up, so writing it back
				// restores the pile.
				moveHandToFoundation(lastCursorRow - 2);
			} else {
				moveHandToColumn(lastCursorRow - 6);
			}
		} else {
			// Valid move: remember it for undo and place the cards
			if (cursorRow != lastCursorRow) {
				saveHandForUndo(lastCursorRow);
			}

			// Undo data was taken from the hand above, before the hand is cleared at the end.
			if (cursorRow == 1) {
				moveHandToStock();
			} else if (cursorRow >= 2 && cursorRow <= 5) {
				moveHandToFoundation(cursorRow - 2);
			} else {
				moveHandToColumn(cursorRow - 6);
				updateCursorDepth(true);
			}
		}

		ArrayUtil.clear(hand);
	}

	// Activate/execute the action at current cursor position
	public final void activate() {
		if (ArrayUtil.count(hand) == 0) {
			// Not holding cards: pick up from current location
			if (cursorRow == 0) {
				// Stock pile clicked
				if (drawCount == 1) {
					// Draw three: flip up to three cards
					previousDrawIndex = drawIndex;
					// Only the first flip may recycle; drawIndex keeps the first flipped index, or
					// -1 when the stock was just recycled.
					int result = flipStockCard(true);
					drawIndex = result;
					if (drawIndex != -1) {
						// These flips may find no face-down card left and then do nothing.
						flipStockCard(false);
						flipStockCard(false);
					}
				} else {
					// Draw one: the stock is recycled only in mode 0; a press turning nothing over is no move
					if (flipStockCard(drawCount == 0) == -1 && drawCount != 0) {
						return;
					}
				}
				// Source 0 stores no cards; undo only turns stock cards back.
				saveHandForUndo(0);
			} else if (cursorRow == 1) {
				// Waste pile: take the first face-up card
				for (int i = 0; i < 24; i++) {
					if (stock[i] != ArrayUtil.EMPTY && stock[i] > 0) {
						hand[0] = stock[i];
						stock[i] = ArrayUtil.EMPTY;
						break;
					}
				}
			} else if (cursorRow >= 2 && cursorRow <= 5) {
				// Foundation pile: take top card
				int pile = cursorRow - 2;
				if (foundations[pile] != ArrayUtil.EMPTY) {
					// Lowering the foundation: 15 becomes 14, while an Ace such as 14 gives (14 -
					// 1) % 13 == 0 and empties the pile.
					hand[0] = foundations[pile];
					// Decrement rank, or go to empty if Ace
					foundations[pile] = (foundations[pile] - 1) % 13 == 0 ? ArrayUtil.EMPTY : foundations[pile] - 1;
				}
			} else {
				// Tableau column: take stack from cursor depth
				int col = cursorRow - 6;
				int depth = cursorDepth;

				int topCard = ArrayUtil.last(tableau[col]);
				if (topCard != ArrayUtil.EMPTY) {
					if (topCard > 0) {
						// Count face-down cards at bottom of column
						int faceDownCount = 0;
						for (int i = 0; i < 19; i++) {
							if (tableau[col][i] != ArrayUtil.EMPTY && tableau[col][i] < 0) {
								faceDownCount++;
							}
						}
						// Move all face-up cards from (faceDown + depth) up
						int cardIdx = 0;
						// Face-down cards sit below the face-up run, so with 2 face-down cards and
						// depth 1 the cards are taken from index 3 up.
						for (int i = faceDownCount + depth; i < 19; i++) {
							if (tableau[col][i] != ArrayUtil.EMPTY && tableau[col][i] > 0) {
								hand[cardIdx++] = tableau[col][i];
								tableau[col][i] = ArrayUtil.EMPTY;
							}
						}
					} else {
						// Top card is face-down: turn it face-up
						tableau[col][ArrayUtil.lastIndex(tableau[col])] = -tableau[col][ArrayUtil.lastIndex(tableau[col])];
						// Turning a card up cannot be undone, and it also drops any earlier
						// pending undo.
						pendingSource = ArrayUtil.EMPTY;
					}
				}
			}

			if (ArrayUtil.count(hand) > 0) {
				// The source row is used to return cards after an invalid drop and to record the
				// undo source.
				lastCursorRow = cursorRow;
			}
		} else {
			tryMoveHand();
		}
	}

	// Helper: remember the source of a move for undo
	private void saveHandForUndo(int source) {
		pendingSource = source;
		// The cards are copied so that undo can find them again after they have moved.
		if (source >= 1) {
			for (int i = 0; i < 19; i++) {
				savedHand[i] = hand[i];
			}
		}
	}

	// Helper: remove all cards in hand from their source locations
	private void removeHandFromSource(int[] cards) {
		// Remove from tableau columns
		for (int i = 0; i < 19 && cards[i] != ArrayUtil.EMPTY; i++) {
			for (int j = 0; j < 7; j++) {
				int cardIdx = ArrayUtil.remove(tableau[j], cards[i]);
				if (cardIdx > 0) {
					break;
				}
			}
		}

		// Remove from foundation if source
		if (cards[0] != ArrayUtil.EMPTY) {
			for (int i = 0; i < 4; i++) {
				if (foundations[i] == cards[0]) {
					// Only the foundation showing the moved card is lowered by one rank, as when a
					// card is taken from a foundation.
					foundations[i] = (foundations[i] - 1) % 13 == 0 ? ArrayUtil.EMPTY : foundations[i] - 1;
					break;
				}
			}
		}
	}

	public final boolean hasPendingMove() {
		return pendingSource != ArrayUtil.EMPTY;
	}

	// Undo the last move
	public final void commitMove() {
		if (pendingSource == ArrayUtil.EMPTY) {
			return;
		}

		if (pendingSource == 0) {
			// Stock flip: turn the drawn card(s) face-down again
			if (drawCount == 1) {
				// In draw-three mode, if no stock card is face-up, cycleStock undoes a recycle by
				// turning the whole stock face-up and no other card is turned back.
				int flipped = 0;
				for (int i = 0; i <= drawIndex; i++) {
					if (stock[i] != ArrayUtil.EMPTY && stock[i] > 0) {
						flipped++;
					}
				}
				drawIndex = previousDrawIndex;
				if (cycleStock()) {
					// Turn back the other cards of the draw
					for (int i = 1; i < flipped; i++) {
						cycleStock();
					}
				}
			} else {
				cycleStock();
			}
		} else if (pendingSource == 1) {
			// Return the card to the waste pile
			removeHandFromSource(savedHand);
			int topCard = savedHand[0];

			// Put card back into stock as face-up
			int insertPos = ArrayUtil.EMPTY;
			// Scanning down, insertPos holds the lowest empty slot seen so far; the card goes
			// there once a face-down card lies below it, else into the lowest empty slot overall.
			for (int i = 23; i >= 0; i--) {
				if (stock[i] == ArrayUtil.EMPTY) {
					insertPos = i;
				} else if (stock[i] < 0 && insertPos != ArrayUtil.EMPTY) {
					stock[insertPos] = topCard;
					pendingSource = ArrayUtil.EMPTY;
					ArrayUtil.clear(savedHand);
					return;
				}
			}
			if (insertPos != ArrayUtil.EMPTY) {
				stock[insertPos] = topCard;
			}
		} else if (pendingSource >= 2 && pendingSource <= 5) {
			// Return foundation card to foundation
			removeHandFromSource(savedHand);
			foundations[pendingSource - 2] = savedHand[0];
		} else {
			// Return tableau cards to tableau column
			removeHandFromSource(savedHand);
			int col = pendingSource - 6;
			int idx = 0;
			// Saved cards fill the column's empty slots in order, on top of what remains.
			for (int i = 0; i < 19; i++) {
				if (tableau[col][i] == ArrayUtil.EMPTY) {
					tableau[col][i] = savedHand[idx++];
				}
			}
		}

		pendingSource = ArrayUtil.EMPTY;
		ArrayUtil.clear(savedHand);
	}

	// Move the held card to a foundation that accepts it
	public final void autoMoveToFoundation() {
		for (int i = 0; i < 4; i++) {
			if (canPlaceOn(foundations[i], hand[0])) {
				// tryMoveHand reads its target from cursorRow, so the cursor is moved to the
				// foundation and then put back.
				int originalRow = cursorRow;
				cursorRow = i + 2;
				tryMoveHand();
				cursorRow = originalRow;

				// The drop can change the column under the cursor, so the depth is recomputed.
				if (cursorRow >= 6 && cursorRow <= 13) {
					updateCursorDepth(false);
				}
				return;
			}
		}
	}

	public final int getHandSize() {
		return ArrayUtil.count(hand);
	}

	public final int getDrawIndex() {
		return drawIndex;
	}

	public final boolean isWon() {
		for (int i = 0; i < 4; i++) {
			// A win needs a King, a multiple of 13, on top of every foundation.
			if (foundations[i] % 13 != 0) {
				return false;
			}
		}
		return true;
	}

	// Restore game state from stream
	public final void readState(DataInputStream in) throws IOException {
		// The read order must match writeState exactly: 207 ints in total.
		drawCount = in.readInt();
		elapsedMillis = in.readInt();

		for (int i = 0; i < 24; i++) {
			stock[i] = in.readInt();
		}
		for (int i = 0; i < 4; i++) {
			foundations[i] = in.readInt();
		}
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 19; j++) {
				tableau[i][j] = in.readInt();
			}
		}
		for (int i = 0; i < 19; i++) {
			hand[i] = in.readInt();
		}

		cursorRow = in.readInt();
		cursorDepth = in.readInt();
		lastCursorRow = in.readInt();
		pendingSource = in.readInt();

		for (int i = 0; i < 19; i++) {
			savedHand[i] = in.readInt();
		}

		drawIndex = in.readInt();
		previousDrawIndex = in.readInt();
	}

	// Save game state to stream
	public final void writeState(DataOutputStream out) throws IOException {
		out.writeInt(drawCount);
		out.writeInt(elapsedMillis);

		for (int i = 0; i < 24; i++) {
			out.writeInt(stock[i]);
		}
		for (int i = 0; i < 4; i++) {
			out.writeInt(foundations[i]);
		}
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 19; j++) {
				out.writeInt(tableau[i][j]);
			}
		}
		for (int i = 0; i < 19; i++) {
			out.writeInt(hand[i]);
		}

		out.writeInt(cursorRow);
		out.writeInt(cursorDepth);
		out.writeInt(lastCursorRow);
		out.writeInt(pendingSource);

		for (int i = 0; i < 19; i++) {
			out.writeInt(savedHand[i]);
		}

		out.writeInt(drawIndex);
		out.writeInt(previousDrawIndex);
	}

	// Write a blank game state that keeps only the pending undo source
	public final void writeDefaultState(DataOutputStream out) throws IOException {
		// The same 207 ints as writeState, all zero except pendingSource.
		out.writeInt(0); // drawCount
		out.writeInt(0); // elapsedMillis

		for (int i = 0; i < 24; i++) out.writeInt(0); // stock
		for (int i = 0; i < 4; i++) out.writeInt(0); // foundations
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 19; j++) out.writeInt(0); // tableau
		}
		for (int i = 0; i < 19; i++) out.writeInt(0); // hand

		out.writeInt(0); // cursorRow
		out.writeInt(0); // cursorDepth
		out.writeInt(0); // lastCursorRow
		out.writeInt(pendingSource); // pending undo source

		for (int i = 0; i < 19; i++) out.writeInt(0); // savedHand
		out.writeInt(0); // drawIndex
		out.writeInt(0); // previousDrawIndex
	}
}
