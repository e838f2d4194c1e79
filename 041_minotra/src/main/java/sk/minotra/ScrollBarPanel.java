package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.Rect;
import sk.minotra.ui.ScrollBarItem;
import sk.minotra.ui.Widget;

/**
 * Paints a scroll bar: the track image repeated down the bar, and over it the thumb with the thumb
 * painter.
 */
public class ScrollBarPanel extends DefaultRenderer
{
	private Image image;
	private DefaultRenderer thumbLayer;

	public void setImage(Image image)
	{
		this.image = image;
	}

	public void setThumbLayer(DefaultRenderer layer)
	{
		thumbLayer = layer;
	}

	public void paint(Graphics g, Rect clip, Widget widget)
	{
		super.paint(g, clip, widget);
		Rect b = widget.getBounds();
		if (image != null)
		{
			for (int y = b.y; y < b.getBottom(); y += image.getHeight())
				g.drawImage(image, b.x, y, Graphics.LEFT | Graphics.TOP);
		}
		Widget thumb = ((ScrollBarItem) widget).getThumb();
		Rect thumbClip = clip.intersect(thumb.getBounds());
		if (thumbLayer != null && thumbClip != null)
			thumbLayer.paint(g, thumbClip, thumb);
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}
}
