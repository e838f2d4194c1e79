/*
 * Mutable integer rectangle stored as left, top, width and height, with right and bottom derived
 * by adding.
 */
package sk.minotra.game;

public final class Rect
{

	public Rect()
	{

	}

	public Rect( int l, int t, int w, int h )
	{
		left = l;
		top = t;
		width = w;
		height = h;
	}
        
        public Rect( Rect r )
	{
		left = r.left;
		top = r.top;
		width = r.width;
		height = r.height;
	}
	
        /** True when (x, y) lies inside: right and bottom exclusive. */
        public final boolean contains(int x, int y)
        {
                return x >= left && x < left + width && y >= top && y < top + height;
        }

        public final int getRight()
	{
		return left + width;
	}

        public final int getBottom()
        {
                return top + height;
        }
        
        /**
         * Integer division rounds down, so a width of 5 from left 0 gives a centre of 2.
         */
        public final int getCenterX()
	{
		return left + width / 2;
	}

	public final int getCenterY()
	{
		return top + height / 2;
	}
        
        /**
         * Returns the overlap, or null when r is null or the two only touch: (0,0,10,10) with
         * (10,0,5,5) gives null, and with (5,5,10,10) gives (5,5,5,5).
         */
        public final Rect intersect(Rect r)
        {
            if(!(r != null && getBottom() > r.top && top < r.getBottom() && getRight() > r.left && left < r.getRight()))
            {
                return null;
            }
            Rect r2 = new Rect();
            r2.left = Math.max(left, r.left);
            r2.top = Math.max(top, r.top);
            r2.width = Math.min(getRight(), r.getRight()) - r2.left;
            r2.height = Math.min(getBottom(), r.getBottom()) - r2.top;
            return r2;
        }
        public int			left = 0, top = 0, width = 0, height = 0;

}
