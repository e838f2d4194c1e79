package sk.minotra.d;

import sk.minotra.BoardGame;
import sk.minotra.ResourceLoader;

/** Loads the grid mode's own art: its background (image 14). */
public final class GridGameLoader {
    public static void load() {
        ResourceLoader.loadImage(14);
        BoardGame.background = ResourceLoader.images[14];
    }
}
