package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one of its items at a time in the same place. Left and right (or previous/next) turn to the
 * item before or after, wrapping round; fire presses the shown item.
 */
public class Carousel extends WidgetGroup {
	private int current;

	public Carousel(Renderer surface, Graphics graphics) {
		super(surface, graphics);
	}

	public void addItem(Button item) {
		item.setVisible(children.size() == 0);
		addChild(item);
	}

	private void show(int index) {
		((Widget) children.elementAt(current)).setVisible(false);
		current = index;
		Widget item = (Widget) children.elementAt(current);
		item.setVisible(true);
		selectChild(item);
		invalidate();
	}

	public void previous() {
		if (children.size() > 0) {
			show((current + children.size() - 1) % children.size());
		}
	}

	public void next() {
		if (children.size() > 0) {
			show((current + 1) % children.size());
		}
	}

	public boolean handleKey(short state, int key, int action) {
		if (state != 0) {
			return false;
		}
		if (action == Canvas.LEFT) {
			previous();
			return true;
		}
		if (action == Canvas.RIGHT) {
			next();
			return true;
		}
		return super.handleKey(state, key, action);
	}
}
