package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A column of entries under the list's top, in front of a background (a BlankItem painted by the
 * list's renderer over the list's bounds), scrolled inside the list's bounds. Up and down move
 * the selection between the focusable entries (13 to the listener) and keep it in view, or scroll
 * a list that has none; fire sends 0. Other keys go to the listener with their key code and game
 * action (command 16).
 */
public class ListScreenItem extends WidgetGroup
{
	private BlankItem background;
	private boolean invalidating;

	public ListScreenItem(Renderer surface, Graphics graphics)
	{
		super(surface, graphics);
		background = new BlankItem(surface);
		children.addElement(background);
		background.setParent(this);
	}

	/** A list that is not enabled never takes the selection (a dialog's text). */
	public ListScreenItem(Renderer surface, Graphics graphics, boolean enabled)
	{
		this(surface, graphics);
		setEnabled(enabled);
	}

	/** The background shares the rect, so moving the list's bounds moves it too. */
	public void setBounds(Rect r)
	{
		super.setBounds(r);
		background.setBounds(r);
	}

	/**
	 * Adds an entry of size's size (size.x from the list's left edge; stretch makes it as wide as
	 * the list). A Widget is added itself; other data becomes the content of a ScoreItem painted
	 * by the list's painter. layout() places the entries.
	 */
	public void addEntry(Object data, Rect size, int id, boolean focusable, boolean stretch)
	{
		Widget entry;
		if (data instanceof Widget)
		{
			entry = (Widget) data;
		}
		else
		{
			entry = new ScoreItem(getSurface(), data, focusable);
		}
		size.x += getBounds().x;
		if (stretch)
			size.width = getBounds().width;
		entry.setBounds(size);
		entry.setId(id);
		children.addElement(entry);
		entry.setParent(this);
		if (getActiveChild() == null && entry.isEnabled())
			selectChild(entry);
		invalidate();
	}

	/** Removes every entry; the background stays. */
	public void clear()
	{
		for (int i = children.size() - 1; i >= 1; i--)
			removeChild((Widget) children.elementAt(i));
	}

	/**
	 * Stacks the entries from the list's top, one row each; an entry that starts right of the
	 * previous one's right edge shares its row.
	 */
	public void layout()
	{
		int y = getBounds().y;
		int rowBottom = y;
		int right = 0;
		for (int i = 1; i < children.size(); i++)
		{
			Rect b = ((Widget) children.elementAt(i)).getBounds();
			if (b.x - getBounds().x == 0 || b.x < right)
				y = rowBottom;
			b.y = y;
			rowBottom = Math.max(rowBottom, b.getBottom());
			right = b.getRight();
		}
		invalidate();
	}

	/** Moves every entry down by dy (up when negative). */
	public void scroll(int dy)
	{
		for (int i = 1; i < children.size(); i++)
			((Widget) children.elementAt(i)).getBounds().y += dy;
		invalidate();
	}

	public Widget getFirst()
	{
		return children.size() > 1 ? (Widget) children.elementAt(1) : null;
	}

	public Widget getLast()
	{
		return children.size() > 1 ? (Widget) children.lastElement() : null;
	}

	public Widget getSelected()
	{
		return getActiveChild();
	}

	/** The selected entry's place among the entries (0 the first). */
	public int getSelectedIndex()
	{
		return children.indexOf(getActiveChild()) - 1;
	}

	/** The entries paint over the parent's background, so the parent is painted again with them. */
	public void invalidate()
	{
		super.invalidate();
		if (!invalidating && getParent() != null)
		{
			invalidating = true;
			getParent().invalidate();
			invalidating = false;
		}
	}

	/** Scrolls by dy, no further than the first entry's top or the last entry's bottom. */
	private void scrollClamped(int dy)
	{
		if (getFirst() == null)
			return;
		if (dy > 0)
			dy = Math.max(0, Math.min(dy, getBounds().y - getFirst().getBounds().y));
		else
			dy = Math.min(0, Math.max(dy, getBounds().getBottom() - getLast().getBounds().getBottom()));
		if (dy != 0)
			scroll(dy);
	}

	private void showSelected()
	{
		Widget w = getActiveChild();
		if (w == null)
			return;
		if (w.getBounds().getBottom() > getBounds().getBottom())
			scroll(getBounds().getBottom() - w.getBounds().getBottom());
		else if (w.getBounds().y < getBounds().y)
			scroll(getBounds().y - w.getBounds().y);
	}

	public boolean handleKey(short state, int key, int action)
	{
		if (state == 1)
			return false;
		if (action == Canvas.UP || action == Canvas.DOWN)
		{
			if (getActiveChild() == null)
			{
				scrollClamped((action == Canvas.UP ? 1 : -1) * Math.max(1, getBounds().height / 4));
			}
			else
			{
				if (action == Canvas.UP)
					selectPrevious();
				else
					selectNext();
				showSelected();
			}
			return true;
		}
		if (state != 0)
			return false;
		if (action == Canvas.FIRE || key == Display2.selectKeyCode)
		{
			sendEvent(getListener(), (short) 0);
			return true;
		}
		sendEvent(getListener(), (short) 16, key, action);
		return true;
	}
}
