/*
 * Keeps one shared 8x8 board of 64 ints and writes symmetric shapes into it. The shapes are
 * horizontal bands, vertical stripes, centered squares, their corners, their outlines and a set of
 * side cells. fillPattern picks a fixed mix of shapes for patterns 1 to 21 and a random mix for
 * any other number. Each shape helper writes only the cells it names, so later calls overwrite
 * earlier ones where they overlap. Cells it does not touch keep their old values until clear.
 * consume and countFilled then treat any cell above zero as filled.
 */
package sk.minotra;

import sk.minotra.game.RandomUtil;

public final class Board {
    /**
     * Read as an 8x8 grid of 8-cell rows, with index = row * 8 + column. The fill loops step by 1
     * along a row and by 8 down a column, so for example 27 is row 3, column 3. Because the array
     * is static, there is one board per process.
     */
    private static int[] cells = new int[64];

    /**
     * Sets all 64 cells to 0, so countFilled returns 0 right after this call.
     */
    public static void clear() {
        for (int index = 0; index < 64; index++) {
            cells[index] = 0;
        }
    }

    /**
     * Lowers a positive cell by one; a cell at zero or below is left as it is. GameBoard.debugDraw
     * ends up true only when this call changed a cell. An index outside 0..63 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void consume(int index) {
        if (cells[index] > 0) {
            int value = cells[index] - 1;
            cells[index] = value;
            GameBoard.debugDraw = true;
        } else {
            GameBoard.debugDraw = false;
        }
    }

    /**
     * Counts only cells above zero, so a negative value counts as empty, just as consume treats
     * it.
     */
    public static int countFilled() {
        int count = 0;
        for (int index = 0; index < 64; index++) {
            if (cells[index] > 0) {
                count++;
            }
        }
        return count;
    }

    public static int getCell(int index) {
        return cells[index];
    }

    public static void setCell(int index, int value) {
        cells[index] = value;
    }

    /**
     * Overlays shapes without clearing first, so the order of calls in a case matters. In case 7,
     * the 6x6 ring is set to 1, then the centered 4x4 block to 2. That block overwrites the ring's
     * inside neighbours, and then the 4x4 corners 18, 21, 42 and 45 are set back to 1.
     */
    public static void fillPattern(int pattern) {
        switch (pattern) {
            case 1:
                fillBlocks(1, 2);
                return;
            case 2:
                fillFrame(1, 3);
                return;
            case 3:
                fillEdges(2, 1);
                fillCorners(1, 3);
                return;
            case 4:
                fillBands(1, 2);
                fillFrame(2, 1);
                return;
            case 5:
                fillBlocks(1, 3);
                return;
            case 6:
                fillStripes(2, 1);
                fillBands(2, 1);
                fillEdges(1, 2);
                fillCorners(1, 2);
                return;
            case 7:
                fillFrame(1, 3);
                fillBlocks(2, 2);
                fillCorners(1, 2);
                return;
            case 8:
                fillEdges(1, 2);
                fillCorners(2, 2);
                fillFrame(3, 1);
                return;
            case 9:
                fillStripes(1, 2);
                fillBands(1, 2);
                fillCorners(2, 2);
                return;
            case 10:
                fillCorners(3, 2);
                fillCorners(2, 3);
                fillCorners(1, 4);
                return;
            case 11:
                fillFrame(3, 1);
                fillCorners(3, 3);
                fillFrame(2, 3);
                return;
            case 12:
                fillEdges(3, 1);
                fillCorners(2, 2);
                return;
            case 13:
                fillFrame(3, 1);
                fillFrame(2, 2);
                fillFrame(1, 3);
                return;
            case 14:
                fillBlocks(3, 2);
                return;
            case 15:
                fillStripes(2, 1);
                return;
            case 16:
                fillBlocks(3, 4);
                return;
            case 17:
                fillBlocks(2, 4);
                return;
            case 18:
                fillFrame(2, 3);
                fillCorners(2, 4);
                return;
            case 19:
                fillBlocks(1, 4);
                return;
            case 20:
                fillEdges(1, 2);
                return;
            case 21:
                fillStripes(1, 2);
                fillBands(1, 2);
                return;
        }

        // Any pattern outside 1..21 falls through to a random mix. If the draw is 0 or 1, the
        // first check adds one fill and the second adds two more, giving three in all. A draw of 2
        // or 3 gives two fills, and a draw of 4 gives three.
        int selector = RandomUtil.nextNonNegative(5);
        if (selector < 2) {
            fillRandom();
        }
        if (selector < 4) {
            fillRandom();
            fillRandom();
            return;
        }
        fillRandom();
        fillRandom();
        fillRandom();
    }

    /**
     * Chooses a value (the draw plus 1) and a shape family by mode. Mode 0 returns early because
     * fillEdges has only types 1 and 2, so it takes its own type draw of 1 or 2. The other
     * families take types 1..4; a mode or type that matches no branch writes nothing.
     */
    private static void fillRandom() {
        int value = RandomUtil.nextNonNegative(3) + 1;
        int mode = RandomUtil.nextNonNegative(6);
        if (mode == 0) {
            fillEdges(value, RandomUtil.nextNonNegative(2) + 1);
            return;
        }
        int type = RandomUtil.nextNonNegative(4) + 1;
        if (mode == 1) {
            fillBands(value, type);
        } else if (mode == 2) {
            fillStripes(value, type);
        } else if (mode == 3) {
            fillFrame(value, type);
        } else if (mode == 4) {
            fillBlocks(value, type);
        } else if (mode == 5) {
            fillCorners(value, type);
        }
    }

    /**
     * Type 1 is the ring of the centered 4x4 square without its four corners: 19, 20, 26, 29, 34,
     * 37, 43 and 44, eight cells. Type 2 writes a fixed set of 20 cells around the outer part of
     * the board. Any other type writes nothing.
     */
    private static void fillEdges(int value, int type) {
        if (type == 1) {
            cells[19] = value;
            cells[20] = value;
            cells[26] = value;
            cells[29] = value;
            cells[34] = value;
            cells[37] = value;
            cells[43] = value;
            cells[44] = value;
            return;
        }
        if (type == 2) {
            cells[3] = value;
            cells[4] = value;
            cells[9] = value;
            cells[10] = value;
            cells[13] = value;
            cells[14] = value;
            cells[17] = value;
            cells[22] = value;
            cells[24] = value;
            cells[31] = value;
            cells[32] = value;
            cells[39] = value;
            cells[41] = value;
            cells[46] = value;
            cells[49] = value;
            cells[50] = value;
            cells[53] = value;
            cells[54] = value;
            cells[59] = value;
            cells[60] = value;
        }
    }

    /**
     * Each type sets a pair of full rows mirrored about the middle of the board. Type 1 sets rows
     * 3 and 4 (indices 24..39), type 2 rows 2 and 5, type 3 rows 1 and 6, and type 4 rows 0 and 7.
     */
    private static void fillBands(int value, int type) {
        int index;
        if (type == 1) {
            for (index = 24; index < 40; index++) {
                cells[index] = value;
            }
            return;
        }
        if (type == 2) {
            for (index = 16; index < 24; index++) {
                cells[index] = value;
            }
            for (index = 40; index < 48; index++) {
                cells[index] = value;
            }
            return;
        }
        if (type == 3) {
            for (index = 8; index < 16; index++) {
                cells[index] = value;
            }
            for (index = 48; index < 56; index++) {
                cells[index] = value;
            }
            return;
        }
        if (type == 4) {
            for (index = 0; index < 8; index++) {
                cells[index] = value;
            }
            for (index = 56; index < 64; index++) {
                cells[index] = value;
            }
        }
    }

    /**
     * Each type sets a pair of full columns mirrored about the middle. The loop bound stops after
     * the last row, so 3 < 60 with a step of 8 visits 3, 11, ..., 59, eight cells. Type 1 sets
     * columns 3 and 4, and type 4 sets columns 0 and 7.
     */
    private static void fillStripes(int value, int type) {
        int index;
        if (type == 1) {
            for (index = 3; index < 60; index += 8) {
                cells[index] = value;
            }
            for (index = 4; index < 61; index += 8) {
                cells[index] = value;
            }
            return;
        }
        if (type == 2) {
            for (index = 2; index < 59; index += 8) {
                cells[index] = value;
            }
            for (index = 5; index < 62; index += 8) {
                cells[index] = value;
            }
            return;
        }
        if (type == 3) {
            for (index = 1; index < 58; index += 8) {
                cells[index] = value;
            }
            for (index = 6; index < 63; index += 8) {
                cells[index] = value;
            }
            return;
        }
        if (type == 4) {
            for (index = 0; index < 57; index += 8) {
                cells[index] = value;
            }
            for (index = 7; index < 64; index += 8) {
                cells[index] = value;
            }
        }
    }

    /**
     * Fills a centered square of side 2, 4, 6 or 8. For type 3, the row starts run from 9 (row 1,
     * column 1) in steps of 8 while below 57, which gives rows 1..6. Six cells are filled from
     * each start, 36 cells in all. Type 4 covers the whole board.
     */
    private static void fillBlocks(int value, int type) {
        int index;
        if (type == 1) {
            cells[27] = value;
            cells[28] = value;
            cells[35] = value;
            cells[36] = value;
            return;
        }
        if (type == 2) {
            for (index = 18; index < 50; index += 8) {
                for (int offset = 0; offset < 4; offset++) {
                    cells[index + offset] = value;
                }
            }
            return;
        }
        if (type == 3) {
            for (index = 9; index < 57; index += 8) {
                for (int offset = 0; offset < 6; offset++) {
                    cells[index + offset] = value;
                }
            }
            return;
        }
        if (type == 4) {
            for (index = 0; index < 64; index += 8) {
                for (int offset = 0; offset < 8; offset++) {
                    cells[index + offset] = value;
                }
            }
        }
    }

    /**
     * Sets the four corner cells of the centered square of side 2, 4, 6 or 8. For side 2 the
     * corners are the whole square, so type 1 writes the same cells as fillBlocks type 1.
     */
    private static void fillCorners(int value, int type) {
        if (type == 1) {
            cells[27] = value;
            cells[28] = value;
            cells[35] = value;
            cells[36] = value;
            return;
        }
        if (type == 2) {
            cells[18] = value;
            cells[21] = value;
            cells[42] = value;
            cells[45] = value;
            return;
        }
        if (type == 3) {
            cells[9] = value;
            cells[14] = value;
            cells[49] = value;
            cells[54] = value;
            return;
        }
        if (type == 4) {
            cells[0] = value;
            cells[7] = value;
            cells[56] = value;
            cells[63] = value;
        }
    }

    /**
     * Outlines the centered square of side 2, 4, 6 or 8; the side-2 outline is the full 2x2 block.
     * Type 3 sets rows 1 and 6 across columns 1..6, then columns 1 and 6 down rows 2..5, which is
     * 6 + 6 + 4 + 4 = 20 cells.
     */
    private static void fillFrame(int value, int type) {
        int index;
        if (type == 1) {
            cells[27] = value;
            cells[28] = value;
            cells[35] = value;
            cells[36] = value;
            return;
        }
        if (type == 2) {
            for (index = 18; index < 22; index++) {
                cells[index] = value;
            }
            cells[26] = value;
            cells[29] = value;
            cells[34] = value;
            cells[37] = value;
            for (index = 42; index < 46; index++) {
                cells[index] = value;
            }
            return;
        }
        if (type == 3) {
            for (index = 9; index < 15; index++) {
                cells[index] = value;
            }
            for (index = 49; index < 55; index++) {
                cells[index] = value;
            }
            for (index = 17; index < 49; index += 8) {
                cells[index] = value;
            }
            for (index = 22; index < 54; index += 8) {
                cells[index] = value;
            }
            return;
        }
        if (type == 4) {
            for (index = 0; index < 8; index++) {
                cells[index] = value;
            }
            for (index = 56; index < 64; index++) {
                cells[index] = value;
            }
            for (index = 8; index < 56; index += 8) {
                cells[index] = value;
            }
            for (index = 15; index < 63; index += 8) {
                cells[index] = value;
            }
        }
    }
}
