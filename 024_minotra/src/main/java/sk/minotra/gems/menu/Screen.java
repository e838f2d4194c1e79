/*
 * One entry of MainCanvas's screen stack: loaded and unloaded around switches, ticked, drawn, and
 * given pointer input and hide/show notices.
 */
package sk.minotra.gems.menu;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    void update(long elapsedMillis);

    void draw(Graphics canvas);

    void pointerPressed(int x, int y);

    void pointerDragged(int x, int y);

    void pointerReleased(int x, int y);

    void unload();

    void load();

    void onHide();

    void onShow();
}
