/*
 * Loads the game's images, frame-split sprites, bitmap fonts and menu strings from fixed resource
 * paths and caches them in public static arrays indexed by numeric id. Callers pass arrays of ids
 * to loadImages, loadSprites and loadFonts; each id maps through a switch to a file, and a slot
 * already filled is skipped, so repeated calls only load what is still missing. Fonts pick their
 * glyph-width table by the loaded image's height. setLanguage changes the folder that later
 * loadMenu calls read from, so it must run before loadMenu to have any effect.
 */
package sk.minotra.lock;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.text.ResourceStrings;

public final class ResourceLoader {

	/**
	 * Starts equal to basePath, so menus come from "/lock/" until setLanguage replaces it.
	 */
	private static String      langPath;
	private static String      basePath;
	
	/**
	 * Each array is sized to one past the highest id its loader's switch handles: ids 0 to 7 for
	 * images, 0 to 6 for sprites, 0 to 3 for fonts, and the single menu slot.
	 */
	public static Image[]      images;
	public static Sprite[]     sprites;
	public static BitmapFont[] fonts;
	public static ResourceStrings[] menus;
	
	static {
		basePath = "/lock/";
		langPath = "/lock/";
		images   = new Image[8];
		sprites  = new Sprite[7];
		fonts    = new BitmapFont[4];
		menus    = new ResourceStrings[1];
	}
	
	/**
	 * Any failure, including a missing resource, is swallowed and yields null; the name and a
	 * "null" marker are printed to standard output so failed loads show up in the console.
	 */
	private static Image loadImage(String name) {
		Image image = null;

		try {
			System.out.println(name);
			image = Image.createImage(name);
		} catch (Throwable t) {
		}
		if (image == null) System.out.println("null");
		return image;
	}

	/**
	 * Frame size is the image size divided by the grid, e.g. a 120x90 image with cols 4 and rows 2
	 * gives 30x45 frames. A null image or any exception from the Sprite constructor is caught and
	 * yields a null sprite.
	 */
	private static Sprite createSprite(Image img, int cols, int rows) {
		Sprite spr = null;

		try {
			int    w   = img.getWidth() / cols;
			int    h   = img.getHeight() / rows;
			spr = new Sprite(img, w, h);
		} catch (Exception e) {
		}

		return spr;
	}

	/**
	 * Each id is handled independently, so one failed image does not stop the rest of the list.
	 */
	public static void loadImages(int[] imgs) {
		String path;

		for (int i = 0; i < imgs.length; i++) {
			int id = imgs[i];
			path = null;

			// Ids without a case keep path null, and the null check below then skips the array
			// access, so unknown or out-of-range ids are ignored instead of throwing.
			switch (id) {
				case 0:
					path = basePath+"logo_inlogic.png";
					break;
				case 1:
					path = basePath+"logo_title.png";
					break;
				case 2:
					path = basePath + "lock_stick.png";
					break;
				case 3:
					path = basePath + "lock_bg_green.png";
					break;
				case 4:
					path = basePath + "lock_bg_red.png";
					break;
				case 5:
					path = basePath + "lock_on_green.png";
					break;
				case 6:
					path = basePath + "lock_on_red.png";
					break;
				case 7:
					path = basePath + "lock_dots.png";
					break;
			}

			// A slot left null by a failed load stays eligible and is retried the next time its id
			// is requested.
			if ((path != null) && (images[id] == null))
				images[id] = loadImage(path);
		}
	}

	public static void loadSprites(int[] sprs) {
		String path;
		int    rows;
		int    cols;

		// rows and cols are reset to 1 for every id so a previous iteration's grid never leaks
		// into the next one.
		for (int i = 0; i < sprs.length; i++) {
			int id = sprs[i];
			path = null;
			rows = 1;
			cols = 1;

			switch (id) {
				case 0:
					path = basePath + "language_on.png";
					cols = 2;
					rows = 3;
					break;
				case 1:
					path = basePath + "dialog.png";
					cols = 3;
					rows = 3;
					break;
				case 2:
					path = basePath + "button_bg.png";
					cols = 1;
					rows = 2;
					break;
				case 3:
					path = basePath + "buttons_play.png";
					cols = 2;
					rows = 2;
					break;
				case 4:
					path = basePath + "buttons_menu.png";
					cols = 4;
					rows = 2;
					break;
				case 5:
					path = basePath + "language_off.png";
					cols = 2;
					rows = 3;
					break;
				case 6:
					path = basePath + "arrows.png";
					cols = 1;
					rows = 2;
					break;
			}

			// A missing image reaches createSprite as null and leaves the slot null, which lets a
			// later call retry it.
			if ((path != null) && (sprites[id] == null))
				sprites[id] = createSprite(loadImage(path), cols, rows);
		}
	}

	// glyph widths of the main font, chosen by image height
	private static BitmapFont createFontSet(Image img) {
		BitmapFont fnt;
		// The order of this array must match the width table position by position, since the font
		// pairs each character with the width at the same index.
		char[]     chr =
		{ 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7',
				'\u010c', '\u010e', '\u011a', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u00cd', '\u00cc', '\u00cf',
				'\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da',
				'\u00d9', '\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164',
				'\u017d', '\u00df', '$', '#', '&', '@', '\\', '/', '\u20ac', '(', ')', '%', '\u00b0', '+', '=',
				'\u00f7', '~', '^', '.', ',', ':', ';', '`', '\u201c', '!', '?', '\u00a1', '\u00bf', '_', '-', '0', '1',
				'2', '3', '4', '5', '6', '7', '8', '9', ' ' };
		short[]    wdt = null;
		int        spc = 0;

		// Only these heights have a width table; the image's pixel height selects the table drawn
		// for that size. Heights 11, 13 and 25 also set spc to 1, while the larger ones keep 0.
		switch (img.getHeight()) {
			case 11:
				spc = 1;

				short[] map11 =
				{ 4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4,
						5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 3,
						4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4, 5, 5, 5, 5,
						4, 4, 5, 2, 2, 5, 2, 5, 3, 5, 5, 3, 1, 1, 1, 1, 2, 3, 1, 4, 1, 3, 3, 3,
						4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3 };
				wdt = map11;

				break;
			case 13:
				spc = 1;

				short[] map13 =
				{ 5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 4, 7, 5, 5, 5, 5, 5, 5, 5, 5,
						5, 7, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2, 3, 3, 4,
						5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 7,
						4, 4, 6, 3, 3, 7, 3, 5, 5, 5, 4, 5, 1, 2, 1, 2, 2, 4, 1, 5, 1, 5, 6, 4,
						5, 2, 5, 5, 5, 5, 5, 5, 5, 5, 3 };
				wdt = map13;

				break;
			case 25:
				spc = 1;

				short[] map25 =
				{ 12, 10, 13, 11, 8, 8, 14, 10, 4, 7, 10, 8, 13, 10, 14, 9, 13,
						9, 10, 9, 10, 10, 17, 13, 10, 10, 12, 12, 12, 12, 12, 12, 13, 13, 11, 8,
						8, 8, 8, 9, 6, 5, 9, 8, 9, 10, 11, 13, 14, 14, 13, 13, 10, 10, 9, 10,
						10, 10, 9, 9, 9, 9, 9, 10, 10, 9, 14, 11, 15, 7, 7, 11, 6, 6, 15, 8, 10,
						7, 9, 11, 13, 4, 4, 5, 5, 5, 10, 4, 9, 4, 9, 10, 8, 13, 7, 10, 10, 11,
						9, 9, 8, 10, 9, 6 };
				wdt = map25;

				break;
			case 32:
				short[] map32 =
				{ 15, 13, 17, 15, 11, 10, 18, 14, 5, 10, 13, 10, 18, 13, 17, 12,
						17, 12, 12, 11, 13, 14, 22, 18, 13, 14, 15, 16, 15, 16, 16, 16, 17, 16,
						15, 10, 11, 11, 12, 11, 7, 7, 12, 9, 12, 13, 14, 18, 17, 18, 18, 17, 12,
						12, 12, 12, 12, 13, 12, 13, 12, 12, 12, 13, 13, 12, 19, 14, 20, 9, 9,
						15, 8, 8, 20, 11, 13, 10, 11, 14, 16, 6, 5, 6, 5, 7, 12, 5, 12, 5, 12,
						13, 10, 18, 9, 13, 12, 14, 12, 12, 11, 13, 13, 9 };
				wdt = map32;

				break;
			case 36:
				short[] map36 =
				{ 17, 14, 19, 16, 12, 12, 20, 16, 6, 11, 13, 12, 20, 14, 19, 13,
						20, 14, 14, 13, 14, 15, 24, 20, 15, 14, 18, 17, 18, 18, 17, 18, 18, 19,
						16, 12, 12, 12, 12, 11, 9, 8, 12, 12, 14, 15, 16, 20, 20, 19, 19, 19,
						15, 14, 14, 15, 14, 15, 14, 13, 14, 13, 13, 15, 14, 14, 21, 16, 22, 11,
						10, 16, 9, 9, 22, 13, 14, 12, 12, 16, 19, 6, 5, 6, 6, 8, 14, 6, 13, 6,
						14, 14, 12, 20, 10, 15, 15, 15, 14, 13, 12, 15, 13, 9 };
				wdt = map36;

				break;
			case 51:
				short[] map51 =
				{ 23, 18, 24, 21, 15, 15, 26, 20, 7, 14, 18, 15, 27, 19, 26, 16,
						26, 18, 18, 17, 19, 20, 32, 27, 19, 19, 24, 23, 23, 23, 23, 24, 24, 24,
						21, 16, 16, 16, 16, 16, 10, 10, 17, 15, 18, 20, 21, 26, 26, 26, 26, 27,
						19, 18, 19, 19, 19, 20, 18, 18, 18, 18, 16, 20, 19, 17, 28, 21, 29, 13,
						13, 21, 12, 11, 29, 17, 18, 15, 16, 21, 25, 8, 7, 8, 8, 10, 19, 7, 17,
						7, 17, 20, 15, 26, 12, 19, 19, 21, 18, 18, 16, 19, 18, 12 };
				wdt = map51;

				break;
		}

		// The first entry of the chosen table is passed as the last constructor argument, e.g. 12
		// for a 25-pixel image.
		fnt = new BitmapFont(img, chr, wdt, spc, wdt[0]);

		return fnt;
	}

	// glyph widths of the small font, chosen by image height
	private static BitmapFont createSmallFontSet(Image img) {
		BitmapFont fnt;
		// Uses the same character order as the main font, so widths at the same index describe the
		// same glyph.
		char[]     chr =
		{ 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7',
				'\u010c', '\u010e', '\u011a', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u00cd', '\u00cc', '\u00cf',
				'\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da',
				'\u00d9', '\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164',
				'\u017d', '\u00df', '$', '#', '&', '@', '\\', '/', '\u20ac', '(', ')', '%', '\u00b0', '+', '=',
				'\u00f7', '~', '^', '.', ',', ':', ';', '`', '\u201c', '!', '?', '\u00a1', '\u00bf', '_', '-', '0', '1',
				'2', '3', '4', '5', '6', '7', '8', '9', ' ' };
		short[]    wdt = null;
		int        spc = 0;

		// Unlike the main font, there is no 51-pixel table here, and height 25 keeps spc at 0
		// instead of 1.
		switch (img.getHeight()) {
			case 11:
				spc = 1;

				short[] map11 =
				{ 4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4, 4, 4, 4,
						4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
						4, 3, 4, 4, 5, 5, 5, 5, 4, 4, 5, 2, 2, 5, 2, 5, 3, 5, 5, 3, 1, 1, 1, 1, 2, 3, 1, 4, 1, 3, 3, 3,
						4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3 };
				wdt = map11;

				break;
			case 13:
				spc = 1;

				short[] map13 =
				{ 5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 4, 7, 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5, 5, 5, 5, 5,
						5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2, 3, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
						5, 5, 5, 5, 5, 5, 6, 7, 4, 4, 6, 3, 3, 7, 3, 5, 5, 5, 4, 5, 1, 2, 1, 2, 2, 4, 1, 5, 1, 5, 6, 4,
						5, 2, 5, 5, 5, 5, 5, 5, 5, 5, 3 };
				wdt = map13;

				break;
			case 25:
				short[] map25 =
				{ 12, 10, 13, 11, 8, 8, 14, 10, 4, 7, 10, 8, 13, 10, 14, 9, 13, 9, 10, 9, 10, 10, 17, 13,
						10, 10, 12, 12, 12, 12, 12, 12, 13, 13, 11, 8, 8, 8, 8, 9, 6, 5, 9, 8, 9, 10, 11, 13, 14, 14,
						13, 13, 10, 10, 9, 10, 10, 10, 9, 9, 9, 9, 9, 10, 10, 9, 14, 11, 15, 7, 7, 11, 6, 6, 15, 8, 10,
						7, 9, 11, 13, 4, 4, 5, 5, 5, 10, 4, 9, 4, 9, 10, 8, 13, 7, 10, 10, 11, 9, 9, 8, 10, 9, 6 };
				wdt = map25;

				break;
			case 32:
				short[] map32 =
				{ 15, 13, 17, 15, 11, 10, 18, 14, 5, 10, 13, 10, 18, 13, 17, 12, 17, 12, 12, 11, 13, 14,
						22, 18, 13, 14, 15, 16, 15, 16, 16, 16, 17, 16, 15, 10, 11, 11, 12, 11, 7, 7, 12, 9, 12, 13, 14,
						18, 17, 18, 18, 17, 12, 12, 12, 12, 12, 13, 12, 13, 12, 12, 12, 13, 13, 12, 19, 14, 20, 9, 9,
						15, 8, 8, 20, 11, 13, 10, 11, 14, 16, 6, 5, 6, 5, 7, 12, 5, 12, 5, 12, 13, 10, 18, 9, 13, 12,
						14, 12, 12, 11, 13, 13, 9 };
				wdt = map32;

				break;
			case 36:
				short[] map36 =
				{ 17, 14, 19, 16, 12, 12, 20, 16, 6, 11, 13, 12, 20, 14, 19, 13, 20, 14, 14, 13, 14, 15,
						24, 20, 15, 14, 18, 17, 18, 18, 17, 18, 18, 19, 16, 12, 12, 12, 12, 11, 9, 8, 12, 12, 14, 15,
						16, 20, 20, 19, 19, 19, 15, 14, 14, 15, 14, 15, 14, 13, 14, 13, 13, 15, 14, 14, 21, 16, 22, 11,
						10, 16, 9, 9, 22, 13, 14, 12, 12, 16, 19, 6, 5, 6, 6, 8, 14, 6, 13, 6, 14, 14, 12, 20, 10, 15,
						15, 15, 14, 13, 12, 15, 13, 9 };
				wdt = map36;

				break;
		}

		fnt = new BitmapFont(img, chr, wdt, spc, wdt[0]);

		return fnt;
	}

	private static BitmapFont createDigitFont(Image img) {
		BitmapFont fnt;
		// Ten digits plus a space, which lets numbers be padded with spaces.
		char[]     chr =
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' ' };
		short[]    wdt = null;

		// Every digit shares one width and the space is narrower, e.g. a 34-pixel image gives 24
		// for each digit and 3 for the space; spacing is passed as 0.
		switch (img.getHeight()) {
			case 26:
				short[] map26 =
				{ 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 3 };
				wdt = map26;

				break;
			case 34:
				short[] map34 =
				{ 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 3 };
				wdt = map34;
			break;
			case 45:
				short[] map45 =
				{ 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 6 };
				wdt = map45;

				break;
			case 59:
				short[] map59 =
				{ 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 9 };
				wdt = map59;

				break;
			case 66:
				short[] map66 =
				{ 47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 9 };
				wdt = map66;

				break;
			case 90:
				short[] map90 =
				{ 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 12 };
				wdt = map90;

				break;
		}

		fnt = new BitmapFont(img, chr, wdt, 0, wdt[0]);

		return fnt;
	}

	public static void loadFonts(int[] fnts) {
		Image  img;

		for (int i = 0; i < fnts.length; i++) {
			int id = fnts[i];

			// A filled slot is never reloaded; an image that fails to load leaves the slot null so
			// the font can be requested again.
			if (fonts[id] == null) {
				switch (id) {
					case 0 :
						if ((img = loadImage(basePath+"font.png")) != null)
							fonts[id] = createFontSet(img);
					break;
					// Ids 1 and 2 differ only in the image file; both are built as digit fonts
					// with the same height-based width tables.
					case 1 :
						if ((img = loadImage(basePath+"numbers_green.png")) != null)
							fonts[id] = createDigitFont(img);
					break;
					case 2 :
						if ((img = loadImage(basePath+"numbers_red.png")) != null)
							fonts[id] = createDigitFont(img);
					break;
					case 3 :
						if ((img = loadImage(basePath+"font_small.png")) != null)
							fonts[id] = createSmallFontSet(img);
					break;
				}
			}
		}
	}

	/**
	 * "en" gives "/lock/lang/en/". Until this is called, loadMenu reads "/lock/m.csr".
	 */
	public static void setLanguage(String lang) {
		// Only the path string changes; menus already loaded keep their text until loadMenu runs
		// again.
		langPath = "/lock/lang/" + lang + "/";
	}

	/**
	 * The id argument is not used: each call builds a new ResourceStrings and replaces whatever
	 * was in slot 0, reading from the current langPath.
	 */
	public static void loadMenu(int id) {
		String mnuFile = langPath + "m.csr";
		menus[0]       = new ResourceStrings(GameMidlet.dataPath, mnuFile);
	}

}
