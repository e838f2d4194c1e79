/*
 * Drives a touch-screen MIDP game UI as a state machine keyed by the pair (screenId, phase).
 * update runs once per tick: it performs the staged resource loading and intro countdown, steps
 * the slide and help-scroll animations, then requests a repaint. paint draws whatever the current
 * pair shows, and onPointerReleased maps taps on Button rectangles to new pairs through setScreen.
 * setScreen records the pair and reloads the matching strings, applying the chosen language first
 * where needed. The busy flag makes update skip ticks while loading runs, and the dialog flag
 * takes over update, paint and tap handling until one of its two answers is chosen.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.App;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.Settings;
import sk.minotra.font.BitmapFont;
import sk.minotra.menu.MenuController;
import sk.minotra.ui.Button;
import sk.minotra.ui.TextWrapper;

public final class GameScreen implements Screen {

   /**
    * Owning canvas; it is queried for pause and cast to Canvas to request repaints.
    */
   private GameCanvas canvas;

   /**
    * Filled from Resources in screen 0, phase 0, together with the two private fonts below.
    * fontMain draws labels and titles, and fontList draws the help and about text.
    */
   public BitmapFont fontTitle;
   public BitmapFont fontSmall;

   private BitmapFont fontMain;
   private BitmapFont fontList;

   /**
    * Rebuilt by loadStrings for the exit-confirm and help phases. drawMenuList and
    * drawScrollingText read its lines, so those paints depend on loadStrings having run for the
    * same phase.
    */
   private TextWrapper textWrapper;

   private Image ballImage;
   private Image bannerImage;
   private Image groundImage;
   private Image bannerShadowImage;
   private Image ballHitImage;
   private Image groundHitImage;
   private Image dialogImage;

   /**
    * Each sprite is a single shared instance used for every button or tile drawn with it, so every
    * draw sets frame and position (and, for the arrow, transform) before painting.
    */
   private Sprite playerSprite;
   private Sprite buttonSprite;
   private Sprite panelSprite;
   private Sprite listItemSprite;
   private Sprite flagSprite;
   private Sprite scrollArrowSprite;

   private String title;
   private String playerName;

   /**
    * Labels of the options list, filled by loadStrings in (2,1); indices 0 to 2 match menuButtons.
    */
   private String[] menuItems = new String[4];
   /**
    * Two labels shared by the two-button screens, the dialog and the about page; index i labels
    * button i. The dialog and the exit screens overwrite these, so loadStrings must run again
    * before other pages use them.
    */
   private String[] lines = new String[2];
   /**
    * Number of wrapped text lines the draw loops walk. loadStrings resets it to 1 on every call
    * and raises it only for phases that wrap text.
    */
   private int lineCount = 1;

   /**
    * Screen 0 covers loading, the intro and the first language choice. Screen 1 is the play view
    * with its menu. Screen 2 is the options list with language, help and about pages. Phase 5 of
    * screens 1 and 2 is a two-button page whose first button exits the app.
    */
   private int screenId;

   /**
    * Public so other classes can read or set the phase directly; setScreen is the path that also
    * reloads strings.
    */
   public int phase;

   /**
    * Set while resources or text are being prepared. update returns early while it is set, and
    * paint skips the help text.
    */
   private boolean busy;

   /**
    * Running y offset reused by each button-stacking loop; it is reset to 0 before every loop.
    */
   private int layoutY;

   /**
    * centerY sits a quarter of the player sprite height below mid-screen; the ground, ball and
    * shadow images are placed around it.
    */
   public int centerX;
   public int centerY;

   private int groundHeight;
   /**
    * Three quarters of the banner shadow height (h - h/4); for example, 40 gives 30.
    */
   private int bannerY;

   /**
    * Copies of the list item sprite size; every list-style Button uses them.
    */
   private int itemWidth;
   private int itemHeight;

   private int panelWidth;
   private int panelHeight;
   private int panelCenterY;

   /**
    * Counts down by delta in (0,2); when it is no longer positive, the intro advances to (0,3).
    */
   private int introTimer;

   /**
    * Phase 4 slide state of screen 1. slideY offsets the ground image upward and slideX shifts the
    * previous score text right. Each value grows by its step every tick until its frame budget
    * runs out.
    */
   private int slideX;
   private int slideStepX;
   private int slideY;
   private int slideStepY;
   /**
    * Tick budgets for the vertical slide (9) and the horizontal slide (24) in phase 4.
    */
   private int slideFrames = 9;
   private int scrollFrames = 24;

   /**
    * Ticks already spent on each of the two phase 4 slides, compared against slideFrames and
    * scrollFrames.
    */
   private int counter = 0;
   private int panelAnim = 0;

   // scroll velocity, scroll offset and maximal scroll offset of the help text
   private int panelEndPoint = 0;
   private int panelPos = 0;
   private int panelHistory = 0;
   private boolean panelPointerPressed = false;

   /**
    * Button counts and last tapped index per button group. initLayout and (0,1) reset these to the
    * same fixed values.
    */
   private int menuItemCount;
   private int settingButtonCount;
   private int lineButtonCount;
   private int answerButtonCount;
   private int menuSelected;
   private int settingSelected;
   private int lineSelected;
   private int answerSelected;

   /**
    * Size class from screen width (1 to 4), added as a small pixel nudge in panel width and menu
    * placement.
    */
   private int scale;

   /**
    * True while the matching phase 4 slide still has ticks left; the phase ends only when both are
    * false.
    */
   private boolean slideActive;
   private boolean panelActive;

   private Button[] menuButtons;
   private Button[] settingButtons;
   private Button[] lineButtons;
   private Button[] answerButtons;

   /**
    * textBox is the title strip at the top of the screen. leftButton and rightButton sit in the
    * bottom corners, and spriteBox is the player sprite area at bottom center.
    */
   private Button textBox;
   private Button leftButton;
   private Button rightButton;
   private Button spriteBox;

   /**
    * Language codes indexed by languageId; the order matches the flag buttons, so flag i selects
    * LAN[i].
    */
   private static String[] LAN = {"en", "de", "pt", "fr", "es", "it"};
   /**
    * Frame index of the flag sprite for each flag button; its length also sets the number of flag
    * buttons.
    */
   private static final int[] FLAGS = {0, 1, 2, 3, 4, 5};
   private Button[] flagButtons = new Button[FLAGS.length];

   private int languageId;

   /**
    * When set, the quit dialog overrides normal painting, ticking and taps. It is cleared only by
    * the dialog's first answer in onPointerReleased.
    */
   private boolean dialog = false;

   /**
    * Created anew on every initLayout call. Screen 1 ticks it, draws its layers and shows, hides
    * or selects through it.
    */
   private MenuController menu;

   /**
    * Initial intro countdown, in the same units as the delta passed to update.
    */
   private static final int START_INTRO = 3000;

   /**
    * Picks scale by screen width: below 240 gives 1, below 480 gives 2, below 720 gives 3,
    * otherwise 4. For example, a width of 320 gives 2.
    */
   public GameScreen(GameCanvas canvas) {
      this.canvas = canvas;

      if (GameCanvas.screenWidth < 240) {
         scale = 1;
      } else if (GameCanvas.screenWidth < 480) {
         scale = 2;
      } else if (GameCanvas.screenWidth < 720) {
         scale = 3;
      } else {
         scale = 4;
      }
   }

   /**
    * One tick: it returns early when the canvas is paused, in a dialog or busy; otherwise it
    * advances the current pair and ends with a repaint.
    */
   public final void update(long delta) {

      if (canvas.isPaused()) {
         return;
      }

      // The dialog is static, so ticking only repaints and all game logic is frozen.
      if (dialog) {
         ((Canvas) canvas).repaint();
         return;
      }

      if (busy) {
         return;
      }

      switch (this.screenId) {
         case 0:
            switch (phase) {

               // The load order matters: images and sprites must exist before initLayout measures
               // them. setScreen(0,1) queues the next stage for the following tick, and busy is
               // cleared first because initLayout sets and clears it itself.
               case 0:
                  busy = true;

                  // LOAD FONTS
                  Resources.loadFonts(new int[]{1, 2, 0, 3});

                  fontTitle = Resources.fonts[1];
                  fontSmall = Resources.fonts[2];
                  fontMain = Resources.fonts[0];
                  fontList = Resources.fonts[3];

                  // LOAD IMAGES
                  Resources.loadImages(new int[]{3, 7, 5, 1, 4, 6, 0});

                  ballImage = Resources.images[3];
                  bannerImage = Resources.images[7];
                  groundImage = Resources.images[5];
                  bannerShadowImage = Resources.images[1];
                  ballHitImage = Resources.images[4];
                  groundHitImage = Resources.images[6];
                  dialogImage = Resources.images[0];

                  // LOAD SPRITES
                  Resources.loadSprites(new int[]{3, 4, 1, 2, 0, 5, 6});

                  playerSprite = Resources.sprites[3];
                  buttonSprite = Resources.sprites[4];
                  panelSprite = Resources.sprites[1];
                  listItemSprite = Resources.sprites[2];
                  flagSprite = Resources.sprites[0];
                  scrollArrowSprite = Resources.sprites[6];

                  setScreen(0, 1);
                  busy = false;
                  initLayout();
                  break;

               // Depends on centerX, itemWidth and itemHeight, which initLayout set during phase
               // 0.
               case 1:
                  busy = true;
                  languageId = 0;

                  settingSelected = 0;
                  menuSelected = 0;
                  lineSelected = 0;
                  answerSelected = 0;

                  settingButtonCount = 2;
                  menuItemCount = 3;
                  lineButtonCount = 2;
                  answerButtonCount = 2;

                  // Row pitch is 1.5 flag heights and the block is three rows minus the trailing
                  // half gap. With a flag height of 40, the pitch is 60 and centerHeight is 180 -
                  // 20 = 160; on a 320-high screen, pushStart = (320 - 160) / 2 = 80 centers the
                  // block.
                  int pushItemHeight = flagSprite.getHeight() + (flagSprite.getHeight() >> 1);

                  int centerHeight = pushItemHeight * 3 - (flagSprite.getHeight() >> 1);

                  int pushX = 0;
                  int pushY = 0;
                  int pushStart = (GameCanvas.screenHeight - centerHeight) >> 1;

                  settingButtons = new Button[settingButtonCount];

                  layoutY = 0;
                  for (int i = 0; i < settingButtonCount; i++) {
                     // x = centerX - itemWidth + itemWidth/2, which centers the item horizontally.
                     // Rows start one item height above mid-screen and step by itemHeight +
                     // itemHeight/16; for example, 32 gives a step of 34.
                     settingButtons[i] = new Button(centerX - itemWidth + (listItemSprite.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - itemHeight + layoutY, itemWidth, itemHeight);
                     layoutY += itemHeight + (itemHeight >> 4);
                  }

                  // two columns of three flags
                  for (int i = 0; i < FLAGS.length; i++) {
                     // At the halfway index (3 of 6), the layout moves to a second column 1.5 flag
                     // widths to the right and restarts at the top.
                     if (i == (FLAGS.length >> 1)) {
                        pushX = flagSprite.getWidth() + (flagSprite.getWidth() >> 1);
                        pushY = 0;
                     }
                     // First column x = screenWidth/2 - w/4 - w. With w = 40 on a 240-wide screen,
                     // that gives 70, and the second column sits at 130, so the pair spans 70..170
                     // around the center at 120.
                     flagButtons[i] = new Button(((GameCanvas.screenWidth >> 1) - (flagSprite.getWidth() >> 2)) - flagSprite.getWidth() + pushX, pushStart + pushY, flagSprite.getWidth(), flagSprite.getHeight());
                     pushY += pushItemHeight;
                  }

                  setScreen(0, 2);
                  busy = false;
                  break;

               case 2:
                  // Tapping during the intro clamps this timer to 100, so it ends a few ticks
                  // later.
                  if (introTimer > 0) {
                     introTimer -= delta;
                  } else {
                     setScreen(0, 3);
                  }
                  break;
            }
            break;

         case 1:
            // The menu ticks every frame in screen 1, whatever the phase.
            menu.update();
            switch (phase) {
               case 4:
                  if (counter < slideFrames) {
                     // Ground slide: it adds a quarter step per tick. With groundHeight 64, the
                     // step is 8, so each tick adds 2 and nine ticks move slideY from 64 to 82.
                     slideY = slideY + (slideStepY >> 2);
                     counter++;
                     slideActive = true;
                  } else {
                     slideActive = false;
                  }

                  if (panelAnim < scrollFrames) {
                     // Score slide: with an item width of 80, the step is 20, so 24 ticks push
                     // slideX from 80 to 560, well past the screen edge.
                     slideX = slideX + slideStepX;
                     panelAnim++;
                     panelActive = true;
                  } else {
                     panelActive = false;
                  }

                  // Once both slides finish, the state returns to (1,2) and the slide values are
                  // restored to the starting values initLayout gives them, so phase 4 can run
                  // again.
                  if (!slideActive && !panelActive) {

                     setScreen(1, 2);
                     menu.hide();
                     slideY = groundHeight;
                     slideStepY = groundHeight >> 3;
                     counter = 0;
                     slideX = listItemSprite.getWidth();
                     slideStepX = listItemSprite.getWidth() >> 2;
                     panelAnim = 0;
                  }
                  break;
            }
            break;
         case 2:
            switch (phase) {
               case 2:
                  // scrolling up, slowed down unless the pointer is held
                  if (panelEndPoint < 0) {
                     if (panelPos > 0) {
                        panelPos += panelEndPoint;
                        if (panelPos <= 0) {
                           panelPos = 0;
                           panelEndPoint = 0;
                        } else if (!panelPointerPressed) {
                           // Deceleration is 1/64 of the screen height per tick. On a 320-high
                           // screen with a velocity of -20 and panelPos 100, panelPos goes to 80,
                           // 65, 55, 50 while the velocity decays to 0.
                           panelEndPoint += GameCanvas.screenHeight >> 6;
                           if (panelEndPoint > 0) {
                              panelEndPoint = 0;
                           }
                        } else {
                           // While the pointer is held, the drag delta is applied once and then
                           // cleared, so the text follows the finger exactly.
                           panelEndPoint = 0;
                        }
                     } else {
                        panelEndPoint = 0;
                     }
                  }
                  // scrolling down, slowed down unless the pointer is held
                  if (panelEndPoint > 0) {
                     if (panelPos < panelHistory) {
                        panelPos += panelEndPoint;
                        if (panelPos >= panelHistory) {
                           panelPos = panelHistory;
                        } else {
                           if (!panelPointerPressed) {
                              panelEndPoint -= GameCanvas.screenHeight >> 6;
                              // The velocity is still positive, so this break leaves the phase
                              // switch and keeps it for the next tick. Every other path falls
                              // through to clear it.
                              if (panelEndPoint >= 0) {
                                 break;
                              }
                           }
                        }
                     }
                     // Reached when the bottom is hit, when the pointer is held, when the velocity
                     // has decayed to zero or below, or when there is nothing to scroll
                     // (panelHistory at or below panelPos).
                     panelEndPoint = 0;
                  }
                  break;
            }
            break;
      }

      ((Canvas) canvas).repaint();

   }


   /**
    * Fills title, lines, menuItems, playerName and the wrapped text from text bundle 0 according
    * to the current pair. It must run after screenId and phase are set, and after applyLanguage
    * whenever the language changes.
    */
   private void loadStrings() {
      lineCount = 1;
      switch (screenId) {
         case 0:
            switch (phase) {
               case 4:
                  title = Resources.texts[0].getString(2);
                  lines[0] = Resources.texts[0].getString(3);
                  lines[1] = Resources.texts[0].getString(4);
                  return;
               default:
                  return;
            }

         case 1:
            switch (phase) {
               case 0:
                  title = Resources.texts[0].getString(22);
                  return;
               case 1:
                  playerName = Resources.texts[0].getString(23);
                  return;
               case 2:
                  title = Resources.texts[0].getString(22);
                  playerName = Resources.texts[0].getString(23);
                  return;
               case 4:
                  playerName = Resources.texts[0].getString(23);
                  return;
               case 5:
                  title = Resources.texts[0].getString(18);
                  lines[0] = Resources.texts[0].getString(3);
                  lines[1] = Resources.texts[0].getString(4);

                  // Wraps the title to 7/8 of the screen width for drawMenuList.
                  int textWidth = GameCanvas.screenWidth - (GameCanvas.screenWidth >> 3);
                  textWrapper = new TextWrapper(fontMain);

                  textWrapper.wrap(title, textWidth);
                  // getLineCount() is used as the wrapped text height in pixels; dividing by the
                  // line height turns it into a line count.
                  lineCount = textWrapper.getLineCount() / fontMain.getLineHeight();
                  break;
            }
            return;
         case 2:
            switch (phase) {
               case 1:
                  menuItems[0] = Resources.texts[0].getString(11);
                  menuItems[1] = Resources.texts[0].getString(8);
                  menuItems[2] = Resources.texts[0].getString(10);
                  return;
               case 2:
                  title = Resources.texts[0].getString(8);
                  // busy keeps update and the help painting away from the wrapper and the scroll
                  // limits while they are rebuilt.
                  busy = true;

                  int helpWidth = panelWidth - (panelWidth >> 3);

                  // The help body is two text entries separated by a blank line.
                  lines[0] = Resources.texts[0].getString(28) + "\n\n" + Resources.texts[0].getString(26);

                  textWrapper = new TextWrapper(fontList);
                  textWrapper.wrap(lines[0], helpWidth);
                  lineCount = textWrapper.getLineCount() / fontList.getLineHeight();

                  // The visible text window is the panel inset by three arrow heights at top and
                  // bottom. It must match drawScrollingText, which recomputes the same bounds
                  // around panelCenterY.
                  int textTop = (GameCanvas.screenHeight >> 1) - (panelHeight >> 1) + scrollArrowSprite.getHeight() * 3;
                  int textBottom = (GameCanvas.screenHeight >> 1) + (panelHeight >> 1) - scrollArrowSprite.getHeight() * 3;
                  int textHeight = textBottom - textTop;

                  panelEndPoint = 0;
                  panelPos = 0;
                  // Maximum scroll is the text pixel height minus the window height. For a
                  // 240-high panel with 10-pixel arrows, the window is 180, so 400 pixels of text
                  // allow 220 of scroll. Shorter text makes this negative, so scrolling down never
                  // starts.
                  panelHistory = textWrapper.getLineCount() - textHeight;
                  panelPointerPressed = false;

                  busy = false;
                  return;
               case 3:
                  title = Resources.texts[0].getString(10);
                  // Name and version come from the application descriptor properties, upper-cased.
                  lines[0] = ((MIDlet) App.midlet).getAppProperty("MIDlet-Name").toUpperCase();
                  lines[1] = Resources.texts[0].getString(17) + " " + ((MIDlet) App.midlet).getAppProperty("MIDlet-Version").toUpperCase();
                  return;
               case 5:
                  title = Resources.texts[0].getString(18);
                  lines[0] = Resources.texts[0].getString(3);
                  lines[1] = Resources.texts[0].getString(4);

                  int exitWidth = GameCanvas.screenWidth - (GameCanvas.screenWidth >> 3);
                  textWrapper = new TextWrapper(fontMain);

                  textWrapper.wrap(title, exitWidth);
                  lineCount = textWrapper.getLineCount() / fontMain.getLineHeight();
                  return;
               default:
                  return;
            }

         default:
            return;

      }

   }

   /**
    * Switches the language code and reloads text bundle 0, so later loadStrings calls read the new
    * language.
    */
   private void applyLanguage() {
      Resources.setLanguage(LAN[languageId]);
      Resources.loadTexts(0);
   }

   /**
    * Derives all geometry from sprite and image sizes and the screen size, rebuilds the button
    * arrays, and starts a fresh MenuController. It runs after loading and again after the first
    * language pick.
    */
   private void initLayout() {
      busy = true;
      // Requests a collection before the new layout objects are allocated.
      System.gc();

      menuSelected = 0;
      lineSelected = 0;
      answerSelected = 0;

      menuItemCount = 3;
      lineButtonCount = 2;
      answerButtonCount = 2;

      ballImage.getHeight();
      ballImage.getWidth();

      centerX = GameCanvas.screenWidth >> 1;

      groundImage.getWidth();
      groundHeight = groundImage.getHeight();

      centerY = (GameCanvas.screenHeight >> 1) + (playerSprite.getHeight() >> 2);
      slideX = listItemSprite.getWidth();
      slideY = groundHeight;

      bannerImage.getHeight();
      bannerImage.getWidth();
      bannerY = bannerShadowImage.getHeight() - (bannerShadowImage.getHeight() >> 2);

      itemWidth = listItemSprite.getWidth();
      itemHeight = listItemSprite.getHeight();

      slideStepY = groundHeight >> 3;
      slideStepX = listItemSprite.getWidth() >> 2;

      // The panel is the screen width less one button width, plus scale. Its height is the screen
      // height less two player heights, plus half a button height.
      panelWidth = GameCanvas.screenWidth - buttonSprite.getWidth() + scale;
      panelHeight = GameCanvas.screenHeight - (playerSprite.getHeight() << 1) + (buttonSprite.getHeight() >> 1);
      panelCenterY = GameCanvas.screenHeight >> 1;

      menuButtons = new Button[menuItemCount];
      lineButtons = new Button[lineButtonCount];
      answerButtons = new Button[answerButtonCount];

      spriteBox = new Button(centerX - (playerSprite.getWidth() >> 1), GameCanvas.screenHeight - playerSprite.getHeight(), playerSprite.getWidth(), playerSprite.getHeight());
      rightButton = new Button(GameCanvas.screenWidth - buttonSprite.getWidth(), GameCanvas.screenHeight - buttonSprite.getHeight(), buttonSprite.getWidth(), buttonSprite.getHeight());
      leftButton = new Button(0, GameCanvas.screenHeight - buttonSprite.getHeight(), buttonSprite.getWidth(), buttonSprite.getHeight());

      // y = -h/2 + h/8 + h/2 = h/8, so the title strip sits just below the top edge. For example,
      // an item height of 32 gives y = 4.
      textBox = new Button(centerX - itemWidth + (listItemSprite.getWidth() >> 1), -(itemHeight >> 1) + (itemHeight >> 3) + (listItemSprite.getHeight() >> 1), itemWidth, itemHeight);

      layoutY = 0;
      for (int i = 0; i < menuItemCount; i++) {
         // The menu starts above mid-screen by bannerY * 1.25, nudged down by scale, and stacks
         // with the usual itemHeight + itemHeight/16 pitch.
         menuButtons[i] = new Button(centerX - itemWidth + (listItemSprite.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - bannerY - (bannerY >> 2) + scale + layoutY, itemWidth, itemHeight);
         layoutY += itemHeight + (itemHeight >> 4);
      }

      layoutY = 0;
      for (int i = 0; i < lineButtonCount; i++) {
         lineButtons[i] = new Button(centerX - itemWidth + (listItemSprite.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - itemHeight + layoutY, itemWidth, itemHeight);
         layoutY += itemHeight + (itemHeight >> 4);
      }

      layoutY = 0;
      for (int i = 0; i < answerButtonCount; i++) {
         answerButtons[i] = new Button(centerX - itemWidth + (listItemSprite.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - itemHeight + layoutY, itemWidth, itemHeight);
         layoutY += itemHeight + (itemHeight >> 4);
      }

      // Built last because the controller is given this screen, whose layout is now complete.
      menu = new MenuController(this);
      menu.start();

      busy = false;
   }

   /**
    * Paints the dialog if it is open; otherwise it paints the view of the current pair. Unknown
    * pairs paint nothing.
    */
   public final void paint(Graphics g) {

      if (dialog) {

         fillBackground(g, true);

         for (int i = 0; i < answerButtonCount; i++) {

            drawListItem(g, answerButtons[i], false);
            fontMain.drawText(g, lines[i].toCharArray(), answerButtons[i].getCenterX(), answerButtons[i].getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
         }
         // The title sits one item height above the first answer button.
         fontMain.drawText(g, title.toCharArray(), answerButtons[0].getCenterX(), answerButtons[0].getCenterY() - itemHeight, Graphics.HCENTER | Graphics.VCENTER);
         return;
      }
      switch (screenId) {
         case 0:
            switch (phase) {
               case 2:
                  fillBackground(g, true);
                  // Intro view: the tiled panel with the dialog image centered on it.
                  drawPanel(g, panelSprite, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, panelWidth, panelHeight);
                  g.drawImage(dialogImage, centerX, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                  return;
               case 3:
                  fillBackground(g, true);

                  drawLanguageButtons(g);
                  return;
               case 4:
                  fillBackground(g, true);

                  for (int i = 0; i < settingButtonCount; i++) {
                     drawListItem(g, settingButtons[i], false);
                     fontMain.drawText(g, lines[i].toCharArray(), settingButtons[i].getCenterX(), settingButtons[i].getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
                  }
                  fontMain.drawText(g, title.toCharArray(), settingButtons[0].getCenterX(), settingButtons[0].getCenterY() - itemHeight, Graphics.HCENTER | Graphics.VCENTER);
                  return;
               default:
                  return;
            }
         case 1:
            switch (phase) {
               case 0:
                  fillBackground(g, true);

                  // The ground image is centered 7/8 of its height above centerY, with the ball
                  // and shadow centered on centerY.
                  g.drawImage(groundImage, GameCanvas.screenWidth >> 1, centerY - groundHeight + (groundHeight >> 3), Graphics.HCENTER | Graphics.VCENTER);
                  g.drawImage(ballImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                  g.drawImage(bannerShadowImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

                  menu.drawBackground(g);

                  menu.drawMenu(g, 270);

                  drawTitle(g);

                  drawButton(g, leftButton);
                  drawPressedButton(g, rightButton);
                  return;
               case 1: {
                  // The score label is playerName followed by the current level from Settings.
                  String score = playerName + " " + Settings.level;

                  fillBackground(g, true);

                  g.drawImage(groundImage, GameCanvas.screenWidth >> 1, centerY - groundHeight + (groundHeight >> 3), Graphics.HCENTER | Graphics.VCENTER);
                  g.drawImage(ballImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                  drawPressedButton(g, rightButton);

                  fontMain.drawText(g, score.toCharArray(), GameCanvas.screenWidth >> 1, textBox.y + (fontMain.getLineHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);

                  menu.drawOverlay(g);
                  return;
               }
               case 2: {
                  String score = playerName + " " + Settings.level;

                  fillBackground(g, true);

                  drawTitle(g);
                  drawPressedButton(g, rightButton);
                  drawButton(g, leftButton);

                  g.drawImage(groundImage, GameCanvas.screenWidth >> 1, centerY - groundHeight + (groundHeight >> 3), Graphics.HCENTER | Graphics.VCENTER);
                  g.drawImage(ballImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

                  menu.drawBackground(g);

                  fontMain.drawText(g, score.toCharArray(), GameCanvas.screenWidth >> 1, textBox.y + (fontMain.getLineHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);

                  menu.drawOverlay(g);
                  return;
               }
               case 3:
                  fillBackground(g, false);

                  g.drawImage(groundHitImage, GameCanvas.screenWidth >> 1, centerY - groundHeight + (groundHeight >> 3), Graphics.HCENTER | Graphics.VCENTER);
                  g.drawImage(ballHitImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                  // Player sprite frame 2, drawn at spriteBox; this pose appears only in phase 3.
                  playerSprite.setFrame(2);
                  playerSprite.setPosition(spriteBox.x, spriteBox.y);
                  playerSprite.paint(g);
                  drawButton(g, rightButton, false);

                  menu.drawOverlay(g);
                  return;
               case 4: {
                  // During the slide, the label shows the previous level. The ground rises as
                  // slideY grows, and the text moves right by slideX.
                  int previousLevel = Settings.level - 1;
                  String previousScore = playerName + " " + previousLevel;

                  fillBackground(g, true);

                  g.drawImage(groundImage, GameCanvas.screenWidth >> 1, centerY - slideY + (groundHeight >> 3), Graphics.HCENTER | Graphics.VCENTER);
                  g.drawImage(ballImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

                  fontMain.drawText(g, previousScore.toCharArray(), (GameCanvas.screenWidth >> 1) + slideX, textBox.y + (fontMain.getLineHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);

                  menu.drawOverlay(g);
                  return;
               }
               case 5:
                  drawMenuList(g);
                  return;
               default:
                  return;
            }
         case 2:
            switch (phase) {
               case 0:
                  fillBackground(g, true);

                  drawLanguageButtons(g);
                  return;
               case 1:
                  drawOptions(g);
                  return;
               case 2:
                  fillBackground(g, true);
                  drawButton(g, rightButton, true);
                  drawListItem(g, textBox, true);
                  drawPanel(g, panelSprite, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, panelWidth, panelHeight);
                  fontMain.drawText(g, title.toCharArray(), textBox.getCenterX(), textBox.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
                  // Skipped while loadStrings is still rebuilding the wrapper and limits.
                  if (!busy) {
                     drawScrollingText(g);
                  }
                  return;
               case 3:
                  fillBackground(g, true);
                  drawButton(g, rightButton, true);
                  drawListItem(g, textBox, true);
                  drawPanel(g, panelSprite, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, panelWidth, panelHeight);
                  // The dialog image sits a quarter of its height above mid-screen. The name and
                  // version lines are drawn four and five font lines below that point.
                  int aboutY = (GameCanvas.screenHeight >> 1) - (dialogImage.getHeight() >> 2);
                  g.drawImage(dialogImage, centerX, aboutY, Graphics.HCENTER | Graphics.VCENTER);

                  fontList.drawText(g, lines[0].toCharArray(), centerX, aboutY + (fontList.getLineHeight() << 2), Graphics.HCENTER | Graphics.VCENTER);
                  fontList.drawText(g, lines[1].toCharArray(), centerX, aboutY + (fontList.getLineHeight() << 2) + fontList.getLineHeight(), Graphics.HCENTER | Graphics.VCENTER);

                  fontMain.drawText(g, title.toCharArray(), textBox.getCenterX(), textBox.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
                  return;
               case 5:
                  drawMenuList(g);
                  return;
               default:
                  return;
            }
         default:
            break;
      }
   }


   /**
    * Fills the whole screen with one of two fixed colors, chosen by the flag; false is used only
    * by the phase 3 hit view.
    */
   private static void fillBackground(Graphics g, boolean type) {
      if (type) g.setColor(0xb88d);
      else {
         g.setColor(0xf7485f);
      }
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   /**
    * Two-button confirm page. The wrapped title lines start two item heights above the first
    * button's center, one font line apart.
    */
   private void drawMenuList(Graphics g) {
      fillBackground(g, true);

      for (int i = 0; i < lineButtonCount; i++) {
         drawListItem(g, lineButtons[i], false);
         fontMain.drawText(g,
                 lines[i].toCharArray(),
                 lineButtons[i].getCenterX(), lineButtons[i].getCenterY(),
                 Graphics.HCENTER | Graphics.VCENTER);
      }

      for (int i = 0; i < lineCount; i++) {
         int lines = i * fontMain.getLineHeight();
         fontMain.drawText(g,
                 textWrapper.getLine(i).toCharArray(),
                 lineButtons[0].getCenterX(),
                 (lineButtons[0].getCenterY() - (itemHeight << 1) + lines),
                 Graphics.HCENTER | Graphics.VCENTER);
      }
   }


   /**
    * Normal button frame 0; drawPressedButton uses frame 1 and the flagged overload frames 2 or 3.
    */
   private void drawButton(Graphics g, Button b) {
      buttonSprite.setFrame(0);
      buttonSprite.setPosition(b.x, b.y);
      buttonSprite.paint(g);

   }

   private void drawTitle(Graphics g) {
      fontMain.drawText(g, title.toCharArray(), spriteBox.getCenterX(), GameCanvas.screenHeight - itemHeight - (itemHeight >> 2), Graphics.HCENTER | Graphics.VCENTER);
   }

   private void drawPressedButton(Graphics g, Button b) {
      buttonSprite.setFrame(1);
      buttonSprite.setPosition(b.x, b.y);
      buttonSprite.paint(g);
   }

   /**
    * true selects frame 2 and false frame 3 of the button sprite.
    */
   private void drawButton(Graphics g, Button b, boolean type) {
      if (type) {
         buttonSprite.setFrame(2);
         buttonSprite.setPosition(b.x, b.y);
         buttonSprite.paint(g);
      } else {
         buttonSprite.setFrame(3);
         buttonSprite.setPosition(b.x, b.y);
         buttonSprite.paint(g);
      }
   }


   /**
    * Draws each flag frame at its button's top-left corner, as laid out in (0,1).
    */
   private void drawLanguageButtons(Graphics g) {
      for (int i = 0; i < FLAGS.length; i++) {
         flagSprite.setFrame(FLAGS[i]);
         flagSprite.setPosition(flagButtons[i].x, flagButtons[i].y);
         flagSprite.paint(g);
      }
   }


   /**
    * Options page: corner buttons, the banner shadow at bannerY, then the three labeled menu
    * items.
    */
   private void drawOptions(Graphics g) {
      fillBackground(g, true);

      drawButton(g, rightButton, true);
      drawButton(g, leftButton);

      g.drawImage(bannerShadowImage, centerX, bannerY, Graphics.HCENTER | Graphics.VCENTER);

      layoutY = 0;

      for (int i = 0; i < menuItemCount; i++) {
         String menuItem = menuItems[i];
         drawListItem(g, menuButtons[i], false);
         fontMain.drawText(g, menuItem.toCharArray(), menuButtons[i].getCenterX(), menuButtons[i].getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
      }
   }


   /**
    * true selects the highlighted list item frame 1 and false the plain frame 0.
    */
   private void drawListItem(Graphics g, Button b, boolean type) {
      if (type) {
         listItemSprite.setFrame(1);
         listItemSprite.setPosition(b.x, b.y);
         listItemSprite.paint(g);
      } else {
         listItemSprite.setFrame(0);
         listItemSprite.setPosition(b.x, b.y);
         listItemSprite.paint(g);
      }
   }


   /**
    * Draws the visible slice of the help text inside the panel, plus an arrow above or below while
    * more text lies in that direction.
    */
   private void drawScrollingText(Graphics g) {

      int textTop = panelCenterY - (panelHeight >> 1) + scrollArrowSprite.getHeight() * 3;
      int textBottom = panelCenterY + (panelHeight >> 1) - scrollArrowSprite.getHeight() * 3;

      // The up arrow is shown once scrolled past the top, placed 1.5 arrow heights above the text
      // window.
      if (panelPos > 0) {
         scrollArrowSprite.setFrame(1);
         scrollArrowSprite.setPosition((GameCanvas.screenWidth >> 1) - (scrollArrowSprite.getWidth() >> 1),
                 (textTop - scrollArrowSprite.getHeight()) - (scrollArrowSprite.getHeight() >> 1));
         // The transform stays on the shared sprite, so it is set before each paint.
         scrollArrowSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
         scrollArrowSprite.paint(g);
      }
      // The down arrow is shown while panelPos is below the maximum, half an arrow height below
      // the window.
      if (panelPos < panelHistory) {
         scrollArrowSprite.setFrame(0);
         scrollArrowSprite.setPosition((GameCanvas.screenWidth >> 1) - (scrollArrowSprite.getWidth() >> 1),
                 textBottom + (scrollArrowSprite.getHeight() >> 1));
         scrollArrowSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
         scrollArrowSprite.paint(g);
      }

      // The clip hides the parts of lines that cross the window edges.
      g.setClip(0, textTop, GameCanvas.screenWidth, textBottom - textTop);

      for (int i = 0; i < lineCount; i++) {
         int linePosition = textTop + i * fontList.getLineHeight() - panelPos;

         // Only lines lying wholly inside the panel rectangle are drawn, so off-screen lines cost
         // nothing.
         if (linePosition > panelCenterY - (panelHeight >> 1) && linePosition + fontList.getLineHeight() < panelCenterY + (panelHeight >> 1)) {
            fontList.drawText(g,
                    textWrapper.getLine(i).toCharArray(),
                    (GameCanvas.screenWidth >> 1), linePosition,
                    Graphics.TOP | Graphics.HCENTER);
         }
      }
      // Restores the full-screen clip so later drawing with this Graphics is not cut off.
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   // draws a panel from a 3x3 tile sprite: corners, repeated edges and repeated middle
   private static void drawPanel(Graphics g,
           Sprite s, int centerX, int centerY, int width, int height) {
      // The height is raised to at least two tiles, so the corners never overlap upside down.
      if (height < s.getHeight() << 1) {
         height = s.getHeight() << 1;
      }

      int left = centerX - (width >> 1);
      int top = centerY - (height >> 1);

      // Middle repeat count, one more than the whole tiles that fit between the corners. For a
      // width of 200 with 16-pixel tiles, (200 - 32) / 16 + 1 = 11 columns; the right column drawn
      // at left + 184 then overlaps the last one.
      int horizontalRepeat = (width - (s.getWidth() << 1)) / s.getWidth() + 1;
      int verticalRepeat = (height - (s.getHeight() << 1)) / s.getHeight() + 1;

      int paintX = left;
      int paintY = top;

      s.setFrame(0);
      s.setPosition(left, paintY);
      s.paint(g);

      // Left column: top-left frame 0, then edge frame 3 repeated downward, then bottom-left frame
      // 6 pinned to the bottom. The tile frames are row-major, 0 to 8.
      for (int i = 0; i < verticalRepeat; i++) {
         paintY += s.getHeight();
         s.setFrame(3);
         s.setPosition(left, paintY);
         s.paint(g);
      }

      // The bottom row is pinned to top + height - tile height, so it covers any overshoot of the
      // repeats.
      paintY = top + height - s.getHeight();
      s.setFrame(6);
      s.setPosition(left, paintY);
      s.paint(g);

      // Middle columns: top edge frame 1, fill frame 4 and bottom edge frame 7.
      for (int i = 0; i < horizontalRepeat; i++) {
         paintX += s.getWidth();
         paintY = top;
         s.setFrame(1);
         s.setPosition(paintX, paintY);
         s.paint(g);
         for (int j = 0; j < verticalRepeat; j++) {
            paintY += s.getHeight();
            s.setFrame(4);
            s.setPosition(paintX, paintY);
            s.paint(g);
         }
         paintY = top + height - s.getHeight();
         s.setFrame(7);
         s.setPosition(paintX, paintY);
         s.paint(g);

      }

      // The right column is pinned to the right edge with frames 2, 5 and 8, painting over any
      // overshoot of the middle columns.
      paintX = left + width - s.getWidth();
      paintY = top;
      s.setFrame(2);
      s.setPosition(paintX, paintY);
      s.paint(g);

      for (int i = 0; i < verticalRepeat; i++) {
         paintY += s.getHeight();
         s.setFrame(5);
         s.setPosition(paintX, paintY);
         s.paint(g);
      }

      paintY = top + height - s.getHeight();
      s.setFrame(8);
      s.setPosition(paintX, paintY);
      s.paint(g);
   }


   /**
    * True when the point lies strictly inside the help panel rectangle, which is centered
    * horizontally on the screen.
    */
   private boolean isInScrollArea(int x, int y) {

      if (x > (GameCanvas.screenWidth >> 1) - (panelWidth >> 1) && x < (GameCanvas.screenWidth >> 1) + (panelWidth >> 1) && y > panelCenterY - (panelHeight >> 1) && y < panelCenterY + (panelHeight >> 1)) {
         return true;
      }

      return false;
   }

   /**
    * Reloads settings and returns to (0,0), so the next update reruns loading from the start.
    */
   public final void reset() {
      Settings.load();
      screenId = 0;
      phase = 0;
   }

   /**
    * Opens the quit dialog, except during screen 0. It toggles audio, pulls an open menu in (1,1)
    * or (1,2) back to (1,2), and overwrites title and lines with the dialog text.
    */
   public final void openDialog() {
      if (screenId != 0) {
         GameCanvas.audio.toggle();
         if (screenId == 1 && (phase == 2 || phase == 1)) {
            if (!menu.isDone()) {
               menuSelected = 1;
               setScreen(1, 2);
            }
         }

         dialog = true;
         lines[0] = Resources.texts[0].getString(3);
         lines[1] = Resources.texts[0].getString(4);
         title = Resources.texts[0].getString(19);
      }
   }

   /**
    * Only toggles audio outside screen 0. The dialog flag itself is cleared by the first answer in
    * onPointerReleased.
    */
   public final void closeDialog() {
      if (screenId != 0) {
         GameCanvas.audio.toggle();
      }
   }


   /**
    * Stores the pair, then reloads strings. For screen 0, phase 2 also arms the intro timer, and
    * phases 3 and 4 apply the chosen language before strings are read.
    */
   public final void setScreen(int screen, int phase) {
      this.screenId = screen;
      this.phase = phase;
      switch (this.screenId) {
         case 0:
            switch (this.phase) {
               case 2:
                  introTimer = START_INTRO;
                  loadStrings();
                  return;
               case 3:
                  applyLanguage();
                  loadStrings();
                  return;
               case 4:
                  applyLanguage();
                  loadStrings();
                  return;
               default:
                  loadStrings();
                  return;
            }
         default:
            break;
      }

      loadStrings();
   }

   /**
    * Starts a help-text drag only when the press lands inside the panel on the help page.
    */
   public final void onPointerPressed(int x, int y) {

      if (screenId == 2 && phase == 2 && isInScrollArea(x, y)) {
         panelPointerPressed = true;
      }
   }

   public final void onPointerDragged(int x, int y) {
      if (screenId == 2 && phase == 2 && panelPointerPressed) {
         if (!isInScrollArea(x, y)) {
            panelPointerPressed = false;
         }

         // The velocity gains the upward finger motion since the last event. Moving from y 200 to
         // 180 adds 20, which scrolls further down the text. A drag that leaves the panel still
         // applies its last delta.
         panelEndPoint += GameCanvas.lastPointerY - y;

         GameCanvas.lastPointerY = y;
      }
   }

   /**
    * The drag ends first; then the tap goes to the dialog if open, or else to the current pair.
    */
   public final void onPointerReleased(int x, int y) {
      if (screenId == 2 && phase == 2 && panelPointerPressed) {
         panelPointerPressed = false;
      }

      if (dialog) {

         for (int i = 0; i < answerButtonCount; i++) {
            if (answerButtons[i].contains(x, y)) {
               answerSelected = i;
               switch (answerSelected) {
                  case 0:
                     dialog = false;
                     // Answer 0 closes the dialog and reloads strings for the current pair, since
                     // the dialog overwrote title and lines. Answer 1 exits the app.
                     loadStrings();
                     GameCanvas.audio.toggle();
                     dialog = false;
                     break;
                  case 1:
                     App.exit();
                     break;
               }
            }
         }
         return;
      }
      switch (screenId) {
         case 0:
            switch (phase) {
               case 2:
                  // A tap cuts the remaining intro down to 100; a tap when 100 or less remains
                  // changes nothing.
                  if (introTimer > 100) {
                     introTimer = 100;
                     return;
                  }
                  break;
               case 3:
                  for (int i = 0; i < FLAGS.length; i++) {
                     if (flagButtons[i].contains(x, y)) {
                        // The first language pick also turns sound off and rebuilds the layout and
                        // menu.
                        languageId = i;
                        applyLanguage();
                        setScreen(1, 0);
                        Settings.soundOn = false;
                        initLayout();
                        return;
                     }
                  }
                  return;
               case 4:
                  for (int i = 0; i < settingButtonCount; i++) {
                     if (settingButtons[i].contains(x, y)) {
                        settingSelected = i;
                        switch (settingSelected) {
                           case 0:
                              setScreen(1, 0);
                              // The first setting flips sound and saves it, toggling audio only
                              // when sound ends up on. The second setting just continues to (1,0).
                              Settings.soundOn = !Settings.soundOn;
                              Settings.save();
                              if (Settings.soundOn) {
                                 GameCanvas.audio.toggle();
                              }
                              break;
                           case 1:
                              setScreen(1, 0);
                              break;
                        }
                     }
                  }
                  return;
               default:
                  return;
            }
            break;

         case 1:
            switch (phase) {
               case 0:
                  // In phases 0 and 2, the right button opens options, the left opens the exit
                  // page, and any other tap shows the menu in phase 1.
                  if (rightButton.contains(x, y)) {
                     setScreen(2, 1);
                     return;
                  }
                  if (leftButton.contains(x, y)) {
                     setScreen(1, 5);
                     return;
                  }
                  setScreen(1, 1);
                  menu.show();
                  return;
               case 1:
                  if (rightButton.contains(x, y)) {
                     setScreen(2, 1);
                     return;
                  }
                  // In phase 1, any tap outside the right button goes to the menu as a selection.
                  menu.select();
                  return;
               case 2:
                  if (rightButton.contains(x, y)) {
                     setScreen(2, 1);
                     return;
                  }
                  if (leftButton.contains(x, y)) {
                     setScreen(1, 5);
                     return;
                  }
                  setScreen(1, 1);
                  menu.show();
                  return;
               case 3:
                  // The right button does not return here, so a tap inside both areas switches to
                  // (1,2) twice.
                  if (rightButton.contains(x, y)) {
                     setScreen(1, 2);
                     menu.hide();
                  }
                  if (spriteBox.contains(x, y)) {
                     setScreen(1, 2);
                     menu.hide();
                     return;
                  }
                  break;
               case 5:
                  // Button 0 exits the app and button 1 returns to (1,2).
                  for (int i = 0; i < lineButtonCount; i++) {
                     if (lineButtons[i].contains(x, y)) {
                        lineSelected = i;
                        switch (lineSelected) {
                           case 0:
                              App.exit();
                              break;
                           case 1:
                              setScreen(1, 2);
                              break;
                        }
                     }
                  }
                  return;
               default:
                  return;
            }
            break;
         case 2:
            switch (phase) {
               case 0:
                  // Re-picking a language from options applies it and returns to the options list.
                  for (int i = 0; i < FLAGS.length; i++) {
                     if (flagButtons[i].contains(x, y)) {
                        languageId = i;
                        applyLanguage();
                        setScreen(2, 1);
                        return;
                     }
                  }
                  return;
               case 1:
                  // The corner checks do not return, so the menu buttons below are still tested
                  // against the same point.
                  if (rightButton.contains(x, y)) {
                     setScreen(1, 2);
                  }
                  if (leftButton.contains(x, y)) {
                     setScreen(2, 5);
                  }
                  // Item 0 opens the language page, item 1 the help text and item 2 the about
                  // page.
                  for (int i = 0; i < menuItemCount; i++) {
                     if (menuButtons[i].contains(x, y)) {
                        menuSelected = i;
                        switch (menuSelected) {
                           case 0:
                              setScreen(2, 0);
                              return;
                           case 1:
                              setScreen(2, 2);
                              return;
                           case 2:
                              setScreen(2, 3);
                              break;
                        }
                        return;
                     }
                  }
                  return;
               case 2:
                  // On the help and about pages, only the right button responds, returning to the
                  // options list.
                  if (rightButton.contains(x, y)) {
                     setScreen(2, 1);
                     return;
                  }
                  break;
               case 3:
                  if (rightButton.contains(x, y)) {
                     setScreen(2, 1);
                     return;
                  }
                  break;
               case 5:
                  for (int i = 0; i < lineButtonCount; i++) {
                     if (lineButtons[i].contains(x, y)) {
                        lineSelected = i;
                        switch (lineSelected) {
                           case 0:
                              App.exit();
                              break;
                           case 1:
                              setScreen(1, 2);
                              break;
                        }
                     }
                  }
                  break;
            }
            break;
      }

   }
}
