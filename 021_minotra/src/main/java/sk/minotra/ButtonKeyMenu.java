/*
 * Start/stop button that turns key presses into events for its listener: one key code or game
 * action each for the raise and lower events, sent with key and action attached, and select keys
 * sent as a plain event.
 */
package sk.minotra;

import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Renderer;

public final class ButtonKeyMenu extends Button {

	public ButtonKeyMenu(Renderer skin) {
		super(skin, true);
	}
	
	public final boolean handleKey(short event, int key, int action) {
		
		// Events of type 1 and presses while inactive are left unhandled; a true result means the
		// key was consumed.
		if (event == 1 || !super.isActive()) return false;
		
		if (action == 5 || key == 54) {
			sendEvent(getListener(), (short) 0, 54, 5);
			return true;
		} else if (action == 2 || key == 52) {			
			sendEvent(getListener(), (short) 0, 52, 2);
			return true;
		} else if (isActive() && getListener() != null && ((action == 8) || (key == 53) || (key == Display2.selectKeyCode))) {
			sendEvent(getListener(), (short) 0);
			return true;
		}	
		
		return false;
	}
}
