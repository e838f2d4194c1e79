package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.text.BitmapFont;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Widget;

/**
 * Paints a drink list row: the drink's picture at the left and its name in the fire font (the
 * selected font on the selected row), or its short name when the name does not fit.
 */
public class FireText extends DefaultRenderer
{
	private BitmapFont font;
	private BitmapFont selectedFont;

	public void setFont(BitmapFont font)
	{
		this.font = font;
	}

	public void setSelectedFont(BitmapFont font)
	{
		selectedFont = font;
	}

	public void paint(Graphics g, Rect clip, Widget widget)
	{
		super.paint(g, clip, widget);
		if (!(widget instanceof Button) || !(((Button) widget).getContent() instanceof Drink))
			return;
		Drink drink = (Drink) ((Button) widget).getContent();
		Rect b = widget.getBounds();
		int x = b.x + 5;
		if (drink.image == null)
		{
			// the list loads its drinks' pictures; a row of another drink loads its own here
			try
			{
				drink.image = Image.createImage(drink.imagePath);
			}
			catch (Exception e)
			{
			}
		}
		if (drink.image != null)
		{
			g.drawImage(drink.image, x, b.getCenterY(), Graphics.LEFT | Graphics.VCENTER);
			x += drink.image.getWidth() + 5;
		}
		BitmapFont f = (widget.isActive() || widget.isHighlighted()) && selectedFont != null ? selectedFont : font;
		char[] text = drink.name.toCharArray();
		if (f.measureText(text) > b.getRight() - x)
			text = drink.shortName.toCharArray();
		f.drawChars(g, text, x, b.getCenterY(), Graphics.LEFT | Graphics.VCENTER);
	}
}
