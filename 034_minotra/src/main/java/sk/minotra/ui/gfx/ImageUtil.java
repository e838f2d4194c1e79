package sk.minotra.ui.gfx;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads images from the jar and cuts them into sprites.
 */
public final class ImageUtil {
	private ImageUtil() {
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException("cannot load " + path);
		}
	}

	/** A sprite whose frames are the cells of a cols x rows grid over the image. */
	public static Sprite createSprite(Image image, int cols, int rows) {
		return new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
	}
}
