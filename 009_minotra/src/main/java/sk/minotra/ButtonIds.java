package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

/**
 * Paints a spinning reel: the button's content is the reel sprite, and each paint shows its next
 * frame. spinLeft, spinMiddle and spinRight are how many ticks the left, middle and right reel spin.
 */
public final class ButtonIds implements Renderer {
	public static int spinLeft = 10;
	public static int spinMiddle = 15;
	public static int spinRight = 20;

	public void paint(Graphics g, Rect clip, Widget widget) {
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		Object content = ((Button) widget).getContent();
		if (!(content instanceof Sprite)) {
			return;
		}
		Sprite reel = (Sprite) content;
		reel.nextFrame();
		reel.setPosition(widget.getBounds().x, widget.getBounds().y);
		reel.paint(g);
	}

	public Rect getInnerBounds(Widget widget) {
		return widget.getBounds();
	}

	public Rect getOuterBounds(Widget widget) {
		return new Rect(0, 0, 0, 0);
	}
}
