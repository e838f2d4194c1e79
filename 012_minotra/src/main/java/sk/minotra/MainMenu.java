package sk.minotra;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.score.ScoreEntry;
import sk.minotra.score.ScoreTable;
import sk.minotra.storage.RecordStorage;
import sk.minotra.ui.Component;
import sk.minotra.ui.Container;
import sk.minotra.ui.Desktop;
import sk.minotra.ui.Label;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Screen;
import sk.minotra.ui.ScrollPanel;
import sk.minotra.ui.TextInput;
import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.res.BitmapFont;
import sk.minotra.ui.res.ImageLoader;
import sk.minotra.ui.res.TextLayout;
import sk.minotra.ui.res.TextResources;
import sk.minotra.ui.skin.BoxSkin;
import sk.minotra.ui.skin.TextSkin;

/**
 * This class builds the menu, list, about and score screens and routes all their events by
 * component id. The layout values it uses are static and set by buildLayout, which must run before
 * any create method.
 */
public final class MainMenu implements EventListener {

    public TextResources resources;
    private Desktop display;
    private AppController navigator;
    /**
     * The position in this array (0..2) is what the code uses. Button ids 32..34 map onto it by
     * subtracting 32, and name-screen data element 0 indexes it directly.
     */
    private static int[] difficultyIds = {1, 2, 3};
    private ScoreTable scores;
    private RecordStorage recordStore;
    /**
     * margin, topOffset and itemSpacing are shared by all instances and stay 0 until buildLayout
     * runs.
     */
    private static int margin = 0;
    private static int topOffset = 0;
    private static int itemSpacing = 0;
    private BoxSkin mainLayer;
    private BoxSkin subLayer;
    private TextSkin skinLayer;
    private TextSkin textFont;
    private static String skinPath = "/dcSkin.png";
    /**
     * Each image below is loaded on first use and then reused by every screen and instance. Null
     * means it has not been loaded yet.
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
    private static Image restartImage;
    private static Image menuImage;
    private static Sprite dottedSprite;

    /**
     * A failed load resets the table and saves it, so the store exists from then on. The current
     * type, score and rank are then zeroed and saved again, even after a successful load.
     */
    public MainMenu(MIDlet dlet, Desktop display, AppController navigator) {
        this.display = display;
        this.navigator = navigator;
        this.resources = new TextResources(dlet, "/m.csr");
        this.scores = new ScoreTable();
        this.recordStore = new RecordStorage("local.scores", this.scores);
        if (!this.recordStore.load()) {
            this.recordStore.reset();
            this.recordStore.save();
        }
        this.scores.currentType = 0;
        this.scores.currentScore = 0;
        this.scores.currentRank = 0;
        this.recordStore.save();
    }

    /**
     * This must run before the create methods, because they read the skins and the static offsets
     * set here. The border sprite is created only once.
     */
    public final void buildLayout() {
        this.mainLayer = new BoxSkin();
        this.mainLayer.setColors(-1, -1);
        if (dcSkinSprite == null) {
            dcSkinSprite = ImageLoader.createSprite(ImageLoader.loadImage(AppController.basePath + skinPath), 3, 3);
        }

        this.subLayer = new BoxSkin();
        this.subLayer.setBorder(dcSkinSprite, dcSkinSprite);
        this.subLayer.setPadding(5, 5);
        this.skinLayer = new TextSkin();
        this.skinLayer.setColors(-1, -1);
        this.skinLayer.setFonts(AppController.scoreFont, AppController.scoreFont);
        this.textFont = new TextSkin();
        this.textFont.setColors(-1, -1);
        if (Solitaire.config.useSystemFont()) {
            this.textFont.setFont(AppController.font);
            this.textFont.setFontColors(16769280, 16769280);
        } else {
            this.textFont.setFonts(AppController.bitmapFont, AppController.bitmapFont);
        }

        // margin is half the border sprite's width. For example, a width of 10 gives a margin of
        // 5. Screens 128 or fewer pixels wide force it to 1.
        margin = dcSkinSprite.getWidth() / 2;
        if (Desktop.screenWidth <= 128) {
            margin = 1;
        }

        // menu offsets tuned per screen height
        if (Desktop.screenHeight <= 130) {
            topOffset = 55;
            itemSpacing = 2;
        } else if (Desktop.screenHeight <= 149) {
            topOffset = 55;
            itemSpacing = 10;
        } else if (Desktop.screenHeight <= 160) {
            topOffset = 65;
            itemSpacing = 20;
        } else if (Desktop.screenHeight <= 176) {
            topOffset = 65;
            itemSpacing = 15;
        } else if (Desktop.screenHeight <= 208) {
            topOffset = 75;
            itemSpacing = 20;
        } else if (Desktop.screenHeight <= 220) {
            topOffset = 90;
            itemSpacing = 10;
        } else if (Desktop.screenHeight <= 240) {
            topOffset = 90;
            itemSpacing = 27;
        } else if (Desktop.screenHeight <= 260) {
            topOffset = 105;
            itemSpacing = 20;
        } else if (Desktop.screenHeight <= 287) {
            topOffset = 85;
            itemSpacing = 20;
        } else if (Desktop.screenHeight <= 300) {
            topOffset = 100;
            itemSpacing = 30;
        } else if (Desktop.screenHeight <= 320) {
            if (Desktop.screenWidth == 480) {
                topOffset = 120;
                itemSpacing = 5;
            } else {
                topOffset = 130;
                itemSpacing = 20;
            }
        } else if (Desktop.screenHeight <= 348) {
            topOffset = 100;
            itemSpacing = 25;
        } else if (Desktop.screenHeight <= 360) {
            topOffset = 130;
            itemSpacing = 40;
        } else if (Desktop.screenHeight <= 416) {
            topOffset = 125;
            itemSpacing = 75;
        } else if (Desktop.screenHeight <= 432) {
            topOffset = 190;
            itemSpacing = 75;
        } else if (Desktop.screenHeight <= 480) {
            topOffset = 160;
            itemSpacing = 25;
        } else if (Desktop.screenHeight <= 640) {
            if (Desktop.screenWidth == 480) {
                topOffset = 220;
                itemSpacing = 40;
            } else {
                topOffset = 240;
                itemSpacing = 100;
            }
        } else if (Desktop.screenHeight <= 696) {
            topOffset = 240;
            itemSpacing = 70;
        } else if (Desktop.screenHeight <= 854) {
            topOffset = 260;
            itemSpacing = 140;
        } else if (Desktop.screenHeight <= 960) {
            topOffset = 260;
            itemSpacing = 170;
        }

    }

    /**
     * This puts the label's centre on the parent's getRight/getBottom point. For example, right
     * 100, bottom 60 and a 20x10 image give x 90 and y 55. The label content must be an Image or
     * the cast fails.
     */
    private static void centerOnSprite(Label button, Component parent) {
        Rect parentBounds = parent.getBounds();
        int buttonWidth = ((Image) button.getContent()).getWidth();
        int buttonHeight = ((Image) button.getContent()).getHeight();
        button.setBounds(new Rect(parentBounds.getRight() - buttonWidth / 2, parentBounds.getBottom() - buttonHeight / 2, buttonWidth, buttonHeight));
    }

    /**
     * Menu items use ids 2, 3 and 5, the music toggle 7, quit 8 and the selector 1. handleEvent
     * dispatches on these ids, and screen id 20000 routes focus events that move the selector.
     */
    public final Screen createMainMenu() {
        Screen menuScreen = new Screen(this.mainLayer, this.display.getRoot().getContext());
        menuScreen.setId(20000);
        menuScreen.setListener(this);
        Label playButton = new Label(this.skinLayer, true);
        playButton.setId(2);
        playButton.setContent(playImage == null ? (playImage = ImageLoader.loadImage(AppController.basePath + playPath)) : playImage);
        playButton.setListener(this);
        menuScreen.add(playButton);
        Label infoButton = new Label(this.skinLayer, true);
        infoButton.setId(3);
        infoButton.setContent(infoImage == null ? (infoImage = ImageLoader.loadImage(AppController.basePath + infoPath)) : infoImage);
        infoButton.setListener(this);
        menuScreen.add(infoButton);
        Label developerButton = new Label(this.skinLayer, true);
        developerButton.setId(5);
        developerButton.setContent(developerImage == null ? (developerImage = ImageLoader.loadImage(AppController.basePath + developerPath)) : developerImage);
        developerButton.setListener(this);
        menuScreen.add(developerButton);
        // The icon reflects the music state at build time. Case 7 swaps it when the state is
        // toggled.
        Label musicButton = this.createLeftButton(7, AppController.sound.music.isEnabled() ? (musicOnImage == null ? (musicOnImage = ImageLoader.loadImage(AppController.basePath + musicOnPath)) : musicOnImage) : (musicOffImage == null ? (musicOffImage = ImageLoader.loadImage(AppController.basePath + musicOffPath)) : musicOffImage));
        menuScreen.add(musicButton);
        menuScreen.setLeftButton(musicButton);
        Label quitButton = this.createRightButton(8, quitImage == null ? (quitImage = ImageLoader.loadImage(AppController.basePath + quitPath)) : quitImage);
        menuScreen.add(quitButton);
        menuScreen.setRightButton(quitButton);
        Container menuLayout = menuScreen;
        menuScreen.setBounds(new Rect(0, 0, Desktop.screenWidth, Desktop.screenHeight));
        // get is called with component ids here. The play button's size is taken as the size of
        // all three items.
        int buttonWidth = ((Image) ((Label) menuLayout.get(2)).getContent()).getWidth();
        int buttonHeight = ((Image) ((Label) menuLayout.get(2)).getContent()).getHeight();
        // Free height below topOffset, minus itemSpacing and the three buttons, is split into four
        // equal gaps. For example, height 320, topOffset 130, itemSpacing 20 and button height 40
        // give (320-130-20-120)/4 = 12, so the buttons sit at y 142, 194 and 246. The result goes
        // negative when the buttons do not fit.
        int spacing = (Desktop.screenHeight - topOffset - itemSpacing - 3 * buttonHeight) / 4;
        // The x value centres the column horizontally.
        int xPos = (Desktop.screenWidth - buttonWidth) / 2;
        int yPos = topOffset + spacing;
        menuLayout.get(2).setBounds(new Rect(xPos, yPos, buttonWidth, buttonHeight));
        menuLayout.get(3).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
        menuLayout.get(5).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
        Label selector = new Label(this.skinLayer, false);
        selector.setId(1);
        selector.setContent(selectorImage == null ? (selectorImage = ImageLoader.loadImage(AppController.basePath + selectorPath)) : selectorImage);
        menuScreen.add(selector);
        // The selector starts on the play button. Later events with type 13 from screen 20000 move
        // it to the focused child.
        centerOnSprite(selector, playButton);
        return menuScreen;
    }

    /**
     * This builds a row of three buttons, 604, 603 and 602, two button heights above the bottom
     * edge. Selector 605 tracks focus through screen 601.
     */
    public final Screen createGameMenu() {
        BoxSkin gameLayer = new BoxSkin();
        if (dottedSprite == null) {
            dottedSprite = ImageLoader.createSprite(ImageLoader.loadImage(AppController.basePath + "/dotted.png"), 3, 3);
        }

        gameLayer.setBorder(dottedSprite, dottedSprite);
        gameLayer.setPadding(5, 5);
        Screen menuScreen = new Screen(gameLayer, this.display.getRoot().getContext());
        menuScreen.setId(601);
        menuScreen.setListener(this);
        Label homeButton = new Label(this.skinLayer, true);
        homeButton.setId(604);
        homeButton.setContent(menuImage == null ? (menuImage = ImageLoader.loadImage(AppController.basePath + "/mi_menu.png")) : menuImage);
        homeButton.setListener(this);
        menuScreen.add(homeButton);
        Label restartButton = new Label(this.skinLayer, true);
        restartButton.setId(603);
        restartButton.setContent(restartImage == null ? (restartImage = ImageLoader.loadImage(AppController.basePath + "/mi_restart.png")) : restartImage);
        restartButton.setListener(this);
        menuScreen.add(restartButton);
        Label newGameButton = new Label(this.skinLayer, true);
        newGameButton.setId(602);
        newGameButton.setContent(playImage == null ? (playImage = ImageLoader.loadImage(AppController.basePath + playPath)) : playImage);
        newGameButton.setListener(this);
        menuScreen.add(newGameButton);
        Container menuLayout = menuScreen;
        menuScreen.setBounds(new Rect(0, 0, Desktop.screenWidth, Desktop.screenHeight));
        int buttonWidth = ((Image) ((Label) menuLayout.get(604)).getContent()).getWidth();
        int buttonHeight = ((Image) ((Label) menuLayout.get(604)).getContent()).getHeight();
        // The width left after three buttons is split into four gaps. For example, width 240 and
        // button width 60 give 15, so x is 15, 90 and 165.
        int spacing = (Desktop.screenWidth - buttonWidth * 3) / 4;
        int xPos = spacing;
        int yPos = Desktop.screenHeight - buttonHeight * 2;
        menuLayout.get(604).setBounds(new Rect(xPos, yPos, buttonWidth, buttonHeight));
        menuLayout.get(603).setBounds(new Rect(xPos += buttonWidth + spacing, yPos, buttonWidth, buttonHeight));
        menuLayout.get(602).setBounds(new Rect(xPos += buttonWidth + spacing, yPos, buttonWidth, buttonHeight));
        Label selector = new Label(this.skinLayer, false);
        selector.setId(605);
        selector.setContent(selectorImage == null ? (selectorImage = ImageLoader.loadImage(AppController.basePath + selectorPath)) : selectorImage);
        menuScreen.add(selector);
        centerOnSprite(selector, homeButton);
        return menuScreen;
    }

    /**
     * The text goes into scroll panel 202 between arrows 10 and 11. Passing -1 for a button id
     * omits that button. When both buttons are given, the ok button's height is what gets reserved
     * at the bottom.
     */
    private Screen createListScreen(String titleText, int neutralButtonId, Image neutralButtonImage, int okButtonId, Image okButtonImage) {
        Screen screen = new Screen(this.subLayer, this.display.getRoot().getContext());
        screen.setId(201);
        screen.setListener(this);
        Label upArrow = new Label(this.skinLayer, false);
        upArrow.setId(10);
        upArrow.setContent(arrowUpImage == null ? (arrowUpImage = ImageLoader.loadImage(AppController.basePath + arrowUpPath)) : arrowUpImage);
        upArrow.setListener(this);
        screen.add(upArrow);
        Label downArrow = new Label(this.skinLayer, false);
        downArrow.setId(11);
        downArrow.setContent(arrowDownImage == null ? (arrowDownImage = ImageLoader.loadImage(AppController.basePath + arrowDownPath)) : arrowDownImage);
        downArrow.setListener(this);
        screen.add(downArrow);
        BoxSkin listLayer = new BoxSkin();
        listLayer.setColors(4457730, 4457730);
        ScrollPanel menuList = new ScrollPanel(listLayer, screen.getContext());
        menuList.setId(202);
        menuList.setListener(this);
        int bottomButtonId = -1;
        screen.add(menuList);
        if (neutralButtonId != -1) {
            Label neutralButton = this.createLeftButton(neutralButtonId, neutralButtonImage);
            screen.add(neutralButton);
            screen.setLeftButton(neutralButton);
            bottomButtonId = neutralButtonId;
        }

        if (okButtonId != -1) {
            Label okButton = this.createRightButton(okButtonId, okButtonImage);
            screen.add(okButton);
            screen.setRightButton(okButton);
            bottomButtonId = okButtonId;
        }

        Component bottomButton;
        // If the lookup yields null, no height is reserved for a bottom button.
        int bottomButtonHeight = (bottomButton = (Label) screen.get(bottomButtonId)) == null ? 0 : bottomButton.getBounds().height;
        // Screens 130 or fewer pixels wide start the box at margin instead of topOffset.
        int listTop = Desktop.screenWidth <= 130 ? margin : topOffset;
        screen.setBounds(new Rect(margin, listTop, Desktop.screenWidth - 2 * margin, Desktop.screenHeight - listTop - margin - bottomButtonHeight));
        Rect listBounds = screen.getSkin().getContentBounds(screen);
        int arrowWidth = ((Image) ((Label) screen.get(10)).getContent()).getWidth();
        // The arrows get fixed 20x20 bounds, and the panel starts 20 below the top and is 40
        // shorter so both arrows fit. For example, a content height of 200 leaves the panel 160
        // tall.
        screen.get(10).setBounds(new Rect(listBounds.x + listBounds.width / 2 - arrowWidth / 2, listBounds.y, 20, 20));
        screen.get(11).setBounds(new Rect(listBounds.x + listBounds.width / 2 - arrowWidth / 2, listBounds.y + listBounds.height - 20, 20, 20));
        screen.get(202).setBounds(new Rect(listBounds.x, listBounds.y + 20, listBounds.width, listBounds.height - 40));
        // This container is scratch only. It is never added to the screen and exists to get
        // content bounds for laying out the text.
        Container listLayout = new Container(listLayer, screen.getContext());
        listLayout.setBounds(new Rect(menuList.getViewport()));
        TextLayout textLayout = new TextLayout();
        if (Solitaire.config.useSystemFont()) {
            // The space width must come from the same font that renders the text, system or
            // bitmap.
            textLayout.setSpaceWidth(AppController.font.charWidth(' '));
        } else {
            textLayout.setSpaceWidth(AppController.bitmapFont.getSpaceWidth());
        }

        textLayout.addStyle("r1", this.textFont);
        Vector labelItems = textLayout.layout(titleText, listLayer.getContentBounds(listLayout));
        int maxLabelWidth = 0;
        int maxLabelHeight = 0;
        Enumeration labelEnum = labelItems.elements();

        while (labelEnum.hasMoreElements()) {
            Component labelItem;
            // The furthest right and bottom edges of the laid-out items give the text extent used
            // for shrinking below.
            if ((labelItem = (Component) labelEnum.nextElement()).getBounds().getRight() > maxLabelWidth) {
                maxLabelWidth = labelItem.getBounds().getRight();
            }

            if (labelItem.getBounds().getBottom() > maxLabelHeight) {
                maxLabelHeight = labelItem.getBounds().getBottom();
            }

            menuList.add(labelItem);
        }

        menuList.updateLayout();
        // This is the unused width between the laid-out text's right edge and the content area.
        // For example, content x 5, width 200 and rightmost edge 155 give 200-(155-5) = 50.
        // heightDiff is the same figure, measured vertically.
        int widthDiff = listLayer.getContentBounds(listLayout).width - (maxLabelWidth - listLayer.getContentBounds(listLayout).x);
        int heightDiff = listLayer.getContentBounds(listLayout).height - (maxLabelHeight - listLayer.getContentBounds(listLayout).y);
        // The screen only shrinks when the text fits both ways. If the text overflows, the screen
        // keeps its full size and the panel scrolls instead.
        if (widthDiff >= 0 && heightDiff >= 0) {
            // shrink the screen to the text and re-center the list content
            Screen resized = screen;
            Rect newBounds = screen.getBounds();
            // The top moves down by half the spare height and the height loses all of it, so the
            // box stays centred. For example, heightDiff 60 moves y down by 30 and reduces the
            // height by 60.
            resized.setBounds(new Rect(newBounds.x, newBounds.y + heightDiff / 2, newBounds.width, newBounds.height - heightDiff));
            ScrollPanel slimList = (ScrollPanel) resized.get(202);
            slimList.setBounds(resized.getSkin().getContentBounds(resized));
            // The content is scrolled by half the slack on each axis, then the viewport and bounds
            // are shifted back by the same amounts. The text ends up centred in the trimmed box.
            slimList.scrollBy(widthDiff / 2, heightDiff / 2);
            slimList.getViewport().x -= widthDiff / 2;
            slimList.getViewport().y -= heightDiff / 2;
            slimList.getBounds().x -= widthDiff / 2;
            slimList.getBounds().y -= heightDiff / 2;
        }

        return screen;
    }

    /**
     * This rebuilds list 705 from scratch. Each score row becomes three labels in columns of a
     * quarter, a half and a quarter of the width, and rows are one pixel apart.
     */
    private void fillScoreRows(Screen screen, Vector scoreRows, ScoreEntry highlightRow, boolean update) {
        ScrollPanel highlightList = (ScrollPanel) screen.get(705);
        BoxSkin rowLayer = (BoxSkin) highlightList.getSkin();
        Container rowLayout = new Container(rowLayer, screen.getContext());
        rowLayout.setBounds(new Rect(highlightList.getViewport()));
        Rect rowBounds = rowLayer.getContentBounds(rowLayout);
        highlightList.removeAll();
        int yPos = 0;
        int rowHeight;
        if (Solitaire.config.useSystemFont()) {
            rowHeight = AppController.font.getHeight();
        } else {
            rowHeight = AppController.bitmapFont.getHeight();
        }
        // A null or empty list still gets one blank label so the panel has content to lay out.
        if (scoreRows != null && scoreRows.size() != 0) {
            int rowCount = scoreRows.size();

            // columns: rank, name, score
            for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                ScoreEntry scoreRow = (ScoreEntry) scoreRows.elementAt(rowIndex);
                Label numberLabel = new Label(this.textFont);
                numberLabel.setContent(scoreRow.rank + "");
                // For example, a width of 200 gives columns at x+0 (width 50), x+50 (width 100)
                // and x+150 (width 50).
                numberLabel.setBounds(new Rect(rowBounds.x, rowBounds.y + yPos, rowBounds.width / 4, rowHeight));
                highlightList.add(numberLabel);
                Label nameLabel = new Label(this.textFont);
                // Names are shown upper-case. Only the label text changes, not the stored entry.
                nameLabel.setContent(scoreRow.name.toUpperCase());
                nameLabel.setBounds(new Rect(rowBounds.x + rowBounds.width / 4, rowBounds.y + yPos, rowBounds.width / 2, rowHeight));
                highlightList.add(nameLabel);
                Label bestLabel = new Label(this.textFont);
                bestLabel.setContent(scoreRow.score + "");
                bestLabel.setBounds(new Rect(rowBounds.x + rowBounds.width / 4 * 3, rowBounds.y + yPos, rowBounds.width / 4, rowHeight));
                highlightList.add(bestLabel);
                yPos += rowHeight + 1;
            }
        } else {
            Label emptyLabel = new Label(this.textFont);
            emptyLabel.setContent(" ");
            emptyLabel.setBounds(new Rect(rowBounds.x, rowBounds.y, rowBounds.width, rowHeight));
            highlightList.add(emptyLabel);
        }

        highlightList.updateLayout();
    }

    /**
     * This builds tabbed screen 501 with a single tab 503, indicator label 506, arrows 10 and 11,
     * and score list 705. The screen data is {difficulty, shown tab id}.
     */
    private Screen createLevelSelect(int difficultyId, int selectedIndex) {
        TabbedScreen levelSelect = new TabbedScreen(this.subLayer, this.display.getRoot().getContext());
        levelSelect.setId(501);
        levelSelect.setListener(this);
        levelSelect.setData(new int[]{difficultyId, 503});
        Label slotRect = new Label(this.skinLayer, true);
        slotRect.setId(503);
        slotRect.setContent(localSprite == null ? (localSprite = ImageLoader.createSprite(ImageLoader.loadImage(AppController.basePath + localPath), 2, 1)) : localSprite);
        // The sprite is static and shared, so its frame is reset on every build. Otherwise it
        // would keep whatever frame an earlier screen left.
        localSprite.setFrame(0);
        levelSelect.add(slotRect);
        Component countLabel = new Label(new SelectionRenderer(), false);
        countLabel.setId(506);
        levelSelect.add(countLabel);
        Label navButton = this.createLeftButton(502, noImage == null ? (noImage = ImageLoader.loadImage(AppController.basePath + noPath)) : noImage);
        levelSelect.add(navButton);
        levelSelect.setLeftButton(navButton);
        levelSelect.setBackButton(navButton);
        levelSelect.setFocused(levelSelect.get(503));
        TabbedScreen listPanel = levelSelect;
        int buttonHeight = levelSelect.get(502).getBounds().height;
        // The height leaves room for the left soft key under the panel.
        listPanel.setBounds(new Rect(margin, margin, Desktop.screenWidth - 2 * margin, Desktop.screenHeight - 2 * margin - buttonHeight));
        Rect slotBounds = listPanel.getSkin().getContentBounds(listPanel);
        int slotWidth = ((Sprite) ((Label) listPanel.get(503)).getContent()).getWidth();
        int slotHeight = ((Sprite) ((Label) listPanel.get(503)).getContent()).getHeight();
        listPanel.get(503).setBounds(new Rect(slotBounds.x, slotBounds.y, slotWidth, slotHeight));
        listPanel.get(506).setBounds(new Rect(slotBounds.x, slotBounds.y + slotHeight, slotBounds.width, margin));
        // Label 506 carries the x centre of the focused tab in its data. Case 501 updates it on
        // focus changes.
        countLabel.setData(new Integer(levelSelect.getFocused().getBounds().getCenterX()));
        Label upArrow = new Label(this.skinLayer, false);
        upArrow.setId(10);
        upArrow.setContent(arrowUpImage == null ? (arrowUpImage = ImageLoader.loadImage(AppController.basePath + arrowUpPath)) : arrowUpImage);
        upArrow.setListener(this);
        levelSelect.add(upArrow);
        Label downArrow = new Label(this.skinLayer, false);
        downArrow.setId(11);
        downArrow.setContent(arrowDownImage == null ? (arrowDownImage = ImageLoader.loadImage(AppController.basePath + arrowDownPath)) : arrowDownImage);
        downArrow.setListener(this);
        levelSelect.add(downArrow);
        BoxSkin listLayer = new BoxSkin();
        listLayer.setColors(4457730, 4457730);
        Component slotList = new ScrollPanel(listLayer, levelSelect.getContext());
        slotList.setId(705);
        slotList.setListener(this);
        levelSelect.add(slotList);
        TabbedScreen listContainer = levelSelect;
        Rect containerBounds;
        (containerBounds = levelSelect.getSkin().getContentBounds(listContainer)).y = listContainer.get(503).getBounds().getBottom() + 2 * margin;
        containerBounds.height -= listContainer.get(503).getBounds().height + 2 * margin;
        Label upButton = (Label) listContainer.get(10);
        int arrowWidth = ((Image) upButton.getContent()).getWidth();
        int arrowHeight = ((Image) upButton.getContent()).getHeight();
        Label downButton = (Label) listContainer.get(11);
        int downArrowWidth = ((Image) downButton.getContent()).getWidth();
        int downArrowHeight = ((Image) downButton.getContent()).getHeight();
        upButton.setBounds(new Rect(containerBounds.x + containerBounds.width / 2 - arrowWidth / 2, containerBounds.y, arrowWidth, arrowHeight));
        downButton.setBounds(new Rect(containerBounds.x + containerBounds.width / 2 - downArrowWidth / 2, containerBounds.y + containerBounds.height - downArrowHeight, downArrowWidth, downArrowHeight));
        // The list fills the space between the arrows, with a one-pixel gap on each side.
        listContainer.get(705).setBounds(new Rect(containerBounds.x, containerBounds.y + arrowHeight + 1, containerBounds.width, containerBounds.height - arrowHeight - downArrowHeight - 2));
        listPanel.setTabIds(new int[]{503});
        listPanel.setContentId(705);
        return levelSelect;
    }

    /**
     * This is a soft key at the bottom-left corner, one pixel above the screen edge. The icon must
     * not be null, because its size sets the bounds.
     */
    private Label createLeftButton(int actionId, Image icon) {
        Label leftButton = new Label(this.skinLayer, false);
        leftButton.setId(actionId);
        leftButton.setSoftKey(true);
        leftButton.setListener(this);
        leftButton.setContent(icon);
        leftButton.setBounds(new Rect(0, Desktop.screenHeight - icon.getHeight() - 1, icon.getWidth(), icon.getHeight()));
        return leftButton;
    }

    /**
     * This is a soft key at the bottom-right corner, one pixel above the screen edge, positioned
     * from the icon's width.
     */
    private Label createRightButton(int actionId, Image icon) {
        Label rightButton = new Label(this.skinLayer, false);
        rightButton.setId(actionId);
        rightButton.setSoftKey(true);
        rightButton.setListener(this);
        rightButton.setContent(icon);
        rightButton.setBounds(new Rect(Desktop.screenWidth - icon.getWidth(), Desktop.screenHeight - icon.getHeight() - 1, icon.getWidth(), icon.getHeight()));
        return rightButton;
    }

    /**
     * One event passes through every switch below in turn, each keyed on the source id. The id
     * sets of the switches do not overlap, so at most one case acts. The return statements in the
     * last switch only cut that final switch short.
     */
    public final void handleEvent(Event event) {
        switch (event.getSource().getId()) {
            case 2:
                if (event.getType() == 0) {
                    // The main menu is popped, and a type screen is built and pushed in its place.
                    // That screen has id 20, items 22..24, back button 21 and selector 25.
                    this.display.pop();
                    Desktop desktop = this.display;
                    Screen typeScreen = new Screen(this.mainLayer, this.display.getRoot().getContext());
                    typeScreen.setId(20);
                    typeScreen.setListener(this);
                    Label firstType = new Label(this.skinLayer, true);
                    firstType.setId(22);
                    firstType.setContent(gt1Image == null ? (gt1Image = ImageLoader.loadImage(AppController.basePath + gt1Path)) : gt1Image);
                    firstType.setListener(this);
                    typeScreen.add(firstType);
                    Label secondType = new Label(this.skinLayer, true);
                    secondType.setId(23);
                    secondType.setContent(gt2Image == null ? (gt2Image = ImageLoader.loadImage(AppController.basePath + gt2Path)) : gt2Image);
                    secondType.setListener(this);
                    typeScreen.add(secondType);
                    Label thirdType = new Label(this.skinLayer, true);
                    thirdType.setId(24);
                    thirdType.setContent(gt3Image == null ? (gt3Image = ImageLoader.loadImage(AppController.basePath + gt3Path)) : gt3Image);
                    thirdType.setListener(this);
                    typeScreen.add(thirdType);
                    Label backButton = this.createLeftButton(21, noImage == null ? (noImage = ImageLoader.loadImage(AppController.basePath + noPath)) : noImage);
                    typeScreen.add(backButton);
                    typeScreen.setLeftButton(backButton);
                    Container typeLayout = typeScreen;
                    typeScreen.setBounds(new Rect(0, 0, Desktop.screenWidth, Desktop.screenHeight));
                    int buttonWidth = ((Image) ((Label) typeLayout.get(22)).getContent()).getWidth();
                    int buttonHeight = ((Image) ((Label) typeLayout.get(22)).getContent()).getHeight();
                    // Items are spaced with the same four-gap formula as the main menu.
                    int spacing = (Desktop.screenHeight - topOffset - itemSpacing - 3 * buttonHeight) / 4;
                    int xPos = (Desktop.screenWidth - buttonWidth) / 2;
                    int yPos = topOffset + spacing;
                    typeLayout.get(22).setBounds(new Rect(xPos, yPos, buttonWidth, buttonHeight));
                    typeLayout.get(23).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
                    typeLayout.get(24).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
                    Label selector = new Label(this.skinLayer, false);
                    selector.setId(25);
                    selector.setContent(selectorImage == null ? (selectorImage = ImageLoader.loadImage(AppController.basePath + selectorPath)) : selectorImage);
                    typeScreen.add(selector);
                    centerOnSprite(selector, firstType);
                    desktop.push(typeScreen);
                }
                break;
            case 3:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.push(this.createListScreen(this.resources.get(2), 203, noImage == null ? (noImage = ImageLoader.loadImage(AppController.basePath + noPath)) : noImage, -1, null));
                }
                break;
            case 4:
                if (event.getType() == 0) {
                    this.display.pop();
                    Desktop desktop = this.display;
                    // This score type screen mirrors the one above with ids 30..35. Its back key
                    // is also registered as the back button.
                    Screen typeScreen = new Screen(this.mainLayer, this.display.getRoot().getContext());
                    typeScreen.setId(30);
                    typeScreen.setListener(this);
                    Label firstType = new Label(this.skinLayer, true);
                    firstType.setId(32);
                    firstType.setContent(gt1Image == null ? (gt1Image = ImageLoader.loadImage(AppController.basePath + gt1Path)) : gt1Image);
                    firstType.setListener(this);
                    typeScreen.add(firstType);
                    Label secondType = new Label(this.skinLayer, true);
                    secondType.setId(33);
                    secondType.setContent(gt2Image == null ? (gt2Image = ImageLoader.loadImage(AppController.basePath + gt2Path)) : gt2Image);
                    secondType.setListener(this);
                    typeScreen.add(secondType);
                    Label thirdType = new Label(this.skinLayer, true);
                    thirdType.setId(34);
                    thirdType.setContent(gt3Image == null ? (gt3Image = ImageLoader.loadImage(AppController.basePath + gt3Path)) : gt3Image);
                    thirdType.setListener(this);
                    typeScreen.add(thirdType);
                    Label backButton = this.createLeftButton(31, noImage == null ? (noImage = ImageLoader.loadImage(AppController.basePath + noPath)) : noImage);
                    typeScreen.add(backButton);
                    typeScreen.setLeftButton(backButton);
                    typeScreen.setBackButton(backButton);
                    Container typeLayout = typeScreen;
                    typeScreen.setBounds(new Rect(0, 0, Desktop.screenWidth, Desktop.screenHeight));
                    int buttonWidth = ((Image) ((Label) typeLayout.get(32)).getContent()).getWidth();
                    int buttonHeight = ((Image) ((Label) typeLayout.get(32)).getContent()).getHeight();
                    int spacing = (Desktop.screenHeight - topOffset - itemSpacing - 3 * buttonHeight) / 4;
                    int xPos = (Desktop.screenWidth - buttonWidth) / 2;
                    int yPos = topOffset + spacing;
                    typeLayout.get(32).setBounds(new Rect(xPos, yPos, buttonWidth, buttonHeight));
                    typeLayout.get(33).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
                    typeLayout.get(34).setBounds(new Rect(xPos, yPos += buttonHeight + spacing, buttonWidth, buttonHeight));
                    Label selector = new Label(this.skinLayer, false);
                    selector.setId(35);
                    selector.setContent(selectorImage == null ? (selectorImage = ImageLoader.loadImage(AppController.basePath + selectorPath)) : selectorImage);
                    typeScreen.add(selector);
                    centerOnSprite(selector, firstType);
                    desktop.push(typeScreen);
                }
                break;
            case 5:
                if (event.getType() == 0) {
                    this.display.pop();
                    Desktop desktop = this.display;
                    Screen aboutScreen = new Screen(this.subLayer, this.display.getRoot().getContext());
                    aboutScreen.setId(101);
                    aboutScreen.setListener(this);
                    Label logo = new Label(this.skinLayer, true);
                    logo.setId(102);
                    logo.setContent(lImage == null ? (lImage = ImageLoader.loadImage(AppController.basePath + lPath)) : lImage);
                    aboutScreen.add(logo);
                    Label versionText = new Label(this.textFont, false);
                    versionText.setId(104);
                    // The version text comes from the MIDlet-Name and MIDlet-Version application
                    // properties.
                    versionText.setContent(((MIDlet) Solitaire.instance).getAppProperty("MIDlet-Name").toUpperCase() + ", VER: " + ((MIDlet) Solitaire.instance).getAppProperty("MIDlet-Version"));
                    aboutScreen.add(versionText);
                    Label backButton = this.createLeftButton(105, noImage == null ? (noImage = ImageLoader.loadImage(AppController.basePath + noPath)) : noImage);
                    aboutScreen.add(backButton);
                    aboutScreen.setLeftButton(backButton);
                    aboutScreen.setBackButton(backButton);
                    Rect insets = aboutScreen.getSkin().getInsets(aboutScreen);
                    int bottomLimit = aboutScreen.get(105).getBounds().y;
                    Label logoLabel = (Label) aboutScreen.get(102);
                    int logoWidth = ((Image) logoLabel.getContent()).getWidth();
                    int logoHeight = ((Image) logoLabel.getContent()).getHeight();
                    Label textLabel = (Label) aboutScreen.get(104);
                    BitmapFont bitmapFont;
                    int textHeight;
                    // The text height is the wrapped line count times the line height. The bitmap
                    // font is used when the skin has one, otherwise the system font. The wrap
                    // width excludes the insets and both margins.
                    if ((bitmapFont = this.textFont.getBitmapFont(false)) != null) {
                        Vector lines = TextSkin.wrapText(bitmapFont, Desktop.screenWidth - insets.width - 2 * margin, (String) textLabel.getContent());
                        textHeight = bitmapFont.getHeight() * lines.size();
                    } else {
                        Vector lines = TextSkin.wrapText(this.textFont.getFont(), Desktop.screenWidth - insets.width - 2 * margin, (String) textLabel.getContent());
                        textHeight = this.textFont.getFont().getHeight() * lines.size();
                    }

                    // The height stacks logo, 2*margin, text, margin and insets. The box is
                    // centred in the space above the back button. For example, bottomLimit 300,
                    // margin 5, logo 60, text 30 and insets.height 10 give height 115 and y
                    // (300-115)/2 = 92.
                    aboutScreen.setBounds(new Rect(margin, (bottomLimit - 2 * margin - logoHeight - textHeight - margin - insets.height) / 2, Desktop.screenWidth - 2 * margin, logoHeight + 2 * margin + textHeight + margin + insets.height));
                    Rect content = aboutScreen.getSkin().getContentBounds(aboutScreen);
                    logoLabel.setBounds(new Rect(content.x + (content.width - logoWidth) / 2, content.y, logoWidth, logoHeight));
                    textLabel.setBounds(new Rect(content.x, content.y + logoHeight + 2 * margin, content.width, textHeight));
                    desktop.push(aboutScreen);
                }
                break;
            case 7:
                if (event.getType() == 0) {
                    // Music restarts only when it is switched on. Switching it off here only flips
                    // the flag and swaps the icon.
                    AppController.sound.music.setEnabled(!AppController.sound.music.isEnabled());
                    if (AppController.sound.music.isEnabled()) {
                        AppController.sound.music.play(0, -1);
                        ((Label) event.getSource()).setContent(musicOnImage == null ? (musicOnImage = ImageLoader.loadImage(AppController.basePath + musicOnPath)) : musicOnImage);
                    } else {
                        ((Label) event.getSource()).setContent(musicOffImage == null ? (musicOffImage = ImageLoader.loadImage(AppController.basePath + musicOffPath)) : musicOffImage);
                    }

                    // Swapping the content alone does not redraw the button.
                    event.getSource().repaint();
                }
                break;
            case 8:
                if (event.getType() == 0) {
                    this.display.pop();
                    // This is a quit confirmation. The left key (303) uses the yes icon and the
                    // right key (304) uses the no icon.
                    this.display.push(this.createListScreen(this.resources.get(4), 303, yesImage == null ? (yesImage = ImageLoader.loadImage(AppController.basePath + yesPath)) : yesImage, 304, noImage == null ? (noImage = ImageLoader.loadImage(AppController.basePath + noPath)) : noImage));
                }
                break;
            case 9:
                Solitaire.instance.openUrl("http://www.developer.example");
                break;
            case 20000:
                if (event.getType() == 13) {
                    centerOnSprite((Label) ((Screen) event.getSource()).get(1), ((Screen) event.getSource()).getFocused());
                }
                break;
            default:
                break;
        }

        int typeMenuId = event.getSource().getId();
        switch (event.getSource().getId()) {
            case 20:
                if (event.getType() == 13) {
                    this.display.getTop();
                    centerOnSprite((Label) this.display.getTop().get(25), this.display.getTop().getFocused());
                    this.display.findScreen(AppController.pauseScreenId).repaint();
                }
                break;
            case 21:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.push(this.createMainMenu());
                }
                break;
            default:
                if (typeMenuId >= 22 && typeMenuId <= 24 && event.getType() == 0) {
                    // Ids 22..24 become type index 0..2 for state 2.
                    this.navigator.changeState(2, new Integer(typeMenuId - 22));
                }
                break;
        }

        int scoreMenuId = event.getSource().getId();
        switch (event.getSource().getId()) {
            case 30:
                if (event.getType() == 13) {
                    this.display.getTop();
                    centerOnSprite((Label) this.display.getTop().get(35), this.display.getTop().getFocused());
                    this.display.findScreen(AppController.pauseScreenId).repaint();
                }
                break;
            case 31:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.push(this.createMainMenu());
                }
                break;
            default:
                if (scoreMenuId >= 32 && scoreMenuId <= 34 && event.getType() == 0) {
                    // The screen is built before the pop, pushed, and then filled with the entries
                    // for the matching difficulty.
                    Screen levelSelect = this.createLevelSelect(difficultyIds[scoreMenuId - 32], 503);
                    this.display.pop();
                    this.display.push(levelSelect);
                    this.fillScoreRows(levelSelect, this.scores.getEntries(difficultyIds[scoreMenuId - 32]), null, true);
                }
                break;
        }

        switch (event.getSource().getId()) {
            case 601:
                if (event.getType() == 13) {
                    centerOnSprite((Label) ((Screen) event.getSource()).get(605), ((Screen) event.getSource()).getFocused());
                }
                break;
            case 602:
                if (event.getType() == 0) {
                    this.navigator.changeState(1, null);
                }
                break;
            case 603:
                if (event.getType() == 0) {
                    this.navigator.changeState(4, null);
                }
                break;
            case 604:
                if (event.getType() == 0) {
                    // Two screens are removed here, the game menu and the one beneath it, before
                    // the main menu is pushed.
                    this.display.pop();
                    this.display.pop();
                    this.display.push(this.createMainMenu());
                }
                break;
            default:
                break;
        }

        switch (event.getSource().getId()) {
            case 501: {
                Screen levelScreen = (Screen) event.getSource();
                // This acts only while a screen with id 501 is on the desktop.
                if (event.getType() == 13 && this.display.findScreen(501) != null) {
                    int difficulty = ((int[]) levelScreen.getData())[0];
                    switch (((Screen) event.getSource()).getFocused().getId()) {
                        case 503:
                            ((Sprite) ((Label) levelScreen.get(503)).getContent()).setFrame(0);
                            levelScreen.get(506).setData(new Integer(levelScreen.get(503).getBounds().getCenterX()));
                            ((TabbedScreen) levelScreen).selectTab(503);
                            // Element 1 of the screen data holds the last shown tab id. The rows
                            // are rebuilt only when it differs from 503, and it is then stored so
                            // repeated focus events do not refill the list.
                            if (((int[]) levelScreen.getData())[1] != 503) {
                                this.fillScoreRows(levelScreen, this.scores.getEntries(difficulty), null, true);
                                levelScreen.setData(new int[]{difficulty, 503});
                            }
                            break;
                        default:
                            break;
                    }
                    this.display.findScreen(AppController.pauseScreenId).repaint();
                }
                break;
            }
            default:
                break;
        }

        switch (event.getSource().getId()) {
            case 101:
                if (event.getType() == 13) {
                    this.display.getTop();
                    centerOnSprite((Label) this.display.getTop().get(106), this.display.getTop().getFocused());
                    this.display.findScreen(AppController.pauseScreenId).repaint();
                    return;
                }
                break;
            case 105:
            case 203:
            case 204:
            case 304:
            case 502:
                if (event.getType() == 0) {
                    this.display.pop();
                    this.display.push(this.createMainMenu());
                    return;
                }
                break;
            case 303:
                if (event.getType() == 0) {
                    // The listener is detached before the pop, so the departing screen sends no
                    // further events here while the state changes.
                    this.display.getTop().setListener((EventListener) null);
                    this.display.pop();
                    this.navigator.changeState(3, null);
                    return;
                }
                break;
            case 401:
                if (event.getType() == 7) {
                    ((Sprite) ((Label) ((Screen) event.getSource()).get(402)).getContent()).nextFrame();
                    event.getSource().repaint();
                    return;
                }
                break;
            case 703:
                if (event.getType() == 0) {
                    return;
                }
                break;
            case 706:
                if (event.getType() == 0) {
                    Screen nameScreen = (Screen) event.getSource().getParent();
                    ScoreTable table = this.scores;
                    TextInput nickNameEdit = (TextInput) nameScreen.get(703);
                    table.playerName = ((StringBuffer) null).toString();
                    ScoreEntry newEntry = new ScoreEntry();
                    // The name screen data is {index into difficultyIds, score}. The entry is
                    // saved immediately after it is added.
                    newEntry.type = difficultyIds[((int[]) nameScreen.getData())[0]];
                    newEntry.rank = 0;
                    newEntry.score = ((int[]) nameScreen.getData())[1];
                    newEntry.name = this.scores.playerName;
                    this.scores.addEntry(newEntry, true);
                    this.recordStore.save();
                    this.display.pop();
                    Screen levelSelect = this.createLevelSelect(newEntry.type, 503);
                    this.display.push(levelSelect);
                    this.fillScoreRows(levelSelect, this.scores.getEntries(newEntry.type), null, true);
                }
                break;
            case 707:
                if (event.getType() == 0) {
                    ((TextInput) event.getSource().getParent().get(703)).deleteChar();
                    return;
                }
                break;
            default:
                break;
        }
    }
}
