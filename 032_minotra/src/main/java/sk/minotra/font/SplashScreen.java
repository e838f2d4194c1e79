/*
 * Runs the startup sequence as a state machine held in the static state field. update loads
 * resources in state 1, then shows a timed splash image in state 4. enterState then builds a
 * five-item menu (state 2), then a one-item prompt whose left or right key turns sound on or off
 * (state 3), and finally installs a new MenuScreen and leaves state 0. Each update commits
 * StateManager and flushes the host, paint draws the current state, and keyPressed either skips
 * ahead or passes keys to the ListMenu. That menu gets this object as its load callback and
 * listener, so it calls back into advance, activateMenuItem and paintMenuItem.
 */
package sk.minotra.font;

import engine.app.GameHost;
import engine.anim.Easing;
import engine.graphics.Canvas;
import engine.input.Keys;
import engine.input.KeyEvent;
import sk.minotra.game2.MenuItem;

public final class SplashScreen implements InputHandler, LoadCallback, MenuListener, TickListener {
    /**
     * Left edge of the board image, centering it on screen; paintMenuItem adds it to every board
     * it draws.
     */
    public static int menuX;
    /**
     * How far the board is drawn above an item's text: half of board height minus text height. For
     * a 40-pixel board and 20-pixel text this is 10, which centers the text on the board.
     */
    public static int menuY;
    /**
     * Static, so it is shared by all instances. The constructor sets it to 1 and the last step of
     * enterState sets it to 0.
     */
    private static int state = 0;
    private MyApplication app;
    private ListMenu menu;
    private String titleKey;
    /**
     * maximal scroll value
     */
    private int slideStep = 4;
    /**
     * flag, if sliding back
     */
    private boolean slidingBack = false;
    /**
     * Title menu item position in local coordinates
     */
    private int titleX;
    /**
     * title menu item position in local coordinates
     */
    private int titleY;
    /**
     * delay for showing
     */
    private int splashTimer;

    public SplashScreen() {
        // The host is kept so update and enterState can cast it to GameHost and flush.
        this.app = MyApplication.getInstance();
        state = 1;
    }

    /**
     * delta is not read. Timing counts calls, a fixed 33 units per call.
     */
    public void update(final long delta) {
        switch (state) {
            case 1:
                System.out.println("load splash 1");
                Resources.loadInitialResources();
                System.out.println("load splash 2");
                Resources.loadSplashResources();
                System.out.println("load splash 3");
                SoundManager.loadSounds();
                System.out.println("load splash 4");
                // Loading runs once, in a single call, before the splash countdown starts.
                state = 4;
                splashTimer = 3000;
                break;
            case 4:
                if (splashTimer > 0) {
                    // From 3000, the timer is still 30 after 90 calls and reaches -3 on call 91,
                    // which moves on to the menu.
                    splashTimer -= 33;
                    if (splashTimer <= 0) {
                        enterState();
                    }
                }
                break;
            case 2:
            case 3:
                // In the menu states, animations advance and any pending StateManager change is
                // committed before the common commit below.
                Resources.updateAnimations();
                StateManager.commit();
                break;
        }
        StateManager.commit();
        ((GameHost) this.app).flush();
    }

    public void paint(final Canvas g) {
        switch (state) {
            case 0:
                Resources.drawFullBackground(g);
                break;
            // The splash is drawn over a black fill, so the screen stays black until the image has
            // loaded.
            case 4:
                g.setColor(0);
                g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
                if (Resources.splashImage != null) {
                    Resources.splashImage.draw(g, 0, 0);
                }
                break;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
                Resources.drawFullBackground(g);
                // draw menu
                menu.paint(g);
                // draw back softkey
                Resources.drawBackButton(g, 11);
                break;
            case 3:
                g.setColor(255);
                g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
                Resources.drawFullBackground(g);
                menu.paint(g);
                // draw back softkey
                Resources.drawBackButton(g, 3);
                Resources.drawMenuButton(g, 4);
                break;
        }
    }

    public void keyPressed(final KeyEvent event) {
        // Keys are ignored while a StateManager transition runs, so a menu cannot be activated
        // mid-animation.
        if (StateManager.transition != 0) return;
        switch (state) {
            case 4:
                // LEFT, game action 0x08 or key code 53 skips the rest of the splash countdown.
                if (event.keyCode == Keys.LEFT || event.gameAction == 0x08 || event.keyCode == 53) {
                    enterState();
                }
                break;
            case 2:
                if (StateManager.transition != 0) return;

                if (event.keyCode == Keys.LEFT ||
                        event.gameAction == 0x08 ||
                        event.keyCode == 53) {
                    // The same confirm keys select the highlighted item with fast scrolling; all
                    // other keys move the menu.
                    Resources.fastScroll = true;
                    menu.select();
                } else {
                    menu.keyPressed(event);
                }
                break;
            case 3:
                // Both choices mark resources loaded and request the same replace; only soundOn
                // differs.
                if (event.keyCode == Keys.LEFT) {
                    SoundManager.soundOn = true;
                    Resources.loaded = true;
                    Resources.fastScroll = true;
                    StateManager.replace(this);
                } else if (event.keyCode == Keys.RIGHT) {
                    SoundManager.soundOn = false;
                    Resources.loaded = true;
                    Resources.fastScroll = true;
                    StateManager.replace(this);
                }
                break;
        }
    }

    public void keyReleased(final KeyEvent event) {

    }

    /**
     * Advances one step in the state order 4, then 2, then 3, then 0. The current state picks
     * which screen to build next.
     */
    private void enterState() {
        splashTimer = 3000;
        switch (state) {
            case 4:
                // show some buttons
                menu = ListMenu.create();
                menu.setLoadCallback(this);
                menu.setMenuListener(this);
                menu.reset();
                Resources.loadMenuResources();
                Resources.initMenuButtons();
                // Example: menuButtonY 300 and board height 40 give gap x = (300 - 200) / 8 = 12.
                // The first item is at y = 24, or 30 in landscape, and each next item is 52 lower.
                menuX = (Resources.screenWidth - Resources.boardImage.getWidth()) >> 1;
                menuY = (Resources.boardImage.getHeight() - TextRenderer.textHeight()) >> 1;
                int space = Resources.boardImage.getHeight();
                int x = (Resources.menuButtonY - 5 * space) / 8;
                int y = x << 1;
                if (Resources.screenWidth >= Resources.screenHeight) {
                    y += (x >> 1);
                }
                // Each item is centered horizontally, is as wide as its text and as tall as the
                // board.
                menu.addItem(new MenuItem(TextRenderer.getText(12), ((Resources.screenWidth - TextRenderer.textWidth(TextRenderer.getText(12))) >> 1), y, TextRenderer.textWidth(TextRenderer.getText(12)), space));
                y += (space + x);
                menu.addItem(new MenuItem(TextRenderer.getText(13), ((Resources.screenWidth - TextRenderer.textWidth(TextRenderer.getText(13))) >> 1), y, TextRenderer.textWidth(TextRenderer.getText(13)), space));
                y += (space + x);
                menu.addItem(new MenuItem(TextRenderer.getText(14), ((Resources.screenWidth - TextRenderer.textWidth(TextRenderer.getText(14))) >> 1), y, TextRenderer.textWidth(TextRenderer.getText(14)), space));
                y += (space + x);
                menu.addItem(new MenuItem(TextRenderer.getText(15), ((Resources.screenWidth - TextRenderer.textWidth(TextRenderer.getText(15))) >> 1), y, TextRenderer.textWidth(TextRenderer.getText(15)), space));
                y += (space + x);
                menu.addItem(new MenuItem(TextRenderer.getText(16), ((Resources.screenWidth - TextRenderer.textWidth(TextRenderer.getText(16))) >> 1), y, TextRenderer.textWidth(TextRenderer.getText(16)), space));
                StateManager.enter(this);
                state = 2;
                break;
            case 2:
                // dialog shown
                Resources.releaseSplashResources();
                menu = ListMenu.create();
                menu.setLoadCallback(this);
                menu.setMenuListener(this);
                menu.reset();
                titleKey = TextRenderer.getTitleText(1);
                // If title 1 is at least fifteen sixteenths of the board width, title 26 is used
                // instead.
                if (TextRenderer.textWidth(titleKey) >= (Resources.boardImage.getWidth() - (Resources.boardImage.getWidth() >> 4))) {
                    titleKey = TextRenderer.getTitleText(26);
                }
                menuX = (Resources.screenWidth - Resources.boardImage.getWidth()) >> 1;
                menuY = (Resources.boardImage.getHeight() - TextRenderer.textHeight()) >> 1;
                Resources.initMenuButtons();
                // Shift binds looser than minus, so this halves menuButtonY minus text height.
                // titleX holds the vertical position and titleY the horizontal one, and both are
                // passed to MenuItem in that order.
                titleX = Resources.menuButtonY - TextRenderer.textHeight() >> 1;
                titleY = Resources.screenWidth - TextRenderer.textWidth(titleKey) >> 1;
                menu.addItem(new MenuItem(titleKey, titleY, titleX, TextRenderer.textWidth(titleKey), TextRenderer.textHeight()));
                StateManager.enter(this);
                state = 3;
                break;
            case 3:
                // Setting state 0 first makes paint show only the background while the handover to
                // MenuScreen runs.
                state = 0;
                ((GameHost) this.app).flush();
                MyApplication.currentScreen = MyApplication.menuScreen = new MenuScreen();
                // Dropping the static reference frees this screen and its menu for collection.
                MyApplication.splashScreen = null;
                System.gc();
                break;
        }
    }

    public void advance() {
        enterState();
    }

    public void activateMenuItem(int index) {
        // The chosen index is stored only for the five-item menu; the single-item prompt only
        // requests the replace.
        if (state == 2) {
            TextRenderer.selected = index;
        }
        StateManager.replace(this);
    }

    public void paintMenuItem(final Canvas g, final MenuItem item, final boolean highlighted) {
        item.offsetY = 0;
        // During a transition, offsetY moves the item from its own y to the eased y.
        if (StateManager.transition != 0) {
            item.offsetY = -item.getY() + Easing.ease(StateManager.transitionFrom, StateManager.transitionTo, item.getY());
        }
        int slideX = 0;
        // The highlighted item swings sideways between 0 and slideStep, driven by
        // menu.scrollOffset over 10 steps.
        if (state != 3 && highlighted) {
            if (slidingBack) {
                slideX = slideStep - Easing.ease(menu.scrollOffset, 10, slideStep);
            } else {
                slideX = Easing.ease(menu.scrollOffset, 10, slideStep);
            }
            // At either end the direction flips and scrollOffset restarts, so the swing repeats.
            if (slideX == slideStep && !slidingBack) {
                slidingBack = true;
                menu.scrollOffset = 0;
            } else if (slideX == 0 && slidingBack) {
                slidingBack = false;
                menu.scrollOffset = 0;
            }
        }
        // draw board first
        Resources.boardImage.draw(g, menuX + slideX, item.getY() - menuY);

        // The text moves with the board by the same slideX.
        TextRenderer.drawText(g, 0 + item.left + slideX, item.getY(), item.text);
    }

    public void onShow() {
    }
    public void onHide() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
