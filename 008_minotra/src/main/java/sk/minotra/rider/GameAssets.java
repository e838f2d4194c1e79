/*
 * Loads and caches the game's graphics, fonts and text table in static arrays indexed by integer
 * constants. Callers pass arrays of ids to loadImages, loadSprites and loadFonts. Each id is
 * mapped through a switch to a file under imageRoot, and a slot is filled only while it is still
 * null, so repeated calls reuse what is loaded and a failed load is tried again on the next call.
 * Sprites are cut from an image into equal frames by column and row counts, and fonts get
 * character width tables chosen by the font image's height. setLanguage sets the folder that
 * loadTexts reads the text table from, so it must run before loadTexts.
 */
package sk.minotra.rider;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.game.TextTable;

/**
 * Every member is static, so all callers share one set of loaded assets and there is no instance
 * to create or pass around.
 */
public final class GameAssets {
   
    
    /**
     * Resource prefix for every image, sprite and font path, so IMG_COIN resolves to
     * "/rider/coin.png".
     */
    private static String imageRoot = "/rider/";
    /**
     * Sizes both images and sprites. Every IMG_ and SPRITE_ id here lies in 0..24, so any new id
     * of 25 or more needs this raised.
     */
    public static final int  MAX_COUNT = 25;
    public static final int IMG_ROT = 0;
    public static final int IMG_I = 1;
    public static final int IMG_SPLASH_TEXT = 2;
    public static final int IMG_SPLASH = 3;
    public static final int IMG_BG_TOP = 4;
    public static final int IMG_BG_BOTTOM = 5;
    public static final int IMG_BG1 = 6;
    public static final int IMG_BG2 = 7;
    public static final int IMG_BG3 = 8;
    public static final int IMG_BG4 = 9;
    public static final int IMG_CAR_BAR = 10;
    public static final int IMG_LOCK = 11;
    public static final int IMG_PAUSE = 12;
    public static final int IMG_COIN = 13;
    public static final int IMG_TUTORIAL_LINE = 14;
    public static final int IMG_TUTORIAL_ICON = 15;
    public static final int IMG_BUTTON_BG = 16;
    public static final int IMG_CAR1 = 17;
    public static final int IMG_CAR2 = 18;
    public static final int IMG_CAR3 = 19;
    public static final int IMG_CAR4 = 20;
    public static final int IMG_SCENE_1 = 21;
    public static final int IMG_SCENE_2 = 22;
    public static final int IMG_SCENE_3 = 23;
    public static final int IMG_SCENE_4 = 24;
    /**
     * Filled by loadImage. A slot stays null until its file loads successfully. Images read for
     * sprites are not stored here.
     */
    public static Image[] images = new Image[MAX_COUNT];
    /**
     * Indexed by the SPRITE_ ids, which reuse the same numbers as the IMG_ ids but fill this
     * separate array.
     */
    public static Sprite[] sprites = new Sprite[MAX_COUNT];
  
    /**
     * Returns null instead of throwing. Any Throwable from Image.createImage, such as an
     * IOException for a missing resource, is caught. The path is always printed to standard
     * output, followed by "null" when the read fails.
     */
    private static Image readImage(String path){
        Image image = null;
        try{    
            System.out.println(path);        
            image = Image.createImage(path);
           
        }catch (Throwable t){
            
        }
        if(image==null) System.out.println("null");
        return image;
    }
    
    /**
     * Splits the image into columns x rows equal frames, so a 660x40 image with 6 columns gives
     * 110x40 frames. A null image throws NullPointerException at getWidth. MIDP's Sprite
     * constructor throws IllegalArgumentException when the image width is not a whole multiple of
     * the frame width: 100 px over 3 columns gives 33, and 3x33 is 99. Both exceptions are caught
     * and the result is null.
     */
    private static Sprite createSprite(Image image,int columns,int rows){
        Sprite sprite;
        try{
            int frameW = image.getWidth()/columns;
            int frameH = image.getHeight()/rows;
            sprite = new Sprite(image,frameW,frameH);
        }catch(Exception e){
            sprite = null;
        }
        return sprite;
    }
    
    /**
     * Maps the id to a file name and reads it only when its slot is empty. An id outside the cases
     * leaves path null, so images is never indexed, and even out-of-range ids return without
     * effect.
     */
    public static void loadImage(int id){
        String path = null;
        switch(id){
            case IMG_ROT:
                path = imageRoot + "rot.png";
                break;
            case IMG_I:
                path = imageRoot + "I.png";
                break;
            case IMG_SPLASH_TEXT:
                path = imageRoot + "splash_text.png";
                break;
            case IMG_SPLASH:
                path = imageRoot + "splash.png";
                break;
            case IMG_BG_TOP:
                path = imageRoot + "bg_top.png";
                break;
            case IMG_BG_BOTTOM:
                path = imageRoot + "bg_bottom.png";
                break;
            case IMG_BG1:
                path = imageRoot + "bg1.png";
                break;
            case IMG_BG2:
                path = imageRoot + "bg2.png";
                break;
            case IMG_BG3:
                path = imageRoot + "bg3.png";
                break;
            case IMG_BG4:
                path = imageRoot + "bg4.png";
                break;
            case IMG_CAR_BAR:
                path = imageRoot + "car_bar.png";
                break;
            case IMG_LOCK:
                path = imageRoot + "lock.png";
                break;
            case IMG_PAUSE:
                path = imageRoot + "pause.png";
                break;
            case IMG_COIN:
                path = imageRoot + "coin.png";
                break;
            case IMG_TUTORIAL_LINE:
                path = imageRoot + "tutorial_line.png";
                break;
            case IMG_TUTORIAL_ICON:
                path = imageRoot + "tutorial_icon.png";
                break;
            case IMG_BUTTON_BG:
                path = imageRoot + "button_bg.png";
                break;
            case IMG_CAR1:
                path = imageRoot + "car1.png";
                break;
            case IMG_CAR2:
                path = imageRoot + "car2.png";
                break;
            case IMG_CAR3:
                path = imageRoot + "car3.png";
                break;
            case IMG_CAR4:
                path = imageRoot + "car4.png";
                break;
            case IMG_SCENE_1:
                path = imageRoot + "scene_1.png";
                break;
            case IMG_SCENE_2:
                path = imageRoot + "scene_2.png";
                break;
            case IMG_SCENE_3:
                path = imageRoot + "scene_3.png";
                break;
            case IMG_SCENE_4:
                path = imageRoot + "scene_4.png";
                break;
        }
        
        // A loaded image is never read twice, while a failed read leaves null so that a later call
        // tries again.
        if(path!=null){
            if (images[id] == null) {
                images[id] = readImage(path);
            }
        }
        
    }

    /**
     * Calls loadImage for each id in order. A repeated id costs nothing after its first successful
     * load, and a null array throws NullPointerException at ids.length.
     */
    public static void loadImages(int[] ids){
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            loadImage(id);
        }
    }
    /**
     * SPRITE_ ids index sprites. The value 2 has no case in loadSprites, so passing it does
     * nothing.
     */
    public static final int SPRITE_LANGUAGE = 0;
    public static final int SPRITE_ICONS = 1;
    public static final int SPRITE_ARROWS = 3;
    public static final int SPRITE_SIPKY = 4;
    public static final int SPRITE_BRAKE = 5;
    public static final int SPRITE_ICON_BUTTON = 6;
    public static final int SPRITE_STAR = 7;
    
    public static final int SPRITE_CARS1 = 8;
    public static final int SPRITE_CARS2 = 9;
    public static final int SPRITE_CARS3 = 10;
    public static final int SPRITE_CARS4 = 11;
    
    public static final int SPRITE_TRAFIC1 = 12;
    public static final int SPRITE_TRAFIC2 = 13;
    public static final int SPRITE_TRAFIC3 = 14;
    public static final int SPRITE_TRAFIC4 = 15;
    public static final int SPRITE_TRAFIC5 = 16;
    public static final int SPRITE_TRAFIC6 = 17;
    public static final int SPRITE_TRAFIC7 = 18;
    
    public static final int SPRITE_ZOMBI1 = 19;
    public static final int SPRITE_ZOMBI2 = 20;
    public static final int SPRITE_ZOMBI3 = 21;

    public static final int SPRITE_PARTIKLE = 22;
    public static final int SPRITE_BLOOD = 23;

    public static final int SPRITE_GAME_ICONS = 24;    
    
    /**
     * Works like loadImages but picks a frame grid along with the path. Cases that set 1x1 give a
     * single frame that covers the whole image.
     */
    public static void loadSprites(int[] ids){
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            String path = null;
            // Reset for each id so that a grid from an earlier id never carries over to one that
            // sets none.
            int columns = 1,rows = 1;
            
            switch(id){
                case SPRITE_LANGUAGE:
                    path = imageRoot + "language.png";
                    columns = 6;rows = 1;
                    break;
                case SPRITE_ICONS:
                    path = imageRoot + "icons.png";
                    columns = 13;rows = 1;
                    break;
                case SPRITE_ARROWS:
                     path = imageRoot + "arows.png";
                     // A 2x2 grid gives four frames, so both the width and the height of arows.png
                     // must divide evenly by 2 or createSprite returns null.
                     columns = 2;rows = 2;
                    break;
                case SPRITE_SIPKY:
                     path = imageRoot + "sipky.png";
                     columns = 2;rows = 1;
                    break;
                case SPRITE_BRAKE:
                     path = imageRoot + "brake.png";
                     columns = 2;rows = 1;
                    break;
                case SPRITE_ICON_BUTTON:
                    path = imageRoot + "icon_button.png";
                    columns = 2;rows = 1;
                    break;
                case SPRITE_STAR:
                    path = imageRoot + "hviezda.png";
                    columns = 1;rows = 1;
                    break;
                    
                case SPRITE_CARS1:
                    path = imageRoot + "cars1.png";
                    columns = 1;rows = 1;
                    break;
                case SPRITE_CARS2:
                    path = imageRoot + "cars2.png";
                    columns = 1;rows = 1;
                    break;
                case SPRITE_CARS3:
                    path = imageRoot + "cars3.png";
                    columns = 1;rows = 1;
                    break;
                case SPRITE_CARS4:
                    path = imageRoot + "cars4.png";
                    columns = 1;rows = 1;
                    break;    
                case SPRITE_TRAFIC1:
                    path = imageRoot + "trafic1.png";
                    columns = 1;rows = 1;
                    break;
                case SPRITE_TRAFIC2:
                    path = imageRoot + "trafic2.png";
                    columns = 1;rows = 1;
                    break;
                case SPRITE_TRAFIC3:
                    path = imageRoot + "trafic3.png";
                    columns = 1;rows = 1;
                    break;
                case SPRITE_TRAFIC4:
                    path = imageRoot + "trafic4.png";
                    columns = 1;rows = 1;
                    break;
                case SPRITE_TRAFIC5:
                    path = imageRoot + "trafic5.png";
                    columns = 1;rows = 1;
                    break;    
                case SPRITE_TRAFIC6:
                    path = imageRoot + "trafic6.png";
                    columns = 1;rows = 1;
                    break;
                case SPRITE_TRAFIC7:
                    path = imageRoot + "trafic7.png";
                    columns = 1;rows = 1;
                    break;
                    
                case SPRITE_ZOMBI1:
                    path = imageRoot + "zombi1.png";
                    // Eleven frames side by side: an image 1100 px wide would give frames 100 px
                    // wide.
                    columns = 11;rows = 1;
                    break;
                case SPRITE_ZOMBI2:
                    path = imageRoot + "zombi2.png";
                    columns = 11;rows = 1;
                    break;
                case SPRITE_ZOMBI3:
                    path = imageRoot + "zombi3.png";
                    columns = 11;rows = 1;
                    break;    
                case SPRITE_PARTIKLE:
                    path = imageRoot + "partikle.png";
                    columns = 8;rows = 1;
                    break;   
                case SPRITE_BLOOD:
                    path = imageRoot + "blood.png";
                    columns = 8;rows = 1;
                    break;
                case SPRITE_GAME_ICONS:
                    path = imageRoot + "game_icons.png";
                    columns = 3;rows = 1;
                    break;
            }
            
            // As with images, an unknown id leaves path null and is skipped, and a filled slot is
            // kept. The image read here is used only to build the sprite and is not put in images,
            // so rebuilding a sprite reads the file again.
            if(path!=null){
                if(sprites[id] == null){                    
                    sprites[id] = createSprite(readImage(path),columns,rows);
                }
            }
            
        }
    }
    
    /**
     * Only clears the slots, so the next loadSprites call rebuilds them from their files. Unlike
     * the loaders it indexes sprites directly, so an id outside 0..24 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void releaseSprites(int[] ids){
         for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            sprites[id] = null;
         }
    }
    
    
    public static final int MAX_FONTS = 2;
    public static final int FONT_DEFAULT = 0;
    public static final int FONT_SCORE_NUMBERS = 1;
    /**
     * Indexed by FONT_DEFAULT and FONT_SCORE_NUMBERS and filled by loadFonts. A slot stays null
     * while its image is missing.
     */
    public static BitmapFont[] fonts = new BitmapFont[MAX_FONTS];
    
    /**
     * Builds a font of the ten digits and space with one fixed width for every glyph, chosen by
     * image height. A 22-px-high image gives width 15 for all eleven characters. For a height not
     * listed, every width keeps Java's default of 0.
     */
    private static BitmapFont createFont(Image fontImage){
        char[] chars;
        chars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' ' };
        short[] widths;
        widths = new short[chars.length];
        switch (fontImage.getHeight()) {            
            case 16:
                for (int i = 0; i < chars.length; i++) {
                    widths[i] = 11;
                }
                break;                
            case 22:
                for (int i = 0; i < chars.length; i++) {
                    widths[i] = 15;
                }
                break;
            case 30:
                for (int i = 0; i < chars.length; i++) {
                    widths[i] = 21;
                }
                break;
            case 40:
                for (int i = 0; i < chars.length; i++) {
                    widths[i] = 28;
                }
                break;                
            case 46:
                for (int i = 0; i < chars.length; i++) {
                    widths[i] = 32;
                }
                break;
            case 60:
                for (int i = 0; i < chars.length; i++) {
                    widths[i] = 42;
                }
                break;
        }
        // The last width, at the same index as ' ' in chars, is passed as the final argument, with
        // 0 in the place where loadFonts passes its offset.
        return new BitmapFont(fontImage,chars,widths,0,widths[widths.length-1]);

    }
    
    /**
     * Each font is built only once. While its image is missing the slot stays null and the next
     * call tries again. Ids other than the two cases are skipped, but fonts[id] is read first, so
     * an id outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public static void loadFonts(int[] ids){
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            if(fonts[id]==null){
                 switch (id){
                     case FONT_DEFAULT: {
                        Image fontImage = readImage(imageRoot + "font.png");
                        if (fontImage != null) {
                            // The width tables below go with this character list. ' ' is kept
                            // last, matching the final width that is passed to BitmapFont.
                            char[] chars = new char[] {
                                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 
                                'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 
                                '\u00C1'/*0xE1*/,'\u00C0'/*0xE0*/,'\u00C4'/*0xE4*/
                                ,'\u00C5'/*Å*/,'\u00C2'/*0xE2*/,'\u00C3'/*0xE3*/,'\u00C7'/*0xE7*/
                                ,'\u010C'/*0x10D*/,'\u010E'/*0x10F*/,'\u011A'
                                ,'\u00C9'/*0xE9*/,'\u00C8'/*0xE8*/,'\u00CB'/*0xEB*/
                                ,'\u00CA'/*0xEA*/,'\u00CD'/*0xED*/,'\u00CC'/*0xEC*/
                                ,'\u00CF'/*0xEF*/,'\u00CE'/*0xEE*/,'\u013D'
                                ,'\u0147','\u00D1'/*0xF1*/
                                ,'\u00D3'/*0xF3*/,'\u00D2'/*0xF2*/,'\u00D6'/*0xF6*/
                                ,'\u00D4'/*0xF4*/,'\u00D5'/*0xF5*/,'\u00DA'/*0xFA*/
                                ,'\u00D9'/*0xF9*/,'\u00DC'/*0xFC*/,'\u00DB'/*0xFB*/
                                ,'\u016E','\u00DD'/*0xFD*/,'\u0154'/*0x155*/
                                ,'\u0158','\u015a','\u0160'
                                ,'\u0164'/*0x165*/,'\u017D'/*0x17E*/,
                                '\u00DF'/*0xDF*/,'$','#','&','@','\\','/','€','(',')','%','°',
                                    '+','=','÷','~','^','.',',',':',';',
                                    '\'','"','!','?','¡','¿','_','-',
                                    '0','1','2','3','4','5','6','7','8','9',' '};
                            short[] widths = null;
                            int offset = 0;
                            // The width table and offset are picked by the pixel height of
                            // font.png, so the same code serves each of the six listed heights.
                            // The offset is 1 for heights 10 through 22 and 2 for height 28.
                            switch(fontImage.getHeight()){                                                             
                                case 10: offset = 1;
                                    widths = new short[]{4,4,4,4,3,3,4,4,1,4,4,3,5,4,4,4,4,4,4,3,4,
                                            5,5,5,4,4,4,4,4,4,4,4,4,4,4,3,3,3,3,3,2,2,3,3,3,
                                            4,4,4,4,4,4,4,4,4,4,4,4,5,4,4,4,4,5,4,4,5,5,5,5,
                                            4,4,5,2,2,5,3,5,3,3,5,3,1,1,1,1,2,3,1,4,1,3,3,3,
                                            4,2,4,4,4,4,4,4,4,4,3};
                                    break;
                                case 13: offset = 1;
                                    widths = new short[]{5,5,5,5,5,5,5,5,1,5,5,4,7,5,5,5,5,5,5,5,5,
                                            5,7,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,2,2,3,3,4,
                                            5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,6,7,
                                            4,4,6,3,3,7,3,5,5,5,4,5,1,2,1,2,2,4,1,5,1,5,6,4,
                                            5,2,5,5,5,5,5,5,5,5,4};
                                    break;
                                case 15: offset = 1;
                                    widths = new short[]{9,9,8,9,7,8,9,9,4,5,8,7,11,9,10,8,10,8,7,8,
                                            8,9,12,9,8,8,9,9,9,9,9,9,8,8,9,7,7,7,7,8,5,5,6,6,
                                            8,9,9,9,10,10,10,10,8,8,8,8,9,8,8,8,7,8,8,7,9,8,
                                            10,10,14,6,6,8,5,5,11,6,8,7,7,7,7,3,4,4,4,5,6,3,7,
                                            4,7,8,5,8,6,7,7,9,7,7,7,8,7,6};
                                    break;                                                                        
                                case 19: offset = 1;
                                    widths = new short[]{11,10,10,11,9,9,11,11,4,7,10,8,13,10,12,9,13,
                                            10,9,11,11,11,15,10,10,10,12,11,11,11,11,12,10,10,11,
                                            9,9,9,9,9,6,6,8,7,9,11,11,12,12,12,12,12,11,11,11,
                                            11,11,11,10,10,10,10,10,9,11,10,13,12,18,7,7,11,5,5,
                                            14,7,10,9,9,9,9,4,5,4,5,6,8,4,8,5,9,10,6,10,6,9,9,
                                            11,8,10,9,10,10,8};
                                    break;
                                case 22: offset = 1;
                                    widths = new short[]{12,12,11,12,10,10,12,12,5,7,12,10,15,12,14,11,
                                            14,11,11,12,12,13,17,12,12,11,13,13,12,13,13,12,11,11,
                                            12,10,10,10,10,10,6,7,9,8,11,12,12,13,14,14,14,14,12,
                                            11,12,12,12,12,11,11,10,11,11,11,12,11,15,13,21,9,8,
                                            12,6,6,16,8,11,10,10,11,9,5,5,5,6,6,9,5,9,5,10,11,
                                            7,12,8,10,10,13,10,11,11,10,11,9};
                                    break;
                                case 28: offset = 2;
                                    widths = new short[]{16,15,14,16,12,13,16,15,6,10,15,12,19,15,18,14,
                                            18,15,13,15,15,16,22,15,16,14,16,16,16,16,16,16,14,14,
                                            15,12,13,13,12,12,8,8,12,10,14,15,15,18,17,18,17,18,
                                            16,15,15,15,15,16,14,14,13,14,15,14,15,13,18,17,27,10,
                                            9,15,8,8,21,9,13,12,13,13,12,6,7,6,7,7,11,6,12,6,13,
                                            15,9,15,9,13,13,16,13,14,12,13,14,12};
                                    break;
                            }
                            // As in createFont, the last entry of the chosen table is passed as
                            // the final argument.
                            fonts[id] = new BitmapFont(fontImage,chars,widths,offset,widths[widths.length-1]);
                            
                        }
                        
                        
                    } break;
                    case FONT_SCORE_NUMBERS: {
                        // Score digits come from their own image and use createFont's fixed widths
                        // instead of a table.
                        Image fontImage = readImage(imageRoot + "score_numbers.png");
                        if (fontImage != null) {
                            fonts[id] = createFont(fontImage);
                        }                        
                    } break;
                }
            }
        }
    }
    
    /**
     * Set by setLanguage and empty until then.
     */
    public static String language = "";
    /**
     * texts has a single slot, TEXT_FILE_M.
     */
    public static final int MAX_TEXT_FILES = 1;
    public static final int TEXT_FILE_M = 0;
    
    public static TextTable[] texts = new TextTable[MAX_TEXT_FILES];
    
    /**
     * Folder that text files are read from. setLanguage replaces it.
     */
    private static String langRoot = "/";
    public static void setLanguage(String language){
        GameAssets.language = language;
        // For "en", texts load from "/rider/lang/en/m.csr". Call this before loadTexts, otherwise the
        // path is "/m.csr" at the resource root.
        langRoot = "/rider/lang/" + language + "/";
    }
            
    /**
     * Always reads m.csr from the current langRoot and replaces texts[0], unlike the other
     * loaders, which keep a loaded entry. Calling it again after a new setLanguage therefore
     * switches to that language's table.
     */
    public static void loadTexts(int ii){
        String path = langRoot+"m.csr";
        texts[0] = new TextTable(GameMidlet.instance, path);
    }
    
}
