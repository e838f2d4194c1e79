/*
 * Shows a centred message from text table 0 with soft-key labels; the left soft key exits the
 * application and the confirm key opens a MenuScreen with the mode given at construction. enter
 * loads sprites, texts and the font, builds the layout and places two bottom-corner touch buttons,
 * and leave unloads them. Pointer input is mapped to key codes through KeyInput and ends in
 * onKeyReleased, as keys do. Sound plays between onShow and onHide.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.AppMain;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.input.Border;
import sk.minotra.input.KeyInput;
import sk.minotra.input.Rect;

public final class MessageScreen extends OverlayPanel implements Screen
{
	//<editor-fold defaultstate="collapsed" desc="resource indexes">
	private static final int RES_ICON_SIZE = 12;
	
	private static final int RES_FONT_FILL = 2;
	//</editor-fold>
	
	private MainCanvas display;
	
    private Rect[] buttons = new Rect[2];
    
    private int selected;
    
    /**
     * Passed unchanged to the MenuScreen opened on confirm.
     */
    private int mode;
    
    private Border label;

    public MessageScreen(MainCanvas display, int mode) {
    	this.display = display;
    	
    	this.mode = mode;
    }

    //<editor-fold defaultstate="collapsed" desc="model [init/exit]">
    public void enter() {
    	Resources.loadSprites(new int[] { 18, 14, 13, 11, 12, 12, 0, 12 });
    	
    	Resources.loadTexts(0);
    	
    	Resources.loadFont(RES_FONT_FILL);
		
		init(display);
    	computeLayout();
    	

		Layer logo = Resources.sprites[0];
		int logoW = logo.getWidth();
		int logoH = logo.getHeight();
		
		int w = Resources.sprites[RES_ICON_SIZE].getWidth();
		int h = Resources.sprites[RES_ICON_SIZE].getHeight();
		// Buttons sit in the bottom corners, each one and a half sprite widths wide: on a 240x320
		// screen with a 30x20 sprite they are (0,300,45,20) and (195,300,45,20).
		buttons[0] = new Rect(0, MainCanvas.screenHeight - h, w + (w >> 1), h);
		buttons[1] = new Rect(MainCanvas.screenWidth - w - (w >> 1), MainCanvas.screenHeight - h, w + (w >> 1), h);
		
		int xLeft = display.getWidth() / 3 - (Resources.sprites[12].getWidth() >> 1);
		int xRight = (display.getWidth() / 3 ) * 2 - (Resources.sprites[0].getWidth() >> 1);
		
		int yTop = display.getHeight() / 3;
		int yBottom = (display.getHeight() / 3) * 2 - (Resources.sprites[12].getHeight() >> 1);
		
		int xCenter = display.getWidth() / 2;
		xLeft = display.getWidth() >> 1 - (xRight - xLeft);
		xRight = (display.getWidth() >> 1) + ((display.getWidth() >> 1) -xLeft ) / 3;
    	
		// With the system font the bitmap font is not reloaded here.
		if(!Resources.systemFont)
			Resources.loadFont(RES_FONT_FILL);
		
		label = new Border(Resources.fonts[RES_FONT_FILL]);
		// Wrapped to the full display width.
		label.setText(Resources.texts[0].getText(2), display.getWidth());
    }

	public void leave() {
		Resources.unloadSprites(new int[] { 18, 14, 13, 11, 12, 12, 0, 12 });
    	Resources.unloadFont(RES_FONT_FILL);
		
		unloadResources();
    }
    //</editor-fold>

    public void onHide() {
    	MainCanvas.sound.stop();
	}
    
    public void onShow() {
    	MainCanvas.sound.play(0, -1);
	}
    
    public void update(long tickDelta) {
    }
    
    public void onKeyHeld() {
    }
    
    public void onKeyReleased(int key) {    	
    	// The left soft key is tested first, so a key matching both tests exits instead of opening
    	// the menu.
    	if (KeyInput.isLeftSoftKey(key)) {
            AppMain.exit();
        }
    	else if (KeyInput.isConfirmKey(key)) {
    		display.setScreen(new MenuScreen(display, mode));
        }

    	display.repaint();
    }

    public void render(Graphics g) {

    	// single screen background
    	g.setColor(0xffffff);
    	g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    	
    	//middle bg
    	g.setColor(0xffffff);
    	g.fillRect(middleRect.x, middleRect.y, middleRect.width, middleRect.height);
    	
    	//centered label
    	if(Resources.systemFont) {
    		g.setFont(Font.getDefaultFont());
			g.setColor(0xD2C61C);
			
			g.drawString(Resources.texts[0].getText(2), MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 1) - (Font.getDefaultFont().getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
    		g.setColor(0x000000);
    	} else {
    		Resources.fonts[RES_FONT_FILL].drawChars(g, Resources.texts[0].getText(2).toCharArray(), MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
    	}
    	
    	paintCenter(g, label, 6);
	
		//soft keys
		paintSoftKeys(g, true, true, 1, 2, true);
    }
    
    // buttons act as key codes -6 and -7; 53 is the '5' key
    public void onPointerPressed (int x, int y) {
    	for(int i = 0; i < buttons.length; i++) {
			if(buttons[i].contains(x, y)) {
				selected = i;
				switch(selected) {
					case 0:
						KeyInput.press(-6);
						return;
						
					case 1:
						KeyInput.press(-7);
						return;
					
					default:
						KeyInput.press(53);
						return;
				}
			}
		}
    }
    
    public void onPointerDragged (int x, int y) {
		// After releasing the old key it runs the press hit-test again, so sliding onto the other
		// button selects it and presses its key; on empty space nothing is pressed and selected
		// keeps its old value.
		if(!buttons[selected].contains(x, y)) {
			switch(selected) {
				case 0:
					KeyInput.release(-6);
					break;
					
				case 1:
					KeyInput.release(-7);
					break;
				
				default:
					KeyInput.release(53);
					break;
			}
			
			onPointerPressed(x, y);
		}
	}
    
    public void onPointerReleased (int x, int y) {
		// Fires the action for the selected button only while its key is still held, then releases
		// it.
		switch(selected) {
			case 0:
				if(KeyInput.isPressed(-6)) {
					onKeyReleased(-6);
		        	KeyInput.release(-6);
				}
				break;
				
			case 1:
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
