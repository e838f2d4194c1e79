package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.text.ResourceStrings;

/**
 * The slot machine's resources by index: fonts, images, sprites (with their frame grids) and the
 * text table of the chosen language.
 */
public final class TextBank {

	public static BitmapFont[] fonts = new BitmapFont[3];

	public static Image[] images = new Image[14];

	public static Sprite[] sprites = new Sprite[34];

	public static ResourceStrings[] texts = new ResourceStrings[1];

	public static String language = "en";

	/** Files of the images and sprite sheets by index (names as in the same game's other copy, where they fit). */
	private static final String[] imageFiles = { null, null, null, "splash.png", "title.png", "game_bg.png",
			"slots_bg.png", "paylines_chlieviky.png", "coin.png", "dot.png", "card_frame.png", "icon.png", "separator.png",
			"frame.png" };

	private static final String[] spriteFiles = { "flags.png", "pause_icons.png", null, "dialog_bg.png", "star.png",
			"big_bt.png", "cards_bt.png", "plus_bt.png", "slots.png", "sound.png", "item.png", "select.png", "extra.png",
			"mince_zlte.png", "numbers_bg.png", "numbers_bg_2.png", "key_bar.png", "bonus.png", "tick.png", "menu.png",
			"symbols.png", "karty.png", "focus.png", "focus.png", "focus.png", "focus.png", "focus.png", "cursor.png",
			"win.png", "big_win.png", "jackpot.png", "marker.png", "gem.png", "label_bar.png" };

	/** Columns and rows of each sprite sheet. */
	private static final int[][] grids = { { 6, 2 }, { 4, 4 }, { 1, 1 }, { 3, 3 }, { 2, 2 }, { 2, 2 }, { 2, 2 }, { 2, 2 },
			{ 11, 2 }, { 2, 2 }, { 2, 1 }, { 2, 1 }, { 1, 1 }, { 5, 1 }, { 3, 1 }, { 3, 1 }, { 3, 1 }, { 3, 2 }, { 4, 1 },
			{ 2, 2 }, { 11, 1 }, { 17, 1 }, { 2, 1 }, { 2, 1 }, { 2, 1 }, { 2, 1 }, { 2, 1 }, { 4, 1 }, { 4, 1 }, { 4, 1 },
			{ 4, 1 }, { 1, 1 }, { 9, 1 }, { 4, 1 } };

	/**
	 * Glyphs of the text fonts, upper case, then (in the sheets) a second '0' and the space; the 11 px sheet has
	 * '`' and '\u201c' for '\'' and '"' and no second '0'.
	 */
	private static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c1\u00c0\u00c4\u00c5\u00c2\u00c3\u00c7\u010c\u010e\u011a"
			+ "\u00c9\u00c8\u00cb\u00ca\u00cd\u00cc\u00cf\u00ce\u013d\u0147\u00d1\u00d3\u00d2\u00d6\u00d4\u00d5\u00da\u00d9\u00dc"
			+ "\u00db\u016e\u00dd\u0154\u0158\u015a\u0160\u0164\u017d\u00df$#&@\\/\u20ac()%\u00b0+=\u00f7~^.,:;'\"!?\u00a1\u00bf_-"
			+ "0123456789";

	/** Glyph widths by sheet height (11, 15 and 22 px); the last entry is also the gap for characters not in the sheet. */
	private static final short[] widths11 = {
			4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3,
			3, 3, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4, 5, 5, 5, 5, 4, 4, 5, 2, 2, 5, 2,
			5, 3, 5, 5, 3, 1, 1, 1, 1, 2, 3, 1, 4, 1, 3, 3, 3, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 3 };

	private static final short[] widths15 = {
			5, 5, 5, 5, 4, 4, 5, 5, 2, 4, 5, 5, 7, 5, 5, 5, 5, 5, 5, 6, 5, 5, 9, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 4,
			4, 5, 3, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 6, 5, 5, 5, 6, 6, 9, 4, 4, 6, 3, 3, 8, 3,
			5, 6, 6, 6, 5, 2, 2, 2, 2, 3, 4, 2, 6, 2, 6, 6, 3, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4 };

	private static final short[] widths22 = {
			10, 9, 7, 8, 9, 8, 7, 10, 5, 5, 10, 9, 12, 9, 8, 8, 8, 10, 8, 9, 9, 9, 13, 9, 9, 8, 10, 10, 10, 10, 10, 10, 8, 8,
			8, 9, 9, 9, 9, 8, 5, 5, 5, 6, 9, 10, 10, 8, 8, 8, 7, 8, 9, 10, 10, 9, 10, 9, 9, 9, 7, 7, 8, 8, 7, 7, 13, 10, 17,
			6, 6, 7, 4, 5, 10, 6, 11, 11, 12, 13, 11, 3, 4, 3, 4, 4, 7, 3, 7, 3, 7, 10, 5, 7, 5, 6, 7, 6, 7, 6, 7, 6, 6, 7, 5,
			6 };

	private static final String[] fontFiles = { "font_white.png", "font_black.png", "font_white_2.png" };

	public static void loadFonts(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			if (fonts[ids[i]] == null) {
				Image sheet = load(fontFiles[ids[i]]);
				String glyphs = GLYPHS + "0 ";
				short[] widths = widths15;
				if (sheet.getHeight() == 11) {
					glyphs = GLYPHS.replace('\'', '`').replace('"', '\u201c') + " ";
					widths = widths11;
				} else if (sheet.getHeight() == 22) {
					widths = widths22;
				}
				fonts[ids[i]] = new BitmapFont(sheet, glyphs.toCharArray(), widths, 1, widths[widths.length - 1]);
			}
		}
	}

	public static void loadImages(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			if (images[ids[i]] == null) {
				images[ids[i]] = load(imageFiles[ids[i]]);
			}
		}
	}

	public static void loadSprites(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			if (sprites[id] == null) {
				Image sheet = load(spriteFiles[id]);
				sprites[id] = new Sprite(sheet, sheet.getWidth() / grids[id][0], sheet.getHeight() / grids[id][1]);
			}
		}
	}

	public static void releaseSprites(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			sprites[ids[i]] = null;
		}
	}

	public static void setLanguage(String code) {
		language = code;
	}

	public static void loadTexts(int id) {
		texts[id] = new ResourceStrings(App.instance, "/006/lang/" + language + "/m.csr");
	}

	private static Image load(String file) {
		try {
			return Image.createImage("/006/" + file);
		} catch (Exception e) {
			throw new RuntimeException(file);
		}
	}
}
