/*
 * Owns the screen stack and connects startup, menus, the game screen and pausing. The constructor
 * builds the ScreenManager and registers itself on the root screen. It then creates sound,
 * progress, MainMenu and GameScreen, and shows the manager. When the root emits event type 21,
 * handleEvent loads the bitmap fonts into shared static fields, runs MainMenu.init and
 * GameScreen.init, and pushes the first menu screen. Later events from that menu and from the
 * splash drive the pushes and pops. GameScreen reads the static basePath and scoreFont, so the
 * type 21 setup has to run before the game screen is initialised or built.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.Container;
import sk.minotra.ui.Label;
import sk.minotra.ui.Rect;
import sk.minotra.ui.ScreenManager;
import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.menu.MenuScreen;
import sk.minotra.ui.menu.SplashScreen;
import sk.minotra.ui.menu.painter.MenuPainter;
import sk.minotra.ui.menu.painter.SplashPainter;
import sk.minotra.ui.res.BitmapFont;
import sk.minotra.ui.res.ImageLoader;
import sk.minotra.ui.style.Style;
import sk.minotra.ui.style.TextStyle;

public final class AppController implements EventListener {
    private MIDlet midlet = null;
    private ScreenManager canvasManager = null;
    private MainMenu menuScreens = null;
    private GameScreen gameScreen = null;
    private ProgressData progress = null;
    /**
     * Static screen ids, -1 until assigned. mainScreenId is the root's id. gameScreenId holds the
     * id of the first MenuScreen pushed at startup, pauseScreenId the splash screen's id, and
     * rotateScreenId the most recently pushed rotate prompt.
     */
    private static int mainScreenId = -1;
    private static int gameScreenId = -1;
    public static int pauseScreenId = -1;
    private static int rotateScreenId = -1;
    /**
     * These prefixes are joined in front of the resource file names before every image load in
     * this class and in GameScreen.
     */
    public static String resourceDir = "";
    public static String basePath = "";
    private static String rotateImagePath = "/rot.png";
    /**
     * Loaded on the first createRotateScreen call and reused after that.
     */
    private static Image rotateImage;
    private boolean paused = false;
    public static SoundManager sound;
    public static Font font;
    private static String menuFontPath = "/fontMenu.png";
    /**
     * menuFontImage, fontChars and fontWidths are filled during the type 21 setup, and only when
     * the language is not Russian.
     */
    private static Image menuFontImage;
    private static char[] fontChars;
    private static short[] fontWidths;
    private static short fontOffset = 0;
    public static BitmapFont bitmapFont;
    private static String scoreDigitsPath = "/scoreNum.png";
    private static Image scoreDigitsImage;
    /**
     * Each score width table chosen in handleEvent has twelve entries, the same length as this
     * array.
     */
    private static char[] scoreChars = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'S', 'T'};
    private static short[] scoreWidths;
    private static short scoreRows;
    public static BitmapFont scoreFont;

    /**
     * Compares string 1 of the MainMenu resources with "ru". handleEvent uses the result to choose
     * between the device default font and the bitmap menu font.
     */
    public final boolean isRussian() {
        return this.menuScreens.resources.getString(1).equals("ru");
    }

    /**
     * The ScreenManager is created first because the root's id and the listener registration both
     * come from it. MainMenu and GameScreen receive the same manager and this controller, so their
     * messages and commands come back here.
     */
    public AppController(MIDlet app) {
        this.midlet = app;
        this.canvasManager = new ScreenManager(new Style());
        mainScreenId = this.canvasManager.getRoot().getId();
        this.canvasManager.getRoot().addListener(this);
        sound = new SoundManager();
        this.progress = new ProgressData();
        this.menuScreens = new MainMenu(this.midlet, this.canvasManager, this);
        this.gameScreen = new GameScreen(this.midlet, this.canvasManager, this);
        Display.getDisplay(this.midlet).setCurrent(this.canvasManager);
    }

    /**
     * Makes the screen manager the current Displayable again.
     */
    public final void showCanvas() {
        Display.getDisplay(this.midlet).setCurrent(this.canvasManager);
    }

    /**
     * Builds a full-screen container with the rotate image centred on the root's Graphics. For
     * example, a 40×30 image on a 240×320 screen is placed at ((240-40)/2, (320-30)/2) = (100,
     * 145).
     */
    private Container createRotateScreen() {
        Style bg = new Style();
        bg.setColors(0, 0);
        if (rotateImage == null) {
            rotateImage = ImageLoader.loadImage(new StringBuffer().append(basePath).append(rotateImagePath).toString());
        }
        int width = rotateImage.getWidth();
        int height = rotateImage.getHeight();
        Label rotImage = new Label(new TextStyle(), false);
        rotImage.setBounds(new Rect((ScreenManager.screenWidth - width) / 2, (ScreenManager.screenHeight - height) / 2, width, height));
        rotImage.setImage(rotateImage);
        Container layer = new Container(bg, this.canvasManager.getRoot().getGraphics());
        layer.setBounds(new Rect(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight));
        layer.add(rotImage);
        return layer;
    }

    /**
     * Dispatches on the source screen's id. Root events of types 21, 18, 20 and 19 handle setup,
     * rotation, pause and resume. A type 0 event from the first menu opens the splash, and a type
     * 0 event from the splash opens the main menu.
     */
    public final void handleEvent(Event event) {
        int id = event.getSource().getId();
        if (id == mainScreenId) {
            // One-time setup: the fonts come first, then the init calls that depend on them, then
            // the first menu.
            if (event.getType() == 21) {
                // In Russian the bitmap menu font is never loaded, and bitmapFont keeps whatever
                // value it had.
                if (this.isRussian()) {
                    font = Font.getDefaultFont();
                } else {
                    if (menuFontImage == null) {
                        menuFontImage = ImageLoader.loadImage(new StringBuffer().append(basePath).append(menuFontPath).toString());
                    }
                    this.menuScreens.resources.getString(1);
                    fontChars = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', (char)195, (char)193, (char)192, (char)196, (char)194, (char)199, (char)268, (char)270, (char)202, (char)201, (char)200, (char)203, (char)205, (char)204, (char)207, (char)317, (char)209, (char)327, (char)213, (char)212, (char)211, (char)210, (char)214, (char)218, (char)217, (char)220, (char)344, (char)352, (char)346, (char)356, (char)221, (char)381, '$', '#', '*', '@', '\\', '[', '(', '{', '}', ')', ']', '|', (char)8212, (char)247, '%', '<', '>', '+', '-', '=', ';', ',', '.', ':', '\"', '\'', '!', '?', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', (char)272, (char)8260, (char)161, (char)191};
                    this.menuScreens.resources.getString(1);
                    // The menu font image's height selects the width table. Only the heights 12,
                    // 16, 24 and 36 pick one.
                    int id2 = menuFontImage.getHeight();
                    if (id2 == 12) {
                        fontWidths = new short[]{6, 7, 7, 8, 7, 6, 7, 7, 4, 7, 8, 7, 9, 8, 7, 7, 7, 8, 7, 8, 7, 7, 11, 8, 8, 7, 8, 8, 8, 8, 8, 7, 7, 7, 7, 7, 6, 7, 5, 4, 5, 7, 8, 8, 7, 7, 7, 8, 7, 8, 7, 8, 7, 7, 7, 8, 7, 7, 7, 8, 5, 11, 7, 4, 5, 5, 6, 5, 5, 3, 8, 6, 8, 6, 6, 7, 5, 6, 4, 4, 3, 4, 5, 3, 4, 7, 7, 5, 7, 7, 8, 7, 7, 7, 7, 7, 7, 7, 4, 6};
                    } else if (id2 == 16) {
                        fontWidths = new short[]{8, 8, 9, 10, 8, 8, 8, 9, 5, 9, 9, 8, 11, 9, 10, 8, 8, 9, 9, 9, 9, 9, 14, 10, 9, 9, 10, 9, 10, 9, 10, 9, 8, 9, 8, 9, 8, 8, 5, 5, 6, 8, 9, 10, 9, 9, 9, 9, 9, 9, 10, 10, 9, 8, 9, 9, 10, 9, 8, 10, 6, 13, 8, 5, 5, 5, 6, 5, 5, 3, 10, 8, 12, 6, 6, 8, 7, 6, 4, 4, 3, 3, 5, 4, 4, 8, 9, 5, 8, 8, 10, 9, 8, 8, 8, 8, 8, 9, 4, 7};
                    } else if (id2 == 24) {
                        fontWidths = new short[]{13, 11, 11, 13, 11, 11, 11, 12, 6, 11, 12, 11, 16, 13, 12, 11, 12, 13, 11, 12, 13, 13, 20, 13, 13, 11, 13, 13, 13, 14, 14, 12, 11, 12, 11, 11, 12, 11, 7, 7, 8, 11, 12, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 11, 10, 12, 13, 11, 11, 14, 8, 18, 12, 6, 7, 7, 7, 6, 6, 4, 14, 10, 14, 9, 9, 10, 9, 9, 4, 4, 4, 4, 6, 4, 5, 11, 12, 7, 12, 11, 14, 11, 11, 11, 11, 11, 13, 12, 5, 10};
                    } else if (id2 == 36) {
                        fontWidths = new short[]{18, 16, 16, 17, 16, 15, 17, 17, 9, 16, 18, 14, 24, 18, 17, 16, 17, 18, 15, 17, 18, 19, 28, 18, 18, 15, 19, 19, 19, 19, 19, 16, 16, 17, 15, 16, 15, 16, 8, 9, 11, 15, 18, 18, 17, 17, 17, 17, 17, 18, 19, 19, 17, 15, 15, 16, 18, 15, 16, 19, 11, 26, 15, 8, 9, 10, 9, 8, 8, 4, 21, 14, 20, 12, 12, 14, 12, 13, 6, 5, 6, 5, 9, 5, 6, 15, 16, 10, 17, 17, 19, 16, 16, 15, 17, 15, 17, 18, 5, 14};
                    }
                    bitmapFont = new BitmapFont(menuFontImage, fontChars, fontWidths, 0, fontWidths[0]);
                }
                // The score digits are loaded in every language, and the image is loaded only
                // once.
                if (scoreDigitsImage == null) {
                    scoreDigitsImage = ImageLoader.loadImage(new StringBuffer().append(basePath).append(scoreDigitsPath).toString());
                }
                // The height selects both the row count and the width table. A height of 9 uses 1
                // row, and the heights 11, 17, 24, 31 and 33 use 2 rows.
                int id3 = scoreDigitsImage.getHeight();
                if (id3 == 9) {
                    scoreRows = 1;
                    scoreWidths = new short[]{4, 7, 7, 8, 7, 7, 7, 8, 6, 6, 10, 9};
                } else if (id3 == 11) {
                    scoreRows = 2;
                    scoreWidths = new short[]{5, 9, 8, 9, 8, 8, 8, 9, 7, 8, 12, 11};
                } else if (id3 == 17) {
                    scoreRows = 2;
                    scoreWidths = new short[]{7, 11, 12, 11, 11, 11, 10, 11, 10, 10, 18, 15};
                } else if (id3 == 24) {
                    scoreRows = 2;
                    scoreWidths = new short[]{9, 16, 16, 19, 15, 15, 15, 16, 15, 15, 26, 23};
                } else if (id3 == 31) {
                    scoreRows = 2;
                    scoreWidths = new short[]{11, 19, 19, 24, 19, 19, 19, 20, 18, 19, 34, 28};
                } else if (id3 == 33) {
                    scoreRows = 2;
                    scoreWidths = new short[]{14, 20, 20, 22, 20, 21, 21, 21, 21, 20, 35, 27};
                }
                // The last argument is scoreWidths[1], the entry at the position of '2' in
                // scoreChars. For a 9-pixel-high image that is 7.
                scoreFont = new BitmapFont(scoreDigitsImage, scoreChars, scoreWidths, scoreRows, scoreWidths[1]);
                // These calls must follow the font setup, because GameScreen.init reads scoreFont.
                this.menuScreens.init();
                this.gameScreen.init();
                ScreenManager manager = this.canvasManager;
                AppController me = this;
                Style layer = new Style();
                layer.setColors(0, 0);
                TextStyle s = new TextStyle();
                // MIDP constants: system face, bold style, large size.
                s.setFont(Font.getFont(0, 1, 16));
                s.setColors(0, 0);
                MenuPainter menuPainter = new MenuPainter();
                menuPainter.setBackground(layer);
                menuPainter.setItemStyle(s);
                menuPainter.setSelectedStyle(s);
                menuPainter.setTitleStyle(s);
                MenuScreen mainMenuScreen = new MenuScreen(me.midlet, menuPainter, me.canvasManager.getRoot().getGraphics());
                mainMenuScreen.setBounds(new Rect(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight));
                // Screens 128 pixels wide or narrower use the compact menu layout.
                if (ScreenManager.screenWidth <= 128) {
                    mainMenuScreen.setCompact(true);
                }
                mainMenuScreen.addListener(me);
                // The first menu's events arrive in the gameScreenId branch below.
                gameScreenId = manager.push(mainMenuScreen);
                // the display orientation differs from the one at startup
                if (ScreenManager.initialWidth < ScreenManager.initialHeight && ScreenManager.screenWidth > ScreenManager.screenHeight
                        || ScreenManager.initialWidth > ScreenManager.initialHeight && ScreenManager.screenWidth < ScreenManager.screenHeight) {
                    // The prompt is pushed above the menu so it shows first. Its id is kept so
                    // that a later type 18 event can pop it.
                    rotateScreenId = this.canvasManager.push(this.createRotateScreen());
                }
            } else if (event.getType() == 18) {
                // Type 18 acts only when rotation is enabled. If the rotate prompt is on top, it
                // is popped. If the first menu is then on top, its bounds are reset to the current
                // screen size. Otherwise, a new prompt is pushed when the orientation differs from
                // the one at startup.
                if (ScreenManager.isRotationEnabled()) {
                    if (this.canvasManager.getTop().getId() == rotateScreenId) {
                        // The listener is cleared before the pop so the removed prompt no longer
                        // reports to anyone.
                        this.canvasManager.getTop().setListener(null);
                        this.canvasManager.pop();
                        if (this.canvasManager.getTop().getId() == gameScreenId) {
                            this.canvasManager.getTop().setBounds(new Rect(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight));
                        }
                    } else if (ScreenManager.initialWidth < ScreenManager.initialHeight && ScreenManager.screenWidth > ScreenManager.screenHeight
                            || ScreenManager.initialWidth > ScreenManager.initialHeight && ScreenManager.screenWidth < ScreenManager.screenHeight) {
                        rotateScreenId = this.canvasManager.push(this.createRotateScreen());
                    }
                }
            } else if (event.getType() == 20) {
                this.pauseGame();
            } else if (event.getType() == 19) {
                this.resumeGame();
            }
        } else if (id == gameScreenId) {
            // Type 0 from the first menu applies its sound toggle. It then replaces the menu with
            // a splash that closes itself after splashTime.
            if (event.getType() == 0) {
                if (((MenuScreen)event.getSource()).isSoundEnabled()) {
                    sound.player.setEnabled(true);
                } else {
                    sound.player.setEnabled(false);
                }
                this.canvasManager.getTop().setListener(null);
                this.canvasManager.pop();
                ScreenManager manager = this.canvasManager;
                AppController appController = this;
                Style bg = new Style();
                bg.setColors(0, 0);
                SplashPainter menuPainter = new SplashPainter();
                menuPainter.setBackground(bg);
                // The first image path uses basePath and the second uses resourceDir.
                SplashScreen splash = new SplashScreen(menuPainter, appController.canvasManager.getRoot().getGraphics(), new String[]{new StringBuffer().append(basePath).append("/l.png").toString(), new StringBuffer().append(resourceDir).append("/s.png").toString()});
                splash.setBounds(new Rect(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight));
                splash.setTime(appController.canvasManager.splashTime);
                splash.setAutoClose(true);
                splash.addListener(appController);
                pauseScreenId = manager.push(splash);
            }
        } else if (id == pauseScreenId && event.getType() == 0) {
            sound.player.play(0, -1);
            this.canvasManager.push(this.menuScreens.createMainMenu());
        }
    }

    /**
     * Message 1 pops the top screen. Message 2 loads the level given by an Integer (any other
     * object type throws ClassCastException) and swaps the top screen for a fresh game container.
     * Message 4 deletes the current level's store, then reloads it; loadLevel starts a new game
     * when load returns false. Message 3 quits.
     */
    public final void handleMessage(int n, Object object) {
        switch (n) {
            case 1: {
                this.canvasManager.pop();
                break;
            }
            case 2: {
                this.gameScreen.loadLevel(((Integer)object).intValue());
                this.canvasManager.pop();
                this.canvasManager.push(this.gameScreen.createScreen());
                break;
            }
            case 4: {
                this.gameScreen.preloadLevel(this.gameScreen.getCurrentLevel());
                this.gameScreen.loadLevel(this.gameScreen.getCurrentLevel());
                this.canvasManager.pop();
                break;
            }
            case 3: {
                Solitaire.quit();
                break;
            }
        }
    }

    /**
     * Command 1 pushes the game menu above the current screen. Command 2 replaces the top screen
     * with the main menu.
     */
    public final void handleCommand(int n) {
        switch (n) {
            case 1: {
                this.canvasManager.push(this.menuScreens.createGameMenu());
                break;
            }
            case 2: {
                this.canvasManager.pop();
                this.canvasManager.push(this.menuScreens.createMainMenu());
                break;
            }
        }
    }

    /**
     * The paused flag makes repeated calls do nothing. Id 10000 is the game container from
     * GameScreen.createScreen. If it is on top, its state is saved and the container is swapped
     * for the main menu.
     */
    public final void pauseGame() {
        if (this.paused) {
            return;
        }
        this.paused = true;
        sound.player.stop();
        if (this.canvasManager.getTop().getId() == 10000) {
            this.gameScreen.completeLevel();
            this.canvasManager.pop();
            this.canvasManager.push(this.menuScreens.createMainMenu());
        }
    }

    /**
     * Playback restarts unless the first menu is on top. The splash is repainted if it is still on
     * the stack.
     */
    public final void resumeGame() {
        if (!this.paused) {
            return;
        }
        this.paused = false;
        if (this.canvasManager.getTop().getId() != gameScreenId) {
            sound.player.play(0, -1);
        }
        if (this.canvasManager.getScreen(pauseScreenId) != null) {
            this.canvasManager.getScreen(pauseScreenId).repaint();
        }
    }

    public static void stopSound() {
        sound.player.stop();
    }
}
