package sk.minotra;

import javax.microedition.lcdui.Display;

import sk.minotra.roulette.GameCanvas;

/**
 * Starts 004's roulette: GameMidlet is its holder (instance, quit), so this is a GameMidlet that
 * shows the roulette canvas, whose first paint opens MainMenuScreen.
 */
public final class MenuMidlet extends GameMidlet
{
    private GameCanvas canvas;

    protected void startApp()
    {
        if (canvas == null)
        {
            Options.load();
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
        }
        else
        {
            // the host resumes the MIDlet: the canvas shows again and is painted
            canvas.showNotify();
            canvas.repaint();
        }
    }

    protected void pauseApp()
    {
        canvas.hideNotify();
    }
}
