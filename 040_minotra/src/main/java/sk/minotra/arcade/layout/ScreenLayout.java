/*
 * Maps the current screen size to one hard-coded set of layout numbers. The constructor reads the
 * static MainCanvas.screenWidth and MainCanvas.screenHeight. It tests width bands from narrowest
 * to widest, then height bands inside the chosen width band, and copies the first matching row of
 * constants into the public fields before returning. A size that matches no row leaves every field
 * at the Java default of 0 or false, so code reading the fields cannot tell an unmatched size from
 * a row whose values really are zero. Two static methods turn a single dimension into a number
 * through their own ascending threshold chains. They read no screen state and share nothing with
 * the instance fields.
 */
package sk.minotra.arcade.layout;

import sk.minotra.arcade.MainCanvas;

/**
 * Holds public, mutable ints and booleans that only the constructor assigns. Nothing in the class
 * recomputes them later, so a new instance is needed to pick up a different screen size.
 */
public final class ScreenLayout {

    /**
     * Takes the values 0, 1, 2, 6, 8, 12, 13, 18, 20, 26, 40, 50, 62, 80 and 102 across the rows.
     * It is not unique per row: 2 appears for both 128x128 and 240x287, and 0 for 176x208, 208x208
     * and 352x416, so the screen size cannot be read back from it.
     */
    public int variant;
    /**
     * iconSize, buttonWidth and buttonHeight always change together as one of seven triples, from
     * 19, 56, 93 up to 82, 248, 414. In every row buttonHeight is larger than buttonWidth, which
     * is larger than iconSize.
     */
    public int iconSize;
    public int buttonWidth;
    public int buttonHeight;
    /**
     * Set to 1, 2 or 3, and it does not follow the icon tier alone. The 31-pixel rows at widths
     * 176, 208 and 320 use 2, while the 31-pixel row at 240x260 uses 1. The 82-pixel rows are the
     * only ones using 3.
     */
    public int scale;
    /**
     * Zero or negative in every row, ranging from -8 (352x416) to 0. Nonzero values appear only in
     * the 128-wide rows, 240x307, 320x222 and 352x416.
     */
    public int offsetX;
    /**
     * One of 0, 1, 2 or 4. It is 0 in most rows wider than 240.
     */
    public int padding;
    /**
     * offsetY and marginY are signed. offsetY runs from -20 to 20 and marginY from -20 to 10. They
     * are equal in some rows (176x208 sets both to -8) but differ in others (240x260 sets 2 and
     * 4), so they cannot be merged.
     */
    public int offsetY;
    public int marginY;
    /**
     * Takes the values 10, 16, 19, 20, 26, 34, 40 and 54, growing roughly with the icon tier. The
     * 320x222 and 320x240 rows use 16 with 31-pixel icons, where other 31-pixel rows use 19 or 20.
     */
    public int lineHeight;
    /**
     * rowCount and columnCount are each 2 or 3. Only the two 176-wide rows and 240x307 set both to
     * 3, and no row has three rows with two columns.
     */
    public int rowCount;
    public int columnCount;
    /**
     * Either 1 or 2. Two pages appear only in rows using the 19-, 31- or 41-pixel icon tiers; no
     * row with 55-pixel or larger icons uses two pages.
     */
    public int pageCount;
    /**
     * 25 in most rows. The exceptions are 18 at 240x307, 30 at 352x416, and 20 in the 320x480 row,
     * the 62-pixel rows and the 82-pixel rows.
     */
    public int fontSize;
    /**
     * showFrame is true in every row where showBorder is true. Only the 480x320 and 480x360 rows
     * turn the frame on with the border off.
     */
    public boolean showFrame;
    public boolean showBorder;
    /**
     * Turned on in the 240-wide rows, 320x240 and taller, and most rows from width 360 up. It is
     * off in every 128-, 176-, 208- and 220-wide row.
     */
    public boolean showShadow;
    /**
     * compact and wide are both true only at 352x416. Many rows have both false, so they do not
     * act as opposites of one another.
     */
    public boolean compact;
    public boolean wide;
    /**
     * Takes the values 0, 1, 2, 3, 4, 6 and 8. 0 appears only at 208x208 and 8 only at 240x400.
     */
    public int level;
    /**
     * Negative in every row, from -190 (128-wide, heights 129 to 160) down to -520 (352x416).
     */
    public int baseOffset;
    /**
     * Ranges from 18 to 90. Within a width band it usually stays fixed while offsets and flags
     * change between height bands.
     */
    public int textHeight;
    /**
     * In every row headerHeight equals footerHeight, and barHeight, tabHeight and listHeight are
     * all equal. A change to one of these in a row breaks that pattern unless the others move with
     * it.
     */
    public int headerHeight;
    public int footerHeight;
    public int barHeight;
    public int tabHeight;
    public int listHeight;
    /**
     * Takes the values 81, 114, 135, 164, 221 and 287. Rows that share a bar height also share
     * this value.
     */
    public int panelHeight;
    /**
     * gap is positive in every row, ranging from 2 to 35.
     */
    public int gap;
    /**
     * smallGap and largeGap are not limited to non-negative values. Both are -1 at 220x176 and -25
     * at 320x480.
     */
    public int smallGap;
    public int largeGap;
    /**
     * Ranges from 34 to 130. It is not tied to iconSize: the 41-pixel rows use 65, 87 or 97
     * depending on the band.
     */
    public int thumbSize;
    /**
     * panelWidth exceeds buttonSpan in every row, by between 7 (128-wide rows) and 30 (82-pixel
     * rows).
     */
    public int panelWidth;
    public int buttonSpan;




    // Picks the layout metrics for the current screen size; unlisted sizes leave every field at its default.
    public ScreenLayout() {
        // Width bands are tested narrowest first, so a width falls into the first band whose bound
        // it does not exceed. A width of 150 fails this test and is caught by the 176 band. Inside
        // each band the height is checked the same way, and each matched row ends with return so
        // no later branch overwrites its values.
        if (MainCanvas.screenWidth <= 128) {
            // The smallest row, for screens up to 128x128. It uses the 19-pixel icon tier, a 2x2
            // grid over two pages, offsetX -2 and baseOffset -200.
            if (MainCanvas.screenHeight <= 128) {
                this.variant = 2;
                this.iconSize = 19;
                this.buttonWidth = 56;
                this.buttonHeight = 93;
                this.scale = 1;
                this.offsetX = -2;
                this.padding = 1;
                this.offsetY = 0;
                this.marginY = 0;
                this.lineHeight = 10;
                this.rowCount = 2;
                this.columnCount = 2;
                this.pageCount = 2;
                this.fontSize = 25;
                this.showFrame = false;
                this.showBorder = false;
                this.showShadow = false;
                this.compact = true;
                this.wide = false;
                this.level = 1;
                this.baseOffset = -200;
                this.textHeight = 18;
                this.headerHeight = 23;
                this.footerHeight = 23;
                this.barHeight = 61;
                this.tabHeight = 61;
                this.listHeight = 61;
                this.panelHeight = 81;
                this.gap = 9;
                this.smallGap = 5;
                this.largeGap = 5;
                this.thumbSize = 34;
                this.panelWidth = 93;
                this.buttonSpan = 86;
                return;
            }

            // Heights 129 to 149 at this width. It differs from the 128 row only in variant,
            // offsetX, padding, offsetY, pageCount dropping to 1, level and baseOffset.
            if (MainCanvas.screenHeight <= 149) {
                this.variant = 13;
                this.iconSize = 19;
                this.buttonWidth = 56;
                this.buttonHeight = 93;
                this.scale = 1;
                this.offsetX = -1;
                this.padding = 2;
                this.offsetY = -2;
                this.marginY = 0;
                this.lineHeight = 10;
                this.rowCount = 2;
                this.columnCount = 2;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = false;
                this.showBorder = false;
                this.showShadow = false;
                this.compact = true;
                this.wide = false;
                this.level = 2;
                this.baseOffset = -190;
                this.textHeight = 18;
                this.headerHeight = 23;
                this.footerHeight = 23;
                this.barHeight = 61;
                this.tabHeight = 61;
                this.listHeight = 61;
                this.panelHeight = 81;
                this.gap = 9;
                this.smallGap = 5;
                this.largeGap = 5;
                this.thumbSize = 34;
                this.panelWidth = 93;
                this.buttonSpan = 86;
                return;
            }

            // Heights 150 to 160. It matches the 149 row except for variant 18, offsetX 0, padding
            // 4 and offsetY -1.
            if (MainCanvas.screenHeight <= 160) {
                this.variant = 18;
                this.iconSize = 19;
                this.buttonWidth = 56;
                this.buttonHeight = 93;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = -1;
                this.marginY = 0;
                this.lineHeight = 10;
                this.rowCount = 2;
                this.columnCount = 2;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = false;
                this.showBorder = false;
                this.showShadow = false;
                this.compact = true;
                this.wide = false;
                this.level = 2;
                this.baseOffset = -190;
                this.textHeight = 18;
                this.headerHeight = 23;
                this.footerHeight = 23;
                this.barHeight = 61;
                this.tabHeight = 61;
                this.listHeight = 61;
                this.panelHeight = 81;
                this.gap = 9;
                this.smallGap = 5;
                this.largeGap = 5;
                this.thumbSize = 34;
                this.panelWidth = 93;
                this.buttonSpan = 86;
                return;
            }
            // A width up to 128 with a height above 160 ends here with every field at 0 or false.
            // A 128x176 screen, for example, yields iconSize 0, rowCount 0 and showFrame false.
            return;
        }

        // Widths 129 to 176 use the 31-pixel icon tier, scale 2 and a 3x3 grid on one page, with
        // frame and border on and shadow off.
        if (MainCanvas.screenWidth <= 176) {
            // Heights up to 208. offsetY and marginY are both -8.
            if (MainCanvas.screenHeight <= 208) {
                this.variant = 0;
                this.iconSize = 31;
                this.buttonWidth = 92;
                this.buttonHeight = 153;
                this.scale = 2;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = -8;
                this.marginY = -8;
                this.lineHeight = 19;
                this.rowCount = 3;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = false;
                this.compact = true;
                this.wide = false;
                this.level = 2;
                this.baseOffset = -280;
                this.textHeight = 38;
                this.headerHeight = 31;
                this.footerHeight = 31;
                this.barHeight = 83;
                this.tabHeight = 83;
                this.listHeight = 83;
                this.panelHeight = 114;
                this.gap = 16;
                this.smallGap = 9;
                this.largeGap = 8;
                this.thumbSize = 48;
                this.panelWidth = 127;
                this.buttonSpan = 117;
                return;
            }

            // Heights 209 to 220. It repeats the 208 row except that offsetY and marginY become
            // -10 and level becomes 3. A 176x220 screen ends here with variant 1.
            if (MainCanvas.screenHeight <= 220) {
                this.variant = 1;
                this.iconSize = 31;
                this.buttonWidth = 92;
                this.buttonHeight = 153;
                this.scale = 2;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = -10;
                this.marginY = -10;
                this.lineHeight = 19;
                this.rowCount = 3;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = false;
                this.compact = true;
                this.wide = false;
                this.level = 3;
                this.baseOffset = -280;
                this.textHeight = 38;
                this.headerHeight = 31;
                this.footerHeight = 31;
                this.barHeight = 83;
                this.tabHeight = 83;
                this.listHeight = 83;
                this.panelHeight = 114;
                this.gap = 16;
                this.smallGap = 9;
                this.largeGap = 8;
                this.thumbSize = 48;
                this.panelWidth = 127;
                this.buttonSpan = 117;
                return;
            }
            // A width of 129 to 176 taller than 220 keeps the defaults.
            return;
        }

        // Widths 177 to 208 have one row, for heights up to 208. It uses a 2x2 grid over two
        // pages, with the frame, border and shadow flags all off.
        if (MainCanvas.screenWidth <= 208) {
            if (MainCanvas.screenHeight <= 208) {
                this.variant = 0;
                this.iconSize = 31;
                this.buttonWidth = 92;
                this.buttonHeight = 153;
                this.scale = 2;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = 2;
                this.marginY = 4;
                this.lineHeight = 20;
                this.rowCount = 2;
                this.columnCount = 2;
                this.pageCount = 2;
                this.fontSize = 25;
                this.showFrame = false;
                this.showBorder = false;
                this.showShadow = false;
                this.compact = true;
                this.wide = false;
                this.level = 0;
                this.baseOffset = -330;
                this.textHeight = 36;
                this.headerHeight = 32;
                this.footerHeight = 32;
                this.barHeight = 85;
                this.tabHeight = 85;
                this.listHeight = 85;
                this.panelHeight = 135;
                this.gap = 20;
                this.smallGap = 7;
                this.largeGap = 8;
                this.thumbSize = 55;
                this.panelWidth = 151;
                this.buttonSpan = 140;
                return;
            }
            // Taller screens in this width band match nothing and keep the defaults.
            return;
        }

        // Widths 209 to 220 have one row, for heights up to 176. It returns to the 19-pixel icon
        // tier while keeping the 31-pixel header and 83-pixel bar values of the 176-wide rows. Its
        // gap of 2 is the smallest in the table, and smallGap and largeGap are -1.
        if (MainCanvas.screenWidth <= 220) {
            if (MainCanvas.screenHeight <= 176) {
                this.variant = 18;
                this.iconSize = 19;
                this.buttonWidth = 56;
                this.buttonHeight = 93;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = 0;
                this.marginY = 2;
                this.lineHeight = 10;
                this.rowCount = 2;
                this.columnCount = 2;
                this.pageCount = 2;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = false;
                this.compact = false;
                this.wide = true;
                this.level = 3;
                this.baseOffset = -280;
                this.textHeight = 38;
                this.headerHeight = 31;
                this.footerHeight = 31;
                this.barHeight = 83;
                this.tabHeight = 83;
                this.listHeight = 83;
                this.panelHeight = 114;
                this.gap = 2;
                this.smallGap = -1;
                this.largeGap = -1;
                this.thumbSize = 46;
                this.panelWidth = 127;
                this.buttonSpan = 117;
                return;
            }
            // A width of 209 to 220 taller than 176 keeps the defaults.
            return;
        }

        // Widths 221 to 240 have the most rows: seven height bands, with bounds from 260 to 432.
        // Trace for 240x320: it fails the 128, 176, 208 and 220 width tests and enters here. In
        // this band it fails the 260, 287 and 307 height tests and stops at the 320 row.
        if (MainCanvas.screenWidth <= 240) {
            // Heights up to 260. It keeps the 31-pixel icon tier but uses the 55-pixel header,
            // 104-pixel bar and 164-pixel panel values shared by the taller rows of this band.
            if (MainCanvas.screenHeight <= 260) {
                this.variant = 6;
                this.iconSize = 31;
                this.buttonWidth = 92;
                this.buttonHeight = 153;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = 2;
                this.marginY = 4;
                this.lineHeight = 20;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = false;
                this.showBorder = false;
                this.showShadow = true;
                this.compact = true;
                this.wide = false;
                this.level = 3;
                this.baseOffset = -346;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 13;
                this.smallGap = 10;
                this.largeGap = 11;
                this.thumbSize = 65;
                this.panelWidth = 175;
                this.buttonSpan = 160;
                return;
            }

            // Heights 261 to 287. From this row through 432, every row uses the 41-pixel icon tier
            // with scale 1 and the same header, bar, panel, gap and thumb values. They differ
            // mainly in variant, offsets, grid shape, wide and level.
            if (MainCanvas.screenHeight <= 287) {
                this.variant = 2;
                this.iconSize = 41;
                this.buttonWidth = 124;
                this.buttonHeight = 207;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = 0;
                this.marginY = 4;
                this.lineHeight = 26;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = true;
                this.level = 3;
                this.baseOffset = -350;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 13;
                this.smallGap = 10;
                this.largeGap = 11;
                this.thumbSize = 65;
                this.panelWidth = 175;
                this.buttonSpan = 160;
                return;
            }

            // Heights 288 to 307. This is the only row with fontSize 18 and with offsetX -6. It
            // also switches to a 3x3 grid.
            if (MainCanvas.screenHeight <= 307) {
                this.variant = 2;
                this.iconSize = 41;
                this.buttonWidth = 124;
                this.buttonHeight = 207;
                this.scale = 1;
                this.offsetX = -6;
                this.padding = 4;
                this.offsetY = -4;
                this.marginY = 0;
                this.lineHeight = 26;
                this.rowCount = 3;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 18;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 3;
                this.baseOffset = -350;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 13;
                this.smallGap = 10;
                this.largeGap = 11;
                this.thumbSize = 65;
                this.panelWidth = 175;
                this.buttonSpan = 160;
                return;
            }

            // Heights 308 to 320. This is the stop for the 240x320 trace above, giving variant 6,
            // a 2x2 grid and wide set to true.
            if (MainCanvas.screenHeight <= 320) {
                this.variant = 6;
                this.iconSize = 41;
                this.buttonWidth = 124;
                this.buttonHeight = 207;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = -4;
                this.marginY = 0;
                this.lineHeight = 26;
                this.rowCount = 2;
                this.columnCount = 2;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = true;
                this.level = 3;
                this.baseOffset = -350;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 13;
                this.smallGap = 10;
                this.largeGap = 11;
                this.thumbSize = 65;
                this.panelWidth = 175;
                this.buttonSpan = 160;
                return;
            }

            // Heights 321 to 348. It has a 2x3 grid with wide off and offsetY 0, and it serves as
            // the base for the next two rows.
            if (MainCanvas.screenHeight <= 348) {
                this.variant = 6;
                this.iconSize = 41;
                this.buttonWidth = 124;
                this.buttonHeight = 207;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = 0;
                this.marginY = 4;
                this.lineHeight = 26;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 3;
                this.baseOffset = -350;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 13;
                this.smallGap = 10;
                this.largeGap = 11;
                this.thumbSize = 65;
                this.panelWidth = 175;
                this.buttonSpan = 160;
                return;
            }

            // Heights 349 to 400. It is identical to the 348 row except for variant 40 and level
            // 8, the highest level in the table.
            if (MainCanvas.screenHeight <= 400) {
                this.variant = 40;
                this.iconSize = 41;
                this.buttonWidth = 124;
                this.buttonHeight = 207;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = 0;
                this.marginY = 4;
                this.lineHeight = 26;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 8;
                this.baseOffset = -350;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 13;
                this.smallGap = 10;
                this.largeGap = 11;
                this.thumbSize = 65;
                this.panelWidth = 175;
                this.buttonSpan = 160;
                return;
            }

            // Heights 401 to 432. It is identical to the 348 row except for variant 62.
            if (MainCanvas.screenHeight <= 432) {
                this.variant = 62;
                this.iconSize = 41;
                this.buttonWidth = 124;
                this.buttonHeight = 207;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 4;
                this.offsetY = 0;
                this.marginY = 4;
                this.lineHeight = 26;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 3;
                this.baseOffset = -350;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 13;
                this.smallGap = 10;
                this.largeGap = 11;
                this.thumbSize = 65;
                this.panelWidth = 175;
                this.buttonSpan = 160;
                return;
            }
            // A width of 221 to 240 taller than 432 keeps the defaults.
            return;
        }

        // Widths 241 to 320 have three rows, with height bounds at 222, 240 and 480.
        if (MainCanvas.screenWidth <= 320) {
            // Heights up to 222. It uses the 31-pixel icon tier with scale 2, a 2x2 grid over two
            // pages, and all three drawing flags off.
            if (MainCanvas.screenHeight <= 222) {
                this.variant = 8;
                this.iconSize = 31;
                this.buttonWidth = 92;
                this.buttonHeight = 153;
                this.scale = 2;
                this.offsetX = -2;
                this.padding = 2;
                this.offsetY = 2;
                this.marginY = 4;
                this.lineHeight = 16;
                this.rowCount = 2;
                this.columnCount = 2;
                this.pageCount = 2;
                this.fontSize = 25;
                this.showFrame = false;
                this.showBorder = false;
                this.showShadow = false;
                this.compact = true;
                this.wide = false;
                this.level = 1;
                this.baseOffset = -350;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 13;
                this.smallGap = 13;
                this.largeGap = 11;
                this.thumbSize = 65;
                this.panelWidth = 172;
                this.buttonSpan = 160;
                return;
            }

            // Heights 223 to 240. It matches the 222 row except for offsetX 0, padding 0, all
            // three drawing flags on and compact false.
            if (MainCanvas.screenHeight <= 240) {
                this.variant = 8;
                this.iconSize = 31;
                this.buttonWidth = 92;
                this.buttonHeight = 153;
                this.scale = 2;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = 2;
                this.marginY = 4;
                this.lineHeight = 16;
                this.rowCount = 2;
                this.columnCount = 2;
                this.pageCount = 2;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 1;
                this.baseOffset = -350;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 13;
                this.smallGap = 13;
                this.largeGap = 11;
                this.thumbSize = 65;
                this.panelWidth = 172;
                this.buttonSpan = 160;
                return;
            }

            // Heights 241 to 480. This is the only row using the 55-pixel icon tier. Its smallGap
            // and largeGap of -25 are the most negative spacing in the table, while gap stays at
            // 15.
            if (MainCanvas.screenHeight <= 480) {
                this.variant = 12;
                this.iconSize = 55;
                this.buttonWidth = 165;
                this.buttonHeight = 276;
                this.scale = 2;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = 5;
                this.marginY = 5;
                this.lineHeight = 34;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 20;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 4;
                this.baseOffset = -340;
                this.textHeight = 57;
                this.headerHeight = 46;
                this.footerHeight = 46;
                this.barHeight = 124;
                this.tabHeight = 124;
                this.listHeight = 124;
                this.panelHeight = 221;
                this.gap = 15;
                this.smallGap = -25;
                this.largeGap = -25;
                this.thumbSize = 57;
                this.panelWidth = 263;
                this.buttonSpan = 240;
                return;
            }
            // A width of 241 to 320 taller than 480 keeps the defaults.
            return;
        }

        // Widths 321 to 352 have one row, for heights up to 416. It is the only row with the
        // 60-pixel icon tier, fontSize 30, offsetX -8 and baseOffset -520, and the only row with
        // compact and wide both true.
        if (MainCanvas.screenWidth <= 352) {
            if (MainCanvas.screenHeight <= 416) {
                this.variant = 0;
                this.iconSize = 60;
                this.buttonWidth = 183;
                this.buttonHeight = 305;
                this.scale = 1;
                this.offsetX = -8;
                this.padding = 4;
                this.offsetY = -4;
                this.marginY = 2;
                this.lineHeight = 40;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 30;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = false;
                this.compact = true;
                this.wide = true;
                this.level = 3;
                this.baseOffset = -520;
                this.textHeight = 57;
                this.headerHeight = 46;
                this.footerHeight = 46;
                this.barHeight = 124;
                this.tabHeight = 124;
                this.listHeight = 124;
                this.panelHeight = 221;
                this.gap = 15;
                this.smallGap = 7;
                this.largeGap = 7;
                this.thumbSize = 89;
                this.panelWidth = 263;
                this.buttonSpan = 240;
                return;
            }
            // A width of 321 to 352 taller than 416 keeps the defaults.
            return;
        }

        // Widths 353 to 360 have three rows, covering heights up to 640.
        if (MainCanvas.screenWidth <= 360) {
            // Heights up to 400. It uses the 41-pixel icon tier with padding 0, level 4,
            // baseOffset -430 and thumbSize 97.
            if (MainCanvas.screenHeight <= 400) {
                this.variant = 50;
                this.iconSize = 41;
                this.buttonWidth = 124;
                this.buttonHeight = 207;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = 0;
                this.marginY = 4;
                this.lineHeight = 26;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 4;
                this.baseOffset = -430;
                this.textHeight = 57;
                this.headerHeight = 46;
                this.footerHeight = 46;
                this.barHeight = 124;
                this.tabHeight = 124;
                this.listHeight = 124;
                this.panelHeight = 221;
                this.gap = 15;
                this.smallGap = 15;
                this.largeGap = 15;
                this.thumbSize = 97;
                this.panelWidth = 263;
                this.buttonSpan = 240;
                return;
            }

            // Heights 401 to 480. It moves to the 62-pixel icon tier with scale 2. Compared with
            // the 400 row it also raises offsetY to 12, marginY to 10, smallGap to 16 and largeGap
            // to 22.
            if (MainCanvas.screenHeight <= 480) {
                this.variant = 12;
                this.iconSize = 62;
                this.buttonWidth = 187;
                this.buttonHeight = 311;
                this.scale = 2;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = 12;
                this.marginY = 10;
                this.lineHeight = 40;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 20;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 4;
                this.baseOffset = -430;
                this.textHeight = 57;
                this.headerHeight = 46;
                this.footerHeight = 46;
                this.barHeight = 124;
                this.tabHeight = 124;
                this.listHeight = 124;
                this.panelHeight = 221;
                this.gap = 15;
                this.smallGap = 16;
                this.largeGap = 22;
                this.thumbSize = 97;
                this.panelWidth = 263;
                this.buttonSpan = 240;
                return;
            }

            // Heights 481 to 640. It is identical to the 480 row except for variant 80, offsetY 8,
            // and smallGap and largeGap back at 15.
            if (MainCanvas.screenHeight <= 640) {
                this.variant = 80;
                this.iconSize = 62;
                this.buttonWidth = 187;
                this.buttonHeight = 311;
                this.scale = 2;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = 8;
                this.marginY = 10;
                this.lineHeight = 40;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 20;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 4;
                this.baseOffset = -430;
                this.textHeight = 57;
                this.headerHeight = 46;
                this.footerHeight = 46;
                this.barHeight = 124;
                this.tabHeight = 124;
                this.listHeight = 124;
                this.panelHeight = 221;
                this.gap = 15;
                this.smallGap = 15;
                this.largeGap = 15;
                this.thumbSize = 97;
                this.panelWidth = 263;
                this.buttonSpan = 240;
                return;
            }
            // A width of 353 to 360 taller than 640 keeps the defaults.
            return;
        }

        // Widths 361 to 480 have five height bands, with bounds up to 800. Any width above 480
        // skips every band and reaches the final return with defaults.
        if (MainCanvas.screenWidth <= 480) {
            // Heights up to 320. It uses the 41-pixel icon tier over two pages, with the frame on
            // but the border off, and baseOffset -370.
            if (MainCanvas.screenHeight <= 320) {
                this.variant = 6;
                this.iconSize = 41;
                this.buttonWidth = 124;
                this.buttonHeight = 207;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = 0;
                this.marginY = 0;
                this.lineHeight = 26;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 2;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = false;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 1;
                this.baseOffset = -370;
                this.textHeight = 50;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 22;
                this.smallGap = 24;
                this.largeGap = 15;
                this.thumbSize = 87;
                this.panelWidth = 233;
                this.buttonSpan = 213;
                return;
            }

            // Heights 321 to 360. It differs from the 320 row in variant, marginY, baseOffset
            // -455, textHeight, gap, smallGap, thumbSize, panelWidth and buttonSpan; largeGap
            // stays 15.
            if (MainCanvas.screenHeight <= 360) {
                this.variant = 26;
                this.iconSize = 41;
                this.buttonWidth = 124;
                this.buttonHeight = 207;
                this.scale = 1;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = 0;
                this.marginY = 2;
                this.lineHeight = 26;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 2;
                this.fontSize = 25;
                this.showFrame = true;
                this.showBorder = false;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 1;
                this.baseOffset = -455;
                this.textHeight = 44;
                this.headerHeight = 55;
                this.footerHeight = 55;
                this.barHeight = 104;
                this.tabHeight = 104;
                this.listHeight = 104;
                this.panelHeight = 164;
                this.gap = 16;
                this.smallGap = 15;
                this.largeGap = 15;
                this.thumbSize = 97;
                this.panelWidth = 263;
                this.buttonSpan = 240;
                return;
            }

            // Heights 361 to 640. This is the largest tier, with 82-pixel icons and scale 3.
            // offsetY and marginY are both -20, the lowest in the table.
            if (MainCanvas.screenHeight <= 640) {
                this.variant = 20;
                this.iconSize = 82;
                this.buttonWidth = 248;
                this.buttonHeight = 414;
                this.scale = 3;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = -20;
                this.marginY = -20;
                this.lineHeight = 54;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 20;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 4;
                this.baseOffset = -450;
                this.textHeight = 90;
                this.headerHeight = 60;
                this.footerHeight = 60;
                this.barHeight = 174;
                this.tabHeight = 174;
                this.listHeight = 174;
                this.panelHeight = 287;
                this.gap = 35;
                this.smallGap = 21;
                this.largeGap = 30;
                this.thumbSize = 130;
                this.panelWidth = 350;
                this.buttonSpan = 320;
                return;
            }

            // Heights 641 to 696. It is identical to the 640 row except for variant 50, offsetY
            // 20, marginY 10 and level 6.
            if (MainCanvas.screenHeight <= 696) {
                this.variant = 50;
                this.iconSize = 82;
                this.buttonWidth = 248;
                this.buttonHeight = 414;
                this.scale = 3;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = 20;
                this.marginY = 10;
                this.lineHeight = 54;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 20;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 6;
                this.baseOffset = -450;
                this.textHeight = 90;
                this.headerHeight = 60;
                this.footerHeight = 60;
                this.barHeight = 174;
                this.tabHeight = 174;
                this.listHeight = 174;
                this.panelHeight = 287;
                this.gap = 35;
                this.smallGap = 21;
                this.largeGap = 30;
                this.thumbSize = 130;
                this.panelWidth = 350;
                this.buttonSpan = 320;
                return;
            }

            // Heights 697 to 800. It matches the 696 row except for variant 102 and offsetY and
            // marginY of 0.
            if (MainCanvas.screenHeight <= 800) {
                this.variant = 102;
                this.iconSize = 82;
                this.buttonWidth = 248;
                this.buttonHeight = 414;
                this.scale = 3;
                this.offsetX = 0;
                this.padding = 0;
                this.offsetY = 0;
                this.marginY = 0;
                this.lineHeight = 54;
                this.rowCount = 2;
                this.columnCount = 3;
                this.pageCount = 1;
                this.fontSize = 20;
                this.showFrame = true;
                this.showBorder = true;
                this.showShadow = true;
                this.compact = false;
                this.wide = false;
                this.level = 6;
                this.baseOffset = -450;
                this.textHeight = 90;
                this.headerHeight = 60;
                this.footerHeight = 60;
                this.barHeight = 174;
                this.tabHeight = 174;
                this.listHeight = 174;
                this.panelHeight = 287;
                this.gap = 35;
                this.smallGap = 21;
                this.largeGap = 30;
                this.thumbSize = 130;
                this.panelWidth = 350;
                this.buttonSpan = 320;
                return;
            }
            // A width of 361 to 480 taller than 800 keeps the defaults.
            return;
        }
        // Reached only when the width is above 480. The result is the same as any other unmatched
        // size: every field stays 0 or false.
        return;
    }

    // Size lookup by screen dimension; 0 for anything above 800.
    public static int rowHeightFor(int width) {
        // Returns the value of the first bound the argument does not exceed, so zero and negative
        // inputs get 108. The results rise at every threshold, so up to 800 a larger input never
        // gives a smaller result. For example, 240 fails the 220 test and returns 226 at the 260
        // bound.
        if (width <= 128) return 108;
        if (width <= 149) return 130;
        if (width <= 160) return 140;
        if (width <= 208) return 176;
        if (width <= 220) return 190;
        if (width <= 260) return 226;
        if (width <= 287) return 253;
        if (width <= 307) return 268;
        if (width <= 320) return 288;
        if (width <= 348) return 313;
        if (width <= 400) return 346;
        if (width <= 416) return 357;
        if (width <= 432) return 396;
        if (width <= 480) return 422;
        if (width <= 640) return 581;
        if (width <= 696) return 612;
        if (width <= 800) return 716;
        // The method never throws, so this 0 is the only sign that the input was above 800.
        return 0;
    }

    // Spacing lookup by screen dimension; 0 for anything above 800.
    public static int rowSpacingFor(int width) {
        // Uses the same bounds as rowHeightFor, but the values do not rise steadily. They go 39,
        // then 38 up to 160; 53 at 320 sits between runs of 55; and 94 and 98 at 400 and 416 fall
        // back to 55 at 432. So 410 returns 98 while 420 returns 55.
        if (width <= 128) return 39;
        if (width <= 149) return 38;
        if (width <= 160) return 38;
        if (width <= 208) return 53;
        if (width <= 220) return 53;
        if (width <= 260) return 55;
        if (width <= 287) return 55;
        if (width <= 307) return 55;
        if (width <= 320) return 53;
        if (width <= 348) return 55;
        if (width <= 400) return 94;
        if (width <= 416) return 98;
        if (width <= 432) return 55;
        if (width <= 480) return 98;
        if (width <= 640) return 98;
        if (width <= 696) return 146;
        if (width <= 800) return 146;
        // As in rowHeightFor, any input above 800 gets 0 rather than an error.
        return 0;
    }
}
