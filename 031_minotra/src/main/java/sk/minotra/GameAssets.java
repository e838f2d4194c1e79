/*
 * Loads game bitmaps from the classpath and caches them in public static arrays that the rest of
 * the program indexes by numeric id. Each loader maps an id to a file name under basePath through
 * a switch. It skips ids that have no file or whose slot is already filled, and it stores whatever
 * readImage returns, so a missing file leaves the slot null instead of throwing. Sprite sheets are
 * cut into equal cells, and each font picks its character order and per-character widths from the
 * pixel height of the loaded image. setLanguage only records a folder that loadSound later reads
 * from, so the language must be set before loadSound for it to take effect.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.game.TextTable;

public final class GameAssets {

	/**
	 * Prefix shared by every image, sprite and font path, so "splash.png" is read as
	 * "/031/splash.png".
	 */
	private static String basePath = "/031/";

	/**
	 * Indexed by the ids handled in loadImage; 0x24 gives slots 0 to 35, matching its highest
	 * case, while ids 9 and 17 have no file and stay null.
	 */
	public static Image images[] = new Image[0x24];

	/**
	 * 0x11 gives slots 0 to 16, the ids loadSprites knows, except id 4, which has no sheet.
	 */
	public static Sprite sprites[] = new Sprite[0x11];

	/**
	 * Slots 0 to 4 are filled by loadFonts; slot 4 holds the digits-only font from
	 * createNumberFont.
	 */
	public static BitmapFont fonts[] = new BitmapFont[5];

	/**
	 * Starts as "/", so calling loadSound before any setLanguage reads "/m.csr".
	 */
	private static String languageFolder = "/";

	public static String language = "";

	/**
	 * A single slot, because loadSound always writes index 0.
	 */
	public static TextTable sounds[] = new TextTable[1];

	/**
	 * Catches Throwable, so any failure to read or decode the file returns null rather than
	 * propagating. Callers treat null as a missing resource. The path and a "null" line go to
	 * standard output as a console trace of each attempt.
	 */
	private static Image readImage(String path)
	{
		Image img = null;
		try
		{
			System.out.println(path);
			img = Image.createImage(path);
		}catch(Throwable t){}
		if(img == null)
		{
			System.out.println("null");
		}
		return img;
	}

	/**
	 * Frame size is the image size divided by the grid, truncated: an image 170 by 20 with 17
	 * columns and 1 row gives 10 by 20 frames. A null image, or a size that is not an exact
	 * multiple of the frame size, makes the Sprite creation throw; that is caught, and null is
	 * returned.
	 */
	private static Sprite createSprite(Image src, int cols, int rows) {
		Sprite sprite = null;
		try
		{
			int cellW = src.getWidth() / cols;
			int cellH = src.getHeight() / rows;
			sprite = new Sprite(src, cellW, cellH);
		}catch(Exception e){}
		return sprite;
	}

	public static void loadImage(int id)
	{
		String path = null;
		// Ids without a case, including 9, 17 and any value outside 0 to 35, leave path null.
		switch(id)
		{
			case 35:
				path = new StringBuffer().append(basePath).append("game_bg_new.png").toString();
				break;
			case 34:
				path = new StringBuffer().append(basePath).append("bonus_bt_long.png").toString();
				break;
			case 33:
				path = new StringBuffer().append(basePath).append("bonus_bt.png").toString();
				break;
			case 32:
				path = new StringBuffer().append(basePath).append("ziara.png").toString();
				break;
			case 31:
				path = new StringBuffer().append(basePath).append("bonus_dialog.png").toString();
				break;
			case 30:
				path = new StringBuffer().append(basePath).append("jackpot.png").toString();
				break;
			case 29:
				path = new StringBuffer().append(basePath).append("big_win.png").toString();
				break;
			case 28:
				path = new StringBuffer().append(basePath).append("win.png").toString();
				break;
			case 27:
				path = new StringBuffer().append(basePath).append("paytable_bt_off.png").toString();
				break;
			case 26:
				path = new StringBuffer().append(basePath).append("paytable_bt_on.png").toString();
				break;
			case 25:
				path = new StringBuffer().append(basePath).append("takewin_bt_off.png").toString();
				break;
			case 24:
				path = new StringBuffer().append(basePath).append("takewin_bt_on.png").toString();
				break;
			case 23:
				path = new StringBuffer().append(basePath).append("play_bt_off.png").toString();
				break;
			case 22:
				path = new StringBuffer().append(basePath).append("play_bt_on.png").toString();
				break;
			case 21:
				path = new StringBuffer().append(basePath).append("lines_bt_off.png").toString();
				break;
			case 20:
				path = new StringBuffer().append(basePath).append("lines_bt_on.png").toString();
				break;
			case 19:
				path = new StringBuffer().append(basePath).append("hold_bt_off.png").toString();
				break;
			case 18:
				path = new StringBuffer().append(basePath).append("hold_bt_on.png").toString();
				break;
			case 16:
				path = new StringBuffer().append(basePath).append("pause.png").toString();
				break;
			case 15:
				path = new StringBuffer().append(basePath).append("icon_bt_off.png").toString();
				break;
			case 14:
				path = new StringBuffer().append(basePath).append("icon_bt_on.png").toString();
				break;
			case 13:
				path = new StringBuffer().append(basePath).append("menu_bt_off_long.png").toString();
				break;
			case 12:
				path = new StringBuffer().append(basePath).append("menu_bt_on_long.png").toString();
				break;
			case 11:
				path = new StringBuffer().append(basePath).append("menu_bt_off.png").toString();
				break;
			case 10:
				path = new StringBuffer().append(basePath).append("menu_bt_on.png").toString();
				break;
			case 8:
				path = new StringBuffer().append(basePath).append("krizik.png").toString();
				break;
			case 7:
				path = new StringBuffer().append(basePath).append("paylines_chlieviky.png").toString();
				break;
			case 6:
				path = new StringBuffer().append(basePath).append("game_bg.png").toString();
				break;
			case 5:
				path = new StringBuffer().append(basePath).append("bg-shadow.png").toString();
				break;
			case 4:
				path = new StringBuffer().append(basePath).append("slots_bg.png").toString();
				break;
			case 3:
				path = new StringBuffer().append(basePath).append("splash.png").toString();
				break;
			case 2:
				path = new StringBuffer().append(basePath).append("logovelke_hnede.png").toString();
				break;
			case 1:
				path = new StringBuffer().append(basePath).append("splash_big.png").toString();
				break;
			case 0:
				path = new StringBuffer().append(basePath).append("rot.png").toString();
				break;
		}
		// The null test runs first, so an id outside the array returns before images[id] is
		// indexed. A filled slot is never reloaded, while a failed load leaves null, so a later
		// call tries the file again.
		if(path == null || images[id] != null) return;
		images[id] = readImage(path);
		switch(id)
		{
			// The fallback reads a second Image from the same file as id 6 instead of sharing
			// images[6].
			case 35:
				// fall back to the old background when the new one is missing
				if(images[id] == null)
				{
					path = new StringBuffer().append(basePath).append("game_bg.png").toString();
					images[id] = readImage(path);
				}
		}
	}

	/**
	 * Each id goes through loadImage independently; a missing file only leaves its own slot null
	 * and does not stop the loop.
	 */
	public static void loadImages(int ids[])
	{
		for(int i = 0; i < ids.length; i++)
		{
			loadImage(ids[i]);
		}
	}

	/**
	 * Uses its own id scheme for sprite sheets, where each case also fixes the grid that sets
	 * frame size; id 14, for example, is cut 10 by 2 into 20 frames.
	 */
	public static void loadSprites(int ids[])
	{
		for(int i = 0; i < ids.length; i++)
		{
			int id = ids[i];
			String path = null;
			int cols = 1;
			int rows = 1;
			switch(id)
			{
				case 16:
					path = new StringBuffer().append(basePath).append("bonus.png").toString();
					cols = 3;
					rows = 2;
					break;
				case 15:
					path = new StringBuffer().append(basePath).append("numbers_bg.png").toString();
					cols = 3;
					rows = 1;
					break;
				case 14:
					path = new StringBuffer().append(basePath).append("lines_bt.png").toString();
					cols = 10;
					rows = 2;
					break;
				case 13:
					path = new StringBuffer().append(basePath).append("plus_bt.png").toString();
					cols = 2;
					rows = 2;
					break;
				case 12:
					path = new StringBuffer().append(basePath).append("cards_bt.png").toString();
					cols = 2;
					rows = 2;
					break;
				case 11:
					path = new StringBuffer().append(basePath).append("cards_bg.png").toString();
					cols = 3;
					rows = 3;
					break;
				case 10:
					path = new StringBuffer().append(basePath).append("cards_black.png").toString();
					cols = 3;
					rows = 3;
					break;
				case 9:
					path = new StringBuffer().append(basePath).append("karty.png").toString();
					cols = 17;
					rows = 1;
					break;
				case 8:
					path = new StringBuffer().append(basePath).append("slots.png").toString();
					cols = 11;
					rows = 2;
					break;
				case 7:
					path = new StringBuffer().append(basePath).append("mince_zlte.png").toString();
					cols = 5;
					rows = 1;
					break;
				case 6:
					path = new StringBuffer().append(basePath).append("hviezdicky_biele.png").toString();
					cols = 3;
					rows = 1;
					break;
				case 5:
					path = new StringBuffer().append(basePath).append("arrows.png").toString();
					cols = 4;
					rows = 1;
					break;
				case 3:
					path = new StringBuffer().append(basePath).append("dialog_bg.png").toString();
					cols = 3;
					rows = 3;
					break;
				case 2:
					path = new StringBuffer().append(basePath).append("icons.png").toString();
					cols = 6;
					rows = 2;
					break;
				case 1:
					path = new StringBuffer().append(basePath).append("language_off.png").toString();
					cols = 2;
					rows = 3;
					break;
				case 0:
					path = new StringBuffer().append(basePath).append("language.png").toString();
					cols = 2;
					rows = 3;
					break;
			}
			// An unknown id or an already loaded sheet moves on to the next id. If the image fails
			// to load, createSprite stores null, so a later call retries.
			if(path == null || sprites[id] != null) continue;
			Image image = readImage(path);
			sprites[id] = createSprite(image, cols, rows);
		}
	}

	/**
	 * Clears the slots so the next loadSprites for these ids reads the files again. Unlike the
	 * loaders, there is no bounds check here, so every id must be 0 to 16.
	 */
	public static void releaseSprites(int ids[])
	{
		for(int i = 0; i < ids.length; i++)
		{
			sprites[ids[i]] = null;
		}
	}

	/**
	 * Chooses the character order and width table by image height. The image must be 10, 11, 12,
	 * 15, 20, 21, 22 or 26 pixels high, because letterWidths is read at the end and would
	 * otherwise still be null.
	 */
	private static BitmapFont createFont(Image img) {
		// Holds 104 characters ending in a space. The 11- and 12-pixel width tables also hold 104
		// entries, so entry i is the width of flatLetters[i].
		char flatLetters[] = new char[]{ 
			'A', 'B', 'C', 
			'D', 'E', 'F', 
			'G', 'H', 'I', 
			'J', 'K', 'L', 
			'M', 'N', 'O', 
			'P', 'Q', 'R', 
			'S', 'T', 'U',
			'V', 'W', 'X',
			'Y', 'Z',
			'\u00C1', '\u00C0', '\u00C4', '\u00C5', '\u00C2', '\u00C3', '\u00C7', '\u010C', '\u010E', '\u00C9', '\u00C8', '\u00CB', '\u00CA', '\u011A',
			'\u00CD', '\u00CC', '\u00CF', '\u00CE', '\u013D', '\u0147', '\u00D1', '\u00D3', '\u00D2', '\u00D6', '\u00D4', '\u00D5', '\u00DA', '\u00D9',
			'\u00DC', '\u00DB', '\u016E', '\u00DD', '\u0154', '\u0158', '\u015A', '\u0160', '\u0164', '\u017D', '\u00DF',
			'$', '#', '&', '@', '\\','\u20AC', '(', ')', '%', '\u00B0','+', '=', '\u00F7', '~', '\u02C6',
			'.', ',', ':', ';', '"', '!', '?', '\u00A1','\u00BF', '_', 
			'-', 
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'\'', '/', ' ',
		};
		char spacedLetters[] = new char[]{ 
			'A', 'B', 'C', 
			'D', 'E', 'F', 
			'G', 'H', 'I', 
			'J', 'K', 'L', 
			'M', 'N', 'O', 
			'P', 'Q', 'R', 
			'S', 'T', 'U',
			'V', 'W', 'X',
			'Y', 'Z',
			'\u00C1', '\u00C0', '\u00C4', '\u00C5', '\u00C2', '\u00C3', '\u00C7', '\u010C', '\u010E', '\u011A', '\u00C9', '\u00C8', '\u00CB',
			'\u00CA', '\u00CD', '\u00CC', '\u00CF', '\u00CE', '\u013D', '\u0147', '\u00D1', '\u00D3', '\u00D2', '\u00D6', '\u00D4', '\u00D5',
			'\u00DA', '\u00D9', '\u00DC', '\u00DB', '\u016E', '\u00DD', '\u0154', '\u0158', '\u015A', '\u0160', '\u0164', '\u017D', '\u00DF',
			'$', '#', '&', '@', '\\', '/', '\u20AC', '(', ')', '%', '\u00B0', '+', '=', '\u00F7', '~','^', '.',
			',', ':', ';', '\'', '"', '!', '?', '\u00A1', '\u00BF', '_', '-', 
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			' ',
		};
		// Every case except height 10 keeps this default character order, even those that set
		// letterType to 1 or 2.
		char letters[] = flatLetters;
		int letterType = 0;
		short letterWidths[] = null;
		switch(img.getHeight())
		{
			case 10:
				letters = spacedLetters;
				letterType = 1;
				letterWidths = new short[]{ 4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 5, 4, 4, 5, 5, 5, 5, 4, 4, 5, 2, 2, 5, 3, 5, 3, 3, 5, 3, 1, 1, 1, 1, 2, 3, 1, 4, 1, 3, 3, 3, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 3};
				break;
			case 11:
				letterType = 0;
				letterWidths = new short[]
				{
					6, 6, 5, 
					7, 5, 5, 
					6, 7, 2, 
					4, 7, 5, 
					8, 6, 7,
					6, 8, 6,
					6, 6, 6, 
					6, 9, 6, 
					6, 6, 6, 
					6, 6, 6, 
					6, 6, 6, 
					6, 6, 5, 
					6, 6, 5, 
					5, 3, 4, 
					4, 4, 6, 
					7, 6, 7, 
					8, 7, 7, 
					7, 6, 6, 
					7, 6, 6,
					6, 6, 6, 
					6, 6, 6, 
					6, 7, 6, 
					7, 7, 10,
					4, 7, 4, 
					3, 8, 5, 
					6, 5, 5, 
					5, 5, 3, 
					3, 3, 3, 
					4, 2, 5, 
					3, 5, 6, 
					4, 6, 4, 
					6, 6, 7, 
					5, 6, 5,
					6, 6, 2, 
					4, 3,
				};
				break;
			case 12:
				letterType = 1;
				letterWidths = new short[]
				{
					7, 7, 6, 7, 6, 6, 
					7, 7, 3, 4, 7, 5,
					9, 7, 8, 7, 9, 6, 
					7, 7, 7, 8, 10, 7,
					7, 6, 7, 7, 7, 8,
					8, 8, 6, 7, 7, 6,
					6, 5, 6, 6, 4, 4,
					5, 5, 7, 7, 7, 8,
					8, 8, 8, 8, 7, 7,
					7, 7, 7, 7, 7, 6,
					7, 6, 6, 7, 7, 6,
					8, 8, 12, 5, 8, 3,
					4, 9, 5, 6, 6, 6,
					7, 5, 3, 3, 3, 3,
					4, 3, 6, 3, 6, 7,
					4, 7, 4, 6, 6, 7,
					6, 6, 6, 6, 7, 3,
					4, 3, 
				};
				break;
			case 15:
				// The 15-pixel image gets one of two width sets and letter types, depending on
				// whether Screen reports at least 320 by 480.
				if(Screen.width >= 320 && Screen.height >= 480)
				{
					letterType = 1;
					letterWidths = new short[]{ 9, 9, 8, 9, 7, 7, 9, 9, 4, 5, 8, 7, 10, 8, 10, 8, 11, 8, 8, 8, 9, 10, 12, 8, 9, 8, 9, 9, 9, 9, 9, 9, 8, 8, 8, 8, 7, 7, 7, 7, 5, 5, 6, 6, 8, 9, 8, 10, 10, 10, 9, 10, 8, 8, 8, 8, 9, 8, 8, 8, 7, 8, 8, 8, 9, 7, 10, 9, 14, 6, 9, 4, 5, 11, 6, 8, 7, 7, 7, 6, 3, 5, 4, 4, 6, 4, 7, 3, 7, 8, 6, 9, 5, 8, 7, 9, 8, 8, 8, 8, 8, 3, 6, 4}; 
				}else{
					letterType = 0;
					letterWidths = new short[]{ 9, 8, 8, 9, 8, 7, 9, 9, 4, 5, 8, 7, 11, 9, 10, 8, 10, 9, 8, 8, 9, 9, 12, 9, 9, 8, 9, 9, 9, 9, 9, 9, 8, 8, 9, 7, 7, 7, 7, 7, 5, 5, 6, 5, 8, 8, 9, 10, 10, 9, 10, 10, 9, 8, 8, 9, 9, 9, 8, 8, 8, 7, 8, 8, 8, 8, 10, 9, 15, 5, 9, 4, 5, 12, 5, 7, 7, 8, 8, 6, 4, 4, 3, 4, 6, 4, 7, 3, 7, 8, 5, 8, 5, 8, 7, 9, 7, 8, 7, 7, 8, 4, 6, 4};
				}
				break;
			case 20:
				letterType = 1;
				letterWidths = new short[]{ 11, 11, 10, 11, 9, 9, 12, 11, 4, 7, 10, 9, 13, 11, 12, 9, 13, 10, 10, 10, 11, 11, 15, 11, 11, 10, 11, 12, 12, 11, 11, 11, 10, 10, 11, 9, 9, 8, 9, 9, 6, 6, 8, 7, 10, 11, 10, 12, 12, 12, 12, 12, 10, 11, 10, 11, 10, 11, 10, 10, 10, 9, 10, 10, 11, 9, 13, 12, 18, 8, 11, 6, 5, 14, 7, 10, 9, 9, 10, 7, 4, 5, 4, 5, 8, 4, 9, 5, 9, 10, 6, 10, 6, 9, 9, 12, 9, 10, 9, 9, 10, 4, 7, 5}; 
				break;
			case 21:
				letterType = 1;
				letterWidths = new short[]{ 12, 11, 11, 12, 10, 10, 12, 11, 4, 7, 11, 9, 14, 11, 13, 11, 14, 10, 10, 11, 11, 12, 17, 12, 11, 10, 12, 13, 12, 13, 12, 13, 11, 10, 11, 9, 9, 9, 10, 10, 6, 7, 9, 8, 10, 12, 11, 13, 13, 13, 13, 13, 11, 11, 11, 11, 12, 12, 11, 11, 10, 10, 11, 10, 11, 10, 13, 13, 19, 7, 12, 6, 5, 15, 7, 10, 9, 9, 10, 7, 5, 5, 5, 6, 7, 4, 9, 5, 9, 10, 7, 11, 7, 9, 10, 12, 10, 10, 10, 10, 10, 4, 8, 5};
				break;
			case 22:
				letterType = 1;
				letterWidths = new short[]{ 13, 11, 11, 12, 10, 10, 12, 12, 4, 8, 11, 9, 15, 11, 13, 10, 14, 11, 11, 11, 12, 13, 17, 12, 12, 11, 12, 13, 12, 12, 13, 13, 11, 11, 13, 10, 10, 10, 10, 10, 6, 7, 9, 7, 11, 12, 12, 14, 13, 13, 14, 14, 12, 12, 11, 12, 11, 12, 11, 11, 10, 10, 11, 11, 12, 11, 14, 13, 21, 8, 12, 6, 6, 16, 7, 11, 10, 11, 10, 8, 5, 6, 5, 5, 8, 4, 10, 4, 10, 11, 6, 12, 7, 10, 10, 12, 10, 11, 10, 11, 11, 4, 7, 5};
				break;
			case 26:
				letterType = 2;
				letterWidths = new short[]{ 15, 13, 13, 14, 12, 12, 14, 14, 5, 8, 14, 11, 18, 14, 16, 13, 17, 13, 12, 13, 14, 16, 21, 14, 14, 13, 15, 15, 15, 15, 15, 15, 13, 13, 14, 12, 12, 12, 12, 11, 7, 7, 10, 9, 13, 15, 14, 16, 16, 16, 16, 16, 14, 13, 14, 14, 14, 14, 13, 13, 12, 12, 14, 13, 14, 13, 17, 16, 25, 10, 14, 7, 7, 19, 8, 13, 11, 12, 13, 9, 6, 6, 5, 6, 10, 6, 12, 5, 11, 13, 8, 13, 9, 12, 12, 15, 11, 12, 12, 13, 12, 5, 9, 6};
				break;
		}
		// The last width is passed again on its own. Both character tables end with a space, so
		// this is the space width, for example 3 for the 11-pixel font.
		return new BitmapFont(img, letters, letterWidths, letterType, letterWidths[letterWidths.length - 1]);
	}

	/**
	 * Builds a font of ten digits plus a space. Heights 12, 11, 10 and 6 give every character the
	 * same width (10, 9, 8 and 5). Height 5 uses type 1 with '1' narrowed to 2 and the rest at 3.
	 * Any other height leaves letterWidths null.
	 */
	private static BitmapFont createNumberFont(Image img) {
		char letters[] = new char[]{ 
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' ' 
		};
		int letterType = 0;
		short letterWidths[] = null;
		switch(img.getHeight())
		{
			case 12:
				letterType = 0;
				letterWidths = new short[11];
				for(int i = 0; i < letterWidths.length; i++)
				{
					letterWidths[i] = 10;
				}
				break;
			case 11:
				letterType = 0;
				letterWidths = new short[11];
				for(int i = 0; i < letterWidths.length; i++)
				{
					letterWidths[i] = 9;
				}
				break;
			case 10:
				letterType = 0;
				letterWidths = new short[11];
				for(int i = 0; i < letterWidths.length; i++)
				{
					letterWidths[i] = 8;
				}
				break;
			case 6:
				letterType = 0;
				letterWidths = new short[11];
				for(int i = 0; i < letterWidths.length; i++)
				{
					letterWidths[i] = 5;
				}
				break;
			case 5:
				letterType = 1;
				letterWidths = new short[]{ 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
				break;
		}
		// The final argument is the space width, since the space is the last character; for an
		// 11-pixel image that is 9.
		return new BitmapFont(img, letters, letterWidths, letterType, letterWidths[letterWidths.length - 1]);
	}

	/**
	 * fonts[id] is indexed before the switch, so each id must be 0 to 4. A slot that is already
	 * filled is skipped, and a file that fails to load leaves its slot null for a later retry.
	 */
	public static void loadFonts(int ids[])
	{
		for(int i = 0; i < ids.length; i++)
		{
			int id = ids[i];
			if(fonts[id] != null) continue;
			switch(id)
			{
				case 0:
				{
					Image image;
					if((image = readImage(new StringBuffer().append(basePath).append("font_white.png").toString())) != null)
					{
						fonts[id] = createFont(image);
					}
				}break;
				case 1:
				{
					Image image;
					if((image = readImage(new StringBuffer().append(basePath).append("font_black.png").toString())) != null)
					{
						fonts[id] = createFont(image);
					}
				}break;
				case 2:
				{
					Image image;
					// Slots 2 and 3 try the "_2" variant first and fall back to the base file,
					// reading a separate copy of it. The font built from either file still depends
					// on that image's height.
					if((image = readImage(new StringBuffer().append(basePath).append("font_white_2.png").toString())) != null)
					{
						fonts[id] = createFont(image);
					}else{
						if((image = readImage(new StringBuffer().append(basePath).append("font_white.png").toString())) != null)
						{
							fonts[id] = createFont(image);
						}
					}
				}break;
				case 3:
				{
					Image image;
					if((image = readImage(new StringBuffer().append(basePath).append("font_black_2.png").toString())) != null)
					{
						fonts[id] = createFont(image);
					}else{
						if((image = readImage(new StringBuffer().append(basePath).append("font_black.png").toString())) != null)
						{
							fonts[id] = createFont(image);
						}
					}
				}break;
				case 4:
				{
					Image image;
					// Digits come from their own image and go through createNumberFont, with its
					// smaller character set.
					if((image = readImage(new StringBuffer().append(basePath).append("numbers.png").toString())) != null)
					{
						fonts[id] = createNumberFont(image);
					}
				}break;
			}
		}
	}

	/**
	 * The folder is built under a fixed "/031/lang/" prefix, not from basePath; "en" gives
	 * "/031/lang/en/". Nothing is reloaded here, so a TextTable already in sounds[0] keeps its old
	 * language until loadSound runs again.
	 */
	public static void setLanguage(String lang)
	{
		GameAssets.language = lang;
		languageFolder = new StringBuffer().append("/031/lang/").append(lang).append("/").toString();
	}

	/**
	 * The id is ignored: every call builds a new TextTable into slot 0 from the current language
	 * folder, replacing any earlier one.
	 */
	public static void loadSound(int id)
	{
		// After setLanguage("en"), this path is "/031/lang/en/m.csr".
		String path = new StringBuffer().append(languageFolder).append("m.csr").toString();
		
		sounds[0] = new TextTable(MainApp.instance, path);
	}

}
