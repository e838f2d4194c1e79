/*
 * Container widget that keeps its children in insertion order and tracks one active child, which
 * receives key input. Selection moves only to enabled children, wraps around the ends, and is
 * handed to the parent group when no child can be chosen. paint redraws dirty visible children and
 * returns the union of their drawn areas. Pointer events are offered to children from last to
 * first. The child that takes a press is remembered, so later drags reach it and the following
 * release is marked as highlighted.
 */
package sk.minotra.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WidgetGroup extends Widget {
	protected Vector children;
	private Widget activeChild;
	private Rect childBounds;
	private Menu layout;
	private boolean enabled;
	private Graphics graphics;
	private boolean needsRepaint;
	private Widget pointerTarget;
	/**
	 * Automatic ids are pre-incremented from 1, so the first child added without an id gets 2.
	 */
	private int idCounter;

	public WidgetGroup(Renderer surface, Graphics graphics) {
		super(surface);
		children = new Vector();
		layout = null;
		enabled = true;
		idCounter = 1;
		this.graphics = graphics;
	}

	public int addChild(Widget w) {
		children.addElement(w);
		w.setParent(this);
		int res = w.getId();
		if (res == -1) {
			w.setId(++idCounter);
			res = idCounter;
		}
		// The first enabled child added becomes active, and selectNext is told it is starting from
		// no selection.
		if (activeChild == null) {
			selectNext();
		}
		if (w.isVisible()) {
			invalidate();
		}
		checkBounds();
		return res;
	}

	public Vector getChildren() {
		return children;
	}

	private void checkBounds() {
		if (!children.isEmpty()) {
			children.elementAt(0);
			children.elementAt(children.size() - 1);
		}
	}

	public void removeChild(Widget w) {
		if (w == null) {
			return;
		}
		// Selection moves away before removal. If it lands on the same widget again, because it is
		// the only enabled child, the later check clears it.
		if (activeChild == w) {
			selectNext();
		}
		if (children.removeElement(w)) {
			w.setParent((WidgetGroup) null);
			invalidate();
		}
		if (activeChild == w) {
			activeChild = null;
		}
		checkBounds();
	}

	public void clearChildren() {
		children = new Vector();
		activeChild = null;
		// If the group itself holds the current press, that target is kept.
		if (pointerTarget != this) {
			pointerTarget = null;
		}
		invalidate();
	}

	public Widget findChildById(int id) {
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			Object o;
			Widget w;
			if (((w = ((Widget) (o = e.nextElement()))).getId() == id)) {
				return w;
			}
			// The search is depth-first: each child's own id is checked before its descendants, in
			// child order.
			if (((w instanceof WidgetGroup) && (w = ((WidgetGroup) w).findChildById(id)) != null)) {
				return w;
			}
		}
		return null;
	}

	public final void selectNext() {
		Widget oldActive = activeChild;
		if (children.size() == 0) {
			activeChild = null;
			if (getParent() instanceof WidgetGroup) {
				getParent().selectNext();
			}
			return;
		}
		// Searches forward from just after the active child and wraps to the start on failure. For
		// example, with children [A disabled, B, C] and C active, the search from index 3 fails
		// and the wrap picks B.
		if ((activeChild == null) || ((activeChild = findSelectable((children.indexOf(activeChild)) + 1, 1)) == null)) {
			activeChild = null;
			activeChild = findSelectable(0, 1);
			if (activeChild != oldActive) {
				sendEvent(getListener(), (short) 13);
				invalidate();
			} else if ((activeChild == null) && ((getParent() instanceof WidgetGroup))) {
				getParent().selectNext();
			}
		} else if (activeChild != oldActive) {
			sendEvent(getListener(), (short) 13);
			invalidate();
		}
	}

	public final void selectChild(Widget w) {
		Widget oldActive = activeChild;
		if (!(children.contains(w))) {
			return;
		}
		// If w is disabled, the next enabled child after it is chosen, or none if no such child
		// exists.
		activeChild = findSelectable(children.indexOf(w), 1);
		if (activeChild != oldActive) {
			sendEvent(getListener(), (short) 13);
			invalidate();
		}
	}

	public final void selectPrevious() {
		Widget oldActive = activeChild;
		if (children.size() == 0) {
			activeChild = null;
			if (getParent() instanceof WidgetGroup) {
				getParent().selectPrevious();
			}
			return;
		}
		if (((activeChild == null) || ((activeChild = findSelectable((children.indexOf(activeChild)) - 1, -1)) == null))) {
			activeChild = null;
			// The backward search wraps to the last enabled child.
			activeChild = findSelectable(children.size() - 1, -1);
			if (activeChild != oldActive) {
				sendEvent(getListener(), (short) 13);
				invalidate();
			} else if ((activeChild == null) && ((getParent() instanceof WidgetGroup))) {
				getParent().selectPrevious();
			}
		} else if (activeChild != oldActive) {
			sendEvent(getListener(), (short) 13);
			invalidate();
		}
	}

	/**
	 * Steps from start by increment and returns the first enabled child; it returns null once the
	 * index leaves the list.
	 */
	private Widget findSelectable(int start, int increment) {
		int i = start;
		while ((i >= 0) && (i < children.size())) {
			if (((Widget) children.elementAt(i)).isEnabled()) {
				return (Widget) children.elementAt(i);
			}
			i += increment;
		}
		return null;
	}

	public final Widget getActiveChild() {
		return activeChild;
	}

	public final void moveBy(int offsetX, int offsetY) {
		Widget w;
		Rect R;
		// The Rect objects are changed in place, and nested groups shift their whole subtree.
		getBounds().x += offsetX;
		getBounds().y += offsetY;
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			if (((w = ((Widget) (Object) e.nextElement())) instanceof WidgetGroup)) {
				((WidgetGroup) w).moveBy(offsetX, offsetY);
			} else if ((R = w.getBounds()) != null) {
				R.x += offsetX;
				R.y += offsetY;
			}
		}
	}

	public final Graphics getGraphics() {
		return graphics;
	}

	public void invalidate() {
		needsRepaint = true;
		super.invalidate();
		// also reached from the Widget constructor, before the child list exists
		if (children == null) {
			return;
		}
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			Widget widget = (Widget) (Object) e.nextElement();
			widget.invalidate();
		}
	}

	protected final Rect paint(Graphics g, Rect clip) {
		// Cleared before the children paint. If something invalidates the group during the loop,
		// the flag is set again and the group is invalidated at the end, so it repaints on the
		// next pass.
		needsRepaint = false;
		super.paint(g, clip);
		if (getSurface() == null) {
			childBounds = clip.intersect(getBounds());
		} else {
			// Non-focusable children are clipped to the surface's inner area, which excludes the
			// renderer's padding.
			childBounds = clip.intersect(getSurface().getInnerBounds(this));
		}
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			Widget w;
			if ((((w = ((Widget) (Object) e.nextElement())).isDirty()) && w.isVisible())) {
				if (w.isFocusable()) {
					// Focusable children paint against their own bounds and are not limited to the
					// group's inner area.
					if (w.paint(g, w.getBounds()) != null) {
						// this.clip comes from super.paint. Each child's drawn area is added to
						// it, and the union is returned as the region to flush.
						if (this.clip == null) {
							this.clip = new Rect(w.getClip());
						} else {
							this.clip.union(w.getClip());
						}
					}
				} else if (childBounds != null) {
					if ((w.paint(g, childBounds)) != null) {
						if (this.clip == null) {
							this.clip = new Rect(w.getClip());
						} else {
							this.clip.union(w.getClip());
						}
					}
				}
			}
			// Every child is marked clean, including invisible or skipped ones, so a dirty hidden
			// child is not retried.
			w.markClean();
		}
		if (needsRepaint) {
			invalidate();
		}
		return this.clip;
	}

	public final boolean isDirty() {
		// A group is dirty when it or any direct child is, and nested groups report their own
		// children in the same way.
		if (super.isDirty()) {
			return true;
		}
		Enumeration e = children.elements();
		do {
			if (!(e.hasMoreElements())) {
				return false;
			}
		}
		while (!(((Widget) e.nextElement()).isDirty()));
		return true;
	}

	protected final void update() {
		updateChildren(false);
	}

	protected final void updateChildren(boolean onlyActive) {
		// This condition reduces to !onlyActive || isFocusable().
		if (!onlyActive || (onlyActive && isFocusable())) {
			super.update();
		}
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			Widget widget;
			// Nested groups are always updated. Other children are skipped when invisible, or when
			// onlyActive is true and they are not focusable. update passes false, so every visible
			// child ticks.
			if ((!((widget = ((Widget) (Object) e.nextElement())) instanceof WidgetGroup)) && (!widget.isVisible() || (onlyActive && (!onlyActive || !widget.isFocusable())))) {
				continue;
			}
			widget.update();
		}
	}

	public boolean handleKey(short state, int key, int action) {
		if (activeChild != null) {
			return activeChild.handleKey(state, key, action);
		}
		return false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/** A disabled group is skipped when the selection moves. */
	public final void setEnabled(boolean a) {
		enabled = a;
	}

	public final boolean pointerReleased(int x, int y) {
		boolean delivered = false;
		// Children are tried from last to first, so a child added later takes the point before one
		// added earlier. Only the child that took the press is flagged highlighted before its
		// release runs.
		for (int i = children.size() - 1; i >= 0; i--) {
			Widget widget = (Widget) children.elementAt(i);
			if (widget == pointerTarget) {
				widget.setHighlighted(true);
			} else {
				widget.setHighlighted(false);
			}
			if ((widget.getBounds() != null) && (widget.getBounds().contains(x, y)) && (widget.pointerReleased(x, y))) {
				delivered = true;
				break;
			}
		}
		// The group's own listener gets the release only when no child consumed it and the point
		// lies inside the group.
		if ((!delivered) && (getListener() != null) && (getBounds() != null) && (getBounds().contains(x, y))) {
			if (this == pointerTarget) {
				super.setHighlighted(true);
			} else {
				super.setHighlighted(false);
			}
			super.pointerReleased(x, y);
		}
		// The press target is forgotten after every release, so drags stop until the next press.
		pointerTarget = null;
		return true;
	}

	public final boolean pointerPressed(int x, int y) {
		boolean delivered = false;
		for (int i = children.size() - 1; i >= 0; i--) {
			Widget widget = (Widget) children.elementAt(i);
			if ((widget.getBounds() != null) && (widget.getBounds().contains(x, y)) && (widget.pointerPressed(x, y))) {
				pointerTarget = widget;
				delivered = true;
				break;
			}
		}
		if ((!delivered) && (getListener() != null) && (getBounds() != null) && (getBounds().contains(x, y))) {
			super.pointerPressed(x, y);
			// The group becomes the press target itself, so later drags go to its own listener.
			pointerTarget = this;
		}
		return true;
	}

	public final boolean pointerDragged(int x, int y) {
		// Drags go to the pressed widget even after the pointer leaves its bounds.
		if (pointerTarget == this) {
			super.pointerDragged(x, y);
		} else if (pointerTarget != null) {
			pointerTarget.pointerDragged(x, y);
		}
		return true;
	}

	public final Menu getLayout() {
		return layout;
	}

	public final void setLayout(Menu m) {
		layout = m;
	}
}
