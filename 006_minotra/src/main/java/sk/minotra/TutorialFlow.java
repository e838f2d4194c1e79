package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.TextBubble;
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
        p.canAct = false;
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
        p.pendingWin = 0;
        p.displayedWin = 0;
        p.bigWinTimer = 0;
        p.bigWinBlink = 0;
        p.bigWinShowing = false;
        p.showWin = false;
        p.bonusMeter = 0;
        p.bonusActive = false;
        GameScreen.bonus.active = false;
        GameScreen.bonus.shown = false;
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
                msg = TextBank.tables[0].getText(73);
                break;
            case 2:
                msg = TextBank.tables[0].getText(74);
                break;
            case 3:
                msg = TextBank.tables[0].getText(75);
                break;
            case 4:
                msg = TextBank.tables[0].getText(76);
                break;
            case 5:
                msg = TextBank.tables[0].getText(77);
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
                msg = TextBank.tables[0].getText(78);
                break;
            case 8:
                msg = TextBank.tables[0].getText(79);
                break;
            case 10:
                showHint();
                msg = TextBank.tables[0].getText(80);
                break;
            case 11:
                msg = TextBank.tables[0].getText(81);
                break;
            case 14:
                GameScreen.player.evaluateSpin();
                break;
            case 15:
                SlotScreen p1 = GameScreen.player;
                p1.bonusPending = true;
                p1.bonusSpinPending = false;
                p1.autoPlay = false;
                p1.startSpinRound();
                // The first line flashes only when the spin produced a win.
                if (GameScreen.player.pendingWin > 0) {
                    GameScreen.player.flashLine(0);
                }
                break;
            case 16:
                GameScreen.player.enterBonusRound();
                break;
            case 17:
                showHint();
                GameScreen.player.pickGambleCard();
                msg = TextBank.tables[0].getText(82);
                break;
            case 18:
                msg = TextBank.tables[0].getText(83);
                break;
            case 19:
                msg = TextBank.tables[0].getText(84);
                break;
            case 21:
                GameScreen.player.enterBonusRound();
                break;
            case 22:
                showHint();
                resetHold();
                msg = TextBank.tables[0].getText(85);
                break;
            case 25:
                // Stops all further updates and clears bonus state before resetting the round.
                this.running = false;
                SlotScreen p2 = GameScreen.player;
                p2.bonusMeter = 0;
                p2.bonusActive = false;
                GameScreen.bonus.active = false;
                GameScreen.player.resetRound();
                break;
        }

        // Interactive steps preselect the button the player must use and re-enable input.
        switch (this.step) {
            case 6:
                GameScreen.player.selectedButton = 1;
                GameScreen.player.canAct = true;
                break;
            case 9:
                GameScreen.player.selectedButton = 2;
                GameScreen.player.canAct = true;
                break;
            case 12:
                GameScreen.player.selectedButton = 0;
                GameScreen.player.canAct = true;
                break;
            case 20:
                GameScreen.player.selectedButton = 5;
                GameScreen.player.canAct = true;
                break;
            case 23:
                GameScreen.player.selectedButton = 4;
                GameScreen.player.canAct = true;
                break;
        }

        // Steps with no message leave the bubble showing its previous text.
        if (msg.compareTo("") != 0) {
            // Bubble width is itemWidth minus one eighth. For 200 that gives 175.
            int bubbleW = GameScreen.itemWidth - (GameScreen.itemWidth >> 3);
            if (GameScreen.textBox == null) {
                // Created once on first use and reused afterwards.
                GameScreen.textBox = new TextBubble(GameScreen.smallFont);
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
                    GameScreen.player.canAct = false;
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
                    GameScreen.player.canAct = false;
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
                } else if (!GameScreen.player.coinsMoving) {
                    int nudged = 0;
                    int ri = 0;
                    while (ri < 3) {
                        if (GameScreen.player.reelHoldDir[ri] != 0) {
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
                GameScreen.player.tickBigWin(dt);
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
                if (GameScreen.player.doubleHighlight || GameScreen.player.halveHighlight) {
                    nextStep();
                }
                break;
            case 21:
                GameScreen.player.tickBigWin(dt);
                break;
            case 22:
                timer = (int) (timer - dt);
                if (timer <= 0) {
                    timer = 10000;
                    expireHint();
                }
                break;
            case 23:
                if (GameScreen.player.takeHighlight) {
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
                if (KeyInput.isConfirmKey(key) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) {
                    if (timer > 100) {
                        timer = 100;
                    }
                }
                return;
            case 6:
                // Only a confirm on the lines button counts, and only while lines < 9.
                if ((KeyInput.isConfirmKey(key) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) && GameScreen.player.selectedButton == 1 && GameScreen.player.lines < 9) {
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
                if (!KeyInput.isConfirmKey(key) && !KeyInput.isActionPressed(5) && !KeyInput.isKeyPressed(53)) {
                    if (KeyInput.isActionPressed(3) || KeyInput.isKeyPressed(52)) {
                        if (GameScreen.player.selectedButton != 2) {
                            GameScreen.player.selectedButton = 2;
                        }
                    } else if ((KeyInput.isActionPressed(4) || KeyInput.isKeyPressed(54)) && GameScreen.player.selectedButton != 3) {
                        GameScreen.player.selectedButton = 3;
                    }
                } else if (GameScreen.player.selectedButton == 3) {
                    if (GameScreen.player.betPerLine > 0) {
                        GameScreen.player.betDown();
                    }
                } else if (GameScreen.player.selectedButton == 2) {
                    if (GameScreen.player.betPerLine < 5) {
                        GameScreen.player.betUp();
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
                if ((KeyInput.isConfirmKey(key) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) && GameScreen.player.selectedButton == 0) {
                    GameScreen.player.canAct = false;
                    GameScreen.player.beginSpin(true, true);
                }
                break;
            case 15:
                // Confirm shortens the bonus pause by pushing idleTicks to 9.
                if ((KeyInput.isConfirmKey(key) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) && GameScreen.player.idleTicks < 9) {
                    GameScreen.player.idleTicks = 9;
                }
                break;
            case 16:
            case 21:
                // Confirm cuts the big-win display down to 100.
                if ((KeyInput.isConfirmKey(key) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) && GameScreen.player.bigWinTimer > 100) {
                    GameScreen.player.bigWinTimer = 100;
                }
                break;
            case 20:
                if (!KeyInput.isConfirmKey(key) && !KeyInput.isActionPressed(5) && !KeyInput.isKeyPressed(53)) {
                    if (KeyInput.isActionPressed(3) || KeyInput.isKeyPressed(52)) {
                        if (GameScreen.player.selectedButton != 5) {
                            GameScreen.player.selectedButton = 5;
                        }
                    } else if ((KeyInput.isActionPressed(4) || KeyInput.isKeyPressed(54)) && GameScreen.player.selectedButton != 6) {
                        GameScreen.player.selectedButton = 6;
                    }
                } else if (GameScreen.player.selectedButton == 5) {
                    // The highlight guard stops a second pick once a double has started.
                    if (!GameScreen.player.doubleHighlight) {
                        GameScreen.player.canAct = false;
                        // Doubling draws pickIndex from 9 upward and halving from 1 upward, each
                        // offset by RandomUtil.nextInt(7).
                        GameScreen.player.pickIndex = 9 + RandomUtil.nextInt(7);
                        GameScreen.player.doubleWin();
                    }
                } else if (GameScreen.player.selectedButton == 6 && !GameScreen.player.halveHighlight) {
                    GameScreen.player.canAct = false;
                    GameScreen.player.pickIndex = 1 + RandomUtil.nextInt(7);
                    GameScreen.player.halveWin();
                }
                break;
            case 23:
                if ((KeyInput.isConfirmKey(key) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) && GameScreen.player.selectedButton == 4) {
                    GameScreen.player.canAct = false;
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
            GameScreen.player.drawBonusIcon(g, true);
        }
        if (layerIndex == 1) {
            GameScreen.player.drawSpinButton(g, true, selected, pressed);
        }
        if (layerIndex == 2) {
            GameScreen.player.drawAddButtons(g, true, selected, pressed);
        }
        if (layerIndex == 3) {
            GameScreen.player.drawWinBanner(g, true, selected, pressed);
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
            String credStr = "" + p.displayedWin;
            // Anchor 17 is HCENTER|TOP. Subtracting half the font height centres the text
            // vertically on the field.
            GameScreen.smallFont.drawChars(g, credStr.toCharArray(), GameScreen.slideX + p.decButton.centerX(), p.decButton.centerY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        } else if (labelIndex == 1) {
            String linesStr = "" + p.lines;
            GameScreen.smallFont.drawChars(g, linesStr.toCharArray(), GameScreen.slideX + p.valueFields[0].centerX(), p.valueFields[0].centerY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        } else if (labelIndex == 2) {
            String betStr = "" + p.betPerLine;
            GameScreen.smallFont.drawChars(g, betStr.toCharArray(), GameScreen.slideX + p.valueFields[1].centerX(), p.valueFields[1].centerY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        } else if (labelIndex == 3) {
            String totalStr = "" + p.totalBet;
            GameScreen.smallFont.drawChars(g, totalStr.toCharArray(), GameScreen.slideX + p.valueFields[2].centerX(), p.valueFields[2].centerY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        } else if (labelIndex == 4) {
            String totalStr = "" + p.credits;
            GameScreen.smallFont.drawChars(g, totalStr.toCharArray(), GameScreen.slideX + p.incButton.centerX(), p.incButton.centerY() - (GameScreen.smallFont.getHeight() >> 1), 17);
        }

        // Any index from 4 upward falls back to the bonus label.
        String catLabel;
        if (labelIndex == 0) {
            catLabel = GameScreen.textLevel;
        } else if (labelIndex == 1) {
            catLabel = GameScreen.textLines;
        } else if (labelIndex == 2) {
            catLabel = GameScreen.textCoins;
        } else if (labelIndex == 3) {
            catLabel = GameScreen.textLives;
        } else {
            catLabel = GameScreen.textBonus;
        }

        int baseY = p.winLabelY + ((Layer)GameScreen.keySprite).getHeight() / 6 + (((Layer)GameScreen.keySprite).getHeight() >> 4) - (GameScreen.mediumFont.getHeight() >> 1);
        // Screens of at least 240x320 move the label down one pixel.
        if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
            baseY++;
        }
        GameScreen.mediumFont.drawChars(g, catLabel.toCharArray(), GameScreen.slideX + p.labelX[labelIndex], baseY, 17);
    }
}
