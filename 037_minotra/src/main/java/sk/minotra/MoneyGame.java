package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import sk.minotra.game.GameScene;

/**
 * Starts the money game (part 037): GameCanvas showing GameScene in the mode last chosen.
 */
public final class MoneyGame extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            GameCanvas.sound.load(new String[] {"/menu.mid", "/037/game.mid"}, new byte[] {0, 0}, new byte[] {4, 4});
            GameSettings.load();
            GameCanvas.sound.setEnabled(GameSettings.soundOn);
            ResourceLoader.loadTexts(this);
            canvas.setScreen(new GameScene(canvas));
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            // the host resumes the MIDlet: the canvas shows again and is painted
            canvas.showNotify();
            canvas.repaint();
        }
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {}
}
