/*
 * Draws text from one sprite sheet of glyphs laid out in rows. The constructor turns the
 * row-broken glyph list and the per-glyph advances into each glyph's top-left cell in the sheet.
 * drawText finds each character's glyph by linear search, clips the device to that glyph's cell,
 * draws the whole sheet shifted so the cell lands at the pen, and finally restores the clip it
 * found on entry. measureText sums the same steps drawText moves the pen by, which HCENTER relies
 * on.
 */
package sk.minotra.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.widget.Rect;

public final class BitmapFont
{
	private Image sheet = null;
	/**
	 * Pixel width of each glyph, indexed like glyphs with the newline separators not counted; the
	 * pen moves by charSpacing on top of this.
	 */
	private short[] advances = null;
	/**
	 * Left and top of each glyph's cell in the sheet, filled by the constructor.
	 */
	private short[] offsetX = null;
	private short[] offsetY = null;
	private char[] glyphs = null;
	private int glyphHeight = 0;
	/**
	 * Set once to the sheet's row height; setHeight changes glyphHeight only, so getLineHeight
	 * keeps returning the row height.
	 */
	private int lineHeight = 0;
	private int spaceWidth = 0;
	private int charSpacing = 0;

	/**
	 * glyphs lists the sheet's characters row by row with '\n' between rows, and advances needs
	 * one entry per non-newline character. Example: a 30-pixel-tall sheet with glyphs "AB\nCD\nEF"
	 * has three rows, so glyphHeight is 10 and C's cell is at (0,10).
	 */
	public BitmapFont(Image sheet, char[] glyphs, short[] advances, int charSpacing, int spaceWidth)
	{
		this.sheet = sheet;
		this.advances = advances;
		this.spaceWidth = spaceWidth;
		this.charSpacing = charSpacing;
		int lineCount = 1;

		for(int i = 0; i < glyphs.length; i++)
		{
			if(glyphs[i] == '\n')
			{
				lineCount++;
			}
		}
		
		glyphHeight = sheet.getHeight() / lineCount;
		lineHeight = glyphHeight;
		this.glyphs = new char[glyphs.length - (lineCount  - 1)];
		this.offsetX = new short[this.glyphs.length];
		this.offsetY = new short[this.glyphs.length];
		int j = 0;
		int offX = 0;
		int offY = 0;
		
		for(int i = 0; i < glyphs.length; i++)
		{
			if(glyphs[i] != '\n')
			{
				this.glyphs[j] = glyphs[i];
				this.offsetX[j] = (short)offX;
				this.offsetY[j] = (short)offY;
				// Cells in a row sit side by side, each starting where the previous glyph's
				// advance ends.
				offX += advances[j];
				j++;
			}
			else
			{
				offX = 0;
				offY += glyphHeight;
			}
		}
	}

	/**
	 * Characters missing from the font, space included, move the pen by spaceWidth without
	 * drawing. BOTTOM and VCENTER raise y by the full or half glyph height; otherwise y is the
	 * top.
	 */
	public final void drawText(Graphics g, char[] text, int x, int y, int alignment)
	{
		int length = text.length;
		Rect oldClip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		
		if((alignment & Graphics.BOTTOM) == Graphics.BOTTOM)
		{
			y -= glyphHeight;
		}
		else if((alignment & Graphics.VCENTER) == Graphics.VCENTER)
		{
			y -= glyphHeight/2;
		}
		
		if((alignment & Graphics.LEFT) == Graphics.LEFT || (alignment & Graphics.HCENTER) == Graphics.HCENTER)
		{
			if((alignment & Graphics.HCENTER) == Graphics.HCENTER)
			{
				// Example: with advances 5 and 6 and charSpacing 1, "AB" measures 13, so x moves
				// left by 6.
				x -= measureText(text)/2;
			}
			
			for(int i = 0; i < length; i++)
			{				
				int currCharIndex = indexOfGlyph(text[i]);
				
				if(currCharIndex == -1)
				{
					x += spaceWidth;
					continue;
				}
				
				drawGlyph(g, oldClip, x, y, currCharIndex);
				x += advances[currCharIndex] + charSpacing;
			}
		}
		else if((alignment & Graphics.RIGHT) == Graphics.RIGHT)
		{
			// With RIGHT, x is the right edge, so characters are walked from last to first and
			// each advance is subtracted before its glyph is drawn.
			for(int i = length - 1; i >= 0; i--)
			{
				int currCharIndex = indexOfGlyph(text[i]);
				
				if(currCharIndex == -1)
				{
					x -= spaceWidth;
					continue;
				}
				
				x -= advances[currCharIndex];
				drawGlyph(g, oldClip, x, y, currCharIndex);
				x -= charSpacing;
			}
		}

		// drawGlyph narrows the clip for each glyph, so the caller's clip is put back here.
		g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
	}
	
	/**
	 * Draws nothing when the glyph box lies wholly outside clip; otherwise the clip becomes the
	 * box intersected with clip, so only that glyph's cell of the sheet shows. Example: a cell at
	 * (12,10) drawn at (50,20) places the sheet at (38,10).
	 */
	private void drawGlyph(Graphics g, Rect clip, int x, int y, int index)
	{
		if(x + advances[index] > clip.x &&
		   x < clip.x + clip.width &&
		   y + glyphHeight > clip.y &&
		      y < clip.y + clip.height)
		{
			Rect cb = new Rect(x, y, advances[index], glyphHeight);
			
			if (x < clip.x)
			{
				cb.x = clip.x;
				cb.width = advances[index] - (clip.x - x);
			}
			
			if (y < clip.y)
			{
				cb.y = clip.y;
				cb.height = glyphHeight - (clip.y - y);
			}
			
			if (cb.x + cb.width > clip.x + clip.width)
				cb.width -= (cb.x + cb.width) - (clip.x + clip.width);
			if (cb.y + cb.height > clip.y + clip.height)
				cb.height -= (cb.y + cb.height) - (clip.y + clip.height);
		
			g.setClip(cb.x, cb.y, cb.width, cb.height);
			g.drawImage(sheet, (int)(x - offsetX[index]), (int)(y - offsetY[index]), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Searches from the end, so a character listed twice resolves to its later entry; -1 means it
	 * is not in the font.
	 */
	private int indexOfGlyph(char glyph)
	{
		for(int i = glyphs.length - 1; i >= 0; i--)
		{
			if(glyphs[i] == glyph)
			{
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Adds charSpacing after every glyph, the last one included, and spaceWidth for each unknown
	 * character, matching how drawText moves the pen.
	 */
	public final int measureText(char[] text)
	{
		int result = 0;
		
		for(int i = text.length - 1; i >= 0; i--)
		{
			int currCharIndex = indexOfGlyph(text[i]);
			
			if(currCharIndex == -1)
			{
				result += spaceWidth;
				continue;
			}
			
			result += advances[currCharIndex] + charSpacing;
		}
		
		return result;
	}
	
	public final int getGlyphHeight()
	{
		return glyphHeight;
	}
	
	public final int getHeight() { return glyphHeight; }

	/** The width of a space, the font's typical character width. */
	public final int getCharWidth() { return spaceWidth; }
	
	public final int getWidthPadding() { return spaceWidth; }

	/** The gap after each glyph (016's snake game lays out by it). */
	public final int spacing() { return charSpacing; }
	
	/** Draws every glyph this many rows tall, cut at the bottom when less than the sheet's. */
	public final void setHeight(int height) { glyphHeight = height; }
	
	public final void drawChars(Graphics g, char[] text, int x, int y, int anchor) { drawText(g, text, x, y, anchor); }
	
	public final int getLineHeight()
	{
		return lineHeight;
	}

	// the tennis game's (039) names

	public final void drawText(Graphics g, String text, int x, int y, int anchor) { drawText(g, text.toCharArray(), x, y, anchor); }

	public final void drawString(Graphics g, String text, int x, int y, int anchor) { drawText(g, text.toCharArray(), x, y, anchor); }

	public final int getTextWidth(char[] text) { return measureText(text); }

	public final int getTextWidth(String text) { return measureText(text.toCharArray()); }

	public final int stringWidth(String text) { return measureText(text.toCharArray()); }

	public final int charsWidth(char[] text) { return measureText(text); }
}
