/*
 * Hosts the game's screens on a full-screen MIDP canvas and drives them from its own thread. The
 * run loop calls update on every stacked screen about every 40 ms. Paint clears the canvas and
 * draws each screen from bottom to top, while key and pointer events go only to the top screen.
 * The first paint that finds the device in its native orientation creates and loads a
 * LanguageScreen, and after that screens replace one another through setScreen. Paint and
 * setScreen both lock the screen stack, and the switching and painting flags keep a screen swap
 * and a frame from overlapping.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.audio.Sound;
import sk.minotra.input.KeyInput;
import sk.minotra.screen.LanguageScreen;
import sk.minotra.screen.Screen;

/**
 * Runnable, so the constructor can start a thread that runs this canvas's own game loop.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

    public static int      sharedValue  = 0;
    public static int      sharedIndex  = 0;
    public static int      sharedCount  = 0;
    public static int      sharedOffset = 0;
    public static int      screenWidth;
    public static int      screenHeight;
    private static int     initialWidth;
    private static int     initialHeight;
    private static Thread  gameThread;
    /**
     * Screen stack; the last element is the screen that receives input, and both paint and
     * setScreen synchronize on this Vector.
     */
    private Vector         screens;
    private long           lastTime;
    /**
     * Set by paint when the clip's shape disagrees with the native shape; while it is true, run
     * only repaints and key events are dropped.
     */
    private boolean        wrongOrientation;
    private boolean        hidden;
    /**
     * True while paint is drawing the stack; setScreen waits for it to clear.
     */
    private volatile boolean painting;
    /**
     * True while setScreen swaps screens; paint returns without drawing during that time.
     */
    private volatile boolean switching;
    /**
     * Becomes true on the first correctly oriented paint, which is where the first screen is
     * created.
     */
    private boolean        initialized;
    public static int      sharedMode;
    public static boolean  sharedFlag;
    public static int      sharedState;
    public static int      sharedStep;
    public static int      sharedTotal;
    public static Sound    sound;

    static {
        screenWidth = 0;
        screenHeight = 0;
        initialWidth = 0;
        initialHeight = 0;
        int[] indices = { 0, 1, 2 };
        sharedFlag = false;
        sharedState = 0;
        sharedStep = 0;
        sharedTotal = 0;
        // Screen size is taken from the build's "WIDTHxHEIGHT" string
        String property = "240x298";
        // With "240x298", the text before the x gives a width of 240 and the rest gives a height
        // of 298; the current and the initial sizes both start from these. A malformed string
        // leaves all four at zero.
        try {
            MainCanvas.screenWidth = MainCanvas.initialWidth = Integer.valueOf(property
                    .substring(0, property.indexOf("x")));
            MainCanvas.screenHeight = MainCanvas.initialHeight = Integer.valueOf(property
                    .substring(property.indexOf("x") + 1));
        } catch (Exception e) {
        }
    }

    public MainCanvas() {
        // Passing false means key events are still delivered to keyPressed and keyReleased.
        super(false);
        this.screens = new Vector();
        super.setFullScreenMode(true);
        this.hidden = false;
        this.painting = false;
        this.switching = false;
        this.initialized = false;
        this.lastTime = 0L;
        KeyInput.canvas = this;
        this.wrongOrientation = false;
        sound = new Sound(2);
        sound.init(BaseScreen.soundFiles, BaseScreen.soundTypes, BaseScreen.soundOptions);
        // The loop starts before any screen exists; run keeps requesting repaints until paint
        // creates the first screen.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Replaces the top screen rather than pushing a new one. The old top is unloaded and removed
     * before the new one is loaded, so their resources are not held at the same time. Does nothing
     * if the screen is null or the stack is empty.
     */
    public final void setScreen(Screen screen) {
        if (screen == null || this.screens.size() == 0) {
            return;
        }
        // Resets key state before the new screen takes over.
        KeyInput.reset();
        synchronized (this.screens) {
            this.switching = true;
            // wait until the current frame has been painted
            while (this.painting) {
                System.out.println("wait");
            }
            ((Screen) this.screens.lastElement()).unload();
            this.screens.removeElement(this.screens.lastElement());
            // A collection is requested after the old screen is dropped and before the new one
            // loads.
            System.gc();
            screen.load();
            this.screens.addElement(screen);
            this.switching = false;
        }
    }

    /**
     * The hidden flag makes repeated hide or show notifications pause or resume the top screen
     * only once. Nothing is paused while the stack is empty.
     */
    public final void hideNotify() {
        if (this.hidden || this.screens.size() == 0) {
            return;
        }
        this.hidden = true;
        sound.stop();
        ((Screen) this.screens.lastElement()).pause();
    }

    /**
     * Acts only after hideNotify has paused the top screen; the repaint then redraws it once it is
     * resumed.
     */
    public final void showNotify() {
        if (!this.hidden) {
            return;
        }
        this.hidden = false;
        ((Screen) this.screens.lastElement()).resume();
        super.repaint();
    }

    /**
     * The loop runs until gameThread refers to another thread. lastTime advances only after an
     * update pass, so delta is the full time since the last update. Time spent uninitialized or in
     * the wrong orientation therefore arrives as one large delta, and until then a repaint is
     * requested on every pass once 40 ms have gone by.
     */
    public final void run() {
        this.lastTime = System.currentTimeMillis();
        while (Thread.currentThread() == gameThread) {
            Thread.yield();
            long currentTimeMillis = System.currentTimeMillis();
            // A 40 ms threshold allows at most about 25 update passes per second.
            if (currentTimeMillis - this.lastTime >= 40) {
                if (!this.initialized) {
                    super.repaint();
                } else if (this.wrongOrientation) {
                    super.repaint();
                } else {
                    int size = this.screens.size();
                    for (int i = 0; i < size; i++) {
                        ((Screen) this.screens.elementAt(i))
                                .update(currentTimeMillis - this.lastTime);
                    }
                    this.lastTime = currentTimeMillis;
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (this.switching) {
            return;
        }
        // The clip size is taken as the screen size on every frame, so a rotation shows up here
        // first.
        MainCanvas.screenHeight = graphics.getClipHeight();
        MainCanvas.screenWidth = graphics.getClipWidth();
        // device rotated away from the native orientation: show the rotate hint
        if ((MainCanvas.initialWidth < MainCanvas.initialHeight && MainCanvas.screenWidth > MainCanvas.screenHeight)
                || (MainCanvas.initialWidth > MainCanvas.initialHeight && MainCanvas.screenWidth < MainCanvas.screenHeight)) {
            this.wrongOrientation = true;
            graphics.setClip(0, 0, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
            // If the hint image is not loaded yet, this frame only loads it and shows black; the
            // next repaint draws the image.
            if (Resources.images[2] == null) {
                Resources.loadImage(2);
            } else {
                graphics.drawImage(Resources.images[2], MainCanvas.screenWidth / 2,
                        MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Swaps width and height without a temporary, so 298 and 240 become 240 and 298 and
            // the shared sizes keep the native orientation for the screens.
            MainCanvas.screenWidth += MainCanvas.screenHeight;
            MainCanvas.screenHeight = MainCanvas.screenWidth - MainCanvas.screenHeight;
            MainCanvas.screenWidth -= MainCanvas.screenHeight;
            return;
        }
        this.wrongOrientation = false;
        // Creating the first screen here rather than in the constructor means the sizes come from
        // a real clip before LanguageScreen lays out its buttons.
        if (!this.initialized) {
            MainCanvas.screenHeight = graphics.getClipHeight();
            MainCanvas.screenWidth = graphics.getClipWidth();
            this.initialized = true;
            Screen screen = new LanguageScreen(this);
            KeyInput.reset();
            screen.load();
            this.screens.addElement(screen);
        }
        if (this.screens.size() > 0) {
            synchronized (this.screens) {
                this.painting = true;
                graphics.setColor(0);
                graphics.fillRect(0, 0, MainCanvas.screenWidth,
                        MainCanvas.screenHeight);
                // 0 is black for the background; 16777215 is 0xFFFFFF, white, and is the colour
                // the screens start drawing with.
                graphics.setColor(16777215);
                int size = this.screens.size();
                for (int i = 0; i < size; i++) {
                    ((Screen) this.screens.elementAt(i)).paint(graphics);
                }
                this.painting = false;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if (this.wrongOrientation) {
            return;
        }
        KeyInput.press(keyCode);
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).onKeyPressed();
        }
    }

    /**
     * The top screen sees the release before KeyInput forgets the key, so its handler can still
     * treat that key as pressed.
     */
    public final void keyReleased(int keyCode) {
        if (this.wrongOrientation) {
            return;
        }
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).onKeyReleased(keyCode);
        }
        KeyInput.release(keyCode);
    }

    public final void pointerPressed(int x, int y) {
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).onPointerPressed(x, y);
        }
    }

    public final void pointerDragged(int x, int y) {
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).onPointerDragged(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).onPointerReleased(x, y);
        }
    }
}
