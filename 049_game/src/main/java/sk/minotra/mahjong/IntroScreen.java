/*
 * Runs the opening screen that lets the player turn sound on or off. Two button sprites slide in
 * from the screen edges while a menu panel opens, and a soft key or a touch on a button stores the
 * sound choice, closes the panel and slides the buttons back out. Once both buttons are off
 * screen, nextState switches to a logo view that waits two seconds or for an action key, then
 * unloads the logo images and hands the canvas a GameMenu. The state field picks the branch in
 * update, paint2 and the input methods, and the slidingIn and slidingOut flags block input while
 * the buttons move.
 */
package sk.minotra.mahjong;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;

public final class IntroScreen
  implements Screen
{
  /**
   * 0 while the sound buttons are shown, 1 while the logos are shown; nextState moves it from 0 to
   * 1 and then leaves the screen.
   */
  private int state;
  /**
   * Milliseconds left before the logo view moves on, counted down by the delta passed to update.
   */
  private long delay;
  private GameCanvas canvas;
  private MenuPanel panel;
  /**
   * Touch areas fixed at the buttons' resting positions, not at leftX and rightX.
   */
  private Rect[] buttons = new Rect[2];
  private int logoX;
  private int logoY;
  private int leftX;
  private int rightX;
  private int buttonY;
  /**
   * Each button slides from its start X, just off one screen edge, to a target a quarter screen in
   * from that edge, and back again on the way out.
   */
  private int leftTargetX;
  private int leftStartX;
  private int rightTargetX;
  private int rightStartX;
  private boolean slidingIn = false;
  private boolean slidingOut = false;

  public IntroScreen(GameCanvas canvas)
  {
    this.canvas = canvas;
  }

  public final void init() {
    Resources.loadImages(new int[] { 3, 4, 5, 6, 8, 9 });
    Resources.loadSprites(new int[] { 0 });

    Resources.loadFont(1);
    int fontHeight = Resources.fonts[1].getHeight();
    this.panel = new MenuPanel();
    // Panel width is the smaller screen side less an eighth of it: on a 240 by 320 screen that is
    // 240 - 30 = 210.
    int panelWidth = GameCanvas.width < GameCanvas.height ? GameCanvas.width - (GameCanvas.width >> 3) : GameCanvas.height - (GameCanvas.height >> 3);
    this.panel.setBounds(panelWidth, fontHeight << 1, (GameCanvas.height >> 1) - fontHeight);
    this.panel.closing = false;
    // The panel starts in its opening animation, which update advances until it stops opening.
    this.panel.opening = true;
    this.panel.visible = true;
    Resources.loadFont(0);
    this.state = 0;
    Resources.loadTexts(0);
    // With a 240 px screen and a 40 px sprite, the left button goes from -40 to 60 and the right
    // one from 240 to 240 - 60 - 40 = 140.
    this.leftStartX = (-((Layer)Resources.sprites[0]).getWidth());
    this.leftTargetX = (GameCanvas.width >> 2);
    this.rightStartX = GameCanvas.width;
    this.rightTargetX = (GameCanvas.width - (GameCanvas.width >> 2) - ((Layer)Resources.sprites[0]).getWidth());
    // Buttons sit five eighths of the way down the screen, at 160 + 40 = 200 on a 320 px screen.
    this.buttonY = ((GameCanvas.height >> 1) + (GameCanvas.height >> 3));
    this.leftX = this.leftStartX;
    this.rightX = this.rightStartX;
    this.buttons = new Rect[2];
    this.buttons[0] = new Rect(this.leftTargetX, this.buttonY, ((Layer)Resources.sprites[0]).getWidth(), ((Layer)Resources.sprites[0]).getHeight());
    this.buttons[1] = new Rect(this.rightTargetX, this.buttonY, ((Layer)Resources.sprites[0]).getWidth(), ((Layer)Resources.sprites[0]).getHeight());
    // Blocks key and drag input until both buttons reach their targets.
    this.slidingIn = true;
  }

  public final void release()
  {
    Resources.releaseAll();
  }

  public final void pause()
  {
  }

  public final void resume()
  {
  }

  public final void update(long delta)
  {
    boolean done;
    switch (this.state)
    {
    case 0:
      // slide both buttons in from the screen edges
      if (this.slidingIn)
      {
        done = true;
        // Moves 12 px per update and snaps to the target on the last step, so in the example above
        // the left button passes -28, -16 up to 56 and lands on 60 on the ninth update.
        if (this.leftX + 12 < this.leftTargetX) {
          done = false;
          this.leftX += 12;
        }
        else
        {
          this.leftX = this.leftTargetX;
        }

        if (this.rightX - 12 > this.rightTargetX) {
          done = false;
          this.rightX -= 12;
        }
        else
        {
          this.rightX = this.rightTargetX;
        }

        // Input opens only once both buttons have arrived.
        if (done) {
          this.slidingIn = false;
        }
      }

      // slide both buttons back out, then move on
      if (this.slidingOut)
      {
        done = true;
        // Mirrors the slide-in back to the start positions, so nextState runs only after both
        // buttons are fully off screen.
        if (this.leftX - 12 > this.leftStartX) {
          done = false;
          this.leftX -= 12;
        }
        else
        {
          this.leftX = this.leftStartX;
        }

        if (this.rightX + 12 < this.rightStartX) {
          done = false;
          this.rightX += 12;
        }
        else
        {
          this.rightX = this.rightStartX;
        }

        if (done) {
          this.slidingOut = false;
          nextState();
        }
      }

      // The panel animates only while it is opening or closing; once it settles, update leaves it
      // alone.
      if ((this.panel.visible) && ((this.panel.opening) || (this.panel.closing)))
      {
        this.panel.update();
      }

      break;
    case 1:
      // While the delay lasts, update returns before requesting a repaint, so the logo view is not
      // redrawn each tick.
      if (this.delay > 0L) {
        this.delay -= delta;
        return;
      }
      else {
        // A delay at or below zero moves on to the menu, so starting from 2000 this takes about
        // two seconds of deltas.
        nextState();
      }

    }

    ((Canvas)this.canvas).repaint();
  }

  private void nextState()
  {
    switch (this.state)
    {
    case 0:
      // Centres image 4, then shifts right by a sixteenth of its width: a 160 px image on a 240 px
      // screen gives 40 + 10 = 50.
      this.logoX = ((GameCanvas.width - Resources.images[4].getWidth() >> 1) + (Resources.images[4].getWidth() >> 4));
      // Puts the bottom of image 3 at mid-screen, so the three logo images stack downwards from
      // there.
      this.logoY = ((GameCanvas.height >> 1) - Resources.images[3].getHeight());
      this.delay = 2000L;

      this.state = 1;
      ((Canvas)this.canvas).repaint();
      ((Canvas)this.canvas).serviceRepaints();
      break;
    case 1:
      // Frees only the logo images, leaving the ones paintBackground draws loaded.
      Resources.unloadImages(new int[] { 3, 4, 5 });
      this.canvas.setScreen(new GameMenu(this.canvas, 0, 0));
      ((Canvas)this.canvas).repaint();
      ((Canvas)this.canvas).serviceRepaints();
    }
  }

  public final void paint2(Graphics g)
  {
    switch (this.state)
    {
    case 0:
      paintBackground(g);

      if (this.panel.visible) {
        this.panel.paint(g);

        // The prompt text appears only after the panel reports itself opened, centred on the
        // screen's middle.
        if (this.panel.opened) {
          Resources.fonts[1].drawChars(g, Resources.texts[0].getString(5).toCharArray(), GameCanvas.width >> 1, (GameCanvas.height >> 1) - (Resources.fonts[1].getHeight() >> 1), 17);
        }
      }

      // One sprite serves both buttons: frame 0 is drawn at leftX and frame 1 at rightX.
      Resources.sprites[0].setFrame(0);
      ((Layer)Resources.sprites[0]).setPosition(this.leftX, this.buttonY);
      Resources.sprites[0].paint(g);

      Resources.sprites[0].setFrame(1);
      ((Layer)Resources.sprites[0]).setPosition(this.rightX, this.buttonY);
      Resources.sprites[0].paint(g);

      break;
    case 1:
      paintBackground(g);

      g.drawImage(Resources.images[3], this.logoX, this.logoY, 20);
      g.drawImage(Resources.images[4], GameCanvas.width >> 1, this.logoY + Resources.images[3].getHeight(), 17);
      // Right-anchored at width - logoX, mirroring the first image's left offset.
      g.drawImage(Resources.images[5], GameCanvas.width - this.logoX, this.logoY + Resources.images[3].getHeight() + Resources.images[4].getHeight(), 24);
    }
  }

  private static void paintBackground(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

    // Image 6 ends half of image 8's height above the bottom, overlapping the top half of image 8,
    // which lies along the bottom-left; image 9 fills the bottom-right corner.
    g.drawImage(Resources.images[6], 0, GameCanvas.height - ((Resources.images[8].getHeight() >> 1) + Resources.images[6].getHeight()), 20);
    g.drawImage(Resources.images[8], 0, GameCanvas.height - Resources.images[8].getHeight(), 20);
    g.drawImage(Resources.images[9], GameCanvas.width - Resources.images[9].getWidth(), GameCanvas.height - Resources.images[9].getHeight(), 20);
  }

  private void closePanel()
  {
    // A panel that is still opening is not switched to closing.
    if (this.panel.opened) {
      this.panel.opening = false;
      this.panel.closing = true;
    }
  }

  public final void keyPressed(int keyCode) {
  }

  public final void keyReleased(int keyCode) {
    // Keys act on release, not on press.
    handleKey(keyCode);
  }

  private void handleKey(int keyCode) {
    switch (this.state)
    {
    case 0:
      // Ignoring keys while the buttons move keeps a choice from starting a second slide-out.
      if ((this.slidingIn) || (this.slidingOut)) {
        return;
      }

      if (KeyInput.isLeftSoftKey(keyCode)) {
        // Turns sound and music on and clears askForSound so the choice is recorded.
        GameSettings.askForSound = false;
        GameSettings.soundEnabled = true;
        GameSettings.musicEnabled = true;
        GameCanvas.sound.setEnabled(true);
        GameCanvas.sound.setEnabled(true);
        closePanel();

        this.slidingOut = true;

        return;
      }

      // Turns sound and music off in the same way.
      if (KeyInput.isRightSoftKey(keyCode)) {
        GameSettings.askForSound = false;
        GameSettings.soundEnabled = false;
        GameSettings.musicEnabled = false;
        GameCanvas.sound.setEnabled(false);
        GameCanvas.sound.setEnabled(false);
        closePanel();

        this.slidingOut = true;
      }
      break;
    case 1:
      // On the logo view an action key skips the rest of the delay.
      if (KeyInput.isAction(5, keyCode)) {
        nextState();
      }
    }
  }
  public final void pointerPressed(int x, int y) {
    switch (this.state)
    {
    case 0:
      // a touched button acts as the matching soft key
      if (this.buttons[0].contains(x, y)) {
        // Only marks the key as held; it takes effect in pointerDragged or pointerReleased if the
        // pointer is still on this button.
        KeyInput.press(-6);
        return;
      }if (this.buttons[1].contains(x, y)) {
        KeyInput.press(-7);
        return;
      }
      break;
    case 1:
      // Any touch on the logo view holds key 53, which a later drag or release passes to
      // handleKey.
      KeyInput.press(53);
    }
  }

  public final void pointerReleased(int x, int y)
  {
    // Lifted on its button, a press still held acts, as a drag over it does; then no touch stays held.
    pointerDragged(x, y);
    // Releasing all three codes stops a press made off a button from carrying over to a later
    // touch.
    KeyInput.release(-6);
    KeyInput.release(-7);
    KeyInput.release(53);
  }

  public final void pointerDragged(int x, int y) {
    switch (this.state)
    {
    case 0:
      if ((this.slidingIn) || (this.slidingOut)) {
        return;
      }
      // Inside the left area the right button is not checked; a held press runs handleKey once and
      // is then released so it cannot fire again.
      if (this.buttons[0].contains(x, y)) {
        if (KeyInput.isKeyDown(-6)) {
          handleKey(-6);
          KeyInput.release(-6);
          return;
        }
        return;
      }if ((this.buttons[1].contains(x, y)) && 
        (KeyInput.isKeyDown(-7))) {
        handleKey(-7);
        KeyInput.release(-7);
      }

      break;
    case 1:
      if (KeyInput.isKeyDown(53)) {
        handleKey(53);
        KeyInput.release(53);
      }
    }
  }
}
