/*
 * Builds and drives the menu screens: a main-menu carousel, an options list, music and sound
 * volume lists, a two-row choice list, a text screen and an exit confirmation. Each build method
 * puts buttons, lists or a carousel into a RootWidget. Sizes come from the bitmap font height, the
 * fixed margin and Display2's width and height, and this object is the listener on every widget it
 * creates. onEvent is the single dispatcher: it switches on the source widget's id, usually pops
 * the current screen and shows the next one it builds. Images, sprites and the font are static and
 * shared by all instances. Volume and settings changes go through the GameListener passed to
 * setSession.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.textflow.TextLayout;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.text.ResourceStrings;
import sk.minotra.ui.Button;
import sk.minotra.ui.Carousel;
import sk.minotra.ui.Display2;
import sk.minotra.ui.ListBox;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.Widget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;

/**
 * Owns the renderers and the id scheme shared by all menu screens. The ids set in the build
 * methods are the only link between a widget and its branch in onEvent, so an id changed in one
 * place must be changed in the other.
 */
public final class GameMenu implements EventListener {
    /**
     * Localised strings, fetched by integer index and mostly upper-cased before display.
     */
    private ResourceStrings texts;
    private Display2 display;
    private GameFlowController game;
    /**
     * When true, buildMainMenu adds an extra first carousel item with id 3. It is false after
     * construction until setShowExtra changes it.
     */
    private boolean showExtra;
    /**
     * Audio and settings holder, null until setSession. buildOptionsMenu adds the music and sound
     * rows only when it is non-null, and the volume screens call it without a null check.
     */
    private GameListener session = null;
    /**
     * Outer frame renderer shared by every RootWidget built here. Its getInnerBounds and
     * getOuterBounds give the content area and the frame size used in the height sums below.
     */
    private DefaultRenderer layout;
    private ContentRenderer listPainter;
    /**
     * Renderer for the bottom-corner soft buttons; its outer bounds for a button decide that
     * button's size.
     */
    private ContentRenderer buttonPainter;
    /**
     * Static, so all instances share it; each constructor replaces it with a new BitmapFont over
     * the cached image.
     */
    private static BitmapFont font;
    /**
     * Each path and image or sprite pair below is a lazy cache: loaded on first need and kept for
     * the life of the class.
     */
    private static String ddSkinPath = "/ddSkin.png";
    private static Sprite ddSkinSprite;
    private static String dbSkinPath = "/dbSkin.png";
    private static Sprite dbSkinSprite;
    private static String gFontPath = "/gFont.png";
    private static Image gFontImage;
    private static String mArrowLPath = "/mArrowL.png";
    private static Image mArrowLImage;
    private static String mArrowRPath = "/mArrowR.png";
    private static Image mArrowRImage;
    private int highlightColor = 12015135;
    private int textColor = 15566612;
    /**
     * Glyph order of the font strip. fontWidths gives the width of the glyph at the same index, so
     * the two arrays must be edited together.
     */
    private static char[] fontChars = new char[]{'A', 'Æ', 'B', 'C', 'D', 'Ð', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'Ø', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä', 'Å', 'Â', 'Ã', 'Ç', 'Č', 'Ď', 'É', 'È', 'Ë', 'Ê', 'Í', 'Ì', 'Ï', 'Î', 'Ľ', 'Ň', 'Ñ', 'Ó', 'Ò', 'Ö', 'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û', 'Ů', 'Ý', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž', 'ß', '$', '£', '¥', '#', '&', '*', '@', '\\', '€', '®', '©', '™', '[', '(', '{', '}', ')', ']', '|', '%', '°', '<', '>', '+', '=', '÷', '~', '^', '.', ',', ':', ';', '\'', '`', '“', '!', '?', '¡', '¿', '_', '-', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    private static short[] fontWidths = new short[]{(short) 11, (short) 13, (short) 10, (short) 10, (short) 11, (short) 12, (short) 9, (short) 9, (short) 11, (short) 11, (short) 4, (short) 5, (short) 10, (short) 9, (short) 11, (short) 10, (short) 12, (short) 12, (short) 10, (short) 12, (short) 10, (short) 6, (short) 8, (short) 10, (short) 9, (short) 14, (short) 8, (short) 10, (short) 9, (short) 11, (short) 11, (short) 11, (short) 11, (short) 11, (short) 11, (short) 10, (short) 10, (short) 11, (short) 9, (short) 9, (short) 9, (short) 9, (short) 6, (short) 6, (short) 8, (short) 7, (short) 9, (short) 10, (short) 10, (short) 12, (short) 12, (short) 12, (short) 12, (short) 12, (short) 10, (short) 10, (short) 10, (short) 10, (short) 10, (short) 10, (short) 10, (short) 10, (short) 7, (short) 7, (short) 8, (short) 9, (short) 9, (short) 7, (short) 8, (short) 12, (short) 11, (short) 12, (short) 7, (short) 11, (short) 7, (short) 8, (short) 10, (short) 10, (short) 11, (short) 7, (short) 7, (short) 6, (short) 6, (short) 7, (short) 7, (short) 3, (short) 12, (short) 7, (short) 7, (short) 7, (short) 8, (short) 8, (short) 8, (short) 10, (short) 9, (short) 4, (short) 5, (short) 4, (short) 5, (short) 4, (short) 6, (short) 7, (short) 4, (short) 7, (short) 4, (short) 7, (short) 8, (short) 7, (short) 10, (short) 5, (short) 8, (short) 7, (short) 8, (short) 7, (short) 9, (short) 8, (short) 8, (short) 9};
    /**
     * Gap kept between menus and the screen edges, and around the carousel arrows.
     */
    private static short margin = (short) 8;

    /**
     * Loads the strings, creates the font and the shared renderers, and fills the static caches on
     * first use. A failed load leaves a cache null, so a later construction tries that load again.
     */
    public GameMenu(MIDlet midlet, Display2 display, GameFlowController game) {
        this.display = display;
        this.game = game;
        this.texts = new ResourceStrings(midlet, "/fmg/m.csr");
        this.showExtra = false;
        if (gFontImage == null) {
            gFontImage = loadImage(gFontPath);
        }
        // Built on every construction, even when the image came from the cache.
        font = new BitmapFont(gFontImage, fontChars, fontWidths, 1, 5);
        this.layout = new DefaultRenderer();
        if (ddSkinSprite == null) {
            // The skin image is cut into frames a third of its width and a third of its height.
            ddSkinSprite = createSprite(loadImage(ddSkinPath), 3, 3);
        }
        this.layout.setBackground(ddSkinSprite, ddSkinSprite);
        this.layout.setColors(this.highlightColor, this.highlightColor);
        this.listPainter = new ContentRenderer();
        this.listPainter.setCharFonts(font, font);
        this.listPainter.setCharFonts(font, font);
        this.listPainter.setColors(this.highlightColor, this.highlightColor);
        this.listPainter.setBackgroundColors(-1, this.highlightColor);
        this.listPainter.setColors(this.textColor, this.textColor);
        this.buttonPainter = new ContentRenderer();
        if (dbSkinSprite == null) {
            // Frames here are a third of the image width and the full image height.
            dbSkinSprite = createSprite(loadImage(dbSkinPath), 3, 1);
        }
        this.buttonPainter.setBackground(dbSkinSprite, dbSkinSprite);
        this.buttonPainter.setBackground(dbSkinSprite, dbSkinSprite);
        this.buttonPainter.setCharFonts(font, font);
        this.buttonPainter.setCharFonts(font, font);
        this.buttonPainter.setColors(this.highlightColor, this.highlightColor);
        this.session = null;
    }

    public final void setSession(GameListener listener) {
        this.session = listener;
    }

    /**
     * Every Throwable is caught, so a missing or undecodable resource gives null instead of an
     * exception.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
            return image;
        } catch (Throwable th) {
            return image;
        }
    }

    // The frame width is always taken from three columns.
    private static Sprite createSprite(Image image, int columns, int rows) {
        Sprite sprite;
        try {
            // Frame height is the image height divided by rows. Any Exception, including the
            // NullPointerException from a null image, makes the method return null.
            sprite = new Sprite(image, image.getWidth() / 3, image.getHeight() / rows);
        } catch (Exception e) {
            sprite = null;
        }
        return sprite;
    }

    public final void setShowExtra(boolean z) {
        this.showExtra = z;
    }

    /**
     * Builds the bottom strip with id 1: left arrow, carousel and right arrow. It is two font
     * lines high and sits margin above the screen bottom. For example, a screen height of 320, a
     * font height of 20 and a margin of 8 give y = 320 - 40 - 8 = 272 and a width of screen width
     * - 16.
     */
    public final RootWidget buildMainMenu() {
        Rect bounds = new Rect(margin, Display2.height - 2 * font.getHeight() - margin, Display2.width - 2 * margin, 2 * font.getHeight());
        // One text skin shared by every carousel item.
        ContentRenderer itemSkin = new ContentRenderer();
        itemSkin.setCharFonts(font, font);
        itemSkin.setColors(this.highlightColor, this.highlightColor);
        itemSkin.setColors(this.highlightColor, this.highlightColor);
        RootWidget screen = new RootWidget(this.layout, this.display.getRoot().getGraphics());
        screen.setId(1);
        screen.setBounds(bounds);
        screen.setListener(this);
        Rect content = this.layout.getInnerBounds(screen);
        ContentRenderer arrowSkin = new ContentRenderer();
        arrowSkin.setColors(this.highlightColor, this.highlightColor);
        Button leftArrow = new Button(arrowSkin, false);
        if (mArrowLImage == null) {
            mArrowLImage = loadImage(mArrowLPath);
        }
        leftArrow.setId(11);
        leftArrow.setContent(mArrowLImage);
        // The arrow sits margin inside the content's left edge and is centred vertically. A
        // content height of 40 and a 12-pixel-high image give y = content.y + 14.
        leftArrow.setBounds(new Rect(content.x + margin, content.y + (content.height - mArrowLImage.getHeight()) / 2, mArrowLImage.getWidth(), mArrowLImage.getHeight()));
        leftArrow.setListener(this);
        Button rightArrow = new Button(arrowSkin, false);
        if (mArrowRImage == null) {
            mArrowRImage = loadImage(mArrowRPath);
        }
        rightArrow.setId(12);
        rightArrow.setContent(mArrowRImage);
        // Placed margin inside the content's right edge, so the two arrows frame the carousel.
        rightArrow.setBounds(new Rect(content.x + content.width - mArrowRImage.getWidth() - margin, content.y + (content.height - mArrowLImage.getHeight()) / 2, mArrowLImage.getWidth(), mArrowLImage.getHeight()));
        rightArrow.setListener(this);
        DefaultRenderer carouselSkin = new DefaultRenderer();
        Carousel carousel = new Carousel(carouselSkin, this.display.getRoot().getGraphics());
        carousel.setId(2);
        // The carousel fills the gap between the arrows. A content width of 200, a margin of 8 and
        // two 12-pixel arrows give a width of 200 - 16 - 12 - 12 = 160, starting at content.x +
        // 20.
        carousel.setBounds(new Rect(content.x + margin + mArrowLImage.getWidth(), content.y, content.width - 2 * margin - mArrowLImage.getWidth() - mArrowRImage.getWidth(), content.height));
        carousel.setListener(this);
        Button item;
        // Every item takes the carousel's full inner bounds. The ids 3, 4, 6, 7 and 10 select the
        // branches of onEvent.
        if (this.showExtra) {
            item = new Button(itemSkin, true);
            item.setId(3);
            item.setText(this.texts.get(2).toUpperCase());
            item.setBounds(carouselSkin.getInnerBounds(carousel));
            item.setListener(this);
            carousel.addItem(item);
        }
        item = new Button(itemSkin, true);
        item.setId(4);
        item.setText(this.texts.get(3).toUpperCase());
        item.setBounds(carouselSkin.getInnerBounds(carousel));
        item.setListener(this);
        carousel.addItem(item);
        item = new Button(itemSkin, true);
        item.setId(6);
        item.setText(this.texts.get(5).toUpperCase());
        item.setBounds(carouselSkin.getInnerBounds(carousel));
        item.setListener(this);
        carousel.addItem(item);
        item = new Button(itemSkin, true);
        item.setId(7);
        item.setText(this.texts.get(6).toUpperCase());
        item.setBounds(carouselSkin.getInnerBounds(carousel));
        item.setListener(this);
        carousel.addItem(item);
        item = new Button(itemSkin, true);
        item.setId(10);
        item.setText(this.texts.get(8).toUpperCase());
        item.setBounds(carouselSkin.getInnerBounds(carousel));
        item.setListener(this);
        carousel.addItem(item);
        screen.addChild(leftArrow);
        screen.addChild(carousel);
        screen.addChild(rightArrow);
        return screen;
    }

    /**
     * Builds the options dialog with id 101: a centred list with id 102 and two soft buttons, 106
     * on the left and 107 on the right. With a session the list has the rows 103, 104 and 105;
     * without one, only 105.
     */
    private RootWidget buildOptionsMenu() {
        RootWidget screen = new RootWidget(this.layout, this.display.getRoot().getGraphics());
        screen.setId(101);
        screen.setListener(this);
        // The back button is made first because its top edge caps the dialog height below.
        Widget backButton = addLeftButton(screen, 106, this.texts.get(9));
        int rowHeight = font.getHeight();
        int rows;
        if (this.session != null) {
            rows = 3;
        } else {
            rows = 1;
        }
        // For example, three rows of 20 plus a frame height of 16 give 76; on a 320-high screen,
        // top = (320 - 76) / 2 = 122.
        int height = (rows * rowHeight) + this.layout.getOuterBounds(screen).height;
        int top = (Display2.height - height) / 2;
        if (top < 0) {
            top = 0;
        }
        // If the centred box would reach the back button, its height is cut to one less than the
        // button's y, while top keeps its computed value.
        if (top + height >= backButton.getBounds().y) {
            height = backButton.getBounds().y - 1;
        }
        screen.setBounds(new Rect(margin, top, Display2.width - (margin * 2), height));
        ListBox list = new ListBox(this.listPainter, screen.getGraphics());
        list.setWrapAround(true);
        list.setCentered(true);
        list.setId(102);
        list.setBounds(this.layout.getInnerBounds(screen));
        list.setListener(this);
        // Each row is one font line high and as wide as the list.
        int itemWidth = list.getBounds().width;
        if (this.session != null) {
            list.addItem(this.texts.get(16).toUpperCase(), new Rect(0, 0, itemWidth, rowHeight), 103, true, true);
            list.addItem(this.texts.get(11).toUpperCase(), new Rect(0, 0, itemWidth, rowHeight), 104, true, true);
        }
        list.addItem(this.texts.get(17).toUpperCase(), new Rect(0, 0, itemWidth, rowHeight), 105, true, true);
        screen.addChild((Widget) list);
        screen.addChild(backButton);
        screen.addChild(addRightButton(screen, 107, this.texts.get(10)));
        return screen;
    }

    /**
     * Builds the sound volume screen 603 with list 604: one row per entry of
     * GameListener.volumeLevels, each with id 610 plus its index. session is used without a null
     * check; this method is reached only through row 104, which buildOptionsMenu adds only when
     * session is set.
     */
    private RootWidget buildPercentMenu() {
        RootWidget screen = new RootWidget(this.layout, this.display.getRoot().getGraphics());
        screen.setId(603);
        screen.setListener(this);
        int rowHeight = font.getHeight();
        // Room is made for five rows, whatever the number of volume levels.
        int height = rowHeight * 5;
        height = height + this.layout.getOuterBounds(screen).height;
        int top = (Display2.height - height) / 2;
        if (top < 0) {
            top = 0;
        }
        // When the box would reach the screen bottom, the height becomes the screen height - 1,
        // and top does not change.
        if (top + height >= Display2.height) {
            height = Display2.height - 1;
        }
        screen.setBounds(new Rect(margin, top, Display2.width - (margin * 2), height));
        ListBox list = new ListBox(this.listPainter, screen.getGraphics());
        list.setWrapAround(true);
        list.setCentered(true);
        list.setId(604);
        list.setBounds(this.layout.getInnerBounds(screen));
        list.setListener(this);
        int itemWidth = list.getBounds().width;
        Widget selected = null;
        int current = this.session.getSoundVolume();
        for (int i = 0; i < GameListener.volumeLevels.length; i++) {
            // A level of 0 shows the text at index 13; any other level shows as a percentage, for
            // example 50 shows as "50%".
            if (GameListener.volumeLevels[i] == 0) {
                list.addItem(this.texts.get(13).toUpperCase(), new Rect(0, 0, itemWidth, rowHeight), 610 + i, true, true);
            } else {
                list.addItem(GameListener.volumeLevels[i] + "%", new Rect(0, 0, itemWidth, rowHeight), 610 + i, true, true);
            }
            // The row matching the current sound volume is kept. If several match, the last one
            // wins; if none match, setSelected receives null.
            if (current == GameListener.volumeLevels[i]) {
                selected = list.getLastItem();
            }
        }
        list.setSelected(selected);
        screen.addChild((Widget) list);
        return screen;
    }

    /**
     * Shows str as laid-out words above one soft button with id 204, which leads back to the main
     * menu. When z is true the button is on the left with text 9; otherwise it is on the right
     * with text 2.
     */
    public final RootWidget buildTextScreen(String str, boolean z) {
        RootWidget screen = new RootWidget(this.layout, this.display.getRoot().getGraphics());
        screen.setId(201);
        screen.setListener(this);
        Widget button = z ? addLeftButton(screen, 204, this.texts.get(9)) : addRightButton(screen, 204, this.texts.get(2));
        // The screen fills the display inside the margin, minus the button height at the bottom. A
        // 320-high screen and a 24-high button give a height of 320 - 16 - 24 = 280.
        screen.setBounds(new Rect(margin, margin, Display2.width - (margin * 2), Display2.height - (margin * 2) - button.getBounds().height));
        ContentRenderer textSkin = new ContentRenderer();
        textSkin.setColors(this.highlightColor, this.highlightColor);
        ListBox list = new ListBox(textSkin, this.display.getRoot().getGraphics());
        list.setId(202);
        list.setBounds(this.layout.getInnerBounds(screen));
        list.setListener(this);
        textSkin.setCharFonts(font, font);
        TextLayout wrapper = new TextLayout();
        // The string passed to layout starts with the [R1] tag, and this style is registered under
        // r1 before that call.
        wrapper.registerStyle("r1", textSkin);
        // The laid-out words are added as non-selectable items, all with id 203. Each word's own
        // bounds are reused as the item's bounds.
        Vector lines = wrapper.layout("[R1]" + str, new Rect(0, 0, list.getBounds().width, 0));
        for (int i = 0; i < lines.size(); i++) {
            list.addItem(lines.elementAt(i), ((Widget) lines.elementAt(i)).getBounds(), 203, false, false);
        }
        screen.addChild((Widget) list);
        screen.addChild(button);
        return screen;
    }

    /**
     * Makes a focusable soft button sized by buttonPainter's outer bounds for its upper-cased
     * label, and sets it as the screen's left button. Callers here also add it with addChild.
     */
    private Button addLeftButton(RootWidget screen, int id, String str) {
        String label = str.toUpperCase();
        Button button = new Button(this.buttonPainter, false);
        button.setId(id);
        button.setFocusable(true);
        button.setListener(this);
        button.setText(label);
        Rect size = this.buttonPainter.getOuterBounds(button);
        // Bottom-left corner: x is 0, and y is the screen height minus the button height.
        button.setBounds(new Rect(0, Display2.height - size.height, size.width, size.height));
        screen.setLeftButton(button);
        return button;
    }

    /**
     * Same as addLeftButton, but anchored to the bottom-right corner and set as the screen's right
     * button.
     */
    private Button addRightButton(RootWidget screen, int id, String str) {
        String label = str.toUpperCase();
        Button button = new Button(this.buttonPainter, false);
        button.setId(id);
        button.setFocusable(true);
        button.setListener(this);
        button.setText(label);
        Rect size = this.buttonPainter.getOuterBounds(button);
        // x is the screen width minus the button width; for example, 240 - 60 = 180.
        button.setBounds(new Rect(Display2.width - size.width, Display2.height - size.height, size.width, size.height));
        screen.setRightButton(button);
        return button;
    }

    /**
     * Dispatches on the source widget's id. Most branches act only on type-0 events and then
     * return; other event types reach break and do nothing. Lists 602 and 604 also handle type-13
     * events, and id 301 acts on any type.
     */
    public final void onEvent(CommandEvent event) {
        switch (event.getSource().getId()) {
            case 3:
                if (event.getType() == 0) {
                    // Each branch pops the current screen before showing the next one or starting
                    // the game.
                    this.display.pop();
                    this.game.loadAndShowScene();
                    return;
                }
                break;
            case 4:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.game.saveAndShowScene();
                    return;
                }
                break;
            case 6:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.show(buildOptionsMenu());
                    return;
                }
                break;
            case 7:
                if (event.getType() == 0) {
                    this.display.pop();
                    // The text at index 14 is shown with the button on the left.
                    this.display.show(buildTextScreen(this.texts.get(14), true));
                    return;
                }
                break;
            case 8:
                if (event.getType() == 0) {
                    this.display.pop();
                    return;
                }
                break;
            case 9:
                if (event.getType() == 0) {
                    this.display.pop();
                    // The text at index 18 is shown with the button on the left.
                    this.display.show(buildTextScreen(this.texts.get(18), true));
                    return;
                }
                break;
            case 10:
                if (event.getType() == 0) {
                    this.display.pop();
                    // Confirmation dialog: 301 confirms, 302 returns to the main menu
                    String question = this.texts.get(15);
                    // The dialog reuses screen id 201. Its question is a non-focusable Button
                    // spread over the inner area, one font line high.
                    RootWidget dialog = new RootWidget(this.layout, this.display.getRoot().getGraphics());
                    dialog.setId(201);
                    dialog.setListener(this);
                    ContentRenderer labelSkin = new ContentRenderer();
                    labelSkin.setCharFonts(font, font);
                    labelSkin.setColors(this.highlightColor, this.highlightColor);
                    int dialogHeight = font.getHeight() + this.layout.getOuterBounds(dialog).height;
                    // Centred vertically: a font height of 20 and a frame height of 16 give a
                    // height of 36, so on a 320-high screen y = (320 - 36) / 2 = 142.
                    dialog.setBounds(new Rect(margin, (Display2.height - dialogHeight) / 2, Display2.width - 2 * margin, dialogHeight));
                    Button label = new Button(labelSkin, false);
                    label.setBounds(this.layout.getInnerBounds(dialog));
                    label.setText(question.toUpperCase());
                    dialog.addChild(label);
                    dialog.addChild(addLeftButton(dialog, 301, this.texts.get(19)));
                    dialog.addChild(addRightButton(dialog, 302, this.texts.get(20)));
                    this.display.show(dialog);
                    return;
                }
                break;
            // The cast assumes findChildById(2) yields the main-menu carousel. That carousel
            // carries id 2 and is the second of the three children added in buildMainMenu, so keep
            // this lookup in step with that method.
            case 11:
                // Arrow buttons scroll the main menu carousel
                if (event.getType() == 0) {
                    ((Carousel) ((RootWidget) event.getSource().getParent()).findChildById(2)).previous();
                    return;
                }
                break;
            case 12:
                // Type 0 from the right arrow moves the same carousel with next().
                if (event.getType() == 0) {
                    ((Carousel) ((RootWidget) event.getSource().getParent()).findChildById(2)).next();
                    return;
                }
                break;
            case 102:
                if (event.getType() == 0) {
                    // The selected row's id picks the next screen: 103 the music volume list, 104
                    // the sound volume list, 105 the two-row choice list.
                    if (((ListBox) event.getSource()).getSelected().getId() == 103) {
                        this.display.pop();
                        // Music volume screen 601 with list 602, built like buildPercentMenu but
                        // with the selection taken from the music volume.
                        RootWidget musicMenu = new RootWidget(this.layout, this.display.getRoot().getGraphics());
                        musicMenu.setId(601);
                        musicMenu.setListener(this);
                        int rowHeight = font.getHeight();
                        int height = rowHeight * 5 + this.layout.getOuterBounds(musicMenu).height;
                        int top = (Display2.height - height) / 2;
                        if (top < 0) {
                            top = 0;
                        }
                        if (top + height >= Display2.height) {
                            height = Display2.height - 1;
                        }
                        musicMenu.setBounds(new Rect(margin, top, Display2.width - 2 * margin, height));
                        ListBox list = new ListBox(this.listPainter, musicMenu.getGraphics());
                        list.setWrapAround(true);
                        list.setCentered(true);
                        list.setId(602);
                        list.setBounds(this.layout.getInnerBounds(musicMenu));
                        list.setListener(this);
                        int itemWidth = list.getBounds().width;
                        Widget selected = null;
                        // Reached only through row 103, which exists only when session is set.
                        int current = this.session.getMusicVolume();
                        for (int i = 0; i < GameListener.volumeLevels.length; i++) {
                            if (GameListener.volumeLevels[i] == 0) {
                                list.addItem(this.texts.get(13).toUpperCase(), new Rect(0, 0, itemWidth, rowHeight), i + 610, true, true);
                            } else {
                                list.addItem(GameListener.volumeLevels[i] + "%", new Rect(0, 0, itemWidth, rowHeight), i + 610, true, true);
                            }
                            if (current == GameListener.volumeLevels[i]) {
                                selected = list.getLastItem();
                            }
                        }
                        list.setSelected(selected);
                        musicMenu.addChild((Widget) list);
                        this.display.show(musicMenu);
                    }
                    if (((ListBox) event.getSource()).getSelected().getId() == 104) {
                        this.display.pop();
                        this.display.show(buildPercentMenu());
                        return;
                    }
                    if (((ListBox) event.getSource()).getSelected().getId() == 105) {
                        this.display.pop();
                        RootWidget choiceMenu = new RootWidget(this.layout, this.display.getRoot().getGraphics());
                        choiceMenu.setId(605);
                        choiceMenu.setListener(this);
                        int rowHeight = font.getHeight();
                        // Two rows, for the two choices added below.
                        int height = rowHeight * 2 + this.layout.getOuterBounds(choiceMenu).height;
                        int top = (Display2.height - height) / 2;
                        if (top < 0) {
                            top = 0;
                        }
                        if (top + height >= Display2.height) {
                            height = Display2.height - 1;
                        }
                        choiceMenu.setBounds(new Rect(margin, top, Display2.width - 2 * margin, height));
                        ListBox list = new ListBox(this.listPainter, choiceMenu.getGraphics());
                        list.setWrapAround(true);
                        list.setCentered(true);
                        list.setId(606);
                        list.setBounds(this.layout.getInnerBounds(choiceMenu));
                        list.setListener(this);
                        int itemWidth = list.getBounds().width;
                        // Ids 608 and 607 are not handled in onEvent. The list itself, id 606,
                        // only returns to the options menu.
                        list.addItem(this.texts.get(13).toUpperCase(), new Rect(0, 0, itemWidth, rowHeight), 608, true, true);
                        list.addItem(this.texts.get(12).toUpperCase(), new Rect(0, 0, itemWidth, rowHeight), 607, true, true);
                        choiceMenu.addChild((Widget) list);
                        this.display.show(choiceMenu);
                        return;
                    }
                }
                break;
            case 106:
                if (event.getType() == 0) {
                    if (this.session != null) {
                        // Captured before the settings are reloaded. If music was off then, music
                        // 0 is started. Otherwise the reloaded music volume is applied again
                        // through setMusicVolume.
                        boolean musicWasOn = this.session.getMusicVolume() > 0;
                        this.session.getSettings().load();
                        if (!musicWasOn) {
                            this.session.playMusic(0, -1);
                        } else {
                            this.session.setMusicVolume(this.session.getMusicVolume());
                        }
                    }
                    this.display.pop();
                    this.display.show(buildMainMenu());
                    return;
                }
                break;
            case 107:
                if (event.getType() == 0) {
                    if (this.session != null) {
                        // Only non-zero volumes are passed to the store calls before save.
                        if (this.session.getMusicVolume() != 0) {
                            this.session.storeMusicVolume(this.session.getMusicVolume());
                        }
                        if (this.session.getSoundVolume() != 0) {
                            this.session.storeSoundVolume(this.session.getSoundVolume());
                        }
                        this.session.getSettings().save();
                    }
                    this.display.pop();
                    this.display.show(buildMainMenu());
                    return;
                }
                break;
            case 204:
            // The text screen's button, the dialog's 302 and id 501 all rebuild the main menu.
            case 302:
            case 501:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.show(buildMainMenu());
                    return;
                }
                break;
            // Handled for every event type. It stops all audio if a scene is active, clears the
            // scene and then calls the application's static exitApp.
            case 301: {
                this.display.pop();
                GameFlowController controller;
                if ((controller = this.game).scene != null) {
                    GameListener.getInstance().stopAll();
                    controller.scene = null;
                }
                FruitMachineGold.exitApp();
                break;
            }
            case 602:
                // Type-13 events apply the selection at once, but only when the list holds at
                // least one item per volume level; otherwise the branch breaks.
                if (event.getType() == 13) {
                    ListBox list;
                    if ((list = (ListBox) event.getSource()).getItems().size() >= GameListener.volumeLevels.length) {
                        boolean musicWasOn = this.session.getMusicVolume() > 0;
                        // The row id minus 610 is the index into volumeLevels; for example, row
                        // 613 gives volumeLevels[3].
                        this.session.setMusicVolume(GameListener.volumeLevels[list.getSelected().getId() - 610]);
                        // Going from on to 0 stops all audio, and going from 0 to on starts music
                        // 0. A change between two non-zero levels only sets the volume.
                        if (musicWasOn && this.session.getMusicVolume() == 0) {
                            GameListener.getInstance().stopAll();
                        }
                        if (!musicWasOn && this.session.getMusicVolume() > 0) {
                            this.session.playMusic(0, -1);
                        }
                        return;
                    }
                    break;
                }
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.show(buildOptionsMenu());
                    return;
                }
                break;
            case 604:
                if (event.getType() == 13) {
                    ListBox list;
                    if ((list = (ListBox) event.getSource()).getItems().size() >= GameListener.volumeLevels.length) {
                        // Any playing audio is stopped before the new sound volume is set. A
                        // non-zero level then calls playSound(1, 1).
                        if (this.session.getMusicVolume() > 0 || this.session.getSoundVolume() > 0) {
                            GameListener.getInstance().stopAll();
                        }
                        this.session.setSoundVolume(GameListener.volumeLevels[list.getSelected().getId() - 610]);
                        if (this.session.getSoundVolume() > 0) {
                            this.session.playSound(1, 1);
                        }
                        return;
                    }
                    break;
                }
                if (event.getType() == 0) {
                    // On leaving, music is restarted when its volume is above 0, because the
                    // branch above may have stopped all audio.
                    if (this.session.getMusicVolume() > 0) {
                        this.session.playMusic(0, -1);
                    }
                    this.display.pop();
                    this.display.show(buildOptionsMenu());
                    return;
                }
                break;
            case 606:
                // Type 0 returns to a freshly built options menu.
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.show(buildOptionsMenu());
                    return;
                }
                break;
            default:
                break;
        }
    }
}
