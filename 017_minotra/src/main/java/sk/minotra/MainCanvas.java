/*
 * Runs the game on a full-screen GameCanvas: a background thread ticks about every 40 ms and
 * updates every screen on a stack, while paint draws them bottom to top and key presses go to the
 * top one. The layout assumes a 240x320 design size. When the device clip has the other
 * orientation, paint shows only a rotation image, and updates and keys wait until the orientation
 * matches again. The first matching paint creates and initialises the main screen, so nothing
 * updates before then. hideNotify and showNotify pause and resume sound and the top screen.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.game.GameCanvasScreen;
import sk.minotra.game.Screen;
import sk.minotra.util.KeyInput;
import sk.minotra.audio.AudioPlayer;

public final class MainCanvas extends GameCanvas implements Runnable {

	/** Šírka zariadenia ! */
    public static int screenWidth = 0;
    /** Výška zariadenia ! */
    public static int screenHeight = 0;

    private static int designWidth = 0;
    private static int designHeight = 0;

    private static Thread gameThread;

    private Vector screens = new Vector();

    private long lastFrameTime;

    private boolean paused;
    private boolean rotating;
    private boolean started;

    public static AudioPlayer soundManager;

    static {
        // Parsed as width x height, this gives a design size of 240 by 320; the screen size starts
        // equal and is replaced by the clip size in paint.
        final String rozlisenie = "240x320";
        try {
            designWidth = screenWidth = Integer.valueOf(rozlisenie.substring(0, rozlisenie.indexOf("x")));
            designHeight = screenHeight = Integer.valueOf(rozlisenie.substring(rozlisenie.indexOf("x") + 1));
        } catch (Exception ex) {
        }
    }

    public MainCanvas() {
        super(false);
        super.setFullScreenMode(true);

        gameThread = new Thread(this);
        gameThread.start();
        paused = false;
        started = false;

        lastFrameTime = 0;
        KeyInput.canvas = this;
        rotating = false;

        soundManager = new AudioPlayer(2);
        soundManager.load(new String[] {"/017/menu.mid", "/017/game.mid", "/017/click.mid"}, new byte[3], new byte[3]);
    }

    /**
     * The paused flag makes repeated calls do nothing until showNotify runs. With no screen on the
     * stack yet, only sound is stopped.
     */
    public final void hideNotify() {
        if (paused) {
            return;
        }
        paused = true;
        soundManager.stopAll();
        if (this.screens.size() > 0) {
            final Screen scr = (Screen) this.screens.lastElement();
            scr.pause();
        }
    }

    public final void showNotify() {
        if (!paused) {
            return;
        }
        paused = false;

        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).resume();
        }
        repaint();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void run() {

        long t = 0;
        lastFrameTime = System.currentTimeMillis();
        // Each new MainCanvas replaces the static gameThread, so an older loop finds it is no
        // longer current and ends.
        while (Thread.currentThread() == gameThread) {
            Thread.yield();

            t = System.currentTimeMillis();

            // Work happens only once at least 40 ms have passed since the last frame, about 25
            // frames a second; otherwise the loop just yields.
            if (t - lastFrameTime >= 40) {

                if (!started) {
                    repaint();
                    lastFrameTime = t;
                    continue;
                }

                // lastFrameTime is not advanced while rotating, so the gap keeps growing. A
                // rotation lasting over 2000 ms then triggers the pause and resume below once the
                // orientation is restored.
                if (rotating) {
                    repaint();
                    continue;
                }
                // A gap of over 2000 ms while shown is handled like a suspend: sound pauses, and
                // the top screen gets hide and then show.
                if (t - lastFrameTime > 2000 && !paused) {
                    hideNotify();
                    showNotify();
                }

                for (int i = 0, s = screens.size(); i < s; i++) {
                    ((GameCanvasScreen) screens.elementAt(i)).update();
                }


                if (t > lastFrameTime) {
                    lastFrameTime = t;
                }
            }
        }

    }

    public final void paint(Graphics g) {

        screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();

        // True when the clip's orientation is the opposite of the design: with the 240x320 design,
        // a 320x240 clip counts as turned.
        final boolean vertikalne = (designWidth < designHeight && screenWidth > screenHeight) || (designWidth > designHeight && screenWidth < screenHeight);
        if (vertikalne) {

            rotating = true;
            // rotacia

            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // The first turned paint only loads the image; it is drawn from the next repaint,
            // which run keeps requesting while rotating.
            if (Assets.images[Assets.ORIENTATION] == null) {
                Assets.loadImage(Assets.ORIENTATION);
            } else {
                g.drawImage(Assets.images[Assets.ORIENTATION], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            }

            // Swaps the stored size so it matches the design orientation while turned, e.g.
            // 320x240 becomes 240x320.
            int h = screenHeight; screenHeight = screenWidth; screenWidth = h;

            return;
        }
        rotating = false;

        if (!started) {
            started = true;

            final Screen mainScreen = new GameCanvasScreen(this);
            KeyInput.reset();
            mainScreen.init();
            this.screens.addElement(mainScreen);
        }

        if (this.screens.size() > 0) {

            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.setClip(0, 0, screenWidth, screenHeight);
            for (int i = 0, s = screens.size(); i < s; i++) {
                ((Screen) screens.elementAt(i)).paint(g);
            }
        }

    }

    public final void keyPressed(int keyCode) {

        if (rotating) {
            return;
        }
        // Key state is recorded before the top screen is told, so the screen already sees the key
        // as down.
        KeyInput.press(keyCode);
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).keyPressed(keyCode);

        }

    }

    public final void keyReleased(int keyCode) {
        if (rotating) {
            return;
        }
        if (this.screens.size() > 0) {
            this.screens.lastElement();
        }
        // A host may report a shifted key's release under another code (# typed as Shift+3
        // releases as 3): a release of a key that is not down lets go of every key, so that no
        // key stays held.
        if (!KeyInput.isKeyDown(keyCode)) {
            KeyInput.reset();
        }
        KeyInput.release(keyCode);
    }
}
