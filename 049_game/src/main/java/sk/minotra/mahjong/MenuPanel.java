package sk.minotra.mahjong;

import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;

/**
 * A rounded box centred across the screen, width by height with its top at y, that grows open
 * (opening, then opened) and shrinks closed (closing, then no longer visible) over a few updates,
 * or pops up at full size.
 */
public final class MenuPanel {
	private static final int STEPS = 6;
	public boolean visible, opening, closing, opened;
	private int width, height, y, step;
	private int fillColor = Config.PANEL_COLOR, lineColor = Config.LINE_COLOR;

	public void setBounds(int width, int height, int y) {
		this.width = width;
		this.height = height;
		this.y = y;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public void setLineColor(int color) {
		lineColor = color;
	}

	/** Shows the box at full size at once. */
	public void popUp() {
		visible = opened = true;
		opening = closing = false;
		step = STEPS;
	}

	/** Shows the box growing from nothing. */
	public void slideIn() {
		visible = opening = true;
		opened = closing = false;
		step = 0;
	}

	/** Shrinks the box away. */
	public void close() {
		opening = opened = false;
		closing = true;
	}

	public void update() {
		if (opening && ++step >= STEPS) {
			step = STEPS;
			opening = false;
			opened = true;
		} else if (closing) {
			opened = false;
			if (--step <= 0) {
				step = 0;
				closing = visible = false;
			}
		}
	}

	public void paint(Graphics g) {
		int w = width * step / STEPS, h = height * step / STEPS;
		int x = GameCanvas.width - w >> 1, top = y + (height - h >> 1);
		g.setColor(fillColor);
		g.fillRoundRect(x, top, w, h, 12, 12);
		g.setColor(lineColor);
		g.drawRoundRect(x, top, w - 1, h - 1, 12, 12);
	}

	public int getX() {
		return GameCanvas.width - width >> 1;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getCenterY() {
		return y + (height >> 1);
	}
}
