/*
 * Drives the game's whole UI as a two-level state machine: a screen (menu or game) and a substate
 * number decide what update, paint and keyPressed do on each call. The menu side loads fonts,
 * images and sprites from GameAssets, computes a resolution-dependent layout, then shows two timed
 * splashes and a six-cell language grid. The game side runs the board through the shared static
 * Player, EnemyState, Slider and Hero objects, and adds a level-complete card, a four-item pause
 * menu, confirmation dialogs, a scrolling help text and an about box. Nearly every state change
 * goes through a horizontal slide: startTransitionOut arms a 50 ms timer, updateTransition ends it
 * and picks the next state, and setState switches state, starts a slide-in and builds that state's
 * text. saveState and the restore block in updateTransition copy the same set of fields to and
 * from SaveData, so the two must change together.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.GameMidlet;
import sk.minotra.Slider;
import sk.minotra.ui.Input;
import sk.minotra.ui.Rect;
import sk.minotra.ui.TextBlock;
import sk.minotra.gfx.BitmapFont;
import sk.minotra.Constants;
import sk.minotra.Hero;
import sk.minotra.AppCanvas;
import sk.minotra.SaveData;
import sk.minotra.EnemyState;
import sk.minotra.Player;
import sk.minotra.GameAssets;

/**
 * UI screen for the game (menus, level scene, dialogs and transitions).
 */
public final class GameScreen implements Screen {
  /** Menu screen. */
  private static final int SCREEN_MENU = 0;
  /** Gameplay screen. */
  private static final int SCREEN_GAME = 1;

  /** Reference to the main app canvas. */
  private AppCanvas canvas;
  /** Player state during gameplay. */
  public static Player player = new Player();
  /** Bonus game state holder. */
  public static EnemyState enemies = new EnemyState();
  /** Slide-in panel state holder. */
  public static Slider menuState = new Slider();
  /** Tutorial state. */
  public static Hero hero = new Hero();

  /**
   * Fonts bound from GameAssets.fonts slots 0 to 4 in menu substate 0. They are null before that
   * step, and paint draws no text in menu substates 0 and 1, the only states that run before it.
   */
  public static BitmapFont smallFont;
  public static BitmapFont mediumFont;
  public static BitmapFont largeFont;
  public static BitmapFont titleFont;
  public static BitmapFont bigFont;

  /** Screen timer in ms for auto-advance. */
  private int waitTimer;
  /**
   * Six language-cell rectangles built in the layout step as three rows of two, so a cell's index
   * is row * 2 + column; moveSelection and the grid paint loop both depend on that order.
   */
  private Rect[] buttonRects = new Rect[6];
  /**
   * Chosen language cell, kept in 0..5 by moveSelection; loadStrings uses it as the index into
   * Constants.languageCodes.
   */
  private int selectedIndex;
  private static Image titleImage;
  private Image buttonImage;
  private Image panelImage;
  private static Image bandImage;
  public static Image arrowImage;
  public static Image frameImage;
  public static Image bgImage;
  public static Image itemSelected;
  private static Image item;
  /** Wide menu item highlight, used for long labels. */
  private static Image itemSelectedWide;
  /** Wide menu item, used for long labels. */
  private static Image itemWide;
  /** Soft key background (pressed state). */
  public static Image sideImage;
  /** Soft key background (normal state). */
  private Image sideImageAlt;
  /**
   * Takes the place of the right soft key during plain gameplay (see paintSoftKey); its height
   * also sets the free space that drawDialog centres a lower-half dialog in.
   */
  public static Image coinImage;
  /**
   * Marker images chosen by player.markerType 0, 1 and 2 in the gameplay paint; any other type
   * draws no marker.
   */
  private static Image markerImage0;
  private static Image markerImage1;
  private static Image markerImage2;
  public static Image leftTab;
  public static Image rightTab;
  public static Image roundSmall;
  public static Image roundLarge;
  public static Image tileImage;
  public static Image tileImage2;
  public static Image pillSmall;
  public static Image pillSmall2;
  public static Image pillLarge;
  public static Image pillLarge2;
  public static Image pointerImage;

  /**
   * Language-grid sprites. When the game is first entered they are released from GameAssets and
   * set to null, so they are only valid while the menu's language grid can still be shown.
   */
  private Sprite cellSelected;
  private Sprite cellNormal;
  /**
   * One sprite shared by both soft keys: paintHud and paintSoftKey each set its frame and position
   * right before painting, so neither may rely on the frame the other left behind.
   */
  private static Sprite indicatorSprite;
  public static Sprite dialogFrame;
  private static Sprite boxFrame;
  public static Sprite scrollSprite;
  public static Sprite iconSprite;
  public static Sprite circleSprite;
  public static Sprite roundSprite;
  public static Sprite badgeSprite;
  public static Sprite effectSprite;
  public static Sprite starSprite;
  public static Sprite bubbleSprite;
  public static Sprite tileSprite;
  public static Sprite arrowSprite;
  public static Sprite digitSprite;
  /**
   * Wrapped text shared by the tutorial, level-complete card, dialogs, help and about screens;
   * setState and showMessage replace it, so its lines belong to the last state that built text.
   */
  public static TextBlock messageBox;

  /** Pause menu item rectangles. */
  private Rect[] menuRects;
  /**
   * Up (index 0) and down (index 1) scroll-arrow positions for the help text, built when the game
   * is first entered.
   */
  private Rect[] scrollRects = new Rect[2];
  /**
   * dialogRect frames the pause menu, confirmation dialogs, help text and about screen; textRect
   * frames the level-complete card and sets the tutorial wrap width.
   */
  private Rect dialogRect;
  private Rect textRect;

  /** Dialog area rectangle used for modal dialogs. */
  public static Rect dialogArea;
  /**
   * Inner box of dialogArea below its title strip; drawDialog centres the title in the gap between
   * the two tops.
   */
  private static Rect dialogBodyRect;

  private String labelPlay;
  private String labelOptions;

  private String titleText;
  private String labelNew;
  private String labelLoad;
  private String messageLine1;
  private String messageLine2;
  /**
   * Public labels are set by loadStrings and stay null until a language has been picked.
   */
  public static String labelMusic;
  public static String labelSound;
  public static String labelHelp;
  public static String labelHigh;
  public static String labelScore;
  public static String labelTime;
  public static String labelCredits;
  public static String labelLevel;
  public static String labelLives;
  public static String labelBonus;
  public static String labelHint;
  public static String labelNote;
  public static String labelExit;
  public static String labelBack;
  public static String labelTimeLeft;
  public static String labelSoundOn;
  public static String labelAny;
  public static String labelFooter;

  /**
   * Pause-menu labels, index-aligned with menuRects and cursorIndex; updateTransition acts on the
   * cursor index, not on the label text.
   */
  private String[] menuLabels;

  private String labelStart;
  private static String titleHint;
  private String labelHint2;
  /**
   * Current screen (SCREEN_MENU or SCREEN_GAME) and its substate; both are changed only by
   * setState, pauseGame and resetToMenu, so update, paint and keyPressed always see the same pair.
   */
  private static int screen;
  private static int substate;
  /**
   * Pause-menu cursor, 0..3 with wrap-around in moveCursor; set to 0 whenever gameplay is left for
   * the pause menu and when strings are loaded.
   */
  private int cursorIndex = 0;

  /** Simple back-and-forth bobbing animation. */
  private int bobDir;
  /**
   * Bob offset moves by bobStep on every second updateBob call and reverses at plus or minus two
   * steps; bobStep comes from the screen size in the layout step.
   */
  private int bobOffset;
  private int bobStep;
  private int bobTick = 0;

  /**
   * Help-text scroll in pixels, clamped to 0..scrollMax. scrollMax is the wrapped text height
   * minus the visible height, so for short text it is negative and neither scrolling down nor the
   * down arrow ever activates.
   */
  private int scrollPos = 0;
  private int scrollMax = 0;
  /** Soft key X offset from the screen edge. */
  private static int sideX = 0;
  /** Soft key Y offset from the screen bottom. */
  private static int sideOffsetY = 0;
  /**
   * Help window: scrollTop is its top y and scrollHeight its height, both set once on first
   * entering the game; paint clips the help lines to this band.
   */
  private int scrollTop;
  /**
   * Holds dialogRect.height while the help window is computed; scrollHeight is derived from it.
   */
  private int dialogTop;
  private int scrollHeight;
  /**
   * Vertical distance between the about-screen image and its text, set once on entering the game.
   */
  private int spacing;
  /**
   * Shared ms timer: the countdown before the level-complete slide in gameplay, and the stage
   * timer on the level-complete card; it is also stored as SaveData.countdown.
   */
  private static int timedMsgTimer = 0;
  /**
   * msgStage counts level-complete reveal stages 0..3; msgOffset rises by msgStep toward msgTarget
   * to lift the arrow sprite during stage 1.
   */
  private int msgStage = 0;
  private int msgOffset = 0;
  private int msgTarget = 0;
  private int msgStep = 0;
  /**
   * panelWidth, panelY and panelBaseWidth come from the panel image and soft-key height in the
   * layout step; panelY sits one and a half soft-key heights above the bottom edge.
   */
  public static int panelWidth = 0;
  public static int panelY = 0;
  /** Base width used for dialog layouts. */
  public static int panelBaseWidth = 0;
  /**
   * Private layout values from the layout step; savedBaseY and savedCardY hold copies taken before
   * the band title positions are derived from them.
   */
  private static int panelHeight = 0;
  private static int savedBaseY = 0;
  private static int savedCardY = 0;
  /**
   * Height left below the lower gameplay card, AppCanvas.height - cardEndY; footerY sits in its
   * middle.
   */
  public static int cardGap = 0;
  /**
   * baseTop, baseY and baseBottom are the tops of three stacked panel images used outside
   * gameplay; altTop, cardY and cardEndY play the same part for gameplay and the level-complete
   * card.
   */
  private int baseY = 0;
  private int baseTop = 0;
  private int baseBottom = 0;
  public static int cardY = 0;
  private int altTop = 0;
  public static int cardEndY = 0;
  /**
   * Vertical centres: titleY for the middle base panel, cardCenterY for the gameplay card, and the
   * Alt values for the band drawn above each stack.
   */
  private int titleY = 0;
  private int titleYAlt = 0;
  public static int cardCenterY = 0;
  private int titleYAlt2 = 0;
  private int footerY = 0;
  /** True when the screen uses the tall layout. */
  public static boolean narrowScreen = false;
  /** Horizontal slide offset for screen transitions. */
  public static int offsetX = 0;
  /** Slide speed in pixels per tick. */
  public static int slideSpeed = 0;
  /** Target slide offset. */
  public static int slideTarget = 0;
  /**
   * Set while assets, layouts or help text are built; update returns at once while it is set, and
   * paint skips the help body.
   */
  private boolean busy = false;
  /**
   * Set once when the end-of-level countdown expires; it stops board updates, makes the next
   * gameplay slide-out lead to the level-complete card, and is saved with the game.
   */
  public static boolean levelDone = false;
  /**
   * True while the end-of-level countdown in timedMsgTimer runs; set by startCountdown and cleared
   * by resetGame.
   */
  private static boolean timedMessage = false;
  /** Slide-in transition active. */
  public static boolean slidingIn = false;
  /** Slide-out transition active. */
  public static boolean slidingOut = false;
  /**
   * Remaining ms of the current slide; both start methods do nothing until it drops to 0 or below,
   * so a second request during a slide is lost rather than queued.
   */
  private static int slideTimer = 0;
  /**
   * Use the wide pause-menu item images; set for German, French and Spanish when the game is first
   * entered.
   */
  private boolean wideItems = false;
  /**
   * tickCount throttles help-text repaints and holdTick throttles its scrolling, each to every
   * second update; clearInputFlags resets both.
   */
  private int tickCount = 0;
  private int holdTick = 0;
  /**
   * flashTimer and flashing show the pressed image of the left soft key for 50 ms after
   * startFlash; blinkTimer and blinking do the same for the right key after startFlashAlt.
   */
  private int flashTimer = 0;
  private static int blinkTimer = 0;
  private boolean flashing = false;
  private static boolean blinking = false;
  /**
   * Language select was pressed; pressTimer counts update calls, not ms, before the slide-out
   * starts.
   */
  private boolean pressActive = false;
  private int pressTimer = 0;
  /** Request to start a slide-in transition. */
  public static boolean reopenMenu = false;
  /** Request to start a slide-out transition. */
  public static boolean closeRequested = false;
  /** Request to run the transition update. */
  public static boolean transitioning = false;
  /**
   * Toggles blinkState between 0 and 1 every 100 ms on the game screen; resetBlinkCounter restarts
   * it at 0.
   */
  private static int blinkCounter = 0;
  private static int blinkState = 0;
  /**
   * cooldown counts update calls after a pause-menu select; pendingItem holds the chosen index, or
   * -1 when nothing is pending.
   */
  private int cooldown = 0;
  private int pendingItem = -1;
  /** Keeps the player's key flags for one more update when set. */
  public static boolean keyHeld = false;
  /**
   * Set by key handling just before a slide-out; updateTransition reads and clears them when the
   * slide ends, A meaning confirm and B meaning back.
   */
  private boolean actionA = false;
  private boolean actionB = false;
  /**
   * Back-key exit from gameplay: fadeTimer starts at 1 so it expires on the next update, which
   * then opens the pause menu through a slide.
   */
  private int fadeTimer = 0;
  private boolean fading = false;
  /** Timer for opening the slide-in panel. */
  private int autoTimer = 0;
  /**
   * autoRequest is a one-shot request accepted only in plain gameplay; autoActive then waits
   * autoTimer ms before toggling menuState.
   */
  public static boolean autoActive = false;
  public static boolean autoRequest = false;

  public GameScreen(AppCanvas canvas) {
    this.canvas = canvas;
  }

  /** Updates menu/game logic for all substates. */
  public final void update(long elapsed) {
    // Nothing advances while the canvas is suspended or while busy is set during a load, and no
    // repaint is requested in either case.
    if (canvas.isSuspended()) {
      return;
    }
    if (busy) {
      return;
    }
    // A running screen slide takes the whole tick: only its timer moves, so board, tutorial and
    // menu logic are frozen until the slide ends.
    if (slidingIn || slidingOut) {
      updateTransition(elapsed);
      ((Canvas) canvas).repaint();
      return;
    } else if (screen == SCREEN_GAME && substate == 0 && hero.active) {
      // Tutorial timers: blinkOn flips every 300 ms, while pulseOn lasts 600 ms and its off phase
      // 150 ms, because the reload value is picked from the state before it flips.
      hero.blinkTimer = (int) (hero.blinkTimer - elapsed);
      if (hero.blinkTimer <= 0) {
        hero.blinkTimer = 300;
        hero.blinkOn = !hero.blinkOn;
      }
      hero.pulseTimer = (int) (hero.pulseTimer - elapsed);
      if (hero.pulseTimer <= 0) {
        if (hero.pulseOn) {
          hero.pulseTimer = 150;
        } else {
          hero.pulseTimer = 600;
        }
        hero.pulseOn = !hero.pulseOn;
      }
      // Refreshed on every tutorial tick, even when the slide branch below returns early.
      player.refreshState();
      player.refreshCells();
      player.refreshHud();
      // Tutorial slides finish in one tick by snapping hero.offsetX. After a slide-out the step
      // advances while it is below 25, and showStep runs only when the new step is below 24.
      if (hero.slidingIn || hero.slidingOut) {
        if (hero.slidingIn) {
          if (hero.offsetX != 0) {
            hero.offsetX = 0;
          }
          if (hero.offsetX == 0) {
            hero.slidingIn = false;
          }
        } else if (hero.slidingOut) {
          if (hero.offsetX != slideTarget) {
            hero.offsetX = slideTarget;
          }
          if (hero.offsetX == slideTarget) {
            hero.slidingOut = false;
            if (hero.step < 25) {
              hero.nextStep();
              if (hero.step < 24) {
                hero.showStep();
              }
            }
          }
        }
        ((Canvas) canvas).repaint();
        return;
      }
    }

    switch (screen) {
      case SCREEN_MENU:
        switch (substate) {
          case 0: // load resources
            // busy blocks update while loading. The index arrays say which GameAssets slots get
            // loaded, and each assignment below reads one of those slots, so a slot used in an
            // assignment must also appear in its array.
            busy = true;
            GameAssets.loadFonts(new int[] { 0, 1, 2, 3, 4 });
            smallFont = GameAssets.fonts[0];
            mediumFont = GameAssets.fonts[1];
            largeFont = GameAssets.fonts[2];
            titleFont = GameAssets.fonts[3];
            bigFont = GameAssets.fonts[4];
            GameAssets.loadImages(new int[] { 1, 2, 4, 6, 7, 8, 3, 10, 11, 12, 13, 14, 15, 16, 28, 29, 30, 18, 19, 22,
                23, 24, 25, 20, 21, 26, 27, 17 });
            titleImage = GameAssets.images[1];
            buttonImage = GameAssets.images[2];
            panelImage = GameAssets.images[4];
            bandImage = GameAssets.images[3];
            arrowImage = GameAssets.images[6];
            frameImage = GameAssets.images[7];
            bgImage = GameAssets.images[8];
            itemSelected = GameAssets.images[10];
            item = GameAssets.images[11];
            itemSelectedWide = GameAssets.images[12];
            itemWide = GameAssets.images[13];
            sideImage = GameAssets.images[14];
            sideImageAlt = GameAssets.images[15];
            coinImage = GameAssets.images[16];
            markerImage0 = GameAssets.images[28];
            markerImage1 = GameAssets.images[29];
            markerImage2 = GameAssets.images[30];
            leftTab = GameAssets.images[18];
            rightTab = GameAssets.images[19];
            roundSmall = GameAssets.images[22];
            roundLarge = GameAssets.images[23];
            tileImage = GameAssets.images[24];
            tileImage2 = GameAssets.images[25];
            pillSmall = GameAssets.images[20];
            pillSmall2 = GameAssets.images[21];
            pillLarge = GameAssets.images[26];
            pillLarge2 = GameAssets.images[27];
            pointerImage = GameAssets.images[17];
            GameAssets.loadSprites(new int[] { 0, 1, 2, 3, 4, 5, 8, 13, 12, 14, 9, 10, 11, 6, 7, 16, 15 });
            cellSelected = GameAssets.sprites[0];
            cellNormal = GameAssets.sprites[1];
            indicatorSprite = GameAssets.sprites[2];
            dialogFrame = GameAssets.sprites[3];
            boxFrame = GameAssets.sprites[4];
            scrollSprite = GameAssets.sprites[5];
            iconSprite = GameAssets.sprites[8];
            circleSprite = GameAssets.sprites[13];
            roundSprite = GameAssets.sprites[12];
            badgeSprite = GameAssets.sprites[14];
            effectSprite = GameAssets.sprites[9];
            starSprite = GameAssets.sprites[10];
            bubbleSprite = GameAssets.sprites[11];
            tileSprite = GameAssets.sprites[7];
            arrowSprite = GameAssets.sprites[16];
            digitSprite = GameAssets.sprites[15];
            // setState also starts a slide-in; busy is cleared after it, so the layout step runs
            // on the next update.
            setState(SCREEN_MENU, 1);
            busy = false;
            break;
          case 1: // layout
            busy = true;
            // A width/height ratio above 0.605 gives the wide layout: 240x320 (0.75) stays wide,
            // 360x640 (0.5625) becomes narrow; the sizes listed next then force narrow regardless
            // of the ratio.
            if ((double) AppCanvas.width / AppCanvas.height > 0.605) {
              narrowScreen = false;
            } else {
              narrowScreen = true;
            }
            if (AppCanvas.width == 352 && AppCanvas.height == 416) {
              narrowScreen = true;
            } else if (AppCanvas.width == 360 && AppCanvas.height == 400) {
              narrowScreen = true;
            } else if (AppCanvas.width == 480 && AppCanvas.height >= 640 && AppCanvas.height < 800) {
              narrowScreen = true;
            }
            panelWidth = panelImage.getWidth();
            // Example: a 40-pixel soft-key image on a 320-high screen gives panelY = 320 - 40 - 20
            // = 260.
            panelY = AppCanvas.height - sideImage.getHeight() - (sideImage.getHeight() >> 1);
            panelBaseWidth = panelImage.getWidth();
            panelHeight = panelImage.getHeight();
            // baseY starts at 1.25 band heights, e.g. a 64-pixel band gives 64 + 16 = 80, and the
            // listed screen sizes push it further down by fractions of the band.
            baseY = bandImage.getHeight() + (bandImage.getHeight() >> 2);
            if (AppCanvas.width == 480 && AppCanvas.height >= 696 && AppCanvas.height < 800) {
              baseY += (bandImage.getHeight() >> 2) + (bandImage.getHeight() >> 3);
            } else if (AppCanvas.width == 240 && AppCanvas.height >= 260 && AppCanvas.height < 310) {
              baseY += bandImage.getHeight() >> 2;
            } else if (AppCanvas.width >= 360 && AppCanvas.width <= 480) {
              if (AppCanvas.height == 640) {
                baseY += bandImage.getHeight() >> 3;
              }
            }
            // Three panel images are stacked at baseTop, baseY and baseBottom; baseTop is negative
            // whenever panelHeight exceeds baseY, leaving the top panel partly off screen.
            baseTop = baseY - panelHeight;
            baseBottom = baseY + panelHeight;
            // Narrow screens draw the gameplay card at the base position; wide screens move it to
            // the top edge, with the extra panel above it wholly off screen.
            if (narrowScreen) {
              cardY = baseY;
              altTop = baseTop;
              cardEndY = baseBottom;
            } else {
              cardY = 0;
              altTop = cardY - panelHeight;
              cardEndY = cardY + panelHeight;
            }
            // Large screens (at least 480x800, 360x640 or 320x480) keep the values. Screens of at
            // least 240x320 trim a pixel from the wide card; smaller ones trim too, and below 220
            // pixels high also lift baseY by 1 and the lower panels by 2.
            if (AppCanvas.width >= 480 && AppCanvas.height >= 800
                || (AppCanvas.width >= 360 && AppCanvas.height >= 640
                || (AppCanvas.width >= 320 && AppCanvas.height >= 480))) {
            } else if (AppCanvas.width >= 240 && AppCanvas.height >= 320) {
              if (!narrowScreen) {
                --cardEndY;
              }
            } else {
              if (!narrowScreen) {
                --cardEndY;
              }
              if (AppCanvas.height < 220) {
                --baseY;
                baseBottom -= 2;
                cardEndY -= 2;
              }
            }
            // Both saved values equal the current ones here, so titleYAlt = baseY - baseY/2 and
            // titleYAlt2 = cardY - cardY/2; e.g. baseY 80 gives titleYAlt 40, and a wide card at 0
            // gives titleYAlt2 0.
            savedBaseY = baseY;
            savedCardY = cardY;
            // Example: height 320 and cardEndY 250 give cardGap 70, so footerY = 250 + 35 = 285.
            cardGap = AppCanvas.height - cardEndY;
            titleY = baseY + (panelHeight >> 1);
            titleYAlt = baseY - (savedBaseY >> 1);
            cardCenterY = cardY + (panelHeight >> 1);
            titleYAlt2 = cardY - (savedCardY >> 1);
            footerY = cardEndY + (cardGap >> 1);
            selectedIndex = 0;
            // Language grid: two cells across one panel width with three equal gaps, e.g. panel
            // 240 and cell 64 give (240 - 128) / 3 = 37, so cells start 37 and 138 pixels into the
            // panel; vertically the leftover height is split into six gaps, two of them above the
            // first row.
            int gridX = (AppCanvas.width >> 1) - (panelBaseWidth >> 1);
            int gridY = baseY;
            int gridGapX = (panelBaseWidth - (cellSelected.getWidth() << 1)) / 3;
            int gridGapY = (panelHeight - (cellSelected.getHeight() * 3)) / 6;
            int idx0 = 0;
            int idx1 = 0;
            for (int r = 0; r < 3; ++r) {
              int rowY = gridY + (gridGapY << 1) + r * (cellSelected.getHeight() + gridGapY);
              buttonRects[idx0] = new Rect(gridX + gridGapX, rowY, cellSelected.getWidth(), cellSelected.getHeight());
              buttonRects[idx0 + 1] = new Rect(gridX + (gridGapX << 1) + cellSelected.getWidth(), rowY, cellSelected.getWidth(), cellSelected.getHeight());
              idx0 += 2;
            }
            // Both boxes are the panel size minus 1/16 and 1/32 of it: a 256-wide panel gives 256
            // - 16 - 8 = 232. dialogRect is centred on titleY and textRect on cardCenterY.
            int dialogWidth = panelBaseWidth - (panelBaseWidth >> 4) - (panelBaseWidth >> 5);
            int dialogHeight = panelHeight - (panelHeight >> 4) - (panelHeight >> 5);
            int topY = titleY - (dialogHeight >> 1);
            int botY = cardCenterY - (dialogHeight >> 1);
            dialogRect = new Rect((AppCanvas.width >> 1) - (dialogWidth >> 1), topY, dialogWidth, dialogHeight);
            textRect = new Rect((AppCanvas.width >> 1) - (dialogWidth >> 1), botY, dialogWidth, dialogHeight);
            // dialogArea, used by drawDialog, is a little wider (panel minus 1/32) and starts at
            // botY, the top that centres it on the gameplay card.
            int dlgW = panelBaseWidth - (panelBaseWidth >> 5);

            // Smaller screens get a dialogArea taller by 1/32 of the panel height; below 220
            // pixels high it grows once more and is pinned to y = 1.
            if (AppCanvas.width >= 480 && AppCanvas.height >= 800
                || (AppCanvas.width >= 360 && AppCanvas.height >= 640
                || (AppCanvas.width >= 320 && AppCanvas.height >= 480))) {
            } else if (AppCanvas.width >= 240 && AppCanvas.height >= 320) {
              dialogHeight += panelHeight >> 5;
            } else {
              dialogHeight += panelHeight >> 5;
              if (AppCanvas.height < 220) {
                botY = 1;
                dialogHeight += panelHeight >> 5;
              }
            }
            dialogArea = new Rect((AppCanvas.width >> 1) - (dlgW >> 1), botY, dlgW, dialogHeight);
            int bodyInset = panelBaseWidth >> 5;
            // The title strip is 1.25 small-font lines. The body is dialogArea minus inset and
            // strip, and its bottom sits bodyInset - bodyInset/3 above the dialog bottom: an inset
            // of 7 leaves 7 - 2 = 5 pixels.
            int headerH = smallFont.getHeight() + (smallFont.getHeight() >> 2);
            int bodyW = dlgW - bodyInset;
            int bodyH = dialogHeight - (bodyInset + headerH);
            int bodyY = dialogArea.bottom() - (bodyInset - (bodyInset / 3)) - bodyH;
            dialogBodyRect = new Rect((AppCanvas.width >> 1) - (bodyW >> 1), bodyY, bodyW, bodyH);
            // Bob step is width/120, or height/160 on landscape screens: a 240-wide portrait
            // screen gives 2, so the offset swings between -4 and 4; screens under 120 pixels give
            // 0, which keeps the offset at 0.
            bobDir = 1;
            bobStep = AppCanvas.width / 120;
            if (AppCanvas.width > AppCanvas.height) {
              bobStep = AppCanvas.height / 160;
            }
            // Left soft-key x is (screen width - panel width + key width/4) / 2: screen 240, panel
            // 220 and key 40 give (20 + 10) / 2 = 15. The right key mirrors it in paintSoftKey.
            sideX = (AppCanvas.width - panelImage.getWidth() + (sideImage.getWidth() >> 2)) >> 1;
            sideOffsetY = sideImage.getHeight() >> 3;
            setState(SCREEN_MENU, 2);
            busy = false;
            break;
          case 2: // splash screens
          case 5:
            // waitTimer was set to Constants.splashDelay by setState; once it is used up a
            // slide-out starts, and updateTransition moves from substate 2 to the language grid
            // and from 5 into the game.
            if (waitTimer > 0) {
              waitTimer = (int) (waitTimer - elapsed);
            } else {
              startTransitionOut();
            }
            break;
          case 3: // language selection
            // pressTimer = 1 from keyPressed makes the slide-out start on the second update after
            // the select key, keeping the pressed-grid look on screen for one tick.
            updateBob();
            if (pressActive) {
              if (pressTimer > 0) {
                --pressTimer;
              } else {
                startTransitionOut();
              }
            }
            break;
          default:
            break;
        }
        break;
      case SCREEN_GAME:
        // blinkState toggles every 100 ms in every game substate.
        blinkCounter = (int) (blinkCounter - elapsed);
        if (blinkCounter <= 0) {
          blinkCounter = 100;
          if (blinkState == 0) {
            blinkState = 1;
          } else {
            blinkState = 0;
          }
        }
        // player.tick runs for every game substate, before the substate logic below.
        player.tick(elapsed);
        switch (substate) {
          case 0: // gameplay
            // Back-key exit set up by keyPressed: with fadeTimer 1 this branch fires on the next
            // update, resets the cursor and sets actionB, so updateTransition opens the pause menu
            // when the slide ends.
            if (fading) {
              if (fading) {
                fadeTimer = (int) (fadeTimer - elapsed);
                if (fadeTimer <= 0) {
                  fading = false;
                  cursorIndex = 0;
                  actionB = true;
                  startTransitionOut();
                }
              }
            } else if (autoActive) {
              if (autoActive) {
                // autoTimer is 1 when armed, so the slider toggles on the next update.
                autoTimer = (int) (autoTimer - elapsed);
                if (autoTimer <= 0) {
                  autoActive = false;
                  menuState.toggle();
                }
              }
            } else if (hero.active) {
              // Tutorial tick. clearInputFlags leaves the player's direction and press flags set
              // while keyHeld is true; they are cleared here instead, after hero.update and the
              // player calls have run with them.
              player.prepareFrame();
              hero.update(elapsed);
              player.updateCells(elapsed);
              if (player.animating) {
                player.updateAnimations(elapsed);
              }
              if (keyHeld) {
                keyHeld = false;
                if (player.pressedUp) {
                  player.pressedUp = false;
                }
                if (player.pressedDown) {
                  player.pressedDown = false;
                }
                if (player.pressedLeft) {
                  player.pressedLeft = false;
                }
                if (player.pressedRight) {
                  player.pressedRight = false;
                }
                if (player.pressedFire) {
                  player.pressedFire = false;
                }
                if (player.pressedStar) {
                  player.pressedStar = false;
                }
                if (player.pressedPound) {
                  player.pressedPound = false;
                }
                if (player.pressedClear) {
                  player.pressedClear = false;
                }
              }
            } else {
              // Normal play only advances while the slider is closed; the refreshes and requests
              // below still run when it is open.
              if (!menuState.open) {
                player.prepareFrame();
                // End-of-level countdown: when timedMsgTimer runs out, levelDone is set once, the
                // arrow lift for the card is prepared and a slide-out leads into substate 1. A
                // 32-pixel arrow gives msgTarget 32 - 8 - 2 = 22 and msgStep 8, so the lift takes
                // three ticks.
                if (timedMessage) {
                  if (timedMessage && timedMsgTimer > 0) {
                    timedMsgTimer = (int) (timedMsgTimer - elapsed);
                    if (timedMsgTimer <= 0) {
                      timedMsgTimer = 0;
                      if (!levelDone) {
                        levelDone = true;
                        msgTarget = arrowSprite.getHeight() - (arrowSprite.getHeight() >> 2)
                            - (arrowSprite.getHeight() >> 4);
                        msgStep = arrowSprite.getHeight() >> 2;
                        msgOffset = 0;
                        msgStage = 0;
                        startTransitionOut();
                      }
                    }
                  }
                } else if (!levelDone) {
                  // Board work stops once levelDone is set; moves and falls wait while cell
                  // animations run.
                  player.updateTimers(elapsed);
                  player.updateSpawns(elapsed);
                  player.updateCells(elapsed);
                  if (!player.animating) {
                    player.updateMoves(elapsed);
                    player.updateFalls(elapsed);
                  }
                }
                // player.mode picks the per-tick work; in mode 2 player.phase dispatches further,
                // and a frozen player skips it all.
                switch (player.mode) {
                  case 0:
                    player.updateAnimations(elapsed);
                    break;
                  case 1:
                    player.updatePhase(elapsed);
                    player.updateAnimations(elapsed);
                    break;
                  case 2:
                    if (!player.frozen) {
                      player.updatePhase(elapsed);
                      switch (player.phase) {
                        case 0:
                          player.updateDealing(elapsed);
                          break;
                        case 1:
                          player.updateSwapping(elapsed);
                          break;
                        case 2:
                          player.updateClearing(elapsed);
                          break;
                        case 3:
                          player.updateAnimations(elapsed);
                          break;
                        case 4:
                          // Phase 4 clears while credits remain and otherwise runs the bonus only
                          // when bonusReady is set.
                          if (player.credits > 0) {
                            player.updateClearing(elapsed);
                          } else if (player.bonusReady) {
                            player.updateBonus(elapsed);
                          }
                          break;
                        case 5:
                          player.updateRefill(elapsed);
                          break;
                        case 6:
                          // Bonus screen tick; transitioning is a one-shot request cleared as soon
                          // as it is seen.
                          enemies.update(elapsed);

                          if (transitioning) {
                            transitioning = false;
                            updateTransition(elapsed);
                          }
                          break;
                        default:
                          break;
                      }
                    }
                    break;
                  default:
                    break;
                }
              }
              // These refreshes run on every gameplay tick outside the tutorial, fade and
              // auto-open branches, including while the slider is open.
              player.refreshState();
              player.refreshCells();
              player.refreshHud();
              // autoRequest is consumed even when refused; it is accepted only with no level end,
              // no tutorial, no visible bonus, no pending auto-open and player.mode 0.
              if (autoRequest) {
                autoRequest = false;
                if (!levelDone && !hero.active && !enemies.visible && player.mode == 0 && !autoActive) {
                  autoTimer = 1;
                  autoActive = true;
                }
              }
              // Slide requests turn into slides here, from the update loop; reopenMenu is also
              // raised by the slider close code below.
              if (reopenMenu) {
                reopenMenu = false;
                startTransitionIn();
              }
              if (closeRequested) {
                closeRequested = false;
                startTransitionOut();
              }
            }
            // All three locals refer to menuState. While it is open, offsetX moves toward 0 by
            // slideSpeed; after it closes, offsetX moves toward slideTarget, and on arrival the
            // slider hides, the board shows and reopenMenu asks for a slide-in. Width 240 gives
            // slideSpeed 80 and slideTarget -320: 240 reaches 0 in three ticks, 0 reaches -320 in
            // four.
            Slider sliderGuard = menuState;
            Slider sliderController2 = menuState;
            Slider sliderController1 = menuState;
            if (sliderController2.visible) {
              if (sliderController1.open) {
                if (offsetX != 0) {
                  offsetX -= slideSpeed;
                  if (offsetX < 0) {
                    offsetX = 0;
                  }
                }
              } else if (offsetX != slideTarget) {
                offsetX -= slideSpeed;
                if (offsetX < slideTarget) {
                  offsetX = slideTarget;
                }
                if (offsetX == slideTarget) {
                  sliderController1.visible = false;
                  player.boardVisible = true;
                  reopenMenu = true;
                }
              }
            }
            // Scrolls the open slide-in panel.
            if (sliderGuard.open) {
              Slider sliderController = sliderGuard;
              // One small-font line per update on which the key reads as pressed, clamped to
              // 0..maxScroll; key codes 50 and 56 are the MIDP digit keys 2 and 8.
              if (Input.isActionPressed(1) || Input.isKeyPressed(50)) {
                if (sliderController.scroll > 0) {
                  sliderController.scroll -= smallFont.getHeight();
                  if (sliderController.scroll < 0) {
                    sliderController.scroll = 0;
                  }
                }
              }
              if (Input.isActionPressed(2) || Input.isKeyPressed(56)) {
                if (sliderController.scroll < sliderController.maxScroll) {
                  sliderController.scroll += smallFont.getHeight();
                  if (sliderController.scroll > sliderController.maxScroll) {
                    sliderController.scroll = sliderController.maxScroll;
                  }
                }
              }
              sliderGuard = sliderController;
            }
            break;
          case 1: // level complete
            // Reveal stages: stage 0 lasts the 250 ms set by setState, stage 1 lasts 500 ms, stage
            // 2 lasts 250 ms, and stage 3 is final. The arrow lift starts on the first tick of
            // stage 1, as soon as the timer is below 500, and stops at msgTarget.
            if (msgStage < 3) {
              timedMsgTimer = (int) (timedMsgTimer - elapsed);
              if (timedMsgTimer <= 0) {
                timedMsgTimer = 250;
                ++msgStage;
                if (msgStage == 1) {
                  timedMsgTimer = 500;
                }
              }
              if (msgStage == 1 && timedMsgTimer < 500 && msgOffset != msgTarget) {
                msgOffset += msgStep;
                if (msgOffset > msgTarget) {
                  msgOffset = msgTarget;
                }
              }
            }
            player.refreshState();
            break;
          case 2: // pause menu
            // After a select, cooldown counts two updates while the chosen label shows in the
            // larger font; then any item 0..3 starts a slide-out and updateTransition acts on
            // cursorIndex. A later tick here with no cooldown, or setState on re-entry, clears
            // pendingItem.
            updateBob();
            if (cooldown > 0) {
              --cooldown;
              if (cooldown <= 0) {
                switch (pendingItem) {
                  case 0:
                    startTransitionOut();
                    break;
                  case 1:
                    startTransitionOut();
                    break;
                  case 2:
                    startTransitionOut();
                    break;
                  case 3:
                    startTransitionOut();
                    break;
                  default:
                    break;
                }
              }
            } else if (pendingItem != -1) {
              pendingItem = -1;
            }
            break;
          case 4: // scrolling help text
            // Scrolling acts on every second update: with holdTick 0 one line is scrolled up or
            // down and holdTick becomes 1; the next update only resets it. Scrolling stops at 0
            // and at scrollMax.
            if (holdTick < 1) {
              ++holdTick;
              if ((Input.isActionPressed(1) || Input.isKeyPressed(50)) && scrollPos > 0) {
                scrollPos -= smallFont.getHeight();
                if (scrollPos < 0) {
                  scrollPos = 0;
                }
              }
              if (!Input.isActionPressed(2) && !Input.isKeyPressed(56) || scrollPos >= scrollMax) {
                break;
              }
              scrollPos += smallFont.getHeight();
              if (scrollPos > scrollMax) {
                scrollPos = scrollMax;
              }
              break;
            }
            holdTick = 0;
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    // Flash timers run in every state, so a key flash ends 50 ms after it starts whatever state
    // follows.
    if (flashing) {
      flashTimer = (int) (flashTimer - elapsed);
      if (flashTimer <= 0) {
        flashing = false;
      }
    }
    if (blinking) {
      blinkTimer = (int) (blinkTimer - elapsed);
      if (blinkTimer <= 0) {
        blinking = false;
      }
    }
    if (screen == SCREEN_GAME && substate == 4) {
      // The help text is repainted only every second update.
      if (tickCount >= 1) {
        tickCount = 0;
        return;
      }
      ++tickCount;
    }
    ((Canvas) this.canvas).repaint();
    return;
  }

  private void updateBob() {
    // bobOffset changes on every second call; with bobStep 2 it runs 2, 4, then back through 2, 0,
    // -2, -4 and up again.
    ++bobTick;
    if (bobTick > 1) {
      bobTick = 0;
      if (bobDir > 0) {
        bobOffset += bobStep;
        if (bobOffset >= bobStep << 1) {
          bobDir = -1;
        }
      } else {
        bobOffset -= bobStep;
        if (bobOffset <= -(bobStep << 1)) {
          bobDir = 1;
        }
      }
    }
  }

  /** Starts countdown message and timer. */
  public static void startCountdown() {
    // 250 ms before the update loop marks the level done; it only counts down in gameplay while no
    // tutorial, fade, auto-open or open slider is active.
    timedMsgTimer = 250;
    timedMessage = true;
  }

  /** Renders menus, dialogs, HUD and transitions. */
  public final void paint(Graphics g) {
    // Draws in three passes: the panel backdrop, the content of the current state and, last, the
    // soft keys and HUD on top.
    Graphics g2 = g;
    // The black fill waits for panelImage, and the panel stack is skipped in menu substates 0 and
    // 1.
    if (panelImage != null) {
      g2.setColor(0x00000000);
      g2.fillRect(0, 0, AppCanvas.width, AppCanvas.height);
      if (screen != SCREEN_MENU
          || substate != 0 && substate != 1) {
        boolean hudPanels = false;
        if (screen == SCREEN_GAME
            && (substate == 0 || substate == 1)) {
          hudPanels = true;
        }
        // Gameplay and level-complete draw the card stack (cardY and cardEndY, plus the top panel
        // and band on narrow screens); all other states draw the base stack, with the band
        // everywhere except the menu.
        if (hudPanels) {
          if (narrowScreen) {
            g2.drawImage(panelImage, AppCanvas.width >> 1, altTop, Graphics.HCENTER | Graphics.TOP);
          }
          g2.drawImage(panelImage, AppCanvas.width >> 1, cardY, Graphics.HCENTER | Graphics.TOP);
          g2.drawImage(panelImage, AppCanvas.width >> 1, cardEndY, Graphics.HCENTER | Graphics.TOP);
          if (narrowScreen) {
            // Band centred on its title line and raised by a further 1/32 of its height.
            int bandTopAlt = titleYAlt2 - (bandImage.getHeight() >> 1) - (bandImage.getHeight() >> 5);
            g2.drawImage(bandImage, AppCanvas.width >> 1, bandTopAlt, Graphics.HCENTER | Graphics.TOP);
          }
        } else {
          g2.drawImage(panelImage, AppCanvas.width >> 1, baseTop, Graphics.HCENTER | Graphics.TOP);
          g2.drawImage(panelImage, AppCanvas.width >> 1, baseY, Graphics.HCENTER | Graphics.TOP);
          g2.drawImage(panelImage, AppCanvas.width >> 1, baseBottom, Graphics.HCENTER | Graphics.TOP);
          if (screen != SCREEN_MENU) {
            int bandTopMain = titleYAlt - (bandImage.getHeight() >> 1) - (bandImage.getHeight() >> 5);
            g2.drawImage(bandImage, AppCanvas.width >> 1, bandTopMain, Graphics.HCENTER | Graphics.TOP);
          }
        }
      }
    }
    switch (screen) {
      case SCREEN_MENU:
        switch (substate) {
          case 2: // first splash
            Graphics g3 = g;
            // The first splash image slides with offsetX; the second splash below does not.
            int imgY = titleY - (buttonImage.getHeight() >> 1);
            g3.drawImage(buttonImage, offsetX + (AppCanvas.width >> 1), imgY,
                Graphics.HCENTER | Graphics.TOP);
            break;
          case 3: // language grid
            Graphics grid = g;
            // While pressActive is set every cell uses the normal sprite, so the highlight
            // disappears until the slide-out; each cell shows frame Constants.flagFrames[i].
            for (int i = 0; i < 6; ++i) {
              if (pressActive || i != selectedIndex) {
                cellNormal.setFrame(Constants.flagFrames[i]);
                cellNormal.setPosition(offsetX + buttonRects[i].x, buttonRects[i].y);
                cellNormal.paint(grid);
              } else {
                cellSelected.setFrame(Constants.flagFrames[i]);
                cellSelected.setPosition(offsetX + buttonRects[i].x, buttonRects[i].y);
                cellSelected.paint(grid);
              }
            }
            break;
          case 5: // second splash
            Graphics infoG = g;
            int infoY = titleY - (titleImage.getHeight() >> 1);
            infoG.drawImage(titleImage, AppCanvas.width >> 1, infoY, Graphics.HCENTER | Graphics.TOP);
            break;
          default:
            break;
        }
        break;
      case SCREEN_GAME:
        // The board is drawn first so tutorial text, hint frames and markers land on top of it.
        if (substate == 0
            && player.boardVisible) {
          player.paint(g);
        }
        switch (substate) {
          case 0: // game scene
            Graphics gameG = g;
            // Tutorial: the listed steps draw the dialog with titleHint and the wrapped messageBox
            // lines centred on the body box; step 1 shows titleImage instead of text. Both move
            // with the screen slide and hero.offsetX.
            if (hero.active) {
              Graphics playG = gameG;
              int heroX = offsetX + hero.offsetX + (AppCanvas.width >> 1);
              int textY = dialogBodyRect.centerY();
              switch (hero.step) {
                case 1:
                  drawDialog(playG, titleHint, true, false);
                  if (messageBox != null) {
                    playG.drawImage(titleImage, heroX, textY - (titleImage.getHeight() >> 1),
                        Graphics.HCENTER | Graphics.TOP);
                  }
                  break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 10:
                case 11:
                case 17:
                case 18:
                case 19:
                case 22:
                  drawDialog(playG, titleHint, true, false);
                  if (messageBox != null) {
                    int txtY = textY - (messageBox.getHeight() >> 1);
                    if (messageBox.getLineCount() > 0) {
                      for (int i = 0; i < messageBox.getLineCount(); ++i) {
                        mediumFont.drawChars(playG, messageBox.getLine(i).toCharArray(), heroX,
                            txtY + i * mediumFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
                      }
                    }
                  }
                  break;
                default:
                  break;
              }
              // Per-step highlight and pointer; the numbers are passed to Hero unchanged, and
              // steps without a case draw neither.
              switch (hero.step) {
                case 2:
                  Hero.drawHighlight(playG, 4);
                  break;
                case 3:
                case 4:
                case 5:
                  Hero.drawHighlight(playG, 1);
                  Hero.drawPointer(playG, 1, true, false);
                  break;
                case 6:
                  Hero.drawPointer(playG, 1, false, true);
                  break;
                case 7:
                case 8:
                  Hero.drawHighlight(playG, 2);
                  Hero.drawPointer(playG, 2, true, false);
                  break;
                case 9:
                  Hero.drawPointer(playG, 2, false, true);
                  break;
                case 10:
                  Hero.drawHighlight(playG, 3);
                  break;
                case 11:
                  Hero.drawPointer(playG, 5, true, false);
                  break;
                case 12:
                  Hero.drawPointer(playG, 5, true, false);
                  break;
                case 17:
                  Hero.drawHighlight(playG, 0);
                  break;
                case 18:
                  Hero.drawPointer(playG, 0, true, false);
                  break;
                case 19:
                  Hero.drawPointer(playG, 4, true, false);
                  break;
                case 20:
                  Hero.drawPointer(playG, 4, false, true);
                  break;
                case 21:
                  Hero.drawPointer(playG, 0, false, true);
                  break;
                case 22:
                  Hero.drawHighlight(playG, 0);
                  Hero.drawPointer(playG, 3, true, false);
                  break;
                case 23:
                  Hero.drawPointer(playG, 3, false, true);
                  break;
                default:
                  break;
              }
            }
            Graphics bonusG = g;
            // Hint frames only show when no screen or tutorial slide runs and neither the slider
            // nor the bonus screen is visible.
            if (!slidingIn && !slidingOut) {
              if (!hero.slidingIn && !hero.slidingOut) {
                if (!menuState.visible && !enemies.visible) {
                  if (player.hintVisible) {
                    switch (player.hintTarget) {
                      case 0:
                        drawImageFrame(bonusG, offsetX + player.roundButton.centerX(),
                            player.roundButton.centerY(), roundSmall, false);
                        break;
                      case 1:
                        drawImageFrame(bonusG, offsetX + player.pillButton.centerX(),
                            player.pillButton.centerY(), pillSmall, false);
                        break;
                      case 2:
                        drawCircleFrame(bonusG, offsetX + player.leftCircle.centerX(), player.leftCircle.centerY(),
                            circleSprite);
                        break;
                      case 3:
                        drawCircleFrame(bonusG, offsetX + player.rightCircle.centerX(), player.rightCircle.centerY(),
                            circleSprite);
                        break;
                      case 4:
                        drawImageFrame(bonusG, offsetX + player.tileButton.centerX(), player.tileButton.centerY(),
                            tileImage, false);
                        break;
                      case 5:
                        drawSpriteFrame(bonusG, offsetX + player.firstRoundButton.centerX(),
                            player.firstRoundButton.centerY(), roundSprite);
                        break;
                      case 6:
                        drawSpriteFrame(bonusG, offsetX + player.secondRoundButton.centerX(),
                            player.secondRoundButton.centerY(), roundSprite);
                        break;
                      case 10:
                        drawImageFrame(bonusG, offsetX + player.largePillButton.centerX(),
                            player.largePillButton.centerY(), pillLarge, true);
                        break;
                      default:
                        // Other hint targets inside the range of Constants.tabTargets map to
                        // tabButtons by their distance from its first entry: the first entry uses
                        // tabButtons[0], the next value tabButtons[1].
                        if (player.hintTarget >= Constants.tabTargets[0]
                            && player.hintTarget <= Constants.tabTargets[Constants.tabTargets.length - 1]) {
                          int idx = player.hintTarget - Constants.tabTargets[0];
                          drawImageFrame(bonusG, offsetX + player.tabButtons[idx].centerX(),
                              player.tabButtons[idx].centerY(), leftTab, false);
                        }
                        break;
                    }
                  }
                }
              }
            }
            // Overlays replace the board; the slider wins over the bonus screen if both are
            // visible.
            if (!player.boardVisible) {
              if (menuState.visible) {
                menuState.paint(g);
              } else if (enemies.visible) {
                enemies.paint(g);
              }
            }
            if (player.markerEnabled) {
              Player playerRef4 = player;
              Graphics markerG = g;
              Player playerLocal = playerRef4;
              if (playerRef4.markerVisible) {
                // The marker follows the screen and tutorial slides horizontally and is centred on
                // player.markerY; types other than 0, 1 and 2 draw nothing.
                int markerX = offsetX + hero.offsetX + (AppCanvas.width >> 1);
                int markerY = playerLocal.markerY;
                if (playerLocal.markerType == 0) {
                  markerG.drawImage(markerImage0, markerX - (markerImage0.getWidth() >> 1),
                      markerY - (markerImage0.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
                } else if (playerLocal.markerType == 1) {
                  markerG.drawImage(markerImage1, markerX - (markerImage1.getWidth() >> 1),
                      markerY - (markerImage1.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
                } else if (playerLocal.markerType == 2) {
                  markerG.drawImage(markerImage2, markerX - (markerImage2.getWidth() >> 1),
                      markerY - (markerImage2.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
                }
              }
            }
            break;
          case 1: // level complete
            Graphics doneG = g;
            // Level-complete card in textRect. The title sits 1.75 arrow heights above the centre,
            // e.g. a 32-pixel arrow gives cy - 64 + 8 = cy - 56, and half a line lower on screens
            // smaller than 240x320.
            int cx = offsetX + (AppCanvas.width >> 1);
            int cy = cardCenterY;
            BitmapFont.drawFrame(doneG, boxFrame, textRect);
            int titleYDone = cy - (arrowSprite.getHeight() << 1) + (arrowSprite.getHeight() >> 2);
            if (AppCanvas.width < 240 || AppCanvas.height < 320) {
              titleYDone += mediumFont.getHeight() >> 1;
            }
            mediumFont.drawChars(doneG, titleText.toCharArray(), cx, titleYDone,
                Graphics.HCENTER | Graphics.TOP);
            if (msgStage >= 2) {
              int infoYDone = cy + arrowSprite.getHeight();
              mediumFont.drawChars(doneG, messageBox.getLine(0).toCharArray(), cx, infoYDone,
                  Graphics.HCENTER | Graphics.TOP);
              mediumFont.drawChars(doneG, messageBox.getLine(1).toCharArray(), cx, infoYDone + mediumFont.getHeight(),
                  Graphics.HCENTER | Graphics.TOP);
              if (messageBox.getLineCount() > 2) {
                mediumFont.drawChars(doneG, messageBox.getLine(2).toCharArray(), cx,
                    infoYDone + (mediumFont.getHeight() << 1), Graphics.HCENTER | Graphics.TOP);
              }
            }
            if (msgStage >= 1) {
              // Frame 5 stays at the centre and frame 0 is drawn over it, raised by msgOffset as
              // stage 1 animates.
              int arrowY = cy + (arrowSprite.getHeight() >> 3);
              arrowSprite.setFrame(5);
              arrowSprite.setPosition(cx - (arrowSprite.getWidth() >> 1), arrowY - (arrowSprite.getHeight() >> 1));
              arrowSprite.paint(doneG);
              arrowSprite.setFrame(0);
              arrowSprite.setPosition(cx - (arrowSprite.getWidth() >> 1), arrowY - (arrowSprite.getHeight() >> 1) - msgOffset);
              arrowSprite.paint(doneG);
            }
            if (msgStage >= 3) {
              // From stage 3 two large-font lines end at footerY, inside the gap below the card.
              int footerY2 = footerY - largeFont.getHeight();
              largeFont.drawChars(doneG, messageLine1.toCharArray(), cx, footerY2,
                  Graphics.HCENTER | Graphics.TOP);
              largeFont.drawChars(doneG, messageLine2.toCharArray(), cx, footerY2 + largeFont.getHeight(),
                  Graphics.HCENTER | Graphics.TOP);
            }
            break;
          case 2: // pause menu
            Graphics pauseG = g;
            // Each item draws its selected or normal image, wide or narrow by wideItems; the label
            // uses the medium font only while that item is both under the cursor and pending after
            // select.
            for (int i = 0; i < menuRects.length; ++i) {
              int itemX;
              int itemY;
              if (i == cursorIndex) {
                if (wideItems) {
                  pauseG.drawImage(itemSelectedWide, offsetX + menuRects[i].x, menuRects[i].y,
                      Graphics.LEFT | Graphics.TOP);
                } else {
                  pauseG.drawImage(itemSelected, offsetX + menuRects[i].x, menuRects[i].y,
                      Graphics.LEFT | Graphics.TOP);
                }
              } else if (wideItems) {
                pauseG.drawImage(itemWide, offsetX + menuRects[i].x, menuRects[i].y,
                    Graphics.LEFT | Graphics.TOP);
              } else {
                pauseG.drawImage(item, offsetX + menuRects[i].x, menuRects[i].y,
                    Graphics.LEFT | Graphics.TOP);
              }
              itemX = offsetX + menuRects[i].centerX();
              itemY = menuRects[i].centerY() - (smallFont.getHeight() >> 1);
              if (i == cursorIndex && i == pendingItem) {
                mediumFont.drawChars(pauseG, menuLabels[i].toCharArray(), itemX, itemY,
                    Graphics.HCENTER | Graphics.TOP);
              } else {
                smallFont.drawChars(pauseG, menuLabels[i].toCharArray(), itemX, itemY,
                    Graphics.HCENTER | Graphics.TOP);
              }
            }
            break;
          case 3: // confirmation dialogs
          case 6:
            Graphics quitG = g;
            drawDialogArea(quitG);
            // Lines are centred as a block on titleY: three 14-pixel lines start at titleY - 21.
            int totalHeight = mediumFont.getHeight() * messageBox.getLineCount();
            int startY = titleY - (totalHeight >> 1);
            if (messageBox.getLineCount() > 0) {
              for (int i = 0; i < messageBox.getLineCount(); ++i) {
                mediumFont.drawChars(quitG, messageBox.getLine(i).toCharArray(),
                    offsetX + (AppCanvas.width >> 1), startY, Graphics.HCENTER | Graphics.TOP);
                startY += mediumFont.getHeight();
              }
            }
            break;
          case 4: // scrolling help text
            Graphics optionsG = g;
            drawDialogArea(optionsG);
            // The body is skipped while busy is set.
            if (!busy) {
              Graphics scrollG = optionsG;
              GameScreen ref2 = this;
              scrollG.setClip(0, ref2.scrollTop, AppCanvas.width, ref2.scrollHeight);
              int lineOffset = mediumFont.getHeight() >> 1;
              if (messageBox != null) {
                for (int i = 0; i < messageBox.getLineCount(); ++i) {
                  int lineY = ref2.scrollTop + i * mediumFont.getHeight() - ref2.scrollPos + lineOffset;
                  if (lineY > ref2.dialogRect.y
                      && lineY + mediumFont.getHeight() < ref2.dialogRect.bottom()) {
                    mediumFont.drawChars(scrollG, messageBox.getLine(i).toCharArray(),
                        offsetX + (AppCanvas.width >> 1), lineY, Graphics.HCENTER | Graphics.TOP);
                  }
                }
              }
              // The clip is restored to the full screen before the arrows, which sit outside the
              // window; the up arrow shows once scrolled, the down arrow while more text remains.
              scrollG.setClip(0, 0, AppCanvas.width, AppCanvas.height);
              if (ref2.scrollPos > 0) {
                scrollSprite.setFrame(2);
                scrollSprite.setPosition(offsetX + ref2.scrollRects[0].x, ref2.scrollRects[0].y);
                scrollSprite.paint(scrollG);
              }
              if (ref2.scrollPos < ref2.scrollMax) {
                scrollSprite.setFrame(3);
                scrollSprite.setPosition(offsetX + ref2.scrollRects[1].x, ref2.scrollRects[1].y);
                scrollSprite.paint(scrollG);
              }
            }
            break;
          case 5: // about
            Graphics langG = g;
            if (messageBox != null) {
              // About screen: itemWidth is used as the image's top y, half of spacing above
              // dialogRect's centre; the two text lines start two small lines above the point half
              // of spacing below that centre.
              int itemWidth = dialogRect.centerY() - (spacing >> 1);
              langG.drawImage(buttonImage, offsetX + dialogRect.centerX() - (buttonImage.getWidth() >> 1), itemWidth,
                  Graphics.LEFT | Graphics.TOP);
              int itemHeight = dialogRect.centerY() + (spacing >> 1) - (smallFont.getHeight() << 1);
              String label = messageBox.getLine(0);
              smallFont.drawChars(langG, label.toCharArray(),
                  offsetX + (AppCanvas.width >> 1) - (smallFont.charsWidth(label.toCharArray()) >> 1),
                  itemHeight, Graphics.LEFT | Graphics.TOP);
              itemHeight += smallFont.getHeight() + (smallFont.getHeight() >> 2);
              label = messageBox.getLine(1);
              largeFont.drawChars(langG, label.toCharArray(),
                  offsetX + (AppCanvas.width >> 1) - (largeFont.charsWidth(label.toCharArray()) >> 1),
                  itemHeight, Graphics.LEFT | Graphics.TOP);
            }
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    // Soft keys and HUD are drawn after the content so they stay on top; each state returns once
    // its keys are drawn.
    Graphics g4 = g;
    switch (screen) {
      case SCREEN_MENU:
        switch (substate) {
          case 3:
            paintHud(g4);
            return;
          default:
            return;
        }
      case SCREEN_GAME:
        switch (substate) {
          case 0:
            // While the slider is visible only its open state gets a right key, and the tutorial
            // HUD is skipped.
            if (menuState.visible) {
              if (menuState.open) {
                paintSoftKey(g4);
              }
              return;
            }
            // The left key shows during tutorial steps that display text, unless the player has
            // finished or won or a countdown runs; the right key (coin) shows until levelDone.
            if (!player.finished && !player.won && !timedMessage && hero.active) {
              switch (hero.step) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 10:
                case 11:
                case 17:
                case 18:
                case 19:
                case 22:
                  paintHud(g4);
                  break;
                default:
                  break;
              }
            }
            if (!levelDone) {
              paintSoftKey(g4);
            }
            return;
          case 1:
            // The level-complete card gets the left key only once levelDone is set.
            if (levelDone) {
              paintHud(g4);
            }
            return;
          case 2:
            paintHud(g4);
            paintSoftKey(g4);
            return;
          case 3:
          case 6:
            paintHud(g4);
            paintSoftKey(g4);
            return;
          case 4:
          case 5:
            paintSoftKey(g4);
            return;
          default:
            return;
        }
      default:
        break;
    }
  }

  private static void drawCircleFrame(Graphics g, int cx, int cy, Sprite frame) {
    // Ellipse at 7/8 of the sprite size, nudged up-left by 1/32 of it: a 64-pixel sprite gives a
    // 56-pixel ring shifted 2 pixels, or 3 on screens below all three large size classes.
    g.setColor(0x00FFFFFF);
    int frameX = -(frame.getWidth() >> 5);
    int frameY = -(frame.getHeight() >> 5);
    int frameW = frame.getWidth() - (frame.getWidth() >> 3);
    int frameH = frame.getHeight() - (frame.getHeight() >> 3);
    if ((AppCanvas.width < 480 || AppCanvas.height < 800)
        && (AppCanvas.width < 360 || AppCanvas.height < 640)
        && (AppCanvas.width < 320 || AppCanvas.height < 480)) {
      --frameX;
      --frameY;
    }
    g.drawArc(cx - (frameW >> 1) + frameX, cy - (frameH >> 1) + frameY, frameW, frameH, 0, 360);
  }

  private static void drawImageFrame(Graphics g, int cx, int cy, Image img, boolean large) {
    g.setColor(0x00FFFFFF);
    // Corner radius is 3/16 of the width for large images and 1/4 otherwise, so 48 pixels gives 9
    // or 12. Below the two largest size classes the round images get a pixel of width or height
    // tweak per class, and the smaller classes shift the frame left.
    int radius = large ? (img.getWidth() >> 3) + (img.getWidth() >> 4) : img.getWidth() >> 2;
    int frameX = 0;
    int frameW = img.getWidth();
    int frameH = img.getHeight();
    if ((AppCanvas.width >= 480 && AppCanvas.height >= 800
        || (AppCanvas.width >= 360 && AppCanvas.height >= 640)) ) {

    } else if (AppCanvas.width >= 320 && AppCanvas.height >= 480) {
      if (img == roundSmall || img == roundLarge) {
        --frameW;
        --frameX;
      }
    } else if (AppCanvas.width >= 240 && AppCanvas.height >= 320) {
      --frameX;
      if (img == roundSmall || img == roundLarge) {
        --frameW;
        ++frameX;
      }
    } else {
      --frameX;
      if (img == roundSmall || img == roundLarge) {
        ++frameW;
        ++frameH;
        --cy;
      }
    }

    g.drawRoundRect(cx - (frameW >> 1) + frameX, cy - (frameH >> 1), frameW, frameH, radius,
        radius);
  }


  private static void drawSpriteFrame(Graphics g, int cx, int cy, Sprite frame) {
    // Rounded frame at 15/16 of the sprite with a radius of half its width, nudged up-left by
    // 1/32; 320x480-class screens trim a pixel of width, 240x320-class screens shift a further
    // pixel up-left, and the smallest get no tweak.
    int radius = frame.getWidth() >> 1;
    int frameX = -(frame.getWidth() >> 5);
    int frameY = -(frame.getHeight() >> 5);
    int frameW = frame.getWidth() - (frame.getWidth() >> 4);
    int frameH = frame.getHeight() - (frame.getHeight() >> 4);
    if ((AppCanvas.width >= 480 && AppCanvas.height >= 800
        || (AppCanvas.width >= 360 && AppCanvas.height >= 640))) {
    } else if (AppCanvas.width >= 320 && AppCanvas.height >= 480) {
      --frameW;
    } else if (AppCanvas.width >= 240 && AppCanvas.height >= 320) {
      --frameX;
      --frameY;
    }
    g.setColor(0x00FFFFFF);
    g.drawRoundRect(cx - (frameW >> 1) + frameX, cy - (frameH >> 1) + frameY, frameW, frameH,
        radius, radius);
  }

  /** Draws a rounded frame around a sprite. */
  public static void drawRoundFrame(Graphics g, int cx, int cy, Sprite frame) {
    // Frame 1/16 wider and 1/8 taller than the sprite, raised by 1/32; screens below 240x320 add a
    // pixel of width and shift it left by one.
    int radius = frame.getWidth() >> 1;
    int frameX = 0;
    int frameY = -(frame.getHeight() >> 5);
    int frameW = frame.getWidth() + (frame.getWidth() >> 4);
    int frameH = frame.getHeight() + (frame.getHeight() >> 3);
    if (AppCanvas.width >= 240 && AppCanvas.height >= 320
        && (AppCanvas.width >= 240 && AppCanvas.height >= 320)) {

    } else {
      ++frameW;
      --frameX;
    }
    g.setColor(0x00FFFFFF);
    g.drawRoundRect(cx - (frameW >> 1) + frameX, cy - (frameH >> 1) + frameY, frameW, frameH,
        radius, radius);
  }

  private void startFlash() {
    // Left soft key shows its pressed image for 50 ms.
    flashTimer = 50;
    flashing = true;
  }

  private static void startFlashAlt() {
    // Right soft-key counterpart of startFlash.
    blinkTimer = 50;
    blinking = true;
  }

  private void paintHud(Graphics g) {
    // Left soft key: sideImage while flashing, else sideImageAlt, at sideX and sideOffsetY above
    // the bottom, with indicator frame 9 centred on it.
    if (flashing) {
      g.drawImage(sideImage, sideX, AppCanvas.height - sideImage.getHeight() - sideOffsetY,
          Graphics.LEFT | Graphics.TOP);
    } else {
      g.drawImage(sideImageAlt, sideX, AppCanvas.height - sideImageAlt.getHeight() - sideOffsetY,
          Graphics.LEFT | Graphics.TOP);
    }
    indicatorSprite.setFrame(9);
    indicatorSprite.setPosition(
        sideX + (sideImage.getWidth() >> 1) - (indicatorSprite.getWidth() >> 1),
        AppCanvas.height - (sideImage.getHeight() >> 1) - (indicatorSprite.getHeight() >> 1)
            - sideOffsetY);
    indicatorSprite.paint(g);
  }

  private void paintSoftKey(Graphics g) {
    // Right soft key, mirrored from sideX. The indicator frame is 5 in the menu, level-complete
    // and dialogs, 10 in the pause menu and 6 otherwise; plain gameplay without the slider draws
    // the coin image instead and skips the key.
    boolean draw = true;
    switch (screen) {
      case SCREEN_MENU:
        indicatorSprite.setFrame(5);
        break;
      case SCREEN_GAME:
        if (substate == 0) {
          if (!menuState.visible) {
            draw = false;
            // The coin sits panelX in from the right edge and panelY up from the bottom; small
            // screens 176 wide or less move it one more pixel right.
            int panelX = sideX >> 2;
            int panelY = sideOffsetY >> 1;
            if (AppCanvas.width < 240 || AppCanvas.height < 320) {
              if (AppCanvas.width <= 176) {
                --panelX;
              }
            }
            int panelPosX = AppCanvas.width - coinImage.getWidth() - panelX;
            boolean noCoin = false;
            // The listed sizes place the coin inside the panel's right edge, an eighth of its own
            // width in.
            if (AppCanvas.width == 320 && AppCanvas.height >= 224 && AppCanvas.height <= 240) {
              noCoin = true;
            } else if (AppCanvas.width == 352 && AppCanvas.height == 416) {
              noCoin = true;
            } else if (AppCanvas.width == 208 && AppCanvas.height == 208) {
              noCoin = true;
            } else if (AppCanvas.width == 240 && AppCanvas.height == 260) {
              noCoin = true;
            } else if (AppCanvas.width == 240 && AppCanvas.height >= 287 && AppCanvas.height <= 308) {
              noCoin = true;
            }
            if (noCoin) {
              panelPosX = (AppCanvas.width >> 1) + (panelImage.getWidth() >> 1)
                  - coinImage.getWidth() - (coinImage.getWidth() >> 3);
            }
            // The coin's left edge may not pass the panel's right edge minus 3/4 of the coin
            // width: screen 240, panel 220 and coin 32 cap x at 120 + 110 - 16 - 8 = 206.
            if (panelPosX > (AppCanvas.width >> 1) + (panelImage.getWidth() >> 1)
                - (coinImage.getWidth() >> 1) - (coinImage.getWidth() >> 2)) {
              panelPosX = (AppCanvas.width >> 1) + (panelImage.getWidth() >> 1)
                  - (coinImage.getWidth() >> 1) - (coinImage.getWidth() >> 2);
            }
            g.drawImage(coinImage, panelPosX, AppCanvas.height - coinImage.getHeight() - panelY,
                Graphics.LEFT | Graphics.TOP);
            break;
          }
        } else {
          if (substate == 2) {
            indicatorSprite.setFrame(10);
            break;
          }
          if (substate == 6 || substate == 1 || substate == 3) {
            indicatorSprite.setFrame(5);
            break;
          }
        }
        indicatorSprite.setFrame(6);
        break;
      default:
        break;
    }
    if (draw) {
      // blinking, set by startFlashAlt, shows the pressed image.
      if (blinking) {
        g.drawImage(sideImage, AppCanvas.width - sideImage.getWidth() - sideX,
            AppCanvas.height - sideImage.getHeight() - sideOffsetY, Graphics.LEFT | Graphics.TOP);
      } else {
        g.drawImage(sideImageAlt, AppCanvas.width - sideImageAlt.getWidth() - sideX,
            AppCanvas.height - sideImageAlt.getHeight() - sideOffsetY, Graphics.LEFT | Graphics.TOP);
      }
      indicatorSprite.setPosition(
          AppCanvas.width - sideImage.getWidth() - sideX
              + (sideImage.getWidth() >> 1) - (indicatorSprite.getWidth() >> 1),
          AppCanvas.height - (sideImage.getHeight() >> 1) - (indicatorSprite.getHeight() >> 1)
              - sideOffsetY);
      indicatorSprite.paint(g);
    }
  }

  private static void startTransitionIn() {
    // Speed and target are computed once, from the width at first use: width 240 gives 80 and
    // -320. Content starts one screen width to the right, and updateTransition snaps offsetX to 0
    // after 50 ms; the offsets and flags of nine board columns are cleared as well.
    if (slideTimer <= 0) {
      if (slideSpeed == 0) {
        slideSpeed = AppCanvas.width / 3;
      }
      if (slideTarget == 0) {
        slideTarget = -(AppCanvas.width + AppCanvas.width / 3);
      }
      slideTimer = 50;
      slidingIn = true;
      slidingOut = false;
      offsetX = AppCanvas.width;
      for (int i = 0; i < 9; ++i) {
        player.columnOffsets[i] = 0;
        player.columnFlags[i] = false;
      }
    }
  }

  private static void startTransitionOut() {
    // offsetX stays where it is; after 50 ms updateTransition jumps it to slideTarget, which the
    // first setState call has set through startTransitionIn.
    if (slideTimer <= 0) {
      if (slideSpeed == 0) {
        slideSpeed = AppCanvas.width / 3;
      }
      slideTimer = 50;
      slidingIn = false;
      slidingOut = true;
    }
  }

  private void updateTransition(long elapsed) {
    // Slides are timer-only here: after 50 ms a slide-in snaps offsetX to 0, and a slide-out snaps
    // it to slideTarget and then picks the next state from the current one.
    if (slidingIn) {
      slideTimer = (int) (slideTimer - elapsed);
      if (slideTimer <= 0) {
        offsetX = 0;
        slidingIn = false;
      }
      return;
    } else if (slidingOut) {
      slideTimer = (int) (slideTimer - elapsed);
      if (slideTimer <= 0) {
        offsetX = slideTarget;
        slidingOut = false;
        if (screen == SCREEN_MENU) {
          // Menu flow: first splash to language grid, grid to second splash after loading strings
          // and starting sound, second splash into the game.
          if (substate == 2) {
            setState(0, 3);
            return;
          }
          if (substate == 3) {
            // Strings are loaded from the chosen selectedIndex before setState builds any text for
            // later states.
            loadStrings();
            SaveData.promptPending = false;
            AppCanvas.sound.load();
            AppCanvas.sound.play();
            setState(0, 5);
            return;
          }
          if (substate == 4) {
            setState(0, 5);
            return;
          }
          if (substate != 5) {
            return;
          }
          GameScreen ref2 = this;
          // First entry into the game: the grid sprites are dropped, help, about and pause layouts
          // are built, the game objects are initialised, and a save is restored or a new game set
          // up.
          busy = true;
          GameAssets.releaseSprites(new int[] { 0, 1 });

          ref2.cellSelected = null;
          ref2.cellNormal = null;
          System.gc();
          // Help window: frameHalf is 1.5 arrow heights, so a 180-high dialogRect and a 16-pixel
          // arrow give scrollHeight 180 - 48 = 132, centred on titleY with an arrow just above and
          // below.
          int centerY = ref2.titleY;
          ref2.dialogTop = ref2.dialogRect.height;
          int frameHalf = scrollSprite.getHeight() + (scrollSprite.getHeight() >> 1);
          ref2.scrollHeight = ref2.dialogTop - (frameHalf << 1);
          ref2.scrollTop = centerY - (ref2.scrollHeight >> 1);
          int upperY = centerY - (ref2.scrollHeight >> 1) - (frameHalf >> 1) - (scrollSprite.getHeight() >> 1);
          int lowerY = centerY + (ref2.scrollHeight >> 1) + (frameHalf >> 1) - (scrollSprite.getHeight() >> 1);
          ref2.scrollRects[0] = new Rect((AppCanvas.width >> 1) - (scrollSprite.getWidth() >> 1),
              upperY, scrollSprite.getWidth(), scrollSprite.getHeight());
          ref2.scrollRects[1] = new Rect((AppCanvas.width >> 1) - (scrollSprite.getWidth() >> 1),
              lowerY, scrollSprite.getWidth(), scrollSprite.getHeight());
          ref2.spacing = buttonImage.getHeight() + (smallFont.getHeight() << 2);
          // init runs before the restore below, which writes into these same objects.
          enemies.init();
          menuState.init();
          player.init();
          ref2.wideItems = false;
          // Longer labels in these languages get the wide item images.
          if (GameAssets.language.compareTo("de") == 0
              || GameAssets.language.compareTo("fr") == 0
              || GameAssets.language.compareTo("es") == 0) {
            ref2.wideItems = true;
          }
          int menuW = itemSelected.getWidth();
          int menuH = itemSelected.getHeight();
          if (ref2.wideItems) {
            menuW = itemSelectedWide.getWidth();
            menuH = itemSelectedWide.getHeight();
          }
          // Four pause items with seven equal gaps in a panel height, centred as a block on
          // dialogRect: panel 200 and item 30 give gap 11, block 4 * 41 - 11 = 153, first top
          // centreY - 76; the shift applies after the subtraction.
          int menuGap = (panelHeight - (menuH << 2)) / 7;
          int menuTop = ref2.dialogRect.centerY() - (4 * (menuH + menuGap) - menuGap >> 1);
          int menuX = (AppCanvas.width >> 1) - (menuW >> 1);
          ref2.menuRects = new Rect[4];
          for (int m = 0; m < 4; ++m) {
            ref2.menuRects[m] = new Rect(menuX, menuTop, menuW, menuH);
            menuTop += menuH + menuGap;
          }
          // The restore copies exactly the fields saveState writes, in the same groups; a field
          // added to one must be added to the other.
          if (SaveData.hasSave) {
            GameScreen ref3 = ref2;
            player.score = SaveData.score;
            player.credits = SaveData.credits;
            player.rows = SaveData.rows;
            player.columns = SaveData.columns;
            player.startScore = player.score;
            player.startCredits = player.credits;
            player.cellCount = player.columns * player.rows;
            player.level = SaveData.level;
            player.moves = SaveData.moves;
            player.extraMoves = SaveData.extraMoves;
            player.combo = SaveData.combo;
            player.maxCombo = SaveData.maxCombo;
            player.streak = SaveData.streak;
            timedMsgTimer = SaveData.countdown;
            player.playTime = SaveData.playTime;
            player.mode = SaveData.mode;
            player.phase = SaveData.phase;
            enemies.state = SaveData.bonusState;
            player.previousPhase = SaveData.previousPhase;
            player.hintTarget = SaveData.hintTarget;
            enemies.selected = SaveData.bonusSelected;
            player.markerType = SaveData.markerType;
            player.targetIndex = SaveData.targetIndex;
            player.selectedCell = SaveData.selectedCell;
            hero.step = SaveData.tutorialStep;
            player.pendingScore = SaveData.pendingScore;
            player.pendingCredits = SaveData.pendingCredits;
            // Loop bounds here come from the player and enemies arrays while saveState uses the
            // SaveData lengths, so both sets of arrays must have matching lengths.
            for (int i = 0; i < player.cellTypes.length; ++i) {
              player.cellTypes[i] = SaveData.cellTypes[i];
              player.cellStates[i] = SaveData.cellStates[i];
              player.cellTimers[i] = SaveData.cellTimers[i];
            }
            for (int i = 0; i < player.itemCounts.length; ++i) {
              player.itemCounts[i] = SaveData.itemCounts[i];
              player.itemTimers[i] = SaveData.itemTimers[i];
              player.itemFlags[i] = SaveData.itemFlags[i];
              player.itemX[i] = SaveData.itemX[i];
              player.itemY[i] = SaveData.itemY[i];
              player.itemStates[i] = SaveData.itemStates[i];
              player.itemReady[i] = SaveData.itemReady[i];
              player.queueTypes[i] = SaveData.queueTypes[i];
              player.queueX[i] = SaveData.queueX[i];
              player.queueY[i] = SaveData.queueY[i];
              player.queueSteps[i] = SaveData.queueSteps[i];
              player.queueDelays[i] = SaveData.queueDelays[i];
            }
            for (int i = 0; i < enemies.rewardTypes.length; ++i) {
              enemies.rewardTypes[i] = SaveData.bonusRewardTypes[i];
              enemies.rewardValues[i] = SaveData.bonusRewardValues[i];
              enemies.opened[i] = SaveData.bonusOpened[i];
            }
            for (int i = 0; i < player.columnLocked.length; ++i) {
              player.columnLocked[i] = SaveData.columnLocked[i];
              player.columnMoving[i] = SaveData.columnMoving[i];
              player.columnFalling[i] = SaveData.columnFalling[i];
              player.columnFilled[i] = SaveData.columnFilled[i];
              player.columnHeights[i] = SaveData.columnHeights[i];
              player.columnFlags[i] = SaveData.columnFlags[i];
              player.columnMarked[i] = SaveData.columnMarked[i];
            }
            hero.active = SaveData.tutorialActive;
            player.finished = SaveData.finished;
            levelDone = SaveData.levelDone;
            player.comboShown = SaveData.comboShown;
            player.bonusShown = SaveData.bonusShown;
            timedMessage = SaveData.countdownActive;
            player.won = SaveData.won;
            player.shuffleUsed = SaveData.shuffleUsed;
            player.undoUsed = SaveData.undoUsed;
            player.hintUsed = SaveData.hintUsed;
            player.bombUsed = SaveData.bombUsed;
            player.timeUp = SaveData.timeUp;
            player.rowCleared = SaveData.rowCleared;
            player.columnCleared = SaveData.columnCleared;
            player.boardCleared = SaveData.boardCleared;
            player.newRecord = SaveData.newRecord;
            enemies.active = SaveData.bonusActive;
            player.extraMovesAdded = SaveData.extraMovesAdded;
            player.bonusReady = SaveData.bonusReady;
            player.animating = SaveData.animating;
            player.dropping = SaveData.dropping;
            player.swapping = SaveData.swapping;
            enemies.revealed = SaveData.bonusRevealed;
            player.bonusOffered = SaveData.bonusOffered;
            enemies.visible = SaveData.bonusVisible;
            player.markerEnabled = SaveData.markerEnabled;
            player.markerMoving = SaveData.markerMoving;
            player.markerVisible = SaveData.markerVisible;
            player.frozen = SaveData.frozen;
            player.scorePending = SaveData.scorePending;
            menuState.open = SaveData.sliderOpen;
            menuState.visible = SaveData.sliderVisible;
            hero.slidingIn = SaveData.tutorialSlidingIn;
            hero.slidingOut = SaveData.tutorialSlidingOut;
            player.boardVisible = SaveData.boardVisible;
            player.hintVisible = SaveData.hintVisible;
            // A score left pending at save time is applied now, capped at 9999999: 9998000 plus
            // 5000 becomes 9999999. Then the tutorial advances, or in mode 2 the bonus (phase 6)
            // or phase 3 is resumed.
            if (player.scorePending) {
              if (player.pendingScore > 0) {
                if (player.score + player.pendingScore > 9999999) {
                  player.score = 9999999;
                } else {
                  player.score += player.pendingScore;
                }
                player.pendingScore = 0;
                player.recalculate();
                player.updateScoreText();
                player.scorePending = false;
              }
              if (hero.active) {
                hero.nextStep();
              } else if (player.mode == 2) {
                if (player.phase == 6) {
                  EnemyState.restore();
                } else if (player.phase == 3) {
                  player.resumePhase();
                }
              }
            }
            // A bonus that was active goes back to state 0, the reward-picking state in
            // keyPressed.
            if (enemies.active) {
              enemies.state = 0;
            }
            // A save taken after the level ended starts a fresh game instead of resuming it.
            if (levelDone) {
              hero.active = false;
              ref3.restartGame();
            }
          } else {
            ref2.resetGame();
          }
          GameScreen ref3 = ref2;
          // A restored game outside the tutorial resumes gameplay or the level-complete card;
          // otherwise the tutorial starts along with a new game.
          if (SaveData.hasSave && !hero.active) {
            if (levelDone) {
              ref3.setState(1, 1);
            } else {
              ref3.setState(1, 0);
            }
          } else {
            hero.start();
            ref3.startGame();
          }
          ref2.busy = false;
          return;
        }
        if (screen == SCREEN_GAME) {
          switch (substate) {
            case 0:
              // Gameplay exit priority: level end first, then the back-key pause, then the
              // tutorial's next step, then the slider or bonus overlay, which hide the board and
              // slide in.
              if (levelDone) {
                setState(1, 1);
                return;
              }
              if (actionB) {
                actionB = false;
                setState(1, 2);
                if (SaveData.promptPending) {
                  return;
                }
                break;
              }
              if (hero.active) {
                if (hero.step < 25) {
                  hero.nextStep();
                  if (hero.step < 24) {
                    hero.showStep();
                    return;
                  }
                }
              } else if (menuState.visible) {
                player.boardVisible = false;
                startTransitionIn();
                return;
              } else if (enemies.visible) {
                player.boardVisible = false;
                startTransitionIn();
                return;
              }
              break;
            case 1:
              if (actionA) {
                actionA = false;
                restartGame();
                return;
              }
              break;
            case 2:
              // Back asks to quit (substate 6); otherwise cursor 0 resumes gameplay with the
              // slider scroll and selection reset, 1 opens the restart dialog, 2 the help text and
              // 3 the about screen.
              if (actionB) {
                actionB = false;
                setState(1, 6);
                return;
              }
              switch (cursorIndex) {
                case 0:
                  setState(1, 0);

                  if (player.mode == 2 && player.phase == 1) {
                    player.setSelecting(false);
                  }
                  menuState.scroll = 0;
                  player.selecting = false;
                  return;
                case 1:
                  setState(SCREEN_GAME, 3);
                  return;
                case 2:
                  setState(SCREEN_GAME, 4);
                  return;
                case 3:
                  setState(SCREEN_GAME, 5);
                  return;
                default:
                  return;
              }
            case 3:
              // Restart dialog: confirm restarts from scratch, back returns to the pause menu.
              if (actionA) {
                actionA = false;
                restartGame();
                return;
              }
              if (actionB) {
                actionB = false;
                setState(1, 2);
                return;
              }
              break;
            case 4:
            case 5:
              if (actionB) {
                actionB = false;
                setState(1, 2);
                return;
              }
              break;
            case 6:
              // Quit dialog: confirm ends the application through GameMidlet.exit, back returns to
              // the pause menu.
              if (actionA) {
                actionA = false;
                GameMidlet.exit();
                return;
              }
              if (actionB) {
                actionB = false;
                setState(1, 2);
              }
              break;
            default:
              break;
          }
        }
        return;
      }
    }
    return;
  }

  /** Draws a bordered dialog box. */
  public static void drawDialog(Graphics g, String title, boolean showText, boolean lowerHalf) {
    // lowerHalf only matters on wide screens, where the dialog moves down by half the height left
    // over above the coin image: height 320, coin 40 and dialog 200 give yOffset 40.
    int yOffset = 0;
    if (lowerHalf && !narrowScreen) {
      yOffset = (AppCanvas.height - coinImage.getHeight() - dialogArea.height) >> 1;
    }
    Rect tempRect = new Rect(offsetX + dialogArea.x, dialogArea.y + yOffset, dialogArea.width,
        dialogArea.height);
    BitmapFont.drawFrame(g, dialogFrame, tempRect);
    int titleX = offsetX + (AppCanvas.width >> 1);
    // The title is centred in the strip between the dialog top and the body top, with a 1/16-line
    // nudge that is doubled on 240x320-class screens.
    int titleY = dialogArea.y + ((dialogBodyRect.y - dialogArea.y) >> 1) + (smallFont.getHeight() >> 4)
        + yOffset;
    if ((AppCanvas.width >= 480 && AppCanvas.height >= 800
        || (AppCanvas.width >= 360 && AppCanvas.height >= 640
        || (AppCanvas.width >= 320 && AppCanvas.height >= 480)))) {
    } else if (AppCanvas.width >= 240 && AppCanvas.height >= 320) {
      titleY += smallFont.getHeight() >> 4;
    }
    smallFont.drawChars(g, title.toCharArray(), titleX, titleY - (smallFont.getHeight() >> 1),
        Graphics.HCENTER | Graphics.TOP);
    tempRect = new Rect(offsetX + dialogBodyRect.x, dialogBodyRect.y + yOffset,
        dialogBodyRect.width, dialogBodyRect.height);
    BitmapFont.drawFrame(g, boxFrame, tempRect);
  }

  private void resetGame() {
    // Starts a new game: tutorial games keep the board size already set, others use 9 columns by 5
    // rows; the score starts at 1000.
    player.credits = 0;
    if (!hero.active) {
      player.columns = 9;
      player.rows = 5;
    }
    player.cellCount = player.columns * player.rows;
    player.score = 1000;
    player.startCredits = player.credits;
    player.startScore = player.score;
    player.extraMoves = 0;
    timedMsgTimer = 0;
    player.playTime = 0;
    player.finished = false;
    enemies.active = false;
    enemies.visible = false;
    enemies.revealed = false;
    player.extraMovesAdded = false;
    player.bonusOffered = false;
    timedMessage = false;
    player.won = false;
    player.timeUp = false;
    player.frozen = false;
    player.finished = false;
    player.won = false;
    player.markerVisible = false;
    player.markerEnabled = false;
    player.boardVisible = true;
    player.scorePending = false;
    for (int i = 0; i < 3; ++i) {
      player.queueDelays[i] = -3;
    }
    player.bonusShown = false;
    player.comboShown = false;
    player.selecting = false;
    for (int i = 0; i < 3; ++i) {
      player.itemCounts[i] = 0;
    }
    // fillRow runs for rows 0..2, ten times each.
    for (int i = 0; i < 10; ++i) {
      for (int j = 0; j < 3; ++j) {
        player.fillRow(j);
      }
    }
    for (int i = 0; i < 3; ++i) {
      player.itemCounts[i] = 0;
      player.itemTimers[i] = 0;
    }
    player.streak = 0;
    for (int i = 0; i < 9; ++i) {
      player.columnLocked[i] = false;
    }
    // reset(true) runs after every field above has been cleared.
    player.reset(true);
  }

  /** Resets the cursor blink timers. */
  public static void resetBlinkCounter() {
    blinkCounter = 100;
    blinkState = 0;
  }

  private void drawDialogArea(Graphics g) {
    BitmapFont.drawFrame(g, boxFrame, dialogRect);
  }

  /** Handles key presses for menu navigation and gameplay. */
  public final void keyPressed(int key) {
    // Keys are dropped during slides, so presses made while a screen moves are lost.
    if (slidingIn || slidingOut) {
      return;
    }
    switch (screen) {
      case SCREEN_MENU:
        switch (substate) {
          case 2:
          case 5:
            // A key on a splash cuts the remaining wait to 100 ms instead of skipping it at once.
            if (waitTimer > 100) {
              waitTimer = 100;
              return;
            }
            break;
          case 3:
            // Select starts the press delay once; key codes 50, 56, 52, 54 and 53 are the MIDP
            // digit keys 2, 8, 4, 6 and 5, each paired with an action number.
            if (Input.isSelectKey(key) || Input.isActionPressed(5)
                || Input.isKeyPressed(53)) {
              startFlash();
              if (!pressActive) {
                pressTimer = 1;
                pressActive = true;
              }
              return;
            } else if (Input.isActionPressed(1) || Input.isKeyPressed(50)) {
              moveSelection(0);
              return;
            } else if (Input.isActionPressed(2) || Input.isKeyPressed(56)) {
              moveSelection(1);
              return;
            } else if (Input.isActionPressed(3) || Input.isKeyPressed(52)) {
              moveSelection(2);
              return;
            } else if (Input.isActionPressed(4) || Input.isKeyPressed(54)) {
              moveSelection(3);
              return;
            }
            break;
          default:
            return;
        }
        break;
      case SCREEN_GAME:
        switch (substate) {
          case 0:
            // While the slider is visible it swallows every key; back only closes it when it is
            // open.
            if (menuState.visible) {
              Slider sliderInput;
              if ((sliderInput = menuState).open && Input.isBackKey(key)) {
                sliderInput.toggle();
              }
              return;
            }
            if (Input.isBackKey(key)) {
              // Back during play saves the game (dropping a tutorial's pending score first) and
              // pauses the player; the fade path in update opens the pause menu on the next tick.
              // After the level ends back does nothing.
              if (!levelDone) {
                if (player.scorePending && hero.active) {
                  player.scorePending = false;
                }
                saveState();
                player.onPause();
                if (!fading) {
                  fadeTimer = 1;
                  fading = true;
                }
              }
              return;
            }
            // Bonus picking while phase 6 runs. In state 0 the four directions move the selection
            // and select takes the reward: type 1 adds credits, type 2 adds extra moves; then
            // state 1 starts with a 2000 ms timer.
            if (enemies.active && player.phase == 6) {
              EnemyState enemyInput;
              if ((enemyInput = enemies).visible) {
                if (enemyInput.state == 0) {
                  if (Input.isActionPressed(1) || Input.isKeyPressed(50)) {
                    enemyInput.moveSelection(0);
                    return;
                  } else if (Input.isActionPressed(2) || Input.isKeyPressed(56)) {
                    enemyInput.moveSelection(1);
                    return;
                  } else if (Input.isActionPressed(3) || Input.isKeyPressed(52)) {
                    enemyInput.moveSelection(2);
                    return;
                  } else if (Input.isActionPressed(4) || Input.isKeyPressed(54)) {
                    enemyInput.moveSelection(3);
                    return;
                  } else if (Input.isSelectKey(key) || Input.isActionPressed(5)
                      || Input.isKeyPressed(53)) {
                    if (enemyInput.rewardTypes[enemyInput.selected] == 1) {
                      player.credits += enemyInput.rewardValues[enemyInput.selected];
                    } else if (enemyInput.rewardTypes[enemyInput.selected] == 2) {
                      player.extraMoves += enemyInput.rewardValues[enemyInput.selected];
                      player.extraMovesAdded = true;
                      player.applyBonus();
                    }
                    enemyInput.state = 1;
                    enemyInput.timer = 2000;
                    enemyInput.revealed = true;
                    return;
                  }
                } else if ((enemyInput.state == 1 || enemyInput.state == 2 || enemyInput.state == 3)
                    && (Input.isSelectKey(key) || Input.isActionPressed(5)
                    || Input.isKeyPressed(53))) {
                  // Select in states 2 and 3 first opens every unopened reward and, once all are
                  // open, shortens the timer to 100 ms; in state 1 it only shortens the timer.
                  if (enemyInput.state == 2 || enemyInput.state == 3) {
                    boolean allSelected = true;
                    for (int i = 0; i < 6; ++i) {
                      if (!enemyInput.opened[i]) {
                        allSelected = false;
                        break;
                      }
                    }
                    if (allSelected) {
                      if (enemyInput.timer > 100) {
                        enemyInput.timer = 100;
                        return;
                      }
                    } else {
                      for (int i = 0; i < 6; ++i) {
                        if (!enemyInput.opened[i]) {
                          enemyInput.opened[i] = true;
                        }
                      }
                    }
                    return;
                  }
                  if (enemyInput.timer > 100) {
                    enemyInput.timer = 100;
                  }
                }
              }
              return;
            }
            // Tutorial keys are ignored while the tutorial panel slides; the board only gets keys
            // outside the tutorial.
            if (hero.active) {
              if (!hero.slidingIn && !hero.slidingOut) {
                hero.keyPressed(key);
              }
              return;
            }
            player.keyPressed(key);
            return;
          case 1:
            // Select before stage 3 skips the reveal to its final stage; once there, any key
            // confirms and restarts through actionA.
            if (msgStage < 3) {
              if (!Input.isSelectKey(key) && !Input.isActionPressed(5)
                  && !Input.isKeyPressed(53)) {
                break;
              }
              msgStage = 3;
              timedMsgTimer = 0;
              return;
            }
            startFlash();
            actionA = true;
            startTransitionOut();
            return;
          case 2:
            if (Input.isBackKey(key)) {
              startFlashAlt();
              actionB = true;
              startTransitionOut();
              return;
            }
            // Select marks the item and starts a two-tick cooldown; a second select during the
            // cooldown does not change the choice.
            if (Input.isSelectKey(key) || Input.isActionPressed(5)
                || Input.isKeyPressed(53)) {
              startFlash();
              int selected = cursorIndex;
              if (cooldown <= 0) {
                cooldown = 2;
                pendingItem = selected;
              }
              return;
            } else if (Input.isActionPressed(1) || Input.isKeyPressed(50)) {
              moveCursor(0);
              return;
            } else if (Input.isActionPressed(2) || Input.isKeyPressed(56)) {
              moveCursor(1);
              return;
            }
            break;
          case 3:
          case 6:
            // Confirmation dialogs: back sets actionB, select sets actionA, and updateTransition
            // acts on them after the slide.
            if (Input.isBackKey(key)) {
              startFlashAlt();
              actionB = true;
              startTransitionOut();
              return;
            }
            if (Input.isSelectKey(key)) {
              startFlash();
              actionA = true;
              startTransitionOut();
              return;
            }
            break;
          case 4:
            if (Input.isBackKey(key)) {
              startFlashAlt();
              actionB = true;
              startTransitionOut();
              return;
            }
            break;
          case 5:
            if (Input.isBackKey(key)) {
              startFlashAlt();
              actionB = true;
              startTransitionOut();
              return;
            }
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    return;
  }

  /** Clears transient key-hold flags. */
  public final void clearInputFlags() {
    // Help screen: both counters reset so the next update scrolls and repaints straight away.
    if (screen == SCREEN_GAME && substate == 4) {
      tickCount = 0;
      holdTick = 0;
      return;
    }
    if (screen == SCREEN_GAME
        && substate == 0) {
      // An open slider resets the same counters.
      if (menuState.open) {
        tickCount = 0;
        holdTick = 0;
      }
      int i;
      // The player's hold and button flags are cleared on every gameplay call.
      if (player.holdLeft) {
        player.holdLeft = false;
      }
      if (player.holdRight) {
        player.holdRight = false;
      }
      // A hint target is dropped only after the game has finished and the hint is no longer shown.
      if (player.hintTarget != -1 && player.finished && !player.hintVisible) {
        player.hintTarget = -1;
      }
      for (i = 0; i < 18; ++i) {
        if (player.buttonPressed[i]) {
          player.buttonPressed[i] = false;
        }
      }
      // With keyHeld set the press flags survive this call; update clears them after the tutorial
      // has used them.
      if (!keyHeld) {
        if (player.pressedUp) {
          player.pressedUp = false;
        }
        if (player.pressedDown) {
          player.pressedDown = false;
        }
        if (player.pressedLeft) {
          player.pressedLeft = false;
        }
        if (player.pressedRight) {
          player.pressedRight = false;
        }
        if (player.pressedFire) {
          player.pressedFire = false;
        }
        if (player.pressedStar) {
          player.pressedStar = false;
        }
        if (player.pressedPound) {
          player.pressedPound = false;
        }
        if (player.pressedClear) {
          player.pressedClear = false;
        }
      }
    }
  }

  private void moveSelection(int direction) {
    // Grid of two columns by three rows: up and down move by 2 within 0..5, left and right stay
    // within the row by parity. From 3, up gives 1; from 4, down is refused because 6 would be
    // past the end.
    switch (direction) {
      case 0:
        if (selectedIndex >= 2) {
          selectedIndex -= 2;
        }
        break;
      case 1:
        if (selectedIndex <= 3) {
          selectedIndex += 2;
        }
        break;
      case 2:
        if (selectedIndex % 2 == 1) {
          --selectedIndex;
        }
        break;
      case 3:
        if (selectedIndex % 2 == 0) {
          ++selectedIndex;
        }
        break;
      default:
        break;
    }
  }

  private void moveCursor(int direction) {
    // Up from 0 wraps to 3 and down from 3 wraps to 0 through modulo 4; only the pause menu moves
    // the cursor.
    switch (screen) {
      case SCREEN_GAME:
        if (substate == 2) {
          if (direction == 0) {
            if (cursorIndex > 0) {
              --cursorIndex;
            } else {
              cursorIndex = 3;
            }
          } else if (direction == 1) {
            cursorIndex = (cursorIndex + 1) % 4;
          }
        }
        break;
      default:
        break;
    }
  }

  /** Loads saved data and restarts from the loading state. */
  public final void resetToMenu() {
    // No slide is started: the next update reloads assets from substate 0 and the usual state flow
    // follows.
    SaveData.load();
    screen = SCREEN_MENU;
    substate = 0;
  }

  /** Pauses gameplay and stores resume state. */
  public final void pauseGame() {
    if (screen == SCREEN_MENU) {
      return;
    }
    // Sound stops, an open slider closes at once with the board shown, the game is saved, and live
    // gameplay becomes the pause menu; all slide flags are then cleared, leaving slideTimer at its
    // last value until resumeGame.
    AppCanvas.sound.stop();
    if (menuState.open || menuState.visible) {
      menuState.open = false;
      menuState.visible = false;
      player.boardVisible = true;
      startTransitionIn();
    }
    if (player.scorePending && hero.active) {
      player.scorePending = false;
    }
    saveState();
    if (screen == SCREEN_GAME && substate == 0 && !levelDone) {
      cursorIndex = 0;
      screen = SCREEN_GAME;
      substate = 2;
    }
    offsetX = 0;
    slidingIn = false;
    slidingOut = false;
  }

  /** Resets the transition state after pause. */
  public final void resumeGame() {
    if (screen == SCREEN_MENU) {
      return;
    }
    // slideTimer -1 lets the next start call run at once; update only counts the timer down while
    // a slide flag is set, and pauseGame clears those flags.
    offsetX = 0;
    slidingIn = false;
    slidingOut = false;
    if (screen == SCREEN_GAME) {
      slideTimer = -1;
    }
  }

  private static void saveState() {
    // Writes the full game snapshot to SaveData and persists it; loop bounds here come from the
    // SaveData arrays, and the restore block in updateTransition reads the same fields back.
    SaveData.hasSave = true;
    SaveData.score = player.score;
    SaveData.credits = player.credits;
    SaveData.rows = player.rows;
    SaveData.columns = player.columns;
    SaveData.level = player.level;
    SaveData.moves = player.moves;
    SaveData.extraMoves = player.extraMoves;
    SaveData.combo = player.combo;
    SaveData.maxCombo = player.maxCombo;
    SaveData.streak = player.streak;
    SaveData.countdown = timedMsgTimer;
    SaveData.playTime = player.playTime;
    SaveData.mode = player.mode;
    SaveData.phase = player.phase;
    SaveData.bonusState = enemies.state;
    SaveData.previousPhase = player.previousPhase;
    SaveData.hintTarget = player.hintTarget;
    SaveData.bonusSelected = enemies.selected;
    SaveData.markerType = player.markerType;
    SaveData.targetIndex = player.targetIndex;
    SaveData.selectedCell = player.selectedCell;
    SaveData.tutorialStep = hero.step;
    SaveData.pendingScore = player.pendingScore;
    SaveData.pendingCredits = player.pendingCredits;
    for (int i = 0; i < SaveData.cellTypes.length; ++i) {
      SaveData.cellTypes[i] = player.cellTypes[i];
      SaveData.cellStates[i] = player.cellStates[i];
      SaveData.cellTimers[i] = player.cellTimers[i];
    }
    for (int i = 0; i < SaveData.itemCounts.length; ++i) {
      SaveData.itemCounts[i] = player.itemCounts[i];
      SaveData.itemTimers[i] = player.itemTimers[i];
      SaveData.itemFlags[i] = player.itemFlags[i];
      SaveData.itemX[i] = player.itemX[i];
      SaveData.itemY[i] = player.itemY[i];
      SaveData.itemStates[i] = player.itemStates[i];
      SaveData.itemReady[i] = player.itemReady[i];
      SaveData.queueTypes[i] = player.queueTypes[i];
      SaveData.queueX[i] = player.queueX[i];
      SaveData.queueY[i] = player.queueY[i];
      SaveData.queueSteps[i] = player.queueSteps[i];
      SaveData.queueDelays[i] = player.queueDelays[i];
    }
    for (int i = 0; i < SaveData.bonusRewardTypes.length; ++i) {
      SaveData.bonusRewardTypes[i] = enemies.rewardTypes[i];
      SaveData.bonusRewardValues[i] = enemies.rewardValues[i];
      SaveData.bonusOpened[i] = enemies.opened[i];
    }
    for (int i = 0; i < SaveData.columnLocked.length; ++i) {
      SaveData.columnLocked[i] = player.columnLocked[i];
      SaveData.columnMoving[i] = player.columnMoving[i];
      SaveData.columnFalling[i] = player.columnFalling[i];
      SaveData.columnFilled[i] = player.columnFilled[i];
      SaveData.columnHeights[i] = player.columnHeights[i];
      SaveData.columnFlags[i] = player.columnFlags[i];
      SaveData.columnMarked[i] = player.columnMarked[i];
    }
    SaveData.tutorialActive = hero.active;
    SaveData.finished = player.finished;
    SaveData.levelDone = levelDone;
    SaveData.comboShown = player.comboShown;
    SaveData.bonusShown = player.bonusShown;
    SaveData.countdownActive = timedMessage;
    SaveData.won = player.won;
    SaveData.shuffleUsed = player.shuffleUsed;
    SaveData.undoUsed = player.undoUsed;
    SaveData.hintUsed = player.hintUsed;
    SaveData.bombUsed = player.bombUsed;
    SaveData.timeUp = player.timeUp;
    SaveData.rowCleared = player.rowCleared;
    SaveData.columnCleared = player.columnCleared;
    SaveData.boardCleared = player.boardCleared;
    SaveData.newRecord = player.newRecord;
    SaveData.bonusActive = enemies.active;
    SaveData.extraMovesAdded = player.extraMovesAdded;
    SaveData.bonusReady = player.bonusReady;
    SaveData.animating = player.animating;
    SaveData.dropping = player.dropping;
    SaveData.swapping = player.swapping;
    SaveData.bonusRevealed = enemies.revealed;
    SaveData.bonusOffered = player.bonusOffered;
    SaveData.bonusVisible = enemies.visible;
    SaveData.markerEnabled = player.markerEnabled;
    SaveData.markerMoving = player.markerMoving;
    SaveData.markerVisible = player.markerVisible;
    SaveData.frozen = player.frozen;
    SaveData.scorePending = player.scorePending;
    SaveData.sliderOpen = menuState.open;
    SaveData.sliderVisible = menuState.visible;
    SaveData.tutorialSlidingIn = hero.slidingIn;
    SaveData.tutorialSlidingOut = hero.slidingOut;
    SaveData.boardVisible = player.boardVisible;
    SaveData.hintVisible = player.hintVisible;
    SaveData.save();
    return;
  }

  private void loadStrings() {
    // Language comes from selectedIndex and all labels from language table 0; screens of at least
    // 240x320 read several HUD labels from a different set of ids than smaller screens.
    GameAssets.setLanguage(Constants.languageCodes[selectedIndex]);
    GameAssets.loadLangTable(0);
    cursorIndex = 0;
    GameAssets.langTables[0].get(7);
    labelPlay = GameAssets.langTables[0].get(10);
    labelOptions = GameAssets.langTables[0].get(8);
    new StringBuffer().append(GameAssets.langTables[0].get(9)).append(" ").append(GameAssets.langTables[0].get(15)).toString();
    new StringBuffer().append(GameAssets.langTables[0].get(9)).append(" ").append(GameAssets.langTables[0].get(16)).toString();
    GameAssets.langTables[0].get(20);
    titleText = GameAssets.langTables[0].get(21);
    labelStart = GameAssets.langTables[0].get(24);
    labelNew = GameAssets.langTables[0].get(58);
    labelLoad = GameAssets.langTables[0].get(59);
    messageLine1 = GameAssets.langTables[0].get(90);
    messageLine2 = GameAssets.langTables[0].get(91);
    titleHint = GameAssets.langTables[0].get(28);
    labelHint2 = GameAssets.langTables[0].get(29);
    labelMusic = GameAssets.langTables[0].get(61);
    labelSound = GameAssets.langTables[0].get(62);
    labelTimeLeft = GameAssets.langTables[0].get(63);
    labelHelp = GameAssets.langTables[0].get(64);
    labelCredits = GameAssets.langTables[0].get(66);
    if (AppCanvas.width >= 240 && AppCanvas.height >= 320) {
      labelHigh = GameAssets.langTables[0].get(39000);
      labelScore = GameAssets.langTables[0].get(40000);
      labelTime = GameAssets.langTables[0].get(66);
      labelLevel = GameAssets.langTables[0].get(41000);
      labelLives = GameAssets.langTables[0].get(42000);
      labelBonus = GameAssets.langTables[0].get(43000);
      labelHint = GameAssets.langTables[0].get(68);
    } else {
      labelHigh = GameAssets.langTables[0].get(39);
      labelScore = GameAssets.langTables[0].get(40);
      labelTime = GameAssets.langTables[0].get(66000);
      labelLevel = GameAssets.langTables[0].get(41);
      labelLives = GameAssets.langTables[0].get(42);
      labelBonus = GameAssets.langTables[0].get(43);
      labelHint = GameAssets.langTables[0].get(68000);
    }
    labelNote = GameAssets.langTables[0].get(38);
    labelExit = GameAssets.langTables[0].get(52);
    labelBack = GameAssets.langTables[0].get(53);
    labelSoundOn = GameAssets.langTables[0].get(69);
    labelAny = "ANY";
    labelFooter = GameAssets.langTables[0].get(71);
    new StringBuffer().append(GameAssets.langTables[0].get(57)).append(":").toString();
    GameAssets.langTables[0].get(56);
    GameAssets.langTables[0].get(55);
    // Order matches menuRects and cursorIndex.
    menuLabels = new String[] { labelNew, labelLoad, labelOptions, labelPlay };
    return;
  }

  private void restartGame() {
    resetGame();
    startGame();
  }

  private void startGame() {
    // Fresh level start: player mode 0, phase -1, enemies state -1, board shown and levelDone
    // cleared before gameplay begins.
    player.mode = 0;
    player.phase = -1;
    EnemyState enemieRef = enemies;
    enemieRef.state = -1;
    player.boardVisible = true;
    levelDone = false;
    setState(1, 0);
  }

  private void setState(int newScreen, int newSubstate) {
    // Every state change starts a slide-in, then does per-state setup: splash wait, level-complete
    // stage timer, clearing a stale pause choice, and the text shown in that state.
    screen = newScreen;
    substate = newSubstate;
    startTransitionIn();
    switch (screen) {
      case SCREEN_MENU:
        switch (substate) {
          case 2:
          case 5:
            waitTimer = Constants.splashDelay;
            break;
          case 4:
            loadStrings();
            break;
          default:
            break;
        }
        break;
      case SCREEN_GAME:
        switch (substate) {
          case 1:
            timedMsgTimer = 250;
            break;
          case 2:
            if (pendingItem != -1) {
              pendingItem = -1;
            }
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    boolean loadHelpScreens = false;
    switch (screen) {
      case SCREEN_GAME:
        switch (substate) {
          case 0:
            if (hero.active) {
              // Tutorial text wraps to 3/4 of textRect's width, e.g. 232 gives 174 pixels.
              int availableWidth2 = textRect.width - (textRect.width >> 2);
              messageBox = new TextBlock(smallFont);
              messageBox.wrap(labelHint2, availableWidth2);
              hero.begin();
            }
            break;
          case 1:
            int availableWidth3 = textRect.width - (textRect.width >> 2);
            messageBox = new TextBlock(smallFont);
            messageBox.wrap(labelStart, availableWidth3);
            break;
          case 3:
            showMessage(GameAssets.langTables[0].get(31));
            break;
          case 4:
            loadHelpScreens = true;
            break;
          case 5:
            // About text: MIDlet-Name and MIDlet-Version from the application properties,
            // upper-cased, with a line break after the name and a table string before the version.
            String infoText = new StringBuffer().append(((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Name").toUpperCase()).append("\n").append(GameAssets.langTables[0].get(17)).append(" ").append(((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Version").toUpperCase()).toString();
            messageBox = new TextBlock(smallFont);
            messageBox.wrap(infoText, AppCanvas.width);
            break;
          case 6:
            showMessage(GameAssets.langTables[0].get(18));
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    if (loadHelpScreens) {
      // Help text: three sections joined by blank lines; small screens append each non-empty extra
      // entry on its own line. scrollMax comes from the wrapped height, and scrollPos starts at
      // the top.
      busy = true;
      String infoText1 = new StringBuffer().append(GameAssets.langTables[0].get(32)).append("\n\n\n").toString();
      infoText1 = new StringBuffer().append(infoText1).append(GameAssets.langTables[0].get(36)).append("\n\n\n\n").toString();
      infoText1 = new StringBuffer().append(infoText1).append(GameAssets.langTables[0].get(37)).append("\n").toString();
      if (AppCanvas.width < 240 || AppCanvas.height < 320) {
        String note = "";
        if (GameAssets.langTables[0].get(44).length() > 0) {
          note = new StringBuffer().append(note).append(GameAssets.langTables[0].get(44)).append("\n").toString();
        }
        if (GameAssets.langTables[0].get(45).length() > 0) {
          note = new StringBuffer().append(note).append(GameAssets.langTables[0].get(45)).append("\n").toString();
        }
        if (GameAssets.langTables[0].get(50).length() > 0) {
          note = new StringBuffer().append(note).append(GameAssets.langTables[0].get(50)).append("\n").toString();
        }
        if (GameAssets.langTables[0].get(46).length() > 0) {
          note = new StringBuffer().append(note).append(GameAssets.langTables[0].get(46)).append("\n").toString();
        }
        if (GameAssets.langTables[0].get(47).length() > 0) {
          note = new StringBuffer().append(note).append(GameAssets.langTables[0].get(47)).append("\n").toString();
        }
        if (GameAssets.langTables[0].get(48).length() > 0) {
          note = new StringBuffer().append(note).append(GameAssets.langTables[0].get(48)).append("\n").toString();
        }
        if (GameAssets.langTables[0].get(49).length() > 0) {
          note = new StringBuffer().append(note).append(GameAssets.langTables[0].get(49)).append("\n").toString();
        }
        if (note.length() > 0) {
          infoText1 = new StringBuffer().append(infoText1).append("\n\n").append(note).toString();
        }
      }
      int availableWidth4 = panelBaseWidth - (panelBaseWidth >> 2);
      messageBox = new TextBlock(smallFont);
      messageBox.wrap(infoText1, availableWidth4);
      scrollPos = 0;
      scrollMax = messageBox.getHeight() - scrollHeight;
      busy = false;
    }
  }

  private static void showMessage(String text) {
    // Dialog text wraps to 3/4 of the panel width.
    int availableWidth = panelBaseWidth - (panelBaseWidth >> 2);
    messageBox = new TextBlock(smallFont);
    messageBox.wrap(text, availableWidth);
  }
}
