package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.a.Character;
import sk.minotra.a.GameScreen;

/**
 * The pay table panel: each paying symbol with its pay, scrolled by value (pixels, 0..max).
 * hide() opens it when closed (GameScreen slides the machine out) and closes it when open.
 */
public final class Gauge {
	public boolean visible, open;
	public int value, max;

	public final void init() {
		visible = false;
		open = false;
		value = 0;
		int rowHeight = GameScreen.heartSprite.getHeight() + 4;
		max = Math.max(0, rowHeight * (Character.PAYS.length + 2) - listHeight());
	}

	public final void hide() {
		if (open) {
			open = false;
			return;
		}
		visible = true;
		open = true;
		value = 0;
		GameScreen.inMenuB = true;
	}

	/** The rows show inside the caption panel, below its caption bar: 5/8 of the panel's width. */
	private static int listHeight() {
		return GameScreen.layoutWidthB - (GameScreen.layoutWidthB >> 2) - (GameScreen.layoutWidthB >> 3);
	}

	public final void draw(Graphics g) {
		int cx = GameScreen.slideOffset + (GameDisplay.width >> 1);
		int cy = GameDisplay.height >> 1;
		GameScreen.drawCaption(g, cx, cy, false, false, GameScreen.aboutText);
		int rowHeight = GameScreen.heartSprite.getHeight() + 4;
		int top = cy - (listHeight() >> 1);
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(0, top, GameDisplay.width, listHeight());
		for (int i = 0; i < Character.PAYS.length + 2; i++) {
			int y = top + i * rowHeight - value;
			// Rows 0 and 1 are the free games and chest scatters, then symbols 3-10.
			int symbol = i == 0 ? 0 : i == 1 ? 2 : i + 1;
			GameScreen.heartSprite.setFrame(symbol);
			GameScreen.heartSprite.setPosition(cx - (GameScreen.layoutWidthB >> 2) - (GameScreen.heartSprite.getWidth() >> 1), y);
			GameScreen.heartSprite.paint(g);
			String pay = i == 0 ? GameScreen.exitA : i == 1 ? GameScreen.shopFooter : "x" + Character.PAYS[i - 2];
			GameScreen.fontMain.drawText(g, pay.toCharArray(), cx + (GameScreen.layoutWidthB >> 3), y + (GameScreen.heartSprite.getHeight() - GameScreen.fontMain.getHeight() >> 1), 17);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
