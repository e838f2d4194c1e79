package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

/**
 * Paints a stopped reel: the widget's tag is int[][]{fruits, coins}, one entry per row from the top.
 * Each row shows its fruit frame, and a coin frame at its right edge when the coin entry is 0 or
 * more.
 */
public final class ReelSet implements Renderer {
	private Sprite fruits;
	private Sprite coins;

	public void setFruits(Sprite s) {
		fruits = s;
	}

	public void setCoins(Sprite s) {
		coins = s;
	}

	public void paint(Graphics g, Rect clip, Widget widget) {
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		int[][] reel = (int[][]) widget.getTag();
		if (reel == null || fruits == null) {
			return;
		}
		Rect b = widget.getBounds();
		int rows = reel[0].length;
		int rowHeight = b.height / rows;
		for (int i = 0; i < rows; i++) {
			int y = b.y + i * rowHeight;
			fruits.setFrame(reel[0][i]);
			fruits.setPosition(b.x + (b.width - fruits.getWidth()) / 2, y + (rowHeight - fruits.getHeight()) / 2);
			fruits.paint(g);
			if (coins != null && reel[1][i] >= 0) {
				coins.setFrame(reel[1][i]);
				coins.setPosition(b.x + b.width - coins.getWidth(), y + (rowHeight - coins.getHeight()) / 2);
				coins.paint(g);
			}
		}
	}

	public Rect getInnerBounds(Widget widget) {
		return widget.getBounds();
	}

	public Rect getOuterBounds(Widget widget) {
		return new Rect(0, 0, 0, 0);
	}
}
