package sk.minotra.ui;

/**
 * A renderer that draws a text component and can measure its text.
 */
public interface TextPainter extends Renderer {
	int getTextWidth(String str);
}
