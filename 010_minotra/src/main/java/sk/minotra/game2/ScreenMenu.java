/*
 * Runs the game's menu as a state machine keyed by mode. The first update call loads resources and
 * builds the main menu; after that update handles per-frame scrolling and transitions, while paint
 * and paintItem draw whichever mode is current. Key handlers and touch handlers pick the next mode
 * by setting nextMode and calling Platform.requestScreen, and prepareMode then rebuilds the shared
 * Menu's items and layout fields for that mode. Most touches are turned into synthetic key events
 * fed through handleKeyEvent using one reused KeyEvent. Starting a game replaces
 * MyApplication.screen with a GameScreen and puts this screen into MODE_STOP.
 */
package sk.minotra.game2;

import engine.anim.Easing;
import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import sk.minotra.tt.GameScreen;

/**
 * Main menu screen with its sub-screens (options, instructions, level selection, level info,
 * exit confirmation and the start menu).
 */
public final class ScreenMenu implements Screen, CommandListener, KeyListener, Touchable {
    /**
     * Values held by mode and nextMode. MODE_STOP is set when a game screen takes over, and no
     * mode-specific branch in update, paint, handleKeyEvent, activateMenuItem or pointerPressed
     * matches it.
     */
    private static final int MODE_STOP = 0;
    /**
     * Starting mode set by the constructor; the first update call in this mode loads everything
     * and switches to MODE_MAIN.
     */
    private static final int MODE_LOAD_RESOURCES = 1;
    private static final int MODE_MAIN = 2;
    private static final int MODE_OPTIONS = 3;
    private static final int MODE_INSTRUCTIONS = 4;
    private static final int MODE_ABOUT = 5;
    private static final int MODE_ACHIEVEMENTS = 7;
    private static final int MODE_EXIT_CONFIRM = 9;
    private static final int MODE_START_MENU = 10;

    /* Menu item indices */
    private int newGameIndex;
    /**
     * Positions of the main menu items as buildMainMenu adds them: new game at 0, help at 1,
     * options at 2. activateMenuItem compares the activated index against helpIndex and
     * optionsIndex.
     */
    private int helpIndex;
    private int optionsIndex;
    /**
     * Positions in the start menu built by prepareMode: startIndex is 0 and levelSelectIndex is 1.
     */
    private int startIndex;
    private int levelSelectIndex;
    /**
     * Selects the branch taken in update, paint, paintItem, handleKeyEvent, activateMenuItem and
     * pointerPressed.
     */
    private int mode;
    private int nextMode;
    /**
     * Stays null until the first update call creates it; every later mode change clears and
     * refills this same instance instead of creating a new one.
     */
    private Menu menu = null;
    private MyApplication app = null;
    /**
     * Key-driven scroll of the instructions text in pixels, kept between 0 and maxScroll. It is
     * used only while Resources.initialized is false; the touch path uses tableScrollY instead.
     */
    private static int scrollOffset;
    /**
     * Instruction scroll-arrow positions, computed in prepareMode. paintItem draws the arrows
     * there and pointerPressed hit-tests them.
     */
    private static int upArrowY;
    private static int upArrowX;
    private static int downArrowY;
    private static int downArrowX;
    /**
     * Top-left of the main menu title image, set by buildMainMenu. tableY is also the distance the
     * title slides during a transition.
     */
    private int tableY;
    private int tableX;
    /**
     * Position of the play/lock sprite in the level selection view; pointerPressed uses it as the
     * play button's hit area.
     */
    private int playX;
    private int playY;
    /**
     * Shared top edge of the two arrows beside the level picture, plus their left edges.
     */
    private int arrowY;
    private int arrowLX;
    private int arrowRX;
    /**
     * Top-left of the level picture in the level selection view.
     */
    private int iconRowY;
    private int iconRowX;
    /**
     * Left edge of the score panel row; itemCount is the number of panel tiles in that row.
     */
    private int iconX;
    private int scoreIconY;
    /**
     * Number of panel rows in the score panel. It is always 1 and is used as a multiplier of
     * panelHeight.
     */
    private int rowCount;
    private int itemCount;
    /**
     * Position of the score number, centred vertically in the score panel.
     */
    private int scoreTextX;
    private int scoreTextY;
    /**
     * Position of the score icon, drawn at the panel row's left edge.
     */
    private int scoreValueY;
    private int scoreValueX;
    /**
     * Vertical gap unit in the level selection layout: one third, or one quarter when space is
     * short, of the spare height.
     */
    private int row;
    /**
     * Static, so it is shared with any other instance. paintItem sets it from menu.selectedIndex
     * while drawing the selected level with no transition running. activateMenuItem reads it to
     * choose which level to start, and about mode passes it to Resources.drawMenuItems.
     */
    private static int selectedLevel;
    /**
     * Static, so the splash (rather than the loading text) is shown only on the first load in the
     * process, not once per instance.
     */
    private static boolean firstRun = true;
    /**
     * Level index that prepareMode selects after rebuilding the level selection items; it is also
     * passed to Resources.wrapMenuTexts before about mode opens.
     */
    private static int pendingLevel;
    /**
     * The selected list item swings between 0 and bounceRange pixels. bouncing tells which half of
     * the swing is running.
     */
    private int bounceRange = 4;
    private boolean bouncing = false;
    /**
     * Polled key state, used by update to scroll while a key is held down.
     */
    private Keys keys;
    /**
     * One instance reused for every synthetic key event created from touch. Only keyCode is ever
     * assigned here, so gameAction keeps the value it had when constructed.
     */
    private KeyEvent keyEvent;
    /**
     * Touch-scroll bounds for the instructions: tableScrollY runs from -(tableHeight - viewHeight)
     * up to 0.
     */
    private static int tableHeight;
    private static int viewHeight;
    private static int tableScrollY = 0;
    /**
     * Pointer y at the last press or drag; each drag step is measured from it.
     */
    private static int pointerLastY = 0;
    /**
     * Pixels per frame from the last drag step. update keeps moving the content by this amount and
     * reduces it by scrollFriction each frame until it reaches 0.
     */
    private static int scrollVelocity = 0;
    private static int scrollFriction = 2;
    /**
     * Set while a finger holds an instruction arrow; update scrolls every frame while either is
     * set, and pointerReleased clears both.
     */
    private boolean pressedDown = false;
    private boolean pressedUp = false;
    private static boolean musicFlag = false;
    /**
     * Tile count and left edge of the start menu's bar, sized to fit the text of string 19.
     */
    private int iconCount;
    private int startPanelX;

    /**
     * Creates the screen without loading anything. It resets the static selectedLevel to 0 and
     * leaves mode at MODE_LOAD_RESOURCES, so resources are loaded only on the first update call.
     */
    public ScreenMenu() {
        TraceLog.enter(0, "ScreenMenu", "ScreenMenu()");
        app = MyApplication.getInstance();
        selectedLevel = 0;
        mode = MODE_LOAD_RESOURCES;
        keys = GameHost.getInstance().input().keys();
        keyEvent = new KeyEvent();
        TraceLog.exit(0, "ScreenMenu", "ScreenMenu()");
    }

    /**
     * Rebuilds the menu items and the layout fields for the staged mode. Each handled branch
     * finishes with Platform.startTransition; MODE_STOP and MODE_LOAD_RESOURCES fall to default,
     * and nothing is rebuilt for them.
     */
    public final void prepareMode() {
        // This is the only place mode takes the value of nextMode. Handlers set nextMode and then
        // call Platform.requestScreen; assigning mode directly would skip rebuilding that mode's menu
        // items.
        mode = nextMode;
        switch (mode) {
            case MODE_MAIN:
                buildMainMenu();
                return;
            case MODE_OPTIONS: {
                menu.clear();
                // The title item spans visibleRows tiles of the menu item sprite, at the fixed
                // menu offset.
                int width = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
                int height = Resources.menuItemSprite.getFrameHeight();
                menu.add(new MenuItem(StringTable.getString(6), Resources.menuOffsetX, Resources.menuOffsetY, width, height));
                Platform.startTransition(this);
                return;
            }
            case MODE_INSTRUCTIONS: {
                menu.clear();
                int width = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
                int height = Resources.menuItemSprite.getFrameHeight();
                menu.add(new MenuItem(StringTable.getString(3), Resources.menuOffsetX, Resources.menuOffsetY, width, height));
                // Both scroll positions are reset, so the instructions always open at the top.
                scrollOffset = 0;
                tableScrollY = 0;
                // layoutGrid runs before gridCols and gridRows are read below.
                Resources.layoutGrid();
                // Grid width less half a tile. For example, 16 px tiles with 10 columns give 160 -
                // 8 = 152.
                int textWidth = Resources.tabulaSprite.getFrameWidth() * Resources.gridCols - (Resources.tabulaSprite.getFrameWidth() >> 1);
                viewHeight = Resources.tabulaSprite.getFrameHeight() * Resources.gridRows;
                upArrowY = Resources.gridOffsetY + (Resources.achvArrowSprite.getFrameHeight() >> 1);
                upArrowY = downArrowY = Resources.gridOffsetY + viewHeight - (Resources.achvArrowSprite.getFrameHeight() >> 1);
                // Both arrows end up on the grid's bottom edge: downArrowX sits at screen centre,
                // and upArrowX sits one arrow width to its left.
                upArrowX = (downArrowX = Resources.screenWidth >> 1) - Resources.achvArrowSprite.getFrameWidth();
                // Three texts joined: a line break after the first, and a blank line before the
                // third.
                String text = new StringBuffer().append(TextRenderer.getText(33)).append("\n").append(TextRenderer.getText(34)).append("\n\n")
                        .append(TextRenderer.getText(51)).toString();
                // Screens 128 px wide or less wrap text to almost the full screen width. Wider
                // screens wrap to the grid text width less one line height.
                if (Resources.screenWidth <= 128) {
                    Resources.loadMenuLines(text, Resources.screenWidth - (Resources.tabulaSprite.getFrameWidth() >> 1));
                } else {
                    Resources.loadMenuLines(text, textWidth - TextRenderer.getLineHeight());
                }
                // Content height includes 8 lines beyond the wrapped text. For example, 12 px
                // lines and 20 wrapped lines give 12 * 28 = 336.
                tableHeight = TextRenderer.getLineHeight() * (Resources.menuLines.size() + 8);
                Platform.startTransition(this);
                return;
            }
            case MODE_ABOUT: {
                menu.clear();
                int width = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
                int height = Resources.menuItemSprite.getFrameHeight();
                menu.add(new MenuItem(StringTable.getString(7), Resources.menuOffsetX, Resources.menuOffsetY, width, height));
                Platform.startTransition(this);
                return;
            }
            case MODE_ACHIEVEMENTS: {
                menu.clear();
                menu.setAlignment(4);
                // Centres the title horizontally. Because >> binds more loosely than -, titleY
                // centres the text line inside the menu item sprite's height: a frame of 30 with a
                // line of 14 gives 8.
                int titleWidth = StringTable.stringWidth(StringTable.getString(11));
                int titleX = (Resources.screenWidth - titleWidth) / 2;
                int titleY = Resources.menuOffsetY + (Resources.menuItemSprite.getFrameHeight() - StringTable.getLineHeight() >> 1);
                int pictureHeight = Resources.achvPictures[0].getHeight();
                int pictureWidth = Resources.achvPictures[0].getWidth();
                int panelHeight = Resources.achvBackSprite.getFrameHeight();
                int playHeight = Resources.lockSprite.getFrameHeight();
                int panelTileWidth = Resources.achvBackSprite.getFrameWidth();
                // Precedence makes this (screenWidth - frameWidth) >> 1, which centres the play
                // button.
                playX = Resources.screenWidth - Resources.lockSprite.getFrameWidth() >> 1;
                // On narrow screens the play button sits on the bottom edge; otherwise its bottom
                // lines up with the grid's bottom.
                if (Resources.screenWidth <= 128) {
                    playY = Resources.screenHeight - Resources.lockSprite.getFrameHeight();
                } else {
                    playY = Resources.gridOffsetY + Resources.tabulaSprite.getFrameHeight() * Resources.gridRows - playHeight;
                }
                rowCount = 1;
                // Spare height between the title bar and the play button, after the picture and
                // panel, split into three gaps. For example, playY 280, offset 10, bar 30, picture
                // 120, panel 40 give (280 - 40 - 120 - 40) / 3 = 26.
                row = (playY - (Resources.menuOffsetY + Resources.menuItemSprite.getFrameHeight()) - pictureHeight - panelHeight) / 3;
                // A negative gap means the layout does not fit. The whole screen height is then
                // split into four gaps, and the play button is moved up one gap from the bottom.
                if (row < 0) {
                    row = (Resources.screenHeight - (Resources.menuOffsetY + Resources.menuItemSprite.getFrameHeight()) - pictureHeight - playHeight - panelHeight) / 4;
                    playY = Resources.screenHeight - row - playHeight;
                }
                // Enough panel tiles to span the status icons' frame width, plus 3 extra tiles.
                itemCount = Resources.statusIconsSprite.getFrameWidth() / panelTileWidth + 3;
                iconX = Resources.screenWidth - Resources.achvBackSprite.getFrameWidth() * itemCount >> 1;
                // The score panel sits two gaps plus the picture height below the title bar.
                scoreIconY = Resources.menuOffsetY + Resources.menuItemSprite.getFrameHeight() + (row << 1) + pictureHeight;
                scoreValueX = iconX;
                // Centres the score icon vertically within the panel row.
                scoreValueY = scoreIconY + (panelHeight * rowCount - Resources.statusIconsSprite.getFrameHeight() >> 1);
                TraceLog.info(100, "ScreenMenu",
                        new StringBuffer().append("iPosXCoin:").append(scoreValueX).append(" iPosYCoin:").append(scoreValueY)
                        .toString());
                scoreTextY = scoreIconY + (panelHeight * rowCount - TextRenderer.getLineHeight() >> 1);
                scoreTextX = Resources.screenWidth >> 1;
                // On narrow screens the title is drawn at the very top.
                if (Resources.screenWidth <= 128) {
                    titleY = 0;
                }
                // All four level items share one rectangle. In this mode paintItem draws only the
                // selected one, so the rectangle serves every level.
                menu.add(new MenuItem(StringTable.getString(11), titleX, titleY, titleWidth, titleWidth));
                menu.add(new MenuItem(StringTable.getString(12), titleX, titleY, titleWidth, titleWidth));
                menu.add(new MenuItem(StringTable.getString(13), titleX, titleY, titleWidth, titleWidth));
                menu.add(new MenuItem(StringTable.getString(14), titleX, titleY, titleWidth, titleWidth));
                // The picture sits one gap below the title bar, centred horizontally.
                iconRowY = row + Resources.menuOffsetY + Resources.menuItemSprite.getFrameHeight();
                iconRowX = Resources.screenWidth - pictureWidth >> 1;
                arrowY = iconRowY + (pictureHeight - Resources.achvArrowSprite.getFrameHeight() >> 1);
                // Each arrow overlaps the picture's edge by a third of the arrow width.
                arrowLX = iconRowX - Resources.achvArrowSprite.getFrameWidth() / 3;
                arrowRX = iconRowX + pictureWidth + Resources.achvArrowSprite.getFrameWidth() / 3 - Resources.achvArrowSprite.getFrameWidth();
                Platform.startTransition(this);
                // The selection is restored only after the items exist. pendingLevel is 0 when
                // reached from the main or start menu, and the remembered level when returning
                // from about mode.
                menu.selectedIndex = pendingLevel;
                return;
            }
            case MODE_EXIT_CONFIRM: {
                // A single text item, centred in the area above the lower buttons.
                menu.clear();
                String text = StringTable.getString(4);
                int textWidth = StringTable.stringWidth(text);
                int textHeight = StringTable.getLineHeight();
                int y = Resources.lowerButtonY - textHeight >> 1;
                int x = Resources.screenWidth - textWidth >> 1;
                menu.add(new MenuItem(text, x, y, textWidth, textHeight));
                Platform.startTransition(this);
                break;
            }
            case MODE_START_MENU: {
                TraceLog.enter(100, "ScreenMenu", "prepareStartMenuItems()");
                menu.clear();
                int width = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
                int height = Resources.menuItemSprite.getFrameHeight();
                int x = Resources.screenWidth - width >> 1;
                // Centres two items, each followed by a 10 px gap, in the screen height.
                int y = (Resources.screenHeight - 2 * (height + 10)) / 2;
                // Tiles needed to cover string 19's width, plus 2.
                iconCount = StringTable.stringWidth(StringTable.getString(19)) / Resources.menuItemSprite.getFrameWidth() + 2;
                startPanelX = Resources.screenWidth - Resources.menuItemSprite.getFrameWidth() * iconCount >> 1;
                menu.add(new MenuItem(StringTable.getString(17), x, y, width, height));
                y += height + 10;
                startIndex = 0;
                menu.add(new MenuItem(StringTable.getString(19), x, y, width, height));
                levelSelectIndex = 1;
                Platform.startTransition(this);
                TraceLog.exit(100, "ScreenMenu", "prepareStartMenuItems()");
                return;
            }
            default:
                break;
        }
    }

    /**
     * Only asks the application to flush, which draws a frame.
     */
    public final void refresh() {
        app.flush();
    }

    public final void update(long frameDurationMillis) {
        switch (mode) {
            case MODE_LOAD_RESOURCES:
                TraceLog.enter(0, "ScreenMenu", "updateModeLoadingRes()");
                // showLoadingText becomes true on every load except the first, which shows the
                // splash instead; a frame is flushed so either shows before the blocking resource
                // loading below.
                MyApplication.showLoadingText = !firstRun;
                // The flush lets the chosen view appear before the blocking loads below.
                GameHost.getInstance().flush();
                firstRun = false;
                // Menu resources, button layout, grid layout and texts must all be ready before
                // the Menu is created, because buildMainMenu reads their sizes.
                Resources.loadMenuResources();
                Resources.computeButtonLayout();
                Resources.layoutGrid();
                Resources.loadMenuTexts();
                menu = Menu.create();
                // The casts pick which addListener overload is called; this screen registers both
                // as a command listener and as a key listener.
                menu.addListener((CommandListener) this);
                menu.addListener((KeyListener) this);
                buildMainMenu();
                // mode is assigned directly here, because buildMainMenu above has already built
                // the main items.
                mode = MODE_MAIN;
                // The splash is released only after the main menu exists. paint in load mode skips
                // drawing when splashImage is null.
                Resources.releaseSplashResources();
                TraceLog.enter(0, "ScreenMenu", new StringBuffer().append("Profile.bMusic:").append(Profile.musicEnabled).toString());
                // If music is enabled in the profile, the player is reset, enabled and started
                // once the menu is ready.
                if (Profile.musicEnabled) {
                    MyApplication.r.reset();
                    MyApplication.r.setEnabled(true);
                    MyApplication.r.play(0, -1);
                }
                // Clearing the flag before the flush makes that frame draw the main menu rather
                // than the loading text.
                MyApplication.showLoadingText = false;
                app.flush();
                TraceLog.exit(0, "ScreenMenu", "updateModeLoadingRes()");
                break;
            case MODE_INSTRUCTIONS:
                // With Resources.initialized false, held keys are polled every frame. One code
                // group scrolls up half a line per frame, clamped at 0; the other scrolls down
                // only while the text is taller than one and a half tiles.
                if (!Resources.initialized) {
                    if (keys.isPressed(50) || keys.isPressed(1) || keys.isPressed(116) || keys.isPressed(101)) {
                        scrollOffset -= TextRenderer.getLineHeight() >> 1;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                    } else if (keys.isPressed(56) || keys.isPressed(6) || keys.isPressed(120) || keys.isPressed(98)) {
                        // For example, 12 px lines, 30 lines and 32 px tiles give 360 - 48 = 312.
                        int maxScroll = TextRenderer.getLineHeight() * Resources.menuLines.size() - Resources.tabulaSprite.getFrameHeight() * 3 / 2;
                        if (maxScroll > 0) {
                            scrollOffset += TextRenderer.getLineHeight() >> 1;
                            if (scrollOffset > maxScroll) {
                                scrollOffset = maxScroll;
                            }
                        }
                    }
                } else if (pressedDown) {
                    tableScrollY -= TextRenderer.getLineHeight() >> 1;
                    if (tableScrollY < -(tableHeight - viewHeight)) {
                        tableScrollY = -(tableHeight - viewHeight);
                    }
                } else if (pressedUp) {
                    tableScrollY += TextRenderer.getLineHeight() >> 1;
                    if (tableScrollY > 0) {
                        tableScrollY = 0;
                    }
                } else if (scrollVelocity > 0) {
                    // fling: keep moving and slow down
                    tableScrollY += scrollVelocity;
                    scrollVelocity -= scrollFriction;
                    if (scrollVelocity < 0) {
                        scrollVelocity = 0;
                    }
                    if (tableScrollY > 0) {
                        tableScrollY = 0;
                        scrollVelocity = 0;
                    }
                } else if (scrollVelocity < 0) {
                    tableScrollY += scrollVelocity;
                    scrollVelocity += scrollFriction;
                    if (scrollVelocity > 0) {
                        scrollVelocity = 0;
                    }
                    if (tableScrollY < -(tableHeight - viewHeight)) {
                        tableScrollY = -(tableHeight - viewHeight);
                        scrollVelocity = 0;
                    }
                }
                // Instructions mode flushes every frame so scrolling is redrawn.
                app.flush();
                break;
            default:
                break;
        }
        // Runs in every mode after the branch above, including modes that have no branch of their
        // own, and advances any running transition.
        if (Platform.transition != 0 || menu.isDone()) {
            Platform.applyTransition();
            app.flush();
        }
    }

    /**
     * Stacks the title image and three items, vertically centred above lowerButtonY. For example,
     * lowerButtonY 400, item height 40, spacing 10 and title height 100 put the title at 80 and
     * the items at 190, 240 and 290.
     */
    private void buildMainMenu() {
        menu.clear();
        int spacing = 10;
        int width = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
        int height = Resources.menuItemSprite.getFrameHeight();
        int titleWidth = Resources.menuTopImage.getWidth();
        int titleHeight = Resources.menuTopImage.getHeight();
        // Screens 128 px wide or less use a 1 px gap so everything fits.
        if (Resources.screenWidth <= 128) {
            spacing = 1;
        }
        int x = Resources.screenWidth - width >> 1;
        int y = (Resources.lowerButtonY - 3 * (height + spacing) - titleHeight + spacing) / 2;
        tableY = y;
        tableX = Resources.screenWidth - titleWidth >> 1;
        y += titleHeight + spacing;
        menu.add(new MenuItem(StringTable.getString(2), x, y, width, height));
        y += height + spacing;
        newGameIndex = 0;
        menu.add(new MenuItem(StringTable.getString(3), x, y, width, height));
        y += height + spacing;
        helpIndex = 1;
        menu.add(new MenuItem(StringTable.getString(6), x, y, width, height));
        optionsIndex = 2;
        Platform.startTransition(this);
    }

    /**
     * Draws the current mode. Load mode shows only the splash, if there is one. The other modes
     * draw the background, then the menu, then the soft-button icons at the lower corners.
     */
    public final void paint(Canvas g) {
        switch (mode) {
            case MODE_LOAD_RESOURCES:
                if (Resources.splashImage != null) {
                    g.clear(0);
                    Resources.splashImage.draw(g, Resources.screenWidth - Resources.splashImage.getWidth() >> 1, Resources.screenHeight - Resources.splashImage.getHeight() >> 1);
                }
                return;
            case MODE_MAIN:
                drawBackground(g);
                menu.paint(g);
                // The lower-left icon shows whether music is on or off; pressing left in this mode
                // toggles it.
                if (Profile.musicEnabled) {
                    Resources.drawIconAtLowerLeft(g, Resources.stateSlot3);
                } else {
                    Resources.drawIconAtLowerLeft(g, Resources.stateSlot2);
                }
                Resources.drawIconAtLowerRight(g, Resources.stateSlot4);
                return;
            case MODE_OPTIONS:
            case MODE_INSTRUCTIONS:
            case MODE_ABOUT:
            case MODE_START_MENU:
                drawBackground(g);
                menu.paint(g);
                Resources.drawIconAtLowerRight(g, Resources.stateSlot6);
                return;
            case MODE_ACHIEVEMENTS:
                drawBackground(g);
                menu.paint(g);
                Resources.drawIconAtLowerRight(g, Resources.stateSlot6);
                Resources.drawIconAtLowerLeft(g, Resources.stateSlot5);
                return;
            case MODE_EXIT_CONFIRM:
                drawBackground(g);
                menu.paint(g);
                Resources.drawIconAtLowerLeft(g, 0);
                Resources.drawIconAtLowerRight(g, Resources.stateSlot1);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the screen with a fixed colour, then draws the background image centred horizontally
     * at the top.
     */
    private static void drawBackground(Canvas g) {
        g.setColor(373480);
        g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
        Resources.menuBackgroundImage.draw(g, Resources.screenWidth - Resources.menuBackgroundImage.getWidth() >> 1, 0);
    }

    /**
     * Draws one item, using three layouts: the selected level in level selection; list items for
     * main, start and exit confirmation; and single-panel views for options, instructions and
     * about.
     */
    public final void paintItem(Canvas g, MenuItem item, boolean selected) {
        // Cleared on every call, so an offset left over from another mode never carries over.
        item.offsetY = 0;
        if (mode == MODE_ACHIEVEMENTS) {
            // Unselected items in level selection draw nothing; the whole view is painted around
            // the selected level.
            if (selected) {
                int slideWidth = Resources.gridCols * Resources.tabulaSprite.getFrameWidth();
                item.offsetX = 0;
                // While a transition runs and Resources.ready is true, offsetX is derived from an
                // eased value over slideWidth and then negated below, so the level view slides
                // horizontally.
                if (Platform.transition != 0) {
                    if (Resources.ready) {
                        item.offsetX = -slideWidth + Easing.ease(Platform.motionPos, Platform.motionTarget, slideWidth);
                    }
                } else {
                    int currentShift = (Resources.screenWidth - item.width >> 1) - menu.get(menu.selectedIndex).left;
                    int distance = currentShift - ((Resources.screenWidth - item.width >> 1) - menu.get(menu.lastIndex).left);
                    // The static selectedLevel follows the menu's selection here, so
                    // activateMenuItem starts the level drawn last.
                    selectedLevel = menu.selectedIndex;
                    item.offsetX = currentShift - distance + Easing.ease(menu.bounce, 10, distance);
                    if (Platform.transition == 0) {
                        item.offsetX = 0;
                    }
                }
                item.offsetX = -item.offsetX;
                // For a level whose Profile.openGame entry is false, the background is redrawn
                // before the view.
                if (!Profile.openGame[item.index]) {
                    drawBackground(g);
                }
                // Title bar tiles: enough to cover the text plus 2, centred on screen.
                int columns = StringTable.stringWidth(item.text) / Resources.menuItemSprite.getFrameWidth() + 2;
                int barX = Resources.screenWidth - columns * Resources.menuItemSprite.getFrameWidth() >> 1;
                Resources.drawSpriteRow(g, Resources.menuItemSprite, barX + item.offsetX, Resources.menuOffsetY, columns, 1);
                int textWidth = StringTable.stringWidth(item.text);
                int textOffset = item.width - textWidth >> 1;
                StringTable.drawText(g, item.getX() + item.offsetX + textOffset, item.getY(), item.text);
                // The picture and both arrows move by offsetX. Both arrows use frame 1, and the
                // left arrow is drawn flipped.
                Resources.achvPictures[item.index].draw(g, iconRowX + item.offsetX, iconRowY);
                Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 1, arrowLX + item.offsetX, arrowY, false, true);
                Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 1, arrowRX + item.offsetX, arrowY, false, false);
                // An open level shows the score panel, its saved score and play frame 1, with
                // frame 2 on top when Resources.initialized is false. The early return means lock
                // frame 0 is drawn only for locked levels, and without the slide offset.
                if (Profile.openGame[item.index]) {
                    String score = Integer.toString(Profile.levelScores[item.index]);
                    Resources.drawSpriteRow(g, Resources.achvBackSprite, iconX + item.offsetX, scoreIconY, itemCount, 1);
                    Resources.drawSprite(g, Resources.statusIconsSprite, 0, scoreValueX + item.offsetX, scoreValueY);
                    TextRenderer.numberFont.drawText(g, scoreTextX + item.offsetX, scoreTextY, score);
                    Resources.drawSprite(g, Resources.lockSprite, 1, playX + item.offsetX, playY);
                    if (!Resources.initialized) {
                        Resources.drawSprite(g, Resources.lockSprite, 2, playX + item.offsetX, playY);
                    }
                    return;
                }
                Resources.drawSprite(g, Resources.lockSprite, 0, playX, playY);
            }
            return;
        }
        if (mode != MODE_INSTRUCTIONS && mode != MODE_OPTIONS && mode != MODE_ABOUT) {
            int slideOffset = 0;
            item.offsetY = 0;
            if (Resources.ready && Platform.transition != 0) {
                // During a transition each item, and the title via slideOffset, is placed by
                // easing over its own y distance, so they slide vertically into place.
                item.offsetY = -item.getY() + Easing.ease(Platform.motionPos, Platform.motionTarget, item.getY());
                slideOffset = -tableY + Easing.ease(Platform.motionPos, Platform.motionTarget, tableY);
            }
            int bounceOffset = 0;
            // The offset eases from 0 to bounceRange; reaching either end flips bouncing and
            // resets menu.bounce. With the range of 4, it runs 0 to 4, then 4 back to 0, and
            // repeats.
            if (selected) {
                // the selected item swings back and forth
                if (bouncing) {
                    bounceOffset = bounceRange - Easing.ease(menu.bounce, 10, bounceRange);
                } else {
                    bounceOffset = Easing.ease(menu.bounce, 10, bounceRange);
                }
                if (bounceOffset == bounceRange && !bouncing) {
                    bouncing = true;
                    menu.bounce = 0;
                } else if (bounceOffset == 0 && bouncing) {
                    bouncing = false;
                    menu.bounce = 0;
                }
            }
            // In main mode the title image is drawn inside each item's call, so it is drawn once
            // per item with the same slide offset.
            if (mode == MODE_MAIN) {
                Resources.menuTopImage.draw(g, tableX, tableY + slideOffset);
            }
            int textWidth = StringTable.stringWidth(item.text);
            int textOffsetX = (item.width - textWidth) / 2;
            int textOffsetY = item.height - StringTable.getLineHeight() >> 1;
            // When Resources.initialized is true, the swing is turned off.
            if (Resources.initialized) {
                bounceOffset = 0;
            }
            // The start menu draws a bar of iconCount tiles at startPanelX; other list modes draw
            // a bar of visibleRows tiles at the item's x. Exit confirmation draws text only.
            if (mode != MODE_EXIT_CONFIRM) {
                if (mode == MODE_START_MENU) {
                    Resources.drawSpriteRow(g, Resources.menuItemSprite, startPanelX + bounceOffset, item.getY(), iconCount, 1);
                } else {
                    Resources.drawSpriteRow(g, Resources.menuItemSprite, item.getX() + bounceOffset, item.getY(), Resources.visibleRows, 1);
                }
                StringTable.drawText(g, item.getX() + textOffsetX + bounceOffset, item.getY() + textOffsetY, item.text);
                return;
            }
            StringTable.drawText(g, item.getX() + textOffsetX, item.getY() + textOffsetY, item.text);
            return;
        }
        int slideOffset = 0;
        // Panel modes slide by the grid height plus 5. Each has a single item at index 0, so the
        // grid is drawn once.
        int slideHeight = Resources.gridRows * Resources.tabulaSprite.getFrameHeight() + 5;
        if (Resources.ready && Platform.transition != 0) {
            slideOffset = -slideHeight + Easing.ease(Platform.motionPos, Platform.motionTarget, slideHeight);
        }
        if (item.index == 0) {
            Resources.drawSpriteRow(g, Resources.tabulaSprite, Resources.gridOffsetX, Resources.gridOffsetY + slideOffset, Resources.gridCols, Resources.gridRows);
        }
        int textWidth = StringTable.stringWidth(item.text);
        int textOffsetX = item.width - textWidth >> 1;
        int textOffsetY = item.height - StringTable.getLineHeight() >> 1;
        int columns = StringTable.stringWidth(item.text) / Resources.menuItemSprite.getFrameWidth() + 2;
        // On screens 176 px wide or less, the title bar is raised by 5 px and its text by 3 px.
        if (Resources.screenWidth <= 176) {
            Resources.drawSpriteRow(g, Resources.menuItemSprite, Resources.screenWidth - Resources.menuItemSprite.getFrameWidth() * columns >> 1, Resources.menuOffsetY + slideOffset - 5, columns, 1);
        } else {
            Resources.drawSpriteRow(g, Resources.menuItemSprite, Resources.screenWidth - Resources.menuItemSprite.getFrameWidth() * columns >> 1, Resources.menuOffsetY + slideOffset, columns, 1);
        }
        if (item.index == 0) {
            if (Resources.screenWidth <= 176) {
                StringTable.drawText(g, item.getX() + textOffsetX, item.getY() + slideOffset + textOffsetY - 3, item.text);
            } else {
                StringTable.drawText(g, item.getX() + textOffsetX, item.getY() + slideOffset + textOffsetY, item.text);
            }
        }
        // Content slides with the panel only while a transition is running; otherwise it stays at
        // its resting place.
        int contentOffset = slideOffset;
        if (Platform.transition == 0) {
            contentOffset = 0;
        }
        if (mode == MODE_INSTRUCTIONS) {
            // Clips the text to the grid area less one row and one line. The clip moves with the
            // slide offset.
            g.setClip(0, Resources.textX, Resources.screenWidth, (Resources.gridRows - 1) * Resources.tabulaSprite.getFrameHeight() - TextRenderer.getLineHeight() + contentOffset);
            int lineY;
            // Touch scrolling adds tableScrollY, which is 0 or negative; key scrolling subtracts
            // scrollOffset, which is 0 or positive.
            if (Resources.initialized) {
                lineY = Resources.textX + contentOffset + tableScrollY;
            } else {
                lineY = Resources.textX + contentOffset - scrollOffset;
            }
            // Each line is centred on its own. Only lines whose top lies inside the visible band
            // are drawn, but lineY still advances past hidden lines.
            for (int i = 0; i < Resources.menuLines.size(); i++) {
                String line = (String) Resources.menuLines.elementAt(i);
                int lineWidth = TextRenderer.getWidth(line);
                Resources.textW = (Resources.screenWidth - lineWidth) / 2;
                if (lineY >= Resources.textX && lineY <= Resources.textX + (Resources.gridRows - 1) * Resources.tabulaSprite.getFrameHeight() - TextRenderer.getLineHeight()) {
                    TextRenderer.drawString(g, Resources.textW, lineY, line);
                }
                lineY += TextRenderer.getLineHeight();
            }
            // Restores the full-screen clip before the arrows and later drawing.
            g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
            // In touch mode, the up arrow shows when the content is away from the top, and the
            // down arrow shows until the bottom limit is reached.
            if (Resources.initialized) {
                if (tableScrollY != 0) {
                    Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 0, upArrowX, upArrowY + contentOffset, false, false);
                }
                if (tableScrollY != -(tableHeight - viewHeight)) {
                    Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 0, downArrowX, downArrowY + contentOffset, true, false);
                    return;
                }
            } else {
                if (scrollOffset != 0) {
                    Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 0, upArrowX, upArrowY + contentOffset, false, false);
                }
                // In key mode the down arrow hides only when scrollOffset equals the same
                // maxScroll value that update clamps to.
                if (scrollOffset != TextRenderer.getLineHeight() * Resources.menuLines.size() - Resources.tabulaSprite.getFrameHeight() * 3 / 2) {
                    Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 0, downArrowX, downArrowY + contentOffset, true, false);
                }
            }
            return;
        }
        if (mode == MODE_OPTIONS) {
            // The options view shows the logo, centred above the lower buttons, and a fixed
            // version string two lines above the grid bottom.
            int logoY = Resources.lowerButtonY - Resources.logoImage.getHeight() >> 1;
            int logoX = Resources.screenWidth - Resources.logoImage.getWidth() >> 1;
            Resources.logoImage.draw(g, logoX, logoY + contentOffset);
            String version = "TRIPLE CANDY V 1.0.9";
            int versionY = Resources.gridOffsetY + Resources.gridRows * Resources.tabulaSprite.getFrameHeight() - (TextRenderer.getLineHeight() << 1);
            TextRenderer.drawString(g, Resources.screenWidth - TextRenderer.getWidth(version) >> 1, versionY + contentOffset, version);
            return;
        }
        if (mode == MODE_ABOUT) {
            // The about view is drawn by Resources.drawMenuItems for the level stored in
            // selectedLevel.
            Resources.drawMenuItems(g, contentOffset, selectedLevel);
        }
    }

    /**
     * Dispatches one key press for the current mode; LEFT and RIGHT act as the two soft buttons.
     * The closing flush runs only on paths that break out of the switch, not on those that return.
     */
    private void handleKeyEvent(KeyEvent event) {
        TraceLog.info(100, "ScreenMenu", new StringBuffer().append("iMode:").append(mode).toString());
        // Key input is dropped while Platform.transition is nonzero.
        if (Platform.transition != 0) {
            return;
        }
        switch (mode) {
            case MODE_MAIN:
                if (event.keyCode == Keys.LEFT) {
                    TraceLog.info(100, "ScreenMenu",
                            new StringBuffer().append("keyPressedMainMenu - left key, Profile.bMusic:")
                            .append(Profile.musicEnabled).toString());
                    // Toggles music and saves the profile. When turning music off, the player is
                    // reset only if it reports itself enabled.
                    if (Profile.musicEnabled) {
                        Profile.musicEnabled = false;
                        if (MyApplication.r.isEnabled()) {
                            MyApplication.r.setEnabled(false);
                            MyApplication.r.reset();
                        }
                    } else {
                        Profile.musicEnabled = true;
                        MyApplication.r.setEnabled(true);
                        MyApplication.r.play(0, -1);
                    }
                    Profile.save();
                    TraceLog.info(100, "ScreenMenu", "keyPressedMainMenu - return");
                    break;
                }
                if (event.keyCode == Keys.RIGHT) {
                    nextMode = MODE_EXIT_CONFIRM;
                    Platform.requestScreen(this);
                    break;
                }
                TraceLog.info(100, "ScreenMenu", "keyPressedMainMenu");
                // All other keys go to the menu for navigation and activation.
                menu.handleKey(event);
                break;
            case MODE_OPTIONS:
                if (event.keyCode == Keys.RIGHT) {
                    nextMode = MODE_MAIN;
                    Platform.requestScreen(this);
                }
                break;
            case MODE_INSTRUCTIONS:
                if (event.keyCode == Keys.RIGHT) {
                    nextMode = MODE_MAIN;
                    Platform.requestScreen(this);
                    break;
                }
                // The upward test mixes polled key state with this event's fields, so a synthetic
                // event from touching the up arrow (keyCode 50) also matches. In touch mode,
                // upward means adding to tableScrollY.
                if (keys.isPressed(50) || keys.isPressed(1) || event.gameAction == 1 || event.keyCode == 50 || keys.isPressed(116) || keys.isPressed(101)) {
                    if (Resources.initialized) {
                        tableScrollY += TextRenderer.getLineHeight() >> 1;
                        if (tableScrollY > 0) {
                            tableScrollY = 0;
                        }
                    } else {
                        scrollOffset -= TextRenderer.getLineHeight() >> 1;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                    }
                } else if (event.keyCode == 56 || event.gameAction == 6 || event.keyCode == 120 || event.keyCode == 98) {
                    int maxScroll = TextRenderer.getLineHeight() * Resources.menuLines.size() - Resources.tabulaSprite.getFrameHeight() * 3 / 2;
                    if (maxScroll > 0) {
                        if (Resources.initialized) {
                            tableScrollY -= TextRenderer.getLineHeight() >> 1;
                            if (tableScrollY < -(tableHeight - viewHeight)) {
                                tableScrollY = -(tableHeight - viewHeight);
                            }
                        } else {
                            scrollOffset += TextRenderer.getLineHeight() >> 1;
                            if (scrollOffset > maxScroll) {
                                scrollOffset = maxScroll;
                            }
                        }
                    }
                }
                break;
            case MODE_ABOUT:
                if (event.keyCode == Keys.RIGHT) {
                    // About leads back to level selection, which restores pendingLevel as the
                    // selection.
                    nextMode = MODE_ACHIEVEMENTS;
                    Platform.requestScreen(this);
                }
                break;
            case MODE_ACHIEVEMENTS:
                if (event.keyCode == Keys.RIGHT) {
                    nextMode = MODE_MAIN;
                    Platform.requestScreen(this);
                    return;
                }
                if (event.keyCode == Keys.LEFT) {
                    // Remembers the selected level so the about texts are wrapped for it and level
                    // selection can reselect it on return.
                    pendingLevel = menu.selectedIndex;
                    Resources.wrapMenuTexts(pendingLevel);
                    nextMode = MODE_ABOUT;
                    Platform.requestScreen(this);
                    return;
                }
                menu.handleKey(event);
                break;
            case MODE_EXIT_CONFIRM:
                if (event.keyCode == Keys.LEFT) {
                    // Pressing left in the exit confirmation quits through GameHost.
                    GameHost.getInstance().exit();
                    return;
                }
                if (event.keyCode == Keys.RIGHT) {
                    nextMode = MODE_MAIN;
                    Platform.requestScreen(this);
                    return;
                }
                break;
            case MODE_START_MENU:
                TraceLog.info(100, "ScreenMenu", new StringBuffer().append("keypressd:").append(event.keyCode).toString());
                if (event.keyCode == Keys.RIGHT) {
                    nextMode = MODE_MAIN;
                    Platform.requestScreen(this);
                    return;
                }
                menu.handleKey(event);
                break;
            default:
                break;
        }
        app.flush();
    }

    /**
     * Handles activation of a menu item by its index. Only the main menu, level selection and
     * start menu act on it.
     */
    public final void activateMenuItem(int index) {
        TraceLog.enter(100, "ScreenMenu", new StringBuffer().append("activateMenuItem(").append(index).append(")").toString());
        switch (mode) {
            case MODE_MAIN:
                TraceLog.enter(100, "ScreenMenu",
                        new StringBuffer().append("activateMainMenuItem(").append(index).append(")").toString());
                if (index == 0) {
                    // Reloads the profile first. A zero score on the first level, or a finished
                    // game, goes straight to level selection at level 0; otherwise the start menu
                    // opens.
                    Profile.load();
                    Profile.printData();
                    if (Profile.levelScores[0] == 0) {
                        pendingLevel = 0;
                        nextMode = MODE_ACHIEVEMENTS;
                    } else if (Profile.gameOver) {
                        pendingLevel = 0;
                        nextMode = MODE_ACHIEVEMENTS;
                    } else {
                        nextMode = MODE_START_MENU;
                    }
                    Platform.requestScreen(this);
                    break;
                }
                if (index == optionsIndex) {
                    nextMode = MODE_OPTIONS;
                    Platform.requestScreen(this);
                    break;
                }
                if (index == helpIndex) {
                    Resources.layoutMenuText();
                    nextMode = MODE_INSTRUCTIONS;
                    Platform.requestScreen(this);
                    break;
                }
                // Reached only when the index matches no known item.
                TraceLog.exit(100, "ScreenMenu", "activateMainMenuItem()");
                break;
            case MODE_OPTIONS:
                TraceLog.enter(100, "ScreenMenu",
                        new StringBuffer().append("activateOptionsMenuItem(").append(index).append(")").toString());
                app.flush();
                TraceLog.exit(100, "ScreenMenu", "activateOptionsMenuItem()");
                break;
            case MODE_ACHIEVEMENTS:
                // Only open levels start. Menu resources are released before the GameScreen is
                // created, and mode becomes MODE_STOP so this screen stops acting.
                if (Profile.openGame[selectedLevel]) {
                    int level = selectedLevel;
                    TraceLog.enter(100, "ScreenMenu", new StringBuffer().append("startGame():").append(level).toString());
                    Resources.releaseMenuResources();
                    MyApplication.screen = MyApplication.ga = new GameScreen(level);
                    MyApplication.load = null;
                    System.gc();
                    mode = MODE_STOP;
                    TraceLog.exit(100, "ScreenMenu", "startGame()");
                }
                break;
            case MODE_START_MENU:
                if (index == levelSelectIndex) {
                    pendingLevel = 0;
                    nextMode = MODE_ACHIEVEMENTS;
                    Platform.requestScreen(this);
                    break;
                }
                // Item 0 starts a GameScreen with -1 rather than a level index, after releasing
                // menu resources the same way.
                if (index == 0) {
                    Resources.releaseMenuResources();
                    MyApplication.screen = MyApplication.ga = new GameScreen(-1);
                    MyApplication.load = null;
                    mode = MODE_STOP;
                    System.gc();
                }
                break;
            default:
                break;
        }
        TraceLog.exit(100, "ScreenMenu", "activateMenuItem()");
    }

    /**
     * Maps a touch to the current mode's action, mostly by feeding keyEvent into handleKeyEvent.
     * Paths that return skip the closing flush.
     */
    public final void pointerPressed(int x, int y) {
        switch (mode) {
            case MODE_MAIN:
            case MODE_EXIT_CONFIRM:
                if (Resources.isPressedLeftButton(x, y)) {
                    keyEvent.keyCode = Keys.LEFT;
                    handleKeyEvent(keyEvent);
                    return;
                }
                if (Resources.isPressedRightButton(x, y)) {
                    keyEvent.keyCode = Keys.RIGHT;
                    handleKeyEvent(keyEvent);
                    return;
                }
                menu.pointerPressed(x, y);
                break;
            case MODE_OPTIONS:
            case MODE_ABOUT:
                if (Resources.isPressedRightButton(x, y)) {
                    keyEvent.keyCode = Keys.RIGHT;
                    handleKeyEvent(keyEvent);
                    return;
                }
                break;
            case MODE_INSTRUCTIONS: {
                TraceLog.enter(100, "ScreenMenu", "pointerPressedInstruction()");
                // Recorded before any hit test, so a drag that starts anywhere measures from this
                // point.
                pointerLastY = y;
                int arrowWidth = Resources.achvArrowSprite.getFrameWidth();
                int arrowHeight = Resources.achvArrowSprite.getFrameHeight();
                // A tap on the down arrow scrolls one step at once, and pressedDown makes update
                // keep scrolling while the finger is held.
                if (y >= downArrowY && y <= downArrowY + arrowHeight && x >= downArrowX && x <= downArrowX + arrowWidth) {
                    TraceLog.info(100, "ScreenMenu", "pressedInstructionDown = true");
                    keyEvent.keyCode = 56;
                    handleKeyEvent(keyEvent);
                    pressedDown = true;
                    break;
                }
                if (y >= upArrowY && y <= upArrowY + arrowHeight && x >= upArrowX && x <= upArrowX + arrowWidth) {
                    TraceLog.info(100, "ScreenMenu", "pressedInstructionUp = true");
                    keyEvent.keyCode = 50;
                    handleKeyEvent(keyEvent);
                    pressedUp = true;
                    break;
                }
                if (Resources.isPressedRightButton(x, y)) {
                    keyEvent.keyCode = Keys.RIGHT;
                    handleKeyEvent(keyEvent);
                    break;
                }
                TraceLog.exit(100, "ScreenMenu", "pointerPressedInstruction()");
                break;
            }
            case MODE_ACHIEVEMENTS: {
                if (Resources.isPressedLeftButton(x, y)) {
                    keyEvent.keyCode = Keys.LEFT;
                    handleKeyEvent(keyEvent);
                    return;
                }
                if (Resources.isPressedRightButton(x, y)) {
                    keyEvent.keyCode = Keys.RIGHT;
                    handleKeyEvent(keyEvent);
                    return;
                }
                // Hit-tests the play button with inclusive bounds.
                TraceLog.enter(100, "ScreenMenu", "pressedPlay()");
                int playWidth = Resources.lockSprite.getFrameWidth();
                int playHeight = Resources.lockSprite.getFrameHeight();
                boolean playPressed = false;
                if (y >= playY && y <= playY + playHeight) {
                    if (x >= playX && x <= playX + playWidth) {
                        TraceLog.exit(100, "ScreenMenu", "pressedPlay = true");
                        playPressed = true;
                    }
                }
                // Without a play hit, a tap inside the picture (leaving out one arrow width at
                // each side) sends the same code as play.
                if (!playPressed) {
                    int pictureWidth = Resources.achvPictures[0].getWidth();
                    int pictureHeight = Resources.achvPictures[0].getHeight();
                    if (y >= iconRowY && y <= iconRowY + pictureHeight
                            && x >= iconRowX + Resources.achvArrowSprite.getFrameWidth() && x <= iconRowX - Resources.achvArrowSprite.getFrameWidth() + pictureWidth) {
                        keyEvent.keyCode = 53;
                        handleKeyEvent(keyEvent);
                    }
                } else {
                    keyEvent.keyCode = 53;
                    handleKeyEvent(keyEvent);
                }
                // A tap inside the right arrow produces two synthetic events in this handler: one
                // here, and another after the left-arrow check.
                if (isPressedRight(x, y)) {
                    keyEvent.keyCode = 54;
                    handleKeyEvent(keyEvent);
                }
                TraceLog.enter(100, "ScreenMenu", "pressedLeft()");
                int arrowWidth = Resources.achvArrowSprite.getFrameWidth();
                int arrowHeight = Resources.achvArrowSprite.getFrameHeight();
                boolean leftPressed = false;
                if (y >= arrowY && y <= arrowY + arrowHeight) {
                    if (x >= arrowLX && x <= arrowLX + arrowWidth) {
                        TraceLog.exit(100, "ScreenMenu", "pressedLeft = true");
                        leftPressed = true;
                    }
                }
                if (leftPressed) {
                    keyEvent.keyCode = 52;
                    handleKeyEvent(keyEvent);
                }
                if (isPressedRight(x, y)) {
                    keyEvent.keyCode = 50;
                    handleKeyEvent(keyEvent);
                }
                break;
            }
            case MODE_START_MENU:
                if (Resources.isPressedRightButton(x, y)) {
                    keyEvent.keyCode = Keys.RIGHT;
                    handleKeyEvent(keyEvent);
                    return;
                }
                menu.pointerPressed(x, y);
                break;
            default:
                break;
        }
        app.flush();
    }

    /**
     * Tests whether the point lies inside the right arrow's rectangle, bounds inclusive.
     */
    private boolean isPressedRight(int x, int y) {
        TraceLog.enter(100, "ScreenMenu", "pressedRight()");
        int arrowWidth = Resources.achvArrowSprite.getFrameWidth();
        int arrowHeight = Resources.achvArrowSprite.getFrameHeight();
        if (y >= arrowY && y <= arrowY + arrowHeight) {
            if (x >= arrowRX && x <= arrowRX + arrowWidth) {
                TraceLog.exit(100, "ScreenMenu", "pressedLeft = true");
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A drag may leave tableScrollY out of range; release clamps it and stops any glide at that
     * end. The held-arrow flags are cleared in every mode.
     */
    public final void pointerReleased() {
        if (mode == MODE_INSTRUCTIONS) {
            TraceLog.info(100, "ScreenMenu", "pointer released, set table move");
            if (tableScrollY < -(tableHeight - viewHeight)) {
                tableScrollY = -(tableHeight - viewHeight);
                scrollVelocity = 0;
            }
            if (tableScrollY > 0) {
                tableScrollY = 0;
                scrollVelocity = 0;
            }
        }
        pressedDown = false;
        pressedUp = false;
    }

    /**
     * Both branches store y - pointerLastY. For example, a move from 100 to 92 gives -8 and moves
     * the content up 8 px. There is no clamp here; update and pointerReleased clamp later.
     */
    public final void pointerDragged(int y) {
        if (mode == MODE_INSTRUCTIONS) {
            if (y < pointerLastY) {
                scrollVelocity = -(pointerLastY - y);
            } else {
                scrollVelocity = y - pointerLastY;
            }
            tableScrollY += scrollVelocity;
            pointerLastY = y;
        }
    }

    /**
     * When music is enabled it is restarted on resume; unlike the load path, the player is not
     * reset first.
     */
    public final void onResume() {
        TraceLog.info(100, "ScreenMenu", "onResume");
        if (Profile.musicEnabled) {
            TraceLog.info(100, "ScreenMenu", "PlayMusic");
            MyApplication.r.setEnabled(true);
            MyApplication.r.play(0, -1);
        }
    }
}
