/*
 * Caches images, sprites, bitmap fonts and text tables in static slot arrays, picking each file
 * path by slot index. Callers hand the load and release methods arrays of slot indices. A load
 * leaves an image, sprite or font slot that is already filled as it is, so a slot has to be
 * released (set to null) before it can be reloaded. A failed load leaves its slot null, and the
 * next call tries again. setLanguage must run before the language-dependent reads, because
 * langPath starts as "/".
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.game.TextTable;
import sk.minotra.text.BitmapFont;

public final class ResourceManager {
	/**
	 * Slot counts are fixed here: 35 images, 50 sprites, 3 fonts, 1000 data tables. An index
	 * outside a range throws ArrayIndexOutOfBoundsException.
	 */
	public static Image[] images;
	public static Sprite[] sprites;
	public static BitmapFont[] fonts;
	public static TextTable[] dataFiles;
	/**
	 * basePath and langPath both start equal to "/". Only setLanguage changes langPath, and
	 * nothing shown changes basePath.
	 */
	private static String rootPath = "/";
	private static String basePath = rootPath + "";
	private static String langPath = rootPath + "";
	/**
	 * Set to true by setLanguage for "ru" or "cn". Nothing shown sets it back to false.
	 */
	public static boolean useWideFont = false;
	/**
	 * Set by the ring game (057) to its MIDlet: images and sprites then load by that game's ids from
	 * /057/ (iN.png; sN.png, sprites 0 and 2 cut 3x3), and loadTexts reads its tables.
	 */
	public static MIDlet ringGame;
	/**
	 * Has a single slot, so loadTexts accepts only table 0.
	 */
	public static TextTable[] texts = new TextTable[1];

	static {
		ResourceManager.images = new Image[35];
		ResourceManager.sprites = new Sprite[50];
		ResourceManager.fonts = new BitmapFont[3];
		ResourceManager.dataFiles = new TextTable[1000];
	}

	/**
	 * Any Throwable from the load is caught and printed, and null is returned, so callers store
	 * null rather than fail.
	 */
	private static Image loadImage(final String path) {
		Image img = null;
		try {
			Log.log(path);
			img = Image.createImage(path);
		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println("hallo" + e.toString());
			System.out.println(e.getMessage());
		}
		return img;
	}

	/**
	 * Splits the sheet into a grid of hc columns and vc rows. For example, a 300-pixel-wide sheet
	 * with hc = 15 gives 20-pixel frames. A null image or a size that Sprite rejects is caught,
	 * and the result is null.
	 */
	private static Sprite createSprite(final Image img, final int hc, final int vc) {
		try {
			final int w = img.getWidth() / hc;
			final int h = img.getHeight() / vc;
			return new Sprite(img, w, h);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void loadImageSlot(final int imgIdx) {
		String imgPath = null;
		// With ringGame set, the switch selector becomes -1, which matches no case, so the /057/
		// path built here is kept for any index.
		if (ringGame != null) {
			imgPath = "/057/i" + imgIdx + ".png";
		}
		// Without ringGame, an index with no case leaves imgPath null and nothing loads. The
		// short-circuit below then skips the array access entirely.
		switch (ringGame != null ? -1 : imgIdx) {
		case 0: {
			imgPath = basePath + "rot.png";
			break;
		}
		case 1: {
			imgPath = rootPath + "splash.png";
			break;
		}
		case 2: {
			imgPath = basePath + "bg.png";
			break;
		}
		case 3: {
			imgPath = basePath + "IMG_INLGClogo.png";
			break;
		}
		case 4: {
			imgPath = basePath + "IMG_jellyJewel.png";
			break;
		}
		case 5: {
			imgPath = rootPath + "IMG_policko.png";
			break;
		}
		case 8: {
			imgPath = basePath + "selektor_vlajky.png";
			break;
		}
		case 10: {
			imgPath = basePath + "IMG_topbar2.png";
			break;
		}
		case 11: {
			imgPath = basePath + "IMG_topbar3.png";
			break;
		}
		case 12: {
			imgPath = basePath + "IMG_topbar4.png";
			break;
		}
		case 13: {
			imgPath = basePath + "blok.png";
			break;
		}
		}
		// A slot that is already loaded is not reloaded. A slot holding null from a failed load is
		// retried.
		if (imgPath != null && ResourceManager.images[imgIdx] == null) {
			ResourceManager.images[imgIdx] = loadImage(imgPath);
		}
	}

	public static void loadImages(final int[] used) {
		for (int i = 0; i < used.length; ++i) {
			loadImageSlot(used[i]);
		}
	}

	/**
	 * Clears each listed slot whether or not it has a case. An index outside 0..34 throws.
	 */
	public static void releaseImages(final int[] used) {
		for (int i = 0; i < used.length; ++i) {
			ResourceManager.images[used[i]] = null;
		}
	}

	/**
	 * hc and vc are the sheet's column and row counts passed to createSprite. They stay 1x1 (the
	 * whole image) unless a case sets them.
	 */
	public static void loadSprite(final int sprIdx) {
		String imgPath = null;
		int hc = 1;
		int vc = 1;
		if (ringGame != null) {
			imgPath = "/057/s" + sprIdx + ".png";
			// In the ring game, sprites 0 and 2 are cut into 3x3 frames. Every other sprite uses
			// the whole image as one frame.
			hc = vc = sprIdx == 0 || sprIdx == 2 ? 3 : 1;
		}
		switch (ringGame != null ? -1 : sprIdx) {
		case 0: {
			imgPath = basePath + "SPR_buttons2.png";
			hc = 15;
			vc = 1;
			break;
		}
		case 1: {
			imgPath = basePath + "IMG_buttonsmall.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 2: {
			imgPath = basePath + "SPR_buttons3.png";
			hc = 5;
			vc = 1;
			break;
		}
		case 3: {
			imgPath = basePath + "IMG_buttonmiddle.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 4: {
			imgPath = basePath + "SPR_buttons.png";
			hc = 2;
			vc = 1;
			break;
		}
		case 5: {
			imgPath = basePath + "IMG_buttonplay.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 6: {
			imgPath = basePath + "IMG_locklevel.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 7: {
			imgPath = basePath + "SPR_selectorlevel.png";
			hc = 1;
			vc = 1;
			System.out.println("ola imgPath: " + imgPath);
			break;
		}
		// Case 32 loads the same file with the same grid into its own slot, so the image is read
		// once for each of the two slots.
		case 9: {
			imgPath = basePath + "SPR_levelstars.png";
			hc = 2;
			vc = 1;
			break;
		}
		case 10: {
			imgPath = basePath + "IMG_dialogwindow.png";
			hc = 3;
			vc = 3;
			break;
		}
		case 13: {
			imgPath = basePath + "SPR_characters.png";
			hc = 7;
			vc = 1;
			break;
		}
		case 14: {
			imgPath = basePath + "SPR_selectorpolicko.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 15: {
			imgPath = basePath + "IMG_megabomb.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 16: {
			imgPath = basePath + "SPR_bombs1.png";
			hc = 7;
			vc = 1;
			break;
		}
		case 17: {
			imgPath = basePath + "SPR_bombs2.png";
			hc = 7;
			vc = 1;
			break;
		}
		case 18: {
			imgPath = basePath + "SPR_flacons.png";
			hc = 7;
			vc = 1;
			break;
		}
		case 19: {
			imgPath = basePath + "SPR_blocks.png";
			hc = 3;
			vc = 1;
			break;
		}
		case 20: {
			imgPath = basePath + "particle.png";
			hc = 3;
			vc = 7;
			break;
		}
		case 21: {
			imgPath = basePath + "expl.png";
			hc = 7;
			vc = 1;
			break;
		}
		case 23: {
			imgPath = basePath + "SPR_vlajky.png";
			hc = 6;
			vc = 1;
			break;
		}
		case 24: {
			imgPath = basePath + "IMG_level.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 25: {
			imgPath = basePath + "SPR_vlajkyselector.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 26: {
			imgPath = basePath + "SPR_playselector.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 27: {
			imgPath = basePath + "SPR_middleselector.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 29: {
			imgPath = basePath + "SPR_stars.png";
			hc = 2;
			vc = 1;
			break;
		}
		case 30: {
			imgPath = basePath + "IMG_pearl.png";
			hc = 1;
			vc = 1;
			break;
		}
		case 31: {
			imgPath = basePath + "SPR_topbar1.png";
			hc = 4;
			vc = 1;
			break;
		}
		case 32: {
			imgPath = basePath + "SPR_levelstars.png";
			hc = 2;
			vc = 1;
			break;
		}
		case 33: {
			imgPath = basePath + "IMG_topbar.png";
			hc = 3;
			vc = 1;
			break;
		}
		case 34: {
			imgPath = basePath + "IMG_topbar2.png";
			hc = 3;
			vc = 1;
			break;
		}
		case 35: {
			imgPath = basePath + "SPR_scorebar.png";
			hc = 3;
			vc = 1;
			break;
		}
		case 36: {
			imgPath = basePath + "SPR_scorefill.png";
			hc = 3;
			vc = 1;
			break;
		}
		}
		if (sprIdx == 7) {
			System.out.println("7 : imgPath: " + imgPath);
			System.out
					.println("7 : resSprs[sprIdx]: " + ResourceManager.sprites[sprIdx]);
		}
		// The result of createSprite is stored even when it is null, so a failed slot stays empty
		// and is retried on the next call.
		if (imgPath != null && ResourceManager.sprites[sprIdx] == null) {
			final Image img = loadImage(imgPath);
			ResourceManager.sprites[sprIdx] = createSprite(img, hc, vc);
		}
	}

	public static void loadSprites(final int[] used) {
		for (int i = 0; i < used.length; ++i) {
			loadSprite(used[i]);
		}
	}

	public static void releaseSprites(final int[] used) {
		for (int i = 0; i < used.length; ++i) {
			ResourceManager.sprites[used[i]] = null;
		}
	}

	/**
	 * An early return keeps a loaded font. After releaseMainFont or releaseFonts, the slot is null
	 * and the font is built again.
	 */
	public static void loadFont(final int fontIdx) {
		if (ResourceManager.fonts[fontIdx] != null) {
			return;
		}
		switch (fontIdx) {
		case 0: {
			String imgPath = "small_font_d.png";
			imgPath = basePath + imgPath;
			Image img = null;
			img = loadImage(imgPath);
			if (img != null) {
				final char[] uidMap = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
						'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
						'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä', 'Å',
						'Â', 'Ã', 'Ç', 'Č', 'Ď', 'É', 'È', 'Ë', 'Ê', 'Ě', 'Í',
						'Ì', 'Ï', 'Î', 'Ľ', 'Ň', 'Ñ', 'Ó', 'Ò', 'Ö', 'Ô', 'Õ',
						'Ú', 'Ù', 'Ü', 'Û', 'Ů', 'Ý', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť',
						'Ž', 'ß', '$', '#', '&', '@', '\\', '€', '(', ')', '%',
						'°', '+', '=', '÷', '~', 'ˆ', '.', ',', ':', ';', '\"',
						'!', '?', '¡', '¿', '_', '-', '0', '1', '2', '3', '4',
						'5', '6', '7', '8', '9', '\'', '/' };
				short[] spaceMap = null;
				// The sheet's height picks which width table is passed to BitmapFont. Only heights
				// 13, 18, 27 and 34 set one. Any other height leaves spaceMap null, and reading
				// spaceMap[0] below then throws NullPointerException.
				switch (img.getHeight()) {
				case 13: {
					final short[] shortArray = { 7, 6, 6, 6, 6, 5, 7, 7, 4, 6,
							7, 5, 8, 7, 7, 6, 7, 7, 6, 7, 7, 7, 9, 7, 7, 7, 8,
							7, 7, 7, 7, 7, 6, 7, 6, 5, 5, 5, 5, 6, 4, 4, 5, 5,
							6, 7, 7, 8, 7, 7, 7, 7, 7, 8, 7, 7, 8, 7, 7, 7, 7,
							6, 7, 7, 5, 4, 6, 6, 8, 6, 7, 4, 4, 9, 4, 6, 5, 6,
							7, 3, 3, 4, 3, 3, 4, 4, 7, 4, 7, 6, 5, 7, 5, 6, 6,
							7, 6, 6, 6, 7, 7, 3, 6, 0 };
					spaceMap = shortArray;
					break;
				}
				case 18: {
					final short[] shortArray2 = { 9, 9, 8, 8, 7, 7, 9, 10, 5, 8,
							9, 7, 11, 9, 9, 9, 9, 9, 8, 9, 9, 10, 12, 9, 8, 9,
							9, 10, 9, 10, 9, 9, 8, 9, 8, 7, 7, 7, 7, 7, 5, 5,
							6, 6, 8, 10, 9, 9, 9, 9, 9, 10, 10, 9, 9, 9, 10, 8,
							9, 9, 8, 8, 9, 9, 7, 6, 9, 7, 10, 7, 9, 6, 6, 12, 6,
							7, 6, 8, 9, 5, 4, 4, 4, 5, 6, 5, 9, 5, 9, 8, 6, 8,
							7, 8, 9, 9, 8, 8, 8, 9, 8, 4, 7, 2 };
					spaceMap = shortArray2;
					break;
				}
				case 27: {
					final short[] shortArray3 = { 14, 12, 12, 12, 11, 10, 13,
							14, 8, 11, 14, 11, 17, 14, 14, 13, 14, 13, 12, 13,
							14, 15, 18, 14, 13, 14, 14, 14, 14, 14, 14, 14, 12,
							13, 12, 11, 10, 11, 11, 11, 7, 7, 8, 8, 12, 14, 14,
							14, 14, 14, 14, 14, 15, 14, 14, 14, 14, 13, 14, 13,
							12, 12, 14, 14, 11, 7, 12, 10, 16, 11, 13, 8, 9, 18,
							8, 10, 10, 11, 13, 7, 7, 6, 7, 6, 9, 8, 13, 7, 13,
							13, 9, 13, 10, 12, 12, 13, 12, 12, 13, 12, 13, 5,
							11, 0 };
					spaceMap = shortArray3;
					break;
				}
				case 34: {
					final short[] shortArray4 = { 17, 16, 16, 15, 13, 13, 16,
							18, 9, 14, 17, 13, 22, 18, 18, 16, 18, 17, 15, 18,
							18, 18, 23, 17, 16, 17, 17, 18, 18, 18, 17, 18, 16,
							16, 15, 14, 14, 14, 13, 13, 9, 9, 11, 10, 15, 18,
							18, 18, 18, 18, 17, 18, 18, 18, 18, 18, 18, 17, 17,
							17, 16, 15, 17, 17, 14, 9, 15, 12, 21, 14, 16, 11,
							11, 23, 10, 12, 12, 14, 17, 9, 8, 7, 8, 8, 10, 9,
							16, 9, 17, 16, 11, 16, 11, 15, 16, 17, 16, 15, 16,
							16, 16, 7, 14 };
					spaceMap = shortArray4;
					break;
				}
				}
				// The table's first entry is also passed as the last constructor argument.
				ResourceManager.fonts[fontIdx] = new BitmapFont(img, uidMap, spaceMap, 1,
						spaceMap[0]);
			}
			break;
		}
		// Unlike font 0, this case returns at once when the image fails to load. Both paths leave
		// the slot null.
		case 1: {
			String imgPath = "cisla_font_d.png";
			imgPath = basePath + imgPath;
			final Image img = loadImage(imgPath);
			if (img == null) {
				return;
			}
			final char[] uidMap = { '0', '1', '2', '3', '4', '5', '6', '7',
					'8', '9' };
			short[] spaceMap = null;
			// Only heights 12, 16, 25 and 33 set a table. Any other height makes spaceMap[0]
			// throw.
			switch (img.getHeight()) {
			case 12: {
				final short[] shortArray5 = { 9, 6, 8, 8, 10, 9, 9, 9, 9, 9, 7,
						0 };
				spaceMap = shortArray5;
				break;
			}
			case 16: {
				final short[] shortArray6 = { 12, 9, 11, 12, 12, 11, 11, 12,
						12, 12, 10, 0 };
				spaceMap = shortArray6;
				break;
			}
			case 25: {
				final short[] shortArray7 = { 18, 13, 17, 17, 19, 17, 17, 18,
						18, 18, 15, 0 };
				spaceMap = shortArray7;
				break;
			}
			case 33: {
				final short[] shortArray8 = { 23, 17, 21, 23, 25, 22, 22, 24,
						23, 23, 0 };
				spaceMap = shortArray8;
				break;
			}
			}
			System.out.println("generating font");
			ResourceManager.fonts[fontIdx] = new BitmapFont(img, uidMap, spaceMap, 1,
					spaceMap[0]);
			break;
		}
		case 2: {
			String imgPath = "fontbig_d.png";
			imgPath = basePath + imgPath;
			final Image img = loadImage(imgPath);
			if (img == null) {
				return;
			}
			final char[] uidMap = { '0', '1', '2', '3', '4', '5', '6', '7',
					'8', '9', '/' };
			short[] spaceMap = null;
			// Only heights 14, 18, 28 and 38 set a table, and the same null rule applies.
			switch (img.getHeight()) {
			case 14: {
				final short[] shortArray9 = { 10, 8, 9, 10, 10, 9, 10, 10, 10,
						10, 8 };
				spaceMap = shortArray9;
				break;
			}
			case 18: {
				final short[] shortArray10 = { 14, 10, 13, 12, 14, 12, 13, 14,
						13, 13, 11 };
				spaceMap = shortArray10;
				break;
			}
			case 28: {
				final short[] shortArray11 = { 21, 15, 19, 19, 21, 19, 19, 20,
						20, 20, 18 };
				spaceMap = shortArray11;
				break;
			}
			case 38: {
				final short[] shortArray12 = { 27, 19, 24, 25, 28, 24, 25, 26,
						26, 27, 22 };
				spaceMap = shortArray12;
				break;
			}
			}
			System.out.println("generating font " + img.getHeight());
			ResourceManager.fonts[fontIdx] = new BitmapFont(img, uidMap, spaceMap, 1,
					spaceMap[0]);
			break;
		}
		}
	}

	/**
	 * Clears only slot 0, so the next loadFont(0) reads small_font_d.png again.
	 */
	public static void releaseMainFont() {
		ResourceManager.fonts[0] = null;
	}

	public static void loadFonts(final int[] used) {
		for (int i = 0; i < used.length; ++i) {
			loadFont(used[i]);
		}
	}

	/**
	 * Like the image and sprite release methods, this only nulls slots, so the next load of those
	 * indices rebuilds them.
	 */
	public static void releaseFonts(final int[] used) {
		for (int i = 0; i < used.length; ++i) {
			ResourceManager.fonts[used[i]] = null;
		}
	}

	public static void setLanguage(final String lang) {
		ResourceManager.langPath = "/lang/" + lang + "/";
		// == compares object references, not text. The flag is set only when lang is the same
		// String object as the "ru" or "cn" literal, such as a compile-time constant passed
		// straight in.
		if (lang == "ru" || lang == "cn") {
			ResourceManager.useWideFont = true;
		}
	}

	/**
	 * Returns the two characters before the last '/'. For "/lang/en/", lastIndexOf gives 8, cc
	 * becomes 6, and substring(6, 8) is "en". Before setLanguage, langPath is "/", so cc is -2 and
	 * substring throws.
	 */
	public static String getLanguage() {
		int cc = langPath.lastIndexOf('/');
		cc -= 2;
		return langPath.substring(cc, cc + 2);
	}

	/** Reads text table N of the chosen language for the ring game (057): langPath + "rN.csr". */
	public static void loadTexts(final int table) {
		texts[table] = new TextTable(ringGame, langPath + "r" + table + ".csr");
	}

	/**
	 * Reads m.csr from the current language folder into dataFiles[0], replacing the previous table
	 * on each call, and opens it through GameMidlet.instance rather than ringGame.
	 */
	public static void loadLevelData(final int levelIdx) {
		final String dataPath = ResourceManager.langPath + "m.csr";
		dataFiles[0] = new TextTable(GameMidlet.instance, dataPath);
	}
}
