package sk.minotra.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

/**
 * Base painter: fills the widget's bounds with a colour (-1 for none) and draws a skin sprite around
 * them, a 3x3 frame grid (corners, edges, centre) or a 3x1 strip (left, middle, right). Normal and
 * focused state each have their colour and sprite; focused means highlighted or active. The inner
 * area is the bounds less the insets and the padding on each side, moved by the offset.
 */
public class DefaultRenderer implements Renderer {
	private int offsetX;
	private int offsetY;
	private int preferredWidth = -1;
	private int preferredHeight = -1;
	private int insetX;
	private int insetY;
	private int paddingX;
	private int paddingY;
	private int[] fill = { -1, -1 };
	private Sprite[] skins = new Sprite[2];

	public DefaultRenderer() {
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/** The least outer size; -1 for none. */
	public void setPreferredSize(int w, int h) {
		preferredWidth = w;
		preferredHeight = h;
	}

	public void setInsets(int x, int y) {
		insetX = x;
		insetY = y;
	}

	public void setPadding(int x, int y) {
		paddingX = x;
		paddingY = y;
	}

	public void setColors(int normal, int focused) {
		fill[0] = normal;
		fill[1] = focused;
	}

	public void setBackground(Sprite normal, Sprite focused) {
		skins[0] = normal;
		skins[1] = focused;
	}

	public Sprite getSprite(boolean focused) {
		return skins[focused ? 1 : 0];
	}

	public void paint(Graphics g, Rect clip, Widget widget) {
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		int state = (widget.isHighlighted() || widget.isActive()) ? 1 : 0;
		Rect b = widget.getBounds();
		if (fill[state] != -1) {
			g.setColor(fill[state]);
			g.fillRect(b.x, b.y, b.width, b.height);
		}
		Sprite skin = skins[state];
		if (skin != null) {
			if (skin.getRawFrameCount() >= 9) {
				paintGrid(g, skin, b);
			} else {
				paintStrip(g, skin, b);
			}
		}
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}

	/** Tiles one frame over an area, clipped to it and to the current clip. */
	private static void tile(Graphics g, Sprite s, int frame, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		s.setFrame(frame);
		for (int ty = y; ty < y + h; ty += s.getHeight()) {
			for (int tx = x; tx < x + w; tx += s.getWidth()) {
				s.setPosition(tx, ty);
				s.paint(g);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	private static void paintGrid(Graphics g, Sprite s, Rect b) {
		int fw = s.getWidth();
		int fh = s.getHeight();
		int mw = b.width - 2 * fw;
		int mh = b.height - 2 * fh;
		tile(g, s, 4, b.x + fw, b.y + fh, mw, mh);
		tile(g, s, 1, b.x + fw, b.y, mw, fh);
		tile(g, s, 7, b.x + fw, b.getBottom() - fh, mw, fh);
		tile(g, s, 3, b.x, b.y + fh, fw, mh);
		tile(g, s, 5, b.getRight() - fw, b.y + fh, fw, mh);
		tile(g, s, 0, b.x, b.y, fw, fh);
		tile(g, s, 2, b.getRight() - fw, b.y, fw, fh);
		tile(g, s, 6, b.x, b.getBottom() - fh, fw, fh);
		tile(g, s, 8, b.getRight() - fw, b.getBottom() - fh, fw, fh);
	}

	/** A 3x3 frame sheet drawn around and over the area (the slot machine's panels). */
	public static void tileSpriteInRect(Graphics g, Sprite s, Rect b) {
		paintGrid(g, s, b);
	}

	/** A 3x1 sheet drawn as left cap, tiled middle and right cap (the slot machine's bars). */
	public static void drawSpriteInRect(Graphics g, Sprite s, Rect b) {
		paintStrip(g, s, b);
	}

	private static void paintStrip(Graphics g, Sprite s, Rect b) {
		int fw = s.getWidth();
		tile(g, s, 1, b.x + fw, b.y, b.width - 2 * fw, b.height);
		tile(g, s, 0, b.x, b.y, fw, b.height);
		tile(g, s, 2, b.getRight() - fw, b.y, fw, b.height);
	}

	public Rect getInnerBounds(Widget widget) {
		Rect b = widget.getBounds();
		int dx = insetX + paddingX;
		int dy = insetY + paddingY;
		return new Rect(b.x + dx + offsetX, b.y + dy + offsetY, b.width - 2 * dx, b.height - 2 * dy);
	}

	/** The size the frame takes around the content, at least the preferred size. */
	public Rect getOuterBounds(Widget widget) {
		int w = 2 * (insetX + paddingX);
		int h = 2 * (insetY + paddingY);
		return new Rect(0, 0, Math.max(w, preferredWidth), Math.max(h, preferredHeight));
	}
}
