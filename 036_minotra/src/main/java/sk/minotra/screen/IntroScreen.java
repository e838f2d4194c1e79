package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.GameMidlet;
import sk.minotra.GameView;
import sk.minotra.Log;
import sk.minotra.Mover;
import sk.minotra.ResourceManager;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;
import sk.minotra.text.TextBox;

/**
 * This class implements the intro screen. It shows the application name
 * and version in a framed area and a button that leads to the next screen.
 * 
 */
public final class IntroScreen implements Screen {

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
    
    
    //************STATE AND EFFECT INSTANCE VARIABLES************
    
    /**
     * An integer representing the screen current state
     * 
     */
    private int state = 0;
    
    /**
     * An integer constant representing the screen show state
     * 
     */
    private int stateShow = 1;
    
    /**
     * An integer constant representing the screen hide state
     * 
     */
    private int stateHide = 2;    
    
    /**
     * An array parameter representing indices of items
     * 
     */
    private int[] itemIndices = new int[4];
    
    /**
     * A boolean flag indicating whether or not
     * the screen transition is currently performed
     *      
     */
    private boolean transitioning = false;
        
    //************GESTURE INSTANCE VARIABLES************
    
    /**
     * An array of <code>Rect</code> object references representing 
     * rectangles containing as if a menu item in the screen Z-model
     * 
     */
    private Rect[] bounds = new Rect[1];
    
    /**
     * <code>Rect</code> object containing an application name and version
     * 
     */
    private Rect textBounds;
    
    
    //************GRAPHIC INSTANCE VARIABLES ************

    /**
     * <code>Image</code> object containing the screen background
     * 
     */
    private Image background;
    
    /**
     * <code>Image</code> object containing the game logo 
     * 
     */
    private Image logoImage;
    
    /**
     * Title sprite object
     * 
     */
    private Sprite titleSprite;
    
    /**
     * <code>Sprite</code> object representing the help image
     * 
     */
    private Sprite arrowSprite;

    /**
     * <code>Sprite</code> object representing the scrollbar image
     * 
     */
    private Sprite buttonSprite;
    
    /**
     * TextBox object containing the application name and version
     * 
     */
    private TextBox textBox;
    
    /**
     * An array of <code>Mover</code> objects
     * 
     */
    private Mover[] effects = new Mover[4];
    
    
    //************OTHER INSTANCE VARIABLES ************
    
    /**
     * An integer representing the state of the screen paused or not
     * 
     */
    private int paused = 0;

    /**
     * An integer representing the delay timer state in ticks
     * 
     */    
    private int delayTimer;
    
    
    /**
     * The only constructor of this class defining only 
     * the <code>GameView</code> instance that will host 
     * and run the current <code>IntroScreen</code> instance.
     * 
     * @param parent canvas <code>GameView</code> container 
     */
    public IntroScreen(GameView parent) {
        // Screen size is read once here; the layout in load uses these values, so a size change
        // after construction is not picked up.
        canvas = parent;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }
    
    /**
     * This method defines the wanted screen loading operations. 
     * 
     */
    public final void load() {
    	//Load sprites, images and fonts needed by this screen
        ResourceManager.loadImages(new int[]{2, 3});
        // These sprite indices must match the list released in unload.
        ResourceManager.loadSprites(
        	new int[]{1, 0, 10}
        );
        ResourceManager.loadFont(0);
        ResourceManager.loadLevelData(0);
        
        //Assign Sprite instances to the corresponding Sprites in ResourceManager
        titleSprite = ResourceManager.sprites[1];
        // Each index read here must be one of those loaded just above.
        arrowSprite = ResourceManager.sprites[0];
        buttonSprite = ResourceManager.sprites[10];
                
        //Assign Image instances to the corresponding Images in ResourceManager
        background = ResourceManager.images[2];
        logoImage = ResourceManager.images[3];        
        
        //Create a TextBox instance only
        textBox = new TextBox(ResourceManager.fonts[0]);
        
        // Half the frame sprite width is the frame border; with a 20 px sprite it is 10.
        int borderOffset = buttonSprite.getWidth() >> 1;
        
        //Calculate text area descriptive text
        int textWidth = screenWidth - (borderOffset << 1);        
        // The text wraps at the framed width minus both borders, so it stays inside the frame: 240
        // − 20 = 220 wide, wrapped at 200.
        textBox.setText(
                ((MIDlet)GameMidlet.instance).getAppProperty("MIDlet-Name").toUpperCase() + 
                "\n" + 
                ((MIDlet)GameMidlet.instance).getAppProperty("MIDlet-Version"),
                textWidth - (borderOffset << 1)
        );
        // The box is the logo plus the text plus three borders; a 40 px logo, 30 px text and 10 px
        // border give 100.
        int textHeight = logoImage.getHeight() + textBox.getHeight() + (borderOffset << 1) + borderOffset;
        // The box sits at the border offset and is centred in the height left above the title
        // sprite: (320 − 30 − 100) >> 1 = 95. If the content is taller than that space, the top
        // goes negative.
        textBounds = new Rect(
        	borderOffset, 
        	((screenHeight - 
        		titleSprite.getHeight() 
        		- textHeight) 
        		>> 1
        	), 
        	textWidth, 
        	textHeight
        );
        
        //Calculate bounds of the menu items
        bounds[0] = new Rect(
                GameView.screenWidth - (titleSprite.getWidth() << 1), 
                GameView.screenHeight - (titleSprite.getHeight() << 1), 
                titleSprite.getWidth() << 1, 
                titleSprite.getHeight() << 1
        );
                
        // Only the first three slots are filled; slot 3 keeps its default 0.
        itemIndices[0] = 0;
        itemIndices[1] = 1;
        itemIndices[2] = 2;
        
        //Adding movement of the TextBox items
        effects[1] = new Mover(
        	canvas, 
        	textBounds, 
        	screenWidth, 
        	screenHeight
        );
        // bounds[0] is a box twice the title sprite's size in the bottom-right corner. For a
        // 240x320 screen and a 40x30 sprite it is (160, 260, 80, 60). Slots 0 and 3 stay null, and
        // update skips null slots.
        effects[2] = new Mover(
        	canvas, 
        	bounds[0], 
        	screenWidth, 
        	screenHeight
        );        
        
        //Start a movement effect for this screen
        effects[1].startMove(3);
        // The movers start here, so the screen enters with its animation already running while
        // state is still 0.
        effects[2].startMove(1);
    }

    /**
     * This method defines the wanted screen unloading operations. 
     */
    public final void unload() {
        //Unload resources needed by this screen        
        ResourceManager.releaseImages(new int[]{2, 3});
        // This must release the same sprite list that load loaded.
        ResourceManager.releaseSprites(
        	new int[]{1, 0, 10}
        );
        ResourceManager.releaseMainFont();
        
        //Release all the image object
        background = null;
        // Cleared so the released images are no longer held by this screen.
        logoImage = null;
        titleSprite = null;
        arrowSprite = null;
        buttonSprite = null;
    }

    /**
     * This method paints the screen in the screen rectangle 
     * using the supplied graphics context.
     * 
     * @param g graphics context that used for painting
     */
    public final void paint2(Graphics g) {
        //Draw the background image before all content
    	g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
        
        //Draw the frame around the text area
        MenuScreen3.drawFramedArea(g, buttonSprite, textBounds);

        // The logo is centred across the box, half a frame sprite height below its top edge.
        g.drawImage(
        	logoImage, 
        	textBounds.getCenterX(), 
        	(textBounds.top + (buttonSprite.getHeight() >> 1)), 
        	Graphics.HCENTER|Graphics.TOP
        );
        
        // The text is drawn in textBounds with a bottom, horizontally centred anchor, so it falls
        // below the logo.
        textBox.draw(
        	g,         
	        textBounds, 
	        textBox.getHeight(), 
	        Graphics.HCENTER|Graphics.BOTTOM
        );
        
        //Position the title sprite inside its bounds
        titleSprite.setPosition(
        	(bounds[0].left + titleSprite.getWidth()), 
        	(bounds[0].top + titleSprite.getHeight()) - (titleSprite.getHeight() >> 2)
        );
        
        //Paint the top level sprites
        titleSprite.paint(g);
        
        // The sprite's frame and transform are set before setPosition. A MIDP Sprite keeps its
        // reference pixel fixed when the transform changes, so positioning first could leave it
        // shifted. With the title at x = 200, width 40, and an arrow 16 wide, the arrow goes to
        // 200 + 20 − 8 = 212.
        arrowSprite.setFrame(Log.stateHelp);
        arrowSprite.setTransform(Sprite.TRANS_ROT90);
        arrowSprite.setPosition(
            titleSprite.getX() + ((titleSprite.getWidth() >> 1) - (arrowSprite.getWidth() >> 1)), 
            titleSprite.getY() + ((titleSprite.getHeight() >> 1) - (arrowSprite.getHeight() >> 1))
        );
        arrowSprite.paint(g);        
    }


    /**
     * This method implements the application resuming paradigm. It wakes up
     * the screen from the paused state and checks the music.
     * 
     */
    public final void resume() {
        // Only a paused screen reacts, so a repeated resume does nothing.
        if (paused == 1) {
            paused = 0;
            checkMusic();
        }
    }

    /**
     * This method implements the music start paradigm. It starts the music
     * when the screen is not paused.
     * 
     */    
    public final void checkMusic() {
        // On the resume path, paused has just been cleared, so only the two manager tests decide.
        if (paused == 0 && canvas.getManager().isEnabled() && !canvas.getManager().isPlaying(0)) {
            canvas.getManager().play(0, -1);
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
     */
    public final void update(long dt) {

        // While menuState is 0, the timer counts down first. Only at zero is the shared resumed
        // flag consumed, which restarts a 10-tick delay. The timer starts at 0, so the first flag
        // is taken at once.
        if (GameView.menuState == 0) {
            if (delayTimer > 0) {
                delayTimer--;
            } else {
                if (GameView.resumed == 1) {
                    GameView.resumed = 0;
                    delayTimer = 10;
                }
            }
        }
        
        //Make a selected button transition if the screen in transition state
        if (transitioning) {
            // Show restarts both movers, hide stops them, and state 0 only clears the flag. Any
            // other state leaves transitioning set.
            if (state == stateShow) {
                effects[1].startMove(3);
                effects[2].startMove(1);
                transitioning = false;
            } else {
                if (state == stateHide) {
                    effects[1].stopMove(3);
                    effects[2].stopMove(1);
                    transitioning = false;
                } else {
                    if (state == 0) {
                        transitioning = false;
                    }
                }
            }
        }

        //Manage effect list according to the current screen state
        boolean transitionsRunning = false;
        // Each busy mover steps once per update and asks for a repaint. The screen counts as
        // transitioning while any mover is busy.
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
            // The next screen is set only after every mover is idle, so the hide animation plays
            // out first.
            if (state == stateHide) {
                canvas.setScreen(new MenuScreen2(canvas, 2));           
                transitioning = true;
            } else {
                // Once the show animation ends, the screen returns to its idle state 0.
                if (state == stateShow) {
                    state = 0;
                }
            }
        }
    }

    /**
     * This method defines how this game screen will react to some key pressing.
     * When the right soft key is pressed, the screen starts its hide transition.
     */
    public final void keyPressed(int keyCode) {
        // Only the right soft key starts the hide. The movers are stopped on the next update.
        if (KeyInput.isRightSoftKey(keyCode)) {
            transitioning = true;
            state = stateHide;
            canvas.repaint();
        }       
    }    

    private int pointerIndex = -1;

    public final void pointerPressed(int x, int y) {
        pointerIndex = GameView.hit(bounds, x, y);
    }

    public final void pointerReleased(int x, int y) {
        if (pointerIndex == 0 && GameView.hit(bounds, x, y) == 0) {
            keyPressed(-7);
        }
        pointerIndex = -1;
    }
}
