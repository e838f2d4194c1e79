/*
 * Runs the game's single screen as a two-level state machine held in stateMain and stateSub.
 * stateMain 0 loads assets, computes a size-dependent layout, shows a timed splash and then a
 * six-cell picker. stateMain 1 covers play, a dialog revealed in stages, a four-item pause menu,
 * two message screens that act on select, a scrolling text page and an about page. update advances
 * timers, the shared GameLogic, ChoiceBoard, HealthBar and TutorialState objects and a horizontal
 * slide offset; paint draws the current state shifted by that offset; onKeyPressed mostly sets
 * pending flags. Game progress is copied field by field into SaveData by saveState and read back
 * in the same shape by loadLevel.
 */
package sk.minotra.a;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.AppLauncher;
import sk.minotra.ChoiceBoard;
import sk.minotra.FrameTables;
import sk.minotra.GameAssets;
import sk.minotra.GameLogic;
import sk.minotra.HealthBar;
import sk.minotra.MainCanvas;
import sk.minotra.SaveData;
import sk.minotra.TutorialState;
import sk.minotra.b.KeyState;
import sk.minotra.b.Rect;
import sk.minotra.b.TextPager;
import sk.minotra.c.Drawing;

/**
 * Most state is static so that the static helpers (startSlideOut, resetSlideStart, paintDialog,
 * paintDialogTitle, saveState) can reach it without an instance. The canvas reference is used only
 * for the pause check and for repaint requests. Every change of screen follows one order: a key or
 * timer sets pendingBack, pendingConfirm or selectedMenuItem and calls startSlideOut. update then
 * steps finishSlide on each tick, and when slideX reaches slideTarget, finishSlide picks the next
 * state and calls setupLayout, which slides the new screen in from the right edge.
 */
public final class GameScreen implements Screen {
	private MainCanvas canvas;

	/**
	 * Play object whose phase and subPhase fields decide which tick methods update calls during
	 * play. Its fields make up most of what saveState writes and loadLevel restores, so a new
	 * field that must survive a pause needs an entry in both methods.
	 */
	public static GameLogic hero = new GameLogic();

	/**
	 * Choice board used while hero.subPhase is 6. update runs its state field through -1, 0, 1, 2
	 * and 3, and onKeyPressed moves and confirms its selection while it is locked in state 0.
	 */
	public static ChoiceBoard boss = new ChoiceBoard();

	/**
	 * While draining, this bar's view slides in and out on slideX. While active, held up or down
	 * input changes its value by one small-font line per tick, and only the action key does
	 * anything else.
	 */
	public static HealthBar healthBar = new HealthBar();

	/**
	 * Tutorial whose stage number chooses the dialog, label and icon painted in play. Its own
	 * slideX is added to the dialog's x while it scrolls between stages, and update returns early
	 * during that scroll.
	 */
	public static TutorialState story = new TutorialState();

	/**
	 * The four fonts are taken from GameAssets.fonts in startup stateSub 0. Every later layout
	 * step measures smallFont or mediumFont lineHeight, so they must be set before stateSub 1
	 * runs.
	 */
	public static Drawing smallFont;

	public static Drawing mediumFont;

	public static Drawing largeFont;

	public static Drawing titleFont;

	/**
	 * Milliseconds left on the splash. setupLayout(0, 2) sets it from FrameTables.introTicks, and
	 * any key cuts it down to 100 when it is longer than that.
	 */
	private int splashTimer;

	/**
	 * The six picker cells, two columns by three rows, numbered row by row: slot 2*row is the left
	 * cell and 2*row+1 the right one. They are built in startup stateSub 1 and are only painted,
	 * never hit-tested, in the shown code.
	 */
	private Rect[] hitBoxes = new Rect[6];

	/**
	 * Picker cell index from 0 to 5, moved by moveSelection. loadStrings uses it as the index into
	 * FrameTables.levelIds.
	 */
	private int selectedSlot;

	private Image logoImage;

	private Image backgroundImage;

	public static Image panelImage;

	public static Image buttonImage;

	public static Image barImage;

	public static Image bannerImage;

	public static Image dialogImage;

	public static Image cursorImage;

	public static Image overlayImage;

	/**
	 * Sprite drawn at each picker cell. loadLevel releases it and sets this field to null, so
	 * nothing after the picker may draw it.
	 */
	private Sprite selectorSprite;

	public static Sprite menuSprite;

	public static Sprite panelSprite;

	public static Sprite slotSprite;

	public static Sprite starSprite;

	public static Sprite rewardSprite;

	public static Sprite dropSprite;

	public static Sprite flameSprite;

	public static Sprite numberSprite;

	public static Sprite signSprite;

	public static Sprite arrowSprite;

	public static Sprite ringSprite;

	public static Sprite pointerSprite;

	public static Sprite shieldSprite;

	public static Sprite medalSprite;

	private static Sprite effectSpriteA;

	private static Sprite effectSpriteB;

	private static Sprite effectSpriteC;

	public static Sprite hintSprite;

	public static Sprite progressSprite;

	private Sprite tokenSprite;

	private Sprite itemSprite;

	private Sprite sideSpriteA;

	private Sprite sideSpriteB;

	private Sprite frontSprite;

	public static Sprite cursorSprite;

	public static Sprite backSprite;

	public static Sprite frameSprite;

	public static Sprite tabSprite;

	public static Sprite titleSprite;

	private static Sprite titleAltSprite;

	public static Sprite buttonSprite;

	public static Sprite cornerSprite;

	/**
	 * Two sprites for paintButton: index 0 is drawn when the button is selected and index 1
	 * otherwise.
	 */
	public static Sprite[] buttonFrames;

	/**
	 * Shared wrapped-text holder, rebuilt by setupLayout and showMessage for whichever screen is
	 * being entered. paint reads lines from it in several states, so each state that paints text
	 * must wrap its own text before its first paint.
	 */
	public static TextPager textPager;

	/**
	 * Four pause-menu rectangles built in loadLevel and stacked top to bottom. Their indexes match
	 * menuLabels and the selectedMenuItem cases in finishSlide.
	 */
	private Rect[] menuItemRects;

	/**
	 * Positions of the up (index 0) and down (index 1) arrows on the scroll page, placed just
	 * outside the clip area by loadLevel.
	 */
	private Rect[] scrollRects = new Rect[2];

	private Rect messageRect;

	/**
	 * Box for the messages of stateSub 3 and 6. Startup stateSub 1 caps its width at 7/8 of the
	 * screen and re-centres it, and showMessage resets its height to textLineHeight.
	 */
	private static Rect dialogRect;

	/**
	 * Geometry reused by several screens. setupLayout overwrites its size and position for each
	 * play screen. pauseGame and stateSub 2 copy the saved panelHeight and panelY back into it.
	 */
	private Rect panelRect;

	private String labelAbout;

	private String labelHelp;

	private String infoText;

	private String labelResume;

	private String labelNewGame;

	private String hintLineA;

	private String hintLineB;

	public static String scoreLabel;

	public static String levelLabel;

	public static String timeLabel;

	public static String rewardLabel;

	public static String buyLabel;

	public static String sellLabel;

	public static String coinsLabel;

	public static String healthLabel;

	public static String ammoLabel;

	public static String statusLabel;

	public static String welcomeText;

	public static String titleLabel;

	public static String okLabel;

	public static String cancelLabel;

	public static String goldLabel;

	public static String rankLabel;

	public static String anyLabel;

	public static String creditsLabel;

	/**
	 * Pause-menu labels in the order resume, new game, help, about. This order must match
	 * moveMenuCursor's wrap of four and the cases finishSlide chooses from selectedMenuItem.
	 */
	private String[] menuLabels;

	private String introText;

	private static String dialogBody;

	private String tipText;

	public static String pageLabel;

	public static String settingsLabel;

	public static String exitLabel;

	/**
	 * Top-level state: 0 for startup and 1 for the game screens. update, paint, onKeyPressed and
	 * finishSlide read it together with stateSub. It is written only by setupLayout, returnToTitle
	 * and pauseGame.
	 */
	private static int stateMain;

	private static int stateSub;

	/**
	 * Cursor in the four-item pause menu, wrapping from 0 to 3. finishSlide reads it once the
	 * slide-out ends, so it decides the next screen, not pendingAction.
	 */
	private int selectedMenuItem = 0;

	/**
	 * Together with bobOffset and bobStep this drives updateBob's sideways wobble of the current
	 * picker cell or menu item. It flips between 1 and -1.
	 */
	private int bobDirection;

	private int bobOffset;

	private int bobStep;

	private int bobTicks = 0;

	/**
	 * Pixels the scroll text is moved up, kept between 0 and scrollMax. scrollMax is the content
	 * height minus clipHeight. For text shorter than the clip area it is negative, which blocks
	 * scrolling both ways and hides both arrows.
	 */
	private int scrollOffset = 0;

	private int scrollMax = 0;

	/**
	 * Gap from the screen edges to the soft-key sprites: a sixteenth of menuSprite's width.
	 */
	private int edgeMargin = 0;

	/**
	 * dialogTop, clipTop, dialogHeight, clipHeight and dialogWidth describe the scroll page and
	 * are set once in loadLevel. Text on that page is clipped to clipTop and clipHeight.
	 */
	private int dialogTop;

	private int clipTop;

	private int dialogHeight;

	private int clipHeight;

	private int dialogWidth;

	/**
	 * The saved default panel height, width and top (panelHeight, panelWidth, panelY), set in
	 * loadLevel. They are copied back into panelRect for the pause menu, the about page and
	 * pauseGame.
	 */
	private int panelHeight;

	/**
	 * Height of the about page's logo-and-text block, used to place the logo above centre and the
	 * two text lines below it.
	 */
	private int bannerHeight;

	private int panelWidth;

	private int panelY;

	private int textWidth;

	private int textLineHeight;

	/**
	 * Shared countdown in milliseconds. It paces the dialog stages of stateSub 1 at 250 ms each.
	 * In play, once introShown is set, it times the wait before levelComplete. It is saved and
	 * restored with the game.
	 */
	private static int delayTimer = 0;

	/**
	 * How much of the stateSub 1 dialog is shown, from 0 to 3: wrapped text from 1, the hint
	 * sprite from 2, and the two hint lines from 3.
	 */
	private int dialogStage = 0;

	/**
	 * Pixel nudge for single-line labels and dialog titles. loadLevel picks it together with
	 * labelOffsetX and labelOffsetY by screen size.
	 */
	public static int textBaselineAdjust = 0;

	private static int labelOffsetX = 0;

	private static int labelOffsetY = 0;

	/**
	 * Menu sizes derived from the screen in startup stateSub 1. paintDialog uses the menuItem
	 * sizes for small dialogs and the menuPanel sizes otherwise.
	 */
	public static int menuWidth = 0;

	public static int menuHeight = 0;

	public static int menuPanelWidth = 0;

	private static int menuPanelHeight = 0;

	public static int menuItemWidth = 0;

	private static int menuItemHeight = 0;

	/**
	 * Horizontal offset added to nearly everything painted. A slide-in counts it down from
	 * screenWidth to 0 and a slide-out from 0 to slideTarget, both in steps of slideStep.
	 */
	public static int slideX = 0;

	/**
	 * Set lazily to a third of the screen width by resetSlideStart or startSlideOut. Zero means it
	 * has not been set yet.
	 */
	public static int slideStep = 0;

	/**
	 * Set lazily to -(width + width/3), so a slide-out carries the screen a further third of a
	 * screen past the left edge. For example, a width of 240 gives -320.
	 */
	public static int slideTarget = 0;

	/**
	 * Checked at the top of update and in the scroll-page paint. It is raised while assets, layout
	 * or wrapped text are being rebuilt.
	 */
	private boolean loading = false;

	/**
	 * Once set, normal play ticks stop, and the next slide-out from play opens stateSub 1.
	 * showMainMenu clears it.
	 */
	public static boolean levelComplete = false;

	/**
	 * Set by startBossIntro. While set, play only counts delayTimer down and then marks
	 * levelComplete and slides out. It also hides the left soft key.
	 */
	private static boolean introShown = false;

	/**
	 * While either slide flag is set, update only steps finishSlide and onKeyPressed ignores every
	 * key.
	 */
	public static boolean slidingIn = false;

	public static boolean slidingOut = false;

	/**
	 * Chosen in startup stateSub 1 from the screen size. It drops extra vertical padding in the
	 * picker, the stateSub 1 dialog and the panels centred by loadLevel.
	 */
	private boolean compactLayout = false;

	/**
	 * Counts update ticks on the scroll page so that only every second tick repaints.
	 */
	private int idleTicks = 0;

	/**
	 * Counts update ticks on the scroll page so that held keys scroll only on every second tick.
	 */
	private int holdTicks = 0;

	/**
	 * Set by select on the picker: the chosen cell is drawn with its selected frame and the
	 * bobbing stops. holdFrames then gives one extra tick before the slide-out starts.
	 */
	private boolean holdActive = false;

	private int holdFrames = 0;

	/**
	 * Asks for resetSlideStart at the end of the play update. This slides the play view back in
	 * after the board or the health bar has left.
	 */
	private static boolean reloadPending = false;

	/**
	 * Raised when the board's state -1 countdown ends. The same update clears it and starts a
	 * slide-out, after which finishSlide hides the HUD and slides the board in.
	 */
	public static boolean bossDefeated = false;

	/**
	 * Raised while the board waits, locked, in state 0. The board branch consumes it at its end by
	 * calling finishSlide.
	 */
	private static boolean pendingRestart = false;

	/**
	 * Milliseconds until blinkOn flips again, reloaded with 100 each time it runs out.
	 */
	private static int blinkTimer = 0;

	public static int blinkOn = 0;

	/**
	 * Update ticks between a pause-menu selection and its slide-out. pendingAction holds the item
	 * drawn with the selected title frame in the meantime, or -1 for none.
	 */
	private int menuCooldown = 0;

	private int pendingAction = -1;

	/**
	 * When set in tutorial play, update clears the eight hero.buttonHeld flags and then this flag.
	 * clearInputFlags leaves those flags alone while it is set.
	 */
	public static boolean actionPending = false;

	/**
	 * Which way the current screen is left: pendingConfirm for the select action and pendingBack
	 * for the soft key. Each is set before startSlideOut and consumed by finishSlide when the
	 * slide ends.
	 */
	private boolean pendingConfirm = false;

	private boolean pendingBack = false;

	/**
	 * The play soft key sets quitTimer to 1 ms. Any elapsed time then ends the countdown, so the
	 * pause menu slide starts on the next tick, after the state has been saved.
	 */
	private int quitTimer = 0;

	private boolean quitPending = false;

	/**
	 * Same one-tick delay as the quit timer, ending with healthBar.finish().
	 */
	private int cancelTimer = 0;

	public static boolean cancelPending = false;

	/**
	 * Read and cleared by the play update. The cancel countdown starts only when the level is not
	 * complete, the tutorial is off, the board is unlocked, hero is in phase 0 and no cancel is
	 * already pending.
	 */
	public static boolean cancelRequested = false;

	public GameScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Receives the elapsed milliseconds. It does nothing while the canvas is paused or loading,
	 * and only steps the slide while one runs. Otherwise it runs the tutorial timers, returning
	 * early while the tutorial box scrolls, then dispatches on stateMain and stateSub and finally
	 * asks for a repaint.
	 */
	public final void update(long time) {
		if (this.canvas.isPaused()) {
			return;
		}
		if (this.loading) {
			return;
		}
		// A running slide blocks every other update, so game ticks and timers wait until the
		// screen has settled.
		if (GameScreen.slidingIn || GameScreen.slidingOut) {
			this.finishSlide();
			((Canvas) this.canvas).repaint();
			return;
		}
		if (GameScreen.stateMain == 1 && GameScreen.stateSub == 0
				&& GameScreen.story.active) {
			TutorialState tutorial = GameScreen.story;
			// Each timer subtracts the elapsed time and, on reaching zero or below, reloads and
			// toggles its flag. The arrow flips every 300 ms. The flash is reloaded with 150 when
			// it turns off and 600 when it turns on, so it stays off 150 ms and on 600 ms.
			tutorial.arrowTimer = (int) (tutorial.arrowTimer - time);
			if (tutorial.arrowTimer <= 0) {
				tutorial.arrowTimer = 300;
				tutorial.arrowVisible = !tutorial.arrowVisible;
			}
			tutorial.flashTimer = (int) (tutorial.flashTimer - time);
			if (tutorial.flashTimer <= 0) {
				if (tutorial.flashOn) {
					tutorial.flashTimer = 150;
				} else {
					tutorial.flashTimer = 600;
				}
				tutorial.flashOn = !tutorial.flashOn;
			}
			// These hero steps also run here, so counters and coins keep animating while the
			// tutorial box scrolls and the rest of the update is skipped.
			GameScreen.hero.stepCounters();
			GameScreen.hero.animateCoins();
			GameScreen.hero.tickStartButton();
			// While the box scrolls, the tutorial's own slideX moves by the shared slideStep,
			// inward to 0 or outward to slideTarget, with clamping so it lands exactly on the end
			// value.
			if (tutorial.scrollingIn || tutorial.scrollingOut) {
				if (tutorial.scrollingIn) {
					if (tutorial.slideX != 0) {
						tutorial.slideX -= GameScreen.slideStep;
						if (tutorial.slideX < 0) {
							tutorial.slideX = 0;
						}
					}
					if (tutorial.slideX == 0) {
						tutorial.scrollingIn = false;
					}
				} else if (tutorial.scrollingOut) {
					if (tutorial.slideX != GameScreen.slideTarget) {
						tutorial.slideX -= GameScreen.slideStep;
						if (tutorial.slideX < GameScreen.slideTarget) {
							tutorial.slideX = GameScreen.slideTarget;
						}
					}
					if (tutorial.slideX == GameScreen.slideTarget) {
						tutorial.scrollingOut = false;
						// A finished scroll-out advances the stage while it is below 25, and
						// scrolls the new stage in only while that new stage is below 24.
						if (tutorial.stage < 25) {
							tutorial.nextStage();
							if (tutorial.stage < 24) {
								tutorial.startScrollIn();
							}
						}
					}
				}
				((Canvas) this.canvas).repaint();
				return;
			}
		}

		switch (GameScreen.stateMain) {
		case 0:
			switch (GameScreen.stateSub) {
			case 0:
				// Raising loading makes any update arriving during the load return at once. It is
				// lowered when setupLayout has moved on to stateSub 1.
				this.loading = true;
				// Fonts load first because the layout pass of stateSub 1 measures
				// smallFont.lineHeight.
				GameAssets.loadFonts(new int[] { 0, 1, 2, 3 });
				GameScreen.smallFont = GameAssets.fonts[0];
				GameScreen.mediumFont = GameAssets.fonts[1];
				GameScreen.largeFont = GameAssets.fonts[2];
				GameScreen.titleFont = GameAssets.fonts[3];
				// Each id passed to a loader is the index read back from GameAssets right after
				// it, so a new asset needs the same number in both places.
				GameAssets.loadImages(new int[] { 3, 5, 6, 7, 8, 9, 4, 11, 12 });
				this.logoImage = GameAssets.images[3];
				this.backgroundImage = GameAssets.images[5];
				GameScreen.panelImage = GameAssets.images[6];
				GameScreen.buttonImage = GameAssets.images[7];
				GameScreen.barImage = GameAssets.images[8];
				GameScreen.bannerImage = GameAssets.images[9];
				GameScreen.dialogImage = GameAssets.images[4];
				GameScreen.cursorImage = GameAssets.images[11];
				GameScreen.overlayImage = GameAssets.images[12];
				// The first sprite batch covers menus, panels, board cards and effects. The six
				// sprites requested next are the play highlight markers and cursor.
				GameAssets.loadSprites(new int[] { 0, 1, 3, 14, 15, 19, 10, 11,
						9, 8, 6, 7, 5, 4, 21, 12, 20, 28, 29, 30, 13, 17, 18, 16,
						31, 32, 33, 34, 35, 36 });
				this.selectorSprite = GameAssets.sprites[0];
				GameScreen.menuSprite = GameAssets.sprites[1];
				GameScreen.panelSprite = GameAssets.sprites[3];
				GameScreen.slotSprite = GameAssets.sprites[19];
				GameScreen.starSprite = GameAssets.sprites[10];
				GameScreen.rewardSprite = GameAssets.sprites[11];
				GameScreen.dropSprite = GameAssets.sprites[9];
				GameScreen.flameSprite = GameAssets.sprites[8];
				GameScreen.numberSprite = GameAssets.sprites[6];
				GameScreen.signSprite = GameAssets.sprites[7];
				GameScreen.arrowSprite = GameAssets.sprites[5];
				GameScreen.ringSprite = GameAssets.sprites[4];
				GameScreen.pointerSprite = GameAssets.sprites[21];
				GameScreen.shieldSprite = GameAssets.sprites[13];
				GameScreen.medalSprite = GameAssets.sprites[20];
				GameScreen.effectSpriteA = GameAssets.sprites[28];
				GameScreen.effectSpriteB = GameAssets.sprites[29];
				GameScreen.effectSpriteC = GameAssets.sprites[30];
				GameScreen.hintSprite = GameAssets.sprites[17];
				GameScreen.progressSprite = GameAssets.sprites[18];
				GameScreen.backSprite = GameAssets.sprites[16];
				GameScreen.frameSprite = GameAssets.sprites[31];
				GameScreen.tabSprite = GameAssets.sprites[32];
				GameScreen.titleSprite = GameAssets.sprites[33];
				GameScreen.titleAltSprite = GameAssets.sprites[34];
				GameScreen.buttonSprite = GameAssets.sprites[35];
				GameScreen.cornerSprite = GameAssets.sprites[36];
				GameScreen.buttonFrames = new Sprite[] { GameAssets.sprites[14],
						GameAssets.sprites[15] };
				GameAssets.loadSprites(new int[] { 22, 23, 24, 25, 26, 27 });
				this.tokenSprite = GameAssets.sprites[22];
				this.itemSprite = GameAssets.sprites[23];
				this.sideSpriteA = GameAssets.sprites[24];
				this.sideSpriteB = GameAssets.sprites[25];
				this.frontSprite = GameAssets.sprites[26];
				GameScreen.cursorSprite = GameAssets.sprites[27];
				// This also starts a slide-in. The layout work of stateSub 1 runs on the next
				// update tick.
				this.setupLayout(0, 1);
				this.loading = false;
				break;
			case 1: {
				this.loading = true;
				// Base menu sizes as fractions of the screen. For example, on 240x320, menuWidth
				// is 225, menuHeight 280, menuPanelWidth 210, menuPanelHeight 200, menuItemWidth
				// 225 and menuItemHeight 120.
				GameScreen.menuWidth = MainCanvas.screenWidth
						- (MainCanvas.screenWidth >> 4);
				GameScreen.menuHeight = MainCanvas.screenHeight
						- (MainCanvas.screenHeight >> 3);
				GameScreen.menuPanelWidth = MainCanvas.screenWidth
						- (MainCanvas.screenWidth >> 3);
				GameScreen.menuPanelHeight = MainCanvas.screenHeight
						- (MainCanvas.screenHeight >> 2)
						- (MainCanvas.screenHeight >> 3);
				GameScreen.menuItemWidth = MainCanvas.screenWidth
						- (MainCanvas.screenWidth >> 4);
				GameScreen.menuItemHeight = (MainCanvas.screenHeight >> 1)
						- (MainCanvas.screenHeight >> 3);
				// Screens below 360x640 get taller items and panels and a shorter menu in three
				// size bands. On 240x320 the middle band applies: item height becomes 140, panel
				// height 210 and menu height 270.
				if (MainCanvas.screenWidth < 360 || MainCanvas.screenHeight < 640) {
					if (MainCanvas.screenWidth >= 320
							&& MainCanvas.screenHeight >= 480) {
						GameScreen.menuItemHeight += MainCanvas.screenHeight >> 5;
						GameScreen.menuPanelHeight += MainCanvas.screenHeight >> 5;
						GameScreen.menuHeight -= MainCanvas.screenHeight >> 5;
					} else if (MainCanvas.screenWidth >= 240
							&& MainCanvas.screenHeight >= 320) {
						GameScreen.menuItemHeight += MainCanvas.screenHeight >> 4;
						GameScreen.menuPanelHeight += MainCanvas.screenHeight >> 5;
						GameScreen.menuHeight -= MainCanvas.screenHeight >> 5;
					} else {
						GameScreen.menuItemHeight += MainCanvas.screenHeight >> 3;
						GameScreen.menuHeight -= MainCanvas.screenHeight >> 4;
					}
				}
				// Landscape screens lose 3/8 of the width from each menu width (a 640-wide screen
				// loses 240 pixels). Square screens lose an eighth.
				if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
					GameScreen.menuWidth -= (MainCanvas.screenWidth >> 2)
							+ (MainCanvas.screenWidth >> 3);
					GameScreen.menuPanelWidth -= (MainCanvas.screenWidth >> 2)
							+ (MainCanvas.screenWidth >> 3);
					GameScreen.menuItemWidth -= (MainCanvas.screenWidth >> 2)
							+ (MainCanvas.screenWidth >> 3);
				} else if (MainCanvas.screenWidth == MainCanvas.screenHeight) {
					GameScreen.menuWidth -= MainCanvas.screenWidth >> 3;
					GameScreen.menuPanelWidth -= MainCanvas.screenWidth >> 3;
					GameScreen.menuItemWidth -= MainCanvas.screenWidth >> 3;
				}
				this.compactLayout = false;
				// Compact applies below 480x800 and below 360x640 when the screen is at least
				// 320x480, narrower than 240, lower than 320, one of the three listed sizes, or at
				// most 348 high. For example, 240x320 qualifies through the last test.
				if ((MainCanvas.screenWidth < 480 || MainCanvas.screenHeight < 800)
						&& (MainCanvas.screenWidth < 360 || MainCanvas.screenHeight < 640)
						&& (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480
								|| MainCanvas.screenWidth < 240
								|| MainCanvas.screenHeight < 320
								|| MainCanvas.screenWidth == 352 && MainCanvas.screenHeight == 416
								|| MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 400
								|| MainCanvas.screenWidth == 480 && MainCanvas.screenHeight == 360
								|| MainCanvas.screenHeight <= 348)) {
					this.compactLayout = true;
				}
				// Re-entering the layout resets the picker to cell 0 and drops any earlier select
				// hold.
				this.selectedSlot = 0;
				this.holdActive = false;
				int left = (MainCanvas.screenWidth >> 1)
						- (GameScreen.menuPanelWidth >> 1);
				// The picker panel is centred, then moved down by 1/64 of the height, plus a
				// further 1/32 when the layout is not compact.
				int top = (MainCanvas.screenHeight >> 1)
						- (GameScreen.menuPanelHeight >> 1)
						+ (MainCanvas.screenHeight >> 6);
				if (!this.compactLayout) {
					top += MainCanvas.screenHeight >> 5;
				}
				// gapX splits the spare panel width into three equal gaps around the two columns,
				// and gapY splits the spare height into four around the three rows. For example, a
				// 210-wide panel with 60-pixel cells gives gapX = 30.
				int gapX = (GameScreen.menuPanelWidth - (((Layer) this.selectorSprite)
						.getWidth() << 1)) / 3;
				int offsetY;
				int gapY = offsetY = GameScreen.menuPanelHeight
						- ((Layer) this.selectorSprite).getHeight() * 3 >> 2;
				// Small tweaks move the rows down and close them up slightly: by 2 and 1 pixels on
				// screens of at least 240x320, and by 3 and 2 pixels below that.
				if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
					offsetY += 2;
					gapY--;
				} else {
					offsetY += 3;
					gapY -= 2;
				}
				int slot = 0;
				// Each row's top is its offset plus row times (cell height + gapY), and the right
				// cell starts one cell width plus a second gap after the left one.
				for (int row = 0; row < 3; row++) {
					int rowY = top + offsetY
							+ row * (((Layer) this.selectorSprite).getHeight() + gapY);
					this.hitBoxes[slot] = new Rect(left + gapX, rowY,
							((Layer) this.selectorSprite).getWidth(),
							((Layer) this.selectorSprite).getHeight());
					this.hitBoxes[slot + 1] = new Rect(left + (gapX << 1)
							+ ((Layer) this.selectorSprite).getWidth(), rowY,
							((Layer) this.selectorSprite).getWidth(),
							((Layer) this.selectorSprite).getHeight());
					slot += 2;
				}
				// Message width is 3/4 of the screen width. In landscape the side expression
				// reduces to the screen height, giving 5/8 of the height. Either result is capped
				// at 3/4 of menuPanelWidth.
				this.textWidth = MainCanvas.screenWidth
						- (MainCanvas.screenWidth >> 2);
				if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
					int side = MainCanvas.screenWidth
							- (MainCanvas.screenWidth - MainCanvas.screenHeight);
					this.textWidth = side - (side >> 2) - (side >> 3);
				}
				if (this.textWidth > GameScreen.menuPanelWidth
						- (GameScreen.menuPanelWidth >> 2)) {
					this.textWidth = GameScreen.menuPanelWidth
							- (GameScreen.menuPanelWidth >> 2);
				}
				// Message boxes are three small-font lines tall. messageRect starts a quarter of
				// that from the top and, on screens of at least 240x320, moves down and grows by
				// another quarter.
				this.textLineHeight = GameScreen.smallFont.lineHeight() * 3;
				this.messageRect = new Rect((MainCanvas.screenWidth >> 1)
						- (this.textWidth >> 1), this.textLineHeight >> 2,
						this.textWidth, this.textLineHeight
								- (this.textLineHeight >> 2));
				if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
					this.messageRect.y += this.textLineHeight >> 2;
					this.messageRect.height += this.textLineHeight >> 2;
				}
				// The message box is centred vertically. Its width is capped at 7/8 of the screen,
				// and x is recomputed afterwards so the narrowed box stays centred.
				int dialogY = (MainCanvas.screenHeight >> 1)
						- (this.textLineHeight >> 1);
				if ((GameScreen.dialogRect = new Rect((MainCanvas.screenWidth >> 1)
						- (this.textWidth >> 1), dialogY, this.textWidth,
						this.textLineHeight)).width > MainCanvas.screenWidth
						- (MainCanvas.screenWidth >> 3)) {
					GameScreen.dialogRect.width = MainCanvas.screenWidth
							- (MainCanvas.screenWidth >> 3);
				}
				GameScreen.dialogRect.x = (MainCanvas.screenWidth >> 1)
						- (GameScreen.dialogRect.width >> 1);
				// The logo panel is 1.75 times the logo size, or 1.5 times on screens of at least
				// 360x640 and on those narrower than 240 or lower than 320. For example, a 100x60
				// logo gives 175x105, or 150x90.
				int panelW = (this.logoImage.getWidth() << 1)
						- (this.logoImage.getWidth() >> 2);
				int panelH = (this.logoImage.getHeight() << 1)
						- (this.logoImage.getHeight() >> 2);
				if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640
						|| MainCanvas.screenWidth < 240
						|| MainCanvas.screenHeight < 320) {
					panelW = this.logoImage.getWidth()
							+ (this.logoImage.getWidth() >> 1);
					panelH = this.logoImage.getHeight()
							+ (this.logoImage.getHeight() >> 1);
				}
				this.panelRect = new Rect((MainCanvas.screenWidth >> 1) - (panelW >> 1),
						(MainCanvas.screenHeight >> 1) - (panelH >> 1), panelW, panelH);
				// bobStep is width/120, or height/160 in landscape. A width of 240 gives 2, so the
				// offset swings between +4 and -4. Portrait screens under 120 wide get 0, and
				// nothing moves.
				this.bobDirection = 1;
				this.bobStep = MainCanvas.screenWidth / 120;
				if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
					this.bobStep = MainCanvas.screenHeight / 160;
				}
				this.edgeMargin = ((Layer) GameScreen.menuSprite).getWidth() >> 4;
				this.setupLayout(0, 2);
				this.loading = false;
				break;
			}
			case 2:
				// Counts the splash down in milliseconds. The first tick after it reaches zero
				// starts the slide-out, and finishSlide then opens the picker.
				if (this.splashTimer > 0) {
					this.splashTimer = (int) (this.splashTimer - time);
					break;
				}
				GameScreen.startSlideOut();
				break;
			case 3:
				// After select, holdFrames delays the slide-out by one more tick so the selected
				// frame is visible. The ending slide then loads strings, starts the engine and
				// loads the level.
				this.updateBob();
				if (this.holdActive) {
					if (this.holdFrames > 0) {
						this.holdFrames--;
					} else {
						GameScreen.startSlideOut();
					}
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			// Flips blinkOn between 0 and 1 every 100 ms. The play highlight sprites use it
			// directly as their frame index.
			if ((GameScreen.blinkTimer = (int) (GameScreen.blinkTimer - time)) <= 0) {
				GameScreen.blinkTimer = 100;
				if (GameScreen.blinkOn == 0) {
					GameScreen.blinkOn = 1;
				} else {
					GameScreen.blinkOn = 0;
				}
			}
			GameScreen.hero.tickFlashes(time);
			switch (GameScreen.stateSub) {
			case 0: {
				// Only one of the quit countdown, the cancel countdown, tutorial play or normal
				// play runs per tick, in that priority. The health-bar code after this block runs
				// in every case.
				if (this.quitPending) {
					this.quitTimer = (int) (this.quitTimer - time);
					if (this.quitTimer <= 0) {
						this.quitPending = false;
						this.selectedMenuItem = 0;
						this.pendingBack = true;
						GameScreen.startSlideOut();
					}
				} else if (GameScreen.cancelPending) {
					this.cancelTimer = (int) (this.cancelTimer - time);
					if (this.cancelTimer <= 0) {
						GameScreen.cancelPending = false;
						GameScreen.healthBar.finish();
					}
				} else if (GameScreen.story.active) {
					// Tutorial play runs a reduced set of hero ticks. The auto-start tick runs
					// only while pendingShake is set.
					GameScreen.hero.beginFrame();
					GameScreen.story.update(time);
					GameScreen.hero.tickRowFade(time);
					if (GameScreen.hero.pendingShake) {
						GameScreen.hero.tickAutoStart(time);
					}
					if (GameScreen.actionPending) {
						GameScreen.actionPending = false;
						if (GameScreen.hero.buttonHeld0) {
							GameScreen.hero.buttonHeld0 = false;
						}
						if (GameScreen.hero.buttonHeld1) {
							GameScreen.hero.buttonHeld1 = false;
						}
						if (GameScreen.hero.buttonHeld2) {
							GameScreen.hero.buttonHeld2 = false;
						}
						if (GameScreen.hero.buttonHeld3) {
							GameScreen.hero.buttonHeld3 = false;
						}
						if (GameScreen.hero.buttonHeld4) {
							GameScreen.hero.buttonHeld4 = false;
						}
						if (GameScreen.hero.buttonHeld5) {
							GameScreen.hero.buttonHeld5 = false;
						}
						if (GameScreen.hero.buttonHeld6) {
							GameScreen.hero.buttonHeld6 = false;
						}
						if (GameScreen.hero.buttonHeld7) {
							GameScreen.hero.buttonHeld7 = false;
						}
					}
				} else {
					// All normal play ticks are skipped while the health bar is active. The
					// counters and input parts below still run.
					if (!GameScreen.healthBar.active) {
						GameScreen.hero.beginFrame();
						if (GameScreen.introShown) {
							// With introShown set, the delay counts down once, and when it ends
							// the level is marked complete and the screen slides out. If
							// levelComplete was already set, nothing more happens.
							if (GameScreen.delayTimer > 0
									&& (GameScreen.delayTimer = (int) (GameScreen.delayTimer - time)) <= 0) {
								GameScreen.delayTimer = 0;
								if (!GameScreen.levelComplete) {
									GameScreen.levelComplete = true;
									this.dialogStage = 0;
									GameScreen.startSlideOut();
								}
							}
						} else if (!GameScreen.levelComplete) {
							GameScreen.hero.tickRunout(time);
							GameScreen.hero.tickBetUp(time);
							GameScreen.hero.tickRowFade(time);
							// tickBlink and tickSelection are held back while pendingShake is set.
							if (!GameScreen.hero.pendingShake) {
								GameScreen.hero.tickBlink(time);
								GameScreen.hero.tickSelection(time);
							}
						}
						// Phase 0 only waits for auto-start, phase 1 spins the reels, and phase 2
						// spins them and then dispatches on subPhase unless bonusEnding is set.
						switch (GameScreen.hero.phase) {
						case 0:
							GameScreen.hero.tickAutoStart(time);
							break;
						case 1:
							GameScreen.hero.tickReels(time);
							GameScreen.hero.tickAutoStart(time);
							break;
						case 2:
							if (!GameScreen.hero.bonusEnding) {
								GameScreen.hero.tickReels(time);
								switch (GameScreen.hero.subPhase) {
								case 0:
									GameScreen.hero.tickPulse(time);
									break;
								case 1:
									GameScreen.hero.tickCountdown(time);
									break;
								case 2:
									GameScreen.hero.tickMessage(time);
									break;
								case 3:
									GameScreen.hero.tickAutoStart(time);
									break;
								case 4:
									// Sub-phase 4 ticks the message while coins are still pending.
									// Only after that does it run the win display, while coins are
									// flying.
									if (GameScreen.hero.pendingCoins > 0) {
										GameScreen.hero.tickMessage(time);
										break;
									}
									if (GameScreen.hero.coinsFlying) {
										GameScreen.hero.tickWinDisplay(time);
									}
									break;
								case 5:
									GameScreen.hero.tickBonusCollect(time);
									break;
								// Board states: -1 counts down before the board opens, 0 waits for
								// a pick, 1 animates the picked card for 2000 ms, 2 animates all
								// cards for 2000 ms, and 3 slides the board away along slideX.
								// onKeyPressed moves it from 0 to 1 and can shorten both
								// countdowns.
								case 6: {
									ChoiceBoard board = GameScreen.boss;
									if (board.paused) {
										if (board.state == -1) {
											if (!board.locked) {
												// The state -1 countdown ends by locking the board
												// and raising bossDefeated. Below, that starts the
												// slide-out that brings the board in with the HUD
												// hidden.
												board.countdown = (int) (board.countdown - time);
												if (board.countdown <= 0) {
													board.state = 0;
													board.locked = true;
													GameScreen.bossDefeated = true;
												}
											}
										} else if (board.state == 0) {
											if (board.locked) {
												GameScreen.pendingRestart = true;
											}
										} else if (board.state == 1) {
											// State 1 counts down only while the board is locked
											// and finished. It then moves to state 2 with a fresh
											// 2000 ms.
											if (board.locked && board.finished) {
												board.countdown = (int) (board.countdown - time);
												if (board.countdown <= 0) {
													board.state = 2;
													board.countdown = 2000;
												}
											}
											// Only the picked card moves on one frame per tick, up
											// to the last frame of progressSprite's sequence;
											// reaching that frame marks it revealed. After that
											// its animTicks goes from 0 to 1 once.
											for (int i = 0; i < 3; i++) {
												if (board.selected == i) {
													if (!board.revealed[i]) {
														board.frames[i]++;
														if (board.frames[i] > GameScreen.progressSprite
																.getFrameSequenceLength() - 1) {
															board.frames[i] = GameScreen.progressSprite
																	.getFrameSequenceLength() - 1;
														}
														if (board.frames[i] == GameScreen.progressSprite
																.getFrameSequenceLength() - 1) {
															board.revealed[i] = true;
														}
													} else if (board.animTicks[i] == 0) {
														board.animTicks[i]++;
													}
												}
											}
										} else if (board.state == 2) {
											if (board.locked && board.finished) {
												board.countdown = (int) (board.countdown - time);
												if (board.countdown <= 0) {
													board.finished = false;
													board.state = 3;
												}
											}
											// In state 2 every unrevealed card moves on the same
											// way, so the cards not picked are also shown.
											for (int i = 0; i < 3; i++) {
												if (!board.revealed[i]) {
													board.frames[i]++;
													if (board.frames[i] > GameScreen.progressSprite
															.getFrameSequenceLength() - 1) {
														board.frames[i] = GameScreen.progressSprite
																.getFrameSequenceLength() - 1;
													}
													if (board.frames[i] == GameScreen.progressSprite
															.getFrameSequenceLength() - 1) {
														board.revealed[i] = true;
													}
												} else if (board.animTicks[i] == 0) {
													board.animTicks[i]++;
												}
											}
										} else if (board.state == 3 && board.locked
												&& GameScreen.slideX != GameScreen.slideTarget) {
											// State 3 moves slideX toward slideTarget. On arrival
											// the board is unlocked and unpaused and the HUD
											// returns. Coins fly if pendingCoins is positive;
											// otherwise ChoiceBoard.tryStart runs. reloadPending
											// then slides play back in later in this same update.
											if ((GameScreen.slideX -= GameScreen.slideStep) < GameScreen.slideTarget) {
												GameScreen.slideX = GameScreen.slideTarget;
											}
											if (GameScreen.slideX == GameScreen.slideTarget) {
												board.locked = false;
												board.paused = false;
												GameScreen.hero.hudVisible = true;
												if (GameScreen.hero.pendingCoins > 0) {
													GameScreen.hero.startCoinFlight();
												} else {
													ChoiceBoard.tryStart();
												}
												GameScreen.reloadPending = true;
											}
										}
									}
									if (GameScreen.pendingRestart) {
										GameScreen.pendingRestart = false;
										this.finishSlide();
									}
									break;
								}
								default:
									break;
								}
							}
							break;
						default:
							break;
						}
					}
					// These steps run in normal play even while the health bar is active. Tutorial
					// play gets the same calls at the top of update instead.
					GameScreen.hero.stepCounters();
					GameScreen.hero.animateCoins();
					GameScreen.hero.tickStartButton();
					if (GameScreen.cancelRequested) {
						GameScreen.cancelRequested = false;
						if (!GameScreen.levelComplete && !GameScreen.story.active
								&& !GameScreen.boss.locked
								&& GameScreen.hero.phase == 0
								&& !GameScreen.cancelPending) {
							// A cancel finishes after a one-tick delay through the cancel
							// countdown above.
							this.cancelTimer = 1;
							GameScreen.cancelPending = true;
						}
					}
					// Both flags are handled after the ticks above, so a flag raised earlier in
					// this update, such as bossDefeated from the board's countdown, takes effect
					// in the same tick.
					if (GameScreen.reloadPending) {
						GameScreen.reloadPending = false;
						GameScreen.resetSlideStart();
					}
					if (GameScreen.bossDefeated) {
						GameScreen.bossDefeated = false;
						GameScreen.startSlideOut();
					}
				}
				// While the bar drains and is active, the view slides in to 0. Once it is no
				// longer active it slides out to slideTarget, and then draining ends, the HUD
				// returns, and reloadPending slides play back in on the next update.
				HealthBar bar = GameScreen.healthBar;
				if (bar.draining) {
					if (bar.active) {
						if (GameScreen.slideX != 0
								&& (GameScreen.slideX -= GameScreen.slideStep) < 0) {
							GameScreen.slideX = 0;
						}
					} else if (GameScreen.slideX != GameScreen.slideTarget) {
						if ((GameScreen.slideX -= GameScreen.slideStep) < GameScreen.slideTarget) {
							GameScreen.slideX = GameScreen.slideTarget;
						}
						if (GameScreen.slideX == GameScreen.slideTarget) {
							bar.draining = false;
							GameScreen.hero.hudVisible = true;
							GameScreen.reloadPending = true;
						}
					}
				}
				if (bar.active) {
					// Held up or down input moves the bar value by one small-font line per tick,
					// clamped to 0 to max. For example, with lineHeight 12, a value of 5 going
					// down ends at 0.
					if ((KeyState.isActionHeld(1) || KeyState.isKeyHeld(50))
							&& bar.value > 0) {
						bar.value -= GameScreen.smallFont.lineHeight();
						if (bar.value < 0) {
							bar.value = 0;
						}
					}
					if ((KeyState.isActionHeld(2) || KeyState.isKeyHeld(56))
							&& bar.value < bar.max) {
						bar.value += GameScreen.smallFont.lineHeight();
						if (bar.value > bar.max) {
							bar.value = bar.max;
						}
					}
				}
				break;
			}
			case 1:
				// dialogStage rises by one every 250 ms until it reaches 3. setupLayout(1, 1) sets
				// delayTimer to 250, so the first step lands 250 ms after entry.
				if (this.dialogStage < 3
						&& (GameScreen.delayTimer = (int) (GameScreen.delayTimer - time)) <= 0) {
					GameScreen.delayTimer = 250;
					this.dialogStage++;
				}
				GameScreen.hero.stepCounters();
				break;
			case 2:
				this.updateBob();
				// After a selection, two ticks pass with the item drawn selected, and then any of
				// actions 0 to 3 starts the slide-out. While the cooldown runs, the rest of this
				// case is skipped.
				if (this.menuCooldown > 0) {
					this.menuCooldown--;
					if (this.menuCooldown <= 0) {
						switch (this.pendingAction) {
						case 0:
							GameScreen.startSlideOut();
							break;
						case 1:
							GameScreen.startSlideOut();
							break;
						case 2:
							GameScreen.startSlideOut();
							break;
						case 3:
							GameScreen.startSlideOut();
							break;
						default:
							break;
						}
					}
					break;
				}
				// With the cooldown over, a leftover pendingAction is cleared so no item stays
				// drawn as selected.
				if (this.pendingAction != -1) {
					this.pendingAction = -1;
				}
				break;
			case 4:
				// holdTicks lets scrolling act only on every other tick. Each step moves one
				// small-font line, clamped to 0 to scrollMax, and scrolling down stops once
				// scrollOffset reaches scrollMax.
				if (this.holdTicks < 1) {
					this.holdTicks++;
					if ((KeyState.isActionHeld(1) || KeyState.isKeyHeld(50))
							&& this.scrollOffset > 0) {
						this.scrollOffset -= GameScreen.smallFont.lineHeight();
						if (this.scrollOffset < 0) {
							this.scrollOffset = 0;
						}
					}
					if (!KeyState.isActionHeld(2) && !KeyState.isKeyHeld(56)
							|| this.scrollOffset >= this.scrollMax) {
						break;
					}
					this.scrollOffset += GameScreen.smallFont.lineHeight();
					if (this.scrollOffset > this.scrollMax) {
						this.scrollOffset = this.scrollMax;
					}
					break;
				}
				this.holdTicks = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// the scroll screen repaints only every second frame
		if (GameScreen.stateMain == 1 && GameScreen.stateSub == 4) {
			if (this.idleTicks >= 1) {
				this.idleTicks = 0;
				return;
			}
			this.idleTicks++;
		}
		((Canvas) this.canvas).repaint();
	}

	/**
	 * Moves bobOffset by bobStep on every second call and reverses at plus or minus twice bobStep.
	 * With bobStep 2, the offset runs 0, 2, 4, 2, 0, -2, -4, -2, 0 over sixteen calls.
	 */
	private void updateBob() {
		this.bobTicks++;
		if (this.bobTicks > 1) {
			this.bobTicks = 0;
			if (this.bobDirection > 0) {
				this.bobOffset += this.bobStep;
				if (this.bobOffset >= this.bobStep << 1) {
					this.bobDirection = -1;
				}
			} else {
				this.bobOffset -= this.bobStep;
				if (this.bobOffset <= -(this.bobStep << 1)) {
					this.bobDirection = 1;
				}
			}
		}
	}

	/**
	 * Starts the 250 ms wait that play counts down before marking levelComplete. introShown also
	 * stops normal play ticks and hides the left soft key until resetGameState clears it.
	 */
	public static void startBossIntro() {
		GameScreen.delayTimer = 250;
		GameScreen.introShown = true;
	}

	/**
	 * Draws the centred background, then the current state's content shifted by slideX, then the
	 * soft keys for that state. Startup stateSub 0 and 1 draw only the background.
	 */
	public final void paint(Graphics graphics) {
		if (this.backgroundImage != null) {
			graphics.drawImage(this.backgroundImage, (MainCanvas.screenWidth >> 1)
					- (this.backgroundImage.getWidth() >> 1),
					(MainCanvas.screenHeight >> 1)
							- (this.backgroundImage.getHeight() >> 1),
					Graphics.LEFT | Graphics.TOP);
		}
		switch (GameScreen.stateMain) {
		case 0:
			switch (GameScreen.stateSub) {
			case 2:
				// The splash draws the logo panel and the centred logo, both moved sideways by
				// slideX.
				GameScreen.paintFrame(graphics, GameScreen.slideX
						+ this.panelRect.centerX(), this.panelRect.centerY(),
						this.panelRect.width, this.panelRect.height);
				graphics.drawImage(this.logoImage, GameScreen.slideX
						+ (MainCanvas.screenWidth >> 1)
						- (this.logoImage.getWidth() >> 1),
						(MainCanvas.screenHeight >> 1)
								- (this.logoImage.getHeight() >> 1),
						Graphics.LEFT | Graphics.TOP);
				break;
			case 3: {
				// The picker panel centre follows the same vertical offsets that were used to
				// place hitBoxes, so the cells sit inside the frame.
				int centerY = (MainCanvas.screenHeight >> 1)
						+ (MainCanvas.screenHeight >> 6);
				if (!this.compactLayout) {
					centerY += MainCanvas.screenHeight >> 5;
				}
				GameScreen.paintFrame(graphics, GameScreen.slideX
						+ (MainCanvas.screenWidth >> 1), centerY,
						GameScreen.menuPanelWidth, GameScreen.menuPanelHeight);
				for (int i = 0; i < 6; i++) {
					// The chosen cell after select uses FrameTables.selectedFlagFrames and stays
					// still. The other cells use flagFrames, and only the current cell is shifted
					// by bobOffset.
					if (this.holdActive && i == this.selectedSlot) {
						this.selectorSprite.setFrame(FrameTables.selectedFlagFrames[i]);
						((Layer) this.selectorSprite).setPosition(GameScreen.slideX
								+ this.hitBoxes[i].x, this.hitBoxes[i].y);
						this.selectorSprite.paint(graphics);
					} else {
						int shift = 0;
						if (i == this.selectedSlot) {
							shift = this.bobOffset;
						}
						this.selectorSprite.setFrame(FrameTables.flagFrames[i]);
						((Layer) this.selectorSprite).setPosition(GameScreen.slideX
								+ this.hitBoxes[i].x + shift, this.hitBoxes[i].y);
						this.selectorSprite.paint(graphics);
					}
				}
				break;
			}
			default:
				break;
			}
			break;
		case 1:
			// The scene is drawn first so that tutorial boxes, highlights and overlays appear on
			// top of it.
			if (GameScreen.stateSub == 0 && GameScreen.hero.hudVisible) {
				GameScreen.hero.drawScene(graphics);
			}
			switch (GameScreen.stateSub) {
			case 0: {
				if (GameScreen.story.active) {
					TutorialState tutorial = GameScreen.story;
					int x = GameScreen.slideX + tutorial.slideX
							+ (MainCanvas.screenWidth >> 1);
					int y = GameScreen.hero.centerY;
					switch (tutorial.stage) {
					case 1: {
						GameScreen.paintDialog(graphics, x, y, true, false,
								GameScreen.dialogBody);
						// Stage 1 shows one wrapped line with dialogImage under it. blockHeight is
						// the image height plus the text height plus a pad that depends on screen
						// size; the line is drawn at the block's top and the image at its bottom.
						int shift = GameScreen.smallFont.lineHeight() >> 1;
						if (GameScreen.textPager != null) {
							int blockHeight;
							if (MainCanvas.screenWidth >= 480
									&& MainCanvas.screenHeight >= 800) {
								blockHeight = GameScreen.dialogImage.getHeight()
										+ GameScreen.textPager.contentHeight()
										+ (GameScreen.smallFont.lineHeight() >> 1);
							} else if (MainCanvas.screenWidth < 360
									|| MainCanvas.screenHeight < 640) {
								if (MainCanvas.screenWidth >= 320
										&& MainCanvas.screenHeight >= 480) {
									shift = GameScreen.smallFont.lineHeight() >> 2;
									blockHeight = GameScreen.dialogImage.getHeight()
											+ GameScreen.textPager.contentHeight()
											- (GameScreen.smallFont.lineHeight() >> 2);
								} else if (MainCanvas.screenWidth >= 240
										&& MainCanvas.screenHeight >= 320) {
									shift = GameScreen.smallFont.lineHeight() >> 2;
									blockHeight = GameScreen.dialogImage.getHeight()
											+ GameScreen.textPager.contentHeight()
											- (GameScreen.smallFont.lineHeight() >> 2);
								} else {
									blockHeight = GameScreen.dialogImage.getHeight()
											+ GameScreen.textPager.contentHeight()
											+ (GameScreen.smallFont.lineHeight() >> 2);
								}
							} else {
								blockHeight = GameScreen.dialogImage.getHeight()
										+ GameScreen.textPager.contentHeight()
										+ (GameScreen.smallFont.lineHeight() >> 2);
							}
							if (GameScreen.textPager.lineCount() > 0) {
								GameScreen.smallFont.drawText(graphics,
										GameScreen.textPager.line(0).toCharArray(), x,
										y - (blockHeight >> 1) + shift,
										Graphics.HCENTER | Graphics.TOP);
							}
							graphics.drawImage(GameScreen.dialogImage, x, y
									+ (blockHeight >> 1)
									- GameScreen.dialogImage.getHeight()
									+ (GameScreen.smallFont.lineHeight() >> 1) + shift,
									Graphics.HCENTER | Graphics.TOP);
						}
						break;
					}
					// These stages draw every wrapped line centred on y, starting half the text
					// height above it, plus a quarter-line nudge down.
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
						GameScreen.paintDialog(graphics, x, y, true, false,
								GameScreen.dialogBody);
						if (GameScreen.textPager != null) {
							int top = y - (GameScreen.textPager.contentHeight() >> 1)
									+ (GameScreen.smallFont.lineHeight() >> 2);
							if (GameScreen.textPager.lineCount() > 0) {
								for (int i = 0; i < GameScreen.textPager.lineCount(); i++) {
									GameScreen.smallFont.drawText(graphics,
											GameScreen.textPager.line(i).toCharArray(),
											x, top + i * GameScreen.smallFont.lineHeight(),
											Graphics.HCENTER | Graphics.TOP);
								}
							}
						}
						break;
					default:
						break;
					}
					// Separate from the dialog, each stage adds a label, an icon, or both, by
					// index. Stages not listed draw neither.
					switch (tutorial.stage) {
					case 2:
						TutorialState.paintStageLabel(graphics, 4);
						break;
					case 3:
					case 4:
					case 5:
						TutorialState.paintStageLabel(graphics, 1);
						TutorialState.paintStageIcon(graphics, 1, true, false);
						break;
					case 6:
						TutorialState.paintStageIcon(graphics, 1, false, true);
						break;
					case 7:
					case 8:
						TutorialState.paintStageLabel(graphics, 2);
						TutorialState.paintStageIcon(graphics, 2, true, false);
						break;
					case 9:
						TutorialState.paintStageIcon(graphics, 2, false, true);
						break;
					case 10:
						TutorialState.paintStageLabel(graphics, 3);
						break;
					case 11:
						TutorialState.paintStageIcon(graphics, 5, true, false);
						break;
					case 12:
						TutorialState.paintStageIcon(graphics, 5, true, false);
						break;
					case 17:
						TutorialState.paintStageLabel(graphics, 0);
						break;
					case 18:
						TutorialState.paintStageIcon(graphics, 0, true, false);
						break;
					case 19:
						TutorialState.paintStageIcon(graphics, 4, true, false);
						break;
					case 20:
						TutorialState.paintStageIcon(graphics, 4, false, true);
						break;
					case 21:
						TutorialState.paintStageIcon(graphics, 0, false, true);
						break;
					case 22:
						TutorialState.paintStageLabel(graphics, 0);
						TutorialState.paintStageIcon(graphics, 3, true, false);
						break;
					case 23:
						TutorialState.paintStageIcon(graphics, 3, false, true);
						break;
					default:
						break;
					}
					GameScreen.hero.drawOverlay(graphics, 2);
				}
				// The blinking highlight is hidden while any slide, tutorial scroll, health-bar
				// drain or locked board is in progress, and when no tip is shown.
				if (!GameScreen.slidingIn && !GameScreen.slidingOut
						&& !GameScreen.story.scrollingIn
						&& !GameScreen.story.scrollingOut
						&& !GameScreen.healthBar.draining && !GameScreen.boss.locked
						&& GameScreen.hero.tipShown) {
					int shiftA = 0;
					int shiftB = 0;
					// Screens from 320x480 to just under 360x640 move the narrow-side marker 2
					// pixels left. Screens from 240x320 up to the next size band move both side
					// markers 1 pixel right.
					if (MainCanvas.screenWidth < 360 || MainCanvas.screenHeight < 640) {
						if (MainCanvas.screenWidth >= 320
								&& MainCanvas.screenHeight >= 480) {
							shiftB = -2;
						} else if (MainCanvas.screenWidth >= 240
								&& MainCanvas.screenHeight >= 320) {
							shiftA = 1;
							shiftB = 1;
						}
					}
					// hero.highlight picks which reel rectangle gets a blinking marker. Values 0
					// to 6 and 10 have their own rectangle and sprite, and the sprite frame is
					// blinkOn.
					switch (GameScreen.hero.highlight) {
					case 0:
						this.frontSprite.setFrame(GameScreen.blinkOn);
						((Layer) this.frontSprite).setPosition(GameScreen.slideX
								+ GameScreen.hero.reelRect0.centerX()
								- (((Layer) this.frontSprite).getWidth() >> 1),
								GameScreen.hero.reelRect0.centerY()
										- (((Layer) this.frontSprite).getHeight() >> 1));
						this.frontSprite.paint(graphics);
						break;
					case 1:
						this.sideSpriteA.setFrame(GameScreen.blinkOn);
						((Layer) this.sideSpriteA).setPosition(GameScreen.slideX
								+ GameScreen.hero.reelRect1.centerX()
								- (((Layer) this.sideSpriteA).getWidth() >> 1) + shiftA,
								GameScreen.hero.reelRect1.centerY()
										- (((Layer) this.sideSpriteA).getHeight() >> 1));
						this.sideSpriteA.paint(graphics);
						break;
					case 2:
						this.sideSpriteB.setFrame(GameScreen.blinkOn);
						((Layer) this.sideSpriteB).setPosition(GameScreen.slideX
								+ GameScreen.hero.reelRect2.centerX()
								- (((Layer) this.sideSpriteB).getWidth() >> 1) + shiftB,
								GameScreen.hero.reelRect2.centerY()
										- (((Layer) this.sideSpriteB).getHeight() >> 1));
						this.sideSpriteB.paint(graphics);
						break;
					case 3:
						this.sideSpriteB.setFrame(GameScreen.blinkOn);
						((Layer) this.sideSpriteB).setPosition(GameScreen.slideX
								+ GameScreen.hero.reelRect3.centerX()
								- (((Layer) this.sideSpriteB).getWidth() >> 1) + shiftB,
								GameScreen.hero.reelRect3.centerY()
										- (((Layer) this.sideSpriteB).getHeight() >> 1));
						this.sideSpriteB.paint(graphics);
						break;
					case 4:
						this.sideSpriteA.setFrame(GameScreen.blinkOn);
						((Layer) this.sideSpriteA).setPosition(GameScreen.slideX
								+ GameScreen.hero.reelRect4.centerX()
								- (((Layer) this.sideSpriteA).getWidth() >> 1) + shiftA,
								GameScreen.hero.reelRect4.centerY()
										- (((Layer) this.sideSpriteA).getHeight() >> 1));
						this.sideSpriteA.paint(graphics);
						break;
					case 5:
						this.sideSpriteB.setFrame(GameScreen.blinkOn);
						((Layer) this.sideSpriteB).setPosition(GameScreen.slideX
								+ GameScreen.hero.reelRect5.centerX()
								- (((Layer) this.sideSpriteB).getWidth() >> 1) + shiftB,
								GameScreen.hero.reelRect5.centerY()
										- (((Layer) this.sideSpriteB).getHeight() >> 1));
						this.sideSpriteB.paint(graphics);
						break;
					case 6:
						this.sideSpriteB.setFrame(GameScreen.blinkOn);
						((Layer) this.sideSpriteB).setPosition(GameScreen.slideX
								+ GameScreen.hero.reelRect6.centerX()
								- (((Layer) this.sideSpriteB).getWidth() >> 1) + shiftB,
								GameScreen.hero.reelRect6.centerY()
										- (((Layer) this.sideSpriteB).getHeight() >> 1));
						this.sideSpriteB.paint(graphics);
						break;
					case 10:
						this.tokenSprite.setFrame(GameScreen.blinkOn);
						((Layer) this.tokenSprite).setPosition(GameScreen.slideX
								+ GameScreen.hero.reelRect10.centerX()
								- (((Layer) this.tokenSprite).getWidth() >> 1),
								GameScreen.hero.reelRect10.centerY()
										- (((Layer) this.tokenSprite).getHeight() >> 1));
						this.tokenSprite.paint(graphics);
						break;
					default:
						// Values from FrameTables.reelFrames' first entry to its last index
						// reelRects by their distance from the first entry. For example,
						// reelFrames[0] + 2 uses reelRects[2].
						if (GameScreen.hero.highlight >= FrameTables.reelFrames[0]
								&& GameScreen.hero.highlight <= FrameTables.reelFrames[FrameTables.reelFrames.length - 1]) {
							int index = GameScreen.hero.highlight - FrameTables.reelFrames[0];
							this.itemSprite.setFrame(GameScreen.blinkOn);
							((Layer) this.itemSprite).setPosition(GameScreen.slideX
									+ GameScreen.hero.reelRects[index].centerX()
									- (((Layer) this.itemSprite).getWidth() >> 1),
									GameScreen.hero.reelRects[index].centerY()
											- (((Layer) this.itemSprite).getHeight() >> 1));
							this.itemSprite.paint(graphics);
						}
						break;
					}
				}
				// With the HUD hidden, a draining health bar takes precedence over a locked board.
				if (!GameScreen.hero.hudVisible) {
					if (GameScreen.healthBar.draining) {
						GameScreen.healthBar.paint(graphics);
					} else if (GameScreen.boss.locked) {
						GameScreen.boss.paint(graphics);
					}
				}
				// The bonus effect uses one of three sprites chosen by wildCount 0, 1 or 2,
				// centred on the tutorial-shifted play centre. Other counts draw nothing.
				if (GameScreen.hero.lightOn) {
					GameLogic game = GameScreen.hero;
					if (game.bonusActive) {
						int x = GameScreen.slideX + GameScreen.story.slideX
								+ (MainCanvas.screenWidth >> 1);
						int y = game.centerY;
						if (game.wildCount == 0) {
							GameScreen.effectSpriteA.setFrame(game.effectFrame);
							((Layer) GameScreen.effectSpriteA).setPosition(x
									- (((Layer) GameScreen.effectSpriteA).getWidth() >> 1),
									y - (((Layer) GameScreen.effectSpriteA).getHeight() >> 1));
							GameScreen.effectSpriteA.paint(graphics);
						} else if (game.wildCount == 1) {
							GameScreen.effectSpriteB.setFrame(game.effectFrame);
							((Layer) GameScreen.effectSpriteB).setPosition(x
									- (((Layer) GameScreen.effectSpriteB).getWidth() >> 1),
									y - (((Layer) GameScreen.effectSpriteB).getHeight() >> 1));
							GameScreen.effectSpriteB.paint(graphics);
						} else if (game.wildCount == 2) {
							GameScreen.effectSpriteC.setFrame(game.effectFrame);
							((Layer) GameScreen.effectSpriteC).setPosition(x
									- (((Layer) GameScreen.effectSpriteC).getWidth() >> 1),
									y - (((Layer) GameScreen.effectSpriteC).getHeight() >> 1));
							GameScreen.effectSpriteC.paint(graphics);
						}
					}
				}
				break;
			}
			case 1: {
				int x = GameScreen.slideX + (MainCanvas.screenWidth >> 1);
				// The dialog sits 1/32 of the height below the middle, or exactly in the middle in
				// compact layout.
				int y = (MainCanvas.screenHeight >> 1) + (MainCanvas.screenHeight >> 5);
				if (this.compactLayout) {
					y = MainCanvas.screenHeight >> 1;
				}
				// The extra 1/32 of height is added for screens at least 480 wide and 640 to 799
				// high, and for 240-wide screens at least 348 high.
				if (MainCanvas.screenWidth < 480 || MainCanvas.screenHeight < 800) {
					if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
						if (MainCanvas.screenWidth >= 480) {
							y += MainCanvas.screenHeight >> 5;
						}
					} else if ((MainCanvas.screenWidth < 320 || MainCanvas.screenHeight < 480)
							&& MainCanvas.screenWidth >= 240
							&& MainCanvas.screenHeight >= 320
							&& MainCanvas.screenWidth == 240
							&& MainCanvas.screenHeight >= 348) {
						y += MainCanvas.screenHeight >> 5;
					}
				}
				GameScreen.paintDialog(graphics, x, y, false, false, this.infoText);
				// From stage 1 the first two wrapped lines, and a third if present, are drawn from
				// half a panel height above y.
				if (this.dialogStage >= 1) {
					int top = y - (this.panelRect.height >> 1);
					GameScreen.smallFont.drawText(graphics,
							GameScreen.textPager.line(0).toCharArray(), x, top,
							Graphics.HCENTER | Graphics.TOP);
					GameScreen.smallFont.drawText(graphics,
							GameScreen.textPager.line(1).toCharArray(), x,
							top + GameScreen.smallFont.lineHeight(),
							Graphics.HCENTER | Graphics.TOP);
					if (GameScreen.textPager.lineCount() > 2) {
						GameScreen.smallFont.drawText(graphics,
								GameScreen.textPager.line(2).toCharArray(), x,
								top + (GameScreen.smallFont.lineHeight() << 1),
								Graphics.HCENTER | Graphics.TOP);
					}
				}
				if (this.dialogStage >= 2) {
					int shift = ((Layer) GameScreen.hintSprite).getWidth() >> 3;
					GameScreen.hintSprite.setFrame(3);
					((Layer) GameScreen.hintSprite).setPosition(x
							- (((Layer) GameScreen.hintSprite).getWidth() >> 1) - shift,
							y - (((Layer) GameScreen.hintSprite).getHeight() >> 2)
									- (((Layer) GameScreen.hintSprite).getHeight() >> 4));
					GameScreen.hintSprite.paint(graphics);
				}
				if (this.dialogStage >= 3) {
					// The two hint lines sit four medium-font lines above the panel's bottom half.
					// On screens below 320x480 they move half a line lower, or a full line lower
					// below 240x320.
					int top = y + (GameScreen.menuPanelHeight >> 1)
							- (GameScreen.mediumFont.lineHeight() << 2);
					if (MainCanvas.screenWidth < 320 || MainCanvas.screenHeight < 480) {
						if (MainCanvas.screenWidth >= 240
								&& MainCanvas.screenHeight >= 320) {
							top += GameScreen.mediumFont.lineHeight() >> 1;
						} else {
							top += GameScreen.mediumFont.lineHeight();
						}
					}
					GameScreen.mediumFont.drawText(graphics,
							this.hintLineA.toCharArray(), x, top,
							Graphics.HCENTER | Graphics.TOP);
					GameScreen.mediumFont.drawText(graphics,
							this.hintLineB.toCharArray(), x,
							top + GameScreen.mediumFont.lineHeight(),
							Graphics.HCENTER | Graphics.TOP);
				}
				break;
			}
			case 2:
				GameScreen.paintFrame(graphics, GameScreen.slideX
						+ (MainCanvas.screenWidth >> 1), this.panelRect.centerY(),
						GameScreen.menuPanelWidth, GameScreen.menuPanelHeight);
				// Each item bobs when it is the cursor item and uses the selected title frame
				// while it is the pending action, so one item can show both.
				for (int i = 0; i < this.menuItemRects.length; i++) {
					int shift;
					if (i == this.selectedMenuItem) {
						shift = this.bobOffset;
					} else {
						shift = 0;
					}
					if (i == this.pendingAction) {
						GameScreen.paintDialogTitle(graphics, GameScreen.slideX
								+ this.menuItemRects[i].x + shift,
								this.menuItemRects[i].y,
								this.menuItemRects[i].width, true);
					} else {
						GameScreen.paintDialogTitle(graphics, GameScreen.slideX
								+ this.menuItemRects[i].x + shift,
								this.menuItemRects[i].y,
								this.menuItemRects[i].width, false);
					}
					int labelX = GameScreen.slideX + this.menuItemRects[i].centerX()
							+ shift;
					int labelY = this.menuItemRects[i].centerY()
							- (GameScreen.mediumFont.lineHeight() >> 1);
					if (this.menuLabels[i].length() > 16) {
						// long labels are split at the first space into two lines
						int space = this.menuLabels[i].indexOf(" ");
						String first = this.menuLabels[i].substring(0, space);
						String second = this.menuLabels[i].substring(space + 1,
								this.menuLabels[i].length());
						GameScreen.mediumFont.drawText(graphics, first.toCharArray(),
								labelX, labelY + GameScreen.labelOffsetX
										- (GameScreen.mediumFont.lineHeight() >> 1),
								Graphics.HCENTER | Graphics.TOP);
						GameScreen.mediumFont.drawText(graphics, second.toCharArray(),
								labelX, labelY - GameScreen.labelOffsetY
										+ (GameScreen.mediumFont.lineHeight() >> 1),
								Graphics.HCENTER | Graphics.TOP);
					} else {
						GameScreen.mediumFont.drawText(graphics,
								this.menuLabels[i].toCharArray(), labelX,
								labelY - GameScreen.textBaselineAdjust,
								Graphics.HCENTER | Graphics.TOP);
					}
				}
				break;
			case 3:
			case 6: {
				// The box height is raised to at least 8, 6, 5 or 4 small-font lines depending on
				// screen size, and then one line is added. For example, lineHeight 12 on 240x320
				// gives 48 + 12 = 60.
				Rect rect = GameScreen.dialogRect;
				int centerY = rect.centerY();
				int height = rect.height;
				if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
					if (height < GameScreen.smallFont.lineHeight() << 3) {
						height = GameScreen.smallFont.lineHeight() << 3;
					}
				} else if (MainCanvas.screenWidth >= 360
						&& MainCanvas.screenHeight >= 640) {
					if (height < GameScreen.smallFont.lineHeight() * 6) {
						height = GameScreen.smallFont.lineHeight() * 6;
					}
				} else if (MainCanvas.screenWidth >= 320
						&& MainCanvas.screenHeight >= 480) {
					if (height < GameScreen.smallFont.lineHeight() * 5) {
						height = GameScreen.smallFont.lineHeight() * 5;
					}
				} else if (height < GameScreen.smallFont.lineHeight() << 2) {
					height = GameScreen.smallFont.lineHeight() << 2;
				}
				int boxHeight = height + GameScreen.smallFont.lineHeight();
				GameScreen.paintFrame(graphics, GameScreen.slideX + rect.centerX(),
						centerY, rect.width, boxHeight);
				// The lines are centred vertically as a block on the box centre.
				int lineY = centerY
						- (GameScreen.smallFont.lineHeight()
								* GameScreen.textPager.lineCount() >> 1);
				if (GameScreen.textPager.lineCount() > 0) {
					for (int i = 0; i < GameScreen.textPager.lineCount(); i++) {
						GameScreen.smallFont.drawText(graphics,
								GameScreen.textPager.line(i).toCharArray(),
								GameScreen.slideX + rect.centerX(), lineY,
								Graphics.HCENTER | Graphics.TOP);
						lineY += GameScreen.smallFont.lineHeight();
					}
				}
				break;
			}
			case 4:
				GameScreen.paintFrame(graphics, GameScreen.slideX
						+ this.panelRect.centerX(), this.panelRect.centerY(),
						GameScreen.menuPanelWidth, GameScreen.menuPanelHeight);
				// The text is skipped while loading is set, which setupLayout holds while it
				// rebuilds the pager for this page.
				if (!this.loading) {
					graphics.setClip(0, this.clipTop, MainCanvas.screenWidth,
							this.clipHeight);
					int half = GameScreen.mediumFont.lineHeight() >> 1;
					for (int i = 0; i < GameScreen.textPager.lineCount(); i++) {
						int lineY;
						// Lines are spaced by mediumFont's height from half a line below clipTop,
						// minus scrollOffset, and drawn only when the whole line lies between
						// panelRect's top and bottom.
						if ((lineY = this.clipTop + i
								* GameScreen.mediumFont.lineHeight()
								- this.scrollOffset + half) > this.panelRect.y
								&& lineY + GameScreen.mediumFont.lineHeight() < this.panelRect
										.bottom()) {
							GameScreen.smallFont.drawText(graphics,
									GameScreen.textPager.line(i).toCharArray(),
									GameScreen.slideX + (MainCanvas.screenWidth >> 1),
									lineY, Graphics.HCENTER | Graphics.TOP);
						}
					}
					// The clip is reset to the full screen so the arrows and soft keys are not cut
					// off.
					graphics.setClip(0, 0, MainCanvas.screenWidth,
							MainCanvas.screenHeight);
					// The up arrow shows only when text lies above, and the down arrow only while
					// scrollOffset is below scrollMax.
					if (this.scrollOffset > 0) {
						GameScreen.menuSprite.setFrame(15);
						((Layer) GameScreen.menuSprite).setPosition(GameScreen.slideX
								+ this.scrollRects[0].x, this.scrollRects[0].y);
						GameScreen.menuSprite.paint(graphics);
					}
					if (this.scrollOffset < this.scrollMax) {
						GameScreen.menuSprite.setFrame(14);
						((Layer) GameScreen.menuSprite).setPosition(GameScreen.slideX
								+ this.scrollRects[1].x, this.scrollRects[1].y);
						GameScreen.menuSprite.paint(graphics);
					}
				}
				break;
			case 5: {
				GameScreen.paintFrame(graphics, GameScreen.slideX
						+ this.panelRect.centerX(), this.panelRect.centerY(),
						GameScreen.menuPanelWidth, GameScreen.menuPanelHeight);
				// The logo sits at the top of the bannerHeight block, and the name and version
				// lines end it, each centred by its measured text width.
				int logoY = this.panelRect.centerY() - (this.bannerHeight >> 1);
				graphics.drawImage(this.logoImage, GameScreen.slideX
						+ this.panelRect.centerX()
						- (this.logoImage.getWidth() >> 1), logoY,
						Graphics.LEFT | Graphics.TOP);
				int textY = this.panelRect.centerY() + (this.bannerHeight >> 1)
						- (GameScreen.smallFont.lineHeight() << 1);
				String name = GameScreen.textPager.line(0);
				GameScreen.smallFont.drawText(graphics, name.toCharArray(),
						GameScreen.slideX + (MainCanvas.screenWidth >> 1)
								- (GameScreen.smallFont.textWidth(name.toCharArray()) >> 1),
						textY, Graphics.LEFT | Graphics.TOP);
				int versionY = textY + (GameScreen.smallFont.lineHeight()
						+ (GameScreen.smallFont.lineHeight() >> 2));
				String version = GameScreen.textPager.line(1);
				GameScreen.smallFont.drawText(graphics, version.toCharArray(),
						GameScreen.slideX + (MainCanvas.screenWidth >> 1)
								- (GameScreen.smallFont.textWidth(version.toCharArray()) >> 1),
						versionY, Graphics.LEFT | Graphics.TOP);
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
		switch (GameScreen.stateMain) {
		case 0:
			switch (GameScreen.stateSub) {
			case 3:
				this.paintLeftSoftKey(graphics);
				return;
			default:
				return;
			}
		case 1:
			switch (GameScreen.stateSub) {
			case 0:
				if (GameScreen.healthBar.draining) {
					if (GameScreen.healthBar.active) {
						this.paintRightSoftKey(graphics);
						return;
					}
					return;
				}
				// The left soft key is hidden while hero is busy or autoplaying, while introShown
				// is set, during tutorial stages 13 to 16 and 21, and in normal play outside phase
				// 0 and outside phase 2 sub-phases 3 and 6.
				if (!GameScreen.hero.busy && !GameScreen.hero.autoPlay
						&& !GameScreen.introShown) {
					if (GameScreen.story.active) {
						switch (GameScreen.story.stage) {
						case 13:
						case 14:
						case 15:
						case 16:
						case 21:
							break;
						default:
							this.paintLeftSoftKey(graphics);
							break;
						}
					} else if (GameScreen.hero.phase == 0
							|| GameScreen.hero.phase == 2
							&& (GameScreen.hero.subPhase == 3 || GameScreen.hero.subPhase == 6)) {
						this.paintLeftSoftKey(graphics);
					}
				}
				// The right soft key stays in play until the level is complete.
				if (!GameScreen.levelComplete) {
					this.paintRightSoftKey(graphics);
					return;
				}
				return;
			case 1:
				if (GameScreen.levelComplete) {
					this.paintLeftSoftKey(graphics);
				}
				return;
			case 2:
				this.paintLeftSoftKey(graphics);
				this.paintRightSoftKey(graphics);
				return;
			case 3:
			case 6:
				this.paintLeftSoftKey(graphics);
				this.paintRightSoftKey(graphics);
				return;
			case 4:
			case 5:
				this.paintRightSoftKey(graphics);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Always draws frame 3 of menuSprite in the bottom-left corner, inset by edgeMargin on both
	 * axes.
	 */
	private void paintLeftSoftKey(Graphics graphics) {
		GameScreen.menuSprite.setFrame(3);
		((Layer) GameScreen.menuSprite).setPosition(this.edgeMargin,
				MainCanvas.screenHeight - ((Layer) GameScreen.menuSprite).getHeight()
						- this.edgeMargin);
		GameScreen.menuSprite.paint(graphics);
	}

	/**
	 * Picks the right soft-key frame: 0 in startup and in stateSub 1, 3 and 6; 5 in play when not
	 * draining; 8 in the pause menu; and 7 otherwise, which covers draining play and stateSub 4
	 * and 5. It is drawn bottom-right, inset by edgeMargin.
	 */
	private void paintRightSoftKey(Graphics graphics) {
		switch (GameScreen.stateMain) {
		case 0:
			GameScreen.menuSprite.setFrame(0);
			break;
		case 1:
			if (GameScreen.stateSub == 0) {
				if (!GameScreen.healthBar.draining) {
					GameScreen.menuSprite.setFrame(5);
					break;
				}
			} else {
				if (GameScreen.stateSub == 2) {
					GameScreen.menuSprite.setFrame(8);
					break;
				}
				if (GameScreen.stateSub == 6 || GameScreen.stateSub == 1
						|| GameScreen.stateSub == 3) {
					GameScreen.menuSprite.setFrame(0);
					break;
				}
			}
			GameScreen.menuSprite.setFrame(7);
			break;
		default:
			break;
		}
		((Layer) GameScreen.menuSprite).setPosition(MainCanvas.screenWidth
				- ((Layer) GameScreen.menuSprite).getWidth() - this.edgeMargin,
				MainCanvas.screenHeight - ((Layer) GameScreen.menuSprite).getHeight()
						- this.edgeMargin);
		GameScreen.menuSprite.paint(graphics);
	}

	/**
	 * Puts slideX at the right edge and starts a slide-in. For example, a width of 240 gives
	 * slideStep 80 and reaches 0 in three ticks. It also clears hero's nine cellAnim and
	 * cellRevealed entries, so those cell animations start over with each new screen.
	 */
	private static void resetSlideStart() {
		if (GameScreen.slideStep == 0) {
			GameScreen.slideStep = MainCanvas.screenWidth / 3;
		}
		if (GameScreen.slideTarget == 0) {
			GameScreen.slideTarget = -(MainCanvas.screenWidth + MainCanvas.screenWidth / 3);
		}
		GameScreen.slidingIn = true;
		GameScreen.slidingOut = false;
		GameScreen.slideX = MainCanvas.screenWidth;
		for (int i = 0; i < 9; i++) {
			GameScreen.hero.cellAnim[i] = 0;
			GameScreen.hero.cellRevealed[i] = false;
		}
	}

	/**
	 * Only sets the direction. slideX is left where it is, normally 0, and finishSlide moves it on
	 * each update.
	 */
	private static void startSlideOut() {
		if (GameScreen.slideStep == 0) {
			GameScreen.slideStep = MainCanvas.screenWidth / 3;
		}
		GameScreen.slidingIn = false;
		GameScreen.slidingOut = true;
	}

	/**
	 * Advances the running slide one step, clamped so slideX lands exactly on 0 or slideTarget.
	 * For example, a width of 240 goes 0, -80, -160, -240, -320 over four ticks out. Arriving at
	 * slideTarget chooses the next screen from stateMain, stateSub and the pending flags, usually
	 * through setupLayout, which starts the next slide-in.
	 */
	private void finishSlide() {
		if (GameScreen.slidingIn) {
			if (GameScreen.slideX != 0
					&& (GameScreen.slideX -= GameScreen.slideStep) < 0) {
				GameScreen.slideX = 0;
			}
			if (GameScreen.slideX == 0) {
				GameScreen.slidingIn = false;
				return;
			}
		} else if (GameScreen.slidingOut) {
			if (GameScreen.slideX != GameScreen.slideTarget
					&& (GameScreen.slideX -= GameScreen.slideStep) < GameScreen.slideTarget) {
				GameScreen.slideX = GameScreen.slideTarget;
			}
			if (GameScreen.slideX == GameScreen.slideTarget) {
				GameScreen.slidingOut = false;
				if (GameScreen.stateMain == 0) {
					if (GameScreen.stateSub == 2) {
						this.setupLayout(0, 3);
						return;
					}
					// Leaving the picker loads the chosen strings and starts the engine before
					// loadLevel. The screen that loadLevel opens wraps tipText or introText and
					// shows menuLabels, so those must be loaded first.
					if (GameScreen.stateSub == 3) {
						this.loadStrings();
						SaveData.loadPending = false;
						MainCanvas.engine.prepare();
						MainCanvas.engine.start();
						this.loadLevel();
						return;
					}
					if (GameScreen.stateSub == 4) {
						this.loadLevel();
						return;
					}
				} else if (GameScreen.stateMain == 1) {
					switch (GameScreen.stateSub) {
					// Leaving play goes in this order: a complete level opens the dialog,
					// pendingBack opens the pause menu, and the tutorial advances its stage. A
					// draining health bar or a locked board hides the HUD and slides back in to
					// show that overlay.
					case 0:
						if (GameScreen.levelComplete) {
							this.setupLayout(1, 1);
							return;
						}
						if (this.pendingBack) {
							this.pendingBack = false;
							this.setupLayout(1, 2);
							if (SaveData.loadPending) {
								return;
							}
							break;
						}
						if (GameScreen.story.active) {
							if (GameScreen.story.stage < 25) {
								GameScreen.story.nextStage();
								if (GameScreen.story.stage < 24) {
									GameScreen.story.startScrollIn();
									return;
								}
							}
							break;
						}
						if (GameScreen.healthBar.draining) {
							GameScreen.hero.hudVisible = false;
							GameScreen.resetSlideStart();
							return;
						}
						if (GameScreen.boss.locked) {
							GameScreen.hero.hudVisible = false;
							GameScreen.resetSlideStart();
							return;
						}
						break;
					case 1:
						if (this.pendingConfirm) {
							this.pendingConfirm = false;
							this.resetAndShowMenu(false);
							return;
						}
						break;
					case 2:
						if (this.pendingBack) {
							this.pendingBack = false;
							this.setupLayout(1, 6);
							return;
						}
						// Item 0 resumes play: it clears the bar value and hero.interrupted, and
						// calls markLines(false) when play was stopped in phase 2 sub-phase 1.
						// Item 1 opens the stateSub 3 message, item 2 the scroll page, and item 3
						// the about page.
						switch (this.selectedMenuItem) {
						case 0:
							this.setupLayout(1, 0);
							if (GameScreen.hero.phase == 2
									&& GameScreen.hero.subPhase == 1) {
								GameScreen.hero.markLines(false);
							}
							GameScreen.healthBar.value = 0;
							GameScreen.hero.interrupted = false;
							return;
						case 1:
							this.setupLayout(1, 3);
							return;
						case 2:
							this.setupLayout(1, 4);
							return;
						case 3:
							this.setupLayout(1, 5);
							return;
						default:
							return;
						}
					case 3:
						// Confirming the stateSub 3 message resets the game and the tutorial and
						// reopens play. The soft key returns to the pause menu.
						if (this.pendingConfirm) {
							this.pendingConfirm = false;
							this.resetAndShowMenu(true);
							return;
						}
						if (this.pendingBack) {
							this.pendingBack = false;
							this.setupLayout(1, 2);
							return;
						}
						break;
					case 4:
					case 5:
						if (this.pendingBack) {
							this.pendingBack = false;
							this.setupLayout(1, 2);
							return;
						}
						break;
					case 6:
						// Confirming the stateSub 6 message ends the application through
						// AppLauncher.quit. The soft key returns to the pause menu.
						if (this.pendingConfirm) {
							this.pendingConfirm = false;
							AppLauncher.quit();
							return;
						}
						if (this.pendingBack) {
							this.pendingBack = false;
							this.setupLayout(1, 2);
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
	 * Returns a sixteenth of size, but at least 1: 210 gives 13, and 10 gives 1.
	 */
	public static int unitSize(int size) {
		int unit;
		if ((unit = size >> 4) < 1) {
			unit = 1;
		}
		return unit;
	}

	/**
	 * Draws a centred panel, item-sized when small is true and panel-sized otherwise, with a title
	 * bar and title a quarter of frameSprite's height below its top. The bar is half the width
	 * plus 1/32, widened by a quarter for titles over 20 characters or by a sixteenth for those
	 * over 13. For example, width 225 and a 15-character title give 119 + 14 = 133.
	 */
	public static void paintDialog(Graphics graphics, int x, int y,
			boolean small, boolean unused, String title) {
		int width;
		int height;
		if (small) {
			width = GameScreen.menuItemWidth;
			height = GameScreen.menuItemHeight;
		} else {
			width = GameScreen.menuPanelWidth;
			height = GameScreen.menuPanelHeight;
		}
		Rect rect = new Rect(x - (width >> 1), y - (height >> 1), width, height);
		Drawing.drawPanelRect(graphics, GameScreen.panelSprite, rect);
		int titleY = y - (height >> 1)
				+ (((Layer) GameScreen.frameSprite).getHeight() >> 2);
		int titleWidth = (width >> 1) + (width >> 5);
		if (title.length() > 20) {
			titleWidth += width >> 2;
		} else if (title.length() > 13) {
			titleWidth += width >> 4;
		}
		GameScreen.paintDialogTitle(graphics, x - (titleWidth >> 1), titleY
				- (((Layer) GameScreen.titleSprite).getHeight() >> 1), titleWidth,
				false);
		GameScreen.mediumFont.drawText(graphics, title.toCharArray(), x, titleY
				- (GameScreen.mediumFont.lineHeight() >> 1)
				- GameScreen.textBaselineAdjust, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * The button is as tall as buttonFrames[0] and stretched to width by Drawing.drawSpriteRect.
	 */
	public static void paintButton(Graphics graphics, int x, int y, int width,
			boolean selected) {
		Rect rect = new Rect(x, y, width,
				((Layer) GameScreen.buttonFrames[0]).getHeight());
		if (selected) {
			Drawing.drawSpriteRect(graphics, GameScreen.buttonFrames[0], rect);
			return;
		}
		Drawing.drawSpriteRect(graphics, GameScreen.buttonFrames[1], rect);
	}

	/**
	 * Restores a fresh game: 1000 money, cleared pools, flags and board, and reel and row counts
	 * of 9 and 5 unless the tutorial is active. cellCount is their product, for example 45.
	 */
	private void resetGameState() {
		GameScreen.hero.pendingCoins = 0;
		if (!GameScreen.story.active) {
			GameScreen.hero.reelCount = 9;
			GameScreen.hero.rowCount = 5;
		}
		GameScreen.hero.cellCount = GameScreen.hero.reelCount
				* GameScreen.hero.rowCount;
		GameScreen.hero.money = 1000;
		GameScreen.hero.shownCoins = GameScreen.hero.pendingCoins;
		GameScreen.hero.shownMoney = GameScreen.hero.money;
		GameScreen.hero.bonusPool = 0;
		GameScreen.delayTimer = 0;
		GameScreen.hero.autoSpins = 0;
		GameScreen.hero.busy = false;
		GameScreen.boss.paused = false;
		GameScreen.boss.locked = false;
		GameScreen.boss.finished = false;
		GameScreen.hero.winPending = false;
		GameScreen.hero.fastStop = false;
		GameScreen.introShown = false;
		GameScreen.hero.autoPlay = false;
		GameScreen.hero.ticksLeft = false;
		GameScreen.hero.bonusEnding = false;
		GameScreen.hero.busy = false;
		GameScreen.hero.autoPlay = false;
		GameScreen.hero.bonusActive = false;
		GameScreen.hero.lightOn = false;
		GameScreen.hero.hudVisible = true;
		GameScreen.hero.resumeFlag = false;
		for (int i = 0; i < 3; i++) {
			GameScreen.hero.tierE[i] = -3;
		}
		GameScreen.hero.autoPlayFlag = false;
		GameScreen.hero.spinning = false;
		GameScreen.hero.interrupted = false;
		for (int i = 0; i < 3; i++) {
			GameScreen.hero.reelPos[i] = 0;
		}
		// The three reels are randomised ten times each, between two loops that zero their
		// positions, so the game starts with shuffled strips at position 0.
		for (int i = 0; i < 10; i++) {
			for (int reel = 0; reel < 3; reel++) {
				GameScreen.hero.randomizeReel(reel);
			}
		}
		for (int i = 0; i < 3; i++) {
			GameScreen.hero.reelPos[i] = 0;
			GameScreen.hero.reelTarget[i] = 0;
		}
		GameScreen.hero.autoCounter = 0;
		for (int i = 0; i < 9; i++) {
			GameScreen.hero.cellFlags[i] = false;
		}
		GameScreen.hero.resetBoard(true);
	}

	/**
	 * Restarts the 100 ms blink cycle from the off frame.
	 */
	public static void resetBlink() {
		GameScreen.blinkTimer = 100;
		GameScreen.blinkOn = 0;
	}

	/**
	 * Draws a panelSprite frame of the given size centred on x and y.
	 */
	private static void paintFrame(Graphics graphics, int x, int y, int width,
			int height) {
		Rect rect = new Rect(x - (width >> 1), y - (height >> 1), width, height);
		Drawing.drawPanelRect(graphics, GameScreen.panelSprite, rect);
	}

	/**
	 * Ignores keys while a slide runs, so a screen cannot be left twice. Otherwise it handles the
	 * key for the current state, mostly by setting pending flags and calling startSlideOut rather
	 * than changing state directly.
	 */
	public final void onKeyPressed(int key) {
		if (!GameScreen.slidingIn && !GameScreen.slidingOut) {
			switch (GameScreen.stateMain) {
			case 0:
				switch (GameScreen.stateSub) {
				case 2:
					// A key on the splash shortens a long wait to 100 ms, so the picker follows
					// about one tick later.
					if (this.splashTimer > 100) {
						this.splashTimer = 100;
						return;
					}
					break;
				case 3:
					// Select starts the hold only once. The direction inputs 1 to 4, or the
					// matching number keys, move the selection.
					if (KeyState.isSelectHeld(key) || KeyState.isActionHeld(5)
							|| KeyState.isKeyHeld(53)) {
						if (!this.holdActive) {
							this.holdFrames = 1;
							this.holdActive = true;
						}
						return;
					}
					if (KeyState.isActionHeld(1) || KeyState.isKeyHeld(50)) {
						this.moveSelection(0);
						return;
					}
					if (KeyState.isActionHeld(2) || KeyState.isKeyHeld(56)) {
						this.moveSelection(1);
						return;
					}
					if (KeyState.isActionHeld(3) || KeyState.isKeyHeld(52)) {
						this.moveSelection(2);
						return;
					}
					if (KeyState.isActionHeld(4) || KeyState.isKeyHeld(54)) {
						this.moveSelection(3);
						return;
					}
					break;
				default:
					return;
				}
				break;
			case 1:
				switch (GameScreen.stateSub) {
				case 0:
					// While the health bar drains, only the action key does anything, and only
					// while the bar is active, by finishing it.
					if (GameScreen.healthBar.draining) {
						HealthBar bar = GameScreen.healthBar;
						if (bar.active && KeyState.isActionPressed(key)) {
							bar.finish();
						}
						return;
					}
					// The soft key saves the game first and schedules the pause menu through the
					// one-tick quit timer. It does nothing once the level is complete.
					if (KeyState.isActionPressed(key)) {
						if (!GameScreen.levelComplete) {
							if (GameScreen.hero.resumeFlag && GameScreen.story.active) {
								GameScreen.hero.resumeFlag = false;
							}
							GameScreen.saveState();
							GameScreen.hero.clearInputFlags();
							if (!this.quitPending) {
								this.quitTimer = 1;
								this.quitPending = true;
							}
						}
						return;
					}
					// With the board paused in sub-phase 6, keys reach only the board, and only
					// while it is locked.
					if (GameScreen.boss.paused && GameScreen.hero.subPhase == 6) {
						ChoiceBoard board = GameScreen.boss;
						if (board.locked) {
							if (board.state == 0) {
								if (KeyState.isActionHeld(3) || KeyState.isKeyHeld(52)) {
									board.moveSelection(-1);
									return;
								}
								if (KeyState.isActionHeld(4) || KeyState.isKeyHeld(54)) {
									board.moveSelection(1);
									return;
								}
								// Confirming resets the picked card's animation. A kind of 1 adds
								// its amount to pendingCoins; a kind of 2 adds it to bonusPool,
								// sets winPending and ends the reel spin. The board then enters
								// state 1 with a 2000 ms countdown.
								if (KeyState.isSelectHeld(key) || KeyState.isActionHeld(5)
										|| KeyState.isKeyHeld(53)) {
									board.frames[board.selected] = 0;
									board.animTicks[board.selected] = 0;
									if (board.kinds[board.selected] == 1) {
										GameScreen.hero.pendingCoins += board.amounts[board.selected];
									} else if (board.kinds[board.selected] == 2) {
										GameScreen.hero.bonusPool += board.amounts[board.selected];
										GameScreen.hero.winPending = true;
										GameScreen.hero.reelSpinEnd();
									}
									board.state = 1;
									board.countdown = 2000;
									board.finished = true;
									return;
								}
							} else if ((board.state == 1 || board.state == 2)
									&& (KeyState.isSelectHeld(key)
											|| KeyState.isActionHeld(5) || KeyState
											.isKeyHeld(53))) {
								// In state 2, the first select reveals every card at once. Once
								// all are revealed, a select cuts the countdown to 100 ms.
								if (board.state == 2) {
									boolean allRevealed = true;
									for (int i = 0; i < 3; i++) {
										if (!board.revealed[i]) {
											allRevealed = false;
											break;
										}
									}
									if (allRevealed) {
										if (board.countdown > 100) {
											board.countdown = 100;
											return;
										}
									} else {
										for (int i = 0; i < 3; i++) {
											if (!board.revealed[i]) {
												board.revealed[i] = true;
											}
										}
									}
									return;
								}
								// In state 1, select only shortens the countdown to 100 ms.
								if (board.countdown > 100) {
									board.countdown = 100;
								}
							}
						}
						return;
					}
					// Tutorial keys are dropped while its box is scrolling.
					if (GameScreen.story.active) {
						if (!GameScreen.story.scrollingIn
								&& !GameScreen.story.scrollingOut) {
							GameScreen.story.handleKey(key);
						}
						return;
					}
					GameScreen.hero.handleKey(key);
					return;
				case 1:
					// Before stage 3, select jumps straight to the full dialog and zeroes the
					// delay. Once at stage 3, any key confirms and slides out.
					if (this.dialogStage < 3) {
						if (!KeyState.isSelectHeld(key) && !KeyState.isActionHeld(5)
								&& !KeyState.isKeyHeld(53)) {
							break;
						}
						this.dialogStage = 3;
						GameScreen.delayTimer = 0;
						return;
					}
					this.pendingConfirm = true;
					GameScreen.startSlideOut();
					return;
				case 2: {
					if (KeyState.isActionPressed(key)) {
						this.pendingBack = true;
						GameScreen.startSlideOut();
						return;
					}
					if (KeyState.isSelectHeld(key) || KeyState.isActionHeld(5)
							|| KeyState.isKeyHeld(53)) {
						// A selection is accepted only when no earlier one is still cooling down.
						int selectedMenuItem = this.selectedMenuItem;
						if (this.menuCooldown <= 0) {
							this.menuCooldown = 2;
							this.pendingAction = selectedMenuItem;
						}
						return;
					}
					if (KeyState.isActionHeld(1) || KeyState.isKeyHeld(50)) {
						this.moveMenuCursor(0);
						return;
					}
					if (KeyState.isActionHeld(2) || KeyState.isKeyHeld(56)) {
						this.moveMenuCursor(1);
						return;
					}
					break;
				}
				case 3:
					// The soft key goes back to the pause menu and select confirms, both through
					// the slide-out that finishSlide completes.
					if (KeyState.isActionPressed(key)) {
						this.pendingBack = true;
						GameScreen.startSlideOut();
						return;
					}
					if (KeyState.isSelectHeld(key)) {
						this.pendingConfirm = true;
						GameScreen.startSlideOut();
						return;
					}
					break;
				case 4:
					if (KeyState.isActionPressed(key)) {
						this.pendingBack = true;
						GameScreen.startSlideOut();
						return;
					}
					break;
				case 5:
					if (KeyState.isActionPressed(key)) {
						this.pendingBack = true;
						GameScreen.startSlideOut();
						return;
					}
					break;
				case 6:
					if (KeyState.isActionPressed(key)) {
						this.pendingBack = true;
						GameScreen.startSlideOut();
						return;
					}
					if (KeyState.isSelectHeld(key)) {
						this.pendingConfirm = true;
						GameScreen.startSlideOut();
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
	 * Resets per-press input state. On the scroll page it restarts both two-tick counters, so the
	 * next update both scrolls and repaints. In play it clears the held and repeat flags, the
	 * eighteen pressedKeys entries, any highlight while busy with no tip shown, and the eight
	 * button flags unless actionPending is set.
	 */
	public final void clearInputFlags() {
		if (GameScreen.stateMain == 1 && GameScreen.stateSub == 4) {
			this.idleTicks = 0;
			this.holdTicks = 0;
			return;
		}
		if (GameScreen.stateMain == 1 && GameScreen.stateSub == 0) {
			if (GameScreen.healthBar.active) {
				this.idleTicks = 0;
				this.holdTicks = 0;
			}
			if (GameScreen.hero.keyHeld) {
				GameScreen.hero.keyHeld = false;
			}
			if (GameScreen.hero.keyRepeat) {
				GameScreen.hero.keyRepeat = false;
			}
			if (GameScreen.hero.highlight != -1 && GameScreen.hero.busy
					&& !GameScreen.hero.tipShown) {
				GameScreen.hero.highlight = -1;
			}
			for (int i = 0; i < 18; i++) {
				if (GameScreen.hero.pressedKeys[i]) {
					GameScreen.hero.pressedKeys[i] = false;
				}
			}
			if (!GameScreen.actionPending) {
				if (GameScreen.hero.buttonHeld0) {
					GameScreen.hero.buttonHeld0 = false;
				}
				if (GameScreen.hero.buttonHeld1) {
					GameScreen.hero.buttonHeld1 = false;
				}
				if (GameScreen.hero.buttonHeld2) {
					GameScreen.hero.buttonHeld2 = false;
				}
				if (GameScreen.hero.buttonHeld3) {
					GameScreen.hero.buttonHeld3 = false;
				}
				if (GameScreen.hero.buttonHeld4) {
					GameScreen.hero.buttonHeld4 = false;
				}
				if (GameScreen.hero.buttonHeld5) {
					GameScreen.hero.buttonHeld5 = false;
				}
				if (GameScreen.hero.buttonHeld6) {
					GameScreen.hero.buttonHeld6 = false;
				}
				if (GameScreen.hero.buttonHeld7) {
					GameScreen.hero.buttonHeld7 = false;
				}
			}
		}
	}

	/**
	 * Moves within the 2x3 picker without wrapping: 0 is up, 1 down, 2 left and 3 right. For
	 * example, down from slot 3 gives 5, while down from 5 and left from 4 change nothing.
	 */
	private void moveSelection(int direction) {
		switch (direction) {
		case 0:
			if (this.selectedSlot >= 2) {
				this.selectedSlot -= 2;
				return;
			}
			break;
		case 1:
			if (this.selectedSlot <= 3) {
				this.selectedSlot += 2;
				return;
			}
			break;
		case 2:
			if (this.selectedSlot % 2 == 1) {
				this.selectedSlot--;
				return;
			}
			break;
		case 3:
			if (this.selectedSlot % 2 == 0) {
				this.selectedSlot++;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps through the four menu items in either direction, so up from 0 gives 3 and down from 3
	 * gives 0. It acts only in stateMain 1, stateSub 2.
	 */
	private void moveMenuCursor(int direction) {
		switch (GameScreen.stateMain) {
		case 1:
			if (GameScreen.stateSub == 2) {
				if (direction == 0) {
					if (this.selectedMenuItem > 0) {
						this.selectedMenuItem--;
						return;
					}
					this.selectedMenuItem = 3;
					return;
				}
				if (direction == 1) {
					this.selectedMenuItem = (this.selectedMenuItem + 1) % 4;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the save and returns to startup stateSub 0, so the next update reloads every asset
	 * and recomputes the layout.
	 */
	public final void returnToTitle() {
		SaveData.clearSave();
		GameScreen.stateMain = 0;
		GameScreen.stateSub = 0;
	}

	/**
	 * Outside startup this stops the engine and cancels any health-bar drain with a fresh slide
	 * start, then saves. From unfinished play it switches straight to the pause menu without a
	 * slide, restoring the default panel. slideX ends at 0 so the current screen shows in place.
	 */
	public final void pauseGame() {
		if (GameScreen.stateMain != 0) {
			MainCanvas.engine.stop();
			if (GameScreen.healthBar.active || GameScreen.healthBar.draining) {
				GameScreen.healthBar.active = false;
				GameScreen.healthBar.draining = false;
				GameScreen.hero.hudVisible = true;
				GameScreen.resetSlideStart();
			}
			if (GameScreen.hero.resumeFlag && GameScreen.story.active) {
				GameScreen.hero.resumeFlag = false;
			}
			GameScreen.saveState();
			if (GameScreen.stateMain == 1 && GameScreen.stateSub == 0
					&& !GameScreen.levelComplete) {
				this.selectedMenuItem = 0;
				GameScreen.stateMain = 1;
				GameScreen.stateSub = 2;
				this.panelRect.height = this.panelHeight;
				this.panelRect.y = this.panelY;
			}
			GameScreen.slideX = 0;
			GameScreen.slidingIn = false;
			GameScreen.slidingOut = false;
		}
	}

	/**
	 * Drops any running slide outside startup so the screen is drawn at its resting position.
	 */
	public final void resetSlide() {
		if (GameScreen.stateMain != 0) {
			GameScreen.slideX = 0;
			GameScreen.slidingIn = false;
			GameScreen.slidingOut = false;
		}
	}

	/**
	 * Builds the play-side layout once, then restores a saved game or starts a fresh one and opens
	 * the matching screen. The loading flag keeps update idle meanwhile.
	 */
	private void loadLevel() {
		this.loading = true;
		// The picker sprite is released and dropped before the collection hint, since the picker
		// is not shown again until returnToTitle.
		GameAssets.releaseSprites(new int[] { 0 });
		this.selectorSprite = null;
		System.gc();
		// Centre of the scroll and pause panels: the screen middle plus one menuSprite height, or
		// the exact middle in compact layout.
		int centerY = (MainCanvas.screenHeight >> 1)
				+ ((Layer) GameScreen.menuSprite).getHeight();
		if (this.compactLayout) {
			centerY = MainCanvas.screenHeight >> 1;
		}
		this.dialogWidth = GameScreen.menuPanelWidth;
		this.dialogHeight = GameScreen.menuPanelHeight;
		// The clip area is the dialog height minus twice the margin. For example, a 210x210 dialog
		// gives margin 13 and clipHeight 184; with centre 160, dialogTop is 55 and clipTop 68.
		int margin = GameScreen.unitSize(this.dialogWidth);
		this.clipHeight = this.dialogHeight - (margin << 1);
		this.dialogTop = centerY - (this.dialogHeight >> 1);
		this.clipTop = centerY - (this.clipHeight >> 1);
		this.panelRect = new Rect((MainCanvas.screenWidth >> 1)
				- (this.dialogWidth >> 1), this.dialogTop, this.dialogWidth,
				this.dialogHeight);
		// The arrows start just outside the clip edges and are pushed further out by arrowShift,
		// which grows by size band for taller small screens.
		int upY = centerY - (this.dialogHeight >> 1) + margin
				- (((Layer) GameScreen.menuSprite).getHeight() >> 1);
		int downY = centerY + (this.dialogHeight >> 1) - margin
				+ (((Layer) GameScreen.menuSprite).getHeight() >> 1) + 1;
		int arrowShift = (((Layer) GameScreen.menuSprite).getHeight() >> 1)
				+ (((Layer) GameScreen.menuSprite).getHeight() >> 3);
		if (MainCanvas.screenWidth < 360 || MainCanvas.screenHeight < 640) {
			if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
				arrowShift += ((Layer) GameScreen.menuSprite).getHeight() >> 4;
			} else if (MainCanvas.screenWidth >= 240
					&& MainCanvas.screenHeight >= 320) {
				if (MainCanvas.screenHeight >= 400) {
					arrowShift += ((Layer) GameScreen.menuSprite).getHeight() >> 2;
				} else if (MainCanvas.screenHeight >= 360) {
					arrowShift += ((Layer) GameScreen.menuSprite).getHeight() >> 3;
				}
			} else if (MainCanvas.screenWidth >= 176
					&& MainCanvas.screenHeight >= 220) {
				if (MainCanvas.screenHeight >= 287) {
					arrowShift += ((Layer) GameScreen.menuSprite).getHeight() >> 2;
				} else if (MainCanvas.screenHeight >= 260) {
					arrowShift += ((Layer) GameScreen.menuSprite).getHeight() >> 3;
				}
			}
		}
		this.scrollRects[0] = new Rect((MainCanvas.screenWidth >> 1)
				- (((Layer) GameScreen.menuSprite).getWidth() >> 1), upY
				- arrowShift, ((Layer) GameScreen.menuSprite).getWidth(),
				((Layer) GameScreen.menuSprite).getHeight());
		this.scrollRects[1] = new Rect((MainCanvas.screenWidth >> 1)
				- (((Layer) GameScreen.menuSprite).getWidth() >> 1), downY
				- ((Layer) GameScreen.menuSprite).getHeight() + arrowShift,
				((Layer) GameScreen.menuSprite).getWidth(),
				((Layer) GameScreen.menuSprite).getHeight());
		this.panelWidth = this.dialogWidth;
		this.panelHeight = this.dialogHeight;
		this.panelY = centerY - (this.panelHeight >> 1);
		// The about block is the logo height plus four small-font lines, with an extra half line
		// above 240x320, or three lines on screens below 176x240.
		this.bannerHeight = this.logoImage.getHeight()
				+ (GameScreen.smallFont.lineHeight() << 2);
		if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
			this.bannerHeight = this.logoImage.getHeight()
					+ (GameScreen.smallFont.lineHeight() << 2);
		} else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
			if (MainCanvas.screenHeight > 320) {
				this.bannerHeight = this.logoImage.getHeight()
						+ (GameScreen.smallFont.lineHeight() << 2)
						+ (GameScreen.smallFont.lineHeight() >> 1);
			}
		} else if (MainCanvas.screenWidth >= 176 && MainCanvas.screenHeight >= 200) {
			if (MainCanvas.screenHeight >= 240) {
				this.bannerHeight = this.logoImage.getHeight()
						+ (GameScreen.smallFont.lineHeight() << 2);
			} else {
				this.bannerHeight = this.logoImage.getHeight()
						+ GameScreen.smallFont.lineHeight() * 3;
			}
		} else {
			this.bannerHeight = this.logoImage.getHeight()
					+ GameScreen.smallFont.lineHeight() * 3;
		}
		// Board, health bar and hero lay themselves out after the panel sizes are known. spinSpeed
		// below reads reelRect1 after hero.layout has run.
		GameScreen.boss.layout();
		GameScreen.healthBar.layout();
		GameScreen.hero.layout();
		// Menu items are half the shorter screen side plus 1/32 of it, and another 1/32 when
		// GameAssets.language is not "en". They are as tall as titleSprite.
		int width = MainCanvas.screenWidth <= MainCanvas.screenHeight ? (MainCanvas.screenWidth >> 1)
				+ (MainCanvas.screenWidth >> 5)
				: (MainCanvas.screenHeight >> 1) + (MainCanvas.screenHeight >> 5);
		int height = ((Layer) GameScreen.titleSprite).getHeight();
		if (GameAssets.language.compareTo("en") != 0) {
			width += MainCanvas.screenWidth <= MainCanvas.screenHeight ? MainCanvas.screenWidth >> 5
					: MainCanvas.screenHeight >> 5;
		}
		// Seven gaps share the height left after four items. Screens below 176x220 lose one pixel
		// from each.
		int gap = (GameScreen.menuPanelHeight - (height << 2)) / 7;
		if (MainCanvas.screenWidth < 176 || MainCanvas.screenHeight < 220) {
			gap--;
		}
		// The item block of four heights and three gaps is centred on the panel. For example,
		// height 30 and gap 10 give 150, so the first item starts 75 above the centre.
		int itemY = this.panelRect.centerY() - (4 * (height + gap) - gap >> 1);
		int itemX = (MainCanvas.screenWidth >> 1) - (width >> 1);
		this.menuItemRects = new Rect[4];
		for (int i = 0; i < 4; i++) {
			this.menuItemRects[i] = new Rect(itemX, itemY, width, height);
			itemY += height + gap;
		}
		// The message box is centred halfway between the top of the screen and the top of the
		// panel.
		int messageCenter = this.panelRect.y >> 1;
		this.messageRect.y = messageCenter - (this.messageRect.height >> 1);
		// Reel speed scales with reel height: a height of 68 gives 136 / 34 = 4. Screens of at
		// least 320x480 take 2 off; smaller ones are kept at 1 or more.
		GameScreen.hero.spinSpeed = (GameScreen.hero.reelRect1.height << 1) / 34;
		if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
			GameScreen.hero.spinSpeed -= 2;
		} else if (GameScreen.hero.spinSpeed < 1) {
			GameScreen.hero.spinSpeed = 1;
		}
		// Label nudges for each of five screen size bands, used when menu labels are drawn on one
		// or two lines.
		if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
			GameScreen.textBaselineAdjust = 2;
			GameScreen.labelOffsetX = -1;
			GameScreen.labelOffsetY = 3;
		} else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
			GameScreen.textBaselineAdjust = 2;
			GameScreen.labelOffsetX = -2;
			GameScreen.labelOffsetY = 2;
		} else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
			GameScreen.textBaselineAdjust = 2;
			GameScreen.labelOffsetX = -1;
			GameScreen.labelOffsetY = 3;
		} else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
			GameScreen.textBaselineAdjust = 1;
			GameScreen.labelOffsetX = -1;
			GameScreen.labelOffsetY = 2;
		} else {
			GameScreen.textBaselineAdjust = 1;
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 2;
		}
		// Screens from 240x320 up to just under 320x480 move both offsets by one more pixel unless
		// GameAssets.language is "de".
		if (GameAssets.language.compareTo("de") != 0
				&& (MainCanvas.screenWidth < 320 || MainCanvas.screenHeight < 480)
				&& MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
			GameScreen.labelOffsetX++;
			GameScreen.labelOffsetY++;
		}
		// Each saved field goes back into the same object it came from in saveState, so the two
		// lists must match entry for entry and in array lengths of 10, 3 and 9.
		if (SaveData.hasSave) {
			GameScreen.hero.money = SaveData.money;
			GameScreen.hero.pendingCoins = SaveData.pendingCoins;
			GameScreen.hero.rowCount = SaveData.rowCount;
			GameScreen.hero.reelCount = SaveData.reelCount;
			GameScreen.hero.shownMoney = GameScreen.hero.money;
			GameScreen.hero.shownCoins = GameScreen.hero.pendingCoins;
			GameScreen.hero.cellCount = GameScreen.hero.reelCount
					* GameScreen.hero.rowCount;
			GameScreen.hero.spinTicks = SaveData.spinTicks;
			GameScreen.hero.spinLimit = SaveData.spinLimit;
			GameScreen.hero.bonusPool = SaveData.bonusPool;
			GameScreen.hero.spinStepA = SaveData.spinStepA;
			GameScreen.hero.spinStepB = SaveData.spinStepB;
			GameScreen.hero.autoCounter = SaveData.autoCounter;
			GameScreen.delayTimer = SaveData.delayTimer;
			GameScreen.hero.autoSpins = SaveData.autoSpins;
			GameScreen.hero.phase = SaveData.phase;
			GameScreen.hero.subPhase = SaveData.subPhase;
			GameScreen.boss.state = SaveData.bossState;
			GameScreen.hero.lastWin = SaveData.lastWin;
			GameScreen.hero.highlight = SaveData.highlight;
			GameScreen.boss.selected = SaveData.bossSelected;
			GameScreen.hero.wildCount = SaveData.wildCount;
			GameScreen.hero.scatterCount = SaveData.scatterCount;
			GameScreen.hero.bonusCount = SaveData.bonusCount;
			GameScreen.story.stage = SaveData.storyStage;
			GameScreen.hero.bonusAdd = SaveData.bonusAdd;
			GameScreen.hero.pendingLoss = SaveData.pendingLoss;
			for (int i = 0; i < 10; i++) {
				GameScreen.hero.lineBets[i] = SaveData.lineBets[i];
				GameScreen.hero.lineWins[i] = SaveData.lineWins[i];
				GameScreen.hero.lineStates[i] = SaveData.lineStates[i];
			}
			for (int i = 0; i < 3; i++) {
				GameScreen.hero.reelPos[i] = SaveData.reelPos[i];
				GameScreen.hero.reelTarget[i] = SaveData.reelTarget[i];
				GameScreen.hero.stopDelays[i] = SaveData.stopDelays[i];
				GameScreen.hero.stopSpeeds[i] = SaveData.stopSpeeds[i];
				GameScreen.hero.stopTicks[i] = SaveData.stopTicks[i];
				GameScreen.boss.kinds[i] = SaveData.bossFlags[i];
				GameScreen.boss.amounts[i] = SaveData.bossAmounts[i];
				GameScreen.hero.reelOffsets[i] = SaveData.reelOffsets[i];
				GameScreen.hero.rowBets[i] = SaveData.rowBets[i];
				GameScreen.boss.revealed[i] = SaveData.bossRevealed[i];
				GameScreen.hero.tierA[i] = SaveData.tierA[i];
				GameScreen.hero.tierB[i] = SaveData.tierB[i];
				GameScreen.hero.tierC[i] = SaveData.tierC[i];
				GameScreen.hero.tierD[i] = SaveData.tierD[i];
				GameScreen.hero.tierE[i] = SaveData.tierE[i];
			}
			for (int i = 0; i < 9; i++) {
				GameScreen.hero.cellFlags[i] = SaveData.cellFlags[i];
				GameScreen.hero.cellTicksA[i] = SaveData.cellTicksA[i];
				GameScreen.hero.cellTicksB[i] = SaveData.cellTicksB[i];
				GameScreen.hero.cellTicksC[i] = SaveData.cellTicksC[i];
				GameScreen.hero.lineHits[i] = SaveData.lineHits[i];
				GameScreen.hero.cellRevealed[i] = SaveData.cellRevealed[i];
				GameScreen.hero.cellHeld[i] = SaveData.cellHeld[i];
			}
			GameScreen.story.active = SaveData.storyActive;
			GameScreen.hero.busy = SaveData.busy;
			GameScreen.levelComplete = SaveData.levelComplete;
			GameScreen.hero.spinning = SaveData.spinning;
			GameScreen.hero.autoPlayFlag = SaveData.autoPlayFlag;
			GameScreen.introShown = SaveData.introShown;
			GameScreen.hero.autoPlay = SaveData.autoPlay;
			GameScreen.hero.bonusLevelA = SaveData.bonusLevelA;
			GameScreen.hero.bonusLevelB = SaveData.bonusLevelB;
			GameScreen.hero.freeSpins = SaveData.freeSpins;
			GameScreen.hero.freeWins = SaveData.freeWins;
			GameScreen.hero.ticksLeft = SaveData.ticksLeft;
			GameScreen.hero.pendingBonus = SaveData.pendingBonus;
			GameScreen.hero.pendingPrize = SaveData.pendingPrize;
			GameScreen.hero.pendingDrop = SaveData.pendingDrop;
			GameScreen.hero.tickCounter = SaveData.tickCounter;
			GameScreen.boss.paused = SaveData.bossPaused;
			GameScreen.hero.winPending = SaveData.winPending;
			GameScreen.hero.coinsFlying = SaveData.coinsFlying;
			GameScreen.hero.pendingShake = SaveData.pendingShake;
			GameScreen.hero.wonLine = SaveData.wonLine;
			GameScreen.hero.lostLine = SaveData.lostLine;
			GameScreen.boss.finished = SaveData.bossFinished;
			GameScreen.hero.fastStop = SaveData.fastStop;
			GameScreen.boss.locked = SaveData.bossLocked;
			GameScreen.hero.lightOn = SaveData.lightOn;
			GameScreen.hero.resultIndex = SaveData.resultIndex;
			GameScreen.hero.bonusActive = SaveData.bonusActive;
			GameScreen.hero.bonusEnding = SaveData.bonusEnding;
			GameScreen.hero.resumeFlag = SaveData.resumeFlag;
			GameScreen.healthBar.active = SaveData.healthActive;
			GameScreen.healthBar.draining = SaveData.healthDraining;
			GameScreen.story.scrollingIn = SaveData.scrollingIn;
			GameScreen.story.scrollingOut = SaveData.scrollingOut;
			GameScreen.hero.hudVisible = SaveData.hudVisible;
			GameScreen.hero.tipShown = SaveData.tipShown;
			// A pending bonusAdd is paid into money, capped at 9999999, and cleared. The
			// interrupted step then continues: the tutorial's next stage, the board start for
			// sub-phase 6, or the resumed spin for sub-phase 3.
			if (GameScreen.hero.resumeFlag) {
				if (GameScreen.hero.bonusAdd > 0) {
					if (GameScreen.hero.money + GameScreen.hero.bonusAdd > 9999999) {
						GameScreen.hero.money = 9999999;
					} else {
						GameScreen.hero.money += GameScreen.hero.bonusAdd;
					}
					GameScreen.hero.bonusAdd = 0;
					GameScreen.hero.recalculate();
					GameScreen.hero.refreshDisplay();
					GameScreen.hero.resumeFlag = false;
				}
				if (GameScreen.story.active) {
					GameScreen.story.nextStage();
				} else if (GameScreen.hero.phase == 2) {
					if (GameScreen.hero.subPhase == 6) {
						ChoiceBoard.tryStart();
					} else if (GameScreen.hero.subPhase == 3) {
						GameScreen.hero.resumeSpin();
					}
				}
			}
			// A board that was paused reopens in state 0, waiting for a pick, whatever state was
			// saved.
			if (GameScreen.boss.paused) {
				GameScreen.boss.state = 0;
			}
			// A completed level restored from a save is reset to a fresh game with the tutorial
			// turned off.
			if (GameScreen.levelComplete) {
				GameScreen.story.active = false;
				this.resetAndShowMenu(false);
			}
		} else {
			this.resetGameState();
		}
		// A saved game outside the tutorial reopens play, or the dialog when complete. Otherwise
		// the tutorial is reset and play opens through showMainMenu.
		if (SaveData.hasSave && !GameScreen.story.active) {
			if (GameScreen.levelComplete) {
				this.setupLayout(1, 1);
			} else {
				this.setupLayout(1, 0);
			}
		} else {
			GameScreen.story.reset();
			this.showMainMenu();
		}
		this.loading = false;
	}

	/**
	 * Marks a save as present, copies every tracked hero, board, tutorial and health-bar field
	 * plus delayTimer, levelComplete and introShown into SaveData, then calls saveAll. The fields
	 * and array bounds mirror loadLevel's restore.
	 */
	private static void saveState() {
		SaveData.hasSave = true;
		SaveData.money = GameScreen.hero.money;
		SaveData.pendingCoins = GameScreen.hero.pendingCoins;
		SaveData.rowCount = GameScreen.hero.rowCount;
		SaveData.reelCount = GameScreen.hero.reelCount;
		SaveData.spinTicks = GameScreen.hero.spinTicks;
		SaveData.spinLimit = GameScreen.hero.spinLimit;
		SaveData.bonusPool = GameScreen.hero.bonusPool;
		SaveData.spinStepA = GameScreen.hero.spinStepA;
		SaveData.spinStepB = GameScreen.hero.spinStepB;
		SaveData.autoCounter = GameScreen.hero.autoCounter;
		SaveData.delayTimer = GameScreen.delayTimer;
		SaveData.autoSpins = GameScreen.hero.autoSpins;
		SaveData.phase = GameScreen.hero.phase;
		SaveData.subPhase = GameScreen.hero.subPhase;
		SaveData.bossState = GameScreen.boss.state;
		SaveData.lastWin = GameScreen.hero.lastWin;
		SaveData.highlight = GameScreen.hero.highlight;
		SaveData.bossSelected = GameScreen.boss.selected;
		SaveData.wildCount = GameScreen.hero.wildCount;
		SaveData.scatterCount = GameScreen.hero.scatterCount;
		SaveData.bonusCount = GameScreen.hero.bonusCount;
		SaveData.storyStage = GameScreen.story.stage;
		SaveData.bonusAdd = GameScreen.hero.bonusAdd;
		SaveData.pendingLoss = GameScreen.hero.pendingLoss;
		for (int i = 0; i < 10; i++) {
			SaveData.lineBets[i] = GameScreen.hero.lineBets[i];
			SaveData.lineWins[i] = GameScreen.hero.lineWins[i];
			SaveData.lineStates[i] = GameScreen.hero.lineStates[i];
		}
		for (int i = 0; i < 3; i++) {
			SaveData.reelPos[i] = GameScreen.hero.reelPos[i];
			SaveData.reelTarget[i] = GameScreen.hero.reelTarget[i];
			SaveData.stopDelays[i] = GameScreen.hero.stopDelays[i];
			SaveData.stopSpeeds[i] = GameScreen.hero.stopSpeeds[i];
			SaveData.stopTicks[i] = GameScreen.hero.stopTicks[i];
			SaveData.bossFlags[i] = GameScreen.boss.kinds[i];
			SaveData.bossAmounts[i] = GameScreen.boss.amounts[i];
			SaveData.reelOffsets[i] = GameScreen.hero.reelOffsets[i];
			SaveData.rowBets[i] = GameScreen.hero.rowBets[i];
			SaveData.bossRevealed[i] = GameScreen.boss.revealed[i];
			SaveData.tierA[i] = GameScreen.hero.tierA[i];
			SaveData.tierB[i] = GameScreen.hero.tierB[i];
			SaveData.tierC[i] = GameScreen.hero.tierC[i];
			SaveData.tierD[i] = GameScreen.hero.tierD[i];
			SaveData.tierE[i] = GameScreen.hero.tierE[i];
		}
		for (int i = 0; i < 9; i++) {
			SaveData.cellFlags[i] = GameScreen.hero.cellFlags[i];
			SaveData.cellTicksA[i] = GameScreen.hero.cellTicksA[i];
			SaveData.cellTicksB[i] = GameScreen.hero.cellTicksB[i];
			SaveData.cellTicksC[i] = GameScreen.hero.cellTicksC[i];
			SaveData.lineHits[i] = GameScreen.hero.lineHits[i];
			SaveData.cellRevealed[i] = GameScreen.hero.cellRevealed[i];
			SaveData.cellHeld[i] = GameScreen.hero.cellHeld[i];
		}
		SaveData.storyActive = GameScreen.story.active;
		SaveData.busy = GameScreen.hero.busy;
		SaveData.levelComplete = GameScreen.levelComplete;
		SaveData.spinning = GameScreen.hero.spinning;
		SaveData.autoPlayFlag = GameScreen.hero.autoPlayFlag;
		SaveData.introShown = GameScreen.introShown;
		SaveData.autoPlay = GameScreen.hero.autoPlay;
		SaveData.bonusLevelA = GameScreen.hero.bonusLevelA;
		SaveData.bonusLevelB = GameScreen.hero.bonusLevelB;
		SaveData.freeSpins = GameScreen.hero.freeSpins;
		SaveData.freeWins = GameScreen.hero.freeWins;
		SaveData.ticksLeft = GameScreen.hero.ticksLeft;
		SaveData.pendingBonus = GameScreen.hero.pendingBonus;
		SaveData.pendingPrize = GameScreen.hero.pendingPrize;
		SaveData.pendingDrop = GameScreen.hero.pendingDrop;
		SaveData.tickCounter = GameScreen.hero.tickCounter;
		SaveData.bossPaused = GameScreen.boss.paused;
		SaveData.winPending = GameScreen.hero.winPending;
		SaveData.coinsFlying = GameScreen.hero.coinsFlying;
		SaveData.pendingShake = GameScreen.hero.pendingShake;
		SaveData.wonLine = GameScreen.hero.wonLine;
		SaveData.lostLine = GameScreen.hero.lostLine;
		SaveData.bossFinished = GameScreen.boss.finished;
		SaveData.fastStop = GameScreen.hero.fastStop;
		SaveData.bossLocked = GameScreen.boss.locked;
		SaveData.lightOn = GameScreen.hero.lightOn;
		SaveData.resultIndex = GameScreen.hero.resultIndex;
		SaveData.bonusActive = GameScreen.hero.bonusActive;
		SaveData.bonusEnding = GameScreen.hero.bonusEnding;
		SaveData.resumeFlag = GameScreen.hero.resumeFlag;
		SaveData.healthActive = GameScreen.healthBar.active;
		SaveData.healthDraining = GameScreen.healthBar.draining;
		SaveData.scrollingIn = GameScreen.story.scrollingIn;
		SaveData.scrollingOut = GameScreen.story.scrollingOut;
		SaveData.hudVisible = GameScreen.hero.hudVisible;
		SaveData.tipShown = GameScreen.hero.tipShown;
		SaveData.saveAll();
	}

	/**
	 * Picks the language from the chosen picker cell, loads text resource 0, and fills every label
	 * used by the screens and by other classes through the public static fields. The cursor in the
	 * pause menu starts at item 0.
	 */
	private void loadStrings() {
		GameAssets.selectLanguage(FrameTables.levelIds[this.selectedSlot]);
		GameAssets.loadTexts(0);
		this.selectedMenuItem = 0;
		GameAssets.textResources[0].getText(7);
		this.labelAbout = GameAssets.textResources[0].getText(10);
		this.labelHelp = GameAssets.textResources[0].getText(8);
		new StringBuffer().append(GameAssets.textResources[0].getText(9))
				.append(" ").append(GameAssets.textResources[0].getText(15))
				.toString();
		new StringBuffer().append(GameAssets.textResources[0].getText(9))
				.append(" ").append(GameAssets.textResources[0].getText(16))
				.toString();
		GameAssets.textResources[0].getText(20);
		this.infoText = GameAssets.textResources[0].getText(21);
		this.introText = GameAssets.textResources[0].getText(24);
		this.labelResume = GameAssets.textResources[0].getText(58);
		this.labelNewGame = GameAssets.textResources[0].getText(59);
		this.hintLineA = GameAssets.textResources[0].getText(90);
		this.hintLineB = GameAssets.textResources[0].getText(91);
		GameScreen.dialogBody = GameAssets.textResources[0].getText(28);
		this.tipText = GameAssets.textResources[0].getText(29);
		GameScreen.scoreLabel = GameAssets.textResources[0].getText(61);
		GameScreen.levelLabel = GameAssets.textResources[0].getText(62);
		GameScreen.goldLabel = GameAssets.textResources[0].getText(63);
		GameScreen.timeLabel = GameAssets.textResources[0].getText(64);
		GameScreen.rewardLabel = GameAssets.textResources[0].getText(39);
		GameScreen.buyLabel = GameAssets.textResources[0].getText(40);
		GameScreen.sellLabel = GameAssets.textResources[0].getText(66);
		GameScreen.coinsLabel = GameAssets.textResources[0].getText(41);
		GameScreen.healthLabel = GameAssets.textResources[0].getText(42);
		GameScreen.ammoLabel = GameAssets.textResources[0].getText(43);
		GameScreen.statusLabel = GameAssets.textResources[0].getText(51);
		GameScreen.welcomeText = GameAssets.textResources[0].getText(68);
		GameScreen.titleLabel = GameAssets.textResources[0].getText(38);
		GameScreen.okLabel = GameAssets.textResources[0].getText(52);
		GameScreen.cancelLabel = GameAssets.textResources[0].getText(53);
		GameScreen.rankLabel = GameAssets.textResources[0].getText(69);
		GameScreen.anyLabel = "ANY";
		GameScreen.creditsLabel = GameAssets.textResources[0].getText(71);
		GameScreen.pageLabel = new StringBuffer()
				.append(GameAssets.textResources[0].getText(57)).append(":")
				.toString();
		GameScreen.settingsLabel = GameAssets.textResources[0].getText(56);
		GameScreen.exitLabel = GameAssets.textResources[0].getText(55);
		// The order of this array is the order of the pause menu and of finishSlide's item cases.
		this.menuLabels = new String[] { this.labelResume, this.labelNewGame,
				this.labelHelp, this.labelAbout };
	}

	/**
	 * Resets the game, and the tutorial as well when asked, then opens play through showMainMenu.
	 */
	private void resetAndShowMenu(boolean resetStory) {
		this.resetGameState();
		if (resetStory) {
			GameScreen.story.reset();
		}
		this.showMainMenu();
	}

	/**
	 * Puts hero at phase 0 and subPhase -1 and the board at state -1, shows the HUD, clears
	 * levelComplete and opens play with a slide-in.
	 */
	private void showMainMenu() {
		GameScreen.hero.phase = 0;
		GameScreen.hero.subPhase = -1;
		GameScreen.boss.state = -1;
		GameScreen.hero.hudVisible = true;
		GameScreen.levelComplete = false;
		this.setupLayout(1, 0);
	}

	/**
	 * Switches to the given state, starts the slide-in, then prepares what that state paints:
	 * panel geometry, wrapped text or the message box. The delay for stateSub 1 and the splash
	 * timer are set here, so entering a state twice restarts them.
	 */
	private void setupLayout(int stateMain, int stateSub) {
		GameScreen.stateMain = stateMain;
		GameScreen.stateSub = stateSub;
		GameScreen.resetSlideStart();
		switch (GameScreen.stateMain) {
		case 0:
			switch (GameScreen.stateSub) {
			case 2:
				this.splashTimer = FrameTables.introTicks;
				break;
			case 4:
				this.loadStrings();
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (GameScreen.stateSub) {
			case 1:
				GameScreen.delayTimer = 250;
				break;
			case 2:
				if (this.pendingAction != -1) {
					this.pendingAction = -1;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		boolean scrollText = false;
		switch (GameScreen.stateMain) {
		case 1:
			switch (GameScreen.stateSub) {
			case 0:
				// The play panel is 3/4 of the shorter screen side plus a quarter of the logo
				// width. For example, 240 portrait with a 100-wide logo gives 180 + 25 = 205.
				if (MainCanvas.screenWidth <= MainCanvas.screenHeight) {
					this.panelRect.width = MainCanvas.screenWidth
							- (MainCanvas.screenWidth >> 2);
				} else {
					this.panelRect.width = MainCanvas.screenHeight
							- (MainCanvas.screenHeight >> 2);
				}
				this.panelRect.width += this.logoImage.getWidth() >> 2;
				// Panel images narrower than 104 or exactly 216 wide use 15/16 of the shorter side
				// instead.
				if (GameScreen.panelImage.getWidth() < 104
						|| GameScreen.panelImage.getWidth() == 216) {
					if (MainCanvas.screenWidth <= MainCanvas.screenHeight) {
						this.panelRect.width = MainCanvas.screenWidth
								- (MainCanvas.screenWidth >> 4);
					} else {
						this.panelRect.width = MainCanvas.screenHeight
								- (MainCanvas.screenHeight >> 4);
					}
				}
				this.panelRect.x = (MainCanvas.screenWidth >> 1)
						- (this.panelRect.width >> 1);
				this.panelRect.height = (GameScreen.smallFont.lineHeight() << 2)
						+ (GameScreen.smallFont.lineHeight() >> 1);
				this.panelRect.y = GameScreen.hero.centerY
						- (this.panelRect.height >> 1);
				// In the tutorial, tipText is wrapped to 3/4 of the panel width, or 13/16 for
				// narrow panel images. The panel is sized to the line count plus seven lines:
				// three wrapped lines at lineHeight 12 give 120.
				if (GameScreen.story.active) {
					int wrapWidth = this.panelRect.width - (this.panelRect.width >> 2);
					if (GameScreen.panelImage.getWidth() < 104) {
						wrapWidth = this.panelRect.width - (this.panelRect.width >> 3)
								- (this.panelRect.width >> 4);
					}
					(GameScreen.textPager = new TextPager(GameScreen.smallFont)).wrap(
							this.tipText, wrapWidth);
					this.panelRect.height = (GameScreen.smallFont.lineHeight() << 1)
							+ GameScreen.smallFont.lineHeight()
							+ GameScreen.textPager.lineCount()
							* GameScreen.smallFont.lineHeight();
					this.panelRect.height += GameScreen.smallFont.lineHeight() << 2;
					this.panelRect.y = GameScreen.hero.centerY
							- (this.panelRect.height >> 1)
							+ (this.textLineHeight >> 1);
					GameScreen.story.prepareStage();
				}
				break;
			case 1: {
				if (MainCanvas.screenWidth <= MainCanvas.screenHeight) {
					this.panelRect.width = MainCanvas.screenWidth
							- (MainCanvas.screenWidth >> 2);
				} else {
					this.panelRect.width = MainCanvas.screenHeight
							- (MainCanvas.screenHeight >> 2);
				}
				this.panelRect.width += this.logoImage.getWidth() >> 2;
				if (GameScreen.panelImage.getWidth() < 104
						|| GameScreen.panelImage.getWidth() == 216) {
					if (MainCanvas.screenWidth <= MainCanvas.screenHeight) {
						this.panelRect.width = MainCanvas.screenWidth
								- (MainCanvas.screenWidth >> 4);
					} else {
						this.panelRect.width = MainCanvas.screenHeight
								- (MainCanvas.screenHeight >> 4);
					}
				}
				this.panelRect.x = (MainCanvas.screenWidth >> 1)
						- (this.panelRect.width >> 1);
				// The dialog panel is the hint sprite plus three small-font lines plus one line
				// per wrapped line of introText, centred half a message height below hero.centerY.
				this.panelRect.height = ((Layer) GameScreen.hintSprite).getHeight()
						+ GameScreen.smallFont.lineHeight() * 3;
				this.panelRect.y = GameScreen.hero.centerY
						- (this.panelRect.height >> 1);
				int wrapWidth = this.panelRect.width - (this.panelRect.width >> 2);
				if (GameScreen.panelImage.getWidth() < 104) {
					wrapWidth = this.panelRect.width - (this.panelRect.width >> 3)
							- (this.panelRect.width >> 4);
				}
				(GameScreen.textPager = new TextPager(GameScreen.smallFont)).wrap(
						this.introText, wrapWidth);
				this.panelRect.height += GameScreen.textPager.lineCount()
						* GameScreen.smallFont.lineHeight();
				this.panelRect.y = GameScreen.hero.centerY
						- (this.panelRect.height >> 1) + (this.textLineHeight >> 1);
				break;
			}
			// The pause menu puts back the default panel height and top saved by loadLevel.
			case 2:
				this.panelRect.height = this.panelHeight;
				this.panelRect.y = this.panelY;
				break;
			case 3:
				this.showMessage(GameAssets.textResources[0].getText(31));
				break;
			case 4:
				scrollText = true;
				break;
			// The about text is the uppercased MIDlet-Name, a line break, text 17 and the
			// uppercased MIDlet-Version. It is wrapped to the full screen width and painted as two
			// lines.
			case 5: {
				String about = new StringBuffer()
						.append(((MIDlet) AppLauncher.midlet).getAppProperty(
								"MIDlet-Name").toUpperCase()).append("\n")
						.append(GameAssets.textResources[0].getText(17)).append(" ")
						.append(((MIDlet) AppLauncher.midlet).getAppProperty(
								"MIDlet-Version").toUpperCase()).toString();
				(GameScreen.textPager = new TextPager(GameScreen.smallFont)).wrap(
						about, MainCanvas.screenWidth);
				this.panelRect.width = this.panelWidth;
				this.panelRect.x = (MainCanvas.screenWidth >> 1)
						- (this.panelRect.width >> 1);
				this.panelRect.height = this.panelHeight;
				this.panelRect.y = this.panelY;
				break;
			}
			case 6:
				this.showMessage(GameAssets.textResources[0].getText(18));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// The scroll page joins texts 32, 36 and 37 with blank-line spacing, then adds each
		// non-empty text from 44 to 50 as its own line, preceded by two blank lines when any
		// exist.
		if (scrollText) {
			this.loading = true;
			String text = new StringBuffer()
					.append(GameAssets.textResources[0].getText(32)).append("\n\n\n")
					.toString();
			text = new StringBuffer().append(text)
					.append(GameAssets.textResources[0].getText(36))
					.append("\n\n\n\n").toString();
			text = new StringBuffer().append(text)
					.append(GameAssets.textResources[0].getText(37)).append("\n")
					.toString();
			String extra = "";
			if (GameAssets.textResources[0].getText(44).length() > 0) {
				extra = new StringBuffer().append(extra)
						.append(GameAssets.textResources[0].getText(44))
						.append("\n").toString();
			}
			if (GameAssets.textResources[0].getText(45).length() > 0) {
				extra = new StringBuffer().append(extra)
						.append(GameAssets.textResources[0].getText(45))
						.append("\n").toString();
			}
			if (GameAssets.textResources[0].getText(46).length() > 0) {
				extra = new StringBuffer().append(extra)
						.append(GameAssets.textResources[0].getText(46))
						.append("\n").toString();
			}
			if (GameAssets.textResources[0].getText(47).length() > 0) {
				extra = new StringBuffer().append(extra)
						.append(GameAssets.textResources[0].getText(47))
						.append("\n").toString();
			}
			if (GameAssets.textResources[0].getText(48).length() > 0) {
				extra = new StringBuffer().append(extra)
						.append(GameAssets.textResources[0].getText(48))
						.append("\n").toString();
			}
			if (GameAssets.textResources[0].getText(49).length() > 0) {
				extra = new StringBuffer().append(extra)
						.append(GameAssets.textResources[0].getText(49))
						.append("\n").toString();
			}
			if (GameAssets.textResources[0].getText(50).length() > 0) {
				extra = new StringBuffer().append(extra)
						.append(GameAssets.textResources[0].getText(50))
						.append("\n").toString();
			}
			if (extra.length() > 0) {
				text = new StringBuffer().append(text).append("\n\n").append(extra)
						.toString();
			}
			this.panelRect.width = this.dialogWidth;
			this.panelRect.x = (MainCanvas.screenWidth >> 1)
					- (this.panelRect.width >> 1);
			this.panelRect.height = this.dialogHeight;
			this.panelRect.y = this.dialogTop;
			// Wrap width leaves two and a half units of margin. For example, a width of 210 gives
			// unit 13 and 210 - 26 - 6 = 178.
			int unit = GameScreen.unitSize(this.panelRect.width);
			int wrapWidth = this.panelRect.width - (unit << 1) - (unit >> 1);
			(GameScreen.textPager = new TextPager(GameScreen.mediumFont)).wrap(text,
					wrapWidth);
			this.scrollOffset = 0;
			// The page starts at the top. scrollMax is how far the wrapped text overflows the clip
			// area, and it is negative when nothing overflows.
			this.scrollMax = GameScreen.textPager.contentHeight() - this.clipHeight;
			this.loading = false;
		}
	}

	/**
	 * Sizes the shared message box to three small-font lines and wraps text to 7/8 of its width.
	 * stateSub 3 and 6 then draw it centred, raising the box to a minimum height.
	 */
	private void showMessage(String text) {
		GameScreen.dialogRect.height = this.textLineHeight;
		int wrapWidth = GameScreen.dialogRect.width
				- (GameScreen.dialogRect.width >> 3);
		(GameScreen.textPager = new TextPager(GameScreen.smallFont)).wrap(text,
				wrapWidth);
	}

	/**
	 * Draws a title bar as tall as titleSprite and stretched to width. The alternate sprite is
	 * used when selected, and all pause-menu items and dialog titles are drawn through this
	 * method.
	 */
	public static void paintDialogTitle(Graphics graphics, int x, int y,
			int width, boolean selected) {
		Rect rect = new Rect(x, y, width,
				((Layer) GameScreen.titleSprite).getHeight());
		if (selected) {
			Drawing.drawSpriteRect(graphics, GameScreen.titleAltSprite, rect);
			return;
		}
		Drawing.drawSpriteRect(graphics, GameScreen.titleSprite, rect);
	}
}
