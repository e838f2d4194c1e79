package sk.minotra.keyboard;

import sk.minotra.ui.Drawable;

/**
 * Marker type that adds nothing to Drawable; KeyboardSkin implements it.
 */
public interface TextFieldItem extends Drawable 

{
	
	
}
