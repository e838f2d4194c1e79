/*
 * Runs a timed, step-by-step tutorial over the game screen for the current GameSettings.gameMode.
 * reset must run first to choose the step count and, for modes 0 and 2, create the text box;
 * layoutCells places seven label cells used by paintCells. update counts down a timer by dt and
 * moves to the next step when it expires. After the last step it hides the overlay, clears the
 * mode's tutorial flag and saves settings. paint draws a centred message box for modes 0 and 2,
 * while paintCells draws cells and connector lines for steps 0 and 1.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;
import sk.minotra.text.TextBox;
import sk.minotra.text.BitmapFont;
import sk.minotra.game.GameScene;

public final class TutorialOverlay {
    /**
     * Number of steps for the current mode, set by reset.
     */
    private int stepCount = 0;
    /**
     * -1 before the first step, and equal to stepCount once the tutorial has ended.
     */
    private int step = -1;
    /**
     * Time left before the next step, reduced by update's dt.
     */
    private int stepDelay = 0;
    /**
     * Calls left during which update does nothing and the paint methods stop after dimming,
     * following the start of each step.
     */
    private int pauseTicks = 0;
    /**
     * Size of the message box; layoutCells also reuses boxWidth to size the cells.
     */
    private int boxWidth = 0;
    private int boxHeight = 0;
    public boolean visible = false;
    private TextBox messageBox;
    /**
     * Cells 0 to 2 are shown in step 0 and cells 3 to 6 in step 1.
     */
    private Rect[] cells = new Rect[7];

    public final void reset() {
        // Modes 0 and 1 have two steps and mode 2 has three; any other mode keeps the previous
        // count. The first step appears once 250 units of dt have passed.
        if (GameSettings.gameMode == 0) {
            this.stepCount = 2;
        } else if (GameSettings.gameMode == 1) {
            this.stepCount = 2;
        } else if (GameSettings.gameMode == 2) {
            this.stepCount = 3;
        }
        this.step = -1;
        this.stepDelay = 250;
        this.pauseTicks = 0;
        if (GameSettings.gameMode == 0 || GameSettings.gameMode == 2) {
            this.boxWidth = 0;
            // The box is three quarters of the shorter screen side wide and 8 body lines high
            // until a message needs more.
            if (GameCanvas.width <= GameCanvas.height) {
                this.boxWidth = GameCanvas.width - (GameCanvas.width >> 2);
            } else if (GameCanvas.width > GameCanvas.height) {
                this.boxWidth = GameCanvas.height - (GameCanvas.height >> 2);
            }
            this.boxHeight = GameScene.bodyFont.getHeight() << 3;
            this.messageBox = new TextBox(GameScene.bodyFont);
        }
    }

    public final void layoutCells(int top, BitmapFont font) {
        // top is the height both cell sets are centred within, measured from y 0; both sets share
        // one horizontally centred x and never show together.
        this.boxWidth = 0;
        if (GameCanvas.width <= GameCanvas.height) {
            this.boxWidth = GameCanvas.width >> 1;
        } else if (GameCanvas.width > GameCanvas.height) {
            this.boxWidth = GameCanvas.height >> 1;
        }
        this.boxHeight = GameScene.bodyFont.getHeight() << 3;
        // For boxWidth 160: 160 - 40 - 10 = 110, then plus 10 on screens of at least 320x480, or
        // plus 20 on smaller ones.
        int cellWidth = this.boxWidth - (this.boxWidth >> 2) - (this.boxWidth >> 4);
        if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
            cellWidth += this.boxWidth >> 4;
        } else {
            cellWidth += this.boxWidth >> 3;
        }
        int cellHeight = font.getHeight() * 3;
        int gap;
        // The gap is a tenth of the height left after three cells, capped at a quarter cell
        // height. For top 400 and cellHeight 60: (400 - 180) / 10 = 22, capped to 15, so firstTop
        // = (400 - 210) >> 1 = 95.
        if ((gap = (top - cellHeight * 3) / 10) > cellHeight >> 2) {
            gap = cellHeight >> 2;
        }

        // first column of three cells, vertically centred
        int firstTop = top - ((gap << 1) + cellHeight * 3) >> 1;

        for (int index = 0; index < 3; ++index) {
            this.cells[index] = new Rect((GameCanvas.width >> 1) - (cellWidth >> 1), firstTop + index * (cellHeight + gap), cellWidth, cellHeight);
        }

        // The gap is recomputed for four cells: top 400 and cellHeight 60 give 16, capped to 15,
        // so secondTop = (400 - 285) >> 1 = 57.
        if ((gap = (top - (cellHeight << 2)) / 10) > cellHeight >> 2) {
            gap = cellHeight >> 2;
        }

        // second column of four cells, vertically centred
        int secondTop = top - ((gap * 3) + (cellHeight << 2)) >> 1;

        for (int index = 3; index < this.cells.length; ++index) {
            this.cells[index] = new Rect((GameCanvas.width >> 1) - (cellWidth >> 1), secondTop + (index - 3) * (cellHeight + gap), cellWidth, cellHeight);
        }

    }

    public final void update(long dt) {
        // Pause calls are used up one per call before any time is taken off the delay.
        if (pauseTicks > 0) {
            pauseTicks--;
            return;
        }
        stepDelay = (int) ((long) stepDelay - dt);
        // When the delay runs out the step advances; a new step then waits 20000 units, or 100
        // after skipDelay.
        if (stepDelay <= 0) {
            ++step;
            if (step < stepCount) {
                pauseTicks = 2;
                stepDelay = 20000;

                String text = "";
                // Mode 1 keeps an empty string, since only modes 0 and 2 use the box.
                if (GameSettings.gameMode == 0) {
                    switch (step) {
                        case 0:
                            text = ResourceLoader.texts[0].get(166);
                            break;
                        case 1:
                            text = ResourceLoader.texts[0].get(168);
                            break;
                    }
                } else if (GameSettings.gameMode == 2) {
                    switch (step) {
                        case 0:
                            text = ResourceLoader.texts[0].get(171);
                            break;
                        case 1:
                            text = ResourceLoader.texts[0].get(173);
                            break;
                        case 2:
                            text = ResourceLoader.texts[0].get(174);
                            break;
                    }
                }

                if (GameSettings.gameMode == 0 || GameSettings.gameMode == 2) {
                    // Text wraps to boxWidth minus a sixteenth. Seven or more lines make the box
                    // two lines taller than the text, so 9 lines give 11; fewer lines give 8.
                    messageBox.setText(text, boxWidth - (boxWidth >> 4));
                    if (messageBox.getLineCount() >= 7) {
                        boxHeight = GameScene.bodyFont.getHeight() * (messageBox.getLineCount() + 2);
                    } else {
                        boxHeight = GameScene.bodyFont.getHeight() << 3;
                    }
                }
                visible = true;
            } else {
                // Past the last step this hides the overlay, clears the tutorial flag and the
                // current game's pending flag, and saves the settings.
                visible = false;
                GameScene.tutorialPlaying = false;
                if (GameSettings.gameMode == 0) {
                    GameSettings.boardTutorial = false;
                } else if (GameSettings.gameMode == 1) {
                    GameSettings.gridTutorial = false;
                } else if (GameSettings.gameMode == 2) {
                    GameSettings.arcadeTutorial = false;
                }
                GameSettings.save();
            }
        }

    }

    public final void skipDelay() {
        // Shortens the wait only while a step is showing, so it never cuts the initial 250 delay
        // or acts after the end; delays already below 100 stay.
        if (step >= 0 && step < stepCount) {
            if (stepDelay > 100) {
                stepDelay = 100;
            }
        }
    }

    public final int getStep() {
        return step;
    }

    /**
     * Dims the screen whenever visible, but the box and text wait until the pause calls have
     * passed.
     */
    public final void paint(Graphics graphics) {
        if (visible) {
            GameScene.drawDimmer(graphics);
            if (pauseTicks > 0) {
                return;
            }
            if (GameSettings.gameMode == 0 || GameSettings.gameMode == 2) {
                GameScene.drawFrame(
                        graphics,
                        (GameCanvas.width >> 1) - (boxWidth >> 1),
                        (GameCanvas.height >> 1) - (boxHeight >> 1),
                        boxWidth,
                        boxHeight,
                        false
                );
                // The text block is centred vertically using the box's total height, one body line
                // per row, and each line is centred horizontally.
                int drawY = (GameCanvas.height >> 1) - (messageBox.getHeight() >> 1);

                for (int i = 0; i < messageBox.getLineCount(); i++) {
                    GameScene.bodyFont.drawChars(graphics, messageBox.getLine(i).toCharArray(), GameCanvas.width >> 1, drawY, 17);
                    drawY += GameScene.bodyFont.getHeight();
                }
            }
        }
    }

    /**
     * startX and startY are the start point for cell 0's line; areas supplies the targets for
     * cells 1 to 6, so it needs at least six entries.
     */
    public final void paintCells(Graphics graphics, BitmapFont font, int startX, int startY, Rect[] areas) {
        if (visible) {
            GameScene.drawDimmer(graphics);
            if (pauseTicks > 0) {
                return;
            }

            String label = "";
            // 16777215 is 0xFFFFFF, white in setColor's RGB form.
            graphics.setColor(16777215);
            byte startIdx = 0;
            byte endIdx = 0;

            // Steps other than 0 and 1 leave both bounds at 0, so only the dimmer is drawn.
            if (step == 0) {
                endIdx = 3;
            } else if (step == 1) {
                startIdx = 3;
                endIdx = (byte) cells.length;
            }

            int index;
            int lineX;
            int split;
            int splitIndex;
            int lineHeight;
            String firstLine;
            for (index = startIdx; index < endIdx; ++index) {
                GameScene.drawFrame(graphics, cells[index].x, cells[index].y, cells[index].width, cells[index].height, true);
                switch (index) {
                    case 0:
                        label = ResourceLoader.texts[0].get(54);
                        break;
                    case 1:
                        label = ResourceLoader.texts[0].get(48);
                        break;
                    case 2:
                        label = ResourceLoader.texts[0].get(49);
                        break;
                    case 3:
                        label = ResourceLoader.texts[0].get(50);
                        break;
                    case 4:
                        label = ResourceLoader.texts[0].get(51);
                        break;
                    case 5:
                        label = ResourceLoader.texts[0].get(52);
                        break;
                    case 6:
                        label = ResourceLoader.texts[0].get(53);
                }

                // break the label in two at its last '+', or at its last space when it is too wide
                split = 0;
                // A '+' split needs the '+' to be neither first nor last; the '+' itself is
                // dropped, so "A+B" shows as "A" over "B".
                if ((splitIndex = label.lastIndexOf('+')) > 0 && splitIndex < label.length() - 1) {
                    split = 1;
                }

                // Otherwise a label wider than the cell minus a thirty-second is split at its last
                // space; with no space it is drawn on one line.
                if (split == 0 && font.measureText(label.toCharArray()) > cells[index].width - (cells[index].width >> 5)) {
                    splitIndex = label.lastIndexOf(' ');
                    if (splitIndex >= 0) {
                        split = 1;
                    }
                }

                // The first line ends at the cell's centre and the second starts there, so the
                // pair is centred vertically.
                if (split != 0) {
                    firstLine = label.substring(0, splitIndex);
                    String secondLine = label.substring(splitIndex + 1);
                    lineHeight = font.getHeight();
                    font.drawChars(
                            graphics, firstLine.toCharArray(), cells[index].getCenterX(), cells[index].getCenterY() - lineHeight, 17
                    );
                    font.drawChars(
                            graphics, secondLine.toCharArray(), cells[index].getCenterX(), cells[index].getCenterY(), 17
                    );
                } else {
                    font.drawChars(
                            graphics,
                            label.toCharArray(),
                            cells[index].getCenterX(),
                            cells[index].getCenterY() - (font.getHeight() >> 1),
                            17
                    );
                }
            }

            // Lines meet cells 0 to 2 at their left edges and cells 3 to 6 at their right edges,
            // each at the cell's vertical centre.
            for (index = startIdx; index < endIdx; ++index) {
                if (index >= 0 && index <= 2) {
                    lineX = cells[index].x;
                } else {
                    lineX = cells[index].getRight();
                }

                // Cell 0 connects to (startX, startY), cells 1 and 2 to the right-edge centres of
                // areas[5] and areas[4], and cells 3 to 6 to the left-edge centres of areas[3]
                // down to areas[0].
                switch (index) {
                    case 0:
                        graphics.drawLine(startX, startY, lineX, cells[index].getCenterY());
                        break;
                    case 1:
                        graphics.drawLine(areas[5].getRight(), areas[5].getCenterY(), lineX, cells[index].getCenterY());
                        break;
                    case 2:
                        graphics.drawLine(areas[4].getRight(), areas[4].getCenterY(), lineX, cells[index].getCenterY());
                        break;
                    case 3:
                        graphics.drawLine(lineX, cells[index].getCenterY(), areas[3].x, areas[3].getCenterY());
                        break;
                    case 4:
                        graphics.drawLine(lineX, cells[index].getCenterY(), areas[2].x, areas[2].getCenterY());
                        break;
                    case 5:
                        graphics.drawLine(lineX, cells[index].getCenterY(), areas[1].x, areas[1].getCenterY());
                        break;
                    case 6:
                        graphics.drawLine(lineX, cells[index].getCenterY(), areas[0].x, areas[0].getCenterY());
                }
            }

        }
    }
}
