package sk.minotra.tennis;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.text.ResourceStrings;
import sk.minotra.audio.AudioPlayer;

/**
 * Main game canvas which runs the game loop. Runs the selected scene based on
 * its index.
 */
public final class GameView extends GameCanvas implements Runnable {

    /**
     * In touch mode, key events are accepted only while this is 0; the loop lowers it by one per
     * frame.
     */
    private static int inputCooldown = 0;
    /**
     * Main screen width
     */
    public static int screenWidth = 0;
    /**
     * Main screen height
     */
    public static int screenHeight = 0;
    /**
     * The actual running thread
     */
    private static Thread gameThread;
    /**
     * Current running scene object. NULL = the old scene was destroyed and
     * there is no new scene set yet.
     */
    private static GameListener currentScene;
    /**
     * Storage manager for game data (to be able to save the game progress.)
     */
    private static RecordStorage storage = new RecordStorage();
    /**
     * Game scene list - the game has 2 scenes
     */
    private GameListener[] scenes;
    /**
     * Set when the music was stopped on hiding; a pause mark is drawn until a
     * key release resumes the music.
     */
    private boolean pauseMarkShown;
    /**
     * Flag indicating if the game screen is hidden (when hidden, the game
     * screen pauses.)
     */
    private boolean startProcessed;
    /**
     * Set while the scene is being switched; painting is skipped meanwhile.
     */
    private boolean switching;
    /**
     * Flag indicating whether the sceene size has already been set
     */
    private boolean sizeKnown;
    /**
     * The last time when main game loop ran.
     */
    private long lastFrameTime;
    /**
     * Shared game resources.
     */
    public static ResourceStrings resources;
    //Sound player object
    public static AudioPlayer soundPlayer;
    public static boolean touchMode = false;

    static {
        //default screen size
        try {

            // Fallback size, used until the first paint reads the real clip size.
            String hd = "320x240";
            String xSize = hd.substring(0, hd.indexOf("x"));
            String ySize = hd.substring(hd.indexOf("x") + 1);

            screenWidth = Integer.valueOf(xSize);
            screenHeight = Integer.valueOf(ySize);

        } catch (Exception x) {
        }
    }

    public GameView() {
        super(false);

        super.setFullScreenMode(true);

        scenes = new GameListener[2];
        pauseMarkShown = false;
        //start the main game thread
        (gameThread = new Thread(this)).start();
        //the game screen is initially shown
        startProcessed = false;
        switching = false;
        sizeKnown = false;
        lastFrameTime = 0;

        //setup the input dispatcher
        InputDispatcher.view = this;

        //init sound player object
        soundPlayer = new AudioPlayer(1);
        soundPlayer.load(SoundConfig.SOUND_FILES, SoundConfig.SOUND_LOOP, SoundConfig.SOUND_VOLUME);
        soundPlayer.setEnabled(false);
    }

    /**
     * Loads all game states from the RMS.
     */
    public static void loadGame() {
        //load the saved game
        if (RecordStorage.hasStore("B")) {
            // Without a save, GameState keeps its current values, and they are copied below
            // unchanged.
            storage.load("B");
        }

        //game state variables 
        GameState.medals = GameState.savedMedals;
        GameState.stars = GameState.savedStars;
        GameState.keys = GameState.savedKeys;
        GameState.savedLevel = GameState.level;
        GameState.savedLives = GameState.lives;
    }

    /**
     * Saves all game states into the RMS.
     */
    public static void saveGame() {
        //check if the scores are not loaded
        if (GameState.bestScores == null) {
            // Uses -9999 as a placeholder for every score when none were loaded.
            GameState.bestScores = new int[]{-9999, -9999, -9999, -9999};
        }

        // The saved level and lives are written, not the live values, so progress is kept only
        // once savedLevel and savedLives are updated.
        GameState.level = GameState.savedLevel;
        GameState.lives = GameState.savedLives;
        GameState.bestScore0 = GameState.bestScores[0];
        GameState.bestScore1 = GameState.bestScores[1];
        GameState.bestScore2 = GameState.bestScores[2];
        GameState.bestScore3 = GameState.bestScores[3];

        GameState.savedStars = GameState.stars;
        GameState.savedKeys = GameState.keys;
        GameState.savedMedals = GameState.medals;

        storage.save("B");
    }

    // set the active scene to game with index "sceneId"
    // the currently active scene is destroyed
    /**
     * Sets a new active scene in the application game loop.
     *
     * @param sceneId ID of the next scene which will be set as active
     * @param arg Unused argument
     */
    public final void setScene(int sceneId, Object arg) {
        //make sure to empty the input buffers
        InputDispatcher.flush();
        GameListener scene;
        switch (sceneId) {
            case 0: {
                scene = new ArenaScene(this);
                break;
            }
            case 1: {
                scene = new TennisScreen(this);
                break;
            }
            default:
                scene = null;
                break;
        }
        // sceneId must be 0 or 1, since other ids fail at this array store before the null check.
        // A new scene object is created on every call.
        scenes[sceneId] = scene;
        // if scene object was not initialised
        if (scenes[sceneId] == null) {
            return;
        }

        // paint skips drawing while this is set. The old scene is stopped before the new one
        // starts.
        switching = true;

        // run de-init routines for previous scene
        if (currentScene != null) {
            currentScene.stop();

            // also clear reference to scene object in scene collection so it can be collected
            // by garbage collector
            for (int idx = 0; idx < scenes.length; idx++) {
                // When switching to the same id, that slot already holds the new scene and is
                // kept.
                if (currentScene == scenes[idx]) {
                    scenes[idx] = null;
                }
            }
            currentScene = null;
            // run garbage collector
            System.gc();
        }

        // initialise new scene
        scenes[sceneId].start();

        currentScene = scenes[sceneId];

        switching = false;
    }

    public final void hideNotify() {
        // hideNotify and showNotify alternate on this flag, so a repeated call of either is
        // ignored.
        if (startProcessed) {
            return;
        }

        // pause music while game is inactive
        if (soundPlayer.isPlaying(0)) {
            // The mark stays until a key release resumes the music.
            pauseMarkShown = true;
            soundPlayer.play(0, 0);
            soundPlayer.stopAll();
        }

        // Only the arena scene is paused.
        if (currentScene == scenes[0]) {
            ArenaScene.pauseGame();
        }

        startProcessed = true;
    }

    public final void showNotify() {
        if (!startProcessed) {
            return;
        }

        startProcessed = false;
        //make sure to empty the input buffers
        InputDispatcher.flush();
        // force full screen redraw
        this.repaint();
    }

    public final void run() {
        // The loop ends once gameThread refers to another thread.
        while (Thread.currentThread() == gameThread) {
            //we yield thread before we start the loop to free the last computations and
            //continue to loop alone at once
            Thread.yield();

            // Spins with yield until 30 ms have passed since the end of the last frame, then
            // sleeps 15 ms more. Frames are therefore at least 45 ms apart, plus update time.
            if (System.currentTimeMillis() - lastFrameTime < 30) {
                continue;
            }
            // compute the number of frames per second drawn
            if (lastLoopTime != 0) {
                fpsWindowStart += System.currentTimeMillis() - lastLoopTime;
                ++frameCount;

                // once a second has passed
                if (fpsWindowStart >= 1000) {
                    // fps is about a tenth of the frame count: 22 frames give (352 / 10) >> 4 = 35
                    // >> 4 = 2. Below 10 frames the result would be 0, so it is raised to 1.
                    lastFps = frameCount;
                    frameCount = 0;
                    fpsWindowStart = 0;

                    // scale the frame count down to about a tenth
                    fps = ((lastFps << 4) / 10) >> 4;

                    // smallest fps <= 1
                    if (fps < 1) {
                        fps = 1;
                    }
                }
            }

            try {
                Thread.sleep(15);
            } catch (Exception exception) {
            }
            // get current scene and call its update method
            try {
                if (currentScene != null) {
                    // Exceptions from update are ignored so the loop keeps running.
                    currentScene.update();
                }
            } catch (Exception deadPointer) {
            }

            if (inputCooldown > 0) {
                --inputCooldown;
            }
            // Taken after the update, so the 30 ms wait counts from the end of the update.
            lastFrameTime = System.currentTimeMillis();
            lastLoopTime = lastFrameTime;
        }
    }
    // frames counted in the last full second
    private static int lastFps = 0;
    private static long fpsWindowStart = 0;
    private static int frameCount = 0;
    private static long lastLoopTime = 0;
    // scaled frame count of the last second
    public static int fps = 0;

    public final void paint(Graphics g) {
        if (switching) {
            return;
        }

        if (!sizeKnown) {
            // The first paint replaces the fallback size with the clip size and then starts scene
            // 1 from inside paint.
            screenHeight = g.getClipHeight();
            screenWidth = g.getClipWidth();

            sizeKnown = true;

            this.setScene(1, null);
        }

        if (currentScene != null) {
            //clip the drawing according to the screen size
            g.setClip(0, 0, screenWidth, screenHeight);

            try {
                currentScene.render(g);
            } catch (Exception deadPointer) {
            }

        }

        if (pauseMarkShown) {
            //draw PAUSE mark
            g.setColor(0);
            // Pause mark: a 10 by 10 black square in the top-left corner.
            g.fillRect(0, 0, 10, 10);
        }
    }
    private boolean touchDown = false;

    protected final void keyPressed(int i) {
        // After any touch, keys are taken only while the pointer is down and the cooldown is 0.
        // Positive codes not mapped below become -9999, and negative codes pass unchanged.
        if (!touchMode || (touchMode && touchDown && inputCooldown == 0)) {
            //map letter keys onto the number keys
            if (i == 114) {
                i = Canvas.KEY_NUM1;
            } else if (i == 116) {
                i = Canvas.KEY_NUM2;
            } else if (i == 102) {
                i = Canvas.KEY_NUM4;
            } else if (i == 103) {
                i = Canvas.KEY_NUM5;
            } else if (i == 104) {
                i = Canvas.KEY_NUM6;
            } else if (i == 118) {
                i = Canvas.KEY_NUM7;
            } else if (i == 122 || i == 121) {
                i = Canvas.KEY_NUM3;
            } else if (i == 98) {
                i = Canvas.KEY_NUM8;
            } else if (i == 110) {
                i = Canvas.KEY_NUM9;
            } else if (i > 0) {
                // any other positive key code is discarded
                i = -9999;
            }

            //finally, dispatch the keys
            InputDispatcher.press(i);

            // redirect event to the active scene
            if (currentScene != null) {
                // On press the scene gets keyHeld after the dispatcher. On release it gets
                // keyPressed before the dispatcher.
                currentScene.keyHeld(i);
            }
        }
    }

    protected final void keyReleased(int i) {
        if (!touchMode || (touchMode && touchDown && inputCooldown == 0)) {

            //map letter keys onto the number keys
            if (i == 114) {
                i = Canvas.KEY_NUM1;
            } else if (i == 116) {
                i = Canvas.KEY_NUM2;
            } else if (i == 102) {
                i = Canvas.KEY_NUM4;
            } else if (i == 103) {
                i = Canvas.KEY_NUM5;
            } else if (i == 104) {
                i = Canvas.KEY_NUM6;
            } else if (i == 118) {
                i = Canvas.KEY_NUM7;
            } else if (i == 122 || i == 121) {
                i = Canvas.KEY_NUM3;
            } else if (i == 98) {
                i = Canvas.KEY_NUM8;
            } else if (i == 110) {
                i = Canvas.KEY_NUM9;
            } else if (i > 0) {
                // any other positive key code is discarded
                i = -9999;
            }

            // redirect event to the active scene
            if (currentScene != null) {
                currentScene.keyPressed(i);
            }
            InputDispatcher.release(i);

            if (pauseMarkShown) {
                //game is paused => unpause it
                pauseMarkShown = false;
                // Status 0 means the music is stopped. In that case the sound cooldown of the
                // current scene is set to 25.
                if (!soundPlayer.isPlaying(0)) {

                    // resume the music when it is stopped
                    soundPlayer.play(0, 100);

                    if (currentScene == scenes[0]) {
                        ArenaScene.idleTimer = 25;
                    } else if (currentScene == scenes[1]) {
                        TennisScreen.soundCooldown = 25;
                    }

                }
            }
        }

    }

    protected final void pointerPressed(int x, int y) {
        try {
            // Any touch also resumes stopped music.
            if (!soundPlayer.isPlaying(0)) {

                // resume the music when it is stopped
                soundPlayer.play(0, 100);

                if (currentScene == scenes[0]) {
                    ArenaScene.idleTimer = 25;
                } else if (currentScene == scenes[1]) {
                    TennisScreen.soundCooldown = 25;
                }

            }
            touchDown = true;
            // touchMode is never cleared, so from the first touch on, key events need touchDown.
            touchMode = true;
            if (currentScene != null) {
                currentScene.pointerPressed(x, y);
            }
        } catch (Exception e) {
        }
    }

    protected final void pointerDragged(int x, int y) {
        try {
            if (currentScene != null) {
                currentScene.pointerDragged(x, y);
            }
        } catch (Exception e) {
        }

    }

    protected final void pointerReleased(int x, int y) {

        try {
            touchDown = false;
            if (currentScene != null) {
                currentScene.pointerReleased(x, y);
            }
        } catch (Exception e) {
        }

    }
}
