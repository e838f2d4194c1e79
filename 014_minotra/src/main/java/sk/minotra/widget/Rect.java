package sk.minotra.widget;

/**
 * Mutable rectangle. intersects treats the right and bottom edges as exclusive, but contains
 * includes them: (0,0,10,10) contains (10,10).
 */
public final class Rect {

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Rect() {
    }

    /**
     * Copy of rect moved by x and y.
     */
    public Rect(Rect rect, int x, int y) {
        this.x = rect.x + x;
        this.y = rect.y + y;
        this.width = rect.width;
        this.height = rect.height;
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(Rect rect) {
        x = rect.x;
        y = rect.y;
        width = rect.width;
        height = rect.height;
    }

    /**
     * Rectangle union.
     *
     * @param rect to join with
     */
    public final void union(Rect rect) {
        if (rect == null) {
            return;
        }

        int right = Math.max(this.getRight(), rect.getRight());
        int bottom = Math.max(this.getBottom(), rect.getBottom());

        x = Math.min(x, rect.x);
        y = Math.min(y, rect.y);

        // Right and bottom are taken before x and y move. (0,0,10,10) joined with (5,5,10,10)
        // gives (0,0,15,15).
        width = right - x;
        height = bottom - y;
    }

    /**
     * Return the right side of the Rect.
     *
     * @return right side of the Rect
     */
    public final int getRight() {
        return x + width;
    }

    /**
     * Return the bottom side of the Rect.
     *
     * @return the bottom side of the Rect
     */
    public final int getBottom() {
        return y + height;
    }

    /**
     * Return the horizontal center of the rect.
     *
     * @return horizontal center of the rect.
     */
    public final int getCenterX() {
        return x + width / 2;
    }

    /**
     * Return the vertical center of the rect.
     *
     * @return vertical center of the rect.
     */
    public final int getCenterY() {
        return y + height / 2;
    }

    public final boolean contains(int x, int y) {
        if ((x >= this.x) && (x <= this.getRight())) {
            if ((y >= this.y) && (y <= this.getBottom())) {
                return true;
            }
        }

        return false;
    }

    public final boolean intersects(Rect rect) {
        if (rect == null) {
            return false;
        }

        // Touching edges do not count: (0,0,10,10) and (10,0,5,5) do not intersect. A null rect
        // never intersects.
        return (!(this.getBottom() <= rect.y)
                && !(this.y >= rect.getBottom())
                && !(this.getRight() <= rect.x)
                && !(this.x >= rect.getRight()));
    }

    /**
     * Returns a new Rect, or null when there is no overlap, so callers must check for null.
     */
    public final Rect intersection(Rect rect) {
        if (!this.intersects(rect)) {
            return null;
        }

        Rect rect2 = new Rect();

        rect2.x = Math.max(x, rect.x);
        rect2.y = Math.max(y, rect.y);

        rect2.width = Math.min(this.getRight(), rect.getRight()) - rect2.x;
        rect2.height = Math.min(this.getBottom(), rect.getBottom()) - rect2.y;

        return rect2;
    }

    public final boolean sameAs(Rect rect) {
        // False for null.
        return ((rect != null)
                && (this.x == rect.x)
                && (this.y == rect.y)
                && (this.width == rect.width)
                && (this.height == rect.height));
    }
}
