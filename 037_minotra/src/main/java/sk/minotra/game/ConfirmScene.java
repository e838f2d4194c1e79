/*
 * Shows the statistics pages above three mode buttons once a game is left. start saves the
 * counters and lays out the page area and the buttons. update animates the pages and repaints on
 * every frame. A press goes to the page arrows or begins a swipe, which drags and releases carry
 * on. A tap on a mode button saves that mode and hands the canvas a new GameScene.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.GameSettings;
import sk.minotra.PayoutPanel;
import sk.minotra.ResourceLoader;
import sk.minotra.SaveStore;
import sk.minotra.ui.Rect;

/**
 * Shown after leaving a game (from the end screen or the exit confirmation): the statistics pages
 * (PayoutPanel, swiped or turned by their arrows) above the three modes as buttons; a tap on a
 * mode starts it in a new GameScene.
 */
public final class ConfirmScene implements Scene {
    private GameCanvas canvas;
    private Rect[] buttons = new Rect[3];
    private PayoutPanel stats = new PayoutPanel();

    public ConfirmScene(GameCanvas canvas, boolean fromGame, boolean roundEnded) {
        this.canvas = canvas;
    }

    public void start() {
        // the statistics of the game just left are kept before the next GameScene loads them again
        new SaveStore().save(GameSettings.gameMode);
        GameScene.labelFont = GameScene.smallFont;
        for (int mode = 0; mode < 3; mode++) {
            // The mode names are text ids 128, 129 and 130 of the loaded table.
            GameScene.modeNames[mode] = ResourceLoader.texts[0].get(128 + mode);
        }
        // The page area starts an eighth of the width in, is three quarters wide and is half the
        // screen high. On a 240-pixel-wide screen it has x 30 and width 180.
        GameScene.area = new Rect(GameCanvas.width >> 3, GameScene.titleFont.getHeight(), GameCanvas.width - (GameCanvas.width >> 2), GameCanvas.height >> 1);
        int arrow = GameScene.bodyFont.getHeight() * 3 >> 1;
        stats.init(arrow, arrow);
        int height = GameScene.titleFont.getHeight() * 3;
        for (int mode = 0; mode < 3; mode++) {
            // Each button is three title lines high, with a quarter of that as the gap. For a
            // 20-pixel title font, the buttons are 60 high, start 15 below the area and sit 75
            // apart.
            buttons[mode] = new Rect(GameScene.area.x, GameScene.area.getBottom() + (height >> 2) + mode * (height + (height >> 2)), GameScene.area.width, height);
        }
    }

    public void update(long elapsed) {
        stats.animate();
        ((Canvas) canvas).repaint();
    }

    public void paint(Graphics g) {
        GameScene.drawTiledBackground(g);
        stats.paint(g, false, false);
        for (int mode = 0; mode < 3; mode++) {
            GameScene.drawButton(g, buttons[mode], mode == GameSettings.gameMode);
            GameScene.titleFont.drawChars(g, ResourceLoader.texts[0].get(128 + mode).toCharArray(), buttons[mode].getCenterX(), buttons[mode].getCenterY() - (GameScene.titleFont.getHeight() >> 1), 17);
        }
    }

    public void pointerPressed(int x, int y) {
        if (stats.buttons[0].contains(x, y)) {
            stats.slideTo(0, false);
        } else if (stats.buttons[1].contains(x, y)) {
            stats.slideTo(1, false);
        } else if (GameScene.area.contains(x, y)) {
            stats.beginDrag(x);
        }
        for (int mode = 0; mode < 3; mode++) {
            if (buttons[mode].contains(x, y)) {
                // The mode is saved before the new GameScene is made.
                GameSettings.gameMode = mode;
                GameSettings.save();
                canvas.setScreen(new GameScene(canvas));
                return;
            }
        }
    }

    public void pointerDragged(int x, int y) {
        stats.drag(x);
    }

    public void pointerReleased(int x, int y) {
        stats.endDrag(x);
    }

    public void onPause() {}

    public void onResume() {}
}
