/*
 * Draws the base widget background and then the content of a button. A String is word-wrapped and
 * centred line by line with a bitmap font or a system font. An Image is centred, and a Sprite is
 * placed at the widget's top-left corner. Index 1 of the colour and bitmap-font pairs is chosen
 * when the button is highlighted or active, and index 0 otherwise. getOuterBounds sizes the
 * content the same way and adds the base renderer's outer size on top.
 */
package sk.minotra.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Widget;

public class ContentRenderer extends DefaultRenderer {

    private Font font;
    private BitmapFont[] charFonts = null;
    /**
     * Text colours by state: index 0 is normal and index 1 is highlighted or active. They apply
     * only to the system-font path.
     */
    private int[] colors = { 0xffffff, 0xffffff };

    /**
     * The widget most recently painted or measured. Each call to paint or getOuterBounds
     * overwrites it.
     */
    private Button component = null;
    
    /**
     * Greedy word wrap. A word joins the current line while the joined text still measures at most
     * maxW, otherwise the line is closed and the word starts a new one. A single word wider than
     * maxW still gets a line of its own. The method returns null when no token is found.
     */
    public static Vector wrapText(BitmapFont f, int maxW, String str) {
        Vector reply = null;
        Tokenizer tok = new Tokenizer(str, " ");
        String line = null;
        String word;
        line = "";
        while (tok.hasMoreTokens()) {
            word = tok.nextToken();
            if (line == "") {
                line = word;
            } else if (f.measureText((line + " " + word).toCharArray()) <= maxW) { 
                line = line + " " + word;
            } else {
                if (reply == null) {
                    reply = new Vector();
                }
                reply.addElement(line);
                line = word;
            }
        }
        if (line != "") {
            if (reply == null) {
                reply = new Vector();
            }
            reply.addElement(line);
        }
        return reply;
        
    }

    /**
     * Same algorithm as the bitmap-font version, but width is measured with the system font's
     * stringWidth.
     */
    public static Vector wrapText(javax.microedition.lcdui.Font f, int maxW, String str) {
        Vector reply = null;
        Tokenizer tok = new Tokenizer(str, " ");
        String line = null;
        String word;
        line = "";
        while (tok.hasMoreTokens()) {
            word = tok.nextToken();
            if (line == "") {
                line = word;
            } else if (f.stringWidth(line + " " + word) <= maxW) { 
                line = line + " " + word;
            } else {
                if (reply == null) {
                    reply = new Vector();
                }
                reply.addElement(line);
                line = word;
            }
        }
        if (line != "") {
            if (reply == null) {
                reply = new Vector();
            }
            reply.addElement(line);
        }
        return reply;
        
    }

    public void paint(Graphics g, Rect rect, Widget widget) {
        g.setClip(rect.x, rect.y, rect.width, rect.height);
        // The base renderer paints first, so the content below is drawn over it.
        super.paint(g, rect, widget);
        if (!(widget instanceof Button)) {
            return;
        }
        component = (Button) widget;

        boolean paintSelected = (component.isHighlighted() || component.isActive());

        if (component.getContent() instanceof String) {
        	
	        String str = (String) component.getContent();
	        Vector lines = null;
	        // The bitmap font for the current state is preferred. If it is missing, the system
	        // font is used, and if that is also null no text is drawn.
	        if (charFonts == null || charFonts[(paintSelected ? 1 : 0)] == null) {
	            if (font != null) {
	                g.setFont(font);
	                g.setColor(colors[(paintSelected ? 1 : 0)]);
	                lines = wrapText(font,  widget.getBounds().width, str);
	                int size = lines == null ? 0 : lines.size();
	                for (int i = 0; i < size; i++) {
	                    // The text block is centred vertically: with centre y 100, line height 12
	                    // and 3 lines, the lines start at 82, 94 and 106.
	                    g.drawString((String) lines.elementAt(i), widget.getBounds().getCenterX(), widget.getBounds().getCenterY() - (font.getHeight() * size)/ 2 + i * font.getHeight(), Graphics.HCENTER | Graphics.TOP);
	                }
	            }
	        } else {
	            lines = wrapText(charFonts[(paintSelected ? 1 : 0)],  widget.getBounds().width, str);
	            int size = lines == null ? 0 : lines.size();
	            for (int i = 0; i < size; i++) {
	                charFonts[(paintSelected ? 1 : 0)].drawChars(g, (((String) lines.elementAt(i))).toCharArray(), widget.getBounds().getCenterX(), widget.getBounds().getCenterY() - (charFonts[(paintSelected ? 1 : 0)].getHeight() * size)/ 2 + i * charFonts[(paintSelected ? 1 : 0)].getHeight(), Graphics.HCENTER | Graphics.TOP);
	            }
	        }
	        
	        
        } else if(component.getContent() instanceof Image){
        	
					// Images are centred on the widget, while sprites below are placed at its
					// top-left corner.
					g.drawImage(((Image)(component).getContent()), widget.getBounds().getCenterX(), 
																		 widget.getBounds().getCenterY(), 
																		 Graphics.VCENTER | Graphics.HCENTER);
        } else if(component.getContent() instanceof Sprite){
        	
					Sprite cont = (Sprite)component.getContent();
					cont.setPosition(widget.getBounds().x, widget.getBounds().y);
					cont.paint(g);
        }
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        this.font = f;
    }

    public void setColors(int normal, int selected) {
        colors[0] = normal;
        colors[1] = selected;
    }

    /** The fill behind the content: the base renderer's colours, which setColors above replaces. */
    public void setBackgroundColors(int normal, int selected) {
        super.setColors(normal, selected);
    }

    /**
     * Returns null until setCharFonts has been called. After that it returns whichever slot is
     * asked for, which may itself be null.
     */
    public BitmapFont getCharFont(boolean selected) {
        if (charFonts == null) {
            return null;
        }
        return charFonts[selected ? 1 : 0];
    }

    /**
     * The two-slot array is created on first use and then reused, so later calls replace both
     * fonts in place.
     */
    public void setCharFonts(BitmapFont normalFont, BitmapFont selectedFont) {
        if (charFonts == null) {
            charFonts = new BitmapFont[2];
        }
        charFonts[0] = normalFont;
        charFonts[1] = selectedFont;
    }
    
    /**
     * Widgets that are not buttons get an empty size. For text content, slot 0's bitmap font is
     * used whatever the state, falling back to the system font. Content of any other type measures
     * 0x0.
     */
    public Rect getOuterBounds(Widget widget) {
        if (!(widget instanceof Button)) {
            return new Rect(0, 0, 0, 0);
        }
        component = (Button) widget;
        int w, h;
        w = h = 0;
        if (component.getContent() instanceof String) {
        	
	        if (charFonts != null && charFonts[0] != null) {
	            w = charFonts[0].measureText(((String) ((Button) widget).getContent()).toCharArray());
	            h = charFonts[0].getHeight();
	        } else if (font != null) {
	            w = font.stringWidth(((String) ((Button) widget).getContent()));
	            h = font.getHeight();
	        }
        } else if(component.getContent() instanceof Image){
        	
        	w = ((Image)component.getContent()).getWidth();
        	h = ((Image)component.getContent()).getHeight();
        } else if(component.getContent() instanceof Sprite){
        	
        	w = ((Sprite)component.getContent()).getWidth();
        	h = ((Sprite)component.getContent()).getHeight();
        }
        
        // round odd widths up to an even value
        w += (w%2 == 1 ? 1 : 0);
        
        Rect minBounds = super.getOuterBounds(widget);
        // The base renderer's outer size is added to the content size, so a 37x20 image with a 4x4
        // base gives (0,0,42,24).
        return new Rect(0, 0, w + minBounds.width, h + minBounds.height);
    }
}
