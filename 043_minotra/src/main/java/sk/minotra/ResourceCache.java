/*
 * Lazily loads and caches the game's images, sprite sheets and bitmap fonts into fixed-size static
 * arrays, keyed by small integer indexes that each map to a resource path. Each load method reads
 * only when its slot is null, so repeated loads are cheap, and the matching release or clear
 * methods null slots so the next load reads again. Sprites and fonts are built on top of
 * readImage, and a failed read leaves the slot null rather than throwing. setLanguage fixes the
 * folder that loadMap and getLanguageCode rely on.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.game.TextTable;
import sk.minotra.text.BitmapFont;

public final class ResourceCache
{
    /**
     * loadImage picks between this prefix and rootPath per index; both start as the resource root.
     */
    private static String basePath = "/";
    private static String rootPath = "/";
    /**
     * Holds "/lang/<code>/" after setLanguage; until then it is "/", which getLanguageCode cannot
     * parse.
     */
    private static String langPath = "/";

    /**
     * Slot counts follow the highest index each loader handles: images 0..13, sprites 0..32, fonts
     * 0..2.
     */
    public static Image[] images = new Image[14];
    public static Sprite[] sprites = new Sprite[33];
    public static BitmapFont[] fonts = new BitmapFont[3];
    public static TextTable[] savedMaps = new TextTable[1000];
    
    /**
     * Set by setLanguage for the "ru" and "cn" codes and not cleared by it afterwards.
     */
    public static boolean useSpecialFont = false;
    
    /**
     * Any failure, including a missing resource, is caught and printed, and null is returned, so
     * callers must expect null.
     */
    private static Image readImage(String path)
    {
        Image img = null;
        
        try
        {
            System.out.println(path);
            img = Image.createImage(path);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            System.out.println("hallo"+t.toString());
            System.out.println(t.getMessage());
        }
        
        return img;
    }
    
    private static Sprite createSprite(Image img, int cols, int rows)
    {
        Sprite sp = null;
        
        try
        {
            // Frames are equal cells of a cols x rows grid, e.g. a 420 px wide strip with 14
            // columns gives 30 px frames; integer division drops any leftover pixels.
            int frameWidth = img.getWidth() / cols;
            int frameHeight = img.getHeight() / rows;
            // A null image or frame sizes the Sprite constructor rejects end in the empty catch,
            // so the caller gets null.
            sp = new Sprite(img, frameWidth, frameHeight);
        }
        catch (Exception e) { }
        
        return sp;
    }
    
    public static void loadImage(int index)
    {
        String imgPath = null;

        // Indexes with no case, such as 6 and 7, leave imgPath null and load nothing.
        switch (index)
        {
            case 0: imgPath = basePath + "rot.png"; break;
            case 1: imgPath = rootPath + "splash.png"; break;
            case 2: imgPath = basePath + "bg.png"; break;
            case 3: imgPath = basePath + "IMG_INLGClogo.png"; break;
            case 4: imgPath = basePath + "IMG_jewelOcan.png"; break;
            case 5: imgPath = rootPath + "IMG_policko.png"; break; 
            case 8: imgPath = basePath + "selektor_vlajky.png"; break;
            case 9: imgPath = basePath + "IMG_topbar.png"; break;
            case 10: imgPath = basePath + "IMG_topbar2.png"; break;
            case 11: imgPath = basePath + "IMG_topbar3.png"; break;
            case 12: imgPath = basePath + "IMG_topbar4.png"; break;
            case 13: imgPath = basePath + "blok.png"; break;
        }

        // The null check on imgPath comes first, so an index outside the array with no case is
        // ignored instead of indexing images.
        if (imgPath != null && images[index] == null)
        {
            // A failed read stores null, so the next loadImage call for the same index tries the
            // file again.
            images[index] = readImage(imgPath);
        }
    }

    public static void loadImages(int[] indexes)
    {
        for (int i = 0; i < indexes.length; i++)
        {
            loadImage(indexes[i]);
        }
    }

    public static void releaseImages(int[] indexes)
    {
        for (int i = 0; i < indexes.length; i++)
        {
            // Only drops the reference; the next loadImage for that index re-reads the file.
            images[indexes[i]] = null;
        }
    }
    
    public static void loadSprite(int sprIdx)
    {
        String imgPath = null;

        // Defaults give a single-frame sprite covering the whole image, as for the IMG_ cases.
        int cols = 1;
        int rows = 1;

        switch (sprIdx)
        {
            case 0: imgPath = basePath + "043/SPR_buttons2.png"; cols = 14; rows = 1; break;
            case 1: imgPath = basePath + "IMG_bubblemala.png"; cols = 1; rows = 1; break;
            case 2: imgPath = basePath + "SPR_buttons3.png"; cols = 5; rows = 1; break;
            case 3: imgPath = basePath + "IMG_bubble.png"; cols = 1; rows = 1; break;
            case 4: imgPath = basePath + "SPR_buttons.png"; cols = 2; rows = 1; break;
            case 5: imgPath = basePath + "IMG_playpolicko.png"; cols= 1; rows = 1; break;
            case 6: imgPath = basePath + "IMG_locklevel.png"; cols = 1; rows = 1; break;
            case 7: imgPath = basePath + "SPR_selectorlevel.png"; cols = 2; rows = 1;
                System.out.println("ola imgPath: " + imgPath);
                break;
            case 9: imgPath = basePath + "SPR_topbarwstars.png"; cols = 2; rows = 1; break;
            // A 3 x 3 grid, so each frame is a third of the image width and height.
            case 10: imgPath = basePath + "IMG_dialogwindow.png"; cols = 3; rows = 3; break;
            case 13: imgPath = basePath + "SPR_characters.png"; cols = 7; rows = 1; break;
            case 14: imgPath = basePath + "SPR_selectorpolicko.png"; cols = 2; rows = 1; break; 
            case 15: imgPath = basePath + "IMG_megabomb.png"; cols = 1; rows = 1; break;
            case 16: imgPath = basePath + "SPR_bombs1.png"; cols = 7; rows = 1; break;
            case 17: imgPath = basePath + "SPR_bombs2.png"; cols = 7; rows = 1; break;
            case 18: imgPath = basePath + "SPR_flacons.png"; cols = 7; rows = 1; break;
            case 19: imgPath = basePath + "SPR_blocks.png"; cols = 3; rows = 1; break;
            case 20: imgPath = basePath + "particle.png"; cols = 3; rows = 7; break;
            case 21: imgPath = basePath + "expl.png"; cols = 7; rows = 1; break;
            case 23: imgPath = basePath + "SPR_vlajky.png"; cols = 6; rows = 1; break;
            case 24: imgPath = basePath + "IMG_level.png"; cols = 1; rows = 1; break;
            case 25: imgPath = basePath + "SPR_vlajkyselector.png"; cols = 2; rows = 1; break;
            case 26: imgPath = basePath + "SPR_playselector.png"; cols = 2; rows = 1; break;
            case 27: imgPath = basePath + "SPR_menuselector.png"; cols = 2; rows = 1; break;
            case 28: imgPath = basePath + "SPR_buttons4.png"; cols = 5; rows = 1; break;
            case 29: imgPath = basePath + "SPR_stars.png"; cols = 2; rows = 1; break;
            case 30: imgPath = basePath + "IMG_pearl.png"; cols = 1; rows = 1; break;
            case 31: imgPath = basePath + "SPR_topbar1.png"; cols = 3; rows = 1; break;
            // Same file as case 9, but a separate slot, so it gets its own image read and Sprite
            // object.
            case 32: imgPath = basePath + "SPR_topbarwstars.png"; cols = 2; rows = 1; break;
        }
        
        if (sprIdx == 7)
        {
            System.out.println("7 : imgPath: " + imgPath);
            System.out.println("7 : resSprs[sprIdx]: " + sprites[sprIdx]);
        }

        // Like images, a sprite is built only once per slot; if the read fails, createSprite
        // receives null and the slot stays null.
        if (imgPath != null && sprites[sprIdx] == null)
        {
            sprites[sprIdx] = createSprite(readImage(imgPath), cols, rows);
        }
    }
    
    public static void loadSprites(int[] indexes)
    {
        for (int i = 0; i < indexes.length; i++)
        {
            loadSprite(indexes[i]);
        }
    }

    public static void releaseSprites(int[] indexes)
    {
        for (int i = 0; i < indexes.length; i++)
        {
            sprites[indexes[i]] = null;
        }
    }

    private static BitmapFont createFont(Image img)
    {
        // Glyphs in the order of the font strip; widths are chosen by the strip height
        char[] chars = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                'U', 'W', 'V', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7',
                '\u010c', '\u010e', '\u011a', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u00cd', '\u00cc', '\u00cf',
                '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da',
                '\u00d9', '\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164',
                '\u017d', '\u00df', '#', '&', '@', '*', '\\', '/', '(', ')', '%', '\u00b0', '+', '=', '~', '.', ',',
                ':', ';', '`', '\u201c', '!', '?', '\u00a1', '\u00bf', '-', '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9' };
        short[] widths = null;

        // Only strip heights 15, 23, 28, 31 and 34 have a width table; any other height leaves
        // widths null and widths[0] below throws.
        switch (img.getHeight())
        {
            case 15:
                widths = new short[] { 10, 10, 9, 10, 8, 8, 10, 10, 5, 8, 11, 7, 11, 11, 10, 9, 10, 10, 8, 10, 9, 14, 9, 9, 11, 8, 10, 10, 11, 10, 10, 10, 9, 9, 10, 9, 8, 8, 8, 8, 5, 5, 6, 5, 8, 10, 10, 9, 10, 10, 9, 10, 10, 9, 10, 9, 10, 11, 10, 9, 9, 9, 9, 8, 10, 8, 8, 10, 7, 6, 5, 6, 5, 12, 4, 8, 7, 6, 4, 5, 5, 5, 4, 9, 6, 8, 5, 9, 6, 10, 5, 9, 9, 10, 9, 9, 8, 10, 9, 0 };
                break;
            case 23:
                widths = new short[] { 14, 14, 13, 14, 12, 12, 14, 15, 7, 11, 15, 10, 17, 14, 14, 13, 14, 14, 11, 13, 13, 20, 14, 14, 15, 12, 14, 15, 14, 15, 14, 15, 13, 13, 14, 12, 11, 12, 12, 11, 8, 7, 8, 7, 10, 14, 14, 14, 14, 13, 14, 13, 14, 13, 13, 13, 14, 15, 15, 14, 12, 11, 13, 12, 13, 11, 13, 13, 9, 7, 7, 9, 7, 16, 5, 12, 11, 8, 6, 7, 6, 8, 6, 12, 8, 14, 7, 13, 8, 14, 8, 14, 13, 15, 13, 12, 12, 16, 12, 0 };
                break;
            case 28:
                widths = new short[] { 17, 18, 16, 17, 14, 13, 18, 19, 8, 14, 18, 12, 21, 17, 17, 16, 17, 17, 14, 16, 17, 24, 16, 16, 19, 14, 18, 18, 18, 18, 17, 18, 15, 15, 17, 15, 14, 15, 14, 14, 9, 8, 10, 8, 12, 18, 18, 17, 17, 17, 17, 17, 17, 16, 17, 16, 17, 18, 18, 18, 14, 14, 16, 14, 16, 13, 16, 16, 11, 9, 9, 9, 9, 20, 6, 14, 14, 10, 7, 9, 8, 9, 8, 15, 9, 16, 9, 16, 10, 18, 10, 16, 15, 18, 17, 15, 14, 19, 15, 0 };
                break;
            case 31:
                widths = new short[] { 20, 19, 17, 18, 16, 15, 19, 20, 9, 15, 20, 13, 23, 19, 18, 17, 19, 19, 16, 18, 17, 28, 18, 18, 20, 15, 20, 20, 19, 20, 19, 20, 17, 17, 19, 16, 16, 15, 16, 16, 9, 9, 11, 9, 14, 19, 19, 18, 18, 19, 18, 18, 18, 20, 18, 18, 18, 20, 18, 18, 16, 16, 18, 15, 18, 15, 17, 17, 12, 10, 10, 11, 10, 23, 7, 15, 15, 10, 8, 10, 8, 9, 7, 17, 10, 17, 9, 18, 10, 18, 11, 18, 17, 19, 18, 17, 16, 21, 15, 40 };
                break;
            case 34:
                widths = new short[] { 21, 21, 18, 21, 18, 16, 21, 22, 10, 16, 23, 15, 24, 21, 20, 20, 20, 22, 17, 19, 20, 30, 19, 20, 22, 17, 22, 21, 21, 22, 22, 21, 18, 18, 21, 17, 17, 18, 17, 17, 10, 10, 12, 11, 15, 21, 21, 20, 20, 20, 20, 20, 20, 20, 21, 20, 20, 22, 20, 21, 18, 17, 19, 17, 19, 16, 19, 18, 13, 10, 11, 12, 12, 24, 7, 17, 17, 11, 9, 11, 9, 10, 8, 18, 11, 20, 10, 19, 11, 22, 11, 19, 19, 21, 20, 18, 17, 23, 17, 0 };
                break;
        }

        // Widths are listed in the same order as chars, one per glyph.
        return new BitmapFont(img, chars, widths, 1, widths[0]);
    }
    
    public static void loadSavedMap(int font)
    {
        // Already-loaded fonts are kept; clear the slot first to force a reload.
        if (fonts[font] != null)
        {
            return;
        }
        
        // Only slots 0 and 2 have a source; asking for 1 does nothing.
        switch (font)
        {
            case 0:
            {
                Image img = readImage(basePath + "saved.png");
                if (img != null)
                {
                    fonts[font] = createFont(img);
                }
                break;
            }
            case 2:
            {
                // Slot 2 prefers saved2.png and falls back to saved.png when that read returns
                // null, so both slots can end up built from the same strip.
                Image img = readImage(basePath + "saved2.png");
                if (img != null)
                {
                    fonts[font] = createFont(img);
                }
                else
                {
                    img = readImage(basePath + "saved.png");
                    if (img != null)
                    {
                        fonts[font] = createFont(img);
                    }
                }
                break;
            }
        }
    }
    
    public static void clearSavedMap()
    {
        // Clears only slot 0; clearSavedMaps is needed for other slots.
        fonts[0] = null;
    }

    public static void loadSavedMaps(int[] fontIdxs)
    {
        for (int i = 0; i < fontIdxs.length; i++)
        {
            loadSavedMap(fontIdxs[i]);
        }
    }

    public static void clearSavedMaps(int[] fontIdxs)
    {
        for (int i = 0; i < fontIdxs.length; i++)
        {
            fonts[fontIdxs[i]] = null;
        }
    }
    
    public static void setLanguage(String languageCode)
    {
        // For code "en" this gives "/lang/en/", the form getLanguageCode expects.
        langPath = "/lang/" + languageCode + "/";
    
        if (languageCode.equals("ru") || languageCode.equals("cn"))
        {
            useSpecialFont = true;
        }
    }
    
    public static String getLanguageCode()
    {
        // The trailing slash is the last '/', and the two characters before it are the code: for
        // "/lang/en/" idx is 8, lIdx is 6, and substring(6, 8) is "en". This assumes setLanguage
        // ran with a two-letter code; the initial "/" gives a negative start.
        int idx = langPath.lastIndexOf('/');
        int lIdx = idx - 2;
        return langPath.substring(lIdx, lIdx + 2);
    }
    
    public static void loadMap(int index)
    {
        // The index is not used and nothing is cached: each call builds a new table from the
        // current language folder into slot 0. Before setLanguage the path is "/m.csr".
        String mPath = langPath + "m.csr";
        savedMaps[0] = new TextTable(GameMidlet.instance, mPath);
    }
}
