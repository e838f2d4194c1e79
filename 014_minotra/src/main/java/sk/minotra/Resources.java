/*
 * Loads the converter's fonts and images into static fields in the constructor. As a LineStyle it
 * paints the full-screen backdrop, whose content depends on ConverterController.screenState. It
 * also keeps static slot tables for other screens: loaders fill empty slots from paths built from
 * ids, and unloading only nulls slots, so the next load reads the file again. loadFlag builds a
 * flag path from a currency's position in CurrencyRates.codes.
 */
package sk.minotra;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.widget.GameCanvas;
import sk.minotra.widget.LineStyle;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.ResourceStrings;
import sk.minotra.ui.gfx.ImageUtil;

public final class Resources implements LineStyle {
    public static Font font;
    public static BitmapFont mainFont;
    public static BitmapFont bigFont;
    public static BitmapFont numbersFont;
    private static Image background;
    public static Image pane;
    private static Image selectOn;
    private static Image selectOff;
    public static Image progress;
    public static Image logo;
    public static Image leftArrow;
    public static Image rightArrow;
    public static Sprite progressEnds;
    public static Sprite frame;
    public static Sprite paneSprite;
    
    /**
     * Advance width of each glyph, in the order of the character string passed with it to
     * BitmapFont.
     */
    private static short mainFontWidths[] = {7, 10, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 6, 10, 7, 7, 7,
    			7, 7, 7, 6, 7, 7, 10, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 6, 6, 6,
    			6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 7, 6, 8, 8, 9, 10, 9, 8,
    			9, 8, 10, 10, 14, 5, 5, 6, 6, 5, 5, 4, 15, 7, 6, 6, 8, 7, 9, 4, 4, 4, 4, 4, 5, 7,
    			4, 7, 6, 6, 8, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 4};
    /**
     * One width per letter A to Z; the ninth, I, is the narrow 6.
     */
    private static short bigFontWidths[] = {15, 15, 15, 15, 15, 15, 15, 15, 6, 15, 15, 15, 15, 15,
    			15, 15, 17, 15, 14, 14, 15, 15, 15, 15, 14, 14};
    private static short numbersFontWidths[] = {
			/*0*/15, /*1*/8, /*2*/14, /*3*/14, /*4*/15, /*5*/15, /*6*/15,
			/*7*/15, /*8*/15, /*9*/15,
			/*.*/6};

    /**
     * A missing image throws IOException out of the constructor. paint needs the fonts and pane
     * loaded here.
     */
    public Resources() throws IOException {
        font = Font.getDefaultFont();
        
        System.out.println("loading fonts");
        mainFont = new BitmapFont(Image.createImage("/mainFont.png"),
"A\u00c6BCDEFGHIJKLMNOPQRSTUVWXYZ\u00c1\u00c0\u00c4\u00c5\u00c2\u00c3\u00c7\u010c\u010e\u00c9\u00c8\u00cb\u00ca\u00cd\u00cc\u00cf\u00ce\u013d\u00d1\u0147\u00d3\u00d2\u00d6\u00d4\u00d5\u00d9\u00da\u00dc\u00db\u00dd\u016e\u0154\u0158\u0160\u015a\u0164\u017d$\u00a3\u00a5#&*@\\\u20ac\u00ae\u00a9\u2122[({})]|%\u00b0<>+=#.,:;'`\u201c!?-_\u00f70123456789\u00df\u00d0\u00bf\u00a1".toCharArray(), mainFontWidths, 0, 7);
        bigFont = new BitmapFont(Image.createImage("/bigFont.png"),
"ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray(), bigFontWidths, 1, 7);
        numbersFont = new BitmapFont(Image.createImage("/numbersFont.png"), "0123456789.".toCharArray(), numbersFontWidths, 0, 6);

        System.out.println("loading back");
        background = Image.createImage("/background.png");
        loadPane();
        
        System.out.println("loading selector");
        // Both selector states share one image.
        selectOff = selectOn = Image.createImage("/select.png");
        
        System.out.println("loading arrows");
        leftArrow = Image.createImage("/left.png");
        rightArrow = Image.createImage("/right.png");
        
        System.out.println("loading progress");
        progress = Image.createImage("/progress.png");
        Image t = Image.createImage("/progress_lr.png");
        // Cut into two frames, each half the image's width.
        progressEnds = new Sprite(t, t.getWidth()/2, t.getHeight());
        
        System.out.println("loading dialog");
        Image frameImage = Image.createImage("/frame.png");
        // Cut into a 3 by 3 grid of nine frames.
        frame = new Sprite(frameImage, frameImage.getWidth()/3, frameImage.getHeight()/3);
        
        Image i = Image.createImage(3, 1);
        Sprite s = new Sprite(i, 1, 1);
    }
    
    // builds a screen-wide bar by tiling the pane image
    private static void loadPane() throws IOException {
        Image img = Image.createImage("/pane.png");
        // paneSprite takes the image's first three columns as three frames, each one pixel wide.
        paneSprite = new Sprite(Image.createImage(img, 0, 0, 3, img.getHeight(), Sprite.TRANS_NONE), 1, img.getHeight());
        pane = Image.createImage(GameCanvas.screenWidth, img.getHeight());
        // The bound is inclusive, so one extra tile covers any remainder: a 240-wide screen with a
        // 50-wide image gets tiles at 0 through 200.
        for (int i=0; i<=pane.getWidth()/img.getWidth(); i++)
            pane.getGraphics().drawImage(img, i*img.getWidth(), 0, Graphics.TOP|Graphics.LEFT);
    }
    
    public Rect getBounds(Widget widget) { return new Rect(widget.getBounds()); }
    public void paint(Graphics graphics, Rect clip, Widget widget) {
        // Painting starts from the whole screen cleared to black and ends by restoring the
        // widget's clip.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        // States 4 and above show only a centred picture: logo.png for state 4 and splash.png
        // above it. It is loaded once and kept in logo, so the first choice stays for later
        // states. A failed load calls CurrencyConverter.showEndAd.
        if (ConverterController.screenState >= 4) {
            if (logo == null) {
                try {
                    logo = ConverterController.screenState == 4 ? Image.createImage("/logo.png") : Image.createImage("/splash.png");
                } catch (IOException ignored) {
                    CurrencyConverter.showEndAd();
                }
            }
            graphics.drawImage(logo, GameCanvas.screenWidth/2, GameCanvas.screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
            
            return;
        }
        
        // Nothing more is drawn until the constructor has set background.
        if (background == null) return;
        
        graphics.drawImage(background, GameCanvas.screenWidth/2, GameCanvas.screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
        
        graphics.drawImage(pane, 0, GameCanvas.screenHeight-pane.getHeight(), Graphics.TOP|Graphics.LEFT);
        
        // Captions are centred vertically on the pane at y = height - (paneHeight + glyphHeight) /
        // 2. With a 30 px pane and 10 px glyphs, the text spans height - 20 to height - 10. State
        // 0 shows string 6 on the left and 7 on the right, state 1 only 15 on the right, and state
        // 2 nothing.
        switch (ConverterController.screenState){
            case 0:
                mainFont.drawText(graphics, new StringBuffer().append(' ').append(ConverterController.resourceFile.get(6)).toString().toCharArray(), 0, GameCanvas.screenHeight-(pane.getHeight()+mainFont.getGlyphHeight())/2, Graphics.TOP|Graphics.LEFT);
                mainFont.drawText(graphics, new StringBuffer().append(ConverterController.resourceFile.get(7)).append(' ').toString().toCharArray(), GameCanvas.screenWidth, GameCanvas.screenHeight-(pane.getHeight()+mainFont.getGlyphHeight())/2, Graphics.TOP|Graphics.RIGHT);
                break;
            
            case 1:
                mainFont.drawText(graphics, new StringBuffer().append(ConverterController.resourceFile.get(15)).append(' ').toString().toCharArray(), GameCanvas.screenWidth, GameCanvas.screenHeight-(pane.getHeight()+mainFont.getGlyphHeight())/2, Graphics.TOP|Graphics.RIGHT);
                break;
            
            case 2:
                break;
        }
        
        // The selector goes 104 px above the centre when forwardDirection is set, or 9 px above it
        // otherwise.
        graphics.drawImage(ConverterController.forwardDirection ? selectOn : selectOff, GameCanvas.screenWidth/2, GameCanvas.screenHeight/2+(ConverterController.forwardDirection ? -104 : -9), Graphics.TOP|Graphics.HCENTER);
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }
    
    public Rect getPreferredSize(Widget widget) { return new Rect(0, 0, 0, 0); }

    /**
     * Static tables by id, for parts with no resource class of their own. Fonts are /font/fN.png
     * with one box per glyph (0-3 for 037's money game, 0 and 5 for the screens of 059). Layers of
     * 059 are /059/lN.png, its text tables the ResourceStrings /059/tN.csr.
     * A game with its own art sets folder (stick bridge /055/, two cars /056/): its images and sprites
     * (folder iN.png, sN.png: square frames in a row, sprite 2 cut 3x3; an image with no file leaves
     * its slot empty) and, after setLanguage, its texts folder/lang/code/tN.csr load from there.
     * useDefaultFont draws with the system font instead of fonts[].
     */
    public static Sprite[] layers = new Sprite[30];
    /**
     * Six slots, so font ids run from 0 to 5.
     */
    public static BitmapFont[] fonts = new BitmapFont[6];
    /**
     * One slot, so prepare, loadTexts and clear only work with table 0; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ResourceStrings[] texts = new ResourceStrings[1];
    /**
     * Ids index these arrays directly, so image ids run from 0 to 108 and sprite ids from 0 to 12.
     */
    public static Image[] images = new Image[109];
    public static Sprite[] sprites = new Sprite[13];
    public static boolean useDefaultFont;
    public static MIDlet midlet;
    public static String folder;
    /** The code setLanguage was given, the very string (a game compares it by reference). */
    public static String language;

    /** Loads the layers of a set of screens; set 3 (soft-key screens): 3 scroll buttons, 28 and 29 soft keys. */
    public static void select(int set) {
        // Only set 3 has layers, and any other set loads nothing. Each layer image is cut into
        // square frames as tall as the image, and a filled slot is not reloaded.
        int[] ids = set == 3 ? new int[] {3, 28, 29} : new int[0];
        for (int i = 0; i < ids.length; i++)
            if (layers[ids[i]] == null) {
                Image img = ImageUtil.loadImage("/059/l" + ids[i] + ".png");
                layers[ids[i]] = new Sprite(img, img.getHeight(), img.getHeight());
            }
    }

    public static void prepare(int table) { texts[table] = new ResourceStrings(midlet, "/059/t" + table + ".csr"); }

    public static void clear() { texts[0] = null; }

    public static void loadFont(int font) {
        // A loaded font is kept. Otherwise the glyphs are the 94 printable ASCII characters '!' to
        // '~', each an equal box of width / 94; a 940 px strip gives 10 px glyphs.
        if (fonts[font] != null) return;
        Image img = ImageUtil.loadImage("/font/f" + font + ".png");
        char[] glyphs = new char[94];
        short[] advances = new short[94];
        for (int i = 0; i < 94; i++) {
            glyphs[i] = (char) (33 + i);
            advances[i] = (short) (img.getWidth() / 94);
        }
        fonts[font] = new BitmapFont(img, glyphs, advances, 0, img.getWidth() / 94);
    }

    /** Loads box font id from folder + "fN.png" instead of /font/ (glyphs of another colour). */
    public static void loadFont(String folder, int font) {
        // Unlike loadFont(int), this does not check the slot, so it replaces a font already loaded
        // under that id.
        Image img = ImageUtil.loadImage(folder + "f" + font + ".png");
        char[] glyphs = new char[94];
        short[] advances = new short[94];
        for (int i = 0; i < 94; i++) {
            glyphs[i] = (char) (33 + i);
            advances[i] = (short) (img.getWidth() / 94);
        }
        fonts[font] = new BitmapFont(img, glyphs, advances, 0, img.getWidth() / 94);
    }

    public static void loadFonts(int[] ids) { for (int i = 0; i < ids.length; i++) loadFont(ids[i]); }

    public static void unload(int font) { fonts[font] = null; }

    public static void unload(int[] ids) { for (int i = 0; i < ids.length; i++) unload(ids[i]); }

    /**
     * folder must be set first: with "/055/" and id 4 the path is "/055/i4.png".
     */
    public static void loadImages(int[] ids) {
        for (int i = 0; i < ids.length; i++)
            if (images[ids[i]] == null) {
                // The IOException is swallowed, so the slot stays null and a later call tries the
                // file again.
                try {
                    images[ids[i]] = Image.createImage(folder + "i" + ids[i] + ".png");
                } catch (IOException e) {
                }
            }
    }

    public static void loadSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++)
            if (sprites[ids[i]] == null) {
                Image img = ImageUtil.loadImage(folder + "s" + ids[i] + ".png");
                // The frame side is the image height, or a third of it for id 2, so a 60 px image
                // gives 20 px frames for sprite 2.
                int h = ids[i] == 2 ? img.getHeight() / 3 : img.getHeight();
                sprites[ids[i]] = new Sprite(img, h, h);
            }
    }

    public static void loadTexts(int table) {
        // Needs both folder and setLanguage: folder "/056/" with language "en" and table 0 reads
        // "/056/lang/en/t0.csr".
        texts[table] = new ResourceStrings(midlet, folder + "lang/" + language + "/t" + table + ".csr");
    }

    public static void setLanguage(String code) { language = code; }

    /**
     * These only null the slots, so the next load reads the files again.
     */
    public static void unloadImages(int[] ids) { for (int i = 0; i < ids.length; i++) images[ids[i]] = null; }

    public static void unloadSprites(int[] ids) { for (int i = 0; i < ids.length; i++) sprites[ids[i]] = null; }

    /** Empties every image and sprite slot (the next screen loads what it draws); fonts stay. */
    public static void releaseAll() {
        for (int i = 0; i < images.length; i++) images[i] = null;
        for (int i = 0; i < sprites.length; i++) sprites[i] = null;
    }

    public static Image loadFlag(int index) {
        // The name is the one-based position padded to two digits, followed by the lower-case
        // code: index 0 is "/01ars.png" and index 11 is "/12eur.png". A missing file is logged and
        // null is returned.
        String path = "/"+(index+1 < 10 ? "0" : "")+(index+1)+CurrencyRates.codes[index].toLowerCase()+".png";
        Image i = null;
        try {
            i = Image.createImage(path);
        } catch (IOException e) {
            System.out.println(" * can't load big flag "+index+" : \""+path+"\"");
        }
        return i;
    }
}
