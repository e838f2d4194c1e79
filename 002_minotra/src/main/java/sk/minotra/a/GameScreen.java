/*
 * Runs the game's one scene as a two-level state machine: screenState 0 loads assets and steps
 * through splash, language grid and sound question, and screenState 1 covers play, game over,
 * menu, dialogs, scrolling help and about pages, chosen by subState. update ticks the active state
 * each frame, paint draws it, and keyPressed turns keys into state changes or pending flags. A
 * change starts a slide-out; the next update's finishTransition picks the next state through
 * setScreen, which starts a slide-in and rebuilds layout in buildLayout. Game objects, fonts,
 * sprites and many strings are public statics, and saveState and a restore step copy game state
 * through Settings.
 */
package sk.minotra.a;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.Application;
import sk.minotra.AssetManager;
import sk.minotra.ChoicePicker;
import sk.minotra.GameDisplay;
import sk.minotra.ScrollPanel;
import sk.minotra.SlotScreen;
import sk.minotra.SoundIds;
import sk.minotra.SymbolTable;
import sk.minotra.TutorialFlow;
import sk.minotra.util.KeyInput;
import sk.minotra.ui.Rect;
import sk.minotra.text.TextBox;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.DefaultRenderer;

/**
 * GameScreen - the main scene of the game. It holds the shared game objects,
 * loads the assets, runs a screenState/subState machine for the menus and the
 * gameplay, and handles rendering and key input.
 */
public final class GameScreen implements Scene {

    /**
     * Host display, used for the pause check in update and for repaint requests. It is never
     * replaced after the constructor.
     */
    private GameDisplay display;

    // --- Shared game objects and fonts ---
    public static SlotScreen character     = new SlotScreen();
    /**
     * Like character above, these three objects are static and built once when the class loads.
     * The same instances live through every screen change and new game; resetGameState,
     * resetCharacter and minigame.reset clear their fields rather than replacing them.
     */
    public static ChoicePicker pet        = new ChoicePicker();
    public static ScrollPanel gauge        = new ScrollPanel();
    public static TutorialFlow minigame     = new TutorialFlow();
    /**
     * The three fonts stay null until loading state 0/0 takes them from AssetManager.fonts 0, 1
     * and 2. Layout in state 0/1 already reads fontMain, so that step must run first.
     */
    public static BitmapFont  fontMain;
    public static BitmapFont  fontSmall;
    public static BitmapFont  fontBig;

    /**
     * Splash countdown in units of elapsed, armed with SymbolTable.splashTime by setScreen(0, 2).
     * keyPressed cuts it to 1 so the next update ends the splash.
     */
    private int waitCounter;
    /**
     * The six language slots of state 0/3, two columns by three rows. Slot 2 * row + column sits
     * at that row and column, which is the index that selectedIndex and moveSelection use.
     */
    private Rect[] slots         = new Rect[6];
    /**
     * Index 0..5 of the highlighted language slot; moveSelection keeps it in that range and
     * setScreen(0, 4) uses it to pick the language.
     */
    private int selectedIndex;
    /**
     * Drawn on the splash and about pages; its size also sets menuRect in state 0/1 and
     * footerHeight when leaving state 0/4.
     */
    private Image logoImage;
    private Image splashImage;
    /**
     * Besides being drawn elsewhere, its width picks the text box width in buildLayout: below 104,
     * or exactly 216, gives the wider menu rectangle.
     */
    public  static Image ribbonImage;
    public  static Image iconA;
    public  static Image iconB;
    public  static Image iconC;
    public  static Image tickerImage;
    public  static Image iconD;
    public  static Image iconE;
    public  static Image iconF;
    /**
     * Used only to draw the language grid and size it. finishTransition releases sprite 0 and
     * nulls this field when leaving state 0/4, so nothing may draw the grid afterwards.
     */
    private Sprite frameSprite;
    public  static Sprite buttonSprite;
    public  static Sprite panelSprite;
    public  static Sprite markerSprite;
    public  static Sprite holdSprite;
    public  static Sprite paytableFruitsSprite;
    public  static Sprite starSprite;
    public  static Sprite gemSprite;
    public  static Sprite keySprite;
    public  static Sprite bellSprite;
    public  static Sprite flagSprite;
    public  static Sprite orbSprite;
    public  static Sprite cardsSprite;
    public  static Sprite pauseSprite;
    public  static Sprite coinsSprite;
    /**
     * The three win banners, chosen by character.winLevel 0, 1 or 2 during the win display in
     * play.
     */
    private static Sprite winSprite;
    private static Sprite greatWinSprite;
    private static Sprite jackpotWinSprite;
    public  static Sprite arcPaytableSprite;
    public  static Sprite openChestSprite;
    public  static Sprite chestSelectorSprite;
    private Sprite extraSprite;
    private Sprite rowSprite;
    private Sprite sideSpriteA;
    private Sprite sideSpriteB;
    private Sprite sideSpriteC;
    public  static Sprite goldWinSprite;
    public  static Sprite labelSprite;
    public  static Sprite chipSprite;
    public  static Sprite titleSprite;
    /**
     * Two strip sprites, read by drawStrip: entry 0 when its flip argument is true, entry 1
     * otherwise.
     */
    public  static Sprite[] scrollSprites;
    /**
     * One shared text box, replaced by each layout step (showText, buildLayout). Paint draws
     * whatever lines the most recent layout put in it, so every screen that draws text relies on
     * its own layout having run last.
     */
    public  static TextBox textList;

    /**
     * The five menu button rectangles, built when leaving state 0/4 and stacked top to bottom in
     * menuLabels order; null before that.
     */
    private Rect[] buttonRects;
    /**
     * Up and down arrow positions of the help page; entry 0 shows while scrollOffset is above 0,
     * entry 1 while it is below scrollMax.
     */
    private Rect[] scrollRects  = new Rect[2];
    private Rect   listRect;
    /**
     * Dialog rectangle, static and centred; its width is capped at 7/8 of the screen and showText
     * resets its height to panelHeight.
     */
    private static Rect dialogRect;
    /**
     * Rectangle reshaped by almost every screen: logo frame on the splash, text area on help, menu
     * and about pages, and game over layout. Each state sets the parts it needs in buildLayout or
     * finishTransition.
     */
    private Rect   menuRect;

    private String titleText, hintText, labelA, labelB, subtitle;
    private String newGameText, optionsText, promptA, promptB;
    public  static String creditsTitle;
    public  static String creditsLine1;
    public  static String creditsLine2;
    public  static String exitA;
    public  static String exitB;
    public  static String shopText;
    public  static String shopItemA;
    public  static String shopItemB;
    public  static String shopItemC;
    public  static String shopHeader;
    public  static String shopFooter;
    public  static String aboutText;
    public  static String pauseText;
    public  static String resumeText;
    public  static String settingsText;
    public  static String backText;
    public  static String anyLabel;
    public  static String unknownLabel;
    /**
     * Five labels in button order. Entry 1 holds the sound toggle text and is swapped between
     * labelA and labelB by enableSound and disableSound.
     */
    private String[] menuLabels;
    private String helpText;
    private static String captionText;
    private String creditsText;
    public  static String colonLabel;
    public  static String yesLabel;
    public  static String noLabel;
    /** The hold buttons' label and the collect button's two lines (split at '+'), drawn by the machine. */
    public  static String textHold;
    public  static String textCollect;
    private String footerText;

    // State machine
    private static int screenState;
    /**
     * screenState 0 is loading and 1 is in-game, and subState picks the screen inside it.
     * setScreen changes both; stopGame and pauseGame also write them directly.
     */
    private static int subState;

    /**
     * Index 0..4 of the focused menu button; changeFocus wraps it, and finishTransition acts on it
     * when the menu slides out.
     */
    private int menuFocus   = 0;
    /**
     * The focused menu button sways sideways: waveOffset moves by waveAmp every second frame in
     * waveDir, turning at twice waveAmp either way. With a width of 240, waveAmp is 2 and the
     * offset runs 0, 2, 4, 2, 0, -2, -4, -2, 0.
     */
    private int waveDir;
    private int waveOffset;
    private int waveAmp;
    /**
     * Frame counter that lets the wave step only every second frame.
     */
    private int waveTick    = 0;

    /**
     * Help page scroll position in pixels, clamped to 0..scrollMax. scrollMax is the text height
     * minus the clip height, set by buildLayout.
     */
    private int scrollOffset = 0;
    private int scrollMax    = 0;
    /**
     * Gap between the softkey buttons and the screen edges: one sixteenth of the button sprite
     * width.
     */
    private int margin       = 0;

    /**
     * Help and about page geometry, computed once when leaving state 0/4 and read back by
     * buildLayout and pauseGame.
     */
    private int scrollTop;
    private int clipTop;
    private int menuHeight;
    private int clipHeight;
    private int textWidth;
    private int titleHeight;
    private int footerHeight;
    private int titleWidth;
    private int menuY;
    private int panelWidth;
    private int panelHeight;

    /**
     * Shared by the game-over countdown in play and the reveal steps on the game-over screen; both
     * reload it with 125.
     */
    private static int  gameOverTimer   = 0;
    /**
     * How many parts of the game-over screen are shown, 0..3: text at 1, the gold sprite at 2, the
     * prompts at 3.
     */
    private int dialogStep  = 0;
    /**
     * Extra vertical nudges for menu labels split over two lines, set per screen band and language
     * when leaving state 0/4.
     */
    private static int  buttonGapA       = 0;
    private static int  buttonGapB       = 0;

    /**
     * Panel sizes from state 0/1. B is used for the main frames and the help and menu pages, C for
     * the zoomed caption panel; all are fractions of the screen size.
     */
    public static int layoutWidthA = 0;
    public static int layoutHeightA = 0;
    public static int layoutWidthB = 0;
    private static int layoutHeightB = 0;
    public static int layoutWidthC = 0;
    private static int layoutHeightC = 0;
    /**
     * Horizontal shift added to the sliding content. It is 0 at rest, GameDisplay.width at the
     * start of a slide-in and slideOut at the end of a slide-out. slideIn and slideOut are set
     * once by startSlideIn: a width of 240 gives slideIn 120 and slideOut -320.
     */
    public static int  slideOffset  = 0;
    public static int  slideIn      = 0;
    public static int  slideOut     = 0;

    /**
     * Set around the asset, layout and help text steps. update does nothing while it is set, and
     * the help page skips drawing its text.
     */
    private boolean loading     = false;

    /**
     * Set once the game-over countdown ends; it hides the right softkey in play and routes the
     * next slide-out from play to the game-over screen.
     */
    public  static boolean gameOver          = false;
    /**
     * Set by startGameOverCountdown. While it is set, update runs only the countdown instead of
     * the normal play ticks, and the left softkey is hidden.
     */
    private static boolean gameOverPending       = false;
    /**
     * slidingIn marks a slide-in and slidingOut a slide-out; update runs finishTransition instead of
     * the frame while either is set.
     */
    public  static boolean slidingIn           = false;
    public  static boolean slidingOut           = false;
    /**
     * Set by startSlideOut(true) and cleared when a slide-in ends; while set, drawBackdrop moves
     * the ticker with slideOffset.
     */
    private boolean slideFlag       = false;
    /**
     * While set, update only repaints and keyPressed listens only for the left softkey, which
     * closes the pause overlay.
     */
    public  static boolean pauseShown            = false;
    /**
     * Music watchdog in frames. When it runs out, update restarts the track that fits the current
     * screen if that track is not playing. A pause, a key press or a restart rearms it with 50.
     */
    private int idleTimer       = 0;
    /**
     * exitTimer makes the help page repaint every other frame; resumeTimer makes held keys scroll
     * it every other frame. keyReleased clears both so the next press acts at once.
     */
    private int exitTimer       = 0;
    private int resumeTimer     = 0;
    /**
     * pendingReset asks for a slide-in and pendingMenu for a slide-out. Both are consumed near the
     * end of the play branch of update, and bonusDone near the end of the pet bonus case.
     */
    private static boolean pendingReset      = false;
    public  static boolean pendingMenu       = false;
    private static boolean bonusDone         = false;
    /**
     * blinkState flips between 0 and 1 every 50 units of elapsed in-game and is the frame shown by
     * every focus highlight sprite; resetBlink restarts it.
     */
    private static int  blinkTimer  = 0;
    public  static int  blinkState  = 0;
    /**
     * Set by keyPressed before a slide-out so that finishTransition knows which way to go when the
     * slide ends. Each is cleared as soon as it is used.
     */
    private boolean pendingBack     = false;
    private boolean pendingSelect   = false;
    /**
     * A right softkey in play sets pendingTap with a timer of 1; the next play frame with positive
     * elapsed fires it and slides out to the menu.
     */
    private int tapTimer    = 0;
    private boolean pendingTap      = false;
    /**
     * pendingPrompt delays gauge.handleTap by promptTimer units; it is only raised from
     * pendingDialog when play is idle.
     */
    private int promptTimer = 0;
    public  static boolean pendingPrompt    = false;
    /**
     * Raised outside this class; play consumes it each frame and turns it into a prompt only when
     * nothing else is running.
     */
    public  static boolean pendingDialog   = false;

    /**
     * Creates a new GameScreen with the given display.
     */
    public GameScreen(GameDisplay display) {
        // Only stores the display. All assets and layout are loaded later by update in states 0/0
        // and 0/1, and paint draws nothing in state 0/0.
        this.display = display;
    }

    /**
     * Main game loop - called every frame.
     * Handles state transitions, game simulation, and repainting.
     */
    @Override
    public void update(long elapsed) {
        // Skip if paused
        if (display.isPaused()) {
            // Rearming the watchdog here means music is checked 50 frames after the display stops
            // being paused.
            idleTimer = 50;
            return;
        }

        // Only repaint while the overlay is shown
        if (pauseShown) {
            // The pause overlay freezes everything: no timers, music checks or transitions run
            // until keyPressed closes it.
            display.repaint();
            return;
        }

        // Idle timer management - restart music if it stopped
        if (idleTimer > 0) {
            // The expected track is altTrack while the reels spin and mainTrack otherwise in play,
            // none on the game-over screen, and track 0 on the other in-game screens. If the track
            // still plays, idleTimer stays at 0 until keyPressed rearms it.
            idleTimer--;
            if (idleTimer <= 0) {
                if (screenState == 1 && (subState == 0 || subState == 1)) {
                    if (subState == 0) {
                        if (character.spinning) {
                            if (!GameDisplay.sound.isPlaying(SoundIds.altTrack)) {
                                GameDisplay.sound.stopAll();
                                GameDisplay.sound.play(SoundIds.altTrack, -1);
                                idleTimer = 50;
                            }
                        } else if (!GameDisplay.sound.isPlaying(SoundIds.mainTrack)) {
                            GameDisplay.sound.stopAll();
                            GameDisplay.sound.play(SoundIds.mainTrack, -1);
                            idleTimer = 50;
                        }
                    } else if (subState == 1) {
                        // No music on the game over screen
                    }
                } else if (screenState != 0 && !GameDisplay.sound.isPlaying(0)) {
                    GameDisplay.sound.stopAll();
                    GameDisplay.sound.play(0, -1);
                    idleTimer = 50;
                }
            }
        }

        // While a loading or layout step is marked as running, the whole frame is skipped,
        // including repaint.
        if (!loading) {
            // During menu transitions
            if (slidingIn || slidingOut) {
                // A slide in either direction ends in this single call, and the frame repaints and
                // returns so nothing else runs while the screen changes.
                finishTransition();
                display.repaint();
                return;
            }

            // During minigame
            if (screenState == 1 && subState == 0 && minigame.running) {
                // Two blink clocks in the units of elapsed: flashOn flips every 150, while pulseOn
                // stays true for 300 and false for 75.
                minigame.flashTimer = (int) (minigame.flashTimer - elapsed);
                if (minigame.flashTimer <= 0) {
                    minigame.flashTimer = 150;
                    minigame.flashOn = !minigame.flashOn;
                }
                minigame.pulseTimer = (int) (minigame.pulseTimer - elapsed);
                if (minigame.pulseTimer <= 0) {
                    if (minigame.pulseOn) {
                        minigame.pulseTimer = 75;
                    } else {
                        minigame.pulseTimer = 300;
                    }
                    minigame.pulseOn = !minigame.pulseOn;
                }
                // Displayed values, flying coins and the meter keep animating even while the
                // minigame is running.
                character.stepDisplayedValues();
                character.updateCoinFlight();
                character.updateMeter();
                // A hint slides in by snapping minigame.slideOffset to 0 and out by snapping it to
                // slideOut, each in one frame. When one slides out, the minigame advances a step
                // and the next hint is shown only while the step stays below 24.
                if (minigame.showingHint || minigame.hintExpired) {
                    if (minigame.showingHint) {
                        if (minigame.slideOffset != 0) {
                            minigame.slideOffset = 0;
                        }
                        if (minigame.slideOffset == 0) {
                            minigame.showingHint = false;
                        }
                    } else if (minigame.hintExpired) {
                        if (minigame.slideOffset != slideOut) {
                            minigame.slideOffset = slideOut;
                        }
                        if (minigame.slideOffset == slideOut) {
                            minigame.hintExpired = false;
                            if (minigame.step < 25) {
                                minigame.nextStep();
                                if (minigame.step < 24) {
                                    minigame.showHint();
                                }
                            }
                        }
                    }
                    // Returning here keeps the rest of play, including pending taps and prompts,
                    // frozen until the hint has moved.
                    display.repaint();
                    return;
                }
            }

            // Main state dispatch
            switch (screenState) {
                // Loading runs over several frames: 0/0 loads assets, 0/1 computes layout, and 0/2
                // shows the splash. Each setScreen call in between starts a slide-in, so the next
                // state only runs one frame after the slide ends.
                case 0: // Loading
                    switch (subState) {
                        case 0:
                            loading = true;
                            // English is loaded first so fonts and track 0 exist before a language
                            // is picked; setScreen(0, 4) reloads track 0 in the chosen language.
                            AssetManager.setLanguage("en");
                            AssetManager.loadTrack(0);
                            AssetManager.tracks[0].getText(5);
                            AssetManager.tracks[0].getText(6);
                            AssetManager.loadFonts(new int[]{0, 1, 2});
                            fontMain = AssetManager.fonts[0];
                            fontSmall = AssetManager.fonts[1];
                            fontBig = AssetManager.fonts[2];
                            // AssetManager.images is read by asset id rather than by position in
                            // this list: id 4 is requested after id 9 but read back from
                            // images[4].
                            AssetManager.loadImages(new int[]{3, 5, 6, 7, 8, 9, 4, 11, 12, 13});
                            this.logoImage = AssetManager.images[3];
                            this.splashImage = AssetManager.images[5];
                            ribbonImage = AssetManager.images[6];
                            iconA = AssetManager.images[7];
                            iconB = AssetManager.images[8];
                            iconC = AssetManager.images[9];
                            tickerImage = AssetManager.images[4];
                            iconD = AssetManager.images[11];
                            iconE = AssetManager.images[12];
                            iconF = AssetManager.images[13];
                            // Sprites follow the same rule: each is read from AssetManager.sprites
                            // at its own id. Sprites 22 to 27 come from a second load call below.
                            AssetManager.loadSprites(new int[]{0, 1, 3, 14, 15, 19, 10, 11, 9, 8, 6, 7, 5, 4, 21, 12, 20, 28, 29, 30, 13, 17, 18, 16, 31, 32, 33});
                            this.frameSprite = AssetManager.sprites[0];
                            buttonSprite = AssetManager.sprites[1];
                            panelSprite = AssetManager.sprites[3];
                            markerSprite = AssetManager.sprites[19];
                            holdSprite = AssetManager.sprites[10];
                            pauseSprite = AssetManager.sprites[11];
                            starSprite = AssetManager.sprites[9];
                            gemSprite = AssetManager.sprites[8];
                            keySprite = AssetManager.sprites[6];
                            bellSprite = AssetManager.sprites[7];
                            flagSprite = AssetManager.sprites[5];
                            orbSprite = AssetManager.sprites[4];
                            cardsSprite = AssetManager.sprites[21];
                            coinsSprite = AssetManager.sprites[13];
                            paytableFruitsSprite = AssetManager.sprites[20];
                            winSprite = AssetManager.sprites[28];
                            greatWinSprite = AssetManager.sprites[29];
                            jackpotWinSprite = AssetManager.sprites[30];
                            goldWinSprite = AssetManager.sprites[17];
                            openChestSprite = AssetManager.sprites[18];
                            arcPaytableSprite = AssetManager.sprites[16];
                            labelSprite = AssetManager.sprites[31];
                            chipSprite = AssetManager.sprites[32];
                            titleSprite = AssetManager.sprites[33];
                            scrollSprites = new Sprite[]{AssetManager.sprites[14], AssetManager.sprites[15]};
                            AssetManager.loadSprites(new int[]{22, 23, 24, 25, 26, 27});
                            this.extraSprite = AssetManager.sprites[22];
                            this.rowSprite = AssetManager.sprites[23];
                            this.sideSpriteA = AssetManager.sprites[24];
                            this.sideSpriteB = AssetManager.sprites[25];
                            this.sideSpriteC = AssetManager.sprites[26];
                            chestSelectorSprite = AssetManager.sprites[27];
                            // Moves to state 0/1. The slide-in started by setScreen ends on the
                            // next update, and the layout step runs on the frame after that.
                            setScreen(0, 1);
                            loading = false;
                            break;
                        case 1: {
                            loading = true;
                            // Example for a 240 x 320 screen: A is 225 x 280, B is 210 x 200 and C
                            // is 225 x 120. That screen falls into the second band below, which
                            // makes C 140 high, B 210 high and A 270 high.
                            layoutWidthA = GameDisplay.width - (GameDisplay.width >> 4);
                            layoutHeightA = GameDisplay.height - (GameDisplay.height >> 3);
                            layoutWidthB = GameDisplay.width - (GameDisplay.width >> 3);
                            layoutHeightB = GameDisplay.height - (GameDisplay.height >> 2) - (GameDisplay.height >> 3);
                            layoutWidthC = GameDisplay.width - (GameDisplay.width >> 4);
                            layoutHeightC = (GameDisplay.height >> 1) - (GameDisplay.height >> 3);
                            // Screens smaller than 360 x 640 get taller B and C panels and a
                            // shorter A panel, by larger fractions of the height on smaller
                            // screens.
                            if (GameDisplay.width < 360 || GameDisplay.height < 640) {
                                if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                                    layoutHeightC += GameDisplay.height >> 5;
                                    layoutHeightB += GameDisplay.height >> 5;
                                    layoutHeightA -= GameDisplay.height >> 5;
                                } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                                    layoutHeightC += GameDisplay.height >> 4;
                                    layoutHeightB += GameDisplay.height >> 5;
                                    layoutHeightA -= GameDisplay.height >> 5;
                                } else {
                                    layoutHeightC += GameDisplay.height >> 3;
                                    layoutHeightA -= GameDisplay.height >> 4;
                                }
                            }
                            // In landscape, every layout width loses a further 3/8 of the screen
                            // width; a square screen loses 1/8.
                            if (GameDisplay.width > GameDisplay.height) {
                                layoutWidthA -= (GameDisplay.width >> 2) + (GameDisplay.width >> 3);
                                layoutWidthB -= (GameDisplay.width >> 2) + (GameDisplay.width >> 3);
                                layoutWidthC -= (GameDisplay.width >> 2) + (GameDisplay.width >> 3);
                            } else if (GameDisplay.width == GameDisplay.height) {
                                layoutWidthA -= GameDisplay.width >> 3;
                                layoutWidthB -= GameDisplay.width >> 3;
                                layoutWidthC -= GameDisplay.width >> 3;
                            }
                            this.selectedIndex = 0;
                            // The grid frame is centred on the screen and raised by half a softkey
                            // sprite height, matching the frame drawn in state 0/3.
                            int left = (GameDisplay.width >> 1) - (layoutWidthB >> 1);
                            int top = (GameDisplay.height >> 1) - (layoutHeightB >> 1) - (buttonSprite.getHeight() >> 1);
                            // The width left after two slots is split into three equal gaps: left,
                            // middle and right. Example: a width of 210 and slots 60 wide give
                            // gaps of 30, so the columns start at left + 30 and left + 120.
                            int gapX = (layoutWidthB - (frameSprite.getWidth() << 1)) / 3;
                            int offsetY;
                            // Subtraction binds before the shift, so this is (height - 3 slot
                            // widths) / 4, used both as the gap between rows and as the top
                            // offset. Example: 210 - 180 = 30, and 30 >> 2 = 7.
                            int gapY = offsetY = layoutHeightB - frameSprite.getWidth() * 3 >> 2;
                            if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                                offsetY += 2;
                                gapY--;
                            } else {
                                offsetY += 3;
                                gapY -= 2;
                            }
                            // Each row fills two slots at the same y, so rows 0, 1 and 2 hold
                            // slots 0-1, 2-3 and 4-5.
                            int slot = 0;
                            for (int row = 0; row < 3; row++) {
                                int y = top + offsetY + row * (frameSprite.getHeight() + gapY);
                                this.slots[slot] = new Rect(left + gapX, y, frameSprite.getWidth(), frameSprite.getHeight());
                                this.slots[slot + 1] = new Rect(left + (gapX << 1) + frameSprite.getWidth(), y, frameSprite.getWidth(), frameSprite.getHeight());
                                slot += 2;
                            }
                            // Panel width is 3/4 of the screen width; in landscape it is 5/8 of
                            // the height. It is then capped at 3/4 of layoutWidthB, so 240 wide
                            // with B at 210 gives 158.
                            this.panelWidth = GameDisplay.width - (GameDisplay.width >> 2);
                            if (GameDisplay.width > GameDisplay.height) {
                                int side = GameDisplay.width - (GameDisplay.width - GameDisplay.height);
                                this.panelWidth = side - (side >> 2) - (side >> 3);
                            }
                            if (this.panelWidth > layoutWidthB - (layoutWidthB >> 2)) {
                                this.panelWidth = layoutWidthB - (layoutWidthB >> 2);
                            }
                            // Dialog and list panels are three main-font lines high.
                            this.panelHeight = fontMain.getHeight() * 3;
                            this.listRect = new Rect((GameDisplay.width >> 1) - (this.panelWidth >> 1), this.panelHeight >> 2, this.panelWidth, this.panelHeight - (this.panelHeight >> 2));
                            if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                                this.listRect.y += this.panelHeight >> 2;
                                this.listRect.height += this.panelHeight >> 2;
                            }
                            // The dialog is centred on the screen. Capping its width at 7/8 of the
                            // screen keeps a margin on narrow screens, and x is recomputed
                            // afterwards so it stays centred.
                            int dialogY = (GameDisplay.height >> 1) - (this.panelHeight >> 1);
                            dialogRect = new Rect((GameDisplay.width >> 1) - (this.panelWidth >> 1), dialogY, this.panelWidth, this.panelHeight);
                            if (dialogRect.width > GameDisplay.width - (GameDisplay.width >> 3)) {
                                dialogRect.width = GameDisplay.width - (GameDisplay.width >> 3);
                            }
                            dialogRect.x = (GameDisplay.width >> 1) - (dialogRect.width >> 1);
                            // The logo frame is 1.75 times the logo size, or 1.5 times on screens
                            // of at least 360 x 640 and on screens below 240 x 320.
                            int width = (this.logoImage.getWidth() << 1) - (this.logoImage.getWidth() >> 2);
                            int height = (this.logoImage.getHeight() << 1) - (this.logoImage.getHeight() >> 2);
                            if (GameDisplay.width >= 360 && GameDisplay.height >= 640 || GameDisplay.width < 240 || GameDisplay.height < 320) {
                                width = this.logoImage.getWidth() + (this.logoImage.getWidth() >> 1);
                                height = this.logoImage.getHeight() + (this.logoImage.getHeight() >> 1);
                            }
                            this.menuRect = new Rect((GameDisplay.width >> 1) - (width >> 1), (GameDisplay.height >> 1) - (height >> 1), width, height);
                            // The wave amplitude scales with the screen: width / 120 in portrait,
                            // height / 160 in landscape, so 240 wide gives 2.
                            this.waveDir = 1;
                            this.waveAmp = GameDisplay.width / 120;
                            if (GameDisplay.width > GameDisplay.height) {
                                this.waveAmp = GameDisplay.height / 160;
                            }
                            this.margin = buttonSprite.getWidth() >> 4;
                            setScreen(0, 2);
                            loading = false;
                            break;
                        }
                        case 2:
                            // Counts down from SymbolTable.splashTime. After that the slide-out toward
                            // the language grid starts; update does not reach here again while the
                            // slide runs.
                            if (waitCounter > 0) {
                                this.waitCounter = (int) (this.waitCounter - elapsed);
                                break;
                            }
                            // With the splash done, this slide-out makes finishTransition move to
                            // the language grid in state 0/3.
                            startSlideOut(true);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1: // In-game
                    // The blink clock runs on every in-game screen, not only in play.
                    if ((blinkTimer = (int) (blinkTimer - elapsed)) <= 0) {
                        blinkTimer = 50;
                        if (blinkState == 0) {
                            blinkState = 1;
                        } else {
                            blinkState = 0;
                        }
                    }
                    if (!character.introRunning) {
                        character.tickFlashes(elapsed);
                    }
                    switch (subState) {
                        case 0: { // Main gameplay
                            // Only one of these pending branches runs each frame, in this order:
                            // tap, prompt, minigame, then normal play.
                            if (pendingTap) {
                                this.tapTimer = (int) (this.tapTimer - elapsed);
                                if (this.tapTimer <= 0) {
                                    pendingTap = false;
                                    menuFocus = 0;
                                    pendingSelect = true;
                                    startSlideOut(true);
                                }
                            } else if (pendingPrompt) {
                                this.promptTimer = (int) (this.promptTimer - elapsed);
                                if (this.promptTimer <= 0) {
                                    pendingPrompt = false;
                                    gauge.handleTap();
                                }
                            } else if (minigame.running) {
                                character.tickHold();
                                minigame.update(elapsed);
                                character.tickHoldSlots(elapsed);
                            } else {
                                if (!gauge.active) {
                                    character.tickHold();
                                    if (gameOverPending) {
                                        // The gameOverTimer > 0 test stops the countdown from firing
                                        // twice once it reaches 0. gameOver is then set once, and
                                        // the slide-out leads to the game over screen.
                                        if (gameOverTimer > 0 && (gameOverTimer = (int) (gameOverTimer - elapsed)) <= 0) {
                                            gameOverTimer = 0;
                                            if (!gameOver) {
                                                gameOver = true;
                                                this.dialogStep = 0;
                                                startSlideOut(false);
                                            }
                                        }
                                    } else if (!gameOver) {
                                        character.tickReelStop(elapsed);
                                        character.tickBetUp(elapsed);
                                        character.tickHoldSlots(elapsed);
                                        if (!character.introRunning) {
                                            character.tickBlink(elapsed);
                                            character.tickAutoSpin(elapsed);
                                        }
                                    }
                                    switch (character.state) {
                                        case 0:
                                            if (character.introRunning) {
                                                character.tickWinBlink(elapsed);
                                            }
                                            break;
                                        case 1:
                                            if (character.evaluatePending) {
                                                character.tickAutoStart(elapsed);
                                            }
                                            break;
                                        case 2:
                                            if (!character.spinStarting) {
                                                if (character.evaluatePending) {
                                                    character.tickAutoStart(elapsed);
                                                }
                                                switch (character.subState) {
                                                    case 0:
                                                        character.tickGambleFlash(elapsed);
                                                        break;
                                                    case 1:
                                                        character.tickBonusPause(elapsed);
                                                        break;
                                                    case 2:
                                                        character.tickWinDisplay(elapsed);
                                                        break;
                                                    case 3:
                                                        if (character.introRunning) {
                                                            character.tickWinBlink(elapsed);
                                                        }
                                                        break;
                                                    case 4:
                                                        if (character.winAmount > 0) {
                                                            character.tickWinDisplay(elapsed);
                                                            break;
                                                        }
                                                        if (character.gambleResultPending) {
                                                            character.tickGambleTimeout(elapsed);
                                                        }
                                                        break;
                                                    case 5:
                                                        character.tickBonusCountdown(elapsed);
                                                        break;
                                                    // Pet bonus phases: -1 waits for delay and then asks
                                                    // to slide the pet panel in; 0 waits for the choice
                                                    // made in keyPressed; 1 opens the chosen chest; 2
                                                    // opens the others; 3 slides the panel away and
                                                    // returns to the round.
                                                    case 6:
                                                        if (pet.finished) {
                                                            if (pet.phase == -1) {
                                                                if (!pet.confirmed) {
                                                                    // The delay counts down only before the confirm;
                                                                    // once confirmed is set, phase -1 stops changing
                                                                    // here.
                                                                    pet.delay = (int) (pet.delay - elapsed);
                                                                    if (pet.delay <= 0) {
                                                                        pet.phase = 0;
                                                                        pet.confirmed = true;
                                                                        // pendingMenu is handled later this frame:
                                                                        // startSlideOut starts a slide-out, and
                                                                        // finishTransition, seeing bonusReady, hides the
                                                                        // scene and slides the pet panel in.
                                                                        pendingMenu = true;
                                                                    }
                                                                }
                                                            } else if (pet.phase == 0) {
                                                                // In phase 0 the choice itself is made by
                                                                // keyPressed, which moves the phase to 1 and sets a
                                                                // delay of 1000.
                                                                if (pet.confirmed) {
                                                                    bonusDone = true;
                                                                }
                                                            } else if (pet.phase == 1) {
                                                                // After 1000 units in phase 1 the phase moves to 2
                                                                // with another 1000 units, during which the other
                                                                // chests open.
                                                                if (pet.confirmed && pet.selecting) {
                                                                    pet.delay = (int) (pet.delay - elapsed);
                                                                    if (pet.delay <= 0) {
                                                                        pet.phase = 2;
                                                                        pet.delay = 1000;
                                                                    }
                                                                }
                                                                // Only the chosen slot animates, one openChestSprite
                                                                // frame per update until its last frame, which marks
                                                                // it done. slotHits then goes from 0 to 1 once.
                                                                for (int i = 0; i < 3; i++) {
                                                                    if (pet.selected == i) {
                                                                        if (!pet.revealed[i]) {
                                                                            pet.frames[i]++;
                                                                            if (pet.frames[i] > openChestSprite.getFrameSequenceLength() - 1) {
                                                                                pet.frames[i] = openChestSprite.getFrameSequenceLength() - 1;
                                                                            }
                                                                            if (pet.frames[i] == openChestSprite.getFrameSequenceLength() - 1) {
                                                                                pet.revealed[i] = true;
                                                                            }
                                                                        } else if (pet.spins[i] == 0) {
                                                                            pet.spins[i]++;
                                                                        }
                                                                    }
                                                                }
                                                            } else if (pet.phase == 2) {
                                                                // When phase 2's delay ends, selecting is cleared
                                                                // and phase 3 starts sliding the panel away.
                                                                if (pet.confirmed && pet.selecting) {
                                                                    pet.delay = (int) (pet.delay - elapsed);
                                                                    if (pet.delay <= 0) {
                                                                        pet.selecting = false;
                                                                        pet.phase = 3;
                                                                    }
                                                                }
                                                                // Every chest not yet revealed advances one frame
                                                                // per update and is marked revealed on the last
                                                                // frame; revealed chests bump spins from 0 to 1
                                                                // once.
                                                                for (int i = 0; i < 3; i++) {
                                                                    if (!pet.revealed[i]) {
                                                                        pet.frames[i]++;
                                                                        if (pet.frames[i] > openChestSprite.getFrameSequenceLength() - 1) {
                                                                            pet.frames[i] = openChestSprite.getFrameSequenceLength() - 1;
                                                                        }
                                                                        if (pet.frames[i] == openChestSprite.getFrameSequenceLength() - 1) {
                                                                            pet.revealed[i] = true;
                                                                        }
                                                                    } else if (pet.spins[i] == 0) {
                                                                        pet.spins[i]++;
                                                                    }
                                                                }
                                                            } else if (pet.phase == 3 && pet.confirmed && slideOffset != slideOut) {
                                                                if ((slideOffset -= slideIn) < slideOut) {
                                                                    slideOffset = slideOut;
                                                                }
                                                                if (slideOffset == slideOut) {
                                                                    pet.confirmed = false;
                                                                    pet.finished = false;
                                                                    character.shown = true;
                                                                    // A remaining win resumes the paused round; otherwise ChoicePicker.update()
                                                                    // ends the bonus. pendingReset then slides the scene
                                                                    // back in later this frame.
                                                                    if (character.winAmount > 0) {
                                                                        character.resumeAfterGamble();
                                                                    } else {
                                                                        ChoicePicker.update();
                                                                    }
                                                                    pendingReset = true;
                                                                }
                                                            }
                                                        }
                                                        // bonusDone is consumed in the same frame;
                                                        // finishTransition acts only when a slide flag is
                                                        // set.
                                                        if (bonusDone) {
                                                            bonusDone = false;
                                                            finishTransition();
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // These animations run every play frame outside the minigame,
                                // whichever pending branch ran.
                                character.stepDisplayedValues();
                                character.updateCoinFlight();
                                character.updateMeter();
                                // pendingDialog is always cleared. It becomes a prompt only when
                                // the game is not over, no minigame or confirmed pet bonus runs,
                                // character.state is 0 and no prompt is waiting; otherwise the
                                // request is dropped.
                                if (pendingDialog) {
                                    pendingDialog = false;
                                    if (!gameOver && !minigame.running && !pet.confirmed && character.state == 0 && !pendingPrompt) {
                                        this.promptTimer = 1;
                                        pendingPrompt = true;
                                    }
                                }
                                // startSlideIn only starts a slide-in and clears two flag arrays;
                                // it resets no other game state.
                                if (pendingReset) {
                                    pendingReset = false;
                                    startSlideIn();
                                }
                                if (pendingMenu) {
                                    pendingMenu = false;
                                    startSlideOut(true);
                                }
                            }
                            // Slide the gauge in or out
                            if (gauge.dirty) {
                                if (gauge.active) {
                                    if (slideOffset != 0) {
                                        slideOffset = 0;
                                    }
                                } else if (slideOffset != slideOut && (slideOffset = slideOut) == slideOut) {
                                    gauge.dirty = false;
                                    character.shown = true;
                                    pendingReset = true;
                                }
                            }
                            if (gauge.active) {
                                // Held keys move the gauge value by one main-font line per frame,
                                // clamped to 0..gauge.maxScroll.
                                if ((KeyInput.isAction(1) || KeyInput.isKeyDown(50)) && gauge.scrollOffset > 0) {
                                    gauge.scrollOffset -= fontMain.getHeight();
                                    if (gauge.scrollOffset < 0) {
                                        gauge.scrollOffset = 0;
                                    }
                                }
                                if ((KeyInput.isAction(2) || KeyInput.isKeyDown(56)) && gauge.scrollOffset < gauge.maxScroll) {
                                    gauge.scrollOffset += fontMain.getHeight();
                                    if (gauge.scrollOffset > gauge.maxScroll) {
                                        gauge.scrollOffset = gauge.maxScroll;
                                    }
                                }
                            }
                            break;
                        }
                        case 1:
                            // Game over reveal: one more part every 125 units of elapsed until
                            // dialogStep is 3. setScreen(1, 1) arms gameOverTimer at 125.
                            if (this.dialogStep < 3 && (gameOverTimer = (int) (gameOverTimer - elapsed)) <= 0) {
                                gameOverTimer = 125;
                                this.dialogStep++;
                            }
                            character.stepDisplayedValues();
                            break;
                        // Menu state: only the sway of the focused button moves, as traced at the
                        // wave fields.
                        case 2:
                            this.waveTick++;
                            if (this.waveTick > 1) {
                                this.waveTick = 0;
                                if (this.waveDir > 0) {
                                    this.waveOffset += this.waveAmp;
                                    if (this.waveOffset >= this.waveAmp << 1) {
                                        this.waveDir = -1;
                                    }
                                } else {
                                    this.waveOffset -= this.waveAmp;
                                    if (this.waveOffset <= -(this.waveAmp << 1)) {
                                        this.waveDir = 1;
                                    }
                                }
                            }
                            break;
                        // Held keys scroll one small-font step on every other frame: resumeTimer 0
                        // scrolls and becomes 1, and the next frame sets it back to 0 without
                        // scrolling.
                        case 4: // Help text scroll
                            if (this.resumeTimer < 1) {
                                this.resumeTimer++;
                                if ((KeyInput.isAction(1) || KeyInput.isKeyDown(50)) && this.scrollOffset > 0) {
                                    this.scrollOffset -= fontMain.getHeight();
                                    if (this.scrollOffset < 0) {
                                        this.scrollOffset = 0;
                                    }
                                }
                                // Leaving here means no down key is held or the text is already at
                                // its bottom.
                                if (!KeyInput.isAction(2) && !KeyInput.isKeyDown(56) || this.scrollOffset >= this.scrollMax) {
                                    break;
                                }
                                this.scrollOffset += fontMain.getHeight();
                                if (this.scrollOffset > this.scrollMax) {
                                    this.scrollOffset = this.scrollMax;
                                }
                                break;
                            }
                            this.resumeTimer = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // The help text screen repaints only every other frame
            if (screenState == 1 && subState == 4) {
                // exitTimer alternates 0 and 1, so every second frame returns before repaint.
                if (this.exitTimer >= 1) {
                    this.exitTimer = 0;
                    return;
                }
                this.exitTimer++;
            }
            // Every other state repaints once per update, after its tick.
            display.repaint();
        }
    }

    /**
     * Starts the countdown to the game over screen.
     */
    public static void startGameOverCountdown() {
        // While gameOverPending is set, update skips the normal stat ticks and runs this 125-unit
        // countdown instead.
        gameOverTimer = 125;
        gameOverPending = true;
    }

    /**
     * Main rendering method.
     */
    @Override
    public void paint(Graphics g) {
        // The splash image is drawn first on every frame as the background of all screens. Anchor
        // 20 is Graphics.TOP | Graphics.LEFT, so the position is its top-left corner.
        if (splashImage != null) {
            g.drawImage(splashImage,
                    (GameDisplay.width >> 1) - (splashImage.getWidth() >> 1),
                    (GameDisplay.height >> 1) - (splashImage.getHeight() >> 1), 20);
        }
        // The pause overlay shows only the dialog panel, with the text set by pauseGame, and the
        // left softkey, then returns.
        if (pauseShown) {
            drawPanel(g, dialogRect, false);
            drawHud(g);
            return;
        }
        switch (screenState) {
            case 0: // Loading
                switch (subState) {
                    case 2:
                        // The splash frame and logo move with slideOffset, so they slide off
                        // together when the splash ends.
                        drawFrame(g, slideOffset + menuRect.getCenterX(), menuRect.getCenterY(), menuRect.width, menuRect.height);
                        g.drawImage(logoImage, slideOffset + (GameDisplay.width >> 1) - (logoImage.getWidth() >> 1),
                                (GameDisplay.height >> 1) - (logoImage.getHeight() >> 1), 20);
                        break;
                    case 3: {
                        // The grid frame uses the same centre as the slot layout in state 0/1,
                        // raised by half a softkey sprite.
                        int centerY = (GameDisplay.height >> 1) - (buttonSprite.getHeight() >> 1);
                        drawFrame(g, slideOffset + (GameDisplay.width >> 1), centerY, layoutWidthB, layoutHeightB);
                        // SymbolTable.languageSelectedFrames and SymbolTable.languageFrames need six entries, one
                        // per slot.
                        for (int i = 0; i < 6; i++) {
                            if (i == this.selectedIndex) {
                                frameSprite.setFrame(SymbolTable.languageSelectedFrames[i]);
                            } else {
                                frameSprite.setFrame(SymbolTable.languageFrames[i]);
                            }
                            frameSprite.setPosition(slideOffset + this.slots[i].x, this.slots[i].y);
                            frameSprite.paint(g);
                        }
                        break;
                    }
                    case 4:
                        // The sound question is centred on the screen rather than on dialogRect's
                        // y.
                        drawPanel(g, dialogRect, true);
                        break;
                    default:
                        break;
                }
                break;
            case 1: // In-game
                // The play scene is drawn first, so every overlay below paints over it.
                if (subState == 0 && character.shown) {
                    character.draw(g);
                }
                switch (subState) {
                    case 0: {
                        // The hint panel's x adds both the screen slide and the minigame's own
                        // hint slide, so it moves in either case.
                        if (minigame.running) {
                            int cx = slideOffset + minigame.slideOffset + (GameDisplay.width >> 1);
                            int cy = character.reelCenterY;
                            // Step 1 draws only the first text line and the ticker image as one
                            // block of height totalH, centred on the reel centre; textShift moves
                            // the block down by a half or a quarter font line depending on the
                            // screen band.
                            switch (minigame.step) {
                                case 1: {
                                    drawCaption(g, cx, cy, true, false, captionText);
                                    int textShift = fontMain.getHeight() >> 1;
                                    if (textList != null) {
                                        int totalH;
                                        if (GameDisplay.width >= 480 && GameDisplay.height >= 800) {
                                            totalH = tickerImage.getHeight() + textList.getHeight() + (fontMain.getHeight() >> 1);
                                        } else if (GameDisplay.width < 360 || GameDisplay.height < 640) {
                                            if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                                                textShift = fontMain.getHeight() >> 2;
                                                totalH = tickerImage.getHeight() + textList.getHeight() - (fontMain.getHeight() >> 2);
                                            } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                                                textShift = fontMain.getHeight() >> 2;
                                                totalH = tickerImage.getHeight() + textList.getHeight() - (fontMain.getHeight() >> 2);
                                            } else {
                                                totalH = tickerImage.getHeight() + textList.getHeight() + (fontMain.getHeight() >> 2);
                                            }
                                        } else {
                                            totalH = tickerImage.getHeight() + textList.getHeight() + (fontMain.getHeight() >> 2);
                                        }
                                        if (textList.getLineCount() > 0) {
                                            fontMain.drawText(g, textList.getLine(0).toCharArray(), cx, cy - (totalH >> 1) + textShift, 17);
                                        }
                                        // The ticker sits at the bottom of the block, pushed down
                                        // half a font line plus the shift. Anchor 17 is
                                        // Graphics.TOP | Graphics.HCENTER, so cx is its centre.
                                        g.drawImage(tickerImage, cx,
                                                cy + (totalH >> 1) - tickerImage.getHeight() + (fontMain.getHeight() >> 1) + textShift, 17);
                                    }
                                    break;
                                }
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 7:
                                case 8:
                                case 10:
                                case 11:
                                case 17:
                                case 18:
                                case 19:
                                case 22:
                                    // These steps draw every text line in a block centred on the
                                    // reel centre, one main-font line apart, a quarter line lower
                                    // than exact centre.
                                    drawCaption(g, cx, cy, true, false, captionText);
                                    if (textList != null) {
                                        int textY = cy - (textList.getHeight() >> 1) + (fontMain.getHeight() >> 2);
                                        if (textList.getLineCount() > 0) {
                                            for (int i = 0; i < textList.getLineCount(); i++) {
                                                fontMain.drawText(g, textList.getLine(i).toCharArray(), cx, textY + i * fontMain.getHeight(), 17);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // After the text, each step adds its own TutorialFlow labels or layer
                            // on top; steps not listed add nothing.
                            switch (minigame.step) {
                                case 2:
                                    TutorialFlow.paintLabels(g, 4);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    TutorialFlow.paintLabels(g, 1);
                                    TutorialFlow.paintLayer(g, 1, true, false);
                                    break;
                                case 6:
                                    TutorialFlow.paintLayer(g, 1, false, true);
                                    break;
                                case 7:
                                case 8:
                                    TutorialFlow.paintLabels(g, 2);
                                    TutorialFlow.paintLayer(g, 2, true, false);
                                    break;
                                case 9:
                                    TutorialFlow.paintLayer(g, 2, false, true);
                                    break;
                                case 10:
                                    TutorialFlow.paintLabels(g, 3);
                                    break;
                                case 11:
                                    TutorialFlow.paintLayer(g, 5, true, false);
                                    break;
                                case 12:
                                    TutorialFlow.paintLayer(g, 5, true, false);
                                    break;
                                case 17:
                                    TutorialFlow.paintLabels(g, 0);
                                    break;
                                case 18:
                                    TutorialFlow.paintLayer(g, 0, true, false);
                                    break;
                                case 19:
                                    TutorialFlow.paintLayer(g, 4, true, false);
                                    break;
                                case 20:
                                    TutorialFlow.paintLayer(g, 4, false, true);
                                    break;
                                case 21:
                                    TutorialFlow.paintLayer(g, 0, false, true);
                                    break;
                                case 22:
                                    TutorialFlow.paintLabels(g, 0);
                                    TutorialFlow.paintLayer(g, 3, true, false);
                                    break;
                                case 23:
                                    TutorialFlow.paintLayer(g, 3, false, true);
                                    break;
                                default:
                                    break;
                            }
                            // The info button is drawn on every minigame step, after the step
                            // overlays.
                            character.drawInfoButton(g, 2);
                        }
                        // Highlight of the selected item
                        if (!slidingIn && !slidingOut && !minigame.showingHint && !minigame.hintExpired && !gauge.dirty && !pet.confirmed && character.inputEnabled) {
                            // Small one-pixel nudges for the highlight sprites on mid-size
                            // screens; other screens use no shift.
                            int shiftA = 0;
                            int shiftB = 0;
                            if (GameDisplay.width < 360 || GameDisplay.height < 640) {
                                if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                                    shiftA = 1;
                                    shiftB = -1;
                                } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                                    shiftA = 1;
                                    shiftB = 1;
                                }
                            }
                            // The focus value picks the button to highlight, and the highlight is
                            // centred on that button's rectangle and drawn with the current
                            // blinkState frame.
                            switch (character.focus) {
                                case 0:
                                    this.sideSpriteC.setFrame(blinkState);
                                    this.sideSpriteC.setPosition(slideOffset + character.spinRect.getCenterX() - (this.sideSpriteC.getWidth() >> 1), character.spinRect.getCenterY() - (this.sideSpriteC.getHeight() >> 1));
                                    this.sideSpriteC.paint(g);
                                    break;
                                case 1:
                                    this.sideSpriteA.setFrame(blinkState);
                                    this.sideSpriteA.setPosition(slideOffset + character.linesButtonRect.getCenterX() - (this.sideSpriteA.getWidth() >> 1) + shiftA, character.linesButtonRect.getCenterY() - (this.sideSpriteA.getHeight() >> 1));
                                    this.sideSpriteA.paint(g);
                                    break;
                                case 2:
                                    this.sideSpriteB.setFrame(blinkState);
                                    this.sideSpriteB.setPosition(slideOffset + character.betUpRect.getCenterX() - (this.sideSpriteB.getWidth() >> 1) + shiftB, character.betUpRect.getCenterY() - (this.sideSpriteB.getHeight() >> 1));
                                    this.sideSpriteB.paint(g);
                                    break;
                                case 3:
                                    this.sideSpriteB.setFrame(blinkState);
                                    this.sideSpriteB.setPosition(slideOffset + character.betDownRect.getCenterX() - (this.sideSpriteB.getWidth() >> 1) + shiftB, character.betDownRect.getCenterY() - (this.sideSpriteB.getHeight() >> 1));
                                    this.sideSpriteB.paint(g);
                                    break;
                                case 4:
                                    this.sideSpriteA.setFrame(blinkState);
                                    this.sideSpriteA.setPosition(slideOffset + character.collectRect.getCenterX() - (this.sideSpriteA.getWidth() >> 1) + shiftA, character.collectRect.getCenterY() - (this.sideSpriteA.getHeight() >> 1));
                                    this.sideSpriteA.paint(g);
                                    break;
                                case 5:
                                    this.sideSpriteB.setFrame(blinkState);
                                    this.sideSpriteB.setPosition(slideOffset + character.gambleUpperRect.getCenterX() - (this.sideSpriteB.getWidth() >> 1) + shiftB, character.gambleUpperRect.getCenterY() - (this.sideSpriteB.getHeight() >> 1));
                                    this.sideSpriteB.paint(g);
                                    break;
                                case 6:
                                    this.sideSpriteB.setFrame(blinkState);
                                    this.sideSpriteB.setPosition(slideOffset + character.gambleLowerRect.getCenterX() - (this.sideSpriteB.getWidth() >> 1) + shiftB, character.gambleLowerRect.getCenterY() - (this.sideSpriteB.getHeight() >> 1));
                                    this.sideSpriteB.paint(g);
                                    break;
                                case 10:
                                    this.extraSprite.setFrame(blinkState);
                                    this.extraSprite.setPosition(slideOffset + character.paytableRect.getCenterX() - (this.extraSprite.getWidth() >> 1), character.paytableRect.getCenterY() - (this.extraSprite.getHeight() >> 1));
                                    this.extraSprite.paint(g);
                                    break;
                                default:
                                    // Any other itemType within SymbolTable.holdButtonIds[0] to the last
                                    // entry maps to rowItemRects[itemType - itemIds[0]], so
                                    // rowItemRects must cover that whole span. Values outside it
                                    // draw no highlight.
                                    if (character.focus >= SymbolTable.holdButtonIds[0] && character.focus <= SymbolTable.holdButtonIds[SymbolTable.holdButtonIds.length - 1]) {
                                        // Example: if holdButtonIds starts at k, a focus of k + 2
                                        // highlights holdRects[2].
                                        int index = character.focus - SymbolTable.holdButtonIds[0];
                                        this.rowSprite.setFrame(blinkState);
                                        this.rowSprite.setPosition(slideOffset + character.holdRects[index].getCenterX() - (this.rowSprite.getWidth() >> 1), character.holdRects[index].getCenterY() - (this.rowSprite.getHeight() >> 1));
                                        this.rowSprite.paint(g);
                                    }
                                    break;
                            }
                        }
                        // With the scene hidden, the gauge panel takes priority over the pet
                        // panel.
                        if (!character.shown) {
                            if (gauge.dirty) {
                                gauge.paint(g);
                            } else if (pet.confirmed) {
                                pet.paint(g);
                            }
                        }
                        // Win banner: winLevel 0, 1 or 2 picks the sprite and winShowPhase the
                        // frame; any other level draws nothing. It centres on the same point as
                        // the minigame panel.
                        if (character.winDisplayActive) {
                            if (character.winShowing) {
                                int cx = slideOffset + minigame.slideOffset + (GameDisplay.width >> 1);
                                int cy = character.reelCenterY;
                                if (character.winLevel == 0) {
                                    winSprite.setFrame(character.winShowPhase);
                                    winSprite.setPosition(cx - (winSprite.getWidth() >> 1), cy - (winSprite.getHeight() >> 1));
                                    winSprite.paint(g);
                                } else if (character.winLevel == 1) {
                                    greatWinSprite.setFrame(character.winShowPhase);
                                    greatWinSprite.setPosition(cx - (greatWinSprite.getWidth() >> 1), cy - (greatWinSprite.getHeight() >> 1));
                                    greatWinSprite.paint(g);
                                } else if (character.winLevel == 2) {
                                    jackpotWinSprite.setFrame(character.winShowPhase);
                                    jackpotWinSprite.setPosition(cx - (jackpotWinSprite.getWidth() >> 1), cy - (jackpotWinSprite.getHeight() >> 1));
                                    jackpotWinSprite.paint(g);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        int cx = slideOffset + (GameDisplay.width >> 1);
                        int cy = GameDisplay.height >> 1;
                        drawCaption(g, cx, cy, false, false, subtitle);
                        if (this.dialogStep >= 1) {
                            int textY = cy - (this.menuRect.height >> 1);
                            fontMain.drawText(g, textList.getLine(0).toCharArray(), cx, textY, 17);
                            fontMain.drawText(g, textList.getLine(1).toCharArray(), cx, textY + fontMain.getHeight(), 17);
                            if (textList.getLineCount() > 2) {
                                fontMain.drawText(g, textList.getLine(2).toCharArray(), cx, textY + (fontMain.getHeight() << 1), 17);
                            }
                        }
                        if (this.dialogStep >= 2) {
                            int shift = goldWinSprite.getWidth() >> 3;
                            goldWinSprite.setFrame(3);
                            goldWinSprite.setPosition(cx - (goldWinSprite.getWidth() >> 1) - shift,
                                    cy - (goldWinSprite.getHeight() >> 2) - (goldWinSprite.getHeight() >> 4));
                            goldWinSprite.paint(g);
                        }
                        if (this.dialogStep >= 3) {
                            // The two prompt lines sit four small-font lines above the bottom of
                            // the B panel, one line lower on screens below 240 x 320.
                            int promptY = cy + (layoutHeightB >> 1) - (fontSmall.getHeight() << 2);
                            if (GameDisplay.width < 240 || GameDisplay.height < 320) {
                                promptY += fontSmall.getHeight();
                            }
                            fontSmall.drawText(g, this.promptA.toCharArray(), cx, promptY, 17);
                            fontSmall.drawText(g, this.promptB.toCharArray(), cx, promptY + fontSmall.getHeight(), 17);
                        }
                        break;
                    }
                    // Menu: backdrop ticker, frame, then each button bar with its label; only the
                    // focused button gets waveOffset.
                    case 2: {
                        drawBackdrop(g);
                        drawFrame(g, slideOffset + (GameDisplay.width >> 1), menuRect.getCenterY(), layoutWidthB, layoutHeightB);
                        for (int i = 0; i < this.buttonRects.length; i++) {
                            int wave;
                            if (i == this.menuFocus) {
                                wave = this.waveOffset;
                            } else {
                                wave = 0;
                            }
                            drawBar(g, slideOffset + this.buttonRects[i].x + wave, this.buttonRects[i].y, this.buttonRects[i].width);
                            int textX = slideOffset + this.buttonRects[i].getCenterX() + wave;
                            int textY = this.buttonRects[i].getCenterY() - (fontMain.getHeight() >> 1);
                            // Long labels are split into two lines at the first space
                            if (this.menuLabels[i].length() > 16) {
                                int space = this.menuLabels[i].indexOf(" ");
                                String first = this.menuLabels[i].substring(0, space);
                                String second = this.menuLabels[i].substring(space + 1, this.menuLabels[i].length());
                                // The first line is raised half a line and moved down by
                                // buttonGapA; the second is lowered half a line and moved up by
                                // buttonGapB, so the pair straddles the button centre.
                                fontMain.drawText(g, first.toCharArray(), textX, textY + buttonGapA - (fontMain.getHeight() >> 1), 17);
                                fontMain.drawText(g, second.toCharArray(), textX, textY - buttonGapB + (fontMain.getHeight() >> 1), 17);
                            } else {
                                fontMain.drawText(g, this.menuLabels[i].toCharArray(), textX, textY, 17);
                            }
                        }
                        break;
                    }
                    // Both dialog states draw the backdrop and the dialog panel with textList; the
                    // softkeys below set them apart.
                    case 3:
                    case 6:
                        drawBackdrop(g);
                        drawPanel(g, dialogRect, false);
                        break;
                    // The help text is clipped to the band between the arrows. Line i is placed at
                    // clipTop + i * line height - scrollOffset + half a line.
                    case 4:
                        drawBackdrop(g);
                        drawFrame(g, slideOffset + this.menuRect.getCenterX(), this.menuRect.getCenterY(), layoutWidthB, layoutHeightB);
                        if (!this.loading) {
                            g.setClip(0, this.clipTop, GameDisplay.width, this.clipHeight);
                            int halfLine = fontSmall.getHeight() >> 1;
                            for (int i = 0; i < textList.getLineCount(); i++) {
                                int lineY;
                                // A line is drawn only when it lies fully inside menuRect, so
                                // partly visible lines at the edges are skipped instead of cut.
                                if ((lineY = this.clipTop + i * fontSmall.getHeight() - this.scrollOffset + halfLine) > this.menuRect.y
                                        && lineY + fontSmall.getHeight() < this.menuRect.getBottom()) {
                                    fontSmall.drawText(g, textList.getLine(i).toCharArray(), slideOffset + (GameDisplay.width >> 1), lineY, 17);
                                }
                            }
                            // The clip is restored to the full screen so the arrows and softkeys
                            // drawn afterwards are not cut off.
                            g.setClip(0, 0, GameDisplay.width, GameDisplay.height);
                            if (this.scrollOffset > 0) {
                                buttonSprite.setFrame(15);
                                buttonSprite.setPosition(slideOffset + this.scrollRects[0].x, this.scrollRects[0].y);
                                buttonSprite.paint(g);
                            }
                            if (this.scrollOffset < this.scrollMax) {
                                buttonSprite.setFrame(14);
                                buttonSprite.setPosition(slideOffset + this.scrollRects[1].x, this.scrollRects[1].y);
                                buttonSprite.paint(g);
                            }
                        }
                        break;
                    // About page: the logo sits above centre, then two lines of textList, each
                    // centred by measuring its width and using the top-left anchor.
                    case 5: {
                        drawBackdrop(g);
                        drawFrame(g, slideOffset + this.menuRect.getCenterX(), this.menuRect.getCenterY(), layoutWidthB, layoutHeightB);
                        int logoY = this.menuRect.getCenterY() - (this.footerHeight >> 1);
                        g.drawImage(this.logoImage, slideOffset + this.menuRect.getCenterX() - (this.logoImage.getWidth() >> 1), logoY, 20);
                        int lineY = this.menuRect.getCenterY() + (this.footerHeight >> 1) - (fontMain.getHeight() << 1);
                        String line = textList.getLine(0);
                        fontMain.drawText(g, line.toCharArray(), slideOffset + (GameDisplay.width >> 1) - (fontMain.measureText(line.toCharArray()) >> 1), lineY, 20);
                        int line2Y = lineY + (fontMain.getHeight() + (fontMain.getHeight() >> 2));
                        String line2 = textList.getLine(1);
                        fontMain.drawText(g, line2.toCharArray(), slideOffset + (GameDisplay.width >> 1) - (fontMain.measureText(line2.toCharArray()) >> 1), line2Y, 20);
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Softkey buttons
        switch (screenState) {
            // On loading screens only the language grid and the sound question show softkeys: the
            // grid shows the left one only, the question both.
            case 0: // Loading
                switch (subState) {
                    case 3:
                        drawHud(g);
                        return;
                    case 4:
                        drawHud(g);
                        drawCorner(g);
                        return;
                    default:
                        return;
                }
            case 1: // In-game
                switch (subState) {
                    // With the gauge shown, only its right softkey appears, and only while it is
                    // open.
                    case 0:
                        if (gauge.dirty) {
                            if (gauge.active) {
                                drawCorner(g);
                            }
                            return;
                        }
                        // The left softkey is hidden while the reels spin, while a result is
                        // pending evaluation, during the game-over countdown, and on minigame
                        // steps 13 to 16 and 21.
                        if (!character.spinning && !character.evaluatePending && !gameOverPending) {
                            if (minigame.running) {
                                switch (minigame.step) {
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 21:
                                        break;
                                    default:
                                        drawHud(g);
                                        break;
                                }
                            } else if (character.state == 0 || character.state == 2 && (character.subState == 3 || character.subState == 6)) {
                                drawHud(g);
                            }
                        }
                        // The right softkey leads to the menu, so it disappears once the game is
                        // over.
                        if (!gameOver) {
                            drawCorner(g);
                        }
                        return;
                    // On the game-over screen the left softkey appears once gameOver is set.
                    case 1:
                        if (gameOver) {
                            drawHud(g);
                        }
                        return;
                    case 2: // Menu
                        drawHud(g);
                        drawCorner(g);
                        return;
                    case 3:
                    case 6:
                        drawHud(g);
                        drawCorner(g);
                        return;
                    case 4:
                    case 5:
                        drawCorner(g);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Draws the left softkey button in the bottom-left corner.
     */
    private void drawHud(Graphics g) {
        // Sprite frame 3 at the bottom-left corner, kept margin pixels from both edges.
        buttonSprite.setFrame(3);
        buttonSprite.setPosition(margin, GameDisplay.height - buttonSprite.getHeight() - margin);
        buttonSprite.paint(g);
    }

    /**
     * Draws the right softkey button in the bottom-right corner.
     */
    private void drawCorner(Graphics g) {
        // Frame choice: 0 on loading screens and in substates 1, 3 and 6; 5 in play when no gauge
        // is shown; 8 on the menu; 7 in every other in-game case, such as play with the gauge,
        // help and about. Other screen states keep the sprite's current frame.
        switch (screenState) {
            case 0: // Loading
                buttonSprite.setFrame(0);
                break;
            case 1: // In-game
                if (subState == 0) {
                    if (!gauge.dirty) {
                        buttonSprite.setFrame(5);
                        break;
                    }
                } else {
                    if (subState == 2) {
                        buttonSprite.setFrame(8);
                        break;
                    }
                    if (subState == 6 || subState == 1 || subState == 3) {
                        buttonSprite.setFrame(0);
                        break;
                    }
                }
                buttonSprite.setFrame(7);
                break;
            default:
                break;
        }
        buttonSprite.setPosition(GameDisplay.width - buttonSprite.getWidth() - margin, GameDisplay.height - buttonSprite.getHeight() - margin);
        buttonSprite.paint(g);
    }

    /**
     * Starts the slide-in transition and clears the character's effect flags.
     */
    private static void startSlideIn() {
        // Both slide distances are computed from the width on first use and then kept; a width of
        // 240 gives slideIn 120 and slideOut -(240 + 80) = -320.
        if (slideIn == 0) {
            slideIn = GameDisplay.width >> 1;
        }
        if (slideOut == 0) {
            slideOut = -(GameDisplay.width + GameDisplay.width / 3);
        }
        slidingIn = true;
        slidingOut = false;
        // Starting at the full width places the new content just off the right edge until
        // finishTransition moves it to 0.
        slideOffset = GameDisplay.width;
        // Every slide-in clears lineHighlightTimers and lineFlags, and that includes every setScreen call.
        for (int i = 0; i < 9; i++) {
            character.lineHighlightTimers[i] = 0;
            character.lineFlags[i] = false;
        }
    }

    /**
     * Starts the slide-out transition.
     */
    private void startSlideOut(boolean moveTicker) {
        // slideOut is not set here; setScreen has always run startSlideIn before the first
        // slide-out, which sets it.
        if (slideIn == 0) {
            slideIn = GameDisplay.width >> 1;
        }
        slidingIn = false;
        slidingOut = true;
        // With moveTicker set, drawBackdrop moves the ticker with the sliding content; otherwise the
        // ticker stays in place.
        if (moveTicker) {
            slideFlag = true;
            return;
        }
        slideFlag = false;
    }

    /**
     * Completes a transition and switches to the next screen.
     */
    private void finishTransition() {
        // Within this class slidingIn (slide-in) and slidingOut (slide-out) are never both set. The
        // offset is set straight to its target, so either slide completes in this one call.
        if (slidingIn) {
            // A finished slide-in leaves the content at rest and clears slideFlag, so the ticker
            // stops following slideOffset.
            if (slideOffset != 0) {
                slideOffset = 0;
            }
            if (slideOffset == 0) {
                slidingIn = false;
                slideFlag = false;
                return;
            }
        } else if (slidingOut) {
            // When a slide-out ends, the next screen is chosen from the current state and the
            // pending flags or menu focus that keyPressed and update left.
            if (slideOffset != slideOut) {
                slideOffset = slideOut;
            }
            if (slideOffset == slideOut) {
                slidingOut = false;
                if (screenState == 0) {
                    if (subState == 2) {
                        setScreen(0, 3);
                        return;
                    }
                    if (subState == 3) {
                        setScreen(0, 4);
                        return;
                    }
                    if (subState == 4) {
                        // Leaving the sound question sets up the whole game: it frees the grid
                        // sprite, computes the help, menu and about geometry, lays out the game
                        // objects, then restores a save or starts a new game.
                        loading = true;
                        AssetManager.releaseSprites(new int[]{0});
                        this.frameSprite = null;
                        System.gc();
                        // The help frame is centred one softkey height below the screen centre.
                        int centerY = (GameDisplay.height >> 1) + buttonSprite.getHeight();
                        this.textWidth = layoutWidthB;
                        this.menuHeight = layoutHeightB;
                        // The clip leaves one row for each arrow. Example: a width of 210 gives a
                        // row height of 13, so a menu height of 210 leaves a clip 184 high.
                        int rowHeight = computeRowHeight(this.textWidth);
                        this.clipHeight = this.menuHeight - (rowHeight << 1);
                        this.scrollTop = centerY - (this.menuHeight >> 1);
                        this.clipTop = centerY - (this.clipHeight >> 1);
                        this.menuRect = new Rect((GameDisplay.width >> 1) - (this.textWidth >> 1), this.scrollTop, this.textWidth, this.menuHeight);
                        // The arrows sit a row inside the frame edges and are pushed outward by
                        // arrowShift, a bit more than half a button, plus extra on some mid-size
                        // screens.
                        int upY = centerY - (this.menuHeight >> 1) + rowHeight - (buttonSprite.getHeight() >> 1);
                        int downY = centerY + (this.menuHeight >> 1) - rowHeight + (buttonSprite.getHeight() >> 1) + 1;
                        int arrowShift = (buttonSprite.getHeight() >> 1) + (buttonSprite.getHeight() >> 3);
                        if (GameDisplay.width < 360 || GameDisplay.height < 640) {
                            if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                                arrowShift += buttonSprite.getHeight() >> 4;
                            } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                                if (GameDisplay.height >= 400) {
                                    arrowShift += buttonSprite.getHeight() >> 2;
                                } else if (GameDisplay.height >= 360) {
                                    arrowShift += buttonSprite.getHeight() >> 3;
                                }
                            } else if (GameDisplay.width >= 176 && GameDisplay.height >= 220) {
                                if (GameDisplay.height >= 287) {
                                    arrowShift += buttonSprite.getHeight() >> 2;
                                } else if (GameDisplay.height >= 260) {
                                    arrowShift += buttonSprite.getHeight() >> 3;
                                }
                            }
                        }
                        this.scrollRects[0] = new Rect((GameDisplay.width >> 1) - (buttonSprite.getWidth() >> 1), upY - arrowShift,
                                buttonSprite.getWidth(), buttonSprite.getHeight());
                        this.scrollRects[1] = new Rect((GameDisplay.width >> 1) - (buttonSprite.getWidth() >> 1),
                                downY - buttonSprite.getHeight() + arrowShift, buttonSprite.getWidth(), buttonSprite.getHeight());
                        this.titleWidth = this.textWidth;
                        this.titleHeight = this.menuHeight;
                        this.menuY = centerY - (this.titleHeight >> 1);
                        // The about page's content height is the logo plus four main-font lines,
                        // 3.5 lines on large screens and 3 on small ones.
                        this.footerHeight = logoImage.getHeight() + (fontMain.getHeight() << 2);
                        if (GameDisplay.width >= 480 && GameDisplay.height >= 800) {
                            this.footerHeight = logoImage.getHeight() + fontMain.getHeight() * 3 + (fontMain.getHeight() >> 1);
                        } else if (GameDisplay.width < 240 || GameDisplay.height < 320) {
                            this.footerHeight = logoImage.getHeight() + fontMain.getHeight() * 3;
                        }
                        // The game objects are laid out before the code below reads
                        // character.linesButtonRect, and before a save is restored into them.
                        pet.layout();
                        gauge.layout();
                        character.layoutScreen();
                        // Menu buttons are half the short screen side plus 1/32, and another 1/32
                        // for every language except English. Example: 240 x 320 gives 120 + 7 =
                        // 127, or 134 in another language.
                        int buttonWidth = GameDisplay.width <= GameDisplay.height
                                ? (GameDisplay.width >> 1) + (GameDisplay.width >> 5)
                                : (GameDisplay.height >> 1) + (GameDisplay.height >> 5);
                        int buttonHeight = titleSprite.getHeight();
                        if (AssetManager.language.compareTo("en") != 0) {
                            buttonWidth += GameDisplay.width <= GameDisplay.height ? GameDisplay.width >> 5 : GameDisplay.height >> 5;
                        }
                        // Five buttons leave the rest of the B height split into eight gaps.
                        // Example: B 210 high with buttons 30 high gives (210 - 150) / 8 = 7, and
                        // the stack of 5 * 37 - 7 = 178 pixels is centred on menuRect.
                        int buttonGap = (layoutHeightB - buttonHeight * 5) / 8;
                        if (GameDisplay.width < 176 || GameDisplay.height < 220) {
                            buttonGap--;
                        }
                        int buttonY = this.menuRect.getCenterY() - (5 * (buttonHeight + buttonGap) - buttonGap >> 1);
                        int buttonX = (GameDisplay.width >> 1) - (buttonWidth >> 1);
                        this.buttonRects = new Rect[5];
                        for (int i = 0; i < 5; i++) {
                            this.buttonRects[i] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
                            buttonY += buttonHeight + buttonGap;
                        }
                        // The list rectangle is centred in the space above menuRect, at half its
                        // top.
                        int listCenter = this.menuRect.y >> 1;
                        this.listRect.y = listCenter - (this.listRect.height >> 1);
                        // The press offset is twice the lines button height divided by 34: a
                        // height of 34 gives 2. It is lowered by 2 on screens of at least 320 x
                        // 480, and otherwise raised to at least 1.
                        character.pressOffset = (character.linesButtonRect.height << 1) / 34;
                        if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                            character.pressOffset -= 2;
                        } else if (character.pressOffset < 1) {
                            character.pressOffset = 1;
                        }
                        // The two-line label nudges depend on the screen band; every language
                        // except German adds 1 to the first, and to the second on screens of at
                        // least 240 x 320.
                        if (GameDisplay.width >= 480 && GameDisplay.height >= 800) {
                            buttonGapA = 3;
                            buttonGapB = 2;
                        } else if (GameDisplay.width >= 360 && GameDisplay.height >= 640) {
                            buttonGapA = 2;
                            buttonGapB = 1;
                        } else if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
                            buttonGapA = 2;
                            buttonGapB = 1;
                        } else if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                            buttonGapA = 0;
                            buttonGapB = 1;
                        } else {
                            buttonGapA = 1;
                            buttonGapB = 1;
                        }
                        if (AssetManager.language.compareTo("de") != 0) {
                            buttonGapA++;
                            if (GameDisplay.width >= 240 && GameDisplay.height >= 320) {
                                buttonGapB++;
                            }
                        }
                        // Restore a saved game
                        if (Settings.hasSave) {
                            character.credit = Settings.savedCredit;
                            character.winAmount = Settings.savedWinAmount;
                            character.betPerLine = Settings.savedBetPerLine;
                            character.lines = Settings.savedLines;
                            character.shownCredit = character.credit;
                            character.shownWin = character.winAmount;
                            character.totalBet = character.lines * character.betPerLine;
                            character.reelOffset = Settings.savedReelOffsetArray;
                            character.spinTimer = Settings.savedSpinTimer;
                            character.freeSpins = Settings.savedFreeSpins;
                            character.bestLineWin = Settings.savedBestLineWin;
                            character.scatterCount = Settings.savedScatterCount;
                            character.stopDelay = Settings.savedStopDelay;
                            gameOverTimer = Settings.savedGameOverTimer;
                            character.spinTicks = Settings.savedSpinTicks;
                            character.state = Settings.savedState;
                            character.subState = Settings.savedSubState;
                            pet.phase = Settings.savedBonusPhase;
                            character.bonusSymbolCount = Settings.savedBonusSymbolCount;
                            character.focus = Settings.savedFocus;
                            pet.selected = Settings.savedBonusSlot;
                            character.winLevel = Settings.savedWinLevel;
                            character.gambleCard = Settings.savedGambleCard;
                            character.blinkCount = Settings.savedBlinkCount;
                            minigame.step = Settings.savedStage;
                            character.pendingPayout = Settings.savedPendingPayout;
                            character.winShowTimer = Settings.savedWinShowTimer;
                            for (int i = 0; i < 10; i++) {
                                character.reel0[i] = Settings.savedReel0[i];
                                character.reel1[i] = Settings.savedReel1[i];
                                character.reel2[i] = Settings.savedReel2[i];
                            }
                            for (int i = 0; i < 3; i++) {
                                character.reelPos[i] = Settings.savedReelPos[i];
                                character.reelOffset[i] = Settings.savedReelOffset[i];
                                character.bounceOffset[i] = Settings.savedBounceOffset[i];
                                character.bounceFrames[i] = Settings.savedBounceFrames[i];
                                character.coinX[i] = Settings.savedCoinX[i];
                                pet.types[i] = Settings.savedBonusTypes[i];
                                pet.values[i] = Settings.savedBonusValues[i];
                                character.coinY[i] = Settings.savedCoinY[i];
                                character.held[i] = Settings.savedHeld[i];
                                // A spin saved while the reels ran goes on: the reels not held run again.
                                character.reelRunning[i] = Settings.savedSpinning && !Settings.savedHeld[i];
                                pet.revealed[i] = Settings.savedBonusRevealed[i];
                                character.holdStates[i] = Settings.savedHoldStates[i];
                                character.coinTargetX[i] = Settings.savedCoinTargetX[i];
                                character.coinTargetY[i] = Settings.savedCoinTargetY[i];
                                character.coinFrame[i] = Settings.savedCoinFrame[i];
                            }
                            for (int i = 0; i < 9; i++) {
                                character.lineWins[i] = Settings.savedLineWins[i];
                                character.winningLines[i] = Settings.savedWinningLines[i];
                                character.lineHighlighted[i] = Settings.savedLineHighlighted[i];
                                character.highlightedCells[i] = Settings.savedHighlightedCells[i];
                                character.lineHighlightTimers[i] = Settings.savedLineHighlightTimers[i];
                                character.lineFlags[i] = Settings.savedLineFlags[i];
                                character.scatterCells[i] = Settings.savedScatterCells[i];
                            }
                            minigame.running = Settings.savedMinigame;
                            character.spinning = Settings.savedSpinning;
                            gameOver = Settings.savedGameOver;
                            character.buttonBlinkOn = Settings.savedButtonBlinkOn;
                            character.holdFlashOn = Settings.savedHoldFlashOn;
                            gameOverPending = Settings.savedGameOverPending;
                            character.evaluatePending = Settings.savedEvaluatePending;
                            // The evaluation delay is not saved; a restored game always waits 850
                            // units before evaluating.
                            character.evaluateDelay = 850;
                            character.upperReady = Settings.savedUpperReady;
                            character.lowerReady = Settings.savedLowerReady;
                            character.gambleActive = Settings.savedGambleActive;
                            character.collectReady = Settings.savedCollectReady;
                            character.spinReady = Settings.savedSpinReady;
                            character.betDownReady = Settings.savedBetDownReady;
                            character.betUpReady = Settings.savedBetUpReady;
                            character.linesReady = Settings.savedLinesReady;
                            character.bonusStartPending = Settings.savedBonusStartPending;
                            pet.finished = Settings.savedPetBonus;
                            character.freeSpinMode = Settings.savedFreeSpinMode;
                            character.gambleResultPending = Settings.savedGambleResultPending;
                            character.introRunning = Settings.savedIntroRunning;
                            character.holdOffered = Settings.savedHoldOffered;
                            character.skipHold = Settings.savedSkipHold;
                            pet.selecting = Settings.savedPetHold;
                            character.holdPhase = Settings.savedHoldPhase;
                            pet.confirmed = Settings.savedPetReady;
                            character.winDisplayActive = Settings.savedWinDisplayActive;
                            character.blinkOn = Settings.savedBlinkOn;
                            character.winShowing = Settings.savedWinShowing;
                            character.spinStarting = Settings.savedSpinStarting;
                            character.coinsFlying = Settings.savedCoinsFlying;
                            gauge.active = Settings.savedGaugeOpen;
                            gauge.dirty = Settings.savedGaugeVisible;
                            minigame.showingHint = Settings.savedShowingHint;
                            minigame.hintExpired = Settings.savedHintExpired;
                            character.shown = Settings.savedSceneVisible;
                            character.inputEnabled = Settings.savedInputEnabled;
                            // A pet bonus saved in progress resumes at phase 0, the choice,
                            // whatever phase was saved.
                            if (pet.finished) {
                                pet.phase = 0;
                            }
                            // A save taken after game over starts a fresh game: setOff clears
                            // gameOver and opens the play screen.
                            if (gameOver) {
                                minigame.running = false;
                                setOff(false);
                            }
                        } else {
                            // No save means a new game with 1000 credit, which the minigame branch
                            // below then opens.
                            resetGameState();
                        }
                        // With no save, or with a save taken during the minigame, the minigame
                        // starts over from minigame.reset().
                        if (Settings.hasSave && !minigame.running) {
                            if (gameOver) {
                                setScreen(1, 1);
                                GameDisplay.sound.stopAll();
                                GameDisplay.sound.play(SoundIds.mainTrack, 1);
                            } else {
                                showPlayScreen();
                            }
                        } else {
                            // The minigame is restarted from its first step before the play screen
                            // opens.
                            minigame.reset();
                            resetCharacter();
                        }
                        loading = false;
                        return;
                    }
                } else if (screenState == 1) {
                    // Slide-outs from in-game screens: play goes to game over, the menu or the
                    // next minigame step, or slides a gauge or pet panel in; dialogs go back to
                    // the menu, a new game or quitting.
                    switch (subState) {
                        case 0:
                            if (gameOver) {
                                setScreen(1, 1);
                                return;
                            }
                            // pendingSelect here comes from the right softkey tap in play; the
                            // menu opens and track 0 starts when sound is on.
                            if (pendingSelect) {
                                pendingSelect = false;
                                setScreen(1, 2);
                                if (Settings.soundOn) {
                                    GameDisplay.sound.stopAll();
                                    GameDisplay.sound.play(0, -1);
                                    return;
                                }
                                break;
                            }
                            // A slide-out during the minigame advances it a step and shows the
                            // next hint while the step stays below 24.
                            if (minigame.running) {
                                if (minigame.step < 25) {
                                    minigame.nextStep();
                                    if (minigame.step < 24) {
                                        minigame.showHint();
                                        return;
                                    }
                                }
                                break;
                            }
                            // The gauge and the pet panel replace the hidden scene and slide in
                            // from the right.
                            if (gauge.dirty) {
                                character.shown = false;
                                startSlideIn();
                                return;
                            }
                            if (pet.confirmed) {
                                character.shown = false;
                                startSlideIn();
                                return;
                            }
                            break;
                        // Leaving the game-over screen with the back flag starts a new game
                        // without the minigame.
                        case 1:
                            if (pendingBack) {
                                pendingBack = false;
                                setOff(false);
                                return;
                            }
                            break;
                        // The menu's right softkey leads to dialog 1/6. Otherwise the focused
                        // button decides: 0 returns to play with the track for the reels' state,
                        // 2, 3 and 4 open substates 3, 4 and 5. Focus 1 toggles sound in
                        // keyPressed and never slides out.
                        case 2:
                            if (pendingSelect) {
                                pendingSelect = false;
                                setScreen(1, 6);
                                return;
                            }
                            switch (menuFocus) {
                                case 0:
                                    setScreen(1, 0);
                                    if (Settings.soundOn) {
                                        GameDisplay.sound.stopAll();
                                        if (character.spinning) {
                                            GameDisplay.sound.play(SoundIds.altTrack, -1);
                                        } else {
                                            GameDisplay.sound.play(SoundIds.mainTrack, -1);
                                        }
                                    }
                                    if (character.state == 2 && character.subState == 1) {
                                        character.markActiveLines(false);
                                    }
                                    // The gauge scroll starts from the top each time play is
                                    // resumed from the menu.
                                    gauge.scrollOffset = 0;
                                    return;
                                case 2:
                                    setScreen(1, 3);
                                    return;
                                case 3:
                                    setScreen(1, 4);
                                    return;
                                case 4:
                                    setScreen(1, 5);
                                    return;
                                default:
                                    return;
                            }
                        // In dialog 1/3, back starts a new game that runs the minigame, and select
                        // returns to the menu.
                        case 3:
                            if (pendingBack) {
                                pendingBack = false;
                                setOff(true);
                                return;
                            }
                            if (pendingSelect) {
                                pendingSelect = false;
                                setScreen(1, 2);
                                return;
                            }
                            break;
                        case 4:
                        case 5:
                            if (pendingSelect) {
                                pendingSelect = false;
                                setScreen(1, 2);
                                return;
                            }
                            break;
                        // In dialog 1/6, back quits the application; select returns to the menu.
                        case 6:
                            if (pendingBack) {
                                pendingBack = false;
                                Application.quit();
                                return;
                            }
                            if (pendingSelect) {
                                pendingSelect = false;
                                setScreen(1, 2);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Computes a row height from an item width.
     */
    public static int computeRowHeight(int size) {
        // One sixteenth of the size, at least 1: 210 gives 13 and 10 gives 1.
        int height;
        if ((height = size >> 4) < 1) {
            height = 1;
        }
        return height;
    }

    /**
     * Draws a captioned panel centered at the given position.
     */
    public static void drawCaption(Graphics g, int cx, int cy, boolean zoom, boolean noFlip, String text) {
        // zoom picks the C panel size, otherwise B. The label bar is half the width plus 1/32,
        // widened by a quarter for text over 20 characters or a sixteenth for text over 13: with w
        // = 225, 15 characters give 119 + 14 = 133.
        int w;
        int h;
        if (zoom) {
            w = layoutWidthC;
            h = layoutHeightC;
        } else {
            w = layoutWidthB;
            h = layoutHeightB;
        }
        Rect rect = new Rect(cx - (w >> 1), cy - (h >> 1), w, h);
        DefaultRenderer.tileSpriteInRect(g, panelSprite, rect);
        // The label bar is centred a quarter of the label sprite height below the panel top.
        int labelY = cy - (h >> 1) + (labelSprite.getHeight() >> 2);
        int labelW = (w >> 1) + (w >> 5);
        if (text.length() > 20) {
            labelW += w >> 2;
        } else if (text.length() > 13) {
            labelW += w >> 4;
        }
        drawBar(g, cx - (labelW >> 1), labelY - (titleSprite.getHeight() >> 1), labelW);
        fontMain.drawText(g, text.toCharArray(), cx, labelY - (fontMain.getHeight() >> 1), 17);
    }

    /**
     * Draws the ticker image above the menu panel.
     */
    private void drawBackdrop(Graphics g) {
        // Subtraction binds before the shift, so the ticker centres halfway between the screen top
        // and the top of the B frame, raised a quarter of a softkey height.
        int y = (this.menuRect.getCenterY() - (layoutHeightB >> 1) >> 1) - (tickerImage.getHeight() >> 1) - (buttonSprite.getHeight() >> 2);
        if (this.slideFlag) {
            g.drawImage(tickerImage, slideOffset + (GameDisplay.width >> 1) - (tickerImage.getWidth() >> 1), y, 20);
            return;
        }
        g.drawImage(tickerImage, (GameDisplay.width >> 1) - (tickerImage.getWidth() >> 1), y, 20);
    }

    /**
     * Draws a scroll strip at the given position.
     * @param g   the graphics context
     * @param x   x position
     * @param y   y position
     * @param w   width of the region
     * @param flip whether to use the first strip sprite
     */
    public static void drawStrip(Graphics g, int x, int y, int w, boolean flip) {
        // The strip is as tall as the first strip sprite, whichever sprite is drawn.
        Rect rect = new Rect(x, y, w, scrollSprites[0].getHeight());
        if (flip) {
            DefaultRenderer.drawSpriteInRect(g, scrollSprites[0], rect);
            return;
        }
        DefaultRenderer.drawSpriteInRect(g, scrollSprites[1], rect);
    }

    /**
     * Resets the character to the state of a new game.
     */
    private void resetGameState() {
        character.winAmount = 0;
        // New game: 9 lines at 5 a line, unless the minigame is running, in which case the
        // current lines and bet stay. Credit starts at 1000.
        if (!minigame.running) {
            character.lines = 9;
            character.betPerLine = 5;
        }
        character.totalBet = character.lines * character.betPerLine;
        character.credit = 1000;
        character.shownWin = character.winAmount;
        character.shownCredit = character.credit;
        character.freeSpins = 0;
        gameOverTimer = 0;
        character.spinTicks = 0;
        character.spinning = false;
        pet.finished = false;
        pet.confirmed = false;
        pet.selecting = false;
        character.freeSpinMode = false;
        character.holdPhase = false;
        gameOverPending = false;
        character.evaluatePending = false;
        character.spinReady = false;
        character.spinStarting = false;
        character.spinning = false;
        character.evaluatePending = false;
        character.winShowing = false;
        character.winDisplayActive = false;
        character.shown = true;
        character.coinsFlying = false;
        character.holdFlashOn = false;
        character.buttonBlinkOn = false;
        // Reel positions are zeroed before the symbols are spawned and again, with the offsets,
        // afterwards.
        for (int i = 0; i < 3; i++) {
            character.reelPos[i] = 0;
        }
        // Ten spawnSymbol calls per reel, reels 0 to 2 taking turns, matching the ten entries per
        // reel that saveState stores.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 3; j++) {
                character.spawnSymbol(j);
            }
        }
        for (int i = 0; i < 3; i++) {
            character.reelPos[i] = 0;
            character.reelOffset[i] = 0;
        }
        character.stopDelay = 0;
        for (int i = 0; i < 9; i++) {
            character.winningLines[i] = false;
        }
        // Called last, after credit, bet and reels are set.
        character.resetState(true);
    }

    /**
     * Restarts the highlight blinking.
     */
    public static void resetBlink() {
        // Puts the blink back to frame 0 with a full 50-unit period, so a newly focused button
        // starts from the same phase.
        blinkTimer = 50;
        blinkState = 0;
    }

    /**
     * Draws a framed panel with the current text list.
     */
    private void drawPanel(Graphics g, Rect rect, boolean screenCentered) {
        // The panel height is raised to a minimum number of main-font lines per screen band: 8, 6,
        // 5, or 4 below 320 x 480. The frame adds one more line, so a 36-pixel panel with 12-pixel
        // lines grows to 48 and draws a 60-pixel frame.
        int centerY = rect.getCenterY();
        if (screenCentered) {
            centerY = GameDisplay.height >> 1;
        }
        int height = rect.height;
        if (GameDisplay.width >= 480 && GameDisplay.height >= 800) {
            if (height < fontMain.getHeight() << 3) {
                height = fontMain.getHeight() << 3;
            }
        } else if (GameDisplay.width >= 360 && GameDisplay.height >= 640) {
            if (height < fontMain.getHeight() * 6) {
                height = fontMain.getHeight() * 6;
            }
        } else if (GameDisplay.width >= 320 && GameDisplay.height >= 480) {
            if (height < fontMain.getHeight() * 5) {
                height = fontMain.getHeight() * 5;
            }
        } else if (height < fontMain.getHeight() << 2) {
            height = fontMain.getHeight() << 2;
        }
        int frameHeight = height + fontMain.getHeight();
        drawFrame(g, slideOffset + rect.getCenterX(), centerY, rect.width, frameHeight);
        // The text block is centred on the panel's centre line, whatever height the frame ended up
        // with.
        int lineY = centerY - (fontMain.getHeight() * textList.getLineCount() >> 1);
        if (textList.getLineCount() > 0) {
            for (int i = 0; i < textList.getLineCount(); i++) {
                fontMain.drawText(g, textList.getLine(i).toCharArray(), slideOffset + rect.getCenterX(), lineY, 17);
                lineY += fontMain.getHeight();
            }
        }
    }

    /**
     * Draws a tiled frame centered at the given position.
     */
    private static void drawFrame(Graphics g, int cx, int cy, int w, int h) {
        // Like drawCaption's panel but without a label; the tiled panel sprite fills a rectangle
        // centred on the given point.
        Rect rect = new Rect(cx - (w >> 1), cy - (h >> 1), w, h);
        DefaultRenderer.tileSpriteInRect(g, panelSprite, rect);
    }

    /**
     * Handles a key press: does nothing during a slide, then closes the pause overlay, rearms the
     * music watchdog, and acts on the key for the current screen. Most screen changes only set a
     * pending flag and start a slide-out; finishTransition picks the next screen when the slide
     * ends.
     */
    public final void keyPressed(int keyCode) {
        if (!slidingIn && !slidingOut) {
            if (pauseShown) {
                // Closing the pause overlay rebuilds the current screen's layout, restarts a
                // running minigame from its beginning and restarts the fitting music track.
                if (KeyInput.isLeftSoftKey(keyCode)) {
                    pauseShown = false;
                    buildLayout();
                    if (minigame.running && screenState == 1 && subState == 0) {
                        minigame.reset();
                    }
                    if (Settings.soundOn) {
                        GameDisplay.sound.stopAll();
                        GameDisplay.sound.setEnabled(true);
                        if (screenState == 1 && (subState == 0 || subState == 1)) {
                            if (subState == 0) {
                                if (character.spinning) {
                                    GameDisplay.sound.play(SoundIds.altTrack, -1);
                                } else {
                                    GameDisplay.sound.play(SoundIds.mainTrack, -1);
                                }
                            } else if (subState == 1) {
                                // No music on the game over screen
                            }
                        } else {
                            GameDisplay.sound.play(0, -1);
                        }
                        this.idleTimer = 50;
                    }
                    slidingIn = false;
                    slidingOut = false;
                    pauseShown = false;
                }
                return;
            }
            // A key press rearms the watchdog when the track for the current screen is not
            // playing, so update restarts it 50 frames later.
            if (idleTimer <= 0) {
                if (screenState == 1 && (subState == 0 || subState == 1)) {
                    if (subState == 0) {
                        if (character.spinning) {
                            if (!GameDisplay.sound.isPlaying(SoundIds.altTrack)) {
                                this.idleTimer = 50;
                            }
                        } else if (!GameDisplay.sound.isPlaying(SoundIds.mainTrack)) {
                            this.idleTimer = 50;
                        }
                    } else if (subState == 1) {
                        // No music on the game over screen
                    }
                } else if (screenState != 0 && !GameDisplay.sound.isPlaying(0)) {
                    this.idleTimer = 50;
                }
            }
            switch (screenState) {
                case 0: // Loading
                    switch (subState) {
                        // Any key on the splash shortens the wait to 1, so the next update ends
                        // it.
                        case 2:
                            if (waitCounter > 1) {
                                waitCounter = 1;
                                return;
                            }
                            break;
                        // Confirm (left softkey, action 5 or key 53) slides out to the sound
                        // question. Action 1 or key 50 calls moveSelection(0), action 2 or 56
                        // moveSelection(1), action 3 or 52 moveSelection(2), and action 4 or 54
                        // moveSelection(3).
                        case 3: // Language selection
                            if (!KeyInput.isLeftSoftKey(keyCode) && !KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                                if (!KeyInput.isAction(1) && !KeyInput.isKeyDown(50)) {
                                    if (!KeyInput.isAction(2) && !KeyInput.isKeyDown(56)) {
                                        if (!KeyInput.isAction(3) && !KeyInput.isKeyDown(52)) {
                                            if (!KeyInput.isAction(4) && !KeyInput.isKeyDown(54)) {
                                                break;
                                            }
                                            moveSelection(3);
                                            return;
                                        }
                                        moveSelection(2);
                                        return;
                                    }
                                    moveSelection(1);
                                    return;
                                }
                                moveSelection(0);
                                return;
                            }
                            startSlideOut(true);
                            return;
                        // Either answer stores the sound setting and slides out; finishTransition
                        // then sets up the game.
                        case 4: // Sound question
                            if (KeyInput.isLeftSoftKey(keyCode)) {
                                enableSound();
                                startSlideOut(true);
                                return;
                            }
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                disableSound();
                                startSlideOut(true);
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                    break;
                case 1: // In-game
                    switch (subState) {
                        case 0:
                            // While the gauge is shown, keys go only to it: right softkey taps it,
                            // actions 2 and 1 scroll one main-font line down or up within
                            // 0..maxScroll.
                            if (gauge.dirty) {
                                if (gauge.active) {
                                    if (KeyInput.isRightSoftKey(keyCode)) {
                                        gauge.handleTap();
                                        return;
                                    }
                                    if (KeyInput.isAction(2)) {
                                        if (gauge.dirty && gauge.active && gauge.scrollOffset < gauge.maxScroll) {
                                            gauge.scrollOffset += fontMain.getHeight();
                                            if (gauge.scrollOffset > gauge.maxScroll) {
                                                gauge.scrollOffset = gauge.maxScroll;
                                            }
                                        }
                                        return;
                                    }
                                    if (KeyInput.isAction(1)) {
                                        if (gauge.dirty && gauge.active && gauge.scrollOffset > 0) {
                                            gauge.scrollOffset -= fontMain.getHeight();
                                            if (gauge.scrollOffset < 0) {
                                                gauge.scrollOffset = 0;
                                            }
                                        }
                                    }
                                }
                                return;
                            }
                            // The right softkey saves first, then flashes and arms the one-unit
                            // tap that slides out to the menu.
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                if (!gameOver) {
                                    saveState();
                                    character.startWinFlash();
                                    if (!this.pendingTap) {
                                        this.tapTimer = 1;
                                        this.pendingTap = true;
                                    }
                                }
                                return;
                            }
                            // During the pet bonus every key is handled here and nothing reaches
                            // the character, even when no pet key matched.
                            if (pet.finished && character.subState == 6) {
                                if (pet.confirmed) {
                                    if (pet.phase == 0) {
                                        if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
                                            pet.moveSelection(-1);
                                            return;
                                        }
                                        if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
                                            pet.moveSelection(1);
                                            return;
                                        }
                                        // The reward applies at once: kind 1 adds to the win, kind 2
                                        // adds free spins, any other kind adds nothing. Phase 1 then
                                        // starts with a 1000-unit timer.
                                        if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
                                            pet.frames[pet.selected] = 0;
                                            pet.spins[pet.selected] = 0;
                                            if (pet.types[pet.selected] == 1) {
                                                character.winAmount += pet.values[pet.selected];
                                            } else if (pet.types[pet.selected] == 2) {
                                                character.freeSpins += pet.values[pet.selected];
                                                character.freeSpinMode = true;
                                                character.flashFreeSpins();
                                            }
                                            pet.phase = 1;
                                            pet.delay = 1000;
                                            pet.selecting = true;
                                            return;
                                        }
                                    } else if ((pet.phase == 1 || pet.phase == 2)
                                            && (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53))) {
                                        // In phase 2, confirm first reveals every chest still
                                        // closed; once all are revealed it cuts the delay to 1 so
                                        // phase 3 starts on the next update.
                                        if (pet.phase == 2) {
                                            boolean allDone = true;
                                            for (int i = 0; i < 3; i++) {
                                                if (!pet.revealed[i]) {
                                                    allDone = false;
                                                    break;
                                                }
                                            }
                                            if (allDone) {
                                                if (pet.delay > 1) {
                                                    pet.delay = 1;
                                                    return;
                                                }
                                            } else {
                                                for (int i = 0; i < 3; i++) {
                                                    if (!pet.revealed[i]) {
                                                        pet.revealed[i] = true;
                                                    }
                                                }
                                            }
                                            return;
                                        }
                                        // In phase 1, confirm cuts the delay so the other chests
                                        // start opening on the next update.
                                        if (pet.delay > 1) {
                                            pet.delay = 1;
                                        }
                                    }
                                }
                                return;
                            }
                            // Minigame keys are ignored while a hint is sliding.
                            if (minigame.running) {
                                if (!minigame.showingHint && !minigame.hintExpired) {
                                    minigame.handleInput(keyCode);
                                }
                                return;
                            }
                            character.handleKey(keyCode);
                            return;
                        case 1:
                            // Confirm before the reveal ends shows all parts at once; after that,
                            // any key starts the slide-out that leads to a new game.
                            if (this.dialogStep < 3) {
                                if (!KeyInput.isLeftSoftKey(keyCode) && !KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                                    break;
                                }
                                this.dialogStep = 3;
                                gameOverTimer = 0;
                                return;
                            }
                            this.pendingBack = true;
                            startSlideOut(false);
                            return;
                        case 2: // Menu
                            // The right softkey leads to dialog 1/6; confirm acts on the focused
                            // button; actions 1 and 2 move the focus.
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                this.pendingSelect = true;
                                startSlideOut(false);
                                return;
                            }
                            if (!KeyInput.isLeftSoftKey(keyCode) && !KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
                                if (!KeyInput.isAction(1) && !KeyInput.isKeyDown(50)) {
                                    if (!KeyInput.isAction(2) && !KeyInput.isKeyDown(56)) {
                                        break;
                                    }
                                    changeFocus(1);
                                    return;
                                }
                                changeFocus(0);
                                return;
                            }
                            switch (this.menuFocus) {
                                case 0:
                                    startSlideOut(true);
                                    return;
                                case 1:
                                    // Focus 1 toggles sound in place: the setting is saved and the
                                    // label swapped, with no slide-out.
                                    Settings.soundOn = !Settings.soundOn;
                                    Settings.save();
                                    if (Settings.soundOn) {
                                        enableSound();
                                        GameDisplay.sound.stopAll();
                                        GameDisplay.sound.play(0, -1);
                                        return;
                                    }
                                    disableSound();
                                    return;
                                case 2:
                                    startSlideOut(false);
                                    return;
                                case 3:
                                    startSlideOut(false);
                                    return;
                                case 4:
                                    startSlideOut(false);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 3:
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                this.pendingSelect = true;
                                startSlideOut(false);
                                return;
                            }
                            if (KeyInput.isLeftSoftKey(keyCode)) {
                                this.pendingBack = true;
                                startSlideOut(false);
                                return;
                            }
                            break;
                        case 4:
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                this.pendingSelect = true;
                                startSlideOut(false);
                                return;
                            }
                            // Each press also scrolls one main-font line, in addition to the
                            // held-key scroll in update.
                            if (KeyInput.isAction(2)) {
                                if (this.scrollOffset < this.scrollMax) {
                                    this.scrollOffset += fontMain.getHeight();
                                    if (this.scrollOffset > this.scrollMax) {
                                        this.scrollOffset = this.scrollMax;
                                    }
                                }
                                return;
                            }
                            if (KeyInput.isAction(1)) {
                                if (this.scrollOffset > 0) {
                                    this.scrollOffset -= fontMain.getHeight();
                                    if (this.scrollOffset < 0) {
                                        this.scrollOffset = 0;
                                    }
                                }
                                return;
                            }
                            break;
                        case 5:
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                this.pendingSelect = true;
                                startSlideOut(false);
                                return;
                            }
                            break;
                        case 6:
                            if (KeyInput.isRightSoftKey(keyCode)) {
                                this.pendingSelect = true;
                                startSlideOut(false);
                                return;
                            }
                            if (KeyInput.isLeftSoftKey(keyCode)) {
                                this.pendingBack = true;
                                startSlideOut(false);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles a key release: on the help page it resets the scroll throttles, and in play it
     * clears every held or pressed flag of the character and the 18 line markers, so no button
     * stays drawn as pressed.
     */
    public final void keyReleased() {
        if (screenState == 1 && subState == 4) {
            this.exitTimer = 0;
            this.resumeTimer = 0;
            return;
        }
        if (screenState == 1 && subState == 0) {
            if (gauge.active) {
                this.exitTimer = 0;
                this.resumeTimer = 0;
            }
            if (character.betUpHeld) {
                character.betUpHeld = false;
            }
            if (character.betDownHeld) {
                character.betDownHeld = false;
            }
            // A focus left on a button while the reels spin with input disabled is cleared to -1.
            if (character.focus != -1 && character.spinning && !character.inputEnabled) {
                character.focus = -1;
            }
            for (int i = 0; i < 18; i++) {
                if (character.lineMarkerActive[i]) {
                    character.lineMarkerActive[i] = false;
                }
            }
            if (character.spinPressed) {
                character.spinPressed = false;
            }
            if (character.betDownPressed) {
                character.betDownPressed = false;
            }
            if (character.upperPressed) {
                character.upperPressed = false;
            }
            if (character.collectPressed) {
                character.collectPressed = false;
            }
            if (character.lowerPressed) {
                character.lowerPressed = false;
            }
            if (character.linesPressed) {
                character.linesPressed = false;
            }
            if (character.betUpPressed) {
                character.betUpPressed = false;
            }
            if (character.lineButtonPressed) {
                character.lineButtonPressed = false;
            }
        }
    }

    /**
     * Moves the language selection in the given direction.
     */
    private void moveSelection(int direction) {
        // Moves in the 2 x 3 grid without wrapping: 0 goes up a row (3 becomes 1), 1 goes down a
        // row (up to index 3), 2 goes from the right column to the left and 3 from the left to the
        // right. A move past an edge leaves the index unchanged.
        switch (direction) {
            case 0:
                if (this.selectedIndex >= 2) {
                    this.selectedIndex -= 2;
                    return;
                }
                break;
            case 1:
                if (this.selectedIndex <= 3) {
                    this.selectedIndex += 2;
                    return;
                }
                break;
            case 2:
                if (this.selectedIndex % 2 == 1) {
                    this.selectedIndex--;
                    return;
                }
                break;
            case 3:
                if (this.selectedIndex % 2 == 0) {
                    this.selectedIndex++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enables sound and updates menu labels.
     */
    private void enableSound() {
        // Sets the live sound flag and the menu label but does not save; the menu toggle calls
        // Settings.save itself.
        Settings.soundOn = true;
        GameDisplay.sound.setEnabled(true);
        this.menuLabels[1] = labelA;
    }

    /**
     * Disables sound and updates menu labels.
     */
    private void disableSound() {
        Settings.soundOn = false;
        GameDisplay.sound.setEnabled(false);
        this.menuLabels[1] = labelB;
    }

    /**
     * Changes the menu focus in the specified direction.
     */
    private void changeFocus(int direction) {
        // Only the menu reacts: 0 moves up and wraps from 0 to 4, 1 moves down and wraps from 4 to
        // 0.
        switch (screenState) {
            case 1: // In-game
                if (subState == 2) {
                    if (direction == 0) {
                        if (menuFocus > 0) {
                            menuFocus--;
                            return;
                        }
                        menuFocus = 4;
                        return;
                    }
                    if (direction == 1) {
                        menuFocus = (menuFocus + 1) % 5;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the settings and returns to the loading state.
     */
    public final void stopGame() {
        // Returns to state 0/0, so the next update reloads every asset and the layout as on first
        // start.
        Settings.clear();
        screenState = 0;
        subState = 0;
    }

    /**
     * Pauses the game and saves state.
     */
    public final void pauseGame() {
        // Loading screens are not paused. A shown gauge is closed first so the save records the
        // scene visible, and play is switched straight to the menu without a slide.
        if (screenState != 0) {
            GameDisplay.sound.stopAll();
            if (gauge.active || gauge.dirty) {
                gauge.active = false;
                gauge.dirty = false;
                character.shown = true;
                startSlideIn();
            }
            saveState();
            if (screenState == 1 && subState == 0 && !gameOver) {
                menuFocus = 0;
                screenState = 1;
                subState = 2;
                // pauseGame does not run buildLayout, so the menu's rectangle is restored here by
                // hand.
                menuRect.height = titleHeight;
                menuRect.y = menuY;
            }
            // pauseShown freezes update until a confirm key; the overlay shows footerText.
            pauseShown = true;
            showText(footerText);
            // Any slide in progress is dropped with the content at rest.
            slideOffset = 0;
            slidingIn = false;
            slidingOut = false;
        }
    }

    /**
     * Resumes the game from pause.
     */
    public final void resumeGame() {
        // pauseShown is left set, so the pause overlay stays until a confirm key.
        if (screenState != 0) {
            // Only clears slides and restarts the sound; the music track itself is restarted when
            // the overlay is closed in keyPressed.
            slideOffset = 0;
            slidingIn = false;
            slidingOut = false;
            if (Settings.soundOn) {
                GameDisplay.sound.stopAll();
                GameDisplay.sound.setEnabled(true);
            }
        }
    }

    /**
     * Saves the full game state to persistent storage.
     */
    private static void saveState() {
        // A pending score bonus is folded in before saving, capped at 9,999,999. Example:
        // 9,999,990 + 20 gives 9,999,999. The step it completes (minigame nextStep, ChoicePicker.update or
        // finishRound) also runs now.
        if (character.coinsFlying && character.pendingPayout > 0) {
            if (character.credit + character.pendingPayout > 9999999) {
                character.credit = 9999999;
            } else {
                character.credit += character.pendingPayout;
            }
            character.pendingPayout = 0;
            character.computeStepSizes();
            character.computeStepSizes();
            character.drawLinesFlash(4);
            character.coinsFlying = false;
            if (minigame.running) {
                minigame.nextStep();
            } else if (character.state == 2) {
                if (character.subState == 6) {
                    ChoicePicker.update();
                } else if (character.subState == 3) {
                    character.finishRound();
                }
            }
        }
        // hasSave makes the next pass through the end of state 0/4 restore this state instead of
        // starting a new game.
        Settings.hasSave = true;
        Settings.savedCredit    = character.credit;
        Settings.savedWinAmount    = character.winAmount;
        Settings.savedBetPerLine     = character.betPerLine;
        Settings.savedLines     = character.lines;
        Settings.savedReelOffsetArray   = character.reelOffset;
        Settings.savedSpinTimer   = character.spinTimer;
        Settings.savedFreeSpins    = character.freeSpins;
        Settings.savedBestLineWin  = character.bestLineWin;
        Settings.savedScatterCount  = character.scatterCount;
        Settings.savedStopDelay  = character.stopDelay;
        Settings.savedGameOverTimer = gameOverTimer;
        Settings.savedSpinTicks      = character.spinTicks;
        Settings.savedState     = character.state;
        Settings.savedSubState  = character.subState;
        Settings.savedBonusPhase = pet.phase;
        Settings.savedBonusSymbolCount     = character.bonusSymbolCount;
        Settings.savedFocus     = character.focus;
        Settings.savedBonusSlot = pet.selected;
        Settings.savedWinLevel    = character.winLevel;
        Settings.savedGambleCard    = character.gambleCard;
        Settings.savedBlinkCount    = character.blinkCount;
        Settings.savedStage    = minigame.step;
        Settings.savedPendingPayout = character.pendingPayout;
        Settings.savedWinShowTimer = character.winShowTimer;
        // The field groups are written in the same order and sizes that the restore step reads
        // them: ten entries per reel, three per reel, nine per line.
        for (int i = 0; i < 10; i++) {
            Settings.savedReel0[i] = character.reel0[i];
            Settings.savedReel1[i] = character.reel1[i];
            Settings.savedReel2[i] = character.reel2[i];
        }
        for (int i = 0; i < 3; i++) {
            Settings.savedReelPos[i] = character.reelPos[i];
            Settings.savedReelOffset[i] = character.reelOffset[i];
            Settings.savedBounceOffset[i] = character.bounceOffset[i];
            Settings.savedBounceFrames[i] = character.bounceFrames[i];
            Settings.savedCoinX[i] = character.coinX[i];
            Settings.savedBonusTypes[i] = pet.types[i];
            Settings.savedBonusValues[i] = pet.values[i];
            Settings.savedCoinY[i] = character.coinY[i];
            Settings.savedHeld[i] = character.held[i];
            Settings.savedBonusRevealed[i] = pet.revealed[i];
            Settings.savedHoldStates[i] = character.holdStates[i];
            Settings.savedCoinTargetX[i] = character.coinTargetX[i];
            Settings.savedCoinTargetY[i] = character.coinTargetY[i];
            Settings.savedCoinFrame[i] = character.coinFrame[i];
        }
        for (int i = 0; i < 9; i++) {
            Settings.savedLineWins[i] = character.lineWins[i];
            Settings.savedWinningLines[i] = character.winningLines[i];
            Settings.savedLineHighlighted[i] = character.lineHighlighted[i];
            Settings.savedHighlightedCells[i] = character.highlightedCells[i];
            Settings.savedLineHighlightTimers[i] = character.lineHighlightTimers[i];
            Settings.savedLineFlags[i] = character.lineFlags[i];
            Settings.savedScatterCells[i] = character.scatterCells[i];
        }
        Settings.savedMinigame = minigame.running;
        Settings.savedSpinning     = character.spinning;
        Settings.savedGameOver = gameOver;
        Settings.savedButtonBlinkOn = character.buttonBlinkOn;
        Settings.savedHoldFlashOn    = character.holdFlashOn;
        Settings.savedGameOverPending    = gameOverPending;
        Settings.savedEvaluatePending     = character.evaluatePending;
        Settings.savedUpperReady        = character.upperReady;
        Settings.savedLowerReady        = character.lowerReady;
        Settings.savedGambleActive        = character.gambleActive;
        Settings.savedCollectReady  = character.collectReady;
        Settings.savedSpinReady   = character.spinReady;
        Settings.savedBetDownReady = character.betDownReady;
        Settings.savedBetUpReady = character.betUpReady;
        Settings.savedLinesReady = character.linesReady;
        Settings.savedBonusStartPending = character.bonusStartPending;
        Settings.savedPetBonus = pet.finished;
        Settings.savedFreeSpinMode = character.freeSpinMode;
        Settings.savedGambleResultPending     = character.gambleResultPending;
        Settings.savedIntroRunning     = character.introRunning;
        Settings.savedHoldOffered  = character.holdOffered;
        Settings.savedSkipHold  = character.skipHold;
        Settings.savedPetHold  = pet.selecting;
        Settings.savedHoldPhase  = character.holdPhase;
        Settings.savedPetReady = pet.confirmed;
        Settings.savedWinDisplayActive = character.winDisplayActive;
        Settings.savedBlinkOn = character.blinkOn;
        Settings.savedWinShowing = character.winShowing;
        Settings.savedSpinStarting   = character.spinStarting;
        Settings.savedCoinsFlying = character.coinsFlying;
        Settings.savedGaugeOpen = gauge.active;
        Settings.savedGaugeVisible = gauge.dirty;
        Settings.savedShowingHint = minigame.showingHint;
        Settings.savedHintExpired = minigame.hintExpired;
        Settings.savedSceneVisible = character.shown;
        Settings.savedInputEnabled = character.inputEnabled;
        // Called once, after every field is copied.
        Settings.save();
    }

    /**
     * Rebuilds layout values and texts for the current screen state.
     */
    private void buildLayout() {
        // Rebuilds the text and rectangles for the current state; setScreen calls it last, and
        // closing the pause overlay calls it again.
        boolean rebuildHelp = false;
        switch (screenState) {
            case 0: // Loading
                switch (subState) {
                    case 4:
                        showText(AssetManager.tracks[0].getText(2));
                        break;
                    default:
                        break;
                }
                break;
            case 1: // In-game
                switch (subState) {
                    case 0:
                        // menuRect for play is three quarters of the short side plus a quarter of
                        // the logo width, or 15/16 of the short side when the ribbon image is
                        // narrower than 104 or exactly 216 wide.
                        if (GameDisplay.width <= GameDisplay.height) {
                            this.menuRect.width = GameDisplay.width - (GameDisplay.width >> 2);
                        } else {
                            this.menuRect.width = GameDisplay.height - (GameDisplay.height >> 2);
                        }
                        this.menuRect.width += logoImage.getWidth() >> 2;
                        if (ribbonImage.getWidth() < 104 || ribbonImage.getWidth() == 216) {
                            if (GameDisplay.width <= GameDisplay.height) {
                                this.menuRect.width = GameDisplay.width - (GameDisplay.width >> 4);
                            } else {
                                this.menuRect.width = GameDisplay.height - (GameDisplay.height >> 4);
                            }
                        }
                        this.menuRect.x = (GameDisplay.width >> 1) - (this.menuRect.width >> 1);
                        // Without the minigame, the text area is 4.5 main-font lines high and
                        // centred on the reels.
                        this.menuRect.height = (fontMain.getHeight() << 2) + (fontMain.getHeight() >> 1);
                        this.menuRect.y = character.reelCenterY - (this.menuRect.height >> 1);
                        if (minigame.running) {
                            // The text is wrapped to 3/4 of menuRect, or 13/16 with a narrow
                            // ribbon image; the height then grows to fit the lines plus seven more
                            // lines, and the area moves down half a panel height.
                            int width = this.menuRect.width - (this.menuRect.width >> 2);
                            if (ribbonImage.getWidth() < 104) {
                                width = this.menuRect.width - (this.menuRect.width >> 3) - (this.menuRect.width >> 4);
                            }
                            (textList = new TextBox(fontMain)).setText(creditsText, width);
                            this.menuRect.height = (fontMain.getHeight() << 1) + fontMain.getHeight() + textList.getLineCount() * fontMain.getHeight();
                            this.menuRect.height += fontMain.getHeight() << 2;
                            this.menuRect.y = character.reelCenterY - (this.menuRect.height >> 1) + (panelHeight >> 1);
                            minigame.reset();
                        }
                        break;
                    case 1: {
                        if (GameDisplay.width <= GameDisplay.height) {
                            this.menuRect.width = GameDisplay.width - (GameDisplay.width >> 2);
                        } else {
                            this.menuRect.width = GameDisplay.height - (GameDisplay.height >> 2);
                        }
                        this.menuRect.width += logoImage.getWidth() >> 2;
                        if (ribbonImage.getWidth() < 104 || ribbonImage.getWidth() == 216) {
                            if (GameDisplay.width <= GameDisplay.height) {
                                this.menuRect.width = GameDisplay.width - (GameDisplay.width >> 4);
                            } else {
                                this.menuRect.width = GameDisplay.height - (GameDisplay.height >> 4);
                            }
                        }
                        this.menuRect.x = (GameDisplay.width >> 1) - (this.menuRect.width >> 1);
                        // The game-over area holds the gold sprite, three lines and the wrapped
                        // text, centred on the reels and moved down half a panel height.
                        this.menuRect.height = goldWinSprite.getHeight() + fontMain.getHeight() * 3;
                        this.menuRect.y = character.reelCenterY - (this.menuRect.height >> 1);
                        int width = this.menuRect.width - (this.menuRect.width >> 2);
                        if (ribbonImage.getWidth() < 104) {
                            width = this.menuRect.width - (this.menuRect.width >> 3) - (this.menuRect.width >> 4);
                        }
                        (textList = new TextBox(fontMain)).setText(helpText, width);
                        this.menuRect.height += textList.getLineCount() * fontMain.getHeight();
                        this.menuRect.y = character.reelCenterY - (this.menuRect.height >> 1) + (panelHeight >> 1);
                        break;
                    }
                    case 2:
                        this.menuRect.height = titleHeight;
                        this.menuRect.y = menuY;
                        break;
                    case 3:
                        showText(AssetManager.tracks[0].getText(31));
                        break;
                    case 4:
                        rebuildHelp = true;
                        break;
                    case 5: {
                        // The about text is the application name, a line break, text 17 and the
                        // version, both read from the MIDlet-Name and MIDlet-Version application
                        // properties and upper-cased.
                        String about = new StringBuffer()
                                .append(((MIDlet) Application.midlet).getAppProperty("MIDlet-Name").toUpperCase()).append("\n")
                                .append(AssetManager.tracks[0].getText(17)).append(" ")
                                .append(((MIDlet) Application.midlet).getAppProperty("MIDlet-Version").toUpperCase()).toString();
                        (textList = new TextBox(fontMain)).setText(about, GameDisplay.width);
                        this.menuRect.width = titleWidth;
                        this.menuRect.x = (GameDisplay.width >> 1) - (this.menuRect.width >> 1);
                        this.menuRect.height = titleHeight;
                        this.menuRect.y = menuY;
                        break;
                    }
                    case 6:
                        showText(AssetManager.tracks[0].getText(18));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (rebuildHelp) {
            loading = true;
            // The help body joins texts 32, 36 and 37 with blank lines, then any non-empty texts
            // 44 to 50, each on its own line after two more line breaks. If only 44 and 46 have
            // text, the tail is those two lines.
            String firstSection = new StringBuffer().append(AssetManager.tracks[0].getText(32)).append("\n\n\n").toString();
            String twoSections = new StringBuffer().append(firstSection).append(AssetManager.tracks[0].getText(36)).append("\n\n\n\n").toString();
            String helpBody = new StringBuffer().append(twoSections).append(AssetManager.tracks[0].getText(37)).append("\n").toString();
            String extraLines = "";
            if (AssetManager.tracks[0].getText(44).length() > 0) {
                extraLines = new StringBuffer().append(extraLines).append(AssetManager.tracks[0].getText(44)).append("\n").toString();
            }
            if (AssetManager.tracks[0].getText(45).length() > 0) {
                extraLines = new StringBuffer().append(extraLines).append(AssetManager.tracks[0].getText(45)).append("\n").toString();
            }
            if (AssetManager.tracks[0].getText(46).length() > 0) {
                extraLines = new StringBuffer().append(extraLines).append(AssetManager.tracks[0].getText(46)).append("\n").toString();
            }
            if (AssetManager.tracks[0].getText(47).length() > 0) {
                extraLines = new StringBuffer().append(extraLines).append(AssetManager.tracks[0].getText(47)).append("\n").toString();
            }
            if (AssetManager.tracks[0].getText(48).length() > 0) {
                extraLines = new StringBuffer().append(extraLines).append(AssetManager.tracks[0].getText(48)).append("\n").toString();
            }
            if (AssetManager.tracks[0].getText(49).length() > 0) {
                extraLines = new StringBuffer().append(extraLines).append(AssetManager.tracks[0].getText(49)).append("\n").toString();
            }
            if (AssetManager.tracks[0].getText(50).length() > 0) {
                extraLines = new StringBuffer().append(extraLines).append(AssetManager.tracks[0].getText(50)).append("\n").toString();
            }
            if (extraLines.length() > 0) {
                helpBody = new StringBuffer().append(helpBody).append("\n\n").append(extraLines).toString();
            }
            // The help text area uses the geometry computed when leaving state 0/4.
            this.menuRect.width = this.textWidth;
            this.menuRect.x = (GameDisplay.width >> 1) - (this.menuRect.width >> 1);
            this.menuRect.height = this.menuHeight;
            this.menuRect.y = this.scrollTop;
            int rowHeight = computeRowHeight(this.menuRect.width);
            // Text width is the area less two and a half rows: 210 less 26 and 6 gives 178.
            int width = this.menuRect.width - (rowHeight << 1) - (rowHeight >> 1);
            (textList = new TextBox(fontSmall)).setText(helpBody, width);
            this.scrollOffset = 0;
            // When the text fits the clip, scrollMax is zero or negative, so neither the down
            // arrow nor downward scrolling is active.
            this.scrollMax = textList.getHeight() - this.clipHeight;
            loading = false;
        }
    }

    /**
     * Resets the game state and opens the game screen.
     */
    private void setOff(boolean startMinigame) {
        // startMinigame also restarts the minigame before the play screen opens.
        resetGameState();
        if (startMinigame) {
            minigame.reset();
        }
        resetCharacter();
    }

    /**
     * Resets the character's activity and opens the game screen.
     */
    private void resetCharacter() {
        // subState -1 and pet phase -1 put the character and the pet bonus in their starting
        // states before the play screen opens.
        character.state = 0;
        character.subState = -1;
        pet.phase = -1;
        character.shown = true;
        gameOver = false;
        showPlayScreen();
    }

    /**
     * Opens the game screen and starts the game music.
     */
    private void showPlayScreen() {
        // The slide-in is started by setScreen; mainTrack loops only when sound is on.
        setScreen(1, 0);
        if (Settings.soundOn) {
            GameDisplay.sound.stopAll();
            GameDisplay.sound.play(SoundIds.mainTrack, -1);
        }
    }

    /**
     * Lays out the given text for the dialog panel.
     */
    private void showText(String str) {
        // The dialog height is reset each time, and the text wraps to 7/8 of the dialog width: a
        // 158 width gives 139.
        dialogRect.height = panelHeight;
        int textWidth = dialogRect.width - (dialogRect.width >> 3);
        (textList = new TextBox(fontMain)).setText(str, textWidth);
    }

    /**
     * Draws a horizontal bar.
     */
    public static void drawBar(Graphics g, int x, int y, int w) {
        // The bar is as tall as titleSprite, and drawCaption uses titleSprite's height to centre
        // it on the label.
        Rect rect = new Rect(x, y, w, titleSprite.getHeight());
        DefaultRenderer.drawSpriteInRect(g, titleSprite, rect);
    }

    /**
     * Sets the game screen state and sub-state.
     */
    private void setScreen(int newScreen, int newSub) {
        // Every screen change starts a slide-in, runs its own set-up, then buildLayout last, since
        // that reads the texts loaded here.
        screenState = newScreen;
        subState = newSub;
        startSlideIn();
        switch (screenState) {
            case 0: // Loading
                switch (subState) {
                    case 2:
                        // The splash length comes from SymbolTable.splashTime in units of elapsed.
                        waitCounter = SymbolTable.splashTime;
                        break;
                    case 4:
                        // selectedIndex (0..5) picks the language, so SymbolTable.languageCodes needs six
                        // entries. All texts below come from track 0 of that language.
                        AssetManager.setLanguage(SymbolTable.languageCodes[this.selectedIndex]);
                        AssetManager.loadTrack(0);
                        AssetManager.tracks[0].getText(5);
                        AssetManager.tracks[0].getText(6);
                        // The menu always opens on its first button after a language is picked.
                        this.menuFocus = 0;
                        AssetManager.tracks[0].getText(7);
                        this.titleText = AssetManager.tracks[0].getText(10);
                        this.hintText = AssetManager.tracks[0].getText(8);
                        this.labelA = new StringBuffer().append(AssetManager.tracks[0].getText(9)).append(" ").append(AssetManager.tracks[0].getText(15)).toString();
                        this.labelB = new StringBuffer().append(AssetManager.tracks[0].getText(9)).append(" ").append(AssetManager.tracks[0].getText(16)).toString();
                        AssetManager.tracks[0].getText(20);
                        this.subtitle = AssetManager.tracks[0].getText(21);
                        this.helpText = AssetManager.tracks[0].getText(24);
                        this.newGameText = AssetManager.tracks[0].getText(58);
                        this.optionsText = AssetManager.tracks[0].getText(59);
                        this.promptA = AssetManager.tracks[0].getText(90);
                        this.promptB = AssetManager.tracks[0].getText(91);
                        captionText = AssetManager.tracks[0].getText(28);
                        this.creditsText = AssetManager.tracks[0].getText(29);
                        this.footerText = AssetManager.tracks[0].getText(19);
                        creditsTitle = AssetManager.tracks[0].getText(61);
                        creditsLine1 = AssetManager.tracks[0].getText(62);
                        shopHeader = AssetManager.tracks[0].getText(63);
                        shopFooter = AssetManager.tracks[0].getText(64);
                        exitA = AssetManager.tracks[0].getText(39);
                        exitB = AssetManager.tracks[0].getText(40);
                        shopText = AssetManager.tracks[0].getText(66);
                        shopItemA = AssetManager.tracks[0].getText(41);
                        shopItemB = AssetManager.tracks[0].getText(42);
                        shopItemC = AssetManager.tracks[0].getText(43);
                        pauseText = AssetManager.tracks[0].getText(51);
                        settingsText = AssetManager.tracks[0].getText(68);
                        aboutText = AssetManager.tracks[0].getText(38);
                        resumeText = AssetManager.tracks[0].getText(52);
                        backText = AssetManager.tracks[0].getText(53);
                        creditsLine2 = AssetManager.tracks[0].getText(69);
                        anyLabel = "ANY";
                        unknownLabel = AssetManager.tracks[0].getText(71);
                        colonLabel = new StringBuffer().append(AssetManager.tracks[0].getText(57)).append(":").toString();
                        yesLabel = AssetManager.tracks[0].getText(56);
                        noLabel = AssetManager.tracks[0].getText(55);
                        textHold = AssetManager.tracks[0].getText(92);
                        textCollect = AssetManager.tracks[0].getText(93);
                        // Menu order is new game, sound toggle, options, hint text and title text;
                        // the sound label follows the current setting.
                        if (Settings.soundOn) {
                            this.menuLabels = new String[]{this.newGameText, this.labelA, this.optionsText, this.hintText, this.titleText};
                            break;
                        }
                        this.menuLabels = new String[]{this.newGameText, this.labelB, this.optionsText, this.hintText, this.titleText};
                        break;
                    default:
                        break;
                }
                break;
            case 1: // In-game
                switch (subState) {
                    case 1:
                        // The reveal of the game-over screen starts 125 units after it appears.
                        gameOverTimer = 125;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Runs after the state is set, so the layout matches the new screen.
        buildLayout();
    }
}
