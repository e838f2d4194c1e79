package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that the roulette canvas (sk.minotra.roulette.GameCanvas) ticks: updated every frame,
 * painted, fed key presses and releases and pointer events, and told when the canvas is shown
 * again (resume, then showMessage).
 */
public interface Tickable
{
    void update(long deltaTime);
    void paint(Graphics g);
    void handleKeyPressed(int keyCode);
    void handleKeyReleased(int keyCode);
    void pointerPressed(int x, int y);
    void pointerDragged(int x, int y);
    void pointerReleased(int x, int y);
    void reset();
    void showMessage();
    void resume();
}
