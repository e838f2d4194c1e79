package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.FixedMath;
import sk.minotra.ResourceManager;
import sk.minotra.SaveData;
import sk.minotra.ScreenSize;
import sk.minotra.SoundIds;
import sk.minotra.geom.Rect;
import sk.minotra.gfx.Font;

public class GameScreen {
    private int activeCount = 0;
    private boolean dying = false;
    private boolean gameOver = false;
    private boolean inFlight = false;
    private boolean busy2 = false;

    private int itemCount = 0;
    private int frameCounter = 0;
    private int flashTimer = 0;

    private int[] attackTable = new int[3];
    private int[] growAmounts = new int[200];

    private Rect cursorRect;

    private Rect clipRect;

    private Font font;
    private Font canvas2;

    private Image logoImage;
    private Image buttonImage;
    private Image backgroundImage;
    private Image cursorImage;
    private Image cloudImage;
    private Image arrowImage;
    private Image centerMarkerImage;
    private Image currencyImage;
    private Image bannerImage;

    private Sprite avatarSprite;
    private Sprite bgSprite;
    private Sprite flashSprite;

    private int screenState;
    private int subState;

    private int menuState = 0;
    private int menuSubState = 0;

    private int bestRank = 0;
    private int cachedLength = 0;
    private int cachedX = 0;
    private int bonusStep = 0;

    private int lives = 0;
    private int bonusNumber = 0;
    private int bestScore = 0;
    private int bonusCounter = 0;

    private int animatedValue = 0;

    private int bonus = 0;

    private int iconOffsetX = 0;

    private int extraScroll = 0;

    private int listTop;
    private int colCount;

    private int menuIndex = 0;
    private int bottomMargin = 0;

    private boolean paused = false;

    private int fireCooldown = 0;
    private int deathTimer = 0;
    private int segmentCount = 0;

    private int[] columnFill = new int[3];
    private int[] columnExtra = new int[3];

    private int alertTimer = 0;
    private int alertCount = 0;

    private int[] codeTable = new int[16];

    private Rect[] segments = new Rect[501];

    private Rect[][] chainNodes = new Rect[3][501];

    private Rect[] items = new Rect[200];

    private boolean isDirty = false;

    private boolean[] blockActive = new boolean[200];
    private boolean[] collected = new boolean[200];

    private boolean[] columnLocked = new boolean[3];

    private boolean hintShown = false;

    private boolean bonusActive = false;
    private boolean bonusTaken = false;

    private String labelOptions;
    private String labelExit;

    private boolean hideHud = false;
    private boolean exiting = false;

    // Grows a chain whose head touches an active item or the bonus pickup.
    private void expandTiles() {
        if (clipRect == null)
            clipRect = new Rect(0, 0, 0, 0);
        int over = 0;

        // The touch margin around a chain head shrinks relative to segment width as the screen
        // grows. A width of 32 gives 2 on 480x640, 4 on 320x480 and 8 below that.
        if (ScreenSize.width >= 480 && ScreenSize.height >= 640)
            over = segments[0].width >> 4;
        else if (ScreenSize.width >= 320 && ScreenSize.height >= 480)
            over = segments[0].width >> 3;
        else
            over = segments[0].width >> 2;

        // Keeps at least one pixel of margin when segments are narrower than the shift.
        if (over < 1) over = 1;

        for (int k=0; k < 3; k++) {
            if (columnLocked[k]) continue;
            clipRect.x = chainNodes[k][0].x - over;
            clipRect.y = chainNodes[k][0].y - over;
            clipRect.width = chainNodes[k][0].width + (over << 1);
            clipRect.height = chainNodes[k][0].height + (over << 1);

            for (int i = 0; i < 200; i++) {
                if (clipRect.intersects(items[i])) {
                    // An item is marked collected before it grows a chain, so it feeds only the
                    // first unlocked column (lowest k) whose head touches it.
                    if (blockActive[i] && !collected[i]) {
                        collected[i] = true;

                        for (int l = 0; l < growAmounts[i]; l++) {
                            // Each new node starts at the previous node's position, so
                            // columnFill[k] must already be at least 1 here. The check stops
                            // writes past the 501-slot array.
                            if (columnFill[k] + l < 501) {
                                chainNodes[k][columnFill[k] + l] = new Rect(
                                        chainNodes[k][columnFill[k] + l - 1].x, chainNodes[k][columnFill[k] + l - 1].y,
                                        attackTable[k], attackTable[k]);
                            }
                        }

                        columnFill[k] += growAmounts[i];
                        columnExtra[k] += growAmounts[i];
                        // Keeps columnExtra counting only nodes actually added. For example, fill
                        // 495 plus a growth of 10 gives 505, so 4 is taken back: fill becomes 501
                        // and extra rises by 6.
                        if (columnFill[k] > 501) {
                            int error = columnFill[k] - 501;
                            columnFill[k] = 501;
                            columnExtra[k] -= error;
                        }
                        activeCount--;
                        if (activeCount < 0) activeCount = 0;

                        // Pulls the item halfway toward the chain's second node. This needs
                        // chainNodes[k][1] to exist.
                        items[i].x += ((chainNodes[k][1].x - items[i].x) >> 1);
                        items[i].y += ((chainNodes[k][1].y - items[i].y) >> 1);
                    }
                }
            }

            // The bonus counts only while the cursor's centre is on screen. Setting bonusTaken
            // lets just one column take its fixed 20 nodes.
            if (bonusActive && !bonusTaken && cursorRect.centerX() >= 0 && cursorRect.centerX() <= ScreenSize.width && cursorRect
                    .centerY() >= 0 && cursorRect.centerY() <= ScreenSize.height) {
                if (clipRect.intersects(cursorRect)) {
                    if (bonusActive && !bonusTaken) {
                        bonusTaken = true;

                        for (int i = 0; i < 20; i++) {
                            if (columnFill[k] + i < 501) {
                                chainNodes[k][columnFill[k] + i] = new Rect(
                                        chainNodes[k][columnFill[k] + i - 1].x, chainNodes[k][columnFill[k] + i - 1].y,
                                        attackTable[k], attackTable[k]);
                            }
                        }

                        columnFill[k] += 20;
                        columnExtra[k] += 20;
                        if (columnFill[k] > 501) {
                            int error = columnFill[k] - 501;
                            columnFill[k] = 501;
                            columnExtra[k] -= error;
                        }
                        activeCount--;
                        if (activeCount < 0) activeCount = 0;

                        cursorRect.x += ((chainNodes[k][1].x - cursorRect.x) >> 1);
                        cursorRect.y += ((chainNodes[k][1].y - cursorRect.y) >> 1);
                    }
                }
            }
        }
    }

    private void tickTimer(long delta) {
        if (gameOver || dying) return;

        // Rank starts at 20 and drops by one for each unlocked column and each codeTable entry
        // below segmentCount, then is floored at 1.
        deathTimer = 20;

        for (int i=0; i<3; i++) {
            if (columnLocked[i]) continue;
            if (columnFill[i] < segmentCount) deathTimer--;
        }

        for (int i = 0; i < 16; i++) {
            if (codeTable[i] < segmentCount) deathTimer--;

        }

        if (deathTimer < 1) deathTimer = 1;

        // bestRank keeps the lowest rank seen, net of pending alerts. Zero means no rank has been
        // recorded yet.
        if (deathTimer - alertCount < bestRank || bestRank == 0) {
            bestRank = deathTimer - alertCount;
        }

        if (gameOver || dying) return;
        if (alertCount > 0) {
            alertTimer -= delta;
            if (alertTimer <= 0) {
                alertCount--;
                if (alertCount < 0) {
                    alertCount = 0;
                } else if (alertCount > 0) alertTimer = 125;
            }
        }
    }

    private void advanceStage(long delta) {
        // The tally runs only after startRound has set busy2, and stops once phase 6 has passed.
        if (!busy2 || frameCounter > 6) return;

        if (frameCounter == 1) {
            if (lives != cachedLength) {
                int add;
                int maxVal;
                maxVal = cachedLength;
                // Each phase counts up in steps of one eighth of its target, at least 1. A target
                // of 50 steps by 6 and is clamped to 50 on the ninth tick.
                add = maxVal >> 3;
                if (add < 1) add = 1;
                lives += add;
                if (lives >= maxVal) {
                    lives = maxVal;
                    flashTimer = 0;
                }
                // Returning while counting keeps flashTimer still, so the pause before the next
                // phase starts only once the value is reached.
                return;
            }
        } else if (frameCounter == 2) {
            if (bonusCounter != bonusStep) {
                int add;
                int maxVal;
                maxVal = bonusStep;
                add = maxVal >> 3;
                if (add < 1) add = 1;
                bonusCounter += add;
                if (bonusCounter >= maxVal) {
                    bonusCounter = maxVal;
                    flashTimer = 0;
                }
                return;
            }
        } else if (frameCounter == 3) {
            if (bonusNumber != bestRank) {
                int add;
                int maxVal;
                maxVal = bestRank;
                add = maxVal >> 3;
                if (add < 1) add = 1;
                bonusNumber += add;
                if (bonusNumber >= maxVal) {
                    bonusNumber = maxVal;
                    flashTimer = 0;
                }
                return;
            }
        } else if (frameCounter == 4) {
            if (bestScore != cachedX) {
                int add;
                int maxVal;
                maxVal = cachedX;
                add = maxVal >> 3;
                if (add < 1) add = 1;
                bestScore += add;
                if (bestScore >= maxVal) {
                    bestScore = maxVal;
                    flashTimer = 0;
                }
                return;
            }
        } else if (frameCounter == 5) {
            // Phase 5 is skipped when the shown time already matches the saved play time and
            // nothing is pending.
            if (animatedValue == SaveData.playTime && !isDirty) frameCounter++;
        }

        flashTimer += delta;
        // Odd phases wait 125, the others 250. Subtracting 250 after a 125 wait leaves flashTimer
        // near -125, so the next phase waits about 375.
        if (((frameCounter == 1 || frameCounter == 3 || frameCounter == 5) && flashTimer >= 125) || flashTimer >= 250) {
            flashTimer -= 250;
            frameCounter++;
            // Phase 4 is skipped when its value is already at its target.
            if (frameCounter == 4 && bestScore == cachedX) frameCounter++;
        }
    }

    private void startRound(long delta) {
        // menuIndex serves as a countdown that runs only while dying. The tally below is set up
        // once, when it reaches zero.
        if (!(dying && menuIndex > 0)) return;

        menuIndex -= delta;
        if (menuIndex > 0) return;

        if (busy2) return;

        busy2 = true;
        frameCounter = 0;
        flashTimer = 0;

        lives = 0;
        bonusNumber = 1;
        bestScore = 0;
        bonusCounter = 0;

        // For example, cachedLength 251 gives bonusStep 25. With bestRank 3, cachedX is 25 + 170 =
        // 195.
        bonusStep = ((cachedLength - 1) / 10);
        cachedX = bonusStep + ((20 - bestRank) * 10);
        // Phase 4 counts from bonusStep rather than zero, so only the rank part animates.
        bestScore = bonusStep;

        // The round's points are added to the saved play time before resumeGame is called.
        SaveData.playTime += cachedX;
        SaveData.resumeGame();

        requestState(2, 1);

        ScreenSize.sound.stop();
        ScreenSize.sound.play(SoundIds.roundEndMusic, -1);
    }

    private void drawBottomSprite(Graphics g) {
        if (!inFlight && !paused) {
            inFlight = true;
        }

        // iconOffsetX slides the cloud left from the screen edge.
        int x = -iconOffsetX;
        int y = ScreenSize.height - cloudImage.getHeight() - bottomMargin;

        g.drawImage(cloudImage, x, y, Graphics.TOP | Graphics.LEFT);

        // Frame 0 shows only in states 1/0 and 2/2 while the HUD is visible; otherwise frame 7.
        if (!hideHud && ((screenState == 1 && subState == 0) || (screenState
                == 2 && subState == 2))) avatarSprite.setFrame(0);
        else avatarSprite.setFrame(7);

        avatarSprite.setPosition(x + (cloudImage.getWidth() >> 1) - (avatarSprite.getWidth() >> 1),
                y + (cloudImage.getHeight() >> 1) - (avatarSprite.getHeight() >> 1));
        avatarSprite.paint(g);
    }

    private void drawSideSprite(Graphics g) {
        if (hideHud || exiting) return;

        // The else binds to the inner if, so hintShown is set only outside state 2/0 with busy2,
        // and only when not paused.
        if (!(screenState == 2 && subState == 0 && busy2)) if (hintShown || paused);
        else hintShown = true;

        // Anchored to the right edge; itemCount shifts it further right.
        int x = ScreenSize.width - cloudImage.getWidth() + itemCount;
        int y = ScreenSize.height - cloudImage.getHeight() - bottomMargin;

        g.drawImage(cloudImage, x, y, Graphics.TOP | Graphics.LEFT);

        switch (screenState) {
            case 0:
                avatarSprite.setFrame(8);
                break;
            case 1:
                if (subState == 0) avatarSprite.setFrame(5);
                else if (subState == 3) avatarSprite.setFrame(8);
                else avatarSprite.setFrame(5);
                break;
            case 2:
                if (subState == 5 || subState == 1) avatarSprite.setFrame(8);
                else avatarSprite.setFrame(5);
                break;
        }

        avatarSprite.setPosition(x + (cloudImage.getWidth() >> 1) - (avatarSprite.getWidth() >> 1),
                y + (cloudImage.getHeight() >> 1) - (avatarSprite.getHeight() >> 1));
        avatarSprite.paint(g);
    }

    private void drawButtons(Graphics g) {
        if (screenState == 1 || (screenState == 2 && subState == 1)) {
            String sec = "" + animatedValue + "";

            int x = canvas2.spacing();
            int w = canvas2.spacing() >> 1;
            int tw = canvas2.stringWidth(sec.toCharArray());

            int h = (currencyImage.getHeight() / 3);

            // Places the amount one third of a coin height below the top of the list, shifted by
            // half a coin height.
            int y = colCount - listTop + h + (currencyImage.getHeight() >> 1);

            canvas2.drawChars(g, sec.toCharArray(), x, y - (canvas2.height() >> 1),
                    Graphics.TOP | Graphics.LEFT);

            // The coin follows the text with a gap of half the font spacing.
            g.drawImage(currencyImage, x + tw + w, y - (currencyImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }

        int add = 0;
        // Below 320x480 the button is raised by 3/16 of the background height. A height of 64
        // raises it by 12. The background below keeps its unshifted position.
        if (ScreenSize.width >= 320 && ScreenSize.height >= 480) ;
        else add = 0 - ((backgroundImage.getHeight() >> 3) + (backgroundImage.getHeight() >> 4));
        g.drawImage(buttonImage, (ScreenSize.width >> 1) - (buttonImage.getWidth() >> 1), colCount
                + fireCooldown + add, Graphics.TOP | Graphics.LEFT);

        g.drawImage(backgroundImage, (ScreenSize.width >> 1) - (backgroundImage.getWidth() >> 1),
                colCount + buttonImage.getHeight() + fireCooldown, Graphics.TOP | Graphics.LEFT);

        if (hideHud) return;

        // Status is drawn in state 2 with menuState 1 or 2, except in menuState 2 when subState or
        // menuSubState is 1.
        if (!(screenState == 2 && menuState == 2 && (subState == 1 || menuSubState == 1))
                && screenState == 2 && (menuState == 2 || menuState == 1)) {
            drawStatus(g, true);
        }
    }

    private Rect eighthEntry;

    private void drawLabel(Graphics g, Rect rect, String text, boolean morphed,
                    boolean otherWantsFix, boolean wantsToFix) {

        int bon = 0;
        if (morphed) bon += bonus;

        int x = rect.x;
        int y = rect.y;
        int w = rect.width;
        int h = rect.height;

        // Some languages widen the box for longer text. The box stays centred by moving x left by
        // half the extra width. For example, German on a width of 80 adds 25 and moves x by 12.
        if (otherWantsFix || wantsToFix) {
            if (ResourceManager.language.compareTo("de") == 0) {
                int ww = (rect.width >> 2) + (rect.width >> 4);
                w = w + ww;
                x = x - (ww >> 1);
            } else if (ResourceManager.language.compareTo("fr") == 0) {
                int ww = 0;
                if (otherWantsFix) ww = (rect.width >> 1) - (rect.width >> 4);
                else if (wantsToFix) ww = (rect.width >> 2);
                w = w + ww;
                x = x - (ww >> 1);
            } else if (ResourceManager.language.compareTo("it") == 0) {
                if (otherWantsFix) {
                    int ww = (rect.width >> 3);
                    w = w + ww;
                    x = x - (ww >> 1);
                }
            } else if (ResourceManager.language.compareTo("es") == 0) {
                if (otherWantsFix) {
                    int ww = (rect.width >> 1) - (rect.width >> 4);
                    w = w + ww;
                    x = x - (ww >> 1);
                }
            } else if (ResourceManager.language.compareTo("br") == 0) {
                if (otherWantsFix) {
                    int ww = (rect.width >> 2);
                    w = w + ww;
                    x = x - (ww >> 1);
                }
            }
        }

        // eighthEntry is overwritten on every call. The text below is centred on the unwidened
        // rect.
        eighthEntry = new Rect(x + bon, y, w, h);
        Font.drawBox(g, bgSprite, eighthEntry);

        x = rect.centerX() - (font.stringWidth(text.toCharArray()) >> 1);
        y = rect.centerY() - (font.height() >> 1);
        font.drawChars(g, text.toCharArray(), x + bon, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawValue(Graphics g, Rect rect, int val, boolean morphed) {

        int bon = 0;
        if (morphed) bon += bonus;

        int x = rect.x;
        int y = rect.y;
        int w = rect.width;
        int h = rect.height;

        eighthEntry = new Rect(x + bon, y, w, h);
        if (morphed) Font.drawBox(g, bgSprite, eighthEntry);
        else Font.drawBox(g, flashSprite, eighthEntry);

        // toP is the icon's left edge, leaving a quarter-icon gap to the box's right edge. Box x 0
        // and width 160 with a 32-wide icon give toP = 120.
        int toP = (eighthEntry.right()) - (currencyImage.getWidth() >> 2) - (currencyImage.getWidth());

        x = (eighthEntry.x + (eighthEntry.width >> 3));
        // The number is centred between one eighth into the box and toP. It is pushed left if it
        // would come within an eighth of an icon width of the icon.
        x = x + ((toP - x) >> 1) - (font.stringWidth(("" + val + "").toCharArray()) >> 1);
        if (x + font.stringWidth(("" + val + "").toCharArray()) > (toP - (currencyImage.getWidth() >> 3)))
            x = toP - (currencyImage.getWidth() >> 3) - font.stringWidth(("" + val + "").toCharArray());

        y = rect.centerY() - (font.height() >> 1);
        font.drawChars(g, ("" + val + "").toCharArray(), x + bon, y, Graphics.TOP | Graphics.LEFT);

        int add = 0;
        // Small screens drop the icon by 1/16 of the coin height, at least 1 pixel.
        if (ScreenSize.width < 320 || ScreenSize.height < 480) {
            add = (currencyImage.getHeight() >> 4);
            if (add < 1) add = 1;
        }
        if (morphed) g.drawImage(bannerImage, toP, rect.centerY() - (bannerImage.getHeight() >> 1) + add,
                Graphics.TOP | Graphics.LEFT);
        else g.drawImage(currencyImage, toP, rect.centerY() - (currencyImage.getHeight() >> 1) + add, Graphics.TOP | Graphics.LEFT);
    }

    private void drawFrame(Graphics g, Rect rect, int img, boolean morphed) {
        int bon = 0;
        if (morphed) bon += bonus;

        int x = rect.x;
        int y = rect.y;

        g.drawImage(cloudImage, x + bon, y, Graphics.TOP | Graphics.LEFT);

        avatarSprite.setFrame(img);

        x = rect.centerX() - (avatarSprite.getWidth() >> 1);
        y = rect.centerY() - (avatarSprite.getHeight() >> 1);
        avatarSprite.setPosition(x + bon, y);
        avatarSprite.paint(g);
    }

    private void drawMarker(Graphics g, Rect rect, boolean morphed) {
        int bon = 0;
        if (morphed) bon += bonus;

        int x = rect.x;
        int y = rect.y;

        g.drawImage(cloudImage, x + bon, y, Graphics.TOP | Graphics.LEFT);

        g.drawImage(centerMarkerImage, rect.centerX() - (centerMarkerImage.getWidth() >> 1) + bon,
                rect.centerY() - (centerMarkerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
    }

    private void drawStatus(Graphics g, boolean morphed) {
        int y2 = 0;
        if (morphed) {
            if (screenState == 2 && menuState == 2) y2 = (listTop
                    + extraScroll) - colCount;
            else if (screenState == 2 && menuState == 1) y2 = (listTop
                    + extraScroll) - colCount + canvas2.height();

            y2 = y2 - fireCooldown;
        }

        int x = 0;
        // The side margin is based on the shorter side: 3/32 on large screens and 7/64 otherwise.
        // 480 gives 45 and 240 gives 27.
        if (ScreenSize.width >= 480 && ScreenSize.height >= 640) {
            if (ScreenSize.width < ScreenSize.height) x = (ScreenSize.width >> 3) - (ScreenSize.width >> 5);
            else x = (ScreenSize.height >> 3) - (ScreenSize.height >> 5);
        } else {
            if (ScreenSize.width < ScreenSize.height) x = (ScreenSize.width >> 3) - (ScreenSize.width >> 6);
            else x = (ScreenSize.height >> 3) - (ScreenSize.height >> 6);
        }

        int y = (canvas2.height() - (canvas2.height() >> 2)) - y2;

        int off = 0;
        if (ScreenSize.width >= 480 && ScreenSize.height >= 640) off = (font
                .height() >> 3) + 2;
        else if (ScreenSize.width >= 320 && ScreenSize.height >= 480) off = font.height() >> 2;

        String leftLabel = labelOptions;
        leftLabel = leftLabel + ": ";
        // Labels use the smaller font and are shifted down by the height difference so they line
        // up with the bottom of the digits.
        font.drawChars(g, leftLabel.toCharArray(), x, y + canvas2.height() - font.height() + off, Graphics.TOP | Graphics.LEFT);

        int bx = x + font.stringWidth(leftLabel.toCharArray());

        String leftValue = segmentCount - 1 + "";

        canvas2.drawChars(g, leftValue.toCharArray(), bx, y, Graphics.TOP | Graphics.LEFT);

        String rightLabel = labelExit;
        rightLabel = rightLabel + ": ";

        // The right label leaves room for the width of "#0". Longer ranks extend toward the right
        // edge.
        int cx = ScreenSize.width - x - font.stringWidth(rightLabel.toCharArray()) - canvas2.stringWidth("#0"
                .toCharArray()) - (canvas2.spacing() >> 1);
        font.drawChars(g, rightLabel.toCharArray(), cx, y + canvas2.height() - font.height() + off, Graphics.TOP | Graphics.LEFT);

        // The shown rank is net of pending alerts, never below 1.
        int i = deathTimer - alertCount;
        if (i < 1) i = 1;

        cx = cx + font.stringWidth(rightLabel.toCharArray());

        canvas2.drawChars(g, ("#" + i).toCharArray(), cx, y, Graphics.TOP | Graphics.LEFT);
    }

    private static int lookupTable(int i, int i1) {
        // Negative indexes read entry 0. The caller must keep i1 below the table's length.
        if (i1 < 0)
            i1 = 0;
        switch (i) {
            case 0:
                return FixedMath.firstTable[i1];

            case 1:
                return FixedMath.secondTable[i1];

            case 2:
                return FixedMath.thirdTable[i1];

            case 3:
                return FixedMath.fourthTable[i1];

            case 4:
                return FixedMath.fifthTable[i1];

            case 5:
                return FixedMath.sixthTable[i1];

            case 6:
                return FixedMath.seventhTable[i1];

            case 7:
                return FixedMath.eighthTable[i1];
        }
        // Any table number outside 0..7 reads the ninth table.
        return FixedMath.ninthTable[i1];
    }
}
