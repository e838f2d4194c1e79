/*
 * Drives the game's canvas. A thread started by the constructor passes elapsed milliseconds to
 * update on every scene in a stack, at most once per 40 ms, while paint clears the screen and
 * draws those scenes from bottom to top. Keys go first to KeyInput and then to the top scene.
 * replaceScene swaps the top scene only once any paint in progress has ended. When the clip's
 * orientation opposes the target, a centered image replaces the game and both updates and keys
 * stop.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.input.KeyInput;
import sk.minotra.scene.IntroScene;
import sk.minotra.scene.Scene;
import sk.minotra.sound.SoundManager;

public final class GameView extends GameCanvas implements Runnable {

    public static int frameSkipCount = 0;
    public static int scoreBonus = 0;
    public static int comboCount = 0;
    public static int canvasRef = 0;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static int targetWidth = 0;
    private static int targetHeight = 0;

    private static Thread gameThread;
    /**
     * Scene stack: index 0 is updated and painted first, and the last element is the only scene
     * that gets key events, pause, resume and replacement.
     */
    private Vector sceneStack = new Vector();
    public static int pendingState;
    private long lastFrameTime;
    private boolean rotated;
    private boolean hidden;
    private volatile boolean painting;
    private volatile boolean switchingScene;
    private boolean started;
    public static boolean soundEnabled = false;
    public static SoundManager soundManager;

    public static int keyState = 0;
    public static int menuIndex = 0;
    public static int lastKey = 0;

    static {
        // Target resolution given as "WIDTHxHEIGHT"
        String sizeStr = "208x208";
        // Splits the size string at its "x": for "208x208" indexOf gives 3, so substring(0, 3) and
        // substring(4) both yield 208. If parsing throws, both targets stay 0, which paint's
        // orientation test still accepts.
        try {
            targetWidth = Integer.valueOf(sizeStr.substring(0, sizeStr.indexOf("x"))).intValue();
            targetHeight = Integer.valueOf(sizeStr.substring(sizeStr.indexOf("x") + 1)).intValue();
        } catch (Exception e) {
        }
        screenWidth = targetWidth;
        screenHeight = targetHeight;
    }

    public GameView() {
        super(false);
        super.setFullScreenMode(true);
        gameThread = new Thread(this);
        gameThread.start();
        hidden = false;
        painting = false;
        switchingScene = false;
        started = false;
        lastFrameTime = 0L;
        KeyInput.canvas = this;
        rotated = false;
        soundManager = new SoundManager(2);
        soundManager.load(Resources.soundFiles, Resources.soundTypes, Resources.soundLoops);
    }

    /**
     * Does nothing for a null scene or an empty stack, so it can never push the first scene; that
     * comes from paint.
     */
    public final void replaceScene(Scene newScene) {
        if (newScene == null || sceneStack.size() == 0) {
            return;
        }
        KeyInput.reset();
        // paint takes this same lock before setting painting. So once this block exits, either
        // paint has seen the flag and returned, or it has set painting and the loop below spins
        // until paint clears it.
        synchronized (sceneStack) {
            switchingScene = true;
        }
        while (painting) {
            System.out.println("wait");
        }
        ((Scene) sceneStack.lastElement()).unload();
        sceneStack.removeElement(sceneStack.lastElement());
        System.gc();
        newScene.init();
        sceneStack.addElement(newScene);
        switchingScene = false;
    }

    public final void hideNotify() {
        if (hidden) return;
        hidden = true;
        soundManager.stop();
        if (sceneStack.size() > 0) {
            ((Scene) sceneStack.lastElement()).pause();
        }
    }

    public final void showNotify() {
        if (!hidden) return;
        hidden = false;
        if (sceneStack.size() > 0) {
            ((Scene) sceneStack.lastElement()).resume();
        }
        repaint();
    }

    /**
     * The loop ends once the static gameThread is reassigned. While not started or rotated,
     * lastFrameTime is not advanced, so the first update afterwards receives the whole gap: after
     * 2000 ms shown rotated, every scene gets update(2000) or more.
     */
    public final void run() {
        lastFrameTime = System.currentTimeMillis();
        while (Thread.currentThread() == gameThread) {
            Thread.yield();

            long currentTime = System.currentTimeMillis();
            if (currentTime - lastFrameTime < 40L) continue;

            if (!started) { repaint(); continue; }
            if (rotated) { repaint(); continue; }

            int sceneCount = sceneStack.size();
            for (int i = 0; i < sceneCount; i++) {
                ((Scene) sceneStack.elementAt(i)).update(currentTime - lastFrameTime);
            }
            lastFrameTime = currentTime;
        }
    }

    public final void paint(Graphics g) {
        if (switchingScene) return;

        screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();

        // Orientation matches the target layout; otherwise a rotation image is shown below
        if ((targetWidth >= targetHeight || screenWidth <= screenHeight) &&
            (targetWidth <= targetHeight || screenWidth >= screenHeight)) {

            // Reached unless one size is strictly landscape and the other strictly portrait; a
            // 240x320 target on a 320x240 clip fails the first test. The square 208x208 target
            // passes both tests for every clip.
            rotated = false;

            // Only the first paint that passes the orientation test pushes IntroScene, and only
            // after that does run start updating scenes.
            if (!started) {
                screenHeight = g.getClipHeight();
                screenWidth = g.getClipWidth();
                started = true;
                Scene introScene = new IntroScene(this);
                KeyInput.reset();
                introScene.init();
                sceneStack.addElement(introScene);
            }

            if (sceneStack.size() > 0) {
                synchronized (sceneStack) {
                    if (switchingScene) return;
                    painting = true;
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);

                int sceneCount = sceneStack.size();
                for (int i = 0; i < sceneCount; i++) {
                    ((Scene) sceneStack.elementAt(i)).paint(g);
                }
                painting = false;
            }
            return;
        }

        // While rotated is set, run skips updates and both key handlers return early.
        rotated = true;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // The image is loaded on first need, so that paint shows only black. Later paints draw it
        // centered through anchor 3, which is HCENTER plus VCENTER.
        if (ImageCache.images[2] == null) {
            ImageCache.load(2);
        } else {
            g.drawImage(ImageCache.images[2], screenWidth / 2, screenHeight / 2, 3);
        }

        // swap dimensions
        int temp = screenHeight;
        screenHeight = screenWidth;
        screenWidth = temp;
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void keyPressed(int keyCode) {
        if (rotated) return;

        // Keys 1, 3, 7 and 9 are ignored
        switch (keyCode) {
            case 49: case 51: case 55: case 57:
                return;
            default:
                KeyInput.press(keyCode);
                break;
        }
        if (sceneStack.size() > 0) {
            ((Scene) sceneStack.lastElement()).onKeyPressed();
        }
    }

    public final void keyReleased(int keyCode) {
        if (rotated) return;

        // Keys 1, 3, 7 and 9 are ignored
        switch (keyCode) {
            case 49: case 51: case 55: case 57:
                return;
        }
        // The top scene hears the release before KeyInput forgets the key, the reverse of the
        // order used for a press.
        if (sceneStack.size() > 0) {
            ((Scene) sceneStack.lastElement()).onKeyReleased(keyCode);
        }
        KeyInput.release(keyCode);
    }
}
