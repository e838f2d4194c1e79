/*
 * Turns key and pointer input into moves on a SolitaireGame board. Direction keys pass codes 0 to
 * 3 to the board, the 0 key applies its pending action, and fire picks up or drops cards. A press
 * finds the zone under the pointer through the BoardRenderer surface and picks up there. A drag
 * moves the drawn position, and a release drops the hand on the zone under the pointer. A second
 * fire or press on the same single card within 1000 ms calls autoMoveToFoundation instead.
 * setBoard must run before any input, because every handler dereferences board.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;

import sk.minotra.util.CardUtils;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

public final class CardGameCanvas extends Widget {
	private boolean enabled = true;
	private SolitaireGame board;

	/**
	 * Together with lastTapTime, remembers the last single card picked up. Because lastTapTime
	 * starts at 0, the very first fire or press is always outside the 1000 ms window.
	 */
	private int lastCardValue = CardUtils.EMPTY;
	private long lastTapTime = 0;

	public CardGameCanvas(Renderer ct) {
		super(ct);
	}

	public final boolean handleKey(short evtType, int code, int action) {
		// Events of type 1 are ignored. Direction and 0-key presses still fall through to return
		// false; only fire returns true.
		if (evtType != 1 && enabled) {
			if (action == Canvas.LEFT || code == Canvas.KEY_NUM4) {
				board.handleKey((short) 0);
			} else if (action == Canvas.RIGHT || code == Canvas.KEY_NUM6) {
				board.handleKey((short) 1);
			} else if (action == Canvas.UP || code == Canvas.KEY_NUM2) {
				board.handleKey((short) 2);
			} else if (action == Canvas.DOWN || code == Canvas.KEY_NUM8) {
				board.handleKey((short) 3);
			} else if (code == Canvas.KEY_NUM0) {
				board.applyPendingAction();
			} else if (enabled && (action == Canvas.FIRE || code == Canvas.KEY_NUM5 || code == Display2.selectKeyCode)) {
				// a second fire on the same card within a second triggers the automatic move
				if (board.getHandSize() == 1) {
					// Example: the card is recorded at t=5000 and fire comes again at t=5600. 600
					// < 1000 and the value matches, so the card goes to the foundation.
					if (System.currentTimeMillis() - lastTapTime < 1000 && lastCardValue == board.hand[0]) {
						board.autoMoveToFoundation();
					} else {
						board.pickUp();
						// The time and card are recorded only when the hand ends up holding
						// exactly one card.
						if (board.getHandSize() == 1) {
							lastTapTime = System.currentTimeMillis();
							lastCardValue = board.hand[0];
						}
					}
				} else {
					board.pickUp();
					if (board.getHandSize() == 1) {
						lastTapTime = System.currentTimeMillis();
						lastCardValue = board.hand[0];
					}
				}
					
				return true;
			}
		}

		return false;
	}

	public final boolean pointerPressed(int x, int y) {
		if (getParent() != null && enabled) {
			getParent().selectChild(this);
		}

		// Zones above 5 are tableau columns at index zone - 6, so zone 8 reads tableau[2]. Within
		// that column, findDropColumn picks the card from y.
		int selectedStack = ((BoardRenderer) getSurface()).findTapZone(x, y);
		int selectedCard = 0;
		if (selectedStack > 5) {
			selectedCard = ((BoardRenderer) getSurface()).findDropColumn(board.tableau[selectedStack - 6], y);
		}

		// A negative zone or card still consumes the press but changes nothing.
		if (selectedStack < 0 || selectedCard < 0) {
			return true;
		}
		((BoardRenderer) getSurface()).setDragPosition(x, y);

		board.setCursor(selectedStack, selectedCard);
		board.pickUp();

		// Unlike the key path, pickUp has already run here, so hand[0] is the card just taken.
		if (board.getHandSize() == 1) {
			if (System.currentTimeMillis() - lastTapTime < 1000 && lastCardValue == board.hand[0]) {
				board.autoMoveToFoundation();
			} else {
				lastTapTime = System.currentTimeMillis();
				lastCardValue = board.hand[0];
			}
		}

		return true;
	}

	public final boolean pointerDragged(int x, int y) {
		((BoardRenderer) getSurface()).setDragPosition(x, y);

		return true;
	}

	public final boolean pointerReleased(int x, int y) {
		// With an empty hand a release only clears the drag position. If no zone is under the
		// pointer, the cursor stays where the press set it and pickUp still runs.
		if (board.getHandSize() > 0) {
			int selectedStack = ((BoardRenderer) getSurface()).findTapZone(x, y);
			if (selectedStack >= 0) {
				board.setCursor(selectedStack, 0);
			}

			// The drag position is then reset to -1, -1.
			board.pickUp();
		}
		((BoardRenderer) getSurface()).setDragPosition(-1, -1);

		return true;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setBoard(SolitaireGame b) {
		board = b;
	}

	public final SolitaireGame getBoard() {
		return board;
	}
}
