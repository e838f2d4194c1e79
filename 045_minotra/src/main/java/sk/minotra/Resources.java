/*
 * Keeps a static cache of the game's images, sprite sheets, bitmap fonts and one language data
 * table, each addressed by the int constants declared below. Callers pass arrays of indices to
 * loadImages, loadSprites or loadFonts. A switch maps each index to a resource path under
 * basePath, loadImage reads it, and the result goes into the matching public array only while that
 * slot is still null, so repeated calls never reload. A failed read leaves the slot null, so a
 * later call tries again. setLanguage has to run before loadDataTable, because the table path is
 * built from the langPath it sets.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.c.BitmapFont;
import sk.minotra.d.DataTable;

public final class Resources {

    /**
     * Root prefix for every image, sprite and font path, so names such as "rot.png" resolve to
     * "/rot.png" at the top of the application's resources.
     */
    static private String basePath = "/";

    /************************************
     * OBRAZKY
     ***********************************/
    public static final int IMG_ROT_LOGO = 0;
    public static final int IMG_LOGO_I = 2;
    public static final int IMG_LOGOTYP = 3;
    public static final int IMG_BTN_MENU = 6;
    public static final int IMG_BG_MENU = 4;
    public static final int IMG_BTN_MENU_SELECTOR = 7;

    public static final int IMG_GAME_VALEC = 8;
    public static final int IMG_GAME_BTN_SPIN = 9;
    public static final int IMG_GAME_BTN_LESS = 10;
    public static final int IMG_GAME_BTN_MORE = 11;
    public static final int IMG_GAME_BTN_HOLD = 12;
    public static final int IMG_GAME_BTN_SPIN_INACTIVE = 13;
    public static final int IMG_GAME_BTN_LESS_INACTIVE = 14;
    public static final int IMG_GAME_BTN_MORE_INACTIVE = 15;
    public static final int IMG_GAME_BTN_HOLD_INACTIVE = 16;
    public static final int IMG_GAME_BTN_SPIN_SELECTOR = 17;
    public static final int IMG_GAME_BTN_BTN_LESSMORE_SELECTOR = 18;
    public static final int IMG_GAME_BTN_BTN_HOLD_SELECTOR = 19;
    public static final int IMG_GAME_LISTA_HORNA = 20;
    public static final int IMG_GAME_LISTA_DOLNA = 21;
    public static final int IMG_GAME_WINDOW_SCORE = 22;
    public static final int IMG_GAME_WINDOW_BET = 23;
    public static final int IMG_GAME_PAYLINE_SHADOW = 24;
    public static final int IMG_GAME_PAYLINE_SELECTOR = 25;

    public static final int IMG_GAME_SYMBOL_ZENA_FIALOVA = 26;
    public static final int IMG_GAME_SYMBOL_ZENA_TMAVA = 27;
    public static final int IMG_GAME_SYMBOL_ZENA_CERVENA = 28;
    public static final int IMG_GAME_SYMBOL_ZENA_MODRA = 29;
    public static final int IMG_GAME_SYMBOL_ZENA_ORIG_1 = 30;
    public static final int IMG_GAME_SYMBOL_ZENA_ORIG_2 = 31;
    public static final int IMG_GAME_SYMBOL_ZENA_ORIG_3 = 32;
    public static final int IMG_GAME_SYMBOL_BAR_MODRY = 33;
    public static final int IMG_GAME_SYMBOL_BAR_COER = 34;
    public static final int IMG_GAME_SYMBOL_BAR_FIALOVY = 35;
    public static final int IMG_GAME_SYMBOL_SEDEM_RED = 36;
    public static final int IMG_GAME_SYMBOL_SEDEM_COER = 37;
    public static final int IMG_GAME_SYMBOL_SEDEM_MODRA = 38;
    public static final int IMG_GAME_SYMBOL_WILD = 39;

    public static final int IMG_BTN_MENU_LONG = 40;
    public static final int IMG_BTN_MENU_SELECTOR_LONG = 41;

    /**
     * Holds 42 slots, for indices 0 to 41; loadImageByIndex has no path for indices 1 and 5, so it
     * leaves those two slots untouched.
     */
    public static Image[] images = new Image[42];
    /********************************************/


    /************************************
     * SPRITES
     ***********************************/
    public static final int SPR_LANGUAGES = 0;
    public static final int SPR_MENU_ICONS = 1;
    public static final int SPR_ARROWS = 2;
    public static final int SPR_DIALOG = 3;
    public static final int SPR_GAME_PAYLINE = 4;
    public static final int SPR_GAME_PAYADD = 5;

    /**
     * One slot per SPR_ constant; loadSprites fills a slot and releaseSprites sets it back to
     * null.
     */
    public static Sprite[] sprites = new Sprite[6];
    /********************************************/


    /************************************
     * FONTY
     ***********************************/
    public static final int FNT_MAIN = 0;
    public static final int FNT_NUMBERS = 1;
    public static final int FNT_BLUE = 2;
    public static final int FNT_BLUE_SMALL = 3;
    /**
     * Has five slots for the four FNT_ constants; loadFonts has no case for slot 4 and leaves it
     * as it is.
     */
    public static BitmapFont[] fonts = new BitmapFont[5];


    /**
     * Directory of the current language, rebuilt by setLanguage; until that runs it is "/", so
     * loadDataTable would read "/m.csr".
     */
    private static String langPath = "/";

    /**
     * Code of the last language passed to setLanguage; stays empty until then.
     */
    public static String language = "";

    //datove tabulky

	  public static final int DATA_TABLE_M = 0;
	  /**
	   * Only slot 0 is used, and loadDataTable always writes into it.
	   */
	  public static DataTable[] tables = new DataTable[1];

    /**
     * Returns null instead of throwing: any Throwable from Image.createImage is swallowed, and the
     * caller tells failure apart by the null. The path and a "null" marker go to standard output
     * so a missing resource shows in the console.
     */
    private static Image loadImage(String path) {
        Image img = null;
        try {
        	System.out.println(path);
        	img = Image.createImage(path);
        } catch (Throwable tw) {
        }
        if(img == null){
        	System.out.println("null");
        }
        return img;
    }

    /**
     * Cuts a sheet into a grid of equal frames: frame width is the image width divided by cols,
     * and frame height is the image height divided by rows. For example, a 200x90 image with 4
     * columns and 3 rows gives 50x30 frames. Integer division drops any remainder pixels. A null
     * tileset throws NullPointerException at getWidth; the catch turns that, and any Sprite
     * constructor exception, into a null result.
     */
    private static Sprite createSprite(Image tileset, final int cols, final int rows) {
    Sprite sprite;
        try {
            int tileW = tileset.getWidth() / cols;
            int tileH = tileset.getHeight() / rows;
            sprite = new Sprite(tileset, tileW, tileH);
        } catch (Exception e) {
            sprite = null;
        }
        return sprite;
    }

    /**
     * An index with no case leaves path null, so nothing is loaded and the array is not touched,
     * even for an out-of-range index.
     */
    public static void loadImageByIndex(final int index){
    //nacita zo suboru obrazok vybrany podla zadaneho indexu.
    //path sa riesi unikatne pre kazdy obrazok
    	String path = null;
    	switch(index){
    		case IMG_ROT_LOGO:
        		path = basePath + "rot.png";
        		break;
   		case IMG_LOGO_I:
      		path = basePath + "i.png";
      		break;
   		case IMG_BTN_MENU:
      		path = basePath + "btn_menu.png";
      		break;
   		case IMG_BG_MENU:
      		path = basePath + "bg-menu.png";
      		break;
   		case IMG_BTN_MENU_SELECTOR:
      		path = basePath + "btn_menu_selector.png";
      		break;
   		case IMG_LOGOTYP:
      		path = basePath + "logo.png";
      		break;

   		case IMG_GAME_VALEC:
      		path = basePath + "valec.png";
      		break;
   		case IMG_GAME_BTN_SPIN:
      		path = basePath + "btn_spin.png";
      		break;
   		case IMG_GAME_BTN_LESS:
      		path = basePath + "btn_less.png";
      		break;
   		case IMG_GAME_BTN_MORE:
      		path = basePath + "btn_more.png";
      		break;
   		case IMG_GAME_BTN_HOLD:
      		path = basePath + "btn_hold.png";
      		break;
   		case IMG_GAME_BTN_SPIN_INACTIVE:
      		path = basePath + "btn_spin_inactive.png";
      		break;
   		case IMG_GAME_BTN_LESS_INACTIVE:
      		path = basePath + "btn_less_inactive.png";
      		break;
   		case IMG_GAME_BTN_MORE_INACTIVE:
      		path = basePath + "btn_more_inactive.png";
      		break;
   		case IMG_GAME_BTN_HOLD_INACTIVE:
      		path = basePath + "btn_hold_inactive.png";
      		break;
   		case IMG_GAME_BTN_SPIN_SELECTOR:
      		path = basePath + "btn_spin_selector.png";
      		break;
   		case IMG_GAME_BTN_BTN_LESSMORE_SELECTOR:
      		path = basePath + "btn_less_more_selector.png";
      		break;
   		case IMG_GAME_BTN_BTN_HOLD_SELECTOR:
      		path = basePath + "btn_hold_selector.png";
      		break;
   		case IMG_GAME_LISTA_HORNA:
      		path = basePath + "lista-horna.png";
      		break;
   		case IMG_GAME_LISTA_DOLNA:
      		path = basePath + "lista-dolna.png";
      		break;
   		case IMG_GAME_WINDOW_SCORE:
      		path = basePath + "window_score.png";
      		break;
   		case IMG_GAME_WINDOW_BET:
      		path = basePath + "window_bet.png";
      		break;
   		case IMG_GAME_PAYLINE_SHADOW:
      		path = basePath + "bg-shadow.png";
      		break;
   		case IMG_GAME_PAYLINE_SELECTOR:
      		path = basePath + "payline_selector.png";
      		break;

   		case IMG_GAME_SYMBOL_ZENA_FIALOVA:
      		path = basePath + "symbol_zena1.png";
      		break;
   		case IMG_GAME_SYMBOL_ZENA_TMAVA:
      		path = basePath + "symbol_zena2.png";
      		break;
   		case IMG_GAME_SYMBOL_ZENA_CERVENA:
      		path = basePath + "symbol_zena3.png";
      		break;
   		case IMG_GAME_SYMBOL_ZENA_MODRA:
      		path = basePath + "symbol_zena4.png";
      		break;
   		case IMG_GAME_SYMBOL_ZENA_ORIG_1:
      		path = basePath + "symbol_zena5a.png";
      		break;
   		case IMG_GAME_SYMBOL_ZENA_ORIG_2:
      		path = basePath + "symbol_zena5b.png";
      		break;
   		case IMG_GAME_SYMBOL_ZENA_ORIG_3:
      		path = basePath + "symbol_zena5c.png";
      		break;
   		case IMG_GAME_SYMBOL_BAR_MODRY:
      		path = basePath + "symbol_bar1.png";
      		break;
   		case IMG_GAME_SYMBOL_BAR_COER:
      		path = basePath + "symbol_bar2.png";
      		break;
   		case IMG_GAME_SYMBOL_BAR_FIALOVY:
      		path = basePath + "symbol_bar3.png";
      		break;
   		case IMG_GAME_SYMBOL_SEDEM_RED:
      		path = basePath + "symbol_sedem1.png";
      		break;
   		case IMG_GAME_SYMBOL_SEDEM_COER:
      		path = basePath + "symbol_sedem2.png";
      		break;
   		case IMG_GAME_SYMBOL_SEDEM_MODRA:
      		path = basePath + "symbol_sedem3.png";
      		break;
   		case IMG_GAME_SYMBOL_WILD:
      		path = basePath + "symbol_wild.png";
      		break;

   		case IMG_BTN_MENU_LONG:
      		path = basePath + "btn_menu_long.png";
      		break;
   		case IMG_BTN_MENU_SELECTOR_LONG:
      		path = basePath + "btn_menu_selector_long.png";
      		break;

    	}
    	// Loads a slot only while it is empty, which makes calls for an already loaded image cheap
    	// and lets a slot that failed before be retried.
    	if(path != null){
    		if(images[index] == null){
    			images[index] = loadImage(path);
    		}
    	}
    }

    /**
     * Indices are loaded one after another in array order; duplicates are harmless because the
     * second call finds the slot already filled.
     */
    public static void loadImages(int[] toladd){
    //naplni pole images obrazkami. iba tymi, ktore su zadane v toladd
    	for(int i = 0; i < toladd.length; i++){
    		loadImageByIndex(toladd[i]);
    	}
    }

    /**
     * Works like loadImages, but each case also fixes the grid used to slice the sheet. For
     * example, SPR_MENU_ICONS is a strip of 10 frames in one row.
     */
    public static void loadSprites(int[] toladd){
    	for(int i = 0; i < toladd.length; i++){
    		int index = toladd[i];
    		String path = null;
    		// Default grid of 1x1, so a sheet without its own settings would become one frame.
    		int rows = 1;
    		int columns = 1;

    		switch(index){
        		case SPR_LANGUAGES:
            		path = basePath + "language.png";
            		columns = 4;
            		rows = 3;
            		break;
        		case SPR_MENU_ICONS:
            		path = basePath + "icons.png";
            		columns = 10;
            		rows = 1;
            		break;
        		case SPR_ARROWS:
            		path = basePath + "sipky.png";
            		columns = 1;
            		rows = 2;
            		break;
        		case SPR_DIALOG:
            		path = basePath + "dialog.png";
            		columns = 3;
            		rows = 3;
            		break;
        		case SPR_GAME_PAYADD:
            		path = basePath + "less_more.png";
            		columns = 2;
            		rows = 1;
            		break;
        		case SPR_GAME_PAYLINE:
            		path = basePath + "payline.png";
            		columns = 7;
            		rows = 1;
            		break;
    		}

        	// An unknown index leaves path null and is skipped. When the image read fails,
        	// createSprite gets null and returns null, so the slot stays empty and can be retried.
        	if(path != null){
        		if(sprites[index] == null){
        			sprites[index] = createSprite(loadImage(path), columns, rows);
        		}
        	}
    	}
    }

	/**
	 * After a slot is cleared, the next loadSprites call for that index reads the sheet again. An
	 * index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	public static void releaseSprites(int[] toRelease){
	//zo zoznamu sprites odstrani zadane sprity
		for(int i=0; i < toRelease.length; i++){
			sprites[toRelease[i]] = null;
		}
	}


    /**
     * Builds a font whose glyph widths are chosen by the bitmap's height, so one call covers
     * several pixel sizes of the same sheet. The height must be one of the listed cases; any other
     * leaves charWidths null, and the constructor call below then throws NullPointerException.
     */
    private static BitmapFont createFont(Image fontBitmap) {
        // Glyph order of the sheet: 113 entries, ending with the space. Each widths array below
        // gives one width per entry in the same order, and '.' appears twice, so it has two width
        // positions.
        final char[] chars = {
            'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
            'Ã','Å','Á','À','Â','Ä','Ç','Č','Ď','Ě',
            'Ê','Ë','É','È','Ï','Î','Í','Ì',
            'Ľ',
            'Ñ',
            'Ň',
            'Ô','Õ','Ö','Ó','Ò',
            'Ü','Û','Ů','Ú','Ù','Ŕ','Ř','Š','Ś','Ť','Ý','Ž','ß',
            '$','#','&','*','@','\\','[','(','{','}',')',']','|','—','÷','%','<','>','+','-','=','~','^','_', '.', ';',',','.',':','"','\'','!','?','0','1','2','3','4','5','6','7','8','9', 'Đ', '/', '¡', '¿', ' '
        };

        short[] charWidths = null;
        int offset = 0;
        // The height also selects offset: 0 for the 9- and 12-pixel sheets, and 1 for the 16-, 19-
        // and 24-pixel ones.
        switch (fontBitmap.getHeight()) {
            case 9:
                offset = 0;
                charWidths = new short[]{5,5,5,6,4,4,6,6,2,4,5,4,7,6,6,5,6,5,5,6,6,5,8,5,6,5,6,6,6,6,6,6,6,5,6,4,4,4,4,4,4,3,3,3,4,6,6,6,6,7,6,6,6,6,6,6,6,5,5,5,5,6,6,5,5,5,4,6,5,7,4,3,3,4,4,3,3,2,9,6,7,5,5,6,3,5,6,5,5,2,3,2,2,2,4,2,2,4,5,3,4,4,5,4,5,4,5,5,7,4,2,3,4
                };
                break;
            case 12:
                offset = 0;
                charWidths = new short[]{7,5,6,7,5,5,7,6,2,4,6,5,8,6,8,5,8,5,5,6,6,7,10,6,6,6,8,7,7,7,7,6,7,6,7,5,5,5,5,5,4,4,3,3,5,6,6,8,8,8,8,8,6,6,6,6,6,5,5,5,5,6,6,6,5,5,5,8,5,9,5,3,3,4,4,3,3,2,11,6,9,6,6,6,4,6,7,6,6,2,2,3,2,2,4,2,2,5,6,3,5,6,6,5,6,5,6,6,8,6,2,4,4
                };

                break;

            case 16:
                offset = 1;
                charWidths = new short[]{8,6,8,7,6,5,9,7,3,4,7,5,10,9,10,6,10,6,6,6,7,8,12,8,7,8,9,9,9,10,9,9,8,7,8,5,6,5,5,6,5,4,4,3,4,9,9,9,11,9,10,10,7,7,8,7,7,6,7,6,6,6,7,7,7,6,7,9,5,10,6,4,3,3,3,3,3,2,9,6,11,7,6,7,3,7,6,8,8,2,3,3,3,2,4,2,2,5,7,4,6,6,7,7,6,7,7,6,8,6,3,4,6
                };
                break;

            case 19:
                offset = 1;
                charWidths = new short[]{11,7,10,9,7,7,12,9,3,6,9,6,13,12,12,7,12,8,8,7,10,11,16,10,9,8,11,12,12,12,12,12,10,10,10,7,7,7,7,7,6,5,4,4,6,11,11,12,12,13,12,13,9,9,9,9,9,7,9,8,8,8,9,9,9,8,10,11,6,12,8,4,4,5,5,4,4,3,10,9,13,9,8,9,4,9,9,9,10,3,4,4,3,3,5,3,3,6,9,4,8,8,9,8,8,8,9,8,10,8,3,5,7
                };
                break;

            case 24:
                offset = 1;
                charWidths = new short[]{14,8,12,11,8,7,14,11,3,7,11,6,16,13,15,8,15,10,9,9,11,12,19,12,11,11,13,13,14,14,15,14,11,11,11,10,7,8,8,8,8,6,4,5,6,13,13,15,15,15,15,14,11,11,11,11,11,9,9,10,9,9,11,11,10,9,11,12,8,15,10,5,4,5,5,4,5,3,12,10,16,10,9,10,5,10,11,11,11,4,5,4,3,4,6,3,4,7,10,6,9,9,11,10,9,11,10,9,13,10,3,7,8
                };
                break;

        }
        // The last width belongs to the trailing space and is passed as the final argument. For a
        // 9-pixel sheet that value is 4.
        BitmapFont font = new BitmapFont(fontBitmap, chars, charWidths, offset, charWidths[charWidths.length - 1]);
        return font;
    }
    
    /**
     * Same glyph list as createFont, but with width tables for the 24- and 34-pixel sheets that
     * loadFonts tries when the plain font image fails to load. Its 24-pixel table is not identical
     * to the one in createFont. Any other height leaves charWidths null, and the last-element read
     * throws.
     */
    private static BitmapFont createFont32(Image fontBitmap) {
        final char[] chars = {
            'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
            'Ã','Å','Á','À','Â','Ä','Ç','Č','Ď','Ě',
            'Ê','Ë','É','È','Ï','Î','Í','Ì',
            'Ľ',
            'Ñ',
            'Ň',
            'Ô','Õ','Ö','Ó','Ò',
            'Ü','Û','Ů','Ú','Ù','Ŕ','Ř','Š','Ś','Ť','Ý','Ž','ß',
            '$','#','&','*','@','\\','[','(','{','}',')',']','|','—','÷','%','<','>','+','-','=','~','^','_', '.', ';',',','.',':','"','\'','!','?','0','1','2','3','4','5','6','7','8','9', 'Đ', '/', '¡', '¿', ' '
        };
        short[] charWidths = null;
        int offset = 0;
        // The 34-pixel case uses offset 2; the 24-pixel case uses 1.
        switch (fontBitmap.getHeight()) {
            case 24:
                offset = 1;
                charWidths = new short[]{14,9,11,11,8,7,14,11,3,7,11,6,16,13,15,8,15,10,9,9,11,12,19,12,11,11,13,13,14,14,14,14,12,11,12,8,8,8,8,8,7,6,5,5,6,13,13,15,15,15,15,15,11,10,11,11,11,9,9,10,9,9,11,11,10,9,11,12,8,15,10,5,4,5,5,4,5,3,12,10,16,9,10,10,5,10,11,11,11,4,5,4,3,4,6,4,3,7,10,6,9,9,11,10,9,11,10,9,13,10,3,7,9
                };
                break;
                
                case 34:
                offset = 2;
                charWidths = new short[]{19,13,16,16,11,12,20,15,4,9,16,10,22,18,21,13,21,13,13,12,16,17,27,16,16,15,19,20,20,19,20,20,16,17,16,11,12,11,11,12,9,10,8,7,9,18,19,21,21,21,21,21,15,15,16,15,16,12,13,14,13,12,17,15,14,13,15,17,12,21,14,7,6,7,7,6,7,4,18,15,22,14,13,15,7,14,15,14,15,5,7,6,5,5,9,5,4,10,15,7,14,13,15,14,13,16,13,14,18,13,4,10,12
                };
                break;


        }
        // As in createFont, the final argument is the width of the trailing space.
        BitmapFont font = new BitmapFont(fontBitmap, chars, charWidths, offset, charWidths[charWidths.length - 1]);
        return font;
    }

    /**
     * Loads each requested font unless its slot already holds one. Each case tries its own file
     * names and width tables, and an image that fails to load leaves the slot null.
     */
    public static void loadFonts(int[] toladd){
    	for(int i = 0; i < toladd.length; i++){
    		int index = toladd[i];
    		
    		// Skips fonts already in the cache, so reloading a list that overlaps an earlier one
    		// costs nothing.
    		if(fonts[index] != null){
    			continue;
    		}
    		
    		Image fontimg;
    		
    		switch(index){
    			// Reads the plain sheet with createFont first. If that image is missing, it falls
    			// back to the "32" sheet, which createFont32 handles.
    			case FNT_BLUE:
    				fontimg = loadImage(basePath + "fontBlue.png");
    				if(fontimg != null){
    					fonts[index] = createFont(fontimg);
    				}else{
    					// The fallback runs only when fontBlue.png could not be read; a font that
    					// loaded with an unexpected height throws instead of falling back.
    					fontimg = loadImage(basePath + "fontBlue32.png");
    					if(fontimg != null){
    						fonts[index] = createFont32(fontimg);
    					}
    				}
    				break;
    			case FNT_BLUE_SMALL:
    				fontimg = loadImage(basePath + "fontBlueSmall.png");
    				if(fontimg != null){
        				fonts[index] = createFont(fontimg);
    				}else{
    					fontimg = loadImage(basePath + "fontBlueSmall32.png");
    					if(fontimg != null){
    						fonts[index] = createFont32(fontimg);
    					}
    				}
    				break;
    			// The main font has no fallback sheet, so if fontMain.png is missing the slot
    			// stays null.
    			case FNT_MAIN:
    				fontimg = loadImage(basePath + "fontMain.png");
    				if(fontimg != null){
        // A shorter glyph list of 89 entries: it drops 'ß', the digits and symbols such as '$',
        // '#', '&' and the brackets. This is why the width tables below are shorter than
        // createFont's.
        final char[] chars = {
            'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
            'Ã','Å','Á','À','Â','Ä','Ç','Č','Ď','Ě',
            'Ê','Ë','É','È','Ï','Î','Í','Ì',
            'Ľ',
            'Ñ',
            'Ň',
            'Ô','Õ','Ö','Ó','Ò',
            'Ü','Û','Ů','Ú','Ù','Ŕ','Ř','Š','Ś','Ť','Ý','Ž',
            '—','÷','%','<','>','+','-','=','~','^','_', '.', ';',',','.',':','"','\'','!','?',
            'Đ', '/', '¡', '¿', ' '};
        
        short[] charWidths = null;
        int offset = 0;
        // Supported heights are 12, 16, 20, 35 and 48, with offset 1 only for the two largest. Any
        // other height leaves charWidths null, and the constructor line throws.
        switch (fontimg.getHeight()) {
            case 12:
                offset = 0;
                charWidths = new short[]{7,5,6,7,5,5,7,6,2,4,6,5,8,6,8,5,8,5,5,6,6,7,10,6,6,6,8,7,7,7,7,6,7,6,7,5,5,5,5,5,4,4,3,3,5,6,6,8,8,8,8,8,6,6,6,6,6,5,5,5,5,6,6,6,11,6,9,6,6,6,4,6,7,6,6,2,2,3,2,2,4,2,2,5,8,6,2,4,4};
                break;

            case 16:
                offset = 0;
                charWidths = new short[]{7,7,7,8,6,7,7,8,3,5,8,8,9,9,10,6,11,6,8,7,8,8,12,8,9,8,8,8,8,8,7,8,7,8,8,7,7,7,7,7,5,6,6,4,9,9,9,11,11,12,12,12,8,7,8,7,8,6,7,8,8,8,9,9,14,7,7,7,7,8,6,7,6,7,8,3,4,3,3,3,4,4,4,7,9,7,3,7,5};
                break;

            case 20:
                offset = 0;
                charWidths = new short[]{9,8,8,8,8,7,9,9,4,6,9,10,10,11,13,7,13,8,9,10,9,9,14,11,10,10,10,9,9,9,10,9,8,9,10,9,9,8,8,9,5,7,5,7,9,12,10,13,14,13,14,14,9,9,9,9,9,7,8,9,9,10,10,11,17,9,9,8,9,8,7,9,8,9,10,3,3,3,3,3,5,4,4,9,10,8,3,9,7};
                break;

            case 35:
                offset = 1;
                charWidths = new short[]{13,14,14,14,13,11,13,15,4,10,14,17,16,18,22,11,23,11,14,16,15,15,24,16,16,17,14,15,14,15,15,15,14,14,17,13,13,13,13,13,8,11,10,10,17,18,18,22,22,22,22,23,14,14,14,14,15,12,13,16,14,17,17,16,29,13,14,13,14,14,11,14,13,13,15,5,5,5,4,5,8,5,3,15,16,13,3,14,10};
                break;

            case 48:
                offset = 1;
                charWidths = new short[]{19,18,18,18,17,15,18,20,5,13,18,21,21,24,28,16,29,15,18,22,19,18,34,22,22,22,19,19,19,19,19,19,18,18,23,18,17,17,17,17,10,15,13,15,20,24,24,29,29,30,29,30,18,20,19,19,19,15,18,20,18,21,21,22,37,18,17,18,17,18,14,18,16,19,20,5,5,5,5,5,10,5,5,20,23,17,5,19,14};
                break;


        }
        
        // The final argument is the width of the trailing space, for example 4 for the 12-pixel
        // sheet.
        fonts[index] = new BitmapFont(fontimg, chars, charWidths, offset, charWidths[charWidths.length - 1]);
    				}
    				break;
    			// A digits-only font; a missing image skips to the next requested index through
    			// continue.
    			case FNT_NUMBERS:
    				fontimg = loadImage(basePath + "fontNumbers.png");
    				if(fontimg == null){
    					continue;
    				}
        	        final char[] chars = {
        	            '0','1','2','3','4','5','6','7','8','9',' '
        	        };
        	        short[] charWidths = null;
        	        int offset = 0;
        	        // Heights 8, 10 and 14 each map straight to one width table, with offsets 0, 1
        	        // and 2.
        	        switch(fontimg.getHeight()){
        	        case 5:
        	        	// The 5-pixel sheets come in two widths, so the image width picks the
        	        	// table. Any other width leaves charWidths null.
        	        	switch(fontimg.getWidth()){
        	        	case 37:
        	                offset = 0;
        	        		final short[] charWidths1 = {4,2,4,4,4,4,4,4,4,4,2};
        	        		charWidths = charWidths1;
        	        		break;
        	        	case 46:
                            offset = 0;
        	        		final short[] charWidths2 = {5,2,5,5,5,5,5,5,5,5,2};
        	        		charWidths = charWidths2;
        	        		break;
        	        	default:
        	        		break;
        	        	}
        	        	break;
        	        case 8:
                        offset = 0;
        	        	final short[] charWidths2 = {6,3,7,7,7,7,7,7,7,7,3};
        	        	charWidths = charWidths2;
        	        	break;
        	        case 10:
                        offset = 1;
        	        	final short[] charWidths3 = {8,4,8,7,8,7,7,8,7,7,4};
        	        	charWidths = charWidths3;
        	        	break;
        	        case 14:
                        offset = 2;
        	        	final short[] charWidths4 = {10,4,10,9,10,10,10,10,10,10,5};
        	        	charWidths = charWidths4;
        	        	break;
    	        default:
    	        	break;
        	        }
        	        // Unlike the other fonts, the final argument here is the width of '0'
        	        // (charWidths[0]), not the width of the space. A sheet size with no matching
        	        // case reaches this line with charWidths null and throws.
        	        fonts[index] = new BitmapFont(fontimg, chars, charWidths, offset, charWidths[0]);
    				break;
    		
    		}
    	}
    }


    

    /**
     * Stores the code and derives the directory used by loadDataTable. For example, "sk" gives
     * langPath "/lang/sk/".
     */
    public static void setLanguage(final String lang){
    //nastavi language = lang a podla toho nastavi aj cestu k tej lang
    	language = lang;
    	langPath = "/lang/" + lang + "/";
    }

	  /**
	   * Always stores into tables[0], the DATA_TABLE_M slot, and replaces any table loaded there
	   * before. Calling it again after setLanguage switches the table to the new language.
	   */
	  public static void loadDataTable(final int index){
	  //nacita datovu tabulku m.csr z cesty aktualneho jazyka
		  String path = langPath + "m.csr";
		    tables[0] = new DataTable(AppContext.context, path);
	  }
}
