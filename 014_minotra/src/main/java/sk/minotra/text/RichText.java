/*
 * Turns a lightly marked-up string into text and image widgets and adds them to a Dialog.
 * layoutText splits the text into paragraphs at newlines and strips the formatting tags at the
 * start of each paragraph. It word-wraps the rest with wrapWords and splitWord against the current
 * system Font. It then builds one TextItem per line, plus a KeyControl for an image. Font, colour
 * and text alignment carry over to later paragraphs, while an image belongs only to the paragraph
 * that names it.
 */
package sk.minotra.text;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.widget.Dialog;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Knob;
import sk.minotra.widget.LineStyle;
import sk.minotra.widget.Rect;
import sk.minotra.widget.TextItem;
import sk.minotra.widget.Widget;

public final class RichText
{
	private RichText root;
	/**
	 * Keyed by the names that [i...] tags use, and always reached through root.
	 */
	private Hashtable imageCache = new Hashtable();
	
	/**
	 * Tokens are matched exactly, and unknown ones, such as the tag letter or a colour, are
	 * skipped. The last size, style and face token each wins, so styles are not combined. Example:
	 * "[f,BOLD,LARGE,0xff0000]" gives a bold large system font.
	 */
	private static final Font parseFont(String fontspec)
	{
		int face = Font.FACE_SYSTEM;
		int genStyle = Font.STYLE_PLAIN;
		int size =  Font.SIZE_SMALL;
		Tokenizer tokenizer = new Tokenizer(stripBrackets(fontspec), ",");
		String currentToken;
		
		while(tokenizer.hasMoreTokens())
		{
			currentToken = tokenizer.nextToken();

			if(currentToken.equals("SMALL"))
			{
				size = Font.SIZE_SMALL;
			}
			else if(currentToken.equals("MEDIUM"))
			{
				size = Font.SIZE_MEDIUM;
			}
			else if(currentToken.equals("LARGE"))
			{
				size = Font.SIZE_LARGE;
			}
			else if(currentToken.equals("PLAIN"))
			{
				genStyle = Font.STYLE_PLAIN;
			}
			else if(currentToken.equals("BOLD"))
			{
				genStyle = Font.STYLE_BOLD;
			}
			else if(currentToken.equals("ITALIC"))
			{
				genStyle = Font.STYLE_ITALIC;
			}
			else if(currentToken.equals("UNDERLINED"))
			{
				genStyle = Font.STYLE_UNDERLINED;
			}
			else if(currentToken.equals("SYSTEM"))
			{
				face = Font.FACE_SYSTEM;
			}
			else if(currentToken.equals("MONOSPACE"))
			{
				face = Font.FACE_MONOSPACE;
			}
			else if(currentToken.equals("PROPORTIONAL"))
			{
				face = Font.FACE_PROPORTIONAL;
			}
		}

		return Font.getFont(face, genStyle, size);
	}
	
	/**
	 * Takes the last token starting with "0x" as hex RGB, and white when there is none. Example:
	 * "[f,BOLD,0xff0000]" gives 0xff0000.
	 */
	private static final int parseColor(String colorspec)
	{
		int rgb = 0xffffff;
		Tokenizer tokenizer = new Tokenizer(stripBrackets(colorspec), ",");
		String currentToken;
				
		while(tokenizer.hasMoreTokens())
		{
			currentToken = tokenizer.nextToken();
			if(currentToken.startsWith("0x"))
			{
				rgb = Integer.parseInt(currentToken.substring(2), 16);
			}
		}
		
		return rgb;
	}
	
	public RichText()
	{
		root = this;
	}
	
	/**
	 * The image that an [i...] tag names by its whole first token: "[i1,VCENTER]" shows the image
	 * added as "i1".
	 */
	public final void addImage(String key, Image image)
	{
		root.imageCache.put(key, image);
	}
	
	private static final TextItem newTextItem(Font font, int color, Rect bounds, String text, LineStyle style)
	{
		TextItem result = new TextItem(null);
		result.setColor(color);
		result.setFont(font);
		result.setBounds(bounds);
		result.setText(text);
		return result;
	}
	
	/**
	 * A font must be set by an [f...] tag before the first line, since currentFont starts null and
	 * every line is measured with it. Every widget is built with y 0; only x and sizes are worked
	 * out here.
	 */
	public final void layoutText(Dialog dialog, String text, int width, int marginTop)
	{
			Vector children = null;

			if(root == null)
			{
				children = null;
			}
			else
			{
				Vector ret = new Vector();
				Vector paragraphs = new Vector();
				char[] t = text.toCharArray();
				int mark = 0;
				int length = t.length;
				
				// Example: "ab\n\ncd" gives the paragraphs "ab", "" and "cd", so a blank line
				// becomes an empty paragraph.
				for(int i = 0; i < length; i++)
				{
					if(t[i] == (char)'\n' || i == length - 1)
					{
						if(i - mark == 0 && t[i] == (char)'\n')
						{
							paragraphs.addElement("");
						}
						else
						{
							paragraphs.addElement(new String(t, mark, (i == length - 1 ? length : i) - mark));
						}
						mark = i + 1;//Move past the newline char
					}
				}

				// These persist from paragraph to paragraph; only imageItem is reset for each one.
				Font currentFont = null;
				int currentColor = 0x000000;
				Rect currentImageBounds = null;
				int currentImageAlignment = 0;
				int currentTextAlignment = Graphics.LEFT | Graphics.TOP;
				for(int i = 0; i < paragraphs.size(); i++)
				{
					String textToFormat = (String)paragraphs.elementAt(i);
					Image imageItem = null;
					int lineHeight = 0;

					//Begin formatting
					while(textToFormat.length() > 0 && textToFormat.charAt(0) == '[')
					{
						// Only tags at the very start of a paragraph are read; a '[' with no ']'
						// after it ends tag parsing and stays in the text.
						int endTagIndex = textToFormat.indexOf(']');

						if(endTagIndex > 0)
						{
							String tag = textToFormat.substring(0, endTagIndex + 1);

							if(tag.startsWith("[f"))
							{
								currentFont = parseFont(tag);
								currentColor = parseColor(tag);
							}

							if(tag.startsWith("[i"))
							{
								// The tag's first token is the image key and the rest are
								// alignment words. The key must have been added with addImage,
								// because the image's size is read at once.
								String imageName = new Tokenizer(stripBrackets(tag), ",").nextToken();
								imageItem = (Image)root.imageCache.get(imageName);
								currentImageAlignment = parseAlignment(stripBrackets(tag));
								imageName = new Tokenizer(stripBrackets(tag), ",").nextToken();
								imageItem = (Image)root.imageCache.get(imageName);
								currentImageBounds = new Rect(0, 0, imageItem.getWidth(), imageItem.getHeight());
								
								if(currentImageBounds == null)
									currentImageBounds = new Rect(0, 0, imageItem.getWidth(), imageItem.getHeight());

								if((currentImageAlignment & Graphics.HCENTER) == Graphics.HCENTER)
								{
									// Example: with width 200, a 40-pixel-wide image is placed at
									// x 80.
									currentImageBounds.x += width/2 - currentImageBounds.width/2;
								}								

							}

							if(tag.startsWith("[a"))
							{
								currentTextAlignment  = parseAlignment(stripBrackets(tag));
							}

							// Tags that end the paragraph leave it empty, which still yields one
							// empty line from wrapWords.
							if(endTagIndex < textToFormat.length() - 1)
							{
								textToFormat = textToFormat.substring(endTagIndex + 1);
							}
							else
							{
								textToFormat = "";
							}
						}
						else
						{
							break;
						}
					}

					int imageWidth = imageItem != null ? imageItem.getWidth() : 0;
					// Text beside an image wraps into the width left over after the image.
					Vector words = wrapWords(textToFormat.toCharArray(), currentFont, width - imageWidth);
					
					for(int j = 0; j < words.size(); j++)
					{
						// The image widget goes in ahead of the first line's text and sets that
						// line's height to the image height.
						if(imageItem != null && j == 0) //Display the image on the first line
						{						
							KeyControl keyItem = new KeyControl(null);
							Widget imageWidget = keyItem;
							keyItem.setPayload(imageItem);
							imageWidget.setBounds(currentImageBounds);
							
							lineHeight = currentImageBounds.height;
							ret.addElement(imageWidget);
						}

						if(j == 0 && imageItem != null)
						{
							// When the image is taller than the font, VCENTER and BOTTOM insert an
							// empty TextItem beside it whose height is the gap above the text. For
							// a 40-pixel image and a 12-pixel font, that gap is 14 for VCENTER and
							// 28 for BOTTOM.
							if((currentImageAlignment & Graphics.VCENTER) == Graphics.VCENTER)
							{
								if(currentImageBounds.height > currentFont.getHeight())
								{
									ret.addElement(newTextItem(currentFont, currentColor, new Rect(currentImageBounds.width, 0, 0, currentImageBounds.height/2 - currentFont.getHeight()/2), "", null));
								}
							}
							else if((currentImageAlignment & Graphics.BOTTOM) == Graphics.BOTTOM)
							{
								if(currentImageBounds.height > currentFont.getHeight())
								{
									ret.addElement(newTextItem(currentFont, currentColor, new Rect(currentImageBounds.width, 0, width - currentImageBounds.width, currentImageBounds.height  - currentFont.getHeight()), "", null));
								}
							}
							else
							{
								lineHeight = currentFont.getHeight() > currentImageBounds.height ? currentFont.getHeight() : currentImageBounds.height;
							}
						}
						else
						{
							lineHeight = currentFont.getHeight();
						}

						// Net effect: the first line next to an image is as tall as the taller of
						// image and font, and every other line is as tall as the font.
						if(lineHeight < currentFont.getHeight() || j > 0)
						{
								lineHeight = currentFont.getHeight();
						}

						String currentText = (String)words.elementAt(j);
						int currentTextWidth = currentFont.stringWidth(currentText);
						int x = 0;
						
						// Example for centring: with width 200, an image right edge of 40 and a
						// 60-pixel text, x = 240/2 - 30 = 90.
						if((currentTextAlignment & Graphics.HCENTER) == Graphics.HCENTER)
						{
							// Centred text is centred in the space right of the image's right edge
							// when an image is present.
							x = (width + (imageItem == null ? 0 : currentImageBounds.getRight()))/2 - currentTextWidth/2;
						}
						else if((currentTextAlignment & Graphics.RIGHT) == Graphics.RIGHT)
						{
							x = width - currentTextWidth;
						}
						else
						{
							x = imageItem == null ? 0 : currentImageBounds.getRight();
						}
						// An empty line is dropped when the paragraph has an image, but otherwise
						// kept as an empty TextItem so blank lines take up height.
						if(!currentText.equals("") || imageItem == null)
						{
								ret.addElement(newTextItem(currentFont, currentColor, new Rect(x, 0, currentTextWidth, lineHeight), currentText, null));
						}
					}
				}

				// With no widgets, children stays null and nothing is added to the dialog.
				children = ret.size() == 0 ? null : ret;
			}
			
			if(children != null)
			{
				Rect lastbounds = null;
				Knob currentKnob = null;

				for(int i = 0; i < children.size(); i++)
				{
					Widget prevtextItem = (Widget)children.elementAt(i);
					
					// When the previous widget's bottom reaches below this one's top and that
					// widget held a KeyControl (the image widget), its knob is marked activated
					// before this widget is added.
					if(lastbounds != null && lastbounds.getBottom() > prevtextItem.getBounds().y)
					{
						if(currentKnob.getData() instanceof KeyControl)
						{
							currentKnob.markActivated();
						}
					}
					
					currentKnob = dialog.addItem(prevtextItem, prevtextItem.getBounds(), 0, false, false);
					lastbounds = prevtextItem.getBounds();
				}
			}
	}
	
	/**
	 * mark is the start of the current line and lastSpaceIndex the last space at which the line
	 * still fits, where fitting means strictly narrower than maxWidth. At each space the line so
	 * far is measured: if it fits, the break moves to this space. Otherwise the line up to the
	 * previous break is emitted, through splitWord when it alone is too wide. Example with 6-pixel
	 * characters and maxWidth 40: "aa bb cc" gives "aa bb" and "cc".
	 */
	private static Vector wrapWords(char[] text, Font font, int maxWidth)
	{
		Vector words = new Vector();
		int mark = 0;
		int lastSpaceIndex = 0;
		
		// Empty text still yields one empty line, so an empty paragraph takes a line.
		if(text.length == 0)
		{
			words.addElement("");
		}
		
		for(int i = 0; i < text.length; i++)
		{
			if(text[i] == (char)' ')
			{
				if(lastSpaceIndex == mark)
				{
					lastSpaceIndex = i;
				}

				String word = new String(text, mark, i - mark);
				String wordToDate =  new String(text, mark, lastSpaceIndex - mark);

				if(font.stringWidth(word) < maxWidth)
				{
					lastSpaceIndex = i;
				}
				else
				{
					if(font.stringWidth(wordToDate) > maxWidth )
					{
						splitWord(new String(text, mark, lastSpaceIndex - mark).toCharArray(), font, maxWidth, words);
					}
					else
					{
						words.addElement(new String(text, mark, lastSpaceIndex - mark));
					}

					mark = lastSpaceIndex + 1;

					if(mark < i)
						lastSpaceIndex = i;
					else
						lastSpaceIndex = mark;
					
					wordToDate =  new String(text, mark, lastSpaceIndex - mark);
					
					if(font.stringWidth(wordToDate) > maxWidth )
					{
						splitWord(new String(text, mark, lastSpaceIndex - mark).toCharArray(), font, maxWidth, words);
						mark = i + 1;
						lastSpaceIndex = mark;
					}
				}
			}
		}

		// The tail after the last break is added whole if it fits. Otherwise it is cut at
		// lastSpaceIndex, and splitWord cuts the remainder.
		if(mark < text.length)
		{
			if(font.stringWidth(new String(text, mark, text.length - mark)) < maxWidth)
			{
				words.addElement(new String(text, mark, text.length - mark).trim());
			}
			else
			{
				if(lastSpaceIndex - mark == 0)
				{
					splitWord(new String(text, mark, text.length - mark).toCharArray(), font, maxWidth, words);
				}
				else
				{
					words.addElement(new String(text, mark, lastSpaceIndex - mark));
					splitWord(new String(text, lastSpaceIndex + 1, text.length - lastSpaceIndex - 1).toCharArray(), font, maxWidth, words);
				}
			}
		}

		return words;
	}

	/**
	 * Cuts a too-wide word into pieces, each ending one character before the prefix that first
	 * exceeds maxWidth. Pieces are appended to tokens, which is also returned. Example with
	 * 6-pixel characters and maxWidth 20: "abcdef" gives "abc" and "def".
	 */
	private static Vector splitWord(char[] text, Font font, int maxWidth, Vector tokens)
	{
		int mark = 0;
		
		for(int i = 0; i < text.length; i++)
		{
			if(font.stringWidth(new String(text, mark, i - mark)) > maxWidth)
			{
				tokens.addElement(new String(text, mark, i - mark - 1));
				mark = i - 1;
			}
		}
		
		if(mark < text.length)
		{
				tokens.addElement(new String(text, mark, text.length - mark).trim());
		}
		
		return tokens;
	}
	
	/**
	 * Unknown tokens are ignored, and the last horizontal and the last vertical word win,
	 * defaulting to LEFT | TOP. Example: "a,HCENTER" gives HCENTER | TOP.
	 */
	private static int parseAlignment(String alignmentSpec)
	{
		int result = 0;
		int alignH = Graphics.LEFT;
		int alignV = Graphics.TOP;
		Tokenizer tokenizer = new Tokenizer(alignmentSpec, ",");
		String currentToken;
				
		while(tokenizer.hasMoreTokens())
		{
			currentToken = tokenizer.nextToken();

			if(currentToken.equals("LEFT"))
				{
					alignH = Graphics.LEFT;
				}
				else if(currentToken.equals("RIGHT"))
				{
					alignH = Graphics.RIGHT;
				}
				else if(currentToken.equals("HCENTER"))
				{
					alignH = Graphics.HCENTER;
				}
				else if(currentToken.equals("TOP"))
				{
					alignV = Graphics.TOP;
				}
				else if(currentToken.equals("BOTTOM"))
				{
					alignV = Graphics.BOTTOM;
				}
				else if(currentToken.equals("VCENTER"))
				{
					alignV = Graphics.VCENTER;
				}
			}
	
		result = alignH | alignV;
		
		return result;
	}
	
	
	/**
	 * Drops the first and last characters, so "[f,BOLD]" becomes "f,BOLD".
	 */
	private static final String stripBrackets(String src)
	{
		return src.substring(1, src.length() - 1);
	}
}
