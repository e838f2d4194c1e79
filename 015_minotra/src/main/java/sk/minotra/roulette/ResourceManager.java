/*
 * Loads the roulette game's assets on demand into public static arrays, where each slot's id picks
 * a fixed file under basePath. loadImage, loadSprites and loadFont map an id to a file name
 * through a switch and read it with readImage, which turns any load failure into null. A slot is
 * filled only while it is still null, so repeated calls reuse the cached object and a failed load
 * is tried again on the next call. For fonts, the loaded image's pixel height picks the character
 * list and glyph widths. setLanguage must run before loadTable, because loadTable builds its path
 * from the langPath that setLanguage sets.
 */
package sk.minotra.roulette;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameMidlet;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.ResourceStrings;

/**
 * Loads and caches the game's images, sprites, fonts and text tables in static slots, each indexed
 * by a numeric id. Assets load from the JAR's /roulette/ folder. Language files load from a
 * per-language folder.
 */
public final class ResourceManager {
	/**
	 * Prefix for every asset path, and the root of the language folders that setLanguage builds.
	 */
	private static String basePath = "/roulette/";
	
	/**
	 * 109 slots, so ids 0 to 108 fit. Ids that have no case in loadImage, such as 8, 28, 45 to 49
	 * and 75 to 79, stay null for good.
	 */
	public static Image[] images = new Image[109];
	/**
	 * One slot for each of the ids 0 to 3 handled by loadSprites.
	 */
	public static Sprite[] sprites = new Sprite[4];
	/**
	 * One slot for each of the ids 0 to 4 handled by loadFont.
	 */
	public static BitmapFont[] fonts = new BitmapFont[5];
	/**
	 * Stays "/" until setLanguage replaces it with a per-language folder.
	 */
	private static String langPath = "/";
	/**
	 * Holds the code last passed to setLanguage, and is empty before the first call.
	 */
	public static String language = "";
	/**
	 * A single slot. loadTable writes index 0 on every call.
	 */
	public static ResourceStrings[] tables = new ResourceStrings[1];
	
	/**
	 * Returns the decoded image, or null on any failure. Every caller must check for null or pass
	 * it on knowingly.
	 */
	private static Image readImage(String aFileName) {
		Image result = null;
		try {
			// Each requested path is printed, and a failed load is followed by a "null" line, so a
			// missing asset shows up in the console output.
			System.out.println(aFileName);
            result = Image.createImage(aFileName);
		} catch (Throwable t) {
			result = null;
		}
		if (result == null) {
            System.out.println("null");
		}
		return result;
	}
	
	/**
	 * Splits the image into hFrames across by vFrames down frames of equal size, using integer
	 * division. For example, a 300-pixel-wide image with 6 frames gives 50-pixel frames. With a
	 * width of 301, 301/6 is still 50, and the Sprite constructor then throws
	 * IllegalArgumentException because 301 is not a multiple of 50. The catch turns that into
	 * null. A null source (NullPointerException) or a zero frame count (ArithmeticException) also
	 * ends in null.
	 */
	private static Sprite createSprite(Image aSource, int hFrames, int vFrames) {
		Sprite result = null;
		try {
			int frameWidth = aSource.getWidth() / hFrames;
			int frameHeight = aSource.getHeight() / vFrames;
			result = new Sprite(aSource, frameWidth, frameHeight);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	public static void loadImage(int aId) {
		// Stays null for any id that has no case, and the check below uses that.
		String source = null;
		switch (aId) {
			case 0: source = new StringBuffer().append(basePath).append("rot.png").toString(); break;
			case 1: source = new StringBuffer().append(basePath).append("I.png").toString(); break;
			case 2: source = new StringBuffer().append(basePath).append("logo.png").toString(); break;
			case 3: source = new StringBuffer().append(basePath).append("kurzor.png").toString(); break;
			case 4: source = new StringBuffer().append(basePath).append("symbol-ok.png").toString(); break;
			case 5: source = new StringBuffer().append(basePath).append("symbol-exit.png").toString(); break;
			case 6: source = new StringBuffer().append(basePath).append("symbol-back.png").toString(); break;
			case 7: source = new StringBuffer().append(basePath).append("symbol-pause.png").toString(); break;
			case 9: source = new StringBuffer().append(basePath).append("background.png").toString(); break;
			case 10: source = new StringBuffer().append(basePath).append("table.png").toString(); break;
			case 11: source = new StringBuffer().append(basePath).append("farebny-ramcek-pod-text-vodorovny.png").toString(); break;
			case 12: source = new StringBuffer().append(basePath).append("farebny-ramcek-pod-text-zvisly.png").toString(); break;
			case 13: source = new StringBuffer().append(basePath).append("ramcek-vodorovny-velky-pod-text.png").toString(); break;
			case 14: source = new StringBuffer().append(basePath).append("instruction-button.png").toString(); break;
			case 15: source = new StringBuffer().append(basePath).append("play-button-velky.png").toString(); break;
			case 16: source = new StringBuffer().append(basePath).append("green-button-zakladny.png").toString(); break;
			case 17: source = new StringBuffer().append(basePath).append("green-button-stredny-pod-play+chips.png").toString(); break;
			case 18: source = new StringBuffer().append(basePath).append("clear.png").toString(); break;
			case 19: source = new StringBuffer().append(basePath).append("double-down.png").toString(); break;
			case 20: source = new StringBuffer().append(basePath).append("play.png").toString(); break;
			case 21: source = new StringBuffer().append(basePath).append("rebet.png").toString(); break;
			case 22: source = new StringBuffer().append(basePath).append("undo.png").toString(); break;
			case 23: source = new StringBuffer().append(basePath).append("grey-clear.png").toString(); break;
			case 24: source = new StringBuffer().append(basePath).append("grey-double-down.png").toString(); break;
			case 25: source = new StringBuffer().append(basePath).append("grey-play.png").toString(); break;
			case 26: source = new StringBuffer().append(basePath).append("grey-rebet.png").toString(); break;
			case 27: source = new StringBuffer().append(basePath).append("grey-undo.png").toString(); break;
			case 30: source = new StringBuffer().append(basePath).append("Ciselnik_1.png").toString(); break;
			case 32: source = new StringBuffer().append(basePath).append("Ciselnik_3.png").toString(); break;
			case 34: source = new StringBuffer().append(basePath).append("Ciselnik_5.png").toString(); break;
			case 36: source = new StringBuffer().append(basePath).append("Ciselnik_7.png").toString(); break;
			case 38: source = new StringBuffer().append(basePath).append("Ciselnik_9.png").toString(); break;
			case 40: source = new StringBuffer().append(basePath).append("Ciselnik_11.png").toString(); break;
			case 42: source = new StringBuffer().append(basePath).append("Ciselnik_13.png").toString(); break;
			case 44: source = new StringBuffer().append(basePath).append("Ciselnik_15.png").toString(); break;
			case 104: source = new StringBuffer().append(basePath).append("ball.png").toString(); break;
			
			case 50: source = new StringBuffer().append(basePath).append("biely-ramcek-maly.png").toString(); break;
			case 51: source = new StringBuffer().append(basePath).append("biely-ramcek-obdlznik-stredny.png").toString(); break;
			case 52: source = new StringBuffer().append(basePath).append("biely-ramcek-obdlznik-velky.png").toString(); break;
			case 53: source = new StringBuffer().append(basePath).append("biely-ramcek-obdlznik-velky-vodorovny(hracie-pole).png").toString(); break;
			case 54: source = new StringBuffer().append(basePath).append("vypln-na-vysvietenie-mala.png").toString(); break;
			case 55: source = new StringBuffer().append(basePath).append("vypln-na-vysvietenie-stredna.png").toString(); break;
			case 56: source = new StringBuffer().append(basePath).append("vypln-na-vysvietenie-velka-zvisla.png").toString(); break;
			case 57: source = new StringBuffer().append(basePath).append("vypln-na-vysvietenie-velka.png").toString(); break;
			case 58: source = new StringBuffer().append(basePath).append("biely-ramcek-s-elipsou-black.png").toString(); break;
			case 59: source = new StringBuffer().append(basePath).append("biely-ramcek-s-elipsou-red.png").toString(); break;
			case 60: source = new StringBuffer().append(basePath).append("obdlznik+kosostvorec-black.png").toString(); break;
			case 61: source = new StringBuffer().append(basePath).append("obdlznik+kosostvorec-red.png").toString(); break;
			case 62: source = new StringBuffer().append(basePath).append("1st-12.png").toString(); break;
			case 63: source = new StringBuffer().append(basePath).append("2nd-12.png").toString(); break;
			case 64: source = new StringBuffer().append(basePath).append("3rd-12.png").toString(); break;
			case 65: source = new StringBuffer().append(basePath).append("1-18.png").toString(); break;
			case 66: source = new StringBuffer().append(basePath).append("19-36.png").toString(); break;
			case 67: source = new StringBuffer().append(basePath).append("even.png").toString(); break;
			case 68: source = new StringBuffer().append(basePath).append("odd.png").toString(); break;
			case 69: source = new StringBuffer().append(basePath).append("samostatna-elipsa-black.png").toString(); break;
			case 70: source = new StringBuffer().append(basePath).append("samostatna-elipsa-red.png").toString(); break;
			case 71: source = new StringBuffer().append(basePath).append("samostatna-elipsa-green.png").toString(); break;
			case 72: source = new StringBuffer().append(basePath).append("background-pod-cislo-0.png").toString(); break;
			case 73: source = new StringBuffer().append(basePath).append("background-pod-cislo.png").toString(); break;
			case 74: source = new StringBuffer().append(basePath).append("background-pod-cislo2.png").toString(); break;
			case 80: source = new StringBuffer().append(basePath).append("chip-10.png").toString(); break;
			case 81: source = new StringBuffer().append(basePath).append("chip-20.png").toString(); break;
			case 82: source = new StringBuffer().append(basePath).append("chip-50.png").toString(); break;
			case 83: source = new StringBuffer().append(basePath).append("chip-100.png").toString(); break;
			case 84: source = new StringBuffer().append(basePath).append("chip-500.png").toString(); break;
			case 85: source = new StringBuffer().append(basePath).append("chip-1K.png").toString(); break;
			case 86: source = new StringBuffer().append(basePath).append("chip-5K.png").toString(); break;
			case 87: source = new StringBuffer().append(basePath).append("chip-10K.png").toString(); break;
			case 88: source = new StringBuffer().append(basePath).append("chip-50K.png").toString(); break;
			case 89: source = new StringBuffer().append(basePath).append("chip-100K.png").toString(); break;
			case 90: source = new StringBuffer().append(basePath).append("chip-500K.png").toString(); break;
			case 91: source = new StringBuffer().append(basePath).append("chip-1M.png").toString(); break;
			case 92: source = new StringBuffer().append(basePath).append("grey-chip-10.png").toString(); break;
			case 93: source = new StringBuffer().append(basePath).append("grey-chip-20.png").toString(); break;
			case 94: source = new StringBuffer().append(basePath).append("grey-chip-50.png").toString(); break;
			case 95: source = new StringBuffer().append(basePath).append("grey-chip-100.png").toString(); break;
			case 96: source = new StringBuffer().append(basePath).append("grey-chip-500.png").toString(); break;
			case 97: source = new StringBuffer().append(basePath).append("grey-chip-1K.png").toString(); break;
			case 98: source = new StringBuffer().append(basePath).append("grey-chip-5K.png").toString(); break;
			case 99: source = new StringBuffer().append(basePath).append("grey-chip-10K.png").toString(); break;
			case 100: source = new StringBuffer().append(basePath).append("grey-chip-50K.png").toString(); break;
			case 101: source = new StringBuffer().append(basePath).append("grey-chip-100K.png").toString(); break;
			case 102: source = new StringBuffer().append(basePath).append("grey-chip-500K.png").toString(); break;
			case 103: source = new StringBuffer().append(basePath).append("grey-chip-1M.png").toString(); break;
			case 105: source = new StringBuffer().append(basePath).append("green-button-pod-chipsy.png").toString(); break;
			case 106: source = new StringBuffer().append(basePath).append("nula.png").toString(); break;
			case 107: source = new StringBuffer().append(basePath).append("2-1.png").toString(); break;
			case 108: source = new StringBuffer().append(basePath).append("bg_shadow.png").toString(); break;
		}
		// An unmapped id, including a negative one or one above 108, returns here before images is
		// indexed, so it never throws ArrayIndexOutOfBoundsException.
		if (source == null) {
			return;
		}
		// A loaded image is never reloaded. A failed read leaves the slot null, so the next call
		// for that id reads the file again.
		if (images[aId] == null) {
			images[aId] = readImage(source);
		}
	}
	
	/**
	 * Loads each listed id in order. A duplicate id costs nothing, because the second call finds
	 * the slot already filled.
	 */
	public static void loadImages(int[] aIds) {
		for (int i = 0; i < aIds.length; i++) {
			loadImage(aIds[i]);
		}
	}
	
	/**
	 * Builds animation sprites from one image each. Every id has its own file and frame grid, for
	 * example id 3 is 3 by 3, which gives 9 frames.
	 */
	public static void loadSprites(int[] aIds) {
		for (int i = 0; i < aIds.length; i++) {
			int id = aIds[i];
			String source = null;
			int hCount = 0;
			int vCount = 0;
			switch (id) {
				case 0: source = new StringBuffer().append(basePath).append("vlajky_01.png").toString(); hCount = 6; vCount = 1; break;
				case 1: source = new StringBuffer().append(basePath).append("instructions-arrows.png").toString(); hCount = 1; vCount = 2; break;
				case 2: source = new StringBuffer().append(basePath).append("firework.png").toString(); hCount = 3; vCount = 1; break;
				case 3: source = new StringBuffer().append(basePath).append("dialog_tutorial.png").toString(); hCount = 3; vCount = 3; break;
			}
			// An unknown id is skipped with continue instead of return, so the remaining ids in
			// the list still load.
			if (source == null) {
				continue;
			}
			// If readImage returns null, createSprite fails with a NullPointerException that it
			// catches and turns into null. The slot then stays empty and is retried on a later
			// call.
			if (sprites[id] == null) {
				sprites[id] = createSprite(readImage(source), hCount, vCount);
			}
		}
	}
	
	// the glyph height of the image selects the character set and the glyph widths
	private static BitmapFont createFont(Image aImage, boolean aForAnimation) {
		// Every matched height below sets type to 1. If the height matches no case, chars and
		// widths stay null, and the return statement then throws NullPointerException on
		// widths.length.
		int type = 0;
		char[] chars = null;
		short[] widths = null;
		// Handled heights are 10, 16, 14, 19, 23, 29 and 35. The 16, 19, 23, 24, 29 and 35 lists
		// hold the same characters in the same order, while the 10 and 14 lists order some entries
		// differently.
		switch (aImage.getHeight()) {
		case 10:
				chars = new char[] {
					'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
					'\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u011a', '\u00c9', '\u00c8', '\u00cb', '\u00ca',
					'\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9',
					'\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', '$', '#', '&', '@', '\\',
					'/', '\u20ac', '(', ')', '%', '\u00b0', '+', '=', '\u00f7', '~', '^', '.', ',', ':', ';', '\'', '"', '!', '?', '\u00a1', '\u00bf', '_', '-',
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', ' '
				};
				type = 1;
				// The widths are given in the same order as the characters in chars above, so
				// reordering one list without the other shifts every width after that point.
				widths = new short[] {4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 5, 4, 4, 5, 5, 5, 5, 4, 4, 5, 2, 2, 5, 3, 5, 3, 3, 5, 3, 1, 1, 1, 1, 2, 3, 1, 4, 1, 3, 3, 3, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 5, 3};
			break;
		case 16:
				chars = new char[] {
					'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
					'\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u011a',
					'\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9',
					'\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', '$', '#', '&', '@', '\\',
					'\u20ac', '(', ')', '%', '\u00b0', '+', '=', '\u00f7', '~', '\u02c6', '.', ',', ':', ';', '"', '!', '?', '\u00a1', '\u00bf', '_', '-',
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '\'', '/', ' '
				};
				type = 1;
				widths = new short[] {9,8,8,9,6,6,10,9,3,6,9,6,12,9,10,8,10,8,7,9,9,10,13,9,9,9,10,9,9,9,10,10,9,9,9,7,7,6,7,7,4,5,6,5,7,8,9,10,10,10,10,10,8,8,9,9,9,9,8,8,7,7,9,8,8,7,8,9,10,5,8,4,4,13,5,8,8,8,8,6,4,4,3,4,6,3,6,4,6,8,5,8,5,8,7,8,7,8,7,8,8,3,5,4};	
			break;
		case 14:
				// In this list 'W' comes before 'V', unlike the other heights, and both width
				// tables for this height follow that order.
				chars = new char[] {
					'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'W', 'V', 'X', 'Y', 'Z',
					'\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u011a', '\u00c9', '\u00c8', '\u00cb', '\u00ca',
					'\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9',
					'\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', '$', '#', '&', '@', '*',
					'\\', '/', '(', ')', '%', '\u00b0', '+', '=', '~', '.', ',', ':', ';', '`', '\u201c', '!', '?', '\u00a1', '\u00bf', '-',
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' '
				};
				type = 1;
				
				// Only this height has two different width tables. loadFont passes true for id 1
				// (fontMenu.png) and false for id 0 (font.png), so those two files get different
				// spacing when their images are 14 pixels tall.
				if (aForAnimation) {
					widths = new short[] {6,5,6,6,5,4,6,6,2,4,6,5,7,6,7,4,7,5,5,6,6,9,6,6,6,6,6,6,6,6,6,6,6,6,6,5,4,5,4,5,2,3,4,4,5,5,5,7,6,7,7,6,6,6,6,6,6,6,5,5,5,6,5,6,5,4,5,6,7,4,4,4,3,2,8,3,5,6,5,2,2,2,3,3,4,2,4,2,4,3,5,3,4,5,5,4,5,5,5,5,3};
				} else {
					widths = new short[] {6,5,6,6,5,4,6,6,2,3,5,4,7,6,7,5,7,5,4,6,5,8,6,6,6,6,6,6,6,6,6,7,6,5,6,5,4,5,4,4,3,3,4,3,4,6,6,7,7,6,7,7,6,5,5,5,5,6,5,5,5,5,6,6,5,5,5,7,7,4,4,5,3,3,8,4,6,6,6,2,3,2,3,3,4,2,4,2,3,3,5,3,5,5,5,4,5,5,5,5,3};	
				}
			break;
			case 19: 
				chars = new char[] {
					'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
					'\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u011a',
					'\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9',
					'\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', '$', '#', '&', '@', '\\',
					'\u20ac', '(', ')', '%', '\u00b0', '+', '=', '\u00f7', '~', '\u02c6', '.', ',', ':', ';', '"', '!', '?', '\u00a1', '\u00bf', '_', '-',
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '\'', '/', ' '
				};
				type = 1;
				
				widths = new short[] {9, 8, 8, 9, 6, 6, 10, 9, 3, 6, 9, 6, 12, 9, 10, 8, 10, 8, 7, 9, 9, 10, 13, 9, 9, 9, 10, 9, 9, 9, 10, 10, 9, 9, 9, 7, 7, 6, 7, 7, 4, 5, 6, 5, 7, 8, 9, 10, 10, 10, 10, 10, 8, 8, 9, 9, 9, 9, 8, 8, 7, 7, 9, 8, 8, 7, 8, 9, 10, 5, 8, 4, 4, 13, 5, 8, 8, 8, 8, 6, 4, 4, 3, 4, 6, 3, 6, 4, 6, 8, 5, 8, 6, 8, 7, 8, 7, 8, 7, 8, 8, 3, 5, 4};
				
				break;
			case 23: 
				chars = new char[] {
					'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
					'\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u011a',
					'\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9',
					'\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', '$', '#', '&', '@', '\\',
					'\u20ac', '(', ')', '%', '\u00b0', '+', '=', '\u00f7', '~', '\u02c6', '.', ',', ':', ';', '"', '!', '?', '\u00a1', '\u00bf', '_', '-',
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '\'', '/', ' '
				};
				type = 1;
				
				widths = new short[] {13, 11, 11, 12, 10, 9, 12, 12, 4, 8, 11, 9, 16, 12, 14, 10, 14, 11, 10, 12, 12, 13, 18, 12, 12, 11, 13, 13, 13, 13, 13, 13, 11, 12, 13, 10, 9, 9, 10, 9, 6, 6, 7, 8, 9, 11, 12, 14, 14, 14, 14, 14, 11, 12, 12, 12, 12, 12, 11, 11, 10, 10, 11, 11, 11, 9, 10, 13, 15, 7, 11, 5, 6, 18, 7, 11, 11, 11, 11, 7, 4, 5, 4, 5, 7, 5, 8, 5, 8, 11, 6, 11, 7, 10, 10, 11, 10, 11, 10, 11, 10, 3, 7, 6};
				
				break;
				
			case 24: 
				chars = new char[] {
					'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
					'\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u011a',
					'\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9',
					'\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', '$', '#', '&', '@', '\\',
					'\u20ac', '(', ')', '%', '\u00b0', '+', '=', '\u00f7', '~', '\u02c6', '.', ',', ':', ';', '"', '!', '?', '\u00a1', '\u00bf', '_', '-',
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '\'', '/', ' '
				};
				type = 1;
				
				widths = new short[] {13, 11, 12, 13, 10, 9, 13, 12, 4, 9, 13, 10, 16, 12, 15, 11, 14, 12, 11, 11, 12, 14, 18, 13, 13, 12, 14, 13, 14, 13, 13, 14, 12, 11, 14, 9, 9, 9, 9, 9, 6, 6, 8, 7, 10, 12, 12, 14, 15, 14, 14, 14, 12, 12, 12, 12, 12, 13, 11, 11, 11, 11, 12, 11, 12, 10, 10, 14, 15, 7, 12, 6, 6, 18, 7, 12, 11, 11, 12, 7, 5, 6, 4, 6, 8, 4, 9, 5, 8, 11, 7, 11, 7, 10, 11, 12, 11, 12, 11, 11, 11, 4, 7, 6};
				
				break;
			case 29:
				chars = new char[] {
						'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
						'\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u011a',
						'\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9',
						'\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', '$', '#', '&', '@', '\\',
						'\u20ac', '(', ')', '%', '\u00b0', '+', '=', '\u00f7', '~', '\u02c6', '.', ',', ':', ';', '"', '!', '?', '\u00a1', '\u00bf', '_', '-',
						'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '\'', '/', ' '
					};
					type = 1;
					
					widths = new short[] {16, 13, 15, 16, 12, 12, 16, 14, 5, 10, 15, 12, 19, 15, 18, 13, 17, 14, 12, 14, 15, 16, 22, 15, 16, 15, 16, 16, 17, 16, 16, 17, 14, 14, 15, 12, 12, 12, 11, 12, 7, 7, 10, 8, 11, 15, 14, 17, 17, 17, 18, 17, 15, 15, 15, 15, 14, 16, 13, 13, 12, 13, 14, 14, 14, 12, 13, 17, 18, 9, 14, 6, 6, 22, 9, 14, 14, 14, 14, 8, 6, 6, 6, 7, 8, 6, 10, 5, 9, 13, 7, 13, 8, 12, 13, 14, 13, 13, 12, 14, 13, 4, 8, 7};
					break;
			case 35:
				chars = new char[] {
						'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
						'\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u011a',
						'\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9',
						'\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', '$', '#', '&', '@', '\\',
						'\u20ac', '(', ')', '%', '\u00b0', '+', '=', '\u00f7', '~', '\u02c6', '.', ',', ':', ';', '"', '!', '?', '\u00a1', '\u00bf', '_', '-',
						'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '\'', '/', ' '
					};
					type = 1;
					
					widths = new short[] {16, 14, 15, 16, 11, 11, 16, 15, 5, 10, 15, 12, 19, 15, 17, 13, 18, 14, 13, 14, 15, 16, 22, 16, 16, 14, 17, 16, 16, 17, 16, 17, 14, 14, 16, 12, 11, 12, 12, 11, 7, 7, 10, 8, 11, 14, 15, 17, 17, 17, 17, 17, 14, 15, 15, 15, 15, 15, 14, 14, 13, 12, 14, 14, 14, 12, 13, 17, 18, 8, 14, 7, 7, 22, 9, 14, 14, 14, 14, 9, 5, 7, 5, 7, 9, 5, 10, 5, 10, 14, 7, 13, 9, 12, 12, 14, 12, 14, 12, 13, 13, 4, 8, 7};
					break;

		}
		// The last width is passed again as the final constructor argument. At height 10, for
		// example, that is 3.
		return new BitmapFont(aImage, chars, widths, type, widths[widths.length - 1]);
	}

	/**
	 * Builds a digit font: the characters '0' to '9' plus a space, with widths chosen by the image
	 * height. An unmatched height leaves widths null, and the return statement then throws
	 * NullPointerException.
	 */
	private static BitmapFont createNumberFont(Image aImage, boolean aForAnimation) {
		int type = 0;
		char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' '};
		short[] widths = null;
		switch (aImage.getHeight()) {
			case 17:
				type = 1;
				// Height 17 has a single table, so aForAnimation has no effect here.
				widths = new short[] {11, 7, 11, 11, 12, 11, 12, 11, 12, 11, 8};
			break;
			case 14:
				type = 1;
				// At heights 14, 10 and 6 both branches hold identical arrays. aForAnimation
				// changes the result only at height 7.
				if (aForAnimation) {
					widths = new short[]{9, 5, 9, 9, 10, 9, 10, 9, 9, 9, 6};
				} else {
					widths = new short[]{9, 5, 9, 9, 10, 9, 10, 9, 9, 9, 6};
				}
			break;
			case 10:
				type = 1;
				if (aForAnimation) {
					widths = new short[]{7, 5, 7, 7, 7, 7, 7, 7, 8, 7, 4};
				} else {
					widths = new short[]{7, 5, 7, 7, 7, 7, 7, 7, 8, 7, 4};
				}
			break;
			case 7:
				// Only height 7 puts ':' before the digits, which gives 12 characters. So
				// widths[0] is the colon, 2 in both tables, and every digit width moves up by one
				// index.
				chars = new char[]{':', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' '};
				type = 1;
				if (aForAnimation) {
					widths = new short[]{2, 5, 3, 5, 5, 6, 5, 5, 5, 5, 4, 2};
				} else {
					widths = new short[]{2, 5, 2, 5, 4, 5, 4, 5, 5, 5, 4, 2};
				}
			break;
			case 6:
				type = 1;
				if (aForAnimation) {
					widths = new short[]{5, 2, 5, 5, 5, 4, 5, 5, 6, 5, 1};
				} else {
					widths = new short[]{5, 2, 5, 5, 5, 4, 5, 5, 6, 5, 1};
				}
			break;
		}
		// As in createFont, the last width goes in as the final argument. At height 17, for
		// example, that is 8.
		return new BitmapFont(aImage, chars, widths, type, widths[widths.length - 1]);
	}

	/**
	 * Loads one font by id, unless its slot is already filled. If the file fails to read, the case
	 * only breaks out and leaves the slot null, so a later call tries again.
	 */
	public static void loadFont(int aId) {
		// fonts is indexed before the switch, so an id outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException here and does not fall through quietly.
		if (fonts[aId] != null) {
			return;
		}
		Image image = null;
		switch (aId) {
			case 0 :
				image = readImage(new StringBuffer().append(basePath).append("font.png").toString());
				if (image != null) {
					// font.png goes through createFont with false, so a 14-pixel image uses the
					// second width table.
					fonts[aId] = createFont(image, false);
					return;
				}
				break;
			case 1 :
				image = readImage(new StringBuffer().append(basePath).append("fontMenu.png").toString());
				if (image != null) {
					fonts[aId] = createFont(image, true);
					return;
				}
			break;
			case 2 :
				image = readImage(new StringBuffer().append(basePath).append("fontNumbersBig.png").toString());
				if (image != null) {
					// The big-number font is built inline with its own height table: 40 and 50
					// give type 1, and 76 gives type 2.
					char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' '};
					// The array starts as 11 zeros. If the height is not 40, 50 or 76, type stays
					// 0 and every width, including the final argument, is 0, so this case builds a
					// font instead of throwing as createFont does.
					short[] widths = new short[chars.length];
					int type = 0;
					switch (image.getHeight()) {
						case 40:
							type = 1;
							widths = new short[]{19, 12, 20, 20, 21, 19, 19, 19, 20, 18, 16};
						break;
						case 50:
							type = 1;
							widths = new short[]{20, 12, 20, 20, 21, 19, 19, 19, 20, 19, 17};
						break;
						case 76:
							type = 2;
							widths = new short[]{36, 22, 37, 37, 39, 36, 34, 34, 38, 34, 30};
						break;
					}
					// The final argument is the last width. At height 76, for example, that is 30.
					fonts[aId] = new BitmapFont(image, chars, widths, type, widths[widths.length - 1]);
					return;
				}
			break;
			case 3 :
				image = readImage(new StringBuffer().append(basePath).append("fontNumbers-black.png").toString());
				if (image != null) {
					// fontNumbers-black.png gets true and fontNumbers-red.png gets false. The two
					// calls differ only when the image is 7 pixels tall.
					fonts[aId] = createNumberFont(image, true);
					return;
				}
			break;
			case 4 :
				image = readImage(new StringBuffer().append(basePath).append("fontNumbers-red.png").toString());
				if (image != null) {
					// Unlike the other cases there is no return after success, but the break that
					// follows has the same effect.
					fonts[aId] = createNumberFont(image, false);
				}
			break;
		}
	}
	
	/**
	 * Loads each listed font id in order. An id outside 0 to 4 throws in loadFont and stops the
	 * loop, so the ids after it are not loaded.
	 */
	public static void loadFonts(int[] aIds) {
		for (int i = 0; i < aIds.length; i++) {
			loadFont(aIds[i]);
		}
	}	
	
	/**
	 * Sets the folder that loadTable reads from. For example, "en" gives langPath "/roulette/lang/en/" and
	 * the table file "/roulette/lang/en/m.csr". Call this before loadTable. Otherwise langPath is still "/"
	 * and the file is read from "/m.csr".
	 */
	public static void setLanguage(String aLang) {
		language = aLang;
		// For example, setLanguage("de") sets langPath to "/roulette/lang/de/".
		langPath = new StringBuffer().append(basePath).append("lang/").append(aLang).append("/").toString();
	}
	
	/**
	 * aId is not read. Every call builds a new table from langPath plus "m.csr" and puts it in
	 * tables[0], replacing any earlier table. Unlike the other loaders, there is no null check on
	 * the slot.
	 */
	public static void loadTable(int aId) {
		// With the default langPath this is "/m.csr". After setLanguage("en") it is
		// "/roulette/lang/en/m.csr".
		String source = new StringBuffer().append(langPath).append("m.csr").toString();
		// GameMidlet.instance must already be set when this runs, since it is handed to the table.
		tables[0] = new ResourceStrings(GameMidlet.instance, source);
	}
	
	
}
