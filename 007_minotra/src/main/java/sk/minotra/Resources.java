/*
 * Loads and caches images, sprites, bitmap fonts and a language data file in public static arrays
 * indexed by integer id. Each load method for images, sprites and fonts maps an id through a
 * switch to a file name. It reads that file with readImage and stores the result only while the
 * slot is still empty. The matching unload method nulls the slot, so a later load reads the file
 * again. readImage returns null on failure, and sprites and fonts are built on top of it, so an
 * unreadable file leaves its slot null. setLanguage chooses the folder for the data file and sets
 * the wide-font flag.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.data.ResourceFile;
import sk.minotra.font.BitmapFont;

public final class Resources {
    /**
     * Images 1 and 5 are read from altBasePath and every other file from basePath; both start as
     * the root folder.
     */
    private static String basePath = "/";
    private static String altBasePath = "/";
    private static String langPath = "/";
    /**
     * Image ids handled by loadImage are 0 to 6; ids that match no case leave their slot
     * unchanged.
     */
    public static Image[] images = new Image[10];
    public static Sprite[] sprites = new Sprite[50];
    public static BitmapFont[] fonts = new BitmapFont[3];
    /**
     * Only slot 0 is ever written, by loadDataFile.
     */
    public static ResourceFile[] dataFiles = new ResourceFile[1000];
    public static boolean useWideFont = false;

    /**
     * Returns null instead of throwing. Any Throwable from the path check or from
     * Image.createImage is printed and dropped, so callers must handle a null image.
     */
    private static Image readImage(String imgPath) {
        Image img = null;
        try {
            PathValidator.check(imgPath);
            img = Image.createImage(imgPath);
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println("hallo" + e.toString());
            System.out.println(e.getMessage());
        }
        return img;
    }

    /**
     * Frame size is the image size divided by the frame counts: a 48 by 48 sheet with 3 by 3
     * frames gives 16 by 16 frames. A null image makes getWidth throw, and the Sprite constructor
     * rejects sizes that don't fit the sheet. Both exceptions are caught, so the result is null.
     */
    private static Sprite createSprite(Image img, int frames_x, int frames_y) {
        Sprite spr = null;
        try {
            spr = new Sprite(img, img.getWidth() / frames_x, img.getHeight() / frames_y);
        } catch (Exception e) {
        }
        return spr;
    }

    public static void loadImage(int idx) {
        String fileName = null;
        switch (idx) {
            case 0:
                fileName = basePath + "rot.png";
                break;
            case 6:
                fileName = basePath + "bg_menu.png";
                break;
            case 2:
                fileName = basePath + "bg.png";
                break;
            case 3:
                fileName = basePath + "IMG_logoinlogic.png";
                break;
            case 4:
                fileName = basePath + "IMG_magicforest.png";
                break;
            case 1:
                fileName = altBasePath + "splash.png";
                break;
            // Case 5 has no break and falls into the empty default, which changes nothing.
            case 5:
                fileName = altBasePath + "IMG_policko.png";
            default:
                break;
        }

        // Repeated calls reuse the cached image; only an unknown id or a filled slot skips the
        // read.
        if (fileName != null && images[idx] == null) {
            images[idx] = readImage(fileName);
        }
    }

    public static void loadImages(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            loadImage(indexes[i]);
        }
    }

    /**
     * Nulled slots are read again by the next loadImage call for those ids. Each id must fall
     * inside the 10 slots.
     */
    public static void unloadImages(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            images[indexes[i]] = null;
        }
    }

    /**
     * Each id picks a file and a frame grid, with a single 1 by 1 frame as the default. Some ids
     * share a file but fill separate slots: 0 and 4 both use SPR_buttons.png, 9 and 32
     * SPR_levelstars.png, and 7 and 27 IMG_levelselector.png.
     */
    public static void loadSprites(int[] indexes) {
        String fileName = null;
        for (int i = 0; i < indexes.length; i++) {
            int sprIdx = indexes[i];

            int frames_x = 1;
            int frames_y = 1;

            switch (sprIdx) {
                case 0:
                    frames_x = 13;
                    fileName = basePath + "SPR_buttons.png";
                    break;
                case 1:
                    fileName = basePath + "IMG_button.png";
                    break;
                case 5:
                    fileName = basePath + "IMG_playbutton.png";
                    break;
                case 6:
                    fileName = basePath + "IMG_locklevel.png";
                    break;
                case 7:
                    fileName = basePath + "IMG_levelselector.png";
                    System.out.println("ola imgPath: " + fileName);
                    break;
                case 4:
                    frames_x = 13;
                    frames_y = 1;
                    fileName = basePath + "SPR_buttons.png";
                    break;
                case 37:
                    frames_x = 5;
                    frames_y = 1;
                    fileName = basePath + "SPR_dialog.png";
                    break;
                case 13:
                    frames_x = 8;
                    frames_y = 1;
                    fileName = basePath + "SPR_characters.png";
                    break;
                case 9:
                    fileName = basePath + "SPR_levelstars.png";
                    frames_x = 2;
                    break;
                case 14:
                    fileName = basePath + "IMG_polickoselector.png";
                    break;
                case 15:
                    fileName = basePath + "IMG_megabomb.png";
                    break;
                case 17:
                    fileName = basePath + "SPR_bombs.png";
                    frames_x = 8;
                    break;
                case 16:
                    fileName = basePath + "SPR_bombs2.png";
                    frames_x = 8;
                    break;
                case 18:
                    fileName = basePath + "SPR_flacons.png";
                    frames_x = 8;
                    break;
                case 19:
                    fileName = basePath + "SPR_blocks.png";
                    frames_x = 3;
                    break;
                case 21:
                    fileName = basePath + "expl.png";
                    frames_x = 7;
                    break;
                case 23:
                    fileName = basePath + "SPR_vlajky.png";
                    frames_x = 6;
                    break;
                case 24:
                    fileName = basePath + "IMG_level.png";
                    break;
                case 25:
                    fileName = basePath + "IMG_flagselector.png";
                    break;
                case 26:
                    fileName = basePath + "IMG_playbuttonselector.png";
                    break;
                case 27:
                    fileName = basePath + "IMG_levelselector.png";
                    break;
                case 29:
                    fileName = basePath + "SPR_stars.png";
                    frames_x = 2;
                    break;
                case 10:
                    fileName = basePath + "SPR_dialogwindow.png";
                    frames_x = 3;
                    frames_y = 3;
                    break;
                case 38:
                    fileName = basePath + "SPR_stars2.png";
                    frames_x = 2;
                    frames_y = 2;
                    break;
                case 30:
                    fileName = basePath + "IMG_pearl.png";
                    break;
                case 31:
                    fileName = basePath + "SPR_topbar.png";
                    frames_x = 4;
                    break;
                case 32:
                    fileName = basePath + "SPR_levelstars.png";
                    frames_x = 2;
                    break;
                case 33:
                    fileName = basePath + "IMG_topbar.png";
                    break;
                case 34:
                    fileName = basePath + "SPR_score.png";
                    frames_x = 3;
                    break;
                case 35:
                    fileName = basePath + "SPR_scorebar.png";
                    frames_x = 3;
                    break;
                case 36:
                    fileName = basePath + "SPR_scorefill.png";
                    frames_x = 3;
                    break;
                case 39:
                    fileName = basePath + "IMG_topbarstats.png";
                    break;
            }
            // Diagnostic output for id 7 only; it does not affect loading.
            if (sprIdx == 7) {
                System.out.println("7 : imgPath: " + fileName);
                System.out.println("7 : resSprs[sprIdx]: " + sprites[sprIdx]);

            }

            // Same cache rule as images: an unknown id or an already filled slot is skipped.
            if (fileName != null && sprites[sprIdx] == null) {
                sprites[sprIdx] = createSprite(readImage(fileName), frames_x, frames_y);
            }
            // Reset for each id, so an id that matches no case does not reload the previous id's
            // file into its own slot.
            fileName = null;
        }
    }

    /**
     * Cleared slots are rebuilt by the next loadSprites call for those ids.
     */
    public static void unloadSprites(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            sprites[indexes[i]] = null;
        }
    }

    private static BitmapFont createFont(Image img) {
        // 103 glyphs. Each width table below gives one width per glyph, in this order.
        char[] indexChars = {
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
                'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
                'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
                'Y', 'Z', 'Á', 'À', 'Ä', 'Å', 'Â', 'Ã',
                'Ç', 'Č', 'Ď', 'É', 'È', 'Ë', 'Ê', 'Ě',
                'Í', 'Ì', 'Ï', 'Î', 'Ľ', 'Ň', 'Ñ', 'Ó',
                'Ò', 'Ö', 'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û',
                'Ů', 'Ý', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž',
                'ß', '$', '#', '&', '@', '\\', '€', '(',
                ')', '%', '°', '+', '=', '÷', '~', 'ˆ',
                '.', ',', ':', ';', '"', '!', '?', '¡',
                '¿', '_', '-', '0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', '\'', '/'
        };

        // Only image heights 13, 17, 28 and 33 have a width table. The image must have one of
        // these heights, because fieldLengths[0] is read when the font is built.
        short[] fieldLengths = null;

        // glyph widths depend on the font image height
        switch (img.getHeight()) {
            case 13:
                fieldLengths = new short[]{
                        9, 9, 9, 9, 8, 8, 9, 10,
                        5, 8, 10, 8, 11, 9, 10, 9,
                        10, 10, 8, 8, 9, 10, 13, 10,
                        10, 8, 10, 10, 10, 9, 10, 10,
                        9, 9, 10, 9, 9, 8, 8, 8,
                        5, 5, 6, 5, 8, 9, 9, 11,
                        11, 11, 10, 10, 9, 8, 9, 9,
                        9, 9, 10, 9, 8, 8, 9, 8,
                        10, 8, 7, 10, 9, 5, 9, 5,
                        5, 11, 4, 6, 7, 6, 6, 5,
                        3, 4, 4, 3, 7, 5, 7, 5,
                        7, 6, 5, 8, 6, 8, 7, 8,
                        8, 8, 7, 8, 8, 3, 5,
                };
                break;
            case 17:
                fieldLengths = new short[]{
                        12, 12, 11, 13, 10, 10, 12, 13, // ABCDEFGH
                        6, 10, 12, 9, 15, 11, 13, 11,
                        13, 12, 10, 11, 12, 12, 16, 12,
                        12, 10, 12, 12, 12, 12, 12, 12,
                        12, 11, 13, 11, 11, 11, 11, 11,
                        6, 6, 7, 7, 9, 12, 11, 13,
                        13, 13, 13, 13, 12, 12, 11, 11,
                        11, 12, 12, 13, 11, 10, 11, 10,
                        12, 11, 9, 13, 10, 7, 12, 6,
                        5, 13, 5, 7, 8, 8, 8, 6,
                        4, 5, 4, 5, 9, 5, 9, 6,
                        9, 8, 6, 11, 7, 9, 10, 10,
                        10, 10, 9, 10, 10,
                        4, 6
                };
                break;
            case 28:
                fieldLengths = new short[]{
                        19, 19, 18, 20, 16, 15, 19, 20,
                        10, 15, 20, 15, 23, 17, 21, 17,
                        21, 20, 17, 17, 19, 20, 26, 20,
                        20, 16, 20, 20, 20, 20, 20, 20,
                        18, 18, 20, 17, 17, 17, 17, 17,
                        10, 10, 12, 10, 15, 18, 17, 21,
                        21, 21, 20, 20, 19, 18, 18, 18,
                        19, 19, 19, 20, 17, 17, 17, 16,
                        18, 17, 13, 20, 17, 11, 20, 9,
                        9, 21, 7, 12, 13, 12, 13, 10,
                        7, 7, 7, 8, 14, 8, 14, 8,
                        14, 13, 9, 17, 11, 15, 15, 16,
                        15, 16, 14, 16, 16, 6, 10
                };
                break;
            case 33:
                fieldLengths = new short[]{
                        23, 22, 21, 24, 20, 18, 23, 24,
                        11, 18, 24, 17, 26, 21, 24, 21,
                        24, 23, 19, 20, 21, 22, 30, 23,
                        23, 19, 23, 23, 23, 23, 23, 24,
                        21, 21, 23, 20, 20, 20, 20, 20,
                        11, 12, 14, 11, 18, 21, 21, 25,
                        24, 25, 24, 25, 22, 21, 22, 21,
                        22, 22, 23, 23, 20, 20, 20, 19,
                        22, 20, 16, 25, 20, 12, 22, 10,
                        10, 25, 8, 13, 14, 14, 15, 12,
                        9, 8, 9, 9, 17, 9, 16, 9,
                        17, 14, 10, 20, 14, 18, 18, 18,
                        18, 19, 16, 19, 19, 7, 12
                };
                break;
            default:
                break;
        }

        // The last two arguments are 1 and the first table entry, the width of 'A'.
        return new BitmapFont(img, indexChars, fieldLengths, 1, fieldLengths[0]);
    }

    /**
     * Every id, 0 or any other, builds its font from the same IMG_fontall_d.png. A filled slot is
     * kept as it is, and a failed read leaves the slot null so a later call tries again.
     */
    public static void loadFont(int idx) {
        if (fonts[idx] != null) {
            return;
        }
        Image img = null;

        switch (idx) {
            default:
                if ((img = readImage(basePath + "IMG_fontall_d.png")) != null) {
                    fonts[idx] = createFont(img);
                }
                break;
            case 0:
                if ((img = readImage(basePath + "IMG_fontall_d.png")) != null) {
                    fonts[idx] = createFont(img);
                }
        }
    }

    /**
     * Clears only slot 0; other font slots stay loaded.
     */
    public static void releaseFont() {
        fonts[0] = null;
    }

    public static void loadFonts(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            loadFont(indexes[i]);
        }
    }

    public static void unloadFonts(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            fonts[indexes[i]] = null;
        }
    }

    /**
     * Sets the folder that loadDataFile reads from; for example, sk gives /lang/sk/. useWideFont
     * turns on for ru or cn, and nothing here turns it off again.
     */
    public static void setLanguage(String langID) {
        langPath = "/lang/" + langID + "/";

        if ("ru".equals(langID) || "cn".equals(langID)) {
            useWideFont = true;
        }
    }

    public static String getLanguageCode() {
        // Takes the two characters before the trailing slash. For /lang/sk/ the last slash is at
        // 8, so this returns substring(6, 8), which is sk. It relies on setLanguage having set a
        // two-letter code.
        int startPos = langPath.lastIndexOf('/') - 2;

        return langPath.substring(startPos, startPos + 2);
    }

    // ----------------------------DATA FILES--------------------

    public static void loadDataFile(int index) {
        // The path uses the current language folder, which gives /m.csr before setLanguage runs.
        // The new ResourceFile always replaces slot 0.
        String fileName = langPath + "m.csr";
        dataFiles[0] = new ResourceFile(Storage.instance, fileName);
    }
}
