package sk.minotra.graphics;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;

/**
 * One frame strip (a layer of Resources), drawn frame by frame at a rect's top-left corner.
 */
public final class Sprite
{
	private javax.microedition.lcdui.game.Sprite layer;

	public Sprite(javax.microedition.lcdui.game.Sprite layer)
	{
		// an own copy, so the frame set here does not move the shared layer
		this.layer = new javax.microedition.lcdui.game.Sprite(layer);
	}

	public void draw(Graphics g, int frame, Rect r)
	{
		layer.setFrame(frame);
		layer.setPosition(r.x, r.y);
		layer.paint(g);
	}

	public int width() { return layer.getWidth(); }

	public int height() { return layer.getHeight(); }

	public void dispose() { layer = null; }
}
