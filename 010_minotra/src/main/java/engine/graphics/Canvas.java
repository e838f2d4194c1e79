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
}
