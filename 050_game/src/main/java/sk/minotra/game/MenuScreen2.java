/*
 * Runs the main menu scene: two stacked text items (play and customize) below a logo, plus an icon
 * button in the bottom-right corner. The constructor records the canvas size, and load must run
 * before update or paint2 because it creates the sprites, rectangles, buttons and level labels
 * they use. Key and pointer input end in requestTransition, which records the target screen; the
 * next update jumps the buttons back and swaps in the new scene through openScreen. Pointer events
 * are turned into simulated key presses through Input: pointerPressed presses a key code, and
 * pointerHeld or pointerReleased feed it to handleKey and release it. The static helpers at the
 * end manage int arrays whose free slots hold a sentinel value.
 */
package sk.minotra.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Button;
import sk.minotra.GameCanvas;
import sk.minotra.GameScreen;
import sk.minotra.Resources;
import sk.minotra.data.LevelEntry;
import sk.minotra.text.TextBlock;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;

public final class MenuScreen2 implements Scene {
  /**
   * 53 is the value MIDP gives Canvas.KEY_NUM5; pointer taps on the two text items press this code
   * so that they reach handleKey like a key press.
   */
  private static final int SOFTKEY_FIRE = 53;
  /**
   * These index buttonRect, are the values of selected and hover, and are the screen codes that
   * requestTransition and openScreen take; NONE means nothing is selected.
   */
  private static final int PLAY       = 0;
  private static final int CUSTOMIZE  = 1;
  private static final int SETTINGS  = 2;
  private static final int MORE        = 3;
  private static final int NONE       = 4;

  //text
  private static final int PLAY_TXT   = 70;
  private static final int CUSTOM_TXT = 71;

  /**
   * nextState and prevState are never reassigned, so state is effectively 0 (idle), 1 (settle to
   * idle on the next update) or 2 (leave for the screen held in next).
   */
  private static final int STATE_IDLE     =  0;
  private static final int STATE_CLOSING  =  1;
  private static final int STATE_OPEN      = 2;

  private GameCanvas game;

  private int width     = 0;
  private int height    = 0;
  private int selected = 0;
  private int lastSelected = selected;
  private int hover = 0;
  /**
   * Horizontal inset in pixels added to every sprite drawn by paintButton.
   */
  private int offset    = 5;
  /**
   * Countdown of update calls between checks of the queued-input flag.
   */
  private int timer     = 10;
  private int state     = STATE_IDLE;
  private int nextState = STATE_CLOSING;
  private int prevState = STATE_OPEN;
  private int levelCount = 0;
  private int levels = 0;
  /**
   * Stays true unless load fills all 60 level labels; while true, the customize item is drawn with
   * the lock frame and refuses selection.
   */
  private boolean noLevels = true;
  /**
   * Set true on every update and in pointerHeld; handleKey ignores keys while it is false.
   */
  private boolean acceptInput = true;

  //levels

  private String[]  levelLabels     = new String[60];

  //resources
  private static final int RES_IMAGE_BG     = 2;
  private static final int RES_IMAGE_LOGO   = 4;

  private static final int RES_FONT_FONT    = 0;

  private static final int RES_SPRITE_FONT  = 2;
  private static final int RES_SPRITE_ICONS = 0;
  private static final int RES_SPRITE_CURSOR= 7;

  // the sprite loaded as RES_SPRITE_FONT
  private Sprite    sprFont;
  private Sprite    sprIcons;
  private Sprite    sprCursor;

  /**
   * Only PLAY, CUSTOMIZE and MORE get rectangles; SETTINGS and NONE stay null, and pointerPressed
   * skips null entries.
   */
  private Rect[]    buttonRect= new Rect[5];
  private Image     imgGameLogo;
  private Rect      playButtonRect;

  private TextBlock headerTxt;
  /**
   * Only the first four entries are filled; update null-checks each entry before stepping it.
   */
  private Button[]  button        = new Button[7];

  private Image     imgBg;

  /**
   * Moves the shared canvas offsets and scroll back to the origin so the menu draws from the
   * top-left corner.
   */
  public MenuScreen2(GameCanvas game) {
    GameCanvas.offsetX = 0;
    GameCanvas.offsetY = 0;
    GameCanvas.scrollX = 0;
    GameCanvas.scrollY = 0;
    this.game = game;
    selected = NONE;
    hover = NONE;
    width  = ((Canvas)this.game).getWidth();
    height = ((Canvas)this.game).getHeight();
  }

  public final void load() {
    Resources.loadImages(new int[] {
        RES_IMAGE_BG, RES_IMAGE_LOGO
    });

    Resources.loadSprites(new int[] {
        RES_SPRITE_FONT, RES_SPRITE_ICONS, RES_SPRITE_CURSOR
    });

    Resources.loadFont(RES_FONT_FONT);

    imgBg   = Resources.images[RES_IMAGE_BG];
    imgGameLogo = Resources.images[RES_IMAGE_LOGO];
    sprCursor   = Resources.sprites[RES_SPRITE_CURSOR];
    sprIcons    = Resources.sprites[RES_SPRITE_ICONS];
    sprFont     = Resources.sprites[RES_SPRITE_FONT];
    headerTxt   = new TextBlock(Resources.fonts[RES_FONT_FONT]);

    //prepare rects
    int rowHeight = sprFont.getHeight();
    sprFont.getWidth();
    sprIcons.getHeight();
    // logoY works out to exactly the logo width: height - (height - 2w) - w = w, so with a 100 px
    // wide logo the logo rectangle's y is 100 >> 1 = 50.
    int logoSpace = height - (imgGameLogo.getWidth() << 1);
    int logoY     = height - logoSpace - imgGameLogo.getWidth();

    // logo rectangle
    playButtonRect = new Rect(
     width >> 1,
     logoY >> 1,
     imgGameLogo.getWidth(),
     imgGameLogo.getHeight()
    );

    // Shift binds looser than subtraction, so this is (height - logoWidth - fontWidth) / 8; for
    // example height 320, logo 100, font 20 gives 200 >> 3 = 25.
    int spacing = height - imgGameLogo.getWidth() - sprFont.getWidth() >> 3;
    // The first item starts below the logo height plus one row and two gaps; the second item is
    // one row plus one gap lower.
    int top     = imgGameLogo.getHeight() + rowHeight + (spacing << 1);

    //top item below the logo
    buttonRect[PLAY] = new Rect(
            0,
            top,
            (((Canvas)game).getWidth()),
            rowHeight
            );

    //second item
    buttonRect[CUSTOMIZE] = new Rect(
            0,
            top + (rowHeight + spacing),
            (((Canvas)game).getWidth()),
            rowHeight
            );

  // More Button rectangle
    buttonRect[MORE] = new Rect(
    GameCanvas.canvasWidth  - (sprIcons.getWidth() << 1),
    GameCanvas.canvasHeight - (sprIcons.getHeight() << 1),
    sprIcons.getWidth() << 1,
    sprIcons.getHeight() << 1
    );

    sprFont.getHeight();
    sprFont.getHeight();

    //make button labels
    headerTxt.setText("PLAY", buttonRect[PLAY].width);
    headerTxt = new TextBlock(Resources.fonts[RES_FONT_FONT]);
    // The play label comes from text table 0 and is wrapped to the width of the play row.
    headerTxt.setText(Resources.texts[0].get(PLAY_TXT), buttonRect[PLAY].width);

    // Button 0 animates the logo area, buttons 1 and 2 the two text rows and button 3 the corner
    // icon; update steps every non-idle one.
    button[0]   = new Button(game, playButtonRect);
    button[1]   = new Button(game, buttonRect[PLAY]);
    button[2]   = new Button(game, buttonRect[CUSTOMIZE]);
    button[3]   = new Button(game, buttonRect[MORE]);

    button[0].setState(2);
    button[1].setState(1);
    button[2].setState(0);
    button[3].setState(1);

    // Passing -1 sets state to 1 without choosing a screen, so the first update re-applies the
    // button states and settles to idle.
    requestTransition(-1);

    //prepare level list
    GameScreen.selectSlot(0);
    if (!GameScreen.slots[0].isLoaded()) {
      GameScreen.slots[0].load();
    }

    // With no saved list, levelCount stays 0 and every label below is set to null.
    Vector      levelList;
    if ((levelList = GameScreen.saves.loadLevels(0)) != null) {
      levelCount = levelList.size();

    }
    LevelEntry le = null;
    // Labels hold each level's score as text for at most 60 entries; levels counts how many were
    // filled, and the remaining slots are nulled.
    for (int i = 0; i < levelLabels.length; ++i) {
      if (i < levelCount) {
        le  = (LevelEntry) levelList.elementAt(i);
        levelLabels[i]  = Integer.toString(le.score);
        ++levels;
      } else {
        levelLabels[i] = null;
      }
    }

    // The last label is non-null only when the list had at least 60 entries; it is then rebuilt
    // from the 60th entry, and since Integer.toString never yields an empty string, noLevels
    // becomes false.
    if (levelLabels[ levelLabels.length - 1] != null) {
      levelLabels[levelLabels.length - 1] = Integer.toString(le.score);
     if (levelLabels[levelLabels.length - 1].equals(""))
      {
        noLevels = true;
      }
      else
      {
        noLevels = false;
      }
    }
  }

  /**
   * Frees what load acquired and drops the image, sprite and text references.
   */
  public final void release() {
    Resources.unloadImages(new int[] {
        RES_IMAGE_BG, RES_IMAGE_LOGO
    });

    Resources.unloadSprites(new int[] {
        RES_SPRITE_FONT, RES_SPRITE_ICONS, RES_SPRITE_CURSOR
    });

    Resources.unloadFonts();

    imgBg = imgGameLogo = null;
    sprCursor = sprIcons = null;
    headerTxt = null;
  }

  /**
   * Stops the sound that onRightSoftKey and update start.
   */
  public final void onLeftSoftKey() {
    game.getSound().stop();
  }

  /**
   * Starts sound 0 with the same arguments update uses to keep the menu music going.
   */
  public final void onRightSoftKey() {
    game.getSound().play(0, -1);
  }

  public final void update(long t) {
        // Only while the canvas is not busy: after 10 quiet updates, a queued input is consumed,
        // sound 0 is restarted if it has stopped, and the countdown starts again.
        if (GameCanvas.busy == 0) {
            if (timer > 0) {
                --timer; }
            else if (GameCanvas.inputQueued == 1) {
                GameCanvas.inputQueued = 0;
                // keep the menu music running
                if (!game.getSound().isPlaying(0))
                {
                game.getSound().play(0, -1);

                }
                timer = 10;
            }
        }
    acceptInput = true;         //User input through key/pointer
    // A pending transition is applied to the buttons first: state 1 restores their resting states,
    // state 2 jumps them to frame 0 before the scene is swapped below.
    if (stateTransition) {      //Do before buttons triggers
      if (state == nextState) {
        button[0].setState(2);
        button[1].setState(1);
        button[2].setState(0);
        button[3].setState(1);
        stateTransition = false;
      } else if (state == prevState) {
        button[0].jumpTo(0);
        button[1].jumpTo(0);
        button[2].jumpTo(0);
        button[3].jumpTo(0);
        stateTransition = false;
      } else if (state == STATE_IDLE) {
        stateTransition = false;
      }
    }

    // From state 2 the scene is replaced with the screen in next and state drops to 1; openScreen
    // does nothing for -1 or MORE, so the menu then stays.
    if (state == prevState) {      //open new screen
      state   = nextState;
      stateTransition = true;
      openScreen(next);
      ((Canvas)game).repaint();
    } else if (state ==  nextState) {
      state = STATE_IDLE;
      ((Canvas)game).repaint();
    }

    // ok records whether any button is still animating, and each step triggers a repaint.
    boolean ok = false;
    for (int i = 0; i < button.length; i++) {
        if (button[i] != null && !button[i].isIdle()) {
                button[i].step();
                ((Canvas)game).repaint();
                ok = true;
        }
    }

    // Once the animations finish, a pending leave is carried out here, and state 1 settles to
    // idle.
    if (ok == false) {
      if (state == prevState) {
        openScreen(next);
        stateTransition = true;
        return;
      }
      if (state == nextState) {
        state = STATE_IDLE;
      }
    }
  }

  /**
   * Draws the background, then the two item rows with their markers, then their labels over them,
   * then the logo and the corner icon.
   */
  public final void paint2(Graphics g) {
    int y = 0;

    //draw bg
    g.drawImage(imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);

    //draw buttons
        if (hover == PLAY)
            paintButton(g, PLAY, true);
        else
            paintButton(g, PLAY, false);

        if (hover == CUSTOMIZE)
            paintButton(g, CUSTOMIZE, true);
        else
            paintButton(g, CUSTOMIZE, false);
               // The labels are re-set on every paint from text table 0 (entries 70 and 71), each
               // wrapped to its row width and drawn centred a quarter of the text height down.
               headerTxt.setText(Resources.texts[RES_FONT_FONT].get(PLAY_TXT), buttonRect[PLAY].width);
        y = headerTxt.getHeight() >> 2;
        headerTxt.draw(g, buttonRect[PLAY], y, Graphics.VCENTER | Graphics.HCENTER);

        headerTxt.setText(Resources.texts[RES_FONT_FONT].get(CUSTOM_TXT), buttonRect[CUSTOMIZE].width);
        y = headerTxt.getHeight() >> 2;
        headerTxt.draw(g, buttonRect[CUSTOMIZE], y, Graphics.VCENTER | Graphics.HCENTER);

        // draw Logo
        g.drawImage(imgGameLogo, playButtonRect.x, playButtonRect.y, Graphics.TOP | Graphics.HCENTER);
        // Frame 5 is placed one icon width and height into the 2×2 icon area of the MORE
        // rectangle, so the icon occupies its lower-right quarter.
        sprIcons.setFrame(5);
        sprIcons.setPosition(buttonRect[MORE].x + sprIcons.getWidth(), buttonRect[MORE].y + sprIcons.getHeight());
        sprIcons.paint(g);
  }
  /**
   * Draws the row's marker sprite and, when focused, the cursor over it.
   */
  private void paintButton(Graphics g, int idx, boolean focus) {
    // Frame 0 marks the locked customize row, and frame 1 is used otherwise.
    boolean showLock = (idx == CUSTOMIZE && noLevels);

    if (showLock) {
         sprFont.setFrame(0);
         // The vertical term is (h - h) >> 1 = 0, so the sprite's top sits on the row's top;
         // horizontally, with offset 5 and a 20 px sprite, x = row.x + 15.
         sprFont.setPosition(offset + buttonRect[idx].x + (sprFont.getWidth() >> 1),
                 buttonRect[idx].y + (sprFont.getHeight() - sprFont.getHeight() >> 1));
         sprFont.paint(g);
    } else {
         sprFont.setFrame(1);
         sprFont.setPosition(offset + buttonRect[idx].x + (sprFont.getWidth() >> 1),
                 buttonRect[idx].y + (sprFont.getHeight() - sprFont.getHeight() >> 1));
         sprFont.paint(g);
    }

    //draw focus marker
    if (focus) {
      // The cursor uses the same placement rule as the marker, so both share the row's left edge
      // plus offset and half the sprite width.
      sprCursor.setFrame(0);
      sprCursor.setPosition(offset + buttonRect[idx].x + (sprCursor.getWidth() >> 1),
              buttonRect[idx].y + (sprCursor.getHeight() - sprCursor.getHeight() >> 1));
      sprCursor.paint(g);
    }
  }

  /**
   * Select confirms the selected item, back leaves for the settings code, and other keys move the
   * selection between the two items or confirm it.
   */
  private void handleKey(int key) {
    if (acceptInput) {
      // Confirming customize requires noLevels to be false; confirming nothing (NONE) has no
      // effect.
      if (Input.isSelect(key)) {
        switch (selected) {
          case PLAY: {
            requestTransition(PLAY);
            break;
          }
          case CUSTOMIZE: {
              if (!noLevels)
              {
                  requestTransition(CUSTOMIZE);
              }
              break;
          }
        }
      } else if (Input.isBack(key)) {
        // SETTINGS as a screen code makes openScreen show MenuScreen.
        requestTransition(SETTINGS);
      } else {
        // Number keys 1, 3, 7 and 9 are excluded here; with only two items, either navigation
        // match just flips selected between PLAY and CUSTOMIZE.
        if ((key != Canvas.KEY_NUM1) && (key != Canvas.KEY_NUM3)
         && (key != Canvas.KEY_NUM9) && (key != Canvas.KEY_NUM7)
            ) {
          switch (selected) {
            case PLAY: {
               if (Input.matchesKey(1, key))
                 selected = CUSTOMIZE;
                 else if(Input.matchesKey(2, key))
                 selected = CUSTOMIZE;
               else if (Input.matchesKey(5, key)) {
                 Input.release(key);
                 requestTransition(PLAY);
               }
              break;
            }
            case CUSTOMIZE: {
              if (Input.matchesKey(1, key))
                selected = PLAY;
              else if (Input.matchesKey(2, key))
                selected = PLAY;
              else if (Input.matchesKey(5, key) && !noLevels) {
                    requestTransition(CUSTOMIZE);
              }
              break;
            }
          } // switch
        }

        // Only this branch copies the selection into hover; select and back leave hover as it was.
        hover = selected;
      }
      ((Canvas)game).repaint();
    }
  }

  /**
   * Hit-tests the rectangles in index order and turns a hit into a pressed key code that
   * pointerHeld or pointerReleased consumes later.
   */
  public final void pointerPressed(int x, int y) {
  // Taps are ignored while state is 1 or 2, that is during a transition.
  if (nextState == state) {
            return;
        } else if (prevState == state) {
            return;
        }

    for (int idx = 0; idx < buttonRect.length; idx++) {

        // Reaching index NONE means no earlier rectangle contained the point, so the selection and
        // hover are cleared.
        if (idx == NONE) {
            selected = NONE;
            hover = selected;
            ((Canvas) game).repaint();
            return;
        }

        if (idx != NONE && buttonRect[idx] == null) {
            continue;
        }
        if (idx == NONE || !buttonRect[idx].contains(x, y)) {
            continue;
        }

        // Within this loop idx is at most 3 here, so lastSelected simply takes idx.
        lastSelected = idx <= 4
                ? idx
                : lastSelected;
        selected = idx;

        // The corner icon presses -6 or -7; the text rows set hover and press the fire code.
        switch (selected) {
            case SETTINGS: {
                Input.press(-6);
                return;
            }
            case MORE: {
                Input.press(-7);
                return;
            }
            default: {

                hover = idx;
                Input.press(SOFTKEY_FIRE);
                ((Canvas) game).repaint();
                return;
            }
        }
    }
  }

  /**
   * Lifting off the selected rectangle only releases its key, so the press is dropped without
   * reaching handleKey.
   */
  public final void pointerReleased(int x, int y) {
      if ((selected != NONE))
      {
        // pointer moved off the button: release its key
        if (!buttonRect[selected].contains(x, y)) {
          switch (selected) {
                    case SETTINGS: {
                        Input.release(-6);
                        return;
                    }
                    case MORE: {
                        Input.release(-7);
                        return;
                    }
                    default: {
                        Input.release(SOFTKEY_FIRE);

                        return;
                    }
                }
        }
      }
      else
      {
         selected = NONE;
         hover = selected;
        ((Canvas) game).repaint();
      }
      // Lifted on the button, a press that pointerHeld has not handled yet is handled and released now.
      pointerHeld(x, y);
  }

  /**
   * Consumes a key left pressed by pointerPressed, then clears the selection and hover.
   */
  public final void pointerHeld(int x, int y) {
      if (nextState == state) {
            return;
        } else if (prevState == state) {
            return;
        }

        if (selected != NONE) {
            switch (selected) {
                case MORE: {
                    // The corner icon always requests a transition to the SETTINGS code, even when
                    // -7 is no longer held.
                    requestTransition(SETTINGS);
                    if (Input.isHeld(-7)) {
                        handleKey(-7);
                        Input.release(-7);
                    }
                    break;
                }
                default: {
                    acceptInput = true;
                    // handleKey runs before the selection is cleared below, because its switch
                    // reads selected.
                    if (Input.isHeld(SOFTKEY_FIRE)) {
                        handleKey(SOFTKEY_FIRE);
                        Input.release(SOFTKEY_FIRE);
                    }
                    break;
                }
            }
        }

    // After this, selected is NONE, so a following pointerReleased skips its off-button check.
    hover = NONE;
    selected = hover;
    ((Canvas) game).repaint();
  }
   private boolean stateTransition = false;
   /**
    * -1 only re-applies the button states (state 1); any other code schedules a leave (state 2)
    * that update carries out with openScreen(next).
    */
   private void requestTransition(int screen) {
        stateTransition = true;
        next = screen;
        if (next == -1) {
            state = nextState;
            return;
        }
        state = prevState;
    }

  /**
   * Screen code that the next leave opens; -1 means none.
   */
  private int next = -1;

  /**
   * PLAY opens the level selection, CUSTOMIZE the settings screen and SETTINGS the other menu;
   * other codes leave the current scene in place.
   */
  private void openScreen(int screen) {
    switch (screen) {
      case PLAY: {
        Scene scene = new LevelSelectScreen(game);
        game.setScene(scene);
        break;
      }
      case CUSTOMIZE: {
        Scene scene = new SettingsScreen(game);
        game.setScene(scene);
        break;
      }
      case SETTINGS: {
        Scene scene = new MenuScreen(game);
        game.setScene(scene);
        break;
      }
    }
  }

    /**
     * Leaves game null and the size at 0; the static slot helpers below need no instance.
     */
    public MenuScreen2() {
    }

    /**
     * Marks every element as free by writing the sentinel.
     */
    public static void clearSlots(int slots[]){
        for(int i=0;i<slots.length;i++)
        {
            slots[i]=NOT_AN_ELEMENT;
        }
    }
    /**
     * Linear scan; returns true on the first element equal to x.
     */
    public static boolean containsSlot(int slots[],int x){
        int index = -1;
        for(int i=0;i<slots.length;i++)
        {
            if(slots[i]==x)
            {
                index = i;
                break;
            }
        }
        if(index!=-1)
        {
            return true;
        }
        return false;
    }
    /**
     * For example, {7, free, free} stays the same for 7 and becomes {7, 9, free} for 9.
     */
    public static void addIfAbsent(int slots[],int x)
    {
        if(!containsSlot(slots,x))
        {
            addSlot(slots,x);
        }
    }
    /**
     * Writes x into the first free element; when none is free the array is left unchanged.
     */
    public static void addSlot(int slots[],int x){
        for(int i=0;i<slots.length;i++)
        {
            if(slots[i]==NOT_AN_ELEMENT)
            {
                slots[i]=x;
                return;
            }
        }
    }
    /**
     * Sentinel marking a free element in the slot arrays.
     */
    private static final int NOT_AN_ELEMENT=-9999999;
}
