/*
 * Runs the game's frame loop and screen stack on a full-screen canvas. A background thread started
 * in the constructor ticks at least 40 ms apart and, once setup is done and the display is
 * upright, passes the elapsed time to every stacked screen's update. paint, called by the
 * platform, draws every screen from bottom to top. The first paint that finds the device in its
 * initial orientation loads common resources, tunes Layout for the screen size and pushes the
 * LanguageScreen. Whenever the orientation differs, only a rotate image is drawn and input is
 * dropped. setScreen swaps the top screen and coordinates with paint through the switching and
 * painting flags, and only the top screen receives pointer input.
 */
package sk.minotra.gems;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.SoundIds;
import sk.minotra.gems.menu.LanguageScreen;
import sk.minotra.gems.menu.Screen;
import sk.minotra.util.KeyInput;
import sk.minotra.gems.e.SoundManager;

 public final class MainCanvas extends GameCanvas implements Runnable {
    /**
     * Stack of screens: every element is updated and drawn in order, but only the last one gets
     * pointer input and hide/show notices. Replacing or drawing the stack synchronizes on this
     * Vector.
     */
    private Vector screens;
    /**
     * Time of the last update tick. setScreen resets it so the next delta leaves out the time
     * spent loading the new screen.
     */
    private long lastFrameTime;
    private boolean paused;
    /**
     * True while the display orientation differs from the initial one. The loop then only
     * repaints, and the input handlers return early.
     */
    private boolean suspended;
    /**
     * Raised by paint while it draws the stack, so setScreen can spin until a draw in progress
     * ends before it unloads the top screen. It is volatile so the spinning thread sees the
     * change.
     */
    private volatile boolean painting;
    /**
     * While true, paint draws nothing and the frame loop skips the long-gap check. setScreen holds
     * it for the length of a swap.
     */
    public volatile boolean switching;
    /**
     * Set once, by the first paint that runs in the initial orientation, after it has tuned the
     * layout and pushed the first screen. Before that the loop only repaints.
     */
    private boolean started;
    /**
     * Refreshed from the clip on every paint. While the display is rotated, the two values are
     * swapped back so they keep the initial orientation's width and height.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Y of the most recent pointer press, recorded before the press reaches the top screen.
     */
    public static int lastTouchY;
    /**
     * Set once from the "480x800" string in the static initializer. paint compares each frame's
     * shape against these to detect a rotated display.
     */
    private static int initialWidth;
    private static int initialHeight;
    /**
     * The frame loop keeps running only while it executes on the thread stored here.
     */
    private static Thread gameThread;
    public static SoundManager sounds;

    public MainCanvas() {
        // false keeps key events delivered to keyPressed and keyReleased rather than only through
        // getKeyStates.
        super(false);
        
        this.screens = new Vector();

        super.setFullScreenMode(true);

        // The thread runs at once, but run only repaints until the first paint has set started.
        gameThread = new Thread(this);
        gameThread.start();

        this.paused = false;
        this.painting = false;
        this.switching = false;
        this.started = false;
        KeyInput.canvas = this;
        this.suspended = false;
        // Static, so screens reach it as canvas.sounds. The tap, swap and bonus sounds are loaded
        // up front.
        sounds = new SoundManager(2);
        sounds.load(SoundIds.tapSound, SoundIds.swapSound, SoundIds.bonusSound);
    }

    /**
     * Replaces the top screen: the old one is unloaded and removed before the new one is loaded
     * and pushed. Nothing happens for a null screen or an empty stack, which is why paint pushes
     * the first screen itself.
     */
    public final void setScreen(Screen screen) {
        if (screen != null && this.screens.size() != 0) synchronized (this.screens) {
            KeyInput.reset();
            // From here paint returns without drawing, and the loop below waits for a draw already
            // underway to clear painting, so no screen is drawn while half unloaded.
            this.switching = true;

            while (this.painting) {
                System.out.println("wait");
            }

            ((Screen) this.screens.lastElement()).unload();
            this.screens.removeElement(this.screens.lastElement());

            // Requests garbage collection between freeing the old screen's resources and loading
            // the new one's.
            System.gc();

            screen.load();
            this.screens.addElement(screen);
            // Restarting the frame clock keeps the loading time out of the next update delta and
            // out of the two-second gap check in run.
            this.lastFrameTime = System.currentTimeMillis();
            this.switching = false;
        }
    }

    /**
     * The paused flag makes repeated calls stop the sound and notify the screen only once.
     * Nothing is paused while the stack is empty.
     */
    public final void hideNotify() {
        if (!this.paused && this.screens.size() > 0) {
            this.paused = true;

            sounds.stop();

            ((Screen) this.screens.lastElement()).onHide();
        }
    }

    /**
     * Undoes hideNotify. It acts only when paused is set, which hideNotify does only while the
     * stack holds a screen. It tells the top screen and asks for a repaint. The sound stopped on
     * hide is not restarted here.
     */
    public final void showNotify() {
        if (this.paused) {
            this.paused = false;

            ((Screen) this.screens.lastElement()).onShow();
            this.repaint();
        }
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Frame loop of the game thread. Each pass yields, and it acts only once at least 40 ms have
     * passed since lastFrameTime.
     */
    public final void run() {
        this.lastFrameTime = System.currentTimeMillis();

        while (Thread.currentThread() == gameThread) {
            Thread.yield();
            long currentTime = System.currentTimeMillis();

            if (currentTime - this.lastFrameTime >= 40L) {
                // Until the first paint has set up the screens, it keeps asking for repaints so
                // that paint can run the setup.
                if (!this.started) {
                    this.repaint();
                    this.lastFrameTime = currentTime;
                } else if (this.suspended) {
                    this.repaint();
                } else {
                    // a frame gap longer than two seconds is treated like a pause and resume
                    if (!this.switching && !this.paused && currentTime - this.lastFrameTime > 2000L) {
                        // If GameOverScreen is on top mid-level, its onHide replaces it with the
                        // menu, so showNotify then reaches the MenuScreen.
                        this.hideNotify();
                        this.showNotify();
                    }

                    int screensCount = this.screens.size();

                    // Each screen in the stack gets the same delta, bottom screen first.
                    for (int i = 0; i < screensCount; ++i) {
                        ((Screen) this.screens.elementAt(i)).update(currentTime - this.lastFrameTime);
                    }


                    if (currentTime > this.lastFrameTime) {
                        this.lastFrameTime = currentTime;
                    }
                }
            }
        }

    }

    /**
     * Draws one frame on the platform's paint call. It also runs the one-time setup, since the
     * real screen size is first known here from the clip.
     */
    public final void paint(Graphics g) {
        if (!this.switching) {

            screenHeight = g.getClipHeight();
            screenWidth = g.getClipWidth();

            // orientation differs from the initial one: show only the rotate image
            if (initialWidth < initialHeight && screenWidth > screenHeight || initialWidth > initialHeight && screenWidth < screenHeight) {
                this.suspended = true;
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Image 0 is drawn centered (anchor 3). If it is not loaded yet, this frame only
                // loads it, and it shows on the next repaint from the loop.
                if (Resources.images[0] != null) {
                    g.drawImage(Resources.images[0], screenWidth / 2, screenHeight / 2, 3);
                } else {
                    Resources.loadImage(0);
                }

                // Swapping back keeps screenWidth and screenHeight in the initial orientation
                // while rotated.
                int swap = screenHeight;
                screenHeight = screenWidth;
                screenWidth = swap;
            } else {
                this.suspended = false;
                // Setup runs once, and only in the initial orientation, so Layout is always tuned
                // with the upright size.
                if (!this.started) {
                    Resources.loadCommon();

                    // layout tuning for the known screen resolutions
                    Layout.textSpacing = 10;
                    Layout.lineSpacing = 8;
                    Layout.topOffset = 0;
                    Layout.offsetX = 0;
                    Layout.offsetY = 0;
                    // Width picks the case, and the nested height bounds are tested from smallest
                    // up, with the first that fits winning. A size with no matching case keeps the
                    // defaults set above. Example: 480x800 takes case 480 (textSpacing 12,
                    // topOffset 10), passes the 320, 360, 640 and 696 bounds, and stops at 800
                    // with lineSpacing 12 and textShift -6.
                    switch (screenWidth) {
                        case 128:
                            Layout.topOffset = -1;
                            if (screenHeight <= 128) {
                                Layout.lineSpacing = 6;
                                break;
                            }
                            if (screenHeight <= 142) {
                                Layout.lineSpacing = 9;
                                break;
                            }
                            if (screenHeight <= 149) {
                                Layout.lineSpacing = 8;
                                break;
                            }
                            if (screenHeight <= 160) {
                                Layout.lineSpacing = 7;
                            }
                            break;
                        case 176:
                            Layout.textSpacing = 7;
                            Layout.lineSpacing = 5;
                            if (screenHeight <= 195) {
                                Layout.topOffset = -3;
                            }
                            break;
                        case 208:
                            Layout.textSpacing = 8;
                            Layout.lineSpacing = 5;
                            Layout.offsetX = 10;
                            Layout.offsetY = -8;
                            break;
                        case 220:
                            Layout.textSpacing = 12;
                            Layout.lineSpacing = 10;
                            Layout.topOffset = -1;
                            Layout.offsetX = 40;
                            Layout.offsetY = -27;
                            break;
                        // Example: 240x320 passes the 260, 287, 300 and 307 bounds and stops at
                        // 320, giving textSpacing 11 and lineSpacing 8.
                        case 240:
                            Layout.textSpacing = 11;
                            if (screenHeight <= 260) {
                                Layout.textSpacing = 8;
                                Layout.lineSpacing = 7;
                                Layout.offsetX = 28;
                                Layout.offsetY = -18;
                                break;
                            }
                            if (screenHeight <= 287) {
                                Layout.textSpacing = 8;
                                Layout.lineSpacing = 8;
                                Layout.offsetX = 28;
                                Layout.offsetY = -18;
                                break;
                            }
                            if (screenHeight <= 300) {
                                Layout.lineSpacing = 7;
                                Layout.topOffset = -7;
                                break;
                            }
                            if (screenHeight <= 307) {
                                Layout.lineSpacing = 7;
                                Layout.topOffset = -7;
                                break;
                            }
                            if (screenHeight <= 320) {
                                Layout.lineSpacing = 8;
                                break;
                            }
                            if (screenHeight <= 348) {
                                Layout.lineSpacing = 8;
                                break;
                            }
                            if (screenHeight <= 400) {
                                Layout.lineSpacing = 10;
                                break;
                            }
                            if (screenHeight <= 432) {
                                Layout.lineSpacing = 10;
                            }
                            break;
                        case 320:
                            if (screenHeight <= 240) {
                                Layout.lineSpacing = 6;
                                Layout.offsetX = 62;
                                Layout.offsetY = -45;
                                break;
                            }
                            if (screenHeight <= 480) {
                                Layout.textSpacing = 8;
                                Layout.lineSpacing = 7;
                                Layout.topOffset = 7;
                                Layout.textShift = -4;
                            }
                            break;
                        case 352:
                            Layout.textSpacing = 12;
                            Layout.lineSpacing = 10;
                            Layout.offsetX = 45;
                            Layout.offsetY = -35;
                            break;
                        case 360:
                            Layout.textSpacing = 9;
                            Layout.textShift = -4;
                            if (screenHeight <= 400) {
                                Layout.offsetX = 50;
                                Layout.offsetY = -35;
                                Layout.textSpacing = 13;
                                Layout.lineSpacing = 10;
                                Layout.textShift = 0;
                                break;
                            }
                            if (screenHeight <= 480) {
                                Layout.lineSpacing = 7;
                                Layout.topOffset = -5;
                                break;
                            }
                            if (screenHeight <= 640) {
                                Layout.lineSpacing = 10;
                                Layout.topOffset = 5;
                            }
                            break;
                        case 480:
                            Layout.textSpacing = 12;
                            Layout.topOffset = 10;
                            if (screenHeight <= 320) {
                                Layout.textSpacing = 14;
                                Layout.lineSpacing = 8;
                                Layout.offsetX = 105;
                                Layout.offsetY = -75;
                                Layout.topOffset = 0;
                                Layout.textShift = 0;
                                break;
                            }
                            if (screenHeight <= 360) {
                                Layout.textSpacing = 14;
                                Layout.lineSpacing = 10;
                                Layout.offsetX = 105;
                                Layout.offsetY = -75;
                                Layout.topOffset = 0;
                                Layout.textShift = 0;
                                break;
                            }
                            if (screenHeight <= 640) {
                                Layout.lineSpacing = 9;
                                Layout.topOffset = -7;
                                Layout.textShift = -6;
                                break;
                            }
                            if (screenHeight <= 696) {
                                Layout.lineSpacing = 10;
                                Layout.textShift = -6;
                                break;
                            }
                            if (screenHeight <= 800) {
                                Layout.lineSpacing = 12;
                                Layout.textShift = -6;
                                break;
                            }
                            if (screenHeight <= 854) {
                                Layout.lineSpacing = 14;
                            }
                            break;
                        case 540:
                            Layout.textSpacing = 13;
                            Layout.lineSpacing = 14;
                            Layout.topOffset = -8;
                            Layout.textShift = -6;
                            break;
                        case 600:
                            Layout.textSpacing = 13;
                            Layout.lineSpacing = 14;
                            Layout.topOffset = -8;
                            Layout.textShift = -6;
                            Layout.offsetX = 30;
                            Layout.offsetY = -20;
                            break;
                        case 640:
                            if (screenHeight <= 480) {
                                Layout.textSpacing = 13;
                                Layout.lineSpacing = 8;
                                Layout.topOffset = -5;
                                Layout.textShift = -4;
                                Layout.offsetX = 120;
                                Layout.offsetY = -80;
                                break;
                            }
                            Layout.textSpacing = 13;
                            Layout.lineSpacing = 14;
                            Layout.topOffset = -8;
                            Layout.textShift = -6;
                            Layout.offsetX = 30;
                            Layout.offsetY = -20;
                            break;
                        default:
                            break;
                    }

                    this.started = true;
                    // The first screen is loaded and pushed directly because setScreen ignores an
                    // empty stack.
                    Screen screenToLoad = new LanguageScreen(this);
                    KeyInput.reset();
                    screenToLoad.load();
                    this.screens.addElement(screenToLoad);
                }


                // Drawing holds the stack's lock and raises painting, so setScreen cannot unload a
                // screen mid-draw. The frame is cleared to black, and the color is left white
                // before the screens draw over it.
                if (this.screens.size() > 0) synchronized (this.screens) {
                    this.painting = true;
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int size = this.screens.size();

                    for (int i = 0; i < size; ++i) {
                        ((Screen) this.screens.elementAt(i)).draw(g);
                    }

                    this.painting = false;
                }
            }
        }
    }

    /**
     * Key presses are only recorded in KeyInput for screens to poll. No screen method is called,
     * and presses are dropped while rotated.
     */
    public final void keyPressed(int keyCode) {
        if (this.suspended) return; 
		KeyInput.press(keyCode);
        if (this.screens.size() > 0) {
            this.screens.lastElement();
        }

    }

    public final void keyReleased(int keyCode) {
        if (this.suspended) return;

        if (this.screens.size() > 0) {
            this.screens.lastElement();
        }

        KeyInput.release(keyCode);
    }

    /**
     * Pointer events go only to the top screen and are dropped while rotated.
     */
    public final void pointerPressed(int x, int y) {
        if (this.suspended) return;

        lastTouchY = y;

        if (this.screens.size() > 0) ((Screen) this.screens.lastElement()).pointerPressed(x, y);
    }

    public final void pointerDragged(int x, int y) {
        if (this.suspended) return;

        if (this.screens.size() > 0) ((Screen) this.screens.lastElement()).pointerDragged(x, y);
    }

    public final void pointerReleased(int x, int y) {
        if (this.suspended) return;

        if (this.screens.size() > 0) ((Screen) this.screens.lastElement()).pointerReleased(x, y);
    }

    static {
        // Seeds the screen size and the initial orientation from the fixed "480x800" string: the
        // text before the x is the width and the text after it is the height. A parse failure is
        // swallowed and leaves all four values at 0.
        screenWidth = 0;
        screenHeight = 0;
        initialWidth = 0;
        initialHeight = 0;
        String str = "480x800";
        try {
            initialWidth = screenWidth = Integer.valueOf(str.substring(0, str.indexOf("x"))).intValue();
            initialHeight = screenHeight = Integer.valueOf(str.substring(str.indexOf("x") + 1)).intValue();
        }
        catch (Exception e) {                   
        }
    }
}
