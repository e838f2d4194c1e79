/*
 * Declares the calls a screen answers: timed updates, painting, key and pointer events, and init
 * and release for loading and freeing resources, plus pause and resume.
 */
package sk.minotra.mahjong;

import javax.microedition.lcdui.Graphics;

public abstract interface Screen
{
  public abstract void update(long delta);

  public abstract void paint2(Graphics g);

  public abstract void keyPressed(int keyCode);

  public abstract void keyReleased(int keyCode);

  public abstract void pointerPressed(int x, int y);

  public abstract void pointerReleased(int x, int y);

  public abstract void pointerDragged(int x, int y);

  public abstract void release();

  public abstract void init();

  public abstract void pause();

  public abstract void resume();
}
