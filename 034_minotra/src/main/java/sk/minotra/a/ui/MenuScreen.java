/*
 * Builds a root menu screen with three image buttons: a left and a right soft-key button at the
 * bottom edge, plus a non-focusable centre button. The screen is its own listener, both for the
 * root widget and for the two soft-key buttons, and it records whether the menu is active. It
 * passes selected events on to one outside listener. Each time the bounds are set, the buttons are
 * laid out again, and every button's size comes from the renderer that also draws it.
 */
package sk.minotra.a.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Menu;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.menu.render.RendererSet;
import sk.minotra.text.ResourceStrings;

public final class MenuScreen extends RootWidget
    implements EventListener, Menu {

    private EventListener listener;
    
    private RendererSet renderers;
    
    private ResourceStrings resources;
    
    private Button centerButton, leftButton, rightButton;
    
    private boolean active;

    public MenuScreen(MIDlet midlet, RendererSet renderers, Graphics offscreenGraphics) {
        // The renderer set must be non-null, because the default renderer is read from it before
        // any field is assigned.
        super(renderers.getDefaultRenderer(), offscreenGraphics);
        
        // The root widget reports its own events back to this screen, so they go through onEvent
        // like the button events.
        super.setListener(this);
        
        this.renderers = renderers;
        
        active = false;
        
        // The three button images and the later centre replacement all come from this one resource
        // table, indexed 3 to 6.
        resources = new ResourceStrings(midlet, "/sk/minotra/gui/extra/extra.csr");

        leftButton = new Button(this.renderers.getTitleRenderer());
        // The ids 0, 1 and 2 are the keys that onEvent switches on, so they must stay in step with
        // the cases there.
        leftButton.setId(0);
        leftButton.setFocusable(true);
        leftButton.setListener(this);
        leftButton.setContent(resources.loadImage(3));
        addChild(leftButton);
        setLeftButton(leftButton);
        
        rightButton = new Button(this.renderers.getBodyRenderer());
        rightButton.setId(1);
        rightButton.setFocusable(true);
        rightButton.setListener(this);
        rightButton.setContent(resources.loadImage(4));
        addChild(rightButton);
        setRightButton(rightButton);
        
        // The centre button gets no listener and is not focusable, so only the two soft-key
        // buttons feed events in directly.
        centerButton = new Button(this.renderers.getButtonRenderer());
        centerButton.setId(2);
        centerButton.setContent(resources.loadImage(5));
        addChild(centerButton);
        
        setLayout(this);

    }

    /**
     * Layout depends on the new inner bounds, so the buttons are placed only after the superclass
     * has stored the bounds.
     */
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        layoutButtons();
    }

    /**
     * Each button is sized by its own renderer's outer bounds, then positioned: the centre button
     * is centred in the inner bounds and the soft keys sit on the display's bottom edge.
     */
    public void layoutButtons() {
        Rect innerBounds;
        Rect r;

        innerBounds = renderers.getDefaultRenderer().getInnerBounds(this);
        
        r = renderers.getButtonRenderer().getOuterBounds(centerButton);
        // Half the size is subtracted from the centre point, so an inner centre of (120,160) and a
        // 40x20 button give a top-left of (100,150).
        centerButton.setBounds(new Rect(
                innerBounds.getCenterX() - r.width / 2, 
                innerBounds.getCenterY() - r.height / 2, 
                r.width, r.height));

        r = renderers.getTitleRenderer().getOuterBounds(leftButton);
        // The left button is pinned to x 0 of the whole display rather than to the inner bounds.
        leftButton.setBounds(new Rect(
                0, 
                Display2.HEIGHT - r.height, 
                r.width, r.height));

        r = renderers.getBodyRenderer().getOuterBounds(rightButton);
        // The right button's right edge lines up with the inner bounds' right edge, so an inner
        // right of 240 and a width of 30 give x 210.
        rightButton.setBounds(new Rect(
                innerBounds.getRight() - r.width, 
                Display2.HEIGHT - r.height, 
                r.width, r.height));
        
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }
    
    public boolean isMenuActive() {
        return active;
    }
    
    /**
     * The centre image is swapped for resource 6 whatever the argument is.
     */
    public void updateCenterImage(boolean full) {
        centerButton.setContent(resources.loadImage(6));
    }
    
    /**
     * Soft-key events change the active flag only when their value is 0, and they then forward
     * value 0. Soft-key events with any other value are dropped. Events from any other source id
     * are forwarded with their own value.
     */
    public void onEvent(CommandEvent event) {
        int id = event.getSource().getId();
        switch (id) {
        case 0: //left soft key activates the menu
            if (event.getValue() == 0) {
                active = true;
                sendEvent(listener, (short) 0);
                return;
            }
            break;
        case 1: //right soft key deactivates the menu
            if (event.getValue() == 0) {
                active = false;
                sendEvent(listener, (short) 0);
                return;
            }
            break;
        default:
            //forward
            sendEvent(listener, event.getValue());
            break;
        }
    }
}
