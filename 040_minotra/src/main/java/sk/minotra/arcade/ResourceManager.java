/*
 * Loads the game's images, sprite sheets, bitmap fonts and the language string archive from the
 * application's resources, and caches them in static arrays indexed by fixed numeric ids. Each
 * load method maps an id to a resource path, reads it through readImage, and skips the work when
 * the slot is already filled, so repeated loads are cheap and a slot must be cleared before it can
 * be reloaded. Sprites are built by cutting a sheet into equal frames, and fonts are built by
 * pairing a glyph order with a width table chosen by the image height. setLanguage only stores a
 * path, which loadArchive reads later.
 */
package sk.minotra.arcade;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.text.ResourceStrings;

/**
 * Every member is static, so the caches and the paths are shared by all callers in the
 * application, and a slot cleared by one caller is gone for every other caller too.
 */
public final class ResourceManager
{
    /** Base path of the resources. */
    private static String basePath = "/arcade/";

    // image array
    public static Image[] images = new Image[78];

    /**
     * Indexed by the loadSprite id. loadSprite has no case for 0, so slot 0 is never filled by it.
     */
    public static Sprite[] sprites = new Sprite[23];

    /**
     * Indexed by the loadFont id. Ids 1 to 3 have a file and id 0 has none, so loadFont never
     * fills slot 0.
     */
    public static BitmapFont[] fonts = new BitmapFont[4];

    /** Current language path. */
    private static String langPath = "/arcade/";

    /**
     * One slot only: each loadArchive call puts a new ResourceStrings object in slot 0, replacing
     * the strings of the previous language.
     */
    public static ResourceStrings[] archives = new ResourceStrings[1];

    /** Size of the last loaded image and of its sprite frames. */
    private static String loadLog = "";
    
    
    /**
     * Reads a PNG by its resource path. Any Throwable (a missing file, an IOException, an
     * OutOfMemoryError) is caught and null is returned instead, so every caller has to cope with a
     * null result.
     */
    private static Image readImage(String resName)
    {
        Image image = null;
        try
        {
            image = Image.createImage(resName);
            // This assignment replaces the log rather than appending to it. createSprite then
            // appends the frame size, so after a sprite load the log describes both the sheet and
            // its frames. When a read fails, the text from the previous successful read is kept.
            loadLog = " img: " + image.getWidth() + " " + image.getHeight();
        }
        catch (Throwable t)
        {}
        return image;
    }

    /**
     * fx and fy are the number of frames across and down, not pixel sizes. The frame size comes
     * from integer division: a 256x32 sheet with fx=8 and fy=1 gives 32x32 frames. A null image
     * throws a NullPointerException, which the catch block handles, and the method returns null. A
     * Sprite constructor that rejects the sizes gives null in the same way.
     */
    private static Sprite createSprite(Image image, int fx, int fy)
    {
        Sprite sprite = null;
        try
        {
            // The division truncates. A sheet 100 pixels wide with fx=3 gives frames 33 pixels
            // wide, and 3x33=99 is not the image width. MIDP's Sprite constructor requires the
            // image to be an exact multiple of the frame size, so it throws
            // IllegalArgumentException, the catch block handles it, and the sprite ends up null.
            int fw = image.getWidth()/fx;
            int fh = image.getHeight()/fy;
            sprite = new Sprite(image, fw, fh);
            loadLog += " spr: " + fw + " " + fh;
        } 
        catch(Exception ex) 
        {}
        return sprite;
    }

    /** Builds a font from the given image; character widths depend on the image height. */
    private static BitmapFont createFont(Image image)
    {
        // The glyph order must match the left-to-right order of the glyphs in the font image. It
        // must also match each width table below index for index, so adding, removing or moving a
        // glyph means changing the image, this array and every width table together.
        char[] chrMap = {'A','Æ','B','C','D','Ð','E','F','G','H','I','J','K','L','M','N','O','Ø',
                         'P','Q','R','S','T','U','V','W','X','Y','Z','Á','À','Ä','Å','Â','Ã','Ç',
                         'Č','Ď','É','È','Ë','Ê','Ě','Í','Ì','Ï','Î','Ǐ','İ','Ľ','Ň','Ñ','Ó',
                         'Ò','Ö','Ô','Õ','Ú','Ù','Ü','Û','Ů','Ŕ','Ř','Ś','Š','Ť','Ž','Č','Ğ',
                         'Ş','Ý','ß','$','£','¥','#','&','*','@','\\','€','©','®','™','[','(','{',
                         '}',')',']','|','%','°','<','>','+','=','÷','~','^','\'','.',',',':',';',
                         '/','`','“','!','?','¡','¿','_','-','1','2','3','4','5','6','7','8','9','0'};

        short[] chrWidths;
        // The table is chosen by exact image height. A height that is not listed (for example 20)
        // falls through to the default, which holds the same widths as the case for height 16.
        switch (image.getHeight())
        {
            case 11:
                chrWidths = new short[] {8,11,7,7,8,9,8,7,7,7,3,4,8,6,12,8,7,8,6,8,7,8,8,7,8,11,8,8,8,8,8,7,8,9,8,7,7,8,8,7,9,7,
                                          8,4,4,5,4,4,3,6,8,8,7,7,7,7,7,7,7,7,7,7,7,8,7,6,9,8,7,7,7,8,5,5,7,6,6,6,6,8,4,8,5,6,10,4,4,5,
                                          4,4,4,3,6,4,5,5,5,6,6,5,4,3,3,3,3,3,5,3,5,3,6,3,6,7,5,5,6,6,6,6,6,6,5,6,7};
                break;
            case 16:
                chrWidths = new short[] {11,16,9,10,12,12,11,11,9,11,4,4,10,8,17,11,10,9,10,12,12,9,13,10,12,16,11,12,12,11,
                                         11,10,11,11,11,10,10,12,9,11,10,12,11,4,4,6,4,4,3,8,11,11,10,10,9,9,10,10,9,9,9,9,
                                         11,11,9,9,12,12,10,10,9,11,8,7,9,8,8,9,7,12,5,11,8,8,14,4,4,5,4,3,4,3,7,4,4,5,6,6,8,
                                         5,4,3,4,3,3,3,6,4,4,3,6,2,6,9,7,4,8,8,9,8,8,8,8,7,10};
                break;
            case 21:
                chrWidths = new short[] {14,20,12,13,15,16,14,14,13,14,5,6,12,11,22,14,12,13,12,16,13,12,16,12,15,21,15,14,15,
                                         14,15,14,14,14,14,13,13,15,14,14,14,14,14,5,5,8,6,6,5,11,15,15,13,12,12,13,12,12,
                                         12,12,12,11,14,15,12,11,17,15,
                                         13,13,11,15,8,9,11,10,10,11,10,15,7,13,10,10,18,6,4,8,6,5,5,4,9,5,5,6,8,8,10,8,5,4,4,3,4,4,6,5,6,3,8,3,8,11,8,5,11,10,11,11,10,11,9,11,12};
                break;
            case 26:
                chrWidths = new short[] {17,25,14,16,19,19,17,18,17,17,5,6,16,13,27,18,15,15,15,19,18,14,21,15,18,26,18,18,18,
                                         17,17,17,18,17,17,16,16,18,17,18,18,17,17,5,7,11,7,7,6,14,17,18,15,15,17,14,15,14,
                                         14,14,14,15,18,18,15,14,21,18,16,16,14,18,10,12,13,11,13,14,12,18,8,18,12,12,22,6,
                                         6,9,7,5,6,4,11,6,6,7,10,10,12,8,7,3,4,3,5,5,8,6,7,4,10,5,10,14,10,5,14,12,14,14,13,13,12,13,15};
                break;
            default:
                chrWidths = new short[] {11,16,9,10,12,12,11,11,9,11,4,4,10,8,17,11,10,9,10,12,12,9,13,10,12,16,11,12,12,11,
                                         11,10,11,11,11,10,10,12,9,11,10,12,11,4,4,6,4,4,3,8,11,11,10,10,9,9,10,10,9,9,9,9,
                                         11,11,9,9,12,12,10,10,9,11,8,7,9,8,8,9,7,12,5,11,8,8,14,4,4,5,4,3,4,3,7,4,4,5,6,6,8,
                                         5,4,3,4,3,3,3,6,4,4,3,6,2,6,9,7,4,8,8,9,8,8,8,8,7,10};
        }

        // The last argument is the width of the first glyph in the chosen table. For height 11
        // that is 8.
        return new BitmapFont(image, chrMap, chrWidths, 0, chrWidths[0]);
    }

    /**
     * Maps a fixed id from 0 to 77 onto a file under basePath and caches the result in images[id].
     * Calling it again for a slot that is already filled does nothing, so replacing an image means
     * calling unloadImage first.
     */
    public static void loadImage(byte id)
    {
        String resName = null;
        // Callers pass these numbers directly, so renumbering a case or reusing an id changes what
        // every caller gets in that slot.
        switch (id)
        {
            case 0:
                resName = basePath + "s.png";
                break;
            case 1:
                resName = basePath + "l.png";
                break;
            case 2:
                resName = basePath + "rot.png";
                break;
            case 3:
                resName = basePath + "lang_en.png";
                break;
            case 4:
                resName = basePath + "lang_de.png";
                break;
            case 5:
                resName = basePath + "lang_fr.png";
                break;
            case 6:
                resName = basePath + "lang_tr.png";
                break;
            case 7:
                resName = basePath + "lang_es.png";
                break;
            case 8:
                resName = basePath + "lang_pt.png";
                break;
            case 9:
                resName = basePath + "lang_ru.png";
                break;
            case 10:
                resName = basePath + "lang_sk.png";
                break;
            case 11:
                resName = basePath + "gold_off.png";
                break;
            case 12:
                resName = basePath + "energy_off.png";
                break;
            case 13:
                resName = basePath + "off.png";
                break;
            case 14:
                resName = basePath + "sushi.png";
                break;
            case 15:
                resName = basePath + "pause.png";
                break;
            case 16:
                resName = basePath + "achievement.png";
                break;
            case 17:
                resName = basePath + "lista.png";
                break;
            case 18:
                resName = basePath + "gold.png";
                break;
            case 19:
                resName = basePath + "energy.png";
                break;
            case 20:
                resName = basePath + "clock.png";
                break;
            case 21:
                resName = basePath + "space1_gate_01.png";
                break;
            case 22:
                resName = basePath + "space1_gate_02.png";
                break;
            case 23:
                resName = basePath + "space1_mountains_02.png";
                break;
            case 24:
                resName = basePath + "space1_sky.png";
                break;
            case 25:
                resName = basePath + "space1_moon.png";
                break;
            case 26:
                resName = basePath + "space1_mountains_01.png";
                break;
            case 27:
                resName = basePath + "space1_object_01.png";
                break;
            case 28:
                resName = basePath + "space1_object_02.png";
                break;
            case 29:
                resName = basePath + "space1_object_03.png";
                break;
            case 30:
                resName = basePath + "space1_object_04.png";
                break;
            case 31:
                resName = basePath + "space1_object_05.png";
                break;
            case 32:
                resName = basePath + "space1_object_06.png";
                break;
            case 33:
                resName = basePath + "space1_cloud_01.png";
                break;
            case 34:
                resName = basePath + "space1_cloud_02.png";
                break;
            case 35:
                resName = basePath + "space1_cloud_03.png";
                break;
            case 36:
                resName = basePath + "space2_sky.png";
                break;
            case 37:
                resName = basePath + "space2_moon.png";
                break;
            case 38:
                resName = basePath + "space2_island_01.png";
                break;
            case 39:
                resName = basePath + "space2_island_02.png";
                break;
            case 40:
                resName = basePath + "space2_sea.png";
                break;
            case 41:
                resName = basePath + "space2_object_master_01.png";
                break;
            case 42:
                resName = basePath + "space2_object_master_02.png";
                break;
            case 43:
                resName = basePath + "space2_object_left.png";
                break;
            case 44:
                resName = basePath + "space2_object_right.png";
                break;
            case 45:
                resName = basePath + "space3_sky.png";
                break;
            case 46:
                resName = basePath + "space3_moon.png";
                break;
            case 47:
                resName = basePath + "space3_island_01.png";
                break;
            case 48:
                resName = basePath + "space3_island_02.png";
                break;
            case 49:
                resName = basePath + "space3_sea.png";
                break;
            case 50:
                resName = basePath + "space3_object_master_01.png";
                break;
            case 51:
                resName = basePath + "space3_object_master_02.png";
                break;
            case 52:
                resName = basePath + "space3_object_master_03.png";
                break;
            case 53:
                resName = basePath + "space3_object_left.png";
                break;
            case 54:
                resName = basePath + "space3_object_right.png";
                break;
            case 55:
                resName = basePath + "space3_island_bg.png";
                break;
            case 56:
                resName = basePath + "head_01.png";
                break;
            case 57:
                resName = basePath + "head_02.png";
                break;
            case 58:
                resName = basePath + "head_03.png";
                break;
            case 59:
                resName = basePath + "head_04.png";
                break;
            case 60:
                resName = basePath + "head_05.png";
                break;
            case 61:
                resName = basePath + "head_06.png";
                break;
            case 62:
                resName = basePath + "head_07.png";
                break;
            case 63:
                resName = basePath + "ball_01.png";
                break;
            case 64:
                resName = basePath + "ball_02.png";
                break;
            case 65:
                resName = basePath + "ball_03.png";
                break;
            case 66:
                resName = basePath + "ball_04.png";
                break;
            case 67:
                resName = basePath + "ball_05.png";
                break;
            case 68:
                resName = basePath + "ball_06.png";
                break;
            case 69:
                resName = basePath + "ball_07.png";
                break;
            case 70:
                resName = basePath + "bg.png";
                break;
            case 71:
                resName = basePath + "title.png";
                break;
            case 72:
                resName = basePath + "master.png";
                break;
            case 73:
                resName = basePath + "button_off.png";
                break;
            case 74:
                resName = basePath + "button_on.png";
                break;
            case 75:
                resName = basePath + "circle.png";
                break;
            case 76:
                resName = basePath + "patch.png";
                break;
            case 77:
                resName = basePath + "loading.png";
                break;
            // An unknown id, including a negative byte, leaves resName null. The && in the
            // condition below then stops before images[id] is indexed, so no exception is thrown.
            default:
                break;
        }
        // When readImage fails, the slot is set to null again, so the next call for the same id
        // tries the file once more instead of keeping the failure.
        if (resName != null && images[id] == null)
        {
            images[id] = readImage(resName);
        }
    }

    /**
     * Only this class's reference is dropped. Any other object still holding the Image keeps it in
     * memory. An index outside 0 to 77 throws ArrayIndexOutOfBoundsException before System.gc is
     * reached.
     */
    public static void unloadImage(int imgId)
    {
        images[imgId] = null;
        System.gc();
    }

    /**
     * The ids are loaded in array order, one loadImage call each, so ids that are already cached
     * or unknown are skipped quietly. An empty array does nothing.
     */
    public static void loadImages(byte[] imageIds)
    {
        for (int i = 0; i < imageIds.length; i++)
        {
            loadImage(imageIds[i]);
        }
    }

    /**
     * The slots are cleared directly, without the range check that loadImage gets from its switch.
     * An out-of-range id throws partway through, leaving the earlier slots cleared and System.gc
     * not called. The collector is requested once for the whole batch rather than once per image.
     */
    public static void unloadImages(byte[] imageIds)
    {
        for (int i = 0; i < imageIds.length; i++)
        {
            images[imageIds[i]] = null;
        }
        System.gc();
    }

    /**
     * Maps an id from 1 to 22 onto a sprite sheet and the number of frames it is cut into. The
     * finished Sprite is cached in sprites[id] and is built only when that slot is empty.
     */
    public static void loadSprite(byte id)
    {
        String toLoad = null;
        // The default of one frame each way means an unlisted id would leave the divisors valid.
        // Those ids never reach createSprite anyway, because toLoad stays null.
        int fx = 1;
        int fy = 1;
        switch (id)
        {
            case 1:
                toLoad = basePath + "tabulka.png";
                fx = 3;
                fy = 3;
                break;
            case 2:
                toLoad = basePath + "coin_score.png";
                fx = 8;
                fy = 1;
                break;
            case 3:
                toLoad = basePath + "iskra.png";
                fx = 3;
                fy = 1;
                break;
            case 4:
                toLoad = basePath + "energy.png";
                fx = 8;
                fy = 1;
                break;
            case 5:
                toLoad = basePath + "gold.png";
                fx = 8;
                fy = 1;
                break;
            case 6:
                toLoad = basePath + "clock.png";
                fx = 5;
                fy = 1;
                break;
            case 7:
                toLoad = basePath + "ball_01.png";
                fx = 4;
                fy = 1;
                break;
            case 8:
                toLoad = basePath + "ball_02.png";
                fx = 4;
                fy = 1;
                break;
            case 9:
                toLoad = basePath + "ball_03.png";
                fx = 4;
                fy = 1;
                break;
            case 10:
                toLoad = basePath + "ball_04.png";
                fx = 4;
                fy = 1;
                break;
            case 11:
                toLoad = basePath + "ball_05.png";
                fx = 4;
                fy = 1;
                break;
            case 12:
                toLoad = basePath + "ball_06.png";
                fx = 4;
                fy = 1;
                break;
            case 13:
                toLoad = basePath + "ball_07.png";
                fx = 4;
                fy = 1;
                break;
            case 14:
                toLoad = basePath + "icons.png";
                fx = 7;
                fy = 2;
                break;
            case 15:
                toLoad = basePath + "icons2.png";
                fx = 7;
                fy = 1;
                break;
            case 16:
                toLoad = basePath + "sipka_left.png";
                fx = 1;
                fy = 1;
                break;
            case 17:
                toLoad = basePath + "sipka_down.png";
                fx = 1;
                fy = 1;
                break;
            case 18:
                toLoad = basePath + "marked.png";
                fx = 1;
                fy = 1;
                break;
            case 19:
                toLoad = basePath + "tutorial.png";
                fx = 2;
                fy = 1;
                break;
            case 20:
                toLoad = basePath + "snura.png";
                fx = 2;
                fy = 1;
                break;
            case 21:
                toLoad = basePath + "rotate.png";
                fx = 2;
                fy = 1;
                break;
            case 22:
                toLoad = basePath + "page.png";
                fx = 6;
                fy = 1;
                break;
            default:
                break;
        }

        // The sheet is read again here rather than taken from images[]. A file that is also an
        // image id (such as energy.png, gold.png, clock.png or the ball files) therefore exists as
        // two separate Image objects when both are loaded.
        if (toLoad != null && sprites[id] == null)
        {
            Image image = readImage(toLoad);
            // When the read or the cut fails, createSprite returns null and the slot stays empty.
            // A later loadSprite call for the same id will try again.
            sprites[id] = createSprite(image, fx, fy);
        }
    }

    /**
     * Clears one sprite slot and requests garbage collection. An index outside 0 to 22 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void releaseSprite(byte id) 
    {
        sprites[id] = null;
        System.gc();
    }
    
    /**
     * Loads the sprites in array order through loadSprite, so ids that are already cached or
     * unknown cost nothing.
     */
    public static void loadSprites(byte[] spriteIds)
    {
        for (int i = 0; i < spriteIds.length; i++)
        {
            loadSprite(spriteIds[i]);
        }
    }

    /**
     * As in unloadImages, the slots are cleared with no range check and the collector is requested
     * once at the end. A bad id throws before System.gc is reached.
     */
    public static void unloadSprites(byte[] spriteIds)
    {
        for (int i = 0; i < spriteIds.length; i++)
        {
            sprites[spriteIds[i]] = null;
        }
        System.gc();
    }

    public static void loadFont(int fontId)
    {
        // The cache check comes before the switch. A fontId outside 0 to 3 therefore throws
        // ArrayIndexOutOfBoundsException here, and a cached font returns at once without touching
        // the file.
        if (fonts[fontId] != null)
        {
            return;
        }
        
        String toLoad = null;
        // Only ids 1, 2 and 3 name a file. Id 0 leaves toLoad null and the method ends without
        // storing anything.
        switch (fontId)
        {
            case 2:
                toLoad = basePath + "font_main.png";
                break;
            case 1:
                toLoad = basePath + "font_game.png";
                break;
            case 3:
                toLoad = basePath + "font_main2.png";
                break;
            default:
                break;
        }

        if (toLoad != null)
        {
            Image image = readImage(toLoad);
            // When the image cannot be read, no font is built and the slot stays null, so a later
            // call retries the load.
            if (image != null)
            {
                // The branch is chosen by file-name suffix. "font_main2.png" does not end with
                // "font_main.png", so each file reaches exactly one branch. font_main2 goes
                // through createFont, whose default table matches height 16, while font_main uses
                // the tables below, which add height 40 and whose default matches height 21.
                if (toLoad.endsWith("font_main2.png"))
                {
                    fonts[fontId] = createFont(image);
                }
                else if (toLoad.endsWith("font_main.png"))
                {
                    // This is the same glyph order as in createFont, so the two copies must be
                    // kept the same when the image layout changes.
                    char[] chrMap = {'A','Æ','B','C','D','Ð','E','F','G','H','I','J','K','L','M','N','O','Ø',
                                     'P','Q','R','S','T','U','V','W','X','Y','Z','Á','À','Ä','Å','Â','Ã','Ç',
                                     'Č','Ď','É','È','Ë','Ê','Ě','Í','Ì','Ï','Î','Ǐ','İ','Ľ','Ň','Ñ','Ó',
                                     'Ò','Ö','Ô','Õ','Ú','Ù','Ü','Û','Ů','Ŕ','Ř','Ś','Š','Ť','Ž','Č','Ğ',
                                     'Ş','Ý','ß','$','£','¥','#','&','*','@','\\','€','©','®','™','[','(','{',
                                     '}',')',']','|','%','°','<','>','+','=','÷','~','^','\'','.',',',':',';',
                                     '/','`','“','!','?','¡','¿','_','-','1','2','3','4','5','6','7','8','9','0'};

                    short[] chrWidths;
                    // The heights 11, 16, 21 and 26 have the same tables as createFont. A
                    // font_main image of any other height gets the height-21 widths, while a
                    // font_main2 image of that height gets the height-16 widths.
                    switch (image.getHeight())
                    {
                        case 11:
                            chrWidths = new short[] {8,11,7,7,8,9,8,7,7,7,3,4,8,6,12,8,7,8,6,8,7,8,8,7,8,11,8,8,8,8,8,7,8,9,8,7,7,8,8,7,9,7,
                                                      8,4,4,5,4,4,3,6,8,8,7,7,7,7,7,7,7,7,7,7,7,8,7,6,9,8,7,7,7,8,5,5,7,6,6,6,6,8,4,8,5,6,10,4,4,5,
                                                      4,4,4,3,6,4,5,5,5,6,6,5,4,3,3,3,3,3,5,3,5,3,6,3,6,7,5,5,6,6,6,6,6,6,5,6,7};
                            break;
                        case 16:
                            chrWidths = new short[] {11,16,9,10,12,12,11,11,9,11,4,4,10,8,17,11,10,9,10,12,12,9,13,10,12,16,11,12,12,11,
                                                     11,10,11,11,11,10,10,12,9,11,10,12,11,4,4,6,4,4,3,8,11,11,10,10,9,9,10,10,9,9,9,9,
                                                     11,11,9,9,12,12,10,10,9,11,8,7,9,8,8,9,7,12,5,11,8,8,14,4,4,5,4,3,4,3,7,4,4,5,6,6,8,
                                                     5,4,3,4,3,3,3,6,4,4,3,6,2,6,9,7,4,8,8,9,8,8,8,8,7,10};
                            break;
                        case 21:
                            chrWidths = new short[] {14,20,12,13,15,16,14,14,13,14,5,6,12,11,22,14,12,13,12,16,13,12,16,12,15,21,15,14,15,
                                                     14,15,14,14,14,14,13,13,15,14,14,14,14,14,5,5,8,6,6,5,11,15,15,13,12,12,13,12,12,
                                                     12,12,12,11,14,15,12,11,17,15,
                                                     13,13,11,15,8,9,11,10,10,11,10,15,7,13,10,10,18,6,4,8,6,5,5,4,9,5,5,6,8,8,10,8,5,4,4,3,4,4,6,5,6,3,8,3,8,11,8,5,11,10,11,11,10,11,9,11,12};
                            break;
                        case 26:
                            chrWidths = new short[] {17,25,14,16,19,19,17,18,17,17,5,6,16,13,27,18,15,15,15,19,18,14,21,15,18,26,18,18,18,
                                                     17,17,17,18,17,17,16,16,18,17,18,18,17,17,5,7,11,7,7,6,14,17,18,15,15,17,14,15,14,
                                                     14,14,14,15,18,18,15,14,21,18,16,16,14,18,10,12,13,11,13,14,12,18,8,18,12,12,22,6,
                                                     6,9,7,5,6,4,11,6,6,7,10,10,12,8,7,3,4,3,5,5,8,6,7,4,10,5,10,14,10,5,14,12,14,14,13,13,12,13,15};
                            break;
                        // Only the font_main branch has a table for height 40. A font_main2 image
                        // 40 pixels high would get the default widths of createFont instead.
                        case 40:
                            chrWidths = new short[] {27,39,23,25,29,29,27,29,25,27,8,9,26,21,44,27,24,24,25,30,28,22,32,23,29,41,29,29,29,
                                                     27,28,27,27,28,27,25,25,29,27,27,27,28,27,9,9,15,10,10,9,21,28,28,24,24,23,24,24,22,
                                                     23,23,23,22,28,29,22,22,33,29,25,25,22,29,16,17,21,19,21,21,19,29,12,28,18,18,35,10,
                                                     8,13,11,8,10,6,17,9,11,11,15,16,20,14,10,5,7,5,6,6,12,9,10,6,16,6,16,22,15,8,22,20,23,21,20,21,17,19,23};
                            break;
                        default:
                            chrWidths = new short[] {14,20,12,13,15,16,14,14,13,14,5,6,12,11,22,14,12,13,12,16,13,12,16,12,15,21,15,14,15,
                                                     14,15,14,14,14,14,13,13,15,14,14,14,14,14,5,5,8,6,6,5,11,15,15,13,12,12,13,12,12,
                                                     12,12,12,11,14,15,12,11,17,15,
                                                     13,13,11,15,8,9,11,10,10,11,10,15,7,13,10,10,18,6,4,8,6,5,5,4,9,5,5,6,8,8,10,8,5,4,4,3,4,4,6,5,6,3,8,3,8,11,8,5,11,10,11,11,10,11,9,11,12};
                    }

                    fonts[fontId] = new BitmapFont(image, chrMap, chrWidths, 0, chrWidths[0]);
                }
                else if (toLoad.endsWith("font_game.png"))
                {
                    // The game font has its own shorter glyph order, and its width tables below
                    // are matched to this order, not to the main font's order.
                    char[] chrMap = {'A','B','E','G','L','M','O','R','V','K','N','I','C','F','D','J','U','S','P','Ü','Z','Y','Í','Ý','Ô','Ž','Č','H','T','Ť','W','S','Ó','?','\'','1','2','3','4','5','6','7','8','9','0','X'};

                    short[] chrWidths;
                    // The heights 8, 12, 16, 22 and 31 each have a table. Any other height gets
                    // the default, which holds the same widths as the case for height 16.
                    switch (image.getHeight())
                    {
                        case 8:
                            chrWidths = new short[] {5,7,6,7,6,7,6,7,6,6,6,6,6,8,6,8,6,6,7,7,7,8,7,10,7,8,8,7,6,9,5,6,7,8,6,8,6,7,6,5,7,6,6,6,6,7,5};
                            break;
                        case 12:
                            chrWidths = new short[] {8,9,9,10,9,8,8,10,9,9,9,9,8,11,9,11,9,8,10,11,8,13,11,14,11,11,10,9,9,11,9,8,12,10,10,8,9,8,9,9,9,9,9,9,10,10,8};
                            break;
                        case 16:
                            chrWidths = new short[] {10,9,10,9,8,9,9,9,9,9,9,4,11,11,9,9,10,11,11,11,15,12,12,9,12,10,8,9,11,9,12,8,9,9,8,9,10,8,9,9,10,9,8,9,10};
                            break;
                        case 22:
                            chrWidths = new short[] {15,16,16,19,16,17,15,18,16,16,16,16,16,21,16,22,16,16,20,22,16,23,22,28,20,20,20,16,16,21,15,15,21,20,18,17,17,16,16,16,16,17,17,17,17,17,15};
                            break;
                        case 31:
                            chrWidths = new short[] {22,21,22,26,22,22,22,26,23,22,22,23,21,29,23,31,22,22,27,30,22,33,30,39,28,29,28,24,22,29,23,22,30,28,27,23,24,22,22,23,22,23,22,24,22,24,22};
                            break;
                        default:
                            chrWidths = new short[] {10,9,10,9,8,9,9,9,9,9,9,4,11,11,9,9,10,11,11,11,15,12,12,9,12,10,8,9,11,9,12,8,9,9,8,9,10,8,9,9,10,9,8,9,10};
                    }

                    // As with the other fonts, the last argument is the first entry of the chosen
                    // table. For height 12 that is 8.
                    fonts[fontId] = new BitmapFont(image, chrMap, chrWidths, 0, chrWidths[0]);
                }
            }
        }
    }

    
    /**
     * Only the path changes. Nothing is reloaded, so the new language takes effect at the next
     * loadArchive call. For example, "sk" gives "/arcade/lang/sk/".
     */
    public static void setLanguage(String language)
    {
        langPath = "/arcade/lang/" + language + "/";
    }

    /** Loads the resource archive of the current language. */
    public static void loadArchive(int id)
    {
        InputStream is = null;
        // After setLanguage("sk") this path is "/arcade/lang/sk/m.csr". Before any setLanguage
        // call, langPath still holds its initial value, so the archive is read from
        // "/arcade/m.csr".
        String toLoad = langPath + "m.csr";
        // Unlike the image, sprite and font loaders, there is no cache check here. Every call
        // builds a new ResourceStrings object and replaces slot 0, even when the language has not
        // changed.
        archives[0] = new ResourceStrings(GameApp.instance, toLoad);
    }

}
