/*
 * Base of every UI element: it holds bounds, a renderer, an id, a listener that receives input
 * commands and a target that receives lifecycle and tick commands. update runs a small state
 * machine for the target. State 0 sends 7 every tick. State 1 (showing) sends 1 first, 5 each
 * tick, then 2 once frame reaches showDuration. State 2 (hiding) sends 3, 6, then 4 and becomes
 * invisible once frame reaches hideDuration. State 3 is hidden. paint draws only while dirty and
 * returns the clipped area it drew, which groups combine into a repaint region. A single
 * CommandEvent is reused for every send.
 */
package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;

public abstract class Widget {
	private Rect bounds;
	private Renderer surface;
	private EventListener listener;
	private EventListener target;
	private short showDuration;
	private short hideDuration;
	private short frame;
	private short state;
	private boolean active;
	private boolean visible;
	private boolean dirty;
	private boolean highlighted;
	private Object tag;
	private int id;
	private boolean focusable;
	private WidgetGroup parent;
	/**
	 * This one event object is changed and resent on every command, so a listener that keeps it
	 * will see later changes.
	 */
	private CommandEvent event;
	protected Rect clip;

	public Widget(Renderer surface) {
		showDuration = 0;
		hideDuration = 0;
		frame = 0;
		state = 0;
		active = false;
		visible = false;
		dirty = true;
		highlighted = false;
		tag = null;
		id = -1;
		parent = null;
		clip = null;
		this.surface = surface;
		event = new CommandEvent(this, (short) 0);
		// visible starts false, so this call takes effect: with no target yet it sets state 0 and
		// marks the widget dirty.
		setVisible(true);
	}

	public final WidgetGroup getParent() {
		return parent;
	}

	protected final void setParent(WidgetGroup p) {
		parent = p;
	}

	public final Rect getBounds() {
		return bounds;
	}

	public void setBounds(Rect a) {
		bounds = a;
	}

	public final Object getTag() {
		return tag;
	}

	public final void setTag(Object aTag) {
		tag = aTag;
	}

	public final int getId() {
		return id;
	}

	public final void setId(int value) {
		id = value;
	}

	public final boolean isFocusable() {
		return focusable;
	}

	public final void setFocusable(boolean a) {
		focusable = a;
	}

	public void setListener(EventListener aListener) {
		listener = aListener;
	}

	public void setTarget(EventListener t) {
		target = t;
		showDuration = 0;
		hideDuration = 0;
		// For example, setTarget(listener) puts the widget into state 1 at frame 0, so its next
		// update sends 1, 5 and 2 and then settles in state 0.
		setState((short) (t == null ? 0 : 1));
	}

	/** Ticks a shown widget with a target runs before it sends 2; setTarget clears it. */
	public final void setShowDuration(int ticks) {
		showDuration = (short) ticks;
	}

	public EventListener getListener() {
		return listener;
	}

	public final EventListener getTarget() {
		return target;
	}

	public Renderer getSurface() {
		return surface;
	}

	/**
	 * Walks upward while each widget is its parent's active child. The result is true only when
	 * this walk reaches a parentless root, and a widget without a parent is never active.
	 */
	public final boolean isActive() {
		if (parent != null) {
			Widget widget = this;
			while ((widget.parent != null)
					&& (widget.parent.getActiveChild() == widget)) {
				widget = widget.parent;
			}
			return widget.parent == null;
		}
		return false;
	}

	public void invalidate() {
		dirty = true;
	}

	public final void markClean() {
		dirty = false;
	}

	public boolean isDirty() {
		return dirty;
	}

	protected Rect paint(Graphics g, Rect clipRect) {
		clip = null;
		if (!dirty) {
			return null;
		}
		dirty = false;
		// When the intersection with the bounds is null, nothing is drawn, but the dirty flag has
		// still been cleared.
		clip = clipRect.intersect(bounds);
		if (surface != null && clip != null && visible) {
			surface.paint(g, clip, this);
		}
		return clip;
	}

	public final Rect getClip() {
		return clip;
	}

	protected final void sendEvent(EventListener _listener, short _command) {
		sendEventAt(_listener, _command, -1, -1);
	}

	/** Sends a command caused by a key, with its key code and game action (CommandEvent.getKey/getGameAction). */
	protected final void sendEvent(EventListener _listener, short _command, int key, int gameAction) {
		// The key code and game action are set only for this one send and reset to -1 afterwards.
		event.setKey(key, gameAction);
		sendEvent(_listener, _command);
		event.setKey(-1, -1);
	}

	protected final void sendEventAt(EventListener _listener, short _command,
			int x, int y) {
		if (_listener == null) {
			return;
		}
		event.setCommand(_command);
		try {
			_listener.onEvent(event);
		} catch (Exception e) {
		}
	}

	public final void setVisible(boolean a) {
		if (visible == a) {
			return;
		}
		// with a target set, hiding runs through the hide state before the widget disappears
		if ((target == null) || (a == true)) {
			visible = a;
			setState((short) (target == null ? 0 : 1));
		} else {
			// While hiding, visible stays true; update sets it to false when the hide state ends.
			setState((short) 2);
		}
		invalidate();
	}

	private void setState(short newState) {
		state = newState;
		// Each state change restarts the frame counter that update compares against the durations.
		frame = 0;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final short getState() {
		return state;
	}

	protected void update() {
		if (target == null) {
			return;
		}
		try {
			switch (state) {
			case 0:
				sendEvent(target, (short) 7);
				break;
			case 1:
				// Frame 0 is the first tick in this state, so command 1 or 3 is sent once per show
				// or hide.
				if (frame == 0) {
					sendEvent(target, (short) 1);
				}
				sendEvent(target, (short) 5);
				if (frame >= showDuration) {
					state = 0;
					sendEvent(target, (short) 2);
				}
				frame++;
				break;
			case 2:
				if (frame == 0) {
					sendEvent(target, (short) 3);
				}
				sendEvent(target, (short) 6);
				// With hideDuration 0, the first hiding tick sends 3, 6 and 4 and leaves the
				// widget invisible in state 3.
				if (frame >= hideDuration) {
					state = 3;
					visible = false;
					sendEvent(target, (short) 4);
				}
				frame++;
				break;
			case 3:
				break;
			}
		} catch (Exception e) {
		}
	}

	public abstract boolean isEnabled();

	public abstract boolean handleKey(short a, int b, int c);

	protected final void setHighlighted(boolean a) {
		highlighted = a;
	}

	public final boolean isHighlighted() {
		return highlighted;
	}

	public boolean pointerReleased(int x, int y) {
		if (getListener() == null) {
			return false;
		}
		// Release coordinates are made relative to the bounds, while press and drag coordinates
		// are passed on unchanged.
		event.setX(x - bounds.x);
		event.setY(y - bounds.y);
		// The parent sets highlighted only on the widget that took the press, so a release there
		// sends 0 and a release elsewhere sends 27.
		if (highlighted) {
			sendEvent(getListener(), (short) 0);
		} else {
			sendEvent(getListener(), (short) 27);
		}
		return true;
	}

	public boolean pointerPressed(int x, int y) {
		// A press on an enabled child makes it its parent's active child before the listener is
		// told.
		if ((parent != null) && (isEnabled())) {
			parent.selectChild(this);
		}
		if (getListener() == null) {
			return false;
		}
		event.setX(x);
		event.setY(y);
		sendEvent(getListener(), (short) 26);
		return true;
	}

	public boolean pointerDragged(int x, int y) {
		if (getListener() == null) {
			return false;
		}
		event.setX(x);
		event.setY(y);
		sendEvent(getListener(), (short) 25);
		return true;
	}
}
