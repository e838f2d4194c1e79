package sk.minotra.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

public final class SpriteStrip
{
	/**
	 * 
	 * @uml.property name="owner"
	 */
	private Widget owner;
	/**
	 * 
	 * @uml.property name="offset"
	 */
	private short offset;

	public SpriteStrip(Widget owner)
	{
		this.owner = owner;
		offset = 0;
	}

	/**
	 * Getter of the property <tt>owner</tt>
	 * 
	 * @return Returns the owner.
	 * @uml.property name="owner"
	 */
	public final Widget getOwner()
	{
		return owner;
	}

	/**
	 * Getter of the property <tt>offset</tt>
	 * 
	 * @return Returns the offset.
	 * @uml.property name="offset"
	 */
	public final short getOffset()
	{
		return offset;
	}

	/**
	 * Setter of the property <tt>offset</tt>
	 * 
	 * @param offset
	 *            The offset to set.
	 * @uml.property name="offset"
	 */
	public final void setOffset(short offset)
	{
		this.offset = offset;
	}

	public SpriteStrip()
	{
	}

	/**
	 * Paint the Sprite in 3 blocks: the middle frame tiled between the two
	 * end frames.
	 * 
	 * @param g
	 *            Graphics
	 */
	public static void paintStrip(Graphics g, Rect clip, Sprite sprite, Rect bounds)
	{
		// Frame 1 is the middle tile, frame 0 the left end and frame 2 the right end; all three
		// are assumed to share one width.
		sprite.setFrame(1);

		int start = bounds.x + sprite.getWidth();
		int end = bounds.getRight() - sprite.getWidth();

		// The middle clip keeps the last tile from running into the right end. With x 0, width 100
		// and a 16-pixel sprite, tiles start at 16, 32, 48, 64 and 80, and the last is cut at 84.
		Rect clipRect = clip.intersection(new Rect(start, bounds.y, end - start, sprite.getHeight()));

		// When the middle band is not visible, no middle tile is painted, but both end frames still are.
		if (clipRect == null)
			end = start;
		else
			g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

		while (start < end)
		{
			sprite.setPosition(start, bounds.y);
			sprite.paint(g);
			start += sprite.getWidth();
		}
		// Restore the caller's clip first, because both end frames lie outside the middle band.
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		sprite.setFrame(0);
		sprite.setPosition(bounds.x, bounds.y);
		sprite.paint(g);

		sprite.setFrame(2);
		sprite.setPosition(bounds.getRight() - sprite.getWidth(), bounds.y);
		sprite.paint(g);
		// Leaves the caller's clip in place on return.
		g.setClip(clip.x, clip.y, clip.width, clip.height);

	}
}
