package sk.minotra;

import javax.microedition.lcdui.Display;

import sk.minotra.screens.MainMenuScreen;

/**
 * Starts 004's menu: GameMidlet is its holder (instance, quit), so this is a GameMidlet that shows
 * GameCanvas with MainMenuScreen instead of the match-3 view.
 */
public final class MenuMidlet extends GameMidlet
{
    private GameCanvas canvas;

    protected void startApp()
    {
        if (canvas == null)
        {
            Resources.midlet = this;
            canvas = new GameCanvas();
            Options.load();
            canvas.setScreen(new MainMenuScreen(canvas, false));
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
