/*
 * Caches a MIDP game's images, sprites and fonts, plus one language data file, in fixed-size
 * static arrays indexed by numeric ids. Each load method maps an id to a resource path through a
 * switch and fills an empty slot. It skips ids with no case, and a failed load leaves the slot
 * null. Unload methods only null slots, so the objects can be collected once nothing else refers
 * to them. setLanguage should run before loadCsrData, because it sets the directory that the data
 * file is read from. Each font picks its glyph width table from the height of its image.
 */
package sk.minotra;

import java.util.Calendar;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.data.DataFile;
import sk.minotra.graphics.Font;

public final class ResourceManager 
{
	   
        /**
         * Root of the classpath resources; secondaryPath is given the same value in the static
         * block, and some assets are built from it instead.
         */
        private static String basePath;
        private static String secondaryPath;
        

        /**
         * Slots for loadImage ids 0 to 32; id 1 has no case in loadImage, so its slot stays null.
         */
        public static Image[] images;
        /**
         * Slots for sprite ids 0 to 11; only ids 0 to 3 and 8 to 10 have a file in loadSprites.
         */
        public static Sprite[] sprites;
        /**
         * Slot 0 holds the main text font and slot 1 the game font with digits and a few signs.
         */
        public static Font[] fonts;

        /**
         * Directory of the language data, "/" until setLanguage replaces it.
         */
        private static String langPath;
        /**
         * A single slot, which loadCsrData overwrites on each call.
         */
        public static DataFile[] csrFiles;

	/**
	 * True only when setLanguage received exactly "ru"; the comparison is case-sensitive.
	 */
	public static boolean russian;

	/**
	 * Runs once when the class loads; the array sizes cap the ids, so an image id of 33 or more
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static 
        {
            basePath = "/";
            secondaryPath = basePath;

            images =  new Image[33];
            sprites = new Sprite[12];
            fonts =   new Font[2];

            langPath = "/";
            csrFiles = new DataFile[1];
	}
	
	// Reads the current day and month; the values are not used.
	public static void readCalendar () 
        {
            Calendar calendar = Calendar.getInstance();
            calendar.get(Calendar.DAY_OF_MONTH);
            calendar.get(Calendar.MONTH);
        }

	/**
	 * Prints the path, then catches any Throwable from createImage, including OutOfMemoryError,
	 * and returns null after printing "null"; callers must expect null.
	 */
	private static Image loadImageFile (String name) {
		Image image = null;
                try{ System.out.println(name);
		image = Image.createImage(name); } catch (Throwable t) { }
                if (image == null) System.out.println("null");
		
		return image;
                
	}	
	
	/**
	 * Frame size uses integer division, e.g. a 96x96 MnuDialog image split 3x3 gives 32x32 frames.
	 * A null image, or frames that do not divide the image evenly, raise exceptions that are
	 * caught here, so the result is null.
	 */
	private static Sprite createSprite (Image image, int imageCols, int imageRows) 
        {
		Sprite sprite = null;
		try {
			int width = image.getWidth() / imageCols;
			int height = image.getHeight() / imageRows;
			sprite = new Sprite (image, width, height);
		}
		catch (Exception e) { };
		return sprite;
	}
	
	public static void loadImage (int id) 
        {
		String name = null;		
		
		// Ids with no case leave name null, so nothing is loaded for them.
		switch (id) {
		
			case 0:
				name = basePath + "rot.png";
				break;
			case 2:
				name = basePath + "lang_en.png";
				break;
			case 3:
				name = basePath + "lang_de.png";
				break;
			case 4:
				name = basePath + "lang_fr.png";
				break;
			case 5:
				name = basePath + "lang_it.png";
				break;
			case 6:
				name = basePath + "lang_es.png";
				break;
			case 7:
				name = basePath + "lang_pt.png";
				break;
			case 8:
				name = secondaryPath + "MnuBg.png";
				break;
			case 9:
				name = basePath + "MnuBgTitle.png";
				break;
			case 10:
				name = basePath + "MnuHand.png";
				break;
			case 11:
				name = basePath + "Gam2BonusTime.png";
				break;
			case 12:
				name = secondaryPath + "Gam3Bg.png";
				break;
			case 13:
				name = secondaryPath + "Gam3Selector.png";
				break;
			case 14:
				name = secondaryPath + "Gam3BonusBomb.png";
				break;
			case 15:
				name = basePath + "GamIcoScore.png";
				break;
			case 16:
				name = basePath + "GamIcoLevel.png";
				break;
			case 17:
				name = basePath + "GamIcoPause.png";
				break;
			case 18:
				name = basePath + "GamIcoTime.png";
				break;
			case 19:
				name = basePath + "GamIcoLife.png";
				break;
			case 20:
				name = basePath + "ucitelka.png";
				break;
			case 21:
				name = basePath + "bbIconMenu.png";
				break;
			case 22:
				name = basePath + "bbIconBack.png";
				break;
                        case 23:
				name = basePath + "p1.png";
				break;
                        case 24:
				name = basePath + "p2.png";
				break;
                        case 25:
				name = basePath + "p3.png";
				break;
                        case 26:
				name = basePath + "p4.png";
				break;
                        case 27:
				name = basePath + "p5.png";
				break;
                        case 28:
				name = basePath + "p6.png";
				break;
                        case 29:
				name = basePath + "p7.png";
				break;
                        case 30:
				name = basePath + "p8.png";
				break;
                        case 31:
				name = basePath + "p9.png";
				break;
                        case 32:
				name = basePath + "kladka.png";
				break;
		}
		
		// An image already loaded is kept, so reloading needs unloadImage first; a failed load
		// leaves the slot null and a later call tries again.
		if (name != null && images[id] == null)
        {
		    images[id] = loadImageFile (name);
		}
	}
	
	public static void unloadImage (int id) 
        {
        images[id] = null;
	}
	
	/**
	 * Duplicate ids are harmless, because the second call finds the slot filled and skips it.
	 */
	public static void loadImages (int[] ids) 
        {
		for (int i = 0; i < ids.length; i++) 
        {
		    loadImage (ids[i]);
		}
	}
	
	/**
	 * Nulls each listed slot directly; an id outside 0 to 32 throws.
	 */
	public static void unloadImages (int[] ids) 
        {
		for (int i = 0; i < ids.length; i++) {
			images[ids[i]] = null;
		}
	}
	
	public static void loadSprites (int[] ids) {
		for (int i = 0; i < ids.length; i++) {

			int id = ids[i];

			String name = null;
			// A 1x1 grid is the default, but an id with no case never reaches createSprite because
			// name stays null.
			int imageCols = 1;
			int imageRows = 1;
			
			switch (id) {

				case 0:
					name = basePath + "MnuButton.png";
					imageCols = 3;
					imageRows = 1;
					break;
				case 1:
					name = basePath + "MnuIcons.png";
					imageCols = 9;
					imageRows = 1;
					break;
				case 2:
					name = basePath + "MnuDialog.png";
					imageCols = 3;
					imageRows = 3;
					break;
				case 3:
					name = basePath + "MnuArrwUpDown.png";
					imageCols = 2;
					imageRows = 1;
					break;
				case 8:
					name = basePath + "Gam2Explosion.png";
					imageCols = 6;
					imageRows = 1;
					break;
				case 9:
					name = secondaryPath + "Gam3Quads.png";
					imageCols = 4;
					imageRows = 5;
					break;
				case 10:
					name = secondaryPath + "Gam3BonusMulti.png";
					imageCols = 5;
					imageRows = 1;
					break;
			}

			// If the file fails to load, createSprite receives null and returns null, so the slot
			// stays empty and a later call retries.
			if (name != null && sprites[id] == null) 
            {
				sprites[id] = createSprite (loadImageFile(name), imageCols, imageRows);
			}
		}
	}
	
	public static void unloadSprites (int[] ids) 
    {
		for (int i = 0; i < ids.length; i++) 
        {
			sprites[ids[i]] = null;
		}
	}
	
	public static void loadFont (int id) 
    {
		// A cached font is returned as is; unloadFont must be called before a different image can
		// be loaded.
		if (fonts[id] != null) return;
		
		switch (id) 
        {
			case 0: 
                {
				Image image = loadImageFile (basePath + "fontMain.png");
				if (image != null) 
                {
                    
					// Glyphs appear in this order along the font strip, and widths[i] below is the
					// pixel width of chars[i], so both arrays must stay aligned index for index.
					char[] chars = { 'A', '\u00C6', 'B', 'C', 'D', '\u00D0', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u00C1', '\u00C0', '\u00C4', '\u00C5', '\u00C2', '\u00C3', '\u00C7', '\u010C', '\u010E', '\u00C9', '\u00C8', '\u00CB', '\u00CA', '\u00CD', '\u00CC', '\u00CF', '\u00CE', '\u013D', '\u0147', '\u00D1', '\u00D3', '\u00D2', '\u00D6', '\u00D4', '\u00D5', '\u00DA', '\u00D9', '\u00DC', '\u00DB', '\u016E', '\u00DD', '\u0154', '\u0158', '\u015A', '\u0160', '\u0164', '\u017D', '\u00DF', 'a', '\u00E6', 'b', 'c', 'd', '\u00F0', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '\u00E1', '\u00E0', '\u00E4', '\u00E5', '\u00E2', '\u00E3', '\u00E7', '\u010D', '\u010F', '\u00E9', '\u00E8', '\u00EB', '\u00EA', '\u00ED', '\u00EC', '\u00EF', '\u00EE', '\u013E', '\u0148', '\u00F1', '\u00F3', '\u00F2', '\u00F6', '\u00F4', '\u00F5', '\u00FA', '\u00F9', '\u00FC', '\u00FB', '\u016F', '\u00FD', '\u0155', '\u0159', '\u015B', '\u0161', '\u0165', '\u017E', '\u00DF', '&', '@', '\\', '%', '+', '=', '\u00F7', '-', '.', ',', ':', '\'', '\u201C', '!', '?', '\u00A1', '\u00BF', '_', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '|', '\u00A9', '\u0119', '(', ')', '/' };
					short[] widths = null;
					
					int spacing = 0;
					
					switch (image.getHeight()) {
					
						case 12:
							// Only the 12-pixel font adds 1 pixel of spacing between glyphs; the
							// other heights keep 0.
							spacing = 1;
							widths = new short[] { 5, 8, 4, 5, 4, 4, 4, 4, 5, 3, 1, 3, 3, 4, 7, 4, 5, 4, 6, 5, 3, 5, 4, 5, 7, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 5, 5, 5, 3, 3, 5, 4, 4, 4, 7, 4, 4, 4, 4, 4, 3, 5, 4, 2, 2, 4, 1, 5, 4, 4, 4, 4, 3, 3, 3, 4, 5, 7, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 6, 4, 4, 4, 4, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 4, 4, 4, 5, 7, 3, 6, 3, 4, 3, 2, 1, 1, 1, 1, 3, 1, 3, 1, 3, 5, 4, 2, 4, 3, 4, 3, 4, 3, 4, 4, 1, 6, 0, 2, 2, 3 };
							break;
							
						case 14:
							widths = new short[] { 7, 10, 6, 6, 6, 7, 6, 6, 7, 7, 2, 6, 7, 6, 9, 7, 7, 6, 8, 6, 5, 8, 7, 7, 10, 6, 7, 6, 7, 7, 7, 8, 8, 7, 6, 6, 7, 6, 6, 6, 5, 3, 3, 6, 5, 6, 6, 6, 8, 8, 7, 7, 7, 6, 6, 7, 7, 6, 7, 7, 7, 5, 6, 7, 6, 6, 6, 9, 6, 6, 6, 6, 6, 5, 6, 5, 3, 4, 6, 3, 8, 6, 6, 6, 6, 4, 4, 4, 6, 6, 8, 6, 6, 6, 6, 6, 6, 6, 5, 6, 6, 6, 8, 6, 6, 6, 6, 3, 3, 6, 5, 5, 6, 5, 7, 6, 6, 7, 6, 6, 6, 5, 6, 5, 6, 5, 5, 5, 5, 6, 6, 6, 8, 8, 4, 8, 5, 5, 6, 4, 3, 3, 2, 2, 5, 2, 4, 2, 4, 7, 6, 4, 6, 5, 6, 5, 5, 6, 6, 6, 2, 8, 0, 3, 3, 4 };
							break;
							
						case 29:
							widths = new short[] { 17, 24, 13, 15, 15, 16, 13, 14, 16, 15, 4, 13, 15, 13, 19, 15, 17, 13, 19, 15, 12, 17, 15, 17, 24, 16, 16, 13, 16, 16, 17, 16, 17, 17, 15, 15, 15, 12, 13, 13, 12, 6, 6, 12, 10, 13, 14, 15, 17, 17, 17, 17, 17, 15, 14, 14, 15, 14, 16, 15, 15, 12, 12, 16, 14, 13, 13, 22, 13, 13, 14, 14, 14, 11, 13, 13, 6, 8, 13, 5, 20, 13, 14, 14, 14, 10, 10, 9, 13, 14, 21, 15, 14, 13, 14, 13, 13, 14, 13, 13, 12, 13, 18, 14, 14, 14, 7, 6, 12, 10, 9, 13, 13, 14, 14, 14, 14, 14, 14, 13, 13, 12, 13, 13, 13, 10, 11, 11, 11, 15, 12, 13, 17, 19, 10, 18, 12, 12, 12, 8, 6, 6, 6, 4, 11, 5, 9, 5, 10, 16, 14, 8, 13, 13, 15, 12, 13, 14, 13, 13, 4, 18, 14, 6, 6, 10 };
							break;

						case 41:
							widths = new short[] { 22, 32, 18, 20, 20, 22, 17, 18, 22, 20, 6, 17, 20, 17, 26, 19, 23, 18, 26, 20, 16, 22, 20, 22, 31, 21, 22, 18, 22, 22, 22, 22, 22, 22, 20, 19, 20, 17, 17, 16, 17, 8, 8, 16, 14, 17, 20, 19, 22, 23, 23, 23, 22, 19, 20, 20, 19, 20, 21, 20, 20, 16, 16, 21, 18, 18, 17, 30, 17, 16, 18, 18, 18, 14, 17, 17, 8, 12, 17, 7, 26, 17, 18, 17, 18, 13, 13, 13, 17, 19, 27, 19, 19, 17, 17, 17, 17, 18, 17, 17, 16, 16, 24, 18, 18, 18, 18, 10, 8, 16, 14, 11, 17, 17, 19, 18, 18, 18, 18, 17, 17, 17, 17, 17, 18, 12, 14, 13, 14, 19, 17, 18, 22, 25, 13, 23, 17, 16, 17, 10, 6, 8, 6, 5, 15, 7, 12, 7, 13, 22, 19, 11, 18, 16, 19, 17, 17, 18, 17, 17, 5, 25, 18, 8, 8, 13 };
							break;
							
						case 42:
                        {
                            // This font has an extra '\n' glyph inserted at index 66
                            char[] newChars = new char[chars.length + 1];
                            // Copies chars 0 to 65 unchanged, then the newline takes index 66, and
                            // its width is the 0 at index 66 of the table below.
                            System.arraycopy (chars, 0, newChars, 0, 66);
                            newChars[66] = '\n';
                            // Moves each remaining char one place right, from index 66 onward into
                            // index 67 onward, so newChars is one longer than chars.
                            System.arraycopy (chars, 66, newChars, 67, chars.length - 66);
                            chars = newChars;
                        
							widths = new short[] { 10, 15, 9, 10, 10, 11, 9, 9, 10, 10, 3, 9, 10, 8, 12, 10, 11, 9, 12, 10, 8, 10, 9, 11, 15, 10, 10, 8, 10, 11, 11, 10, 10, 11, 10, 9, 9, 8, 8, 9, 9, 5, 4, 8, 8, 9, 10, 9, 11, 11, 10, 10, 10, 10, 10, 9, 10, 10, 10, 10, 9, 8, 8, 11, 9, 9, 0, 8, 14, 9, 8, 9, 9, 9, 7, 9, 8, 5, 5, 9, 4, 13, 8, 9, 9, 9, 7, 7, 7, 9, 9, 13, 10, 9, 9, 8, 8, 8, 8, 8, 8, 8, 8, 11, 9, 9, 10, 10, 5, 4, 8, 7, 6, 9, 8, 9, 9, 10, 9, 9, 9, 9, 9, 9, 8, 9, 7, 7, 7, 7, 9, 9, 8, 11, 12, 6, 11, 8, 8, 9, 6, 3, 4, 4, 3, 7, 4, 7, 3, 7, 10, 10, 6, 9, 8, 10, 8, 9, 9, 9, 9, 2, 12, 9, 5, 5, 6 };
							break;
                        }

						default:
							break;
					}
					
					// Passes the first width in the table as the last argument, so widths must be
					// set by the switch above.
					fonts[id] = new Font (image, chars, widths, spacing, widths[0]);
					}
					// This break sits inside the braces of case 0 but after the if, so a failed
					// image load leaves fonts[0] null and does not fall through to case 1.
					break;
				}
				
			case 1: 
                {
				Image image = loadImageFile (basePath + "fontGame.png");
				if (image != null) 
                {
					// The digit strip holds 15 glyphs, and each width table below has 15 entries
					// in the same order.
					char[] chars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '-', ':', '.', 's' };
					short[] widths = null;
					
					// Supported strip heights are 6, 7, 11, 19 and 25; each selects its own width
					// table.
					switch (image.getHeight()) 
                    {
						
						case 6:
							widths = new short[] { 4, 2, 4, 3, 5, 3, 4, 3, 4, 4, 3, 2, 1, 1, 3 };
							break;
							
						case 7:
							widths = new short[] { 6, 3, 6, 5, 7, 5, 6, 6, 6, 6, 5, 4, 2, 2, 4 };
                            break;

                        case 11:
                            widths = new short[] { 10, 6, 9, 8, 10, 8, 9, 9, 9, 9, 8, 6, 4, 3, 7 };
                            break;

                        case 19:
                            widths = new short[] { 14, 8, 14, 12, 14, 12, 13, 13, 13, 13, 12, 8, 5, 6, 11 };
                            break;

                        case 25:
                            widths = new short[] { 19, 11, 18, 16, 19, 16, 17, 18, 17, 17, 17, 10, 6, 6, 13 };
                            break;
							
                    }
					
					// The game font always uses 0 spacing, and widths[0] is the width of '0'.
					fonts[id] = new Font (image, chars, widths, 0, widths[0]);
				}
				break;
            }
		}
	}
	
	public static void unloadFont (int id) {
		fonts[id] = null;
	}
	
	/**
	 * Loads in list order; ids already cached return at once inside loadFont.
	 */
	public static void loadFonts (int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			loadFont (ids[i]);
		}
	}
	
	
	/**
	 * Builds the directory from the code, e.g. "de" gives "/lang/de/"; a code in another case,
	 * such as "RU", leaves russian false.
	 */
	public static void setLanguage (String language) {
		langPath = "/lang/" + language + "/";
		
		if ("ru".equals(language)) {
			russian = true;
		}
		else {
			russian = false;
		}
	}
	
	/**
	 * The id argument is ignored: every call reads m.csr from langPath into slot 0, e.g.
	 * "/lang/fr/m.csr" after setLanguage("fr"), or "/m.csr" before any call, and passes X.instance
	 * along with the path.
	 */
	public static void loadCsrData (int id) 
    {
			String fileName = langPath + "m.csr";
			csrFiles[0] = new DataFile (X.instance, fileName);
	}
	
	/**
	 * Nulls every image, sprite and font slot, but leaves csrFiles, langPath and russian
	 * unchanged.
	 */
	public static void clearAll () 
    {
		for (int i = 0; i < images.length; i++) { images[i] = null; }
		for (int i = 0; i < sprites.length; i++) { sprites[i] = null;}
		for (int i = 0; i < fonts.length; i++) { fonts[i] = null; }
	}
}
