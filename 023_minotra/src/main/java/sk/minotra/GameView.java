/*
 * Runs the game as a full-screen GameCanvas holding a stack of scenes in scenes, whose last
 * element is the active one. A thread started in the constructor updates every scene about every
 * 40 ms, paint draws them all in order, and key events reach only the top scene. The first paint
 * pushes an InitialScene, so nothing is updated before the canvas is first shown. The game thread
 * and the UI thread share the vector, guarded by synchronized blocks, and the flags locked,
 * painting, dontRepaint, hidden and started.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.input.Keys;
import sk.minotra.resources.ResourceManager;
import sk.minotra.scene.InitialScene;
import sk.minotra.scene.Scene;

/**
 * Hlavny canvas aplikacie
 */
public final class GameView extends GameCanvas implements Runnable {

    public static int mode = 0;
    public static int stage = 0;
    public static int sceneIndex = 0;
    public static int frames = 0;
    public static int screenWidth = 0, screenHeight = 0;
    private static int initialWidth = 0, initialHeight = 0;
    /**
     * Static, so constructing another GameView replaces it, and the previous view's run loop ends
     * because it runs only while its thread equals this field.
     */
    private static Thread game;
    private Vector scenes = new Vector();
    private long lastTime;
    /**
     * True while paint finds the display rotated from its initial orientation; run then only
     * requests repaints and both key handlers return at once.
     */
    private boolean dontRepaint, hidden;
    private boolean painting;
    private boolean locked;
    private boolean started;
    public static int cycleCount;
    public static boolean debugMode = false;
    public static int spawnCount = 0;
    public static int hitCount = 0;
    public static int bonusCount = 0;
    public static boolean loaded = false;
    private ResourceManager resources;

    static {
        // Parsed at class load: indexOf gives 3, so substring(0, 3) yields width 240 and
        // substring(4) yields height 320; if parsing throws, all four sizes stay 0.
        String resolution = "240x320";
        int i = 0;

        try {
            i = resolution.indexOf("x");
            screenWidth = initialWidth =
                    Integer.valueOf(resolution.substring(0, i));
            screenHeight = initialHeight =
                    Integer.valueOf(resolution.substring(i + 1));
        } catch (Exception e) {
            //nastavia sa diefaultne hodnoty
        }
    }

    /**
     * Vytvori herny view (canvas) a spusti herne vlakno
     */
    public GameView() {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        super.setFullScreenMode(true);
        game = new Thread(this);
        dontRepaint = false;
        hidden = false;
        painting = false;
        locked = false;
        started = false;
        lastTime = 0;
        Keys.canvas = this;
        resources = new ResourceManager(2);
        resources.register(Assets.SOUND_ARRAY, Assets.BITMAP_ARRAY,
                Assets.NAMES_ARRAY);
        // Started last, so the loop begins only after the flags and resources are set.
        game.start();
    }

    /**
     * Nahradi poslednu scenu novou
     * @param scene Nova scena
     */
    public final void replaceScene(Scene scene) {
        // A null scene or an empty stack makes this a no-op, so nothing can be replaced before the
        // first paint has pushed InitialScene.
        if (scene != null && scenes.size() != 0) {
          synchronized (scenes) {
            Keys.clear();
            // While this is true, a paint that begins during the swap returns without drawing
            // instead of showing a half-swapped stack.
            locked = true;
            while (painting) {
                System.out.println("wait");
            }
            ((Scene) scenes.lastElement()).exit();
            scenes.removeElement(scenes.lastElement());
            //Volanie garbage collectora na uvolnenie pameti po odstraneni sceny
            System.gc();

            scene.enter();
            scenes.addElement(scene);
            locked = false;
          }
        }
    }
    /**
     * hideNotify sets pauseState to 1 and any key press sets it back to 0; showNotify sets
     * resumeState to 1 and nothing here clears it.
     */
    public static int pauseState = 0, resumeState = 0;

    /**
     * Aplikacia minimalizovana, pozastavi hru a uvolni zdroje
     */
    public final void hideNotify() {
        // Repeat calls return here, so resources are released and the top scene paused only once.
        if (hidden) {
            return;
        }
        // Paired with the check in showNotify, so each hide and show acts once even when the
        // platform repeats the call.
        hidden = true;
        //zdroje sa uvolnia
        resources.release();
        //nastavi sa pauza
        pauseState = 1;
        if (scenes.size() > 0) {
            ((Scene) scenes.lastElement()).pause();
        }
    }

    /**
     * Aplikacia bola obnovena, pokracuje v hra
     */
    public final void showNotify() {
        if (!hidden) {
            return;
        }

        hidden = false;
        if (scenes.size() > 0) {
            ((Scene) scenes.lastElement()).resume();
        }
        repaint();
        resumeState = 1;
    }

    /**
     * Hlavna slucka
     */
    public final void run() {
        long currentTime;
        lastTime = System.currentTimeMillis();
        while (Thread.currentThread() == game) {
            Thread.yield();

            // With lastTime 1000 and now 1045, each scene's update receives 45. lastTime advances
            // only in the updating branch, so time spent before the first paint or while rotated
            // arrives as one large delta on the next update.
            if ((currentTime = System.currentTimeMillis()) - lastTime >= 40) {
                if (!started) {
                    this.repaint();
                } else {
                    if (dontRepaint) {
                        this.repaint();
                    } else {
                        synchronized (scenes) {
                            int scenesSize = scenes.size();
                            // Every scene in the stack is updated, bottom first, not just the top
                            // one.
                            for (int i = 0; i < scenesSize; i++) {
                                ((Scene) scenes.elementAt(i)).update(currentTime - lastTime);
                            }
                        }
                        lastTime = currentTime;
                    }
                }
            }
        }
    }

    /**
     * Vykreslenie aplikacie
     */
    public final void paint(Graphics g) {
        if (locked) {
            return;
        }

        //Podla velkosti rozlisenia sa vypocitaju parametre vysky a sirky
        screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();

        //orientacia displeja sa nezhoduje s povodnou
        if ((initialWidth < initialHeight && screenWidth > screenHeight)
                || (initialWidth > initialHeight && screenWidth < screenHeight)) {
            dontRepaint = true;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // If the image is not cached yet, it is only loaded here and drawn on a later paint.
            if (Images.cache[0] == null) {
                Images.load(0);
            } else {
                g.drawImage(Images.cache[0], screenWidth / 2, screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
            // Swaps the sizes back so other readers keep the initial orientation: a 320x240 clip
            // against the initial 240x320 leaves screenWidth 240 and screenHeight 320.
            int help = screenHeight;
            screenHeight = screenWidth;
            screenWidth = help;
            return;
        }

        dontRepaint = false;

        // The first unrotated paint builds InitialScene on the UI thread.
        if (!started) {
            screenHeight = g.getClipHeight();
            screenWidth = g.getClipWidth();

            started = true;
            Scene scene = new InitialScene(this);

            Keys.clear();
            scene.enter();
            scenes.addElement(scene);
        }

        synchronized (scenes) {
        if (scenes.size() > 0) {
            painting = true;
            g.setColor(0);
            g.setColor(0x3D3B3B);
            // Fills the background before the scenes draw and leaves white as the color they start
            // with.
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);

            int scenesSize = scenes.size();
            // Drawn from bottom to top, so the active scene ends up over the others.
            for (int i = 0; i < scenesSize; i++) {
                ((Scene) scenes.elementAt(i)).paint(g);
            }
            painting = false;
        }
        }
    }

    /**
     * DownEvent
     * @param keyCode Stlacena klavesa
     */
    public final void keyPressed(int keyCode) {
        if (dontRepaint) {
            return;
        }
        int key = keyCode;

        // These codes equal Canvas.KEY_NUM1, KEY_NUM3, KEY_NUM9 and KEY_NUM7, and they are dropped
        // without reaching Keys or the scene.
        if (key == 49 || key == 51 || key == 57 || key == 55) {
            //ignorovana klavesa
        } else {
            // Keys records the press before the top scene's onKeyPressed is called.
            Keys.press(key);
            if (scenes.size() > 0) {
                ((Scene) scenes.lastElement()).onKeyPressed();
            }
        }

        //ak je nastavena pauza, zrusi sa
        if (pauseState == 1) {
            // Placed outside the else, so even an ignored key clears the pause flag.
            pauseState = 0;
        }
    }

    /**
     * UpEvent
     * @param keyCode Pustena klavesa
     */
    public final void keyReleased(int keyCode) {
        if (dontRepaint) {
            return;
        }
        int key = keyCode;

        if (key == 49 || key == 51 || key == 57 || key == 55) {
            //ignorovana klavesa
        } else {
            // Here the scene is told first and Keys records the release afterwards, the reverse of
            // the order in keyPressed.
            if (scenes.size() > 0) {
                ((Scene) scenes.lastElement()).onKeyReleased(key);
            }
            Keys.release(key);
        }
    }

    //tento metoda sa nebude pouzivat
    public final void pointerPressed(int x, int y) {
    }

    //tento metoda sa nebude pouzivat
    public final void pointerDragged(int x, int y) {
    }

    //tento metoda sa nebude pouzivat
    public final void pointerReleased(int x, int y) {
    }

    /**
     * Returns the manager made in the constructor, whose contents hideNotify releases.
     */
    public final ResourceManager getResources() {
        return resources;
    }
}
