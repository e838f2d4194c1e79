/*
 * Lays out and paints a scrollable panel over the message box, and holds a confirm flag pair.
 * layout fills the pixel sizes once from GameCore sprites, fonts and the screen size, then resets
 * the scroll range on every call, so it must run before paint. paint clips to the band between the
 * two arrow boxes and draws the content shifted up by scrollPos: a header and a five-by-two grid
 * of "3X symbol =value X" cells, then a three-row section from drawSection, then a three-by-three
 * pattern grid from drawGrid. After restoring the clip it draws the arrows that scrollPos and
 * scrollMax allow. toggleConfirm and contains work on the same fields for input handling.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameCore;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.Rect;

public final class BettingPanel {
    private int panelX = 0;
    private int panelY = 0;
    private int panelWidth = 0;
    private int panelHeight = 0;
    /**
     * Pixels the content is moved up in paint. Both layout and the first toggleConfirm call put it
     * back to 0.
     */
    public int scrollPos = 0;
    /**
     * Largest scroll offset, set by layout from contentHeight.
     */
    public int scrollMax = 0;

    /**
     * Sum of the three section heights plus a screen-dependent extra. section1Y and section2Y are
     * heights that paint also uses as offsets to the start of the next section.
     */
    private int contentHeight = 0;
    private int section1Y = 0;
    private int section2Y = 0;
    private int section3Y = 0;
    private int rowSpacing = 0;

    /**
     * Boxes 1.5 times the arrow sprite's size, centred across the screen, at the panel's top and
     * bottom edges. They hold no screenOffsetX, which paint adds when it draws the arrows.
     */
    public Rect upperBounds;
    public Rect lowerBounds;

    public boolean confirmArmed = false;
    public boolean confirmed = false;

    /**
     * Header row height, twice the main font height.
     */
    private int rowHeight = 0;
    private int valueWidth = 0;
    private int labelWidth = 0;
    private int markerHeight = 0;
    private int boxWidth = 0;
    private int boxHeight = 0;
    /**
     * Pixels that bonus-font text is raised when that font is shorter than the main font. A
     * negative value lowers it.
     */
    private int textShift = 0;

    public final void layout() {
        // The sizes are computed only while the panel still has no width or height, so later calls
        // just reset scrolling. If the message box itself has a zero size, this block runs again
        // on every call.
        if (this.panelWidth == 0 || this.panelHeight == 0) {
            this.panelWidth = GameCore.messageBox.width;
            this.panelHeight = GameCore.messageBox.height;
            // Centres the panel across the screen, for example (240 >> 1) - (200 >> 1) = 20.
            this.panelX = (Screen.width >> 1) - (this.panelWidth >> 1);
            // The panel covers the message box, where the machine shows its texts.
            this.panelY = GameCore.messageBox.y;
            // Half the lines button height, used as the vertical gap around the rows of the
            // pattern grid.
            this.rowSpacing = GameCore.linesButtonSprite.getHeight() >> 1;
            this.rowHeight = GameCore.font.getHeight() << 1;

            this.markerHeight = GameCore.symbolSprite.getHeight();
            // A header row plus five symbol rows, matching the five rows paint draws. For example,
            // with rowHeight 24 and markerHeight 30 this is 174, and section2Y is 24 + 90 = 114.
            this.section1Y = this.rowHeight + this.markerHeight * 5;
            this.section2Y = this.rowHeight + this.markerHeight * 3;
            this.section3Y = this.rowHeight + GameCore.borderImage.getHeight() * 3 + this.rowSpacing * 3;
            this.contentHeight = this.section1Y + this.section2Y + this.section3Y;

            // Screens of at least 320x480 add nothing. A 240x320 screen adds 1.5 font heights and
            // smaller screens add one; with a font 12 high that is 18 and 12 pixels.
            if ((Screen.width >= 480 && Screen.height >= 800) ||
                    (Screen.width >= 360 && Screen.height >= 640) ||
                    (Screen.width >= 320 && Screen.height >= 480)) {
                // no-op
            } else if (Screen.width >= 240 && Screen.height >= 320) {
                this.contentHeight += GameCore.font.getHeight() + (GameCore.font.getHeight() >> 1);
            } else {
                this.contentHeight += GameCore.font.getHeight();
            }

            // With an arrow sprite 16 wide, the box is 16 + 8 = 24.
            this.boxWidth = GameCore.scrollArrowSprite.getWidth() + (GameCore.scrollArrowSprite.getWidth() >> 1);
            this.boxHeight = GameCore.scrollArrowSprite.getHeight() + (GameCore.scrollArrowSprite.getHeight() >> 1);

            int upperY = this.panelY;
            // Puts the lower box flush with the panel's bottom edge.
            int lowerY = this.panelY + this.panelHeight - this.boxHeight;
            this.upperBounds = new Rect((Screen.width >> 1) - (this.boxWidth >> 1), upperY, this.boxWidth, this.boxHeight);
            this.lowerBounds = new Rect((Screen.width >> 1) - (this.boxWidth >> 1), lowerY, this.boxWidth, this.boxHeight);

            // For a panel 256 wide, valueWidth is 128 - 8 - 2 = 118 and labelWidth is 256 - 16 =
            // 240.
            this.valueWidth = (this.panelWidth >> 1) - (this.panelWidth >> 5) - (this.panelWidth >> 7);
            this.labelWidth = this.panelWidth - (this.panelWidth >> 4);

            this.textShift = 0;
            // Subtraction binds tighter than a shift, so the shift acts on the height difference.
            // With heights 16 and 12 the shift is 1 at 480x800, 1 at 360x640 (4 / 3), 2 at 320x480
            // and -1 at 240x320. It stays 0 on smaller screens.
            if (GameCore.fontBonus.getHeight() < GameCore.font.getHeight()) {
                if (Screen.width >= 480 && Screen.height >= 800) {
                    this.textShift = GameCore.font.getHeight() - GameCore.fontBonus.getHeight() >> 2;
                } else if (Screen.width >= 360 && Screen.height >= 640) {
                    this.textShift = (GameCore.font.getHeight() - GameCore.fontBonus.getHeight()) / 3;
                } else if (Screen.width >= 320 && Screen.height >= 480) {
                    this.textShift = GameCore.font.getHeight() - GameCore.fontBonus.getHeight() >> 1;
                } else if (Screen.width >= 240 && Screen.height >= 320) {
                    this.textShift = -(GameCore.font.getHeight() - GameCore.fontBonus.getHeight() >> 2);
                }
            }
        }

        // The shared scroll velocity and scrollPos are zeroed on every call, not only on the first
        // layout.
        GameCore.scrollVelocity = 0;
        // A sixteenth of the panel height, at least 1, taken off both the top and the bottom of
        // the visible height.
        int step = (this.panelHeight >> 4);
        if (step < 1) {
            step = 1;
        }
        int innerHeight = this.panelHeight - step - step;
        // This is zero or negative when the content fits, and then paint shows neither arrow.
        // Example: a panel 320 high gives step 20 and innerHeight 280.
        this.scrollMax = this.contentHeight - innerHeight;
        this.scrollPos = 0;
    }

    /**
     * The drawing order matters: the background first, then the clipped content, then the arrows
     * after the clip is restored, so the arrows are drawn outside the content band.
     */
    public final void paint(Graphics graphics) {
        // centerX carries GameCore.screenOffsetX, so all content placed from it shifts sideways
        // with that offset, while the vertical positions do not.
        int centerX = GameCore.screenOffsetX + this.panelX + (this.panelWidth >> 1);
        int centerY = this.panelY + (this.panelHeight >> 1);
        Rect panelRect = new Rect(centerX - (this.panelWidth >> 1), centerY - (this.panelHeight >> 1), this.panelWidth, this.panelHeight);
        DefaultRenderer.tileSpriteInRect(graphics, GameCore.dialogSprite, panelRect);

        // The content band runs between the upper and lower arrow boxes. The caller's clip is
        // saved first and restored at the end.
        int clipTop = this.panelY + this.boxHeight;
        int clipBottom = this.panelY + this.panelHeight - this.boxHeight;
        Rect clip = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setClip(0, clipTop, Screen.width, clipBottom - clipTop);

        // The top of the content. A scrollPos of 40 moves every row 40 pixels up.
        int baseY = clipTop - this.scrollPos;

        // Each block draws only when its band overlaps the clip. The skipped blocks still advance
        // their y positions, so the later rows keep their places.
        if (baseY + this.rowHeight >= clipTop && baseY <= clipBottom) {
            drawSeparator(graphics, baseY, false);
            // The values 17 and 20 passed as the last argument are the sums of the MIDP Graphics
            // constants HCENTER|TOP and LEFT|TOP.
            char[] winLabel = GameCore.rulesLabel.toCharArray();
            GameCore.font.drawChars(graphics, winLabel, centerX, baseY + (this.rowHeight >> 1) - (GameCore.font.getHeight() >> 1), 17);
        }

        // Column 0 starts at the left edge of labelWidth and column 1 ends at its right edge, both
        // one char width right of the centre. For example, centerX 120, char width 6, labelWidth
        // 240 and valueWidth 118 give 6 and 128.
        int leftX = centerX + GameCore.font.getCharWidth();
        int[] columnX = {leftX - (this.labelWidth >> 1), leftX + (this.labelWidth >> 1) - this.valueWidth};
        if (Screen.width < 240 || Screen.height < 320) {
            columnX[1] += GameCore.font.getCharWidth();
        }
        // Both arrays are indexed row * 2 + col in row-major order, so row 0 pairs frame 1 with
        // 1000 and frame 10 with 25.
        int[] symbolFrames = {1, 10, 5, 7, 4, 9, 3, 8, 3, 6};
        int[] symbolValues = {1000, 25, 100, 20, 75, 15, 50, 10, 15, 5};
        int nextY = baseY + this.rowHeight;
        String multiplier = "3X";
        // Added only to the cell with index 8, which is frame 3 with value 15.
        String currencySuffix = new StringBuffer().append(" ").append(GameCore.anyLabel).toString();
        String eqSign = "=";
        String xSign = "X";

        for (int row = 0; row < 5; row++) {
            int cellCenterY = nextY + (GameCore.symbolSprite.getHeight() >> 1);

            for (int col = 0; col < 2; col++) {
                if (nextY + GameCore.symbolSprite.getHeight() >= clipTop && nextY <= clipBottom) {
                    StringBuffer prefix = new StringBuffer().append(multiplier);
                    // Measures the cell's characters in the main font plus one symbol width to
                    // centre the cell in its column. For value 1000 that is the text "3X=X1000"
                    // plus the sprite.
                    int widthSum = GameCore.font.measureText(prefix.append(eqSign).append(xSign).append(symbolValues[row * 2 + col]).toString().toCharArray())
                            + GameCore.symbolSprite.getWidth();
                    if (row * 2 + col == 8) {
                        widthSum += GameCore.font.measureText(currencySuffix.toCharArray());
                    }

                    int startX = columnX[col] + (this.valueWidth >> 1) - (widthSum >> 1);
                    GameCore.font.drawChars(graphics, "3".toCharArray(), startX, cellCenterY - (GameCore.font.getHeight() >> 1), 20);
                    startX += GameCore.font.measureText("3".toCharArray());

                    // A shorter bonus font is bottom-aligned to the main font's line, then raised
                    // by textShift. Otherwise it is top-aligned like the main font.
                    if (GameCore.fontBonus.getHeight() < GameCore.font.getHeight()) {
                        GameCore.fontBonus.drawChars(graphics, xSign.toCharArray(), startX,
                                (cellCenterY + (GameCore.font.getHeight() >> 1) - GameCore.fontBonus.getHeight()) - this.textShift, 20);
                        startX += GameCore.fontBonus.measureText(xSign.toCharArray());
                    } else {
                        GameCore.fontBonus.drawChars(graphics, xSign.toCharArray(), startX, cellCenterY - (GameCore.font.getHeight() >> 1), 20);
                        startX += GameCore.fontBonus.measureText(xSign.toCharArray());
                    }

                    if (row * 2 + col == 8) {
                        if (GameCore.fontBonus.getHeight() < GameCore.font.getHeight()) {
                            GameCore.fontBonus.drawChars(graphics, currencySuffix.toCharArray(), startX,
                                    (cellCenterY + (GameCore.font.getHeight() >> 1) - GameCore.fontBonus.getHeight()) - this.textShift, 20);
                            startX += GameCore.fontBonus.measureText(currencySuffix.toCharArray());
                        } else {
                            GameCore.fontBonus.drawChars(graphics, currencySuffix.toCharArray(), startX, cellCenterY - (GameCore.font.getHeight() >> 1), 20);
                            startX += GameCore.fontBonus.measureText(currencySuffix.toCharArray());
                        }
                    }

                    // The one shared sprite is given its frame and position just before each
                    // paint, so no cell inherits another cell's frame.
                    GameCore.symbolSprite.setFrame(symbolFrames[row * 2 + col]);
                    GameCore.symbolSprite.setPosition(startX, cellCenterY - (GameCore.symbolSprite.getHeight() >> 1));
                    GameCore.symbolSprite.paint(graphics);
                    startX += GameCore.symbolSprite.getWidth();

                    StringBuffer suffixBuffer = new StringBuffer().append(eqSign);
                    String suffix = suffixBuffer.append(symbolValues[row * 2 + col]).toString();
                    GameCore.font.drawChars(graphics, suffix.toCharArray(), startX, cellCenterY - (GameCore.font.getHeight() >> 1), 20);
                    startX += GameCore.font.measureText(suffix.toCharArray());

                    if (GameCore.fontBonus.getHeight() < GameCore.font.getHeight()) {
                        GameCore.fontBonus.drawChars(graphics, xSign.toCharArray(), startX,
                                (cellCenterY + (GameCore.font.getHeight() >> 1) - GameCore.fontBonus.getHeight()) - this.textShift, 20);
                    } else {
                        GameCore.fontBonus.drawChars(graphics, xSign.toCharArray(), startX, cellCenterY - (GameCore.font.getHeight() >> 1), 20);
                    }
                }
            }

            // Each of the five rows is one symbol height tall, which is what the markerHeight * 5
            // in section1Y counts on.
            nextY += GameCore.symbolSprite.getHeight();
        }

        // The section starts follow the same sums that layout uses for contentHeight.
        int section2Start = baseY + this.section1Y;
        drawSection(graphics, centerX, section2Start, clipTop, clipBottom);
        int section3Start = section2Start + this.section2Y;
        drawGrid(graphics, centerX, section3Start, clipTop, clipBottom);

        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
        // Up arrow frame 2 shows when scrolled down, down arrow frame 3 when more content lies
        // below.
        if (this.scrollPos > 0) {
            GameCore.scrollArrowSprite.setFrame(2);
            GameCore.scrollArrowSprite.setPosition(
                    GameCore.screenOffsetX + this.upperBounds.getCenterX() - (GameCore.scrollArrowSprite.getWidth() >> 1),
                    this.upperBounds.getCenterY() - (GameCore.scrollArrowSprite.getHeight() >> 1));
            GameCore.scrollArrowSprite.paint(graphics);
        }

        if (this.scrollPos < this.scrollMax) {
            GameCore.scrollArrowSprite.setFrame(3);
            GameCore.scrollArrowSprite.setPosition(
                    GameCore.screenOffsetX + this.lowerBounds.getCenterX() - (GameCore.scrollArrowSprite.getWidth() >> 1),
                    this.lowerBounds.getCenterY() - (GameCore.scrollArrowSprite.getHeight() >> 1));
            GameCore.scrollArrowSprite.paint(graphics);
        }
    }

    /**
     * Draws white lines one pixel thick, or two on screens at least 640 high, labelWidth wide and
     * centred on the screen. The bottom line sits 2 * thickness above the row's bottom, and the
     * top line, drawn only when drawTop is set, sits the same distance below its top.
     */
    private void drawSeparator(Graphics graphics, int y, boolean drawTop) {
        int thickness = 1;
        if (Screen.height >= 640) {
            thickness = 2;
        }
        int width = this.labelWidth;
        int x = GameCore.screenOffsetX + (Screen.width >> 1) - (width >> 1);
        int offset = thickness << 1;
        graphics.setColor(0xFFFFFF);
        if (drawTop) {
            graphics.fillRect(x, y + offset, width, thickness);
        }
        graphics.fillRect(x, y + this.rowHeight - thickness - offset, width, thickness);
    }

    /**
     * Draws a header with lines above and below, then three symbol rows: "2X" frame 2, "3X" frame
     * 0 and "2X" frame 0. Each row is followed by "=" and its text; row 0 reuses descriptionLabel,
     * and rows 1 and 2 read "5 " and "3 " before footerLabel.
     */
    private void drawSection(Graphics graphics, int centerX, int startY, int clipTop, int clipBottom) {
        if (startY + this.rowHeight >= clipTop && startY <= clipBottom) {
            drawSeparator(graphics, startY, true);
            char[] label = GameCore.descriptionLabel.toCharArray();
            GameCore.font.drawChars(graphics, label, centerX, startY + (this.rowHeight >> 1) - (GameCore.font.getHeight() >> 1), 17);
        }

        int[] frames = {2, 0, 0};
        String[] texts = {GameCore.descriptionLabel, new StringBuffer().append("5 ").append(GameCore.footerLabel).toString(),
                new StringBuffer().append("3 ").append(GameCore.footerLabel).toString()};
        int leftX = centerX - (this.labelWidth >> 1);
        int nextY = startY + this.rowHeight;
        String prefix = "3X";
        String eqSign = "=";

        for (int row = 0; row < 3; row++) {
            int cellCenterY = nextY + (GameCore.symbolSprite.getHeight() >> 1);
            if (nextY + GameCore.symbolSprite.getHeight() >= clipTop && nextY <= clipBottom) {
                StringBuffer cellText = new StringBuffer().append(prefix).append(eqSign).append(texts[row]);
                // The width is measured with a "3X" prefix on every row, including the two rows
                // that draw "2".
                int widthSum = GameCore.font.measureText(cellText.toString().toCharArray()) + GameCore.symbolSprite.getWidth();
                int startX = leftX + (this.labelWidth >> 1) - (widthSum >> 1);

                if (row == 0 || row == 2) {
                    GameCore.font.drawChars(graphics, "2".toCharArray(), startX, cellCenterY - (GameCore.font.getHeight() >> 1), 20);
                    startX += GameCore.font.measureText("2".toCharArray());
                } else if (row == 1) {
                    GameCore.font.drawChars(graphics, "3".toCharArray(), startX, cellCenterY - (GameCore.font.getHeight() >> 1), 20);
                    startX += GameCore.font.measureText("3".toCharArray());
                }

                if (GameCore.fontBonus.getHeight() < GameCore.font.getHeight()) {
                    GameCore.fontBonus.drawChars(graphics, "X".toCharArray(), startX,
                            (cellCenterY + (GameCore.font.getHeight() >> 1) - GameCore.fontBonus.getHeight()) - this.textShift, 20);
                    startX += GameCore.fontBonus.measureText("X".toCharArray());
                } else {
                    GameCore.fontBonus.drawChars(graphics, "X".toCharArray(), startX, cellCenterY - (GameCore.font.getHeight() >> 1), 20);
                    startX += GameCore.fontBonus.measureText("X".toCharArray());
                }

                GameCore.symbolSprite.setFrame(frames[row]);
                GameCore.symbolSprite.setPosition(startX, cellCenterY - (GameCore.symbolSprite.getHeight() >> 1));
                GameCore.symbolSprite.paint(graphics);
                startX += GameCore.symbolSprite.getWidth();

                StringBuffer suffix = new StringBuffer().append(eqSign).append(texts[row]);
                GameCore.font.drawChars(graphics, suffix.toString().toCharArray(), startX, cellCenterY - (GameCore.font.getHeight() >> 1), 20);
            }

            nextY += GameCore.symbolSprite.getHeight();
        }
    }

    /**
     * Draws a header and nine cells in three rows. Each cell is a border image with a lines button
     * sprite (frames 11 to 19) at its left and three button images placed inside it by
     * cellOffsets.
     */
    private void drawGrid(Graphics graphics, int centerX, int startY, int clipTop, int clipBottom) {
        if (startY + this.rowHeight >= clipTop && startY <= clipBottom) {
            drawSeparator(graphics, startY, true);
            char[] label = GameCore.bonusLabel.toCharArray();
            GameCore.font.drawChars(graphics, label, centerX, startY + (this.rowHeight >> 1) - (GameCore.font.getHeight() >> 1), 17);
        }

        int cellWidth = GameCore.borderImage.getWidth() + GameCore.linesButtonSprite.getWidth();
        // Splits the panel width left over after three cells into four gaps. For example, (240 - 3
        // * 60) >> 2 = 15.
        int spacing = (this.panelWidth - cellWidth * 3) >> 2;
        int[] colX = {
                centerX - (this.panelWidth >> 1) + spacing + GameCore.linesButtonSprite.getWidth(),
                centerX - (cellWidth >> 1) + GameCore.linesButtonSprite.getWidth(),
                centerX + (this.panelWidth >> 1) - spacing - cellWidth + GameCore.linesButtonSprite.getWidth()
        };
        int nextY = startY + (this.rowHeight + this.rowSpacing);
        // On screens of at least 320x480 it is 2, otherwise 1.
        int nudge = (Screen.width >= 480 && Screen.height >= 800) ? 2 :
                (Screen.width >= 360 && Screen.height >= 640) ? 2 :
                        (Screen.width >= 320 && Screen.height >= 480) ? 2 : 1;
        // The left, middle and right dot positions across a cell. For a border 48 wide with nudge
        // 2 they are 8 + 1 = 9, 24 and 48 - 8 - 2 = 38.
        int[] offsetX = {
                (GameCore.borderImage.getWidth() >> 1) / 3 + nudge - 1,
                GameCore.borderImage.getWidth() >> 1,
                GameCore.borderImage.getWidth() - (GameCore.borderImage.getWidth() >> 1) / 3 - nudge
        };
        // The top, middle and bottom dot heights. Each value in cellOffsets chooses one of these.
        int[] offsetY = {
                (GameCore.borderImage.getHeight() >> 1) / 3 + 1,
                GameCore.borderImage.getHeight() >> 1,
                GameCore.borderImage.getHeight() - (GameCore.borderImage.getHeight() >> 1) / 3 - 1
        };
        // Nine triplets, one for each cell in cellIndex order, each giving the row of the left,
        // middle and right dot. Cell 0 {1,1,1} sits across the middle, cell 1 {0,0,0} across the
        // top, and cell 9's entries {0,1,2} run from top-left to bottom-right.
        int[] cellOffsets = {1, 1, 1, 0, 0, 0, 2, 2, 2, 0, 1, 2, 2, 1, 0, 1, 0, 1, 1, 2, 1, 0, 1, 0, 2, 1, 2};

        int cellIndex = 0;
        int offsetIndex = 0;
        for (int row = 0; row < 3; row++) {
            int cellCenterY = nextY + (GameCore.borderImage.getHeight() >> 1);
            for (int col = 0; col < 3; col++) {
                if (nextY + GameCore.borderImage.getHeight() >= clipTop && nextY <= clipBottom) {
                    graphics.drawImage(GameCore.borderImage, colX[col], nextY, 20);
                    // Worked out again from cellIndex for every drawn cell, so skipped cells
                    // cannot shift the triplets.
                    offsetIndex = cellIndex * 3;
                    for (int cell = 0; cell < 3; cell++) {
                        // When buttonImage is null the dots are skipped, but the border and the
                        // sprite are still drawn.
                        if (GameCore.buttonImage != null) {
                            graphics.drawImage(GameCore.buttonImage, colX[col] + offsetX[cell] - (GameCore.buttonImage.getWidth() >> 1),
                                    nextY + offsetY[cellOffsets[offsetIndex]] - (GameCore.buttonImage.getHeight() >> 1), 20);
                        }
                        offsetIndex++;
                    }
                    GameCore.linesButtonSprite.setFrame(cellIndex + 11);
                    GameCore.linesButtonSprite.setPosition(colX[col] - GameCore.linesButtonSprite.getWidth(),
                            cellCenterY - (GameCore.linesButtonSprite.getHeight() >> 1));
                    GameCore.linesButtonSprite.paint(graphics);
                }
                // Incremented even for skipped cells, so the frame numbers and triplets stay tied
                // to grid positions.
                cellIndex++;
            }
            nextY += GameCore.borderImage.getHeight() + this.rowSpacing;
        }
    }

    /**
     * The toggle is ignored while the round has ended, the card board shows, a slide runs or the
     * slot machine is past state 0.
     */
    public final void toggleConfirm() {
        if (GameCore.roundOver || GameCore.cellBoard.finished || GameCore.slidingIn || GameCore.slidingOut ||
                GameCore.slotMachine.state != 0) {
            return;
        }
        // The first call arms, starts the machine's 150 ms message timer and slides the machine out.
        // A second call only disarms and leaves confirmed set.
        if (!this.confirmArmed) {
            this.scrollPos = 0;
            this.confirmArmed = true;
            // Only this line sets confirmed; nothing in this class clears it.
            this.confirmed = true;
            GameCore.slotMachine.flashTimer = 150;
            GameCore.slotMachine.lineFlashOn = true;
            GameCore.pendingEnd = true;
        } else {
            this.confirmArmed = false;
        }
    }

    /**
     * Strict comparisons leave the edge pixels outside. The test uses panelX as stored, without
     * the screenOffsetX that paint adds, and before layout it is false for every point.
     */
    public final boolean contains(int x, int y) {
        return x > this.panelX && x < this.panelX + this.panelWidth && y > this.panelY && y < this.panelY + this.panelHeight;
    }
}
