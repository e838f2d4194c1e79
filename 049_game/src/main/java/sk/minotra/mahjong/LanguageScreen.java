/*
 * Shows five language flags in a two-column grid with a cursor on the selected one; keys or
 * touches move the selection, and choosing a flag sets the language through Resources and replaces
 * this screen with an IntroScreen. There are six language codes but only five buttons, so the
 * fourth code is never drawn or chosen: buttons 3 and 4 map to codes 4 and 5 in both paint2 and
 * handleKey. Touch works through KeyInput: a press holds key 53, and pointerDragged acts on it,
 * which pointerReleased also calls.
 */
package sk.minotra.mahjong;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;

public final class LanguageScreen
  implements Screen
{
  private GameCanvas canvas;
  private Sprite flags;
  private Sprite cursor;
  /**
   * Indexed by language, not by button; FLAG_FRAMES holds each language's flag frame at the same
   * index.
   */
  private static String[] languages = { "en", "de", "fr", "tr", "es", "pt" };

  private static final int[] FLAG_FRAMES = { 5, 4, 1, 0, 3, 2 };
  private Rect[] buttons;
  /**
   * Button index 0 to 4, counted row by row: even numbers are in the left column, odd numbers in
   * the right.
   */
  private int selected;
  private int offset;
  private int maxOffset;
  private int step;
  /**
   * 1 while the action key is held, showing the pressed cursor frame; any key release or pointer
   * event resets it to 0.
   */
  private int cursorFrame;

  public LanguageScreen(GameCanvas canvas)
  {
    this.buttons = new Rect[5];
    this.canvas = canvas;
  }

  public final void init() {
    Resources.loadImages(new int[] { 6, 8, 9 });
    Resources.loadSprites(new int[] { 2 });
    this.flags = Resources.sprites[2];
    Resources.loadSprites(new int[] { 1 });
    this.cursor = Resources.sprites[1];
    int width = ((Layer)this.flags).getWidth();
    int height = ((Layer)this.flags).getHeight();

    // two columns and three rows of flags, evenly spaced
    int gapX = (GameCanvas.width - (width << 1)) / 3;
    int gapY = (GameCanvas.height - 3 * height) / 4;
    for (int index = 0; index < 5; index++) {
      this.buttons[index] = new Rect(gapX + index % 2 * (width + gapX), gapY + index / 2 * (height + gapY), width, height);
    }

    this.offset = 0;
    this.step = (((Layer)this.flags).getWidth() << 2);
    this.maxOffset = (this.step << 3);
    this.cursorFrame = 0;
    this.selected = 0;
  }

  public final void release()
  {
    Resources.unloadSprites(new int[] { 2 });
    Resources.unloadSprites(new int[] { 1 });
  }

  public final void pause()
  {
  }

  public final void resume()
  {
  }

  public final void update(long delta)
  {
    this.offset += this.step;
    if ((this.offset <= 0) || (this.offset >= this.maxOffset)) {
      this.step = (-this.step);
    }

    ((Canvas)this.canvas).repaint();
  }

  public final void paint2(Graphics g)
  {
    // Same backdrop as the intro: a white fill with three images along the bottom edge.
    g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    g.setColor(16777215);
    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

    g.drawImage(Resources.images[6], 0, GameCanvas.height - ((Resources.images[8].getHeight() >> 1) + Resources.images[6].getHeight()), 20);
    g.drawImage(Resources.images[8], 0, GameCanvas.height - Resources.images[8].getHeight(), 20);
    g.drawImage(Resources.images[9], GameCanvas.width - Resources.images[9].getWidth(), GameCanvas.height - Resources.images[9].getHeight(), 20);

    for (int i = 0; i < 3; i++) {
      this.flags.setFrame(FLAG_FRAMES[i]);
      ((Layer)this.flags).setPosition(this.buttons[i].x, this.buttons[i].y);
      this.flags.paint(g);
    }

    // the fourth language has no button
    for (int i = 4; i < 6; i++) {
      this.flags.setFrame(FLAG_FRAMES[i]);
      ((Layer)this.flags).setPosition(this.buttons[(i - 1)].x, this.buttons[(i - 1)].y);
      this.flags.paint(g);
    }

    this.cursor.setFrame(this.cursorFrame);
    ((Layer)this.cursor).setPosition(this.buttons[this.selected].getRight() - ((Layer)this.cursor).getWidth(), this.buttons[this.selected].y);
    this.cursor.paint(g);
  }

  public final void keyPressed(int keyCode) {
    if (KeyInput.isAction(5, keyCode))
      this.cursorFrame = 1;
  }

  public final void keyReleased(int keyCode) {
    if (this.cursorFrame > 0) {
      this.cursorFrame = 0;
    }

    handleKey(keyCode);
  }

  private void handleKey(int keyCode) {
    // Moves left only from the right column.
    if (KeyInput.isAction(3, keyCode)) {
      if (this.selected % 2 == 1)
        this.selected -= 1;
    }
    else if (KeyInput.isAction(4, keyCode)) {
      // Moves right only from the left column, and button 4 has no right neighbour.
      if ((this.selected % 2 == 0) && (this.selected < 4))
        this.selected += 1;
    }
    else if (KeyInput.isAction(1, keyCode)) {
      // Moves up a row unless already on the first row.
      if (this.selected / 2 > 0)
        this.selected -= 2;
    }
    else if (KeyInput.isAction(2, keyCode)) {
      // Moves down a row unless already on the last row, and never from button 3, whose slot below
      // would be a nonexistent button 5.
      if ((this.selected / 2 < 2) && (this.selected < 3))
        this.selected += 2;
    }
    else if (KeyInput.isAction(5, keyCode))
    {
      // buttons from the fourth on skip the fourth language
      if (this.selected < 3) {
        Resources.setLanguage(languages[this.selected]);
      }
      else {
        Resources.setLanguage(languages[(this.selected + 1)]);
      }

      this.canvas.setScreen(new IntroScreen(this.canvas));
    }

    ((Canvas)this.canvas).repaint();
  }
  public final void pointerPressed(int x, int y) {
    // Selects whichever button is touched and holds key 53; a touch outside every button holds
    // nothing.
    for (int i = 0; i < this.buttons.length; i++) {
      if (this.buttons[i].contains(x, y)) {
        this.selected = i;
        KeyInput.press(53);
      }
    }

    ((Canvas)this.canvas).repaint();
    this.cursorFrame = 0;
  }

  public final void pointerReleased(int x, int y) {
    // Releasing off the selected button drops the held key, so nothing is chosen.
    if (!this.buttons[this.selected].contains(x, y)) {
      KeyInput.release(53);
    }
    // Lifted on the selected button, a press still held chooses it, as a drag over it does.
    pointerDragged(x, y);
    this.cursorFrame = 0;
  }

  public final void pointerDragged(int x, int y) {
    // Chooses the selected language only while key 53 is held, then releases it so that one touch
    // chooses only once.
    if ((this.buttons[this.selected].contains(x, y)) && (
      (KeyInput.isKeyDown(53)))) {
      handleKey(53);
      KeyInput.release(53);
    }

    this.cursorFrame = 0;
  }
}
