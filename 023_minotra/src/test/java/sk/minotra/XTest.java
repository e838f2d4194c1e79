/*
 * Two JUnit tests. The first starts the X midlet and drives its GameView, reached through
 * JewelDriver's field access, from the language screen on to the game scene. It calls
 * JewelDriver.stop before and after, and clears GameMidlet's screen field first. The second checks
 * the values StageSettings.load sets for two stages.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import sk.minotra.screen.GameScene;
import sk.minotra.screen.LanguageScreen;

public class XTest
{
    @Test
    public void startOpensTheGameViewAndItsScreensReachTheMidlet() throws Exception
    {
        EmulatorBoot.boot();
        JewelDriver.stop();
        JewelDriver.set(GameMidlet.class, null, "screen", null);
        X midlet = new X();
        midlet.startApp();
        assertSame(midlet, GameMidlet.instance);
        GameView view = (GameView) JewelDriver.get(GameMidlet.class, null, "screen");
        // Painting once and then polling gives the view time to put its first screen on the stack.
        // Each poll waits at most 500 × 40 ms, which is 20 s.
        view.paint(Image.createImage(240, 320).getGraphics());
        Vector screens = (Vector) JewelDriver.get(view, "screens");
        for (int i = 0; i < 500 && screens.isEmpty(); i++)
        {
            Thread.sleep(40);
        }
        assertTrue(screens.lastElement() instanceof LanguageScreen);
        // the language choice loads the texts through GameMidlet.instance, then hands on to GameScene
        view.keyPressed(-5);
        view.keyReleased(-5);
        boolean scene = false;
        for (int i = 0; i < 500 && !scene; i++)
        {
            Thread.sleep(40);
            // setScreen empties the stack for a moment while it swaps the screens
            scene = screens.size() > 0 && screens.elementAt(0) instanceof GameScene;
        }
        assertTrue(scene);
        JewelDriver.stop();
    }

    @Test
    public void loadingAStageSetsItsParametersAndRestartsTheCounter()
    {
        // Setting a nonzero count first means the assertion below shows that load reset it.
        GameView.frameCount = 7;
        StageSettings.load(0);
        assertEquals(0, GameView.frameCount);
        assertEquals(15, StageSettings.lives);
        assertEquals(2500, StageSettings.normalTarget);
        // Stage 80 is expected to give zero lives and a zero target.
        StageSettings.load(80);
        assertEquals(0, StageSettings.lives);
        assertEquals(0, StageSettings.normalTarget);
    }
}
