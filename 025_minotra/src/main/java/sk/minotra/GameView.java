/*
 * Hosts the game on a full-screen canvas. The constructor starts a thread that, at most once per
 * 40 ms, updates every stacked screen with the elapsed time, while paint draws them bottom to top
 * and pointer events go only to the top one. Nothing is updated until the first paint in the
 * default orientation creates the first screen and sets started. While the canvas is turned away
 * from the default shape, paint shows one centred image instead, and updates and touch input stop
 * until it turns back.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.util.ResourceLoader;
import sk.minotra.render.Renderer;
import sk.minotra.game.GameScreen;
import sk.minotra.game.Screen;

public final class GameView extends GameCanvas implements Runnable {
    private Vector screens = new Vector();
    public static int pointerY = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static int defaultWidth = 0;
    private static int defaultHeight = 0;
    private static Thread gameThread;
    private long lastFrameTime;
    private boolean paused;
    private boolean skipPaint;
    private boolean started;
    public static Renderer renderer;
    private static int fps = 0;
    private static long fpsWindow = 0L;
    private static int frameCount = 0;
    private static long lastRunTime = 0L;

    static {
        // Parsed once at class load into both the default and the current size: width 240 and
        // height 320, so the default is portrait and paint treats a wider-than-tall clip as
        // rotated.
        String dims = "240x320";
        try {
            screenWidth = defaultWidth = Integer.valueOf(dims.substring(0, dims.indexOf("x"))).intValue();
            screenHeight = defaultHeight = Integer.valueOf(dims.substring(dims.indexOf("x") + 1)).intValue();
        } catch (Exception ignored) {
        }
    }

    public GameView() {
        super(false);
        super.setFullScreenMode(true);
        // run keeps looping only while the thread running it is the one stored here, so storing
        // another thread in gameThread ends the old loop.
        gameThread = new Thread(this);
        gameThread.start();
        paused = false;
        started = false;
        lastFrameTime = 0L;
        skipPaint = false;
        renderer = new Renderer(2);
        renderer.init(Config.rendererWidth, Config.rendererHeight, Config.rendererDepth);
    }

    public final void hideNotify() {
        // The paused flag pairs the calls: repeated hides release the renderer and notify the top
        // screen only once, and showNotify acts only after a hide.
        if (paused) return;
        paused = true;
        renderer.release();
        if (screens.size() > 0) {
            ((Screen) screens.lastElement()).onGameBackground();
        }
    }

    public final void showNotify() {
        if (!paused) return;
        paused = false;
        if (screens.size() > 0) {
            ((Screen) screens.lastElement()).onGameResume();
        }
        repaint();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void run() {
        while (Thread.currentThread() == gameThread) {
            Thread.yield();
            long now = System.currentTimeMillis();
            // Throttles updates to one per 40 ms, about 25 a second; earlier iterations only
            // yield.
            if (now - lastFrameTime < 40L) continue;

            if (lastRunTime != 0L) {
                // Counts throttled iterations over windows of at least one second; lastRunTime
                // stays 0 until the first update, so nothing is counted before the game has
                // started.
                fpsWindow += now - lastRunTime;
                frameCount++;
                if (fpsWindow >= 1000L) {
                    fps = frameCount;
                    frameCount = 0;
                    fpsWindow = 0L;
                }
            }

            if (!started) {
                repaint();
                lastFrameTime = now;
                continue;
            }

            // While rotated, lastFrameTime is not advanced, so the gate above stays open and the
            // whole rotated span later arrives as one dt; a span over 2000 ms first runs the hide
            // and show pair below.
            if (skipPaint) {
                repaint();
                continue;
            }

            // A gap over two seconds between updates is handled like the canvas having been
            // hidden: the renderer is released and the top screen gets its background and resume
            // calls.
            if (now - lastFrameTime > 2000L && lastFrameTime != 0L) {
                hideNotify();
                showNotify();
            }

            try {
                Thread.sleep(5L);
            } catch (Exception ignored) {}

            int size = screens.size();
            for (int i = 0; i < size; i++) {
                ((Screen) screens.elementAt(i)).update(now - lastFrameTime);
            }
            // Taken after the updates, so the next dt leaves out the time the updates themselves
            // took.
            lastFrameTime = System.currentTimeMillis();
            lastRunTime = lastFrameTime;
        }
    }

    public final void paint(Graphics g) {
        screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();

        // A portrait default with a landscape clip, or the reverse, counts as rotated; a square
        // clip never does.
        if ((defaultWidth < defaultHeight && screenWidth > screenHeight) ||
            (defaultWidth > defaultHeight && screenWidth < screenHeight)) {
            skipPaint = true;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // If the image is not loaded yet, this paint only loads it; a later repaint, which run
            // issues on each iteration while rotated, draws it.
            if (Assets.images[0] == null) {
                Assets.loadImage(0);
            } else {
                g.drawImage(Assets.images[0], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Keep the dimensions in the default orientation while rotated
            int height = screenHeight;
            screenHeight = screenWidth;
            screenWidth = height;
        } else {
            skipPaint = false;

            // The first upright paint builds the first screen and loads resources; setting started
            // here is what lets run begin updating.
            if (!started) {
                started = true;
                Screen screen = new GameScreen(this);
                ResourceLoader.load();
                screen.onGameForeground();
                screens.addElement(screen);
            }

            if (screens.size() > 0) {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.setClip(0, 0, screenWidth, screenHeight);
                int size = screens.size();
                for (int i = 0; i < size; i++) {
                    ((Screen) screens.elementAt(i)).paint(g);
                }
            }
        }
    }

    public final void pointerPressed(int x, int y) {
        // Touch is dropped while rotated.
        if (skipPaint) return;
        pointerY = y;
        if (screens.size() > 0) {
            ((Screen) screens.lastElement()).onPointerPressed(x, y);
        }
    }

    public final void pointerDragged(int x, int y) {
        if (skipPaint) return;
        if (screens.size() > 0) {
            ((Screen) screens.lastElement()).onPointerDragged(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        if (skipPaint) return;
        if (screens.size() > 0) {
            ((Screen) screens.lastElement()).onPointerReleased(x, y);
        }
    }
}
