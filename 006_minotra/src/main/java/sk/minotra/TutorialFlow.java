package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.text.TextBox;
import sk.minotra.game.GameScreen;

/**
 * Runs the tutorial as a numbered step machine over GameScreen.player. A step advances on a timer,
 * on a player-state condition, or on input. Step 25 ends it by clearing running.
 */
public final class TutorialFlow {

    /* ── State fields ──────────────────────────────────────────────────── */
    public int slideOffset;
    public int step;
    public int timer;
    public int holdTime;
    public int holdDuration;
    public int frameCount;
   public int[] values;
    public int weightTotal;
    private int repeatCount;
    public boolean running;
    public boolean visible = true;
    public boolean ready = true;
    public boolean showingHint;
    public boolean hintExpired;
    private int inputCooldown;

    /* ── Lifecycle ──────────────────────────────────────────────────────── */

    public final void reset() {
        // No player action is allowed until an interactive step sets canAct again in showStep.
        SlotScreen p = GameScreen.player;
        p.inputEnabled = false;
        inputCooldown = 0;
        repeatCount = 0;
        timer = 0;
        step = 0;
        running = true;
        showingHint = false;
        hintExpired = false;
        // Parks the hint off-screen to the left at -(width + width/4). For a width of 240 that is
        // -300.
        slideOffset = -(ScreenSize.width + (ScreenSize.width >> 2));
        // Lines start at 6 and bet at 3, so steps 6 and 9 each have a change to make, toward 9 and
        // 5.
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
        GameScreen.bonus.finished = false;
        GameScreen.bonus.confirmed = false;
        GameScreen.bonus.finished = false;
    }

    /* ── Step Machine ───────────────────────────────────────────────────── */

    public final void nextStep() {
        // A cooldown of 1 stops the key press that advanced the step from also acting on the new
        // step. update clears it at the end of the next frame.
        inputCooldown = 1;
        timer = 10000;
        step++;
        // Step 7 decrements repeatCount on every update before its timer runs.
        if (step == 7) {
            repeatCount = 5;
        }
        showStep();
    }

    public final void showStep() {
        String msg = "";
        switch (this.step) {
            case 1:
                showHint();
                msg = TextBank.texts[0].get(73);
                break;
            case 2:
                msg = TextBank.texts[0].get(74);
                break;
            case 3:
                msg = TextBank.texts[0].get(75);
                break;
            case 4:
                msg = TextBank.texts[0].get(76);
                break;
            case 5:
                msg = TextBank.texts[0].get(77);
                break;
            case 6:
                // Falls through so step 6 also resets the hold values. It sets the frame delay
                // used once lines reach 9.
                this.repeatCount = 5;
                // falls through
            case 9:
            case 12:
            case 20:
            case 23:
                resetHold();
                break;
            case 7:
                showHint();
                msg = TextBank.texts[0].get(78);
                break;
            case 8:
                msg = TextBank.texts[0].get(79);
                break;
            case 10:
                showHint();
                msg = TextBank.texts[0].get(80);
                break;
            case 11:
                msg = TextBank.texts[0].get(81);
                break;
            case 14:
                GameScreen.player.evaluateSpin();
                break;
            case 15:
                SlotScreen p1 = GameScreen.player;
                p1.skipHold = true;
                p1.holdOffered = false;
                p1.holdPhase = false;
                p1.startSpinRound();
                // The first line flashes only when the spin produced a win.
                if (GameScreen.player.winAmount > 0) {
                    GameScreen.player.drawLinesFlash(0);
                }
                break;
            case 16:
                GameScreen.player.showWinAnimation();
                break;
            case 17:
                showHint();
                GameScreen.player.dealGambleCard();
                msg = TextBank.texts[0].get(82);
                break;
            case 18:
                msg = TextBank.texts[0].get(83);
                break;
            case 19:
                msg = TextBank.texts[0].get(84);
                break;
            case 21:
                GameScreen.player.showWinAnimation();
                break;
            case 22:
                showHint();
                resetHold();
                msg = TextBank.texts[0].get(85);
                break;
            case 25:
                // Stops all further updates and clears bonus state before resetting the round.
                this.running = false;
                SlotScreen p2 = GameScreen.player;
                p2.freeSpins = 0;
                p2.freeSpinMode = false;
                GameScreen.bonus.finished = false;
                GameScreen.player.resetRound();
                break;
        }

        // Interactive steps preselect the button the player must use and re-enable input.
        switch (this.step) {
            case 6:
                GameScreen.player.focus = 1;
                GameScreen.player.inputEnabled = true;
                break;
            case 9:
                GameScreen.player.focus = 2;
                GameScreen.player.inputEnabled = true;
                break;
            case 12:
                GameScreen.player.focus = 0;
                GameScreen.player.inputEnabled = true;
                break;
            case 20:
                GameScreen.player.focus = 5;
                GameScreen.player.inputEnabled = true;
                break;
            case 23:
                GameScreen.player.focus = 4;
                GameScreen.player.inputEnabled = true;
                break;
        }

        // Steps with no message leave the bubble showing its previous text.
        if (msg.compareTo("") != 0) {
            // Bubble width is itemWidth minus one eighth. For 200 that gives 175.
            int bubbleW = GameScreen.itemWidth - (GameScreen.itemWidth >> 3);
            if (GameScreen.textBox == null) {
                // Created once on first use and reused afterwards.
                GameScreen.textBox = new TextBox(GameScreen.smallFont);
            }
            GameScreen.textBox.setText(msg, bubbleW);
        }
    }

    private void resetHold() {
        this.holdTime = 600;
        this.visible = true;
        this.ready = true;
        this.holdDuration = 600;
    }

    /* ── Per-Frame Update ───────────────────────────────────────────────── */

    public final void update(long dt) {
        if (!running) return;

        // Text steps only count down. On expiry they rearm the timer and mark the hint expired,
        // but never call nextStep here.
        switch (this.step) {
            case 0:
                // After reset the timer is 0, so the first update moves straight to step 1.
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    showingHint = false;
                    hintExpired = false;
                    slideOffset = -(ScreenSize.width + (ScreenSize.width >> 2));
                    nextStep();
                }
                break;
            case 1:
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
                // Once lines reach 9, input is locked and five more updates pass before advancing,
                // so the final value stays visible.
                if (GameScreen.player.lines == 9) {
                    GameScreen.player.inputEnabled = false;
                    if (repeatCount > 0) {
                        repeatCount--;
                        if (repeatCount <= 0) {
                            showingHint = false;
                            hintExpired = false;
                            slideOffset = -(ScreenSize.width + (ScreenSize.width >> 2));
                            nextStep();
                        }
                    }
                }
                break;
            case 7:
                // Falls through into the countdown shared with step 8.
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
                if (GameScreen.player.betPerLine == 5) {
                    GameScreen.player.inputEnabled = false;
                    showingHint = false;
                    hintExpired = false;
                    slideOffset = -(ScreenSize.width + (ScreenSize.width >> 2));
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
                if (GameScreen.player.spinning) {
                    nextStep();
                }
                break;
            case 13:
                if (GameScreen.player.spinning) {
                    GameScreen.player.tickReelStop(dt);
                } else if (!GameScreen.player.coinsFlying) {
                    int nudged = 0;
                    int ri = 0;
                    while (ri < 3) {
                        if (GameScreen.player.bounceOffset[ri] != 0) {
                            nudged++;
                            // One held reel is enough to block, so scanning stops there.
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
                GameScreen.player.tickBonusPause(dt);
                break;
            case 16:
                GameScreen.player.tickWinDisplay(dt);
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
                if (GameScreen.player.upperPressed || GameScreen.player.lowerPressed) {
                    nextStep();
                }
                break;
            case 21:
                GameScreen.player.tickWinDisplay(dt);
                break;
            case 22:
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    timer = 10000;
                    expireHint();
                }
                break;
            case 23:
                if (GameScreen.player.collectPressed) {
                    nextStep();
                }
                break;
        }

        // Decremented after the step logic, so the frame right after nextStep still blocks input.
        if (inputCooldown > 0) {
            inputCooldown--;
        }
    }

    /* ── Hint Display ───────────────────────────────────────────────────── */

    public final void showHint() {
        if (GameScreen.slideStep == 0) {
            // The slide step is set lazily on first use to width/3. For 240 it is 80, and the
            // limit becomes -(240 + 80) = -320.
            GameScreen.slideStep = ScreenSize.width / 3;
        }
        if (GameScreen.slideLimit == 0) {
            GameScreen.slideLimit = -(ScreenSize.width + (ScreenSize.width / 3));
        }
        showingHint = true;
        hintExpired = false;
        // The hint enters from the right edge.
        slideOffset = ScreenSize.width;
    }

    private void expireHint() {
        if (GameScreen.slideStep == 0) {
            GameScreen.slideStep = ScreenSize.width / 3;
        }
        showingHint = false;
        hintExpired = true;
    }

    /* ── Input Handling ─────────────────────────────────────────────────── */

    public final void handleInput(int key) {
        // Input is ignored while a slide animation runs, while a hint is showing or expiring, and
        // during the cooldown.
        if (GameScreen.isSlidingIn || GameScreen.isSlidingOut) return;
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
                // Confirm on a text step never skips directly. It only cuts the timer to 100 so
                // the hint expires soon. A timer already below 100 is left alone.
                if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                    if (timer > 100) {
                        timer = 100;
                    }
                }
                return;
            case 6:
                // Only a confirm on the lines button counts, and only while lines < 9.
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.player.focus == 1 && GameScreen.player.lines < 9) {
                    GameScreen.player.cycleLines();
                    // If cycling wrapped down to 3 or fewer, lines jump to 9 so the step can
                    // always finish.
                    if (GameScreen.player.lines <= 3) {
                        GameScreen.player.lines = 9;
                    }
                }
                break;
            case 9:
                // Left selects button 2 (bet up) and right selects button 3 (bet down). Confirm
                // then applies the selected button.
                if (!KeyInput.isLeftSoftKey(key) && !KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                    if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                        if (GameScreen.player.focus != 2) {
                            GameScreen.player.focus = 2;
                        }
                    } else if ((KeyInput.isAction(4) || KeyInput.isKeyDown(54)) && GameScreen.player.focus != 3) {
                        GameScreen.player.focus = 3;
                    }
                } else if (GameScreen.player.focus == 3) {
                    if (GameScreen.player.betPerLine > 0) {
                        GameScreen.player.betDown();
                    }
                } else if (GameScreen.player.focus == 2) {
                    if (GameScreen.player.betPerLine < 5) {
                        GameScreen.player.beginSpinAuto();
                        // Clamps the bet to 5 so step 9's exact check of betPerLine == 5 can be
                        // met.
                        if (GameScreen.player.betPerLine > 5) {
                            GameScreen.player.betPerLine = 5;
                        }
                    }
                }
                break;
            case 12:
                // A spin starts only from button 0. Step 12 advances once the player reports
                // spinning.
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.player.focus == 0) {
                    GameScreen.player.inputEnabled = false;
                    GameScreen.player.beginSpin(true, true);
                }
                break;
            case 15:
                // Confirm shortens the bonus pause by pushing idleTicks to 9.
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.player.blinkCount < 9) {
                    GameScreen.player.blinkCount = 9;
                }
                break;
            case 16:
            case 21:
                // Confirm cuts the big-win display down to 100.
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.player.winShowTimer > 100) {
                    GameScreen.player.winShowTimer = 100;
                }
                break;
            case 20:
                if (!KeyInput.isLeftSoftKey(key) && !KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                    if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                        if (GameScreen.player.focus != 5) {
                            GameScreen.player.focus = 5;
                        }
                    } else if ((KeyInput.isAction(4) || KeyInput.isKeyDown(54)) && GameScreen.player.focus != 6) {
                        GameScreen.player.focus = 6;
                    }
                } else if (GameScreen.player.focus == 5) {
                    // The highlight guard stops a second pick once a double has started.
                    if (!GameScreen.player.upperPressed) {
                        GameScreen.player.inputEnabled = false;
                        // Doubling draws pickIndex from 9 upward and halving from 1 upward, each
                        // offset by RandomUtil.nextIndex(7).
                        GameScreen.player.gambleCard = 9 + RandomUtil.nextIndex(7);
                        GameScreen.player.doubleWin();
                    }
                } else if (GameScreen.player.focus == 6 && !GameScreen.player.lowerPressed) {
                    GameScreen.player.inputEnabled = false;
                    GameScreen.player.gambleCard = 1 + RandomUtil.nextIndex(7);
                    GameScreen.player.halveWin();
                }
                break;
            case 23:
                if ((KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) && GameScreen.player.focus == 4) {
                    GameScreen.player.inputEnabled = false;
                    GameScreen.player.collectWin();
                    // Collecting advances at once, without waiting for update to see
                    // takeHighlight.
                    nextStep();
                    break;
                } else {
                    break;
                }
        }
    }

    /* ── Rendering ──────────────────────────────────────────────────────── */

    public static void paintLayer(Graphics g, int layerIndex, boolean selected, boolean pressed) {
        // Each index draws one element in its tutorial form. Indices outside 0..5 draw nothing.
        if (layerIndex == 0) {
            GameScreen.player.drawGambleCard(g, true);
        }
        if (layerIndex == 1) {
            GameScreen.player.drawSpinButton(g, true, selected, pressed);
        }
        if (layerIndex == 2) {
            GameScreen.player.drawAddButtons(g, true, selected, pressed);
        }
        if (layerIndex == 3) {
            GameScreen.player.drawTakeButton(g, true, selected, pressed);
        }
        if (layerIndex == 4) {
            GameScreen.player.drawSideButtons(g, true, selected, pressed);
        }
        if (layerIndex == 5) {
            GameScreen.player.drawCollectButton(g, true, selected, pressed);
        }
    }

    public static void paintLabels(Graphics g, int labelIndex) {
        SlotScreen p = GameScreen.player;
        // Paylines are drawn for every label index.
        p.drawPaylines(g, labelIndex);
        if (labelIndex == 0) {
            String credStr = "" + p.shownWin;
            // Anchor 17 is HCENTER|TOP. Subtracting half the font height centres the text
            // vertically on the field.
            GameScreen.smallFont.drawChars(g, credStr.toCharArray(), GameScreen.slideX + p.winRect.getCenterX(), p.winRect.getCenterY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        } else if (labelIndex == 1) {
            String linesStr = "" + p.lines;
            GameScreen.smallFont.drawChars(g, linesStr.toCharArray(), GameScreen.slideX + p.betRects[0].getCenterX(), p.betRects[0].getCenterY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        } else if (labelIndex == 2) {
            String betStr = "" + p.betPerLine;
            GameScreen.smallFont.drawChars(g, betStr.toCharArray(), GameScreen.slideX + p.betRects[1].getCenterX(), p.betRects[1].getCenterY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        } else if (labelIndex == 3) {
            String totalStr = "" + p.totalBet;
            GameScreen.smallFont.drawChars(g, totalStr.toCharArray(), GameScreen.slideX + p.betRects[2].getCenterX(), p.betRects[2].getCenterY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        } else if (labelIndex == 4) {
            String totalStr = "" + p.credit;
            GameScreen.smallFont.drawChars(g, totalStr.toCharArray(), GameScreen.slideX + p.creditRect.getCenterX(), p.creditRect.getCenterY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        }

        // Any index from 4 upward falls back to the bonus label.
        String catLabel;
        if (labelIndex == 0) {
            catLabel = GameScreen.textLevel;
        } else if (labelIndex == 1) {
            catLabel = GameScreen.textScore;
        } else if (labelIndex == 2) {
            catLabel = GameScreen.textCoins;
        } else if (labelIndex == 3) {
            catLabel = GameScreen.textLives;
        } else {
            catLabel = GameScreen.textBonus;
        }

        int baseY = p.panelY + ((Layer)GameScreen.keySprite).getHeight() / 6 + (((Layer)GameScreen.keySprite).getHeight() >> 4) - (GameScreen.mediumFont.getHeight() >> 1);
        // Screens of at least 240x320 move the label down one pixel.
        if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
            baseY++;
        }
        GameScreen.mediumFont.drawChars(g, catLabel.toCharArray(), GameScreen.slideX + p.panelLabelX[labelIndex], baseY, 17);
    }
}
