package sk.minotra.d;

import sk.minotra.BoardGame;
import sk.minotra.ResourceLoader;

/** Loads the board mode's own art: its background (image 13). */
public final class BoardGameLoader {
    public static void load() {
        ResourceLoader.loadImage(13);
        BoardGame.background = ResourceLoader.images[13];
    }
}
