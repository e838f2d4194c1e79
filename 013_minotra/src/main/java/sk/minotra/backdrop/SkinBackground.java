/*
 * Paints a widget's background either as a flat color or from an image or sprite laid out in one
 * of five modes, and reports how much room that border takes. paint picks the focused slot (index
 * 1) when the widget is active or highlighted, and the unfocused slot (index 0) otherwise. It then
 * either fills with that slot's color or passes the slot's part and mode to paintTiled.
 * getInnerBounds and getOuterBounds size the border from the unfocused part and mode only, so
 * their results ignore focus. Painting changes the stored sprite's frame and position, leaving it
 * at the last frame drawn.
 */
package sk.minotra.backdrop;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Widget;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;

public class SkinBackground implements Renderer
{
	/**
	 * Fill colors indexed 0 for unfocused and 1 for focused; -1 turns the fill off, and the colors
	 * are used only while parts is null.
	 */
	private int[] colors = new int[] {0x333333, 0xFF0000};
	
	/**
	 * Image or Sprite per slot, created by setSprites; once non-null, paint draws parts and never
	 * falls back to colors, even when a slot holds null.
	 */
	private Object[] parts = null;
	
	/**
	 * Layout mode per slot, 1 to 5 as listed on setModes; any other value, including the initial
	 * 0, draws nothing in paintTiled and adds no border in the bounds methods.
	 */
	private int[] modes = new int[] {0, 0};
	
	
	/**
	 * Shrinks the widget's bounds by the unfocused part's size on the sides that mode 3, 4 or 5
	 * decorates. For example, bounds (10,20,100,40) with an 8x8 sprite give (18,28,84,24) in mode
	 * 5 and (18,20,84,40) in mode 3. Without a part, or in any other mode, the bounds are copied
	 * unchanged.
	 */
	public final Rect getInnerBounds(Widget element) 
	{
		int w = 0;
		int h = 0;
		if (parts!=null && parts[0]!=null)
		{
			if (parts[0] instanceof Image)
			{
				w = ((Image)parts[0]).getWidth();
				h = ((Image)parts[0]).getHeight();
			}
			else if (parts[0] instanceof Sprite)
			{
				w = ((Sprite)parts[0]).getWidth();
				h = ((Sprite)parts[0]).getHeight();
			}
			
			switch (modes[0])
			{
				case 3:
					return new Rect
					(
							element.getBounds().x+w, 
							element.getBounds().y, 
							element.getBounds().width-2*w, 
							element.getBounds().height
					);
				case 4:
					return new Rect
					(
							element.getBounds().x, 
							element.getBounds().y+h, 
							element.getBounds().width, 
							element.getBounds().height-2*h
					);
				case 5:
					return new Rect
						(
								element.getBounds().x+w, 
								element.getBounds().y+h, 
								element.getBounds().width-2*w, 
								element.getBounds().height-2*h
						);
				default:
					return new Rect
					(
							element.getBounds().x, 
							element.getBounds().y, 
							element.getBounds().width, 
							element.getBounds().height
					);
			}
			
		}
		else 
		{
			return new Rect
			(
					element.getBounds().x, 
					element.getBounds().y, 
					element.getBounds().width, 
					element.getBounds().height
			);
		}
	}
	
	
	
	/**
	 * Paints the tiled backdrop. This method uses clipping information.
	 * 
	 * @param g
	 * @param r_clip clipping rectangle
	 * @param r_node bounds of the painted element
	 * @param focus whether the focused part is painted
	 * mode:
	 * 1 Tiled horizontally
	 * 2 Tiled vertically
	 * 3 3-slice horizontally 
	 * 4 3-slice vertically 
	 * 5 9-slice rectangle
	 */
	private void paintTiled(Graphics g, Rect r_clip, Rect r_node, boolean focus)
	{
		if (parts==null || (!focus && parts[0] == null) || (focus && parts[1] == null ))
			return;
		
		// Modes 1 and 2 cast the part to Image and modes 3 to 5 cast it to Sprite, so the mode
		// must match the object stored in that slot; other mode values match no case and paint
		// nothing.
		switch (modes[focus ? 1 : 0])
		{
			case 2:
			{
				Image img = (Image)parts[focus ? 1 : 0]; 
				Image currentBackDrop = img;
				Rect r_clip_tmp = r_clip;
				Graphics g_tmp = g;
				
				int backgrondTileHeight = currentBackDrop.getHeight();
				Rect cross = null;
				// Drawing is clipped to the overlap of the caller's clip and the node, and the
				// caller's clip is restored afterwards; with no overlap nothing is drawn.
				if ((cross = r_clip_tmp.intersect(r_node))!=null)
				{
					g_tmp.setClip(cross.x, cross.y, cross.width, cross.height);
										
					// A single column is drawn, with tiles anchored at the node's top so the
					// pattern does not shift with the clip.
					for (int vCur = r_node.y; vCur<cross.getBottom()  ; vCur+=backgrondTileHeight)
					{
						g_tmp.drawImage(currentBackDrop, cross.x, vCur, Graphics.LEFT|Graphics.TOP);
					}
					g_tmp.setClip(r_clip_tmp.x, r_clip_tmp.y, r_clip_tmp.width, r_clip_tmp.height);
				}
			}
			break;
			
			case 1:
			{
				Image img = (Image)parts[focus ? 1 : 0];
				Image currentBackDrop = img;
				
				int backgrondTileWidth = currentBackDrop.getWidth();
				Rect cross = null;
				if ((cross = r_clip.intersect(r_node))!=null)
				{
					g.setClip(cross.x, cross.y, cross.width, cross.height);
										
					// Tiles start at the node's left edge so the pattern stays put as the clip
					// moves, and tiles ending left of the clip are skipped. With the node at x 0,
					// 16-pixel tiles and a clip starting at 40, n=0 and n=16 are skipped and the
					// first tile is drawn at 32.
					for (int n = r_node.x; n<(cross.getRight()); n+=backgrondTileWidth)
						if ((n + currentBackDrop.getWidth()) >= (cross.x))
							g.drawImage(currentBackDrop, n, cross.y, Graphics.LEFT|Graphics.TOP);
					g.setClip(r_clip.x, r_clip.y, r_clip.width, r_clip.height);
				}
			}
			break;
			
			case 3:
			{
				Sprite img = (Sprite)parts[focus ? 1 : 0];
				Sprite currentBackDrop = img;
				Rect r_node_tmp = r_node;
				Rect r_clip_tmp = r_clip;
				Graphics g_tmp = g;
				
				int spriteWidth = currentBackDrop.getWidth();
				// Frame 0 is the left cap, 1 the repeated middle and 2 the right cap; a Sprite's
				// frames share one size, so the widths read here hold for every frame.
				currentBackDrop.setFrame(1);
				// The middle spans the node's width minus both caps and is one sprite high; the
				// last tile may overrun it and is cut by the clip. With the node at x 0, width 100
				// and 8-pixel frames, tiles sit at 8, 16 ... 88, and the tile at 88 is cut at 92.
				Rect middleRegion = new Rect
				(
						r_node_tmp.x+currentBackDrop.getWidth(), 
						r_node_tmp.y, 
						r_node_tmp.getRight()-currentBackDrop.getWidth()-(r_node_tmp.x+currentBackDrop.getWidth()), 
						currentBackDrop.getHeight()
				);

				Rect cross = null;
				if ( (cross = r_clip_tmp.intersect(middleRegion)) != null)
				{
					g_tmp.setClip(cross.x, cross.y, cross.width, cross.height);
											
					for (int n = middleRegion.x; n<middleRegion.getRight()  ; n+=spriteWidth)
					{
						currentBackDrop.setPosition(n, r_node_tmp.y);
						currentBackDrop.paint(g_tmp);
					}
					g_tmp.setClip(r_clip_tmp.x, r_clip_tmp.y, r_clip_tmp.width, r_clip_tmp.height);
					
					// The caps are drawn under the caller's clip, and only when the clip touches
					// the middle region.
					currentBackDrop.setFrame(0);
					currentBackDrop.setPosition (r_node_tmp.x, r_node_tmp.y);
					currentBackDrop.paint(g_tmp);
					
					currentBackDrop.setFrame(2);
					currentBackDrop.setPosition ((r_node_tmp.getRight())-currentBackDrop.getWidth(), r_node_tmp.y);
					currentBackDrop.paint(g_tmp);
					
					g_tmp.setClip(r_clip_tmp.x, r_clip_tmp.y, r_clip_tmp.width, r_clip_tmp.height);
				}
			}
			break;
			
			case 4:
			{
				Sprite img = (Sprite)parts[focus ? 1 : 0];
				Sprite currentBackDrop = img;
				Rect r_node_tmp = r_node;
				Rect r_clip_tmp = r_clip;
				Graphics g_tmp = g;
				
				int spriteHeight = currentBackDrop.getHeight();
				// Same scheme turned vertical: frame 0 on top, frame 1 repeated down the middle
				// and frame 2 at the bottom.
				currentBackDrop.setFrame(1);
				Rect middleRegion = new Rect
				(
						r_node_tmp.x, 
						r_node_tmp.y+currentBackDrop.getHeight(), 
						currentBackDrop.getWidth(),
						r_node_tmp.getBottom()-currentBackDrop.getHeight()-(r_node_tmp.y+currentBackDrop.getHeight())
				);

				Rect cross = null;
				if ( (cross = r_clip_tmp.intersect(middleRegion)) != null)
				{
					g_tmp.setClip(cross.x, cross.y, cross.width, cross.height);
											
					for (int n = middleRegion.y; n<middleRegion.getBottom()  ; n+=spriteHeight)
					{
						currentBackDrop.setPosition(r_node_tmp.x, n);
						currentBackDrop.paint(g_tmp);
					}
					g_tmp.setClip(r_clip_tmp.x, r_clip_tmp.y, r_clip_tmp.width, r_clip_tmp.height);
					
					currentBackDrop.setFrame(0);
					currentBackDrop.setPosition(r_node_tmp.x, r_node_tmp.y);
					currentBackDrop.paint(g_tmp);
					
					currentBackDrop.setFrame(2);
					currentBackDrop.setPosition(r_node_tmp.x, r_node_tmp.getBottom()-currentBackDrop.getHeight());
					currentBackDrop.paint(g_tmp);
					
					g_tmp.setClip(r_clip_tmp.x, r_clip_tmp.y, r_clip_tmp.width, r_clip_tmp.height);
				}
			}
			break;
			
			case 5:
			{
				Sprite img = (Sprite)parts[focus ? 1 : 0];
				Sprite currentBackDrop = img;
				Rect r_node_tmp = r_node;
				Rect r_clip_tmp = r_clip;
				Graphics g_tmp = g;
				
				// Frames form a 3x3 grid read row by row: 0 to 2 are top-left, top and top-right,
				// 3 to 5 are left, centre and right, and 6 to 8 are bottom-left, bottom and
				// bottom-right.
				int wi = currentBackDrop.getWidth();
				int he = currentBackDrop.getHeight();
				
				// 9-slice rectangle...
				int left = r_node_tmp.x+wi;
				// left, top, right and bottom are the inner edges just inside the border, and they
				// bound every edge and centre tiling loop below.
				int top = r_node_tmp.y+he;
				int right = r_node_tmp.getRight()-wi;
				int bottom = r_node_tmp.getBottom()-he;
				
				// top, bottom horizontal 3-slice
				Rect middleRegion = new Rect
				(
						r_node_tmp.x+currentBackDrop.getWidth(), 
						r_node_tmp.y, 
						r_node_tmp.width-2*currentBackDrop.getWidth(), 
						r_node_tmp.height
				);

				Rect cross = null;
				// If the clip misses the column between the side borders, the method returns here
				// without painting the sides, corners or centre; the row test below returns the
				// same way.
				if ( (cross = r_clip_tmp.intersect(middleRegion)) != null)
				{
					g_tmp.setClip(cross.x, cross.y, cross.width, cross.height);
											
					// Top and bottom edges share one loop, so both are drawn at each column n.
					for (int n = left; n<right; n+=wi)
					{
						// top horizontal slice - top middle patch
						currentBackDrop.setFrame(1);
						currentBackDrop.setPosition(n, r_node_tmp.y);
						currentBackDrop.paint(g_tmp);
						
						// bottom horizontal slice - bottom middle patch
						currentBackDrop.setFrame(7);
						currentBackDrop.setPosition(n, bottom);
						currentBackDrop.paint(g_tmp);
					}
					g_tmp.setClip(r_clip_tmp.x, r_clip_tmp.y, r_clip_tmp.width, r_clip_tmp.height);
				}
				else return;
				
								
				// left, right vertical 3-slice
				middleRegion = new Rect
					(
							r_node_tmp.x, 
							r_node_tmp.y+currentBackDrop.getHeight(), 
							r_node_tmp.width, 
							r_node_tmp.height-2*currentBackDrop.getHeight()
					);
				
				if ( (cross = r_clip_tmp.intersect(middleRegion)) != null)
				{
					g_tmp.setClip(cross.x, cross.y, cross.width, cross.height);
											
					for (int n = top; n<bottom  ; n+=he)
					{
						// left vertical slice - left middle patch
						currentBackDrop.setFrame(3);
						currentBackDrop.setPosition(r_node_tmp.x, n);
						currentBackDrop.paint(g_tmp);
						
						// right vertical slice - right middle patch
						currentBackDrop.setFrame(5);
						currentBackDrop.setPosition(right, n);
						currentBackDrop.paint(g_tmp);
					}
					g_tmp.setClip(r_clip_tmp.x, r_clip_tmp.y, r_clip_tmp.width, r_clip_tmp.height);
					
				}
				else return;
				
				// corners
				currentBackDrop.setFrame(0);
				// Corners are painted under the caller's full clip, after both edge passes.
				currentBackDrop.setPosition (r_node_tmp.x, r_node_tmp.y);
				currentBackDrop.paint(g_tmp);
				
				currentBackDrop.setFrame(2);
				currentBackDrop.setPosition ((r_node_tmp.getRight())-wi, r_node_tmp.y);
				currentBackDrop.paint(g_tmp);

				currentBackDrop.setFrame(6);
				currentBackDrop.setPosition(r_node_tmp.x, r_node_tmp.getBottom()-he);
				currentBackDrop.paint(g_tmp);
				
				currentBackDrop.setFrame(8);
				currentBackDrop.setPosition (r_node_tmp.getRight()-wi, r_node_tmp.getBottom()-he);
				currentBackDrop.paint(g_tmp);
				
				// central slice
				middleRegion = new Rect(r_node_tmp.x+wi, r_node_tmp.y+he, r_node_tmp.width-2*wi, r_node_tmp.height-2*he);

				if ( (cross = r_clip_tmp.intersect(middleRegion)) != null)
				{
					g_tmp.setClip(cross.x, cross.y, cross.width, cross.height);
											
					// The centre is filled column by column with frame 4, and tiles crossing the
					// region's edge are cut by the clip.
					for (int n = left; n<right; n+=wi)
						for  (int m = top; m<bottom; m+=he)
						{
							currentBackDrop.setFrame(4);
							currentBackDrop.setPosition(n, m);
							currentBackDrop.paint(g_tmp);
						}
					g_tmp.setClip(r_clip_tmp.x, r_clip_tmp.y, r_clip_tmp.width, r_clip_tmp.height);
				}
			}
			break;
			
		}
	}
	
	public void paint(Graphics g, Rect r_clip, Widget e) 
	{
		// The parameter is already a Widget, so only null fails this check.
		if (!(e instanceof Widget))
			return;
		
		// The clip is set to r_clip first, so the color fills and every tiled mode stay within
		// that region.
		g.setClip(r_clip.x, r_clip.y, r_clip.width, r_clip.height);
		
		// Active and highlighted widgets both select the focused slot.
		boolean currentMode = (e.isActive()||e.isHighlighted()) ? true : false;
		
		if (currentMode)
		{
			if (parts!=null)
			{
				// With parts set, the focused part is drawn and the color branch below is skipped.
				paintTiled(g, r_clip, e.getBounds(),true);
				return;
			}
			
			if (colors[1] != -1)
			{
				g.setColor(colors[1]);
				g.fillRect(e.getBounds().x, e.getBounds().y, e.getBounds().width, e.getBounds().height);
			}
		}
		else
		{
			if (parts == null )
			{
				if (colors[0] != -1)
				{
					g.setColor(colors[0]);
					g.fillRect(e.getBounds().x, e.getBounds().y, e.getBounds().width, e.getBounds().height);
				}
			}
			else paintTiled(g, r_clip, e.getBounds(),false);
		}
	}

	
	/**
	 * Sets a number general indicating the background style for focused (mode index 1)
	 * and non-focused (mode index 0) element.
	 * 
	 * Modes: 1 ... Tiled horizontally
	 * 2 ... Tiled vertically
	 * 3 ... 3-slice horizontally 
	 * 4 ... 3-slice vertically 
	 * 5 ... 9-slice rectangle
	 * 
	 * @param modeNotFocused
	 * @param modeFocused
	 */
	public final void setModes ( 
			int modeNotFocused,
			int modeFocused
			)
	{
		this.modes[0] = modeNotFocused; 
		this.modes[1] = modeFocused;
	}
	
	/**
	 * Sets colors that will be used when no sprites are set.
	 * A value of -1 disables filling.
	 * 
	 * @param colorNotFocused
	 * @param colorFocused
	 */
	public final void setColors (
			int colorNotFocused,
			int colorFocused
			)
	{	
		this.colors[0] = colorNotFocused; 
		this.colors[1] = colorFocused;
	}
	
	/**
	 * Returns null both when no parts were set and when the requested slot is empty.
	 */
	public final Object getPart (boolean focused)
	{
		if (parts==null) return null;
		return parts[focused ? 1 : 0];
	}
	
	/**
	 * header fills slot 0, used when not focused, and background fills slot 1, used when active or
	 * highlighted; the array is created on the first call and reused afterwards.
	 */
	public final void setSprites (Sprite header, Sprite background)
	{
		if (parts==null) parts = new Object[2];
		parts[0] = header;
		parts[1] = background;
	}

	/**
	 * Returns only the extra size the border adds, always at origin 0,0: mode 3 adds twice the
	 * part's width across, mode 4 twice its height down, and mode 5 both. An 8x6 sprite in mode 5
	 * gives width 16 and height 12.
	 */
	public Rect getOuterBounds(Widget element) 
	{
		int w = 0;
		int h = 0;
		if (parts!=null && parts[0]!=null)
		{
			if (parts[0] instanceof Image)
			{
				w = ((Image)parts[0]).getWidth();
				h = ((Image)parts[0]).getHeight();
			}
			else if (parts[0] instanceof Sprite)
			{
				w = ((Sprite)parts[0]).getWidth();
				h = ((Sprite)parts[0]).getHeight();
			}
			
			switch (modes[0])
			{
				case 3:
					return new Rect
					(
							0,0, w*2, 0
					);
				case 4:
					return new Rect
					(
							0,0, 0, h*2
					);
				case 5:
					return new Rect
						(
								0,0, w*2,h*2
						);
				default:
					return new Rect
					(
							0,0,0,0
					);
			}
			
		}
		else 
		{
			return new Rect
			(
					0,0,0,0
			);
		}
	}
}
