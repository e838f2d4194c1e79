package engine.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * The drawing surface of one frame: an lcdui Graphics and the size of the screen.
 */
public final class Canvas {
	private final Graphics graphics;
	private final int width;
	private final int height;

	public Canvas(Graphics graphics, int width, int height) {
		this.graphics = graphics;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Graphics getGraphics() {
		return graphics;
	}

	public void clear(int rgb) {
		graphics.setColor(rgb);
		graphics.fillRect(0, 0, width, height);
	}

	public void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	public void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	public void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	/** Fills the polygon through the given points (a fan of triangles from the first point). */
	public void fillPolygon(int[] xs, int[] ys) {
		for (int i = 2; i < xs.length; i++) {
			graphics.fillTriangle(xs[0], ys[0], xs[i - 1], ys[i - 1], xs[i], ys[i]);
		}
	}

	/** Draws the closed outline through the given points. */
	public void drawPolygon(int[] xs, int[] ys) {
		for (int i = 0; i < xs.length; i++) {
			int next = (i + 1) % xs.length;
			graphics.drawLine(xs[i], ys[i], xs[next], ys[next]);
		}
	}
}
