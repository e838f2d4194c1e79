/*
 * Shows a four-page statistics panel: page 0 lists money and overall totals, and pages 1 to 3 list
 * per-game counters read from AudioManager. Pages change by a horizontal slide. init must run once
 * to load labels, compute the row band and place the two page buttons. After that the owner calls
 * paint and animate each frame. slideTo and the beginDrag, drag, endDrag sequence only set flags
 * and offset, and animate turns them into motion by stepping offset a quarter of the screen width
 * per call. Because offset shifts everything paint draws, one value drives both the animated slide
 * and the finger drag.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;
import sk.minotra.game.GameScene;

public final class PayoutPanel {
    /**
     * Current page, kept between 0 and 3 by the clamps in animate and the checks in slideTo and
     * endDrag.
     */
    private int page = 0;
    /**
     * Horizontal shift in pixels added to every content x position; negative moves content left,
     * and 0 means the page is at rest.
     */
    private int offset = 0;
    /**
     * Phase of a slide: 0 while the old page moves out, 1 while the new page moves in from the
     * opposite edge.
     */
    private int dragState = 0;
    /**
     * rowTop is the title's top, rowMiddle the top of the rows' band and rowSpace its height; init
     * sets all three.
     */
    private int rowTop = 0;
    private int rowMiddle = 0;
    private int rowSpace = 0;
    /**
     * Pointer x recorded by beginDrag and compared with the release x in endDrag.
     */
    private int dragStart = 0;
    /**
     * slidingLeft moves content left toward the next page, slidingRight moves it right toward the
     * previous one; slideTo sets one and clears the other.
     */
    private boolean slidingLeft = false;
    private boolean slidingRight = false;
    private boolean dragging = false;
    /**
     * Set by startSnap to ease offset back to 0 without changing page; animate handles it before
     * any slide.
     */
    private boolean snapping = false;
    private String title;
    private String firstLabel;
    private String secondLabel;
    private String thirdLabel;
    private String rowLabelOne;
    private String rowLabelTwo;
    private String rowLabelThree;
    private String bigWinLabel;
    private String bigBetLabel;
    private String totalLabel;
    private String winLabel;
    private String betLabel;
    private String lossLabel;
    private String extraLabel;
    /**
     * buttons[0] is the previous-page selector and buttons[1] the next-page selector; init creates
     * them and paint draws them.
     */
    public Rect[] buttons = new Rect[2];

    /**
     * Reads GameScene.area and its fonts, so these must be set up first.
     */
    public final void init(int buttonWidth, int buttonHeight) {
        title = ResourceLoader.texts[0].get(127);
        firstLabel = ResourceLoader.texts[0].get(128);
        secondLabel = ResourceLoader.texts[0].get(129);
        thirdLabel = ResourceLoader.texts[0].get(130);
        rowLabelOne = ResourceLoader.texts[0].get(131);
        rowLabelTwo = ResourceLoader.texts[0].get(132);
        rowLabelThree = ResourceLoader.texts[0].get(133);

        boolean compactText = false;
        // On screens smaller than 320x480 in Italian, fixed shorter strings replace texts 134 and
        // 135 for the two big-amount labels.
        if (ResourceLoader.language.compareTo("it") == 0) {
            if (GameCanvas.width < 320 || GameCanvas.height < 480) {
                compactText = true;
            }
        }

        if (compactText) {
            if (ResourceLoader.language.compareTo("it") == 0) {
                bigWinLabel = "VINCITA GRANDE";
                bigBetLabel = "PUNTATA GRANDE";
            }
        } else {
            bigWinLabel = ResourceLoader.texts[0].get(134);
            bigBetLabel = ResourceLoader.texts[0].get(135);
        }

        totalLabel = ResourceLoader.texts[0].get(136);
        winLabel = ResourceLoader.texts[0].get(137);
        betLabel = ResourceLoader.texts[0].get(138);
        lossLabel = ResourceLoader.texts[0].get(139);
        extraLabel = ResourceLoader.texts[0].get(140);

        // Starts at page 0 with no shift.
        resetPosition();

        // The title sits one label height below the area top; the band starts under one title-font
        // line and stops one label height above the area bottom.
        int labelHeight = GameScene.labelFont.getHeight();
        rowTop = GameScene.area.y + labelHeight;
        rowMiddle = rowTop + GameScene.titleFont.getHeight();
        rowSpace = GameScene.area.getBottom() - rowMiddle - labelHeight;

        // Screens below 480x800 get tuned bands. At least 360x640 and taller than 640 pushes the
        // band down a sixteenth of rowSpace and shrinks it an eighth; for rowSpace 400 that gives
        // rowMiddle +25 and rowSpace 350. Below 320x480, but at least 240 wide and over 320 tall,
        // the title and band both move down an eighth.
        if (GameCanvas.width < 480 || GameCanvas.height < 800) {
            if (GameCanvas.width >= 360 && GameCanvas.height >= 640) {
                if (GameCanvas.height > 640) {
                    rowMiddle += rowSpace >> 4;
                    rowSpace -= rowSpace >> 3;
                }
            } else if ((GameCanvas.width < 320 || GameCanvas.height < 480) && GameCanvas.width >= 240 && GameCanvas.height >= 320 && GameCanvas.height > 320) {
                rowTop += rowSpace >> 3;
                rowMiddle += rowSpace >> 3;
                rowSpace -= rowSpace >> 3;
            }
        }

        slidingLeft = false;
        slidingRight = false;
        dragging = false;

        // Each button is centred on one vertical edge of the area, so half of it lies outside, and
        // its bottom sits at the area's vertical centre.
        buttons[0] = new Rect(GameScene.area.x - (buttonWidth >> 1), GameScene.area.getCenterY() - buttonHeight, buttonWidth, buttonHeight);
        buttons[1] = new Rect(GameScene.area.getRight() - (buttonWidth >> 1), GameScene.area.getCenterY() - buttonHeight, buttonWidth, buttonHeight);
    }

    /**
     * Only page and position are reset; the slide, drag and snap flags keep their values.
     */
    public final void resetPosition() {
        page = 0;
        offset = 0;
        dragState = 0;
        dragStart = 0;
    }

    public final void animate() {
        // A snap moves offset toward 0 by a quarter of the screen width per call and clamps at 0,
        // so it never overshoots. For width 240, an offset of -100 goes to -40 and then 0.
        if (snapping) {
            if (offset != 0) {
                int stepSize = GameCanvas.width >> 2;
                if (offset < 0) {
                    offset += stepSize;
                    if (offset > 0) {
                        offset = 0;
                    }
                } else if (offset > 0) {
                    offset -= stepSize;
                    if (offset < 0) {
                        offset = 0;
                    }
                }

                // snapping clears only once offset reaches 0, so a snap can span several calls.
                if (offset == 0) {
                    snapping = false;
                }
            }
            return;
        }
        if (slidingLeft || slidingRight) {
            int stepSize = GameCanvas.width >> 2;
            // Next page: phase 0 moves content left until it is a full width off screen, then page
            // advances and offset jumps to +width so the new page enters from the right. For width
            // 240 the offsets are -60, -120, -180, -240, then 240, 180, 120, 60, 0. A slide
            // started by endDrag begins phase 0 from the dragged offset, so it takes fewer steps.
            if (slidingLeft) {
                if (dragState == 0) {
                    offset -= stepSize;
                    if (offset <= -GameCanvas.width) {
                        dragState = 1;
                        page++;
                        if (page > 3) {
                            page = 3;
                        }
                        offset = GameCanvas.width;
                        return;
                    }
                } else if (dragState == 1) {
                    offset -= stepSize;
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (offset == 0) {
                        slidingLeft = false;
                        return;
                    }
                }
            } else if (slidingRight) {
                if (dragState == 0) {
                    offset += stepSize;
                    if (offset >= GameCanvas.width) {
                        dragState = 1;
                        page--;
                        if (page < 0) {
                            page = 0;
                        }
                        offset = -GameCanvas.width;
                        return;
                    }
                } else if (dragState == 1) {
                    offset += stepSize;
                    if (offset > 0) {
                        offset = 0;
                    }
                    if (offset == 0) {
                        slidingRight = false;
                        return;
                    }
                }
            }
        }

    }

    /**
     * Only a nonzero offset starts a snap, because animate clears snapping only when it moves
     * offset to 0; with offset already 0 it would keep returning early before reaching the slide
     * code.
     */
    private void startSnap() {
        if (offset != 0) {
            snapping = true;
        }

    }

    /**
     * Direction 0 goes to the previous page and 1 to the next. The call is ignored while a slide
     * runs, or when already at the first or last page. With animateBg it also starts GameScene's
     * own slide, with slideTimer 250.
     */
    public final void slideTo(int direction, boolean animateBg) {
        if (!slidingLeft && !slidingRight) {
            // Direction 0 sets slidingRight and direction 1 sets slidingLeft, because content
            // moves opposite to the page order; dragState 0 starts with the old page leaving.
            if (direction == 0) {
                if (page > 0) {
                    dragState = 0;
                    slidingLeft = false;
                    slidingRight = true;
                    // Previous page raises rightFlash and next page raises leftFlash, each
                    // clearing the other.
                    if (animateBg) {
                        GameScene.leftFlash = false;
                        GameScene.rightFlash = true;
                        GameScene.flashTimer = 250;
                    }
                }
            } else if (direction == 1 && page < 3) {
                dragState = 0;
                slidingRight = false;
                slidingLeft = true;
                if (animateBg) {
                    GameScene.rightFlash = false;
                    GameScene.leftFlash = true;
                    GameScene.flashTimer = 250;
                }
            }
        }
    }

    /**
     * Draws the current page shifted by offset and clipped to the area. The selectors are drawn
     * after the clip is restored, so they can overhang the area edges.
     */
    public final void paint(Graphics graphics, boolean prevEnabled, boolean nextEnabled) {
        // The clip is inset 1 pixel on each side, or 2 pixels on screens of at least 320x480.
        int clipInset = 1;
        if (GameCanvas.width >= 320 && GameCanvas.height >= 480) {
            clipInset = 2;
        }

        int px = GameScene.area.x + offset;
        // pw is the side margin: labels start pw in from the left and values end pw in from the
        // right. It is an eighth of the area width, or 3/32 on compact screens. Landscape adds an
        // eighth, and square screens over 208 high add a sixteenth. For area width 320 that gives
        // 40, or 30 when compact.
        int pw = GameScene.area.width >> 3;

        boolean compact = false;
        if (GameCanvas.width == 360 && GameCanvas.height == 640) {
            compact = true;
        }
        if (GameCanvas.width < 320 || GameCanvas.height < 480) {
            compact = true;
        }
        if (compact) {
            pw = (GameScene.area.width >> 3) - (GameScene.area.width >> 5);
        }

        if (GameCanvas.width > GameCanvas.height) {
            pw += GameScene.area.width >> 3;
        } else if (GameCanvas.width == GameCanvas.height && GameCanvas.height > 208) {
            pw += GameScene.area.width >> 4;
        }

        // Rows are centred on the middle of the band; reservedHeight, four label heights, is taken
        // out of the band before gaps are spread.
        int py = rowMiddle + (rowSpace >> 1);
        int reservedHeight = GameScene.labelFont.getHeight() << 2;
        // Only the horizontal clip changes; the caller's clip is saved so it can be restored
        // before the selectors are drawn.
        Rect savedClip = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setClip(GameScene.area.x + clipInset, savedClip.y, GameScene.area.width - (clipInset << 1), savedClip.height);

        String titleText;
        if (page == 0) {
            titleText = title;
        } else {
            // GameScene.modeNames needs entries 0 to 2.
            titleText = GameScene.modeNames[page - 1];
        }
        // The title is centred on the screen and moves with offset; anchor 17, like 20 and 24
        // below, matches the MIDP Graphics anchor sums TOP|HCENTER, TOP|LEFT and TOP|RIGHT.
        GameScene.titleFont.drawChars(graphics, titleText.toCharArray(), (GameCanvas.width >> 1) + offset, rowTop, 17);

        String label;
        String value;

        if (page == 0) {
            int count = 3;

            // on these screens long labels take two lines
            boolean wrapLabels = false;
            if (GameCanvas.width == 480 && GameCanvas.height == 800
                    || GameCanvas.width == 360 && GameCanvas.height == 640
                    || GameCanvas.width < 320 || GameCanvas.height < 480) {
                wrapLabels = true;
            }

            // A label of 15 or more characters reaches 16 or more once the colon is added below,
            // which is the split test, so each such label counts one extra line.
            if (wrapLabels) {
                if (firstLabel.length() >= 15) {
                    count++;
                }
                if (secondLabel.length() >= 15) {
                    count++;
                }
                if (thirdLabel.length() >= 15) {
                    count++;
                }
            }

            int totalHeight = count * GameScene.labelFont.getHeight();
            // The gap between lines is clamped between a quarter of and twice the label height.
            // For rowSpace 300, height 20 and count 3: (300 - 60 - 80) / 2 = 80, clamped to 40.
            int spanGap = (rowSpace - totalHeight - reservedHeight) / (count - 1);
            if (spanGap < GameScene.labelFont.getHeight() >> 2) {
                spanGap = GameScene.labelFont.getHeight() >> 2;
            } else if (spanGap > GameScene.labelFont.getHeight() << 1) {
                spanGap = GameScene.labelFont.getHeight() << 1;
            }

            // The block starts half its height above py so it is centred; wrapped layouts move
            // down half a line.
            int curY = py - (totalHeight + spanGap * (count - 1) >> 1);
            if (wrapLabels) {
                curY += GameScene.labelFont.getHeight() >> 1;
            }

            label = "";
            value = "";

            // Page 0 rows are money, summaryAmount and the sum of the three game totals; only the
            // last has no dollar sign.
            for (int i = 0; i < 3; i++) {
                switch (i) {
                    case 0:
                        label = firstLabel;
                        value = "$" + NumberFormatter.format(GameSettings.money);
                        break;
                    case 1:
                        label = secondLabel;
                        value = "$" + NumberFormatter.format(AudioManager.summaryAmount);
                        break;
                    case 2:
                        label = thirdLabel;
                        value = NumberFormatter.format(AudioManager.firstGameTotal + AudioManager.secondGameTotal + AudioManager.thirdGameTotal);
                }

                label = label + ":";
                boolean split = false;
                if (GameCanvas.width == 480 && GameCanvas.height == 800) {
                    if (label.length() >= 16) {
                        split = true;
                    }
                } else if (GameCanvas.width == 360 && GameCanvas.height == 640) {
                    if (label.length() >= 16) {
                        split = true;
                    }
                } else if ((GameCanvas.width < 320 || GameCanvas.height < 480) && label.length() >= 16) {
                    split = true;
                }

                int lineHeight;
                int splitIndex;
                // A split label is broken at its last space. The first part gets its own line, and
                // the rest shares the next line with the value, so the row takes two line heights;
                // for "AB CD:" the lines are "AB" and "CD:" plus the value.
                if (split && label.lastIndexOf(' ') >= 0) {
                    splitIndex = label.lastIndexOf(' ');
                    String firstPart = label.substring(0, splitIndex);
                    String secondPart = label.substring(splitIndex + 1, label.length());
                    GameScene.labelFont.drawChars(graphics, firstPart.toCharArray(), px + pw, curY, 20);
                    lineHeight = GameScene.labelFont.getHeight();
                    curY += lineHeight;
                    GameScene.labelFont.drawChars(graphics, secondPart.toCharArray(), px + pw, curY, 20);
                    GameScene.labelFont.drawChars(graphics, value.toCharArray(), px + GameScene.area.width - pw, curY, 24);
                } else {
                    GameScene.labelFont.drawChars(graphics, label.toCharArray(), px + pw, curY, 20);
                    GameScene.labelFont.drawChars(graphics, value.toCharArray(), px + GameScene.area.width - pw, curY, 24);
                }

                // Each row advances one line plus the gap; split rows have already advanced one
                // extra line.
                curY += GameScene.labelFont.getHeight() + spanGap;
            }
        } else if (page == 1) {
            paintSummary(graphics, px, pw, py, reservedHeight);
        } else if (page == 2) {
            paintBetsA(graphics, px, pw, py, reservedHeight);
        } else if (page == 3) {
            paintBetsB(graphics, px, pw, py, reservedHeight);
        }

        graphics.setClip(savedClip.x, savedClip.y, savedClip.width, savedClip.height);

        // A selector appears only when a page exists in its direction; whether it is enabled comes
        // from the caller.
        if (page > 0) {
            GameScene.drawSelector(graphics, buttons[0], 1, prevEnabled);
        }
        if (page < 3) {
            GameScene.drawSelector(graphics, buttons[1], 0, nextEnabled);
        }
    }

    /**
     * Lays out six rows of first-game counters centred on centerY, with gaps clamped between 0 and
     * two label heights; titleHeight receives paint's reservedHeight.
     */
    private void paintSummary(Graphics graphics, int panelX, int panelWidth, int centerY, int titleHeight) {
        int count = 6;
        int totalHeight = count * GameScene.labelFont.getHeight();
        int spanGap = (rowSpace - totalHeight - titleHeight) / (count - 1);
        if (spanGap < 0) {
            spanGap = 0;
        } else if (spanGap > GameScene.labelFont.getHeight() << 1) {
            spanGap = GameScene.labelFont.getHeight() << 1;
        }

        // For rowSpace 300 and height 20: (300 - 120 - 80) / 5 = 20, so the block is 120 + 100 =
        // 220 high and starts 110 above centerY.
        int curY = centerY - (totalHeight + spanGap * (count - 1) >> 1);
        String label = "";
        String value = "";

        for (int i = 0; i < count; i++) {
            switch (i) {
                case 0:
                    label = rowLabelOne;
                    // Counts are shown as raw numbers, amounts through NumberFormatter with a
                    // dollar sign, and the total through NumberFormatter without one.
                    value = AudioManager.firstGameRowOne + "";
                    break;
                case 1:
                    label = rowLabelTwo;
                    value = AudioManager.firstGameRowTwo + "";
                    break;
                case 2:
                    label = rowLabelThree;
                    value = AudioManager.firstGameRowThree + "";
                    break;
                case 3:
                    label = bigWinLabel;
                    value = "$" + NumberFormatter.format(AudioManager.firstGameBigWin);
                    break;
                case 4:
                    label = bigBetLabel;
                    value = "$" + NumberFormatter.format(AudioManager.firstGameBigBet);
                    break;
                case 5:
                    label = totalLabel;
                    value = NumberFormatter.format(AudioManager.firstGameTotal);
            }

            label = label + ":";
            GameScene.labelFont.drawChars(graphics, label.toCharArray(), panelX + panelWidth, curY, 20);
            GameScene.labelFont.drawChars(graphics, value.toCharArray(), panelX + GameScene.area.width - panelWidth, curY, 24);
            int lineHeight = GameScene.labelFont.getHeight();
            curY += lineHeight + spanGap;
        }

    }

    /**
     * Uses the same layout as paintSummary, with five rows of second-game counters.
     */
    private void paintBetsA(Graphics graphics, int panelX, int panelWidth, int centerY, int titleHeight) {
        int count = 5;
        int totalHeight = count * GameScene.labelFont.getHeight();
        int spanGap = (rowSpace - totalHeight - titleHeight) / (count - 1);
        if (spanGap < 0) {
            spanGap = 0;
        } else if (spanGap > GameScene.labelFont.getHeight() << 1) {
            spanGap = GameScene.labelFont.getHeight() << 1;
        }

        // spanGap << 2 equals spanGap times (count - 1) for five rows, so the block stays centred.
        int curY = centerY - (totalHeight + (spanGap << 2) >> 1);
        String label = "";
        String value = "";

        for (int i = 0; i < count; i++) {
            switch (i) {
                case 0:
                    label = winLabel;
                    value = AudioManager.secondGameWins + "";
                    break;
                case 1:
                    label = betLabel;
                    value = AudioManager.secondGameBets + "";
                    break;
                case 2:
                    label = bigWinLabel;
                    value = "$" + NumberFormatter.format(AudioManager.secondGameBigWin);
                    break;
                case 3:
                    label = bigBetLabel;
                    value = "$" + NumberFormatter.format(AudioManager.secondGameBigBet);
                    break;
                case 4:
                    label = totalLabel;
                    value = NumberFormatter.format(AudioManager.secondGameTotal);
            }

            label = label + ":";
            GameScene.labelFont.drawChars(graphics, label.toCharArray(), panelX + panelWidth, curY, 20);
            GameScene.labelFont.drawChars(graphics, value.toCharArray(), panelX + GameScene.area.width - panelWidth, curY, 24);
            int lineHeight = GameScene.labelFont.getHeight();
            curY += lineHeight + spanGap;
        }

    }

    /**
     * Shows five rows of third-game counters laid out like paintBetsA, with losses and extras in
     * place of the big amounts.
     */
    private void paintBetsB(Graphics graphics, int panelX, int panelWidth, int centerY, int titleHeight) {
        int count = 5;
        int spanGap = (rowSpace - count * GameScene.labelFont.getHeight() - titleHeight) / (count - 1);
        if (spanGap < 0) {
            spanGap = 0;
        } else if (spanGap > GameScene.labelFont.getHeight() << 1) {
            spanGap = GameScene.labelFont.getHeight() << 1;
        }

        int curY = centerY - (count * GameScene.labelFont.getHeight() + (spanGap << 2) >> 1);
        String label = "";
        String value = "";

        for (int i = 0; i < count; i++) {
            switch (i) {
                case 0:
                    label = winLabel;
                    value = AudioManager.thirdGameWins + "";
                    break;
                case 1:
                    label = betLabel;
                    value = AudioManager.thirdGameBets + "";
                    break;
                case 2:
                    label = lossLabel;
                    value = AudioManager.thirdGameLosses + "";
                    break;
                case 3:
                    label = extraLabel;
                    value = AudioManager.thirdGameExtras + "";
                    break;
                case 4:
                    label = totalLabel;
                    value = NumberFormatter.format(AudioManager.thirdGameTotal);
            }

            label = label + ":";
            GameScene.labelFont.drawChars(graphics, label.toCharArray(), panelX + panelWidth, curY, 20);
            GameScene.labelFont.drawChars(graphics, value.toCharArray(), panelX + GameScene.area.width - panelWidth, curY, 24);
            int lineHeight = GameScene.labelFont.getHeight();
            curY += lineHeight + spanGap;
        }

    }

    /**
     * A drag starts only when no slide runs; it cancels any snap and zeroes offset so the drag
     * begins from the page at rest.
     */
    public final void beginDrag(int pointerX) {
        if (!slidingLeft && !slidingRight) {
            offset = 0;
            snapping = false;
            dragStart = pointerX;
            dragging = true;
        }

    }

    /**
     * Moves offset by the pointer's movement since GameCanvas.lastPointerX and stores the new x
     * there, so each call adds only the new delta; moving from 100 to 80 takes 20 off offset.
     */
    public final void drag(int pointerX) {
        if (dragging) {
            offset -= GameCanvas.lastPointerX - pointerX;
            GameCanvas.lastPointerX = pointerX;
        }

    }

    /**
     * On release, a page change needs offset and the net pointer move to point the same way, with
     * the move exceeding a sixteenth of the area width (20 pixels for width 320). Otherwise, or at
     * the first or last page, offset eases back; a zero offset does nothing.
     */
    public final void endDrag(int pointerX) {
        if (dragging) {
            dragging = false;
            if (offset < 0) {
                if (pointerX < dragStart - (GameScene.area.width >> 4)) {
                    if (page < 3) {
                        // Passing false leaves GameScene's own slide untouched.
                        slideTo(1, false);
                        return;
                    }

                    startSnap();
                    return;
                }

                startSnap();
                return;
            }

            if (offset > 0) {
                if (pointerX > dragStart + (GameScene.area.width >> 4)) {
                    if (page > 0) {
                        slideTo(0, false);
                        return;
                    }

                    startSnap();
                    return;
                }

                startSnap();
            }

        }
    }
}
