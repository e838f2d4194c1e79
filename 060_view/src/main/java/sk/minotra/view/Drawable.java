package sk.minotra.view;

import javax.microedition.lcdui.Graphics;

/**
 * Game object interface. 
 * 
 */
public interface Drawable {
    /**
     * update drawable.
     * 
     * @param elapsedTime time elapsed since last update.
     */
    public void update(long elapsedTime);

    /**
     * draws drawable.
     * 
     * @param g graphics context.
     */
    public void paint(Graphics g);

    /**
     * notifies visible drawable about key pressed event.
     * 
     * @param key pressed key
     */
    public void onKeyPressed(int key);

    /**
     * notifies visible drawable about key released event.
     * 
     * @param key released key
     */
    public void onKeyReleased(int key);
    
    /**
     * makes object visible
     */
    public void show();
    
    /**
     * hides drawable
     */
    public void hide();
    
    /**
     * resets drawable. 
     */
    public void reset();
}
