package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

/**
 * A scene shown by GameCanvas: started when set, then updated and painted every frame, and given
 * the pointer events and the pause/resume of the canvas.
 */
public interface Scene {
    void start();

    void update(long elapsed);

    void paint(Graphics g);

    void pointerPressed(int x, int y);

    void pointerDragged(int x, int y);

    void pointerReleased(int x, int y);

    void onPause();

    void onResume();
}
