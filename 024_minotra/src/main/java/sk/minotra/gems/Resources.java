package sk.minotra.gems;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.text.BitmapFont;
import sk.minotra.text.ResourceStrings;

/**
 * The game's art and texts by id: images /gems/iN.png, sprite sheets /gems/sN.png (frames across
 * and down in spriteFrames), box fonts /gems/fN.png (one box per glyph, 94 glyphs from '!'), text
 * tables /gems/LANGUAGE/tN.csr. Fonts 0 and 1 and the text tables stay loaded over screen changes:
 * unloadAll frees the images and sprites, and a table goes when as many unloadText calls as
 * loadTexts calls have come.
 */
public final class Resources {
    public static Image[] images = new Image[33];
    public static Sprite[] sprites = new Sprite[11];
    public static BitmapFont[] fonts = new BitmapFont[2];
    public static ResourceStrings[] texts = new ResourceStrings[2];
    public static boolean textsLoaded;
    private static int[] textLoads = new int[2];
    private static String language = "en";
    private static final int[][] spriteFrames = {{3, 1}, {6, 1}, {3, 3}, {2, 1}, null, null, null, null, {6, 1}, {4, 4}, {4, 1}};

    public static void loadCommon() {
        loadFont(0);
        loadFont(1);
    }

    public static void loadImage(int id) {
        if (images[id] == null) {
            try {
                images[id] = Image.createImage("/gems/i" + id + ".png");
            } catch (IOException e) {
            }
        }
    }

    public static void unloadImage(int id) {
        images[id] = null;
    }

    public static void loadImages(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            loadImage(ids[i]);
        }
    }

    public static void unloadImages(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            unloadImage(ids[i]);
        }
    }

    public static void loadSprites(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            int id = ids[i];
            if (sprites[id] == null) {
                try {
                    Image sheet = Image.createImage("/gems/s" + id + ".png");
                    sprites[id] = new Sprite(sheet, sheet.getWidth() / spriteFrames[id][0], sheet.getHeight() / spriteFrames[id][1]);
                } catch (IOException e) {
                }
            }
        }
    }

    public static void unloadSprites(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            sprites[ids[i]] = null;
        }
    }

    public static void loadFont(int id) {
        if (fonts[id] == null) {
            try {
                Image sheet = Image.createImage("/gems/f" + id + ".png");
                char[] glyphs = new char[94];
                short[] advances = new short[94];
                for (int i = 0; i < 94; ++i) {
                    glyphs[i] = (char) (33 + i);
                    advances[i] = (short) (sheet.getWidth() / 94);
                }
                fonts[id] = new BitmapFont(sheet, glyphs, advances, 1, sheet.getWidth() / 94);
            } catch (IOException e) {
            }
        }
    }

    public static void loadTexts(int table) {
        ++textLoads[table];
        if (texts[table] == null) {
            setLanguage(table);
        }
    }

    public static void loadTexts(int[] tables) {
        for (int i = 0; i < tables.length; ++i) {
            loadTexts(tables[i]);
        }
    }

    public static void unloadText(int table) {
        if (textLoads[table] > 0 && --textLoads[table] == 0) {
            texts[table] = null;
            textsLoaded = texts[0] != null;
        }
    }

    /** Frees the images and sprites; fonts and text tables stay. */
    public static void unloadAll() {
        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }
    }

    /** The language of the text tables: en, de, fr, it, es or pt. */
    public static void setLanguage(String code) {
        language = code;
        for (int i = 0; i < texts.length; ++i) {
            if (texts[i] != null) {
                setLanguage(i);
            }
        }
    }

    /** Opens text table in the chosen language. */
    public static void setLanguage(int table) {
        texts[table] = new ResourceStrings((MIDlet) X.instance, "/gems/" + language + "/t" + table + ".csr");
        textsLoaded = texts[0] != null;
    }
}
