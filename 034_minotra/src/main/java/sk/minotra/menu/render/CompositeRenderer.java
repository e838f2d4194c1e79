/*
 * Sends painting and bounds requests to one of three inner renderers, picked by widget type.
 * Text-input screens use the default renderer, text components use the text renderer and buttons
 * use the content renderer. The inner bounds of a text-input screen are shrunk by the default
 * renderer's border sprite. Outer bounds always come from the default renderer.
 */
package sk.minotra.menu.render;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.TextComponent;
import sk.minotra.ui.Widget;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.text.TextRenderer;
import sk.minotra.a.ui.TextInputScreen;
import sk.minotra.a.ui.ViewListener;

public final class CompositeRenderer implements ViewListener {

    private TextRenderer textRenderer = null;
    private ContentRenderer contentRenderer = null;
    private DefaultRenderer defaultRenderer = null;

    public CompositeRenderer() {
    	// The same default font is given twice, so the text renderer and the content renderer
    	// start with one shared font.
    	this(Font.getDefaultFont(), Font.getDefaultFont());
    }

    /**
     * fontl goes to the text renderer and fontr goes to the content renderer.
     */
    private CompositeRenderer(Font fontl, Font fontr) {
        contentRenderer = new ContentRenderer();
        contentRenderer.setFont(fontr);
        defaultRenderer = new DefaultRenderer();
        
        textRenderer = new TextRenderer(fontl);
    }

    public Renderer getDefaultRenderer() {
        return defaultRenderer;
    }

    public Renderer getContentRenderer() {
        return contentRenderer;
    }
    
    public TextRenderer getTextRenderer() {
    	return textRenderer;
    }
    
    
    public void setDefaultRenderer(DefaultRenderer r) {
        this.defaultRenderer = r;
    }

    public void setContentRenderer(ContentRenderer r) {
        this.contentRenderer = r;
    }
    
    public void setTextRenderer(TextRenderer tr) {
    	this.textRenderer = tr;
    }

    public Rect getInnerBounds(Widget widget) {
        
    	//text input screens are inset by the size of the border sprite
    	if(widget instanceof TextInputScreen){
    		
    		// Without a sprite there is no border to inset by, so the plain bounds are returned.
    		if(defaultRenderer.getSprite(false) != null){
    		
    			// The sprite's size is removed from every side, so bounds of (0,0,176,208) with an
    			// 8x8 sprite become (8,8,160,192).
    			return new Rect(widget.getBounds().x + ((Sprite)defaultRenderer.getSprite(false)).getWidth(),
    						widget.getBounds().y + ((Sprite)defaultRenderer.getSprite(false)).getHeight(), 
    						widget.getBounds().width - (((Sprite)defaultRenderer.getSprite(false)).getWidth() << 1),
    						widget.getBounds().height - (((Sprite)defaultRenderer.getSprite(false)).getHeight() << 1));
    		}else{
    			return new Rect(widget.getBounds());
    		}
    	}
    	
    	return new Rect(widget.getBounds());
    }
    public void paint(Graphics g, Rect rect, Widget widget) {
        g.setClip(rect.x, rect.y, rect.width, rect.height);
        // The type checks run in this order and the first match wins. A widget that matches none
        // of them gets only the clip.
        if (widget instanceof TextInputScreen) {
        	defaultRenderer.paint(g, rect, widget);
        } else if (widget instanceof TextComponent) {
        	textRenderer.paint(g, rect, widget);
        } else if (widget instanceof Button) {
                contentRenderer.paint(g, rect, widget);
        }
    }

    /**
     * Outer bounds never depend on widget type here. Every widget is measured by the default
     * renderer.
     */
    public Rect getOuterBounds(Widget widget) {
        return defaultRenderer.getOuterBounds(widget);
    }
}
