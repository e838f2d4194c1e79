/*
 * Runs one screen of the game as a two-level state machine: `state` 0 loads assets, computes
 * layout and walks through the intro, language grid, sound prompt and logo, and `state` 1 covers
 * play plus the popup, pause menu, confirm dialogs, scrolling text and about screens, each picked
 * by `subState`. `update` advances timers and the shared `SlotMachine`, `BonusBoard`,
 * `BettingPanel` and `StageController` statics, `paint` draws the same state in three passes, and
 * the pointer handlers mostly set flags that `update` reads on its next tick. Every screen change
 * goes through `hideMenu`, which starts an exit slide, and `updateFade`, which picks the next
 * state when that slide ends. `enterState` then starts the entry slide through `showMenu`. Play
 * state is copied field by field to `SaveData` in `saveGameState` and read back in `updateFade`
 * when startup finishes.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.AppHost;
import sk.minotra.Assets;
import sk.minotra.BettingPanel;
import sk.minotra.BonusBoard;
import sk.minotra.Config;
import sk.minotra.GameConstants;
import sk.minotra.GameView;
import sk.minotra.SaveData;
import sk.minotra.SlotMachine;
import sk.minotra.StageController;
import sk.minotra.gfx.ImageDrawer;
import sk.minotra.ui.MessageBox;
import sk.minotra.ui.Rect;

/* Başlık adı:
   - Ana oyun ekranını yönetir
   Amacı:
   - Dil seçimi, menü, oynanış ve eğitim akışlarını birlikte yürütür
*/
public final class GameScreen
	implements Screen
{
	/**
	 * Host view: its pause flag stops `update`, and its `repaint` is requested at the end of each
	 * tick that does work.
	 */
	private GameView canvas;
	/**
	 * The four game components are public statics, so other classes and this screen share one
	 * instance of each; `saveGameState` and the restore in `updateFade` copy their fields.
	 */
	public static SlotMachine slotMachine = new SlotMachine();
	public static BonusBoard bonusBoard = new BonusBoard();
	public static BettingPanel bettingPanel = new BettingPanel();
	public static StageController stageController = new StageController();
	/**
	 * Font drawers filled from `Assets.fonts` during the first loading tick; they stay null until
	 * `update` has run once in state 0.
	 */
	public static ImageDrawer fontSmall;
	public static ImageDrawer fontMedium;
	public static ImageDrawer fontLarge;
	public static ImageDrawer fontXLarge;
	public static ImageDrawer fontTiny;
	/**
	 * Milliseconds left on the timed intro screens (0,2) and (0,5); `enterState` sets it to
	 * `GameConstants.introDuration`, and a tap cuts it to 50.
	 */
	private int introTimer;
	/**
	 * Six language buttons laid out as three rows of two during the layout tick, indexed the same
	 * way as `GameConstants.languageFrames` and `languageCodes`.
	 */
	private Rect[] buttonRects = new Rect[6];
	/**
	 * Index of the tapped language button; `enterState(0, 4)` uses it to pick the language code
	 * before loading texts.
	 */
	private int selectedButton;
	/**
	 * Image fields are set once from `Assets.images` in the first loading tick, each one read from
	 * the `Assets.images` index given in its assignment there.
	 */
	private static Image logoImage;
	private Image panelTopImage;
	private Image panelImage;
	private static Image barImage;
	public static Image frameImage;
	public static Image plateImage;
	public static Image shadowImage;
	public static Image selectedButtonImage;
	private static Image buttonImage;
	private static Image buttonSelectedImage;
	private static Image buttonAltImage;
	public static Image cornerImage;
	private Image cornerAltImage;
	public static Image cornerRightImage;
	private static Image tierImage0;
	private static Image tierImage1;
	private static Image tierImage2;
	public static Image image18;
	public static Image image19;
	public static Image image22;
	public static Image image23;
	public static Image image24;
	public static Image image25;
	public static Image image20;
	public static Image image21;
	public static Image image26;
	public static Image image27;
	public static Image image17;
	/**
	 * The two language-grid sprites are released and set to null when startup ends, so they may
	 * only be used in state 0.
	 */
	private Sprite frameSprite;
	private Sprite selectedFrameSprite;
	private static Sprite counterSprite;
	public static Sprite bodySprite;
	private static Sprite footerSprite;
	public static Sprite scrollArrowSprite;
	public static Sprite sprite8;
	public static Sprite sprite13;
	public static Sprite sprite12;
	public static Sprite sprite14;
	public static Sprite sprite9;
	public static Sprite sprite10;
	public static Sprite sprite11;
	public static Sprite sprite7;
	public static Sprite buttonSprite;
	public static Sprite sprite15;
	/**
	 * Wrapped text for whichever screen is current; `enterState` and `showText` replace it, and
	 * paint code reads its lines.
	 */
	public static MessageBox textBox;
	/**
	 * Five pause-menu button rectangles built when startup ends; their order matches `menuTexts`
	 * and the `focusedIndex` cases in `updateFade`.
	 */
	private Rect[] menuRects;
	/**
	 * Up and down scroll arrows of screen (1,4): index 0 is the up arrow, index 1 the down arrow.
	 */
	private Rect[] scrollRects = new Rect[2];
	/**
	 * Centered text panel of width w - w/16 - w/32, used by the menu and text screens; it is also
	 * the hit area for drag scrolling.
	 */
	private Rect textArea;
	private Rect dialogArea;
	/**
	 * Body rectangle for `drawLabeledPanel`; `footerArea` sits inside its lower part, below a
	 * title line.
	 */
	public static Rect bodyArea;
	private static Rect footerArea;
	private String aboutLabel;
	private String helpLabel;
	private String soundOnLabel;
	private String soundOffLabel;
	private String titleText;
	private String resumeLabel;
	private String newGameLabel;
	private String infoLineA;
	private String infoLineB;
	/**
	 * Localised strings read by other classes; they are filled in `enterState(0, 4)` after the
	 * language is chosen.
	 */
	public static String text61;
	public static String text62;
	public static String text64;
	public static String text39;
	public static String text40;
	public static String text66Alt;
	public static String text66;
	public static String text41;
	public static String text42;
	public static String text43;
	public static String text68;
	public static String text38;
	public static String text52;
	public static String text53;
	public static String text63;
	public static String text69;
	public static String anyText;
	public static String text71;
	/**
	 * Pause-menu labels in the order resume, sound, new game, help, about; slot 1 is replaced by
	 * `enableSound` and `disableSound`.
	 */
	private String[] menuTexts;
	private String infoText;
	private static String panelText;
	private String helpText;
	/**
	 * Outer screen state: 0 for startup, 1 for play and its menus. It is static, so it is shared
	 * by all instances.
	 */
	private static int state;
	/**
	 * Inner screen state inside `state`; `update`, `paint`, `updateFade` and the pointer handlers
	 * all switch on it.
	 */
	private static int subState;
	/**
	 * Pause-menu entry last tapped; `updateFade` reads it once the exit slide ends to choose the
	 * next screen.
	 */
	private int focusedIndex = 0;
	/**
	 * Scroll speed in pixels per tick, shared by screen (1,4) and the betting panel. Drags add to
	 * it, and `update` moves it toward zero by screenHeight/64 each tick.
	 */
	public static int scrollVelocity = 0;
	/**
	 * Scroll position of screen (1,4), kept between 0 and `scrollMax` by `update` and the arrow
	 * taps.
	 */
	private int scrollPos = 0;
	private int scrollMax = 0;
	/**
	 * Inset of the bottom corner buttons from the screen edges, computed during layout and shared
	 * by drawing and hit tests.
	 */
	private static int cornerX = 0;
	private static int cornerY = 0;
	private int scrollClipY;
	private int textAreaBottom;
	private int scrollViewHeight;
	private int dialogSpacing;
	/**
	 * Countdown with two uses: it stages the popup in (1,1), and it delays the switch to
	 * `gameRunning` after `resetHintTimer`; it is also saved and restored.
	 */
	private static int hintTimer = 0;
	/**
	 * Popup animation step from 0 to 3: the button appears at 1, text at 2, info lines at 3.
	 */
	private int popupStage = 0;
	private int popupOffset = 0;
	private int popupTargetY = 0;
	private int popupStep = 0;
	/**
	 * Layout values shared with other classes, computed once in the layout tick.
	 */
	public static int menuWidth = 0;
	public static int footerY = 0;
	public static int contentWidth = 0;
	private static int panelImageHeight = 0;
	private static int savedBandCenterY = 0;
	private static int savedBandY = 0;
	public static int bandSpace = 0;
	private int bandCenterY = 0;
	private int bandTopY = 0;
	private int bandBottomY = 0;
	public static int bandY = 0;
	private int altTopY = 0;
	public static int bandBottom = 0;
	private int textBaseY = 0;
	private int iconBaseY = 0;
	public static int lowerBandY = 0;
	private int iconAltY = 0;
	private int lowerTextY = 0;
	/**
	 * True when the screen is tall for its width, or is one of a few listed sizes; play then
	 * stacks three panels and draws the bar, and wide screens place the play band at the top.
	 */
	public static boolean narrowScreen = false;
	/**
	 * Horizontal offset added to most drawing; slides set it to the screen width, to 0 or to
	 * `slideTarget`.
	 */
	public static int screenOffsetX = 0;
	/**
	 * Pixels per tick for the betting-panel slide and target offset for exits; `showMenu` and
	 * `hideMenu` set them on first use.
	 */
	public static int slideSpeed = 0;
	public static int slideTarget = 0;
	/**
	 * Set while assets load or layouts are built; `update` does nothing while it is set, and
	 * screen (1,4) skips its text.
	 */
	private boolean busy = false;
	/**
	 * True once the delay after `resetHintTimer` has run out; the next slide then goes to popup
	 * screen (1,1), not play.
	 */
	public static boolean gameRunning = false;
	/**
	 * Set when a press lands in a scrollable area; the drag handler adds pointer movement to
	 * `scrollVelocity` only while it holds.
	 */
	private static boolean dragging = false;
	private static boolean hintShown = false;
	/**
	 * Slide flags: fadingOut marks an entry slide begun by `showMenu`, fadingIn an exit slide
	 * begun by `hideMenu`. While either is set, input is ignored and `update` only advances the
	 * slide.
	 */
	public static boolean fadingOut = false;
	public static boolean fadingIn = false;
	/**
	 * Milliseconds left in the current slide; a new slide can only start once it has reached zero.
	 */
	private static int fadeTimer = 0;
	private boolean wideLabels = false;
	/**
	 * Corner-button highlight timers: a hit sets them to 50 ms, and `update` clears the visible
	 * flags when they run out.
	 */
	private int leftHintTimer = 0;
	private static int rightHintTimer = 0;
	private boolean leftHintVisible = false;
	private static boolean rightHintVisible = false;
	/**
	 * Set by a language tap; `slotPressTimer` counts update ticks, not milliseconds, before the
	 * exit slide starts.
	 */
	private boolean slotPressed = false;
	private int slotPressTimer = 0;
	/**
	 * Requests other classes can raise; they are handled once, near the end of a play tick.
	 */
	public static boolean showMenuPending = false;
	public static boolean hideMenuPending = false;
	public static boolean bonusPending = false;
	private int pendingTimer = 0;
	/**
	 * Pause-menu button waiting on `pendingTimer`; -1 means none, and taps on the menu are ignored
	 * until it is back to -1.
	 */
	private int pendingButton = -1;
	private boolean pendingAction = false;
	/**
	 * Marks that the coming exit slide is a back move, so `updateFade` goes to the previous screen
	 * and does not act on the menu choice.
	 */
	private boolean backRequested = false;
	/**
	 * Exit countdown begun by `onPlayerAction`; it is set to 1 ms, so it expires on the next play
	 * tick.
	 */
	private int exitTimer = 0;
	private boolean exiting = false;
	private int popupTimer = 0;
	/**
	 * When set, play counts `popupTimer` down and then toggles the betting panel; `pressedFlag`
	 * sets it only while play is idle.
	 */
	public static boolean popupShown = false;
	public static boolean pressedFlag = false;

	/**
	 * The view must be ready before `update` runs; assets load lazily on the first tick in state
	 * 0.
	 */
	public GameScreen(GameView canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * One frame of logic: it returns at once while paused or busy, lets a slide take the whole
	 * tick, and otherwise runs the stage animations and the work of the current state. It ends
	 * with a repaint so each tick that does work is drawn.
	 */
	public final void update(long deltaTime)
	{
		/* Başlık adı:
		   - Tüm sahne için durum güncellemesini yapar
		*/

		if (canvas.isPaused())
		{
			return;
		}
		if (!busy)
		{
			// During a slide, no game logic runs; only the slide timer advances, so the screen
			// being left stays frozen.
			if (fadingOut || fadingIn)
			{
				updateFade(deltaTime);
				canvas.repaint();
				return;
			}
			// Stage blink timers: `visible` flips every 150 ms; `ready` stays false for 75 ms
			// after a flip and true for 300 ms.
			if (state == 1 && subState == 0 && stageController.active)
			{
				stageController.idleTime = (int) (stageController.idleTime - deltaTime);
				if (stageController.idleTime <= 0)
				{
					stageController.idleTime = 150;
					stageController.visible = !stageController.visible;
				}
				stageController.idleLimit = (int) (stageController.idleLimit - deltaTime);
				if (stageController.idleLimit <= 0)
				{
					if (stageController.ready)
					{
						stageController.idleLimit = 75;
					}
					else
					{
						stageController.idleLimit = 300;
					}
					stageController.ready = !stageController.ready;
				}
				// Counters, coins and the payout bar keep moving even while a stage waits or
				// completes, so the display never stalls.
				slotMachine.stepDisplayCounts();
				slotMachine.tickCoinMovement();
				slotMachine.tickPayoutBar();
				// A waiting stage snaps its scroll offset to 0, and a complete stage snaps it to
				// `slideTarget`; the tick then returns early, so play logic waits until the flag
				// clears.
				if (stageController.waiting || stageController.complete)
				{
					if (stageController.waiting)
					{
						if (stageController.scrollOffset != 0)
						{
							stageController.scrollOffset = 0;
						}
						if (stageController.scrollOffset == 0)
						{
							stageController.waiting = false;
						}
					}
					else if (stageController.complete)
					{
						if (stageController.scrollOffset != slideTarget)
						{
							stageController.scrollOffset = slideTarget;
						}
						if (stageController.scrollOffset == slideTarget)
						{
							stageController.complete = false;
							// The stage only advances below 25, and the new stage is activated
							// only if it is still below 24, so the last stages run without
							// activation.
							if (stageController.stage < 25)
							{
								stageController.nextStage();
								if (stageController.stage < 24)
								{
									stageController.activate();
								}
							}
						}
					}
					canvas.repaint();
					return;
				}
			}
			switch (state)
			{
				case 0:
					switch (subState)
					{
						case 0:
						{
							// Set so that `update` skips this tick; loading runs in one tick.
							busy = true;
							Assets.loadFonts(new int[] { 0, 1, 2, 3, 4 });
							fontSmall = Assets.fonts[0];
							fontMedium = Assets.fonts[1];
							fontLarge = Assets.fonts[2];
							fontXLarge = Assets.fonts[3];
							fontTiny = Assets.fonts[4];
							// The images and sprites arrays are indexed by these ids, so each
							// field below must use an id that appears in the load list.
							Assets.loadImages(
								new int[] {
									1, 2, 4, 6, 7, 8, 3, 10, 11, 12, 13,
									14, 15, 16, 28, 29, 30, 18, 19, 22, 23,
									24, 25, 20, 21, 26, 27, 17 });
							logoImage = Assets.images[1];
							panelTopImage = Assets.images[2];
							panelImage = Assets.images[4];
							barImage = Assets.images[3];
							frameImage = Assets.images[6];
							plateImage = Assets.images[7];
							shadowImage = Assets.images[8];
							selectedButtonImage = Assets.images[10];
							buttonImage = Assets.images[11];
							buttonSelectedImage = Assets.images[12];
							buttonAltImage = Assets.images[13];
							cornerImage = Assets.images[14];
							cornerAltImage = Assets.images[15];
							cornerRightImage = Assets.images[16];
							tierImage0 = Assets.images[28];
							tierImage1 = Assets.images[29];
							tierImage2 = Assets.images[30];
							image18 = Assets.images[18];
							image19 = Assets.images[19];
							image22 = Assets.images[22];
							image23 = Assets.images[23];
							image24 = Assets.images[24];
							image25 = Assets.images[25];
							image20 = Assets.images[20];
							image21 = Assets.images[21];
							image26 = Assets.images[26];
							image27 = Assets.images[27];
							image17 = Assets.images[17];
							Assets.loadSprites(
								new int[] {
									0, 1, 2, 3, 4, 5, 8, 13, 12, 14, 9, 10,
									11, 6, 7, 16, 15 });
							frameSprite = Assets.sprites[0];
							selectedFrameSprite = Assets.sprites[1];
							counterSprite = Assets.sprites[2];
							bodySprite = Assets.sprites[3];
							footerSprite = Assets.sprites[4];
							scrollArrowSprite = Assets.sprites[5];
							sprite8 = Assets.sprites[8];
							sprite13 = Assets.sprites[13];
							sprite12 = Assets.sprites[12];
							sprite14 = Assets.sprites[14];
							sprite9 = Assets.sprites[9];
							sprite10 = Assets.sprites[10];
							sprite11 = Assets.sprites[11];
							sprite7 = Assets.sprites[7];
							buttonSprite = Assets.sprites[16];
							sprite15 = Assets.sprites[15];
							// Layout needs the loaded image sizes, so it runs in (0,1) on the next
							// tick; `enterState` also starts an entry slide.
							enterState(0, 1);
							busy = false;
							break;
						}
						case 1:
						{
							busy = true;
							// A width/height ratio above 0.605 counts as wide: 240x320 gives 0.75,
							// so it is wide; 360x640 gives 0.5625, so it is narrow.
							if ((double) GameView.screenWidth / GameView.screenHeight > 0.605)
							{
								narrowScreen = false;
							}
							else
							{
								narrowScreen = true;
							}
							// These exact sizes are forced narrow even though their ratio would
							// make them wide.
							if (GameView.screenWidth == 352 && GameView.screenHeight == 416)
							{
								narrowScreen = true;
							}
							else if (GameView.screenWidth == 360 && GameView.screenHeight == 400)
							{
								narrowScreen = true;
							}
							else if (GameView.screenWidth == 480
									 && GameView.screenHeight >= 640
									 && GameView.screenHeight < 800)
							{
								narrowScreen = true;
							}
							menuWidth = panelImage.getWidth();
							footerY = GameView.screenHeight
									  - cornerImage.getHeight()
									  - (cornerImage.getHeight() >> 1);
							contentWidth = panelImage.getWidth();
							panelImageHeight = panelImage.getHeight();
							// The band center starts 1.25 bar heights down; a 40 px bar gives 50.
							// The size checks below add 1/4+1/8, 1/4 or 1/8 of a bar for some
							// resolutions.
							bandCenterY = barImage.getHeight() + (barImage.getHeight() >> 2);
							if (GameView.screenWidth == 480
								&& GameView.screenHeight >= 696
								&& GameView.screenHeight < 800)
							{
								bandCenterY += (barImage.getHeight() >> 2) + (barImage.getHeight() >> 3);
							}
							else if (GameView.screenWidth == 240
									 && GameView.screenHeight >= 260
									 && GameView.screenHeight < 310)
							{
								bandCenterY += barImage.getHeight() >> 2;
							}
							else if (GameView.screenWidth >= 360
									 && GameView.screenWidth <= 480
									 && GameView.screenHeight == 640)
							{
								bandCenterY += barImage.getHeight() >> 3;
							}
							// The upper and lower panels sit one panel height above and below the
							// center panel, so the three are stacked edge to edge.
							bandTopY = bandCenterY - panelImageHeight;
							bandBottomY = bandCenterY + panelImageHeight;
							// Narrow screens use the same three-band stack in play. Wide screens
							// start the play band at 0, so the upper panel is drawn off screen
							// above it.
							if (narrowScreen)
							{
								bandY = bandCenterY;
								altTopY = bandTopY;
								bandBottom = bandBottomY;
							}
							else
							{
								bandY = 0;
								altTopY = bandY - panelImageHeight;
								bandBottom = bandY + panelImageHeight;
							}
							// True only for screens smaller than each of 480x800, 360x640 and
							// 320x480. Wide ones lose one pixel at the bottom band, and those
							// under 220 px tall lose two more.
							if ((GameView.screenWidth < 480 || GameView.screenHeight < 800)
								&& (GameView.screenWidth < 360 || GameView.screenHeight < 640)
								&& (GameView.screenWidth < 320 || GameView.screenHeight < 480))
							{
								if (GameView.screenWidth >= 240 && GameView.screenHeight >= 320)
								{
									if (!narrowScreen)
									{
										bandBottom--;
									}
								}
								else
								{
									if (!narrowScreen)
									{
										bandBottom--;
									}
									if (GameView.screenHeight < 220)
									{
										bandCenterY--;
										bandBottomY -= 2;
										bandBottom -= 2;
									}
								}
							}
							// The saved copies are used below to offset the icon positions by half
							// the band center.
							savedBandCenterY = bandCenterY;
							savedBandY = bandY;
							// Height left under the lower band; its midpoint is `lowerTextY`,
							// where the popup info lines are drawn.
							bandSpace = GameView.screenHeight - bandBottom;
							textBaseY = bandCenterY + (panelImageHeight >> 1);
							iconBaseY = bandCenterY - (savedBandCenterY >> 1);
							lowerBandY = bandY + (panelImageHeight >> 1);
							iconAltY = bandY - (savedBandY >> 1);
							lowerTextY = bandBottom + (bandSpace >> 1);
							selectedButton = 0;
							// Two columns of language buttons: `gapX` splits the leftover width in
							// three. With width 200 and 60 px buttons, gapX is 26 and the columns
							// start at left+26 and left+112. Rows start two `gapY` below the band
							// top.
							int left = (GameView.screenWidth >> 1) - (contentWidth >> 1);
							int top = bandCenterY;
							int gapX = (contentWidth - (frameSprite.getWidth() << 1)) / 3;
							int gapY = (panelImageHeight - frameSprite.getHeight() * 3) / 6;
							int index = 0;
							for (int row = 0; row < 3; row++)
							{
								int y = top + (gapY << 1) + row * (frameSprite.getHeight() + gapY);
								buttonRects[index] = new Rect(left + gapX, y,
									frameSprite.getWidth(), frameSprite.getHeight());
								buttonRects[index + 1] = new Rect(
									left + (gapX << 1) + frameSprite.getWidth(), y,
									frameSprite.getWidth(), frameSprite.getHeight());
								index += 2;
							}
							// The text panel is inset by 1/16 + 1/32 of each size: 320 x 240
							// becomes 290 x 218.
							int areaWidth = contentWidth - (contentWidth >> 4) - (contentWidth >> 5);
							int areaHeight = panelImageHeight - (panelImageHeight >> 4) - (panelImageHeight >> 5);
							int textY = textBaseY - (areaHeight >> 1);
							int dialogY = lowerBandY - (areaHeight >> 1);
							textArea = new Rect((GameView.screenWidth >> 1) - (areaWidth >> 1),
								textY, areaWidth, areaHeight);
							dialogArea = new Rect((GameView.screenWidth >> 1) - (areaWidth >> 1),
								dialogY, areaWidth, areaHeight);
							int bodyWidth = contentWidth - (contentWidth >> 5);
							// Small screens make the body area 1/32 of a panel taller, and under
							// 220 px tall add another 1/32 and pin it to y=1.
							if ((GameView.screenWidth < 480 || GameView.screenHeight < 800)
								&& (GameView.screenWidth < 360 || GameView.screenHeight < 640)
								&& (GameView.screenWidth < 320 || GameView.screenHeight < 480))
							{
								if (GameView.screenWidth >= 240 && GameView.screenHeight >= 320)
								{
									areaHeight += panelImageHeight >> 5;
								}
								else
								{
									areaHeight += panelImageHeight >> 5;
									if (GameView.screenHeight < 220)
									{
										dialogY = 1;
										areaHeight += panelImageHeight >> 5;
									}
								}
							}
							bodyArea = new Rect((GameView.screenWidth >> 1) - (bodyWidth >> 1),
								dialogY, bodyWidth, areaHeight);
							int margin = contentWidth >> 5;
							int titleHeight = fontSmall.getHeight() + (fontSmall.getHeight() >> 2);
							int footerWidth = bodyWidth - margin;
							// The footer fills the body height minus a title line (1.25 small-font
							// heights) and the margin; it is aligned two thirds of a margin above
							// the body bottom.
							int footerHeight = areaHeight - (margin + titleHeight);
							int footerTop = bodyArea.bottom() - (margin - margin / 3) - footerHeight;
							footerArea = new Rect((GameView.screenWidth >> 1) - (footerWidth >> 1),
								footerTop, footerWidth, footerHeight);
							// The corner buttons are inset by half the space beside the panel,
							// plus a quarter of the corner width, and by 1/8 of its height
							// vertically.
							cornerX = (GameView.screenWidth - panelImage.getWidth()
									   + (cornerImage.getWidth() >> 2)) >> 1;
							cornerY = cornerImage.getHeight() >> 3;
							enterState(0, 2);
							busy = false;
							break;
						}
						// Timed intro screens count down, then slide out; `updateFade` then moves
						// on to the next startup screen.
						case 2:
						case 5:
							if (introTimer > 0)
							{
								introTimer = (int) (introTimer - deltaTime);
								break;
							}
							hideMenu();
							break;
						// `slotPressTimer` is 1 after a tap, so the exit begins one tick later,
						// and the pressed frame is drawn first.
						case 3:
							if (slotPressed)
							{
								if (slotPressTimer > 0)
								{
									slotPressTimer--;
								}
								else
								{
									hideMenu();
								}
							}
							break;
						default:
							break;
					}
					break;
				case 1:
					// Flash timers run on every state-1 screen, so flashes continue behind the
					// menus.
					slotMachine.tickFlashes(deltaTime);
					switch (subState)
					{
						case 0:
							// Set by `onPlayerAction`: once the timer expires, `backRequested`
							// makes `updateFade` open the pause menu with its music.
							if (exiting)
							{
								exitTimer = (int) (exitTimer - deltaTime);
								if (exitTimer <= 0)
								{
									exiting = false;
									focusedIndex = 0;
									backRequested = true;
									hideMenu();
								}
							}
							else if (popupShown)
							{
								popupTimer = (int) (popupTimer - deltaTime);
								if (popupTimer <= 0)
								{
									popupShown = false;
									bettingPanel.toggle();
								}
							}
							else if (stageController.active)
							{
								slotMachine.updateButtons();
								stageController.update(deltaTime);
								slotMachine.tickCoinDrop(deltaTime);
								if (slotMachine.payoutRunning)
								{
									slotMachine.tickWinFlash(deltaTime);
								}
							}
							else
							{
								// Normal play is suspended while the betting panel is armed, but
								// counters and the slides below still run.
								if (!bettingPanel.confirmArmed)
								{
									slotMachine.updateButtons();
									// After `resetHintTimer` the countdown runs; when it expires
									// the screen enters `gameRunning` and slides to the popup. The
									// raise distance is h - h/4 - h/16, so a 64 px button gives
									// 44, covered in 16 px steps.
									if (hintShown)
									{
										if (hintTimer > 0
											&& (hintTimer = (int) (hintTimer - deltaTime)) <= 0)
										{
											hintTimer = 0;
											if (!gameRunning)
											{
												gameRunning = true;
												popupTargetY = buttonSprite.getHeight()
															   - (buttonSprite.getHeight() >> 2)
															   - (buttonSprite.getHeight() >> 4);
												popupStep = buttonSprite.getHeight() >> 2;
												popupOffset = 0;
												popupStage = 0;
												hideMenu();
											}
										}
									}
									else if (!gameRunning)
									{
										slotMachine.tickBetRepeat(deltaTime);
										slotMachine.tickPendingDeal(deltaTime);
										slotMachine.tickCoinDrop(deltaTime);
										if (!slotMachine.payoutRunning)
										{
											slotMachine.tickBlink(deltaTime);
											slotMachine.tickAutoHold(deltaTime);
										}
									}
									// Phase 0 only flashes wins, phase 1 also counts the payout
									// down, and phase 2 runs the round by `subPhase` unless the
									// round is locked.
									switch (slotMachine.phase)
									{
										case 0:
											slotMachine.tickWinFlash(deltaTime);
											break;
										case 1:
											slotMachine.tickPayoutCountdown(deltaTime);
											slotMachine.tickWinFlash(deltaTime);
											break;
										case 2:
											if (!slotMachine.roundLocked)
											{
												slotMachine.tickPayoutCountdown(deltaTime);
												switch (slotMachine.subPhase)
												{
													case 0:
														slotMachine.tickSpinStart(deltaTime);
														break;
													case 1:
														slotMachine.tickSpinDelay(deltaTime);
														break;
													case 2:
														slotMachine.tickBonusCountdown(deltaTime);
														break;
													case 3:
														slotMachine.tickWinFlash(deltaTime);
														break;
													case 4:
														// Sub-phase 4 counts down a remaining win first; the
														// countdown end only runs once `winAmount` is 0.
														if (slotMachine.winAmount > 0)
														{
															slotMachine.tickBonusCountdown(deltaTime);
															break;
														}
														if (slotMachine.countdownPending)
														{
															slotMachine.tickCountdownEnd(deltaTime);
														}
														break;
													case 5:
														slotMachine.tickGamble(deltaTime);
														break;
													// The bonus board updates itself here;
													// `bonusPending` is cleared here and passed once to
													// `updateFade`.
													case 6:
														bonusBoard.update(deltaTime);
														if (bonusPending)
														{
															bonusPending = false;
															updateFade(deltaTime);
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
								slotMachine.stepDisplayCounts();
								slotMachine.tickCoinMovement();
								slotMachine.tickPayoutBar();
								// A press only opens the popup when nothing else is running: no
								// pending hint, no stage, no bonus board, phase 0 and no popup
								// already shown.
								if (pressedFlag)
								{
									pressedFlag = false;
									if (!gameRunning
										&& !stageController.active
										&& !bonusBoard.showing
										&& slotMachine.phase == 0
										&& !popupShown)
									{
										popupTimer = 1;
										popupShown = true;
									}
								}
								// Deferred show/hide requests are handled after the ticks, so a
								// slide begins with the state this tick produced.
								if (showMenuPending)
								{
									showMenuPending = false;
									showMenu();
								}
								if (hideMenuPending)
								{
									hideMenuPending = false;
									hideMenu();
								}
							}
							// betting panel slides in or out
							if (bettingPanel.sliding)
							{
								// When armed, the offset moves back toward 0; otherwise it moves
								// toward `slideTarget`. Width 240 gives speed 120 and target -320,
								// so it reaches -120, -240, then -360 clamped to -320 in three
								// ticks, then shows the machine and queues an entry slide.
								if (bettingPanel.confirmArmed)
								{
									if (screenOffsetX != 0 && (screenOffsetX -= slideSpeed) < 0)
									{
										screenOffsetX = 0;
									}
								}
								else if (screenOffsetX != slideTarget)
								{
									if ((screenOffsetX -= slideSpeed) < slideTarget)
									{
										screenOffsetX = slideTarget;
									}
									if (screenOffsetX == slideTarget)
									{
										bettingPanel.sliding = false;
										slotMachine.machineVisible = true;
										showMenuPending = true;
									}
								}
							}
							// inertial scrolling of the betting panel
							if (bettingPanel.confirmArmed)
							{
								// Upward fling: each tick moves by the speed, then friction h/64
								// is added. For h=320 the speed goes -12, -7, -2, then +3, which
								// is cut to 0. Hitting 0 or an active drag also stops it, since
								// drags feed fresh speed.
								if (scrollVelocity < 0)
								{
									if (bettingPanel.scrollPos > 0)
									{
										bettingPanel.scrollPos += scrollVelocity;
										if (bettingPanel.scrollPos <= 0)
										{
											bettingPanel.scrollPos = 0;
											scrollVelocity = 0;
										}
										else if (dragging
												 || (scrollVelocity += GameView.screenHeight >> 6) > 0)
										{
											scrollVelocity = 0;
										}
									}
									else
									{
										scrollVelocity = 0;
									}
								}
								// Downward fling mirrors the upward one: it stops at `scrollMax`,
								// and the `break` keeps the speed only while it is still
								// non-negative after friction.
								if (scrollVelocity > 0)
								{
									if (bettingPanel.scrollPos < bettingPanel.scrollMax)
									{
										bettingPanel.scrollPos += scrollVelocity;
										if (bettingPanel.scrollPos >= bettingPanel.scrollMax)
										{
											bettingPanel.scrollPos = bettingPanel.scrollMax;
										}
										else if (!dragging
												 && (scrollVelocity -= GameView.screenHeight >> 6) >= 0)
										{
											break;
										}
									}
									scrollVelocity = 0;
								}
							}
							break;
						case 1:
							// Popup staging: stage 1 lasts 250 ms and stages 2 and 3 follow 125 ms
							// apart; `popupOffset` climbs only during stage 1, until it reaches
							// its target.
							if (popupStage < 3)
							{
								if ((hintTimer = (int) (hintTimer - deltaTime)) <= 0)
								{
									hintTimer = 125;
									popupStage++;
									if (popupStage == 1)
									{
										hintTimer = 250;
									}
								}
								if (popupStage == 1 && hintTimer < 250 && popupOffset != popupTargetY)
								{
									popupOffset += popupStep;
									if (popupOffset > popupTargetY)
									{
										popupOffset = popupTargetY;
									}
								}
							}
							slotMachine.stepDisplayCounts();
							break;
						case 2:
							// A menu press waits `pendingTimer` ticks (2) so its pressed image is
							// drawn, then acts; `pendingButton` returns to -1 one tick later,
							// which re-enables taps.
							if (pendingTimer > 0)
							{
								pendingTimer--;
								if (pendingTimer <= 0)
								{
									switch (pendingButton)
									{
										case 0:
											hideMenu();
											break;
										// The sound entry toggles and saves at once without
										// leaving the menu; the other entries slide out, and
										// `updateFade` acts on `focusedIndex`.
										case 1:
											SaveData.soundOn = !SaveData.soundOn;
											SaveData.save();
											if (SaveData.soundOn)
											{
												enableSound();
												GameView.renderer.stop();
												GameView.renderer.play(0, -1);
												break;
											}
											disableSound();
											break;
										case 2:
											hideMenu();
											break;
										case 3:
											hideMenu();
											break;
										case 4:
											hideMenu();
											break;
										default:
											break;
									}
								}
								break;
							}
							if (pendingButton != -1)
							{
								pendingButton = -1;
							}
							break;
						case 4:
							// Screen (1,4) uses the same friction scroll as the betting panel, but
							// on `scrollPos`/`scrollMax`.
							if (scrollVelocity < 0)
							{
								if (scrollPos > 0)
								{
									scrollPos += scrollVelocity;
									if (scrollPos <= 0)
									{
										scrollPos = 0;
										scrollVelocity = 0;
									}
									else if (dragging
											 || (scrollVelocity += GameView.screenHeight >> 6) > 0)
									{
										scrollVelocity = 0;
									}
								}
								else
								{
									scrollVelocity = 0;
								}
							}
							if (scrollVelocity > 0)
							{
								if (scrollPos < scrollMax)
								{
									scrollPos += scrollVelocity;
									if (scrollPos >= scrollMax)
									{
										scrollPos = scrollMax;
									}
									else if (!dragging
											 && (scrollVelocity -= GameView.screenHeight >> 6) >= 0)
									{
										break;
									}
								}
								scrollVelocity = 0;
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			// Corner highlights end 50 ms after the press that set them.
			if (leftHintVisible)
			{
				leftHintTimer = (int) (leftHintTimer - deltaTime);
				if (leftHintTimer <= 0)
				{
					leftHintVisible = false;
				}
			}
			if (rightHintVisible && (rightHintTimer = (int) (rightHintTimer - deltaTime)) <= 0)
			{
				rightHintVisible = false;
			}
			canvas.repaint();
		}
	}

	/**
	 * Starts a 125 ms countdown that `update` runs during play; when it lapses and the game is not
	 * yet running, play slides to popup screen (1,1).
	 */
	public static void resetHintTimer()
	{
		/* Başlık adı:
		   - İpucu zamanlayıcısını başlatır
		*/

		hintTimer = 125;
		hintShown = true;
	}

	/**
	 * Draws in three passes: the background panels, then the current screen shifted by
	 * `screenOffsetX`, then the corner buttons for that screen. Anchor 17 is HCENTER|TOP and 20 is
	 * TOP|LEFT.
	 */
	public final void paint(Graphics g)
	{
		/* Başlık adı:
		   - Ekranı durum akışına göre çizer
		*/

		if (panelImage != null)
		{
			g.setColor(0);
			g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
			// Nothing but black is drawn during the loading and layout screens (0,0) and (0,1).
			if (state != 0 || subState != 0 && subState != 1)
			{
				boolean bIsGamePlay = false;
				// Play and its popup use the play bands (`bandY`, `bandBottom`); all other screens
				// use the centered three-band stack.
				if (state == 1 && (subState == 0 || subState == 1))
				{
					bIsGamePlay = true;
				}
				if (bIsGamePlay)
				{
					if (narrowScreen)
					{
						g.drawImage(panelImage, GameView.screenWidth >> 1, altTopY, 17);
					}
					g.drawImage(panelImage, GameView.screenWidth >> 1, bandY, 17);
					g.drawImage(panelImage, GameView.screenWidth >> 1, bandBottom, 17);
					if (narrowScreen)
					{
						int y = iconAltY - (barImage.getHeight() >> 1) - (barImage.getHeight() >> 5);
						g.drawImage(barImage, GameView.screenWidth >> 1, y, 17);
					}
				}
				else
				{
					g.drawImage(panelImage, GameView.screenWidth >> 1, bandTopY, 17);
					g.drawImage(panelImage, GameView.screenWidth >> 1, bandCenterY, 17);
					g.drawImage(panelImage, GameView.screenWidth >> 1, bandBottomY, 17);
					if (state != 0)
					{
						int y = iconBaseY - (barImage.getHeight() >> 1) - (barImage.getHeight() >> 5);
						g.drawImage(barImage, GameView.screenWidth >> 1, y, 17);
					}
				}
			}
		}
		switch (state)
		{
			case 0:
				switch (subState)
				{
					case 2:
					{
						int y = textBaseY - (panelTopImage.getHeight() >> 1);
						g.drawImage(panelTopImage, screenOffsetX + (GameView.screenWidth >> 1), y, 17);
						break;
					}
					// The tapped language button shows the selected-frame sprite until the exit
					// slide starts.
					case 3:
						for (int i = 0; i < 6; i++)
						{
							if (slotPressed && i == selectedButton)
							{
								selectedFrameSprite.setFrame(GameConstants.languageFrames[i]);
								selectedFrameSprite.setPosition(screenOffsetX + buttonRects[i].x, buttonRects[i].y);
								selectedFrameSprite.paint(g);
							}
							else
							{
								frameSprite.setFrame(GameConstants.languageFrames[i]);
								frameSprite.setPosition(screenOffsetX + buttonRects[i].x, buttonRects[i].y);
								frameSprite.paint(g);
							}
						}
						break;
					case 4:
					{
						paintBackground(g);
						// Lines are measured with the medium font and centered as a block on
						// `textBaseY`.
						int textHeight = fontMedium.getHeight() * textBox.getLineCount();
						int y = textBaseY - (textHeight >> 1);
						if (textBox.getLineCount() > 0)
						{
							for (int i = 0; i < textBox.getLineCount(); i++)
							{
								fontMedium.draw(g, textBox.getLine(i).toCharArray(),
									screenOffsetX + (GameView.screenWidth >> 1), y, 17);
								y += fontMedium.getHeight();
							}
						}
						break;
					}
					case 5:
					{
						int y = textBaseY - (logoImage.getHeight() >> 1);
						g.drawImage(logoImage, GameView.screenWidth >> 1, y, 17);
						break;
					}
					default:
						break;
				}
				break;
			case 1:
				// The slot machine is drawn first in play, so stage panels, banners and overlays
				// go on top.
				if (subState == 0 && slotMachine.machineVisible)
				{
					slotMachine.drawScreen(g);
				}
				switch (subState)
				{
					case 0:
						// The scroll offset of the stage controller is added to the slide offset,
						// so stage content can move apart from the machine.
						if (stageController.active)
						{
							int x = screenOffsetX + stageController.scrollOffset + (GameView.screenWidth >> 1);
							int centerY = footerArea.centerY();
							switch (stageController.stage)
							{
								case 1:
									drawLabeledPanel(g, panelText, true, false);
									if (textBox != null)
									{
										g.drawImage(logoImage, x, centerY - (logoImage.getHeight() >> 1), 17);
									}
									break;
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
									drawLabeledPanel(g, panelText, true, false);
									if (textBox != null)
									{
										int y = centerY - (textBox.getHeight() >> 1);
										if (textBox.getLineCount() > 0)
										{
											for (int i = 0; i < textBox.getLineCount(); i++)
											{
												fontMedium.draw(g, textBox.getLine(i).toCharArray(), x,
													y + i * fontMedium.getHeight(), 17);
											}
										}
									}
									break;
								default:
									break;
							}
							// A second switch adds stage hints and arrows; some stages (6, 9, 12,
							// 20, 21, 23) show only an arrow, without a panel.
							switch (stageController.stage)
							{
								case 2:
									StageController.drawHint(g, 4);
									break;
								case 3:
								case 4:
								case 5:
									StageController.drawHint(g, 1);
									StageController.drawArrow(g, 1, true, false);
									break;
								case 6:
									StageController.drawArrow(g, 1, false, true);
									break;
								case 7:
								case 8:
									StageController.drawHint(g, 2);
									StageController.drawArrow(g, 2, true, false);
									break;
								case 9:
									StageController.drawArrow(g, 2, false, true);
									break;
								case 10:
									StageController.drawHint(g, 3);
									break;
								case 11:
									StageController.drawArrow(g, 5, true, false);
									break;
								case 12:
									StageController.drawArrow(g, 5, true, false);
									break;
								case 17:
									StageController.drawHint(g, 0);
									break;
								case 18:
									StageController.drawArrow(g, 0, true, false);
									break;
								case 19:
									StageController.drawArrow(g, 4, true, false);
									break;
								case 20:
									StageController.drawArrow(g, 4, false, true);
									break;
								case 21:
									StageController.drawArrow(g, 0, false, true);
									break;
								case 22:
									StageController.drawHint(g, 0);
									StageController.drawArrow(g, 3, true, false);
									break;
								case 23:
									StageController.drawArrow(g, 3, false, true);
									break;
								default:
									break;
							}
						}
						// The betting panel or bonus board replaces the machine only while the
						// machine is hidden.
						if (!slotMachine.machineVisible)
						{
							if (bettingPanel.sliding)
							{
								bettingPanel.draw(g);
							}
							else if (bonusBoard.showing)
							{
								bonusBoard.draw(g);
							}
						}
						// The win banner is centered by hand with a TOP|LEFT anchor, at
						// `tierImageY`; only tiers 0 to 2 have images.
						if (slotMachine.winBannerActive)
						{
							if (slotMachine.winBannerVisible)
							{
								int x = screenOffsetX + stageController.scrollOffset + (GameView.screenWidth >> 1);
								int y = slotMachine.tierImageY;
								if (slotMachine.winTier == 0)
								{
									g.drawImage(tierImage0, x - (tierImage0.getWidth() >> 1),
										y - (tierImage0.getHeight() >> 1), 20);
								}
								else if (slotMachine.winTier == 1)
								{
									g.drawImage(tierImage1, x - (tierImage1.getWidth() >> 1),
										y - (tierImage1.getHeight() >> 1), 20);
								}
								else if (slotMachine.winTier == 2)
								{
									g.drawImage(tierImage2, x - (tierImage2.getWidth() >> 1),
										y - (tierImage2.getHeight() >> 1), 20);
								}
							}
						}
						break;
					case 1:
					{
						int x = screenOffsetX + (GameView.screenWidth >> 1);
						int baseY = lowerBandY;
						// The popup button is drawn twice: frame 5 as a base, then frame 0 raised
						// by `popupOffset`, which makes it appear to pop up.
						ImageDrawer.drawPanel(g, footerSprite, dialogArea);
						int titleY = baseY - (buttonSprite.getHeight() << 1) + (buttonSprite.getHeight() >> 2);
						if (GameView.screenWidth < 240 || GameView.screenHeight < 320)
						{
							titleY += fontMedium.getHeight() >> 1;
						}
						fontMedium.draw(g, titleText.toCharArray(), x, titleY, 17);
						if (popupStage >= 2)
						{
							int y = baseY + buttonSprite.getHeight();
							fontMedium.draw(g, textBox.getLine(0).toCharArray(), x, y, 17);
							fontMedium.draw(g, textBox.getLine(1).toCharArray(), x, y + fontMedium.getHeight(), 17);
							if (textBox.getLineCount() > 2)
							{
								fontMedium.draw(g, textBox.getLine(2).toCharArray(), x,
									y + (fontMedium.getHeight() << 1), 17);
							}
						}
						if (popupStage >= 1)
						{
							int y = baseY + (buttonSprite.getHeight() >> 3);
							buttonSprite.setFrame(5);
							buttonSprite.setPosition(x - (buttonSprite.getWidth() >> 1),
								y - (buttonSprite.getHeight() >> 1));
							buttonSprite.paint(g);
							buttonSprite.setFrame(0);
							buttonSprite.setPosition(x - (buttonSprite.getWidth() >> 1),
								y - (buttonSprite.getHeight() >> 1) - popupOffset);
							buttonSprite.paint(g);
						}
						if (popupStage >= 3)
						{
							int y = lowerTextY - fontLarge.getHeight();
							fontLarge.draw(g, infoLineA.toCharArray(), x, y, 17);
							fontLarge.draw(g, infoLineB.toCharArray(), x, y + fontLarge.getHeight(), 17);
						}
						break;
					}
					case 2:
						// A button shows its pressed image and the medium font only while it is
						// both focused and pending; German, French and Spanish use the wider
						// button images.
						for (int i = 0; i < menuRects.length; i++)
						{
							if (i == focusedIndex && i == pendingButton)
							{
								if (wideLabels)
								{
									g.drawImage(buttonSelectedImage, screenOffsetX + menuRects[i].x,
										menuRects[i].y, 20);
								}
								else
								{
									g.drawImage(selectedButtonImage, screenOffsetX + menuRects[i].x,
										menuRects[i].y, 20);
								}
							}
							else if (wideLabels)
							{
								g.drawImage(buttonAltImage, screenOffsetX + menuRects[i].x, menuRects[i].y, 20);
							}
							else
							{
								g.drawImage(buttonImage, screenOffsetX + menuRects[i].x, menuRects[i].y, 20);
							}
							int x = screenOffsetX + menuRects[i].centerX();
							int y = menuRects[i].centerY() - (fontSmall.getHeight() >> 1);
							if (i == focusedIndex && i == pendingButton)
							{
								fontMedium.draw(g, menuTexts[i].toCharArray(), x, y, 17);
							}
							else
							{
								fontSmall.draw(g, menuTexts[i].toCharArray(), x, y, 17);
							}
						}
						break;
					case 3:
					case 6:
					{
						paintBackground(g);
						int textHeight = fontMedium.getHeight() * textBox.getLineCount();
						int y = textBaseY - (textHeight >> 1);
						if (textBox.getLineCount() > 0)
						{
							for (int i = 0; i < textBox.getLineCount(); i++)
							{
								fontMedium.draw(g, textBox.getLine(i).toCharArray(),
									screenOffsetX + (GameView.screenWidth >> 1), y, 17);
								y += fontMedium.getHeight();
							}
						}
						break;
					}
					case 4:
						paintBackground(g);
						if (!busy)
						{
							// The clip limits text to the scroll view; a line is drawn only if it
							// lies fully inside `textArea`, and the clip is reset before the
							// arrows.
							g.setClip(0, scrollClipY, GameView.screenWidth, scrollViewHeight);
							int lineOffset = fontMedium.getHeight() >> 1;
							if (textBox != null)
							{
								for (int i = 0; i < textBox.getLineCount(); i++)
								{
									int y = scrollClipY + i * fontMedium.getHeight() - scrollPos + lineOffset;
									if (y > textArea.y && y + fontMedium.getHeight() < textArea.bottom())
									{
										fontMedium.draw(g, textBox.getLine(i).toCharArray(),
											screenOffsetX + (GameView.screenWidth >> 1), y, 17);
									}
								}
							}
							g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
							// Each arrow appears only while scrolling in its direction is still
							// possible; with `scrollMax` at or below 0, neither appears.
							if (scrollPos > 0)
							{
								scrollArrowSprite.setFrame(2);
								scrollArrowSprite.setPosition(screenOffsetX + scrollRects[0].x, scrollRects[0].y);
								scrollArrowSprite.paint(g);
							}
							if (scrollPos < scrollMax)
							{
								scrollArrowSprite.setFrame(3);
								scrollArrowSprite.setPosition(screenOffsetX + scrollRects[1].x, scrollRects[1].y);
								scrollArrowSprite.paint(g);
							}
						}
						break;
					case 5:
						if (textBox != null)
						{
							// The image and two text lines are spaced by `dialogSpacing` around
							// the text-area center; each line is centered by its measured width.
							int imageY = textArea.centerY() - (dialogSpacing >> 1);
							g.drawImage(panelTopImage,
								screenOffsetX + textArea.centerX() - (panelTopImage.getWidth() >> 1),
								imageY, 20);
							int nameY = textArea.centerY() + (dialogSpacing >> 1) - (fontSmall.getHeight() << 1);
							String string = textBox.getLine(0);
							fontSmall.draw(g, string.toCharArray(),
								screenOffsetX + (GameView.screenWidth >> 1)
								- (fontSmall.getTextWidth(string.toCharArray()) >> 1),
								nameY, 20);
							int versionY = nameY + (fontSmall.getHeight() + (fontSmall.getHeight() >> 2));
							String string2 = textBox.getLine(1);
							fontLarge.draw(g, string2.toCharArray(),
								screenOffsetX + (GameView.screenWidth >> 1)
								- (fontLarge.getTextWidth(string2.toCharArray()) >> 1),
								versionY, 20);
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// Third pass: the corner buttons that suit each screen, drawn last so they stay above the
		// content.
		switch (state)
		{
			case 0:
				switch (subState)
				{
					case 3:
						return;
					case 4:
						paintHud(g);
						paintOverlay(g);
						return;
					default:
						return;
				}
			case 1:
				switch (subState)
				{
					case 0:
						if (bettingPanel.sliding)
						{
							if (bettingPanel.confirmArmed)
							{
								paintOverlay(g);
								return;
							}
							return;
						}
						// The left corner appears during text-panel stages only when no bonus,
						// auto spin or pending hint is active.
						if (!slotMachine.bonusActive && !slotMachine.autoSpin && !hintShown && stageController.active)
						{
							switch (stageController.stage)
							{
								case 1:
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
									paintHud(g);
									break;
								default:
									break;
							}
						}
						if (!gameRunning && bonusBoard.showing)
						{
							paintOverlay(g);
							return;
						}
						return;
					case 1:
						if (gameRunning)
						{
							paintHud(g);
						}
						return;
					case 2:
						paintOverlay(g);
						return;
					case 3:
					case 6:
						paintHud(g);
						paintOverlay(g);
						return;
					case 4:
					case 5:
						paintOverlay(g);
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	/**
	 * Bottom-left corner button: the pressed image while its highlight timer runs, otherwise the
	 * alternate image, with icon frame 9 centered on it.
	 */
	private void paintHud(Graphics g)
	{
		/* Başlık adı:
		   - Sol alt köşe düğmesini çizer
		*/

		if (leftHintVisible)
		{
			g.drawImage(cornerImage, cornerX,
				GameView.screenHeight - cornerImage.getHeight() - cornerY, 20);
		}
		else
		{
			g.drawImage(cornerAltImage, cornerX,
				GameView.screenHeight - cornerAltImage.getHeight() - cornerY, 20);
		}
		counterSprite.setFrame(9);
		counterSprite.setPosition(
			cornerX + (cornerImage.getWidth() >> 1) - (counterSprite.getWidth() >> 1),
			GameView.screenHeight - (cornerImage.getHeight() >> 1)
			- (counterSprite.getHeight() >> 1) - cornerY);
		counterSprite.paint(g);
	}

	/**
	 * Bottom-right corner: its icon frame depends on the screen; in play, when the betting panel
	 * is not sliding, it draws `cornerRightImage` and no icon.
	 */
	private void paintOverlay(Graphics graphics)
	{
		/* Başlık adı:
		   - Sağ alt köşe düğmesini veya oyun içi sağ paneli çizer
		*/

		boolean bIsRight = true;
		switch (state)
		{
			case 0:
				counterSprite.setFrame(5);
				break;
			case 1:
				if (subState == 0)
				{
					if (!bettingPanel.sliding)
					{
						bIsRight = false;
						int iRightPanelXOffset = cornerX >> 2;
						int iRightPanelYOffset = cornerY >> 1;
						// On small screens no wider than 176 px, the right panel moves one pixel
						// further right.
						if ((GameView.screenWidth < 240 || GameView.screenHeight < 320)
							&& GameView.screenWidth <= 176)
						{
							iRightPanelXOffset--;
						}
						int iRightPanelXPos = GameView.screenWidth - cornerRightImage.getWidth() - iRightPanelXOffset;
						graphics.drawImage(cornerRightImage, iRightPanelXPos,
							GameView.screenHeight - cornerRightImage.getHeight() - iRightPanelYOffset, 20);
						break;
					}
				}
				else
				{
					if (subState == 2)
					{
						counterSprite.setFrame(10);
						break;
					}
					if (subState == 6 || subState == 1 || subState == 3)
					{
						counterSprite.setFrame(5);
						break;
					}
				}
				counterSprite.setFrame(6);
				break;
			default:
				break;
		}
		if (bIsRight)
		{
			if (rightHintVisible)
			{
				graphics.drawImage(cornerImage,
					GameView.screenWidth - cornerImage.getWidth() - cornerX,
					GameView.screenHeight - cornerImage.getHeight() - cornerY, 20);
			}
			else
			{
				graphics.drawImage(cornerAltImage,
					GameView.screenWidth - cornerAltImage.getWidth() - cornerX,
					GameView.screenHeight - cornerAltImage.getHeight() - cornerY, 20);
			}
			counterSprite.setPosition(
				GameView.screenWidth - cornerImage.getWidth() - cornerX
				+ (cornerImage.getWidth() >> 1) - (counterSprite.getWidth() >> 1),
				GameView.screenHeight - (cornerImage.getHeight() >> 1)
				- (counterSprite.getHeight() >> 1) - cornerY);
			counterSprite.paint(graphics);
		}
	}

	/**
	 * Starts an entry slide unless one is already running: content is held at the right edge for
	 * 50 ms, then `updateFade` snaps it to 0. It also clears all 9 line flashes.
	 */
	private static void showMenu()
	{
		/* Başlık adı:
		   - Ekranı sağdan içeri kaydırma geçişini başlatır
		*/

		if (fadeTimer <= 0)
		{
			if (slideSpeed == 0)
			{
				slideSpeed = GameView.screenWidth >> 1;
			}
			if (slideTarget == 0)
			{
				slideTarget = -(GameView.screenWidth + GameView.screenWidth / 3);
			}
			fadeTimer = 50;
			fadingOut = true;
			fadingIn = false;
			screenOffsetX = GameView.screenWidth;
			for (int i = 0; i < 9; i++)
			{
				slotMachine.lineFlashTimers[i] = 0;
				slotMachine.lineFlashOn[i] = false;
			}
		}
	}

	/**
	 * Starts an exit slide unless one is running; the offset stays put until the 50 ms end, when
	 * `updateFade` moves it to `slideTarget` and picks the next screen.
	 */
	private static void hideMenu()
	{
		/* Başlık adı:
		   - Ekranı dışarı kaydırma geçişini başlatır
		*/

		if (fadeTimer <= 0)
		{
			if (slideSpeed == 0)
			{
				slideSpeed = GameView.screenWidth >> 1;
			}
			fadeTimer = 50;
			fadingOut = false;
			fadingIn = true;
		}
	}

	/**
	 * Ends slides: an entry slide just settles at offset 0, while an exit slide picks the next
	 * screen from `state`, `subState` and the pending flags. `enterState` then begins a new entry
	 * slide, which works because `fadeTimer` is already at or below 0.
	 */
	private void updateFade(long deltaTime)
	{
		/* Başlık adı:
		   - Kaydırma geçişini günceller
		   - Geçiş bittiğinde ilgili ekrana geçiş yapar
		*/

		if (fadingOut)
		{
			if ((fadeTimer = (int) (fadeTimer - deltaTime)) <= 0)
			{
				screenOffsetX = 0;
				fadingOut = false;
				return;
			}
		}
		else if (fadingIn && (fadeTimer = (int) (fadeTimer - deltaTime)) <= 0)
		{
			screenOffsetX = slideTarget;
			fadingIn = false;
			if (state == 0)
			{
				// Startup moves (0,2) → (0,3) → (0,4) → (0,5), one screen per exit slide.
				if (subState == 2)
				{
					enterState(0, 3);
					return;
				}
				if (subState == 3)
				{
					enterState(0, 4);
					return;
				}
				if (subState == 4)
				{
					enterState(0, 5);
					return;
				}
				if (subState == 5)
				{
					busy = true;
					// After the logo, the language sprites are released and the play layout is
					// built in one busy tick.
					Assets.releaseSprites(new int[] { 0, 1 });
					frameSprite = null;
					selectedFrameSprite = null;
					System.gc();
					int centerY = textBaseY;
					textAreaBottom = textArea.height;
					// Each arrow gets 1.5 arrow heights. With textArea height 200 and 20 px
					// arrows, the view is 200 - 60 = 140 px high, starts 70 above the center, and
					// each arrow is centered in its 30 px band.
					int arrowSpace = scrollArrowSprite.getHeight() + (scrollArrowSprite.getHeight() >> 1);
					scrollViewHeight = textAreaBottom - (arrowSpace << 1);
					scrollClipY = centerY - (scrollViewHeight >> 1);
					int upY = centerY - (scrollViewHeight >> 1) - (arrowSpace >> 1)
							  - (scrollArrowSprite.getHeight() >> 1);
					int downY = centerY + (scrollViewHeight >> 1) + (arrowSpace >> 1)
								- (scrollArrowSprite.getHeight() >> 1);
					scrollRects[0] = new Rect(
						(GameView.screenWidth >> 1) - (scrollArrowSprite.getWidth() >> 1), upY,
						scrollArrowSprite.getWidth(), scrollArrowSprite.getHeight());
					scrollRects[1] = new Rect(
						(GameView.screenWidth >> 1) - (scrollArrowSprite.getWidth() >> 1), downY,
						scrollArrowSprite.getWidth(), scrollArrowSprite.getHeight());
					dialogSpacing = panelTopImage.getHeight() + (fontSmall.getHeight() << 2);
					bonusBoard.newRound();
					bettingPanel.layout();
					slotMachine.layout();
					wideLabels = false;
					// Language codes de, fr and es switch the menu to the wider button images.
					if (Assets.language.compareTo("de") == 0
						|| Assets.language.compareTo("fr") == 0
						|| Assets.language.compareTo("es") == 0)
					{
						wideLabels = true;
					}
					int width = selectedButtonImage.getWidth();
					int height = selectedButtonImage.getHeight();
					if (wideLabels)
					{
						width = buttonSelectedImage.getWidth();
						height = buttonSelectedImage.getHeight();
					}
					// Five menu buttons split the leftover panel height into 8 gaps: panel 240 and
					// buttons 32 give gap 10. The stack is 5*42-10 = 200 px, centered on the text
					// area.
					int gap = (panelImageHeight - height * 5) / 8;
					int y = textArea.centerY() - ((5 * (height + gap) - gap) >> 1);
					int x = (GameView.screenWidth >> 1) - (width >> 1);
					menuRects = new Rect[5];
					for (int i = 0; i < 5; i++)
					{
						menuRects[i] = new Rect(x, y, width, height);
						y += height + gap;
					}
					// Restore copies each field written by `saveGameState`; any field added to one
					// must be added to the other.
					if (SaveData.hasSave)
					{
						slotMachine.credit = SaveData.credit;
						slotMachine.winAmount = SaveData.winAmount;
						slotMachine.betPerLine = SaveData.betPerLine;
						slotMachine.lineCount = SaveData.lineCount;
						slotMachine.shownCredit = slotMachine.credit;
						slotMachine.shownWin = slotMachine.winAmount;
						slotMachine.totalBet = slotMachine.lineCount * slotMachine.betPerLine;
						slotMachine.bonusCount = SaveData.bonusCount;
						slotMachine.scatterCount = SaveData.scatterCount;
						slotMachine.winCredit = SaveData.winCredit;
						slotMachine.nudgeCounter = SaveData.nudgeCounter;
						slotMachine.dropCooldown = SaveData.dropCooldown;
						slotMachine.dropTimer = SaveData.dropTimer;
						hintTimer = SaveData.hintTimer;
						slotMachine.dropDelay = SaveData.dropDelay;
						slotMachine.phase = SaveData.phase;
						slotMachine.subPhase = SaveData.subPhase;
						bonusBoard.phase = SaveData.bonusPhase;
						slotMachine.pickIndex = SaveData.pickIndex;
						slotMachine.subStep = SaveData.subStep;
						bonusBoard.selectedSlot = SaveData.selectedSlot;
						slotMachine.winTier = SaveData.winTier;
						slotMachine.fadeStepCount = SaveData.fadeStepCount;
						slotMachine.fadeStepWin = SaveData.fadeStepWin;
						stageController.stage = SaveData.stage;
						slotMachine.pendingCoins = SaveData.pendingCoins;
						slotMachine.maxWinLevel = SaveData.maxWinLevel;
						for (int i = 0; i < slotMachine.stripSymbols.length; i++)
						{
							slotMachine.stripSymbols[i] = SaveData.stripSymbols[i];
							slotMachine.stripPositions[i] = SaveData.stripPositions[i];
							slotMachine.stripTargets[i] = SaveData.stripTargets[i];
						}
						for (int i = 0; i < slotMachine.reelOffsets.length; i++)
						{
							slotMachine.reelOffsets[i] = SaveData.reelOffsets[i];
							slotMachine.reelScrollY[i] = SaveData.reelScrollY[i];
							slotMachine.reelStopped[i] = SaveData.reelStopped[i];
							slotMachine.reelSpeeds[i] = SaveData.reelSpeeds[i];
							slotMachine.reelDelays[i] = SaveData.reelDelays[i];
							slotMachine.reelFrames[i] = SaveData.reelFrames[i];
							slotMachine.reelHeld[i] = SaveData.reelHeld[i];
							slotMachine.reelStartY[i] = SaveData.reelStartY[i];
							slotMachine.reelEndY[i] = SaveData.reelEndY[i];
							slotMachine.reelBounce[i] = SaveData.reelBounce[i];
							slotMachine.reelSteps[i] = SaveData.reelSteps[i];
							slotMachine.reelResults[i] = SaveData.reelResults[i];
						}
						for (int i = 0; i < bonusBoard.slotTypes.length; i++)
						{
							bonusBoard.slotTypes[i] = SaveData.slotTypes[i];
							bonusBoard.slotValues[i] = SaveData.slotValues[i];
							bonusBoard.flipped[i] = SaveData.flipped[i];
						}
						for (int i = 0; i < slotMachine.lineActive.length; i++)
						{
							slotMachine.lineActive[i] = SaveData.lineActive[i];
							slotMachine.lineSymbols[i] = SaveData.lineSymbols[i];
							slotMachine.lineCounts[i] = SaveData.lineCounts[i];
							slotMachine.linePayouts[i] = SaveData.linePayouts[i];
							slotMachine.lineWinAmounts[i] = SaveData.lineWinAmounts[i];
							slotMachine.lineFlashOn[i] = SaveData.lineFlashOn[i];
							slotMachine.lineMarked[i] = SaveData.lineMarked[i];
						}
						stageController.active = SaveData.stageActive;
						slotMachine.bonusActive = SaveData.bonusActive;
						gameRunning = SaveData.gameRunning;
						slotMachine.gambleUsed = SaveData.gambleUsed;
						slotMachine.gambleLocked = SaveData.gambleLocked;
						hintShown = SaveData.hintShown;
						slotMachine.autoSpin = SaveData.autoSpin;
						slotMachine.lineWon = SaveData.lineWon;
						slotMachine.scatterWon = SaveData.scatterWon;
						slotMachine.bonusWon = SaveData.bonusWon;
						slotMachine.jackpotWon = SaveData.jackpotWon;
						slotMachine.spinRequested = SaveData.spinRequested;
						slotMachine.spinStarted = SaveData.spinStarted;
						slotMachine.reelsStopping = SaveData.reelsStopping;
						slotMachine.winShown = SaveData.winShown;
						slotMachine.reelsSpinning = SaveData.reelsSpinning;
						bonusBoard.active = SaveData.bonusBoardActive;
						slotMachine.gambleMode = SaveData.gambleMode;
						slotMachine.countdownPending = SaveData.countdownPending;
						slotMachine.payoutRunning = SaveData.payoutRunning;
						slotMachine.payoutDone = SaveData.payoutDone;
						slotMachine.payoutSkipped = SaveData.payoutSkipped;
						bonusBoard.revealed = SaveData.bonusBoardRevealed;
						slotMachine.gambleStarted = SaveData.gambleStarted;
						bonusBoard.showing = SaveData.bonusBoardShowing;
						slotMachine.winBannerActive = SaveData.winBannerActive;
						slotMachine.bigWin = SaveData.bigWin;
						slotMachine.winBannerVisible = SaveData.winBannerVisible;
						slotMachine.roundLocked = SaveData.roundLocked;
						slotMachine.roundInterrupted = SaveData.roundInterrupted;
						bettingPanel.confirmArmed = SaveData.panelConfirmArmed;
						bettingPanel.sliding = SaveData.panelSliding;
						stageController.waiting = SaveData.stageWaiting;
						stageController.complete = SaveData.stageComplete;
						slotMachine.machineVisible = SaveData.machineVisible;
						// an interrupted round is settled after loading
						if (slotMachine.roundInterrupted)
						{
							// Unpaid coins go to credit, capped at 9999999: credit 9999990 plus 20
							// pending gives 9999999. The flag is cleared only when coins were
							// pending.
							if (slotMachine.pendingCoins > 0)
							{
								if (slotMachine.credit + slotMachine.pendingCoins > 9999999)
								{
									slotMachine.credit = 9999999;
								}
								else
								{
									slotMachine.credit += slotMachine.pendingCoins;
								}
								slotMachine.pendingCoins = 0;
								slotMachine.clampBet();
								slotMachine.updateDisplayCounts();
								slotMachine.roundInterrupted = false;
							}
							// An interrupted stage advances, and an interrupted bonus pick or win
							// display (sub-phase 6 or 3) is carried forward.
							if (stageController.active)
							{
								stageController.nextStage();
							}
							else if (slotMachine.phase == 2)
							{
								if (slotMachine.subPhase == 6)
								{
									BonusBoard.advanceGame();
								}
								else if (slotMachine.subPhase == 3)
								{
									slotMachine.finishRound();
								}
							}
						}
						if (bonusBoard.active)
						{
							bonusBoard.phase = 0;
						}
						// A save taken while `gameRunning` starts a fresh game with stages turned
						// off; it does not resume.
						if (gameRunning)
						{
							stageController.active = false;
							restartGame(false);
						}
					}
					else
					{
						resetGameState();
					}
					// A save outside the stage sequence goes to play, or to the popup if the game
					// is running; otherwise the stages restart from the beginning with a fresh
					// player.
					if (SaveData.hasSave && !stageController.active)
					{
						if (gameRunning)
						{
							enterState(1, 1);
							GameView.renderer.stop();
							GameView.renderer.play(Config.gameMusic, 1);
						}
						else
						{
							showMainMenu();
						}
					}
					else
					{
						stageController.reset();
						resetPlayer();
					}
					busy = false;
					return;
				}
			}
			else if (state == 1)
			{
				switch (subState)
				{
					// Exit from play: running game → popup, back → pause menu with menu music,
					// stage → next stage, panel or bonus board → hide the machine and slide back
					// into play.
					case 0:
						if (gameRunning)
						{
							enterState(1, 1);
							return;
						}
						if (backRequested)
						{
							backRequested = false;
							enterState(1, 2);
							if (SaveData.soundOn)
							{
								GameView.renderer.stop();
								GameView.renderer.play(0, -1);
								return;
							}
							break;
						}
						if (stageController.active)
						{
							if (stageController.stage < 25)
							{
								stageController.nextStage();
								if (stageController.stage < 24)
								{
									stageController.activate();
									return;
								}
							}
							break;
						}
						if (bettingPanel.sliding)
						{
							slotMachine.machineVisible = false;
							showMenu();
							return;
						}
						if (bonusBoard.showing)
						{
							slotMachine.machineVisible = false;
							showMenu();
							return;
						}
						break;
					case 1:
						// A popup tap restarts the game but keeps the current stage.
						if (pendingAction)
						{
							pendingAction = false;
							restartGame(false);
							return;
						}
						break;
					case 2:
						if (backRequested)
						{
							backRequested = false;
							enterState(1, 6);
							return;
						}
						// Index 1 (sound) never gets here, because that entry acts in place
						// without sliding out.
						switch (focusedIndex)
						{
							case 0:
								enterState(1, 0);
								if (SaveData.soundOn)
								{
									GameView.renderer.stop();
									if (slotMachine.bonusActive)
									{
										GameView.renderer.play(Config.bonusMusic, -1);
									}
									else
									{
										GameView.renderer.play(Config.gameMusic, -1);
									}
								}
								// When resuming during the spin delay (phase 2, sub-phase 1), the
								// win lines are marked again.
								if (slotMachine.phase == 2 && slotMachine.subPhase == 1)
								{
									slotMachine.markWinLines(false);
								}
								bettingPanel.scrollPos = 0;
								slotMachine.spinHeld = false;
								return;
							case 2:
								enterState(1, 3);
								return;
							case 3:
								enterState(1, 4);
								return;
							case 4:
								enterState(1, 5);
								return;
							default:
								return;
						}
					case 3:
						// Confirming a new game also resets the stage controller; backing out
						// returns to the pause menu.
						if (pendingAction)
						{
							pendingAction = false;
							restartGame(true);
							return;
						}
						if (backRequested)
						{
							backRequested = false;
							enterState(1, 2);
							return;
						}
						break;
					case 4:
					case 5:
						if (backRequested)
						{
							backRequested = false;
							enterState(1, 2);
							return;
						}
						break;
					case 6:
						// The confirm button on (1,6) exits the application; back returns to the
						// pause menu.
						if (pendingAction)
						{
							pendingAction = false;
							AppHost.exit();
							return;
						}
						if (backRequested)
						{
							backRequested = false;
							enterState(1, 2);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Draws the body panel with a small-font title centered between its top and the footer, then
	 * the footer panel. On wide screens `centeredArea` moves both down by half the space left
	 * above `cornerRightImage`.
	 */
	public static void drawLabeledPanel(Graphics graphics, String text, boolean useTopPanel, boolean centeredArea)
	{
		/* Başlık adı:
		   - Ortak etiketli panel çizimini uygular
		   - Üst panel ve alt alan panelini birlikte yerleştirir
		*/

		int offsetY = 0;
		if (centeredArea && !narrowScreen)
		{
			offsetY = (GameView.screenHeight - cornerRightImage.getHeight() - bodyArea.height) >> 1;
		}
		Rect rect = new Rect(screenOffsetX + bodyArea.x, bodyArea.y + offsetY, bodyArea.width, bodyArea.height);
		ImageDrawer.drawPanel(graphics, bodySprite, rect);
		int x = screenOffsetX + (GameView.screenWidth >> 1);
		// The title sits halfway between the body top and the footer top, plus 1/16 of a font
		// height; small screens get another 1/16.
		int y = bodyArea.y + ((footerArea.y - bodyArea.y) >> 1) + (fontSmall.getHeight() >> 4) + offsetY;
		if ((GameView.screenWidth < 480 || GameView.screenHeight < 800)
			&& (GameView.screenWidth < 360 || GameView.screenHeight < 640)
			&& (GameView.screenWidth < 320 || GameView.screenHeight < 480)
			&& GameView.screenWidth >= 240
			&& GameView.screenHeight >= 320)
		{
			y += fontSmall.getHeight() >> 4;
		}
		fontSmall.draw(graphics, text.toCharArray(), x, y - (fontSmall.getHeight() >> 1), 17);
		Rect footer = new Rect(screenOffsetX + footerArea.x, footerArea.y + offsetY,
			footerArea.width, footerArea.height);
		ImageDrawer.drawPanel(graphics, footerSprite, footer);
	}

	/**
	 * Sets play defaults: credit 1000 and 9 lines at 5 (total bet 45), though an active stage
	 * keeps its current lines and bet. Each reel is spun 10 times, then offsets and scroll are
	 * zeroed before `resetGame(true)`.
	 */
	private void resetGameState()
	{
		/* Başlık adı:
		   - Oyun durumunu başlangıç değerlerine döndürür
		*/

		slotMachine.winAmount = 0;
		if (!stageController.active)
		{
			slotMachine.lineCount = 9;
			slotMachine.betPerLine = 5;
		}
		slotMachine.totalBet = slotMachine.lineCount * slotMachine.betPerLine;
		slotMachine.credit = 1000;
		slotMachine.shownWin = slotMachine.winAmount;
		slotMachine.shownCredit = slotMachine.credit;
		slotMachine.winCredit = 0;
		hintTimer = 0;
		slotMachine.dropDelay = 0;
		slotMachine.bonusActive = false;
		bonusBoard.active = false;
		bonusBoard.showing = false;
		bonusBoard.revealed = false;
		slotMachine.gambleMode = false;
		slotMachine.gambleStarted = false;
		hintShown = false;
		slotMachine.autoSpin = false;
		slotMachine.spinRequested = false;
		slotMachine.roundLocked = false;
		slotMachine.bonusActive = false;
		slotMachine.autoSpin = false;
		slotMachine.winBannerVisible = false;
		slotMachine.winBannerActive = false;
		slotMachine.machineVisible = true;
		slotMachine.roundInterrupted = false;
		for (int i = 0; i < 3; i++)
		{
			slotMachine.reelResults[i] = -3;
		}
		slotMachine.gambleLocked = false;
		slotMachine.gambleUsed = false;
		slotMachine.spinHeld = false;
		for (int i = 0; i < 3; i++)
		{
			slotMachine.reelOffsets[i] = 0;
		}
		for (int i = 0; i < 10; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				slotMachine.spinReel(j);
			}
		}
		for (int i = 0; i < 3; i++)
		{
			slotMachine.reelOffsets[i] = 0;
			slotMachine.reelScrollY[i] = 0;
		}
		slotMachine.dropTimer = 0;
		for (int i = 0; i < 9; i++)
		{
			slotMachine.lineActive[i] = false;
		}
		slotMachine.resetGame(true);
	}

	private void paintBackground(Graphics g)
	{
		/* Başlık adı:
		   - Metin alanının arka plan panelini çizer
		*/

		ImageDrawer.drawPanel(g, footerSprite, textArea);
	}

	/**
	 * Strict test: points on the edge of the text area count as outside.
	 */
	private boolean isInsideBounds(int x, int y)
	{
		/* Başlık adı:
		   - Noktanın metin alanında olup olmadığını kontrol eder
		*/

		if (x > textArea.x && x < textArea.right() && y > textArea.y && y < textArea.bottom())
		{
			return true;
		}
		return false;
	}

	/**
	 * `menuTexts` must already exist; `enterState(0, 4)` builds it before the sound prompt can be
	 * tapped.
	 */
	private void enableSound()
	{
		/* Başlık adı:
		   - Sesi açar ve menü etiketini günceller
		*/

		SaveData.soundOn = true;
		GameView.renderer.setSfxEnabled(true);
		GameView.renderer.setMusicEnabled(true);
		menuTexts[1] = soundOnLabel;
	}

	private void disableSound()
	{
		/* Başlık adı:
		   - Sesi kapatır ve menü etiketini günceller
		*/

		SaveData.soundOn = false;
		GameView.renderer.setSfxEnabled(false);
		GameView.renderer.setMusicEnabled(false);
		menuTexts[1] = soundOffLabel;
	}

	/**
	 * Only outside the running game: it saves, starts the blink, and arms a 1 ms exit timer that
	 * the next play tick turns into the pause-menu slide. The `exiting` guard stops a second press
	 * from re-arming it.
	 */
	private void onPlayerAction()
	{
		/* Başlık adı:
		   - Oyunu kaydeder ve menüye çıkışı zamanlar
		*/

		if (!gameRunning)
		{
			// Inside the stage sequence, the interrupted flag is cleared before saving, so loading
			// will not settle the round.
			if (slotMachine.roundInterrupted && stageController.active)
			{
				slotMachine.roundInterrupted = false;
			}
			saveGameState();
			slotMachine.startBlink();
			if (!exiting)
			{
				exitTimer = 1;
				exiting = true;
			}
		}
	}

	/**
	 * Taps are ignored during slides. Each screen checks its hit areas in a fixed order, and the
	 * first match wins.
	 */
	public final void onPointerPressed(int x, int y)
	{
		/* Başlık adı:
		   - Dokunma/tıklama olayını işler
		*/

		if (!fadingOut && !fadingIn)
		{
			switch (state)
			{
				case 0:
					switch (subState)
					{
						case 2:
						case 5:
							// A tap shortens a timed intro to 50 ms but does not skip it.
							if (introTimer > 50)
							{
								introTimer = 50;
								return;
							}
							break;
						case 3:
							for (int i = 0; i < 6; i++)
							{
								if (buttonRects[i].contains(x, y))
								{
									selectedButton = i;
									if (!slotPressed)
									{
										slotPressTimer = 1;
										slotPressed = true;
									}
									return;
								}
							}
							return;
						case 4:
							// The sound prompt: the left corner turns sound on, the right corner
							// turns it off; both go on to the logo.
							if (isInsideLeftButton(x, y))
							{
								enableSound();
								hideMenu();
								return;
							}
							if (isInsideRightButton(x, y))
							{
								disableSound();
								hideMenu();
								return;
							}
							break;
						default:
							return;
					}
					break;
				case 1:
					switch (subState)
					{
						case 0:
							// While the betting panel is shown, taps only reach it: close, scroll
							// by one small-font line, or begin a drag.
							if (bettingPanel.sliding)
							{
								if (bettingPanel.confirmArmed)
								{
									if (isInsideRightButton(x, y))
									{
										bettingPanel.toggle();
										return;
									}
									if (bettingPanel.upButton.contains(x, y))
									{
										if (bettingPanel.sliding && bettingPanel.confirmArmed
											&& bettingPanel.scrollPos > 0)
										{
											bettingPanel.scrollPos -= fontSmall.getHeight();
											if (bettingPanel.scrollPos < 0)
											{
												bettingPanel.scrollPos = 0;
											}
										}
										return;
									}
									if (bettingPanel.downButton.contains(x, y))
									{
										if (bettingPanel.sliding && bettingPanel.confirmArmed
											&& bettingPanel.scrollPos < bettingPanel.scrollMax)
										{
											bettingPanel.scrollPos += fontSmall.getHeight();
											if (bettingPanel.scrollPos > bettingPanel.scrollMax)
											{
												bettingPanel.scrollPos = bettingPanel.scrollMax;
											}
										}
										return;
									}
									if (bettingPanel.contains(x, y))
									{
										dragging = true;
									}
								}
								return;
							}
							if (bonusBoard.active && slotMachine.subPhase == 6)
							{
								if (isInsideRightButton(x, y))
								{
									onPlayerAction();
									return;
								}
								bonusBoard.handlePress(x, y);
								return;
							}
							// The menu button is ignored during stages that show text panels; in
							// other stages and in normal play it saves and opens the pause menu.
							if (slotMachine.menuButton.contains(x, y))
							{
								if (stageController.active)
								{
									switch (stageController.stage)
									{
										case 0:
										case 1:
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
											return;
										default:
											onPlayerAction();
											return;
									}
								}
								onPlayerAction();
								return;
							}
							// During a stage, taps reach the stage controller only when it is
							// neither waiting nor complete.
							if (stageController.active)
							{
								if (!stageController.waiting && !stageController.complete)
								{
									stageController.handlePointer(x, y);
								}
								return;
							}
							slotMachine.handlePress(x, y);
							return;
						case 1:
							// The first tap on the popup finishes its animation; a second tap sets
							// `pendingAction`, so the exit slide restarts the game.
							if (popupStage < 3)
							{
								popupStage = 3;
								hintTimer = 0;
								return;
							}
							pendingAction = true;
							hideMenu();
							return;
						case 2:
							if (pendingButton == -1)
							{
								if (isInsideRightButton(x, y))
								{
									backRequested = true;
									hideMenu();
									return;
								}
								for (int i = 0; i < 5; i++)
								{
									if (menuRects[i].contains(x, y))
									{
										focusedIndex = i;
										if (pendingTimer <= 0)
										{
											pendingTimer = 2;
											pendingButton = i;
										}
										return;
									}
								}
								return;
							}
							break;
						case 3:
							if (isInsideRightButton(x, y))
							{
								backRequested = true;
								hideMenu();
								return;
							}
							if (isInsideLeftButton(x, y))
							{
								pendingAction = true;
								hideMenu();
								return;
							}
							break;
						case 4:
							if (isInsideRightButton(x, y))
							{
								backRequested = true;
								hideMenu();
								return;
							}
							// The arrows scroll by one small-font line, clamped to 0..scrollMax; a
							// tap inside the text area begins a drag.
							if (scrollRects[0].contains(x, y))
							{
								if (scrollPos > 0)
								{
									scrollPos -= fontSmall.getHeight();
									if (scrollPos < 0)
									{
										scrollPos = 0;
									}
								}
								return;
							}
							if (scrollRects[1].contains(x, y))
							{
								if (scrollPos < scrollMax)
								{
									scrollPos += fontSmall.getHeight();
									if (scrollPos > scrollMax)
									{
										scrollPos = scrollMax;
									}
								}
								return;
							}
							if (isInsideBounds(x, y))
							{
								dragging = true;
								return;
							}
							break;
						case 5:
							if (isInsideRightButton(x, y))
							{
								backRequested = true;
								hideMenu();
								return;
							}
							break;
						case 6:
							if (isInsideRightButton(x, y))
							{
								backRequested = true;
								hideMenu();
								return;
							}
							if (isInsideLeftButton(x, y))
							{
								pendingAction = true;
								hideMenu();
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
	 * Inset hit test whose margins come from the bet button: an 80x48 button gives marginX 10 and
	 * marginY 12-3-1 = 8, each at least 1. Edges count as inside.
	 */
	public static boolean isInsideRect(Rect area, int x, int y)
	{
		/* Başlık adı:
		   - Noktanın kenar payı düşülmüş alanda olup olmadığını kontrol eder
		*/

		int marginX = slotMachine.betButton.width >> 3;
		int marginY = (slotMachine.betButton.height >> 2) - (slotMachine.betButton.height >> 4) - 1;
		if (marginX < 1)
		{
			marginX = 1;
		}
		if (marginY < 1)
		{
			marginY = 1;
		}
		if (x >= area.x + marginX
			&& x <= area.right() - marginX
			&& y >= area.y + marginY
			&& y <= area.bottom() - marginY)
		{
			return true;
		}
		return false;
	}

	/**
	 * The hit area runs from the bottom-left corner with no left or lower bound; a hit also
	 * highlights the button for 50 ms.
	 */
	private boolean isInsideLeftButton(int x, int y)
	{
		/* Başlık adı:
		   - Sol alt düğmeye basılıp basılmadığını kontrol eder
		*/

		if (x <= cornerImage.getWidth() + cornerX
			&& y >= GameView.screenHeight - cornerImage.getHeight() - cornerY)
		{
			leftHintTimer = 50;
			leftHintVisible = true;
			return true;
		}
		return false;
	}

	private static boolean isInsideRightButton(int x, int y)
	{
		/* Başlık adı:
		   - Sağ alt düğmeye basılıp basılmadığını kontrol eder
		*/

		if (x >= GameView.screenWidth - cornerImage.getWidth() - cornerX
			&& y >= GameView.screenHeight - cornerImage.getHeight() - cornerY)
		{
			rightHintTimer = 50;
			rightHintVisible = true;
			return true;
		}
		return false;
	}

	/**
	 * Drag scrolling adds last Y minus current Y to the speed, so dragging up scrolls down;
	 * leaving the area ends the drag after this last delta is added.
	 */
	public final void onPointerDragged(int x, int y)
	{
		/* Başlık adı:
		   - Sürükleme olayını işler
		*/

		if (!fadingOut && !fadingIn)
		{
			if (state == 1 && subState == 4 && dragging)
			{
				if (!isInsideBounds(x, y))
				{
					dragging = false;
				}
				scrollVelocity += GameView.pointerY - y;
				GameView.pointerY = y;
			}
			if (state == 1 && subState == 0)
			{
				if (bettingPanel.confirmArmed && dragging)
				{
					if (!bettingPanel.contains(x, y))
					{
						dragging = false;
					}
					scrollVelocity += GameView.pointerY - y;
					GameView.pointerY = y;
				}
				// A held bet up/down button is released when the pointer leaves it; the check
				// returns so the other buttons are left unchanged.
				if (slotMachine.betUpHeld)
				{
					if (!slotMachine.betUpButton.contains(x, y))
					{
						slotMachine.betUpHeld = false;
					}
					return;
				}
				if (slotMachine.betDownHeld)
				{
					if (!slotMachine.betDownButton.contains(x, y))
					{
						slotMachine.betDownHeld = false;
					}
					return;
				}
				// Pressed play buttons lose their pressed flag when the pointer moves off them.
				if (slotMachine.linesPressed && !slotMachine.linesButton.contains(x, y))
				{
					slotMachine.linesPressed = false;
				}
				if (slotMachine.betPressed && !slotMachine.betButton.contains(x, y))
				{
					slotMachine.betPressed = false;
				}
				if (slotMachine.betDownPressed && !slotMachine.betDownButton.contains(x, y))
				{
					slotMachine.betDownPressed = false;
				}
				if (slotMachine.betUpPressed && !slotMachine.betUpButton.contains(x, y))
				{
					slotMachine.betUpPressed = false;
				}
				if (slotMachine.maxBetPressed && !slotMachine.maxBetButton.contains(x, y))
				{
					slotMachine.maxBetPressed = false;
				}
				if (slotMachine.spinPressed && !slotMachine.spinButton.contains(x, y))
				{
					slotMachine.spinPressed = false;
				}
				if (slotMachine.gamblePressed && !slotMachine.gambleButton.contains(x, y))
				{
					slotMachine.gamblePressed = false;
				}
			}
		}
	}

	public final void onPointerReleased(int x, int y)
	{
		/* Başlık adı:
		   - Bırakma olayını işler
		*/

		if (state == 1 && subState == 4)
		{
			if (dragging)
			{
				dragging = false;
			}
			return;
		}
		// Release clears holds, cell presses and the hold flag; the other pressed flags are
		// cleared here only when the release is over their button.
		if (state == 1 && subState == 0)
		{
			if (bettingPanel.confirmArmed && dragging)
			{
				dragging = false;
			}
			if (slotMachine.betUpHeld)
			{
				slotMachine.betUpHeld = false;
			}
			if (slotMachine.betDownHeld)
			{
				slotMachine.betDownHeld = false;
			}
			for (int i = 0; i < 18; i++)
			{
				if (slotMachine.cellPressed[i])
				{
					slotMachine.cellPressed[i] = false;
				}
			}
			if (slotMachine.linesPressed && slotMachine.linesButton.contains(x, y))
			{
				slotMachine.linesPressed = false;
			}
			if (slotMachine.betPressed && slotMachine.betButton.contains(x, y))
			{
				slotMachine.betPressed = false;
			}
			if (slotMachine.betDownPressed && slotMachine.betDownButton.contains(x, y))
			{
				slotMachine.betDownPressed = false;
			}
			if (slotMachine.betUpPressed && slotMachine.betUpButton.contains(x, y))
			{
				slotMachine.betUpPressed = false;
			}
			if (slotMachine.maxBetPressed && slotMachine.maxBetButton.contains(x, y))
			{
				slotMachine.maxBetPressed = false;
			}
			if (slotMachine.spinPressed && slotMachine.spinButton.contains(x, y))
			{
				slotMachine.spinPressed = false;
			}
			if (slotMachine.gamblePressed && slotMachine.gambleButton.contains(x, y))
			{
				slotMachine.gamblePressed = false;
			}
			if (slotMachine.holdPressed)
			{
				slotMachine.holdPressed = false;
			}
		}
	}

	/**
	 * Reloads the save and restarts from (0,0), so assets load and the layout is rebuilt on the
	 * next `update`.
	 */
	public final void onGameForeground()
	{
		/* Başlık adı:
		   - Kayıtlı verileri yükler ve ilk duruma döner
		*/

		SaveData.load();
		state = 0;
		subState = 0;
	}

	/**
	 * Past startup: stops music, closes any betting panel with a slide back, saves, moves
	 * non-running play to the pause menu, and cancels any slide.
	 */
	public final void onGameBackground()
	{
		/* Başlık adı:
		   - Oyun arka plana geçtiğinde durumu işler
		*/

		if (state != 0)
		{
			GameView.renderer.stop();
			if (bettingPanel.confirmArmed || bettingPanel.sliding)
			{
				bettingPanel.confirmArmed = false;
				bettingPanel.sliding = false;
				slotMachine.machineVisible = true;
				showMenu();
			}
			if (slotMachine.roundInterrupted && stageController.active)
			{
				slotMachine.roundInterrupted = false;
			}
			saveGameState();
			if (state == 1 && subState == 0 && !gameRunning)
			{
				focusedIndex = 0;
				pendingButton = -1;
				state = 1;
				subState = 2;
			}
			screenOffsetX = 0;
			fadingOut = false;
			fadingIn = false;
			fadeTimer = 0;
		}
	}

	/**
	 * Resumes music for the current screen: bonus or game music in play, nothing on the popup, and
	 * track 0 on every other state-1 screen.
	 */
	public final void onGameResume()
	{
		/* Başlık adı:
		   - Oyun öne dönüş durumunu işler
		*/

		if (state != 0)
		{
			screenOffsetX = 0;
			fadingOut = false;
			fadingIn = false;
			if (SaveData.soundOn)
			{
				GameView.renderer.stop();
				if (state == 1 && (subState == 0 || subState == 1))
				{
					if (subState == 0)
					{
						if (slotMachine.bonusActive)
						{
							GameView.renderer.play(Config.bonusMusic, -1);
							return;
						}
						GameView.renderer.play(Config.gameMusic, -1);
						return;
					}
					if (subState == 1)
					{
						return;
					}
				}
				else
				{
					GameView.renderer.play(0, -1);
				}
			}
		}
	}

	/**
	 * Copies every restorable field into `SaveData` and writes it; `hasSave` makes the next
	 * startup restore in place of starting a new game.
	 */
	private static void saveGameState()
	{
		/* Başlık adı:
		   - Oyun durumunu kaydeder
		*/

		SaveData.hasSave = true;
		SaveData.credit = slotMachine.credit;
		SaveData.winAmount = slotMachine.winAmount;
		SaveData.betPerLine = slotMachine.betPerLine;
		SaveData.lineCount = slotMachine.lineCount;
		SaveData.bonusCount = slotMachine.bonusCount;
		SaveData.scatterCount = slotMachine.scatterCount;
		SaveData.winCredit = slotMachine.winCredit;
		SaveData.nudgeCounter = slotMachine.nudgeCounter;
		SaveData.dropCooldown = slotMachine.dropCooldown;
		SaveData.dropTimer = slotMachine.dropTimer;
		SaveData.hintTimer = hintTimer;
		SaveData.dropDelay = slotMachine.dropDelay;
		SaveData.phase = slotMachine.phase;
		SaveData.subPhase = slotMachine.subPhase;
		SaveData.bonusPhase = bonusBoard.phase;
		SaveData.pickIndex = slotMachine.pickIndex;
		SaveData.subStep = slotMachine.subStep;
		SaveData.selectedSlot = bonusBoard.selectedSlot;
		SaveData.winTier = slotMachine.winTier;
		SaveData.fadeStepCount = slotMachine.fadeStepCount;
		SaveData.fadeStepWin = slotMachine.fadeStepWin;
		SaveData.stage = stageController.stage;
		SaveData.pendingCoins = slotMachine.pendingCoins;
		SaveData.maxWinLevel = slotMachine.maxWinLevel;
		for (int i = 0; i < SaveData.stripSymbols.length; i++)
		{
			SaveData.stripSymbols[i] = slotMachine.stripSymbols[i];
			SaveData.stripPositions[i] = slotMachine.stripPositions[i];
			SaveData.stripTargets[i] = slotMachine.stripTargets[i];
		}
		for (int i = 0; i < SaveData.reelOffsets.length; i++)
		{
			SaveData.reelOffsets[i] = slotMachine.reelOffsets[i];
			SaveData.reelScrollY[i] = slotMachine.reelScrollY[i];
			SaveData.reelStopped[i] = slotMachine.reelStopped[i];
			SaveData.reelSpeeds[i] = slotMachine.reelSpeeds[i];
			SaveData.reelDelays[i] = slotMachine.reelDelays[i];
			SaveData.reelFrames[i] = slotMachine.reelFrames[i];
			SaveData.reelHeld[i] = slotMachine.reelHeld[i];
			SaveData.reelStartY[i] = slotMachine.reelStartY[i];
			SaveData.reelEndY[i] = slotMachine.reelEndY[i];
			SaveData.reelBounce[i] = slotMachine.reelBounce[i];
			SaveData.reelSteps[i] = slotMachine.reelSteps[i];
			SaveData.reelResults[i] = slotMachine.reelResults[i];
		}
		for (int i = 0; i < SaveData.slotTypes.length; i++)
		{
			SaveData.slotTypes[i] = bonusBoard.slotTypes[i];
			SaveData.slotValues[i] = bonusBoard.slotValues[i];
			SaveData.flipped[i] = bonusBoard.flipped[i];
		}
		for (int i = 0; i < SaveData.lineActive.length; i++)
		{
			SaveData.lineActive[i] = slotMachine.lineActive[i];
			SaveData.lineSymbols[i] = slotMachine.lineSymbols[i];
			SaveData.lineCounts[i] = slotMachine.lineCounts[i];
			SaveData.linePayouts[i] = slotMachine.linePayouts[i];
			SaveData.lineWinAmounts[i] = slotMachine.lineWinAmounts[i];
			SaveData.lineFlashOn[i] = slotMachine.lineFlashOn[i];
			SaveData.lineMarked[i] = slotMachine.lineMarked[i];
		}
		SaveData.stageActive = stageController.active;
		SaveData.bonusActive = slotMachine.bonusActive;
		SaveData.gameRunning = gameRunning;
		SaveData.gambleUsed = slotMachine.gambleUsed;
		SaveData.gambleLocked = slotMachine.gambleLocked;
		SaveData.hintShown = hintShown;
		SaveData.autoSpin = slotMachine.autoSpin;
		SaveData.lineWon = slotMachine.lineWon;
		SaveData.scatterWon = slotMachine.scatterWon;
		SaveData.bonusWon = slotMachine.bonusWon;
		SaveData.jackpotWon = slotMachine.jackpotWon;
		SaveData.spinRequested = slotMachine.spinRequested;
		SaveData.spinStarted = slotMachine.spinStarted;
		SaveData.reelsStopping = slotMachine.reelsStopping;
		SaveData.winShown = slotMachine.winShown;
		SaveData.reelsSpinning = slotMachine.reelsSpinning;
		SaveData.bonusBoardActive = bonusBoard.active;
		SaveData.gambleMode = slotMachine.gambleMode;
		SaveData.countdownPending = slotMachine.countdownPending;
		SaveData.payoutRunning = slotMachine.payoutRunning;
		SaveData.payoutDone = slotMachine.payoutDone;
		SaveData.payoutSkipped = slotMachine.payoutSkipped;
		SaveData.bonusBoardRevealed = bonusBoard.revealed;
		SaveData.gambleStarted = slotMachine.gambleStarted;
		SaveData.bonusBoardShowing = bonusBoard.showing;
		SaveData.winBannerActive = slotMachine.winBannerActive;
		SaveData.bigWin = slotMachine.bigWin;
		SaveData.winBannerVisible = slotMachine.winBannerVisible;
		SaveData.roundLocked = slotMachine.roundLocked;
		SaveData.roundInterrupted = slotMachine.roundInterrupted;
		SaveData.panelConfirmArmed = bettingPanel.confirmArmed;
		SaveData.panelSliding = bettingPanel.sliding;
		SaveData.stageWaiting = stageController.waiting;
		SaveData.stageComplete = stageController.complete;
		SaveData.machineVisible = slotMachine.machineVisible;
		SaveData.save();
	}

	/**
	 * `resetStage` is true only for a confirmed new game; the popup restart keeps the stage.
	 */
	private void restartGame(boolean resetStage)
	{
		/* Başlık adı:
		   - Oyunu yeniden başlatır
		*/

		resetGameState();
		if (resetStage)
		{
			stageController.reset();
		}
		resetPlayer();
	}

	/**
	 * -1 marks no active sub-phase and no bonus phase; the screen then returns to play with
	 * `gameRunning` cleared.
	 */
	private void resetPlayer()
	{
		/* Başlık adı:
		   - Tur durumunu sıfırlar ve oyun ekranına döner
		*/

		slotMachine.phase = 0;
		slotMachine.subPhase = -1;
		bonusBoard.phase = -1;
		slotMachine.machineVisible = true;
		gameRunning = false;
		showMainMenu();
	}

	/**
	 * Enters play (1,0) with the game track, if sound is on.
	 */
	private void showMainMenu()
	{
		/* Başlık adı:
		   - Oyun ekranını açar ve müziği başlatır
		*/

		enterState(1, 0);
		if (SaveData.soundOn)
		{
			GameView.renderer.stop();
			GameView.renderer.play(Config.gameMusic, -1);
		}
	}

	/**
	 * Sets the state, begins the entry slide, then prepares state data and text. The order
	 * matters, since the text is built for the screen just entered.
	 */
	private void enterState(int targetState, int targetSubState)
	{
		/* Başlık adı:
		   - Hedef duruma geçiş yapar ve durum değişkenlerini ayarlar
		   Amacı:
		   - Update/paint döngüsünün beklediği ekran ve alt durum kimliklerini senkron tutar
		*/

		state = targetState;
		subState = targetSubState;
		showMenu();
		switch (state)
		{
			case 0:
				switch (subState)
				{
					case 2:
					case 5:
						introTimer = GameConstants.introDuration;
						break;
					case 4:
						// The selected language is applied before its texts load; every label
						// below depends on this load.
						Assets.setLanguage(GameConstants.languageCodes[selectedButton]);
						Assets.loadTexts(0);
						focusedIndex = 0;
						Assets.texts[0].getString(7);
						aboutLabel = Assets.texts[0].getString(10);
						helpLabel = Assets.texts[0].getString(8);
						soundOnLabel = new StringBuffer()
										   .append(Assets.texts[0].getString(9))
										   .append(" ")
										   .append(Assets.texts[0].getString(15))
										   .toString();
						soundOffLabel = new StringBuffer()
											.append(Assets.texts[0].getString(9))
											.append(" ")
											.append(Assets.texts[0].getString(16))
											.toString();
						Assets.texts[0].getString(20);
						titleText = Assets.texts[0].getString(21);
						infoText = Assets.texts[0].getString(24);
						resumeLabel = Assets.texts[0].getString(58);
						newGameLabel = Assets.texts[0].getString(59);
						infoLineA = Assets.texts[0].getString(89);
						infoLineB = Assets.texts[0].getString(91);
						panelText = Assets.texts[0].getString(28);
						helpText = Assets.texts[0].getString(29);
						text61 = Assets.texts[0].getString(61);
						text62 = Assets.texts[0].getString(62);
						text63 = Assets.texts[0].getString(63);
						text64 = Assets.texts[0].getString(64);
						text66 = Assets.texts[0].getString(66);
						// Screens of at least 240x320 read different text ids for these labels
						// than smaller ones.
						if (GameView.screenWidth >= 240 && GameView.screenHeight >= 320)
						{
							text39 = Assets.texts[0].getString(39000);
							text40 = Assets.texts[0].getString(40000);
							text66Alt = Assets.texts[0].getString(66);
							text41 = Assets.texts[0].getString(41000);
							text42 = Assets.texts[0].getString(42000);
							text43 = Assets.texts[0].getString(43000);
							text68 = Assets.texts[0].getString(68);
						}
						else
						{
							text39 = Assets.texts[0].getString(39);
							text40 = Assets.texts[0].getString(40);
							text66Alt = Assets.texts[0].getString(66000);
							text41 = Assets.texts[0].getString(41);
							text42 = Assets.texts[0].getString(42);
							text43 = Assets.texts[0].getString(43);
							text68 = Assets.texts[0].getString(68000);
						}
						text38 = Assets.texts[0].getString(38);
						text52 = Assets.texts[0].getString(52);
						text53 = Assets.texts[0].getString(53);
						text69 = Assets.texts[0].getString(69);
						anyText = "ANY";
						text71 = Assets.texts[0].getString(71);
						new StringBuffer().append(Assets.texts[0].getString(57)).append(":").toString();
						Assets.texts[0].getString(56);
						Assets.texts[0].getString(55);
						if (SaveData.soundOn)
						{
							// Menu labels follow the entry indices the update logic uses: resume,
							// sound, new game, help, about.
							menuTexts = new String[] { resumeLabel, soundOnLabel, newGameLabel, helpLabel, aboutLabel };
							break;
						}
						menuTexts = new String[] { resumeLabel, soundOffLabel, newGameLabel, helpLabel, aboutLabel };
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (subState)
				{
					case 1:
						hintTimer = 125;
						break;
					case 2:
						if (pendingButton != -1)
						{
							pendingButton = -1;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		boolean bIsTextReset = false;
		switch (state)
		{
			case 0:
				switch (subState)
				{
					case 4:
						showText(Assets.texts[0].getString(2));
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (subState)
				{
					case 0:
						if (stageController.active)
						{
							// Stage and popup text wraps to three quarters of the dialog width,
							// using the small font.
							int width = dialogArea.width - (dialogArea.width >> 2);
							textBox = new MessageBox(fontSmall);
							textBox.setText(helpText, width);
							stageController.showMessage();
						}
						break;
					case 1:
					{
						int width = dialogArea.width - (dialogArea.width >> 2);
						textBox = new MessageBox(fontSmall);
						textBox.setText(infoText, width);
						break;
					}
					case 3:
						showText(Assets.texts[0].getString(31));
						break;
					case 4:
						bIsTextReset = true;
						break;
					case 5:
					{
						// The about text uses the MIDlet-Name and MIDlet-Version application
						// properties, upper-cased, with a localised label on a second line.
						String about = new StringBuffer()
										   .append(((MIDlet) AppHost.midlet).getAppProperty("MIDlet-Name").toUpperCase())
										   .append("\n")
										   .append(Assets.texts[0].getString(17))
										   .append(" ")
										   .append(((MIDlet) AppHost.midlet).getAppProperty("MIDlet-Version").toUpperCase())
										   .toString();
						textBox = new MessageBox(fontSmall);
						textBox.setText(about, GameView.screenWidth);
						break;
					}
					case 6:
						showText(Assets.texts[0].getString(18));
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// the scrolling help text is assembled from several entries
		if (bIsTextReset)
		{
			// `busy` covers the text build; on screens under 240x320, the optional entries are
			// appended only when non-empty.
			busy = true;
			String string = new StringBuffer().append(Assets.texts[0].getString(32)).append("\n\n\n").toString();
			String string1 = new StringBuffer().append(string).append(Assets.texts[0].getString(35)).append("\n\n").toString();
			String string2 = new StringBuffer().append(string1).append(Assets.texts[0].getString(37)).append("\n").toString();
			if (GameView.screenWidth < 240 || GameView.screenHeight < 320)
			{
				String extra = "";
				if (Assets.texts[0].getString(44).length() > 0)
				{
					extra = new StringBuffer().append(extra).append(Assets.texts[0].getString(44)).append("\n").toString();
				}
				if (Assets.texts[0].getString(45).length() > 0)
				{
					extra = new StringBuffer().append(extra).append(Assets.texts[0].getString(45)).append("\n").toString();
				}
				if (Assets.texts[0].getString(50).length() > 0)
				{
					extra = new StringBuffer().append(extra).append(Assets.texts[0].getString(50)).append("\n").toString();
				}
				if (Assets.texts[0].getString(46).length() > 0)
				{
					extra = new StringBuffer().append(extra).append(Assets.texts[0].getString(46)).append("\n").toString();
				}
				if (Assets.texts[0].getString(47).length() > 0)
				{
					extra = new StringBuffer().append(extra).append(Assets.texts[0].getString(47)).append("\n").toString();
				}
				if (Assets.texts[0].getString(48).length() > 0)
				{
					extra = new StringBuffer().append(extra).append(Assets.texts[0].getString(48)).append("\n").toString();
				}
				if (Assets.texts[0].getString(49).length() > 0)
				{
					extra = new StringBuffer().append(extra).append(Assets.texts[0].getString(49)).append("\n").toString();
				}
				if (extra.length() > 0)
				{
					string2 = new StringBuffer().append(string2).append("\n\n").append(extra).toString();
				}
			}
			int width = contentWidth - (contentWidth >> 2);
			textBox = new MessageBox(fontSmall);
			textBox.setText(string2, width);
			scrollVelocity = 0;
			scrollPos = 0;
			// A negative `scrollMax` means the text fits the view, so neither scrolling nor arrows
			// are possible.
			scrollMax = textBox.getHeight() - scrollViewHeight;
			dragging = false;
			busy = false;
		}
	}

	/**
	 * Wraps text to three quarters of the content width, with the small font: 240 px gives 180.
	 */
	private static void showText(String text)
	{
		/* Başlık adı:
		   - Metni içerik genişliğine göre satırlara böler
		*/

		int width = contentWidth - (contentWidth >> 2);
		textBox = new MessageBox(fontSmall);
		textBox.setText(text, width);
	}
}
