package sk.minotra;

import javax.microedition.lcdui.Canvas;

import sk.minotra.ui.Widget;

/**
 * The solitaire table in a window of ui.GameScreen: the game it shows (SolitaireView draws it) and
 * the keys and taps that play it. Arrows or 4 6 2 8 move the hand, fire or 5 picks up and drops
 * cards; a tap picks up the cards under it, a drag carries them and the release drops them.
 */
public final class TableScene extends Widget {
	private SolitaireGame game;

	public TableScene(SolitaireView view, SolitaireGame game) {
		super(view);
		this.game = game;
	}

	public SolitaireGame getTableState() {
		return game;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean handleKey(short state, int keyCode, int action) {
		if (state == 1) {
			return false;
		}
		if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			game.handleKey((short) 0);
		} else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
			game.handleKey((short) 1);
		} else if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			game.handleKey((short) 2);
		} else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			game.handleKey((short) 3);
		} else if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			game.pickUp();
		} else {
			return false;
		}
		return true;
	}

	public boolean pointerPressed(int x, int y) {
		SolitaireView view = (SolitaireView) getSurface();
		int pile = view.hitTestCard(x, y);
		int row = pile > 5 ? view.hitTestTableau(game.tableau[pile - 6], y) : 0;
		if (pile >= 0 && row >= 0) {
			view.setDragPosition(x, y);
			game.setCursor(pile, row);
			game.pickUp();
		}
		return true;
	}

	public boolean pointerDragged(int x, int y) {
		((SolitaireView) getSurface()).setDragPosition(x, y);
		return true;
	}

	public boolean pointerReleased(int x, int y) {
		SolitaireView view = (SolitaireView) getSurface();
		if (game.getHandSize() > 0) {
			int pile = view.hitTestCard(x, y);
			if (pile >= 0) {
				game.setCursor(pile, 0);
			}
			game.pickUp();
		}
		view.setDragPosition(-1, -1);
		return true;
	}
}
