package sk.minotra;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.ResourceStrings;
import sk.minotra.ui.gfx.ImageUtil;

/**
 * The money game's images, sprites and texts by id: images are /037/iN.png, sprites /037/sN.png
 * (square frames in a row), the text table /037/lang/<language>.csr. A slot already filled is not
 * loaded again; an id with no file leaves its slot empty.
 */
public final class ResourceLoader {
    public static Image[] images = new Image[66];
    public static Sprite[] sprites = new Sprite[24];
    public static ResourceStrings[] texts = new ResourceStrings[1];
    public static String language = "en";

    public static void loadImage(int id) {
        if (images[id] == null && exists("/037/i" + id + ".png")) {
            images[id] = ImageUtil.loadImage("/037/i" + id + ".png");
        }
    }

    public static void loadImages(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadImage(ids[i]);
        }
    }

    public static void loadSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (sprites[ids[i]] == null && exists("/037/s" + ids[i] + ".png")) {
                Image img = ImageUtil.loadImage("/037/s" + ids[i] + ".png");
                sprites[ids[i]] = new Sprite(img, img.getHeight(), img.getHeight());
            }
        }
    }

    private static boolean exists(String path) {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            return false;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        return true;
    }

    public static void loadTexts(javax.microedition.midlet.MIDlet midlet) {
        texts[0] = new ResourceStrings(midlet, "/037/lang/" + language + ".csr");
    }
}
