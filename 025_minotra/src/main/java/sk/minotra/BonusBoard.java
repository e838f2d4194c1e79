/*
 * Runs a six-card pick bonus laid out as two rows of three. layout sizes the grid from the reel
 * sprite and the screen and builds the touch boxes; newRound deals card kinds and values and
 * switches the shared slot machine into its bonus state; update steps a phase machine; paint draws
 * the cards for the current phase; handlePress takes the pick and shortens waits. The phases run
 * in this order: -1 intro wait, 0 awaiting a pick, 1 revealing the chosen card, 2 revealing the
 * rest, 3 lowering the backs, and 4 sliding the screen away and handing control back. layout must
 * run before handlePress, because the hitBoxes entries are only created there. All results are
 * written into static GameScreen state: winAmount, winCredit, bonusMode and the screen offset.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.util.Rect;
import sk.minotra.util.RandomUtil;
import sk.minotra.game.GameScreen;

public final class BonusBoard {
    
    /**
     * Base values for point cards, before scaling by bet; newRound keeps them distinct per round,
     * so at most four point cards can be told apart.
     */
    private int[] pointValues = new int[] {100, 300, 500, 800};
    /**
     * Scale factors picked by betPerLine: under 50 leaves the value as is, 50 to 99 uses 1.5, 100
     * to 499 uses 2.0, and 500 or more uses 4.0; for example, 300 at a bet of 120 becomes 600.
     */
    private double[] multipliers = new double[] {1.0, 1.5, 2.0, 4.0};
    /**
     * Special card values; paint shows frame 1 for the value 3 and frame 2 for any other value.
     */
    private int[] specialValues = new int[] {3, 5};
    
    /**
     * Caps per card kind during dealing; they sum to 7, which is at least the 6 slots, so the
     * reroll loop in newRound can always fill every slot.
     */
    private int maxBlankSlots = 1;
    private int maxPointSlots = 4;
    private int maxSpecialSlots = 2;
    
    /**
     * Countdown reduced by update's delta; newRound, handlePress and the phase changes load it
     * with 50, 1000, 750 or 125.
     */
    private int timer = 0;
    
    /**
     * Bonus phase, from -1 (intro wait) through 4 (slide out); update and paint branch on it, and
     * paint draws only the panel in phases -1 and 4.
     */
    public int phase = 0;
    
    /**
     * update returns at once while this is false; it is cleared when the slide out finishes.
     */
    public boolean active = false;
    /**
     * Set by a pick; the phase 1 to 3 timers count down only while it is true, and it is cleared
     * when phase 3 ends.
     */
    public boolean selected = false;
    /**
     * Set when the intro wait ends and cleared after the slide out; handlePress ignores input
     * while it is false.
     */
    public boolean ready = false;
    
    /**
     * Per-slot kind: 0 blank, 1 points, 2 special, and -1 for not dealt; the matching value sits
     * in slotValues.
     */
    public int[] slotTypes = new int[6];
    public int[] slotValues = new int[6];
    
    /**
     * Index of the picked slot, or -1 before a pick.
     */
    public int selectedSlot = -1;
    
    /**
     * Centre point of each card; index 0 to 2 is the top row and 3 to 5 the bottom row, left to
     * right.
     */
    private int[] slotX = new int[6];
    private int[] slotY = new int[6];
    
    /**
     * Shift from a card centre to where its point value text is drawn.
     */
    private int textOffsetX = 0;
    private int textOffsetY = 0;
    
    /**
     * maxLift is the height a card back rises when all cards are shown; the chosen card rises to
     * twice that. liftStep is how far a back moves per update.
     */
    private int maxLift = 0;
    private int liftStep = 0;
    /**
     * Current rise of each card back; paint draws backs at minus this value and, in phases 2 and
     * 3, faces of unchosen cards at plus this value.
     */
    private int[] lift = new int[6];
    
    /**
     * True until the chosen card's back has fully risen in phase 1; after that paint stops drawing
     * that back, so its face stays uncovered.
     */
    private boolean armed = true;
    
    public boolean[] flipped = new boolean[6];
    
    /**
     * Touch area of each card, the size of the sprite and centred on slotX and slotY.
     */
    private Rect[] hitBoxes = new Rect[6];

    /**
     * Computes the card grid from the screen size and reel sprite, then clears all card and
     * animation state; it must be called again if the sprite or screen size changes.
     */
    public final void layout() {
        int centerX = GameView.screenWidth >> 1;
        // Column pitch is the card width plus an eighth of it; with a 64-wide sprite on a 240-wide
        // screen the columns sit at x 48, 120 and 192.
        int spacingX = ((Layer)GameScreen.reelSprite).getWidth() + (((Layer)GameScreen.reelSprite).getWidth() >> 3);
        slotX[0] = centerX - spacingX;
        slotX[1] = centerX;
        slotX[2] = centerX + spacingX;
        slotX[3] = slotX[0];
        slotX[4] = slotX[1];
        slotX[5] = slotX[2];

        int offsetY = ((Layer)GameScreen.reelSprite).getHeight() >> 2;
        int offsetString = 0;

        // The tuning below applies unless the screen is at least 480 by 800 or at least 360 by
        // 640; larger screens keep offsetY at a quarter of the card height and offsetString at
        // zero.
        if ((GameView.screenWidth < 480 || GameView.screenHeight < 800) && (GameView.screenWidth < 360 || GameView.screenHeight < 640)) {
            if (GameView.screenWidth >= 320 && GameView.screenHeight >= 480) {
                // On 320 by 480 and up, both rows move up by an extra thirty-second of the card
                // height.
                offsetY += ((Layer)GameScreen.reelSprite).getHeight() >> 5;
            } else if (GameView.screenWidth >= 240 && GameView.screenHeight >= 320) {
                // On 240 by 320 and up, only the bottom row moves down, by a sixteenth of the card
                // height.
                offsetString = ((Layer)GameScreen.reelSprite).getHeight() >> 4;
            } else {
                // On smaller screens both rows move down by an eighth of the card height, and the
                // bottom row then moves back up by an eighth, so the bottom row stays where it
                // would otherwise be.
                offsetY -=  ((Layer)GameScreen.reelSprite).getHeight() >> 3;
                offsetString -= ((Layer)GameScreen.reelSprite).getHeight() >> 3;
                // Under 220 pixels high, offsetY goes back to a quarter of the card height, but
                // the bottom row keeps its upward eighth.
                if (GameView.screenHeight < 220) {
                    offsetY =  ((Layer)GameScreen.reelSprite).getHeight() >> 2;
                }
            }
        }

        // For a 64-high card with offsetY 16, the top row centre is at screenTop plus half the
        // backdrop, minus 60.
        slotY[0] = GameScreen.screenTop + (GameScreen.backdrop.getHeight() >> 1)
                - ((Layer)GameScreen.reelSprite).getHeight() + (((Layer)GameScreen.reelSprite).getHeight() >> 2)
                + (((Layer)GameScreen.reelSprite).getHeight() >> 4) - offsetY;
        slotY[1] = slotY[0];
        slotY[2] = slotY[0];

        // Row spacing comes to 2h minus h/4 plus offsetString; for a 64-high card with no
        // offsetString, that is 112 pixels below the top row.
        slotY[3] = GameScreen.screenTop + (GameScreen.backdrop.getHeight() >> 1)
                + ((Layer)GameScreen.reelSprite).getHeight() + (((Layer)GameScreen.reelSprite).getHeight() >> 4)
                - offsetY + offsetString;
        slotY[4] = slotY[3];
        slotY[5] = slotY[3];

        // Center the cards vertically in the space left by the panel and the status bar
        if (!GameScreen.boardVisible) {
            // Half the height left after the panel and the status bar; every card moves down by
            // it.
            int panelOffset = (GameView.screenHeight - GameScreen.panelImage.getHeight() - GameScreen.statusBar.height) >> 1;
            for (int i = 0; i < 6; ++i) {
                slotY[i] += panelOffset;
            }
        }

        for (int i = 0; i < 6; ++i) {
            // Built from each card's centre minus half the sprite size; because the column pitch
            // exceeds the card width, the boxes in a row do not overlap.
            hitBoxes[i] = new Rect(slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1),
                    slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1),
                    ((Layer)GameScreen.reelSprite).getWidth(),
                    ((Layer)GameScreen.reelSprite).getHeight());
        }

        // Same reset as in newRound, so a laid-out board shows no dealt cards until newRound runs.
        for (int i = 0; i < 6; ++i) {
            slotTypes[i] = -1;
            slotValues[i] = -1;
            flipped[i] = false;
        }
        selectedSlot = -1;
        
        textOffsetX = 1;
        // Raises the value text by an eighth of the card height; the +1 nudges it by one pixel.
        textOffsetY = -(((Layer)GameScreen.reelSprite).getHeight() >> 3) + 1;
        
        for (int i = 0; i < 6; ++i) {
            lift[i] = 0;
        }
        
        // For a 64-high card, maxLift is 32 - 8 - 2 = 22 and liftStep is 16, so the chosen back
        // reaches 44 in three updates (16, 32, then 44 after clamping).
        maxLift = (((Layer)GameScreen.reelSprite).getHeight() >> 1) 
                - (((Layer)GameScreen.reelSprite).getHeight() >> 3) 
                - (((Layer)GameScreen.reelSprite).getHeight() >> 5);
        
        liftStep = ((Layer)GameScreen.reelSprite).getHeight() >> 2;
        
        ((Layer)GameScreen.reelSprite).getHeight();
        ((Layer)GameScreen.reelSprite).getHeight();
        armed = true;
    }

    /**
     * Deals six fresh cards, then hands the slot machine over to the bonus and starts the intro
     * wait; it does not set active or ready itself.
     */
    public final void newRound() {
        for (int i = 0; i < 6; ++i) {
            slotTypes[i] = -1;
            slotValues[i] = -1;
            flipped[i] = false;
            lift[i] = 0;
        }
        
        armed = true;
        
        int blankCount = 0;
        int pointCount = 0;
        int specialCount = 0;
        
        // Deal a random card to each slot, rerolling when its kind is used up;
        // values of the same kind are not repeated
        for (int i = 0; i < 6; ++i) {
            boolean valid;
            do {
                valid = true;
                // Each attempt draws a kind from 0 to 2; if that kind's cap is already used, valid
                // turns false and the slot rolls again.
                slotTypes[i] = RandomUtil.nextInt(3);
                
                if (slotTypes[i] == 2) {
                    if (specialCount < maxSpecialSlots) {
                        specialCount++;
                        slotValues[i] = specialValues[RandomUtil.nextInt(specialValues.length)];
                        
                        // There are only two special values and at most two special cards, so at
                        // most one earlier special exists; when it clashes, this slot rerolls
                        // until the values differ, which leaves exactly one 3 and one 5.
                        for (int j = 0; j < i; ++j) {
                            if (slotTypes[j] == 2 && slotValues[j] == slotValues[i]) {
                                while (true) {
                                    slotValues[i] = specialValues[RandomUtil.nextInt(specialValues.length)];
                                    if (slotValues[j] != slotValues[i]) {
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        valid = false;
                    }
                } else if (slotTypes[i] == 1) {
                    if (pointCount < maxPointSlots) {
                        pointCount++;
                        slotValues[i] = pointValues[RandomUtil.nextInt(pointValues.length)];
                        
                        // The bet scaling is applied the same way to every point card, so distinct
                        // base values stay distinct after scaling; for example, 500 at bet 60
                        // becomes 750.
                        if (GameScreen.slotMachine.betPerLine >= 50) {
                            if (GameScreen.slotMachine.betPerLine < 100) {
                                slotValues[i] = (int)(slotValues[i] * multipliers[1]);
                            } else if (GameScreen.slotMachine.betPerLine < 500) {
                                slotValues[i] = (int)(slotValues[i] * multipliers[2]);
                            } else {
                                slotValues[i] = (int)(slotValues[i] * multipliers[3]);
                            }
                        }
                        
                        for (int j = 0; j < i; ++j) {
                            if (slotTypes[j] == 1 && slotValues[j] == slotValues[i]) {
                                while (true) {
                                    slotValues[i] = pointValues[RandomUtil.nextInt(pointValues.length)];
                                    if (GameScreen.slotMachine.betPerLine >= 50) {
                                        if (GameScreen.slotMachine.betPerLine < 100) {
                                            slotValues[i] = (int)(slotValues[i] * multipliers[1]);
                                        } else if (GameScreen.slotMachine.betPerLine < 500) {
                                            slotValues[i] = (int)(slotValues[i] * multipliers[2]);
                                        } else {
                                            slotValues[i] = (int)(slotValues[i] * multipliers[3]);
                                        }
                                    }
                                    if (slotValues[j] != slotValues[i]) {
                                        break;
                                    }
                                }
                                // Setting j to -1 restarts the scan after a reroll, so the new
                                // value is checked against every earlier point card, not just
                                // those after j.
                                j = -1;
                            }
                        }
                    } else {
                        valid = false;
                    }
                } else if (slotTypes[i] == 0) {
                    // At most one blank card per round; it carries no value and keeps slotValues
                    // at -1.
                    if (blankCount < maxBlankSlots) {
                        blankCount++;
                    } else {
                        valid = false;
                    }
                }
            } while (!valid);
        }
        
        selectedSlot = -1;
        // Moves the slot machine to phase 2, sub-phase 6, and clears its win, pay and bet flags
        // before the bonus begins.
        GameScreen.slotMachine.phase = 2;
        GameScreen.slotMachine.subPhase = 6;
        // Phase -1 with a timer of 50 is the short intro wait, which update ends by setting ready.
        phase = -1;
        timer = 50;
        GameScreen.slotMachine.winFlagA = false;
        GameScreen.slotMachine.betUpHeld = false;
        GameScreen.slotMachine.betDownHeld = false;
        GameScreen.slotMachine.lineWonA = false;
        GameScreen.slotMachine.winFlagB = false;
        GameScreen.slotMachine.winFlagC = false;
        GameScreen.slotMachine.payFlagE = false;
        GameScreen.slotMachine.payFlagF = false;
        GameScreen.slotMachine.payFlagG = false;
    }

    /**
     * Advances the bonus by one step; delta counts down whichever timer the current phase uses,
     * and the card lifts move one liftStep per call whatever delta is.
     */
    public final void update(long delta) {
        if (!active) return;
        
        if (phase == -1) {
            if (!ready) {
                // The compound assignment narrows the long delta to int for the timer.
                timer -= delta;
                if (timer <= 0) {
                    phase = 0;
                    ready = true;
                    GameScreen.bonusStarted = true;
                }
            }
        } else if (phase == 0) {
            // While waiting for a pick, bonusFinished is set on each update.
            if (ready) GameScreen.bonusFinished = true;
        } else if (phase == 1) {
            // After a pick, the 1000 timer runs down and then phase 2 starts with 750.
            if (ready && selected) {
                timer -= delta;
                if (timer <= 0) {
                    phase = 2;
                    timer = 750;
                }
            }
            
            // The chosen card flips on the first update, its back then rises to twice maxLift, and
            // armed is cleared once it gets there.
            for (int i = 0; i < 6; ++i) {
                if (selectedSlot == i) {
                    if (!flipped[i]) {
                        flipped[i] = true;
                    } else if (lift[i] != maxLift << 1) {
                        lift[i] += liftStep;
                        if (lift[i] > maxLift << 1) lift[i] = maxLift << 1;
                    } else if (armed) {
                        armed = false;
                    }
                }
            }
        } else if (phase == 2) {
            // After 750 has run down, phase 3 starts with a 125 timer.
            if (ready && selected) {
                timer -= delta;
                if (timer <= 0) {
                    phase = 3;
                    timer = 125;
                }
            }
            
            // Every remaining card flips, then all backs move toward maxLift; the chosen back,
            // already at twice maxLift, overshoots and is clamped straight down to maxLift.
            for (int i = 0; i < 6; ++i) {
                if (!flipped[i]) {
                    flipped[i] = true;
                } else if (lift[i] != maxLift) {
                    lift[i] += liftStep;
                    if (lift[i] > maxLift) lift[i] = maxLift;
                }
            }
        } else if (phase == 3) {
            if (ready && selected) {
                timer -= delta;
                if (timer <= 0) {
                    selected = false;
                    phase = 4;
                }
            }
            
            // Lowers every back by liftStep until it reaches zero; when the 125 timer runs out,
            // selected is cleared and phase 4 begins.
            for (int i = 0; i < 6; ++i) {
                if (lift[i] != 0) {
                    lift[i] -= liftStep;
                    if (lift[i] < 0) lift[i] = 0;
                }
            }
        } else if (phase == 4) {
            // Slides the screen by subtracting slideSpeed each update; if the offset starts below
            // slideTarget, the clamp snaps it to the target on the first step.
            if (ready && GameScreen.screenOffsetX != GameScreen.slideTarget) {
                GameScreen.screenOffsetX -= GameScreen.slideSpeed;
                if (GameScreen.screenOffsetX < GameScreen.slideTarget) {
                    GameScreen.screenOffsetX = GameScreen.slideTarget;
                }
                if (GameScreen.screenOffsetX == GameScreen.slideTarget) {
                    ready = false;
                    active = false;
                    GameScreen.slotMachine.firstFlag = true;
                    
                    // When the slide ends, any point win starts the payout roll; otherwise
                    // advanceGame decides the next state, and bonusRollDone is then set.
                    if (GameScreen.slotMachine.winAmount > 0) {
                        GameScreen.slotMachine.beginPayoutRoll();
                    } else {
                        advanceGame();
                    }
                    
                    GameScreen.bonusRollDone = true;
                }
            }
        }
    }

    /**
     * Picks the slot machine's next state once the bonus is over with no point payout.
     */
    public static void advanceGame() {
        // With no special pick (bonusMode false and winCredit not positive), zero combined credit
        // clears the shown values and gamble mode, and otherwise the machine returns to idle.
        if (!GameScreen.slotMachine.bonusMode && GameScreen.slotMachine.winCredit <= 0) {
            if (GameScreen.slotMachine.credit + GameScreen.slotMachine.winAmount <= 0) {
                GameScreen.slotMachine.shownWin = 0;
                GameScreen.slotMachine.shownCredit = 0;
                GameScreen.slotMachine.gambleMode = false;
                GameScreen.resetHintTimer();
            } else {
                GameScreen.slotMachine.returnToIdle();
            }
        } else {
            // A special pick set bonusMode and winCredit in handlePress; this branch locks
            // gambling and starts the slot machine's bonus.
            GameScreen.slotMachine.gambleLocked = true;
            GameScreen.slotMachine.gambleUsed = false;
            GameScreen.slotMachine.gambleMode = false;
            GameScreen.slotMachine.startBonus();
        }
    }

    /**
     * Draws the panel, then each card by reusing the single reel sprite; each card's position is
     * shifted by screenOffsetX, which is what phase 4's slide animates.
     */
    public final void paint(Graphics g) {
        GameScreen.drawPanel(g, GameScreen.panelIndex, true, true);
        
        // Before a pick, all six cards show their back (frame 0) at rest.
        if (phase == 0) {
            for (int i = 0; i < 6; ++i) {
                GameScreen.reelSprite.setFrame(0);
                ((Layer)GameScreen.reelSprite).setPosition(
                        GameScreen.screenOffsetX + (slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1)),
                        slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1));
                GameScreen.reelSprite.paint(g);
            }
        } else if (phase == 1) {
            for (int i = 0; i < 6; ++i) {
                // Only the chosen card animates; the other five are drawn as backs at rest.
                if (selectedSlot == i) {
                    if (!flipped[i]) {
                        GameScreen.reelSprite.setFrame(0);
                        ((Layer)GameScreen.reelSprite).setPosition(
                                GameScreen.screenOffsetX + (slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1)),
                                (slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1) - lift[i]));
                        GameScreen.reelSprite.paint(g);
                    } else {
                        // Face frame by kind: point cards use 4, a special 3 uses 1, any other
                        // special uses 2, and blanks use 5.
                        if (slotTypes[i] == 1) {
                            GameScreen.reelSprite.setFrame(4);
                        } else if (slotTypes[i] == 2) {
                            if (slotValues[i] == 3) {
                                GameScreen.reelSprite.setFrame(1);
                            } else {
                                GameScreen.reelSprite.setFrame(2);
                            }
                        } else {
                            GameScreen.reelSprite.setFrame(5);
                        }
                        
                        ((Layer)GameScreen.reelSprite).setPosition(
                                GameScreen.screenOffsetX + (slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1)),
                                slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1));
                        GameScreen.reelSprite.paint(g);
                        
                        if (slotTypes[i] == 1) {
                            // Values of 1000 or more can only come from bet scaling (for example,
                            // 800 at bet 100 or more becomes 1600) and use the large font. Anchor
                            // 17 is Graphics.TOP plus Graphics.HCENTER, so the text is centred on
                            // the card.
                            if (slotValues[i] < 1000) {
                                GameScreen.smallFont.drawText(g,
                                        (String.valueOf(slotValues[i]) + "").toCharArray(),
                                        GameScreen.screenOffsetX + slotX[i] + textOffsetX,
                                        slotY[i] - (GameScreen.smallFont.getLineHeight() >> 1) + textOffsetY, 17);
                            } else {
                                GameScreen.largeFont.drawText(g,
                                        (String.valueOf(slotValues[i]) + "").toCharArray(),
                                        GameScreen.screenOffsetX + slotX[i] + textOffsetX,
                                        slotY[i] - (GameScreen.largeFont.getLineHeight() >> 1) + textOffsetY, 17);
                            }
                        }
                        
                        // The back is drawn over the face at its lifted height, so the face shows
                        // below it as it rises; once armed is cleared, the back is dropped.
                        boolean drawBack = true;
                        if (selectedSlot == i && !armed) {
                            drawBack = false;
                        }
                        
                        if (drawBack) {
                            GameScreen.reelSprite.setFrame(0);
                            ((Layer)GameScreen.reelSprite).setPosition(
                                    GameScreen.screenOffsetX + (slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1)),
                                    (slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1) - lift[i]));
                            GameScreen.reelSprite.paint(g);
                        }
                    }
                } else {
                    GameScreen.reelSprite.setFrame(0);
                    ((Layer)GameScreen.reelSprite).setPosition(
                            GameScreen.screenOffsetX + (slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1)),
                            slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1));
                    GameScreen.reelSprite.paint(g);
                }
            }
        } else if (phase == 2 || phase == 3) {
            for (int i = 0; i < 6; ++i) {
                if (!flipped[i]) {
                    boolean drawBlank = true;
                    if (selectedSlot == i && !armed) {
                        drawBlank = false;
                    }
                    if (drawBlank) {
                        GameScreen.reelSprite.setFrame(0);
                        ((Layer)GameScreen.reelSprite).setPosition(
                                GameScreen.screenOffsetX + (slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1)),
                                (slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1) - lift[i]));
                        GameScreen.reelSprite.paint(g);
                    }
                } else {
                    boolean drawFlipped = true;
                    // In phase 3, once slot 0's or slot 1's lift reaches zero, faces of unchosen
                    // cards are no longer drawn, so only their backs remain.
                    if (phase == 3 && (lift[0] == 0 || lift[1] == 0) && selectedSlot != i) {
                        drawFlipped = false;
                    }
                    
                    if (drawFlipped) {
                        if (slotTypes[i] == 1) {
                            GameScreen.reelSprite.setFrame(4);
                        } else if (slotTypes[i] == 2) {
                            if (slotValues[i] == 3) {
                                GameScreen.reelSprite.setFrame(1);
                            } else {
                                GameScreen.reelSprite.setFrame(2);
                            }
                        } else if (slotTypes[i] == 0) {
                            GameScreen.reelSprite.setFrame(5);
                        } else {
                            // Kinds outside 0 to 2, such as the undealt -1, fall back to the point
                            // face.
                            GameScreen.reelSprite.setFrame(4);
                        }
                        
                        // The chosen face stays at rest, while unchosen faces and their value text
                        // move down by lift as their backs move up.
                        if (selectedSlot == i) {
                            ((Layer)GameScreen.reelSprite).setPosition(
                                    GameScreen.screenOffsetX + (slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1)),
                                    slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1));
                        } else {
                            ((Layer)GameScreen.reelSprite).setPosition(
                                    GameScreen.screenOffsetX + (slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1)),
                                    slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1) + lift[i]);
                        }
                        
                        GameScreen.reelSprite.paint(g);
                        
                        if (slotTypes[i] == 1) {
                            if (selectedSlot == i) {
                                if (slotValues[i] < 1000) {
                                    GameScreen.smallFont.drawText(g,
                                            (String.valueOf(slotValues[i]) + "").toCharArray(),
                                            GameScreen.screenOffsetX + slotX[i] + textOffsetX,
                                            slotY[i] - (GameScreen.smallFont.getLineHeight() >> 1) + textOffsetY, 17);
                                } else {
                                    GameScreen.largeFont.drawText(g,
                                            (String.valueOf(slotValues[i]) + "").toCharArray(),
                                            GameScreen.screenOffsetX + slotX[i] + textOffsetX,
                                            slotY[i] - (GameScreen.largeFont.getLineHeight() >> 1) + textOffsetY, 17);
                                }
                            } else {
                                if (slotValues[i] < 1000) {
                                    GameScreen.smallFont.drawText(g,
                                            (String.valueOf(slotValues[i]) + "").toCharArray(),
                                            GameScreen.screenOffsetX + slotX[i] + textOffsetX,
                                            slotY[i] - (GameScreen.smallFont.getLineHeight() >> 1) + textOffsetY + lift[i], 17);
                                } else {
                                    GameScreen.largeFont.drawText(g,
                                            (String.valueOf(slotValues[i]) + "").toCharArray(),
                                            GameScreen.screenOffsetX + slotX[i] + textOffsetX,
                                            slotY[i] - (GameScreen.largeFont.getLineHeight() >> 1) + textOffsetY + lift[i], 17);
                                }
                            }
                        }
                    }
                    
                    // Backs are drawn last, over the faces; the chosen back is skipped once armed
                    // is cleared.
                    boolean drawBack = true;
                    if (selectedSlot == i && !armed) {
                        drawBack = false;
                    }
                    
                    if (drawBack) {
                        GameScreen.reelSprite.setFrame(0);
                        ((Layer)GameScreen.reelSprite).setPosition(
                                GameScreen.screenOffsetX + (slotX[i] - (((Layer)GameScreen.reelSprite).getWidth() >> 1)),
                                (slotY[i] - (((Layer)GameScreen.reelSprite).getHeight() >> 1) - lift[i]));
                        GameScreen.reelSprite.paint(g);
                    }
                }
            }
        }
    }

    /**
     * Handles a touch at screen coordinates; it does nothing before the intro wait ends, in phase
     * 4, or after the bonus has finished.
     */
    public final void handlePress(int x, int y) {
        if (!ready) return;
        
        if (phase == 0) {
            for (int i = 0; i < 6; ++i) {
                // The first box containing the point is taken as the pick; later presses in phase
                // 0 cannot happen, because the phase moves on to 1.
                if (hitBoxes[i].contains(x, y)) {
                    selectedSlot = i;
                    
                    // The prize is credited at pick time: point cards add to winAmount, specials
                    // add to winCredit and enter bonus mode, and a blank adds nothing.
                    if (slotTypes[selectedSlot] == 1) {
                        GameScreen.slotMachine.winAmount += slotValues[selectedSlot];
                    } else if (slotTypes[selectedSlot] == 2) {
                        GameScreen.slotMachine.winCredit += slotValues[selectedSlot];
                        GameScreen.slotMachine.bonusMode = true;
                        GameScreen.slotMachine.onBonusHit();
                    }
                    
                    // Starts the reveal with a 1000 countdown; selected lets update run it down.
                    phase = 1;
                    timer = 1000;
                    selected = true;
                    break;
                }
            }
        } else if (phase == 1 || phase == 2 || phase == 3) {
            if (phase == 2 || phase == 3) {
                boolean allFlipped = true;
                for (int i = 0; i < 6; ++i) {
                    if (!flipped[i]) {
                        allFlipped = false;
                        break;
                    }
                }
                
                // A press skips the wait once everything is revealed, otherwise reveals all cards
                if (allFlipped) {
                    // Cuts any longer wait down to 50 so the next phase comes sooner; a shorter
                    // remaining wait is left unchanged.
                    if (timer > 50) timer = 50;
                } else {
                    // Reveals every hidden card at once instead of waiting for update to flip
                    // them.
                    for (int i = 0; i < 6; ++i) {
                        if (!flipped[i]) {
                            flipped[i] = true;
                        }
                    }
                }
            } else {
                // In phase 1, a press cuts the reveal wait down to 50 without changing the chosen
                // card's animation.
                if (timer > 50) timer = 50;
            }
        }
    }
}
