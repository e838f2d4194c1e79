package sk.minotra.tennis;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * An animated figure read from an animation file: a byte image count and a byte animation count,
 * then for each animation a byte flag (1 = loops), a byte length and that many byte image
 * indexes. Image i is slot 0 of provider.loadImages(file, i).
 */
public final class Sprite2 {

    Image[] images;
    byte[][] animations;
    boolean[] loops;
    boolean mirrored;

    public static Sprite2 create(String animFile, boolean mirrored, ImageProvider provider) throws Exception {
        DataInputStream dis = new DataInputStream(Sprite2.class.getResourceAsStream(animFile));
        try {
            Sprite2 sprite = new Sprite2();
            sprite.mirrored = mirrored;
            sprite.images = new Image[dis.readByte()];
            sprite.animations = new byte[dis.readByte()][];
            sprite.loops = new boolean[sprite.animations.length];
            for (int i = 0; i < sprite.animations.length; i++) {
                sprite.loops[i] = dis.readByte() == 1;
                sprite.animations[i] = new byte[dis.readByte()];
                dis.readFully(sprite.animations[i]);
            }
            for (int i = 0; i < sprite.images.length; i++) {
                sprite.images[i] = provider.loadImages(animFile, i)[0];
            }
            return sprite;
        } finally {
            dis.close();
        }
    }
}
