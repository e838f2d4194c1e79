/*
 * Turns marked-up text into a Vector of Button items placed left to right and wrapped into rows
 * inside given bounds. layout splits the text at newlines, and layoutTokens walks each line:
 * [R=...] tags switch the current style, [I=...] tags add image items, and each space-separated
 * word of plain text becomes one item. Every item goes through placeItem, which sizes it from its
 * renderer's getOuterBounds and puts it after the previous item or at the start of a new row. The
 * current style persists across lines and across calls.
 */
package sk.minotra.textflow;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import sk.minotra.text.Tokenizer;
import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;

/**
 * Provides positioning functionality for a given text 
 * rich with styles ([R=style_id]) and inline images ([I=image_id]).
 */
public final class TextLayout
{
	/**
	 * Both registries are keyed by upper-case ids, and tag text is upper-cased before lookup, so
	 * ids match regardless of case.
	 */
	private Hashtable styles = new Hashtable();
	private Hashtable images = new Hashtable();
	
	/**
	 * Style for new items, set by the last [R] tag; it starts as null and stays in effect across
	 * lines and later layout calls.
	 */
	private Renderer currentStyle = null;
	
	/**
	 * Horizontal gap.
	 */
	private int gap = 5;
		
	public final void registerStyle (String id, Renderer style)
	{
		styles.put(id.toUpperCase(),  style);
	}
	
	/**
	 * The image of an [I=id] tag. A tag without '=' is looked up whole, as [R] tags are: [I1] finds
	 * the image registered as "i1".
	 */
	public final void registerImage (String id, Image image)
	{
		images.put(id.toUpperCase(),  image);
	}
	
	/**
	 * Horizontal gap between items.
	 */
	public final void setGap (int gap)
	{
		this.gap = gap;
	}
	
		
	/** 
	 * Splits text into lines at '\n'; an empty line becomes a single space. 
	 */
	private static Vector splitLines (char[] text)
	{
		Vector vct_tokens = new Vector();
		
		int start = 0, len = 0;
		len = text.length;
		
		// For "ab\n\ncd" this yields "ab", " " and "cd"; a final '\n' adds no empty line, and
		// empty text yields no lines.
		for (int n = 0; n<len; n++)
			if (text[n]=='\n'|| n==len-1)
			{
				if (n-start==0 && text[n]=='\n') 
					vct_tokens.addElement(" ");
				else vct_tokens.addElement(new String(text, start, ((n==len-1 && text[n]!='\n')? len : n )-start));
	     
				start = n+1;
			}
		
		return vct_tokens;
		}	
	
	private static String stripBrackets (String val)
	{
		return val.substring(1, val.length()-1);
	}
	
	private static Button createItem (Renderer style, Object content)
	{
		Button item = new Button (style, false);
		item.setContent(content);
		return item;
	}
	
	private static int maxBottom (Vector layout)
	{
		int max = 0;
		for (Enumeration e = layout.elements(); e.hasMoreElements();)
		{
			Widget el = (Widget)e.nextElement();
			if (max < el.getBounds().getBottom()) 
				max = el.getBounds().getBottom();
		}
		return max;
	}
	

	/**
	 * Places the item at the bounds origin if it is first. Otherwise it goes after the last item
	 * plus gap when it ends strictly left of the right bound and no new row is forced, or else at
	 * bounds.x below the lowest item so far. With the last item ending at 60, gap 5 and bounds
	 * ending at 100, a 30-wide item goes to x 65, while a 35-wide one wraps.
	 */
	private void placeItem (Vector layout, Widget item, Rect bounds, boolean forceNewLine)
	{
		Renderer currentPositioner = item.getSurface();
		
		if (layout.isEmpty())
		{
			item.setBounds(
					new Rect(
							bounds.x, 
							bounds.y, 
							currentPositioner.getOuterBounds(item).width, 
							currentPositioner.getOuterBounds(item).height)
			);
		}
		else if (((Widget)layout.lastElement()).getBounds().getRight() + gap + 
				currentPositioner.getOuterBounds(item).width < bounds.getRight()
				&& !forceNewLine)
		{
			// The new item takes the previous item's top, so items of mixed height align at the
			// top of the row.
			int x = ((Widget)layout.lastElement()).getBounds().getRight() + gap;
			int y = ((Widget)layout.lastElement()).getBounds().y;
			
			item.setBounds(
					new Rect(
							x, y,
							currentPositioner.getOuterBounds(item).width, 
							currentPositioner.getOuterBounds(item).height)
			);
		}
		else
		{
			item.setBounds(
					new Rect(
							bounds.x, maxBottom(layout),
							currentPositioner.getOuterBounds(item).width, 
							currentPositioner.getOuterBounds(item).height) 
			);
		}
	}
	
	/**
	 * Lays out one line of markup text and appends the positioned
	 * items to the given layout vector.
	 */
	private void layoutTokens (Vector layout, String tickerLine, Rect bounds)
	{
		int  firstBracail = 0;
		String tempPart = null;
		
		// Forces the first item of each text line onto a new row and is cleared once that item is
		// placed; [R] tags do not clear it.
		boolean isOnNewLine = true;
		
		while (tickerLine.length()>0)
		{
			firstBracail = tickerLine.indexOf('[');
		    
		    // found markup tag...
			if (firstBracail == 0 && tickerLine.indexOf(']')>0)
			{
				tempPart = tickerLine.substring(0, tickerLine.indexOf(']')+1).toUpperCase();
			
				if (tempPart.startsWith("[R"))
				{
					String styleTag = stripBrackets(tempPart.toUpperCase());
					// The key is the first token, split on ',', of the text after '=', or of the
					// whole tag body when there is no '='; an unregistered id sets currentStyle to
					// null.
					currentStyle = (Renderer)styles.get(new Tokenizer(styleTag.substring(styleTag.indexOf('=') + 1), ",").nextToken());
				}
				else if (tempPart.startsWith("[I"))
				{
					String imageTag = stripBrackets(tempPart.toUpperCase());
					Image subImage = (Image)images.get(new Tokenizer(imageTag.substring(imageTag.indexOf('=') + 1), ",").nextToken());
					Button item = createItem(currentStyle, subImage);
					placeItem(layout, item, bounds, isOnNewLine);
					isOnNewLine = false;
					layout.addElement(item);
				}
				else if (tempPart.startsWith("[A"))
				{
					// this tag is not handled
				}
			    
				// Every tag, including [A] and unknown ones, is removed from the line through its
				// ']' before the loop continues.
				if (tickerLine.indexOf(']') < tickerLine.length() - 1)
					tickerLine = tickerLine.substring(tickerLine.indexOf(']')+1);
				else tickerLine = "";
			}
			else
			{
				// plain text up to the next tag
				tempPart = firstBracail > 0 ? tickerLine.substring(0, firstBracail) : tickerLine;
			
				// Each space-separated token becomes one item in the current style.
				Tokenizer st = new Tokenizer(tempPart," ");
			
				while (st.hasMoreTokens())
				{
					Button item = createItem(currentStyle, st.nextToken());
					placeItem(layout, item, bounds, isOnNewLine);
					isOnNewLine = false;
					layout.addElement(item);
				}
				
				if (firstBracail>0)
					tickerLine = tickerLine.substring(firstBracail);
				else tickerLine = "";
			}
		}
	}
	
	public final Vector layout (String tickerLines, Rect bounds)
	{
		Vector layout = new Vector();
		Vector tickerLines1 = splitLines(tickerLines.toCharArray());
		
		for (int i = 0; i < tickerLines1.size(); i++)
			layoutTokens(layout, (String)tickerLines1.elementAt(i), bounds);
		
		// Returns null rather than an empty Vector when no item was made, as for empty text or
		// text holding only [R] tags.
		if (layout.size() == 0)
			return null;

		return layout;
	}

}
