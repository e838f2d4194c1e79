package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A group of options. Up and down move the selection; fire, or a tap on an option, sends command 0
 * to the listener.
 */
public class ChoiceList extends WidgetGroup implements SelectableList {
	public ChoiceList(Renderer surface, Graphics graphics) {
		super(surface, graphics);
	}

	public Widget getSelected() {
		return getActiveChild();
	}

	public boolean handleKey(short state, int key, int action) {
		if (state == 1) {
			return false;
		}
		if (state == 0 && (action == Canvas.FIRE || key == Display2.selectKeyCode)) {
			sendEvent(getListener(), (short) 0);
			return true;
		}
		if (action == Canvas.UP) {
			selectPrevious();
			return true;
		}
		if (action == Canvas.DOWN) {
			selectNext();
			return true;
		}
		return false;
	}
}
