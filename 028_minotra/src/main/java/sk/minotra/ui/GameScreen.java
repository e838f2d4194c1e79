/*
 * Runs the game's full-screen canvas: one frame loop that updates and paints a root widget group
 * and then a stack of overlay RootWidgets, and routes key and pointer input to the topmost of
 * them. The first host paint switches to full screen, records the real screen size and sets the
 * static ready flag. The loop thread spins until that flag is set, then applies the size once.
 * Each showNotify starts a new loop thread, and hideNotify or a later showNotify stops the
 * previous one by replacing the thread field it compares itself against. Size changes re-bound the
 * root and re-run every layout.
 */
package sk.minotra.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * Soft and back key codes are compared by absolute value for the soft keys. -999 marks a code
     * with no assignment.
     */
    private static int keyLeftSoft = -6;
    private static int keyRightSoft = -7;
    public static int keyBack = -8;
    private static int keyClear = -999;
    public static int keyCenter = -999;
    private static int actionNone = -999;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
	public static int initialWidth = 0, initialHeight = 0;

    // default screen size until the canvas reports its own
    static {
        // Parsed into a 240 by 307 default. If parsing throws, both sizes stay 0.
        String str = "240x307";
        try {
            screenWidth = Integer.valueOf(str.substring(0, str.indexOf("x")));
            screenHeight = Integer.valueOf(str.substring(str.indexOf("x") + 1));
			initialWidth = screenWidth;
            initialHeight = screenHeight;
        } catch (Exception e) {
        }

        // These fallback codes apply only when a soft key code is still -999.
        if (keyLeftSoft == -999) {
            keyLeftSoft = 9;
        }
        if (keyRightSoft == -999) {
            keyRightSoft = 10;
        }
    }

    /**
     * Target frame time in milliseconds, which is about 20 frames a second at 50.
     */
    public int frameDelay = 50;

    private WidgetGroup state;
    /**
     * Overlay stack of RootWidgets, bottom first, painted over the root each frame. The last
     * element receives input.
     */
    private Vector views;
    private Rect viewport = new Rect(0, 0, screenWidth, screenHeight);
    private boolean paused = false;

    private Thread thread;

    public GameScreen(final Renderer viewHandler) {
        super(false);

        state = new WidgetGroup(viewHandler, getGraphics());
        state.setId(0);
        state.setBounds(new Rect(0, 0, screenWidth, screenHeight));

        views = new Vector();
    }

    public RootWidget findById(final int id) {
        for (int i = 0; i < views.size(); i++) {
            RootWidget w = (RootWidget) views.elementAt(i);
            if (w.getId() == id) {
                return w;
            }
        }
        return null;
    }

    public RootWidget getTop() {
        if (views.size() > 0) {
            return (RootWidget) views.elementAt(views.size() - 1);
        }
        return null;
    }

    /**
     * An overlay pushed with id -1 gets the next counter value. nextId starts at 1, so the first
     * assigned id is 2, and 0 stays with the root group.
     */
    public int push(RootWidget v) {
        views.addElement(v);
        v.setVisible(true);
        int id = v.getId();
        if (id == -1) {
            id = ++nextId;
            v.setId(id);
        }
        return id;
    }

    /**
     * Scans from the top for the first overlay that has no parent or whose state is 0 or 1. An
     * overlay with a parent is only hidden, and one without is taken off the stack.
     */
    public void focusTop() {
        RootWidget t = null;
        if (views.size() > 0) {
            for (int i = views.size() - 1; i >= 0; i--) {
                RootWidget v = (RootWidget) views.elementAt(i);
                if (v.getParent() == null
                        || (v.getParent() != null && (v.getState() == 0 || v
                                .getState() == 1))) {
                    t = v;
                    break;
                }
            }
        }
        if (t != null) {
            if (t.getParent() != null) {
                t.setVisible(false);
            } else {
                removeView(t);
            }
        }
    }

    private void removeView(final RootWidget v) {
        views.removeElement(v);

        for (int i = 0; i < views.size(); i++) {
            v.invalidate();
        }
        // The root is invalidated so the area the overlay covered is drawn again.
        state.invalidate();
    }

    public WidgetGroup getState() {
        return state;
    }

    protected void hideNotify() {
        state.sendEvent(state.getTarget(), (short) 20);

        // Clearing the field makes the running loop fail its thread check and exit after the
        // current frame.
        thread = null;
    }

    protected void showNotify() {
        state.sendEvent(state.getTarget(), (short) 19);

        thread = new Thread(this);
        thread.start();
    }

    private static boolean ready = false;
    private static boolean initialized = false;
    private int nextId = 1;

    public void run() {
        long t = 0;

        Thread thisThread = Thread.currentThread();

        state.invalidate();
		
        // Busy-waits with yields until paint has recorded the real screen size.
        while (!ready) {
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        }

        // The flag is static, so the real size is applied and event 21 sent only once, even when
        // later showNotify calls start new threads.
        if (!initialized) {
            viewport = new Rect(0, 0, screenWidth, screenHeight);
            state.setBounds(new Rect(0, 0, screenWidth, screenHeight));
            state.sendEvent(state.getTarget(), (short) 21);
            initialized = true;
        }

        while (thread == thisThread) {
            t = System.currentTimeMillis();

            try {
                // the canvas's buffer now: the host may make a new one when the first paint turns on full screen
                Graphics g = getGraphics();
                state.invalidate();

                state.update();
                state.paint(g, viewport);

                if (views.size() > 0) {
                    int top = views.size() - 1;
                    // top is lowered together with i when an overlay in state 3 is removed, so the
                    // next element, now shifted into slot i, is still visited.
                    for (int i = 0; i <= top; i++) {
                        RootWidget v = (RootWidget) views.elementAt(i);
                        v.update();
                        if (v.getState() == 3) {
                            removeView(v);
                            i--;
                            top--;
                        } else {
                            v.invalidate();
                            v.paint(g, viewport);
                        }
                    }
                }

                flushGraphics();

                // Sleeps for whatever is left of the frame: a 12 ms frame at a 50 ms delay sleeps
                // 38 ms.
                if ((t = System.currentTimeMillis() - t) < frameDelay) {
                    try {
                        Thread.sleep((int) (frameDelay - t));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // An exception during a frame is reported and invalidates the view, then the loop
                // waits one frame and keeps running.
                e.printStackTrace();
                state.invalidate();
                try {
                    Thread.sleep(frameDelay);
                } catch (Exception ie) {
                }
            }
        }
    }

    /**
     * The first host paint turns on full screen and reads the size, which releases the waiting
     * loop thread.
     */
    public void paint(final Graphics g) {
        if (!ready) {
            setFullScreenMode(true);
            screenWidth = getWidth();
            screenHeight = getHeight();
            ready = true;
        }

        super.paint(g);
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * The new size is read from the canvas rather than the arguments. Every root and overlay
     * layout is rerun so widgets fit the new bounds.
     */
    protected void sizeChanged(final int newWidth, final int newHeight) {
        screenWidth = getWidth();
        screenHeight = getHeight();

        viewport = new Rect(0, 0, screenWidth, screenHeight);
        state.setBounds(new Rect(0, 0, screenWidth, screenHeight));
        state.sendEvent(state.getTarget(), (short) 18);

        if (state.getLayout() != null) {
            ((Layout) state.getLayout()).relayout();
        }

        for (int i = views.size() - 1; i >= 0; i--) {
            if (((RootWidget) views.elementAt(i)).getLayout() != null) {
                ((Layout) ((RootWidget) views.elementAt(i)).getLayout()).relayout();
            }
        }

        if (views.size() > 0) {
            getTop().invalidate();
            getTop().invalidate();
        }
    }

    private static boolean isLeftSoftKey(int keyCode) {
        // Matches both the stored code and its negation, so either sign of the soft key code
        // counts.
        return Math.abs(keyCode) == Math.abs(keyLeftSoft) ? true : false;
    }

    private static boolean isRightSoftKey(int keyCode) {
        return Math.abs(keyCode) == Math.abs(keyRightSoft) ? true : false;
    }

    // type is 0 for a key press and 1 for a key release
    private void dispatchKey(short type, int keyCode, int action) {
        WidgetGroup v = views.size() == 0 ? state
                : (WidgetGroup) views.elementAt(views.size() - 1);

        if (!v.handleKey(type, keyCode, action)) {
            if (isLeftSoftKey(keyCode)) {
                if (v instanceof RootWidget && ((RootWidget) v).getLeftButton() != null) {
                    if (type == 0) {
                        ((RootWidget) v).getLeftButton().sendEvent(((RootWidget) v).getLeftButton().getListener(), (short) 0);
                    }
                } else {
                    v.sendEvent(v.getTarget(), type == 1 ? (short) 9 : (short) 8);
                }
            } else if (isRightSoftKey(keyCode)) {
                if (v instanceof RootWidget && ((RootWidget) v).getRightButton() != null) {
                    if (type == 0) {
                        ((RootWidget) v).getRightButton().sendEvent(((RootWidget) v).getRightButton().getListener(), (short) 0);
                    }
                } else {
                    v.sendEvent(v.getTarget(), type == 1 ? (short) 11 : (short) 10);
                }
            } else if (keyCode == GameScreen.keyClear || keyCode == GameScreen.keyBack) {
                if (v instanceof RootWidget && ((RootWidget) v).getBackButton() != null) {
                    if (type == 0) {
                        ((RootWidget) v).getBackButton().sendEvent(((RootWidget) v).getBackButton().getListener(), (short) 0);
                    }
                } else {
                    v.sendEvent(v.getTarget(), type == 1 ? (short) 23 : (short) 22);
                }
            } else {
                // Fire, key code 53 (the 5 key) or the center key send 15 on press and 14 on
                // release. Other keys send 16 and 17.
                if (action == Canvas.FIRE
                        || keyCode == 53
                        || keyCode == GameScreen.keyCenter) {
                    v.sendEvent(v.getTarget(), type == 1 ? (short) 14 : (short) 15, keyCode, action);
                } else {
                    v.sendEvent(v.getTarget(), type == 1 ? (short) 17 : (short) 16, keyCode, action);
                }
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // Soft keys get actionNone instead of a game action, so they never take the fire path.
        dispatchKey((short) 0, keyCode, (isLeftSoftKey(keyCode) || isRightSoftKey(keyCode)) ? GameScreen.actionNone : getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode) {
        dispatchKey((short) 1, keyCode, (isLeftSoftKey(keyCode) || isRightSoftKey(keyCode)) ? GameScreen.actionNone : getGameAction(keyCode));
    }

    protected void pointerDragged(final int x, final int y) {
        WidgetGroup v = views.size() == 0 ? state
                : (WidgetGroup) views.elementAt(views.size() - 1);

        v.pointerDragged(x, y);
    }

    protected void pointerPressed(final int x, final int y) {
        // Like keys, pointer events go to the top overlay or, with none, to the root. The canvas's
        // own handler runs before the widget sees the press.
        super.pointerPressed(x, y);

        WidgetGroup v = views.size() == 0 ? state
                : (WidgetGroup) views.elementAt(views.size() - 1);

        v.pointerPressed(x, y);
    }

    protected void pointerReleased(final int x, final int y) {
        WidgetGroup v = views.size() == 0 ? state
                : (WidgetGroup) views.elementAt(views.size() - 1);

        v.pointerReleased(x, y);
    }
}
