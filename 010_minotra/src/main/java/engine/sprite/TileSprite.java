package engine.sprite;

import engine.graphics.Bitmap;
import engine.graphics.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sheet cut into cols x rows equal frames, drawn one frame at a time; the flip flags persist.
 */
public final class TileSprite {
	private final Bitmap bitmap;
	private final int cols;
	private final int frames;
	private final int frameWidth;
	private final int frameHeight;
	private int frame;
	private int x;
	private int y;
	private boolean flipH;
	private boolean flipV;

	public TileSprite(Bitmap bitmap, int cols, int rows) {
		this.bitmap = bitmap;
		this.cols = cols;
		frames = cols * rows;
		frameWidth = bitmap.getWidth() / cols;
		frameHeight = bitmap.getHeight() / rows;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFrameCount() {
		return frames;
	}

	/** Frame numbers past the last frame wrap round to the first, those below 0 to the last. */
	public void setFrame(int frame) {
		this.frame = frame % frames;
		if (this.frame < 0) {
			this.frame += frames;
		}
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setFlipH(boolean flip) {
		flipH = flip;
	}

	public void setFlipV(boolean flip) {
		flipV = flip;
	}

	public void release() {
		bitmap.release();
	}

	public void paint(Canvas canvas) {
		Image image = bitmap.getImage();
		if (image == null || frameWidth == 0 || frameHeight == 0) {
			return;
		}
		int transform = flipH ? (flipV ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
				: (flipV ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
		canvas.getGraphics().drawRegion(image, frame % cols * frameWidth, frame / cols * frameHeight,
				frameWidth, frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
