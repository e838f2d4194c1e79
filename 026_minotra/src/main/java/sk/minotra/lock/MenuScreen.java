/*
 * Runs a touch- and key-driven menu front end around a game object through a two-level state
 * machine of screenState and subState, which decides what tick advances, what paintScreen draws
 * and how taps and keys are answered. In the startup states, tick loads fonts, images and sprites
 * and computes every hit rectangle. Later ticks count down the splash, animate the game's slide
 * page and scroll the help text, while paintScreen draws from those same fields. The input
 * handlers move between states through setState, which also reloads that state's strings via
 * loadStateText. An exit dialog can cover any state after startup; while dialogOpen is set, tick
 * only repaints and released taps and keys go to its two buttons. The sound on/off choice is kept
 * in GameSettings and applied to MainCanvas.audio.
 */
package sk.minotra.lock;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.aim.Launcher;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;
import sk.minotra.util.TextWrapper;
import sk.minotra.text.BitmapFont;

/**
 * Implements Screen. One instance holds all loaded resources, layout rectangles and selection
 * indices, and it passes itself to the Launcher it creates.
 */
public final class MenuScreen implements Screen {

    /**
     * Owner canvas; tick checks its pause flag and repaints through it.
     */
    private MainCanvas canvas;
    /**
     * leftSet and rightSet are public and are assigned from ResourceLoader.fonts at startup, but
     * this class never draws with them.
     */
    public BitmapFont leftSet;
    public BitmapFont rightSet;
    /**
     * centerSet draws menu labels, headers and wrapped prompts. extraSet draws the help and about
     * text, and its line height is the help scroll step for one key press.
     */
    private BitmapFont centerSet;
    private BitmapFont extraSet;
    /**
     * Wrapped text of the current help page or quit prompt. It is replaced in loadStateText and
     * read line by line by drawQuitPrompt and drawScrollList, so it must be built before either
     * paints.
     */
    private TextWrapper textBlock;
    private Image titleImage;
    private Image backgroundImage;
    private Image logoImage;
    private Image buttonImage;
    private Image selectedButtonImage;
    private Image selectedLogoImage;
    private Image iconImage;
    /**
     * The sprites are shared objects. Every draw sets frame and position before paint, because
     * earlier draws leave them changed.
     */
    private Sprite cursorSprite;
    private Sprite buttonSprite;
    private Sprite frameSprite;
    private Sprite tileSprite;
    private Sprite digitSprite;
    private Sprite scrollSprite;
    /**
     * headerText, statusText, menuItems and infoLines hold the localized strings of the current
     * state. Both loadStateText and openDialog overwrite them. Depending on state, infoLines
     * serves as dialog buttons, quit options, help body, about lines, sound-row suffixes or sound
     * answers.
     */
    private String headerText;
    private String statusText;
    /**
     * Four labels, one per settings row; drawMenuItems reads itemCount entries from it.
     */
    private String[] menuItems = new String[4];
    private String[] infoLines = new String[2];
    /**
     * Number of lines in textBlock. It is reset to 1 on every loadStateText call and recomputed
     * only in the states that wrap text.
     */
    private int lineCount = 1;
    /**
     * screenState picks the phase: 0 is startup, the language tiles and the sound question; 1 is
     * the game screen; 2 is the settings menu and its pages. subState picks the page within it.
     * Inside this class, both change only through setState or reset.
     */
    private int screenState;
    public int subState;
    /**
     * Set while tick or loadStateText builds resources or text. While it is set, tick does nothing
     * and does not repaint, and the help page skips its scroll list.
     */
    private boolean busy;
    /**
     * Running offset used while stacking rectangles and reset to 0 before each stack.
     */
    private int yOffset;
    /**
     * centerX is half the screen width. centerY is half the height, pushed down by a quarter of
     * the cursor sprite height, and anchors the logo and title art.
     */
    public int centerX;
    public int centerY;
    /**
     * logoHeight, logoStep and logoY drive the logo slide in state (1,4). logoY starts at
     * logoHeight and grows by logoStep >> 2 per tick, for at most maxLogoSteps ticks.
     */
    private int logoHeight;
    private int buttonOffset;
    private int tileWidth;
    private int tileHeight;
    private int popupWidth;
    private int popupHeight;
    private int popupCenterY;
    /**
     * Countdown for the splash page (0,2). setState sets it to 3000, elapsed is subtracted each
     * tick, and any tap or key cuts it to 100.
     */
    private int splashTimer;
    /**
     * scrollX starts at the tile sprite width and grows by scrollStep for maxScrollSteps ticks,
     * sliding the score text to the right in state (1,4).
     */
    private int scrollX;
    private int scrollStep;
    private int logoY;
    private int logoStep;
    private int maxLogoSteps = 9;
    private int maxScrollSteps = 24;
    private int logoSteps = 0;
    private int scrollSteps = 0;
    /**
     * Help-text scrolling state. dragOffset is the pixel offset into the wrapped text, clamped at
     * 0 and dragLimit by the updates in tick. dragSpeed is the pending move per tick built from
     * pointer drags. dragging is true while a press that began inside the popup is held.
     */
    private int dragSpeed = 0;
    private int dragOffset = 0;
    private int dragLimit = 0;
    private boolean dragging = false;
    /**
     * Entry counts for the four rectangle arrays, also used as the bounds of the wrap-around
     * selection methods; tick sets them at startup.
     */
    private int itemCount;
    private int mainItemCount;
    private int optionCount;
    private int dialogButtonCount;
    /**
     * Selected index in each list: selectedItem for the settings menu, selectedMain for the sound
     * question, selectedOption for the quit prompts and selectedDialog for the exit dialog.
     * paintScreen lights the box at each index.
     */
    private int selectedItem;
    private int selectedMain;
    private int selectedOption;
    private int selectedDialog;
    /**
     * Ranges from 1 to 4 depending on screen width, and is added as a small pixel nudge to the
     * popup width and the first menu row.
     */
    private int densityScale;
    private boolean logoMoving;
    private boolean scrollMoving;
    /**
     * Rectangles built in tick: itemRects for the settings menu, mainRects for the sound question,
     * optionRects for the quit prompts and dialogRects for the exit dialog. Taps are tested
     * against the same boxes that are drawn.
     */
    private Rect[] itemRects;
    private Rect[] mainRects;
    private Rect[] optionRects;
    private Rect[] dialogRects;
    /**
     * textRect is the header box at the top of the menu pages. leftButtonRect and rightButtonRect
     * are the bottom-corner soft buttons, and centerRect is the cursor sprite's box at the bottom
     * center.
     */
    private Rect textRect;
    private Rect leftButtonRect;
    private Rect rightButtonRect;
    private Rect centerRect;
    /**
     * The order must match the tiles: languageIndex picks the code passed to
     * ResourceLoader.setLanguage, and tile i is drawn with frame frameIndices[i].
     */
    private static String[] languageCodes = {"en", "de", "pt", "fr", "es", "it"};
    private static final int[] frameIndices = {0, 1, 2, 3, 4, 5};
    /**
     * Six language tiles in two columns of three, built in startup step (0,1).
     */
    private Rect[] tileRects = new Rect[6];
    private int languageIndex;
    /**
     * When true, the exit dialog covers the current state. tick then only repaints, and
     * paintScreen, released taps and keys all serve the dialog.
     */
    private boolean dialogOpen = false;
    /**
     * Created in startup step (0,0) with this screen as its argument. State 1 calls update,
     * launch, fire, reset and its draw methods.
     */
    private Launcher gameLogic;

    /**
     * Only stores the canvas and picks densityScale from the width; for example, width 360 falls
     * in 240..479 and gives 2. Resources and layout wait for the first ticks, because screenState
     * and subState start at (0,0).
     */
    public MenuScreen(MainCanvas canvas) {
        this.canvas = canvas;
        if (MainCanvas.width < 240) {
            densityScale = 1;
        } else if (MainCanvas.width < 480) {
            densityScale = 2;
        } else if (MainCanvas.width < 720) {
            densityScale = 3;
        } else {
            densityScale = 4;
        }
    }

    /**
     * Advances the current state by one step, with elapsed subtracted from the splash timer.
     * Nothing happens while the canvas is paused, and an open dialog only repaints. While busy is
     * set, nothing runs or repaints. Startup runs (0,0) and then (0,1) on consecutive ticks before
     * the splash.
     */
    public final void tick(long elapsed) {
        if (canvas.isPaused()) {
            return;
        }
        if (dialogOpen) {
            ((Canvas) canvas).repaint();
            return;
        }
        if (!busy) {
            switch (screenState) {
                case 0:
                    switch (subState) {
                        case 0:
                            // busy blocks any other work and repaints while the resources load.
                            busy = true;
                            // Fonts, images and sprites are loaded by index list and then read out
                            // of ResourceLoader's arrays by index. Each slot read below appears in
                            // the list just loaded, and sprites[5] stays in the array for
                            // drawTiles.
                            ResourceLoader.loadFonts(new int[]{1, 2, 0, 3});
                            leftSet = ResourceLoader.fonts[1];
                            rightSet = ResourceLoader.fonts[2];
                            centerSet = ResourceLoader.fonts[0];
                            extraSet = ResourceLoader.fonts[3];
                            ResourceLoader.loadImages(new int[]{3, 7, 5, 1, 4, 6, 0});
                            titleImage = ResourceLoader.images[3];
                            backgroundImage = ResourceLoader.images[7];
                            logoImage = ResourceLoader.images[5];
                            buttonImage = ResourceLoader.images[1];
                            selectedButtonImage = ResourceLoader.images[4];
                            selectedLogoImage = ResourceLoader.images[6];
                            iconImage = ResourceLoader.images[0];
                            ResourceLoader.loadSprites(new int[]{3, 4, 1, 2, 0, 5, 6});
                            cursorSprite = ResourceLoader.sprites[3];
                            buttonSprite = ResourceLoader.sprites[4];
                            frameSprite = ResourceLoader.sprites[1];
                            tileSprite = ResourceLoader.sprites[2];
                            digitSprite = ResourceLoader.sprites[0];
                            scrollSprite = ResourceLoader.sprites[6];
                            // Switching to (0,1) here makes the next tick build the language
                            // layout; the rest of this case still runs in this tick.
                            setState(0, 1);
                            busy = false;
                            busy = true;
                            System.gc();
                            selectedItem = 0;
                            selectedOption = 0;
                            selectedDialog = 0;
                            itemCount = 4;
                            optionCount = 2;
                            dialogButtonCount = 2;
                            titleImage.getHeight();
                            titleImage.getWidth();
                            centerX = MainCanvas.width >> 1;
                            logoImage.getWidth();
                            logoHeight = logoImage.getHeight();
                            // Example: a height of 320 and a 40-pixel cursor sprite give 160 + 10
                            // = 170.
                            centerY = (MainCanvas.height >> 1) + (cursorSprite.getHeight() >> 2);
                            scrollX = tileSprite.getWidth();
                            logoY = logoHeight;
                            backgroundImage.getHeight();
                            backgroundImage.getWidth();
                            // Three quarters of the button image height, e.g. 40 - 10 = 30.
                            // drawMenuItems also uses it as the y that image is centered on.
                            buttonOffset = buttonImage.getHeight() - (buttonImage.getHeight() >> 2);
                            tileWidth = tileSprite.getWidth();
                            tileHeight = tileSprite.getHeight();
                            // Slide steps are an eighth of the logo height and a quarter of the
                            // tile width. Both are restored to these values when the (1,4)
                            // animation ends.
                            logoStep = logoHeight >> 3;
                            scrollStep = tileSprite.getWidth() >> 2;
                            // The popup is the screen width less one button sprite width plus
                            // densityScale wide. It is the screen height less two cursor heights
                            // plus half a button height tall. drawBorderedBox and isInsidePopup
                            // both center it on the screen.
                            popupWidth = MainCanvas.width - buttonSprite.getWidth() + densityScale;
                            popupHeight = MainCanvas.height - (cursorSprite.getHeight() << 1) + (buttonSprite.getHeight() >> 1);
                            popupCenterY = MainCanvas.height >> 1;
                            itemRects = new Rect[itemCount];
                            optionRects = new Rect[optionCount];
                            dialogRects = new Rect[dialogButtonCount];
                            // The corner buttons sit flush with the bottom edge. centerRect is the
                            // cursor sprite's box, centered horizontally at the bottom.
                            centerRect = new Rect(centerX - (cursorSprite.getWidth() >> 1), MainCanvas.height - cursorSprite.getHeight(), cursorSprite.getWidth(), cursorSprite.getHeight());
                            rightButtonRect = new Rect(MainCanvas.width - buttonSprite.getWidth(), MainCanvas.height - buttonSprite.getHeight(), buttonSprite.getWidth(), buttonSprite.getHeight());
                            leftButtonRect = new Rect(0, MainCanvas.height - buttonSprite.getHeight(), buttonSprite.getWidth(), buttonSprite.getHeight());
                            // The x term centerX - tileWidth + tileWidth / 2 centers a tile
                            // horizontally. The y terms cancel to tileHeight >> 3, leaving a small
                            // gap below the top edge.
                            textRect = new Rect(centerX - tileWidth + (tileSprite.getWidth() >> 1), -(tileHeight >> 1) + (tileHeight >> 3) + (tileSprite.getHeight() >> 1), tileWidth, tileHeight);
                            yOffset = 0;
                            // Menu rows stack down from just above the middle, each tileHeight +
                            // tileHeight / 16 apart; e.g. tileHeight 48 puts rows 51 pixels apart.
                            for (int i = 0; i < itemCount; i++) {
                                itemRects[i] = new Rect(centerX - tileWidth + (tileSprite.getWidth() >> 1), (MainCanvas.height >> 1) - buttonOffset - (buttonOffset >> 2) + densityScale + yOffset, tileWidth, tileHeight);
                                yOffset = yOffset + tileHeight + (tileHeight >> 4);
                            }
                            yOffset = 0;
                            // Quit options and dialog buttons share one layout: the first box ends
                            // at the screen's middle and the second sits just below it.
                            for (int i = 0; i < optionCount; i++) {
                                optionRects[i] = new Rect(centerX - tileWidth + (tileSprite.getWidth() >> 1), (MainCanvas.height >> 1) - tileHeight + yOffset, tileWidth, tileHeight);
                                yOffset = yOffset + tileHeight + (tileHeight >> 4);
                            }
                            yOffset = 0;
                            for (int i = 0; i < dialogButtonCount; i++) {
                                dialogRects[i] = new Rect(centerX - tileWidth + (tileSprite.getWidth() >> 1), (MainCanvas.height >> 1) - tileHeight + yOffset, tileWidth, tileHeight);
                                yOffset = yOffset + tileHeight + (tileHeight >> 4);
                            }
                            // The game logic is created only after every rectangle and size it might
                            // read from this screen is set.
                            gameLogic = new Launcher(this);
                            // init runs once, straight after construction, in this startup step.
                            gameLogic.init();
                            busy = false;
                            break;
                        case 1:
                            // Resets every selection to its first entry before the language page
                            // is shown.
                            busy = true;
                            languageIndex = 0;
                            selectedMain = 0;
                            selectedItem = 0;
                            selectedOption = 0;
                            selectedDialog = 0;
                            mainItemCount = 2;
                            itemCount = 4;
                            optionCount = 2;
                            dialogButtonCount = 2;
                            // Each tile row takes 1.5 tile heights, and the last row's trailing
                            // half gap is dropped so the block centers. Example: 40-pixel tiles on
                            // a 320 screen give rectHeight 60, totalHeight 180 - 20 = 160 and
                            // startY 80.
                            int rectHeight = digitSprite.getHeight() + (digitSprite.getHeight() >> 1);
                            int totalHeight = 3 * rectHeight - (digitSprite.getHeight() >> 1);
                            int startY = (MainCanvas.height - totalHeight) >> 1;
                            int columnX = 0;
                            int columnStep = 0;
                            mainRects = new Rect[mainItemCount];
                            yOffset = 0;
                            for (int i = 0; i < mainItemCount; i++) {
                                // The sound question's two answers use the same positions as the
                                // quit options.
                                mainRects[i] = new Rect(centerX - tileWidth + (tileSprite.getWidth() >> 1), (MainCanvas.height >> 1) - tileHeight + yOffset, tileWidth, tileHeight);
                                yOffset = yOffset + tileHeight + (tileHeight >> 4);
                            }
                            // language tiles in two columns of three
                            for (int i = 0; i < 6; i++) {
                                // At index 3, x shifts by 1.5 tile widths and the row count
                                // restarts, which begins the right column. For example, 40-pixel
                                // tiles on a 240-wide screen put the left column at x 70 and the
                                // right one at 130.
                                if (i == 3) {
                                    columnX = digitSprite.getWidth() + (digitSprite.getWidth() >> 1);
                                    columnStep = 0;
                                }
                                tileRects[i] = new Rect((MainCanvas.width >> 1) - (digitSprite.getWidth() >> 2) - digitSprite.getWidth() + columnX, startY + columnStep * rectHeight, digitSprite.getWidth(), digitSprite.getHeight());
                                columnStep++;
                            }
                            // setState also arms the splash timer when moving to (0,2).
                            setState(0, 2);
                            busy = false;
                            break;
                        case 2:
                            // The switch to (0,3) happens on the tick after the timer reaches zero
                            // or below. So 3000 with 50 per tick shows the splash for 60 ticks and
                            // moves on in the 61st.
                            if (splashTimer > 0) {
                                splashTimer = (int) (splashTimer - elapsed);
                            } else {
                                setState(0, 3);
                            }
                            break;
                    }
                    break;
                case 1:
                    // Game logic is updated on every tick that reaches state 1, whatever the
                    // sub-state.
                    gameLogic.update();
                    switch (subState) {
                        case 4:
                            // Logo and text slide under separate step limits. Once both stop, the
                            // screen goes to (1,2), the game is reset and every slide value
                            // returns to its start, so the next (1,4) starts over. Example:
                            // logoHeight 64 gives logoStep 8, so logoY grows by 2 per tick, from
                            // 64 to 82 over 9 ticks, raising the logo.
                            if (logoSteps < maxLogoSteps) {
                                logoY += logoStep >> 2;
                                logoSteps++;
                                logoMoving = true;
                            } else {
                                logoMoving = false;
                            }
                            // With an 80-pixel tile, scrollStep is 20 and scrollX grows from 80 to
                            // 560 over 24 ticks.
                            if (scrollSteps < maxScrollSteps) {
                                scrollX += scrollStep;
                                scrollSteps++;
                                scrollMoving = true;
                            } else {
                                scrollMoving = false;
                            }
                            if (!logoMoving && !scrollMoving) {
                                setState(1, 2);
                                gameLogic.reset();
                                logoY = logoHeight;
                                logoStep = logoHeight >> 3;
                                logoSteps = 0;
                                scrollX = tileSprite.getWidth();
                                scrollStep = tileSprite.getWidth() >> 2;
                                scrollSteps = 0;
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (subState) {
                        case 2:
                            /* Scroll help text by one line while up or down is held. */
                            if ((KeyInput.isAction(UP) || KeyInput.isKeyDown(UP_NUM)) && dragOffset > 0) {
                                // Each key press moves one extraSet line height, clamped so the
                                // offset never goes below 0.
                                dragOffset -= extraSet.getHeight();
                                if (dragOffset < 0) {
                                    dragOffset = 0;
                                }
                            }
                            // Down stops at dragLimit. When the text fits, dragLimit is 0 or less
                            // and this branch cannot run, because dragOffset starts at 0.
                            if ((KeyInput.isAction(DOWN) || KeyInput.isKeyDown(DOWN_NUM)) && dragOffset < dragLimit) {
                                dragOffset += extraSet.getHeight();
                                if (dragOffset > dragLimit) {
                                    dragOffset = dragLimit;
                                }
                            }
                            // inertial scrolling: speed decays each tick unless the pointer is held
                            if (dragSpeed < 0) {
                                // Negative speed scrolls back toward the top while there is room
                                // and stops at 0. With the pointer up it decays by height / 64 per
                                // tick. With the pointer held it is dropped after one step, so a
                                // held pointer moves the text only by what the last drags added.
                                if (dragOffset > 0) {
                                    dragOffset += dragSpeed;
                                    if (dragOffset <= 0) {
                                        dragOffset = 0;
                                        dragSpeed = 0;
                                    } else if (!dragging) {
                                        dragSpeed += MainCanvas.height >> 6;
                                        if (dragSpeed > 0) {
                                            dragSpeed = 0;
                                        }
                                    } else {
                                        dragSpeed = 0;
                                    }
                                } else {
                                    dragSpeed = 0;
                                }
                            }
                            // Positive speed mirrors the branch above, moving toward dragLimit.
                            // Example on a 320-pixel screen, where the decay is 5: speed 12 moves
                            // 12, then 7, then 2, and the next decay gives -3. That is reset to 0
                            // below, for a total of 21 pixels.
                            if (dragSpeed > 0) {
                                if (dragOffset < dragLimit) {
                                    dragOffset += dragSpeed;
                                    if (dragOffset >= dragLimit) {
                                        dragOffset = dragLimit;
                                    } else if (!dragging) {
                                        dragSpeed -= MainCanvas.height >> 6;
                                        if (dragSpeed >= 0) {
                                            // If the speed is still positive, the switch is left
                                            // here, skipping the reset below, so the remaining
                                            // speed carries into the next tick.
                                            break;
                                        }
                                    }
                                }
                                // Reached when the limit is hit, the pointer is held, the decay
                                // crossed zero or no room is left.
                                dragSpeed = 0;
                            }
                            break;
                    }
                    break;
            }
            ((Canvas) canvas).repaint();
        }
    }

    /**
     * Fills the strings for the current screenState and subState from ResourceLoader.menus[0] by
     * index. For the help and quit states it also wraps the text and sets lineCount. setState
     * calls it after each change, and the dialog's close button calls it to restore what
     * openDialog overwrote. States without a case keep their previous strings.
     */
    private void loadStateText() {
        lineCount = 1;
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 4:
                        headerText = ResourceLoader.menus[0].getText(2);
                        infoLines[0] = ResourceLoader.menus[0].getText(3);
                        infoLines[1] = ResourceLoader.menus[0].getText(4);
                        return;
                    default:
                        return;
                }
            case 1:
                switch (subState) {
                    case 0:
                        headerText = ResourceLoader.menus[0].getText(22);
                        return;
                    case 1:
                        statusText = ResourceLoader.menus[0].getText(23);
                        return;
                    case 2:
                        headerText = ResourceLoader.menus[0].getText(22);
                        statusText = ResourceLoader.menus[0].getText(23);
                        return;
                    case 4:
                        statusText = ResourceLoader.menus[0].getText(23);
                        return;
                    case 5:
                        headerText = ResourceLoader.menus[0].getText(18);
                        infoLines[0] = ResourceLoader.menus[0].getText(3);
                        infoLines[1] = ResourceLoader.menus[0].getText(4);
                        // Wraps to seven eighths of the screen, e.g. 210 pixels on a 240 screen.
                        // lineCount is the wrapped height divided by the font height, and (2,5)
                        // below does the same.
                        int width = MainCanvas.width - (MainCanvas.width >> 3);
                        textBlock = new TextWrapper(centerSet);
                        textBlock.wrap(headerText, width);
                        lineCount = textBlock.getTextHeight() / centerSet.getHeight();
                        return;
                    default:
                        return;
                }
            case 2:
                switch (subState) {
                    case 1:
                        menuItems[0] = ResourceLoader.menus[0].getText(11);
                        menuItems[1] = ResourceLoader.menus[0].getText(8);
                        menuItems[2] = ResourceLoader.menus[0].getText(9);
                        menuItems[3] = ResourceLoader.menus[0].getText(10);
                        infoLines[0] = ResourceLoader.menus[0].getText(15);
                        infoLines[1] = ResourceLoader.menus[0].getText(16);
                        return;
                    case 2:
                        headerText = ResourceLoader.menus[0].getText(8);
                        // busy keeps tick and the help list idle while the text is wrapped and the
                        // scroll limits are set.
                        busy = true;
                        int width = popupWidth - (popupWidth >> 3);
                        // The help body is two strings joined by a blank line and wrapped to seven
                        // eighths of the popup width.
                        infoLines[0] = ResourceLoader.menus[0].getText(28) + "\n\n" + ResourceLoader.menus[0].getText(26);
                        textBlock = new TextWrapper(extraSet);
                        textBlock.wrap(infoLines[0], width);
                        lineCount = textBlock.getTextHeight() / extraSet.getHeight();
                        // top is where visible text starts, three arrow heights below the popup's
                        // top edge. bottom here is the height of the visible band, about the popup
                        // height less six arrow heights, matching the band drawScrollList clips
                        // to.
                        int top = (MainCanvas.height >> 1) - (popupHeight >> 1) + scrollSprite.getHeight() * 3;
                        int bottom = (MainCanvas.height >> 1) + (popupHeight >> 1) - scrollSprite.getHeight() * 3 - top;
                        dragSpeed = 0;
                        dragOffset = 0;
                        // Text longer than the band scrolls by the overflow; e.g. 600 pixels of
                        // text in a 400-pixel band gives dragLimit 200. Shorter text gives a
                        // negative limit, and nothing scrolls.
                        dragLimit = textBlock.getTextHeight() - bottom;
                        dragging = false;
                        busy = false;
                        return;
                    case 3:
                        headerText = ResourceLoader.menus[0].getText(10);
                        // The about page shows the application name and version from the MIDlet's
                        // descriptor properties, upper-cased.
                        infoLines[0] = ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Name").toUpperCase();
                        infoLines[1] = ResourceLoader.menus[0].getText(17) + " " + ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Version").toUpperCase();
                        return;
                    case 5:
                        headerText = ResourceLoader.menus[0].getText(18);
                        infoLines[0] = ResourceLoader.menus[0].getText(3);
                        infoLines[1] = ResourceLoader.menus[0].getText(4);
                        int exitWidth = MainCanvas.width - (MainCanvas.width >> 3);
                        textBlock = new TextWrapper(centerSet);
                        textBlock.wrap(headerText, exitWidth);
                        lineCount = textBlock.getTextHeight() / centerSet.getHeight();
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Draws the current state, but an open dialog replaces everything else. Images are drawn with
     * anchor 3, Graphics.HCENTER | VCENTER, and labels pass the same value, so the coordinates
     * given are box centers.
     */
    public final void paintScreen(Graphics graphics) {
        int y;
        // The dialog reuses dialogRects and the quit-prompt box style, with its title one tile
        // height above the first button.
        if (dialogOpen) {
            clearScreen(graphics, true);
            for (int i = 0; i < dialogButtonCount; i++) {
                drawItemBox(graphics, dialogRects[i], i == selectedDialog);
                centerSet.drawChars(graphics, infoLines[i].toCharArray(), dialogRects[i].getCenterX(), dialogRects[i].getCenterY(), 3);
            }
            centerSet.drawChars(graphics, headerText.toCharArray(), dialogRects[0].getCenterX(), dialogRects[0].getCenterY() - tileHeight, 3);
            return;
        }
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 2:
                        clearScreen(graphics, true);
                        // The splash page is a framed popup with the icon centered on it.
                        drawBorderedBox(graphics, frameSprite, MainCanvas.width >> 1, MainCanvas.height >> 1, popupWidth, popupHeight);
                        graphics.drawImage(iconImage, centerX, MainCanvas.height >> 1, 3);
                        return;
                    case 3:
                        clearScreen(graphics, true);
                        drawTiles(graphics);
                        return;
                    case 4:
                        clearScreen(graphics, true);
                        for (int i = 0; i < mainItemCount; i++) {
                            drawItemBox(graphics, mainRects[i], i == selectedMain);
                            centerSet.drawChars(graphics, infoLines[i].toCharArray(), mainRects[i].getCenterX(), mainRects[i].getCenterY(), 3);
                        }
                        centerSet.drawChars(graphics, headerText.toCharArray(), mainRects[0].getCenterX(), mainRects[0].getCenterY() - tileHeight, 3);
                        return;
                    default:
                        return;
                }
            case 1:
                switch (subState) {
                    case 0:
                        clearScreen(graphics, true);
                        // The logo is centered logoHeight less an eighth above centerY. The game
                        // pages keep it there, except the (1,4) slide, which uses logoY instead.
                        graphics.drawImage(logoImage, MainCanvas.width >> 1, centerY - logoHeight + (logoHeight >> 3), 3);
                        graphics.drawImage(titleImage, centerX, centerY, 3);
                        graphics.drawImage(buttonImage, centerX, centerY, 3);
                        gameLogic.drawBall(graphics);
                        gameLogic.drawAim(graphics, 270);
                        drawTitleText(graphics);
                        drawButtonNormal(graphics, leftButtonRect);
                        drawButtonPressed(graphics, rightButtonRect);
                        return;
                    case 1:
                        // Game pages show the status label followed by GameSettings.difficulty,
                        // centered on the header box's top half.
                        String string = statusText + " " + GameSettings.difficulty;
                        clearScreen(graphics, true);
                        graphics.drawImage(logoImage, MainCanvas.width >> 1, centerY - logoHeight + (logoHeight >> 3), 3);
                        graphics.drawImage(titleImage, centerX, centerY, 3);
                        drawButtonPressed(graphics, rightButtonRect);
                        centerSet.drawChars(graphics, string.toCharArray(), MainCanvas.width >> 1, textRect.y + (centerSet.getHeight() >> 1), 3);
                        gameLogic.render(graphics);
                        return;
                    case 2:
                        String string3 = statusText + " " + GameSettings.difficulty;
                        clearScreen(graphics, true);
                        drawTitleText(graphics);
                        drawButtonPressed(graphics, rightButtonRect);
                        drawButtonNormal(graphics, leftButtonRect);
                        graphics.drawImage(logoImage, MainCanvas.width >> 1, centerY - logoHeight + (logoHeight >> 3), 3);
                        graphics.drawImage(titleImage, centerX, centerY, 3);
                        gameLogic.drawBall(graphics);
                        centerSet.drawChars(graphics, string3.toCharArray(), MainCanvas.width >> 1, textRect.y + (centerSet.getHeight() >> 1), 3);
                        gameLogic.render(graphics);
                        return;
                    case 3:
                        // (1,3) is the only page cleared with the second color, and it uses the
                        // selected-art images and cursor frame 2.
                        clearScreen(graphics, false);
                        graphics.drawImage(selectedLogoImage, MainCanvas.width >> 1, centerY - logoHeight + (logoHeight >> 3), 3);
                        graphics.drawImage(selectedButtonImage, centerX, centerY, 3);
                        cursorSprite.setFrame(2);
                        cursorSprite.setPosition(centerRect.x, centerRect.y);
                        cursorSprite.paint(graphics);
                        drawButtonState(graphics, rightButtonRect, false);
                        gameLogic.render(graphics);
                        return;
                    case 4:
                        // The slide page shows difficulty minus 1 and shifts it right by scrollX,
                        // so it moves further right each tick.
                        String previousScore = statusText + " " + (GameSettings.difficulty - 1);
                        clearScreen(graphics, true);
                        graphics.drawImage(logoImage, MainCanvas.width >> 1, centerY - logoY + (logoHeight >> 3), 3);
                        graphics.drawImage(titleImage, centerX, centerY, 3);
                        centerSet.drawChars(graphics, previousScore.toCharArray(), (MainCanvas.width >> 1) + scrollX, textRect.y + (centerSet.getHeight() >> 1), 3);
                        gameLogic.render(graphics);
                        return;
                    case 5:
                        drawQuitPrompt(graphics);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (subState) {
                    case 0:
                        clearScreen(graphics, true);
                        drawTiles(graphics);
                        return;
                    case 1:
                        drawMenuItems(graphics);
                        return;
                    case 2:
                        clearScreen(graphics, true);
                        drawButtonState(graphics, rightButtonRect, true);
                        drawItemBox(graphics, textRect, true);
                        // The header text is drawn after the popup frame, so the frame cannot
                        // cover it.
                        drawBorderedBox(graphics, frameSprite, MainCanvas.width >> 1, MainCanvas.height >> 1, popupWidth, popupHeight);
                        centerSet.drawChars(graphics, headerText.toCharArray(), textRect.getCenterX(), textRect.getCenterY(), 3);
                        // The scroll list is skipped while busy is set.
                        if (!busy) {
                            drawScrollList(graphics);
                        }
                        return;
                    case 3:
                        clearScreen(graphics, true);
                        drawButtonState(graphics, rightButtonRect, true);
                        drawItemBox(graphics, textRect, true);
                        drawBorderedBox(graphics, frameSprite, MainCanvas.width >> 1, MainCanvas.height >> 1, popupWidth, popupHeight);
                        // The about page raises the icon by a quarter of its height and puts the
                        // two info lines four and five font heights below its center.
                        y = (MainCanvas.height >> 1) - (iconImage.getHeight() >> 2);
                        graphics.drawImage(iconImage, centerX, y, 3);
                        extraSet.drawChars(graphics, infoLines[0].toCharArray(), centerX, y + (extraSet.getHeight() << 2), 3);
                        extraSet.drawChars(graphics, infoLines[1].toCharArray(), centerX, y + (extraSet.getHeight() << 2) + extraSet.getHeight(), 3);
                        centerSet.drawChars(graphics, headerText.toCharArray(), textRect.getCenterX(), textRect.getCenterY(), 3);
                        return;
                    case 5:
                        drawQuitPrompt(graphics);
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Fills the whole screen with one of two fixed RGB colors; true gives the color used on every
     * page but (1,3).
     */
    private static void clearScreen(Graphics graphics, boolean flag) {
        if (flag) {
            graphics.setColor(47245);
        } else {
            graphics.setColor(16205919);
        }
        graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
    }

    /**
     * Shared by (1,5) and (2,5). It draws the two option boxes labelled from infoLines, then the
     * wrapped prompt one font height per line, starting two tile heights above the first box's
     * center.
     */
    private void drawQuitPrompt(Graphics graphics) {
        clearScreen(graphics, true);
        int i;
        for (i = 0; i < optionCount; i++) {
            drawItemBox(graphics, optionRects[i], i == selectedOption);
            centerSet.drawChars(graphics, infoLines[i].toCharArray(), optionRects[i].getCenterX(), optionRects[i].getCenterY(), 3);
        }
        for (i = 0; i < lineCount; i++) {
            int lineOffset = i * centerSet.getHeight();
            centerSet.drawChars(graphics, textBlock.getLine(i).toCharArray(), optionRects[0].getCenterX(), optionRects[0].getCenterY() - (tileHeight << 1) + lineOffset, 3);
        }
    }

    /**
     * drawButtonNormal, drawButtonPressed and drawButtonState paint buttonSprite at a rect's
     * top-left corner with frame 0, 1, or 2 or 3. Because the sprite is shared, each one sets both
     * frame and position first.
     */
    private void drawButtonNormal(Graphics graphics, Rect rect) {
        buttonSprite.setFrame(0);
        buttonSprite.setPosition(rect.x, rect.y);
        buttonSprite.paint(graphics);
    }

    /**
     * The header text is centered on centerRect's x, one and a quarter tile heights above the
     * bottom edge.
     */
    private void drawTitleText(Graphics graphics) {
        centerSet.drawChars(graphics, headerText.toCharArray(), centerRect.getCenterX(), MainCanvas.height - tileHeight - (tileHeight >> 2), 3);
    }

    private void drawButtonPressed(Graphics graphics, Rect rect) {
        buttonSprite.setFrame(1);
        buttonSprite.setPosition(rect.x, rect.y);
        buttonSprite.paint(graphics);
    }

    private void drawButtonState(Graphics graphics, Rect rect, boolean flag) {
        if (flag) {
            buttonSprite.setFrame(2);
            buttonSprite.setPosition(rect.x, rect.y);
            buttonSprite.paint(graphics);
            return;
        }
        buttonSprite.setFrame(3);
        buttonSprite.setPosition(rect.x, rect.y);
        buttonSprite.paint(graphics);
    }

    /**
     * Positions come from tileRects and the sprite is chosen per tile from languageIndex, so
     * moving the selection needs only a repaint.
     */
    private void drawTiles(Graphics graphics) {
        for (int i = 0; i < 6; i++) {
            // The tile chosen by keys is drawn lit (language_on), the others unlit (language_off).
            Sprite tile = i == languageIndex ? digitSprite : ResourceLoader.sprites[5];
            tile.setFrame(frameIndices[i]);
            tile.setPosition(tileRects[i].x, tileRects[i].y);
            tile.paint(graphics);
        }
    }

    /**
     * Settings list: the soft buttons, the button image centered at y buttonOffset, and one box
     * per menuItems entry with the selected one lit.
     */
    private void drawMenuItems(Graphics graphics) {
        clearScreen(graphics, true);
        drawButtonState(graphics, rightButtonRect, true);
        drawButtonNormal(graphics, leftButtonRect);
        graphics.drawImage(buttonImage, centerX, buttonOffset, 3);
        yOffset = 0;
        for (int i = 0; i < itemCount; i++) {
            String menuItem = menuItems[i];
            // The sound row gets infoLines[0] appended when sound is on and infoLines[1] when it
            // is off; loadStateText fills both for (2,1).
            if (screenState == 2 && subState == 1 && i == 2) {
                menuItem = menuItem + " " + (GameSettings.soundOn ? infoLines[0] : infoLines[1]);
            }
            drawItemBox(graphics, itemRects[i], i == selectedItem);
            centerSet.drawChars(graphics, menuItem.toCharArray(), itemRects[i].getCenterX(), itemRects[i].getCenterY(), 3);
        }
    }

    /**
     * Tile frame 1 marks the selected box and frame 0 the rest; every list and the header box use
     * it.
     */
    private void drawItemBox(Graphics graphics, Rect rect, boolean flag) {
        if (flag) {
            tileSprite.setFrame(1);
            tileSprite.setPosition(rect.x, rect.y);
            tileSprite.paint(graphics);
            return;
        }
        tileSprite.setFrame(0);
        tileSprite.setPosition(rect.x, rect.y);
        tileSprite.paint(graphics);
    }

    /**
     * Draws the help text through a clip between top and bottom, shifted up by dragOffset. An up
     * or down arrow appears only when text lies beyond that side.
     */
    private void drawScrollList(Graphics graphics) {
        int top = popupCenterY - (popupHeight >> 1) + scrollSprite.getHeight() * 3;
        int bottom = popupCenterY + (popupHeight >> 1) - scrollSprite.getHeight() * 3;
        if (dragOffset > 0) {
            scrollSprite.setFrame(1);
            scrollSprite.setPosition((MainCanvas.width >> 1) - (scrollSprite.getWidth() >> 1), top - scrollSprite.getHeight() - (scrollSprite.getHeight() >> 1));
            // Transform 1 is Sprite.TRANS_MIRROR_ROT180 in MIDP, and both arrows set it before
            // painting.
            scrollSprite.setTransform(1);
            scrollSprite.paint(graphics);
        }
        if (dragOffset < dragLimit) {
            scrollSprite.setFrame(0);
            scrollSprite.setPosition((MainCanvas.width >> 1) - (scrollSprite.getWidth() >> 1), bottom + (scrollSprite.getHeight() >> 1));
            scrollSprite.setTransform(1);
            scrollSprite.paint(graphics);
        }
        // The clip limits lines to the visible band. It is set back to the full screen afterwards
        // so later drawing is not cut.
        graphics.setClip(0, top, MainCanvas.width, bottom - top);
        for (int i = 0; i < lineCount; i++) {
            int lineY;
            // A line is skipped when its top is at or above the popup's top edge or its bottom
            // reaches the bottom edge. Anchor 17 is Graphics.HCENTER | TOP, so lineY is the line's
            // top.
            if ((lineY = top + i * extraSet.getHeight() - dragOffset) > popupCenterY - (popupHeight >> 1) && lineY + extraSet.getHeight() < popupCenterY + (popupHeight >> 1)) {
                extraSet.drawChars(graphics, textBlock.getLine(i).toCharArray(), MainCanvas.width >> 1, lineY, 17);
            }
        }
        graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
    }

    // nine-part frame: frames 0-2 top row, 3-5 middle, 6-8 bottom
    private static void drawBorderedBox(Graphics graphics, Sprite sprite, int centerX, int centerY, int boxWidth, int boxHeight) {
        // Draws a nine-slice box. The height is raised to at least two tiles so the top and bottom
        // rows cannot overlap, but the width is not raised. With width 200 and 16-pixel tiles
        // there are (200 - 32) / 16 + 1 = 11 middle columns, at left + 16 through left + 176. The
        // right column at left + 184 overlaps the last of them.
        if (boxHeight < sprite.getHeight() << 1) {
            boxHeight = sprite.getHeight() << 1;
        }
        int left = centerX - (boxWidth >> 1);
        int top = centerY - (boxHeight >> 1);
        int columns = (boxWidth - (sprite.getWidth() << 1)) / sprite.getWidth() + 1;
        int rows = (boxHeight - (sprite.getHeight() << 1)) / sprite.getHeight() + 1;
        int curX = left;
        int curY = top;
        sprite.setFrame(0);
        sprite.setPosition(left, curY);
        sprite.paint(graphics);
        // Left edge: frame 0 at the top, frame 3 repeated rows times below it, and frame 6 on the
        // bottom row at top + boxHeight - tile height.
        for (int row = 0; row < rows; row++) {
            curY += sprite.getHeight();
            sprite.setFrame(3);
            sprite.setPosition(left, curY);
            sprite.paint(graphics);
        }
        int bottomY = top + boxHeight - sprite.getHeight();
        sprite.setFrame(6);
        sprite.setPosition(left, bottomY);
        sprite.paint(graphics);
        // Each middle column gets frame 1 on top, frame 4 below and frame 7 at the bottom. The
        // bottom frame is painted last, so it covers any middle row that runs into it.
        for (int column = 0; column < columns; column++) {
            curX += sprite.getWidth();
            int midY = top;
            sprite.setFrame(1);
            sprite.setPosition(curX, midY);
            sprite.paint(graphics);
            for (int row = 0; row < rows; row++) {
                midY += sprite.getHeight();
                sprite.setFrame(4);
                sprite.setPosition(curX, midY);
                sprite.paint(graphics);
            }
            int midBottomY = top + boxHeight - sprite.getHeight();
            sprite.setFrame(7);
            sprite.setPosition(curX, midBottomY);
            sprite.paint(graphics);
        }
        // The right edge mirrors the left with frames 2, 5 and 8, placed so it ends exactly at
        // left + boxWidth.
        int rightX = left + boxWidth - sprite.getWidth();
        int rightY = top;
        sprite.setFrame(2);
        sprite.setPosition(rightX, rightY);
        sprite.paint(graphics);
        for (int row = 0; row < rows; row++) {
            rightY += sprite.getHeight();
            sprite.setFrame(5);
            sprite.setPosition(rightX, rightY);
            sprite.paint(graphics);
        }
        int rightBottomY = top + boxHeight - sprite.getHeight();
        sprite.setFrame(8);
        sprite.setPosition(rightX, rightBottomY);
        sprite.paint(graphics);
    }

    /**
     * True only for points strictly inside the popup centered at half the width and popupCenterY;
     * points on the edges count as outside.
     */
    private boolean isInsidePopup(int x, int y) {
        if (x > (MainCanvas.width >> 1) - (popupWidth >> 1) && x < (MainCanvas.width >> 1) + (popupWidth >> 1) && y > popupCenterY - (popupHeight >> 1) && y < popupCenterY + (popupHeight >> 1)) {
            return true;
        }
        return false;
    }

    /**
     * Turns sound off in GameSettings and on the audio player without saving.
     */
    private static void muteSound() {
        GameSettings.soundOn = false;
        MainCanvas.audio.setEnabled(false);
    }

    /**
     * Flips soundOn and saves the new value. It then either re-enables the player and restarts
     * track 0, or mutes.
     */
    private static void toggleSound() {
        GameSettings.soundOn = !GameSettings.soundOn;
        GameSettings.save();
        if (GameSettings.soundOn) {
            GameSettings.soundOn = true;
            MainCanvas.audio.setEnabled(true);
            MainCanvas.audio.stopAll();
            // Calling stopAll before play(0, -1) starts track 0 on a stopped player; closing the
            // dialog uses the same call.
            MainCanvas.audio.play(0, -1);
            return;
        }
        muteSound();
    }

    /**
     * Reloads settings and returns to (0,0) without going through setState. The next tick
     * therefore reloads every resource and rebuilds the layout and game logic.
     */
    public final void reset() {
        GameSettings.load();
        screenState = 0;
        subState = 0;
    }

    /**
     * Opens the exit dialog unless still in startup. A game in (1,1) or (1,2) that is not finished
     * is first moved to (1,2), with selectedItem set to 2. Then infoLines and headerText take the
     * dialog's strings, and the close button restores them with loadStateText.
     */
    public final void openDialog() {
        if (screenState != 0) {
            MainCanvas.audio.stopAll();
            if (screenState == 1 && (subState == 2 || subState == 1)) {
                if (!gameLogic.isFinished()) {
                    selectedItem = 2;
                    setState(1, 2);
                }
            }
            dialogOpen = true;
            infoLines[0] = ResourceLoader.menus[0].getText(3);
            infoLines[1] = ResourceLoader.menus[0].getText(4);
            headerText = ResourceLoader.menus[0].getText(19);
            MainCanvas.audio.stopAll();
        }
    }

    /**
     * Outside startup, stops the audio and starts track 0 again, whatever the state.
     */
    public final void closeDialog() {
        if (screenState != 0) {
            MainCanvas.audio.stopAll();
            MainCanvas.audio.stopAll();
            if (screenState == 1 && (subState == 2 || subState == 0 || subState == 1 || subState == 3)) {
                MainCanvas.audio.play(0, -1);
            } else {
                MainCanvas.audio.play(0, -1);
            }
        }
    }

    /**
     * Every state change goes through here so the new state's strings are loaded. (0,2) also arms
     * the 3000 splash timer. (0,4) first applies the chosen language and loads menu 0, so the
     * sound question and every later page read the new language.
     */
    public final void setState(int state, int sub) {
        screenState = state;
        subState = sub;
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 2:
                        splashTimer = 3000;
                        loadStateText();
                        return;
                    case 4:
                        ResourceLoader.setLanguage(languageCodes[languageIndex]);
                        ResourceLoader.loadMenu(0);
                        loadStateText();
                        return;
                    default:
                        loadStateText();
                        return;
                }
        }
        loadStateText();
    }

    /**
     * Starts a drag only on the help page, and only when the press lands inside the popup.
     */
    public final void onPointerPressed(int x, int y) {
        if (screenState == 2 && subState == 2 && isInsidePopup(x, y)) {
            dragging = true;
        }
    }

    /**
     * Adds the vertical distance moved since MainCanvas.pointerY to dragSpeed, so dragging up by
     * 30 pixels adds 30 and scrolls toward the end. Leaving the popup ends the drag, but that last
     * move still counts.
     */
    public final void onPointerDragged(int x, int y) {
        if (screenState == 2 && subState == 2 && dragging) {
            if (!isInsidePopup(x, y)) {
                dragging = false;
            }
            dragSpeed += MainCanvas.pointerY - y;
            MainCanvas.pointerY = y;
        }
    }

    /**
     * Ends any help-page drag, then handles the tap by state. onKeyPressed also calls it with a
     * dialog button's center, so keys share the dialog logic.
     */
    public final void onPointerReleased(int x, int y) {
        if (screenState == 2 && subState == 2 && dragging) {
            dragging = false;
        }
        if (dialogOpen) {
            for (int i = 0; i < dialogButtonCount; i++) {
                if (dialogRects[i].contains(x, y)) {
                    selectedDialog = i;
                    switch (selectedDialog) {
                        case 0:
                            dialogOpen = false;
                            // Closing restores the strings the dialog replaced, then restarts
                            // track 0.
                            loadStateText();
                            MainCanvas.audio.stopAll();
                            if (screenState == 1 && (subState == 2 || subState == 0 || subState == 3)) {
                                MainCanvas.audio.play(0, -1);
                            } else {
                                MainCanvas.audio.play(0, -1);
                            }
                            dialogOpen = false;
                            break;
                        case 1:
                            GameMidlet.quit();
                            break;
                    }
                }
            }
            return;
        }
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 2:
                        // A tap cuts any remaining time above 100 down to 100, so the splash ends
                        // a few ticks later; a shorter timer is left alone.
                        if (splashTimer > 100) {
                            splashTimer = 100;
                            return;
                        }
                        break;
                    case 3:
                        // Picking a tile stores its index and goes to (0,4), where setState
                        // applies that language.
                        for (int i = 0; i < 6; i++) {
                            if (tileRects[i].contains(x, y)) {
                                languageIndex = i;
                                setState(0, 4);
                                return;
                            }
                        }
                        return;
                    case 4:
                        for (int i = 0; i < mainItemCount; i++) {
                            if (mainRects[i].contains(x, y)) {
                                selectedMain = i;
                                // Answer 0 turns sound on the same way the key path does, and
                                // answer 1 mutes without saving. Both enter the game at (1,0).
                                switch (selectedMain) {
                                    case 0:
                                        setState(1, 0);
                                        muteSound();
                                        toggleSound();
                                        break;
                                    case 1:
                                        muteSound();
                                        setState(1, 0);
                                        break;
                                }
                            }
                        }
                        return;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        // The right button opens the settings menu and the left one the quit
                        // prompt. A tap anywhere else moves to (1,1) and launches.
                        if (rightButtonRect.contains(x, y)) {
                            setState(2, 1);
                            return;
                        }
                        if (leftButtonRect.contains(x, y)) {
                            setState(1, 5);
                            return;
                        }
                        setState(1, 1);
                        gameLogic.launch();
                        return;
                    case 1:
                        if (rightButtonRect.contains(x, y)) {
                            setState(2, 1);
                            return;
                        }
                        // In (1,1), any tap outside the right button fires.
                        gameLogic.fire();
                        return;
                    case 2:
                        if (rightButtonRect.contains(x, y)) {
                            setState(2, 1);
                            return;
                        }
                        if (leftButtonRect.contains(x, y)) {
                            setState(1, 5);
                            return;
                        }
                        setState(1, 1);
                        gameLogic.launch();
                        return;
                    case 3:
                        // The right-button check has no return, so the center check also runs.
                        // Either one resets the game and goes to (1,2).
                        if (rightButtonRect.contains(x, y)) {
                            setState(1, 2);
                            gameLogic.reset();
                        }
                        if (centerRect.contains(x, y)) {
                            setState(1, 2);
                            gameLogic.reset();
                            return;
                        }
                        break;
                    case 5:
                        // Option 0 quits and option 1 goes back to (1,2); the two quit prompts
                        // differ only in where option 1 leads.
                        for (int i = 0; i < optionCount; i++) {
                            if (optionRects[i].contains(x, y)) {
                                selectedOption = i;
                                switch (selectedOption) {
                                    case 0:
                                        GameMidlet.quit();
                                        break;
                                    case 1:
                                        setState(1, 2);
                                        break;
                                }
                            }
                        }
                        return;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        // Picking a language from the menu applies it at once and returns to the
                        // menu list.
                        for (int i = 0; i < 6; i++) {
                            if (tileRects[i].contains(x, y)) {
                                languageIndex = i;
                                ResourceLoader.setLanguage(languageCodes[languageIndex]);
                                ResourceLoader.loadMenu(0);
                                setState(2, 1);
                                return;
                            }
                        }
                        return;
                    case 1:
                        // The soft-button checks do not return, so the same tap is also tested
                        // against the menu rows.
                        if (rightButtonRect.contains(x, y)) {
                            setState(1, 2);
                        }
                        if (leftButtonRect.contains(x, y)) {
                            setState(2, 5);
                        }
                        // Rows map as in the key handler, and a hit returns after acting.
                        for (int i = 0; i < itemCount; i++) {
                            if (itemRects[i].contains(x, y)) {
                                selectedItem = i;
                                switch (selectedItem) {
                                    case 0:
                                        setState(2, 0);
                                        return;
                                    case 1:
                                        setState(2, 2);
                                        return;
                                    case 2:
                                        toggleSound();
                                        return;
                                    case 3:
                                        setState(2, 3);
                                        break;
                                }
                                return;
                            }
                        }
                        return;
                    case 2:
                        if (rightButtonRect.contains(x, y)) {
                            setState(2, 1);
                            return;
                        }
                        break;
                    case 3:
                        if (rightButtonRect.contains(x, y)) {
                            setState(2, 1);
                            return;
                        }
                        break;
                    case 5:
                        for (int i = 0; i < optionCount; i++) {
                            if (optionRects[i].contains(x, y)) {
                                selectedOption = i;
                                switch (selectedOption) {
                                    case 0:
                                        GameMidlet.quit();
                                        break;
                                    case 1:
                                        setState(2, 1);
                                        break;
                                }
                            }
                        }
                        return;
                }
                break;
        }
    }

    /**
     * Selects new row in the menu (2, 1), wrapping around both ends.
     * @param dir - scroll direction, 1 down or -1 up
     */
    private void scrollRow(int dir) {
        // total stays 0 outside state 2, so it must be called from (2,1), where total is
        // itemCount. With 4 items, down from 3 gives (3 + 1) % 4 = 0 and up from 0 gives 3.
        int total = 0;

        switch (screenState) {
        case 2:
            total = itemCount;
            break;
        default:
            break;
        }
        /* Wrap around ends of items. */
        if (dir > 0) {
            selectedItem = (selectedItem + 1) % total;
        } else if (selectedItem > 0) {
            selectedItem--;
        }
        else {
            selectedItem = total - 1;
        }
    }

    /**
     * Selects new answer of the sound question (0, 4), depending on input.
     * @param dir - scroll direction, can be NEXT or PREVIOUS option
     */
    private void moveMainSelection(int dir) {
        // The bound is mainItemCount in state 0, where (0,4) calls it. With two answers, either
        // direction flips between 0 and 1.
        int total = 0;
        switch (screenState) {
        case 0:
            total = mainItemCount;
            break;
        default:
            break;
        }
        /* Wrap around ends of items. */
        if (dir > 0) {
            selectedMain = (selectedMain + 1) % total;
        } else if (selectedMain > 0) {
            selectedMain--;
        } else {
            selectedMain = total - 1;
        }
    }

    /**
     * Used by both quit prompts; with two options, each move flips between 0 and 1.
     */
    private void moveSubSelection(int dir) {
        int total = 0;
        switch (screenState) {
        case 1:
            total = optionCount;
            break;
        case 2:
            total = optionCount;
            break;
        default:
            break;
        }
        /* Wrap around ends of items. */
        if (dir > 0) {
            selectedOption = (selectedOption + 1) % total;
        } else if (selectedOption > 0) {
            selectedOption--;
        } else {
            selectedOption = total - 1;
        }
    }

    /**
     * Index layout matches tileRects: 0..2 run down the left column, 3..5 down the right. Up stops
     * at 0 and down wraps from 5 to 0. Right and left jump between columns on the same row and do
     * nothing from the column already reached.
     */
    private void moveTile(int dir) {
        /* Move tile selected by the user. */
        switch (dir) {
        // Example: from tile 4, right does nothing, left goes to 1 and down to 5, and down again
        // wraps to 0.
        case DIR_UP:
            if(languageIndex > 0)
                languageIndex--;
            break;
        case DIR_DOWN:
            if(languageIndex < 5)
                languageIndex++;
            else
                languageIndex = 0;
            break;
        case DIR_RIGHT:
            if(languageIndex < 3)
                languageIndex += 3;
            break;
        case DIR_LEFT:
            if(languageIndex > 2)
                languageIndex -= 3;
            break;
        default:
            break;

        }
    }

    /**
     * Handles key input, as onPointerReleased handles taps: arrows (or 2, 8, 4, 6) move the
     * choice, fire (or 5) and the left soft key take it, the right soft key opens the menu or goes
     * back.
     */
    public final void onKeyPressed(int key) {
        // While the dialog is open, up and down choose its button and fire or the left soft key
        // take it: button 0 closes it, button 1 quits, as a tap does.
        if (dialogOpen) {
            // Either arrow flips between the two buttons, since 1 - 0 = 1 and 1 - 1 = 0.
            if (KeyInput.isAction(UP) || KeyInput.isKeyDown(UP_NUM) || KeyInput.isAction(DOWN) || KeyInput.isKeyDown(DOWN_NUM)) {
                selectedDialog = 1 - selectedDialog;
            } else if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                // Sends a release at the chosen button's center, so the key and tap paths run the
                // same code.
                onPointerReleased(dialogRects[selectedDialog].getCenterX(), dialogRects[selectedDialog].getCenterY());
            }
            return;
        }
        /* Button pressing for every screen state differ. */
        switch (screenState) {
        case 0:
            switch (subState) {
            case 2: {
                /* Shorten logo splash screen on any key. */
                if (splashTimer > 100) {
                    splashTimer = 100;
                }

                break;
            }
            case 3: {
                // Same tile navigation as (2,0), but confirming only moves to (0,4), where
                // setState applies the language.
                if (KeyInput.isAction(UP) || KeyInput.isKeyDown(UP_NUM)) {
                    moveTile(DIR_UP);
                } else if (KeyInput.isAction(DOWN) || KeyInput.isKeyDown(DOWN_NUM)) {
                    moveTile(DIR_DOWN);
                } else if (KeyInput.isAction(RIGHT) || KeyInput.isKeyDown(RIGHT_NUM)) {
                    moveTile(DIR_RIGHT);
                } else if (KeyInput.isAction(LEFT) || KeyInput.isKeyDown(LEFT_NUM)) {
                    moveTile(DIR_LEFT);
                } else if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                    setState(0, 4);
                }
                break;
            }
            case 4: {
                /* Select corresponding menu options with suitable keys. */
                if (KeyInput.isAction(DOWN) || KeyInput.isKeyDown(DOWN_NUM)) {
                    moveMainSelection(1);
                } else if (KeyInput.isAction(UP) || KeyInput.isKeyDown(UP_NUM)) {
                    moveMainSelection(-1);
                } else if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                    switch (selectedMain) {
                    // muteSound() forces sound off first, so the toggle that follows always
                    // ends with sound on, saved, and track 0 playing.
                    case 0:
                        muteSound();
                        toggleSound();
                        setState(1, 0);
                        break;
                    case 1:
                        muteSound();
                        setState(1, 0);
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            default:
                break;
            }
            break;
        case 1:
            switch (subState) {
            case 0: {
                // These are separate ifs, not else-if, so a key matching more than one test runs
                // each matching action in turn.
                if (KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                    setState(1, 1);
                    gameLogic.launch();
                }

                if ( KeyInput.isRightSoftKey(key) || KeyInput.isAction(RIGHT) || KeyInput.isKeyDown(RIGHT_NUM)) {
                    setState(2, 1);
                }
                if ( KeyInput.isLeftSoftKey(key) || KeyInput.isAction(LEFT) || KeyInput.isKeyDown(LEFT_NUM) ) {
                    setState(1, 5);
                }
                break;
            }
            case 1: {
                // In (1,1) the left soft key also fires. The right side resets the game before
                // opening the menu, whereas a tap on the right button goes there without the
                // reset.
                if (  KeyInput.isLeftSoftKey(key) || KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                    gameLogic.fire();
                }

                if (KeyInput.isRightSoftKey(key) || KeyInput.isAction(RIGHT) || KeyInput.isKeyDown(RIGHT_NUM)) {
                    gameLogic.reset();
                    setState(2, 1);
                }

                break;
            }
            case 2: {
                if (KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                    gameLogic.launch();
                    setState(1, 1);
                }

                if ( KeyInput.isRightSoftKey(key) || KeyInput.isAction(RIGHT) || KeyInput.isKeyDown(RIGHT_NUM)) {
                    setState(2, 1);
                }
                if ( KeyInput.isLeftSoftKey(key) || KeyInput.isAction(LEFT) || KeyInput.isKeyDown(LEFT_NUM) ) {
                    setState(1, 5);
                }
                break;
            }
            case 3: {
                // Confirm and right both reset and return to (1,2); taps do the same through the
                // right button or centerRect.
                if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                    gameLogic.reset();
                    setState(1, 2);
                }

                if (KeyInput.isRightSoftKey(key) || KeyInput.isAction(RIGHT) || KeyInput.isKeyDown(RIGHT_NUM)) {
                    gameLogic.reset();
                    setState(1, 2);
                }
                break;
            }
            case 5: {
                /* Exit confirmation. */
                if (KeyInput.isAction(DOWN) || KeyInput.isKeyDown(DOWN_NUM)) {
                    moveSubSelection(1);
                } else if (KeyInput.isAction(UP) || KeyInput.isKeyDown(UP_NUM)) {
                    moveSubSelection(-1) ;
                } else if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                    switch (selectedOption) {
                    case 0:
                        GameMidlet.quit();
                        break;
                    case 1:
                        setState(1, 2);
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            default :
                break;
            }
            break;

        case 2:
            switch (subState) {
            case 0: {
                if (KeyInput.isAction(UP) || KeyInput.isKeyDown(UP_NUM)) {
                    moveTile(DIR_UP);
                } else if (KeyInput.isAction(DOWN) || KeyInput.isKeyDown(DOWN_NUM)) {
                    moveTile(DIR_DOWN);
                } else if (KeyInput.isAction(RIGHT) || KeyInput.isKeyDown(RIGHT_NUM)) {
                    moveTile(DIR_RIGHT);
                } else if (KeyInput.isAction(LEFT) || KeyInput.isKeyDown(LEFT_NUM)) {
                    moveTile(DIR_LEFT);
                } else if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                    // The language is applied before setState, so loadStateText reads the menu
                    // strings in the new language.
                    ResourceLoader.setLanguage(languageCodes[languageIndex]);
                    ResourceLoader.loadMenu(0);
                    setState(2, 1);
                }
                break;
            }
            case 1 : {
                if (KeyInput.isAction(DOWN) || KeyInput.isKeyDown(DOWN_NUM)) {
                    scrollRow(1);
                } else if (KeyInput.isAction(UP) || KeyInput.isKeyDown(UP_NUM)) {
                    scrollRow(-1);
                } else {
                    // Reached only when the key is neither up nor down: soft keys and side arrows
                    // leave the list, and fire acts on the selected row.
                    if (KeyInput.isRightSoftKey(key) || KeyInput.isAction(RIGHT) || KeyInput.isKeyDown(RIGHT_NUM)) {
                        setState(1, 2);
                    }
                    if (  KeyInput.isLeftSoftKey(key) || KeyInput.isAction(LEFT) || KeyInput.isKeyDown(LEFT_NUM)) {
                        setState(2, 5);
                    }
                    if(KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)){
                        // selectedItem indexes menuItems: 0 opens the language tiles, 1 the help
                        // text, 2 toggles sound in place, and 3 opens the about screen.
                        switch (selectedItem) {
                        case 0:
                            setState(2, 0);
                            break;
                        case 1:
                            setState(2, 2);
                            break;
                        case 2:
                            toggleSound();
                            break;
                        case 3:
                            setState(2, 3);
                            break;
                        default:
                            break;
                        }
                    }
                }
                break;
            }
            case 2:
            case 3: {
                // The help and about pages close only from the right side; help scrolling keys are
                // read in tick.
                if (KeyInput.isRightSoftKey(key) || KeyInput.isAction(RIGHT) || KeyInput.isKeyDown(RIGHT_NUM)) {
                    setState(2, 1);
                }
                break;
            }
            case 5: {
                /* Exit confirmation. */
                if (KeyInput.isAction(DOWN) || KeyInput.isKeyDown(DOWN_NUM)) {
                    moveSubSelection(1);
                } else if (KeyInput.isAction(UP) || KeyInput.isKeyDown(UP_NUM)) {
                    moveSubSelection(-1);
                } else if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(FIRE) || KeyInput.isKeyDown(FIRE_NUM)) {
                    switch (selectedOption) {
                    case 0:
                        GameMidlet.quit();
                        break;
                    case 1:
                        setState(2, 1);
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Directions understood by moveTile.
     */
    private static final int DIR_UP = 0, DIR_DOWN = 1;
    private static final int DIR_RIGHT = 2, DIR_LEFT = 3;

    /**
     * Key codes of keypad digits 2, 8, 6, 4 and 5, the same values as Canvas.KEY_NUM2 and its
     * siblings in MIDP, tested through KeyInput.isKeyDown.
     */
    private static final int UP_NUM = 50, DOWN_NUM = 56, RIGHT_NUM = 54;
    private static final int LEFT_NUM = 52, FIRE_NUM = 53;
    /**
     * Values passed to KeyInput.isAction for the arrow and fire directions.
     */
    private static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4, FIRE = 5;
}
