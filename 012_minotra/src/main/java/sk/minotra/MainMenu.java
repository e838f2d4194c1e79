/*
 * Builds the game's menu screens and reacts to their events: the main menu, a game-type chooser,
 * the info and quit text panels, the about panel, the in-game pause menu and a per-difficulty
 * score table. The constructor loads saved progress through a LevelLoader bound to a Progress
 * object. buildLayout must run before any create method, because it creates the renderers and sets
 * the static margin, topOffset and itemSpacing that every layout reads. Images and sprites are
 * loaded on first use into static fields and reused by later screens and instances. onEvent is the
 * single listener for all these widgets: it picks an action by source id and event type, swaps
 * screens on Display2 by pop and show, and passes game actions to GameController.onCommand as
 * numeric codes.
 */
package sk.minotra;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.score.ScoreEntry;
import sk.minotra.score.Progress;
import sk.minotra.storage.LevelLoader;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.gui.ScrollWidget;
import sk.minotra.ui.TextComponent;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.text.BitmapFont;
import sk.minotra.ui.gfx.ImageUtil;
import sk.minotra.textflow.TextLayout;
import sk.minotra.text.ResourceStrings;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.text.ContentRenderer;

/**
 * Acts as the EventListener of every screen, button and list it builds, so every widget id created
 * here has to be handled in onEvent or it is ignored.
 */
public final class MainMenu implements EventListener {

    /**
     * String table read from "/m.csr". Entry 2 is the title text of the info panel and entry 4
     * that of the quit panel.
     */
    public ResourceStrings resources;
    private Display2 display;
    private GameController navigator;
    /**
     * Turns a zero-based position into the difficulty id that Progress stores entries under.
     * Button 33 gives position 1, which reads id 2. The name screen's tag is read the same way.
     */
    private static int[] difficultyIds = {1, 2, 3};
    private Progress scores;
    private LevelLoader recordStore;
    /**
     * Static and shared by all instances. buildLayout sets it to half the skin sprite's width, or
     * to 1 when the screen is at most 128 pixels wide. It is used as the outer border of panels
     * and as the gap between parts inside them.
     */
    private static int margin = 0;
    /**
     * Static y where the three-item menu column begins. On screens wider than 130 it is also the
     * top of list panels. It stays 0 until buildLayout runs.
     */
    private static int topOffset = 0;
    /**
     * Extra height taken out of the free space before it is split into the gaps of the three-item
     * menus. A larger value packs the items closer together.
     */
    private static int itemSpacing = 0;
    /**
     * Full-screen renderer shared by the main menu and both type choosers. It gets -1 for both of
     * its colours.
     */
    private DefaultRenderer mainLayer;
    /**
     * Panel renderer with the skin sprite as background and 5-pixel padding. The list, about and
     * level-select screens use it.
     */
    private DefaultRenderer subLayer;
    /**
     * Renderer for image buttons, arrows, selectors and softkeys. It uses the game's bitmap
     * character fonts for both states.
     */
    private ContentRenderer skinLayer;
    /**
     * Renderer for text labels. It uses either the system menu font or the game's bitmap font,
     * chosen by settings when buildLayout runs.
     */
    private ContentRenderer textFont;
    /**
     * Resource paths are appended to GameController.resourcePath. The Image or Sprite field below
     * each one stays null until its first load, then serves every later screen.
     */
    private static String skinPath = "/dcSkin.png";
    /**
     * Sprite cut into 3 by 3 frames, drawn as panel background by subLayer. Its width also sets
     * margin.
     */
    private static Sprite dcSkinSprite;
    private static String selectorPath = "/mi_selector.png";
    private static Image selectorImage;
    private static String playPath = "/mi_play.png";
    private static Image playImage;
    private static String infoPath = "/mi_info.png";
    private static Image infoImage;
    private static String developerPath = "/mi_developer.png";
    private static Image developerImage;
    private static String localPath = "/si_local.png";
    /**
     * Sprite cut into 2 columns and 1 row, shown in the slot of the level-select screen. Frame 0
     * is set each time that screen is built or its slot regains focus.
     */
    private static Sprite localSprite;
    private static String lPath = "/l.png";
    private static Image lImage;
    private static String quitPath = "/m_quit.png";
    private static Image quitImage;
    private static String noPath = "/no.png";
    private static Image noImage;
    private static String yesPath = "/yes.png";
    private static Image yesImage;
    private static String musicOnPath = "/m_musicOn.png";
    private static Image musicOnImage;
    private static String musicOffPath = "/m_musicOff.png";
    private static Image musicOffImage;
    private static String gt1Path = "/gt_1.png";
    private static Image gt1Image;
    private static String gt2Path = "/gt_2.png";
    private static Image gt2Image;
    private static String gt3Path = "/gt_3.png";
    private static Image gt3Image;
    private static String arrowUpPath = "/arrowUp.png";
    private static Image arrowUpImage;
    private static String arrowDownPath = "/arrowDown.png";
    private static Image arrowDownImage;
    /**
     * Loaded lazily by createGameMenu, with paths written inline there.
     */
    private static Image restartImage;
    private static Image menuImage;
    /**
     * Dotted background sprite of the pause menu, cut into 3 by 3 frames like the skin sprite.
     */
    private static Sprite dottedSprite;

    /**
     * Needs a MIDlet to read the string table, the Display2 that screens are pushed on, and the
     * GameController that receives game commands.
     */
    public MainMenu(MIDlet dlet, Display2 display, GameController navigator) {
        this.display = display;
        this.navigator = navigator;
        this.resources = new ResourceStrings(dlet, "/m.csr");
        this.scores = new Progress();
        // The loader is tied to this Progress instance, so load fills it and save writes its
        // current fields to the record store named "solitaire.scores".
        this.recordStore = new LevelLoader("solitaire.scores", this.scores);
        // When load reports failure, a new store is created and saved at once, so a store exists
        // before the later save.
        if (!this.recordStore.load()) {
            this.recordStore.create();
            this.recordStore.save();
        }
        // The last-game fields are cleared and saved again on every start. On a first launch this
        // means two saves happen back to back.
        this.scores.lastLevel = 0;
        this.scores.lastMoves = 0;
        this.scores.lastRank = 0;
        this.recordStore.save();
    }

    /**
     * Must run once before any create method or onEvent screen change, because those read
     * mainLayer, subLayer, skinLayer, textFont and the static offsets set here. Calling it again
     * rebuilds the renderers and recomputes the offsets.
     */
    public final void buildLayout() {
        this.mainLayer = new DefaultRenderer();
        this.mainLayer.setColors(-1, -1);
        // The sprite is static, so the image is decoded only on the first call in the process.
        if (dcSkinSprite == null) {
            dcSkinSprite = ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath + skinPath), 3, 3);
        }

        this.subLayer = new DefaultRenderer();
        this.subLayer.setBackground(dcSkinSprite, dcSkinSprite);
        this.subLayer.setPadding(5, 5);
        this.skinLayer = new ContentRenderer();
        this.skinLayer.setBackgroundColors(-1, -1);
        this.skinLayer.setCharFonts(GameController.game, GameController.game);
        this.textFont = new ContentRenderer();
        this.textFont.setBackgroundColors(-1, -1);
        // With the system font, the font and one colour are used for both states. Otherwise the
        // same bitmap fonts as skinLayer are used, and the colour is left as it is.
        if (GameController.settings.usesSystemFont()) {
            this.textFont.setFont(GameController.menuFont);
            this.textFont.setColors(16769280, 16769280);
        } else {
            this.textFont.setCharFonts(GameController.game, GameController.game);
        }

        // A skin image 24 pixels wide gives a margin of 12. A screen 128 or fewer pixels wide
        // overrides this to 1, whatever the skin.
        margin = dcSkinSprite.getWidth() / 2;
        if (Display2.width <= 128) {
            margin = 1;
        }

        // menu offsets tuned per screen height
        if (Display2.height <= 130) {
            topOffset = 55;
            itemSpacing = 2;
        } else if (Display2.height <= 149) {
            topOffset = 55;
            itemSpacing = 10;
        } else if (Display2.height <= 160) {
            topOffset = 65;
            itemSpacing = 20;
        } else if (Display2.height <= 176) {
            topOffset = 65;
            itemSpacing = 15;
        } else if (Display2.height <= 208) {
            topOffset = 75;
            itemSpacing = 20;
        } else if (Display2.height <= 220) {
            topOffset = 90;
            itemSpacing = 10;
        } else if (Display2.height <= 240) {
            topOffset = 90;
            itemSpacing = 27;
        } else if (Display2.height <= 260) {
            topOffset = 105;
            itemSpacing = 20;
        } else if (Display2.height <= 287) {
            topOffset = 85;
            itemSpacing = 20;
        } else if (Display2.height <= 300) {
            topOffset = 100;
            itemSpacing = 30;
        } else if (Display2.height <= 320) {
            // A 320-high screen that is 480 wide is handled on its own with a smaller offset and
            // spacing. Every other 320-high width gets 130 and 20.
            if (Display2.width == 480) {
                topOffset = 120;
                itemSpacing = 5;
            } else {
                topOffset = 130;
                itemSpacing = 20;
            }
        } else if (Display2.height <= 348) {
            topOffset = 100;
            itemSpacing = 25;
        } else if (Display2.height <= 360) {
            topOffset = 130;
            itemSpacing = 40;
        } else if (Display2.height <= 416) {
            topOffset = 125;
            itemSpacing = 75;
        } else if (Display2.height <= 432) {
            topOffset = 190;
            itemSpacing = 75;
        } else if (Display2.height <= 480) {
            topOffset = 160;
            itemSpacing = 25;
        } else if (Display2.height <= 640) {
            // Of screens up to 640 high, only a width of 480 gets 220 and 40. All other widths get
            // 240 and 100.
            if (Display2.width == 480) {
                topOffset = 220;
                itemSpacing = 40;
            } else {
                topOffset = 240;
                itemSpacing = 100;
            }
        } else if (Display2.height <= 696) {
            topOffset = 240;
            itemSpacing = 70;
        } else if (Display2.height <= 854) {
            topOffset = 260;
            itemSpacing = 140;
        } else if (Display2.height <= 960) {
            topOffset = 260;
            itemSpacing = 170;
        }

    }

    /**
     * Centres the button on the parent's right and bottom edge. Its x is parent.getRight() minus
     * half the button's width, and its y is worked out the same way from getBottom(). If the
     * parent's right edge is at 140 and the button is 20 wide, x becomes 130. The button's content
     * must be an Image, or the cast fails.
     */
    private static void centerOnSprite(Button button, Widget parent) {
        Rect parentBounds = parent.getBounds();
        int buttonWidth = ((Image) button.getContent()).getWidth();
        int buttonHeight = ((Image) button.getContent()).getHeight();
        button.setBounds(new Rect(parentBounds.getRight() - buttonWidth / 2, parentBounds.getBottom() - buttonHeight / 2, buttonWidth, buttonHeight));
    }

    /**
     * Builds the main menu as screen 20000. It holds play (2), info (3) and developer (5) stacked
     * in the middle, the music toggle (7) as left softkey, quit (8) as right softkey, and selector
     * 1. onEvent acts on all of these ids.
     */
    public final RootWidget createMainMenu() {
        RootWidget menuScreen = new RootWidget(this.mainLayer, this.display.getRoot().getGraphics());
        menuScreen.setId(20000);
        menuScreen.setListener(this);
        Button playButton = new Button(this.skinLayer, true);
        playButton.setId(2);
        playButton.setContent(playImage == null ? (playImage = ImageUtil.loadImage(GameController.resourcePath + playPath)) : playImage);
        playButton.setListener(this);
        menuScreen.addChild(playButton);
        Button infoButton = new Button(this.skinLayer, true);
        infoButton.setId(3);
        infoButton.setContent(infoImage == null ? (infoImage = ImageUtil.loadImage(GameController.resourcePath + infoPath)) : infoImage);
        infoButton.setListener(this);
        menuScreen.addChild(infoButton);
        Button developerButton = new Button(this.skinLayer, true);
        developerButton.setId(5);
        developerButton.setContent(developerImage == null ? (developerImage = ImageUtil.loadImage(GameController.resourcePath + developerPath)) : developerImage);
        developerButton.setListener(this);
        menuScreen.addChild(developerButton);
        // The icon follows the current sound setting, so it agrees with the toggle made in onEvent
        // case 7.
        Button musicButton = this.createLeftButton(7, GameController.settings.sound.isEnabled() ? (musicOnImage == null ? (musicOnImage = ImageUtil.loadImage(GameController.resourcePath + musicOnPath)) : musicOnImage) : (musicOffImage == null ? (musicOffImage = ImageUtil.loadImage(GameController.resourcePath + musicOffPath)) : musicOffImage));
        menuScreen.addChild(musicButton);
        menuScreen.setLeftButton(musicButton);
        Button quitButton = this.createRightButton(8, quitImage == null ? (quitImage = ImageUtil.loadImage(GameController.resourcePath + quitPath)) : quitImage);
        menuScreen.addChild(quitButton);
        menuScreen.setRightButton(quitButton);
        WidgetGroup menuLayout = menuScreen;
        menuScreen.setBounds(new Rect(0, 0, Display2.width, Display2.height));
        // The play button's image size is used for all three items, so the column lines up only if
        // the three images share one size.
        int buttonWidth = ((Image) ((Button) menuLayout.findChildById(2)).getContent()).getWidth();
        int buttonHeight = ((Image) ((Button) menuLayout.findChildById(2)).getContent()).getHeight();
        // The free height is split into four gaps. For a 240x320 screen, topOffset is 130 and
        // itemSpacing is 20. With 40-pixel buttons this gives (320-130-20-120)/4 = 12, and the
        // items sit at y 142, 194 and 246. If the buttons are taller than the free space, the gap
        // goes negative and the items overlap.
        int spacing = (Display2.height - topOffset - itemSpacing - 3 * buttonHeight) / 4;
        int xPos = (Display2.width - buttonWidth) / 2;
        int yPos = topOffset + spacing;
        menuLayout.findChildById(2).setBounds(new Rect(xPos, yPos, buttonWidth, buttonHeight));
        menuLayout.findChildById(3).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
        menuLayout.findChildById(5).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
        Button selector = new Button(this.skinLayer, false);
        selector.setId(1);
        selector.setContent(selectorImage == null ? (selectorImage = ImageUtil.loadImage(GameController.resourcePath + selectorPath)) : selectorImage);
        menuScreen.addChild(selector);
        // The selector starts on the play button. It is moved to the active item when the screen
        // sends a type-13 event, which onEvent case 20000 handles.
        centerOnSprite(selector, playButton);
        return menuScreen;
    }

    /**
     * Builds the pause menu as screen 601, on a dotted background. Home (604), restart (603) and
     * new game (602) sit in a row near the bottom, with selector 605 placed on home at first.
     */
    public final RootWidget createGameMenu() {
        DefaultRenderer gameLayer = new DefaultRenderer();
        if (dottedSprite == null) {
            dottedSprite = ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath + "/dotted.png"), 3, 3);
        }

        gameLayer.setBackground(dottedSprite, dottedSprite);
        gameLayer.setPadding(5, 5);
        RootWidget menuScreen = new RootWidget(gameLayer, this.display.getRoot().getGraphics());
        menuScreen.setId(601);
        menuScreen.setListener(this);
        Button homeButton = new Button(this.skinLayer, true);
        homeButton.setId(604);
        homeButton.setContent(menuImage == null ? (menuImage = ImageUtil.loadImage(GameController.resourcePath + "/mi_menu.png")) : menuImage);
        homeButton.setListener(this);
        menuScreen.addChild(homeButton);
        Button restartButton = new Button(this.skinLayer, true);
        restartButton.setId(603);
        restartButton.setContent(restartImage == null ? (restartImage = ImageUtil.loadImage(GameController.resourcePath + "/mi_restart.png")) : restartImage);
        restartButton.setListener(this);
        menuScreen.addChild(restartButton);
        Button newGameButton = new Button(this.skinLayer, true);
        newGameButton.setId(602);
        newGameButton.setContent(playImage == null ? (playImage = ImageUtil.loadImage(GameController.resourcePath + playPath)) : playImage);
        newGameButton.setListener(this);
        menuScreen.addChild(newGameButton);
        WidgetGroup menuLayout = menuScreen;
        menuScreen.setBounds(new Rect(0, 0, Display2.width, Display2.height));
        int buttonWidth = ((Image) ((Button) menuLayout.findChildById(604)).getContent()).getWidth();
        int buttonHeight = ((Image) ((Button) menuLayout.findChildById(604)).getContent()).getHeight();
        // The screen width minus the three buttons is split into four equal gaps. For width 240
        // and 60-pixel buttons the gap is 15, so the buttons start at x 15, 90 and 165.
        int spacing = (Display2.width - buttonWidth * 3) / 4;
        int xPos = spacing;
        // The row starts two button heights above the bottom edge, which leaves one button height
        // of space below it.
        int yPos = Display2.height - buttonHeight * 2;
        menuLayout.findChildById(604).setBounds(new Rect(xPos, yPos, buttonWidth, buttonHeight));
        menuLayout.findChildById(603).setBounds(new Rect(xPos += buttonWidth + spacing, yPos, buttonWidth, buttonHeight));
        menuLayout.findChildById(602).setBounds(new Rect(xPos += buttonWidth + spacing, yPos, buttonWidth, buttonHeight));
        Button selector = new Button(this.skinLayer, false);
        selector.setId(605);
        selector.setContent(selectorImage == null ? (selectorImage = ImageUtil.loadImage(GameController.resourcePath + selectorPath)) : selectorImage);
        menuScreen.addChild(selector);
        centerOnSprite(selector, homeButton);
        return menuScreen;
    }

    /**
     * Builds a text panel as screen 201. It has up and down arrows (10, 11), scroll list 202
     * holding the laid-out title text, and up to two softkeys. A button id of -1 means that
     * softkey is left out, and its image is then never read.
     */
    private RootWidget createListScreen(String titleText, int neutralButtonId, Image neutralButtonImage, int okButtonId, Image okButtonImage) {
        RootWidget screen = new RootWidget(this.subLayer, this.display.getRoot().getGraphics());
        screen.setId(201);
        screen.setListener(this);
        Button upArrow = new Button(this.skinLayer, false);
        upArrow.setId(10);
        upArrow.setContent(arrowUpImage == null ? (arrowUpImage = ImageUtil.loadImage(GameController.resourcePath + arrowUpPath)) : arrowUpImage);
        upArrow.setListener(this);
        screen.addChild(upArrow);
        Button downArrow = new Button(this.skinLayer, false);
        downArrow.setId(11);
        downArrow.setContent(arrowDownImage == null ? (arrowDownImage = ImageUtil.loadImage(GameController.resourcePath + arrowDownPath)) : arrowDownImage);
        downArrow.setListener(this);
        screen.addChild(downArrow);
        DefaultRenderer listLayer = new DefaultRenderer();
        listLayer.setColors(4457730, 4457730);
        ScrollWidget menuList = new ScrollWidget(listLayer, screen.getGraphics());
        menuList.setId(202);
        menuList.setListener(this);
        // Ends as the right button's id when both are given, otherwise the one present. Its height
        // is reserved at the bottom of the screen.
        int bottomButtonId = -1;
        screen.addChild(menuList);
        if (neutralButtonId != -1) {
            Button neutralButton = this.createLeftButton(neutralButtonId, neutralButtonImage);
            screen.addChild(neutralButton);
            screen.setLeftButton(neutralButton);
            bottomButtonId = neutralButtonId;
        }

        if (okButtonId != -1) {
            Button okButton = this.createRightButton(okButtonId, okButtonImage);
            screen.addChild(okButton);
            screen.setRightButton(okButton);
            bottomButtonId = okButtonId;
        }

        Widget bottomButton;
        // With no softkey the lookup is made with -1. A null result gives a reserved height of 0.
        int bottomButtonHeight = (bottomButton = (Button) screen.findChildById(bottomButtonId)) == null ? 0 : bottomButton.getBounds().height;
        // Screens 130 or fewer pixels wide start the panel at margin instead of topOffset, since
        // the menu offsets are sized for taller layouts.
        int listTop = Display2.width <= 130 ? margin : topOffset;
        // For a 240x320 screen with margin 12, topOffset 130 and a 30-pixel softkey, the panel is
        // at (12, 130) and measures 216 by 148.
        screen.setBounds(new Rect(margin, listTop, Display2.width - 2 * margin, Display2.height - listTop - margin - bottomButtonHeight));
        Rect listBounds = screen.getSurface().getInnerBounds(screen);
        int arrowWidth = ((Image) ((Button) screen.findChildById(10)).getContent()).getWidth();
        // The arrows take 20x20 rows at the top and bottom of the inner area and are centred using
        // the up-arrow image's width. The list in between is therefore 40 pixels shorter than the
        // inner area.
        screen.findChildById(10).setBounds(new Rect(listBounds.x + listBounds.width / 2 - arrowWidth / 2, listBounds.y, 20, 20));
        screen.findChildById(11).setBounds(new Rect(listBounds.x + listBounds.width / 2 - arrowWidth / 2, listBounds.y + listBounds.height - 20, 20, 20));
        screen.findChildById(202).setBounds(new Rect(listBounds.x, listBounds.y + 20, listBounds.width, listBounds.height - 40));
        // This group is never added to the screen. It only gives listLayer bounds equal to the
        // list's viewport, so the inner bounds can be measured for text layout and fitting.
        WidgetGroup listLayout = new WidgetGroup(listLayer, screen.getGraphics());
        listLayout.setBounds(new Rect(menuList.getViewport()));
        TextLayout textLayout = new TextLayout();
        // Words are spaced by the width of a space in the system font, or by the bitmap font's
        // width padding, to match the font textFont draws with.
        if (GameController.settings.usesSystemFont()) {
            textLayout.setGap(GameController.menuFont.charWidth(' '));
        } else {
            textLayout.setGap(GameController.game.getWidthPadding());
        }

        textLayout.registerStyle("r1", this.textFont);
        // The tag at the front puts the whole title in the registered style, and the layout
        // returns one widget per piece of text inside the given bounds.
        Vector labelItems = textLayout.layout("[R1]" + titleText, listLayer.getInnerBounds(listLayout));
        // The largest right and bottom edges among the laid-out pieces give the extent of the
        // text, which is then compared with the space it was given.
        int maxLabelWidth = 0;
        int maxLabelHeight = 0;
        Enumeration labelEnum = labelItems.elements();

        while (labelEnum.hasMoreElements()) {
            Widget labelItem;
            if ((labelItem = (Widget) labelEnum.nextElement()).getBounds().getRight() > maxLabelWidth) {
                maxLabelWidth = labelItem.getBounds().getRight();
            }

            if (labelItem.getBounds().getBottom() > maxLabelHeight) {
                maxLabelHeight = labelItem.getBounds().getBottom();
            }

            menuList.addChild(labelItem);
        }

        menuList.checkBounds();
        // Slack in each direction, counted from the inner origin. With inner x 5, inner width 200
        // and text ending at 155, widthDiff is 200 - 150 = 50. A negative value means the text
        // overflows.
        int widthDiff = listLayer.getInnerBounds(listLayout).width - (maxLabelWidth - listLayer.getInnerBounds(listLayout).x);
        int heightDiff = listLayer.getInnerBounds(listLayout).height - (maxLabelHeight - listLayer.getInnerBounds(listLayout).y);
        // Only text that fits in both directions is resized. Overflowing text keeps the full panel
        // and scrolls between the arrows.
        if (widthDiff >= 0 && heightDiff >= 0) {
            // shrink the screen to the text and re-center the list content
            RootWidget resized = screen;
            Rect newBounds = screen.getBounds();
            // The panel loses heightDiff in height and moves down by half of it, so its vertical
            // centre stays where it was. A heightDiff of 40 moves it down 20 and makes it 40
            // shorter.
            resized.setBounds(new Rect(newBounds.x, newBounds.y + heightDiff / 2, newBounds.width, newBounds.height - heightDiff));
            ScrollWidget slimList = (ScrollWidget) resized.findChildById(202);
            // The list is given the whole new inner area, arrow rows included. moveBy is applied
            // with half the slack, and the viewport and bounds are then pulled back by the same
            // halves. With widthDiff 50 and heightDiff 40, each of those steps uses 25 and 20.
            slimList.setBounds(resized.getSurface().getInnerBounds(resized));
            slimList.moveBy(widthDiff / 2, heightDiff / 2);
            slimList.getViewport().x -= widthDiff / 2;
            slimList.getViewport().y -= heightDiff / 2;
            slimList.getBounds().x -= widthDiff / 2;
            slimList.getBounds().y -= heightDiff / 2;
        }

        return screen;
    }

    /**
     * Refills list 705 of the given screen with one row per ScoreEntry. It clears the list first,
     * so each call replaces the earlier rows. The list's surface must be a DefaultRenderer, which
     * createLevelSelect ensures.
     */
    private void fillScoreRows(RootWidget screen, Vector scoreRows, ScoreEntry highlightRow, boolean update) {
        ScrollWidget highlightList = (ScrollWidget) screen.findChildById(705);
        DefaultRenderer rowLayer = (DefaultRenderer) highlightList.getSurface();
        // A group with the list's viewport bounds is made only to measure the inner row area
        // through the list's own renderer.
        WidgetGroup rowLayout = new WidgetGroup(rowLayer, screen.getGraphics());
        rowLayout.setBounds(new Rect(highlightList.getViewport()));
        Rect rowBounds = rowLayer.getInnerBounds(rowLayout);
        highlightList.clearChildren();
        int yPos = 0;
        // Rows are as tall as one line of the font that textFont draws with. Each row is placed
        // one pixel below the previous one.
        int rowHeight;
        if (GameController.settings.usesSystemFont()) {
            rowHeight = GameController.menuFont.getHeight();
        } else {
            rowHeight = GameController.game.getHeight();
        }
        if (scoreRows != null && scoreRows.size() != 0) {
            int rowCount = scoreRows.size();

            // columns: rank, name, score
            for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                ScoreEntry scoreRow = (ScoreEntry) scoreRows.elementAt(rowIndex);
                Button numberLabel = new Button(this.textFont);
                numberLabel.setContent(scoreRow.rank + "");
                // The columns take a quarter, a half and a quarter of the width. With a row width
                // of 200 they start at x offsets 0, 50 and 150 and are 50, 100 and 50 wide.
                numberLabel.setBounds(new Rect(rowBounds.x, rowBounds.y + yPos, rowBounds.width / 4, rowHeight));
                highlightList.addChild(numberLabel);
                Button nameLabel = new Button(this.textFont);
                // Names are shown in upper case, whatever case they were stored in.
                nameLabel.setContent(scoreRow.name.toUpperCase());
                nameLabel.setBounds(new Rect(rowBounds.x + rowBounds.width / 4, rowBounds.y + yPos, rowBounds.width / 2, rowHeight));
                highlightList.addChild(nameLabel);
                Button bestLabel = new Button(this.textFont);
                // The last column shows the entry's move count.
                bestLabel.setContent(scoreRow.moves + "");
                bestLabel.setBounds(new Rect(rowBounds.x + rowBounds.width / 4 * 3, rowBounds.y + yPos, rowBounds.width / 4, rowHeight));
                highlightList.addChild(bestLabel);
                yPos += rowHeight + 1;
            }
        } else {
            // A null or empty vector still gets one blank row, so the list always has a child to
            // draw and scroll.
            Button emptyLabel = new Button(this.textFont);
            emptyLabel.setContent(" ");
            emptyLabel.setBounds(new Rect(rowBounds.x, rowBounds.y, rowBounds.width, rowHeight));
            highlightList.addChild(emptyLabel);
        }

        highlightList.checkBounds();
    }

    /**
     * Builds the level-select screen as CarouselNavigator 501. It holds slot 503, label 506 drawn
     * by a SelectionRenderer, back softkey 502, arrows 10 and 11, and score list 705 below the
     * slot. The selectedIndex argument is not read.
     */
    private RootWidget createLevelSelect(int difficultyId, int selectedIndex) {
        CarouselNavigator levelSelect = new CarouselNavigator(this.subLayer, this.display.getRoot().getGraphics());
        levelSelect.setId(501);
        levelSelect.setListener(this);
        // The tag keeps the difficulty id and the id of the slot whose rows are shown. onEvent
        // case 501 reads both and refills the list only when the second one changes.
        levelSelect.setTag(new int[]{difficultyId, 503});
        Button slotRect = new Button(this.skinLayer, true);
        slotRect.setId(503);
        slotRect.setContent(localSprite == null ? (localSprite = ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath + localPath), 2, 1)) : localSprite);
        // The sprite is static and shared, so its frame is reset here each time the screen is
        // rebuilt.
        localSprite.setFrame(0);
        levelSelect.addChild(slotRect);
        Widget countLabel = new Button(new SelectionRenderer(), false);
        countLabel.setId(506);
        levelSelect.addChild(countLabel);
        Button navButton = this.createLeftButton(502, noImage == null ? (noImage = ImageUtil.loadImage(GameController.resourcePath + noPath)) : noImage);
        levelSelect.addChild(navButton);
        levelSelect.setLeftButton(navButton);
        levelSelect.setBackButton(navButton);
        // The slot is made active before the layout, because the label's tag below reads the
        // active child's bounds.
        levelSelect.selectChild(levelSelect.findChildById(503));
        CarouselNavigator listPanel = levelSelect;
        int buttonHeight = levelSelect.findChildById(502).getBounds().height;
        // The panel fills the screen inside the margins, minus the height of the back softkey at
        // the bottom.
        listPanel.setBounds(new Rect(margin, margin, Display2.width - 2 * margin, Display2.height - 2 * margin - buttonHeight));
        Rect slotBounds = listPanel.getSurface().getInnerBounds(listPanel);
        int slotWidth = ((Sprite) ((Button) listPanel.findChildById(503)).getContent()).getWidth();
        int slotHeight = ((Sprite) ((Button) listPanel.findChildById(503)).getContent()).getHeight();
        listPanel.findChildById(503).setBounds(new Rect(slotBounds.x, slotBounds.y, slotWidth, slotHeight));
        // The label lies just under the slot, as wide as the inner area and one margin tall.
        listPanel.findChildById(506).setBounds(new Rect(slotBounds.x, slotBounds.y + slotHeight, slotBounds.width, margin));
        // The tag holds the x centre of the active child. onEvent case 501 sets it the same way
        // when the slot regains focus.
        countLabel.setTag(new Integer(levelSelect.getActiveChild().getBounds().getCenterX()));
        Button upArrow = new Button(this.skinLayer, false);
        upArrow.setId(10);
        upArrow.setContent(arrowUpImage == null ? (arrowUpImage = ImageUtil.loadImage(GameController.resourcePath + arrowUpPath)) : arrowUpImage);
        upArrow.setListener(this);
        levelSelect.addChild(upArrow);
        Button downArrow = new Button(this.skinLayer, false);
        downArrow.setId(11);
        downArrow.setContent(arrowDownImage == null ? (arrowDownImage = ImageUtil.loadImage(GameController.resourcePath + arrowDownPath)) : arrowDownImage);
        downArrow.setListener(this);
        levelSelect.addChild(downArrow);
        DefaultRenderer listLayer = new DefaultRenderer();
        listLayer.setColors(4457730, 4457730);
        Widget slotList = new ScrollWidget(listLayer, levelSelect.getGraphics());
        slotList.setId(705);
        slotList.setListener(this);
        levelSelect.addChild(slotList);
        CarouselNavigator listContainer = levelSelect;
        Rect containerBounds;
        (containerBounds = levelSelect.getSurface().getInnerBounds(listContainer)).y = listContainer.findChildById(503).getBounds().getBottom() + 2 * margin;
        containerBounds.height -= listContainer.findChildById(503).getBounds().height + 2 * margin;
        Button upButton = (Button) listContainer.findChildById(10);
        int arrowWidth = ((Image) upButton.getContent()).getWidth();
        int arrowHeight = ((Image) upButton.getContent()).getHeight();
        Button downButton = (Button) listContainer.findChildById(11);
        int downArrowWidth = ((Image) downButton.getContent()).getWidth();
        int downArrowHeight = ((Image) downButton.getContent()).getHeight();
        // The arrows are centred at the top and bottom of the list area. Each one uses its own
        // image size, so the two images may differ.
        upButton.setBounds(new Rect(containerBounds.x + containerBounds.width / 2 - arrowWidth / 2, containerBounds.y, arrowWidth, arrowHeight));
        downButton.setBounds(new Rect(containerBounds.x + containerBounds.width / 2 - downArrowWidth / 2, containerBounds.y + containerBounds.height - downArrowHeight, downArrowWidth, downArrowHeight));
        // The list sits between the arrows with a one-pixel gap on each side. Its height is the
        // area minus both arrow heights minus 2.
        listContainer.findChildById(705).setBounds(new Rect(containerBounds.x, containerBounds.y + arrowHeight + 1, containerBounds.width, containerBounds.height - arrowHeight - downArrowHeight - 2));
        listPanel.setIds(new int[]{503});
        listPanel.setFocusValue(705);
        return levelSelect;
    }

    /**
     * Makes a focusable softkey sized to its icon and placed at the bottom-left, one pixel above
     * the bottom edge. On a 320-high screen a 30-pixel icon sits at y 289. This instance listens
     * to it.
     */
    private Button createLeftButton(int actionId, Image icon) {
        Button leftButton = new Button(this.skinLayer, false);
        leftButton.setId(actionId);
        leftButton.setFocusable(true);
        leftButton.setListener(this);
        leftButton.setContent(icon);
        leftButton.setBounds(new Rect(0, Display2.height - icon.getHeight() - 1, icon.getWidth(), icon.getHeight()));
        return leftButton;
    }

    /**
     * Same as createLeftButton, but placed flush with the right edge. On a 240-wide screen a
     * 30-pixel icon sits at x 210.
     */
    private Button createRightButton(int actionId, Image icon) {
        Button rightButton = new Button(this.skinLayer, false);
        rightButton.setId(actionId);
        rightButton.setFocusable(true);
        rightButton.setListener(this);
        rightButton.setContent(icon);
        rightButton.setBounds(new Rect(Display2.width - icon.getWidth(), Display2.height - icon.getHeight() - 1, icon.getWidth(), icon.getHeight()));
        return rightButton;
    }

    /**
     * Sends the event through six switches in turn, all keyed on the source widget's id. A case
     * that only breaks lets the later switches run too, but each id appears in only one of them,
     * so at most one case acts. Every button action here waits for type 0. Type 13 makes the
     * selector follow the active child, and the dialog screen is then redrawn.
     */
    public final void onEvent(CommandEvent event) {
        switch (event.getSource().getId()) {
            // Play swaps the main menu for the game-type chooser, screen 20. It holds buttons 22
            // to 24, back softkey 21 and selector 25, laid out with the same four-gap formula as
            // the main menu.
            case 2:
                if (event.getType() == 0) {
                    this.display.pop();
                    Display2 desktop = this.display;
                    RootWidget typeScreen = new RootWidget(this.mainLayer, this.display.getRoot().getGraphics());
                    typeScreen.setId(20);
                    typeScreen.setListener(this);
                    Button firstType = new Button(this.skinLayer, true);
                    firstType.setId(22);
                    firstType.setContent(gt1Image == null ? (gt1Image = ImageUtil.loadImage(GameController.resourcePath + gt1Path)) : gt1Image);
                    firstType.setListener(this);
                    typeScreen.addChild(firstType);
                    Button secondType = new Button(this.skinLayer, true);
                    secondType.setId(23);
                    secondType.setContent(gt2Image == null ? (gt2Image = ImageUtil.loadImage(GameController.resourcePath + gt2Path)) : gt2Image);
                    secondType.setListener(this);
                    typeScreen.addChild(secondType);
                    Button thirdType = new Button(this.skinLayer, true);
                    thirdType.setId(24);
                    thirdType.setContent(gt3Image == null ? (gt3Image = ImageUtil.loadImage(GameController.resourcePath + gt3Path)) : gt3Image);
                    thirdType.setListener(this);
                    typeScreen.addChild(thirdType);
                    Button backButton = this.createLeftButton(21, noImage == null ? (noImage = ImageUtil.loadImage(GameController.resourcePath + noPath)) : noImage);
                    typeScreen.addChild(backButton);
                    typeScreen.setLeftButton(backButton);
                    WidgetGroup typeLayout = typeScreen;
                    typeScreen.setBounds(new Rect(0, 0, Display2.width, Display2.height));
                    int buttonWidth = ((Image) ((Button) typeLayout.findChildById(22)).getContent()).getWidth();
                    int buttonHeight = ((Image) ((Button) typeLayout.findChildById(22)).getContent()).getHeight();
                    int spacing = (Display2.height - topOffset - itemSpacing - 3 * buttonHeight) / 4;
                    int xPos = (Display2.width - buttonWidth) / 2;
                    int yPos = topOffset + spacing;
                    typeLayout.findChildById(22).setBounds(new Rect(xPos, yPos, buttonWidth, buttonHeight));
                    typeLayout.findChildById(23).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
                    typeLayout.findChildById(24).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
                    Button selector = new Button(this.skinLayer, false);
                    selector.setId(25);
                    selector.setContent(selectorImage == null ? (selectorImage = ImageUtil.loadImage(GameController.resourcePath + selectorPath)) : selectorImage);
                    typeScreen.addChild(selector);
                    centerOnSprite(selector, firstType);
                    desktop.show(typeScreen);
                }
                break;
            // Info shows a text panel with string 2 and a single back softkey, 203. That id is
            // handled with the other back buttons further down.
            case 3:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.show(this.createListScreen(this.resources.get(2), 203, noImage == null ? (noImage = ImageUtil.loadImage(GameController.resourcePath + noPath)) : noImage, -1, null));
                }
                break;
            // Builds a second type chooser, screen 30, with buttons 32 to 34, back 31 and selector
            // 35. Choosing a type here opens a score table instead of starting a game.
            case 4:
                if (event.getType() == 0) {
                    this.display.pop();
                    Display2 desktop = this.display;
                    RootWidget typeScreen = new RootWidget(this.mainLayer, this.display.getRoot().getGraphics());
                    typeScreen.setId(30);
                    typeScreen.setListener(this);
                    Button firstType = new Button(this.skinLayer, true);
                    firstType.setId(32);
                    firstType.setContent(gt1Image == null ? (gt1Image = ImageUtil.loadImage(GameController.resourcePath + gt1Path)) : gt1Image);
                    firstType.setListener(this);
                    typeScreen.addChild(firstType);
                    Button secondType = new Button(this.skinLayer, true);
                    secondType.setId(33);
                    secondType.setContent(gt2Image == null ? (gt2Image = ImageUtil.loadImage(GameController.resourcePath + gt2Path)) : gt2Image);
                    secondType.setListener(this);
                    typeScreen.addChild(secondType);
                    Button thirdType = new Button(this.skinLayer, true);
                    thirdType.setId(34);
                    thirdType.setContent(gt3Image == null ? (gt3Image = ImageUtil.loadImage(GameController.resourcePath + gt3Path)) : gt3Image);
                    thirdType.setListener(this);
                    typeScreen.addChild(thirdType);
                    Button backButton = this.createLeftButton(31, noImage == null ? (noImage = ImageUtil.loadImage(GameController.resourcePath + noPath)) : noImage);
                    typeScreen.addChild(backButton);
                    typeScreen.setLeftButton(backButton);
                    typeScreen.setBackButton(backButton);
                    WidgetGroup typeLayout = typeScreen;
                    typeScreen.setBounds(new Rect(0, 0, Display2.width, Display2.height));
                    int buttonWidth = ((Image) ((Button) typeLayout.findChildById(32)).getContent()).getWidth();
                    int buttonHeight = ((Image) ((Button) typeLayout.findChildById(32)).getContent()).getHeight();
                    int spacing = (Display2.height - topOffset - itemSpacing - 3 * buttonHeight) / 4;
                    int xPos = (Display2.width - buttonWidth) / 2;
                    int yPos = topOffset + spacing;
                    typeLayout.findChildById(32).setBounds(new Rect(xPos, yPos, buttonWidth, buttonHeight));
                    typeLayout.findChildById(33).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
                    typeLayout.findChildById(34).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
                    Button selector = new Button(this.skinLayer, false);
                    selector.setId(35);
                    selector.setContent(selectorImage == null ? (selectorImage = ImageUtil.loadImage(GameController.resourcePath + selectorPath)) : selectorImage);
                    typeScreen.addChild(selector);
                    centerOnSprite(selector, firstType);
                    desktop.show(typeScreen);
                }
                break;
            // Builds the about panel, screen 101. It shows logo 102 above a line built from the
            // MIDlet's name and version properties, with back softkey 105.
            case 5:
                if (event.getType() == 0) {
                    this.display.pop();
                    Display2 desktop = this.display;
                    RootWidget aboutScreen = new RootWidget(this.subLayer, this.display.getRoot().getGraphics());
                    aboutScreen.setId(101);
                    aboutScreen.setListener(this);
                    Button logo = new Button(this.skinLayer, true);
                    logo.setId(102);
                    logo.setContent(lImage == null ? (lImage = ImageUtil.loadImage(GameController.resourcePath + lPath)) : lImage);
                    aboutScreen.addChild(logo);
                    Button versionText = new Button(this.textFont, false);
                    versionText.setId(104);
                    versionText.setContent(((MIDlet) Solitaire.instance).getAppProperty("MIDlet-Name").toUpperCase() + ", VER: " + ((MIDlet) Solitaire.instance).getAppProperty("MIDlet-Version"));
                    aboutScreen.addChild(versionText);
                    Button backButton = this.createLeftButton(105, noImage == null ? (noImage = ImageUtil.loadImage(GameController.resourcePath + noPath)) : noImage);
                    aboutScreen.addChild(backButton);
                    aboutScreen.setLeftButton(backButton);
                    aboutScreen.setBackButton(backButton);
                    // The surface's outer bounds act as insets. Their width and height are what
                    // the border and padding take from the panel's content size.
                    Rect insets = aboutScreen.getSurface().getOuterBounds(aboutScreen);
                    int bottomLimit = aboutScreen.findChildById(105).getBounds().y;
                    Button logoLabel = (Button) aboutScreen.findChildById(102);
                    int logoWidth = ((Image) logoLabel.getContent()).getWidth();
                    int logoHeight = ((Image) logoLabel.getContent()).getHeight();
                    Button textLabel = (Button) aboutScreen.findChildById(104);
                    BitmapFont bitmapFont;
                    int textHeight;
                    // The text is wrapped to the panel's inner width, either with the bitmap font
                    // when textFont has one or with its system font. Its height is the line count
                    // times the line height.
                    if ((bitmapFont = this.textFont.getCharFont(false)) != null) {
                        Vector lines = ContentRenderer.wrapText(bitmapFont, Display2.width - insets.width - 2 * margin, (String) textLabel.getContent());
                        textHeight = bitmapFont.getHeight() * lines.size();
                    } else {
                        Vector lines = ContentRenderer.wrapText(this.textFont.getFont(), Display2.width - insets.width - 2 * margin, (String) textLabel.getContent());
                        textHeight = this.textFont.getFont().getHeight() * lines.size();
                    }

                    // The panel is as tall as the logo, two margins, the text, one margin and the
                    // insets, and is centred vertically above the back softkey. With the softkey
                    // at y 289, logo 60, margin 12, text 30 and insets 10, it is 136 high at y 76.
                    aboutScreen.setBounds(new Rect(margin, (bottomLimit - 2 * margin - logoHeight - textHeight - margin - insets.height) / 2, Display2.width - 2 * margin, logoHeight + 2 * margin + textHeight + margin + insets.height));
                    Rect content = aboutScreen.getSurface().getInnerBounds(aboutScreen);
                    logoLabel.setBounds(new Rect(content.x + (content.width - logoWidth) / 2, content.y, logoWidth, logoHeight));
                    textLabel.setBounds(new Rect(content.x, content.y + logoHeight + 2 * margin, content.width, textHeight));
                    desktop.show(aboutScreen);
                }
                break;
            // Flips the sound setting. When sound is turned on it starts playing and the icon
            // becomes the on image, otherwise the off image. The button is then redrawn.
            case 7:
                if (event.getType() == 0) {
                    GameController.settings.sound.setEnabled(!GameController.settings.sound.isEnabled());
                    if (GameController.settings.sound.isEnabled()) {
                        GameController.settings.sound.play(0, -1);
                        ((Button) event.getSource()).setContent(musicOnImage == null ? (musicOnImage = ImageUtil.loadImage(GameController.resourcePath + musicOnPath)) : musicOnImage);
                    } else {
                        ((Button) event.getSource()).setContent(musicOffImage == null ? (musicOffImage = ImageUtil.loadImage(GameController.resourcePath + musicOffPath)) : musicOffImage);
                    }

                    event.getSource().invalidate();
                }
                break;
            // Quit asks for confirmation in a text panel with string 4. Yes (303) is the left
            // softkey and no (304) the right one.
            case 8:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.show(this.createListScreen(this.resources.get(4), 303, yesImage == null ? (yesImage = ImageUtil.loadImage(GameController.resourcePath + yesPath)) : yesImage, 304, noImage == null ? (noImage = ImageUtil.loadImage(GameController.resourcePath + noPath)) : noImage));
                }
                break;
            // Opens a web address through the Solitaire instance. Unlike the other cases it does
            // not check the event type.
            case 9:
                Solitaire.instance.openUrl("http://www.developer.example");
                break;
            // Moves selector 1 onto the menu item that just became active.
            case 20000:
                if (event.getType() == 13) {
                    centerOnSprite((Button) ((RootWidget) event.getSource()).findChildById(1), ((RootWidget) event.getSource()).getActiveChild());
                    this.display.findById(GameController.dialogScreenId).invalidate();
                }
                break;
            default:
                break;
        }

        // Events from the first type chooser. Back returns to the main menu, and choosing a type
        // sends command 2.
        int typeMenuId = event.getSource().getId();
        switch (event.getSource().getId()) {
            case 20:
                if (event.getType() == 13) {
                    this.display.getCurrent();
                    centerOnSprite((Button) this.display.getCurrent().findChildById(25), this.display.getCurrent().getActiveChild());
                    this.display.findById(GameController.dialogScreenId).invalidate();
                }
                break;
            case 21:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.show(this.createMainMenu());
                }
                break;
            default:
                if (typeMenuId >= 22 && typeMenuId <= 24 && event.getType() == 0) {
                    // The type's position goes out as an Integer, so button 23 sends 1.
                    this.navigator.onCommand(2, new Integer(typeMenuId - 22));
                }
                break;
        }

        // Events from the second type chooser. A chosen type opens the level-select screen for
        // that difficulty.
        int scoreMenuId = event.getSource().getId();
        switch (event.getSource().getId()) {
            case 30:
                if (event.getType() == 13) {
                    this.display.getCurrent();
                    centerOnSprite((Button) this.display.getCurrent().findChildById(35), this.display.getCurrent().getActiveChild());
                    this.display.findById(GameController.dialogScreenId).invalidate();
                }
                break;
            case 31:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.show(this.createMainMenu());
                }
                break;
            default:
                if (scoreMenuId >= 32 && scoreMenuId <= 34 && event.getType() == 0) {
                    // The new screen is built before the chooser is popped. Its rows are filled
                    // after it is shown, from the stored entries of difficultyIds[position].
                    RootWidget levelSelect = this.createLevelSelect(difficultyIds[scoreMenuId - 32], 503);
                    this.display.pop();
                    this.display.show(levelSelect);
                    this.fillScoreRows(levelSelect, this.scores.getEntries(difficultyIds[scoreMenuId - 32]), null, true);
                }
                break;
        }

        // Pause-menu events. New game sends command 1 and restart sends command 4.
        switch (event.getSource().getId()) {
            case 601:
                if (event.getType() == 13) {
                    centerOnSprite((Button) ((RootWidget) event.getSource()).findChildById(605), ((RootWidget) event.getSource()).getActiveChild());
                    this.display.findById(GameController.dialogScreenId).invalidate();
                }
                break;
            case 602:
                if (event.getType() == 0) {
                    this.navigator.onCommand(1, null);
                }
                break;
            case 603:
                if (event.getType() == 0) {
                    this.navigator.onCommand(4, null);
                }
                break;
            case 604:
                if (event.getType() == 0) {
                    // Home pops twice, removing the pause menu and the screen under it, before the
                    // main menu is shown.
                    this.display.pop();
                    this.display.pop();
                    this.display.show(this.createMainMenu());
                }
                break;
            default:
                break;
        }

        switch (event.getSource().getId()) {
            case 501: {
                RootWidget levelScreen = (RootWidget) event.getSource();
                // Acts only while a screen with id 501 is on the display. The difficulty comes
                // from the first element of the screen's tag.
                if (event.getType() == 13 && this.display.findById(501) != null) {
                    int difficulty = ((int[]) levelScreen.getTag())[0];
                    switch (((RootWidget) event.getSource()).getActiveChild().getId()) {
                        case 503:
                            ((Sprite) ((Button) levelScreen.findChildById(503)).getContent()).setFrame(0);
                            // When focus lands on the slot, its frame resets and label 506 is
                            // re-aimed at the slot's centre. Rows reload only if the tag's second
                            // element is not already 503, and the tag is then reset to that slot.
                            levelScreen.findChildById(506).setTag(new Integer(levelScreen.findChildById(503).getBounds().getCenterX()));
                            ((CarouselNavigator) levelScreen).findIndex(503);
                            if (((int[]) levelScreen.getTag())[1] != 503) {
                                this.fillScoreRows(levelScreen, this.scores.getEntries(difficulty), null, true);
                                levelScreen.setTag(new int[]{difficulty, 503});
                            }
                            break;
                        default:
                            break;
                    }
                    // The dialog screen is redrawn after every type-13 event from this screen,
                    // whichever child became active.
                    this.display.findById(GameController.dialogScreenId).invalidate();
                }
                break;
            }
            default:
                break;
        }

        switch (event.getSource().getId()) {
            // Looks for selector 106 on the about panel and moves it only when present. Then it
            // redraws and returns.
            case 101:
                if (event.getType() == 13) {
                    this.display.getCurrent();
                    Widget aboutSelector = this.display.getCurrent().findChildById(106);
                    if (aboutSelector != null) {
                        centerOnSprite((Button) aboutSelector, this.display.getCurrent().getActiveChild());
                    }
                    this.display.findById(GameController.dialogScreenId).invalidate();
                    return;
                }
                break;
            // All of these back and no buttons return to the main menu.
            case 105:
            case 203:
            case 204:
            case 304:
            case 502:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.show(this.createMainMenu());
                    return;
                }
                break;
            case 303:
                if (event.getType() == 0) {
                    // The panel's listener is removed before it is popped, so it sends no more
                    // events here. Command 3 is then passed on.
                    this.display.getCurrent().setListener((EventListener) null);
                    this.display.pop();
                    this.navigator.onCommand(3, null);
                    return;
                }
                break;
            // A type-7 event advances the frame of sprite button 402 on screen 401 and redraws
            // that screen.
            case 401:
                if (event.getType() == 7) {
                    ((Sprite) ((Button) ((RootWidget) event.getSource()).findChildById(402)).getContent()).nextFrame();
                    event.getSource().invalidate();
                    return;
                }
                break;
            case 703:
                if (event.getType() == 0) {
                    return;
                }
                break;
            // Saves a new score from a name-entry screen whose tag holds a difficulty position and
            // a move count. With tag {1, 57} the entry gets level id 2 and 57 moves, rank 0 and
            // the typed name, which is also kept as playerName. The entry is recorded and saved,
            // and the level-select screen for that level is shown and filled.
            case 706:
                if (event.getType() == 0) {
                    RootWidget nameScreen = (RootWidget) event.getSource().getParent();
                    Progress table = this.scores;
                    TextComponent nickNameEdit = (TextComponent) nameScreen.findChildById(703);
                    table.playerName = nickNameEdit.getText();
                    ScoreEntry newEntry = new ScoreEntry();
                    newEntry.levelId = difficultyIds[((int[]) nameScreen.getTag())[0]];
                    newEntry.rank = 0;
                    newEntry.moves = ((int[]) nameScreen.getTag())[1];
                    newEntry.name = this.scores.playerName;
                    this.scores.record(newEntry, true);
                    this.recordStore.save();
                    this.display.pop();
                    RootWidget levelSelect = this.createLevelSelect(newEntry.levelId, 503);
                    this.display.show(levelSelect);
                    this.fillScoreRows(levelSelect, this.scores.getEntries(newEntry.levelId), null, true);
                }
                break;
            // Removes one character from text field 703 on the same parent screen.
            case 707:
                if (event.getType() == 0) {
                    ((TextComponent) event.getSource().getParent().findChildById(703)).deleteChar();
                    return;
                }
                break;
            default:
                break;
        }
    }
}
