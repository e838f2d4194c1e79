package sk.minotra.tennis;

import javax.microedition.lcdui.Image;


/**
 * Loader of sprite images. The colour of the top-left pixel of each image
 * becomes transparent.
 */
public final class ImageLoader implements ImageProvider {

    // single instance of this loader
    private static ImageLoader instance = null;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }

        return instance;
    }

    /**
     * Loads the image of a sprite frame of specified filename and returns it
     * in an array of Images.
     *
     * @param name Path to file
     * @param numFrames Index of the frame
     * @return Array of loaded images
     */
    public final Image[] loadImages(String name, int numFrames) {
        //remap the skin
        Image image = null;

        // numFrames selects one frame file. An unknown name or index leaves image null, as does a
        // failed load, and createImage below then throws.
        if (name.equals("/tennis.anu")) {
            if (numFrames == 0) //0
            {
                image = loadImage("/bck20.png");
            } else if (numFrames == 1) //1
            {
                image = loadImage("/bck17.png");
            } else if (numFrames == 2) //2
            {
                image = loadImage("/bck16.png");
            } else if (numFrames == 3) //3
            {
                image = loadImage("/bck01.png");
            } else if (numFrames == 4) //4
            {
                image = loadImage("/bck02.png");
            } else if (numFrames == 5) //5
            {
                image = loadImage("/bck03.png");
            } else if (numFrames == 6) //6
            {
                image = loadImage("/bck15.png");
            } else if (numFrames == 7) //7
            {
                image = loadImage("/bck04.png");
            } else if (numFrames == 8) //8
            {
                image = loadImage("/bck07.png");
            } else if (numFrames == 9) //9
            {
                image = loadImage("/bck18.png");
            } else if (numFrames == 10) //10
            {
                image = loadImage("/bck19.png");
            } else if (numFrames == 11) //11
            {
                image = loadImage("/bck00.png");
            }
        }

        if (name.equals("/tennis_enemy.anu")) {
            if (numFrames == 0) //0
            {
                image = loadImage("/fnt08.png");
            } else if (numFrames == 1) //1
            {
                image = loadImage("/fnt06.png");
            } else if (numFrames == 2) //2
            {
                image = loadImage("/fnt07.png");
            } else if (numFrames == 3) //3
            {
                image = loadImage("/fnt10.png");
            } else if (numFrames == 4) //4
            {
                image = loadImage("/fnt11.png");
            } else if (numFrames == 5) //5
            {
                image = loadImage("/fnt09.png");
            } else if (numFrames == 6) //6
            {
                image = loadImage("/fnt03.png");
            } else if (numFrames == 7) //7
            {
                image = loadImage("/fnt01.png");
            } else if (numFrames == 8) //8
            {
                image = loadImage("/fnt02.png");
            }
        }

        // Only slot 0 is filled; slot 1 stays null.
        Image images[] = new Image[2];
        // Transform 0 copies the whole image unchanged.
        images[0] = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 0);
        return images;
    }

    // directly load one image
    private static Image loadImage(String filename) {
        try {
            // load source image
            Image src = Image.createImage(filename);
            int w = src.getWidth();
            int h = src.getHeight();
            // One int per pixel. A 240 by 320 image needs 76800 ints, about 300 KB, on top of the
            // source image.
            int[] rgb = new int[w * h];

            // get colour data
            src.getRGB(rgb, 0, w, 0, 0, w, h);
            // Dropping the source lets it be collected before the RGB image is built.
            src = null;

            // fix the transparency
            int trans = rgb[0];
            // Every pixel matching the top-left colour becomes transparent, including that corner
            // pixel.
            for (int i = rgb.length - 1; i >= 0; --i) {
                if (rgb[i] == trans) {
                    // Red and green are kept. For example, 0xFFFF00FF becomes 0x00FF0008.
                    rgb[i] = 0
                            // alpha 0 makes the pixel transparent; the blue byte becomes 0x08
                            | 0x08
                            | ((rgb[i] >> 16) & 0xff) << 16
                            | ((rgb[i] >> 8) & 0xff) << 8;
                }
            }

            // transform image and return result
            return Image.createRGBImage(rgb, w, h, true);
        } catch (Exception e) {
            // error loading image
            System.out.println("Error loading Image " + filename);
            // Returns null on failure, and loadImages then fails on that null.
            return null;
        }
    }
}
