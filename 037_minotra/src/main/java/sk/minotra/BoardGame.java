package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.game.GameScene;
import sk.minotra.ui.Rect;
import sk.minotra.util.RandomUtil;

/**
 * Mode 0: a 3x3 board of symbols 1 to 4. A tap on the board stakes the bet and deals the nine
 * symbols again; each row of three equal symbols pays the bet times (symbol + 1). When the money
 * no longer covers the bet the round ends (GameScene.endRequested); the next reset adds the reward
 * of the end screen. The home icon (right corner) opens the menu. GridGame and ArcadeGame lay out
 * and draw on the same board.
 */
public class BoardGame {
    public static Image background;
    public int boardX, boardY, cellWidth, cellHeight;
    public Rect[] cells = new Rect[9];
    protected int[] symbols = new int[9];
    protected int bet = 10;
    protected int lastWin;

    public BoardGame() {
        cellWidth = GameCanvas.width / 4;
        cellHeight = cellWidth;
        boardX = (GameCanvas.width >> 1) - (cellWidth * 3 >> 1);
        boardY = (GameCanvas.height >> 1) - (cellHeight * 3 >> 1);
        for (int i = 0; i < 9; i++) {
            cells[i] = new Rect(boardX + i % 3 * cellWidth, boardY + i / 3 * cellHeight, cellWidth, cellHeight);
        }
    }

    public void reset() {
        if (GameSettings.money < bet) {
            GameSettings.money += GameSettings.reward;
            GameSettings.reward = 0;
            GameSettings.save();
        }
        lastWin = 0;
        for (int i = 0; i < 9; i++) {
            symbols[i] = i % 4;
        }
    }

    /** The money is in GameSettings; the saved flag lets the next start carry on with it. */
    public void save() {
        GameSettings.boardSaved = true;
        GameSettings.save();
    }

    public void restore() {
        GameSettings.load();
    }

    public void update(long elapsed) {
    }

    public void paint(Graphics g) {
        drawBackground(g);
        drawBoard(g);
        drawPieces(g);
        drawBorder(g);
        drawScore(g);
        drawHud(g);
    }

    public void pointerPressed(int x, int y) {
        if (GameScene.isInRightCorner(x, y)) {
            GameScene.restartRequested = true;
        } else if (x >= boardX && x < boardX + cellWidth * 3 && y >= boardY && y < boardY + cellHeight * 3) {
            play();
        }
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased() {
    }

    /** Stakes the bet; returns false (and ends the round) when the money does not cover it. */
    protected boolean stake() {
        if (GameSettings.money < bet) {
            GameScene.endRequested = true;
            return false;
        }
        GameSettings.money -= bet;
        AudioManager.summaryAmount -= bet;
        return true;
    }

    /** Pays a win, with sparks at (x, y); a round whose money is spent ends. */
    protected void pay(int win, int x, int y) {
        lastWin = win;
        GameSettings.money += win;
        AudioManager.summaryAmount += win;
        if (win > 0) {
            GameScene.spawnSparks(x, y, win >= bet * 4, win >= bet * 4);
        }
        if (GameSettings.money < bet) {
            GameScene.endRequested = true;
        }
    }

    private void play() {
        if (!stake()) {
            return;
        }
        for (int i = 0; i < 9; i++) {
            symbols[i] = RandomUtil.nextIndex(4);
        }
        int win = 0;
        for (int row = 0; row < 3; row++) {
            int s = symbols[row * 3];
            if (symbols[row * 3 + 1] == s && symbols[row * 3 + 2] == s) {
                win += bet * (s + 2);
                if (row == 0) AudioManager.firstGameRowOne++;
                else if (row == 1) AudioManager.firstGameRowTwo++;
                else AudioManager.firstGameRowThree++;
            }
        }
        AudioManager.firstGameTotal++;
        if (bet > AudioManager.firstGameBigBet) AudioManager.firstGameBigBet = bet;
        if (win > AudioManager.firstGameBigWin) AudioManager.firstGameBigWin = win;
        pay(win, GameCanvas.width >> 1, boardY + cellHeight * 3 / 2);
    }

    public void drawBackground(Graphics g) {
        if (background != null) {
            g.drawImage(background, GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void drawBoard(Graphics g) {
        for (int i = 0; i < 9; i++) {
            GameScene.drawFrame(g, cells[i].x, cells[i].y, cells[i].width, cells[i].height, false);
        }
    }

    public void drawPieces(Graphics g) {
        for (int i = 0; i < 9; i++) {
            GameScene.titleFont.drawChars(g, String.valueOf(symbols[i] + 1).toCharArray(), cells[i].getCenterX(), cells[i].getCenterY() - (GameScene.titleFont.getHeight() >> 1), 17);
        }
    }

    public static void drawBorder(Graphics g) {
        if (GameScene.frameImage != null) {
            g.drawImage(GameScene.frameImage, GameCanvas.width >> 1, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void drawItems(Graphics g) {
    }

    public void drawMarks(Graphics g) {
    }

    /** The money, centred near the top. */
    public void drawScore(Graphics g) {
        GameScene.drawCurrency(g, GameSettings.money, GameCanvas.width >> 1, GameScene.bodyFont.getHeight() * 2, true);
    }

    public void drawLevel(Graphics g) {
    }

    public void drawMoves(Graphics g) {
    }

    /** The bet and the last win under the board, the home icon in the right corner. */
    public void drawHud(Graphics g) {
        int y = boardY + cellHeight * 3 + GameScene.bodyFont.getHeight();
        GameScene.drawCurrency(g, bet, GameCanvas.width >> 2, y, true);
        GameScene.drawCurrency(g, lastWin, GameCanvas.width - (GameCanvas.width >> 2), y, true);
        g.drawImage(GameScene.homeIcon, GameCanvas.width - (GameScene.cornerWidth >> 1), GameCanvas.height - (GameScene.cornerHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    public void drawButtons(Graphics g) {
    }

    public void drawTimer(Graphics g) {
    }

    public void drawBonus(Graphics g) {
    }

    public void drawOverlay(Graphics g) {
    }
}
