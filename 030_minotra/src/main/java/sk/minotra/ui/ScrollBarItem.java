package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical scroll bar over a range of positions (minimum to maximum; a maximum of -1 means there
 * is nothing to scroll). The thumb's height shows how much of the content is in view. While it is
 * dragged the bar sends 22 to its listener. A disabled bar shows no thumb and does not drag.
 */
public class ScrollBarItem extends Widget
{
	private int minimum;
	private int maximum = -1;
	private int position;
	private boolean enabled = true;
	private boolean draggable;
	private boolean dragging;
	private Button thumb = new Button(null, false);

	/** Orientation 0 is vertical, the only one the program uses. */
	public ScrollBarItem(Renderer surface, Graphics graphics, short orientation)
	{
		super(surface);
	}

	public void setDraggable(boolean draggable)
	{
		this.draggable = draggable;
	}

	public boolean isDragging()
	{
		return dragging;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		update();
	}

	public void setMinimum(int minimum)
	{
		this.minimum = minimum;
	}

	public void setMaximum(int maximum)
	{
		this.maximum = maximum;
	}

	public void setPosition(int position)
	{
		this.position = Math.max(minimum, Math.min(position, maximum));
		update();
	}

	public int getPosition()
	{
		return position;
	}

	/** The thumb, with its bounds inside the bar. */
	public Widget getThumb()
	{
		return thumb;
	}

	/** Places the thumb for the current range and position; repaints when it moved. */
	public void update()
	{
		super.update();
		Rect b = getBounds();
		if (b == null)
			return;
		int range = maximum - minimum;
		int height = !enabled ? 0 : range > 0 ? Math.max(10, b.height * b.height / (b.height + range)) : b.height;
		int y = b.y + (range > 0 ? (b.height - height) * (position - minimum) / range : 0);
		Rect t = thumb.getBounds();
		if (t == null || t.x != b.x || t.y != y || t.width != b.width || t.height != height)
		{
			thumb.setBounds(new Rect(b.x, y, b.width, height));
			invalidate();
		}
	}

	public boolean isEnabled()
	{
		return false;
	}

	public boolean handleKey(short state, int key, int action)
	{
		return false;
	}

	/** Moves the thumb's centre to y. */
	private void drag(int y)
	{
		Rect b = getBounds();
		int height = thumb.getBounds().height;
		if (b.height > height)
			setPosition(minimum + (y - b.y - height / 2) * (maximum - minimum) / (b.height - height));
		sendEvent(getListener(), (short) 22);
	}

	public boolean pointerPressed(int x, int y)
	{
		dragging = draggable && enabled && isVisible() && maximum > minimum;
		if (!dragging)
			return false;
		drag(y);
		return true;
	}

	public boolean pointerDragged(int x, int y)
	{
		if (dragging)
			drag(y);
		return dragging;
	}

	public boolean pointerReleased(int x, int y)
	{
		boolean wasDragging = dragging;
		dragging = false;
		return wasDragging;
	}
}
