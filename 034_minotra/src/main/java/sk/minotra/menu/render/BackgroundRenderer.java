/*
 * Renderer set for the menu screen that builds one font-sharing content renderer per role and a
 * default renderer. It also paints full-screen backgrounds itself. Its own bounds methods return
 * copies of the widget bounds with no insets. Painting acts only on buttons with id 0: it blanks
 * the whole display and centres the button's image on it.
 */
package sk.minotra.menu.render;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.a.ui.SlideListener;

public final class BackgroundRenderer implements SlideListener{
	private Renderer titleRenderer = null;
    private Renderer bodyRenderer = null;
    private Renderer hintRenderer = null;
    private Renderer buttonRenderer = null;
    private Renderer iconRenderer = null;
    /**
     * The five content renderers all receive the same default font in the constructor, and the
     * setters below can replace any of them afterwards.
     */
    private Renderer defaultRenderer = null;
    
    private Font font;

    private int padding = 0;
    
	public BackgroundRenderer() {
        font = Font.getDefaultFont();
        
        // Init renderers
        titleRenderer = new ContentRenderer();
        ((ContentRenderer) titleRenderer).setFont(font);
        bodyRenderer = new ContentRenderer();
        ((ContentRenderer) bodyRenderer).setFont(font);
        hintRenderer = new ContentRenderer();
        ((ContentRenderer) hintRenderer).setFont(font);
        buttonRenderer = new ContentRenderer();
        ((ContentRenderer) buttonRenderer).setFont(font);
        iconRenderer = new ContentRenderer();
        ((ContentRenderer) iconRenderer).setFont(font);

        defaultRenderer = new DefaultRenderer();
    }

    public Renderer getDefaultRenderer() {
        return defaultRenderer;
    }

    public Renderer getTitleRenderer() {
        return titleRenderer;
    }

    public Renderer getBodyRenderer() {
        return bodyRenderer;
    }

    public Renderer getButtonRenderer() {
        return buttonRenderer;
    }

    public Renderer getIconRenderer() {
        return iconRenderer;
    }

    public void setTitleRenderer(Renderer r) {
        this.titleRenderer = r;
    }

    public void setBodyRenderer(Renderer r) {
        this.bodyRenderer = r;
    }

    public void setHintRenderer(Renderer r) {
        this.hintRenderer = r;
    }

    public void setButtonRenderer(Renderer r) {
        this.buttonRenderer = r;
    }

    public void setIconRenderer(Renderer r) {
        this.iconRenderer = r;
    }

    /**
     * Both bounds methods return a fresh copy, so callers can change the result without moving the
     * widget.
     */
    public Rect getInnerBounds(Widget widget) {
        return new Rect(widget.getBounds());
    }
    public Rect getOuterBounds(Widget widget) {
        return new Rect(widget.getBounds());
        
    }
    

    
    public void paint(Graphics g, Rect rect, Widget component) {
        // The fill below covers the whole display, but this clip limits what is actually drawn to
        // the rect being repainted.
        g.setClip(rect.x, rect.y, rect.width, rect.height);
        if (component instanceof Button) {
            
            switch (component.getId()) {
                
            /**id=0 is a full panel content image in the background*/
	            case 0:
	            	// Colour 0 is black, and it clears the full display before the image is drawn.
	            	g.setColor(0);
					g.fillRect(0, 0, Display2.WIDTH, Display2.HEIGHT);
					// When content is present it must be an Image, otherwise the cast throws. When
					// it is null, only the black fill is drawn.
					if(((Button) component).getContent() != null){
						
					    g.drawImage(((Image)((Button) component).getContent()), Display2.WIDTH/2, Display2.HEIGHT/2, Graphics.VCENTER | Graphics.HCENTER);
					    
					}
					break;
	            // Buttons with other ids and all non-button widgets get only the clip and are not
	            // drawn.
	            default:
	            	break;
            }
        }
    }
}
