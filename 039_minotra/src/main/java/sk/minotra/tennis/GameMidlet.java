package sk.minotra.tennis;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// the main class of the game

public class GameMidlet extends MIDlet {

    public static GameMidlet instance = null;

    public static GameView gameCanvas = null;

    public GameMidlet() {
        // instance used for shutting down
        instance = this;
    }

    protected void startApp() {
        // create the game canvas, or resume it when it already exists
        if (gameCanvas == null) {
            gameCanvas = new GameView();
        } else {
            // Runs again when the MIDlet resumes after a pause; the existing canvas keeps its
            // scene and only reverses what hideNotify set.
            gameCanvas.showNotify();
        }
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    protected void pauseApp() {
        // Relies on startApp having created gameCanvas first.
        gameCanvas.hideNotify();

    }

    public void destroyApp(boolean b) {

    }

    /**
     * Uses the instance stored by the constructor, and stops the music before the MIDlet reports
     * itself destroyed.
     */
    public static void exitGame() {
        GameView.soundPlayer.stopAll();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

}
