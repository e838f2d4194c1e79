package sk.minotra.d;

import sk.minotra.BoardGame;
import sk.minotra.ResourceLoader;

/** Loads the arcade mode's own art: its background (image 19). */
public final class ArcadeGameLoader {
    public static void load() {
        ResourceLoader.loadImage(19);
        BoardGame.background = ResourceLoader.images[19];
    }
}
