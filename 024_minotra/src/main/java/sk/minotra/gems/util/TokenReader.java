/*
 * Splits text into tokens and tiles sprite frames over a Rect. nextToken returns the text before
 * the first delimiter and keeps the rest. When no delimiter is left, it returns the remainder and
 * clears the text, which ends hasMore. paintBorder draws edge runs, corners and a fill from a 3x3
 * frame layout. It clips each run to where the current clip meets that area, then restores the
 * caller's clip.
 */
package sk.minotra.gems.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Rect;

/**
 * Splits text on a delimiter of any length. It also holds static helpers that tile a Sprite over a
 * Rect.
 */
public final class TokenReader {
	private String text;
	private String delimiter;
	
	public TokenReader(String text, String delimiter) {
		this.text = text;
		this.delimiter = delimiter;
	}
	
	public boolean hasMore() {
		return (text != null);
	}
	
	/**
	 * Needs hasMore to be true. For example, "a,,b" with "," gives "a", "", then "b".
	 */
	public String nextToken() {
		String result;
		
		int index = text.indexOf(delimiter);
		if(index != -1) {
			result = text.substring(0, index);
			text = text.substring(index + delimiter.length());
		} else {
			result = text;
			text = null;
		}
		
		return result;
	}

	/**
	 * Leaves text null, so hasMore is false at once.
	 */
	public TokenReader() {
	}

	public static void paintHorizontal(Graphics g, Sprite s, Rect b) {
		final int w = s.getWidth();
		// Middle tiles are painted before the caps, so a tile that overruns is covered. For b.x 0,
		// width 50 and w 16, tiles go at 16 and 32, and the right cap at 34 covers the overlap.
		int p = b.x + w;
		final int f = b.getRight() - w;
		
		s.setFrame(1);
		while(p < f) {
			s.setPosition(p, b.y);
			s.paint(g);
			p += w;
		}
		
		s.setFrame(0);
		s.setPosition(b.x, b.y);
		s.paint(g);
		
		s.setFrame(2);
		s.setPosition(b.getRight() - w, b.y);
		s.paint(g);
	}
	
	public static void paintBorder(Graphics g, Sprite s, Rect b) {
		final int w = s.getWidth();
		final int h = s.getHeight();
		int px = b.x + w;
		int py = b.y + h;
		final int fx = b.getRight() - w;
		final int fy = b.getBottom() - h;
		Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		// Band between the corner columns, so top and bottom tiles that pass fx are cut off. When
		// the band misses the clip, the loop is skipped and the clip is left as it was.
		Rect tmp = new Rect(px, b.y, b.width - (w << 1), b.height);
		Rect visible;
		
		// top & bottom
		visible = clip.intersect(tmp);
		if(visible != null)
			g.setClip(visible.x, visible.y, visible.width, visible.height);
		
		while(visible != null && px < fx) {
			s.setFrame(1);
			s.setPosition(px, b.y);
			s.paint(g);
			
			s.setFrame(7);
			s.setPosition(px, fy);
			s.paint(g);
			
			px += w;
		}
		
		// left & right
		tmp.x = b.x;
		tmp.y = py;
		tmp.width = b.width;
		tmp.height = b.height - (h << 1);
		visible = clip.intersect(tmp);
		if(visible != null)
			g.setClip(visible.x, visible.y, visible.width, visible.height);
		
		while(visible != null && py < fy) {
			s.setFrame(3);
			s.setPosition(b.x, py);
			s.paint(g);
			
			s.setFrame(5);
			s.setPosition(fx, py);
			s.paint(g);
			
			py += h;
		}
		
		// corners
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		s.setFrame(0);
		s.setPosition(b.x, b.y);
		s.paint(g);
		
		s.setFrame(2);
		s.setPosition(b.getRight() - w, b.y);
		s.paint(g);
		
		s.setFrame(6);
		s.setPosition(b.x, b.getBottom() - h);
		s.paint(g);
		
		s.setFrame(8);
		s.setPosition(b.getRight() - w, b.getBottom() - h);
		s.paint(g);
		
		// fill
		tmp.x = b.x + w;
		tmp.y = b.y + h;
		tmp.width = b.width - (w << 1);
		tmp.height = b.height - (h << 1);
		visible = clip.intersect(tmp);
		if(visible == null)
			return;
		g.setClip(visible.x, visible.y, visible.width, visible.height);
		
		px = b.x + w;
		py = b.y + h;
		while(px < fx) {
			while(py < fy) {
				s.setFrame(4);
				s.setPosition(px, py);
				s.paint(g);
				py += h;
			}
			px += w;
			// Resets py so each column starts again at the top of the fill area.
			py = b.y + h;
		}
		
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}
}
