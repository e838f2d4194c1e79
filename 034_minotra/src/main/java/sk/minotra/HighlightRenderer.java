package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

//
// HighlightRenderer
//
// Draws a red line along the bottom of the widget and a vertical
// red line at the x position stored in the widget's tag.
//
// Widget state contract:
//   tag → int x  -- horizontal position of the vertical line
//
public final class HighlightRenderer implements Renderer {

	public HighlightRenderer() {
	}

	public final Rect getInnerBounds(Widget widget) {
		return new Rect(widget.getBounds());
	}

	public final void paint(Graphics g, Rect clip, Widget widget) {
		// The clip is set to the given area and is not restored afterwards.
		g.setClip(clip.x, clip.y, clip.width, clip.height);

		Rect bounds = widget.getBounds();

		// The tag must be a non-null Integer; otherwise the cast or unboxing throws.
		int x = (Integer)widget.getTag();

		// The tag is used as an absolute x, not offset by bounds.x. The bottom line lies on the
		// widget's last row.
		g.setColor(0xff0000);
		// bottom edge
		g.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
		// vertical line at the tag position
		g.drawLine(x, bounds.y, x, bounds.y + bounds.height - 1);
	}

	public final Rect getOuterBounds(Widget widget) {
		return new Rect(0, 0, 0, 0);
	}

	public final Rect getInsets(Widget widget) {
		return new Rect(0, 0, 0, 0);
	}
}
