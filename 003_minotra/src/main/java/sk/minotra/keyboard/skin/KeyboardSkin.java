/*
 * Groups the renderers a VirtualKeyboard uses: a frame renderer for the keyboard itself, a text
 * field renderer for the multi-tap input, and a text cell renderer for key labels, with both fonts
 * set to the device default. paint clips to the given bounds and then dispatches on the widget's
 * type. getBounds gives the keyboard's inner area inside the frame sprite, and preferred sizes
 * come from the frame renderer.
 */
package sk.minotra.keyboard.skin;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.widget.LineStyle;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Widget;
import sk.minotra.widget.Rect;
import sk.minotra.widget.TextFieldRenderer;
import sk.minotra.widget.MultiTapInput;
import sk.minotra.keyboard.TextFieldItem;
import sk.minotra.keyboard.VirtualKeyboard;
import sk.minotra.paint.FrameRenderer;
import sk.minotra.paint.TextCellRenderer;

public final class KeyboardSkin implements TextFieldItem {
	private TextFieldRenderer textRenderer;
	private TextCellRenderer labelRenderer;
	private FrameRenderer cursorRenderer;

	public KeyboardSkin() {
		this(Font.getDefaultFont(), Font.getDefaultFont());

	}

	private KeyboardSkin(Font txtField, Font txtLabel) {
		textRenderer = null;
		labelRenderer = null;
		cursorRenderer = null;

		this.labelRenderer = new TextCellRenderer();
		labelRenderer.setFont(txtLabel);
		cursorRenderer = new FrameRenderer();
		textRenderer = new TextFieldRenderer(txtField);
	}

	
	public final LineStyle getCursorRenderer() {
		return cursorRenderer;
	}

	public final LineStyle getLabelRenderer() {
		return labelRenderer;
	}

	public final TextFieldRenderer getTextRenderer() {
		return textRenderer;
	}

	/**
	 * Keys created after this call use the new renderer, because VirtualKeyboard calls
	 * getLabelRenderer for each key it builds.
	 */
	public final void setLabelRenderer(TextCellRenderer label) {
		this.labelRenderer = label;
	}

	public final void setTextRenderer(TextFieldRenderer txt) {
		this.textRenderer = txt;
	}

	/**
	 * For a keyboard with a frame sprite, the area is inset by the sprite's width on the left and
	 * right and by its height on the top and bottom. Bounds (0,200,240,120) with an 8x6 sprite
	 * give (8,206,224,108). Other widgets get a copy of their bounds.
	 */
	public final Rect getBounds(Widget target) {
		if (target instanceof VirtualKeyboard) {
			if (cursorRenderer.getSprite() != null)
				return new Rect(target.getBounds().x
						+ ((Layer) cursorRenderer.getSprite()).getWidth(),
						target.getBounds().y
								+ ((Layer) cursorRenderer
										.getSprite()).getHeight(), target.getBounds().width
								- 2 * ((Layer) cursorRenderer
										.getSprite()).getWidth(), target.getBounds().height
								- 2 * ((Layer) cursorRenderer
										.getSprite()).getHeight());
			else
				return new Rect(target.getBounds());
		} else
			return new Rect(target.getBounds());
	}

	/**
	 * Widgets of any other type only get the clip set.
	 */
	public final void paint(Graphics g, Rect bounds, Widget target) {
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		if (target instanceof VirtualKeyboard)			
				cursorRenderer.paint(g, bounds, target);
		else if (target instanceof MultiTapInput)
			textRenderer.paint(g, bounds, target);
		else if (target instanceof KeyControl)
			labelRenderer.paint(g, bounds, target);
	}

	public final Rect getPreferredSize(Widget target) {
		return cursorRenderer.getPreferredSize(target);
	}
}
