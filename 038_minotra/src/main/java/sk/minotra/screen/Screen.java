/*
 * Contract between MainCanvas and each screen: load and unload bracket a screen's time on the
 * stack, the loop calls update and paint, and the input and pause callbacks reach only the top
 * screen.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    public abstract void update(long delta);

    public abstract void paint(Graphics g);

    public abstract void onKeyPressed();

    public abstract void onKeyReleased(int keyCode);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerDragged(int x, int y);

    public abstract void onPointerReleased(int x, int y);

    public abstract void unload();

    public abstract void load();

    public abstract void pause();

    public abstract void resume();
}
