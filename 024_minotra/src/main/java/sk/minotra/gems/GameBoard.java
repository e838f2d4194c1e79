/*
 * Runs one timed level of a 10×10 gem-clearing game in which tapping a cell removes its connected
 * same-colour group, but only when that group has at least three cells. startLevel must run first:
 * it sets the static cell size and board rectangle that every other method uses, fills the board
 * with random colours and picks the time limit and target score. Per-cell state lives in parallel
 * [column][row] arrays. The pointer handlers mark cells, update advances them frame by frame
 * (removal animation, column collapse, refill, falling, explosions, bonus timing), and paint draws
 * them. A release scores through floodCount and visitCell, where the single bonus cell applies its
 * effect. save and load write and read the same fixed byte layout of this state.
 */
package sk.minotra.gems;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.gems.menu.GameOverScreen;
import sk.minotra.ui.Rect;
import sk.minotra.gems.b.Overlay;
import sk.minotra.util.RandomUtil;
import sk.minotra.storage.Persistable;

public final class GameBoard implements Persistable {
    /**
     * Board rectangle in screen pixels, rebuilt by startLevel; pointer handlers use it for hit
     * tests and paint uses it for clipping and as the drawing origin.
     */
    public static Rect boardArea;
    /**
     * Colour index per cell, indexed [column][row], each value in 0..gemKinds-1 as set by
     * startLevel and the refill in update; paint skips negative values.
     */
    private byte[][] gems = new byte[10][10];
    /**
     * 0 means resting; visitCell sets 1, update then advances it one step per call, and a cell
     * that reaches 7 (frameOffsets.length - 1) is removed by the collapse pass.
     */
    private byte[][] cellStates = new byte[10][10];
    /**
     * -1 means no explosion; otherwise an index into explosionFrames that update advances each
     * call until it passes 11 and returns to -1.
     */
    private byte[][] fadeTimers = new byte[10][10];
    /**
     * Vertical pixel offset, zero or negative, that makes a gem fall; update raises it by half a
     * cell per call and clamps it at 0.
     */
    private int[][] dropOffsets = new int[10][10];
    /**
     * Horizontal pixel offset per column; update moves it toward 0 by a quarter cell per call, and
     * paint adds it to each gem of that column.
     */
    private int[] shiftX = new int[10];
    // 0 none, 1 also clears the surrounding cells, 2 sends time to the timer, 3 doubles the move's score
    private byte bonusType;
    // column in the high nibble, row in the low nibble
    private int bonusCell;
    /**
     * Milliseconds left, either until the next bonus may appear (bonusType 0) or until the shown
     * bonus expires.
     */
    private int bonusTimer;
    /**
     * Milliseconds left in the level; isTimeUp reports true once it is 0 or below.
     */
    public long timeLeft;
    private int level;
    private int score;
    /**
     * Reset to 1 on each release and doubled by a type-3 bonus during the flood fill; the move's
     * points are multiplied by it.
     */
    private int multiplier;
    public int targetScore;
    /**
     * Cell under the pointer, stored as row * 10 + column in 0..99.
     */
    private int cursorCell;
    /**
     * Width in pixels of one gem frame, used as the square cell size by every position
     * calculation.
     */
    private static int cellSize;
    private static int gemKinds;

    /**
     * Resets the board for the given level number. The time limit and target come from the switch
     * at the end, and the shortening is derived from Game.progress.level rather than from this
     * argument.
     */
    public final void startLevel(int level) {
        this.level = level;
        cellSize = Resources.sprites[9].getWidth();
        // Centres the board because subtraction binds tighter than the shift: for a 240-pixel-wide
        // screen with 20-pixel cells, (240 - 200) >> 1 = 20.
        int left = MainCanvas.screenWidth - 10 * cellSize >> 1;
        int top = MainCanvas.screenHeight - 10 * cellSize >> 1;
        boardArea = new Rect(left, top, 10 * cellSize, 10 * cellSize);
        Overlay.reset();
        Hud.reset();
        Messages.setFont(Resources.fonts[1]);
        this.score = 0;
        // 44 decodes to row 4, column 4, so the cursor starts near the board's centre.
        this.cursorCell = 44;
        gemKinds = 4;

        for(int col = 0; col < 10; ++col) {
            this.shiftX[col] = 0;

            for(int row = 0; row < 10; ++row) {
                this.gems[col][row] = RandomUtil.nextByte(gemKinds);
                this.cellStates[col][row] = 0;
                this.fadeTimers[col][row] = -1;
                this.dropOffsets[col][row] = 0;
            }
        }

        this.scheduleBonus();
        // Every nine progress levels remove five seconds from each limit. For example, progress
        // level 20 gives rounds = 2, so level 1 gets 69000 - 10000 = 59000 ms.
        int rounds = Game.progress.level / 9;
        // Level numbers outside 1..9 leave timeLeft and targetScore at whatever they already held.
        switch(this.level) {
            case 1:
                this.timeLeft = 69000L - (long)(5000 * rounds);
                this.targetScore = 50000;
                return;
            case 2:
                this.timeLeft = 90000L - 5000L * (long)rounds;
                this.targetScore = 75000;
                return;
            case 3:
                this.timeLeft = 120000L - 5000L * (long)rounds;
                this.targetScore = 100000;
                return;
            case 4:
                this.timeLeft = 99000L - 5000L * (long)rounds;
                this.targetScore = 105000;
                return;
            case 5:
                this.timeLeft = 120000L - 5000L * (long)rounds;
                this.targetScore = 155000;
                return;
            case 6:
                this.timeLeft = 110000L - 5000L * (long)rounds;
                this.targetScore = 175000;
                return;
            case 7:
                this.timeLeft = 125000L - 5000L * (long)rounds;
                this.targetScore = 195000;
                return;
            case 8:
                this.timeLeft = 140000L - 5000L * (long)rounds;
                this.targetScore = 225000;
                return;
            case 9:
                this.timeLeft = 180000L - 5000L * (long)rounds;
                this.targetScore = 250000;
                return;
            default:
                return;
        }
    }

    /**
     * Maps a cellStates value to one of four frames per colour, with each frame held for two
     * updates.
     */
    private static final int[] frameOffsets = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
    /**
     * Maps a fadeTimers value to one of six explosion frames, with each frame held for two
     * updates.
     */
    private static final int[] explosionFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};

    /**
     * Advances the level by one frame: timers, animations, collapse of removed gems, the
     * playability fill after a fall, bonus placement and expiry, and time earned through the Hud.
     */
    public final void update(long elapsed) {
        // An elapsed value of a second or more does not count against either timer, so a long gap
        // between frames costs no play time.
        if (elapsed < 1000L) {
            this.timeLeft -= elapsed;
            this.bonusTimer = (int)(this.bonusTimer - elapsed);
        }

        // dropping is set when any gem was falling at the start of this call, and settled is
        // cleared when one is still above its place after stepping. Both together mean the last
        // fall ended in this call. idle stays 1 only when nothing is shifting, falling or
        // animating its removal.
        boolean dropping = false;
        byte settled = 1;
        byte idle = 1;

        for(int col = 0; col < 10; ++col) {
            if (this.shiftX[col] > 0) {
                idle = 0;
                this.shiftX[col] -= cellSize >> 2;
                if (this.shiftX[col] < 0) {
                    this.shiftX[col] = 0;
                }
            } else if (this.shiftX[col] < 0) {
                idle = 0;
                this.shiftX[col] += cellSize >> 2;
                if (this.shiftX[col] > 0) {
                    this.shiftX[col] = 0;
                }
            }

            for(int row = 0; row < 10; ++row) {
                if (this.dropOffsets[col][row] < 0) {
                    idle = 0;
                    dropping = true;
                    settled = (byte)(settled == 0 ? 0 : 1);
                    // With 20-pixel cells, a gem at offset -20 reaches -10 and then 0, landing in
                    // two calls.
                    this.dropOffsets[col][row] += cellSize >> 1;
                    if (this.dropOffsets[col][row] >= 0) {
                        this.dropOffsets[col][row] = 0;
                    } else {
                        settled = 0;
                    }
                }

                // A cell marked 1 by visitCell reaches 7 after six calls and is then collapsed
                // below in the same call.
                if (this.cellStates[col][row] > 0 && this.cellStates[col][row] < frameOffsets.length - 1) {
                    idle = 0;
                    ++this.cellStates[col][row];
                }

                if (this.fadeTimers[col][row] >= 0) {
                    if (this.fadeTimers[col][row] < explosionFrames.length - 1) {
                        ++this.fadeTimers[col][row];
                    } else {
                        this.fadeTimers[col][row] = -1;
                    }
                }
            }
        }

        boolean collapsed = false;

        for(int col = 0; col < 10; ++col) {
            for(int row = 0; row < 10; ++row) {
                // Each removed cell pulls its column down by one. Rows are scanned top to bottom,
                // so several removed cells in one column are each handled in turn.
                if (this.cellStates[col][row] >= frameOffsets.length - 1) {
                    collapsed = true;
                    GameBoard gameBoard = this;

                    // shift the column above the removed gem down by one cell
                    for(int above = row; above > 0; --above) {
                        gameBoard.gems[col][above] = gameBoard.gems[col][above - 1];
                        gameBoard.cellStates[col][above] = gameBoard.cellStates[col][above - 1];
                        // Subtracting one cell keeps the moved gem drawn at its old pixel height,
                        // so it visibly falls into its new row.
                        gameBoard.dropOffsets[col][above] = gameBoard.dropOffsets[col][above - 1] - cellSize;
                        // A running explosion moves down with its cell; a cell whose upper
                        // neighbour has none keeps its own timer.
                        if (gameBoard.fadeTimers[col][above - 1] >= 0) {
                            gameBoard.fadeTimers[col][above] = gameBoard.fadeTimers[col][above - 1];
                        }

                        // Adding 1 raises the row in the low nibble, so the bonus marker follows
                        // its gem down one row, and it moves only once per removed cell.
                        if (gameBoard.bonusType != 0 && col == gameBoard.bonusCell >> 4 && above - 1 == (gameBoard.bonusCell & 15)) {
                            ++gameBoard.bonusCell;
                        }
                    }

                    // The freed top cell gets a new random colour and a resting state.
                    gameBoard.gems[col][0] = RandomUtil.nextByte(gemKinds);
                    gameBoard.cellStates[col][0] = 0;
                    // The new gem starts half a cell above the gem below it. If row 1 now sits at
                    // -20 with 20-pixel cells, row 0 starts at -30.
                    gameBoard.dropOffsets[col][0] = gameBoard.dropOffsets[col][1] - (cellSize >> 1);
                }
            }
        }

        // A collapse that leaves the bonus cell without a clickable group removes the bonus and
        // starts a new delay.
        if (collapsed && this.bonusType != 0 && !this.hasTripleAt(this.bonusCell >> 4, this.bonusCell & 15)) {
            this.scheduleBonus();
        }

        // Runs once per finished fall and counts cells where hasTripleAt holds, that is, cells a
        // tap could clear.
        if (dropping && settled != 0) {
            int playable = 0;

            for(int col = 0; col < 10; ++col) {
                for(int row = 0; row < 10; ++row) {
                    if (this.hasTripleAt(col, row)) {
                        ++playable;
                    }
                }
            }

            // recolour random cells until at least ten cells can start a match
            int added;
            // added is a running estimate worked out before each recolour: 1 for the chosen cell
            // plus 1 for each partner cell that had no triple yet. The total is not recounted
            // afterwards.
            for(int total = playable; total < 10; total += added) {
                int x = RandomUtil.nextIndex(10);
                int y = RandomUtil.nextIndex(10);
                // A cell that is already playable adds nothing, and the loop draws again.
                if (this.hasTripleAt(x, y)) {
                    added = 0;
                } else {
                    added = 0;
                    // The partner pairs are tried in the same order as the checks in hasTripleAt.
                    // The first pair of equal colours decides the colour the chosen cell takes.
                    if (x > 1 && this.gems[x - 1][y] == this.gems[x - 2][y]) {
                        if (!this.hasTripleAt(x - 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x - 2, y)) {
                            ++added;
                        }

                        // This counts the chosen cell itself, which gains a triple through the
                        // recolour.
                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y];
                    } else if (y > 1 && this.gems[x][y - 1] == this.gems[x][y - 2]) {
                        if (!this.hasTripleAt(x, y - 1)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y - 2)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x][y - 1];
                    } else if (x < 8 && this.gems[x + 1][y] == this.gems[x + 2][y]) {
                        if (!this.hasTripleAt(x + 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x + 2, y)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x + 1][y];
                    } else if (y < 8 && this.gems[x][y + 1] == this.gems[x][y + 2]) {
                        if (!this.hasTripleAt(x, y + 1)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y + 2)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x][y + 1];
                    } else if (x > 0 && x < 9 && this.gems[x - 1][y] == this.gems[x + 1][y]) {
                        if (!this.hasTripleAt(x - 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x + 1, y)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y];
                    } else if (y > 0 && y < 9 && this.gems[x][y - 1] == this.gems[x][y + 1]) {
                        if (!this.hasTripleAt(x, y - 1)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y + 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x][y - 1];
                    } else if (x > 0 && y > 0 && this.gems[x - 1][y] == this.gems[x][y - 1]) {
                        if (!this.hasTripleAt(x - 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y - 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y];
                    } else if (x > 0 && y < 9 && this.gems[x - 1][y] == this.gems[x][y + 1]) {
                        if (!this.hasTripleAt(x - 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y + 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y];
                    } else if (x < 9 && y > 0 && this.gems[x + 1][y] == this.gems[x][y - 1]) {
                        if (!this.hasTripleAt(x + 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y - 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x + 1][y];
                    } else if (x < 9 && y < 9 && this.gems[x + 1][y] == this.gems[x][y + 1]) {
                        if (!this.hasTripleAt(x + 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y + 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x + 1][y];
                    } else if (x > 0 && y > 0 && this.gems[x - 1][y] == this.gems[x - 1][y - 1]) {
                        if (!this.hasTripleAt(x - 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x - 1, y - 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y];
                    } else if (x > 0 && y < 9 && this.gems[x - 1][y + 1] == this.gems[x][y + 1]) {
                        if (!this.hasTripleAt(x - 1, y + 1)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y + 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y + 1];
                    } else if (x < 9 && y > 0 && this.gems[x + 1][y - 1] == this.gems[x][y - 1]) {
                        if (!this.hasTripleAt(x + 1, y - 1)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y - 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x + 1][y - 1];
                    } else if (x < 9 && y < 9 && this.gems[x + 1][y] == this.gems[x + 1][y + 1]) {
                        if (!this.hasTripleAt(x + 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x + 1, y + 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x + 1][y];
                    } else if (x > 0 && y > 0 && this.gems[x - 1][y - 1] == this.gems[x][y - 1]) {
                        if (!this.hasTripleAt(x - 1, y - 1)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x, y - 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y - 1];
                    } else if (x > 0 && y < 9 && this.gems[x - 1][y] == this.gems[x - 1][y + 1]) {
                        if (!this.hasTripleAt(x - 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x - 1, y + 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y];
                    } else if (x < 9 && y > 0 && this.gems[x + 1][y - 1] == this.gems[x + 1][y]) {
                        if (!this.hasTripleAt(x + 1, y - 1)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x + 1, y)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x + 1][y - 1];
                    } else if (x < 9 && y < 9 && this.gems[x][y + 1] == this.gems[x + 1][y + 1]) {
                        if (!this.hasTripleAt(x, y + 1)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x + 1, y + 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x][y + 1];
                    } else if (x < 5) {
                        if (y < 5) {
                            if (!this.hasTripleAt(x + 1, y)) {
                                ++added;
                            }

                            if (!this.hasTripleAt(x + 1, y + 1)) {
                                ++added;
                            }

                            ++added;
                            // For example, (2, 3) takes the colour of (3, 4), and (3, 3) is set to
                            // match it.
                            this.gems[x][y] = this.gems[x + 1][y + 1];
                            this.gems[x + 1][y] = this.gems[x + 1][y + 1];
                        } else {
                            if (!this.hasTripleAt(x + 1, y)) {
                                ++added;
                            }

                            if (!this.hasTripleAt(x + 1, y - 1)) {
                                ++added;
                            }

                            ++added;
                            this.gems[x][y] = this.gems[x + 1][y - 1];
                            this.gems[x + 1][y] = this.gems[x + 1][y - 1];
                        }
                    } else if (y < 5) {
                        if (!this.hasTripleAt(x - 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x - 1, y + 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y + 1];
                        this.gems[x - 1][y] = this.gems[x - 1][y + 1];
                    } else {
                        if (!this.hasTripleAt(x - 1, y)) {
                            ++added;
                        }

                        if (!this.hasTripleAt(x - 1, y - 1)) {
                            ++added;
                        }

                        ++added;
                        this.gems[x][y] = this.gems[x - 1][y - 1];
                        this.gems[x - 1][y] = this.gems[x - 1][y - 1];
                    }
                }
            }
        }

        // An expired timer either places a bonus when none is shown or removes the shown one.
        if (this.bonusTimer <= 0) {
            if (this.bonusType == 0) {
                // Placement waits until the board is idle, so the timer stays at or below zero and
                // placement is retried on later calls.
                if (idle != 0) {
                    int bonusX;
                    int bonusY;
                    do {
                        bonusX = RandomUtil.nextIndex(10);
                        bonusY = RandomUtil.nextIndex(10);
                    } while(!this.hasTripleAt(bonusX, bonusY));

                    this.bonusCell = bonusX << 4 | bonusY;
                    // Levels up to 2 keep type 0, so nothing is shown and the timer simply
                    // restarts. Level 3 gets type 1. Level 4 splits rolls between types 2 and 3.
                    // From level 5, rolls 0–6 give type 1, 7–9 give type 2 and the rest give type
                    // 3.
                    if (this.level <= 2) {
                        this.bonusType = 0;
                    } else if (this.level == 3) {
                        this.bonusType = 1;
                    } else if (this.level == 4) {
                        if (RandomUtil.nextIndex(10) < 5) {
                            this.bonusType = 2;
                        } else {
                            this.bonusType = 3;
                        }
                    } else if (this.level >= 5) {
                        int roll;
                        if ((roll = RandomUtil.nextIndex(15)) < 7) {
                            this.bonusType = 1;
                        } else if (roll < 10) {
                            this.bonusType = 2;
                        } else {
                            this.bonusType = 3;
                        }
                    }

                    // The placed bonus stays for 3000 ms unless it is used or its group breaks
                    // first.
                    this.bonusTimer = 3000;
                }
            } else {
                this.scheduleBonus();
            }
        }

        Overlay.update();
        Messages.update();

        Hud.update();
        // Each item the Hud reports as arrived is worth five seconds. Two arrivals show "+10s" and
        // add 10000 ms.
        int arrived = Hud.takeArrived();
        if (arrived > 0) {
            Messages.show(new StringBuffer().append("+").append(Integer.toString(arrived * 5)).append("s").toString(), GameOverScreen.timerX, GameOverScreen.timerY, MainCanvas.screenHeight / 5, -(MainCanvas.screenWidth >> 1), 20);
            this.timeLeft += (long)(arrived * 5 * 1000);
        }

    }

    /**
     * Removes any bonus and waits between 2000 and 2000 + 3999 ms (nextIndex(4000) added to 2000)
     * before the next one may appear.
     */
    private void scheduleBonus() {
        this.bonusType = 0;
        this.bonusTimer = RandomUtil.nextIndex(4000) + 2000;
    }

    /**
     * Depth-first flood fill over the four orthogonal neighbours of the same colour. It returns
     * how many cells it marked, as counted by visitCell. Recursion can reach 100 calls deep on a
     * one-colour board.
     */
    private int floodCount(int x, int y) {
        // A cell that is already marked counts 0, which stops the fill from visiting any cell
        // twice and makes a tap on a group that is still animating score nothing.
        if (this.cellStates[x][y] != 0) {
            return 0;
        } else {
            int count = this.visitCell(x, y);
            if (x > 0 && this.gems[x - 1][y] == this.gems[x][y]) {
                count += this.floodCount(x - 1, y);
            }

            if (x < 9 && this.gems[x + 1][y] == this.gems[x][y]) {
                count += this.floodCount(x + 1, y);
            }

            if (y > 0 && this.gems[x][y - 1] == this.gems[x][y]) {
                count += this.floodCount(x, y - 1);
            }

            if (y < 9 && this.gems[x][y + 1] == this.gems[x][y]) {
                count += this.floodCount(x, y + 1);
            }

            return count;
        }
    }

    /**
     * Marks one cell for removal and returns how many cells that removes. On the bonus cell it
     * applies the bonus and then clears it through scheduleBonus, so each bonus fires once.
     */
    private int visitCell(int x, int y) {
        int count = 1;
        this.cellStates[x][y] = 1;
        // The check compares only the position, so clearing that cell while bonusType is 0 still
        // restarts the bonus delay.
        if (x == this.bonusCell >> 4 && y == (this.bonusCell & 15)) {
            if (this.bonusType == 2) {
                int startX = boardArea.x + x * cellSize + (cellSize >> 1);
                int startY = boardArea.y + y * cellSize + (cellSize >> 1);
                // Launches the time icon from the cell centre. Each of the two step values is the
                // distance to the timer shifted left by 8 and divided by 10, with 10 passed as the
                // last argument.
                Hud.launch(Resources.images[11], startX, startY, (GameOverScreen.timerX - startX << 8) / 10, (GameOverScreen.timerY - startY << 8) / 10, 10);
            }

            // Type 1 starts an explosion on the cell and each of its eight neighbours inside the
            // board. It also marks the neighbours of a different colour that are still resting;
            // same-colour neighbours are left for floodCount to reach.
            if (this.bonusType == 1) {
                int cleared = 0;
                byte gem = this.gems[x][y];
                this.fadeTimers[x][y] = 0;
                if (y > 0) {
                    this.fadeTimers[x][y - 1] = 0;
                    if (this.gems[x][y - 1] != gem && this.cellStates[x][y - 1] == 0) {
                        this.visitCell(x, y - 1);
                        ++cleared;
                    }
                }

                if (y < 9) {
                    this.fadeTimers[x][y + 1] = 0;
                    if (this.gems[x][y + 1] != gem && this.cellStates[x][y + 1] == 0) {
                        this.visitCell(x, y + 1);
                        ++cleared;
                    }
                }

                if (x > 0) {
                    this.fadeTimers[x - 1][y] = 0;
                    if (this.gems[x - 1][y] != gem && this.cellStates[x - 1][y] == 0) {
                        this.visitCell(x - 1, y);
                        ++cleared;
                    }

                    if (y > 0) {
                        this.fadeTimers[x - 1][y - 1] = 0;
                        if (this.gems[x - 1][y - 1] != gem && this.cellStates[x - 1][y - 1] == 0) {
                            this.visitCell(x - 1, y - 1);
                            ++cleared;
                        }
                    }

                    if (y < 9) {
                        this.fadeTimers[x - 1][y + 1] = 0;
                        if (this.gems[x - 1][y + 1] != gem && this.cellStates[x - 1][y + 1] == 0) {
                            this.visitCell(x - 1, y + 1);
                            ++cleared;
                        }
                    }
                }

                if (x < 9) {
                    this.fadeTimers[x + 1][y] = 0;
                    if (this.gems[x + 1][y] != gem && this.cellStates[x + 1][y] == 0) {
                        this.visitCell(x + 1, y);
                        ++cleared;
                    }

                    if (y > 0) {
                        this.fadeTimers[x + 1][y - 1] = 0;
                        if (this.gems[x + 1][y - 1] != gem && this.cellStates[x + 1][y - 1] == 0) {
                            this.visitCell(x + 1, y - 1);
                            ++cleared;
                        }
                    }

                    if (y < 9) {
                        this.fadeTimers[x + 1][y + 1] = 0;
                        if (this.gems[x + 1][y + 1] != gem && this.cellStates[x + 1][y + 1] == 0) {
                            this.visitCell(x + 1, y + 1);
                            ++cleared;
                        }
                    }
                }

                // Only the differently coloured neighbours removed here are added to the cell
                // itself, so a corner bonus among other colours returns at most 4.
                count = 1 + cleared;
            }

            if (this.bonusType == 3) {
                // Called inside the fill that onPointerReleased starts after setting multiplier to
                // 1, so the move's points are doubled.
                this.multiplier <<= 1;
            }

            this.scheduleBonus();
        }

        return count;
    }

    /**
     * Draws the gems, the bonus marker and the explosions clipped to the board, then the overlays.
     * Messages and Hud are drawn afterwards on the full screen.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(boardArea.x, boardArea.y, boardArea.width, boardArea.height);
        Sprite gemSprite = Resources.sprites[9];

        for(int row = 0; row < 10; ++row) {
            for(int col = 0; col < 10; ++col) {
                if (this.gems[col][row] >= 0) {
                    int px = boardArea.x + col * cellSize + this.shiftX[col];
                    int py = boardArea.y + row * cellSize + this.dropOffsets[col][row];
                    // Each colour owns four consecutive frames. Colour 2 in state 5 shows frame 8
                    // + frameOffsets[5] = 10.
                    gemSprite.setFrame((this.gems[col][row] << 2) + frameOffsets[this.cellStates[col][row]]);
                    gemSprite.setPosition(px, py);
                    gemSprite.paint(graphics);
                }
            }
        }

        if (this.bonusType != 0) {
            int bonusX = this.bonusCell >> 4;
            int bonusY = this.bonusCell & 15;
            int px = boardArea.x + bonusX * cellSize + this.shiftX[bonusX];
            int py = boardArea.y + bonusY * cellSize + this.dropOffsets[bonusX][bonusY];
            switch(this.bonusType) {
                case 1:
                    // Anchor 3 is HCENTER | VCENTER in MIDP Graphics, so the icon is centred in
                    // the cell.
                    graphics.drawImage(Resources.images[14], px + (cellSize >> 1), py + (cellSize >> 1), 3);
                    break;
                case 2:
                    graphics.drawImage(Resources.images[11], px + (cellSize >> 1), py + (cellSize >> 1), 3);
                    break;
                case 3:
                    Sprite marker = Resources.sprites[10];
                    marker.setFrame(this.gems[bonusX][bonusY]);
                    // The type-3 marker uses the frame matching the gem's colour and sits
                    // bottom-centred in its cell.
                    marker.setPosition(px + (cellSize >> 1) - (marker.getWidth() >> 1), py + cellSize - marker.getHeight());
                    marker.paint(graphics);
                    break;
                default:
                    break;
            }
        }

        for(int row = 0; row < 10; ++row) {
            for(int col = 0; col < 10; ++col) {
                // Explosions are drawn after all gems so they cover them. They are placed on the
                // plain grid position, ignoring the fall and shift offsets.
                if (this.gems[col][row] >= 0 && this.fadeTimers[col][row] >= 0) {
                    int px = boardArea.x + col * cellSize;
                    int py = boardArea.y + row * cellSize;
                    Sprite explosion = Resources.sprites[8];
                    explosion.setFrame(explosionFrames[this.fadeTimers[col][row]]);
                    explosion.setPosition(px + (cellSize >> 1) - (explosion.getWidth() >> 1), py + (cellSize >> 1) - (explosion.getHeight() >> 1));
                    explosion.paint(graphics);
                }
            }
        }

        Overlay.paint(graphics);
        // The clip is widened to the whole screen so messages and the Hud can draw outside the
        // board.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        Messages.paint(graphics);
        Hud.paint(graphics);
    }

    // true when the cell and two neighbouring cells of its colour form a clickable group
    private boolean hasTripleAt(int x, int y) {
        // The checks cover every straight and L-shaped group of three cells that contains (x, y).
        // The result is therefore true exactly when the cell's orthogonally connected same-colour
        // group has at least three cells. Coordinates must be 0..9, and removal states are not
        // considered.
        byte gem = this.gems[x][y];
        if (x > 1 && this.gems[x - 1][y] == gem && this.gems[x - 2][y] == gem) {
            return true;
        }
        if (y > 1 && this.gems[x][y - 1] == gem && this.gems[x][y - 2] == gem) {
            return true;
        }
        if (x < 8 && this.gems[x + 1][y] == gem && this.gems[x + 2][y] == gem) {
            return true;
        }
        if (y < 8 && this.gems[x][y + 1] == gem && this.gems[x][y + 2] == gem) {
            return true;
        }
        if (x > 0 && x < 9 && this.gems[x - 1][y] == gem && this.gems[x + 1][y] == gem) {
            return true;
        }
        if (y > 0 && y < 9 && this.gems[x][y - 1] == gem && this.gems[x][y + 1] == gem) {
            return true;
        }
        // These four checks test L shapes with (x, y) at the corner; the eight after them test L
        // shapes with (x, y) at the end of an arm.
        if (x > 0 && y > 0 && this.gems[x - 1][y] == gem && this.gems[x][y - 1] == gem) {
            return true;
        }
        if (x > 0 && y < 9 && this.gems[x - 1][y] == gem && this.gems[x][y + 1] == gem) {
            return true;
        }
        if (x < 9 && y > 0 && this.gems[x + 1][y] == gem && this.gems[x][y - 1] == gem) {
            return true;
        }
        if (x < 9 && y < 9 && this.gems[x + 1][y] == gem && this.gems[x][y + 1] == gem) {
            return true;
        }
        if (x > 0 && y > 0 && this.gems[x - 1][y] == gem && this.gems[x - 1][y - 1] == gem) {
            return true;
        }
        if (x > 0 && y < 9 && this.gems[x - 1][y + 1] == gem && this.gems[x][y + 1] == gem) {
            return true;
        }
        if (x < 9 && y > 0 && this.gems[x + 1][y - 1] == gem && this.gems[x][y - 1] == gem) {
            return true;
        }
        if (x < 9 && y < 9 && this.gems[x + 1][y] == gem && this.gems[x + 1][y + 1] == gem) {
            return true;
        }
        if (x > 0 && y > 0 && this.gems[x - 1][y - 1] == gem && this.gems[x][y - 1] == gem) {
            return true;
        }
        if (x > 0 && y < 9 && this.gems[x - 1][y] == gem && this.gems[x - 1][y + 1] == gem) {
            return true;
        }
        if (x < 9 && y > 0 && this.gems[x + 1][y - 1] == gem && this.gems[x + 1][y] == gem) {
            return true;
        }
        if (x < 9 && y < 9 && this.gems[x][y + 1] == gem && this.gems[x + 1][y + 1] == gem) {
            return true;
        }
        return false;
    }

    public final int getScore() {
        return this.score;
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Integer division truncates toward zero: 2500 ms gives 2, and -500 ms gives 0.
     */
    public final int getTimeSeconds() {
        return (int)(this.timeLeft / 1000L);
    }

    /**
     * Moves outside the board leave the cursor unchanged.
     */
    public final void onPointerMoved(int x, int y) {
        if (boardArea.contains(x, y)) {
            int col = (x - boardArea.x) / cellSize;
            int row = (y - boardArea.y) / cellSize;
            this.cursorCell = row * 10 + col;
        }

    }

    /**
     * Acts on the cell last stored by onPointerMoved, not on the release point; the release point
     * only has to fall inside the board.
     */
    public final void onPointerReleased(int x, int y) {
        if (boardArea.contains(x, y)) {
            int col = this.cursorCell % 10;
            int row = this.cursorCell / 10;
            if (this.gems[col][row] >= 0) {
                int cleared = 0;
                this.multiplier = 1;
                // Tapping a cell whose group has fewer than three cells costs 500 points, and the
                // score is clamped at 0.
                if (this.hasTripleAt(col, row)) {
                    cleared = this.floodCount(col, row);
                } else {
                    this.score -= 500;
                    if (this.score < 0) {
                        this.score = 0;
                    }
                }

                if (cleared > 0) {
                    // Points per gem step up with group size: 3–4 gems give 100, 5–8 give 200,
                    // 9–16 give 400, 17–32 give 800, 33–64 give 1600, and more give 3200.
                    int points = 100;
                    if (cleared > 4) {
                        points = 200;
                    }

                    if (cleared > 8) {
                        points <<= 1;
                    }

                    if (cleared > 16) {
                        points <<= 1;
                    }

                    if (cleared > 32) {
                        points <<= 1;
                    }

                    if (cleared > 64) {
                        points <<= 1;
                    }

                    // Ten gems give 400 * 10 = 4000 points, or 8000 when a type-3 bonus doubled
                    // the multiplier.
                    this.score += points * cleared * this.multiplier;
                }
            }
        }

    }

    public final boolean isTimeUp() {
        return this.timeLeft <= 0L;
    }

    public final boolean isTargetReached() {
        return this.score >= this.targetScore;
    }

    /** Play ends when the time is up or the target is reached. */
    public final boolean isFinished() {
        return this.isTimeUp() || this.isTargetReached();
    }

    /**
     * Reads the record written by save, field for field, in the same order. targetScore and the
     * statics set in startLevel are not part of it and keep their current values.
     */
    public final void load(DataInputStream dis) throws IOException {
        this.timeLeft = dis.readLong();
        this.score = dis.readInt();
        this.multiplier = dis.readInt();
        this.cursorCell = dis.readInt();
        this.level = dis.readInt();
        this.bonusType = dis.readByte();
        this.bonusCell = dis.readInt();
        this.bonusTimer = dis.readInt();

        // Each column stores its ten cells (a colour byte, a state byte, an explosion byte and an
        // offset int) followed by its shift int.
        for(int i = 0; i < 10; ++i) {
            for(int j = 0; j < 10; ++j) {
                this.gems[i][j] = dis.readByte();
                this.cellStates[i][j] = dis.readByte();
                this.fadeTimers[i][j] = dis.readByte();
                this.dropOffsets[i][j] = dis.readInt();
            }

            this.shiftX[i] = dis.readInt();
        }

    }

    /**
     * Writes a fixed 773-byte record: a 33-byte header of timers, score and bonus data, then 74
     * bytes for each of the ten columns.
     */
    public final void save(DataOutputStream dos) throws IOException {
        dos.writeLong(this.timeLeft);
        dos.writeInt(this.score);
        dos.writeInt(this.multiplier);
        dos.writeInt(this.cursorCell);
        dos.writeInt(this.level);
        dos.writeByte(this.bonusType);
        dos.writeInt(this.bonusCell);
        dos.writeInt(this.bonusTimer);

        for(int i = 0; i < 10; ++i) {
            for(int j = 0; j < 10; ++j) {
                dos.writeByte(this.gems[i][j]);
                dos.writeByte(this.cellStates[i][j]);
                dos.writeByte(this.fadeTimers[i][j]);
                dos.writeInt(this.dropOffsets[i][j]);
            }

            dos.writeInt(this.shiftX[i]);
        }

    }

    public final void saveCleared(DataOutputStream dos) {
    }
}
