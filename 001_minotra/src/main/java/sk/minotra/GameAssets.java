/*
 * Loads game bitmaps, sprite strips, bitmap fonts and the text resource, and caches each one in a
 * static array slot indexed by a numeric id. Callers pass arrays of ids to loadImages, loadSprites
 * and loadFonts. Each id is mapped by a switch to a file name under basePath, and a slot is filled
 * only while it is still null, so loading the same id again reuses the cached object. Sprites are
 * cut from a new Image into equal frames, and fonts take their glyph order and width table from
 * the image height. Text is read from langPath, so setLanguage has to run before loadLanguageText,
 * or the root path "/" is used.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.graphics.Drawing;
import sk.minotra.text.TextResource;

public final class GameAssets
{
    /**
     * Prefix joined to the front of every image, sprite and font file name below; it never changes
     * here, so assets are looked up by name from the root.
     */
    private static String basePath = "/";
    /**
     * Indexed by imgId; only ids with a case in loadImage (0 and 3 to 12) can ever be filled, so
     * slots 1, 2 and 13 stay null.
     */
    public static Image[] images = new Image[14];
    /**
     * Indexed by sprite id 0 to 36; id 2 has no case in loadSprites, so its slot stays null.
     */
    public static Sprite[] sprites = new Sprite[37];
    /**
     * Slots 0 to 2 hold full alphabet fonts and slot 3 holds the digits-only font, filled by
     * loadFonts.
     */
    public static Drawing[] fonts = new Drawing[4];
    /**
     * Directory of the current language's text, rebuilt by setLanguage; until then it is the root
     * "/".
     */
    private static String langPath = "/";
    public static String language = "";
    /**
     * Single slot 0, replaced on every loadLanguageText call.
     */
    public static TextResource[] textResources = new TextResource[1];

    /**
     * Returns null instead of throwing on any failure, because catching Throwable also covers
     * errors such as OutOfMemoryError. The path, and "null" on failure, are printed to the console
     * so a missing file shows up in the log. Callers either test the result or pass it on to
     * createSprite, which turns a null image into a null sprite.
     */
    private static Image createImage(final String path) {
        Image img = null;
        try {
            System.out.println(path);
            img = Image.createImage(path);
        }
        catch (Throwable t) {}
        if (img == null) {
            System.out.println("null");
        }
        return img;
    }

    /**
     * Frame size is image size divided by frame count, using integer division. MIDP's Sprite
     * constructor throws IllegalArgumentException when the image width or height is not an exact
     * multiple of the frame size. For example, a 100 px wide strip with 3 frames gives 33 px
     * frames; 3 × 33 = 99, so the constructor throws and the method returns null. A null img
     * throws NullPointerException inside the try and also yields null.
     */
    private static Sprite createSprite(final Image img, final int horizontalFrames, final int verticalFrames) {
        Sprite spr;
        try {
            final int frameWidth = img.getWidth() / horizontalFrames;
            final int frameHeight = img.getHeight() / verticalFrames;
            spr = new Sprite(img, frameWidth, frameHeight);
        }
        catch (Exception e) {
            spr = null;
        }
        return spr;
    }

    /**
     * Builds the file name for a known id and loads it only if that slot is still empty. A failed
     * load leaves the slot null, so a later call tries again.
     */
    public static void loadImage(final int imgId) {
        String path = null;
        switch (imgId) {
            case 0: {
                path = new StringBuffer().append(GameAssets.basePath).append("rot.png").toString();
                break;
            }
            case 3: {
                path = new StringBuffer().append(GameAssets.basePath).append("logovelke_hnede.png").toString();
                break;
            }
            case 4: {
                path = new StringBuffer().append(GameAssets.basePath).append("slotmachine2.png").toString();
                break;
            }
            case 5: {
                path = new StringBuffer().append(GameAssets.basePath).append("pozadie.png").toString();
                break;
            }
            case 6: {
                path = new StringBuffer().append(GameAssets.basePath).append("bubon.png").toString();
                break;
            }
            case 7: {
                path = new StringBuffer().append(GameAssets.basePath).append("pozadie_prekartu.png").toString();
                break;
            }
            case 8: {
                path = new StringBuffer().append(GameAssets.basePath).append("paylines_chlieviky.png").toString();
                break;
            }
            case 9: {
                path = new StringBuffer().append(GameAssets.basePath).append("krizik.png").toString();
                break;
            }
            case 10: {
                path = new StringBuffer().append(GameAssets.basePath).append("bg-shadow.png").toString();
                break;
            }
            case 11: {
                path = new StringBuffer().append(GameAssets.basePath).append("smajlik_smutny.png").toString();
                break;
            }
            case 12: {
                path = new StringBuffer().append(GameAssets.basePath).append("arc_paytable_line.png").toString();
                break;
            }
        }
        // Ids with no case, including negative ids or ids above 13, leave path null. The && then
        // short-circuits before the array is indexed, so such ids return quietly instead of
        // throwing.
        if (path != null && GameAssets.images[imgId] == null) {
            GameAssets.images[imgId] = createImage(path);
        }
    }

    /**
     * Loads in array order; duplicate ids cost nothing after the first, because loadImage skips
     * filled slots.
     */
    public static void loadImages(final int[] imgIDs) {
        for (int i = 0; i < imgIDs.length; ++i) {
            loadImage(imgIDs[i]);
        }
    }

    /**
     * Each id selects a file and a frame grid; the sprite is built only for a known id whose slot
     * is empty. Every sprite gets its own freshly loaded Image, even when two ids name the same
     * file.
     */
    public static void loadSprites(final int[] sprIDs) {
        for (int i = 0; i < sprIDs.length; ++i) {
            final int spID = sprIDs[i];
            String path = null;
            // Defaults of one frame each way apply only to ids without a case, and those ids are
            // skipped anyway because path stays null.
            int horizontalFrames = 1;
            int verticalFrames = 1;
            switch (spID) {
                case 0: {
                    path = new StringBuffer().append(GameAssets.basePath).append("vlajky.png").toString();
                    horizontalFrames = 12;
                    verticalFrames = 1;
                    break;
                }
                case 1: {
                    path = new StringBuffer().append(GameAssets.basePath).append("tlacitka.png").toString();
                    horizontalFrames = 16;
                    verticalFrames = 1;
                    break;
                }
                case 3: {
                    path = new StringBuffer().append(GameAssets.basePath).append("tabulka.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 3;
                    break;
                }
                case 4: {
                    path = new StringBuffer().append(GameAssets.basePath).append("black.png").toString();
                    horizontalFrames = 4;
                    verticalFrames = 1;
                    break;
                }
                case 5: {
                    path = new StringBuffer().append(GameAssets.basePath).append("red.png").toString();
                    horizontalFrames = 4;
                    verticalFrames = 1;
                    break;
                }
                case 6: {
                    path = new StringBuffer().append(GameAssets.basePath).append("minus.png").toString();
                    horizontalFrames = 4;
                    verticalFrames = 1;
                    break;
                }
                case 7: {
                    path = new StringBuffer().append(GameAssets.basePath).append("plus.png").toString();
                    horizontalFrames = 4;
                    verticalFrames = 1;
                    break;
                }
                case 8: {
                    path = new StringBuffer().append(GameAssets.basePath).append("line_takewin.png").toString();
                    horizontalFrames = 4;
                    verticalFrames = 1;
                    break;
                }
                case 9: {
                    path = new StringBuffer().append(GameAssets.basePath).append("spin.png").toString();
                    horizontalFrames = 4;
                    verticalFrames = 1;
                    break;
                }
                case 10: {
                    path = new StringBuffer().append(GameAssets.basePath).append("hold.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 11: {
                    path = new StringBuffer().append(GameAssets.basePath).append("pauza.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 12: {
                    path = new StringBuffer().append(GameAssets.basePath).append("hviezdicky_biele.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 1;
                    break;
                }
                case 13: {
                    path = new StringBuffer().append(GameAssets.basePath).append("mince_zlte.png").toString();
                    horizontalFrames = 5;
                    verticalFrames = 1;
                    break;
                }
                case 14: {
                    path = new StringBuffer().append(GameAssets.basePath).append("label_btn_1.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 1;
                    break;
                }
                case 15: {
                    path = new StringBuffer().append(GameAssets.basePath).append("label_btn_2.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 1;
                    break;
                }
                case 16: {
                    path = new StringBuffer().append(GameAssets.basePath).append("arc_paytable.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 1;
                    break;
                }
                case 17: {
                    path = new StringBuffer().append(GameAssets.basePath).append("truhlice_otvorene.png").toString();
                    horizontalFrames = 5;
                    verticalFrames = 1;
                    break;
                }
                case 18: {
                    path = new StringBuffer().append(GameAssets.basePath).append("truhlica_sa_otvara.png").toString();
                    horizontalFrames = 4;
                    verticalFrames = 1;
                    break;
                }
                case 19: {
                    path = new StringBuffer().append(GameAssets.basePath).append("ovocie_sprite.png").toString();
                    horizontalFrames = 22;
                    verticalFrames = 1;
                    break;
                }
                case 20: {
                    path = new StringBuffer().append(GameAssets.basePath).append("paytable_ovocie.png").toString();
                    horizontalFrames = 11;
                    verticalFrames = 1;
                    break;
                }
                case 21: {
                    path = new StringBuffer().append(GameAssets.basePath).append("karty.png").toString();
                    horizontalFrames = 17;
                    verticalFrames = 1;
                    break;
                }
                case 22: {
                    path = new StringBuffer().append(GameAssets.basePath).append("selector_label.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 23: {
                    path = new StringBuffer().append(GameAssets.basePath).append("selector_hold.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 24: {
                    path = new StringBuffer().append(GameAssets.basePath).append("selector_line_takewin.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 25: {
                    path = new StringBuffer().append(GameAssets.basePath).append("selector_red_minus.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 26: {
                    path = new StringBuffer().append(GameAssets.basePath).append("selector_spin.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 27: {
                    path = new StringBuffer().append(GameAssets.basePath).append("selector_truhlice.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 28: {
                    path = new StringBuffer().append(GameAssets.basePath).append("win.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 29: {
                    path = new StringBuffer().append(GameAssets.basePath).append("greatwin.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 30: {
                    path = new StringBuffer().append(GameAssets.basePath).append("jackpot.png").toString();
                    horizontalFrames = 2;
                    verticalFrames = 1;
                    break;
                }
                case 31: {
                    path = new StringBuffer().append(GameAssets.basePath).append("lista.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 1;
                    break;
                }
                // Same file as id 31 but cut into a 3 × 3 grid, stored in its own slot and loaded
                // as a second Image. For a 90 × 90 image, id 31 gives three 30 × 90 frames and id
                // 32 gives nine 30 × 30 frames.
                case 32: {
                    path = new StringBuffer().append(GameAssets.basePath).append("lista.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 3;
                    break;
                }
                case 33: {
                    path = new StringBuffer().append(GameAssets.basePath).append("button.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 1;
                    break;
                }
                case 34: {
                    path = new StringBuffer().append(GameAssets.basePath).append("button2.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 1;
                    break;
                }
                case 35: {
                    path = new StringBuffer().append(GameAssets.basePath).append("hold2.png").toString();
                    horizontalFrames = 3;
                    verticalFrames = 1;
                    break;
                }
                // One frame in each direction makes the whole image a single frame.
                case 36: {
                    path = new StringBuffer().append(GameAssets.basePath).append("cislo_bubon.png").toString();
                    horizontalFrames = 1;
                    verticalFrames = 1;
                    break;
                }
            }
            // When createImage fails, createSprite receives null and returns null, so the slot
            // stays empty and the next loadSprites call for this id retries. Ids outside 0 to 36
            // never reach the array here, because path is still null for them.
            if (path != null && GameAssets.sprites[spID] == null) {
                GameAssets.sprites[spID] = createSprite(createImage(path), horizontalFrames, verticalFrames);
            }
        }
    }

    /**
     * Only the array references are dropped; the next loadSprites call for these ids rebuilds them
     * from file. Ids outside 0 to 36 throw ArrayIndexOutOfBoundsException, because there is no
     * bounds check.
     */
    public static void releaseSprites(final int[] sprIDs) {
        for (int i = 0; i < sprIDs.length; ++i) {
            GameAssets.sprites[sprIDs[i]] = null;
        }
    }

    /**
     * Picks a glyph order and a per-glyph width table by image height, with width i belonging to
     * letters[i]. Heights 12, 15 and 23 keep the default letter list, and height 11 swaps in its
     * own order. Any other height leaves fontTableX null, so the return line throws
     * NullPointerException; fonts 0 to 2 therefore need images of exactly one of these four
     * heights.
     */
    private static Drawing createFont(final Image img) {
        char[] letters = { 'A', '\u00c6', 'B', 'C', 'D', '\u0110', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', '\u00d8', 'P', '\u00de', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u00d1', '\u0147', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u0158', '\u0160', '\u0164', '\u016e', '\u00da', '\u00d9', '\u00dc', '\u00dd', '\u0178', '\u017d', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '&', '/', '\\', '\\', '(', ')', '+', '-', ',', '.', ':', '!', '?', '\u00a1', '\u00bf', '\\', '\'', '=', '\"', ' ' };
        short[] fontTableX = null;
        int fontTableProperties = 0;
        // Image height is the only thing that tells the font variants apart, so two font images of
        // the same height always get the same table.
        switch (img.getHeight()) {
            case 11: {
                letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u011a', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9', '\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', '$', '#', '&', '@', '*', '\\', '/', '\u20ac', '(', ')', '%', '\u00b0', '+', '=', '\u00f7', '~', '^', '.', ',', ':', ';', '\'', '\"', '!', '?', '\u00a1', '\u00bf', '_', '-', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' ' };
                // The properties value, 1 here and for heights 12 and 15 but 2 for height 23, is
                // passed to Drawing unchanged.
                fontTableProperties = 1;
                fontTableX = new short[] { 4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4, 5, 5, 5, 5, 5, 4, 4, 5, 2, 2, 5, 2, 5, 3, 5, 5, 3, 1, 1, 1, 1, 2, 3, 1, 4, 1, 3, 3, 3, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 3 };
                break;
            }
            case 12: {
                fontTableProperties = 1;
                fontTableX = new short[] { 5, 8, 5, 5, 5, 5, 4, 4, 5, 6, 2, 5, 5, 5, 5, 6, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 5, 5, 3, 2, 4, 4, 5, 5, 6, 4, 5, 5, 5, 4, 5, 5, 5, 6, 5, 5, 4, 4, 4, 5, 5, 3, 5, 4, 5, 5, 5, 5, 5, 5, 6, 4, 5, 5, 4, 3, 2, 4, 6, 2, 3, 3, 3, 5, 2, 4, 4, 2, 5, 3, 5 };
                break;
            }
            case 15: {
                fontTableProperties = 1;
                fontTableX = new short[] { 6, 9, 6, 6, 8, 7, 5, 6, 7, 6, 3, 6, 7, 6, 7, 7, 7, 7, 7, 6, 7, 7, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 5, 6, 6, 6, 3, 3, 5, 5, 7, 7, 7, 6, 7, 6, 6, 6, 6, 6, 6, 5, 6, 6, 6, 6, 6, 6, 7, 3, 5, 5, 7, 6, 6, 6, 6, 6, 7, 6, 6, 7, 6, 3, 4, 6, 7, 3, 4, 5, 2, 6, 2, 6, 6, 2, 6, 4, 6 };
                break;
            }
            case 23: {
                fontTableProperties = 2;
                fontTableX = new short[] { 10, 13, 8, 9, 8, 9, 8, 8, 9, 10, 3, 9, 8, 9, 9, 9, 8, 8, 8, 9, 9, 9, 9, 9, 8, 9, 9, 9, 8, 9, 9, 9, 8, 9, 9, 9, 8, 8, 9, 8, 8, 7, 8, 4, 3, 6, 6, 9, 9, 9, 8, 9, 8, 9, 8, 9, 10, 10, 9, 9, 9, 8, 8, 8, 9, 9, 6, 8, 9, 9, 9, 10, 10, 8, 9, 10, 8, 9, 8, 8, 5, 4, 9, 9, 4, 4, 4, 4, 9, 3, 8, 8, 3, 9, 7, 10 };
                break;
            }
        }
        // the last width entry belongs to the space character
        return new Drawing(img, letters, fontTableX, fontTableProperties, fontTableX[fontTableX.length - 1]);
    }

    /**
     * Builds a font of eleven glyphs, the ten digits and a space, using the same height-based
     * selection as createFont. Heights 13 and 18 give fixed-width tables, and heights 7 and 5 give
     * per-glyph widths. Any other height leaves fontTableX null, and the return line throws
     * NullPointerException.
     */
    private static Drawing createNumberFont(final Image img) {
        char[] letters = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' ' };
        short[] fontTableX = null;
        int fontTableProperties = 0;
        switch (img.getHeight()) {
            case 13: {
                fontTableProperties = 0;
                // Eleven equal entries, one for each character in letters, so every digit and the
                // space advance 8 px; height 18 does the same with 12 px.
                fontTableX = new short[11];
                for (int i = 0; i < fontTableX.length; ++i) {
                    fontTableX[i] = 8;
                }
                break;
            }
            case 18: {
                fontTableProperties = 0;
                fontTableX = new short[11];
                for (int i = 0; i < fontTableX.length; ++i) {
                    fontTableX[i] = 12;
                }
                break;
            }
            case 7: {
                fontTableProperties = 1;
                // Per-glyph widths in the order of letters: at this height '1' is 2 px wide, '7'
                // is 3 px, the other digits 5 px, and the space 3 px.
                fontTableX = new short[] { 5, 2, 5, 5, 5, 5, 5, 3, 5, 5, 3 };
                break;
            }
            case 5: {
                fontTableProperties = 1;
                fontTableX = new short[] { 4, 2, 4, 4, 4, 4, 4, 3, 4, 4, 2 };
                break;
            }
        }
        // The last entry is the space's width, passed separately; for a height 18 image that is
        // 12, and for height 5 it is 2.
        return new Drawing(img, letters, fontTableX, fontTableProperties, fontTableX[fontTableX.length - 1]);
    }

    /**
     * Ids 0 to 2 load a colour variant of the full font through createFont, and id 3 loads the
     * digits through createNumberFont. A slot already filled is skipped. A failed image load
     * leaves the slot null so a later call retries. The slot is indexed before the switch, so any
     * id outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static void loadFonts(final int[] fontIDs) {
        for (int i = 0; i < fontIDs.length; ++i) {
            final int fontID = fontIDs[i];
            if (GameAssets.fonts[fontID] == null) {
                switch (fontID) {
                    case 0: {
                        Image img;
                        if ((img = createImage(new StringBuffer().append(GameAssets.basePath).append("font_white.png").toString())) != null) {
                            GameAssets.fonts[fontID] = createFont(img);
                            // The continue statements move the enclosing for loop to the next id,
                            // so the switch cases never fall through into each other, whether or
                            // not the image loaded.
                            continue;
                        }
                        continue;
                    }
                    case 1: {
                        Image img;
                        if ((img = createImage(new StringBuffer().append(GameAssets.basePath).append("font_orange.png").toString())) != null) {
                            GameAssets.fonts[fontID] = createFont(img);
                            continue;
                        }
                        continue;
                    }
                    case 2: {
                        Image img;
                        if ((img = createImage(new StringBuffer().append(GameAssets.basePath).append("font_grey.png").toString())) != null) {
                            GameAssets.fonts[fontID] = createFont(img);
                            continue;
                        }
                        continue;
                    }
                    case 3: {
                        Image img;
                        if ((img = createImage(new StringBuffer().append(GameAssets.basePath).append("fontNumbers.png").toString())) != null) {
                            GameAssets.fonts[fontID] = createNumberFont(img);
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Only records the language and builds its directory, for example "sk" becomes "/lang/sk/".
     * Nothing is reloaded here; callers must call loadLanguageText afterwards to read that
     * language's text.
     */
    public static void setLanguage(final String lang) {
        GameAssets.language = lang;
        GameAssets.langPath = new StringBuffer().append("/lang/").append(lang).append("/").toString();
    }

    /**
     * Reads m.csr from the current langPath, so after setLanguage("sk") the path is
     * "/lang/sk/m.csr". The langID argument plays no part in the path. Each call builds a new
     * TextResource and replaces slot 0, so text for the previous language is dropped.
     */
    public static void loadLanguageText(final int langID) {
        final String path = new StringBuffer().append(GameAssets.langPath).append("m.csr").toString();
        GameAssets.textResources[0] = new TextResource(AppLauncher.instance, path);
    }
}
