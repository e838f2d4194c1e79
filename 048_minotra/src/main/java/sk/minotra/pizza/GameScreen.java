/*
 * Drives the startup sequence as a small state machine kept in the static state field. State 1
 * loads resources, state 4 shows a splash for up to 3000 ms, state 2 shows a five-item menu, state
 * 3 shows a one-item screen whose left or right button sets Dialog.soundOn, and state 0 hands
 * control to a new ScreenMenu. update() counts down the splash and calls Game.update(), while
 * paint() and paintItem() draw whichever state is current. Key and pointer handlers and advance()
 * move forward through enterState(), which lays out each screen's menu items before it switches
 * state.
 */
package sk.minotra.pizza;

import sk.minotra.font.TickListener;
import sk.minotra.game2.CommandListener;
import sk.minotra.game2.Menu;
import sk.minotra.game2.MenuItem;
import engine.anim.Easing;
import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.graphics.Bitmap;
import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import engine.sprite.TileSprite;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements TickListener, CommandListener
{
	/**
	 * Shared static screen state. It is 1 until the first update, then becomes 4, 2, 3 and finally
	 * 0 as enterState() runs.
	 */
	public static int state;
	
	/**
	 * Milliseconds left on the splash. It is counted down only in state 4 and reset to 3000 by
	 * every enterState() call.
	 */
	private int stateTimer;
	/**
	 * Together with textOffsetY, centres boardImage across the screen and centres text vertically
	 * within the board. Both are set in state 4 of enterState() and read by paintItem().
	 */
	public static int textOffsetX;
	public static int textOffsetY;
	private MyApplication app;
	private Menu menu;
	private String title;
	/**
	 * titleX holds the vertical centre above the button row and titleY the horizontal centre; they
	 * are passed to MenuItem in that order.
	 */
	private int titleX;
	private int titleY;

	public GameScreen() {
		app = MyApplication.getInstance();
		state = 1;
	}
	
	public final void update(long dt)
	{
        // update interal timer
        if (state == 4 && stateTimer > 0)
        {
            // Reaching zero ends the splash through enterState(), which lays out the menu and sets
            // state 2 in this same tick, before the switch below runs.
            stateTimer -= dt;
            if (stateTimer <= 0)
                enterState();
        }
        
		switch (state)
		{
            // First tick only: loads resources and starts the 3000 ms splash, then returns before
            // Game.update() is called.
            case 1:
                GameResources.loadInitialResources2();
				GameResources.loadSplashResources2();
				
				state = 4;
				stateTimer = 3000;
				
				app.requestRepaint();
				return;
		}
        
        //
        // Update Game Resources
        if (state == 2 || state == 3)
        {
            GameResources.updateScrolling();
        }
        //
		Game.update();
		
		app.requestRepaint();
	}
    
	public final void paint(Canvas c)
	{
		switch (state)
		{
			// The splash image is drawn over a black fill and skipped while it is still null.
			case 4:
				c.setColor(0);
				c.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
			
				if(GameResources.splashImage!=null) GameResources.splashImage.draw(c, 0, 0); 
			break;

			// Both corner buttons are drawn here, matching the left and right keys that
			// keyPressed() handles in state 3.
			case 3:
				c.setColor(255);
				c.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
			
                GameResources.drawWallpaper(c);
                
				menu.paint(c);
                
				GameResources.drawRightButton(c, 3);
                GameResources.drawLeftButton(c, 4);
			break;
                
			case 2:
				c.setColor(0);
				c.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
			
                GameResources.drawWallpaper(c);
				
				menu.paint(c);
                
                // hideArrows is set by any touch, so the right button disappears after the first
                // pointer press.
                if(!GameResources.hideArrows)
                {
                    GameResources.drawRightButton(c, 11);
                }
			break;
                
			case 5 :
				c.setColor(0x4af9fa);
				c.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
				
                Text.draw(c, 0, 0, "TITLE");
			break;
		}
	}
	
	public final void keyPressed(KeyEvent e)
	{
        // Keys are ignored while Game.state is nonzero.
        if (Game.state != 0) return;
		switch (state)
		{
			case 2 :
				if (Game.state == 0)
                {
					// Left, game action 8 or key code 53 confirms the highlighted item; any other
					// key is passed to menu.handleKey().
					if (e.keyCode == Keys.LEFT || e.gameAction == 8 || e.keyCode == 53)
					{
						GameResources.rightPanelHidden = true;
                        
						menu.select();
					}
					else
						menu.handleKey(e);
				}
			break;
            case 3 :
				// Left sets Dialog.soundOn true and right sets it false; both hide the right panel
				// and call Game.close(this).
				if (e.keyCode == Keys.LEFT)
				{
					Dialog.soundOn = true;
					GameResources.rightPanelHidden = true;
					Game.close(this);
				}
				else if (e.keyCode == Keys.RIGHT)
				{
					GameResources.rightPanelHidden = true;
					Dialog.soundOn = false;
					Game.close(this);
				}
			break;
            
            case 4:
            case 5:
             // Game action 8, key code 53 or key code 100 ends the splash at once instead of
             // waiting for the timer.
             if (e.gameAction == 8 || e.keyCode == 53 || e.keyCode == 100) 
             {
                 this.enterState();
             }
        	break;
		}
	}
    
     public final void keyReleased(KeyEvent e)
    {
    	
    }

	/**
	 * Builds the next screen and switches state: 4 goes to 2, 2 goes to 3, and 3 goes to 0. Any
	 * other state only resets the timer.
	 */
	private void enterState()
	{
		stateTimer = 3000;
		switch (state)
		{			
            case 2:
                GameResources.releaseSplashResources2();    
                
                title = Text.get(1);

                // For example, with leftButtonY 300 and a text height of 20, titleX is (300 - 20)
                // >> 1 = 140.
                titleX = (GameResources.leftButtonY - Text.getHeight())>>1;
                titleY = (GameResources.screenWidth - Text.getWidth(title))>>1;
                // Screens 220 pixels wide or narrower measure the title with MyApplication.font
                // instead of Text.getWidth().
                if (GameResources.screenWidth <= 220) {
                   titleY = (GameResources.screenWidth - MyApplication.font.stringWidth(title))>>1;
                }
                GameResources.prepareGameButtons();
                
                menu.clear();
                menu.add(new MenuItem(Text.get(1), titleY, titleX, Text.getWidth(title), Text.getHeight()));
                
                Game.open(this);
                
                app.requestRepaint();
                
				state = 3;
			break;

			case 3:
				Dialog.init();
                
				// Hands control to a fresh ScreenMenu and clears startScreen. Neither paint() nor
				// enterState() has a case for state 0.
				MyApplication.currentScreen = MyApplication.menuScreen = new ScreenMenu();
				MyApplication.startScreen = null;
                
				state = 0;
                
				System.gc();
			break;

			case 4:
                // The menu is created here, not in the constructor, so painting and input in
                // states 2 and 3 depend on this branch having run first.
                menu = Menu.create();
				menu.addListener((CommandListener) this);
				menu.addListener((CommandListener) this);
				menu.clear();
                
                GameResources.loadMenuResources2();
                
                GameResources.prepareGameButtons();
				
                // For example, a 240-pixel screen and a 200-pixel board give textOffsetX 20.
                textOffsetX = ((GameResources.screenWidth - GameResources.boardImage.getWidth()) >> 1);
                textOffsetY = ((GameResources.boardImage.getHeight() - Text.getHeight())>>1);
                
                int h = GameResources.boardImage.getHeight();
                // five items spread evenly above the buttons
                int gap = (GameResources.leftButtonY - h * 5 ) / 6;
                // With leftButtonY 300 and h 40, gap is (300 - 200) / 6 = 16, so the items start
                // at y 16, 72, 128, 184 and 240. Each item is centred by its own text width.
                int y = gap;
                
                menu.add(new MenuItem(Text.get(12), (GameResources.screenWidth - Text.getWidth(Text.get(12))) >> 1, y , Text.getWidth(Text.get(12)), h));
                y += h + gap;
                menu.add(new MenuItem(Text.get(13), (GameResources.screenWidth - Text.getWidth(Text.get(13))) >> 1, y , Text.getWidth(Text.get(13)), h));
                y += h + gap;
                menu.add(new MenuItem(Text.get(14), (GameResources.screenWidth - Text.getWidth(Text.get(14))) >> 1, y , Text.getWidth(Text.get(14)), h));
                y += h + gap;
                menu.add(new MenuItem(Text.get(15), (GameResources.screenWidth - Text.getWidth(Text.get(15))) >> 1, y , Text.getWidth(Text.get(15)), h));
                y += h + gap;
                menu.add(new MenuItem(Text.get(16), (GameResources.screenWidth - Text.getWidth(Text.get(16))) >> 1, y , Text.getWidth(Text.get(16)), h));
                
                Game.open(this);
				
				app.requestRepaint();
				
				state = 2;
			break;
		}
	}
    
    public final void pointerPressed(int x, int y) {
        
        // Any touch sets hideArrows, which hides the right button in state 2 and turns off the
        // selected-item slide in paintItem().
        GameResources.hideArrows = true;
        
        if (state == 2 ) {
            menu.pointerPressed(x, y);
            return;
        }
        else if (state == 3 )
        {
            KeyEvent event = new KeyEvent();
            
            // The left button becomes a LEFT key event so keyPressed() applies the same sound
            // setting, and then enterState() moves on directly. enterState() still runs even when
            // keyPressed() ignores the event because Game.state is nonzero.
            if (GameResources.isLeftButtonPressed(x, y, 80)) {
                event.keyCode = Keys.LEFT;
                keyPressed(event);
                
                enterState();
                
                return;
            }
            // The right button sets soundOn false without going through keyPressed(), so
            // rightPanelHidden is left unchanged.
            if (GameResources.isRightButtonPressed(x, y)) {
                    Dialog.soundOn = false;
                    enterState();
                    return;
            }
        }
        
        // A touch on the splash skips the rest of the 3000 ms wait.
        if (state == 4 ) {
            
            enterState();
            return;
        }
        return;
    }
    
    public final void pointerReleased(int x, int y)
    {
    
    }
    
    public final void pointerDragged(int x, int y)
    {
      
    }

	/**
	 * In state 2 the chosen item number is stored in Text.selectedIndex; Game.close(this) runs in
	 * every state.
	 */
	public final void activateMenuItem(int number)
	{
		if (state == 2 )
        {
			Text.selectedIndex = number;
        }
		Game.close(this);
	}
    
    /**
     * Largest horizontal offset, in pixels, of the selected item's slide.
     */
    private int scrollMax = 4;
    private boolean scrollToggled = false;
	
    public final void paintItem(Canvas c, MenuItem item, boolean selected)
    {
		// offsetY is reset on each paint so it stays zero when Game.state is 0. Otherwise it is
		// Easing.ease(Game.time, Game.duration, y) minus y.
		item.offsetY = 0;
        
        if (Game.state != 0)
			item.offsetY = -item.getY() + Easing.ease(Game.time, Game.duration, item.getY());
		
		// value stays 0 in state 3 and for unselected items, so those items draw without a
		// horizontal shift.
		int value = 0;
        
        if ( state != 3 ) {
            if (selected) {
                // value swings between 0 and scrollMax. At each end the direction flips and
                // menu.bounce restarts, so the selected item slides back and forth. scrollToggled
                // is shared by all items, but only the selected one changes it.
                if (scrollToggled) {
                    value = (scrollMax - Easing.ease(menu.bounce, 10, scrollMax));
                }
                else {
                    value = Easing.ease(menu.bounce, 10, scrollMax);
                }
                
                if (value == scrollMax && !scrollToggled) {
                    
                    scrollToggled = true;
                    menu.bounce = 0;
                }
                else if (value == 0 && scrollToggled) {
                    
                    scrollToggled = false;
                    menu.bounce = 0;
                }
            }
        }
        
        // no slide animation once touch input was used
        if (GameResources.hideArrows) {
            
                GameResources.boardImage.draw(c, textOffsetX , item.getY() - textOffsetY);
            
            Text.draw(c, 0 + item.left, item.getY(), item.text);
           
        }
        else if ((GameResources.screenWidth <= 220) && (state == 3)) {
            
                    // Narrow screens in state 3 draw with the platform font through Graphics. The
                    // text is drawn in black and then in white at the same position, so the white
                    // pass covers the black one.
                    Graphics graphics = c.getGraphics();
                    graphics.setFont(MyApplication.font);
                    
                    graphics.setColor(0);
                    graphics.drawString(item.text, 0 + item.left, item.getY(), Graphics.TOP|Graphics.LEFT );
                    
                    graphics.setColor(0xffffff);
                    graphics.drawString(item.text, 0 + item.left,  item.getY(), Graphics.TOP|Graphics.LEFT);
                
            }
            // slide the selected item back and forth
            else {
                    // value, between 0 and scrollMax, shifts both the board and its text to the
                    // right by the same amount.
                    GameResources.boardImage.draw(c, textOffsetX + value , item.getY() - textOffsetY);
                    Text.draw(c, 0 + item.left + value, item.getY(), item.text);
            }
	}
    
    /**
     * Public entry to enterState(), so other code can advance the sequence.
     */
    public final void advance() {
        enterState();
    }
    
    public final void onPause() {
        
    }
    
    public final void onResume() {
    }
	
    public final void start() {
        
    }
    
    public final void stop() {
        
    }

}
