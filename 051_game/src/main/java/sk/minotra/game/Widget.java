package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.event.Event;
import sk.minotra.game.event.Listener;

/**
 * Base of every visible element: id, bounds, the screen holding it, soft-key buttons and the
 * listener its events go to.
 */
public abstract class Widget
{
	private int id = -1;
	private boolean active = true;
	private RootScreen parent;
	private Rect bounds;
	private Layout layout;
	private Listener listener;
	private Widget leftButton;
	private Widget rightButton;
	private Widget extraButton;
	protected boolean dirty = true;

	public int getId()
	{
		return id;
	}

	/** -1 lets GameView.pushScreen give the widget a fresh id. */
	public void setId(int id_)
	{
		id = id_;
	}

	public void setActive(boolean active_)
	{
		active = active_;
		invalidate();
	}

	public boolean isActive()
	{
		return active;
	}

	/** The screen holding this widget, or null for a screen of its own. */
	public RootScreen getParent()
	{
		return parent;
	}

	public RootScreen getOwner()
	{
		return parent;
	}

	/** 0 without a parent, 1 inside a screen. */
	public int getParentType()
	{
		return parent == null ? 0 : 1;
	}

	void setParent(RootScreen parent_)
	{
		parent = parent_;
	}

	public Rect getBounds()
	{
		return bounds;
	}

	public void resize(Rect bounds_)
	{
		bounds = bounds_;
		invalidate();
	}

	public Layout getLayout()
	{
		return layout;
	}

	public void setLayout(Layout layout_)
	{
		layout = layout_;
	}

	public void invalidate()
	{
		dirty = true;
	}

	public abstract void paint(Graphics g, Rect clip);

	public Widget getLeftButton()
	{
		return leftButton;
	}

	public Widget getRightButton()
	{
		return rightButton;
	}

	public Widget getExtraButton()
	{
		return extraButton;
	}

	/** Buttons fired by the left soft key, the right soft key and GameView's keyCodeLeft. */
	public void setButtons(Widget left, Widget right, Widget extra)
	{
		leftButton = left;
		rightButton = right;
		extraButton = extra;
	}

	public Listener getListener()
	{
		return listener;
	}

	public void setListener(Listener l_)
	{
		listener = l_;
	}

	/** Does nothing without a listener. */
	public void fireEvent(Listener l_, short type)
	{
		fireKeyEvent(l_, type, -1, -1);
	}

	public void fireKeyEvent(Listener l_, short type, int keyCode, int gameAction)
	{
		if (l_ != null)
		{
			l_.onTimer(new Event(type, this, keyCode, gameAction));
		}
	}

	/** Type 0 is a press and 1 a release; returns true when the key was used. */
	public boolean handleKey(short type, int keyCode, int gameAction)
	{
		return false;
	}

	public boolean isFocusable()
	{
		return false;
	}
}
