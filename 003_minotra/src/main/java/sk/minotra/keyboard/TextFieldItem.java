package sk.minotra.keyboard;

import sk.minotra.widget.LineStyle;

/**
 * Marker type that adds nothing to LineStyle; KeyboardSkin implements it.
 */
public interface TextFieldItem extends LineStyle 

{
	
	
}
