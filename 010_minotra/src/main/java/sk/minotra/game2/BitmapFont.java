package sk.minotra.game2;

import engine.graphics.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The number font of the score panels: text centred on x. */
public final class BitmapFont {
	private final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public void drawText(Canvas canvas, int x, int y, String text) {
		Graphics g = canvas.getGraphics();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
	}
}
