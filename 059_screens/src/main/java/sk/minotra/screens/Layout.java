package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.text.BitmapFont;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;

/**
 * The menu that the score list and the text page return to, and the frame all three share: the
 * scrolling background, the title band (titleBounds) and the framed area below it.
 */
public final class Layout implements Screen
{
	public static Rect area, titleBounds;
	/** Divisors of the area that give the inner margin of the screens' text (1/xDiv, 1/yDiv). */
	public static int xDiv = 10, yDiv = 10;
	/** Offset from the left soft-key icon to the right one. */
	public static int marginX, marginY;

	/** Menu items: text ids and the screens they open. */
	private static final int[] items = { 55, 1 };
	private GameCanvas canvas;
	private int selected;

	public Layout(GameCanvas canv)
	{
		canvas = canv;
	}

	/** Lays the frame out for the screen; the soft-key row at the bottom keeps the layers' height. */
	public static void apply(int inset)
	{
		int keys = Resources.layers[28] == null ? 0 : Resources.layers[28].getHeight();
		titleBounds = new Rect(0, 0, GameCanvas.width, GameCanvas.height / 8);
		area = new Rect(inset + 8, titleBounds.height + 4, GameCanvas.width - 2 * (inset + 8), GameCanvas.height - titleBounds.height - keys - 12);
		if (Resources.layers[28] != null && Resources.layers[29] != null)
		{
			marginX = GameCanvas.width - 10 - Resources.layers[29].getWidth();
			marginY = Resources.layers[28].getHeight() - Resources.layers[29].getHeight();
		}
	}

	/** Paints the background and the area's frame; the text page (page) has no title band. */
	public static void draw(Graphics g, boolean page)
	{
		GameCanvas.scroller.draw(g);
		if (!page)
		{
			g.setColor(0x203050);
			g.fillRect(titleBounds.x, titleBounds.y, titleBounds.width, titleBounds.height);
		}
		g.setColor(0xffffff);
		g.drawRect(area.x, area.y, area.width - 1, area.height - 1);
	}

	public void onEnter()
	{
		Resources.select(3);
		Resources.loadFonts(new int[] { 0, 5 });
		Resources.prepare(0);
		apply(0);
	}

	public void onExit() {}
	public void onPause() {}

	public void onUpdate()
	{
		if (GameCanvas.scroller.canScroll()) GameCanvas.scroller.scroll(0, -1);
	}

	public void update(long delta)
	{
		canvas.repaint();
	}

	public void handleKey(int key)
	{
		int action = KeyInput.isLeftSoftKey(key) ? Canvas.FIRE : canvas.getGameAction(key);
		if (action == Canvas.UP) selected = (selected + items.length - 1) % items.length;
		else if (action == Canvas.DOWN) selected = (selected + 1) % items.length;
		else if (action == Canvas.FIRE)
		{
			if (selected == 0) canvas.setScreen(new ScoreScreen(canvas));
			else canvas.setScreen(new TextScreen(canvas));
			return;
		}
		canvas.repaint();
	}

	public void render(Graphics g)
	{
		draw(g, false);
		BitmapFont font = Resources.fonts[0];
		String title = Resources.texts[0].get(0);
		font.drawChars(g, title.toCharArray(), GameCanvas.width >> 1, titleBounds.getCenterY() - (font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < items.length; i++)
		{
			int y = area.y + area.height / 3 + i * font.getHeight() * 2;
			if (i == selected)
			{
				g.setColor(0x406080);
				g.fillRect(area.x + 4, y - 3, area.width - 8, font.getHeight() + 6);
			}
			font.drawChars(g, Resources.texts[0].get(items[i]).toCharArray(), GameCanvas.width >> 1, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void pointerPressed(int x, int y) {}
	public void pointerReleased(int x, int y) {}
	public void softKeyReleased(int key) {}
}
