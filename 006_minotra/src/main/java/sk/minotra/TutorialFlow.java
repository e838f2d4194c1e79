/*
 * Scripts a slot-game tutorial in numbered steps that act on the shared GameScreen.character.
 * reset primes the step machine and the bet settings. After that, update is called per frame with
 * an elapsed time: it moves timed steps along and watches game state for the condition that ends
 * each interactive step. Meanwhile handleInput passes keys only to what the current step allows.
 * Every advance goes through nextStep, which bumps the step and lets showStep apply its entry
 * effects: a message, a sliding hint, a focused control and enabled input. The static paint
 * methods only read the shared game object to draw highlighted controls and value labels.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.text.TextBox;
import sk.minotra.a.GameScreen;

/**
 * Runs the tutorial as a numbered step machine over GameScreen.character. A step advances on a timer,
 * on a player-state condition, or on input. Step 25 ends it by clearing running.
 */
public final class TutorialFlow {

    /* ── State fields ──────────────────────────────────────────────────── */
    public int slideOffset;
    /**
     * Current tutorial step, starting at 0 for the lead-in; showStep, update and handleInput each
     * switch on it, so a new step needs matching cases in whichever of them it uses.
     */
    public int step;
    /**
     * Countdown for message steps, reduced by dt in update; nextStep reloads it to 10000 and
     * handleInput can cut it to 100.
     */
    public int timer;
    /**
     * Blink counters that resetTimers reloads to 600, together with their flags, on entry to the
     * interactive steps and step 22.
     */
    public int flashTimer;
    public int pulseTimer;
    public int frameCount;
   public int[] values;
    public int weightTotal;
    /**
     * Frame counter set to 5 when steps 6 and 7 begin. In step 6 it drops once per update after
     * lines reach 9, so that step lingers five updates before advancing.
     */
    private int repeatCount;
    /**
     * Cleared at step 25; while false, update returns at once.
     */
    public boolean running;
    public boolean flashOn = true;
    public boolean pulseOn = true;
    /**
     * While this or hintExpired is set, handleInput ignores every key; showHint sets this one and
     * clears hintExpired, and expireHint does the reverse.
     */
    public boolean showingHint;
    public boolean hintExpired;
    /**
     * Set to 1 by nextStep and decremented at the end of update; handleInput ignores keys while it
     * is positive.
     */
    private int inputCooldown;

    /* ── Lifecycle ──────────────────────────────────────────────────────── */

    public final void reset() {
        // Starts at step 0 with timer 0, so the first update with a non-negative dt moves to step
        // 1. Input stays disabled until an interactive step turns it on.
        SlotScreen p = GameScreen.character;
        p.inputEnabled = false;
        inputCooldown = 0;
        repeatCount = 0;
        timer = 0;
        step = 0;
        running = true;
        showingHint = false;
        hintExpired = false;
        // Parks the hint left of the screen at -(width + width/4); for a width of 240 that is
        // -(240 + 60) = -300.
        slideOffset = -(GameDisplay.width + (GameDisplay.width >> 2));
        // Step 6 works from these 6 lines up to 9, and step 9 works from 3 per line up to 5; no
        // win or free-spin state is carried into the tutorial.
        p.lines = 6;
        p.betPerLine = 3;
        p.winAmount = 0;
        p.shownWin = 0;
        p.winShowTimer = 0;
        p.winShowPhase = 0;
        p.winShowing = false;
        p.winDisplayActive = false;
        p.freeSpins = 0;
        p.freeSpinMode = false;
        GameScreen.pet.finished = false;
        GameScreen.pet.confirmed = false;
        GameScreen.pet.finished = false;
    }

    /* ── Step Machine ───────────────────────────────────────────────────── */

    public final void nextStep() {
        // Because update decrements this at its own end, a step entered from update is free for
        // keys again by the next key press, while a step entered from handleInput ignores keys
        // until the next update.
        inputCooldown = 1;
        // Each new step gets a full 10000 countdown, whether or not it is a timed step.
        timer = 10000;
        step++;
        // Step 7 reloads the counter that step 6 just used up; update decrements it again on every
        // frame of step 7.
        if (step == 7) {
            repeatCount = 5;
        }
        // showStep runs after the increment, so it applies the entry effects of the new step.
        showStep();
    }

    public final void showStep() {
        // Only steps that pick a message replace the bubble text; steps that pick none leave the
        // previous text in GameScreen.textList.
        String msg = "";
        // Entry effects: a message index, a hint slide on steps 1, 7, 10, 17 and 22, and direct
        // game actions on steps 14, 15, 16, 21 and 25; steps 13 and 24 have no entry case.
        switch (this.step) {
            case 1:
                showHint();
                msg = AssetManager.tracks[0].getText(73);
                break;
            case 2:
                msg = AssetManager.tracks[0].getText(74);
                break;
            case 3:
                msg = AssetManager.tracks[0].getText(75);
                break;
            case 4:
                msg = AssetManager.tracks[0].getText(76);
                break;
            case 5:
                msg = AssetManager.tracks[0].getText(77);
                break;
            case 6:
                // Falls through so step 6 also resets the blink timers. It sets the frame delay
                // used once lines reach 9.
                this.repeatCount = 5;
                // falls through
            case 9:
            case 12:
            case 20:
            case 23:
                resetTimers();
                break;
            case 7:
                showHint();
                msg = AssetManager.tracks[0].getText(78);
                break;
            case 8:
                msg = AssetManager.tracks[0].getText(79);
                break;
            case 10:
                showHint();
                msg = AssetManager.tracks[0].getText(80);
                break;
            case 11:
                msg = AssetManager.tracks[0].getText(81);
                break;
            case 14:
                // update has no step-14 case, so nothing here moves the tutorial on after the spin
                // is evaluated.
                GameScreen.character.evaluateSpin();
                break;
            case 15:
                // The hold flags are cleared and skipHold set before startSpinRound, so they are
                // in place when the round starts; when the round produced a win, the paylines
                // flash starting from 0.
                GameScreen.character.skipHold = true;
                GameScreen.character.holdOffered = false;
                GameScreen.character.holdPhase = false;
                GameScreen.character.startSpinRound();
                if (GameScreen.character.winAmount > 0) {
                    GameScreen.character.drawLinesFlash(0);
                }
                break;
            case 16:
                GameScreen.character.showWinAnimation();
                break;
            case 17:
                showHint();
                GameScreen.character.dealGambleCard();
                msg = AssetManager.tracks[0].getText(82);
                break;
            case 18:
                msg = AssetManager.tracks[0].getText(83);
                break;
            case 19:
                msg = AssetManager.tracks[0].getText(84);
                break;
            case 21:
                GameScreen.character.showWinAnimation();
                break;
            case 22:
                showHint();
                resetTimers();
                msg = AssetManager.tracks[0].getText(85);
                break;
            case 25:
                // Stopping update and clearing free spins and the pet flag come before resetRound,
                // which then runs on that cleared state.
                this.running = false;
                GameScreen.character.freeSpins = 0;
                GameScreen.character.freeSpinMode = false;
                GameScreen.pet.finished = false;
                GameScreen.character.resetRound();
                break;
        }

        // Interactive steps point focus at the control they expect and turn input on. handleInput
        // checks the same values: 1 for lines, 2 or 3 for the bet, 0 for spin, 5 or 6 for the
        // gamble, 4 for collect.
        switch (this.step) {
            case 6:
                GameScreen.character.focus = 1;
                GameScreen.character.inputEnabled = true;
                break;
            case 9:
                GameScreen.character.focus = 2;
                GameScreen.character.inputEnabled = true;
                break;
            case 12:
                GameScreen.character.focus = 0;
                GameScreen.character.inputEnabled = true;
                break;
            case 20:
                GameScreen.character.focus = 5;
                GameScreen.character.inputEnabled = true;
                break;
            case 23:
                GameScreen.character.focus = 4;
                GameScreen.character.inputEnabled = true;
                break;
        }

        if (msg.compareTo("") != 0) {
            // The bubble wraps at seven eighths of the layout width; for a layout width of 240
            // that is 240 - 30 = 210.
            int bubbleW = GameScreen.layoutWidthC - (GameScreen.layoutWidthC >> 3);
            // The text box is created on the first message, using the main font.
            if (GameScreen.textList == null) {
                GameScreen.textList = new TextBox(GameScreen.fontMain);
            }
            GameScreen.textList.setText(msg, bubbleW);
        }
    }

    private void resetTimers() {
        // Both counters restart at 600 with both flags on, so every step that calls this starts
        // its blinking from the same phase.
        this.flashTimer = 600;
        this.flashOn = true;
        this.pulseOn = true;
        this.pulseTimer = 600;
    }

    /* ── Per-Frame Update ───────────────────────────────────────────────── */

    public final void update(long dt) {
        if (!running) return;

        switch (this.step) {
            case 0:
                // Because reset leaves the timer at 0, this countdown ends on the first update.
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    showingHint = false;
                    hintExpired = false;
                    slideOffset = -(GameDisplay.width + (GameDisplay.width >> 2));
                    nextStep();
                }
                break;
            case 1:
                // Message steps do not call nextStep here. When the countdown runs out, it is
                // reloaded to 10000 and the hint is marked expired.
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    timer = 10000;
                    expireHint();
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    timer = 10000;
                    expireHint();
                }
                break;
            case 6:
                // handleInput brings lines to 9. Input is then switched off so the value stays
                // there, and five updates later repeatCount reaches 0 and the step advances.
                if (GameScreen.character.lines == 9) {
                    GameScreen.character.inputEnabled = false;
                    if (repeatCount > 0) {
                        repeatCount--;
                        if (repeatCount <= 0) {
                            showingHint = false;
                            hintExpired = false;
                            slideOffset = -(GameDisplay.width + (GameDisplay.width >> 2));
                            nextStep();
                        }
                    }
                }
                break;
            case 7:
                // repeatCount keeps dropping each frame here, and then the step handles its timer
                // the same way as step 8.
                repeatCount--;
                // falls through
            case 8:
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    timer = 10000;
                    expireHint();
                }
                break;
            case 9:
                // The step ends only when the bet is exactly 5, a value handleInput's clamp makes
                // reachable.
                if (GameScreen.character.betPerLine == 5) {
                    GameScreen.character.inputEnabled = false;
                    showingHint = false;
                    hintExpired = false;
                    slideOffset = -(GameDisplay.width + (GameDisplay.width >> 2));
                    nextStep();
                }
                break;
            case 10:
            case 11:
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    timer = 10000;
                    expireHint();
                }
                break;
            case 12:
                // The spin started by handleInput sets spinning, which moves the tutorial to step
                // 13, where the reels are driven.
                if (GameScreen.character.spinning) {
                    nextStep();
                }
                break;
            case 13:
                if (GameScreen.character.spinning) {
                    // While the reels spin, the tutorial forwards frame time to the reel-stop
                    // logic itself.
                    GameScreen.character.tickReelStop(dt);
                } else if (!GameScreen.character.coinsFlying) {
                    // After the reels stop and no coins are flying, bounceOffset[0..2] is scanned,
                    // stopping at the first non-zero value. For offsets {0, 2, 0}, nudged becomes
                    // 1 and the step waits; it advances only when all three are zero.
                    int nudged = 0;
                    int ri = 0;
                    while (ri < 3) {
                        if (GameScreen.character.bounceOffset[ri] != 0) {
                            nudged++;
                            break;
                        }
                        ri++;
                    }
                    if (nudged == 0) {
                        nextStep();
                    }
                }
                break;
            case 15:
                // Steps 15, 16 and 21 only forward dt to the game's own timers; update holds no
                // nextStep call for them.
                GameScreen.character.tickBonusPause(dt);
                break;
            case 16:
                GameScreen.character.tickWinDisplay(dt);
                break;
            case 17:
            case 18:
            case 19:
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    timer = 10000;
                    expireHint();
                }
                break;
            case 20:
                // These are the same flags handleInput checks before doubling or halving, so
                // either gamble choice ends the step.
                if (GameScreen.character.upperPressed || GameScreen.character.lowerPressed) {
                    nextStep();
                }
                break;
            case 21:
                GameScreen.character.tickWinDisplay(dt);
                break;
            case 22:
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    timer = 10000;
                    expireHint();
                }
                break;
            case 23:
                // handleInput's step-23 branch also calls nextStep directly after collecting.
                if (GameScreen.character.collectPressed) {
                    nextStep();
                }
                break;
        }

        if (inputCooldown > 0) {
            inputCooldown--;
        }
    }

    /* ── Hint Display ───────────────────────────────────────────────────── */

    public final void showHint() {
        // The shared slide values are filled in only while still 0, so values set earlier are
        // kept; for a width of 240 they become 80 and -(240 + 80) = -320.
        if (GameScreen.slideIn == 0) {
            GameScreen.slideIn = GameDisplay.width / 3;
        }
        if (GameScreen.slideOut == 0) {
            GameScreen.slideOut = -(GameDisplay.width + (GameDisplay.width / 3));
        }
        showingHint = true;
        hintExpired = false;
        // The hint starts just past the right edge of the screen.
        slideOffset = GameDisplay.width;
    }

    private void expireHint() {
        // Expiring fills in slideIn only and leaves slideOut and slideOffset as they were.
        if (GameScreen.slideIn == 0) {
            GameScreen.slideIn = GameDisplay.width / 3;
        }
        showingHint = false;
        hintExpired = true;
    }

    /* ── Input Handling ─────────────────────────────────────────────────── */

    public final void handleInput(int key) {
        // Keys are dropped during screen slides, while a hint is shown or expired, and during the
        // step cooldown, in that order.
        if (GameScreen.slidingIn || GameScreen.slidingOut) return;
        if (showingHint || hintExpired) return;
        if (inputCooldown > 0) return;

        switch (this.step) {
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
                // The confirm key is the left soft key, action 5 or key code 53. In message steps
                // it only shortens the countdown and never lengthens it: 10000 becomes 100, which
                // runs out after two updates with a dt of 50.
                if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                    if (timer > 100) {
                        timer = 100;
                    }
                }
                return;
            case 6:
                // Only focus 1 with fewer than 9 lines reacts. If cycleLines leaves 3 or fewer
                // lines, lines jumps to 9, which update waits for; a cycle to 1 line, for example,
                // becomes 9.
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.character.focus == 1 && GameScreen.character.lines < 9) {
                    GameScreen.character.cycleLines();
                    if (GameScreen.character.lines <= 3) {
                        GameScreen.character.lines = 9;
                    }
                }
                break;
            case 9:
                // Keys other than confirm move focus to 2 with action 3 or key 52, and to 3 with
                // action 4 or key 54.
                if (!KeyInput.isLeftSoftKey(key) && !KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                    if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                        if (GameScreen.character.focus != 2) {
                            GameScreen.character.focus = 2;
                        }
                    } else if ((KeyInput.isAction(4) || KeyInput.isKeyDown(54)) && GameScreen.character.focus != 3) {
                        GameScreen.character.focus = 3;
                    }
                } else if (GameScreen.character.focus == 3) {
                    // With focus 3, confirm lowers the bet only while it is above 0.
                    if (GameScreen.character.betPerLine > 0) {
                        GameScreen.character.betDown();
                    }
                } else if (GameScreen.character.focus == 2) {
                    if (GameScreen.character.betPerLine < 5) {
                        // With focus 2, beginSpinAuto is called only below 5, and the result is
                        // clamped to 5 so update's equality check can match.
                        GameScreen.character.beginSpinAuto();
                        if (GameScreen.character.betPerLine > 5) {
                            GameScreen.character.betPerLine = 5;
                        }
                    }
                }
                break;
            case 12:
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.character.focus == 0) {
                    // Input is switched off before beginSpin(true, true); update leaves step 12
                    // once spinning is set.
                    GameScreen.character.inputEnabled = false;
                    GameScreen.character.beginSpin(true, true);
                }
                break;
            case 15:
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.character.blinkCount < 9) {
                    // Confirm raises blinkCount to 9 when it is below that value.
                    GameScreen.character.blinkCount = 9;
                }
                break;
            case 16:
            case 21:
                // In both win-display steps, confirm cuts the display timer to 100 when it is
                // higher.
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.character.winShowTimer > 100) {
                    GameScreen.character.winShowTimer = 100;
                }
                break;
            case 20:
                // Same focus keys as step 9, choosing between 5 and 6.
                if (!KeyInput.isLeftSoftKey(key) && !KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                    if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                        if (GameScreen.character.focus != 5) {
                            GameScreen.character.focus = 5;
                        }
                    } else if ((KeyInput.isAction(4) || KeyInput.isKeyDown(54)) && GameScreen.character.focus != 6) {
                        GameScreen.character.focus = 6;
                    }
                } else if (GameScreen.character.focus == 5) {
                    // The pressed flags guard each choice, so doubling or halving starts at most
                    // once per flag. gambleCard is set before doubleWin or halveWin runs.
                    if (!GameScreen.character.upperPressed) {
                        GameScreen.character.inputEnabled = false;
                        // Doubling draws pickIndex from 9 upward and halving from 1 upward, each
                        // offset by RandomUtil.nextIndex(7).
                        GameScreen.character.gambleCard = 9 + RandomUtil.nextIndex(7);
                        GameScreen.character.doubleWin();
                    }
                } else if (GameScreen.character.focus == 6 && !GameScreen.character.lowerPressed) {
                    GameScreen.character.inputEnabled = false;
                    GameScreen.character.gambleCard = 1 + RandomUtil.nextIndex(7);
                    GameScreen.character.halveWin();
                }
                break;
            case 23:
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.character.focus == 4) {
                    // After collecting, the tutorial goes straight to step 24, which has no entry
                    // case in showStep and no case in update.
                    GameScreen.character.inputEnabled = false;
                    GameScreen.character.collectWin();
                    nextStep();
                    break;
                } else {
                    break;
                }
        }
    }

    /* ── Rendering ──────────────────────────────────────────────────────── */

    public static void paintLayer(Graphics g, int layerIndex, boolean selected, boolean pressed) {
        // Indices 0 to 5 each pick one control, all drawn with true as the second argument; layer
        // 0 ignores selected and pressed, and any other index draws nothing.
        if (layerIndex == 0) {
            GameScreen.character.drawGambleCard(g, true);
        }
        if (layerIndex == 1) {
            GameScreen.character.drawSpinButton(g, true, selected, pressed);
        }
        if (layerIndex == 2) {
            GameScreen.character.drawAddButtons(g, true, selected, pressed);
        }
        if (layerIndex == 3) {
            GameScreen.character.drawTakeButton(g, true, selected, pressed);
        }
        if (layerIndex == 4) {
            GameScreen.character.drawSideButtons(g, true, selected, pressed);
        }
        if (layerIndex == 5) {
            GameScreen.character.drawCollectButton(g, true, selected, pressed);
        }
    }

    public static void paintLabels(Graphics g, int labelIndex) {
        // Paylines are drawn for labelIndex first. Then one value is drawn: shown win for 0, lines
        // for 1, bet per line for 2, total bet for 3 and credit for 4.
        SlotScreen p = GameScreen.character;
        p.drawPaylines(g, labelIndex);
        if (labelIndex == 0) {
            String winStr = "" + p.shownWin;
            // The x position uses the static GameScreen.slideOffset, not this object's
            // slideOffset. Half the font height is subtracted so the text sits centred on its
            // rectangle.
            GameScreen.fontMain.drawChars(g, winStr.toCharArray(), GameScreen.slideOffset + p.winRect.getCenterX(), p.winRect.getCenterY() - (GameScreen.fontMain.getHeight() >> 1), 17);
        } else if (labelIndex == 1) {
            String linesStr = "" + p.lines;
            GameScreen.fontMain.drawChars(g, linesStr.toCharArray(), GameScreen.slideOffset + p.betRects[0].getCenterX(), p.betRects[0].getCenterY() - (GameScreen.fontMain.getHeight() >> 1), 17);
        } else if (labelIndex == 2) {
            String betStr = "" + p.betPerLine;
            GameScreen.fontMain.drawChars(g, betStr.toCharArray(), GameScreen.slideOffset + p.betRects[1].getCenterX(), p.betRects[1].getCenterY() - (GameScreen.fontMain.getHeight() >> 1), 17);
        } else if (labelIndex == 3) {
            String totalStr = "" + p.totalBet;
            GameScreen.fontMain.drawChars(g, totalStr.toCharArray(), GameScreen.slideOffset + p.betRects[2].getCenterX(), p.betRects[2].getCenterY() - (GameScreen.fontMain.getHeight() >> 1), 17);
        } else if (labelIndex == 4) {
            String creditStr = "" + p.credit;
            GameScreen.fontMain.drawChars(g, creditStr.toCharArray(), GameScreen.slideOffset + p.creditRect.getCenterX(), p.creditRect.getCenterY() - (GameScreen.fontMain.getHeight() >> 1), 17);
        }

        String catLabel;
        // Index 4, and any index outside 0 to 3, falls through to shopItemC.
        if (labelIndex == 0) {
            catLabel = GameScreen.exitB;
        } else if (labelIndex == 1) {
            catLabel = GameScreen.exitA;
        } else if (labelIndex == 2) {
            catLabel = GameScreen.shopItemA;
        } else if (labelIndex == 3) {
            catLabel = GameScreen.shopItemB;
        } else {
            catLabel = GameScreen.shopItemC;
        }

        // Example: with a sprite height of 96 and a small font height of 12, baseY is panelY + 16
        // + 6 - 6 = panelY + 16.
        int baseY = p.panelY + GameScreen.arcPaytableSprite.getHeight() / 6 + (GameScreen.arcPaytableSprite.getHeight() >> 4) - (GameScreen.fontSmall.getHeight() >> 1);
        // Displays of at least 240 by 320 get the caption one pixel lower.
        if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            baseY++;
        }
        // panelLabelX is indexed with labelIndex, so the index must lie within that array.
        GameScreen.fontSmall.drawChars(g, catLabel.toCharArray(), GameScreen.slideOffset + p.panelLabelX[labelIndex], baseY, 17);
    }
}
