package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.util.MessageBox;
import sk.minotra.util.RandomUtil;
import sk.minotra.game.GameScreen;

/**
 * Drives a numbered sequence of stages. Each stage shows a message, waits on a timer, or waits for
 * a specific slot-machine state or button before moving on.
 */
public final class StageController {
    public int scrollOffset = 0;
    public int stage = 0;
    public int timer = 0;
    public int idleTime = 0;
    public int idleLimit = 0;
    public int threshold = 0;
    public int[] buffer;
    private int bonusTime = 0;
    public boolean active = false;
    public boolean visible = true;
    public boolean ready = true;
    public boolean waiting = false;
    public boolean complete = false;
    private int cooldown = 0;


    public final void reset() {
        cooldown = 0;
        bonusTime = 0;
        timer = 0;
        stage = 0;
        active = true;
        waiting = false;
        complete = false;
        // Starts the message box off screen to the left. For a width of 240 this is -(240 + 60) =
        // -300.
        scrollOffset = -(GameView.screenWidth + (GameView.screenWidth >> 2));
        // Puts the slot machine into a fixed starting state: 1000 credit, 6 lines and 3 per line,
        // with all win, bonus and gamble flags cleared.
        GameScreen.slotMachine.credit = 1000;
        GameScreen.slotMachine.lineCount = 6;
        GameScreen.slotMachine.betPerLine = 3;
        GameScreen.slotMachine.winAmount = 0;
        GameScreen.slotMachine.shownWin = 0;
        GameScreen.slotMachine.shownCredit = 1000;
        GameScreen.slotMachine.spinFlagP = false;
        GameScreen.slotMachine.dropping = false;
        GameScreen.slotMachine.lineDisplay = false;
        GameScreen.slotMachine.bonusTimer = 0;
        GameScreen.slotMachine.bonusStarted = false;
        GameScreen.slotMachine.jackpotActive = false;
        GameScreen.slotMachine.winCredit = 0;
        GameScreen.slotMachine.bonusMode = false;
        GameScreen.bonusBoard.active = false;
        GameScreen.bonusBoard.selected = false;
        GameScreen.bonusBoard.ready = false;
        GameScreen.slotMachine.winTimer = 0;
        GameScreen.slotMachine.endFlag = false;
    }

    /**
     * A cooldown of 1 makes handlePointer ignore taps until update has run once more. This keeps
     * the tap that advanced the stage from also acting on the new one.
     */
    public final void nextStage() {
        cooldown = 1;
        timer = 5000;
        stage++;
        // Stage 7 gets 5 update ticks during which taps cannot shorten its message.
        if (stage == 7) {
            bonusTime = 5;
        }
        showMessage();
        cooldown = 1;
    }

    /**
     * Runs the entry action for the current stage and shows its text, if it has any. Stages
     * without text leave s empty, so no box is shown.
     */
    public final void showMessage() {
        String s = "";
        switch (stage) {
            case 1:
                activate();
                s = Assets.texts[0].getString(73);
                break;
            case 2:
                s = Assets.texts[0].getString(74);
                break;
            case 3:
                s = Assets.texts[0].getString(75);
                break;
            case 4:
                s = Assets.texts[0].getString(76);
                break;
            case 5:
                s = Assets.texts[0].getString(77);
                break;
            // Stage 6 arms a 5-tick countdown that update only runs once lineCount is 9. It then
            // shares the idle-timer setup with the other button-waiting stages.
            case 6:
                bonusTime = 5;
            // fall through
            case 9:
            case 12:
            case 20:
            case 23:
                setTimers();
                break;
            case 7:
                activate();
                s = Assets.texts[0].getString(78);
                break;
            case 8:
                s = Assets.texts[0].getString(79);
                break;
            case 10:
                activate();
                s = Assets.texts[0].getString(80);
                break;
            case 11:
                s = Assets.texts[0].getString(81);
                break;
            case 14:
                GameScreen.slotMachine.evaluateSpin();
                break;
            case 15:

                // Resets the gamble flags before entering the gamble choice. The win only flashes
                // when there is a win to show.
                GameScreen.slotMachine.gambleLocked = true;
                GameScreen.slotMachine.gambleUsed = false;
                GameScreen.slotMachine.gambleMode = false;
                GameScreen.slotMachine.enterGambleChoice();
                if (GameScreen.slotMachine.winAmount > 0) {
                    GameScreen.slotMachine.startFlash(0);
                }
                break;
            case 16:
                GameScreen.slotMachine.enterPayout();
                break;
            case 17:
                activate();
                GameScreen.slotMachine.beginPick();
                GameScreen.slotMachine.winTimer = 0;
                GameScreen.slotMachine.endFlag = false;
                s = Assets.texts[0].getString(82);
                break;
            case 18:
                s = Assets.texts[0].getString(83);
                break;
            case 19:
                s = Assets.texts[0].getString(84);
                break;
            case 21:
                GameScreen.slotMachine.enterPayout();
                break;
            case 22:
                activate();
                setTimers();
                s = Assets.texts[0].getString(85);
                break;
            case 25:
                active = false;
                GameScreen.slotMachine.winCredit = 0;
                GameScreen.slotMachine.bonusMode = false;
                GameScreen.bonusBoard.active = false;
                GameScreen.slotMachine.returnToIdle();
                break;
            default:
                break;
        }
        // Only non-empty text opens the message box, which is created once and reused.
        if (s.compareTo("") != 0) {
            // Uses seven eighths of the message width, so 240 gives 240 - 30 = 210.
            int w = GameScreen.messageWidth - (GameScreen.messageWidth >> 3);
            if (GameScreen.textBox == null) {
                GameScreen.textBox = new MessageBox(GameScreen.font);
            }
            GameScreen.textBox.show(s, w);
        }
    }

    private void setTimers() {
        idleTime = 300;
        visible = true;
        ready = true;
        idleLimit = 300;
    }

    /**
     * dt is in milliseconds. Message stages count timer down from 5000. When it runs out, the
     * timer is reloaded and the stage is marked complete, which blocks further taps. Stages with
     * no case here do not change in update.
     */
    public final void update(long dt) {
        if (active) {
            switch (stage) {
                case 0:
                    timer = (int)(timer - dt);
                    if (timer <= 0) {
                        waiting = false;
                        complete = false;
                        scrollOffset = -(GameView.screenWidth + (GameView.screenWidth >> 2));
                        nextStage();
                    }
                    break;
                case 1:
                    timer = (int)(timer - dt);
                    if (timer <= 0) {
                        timer = 5000;
                        waitForInput();
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    timer = (int)(timer - dt);
                    if (timer <= 0) {
                        timer = 5000;
                        waitForInput();
                    }
                    break;
                case 6:
                    // Stage 6 advances only after lineCount reaches 9, and then only after 5 more
                    // ticks.
                    if (GameScreen.slotMachine.lineCount == 9 && bonusTime > 0) {
                        bonusTime--;
                        if (bonusTime <= 0) {
                            waiting = false;
                            complete = false;
                            scrollOffset = -(GameView.screenWidth + (GameView.screenWidth >> 2));
                            nextStage();
                        }
                    }
                    break;
                case 7:
                    // Stage 7 spends its tap-blocking ticks, then times out like stage 8.
                    // bonusTime may go below zero, which still counts as spent.
                    bonusTime--;
                    // fall through
                case 8:
                    timer = (int)(timer - dt);
                    if (timer <= 0) {
                        timer = 5000;
                        waitForInput();
                    }
                    break;
                case 9:
                    if (GameScreen.slotMachine.betPerLine == 5) {
                        waiting = false;
                        complete = false;
                        scrollOffset = -(GameView.screenWidth + (GameView.screenWidth >> 2));
                        nextStage();
                    }
                    break;
                case 10:
                case 11:
                    timer = (int)(timer - dt);
                    if (timer <= 0) {
                        timer = 5000;
                        waitForInput();
                    }
                    break;
                case 12:
                    // Stage 12 advances as soon as the coin drop starts, so stage 13 runs the
                    // drop.
                    if (GameScreen.slotMachine.dropping) {
                        nextStage();
                    }
                    break;
                case 13:
                    if (GameScreen.slotMachine.dropping) {
                        GameScreen.slotMachine.tickCoinDrop(dt);
                    } else if (!GameScreen.slotMachine.spinFlagP) {
                        // Counts 1 at the first non-zero hold offset and stops there. The stage
                        // advances only once the drop has ended, no spin is flagged, and all three
                        // offsets are zero.
                        int count = 0;
                        for (int i = 0; i < 3; i++) {
                            if (GameScreen.slotMachine.holdOffsets[i] != 0) {
                                count++;
                                break;
                            }
                        }
                        if (count == 0) {
                            nextStage();
                        }
                    }
                    break;
                case 15:
                    GameScreen.slotMachine.tickSpinDelay(dt);
                    break;
                case 16:
                    GameScreen.slotMachine.tickPayoutCountdown(dt);
                    break;
                case 17:
                case 18:
                case 19:
                    timer = (int)(timer - dt);
                    if (timer <= 0) {
                        timer = 5000;
                        waitForInput();
                    }
                    break;
                case 20:
                    // Advances as soon as either gamble side has been chosen.
                    if (GameScreen.slotMachine.pressedE || GameScreen.slotMachine.pressedF) {
                        nextStage();
                    }
                    break;
                case 21:
                    GameScreen.slotMachine.tickPayoutCountdown(dt);
                    break;
                case 22:
                    timer = (int)(timer - dt);
                    if (timer <= 0) {
                        timer = 5000;
                        waitForInput();
                    }
                    break;
                case 23:
                    if (GameScreen.slotMachine.pressedD) {
                        nextStage();
                    }
                    break;
            }
            // The cooldown only runs down while the controller is active.
            if (cooldown > 0) {
                cooldown--;
            }
        }
    }

    /**
     * Slides a message in from the right edge and blocks taps while it is waiting. Speed and
     * target get defaults only while they are zero: for a width of 240, speed 120 and target -(240
     * + 80) = -320.
     */
    public final void activate() {
        if (GameScreen.slideSpeed == 0) {
            GameScreen.slideSpeed = GameView.screenWidth >> 1;
        }
        if (GameScreen.slideTarget == 0) {
            GameScreen.slideTarget = -(GameView.screenWidth + GameView.screenWidth / 3);
        }
        waiting = true;
        complete = false;
        scrollOffset = GameView.screenWidth;
    }

    /**
     * Marks the message as done. complete then blocks taps in handlePointer.
     */
    private void waitForInput() {
        if (GameScreen.slideSpeed == 0) {
            GameScreen.slideSpeed = GameView.screenWidth >> 1;
        }
        waiting = false;
        complete = true;
    }

    public final void handlePointer(int x, int y) {
        // Taps are ignored during screen fades, while a message slides or is done, and for one
        // tick after a stage change.
        if (GameScreen.fadingOut || GameScreen.fadingIn || waiting || complete) {
            return;
        }
        if (cooldown > 0) {
            return;
        }

        boolean handled = false;

        switch (stage) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
            case 11:
            case 17:
            case 18:
            case 19:
            case 22:
                // A tap cuts the remaining message time to 50 ms, except while stage 7 still has
                // bonus ticks left.
                if (bonusTime <= 0 && timer > 50) {
                    timer = 50;
                }
                break;
            case 6:
                if (GameScreen.isInside(GameScreen.slotMachine.maxBetButton, x, y)) {
                    if (GameScreen.slotMachine.lineCount < 9) {
                        GameScreen.slotMachine.pressLines();
                        // Forces 9 lines if pressing the lines button left 3 or fewer.
                        if (GameScreen.slotMachine.lineCount <= 3) {
                            GameScreen.slotMachine.lineCount = 9;
                        }
                    }
                } else {
                    handled = true;
                }
                break;
            case 9:
                if (GameScreen.isInside(GameScreen.slotMachine.betUpButton, x, y)) {
                    if (GameScreen.slotMachine.betPerLine > 0) {
                        GameScreen.slotMachine.pressBetDown();
                    }
                } else if (GameScreen.isInside(GameScreen.slotMachine.betDownButton, x, y)) {
                    if (GameScreen.slotMachine.betPerLine < 5) {
                        GameScreen.slotMachine.pressBetUp();
                        // Caps the bet at 5, the value that stage 9 waits for.
                        if (GameScreen.slotMachine.betPerLine > 5) {
                            GameScreen.slotMachine.betPerLine = 5;
                        }
                    }
                } else {
                    handled = true;
                }
                break;
            case 12:
                if (GameScreen.isInside(GameScreen.slotMachine.spinButton, x, y)) {
                    GameScreen.slotMachine.collectWin(true, true);
                } else {
                    handled = true;
                }
                break;
            case 13:
                handled = true;
                break;
            case 15:
                // Skips the blink animation ahead to frame 9.
                if (GameScreen.slotMachine.blinkFrame < 9) {
                    GameScreen.slotMachine.blinkFrame = 9;
                }
                break;
            case 16:
            case 21:
                // Shortens the payout countdown to 50 so a tap hurries it along.
                if (GameScreen.slotMachine.bonusTimer > 50) {
                    GameScreen.slotMachine.bonusTimer = 50;
                }
                break;
            case 20:
                if (GameScreen.isInside(GameScreen.slotMachine.leftStopButton, x, y)) {
                    // Each gamble side is taken only once. Setting the flag also lets update
                    // advance stage 20.
                    if (!GameScreen.slotMachine.pressedE) {
                        GameScreen.slotMachine.pressedE = true;
                        GameScreen.slotMachine.pickIndex = 9 + RandomUtil.nextInt(7);
                        GameScreen.slotMachine.pressDoubleHigh();
                    }
                } else if (GameScreen.isInside(GameScreen.slotMachine.rightStopButton, x, y)) {
                    if (!GameScreen.slotMachine.pressedF) {
                        GameScreen.slotMachine.pressedF = true;
                        GameScreen.slotMachine.pickIndex = 1 + RandomUtil.nextInt(7);
                        GameScreen.slotMachine.pressDoubleLow();
                    }
                } else {
                    handled = true;
                }
                break;
            case 23:
                if (GameScreen.isInside(GameScreen.slotMachine.autoButton, x, y)) {
                    // Spins before advancing, so stage 24 begins with the spin under way.
                    GameScreen.slotMachine.pressSpin();
                    nextStage();
                } else {
                    handled = true;
                }
                break;
        }

        // Taps the stage did not use are passed on as button flags. The first rectangle that
        // contains the point wins, so overlapping buttons resolve in this order.
        if (handled) {
            if (GameScreen.isInside(GameScreen.slotMachine.spinButton, x, y)) {
                GameScreen.slotMachine.linesDirty = true;
            } else if (GameScreen.isInside(GameScreen.slotMachine.maxBetButton, x, y)) {
                GameScreen.slotMachine.rightPressed = true;
            } else if (GameScreen.isInside(GameScreen.slotMachine.betUpButton, x, y)) {
                GameScreen.slotMachine.leftPressed = true;
            } else if (GameScreen.isInside(GameScreen.slotMachine.betDownButton, x, y)) {
                GameScreen.slotMachine.pressedC = true;
            } else if (GameScreen.isInside(GameScreen.slotMachine.autoButton, x, y)) {
                GameScreen.slotMachine.pressedD = true;
            } else if (GameScreen.isInside(GameScreen.slotMachine.leftStopButton, x, y)) {
                GameScreen.slotMachine.pressedE = true;
            } else if (GameScreen.isInside(GameScreen.slotMachine.rightStopButton, x, y)) {
                GameScreen.slotMachine.pressedF = true;
            }
        }
    }

    /**
     * Draws the one button picked by layer, 0 to 5. Any other value draws nothing.
     */
    public static void paintLayer(Graphics g, int layer, boolean press, boolean hold) {
        if (layer == 0) GameScreen.slotMachine.drawSpinButton(g, true);
        if (layer == 1) GameScreen.slotMachine.drawCreditButton(g, true, press, hold);
        if (layer == 2) GameScreen.slotMachine.drawButtonPair(g, true, press, hold);
        if (layer == 3) GameScreen.slotMachine.drawWinButton(g, true, press, hold);
        if (layer == 4) GameScreen.slotMachine.drawGambleButtons(g, true, press, hold);
        if (layer == 5) GameScreen.slotMachine.drawMaxButton(g, true, press, hold);
    }

    public static void paintAll(Graphics g, int arg) {
        GameScreen.slotMachine.drawSlotRects(g, arg);
        GameScreen.slotMachine.drawCounter(g, arg);
        GameScreen.slotMachine.drawLabel(g, arg);
    }

}
