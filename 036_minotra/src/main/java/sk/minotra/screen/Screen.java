package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

/**
 * This interface represents a game screen.
 * It declares the methods needed in this screen-oriented approach.
 * They are implemented by every screen class of the game.
 * 
 */
public interface Screen {

    /**
     * This method defines the items the screen loads. The method is invoked in
     * the screen container during the screen loading.
     * 
     */
    public abstract void load();

    /**
     * This method defines the screen's items that are to be unloaded. 
     * The method is invoked in the screen container during screen unloading.
     * 
     */
    public abstract void unload();

    /**
     * This method defines the screen paint logic. The method is invoked in
     * the screen container during screen painting.
     * 
     * @param g <code>Graphics</code> object graphic buffer used only as certain
     * item painted to by this method
     */
    public abstract void paint2(Graphics g);

    /**
     * This will determine the applications reaction to certain key pressing.
     * The action and reaction schema is represented by its implementation. The
     * method is invoked in the screen container, when certain key is pressed.
     * 
     * @param key The key that has been pressed
     */
    public abstract void keyPressed(int key);

    /**
     * This method defines the screen update logic. The method is invoked in
     * the screen container during the screen updating.
     * 
     * @param frameTime time interval used for the item update
     */
    public abstract void update(long frameTime);


    /**
     * This method implements the application pausing paradigm.
     * 
     */
    public abstract void pause();

    /**
     * This method starts the music when the screen is not paused.
     * 
     */
    public abstract void checkMusic();

    /**
     * This method implements the application resuming paradigm. It wakes up
     * the screen from the paused state.
     * 
     */
    public abstract void resume();

    /**
     * The pointer went down at (x, y): a button under it takes the focus.
     */
    public abstract void pointerPressed(int x, int y);

    /**
     * The pointer went up at (x, y): a tap that starts and ends on a button acts as that button's
     * key.
     */
    public abstract void pointerReleased(int x, int y);
}
