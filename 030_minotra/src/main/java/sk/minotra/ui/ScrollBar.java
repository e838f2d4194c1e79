package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical scroll bar. Its thumb shows the value between minimum and maximum; dragging it (or a
 * tap on the track) sets the value and sends command 22. A disabled bar shows no thumb and does not
 * drag.
 */
public class ScrollBar extends Widget {
	private int minimum;
	private int maximum;
	private int value;
	private boolean enabled = true;
	private boolean draggable;
	private BlankItem thumb = new BlankItem(null);

	public ScrollBar(Renderer surface, Graphics graphics, short orientation) {
		super(surface);
	}

	public void setMinimum(int v) {
		minimum = v;
		invalidate();
	}

	public void setMaximum(int v) {
		maximum = v;
		invalidate();
	}

	public void setValue(int v) {
		value = v;
		invalidate();
	}

	public int getValue() {
		return value;
	}

	public void setEnabled(boolean b) {
		enabled = b;
		invalidate();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDraggable(boolean b) {
		draggable = b;
	}

	/**
	 * The thumb, placed in the track: the track's share of the content (track plus range) gives its
	 * height, at least 8 pixels.
	 */
	public Widget getThumb() {
		Rect b = getBounds();
		int range = Math.max(maximum - minimum, 1);
		int h = Math.max(b.height * b.height / (b.height + range), 8);
		thumb.setBounds(new Rect(b.x, b.y + (value - minimum) * (b.height - h) / range, b.width, h));
		return thumb;
	}

	public boolean handleKey(short state, int key, int action) {
		return false;
	}

	public boolean pointerPressed(int x, int y) {
		boolean result = super.pointerPressed(x, y);
		drag(y);
		return result;
	}

	public boolean pointerDragged(int x, int y) {
		if (!draggable || !enabled) {
			return super.pointerDragged(x, y);
		}
		drag(y);
		return true;
	}

	/** Centres the thumb on y, within the track. */
	private void drag(int y) {
		if (!draggable || !enabled || maximum <= minimum) {
			return;
		}
		int h = getThumb().getBounds().height;
		int v = minimum + (y - getBounds().y - h / 2) * (maximum - minimum) / Math.max(getBounds().height - h, 1);
		value = Math.max(minimum, Math.min(maximum, v));
		invalidate();
		sendEvent(getListener(), (short) 22);
	}
}
