/*
 * Runs one timed level of a layered tile-matching game as a screen with two states: 0 while the
 * board is played and 1 while a tally of the result is shown. init either restores the game stored
 * in storage record 6 or deals a new board, then builds the layout, buttons, texts and a fly-in of
 * the tiles. Each frame, update moves the pointer, the flying tiles, the clock, the combo chain or
 * the tally, and paint2 draws the matching state. Key and pointer handlers send input to tile
 * picking, hints, shuffle, restart and the menu. Removing a pair refreshes the free flags and
 * checks for moves; clearing the board or running out of time saves the game and leads into the
 * tally, which ends by storing a new best score and deleting the save.
 */
package sk.minotra.mahjong;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.SlidingSprites;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.util.EffectPool;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.text.TextBox;
import sk.minotra.text.BitmapFont;

public final class GameScreen2 implements Screen {
    /**
     * Static, so one particle pool is shared by every instance of this screen; init and the switch
     * into state 1 clear it, and it is updated and rendered over the board or the results each
     * frame.
     */
    private static final EffectPool particles = new EffectPool();

    private GameCanvas host;
    private MenuPanel panel;
    private BitmapFont timerFont;
    private BitmapFont timerWarningFont;
    private BitmapFont textFont;
    private Image background;
    private Image barImage;
    private Image resultBackImage;
    private Image resultFloorImage;
    private Image resultCornerImage;
    private Sprite symbolSprite;
    private Sprite tileSprite;
    private Sprite selectionSprite;
    private Sprite buttonSprite;
    private Sprite pointerSprite;
    /**
     * Three slots for pair-removal animations. removeSelectedPair starts the first idle slot, so
     * up to three removals animate at once and a removal made while all three are busy gets none.
     * The slots are recreated whenever a board is set up.
     */
    private SlidingSprites[] effects = new SlidingSprites[3];
    private Rect timerArea;
    private Rect messageArea;
    private Rect hintCountArea;
    /**
     * These text boxes are static and shared across instances; setupTimer, createMessageText,
     * setupHintCounter and setupResults rebuild them before they are drawn.
     */
    private static TextBox timerText;
    private static TextBox messageText;
    private static TextBox hintCountText;
    private Rect scoreArea;
    private Rect hintsArea;
    private Rect bonusArea;
    private Rect totalArea;
    private Rect bestArea;
    private static TextBox scoreText;
    private static TextBox hintsText;
    private static TextBox bonusText;
    private static TextBox totalText;
    private static TextBox bestText;
    private Rect[] buttonAreas = new Rect[4];
    /**
     * Per-tile parallel arrays, each tileCount long and indexed by tile number; layers, columns
     * and rows come from TimeTable for the level, and -128 marks an empty slot in all of them.
     */
    private byte[] layers;
    private byte[] columns;
    private byte[] rows;
    private byte[] types;
    /**
     * present is 1 for a tile on the board and -128 once removed; removedOrder lists removed tile
     * numbers two by two in the order the pairs were taken.
     */
    private byte[] present;
    private int[] removedOrder;
    /**
     * tileFrames is the tile sprite frame: 2 during fly-in and for blocked tiles when
     * GameSettings.showBlocked is set, 1 otherwise. freeFlags is 1 for a selectable tile and -128
     * for a blocked one.
     */
    private byte[] tileFrames;
    private byte[] freeFlags;
    /**
     * targetX and targetY are the resting positions from computePositions; tileX and tileY are the
     * drawn positions, which move toward the targets during fly-in.
     */
    private int[] targetX;
    private int[] targetY;
    private int[] tileX;
    private int[] tileY;
    private int[] flyOrder;
    private int[] drawOrder;
    /**
     * selected holds up to two picked tiles, selectedGroups their groups, and hintTiles the pair
     * marked by a hint; -128 is an empty slot in all three.
     */
    private int[] selected;
    private byte[] selectedGroups;
    private int[] hintTiles;
    /**
     * Scales fly-in speed: each step is the remaining offset shifted left by flyShift and divided
     * by the estimated distance.
     */
    private int flyShift;
    private int effectSpeed;
    /**
     * 0 while the board is played, 1 during the result tally; update, paint2, paintButtons, pause,
     * resume and both input handlers branch on it.
     */
    private int state;
    private int frameCounter;
    private int gameOverDelay;
    private int flyCounter;
    private int comboDelay;
    private int resultDelay;
    /**
     * Stays -1 until the game-over message has closed, then is set to 5 and counted down to switch
     * into state 1.
     */
    private int endDelay;
    private int hintButtonX;
    private int thirdButtonX;
    private int menuButtonX;
    private int buttonsY;
    private int boardLeft;
    private int boardTop;
    private int bestScore;
    private int score;
    private int hintsLeft;
    private int comboCount;
    private int combos;
    private int comboTime;
    private int tileCount;
    private int totalScore;
    private int level;
    private int topLayer;
    private int minCoord;
    private int minColumn;
    private int maxColumn;
    private int minRow;
    private int maxRow;
    private int cursorFrame;
    private int removedCount;
    private int timeLimit;
    private int timeLeft;
    /**
     * Wall-clock time of the last clock update; it is reset after fly-in and whenever the message
     * panel closes so the time spent there is not taken from timeLeft.
     */
    private long lastTime;
    private int flyTotal;
    private int flyActive;
    private boolean timeUp;
    private boolean stuck;
    private boolean unsolvable;
    private boolean busy;
    private boolean comboActive;
    private boolean hintActive;
    private boolean messageVisible;
    private boolean processing;
    private boolean updatingText;
    private boolean removingPair;
    private boolean gameOver;
    private boolean paused;
    private boolean showMenuButton;
    private boolean flyingIn;
    private boolean comboMessage;
    private boolean timerFontPending;
    private boolean loading;
    private int tileDepthX;
    private int tileDepthY;
    private int tileShadow;
    private int pointerSpeed;
    private int pointerX;
    private int pointerY;
    private int pointerOffsetX;
    private int pointerOffsetY;
    private int pointerFrame;
    private boolean tutorial;
    private int tutorialDelay;
    private int tutorialStep;
    private int resultStep;
    private int shownTotal;
    private int timeBonus;
    private String scoreString;
    private String hintsString;
    private String bonusString;
    private String totalString;
    private String bestString;
    private int lineMargin;
    private int lineTopY;
    private int lineBottomY;
    /**
     * Frames left until music is tried again; 20 is set after a failed play call, and -1 or 0
     * means nothing is pending.
     */
    private int musicRetry;
    /**
     * True while the tally raises a value toward totalScore by 11 per frame.
     */
    private boolean counting;

    /**
     * Only stores the host and the level; resources, board and texts are set up in init, and
     * musicRetry of -1 means no music retry is pending.
     */
    public GameScreen2(GameCanvas host, int level) {
        this.host = host;
        this.level = level;
        musicRetry = -1;
    }

    /**
     * Per-frame step: retries music if due, advances the current state, then asks the host to
     * repaint, except while paused in state 1. The time argument is not read.
     */
    public final void update(long time) {
        // retry starting the music if it failed before
        if (!host.isBusy() && musicRetry > 0) {
            musicRetry--;
            if (musicRetry == 0) {
                GameCanvas.sound.stopAll();
                switch (state) {
                    case 0:
                        if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
                            musicRetry = 20;
                        }
                        break;
                    case 1:
                        if (!GameCanvas.sound.play(Keys.RESULT_MUSIC, -1)) {
                            musicRetry = 20;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        switch (state) {
            case 0:
                frameCounter++;
                if (panel.visible && (panel.opening || panel.closing)) {
                    panel.update();
                }
                // Pointer movement by the direction actions is ignored during fly-in, after game
                // over, while stuck and after time is up; opposite directions held together
                // cancel. On a 240-pixel-wide screen pointerSpeed is 240 / 50 = 4 pixels per
                // frame.
                if (!flyingIn && !gameOver && !stuck && !timeUp) {
                    if (KeyInput.isAction(3) && !KeyInput.isAction(4)) {
                        // Horizontal movement wraps: passing the left limit puts the pointer at
                        // the screen width plus half the sprite width, and passing the right limit
                        // puts it at one eighth of the sprite width.
                        if (pointerX > (pointerSprite.getWidth() >> 4) + pointerSpeed) {
                            pointerX -= pointerSpeed;
                        } else {
                            pointerX = GameCanvas.width + (pointerSprite.getWidth() >> 1);
                        }
                    } else if (KeyInput.isAction(4) && !KeyInput.isAction(3)) {
                        if (pointerX < GameCanvas.width + (pointerSprite.getWidth() >> 1) + (pointerSprite.getWidth() >> 4) - pointerSpeed) {
                            pointerX += pointerSpeed;
                        } else {
                            pointerX = pointerSprite.getWidth() >> 3;
                        }
                    }
                    if (KeyInput.isAction(1) && !KeyInput.isAction(2)) {
                        // Vertical movement clamps instead, keeping the pointer between the top
                        // strip and the bottom bar, both as tall as barImage, with half the
                        // pointer height as margin.
                        if (pointerY > barImage.getHeight() + (pointerSprite.getHeight() >> 1) + pointerSpeed) {
                            pointerY -= pointerSpeed;
                        } else {
                            pointerY = barImage.getHeight() + (pointerSprite.getHeight() >> 1);
                        }
                    } else if (KeyInput.isAction(2) && !KeyInput.isAction(1)) {
                        if (pointerY < GameCanvas.height - (barImage.getHeight() + (pointerSprite.getHeight() >> 1) + pointerSpeed)) {
                            pointerY += pointerSpeed;
                        } else {
                            pointerY = GameCanvas.height - (barImage.getHeight() + (pointerSprite.getHeight() >> 1));
                        }
                    }
                }
                if (flyingIn) {
                    // Only the first flyActive entries of flyOrder move, so tiles leave the corner
                    // one after another instead of together.
                    if (flyTotal > 0) {
                        for (int n = 0; n < flyActive; n++) {
                            if (tileX[flyOrder[n]] != targetX[flyOrder[n]] || tileY[flyOrder[n]] != targetY[flyOrder[n]]) {
                                int tile = flyOrder[n];
                                int dx = targetX[tile] - tileX[tile];
                                int dy = targetY[tile] - tileY[tile];
                                int stepX = 0;
                                int stepY = 0;
                                int distX = targetX[tile] - tileX[tile];
                                if (distX < 0) {
                                    distX = -distX;
                                }
                                int distY = targetY[tile] - tileY[tile];
                                if (distY < 0) {
                                    distY = -distY;
                                }
                                // Estimates the straight-line distance as the larger offset plus
                                // half the smaller. For offsets 30 and 40 it gives 70 - 15 = 55
                                // against a true 50. It is above zero whenever the tile is off
                                // target, so the divisions below never divide by zero.
                                int dist = distX + distY - ((distX > distY ? distY : distX) >> 1);
                                if (tileX[tile] != targetX[tile] || tileY[tile] != targetY[tile]) {
                                    // A fixed step toward the target for this frame. With flyShift
                                    // 4 (a 320-pixel-tall screen) and the offsets above, stepX =
                                    // 480 / 55 = 8 and stepY = 640 / 55 = 11.
                                    stepX = (dx << flyShift) / dist;
                                    stepY = (dy << flyShift) / dist;
                                }
                                tileX[tile] += stepX;
                                tileY[tile] += stepY;
                                // When the offset before the move fits within one step on both
                                // axes, the tile is snapped onto its target so the final step
                                // lands exactly there.
                                if (Math.abs(dx) <= Math.abs(stepX) && Math.abs(dy) <= Math.abs(stepY)) {
                                    tileX[tile] = targetX[tile];
                                    tileY[tile] = targetY[tile];
                                }
                            }
                        }
                    }
                    // Once every tile has been launched, the fly-in ends on the first frame all of
                    // them are on target: free flags and frames are computed, lastTime is reset so
                    // the fly-in is not charged to the clock, and moves are checked except in the
                    // tutorial.
                    if (flyActive >= flyTotal) {
                        boolean arrived = true;
                        for (int n = 0; n < flyTotal; n++) {
                            if (tileX[flyOrder[n]] != targetX[flyOrder[n]] || tileY[flyOrder[n]] != targetY[flyOrder[n]]) {
                                arrived = false;
                                break;
                            }
                        }
                        if (arrived) {
                            updateFreeTiles();
                            lastTime = System.currentTimeMillis();
                            if (!tutorial) {
                                checkMoves();
                            }
                            flyingIn = false;
                        }
                    } else {
                        // One more tile is launched every third frame, so with 144 tiles the last
                        // one starts about 430 frames in.
                        flyCounter++;
                        if (flyCounter % 3 == 0) {
                            flyActive++;
                        }
                    }
                } else if (tutorial) {
                    // Each tutorial step advances by itself after 240 frames, or earlier through
                    // any key or tap.
                    if (tutorialDelay > 0) {
                        tutorialDelay--;
                    } else {
                        advanceTutorial();
                    }
                } else {
                    if (!gameOver) {
                        // The clock and the combo window run only during active play: not paused,
                        // not stuck, no message panel and time not up. Both add the wall-clock
                        // milliseconds since lastTime, which is then moved on.
                        if (!paused && !stuck && !messageVisible && !timeUp) {
                            if (comboActive) {
                                // A chain stays open for 10000 ms of accumulated play time from
                                // its first pair; past that the chain count drops back to zero.
                                if (comboTime < 10000) {
                                    comboTime = (int) (comboTime + (System.currentTimeMillis() - lastTime));
                                } else {
                                    comboActive = false;
                                    comboTime = 0;
                                    comboCount = 0;
                                }
                            }
                            if (timeLeft > 0) {
                                timeLeft = (int) (timeLeft - (System.currentTimeMillis() - lastTime));
                                lastTime = System.currentTimeMillis();
                                updateTimerText();
                                // Running out of time ends the game at once even with tiles left;
                                // timeUp later excludes the time bonus in advanceResults.
                                if (timeLeft <= 0) {
                                    timeUp = true;
                                    setGameOver();
                                    endGame();
                                }
                            }
                        }
                        // A combo message stays for comboDelay frames, 20 as set by
                        // removeSelectedPair, then closes by itself.
                        if (comboMessage) {
                            if (comboDelay > 0) {
                                comboDelay--;
                            } else {
                                hideMessage();
                                comboMessage = false;
                            }
                        }
                        // The board only counts as cleared once no removal animation runs, so the
                        // last pair finishes sliding before the game-over message appears.
                        if (!effects[0].active && !effects[1].active && !effects[2].active) {
                            if (removedCount == tileCount) {
                                setGameOver();
                                endGame();
                            }
                        }
                    } else {
                        // After game over the message stays for gameOverDelay frames, 240 from
                        // setGameOver, before closing; endDelay remains -1 until the panel is
                        // fully gone.
                        if (endDelay < 0) {
                            if (gameOverDelay > 0) {
                                gameOverDelay--;
                            } else {
                                hideMessage();
                            }
                        }
                        // With the panel closed and hidden, a 5-frame pause follows, then
                        // particles are cleared and state 1 starts with the result music.
                        if (!panel.opened && !panel.opening && !panel.closing && !panel.visible) {
                            if (endDelay < 0) {
                                endDelay = 5;
                            }
                            if (endDelay > 0) {
                                endDelay--;
                            } else {
                                particles.clear();
                                state = 1;
                                if (!host.isBusy()) {
                                    GameCanvas.sound.stopAll();
                                    if (!GameCanvas.sound.play(Keys.RESULT_MUSIC, -1)) {
                                        musicRetry = 20;
                                    }
                                }
                            }
                        }
                    }
                    for (int n = 0; n < effects.length; n++) {
                        if (effects[n].active) {
                            effects[n].update();
                        }
                    }
                    // The selection cursor animation steps every second frame and wraps at
                    // Config.CURSOR_FRAMES.
                    if (frameCounter % 2 == 0) {
                        cursorFrame = (cursorFrame + 1) % Config.CURSOR_FRAMES;
                    }
                }
                particles.update();
                break;
            case 1:
                if (!paused) {
                    frameCounter++;
                    // While counting, the shown total rises by 11 per frame, and in step 1 score
                    // rises with it from 0. Once the total reaches or passes totalScore both are
                    // set to it and counting stops; a target of 44 is shown as 11, 22, 33, 44, and
                    // the next frame ends the count.
                    if (counting && !processing && !updatingText) {
                        if (shownTotal < totalScore) {
                            switch (resultStep) {
                                case 1:
                                    score += 11;
                                    shownTotal += 11;
                                    break;
                                case 3:
                                case 4:
                                    shownTotal += 11;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (resultStep) {
                                case 1:
                                    score = totalScore;
                                    // falls through
                                case 3:
                                case 4:
                                    shownTotal = totalScore;
                                    break;
                                default:
                                    break;
                            }
                            counting = false;
                        }
                        updateResultTexts();
                    } else if (resultStep != 7) {
                        if (resultDelay > 0) {
                            resultDelay--;
                        } else {
                            resultDelay = 40;
                            advanceResults();
                        }
                    }
                    // Particles are only updated from step 5 on, where the celebration bursts are
                    // spawned; every step still reaches the repaint below while not paused.
                    if (resultStep != 5 && resultStep != 6 && resultStep != 7) {
                        break;
                    }
                    particles.update();
                    break;
                }
                // While paused in state 1 the method returns before the repaint.
                return;
            default:
                return;
        }
        host.repaint();
    }

    /**
     * Draws the board or the results by state. Each text box draw is wrapped so a failing draw is
     * logged and the rest of the frame still paints.
     */
    public final void paint2(Graphics gr) {
        switch (state) {
            case 0:
                paintBackground(gr);
                // 16777215 is 0xFFFFFF, white; the white strip at the top, as tall as barImage,
                // holds the timer.
                gr.setColor(16777215);
                gr.fillRect(0, 0, GameCanvas.width, barImage.getHeight());
                // With more than 10 whole seconds left the timer always shows; from 10 down it
                // blinks, shown only when frameCounter % 20 is 11 to 19, except during fly-in and
                // after game over. Anchor 20 is Graphics.TOP | Graphics.LEFT.
                if (timeLeft / 1000 > 10 || gameOver || flyingIn || timeLeft / 1000 <= 10 && frameCounter % 20 > 10) {
                    try {
                        timerText.draw(gr, timerArea, 20);
                    } catch (Exception e) {
                        System.out.println("error: " + e);
                    }
                }
                paintButtons(gr);
                paintTiles(gr);
                // Frame 1 follows a successful pick until the next release; the sprite is shifted
                // by the pointer offsets so (pointerX, pointerY) falls inside it rather than at
                // its corner.
                pointerSprite.setFrame(pointerFrame);
                pointerSprite.setPosition(pointerX - pointerOffsetX, pointerY - pointerOffsetY);
                pointerSprite.paint(gr);
                particles.render(gr);
                if (panel.visible) {
                    panel.paint(gr);
                    if (panel.opened) {
                        try {
                            // The message is only drawn once the panel is fully open. The scroll
                            // value is minus half the height the text leaves free in messageArea:
                            // an area of 96 with text of 36 gives -30. Anchor 17 is Graphics.TOP |
                            // Graphics.HCENTER.
                            messageText.setScroll(-(messageArea.height - messageText.getHeight() >> 1));
                            messageText.draw(gr, messageArea, 17);
                        } catch (Exception e) {
                            System.out.println("error: " + e);
                        }
                    }
                }
                break;
            case 1:
                paintBackground(gr);
                gr.setColor(Config.LINE_COLOR);
                gr.drawLine(lineMargin, lineTopY, GameCanvas.width - lineMargin, lineTopY);
                gr.drawLine(lineMargin, lineBottomY, GameCanvas.width - lineMargin, lineBottomY);
                paintButtons(gr);
                particles.render(gr);
                try {
                    scoreText.draw(gr, scoreArea, 17);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                try {
                    hintsText.draw(gr, hintsArea, 17);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                // The bonus line blinks, drawn in 10 of every 20 frames.
                if (frameCounter % 20 < 10) {
                    try {
                        bonusText.draw(gr, bonusArea, 17);
                    } catch (Exception e) {
                        System.out.println("error: " + e);
                    }
                }
                try {
                    totalText.draw(gr, totalArea, 17);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                try {
                    bestText.draw(gr, bestArea, 17);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The board background is drawn from the top left with barImage anchored to the bottom edge.
     * The results background is white, with the back image ending half a floor height above the
     * bottom, the floor image at the very bottom and the corner image in the bottom right.
     */
    private void paintBackground(Graphics gr) {
        switch (state) {
            case 0:
                gr.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                gr.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                gr.drawImage(barImage, 0, GameCanvas.height, Graphics.BOTTOM | Graphics.LEFT);
                return;
            case 1:
                gr.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                gr.setColor(16777215);
                gr.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                gr.drawImage(resultBackImage, 0, GameCanvas.height - ((resultFloorImage.getHeight() >> 1) + resultBackImage.getHeight()), Graphics.TOP | Graphics.LEFT);
                gr.drawImage(resultFloorImage, 0, GameCanvas.height - resultFloorImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                gr.drawImage(resultCornerImage, GameCanvas.width - resultCornerImage.getWidth(), GameCanvas.height - resultCornerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * All buttons are frames of one sprite. In play the hint button (frame 11) and the hint count
     * show unless stuck; when stuck, frame 9 sits at the left edge and frame 12 at the hint slot
     * unless unsolvable; frame 10 sits at the menu slot in both cases, and nothing is drawn after
     * game over. In the results, frame 7 is at the left and frame 3 at the menu slot once
     * showMenuButton is set.
     */
    private void paintButtons(Graphics gr) {
        if (buttonSprite != null) {
            switch (state) {
                case 0:
                    if (!gameOver) {
                        if (!stuck) {
                            // in the tutorial the explained button blinks
                            if (level > 0
                                    || level == 0 && (tutorialStep == 2 && (messageVisible && frameCounter % 20 < 10 || !messageVisible) || tutorialStep != 2 || gameOver || flyingIn || comboMessage)) {
                                buttonSprite.setFrame(11);
                                buttonSprite.setPosition(hintButtonX, buttonsY);
                                buttonSprite.paint(gr);
                            }
                            // The same blink applies to the hint count during tutorialStep 1.
                            if (level > 0
                                    || level == 0 && (tutorialStep == 1 && (messageVisible && frameCounter % 20 < 10 || !messageVisible) || tutorialStep != 1 || gameOver || flyingIn || comboMessage)) {
                                try {
                                    hintCountText.draw(gr, hintCountArea, 20);
                                } catch (Exception e) {
                                    System.out.println("error: " + e);
                                }
                            }
                        } else {
                            buttonSprite.setFrame(9);
                            buttonSprite.setPosition(0, buttonsY);
                            buttonSprite.paint(gr);
                            if (!unsolvable) {
                                buttonSprite.setFrame(12);
                                buttonSprite.setPosition(hintButtonX, buttonsY);
                                buttonSprite.paint(gr);
                            }
                        }
                        buttonSprite.setFrame(10);
                        buttonSprite.setPosition(menuButtonX, buttonsY);
                        buttonSprite.paint(gr);
                        return;
                    }
                    break;
                case 1:
                    buttonSprite.setFrame(7);
                    buttonSprite.setPosition(0, buttonsY);
                    buttonSprite.paint(gr);
                    if (showMenuButton) {
                        buttonSprite.setFrame(3);
                        buttonSprite.setPosition(menuButtonX, buttonsY);
                        buttonSprite.paint(gr);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a back-to-front paint order, which needs computeBounds and computeTopLayer first. Per
     * layer from 0 up, it walks the diagonals d = column + row from minCoord to maxColumn +
     * maxRow, each from row 0 toward column 0: diagonal 3 visits (3,0), (2,1), (1,2), (0,3). Tiles
     * further right, further down or higher are thus painted over the rest. Slots left unfilled,
     * such as for tiles above topLayer, stay -128 and paintTiles skips them.
     */
    private void buildDrawOrder() {
        drawOrder = new int[tileCount];
        int count = 0;
        // layer by layer, walking the diagonals of the board
        for (int layer = 0; layer <= topLayer; layer++) {
            for (int diagonal = minCoord; diagonal <= maxColumn + maxRow; diagonal++) {
                int column = diagonal;
                int row = 0;
                while (column >= 0) {
                    for (int tile = 0; tile < tileCount; tile++) {
                        if (layers[tile] == layer && columns[tile] == column && rows[tile] == row) {
                            drawOrder[count] = tile;
                            count++;
                            // Setting tile to tileCount ends the scan at the first match, so only
                            // one tile per layer and cell enters the order.
                            tile = tileCount;
                        }
                    }
                    column--;
                    row++;
                }
            }
        }
        for (int n = count; n < tileCount; n++) {
            drawOrder[n] = -128;
        }
    }

    /**
     * Paints in drawOrder, skipping removed tiles. Hinted tiles blink, shown in 10 of every 20
     * frames, except during fly-in. The symbol goes over the tile unless its frame is 0 or its
     * type -128, and the cursor frame over each selected tile; removal animations are drawn last,
     * above the whole board.
     */
    private void paintTiles(Graphics gr) {
        for (int n = 0; n < tileCount; n++) {
            if (drawOrder[n] != -128 && present[drawOrder[n]] != -128
                    && (drawOrder[n] != hintTiles[0] && drawOrder[n] != hintTiles[1] || (drawOrder[n] == hintTiles[0] || drawOrder[n] == hintTiles[1]) && frameCounter % 20 < 10 || flyingIn)) {
                tileSprite.setFrame(tileFrames[drawOrder[n]]);
                tileSprite.setPosition(tileX[drawOrder[n]], tileY[drawOrder[n]]);
                tileSprite.paint(gr);
                if (tileFrames[drawOrder[n]] != 0 && types[drawOrder[n]] != -128) {
                    symbolSprite.setFrame(types[drawOrder[n]]);
                    symbolSprite.setPosition(tileX[drawOrder[n]], tileY[drawOrder[n]]);
                    symbolSprite.paint(gr);
                }
                if (selected[0] != -128 && drawOrder[n] == selected[0] || selected[1] != -128 && drawOrder[n] == selected[1]) {
                    selectionSprite.setFrame(cursorFrame);
                    selectionSprite.setPosition(tileX[drawOrder[n]], tileY[drawOrder[n]]);
                    selectionSprite.paint(gr);
                }
            }
        }
        for (int n = 0; n < effects.length; n++) {
            if (effects[n].active) {
                effects[n].paint(gr);
            }
        }
    }

    /**
     * Input is ignored while init runs and while a pick or text update is under way. The checks
     * run in priority order and the first that applies takes the press: menu key, skipping the
     * fly-in, stepping the tutorial, closing a message, then play or the stuck choices.
     */
    public final void keyPressed(int key) {
        if (!loading && !processing && !updatingText) {
            switch (state) {
                case 0:
                    // Key code -7 opens the in-game menu unless the game is over.
                    if (KeyInput.isKeyDown(-7)) {
                        if (!gameOver) {
                            openMenu();
                            return;
                        }
                        break;
                    }
                    if (!KeyInput.isKeyDown(-7) && !paused) {
                        if (flyingIn) {
                            // During fly-in only the fire action or key -6 skips the animation;
                            // other keys do nothing.
                            if (!KeyInput.isAction(5) && !KeyInput.isKeyDown(-6)) {
                                break;
                            }
                            finishFlyIn();
                            return;
                        }
                        if (tutorial) {
                            advanceTutorial();
                            return;
                        }
                        // A plain message closes on any key, but the stuck message and a combo
                        // message do not.
                        if (messageVisible && !stuck && !comboMessage) {
                            hideMessage();
                            return;
                        }
                        if (!busy && !gameOver) {
                            if (!stuck) {
                                // computeTopLayer runs first because selectAt scans down from
                                // topLayer, which drops as tiles go. The pick uses the on-screen
                                // pointer. Key code 42 is Canvas.KEY_STAR and asks for a hint.
                                if ((KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) && !processing && !removingPair) {
                                    computeTopLayer();
                                    selectAt(pointerX, pointerY);
                                }
                                if (KeyInput.isKeyDown(42)) {
                                    useHint();
                                    return;
                                }
                                break;
                            }
                            // When stuck, key -6 deals a fresh board and key 42 shuffles the
                            // remaining tiles, the latter only while checkMoves found some
                            // matching pair left.
                            if (KeyInput.isKeyDown(-6)) {
                                restartLevel();
                            }
                            if (!unsolvable && KeyInput.isKeyDown(42)) {
                                shuffle();
                                return;
                            }
                        }
                    }
                    break;
                case 1:
                    // In the results, steps other than 6 and 7 take fire or key -6 to finish the
                    // running count or move on. Step 7 only takes key -6, which stores a new best
                    // and leaves; step 6 takes key -6 to replay and, once the menu button shows,
                    // key -7 to leave.
                    if (resultStep != 7 && resultStep != 6) {
                        if (!KeyInput.isAction(5) && !KeyInput.isKeyDown(-6) || processing || updatingText) {
                            break;
                        }
                        confirmResults();
                        return;
                    }
                    if (resultStep == 7) {
                        if (KeyInput.isKeyDown(-6) && !processing && !updatingText) {
                            confirmResults();
                            return;
                        }
                        break;
                    }
                    if (KeyInput.isKeyDown(-6) && !processing && !updatingText) {
                        replayLevel();
                    }
                    if (showMenuButton && KeyInput.isKeyDown(-7) && !processing && !updatingText) {
                        exitToMenu();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any release returns the pointer to frame 0 after a pick set frame 1.
     */
    public final void keyReleased(int key) {
        pointerFrame = 0;
    }

    /**
     * Touch follows the keyPressed priorities with buttonAreas in place of keys: area 3 is the
     * menu, area 0 restart, replay or confirm, area 1 hint or shuffle. Any tap skips the fly-in or
     * steps the tutorial.
     */
    public final void pointerPressed(int x, int y) {
        if (!loading && !processing && !updatingText) {
            switch (state) {
                case 0:
                    if (buttonAreas[3].contains(x, y)) {
                        if (!gameOver) {
                            openMenu();
                        }
                        break;
                    }
                    if (!buttonAreas[3].contains(x, y) && !paused) {
                        if (flyingIn) {
                            finishFlyIn();
                            break;
                        }
                        if (tutorial) {
                            advanceTutorial();
                            break;
                        }
                        if (messageVisible && !stuck && !comboMessage) {
                            hideMessage();
                            break;
                        }
                        if (!busy && !gameOver) {
                            if (!stuck) {
                                if (!processing && !removingPair && !paused) {
                                    computeTopLayer();
                                    // A tap is tried as a tile pick at its own coordinates before
                                    // the hint button is checked, so one tap can do both if a tile
                                    // lies over the button.
                                    selectAt(x, y);
                                    if (buttonAreas[1].contains(x, y)) {
                                        useHint();
                                    }
                                }
                                break;
                            }
                            if (buttonAreas[0].contains(x, y)) {
                                restartLevel();
                            }
                            if (!unsolvable && buttonAreas[1].contains(x, y)) {
                                shuffle();
                            }
                        }
                    }
                    break;
                case 1:
                    // Before step 6 any tap finishes the count or advances; step 7 needs a tap on
                    // area 0, and step 6 tells replay from exit by area 0 and area 3.
                    if (resultStep != 7 && resultStep != 6 && !processing && !updatingText) {
                        confirmResults();
                        break;
                    }
                    if (resultStep == 7) {
                        if (buttonAreas[0].contains(x, y) && !processing && !updatingText) {
                            confirmResults();
                        }
                        break;
                    }
                    if (buttonAreas[0].contains(x, y) && !processing && !updatingText) {
                        replayLevel();
                    }
                    if (showMenuButton && buttonAreas[3].contains(x, y) && !processing && !updatingText) {
                        exitToMenu();
                    }
                    break;
                default:
                    break;
            }
        }
        pointerFrame = 0;
    }

    public final void pointerReleased(int x, int y) {
        pointerFrame = 0;
    }

    public final void pointerDragged(int x, int y) {
        pointerFrame = 0;
    }

    /**
     * Pauses and writes the current game to record 6 before handing the screen to GameMenu, so a
     * later init of this screen finds the board there.
     */
    private void openMenu() {
        paused = true;
        saveGame();
        host.setScreen(new GameMenu(host, 16, level));
    }

    /**
     * Frees every loaded resource and stops all sound.
     */
    public final void release() {
        Resources.releaseAll();
        GameCanvas.sound.stopAll();
    }

    /**
     * Loads resources, then restores the game in record 6 or deals a new one, and finally builds
     * the draw order. loading is true throughout, so both input handlers ignore presses until it
     * ends.
     */
    public final void init() {
        loading = true;
        updatingText = false;
        if (!host.isBusy()) {
            GameCanvas.sound.stopAll();
            if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
                musicRetry = 20;
            }
        }
        panel = new MenuPanel();
        panel.setFillColor(Config.PANEL_COLOR);
        panel.setLineColor(Config.LINE_COLOR);
        particles.clear();
        // Speeds scale with the screen: on 240 x 320 the pointer moves 4 pixels per frame,
        // flyShift is 4 and effectSpeed is 16.
        pointerSpeed = GameCanvas.width / 50;
        flyShift = GameCanvas.height / 80;
        effectSpeed = GameCanvas.height / 20;
        // Resources are loaded by index and read from the shared Resources arrays right after;
        // release frees them again.
        Resources.loadTexts(0);
        Resources.loadFonts(new int[]{2, 3, 0});
        timerFont = Resources.fonts[2];
        timerWarningFont = Resources.fonts[3];
        textFont = Resources.fonts[0];
        Resources.loadImages(new int[]{11, 12, 6, 8, 9});
        background = Resources.images[11];
        barImage = Resources.images[12];
        resultBackImage = Resources.images[6];
        resultFloorImage = Resources.images[8];
        resultCornerImage = Resources.images[9];
        Resources.loadSprites(new int[]{7, 6, 5, 0});
        symbolSprite = Resources.sprites[7];
        tileSprite = Resources.sprites[6];
        selectionSprite = Resources.sprites[5];
        buttonSprite = Resources.sprites[0];
        Resources.loadSprites(new int[]{1});
        pointerSprite = Resources.sprites[1];
        frameCounter = 0;
        endDelay = -1;
        paused = false;
        busy = false;
        timerFontPending = true;
        SavedGame saved = null;
        // A stored game exists when record 6 loads; the first entry of Storage.challengeSave is
        // the one saveGame writes. The record is created if missing.
        Storage.open(6);
        if (!Storage.records[6].exists()) {
            Storage.records[6].create();
        }
        if (Storage.records[6].load()) {
            saved = (SavedGame) Storage.challengeSave.entries.firstElement();
        }
        Storage.close(6);
        boolean loaded;
        if (saved != null) {
            level = saved.level;
            score = saved.score;
            hintsLeft = saved.hints;
            timeLeft = saved.timeLeft;
            removedCount = saved.removedCount;
            tileCount = saved.tileCount;
            state = saved.state;
            combos = saved.combos;
            timeLimit = saved.timeLimit;
            resultStep = saved.resultStep;
            totalScore = saved.totalScore;
            shownTotal = saved.shownTotal;
            // tileCount is taken from TimeTable for the level, overriding the saved value, so the
            // copy loops and all later arrays use the level's own count.
            tileCount = TimeTable.getTileCount(level);
            types = new byte[tileCount];
            removedOrder = new int[tileCount];
            present = new byte[tileCount];
            selected = new int[2];
            selectedGroups = new byte[2];
            hintTiles = new int[2];
            for (int n = 0; n < tileCount; n++) {
                types[n] = saved.types[n];
            }
            for (int n = 0; n < tileCount; n++) {
                removedOrder[n] = saved.removedOrder[n];
            }
            for (int n = 0; n < tileCount; n++) {
                present[n] = saved.present[n];
            }
            for (int n = 0; n < 2; n++) {
                selected[n] = saved.selected[n];
            }
            for (int n = 0; n < 2; n++) {
                selectedGroups[n] = saved.selectedGroups[n];
            }
            for (int n = 0; n < 2; n++) {
                hintTiles[n] = saved.hintTiles[n];
            }
            timeUp = saved.timeUp;
            stuck = saved.stuck;
            unsolvable = saved.unsolvable;
            hintActive = saved.hintActive;
            gameOver = saved.gameOver;
            System.out.println("SAVED GAME LOADED");
            loaded = true;
        } else {
            System.out.println("GAME NOT LOADED");
            loaded = false;
        }
        // Layout, positions and draw order are not stored and are rebuilt from the level. The
        // calls run in dependency order: tile metrics before positions, buttons before the hint
        // counter placed beside them, bounds and top layer before the draw order, the timer area
        // before its text, the message box before its text.
        if (loaded) {
            tileFrames = new byte[tileCount];
            freeFlags = new byte[tileCount];
            targetX = new int[tileCount];
            targetY = new int[tileCount];
            tileX = new int[tileCount];
            tileY = new int[tileCount];
            flyOrder = new int[tileCount];
            drawOrder = new int[tileCount];
            for (int n = 0; n < tileCount; n++) {
                tileFrames[n] = -128;
                freeFlags[n] = -128;
                targetX[n] = -128;
                targetY[n] = -128;
                tileX[n] = -128;
                tileY[n] = -128;
                flyOrder[n] = -128;
                drawOrder[n] = -128;
            }
            loadLevelLayout();
            loadBestScore();
            computeTileMetrics();
            layoutButtons();
            setupHintCounter();
            computeBounds();
            computeTopLayer();
            computePositions();
            resetPointer();
            // A restored game never resumes the tutorial and starts with no message; the surviving
            // tiles fly in again.
            tutorial = false;
            messageVisible = false;
            updateHintText();
            setupTimer();
            updateTimerText();
            createMessageText();
            updateMessage();
            for (int n = 0; n < effects.length; n++) {
                effects[n] = new SlidingSprites();
            }
            startFlyIn();
            clearComboMessage();
            // A game saved after time ran out reopens as game over, with the result areas rebuilt
            // and the save rewritten so the tally can go on.
            if (timeUp) {
                gameOver = true;
            }
            if (gameOver) {
                loadBestScore();
                layoutButtons();
                setupResults();
                saveGame();
                counting = false;
                resultDelay = 40;
            }
            if (messageVisible) {
                showMessage();
            }
        } else {
            // New game: every tile present and every other per-tile slot -128 until dealTiles and
            // the layout calls fill them.
            state = 0;
            tileCount = TimeTable.getTileCount(level);
            layers = new byte[tileCount];
            columns = new byte[tileCount];
            rows = new byte[tileCount];
            types = new byte[tileCount];
            present = new byte[tileCount];
            removedOrder = new int[tileCount];
            tileFrames = new byte[tileCount];
            freeFlags = new byte[tileCount];
            targetX = new int[tileCount];
            targetY = new int[tileCount];
            tileX = new int[tileCount];
            tileY = new int[tileCount];
            flyOrder = new int[tileCount];
            drawOrder = new int[tileCount];
            selected = new int[2];
            selectedGroups = new byte[2];
            hintTiles = new int[2];
            for (int n = 0; n < tileCount; n++) {
                layers[n] = -128;
                columns[n] = -128;
                rows[n] = -128;
                types[n] = -128;
                present[n] = 1;
                removedOrder[n] = -128;
                tileFrames[n] = -128;
                freeFlags[n] = -128;
                targetX[n] = -128;
                targetY[n] = -128;
                tileX[n] = -128;
                tileY[n] = -128;
                flyOrder[n] = -128;
                drawOrder[n] = -128;
            }
            for (int n = 0; n < 2; n++) {
                selected[n] = -128;
                selectedGroups[n] = -128;
                hintTiles[n] = -128;
            }
            loadLevelLayout();
            loadBestScore();
            computeTileMetrics();
            layoutButtons();
            setupHintCounter();
            computeBounds();
            computeTopLayer();
            computePositions();
            resetPointer();
            // Level 0 runs the tutorial. Its panel is five and a half text lines tall, e.g. 48 +
            // 12 + 6 = 66 pixels with a 12-pixel font. messageArea and messageText are made here
            // because updateTutorialMessage wraps to messageArea's width; the first step lasts 240
            // frames.
            if (level == 0) {
                int panelWidth = GameCanvas.width - (GameCanvas.width >> 6);
                int panelHeight = (textFont.getHeight() << 2) + textFont.getHeight() + (textFont.getHeight() >> 1);
                int panelY = barImage.getHeight() + (textFont.getHeight() >> 3);
                panel.setBounds(panelWidth, panelHeight, panelY);
                int areaX = panel.getX() + (GameCanvas.width >> 6);
                int areaY = panel.getY() + (textFont.getHeight() >> 3);
                int areaWidth = panel.getWidth() - (GameCanvas.width >> 5);
                int areaHeight = panel.getHeight() - (textFont.getHeight() >> 2);
                messageArea = new Rect(areaX, areaY, areaWidth, areaHeight);
                messageText = new TextBox(textFont);
                updateTutorialMessage();
                tutorial = true;
                tutorialStep = 0;
                tutorialDelay = 240;
                messageVisible = true;
            } else {
                messageVisible = true;
                tutorial = false;
            }
            // resetGameState deals the tiles and sets the clock to timeLimit seconds in
            // milliseconds; the combo chain is cleared after it.
            resetHints();
            resetGameState();
            resetCombos();
            setupTimer();
            updateTimerText();
            createMessageText();
            updateMessage();
            for (int n = 0; n < effects.length; n++) {
                effects[n] = new SlidingSprites();
            }
            startFlyIn();
            if (messageVisible) {
                showMessage();
            }
        }
        // Both paths end here so the draw order matches the final layout.
        buildDrawOrder();
        loading = false;
    }

    /**
     * Derives the 3D depth and shadow from the tile height: depth is a fifteenth, shadow an
     * eleventh but only above 31 pixels. A 45-pixel tile gets depth 3 and shadow 4, leaving a
     * 38-pixel face; a 27-pixel tile gets depth 1 and no shadow.
     */
    private void computeTileMetrics() {
        tileDepthY = tileSprite.getHeight() / 15;
        tileDepthX = tileDepthY;
        tileShadow = 0;
        if (tileSprite.getHeight() > 31) {
            tileShadow = tileSprite.getHeight() / 11;
        }
    }

    /**
     * Puts every present tile at the bottom-right corner (screen width, screen height) and lists
     * it in flyOrder; removed tiles sit at their targets. All tiles get frame 2 and none is free
     * until the fly-in ends. flyActive starts at 1, so the first tile moves on the next frame.
     */
    private void startFlyIn() {
        for (int n = 0; n < tileCount; n++) {
            freeFlags[n] = -128;
            tileFrames[n] = 2;
        }
        int startX = GameCanvas.width;
        int startY = GameCanvas.height;
        tileX = new int[tileCount];
        tileY = new int[tileCount];
        flyOrder = new int[tileCount];
        for (int n = 0; n < tileCount; n++) {
            tileX[n] = -128;
            tileY[n] = -128;
            flyOrder[n] = -128;
        }
        flyTotal = 0;
        for (int n = 0; n < tileCount; n++) {
            if (present[n] != -128) {
                tileX[n] = startX;
                tileY[n] = startY;
                flyOrder[flyTotal] = n;
                flyTotal++;
            } else {
                tileX[n] = targetX[n];
                tileY[n] = targetY[n];
            }
        }
        flyActive = 1;
        flyCounter = 0;
        flyingIn = true;
    }

    /**
     * Ends the fly-in at once, running the same closing steps update runs when the last tile
     * arrives.
     */
    private void finishFlyIn() {
        for (int n = 0; n < flyTotal; n++) {
            tileX[flyOrder[n]] = targetX[flyOrder[n]];
            tileY[flyOrder[n]] = targetY[flyOrder[n]];
        }
        updateFreeTiles();
        lastTime = System.currentTimeMillis();
        if (!tutorial) {
            checkMoves();
        }
        flyingIn = false;
    }

    private void resetCombos() {
        comboCount = 0;
        combos = 0;
        comboActive = false;
    }

    /**
     * Marks the message shown and lets the panel slide in.
     */
    private void showMessage() {
        messageVisible = true;
        panel.slideIn();
    }

    /**
     * Does nothing unless the panel is shown or opening. Resetting lastTime matters because the
     * clock stands still while a message is up; without it the next update would subtract all the
     * time the message was shown.
     */
    private void hideMessage() {
        if (panel.visible && (panel.opened || panel.opening)) {
            messageVisible = false;
            panel.close();
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * In play a pause becomes opening the menu, which also saves the game; in the results it only
     * sets paused, freezing the tally.
     */
    public final void pause() {
        GameCanvas.sound.stopAll();
        switch (state) {
            case 0:
                openMenu();
                return;
            case 1:
                paused = true;
                break;
            default:
                break;
        }
    }

    /**
     * Clears the pause and restarts the track for the current state unless the host is busy,
     * arming a retry if playing fails.
     */
    public final void resume() {
        paused = false;
        if (!host.isBusy()) {
            GameCanvas.sound.stopAll();
            switch (state) {
                case 0:
                    if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
                        musicRetry = 20;
                        return;
                    }
                    break;
                case 1:
                    if (!GameCanvas.sound.play(Keys.RESULT_MUSIC, -1)) {
                        musicRetry = 20;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Centers the pointer; the offsets put (pointerX, pointerY) two thirds across and a fifth down
     * the sprite, 20 and 6 for a 30 x 30 sprite.
     */
    private void resetPointer() {
        pointerX = GameCanvas.width >> 1;
        pointerY = GameCanvas.height >> 1;
        pointerOffsetX = pointerSprite.getWidth() - pointerSprite.getWidth() / 3;
        pointerOffsetY = pointerSprite.getHeight() / 5;
        pointerFrame = 0;
    }

    /**
     * Linear search in the first count entries; dealTiles uses it to reject types already taken.
     */
    private static boolean contains(int value, int[] values, int count) {
        for (int n = 0; n < count; n++) {
            if (values[n] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the tile under (x, y) and applies the pairing rules. processing is held for the whole
     * call so input arriving meanwhile is ignored.
     */
    private void selectAt(int x, int y) {
        processing = true;
        int hit = -128;
        // topmost layer first; a covered tile under the point is not picked
        for (int layer = topLayer; layer >= 0; layer--) {
            for (int tile = 0; tile < tileCount; tile++) {
                // Hit test on the tile face only, the width less depth and the height less depth
                // and shadow, with strict bounds so edge pixels miss. Target positions are used
                // since picking only happens after the fly-in.
                if (present[tile] != -128 && layers[tile] == layer && x > targetX[tile] && x < targetX[tile] + (tileSprite.getWidth() - tileDepthX)
                        && y > targetY[tile] && y < targetY[tile] + (tileSprite.getHeight() - tileDepthY - tileShadow)) {
                    if (freeFlags[tile] != -128) {
                        hit = tile;
                    }
                    // The first tile found under the point ends both loops through layer = -128
                    // and tile = tileCount; it is taken only if free, so a blocked tile on top
                    // hides any tile below it.
                    layer = -128;
                    tile = tileCount;
                }
            }
        }
        if (hit != -128) {
            pointerFrame = 1;
            // Picking a hinted tile removes it from the hint, and the hint ends once both are
            // picked.
            if (hit == hintTiles[0]) {
                hintTiles[0] = -128;
            }
            if (hit == hintTiles[1]) {
                hintTiles[1] = -128;
            }
            if (hintTiles[0] == -128 && hintTiles[1] == -128 && hintActive) {
                hintActive = false;
            }
            byte group = groupOf(hit);
            // With nothing selected the tile is selected, and picking it again deselects it.
            // Groups 5 and 6 match any tile of the same group; groups 0 to 4 match only the same
            // type. A mismatch makes the new tile the only selection. A match scores 2 here and 2
            // more in removeSelectedPair, 4 per pair.
            if (selected[0] == -128) {
                selected[0] = hit;
                selectedGroups[0] = group;
            } else if (hit == selected[0]) {
                selected[0] = -128;
                selectedGroups[0] = -128;
            } else if (group != 0 && group != 1 && group != 2 && group != 3 && group != 4) {
                if (group == 5 || group == 6) {
                    if (selectedGroups[0] == group) {
                        addMatchScore();
                        selected[1] = hit;
                        removeSelectedPair();
                    } else {
                        selected[0] = hit;
                        selectedGroups[0] = groupOf(hit);
                        selected[1] = -128;
                        selectedGroups[1] = -128;
                    }
                }
            } else {
                selected[1] = hit;
                if (types[selected[1]] == types[selected[0]]) {
                    addMatchScore();
                    removeSelectedPair();
                } else {
                    selected[0] = hit;
                    selectedGroups[0] = groupOf(hit);
                    selected[1] = -128;
                    selectedGroups[1] = -128;
                }
            }
        }
        processing = false;
    }

    /**
     * Maps a type to its group by range: 0–8 to 0, 16–24 to 1, 25–33 to 2, 9–12 to 3, 13–15 to 4,
     * 38–41 to 5, 34–37 to 6. Any other value, -128 included, also yields 6.
     */
    private byte groupOf(int tile) {
        if (types[tile] >= 0 && types[tile] <= 8) {
            return 0;
        }
        if (types[tile] >= 16 && types[tile] <= 24) {
            return 1;
        }
        if (types[tile] >= 25 && types[tile] <= 33) {
            return 2;
        }
        if (types[tile] >= 9 && types[tile] <= 12) {
            return 3;
        }
        if (types[tile] >= 13 && types[tile] <= 15) {
            return 4;
        }
        if (types[tile] >= 38 && types[tile] <= 41) {
            return 5;
        }
        if (types[tile] >= 34 && types[tile] <= 37) {
            return 6;
        }
        return 6;
    }

    /**
     * Same ranges as groupOf for an entry of any type array; shuffle applies it to its pool.
     */
    private static byte groupOfType(int index, byte[] values) {
        if (values[index] >= 0 && values[index] <= 8) {
            return 0;
        }
        if (values[index] >= 16 && values[index] <= 24) {
            return 1;
        }
        if (values[index] >= 25 && values[index] <= 33) {
            return 2;
        }
        if (values[index] >= 9 && values[index] <= 12) {
            return 3;
        }
        if (values[index] >= 13 && values[index] <= 15) {
            return 4;
        }
        if (values[index] >= 38 && values[index] <= 41) {
            return 5;
        }
        if (values[index] >= 34 && values[index] <= 37) {
            return 6;
        }
        return 6;
    }

    /**
     * Smallest and largest column and row over all tiles, removed ones included; minCoord, the
     * smaller of minColumn and minRow, is the first diagonal buildDrawOrder visits.
     */
    private void computeBounds() {
        minColumn = columns[0];
        maxColumn = columns[0];
        minRow = rows[0];
        maxRow = rows[0];
        for (int n = 1; n < tileCount; n++) {
            if (columns[n] > maxColumn) {
                maxColumn = columns[n];
            }
            if (columns[n] < minColumn) {
                minColumn = columns[n];
            }
            if (rows[n] > maxRow) {
                maxRow = rows[n];
            }
            if (rows[n] < minRow) {
                minRow = rows[n];
            }
        }
        minCoord = minColumn <= minRow ? minColumn : minRow;
    }

    /**
     * Highest layer among present tiles, 0 on an empty board; selectAt and buildDrawOrder loop
     * from or up to it.
     */
    private void computeTopLayer() {
        topLayer = 0;
        for (int n = 0; n < tileCount; n++) {
            if (present[n] != -128 && layers[n] > topLayer) {
                topLayer = layers[n];
            }
        }
    }

    /**
     * Grid cells are half a tile face wide and high. The board is centered as 10 faces wide and 8
     * high, then moved down 3/8 of a face on screens under 240 pixels tall or 1/8 otherwise; each
     * layer shifts up and left by the depth. For a 24 x 27 tile (depth 1, no shadow) on 240 x 320:
     * halfWidth 11, face 26, boardLeft 10, boardTop 56 + 3 = 59, and column 4, row 2, layer 1
     * lands at (53, 84).
     */
    private void computePositions() {
        int halfWidth = tileSprite.getWidth() - tileDepthX >> 1;
        int faceHeight = tileSprite.getHeight() - tileDepthY - tileShadow;
        int halfHeight = faceHeight >> 1;
        boardLeft = GameCanvas.width - 10 * (halfWidth << 1) >> 1;
        boardTop = GameCanvas.height - (faceHeight << 3) >> 1;
        if (GameCanvas.height < 240) {
            boardTop += (faceHeight >> 2) + (faceHeight >> 3);
        } else {
            boardTop += faceHeight >> 3;
        }
        for (int n = 0; n < tileCount; n++) {
            targetX[n] = -128;
            targetY[n] = -128;
        }
        for (int n = 0; n < tileCount; n++) {
            targetX[n] = boardLeft + columns[n] * halfWidth - tileDepthX * layers[n];
            targetY[n] = boardTop + rows[n] * halfHeight - tileDepthY * layers[n];
        }
    }

    /**
     * Empties both selection slots and their groups.
     */
    private void clearSelection() {
        for (int n = 0; n < 2; n++) {
            if (selected[n] != -128) {
                selected[n] = -128;
                selectedGroups[n] = -128;
            }
        }
    }

    /**
     * Leaves the stuck state; the panel stays while it holds a combo message so that its own
     * countdown closes it.
     */
    private void resumePlay() {
        if (!comboMessage) {
            hideMessage();
        }
        stuck = false;
        unsolvable = false;
    }

    /**
     * Removes the two selected tiles: advances the combo chain, scores, records the order, starts
     * an animation, then refreshes free flags and checks for moves. removingPair keeps new picks
     * out meanwhile.
     */
    private void removeSelectedPair() {
        removingPair = true;
        // The third pair of an open chain scores a combo: combos rises, the combo message pops up
        // for 20 frames with a burst at the panel, and the chain restarts. Pairs at 0, 4 and 9
        // seconds of play make one combo; a third pair at 11 seconds starts a new chain, since
        // update has closed the old one by then.
        if (!comboActive) {
            comboTime = 0;
            comboActive = true;
            comboCount = 1;
        } else {
            comboCount++;
            if (comboCount == 3) {
                comboActive = false;
                comboTime = 0;
                comboCount = 0;
                combos++;
                comboDelay = 20;
                comboMessage = true;
                updateMessage();
                messageVisible = true;
                panel.popUp();
                // Particle sizes scale with the screen height but are at least 1 pixel; a
                // 320-pixel-tall screen gives 2 for both.
                int minSize = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
                int sizeRange = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
                spawnParticles(GameCanvas.width >> 1, panel.getCenterY(), 30, 30, 5, 25, minSize, sizeRange, Config.COMBO_PARTICLE_COLOR, 40);
            }
        }
        score += 2;
        removedOrder[removedCount] = selected[0];
        removedOrder[removedCount + 1] = selected[1];
        removedCount += 2;
        clearHint();
        // The first idle animation slot takes the pair with the tile of smaller targetX first;
        // when all three are busy no animation runs. Types and frames are read here before the
        // tiles are marked removed.
        int n = 0;
        while (n < effects.length) {
            if (effects[n].active) {
                n++;
                continue;
            }
            if (targetX[selected[0]] <= targetX[selected[1]]) {
                effects[n].start(types[selected[0]], types[selected[1]], tileFrames[selected[0]], tileFrames[selected[1]], targetX[selected[0]], targetX[selected[1]],
                        targetY[selected[0]], targetY[selected[1]], effectSpeed);
            } else {
                effects[n].start(types[selected[1]], types[selected[0]], tileFrames[selected[1]], tileFrames[selected[0]], targetX[selected[1]], targetX[selected[0]],
                        targetY[selected[1]], targetY[selected[0]], effectSpeed);
            }
            break;
        }
        // Only after the animation has its data are the tiles marked removed, so updateFreeTiles
        // can free their neighbours.
        present[selected[0]] = -128;
        present[selected[1]] = -128;
        clearSelection();
        updateFreeTiles();
        checkMoves();
        removingPair = false;
    }

    /**
     * Spawns 40 particles at (x, y) in four quarters of 10 with velocity signs (+,+), (-,+), (-,-)
     * and (+,-), magnitudes drawn through RandomUtil from rangeX and rangeY. Life is 5 plus a draw
     * from 25 and size minSize plus a draw from sizeRange.
     */
    private static void spawnParticles(int x, int y, int rangeX, int rangeY, int minLife, int lifeRange, int minSize, int sizeRange, int color, int count) {
        for (int n = 0; n < 40; n++) {
            int life = 5 + RandomUtil.nextIndex(25);
            int size = minSize + RandomUtil.nextIndex(sizeRange);
            int dx;
            int dy;
            // one quarter of the particles into each direction
            if (n < 10) {
                dx = RandomUtil.nextIndex(rangeX);
                dy = RandomUtil.nextIndex(rangeY);
            } else if (n < 20) {
                dx = -RandomUtil.nextIndex(rangeX);
                dy = RandomUtil.nextIndex(rangeY);
            } else if (n < 30) {
                dx = -RandomUtil.nextIndex(rangeX);
                dy = -RandomUtil.nextIndex(rangeY);
            } else {
                dx = RandomUtil.nextIndex(rangeX);
                dy = -RandomUtil.nextIndex(rangeY);
            }
            particles.spawn(x, y, dx, dy, 0, size, color, life);
        }
    }

    /**
     * Burst at the total line; on a 320-pixel-tall screen minSize is 2 and sizeRange 3.
     */
    private void celebrateTotal() {
        int minSize = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
        int sizeRange = GameCanvas.height / 106 < 1 ? 1 : GameCanvas.height / 106;
        spawnParticles(GameCanvas.width >> 1, totalArea.getCenterY(), 40, 40, 5, 25, minSize, sizeRange, Config.RESULT_PARTICLE_COLOR, 40);
    }

    /**
     * Same burst at the best-score line, used when the total beats the best.
     */
    private void celebrateNewBest() {
        int minSize = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
        int sizeRange = GameCanvas.height / 106 < 1 ? 1 : GameCanvas.height / 106;
        spawnParticles(GameCanvas.width >> 1, bestArea.getCenterY(), 40, 40, 5, 25, minSize, sizeRange, Config.RESULT_PARTICLE_COLOR, 40);
    }

    /**
     * Drops a pending combo message and its countdown.
     */
    private void clearComboMessage() {
        comboMessage = false;
        comboDelay = 0;
    }

    /**
     * Adds 2 and keeps score from going below zero.
     */
    private void addMatchScore() {
        score += 2;
        if (score < 0) {
            score = 0;
        }
    }

    /**
     * Shows a game-over message with a burst, then prepares the results: best score reread, result
     * areas laid out, the game saved with gameOver set so init reopens it as over, and resultDelay
     * 40 so the first tally step waits.
     */
    private void endGame() {
        updateTimerText();
        updateMessage();
        showMessage();
        int minSize = GameCanvas.height / 106 < 1 ? 1 : GameCanvas.height / 106;
        int sizeRange = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
        spawnParticles(GameCanvas.width >> 1, panel.getCenterY(), 50, 50, 5, 25, minSize, sizeRange, Config.COMBO_PARTICLE_COLOR, 40);
        loadBestScore();
        layoutButtons();
        setupResults();
        saveGame();
        counting = false;
        resultDelay = 40;
    }

    /**
     * The game-over message lasts 240 frames; a pending combo message is dropped so the game-over
     * text gets the panel.
     */
    private void setGameOver() {
        gameOver = true;
        gameOverDelay = 240;
        clearComboMessage();
    }

    /**
     * With no free pair and tiles left the game becomes stuck and the panel offers a shuffle, or
     * only a restart when unsolvable; otherwise any stuck state ends.
     */
    private void checkMoves() {
        if (!hasFreePair() && !gameOver && removedCount < tileCount) {
            stuck = true;
            int freeCount = 0;
            for (int n = 0; n < tileCount; n++) {
                if (freeFlags[n] != -128 && present[n] != -128) {
                    freeCount++;
                }
            }
            boolean pairLeft = false;
            // a shuffle only helps if any matching pair is left on the board
            search: {
                // The search covers all present tiles, free or blocked, since a shuffle can move
                // types onto free tiles. With one or no free tile it is skipped and the board
                // counts as unsolvable. A hit leaves the block by break search, past the reset
                // below.
                if (freeCount > 1) {
                    for (int first = 0; first < tileCount; first++) {
                        if (present[first] != -128) {
                            for (int second = 0; second < tileCount; second++) {
                                if (present[second] != -128 && first != second && (groupOf(first) == 0 && groupOf(second) == 0
                                        && types[first] == types[second]
                                        || groupOf(first) == 1 && groupOf(second) == 1 && types[first] == types[second]
                                        || groupOf(first) == 2 && groupOf(second) == 2 && types[first] == types[second]
                                        || groupOf(first) == 3 && groupOf(second) == 3 && types[first] == types[second]
                                        || groupOf(first) == 4 && groupOf(second) == 4 && types[first] == types[second]
                                        || groupOf(first) == 6 && groupOf(second) == 6 || groupOf(first) == 5 && groupOf(second) == 5)) {
                                    pairLeft = true;
                                    break search;
                                }
                            }
                        }
                    }
                }
                // Reached only when no pair was found.
                pairLeft = false;
            }
            if (!pairLeft) {
                unsolvable = true;
            }
            clearComboMessage();
            updateMessage();
            showMessage();
            return;
        }
        resumePlay();
    }

    /**
     * Recomputes for every tile, removed ones too, whether it is free. A tile is blocked when
     * present tiles on its layer sit two columns left and two columns right within one row up or
     * down, or when a present tile on the layer above overlaps within one column and row. At
     * column 4, row 2 it is side-blocked only if columns 2 and 6 both hold a tile in rows 1 to 3.
     */
    private void updateFreeTiles() {
        for (int tile = 0; tile < tileCount; tile++) {
            freeFlags[tile] = 1;
            tileFrames[tile] = 1;
            boolean leftBlocked = false;
            boolean rightBlocked = false;
            for (int other = 0; other < tileCount; other++) {
                if (present[other] != -128 && layers[other] == layers[tile]) {
                    for (int k = 0; k < 3; k++) {
                        if (columns[other] == columns[tile] - 2 && rows[other] == rows[tile] - 1 + k && !leftBlocked) {
                            leftBlocked = true;
                        }
                        if (columns[other] == columns[tile] + 2 && rows[other] == rows[tile] - 1 + k && !rightBlocked) {
                            rightBlocked = true;
                        }
                    }
                }
            }
            if (leftBlocked && rightBlocked) {
                freeFlags[tile] = -128;
                if (GameSettings.showBlocked) {
                    tileFrames[tile] = 2;
                }
            }
            // a tile lying on top blocks this one
            if (layers[tile] < 12) {
                for (int other = 0; other < tileCount; other++) {
                    if (present[other] != -128 && layers[other] == layers[tile] + 1) {
                        for (int k = 0; k < 3; k++) {
                            for (int m = 0; m < 3; m++) {
                                if (columns[other] == columns[tile] - 1 + k && rows[other] == rows[tile] - 1 + m) {
                                    freeFlags[tile] = -128;
                                    if (GameSettings.showBlocked) {
                                        tileFrames[tile] = 2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when two distinct free, present tiles match under the rules selectAt uses; fewer than
     * two free tiles give false at once.
     */
    private boolean hasFreePair() {
        int freeCount = 0;
        for (int n = 0; n < tileCount; n++) {
            if (freeFlags[n] != -128 && present[n] != -128) {
                freeCount++;
            }
        }
        if (freeCount <= 1) {
            return false;
        }
        for (int first = 0; first < tileCount; first++) {
            if (freeFlags[first] != -128 && present[first] != -128) {
                for (int second = 0; second < tileCount; second++) {
                    if (freeFlags[second] != -128 && present[second] != -128 && first != second && (groupOf(first) == 0 && groupOf(second) == 0 && types[first] == types[second]
                            || groupOf(first) == 1 && groupOf(second) == 1 && types[first] == types[second] || groupOf(first) == 2 && groupOf(second) == 2 && types[first] == types[second]
                            || groupOf(first) == 3 && groupOf(second) == 3 && types[first] == types[second] || groupOf(first) == 4 && groupOf(second) == 4 && types[first] == types[second]
                            || groupOf(first) == 6 && groupOf(second) == 6 || groupOf(first) == 5 && groupOf(second) == 5)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Marks one free matching pair to blink. Only one hint may be active; hintsLeft drops before
     * the search, so the hint is spent even if no pair is found. The scan starts at the highest
     * tile numbers. busy keeps other input handling out meanwhile.
     */
    private void useHint() {
        busy = true;
        if (!hintActive && hintsLeft > 0 && removedCount < tileCount) {
            hintsLeft--;
            boolean found = false;
            search: for (int first = tileCount - 1; first >= 0; first--) {
                if (freeFlags[first] != -128 && present[first] != -128) {
                    for (int second = tileCount - 1; second >= 0; second--) {
                        if (freeFlags[second] != -128 && present[second] != -128 && first != second && (groupOf(first) == 0 && groupOf(second) == 0
                                && types[first] == types[second] || groupOf(first) == 1 && groupOf(second) == 1 && types[first] == types[second]
                                || groupOf(first) == 2 && groupOf(second) == 2 && types[first] == types[second]
                                || groupOf(first) == 3 && groupOf(second) == 3 && types[first] == types[second]
                                || groupOf(first) == 4 && groupOf(second) == 4 && types[first] == types[second]
                                || groupOf(first) == 6 && groupOf(second) == 6 || groupOf(first) == 5 && groupOf(second) == 5)) {
                            // A tile already selected is not marked and its hint slot stays empty;
                            // any selection outside the hinted pair is dropped.
                            if (first != selected[0] && first != selected[1]) {
                                hintTiles[0] = first;
                            }
                            if (second != selected[0] && second != selected[1]) {
                                hintTiles[1] = second;
                            }
                            for (int k = 0; k < 2; k++) {
                                if (first != selected[k] && second != selected[k] && selected[k] != -128) {
                                    selected[k] = -128;
                                }
                            }
                            found = true;
                            break search;
                        }
                    }
                }
            }
            if (found) {
                hintActive = true;
            }
            updateHintText();
        }
        busy = false;
    }

    /**
     * Text box just right of the hint button, a quarter screen wide and vertically centered in the
     * button row: with 30-pixel buttons and a 12-pixel font it starts 9 pixels below the row's
     * top. hintButtonX must be set by layoutButtons first.
     */
    private void setupHintCounter() {
        int x = hintButtonX + buttonSprite.getWidth();
        int y = GameCanvas.height - buttonSprite.getHeight() + (buttonSprite.getHeight() - textFont.getHeight() >> 1);
        int width = GameCanvas.width >> 2;
        int height = textFont.getHeight();
        hintCountArea = new Rect(x, y, width, height);
        hintCountText = new TextBox(textFont);
    }

    /**
     * Shows the remaining hints, e.g. " X 3"; updatingText keeps input out while the text is set.
     */
    private void updateHintText() {
        updatingText = true;
        hintCountText.setText(" X " + hintsLeft, hintCountArea.width);
        updatingText = false;
    }

    private void clearHint() {
        hintTiles[0] = -128;
        hintTiles[1] = -128;
        hintActive = false;
    }

    /**
     * A new game starts with 3 hints.
     */
    private void resetHints() {
        hintsLeft = 3;
        updateHintText();
    }

    /**
     * Reassigns the types of the remaining tiles without moving them. All present types are pulled
     * into a pool, matching pairs are moved to the front of order, and order is handed out first
     * to free tiles and then to blocked ones in tile-number order, so the free tiles get the
     * pairs. Free status depends only on positions, so the flags from before still hold.
     */
    private void shuffle() {
        busy = true;
        clearSelection();
        int remaining = 0;
        byte[] pool = new byte[tileCount];
        int ordered = 0;
        byte[] order = new byte[tileCount];
        for (int tile = 0; tile < tileCount; tile++) {
            if (present[tile] != -128) {
                pool[remaining] = types[tile];
                remaining++;
                types[tile] = -128;
            }
        }
        // matching pairs go first so that free tiles get them
        for (int first = 0; first < remaining; first++) {
            if (pool[first] != -128) {
                for (int second = 0; second < remaining; second++) {
                    if (pool[second] != -128 && first != second && (groupOfType(first, pool) == 0 && groupOfType(second, pool) == 0 && pool[first] == pool[second]
                            || groupOfType(first, pool) == 1 && groupOfType(second, pool) == 1 && pool[first] == pool[second]
                            || groupOfType(first, pool) == 2 && groupOfType(second, pool) == 2 && pool[first] == pool[second]
                            || groupOfType(first, pool) == 3 && groupOfType(second, pool) == 3 && pool[first] == pool[second]
                            || groupOfType(first, pool) == 4 && groupOfType(second, pool) == 4 && pool[first] == pool[second] || groupOfType(first, pool) == 6 && groupOfType(second, pool) == 6
                            || groupOfType(first, pool) == 5 && groupOfType(second, pool) == 5)) {
                        // After a match the index advances here and again in the loop, so the
                        // entry right after a matched first entry is not tried as the start of a
                        // pair; it and every unmatched entry go after the pairs.
                        order[ordered] = pool[first];
                        order[ordered + 1] = pool[second];
                        ordered += 2;
                        pool[first] = -128;
                        pool[second] = -128;
                        first++;
                        second = remaining;
                    }
                }
            }
        }
        for (int n = 0; n < remaining; n++) {
            if (pool[n] != -128) {
                order[ordered] = pool[n];
                ordered++;
                pool[n] = -128;
            }
        }
        int next = 0;
        for (int tile = 0; tile < tileCount; tile++) {
            if (present[tile] != -128 && types[tile] == -128 && freeFlags[tile] != -128) {
                types[tile] = order[next];
                order[next] = -128;
                next++;
            }
        }
        for (int tile = 0; tile < tileCount; tile++) {
            if (present[tile] != -128 && types[tile] == -128 && freeFlags[tile] == -128) {
                types[tile] = order[next];
                order[next] = -128;
                next++;
            }
        }
        computeTopLayer();
        updateFreeTiles();
        // If the new arrangement still has no free pair it shuffles again; otherwise the stuck
        // state ends.
        if (!hasFreePair()) {
            shuffle();
        } else {
            resumePlay();
        }
        busy = false;
    }

    /**
     * Deals new types on the same layout and flies the board in again. Clock, score, hints and
     * combos carry over, unlike replayLevel.
     */
    private void restartLevel() {
        busy = true;
        tutorial = false;
        messageVisible = false;
        clearHint();
        dealTiles();
        updateTimerText();
        updateMessage();
        for (int n = 0; n < effects.length; n++) {
            effects[n] = new SlidingSprites();
        }
        paused = false;
        frameCounter = 0;
        hideMessage();
        buildDrawOrder();
        startFlyIn();
        busy = false;
    }

    /**
     * Full reset for a new game: flags, score, tally and a clock of timeLimit seconds in
     * milliseconds (300 gives 300000), then a deal. timeLimit must already be read by
     * loadLevelLayout.
     */
    private void resetGameState() {
        timeUp = false;
        stuck = false;
        unsolvable = false;
        processing = false;
        updatingText = false;
        removingPair = false;
        gameOver = false;
        showMenuButton = false;
        gameOverDelay = 0;
        clearComboMessage();
        clearHint();
        timeLeft = timeLimit * 1000;
        score = 0;
        resultStep = 0;
        totalScore = 0;
        shownTotal = 0;
        dealTiles();
    }

    /**
     * Puts every tile back on the board and assigns fresh types.
     */
    private void dealTiles() {
        if (stuck) {
            stuck = false;
        }
        if (unsolvable) {
            unsolvable = false;
        }
        if (processing) {
            processing = false;
        }
        if (updatingText) {
            updatingText = false;
        }
        if (removingPair) {
            removingPair = false;
        }
        clearSelection();
        for (int n = 0; n < tileCount; n++) {
            present[n] = 1;
            removedOrder[n] = -128;
        }
        removedCount = 0;
        computeTopLayer();
        byte[] pool = new byte[tileCount];
        for (int n = 0; n < tileCount; n++) {
            types[n] = -128;
            pool[n] = -128;
        }
        int usedCount = 0;
        int[] usedTypes = new int[tileCount];
        // groupCounts gives per group how many distinct types to use. In groups 0 to 4 each type
        // goes in copies[group] times in a row; groups 5 and 6 add one tile per count with types
        // rising from 38 and 34.
        byte[] groupCounts = TimeTable.getGroupCounts(level);
        byte[] copies = TimeTable.getCopiesPerGroup();
        int[] dealt = new int[tileCount];
        int dealtCount = 0;
        for (int group = 0; group < 5; group++) {
            if (groupCounts[group] > 0) {
                for (int k = 0; k < groupCounts[group]; k++) {
                    int type = 0;
                    // pick a type of the group that is not used yet
                    switch (group) {
                        case 0:
                            while (contains(type = RandomUtil.nextIndex(9), usedTypes, usedCount)) {}
                            break;
                        case 1:
                            while (contains(type = RandomUtil.nextIndex(9) + 16, usedTypes, usedCount)) {}
                            break;
                        case 2:
                            while (contains(type = RandomUtil.nextIndex(9) + 25, usedTypes, usedCount)) {}
                            break;
                        case 3:
                            while (contains(type = RandomUtil.nextIndex(4) + 9, usedTypes, usedCount)) {}
                            break;
                        case 4:
                            while (contains(type = RandomUtil.nextIndex(3) + 13, usedTypes, usedCount)) {}
                            break;
                        default:
                            break;
                    }
                    for (int c = 0; c < copies[group]; c++) {
                        usedTypes[usedCount] = type;
                        usedCount++;
                        dealt[dealtCount] = type;
                        dealtCount++;
                    }
                }
            }
        }
        for (int group = 5; group < 8; group++) {
            if (groupCounts[group] > 0) {
                for (int k = 0; k < groupCounts[group]; k++) {
                    switch (group) {
                        case 5:
                            dealt[dealtCount] = k + 38;
                            break;
                        case 6:
                            dealt[dealtCount] = k + 34;
                            break;
                        default:
                            break;
                    }
                    dealtCount++;
                }
            }
        }
        for (int n = 0; n < tileCount; n++) {
            pool[n] = (byte) dealt[n];
            types[n] = -128;
        }
        int next = 0;
        // take the types out of the pool pair by pair from random positions
        for (int pair = 0; pair < tileCount >> 1; pair++) {
            int first;
            // Starts at a random even index and walks two at a time with wrap-around until an
            // occupied slot; the partner is the next slot, wrapping to 0 at the end. Since copies
            // of a type sit side by side, a pair taken from slots 2k and 2k + 1 matches as long as
            // each run starts on an even slot. For 8 tiles the starts are 0, 2, 4 or 6, and if 4
            // is taken the walk tries 6, then 0.
            for (first = RandomUtil.nextIndex(tileCount >> 1) << 1; pool[first] == -128; first = (first + 2) % tileCount) {}
            int second;
            if ((second = first + 1) == tileCount) {
                second = 0;
            }
            // Each pair is written to two consecutive tile numbers.
            types[next] = pool[first];
            types[next + 1] = pool[second];
            next += 2;
            pool[first] = -128;
            pool[second] = -128;
        }
    }

    /**
     * Places the timer box in the top strip, centered as if it held "00:00" in the warning font at
     * 30 seconds or less, or "$ 00:00" in the normal font above that, and vertically centered in
     * barImage's height.
     */
    private void setupTimer() {
        if (timeLeft / 1000 <= 30) {
            int x = (GameCanvas.width >> 1) - (timerWarningFont.charsWidth("00:00".toCharArray()) >> 1);
            int y = barImage.getHeight() - timerWarningFont.getHeight() >> 1;
            int width = GameCanvas.width >> 1;
            int height = timerWarningFont.getHeight();
            timerArea = new Rect(x, y, width, height);
            timerText = new TextBox(timerWarningFont);
            return;
        }
        int x = (GameCanvas.width >> 1) - (timerFont.charsWidth("$ 00:00".toCharArray()) >> 1);
        int y = barImage.getHeight() - timerFont.getHeight() >> 1;
        int width = GameCanvas.width >> 1;
        int height = timerFont.getHeight();
        timerArea = new Rect(x, y, width, height);
        timerText = new TextBox(timerFont);
    }

    private void createMessageText() {
        messageText = new TextBox(textFont);
    }

    /**
     * Picks the panel text by priority: game over, combo, stuck, then the greeting with the best
     * score. The text is first wrapped to a provisional area the screen width less an eighth (210
     * of 240 pixels), then the panel and area are sized from its line count.
     */
    private void updateMessage() {
        updatingText = true;
        if (tutorial) {
            updateTutorialMessage();
        } else {
            int x = GameCanvas.width >> 4;
            int width = GameCanvas.width - (x << 1);
            int height = textFont.getHeight() << 3;
            int y = GameCanvas.height - height >> 1;
            messageArea = new Rect(x, y, width, height);
            if (gameOver) {
                // One of ten game-over texts at random; the combo case picks one of three.
                switch (RandomUtil.nextIndex(10)) {
                    case 0:
                        messageText.setText(Resources.texts[0].get(91), messageArea.width);
                        break;
                    case 1:
                        messageText.setText(Resources.texts[0].get(92), messageArea.width);
                        break;
                    case 2:
                        messageText.setText(Resources.texts[0].get(93), messageArea.width);
                        break;
                    case 3:
                        messageText.setText(Resources.texts[0].get(94), messageArea.width);
                        break;
                    case 4:
                        messageText.setText(Resources.texts[0].get(95), messageArea.width);
                        break;
                    case 5:
                        messageText.setText(Resources.texts[0].get(96), messageArea.width);
                        break;
                    case 6:
                        messageText.setText(Resources.texts[0].get(97), messageArea.width);
                        break;
                    case 7:
                        messageText.setText(Resources.texts[0].get(98), messageArea.width);
                        break;
                    case 8:
                        messageText.setText(Resources.texts[0].get(99), messageArea.width);
                        break;
                    default:
                        messageText.setText(Resources.texts[0].get(100), messageArea.width);
                        break;
                }
            } else if (comboMessage) {
                switch (RandomUtil.nextIndex(3)) {
                    case 0:
                        messageText.setText(Resources.texts[0].get(88), messageArea.width);
                        break;
                    case 1:
                        messageText.setText(Resources.texts[0].get(89), messageArea.width);
                        break;
                    default:
                        messageText.setText(Resources.texts[0].get(90), messageArea.width);
                        break;
                }
            } else if (stuck) {
                if (!unsolvable) {
                    messageText.setText(Resources.texts[0].get(43), messageArea.width);
                } else {
                    messageText.setText(Resources.texts[0].get(45), messageArea.width);
                }
            } else if (bestScore == 0) {
                messageText.setText(Resources.texts[0].get(48), messageArea.width);
            } else {
                messageText.setText(Resources.texts[0].get(49) + " " + bestScore + Resources.texts[0].get(50), messageArea.width);
            }
            // Game over: a two-line panel centered on screen with the text area exactly as tall as
            // the text. Combo: a two-line panel below the top strip. Otherwise the panel is one
            // line taller than the text, also below the strip.
            int lines = messageText.getHeight() / textFont.getHeight();
            if (gameOver) {
                int panelWidth = GameCanvas.width - (GameCanvas.width >> 2);
                int panelHeight = textFont.getHeight() << 1;
                int panelY = GameCanvas.height - panelHeight >> 1;
                panel.setBounds(panelWidth, panelHeight, panelY);
                int textHeight = lines * textFont.getHeight();
                int textY = GameCanvas.height - textHeight >> 1;
                messageArea = new Rect(x, textY, width, textHeight);
            } else if (comboMessage) {
                int panelWidth = GameCanvas.width - (GameCanvas.width >> 2);
                int panelHeight = textFont.getHeight() << 1;
                int panelY = barImage.getHeight() + (textFont.getHeight() >> 2);
                panel.setBounds(panelWidth, panelHeight, panelY);
                int areaX = panel.getX() + (GameCanvas.width >> 6);
                int areaY = panel.getY() + (textFont.getHeight() >> 1);
                int areaWidth = panel.getWidth() - (GameCanvas.width >> 5);
                int areaHeight = panel.getHeight() - textFont.getHeight();
                messageArea = new Rect(areaX, areaY, areaWidth, areaHeight);
            } else {
                int panelWidth = GameCanvas.width - (GameCanvas.width >> 6);
                int panelHeight = lines * textFont.getHeight() + textFont.getHeight();
                int panelY = barImage.getHeight() + (textFont.getHeight() >> 3);
                panel.setBounds(panelWidth, panelHeight, panelY);
                int areaX = panel.getX() + (GameCanvas.width >> 6);
                int areaY = panel.getY() + (textFont.getHeight() >> 1);
                int areaWidth = panel.getWidth() - (GameCanvas.width >> 5);
                int areaHeight = panel.getHeight() - textFont.getHeight();
                messageArea = new Rect(areaX, areaY, areaWidth, areaHeight);
            }
        }
        updatingText = false;
    }

    /**
     * Sets the text of the current tutorial step: the greeting with the best score, then text 51,
     * then text 53 for step 2 and beyond.
     */
    private void updateTutorialMessage() {
        updatingText = true;
        switch (tutorialStep) {
            case 0:
                if (bestScore == 0) {
                    messageText.setText(Resources.texts[0].get(48), messageArea.width);
                    break;
                }
                messageText.setText(Resources.texts[0].get(49) + " " + bestScore + Resources.texts[0].get(50), messageArea.width);
                break;
            case 1:
                messageText.setText(Resources.texts[0].get(51), messageArea.width);
                break;
            default:
                messageText.setText(Resources.texts[0].get(53), messageArea.width);
                break;
        }
        updatingText = false;
    }

    /**
     * Steps 0 and 1 move on with a fresh 240-frame delay and text; step 2 ends the tutorial and
     * closes the panel.
     */
    private void advanceTutorial() {
        switch (tutorialStep) {
            case 0:
                tutorialDelay = 240;
                tutorialStep++;
                updateMessage();
                return;
            case 1:
                tutorialDelay = 240;
                tutorialStep++;
                updateMessage();
                return;
            case 2:
                tutorial = false;
                hideMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Formats the clock as minutes padded with a space below 10 and two-digit seconds: 95400 ms
     * gives "$  1:35", while 25000 ms gives " 0:25" without the prefix. timerFontPending makes the
     * font switch at exactly 30 whole seconds happen only once.
     */
    private void updateTimerText() {
        updatingText = true;
        // the timer switches to the warning font once at 30 seconds
        if (timeLeft / 1000 == 30 && timerFontPending) {
            timerFontPending = false;
            setupTimer();
        }
        String minutes = "" + timeLeft / 1000 / 60;
        if (timeLeft / 1000 / 60 < 10) {
            minutes = " " + minutes;
        }
        String seconds;
        if (timeLeft / 1000 % 60 >= 10) {
            seconds = "" + timeLeft / 1000 % 60;
        } else {
            seconds = "0" + timeLeft / 1000 % 60;
        }
        if (timeLeft / 1000 <= 30) {
            timerText.setText(minutes + ":" + seconds, timerArea.width);
        } else {
            timerText.setText("$ " + minutes + ":" + seconds, timerArea.width);
        }
        updatingText = false;
    }

    /**
     * Spaces four equal buttons across the width with three equal gaps. For a 240-pixel screen and
     * 40-pixel buttons: gap 26, hint at 66, third at 132, menu at 198.
     */
    private void layoutButtons() {
        int gap = (GameCanvas.width - (buttonSprite.getWidth() << 2)) / 3;
        hintButtonX = buttonSprite.getWidth() + gap;
        thirdButtonX = buttonSprite.getWidth() + gap << 1;
        menuButtonX = (buttonSprite.getWidth() + gap << 1) + buttonSprite.getWidth() + gap;
        buttonsY = GameCanvas.height - buttonSprite.getHeight();
        buttonAreas[0] = new Rect(0, buttonsY, buttonSprite.getWidth(), buttonSprite.getHeight());
        buttonAreas[1] = new Rect(hintButtonX, buttonsY, buttonSprite.getWidth(), buttonSprite.getHeight());
        buttonAreas[2] = new Rect(thirdButtonX, buttonsY, buttonSprite.getWidth(), buttonSprite.getHeight());
        buttonAreas[3] = new Rect(menuButtonX, buttonsY, buttonSprite.getWidth(), buttonSprite.getHeight());
    }

    /**
     * Reads the time limit and each tile's layer, column and row from TimeTable; tileCount must
     * already be set.
     */
    private void loadLevelLayout() {
        timeLimit = TimeTable.getTime(level);
        layers = new byte[tileCount];
        columns = new byte[tileCount];
        rows = new byte[tileCount];
        for (int n = 0; n < tileCount; n++) {
            layers[n] = TimeTable.getLayer(level, n);
            columns[n] = TimeTable.getColumn(level, n);
            rows[n] = TimeTable.getRow(level, n);
        }
    }

    /**
     * Snapshots only the dynamic state (counters, types, present flags, removal order, selection,
     * hint and flags) and stores it as the single entry of Storage.challengeSave in record 6,
     * replacing any earlier one.
     */
    private void saveGame() {
        SavedGame saved = new SavedGame();
        saved.level = level;
        saved.score = score;
        saved.hints = hintsLeft;
        saved.timeLeft = timeLeft;
        saved.removedCount = removedCount;
        saved.tileCount = tileCount;
        saved.state = state;
        saved.combos = combos;
        saved.timeLimit = timeLimit;
        saved.resultStep = resultStep;
        saved.totalScore = totalScore;
        saved.shownTotal = shownTotal;
        saved.types = new byte[tileCount];
        saved.removedOrder = new int[tileCount];
        saved.present = new byte[tileCount];
        saved.selected = new int[2];
        saved.selectedGroups = new byte[2];
        saved.hintTiles = new int[2];
        for (int n = 0; n < tileCount; n++) {
            saved.types[n] = types[n];
        }
        for (int n = 0; n < tileCount; n++) {
            saved.removedOrder[n] = removedOrder[n];
        }
        for (int n = 0; n < tileCount; n++) {
            saved.present[n] = present[n];
        }
        for (int n = 0; n < 2; n++) {
            saved.selected[n] = selected[n];
        }
        for (int n = 0; n < 2; n++) {
            saved.selectedGroups[n] = selectedGroups[n];
        }
        for (int n = 0; n < 2; n++) {
            saved.hintTiles[n] = hintTiles[n];
        }
        saved.timeUp = timeUp;
        saved.stuck = stuck;
        saved.unsolvable = unsolvable;
        saved.hintActive = hintActive;
        saved.gameOver = gameOver;
        Storage.open(6);
        if (!Storage.records[6].exists()) {
            Storage.records[6].create();
        }
        SaveList savedGames = Storage.challengeSave;
        if (savedGames.entries.size() > 0) {
            savedGames.entries.setElementAt(saved, 0);
        } else {
            savedGames.entries.addElement(saved);
        }
        Storage.records[6].save();
        Storage.close(6);
        System.out.println("GAME SAVED");
    }

    /**
     * Resets record 6 so the next init finds no save and deals a new board.
     */
    private static void deleteSavedGame() {
        Storage.open(6);
        Storage.records[6].reset();
        Storage.close(6);
        System.out.println("SAVED GAME DELETED");
    }

    /**
     * Stacks the result lines in units of step = (screen height - button height) / 21. With 320
     * and 40 pixels the step is 13: score at 26, hints at 52, bonus at 104, top line at 156, total
     * at 169, bottom line at 221 and best at 234. The boxes start as single spaces.
     */
    private void setupResults() {
        int step = (GameCanvas.height - buttonSprite.getHeight()) / 21;
        int scoreY = step << 1;
        int width = GameCanvas.width;
        int lineHeight = textFont.getHeight();
        scoreArea = new Rect(0, scoreY, width, lineHeight);
        int hintsY = scoreY + scoreY;
        hintsArea = new Rect(0, hintsY, width, lineHeight);
        int bonusY = hintsY + (step << 2);
        int doubleHeight = textFont.getHeight() << 1;
        bonusArea = new Rect(0, bonusY, width, doubleHeight);
        int topLine = bonusY + (step << 2);
        lineTopY = topLine;
        int totalY = topLine + step;
        totalArea = new Rect(0, totalY, width, doubleHeight);
        int bottomLine = totalY + (step << 2);
        lineBottomY = bottomLine;
        bestArea = new Rect(0, bottomLine + step, width, doubleHeight);
        scoreText = new TextBox(textFont);
        hintsText = new TextBox(textFont);
        bonusText = new TextBox(textFont);
        totalText = new TextBox(textFont);
        bestText = new TextBox(textFont);
        lineMargin = GameCanvas.width / 10;
        scoreString = " ";
        hintsString = " ";
        bonusString = " ";
        totalString = " ";
        bestString = " ";
        scoreText.setText(scoreString, scoreArea.width);
        hintsText.setText(hintsString, hintsArea.width);
        bonusText.setText(bonusString, bonusArea.width);
        totalText.setText(totalString, totalArea.width);
        bestText.setText(bestString, bestArea.width);
        updateResultTexts();
    }

    /**
     * The total is refreshed every time; each step rewrites only its own line, so earlier lines
     * keep their last text. The combo bonus shows as 100 per combo.
     */
    private void updateResultTexts() {
        updatingText = true;
        totalString = Resources.texts[0].get(29) + "\n" + shownTotal;
        totalText.setText(totalString, totalArea.width);
        switch (resultStep) {
            case 0:
                bestString = Resources.texts[0].get(30) + "\n" + bestScore;
                bestText.setText(bestString, bestArea.width);
                break;
            case 1:
                scoreString = Resources.texts[0].get(33) + " " + score;
                scoreText.setText(scoreString, scoreArea.width);
                break;
            case 2:
                hintsString = Resources.texts[0].get(34) + " " + hintsLeft;
                hintsText.setText(hintsString, hintsArea.width);
                break;
            case 3:
                bonusString = Resources.texts[0].get(36) + "\n+ " + combos * 100;
                bonusText.setText(bonusString, bonusArea.width);
                break;
            case 4:
                bonusString = Resources.texts[0].get(38) + "\n+ " + timeBonus;
                bonusText.setText(bonusString, bonusArea.width);
                break;
            case 5:
                bonusString = " ";
                bonusText.setText(bonusString, bonusArea.width);
                bestString = Resources.texts[0].get(40);
                bestText.setText(bestString, bestArea.width);
                break;
            case 6:
                bonusString = " ";
                bonusText.setText(bonusString, bonusArea.width);
                bestString = Resources.texts[0].get(30) + " " + bestScore + "\n" + Resources.texts[0].get(41);
                bestText.setText(bestString, bestArea.width);
                break;
            case 7:
                bonusString = " ";
                bonusText.setText(bonusString, bonusArea.width);
                break;
            default:
                break;
        }
        updatingText = false;
    }

    /**
     * Finishes a running count at once, otherwise advances; at step 7 it stores a new best,
     * deletes the save and leaves for GameMenu.
     */
    private void confirmResults() {
        if (counting) {
            counting = false;
            switch (resultStep) {
                case 1:
                    score = totalScore;
                    // falls through
                case 3:
                case 4:
                    shownTotal = totalScore;
                    break;
                default:
                    break;
            }
            updateResultTexts();
        } else if (resultStep != 7) {
            advanceResults();
        } else {
            // The best score is written only when beaten; the save is deleted either way so the
            // next start deals fresh.
            if (totalScore > bestScore) {
                Storage.open(3);
                if (!Storage.records[3].exists()) {
                    Storage.records[3].create();
                }
                Storage.challengeData.setBestScore(level, totalScore);
                System.out.println("SAVED NEW BEST SCORE");
                Storage.records[3].save();
                Storage.close(3);
            }
            deleteSavedGame();
            host.setScreen(new GameMenu(host, 14, level));
        }
        host.repaint();
    }

    /**
     * Starts the same level again from scratch in state 0: the save is deleted and layout, hints,
     * clock, texts, combos and timer font are all reset before the fly-in. processing keeps input
     * out while it runs.
     */
    private void replayLevel() {
        processing = true;
        deleteSavedGame();
        state = 0;
        if (!host.isBusy()) {
            GameCanvas.sound.stopAll();
            if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
                musicRetry = 20;
            }
        }
        loadLevelLayout();
        loadBestScore();
        layoutButtons();
        setupHintCounter();
        computeBounds();
        computeTopLayer();
        computePositions();
        resetPointer();
        tutorial = false;
        messageVisible = false;
        resetHints();
        resetGameState();
        setupTimer();
        updateTimerText();
        createMessageText();
        updateMessage();
        updateHintText();
        for (int n = 0; n < effects.length; n++) {
            effects[n] = new SlidingSprites();
        }
        resetCombos();
        endDelay = -1;
        timerFontPending = true;
        paused = false;
        frameCounter = 0;
        showMessage();
        buildDrawOrder();
        startFlyIn();
        processing = false;
    }

    /**
     * Deletes the save and leaves for GameMenu; processing keeps input out meanwhile.
     */
    private void exitToMenu() {
        processing = true;
        deleteSavedGame();
        host.setScreen(new GameMenu(host, 14, level));
        host.repaint();
        processing = false;
    }

    /**
     * Advances the tally one step: 0 moves score into totalScore and counts it up, 1 adds one
     * point per hint left, then a combo bonus of 100 each if any, then a time bonus unless time
     * ran out, and finally 5 for a new best or 6 otherwise. Step 5 leads to 7; 6 and 7 wait for
     * input.
     */
    private void advanceResults() {
        switch (resultStep) {
            case 0:
                totalScore = score;
                score = 0;
                shownTotal = 0;
                timeBonus = 0;
                resultStep = 1;
                counting = true;
                break;
            case 1:
                resultStep = 2;
                totalScore += hintsLeft;
                shownTotal += hintsLeft;
                break;
            case 2:
                if (combos > 0) {
                    resultStep = 3;
                    totalScore += combos * 100;
                    counting = true;
                    break;
                }
                if (!timeUp) {
                    // The time bonus is a tenth of the tile count plus 2 per full 10 seconds left:
                    // 144 tiles with 83000 ms give 14 + 16 = 30.
                    timeBonus = (int) (0.1 * tileCount) + (timeLeft / 1000 / 10 << 1);
                    resultStep = 4;
                    totalScore += timeBonus;
                    counting = true;
                    break;
                }
                // Only a total above the stored best reaches step 5; step 6 shows the menu button
                // instead.
                if (totalScore > bestScore) {
                    resultStep = 5;
                    celebrateNewBest();
                    break;
                }
                resultStep = 6;
                celebrateTotal();
                showMenuButton = true;
                break;
            case 3:
                if (!timeUp) {
                    timeBonus = (int) (0.1 * tileCount) + (timeLeft / 1000 / 10 << 1);
                    resultStep = 4;
                    totalScore += timeBonus;
                    counting = true;
                    break;
                }
                if (totalScore > bestScore) {
                    resultStep = 5;
                    celebrateNewBest();
                    break;
                }
                resultStep = 6;
                celebrateTotal();
                showMenuButton = true;
                break;
            case 4:
                if (totalScore > bestScore) {
                    resultStep = 5;
                    celebrateNewBest();
                    break;
                }
                resultStep = 6;
                celebrateTotal();
                showMenuButton = true;
                break;
            case 5:
                resultStep = 7;
                break;
            default:
                break;
        }
        updateResultTexts();
    }

    /**
     * Reads the level's best from record 3, creating the record if missing; it stays 0 when
     * nothing loads.
     */
    private void loadBestScore() {
        bestScore = 0;
        Storage.open(3);
        if (!Storage.records[3].exists()) {
            Storage.records[3].create();
        }
        if (Storage.records[3].load()) {
            bestScore = Storage.challengeData.getBestScore(level);
        }
        Storage.close(3);
    }
}
