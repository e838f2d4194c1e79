/*
 * Runs a three-chest pick screen. layout() derives each chest's centre and the value-text offsets
 * from the screen size and the goldWinSprite size. randomize() deals a type and value to every
 * slot, resets the cursor and reveal state, and puts the character into state 2, substate 6, with
 * phase -1. paint() then draws according to the public phase, selected, revealed, frames and spins
 * fields, which outside code advances, while moveSelection() steers the cursor. The static
 * update() picks what follows the bonus: the bonus game, the game-over countdown or a new round.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;
import sk.minotra.util.RandomUtil;
import sk.minotra.a.GameScreen;

public final class ChoicePicker {

    /**
     * Base amounts a type-1 slot draws from, before randomize scales them by the bet per line.
     */
    private int[] rewards = {100, 300, 500, 800};
    /**
     * Values a type-2 slot draws from; paint shows goldWinSprite frame 1 for 3 and frame 2 for any
     * other value.
     */
    private int[] counts = {3, 5};

    /**
     * randomize sets this to 100 at the same time as it sets phase to -1.
     */
    public int delay = 0;
    /**
     * paint draws chest content only for 0, 1 and 2; at -1, as left by randomize, only the caption
     * is drawn.
     */
    public int phase = 0;
    
    public boolean finished = false;
    
    public boolean selecting = false;
    public boolean confirmed = false;
    
    /**
     * Per-slot kind: -1 unset, 0 plain prize shown as frame 3, 1 numeric reward, 2 a count taken
     * from counts.
     */
    public int[] types = new int[3];
    /**
     * Per-slot amount matching types; type-0 slots keep -1.
     */
    public int[] values = new int[3];
    /**
     * Cursor slot, held in 0..2 by moveSelection; paint indexes types and values with it in phases
     * 1 and 2.
     */
    public int selected = -1;
    
    /**
     * Horizontal chest centres from layout; slotY is half the screen height, so all three chests
     * sit on one row.
     */
    private int[] slotX = new int[3];
    private int slotY = 0;

    /**
     * openChestSprite frame drawn for a chest that is not yet revealed in phases 1 and 2.
     */
    public int[] frames = new int[3];
    /**
     * After reveal, 0 shows the plain goldWinSprite frame 0, and any other value shows the frame
     * for the slot's type.
     */
    public int[] spins = new int[3];
    
    /**
     * Offset from a slot centre to where the type-1 amount is drawn in fontBig; computed in
     * layout.
     */
    private int valueOffsetX = 0;
    private int valueOffsetY = 0;

    public boolean[] revealed = new boolean[3];

    private Rect[] slotRects = new Rect[3];

    /**
     * Must run before paint, since slot positions and value offsets are only set here; it also
     * clears every slot the same way randomize does.
     */
    public final void layout() {
        // Starts from the screen centre shifted left by an eighth of the sprite width; screens
        // under 240x320 take back a sixteenth.
        int centerX = (GameDisplay.width >> 1) - (GameScreen.goldWinSprite.getWidth() >> 3);
        if (GameDisplay.width < 240 || GameDisplay.height < 320) {
            centerX += (GameScreen.goldWinSprite.getWidth() >> 4);
        }

        // Spacing is the sprite width less a thirty-second. Example: width 96 on 240x320 gives
        // centerX 120-12=108 and spacing 96-3=93, so chests at 15, 108 and 201.
        int spacing = GameScreen.goldWinSprite.getWidth() - (GameScreen.goldWinSprite.getWidth() >> 5);
        // Screens of at least 480x800 keep the base values; smaller screens fall into the first
        // tier they fully meet, from 360x640 down to 176x220.
        if (GameDisplay.width < 480 || GameDisplay.height < 800) {
            if (GameDisplay.width >= 360 && GameDisplay.height >= 640) {
                if (GameDisplay.width >= 480) {
                    spacing += (GameScreen.goldWinSprite.getWidth() >> 4);
                } else {
                    centerX += (GameScreen.goldWinSprite.getWidth() >> 5);
                }
            } else if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                if (GameDisplay.width >= 360) {
                    spacing += (GameScreen.goldWinSprite.getWidth() >> 4);
                } else {
                    centerX += (GameScreen.goldWinSprite.getWidth() >> 4);
                }
            } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                if (GameDisplay.width >= 480) {
                    spacing += (GameScreen.goldWinSprite.getWidth() >> 3);
                } else if (GameDisplay.width >= 352) {
                    spacing += (GameScreen.goldWinSprite.getWidth() >> 3);
                }
            } else if (GameDisplay.width >= 176 && GameDisplay.height >= 220) {
                if (GameDisplay.width >= 240) {
                    spacing += (GameScreen.goldWinSprite.getWidth() >> 4);
                }
            }
        }

        // Middle chest sits on centerX, with the other two one spacing to either side.
        slotX[0] = centerX - spacing;
        slotX[1] = centerX;
        slotX[2] = centerX + spacing;
        slotY = GameDisplay.height >> 1;
        
        // Each rectangle is goldWinSprite-sized and centred on its slot.
        for (int idx = 0; idx < 3; ++idx) {
            slotRects[idx] = new Rect(
                    slotX[idx] - (GameScreen.goldWinSprite.getWidth() >> 1),
                    slotY - (GameScreen.goldWinSprite.getHeight() >> 1),
                    GameScreen.goldWinSprite.getWidth(),
                    GameScreen.goldWinSprite.getHeight());
        }

        for (int idx = 0; idx < 3; ++idx) {
            types[idx] = -1;
            values[idx] = -1;
            frames[idx] = 0;
            spins[idx] = 0;
            revealed[idx] = false;
        }

        // The cursor starts on the leftmost chest.
        selected = -1;
        selected = 0;

        // Value text is pushed right by 1/8+1/16+1/64 of the sprite width (96 gives 12+6+1=19) and
        // down by a sixteenth of its height.
        valueOffsetX = (GameScreen.goldWinSprite.getWidth() >> 3) + (GameScreen.goldWinSprite.getWidth() >> 4)
                + (GameScreen.goldWinSprite.getWidth() >> 6);
        valueOffsetY = GameScreen.goldWinSprite.getHeight() >> 4;
        
        // Same screen tiers as the spacing: mid tiers pull the text slightly left or up, and tiers
        // below 240x320 move it right and up.
        if (GameDisplay.width < 480 || GameDisplay.height < 800) {
            if (GameDisplay.width >= 360 && GameDisplay.height >= 640) {
                valueOffsetX -= (GameScreen.goldWinSprite.getWidth() >> 6);
                valueOffsetY -= (GameScreen.goldWinSprite.getHeight() >> 6);
            } else if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                valueOffsetX -= (GameScreen.goldWinSprite.getWidth() >> 6);
            } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            } else {
                valueOffsetX += (GameScreen.goldWinSprite.getWidth() >> 4);
                valueOffsetY -= (GameScreen.goldWinSprite.getHeight() >> 4);
            }
        }
    }

    /**
     * Deals fresh contents; every earlier slot state is wiped first, so the duplicate checks below
     * see only this deal.
     */
    public final void randomize() {
        for (int idx = 0; idx < 3; ++idx) {
            types[idx] = -1;
            values[idx] = -1;
            frames[idx] = 0;
            spins[idx] = 0;
            revealed[idx] = false;
        }

        // Caps per deal: at most one type-0 slot and at most two each of types 1 and 2, so three
        // slots can always be filled and the retry loop ends.
        int zeroCount = 0;
        int oneCount = 0;
        int twoCount = 0;

        for (int slot = 0; slot < 3; ++slot) {
            boolean ok;
            do {
                ok = true;
                // A draw whose type has reached its cap sets ok to false and is redrawn from
                // scratch.
                types[slot] = RandomUtil.nextIndex(3);
                if (types[slot] == 2) {
                    if (twoCount < 2) {
                        ++twoCount;
                        int typeIndex = RandomUtil.nextIndex(counts.length);
                        values[slot] = counts[typeIndex];
                        // At most one earlier type-2 slot can exist, so redrawing until the value
                        // differs from it leaves two type-2 slots holding 3 and 5 in some order.
                        for (int j = 0; j < slot; ++j) {
                            if (types[j] == 2 && values[j] == values[slot]) {
                                do {
                                    typeIndex = RandomUtil.nextIndex(counts.length);
                                    values[slot] = counts[typeIndex];
                                } while (values[j] == values[slot]);
                            }
                        }
                    } else {
                        ok = false;
                    }
                } else if (types[slot] == 1) {
                    if (oneCount < 2) {
                        ++oneCount;
                        int typeIndex = RandomUtil.nextIndex(rewards.length);
                        values[slot] = rewards[typeIndex];
                        for (int j = 0; j < slot; ++j) {
                            // Earlier type-1 values are already bet-scaled, so the new raw draw is
                            // scaled with scaleReward before comparing; this keeps two type-1
                            // rewards distinct.
                            if (types[j] == 1 && values[j] == scaleReward(values[slot])) {
                                do {
                                    typeIndex = RandomUtil.nextIndex(rewards.length);
                                    values[slot] = rewards[typeIndex];
                                } while (values[j] == scaleReward(values[slot]));
                            }
                        }
                        // Scaling by bet per line: below 50 unchanged, 50-99 times 1.5 (300
                        // becomes 450), 100-499 doubled, 500 and up times four (800 becomes 3200).
                        if (GameScreen.character.betPerLine >= 50) {
                            if (GameScreen.character.betPerLine < 100) {
                                values[slot] = (int)(values[slot] * 1.5D);
                            } else {
                                if (GameScreen.character.betPerLine < 500) {
                                    values[slot] <<= 1;
                                } else {
                                    values[slot] <<= 2;
                                }
                            }
                        }
                    } else {
                        ok = false;
                    }
                } else if (types[slot] == 0) {
                    if (zeroCount < 1) {
                        ++zeroCount;
                    } else {
                        ok = false;
                    }
                }
            } while (!ok);
        }

        selected = -1;
        selected = 0;

        // Hands control to the pick screen's state and starts at phase -1 with a delay of 100.
        GameScreen.character.state = 2;
        GameScreen.character.subState = 6;
        phase = -1;
        delay = 100;

        // Clears every held and ready input flag, so no press left over from the reels fires a bet
        // or spin action during the pick.
        GameScreen.character.betUpHeld = false;
        GameScreen.character.betDownHeld = false;
        GameScreen.character.spinReady = false;
        GameScreen.character.linesReady = false;
        GameScreen.character.betDownReady = false;
        GameScreen.character.betUpReady = false;
        GameScreen.character.collectReady = false;
        GameScreen.character.upperReady = false;
        GameScreen.character.lowerReady = false;
    }

    /**
     * Applies the same bet-per-line multipliers as randomize to a raw reward, truncating toward
     * zero for the 1.5 case.
     */
    private static int scaleReward(int value) {
        if (GameScreen.character.betPerLine >= 50) {
            if (GameScreen.character.betPerLine < 100) {
                return (int)(value * 1.5D);
            }
            return GameScreen.character.betPerLine < 500 ? value << 1 : value << 2;
        }
        return value;
    }

    /**
     * Decides what follows the pick. Pending free spins win first, even when credit is zero; then
     * an empty balance leads to the game-over countdown; otherwise the round resets.
     */
    public static void update() {
        if (GameScreen.character.freeSpinMode || GameScreen.character.freeSpins > 0) {
            GameScreen.character.skipHold = true;
            GameScreen.character.holdOffered = false;
            GameScreen.character.holdPhase = false;
            GameScreen.character.startBonusGame();
            return;
        }
        // Credit plus the current win is tested, so a bonus win can keep a player at zero credit
        // in the game.
        if (GameScreen.character.credit + GameScreen.character.winAmount <= 0) {
            GameScreen.character.shownWin = 0;
            GameScreen.character.shownCredit = 0;
            GameScreen.character.holdPhase = false;
            GameScreen.startGameOverCountdown();
            return;
        }
        GameScreen.character.resetRound();
    }

    /**
     * Draws around GameScreen.slideOffset, so the whole screen moves horizontally with that
     * offset; anchor 17 is the MIDP TOP | HCENTER combination.
     */
    public final void paint(Graphics graphics) {
        int centerX = GameScreen.slideOffset + (GameDisplay.width >> 1);
        int centerY = GameDisplay.height >> 1;

        GameScreen.drawCaption(graphics, centerX, centerY, true, false, GameScreen.unknownLabel);

        // Phase 0 shows the prompt label above the chest row, textY pixels above centre.
        if (phase == 0) {
            String label = GameScreen.colonLabel;
            int textY = (GameScreen.goldWinSprite.getHeight() >> 1) + (GameScreen.goldWinSprite.getHeight() >> 3) + (GameScreen.goldWinSprite.getHeight() >> 4);
            
            
            // Screens of 360x640 and up use the base height; smaller tiers nudge the prompt by
            // fractions of the small font's height, and shorter 176-wide screens lower it less.
            if (GameDisplay.width < 360 || GameDisplay.height < 640) {
                if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                    textY -= (GameScreen.fontSmall.getHeight() >> 3);
                } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                    if (GameDisplay.height >= 400) {
                        textY += (GameScreen.fontSmall.getHeight() >> 2);
                    } else {
                        textY -= (GameScreen.fontSmall.getHeight() >> 2);
                    }
                } else if (GameDisplay.width >= 176 && GameDisplay.height >= 220) {
                    if (GameDisplay.height >= 300) {
                        textY += GameScreen.fontSmall.getHeight() + (GameScreen.fontSmall.getHeight() >> 1);
                    } else if (GameDisplay.height >= 287) {
                        textY += GameScreen.fontSmall.getHeight() + (GameScreen.fontSmall.getHeight() >> 2);
                    } else if (GameDisplay.height >= 260) {
                        textY += GameScreen.fontSmall.getHeight();
                    } else if (GameDisplay.height >= 240) {
                        textY += GameScreen.fontSmall.getHeight();
                    } else if (GameDisplay.height >= 224) {
                        textY += (GameScreen.fontSmall.getHeight() >> 1) + (GameScreen.fontSmall.getHeight() >> 2);
                    } else {
                         textY += (GameScreen.fontSmall.getHeight() >> 1);
                    }
                } else {
                    textY += (GameScreen.fontSmall.getHeight() >> 1);
                }
            } 
            GameScreen.fontSmall.drawChars(graphics, label.toCharArray(), centerX, centerY - textY, 17);
        } else if (phase == 1 || phase == 2) {
            // Message for the selected slot: types 1 and 2 put the value between two labels, and
            // any other type shows yesLabel alone.
            String message;
            if (types[selected] == 1) {
                message = GameScreen.noLabel + " " + values[selected] + " " + GameScreen.pauseText + "!";
            } else if (types[selected] == 2) {
                message = GameScreen.noLabel + " " + values[selected] + " " + GameScreen.shopFooter + "!";
            } else {
                message = GameScreen.yesLabel + "!";
            }

            // Per-tier vertical nudge for the result text, again in fractions of the small font's
            // height.
            int textDy = 0;
            if (GameDisplay.width < 480 || GameDisplay.height < 800) {
                if (GameDisplay.width >= 360 && GameDisplay.height >= 640) {
                } else if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                    textDy -= (GameScreen.fontSmall.getHeight() >> 2);
                } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                    if (GameDisplay.height >= 400) {
                        textDy += (GameScreen.fontSmall.getHeight() >> 1);
                    } else {
                        textDy -= (GameScreen.fontSmall.getHeight() >> 1);
                    }
                } else if (GameDisplay.width >= 176 && GameDisplay.height >= 220) {
                    if (GameDisplay.height >= 300) {
                        textDy += (GameScreen.fontSmall.getHeight() >> 1);
                    } else if (GameDisplay.height >= 287) {
                        textDy += (GameScreen.fontSmall.getHeight() >> 2);
                    } else if (GameDisplay.height >= 260) {
                    } else {
                        textDy -= ((GameScreen.fontSmall.getHeight() >> 1) + 1);
                    }
                } else {
                     textDy -= ((GameScreen.fontSmall.getHeight() >> 1) + 1);
                }
            }
            
            // Too wide for one line: break at the second space
            if (GameScreen.fontSmall.measureText(message.toCharArray()) > GameScreen.layoutWidthB - (GameScreen.layoutWidthB >> 2)) {
                // Breaks after the second space. For "A 300 B!" the first space is at 1, the next
                // is 3 further into the rest, so spaceIdx=1+1+3=5, giving "A 300" and "B!".
                int spaceIdx = message.indexOf(" ");
                spaceIdx += 1 + message.substring(spaceIdx + 1, message.length()).indexOf(" ");
                String line1 = message.substring(0, spaceIdx);
                String line2 = message.substring(spaceIdx + 1, message.length());
                GameScreen.fontSmall.drawChars(
                        graphics,
                        line1.toCharArray(),
                        centerX,
                        centerY + GameScreen.goldWinSprite.getHeight() - (GameScreen.goldWinSprite.getHeight() >> 2) + textDy,
                        17);
                
                // The second line sits one font height, less one pixel, below the first.
                GameScreen.fontSmall.drawChars(
                        graphics,
                        line2.toCharArray(),
                        centerX,
                        centerY + GameScreen.goldWinSprite.getHeight() - (GameScreen.goldWinSprite.getHeight() >> 2) + GameScreen.fontSmall.getHeight() + textDy - 1,
                        17);
            } else {
                GameScreen.fontSmall.drawChars(
                        graphics,
                        message.toCharArray(),
                        centerX,
                        centerY + GameScreen.goldWinSprite.getHeight() - (GameScreen.goldWinSprite.getHeight() >> 2) + (GameScreen.fontSmall.getHeight() >> 2) + textDy,
                        17);
            }
        }

        int cursorDx = 0;
        int cursorDy = 0;
        // The selector sprite is offset from the chest centre only on screens below 360x640, by
        // fractions of its own size that depend on the tier.
        if (GameDisplay.width < 360 || GameDisplay.height < 640) {
            if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                cursorDx = (GameScreen.chestSelectorSprite.getWidth() >> 3) + (GameScreen.chestSelectorSprite.getWidth() >> 5);
                cursorDy = (GameScreen.chestSelectorSprite.getHeight() >> 4) + (GameScreen.chestSelectorSprite.getHeight() >> 5);
            } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                cursorDx = (GameScreen.chestSelectorSprite.getWidth() >> 3) + (GameScreen.chestSelectorSprite.getWidth() >> 5) + (GameScreen.chestSelectorSprite.getWidth() >> 6);
                cursorDy = GameScreen.chestSelectorSprite.getHeight() >> 3;
            } else {
                cursorDx = (GameScreen.chestSelectorSprite.getWidth() >> 3) + (GameScreen.chestSelectorSprite.getWidth() >> 5);
                cursorDy = GameScreen.chestSelectorSprite.getHeight() >> 4;
            }
        }

        // Phase 0: every chest is closed at frame 0, and the selector blinks over the chosen one
        // using GameScreen.blinkState as its frame.
        if (phase == 0) {
            for (int idx = 0; idx < 3; ++idx) {
                GameScreen.openChestSprite.setFrame(0);
                GameScreen.openChestSprite.setPosition(
                        GameScreen.slideOffset + slotX[idx] - (GameScreen.openChestSprite.getWidth() >> 1),
                        slotY - (GameScreen.openChestSprite.getHeight() >> 1));
                GameScreen.openChestSprite.paint(graphics);

                if (selected == idx) {
                    GameScreen.chestSelectorSprite.setFrame(GameScreen.blinkState);
                    GameScreen.chestSelectorSprite.setPosition(
                            GameScreen.slideOffset + slotX[idx] - (GameScreen.chestSelectorSprite.getWidth() >> 1) + cursorDx,
                            slotY - (GameScreen.chestSelectorSprite.getHeight() >> 1) + cursorDy);
                    GameScreen.chestSelectorSprite.paint(graphics);
                }
            }
        } else if (phase == 1) {
            for (int idx = 0; idx < 3; ++idx) {
                if (selected == idx) {
                    // Reveal goes in three steps: chest animation frame, then plain goldWinSprite
                    // frame 0 while spins is 0, then the frame for the content type.
                    if (!revealed[idx]) {
                        GameScreen.openChestSprite.setFrame(frames[idx]);
                        GameScreen.openChestSprite.setPosition(
                                GameScreen.slideOffset + slotX[idx] - (GameScreen.openChestSprite.getWidth() >> 1),
                                slotY - (GameScreen.openChestSprite.getHeight() >> 1));
                        GameScreen.openChestSprite.paint(graphics);
                    } else if (spins[idx] == 0) {
                        GameScreen.goldWinSprite.setFrame(0);
                        GameScreen.goldWinSprite.setPosition(
                                GameScreen.slideOffset + slotX[idx] - (GameScreen.goldWinSprite.getWidth() >> 1),
                                slotY - (GameScreen.goldWinSprite.getHeight() >> 1));
                        GameScreen.goldWinSprite.paint(graphics);
                    } else {
                        if (types[idx] == 1) {
                            GameScreen.goldWinSprite.setFrame(4);
                        } else if (types[idx] == 2) {
                            if (values[idx] == 3) {
                                GameScreen.goldWinSprite.setFrame(1);
                            } else {
                                GameScreen.goldWinSprite.setFrame(2);
                            }
                        } else {
                            GameScreen.goldWinSprite.setFrame(3);
                        }
                        GameScreen.goldWinSprite.setPosition(
                                GameScreen.slideOffset + slotX[idx] - (GameScreen.goldWinSprite.getWidth() >> 1),
                                slotY - (GameScreen.goldWinSprite.getHeight() >> 1));
                        GameScreen.goldWinSprite.paint(graphics);

                        // Only numeric rewards get their amount printed over the revealed sprite.
                        if (types[idx] == 1) {
                            String digits = values[idx] + "";
                            GameScreen.fontBig.drawChars(
                                    graphics,
                                    digits.toCharArray(),
                                    GameScreen.slideOffset + slotX[idx] + valueOffsetX,
                                    slotY - (GameScreen.fontBig.getHeight() >> 1) + valueOffsetY,
                                    17);
                        }
                    }
                } else {
                    GameScreen.openChestSprite.setFrame(0);
                    GameScreen.openChestSprite.setPosition(
                            GameScreen.slideOffset + slotX[idx] - (GameScreen.openChestSprite.getWidth() >> 1),
                            slotY - (GameScreen.openChestSprite.getHeight() >> 1));
                    GameScreen.openChestSprite.paint(graphics);
                }
            }
        } else if (phase == 2) {
            for (int idx = 0; idx < 3; ++idx) {
                if (!revealed[idx]) {
                    GameScreen.openChestSprite.setFrame(frames[idx]);
                    GameScreen.openChestSprite.setPosition(
                            GameScreen.slideOffset + slotX[idx] - (GameScreen.openChestSprite.getWidth() >> 1),
                            slotY - (GameScreen.openChestSprite.getHeight() >> 1));
                    GameScreen.openChestSprite.paint(graphics);
                } else if (spins[idx] == 0) {
                    GameScreen.goldWinSprite.setFrame(0);
                    GameScreen.goldWinSprite.setPosition(
                            GameScreen.slideOffset + slotX[idx] - (GameScreen.goldWinSprite.getWidth() >> 1),
                            slotY - (GameScreen.goldWinSprite.getHeight() >> 1));
                    GameScreen.goldWinSprite.paint(graphics);
                } else {
                    if (types[idx] == 1) {
                        GameScreen.goldWinSprite.setFrame(4);
                    } else if (types[idx] == 2) {
                        if (values[idx] == 3) {
                            GameScreen.goldWinSprite.setFrame(1);
                        } else {
                            GameScreen.goldWinSprite.setFrame(2);
                        }
                    } else if (types[idx] == 0) {
                        GameScreen.goldWinSprite.setFrame(3);
                    } else {
                        // A slot of any other type, such as -1, shows frame 4 like a reward but
                        // prints no number.
                        GameScreen.goldWinSprite.setFrame(4);
                    }
                    GameScreen.goldWinSprite.setPosition(
                            GameScreen.slideOffset + slotX[idx] - (GameScreen.goldWinSprite.getWidth() >> 1),
                            slotY - (GameScreen.goldWinSprite.getHeight() >> 1));
                    GameScreen.goldWinSprite.paint(graphics);

                    if (types[idx] == 1) {
                        String digits = values[idx] + "";
                        GameScreen.fontBig.drawChars(
                                graphics,
                                digits.toCharArray(),
                                GameScreen.slideOffset + slotX[idx] + valueOffsetX,
                                slotY - (GameScreen.fontBig.getHeight() >> 1) + valueOffsetY,
                                17);
                    }
                }
            }
        }
    }

    /**
     * Negative direction moves left, positive moves right, and zero does nothing; the cursor stops
     * at slots 0 and 2 rather than wrapping.
     */
    public final void moveSelection(int direction) {
        if (direction < 0) {
            if (selected > 0) {
                --selected;
                if (selected < 0) {
                    selected = 0;
                }
            }
        } else if (direction > 0 && selected < 2) {
            ++selected;
            if (selected > 2) {
                selected = 2;
            }
        }
    }
}
