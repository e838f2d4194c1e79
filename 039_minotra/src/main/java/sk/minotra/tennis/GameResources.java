package sk.minotra.tennis;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;

/**
 * The tennis game's art by id: images /tennis/iN.png, sprites /tennis/sN.png (FRAMES[N] frames of
 * equal width in a row), fonts /tennis/fN.png (94 glyphs '!' to '~' of equal width in a row). A
 * failed load leaves the slot null.
 */
public final class GameResources {

    public static Image[] images = new Image[36];
    public static Sprite[] sprites = new Sprite[27];
    public static BitmapFont[] fonts = new BitmapFont[8];

    /** Frames across of each sprite (12 ball, 13 crowd, 14 soft keys and arrows, 18-20 buttons, 22 score board, 23/24 set scores, 25 items, 26 speed label). */
    private static final int[] FRAMES = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 8, 1, 1, 1, 3, 3, 3, 1, 2, 8, 8, 3, 3};

    public static void loadImage(int id) {
        if (images[id] == null) {
            try {
                images[id] = Image.createImage("/tennis/i" + id + ".png");
            } catch (Exception e) {
                images[id] = null;
            }
        }
    }

    public static void loadImages(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadImage(ids[i]);
        }
    }

    public static void loadSprite(int id) {
        if (sprites[id] == null) {
            try {
                Image img = Image.createImage("/tennis/s" + id + ".png");
                sprites[id] = new Sprite(img, img.getWidth() / FRAMES[id], img.getHeight());
            } catch (Exception e) {
                sprites[id] = null;
            }
        }
    }

    public static void loadSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadSprite(ids[i]);
        }
    }

    public static void loadFont(int id) {
        if (fonts[id] == null) {
            try {
                Image img = Image.createImage("/tennis/f" + id + ".png");
                char[] glyphs = new char[94];
                short[] advances = new short[94];
                for (int i = 0; i < 94; i++) {
                    glyphs[i] = (char) (33 + i);
                    advances[i] = (short) (img.getWidth() / 94);
                }
                fonts[id] = new BitmapFont(img, glyphs, advances, 1, img.getWidth() / 94);
            } catch (Exception e) {
                fonts[id] = null;
            }
        }
    }

    public static void loadFonts(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadFont(ids[i]);
        }
    }

    public static void releaseImages(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            images[ids[i]] = null;
        }
    }

    public static void releaseSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            sprites[ids[i]] = null;
        }
    }
}
