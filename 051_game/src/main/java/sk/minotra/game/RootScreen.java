package sk.minotra.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import sk.minotra.game.event.Listener;

/**
 * A screen: holds widgets, one of them focused, and paints them into the canvas buffer. Keys go
 * to the focused widget; every frame sends the timer event 7 to its listener and its widgets.
 */
public class RootScreen extends Widget
{
	private final Graphics graphics;
	private final Vector children = new Vector();
	private int focus = -1;

	public RootScreen(MIDlet midlet, Graphics graphics_)
	{
		graphics = graphics_;
	}

	public final Graphics getGraphics()
	{
		return graphics;
	}

	/** The first focusable widget added takes the focus. */
	public final void add(Widget w)
	{
		children.addElement(w);
		w.setParent(this);
		if (focus == -1 && w.isFocusable()) focus = children.size()-1;
		invalidate();
	}

	public final Widget getFocused()
	{
		return focus == -1 ? null : (Widget)children.elementAt(focus);
	}

	public final void focusNext()
	{
		moveFocus(1);
	}

	public final void focusPrevious()
	{
		moveFocus(-1);
	}

	/** Moves to the next focusable widget in the given direction, wrapping round. */
	private void moveFocus(int step)
	{
		int n = children.size();
		for (int i=1; i<=n; ++i)
		{
			int j = ((focus + step*i) % n + n) % n;
			if (((Widget)children.elementAt(j)).isFocusable())
			{
				focus = j;
				invalidate();
				return;
			}
		}
	}

	public void update()
	{
		fireEvent(getListener(), (short) 7);
		for (int i=0; i<children.size(); ++i)
		{
			Object w = children.elementAt(i);
			if (w instanceof Listener) fireEvent((Listener)w, (short) 7);
		}
	}

	public void invalidate()
	{
		super.invalidate();
		for (int i=0; i<children.size(); ++i)
		{
			((Widget)children.elementAt(i)).invalidate();
		}
	}

	public void paint(Graphics g, Rect clip)
	{
		if (!dirty || !isActive()) return;
		dirty = false;
		g.setClip(clip.left, clip.top, clip.width, clip.height);
		g.setColor(0xffffff);
		g.fillRect(getBounds().left, getBounds().top, getBounds().width, getBounds().height);
		for (int i=0; i<children.size(); ++i)
		{
			((Widget)children.elementAt(i)).paint(g, clip);
		}
	}

	public boolean handleKey(short type, int keyCode, int gameAction)
	{
		Widget w = getFocused();
		return w != null && w.handleKey(type, keyCode, gameAction);
	}

	/** A press or drag focuses the focusable widget under the point. */
	public void handlePointerPressed(int x, int y)
	{
		for (int i=children.size()-1; i>=0; --i)
		{
			Widget w = (Widget)children.elementAt(i);
			Rect r = w.getBounds();
			if (w.isFocusable() && r != null && x >= r.left && x < r.getRight() && y >= r.top && y < r.getBottom())
			{
				focus = i;
				invalidate();
				return;
			}
		}
	}

	public void handlePointerDragged(int x, int y)
	{
		handlePointerPressed(x, y);
	}

	/** A release over the focused widget fires its event 0. */
	public void handlePointerReleased(int x, int y)
	{
		Widget w = getFocused();
		Rect r = w == null ? null : w.getBounds();
		if (r != null && x >= r.left && x < r.getRight() && y >= r.top && y < r.getBottom())
		{
			w.fireEvent(w.getListener(), (short) 0);
		}
	}
}
