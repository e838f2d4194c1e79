/*
 * Runs the startup and main-menu screen as a two-level state machine. State 0 loads fonts, images
 * and sprites, sizes the layout for the screen, shows a timed title, a six-icon language choice
 * and a sound prompt. State 1 runs the four-item menu with its scrolling text page,
 * name-and-version page and confirmation prompts. Every page change goes through changeState,
 * which only records the target; update then waits out a short timer and the soft-key panels'
 * slide-out before it switches page, prepares the page text or, for a start request, hands the
 * canvas to a new RouletteGame. paint draws whatever page the state fields and the layout computed
 * by update describe, and the key and pointer handlers map soft keys, number keys and taps onto
 * the same page changes.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.GameMidlet;
import sk.minotra.MenuLayout;
import sk.minotra.Options;
import sk.minotra.roulette.GameCanvas;
import sk.minotra.roulette.ResourceManager;
import sk.minotra.roulette.RouletteGame;
import sk.minotra.text.BitmapFont;
import sk.minotra.util.KeyInput;
import sk.minotra.ui.Rect;
import sk.minotra.util.TextWrapper;

/**
 * State 0 covers startup: sub-state 0 loads resources, 1 computes the layout, 2 shows the title
 * until splashTimer runs out, 3 picks one of six language icons and 4 asks about sound. State 1 is
 * the menu: 0 the item list, 1 the scrolling text page, 2 the name-and-version page, 3 the quit
 * prompt, and 4 and 5 the two prompts shown before a new game. A start request records state -1 as
 * its target, but update hands over to RouletteGame instead of applying it.
 */
public final class MainMenuScreen implements Tickable
{
    /**
     * Checked for visibility on every tick, asked to repaint after each tick, and finally given
     * the RouletteGame screen.
     */
    private GameCanvas canvas;
    /**
     * smallFont draws all body text and the menu labels when no large font exists; largeFont is
     * loaded only when the small font is taller than 10 pixels and otherwise stays null.
     */
    private BitmapFont smallFont;
    private BitmapFont largeFont;
    private Image titleImage;
    private Image logoImage;
    private Image leftSoftKeyImage;
    private Image rightSoftKeyImage;
    /**
     * Drawn for the right panel on menu sub-states 0, 1 and 2; rightSoftKeyImage is used on the
     * sound prompt and on menu sub-states 3 to 5.
     */
    private Image rightSoftKeyAltImage;
    /**
     * Background drawn centered behind the sound prompt and every menu page; the other startup
     * pages get a black fill instead.
     */
    private Image splashImage;
    private Image itemImage;
    /**
     * Drawn for the first menu item only, whatever menuIndex is; the current selection is shown by
     * the sideways wobble of animOffset.
     */
    private Image selectedItemImage;
    private Sprite iconSprite;
    private Sprite scrollArrowSprite;
    /**
     * Frame 0 is drawn above the text window when it can scroll up, frame 1 below it when it can
     * scroll down.
     */
    private TextWrapper textPager;
    /**
     * Draw and hit boxes of the four menu items, top to bottom, built on the move from startup
     * into the menu list.
     */
    private Rect[] itemRects;
    /**
     * Index 0 is the box above the text window, index 1 the box below it; both are set during the
     * menu layout step.
     */
    private Rect[] scrollArrowRects = new Rect[2];
    /**
     * Region between the logo and the soft-key strip; its center gives textCenterY, and the
     * scrolling page restores it from textAreaTop, textAreaHeight and textAreaWidth before
     * wrapping its text.
     */
    private Rect textArea;
    /**
     * Set while loading, layout or wrapping runs; update skips its whole body while it is set, and
     * paint skips the scrolling page.
     */
    private boolean busy = false;
    /**
     * True from changeState until update applies the target page; while it is set the panels are
     * not marked shown, taps are ignored and further changeState calls are dropped.
     */
    private boolean inTransition = false;
    /**
     * Makes the next finished transition replace this screen with a RouletteGame instead of
     * applying nextState.
     */
    private boolean pendingNextScreen = false;
    private boolean wasInterrupted = false;
    /**
     * "Shown" means a panel was drawn after the last transition and should slide in; "moving"
     * means it is sliding out toward panelTargetX. update waits until all four flags are false
     * before it switches page.
     */
    private boolean leftPanelShown = false;
    private boolean leftPanelMoving = false;
    private boolean rightPanelShown = false;
    private boolean rightPanelMoving = false;
    private int state = 0;
    private int subState = 0;
    /**
     * Target page recorded by changeState and applied only when the transition finishes.
     */
    private int nextState = 0;
    private int nextSubState = 0;
    /**
     * Selected menu item, 0 to 3; keys wrap it at both ends.
     */
    private int menuIndex = 0;
    /**
     * Vertical center of textArea; the menu stack, wrapped prompt text and the name-and-version
     * block are all centered on it.
     */
    private int textCenterY = 0;
    /**
     * Size of each soft-key panel box: one and a half times the left soft-key image width and
     * twice its height.
     */
    private int buttonWidth = 0;
    private int buttonHeight = 0;
    /**
     * Pixels a panel moves per tick; chosen once by screen size, from 10 on the smallest screens
     * up to 15 on 480x800 and larger.
     */
    private int slideStep = 0;
    /**
     * animStep is computed once as screenWidth/120 (at least 1); animOffset swings between minus
     * and plus twice that, and animDirection gives the current sign of the swing.
     */
    private int animStep = 0;
    private int animDirection = 1;
    private int animOffset = 0;
    /**
     * How far each panel is pushed off screen: 0 means fully visible and panelTargetX, set equal
     * to buttonWidth, means fully hidden.
     */
    private int leftPanelX = 0;
    private int rightPanelX = 0;
    private int panelTargetX = 0;
    /**
     * Top of the logo, picked per screen size as a fraction of the logo height; the text area
     * starts just below the logo.
     */
    private int logoY = 0;
    /**
     * Saved copies of the text area used by the scrolling page. textClipTop and textClipHeight
     * bound the window between the two scroll arrows in which lines are visible.
     */
    private int textAreaTop;
    private int textClipTop;
    private int textAreaHeight;
    private int textClipHeight;
    private int textAreaWidth;
    private int panelWidth;
    /**
     * Pixels the scrolling text is moved up, kept within 0 and textScrollMax. textScrollMax is the
     * wrapped height minus the clip height, so it is zero or negative when the text fits.
     */
    private int textScrollOffset = 0;
    private int textScrollMax = 0;
    /**
     * Number of wrapped lines to draw, taken as the wrapped text height divided by the font
     * height.
     */
    private int lineCount = 0;
    /**
     * Counts down from 3000 by each tick's deltaTime while the title shows; a key or tap cuts it
     * to 100.
     */
    private int splashTimer;
    private String newGameLabel;
    private String helpLabel;
    private String continueLabel;
    private String soundOnLabel;
    private String soundOffLabel;
    /**
     * Labels in menu order: newGameLabel, continueLabel, the current sound label and helpLabel;
     * slot 2 is swapped between the two sound labels by enableSound and disableSound.
     */
    private String[] menuItems;
    /**
     * Text of table entry 19, wrapped into the shared textPager when showMessage opens the dialog.
     */
    private String messageText;
    /**
     * While true, update only animates the panels, and only the left soft key or a tap on the left
     * panel is handled.
     */
    private boolean dialogOpen = false;
    /** A drag that began in the help text scrolls it. */
    private boolean dragging = false;
    /**
     * When true at construction, layout jumps straight to the menu and skips the title, language
     * and sound pages; no intro delay is set in that case.
     */
    private boolean firstRun = false;
    /**
     * Ticks during which a pending transition is held back; it is set to 10 after loading when
     * firstRun is false, so the layout step starts ten ticks later.
     */
    private int introDelay = 0;
    /**
     * Set only inside changeState, so a nested call made while that method is recording a target
     * returns without effect.
     */
    private boolean transitionLock = false;
    /**
     * Ticks left before a transition may finish: 1 when leaving a startup page and 5 when leaving
     * a menu page.
     */
    private int transitionTimer = 0;

    /**
     * Only stores its arguments; all resources are loaded by the first update ticks, not here.
     */
    public MainMenuScreen(GameCanvas newCanvas, boolean isFirstRun)
    {
        canvas = newCanvas;
        firstRun = isFirstRun;
    }

    /**
     * One tick. Nothing happens while the canvas is hidden, and only the panels move while the
     * dialog is open. Otherwise a pending transition is advanced first: the intro delay, then the
     * timer, then the panel slide-out, then the switch. After that the current page's per-tick
     * work runs, followed by a repaint.
     */
    public final void update(long deltaTime)
    {
        if (canvas.isHidden())
        {
            return;
        }
        if (dialogOpen)
        {
            animateSlide();
            canvas.repaint();
            return;
        }
        else if (!busy)
        {
            if (introDelay > 0)
            {
                introDelay--;
            }
            else if (inTransition)
            {
                if (transitionTimer > 0)
                {
                    // One count per tick, so a change away from a menu page takes at least five
                    // ticks plus the time the panels need to slide out.
                    transitionTimer--;
                }
                else if (leftPanelShown || rightPanelShown || leftPanelMoving || rightPanelMoving)
                {
                    // wait until the soft-key panels have finished sliding
                }
                else if (pendingNextScreen)
                {
                    // Hands the canvas to a new game screen built on it; this screen's remaining
                    // state is not applied.
                    canvas.setScreen(new RouletteGame(canvas));
                    canvas.repaint();
                }
                else
                {
                    // Requests a garbage collection before the page setup below allocates new
                    // rectangles and wrapped text.
                    System.gc();
                    // The menu layout is built only on the move from startup into the menu list.
                    // It needs the images from sub-state 0 and textArea and textCenterY from
                    // sub-state 1, so it cannot run earlier.
                    if (state == 0 && nextState == 1 && nextSubState == 0)
                    {
                        if (!busy)
                        {
                            // lay out the main menu buttons and the scroll arrows
                            busy = true;
                            System.gc();
                            int normalItemWidth = itemImage.getWidth();
                            int normalItemHeight = itemImage.getHeight();
                            int normalItemX = (GameCanvas.screenWidth >> 1) - (normalItemWidth >> 1);
                            int selectedItemWidth = selectedItemImage.getWidth();
                            int selectedItemHeight = selectedItemImage.getHeight();
                            int selectedItemX = (GameCanvas.screenWidth >> 1) - (selectedItemWidth >> 1);
                            // The default gap between items is a third of the normal item height,
                            // and the chain below adjusts it by screen size. Example: an item
                            // height of 40 gives 13 by default, 25 (20+5) on 480x800 and up, and
                            // 15 (20-5) on 360x640.
                            int padding = normalItemHeight / 3;

                            if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 800)
                            {
                                padding = (normalItemHeight >> 1) + (normalItemHeight >> 3);
                            }
                            else if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640)
                            {
                                padding = (normalItemHeight >> 1) - (normalItemHeight >> 3);
                            }
                            else if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480)
                            {
                                if (GameCanvas.screenWidth == 640 && GameCanvas.screenHeight == 480)
                                {
                                    padding = normalItemHeight / 3;
                                }
                                else
                                {
                                    padding = (normalItemHeight >> 1) - (normalItemHeight >> 3);
                                }
                            }
                            else if (smallFont.getHeight() <= 10)
                            {
                                if (GameCanvas.screenHeight < 220)
                                {
                                    padding = (normalItemHeight >> 1) - (normalItemHeight >> 3);
                                }
                                else
                                {
                                    padding = normalItemHeight >> 1;
                                }
                            }
                            else if (GameCanvas.screenHeight >= 400)
                            {
                                padding = normalItemHeight >> 1;
                            }
                            else
                            {
                                // Heights from 321 to 399 match neither test and keep the default
                                // third.
                                if (GameCanvas.screenHeight < 320)
                                {
                                    padding = normalItemHeight >> 2;
                                }
                                else if (GameCanvas.screenHeight == 320)
                                {
                                    padding = normalItemHeight >> 2;
                                }
                            }

                            // Centers a stack of one large item, three normal items and three gaps
                            // on textCenterY. Example: normal 40, large 48 and padding 13 give
                            // 120+39+48 = 207, half of that is 103, so with textCenterY 200 the
                            // first item starts at 97 before the per-screen lift below.
                            int itemY = normalItemHeight * 3 + padding * 3 + selectedItemHeight;
                            itemY = itemY >> 1;
                            itemY = textCenterY - itemY;

                            // Some screens lift the whole stack by a quarter or an eighth of a
                            // normal item height.
                            if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640)
                            {
                                itemY -= normalItemHeight >> 2;
                            }
                            else
                            {
                                if (smallFont.getHeight() <= 10)
                                {
                                    if (GameCanvas.screenHeight >= 224 && GameCanvas.screenHeight <= 240)
                                    {
                                        itemY -= normalItemHeight >> 2;
                                    }
                                    else
                                    {
                                        itemY -= normalItemHeight >> 3;
                                    }
                                }
                                else if (GameCanvas.screenWidth == 640 && GameCanvas.screenHeight == 480)
                                {
                                    itemY -= normalItemHeight >> 2;
                                }
                                else if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 360)
                                {
                                    itemY -= normalItemHeight >> 2;
                                }
                                else if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 320)
                                {
                                    itemY -= normalItemHeight >> 3;
                                }
                            }

                            // Item 0 takes the large image size and the others the normal size;
                            // each box is centered horizontally and starts one item height plus
                            // padding below the previous one.
                            itemRects = new Rect[4];
                            for (int i = 0; i < 4; i++)
                            {
                                if (i == 0)
                                {
                                    itemRects[i] = new Rect(selectedItemX, itemY, selectedItemWidth, selectedItemHeight);
                                    itemY += selectedItemHeight + padding;
                                }
                                else
                                {
                                    itemRects[i] = new Rect(normalItemX, itemY, normalItemWidth, normalItemHeight);
                                    itemY += normalItemHeight + padding;
                                }
                            }

                            textAreaTop = textArea.y;
                            textAreaHeight = textArea.height;

                            // The gap between an arrow and the text window equals the arrow
                            // height, with a floor of 1 so an empty sprite still separates them.
                            int arrowGap = scrollArrowSprite.getHeight();
                            if (arrowGap < 1)
                            {
                                arrowGap = 1;
                            }
                            // The clip window is the text area minus two arrows and four gaps,
                            // centered vertically. Example: area height 200 and arrow height 10
                            // (so the gap is also 10) give 200-20-40 = 140, starting 30 below the
                            // area top.
                            textClipHeight = textAreaHeight - (scrollArrowSprite.getHeight() << 1) - (arrowGap << 2);
                            textClipTop = textAreaTop + (textAreaHeight >> 1) - (textClipHeight >> 1);
                            textAreaWidth = panelWidth;

                            // Trims the window by part of a font line, bracketed by screen size;
                            // only heights below 320 in the last group add half a line instead.
                            // textClipTop is already fixed, so every trim shortens the window at
                            // the bottom only.
                            if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 800)
                            {
                                textClipHeight -= (smallFont.getHeight() >> 1) + (smallFont.getHeight() >> 2);
                            }
                            else if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640)
                            {
                                // Heights in this bracket are already at least 640, so only widths
                                // below 480 take the full-line cut.
                                if (GameCanvas.screenWidth < 480 || GameCanvas.screenHeight < 640)
                                {
                                    textClipHeight -= smallFont.getHeight();
                                }
                            }
                            else if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480)
                            {
                                textClipHeight -= smallFont.getHeight() >> 2;
                            }
                            else if (smallFont.getHeight() <= 10)
                            {
                                if (GameCanvas.screenWidth >= 320)
                                {
                                    textClipHeight -= (smallFont.getHeight() >> 1) + (smallFont.getHeight() >> 2);
                                }
                                else if (GameCanvas.screenHeight >= 287)
                                {
                                    textClipHeight -= smallFont.getHeight();
                                }
                                else if (GameCanvas.screenHeight >= 220)
                                {
                                    textClipHeight -= smallFont.getHeight() >> 1;
                                }
                            }
                            else if (GameCanvas.screenWidth != 352 || GameCanvas.screenHeight != 416)
                            {
                                if (GameCanvas.screenHeight >= 432)
                                {
                                    textClipHeight -= smallFont.getHeight() >> 1;
                                }
                                else if (GameCanvas.screenHeight < 320)
                                {
                                    textClipHeight += smallFont.getHeight() >> 1;
                                }
                            }

                            // Both arrows are centered horizontally, one gap above and one gap
                            // below the final clip window. With the untrimmed example above they
                            // sit 10 and 180 below the area top; a trim moves the lower arrow up
                            // with the window.
                            int arrowX = (GameCanvas.screenWidth >> 1) - (scrollArrowSprite.getWidth() >> 1);

                            int arrowY = textClipTop - scrollArrowSprite.getHeight() - arrowGap;
                            scrollArrowRects[0] = new Rect(arrowX, arrowY, scrollArrowSprite.getWidth(), scrollArrowSprite.getHeight());

                            arrowY = textClipTop + textClipHeight + arrowGap;
                            scrollArrowRects[1] = new Rect(arrowX, arrowY, scrollArrowSprite.getWidth(), scrollArrowSprite.getHeight());

                            // Applies the stored sound choice now that the menu labels exist; both
                            // calls save the options and rewrite menu item 2. With sound on,
                            // everything is stopped and track 0 is started with argument -1.
                            if (Options.soundOn)
                            {
                                enableSound();
                                GameCanvas.sound.stopAll();
                                GameCanvas.sound.play(0, -1);
                            }
                            else
                            {
                                disableSound();
                            }

                            busy = false;
                        }
                    }
                    // The switch itself: from here the target page is current. Entering the title
                    // starts its 3000 countdown, and entering the sound prompt loads the string
                    // table for the selected language icon.
                    state = nextState;
                    subState = nextSubState;
                    switch (state)
                    {
                        case 0:
                            switch (subState)
                            {
                                case 2:
                                    splashTimer = 3000;
                                    break;
                                case 4:
                                    loadMenuLabels();
                                    break;
                                default:
                                    break;
                            }
                        default:
                            break;
                    }
                    // Wraps the new page's text before inTransition clears, so the first paint of
                    // the page already has its lines.
                    prepareText();
                    inTransition = false;
                }
            }
            // Panels move on every tick, transitions included, which is what lets the slide-out
            // finish and the transition complete.
            animateSlide();
            switch (state)
            {
                case 0:
                    switch (subState)
                    {
                        case 0:
                            // The !inTransition test keeps loading from running again while the
                            // move to the layout step is pending.
                            if (!inTransition && !busy)
                            {
                                busy = true;
                                ResourceManager.loadFonts(new int[]{0, 2, 3, 4});
                                smallFont = ResourceManager.fonts[0];
                                // A small font of 10 pixels or less marks the small-screen layouts
                                // throughout this class; those devices get no large font.
                                if (smallFont.getHeight() > 10)
                                {
                                    ResourceManager.loadFont(1);
                                    largeFont = ResourceManager.fonts[1];
                                }
                                // Loads the image set in one call; the fields below keep the
                                // entries this class draws.
                                ResourceManager.loadImages(new int[]{1, 2, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 104, 105, 106, 107, 30, 32, 34, 36, 38, 40, 42, 44, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103});
                                titleImage = ResourceManager.images[1];
                                logoImage = ResourceManager.images[2];
                                leftSoftKeyImage = ResourceManager.images[4];
                                rightSoftKeyImage = ResourceManager.images[5];
                                rightSoftKeyAltImage = ResourceManager.images[6];
                                splashImage = ResourceManager.images[9];
                                itemImage = ResourceManager.images[14];
                                selectedItemImage = ResourceManager.images[15];
                                ResourceManager.loadImage(108);
                                ResourceManager.loadImage(3);
                                ResourceManager.loadSprites(new int[]{0, 1, 2, 3});
                                iconSprite = ResourceManager.sprites[0];
                                scrollArrowSprite = ResourceManager.sprites[1];
                                // Queues the layout step; since state is still 0, the transition
                                // timer is a single tick.
                                changeState(0, 1);
                                if (!firstRun)
                                {
                                    introDelay = 10;
                                }
                                busy = false;
                            }
                            break;
                        case 1:
                            if (!inTransition && !busy)
                            {
                                busy = true;

                                // Lays out six icons in two columns with three equal horizontal
                                // gaps. Example: width 240 and 80-pixel icons give (240-160)/3 =
                                // 26, so the columns start at 26 and 132.
                                int iconMarginX = (GameCanvas.screenWidth - (iconSprite.getWidth() << 1)) / 3;
                                // Four equal vertical gaps around three rows, leaving twice the
                                // left soft-key height free at the bottom for the panel strip.
                                // Example: height 320, soft key 20 and icon 60 give (320-40-180)/4
                                // = 25, so the rows start at 25, 110 and 195.
                                int iconMarginY = (GameCanvas.screenHeight - (leftSoftKeyImage.getHeight() << 1) - (iconSprite.getHeight() * 3)) / 4;
                                int rectIndex = 0;

                                int row = 0;
                                while (row < 3)
                                {
                                    int rowY = iconMarginY + row * (iconSprite.getHeight() + iconMarginY);
                                    // Icons are numbered row by row, left then right, so icon i
                                    // sits in row i/2 and column i%2; moveLayoutSelection relies
                                    // on this order.
                                    MenuLayout.iconRects[rectIndex] = new Rect(iconMarginX, rowY, iconSprite.getWidth(), iconSprite.getHeight());
                                    int secondColumnX = iconMarginX << 1;
                                    secondColumnX += iconSprite.getWidth();
                                    MenuLayout.iconRects[rectIndex + 1] = new Rect(secondColumnX, rowY, iconSprite.getWidth(), iconSprite.getHeight());
                                    rectIndex += 2;
                                    row++;
                                }
                                buttonWidth = leftSoftKeyImage.getWidth() + (leftSoftKeyImage.getWidth() >> 1);
                                buttonHeight = leftSoftKeyImage.getHeight() << 1;

                                // The slide step is chosen only on the first layout and kept
                                // afterwards.
                                if (slideStep == 0)
                                {
                                    if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 800)
                                    {
                                        slideStep = 15;
                                    }
                                    else if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640)
                                    {
                                        slideStep = 14;
                                    }
                                    else if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480)
                                    {
                                        slideStep = 13;
                                    }
                                    else if (GameCanvas.screenWidth >= 240 && GameCanvas.screenHeight >= 260)
                                    {
                                        slideStep = 12;
                                    }
                                    else if (GameCanvas.screenWidth >= 176 && GameCanvas.screenHeight >= 220)
                                    {
                                        slideStep = 11;
                                    }
                                    else
                                    {
                                        slideStep = 10;
                                    }
                                }

                                // Both panels start fully hidden, so the first paint of the next
                                // page marks them shown and they slide in.
                                panelTargetX = buttonWidth;
                                leftPanelX = panelTargetX;
                                rightPanelX = panelTargetX;
                                leftPanelShown = false;
                                leftPanelMoving = false;
                                rightPanelShown = false;
                                rightPanelMoving = false;

                                // Each branch sets the logo top to a fraction of the logo height.
                                // Example: a 64-pixel logo on a 240x320 screen with a font over 10
                                // pixels reaches the 240x320 branch and gets 16-4 = 12.
                                if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 800)
                                {
                                    logoY = (logoImage.getHeight() >> 1) - (logoImage.getHeight() >> 4);
                                }
                                else if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640)
                                {
                                    if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 696)
                                    {
                                        logoY = (logoImage.getHeight() >> 1) + (logoImage.getHeight() >> 4);
                                    }
                                    else if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 640)
                                    {
                                        logoY = (logoImage.getHeight() >> 1) - (logoImage.getHeight() >> 3) - (logoImage.getHeight() >> 5);
                                    }
                                    else
                                    {
                                        logoY = (logoImage.getHeight() >> 1) + (logoImage.getHeight() >> 5);
                                    }
                                }
                                else if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480)
                                {
                                    if (GameCanvas.screenWidth == 640 && GameCanvas.screenHeight == 480)
                                    {
                                        logoY = logoImage.getHeight() >> 2;
                                    }
                                    else if (GameCanvas.screenWidth == 360 && GameCanvas.screenHeight == 480)
                                    {
                                        logoY = (logoImage.getHeight() >> 2) - (logoImage.getHeight() >> 5);
                                    }
                                    else
                                    {
                                        logoY = (logoImage.getHeight() >> 1) - (logoImage.getHeight() >> 4) - (logoImage.getHeight() >> 5);
                                    }
                                }
                                else if (smallFont.getHeight() <= 10)
                                {
                                    if (GameCanvas.screenHeight < 220)
                                    {
                                        if (GameCanvas.screenWidth < 208)
                                        {
                                            logoY = (logoImage.getHeight() >> 3) - (logoImage.getHeight() >> 4);
                                        }
                                        else
                                        {
                                            logoY = logoImage.getHeight() >> 3;
                                        }
                                    }
                                    else if (GameCanvas.screenHeight < 240)
                                    {
                                        logoY = logoImage.getHeight() >> 3;
                                    }
                                    else if (GameCanvas.screenHeight < 260)
                                    {
                                        logoY = (logoImage.getHeight() >> 3) + (logoImage.getHeight() >> 4);
                                    }
                                    else if (GameCanvas.screenHeight < 287)
                                    {
                                        logoY = logoImage.getHeight() >> 3;
                                    }
                                    else
                                    {
                                        logoY = logoImage.getHeight() >> 2;
                                    }
                                }
                                else if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 360)
                                {
                                    logoY = logoImage.getHeight() >> 4;
                                }
                                else if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 320)
                                {
                                    logoY = logoImage.getHeight() >> 5;
                                }
                                else if (GameCanvas.screenWidth == 360 && GameCanvas.screenHeight == 400)
                                {
                                    logoY = (logoImage.getHeight() >> 2) - (logoImage.getHeight() >> 4);
                                }
                                else if (GameCanvas.screenWidth == 352 && GameCanvas.screenHeight == 416)
                                {
                                    logoY = logoImage.getHeight() >> 2;
                                }
                                else if (GameCanvas.screenWidth == 240 && GameCanvas.screenHeight == 432)
                                {
                                    logoY = (logoImage.getHeight() >> 2) - (logoImage.getHeight() >> 4);
                                }
                                else if (GameCanvas.screenWidth == 240 && GameCanvas.screenHeight == 400)
                                {
                                    logoY = logoImage.getHeight() >> 4;
                                }
                                else if (GameCanvas.screenWidth == 240 && GameCanvas.screenHeight == 348)
                                {
                                    logoY = logoImage.getHeight() >> 4;
                                }
                                else if (GameCanvas.screenWidth == 240 && GameCanvas.screenHeight == 320)
                                {
                                    logoY = (logoImage.getHeight() >> 2) - (logoImage.getHeight() >> 4);
                                }
                                else
                                {
                                    logoY = (logoImage.getHeight() >> 3) - (logoImage.getHeight() >> 5);
                                }

                                // The text area runs from just under the logo down to the top of
                                // the soft-key strip.
                                int areaTop = logoY + logoImage.getHeight();
                                int areaBottomMargin = buttonHeight;

                                // Width is the screen minus one and a half panel widths, with
                                // extra cuts on some screens. Example: screen 240 and buttonWidth
                                // 60 give 240-90 = 150.
                                panelWidth = GameCanvas.screenWidth - (buttonWidth + (buttonWidth >> 1));
                                if (smallFont.getHeight() <= 10)
                                {
                                    if (GameCanvas.screenWidth >= 320)
                                    {
                                        panelWidth -= buttonWidth >> 1;
                                    }
                                }
                                else if (GameCanvas.screenWidth == 480 && (GameCanvas.screenHeight == 640 || GameCanvas.screenHeight == 696))
                                {
                                    panelWidth -= buttonWidth >> 1;
                                }
                                else if (GameCanvas.screenWidth == 480 && (GameCanvas.screenHeight == 320 || GameCanvas.screenHeight == 360))
                                {
                                    panelWidth -= buttonWidth;
                                }

                                int areaHeight = GameCanvas.screenHeight - areaTop - areaBottomMargin;

                                // Centered horizontally; with the width of 150 from the example
                                // above it starts at x 45.
                                textArea = new Rect((GameCanvas.screenWidth >> 1) - (panelWidth >> 1), areaTop, panelWidth, areaHeight);
                                // Some exact screen sizes shorten the area further by part of a
                                // panel height.
                                if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 696)
                                {
                                    textArea.height -= buttonHeight - (buttonHeight >> 2);
                                }
                                else if (GameCanvas.screenWidth == 640 && GameCanvas.screenHeight == 480)
                                {
                                    textArea.height -= buttonHeight >> 1;
                                }
                                else if (GameCanvas.screenWidth == 360 && GameCanvas.screenHeight == 480)
                                {
                                    textArea.height -= buttonHeight >> 1;
                                }
                                else if (GameCanvas.screenWidth == 360 && GameCanvas.screenHeight == 400)
                                {
                                    textArea.height -= buttonHeight >> 1;
                                }
                                else if (GameCanvas.screenWidth == 352 && GameCanvas.screenHeight == 416)
                                {
                                    textArea.height -= buttonHeight;
                                }
                                // Stored once here; the menu stack, the prompts and the
                                // name-and-version page all center on it.
                                textCenterY = textArea.getCenterY();
                                // With firstRun the language table for the current icon is loaded
                                // here and the menu opens directly. Otherwise the title page comes
                                // next.
                                if (firstRun)
                                {
                                    firstRun = false;
                                    loadMenuLabels();
                                    changeState(1, 0);
                                }
                                else
                                {
                                    changeState(0, 2);
                                }
                                busy = false;
                            }
                            break;
                        case 2:
                            // Subtracts each tick's deltaTime; once the counter reaches 0 or
                            // below, the icon page is requested, and changeState drops the repeats
                            // made while that transition runs.
                            if (splashTimer > 0)
                            {
                                splashTimer = (int) (splashTimer - deltaTime);
                            }
                            else
                            {
                                changeState(0, 3);
                            }
                            break;
                        case 3:
                            // The selected icon wobbles sideways while the language page is shown.
                            animateOffset();
                            break;
                        default:
                            break;
                    }
                default:
                    break;
                case 1:
                    switch (subState)
                    {
                        case 0:
                            animateOffset();
                            break;
                        case 1:
                            // Up and down keys step the text by one font line, clamped at 0 and at
                            // textScrollMax; with a negative maximum the down branch never runs.
                            if ((KeyInput.isAction(1) || KeyInput.isKeyDown(Canvas.KEY_NUM2)))
                            {
                                if (textScrollOffset > 0)
                                {
                                    textScrollOffset -= smallFont.getHeight();
                                    if (textScrollOffset < 0)
                                    {
                                        textScrollOffset = 0;
                                    }
                                }
                            }
                            if (KeyInput.isAction(2) || KeyInput.isKeyDown(Canvas.KEY_NUM8))
                            {
                                if (textScrollOffset < textScrollMax)
                                {
                                    textScrollOffset += smallFont.getHeight();
                                    if (textScrollOffset > textScrollMax)
                                    {
                                        textScrollOffset = textScrollMax;
                                    }
                                }
                            }
                        default:
                            break;
                    }
                    break;
            }
            canvas.repaint();
        }
    }

    /**
     * Draws the background, then the page content, then the soft-key panels. Anchor 20 is TOP|LEFT
     * and 17 is TOP|HCENTER in MIDP Graphics, so images are placed by their top-left corner and
     * text lines by their top center.
     */
    public final void paint(Graphics g)
    {
        // The sound prompt and all menu pages get the background image; the other startup pages
        // get a black screen, because their images may not be loaded yet.
        if (state == 0)
        {
            if (subState == 4)
            {
                if (splashImage != null)
                {
                    g.drawImage(splashImage, (GameCanvas.screenWidth >> 1) - (splashImage.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - (splashImage.getHeight() >> 1), 20);
                }
            }
            else
            {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }

        }
        else if (splashImage != null)
        {
            g.drawImage(splashImage, (GameCanvas.screenWidth >> 1) - (splashImage.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - (splashImage.getHeight() >> 1), 20);
        }
        // The dialog shows the logo, the message lines centered on textCenterY and the left panel,
        // the one that closes it.
        if (dialogOpen)
        {
            drawLogo(g);
            drawLogo(g);
            drawTextLines(g);
            drawLeftPanel(g);
            return;
        }
        else
        {
            switch (state)
            {
                case 0:
                    switch (subState)
                    {
                        case 2:
                            g.drawImage(titleImage, (GameCanvas.screenWidth >> 1) - (titleImage.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - (titleImage.getHeight() >> 1), 20);
                            break;
                        case 3:
                            // Each icon uses its own sprite frame; only the selected one is
                            // shifted by animOffset.
                            for (int i = 0; i < 6; i++)
                            {
                                int animOffsetX = 0;
                                if (i == MenuLayout.selectedIcon)
                                {
                                    animOffsetX = animOffset;
                                }
                                iconSprite.setFrame(i);
                                iconSprite.setPosition(MenuLayout.iconRects[i].x + animOffsetX, MenuLayout.iconRects[i].y);
                                iconSprite.paint(g);
                            }
                            break;
                        case 4:
                            drawLogo(g);
                            drawTextLines(g);
                            break;
                        default:
                            break;
                    }
                default:
                    break;
                case 1:
                    drawLogo(g);
                    switch (subState)
                    {
                        case 0:
                            // The item at menuIndex is shifted sideways by animOffset together
                            // with its label; each label is centered in its box, using largeFont
                            // when it was loaded.
                            for (int i = 0; i < 4; i++)
                            {
                                int animOffsetX = 0;
                                if (i == menuIndex)
                                {
                                    animOffsetX = animOffset;
                                }
                                if (i == 0)
                                {
                                    g.drawImage(selectedItemImage, itemRects[i].x + animOffsetX, itemRects[i].y, 20);
                                }
                                else
                                {
                                    g.drawImage(itemImage, itemRects[i].x + animOffsetX, itemRects[i].y, 20);
                                }

                                if (largeFont != null)
                                {
                                    largeFont.drawChars(g, menuItems[i].toCharArray(), itemRects[i].getCenterX() + animOffsetX, itemRects[i].getCenterY() - (largeFont.getHeight() >> 1), 17);
                                }
                                else
                                {
                                    smallFont.drawChars(g, menuItems[i].toCharArray(), itemRects[i].getCenterX() + animOffsetX, itemRects[i].getCenterY() - (smallFont.getHeight() >> 1), 17);
                                }
                            }
                            break;
                        case 1:
                            // Nothing of the scrolling page is drawn while its text is being
                            // wrapped.
                            if (busy)
                            {
                                break;
                            }
                            // The arrows appear only when there is more text in their direction,
                            // so a text that fits shows neither.
                            if (textScrollOffset > 0)
                            {
                                scrollArrowSprite.setFrame(0);
                                int x = scrollArrowRects[0].getCenterX() - (scrollArrowSprite.getWidth() >> 1);
                                int y = scrollArrowRects[0].getCenterY() - (scrollArrowSprite.getHeight() >> 1);
                                scrollArrowSprite.setPosition(x, y);
                                scrollArrowSprite.paint(g);
                            }

                            if (textScrollOffset < textScrollMax)
                            {
                                scrollArrowSprite.setFrame(1);
                                int x = scrollArrowRects[1].getCenterX() - (scrollArrowSprite.getWidth() >> 1);
                                int y = scrollArrowRects[1].getCenterY() - (scrollArrowSprite.getHeight() >> 1);
                                scrollArrowSprite.setPosition(x, y);
                                scrollArrowSprite.paint(g);
                            }

                            // Restricts drawing to the window between the arrows; the full-screen
                            // clip is restored after the lines.
                            g.setClip(0, textClipTop, GameCanvas.screenWidth, textClipHeight);
                            int lineIndex = 0;

                            while (lineIndex < lineCount)
                            {
                                if (smallFont != null)
                                {
                                    int lineY = (textClipTop + (lineIndex * smallFont.getHeight())) - textScrollOffset;
                                    if (lineY > textArea.y)
                                    {
                                        if (lineY + smallFont.getHeight() < textArea.getBottom())
                                        {
                                            char[] lineText = textPager.getLine(lineIndex).toCharArray();
                                            smallFont.drawChars(g, lineText, GameCanvas.screenWidth >> 1, lineY, 17);
                                        }
                                    }
                                }
                                lineIndex++;
                            }
                            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            break;
                        case 2:
                            // The title image plus three font lines are centered on textCenterY:
                            // the title, a one-line gap, then the MIDlet-Name attribute, then the
                            // version label with the MIDlet-Version attribute, both in upper case.
                            int totalHeight = titleImage.getHeight() + (smallFont.getHeight() * 3);
                            int titleY = textCenterY - (totalHeight >> 1);
                            g.drawImage(titleImage, (GameCanvas.screenWidth >> 1) - (titleImage.getWidth() >> 1), titleY, 20);
                            int currentY = titleY + (titleImage.getHeight() + smallFont.getHeight());
                            if (smallFont.getHeight() <= 10)
                            {
                                // On small-font screens the gap under the title shrinks by half a
                                // line.
                                currentY -= smallFont.getHeight() >> 1;
                            }
                            String nameText = ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Name").toUpperCase();
                            smallFont.drawChars(g, nameText.toCharArray(), GameCanvas.screenWidth >> 1, currentY, 17);
                            currentY += smallFont.getHeight();
                            String versionText = ResourceManager.tables[0].get(17);
                            versionText = versionText + " " + ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Version").toUpperCase();
                            smallFont.drawChars(g, versionText.toCharArray(), GameCanvas.screenWidth >> 1, currentY, 17);
                            break;
                        case 3:
                            drawLogo(g);
                            drawTextLines(g);
                            break;
                        case 4:
                            drawLogo(g);
                            drawTextLines(g);
                            break;
                        case 5:
                            drawLogo(g);
                            drawTextLines(g);
                            break;
                        default:
                            break;
                    }
            }
            // The icon page shows only the left panel and the sound prompt shows both. The menu
            // list and the three prompts show both panels, and the scrolling and name-and-version
            // pages show only the right one, which returns to the list.
            switch (state)
            {
                case 0:
                    switch (subState)
                    {
                        case 3:
                            drawLeftPanel(g);
                            return;
                        case 4:
                            drawLeftPanel(g);
                            drawRightPanel(g);
                            return;
                        default:
                            break;
                    }
                default:
                    break;
                case 1:
                    switch (subState)
                    {
                        case 0:
                            drawLeftPanel(g);
                            drawRightPanel(g);
                            break;
                        case 1:
                        case 2:
                            drawRightPanel(g);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            drawLeftPanel(g);
                            drawRightPanel(g);
                        default:
                            break;
                    }
            }
        }
    }


    /**
     * Drawing outside a transition marks the panel shown, which is what makes animateSlide slide
     * it in. The image is centered in a buttonWidth by buttonHeight box at the bottom-left corner,
     * pushed left by leftPanelX.
     */
    private void drawLeftPanel(Graphics g)
    {
        if (!leftPanelShown && !inTransition)
        {
            leftPanelShown = true;
        }
        int panelX = -leftPanelX;
        int panelY = GameCanvas.screenHeight - buttonHeight;
        g.drawImage(leftSoftKeyImage, panelX + (buttonWidth >> 1) - (leftSoftKeyImage.getWidth() >> 1), panelY + (buttonHeight >> 1) - (leftSoftKeyImage.getHeight() >> 1), 20);
    }

    /**
     * Mirrors the left panel at the bottom-right, pushed right by rightPanelX. Nothing is drawn or
     * marked while the dialog is open, and startup pages other than the sound prompt mark the
     * panel shown without drawing an image.
     */
    private void drawRightPanel(Graphics g)
    {
        if (dialogOpen)
        {
            return;
        }
        if (!rightPanelShown && !inTransition)
        {
            rightPanelShown = true;
        }
        int panelX = GameCanvas.screenWidth - buttonWidth + rightPanelX;
        int panelY = GameCanvas.screenHeight - buttonHeight;
        if (state == 0)
        {
            if (subState == 4)
            {
                g.drawImage(rightSoftKeyImage, panelX + (buttonWidth >> 1) - (rightSoftKeyImage.getWidth() >> 1), panelY + (buttonHeight >> 1) - (rightSoftKeyImage.getHeight() >> 1), 20);
            }
        }
        else if (state == 1)
        {
            if (subState == 3 || subState == 4 || subState == 5)
            {
                g.drawImage(rightSoftKeyImage, panelX + (buttonWidth >> 1) - (rightSoftKeyImage.getWidth() >> 1), panelY + (buttonHeight >> 1) - (rightSoftKeyImage.getHeight() >> 1), 20);
            }
            else
            {
                g.drawImage(rightSoftKeyAltImage, panelX + (buttonWidth >> 1) - (rightSoftKeyAltImage.getWidth() >> 1), panelY + (buttonHeight >> 1) - (rightSoftKeyAltImage.getHeight() >> 1), 20);
            }
        }
    }


    private void drawLogo(Graphics g)
    {
        g.drawImage(logoImage, (GameCanvas.screenWidth >> 1) - (logoImage.getWidth() >> 1), logoY, 20);
    }


    /**
     * Stacks lineCount wrapped lines centered on textCenterY. Example: five lines of a 12-pixel
     * font are 60 high, so the first starts 30 above the center. Nothing is drawn before textPager
     * exists.
     */
    private void drawTextLines(Graphics g)
    {
        int lineY;

        if (textPager != null)
        {
            int centerX = GameCanvas.screenWidth >> 1;
            int totalHeight = smallFont.getHeight() * lineCount;

            lineY = textCenterY - (totalHeight >> 1);

            int lineIndex = 0;
            while (lineIndex < lineCount)
            {
                char[] lineText = textPager.getLine(lineIndex).toCharArray();
                smallFont.drawChars(g, lineText, centerX, lineY, 17);
                lineY += smallFont.getHeight();
                lineIndex++;
            }

        }
    }

    /**
     * Maps a key press to the same page changes as the touch handler. Directions are tested
     * through KeyInput actions 1 to 5, each paired with the number key 2, 8, 4, 6 or 5 that the
     * code treats the same way.
     */
    public final void handleKeyPressed(int keyCode)
    {
        if (dialogOpen)
        {
            if (KeyInput.isLeftSoftKey(keyCode))
            {
                // Closing starts the panels sliding out. prepareText rebuilds the page text that
                // the dialog's wrapping replaced in textPager, and track 0 is started again with
                // argument -1.
                dialogOpen = false;

                updateSlideFlags();
                prepareText();
                GameCanvas.sound.stopAll();
                GameCanvas.sound.stopAll();
                GameCanvas.sound.play(0, -1);
                dialogOpen = false;
            }
            return;
        }
        else
        {
            switch (state)
            {
                case 0:
                    switch (subState)
                    {
                        case 2:
                            // Any key shortens the title countdown to 100 rather than ending it at
                            // once, so the page change still comes from update.
                            if (splashTimer > 100)
                            {
                                splashTimer = 100;
                            }
                            break;
                        case 3:
                            // Left soft key, action 5 or key 5 confirms the highlighted language;
                            // the move to the sound prompt loads its strings.
                            if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(Canvas.KEY_NUM5))
                            {
                                changeState(0, 4);
                                return;
                            }
                            if (KeyInput.isAction(1) || KeyInput.isKeyDown(Canvas.KEY_NUM2))
                            {
                                moveLayoutSelection(0);
                                return;
                            }
                            if (KeyInput.isAction(2) || KeyInput.isKeyDown(Canvas.KEY_NUM8))
                            {
                                moveLayoutSelection(1);
                                return;
                            }
                            if (KeyInput.isAction(3) || KeyInput.isKeyDown(Canvas.KEY_NUM4))
                            {
                                moveLayoutSelection(2);
                                return;
                            }
                            if (KeyInput.isAction(4) || KeyInput.isKeyDown(Canvas.KEY_NUM6))
                            {
                                moveLayoutSelection(3);
                                return;
                            }
                            break;
                        case 4:
                            // Either answer saves the choice and opens the menu; the menu layout
                            // step then applies it again.
                            if (KeyInput.isLeftSoftKey(keyCode))
                            {
                                enableSound();
                                changeState(1, 0);
                                return;
                            }
                            if (KeyInput.isRightSoftKey(keyCode))
                            {
                                disableSound();
                                changeState(1, 0);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                default:
                    break;
                case 1:
                    switch (subState)
                    {
                        case 0:
                            // The right soft key on the list opens the quit prompt.
                            if (KeyInput.isRightSoftKey(keyCode))
                            {
                                changeState(1, 3);
                                return;
                            }
                            if ((KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(Canvas.KEY_NUM5)))
                            {
                                // Item 0 starts a game, through the start prompts while
                                // Options.promptOnStart is set; item 1 opens the scrolling page,
                                // item 2 toggles sound in place and item 3 opens the
                                // name-and-version page.
                                switch (menuIndex)
                                {
                                    case 0:
                                        if (Options.promptOnStart)
                                        {
                                            changeState(1, 4);
                                            return;
                                        }
                                        requestNextScreen();
                                        return;
                                    case 1:
                                        changeState(1, 1);
                                        return;
                                    case 2:
                                        // Sound toggles without leaving the list; only the label
                                        // of item 2 and the saved option change.
                                        if (!Options.soundOn)
                                        {
                                            enableSound();
                                            GameCanvas.sound.stopAll();
                                            GameCanvas.sound.play(0, -1);
                                            return;
                                        }
                                        disableSound();
                                        return;
                                    case 3:
                                        changeState(1, 2);
                                        return;
                                    default:
                                        break;
                                }
                                return;
                            }
                            if (KeyInput.isAction(1) || KeyInput.isKeyDown(Canvas.KEY_NUM2))
                            {
                                moveMenuSelection(0);
                                return;
                            }
                            if (KeyInput.isAction(2) || KeyInput.isKeyDown(Canvas.KEY_NUM8))
                            {
                                moveMenuSelection(1);
                                return;
                            }
                            break;
                        case 1:
                            if (KeyInput.isRightSoftKey(keyCode))
                            {
                                changeState(1, 0);
                                return;
                            }
                            break;
                        case 2:
                            if (KeyInput.isRightSoftKey(keyCode))
                            {
                                changeState(1, 0);
                                return;
                            }
                            break;
                        case 3:
                            if (KeyInput.isRightSoftKey(keyCode))
                            {
                                changeState(1, 0);
                                return;
                            }
                            if (KeyInput.isLeftSoftKey(keyCode))
                            {
                                // Left soft key on the quit prompt ends the MIDlet.
                                GameMidlet.quit();
                                return;
                            }
                            break;
                        case 4:
                            if (KeyInput.isRightSoftKey(keyCode))
                            {
                                // The first start prompt moves on to the second with the right
                                // soft key and starts the game with the left one.
                                changeState(1, 5);
                                return;
                            }
                            if (KeyInput.isLeftSoftKey(keyCode))
                            {
                                requestNextScreen();
                                return;
                            }
                            break;
                        case 5:
                            if (KeyInput.isRightSoftKey(keyCode))
                            {
                                changeState(1, 0);
                                return;
                            }
                            if (KeyInput.isLeftSoftKey(keyCode))
                            {
                                // Turns the start prompt off for later runs and saves before the
                                // game starts.
                                Options.promptOnStart = false;
                                Options.save();
                                requestNextScreen();
                            }
                            break;
                        default:
                            break;
                    }
            }
        }
    }

    /**
     * Key releases are ignored; every key action happens on press.
     */
    public final void handleKeyReleased(int keyCode)
    {
    }

    /**
     * Touch: taps on the flags, the menu items, the scroll arrows and the side buttons act as the
     * keys do; a drag in the help text scrolls it. While the dialog is open, only a tap on the left
     * button (which closes it) is handled.
     */
    public final void pointerPressed(int x, int y)
    {
        // Taps are ignored while a page change runs. In the dialog, a tap on the left panel goes
        // through handleKeyPressed with code -6, which closes the dialog only if
        // KeyInput.isLeftSoftKey accepts -6.
        if (dialogOpen || inTransition)
        {
            if (dialogOpen && isInLeftButton(x, y))
            {
                handleKeyPressed(-6);
            }
            return;
        }
        switch (state)
        {
            case 0:
                switch (subState)
                {
                    case 2:
                        // skip the intro
                        if (splashTimer > 100)
                        {
                            splashTimer = 100;
                        }
                        break;
                    case 3:
                        for (int i = 0; i < 6; i++)
                        {
                            if (MenuLayout.iconRects[i].contains(x, y))
                            {
                                // Flags are numbered row by row, two per row; the language loads
                                // on entering the sound prompt.
                                MenuLayout.selectedIcon = i;
                                changeState(0, 4);
                                return;
                            }
                        }
                        break;
                    case 4:
                        if (isInLeftButton(x, y))
                        {
                            enableSound();
                            changeState(1, 0);
                            return;
                        }
                        if (isInRightButton(x, y))
                        {
                            disableSound();
                            changeState(1, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                if (subState == 0)
                {
                    if (isInRightButton(x, y))
                    {
                        changeState(1, 3);
                        return;
                    }
                    // A tap on an item also moves the highlight to it before it acts, matching the
                    // fire key on that item.
                    for (int i = 0; i < 4; i++)
                    {
                        if (itemRects[i].contains(x, y))
                        {
                            menuIndex = i;
                            switch (i)
                            {
                                case 0:
                                    if (Options.promptOnStart)
                                    {
                                        changeState(1, 4);
                                    }
                                    else
                                    {
                                        requestNextScreen();
                                    }
                                    break;
                                case 1:
                                    changeState(1, 1);
                                    break;
                                case 2:
                                    if (!Options.soundOn)
                                    {
                                        enableSound();
                                        GameCanvas.sound.stopAll();
                                        GameCanvas.sound.play(0, -1);
                                    }
                                    else
                                    {
                                        disableSound();
                                    }
                                    break;
                                case 3:
                                    changeState(1, 2);
                                    break;
                            }
                            return;
                        }
                    }
                    return;
                }
                // On the other menu pages the right panel returns to the list, except on the first
                // start prompt, where it moves on to the second.
                if (isInRightButton(x, y))
                {
                    changeState(1, subState == 4 ? 5 : 0);
                    return;
                }
                if (subState == 1)
                {
                    // Each arrow steps by one font line, clamped to 0 and textScrollMax.
                    if (scrollArrowRects[0].contains(x, y))
                    {
                        textScrollOffset = Math.max(0, textScrollOffset - smallFont.getHeight());
                    }
                    else if (scrollArrowRects[1].contains(x, y))
                    {
                        textScrollOffset = Math.max(0, Math.min(textScrollMax, textScrollOffset + smallFont.getHeight()));
                    }
                    else if (x > textArea.x && x < textArea.getRight() && y > textArea.y && y < textArea.getBottom())
                    {
                        GameCanvas.lastPointerY = y;
                        dragging = true;
                    }
                }
                else if (isInLeftButton(x, y))
                {
                    if (subState == 3)
                    {
                        GameMidlet.quit();
                    }
                    else if (subState == 4)
                    {
                        requestNextScreen();
                    }
                    else if (subState == 5)
                    {
                        // Turns the start prompt off for later runs and saves before leaving.
                        Options.promptOnStart = false;
                        Options.save();
                        requestNextScreen();
                    }
                }
                break;
        }
    }

    /** Dragging up scrolls the help text down, within 0 and textScrollMax. */
    public final void pointerDragged(int x, int y)
    {
        if (dragging && state == 1 && subState == 1)
        {
            // The offset grows by the upward drag distance since the last event. Example:
            // lastPointerY 200 and a move to 180 add 20, then the result is clamped.
            textScrollOffset = Math.max(0, Math.min(textScrollMax, textScrollOffset + GameCanvas.lastPointerY - y));
            GameCanvas.lastPointerY = y;
        }
    }

    public final void pointerReleased(int x, int y)
    {
        // Ends any drag; a new one needs another press inside the text area.
        dragging = false;
    }

    /** The soft-key panels as drawn: the left one at x = -leftPanelX, the right one pushed out by rightPanelX. */
    private boolean isInLeftButton(int x, int y)
    {
        // Hits only the visible part of the panel: when it is fully hidden, leftPanelX equals
        // buttonWidth and the test needs x below 0.
        return x < buttonWidth - leftPanelX && y >= GameCanvas.screenHeight - buttonHeight;
    }

    private boolean isInRightButton(int x, int y)
    {
        // Likewise, when the right panel is fully hidden the test needs x of at least screenWidth,
        // so no tap on screen hits it.
        return x >= GameCanvas.screenWidth - buttonWidth + rightPanelX && y >= GameCanvas.screenHeight - buttonHeight;
    }

    /**
     * Moves the menu highlight up (0) or down (1) with wrap-around, so up from item 0 lands on 3.
     * It works only on the list page outside a transition, and it restarts the wobble when the
     * index changes.
     */
    private void moveMenuSelection(int direction)
    {
        if (!inTransition)
        {
            switch (state)
            {
                case 1:
                    if (subState == 0)
                    {
                        int previousIndex = menuIndex;
                        if (direction == 0)
                        {
                            if (menuIndex > 0)
                            {
                                menuIndex--;
                            }
                            else
                            {
                                menuIndex = 3;
                            }
                        }
                        else if (direction == 1)
                        {
                            if (menuIndex < 3)
                            {
                                menuIndex++;
                            }
                            else
                            {
                                menuIndex = 0;
                            }
                        }
                        if (menuIndex != previousIndex)
                        {
                            resetAnimation();
                        }
                    }
            }
        }
    }

    /**
     * Moves through the two-by-three icon grid without wrapping: 0 up, 1 down, 2 left, 3 right.
     * Example: from icon 3, up gives 1, left gives 2, down gives 5, and right leaves it at 3.
     */
    private void moveLayoutSelection(int direction)
    {
        int previousIndex = MenuLayout.selectedIcon;
        switch (direction)
        {
            case 0:
                if (MenuLayout.selectedIcon >= 2)
                {
                    MenuLayout.selectedIcon -= 2;
                }
                break;
            case 1:
                if (MenuLayout.selectedIcon <= 3)
                {
                    MenuLayout.selectedIcon += 2;
                }
                break;
            case 2:
                if (MenuLayout.selectedIcon % 2 == 1)
                {
                    MenuLayout.selectedIcon--;
                }
                break;
            case 3:
                if (MenuLayout.selectedIcon % 2 == 0)
                {
                    MenuLayout.selectedIcon++;
                }
            default:
                break;
        }
        if (MenuLayout.selectedIcon != previousIndex && direction >= 0 && direction <= 3)
        {
            resetAnimation();
        }
    }

    /**
     * Saves the choice, enables the sound player and shows the sound-on label; menuItems must
     * already exist, so it can only run after loadMenuLabels.
     */
    private void enableSound()
    {
        Options.soundOn = true;
        Options.save();
        GameCanvas.sound.setEnabled(true);
        menuItems[2] = soundOnLabel;
    }

    /**
     * Counterpart of enableSound, with the same need for menuItems.
     */
    private void disableSound()
    {
        Options.soundOn = false;
        Options.save();
        GameCanvas.sound.setEnabled(false);
        menuItems[2] = soundOffLabel;
    }

    /**
     * Reloads the options and returns to the loading sub-state, so later ticks rerun resource
     * loading and layout once no transition is pending.
     */
    public final void reset()
    {
        Options.load();
        state = 0;
        subState = 0;
    }

    /**
     * Only outside startup: silences the sound and shows messageText in the dialog. Wrapping it
     * replaces the page text held in textPager until the dialog closes.
     */
    public final void showMessage()
    {
        if (state != 0)
        {
            GameCanvas.sound.stopAll();
            dialogOpen = true;
            layoutText(messageText);
        }
    }

    /**
     * Outside startup, stops any playing sound and clears inTransition, so a page change that was
     * under way is dropped rather than completed.
     */
    public final void resume()
    {
        if (state != 0)
        {
            if (Options.soundOn)
            {
                GameCanvas.sound.stopAll();
                GameCanvas.sound.stopAll();
            }
            inTransition = false;
        }
    }

    /**
     * Switches ResourceManager to the language of the selected icon and reloads string table 0. It
     * resets the highlight to the first item, then builds the labels, the sound labels joining
     * entry 9 with entry 15 or 16 after a space.
     */
    private void loadMenuLabels()
    {
        ResourceManager.setLanguage(MenuLayout.languages[MenuLayout.selectedIcon]);
        ResourceManager.loadTable(0);
        menuIndex = 0;
        newGameLabel = ResourceManager.tables[0].get(7);
        helpLabel = ResourceManager.tables[0].get(10);
        continueLabel = ResourceManager.tables[0].get(8);
        soundOnLabel = ResourceManager.tables[0].get(9);
        soundOnLabel = soundOnLabel + " " + ResourceManager.tables[0].get(15);
        soundOffLabel = ResourceManager.tables[0].get(9);
        soundOffLabel = soundOffLabel + " " + ResourceManager.tables[0].get(16);
        messageText = ResourceManager.tables[0].get(19);
        if (Options.soundOn)
        {
            menuItems = new String[]{newGameLabel, continueLabel, soundOnLabel, helpLabel};
        }
        else
        {
            menuItems = new String[]{newGameLabel, continueLabel, soundOffLabel, helpLabel};
        }
    }

    /**
     * Wraps the text of the page just entered. lineCount falls back to 1, and only the scrolling
     * page, the sound prompt and menu sub-states 3 to 5 lay out text.
     */
    private void prepareText()
    {
        lineCount = 1;
        boolean shouldLayout = false;
        String text;
        switch (state)
        {
            case 0:
                switch (subState)
                {
                    case 4:
                        text = ResourceManager.tables[0].get(2);
                        layoutText(text);
                        break;
                    default:
                        break;
                }
            default:
                break;
            case 1:
                switch (subState)
                {
                    case 1:
                        shouldLayout = true;
                        break;
                    case 3:
                        text = ResourceManager.tables[0].get(12);
                        layoutText(text);
                        break;
                    case 4:
                        text = ResourceManager.tables[0].get(45);
                        layoutText(text);
                        break;
                    case 5:
                        text = ResourceManager.tables[0].get(46);
                        layoutText(text);
                        break;
                    default:
                        break;
                }
        }

        if (shouldLayout)
        {
            // scrollable text: restore the text area and wrap the text inside it
            busy = true;

            // The scrolling text is entry 35, three newlines, then entry 37; the area is reset
            // from the saved values before wrapping.
            text = ResourceManager.tables[0].get(35);
            text = text + "\n\n\n";
            text = text + ResourceManager.tables[0].get(37);
            textArea.width = textAreaWidth;
            textArea.x = (GameCanvas.screenWidth >> 1) - (textArea.width >> 1);
            textArea.height = textAreaHeight;
            textArea.y = textAreaTop;

            // Text is wrapped to seven eighths of the area width. Example: a width of 150 gives
            // 150-18 = 132.
            int h = textArea.width;
            h -= h >> 3;
            if (textPager == null)
            {
                textPager = new TextWrapper(smallFont);
            }
            textPager.wrap(text, h);
            // The scroll range is the wrapped height minus the window height, and the page opens
            // at the top.
            lineCount = textPager.getTextHeight() / smallFont.getHeight();
            textScrollOffset = 0;
            textScrollMax = textPager.getTextHeight() - textClipHeight;
            busy = false;
        }
    }

    /**
     * Marks the start request and begins a transition; a second request while one runs is ignored.
     */
    private void requestNextScreen()
    {
        if (!inTransition)
        {
            pendingNextScreen = true;
            changeState(-1, -1);
        }
    }

    /**
     * Records the target page and starts the transition that update completes; calls made while a
     * transition is pending are dropped. The timer length depends on the page being left, not on
     * the target.
     */
    private void changeState(int newState, int newSubState)
    {
        if (inTransition || transitionLock)
        {
            return;
        }
        transitionLock = true;
        if (state == 0)
        {
            transitionTimer = 1;
        }
        else
        {
            transitionTimer = 5;
        }
        // Entering the menu from startup restarts the wobble from zero.
        if (state == 0 && newState == 1)
        {
            resetAnimation();
        }
        wasInterrupted = false;
        nextState = newState;
        nextSubState = newSubState;
        updateSlideFlags();
        inTransition = true;
        transitionLock = false;
    }

    /**
     * Clears the shown flags and marks as moving each panel not yet fully hidden, so animateSlide
     * starts sliding them out.
     */
    private void updateSlideFlags()
    {
        leftPanelShown = false;
        rightPanelShown = false;

        if (leftPanelX != panelTargetX)
        {
            leftPanelMoving = true;
        }
        else
        {
            leftPanelMoving = false;
        }

        if (rightPanelX != panelTargetX)
        {
            rightPanelMoving = true;
        }
        else
        {
            rightPanelMoving = false;
        }
    }

    /**
     * Slides moving panels out by slideStep until they reach panelTargetX, then clears their
     * flags; if nothing is moving, panels marked shown slide in to 0. Example: with slideStep 12
     * and buttonWidth 60, hiding a fully visible panel takes five ticks: 12, 24, 36, 48, 60.
     */
    private void animateSlide()
    {
        if (leftPanelShown || rightPanelShown || leftPanelMoving || rightPanelMoving)
        {
            if (leftPanelMoving || rightPanelMoving)
            {
                if (leftPanelX != panelTargetX)
                {
                    leftPanelX += slideStep;
                    if (leftPanelX >= panelTargetX)
                    {
                        leftPanelX = panelTargetX;
                    }
                }
                else
                {
                    leftPanelMoving = false;
                    leftPanelShown = false;
                }

                if (rightPanelX != panelTargetX)
                {
                    rightPanelX += slideStep;
                    if (rightPanelX >= panelTargetX)
                    {
                        rightPanelX = panelTargetX;
                    }
                }
                else
                {
                    rightPanelMoving = false;
                    rightPanelShown = false;
                }
            }
            else
            {
                if (leftPanelShown || rightPanelShown)
                {
                    if (leftPanelShown && leftPanelX != 0)
                    {
                        leftPanelX -= slideStep;
                        if (leftPanelX <= 0)
                        {
                            leftPanelX = 0;
                        }
                    }
                    if (rightPanelShown && rightPanelX != 0)
                    {
                        rightPanelX -= slideStep;
                        if (rightPanelX <= 0)
                        {
                            rightPanelX = 0;
                        }
                    }
                }
            }
        }
        else
        {
            if (rightPanelMoving)
            {
                rightPanelMoving = false;
            }
            if (rightPanelShown)
            {
                rightPanelShown = false;
            }
        }
    }

    /**
     * The step is fixed on the first call: screenWidth/120, at least 1. Example: 240 gives 2 and
     * 176 gives 1. Each call restarts the swing at 0 heading right.
     */
    private void resetAnimation()
    {
        if (animStep == 0)
        {
            animStep = GameCanvas.screenWidth / 120;
            if (animStep < 1)
            {
                animStep = 1;
            }
        }
        animDirection = 1;
        animOffset = 0;
    }

    /**
     * Moves animOffset one step per tick between minus and plus twice animStep, pausing a tick at
     * each end. Example with step 2: 0, 2, 4, 4, 2, 0, -2, -4, -4, -2 and so on.
     */
    private void animateOffset()
    {
        if (animDirection > 0)
        {
            if (animOffset < animStep << 1)
            {
                animOffset += animStep;
                return;
            }
            else
            {
                animDirection = -1;
                return;
            }
        }
        else if (animOffset > -(animStep << 1))
        {
            animOffset -= animStep;
            return;
        }
        else
        {
            animDirection = 1;
            return;
        }
    }


    /**
     * Wraps text to seven eighths of panelWidth in the shared textPager, creating it on first use,
     * and sets lineCount from the wrapped height. Example: a 60-pixel text in a 12-pixel font
     * gives 5 lines.
     */
    private void layoutText(String text)
    {
        int h = panelWidth;
        h -= h >> 3;
        if (textPager == null)
        {
            textPager = new TextWrapper(smallFont);
        }
        textPager.wrap(text, h);
        lineCount = textPager.getTextHeight() / smallFont.getHeight();
    }
}
