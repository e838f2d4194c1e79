package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

/**
 * Paints the yes/no buttons of a dialog: each button's 2x1 sprite, frame 0 normally and frame 1
 * while the button is selected or pressed.
 */
public final class ButtonGroup implements Renderer {
	public void paint(Graphics g, Rect clip, Widget widget) {
		Sprite sprite = (Sprite) ((Button) widget).getContent();
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		sprite.setFrame(widget.isHighlighted() || widget.isActive() ? 1 : 0);
		sprite.setPosition(widget.getBounds().x, widget.getBounds().y);
		sprite.paint(g);
	}

	public Rect getInnerBounds(Widget widget) {
		return new Rect(widget.getBounds());
	}

	public Rect getOuterBounds(Widget widget) {
		Sprite sprite = (Sprite) ((Button) widget).getContent();
		return new Rect(0, 0, sprite.getWidth(), sprite.getHeight());
	}
}
