package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen root whose buttons take the focus with the arrow keys. Digit keys go to the listener
 * as command 17 with the key (CommandEvent.getKey). The decoration is the button the right soft key
 * fires. With a target set (setTarget) the scene sends it 7 on every tick.
 */
public class Scene extends RootWidget {

	public Scene(Renderer surface, Graphics graphics) {
		super(surface, graphics);
	}

	public void setDecoration(Button b) {
		setRightButton(b);
	}

	/** Lays the children out; their bounds are set when they are made. */
	public void layout() {
		invalidate();
	}

	public boolean handleKey(short state, int key, int action) {
		if (state == 0 && key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			sendEvent(getListener(), (short) 17, key, action);
			return true;
		}
		if (state == 0 && action == Canvas.LEFT) {
			selectPrevious();
			return true;
		}
		if (state == 0 && action == Canvas.RIGHT) {
			selectNext();
			return true;
		}
		return super.handleKey(state, key, action);
	}
}
