/*
 * Shows an about panel with a tick icon, the application name and version taken from the MIDlet
 * attributes, and a localized hint, with sound playing while the screen is visible. enter loads
 * images, sprites and the fill font, sets up the panel layout and then places the touch buttons
 * and text area relative to middleRect; leave unloads the same sets. Pointer events are turned
 * into key presses and releases through KeyInput, so touch and keys both end in onKeyReleased,
 * where the confirm key replaces this screen with a MenuScreen.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.midlet.MIDlet;

import sk.minotra.AppMain;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.input.Border;
import sk.minotra.input.KeyInput;
import sk.minotra.input.Rect;

public final class AboutScreen extends OverlayPanel implements Screen
{
	//<editor-fold defaultstate="collapsed" desc="resource indexes">
	private static final int RES_ICON_TICK = 1;
	
	private static final int RES_FONT_FILL = 2;
	//</editor-fold>
	
	private MainCanvas display;
	
    private Rect[] buttons = new Rect[2];
    
    private Rect textArea;
    
    /**
     * Index of the button hit by the last pointer press; drag and release read it, and it stays 0
     * until a press lands on a button.
     */
    private int selected;
    
    /**
     * Static, so every AboutScreen instance shares one title, and each enter replaces it.
     */
    private static Border titleLabel;
	private Border hintLabel;
    

    public AboutScreen(MainCanvas display) {
    	this.display = display;
    }

    //<editor-fold defaultstate="collapsed" desc="model [init/exit]">
    public void enter() {
    	Resources.loadImages(new int[] { RES_ICON_TICK });
    	Resources.loadSprites(new int[] { 18, 14, 13, 11, 12, 12, 12, 0 });
    	
    	Resources.loadFont(RES_FONT_FILL);
		
		init(display);
    	computeLayout();
		
    	
		Layer logo = Resources.sprites[0];
		int logoW = logo.getWidth();
		int logoH = logo.getHeight();
		
		int w = Resources.sprites[11].getWidth();
		int h = Resources.sprites[11].getHeight();
		// Bottom-right button, one and a half sprite widths wide: with w=40, x = screenWidth-60
		// and width 60.
		buttons[0] = new Rect(MainCanvas.screenWidth - w - (w >> 1), MainCanvas.screenHeight - h, w + (w >> 1), h);
		
		Image imgTick = Resources.images[RES_ICON_TICK];
		// Centres the tick in middleRect, raised 20 px: with middleRect (0,40,240,200) and a 32x32
		// tick, the result is x=104, y=40+100-16-20=104.
		buttons[1] = new Rect(middleRect.x + (middleRect.width >> 1) - (imgTick.getWidth() >> 1), middleRect.y + (middleRect.height >> 1) - (imgTick.getHeight() >> 1) - 20, imgTick.getWidth(), imgTick.getHeight());
		
		// Starts 20 px below the tick and takes half of middleRect's height minus 20.
		textArea = new Rect(middleRect.x, buttons[1].bottom() + 20, middleRect.width, (middleRect.height >> 1) - 20);
		
		int xLeft = display.getWidth() / 3 - (Resources.sprites[12].getWidth() >> 1);
		int xRight = (display.getWidth() / 3 ) * 2 - (Resources.sprites[0].getWidth() >> 1);
		
		int yTop = display.getHeight() / 3;
		int yBottom = (display.getHeight() / 3) * 2 - (Resources.sprites[12].getHeight() >> 1);
		
		Resources.loadFont(RES_FONT_FILL);
		
		titleLabel = new Border(Resources.fonts[RES_FONT_FILL]);
		titleLabel.setText(((MIDlet)AppMain.instance).getAppProperty("MIDlet-Name").toUpperCase() + ", " + ((MIDlet)AppMain.instance).getAppProperty("MIDlet-Version"), textArea.width);
		
		hintLabel = new Border(Resources.fonts[RES_FONT_FILL]);
		hintLabel.setText(Resources.texts[0].getText(23), textArea.width);
    }
    
    public void leave() {
		// Releases exactly the image and sprite indexes that enter loaded, then the panel's own
		// resources.
		Resources.unloadImages(new int[] { RES_ICON_TICK });
		
		Resources.unloadSprites(new int[] { 18, 14, 13, 11, 12, 12, 12, 0 });
		Resources.unloadFont(RES_FONT_FILL);
		
       unloadResources();
    }
    //</editor-fold>

    public void onHide() {
    	MainCanvas.sound.stop();	
	}
    
    public void onShow() {
    	// Sound 0 starts here and is stopped in onHide.
    	super.onShow();
    	
    	MainCanvas.sound.play(0, -1);
	}
    
    public void update(long tickDelta) {
    }
    
    public void onKeyHeld() {
    }
    
    public void onKeyReleased(int key) {
    	// Confirm swaps in a new MenuScreen, and every release repaints.
    	if (KeyInput.isConfirmKey(key)) {
    		display.setScreen(new MenuScreen(display, 2));
        }
    	
    	System.out.println("1");
    	System.out.println("3");
    	
    	display.repaint();
    }

    public void render(Graphics g) {

    	//clear
    	g.setColor(0xffffff);
    	g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    	
    	//hint label
    	paintCenter(g, hintLabel, Graphics.VCENTER);
		
    	//middle bg
    	g.setColor(0xffffff);
    	g.fillRect(middleRect.x, middleRect.y, middleRect.width, middleRect.height);
   
		g.drawImage(Resources.images[RES_ICON_TICK], buttons[1].x, buttons[1].y, Graphics.TOP | Graphics.LEFT);
		titleLabel.paint(g, textArea, 0, Graphics.HCENTER | Graphics.TOP);
		
		//soft keys text
		paintSoftKeys(g, false, true, 0, 9, true);   	
    	
    }
    
    // button 0 acts as key code -7, button 1 as key code 53 (the '5' key)
    public void onPointerPressed (int x, int y) {
    	for(int i = 0; i < buttons.length; i++) {
			// The first button containing the point wins; button 1 also repaints so the press
			// shows at once.
			if(buttons[i].contains(x, y)) {
				selected = i;
				switch(selected) {
					case 0:
						KeyInput.press(-7);
						return;
					
					default:
						KeyInput.press(53);
						display.repaint();
						return;
				}
			}
		}
    }
    
    public void onPointerDragged (int x, int y) {
		// Dragging off the selected button releases its key, so the later pointer release finds it
		// not pressed and the tap is cancelled.
		if(!buttons[selected].contains(x, y)) {
			switch(selected) {
				case 0:
					KeyInput.release(-7);
					break;
				
				default:
					KeyInput.release(53);
					break;
			}
		}
	}
    
    public void onPointerReleased (int x, int y) {
		// The action fires only if the key is still held, which means the press began and ended on
		// the same button.
		switch(selected) {
			case 0:
				if(KeyInput.isPressed(-7)) {
					onKeyReleased(-7);
		        	KeyInput.release(-7);
				}
				break;
			
			default:
				if(KeyInput.isPressed(53)) {
					onKeyReleased(53);
		        	KeyInput.release(53);
				}
				break;
		}
	}
}
