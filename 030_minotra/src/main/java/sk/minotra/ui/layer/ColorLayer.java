package sk.minotra.ui.layer;

import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.DefaultRenderer;

/**
 * Fills a screen or dialog with one colour, with an optional 3x3 frame sprite around it; the
 * content area lies inside the frame.
 */
public class ColorLayer extends DefaultRenderer
{
	public void setColor(int color)
	{
		setColors(color, color);
	}

	public void setSprite(Sprite sprite)
	{
		setBackground(sprite, sprite);
		setInsets(sprite.getWidth(), sprite.getHeight());
	}
}
