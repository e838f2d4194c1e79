package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameScene;

/**
 * Mode 2: a marker runs round the board's nine cells, one cell every 200 ms. A tap on the cell it
 * is in pays three times the bet, a tap on another cell loses the bet; two hits in a row count as
 * an extra. The marker stops while paused and keeps running behind the end screen.
 */
public final class ArcadeGame extends BoardGame {
    private int marker;
    private int timer;
    private boolean paused, lastHit;

    public void reset() {
        super.reset();
        marker = 0;
        timer = 200;
        lastHit = false;
    }

    public void save() {
        GameSettings.arcadeSaved = true;
        GameSettings.save();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void update(long elapsed) {
        if (!paused) {
            updateEnd(elapsed);
        }
    }

    public void updateEnd(long elapsed) {
        timer -= (int) elapsed;
        if (timer <= 0) {
            timer = 200;
            marker = (marker + 1) % 9;
        }
    }

    public void paint(Graphics g) {
        paintEnd(g);
        drawHud(g);
    }

    public void paintEnd(Graphics g) {
        drawBackground(g);
        for (int i = 0; i < 9; i++) {
            GameScene.drawFrame(g, cells[i].x, cells[i].y, cells[i].width, cells[i].height, i == marker);
        }
        drawScore(g);
    }

    public void pointerPressed(int x, int y) {
        if (GameScene.isInRightCorner(x, y)) {
            GameScene.restartRequested = true;
            return;
        }
        for (int i = 0; i < 9; i++) {
            if (cells[i].contains(x, y) && stake()) {
                AudioManager.thirdGameBets++;
                AudioManager.thirdGameTotal++;
                boolean hit = i == marker;
                if (hit) {
                    AudioManager.thirdGameWins++;
                    if (lastHit) AudioManager.thirdGameExtras++;
                } else {
                    AudioManager.thirdGameLosses++;
                }
                lastHit = hit;
                pay(hit ? bet * 3 : 0, cells[i].getCenterX(), cells[i].getCenterY());
                return;
            }
        }
    }

    public void pointerReleased(int x, int y) {
    }
}
