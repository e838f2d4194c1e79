package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameScene;
import sk.minotra.util.RandomUtil;

/**
 * Mode 1: the board's first six cells are six fields (rows: 0-2, columns: 3-5). A tap on a field
 * stakes the bet on it and starts a roll of stepCount steps (step counts up, stepDirection 1); at
 * the end one field is drawn and a bet on it pays five times. The roll then rests at stepCount
 * with stepDirection -1 until the next tap moves it back to 0. pieces is the height the tutorial
 * lays its cells out in.
 */
public final class GridGame extends BoardGame {
    public int step, stepCount = 12, stepDirection = -1;
    public int pieces;
    private int chosen = -1, drawn = -1;

    public GridGame() {
        pieces = GameCanvas.height;
    }

    public void reset() {
        super.reset();
        chosen = -1;
        drawn = -1;
        stepDirection = -1;
    }

    public void save() {
        GameSettings.gridSaved = true;
        GameSettings.save();
    }

    /** A roll still running is played to its end, so leaving play never loses a stake. */
    public void pause() {
        while (stepDirection == 1) {
            update(0);
        }
    }

    /** Moves the roll by count steps; animate keeps it rolling on from there. */
    public void moveBy(int count, boolean animate) {
        step += count;
        stepDirection = animate ? 1 : -1;
    }

    public void update(long elapsed) {
        if (stepDirection == 1) {
            if (++step >= stepCount) {
                step = stepCount;
                stepDirection = -1;
                drawn = RandomUtil.nextIndex(6);
                int win = drawn == chosen ? bet * 5 : 0;
                AudioManager.secondGameTotal++;
                if (win > 0) AudioManager.secondGameWins++;
                if (win > AudioManager.secondGameBigWin) AudioManager.secondGameBigWin = win;
                pay(win, cells[drawn].getCenterX(), cells[drawn].getCenterY());
            }
        }
    }

    public void paint(Graphics g) {
        drawBackground(g);
        drawBoard(g);
        drawRows(g, false, 0);
        drawColumns(g, false, 0);
        drawScore(g);
        drawHud(g);
    }

    public void pointerPressed(int x, int y) {
        if (step == 0 || step == stepCount && stepDirection == -1) {
            if (GameScene.isInRightCorner(x, y)) {
                GameScene.restartRequested = true;
                return;
            }
            for (int i = 0; i < 6; i++) {
                if (cells[i].contains(x, y) && stake()) {
                    chosen = i;
                    drawn = -1;
                    AudioManager.secondGameBets++;
                    if (bet > AudioManager.secondGameBigBet) AudioManager.secondGameBigBet = bet;
                    moveBy(-step, true);
                    return;
                }
            }
        }
    }

    public void pointerReleased(int x, int y) {
    }

    /** The fields are drawn by drawRows and drawColumns. */
    public void drawBoard(Graphics g) {
    }

    /** The three row fields (0-2); highlighted with step 0 of the tutorial. */
    public void drawRows(Graphics g, boolean tutorial, int tutorialStep) {
        drawFields(g, 0, tutorial && tutorialStep == 0);
    }

    /** The three column fields (3-5); highlighted with step 1 of the tutorial. */
    public void drawColumns(Graphics g, boolean tutorial, int tutorialStep) {
        drawFields(g, 3, tutorial && tutorialStep == 1);
    }

    private void drawFields(Graphics g, int first, boolean highlighted) {
        for (int i = first; i < first + 3; i++) {
            boolean lit = highlighted || i == chosen || stepDirection == 1 && step % 6 == i;
            GameScene.drawFrame(g, cells[i].x, cells[i].y, cells[i].width, cells[i].height, lit || i == drawn);
            GameScene.titleFont.drawChars(g, String.valueOf(i + 1).toCharArray(), cells[i].getCenterX(), cells[i].getCenterY() - (GameScene.titleFont.getHeight() >> 1), 17);
        }
    }

    public void drawHud(Graphics g) {
        if (step == 0 || step == stepCount && stepDirection == -1) {
            super.drawHud(g);
        }
    }
}
