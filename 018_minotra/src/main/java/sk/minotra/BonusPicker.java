/*
 * Runs a pick-one-of-three bonus round. reset deals a random kind and value into each of three
 * slots, keyPressed moves a cursor and commits the pick, update advances a timer-driven state
 * machine, and paint draws the slots and result text for the current state. All state is held in
 * static fields that these methods share with SlotMachine and GameScreen, and paint reads the slot
 * centres that layout computes. The state runs -1 (start delay), 0 (choosing), 1 (revealing the
 * pick), 2 (revealing every slot) and 3 (sliding out). After that, collected coins are counted or
 * endRound decides what follows.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameScreen;
import sk.minotra.util.Dice;
import sk.minotra.util.KeyInput;
import sk.minotra.util.Rect;

public final class BonusPicker {
    /**
     * Base coin awards a coin slot draws from, before reset scales them by the bet per line.
     */
    private static int[] rewardValues = new int[] {100, 300, 500, 800};
    /**
     * Bonus counts a bonus slot draws from; paint shows them with the spins text, and its result
     * frame is 1 for value 3 and 2 otherwise.
     */
    private static int[] bonusValues = new int[] {3, 5};
    /**
     * Countdown in the same units as update's elapsed argument: 100 for the start delay, 2000 for
     * each reveal phase.
     */
    private static int timer = 0;
    /**
     * Phase of the round: -1 start delay, 0 choosing, 1 revealing the pick, 2 revealing all slots,
     * 3 sliding the panel out.
     */
    public static int state = 0;
    /**
     * update does nothing while this is false; it is cleared once the slide-out completes.
     */
    public static boolean active = false;
    /**
     * Set when a slot is picked and cleared when the state-2 timer runs out; the reveal timers
     * only count down while it is true.
     */
    public static boolean pending = false;
    /**
     * Set when the start delay ends and cleared after the slide-out; keyPressed ignores input
     * while it is false.
     */
    public static boolean started = false;
    // Slot kind: 0 = nothing, 1 = coin reward, 2 = bonus
    public static int[] kinds = new int[3];
    /**
     * Coin amount, already scaled by the bet, for a coin slot; the bonus count for a bonus slot;
     * -1 until reset assigns it.
     */
    public static int[] values = new int[3];
    /**
     * Cursor slot, kept within 0..2 by moveSelection.
     */
    public static int selected = -1;
    /**
     * Horizontal centre of each slot before the slide offset is added.
     */
    private static int[] xPositions = new int[3];
    private static int yPosition = 0;
    /**
     * Current flash animation frame of each slot, advanced one step per update until it reaches
     * the last frame.
     */
    private static int[] frames = new int[3];
    /**
     * Stays 0 for the first update after a slot stops, so paint shows the blank face for one tick
     * before the result face.
     */
    private static int[] finished = new int[3];
    /**
     * True once a slot's flash animation reaches its last frame.
     */
    public static boolean[] stopped = new boolean[3];
    /**
     * Bounds of each slot, built by layout from its centre and the line sprite's size.
     */
    private static Rect[] slots = new Rect[3];

    /**
     * Computes the slot centres from the screen size and the line sprite's size, and clears every
     * slot to an unset state. Example: width 240, height 320, sprite width 64. Spacing is 120 - 8
     * = 112 with no small-screen addition, and step is 64 - 2 = 62 with no addition, so the
     * centres are 50, 112 and 174.
     */
    public static void layout() {
        // The middle slot sits at half the screen width, pulled left by an eighth of the sprite
        // width; screens under 240x320 get a sixteenth back.
        int spacing = (GameView.width >> 1) - (GameScreen.clsLine.getWidth() >> 3);
        if (GameView.width < 240 || GameView.height < 320) {
            spacing += GameScreen.clsLine.getWidth() >> 4;
        }
        // Distance between slot centres: the sprite width less a thirty-second, widened by a
        // sixteenth for some size classes below 480x800.
        int step = GameScreen.clsLine.getWidth() - (GameScreen.clsLine.getWidth() >> 5);
        if (GameView.width < 480 || GameView.height < 800) {
            if (GameView.width >= 360 && GameView.height >= 640) {
                if (GameView.width >= 480) {
                    step += GameScreen.clsLine.getWidth() >> 4;
                }
            } else if (GameView.width >= 320 && GameView.height >= 480) {
                if (GameView.width >= 360) {
                    step += GameScreen.clsLine.getWidth() >> 4;
                }
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                if (GameView.width >= 480) {
                    step += GameScreen.clsLine.getWidth() >> 4;
                }
            } else if (GameView.width >= 176 && GameView.height >= 220 && GameView.width >= 240) {
                step += GameScreen.clsLine.getWidth() >> 4;
            }
        }

        xPositions[0] = spacing - step;
        xPositions[1] = spacing;
        xPositions[2] = spacing + step;
        yPosition = GameView.height >> 1;

        for (int i = 0; i < 3; ++i) {
            slots[i] = new Rect(xPositions[i] - (GameScreen.clsLine.getWidth() >> 1), yPosition - (GameScreen.clsLine.getHeight() >> 1), GameScreen.clsLine.getWidth(), GameScreen.clsLine.getHeight());
        }

        for (int i = 0; i < 3; ++i) {
            kinds[i] = -1;
            values[i] = -1;
            frames[i] = 0;
            finished[i] = 0;
            stopped[i] = false;
        }

        selected = -1;
        // The cursor always starts on slot 0.
        selected = 0;
    }

    /**
     * Deals the three slots, then hands control to this round by setting SlotMachine's mode and
     * subMode and starting the delay. Each slot redraws its kind until a quota allows it: at most
     * one empty slot, two coin slots and two bonus slots. With three slots and room for five, the
     * loop always ends. Kinds 0, 1 and 2 are handled. Every hold and increase/decrease flag on
     * SlotMachine is cleared so no input state carries into the round.
     */
    public static void reset() {
        for (int i = 0; i < 3; ++i) {
            kinds[i] = -1;
            values[i] = -1;
            frames[i] = 0;
            finished[i] = 0;
            stopped[i] = false;
        }

        int noWinCount = 0;
        int rewardCount = 0;
        int bonusCount = 0;

        for (int slot = 0; slot < 3; ++slot) {
            boolean accepted;
            do {
                accepted = true;
                // A rejected kind sets accepted to false, which makes this draw repeat for the
                // same slot.
                kinds[slot] = Dice.nextInt(3);
                if (kinds[slot] == 2) {
                    if (bonusCount < 2) {
                        ++bonusCount;
                        int pick = Dice.nextInt(bonusValues.length);
                        values[slot] = bonusValues[pick];

                        // A second bonus slot is redrawn until it differs from the first, so two
                        // bonus slots always hold one 3 and one 5.
                        for (int prev = 0; prev < slot; ++prev) {
                            if (kinds[prev] == 2 && values[prev] == values[slot]) {
                                do {
                                    pick = Dice.nextInt(bonusValues.length);
                                    values[slot] = bonusValues[pick];
                                } while (values[prev] == values[slot]);
                            }
                        }
                    } else {
                        accepted = false;
                    }
                } else if (kinds[slot] == 1) {
                    if (rewardCount < 2) {
                        ++rewardCount;
                        int pick = Dice.nextInt(rewardValues.length);
                        values[slot] = rewardValues[pick];

                        // A second coin slot is redrawn until its scaled pick differs from the
                        // value already stored for the earlier coin slot.
                        for (int prev = 0; prev < slot; ++prev) {
                            // Earlier values are already scaled, so the new unscaled pick is
                            // compared through scaleReward. Example: at bet 100 an earlier pick of
                            // 300 is stored as 600, and a new pick of 300 scales to 600 and is
                            // redrawn.
                            if (kinds[prev] == 1 && values[prev] == scaleReward(values[slot])) {
                                do {
                                    pick = Dice.nextInt(rewardValues.length);
                                    values[slot] = rewardValues[pick];
                                } while (values[prev] == scaleReward(values[slot]));
                            }
                        }

                        // Higher bets scale the coin reward
                        if (SlotMachine.betPerLine >= 50) {
                            if (SlotMachine.betPerLine < 100) {
                                int[] valueArray = values;
                                // Example: bet 60 turns 300 into 450; bets of 100..499 double the
                                // value and bets of 500 or more quadruple it.
                                valueArray[slot] = (int)((double)valueArray[slot] * 1.5D);
                            } else if (SlotMachine.betPerLine < 500) {
                                values[slot] <<= 1;
                            } else {
                                values[slot] <<= 2;
                            }
                        }
                    } else {
                        accepted = false;
                    }
                } else if (kinds[slot] == 0) {
                    // Only one empty slot is allowed, so at least two slots always carry a prize.
                    if (noWinCount < 1) {
                        ++noWinCount;
                    } else {
                        accepted = false;
                    }
                }
            } while(!accepted);
        }

        selected = -1;
        selected = 0;
        SlotMachine.mode = 2;
        SlotMachine.subMode = 6;
        // State -1 with timer 100 gives a short pause before update opens the panel and sets
        // started.
        state = -1;
        timer = 100;
        SlotMachine.increasing = false;
        SlotMachine.decreasing = false;
        SlotMachine.lineHeld = false;
        SlotMachine.holdFlag1 = false;
        SlotMachine.holdFlag2 = false;
        SlotMachine.holdFlag3 = false;
        SlotMachine.holdFlagG1 = false;
        SlotMachine.holdFlagG2 = false;
        SlotMachine.holdFlagG3 = false;
    }

    /**
     * Advances the round by one tick. elapsed is subtracted from timer in the delay and reveal
     * phases, while the flash animations and the slide step advance a fixed amount per call. State
     * 1 animates only the picked slot; state 2 animates all three, and the picked one is already
     * stopped by then. Once the slide offset reaches its target in state 3, the round ends: coin
     * winnings above zero start SlotMachine's coin count, otherwise endRound runs.
     */
    public static void update(long elapsed) {
        if (active) {
            if (state == -1) {
                if (!started) {
                    // The start delay only counts while started is false, so it runs once per
                    // reset.
                    timer = (int)((long)timer - elapsed);
                    if (timer <= 0) {
                        state = 0;
                        started = true;
                        GameScreen.openPanel(true);
                        return;
                    }
                }
            } else if (state == 0) {
                if (started) {
                    GameScreen.updatePanel();
                    return;
                }
            } else if (state == 1) {
                if (started && pending) {
                    timer = (int)((long)timer - elapsed);
                    if (timer <= 0) {
                        state = 2;
                        // The second 2000 period is the time left to view all three slots after
                        // they are revealed.
                        timer = 2000;
                    }
                }

                for (int i = 0; i < 3; ++i) {
                    if (selected == i) {
                        if (!stopped[i]) {
                            ++frames[i];
                            // Clamped to the last frame, so a slot stops once it gets there and
                            // never reads past the sequence.
                            if (frames[i] > GameScreen.clsReelFlash.getFrameSequenceLength() - 1) {
                                frames[i] = GameScreen.clsReelFlash.getFrameSequenceLength() - 1;
                            }

                            if (frames[i] == GameScreen.clsReelFlash.getFrameSequenceLength() - 1) {
                                stopped[i] = true;
                            }
                        } else if (finished[i] == 0) {
                            ++finished[i];
                        }
                    }
                }

                return;
            }

            if (state == 2) {
                if (started && pending) {
                    timer = (int)((long)timer - elapsed);
                    if (timer <= 0) {
                        pending = false;
                        state = 3;
                    }
                }

                for (int i = 0; i < 3; ++i) {
                    if (!stopped[i]) {
                        ++frames[i];
                        if (frames[i] > GameScreen.clsReelFlash.getFrameSequenceLength() - 1) {
                            frames[i] = GameScreen.clsReelFlash.getFrameSequenceLength() - 1;
                        }

                        if (frames[i] == GameScreen.clsReelFlash.getFrameSequenceLength() - 1) {
                            stopped[i] = true;
                        }
                    } else if (finished[i] == 0) {
                        ++finished[i];
                    }
                }

                return;
            }

            // The slide moves left by slideStep each tick and is clamped so it lands exactly on
            // the target, which triggers the end of the round once.
            if (state == 3 && started && GameScreen.slideOffset != GameScreen.slideTarget) {
                GameScreen.slideOffset -= GameScreen.slideStep;
                if (GameScreen.slideOffset < GameScreen.slideTarget) {
                    GameScreen.slideOffset = GameScreen.slideTarget;
                }

                if (GameScreen.slideOffset == GameScreen.slideTarget) {
                    started = false;
                    active = false;
                    SlotMachine.soundEnabled = true;
                    if (SlotMachine.winnings > 0) {
                        SlotMachine.startCoinCount();
                    } else {
                        endRound();
                    }

                    GameScreen.slideIn();
                }
            }
        }

    }

    /**
     * Decides what follows the round. If no bonus is active and no bonus level is left, a player
     * with no credits and no winnings has the displays zeroed, lines locked and GameScreen's timer
     * armed; anyone else returns SlotMachine to idle. A pending bonus instead marks a pending play
     * and starts the bonus.
     */
    public static void endRound() {
        if (!SlotMachine.bonusActive && SlotMachine.bonusLevel <= 0) {
            if (SlotMachine.credits + SlotMachine.winnings <= 0) {
                SlotMachine.displayedWin = 0;
                SlotMachine.displayedCredits = 0;
                SlotMachine.linesEditable = false;
                GameScreen.armTimer();
            } else {
                SlotMachine.resetToIdle();
            }
        } else {
            SlotMachine.pendingPlay = true;
            SlotMachine.pendingPick = false;
            SlotMachine.linesEditable = false;
            SlotMachine.startBonus();
        }
    }

    /**
     * Draws the panel frame and slots shifted by the slide offset. State 0 draws the prompt
     * message above the slots; states 1 and 2 draw the picked slot's result below them. Slot faces
     * depend on state: the closed flash frame 0, the running flash animation, the blank line frame
     * 0, then the result frame with the coin amount printed on coin slots. Anchor 17 is HCENTER |
     * TOP.
     */
    public static void paint(Graphics g) {
        int cx = GameScreen.slideOffset + (GameView.width >> 1);
        int cy = GameView.height >> 1;
        GameScreen.drawFrame(g, cx, cy, true, false, GameScreen.framed);
        int loc;
        String text;
        char[] letters;
        int nx;
        if (state == 0) {
            text = GameScreen.message;
            // The prompt sits 11/16 of the sprite height above centre, with font-height nudges on
            // screens below 360x640; for example, a sprite height of 64 gives 32 + 8 + 4 = 44.
            loc = (GameScreen.clsLine.getHeight() >> 1) + (GameScreen.clsLine.getHeight() >> 3) + (GameScreen.clsLine.getHeight() >> 4);
            if (GameView.width < 360 || GameView.height < 640) {
                if (GameView.width >= 320 && GameView.height >= 480) {
                    loc -= GameScreen.font.getHeight() >> 3;
                } else if (GameView.width >= 240 && GameView.height >= 320) {
                    if (GameView.height >= 400) {
                        loc += GameScreen.font.getHeight() >> 2;
                    } else {
                        loc -= GameScreen.font.getHeight() >> 2;
                    }
                } else if (GameView.width >= 176 && GameView.height >= 220) {
                    if (GameView.height >= 300) {
                        loc += GameScreen.font.getHeight();
                    } else if (GameView.height >= 287) {
                        loc += (GameScreen.font.getHeight() >> 1) + (GameScreen.font.getHeight() >> 2);
                    } else if (GameView.height >= 260) {
                        loc += GameScreen.font.getHeight() >> 1;
                    }
                }
            }

            letters = text.toCharArray();
            GameScreen.font.drawString(g, letters, cx, cy - loc, 17);
        } else if (state == 1 || state == 2) {
            // Builds the result line from the picked slot: coin amount with the coins text, bonus
            // count with the spins text, or the no-win text.
            if (kinds[selected] == 1) {
                text = GameScreen.winPrefix + " " + values[selected] + " " + GameScreen.coinsText + "!";
            } else if (kinds[selected] == 2) {
                text = GameScreen.winPrefix + " " + values[selected] + " " + GameScreen.spinsText + "!";
            } else {
                text = GameScreen.noWinText + "!";
            }

            loc = 0;
            if (GameView.width < 480 || GameView.height < 800) {
                if (GameView.width < 360 || GameView.height < 640) {
                    if (GameView.width >= 320 && GameView.height >= 480) {
                        loc -= GameScreen.font.getHeight() >> 2;
                    } else if (GameView.width >= 240 && GameView.height >= 320) {
                        if (GameView.height >= 400) {
                            loc += GameScreen.font.getHeight() >> 1;
                        } else {
                            loc -= GameScreen.font.getHeight() >> 1;
                        }
                    } else if (GameView.width >= 176 && GameView.height >= 220) {
                        if (GameView.height >= 300) {
                            loc += GameScreen.font.getHeight() >> 1;
                        } else if (GameView.height >= 287) {
                            loc += GameScreen.font.getHeight() >> 2;
                        } else if (GameView.height < 260) {
                            loc -= (GameScreen.font.getHeight() >> 1) + 1;
                        }
                    } else {
                        loc -= (GameScreen.font.getHeight() >> 1) + 1;
                    }
                }
            }

            // Too wide for one line: break after the second word
            if (GameScreen.font.stringWidth(text.toCharArray()) > GameScreen.screenWidth - (GameScreen.screenWidth >> 2)) {
                // The split is at the second space in the whole string. For example, "A 300 B!"
                // becomes "A 300" on the first line and "B!" one font height lower.
                int spaceIndex = text.indexOf(" ");
                int secondSpaceIndex = spaceIndex + 1 + text.substring(spaceIndex + 1, text.length()).indexOf(" ");
                String firstPart = text.substring(0, secondSpaceIndex);
                String secondPart = text.substring(secondSpaceIndex + 1, text.length());
                letters = firstPart.toCharArray();
                GameScreen.font.drawString(g, letters, cx, cy + GameScreen.clsLine.getHeight() - (GameScreen.clsLine.getHeight() >> 2) + loc, 17);
                letters = secondPart.toCharArray();
                GameScreen.font.drawString(g, letters, cx, cy + GameScreen.clsLine.getHeight() - (GameScreen.clsLine.getHeight() >> 2) + GameScreen.font.getHeight() + loc - 1, 17);
            } else {
                letters = text.toCharArray();
                GameScreen.font.drawString(g, letters, cx, cy + GameScreen.clsLine.getHeight() - (GameScreen.clsLine.getHeight() >> 2) + (GameScreen.font.getHeight() >> 2) + loc, 17);
            }
        }

        nx = 0;
        loc = 0;
        if (GameView.width < 360 || GameView.height < 640) {
            if (GameView.width >= 320 && GameView.height >= 480) {
                // Offsets that shift the cursor sprite relative to the slot centre on screens
                // below 360x640.
                nx = (GameScreen.clsReelCursor.getWidth() >> 3) + (GameScreen.clsReelCursor.getWidth() >> 5);
                loc = (GameScreen.clsReelCursor.getHeight() >> 4) + (GameScreen.clsReelCursor.getHeight() >> 5);
            } else if (GameView.width >= 240 && GameView.height >= 320) {
                nx = (GameScreen.clsReelCursor.getWidth() >> 3) + (GameScreen.clsReelCursor.getWidth() >> 5) + (GameScreen.clsReelCursor.getWidth() >> 6);
                loc = GameScreen.clsReelCursor.getHeight() >> 3;
            } else {
                nx = (GameScreen.clsReelCursor.getWidth() >> 3) - (GameScreen.clsReelCursor.getWidth() >> 5);
                loc = (GameScreen.clsReelCursor.getHeight() >> 4) + (GameScreen.clsReelCursor.getHeight() >> 5);
            }
        }

        // Offset of the printed coin amount from the slot centre: 1/8 + 1/64 of the sprite width,
        // so 9 for a width of 64, with small-screen adjustments.
        int sx = (GameScreen.clsLine.getWidth() >> 3) + (GameScreen.clsLine.getWidth() >> 6);
        int sy = GameScreen.clsLine.getHeight() >> 6;
        if (GameView.width < 320 || GameView.height < 480) {
            if (GameView.width >= 240 && GameView.height >= 320) {
                sy += GameScreen.clsLine.getHeight() >> 5;
            } else {
                sx += (GameScreen.clsLine.getWidth() >> 4) - 1;
                sy -= GameScreen.clsLine.getHeight() >> 5;
            }
        }

        int i;
        // While choosing, every slot shows the closed flash frame and only the selected one gets
        // the cursor.
        if (state == 0) {
            for (i = 0; i < 3; ++i) {
                GameScreen.clsReelFlash.setFrame(0);
                GameScreen.clsReelFlash.setPosition(GameScreen.slideOffset + xPositions[i] - (GameScreen.clsReelFlash.getWidth() >> 1), yPosition - (GameScreen.clsReelFlash.getHeight() >> 1));
                GameScreen.clsReelFlash.paint(g);
                if (selected == i) {
                    GameScreen.clsReelCursor.setFrame(GameScreen.bet1x);
                    GameScreen.clsReelCursor.setPosition(GameScreen.slideOffset + xPositions[i] - (GameScreen.clsReelCursor.getWidth() >> 1) + nx, yPosition - (GameScreen.clsReelCursor.getHeight() >> 1) + loc);
                    GameScreen.clsReelCursor.paint(g);
                }
            }
        } else if (state == 1) {
            for (i = 0; i < 3; ++i) {
                if (selected == i) {
                    if (!stopped[i]) {
                        GameScreen.clsReelFlash.setFrame(frames[i]);
                        GameScreen.clsReelFlash.setPosition(GameScreen.slideOffset + xPositions[i] - (GameScreen.clsReelFlash.getWidth() >> 1), yPosition - (GameScreen.clsReelFlash.getHeight() >> 1));
                        GameScreen.clsReelFlash.paint(g);
                    } else if (finished[i] == 0) {
                        // Blank face for the single tick between stopping and finished being set.
                        GameScreen.clsLine.setFrame(0);
                        GameScreen.clsLine.setPosition(GameScreen.slideOffset + xPositions[i] - (GameScreen.clsLine.getWidth() >> 1), yPosition - (GameScreen.clsLine.getHeight() >> 1));
                        GameScreen.clsLine.paint(g);
                    } else {
                        // Result faces: 4 for coins, 1 or 2 for a bonus of 3 or other, and 3 for
                        // an empty slot.
                        if (kinds[i] == 1) {
                            GameScreen.clsLine.setFrame(4);
                        } else if (kinds[i] == 2) {
                            if (values[i] == 3) {
                                GameScreen.clsLine.setFrame(1);
                            } else {
                                GameScreen.clsLine.setFrame(2);
                            }
                        } else {
                            GameScreen.clsLine.setFrame(3);
                        }

                        GameScreen.clsLine.setPosition(GameScreen.slideOffset + xPositions[i] - (GameScreen.clsLine.getWidth() >> 1), yPosition - (GameScreen.clsLine.getHeight() >> 1));
                        GameScreen.clsLine.paint(g);
                        if (kinds[i] == 1) {
                            // Only coin slots print their amount, in the title font over the face.
                            String amount = values[i] + "";
                            GameScreen.titleFont.drawString(g, amount.toCharArray(), GameScreen.slideOffset + xPositions[i] + sx, yPosition + sy - (GameScreen.titleFont.getHeight() >> 1), 17);
                        }
                    }
                } else {
                    GameScreen.clsReelFlash.setFrame(0);
                    GameScreen.clsReelFlash.setPosition(GameScreen.slideOffset + xPositions[i] - (GameScreen.clsReelFlash.getWidth() >> 1), yPosition - (GameScreen.clsReelFlash.getHeight() >> 1));
                    GameScreen.clsReelFlash.paint(g);
                }
            }
        } else if (state == 2) {
            // In state 2 each slot goes through the same stages on its own, so the unpicked slots
            // reveal while the picked one stays on its result.
            for (i = 0; i < 3; ++i) {
                if (!stopped[i]) {
                    GameScreen.clsReelFlash.setFrame(frames[i]);
                    GameScreen.clsReelFlash.setPosition(GameScreen.slideOffset + xPositions[i] - (GameScreen.clsReelFlash.getWidth() >> 1), yPosition - (GameScreen.clsReelFlash.getHeight() >> 1));
                    GameScreen.clsReelFlash.paint(g);
                } else if (finished[i] == 0) {
                    GameScreen.clsLine.setFrame(0);
                    GameScreen.clsLine.setPosition(GameScreen.slideOffset + xPositions[i] - (GameScreen.clsLine.getWidth() >> 1), yPosition - (GameScreen.clsLine.getHeight() >> 1));
                    GameScreen.clsLine.paint(g);
                } else {
                    if (kinds[i] == 1) {
                        GameScreen.clsLine.setFrame(4);
                    } else if (kinds[i] == 2) {
                        if (values[i] == 3) {
                            GameScreen.clsLine.setFrame(1);
                        } else {
                            GameScreen.clsLine.setFrame(2);
                        }
                    } else if (kinds[i] == 0) {
                        GameScreen.clsLine.setFrame(3);
                    } else {
                        GameScreen.clsLine.setFrame(4);
                    }

                    GameScreen.clsLine.setPosition(GameScreen.slideOffset + xPositions[i] - (GameScreen.clsLine.getWidth() >> 1), yPosition - (GameScreen.clsLine.getHeight() >> 1));
                    GameScreen.clsLine.paint(g);
                    if (kinds[i] == 1) {
                        String amount = values[i] + "";
                        GameScreen.titleFont.drawString(g, amount.toCharArray(), GameScreen.slideOffset + xPositions[i] + sx, yPosition + sy - (GameScreen.titleFont.getHeight() >> 1), 17);
                    }
                }
            }
        }

    }

    /**
     * Handles a key while the round is started. In state 0 one key group moves the cursor down one
     * index, another moves it up one, and fire commits the pick. Committing credits the prize at
     * once: coin values are added to SlotMachine.winnings, and bonus values raise bonusLevel, mark
     * the bonus active and start the shine effect. It then enters state 1 for 2000. In states 1
     * and 2, fire cuts any longer remaining time to 100 so the reveal ends sooner.
     */
    public static void keyPressed(int keyCode) {
        if (started) {
            if (state == 0) {
                if (!KeyInput.isHeld(3) && !KeyInput.wasPressed(52)) {
                    if (!KeyInput.isHeld(4) && !KeyInput.wasPressed(54)) {
                        if (KeyInput.isFireKey(keyCode) || KeyInput.isHeld(5) || KeyInput.wasPressed(53)) {
                            // The picked slot's animation restarts from frame 0 so state 1 plays
                            // its flash from the beginning.
                            frames[selected] = 0;
                            finished[selected] = 0;
                            if (kinds[selected] == 1) {
                                SlotMachine.winnings += values[selected];
                            } else if (kinds[selected] == 2) {
                                SlotMachine.bonusLevel += values[selected];
                                SlotMachine.bonusActive = true;
                                SlotMachine.startShineC();
                            }

                            state = 1;
                            timer = 2000;
                            pending = true;
                        }
                    } else {
                        moveSelection(1);
                    }
                } else {
                    moveSelection(-1);
                }
            } else if (state == 1 || state == 2) {
                // Only lowers the timer; a timer already at 100 or below is left alone, so
                // repeated presses cannot extend it.
                if ((KeyInput.isFireKey(keyCode) || KeyInput.isHeld(5) || KeyInput.wasPressed(53)) && timer > 100) {
                    timer = 100;
                }
            }

        }
    }

    /**
     * Returns a base coin award scaled by the current bet, as reset stores it.
     */
    private static int scaleReward(int v) {
        // Bets under 50 leave the value unchanged, 50..99 multiply it by 1.5 with truncation,
        // 100..499 by 2 and 500 or more by 4. Example: bet 75 turns 500 into 750.
        if (SlotMachine.betPerLine >= 50) {
            if (SlotMachine.betPerLine < 100) {
                return (int)((double)v * 1.5D);
            } else if (SlotMachine.betPerLine < 500) {
                return v << 1;
            } else {
                return v << 2;
            }
        }
        return v;
    }

    /**
     * Moves the cursor one slot in the sign of delta and stops at the ends, so slot 0 stays at 0
     * going left and slot 2 stays at 2 going right; a delta of 0 changes nothing.
     */
    private static void moveSelection(int delta) {
        if (delta < 0) {
            if (selected > 0) {
                --selected;
                if (selected < 0) {
                    selected = 0;
                }
            }
        } else if (delta > 0 && selected < 2) {
            ++selected;
            if (selected > 2) {
                selected = 2;
            }
        }

    }
}
