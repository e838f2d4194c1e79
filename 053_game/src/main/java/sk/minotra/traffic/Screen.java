package sk.minotra.traffic;

import javax.microedition.lcdui.Graphics;

/**
 * What GameCanvas calls on the traffic game's screen: resetState when it is shown, update and
 * paint every frame, each key press and release (after KeyInput has recorded it), suspend and
 * resume from hideNotify and showNotify.
 */
public interface Screen {
    void update(long elapsed);

    void paint(Graphics g);

    void handleKeyPress(int key);

    void handleKeyRelease(int key);

    void resetState();

    void suspend();

    void resume();
}
