/*
 * Button used as one flag tile in the two-column, nine-tile language grid. Arrow and number keys
 * move focus through the parent's selectPrevious and selectNext, and fire sends a type 0 event to
 * the listener.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;

import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Renderer;

/**
 * Focusable tile laid out in a two-column grid.
 */
public final class NumberTile extends Button {

	public NumberTile(Renderer theme, boolean flip90) {
		super(theme, true);
	}
	
	/**
	 * Moves the focus between the tiles of the grid; fire notifies the listeners.
	 */
	public final boolean handleKey(short evtType, int code, int action) {
		if (evtType != 1 && super.isEnabled()) {
			// Left works only from the right column (odd index), and right only from an even index
			// below 8. Up and down step two siblings, which is one row. Example: index 6 going
			// down reaches 8, but index 7 cannot move down. The method returns false even after
			// moving focus.
			int value = ((Integer) getTag()).intValue();
			
			if (action == Canvas.LEFT || code == Canvas.KEY_NUM4) { 
				if (value % 2 == 1) {
					getParent().selectPrevious();
				}
			} else if (action == Canvas.RIGHT || code == Canvas.KEY_NUM6) { 
				if (value % 2 == 0 && value < 8) {
					getParent().selectNext();
				}
			} else if (action == Canvas.UP || code == Canvas.KEY_NUM2) {
				if (value > 1) {
					getParent().selectPrevious();
					getParent().selectPrevious();
				}
			} else if (action == Canvas.DOWN || code == Canvas.KEY_NUM8) {
				if (value < 7) {
					getParent().selectNext();
					getParent().selectNext();
				}
			} else if (isEnabled() && (action == Canvas.FIRE || code == Canvas.KEY_NUM5 || code == Display2.selectKeyCode)) {
				sendEvent(getListener(), (short)0);
			} 
		}
		
		return false;
	}
}
