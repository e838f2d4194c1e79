/*
 * Runs a numbered sequence of stages over the shared slot machine in GameCore: each stage either
 * counts down a timer, waits for the machine to reach some state, or waits for the player to use
 * one control. nextStage raises the number and calls showMessage, which sets that stage up by
 * wrapping its text, sliding the panel in, or starting a spin, gamble or win count. update, given
 * the elapsed milliseconds, decides when a stage is done. handlePointer and press are the touch
 * and key routes to the same stage actions. reset must run first, since update does nothing until
 * active is set.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameCore;
import sk.minotra.game.KeyInput;
import sk.minotra.game.RandomUtil;
import sk.minotra.text.TextBox;

public final class StageController {
    /**
     * Horizontal position of the message panel: one screen width after activate, and minus one and
     * a quarter widths when a stage advances on its own; with width 240 that is 240 and -300.
     */
    public int scrollOffset = 0;
    public int stage = 0;
    /**
     * Milliseconds left in the stage countdown; nextStage starts it at 5000.
     */
    public int timer = 0;
    public int idleTime = 0;
    public int idleLimit = 0;
    public int threshold = 0;
    public int[] buffer;
    /**
     * Counts down updates in stage 7 and qualifying updates in stage 6; taps and fire cannot
     * shorten a countdown until it is 0 or below.
     */
    private int bonusTime = 0;
    public boolean active = false;
    public boolean visible = true;
    public boolean ready = true;
    /**
     * waiting is set by activate and complete by waitForInput when a countdown ends; either one
     * blocks handlePointer and press.
     */
    public boolean waiting = false;
    public boolean complete = false;
    /**
     * Set to 1 on every stage change and lowered at the end of each active update, so a change
     * made inside update blocks no input, while one made by collecting in stage 23 blocks it until
     * the next update.
     */
    private int cooldown = 0;


    /**
     * Stage 0 with timer 0 makes the first active update advance straight to stage 1. The machine
     * starts with 1000 credit, 6 lines and a bet of 3, which stages 6 and 9 then have the player
     * raise to 9 lines and a bet of 5.
     */
    public final void reset() {
        cooldown = 0;
        bonusTime = 0;
        timer = 0;
        stage = 0;
        active = true;
        waiting = false;
        complete = false;
        scrollOffset = -(Screen.width + (Screen.width >> 2));
        GameCore.slotMachine.credit = 1000;
        GameCore.slotMachine.activeLines = 6;
        GameCore.slotMachine.betPerLine = 3;
        GameCore.slotMachine.winAmount = 0;
        GameCore.slotMachine.displayedWin = 0;
        GameCore.slotMachine.displayedCredit = 1000;
        GameCore.slotMachine.stopRequested = false;
        GameCore.slotMachine.reelsSpinning = false;
        GameCore.slotMachine.bonusDelayActive = false;
        GameCore.slotMachine.coinTimer = 0;
        GameCore.slotMachine.bonusCountdownActive = false;
        GameCore.slotMachine.bonusWaitActive = false;
        GameCore.slotMachine.bonusLevel = 0;
        GameCore.slotMachine.bonusActive = false;
        GameCore.cellBoard.active = false;
        GameCore.cellBoard.timerRunning = false;
        GameCore.cellBoard.finished = false;
        GameCore.slotMachine.winHighlightTimer = 0;
        GameCore.slotMachine.introActive = false;
    }

    public final void nextStage() {
        cooldown = 1;
        timer = 5000;
        stage++;
        // Stage 7's five-update delay is armed here; update lowers it each frame in that stage.
        if (stage == 7) {
            bonusTime = 5;
        }
        showMessage();
        // Set again after showMessage has set the stage up, so cooldown is 1 when this call
        // returns.
        cooldown = 1;
    }

    public final void showMessage() {
        // Stays empty for stages without text, which then leave the last wrapped text in
        // messageLines.
        String s = "";
        switch (stage) {
            case 1:
                // Stages 1, 7, 10, 17 and 22 also call activate to slide the panel in; the other
                // text stages keep the panel already shown.
                activate();
                // Text entries 73 to 85 hold the messages, one per text stage in stage order.
                s = GameAssets.sounds[0].getText(73);
                break;
            case 2:
                s = GameAssets.sounds[0].getText(74);
                break;
            case 3:
                s = GameAssets.sounds[0].getText(75);
                break;
            case 4:
                s = GameAssets.sounds[0].getText(76);
                break;
            case 5:
                s = GameAssets.sounds[0].getText(77);
                break;
            // Stage 6 arms a 5-tick countdown that update only runs once activeLines is 9. It then
            // shares the idle-timer setup with the other button-waiting stages.
            case 6:
                bonusTime = 5;
            // fall through
            case 9:
            case 12:
            case 20:
            case 23:
                // These stages wait on a control or machine state instead of a countdown.
                setTimers();
                break;
            case 7:
                activate();
                s = GameAssets.sounds[0].getText(78);
                break;
            case 8:
                s = GameAssets.sounds[0].getText(79);
                break;
            case 10:
                activate();
                s = GameAssets.sounds[0].getText(80);
                break;
            case 11:
                s = GameAssets.sounds[0].getText(81);
                break;
            case 14:
                // The spin starts here; update has no case for this stage.
                GameCore.slotMachine.spin();
                break;
            case 15:

                // Prepares the reel animation that stage 15's update ticks; the win flash starts
                // only when the spin paid out.
                GameCore.slotMachine.stopAfterWin = true;
                GameCore.slotMachine.retryPending = false;
                GameCore.slotMachine.betEnabled = false;
                GameCore.slotMachine.startReelFlash();
                if (GameCore.slotMachine.winAmount > 0) {
                    GameCore.slotMachine.startFlash(0);
                }
                break;
            case 16:
                GameCore.slotMachine.startWinCount();
                break;
            case 17:
                activate();
                GameCore.slotMachine.startGamble();
                GameCore.slotMachine.winHighlightTimer = 0;
                GameCore.slotMachine.introActive = false;
                s = GameAssets.sounds[0].getText(82);
                break;
            case 18:
                s = GameAssets.sounds[0].getText(83);
                break;
            case 19:
                s = GameAssets.sounds[0].getText(84);
                break;
            case 21:
                GameCore.slotMachine.startWinCount();
                break;
            case 22:
                activate();
                setTimers();
                s = GameAssets.sounds[0].getText(85);
                break;
            case 25:
                // Ends the sequence: with active false update does nothing, and the machine is set
                // back to idle.
                active = false;
                GameCore.slotMachine.bonusLevel = 0;
                GameCore.slotMachine.bonusActive = false;
                GameCore.cellBoard.active = false;
                GameCore.slotMachine.resetToIdle();
                break;
            default:
                break;
        }
        if (s.compareTo("") != 0) {
            // Wraps to seven eighths of the message box width, e.g. 175 pixels for a box 200 wide;
            // the TextBox is made on first use and reused.
            int w = GameCore.messageBox.width - (GameCore.messageBox.width >> 3);
            if (GameCore.messageLines == null) {
                GameCore.messageLines = new TextBox(GameCore.font);
            }
            GameCore.messageLines.setText(s, w);
        }
    }

    private void setTimers() {
        idleTime = 300;
        visible = true;
        ready = true;
        idleLimit = 300;
    }

    /**
     * A countdown that runs out does not change the stage here: waitForInput marks it complete and
     * the timer restarts at 5000.
     */
    public final void update(long dt) {
        if (active) {
            switch (stage) {
                case 0:
                    // reset's timer of 0 makes the first update take this branch.
                    timer = (int)(timer - dt);
                    if (timer <= 0) {
                        waiting = false;
                        complete = false;
                        scrollOffset = -(Screen.width + (Screen.width >> 2));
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
                    // Stage 6 advances only after activeLines reaches 9, and then only after 5 more
                    // ticks.
                    if (GameCore.slotMachine.activeLines == 9 && bonusTime > 0) {
                        bonusTime--;
                        if (bonusTime <= 0) {
                            waiting = false;
                            complete = false;
                            scrollOffset = -(Screen.width + (Screen.width >> 2));
                            nextStage();
                        }
                    }
                    break;
                case 7:
                    // After 5 updates in stage 7 this reaches 0 and fire or taps may cut the
                    // countdown; it keeps falling below 0 and stays there for later stages.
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
                    // Advances once the bet reaches 5, whether raised by tap or by key.
                    if (GameCore.slotMachine.betPerLine == 5) {
                        waiting = false;
                        complete = false;
                        scrollOffset = -(Screen.width + (Screen.width >> 2));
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
                    if (GameCore.slotMachine.reelsSpinning) {
                        nextStage();
                    }
                    break;
                case 13:
                    if (GameCore.slotMachine.reelsSpinning) {
                        GameCore.slotMachine.tickReelStop(dt);
                    } else if (!GameCore.slotMachine.stopRequested) {
                        // The loop stops at the first non-zero kick offset, so count is 0 or 1 and
                        // only tells whether any reel still has one; the stage advances once all
                        // three are 0 and no stop is pending.
                        int count = 0;
                        for (int i = 0; i < 3; i++) {
                            if (GameCore.slotMachine.reelKickOffsets[i] != 0) {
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
                    // Stage 15 has no exit here; the reel animation ticks while taps or fire can
                    // jump stepCount to 9.
                    GameCore.slotMachine.tickReelFrame(dt);
                    break;
                case 16:
                    GameCore.slotMachine.tickWinCount(dt);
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
                    // Either gamble choice, by tap or key, ends this stage.
                    if (GameCore.slotMachine.requestGamble || GameCore.slotMachine.requestDouble) {
                        nextStage();
                    }
                    break;
                case 21:
                    GameCore.slotMachine.tickWinCount(dt);
                    break;
                case 22:
                    timer = (int)(timer - dt);
                    if (timer <= 0) {
                        timer = 5000;
                        waitForInput();
                    }
                    break;
                case 23:
                    if (GameCore.slotMachine.requestInfo) {
                        nextStage();
                    }
                    break;
            }
            if (cooldown > 0) {
                cooldown--;
            }
        }
    }

    /**
     * Sets the slide step and target only when they are 0, keeping values already in GameCore;
     * with width 240 the defaults are 120 and -320. waiting then blocks input until a stage change
     * or waitForInput clears it.
     */
    public final void activate() {
        if (GameCore.slideStep == 0) {
            GameCore.slideStep = Screen.width >> 1;
        }
        if (GameCore.slideTarget == 0) {
            GameCore.slideTarget = -(Screen.width + Screen.width / 3);
        }
        waiting = true;
        complete = false;
        scrollOffset = Screen.width;
    }

    /**
     * Unlike activate, this leaves the panel offset and slide target alone.
     */
    private void waitForInput() {
        if (GameCore.slideStep == 0) {
            GameCore.slideStep = Screen.width >> 1;
        }
        waiting = false;
        complete = true;
    }

    public final void handlePointer(int x, int y) {
        // Taps count only while the panel is at rest, the stage is neither waiting nor complete,
        // and the cooldown is over.
        if (GameCore.slidingOut || GameCore.slidingIn || waiting || complete) {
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
                // A tap cuts the countdown to 50 ms so the next updates finish it; it does nothing
                // while bonusTime is positive, as in the first 5 updates of stage 7.
                if (bonusTime <= 0 && timer > 50) {
                    timer = 50;
                }
                break;
            case 6:
                if (GameCore.slotMachine.betArea.contains(x, y)) {
                    if (GameCore.slotMachine.activeLines < 9) {
                        GameCore.slotMachine.cycleLines();
                        // If cycling leaves 3 lines or fewer, the count goes straight to 9, the
                        // value this stage waits for.
                        if (GameCore.slotMachine.activeLines <= 3) {
                            GameCore.slotMachine.activeLines = 9;
                        }
                    }
                } else {
                    // Taps off the stage's own control set handled and reach the request mapping
                    // below.
                    handled = true;
                }
                break;
            case 9:
                if (GameCore.slotMachine.nudgeLeftArea.contains(x, y)) {
                    if (GameCore.slotMachine.betPerLine > 0) {
                        GameCore.slotMachine.betDown();
                    }
                } else if (GameCore.slotMachine.nudgeRightArea.contains(x, y)) {
                    if (GameCore.slotMachine.betPerLine < 5) {
                        GameCore.slotMachine.betUp();
                        if (GameCore.slotMachine.betPerLine > 5) {
                            GameCore.slotMachine.betPerLine = 5;
                        }
                    }
                } else {
                    handled = true;
                }
                break;
            case 12:
                if (GameCore.slotMachine.startArea.contains(x, y)) {
                    GameCore.slotMachine.requestSpin(true, true);
                } else {
                    handled = true;
                }
                break;
            case 13:
                handled = true;
                break;
            case 15:
                if (GameCore.slotMachine.stepCount < 9) {
                    GameCore.slotMachine.stepCount = 9;
                }
                break;
            case 16:
            case 21:
                if (GameCore.slotMachine.coinTimer > 50) {
                    GameCore.slotMachine.coinTimer = 50;
                }
                break;
            case 20:
                if (GameCore.slotMachine.gambleHighArea.contains(x, y)) {
                    if (!GameCore.slotMachine.requestGamble) {
                        GameCore.slotMachine.requestGamble = true;
                        // Each gamble button acts once: its request flag guards against a second
                        // draw and is what update checks to leave stage 20. The high choice draws
                        // its card from 9 upward, the low one from 1.
                        GameCore.slotMachine.gambleCard = 9 + RandomUtil.nextNonNegative(7);
                        GameCore.slotMachine.guessHigh();
                    }
                } else if (GameCore.slotMachine.gambleLowArea.contains(x, y)) {
                    if (!GameCore.slotMachine.requestDouble) {
                        GameCore.slotMachine.requestDouble = true;
                        GameCore.slotMachine.gambleCard = 1 + RandomUtil.nextNonNegative(7);
                        GameCore.slotMachine.guessLow();
                    }
                } else {
                    handled = true;
                }
                break;
            case 23:
                if (GameCore.slotMachine.collectArea.contains(x, y)) {
                    // The stage advances here, not in update, so cooldown stays 1 until the next
                    // update.
                    GameCore.slotMachine.collect();
                    nextStage();
                } else {
                    handled = true;
                }
                break;
        }

        // A tap the stage did not consume sets the machine's request flag for the first area in
        // this order that contains it; a tap outside all of them sets nothing.
        if (handled) {
            if (GameCore.slotMachine.startArea.contains(x, y)) {
                GameCore.slotMachine.requestLines = true;
            } else if (GameCore.slotMachine.betArea.contains(x, y)) {
                GameCore.slotMachine.requestBetUp = true;
            } else if (GameCore.slotMachine.nudgeLeftArea.contains(x, y)) {
                GameCore.slotMachine.requestBetDown = true;
            } else if (GameCore.slotMachine.nudgeRightArea.contains(x, y)) {
                GameCore.slotMachine.requestHalve = true;
            } else if (GameCore.slotMachine.collectArea.contains(x, y)) {
                GameCore.slotMachine.requestInfo = true;
            } else if (GameCore.slotMachine.gambleHighArea.contains(x, y)) {
                GameCore.slotMachine.requestGamble = true;
            } else if (GameCore.slotMachine.gambleLowArea.contains(x, y)) {
                GameCore.slotMachine.requestDouble = true;
            }
        }
    }

    /**
     * Keys of the stages, as handlePointer takes taps: fire acts on the button the stage points
     * at; left and right pick one of the two bet arrows, up and down one of the two gamble buttons.
     */
    public final void press(int key) {
        if (GameCore.slidingOut || GameCore.slidingIn || waiting || complete) {
            return;
        }
        if (cooldown > 0) {
            return;
        }
        SlotMachine machine = GameCore.slotMachine;
        // Held keys count too: KeyInput action codes, or the number keys 5, 4, 6, 2 and 8 by their
        // standard codes 53, 52, 54, 50 and 56.
        boolean fire = KeyInput.isFire(key) || KeyInput.isActionHeld(5) || KeyInput.isKeyHeld(53);
        boolean left = KeyInput.isActionHeld(3) || KeyInput.isKeyHeld(52);
        boolean right = KeyInput.isActionHeld(4) || KeyInput.isKeyHeld(54);
        boolean up = KeyInput.isActionHeld(1) || KeyInput.isKeyHeld(50);
        boolean down = KeyInput.isActionHeld(2) || KeyInput.isKeyHeld(56);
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
                if (fire && bonusTime <= 0 && timer > 50) {
                    timer = 50;
                }
                break;
            case 6:
                // Unlike a tap, fire cycles the lines here without needing a button area.
                if (fire && machine.activeLines < 9) {
                    machine.cycleLines();
                    if (machine.activeLines <= 3) {
                        machine.activeLines = 9;
                    }
                }
                break;
            case 9:
                if (left || right) {
                    // Left and right only select an arrow, 3 for lowering and 2 for raising; on
                    // fire any index other than 3, even one set by another stage, raises the bet.
                    machine.menuIndex = left ? 3 : 2;
                } else if (fire) {
                    if (machine.menuIndex == 3) {
                        if (machine.betPerLine > 0) {
                            machine.betDown();
                        }
                    } else if (machine.betPerLine < 5) {
                        machine.betUp();
                        if (machine.betPerLine > 5) {
                            machine.betPerLine = 5;
                        }
                    }
                }
                break;
            case 12:
                if (fire) {
                    machine.requestSpin(true, true);
                }
                break;
            case 15:
                if (fire && machine.stepCount < 9) {
                    machine.stepCount = 9;
                }
                break;
            case 16:
            case 21:
                if (fire && machine.coinTimer > 50) {
                    machine.coinTimer = 50;
                }
                break;
            case 20:
                if (up || down) {
                    // Up selects the high button (5) and down the low one (6); fire guesses low
                    // only for index 6, so any other index picks high.
                    machine.menuIndex = up ? 5 : 6;
                } else if (fire) {
                    if (machine.menuIndex != 6) {
                        if (!machine.requestGamble) {
                            machine.requestGamble = true;
                            machine.gambleCard = 9 + RandomUtil.nextNonNegative(7);
                            machine.guessHigh();
                        }
                    } else if (!machine.requestDouble) {
                        machine.requestDouble = true;
                        machine.gambleCard = 1 + RandomUtil.nextNonNegative(7);
                        machine.guessLow();
                    }
                }
                break;
            case 23:
                if (fire) {
                    machine.collect();
                    nextStage();
                }
                break;
        }
    }

    /**
     * Draws one control by layer number, 0 to 5; any other number draws nothing. Each draw gets
     * true as its first argument, and the buttons also get press and hold.
     */
    public static void paintLayer(Graphics g, int layer, boolean press, boolean hold) {
        if (layer == 0) GameCore.slotMachine.drawCard(g, true);
        if (layer == 1) GameCore.slotMachine.drawBetButton(g, true, press, hold);
        if (layer == 2) GameCore.slotMachine.drawArrowButtons(g, true, press, hold);
        if (layer == 3) GameCore.slotMachine.drawCollectButton(g, true, press, hold);
        if (layer == 4) GameCore.slotMachine.drawGambleButtons(g, true, press, hold);
        if (layer == 5) GameCore.slotMachine.drawStartButton(g, true, press, hold);
    }

    /**
     * Draws the frame first, so the value and label land on top of it.
     */
    public static void paintAll(Graphics g, int arg) {
        GameCore.slotMachine.drawDisplayFrame(g, arg);
        GameCore.slotMachine.drawDisplayValue(g, arg);
        GameCore.slotMachine.drawDisplayLabel(g, arg);
    }

}
