package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a widget and tells its geometry: the inner (content) area inside the widget's bounds, and
 * the outer size the painter adds around or needs for the content.
 */
public interface Renderer {
	void paint(Graphics g, Rect clip, Widget widget);

	Rect getInnerBounds(Widget widget);

	Rect getOuterBounds(Widget widget);
}
