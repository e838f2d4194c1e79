package sk.minotra.traffic;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;
import sk.minotra.ui.gfx.ImageUtil;

/**
 * Starts the traffic racing game (part 053): its art and texts from /053/, its progress in the
 * record store "traffic", music tracks 0 menu, 1 race and 2 results.
 */
public final class TrafficMidlet extends MidletHolder {
    protected void start(GameCanvas canvas) {
        Resources.folder = "/053/";
        // sprites 0-18 and the language flags (19)
        if (Resources.sprites.length < 20)
            Resources.sprites = new Sprite[20];
        // the button (2 frames across) and the dialog box (3x3) have frames wider than high, so
        // their sprites are cut here before the game loads the others as square frames
        Image button = ImageUtil.loadImage("/053/s0.png");
        Resources.sprites[0] = new Sprite(button, button.getWidth() / 2, button.getHeight());
        Image dialog = ImageUtil.loadImage("/053/s2.png");
        Resources.sprites[2] = new Sprite(dialog, dialog.getWidth() / 3, dialog.getHeight() / 3);
        GameCanvas.sound.load(new String[] { "/menu.mid", "/053/race.mid", "/053/results.mid" }, new byte[] { 0, 0, 0 },
                new byte[] { 4, 4, 4 });
        canvas.setScreen(new GameScreen(canvas));
    }
}
