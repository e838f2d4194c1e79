package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.RadialMenu;
import sk.minotra.Resources;
import sk.minotra.ui.Rect;
import sk.minotra.util.EffectPool;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;

/**
 * Stands in for the game that the menu starts (its rules are not in the first commit): the
 * backdrop with icons rising from the bottom (EffectPool) and the game's popup menu (RadialMenu, mode 1:
 * texts 54 and 49). Fire or the left soft key goes back to the menu.
 */
public final class GameScreen implements Tickable
{
    private GameCanvas canvas;
    private RadialMenu popup = new RadialMenu();
    private EffectPool sparks = new EffectPool();

    public GameScreen(GameCanvas canvas)
    {
        this.canvas = canvas;
        popup.layout(GameCanvas.height, Resources.images[9], Resources.fonts[0]);
        popup.mode = 1;
        popup.active = true;
    }

    public void update(long deltaTime)
    {
        sparks.update();
        if (RandomUtil.nextIndex(4) == 0)
            sparks.spawn(RandomUtil.nextIndex(GameCanvas.width), GameCanvas.height, RandomUtil.nextRandom(2), -3, 0, Resources.sprites[0], RandomUtil.nextIndex(6), 40);
        canvas.repaint();
    }

    public void paint(Graphics g)
    {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        g.drawImage(Resources.images[9], GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        sparks.render(g);
        Rect[] accents = new Rect[6];
        for (int i = 0; i < accents.length; i++)
            accents[i] = new Rect(GameCanvas.width >> 1, GameCanvas.height >> 1, 0, 0);
        popup.paint(g, Resources.fonts[0], Resources.sprites[2], GameCanvas.width >> 1, 0, Resources.images[9], accents);
    }

    public void handleKeyPressed(int keyCode)
    {
        if (KeyInput.isAction(5) || KeyInput.isLeftSoftKey(keyCode))
            canvas.setScreen(new MainMenuScreen(canvas, true));
    }

    public void handleKeyReleased(int keyCode) {}
    public void reset() {}
    public void showMessage() {}
    public void resume() {}
}
