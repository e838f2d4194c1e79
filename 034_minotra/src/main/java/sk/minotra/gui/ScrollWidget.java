package sk.minotra.gui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;

/**
 * A group whose children form a vertical list taller than its bounds. Up and down scroll the list
 * through the viewport (the visible window, set with the bounds); children are painted clipped to
 * it.
 */
public class ScrollWidget extends WidgetGroup {
	private Rect viewport;
	/** Top and bottom of the children's extent, from checkBounds. */
	private int contentTop;
	private int contentBottom;

	public ScrollWidget(Renderer surface, Graphics graphics) {
		super(surface, graphics);
	}

	public void setBounds(Rect r) {
		super.setBounds(r);
		viewport = new Rect(r);
	}

	public Rect getViewport() {
		return viewport;
	}

	/** Recomputes the extent of the children after they changed. */
	public void checkBounds() {
		Vector c = getChildren();
		contentTop = viewport.y;
		contentBottom = viewport.y;
		for (int i = 0; i < c.size(); i++) {
			Rect b = ((Widget) c.elementAt(i)).getBounds();
			if (i == 0 || b.y < contentTop) {
				contentTop = b.y;
			}
			if (i == 0 || b.getBottom() > contentBottom) {
				contentBottom = b.getBottom();
			}
		}
	}

	/** Moves the children by dy, kept so that the list neither leaves a gap at the top nor at the end. */
	private boolean scroll(int dy) {
		if (dy > 0) {
			dy = Math.min(dy, Math.max(0, viewport.y - contentTop));
		} else {
			dy = Math.max(dy, Math.min(0, viewport.getBottom() - contentBottom));
		}
		if (dy == 0) {
			return false;
		}
		Vector c = getChildren();
		for (int i = 0; i < c.size(); i++) {
			((Widget) c.elementAt(i)).getBounds().y += dy;
		}
		contentTop += dy;
		contentBottom += dy;
		if (getParent() != null) {
			getParent().invalidate();
		} else {
			invalidate();
		}
		return true;
	}

	public boolean handleKey(short state, int key, int action) {
		if (state == 1) {
			return false;
		}
		int step = Math.max(1, viewport.height / 4);
		if (action == Canvas.UP) {
			return scroll(step);
		}
		if (action == Canvas.DOWN) {
			return scroll(-step);
		}
		return super.handleKey(state, key, action);
	}
}
