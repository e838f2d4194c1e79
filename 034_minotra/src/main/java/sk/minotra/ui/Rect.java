package sk.minotra.ui;

/**
 * A mutable rectangle: position x, y and size width, height.
 */
public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect(Rect r) {
		this(r.x, r.y, r.width, r.height);
	}

	/** Takes r's position and size. */
	public void set(Rect r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}

	public int getCenterX() {
		return x + width / 2;
	}

	public int getCenterY() {
		return y + height / 2;
	}

	/** The first column right of the rectangle. */
	public int getRight() {
		return x + width;
	}

	/** The first row below the rectangle. */
	public int getBottom() {
		return y + height;
	}

	/**
	 * Returns the common part as a new Rect, or null when the two do not overlap.
	 */
	public Rect intersect(Rect r) {
		if (r == null) {
			return null;
		}
		int left = Math.max(x, r.x);
		int top = Math.max(y, r.y);
		int right = Math.min(getRight(), r.getRight());
		int bottom = Math.min(getBottom(), r.getBottom());
		if (right <= left || bottom <= top) {
			return null;
		}
		return new Rect(left, top, right - left, bottom - top);
	}

	/**
	 * Grows this rectangle in place so that it also covers r.
	 */
	public void union(Rect r) {
		if (r == null) {
			return;
		}
		int left = Math.min(x, r.x);
		int top = Math.min(y, r.y);
		int right = Math.max(getRight(), r.getRight());
		int bottom = Math.max(getBottom(), r.getBottom());
		x = left;
		y = top;
		width = right - left;
		height = bottom - top;
	}

	public boolean contains(int px, int py) {
		return px >= x && py >= y && px < getRight() && py < getBottom();
	}
}
