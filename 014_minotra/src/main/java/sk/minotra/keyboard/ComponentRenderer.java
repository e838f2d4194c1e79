/*
 * Draws and sizes keyboard widgets by picking one of three held renderers from each widget's
 * runtime type: the frame renderer for a KeyboardScreen, the text field renderer for a
 * MultiTapInput and the text cell renderer for a KeyControl. KeyboardScreen reads these renderers
 * through the getters, passes them to the keys it builds and measures its rows with them.
 */
package sk.minotra.keyboard;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.paint.FrameRenderer;
import sk.minotra.paint.TextCellRenderer;
import sk.minotra.widget.TextFieldRenderer;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.LineStyle;
import sk.minotra.widget.Rect;
import sk.minotra.widget.MultiTapInput;
import sk.minotra.widget.Widget;

public final class ComponentRenderer implements LineStyle 
{
	/** 
	 * 
	 * @uml.property name="fontStyle" 
	 */
	private TextFieldRenderer fontStyle;
	/** 
	 * 
	 * @uml.property name="textLayout" 
	 */
	private TextCellRenderer textLayout;

	/**
	 * Getter of the property <tt>fontStyle</tt>
     * @return  Returns the fontStyle.
	 * @uml.property  name="fontStyle"
	 */
	public final TextFieldRenderer getFontStyle()
	{
		return fontStyle;
	}

	/**
	 * Getter of the property <tt>textLayout</tt>
     * @return  Returns the textLayout.
	 * @uml.property  name="textLayout"
	 */
	public final LineStyle getTextLayout()
	{
		return textLayout;
	}

	/**
	 * Getter of the property <tt>cursor</tt>
     * @return  Returns the cursor.
	 * @uml.property  name="cursor"
	 */
	public final LineStyle getCursor()
	{
		return cursor;
	}

	/** 
	 * 
	 * @uml.property name="cursor" 
	 */
	private FrameRenderer cursor;

	public ComponentRenderer()
	{
		// Both arguments are the device default font, so the text field and the key labels start
		// out in the same font.
		this(Font.getDefaultFont(), Font.getDefaultFont());
	}

	private ComponentRenderer(Font font, Font fontDefault)
	{
		fontStyle = null;
		textLayout = null;
		cursor = null;

		textLayout = new TextCellRenderer();
		// Only the key text renderer takes fontDefault; the text field renderer gets the other
		// font through its constructor.
		textLayout.setFont(fontDefault);
		cursor = new FrameRenderer();
		this.fontStyle = new TextFieldRenderer(font);
	}

	/**
	 * Setter of the property <tt>textLayout</tt>
	 * 
	 * @param textLayout
	 *            The textLayout to set.
	 * @uml.property name="textLayout"
	 */
	public final void setTextLayout(TextCellRenderer textLayout)
	{
		// paint reads this field on every call, so a replacement is used at the next paint of any
		// KeyControl, and getTextLayout returns it for key sizing.
		this.textLayout = textLayout;
	}

	public final Rect getBounds(Widget root)
	{
		if (root instanceof KeyboardScreen)
		{
			int cLeft = 0;
			int cTop = 0;
			int cRight = 0;
			int cBottom = 0;
			// With no sprite there is no frame to leave room for, so the screen keeps its full
			// bounds.
			if (cursor.getSprite() != null)
			{
				// Each side is inset by one sprite size: a root at 0,0 sized 176x100 with an 8x6
				// sprite gives 8,6 sized 160x88.
				cLeft = cursor.getSprite().getWidth();
				cTop = cursor.getSprite().getHeight();
				cRight = cursor.getSprite().getWidth();
				cBottom = cursor.getSprite().getHeight();
				return new Rect(root.getBounds().x + cLeft, root.getBounds().y
						+ cTop, root.getBounds().width - cLeft - cRight,
						root.getBounds().height - cTop - cBottom);
			}
			return new Rect(root.getBounds());
		} else
		{
			return new Rect(root.getBounds());
		}
	}

	public final void paint(Graphics g, Rect rclip, Widget root)
	{
		// The clip is set before the type checks, so a widget of any other type only changes the
		// clip and draws nothing.
		g.setClip(rclip.x, rclip.y, rclip.width, rclip.height);
		if (root instanceof KeyboardScreen)
		{
			cursor.paint(g, rclip, root);
		} else
		{
			if (root instanceof MultiTapInput)
				fontStyle.paint(g, rclip, root);
			else
			{
				if (root instanceof KeyControl)
					textLayout.paint(g, rclip, root);
			}
		}
	}

	public final Rect getPreferredSize(Widget widget)
	{
		// Every widget is measured by the frame renderer, whatever its type.
		return cursor.getPreferredSize(widget);

	}
}
