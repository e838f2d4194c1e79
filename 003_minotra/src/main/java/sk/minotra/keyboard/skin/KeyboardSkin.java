package sk.minotra.keyboard.skin;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.ui.Drawable;
import sk.minotra.ui.KeyItem;
import sk.minotra.ui.Node;
import sk.minotra.ui.Rect;
import sk.minotra.ui.TextBuffer;
import sk.minotra.ui.TextField;
import sk.minotra.keyboard.TextFieldItem;
import sk.minotra.keyboard.VirtualKeyboard;
import sk.minotra.ui.render.CursorRenderer;
import sk.minotra.ui.render.LabelRenderer;
import sk.minotra.ui.render.TextRenderer;

/**
 * Holds the three renderers and picks one per node kind for painting.
 */
public final class KeyboardSkin implements TextFieldItem {
	private TextRenderer textRenderer;
	private LabelRenderer labelRenderer;
	private CursorRenderer cursorRenderer;

	public KeyboardSkin() {
		// Both the text and label fonts are the default font.
		this(Font.getDefaultFont(), Font.getDefaultFont());

	}

	private KeyboardSkin(Font txtField, Font txtLabel) {
		textRenderer = null;
		labelRenderer = null;
		cursorRenderer = null;

		this.labelRenderer = new LabelRenderer();
		labelRenderer.setFont(txtLabel);
		cursorRenderer = new CursorRenderer();
		textRenderer = new TextRenderer(txtField);
	}

	
	public final Drawable getCursorRenderer() {
		return cursorRenderer;
	}

	public final Drawable getLabelRenderer() {
		return labelRenderer;
	}

	public final TextBuffer getTextRenderer() {
		return textRenderer;
	}

	/**
	 * Only the label and text renderers can be replaced; the cursor renderer is fixed.
	 */
	public final void setLabelRenderer(LabelRenderer label) {
		this.labelRenderer = label;
	}

	public final void setTextRenderer(TextRenderer txt) {
		this.textRenderer = txt;
	}

	/**
	 * For a keyboard with a cursor layer, each side is inset by the layer size. A 240x114 target
	 * with an 8x6 layer gives x+8, y+6, 224x102. Otherwise a copy of the bounds is returned.
	 */
	public final Rect getBounds(Node target) {
		if (target instanceof VirtualKeyboard) {
			if (cursorRenderer.getLayer() != null)
				return new Rect(target.getBounds().x
						+ ((Layer) cursorRenderer.getLayer()).getWidth(),
						target.getBounds().y
								+ ((Layer) cursorRenderer
										.getLayer()).getHeight(), target.getBounds().width
								- 2 * ((Layer) cursorRenderer
										.getLayer()).getWidth(), target.getBounds().height
								- 2 * ((Layer) cursorRenderer
										.getLayer()).getHeight());
			else
				return new Rect(target.getBounds());
		} else
			return new Rect(target.getBounds());
	}

	public final void paintKey(Graphics g, Rect bounds, Node target) {
		// The clip is left set to the key bounds after the call returns.
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		if (target instanceof VirtualKeyboard)			
				cursorRenderer.paintKey(g, bounds, target);
		else if (target instanceof TextField)
			textRenderer.paintKey(g, bounds, target);
		else if (target instanceof KeyItem)
			labelRenderer.paintKey(g, bounds, target);
	}

	/**
	 * Always measured by the cursor renderer, whatever the target is.
	 */
	public final Rect getItemBounds(Node target) {
		return cursorRenderer.getItemBounds(target);
	}
}
