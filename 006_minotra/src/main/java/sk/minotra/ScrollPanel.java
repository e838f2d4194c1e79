/*
 * Lays out and paints a vertically scrolling information panel, and opens or closes it on taps.
 * layout() works out the panel geometry once from the screen size, sprite sizes and the current
 * language. On every call it recomputes maxScroll and rewinds scrollOffset to 0. paint() reads the
 * geometry that layout stores in fields, so layout is expected to run first. paint draws the panel
 * background, clips to the panel's inner band and shifts all content up by scrollOffset. It then
 * draws three stacked sections: a 5×2 table of icon rows, a 3-row list and a 3×3 numbered grid of
 * dotted cells. Finally it restores the clip and draws the up and down arrows only when more
 * scrolling is possible.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;
import sk.minotra.a.GameScreen;
import sk.minotra.text.DefaultRenderer;

public final class ScrollPanel {
    private Rect upButton;
    private Rect downButton;
    private int originX = 0;
    private int originY = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Pixels by which the content is shifted up. At 0 the first section header sits at the top of
     * the clip band. Arrows are drawn by comparing this value with 0 and with maxScroll.
     */
    public int scrollOffset = 0;
    /**
     * Content height minus the visible band height. It is zero or negative when everything fits,
     * and then the down arrow is never drawn.
     */
    public int maxScroll = 0;
    /**
     * Total scrollable height: the three section heights plus a rowHeight gap between consecutive
     * sections, matching the offsets paint uses.
     */
    private int contentHeight = 0;
    private int firstSectionHeight = 0;
    private int secondSectionHeight = 0;
    private int thirdSectionHeight = 0;
    /**
     * A quarter of the title sprite height, clamped to at least 1. It is the vertical gap between
     * rows of a section.
     */
    private int rowGap = 0;
    private int doubleRowGap = 0;
    private int rowHeight = 0;
    /**
     * Toggled by handleTap. dirty is only ever set true here, when the panel opens.
     */
    public boolean active = false;
    public boolean dirty = false;
    /**
     * True for the language codes de, fr, it and br. The three section headers are then drawn with
     * fontSmall instead of fontMain.
     */
    private boolean wideLocale = false;
    /**
     * Width of each bar in the two-column table.
     */
    private int valueWidth = 0;
    /**
     * Width of the section header strips and of the bars in the second section.
     */
    private int buttonWidth = 0;

    public final void layout() {
        // Geometry is computed only while a size field is still 0. Later calls skip straight to
        // the maxScroll update.
        if(this.itemWidth == 0 || this.itemHeight == 0) {
            this.originX = (GameDisplay.width >> 1) - (GameScreen.layoutWidthA >> 1);
            // The panel is centred on screen and then raised by half an arrow height.
            this.originY = (GameDisplay.height >> 1) - (GameScreen.buttonSprite.getHeight() >> 1) - (GameScreen.layoutHeightA >> 1);
            this.itemWidth = GameScreen.layoutWidthA;
            this.itemHeight = GameScreen.layoutHeightA;

            // Example: a title sprite 20 px high gives rowGap 5, doubleRowGap 10 and rowHeight 20.
            this.rowGap = GameScreen.titleSprite.getHeight() >> 2;
            if(this.rowGap < 1) {
                this.rowGap = 1;
            }

            this.doubleRowGap = this.rowGap << 1;
            this.rowHeight = GameScreen.titleSprite.getHeight();
            int labelHeight = GameScreen.labelSprite.getHeight();
            // A section's rows start labelHeight + doubleRowGap below its top, as in paint. Five
            // rows need four gaps, so with the example numbers and a 16 px label this is
            // 16+100+10+20 = 146.
            this.firstSectionHeight = labelHeight + 5 * GameScreen.titleSprite.getHeight() + this.doubleRowGap + (this.rowGap << 2);
            this.secondSectionHeight = labelHeight + 3 * GameScreen.titleSprite.getHeight() + this.doubleRowGap + (this.rowGap << 1);
            // Grid rows advance by the icon height plus 2*rowGap, so the two gaps between three
            // rows add 4*rowGap.
            this.thirdSectionHeight = labelHeight + 3 * GameScreen.iconB.getHeight() + this.doubleRowGap + (this.rowGap << 2);
            this.contentHeight = this.firstSectionHeight + this.secondSectionHeight + this.thirdSectionHeight + (this.rowHeight << 1);
            // small screens get some extra space at the end of the content
            if((GameDisplay.width < 360 || GameDisplay.height < 640) && (GameDisplay.width < 320 || GameDisplay.height < 480)) {
                // Together with the outer test this covers screens below 320x480. Below 240x320 it
                // adds 2*rowGap when the height is at least 260 and rowGap otherwise. Other
                // screens in this range add rowGap only when the height is under 432.
                if(GameDisplay.width < 240 || GameDisplay.height < 320) {
                    if(GameDisplay.height >= 260) {
                        this.contentHeight += this.rowGap << 1;
                    } else {
                        this.contentHeight += this.rowGap;
                    }
                } else if(GameDisplay.height < 432 && (GameDisplay.height >= 416 || GameDisplay.height >= 400 || GameDisplay.height >= 320)) {
                    this.contentHeight += this.rowGap;
                }
            }

            int arrowWidth = GameScreen.buttonSprite.getWidth();
            int arrowHeight = GameScreen.buttonSprite.getHeight();
            // The arrow rectangles are centred horizontally and straddle the panel's top and
            // bottom edges.
            int upY = this.originY - (arrowHeight >> 1);
            int downY = this.originY + this.itemHeight - (arrowHeight >> 1);
            this.upButton = new Rect((GameDisplay.width >> 1) - (arrowWidth >> 1), upY, arrowWidth, arrowHeight);
            this.downButton = new Rect((GameDisplay.width >> 1) - (arrowWidth >> 1), downY, arrowWidth, arrowHeight);
            if(AssetManager.language.compareTo("de") != 0 && AssetManager.language.compareTo("fr") != 0 && AssetManager.language.compareTo("it") != 0 && AssetManager.language.compareTo("br") != 0) {
                this.wideLocale = false;
            } else {
                this.wideLocale = true;
            }

            // Example: itemWidth 256 gives 128 - 8 - 2 = 118.
            this.valueWidth = (this.itemWidth >> 1) - (this.itemWidth >> 5) - (this.itemWidth >> 7);
            this.buttonWidth = this.itemWidth >> 1;
            // For es, br or it this adds an eighth: 128 becomes 144.
            if(AssetManager.language.compareTo("es") == 0 || AssetManager.language.compareTo("br") == 0 || AssetManager.language.compareTo("it") == 0) {
                this.buttonWidth += this.buttonWidth >> 3;
            }

            // longer translations need wider header buttons on smaller screens
            if(GameDisplay.width < 360 || GameDisplay.height < 640) {
                // Screens of at least 320x480 but below 360x640 widen again. For de and br this
                // adds another eighth (br then goes 144 to 162); for fr and it it adds a
                // sixteenth. Smaller screens add an eighth for all four languages.
                if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                    if(AssetManager.language.compareTo("de") == 0 || AssetManager.language.compareTo("br") == 0) {
                        this.buttonWidth += this.buttonWidth >> 3;
                    } else if(AssetManager.language.compareTo("fr") == 0 || AssetManager.language.compareTo("it") == 0) {
                        this.buttonWidth += this.buttonWidth >> 4;
                    }
                } else if(AssetManager.language.compareTo("de") == 0 || AssetManager.language.compareTo("br") == 0 || AssetManager.language.compareTo("it") == 0 || AssetManager.language.compareTo("fr") == 0) {
                    this.buttonWidth += this.buttonWidth >> 3;
                }
            }
        }

        // Runs on every call. The visible band is the panel height less two steps, and
        // scrollOffset is rewound so the panel reopens at the top.
        int step = GameScreen.computeRowHeight(GameScreen.layoutHeightA);
        int visibleHeight = GameScreen.layoutHeightA - (step << 1);
        this.maxScroll = this.contentHeight - visibleHeight;
        this.scrollOffset = 0;
    }

    public final void paint(Graphics g) {
        // slideOffset moves the whole panel horizontally; the arrows below are shifted by the same
        // amount.
        int centerX = GameScreen.slideOffset + this.originX + (this.itemWidth >> 1);
        int centerY = this.originY + (this.itemHeight >> 1);
        Rect panelRect = new Rect(centerX - (this.itemWidth >> 1), centerY - (this.itemHeight >> 1), this.itemWidth, this.itemHeight);
        DefaultRenderer.tileSpriteInRect(g, GameScreen.panelSprite, panelRect);
        // Inset of the clip band from the panel's top and bottom edges. It is also subtracted from
        // itemWidth to span the table columns.
        int margin = GameScreen.computeRowHeight(this.itemWidth);
        if(GameDisplay.width < 360 || GameDisplay.height < 640) {
            margin += 2;
        }

        int clipTop = this.originY + margin;
        int clipBottom = this.originY + this.itemHeight - margin;
        // The caller's clip is saved so it can be restored once all three sections are drawn,
        // before the arrows.
        Rect oldClip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        // Only the vertical extent is clipped; the band spans the full screen width.
        g.setClip(0, clipTop, GameDisplay.width, clipBottom - clipTop);
        int top = clipTop - this.scrollOffset;
        // Each element is drawn only if its vertical span overlaps the clip band. Off-band rows
        // are skipped, but their counters still advance.
        if(top + GameScreen.scrollSprites[0].getHeight() >= clipTop && top <= clipBottom) {
            GameScreen.drawStrip(g, centerX - (this.buttonWidth >> 1), top, this.buttonWidth, false);
            if(this.wideLocale) {
                // Anchor 17 is Graphics.HCENTER|TOP, so the header text is centred on centerX.
                GameScreen.fontSmall.drawText(g, GameScreen.creditsTitle.toCharArray(), centerX, top + (GameScreen.scrollSprites[0].getHeight() >> 1) - (GameScreen.fontSmall.getHeight() >> 1), 17);
            } else {
                GameScreen.fontMain.drawText(g, GameScreen.creditsTitle.toCharArray(), centerX, top + (GameScreen.scrollSprites[0].getHeight() >> 1) - (GameScreen.fontMain.getHeight() >> 1), 17);
            }
        }

        int rowWidth = this.itemWidth - margin;
        // The left column starts at the left end of rowWidth. The right column is placed so its
        // bar ends at the right end.
        int[] columnX = new int[]{centerX - (rowWidth >> 1), centerX + (rowWidth >> 1) - this.valueWidth};
        if((GameDisplay.width < 320 || GameDisplay.height < 480) && GameDisplay.width >= 240 && GameDisplay.height >= 320) {
            ++columnX[1];
        }

        // Parallel arrays, read row-major: entry index = row*2 + col. For example, index 8 is row
        // 4, column 0 with frame 3 and value 15.
        int[] frames = new int[]{1, 10, 5, 7, 4, 9, 3, 8, 3, 6};
        int[] values = new int[]{1000, 25, 100, 20, 75, 15, 50, 10, 15, 5};
        int index = 0;
        int rowY = top + (GameScreen.labelSprite.getHeight() + this.doubleRowGap);
        String prefix = "3X";
        String anySuffix = " " + GameScreen.anyLabel;
        String equals = "=";
        String times = "X";

        for(int row = 0; row < 5; ++row) {
            int rowCenterY = rowY + (GameScreen.titleSprite.getHeight() >> 1);

            for(int col = 0; col < 2; ++col) {
                if(rowY + GameScreen.titleSprite.getHeight() >= clipTop && rowY <= clipBottom) {
                    GameScreen.drawBar(g, columnX[col], rowY, this.valueWidth);
                    // The width of the whole "3X" icon "=nX" line is measured so it can be centred
                    // within the bar.
                    int textWidth = GameScreen.fontSmall.measureText((prefix + equals + times + values[index]).toCharArray()) + GameScreen.paytableFruitsSprite.getWidth();
                    // Only entry 8 inserts the any-label text between "3X" and the icon, so its
                    // width grows by that text.
                    if(index == 8) {
                        textWidth += GameScreen.fontSmall.measureText(anySuffix.toCharArray());
                    }

                    int textX = columnX[col] + (this.valueWidth >> 1) - (textWidth >> 1);
                    // Anchor 20 is Graphics.LEFT|TOP. The text is drawn left to right from textX,
                    // each piece starting where the previous one ended.
                    GameScreen.fontSmall.drawText(g, prefix.toCharArray(), textX, rowCenterY - (GameScreen.fontSmall.getHeight() >> 1), 20);
                    int iconX = textX + GameScreen.fontSmall.measureText(prefix.toCharArray());
                    if(index == 8) {
                        GameScreen.fontSmall.drawText(g, anySuffix.toCharArray(), iconX, rowCenterY - (GameScreen.fontSmall.getHeight() >> 1), 20);
                        iconX += GameScreen.fontSmall.measureText(anySuffix.toCharArray());
                    }

                    GameScreen.paytableFruitsSprite.setFrame(frames[index]);
                    GameScreen.paytableFruitsSprite.setPosition(iconX, rowCenterY - (GameScreen.paytableFruitsSprite.getHeight() >> 1));
                    GameScreen.paytableFruitsSprite.paint(g);
                    int valueX = iconX + GameScreen.paytableFruitsSprite.getWidth();
                    String result = equals + values[index] + times;
                    GameScreen.fontSmall.drawText(g, result.toCharArray(), valueX, rowCenterY - (GameScreen.fontSmall.getHeight() >> 1), 20);
                    result.toCharArray();
                }

                // Advancing outside the visibility test keeps frames and values aligned with their
                // cells when rows are skipped.
                ++index;
            }

            rowY += GameScreen.titleSprite.getHeight() + this.rowGap;
        }

        // The second section starts one rowHeight below the end of the first, the same spacing
        // layout counted in contentHeight.
        int sectionY = top + (this.firstSectionHeight + this.rowHeight);
        this.paintOptions(g, centerX, sectionY, clipTop, clipBottom);
        this.paintNumberGrid(g, centerX, sectionY + (this.secondSectionHeight + this.rowHeight), clipTop, clipBottom);
        g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
        // The up arrow appears once scrolled at all. The down arrow appears until maxScroll is
        // reached.
        if(this.scrollOffset > 0) {
            GameScreen.buttonSprite.setFrame(15);
            GameScreen.buttonSprite.setPosition(GameScreen.slideOffset + this.upButton.x, this.upButton.y);
            GameScreen.buttonSprite.paint(g);
        }

        if(this.scrollOffset < this.maxScroll) {
            GameScreen.buttonSprite.setFrame(14);
            GameScreen.buttonSprite.setPosition(GameScreen.slideOffset + this.downButton.x, this.downButton.y);
            GameScreen.buttonSprite.paint(g);
        }

    }

    /**
     * Draws the middle section: a header strip at y, then three bars of width buttonWidth centred
     * on centerX, each culled against the clip band.
     */
    private void paintOptions(Graphics g, int centerX, int y, int clipTop, int clipBottom) {
        if(y + GameScreen.scrollSprites[0].getHeight() >= clipTop && y <= clipBottom) {
            GameScreen.drawStrip(g, centerX - (this.buttonWidth >> 1), y, this.buttonWidth, false);
            if(this.wideLocale) {
                GameScreen.fontSmall.drawText(g, GameScreen.shopHeader.toCharArray(), centerX, y + (GameScreen.scrollSprites[0].getHeight() >> 1) - (GameScreen.fontSmall.getHeight() >> 1), 17);
            } else {
                GameScreen.fontMain.drawText(g, GameScreen.shopHeader.toCharArray(), centerX, y + (GameScreen.scrollSprites[0].getHeight() >> 1) - (GameScreen.fontMain.getHeight() >> 1), 17);
            }
        }

        // Parallel arrays by row: icon frame and the text shown after "=".
        int[] frames = new int[]{2, 0, 0};
        String[] labels = new String[]{GameScreen.shopHeader, "5 " + GameScreen.creditsLine2, "3 " + GameScreen.creditsLine2};
        int width = this.buttonWidth;
        int left = centerX - (width >> 1);
        int index = 0;
        int rowY = y + (GameScreen.labelSprite.getHeight() + this.doubleRowGap);
        String triple = "3X";
        String twice = "2X";
        String equals = "=";

        for(int row = 0; row < 3; ++row) {
            int rowCenterY = rowY + (GameScreen.titleSprite.getHeight() >> 1);
            if(rowY + GameScreen.titleSprite.getHeight() >= clipTop && rowY <= clipBottom) {
                GameScreen.drawBar(g, left, rowY, width);
                // The centring width is measured with the "3X" prefix for every row, plus the icon
                // width.
                int textX = left + (width >> 1) - ((GameScreen.fontSmall.measureText((triple + equals + labels[index]).toCharArray()) + GameScreen.paytableFruitsSprite.getWidth()) >> 1);
                int iconX;
                // Only row 1 is prefixed "3X"; rows 0 and 2 use "2X".
                if(index != 0 && index == 1) {
                    GameScreen.fontSmall.drawText(g, triple.toCharArray(), textX, rowCenterY - (GameScreen.fontSmall.getHeight() >> 1), 20);
                    iconX = textX + GameScreen.fontSmall.measureText(triple.toCharArray());
                } else {
                    GameScreen.fontSmall.drawText(g, twice.toCharArray(), textX, rowCenterY - (GameScreen.fontSmall.getHeight() >> 1), 20);
                    iconX = textX + GameScreen.fontSmall.measureText(twice.toCharArray());
                }

                GameScreen.paytableFruitsSprite.setFrame(frames[index]);
                GameScreen.paytableFruitsSprite.setPosition(iconX, rowCenterY - (GameScreen.paytableFruitsSprite.getHeight() >> 1));
                GameScreen.paytableFruitsSprite.paint(g);
                int valueX = iconX + GameScreen.paytableFruitsSprite.getWidth();
                String result = equals + labels[index];
                GameScreen.fontSmall.drawText(g, result.toCharArray(), valueX, rowCenterY - (GameScreen.fontSmall.getHeight() >> 1), 20);
                result.toCharArray();
            }

            ++index;
            rowY += GameScreen.titleSprite.getHeight() + this.rowGap;
        }

    }

    /**
     * Draws the last section: a header strip at y, then a 3×3 grid of cells numbered 1 to 9. Each
     * cell has a label sprite to its left and three dots laid over its icon.
     */
    private void paintNumberGrid(Graphics g, int centerX, int y, int clipTop, int clipBottom) {
        if(y + GameScreen.scrollSprites[0].getHeight() >= clipTop && y <= clipBottom) {
            GameScreen.drawStrip(g, centerX - (this.buttonWidth >> 1), y, this.buttonWidth, false);
            if(this.wideLocale) {
                GameScreen.fontSmall.drawText(g, GameScreen.creditsLine1.toCharArray(), centerX, y + (GameScreen.scrollSprites[0].getHeight() >> 1) - (GameScreen.fontSmall.getHeight() >> 1), 17);
            } else {
                GameScreen.fontMain.drawText(g, GameScreen.creditsLine1.toCharArray(), centerX, y + (GameScreen.scrollSprites[0].getHeight() >> 1) - (GameScreen.fontMain.getHeight() >> 1), 17);
            }
        }

        int cellWidth = GameScreen.iconB.getWidth() + GameScreen.chipSprite.getWidth();
        // Subtraction binds before the shift, so this is a quarter of the space left after three
        // cells. Example: itemWidth 240, icon 40 and chip 20 give cellWidth 60 and spacing 15.
        int spacing = this.itemWidth - cellWidth * 3 >> 2;
        // Each x is the icon's left edge, with the chip-width label area to its left. With the
        // example numbers and centerX 120 this gives 35, 110 and 185.
        int[] cellX = new int[]{centerX - (this.itemWidth >> 1) + spacing + GameScreen.chipSprite.getWidth(), centerX - (cellWidth >> 1) + GameScreen.chipSprite.getWidth(), centerX + (this.itemWidth >> 1) - spacing - cellWidth + GameScreen.chipSprite.getWidth()};
        // Below 480x800 the outer cells move inwards: by 2 px from 360x640 up, by 1 px on smaller
        // screens.
        if(GameDisplay.width < 480 || GameDisplay.height < 800) {
            if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
                cellX[0] += 2;
                cellX[2] -= 2;
            } else {
                ++cellX[0];
                --cellX[2];
            }
        }

        int number = 0;
        int rowY = y + (GameScreen.labelSprite.getHeight() + this.doubleRowGap);
        // 2 on screens of at least 320x480, 1 below.
        int inset;
        if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            inset = 2;
        } else if(GameDisplay.width >= 360 && GameDisplay.height >= 640) {
            inset = 2;
        } else if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            inset = 2;
        } else {
            inset = 1;
        }

        // Three dot columns within the icon: near the left edge, at the centre and near the right
        // edge. dotY does the same for rows.
        int[] dotX = new int[]{(GameScreen.iconB.getWidth() >> 1) / 3 + inset - 1, GameScreen.iconB.getWidth() >> 1, GameScreen.iconB.getWidth() - (GameScreen.iconB.getWidth() >> 1) / 3 - inset};
        int[] dotY = new int[]{(GameScreen.iconB.getHeight() >> 1) / 3 + 1, GameScreen.iconB.getHeight() >> 1, GameScreen.iconB.getHeight() - (GameScreen.iconB.getHeight() >> 1) / 3 - 1};
        // row index (0..2) of each of the three dots, for each of the nine cells
        int[] dotRows = new int[]{1, 1, 1, 0, 0, 0, 2, 2, 2, 0, 1, 2, 2, 1, 0, 1, 0, 1, 1, 2, 1, 0, 1, 0, 2, 1, 2};
        // Cursor into dotRows. It advances by 3 for every cell, drawn or not.
        int dot = 0;

        for(int row = 0; row < 3; ++row) {
            int rowCenterY = rowY + (GameScreen.iconB.getHeight() >> 1);

            for(int col = 0; col < 3; ++col) {
                if(rowY + GameScreen.iconB.getHeight() >= clipTop && rowY <= clipBottom) {
                    g.drawImage(GameScreen.iconB, cellX[col], rowY, 20);

                    for(int k = 0; k < 3; ++k) {
                        // Dot k goes in column k at the row taken from dotRows. Cell 0 ({1,1,1})
                        // gives a horizontal middle line, and cell 3 ({0,1,2}) a diagonal.
                        g.drawImage(GameScreen.iconC, cellX[col] + dotX[k] - (GameScreen.iconC.getWidth() >> 1), rowY + dotY[dotRows[dot]] - (GameScreen.iconC.getHeight() >> 1), 20);
                        ++dot;
                    }

                    GameScreen.labelSprite.setFrame(0);
                    // The label sprite sits immediately left of the cell icon, vertically centred
                    // on the row.
                    GameScreen.labelSprite.setPosition(cellX[col] - GameScreen.labelSprite.getWidth(), rowCenterY - (GameScreen.labelSprite.getHeight() >> 1));
                    GameScreen.labelSprite.paint(g);
                    int shift = 0;
                    if(GameDisplay.width >= 480 && GameDisplay.height >= 800) {
                        shift = 2;
                    } else if(GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                        shift = 1;
                    }

                    g.drawImage(GameScreen.iconF, cellX[col] - (GameScreen.labelSprite.getWidth() >> 1) + shift, rowCenterY - (GameScreen.iconF.getHeight() >> 1), 17);
                    // Cells are numbered 1 to 9 row-major. shift is 2 px from 480x800, 1 px from
                    // 320x480 and 0 below.
                    GameScreen.fontSmall.drawText(g, (number + 1 + "").toCharArray(), cellX[col] - (GameScreen.chipSprite.getWidth() >> 1) + shift, rowCenterY - (GameScreen.fontSmall.getHeight() >> 1), 17);
                } else {
                    // Skipping the cell's three entries keeps later cells on their own dot
                    // pattern.
                    dot += 3;
                }

                ++number;
            }

            rowY += GameScreen.iconB.getHeight() + (this.rowGap << 1);
        }

    }

    /**
     * Acts only when the game is not over, no minigame is running, the pet is not finished and the
     * character's state is 0. Otherwise taps are ignored.
     */
    public final void handleTap() {
        if(!GameScreen.gameOver && !GameScreen.minigame.running && !GameScreen.pet.finished && GameScreen.character.state == 0) {
            // Opening rewinds the scroll, marks the panel dirty, starts a 300-count flash on the
            // character and sets pendingMenu. A tap on an open panel only closes it.
            if(!this.active) {
                this.scrollOffset = 0;
                this.active = true;
                this.dirty = true;
                GameScreen.character.panelFlashTimer = 300;
                GameScreen.character.panelFlashing = true;
                GameScreen.pendingMenu = true;
                return;
            }

            this.active = false;
        }

    }
}
