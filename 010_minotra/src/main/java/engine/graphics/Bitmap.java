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
