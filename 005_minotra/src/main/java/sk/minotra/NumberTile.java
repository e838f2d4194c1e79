package sk.minotra;

import javax.microedition.lcdui.Canvas;

import sk.minotra.ui.ImageWidget;
import sk.minotra.ui.ScreenCanvas;
import sk.minotra.ui.Style;

/**
 * Focusable tile laid out in a two-column grid.
 */
public final class NumberTile extends ImageWidget {

	/**
	 * The flip90 argument is not used; the parent always receives true.
	 */
	public NumberTile(Style theme, boolean flip90) {
		super(theme, true);
	}
	
	/**
	 * Moves the focus between the tiles of the grid; fire notifies the listeners.
	 */
	public final boolean onKey(short evtType, int code, int action) {
		if (evtType != 1 && super.isEnabled()) {
			int value = ((Integer) getData()).intValue();
			
			if (action == Canvas.LEFT || code == Canvas.KEY_NUM4) { 
				if (value % 2 == 1) {
					getParent().focusPrevious();
				}
			} else if (action == Canvas.RIGHT || code == Canvas.KEY_NUM6) { 
				if (value % 2 == 0 && value < 8) {
					getParent().focusNext();
				}
			} else if (action == Canvas.UP || code == Canvas.KEY_NUM2) {
				if (value > 1) {
					getParent().focusPrevious();
					getParent().focusPrevious();
				}
			} else if (action == Canvas.DOWN || code == Canvas.KEY_NUM8) {
				if (value < 7) {
					getParent().focusNext();
					getParent().focusNext();
				}
			} else if (isEnabled() && (action == Canvas.FIRE || code == Canvas.KEY_NUM5 || code == ScreenCanvas.selectKey)) {
				fireEvent(getEventSource(), (short)0);
			} 
		}
		
		return false;
	}
}
