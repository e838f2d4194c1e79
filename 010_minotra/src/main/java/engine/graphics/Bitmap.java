package engine.graphics;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image loaded from the jar; a missing file leaves an empty bitmap of size 0.
 */
public final class Bitmap {
	private Image image;

	public Bitmap(String path) {
		Image loaded = null;
		try {
			loaded = Image.createImage(path);
		} catch (IOException e) {
			System.out.println("Bitmap: missing " + path);
		}
		image = loaded;
	}

	/** A blank mutable bitmap of the given size, drawn on through getGraphics(). */
	public Bitmap(int width, int height) {
		image = Image.createImage(width, height);
	}

	/** A canvas drawing on this bitmap; only a bitmap made by Bitmap(width, height) takes drawing. */
	public Canvas getGraphics() {
		return new Canvas(image.getGraphics(), image.getWidth(), image.getHeight());
	}

	public Image getImage() {
		return image;
	}

	public boolean isLoaded() {
		return image != null;
	}

	public void release() {
		image = null;
	}

	public int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public int getHeight() {
		return image == null ? 0 : image.getHeight();
	}

	public void draw(Canvas canvas, int x, int y) {
		if (image != null) {
			canvas.getGraphics().drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
