/*
 * Runs a scripted walkthrough of the slot machine as a numbered stage sequence kept in static
 * fields. reset prepares the machine, updateStage is ticked with elapsed milliseconds, updateSlide
 * moves the message panel, and paint draws that panel and the controls for the current stage.
 * handleInput lets a key shorten a message, or perform the one action an interactive stage waits
 * for. Every stage change goes through advanceStage, which calls showStageText to load the stage's
 * message and set SlotMachine's menu focus. Timed message stages end by sliding the panel out, and
 * the panel reaching its off-screen spot is what advances them.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameScreen;
import sk.minotra.b.Dice;
import sk.minotra.b.KeyInput;
import sk.minotra.b.TextBox;

public final class GameFlow {
    /**
     * Horizontal shift of the message panel in pixels: 0 is centered, GameView.width is just right
     * of the screen, and -(width + width/4) is the parked position off the left edge.
     */
    public static int  slideOffset  = 0;
    /**
     * Current walkthrough step; 0 waits on stageTimer, 25 ends the walkthrough, and each value
     * selects behaviour in showStageText, updateStage, paint and handleInput.
     */
    public static int  stage        = 0;
    /**
     * Milliseconds left before a timed message stage starts sliding out; advanceStage sets it to
     * 10000.
     */
    public static int  stageTimer   = 0;
    /**
     * Milliseconds until flashOn toggles next.
     */
    private static int flashTimer   = 0;
    /**
     * Milliseconds until pulseOn toggles next.
     */
    private static int pulseTimer   = 0;
    /**
     * Sum of every entry of SlotData.weights, filled by initWeights.
     */
    public static int  totalWeight  = 0;
    /**
     * Cumulative weights: entry k holds the sum of weights 0 through k.
     */
    public static int[] thresholds;
    /**
     * Update ticks left before stage 6 advances once nine lines are chosen; stage 7 also
     * decrements it.
     */
    private static int countdown    = 0;
    /**
     * Gate for updateStage; reset sets it and stage 25 clears it.
     */
    public static boolean active        = false;
    public static boolean flashOn       = true;
    public static boolean pulseOn       = true;
    /**
     * startSlideIn and startSlideOut always set slidingIn and slidingOut as an opposite pair.
     */
    public static boolean slidingIn     = false;
    public static boolean slidingOut    = false;
    /**
     * Set to 1 by advanceStage and decremented at the end of each updateStage, so keys are ignored
     * until one update has run after a stage change.
     */
    private static int cooldown     = 0;


    /**
     * Starts at stage 0 with stageTimer 0, so the first updateStage call advances straight to
     * stage 1. It also sets 6 lines at bet 3 and clears SlotMachine and BonusPicker win and bonus
     * state.
     */
    public static void reset() {
        SlotMachine.canPress = false;
        cooldown = countdown = stageTimer = stage = 0;
        active = true;
        GameFlow.slidingIn = false;
        GameFlow.slidingOut = false;
        // With width 240 this gives -(240 + 60) = -300, a quarter screen past the left edge.
        GameFlow.slideOffset = -(GameView.width + (GameView.width >> 2));
        SlotMachine.lineCount = 6;
        SlotMachine.betPerLine = 3;
        SlotMachine.winnings = 0;
        SlotMachine.displayedWin = 0;
        SlotMachine.bonusFrameTimer = 0;
        SlotMachine.bonusFrame = 0;
        SlotMachine.bonusShowing = false;
        SlotMachine.resultPending = false;
        SlotMachine.bonusLevel = 0;
        SlotMachine.bonusActive = false;
        BonusPicker.active = false;
        BonusPicker.pending = false;
        BonusPicker.started = false;
    }

    /**
     * Builds a running total of the first 11 weights, so SlotData.weights needs at least 11
     * entries; for weights 5, 3, 2, ... thresholds begins 5, 8, 10. totalWeight sums the whole
     * array, so it equals thresholds[10] only when the array has exactly 11 entries.
     */
    public static void initWeights() {
        thresholds = new int[11];
        for (int k = 0; k < 11; k++) {
            if (k == 0) {
                thresholds[k] = SlotData.weights[0];
            } else {
                thresholds[k] = thresholds[k - 1] + SlotData.weights[k];
            }
        }
        totalWeight = 0;
        for (int k = 0; k < SlotData.weights.length; k++) {
            totalWeight += SlotData.weights[k];
        }
    }

    /**
     * Every stage starts with a 10-second message time and a one-update input block, and its setup
     * is applied at once through showStageText.
     */
    public static void advanceStage() {
        cooldown = 1;
        stageTimer = 10000;
        stage++;
        // Stage 7 starts with a fresh countdown of 5, which its updateStage case decrements.
        if (stage == 7) {
            countdown = 5;
        }
        showStageText();
    }

    /**
     * The first switch picks the stage's message and runs its entry side effects. The second
     * switch gives interactive stages their menu focus and enables pressing.
     */
    public static void showStageText() {
        String msg = "";
        switch (stage) {
            // Stage 1 is entered from stage 0 through updateStage rather than through a slide-out,
            // so it has to start its own slide-in here. Stages 7 and 10 follow stages that also
            // advance directly in updateStage.
            case 1: {
                startSlideIn();
                // Messages for stages 1 to 11 and 17 to 22 are strings 73 to 85 of the first text
                // resource, in stage order.
                msg = ResourceCache.textResources[0].getString(73);
                break;
            }
            case 2: {
                msg = ResourceCache.textResources[0].getString(74);
                break;
            }
            case 3: {
                msg = ResourceCache.textResources[0].getString(75);
                break;
            }
            case 4: {
                msg = ResourceCache.textResources[0].getString(76);
                break;
            }
            case 5: {
                msg = ResourceCache.textResources[0].getString(77);
                break;
            }
            // Stage 6 shows no new message; it restarts the blink timers and arms the five-tick
            // countdown used once nine lines are selected.
            case 6: {
                countdown = 5;
                resetTimers();
                break;
            }
            case 7: {
                startSlideIn();
                msg = ResourceCache.textResources[0].getString(78);
                break;
            }
            case 8: {
                msg = ResourceCache.textResources[0].getString(79);
                break;
            }
            // Interactive stages 9, 12, 20 and 23 only restart the blink timers here; their menu
            // focus comes from the second switch.
            case 9:
            case 12:
            case 20:
            case 23: {
                resetTimers();
                break;
            }
            case 10: {
                startSlideIn();
                msg = ResourceCache.textResources[0].getString(80);
                break;
            }
            case 11: {
                msg = ResourceCache.textResources[0].getString(81);
                break;
            }
            // Entered from stage 13 once the reels have settled.
            case 14: {
                SlotMachine.evaluateSpin();
                break;
            }
            // Locks line editing and enters the pick state; flash 0 starts only when the spin
            // produced winnings above 0.
            case 15: {
                SlotMachine.pendingPlay = true;
                SlotMachine.pendingPick = false;
                SlotMachine.linesEditable = false;
                SlotMachine.enterPickState();
                if (SlotMachine.winnings > 0) {
                    SlotMachine.startFlash(0);
                    break;
                }
                break;
            }
            case 16: {
                SlotMachine.enterWinState();
                break;
            }
            case 17: {
                startSlideIn();
                SlotMachine.rollGamble();
                msg = ResourceCache.textResources[0].getString(82);
                break;
            }
            case 18: {
                msg = ResourceCache.textResources[0].getString(83);
                break;
            }
            case 19: {
                msg = ResourceCache.textResources[0].getString(84);
                break;
            }
            case 21: {
                SlotMachine.enterWinState();
                break;
            }
            case 22: {
                startSlideIn();
                resetTimers();
                msg = ResourceCache.textResources[0].getString(85);
                break;
            }
            // Ends the walkthrough: updateStage becomes a no-op, bonus state is cleared and the
            // machine returns to idle.
            case 25: {
                active = false;
                SlotMachine.bonusLevel = 0;
                SlotMachine.bonusActive = false;
                BonusPicker.active = false;
                SlotMachine.resetToIdle();
                break;
            }
        }
        // These menuState values are the ones handleInput checks: 1 for cycling lines, 3 and 2 for
        // raising and lowering the bet, 0 for spinning, 5 and 6 for the two gamble choices, and 4
        // for collecting.
        switch (stage) {
            case 6: {
                SlotMachine.menuState = 1;
                SlotMachine.canPress = true;
                break;
            }
            case 9: {
                SlotMachine.menuState = 3;
                SlotMachine.canPress = true;
                break;
            }
            case 12: {
                SlotMachine.menuState = 0;
                SlotMachine.canPress = true;
                break;
            }
            case 20: {
                SlotMachine.menuState = 5;
                SlotMachine.canPress = true;
                break;
            }
            case 23: {
                SlotMachine.menuState = 4;
                SlotMachine.canPress = true;
                break;
            }
        }
        // Stages without a message keep the previous textBox contents. Non-empty text is wrapped
        // to three quarters of the bounds width, for example 180 px when the bounds are 240 px
        // wide.
        if (msg.compareTo("") != 0) {
            int boxW = GameScreen.bounds.width - (GameScreen.bounds.width >> 2);
            if (GameScreen.textBox == null) {
                GameScreen.textBox = new TextBox(GameScreen.font);
            }
            GameScreen.textBox.setText(msg, boxW);
        }
    }

    /**
     * Puts both blinkers in the on phase with 600 ms before their first toggle.
     */
    private static void resetTimers() {
        flashOn = true;
        pulseOn = true;
        flashTimer = pulseTimer = 600;
    }

    /**
     * flashOn toggles every 300 ms after the first 600 ms. pulseOn stays on for 600 ms and off for
     * 150 ms, because the timer is refilled according to the phase being left. Subtracting the
     * long dt from the int timers compiles because compound assignment narrows it.
     */
    public static void updateBlink(long dt) {
        flashTimer -= dt;
        if (flashTimer <= 0) {
            flashTimer = 300;
            flashOn = !flashOn;
        }
        pulseTimer -= dt;
        if (pulseTimer <= 0) {
            pulseTimer = pulseOn ? 150 : 600;
            pulseOn = !pulseOn;
        }
    }

    /**
     * Timed message stages count stageTimer down and then start the slide-out. Interactive stages
     * poll SlotMachine state and call advanceStage once the awaited action has happened.
     */
    public static void updateStage(long dt) {
        if (!active) return;
        switch (stage) {
            // Parks the panel off-screen before stage 1 slides it in.
            case 0: {
                stageTimer -= dt;
                if (stageTimer <= 0) {
                    slidingOut = slidingIn = false;
                    slideOffset = -(GameView.width + (GameView.width >> 2));
                    advanceStage();
                }
                break;
            }
            case 1: {
                stageTimer -= dt;
                if (stageTimer <= 0) {
                    // Refilling to 10000 stops this branch from firing again during the slide-out;
                    // updateSlide advances the stage once the panel is off-screen.
                    stageTimer = 10000;
                    startSlideOut();
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                stageTimer -= dt;
                if (stageTimer <= 0) {
                    stageTimer = 10000;
                    startSlideOut();
                }
                break;
            }
            // Once nine lines are chosen, pressing stops and the stage advances five updates
            // later.
            case 6: {
                if (SlotMachine.lineCount == 9) {
                    SlotMachine.canPress = false;
                    if (countdown > 0) {
                        countdown--;
                        if (countdown <= 0) {
                            slidingOut = slidingIn = false;
                            slideOffset = -(GameView.width + (GameView.width >> 2));
                            advanceStage();
                        }
                    }
                    break;
                }
                break;
            }
            // Falls through: stage 7 decrements countdown, then shares stage 8's message timer.
            case 7: {
                countdown--;
            }
            case 8: {
                stageTimer -= dt;
                if (stageTimer <= 0) {
                    stageTimer = 10000;
                    startSlideOut();
                }
                break;
            }
            // Advances on the first update after the bet per line reaches 5.
            case 9: {
                if (SlotMachine.betPerLine == 5) {
                    SlotMachine.canPress = false;
                    slidingOut = slidingIn = false;
                    slideOffset = -(GameView.width + (GameView.width >> 2));
                    advanceStage();
                    break;
                }
                break;
            }
            case 10:
            case 11: {
                stageTimer -= dt;
                if (stageTimer <= 0) {
                    stageTimer = 10000;
                    startSlideOut();
                }
                break;
            }
            // Waits until SlotMachine reports hitFlagA.
            case 12: {
                if (SlotMachine.hitFlagA) {
                    advanceStage();
                    break;
                }
                break;
            }
            // While the reels spin, their updates are driven from here. Afterwards the stage waits
            // until collecting is false and none of the three reels has a nonzero bounce, then
            // advances to stage 14.
            case 13: {
                if (SlotMachine.spinning) {
                    SlotMachine.updateSpin(dt);
                    break;
                }
                if (!SlotMachine.collecting) {
                    boolean anyBounce = false;
                    for (int k = 0; k < 3; k++) {
                        if (SlotMachine.reelBounce[k] != 0) { anyBounce = true; break; }
                    }
                    if (!anyBounce) advanceStage();
                    break;
                }
                break;
            }
            // Stages 15, 16 and 21 only forward dt to SlotMachine's own timers.
            case 15: {
                SlotMachine.updateAutoTimer(dt);
                break;
            }
            case 16: {
                SlotMachine.updateLinePulse(dt);
                break;
            }
            case 17:
            case 18:
            case 19: {
                stageTimer -= dt;
                if (stageTimer <= 0) {
                    stageTimer = 10000;
                    startSlideOut();
                }
                break;
            }
            // Waits for either hitFlagF or hitFlagG.
            case 20: {
                if (SlotMachine.hitFlagF || SlotMachine.hitFlagG) {
                    advanceStage();
                    break;
                }
                break;
            }
            case 21: {
                SlotMachine.updateLinePulse(dt);
                break;
            }
            case 22: {
                stageTimer -= dt;
                if (stageTimer <= 0) {
                    stageTimer = 10000;
                    startSlideOut();
                }
                break;
            }
            case 23: {
                if (SlotMachine.hitFlagE) {
                    advanceStage();
                    break;
                }
                break;
            }
        }
        // Runs whatever the stage, so the cooldown of 1 set by advanceStage clears on the next
        // update.
        if (cooldown > 0) {
            cooldown--;
        }
    }

    /**
     * Places the panel one width to the right and moves it left to center. slideStep defaults to a
     * quarter width, so with width 240 the offset goes 240, 180, 120, 60, 0 over four updateSlide
     * calls.
     */
    public static void startSlideIn() {
        if (GameScreen.slideStep == 0) {
            GameScreen.slideStep = GameView.width >> 2;
        }
        slidingIn = true;
        slidingOut = false;
        slideOffset = GameView.width;
    }

    /**
     * Leaves slideOffset where it is and continues moving left from there.
     */
    private static void startSlideOut() {
        if (GameScreen.slideStep == 0) {
            GameScreen.slideStep = GameView.width >> 2;
        }
        slidingIn = false;
        slidingOut = true;
    }

    /**
     * Each call moves the panel by slideStep and clamps at the target, so an overshooting step
     * lands exactly on it. A slide-out from 0 with width 240 goes 0, -60, -120, -180, -240, -300
     * over five calls.
     */
    public static void updateSlide() {
        if (slidingIn) {
            if (slideOffset != 0) {
                slideOffset -= GameScreen.slideStep;
                if (slideOffset < 0) slideOffset = 0;
            }
            if (slideOffset == 0) {
                slidingIn = false;
            }
        } else if (slidingOut) {
            int offscreen = -(GameView.width + (GameView.width >> 2));
            if (slideOffset != offscreen) {
                slideOffset -= GameScreen.slideStep;
                if (slideOffset < offscreen) slideOffset = offscreen;
            }
            if (slideOffset == offscreen) {
                slidingOut = false;
                // Reaching the off-screen spot starts the next stage; advancing into stage 24 or
                // 25 does not start a new slide-in.
                if (stage < 25) {
                    advanceStage();
                    if (stage < 24) {
                        startSlideIn();
                    }
                }
            }
        }
    }

    public static void paint(Graphics g) {
        // cx follows slideOffset so the frame and text move with the panel; cy stays at the reel
        // center.
        int cx = GameScreen.offsetX + slideOffset + (GameView.width >> 1);
        int cy = SlotMachine.reelCenterY;
        switch (stage) {
            case 1: {
                GameScreen.drawFrame(g, cx, cy, true, false, GameScreen.frameStyle);
                int lineOffset = GameScreen.font.height() >> 1;
                if (GameScreen.textBox != null) {
                    // Stage 1 stacks its first text line above popupImage and centers the whole
                    // block on cy; the screen-size tier sets the gap and the text's offset.
                    int totalBlockHeight;
                    if (GameView.width >= 480 && GameView.height >= 800) {
                        totalBlockHeight = GameScreen.popupImage.getHeight() + GameScreen.textBox.textHeight() + (GameScreen.font.height() >> 1);
                    } else if (GameView.width >= 360 && GameView.height >= 640) {
                        totalBlockHeight = GameScreen.popupImage.getHeight() + GameScreen.textBox.textHeight() + (GameScreen.font.height() >> 2);
                    } else if (GameView.width >= 320 && GameView.height >= 480) {
                        lineOffset = GameScreen.font.height() >> 2;
                        totalBlockHeight = GameScreen.popupImage.getHeight() + GameScreen.textBox.textHeight() - (GameScreen.font.height() >> 2);
                    } else if (GameView.width >= 240 && GameView.height >= 320) {
                        lineOffset = GameScreen.font.height() >> 2;
                        totalBlockHeight = GameScreen.popupImage.getHeight() + GameScreen.textBox.textHeight() - (GameScreen.font.height() >> 2);
                    } else {
                        totalBlockHeight = GameScreen.popupImage.getHeight() + GameScreen.textBox.textHeight() + (GameScreen.font.height() >> 2);
                    }
                    if (GameScreen.textBox.lineCount() > 0) {
                        GameScreen.font.drawChars(g, GameScreen.textBox.line(0).toCharArray(), cx, (cy - (totalBlockHeight >> 1)) + lineOffset, Graphics.HCENTER | Graphics.TOP);
                    }
                    g.drawImage(GameScreen.popupImage, cx, ((cy + (totalBlockHeight >> 1)) - GameScreen.popupImage.getHeight()) + (GameScreen.font.height() >> 1) + lineOffset, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            }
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
            case 22: {
                GameScreen.drawFrame(g, cx, cy, true, false, GameScreen.frameStyle);
                if (GameScreen.textBox != null) {
                    // Centers the wrapped lines vertically on cy, one font height per row, nudged
                    // down a quarter font height.
                    int textTop = (cy - (GameScreen.textBox.textHeight() >> 1)) + (GameScreen.font.height() >> 2);
                    if (GameScreen.textBox.lineCount() > 0) {
                        for (int row = 0; row < GameScreen.textBox.lineCount(); row++) {
                            GameScreen.font.drawChars(g, GameScreen.textBox.line(row).toCharArray(), cx, textTop + (row * GameScreen.font.height()), Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                }
                break;
            }
        }
        // Draws the control each stage is about. Message stages pass active true, and the
        // interactive stages waiting for input on that control pass selected true.
        switch (stage) {
            case 2: {
                SlotMachine.drawCounter(g, 4);
                break;
            }
            case 3:
            case 4:
            case 5: {
                SlotMachine.drawCounter(g, 1);
                drawSprite(g, 1, true, false);
                break;
            }
            case 6: {
                drawSprite(g, 1, false, true);
                break;
            }
            case 7:
            case 8: {
                SlotMachine.drawCounter(g, 2);
                drawSprite(g, 2, true, false);
                break;
            }
            case 9: {
                drawSprite(g, 2, false, true);
                break;
            }
            case 10: {
                SlotMachine.drawCounter(g, 3);
                break;
            }
            case 11: {
                drawSprite(g, 5, true, false);
                break;
            }
            case 12: {
                drawSprite(g, 5, true, false);
                break;
            }
            case 17: {
                SlotMachine.drawCounter(g, 0);
                break;
            }
            case 18: {
                drawSprite(g, 0, true, false);
                break;
            }
            case 19: {
                drawSprite(g, 4, true, false);
                break;
            }
            case 20: {
                drawSprite(g, 4, false, true);
                break;
            }
            case 21: {
                drawSprite(g, 0, false, true);
                break;
            }
            case 22: {
                SlotMachine.drawCounter(g, 0);
                drawSprite(g, 3, true, false);
                break;
            }
            case 23: {
                drawSprite(g, 3, false, true);
                break;
            }
        }
        // Drawn in every stage.
        SlotMachine.drawLabel(g, 2);
    }

    /**
     * Keys are ignored while a dialog or overlay is open, while the panel slides, and during the
     * cooldown after a stage change. Each stage uses the same confirm test: the key itself
     * pressed, held 5, or tapped 53.
     */
    public static void handleInput(int keyCode) {
        if (GameScreen.dialogOpen || GameScreen.overlayOpen) return;
        if (slidingIn || slidingOut) return;
        if (cooldown > 0) return;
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
            case 22: {
                // shorten the remaining display time of the current message
                if ((KeyInput.isPressed(keyCode) || KeyInput.isHeld(5) || KeyInput.isTapped(53))
                        && stageTimer > 100) {
                    // Cutting the time to 100 ms ends the message within the next updates; the
                    // check above means a press never lengthens a shorter remaining time.
                    stageTimer = 100;
                    break;
                }
                break;
            }
            // Confirm cycles the line count; any result of 3 or less becomes 9, so the stage
            // always reaches the nine lines updateStage waits for.
            case 6: {
                if ((KeyInput.isPressed(keyCode) || KeyInput.isHeld(5) || KeyInput.isTapped(53))
                        && SlotMachine.menuState == 1 && SlotMachine.lineCount < 9) {
                    SlotMachine.cycleLineCount();
                    if (SlotMachine.lineCount <= 3) {
                        SlotMachine.lineCount = 9;
                        break;
                    }
                    break;
                }
                break;
            }
            // Confirm raises the bet with focus 3, capped at 5, and lowers it with focus 2 while
            // it is above 0. Held 3 or tapped 52 moves focus to 2; held 4 or tapped 54 moves it to
            // 3.
            case 9: {
                if (KeyInput.isPressed(keyCode) || KeyInput.isHeld(5) || KeyInput.isTapped(53)) {
                    if (SlotMachine.menuState != 2) {
                        if (SlotMachine.menuState == 3 && SlotMachine.betPerLine < 5) {
                            SlotMachine.increaseBetPerLine();
                            if (SlotMachine.betPerLine > 5) {
                                SlotMachine.betPerLine = 5;
                                break;
                            }
                            break;
                        }
                    } else if (SlotMachine.betPerLine > 0) {
                        SlotMachine.decreaseBetPerLine();
                        break;
                    }
                } else if (KeyInput.isHeld(3) || KeyInput.isTapped(52)) {
                    if (SlotMachine.menuState != 2) {
                        SlotMachine.menuState = 2;
                        break;
                    }
                } else if ((KeyInput.isHeld(4) || KeyInput.isTapped(54)) && SlotMachine.menuState != 3) {
                    SlotMachine.menuState = 3;
                    break;
                }
                break;
            }
            // Pressing is disabled before the spin starts; updateStage's hitFlagA check then
            // advances the stage.
            case 12: {
                if ((KeyInput.isPressed(keyCode) || KeyInput.isHeld(5) || KeyInput.isTapped(53))
                        && SlotMachine.menuState == 0) {
                    SlotMachine.canPress = false;
                    SlotMachine.spin(true, true);
                    break;
                }
                break;
            }
            // Confirm jumps gambleTimer forward to 9 when it is lower.
            case 15: {
                if ((KeyInput.isPressed(keyCode) || KeyInput.isHeld(5) || KeyInput.isTapped(53))
                        && SlotMachine.gambleTimer < 9) {
                    SlotMachine.gambleTimer = 9;
                    break;
                }
                break;
            }
            // Confirm cuts bonusFrameTimer to 100 ms, never lengthening it.
            case 16:
            case 21: {
                if ((KeyInput.isPressed(keyCode) || KeyInput.isHeld(5) || KeyInput.isTapped(53))
                        && SlotMachine.bonusFrameTimer > 100) {
                    SlotMachine.bonusFrameTimer = 100;
                    break;
                }
                break;
            }
            // Focus 5 sets tier to 9 + Dice.roll(7) before doubleOrTake, and focus 6 sets 1 +
            // Dice.roll(7) before halveOrTake; confirm does nothing with any other focus.
            case 20: {
                if (KeyInput.isPressed(keyCode) || KeyInput.isHeld(5) || KeyInput.isTapped(53)) {
                    if (SlotMachine.menuState != 5) {
                        if (SlotMachine.menuState != 6) {
                            break;
                        }
                        SlotMachine.canPress = false;
                        SlotMachine.tier = 1 + Dice.roll(7);
                        SlotMachine.halveOrTake();
                        break;
                    } else {
                        SlotMachine.canPress = false;
                        SlotMachine.tier = 9 + Dice.roll(7);
                        SlotMachine.doubleOrTake();
                        break;
                    }
                } else if (KeyInput.isHeld(3) || KeyInput.isTapped(52)) {
                    if (SlotMachine.menuState != 5) {
                        SlotMachine.menuState = 5;
                        break;
                    }
                } else if ((KeyInput.isHeld(4) || KeyInput.isTapped(54)) && SlotMachine.menuState != 6) {
                    SlotMachine.menuState = 6;
                    break;
                }
                break;
            }
            // Collecting advances to stage 24 directly, with no message timer.
            case 23: {
                if ((KeyInput.isPressed(keyCode) || KeyInput.isHeld(5) || KeyInput.isTapped(53))
                        && SlotMachine.menuState == 4) {
                    SlotMachine.canPress = false;
                    SlotMachine.collectWin();
                    advanceStage();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Maps types 0 to 5 to SlotMachine's button drawers; type 0 ignores active and selected.
     */
    private static void drawSprite(Graphics g, int type, boolean active, boolean selected) {
        if (type == 0) {
            SlotMachine.drawSpinButton(g, true);
        }
        if (type == 1) {
            SlotMachine.drawLeftButton(g, true, active, selected);
        }
        if (type == 2) {
            SlotMachine.drawMiddleButtons(g, true, active, selected);
        }
        if (type == 3) {
            SlotMachine.drawRightButton(g, true, active, selected);
        }
        if (type == 4) {
            SlotMachine.drawLowerButtons(g, true, active, selected);
        }
        if (type == 5) {
            SlotMachine.drawInfoButton(g, true, active, selected);
        }
    }
}
