/*
 * Loads the game's images, frame-split sprites and bitmap fonts into static arrays indexed by
 * small integer ids, and opens the menu data file for the chosen language. Callers pass lists of
 * ids to loadImages, loadSprites and loadFonts. Each id maps through a switch to a resource path
 * under the root, and a slot is filled only while it is still null, so repeat calls cost nothing
 * once a resource is loaded. readImage is the only place that calls Image.createImage, and
 * splitSprite divides an image into equal frames. setLanguage must run before loadMenuData, which
 * builds its path from the language directory.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;
import sk.minotra.data.DataFile;

public final class ResourceLoader {
   /**
    * Prefix for every image and font path. The value "/" resolves the names at the root of the
    * application's resources.
    */
   private static String basePath = "/";
   /**
    * Cache for loadImage, one slot for each id 0 to 10 handled there. A null slot means the image
    * is not loaded yet or its load failed.
    */
   public static Image[] images = new Image[11];
   /**
    * Cache for loadSprite, one slot for each id 0 to 18.
    */
   public static Sprite[] sprites = new Sprite[19];
   /**
    * Slot 0 is built from fontMain.png. Slot 1 is built from fontNumbers.png and has only digit
    * and space glyphs.
    */
   public static BitmapFont[] fonts = new BitmapFont[2];
   /**
    * Directory of the current language's files, set by setLanguage. Until that call it is the
    * root, "/".
    */
   private static String langPath = "/";
   public static String language = "";
   /**
    * loadMenuData overwrites entry 0 on every call.
    */
   public static DataFile[] menuFiles = new DataFile[1];

   /**
    * Returns null instead of throwing when Image.createImage fails, for example on a missing
    * resource. It prints the path, and then "null" on failure, to standard output. Callers store
    * that null, so a later load call for the same id tries again.
    */
   private static Image readImage(String path) {
      Image image = null;

      try {
         System.out.println(path);
         image = Image.createImage(path);
      } catch (Throwable e) {
         // a missing resource leaves the image null
      }

      if (image == null) {
         System.out.println("null");
      }

      return image;
   }

   /**
    * Frame size is the image size divided by the grid using integer division, so a 90-pixel-wide
    * image with 6 columns gives 15-pixel frames. Any exception becomes a null result. A null image
    * fails at getWidth, and the Sprite constructor rejects a frame size that does not divide the
    * image evenly, such as 91 pixels across 6 columns.
    */
   private static Sprite splitSprite(Image image, int columns, int rows) {
      Sprite sprite;
      try {
         int frameWidth = image.getWidth() / columns;
         int frameHeight = image.getHeight() / rows;
         sprite = new Sprite(image, frameWidth, frameHeight);
      } catch (Exception e) {
         sprite = null;
      }

      return sprite;
   }

   public static void loadImage(int id) {
      String path = null;
      // Each case only picks a file name; the single read after the switch does the loading.
      switch (id) {
         case 0:
            path = basePath + "rot.png";
            break;
         case 1:
            path = basePath + "logo.png";
            break;
         case 2:
            path = basePath + "splash.png";
            break;
         case 3:
            path = basePath + "background.png";
            break;
         case 4:
            path = basePath + "background-menu.png";
            break;
         case 5:
            path = basePath + "bonusy-2.png";
            break;
         case 6:
            path = basePath + "kladka.png";
            break;
         case 7:
            path = basePath + "medal-prazdne.png";
            break;
         case 8:
            path = basePath + "tile.png";
            break;
         case 9:
            path = basePath + "tile-2.png";
            break;
         case 10:
            path = basePath + "bg-shadow.png";
      }

      // An id with no case leaves path null, and && stops before images[id] is read, so such an id
      // is ignored instead of causing an index error. A slot that is already filled is never read
      // again.
      if (path != null && images[id] == null) {
         images[id] = readImage(path);
      }
   }

   /**
    * Loads the ids in order. After the first load, a repeated id costs only a null check.
    */
   public static void loadImages(int[] ids) {
      for(int i = 0; i < ids.length; ++i) {
         loadImage(ids[i]);
      }

   }

   public static void loadSprite(int id) {
      String path = null;
      // Every listed case replaces these defaults with the frame grid of its sheet. Case 6, for
      // example, splits dialog.png into 3 columns by 3 rows, which is nine frames.
      int columns = 1;
      int rows = 1;
      switch (id) {
         case 0:
            path = basePath + "language.png";
            columns = 5;
            rows = 1;
            break;
         case 1:
            path = basePath + "ikonky.png";
            columns = 6;
            rows = 1;
            break;
         case 2:
            path = basePath + "bonusy.png";
            columns = 5;
            rows = 1;
            break;
         case 3:
            path = basePath + "btn-menu-2.png";
            columns = 3;
            rows = 1;
            break;
         case 4:
            path = basePath + "btn-menu-1.png";
            columns = 3;
            rows = 1;
            break;
         case 5:
            path = basePath + "btn-menu-3.png";
            columns = 3;
            rows = 1;
            break;
         case 6:
            path = basePath + "dialog.png";
            columns = 3;
            rows = 3;
            break;
         case 7:
            path = basePath + "info.png";
            columns = 3;
            rows = 1;
            break;
         case 8:
            path = basePath + "sipka.png";
            columns = 1;
            rows = 2;
            break;
         case 9:
            path = basePath + "tiles.png";
            columns = 5;
            rows = 1;
            break;
         case 10:
            path = basePath + "tiles-2.png";
            columns = 5;
            rows = 1;
            break;
         case 11:
            path = basePath + "next.png";
            columns = 6;
            rows = 1;
            break;
         case 12:
            path = basePath + "selector.png";
            columns = 6;
            rows = 1;
            break;
         case 13:
            path = basePath + "level-progress.png";
            columns = 3;
            rows = 1;
            break;
         case 14:
            path = basePath + "medal-bronz.png";
            columns = 6;
            rows = 1;
            break;
         case 15:
            path = basePath + "medal-striebro.png";
            columns = 6;
            rows = 1;
            break;
         case 16:
            path = basePath + "medal-zlato.png";
            columns = 6;
            rows = 1;
            break;
         case 17:
            path = basePath + "firework.png";
            columns = 12;
            rows = 1;
            break;
         case 18:
            path = basePath + "hviezda.png";
            columns = 2;
            rows = 1;
      }

      // Follows the same caching rule as loadImage. If readImage returns null, splitSprite returns
      // null too, so the slot stays empty and a later call retries.
      if (path != null && sprites[id] == null) {
         sprites[id] = splitSprite(readImage(path), columns, rows);
      }
   }

   /**
    * Same per-id loop as loadImages, applied to the sprite cache.
    */
   public static void loadSprites(int[] ids) {
      for(int i = 0; i < ids.length; ++i) {
         loadSprite(ids[i]);
      }

   }

   /**
    * Unlike the other loaders, this indexes fonts[fontId] before any switch, so each id must be 0
    * or 1. For each font, the height of the loaded image picks the glyph list, the per-glyph
    * widths and the letter spacing, so one file name can hold any of several sizes. Each widths
    * array is passed together with the chars array from the same case.
    */
   public static void loadFonts(int[] ids) {
      for(int i = 0; i < ids.length; ++i) {
         int fontId = ids[i];
         if (fonts[fontId] == null) {
            switch (fontId) {
               case 0:
                  // If the image cannot be read, no font is built and the slot stays null, so a
                  // later call retries.
                  Image image = readImage(basePath + "fontMain.png");
                  if (image != null) {
                     int spacing = 0;
                     char[] chars = null;
                     short[] widths = null;
                     // glyph set and widths depend on the font image height
                     switch (image.getHeight()) {
                        case 9:
                           chars = new char[]{'A', '\u00c6', 'B', 'C', 'D', '\u00d0', 'E', 'F', 'G', 'H', 'I',
                                 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
                                 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2',
                                 '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb',
                                 '\u00ca', '\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147',
                                 '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da',
                                 '\u00d9', '\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158',
                                 '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', 'a', '\u00e6', 'b',
                                 'c', 'd', '\u00f0', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                                 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '\u00e1',
                                 '\u00e0', '\u00e4', '\u00e5', '\u00e2', '\u00e3', '\u00e7', '\u010d',
                                 '\u010f', '\u00e9', '\u00e8', '\u00eb', '\u00ea', '\u00ed', '\u00ec',
                                 '\u00ef', '\u00ee', '\u013e', '\u0148', '\u00f1', '\u00f3', '\u00f2',
                                 '\u00f6', '\u00f4', '\u00f5', '\u00fa', '\u00f9', '\u00fc', '\u00fb',
                                 '\u016f', '\u00fd', '\u0155', '\u0159', '\u015b', '\u0161', '\u0165',
                                 '\u017e', '\u00df', '&', '@', '\\', '%', '+', '=', '\u00f7', '-', '.',
                                 ',', ':', '\'', '\u201c', '!', '?', '\u00a1', '\u00bf', '_', '0', '1',
                                 '2', '3', '4', '5', '6', '7', '8', '9', '|', '\u00a9', '(', ')', '/',
                                 ';', '$', '*', '#', ' '};
                           spacing = 1;
                           widths = new short[]{5, 6, 4, 4, 4, 5, 4, 3, 4, 4, 1, 3, 5, 4, 5, 4, 4, 4, 4, 4, 4,
                                 5, 4, 5, 7, 5, 5, 4, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 1, 1, 3, 3,
                                 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 5, 4, 4, 3, 5, 3,
                                 3, 3, 3, 3, 3, 3, 3, 1, 2, 4, 1, 5, 3, 3, 3, 3, 2, 3, 3, 3, 4, 5, 4, 4,
                                 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 3, 3, 3, 3, 3, 3, 3, 3,
                                 3, 3, 3, 3, 3, 3, 3, 4, 2, 2, 3, 3, 4, 4, 4, 4, 5, 2, 6, 5, 4, 5, 2, 1,
                                 1, 1, 1, 3, 1, 3, 1, 3, 4, 3, 2, 3, 3, 4, 3, 3, 3, 3, 3, 1, 6, 2, 2, 2,
                                 1, 3, 5, 5, 2};
                           break;
                        case 13:
                           chars = new char[]{'A', '\u00c6', 'B', 'C', 'D', '\u00d0', 'E', 'F', 'G', 'H', 'I',
                                 'J', 'K', 'L', 'M', 'N', 'O', '\u00d8', 'P', 'Q', 'R', 'S', 'T', 'U',
                                 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5',
                                 '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8',
                                 '\u00cb', '\u00ca', '\u011a', '\u00cd', '\u00cc', '\u00cf', '\u00ce',
                                 '\u0130', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6',
                                 '\u00d4', '\u00d5', '\u00da', '\u00d9', '\u00dc', '\u00db', '\u016e',
                                 '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u010c',
                                 '\u011e', '\u015e', '\u00dd', '\u00df', '$', '\u00a3', '\u00a5', '#',
                                 '&', '*', '@', '\\', '\\', '\u20ac', '\u00a9', '\u00ae', '\u2122', '[',
                                 '(', '{', '}', ')', ']', '|', '%', '\u00b0', '<', '>', '+', '=',
                                 '\u00f7', '~', '^', '\u2019', '.', ',', ':', ';', '/', '/', '\'', '"',
                                 '!', '?', '\u00a1', '\u00bf', '_', '-', '1', '2', '3', '4', '5', '6',
                                 '7', '8', '9', '0', ' '};
                           spacing = 1;
                           widths = new short[]{5, 7, 5, 5, 5, 6, 5, 5, 5, 5, 2, 5, 5, 4, 7, 5, 5, 5, 5, 5, 5,
                                 5, 6, 5, 5, 7, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2,
                                 3, 3, 2, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 4, 5,
                                 5, 6, 5, 5, 5, 5, 5, 6, 5, 7, 4, 4, 4, 7, 7, 8, 2, 3, 3, 3, 3, 2, 1, 7,
                                 3, 3, 3, 5, 5, 5, 4, 5, 2, 1, 2, 1, 2, 4, 4, 2, 4, 1, 5, 1, 5, 6, 4, 4,
                                 5, 5, 6, 5, 5, 5, 5, 5, 5, 4};
                           break;
                        case 22:
                           chars = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                                 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
                                 '\u00c1', '\u00c0', '\u00c4', '\u00c2', '\u00c3', '\u00c7', '\u010c',
                                 '\u00ca', '\u00c9', '\u00c8', '\u00cb', '\u00cd', '\u00cc', '\u00cf',
                                 '\u00ce', '\u013d', '\u00d1', '\u0147', '\u00d3', '\u00d2', '\u00d6',
                                 '\u00d4', '\u00d5', '\u00da', '\u00d9', '\u00dc', '\u00db', '\u0160',
                                 '\u015a', '\u0164', '\u00dd', '\u017d', '$', '\u00a3', '\u00a5', '#',
                                 '*', '@', '\\', '\u20ac', '\u00ae', '\u00a9', '\u2122', '[', '(', '{',
                                 '}', ')', ']', '|', '%', '\u00b0', '<', '>', '+', '-', '=', ';', ',',
                                 '.', ':', '"', '\'', '!', '?', '\u2014', '\u00f7', '0', '1', '2', '3',
                                 '4', '5', '6', '7', '8', '9', '\u00df', 'D', '\u00a1', '\u00bf', '/',
                                 ' '};
                           // This 22-pixel glyph set is the only main-font case with zero spacing.
                           // The 9- and 13-pixel sets use 1 and the 32-pixel set uses 2.
                           spacing = 0;
                           widths = new short[]{11, 9, 10, 11, 8, 8, 11, 10, 5, 5, 11, 7, 14, 11, 12, 8, 14,
                                 10, 8, 10, 11, 11, 16, 10, 10, 12, 11, 11, 11, 11, 11, 10, 10, 11, 8, 8,
                                 8, 5, 5, 7, 7, 8, 11, 12, 11, 11, 12, 11, 12, 10, 11, 11, 10, 9, 8, 10,
                                 10, 10, 8, 10, 10, 10, 8, 14, 9, 10, 10, 12, 13, 6, 6, 8, 7, 6, 5, 4,
                                 13, 6, 8, 8, 9, 6, 9, 5, 5, 5, 4, 6, 3, 4, 7, 17, 9, 9, 7, 9, 9, 9, 9,
                                 9, 9, 8, 10, 9, 12, 5, 7, 9, 9};
                           break;
                        case 32:
                           chars = new char[]{'A', '\u00c6', 'B', 'C', 'D', '\u00d0', 'E', 'F', 'G', 'H', 'I',
                                 'J', 'K', 'L', 'M', 'N', 'O', '\u00d8', 'P', 'Q', 'R', 'S', 'T', 'U',
                                 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5',
                                 '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8',
                                 '\u00cb', '\u00ca', '\u011a', '\u00cd', '\u00cc', '\u00cf', '\u00ce',
                                 '\u0130', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6',
                                 '\u00d4', '\u00d5', '\u00da', '\u00d9', '\u00dc', '\u00db', '\u016e',
                                 '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u010c',
                                 '\u011e', '\u015e', '\u00dd', '\u00df', '$', '\u00a3', '\u00a5', '#',
                                 '&', '*', '@', '\\', '\\', '\u20ac', '\u00a9', '\u00ae', '\u2122', '[',
                                 '(', '{', '}', ')', ']', '|', '%', '\u00b0', '<', '>', '+', '=',
                                 '\u00f7', '~', '^', '\u2019', '.', ',', ':', ';', '/', '/', '\'', '"',
                                 '!', '?', '\u00a1', '\u00bf', '_', '-', '1', '2', '3', '4', '5', '6',
                                 '7', '8', '9', '0', ' '};
                           spacing = 2;
                           widths = new short[]{17, 23, 13, 14, 16, 19, 12, 11, 17, 16, 4, 10, 15, 12, 21, 16,
                                 18, 18, 13, 18, 14, 13, 15, 16, 17, 24, 16, 16, 15, 17, 16, 17, 17, 16,
                                 17, 15, 15, 17, 12, 13, 12, 12, 12, 7, 7, 9, 9, 5, 11, 15, 17, 18, 18,
                                 19, 18, 19, 15, 15, 16, 15, 16, 14, 14, 13, 13, 15, 15, 15, 17, 13, 16,
                                 14, 12, 13, 15, 14, 17, 12, 19, 9, 9, 15, 18, 10, 17, 6, 6, 8, 7, 6, 6,
                                 4, 22, 8, 14, 14, 15, 15, 15, 15, 14, 6, 5, 5, 5, 6, 9, 11, 5, 10, 5,
                                 10, 4, 10, 15, 7, 8, 13, 13, 15, 13, 14, 13, 14, 13, 14, 13};
                     }

                     // The last argument is the width of the first glyph: 5 for the 9-pixel set,
                     // 17 for the 32-pixel set.
                     fonts[fontId] = new BitmapFont(image, chars, widths, spacing, widths[0]);
                  }
                  break;
               case 1:
                  // image was declared under case 0, but a switch body is a single scope in Java,
                  // so this assignment reuses that local.
                  image = readImage(basePath + "fontNumbers.png");
                  if (image != null) {
                     BitmapFont[] fontSlots = fonts;
                     // The ten digits followed by a space. Every height case below supplies eleven
                     // widths in this same order.
                     char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' '};
                     int spacing = 0;
                     short[] widths = null;
                     // Spacing grows with the image height: 1 at heights 5, 8 and 12, 2 at 15, and
                     // 4 at 22.
                     switch (image.getHeight()) {
                        case 5:
                           spacing = 1;
                           widths = new short[]{3, 2, 3, 3, 4, 3, 3, 3, 3, 3, 2};
                           break;
                        case 8:
                           spacing = 1;
                           widths = new short[]{4, 3, 5, 4, 4, 4, 5, 4, 4, 4, 3};
                           break;
                        case 12:
                           spacing = 1;
                           widths = new short[]{6, 5, 6, 6, 6, 6, 6, 5, 7, 6, 5};
                           break;
                        case 15:
                           spacing = 2;
                           widths = new short[]{7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 4};
                           break;
                        case 22:
                           spacing = 4;
                           widths = new short[]{11, 8, 11, 11, 11, 11, 11, 11, 11, 11, 8};
                     }

                     // fontSlots refers to the same array as fonts, so this fills fonts[1].
                     // widths[0] is the width of glyph '0', for example 11 at height 22.
                     fontSlots[fontId] = new BitmapFont(image, chars, widths, spacing, widths[0]);
                  }
            }
         }
      }

   }

   /**
    * Stores the code and derives the directory from it. With code "en", later menu data is read
    * from /lang/en/m.csr.
    */
   public static void setLanguage(String languageCode) {
      language = languageCode;
      langPath = "/lang/" + languageCode + "/";
   }

   /**
    * Creates a new DataFile on each call instead of caching one, replacing any earlier entry. If
    * setLanguage has not run, the path falls back to /m.csr.
    */
   public static void loadMenuData(int index) {
      String path = langPath + "m.csr";
      menuFiles[0] = new DataFile(Platform.instance, path);
   }
}
