package sk.minotra.tennis;

import javax.microedition.lcdui.Graphics;

/**
 * A scene that GameView runs: started when set, stopped when replaced, updated by the loop and
 * painted by the canvas; keys and pointer events are passed on to it.
 */
public interface GameListener {

    void start();

    void stop();

    void update();

    void render(Graphics g);

    /** A key went down. */
    void keyHeld(int keyCode);

    /** A key was released; the scenes act on this. */
    void keyPressed(int keyCode);

    void pointerPressed(int x, int y);

    void pointerDragged(int x, int y);

    void pointerReleased(int x, int y);
}
