/*
 * Drives the display: a frame loop on its own thread paints the root panel and a stack of
 * DialogPanel screens into the canvas's off-screen graphics, flushes them when anything was
 * painted, and sleeps to keep about 40 ms per frame. While screens are stacked, the layers below
 * the top are composed into a separate back buffer, copied under the top screen, and the top
 * screen is painted last. Screens leave the stack either at once or, when they have an action,
 * after the loop sees their phase reach 3. Key presses and releases are handed to EventThread
 * objects, one of each at a time. Pointer events go to the top screen or the root. The static
 * screen size is first set from a default, then from the first paint and from sizeChanged, and run
 * waits for that first paint.
 */
package sk.minotra.widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Container for GUI and root for most conventional UI elements.
 */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable {
    /**
     * Raw key codes of the soft keys; presses of the left and right ones are reported with
     * unmappedKey instead of a game action.
     */
    public static int  leftSoftKey     = -6;
    public static int  rightSoftKey    = -7;
    public static int centerSoftKey = -8;
    // clear and backspace delete one typed character
    public static int keyClear = centerSoftKey;
    public static int keyBackspace = -8;
    // raw key codes that key events are sorted by: left soft key, right soft (menu) key, select
    public static int KIND_SOFT_KEY = leftSoftKey;
    public static int KIND_MENU = rightSoftKey;
    public static int KIND_SELECT = -5;
    public static int  unmappedKeyA    = -999;
    public static int  unmappedKeyB    = -999;
    // game action reported for the soft keys
    private static int  unmappedKey    = -999;

    private int frameDelay = 40;
    private Panel rootScreen;
    private WidgetManager widgetManager;
    private boolean modalActive = false;
    private DialogPanel modalScreen;
    private Vector screens;
    private Image backBuffer = null;

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    private Rect dirtyRegion;
    /**
     * Built from the static size at construction time; run and sizeChanged rebuild it once the
     * real size is known.
     */
    private Rect fullRegion = new Rect(0, 0, screenWidth, screenHeight);
    private Rect lastRegion;

    private Thread mainThread;
    private Thread keyThread;
    private Thread releaseThread;
    private static boolean keyWasReleased = false;
    private static boolean initialized = false;
    private static boolean resourcesLoaded = false;


    /**
     * Creates the back buffer lazily at the current screen size. If creation throws, it returns
     * false and backBuffer stays null, so the loop paints lower layers straight into the root
     * graphics.
     */
    private boolean ensureBackBuffer() {
        try {
            if (backBuffer == null) {
                backBuffer = Image.createImage(screenWidth, screenHeight);
            }
        } catch (Throwable t) {
            return false;
        }
        return true;
    }


    static {
        // Parses the default size by splitting at 'x': indexOf gives 3, so the width is "240" and
        // the height "320". A parse failure leaves both at 0.
        String sizeDef = "240x320";
        try {
           screenWidth = Integer.valueOf(sizeDef.substring(0, sizeDef.indexOf("x"))).intValue();
           screenHeight = Integer.valueOf(sizeDef.substring(sizeDef.indexOf("x")+1)).intValue();
        } catch (Exception e) {}

        if (leftSoftKey == -999) {
            leftSoftKey = 9;
        }

        if (rightSoftKey == -999) {
            rightSoftKey = 10;
        }

        initialized = false;
        resourcesLoaded = false;
    }

    /**
     * Create basic canvas.
     * @param rendererIn Line style of the root screen, which is active when no screens (DialogPanels) are pushed to canvas.
     */
    public GameCanvas(LineStyle rendererIn) {
        // Passing false keeps keyPressed and keyReleased callbacks coming. The root panel draws
        // with the GameCanvas off-screen graphics that flushGraphics shows.
        super(false);
        setFullScreenMode(true);
        Panel rootIn = new Panel(rendererIn, getGraphics());
        rootIn.setBounds(new Rect(0, 0, screenWidth, screenHeight));
        screens = new Vector();
        rootScreen = rootIn;
        widgetManager = new WidgetManager(rootIn);
    }

    public final WidgetManager getWidgetManager() {
        return widgetManager;
    }

    /**
     * The off-screen graphics the root screen paints with.
     */
    public final Graphics getBuffer() {
        return rootScreen.getGraphics();
    }

    /**
     * Removes every widget from the root screen, so that the main screen can be built again.
     */
    public final void reset() {
        // Removes the last child until none is left; removeChild must change what getLast returns,
        // or this loop never ends.
        while (rootScreen.getLast() != null) {
            rootScreen.removeChild(rootScreen.getLast());
        }
    }


    /**
     * Push new screen to the stack.
     * @param newItem The screen to activate.
     */
    public final void pushScreen(DialogPanel newItem) {
        // A back buffer is needed from the first pushed screen on, because lower layers are then
        // composed off-screen. A screen with a focus listener makes the canvas modal, and keys are
        // ignored until the loop clears that state.
        ensureBackBuffer();
        synchronized (screens) {
            screens.addElement(newItem);
            newItem.setEnabled(true);
            if (newItem.getOnFocus() != null) {
                modalActive = true;
            }
        }
    }


    /**
     * All screens get disabled. Unless a modal screen is active, the top screen is popped.
     */
    public final void pauseScreens() {
        // Screens are disabled from the top down. Without a modal screen, the top one is then
        // handed to popScreen.
        if (screens.size() > 0) {
            DialogPanel top;
            synchronized (screens) {
                for (int i = screens.size() - 1; i >= 0; i--) {
                    top = (DialogPanel) screens.elementAt(i);
                    top.setEnabled(false);
                }
            }
        }
        if (!modalActive) {
            popScreen();
        }
    }

    /**
     * Pop the active screen off stack.
     */
    public final void popScreen() {
        // Popping goes through activateModal: a screen with an action is kept for the loop to
        // remove later, and any other screen is removed at once.
        DialogPanel top;
        synchronized (screens) {
            if (screens.size() > 0) {
                top = (DialogPanel) screens.elementAt(screens.size() - 1);
                activateModal(top);
            }
        }
    }


    /**
     * Access screens on top of the stack.
     * @return last added screen.
     */
    public final DialogPanel getTopScreen() {
        synchronized (screens) {
            if (screens.size() > 0) {
                return (DialogPanel) screens.elementAt(screens.size() - 1);
            } else {
                return null;
            }
        }
    }


    /**
     * A screen with an action becomes the modal screen and is disabled. The run loop removes it
     * when its phase reaches 3.
     */
    private void activateModal(DialogPanel scr) {
        if (scr.getAction() != null) {
            modalActive = true;
            modalScreen = scr;
            scr.setEnabled(false);
        } else {
            removeScreen(scr);
            modalActive = false;
        }
    }

    /**
     * With the stack empty the back buffer is dropped, so the next frame paints the root directly.
     * Every remaining screen and the root are invalidated so they repaint the area the removed
     * screen covered.
     */
    private void removeScreen(DialogPanel scr) {
        modalActive = false;
        modalScreen = null;
        synchronized (screens) {
            screens.removeElement(scr);
            if (screens.size() == 0) {
                backBuffer = null;
            }
            for (int i = 0; i<screens.size(); i++) {
                ((DialogPanel) screens.elementAt(i)).invalidate();
            }
            rootScreen.invalidate();
        }
    }

    /**
     * @return rootscreen.
     */
    public final Panel getRootScreen() {
        return rootScreen;
    }


    /**
     * Sends event 20 and clears mainThread, which ends the running loop at its next identity
     * check.
     */
    protected final void hideNotify() {
        rootScreen.fire(rootScreen.getOnFocus(), (short) 20);
        mainThread = null;
    }


    protected final void showNotify() {
        rootScreen.fire(rootScreen.getOnFocus(), (short) 19);
        startThread();
    }

    /**
     * The loop runs only while mainThread is the thread executing it, so starting a new thread
     * makes any older loop exit after its current frame.
     */
    public final void startThread() {
        mainThread = new Thread(this);
        mainThread.start();
    }


    public final void stopThread() {
        mainThread = null;
    }


    public final void run() {
        Thread me = Thread.currentThread();
        Panel last = null;
        rootScreen.invalidate();

        // Busy-waits until paint has set initialized and stored the real canvas size.
        while (!initialized) { // wait for the first paint
            try {
                Thread.yield();
            } catch (Exception ex) {
            }
        }

        // Only the first loop ever run does this: it resizes the root to the real size and sends
        // event 21. Later threads skip it because resourcesLoaded is static.
        if (!resourcesLoaded) {
            fullRegion = new Rect(0, 0, screenWidth, screenHeight);
            rootScreen.setBounds(new Rect(0, 0, screenWidth, screenHeight));
            rootScreen.fire(rootScreen.getOnFocus(), (short) 21);
            resourcesLoaded = true;
        }

        while (mainThread == me) {
            long stamp = System.currentTimeMillis();
            try {
                DialogPanel top;
                dirtyRegion = null;
                if (screens.size() > 0) {
                    synchronized (screens) {
                        int i = screens.size() - 1;
                        top = (DialogPanel) screens.elementAt(i);
                        Graphics g;

                        // Lower layers go into the back buffer when it exists; otherwise they go
                        // straight into the root graphics.
                        if (backBuffer != null) {
                            g = backBuffer.getGraphics();
                        } else {
                            g = rootScreen.getGraphics();
                        }

                        // A new top screen, or a moved or freshly shown top without a back buffer,
                        // forces the root and every lower screen to repaint fully.
                        if ((last != top) || ((backBuffer == null) && (!top.getBounds().sameAs(lastRegion) || top.isShown()))) {
                            rootScreen.invalidate();
                            for (int j = 0; j < i; j++) {
                                ((DialogPanel) screens.elementAt(j)).invalidate();
                            }
                        }

                        // paintClipped returns non-null when it painted something, and dirtyRegion
                        // grows to cover every painted area this frame.
                        if (rootScreen.paintClipped(g, fullRegion) != null) {
                            dirtyRegion = new Rect(rootScreen.getPaintedArea());
                        }
                        rootScreen.stepEnabled();

                        for (int j = 0; j < i; j++) {
                            DialogPanel scr = (DialogPanel) screens.elementAt(j);
                            // A lower screen that overlaps what the root just repainted must
                            // repaint too, or the root's drawing would cover it.
                            if ((dirtyRegion != null) && dirtyRegion.intersects(scr.getBounds())) {
                                scr.invalidate();
                            }
                            if (scr.paintClipped(g, fullRegion) != null) {
                                if (dirtyRegion == null) {
                                    dirtyRegion = new Rect(scr.getPaintedArea());
                                } else {
                                    dirtyRegion.union(scr.getPaintedArea());
                                }
                            }
                            scr.stepEnabled();
                        }

                        // Event 12 tells the root's listener that the back buffer changed.
                        if ((dirtyRegion != null) && (backBuffer != null)) {
                            rootScreen.fire(rootScreen.getOnFocus(), (short) 12);
                        }

                        // The composed buffer is copied under the top screen, counting the whole
                        // screen as dirty when nothing else was. The top is then invalidated, and
                        // hide() clears its shown flag so one show() causes one recomposition.
                        if ((dirtyRegion != null) || (last != top) || top.isShown() || !top.getBounds().sameAs(lastRegion)) {
                            if (backBuffer != null) {

                                rootScreen.getGraphics().setClip(0, 0, screenWidth, screenHeight);
                                rootScreen.getGraphics().drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                                if (dirtyRegion == null) {
                                    dirtyRegion = new Rect(fullRegion);
                                }
                            }
                            top.invalidate();
                            top.hide();
                        }
                    }

                    // The top screen is painted last, outside the lock, directly onto the root
                    // graphics, so it lies above the copied layers.
                    if (top.paintClipped(rootScreen.getGraphics(), fullRegion) != null) {
                        if (dirtyRegion == null) {
                            dirtyRegion = new Rect(top.getPaintedArea());
                        } else {
                            dirtyRegion.union(top.getPaintedArea());
                        }
                    }

                    if (dirtyRegion != null) {
                        flushGraphics();
                    }


                    // A modal screen leaves the stack when its phase is 3 and stops being modal at
                    // phase 0. Otherwise a top screen that is not ready is handed to
                    // activateModal.
                    if (modalActive) {
                        if (top.getPhase() == 3) {
                            removeScreen(modalScreen);
                            modalActive = false;
                        } else if (top.getPhase() == 0) {
                            modalActive = false;
                        }

                    } else {
                        synchronized (screens) {
                            if (!((DialogPanel) screens.elementAt(screens.size() - 1)).isReady()) {
                                activateModal((DialogPanel) screens.elementAt(screens.size() - 1));
                            }
                        }
                    }



                    // Bounds and identity of this frame's top are kept for the change checks of
                    // the next frame.
                    lastRegion = new Rect(top.getBounds());
                    last = top;
                    top.step();
                    long elapsedTime;

                    // Sleeps for the rest of the frame: a frame that took 15 ms sleeps 25 ms, and
                    // a slower one does not sleep.
                    if ((elapsedTime = System.currentTimeMillis() - stamp) < frameDelay) {
                        int delay = (int) (frameDelay - elapsedTime);
                        try {
                            Thread.sleep(delay);
                        } catch (Exception ex) {
                        }
                    }
                    continue;
                } else {
                    // When the stack has just emptied, the root is invalidated once to clear what
                    // the screens left.
                    if (last != null) {
                        rootScreen.invalidate();
                        last = null;
                    }
                    Graphics g;
                    g = rootScreen.getGraphics();

                    dirtyRegion = rootScreen.paintClipped(g, fullRegion);
                    if (dirtyRegion != null) {
                        flushGraphics();
                    }
                    rootScreen.step();
                    long elapsedTime;
                    if ((elapsedTime = System.currentTimeMillis() - stamp) < frameDelay) {
                        int delay = (int) (frameDelay - elapsedTime);
                        try {
                            Thread.sleep(delay);
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception in a frame only marks the last top screen, or the root, for a full
                // repaint; the loop keeps running.
                if (last != null) {
                    last.invalidate();
                } else {
                    rootScreen.invalidate();
                }
            }
        }
    }


    /**
     * The first paint records the real canvas size and sets initialized, which releases the wait
     * in run.
     */
    public final void paint(Graphics g) {
        if (!initialized) {
            initialized = true;
            screenWidth = getWidth();
            screenHeight = getHeight();
        }
        super.paint(g);
    }


    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * True until the run loop has sent event 21 with the real screen size.
     */
    public static boolean isBusy() {
        return !resourcesLoaded;
    }


    /**
     * The new size is applied to the regions and the root, event 18 is sent, and all layouts run
     * again. With screens present, the back buffer is rebuilt at the new size and the top is shown
     * so the next frame recomposes everything.
     */
    protected final void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        fullRegion = new Rect(0, 0, screenWidth, screenHeight);
        rootScreen.setBounds(new Rect(0, 0, screenWidth, screenHeight));
        rootScreen.fire(rootScreen.getOnFocus(), (short) 18);

        if (rootScreen.getLayout() != null) {
            rootScreen.getLayout().execute();
        }

        synchronized (screens) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (((DialogPanel) screens.elementAt(i)).getLayout() != null) {
                    ((DialogPanel) screens.elementAt(i)).getLayout().execute();
                }
            }
            if (screens.size() > 0) {
                backBuffer = null;
                ensureBackBuffer();
                getTopScreen().invalidate();
                getTopScreen().show();
            }
        }
    }

    /**
     * keyWasReleased is set only in keyReleased, so this stays true after the first key release.
     */
    public static boolean isKeyReleased() {
        return keyWasReleased;
    }


    /**
     * Presses are ignored while a modal screen is active. A press that arrives while the previous
     * press thread is still set is dropped; clearKeyThread allows the next one.
     */
    protected final void keyPressed(int keyCode) {
        if (modalActive) {
            return;
        }

        if (keyThread == null) {
            int action = (keyCode == leftSoftKey) || (keyCode == rightSoftKey) ? unmappedKey : getGameAction(keyCode);

            keyThread = new EventThread(this, (short) 0, keyCode, action);
            keyThread.start();
        }
    }


    protected final void keyReleased(int keyCode) {
        // The release flag is set even while modal, before the early return.
        keyWasReleased = true;

        if (modalActive) {
            return;
        }

        if (releaseThread == null) {
            int action = (keyCode == leftSoftKey) || (keyCode == rightSoftKey) ? unmappedKey : getGameAction(keyCode);

            releaseThread = new EventThread(this, (short) 1, keyCode, action);
            releaseThread.start();
        }
    }

    protected final void pointerDragged(int x, int y) {
        // Pointer input goes to the top screen, or to the root when the stack is empty.
        Panel active = (screens.size() == 0) ? rootScreen : (Panel) screens.elementAt(screens.size() - 1);
        active.onDrag(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        Panel active = (screens.size() == 0) ? rootScreen : (Panel) screens.elementAt(screens.size() - 1);
        active.onRelease(x, y);
    }

    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        Panel active = (screens.size() == 0) ? rootScreen : (Panel) screens.elementAt(screens.size() - 1);
        active.onPress(x, y);
    }

    /**
     * Package-level static access to the stack, the root and the event-thread slots. The clear
     * helpers set a slot to null and return that null.
     */
    static Vector getScreens(GameCanvas canvas) {
        return canvas.screens;
    }

    static Panel getRoot(GameCanvas canvas) {
        return canvas.rootScreen;
    }

    static Thread clearReleaseThread(GameCanvas canvas) {
        return canvas.releaseThread = null;
    }

    static Thread clearKeyThread(GameCanvas canvas) {
        return canvas.keyThread = null;
    }
}
