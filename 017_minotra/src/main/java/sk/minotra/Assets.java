/*
 * Loads the game's graphics, fonts and texts from the /017/ resource folder and caches them in
 * static arrays indexed by the int constants declared below. Callers pass ids to loadImage,
 * loadSprite and loadFonts (or their array forms). Each maps an id to a file name and, for sprites
 * and fonts, a frame grid or glyph width table, then fills the slot only if it is still empty, so
 * repeated loads cost nothing. readImage is the one path to Image.createImage and turns any
 * failure into null, which leaves the slot empty for a later retry. Text loading depends on
 * setLanguage having run first, because setLanguage builds the language folder path.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.game.TextTable;
import sk.minotra.text.BitmapFont;

public final class Assets {

    // OBRAZKY
    public static final int LOGO = 1;
    public static final int LOGO2 = 2;
    public static final int SPLASH = 3;
    public static final int BACKGROUND = 4;
    public static final int BACKGROUND_MENU = 5;
    public static final int BONUSES2 = 6;
    public static final int KLADKA = 7;
    public static final int MEDAILA_TIEN = 8;
    public static final int MEDAL_PRAZDNE = 9;
    public static final int TILES = 10;
    public static final int TILES2 = 11;
    public static final int SHADOW = 12;
    /**
     * Resource files are read from /017/ in the application jar, whose root the whole suite shares.
     */
    private static String basePath = "/017/";
    /**
     * Indexed by the image ids: ORIENTATION takes slot 0 and LOGO through SHADOW take slots 1 to
     * 12, so the 13 slots cover every id loadImage handles.
     */
    public static Image[] images = new Image[13];

    /**
     * Shares the image index space with the ids above, taking slot 0; MainCanvas.paint loads it on
     * demand while the screen is turned.
     */
    public static final int ORIENTATION = 0;

    // SPRITES
    public static Sprite[] sprites = new Sprite[20];
    /**
     * Sprite ids index sprites; the 20 slots reach HVIEZDA (19), and loadSprite has no case for
     * 11.
     */
    public static final int LANGUAGE = 0;
    public static final int ICONS = 1;
    public static final int BONUSES = 2;
    public static final int BUTTON1 = 3;
    public static final int BUTTON2 = 4;
    public static final int BUTTON3 = 5;
    public static final int DIALOG = 6;
    public static final int INFO = 7;
    public static final int ARROW = 8;
    public static final int JELLIES = 9;
    public static final int JELLIES2 = 10;
    public static final int NEXT = 12;
    public static final int SELECTOR = 13;
    public static final int LEVEL_PROGRESS = 14;
    public static final int MEDAL_BRONZ = 15;
    public static final int MEDAL_STRIEBRO = 16;
    public static final int MEDAL_ZLATO = 17;
    public static final int FIREWORK = 18;
    public static final int HVIEZDA = 19;
    // FONTY
    public static BitmapFont[] fonts = new BitmapFont[2];
    /**
     * Font ids index fonts; loadFonts handles exactly these two.
     */
    public static final int FONT_MAIN = 0;
    public static final int FONT_NUMBERS = 1;
    // JAZYKY

    public static String language = "";
    /**
     * Folder for text files; it stays "/" until setLanguage runs, so loadTextData called earlier
     * reads "/m.csr".
     */
    private static String langPath = "/";
    // TEXTY
    public static TextTable[] textData = new TextTable[1];
    /**
     * The only slot in textData; loadTextData always writes here.
     */
    public static final int TEXTS = 0;

    /**
     * Prints the path, then tries Image.createImage; any Throwable from that call becomes null,
     * and a null result is also reported by printing "null". Callers must therefore expect null
     * for a missing or unreadable file.
     */
    private static Image readImage(String path) {
        try {
            Image image = null;
            System.out.println(path);
            try {
                image = Image.createImage(path);
            } catch (Throwable throwable) {
                image = null;
            }
            if (image == null) {
                System.out.println("null");
            }

            return image;
        } catch (Throwable E) {
        }
        return null;
    }

    /**
     * Splits the sheet into a size_x by size_y grid of equal frames using integer division, so
     * leftover pixels at the right or bottom edge fall outside every frame. Example: a 100x20
     * sheet with 5x1 gives 20x20 frames. A null sheet throws inside the try and yields null, which
     * loadSprite then stores.
     */
    private static Sprite createSprite(Image spritesImage, int size_x, int size_y) {

        Sprite sprite = null;
        try {
            int frame_width = spritesImage.getWidth() / size_x;
            int frame_height = spritesImage.getHeight() / size_y;
            sprite = new Sprite(spritesImage, frame_width, frame_height);

            return sprite;
        } catch (Exception E) {
        }
        return sprite;
    }

    /**
     * Resolves the id to a file under basePath, e.g. TILES gives "/017/tile.png". An id with no
     * case leaves path null and does nothing, and a filled slot is kept as is. A failed read
     * stores null, so the next call for that id tries the file again.
     */
    public static void loadImage(int id) {
        String path = null;

        switch (id) {
            case ORIENTATION:
                path = basePath + "rot.png";
                break;
            case LOGO:
                path = basePath + "logo.png";
                break;
            case LOGO2:
                path = basePath + "logo_2.png";
                break;
            case SPLASH:
                path = basePath + "splash.png";
                break;
            case SHADOW:
                path = basePath + "bg_shadow.png";
                break;
            case TILES2:
                path = basePath + "tile_2.png";
                break;
            case TILES:
                path = basePath + "tile.png";
                break;
            case MEDAL_PRAZDNE:
                path = basePath + "medal_prazdne.png";
                break;
            case MEDAILA_TIEN:
                path = basePath + "medaila_tien.png";
                break;
            case KLADKA:
                path = basePath + "kladka.png";
                break;
            case BONUSES2:
                path = basePath + "bonusy_2.png";
                break;
            case BACKGROUND_MENU:
                path = basePath + "background_menu.png";
                break;
            case BACKGROUND:
                path = basePath + "background.png";
                break;

        }


        // The path check comes first, so an id without a case never indexes images.
        if (path != null && images[id] == null) {
            images[id] = readImage(path);
        }
    }

    /**
     * Loads each id in array order through loadImage; an empty array does nothing.
     */
    public static void loadImages(int ids[]) {
        for (int i = 0; i < ids.length; i++) {
            loadImage(ids[i]);
        }
    }

    /**
     * Maps the id to a sheet file and its frame grid in columns (size_x) by rows (size_y). For
     * example, DIALOG is a 3x3 grid of nine frames, and ARROW is one column of two frames stacked
     * vertically. Ids with no case, such as 11, do nothing.
     */
    public static void loadSprite(int id) {
        String path = null;
        // Every listed case sets both values, so these defaults only remain for an id without a
        // case, where path stays null and nothing is loaded.
        int size_x = 1, size_y = 1;

        switch (id) {
            case LANGUAGE:
                path = basePath + "language.png";
                size_x = 6;
                size_y = 1;
                break;
            case ICONS:
                path = basePath + "ikonky.png";
                size_x = 6;
                size_y = 1;
                break;
            case BONUSES:
                path = basePath + "bonusy.png";
                size_x = 5;
                size_y = 1;
                break;
            case BUTTON1:
                path = basePath + "btn_menu_1.png";
                size_x = 3;
                size_y = 1;
                break;
            case BUTTON2:
                path = basePath + "btn_menu_2.png";
                size_x = 3;
                size_y = 1;
                break;
            case BUTTON3:
                path = basePath + "btn_menu_3.png";
                size_x = 3;
                size_y = 1;
                break;
            case DIALOG:
                path = basePath + "dialog.png";
                size_x = 3;
                size_y = 3;
                break;
            case INFO:
                path = basePath + "info.png";
                size_x = 3;
                size_y = 1;
                break;
            case ARROW:
                path = basePath + "sipka.png";
                size_x = 1;
                size_y = 2;
                break;
            case JELLIES:
                path = basePath + "jellies.png";
                size_x = 5;
                size_y = 1;
                break;
            case JELLIES2:
                path = basePath + "jellies_2.png";
                size_x = 5;
                size_y = 1;
                break;
            case NEXT:
                path = basePath + "next.png";
                size_x = 6;
                size_y = 1;
                break;
            case SELECTOR:
                path = basePath + "selector.png";
                size_x = 6;
                size_y = 1;
                break;
            case LEVEL_PROGRESS:
                path = basePath + "level_progress.png";
                size_x = 3;
                size_y = 1;
                break;
            case MEDAL_BRONZ:
                path = basePath + "medal_bronz.png";
                size_x = 6;
                size_y = 1;
                break;
            case MEDAL_STRIEBRO:
                path = basePath + "medal_striebro.png";
                size_x = 6;
                size_y = 1;
                break;
            case MEDAL_ZLATO:
                path = basePath + "medal_zlato.png";
                size_x = 6;
                size_y = 1;
                break;
            case FIREWORK:
                path = basePath + "firework.png";
                size_x = 12;
                size_y = 1;
                break;
            case HVIEZDA:
                path = basePath + "hviezda.png";
                size_x = 2;
                size_y = 1;
                break;
        }

        // Only an empty slot is filled; if the file cannot be read, the stored sprite is null and
        // a later call tries again.
        if (path != null && sprites[id] == null) {
            sprites[id] = createSprite(readImage(path), size_x, size_y);
        }
    }

    /**
     * Applies loadSprite to each id in array order, with the same empty-slot rule.
     */
    public static void loadSprites(int ids[]) {
        for (int i = 0; i < ids.length; i++) {
            loadSprite(ids[i]);
        }
    }

    /**
     * For each id whose slot is empty, reads the font sheet and builds a BitmapFont from a
     * character map, one width per glyph and a rows value. The sheet's pixel height picks the
     * width table and rows value, so the same code serves several sheet sizes. An unreadable sheet
     * leaves the slot null, and ids other than FONT_MAIN and FONT_NUMBERS match no case.
     */
    public static void loadFonts(int[] ids) {
        for (int i = 0; i < ids.length; i++) {

            Image image;

            if (fonts[ids[i]] == null) {

                switch (ids[i]) {
                    case FONT_MAIN:
                        image = readImage(basePath + "fontMain.png");

                        if (image != null) {

                            // Default map for every height except 9: capitals, accented capitals,
                            // symbols, digits and a final space, with no lower case.
                            char[] map = new char[]{
                                        'A', 'B', 'Æ', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                                        'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
                                        'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä', 'Å', 'Â', 'Ã', 'Ç', 'Č', 'Ď',
                                        'É', 'È', 'Ë', 'Ê', 'Ì', 'Í', 'Ï', 'Î', 'Ľ', 'Ñ', 'Ň', 'Ò',
                                        'Ó', 'Ö', 'Ô', 'Õ', 'Ù', 'Ú', 'Ü', 'Ý', 'Û', 'Ŕ', 'Ř', 'Š', 'Ś', 'Ť', 'Ž', '$', '£',
                                        '¥', '#', '&', '*', '@', '\\', '€', '®', '©', '™', '[', '(', '{', '}', ')', ']', '|', '%',
                                        '°', '<', '>', '+', '=', '.', ',', ':', ';', '\'', '`', '“', '!', '?', '-', '_', '÷',
                                        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'ß', 'Ð', '¿', '¡', '/', ' '
                                    };
                            short[] width = null;
                            int rows = 0;

                            // The sheet height selects the width table. Heights 15, 22, 33 and 44
                            // keep the default map, while 9 swaps in a map that adds lower case. A
                            // height not listed here leaves width null.
                            switch (image.getHeight()) {

                                case 9:

                                    // Replaces the default map for the 9-pixel sheet, adding
                                    // lower-case letters and placing the symbols in a different
                                    // order.
                                    map = new char[]{
                                                'A', 'Æ', 'B', 'C', 'D', 'Ð', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
                                                'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä', 'Å', 'Â', 'Ã', 'Ç', 'Č', 'Ď', 'É',
                                                'È', 'Ë', 'Ê', 'Í', 'Ì', 'Ï', 'Î', 'Ľ', 'Ň', 'Ñ', 'Ó', 'Ò', 'Ö', 'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û',
                                                'Ů', 'Ý', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž', 'ß',
                                                'a', 'æ', 'b', 'c', 'd', 'ð', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
                                                's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'á', 'à', 'ä', 'å', 'â', 'ã', 'ç', 'č', 'ď', 'é', 'è',
                                                'ë', 'ê', 'í', 'ì', 'ï', 'î', 'ľ', 'ň', 'ñ', 'ó', 'ò', 'ö', 'ô', 'õ', 'ú', 'ù', 'ü', 'û',
                                                'ů', 'ý', 'ŕ', 'ř', 'ś', 'š', 'ť', 'ž', 'ß',
                                                '&', '@', '\\', '%', '+', '=', '÷', '-', '.', ',', ':', '\'', '“', '!', '?', '¡', '¿', '_', '0',
                                                '1', '2', '3', '4', '5', '6', '7', '8', '9', '|', '©', '(', ')', '/', ';', '$', '*', '#', ' '};
                                    width = new short[]{5, 6, 4, 4, 4, 5, 4, 3, 4, 4, 1, 3, 5, 4, 5, 4, 4, 4, 4, 4, 4,
                                                5, 4, 5, 7, 5, 5, 4, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 1, 1, 3, 3,
                                                4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 5, 4, 4, 3, 5, 3,
                                                3, 3, 3, 3, 3, 3, 3, 1, 2, 4, 1, 5, 3, 3, 3, 3, 2, 3, 3, 3, 4, 5, 4, 4,
                                                4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 3, 3, 3, 3, 3, 3, 3, 3,
                                                3, 3, 3, 3, 3, 3, 3, 4, 2, 2, 3, 3, 4, 4, 4, 4, 5, 2, 6, 5, 4, 5, 2, 1,
                                                1, 1, 1, 3, 1, 3, 1, 3, 4, 3, 2, 3, 3, 4, 3, 3, 3, 3, 3, 1, 6, 2, 2, 2,
                                                1, 3, 2, 3, 2};
                                    rows = 1;

                                    break;

                                case 15:

                                    rows = 1;
                                    width = new short[]{4, 5, 6, 5, 5, 4, 4, 5, 4, 3, 5, 5, 4, 8, 5, 5, 5, 5, 5, 5, 4,
                                                5, 5, 8, 5, 5, 5, 5, 5, 4, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3, 4, 4, 4,
                                                5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 8, 6, 7,
                                                8, 5, 6, 7, 10, 10, 3, 3, 5, 5, 3, 4, 2, 9, 6, 7, 8, 4, 5, 2, 2, 2, 2,
                                                3, 3, 5, 2, 5, 5, 7, 7, 5, 4, 5, 5, 6, 5, 5, 5, 5, 5, 5, 6, 5, 2, 4, 4};

                                    break;

                                case 22:

                                    rows = 1;
                                    width = new short[]{6, 7, 9, 6, 7, 5, 5, 6, 7, 2, 6, 7, 5, 10, 7, 6, 7, 6, 6, 7, 6,
                                         6, 7, 10, 7, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 6, 6, 5, 5, 6, 5, 4, 5, 7, 5,
                                         6, 7, 7, 6, 7, 7, 7, 6, 6, 7, 6, 6, 7, 6, 7, 7, 6, 6, 6, 8, 9, 12, 8, 9,
                                         11, 7, 8, 9, 14, 15, 5, 4, 7, 7, 4, 5, 2, 12, 8, 10, 10, 6, 5, 3, 2, 3,
                                         3, 4, 5, 7, 2, 7, 6, 10, 10, 6, 5, 6, 7, 8, 6, 6, 7, 6, 7, 7, 8, 7, 2,
                                         6, 4};

                                    break;

                                case 33:

                                    // Taller sheets pass a larger rows value: 1 up to height 22, 2
                                    // at 33 and 4 at 44.
                                    rows = 2;
                                    width = new short[]{9, 9, 13, 9, 9, 7, 7, 9, 10, 3, 9, 9, 7, 15, 10, 10, 9, 9, 9,
                                        9, 8, 9, 9, 15, 10, 10, 10, 10, 9, 9, 10, 10, 9, 9, 9, 9, 8, 7, 7, 9, 6,
                                        6, 7, 9, 7, 9, 10, 10, 9, 9, 9, 9, 9, 10, 9, 9, 9, 9, 9, 9, 9, 8, 9, 9,
                                        11, 13, 16, 12, 14, 16, 9, 11, 13, 20, 22, 7, 6, 9, 10, 6, 7, 2, 18, 11,
                                        15, 15, 8, 8, 4, 3, 3, 3, 6, 6, 10, 3, 10, 8, 14, 15, 9, 6, 10, 10, 12,
                                        9, 10, 9, 9, 9, 11, 11, 9, 3, 9, 9};

                                    break;

                                case 44:

                                    rows = 4;

                                    width = new short[]{12, 12, 17, 12, 12, 9, 9, 12, 13, 4, 12, 12, 9, 20, 12, 12, 12,
                                        12, 12, 12, 10, 12, 12, 20, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                                        12, 10, 10, 9, 11, 8, 7, 9, 12, 9, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                                        12, 12, 12, 12, 12, 12, 12, 11, 12, 12, 14, 17, 22, 15, 17, 22, 12, 15,
                                        17, 26, 29, 9, 7, 13, 12, 7, 9, 4, 24, 14, 19, 19, 11, 10, 4, 4, 4, 5,
                                        7, 8, 13, 4, 12, 10, 20, 19, 12, 8, 12, 12, 15, 12, 12, 12, 12, 13, 14,
                                        14, 12, 4, 12, 12};

                                    break;
                            }


                            // The last argument is the width of the first glyph, which is 'A' in
                            // both maps.
                            fonts[ids[i]] = new BitmapFont(image, map, width, rows, width[0]);



                        }

                        image = null;

                        break;
                    // Digit font with eleven glyphs, 0 to 9 and a space, and every table gives one
                    // width per glyph. Heights 5, 8 and 12 pass rows 1, heights 15 and 16 pass 2,
                    // and 22 passes 4.
                    case FONT_NUMBERS:
                        image = readImage(basePath + "bonusy_3.png");

                        if (image != null) {

                            char[] map = new char[]{
                                        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' '
                                    };

                            short[] width = null;
                            int rows = 0;

                            switch (image.getHeight()) {
                                case 5:
                                    width = new short[]{3, 2, 3, 3, 4, 3, 3, 3, 3, 3, 2};
                                    rows = 1;

                                    break;

                                case 8:
                                    width = new short[]{3, 2, 4, 4, 5, 3, 3, 3, 3, 3, 3};
                                    rows = 1;

                                    break;

                                case 12:
                                    width = new short[]{6, 4, 6, 6, 7, 6, 6, 6, 6, 6, 6};
                                    rows = 1;

                                    break;

                                case 15:
                                    width = new short[]{7, 5, 8, 7, 9, 8, 7, 7, 8, 8, 8};
                                    rows = 2;

                                    break;

                                case 16:
                                    width = new short[]{8, 5, 8, 8, 10, 9, 8, 8, 8, 8, 8};
                                    rows = 2;

                                    break;

                                case 22:
                                    width = new short[]{11, 7, 11, 11, 14, 11, 11, 11, 11, 11, 11};
                                    rows = 4;

                                    break;

                            }


                            // As in the main font, the last argument is the width of the first
                            // glyph, here '0'.
                            fonts[ids[i]] = new BitmapFont(image, map, width, rows, width[0]);



                        }

                        image = null;

                        break;

                }
            }
        }
    }

    /**
     * Texts are then read from "/lang/<lang>/", e.g. "sk" gives "/017/lang/sk/m.csr". This must run
     * before loadTextData to take effect.
     */
    public static void setLanguage(String lang) {
        language = lang;
        langPath = basePath + "lang/" + lang + "/";
    }

    /**
     * Builds the text table from m.csr in the current language folder and replaces any earlier
     * table, unlike the image loaders, which keep a filled slot. The id is not read; the result
     * always goes to slot 0 (TEXTS).
     */
    public static void loadTextData(int id) {
        final String path = langPath + "m.csr";
        textData[0] = new TextTable(AppContext.context, path);
    }
}
