package sk.minotra.tennis;

import javax.microedition.lcdui.Image;

/**
 * Gives the frame images of an animation file; slot 0 of the result is the frame.
 */
public interface ImageProvider {

    Image[] loadImages(String name, int index);
}
