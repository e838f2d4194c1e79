/*
 * Loads the snake game's images, frame-cut sprites, bitmap fonts and language string file from
 * classpath resources into public static slot arrays, each slot tied to a fixed numeric id.
 * Callers pass lists of ids to loadImages, loadSprites and loadFonts. Each loader maps an id to a
 * file name under basePath, reads it through readImage, and fills the slot only while it is still
 * null, so asking again for a loaded id does nothing. A few ids pick a different file when
 * GameCanvas.width or height is below 320 by 400, and font glyph tables are chosen by the loaded
 * image's pixel height. The string file path comes from langPath, which setLanguage sets.
 */
package sk.minotra.snake;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.ResourceStrings;

public final class ResourceManager {
   /**
    * Prefix for every resource path. Each loader appends a bare file name straight after it, so it
    * has to end with a slash.
    */
   private static String basePath = "/snake/";

   /**
    * Slots for loadImage ids 0 to 10. A null slot means either never requested or a failed read,
    * because loadImage stores whatever readImage returns, null included, so a later request for
    * that id tries the read again.
    */
   public static Image[] images = new Image[11];
   /**
    * Returns null instead of throwing when Image.createImage fails, for example on a missing
    * resource or undecodable data, so every caller must check the result. It prints the path, and
    * prints "null" on failure, to standard output.
    */
   private static Image readImage(String path) {
      Image image = null;
      try {
         System.out.println(path);
         image = Image.createImage(path);
      } catch (Throwable e) {
         // Any Throwable is absorbed here, errors included, which leaves image null for the check
         // below.
         ;
      }

      if (image == null) {
         System.out.println("null");
      }

      return image;
   }
   /**
    * Slots for loadSprites ids 0 to 11. Each sprite cuts one image into a grid of equal frames.
    */
   public static Sprite[] sprites = new Sprite[12];
   /**
    * Frame size is the image size divided by the grid with integer division, e.g. a 90 by 6 strip
    * with 15 columns and 1 row gives 6 by 6 frames. A null image makes getWidth throw, and a frame
    * size that does not divide the image makes the Sprite constructor throw
    * IllegalArgumentException; both are caught and null is returned.
    */
   private static Sprite createSprite(Image image, int columns, int rows) {
      Sprite sprite = null;
      try {
         int frameWidth = image.getWidth() / columns;
         int frameHeight = image.getHeight() / rows;
         sprite = new Sprite(image, frameWidth, frameHeight);
      } catch (Exception e) {
         ;
      }

      return sprite;
   }
   /**
    * Slot 0 holds the text font read from font.png, slot 1 the digit font read from cisla.png.
    */
   public static BitmapFont[] fonts = new BitmapFont[2];
   /**
    * Until setLanguage runs this is "/", so loadDataFile then builds the path "/m.csr".
    */
   private static String langPath = "/";
   /**
    * Holds the code last passed to setLanguage, empty before that; nothing in this class reads it.
    */
   public static String language = "";
   /**
    * A single slot; loadDataFile always writes index 0.
    */
   public static ResourceStrings[] dataFiles = new ResourceStrings[1];
   /**
    * Maps an id to a file name. Any id outside 0 to 10, negative ones included, matches no case,
    * leaves path null and returns without touching the array.
    */
   public static void loadImage(int index) {
      String path = null;
      switch(index) {
         case 0:
            path = new StringBuffer().append(basePath).append("rot.png").toString();
            break;
         case 1:
            path = new StringBuffer().append(basePath).append("I.png").toString();
            break;
         case 2:
            path = new StringBuffer().append(basePath).append("had_menu_01.png").toString();
            break;
         case 3:
            path = new StringBuffer().append(basePath).append("nadpis_menu_01.png").toString();
            break;
         case 4:
            path = new StringBuffer().append(basePath).append("tiles_01.png").toString();
            break;
         case 5:
            path = new StringBuffer().append(basePath).append("tlacidlo_01.png").toString();
            break;
         case 6:
            path = new StringBuffer().append(basePath).append("tlacidlo_02.png").toString();
            break;
         case 7:
            path = new StringBuffer().append(basePath).append("had.png").toString();
            break;
         case 8:
            path = new StringBuffer().append(basePath).append("minca.png").toString();
            break;
         case 9:
            // The larger coin file is used only when the screen is at least 320 wide and 400 high,
            // e.g. a 240 by 320 screen gets minca2.png. On large screens ids 8 and 9 read the same
            // file into two separate slots.
            if(GameCanvas.width >= 320 && GameCanvas.height >= 400) {
               path = new StringBuffer().append(basePath).append("minca.png").toString();
            } else {
               path = new StringBuffer().append(basePath).append("minca2.png").toString();
            }
            break;
         case 10:
            path = new StringBuffer().append(basePath).append("fajka.png").toString();
            break;
      }

      // Testing path first means an unmatched id never indexes images. The null-slot test makes a
      // repeated request a no-op once a read has succeeded.
      if(path != null && images[index] == null) {
         images[index] = readImage(path);
      }

   }

   /**
    * Loads the listed ids in order. A repeated id costs nothing after its first successful read,
    * since loadImage skips filled slots.
    */
   public static void loadImages(int[] indices) {
      for(int i = 0; i < indices.length; ++i) {
         loadImage(indices[i]);
      }

   }

   /**
    * Follows the same pattern as loadImage but is written inline. The 1 by 1 grid defaults matter
    * only for matched ids, because an unmatched id leaves path null and stores nothing.
    */
   public static void loadSprites(int[] indices) {
      for(int i = 0; i < indices.length; ++i) {
         int index = indices[i];
         String path = null;
         int columns = 1;
         int rows = 1;
         switch(index) {
            case 0:
               path = new StringBuffer().append(basePath).append("vlajky_01.png").toString();
               columns = 6;
               rows = 1;
               break;
            case 1:
               path = new StringBuffer().append(basePath).append("ikony_01.png").toString();
               columns = 15;
               rows = 1;
               break;
            case 2:
               // Uses the same screen threshold as image id 9. On large screens id 2 reads
               // ikony_01.png again, the same file and grid as id 1, into its own slot.
               if(GameCanvas.width >= 320 && GameCanvas.height >= 400) {
                  path = new StringBuffer().append(basePath).append("ikony_01.png").toString();
               } else {
                  path = new StringBuffer().append(basePath).append("ikony_02.png").toString();
               }

               columns = 15;
               rows = 1;
               break;
            case 3:
               path = new StringBuffer().append(basePath).append("dialogove_01.png").toString();
               columns = 3;
               rows = 3;
               break;
            case 4:
               path = new StringBuffer().append(basePath).append("dialogove_02.png").toString();
               columns = 3;
               rows = 3;
               break;
            case 5:
               path = new StringBuffer().append(basePath).append("sipky_01.png").toString();
               columns = 2;
               rows = 1;
               break;
            case 6:
               // Ids 6 and 7 read the same button files that loadImage ids 5 and 6 use, reading
               // them again from the resource and cutting them into a 3 by 3 grid.
               path = new StringBuffer().append(basePath).append("tlacidlo_01.png").toString();
               columns = 3;
               rows = 3;
               break;
            case 7:
               path = new StringBuffer().append(basePath).append("tlacidlo_02.png").toString();
               columns = 3;
               rows = 3;
               break;
            case 8:
               path = new StringBuffer().append(basePath).append("gulky_01.png").toString();
               columns = 9;
               rows = 1;
               break;
            case 9:
               path = new StringBuffer().append(basePath).append("gulky_02.png").toString();
               columns = 9;
               rows = 1;
               break;
            case 10:
               path = new StringBuffer().append(basePath).append("gulky_03.png").toString();
               columns = 9;
               rows = 1;
               break;
            // Having no break is harmless because this is the last case, so control leaves the
            // switch anyway.
            case 11:
               path = new StringBuffer().append(basePath).append("gulky_04.png").toString();
               columns = 9;
               rows = 1;
         }

         // A failed read passes null into createSprite, which returns null, so the slot stays
         // empty and a later call retries the read.
         if(path != null && sprites[index] == null) {
            sprites[index] = createSprite(readImage(path), columns, rows);
         }
      }

   }

   /**
    * Each id must be 0 or 1, because fonts[id] is read before the switch and any other value
    * throws ArrayIndexOutOfBoundsException. Already loaded fonts are skipped.
    */
   public static void loadFonts(int[] ids) {
      for(int i = 0; i < ids.length; ++i) {
         int id = ids[i];
         if(ResourceManager.fonts[id] == null) {
            Image image;
            switch(id) {
               case 0:
                  // If font.png cannot be read, the slot stays null and the loop moves on to the
                  // next id.
                  if((image = readImage(new StringBuffer().append(basePath).append("font.png").toString())) != null) {
                     Image fontImage = image;
                     short[] widths = null;
                     char[] chars = null;
                     int spacing = 0;
                     // glyph set and widths are chosen by the height of the font image
                     switch(fontImage.getHeight()) {
                        case 9:
                           // This is the character list for 9-pixel-high font images; it and the
                           // widths table below are handed to BitmapFont together.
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
                           break;
                     }

                     // The last argument is the final entry of the chosen widths table. The image
                     // height must be 9, 13, 22 or 32, otherwise widths is still null here and
                     // widths.length throws a NullPointerException that this method does not
                     // catch.
                     fonts[id] = new BitmapFont(fontImage, chars, widths, spacing, widths[widths.length - 1]);
                  }
                  break;
               case 1:
                  // If cisla.png cannot be read, the digit slot stays null.
                  if((image = readImage(new StringBuffer().append(basePath).append("cisla.png").toString())) != null) {
                     BitmapFont[] fontArray = ResourceManager.fonts;
                     Image digitImage = image;
                     char[] digits;
                     // digitWidths starts as a zero-filled array with one entry for each of the 12
                     // characters. If the image height matches no case, the font is built with all
                     // widths 0 and spacing 0 rather than failing.
                     short[] digitWidths = new short[(digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', ' '}).length];
                     int digitSpacing = 0;
                     // The digit image height selects widths and spacing, e.g. height 14 gives '1'
                     // a width of 6, '#' a width of 11 and every other character a width of 10,
                     // with spacing 1.
                     switch(digitImage.getHeight()) {
                        case 10:
                           digitSpacing = 1;
                           digitWidths = new short[]{7, 4, 7, 7, 8, 6, 8, 6, 7, 7, 8, 7};
                           break;
                        case 14:
                           digitSpacing = 1;
                           digitWidths = new short[]{10, 6, 10, 10, 10, 10, 10, 10, 10, 10, 11, 10};
                           break;
                        case 18:
                           digitSpacing = 2;
                           digitWidths = new short[]{13, 8, 12, 12, 13, 12, 13, 13, 12, 13, 14, 13};
                           break;
                        case 27:
                           digitSpacing = 4;
                           digitWidths = new short[]{19, 11, 19, 19, 20, 18, 19, 18, 19, 18, 21, 19};
                     }

                     // The last argument is the width of ' ', the twelfth and final entry, e.g. 7
                     // for a 10-pixel-high image.
                     fontArray[id] = new BitmapFont(digitImage, digits, digitWidths, digitSpacing, digitWidths[digitWidths.length - 1]);
                  }
            }
         }
      }

   }

   /**
    * For example, "en" gives "/snake/lang/en/". This must run before loadDataFile, or the file is read
    * from "/snake/m.csr".
    */
   public static void setLanguage(String lang) {
      language = lang;
      // lang is inserted exactly as given, so it has to match a directory name under /snake/lang/.
      langPath = new StringBuffer().append(basePath).append("lang/").append(lang).append("/").toString();
   }

   /**
    * Ignores index, always uses slot 0, and builds a new ResourceStrings on every call, even when one is
    * already loaded.
    */
   public static void loadDataFile(int index) {
      String path = new StringBuffer().append(langPath).append("m.csr").toString();
      dataFiles[0] = new ResourceStrings(SnakeMidlet.midlet, path);
   }
}
