package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameCore;
import sk.minotra.text.DefaultRenderer;

/**
 * The pay table overlay: each symbol with the pay of three on a line, scrolled by position
 * (pixels, 0..max). toggle() opens it when closed (GameCore slides the machine out and the table
 * in) and closes it when open.
 */
public final class ScrollBar {
	/** Symbol kinds in pay order and their pay per line bet; kinds 0 and 2 are the scatters. */
	private static final int[] KINDS = {1, 5, 4, 3, 10, 7, 9, 8, 6, 0, 2};
	private static final int[] PAYS = {1000, 100, 75, 50, 25, 20, 15, 10, 5};
	public boolean open, visible;
	public int position, max;

	public final void init() {
		open = false;
		visible = false;
		position = 0;
		max = Math.max(0, KINDS.length * rowHeight() - GameCore.messageBox.height + (GameCore.font.getHeight() << 1));
	}

	private static int rowHeight() {
		return GameCore.spr8.getHeight() + 2;
	}

	public final void toggle() {
		if (open) {
			open = false;
			return;
		}
		visible = true;
		open = true;
		position = 0;
		GameCore.pendingEnd = true;
	}

	public final void paint(Graphics g) {
		int x = GameCore.screenOffsetX;
		DefaultRenderer.tileSpriteInRect(g, GameCore.spr3, new sk.minotra.ui.Rect(x + GameCore.messageBox.x, GameCore.messageBox.y,
				GameCore.messageBox.width, GameCore.messageBox.height));
		int cx = x + GameCore.messageBox.getCenterX();
		int top = GameCore.messageBox.y + GameCore.font.getHeight();
		GameCore.font.drawChars(g, GameCore.rulesLabel.toCharArray(), cx, GameCore.messageBox.y + 2, 17);
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(0, top, Screen.width, GameCore.messageBox.getBottom() - top - 2);
		for (int i = 0; i < KINDS.length; i++) {
			int y = top + i * rowHeight() - position;
			GameCore.spr8.setFrame(ReelTables.symbolFrames[KINDS[i]]);
			GameCore.spr8.setPosition(cx - GameCore.spr8.getWidth() - 4, y);
			GameCore.spr8.paint(g);
			String pay = i < PAYS.length ? "x" + PAYS[i] : i == PAYS.length ? GameCore.bonusLabel : GameCore.footerLabel;
			GameCore.fontBonus.drawChars(g, pay.toCharArray(), cx + 4, y + (GameCore.spr8.getHeight() - GameCore.fontBonus.getHeight() >> 1), 20);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
