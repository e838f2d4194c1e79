package sk.minotra.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameView;
import sk.minotra.Log;
import sk.minotra.Mover;
import sk.minotra.ResourceManager;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;
import sk.minotra.text.TextBox;

/**
 * This class implements the menu screen. This is a HELP screen consisting
 * of a long descriptive text. When reading the descriptive text the user
 * could use the [UP] and [DOWN] keys in order to scroll the text.
 * 
 */
public final class MenuScreen implements Screen {

    /**
     * <code>GameView</code> object reference representing the instance of 
     * the game view container that hosts and contains this screen container
     * 
     */
    private GameView canvas;    
    

    //************DIMENSION INSTANCE VARIABLES************

    /**
     * Screen rectangle width 
     * 
     */
    private int screenWidth = 0;
    
    /**
     * Screen rectangle height  
     * 
     */
    private int screenHeight = 0;    

    
    //************MENU STATE INSTANCE VARIABLES ************

    /**
     * An integer representing the state of the screen paused or not 
     * 
     */
    private int paused = 0;    
    
    /**
     * An integer representing the scroll offset value of the scroll bar
     * 
     */
    private int scrollY;
    
    /**
     * An integer representing the delay in ticks after resuming
     * 
     */
    private int holdTimer = 10;

    /**
     * An integer representing the rectangle height containing the
     * description text
     * 
     */
    private int listHeight;

    /**
     * An integer representing the side margin of the title area
     * 
     */
    private int buttonMargin = 5;

    /**
     * An integer indicating which item from this screen is currently selected
     * 
     */
    private int selectedIndex = 0;
    
    /**
     * An integer constant representing the screen first menu item
     * 
     */
    private int firstItem = 1;
    
    /**
     * An integer constant representing the screen last menu item
     * 
     */
    private int lastItem = 2;    
    
    /**
     * An array parameter representing indices of items
     * 
     */
    private int[] itemIndices = new int[6];
    
    /**
     * A boolean flag indicating whether or not
     * the screen transition is currently performed
     *      
     */
    private boolean transitioning = false;
    
    
    //************GESTURE INSTANCE VARIABLES************

    /**
     * A boolean flag indicating whether or not
     * the help text has been scrolled
     *      
     */
    private boolean scrolled;
    
    /**
     * Boolean flags indicating whether or not
     * the up and down scroll arrows are shown
     *      
     */
    private boolean showUpArrow = false, showDownArrow = true;
    
    /**
     * An array of <code>Rect</code> object references representing
     * rectangles containing as if a menu item in the screen Z-model
     * 
     */
    private Rect[] itemBounds = new Rect[3];
    
    /**
     * <code>Rect</code> object for the scrollable list with scrolling text
     * 
     */
    private Rect listBounds, textAreaBounds, titleBounds;
    
    /**
     * <code>Image</code> object containing the screen background
     * 
     */    
    private Image background;
    
    /**
     * <code>Sprite</code> object representing the arrow image
     * 
     */
    private Sprite cursorSprite;

    /**
     * <code>Sprite</code> object representing the button image
     * 
     */
    private Sprite itemSprite;
    
    /**
     * <code>Sprite</code> object representing the scrollbar image
     * 
     */
    private Sprite scrollSprite;
    
    /**
     * TextBox object containing the help title descriptive text or label
     * 
     */
    private TextBox titleText;
   
    /**
     * TextBox object containing the help descriptive text
     * 
     */
    private TextBox bodyText;    


    /**
     * An array of <code>Mover</code> objects
     * 
     */
    private Mover[] effects = new Mover[6];
        
    
    /**
     * The only constructor of this class defining the 
     * <code>GameView</code> instance that will host and 
     * run the current MenuScreen instance.
     * 
     * @param parent canvas <code>GameView</code> container
     */    
    public MenuScreen(GameView parent) {
        // Screen size is read once here; load lays everything out from these values.
        canvas = parent;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }
    
    /**
     * This method defines the wanted screen loading operations. 
     * 
     */    
    public final void load() {
        //Load resources needed by the MenuScreen        
        ResourceManager.loadImages(new int[]{2});
        // Keep this list identical to the one released in unload.
        ResourceManager.loadSprites(
        	new int[]{
        		0, 
        		10, 
        		1
        	}
        );
        ResourceManager.loadFont(0);
        ResourceManager.loadLevelData(0);        

        //Assign Image instances to the corresponding Images in ResourceManager
        background = ResourceManager.images[2];
        
        //Assign Sprite instances to the corresponding Sprites in ResourceManager
        itemSprite = ResourceManager.sprites[1];
        // These indices must be among those loaded above.
        cursorSprite = ResourceManager.sprites[0];
        scrollSprite = ResourceManager.sprites[10];

        //Create a TextBox instances
        titleText = new TextBox(ResourceManager.fonts[0]);
        bodyText = new TextBox(ResourceManager.fonts[0]);

        //Calculate bounds of the screen items
        titleBounds = new Rect(
                (buttonMargin), 
                ((cursorSprite.getHeight() - cursorSprite.getHeight())), 
                (screenWidth - (buttonMargin << 1)), 
                cursorSprite.getHeight()
        );
        
        //Calculate bounds of the screen items
        int listMarginSides = screenWidth >> 1;
        // The side margin is half the screen width modulo the scroll sprite width, or one full
        // width when that is 0. With 240 and 16, 120 % 16 = 8 gives a margin of 8 and a list 224
        // wide. With 24, 120 % 24 = 0 gives a margin of 24.
        int listMarginLeft = listMarginSides % scrollSprite.getWidth() > 0 ? listMarginSides % scrollSprite.getWidth() : scrollSprite.getWidth();
        int listWidth = screenWidth - (listMarginLeft << 1);
        // The top and bottom margins both equal the item sprite height.
        int listTop = itemSprite.getHeight();
        int listMarginBottom = itemSprite.getHeight();
        int height = screenHeight - listTop - listMarginBottom;
        // The list height is rounded down to a multiple of the scroll sprite width: 260 with 16
        // becomes 256.
        listHeight = height % scrollSprite.getWidth() == 0 ? height : height - (height % scrollSprite.getWidth());
        listBounds = new Rect(listMarginLeft, listTop, listWidth, listHeight);
        
        int textTopOffset;
        // The text offset grows with screen height: 2, 1.75, 1.5 or 1.25 times listTop. A listTop
        // of 32 gives 64, 56, 48 or 40.
        if(GameView.screenHeight >= 640) {
            textTopOffset = listTop << 1;
        } else if(GameView.screenHeight >= 480) {
            textTopOffset = (listTop << 1) - (listTop >> 2);
        } else if(GameView.screenHeight >= 320) {
            textTopOffset = listTop + (listTop >> 1);
        } else {
            textTopOffset = listTop + (listTop >> 2);
        }
        // The side margin is half plus a fifth of the scroll sprite width: 16 gives 8 + 3 = 11.
        int textMarginSides = (scrollSprite.getWidth() >> 1) + ((scrollSprite.getWidth() / 5));
        int textMarginRight = 0;
        // This is true only for screens under 287 px, since the 320 test is implied. Only there is
        // listTop taken off the text height, despite the variable's name.
        if(!(GameView.screenHeight < 320 && GameView.screenHeight < 287)) {
            //do nothing
        } else {
            textMarginRight = listTop;
        }
        
        // The text area sits one cursor height below the offset and is one cursor height shorter
        // at each end, so there is room for the arrows.
        textAreaBounds = new Rect(
                textMarginSides, 
                (textTopOffset + cursorSprite.getHeight()), 
                (screenWidth - (textMarginSides << 1)), 
                (listHeight - (cursorSprite.getHeight() << 1) - textMarginRight)
        );
        
        //Calculate top and bottom scroll arrow positions
        itemBounds[1] = new Rect(
                (textAreaBounds.getCenterX() - (cursorSprite.getWidth() >> 1)), 
                (textAreaBounds.top - cursorSprite.getHeight() - (cursorSprite.getHeight() >> 1) - (cursorSprite.getHeight() >> 2)), 
                cursorSprite.getWidth(), 
                cursorSprite.getHeight()
        );
        
        // The down arrow sits three quarters of a cursor height below the text area. The up arrow
        // above sits 1.75 cursor heights above its top: 28 px for a 16 px cursor.
        itemBounds[2] = new Rect(
                (textAreaBounds.getCenterX() - (cursorSprite.getWidth() >> 1)), 
                (textAreaBounds.top + textAreaBounds.height + (cursorSprite.getHeight() >> 1) + (cursorSprite.getHeight() >> 2)), 
                cursorSprite.getWidth(), 
                cursorSprite.getHeight()
        );
        
        // This is the same bottom-right box, twice the item sprite's size, that IntroScreen uses
        // for its button.
        itemBounds[0] = new Rect(
                GameView.screenWidth - (itemSprite.getWidth() << 1), 
                GameView.screenHeight - (itemSprite.getHeight() << 1), 
                itemSprite.getWidth() << 1, 
                itemSprite.getHeight() << 1
        );
        

        //Scrollbar width queries whose results are not used
        scrollSprite.getWidth();
        scrollSprite.getWidth();
        
        // Slots 0 to 5 map one-to-one onto the six movers below.
        itemIndices[0] = 0;
        itemIndices[1] = 1;
        itemIndices[2] = 2;
        itemIndices[3] = 3;
        itemIndices[4] = 4;
        itemIndices[5] = 5;

         //Adding movement of the TextBox items
        effects[0] = new Mover(
        	canvas, 
        	titleBounds, 
        	screenWidth, 
        	screenHeight
        );
        // Mover slots: 0 is the title, 1 the list, 2 the text area, 3 the down arrow, 4 the up
        // arrow and 5 the corner button. paint reads slot 2 to decide whether the text area has
        // settled.
        effects[1] = new Mover(
        	canvas, 
        	listBounds, 
        	screenWidth, 
        	screenHeight
        );
        effects[2] = new Mover(
        	canvas, 
        	textAreaBounds, 
        	screenWidth, 
        	screenHeight
        );
        effects[3] = new Mover(
        	canvas, 
        	itemBounds[2], 
        	screenWidth, 
        	screenHeight
        );
        effects[4] = new Mover(
        	canvas, 
        	itemBounds[1], 
        	screenWidth, 
        	screenHeight
        );
        effects[5] = new Mover(
        	canvas, 
        	itemBounds[0], 
        	screenWidth, 
        	screenHeight
        );
        
        //Start an effect for this screen
        effects[0].startMove(2);
        // These mode values are repeated in the show branch of update; keep both in step.
        effects[1].startMove(3);
        effects[2].startMove(3);
        effects[3].startMove(3);
        effects[4].startMove(3);
        effects[5].startMove(1);
        
        //Get the help descriptive text
        String normal = ResourceManager.dataFiles[0].getText(16);        
        
        // The wrap width leaves one font line height free on the right. The body is one string, a
        // blank line, then the main help string.
        int textSpace = ResourceManager.fonts[0].getHeight();
        bodyText.setText(ResourceManager.dataFiles[0].getText(1) + "\n\n" + normal, (textAreaBounds.width - textSpace));
        // Laid out once here, so getHeight below reflects the wrapped text.
        bodyText.layout();
        
        //Get the help title text
        titleText.setText(ResourceManager.dataFiles[0].getText(22),(titleBounds.width));
        // Every load starts the text at the top. The arrow flags are not reset here.
        scrollY=0;
    }    

    /**
     * This method defines the wanted screen unloading operations. 
     * 
     */    
    public final void unload() {
        //Unload resources needed by the MenuScreen        
        ResourceManager.releaseImages(new int[]{2});
        // This must match the sprite list loaded in load.
        ResourceManager.releaseSprites(
        	new int[]{
        		0, 
        		10, 
        		1
        	}
        );
        // Released once; load asked for font 0.
        ResourceManager.releaseMainFont();
        
        //Set object references to null
        background = null;        
        // Cleared so the released sprites and text boxes are no longer held by this screen.
        itemSprite = null;
        cursorSprite = null;
        scrollSprite = null;
        titleText = null;
        bodyText = null;
    }

    /**
     * This method paints the screen in the screen rectangle 
     * using the supplied graphics context. The scroll arrows
     * are painted only when no transition is running and the
     * text is higher than its area.
     * 
     * @param g graphics context that used for painting
     */
    public final void paint2(Graphics g) {
        //Draw the background image before all content
        g.drawImage(background, 0, 0, (Graphics.TOP|Graphics.LEFT));
            
            // The frame grows by half a scroll sprite width on every side. The `>> 1 << 1` rounds
            // the width down to even so both sides grow equally: 15 gives 7 per side and 14 in
            // total.
            MenuScreen3.drawFramedArea(
                    g, 
                    scrollSprite, 
                    new Rect(
                            textAreaBounds.left - (scrollSprite.getWidth() >> 1),
                            textAreaBounds.top - (scrollSprite.getWidth() >> 1),
                            textAreaBounds.width + (scrollSprite.getWidth() >> 1 << 1),
                            textAreaBounds.height + (scrollSprite.getWidth() >> 1 << 1)
                    )
            );
        
                    // scrollY shifts the text inside the area; update keeps it between 0 and text
                    // height minus area height.
                    bodyText.draw(
                            g, 
                            textAreaBounds, 
                            scrollY, 
                            (Graphics.TOP|Graphics.LEFT)                             
                    );

            // Arrows show only when no transition is pending and the text area mover is back at
            // its origin. They also need the text to be at least as tall as its area, the same
            // test that enables scrolling.
            if (!transitioning && (effects[2].originY-effects[2].position.top) == 0) {
                if ((bodyText.getHeight() >= textAreaBounds.height)) {
                    // One frame serves both arrows: turned 180° for up, untransformed for down.
                    cursorSprite.setFrame(Log.stateWin);
                    if (showUpArrow) {
                        cursorSprite.setTransform(Sprite.TRANS_ROT180);
                        cursorSprite.setPosition(
                        		itemBounds[1].left, 
                                itemBounds[1].top
                        );
                        // Painted right after positioning, because the same sprite is moved again
                        // for the down arrow.
                        cursorSprite.paint(g);
                    }
                    if (showDownArrow) {
                        cursorSprite.setTransform(Sprite.TRANS_NONE);
                        cursorSprite.setPosition(
                        		itemBounds[2].left, 
                                itemBounds[2].top
                        );
                        cursorSprite.paint(g);
                    }
                }
            }
        
        // The arrow sprite is reused for the corner icon, so its frame and transform must be reset
        // after the arrows are drawn and before it is positioned.
        cursorSprite.setFrame(Log.stateHelp);
        cursorSprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
        // The item sprite lands at the box's left plus one width, and a quarter height above its
        // middle row.
        itemSprite.setPosition(
        	(itemBounds[0].left + itemSprite.getWidth()), 
        	(itemBounds[0].top + itemSprite.getHeight()) - (itemSprite.getHeight() >> 2)
        );
        
        //Center the cursor sprite on the item sprite
        cursorSprite.setPosition(
        	(itemSprite.getX() + ((itemSprite.getWidth() >> 1) - (cursorSprite.getWidth() >> 1))), 
        	(itemSprite.getY() + ((itemSprite.getHeight() >> 1) - (cursorSprite.getHeight() >> 1)))
        );

        // The item is painted first so the icon draws on top of it.
        itemSprite.paint(g);
        cursorSprite.paint(g);
    }
    
    /**
     * This method implements the application resuming paradigm. It wakes up
     * the screen from the paused state, checks the music and repaints.
     * 
     */
    public final void resume() {
        // Only a paused screen clears its flag and checks music, but a repaint is asked for on
        // every call.
        if (paused == 1) {
            paused = 0;
            checkMusic();
        }
        // The repaint is unconditional, so the screen is redrawn after every resume.
        canvas.repaint();
    }
    
    /**
     * This method implements the music start paradigm. It starts the music
     * when the screen is not paused.
     * 
     */
    public final void checkMusic() {
        // On the resume path, paused has just been cleared, so only the manager tests decide.
        if (paused == 0) {
            if (canvas.getManager().isEnabled() && !canvas.getManager().isPlaying(0)) {
                canvas.getManager().play(0, -1);
            }
        }
    }
    
    /**
     * This method implements the application pausing paradigm.
     * 
     */    
    public final void pause() {
        // The manager is reset before the screen is flagged paused.
        canvas.getManager().stopAll();
        paused = 1;        
    }
        
    /**
     * This method performs the update logic of the screen depending on the screen
     * state. First is determining the state of the screen, whether the screen is
     * in the show, hide or default state. Then depending on the current state
     * it updates the screen content. If there is no transition in the effects, the
     * method is setting the screen to its default state, but if there is a transition
     * then it is performing the defined transition
     * 
     */
    public final void update(long dt) {

        //Avoid accidental pressing before resuming
        if (GameView.menuState == 0) {
            // The timer starts at 10, so a pending resume flag is handled only after ten updates
            // with menuState 0. It is then rearmed for the next flag.
            if (holdTimer > 0) {
                holdTimer--;
            } else {
                if (GameView.resumed == 1) {
                    GameView.resumed = 0;
                    if (!canvas.getManager().isPlaying(0)) {
                        canvas.getManager().play(0, -1);                        
                    }
                    holdTimer = 10;
                }
            }
        }
        
        // Holding the right soft key hides both scroll arrows.
        if (KeyInput.isRightSoftHeld()) {
            showDownArrow = false;
            showUpArrow = false;
            canvas.repaint();
        }
            
        //Check gestures
        scrolled=false;
            
            // Scrolling is allowed only when the text fills its area, which also keeps maxY from
            // going negative.
            if (bodyText.getHeight() >= textAreaBounds.height) {
                if (KeyInput.isActionHeld(1)) {
    				if(ResourceManager.useWideFont){
    					// Each step is half a line. A 14 px font moves 7 px, and the default
    					// font's height is used when the wide font is on.
    					scrollY -= Font.getDefaultFont().getHeight()>>1;
    					showUpArrow = true;
    					showDownArrow = true;
    				} else {
    					scrollY -= ResourceManager.fonts[0].getHeight()>>1;
    					showUpArrow = true;
    					showDownArrow = true;
    				}
            
                    // Clamped to the top, where only the down arrow stays useful.
                    if (scrollY < 0) {
                        scrollY = 0;
                        showUpArrow = false;
                        showDownArrow = true;
                    }
                    
                    scrolled = true;

                } else if (KeyInput.isActionHeld(2)) {
                    // This is the largest offset that still fills the area: 400 px of text in a
                    // 200 px area allows 200.
                    int maxY = bodyText.getHeight() - textAreaBounds.height;
    				if(ResourceManager.useWideFont){
    					scrollY += Font.getDefaultFont().getHeight()>>1;
    					showUpArrow = true;
    					showDownArrow = true;
    				} else {
    					scrollY += ResourceManager.fonts[0].getHeight()>>1;
    					showUpArrow = true;
    					showDownArrow = true;
    				}

                    // Clamped to the bottom, where only the up arrow stays useful.
                    if (scrollY > maxY) {
                        scrollY = maxY;
                        showUpArrow = true;
                        showDownArrow = false;
                    }
					
					scrolled = true;
                }
            }			
				
			// A repaint is asked for only when the offset may have moved.
			if(scrolled)
				canvas.repaint();

		//Make a selected button transition if the screen in transition state
        if (transitioning) {
            // firstItem restarts all six movers and lastItem stops them, with the same modes as
            // load. selectedIndex 0 only clears the flag.
            if (selectedIndex == firstItem) {
            	effects[0].startMove(2);
                effects[1].startMove(3);
                effects[2].startMove(3);
                effects[3].startMove(3);
                effects[4].startMove(3);
                effects[5].startMove(1);
                transitioning = false;
            } else {
                if (selectedIndex == lastItem) {
                	effects[0].stopMove(2);
                    effects[1].stopMove(3);
                    effects[2].stopMove(3);
                    effects[3].stopMove(3);
                    effects[4].stopMove(3);
                    effects[5].stopMove(1);
                    transitioning = false;
                } else {
                    if (selectedIndex == 0) {
                        transitioning = false;
                    }
                }
            }
        }


        //Manage effect list according to the current screen state
        boolean transitionsRunning = false;
        // Each busy mover steps once per update and asks for a repaint. Any busy mover holds off
        // the item action below.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                if (!effects[i].isIdle()) {
                    effects[i].step();
                    canvas.repaint();
                    transitionsRunning = true;
                }
            }
        }

        //Select an item if effects not running
        if (!transitionsRunning) {
            // The screen is replaced only after every mover is idle, so the hide animation
            // finishes first.
            if (selectedIndex == lastItem) {
                canvas.setScreen(new MenuScreen2(canvas, 1));           
                transitioning = true;
            } else {
                // After the show animation, the selection goes back to 0.
                if (selectedIndex == firstItem) {
                	selectedIndex = 0;
                }
            }
        }
    }    
    
    /**
     * This method defines how this game screen will react to some key pressing.
     * When the right soft key is pressed (and it is none of the keys 1, 3, 7
     * or 9), the screen starts its hide transition.
     */    
    public final void keyPressed(int keyCode) {
                    // Keys 1, 3, 7 and 9 never start the hide, even if they also count as a right
                    // soft key.
                    if (keyCode != Canvas.KEY_NUM1 && keyCode != Canvas.KEY_NUM3 && keyCode != Canvas.KEY_NUM9 && keyCode != Canvas.KEY_NUM7 && KeyInput.isRightSoftKey(keyCode)) {
                        transitioning = true;
                        selectedIndex = lastItem;
                        canvas.repaint();                        
                    }
    }

    private int pointerIndex = -1;

    /** Where a press on the text went down, or -1: its release scrolls half a line. */
    private int dragY = -1;

    public final void pointerPressed(int x, int y) {
        dragY = textAreaBounds.contains(x, y) ? y : -1;
        // The arrows scroll while they are held, as the up and down keys do.
        pointerIndex = GameView.hit(itemBounds, x, y);
        if (pointerIndex == 1) {
            KeyInput.press(50);
        } else if (pointerIndex == 2) {
            KeyInput.press(56);
        }
    }

    public final void pointerReleased(int x, int y) {
        KeyInput.release(50);
        KeyInput.release(56);
        if (pointerIndex == 0 && GameView.hit(itemBounds, x, y) == 0) {
            keyPressed(-7);
        }
        pointerIndex = -1;
        // A drag up scrolls the text down, a drag down scrolls it up, half a line each release.
        if (dragY >= 0 && dragY != y && bodyText.getHeight() >= textAreaBounds.height) {
            int maxY = bodyText.getHeight() - textAreaBounds.height;
            int step = (ResourceManager.useWideFont ? Font.getDefaultFont().getHeight() : ResourceManager.fonts[0].getHeight()) >> 1;
            scrollY = Math.max(0, Math.min(maxY, scrollY + (dragY > y ? step : -step)));
            showUpArrow = scrollY > 0;
            showDownArrow = scrollY < maxY;
        }
        dragY = -1;
    }
}
