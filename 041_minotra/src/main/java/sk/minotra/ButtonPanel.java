package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Widget;

/**
 * Paints a dialog button whose content is a 2-frame sprite: frame 0 normally, frame 1 when the
 * button is selected or pressed.
 */
public class ButtonPanel extends DefaultRenderer
{
	public void paint(Graphics g, Rect clip, Widget widget)
	{
		super.paint(g, clip, widget);
		if (!(widget instanceof Button) || !(((Button) widget).getContent() instanceof Sprite))
			return;
		Sprite sprite = (Sprite) ((Button) widget).getContent();
		sprite.setFrame(widget.isActive() || widget.isHighlighted() ? 1 : 0);
		sprite.setPosition(widget.getBounds().x, widget.getBounds().y);
		sprite.paint(g);
	}
}
