package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas ticks: updated every frame, painted, fed key presses and releases,
 * and told when the canvas is shown again (resume, then showMessage).
 */
public interface Tickable
{
    void update(long deltaTime);
    void paint(Graphics g);
    void handleKeyPressed(int keyCode);
    void handleKeyReleased(int keyCode);
    void reset();
    void showMessage();
    void resume();
}
