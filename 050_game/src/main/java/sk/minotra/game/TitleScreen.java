/*
 * Runs the title scene: a background, a tiled band with the logo and a caption, the application
 * name and version from the MIDlet properties, and a corner button. load builds the layout from
 * sprite sizes and must run before update or paint2. Pointer taps become simulated key presses
 * through Input, and pointerHeld or pointerReleased pass them to handleKey. A back key sets state
 * to 2, and the next update jumps the buttons back and replaces the scene with MenuScreen through
 * openMenu.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.Button;
import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;
import sk.minotra.text.TextBlock;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;

public final class TitleScreen implements Scene {
  private static final int STATE_IDLE     =  0;
  private static final int STATE_CLOSING  =  1;
  private static final int STATE_OPEN      = 2;

  private GameCanvas game;

  private int width     = 0;
  private int height    = 0;
  private int selected;
  /**
   * Countdown of update calls between checks of the queued-input flag.
   */
  private int timer         = 10;
  private int state         = STATE_IDLE;
  /**
   * Never reassigned: state 1 settles to idle and state 2 leaves for MenuScreen on the next
   * update.
   */
  private int nextState     = STATE_CLOSING;
  private int prevState     = STATE_OPEN;

  private int buttonY;  // height of the title rectangle

  /**
   * Filled with 0, 1 and 2 in load and not read anywhere in this class.
   */
  private int[] order = new int[4];
  private boolean stateTransition = false;

  //resources
  private static final int RES_IMAGE_BG     = 2;
  private static final int RES_IMAGE_LOGO   = 3;

  private static final int RES_TIP_FONT     = 0;

  private static final int RES_SPRITE_PROS  = 1;
  private static final int RES_SPRITE_ICONS = 0;
  private static final int RES_SPRITE_ROCKETS= 10;

  private Sprite    sprEnemy;
  private Sprite    sprIcons;
  private Sprite    sprRockets;
  private Rect      titleRect;
  private Rect      startRect;
  /**
   * Only entry 0 (the corner button) is assigned, so pointer hit-testing can only match index 0.
   */
  private Rect[]    buttonRect= new Rect[2];  //array of buttons
  private Image     imgGameLogo;
  private TextBlock titleTxt;      //TextBlocks for title screen
  private TextBlock startTxt;
  private Button[]  button  = new Button[4];  //array of buttons

  private int margin      = 5;

   private Image     imgBg;
  /**
   * Constructor, set game.
   *
   * @param game
   */
  public TitleScreen(GameCanvas game) {
    // Stores the canvas and reads its size for the layout that load builds.
    this.game = game;
    width   = ((Canvas)this.game).getWidth();
    height    = ((Canvas)game).getHeight();
  }//constructor

  /**
   * Initialize.
   */
  public final void load() {
    // Loads the images, sprites, tip font and text table 0, then derives every rectangle from
    // sprite sizes.
    Resources.loadImages(new int[] {
      RES_IMAGE_BG, RES_IMAGE_LOGO
    });

    Resources.loadSprites(new int[] {
      RES_SPRITE_PROS, RES_SPRITE_ICONS, RES_SPRITE_ROCKETS
    });

    Resources.loadFont(RES_TIP_FONT);
    Resources.loadTexts(0);

    sprEnemy      = Resources.sprites[RES_SPRITE_PROS];
    sprIcons      = Resources.sprites[RES_SPRITE_ICONS];
    sprRockets    = Resources.sprites[RES_SPRITE_ROCKETS];
    imgBg         = Resources.images[RES_IMAGE_BG];
    imgGameLogo    = Resources.images[RES_IMAGE_LOGO];
    titleTxt      = new TextBlock(Resources.fonts[RES_TIP_FONT]);
    startTxt      = new TextBlock(Resources.fonts[RES_TIP_FONT]);

    //prepare rects
    startRect = new Rect(
      margin,
      sprIcons.getHeight() - sprIcons.getHeight(),
      width - (margin << 1),
      sprIcons.getHeight()
    );

    if ((width >> 1) % sprRockets.getWidth() > 0) {
      sprRockets.getWidth();
    } else {
      sprRockets.getWidth();
    }

    // Both terms reduce to one icon height, since (h - h) is 0; the title area starts one icon
    // height down.
    int headerHeight  = (sprIcons.getHeight() - sprIcons.getHeight() << 1) + sprIcons.getHeight();
    int buttonsHeight = sprIcons.getHeight() + (sprIcons.getHeight() - sprIcons.getHeight());
    // The space left after the header and buttons, which the next step trims to whole tiles: len
    // 270 with 16 px tiles gives 270 - 14 = 256.
    int len = height - headerHeight - buttonsHeight;

    // round down to a multiple of the tile width
    buttonY = len % sprRockets.getWidth() == 0
      ? len
      : len - len % sprRockets.getWidth() ;

    // Inset by one icon width on each side; its height is the tile-aligned buttonY.
    titleRect     = new Rect(
      sprIcons.getWidth(),
      headerHeight,
      width - (sprIcons.getWidth() << 1),
      buttonY
    );

    // More Button rectangle
    buttonRect[0] = new Rect(
      GameCanvas.canvasWidth - (sprEnemy.getWidth() << 1),
      GameCanvas.canvasHeight - (sprEnemy.getHeight() << 1),
      sprEnemy.getWidth() << 1,
      sprEnemy.getHeight() << 1
    );

    sprRockets.getWidth();
    sprRockets.getWidth();

    order[0] = 0;
    order[1] = 1;
    order[2] = 2;

    // Button 0 animates the start row, button 1 the title area and button 2 the corner button; the
    // fourth slot stays null.
    button[0] = new Button(game,startRect);
    button[1] = new Button(game,titleRect);
    button[2] = new Button(game,buttonRect[0]);

    button[0].setState(2);
    button[1].setState(3);
    button[2].setState(1);

    // The name is upper-cased and the version put on a second line, wrapped to the title area's
    // width.
    titleTxt.setText(   ((MIDlet)MidletHolder.midlet).getAppProperty("MIDlet-Name").toUpperCase()
                    + "\n" + ((MIDlet)MidletHolder.midlet).getAppProperty("MIDlet-Version"), titleRect.width);
    // Entry 23 of text table 0 is wrapped here, but paint2 only draws titleTxt.
    startTxt.setText(Resources.texts[0].get(23), titleRect.width);
  }

  /**
   * Unloads what load acquired and drops the image and sprite references.
   */
  public final void release() {
    Resources.unloadImages(new int[] {
      RES_IMAGE_BG, RES_IMAGE_LOGO
    });

    Resources.unloadSprites(new int[] {
      RES_SPRITE_PROS, RES_SPRITE_ICONS, RES_SPRITE_ROCKETS
    });

    Resources.unloadFonts();

    imgBg = imgGameLogo = null;
    sprEnemy = sprIcons = sprRockets = null;
  }

  /**
   * Stops the sound that onRightSoftKey starts.
   */
  public final void onLeftSoftKey() {
        game.getSound().stop();

    }

    /**
     * Starts sound 0 with the same arguments as the menu scenes use.
     */
    public final void onRightSoftKey() {
        game.getSound().play(0, -1);
    }

  /**
   * Update game flow.
   * @param t
   */
  public final void update(long t) {
        // While the canvas is not busy, a queued input is consumed only after 10 quiet updates;
        // unlike the menu, no sound is restarted.
        if (GameCanvas.busy == 0) {
            if (timer > 0) {
                --timer; }
            else if (GameCanvas.inputQueued == 1) {
                GameCanvas.inputQueued = 0;
                timer = 10;
            }
        }
    // A pending transition is applied to the buttons first: state 1 restores their resting states,
    // state 2 jumps them to frame 0.
    if (stateTransition) {
        if (state == nextState) {
            button[0].setState(2);
            button[1].setState(3);
            button[2].setState(1);
            stateTransition = false;
        } else if (state == prevState) {
            button[0].jumpTo(0);
            button[1].jumpTo(0);
            button[2].jumpTo(0);
            stateTransition = false;
        } else if (state == STATE_IDLE) {
            stateTransition = false;
        }
    }
    // From state 2 the scene is replaced with MenuScreen and state drops to 1 for settling.
    if (state == prevState) {
      state   = nextState;
      stateTransition = true;
      ((Canvas)game).repaint();
      openMenu();
    } else if (state ==  nextState) {
      state = STATE_IDLE;
      ((Canvas)game).repaint();
    }

    // advance button animations
    boolean ok = false;
        for (int i = 0; i < button.length; i++) {
            if (button[i] != null && !button[i].isIdle()) {
                button[i].step();
                ((Canvas)game).repaint();
                ok = true;
            }
        }

    // When no button is animating, state 1 becomes idle.
    if (ok == false) {
      if (state == prevState) {
        openMenu();
        stateTransition = true;
        return;
      }
      if (state == nextState) {
        state = STATE_IDLE;
      }
    }
  } //update()
  private void openMenu(){
       Scene scene = new MenuScreen(game);
        game.setScene(scene);
    }
  /**
   * Rendering.
   *
   * @param g
   */
  public final void paint2(Graphics g) {
    g.drawImage(imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);

    // title tiled logo
        int topBottomMargin = Resources.fonts[RES_TIP_FONT].getHeight() * 6;
        // The band's height is six font heights, eight from 640 px of canvas height and seven from
        // 480; with 10 px text on a 500 px screen it is 70 px.
        if (GameCanvas.canvasHeight >= 640) {
            topBottomMargin = (Resources.fonts[RES_TIP_FONT].getHeight() << 3);
        } else if (GameCanvas.canvasHeight >= 480) {
            topBottomMargin = Resources.fonts[RES_TIP_FONT].getHeight() * 7;
        }

        // The band is centred vertically on the title area and tiled with the rockets sprite.
        Rect tiledRect = new Rect(titleRect.x, titleRect.centerY() - (topBottomMargin >> 1), titleRect.width, topBottomMargin);
        TextBlock.drawTiled(g, sprRockets, tiledRect);

        //Draw logo
        int fontHalfHeight = Resources.fonts[RES_TIP_FONT].getHeight() >> 1;
        // The logo is centred on the title area, raised by half a font height; the caption starts
        // at the logo's lower edge less the same half height.
        g.drawImage(imgGameLogo, titleRect.centerX(), titleRect.centerY() - fontHalfHeight, Graphics.VCENTER | Graphics.HCENTER);
        String headerText = "BRIGHTFIELD STUDIO";
        Resources.fonts[RES_TIP_FONT].drawString(g, headerText.toCharArray(), titleRect.centerX(), titleRect.centerY() + (imgGameLogo.getHeight() >> 1) - fontHalfHeight, Graphics.TOP | Graphics.HCENTER);


        //paint title
        titleTxt.draw(g, titleRect, titleTxt.getHeight() >> 1, Graphics.BOTTOM | Graphics.HCENTER);

        //paint more button
        sprIcons.setFrame(1);
        sprIcons.setTransform(Sprite.TRANS_NONE);
        // The enemy sprite is placed one sprite size into the 2×2 corner rectangle, raised by a
        // quarter of its height; the icon is then centred on it.
        sprEnemy.setPosition(buttonRect[0].x + sprEnemy.getWidth(), buttonRect[0].y + sprEnemy.getHeight() -(sprEnemy.getHeight() >> 2));
        sprIcons.setPosition(sprEnemy.getX() + (sprEnemy.getWidth() >> 1) - (sprIcons.getWidth() >> 1),sprEnemy.getY() + (sprEnemy.getHeight() >> 1) - (sprIcons.getHeight() >> 1));
        sprEnemy.paint(g);
        sprIcons.paint(g);
  }

  /**
   * Only keys Input.isBack accepts start the move to MenuScreen; others are ignored.
   */
  private void handleKey(int key) {
        switch (key) {
            default: {
                if (Input.isBack(key)) {
                    stateTransition = true;
                    state = prevState;
                    ((Canvas)game).repaint();
                }
            }
        }
  }//handleKey()

  /**
   * Only buttonRect[0] exists, so a miss leaves selected as it was and presses nothing.
   */
  public final void pointerPressed(int x, int y) {

        for (int idx = 0; idx < buttonRect.length; idx++) {

            if (buttonRect[idx] == null) {
                continue;
            }

            if (!buttonRect[idx].contains(x, y)) {
                continue;
            }

            selected = idx;


            switch (selected) {
                case 0: {
                    Input.press(-7);
                    return;
                }
                default: {
                    Input.press(53);
                    ((Canvas) game).repaint();
                    return;
                }
            }
        }
  }//pointerPressed()

  /**
   * Lifting off the corner button releases -7 and returns; for other indices the release falls
   * through to pointerHeld.
   */
  public final void pointerReleased(int x, int y) {
        if (!buttonRect[selected].contains(x, y)) {

            switch (selected) {
                case 0: {
                    Input.release(-7);
                    return;
                }
                default: {
                    Input.release(53);
                    break;
                }
            }
        }
        // Lifted on the button, a press that pointerHeld has not handled yet is handled and released now.
        pointerHeld(x, y);
  }//pointerReleased()

  /**
   * Unlike the menu, this neither checks the transition state nor clears selected, so later taps
   * keep the last index.
   */
  public final void pointerHeld(int x, int y) {
        switch (selected) {
            case 0: {
                if (Input.isHeld(-7)) {
                    handleKey(-7);
                    Input.release(-7);
                    return;
                }
                break;
            }
            default: {
                if (Input.isHeld(53)) {
                    handleKey(53);
                    Input.release(53);
                }
                break;
            }

        }
    }

  /**
   * Leaves game null and the size at 0; load and input handling rely on the other constructor.
   */
  public TitleScreen() {
  }

}
