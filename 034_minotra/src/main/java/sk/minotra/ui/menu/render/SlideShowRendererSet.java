package sk.minotra.ui.menu.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

/**
 * Paints a slide show: the background renderer for every widget, then a button's Image centred on
 * its bounds. Geometry comes from the background renderer.
 */
public final class SlideShowRendererSet implements Renderer {
	private Renderer background;

	public void setBackground(Renderer r) {
		background = r;
	}

	public void paint(Graphics g, Rect clip, Widget widget) {
		background.paint(g, clip, widget);
		if (widget instanceof Button && ((Button) widget).getContent() instanceof Image) {
			g.setClip(clip.x, clip.y, clip.width, clip.height);
			g.drawImage((Image) ((Button) widget).getContent(), widget.getBounds().getCenterX(),
					widget.getBounds().getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public Rect getInnerBounds(Widget widget) {
		return background.getInnerBounds(widget);
	}

	public Rect getOuterBounds(Widget widget) {
		return background.getOuterBounds(widget);
	}
}
