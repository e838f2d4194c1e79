/*
 * Runs a two-level screen state machine, gameState and gameSubState, for a reel game with credits,
 * lines and bets. State 0 loads fonts, images and sprites, lays out the screen, waits out a splash
 * and offers a six-slot language grid. State 1 holds play plus the game-over, menu, confirm, help
 * and about screens. Each screen change slides: startSlide begins the slide out, update drives
 * updateFade every tick, and once slideX reaches slideLimit updateFade reads the pending flags and
 * calls setState, whose resetPlayer slides the next screen in. Play state lives in the static
 * player, bonus, shop and hero objects, which saveState and loadLevel mirror into SaveData.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.App;
import sk.minotra.ScrollPanel;
import sk.minotra.util.KeyInput;
import sk.minotra.ui.Rect;
import sk.minotra.text.TextBox;
import sk.minotra.ChoicePicker;
import sk.minotra.ScreenSize;
import sk.minotra.SlotScreen;
import sk.minotra.SymbolTable;
import sk.minotra.TextBank;
import sk.minotra.TutorialFlow;
import sk.minotra.SaveData;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.DefaultRenderer;

public final class GameScreen implements Screen
{
	/**
	 * Host canvas. update checks its pause flag and casts it to Canvas to request repaints, so the
	 * object passed in must also be a javax.microedition.lcdui.Canvas.
	 */
	private ScreenSize canvas;

	/**
	 * The reel game shown in play. It is static so that the static helpers saveState and
	 * resetPlayer can reach it as well as the instance methods.
	 */
	public static SlotScreen player = new SlotScreen();

	/**
	 * Three-choice pick shown in player subState 6. update moves its phase from -1 through 3 and
	 * keyPressed takes the pick in phase 0.
	 */
	public static ChoicePicker bonus = new ChoicePicker();

	/**
	 * Overlay panel. While dirty it slides over the game, and while active the up and down inputs
	 * scroll it.
	 */
	public static ScrollPanel shop = new ScrollPanel();

	/**
	 * Tutorial with numbered steps. While running it takes key input in place of the game, and
	 * paint draws a hint bubble and a highlight for its current step.
	 */
	public static TutorialFlow hero = new TutorialFlow();

	public static BitmapFont smallFont;

	public static BitmapFont mediumFont;

	public static BitmapFont largeFont;

	/**
	 * Milliseconds left on the splash (state 0, substate 2), loaded from SymbolTable.splashTime by
	 * setState; a key press cuts it to 100.
	 */
	private int waitTimer;

	/**
	 * Six language slots laid out two per row over three rows, at index 2 * row + column;
	 * moveSelection and the grid paint both rely on that order.
	 */
	private Rect[] hitBoxes = new Rect[6];

	/**
	 * Index 0 to 5 into hitBoxes and SymbolTable.languageCodes; loadStrings uses it to choose the
	 * language.
	 */
	private int selectedSlot;

	private Image panelImage;

	private Image backgroundImage;

	public static Image bannerImage;

	public static Image logoImage;

	public static Image coinImage;

	public static Image heartImage;

	public static Image titleImage;

	public static Image iconImage;

	public static Image buttonImage;

	public static Image frameImage;

	public static Image cardFrameImage;

	private Sprite playerSprite;

	public static Sprite pauseSprite;

	public static Sprite panelSprite;

	public static Sprite menuSprite;

	public static Sprite itemSprite;

	public static Sprite selectSprite;

	public static Sprite soundSprite;

	public static Sprite musicSprite;

	public static Sprite arrowSprite;

	public static Sprite coinSprite;

	public static Sprite heartSprite;

	public static Sprite starSprite;

	public static Sprite helpSprite;

	public static Sprite scoreSprite;

	public static Sprite levelSprite;

	private static Sprite bossSpriteA;

	private static Sprite bossSpriteB;

	private static Sprite bossSpriteC;

	public static Sprite badgeSprite;

	public static Sprite tickSprite;

	private Sprite iconSpriteA;

	private Sprite iconSpriteB;

	private Sprite iconSpriteC;

	private Sprite iconSpriteD;

	private Sprite iconSpriteE;

	public static Sprite cursorSprite;

	public static Sprite keySprite;

	public static Sprite flagSprite;

	public static Sprite gemSprite;

	public static Sprite labelSprite;

	/**
	 * The two sprites drawButton stretches: index 0 when its digit flag is true, index 1
	 * otherwise.
	 */
	public static Sprite[] digitSprites;

	/**
	 * Wrapped text of whichever screen is current. setState and setText replace it on each screen
	 * change, so paint reads it only in the substate that built it.
	 */
	public static TextBox textBox;

	/**
	 * Four in-game menu rows built by loadLevel, matched by index with menuLabels and menuIndex.
	 */
	private Rect[] menuButtons;

	/**
	 * Scroll arrow positions for the help text: index 0 sits above the clip band and is drawn when
	 * scrolled down, index 1 sits below it and is drawn while more text remains.
	 */
	private Rect[] touchZones = new Rect[2];

	private Rect titleArea;

	/**
	 * Centered box for short messages, sized in layout substate 1; setText wraps confirm texts to
	 * its width less an eighth.
	 */
	private static Rect messageArea;

	/**
	 * Panel rectangle reused by every screen; the layout substate, loadLevel, setState and
	 * pauseGame reshape it for the current substate.
	 */
	private Rect mainArea;

	private String playerName;

	private String labelPlay;

	private String labelHelp;

	private String labelResume;

	private String labelNew;

	private String helpLineOne;

	private String helpLineTwo;

	public static String textOk;

	public static String textCancel;

	public static String textBack;

	public static String textScore;

	public static String textLevel;

	public static String textNote;

	public static String textCoins;

	public static String textLives;

	public static String textBonus;

	public static String textRecord;

	public static String textOptions;

	public static String textQuit;

	public static String textSound;

	public static String textMusic;

	public static String textHelp;

	public static String textExit;

	public static String textAny;

	public static String textVersion;

	public static String textBuild;

	public static String textAuthor;

	public static String textCredits;

	public static String textHold;

	public static String textCollect;

	/**
	 * Labels of the four menu rows in menuIndex order, filled by loadStrings from labelResume,
	 * labelNew, labelPlay and playerName.
	 */
	private String[] menuLabels;

	private String labelStart;

	private static String labelTitle;

	private String labelSubtitle;

	public static int lengthA = 0;

	public static int lengthB = 0;

	/**
	 * Size of the large panel. drawBubble uses it when small is false, and loadLevel copies it
	 * into menuWidth and menuHeight for the help and menu panels.
	 */
	public static int menuWidthA = 0;

	private static int menuHeightA = 0;

	/**
	 * Size of the small bubble that drawBubble draws when small is true, used for the tutorial
	 * hints.
	 */
	public static int itemWidth = 0;

	private static int itemHeight = 0;

	/**
	 * Horizontal offset added to most drawing: 0 is on screen, slideLimit is fully off to the
	 * left, and resetPlayer starts it at ScreenSize.width for a slide in.
	 */
	public static int slideX = 0;

	/**
	 * Pixels slideX moves per tick, a third of the width. On a 240 wide screen it is 80, so a
	 * slide in goes 240, 160, 80, 0 in three ticks.
	 */
	public static int slideStep = 0;

	/**
	 * Leftmost slide position, -(width + width / 3), set lazily by resetPlayer. On a 240 wide
	 * screen it is -320, so a slide out from 0 takes four ticks of 80.
	 */
	public static int slideLimit = 0;

	/**
	 * Set while assets load or the help text is built; update returns at once and the help text
	 * paint skips its lines while it is set.
	 */
	private boolean isBusy = false;

	/**
	 * Set when the alert timer runs out in play; it stops the reel ticks and makes updateFade go
	 * to the game-over substate.
	 */
	public static boolean isGameOver = false;

	/**
	 * Raised by the static update(); while set, play only counts alertTimer down instead of
	 * ticking the reels.
	 */
	private static boolean isAlertShown = false;

	/**
	 * isSlidingIn and isSlidingOut are never both set by the shown code; while either is, update
	 * only advances the slide and keyPressed ignores input.
	 */
	public static boolean isSlidingIn = false;

	public static boolean isSlidingOut = false;

	/**
	 * When set, drawBackground moves the title image with slideX. startSlide(true) sets it and the
	 * end of a slide in clears it.
	 */
	private boolean isCentered = false;

	/**
	 * Halves the repaint rate of the help text: update repaints only when it was 0, then clears it
	 * again on the next tick.
	 */
	private int blinkCounter = 0;

	/**
	 * Lets the help text scroll only on every other tick, since update alternates it between 0 and
	 * 1.
	 */
	private int helpTimer = 0;

	/**
	 * Request to slide the game back in after the bonus picker or the shop has slid away; update
	 * consumes it through resetPlayer.
	 */
	private static boolean levelDone = false;

	/**
	 * Set when the bonus picker's opening wait ends; update consumes it by starting a slide out.
	 */
	public static boolean needsRefresh = false;

	/**
	 * Set while the bonus picker sits in phase 0 with confirmed set; update clears it after one
	 * updateFade call.
	 */
	private static boolean bonusReady = false;

	/**
	 * blinkPhase flips between 0 and 1 each time this 100 ms countdown expires in play, and serves
	 * as the frame of the focus marker sprites.
	 */
	private static int blinkTimer = 0;

	public static int blinkPhase = 0;

	/**
	 * pendingConfirm and pendingSelect record which soft key started the current slide out, so
	 * updateFade knows the target screen when the slide ends.
	 */
	private boolean pendingConfirm = false;

	private boolean pendingSelect = false;

	/**
	 * Delay before the right soft key's menu slide starts; keyPressed sets it to 1 ms so the slide
	 * begins on the next play tick.
	 */
	private int introTimer = 0;

	private boolean introPending = false;

	/**
	 * Delay before the shop tap scheduled through keyPressedFlag; set to 1 ms so the tap fires on
	 * the next tick.
	 */
	private int exitTimer = 0;

	public static boolean exitRequested = false;

	/**
	 * Polled and cleared by update in normal play, where it schedules a shop tap if the game is
	 * idle.
	 */
	public static boolean keyPressedFlag = false;

	/**
	 * Current screen. setState changes it together with the slide in and per-screen setup;
	 * resetGame and pauseGame set it directly.
	 */
	private static int gameState;

	private static int gameSubState;

	/**
	 * Selected menu row 0 to 3; changeTab wraps it and updateFade uses it to choose the next
	 * screen.
	 */
	private int menuIndex = 0;

	private int arrowDirection;

	/**
	 * Bounce of the selected menu row; it swings between -2 and +2 steps of arrowStep.
	 */
	private int arrowOffset;

	private int arrowStep;

	/**
	 * Lets the bounce move only every second tick.
	 */
	private int frameTick = 0;

	/**
	 * Help text scroll in pixels, kept between 0 and scrollMax, which is the text height less
	 * clipHeight.
	 */
	private int scrollOffset = 0;

	private int scrollMax = 0;

	/**
	 * Gap between the screen corners and the two corner buttons, a sixteenth of the pause sprite
	 * width.
	 */
	private int margin = 0;

	/**
	 * menuTop, clipTop, menuHeight, clipHeight and menuWidth describe the help panel from
	 * loadLevel; the clip band is the panel less calcStep padding top and bottom.
	 */
	private int menuTop;

	private int clipTop;

	private int menuHeight;

	private int clipHeight;

	private int menuWidth;

	/**
	 * messageHeight, messageWidth and messageTop hold the panel geometry the menu and about
	 * screens restore into mainArea.
	 */
	private int messageHeight;

	private int panelHeight;

	private int messageWidth;

	private int messageTop;

	/**
	 * Width of titleArea and messageArea, capped at three quarters of menuWidthA.
	 */
	private int innerWidth;

	/**
	 * Three small-font lines; the height of messageArea, and half of it shifts the tutorial and
	 * game-over panels down.
	 */
	private int lineHeight;

	/**
	 * Shared countdown: the alert delay in play and the reveal pacing of the game-over screen.
	 * saveState stores it, so a saved alert resumes with its time left.
	 */
	private static int alertTimer = 0;

	/**
	 * Reveal stage 0 to 3 of the game-over screen: stage 1 adds the text, 2 the badge, 3 the two
	 * help lines, and only at 3 does any key confirm.
	 */
	private int helpPage = 0;

	/**
	 * Vertical nudges for the two halves of a split menu label; loadLevel sets them by screen
	 * class and language.
	 */
	private static int padX = 0;

	private static int padY = 0;

	public GameScreen(ScreenSize canvas) {
		this.canvas = canvas;
	}

	@Override
	public final void update(long elapsed) {
		if (canvas.isPaused()) {
			return;
		}
		if (isBusy) {
			return;
		}
		// During a slide only the slide advances; every timer in the state switch stays frozen.
		if (isSlidingIn || isSlidingOut) {
			updateFade();
			((Canvas) canvas).repaint();
			return;
		}
		// Tutorial timers run before the state switch. flashOn toggles every 300 ms. pulseOn
		// alternates: the off phase lasts 150 ms, the on phase 600 ms.
		if (gameState == 1 && gameSubState == 0 && hero.running) {
			TutorialFlow tutorial = hero;
			tutorial.flashTimer = (int) (tutorial.flashTimer - elapsed);
			if (tutorial.flashTimer <= 0) {
				tutorial.flashTimer = 300;
				tutorial.flashOn = !tutorial.flashOn;
			}
			tutorial.pulseTimer = (int) (tutorial.pulseTimer - elapsed);
			if (tutorial.pulseTimer <= 0) {
				if (tutorial.pulseOn) {
					tutorial.pulseTimer = 150;
				} else {
					tutorial.pulseTimer = 600;
				}
				tutorial.pulseOn = !tutorial.pulseOn;
			}
			// Displayed values keep counting while the tutorial runs, even while its hint bubble
			// moves.
			player.stepDisplayedValues();
			player.updateCoinFlight();
			player.updateMeter();

			// A hint bubble slides in from its offset to 0, or out to slideLimit. When the out
			// slide ends the tutorial advances and, below step 24, shows the next hint; steps of
			// 25 or more stay put. The return freezes the rest of play while a hint moves.
			if (hero.showingHint || hero.hintExpired) {
				if (hero.showingHint) {
					if (hero.slideOffset != 0) {
						hero.slideOffset -= slideStep;
						if (hero.slideOffset < 0) {
							hero.slideOffset = 0;
						}
					}
					if (hero.slideOffset == 0) {
						hero.showingHint = false;
					}
				} else if (hero.hintExpired) {
					if (hero.slideOffset != slideLimit) {
						hero.slideOffset -= slideStep;
						if (hero.slideOffset < slideLimit) {
							hero.slideOffset = slideLimit;
						}
					}
					if (hero.slideOffset == slideLimit) {
						hero.hintExpired = false;
						if (hero.step < 25) {
							hero.nextStep();
							if (hero.step < 24) {
								hero.showHint();
							}
						}
					}
				}
				((Canvas) canvas).repaint();
				return;
			}
		}
		switch (gameState) {
			case 0:
				switch (gameSubState) {
					// Loads every asset once. Layout in substate 1 reads playerSprite,
					// pauseSprite, panelImage and smallFont, so this substate must run first;
					// isBusy makes any update arriving meanwhile return at once.
					case 0:
						isBusy = true;
						TextBank.loadFonts(new int[] { 0, 1, 2 });
						smallFont = TextBank.fonts[0];
						mediumFont = TextBank.fonts[1];
						largeFont = TextBank.fonts[2];
						TextBank.loadImages(new int[] { 3, 5, 6, 7, 8, 9, 4, 10, 11, 12, 13 });
						panelImage = TextBank.images[3];
						backgroundImage = TextBank.images[5];
						bannerImage = TextBank.images[6];
						logoImage = TextBank.images[7];
						coinImage = TextBank.images[8];
						heartImage = TextBank.images[9];
						titleImage = TextBank.images[4];
						iconImage = TextBank.images[11];
						buttonImage = TextBank.images[12];
						frameImage = TextBank.images[13];
						cardFrameImage = TextBank.images[10];
						// Each field reads TextBank.sprites at the same id that was passed to
						// loadSprites, so the order in the id list does not matter.
						TextBank.loadSprites(new int[] { 0, 1, 3, 14, 15, 19, 10, 11, 9, 8, 6, 7, 5, 4, 21, 12, 20, 28, 29, 30, 13, 17, 18, 16, 31, 32, 33 });
						playerSprite = TextBank.sprites[0];
						pauseSprite = TextBank.sprites[1];
						panelSprite = TextBank.sprites[3];
						menuSprite = TextBank.sprites[19];
						itemSprite = TextBank.sprites[10];
						selectSprite = TextBank.sprites[11];
						soundSprite = TextBank.sprites[9];
						musicSprite = TextBank.sprites[8];
						arrowSprite = TextBank.sprites[6];
						coinSprite = TextBank.sprites[7];
						heartSprite = TextBank.sprites[5];
						starSprite = TextBank.sprites[4];
						helpSprite = TextBank.sprites[21];
						scoreSprite = TextBank.sprites[13];
						levelSprite = TextBank.sprites[20];
						bossSpriteA = TextBank.sprites[28];
						bossSpriteB = TextBank.sprites[29];
						bossSpriteC = TextBank.sprites[30];
						badgeSprite = TextBank.sprites[17];
						tickSprite = TextBank.sprites[18];
						keySprite = TextBank.sprites[16];
						flagSprite = TextBank.sprites[31];
						gemSprite = TextBank.sprites[32];
						labelSprite = TextBank.sprites[33];
						digitSprites = new Sprite[] { TextBank.sprites[14], TextBank.sprites[15] };
						TextBank.loadSprites(new int[] { 22, 23, 24, 25, 26, 27 });
						iconSpriteA = TextBank.sprites[22];
						iconSpriteB = TextBank.sprites[23];
						iconSpriteC = TextBank.sprites[24];
						iconSpriteD = TextBank.sprites[25];
						iconSpriteE = TextBank.sprites[26];
						cursorSprite = TextBank.sprites[27];
						setState(0, 1);
						isBusy = false;
						break;
					// Sizes every panel from the screen: each base size is the screen less
					// power-of-two fractions, then adjusted by screen class and orientation. On
					// 240x320, menuWidthA is 240 - 30 = 210 and menuHeightA is 320 - 80 - 40 =
					// 200, which the 240x320 branch below raises by 10 to 210.
					case 1: {
						isBusy = true;
						lengthA = ScreenSize.width - (ScreenSize.width >> 4);
						lengthB = ScreenSize.height - (ScreenSize.height >> 3);
						menuWidthA = ScreenSize.width - (ScreenSize.width >> 3);
						menuHeightA = ScreenSize.height - (ScreenSize.height >> 2) - (ScreenSize.height >> 3);
						itemWidth = ScreenSize.width - (ScreenSize.width >> 4);
						itemHeight = (ScreenSize.height >> 1) - (ScreenSize.height >> 3);
						// Screens below 360x640 fall into three classes, from 320x480, from
						// 240x320, and smaller; each gets taller bubbles, and the smallest leaves
						// menuHeightA alone.
						if (ScreenSize.width < 360 || ScreenSize.height < 640) {
							if (ScreenSize.width >= 320 && ScreenSize.height >= 480) {
								itemHeight = itemHeight + (ScreenSize.height >> 5);
								menuHeightA = menuHeightA + (ScreenSize.height >> 5);
								lengthB = lengthB - (ScreenSize.height >> 5);
							} else if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
								itemHeight = itemHeight + (ScreenSize.height >> 4);
								menuHeightA = menuHeightA + (ScreenSize.height >> 5);
								lengthB = lengthB - (ScreenSize.height >> 5);
							} else {
								itemHeight = itemHeight + (ScreenSize.height >> 3);
								lengthB = lengthB - (ScreenSize.height >> 4);
							}
						}
						// Landscape screens take three eighths of the width off each panel width
						// and square ones an eighth. On 320x240, menuWidthA becomes 280 - (80 +
						// 40) = 160.
						if (ScreenSize.width > ScreenSize.height) {
							lengthA = lengthA - ((ScreenSize.width >> 2) + (ScreenSize.width >> 3));
							menuWidthA = menuWidthA - ((ScreenSize.width >> 2) + (ScreenSize.width >> 3));
							itemWidth = itemWidth - ((ScreenSize.width >> 2) + (ScreenSize.width >> 3));
						} else if (ScreenSize.width == ScreenSize.height) {
							lengthA = lengthA - (ScreenSize.width >> 3);
							menuWidthA = menuWidthA - (ScreenSize.width >> 3);
							itemWidth = itemWidth - (ScreenSize.width >> 3);
						}
						selectedSlot = 0;
						// Top-left of the language panel: centered, then raised by half the pause
						// sprite height to match where paint draws that panel.
						int compactW = (ScreenSize.width >> 1) - (menuWidthA >> 1);
						int compactY = (ScreenSize.height >> 1) - (menuHeightA >> 1) - (pauseSprite.getHeight() >> 1);
						// Splits the width left after two slot sprites into three equal gaps: left
						// edge, between the columns, and right edge.
						int colGap = (menuWidthA - (playerSprite.getWidth() << 1)) / 3;
						int rowGap;
						int extraGap;
						// Subtraction binds tighter than the shift, so both get (menuHeightA - 3 *
						// sprite width) >> 2, a quarter of the spare height; extraGap becomes the
						// top margin and rowGap the space between rows.
						extraGap = rowGap = menuHeightA - (playerSprite.getWidth() * 3) >> 2;
						if (ScreenSize.width < 240 || ScreenSize.height < 320) {
							extraGap = extraGap + 3;
							rowGap = rowGap - 2;
						} else {
							extraGap = extraGap + 2;
							rowGap = rowGap - 1;
						}

						// Fills hitBoxes row by row, left slot then right, which gives slot index
						// 2 * row + column.
						int slot = 0;
						for (int r = 0; r < 3; r++) {
							int rowY = compactY + extraGap + r * (playerSprite.getHeight() + rowGap);
							hitBoxes[slot] = new Rect(compactW + colGap, rowY, playerSprite.getWidth(), playerSprite.getHeight());
							hitBoxes[slot + 1] = new Rect(compactW + (colGap << 1) + playerSprite.getWidth(), rowY, playerSprite.getWidth(),
									playerSprite.getHeight());
							slot += 2;
						}
						// Three quarters of the width in portrait; in landscape shortSide equals
						// the height, giving height less a quarter and an eighth. Either way it is
						// then capped at three quarters of menuWidthA.
						innerWidth = ScreenSize.width - (ScreenSize.width >> 2);
						if (ScreenSize.width > ScreenSize.height) {
							int shortSide = ScreenSize.width - (ScreenSize.width - ScreenSize.height);
							innerWidth = shortSide - (shortSide >> 2) - (shortSide >> 3);
						}
						if (innerWidth > menuWidthA - (menuWidthA >> 2)) {
							innerWidth = menuWidthA - (menuWidthA >> 2);
						}
						// titleArea starts a quarter line from the top and is three quarters of a
						// line tall; screens from 240x320 up move it down and grow it by another
						// quarter.
						lineHeight = smallFont.getHeight() * 3;
						titleArea = new Rect((ScreenSize.width >> 1) - (innerWidth >> 1), lineHeight >> 2, innerWidth,
								lineHeight - (lineHeight >> 2));
						if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
							titleArea.y += lineHeight >> 2;
							titleArea.height += lineHeight >> 2;
						}
						// messageArea is centered vertically, its width capped at seven eighths of
						// the screen, then recentered horizontally after the cap.
						int messageY = (ScreenSize.height >> 1) - (lineHeight >> 1);
						messageArea = new Rect((ScreenSize.width >> 1) - (innerWidth >> 1), messageY, innerWidth, lineHeight);
						if (messageArea.width > ScreenSize.width - (ScreenSize.width >> 3)) {
							messageArea.width = ScreenSize.width - (ScreenSize.width >> 3);
						}
						messageArea.x = (ScreenSize.width >> 1) - (messageArea.width >> 1);
						// The splash panel is about 1.75 times panelImage, or 1.5 times on screens
						// from 360x640 up and below 240x320.
						int panelW = (panelImage.getWidth() << 1) - (panelImage.getWidth() >> 2);
						int panelH = (panelImage.getHeight() << 1) - (panelImage.getHeight() >> 2);
						if (ScreenSize.width >= 360 && ScreenSize.height >= 640 || ScreenSize.width < 240 || ScreenSize.height < 320) {
							panelW = panelImage.getWidth() + (panelImage.getWidth() >> 1);
							panelH = panelImage.getHeight() + (panelImage.getHeight() >> 1);
						}
						mainArea = new Rect((ScreenSize.width >> 1) - (panelW >> 1), (ScreenSize.height >> 1) - (panelH >> 1), panelW, panelH);
						// Bounce step of the menu row, a 120th of the width or a 160th of the
						// height in landscape; 240 wide gives 2, and under 120 it is 0 so the row
						// stays still.
						arrowDirection = 1;
						arrowStep = ScreenSize.width / 120;
						if (ScreenSize.width > ScreenSize.height) {
							arrowStep = ScreenSize.height / 160;
						}
						margin = pauseSprite.getWidth() >> 4;
						setState(0, 2);
						isBusy = false;
						break;
					}
					// Splash: counts waitTimer down, then starts the slide out; updateFade turns
					// the finished slide into the language grid.
					case 2:
						if (waitTimer > 0) {
							waitTimer = (int) (waitTimer - elapsed);
						} else {
							startSlide(true);
						}
						break;
					default:
						break;
				}

				break;
			case 1:
				// blinkPhase flips every 100 ms in every play substate, not only in the game.
				blinkTimer = (int) (blinkTimer - elapsed);
				if (blinkTimer <= 0) {
					blinkTimer = 100;
					if (blinkPhase == 0) {
						blinkPhase = 1;
					} else {
						blinkPhase = 0;
					}
				}
				if (!player.introRunning) {
					player.tickFlashes(elapsed);
				}
				switch (gameSubState) {
					case 0:
						// Play checks these in priority order: a pending menu open, a pending shop
						// tap, the tutorial, then normal play; only one runs per tick.
						if (introPending) {
							if (introPending) {
								// introTimer was set to 1 by the right soft key, so this fires on
								// the next tick: it resets the menu row and slides out with
								// pendingSelect set, which updateFade turns into the menu.
								introTimer = (int) (introTimer - elapsed);
								if (introTimer <= 0) {
									introPending = false;
									menuIndex = 0;
									pendingSelect = true;
									startSlide(true);
								}
							}

						} else if (exitRequested) {
							if (exitRequested) {
								// exitTimer was set to 1 below from keyPressedFlag, so the shop
								// tap happens one tick after the key.
								exitTimer = (int) (exitTimer - elapsed);
								if (exitTimer <= 0) {
									exitRequested = false;
									shop.handleTap();
								}
							}

						} else if (hero.running) {
							player.tickHold();
							hero.update(elapsed);
							player.tickHoldSlots(elapsed);
						} else {
							// While the shop is active the reels and the bonus picker do not tick;
							// displayed values below still do.
							if (!shop.active) {
								player.tickHold();
								// After the static update() raises the alert, alertTimer runs its
								// 250 ms, then the game ends and slides out; updateFade then shows
								// the game-over substate.
								if (isAlertShown) {
									if (isAlertShown && alertTimer > 0) {
										alertTimer = (int) (alertTimer - elapsed);
										if (alertTimer <= 0) {
											alertTimer = 0;
											if (!isGameOver) {
												isGameOver = true;
												helpPage = 0;
												startSlide(false);
											}
										}
									}
								} else if (!isGameOver) {
									// Reel, bet and hold timers run only while the game is not
									// over.
									player.tickReelStop(elapsed);
									player.tickBetUp(elapsed);
									player.tickHoldSlots(elapsed);
									if (!player.introRunning) {
										player.tickBlink(elapsed);
										player.tickAutoSpin(elapsed);
									}
								}

								// Further ticks depend on player.state and, in state 2 once the
								// spin has started, on player.subState, each with its own timer.
								switch (player.state) {
									case 0:
										if (player.introRunning) {
											player.tickWinBlink(elapsed);
										}
										break;
									case 1:
										if (player.evaluatePending) {
											player.tickAutoStart(elapsed);
										}
										break;
									case 2:
										if (!player.spinStarting) {
											if (player.evaluatePending) {
												player.tickAutoStart(elapsed);
											}
											switch (player.subState) {
												case 0:
													player.tickGambleFlash(elapsed);
													break;
												case 1:
													player.tickBonusPause(elapsed);
													break;
												case 2:
													player.tickWinDisplay(elapsed);
													break;
												case 3:
													if (player.introRunning) {
														player.tickWinBlink(elapsed);
													}
													break;
												case 4:
													if (player.winAmount > 0) {
														player.tickWinDisplay(elapsed);

													} else {
														if (player.gambleResultPending) {
															player.tickGambleTimeout(elapsed);
														}
													}

													break;
												case 5:
													player.tickBonusCountdown(elapsed);
													break;
												case 6:
													// The bonus picker moves through phases: -1 waits
													// out bonus.delay, 0 waits for a pick, 1 reveals the
													// pick, 2 reveals the rest, and 3 slides the picker
													// away.
													if (bonus.finished) {
														if (bonus.phase == -1) {
															if (!bonus.confirmed) {
																// When the phase -1 wait ends the picker becomes
																// confirmed and needsRefresh starts a slide out;
																// with bonus.confirmed set, updateFade then hides
																// the game and slides the picker in.
																bonus.delay = (int) (bonus.delay - elapsed);
																if (bonus.delay <= 0) {
																	bonus.phase = 0;
																	bonus.confirmed = true;
																	needsRefresh = true;
																}
															}
														} else if (bonus.phase == 0) {
															if (bonus.confirmed) {
																bonusReady = true;
															}
														} else if (bonus.phase == 1) {
															// Phase 1 ends bonus.delay ms after the pick, that
															// is 2000 ms, and hands phase 2 another 2000 ms.
															if (bonus.confirmed && bonus.selecting) {
																bonus.delay = (int) (bonus.delay - elapsed);
																if (bonus.delay <= 0) {
																	bonus.phase = 2;
																	bonus.delay = 2000;
																}
															}
															// Only the picked choice animates in phase 1: its
															// frame climbs one per tick to the last frame of
															// tickSprite's sequence, then it counts as revealed
															// and spins goes from 0 to 1 once. With a five-frame
															// sequence it is revealed after four ticks.
															for (int coin = 0; coin < 3; coin++) {
																if (bonus.selected == coin) {
																	if (!bonus.revealed[coin]) {
																		bonus.frames[coin]++;
																		if (bonus.frames[coin] > tickSprite.getFrameSequenceLength() - 1) {
																			bonus.frames[coin] = tickSprite.getFrameSequenceLength() - 1;
																		}
																		if (bonus.frames[coin] == tickSprite.getFrameSequenceLength() - 1) {
																			bonus.revealed[coin] = true;
																		}
																	} else if (bonus.spins[coin] == 0) {
																		bonus.spins[coin]++;
																	}
																}
															}
														} else if (bonus.phase == 2) {
															// When phase 2's delay ends, selecting clears and
															// phase 3 begins.
															if (bonus.confirmed && bonus.selecting) {
																bonus.delay = (int) (bonus.delay - elapsed);
																if (bonus.delay <= 0) {
																	bonus.selecting = false;
																	bonus.phase = 3;
																}
															}
															// Phase 2 runs the same reveal for every choice not
															// yet revealed.
															for (int coin = 0; coin < 3; coin++) {
																if (!bonus.revealed[coin]) {
																	bonus.frames[coin]++;
																	if (bonus.frames[coin] > tickSprite.getFrameSequenceLength() - 1) {
																		bonus.frames[coin] = tickSprite.getFrameSequenceLength() - 1;
																	}
																	if (bonus.frames[coin] == tickSprite.getFrameSequenceLength() - 1) {
																		bonus.revealed[coin] = true;
																	}
																} else if (bonus.spins[coin] == 0) {
																	bonus.spins[coin]++;
																}
															}
														} else if (bonus.phase == 3 && bonus.confirmed && slideX != slideLimit) {
															slideX -= slideStep;
															if (slideX < slideLimit) {
																slideX = slideLimit;
															}
															if (slideX == slideLimit) {
																bonus.confirmed = false;
																bonus.finished = false;
																player.shown = true;
																if (player.winAmount > 0) {
																	player.resumeAfterGamble();
																} else {
																	ChoicePicker.update();
																}
																levelDone = true;
															}
														}
													}
													if (bonusReady) {
														bonusReady = false;
														updateFade();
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
							// These run in normal play only, not during the menu delay, shop tap
							// delay or tutorial, and whether or not the shop is active.
							player.stepDisplayedValues();
							player.updateCoinFlight();
							player.updateMeter();
							// keyPressedFlag schedules a shop tap only when the game is idle: not
							// over, no tutorial, no picker shown, player.state 0 and no tap
							// already pending. Otherwise the flag is just cleared.
							if (keyPressedFlag) {
								keyPressedFlag = false;
								if (!isGameOver && !hero.running && !bonus.confirmed && player.state == 0 && !exitRequested) {
									exitTimer = 1;
									exitRequested = true;
								}
							}
							// levelDone slides the game back in through resetPlayer; needsRefresh
							// starts a slide out that updateFade resolves.
							if (levelDone) {
								levelDone = false;
								resetPlayer();
							}
							if (needsRefresh) {
								needsRefresh = false;
								startSlide(true);
							}
						}
						// A dirty shop slides in to 0 while active, and out to slideLimit once
						// inactive; at the end of the out slide the game is shown and levelDone
						// slides it back in on the next tick.
						if (shop.dirty) {
							if (shop.active) {
								if (slideX != 0) {
									slideX -= slideStep;
									if (slideX < 0) {
										slideX = 0;
									}
								}
							} else if (slideX != slideLimit) {
								slideX -= slideStep;
								if (slideX < slideLimit) {
									slideX = slideLimit;
								}
								if (slideX == slideLimit) {
									shop.dirty = false;
									player.shown = true;
									levelDone = true;
								}
							}
						}
						// While the shop is active, up (action 1 or key code 50) and down (action
						// 2 or key code 56) scroll it one small-font line per tick, clamped to
						// 0..maxScroll.
						if (shop.active) {
							ScrollPanel shopA = shop;
							if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
								if (shopA.scrollOffset > 0) {
									shopA.scrollOffset -= smallFont.getHeight();
									if (shopA.scrollOffset < 0) {
										shopA.scrollOffset = 0;
									}
								}
							}
							if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
								if (shopA.scrollOffset < shopA.maxScroll) {
									shopA.scrollOffset += smallFont.getHeight();
									if (shopA.scrollOffset > shopA.maxScroll) {
										shopA.scrollOffset = shopA.maxScroll;
									}
								}
							}
						}
						break;
					case 1:
						// Game-over reveal: alertTimer starts at 250 from setState(1, 1), and each
						// time it runs out helpPage rises by one until it reaches 3.
						if (helpPage < 3) {
							alertTimer = (int) (alertTimer - elapsed);
							if (alertTimer <= 0) {
								alertTimer = 250;
								helpPage++;
							}
						}
						player.stepDisplayedValues();
						break;
					case 2:
						// Menu row bounce: every second tick arrowOffset moves one arrowStep and
						// turns at two steps either way. With arrowStep 2 it goes 2, 4, 2, 0, -2,
						// -4, -2 and so on.
						frameTick++;
						if (frameTick > 1) {
							frameTick = 0;
							if (arrowDirection > 0) {
								arrowOffset = arrowOffset + arrowStep;
								if (arrowOffset >= arrowStep << 1) {
									arrowDirection = -1;
								}
							} else {
								arrowOffset = arrowOffset - arrowStep;
								if (arrowOffset <= -(arrowStep << 1)) {
									arrowDirection = 1;
								}
							}
						}
						break;
					case 4:
						// Help text scrolls on alternate ticks: helpTimer goes 0 to 1 with a
						// scroll, then back to 0 with none. If the text fits the band, scrollMax
						// is negative and neither direction moves.
						if (helpTimer < 1) {
							helpTimer++;
							if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
								if (scrollOffset > 0) {
									scrollOffset -= smallFont.getHeight();
									if (scrollOffset < 0) {
										scrollOffset = 0;
									}
								}
							}
							if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
								if (scrollOffset < scrollMax) {
									scrollOffset += smallFont.getHeight();
									if (scrollOffset > scrollMax) {
										scrollOffset = scrollMax;
									}
								}
							}
						} else {
							helpTimer = 0;
						}
						break;
					default:
						break;
				}

				break;
			default:
				break;
		}
		// The help text screen repaints only every other tick.
		if (gameState == 1 && gameSubState == 4) {
			if (blinkCounter >= 1) {
				blinkCounter = 0;
				return;
			}
			blinkCounter++;
		}
		((Canvas) canvas).repaint();
	}

	/**
	 * Raises the alert that ends the game: play stops ticking the reels and counts alertTimer down
	 * from 250 ms to game over.
	 */
	public static void update() {
		alertTimer = 250;
		isAlertShown = true;
	}

	@Override
	public final void paint(Graphics g) {
		if (backgroundImage != null) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image is centered by subtracting
			// half its size from the screen center.
			g.drawImage(backgroundImage, (ScreenSize.width >> 1) - (backgroundImage.getWidth() >> 1), (ScreenSize.height >> 1) - (backgroundImage.getHeight() >> 1), 20);
		}
		switch (gameState) {
			case 0:
				switch (gameSubState) {
					case 2:
						drawPanel(g, slideX + mainArea.getCenterX(), mainArea.getCenterY(), mainArea.width, mainArea.height);
						g.drawImage(panelImage, slideX + (ScreenSize.width >> 1) - (panelImage.getWidth() >> 1), (ScreenSize.height >> 1) - (panelImage.getHeight() >> 1), 20);
						break;

					case 3: {
						// Language grid: the selected slot takes its frame from
						// languageSelectedFrames, the others from languageFrames, each drawn at
						// its hit box shifted by slideX.
						int menuTopA = (ScreenSize.height >> 1) - (pauseSprite.getHeight() >> 1);
						drawPanel(g, slideX + (ScreenSize.width >> 1), menuTopA, menuWidthA, menuHeightA);
						for (int i = 0; i < 6; i++) {
							if (i == selectedSlot) {
								playerSprite.setFrame(SymbolTable.languageSelectedFrames[i]);
							} else {
								playerSprite.setFrame(SymbolTable.languageFrames[i]);
							}
							playerSprite.setPosition(slideX + hitBoxes[i].x, hitBoxes[i].y);
							playerSprite.paint(g);
						}
						break;
					}
					default:
						break;
				}

				break;
			case 1:
				// The game draws beneath every overlay in play as long as player.shown; the bonus
				// picker and shop hide it by clearing shown.
				if (gameSubState == 0 && player.shown) {
					player.draw(g);
				}

				switch (gameSubState) {
					case 0: {
						if (hero.running) {
							TutorialFlow tutorial = hero;
							// The hint bubble follows both the screen slide and the tutorial's own
							// slide offset.
							int hintX = slideX + tutorial.slideOffset + (ScreenSize.width >> 1);
							int hintY = player.reelCenterY;
							switch (tutorial.step) {
								case 1: {
									drawBubble(g, hintX, hintY, true, false, labelTitle);
									// Step 1 draws one text line near the bubble top with
									// titleImage below it; the spacing varies over five screen
									// classes.
									int scoreY = smallFont.getHeight() >> 1;
									if (textBox != null) {
										int bubbleHalfHeight;
										if (ScreenSize.width >= 480 && ScreenSize.height >= 800) {
											bubbleHalfHeight = titleImage.getHeight() + textBox.getHeight() + (smallFont.getHeight() >> 1);
										} else if (ScreenSize.width >= 360 && ScreenSize.height >= 640) {
											bubbleHalfHeight = titleImage.getHeight() + textBox.getHeight() + (smallFont.getHeight() >> 2);
										} else if (ScreenSize.width >= 320 && ScreenSize.height >= 480) {
											scoreY = smallFont.getHeight() >> 2;
											bubbleHalfHeight = titleImage.getHeight() + textBox.getHeight() - (smallFont.getHeight() >> 2);
										} else if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
											scoreY = smallFont.getHeight() >> 2;
											bubbleHalfHeight = titleImage.getHeight() + textBox.getHeight() - (smallFont.getHeight() >> 2);
										} else {
											bubbleHalfHeight = titleImage.getHeight() + textBox.getHeight() + (smallFont.getHeight() >> 2);
										}

										if (textBox.getLineCount() > 0) {
											smallFont.drawChars(g, textBox.getLine(0).toCharArray(), hintX, hintY - (bubbleHalfHeight >> 1) + scoreY, 17);
										}
										g.drawImage(titleImage, hintX, hintY + (bubbleHalfHeight >> 1) - titleImage.getHeight() + (smallFont.getHeight() >> 1) + scoreY, 17);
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
									drawBubble(g, hintX, hintY, true, false, labelTitle);
									if (textBox != null) {
										// Other text steps center all wrapped lines vertically on
										// the bubble, a quarter line lower.
										int textY = hintY - (textBox.getHeight() >> 1) + (smallFont.getHeight() >> 2);
										if (textBox.getLineCount() > 0) {
											for (int line = 0; line < textBox.getLineCount(); line++) {
												smallFont.drawChars(g, textBox.getLine(line).toCharArray(), hintX, textY + line * smallFont.getHeight(), 17);
											}
										}
									}
									break;
								default:
									break;
							}
							// Per-step highlight: mask chooses the part of the game, paintLabels
							// draws its labels and paintLayer takes two mode flags. Steps 1, 13 to
							// 16, and 24 and above draw no highlight here.
							int mask;
							switch (tutorial.step) {
								case 2:
									mask = 4;
									TutorialFlow.paintLabels(g, mask);
									break;
								case 3:
								case 4:
								case 5:
									mask = 1;
									TutorialFlow.paintLabels(g, mask);
									TutorialFlow.paintLayer(g, mask, true, false);
									break;
								case 6:
									mask = 1;
									TutorialFlow.paintLayer(g, mask, false, true);
									break;
								case 7:
								case 8:
									mask = 2;
									TutorialFlow.paintLabels(g, mask);
									TutorialFlow.paintLayer(g, mask, true, false);
									break;
								case 9:
									mask = 2;
									TutorialFlow.paintLayer(g, mask, false, true);
									break;
								case 10:
									mask = 3;
									TutorialFlow.paintLabels(g, mask);
									break;
								case 11:
									mask = 5;
									TutorialFlow.paintLayer(g, mask, true, false);
									break;
								case 12:
									mask = 5;
									TutorialFlow.paintLayer(g, mask, true, false);
									break;
								case 17:
									mask = 0;
									TutorialFlow.paintLabels(g, mask);
									break;
								case 18:
									mask = 0;
									TutorialFlow.paintLayer(g, mask, true, false);
									break;
								case 19:
									mask = 4;
									TutorialFlow.paintLayer(g, mask, true, false);
									break;
								case 20:
									mask = 4;
									TutorialFlow.paintLayer(g, mask, false, true);
									break;
								case 21:
									mask = 0;
									TutorialFlow.paintLayer(g, mask, false, true);
									break;
								case 22:
									mask = 0;
									TutorialFlow.paintLabels(g, mask);
									mask = 3;
									TutorialFlow.paintLayer(g, mask, true, false);
									break;
								case 23:
									mask = 3;
									TutorialFlow.paintLayer(g, mask, false, true);
									break;
								default:
									break;
							}
							player.drawInfoButton(g, 2);
						}
						// The blinking focus marker shows only when nothing slides, no overlay is
						// up and the game accepts input. markXPos and markYPos nudge it by a pixel
						// on the 320x480 and 240x320 screen classes only.
						if (!isSlidingIn && !isSlidingOut && !hero.showingHint && !hero.hintExpired && !shop.dirty && !bonus.confirmed
								&& player.inputEnabled) {
							int markXPos = 0;
							int markYPos = 0;
							if (ScreenSize.width < 360 || ScreenSize.height < 640) {
								if (ScreenSize.width >= 320 && ScreenSize.height >= 480) {
									markXPos = 1;
									markYPos = -1;
								} else if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
									markXPos = 1;
									markYPos = 1;
								}
							}

							switch (player.focus) {
								case 0:
									iconSpriteE.setFrame(blinkPhase);
									iconSpriteE.setPosition(slideX + player.spinRect.getCenterX() - (iconSpriteE.getWidth() >> 1),
											player.spinRect.getCenterY() - (iconSpriteE.getHeight() >> 1));
									iconSpriteE.paint(g);
									break;
								case 1:
									iconSpriteC.setFrame(blinkPhase);
									iconSpriteC.setPosition(slideX + player.linesButtonRect.getCenterX() - (iconSpriteC.getWidth() >> 1) + markXPos,
											player.linesButtonRect.getCenterY() - (iconSpriteC.getHeight() >> 1));
									iconSpriteC.paint(g);
									break;
								case 2:
									iconSpriteD.setFrame(blinkPhase);
									iconSpriteD.setPosition(slideX + player.betUpRect.getCenterX() - (iconSpriteD.getWidth() >> 1) + markYPos,
											player.betUpRect.getCenterY() - (iconSpriteD.getHeight() >> 1));
									iconSpriteD.paint(g);
									break;
								case 3:
									iconSpriteD.setFrame(blinkPhase);
									iconSpriteD.setPosition(slideX + player.betDownRect.getCenterX() - (iconSpriteD.getWidth() >> 1) + markYPos,
											player.betDownRect.getCenterY() - (iconSpriteD.getHeight() >> 1));
									iconSpriteD.paint(g);
									break;
								case 4:
									iconSpriteC.setFrame(blinkPhase);
									iconSpriteC.setPosition(slideX + player.collectRect.getCenterX() - (iconSpriteC.getWidth() >> 1) + markXPos,
											player.collectRect.getCenterY() - (iconSpriteC.getHeight() >> 1));
									iconSpriteC.paint(g);
									break;
								case 5:
									iconSpriteD.setFrame(blinkPhase);
									iconSpriteD.setPosition(slideX + player.gambleUpperRect.getCenterX() - (iconSpriteD.getWidth() >> 1) + markYPos,
											player.gambleUpperRect.getCenterY() - (iconSpriteD.getHeight() >> 1));
									iconSpriteD.paint(g);
									break;
								case 6:
									iconSpriteD.setFrame(blinkPhase);
									iconSpriteD.setPosition(slideX + player.gambleLowerRect.getCenterX() - (iconSpriteD.getWidth() >> 1) + markYPos,
											player.gambleLowerRect.getCenterY() - (iconSpriteD.getHeight() >> 1));
									iconSpriteD.paint(g);
									break;
								case 10:
									iconSpriteA.setFrame(blinkPhase);
									iconSpriteA.setPosition(slideX + player.paytableRect.getCenterX() - (iconSpriteA.getWidth() >> 1),
											player.paytableRect.getCenterY() - (iconSpriteA.getHeight() >> 1));
									iconSpriteA.paint(g);
									break;
								default:
									// Hold buttons use a contiguous range of ids.
									if (player.focus >= SymbolTable.holdButtonIds[0]
											&& player.focus <= SymbolTable.holdButtonIds[SymbolTable.holdButtonIds.length - 1]) {
										// Focus holdButtonIds[0] marks holdRects[0],
										// holdButtonIds[0] + 1 marks holdRects[1], and so on.
										int holdIndex = player.focus - SymbolTable.holdButtonIds[0];
										iconSpriteB.setFrame(blinkPhase);
										iconSpriteB.setPosition(slideX + player.holdRects[holdIndex].getCenterX() - (iconSpriteB.getWidth() >> 1),
												player.holdRects[holdIndex].getCenterY() - (iconSpriteB.getHeight() >> 1));
										iconSpriteB.paint(g);
									}
									break;
							}
						}
						// Overlays draw only while the game is hidden; a dirty shop takes
						// precedence over the bonus picker.
						if (!player.shown) {
							if (shop.dirty) {
								shop.paint(g);
							} else if (bonus.confirmed) {
								bonus.paint(g);
							}
						}

						// The win effect picks one of three sprites by winLevel, shows frame
						// winShowPhase and centers it on the reels.
						if (player.winDisplayActive) {
							if (player.winShowing) {
								int effectX = slideX + hero.slideOffset + (ScreenSize.width >> 1);
								int effectY = player.reelCenterY;
								if (player.winLevel == 0) {
									bossSpriteA.setFrame(player.winShowPhase);
									bossSpriteA.setPosition(effectX - (bossSpriteA.getWidth() >> 1), effectY - (bossSpriteA.getHeight() >> 1));
									bossSpriteA.paint(g);
								} else if (player.winLevel == 1) {
									bossSpriteB.setFrame(player.winShowPhase);
									bossSpriteB.setPosition(effectX - (bossSpriteB.getWidth() >> 1), effectY - (bossSpriteB.getHeight() >> 1));
									bossSpriteB.paint(g);
								} else if (player.winLevel == 2) {
									bossSpriteC.setFrame(player.winShowPhase);
									bossSpriteC.setPosition(effectX - (bossSpriteC.getWidth() >> 1), effectY - (bossSpriteC.getHeight() >> 1));
									bossSpriteC.paint(g);
								}
							}
						}
						break;
					}
					case 1: {
						int hintX = slideX + (ScreenSize.width >> 1);
						int hintY = ScreenSize.height >> 1;
						// Content appears in stages by helpPage; textBox here is the one
						// setState(1, 1) wrapped from labelStart.
						drawBubble(g, hintX, hintY, false, false, labelHelp);
						if (helpPage >= 1) {
							int markYPos = hintY - (mainArea.height >> 1);
							smallFont.drawChars(g, textBox.getLine(0).toCharArray(), hintX, markYPos, 17);
							smallFont.drawChars(g, textBox.getLine(1).toCharArray(), hintX, markYPos + smallFont.getHeight(), 17);
							if (textBox.getLineCount() > 2) {
								smallFont.drawChars(g, textBox.getLine(2).toCharArray(), hintX, markYPos + (smallFont.getHeight() << 1), 17);
							}
						}

						if (helpPage >= 2) {
							int xOffset = (badgeSprite.getWidth() >> 3);
							badgeSprite.setFrame(3);
							badgeSprite.setPosition(hintX - (badgeSprite.getWidth() >> 1) - xOffset, hintY - (badgeSprite.getHeight() >> 2)
									- (badgeSprite.getHeight() >> 4));
							badgeSprite.paint(g);
						}
						if (helpPage >= 3) {
							// The help lines sit four medium-font lines above the bottom of a
							// menuHeightA panel, one line lower on screens below 240x320.
							int markYPos = hintY + (menuHeightA >> 1) - (mediumFont.getHeight() << 2);
							if (ScreenSize.width < 240 || ScreenSize.height < 320) {
								markYPos += mediumFont.getHeight();
							}
							mediumFont.drawChars(g, helpLineOne.toCharArray(), hintX, markYPos, 17);
							mediumFont.drawChars(g, helpLineTwo.toCharArray(), hintX, markYPos + mediumFont.getHeight(), 17);
						}
						break;
					}
					case 2:
						drawBackground(g);
						drawPanel(g, slideX + (ScreenSize.width >> 1), mainArea.getCenterY(), menuWidthA, menuHeightA);
						// The selected row is shifted by arrowOffset. A label over 16 characters
						// is split at its first space into two lines, moved apart by padX and
						// padY.
						for (int m = 0; m < menuButtons.length; m++) {
							int xOffset = 0;
							if (m == menuIndex) {
								xOffset = arrowOffset;
							}
							drawFrame(g, slideX + menuButtons[m].x + xOffset, menuButtons[m].y, menuButtons[m].width);
							int txtX = slideX + menuButtons[m].getCenterX() + xOffset;
							int txtY = menuButtons[m].getCenterY() - (smallFont.getHeight() >> 1);
							if (menuLabels[m].length() > 16) {
								int posSpace = menuLabels[m].indexOf(" ");
								String txtA = menuLabels[m].substring(0, posSpace);
								String txtB = menuLabels[m].substring(posSpace + 1, menuLabels[m].length());
								smallFont.drawChars(g, txtA.toCharArray(), txtX, txtY + padX - (smallFont.getHeight() >> 1), 17);
								smallFont.drawChars(g, txtB.toCharArray(), txtX, txtY - padY + (smallFont.getHeight() >> 1), 17);
							} else {
								smallFont.drawChars(g, menuLabels[m].toCharArray(), txtX, txtY, 17);
							}
						}

						break;
					case 3:
					// Confirm screens 3 and 6 share this. The panel is at least 8, 6, 5 or 4
					// small-font lines tall by screen class, plus one line. On 240x320 with a 12
					// pixel font and three lines, messageArea's 36 rises to 48, the panel is 60
					// tall and the text starts 18 above center.
					case 6: {
						drawBackground(g);
						int menuTopA = messageArea.getCenterY();
						int menuHeightB = messageArea.height;
						if (ScreenSize.width >= 480 && ScreenSize.height >= 800) {
							if (menuHeightB < smallFont.getHeight() << 3) {
								menuHeightB = smallFont.getHeight() << 3;
							}
						} else if (ScreenSize.width >= 360 && ScreenSize.height >= 640) {
							if (menuHeightB < smallFont.getHeight() * 6) {
								menuHeightB = smallFont.getHeight() * 6;
							}
						} else if (ScreenSize.width >= 320 && ScreenSize.height >= 480) {
							if (menuHeightB < smallFont.getHeight() * 5) {
								menuHeightB = smallFont.getHeight() * 5;
							}
						} else {
							if (menuHeightB < smallFont.getHeight() << 2) {
								menuHeightB = smallFont.getHeight() << 2;
							}
						}
						drawPanel(g, slideX + messageArea.getCenterX(), menuTopA, messageArea.width, menuHeightB + smallFont.getHeight());
						int txtOffset = menuTopA - (smallFont.getHeight() * textBox.getLineCount() >> 1);
						if (textBox.getLineCount() > 0) {
							for (int line = 0; line < textBox.getLineCount(); line++) {
								smallFont.drawChars(g, textBox.getLine(line).toCharArray(), slideX + messageArea.getCenterX(), txtOffset, 17);
								txtOffset = txtOffset + smallFont.getHeight();
							}
						}
						break;
					}
					case 4:
						drawBackground(g);
						drawPanel(g, slideX + mainArea.getCenterX(), mainArea.getCenterY(), menuWidthA, menuHeightA);
						if (!isBusy) {
							// Lines are clipped to the band and drawn only if they lie wholly
							// inside mainArea; line n sits at clipTop + n * height - scrollOffset
							// + half a line.
							g.setClip(0, clipTop, ScreenSize.width, clipHeight);
							int markYPos = mediumFont.getHeight() >> 1;
							for (int line = 0; line < textBox.getLineCount(); line++) {
								int lineYPos = clipTop + line * mediumFont.getHeight() - scrollOffset + markYPos;
								if (lineYPos > mainArea.y && lineYPos + mediumFont.getHeight() < mainArea.getBottom()) {
									mediumFont.drawChars(g, textBox.getLine(line).toCharArray(), slideX + (ScreenSize.width >> 1), lineYPos, 17);
								}
							}
							// The full clip is restored before drawing the arrows, which sit
							// outside the band.
							g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
							if (scrollOffset > 0) {
								pauseSprite.setFrame(15);
								pauseSprite.setPosition(slideX + touchZones[0].x, touchZones[0].y);
								pauseSprite.paint(g);
							}
							if (scrollOffset < scrollMax) {
								pauseSprite.setFrame(14);
								pauseSprite.setPosition(slideX + touchZones[1].x, touchZones[1].y);
								pauseSprite.paint(g);
							}
						}
						break;
					case 5: {
						drawBackground(g);
						drawPanel(g, slideX + mainArea.getCenterX(), mainArea.getCenterY(), menuWidthA, menuHeightA);
						// panelImage sits at the top of a panelHeight block, and the two about
						// lines at its bottom, each centered by subtracting half its measured
						// width.
						int markYPos = mainArea.getCenterY() - (panelHeight >> 1);
						g.drawImage(panelImage, slideX + mainArea.getCenterX() - (panelImage.getWidth() >> 1), markYPos, 20);
						int credYPos = mainArea.getCenterY() + (panelHeight >> 1) - (smallFont.getHeight() << 1);
						String txtA = textBox.getLine(0);
						smallFont.drawChars(g, txtA.toCharArray(), slideX + (ScreenSize.width >> 1) - (smallFont.measureText(txtA.toCharArray()) >> 1), credYPos, 20);
						credYPos = credYPos + (smallFont.getHeight() + (smallFont.getHeight() >> 2));
						txtA = textBox.getLine(1);
						smallFont.drawChars(g, txtA.toCharArray(), slideX + (ScreenSize.width >> 1) - (smallFont.measureText(txtA.toCharArray()) >> 1), credYPos, 20);
						break;
					}
					default:
						break;
				}

				break;
			default:
				break;
		}

		// Corner buttons: drawPauseButton draws frame 3 bottom-left, drawMenuButton picks the
		// bottom-right frame.
		switch (gameState) {
			case 0:
				switch (gameSubState) {
					case 3:
						drawPauseButton(g);
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (gameSubState) {
					case 0:
						// While the shop is dirty only the bottom-right button shows, and only
						// once the shop is active.
						if (shop.dirty) {
							if (shop.active) {
								drawMenuButton(g);
							}
							break;
						}
						// The bottom-left button hides while reels spin or await evaluation,
						// during the alert, and on tutorial steps 13 to 16 and 21; outside the
						// tutorial it shows only in player.state 0, or state 2 with subState 3 or
						// 6.
						if (!player.spinning && !player.evaluatePending && !isAlertShown) {
							if (hero.running) {
								switch (hero.step) {
									case 13:
									case 14:
									case 15:
									case 16:
									case 21:
										break;
									default:
										drawPauseButton(g);
										break;
								}
							} else if (player.state == 0 || player.state == 2 && (player.subState == 3 || player.subState == 6)) {
								drawPauseButton(g);
							}
						}
						if (!isGameOver) {
							drawMenuButton(g);
						}
						break;
					case 1:
						if (isGameOver) {
							drawPauseButton(g);
						}
						break;
					case 2:
						drawPauseButton(g);
						drawMenuButton(g);
						break;
					case 3:
					case 6:
						drawPauseButton(g);
						drawMenuButton(g);
						break;
					case 4:
					case 5:
						drawMenuButton(g);
						break;
					default:
						break;
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Bottom-left corner, margin pixels in from both edges.
	 */
	private void drawPauseButton(Graphics g) {
		pauseSprite.setFrame(3);
		pauseSprite.setPosition(margin, ScreenSize.height - pauseSprite.getHeight() - margin);
		pauseSprite.paint(g);
	}

	/**
	 * Frame for the bottom-right button: 0 in state 0 and in play substates 1, 3 and 6, 5 in the
	 * game with no shop, 8 in the menu, and 7 otherwise, which covers the shop and substates 4 and
	 * 5.
	 */
	private void drawMenuButton(Graphics g) {
		switch (gameState) {
			case 0:

				pauseSprite.setFrame(0);
				break;
			case 1:
				if (gameSubState == 0) {
					if (!shop.dirty) {
						pauseSprite.setFrame(5);
						break;
					}
				} else if (gameSubState == 2) {
					pauseSprite.setFrame(8);
					break;
				} else if (gameSubState == 6 || gameSubState == 1 || gameSubState == 3) {
					pauseSprite.setFrame(0);
					break;
				}
				pauseSprite.setFrame(7);
				break;
			default:
				break;
		}

		pauseSprite.setPosition(ScreenSize.width - pauseSprite.getWidth() - margin, ScreenSize.height - pauseSprite.getHeight() - margin);
		pauseSprite.paint(g);
	}

	/**
	 * Starts a slide in: slideX jumps to the right edge and updateFade moves it to 0. It also sets
	 * slideStep and slideLimit the first time, and clears the nine line highlight timers and
	 * flags.
	 */
	private static void resetPlayer() {
		if (slideStep == 0) {
			slideStep = ScreenSize.width / 3;
		}
		if (slideLimit == 0) {
			slideLimit = -(ScreenSize.width + ScreenSize.width / 3);
		}
		isSlidingIn = true;
		isSlidingOut = false;
		slideX = ScreenSize.width;
		for (int r = 0; r < 9; r++) {
			player.lineHighlightTimers[r] = 0;
			player.lineFlags[r] = false;
		}
	}

	/**
	 * Starts a slide out toward slideLimit; overlay true also makes the title image move with it.
	 * The target screen is chosen only when the slide ends, from the state and pending flags.
	 */
	private void startSlide(boolean overlay) {
		if (slideStep == 0) {
			slideStep = ScreenSize.width / 3;
		}
		isSlidingIn = false;
		isSlidingOut = true;
		if (overlay) {
			isCentered = true;
		} else {
			isCentered = false;
		}
	}

	// Advances the slide transition and switches screens once it is finished.
	private void updateFade() {
		// A slide in ends at 0 and clears isCentered; nothing else is decided there.
		if (isSlidingIn) {
			if (slideX != 0) {
				slideX -= slideStep;
				if (slideX < 0) {
					slideX = 0;
				}
			}
			if (slideX == 0) {
				isSlidingIn = false;
				isCentered = false;
			}
		} else if (isSlidingOut) {
			if (slideX != slideLimit) {
				slideX -= slideStep;
				if (slideX < slideLimit) {
					slideX = slideLimit;
				}
			}
			// The slide out has ended: the next screen depends on gameState, gameSubState and the
			// pending flags. Each branch that calls setState or resetPlayer starts the next slide
			// in.
			if (slideX == slideLimit) {
				isSlidingOut = false;
				if (gameState == 0) {
					if (gameSubState == 2) {
						setState(0, 3);
						return;
					}
					if (gameSubState == 3) {
						// Language chosen: its strings load, first run is marked done, sound is
						// enabled and started, then loadLevel lays out play and enters it.
						loadStrings();
						SaveData.firstRun = false;
						ScreenSize.sound.setEnabled(true);
						ScreenSize.sound.play(0, -1);
						loadLevel();
						return;
					}
					if (gameSubState == 4) {
						loadLevel();
						return;
					}
				} else if (gameState == 1) {
					switch (gameSubState) {
						case 0:
							// In play the order is: game over, opening the menu, a tutorial step,
							// then the shop or the bonus picker, which hide the game and slide in
							// over it.
							if (isGameOver) {
								setState(1, 1);
								return;
							}
							if (pendingSelect) {
								pendingSelect = false;
								setState(1, 2);
								if (SaveData.firstRun) {
									return;
								}
								break;
							}
							if (hero.running) {
								if (hero.step < 25) {
									hero.nextStep();
									if (hero.step < 24) {
										hero.showHint();
										return;
									}
								}
								break;
							}
							if (shop.dirty) {
								player.shown = false;
								resetPlayer();
								return;
							}
							if (bonus.confirmed) {
								player.shown = false;
								resetPlayer();
								return;
							}
							break;
						case 1:
							// Confirming the game-over screen starts a fresh game and keeps the
							// tutorial state.
							if (pendingConfirm) {
								pendingConfirm = false;
								restart(false);
								return;
							}
							break;
						case 2:
							// The right soft key in the menu leads to the exit confirm, substate
							// 6. Otherwise menuIndex chooses play, restart confirm, help or about;
							// returning to play in player subState 1 first calls
							// markActiveLines(false) and resets the shop scroll.
							if (pendingSelect) {
								pendingSelect = false;
								setState(1, 6);
								return;
							}
							switch (menuIndex) {
								case 0:
									setState(1, 0);
									if (player.state == 2 && player.subState == 1) {
										player.markActiveLines(false);
									}
									shop.scrollOffset = 0;
									return;
								case 1:
									setState(1, 3);
									return;
								case 2:
									setState(1, 4);
									return;
								case 3:
									setState(1, 5);
									return;
								default:
									return;
							}
						case 3:
							// Restart confirm: the left soft key restarts and also resets the
							// tutorial; the right returns to the menu.
							if (pendingConfirm) {
								pendingConfirm = false;
								restart(true);
								return;
							}
							if (pendingSelect) {
								pendingSelect = false;
								setState(1, 2);
								return;
							}
							break;
						case 4:
						case 5:
							if (pendingSelect) {
								pendingSelect = false;
								setState(1, 2);
								return;
							}
							break;
						case 6:
							// Exit confirm: the left soft key leaves the app through App.exit.
							if (pendingConfirm) {
								pendingConfirm = false;
								App.exit();
								return;
							}
							if (pendingSelect) {
								pendingSelect = false;
								setState(1, 2);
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
	 * A sixteenth of l, never below 1: 210 gives 13 and 10 gives 1.
	 */
	public static int calcStep(int l) {
		int m = l >> 4;
		if (m < 1) {
			m = 1;
		}
		return m;
	}

	/**
	 * Tiles panelSprite over a box centered on cx, cy, then draws a label frame near its top. The
	 * frame is half the box width plus a thirty-second, widened for labels over 13 and over 20
	 * characters; a 210 wide box gives 105 + 6 = 111, and a 15-character label adds 13 for 124.
	 */
	public static void drawBubble(Graphics g, int cx, int cy, boolean small, boolean compact, String label) {
		int bubA;
		int bubB;
		if (small) {
			bubA = itemWidth;
			bubB = itemHeight;
		} else {
			bubA = menuWidthA;
			bubB = menuHeightA;
		}
		Rect box = new Rect(cx - (bubA >> 1), cy - (bubB >> 1), bubA, bubB);
		DefaultRenderer.tileSpriteInRect(g, panelSprite, box);
		int labelYPos = cy - (bubB >> 1) + (flagSprite.getHeight() >> 2);
		int sideBandW = (bubA >> 1) + (bubA >> 5);
		if (label.length() > 20) {
			sideBandW = sideBandW + (bubA >> 2);
		} else if (label.length() > 13) {
			sideBandW = sideBandW + (bubA >> 4);
		}
		drawFrame(g, cx - (sideBandW >> 1), labelYPos - (labelSprite.getHeight() >> 1), sideBandW);
		smallFont.drawChars(g, label.toCharArray(), cx, labelYPos - (smallFont.getHeight() >> 1), 17);
	}

	/**
	 * Places the title image halfway between the screen top and the panel top, raised by half its
	 * own height and a quarter of the pause sprite; it follows slideX only while isCentered.
	 */
	private void drawBackground(Graphics g) {
		int topY = mainArea.getCenterY() - (menuHeightA >> 1);
		topY = topY >> 1;
		topY = topY - (titleImage.getHeight() >> 1) - (pauseSprite.getHeight() >> 2);
		if (isCentered) {
			g.drawImage(titleImage, slideX + (ScreenSize.width >> 1) - (titleImage.getWidth() >> 1), topY, 20);
		} else {
			g.drawImage(titleImage, (ScreenSize.width >> 1) - (titleImage.getWidth() >> 1), topY, 20);
		}
	}

	/**
	 * cx and cy become the box's top-left corner; its height is that of digitSprites[0].
	 */
	public static void drawButton(Graphics g, int cx, int cy, int w, boolean digit) {
		Rect box = new Rect(cx, cy, w, digitSprites[0].getHeight());
		if (digit) {
			DefaultRenderer.drawSpriteInRect(g, digitSprites[0], box);
		} else {
			DefaultRenderer.drawSpriteInRect(g, digitSprites[1], box);
		}
	}

	/**
	 * Sets up a fresh game: 1000 credits, and outside the tutorial 9 lines at 5 per line, so
	 * totalBet is 45; a running tutorial keeps the lines and bet already set. Every round, spin,
	 * bonus and win flag is cleared.
	 */
	private void initPlayer() {
		player.winAmount = 0;
		if (!hero.running) {
			player.lines = 9;
			player.betPerLine = 5;
		}

		player.totalBet = player.lines * player.betPerLine;
		player.credit = 1000;
		player.shownWin = player.winAmount;
		player.shownCredit = player.credit;
		player.freeSpins = 0;
		alertTimer = 0;
		player.spinTicks = 0;
		player.spinning = false;
		bonus.finished = false;
		bonus.confirmed = false;
		bonus.selecting = false;
		player.freeSpinMode = false;
		player.holdPhase = false;
		isAlertShown = false;
		player.evaluatePending = false;
		player.spinReady = false;
		player.spinStarting = false;
		player.spinning = false;
		player.evaluatePending = false;
		player.winShowing = false;
		player.winDisplayActive = false;
		player.shown = true;
		player.coinsFlying = false;
		player.holdFlashOn = false;
		player.buttonBlinkOn = false;
		for (int r = 0; r < 3; r++) {
			player.reelPos[r] = 0;
		}
		// Ten rounds of spawnSymbol over each of the three reels; reel positions are zeroed both
		// before and after.
		for (int r = 0; r < 10; r++) {
			for (int c = 0; c < 3; c++) {
				player.spawnSymbol(c);
			}
		}
		for (int r = 0; r < 3; r++) {
			player.reelPos[r] = 0;
			player.reelOffset[r] = 0;
		}
		player.stopDelay = 0;
		for (int i = 0; i < 9; i++) {
			player.winningLines[i] = false;
		}
		// resetState runs last, after the reels and line flags are cleared.
		player.resetState(true);
	}

	/**
	 * Restarts the 100 ms blink at phase 0, so the focus marker shows frame 0 first.
	 */
	public static void resetBlink() {
		blinkTimer = 100;
		blinkPhase = 0;
	}

	/**
	 * Tiles panelSprite over a w by h box centered on cx, cy.
	 */
	private static void drawPanel(Graphics g, int cx, int cy, int w, int h) {
		Rect box = new Rect(cx - (w >> 1), cy - (h >> 1), w, h);
		DefaultRenderer.tileSpriteInRect(g, panelSprite, box);
	}

	/**
	 * Ignores every key while a slide runs. Most screen changes here only set pendingConfirm or
	 * pendingSelect and start a slide; updateFade acts on them when it ends.
	 */
	public final void keyPressed(int keyCode) {
		if (isSlidingIn || isSlidingOut) {
			return;
		}
		switch (gameState) {
			case 0:
				switch (gameSubState) {
					case 2:
						// On the splash a key cuts the wait to 100 ms rather than skipping it.
						if (waitTimer > 100) {
							waitTimer = 100;
							return;
						}
						break;
					case 3:
						// Select (left soft key, action 5 or key code 53) confirms the language;
						// the four directions move through the grid.
						if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
							startSlide(true);
							return;
						}
						if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
							moveSelection(0);
							return;
						}
						if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
							moveSelection(1);
							return;
						}
						if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
							moveSelection(2);
							return;
						}
						if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
							moveSelection(3);
							return;
						}
						break;
					default:
						return;
				}

				break;
			case 1:
				switch (gameSubState) {
					case 0:
						// While the shop is dirty, only the right soft key reaches it, and only
						// once it is active; all other keys are dropped.
						if (shop.dirty) {
							ScrollPanel shopA = shop;
							if (shopA.active) {
								if (KeyInput.isRightSoftKey(keyCode)) {
									shopA.handleTap();
								}
							}
							return;
						}
						// The right soft key saves, then opens the menu on the next tick through
						// introPending.
						if (KeyInput.isRightSoftKey(keyCode)) {
							if (!isGameOver) {
								saveState();
								player.startWinFlash();
								if (!introPending) {
									introTimer = 1;
									introPending = true;
								}
							}
							return;
						}
						// In the picker's phase 0, left and right move the choice and select takes
						// it: type 1 adds its value to winAmount, type 2 adds free spins and
						// starts free spin mode. Phase 1 then reveals for 2000 ms.
						if (bonus.finished && player.subState == 6) {
							if (bonus.confirmed) {
								if (bonus.phase == 0) {
									if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
										bonus.moveSelection(-1);

									} else if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
										bonus.moveSelection(1);

									} else if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
										ChoicePicker pickerA = bonus;
										bonus.frames[pickerA.selected] = 0;
										pickerA.spins[pickerA.selected] = 0;
										if (pickerA.types[pickerA.selected] == 1) {
											player.winAmount += pickerA.values[pickerA.selected];
										} else if (pickerA.types[pickerA.selected] == 2) {
											player.freeSpins += pickerA.values[pickerA.selected];
											player.freeSpinMode = true;
											player.flashFreeSpins();
										}
										pickerA.phase = 1;
										pickerA.delay = 2000;
										pickerA.selecting = true;
									}

									return;
								}
								if (bonus.phase == 1 || bonus.phase == 2) {
									if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {

										// In phases 1 and 2 select hurries things: in phase 2
										// unrevealed choices are revealed at once, and once all
										// are shown, or in phase 1, the remaining delay drops to
										// 100 ms.
										if (bonus.phase == 2) {
											boolean flag = true;
											for (int q = 0; q < 3; q++) {
												if (!bonus.revealed[q]) {
													flag = false;
													break;
												}
											}
											if (!flag) {
												for (int q = 0; q < 3; q++) {
													if (!bonus.revealed[q]) {
														bonus.revealed[q] = true;
													}
												}

											} else if (bonus.delay > 100) {
												bonus.delay = 100;
											}

										} else if (bonus.delay > 100) {
											bonus.delay = 100;
										}
									}

								}
							}
							return;
						}
						// The tutorial takes input only while its hint bubble is not sliding.
						if (hero.running) {
							if (!hero.showingHint && !hero.hintExpired) {
								hero.handleInput(keyCode);
							}
							return;
						}
						player.handleKey(keyCode);
						return;
					case 1:
						// Before the reveal ends select jumps to the last stage; after it any key
						// slides out toward a fresh game.
						if (helpPage >= 3) {
							pendingConfirm = true;
							startSlide(false);
							return;
						}
						if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
							helpPage = 3;
							alertTimer = 0;
							return;
						}
						break;
					case 2:
						// The right soft key leads to the exit confirm. Select slides out toward
						// the chosen row, and only row 0 moves the title with the slide; up and
						// down change the row with wraparound.
						if (KeyInput.isRightSoftKey(keyCode)) {
							pendingSelect = true;
							startSlide(false);
							return;
						}
						if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
							switch (menuIndex) {
								case 0:
									startSlide(true);
									return;
								case 1:
									startSlide(false);
									return;
								case 2:
									startSlide(false);
									return;
								case 3:
									startSlide(false);
									break;
								default:
									break;
							}
							return;
						}
						if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
							changeTab(0);
							return;
						}
						if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
							changeTab(1);
							return;
						}
						break;
					case 3:
						// Confirm screens: the left soft key confirms, the right returns to the
						// menu.
						if (KeyInput.isRightSoftKey(keyCode)) {
							pendingSelect = true;
							startSlide(false);
							return;
						}
						if (KeyInput.isLeftSoftKey(keyCode)) {
							pendingConfirm = true;
							startSlide(false);
							return;
						}
						break;
					case 4:
						if (KeyInput.isRightSoftKey(keyCode)) {
							pendingSelect = true;
							startSlide(false);
							return;
						}

						break;
					case 5:
						if (KeyInput.isRightSoftKey(keyCode)) {
							pendingSelect = true;
							startSlide(false);
							return;
						}

						break;
					case 6:
						if (KeyInput.isRightSoftKey(keyCode)) {
							pendingSelect = true;
							startSlide(false);
							return;
						}
						if (KeyInput.isLeftSoftKey(keyCode)) {
							pendingConfirm = true;
							startSlide(false);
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

	/**
	 * Resets per-press state. In help the scroll pacing restarts so the next press scrolls at
	 * once; in play every held and pressed button flag and the 18 line markers clear, and focus is
	 * dropped while a spin runs without input.
	 */
	public final void clearInput() {
		if (gameState == 1 && gameSubState == 4) {
			blinkCounter = 0;
			helpTimer = 0;
			return;
		}
		if (gameState == 1 && gameSubState == 0) {
			if (shop.active) {
				blinkCounter = 0;
				helpTimer = 0;
			}
			if (player.betUpHeld) {
				player.betUpHeld = false;
			}
			if (player.betDownHeld) {
				player.betDownHeld = false;
			}
			if (player.focus != -1 && player.spinning && !player.inputEnabled) {
				player.focus = -1;
			}
			for (int i = 0; i < 18; i++) {
				if (player.lineMarkerActive[i]) {
					player.lineMarkerActive[i] = false;
				}
			}
			if (player.spinPressed) {
				player.spinPressed = false;
			}
			if (player.betDownPressed) {
				player.betDownPressed = false;
			}
			if (player.upperPressed) {
				player.upperPressed = false;
			}
			if (player.collectPressed) {
				player.collectPressed = false;
			}
			if (player.lowerPressed) {
				player.lowerPressed = false;
			}
			if (player.linesPressed) {
				player.linesPressed = false;
			}
			if (player.betUpPressed) {
				player.betUpPressed = false;
			}
			if (player.lineButtonPressed) {
				player.lineButtonPressed = false;
			}
		}
	}

	/**
	 * Moves in the two-column, three-row grid: up and down by two while staying within 0..5, left
	 * only from odd slots, right only from even ones. Slot 4 down stays put; slot 3 left goes to
	 * 2.
	 */
	private void moveSelection(int dir) {
		switch (dir) {
			case 0:
				if (selectedSlot >= 2) {
					selectedSlot -= 2;
					return;
				}
				break;
			case 1:
				if (selectedSlot <= 3) {
					selectedSlot += 2;
					return;
				}
				break;
			case 2:
				if (selectedSlot % 2 == 1) {
					selectedSlot--;
					return;
				}
				break;
			case 3:
				if (selectedSlot % 2 == 0) {
					selectedSlot++;
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Only the menu reacts: up wraps 0 to 3, down uses modulo 4 so 3 goes to 0.
	 */
	private void changeTab(int dir) {
		switch (gameState) {
			case 1:
				if (gameSubState == 2) {
					if (dir == 0) {
						if (menuIndex > 0) {
							menuIndex = menuIndex - 1;
						} else {
							menuIndex = 3;
						}
					} else if (dir == 1) {
						menuIndex = (menuIndex + 1) % 4;
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Loads saved data and restarts at the asset-loading substate, which the next update runs.
	 */
	public final void resetGame() {
		SaveData.load();
		gameState = 0;
		gameSubState = 0;
	}

	/**
	 * On pause, stops sound, closes the shop and saves. Live play jumps straight to the menu
	 * substate without a slide, and mainArea is set to the geometry setState(1, 2) would use.
	 */
	// The lines puzzle's canvas names these (Screen).
	public final void init() {
		resetGame();
	}

	public final void pause() {
		pauseGame();
	}

	public final void resume() {
		resumeGame();
	}

	public final void pauseGame() {
		// Does nothing before play. An open or sliding shop is closed first, so the save always
		// records it closed; the slide in that resetPlayer starts is cancelled by the slideX reset
		// below, so the screen returns in place.
		if (gameState != 0) {
			ScreenSize.sound.stopAll();
			if (shop.active || shop.dirty) {
				shop.active = false;
				shop.dirty = false;
				player.shown = true;
				resetPlayer();
			}
			saveState();
			if (gameState == 1 && gameSubState == 0 && !isGameOver) {
				menuIndex = 0;
				gameState = 1;
				gameSubState = 2;
				mainArea.height = messageHeight;
				mainArea.y = messageTop;
			}

			slideX = 0;
			isSlidingIn = false;
			isSlidingOut = false;
		}
	}

	public final void resumeGame() {
		// Snaps a running slide to its end position 0 and stops it, so the screen is drawn in
		// place after resume.
		if (gameState != 0) {
			slideX = 0;
			isSlidingIn = false;
			isSlidingOut = false;
		}
	}

	/**
	 * Enters play once the language is chosen: frees the language sprite, lays out the help, arrow
	 * and menu geometry, lets bonus, shop and player lay themselves out, then restores the save or
	 * starts fresh and picks the first play screen.
	 */
	private void loadLevel() {
		isBusy = true;
		// playerSprite is drawn only in the language grid, so it is released here.
		TextBank.releaseSprites(new int[] { 0 });
		playerSprite = null;
		System.gc();
		// Play panels center a pause sprite's height below the middle of the screen.
		int centerY = (ScreenSize.height >> 1) + pauseSprite.getHeight();
		menuWidth = menuWidthA;
		menuHeight = menuHeightA;
		int pad = calcStep(menuWidth);
		clipHeight = menuHeight - (pad << 1);
		menuTop = centerY - (menuHeight >> 1);
		clipTop = centerY - (clipHeight >> 1);
		mainArea = new Rect((ScreenSize.width >> 1) - (menuWidth >> 1), menuTop, menuWidth, menuHeight);
		// The arrow zones sit just outside the clip band, pushed further out by zoneOffset, which
		// grows on some mid-sized screen heights.
		int topA = centerY - (menuHeight >> 1) + pad - (pauseSprite.getHeight() >> 1);
		int bottomA = centerY + (menuHeight >> 1) - pad + (pauseSprite.getHeight() >> 1) + 1;
		int zoneOffset = (pauseSprite.getHeight() >> 1) + (pauseSprite.getHeight() >> 3);
		if (ScreenSize.width < 360 || ScreenSize.height < 640) {
			if (ScreenSize.width >= 320 && ScreenSize.height >= 480) {
				zoneOffset = zoneOffset + (pauseSprite.getHeight() >> 4);
			} else if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
				if (ScreenSize.height >= 400) {
					zoneOffset = zoneOffset + (pauseSprite.getHeight() >> 2);
				} else if (ScreenSize.height >= 360) {
					zoneOffset = zoneOffset + (pauseSprite.getHeight() >> 3);
				}
			} else if (ScreenSize.width >= 176 && ScreenSize.height >= 220) {
				if (ScreenSize.height >= 287) {
					zoneOffset = zoneOffset + (pauseSprite.getHeight() >> 2);
				} else if (ScreenSize.height >= 260) {
					zoneOffset = zoneOffset + (pauseSprite.getHeight() >> 3);
				}
			}
		}
		touchZones[0] = new Rect((ScreenSize.width >> 1) - (pauseSprite.getWidth() >> 1), topA - zoneOffset,
				pauseSprite.getWidth(), pauseSprite.getHeight());
		touchZones[1] = new Rect((ScreenSize.width >> 1) - (pauseSprite.getWidth() >> 1), bottomA
				- pauseSprite.getHeight() + zoneOffset, pauseSprite.getWidth(), pauseSprite.getHeight());
		messageWidth = menuWidth;
		messageHeight = menuHeight;
		messageTop = centerY - (messageHeight >> 1);
		// Height of the about block: panelImage plus four small-font lines, three and a half from
		// 480x800 up, and three below 240x320.
		panelHeight = panelImage.getHeight() + (smallFont.getHeight() << 2);
		if (ScreenSize.width >= 480 && ScreenSize.height >= 800) {
			panelHeight = panelImage.getHeight() + smallFont.getHeight() * 3 + (smallFont.getHeight() >> 1);
		} else if (ScreenSize.width < 240 || ScreenSize.height < 320) {
			panelHeight = panelImage.getHeight() + smallFont.getHeight() * 3;
		}
		bonus.layout();
		shop.layout();
		player.layoutScreen();
		// Menu row width is half the shorter screen side plus a thirty-second, plus another
		// thirty-second for any language other than en.
		int titleW;
		if (ScreenSize.width <= ScreenSize.height) {
			titleW = (ScreenSize.width >> 1) + (ScreenSize.width >> 5);
		} else {
			titleW = (ScreenSize.height >> 1) + (ScreenSize.height >> 5);
		}
		int height = labelSprite.getHeight();
		if (TextBank.language.compareTo("en") != 0) {
			titleW = titleW + (ScreenSize.width <= ScreenSize.height ? ScreenSize.width >> 5 : ScreenSize.height >> 5);
		}
		// Spare height over four rows, divided by seven. With menuHeightA 210 and rows 30 tall the
		// gap is 12, the block is 4 * 42 - 12 = 156 tall, and the first row starts 78 above
		// center.
		int rowGap = (menuHeightA - (height << 2)) / 7;
		if (ScreenSize.width < 176 || ScreenSize.height < 220) {
			rowGap--;
		}
		int rowY = mainArea.getCenterY() - (((height + rowGap) * 4 - rowGap) >> 1);
		int rowX = (ScreenSize.width >> 1) - (titleW >> 1);
		menuButtons = new Rect[4];
		for (int i = 0; i < 4; i++) {
			menuButtons[i] = new Rect(rowX, rowY, titleW, height);
			rowY += height + rowGap;
		}
		int titleCenterY = mainArea.y >> 1;
		titleArea.y = titleCenterY - (titleArea.height >> 1);
		// Twice the lines button height over 34, so 51 gives 3; screens from 320x480 up subtract
		// 2, the others keep at least 1.
		player.spinSpeed = (player.linesButtonRect.height << 1) / 34;
		if (ScreenSize.width >= 320 && ScreenSize.height >= 480) {
			player.spinSpeed = player.spinSpeed - 2;
		} else if (player.spinSpeed < 1) {
			player.spinSpeed = 1;
		}
		if (ScreenSize.width >= 480 && ScreenSize.height >= 800) {
			padX = 3;
			padY = 2;
		} else if (ScreenSize.width >= 360 && ScreenSize.height >= 640) {
			padX = 2;
			padY = 1;
		} else if (ScreenSize.width >= 320 && ScreenSize.height >= 480) {
			padX = 2;
			padY = 1;
		} else if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
			padX = 0;
			padY = 1;
		} else {
			padX = 1;
			padY = 1;
		}
		// Languages other than de get one more pixel of padX, and of padY too from 240x320 up.
		if (TextBank.language.compareTo("de") != 0) {
			padX++;
			if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
				padY++;
			}
		}
		// Restores each field saveState wrote, with the same pairings; both lists must change
		// together, or a load puts values into the wrong fields.
		if (SaveData.hasSave) {
			player.credit = SaveData.credits;
			player.winAmount = SaveData.pendingWin;
			player.betPerLine = SaveData.betPerLine;
			player.lines = SaveData.lineCount;
			player.shownCredit = player.credit;
			player.shownWin = player.winAmount;
			player.totalBet = player.lines * player.betPerLine;
			player.reelOffset = SaveData.reelOffset;
			player.spinTimer = SaveData.reelTarget;
			player.freeSpins = SaveData.freeSpins;
			player.bestLineWin = SaveData.winLineIndex;
			player.scatterCount = SaveData.winLineCount;
			player.stopDelay = SaveData.activeReel;
			alertTimer = SaveData.alertTimer;
			player.spinTicks = SaveData.spinCount;
			player.state = SaveData.state;
			player.subState = SaveData.subState;
			bonus.phase = SaveData.bonusPhase;
			player.bonusSymbolCount = SaveData.autoSpinsLeft;
			player.focus = SaveData.selectedButton;
			bonus.selected = SaveData.bonusSelected;
			player.winLevel = SaveData.effectType;
			player.gambleCard = SaveData.gambleCard;
			player.blinkCount = SaveData.gambleGuess;
			hero.step = SaveData.tutorialStep;
			player.pendingPayout = SaveData.pendingCredits;
			player.winShowTimer = SaveData.lastWin;
			for (int i = 0; i < 10; i++) {
				player.reel0[i] = SaveData.reelStops[i];
				player.reel1[i] = SaveData.reelSpeeds[i];
				player.reel2[i] = SaveData.reelTargets[i];
			}
			for (int i = 0; i < 3; i++) {
				player.reelPos[i] = SaveData.reelTicks[i];
				player.reelOffset[i] = SaveData.reelPhases[i];
				player.bounceOffset[i] = SaveData.reelLocked[i];
				player.bounceFrames[i] = SaveData.reelShift[i];
				player.coinX[i] = SaveData.reelDelay[i];
				bonus.types[i] = SaveData.bonusTypes[i];
				bonus.values[i] = SaveData.bonusValues[i];
				player.coinY[i] = SaveData.reelResult[i];
				player.held[i] = SaveData.reelHeld[i];
				// A spin saved while the reels ran goes on: the reels not held run again.
				player.reelRunning[i] = SaveData.spinning && !SaveData.reelHeld[i];
				bonus.revealed[i] = SaveData.bonusRevealed[i];
				player.holdStates[i] = SaveData.holdSymbols[i];
				player.coinTargetX[i] = SaveData.holdFrames[i];
				player.coinTargetY[i] = SaveData.holdTimers[i];
				player.coinFrame[i] = SaveData.holdOffsets[i];
			}
			for (int i = 0; i < 9; i++) {
				player.lineWins[i] = SaveData.lineWins[i];
				player.winningLines[i] = SaveData.lineActive[i];
				player.lineHighlighted[i] = SaveData.lineShown[i];
				player.highlightedCells[i] = SaveData.lineBlink[i];
				player.lineHighlightTimers[i] = SaveData.linePayout[i];
				player.lineFlags[i] = SaveData.lineFlags[i];
				player.scatterCells[i] = SaveData.lineDone[i];
			}
			hero.running = SaveData.tutorialRunning;
			player.spinning = SaveData.spinning;
			isGameOver = SaveData.gameOver;
			player.buttonBlinkOn = SaveData.wildWin;
			player.holdFlashOn = SaveData.scatterWin;
			isAlertShown = SaveData.alertShown;
			player.evaluatePending = SaveData.stopPending;
			// evaluateDelay is not saved; it restarts at 850 on every load.
			player.evaluateDelay = 850;
			player.upperReady = SaveData.gambleWon;
			player.lowerReady = SaveData.gambleLost;
			player.gambleActive = SaveData.gambleActive;
			player.collectReady = SaveData.gambleShown;
			player.spinReady = SaveData.autoStop;
			player.betDownReady = SaveData.maxBetUsed;
			player.betUpReady = SaveData.betChanged;
			player.linesReady = SaveData.linesChanged;
			player.bonusStartPending = SaveData.bonusTriggered;
			bonus.finished = SaveData.bonusFinished;
			player.freeSpinMode = SaveData.freeSpinsActive;
			player.gambleResultPending = SaveData.showGamble;
			player.introRunning = SaveData.bonusPending;
			player.holdOffered = SaveData.bonusShown;
			player.skipHold = SaveData.bonusEnded;
			bonus.selecting = SaveData.bonusSelecting;
			player.holdPhase = SaveData.autoPlay;
			bonus.confirmed = SaveData.bonusConfirmed;
			player.winDisplayActive = SaveData.showHelp;
			player.blinkOn = SaveData.bigWinShown;
			player.winShowing = SaveData.effectVisible;
			player.spinStarting = SaveData.lineWon;
			player.coinsFlying = SaveData.creditsPending;
			shop.active = SaveData.shopActive;
			shop.dirty = SaveData.shopDirty;
			hero.showingHint = SaveData.hintShowing;
			hero.hintExpired = SaveData.hintExpired;
			player.shown = SaveData.settled;
			player.inputEnabled = SaveData.canAct;
			// A finished bonus resumes in phase 0, where a pick is taken.
			if (bonus.finished) {
				bonus.phase = 0;
			}
			// A saved game over is not resumed: restart(false) builds a fresh game and clears
			// isGameOver, so the check below enters play.
			if (isGameOver) {
				hero.running = false;
				restart(false);
			}
		} else {
			initPlayer();
		}
		// A save without a running tutorial resumes play or the game-over screen; otherwise the
		// tutorial restarts and showMenu enters play.
		if (SaveData.hasSave && !hero.running) {
			if (isGameOver) {
				setState(1, 1);
			} else {
				setState(1, 0);
			}
		} else {
			hero.reset();
			showMenu();
		}
		isBusy = false;
	}

	/**
	 * First settles an unfinished coin flight: the pending payout goes into credit, capped at
	 * 9999999 (9999990 plus 20 gives 9999999), and the step that follows the payout runs now. Then
	 * every play field is copied into SaveData and written.
	 */
	private static void saveState() {
		if (player.coinsFlying) {
			if (player.pendingPayout > 0) {
				if (player.credit + player.pendingPayout > 9999999) {
					player.credit = 9999999;
				} else {
					player.credit = player.credit + player.pendingPayout;
				}
				player.pendingPayout = 0;
				player.computeStepSizes();
				player.computeStepSizes();
				player.drawLinesFlash(4);
				player.coinsFlying = false;
				if (hero.running) {
					hero.nextStep();
				} else if (player.state == 2) {
					if (player.subState == 6) {
						ChoicePicker.update();
					} else if (player.subState == 3) {
						player.finishRound();
					}
				}
			}
		}
		// hasSave makes the next loadLevel restore this state instead of starting fresh.
		SaveData.hasSave = true;
		SaveData.credits = player.credit;
		SaveData.pendingWin = player.winAmount;
		SaveData.betPerLine = player.betPerLine;
		SaveData.lineCount = player.lines;
		SaveData.reelOffset = player.reelOffset;
		SaveData.reelTarget = player.spinTimer;
		SaveData.freeSpins = player.freeSpins;
		SaveData.winLineIndex = player.bestLineWin;
		SaveData.winLineCount = player.scatterCount;
		SaveData.activeReel = player.stopDelay;
		SaveData.alertTimer = alertTimer;
		SaveData.spinCount = player.spinTicks;
		SaveData.state = player.state;
		SaveData.subState = player.subState;
		SaveData.bonusPhase = bonus.phase;
		SaveData.autoSpinsLeft = player.bonusSymbolCount;
		SaveData.selectedButton = player.focus;
		SaveData.bonusSelected = bonus.selected;
		SaveData.effectType = player.winLevel;
		SaveData.gambleCard = player.gambleCard;
		SaveData.gambleGuess = player.blinkCount;
		SaveData.tutorialStep = hero.step;
		SaveData.pendingCredits = player.pendingPayout;
		SaveData.lastWin = player.winShowTimer;
		for (int i = 0; i < 10; i++) {
			SaveData.reelStops[i] = player.reel0[i];
			SaveData.reelSpeeds[i] = player.reel1[i];
			SaveData.reelTargets[i] = player.reel2[i];
		}
		for (int i = 0; i < 3; i++) {
			SaveData.reelTicks[i] = player.reelPos[i];
			SaveData.reelPhases[i] = player.reelOffset[i];
			SaveData.reelLocked[i] = player.bounceOffset[i];
			SaveData.reelShift[i] = player.bounceFrames[i];
			SaveData.reelDelay[i] = player.coinX[i];
			SaveData.bonusTypes[i] = bonus.types[i];
			SaveData.bonusValues[i] = bonus.values[i];
			SaveData.reelResult[i] = player.coinY[i];
			SaveData.reelHeld[i] = player.held[i];
			SaveData.bonusRevealed[i] = bonus.revealed[i];
			SaveData.holdSymbols[i] = player.holdStates[i];
			SaveData.holdFrames[i] = player.coinTargetX[i];
			SaveData.holdTimers[i] = player.coinTargetY[i];
			SaveData.holdOffsets[i] = player.coinFrame[i];
		}
		for (int i = 0; i < 9; i++) {
			SaveData.lineWins[i] = player.lineWins[i];
			SaveData.lineActive[i] = player.winningLines[i];
			SaveData.lineShown[i] = player.lineHighlighted[i];
			SaveData.lineBlink[i] = player.highlightedCells[i];
			SaveData.linePayout[i] = player.lineHighlightTimers[i];
			SaveData.lineFlags[i] = player.lineFlags[i];
			SaveData.lineDone[i] = player.scatterCells[i];
		}
		SaveData.tutorialRunning = hero.running;
		SaveData.spinning = player.spinning;
		SaveData.gameOver = isGameOver;
		SaveData.wildWin = player.buttonBlinkOn;
		SaveData.scatterWin = player.holdFlashOn;
		SaveData.alertShown = isAlertShown;
		SaveData.stopPending = player.evaluatePending;
		SaveData.gambleWon = player.upperReady;
		SaveData.gambleLost = player.lowerReady;
		SaveData.gambleActive = player.gambleActive;
		SaveData.gambleShown = player.collectReady;
		SaveData.autoStop = player.spinReady;
		SaveData.maxBetUsed = player.betDownReady;
		SaveData.betChanged = player.betUpReady;
		SaveData.linesChanged = player.linesReady;
		SaveData.bonusTriggered = player.bonusStartPending;
		SaveData.bonusFinished = bonus.finished;
		SaveData.freeSpinsActive = player.freeSpinMode;
		SaveData.showGamble = player.gambleResultPending;
		SaveData.bonusPending = player.introRunning;
		SaveData.bonusShown = player.holdOffered;
		SaveData.bonusEnded = player.skipHold;
		SaveData.bonusSelecting = bonus.selecting;
		SaveData.autoPlay = player.holdPhase;
		SaveData.bonusConfirmed = bonus.confirmed;
		SaveData.showHelp = player.winDisplayActive;
		SaveData.bigWinShown = player.blinkOn;
		SaveData.effectVisible = player.winShowing;
		SaveData.lineWon = player.spinStarting;
		SaveData.creditsPending = player.coinsFlying;
		SaveData.shopActive = shop.active;
		SaveData.shopDirty = shop.dirty;
		SaveData.hintShowing = hero.showingHint;
		SaveData.hintExpired = hero.hintExpired;
		SaveData.settled = player.shown;
		SaveData.canAct = player.inputEnabled;
		SaveData.save();
	}

	/**
	 * Sets the language from the chosen grid slot, loads text table 0 and copies its entries into
	 * labels by fixed index.
	 */
	private void loadStrings() {
		TextBank.setLanguage(SymbolTable.languageCodes[selectedSlot]);
		TextBank.loadTexts(0);
		menuIndex = 0;
		TextBank.texts[0].get(7);
		playerName = TextBank.texts[0].get(10);
		labelPlay = TextBank.texts[0].get(8);
		new StringBuffer().append(TextBank.texts[0].get(9)).append(" ").append(TextBank.texts[0].get(15)).toString();
		new StringBuffer().append(TextBank.texts[0].get(9)).append(" ").append(TextBank.texts[0].get(16)).toString();
		TextBank.texts[0].get(20);
		labelHelp = TextBank.texts[0].get(21);
		labelStart = TextBank.texts[0].get(24);
		labelResume = TextBank.texts[0].get(58);
		labelNew = TextBank.texts[0].get(59);
		helpLineOne = TextBank.texts[0].get(90);
		helpLineTwo = TextBank.texts[0].get(91);
		labelTitle = TextBank.texts[0].get(28);
		labelSubtitle = TextBank.texts[0].get(29);
		textOk = TextBank.texts[0].get(61);
		textCancel = TextBank.texts[0].get(62);
		textHelp = TextBank.texts[0].get(63);
		textBack = TextBank.texts[0].get(64);
		textScore = TextBank.texts[0].get(39);
		textLevel = TextBank.texts[0].get(40);
		textNote = TextBank.texts[0].get(66);
		textCoins = TextBank.texts[0].get(41);
		textLives = TextBank.texts[0].get(42);
		textBonus = TextBank.texts[0].get(43);
		textRecord = TextBank.texts[0].get(51);
		textOptions = TextBank.texts[0].get(68);
		textQuit = TextBank.texts[0].get(38);
		textSound = TextBank.texts[0].get(52);
		textMusic = TextBank.texts[0].get(53);
		textExit = TextBank.texts[0].get(69);
		textAny = "ANY";
		textVersion = TextBank.texts[0].get(71);
		textBuild = TextBank.texts[0].get(57);
		textBuild = textBuild + ":";
		textAuthor = TextBank.texts[0].get(56);
		textCredits = TextBank.texts[0].get(55);
		textHold = TextBank.texts[0].get(92);
		textCollect = TextBank.texts[0].get(93);
		// This order fixes what each menuIndex means in updateFade: 0 play, 1 restart confirm, 2
		// help, 3 about.
		menuLabels = new String[4];
		menuLabels[0] = labelResume;
		menuLabels[1] = labelNew;
		menuLabels[2] = labelPlay;
		menuLabels[3] = playerName;
	}

	/**
	 * Fresh game, then back into play; allowRecall also resets the tutorial.
	 */
	private void restart(boolean allowRecall) {
		initPlayer();
		if (allowRecall) {
			hero.reset();
		}
		showMenu();
	}

	/**
	 * Puts the game at rest (player state 0, subState -1, picker phase -1), shows it, clears game
	 * over and enters play.
	 */
	private void showMenu() {
		player.state = 0;
		player.subState = -1;
		bonus.phase = -1;
		player.shown = true;
		isGameOver = false;
		setState(1, 0);
	}

	/**
	 * Each call starts a slide in through resetPlayer, then prepares the screen: timers in the
	 * first switch, mainArea and textBox in the second. The help text is built last, under isBusy.
	 */
	private void setState(int state, int sub) {
		gameState = state;
		gameSubState = sub;
		resetPlayer();
		switch (gameState) {
			case 0:
				switch (gameSubState) {
					case 2:
						waitTimer = SymbolTable.splashTime;
						break;
					case 4:
						loadStrings();
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (gameSubState) {
					case 1:
						alertTimer = 250;
						break;
					default:
						break;
				}

				break;
			default:
				break;
		}

		boolean showBubble = false;
		switch (gameState) {
			case 1:
				switch (gameSubState) {
					case 0:
						// The panel width is three quarters of the shorter side plus a quarter of
						// panelImage's width.
						if (ScreenSize.width <= ScreenSize.height) {
							mainArea.width = ScreenSize.width - (ScreenSize.width >> 2);
						} else {
							mainArea.width = ScreenSize.height - (ScreenSize.height >> 2);
						}
						mainArea.width = mainArea.width + (panelImage.getWidth() >> 2);

						// Banner widths below 104 or exactly 216 widen the panel to fifteen
						// sixteenths of the shorter side.
						if (bannerImage.getWidth() < 104 || bannerImage.getWidth() == 216) {
							if (ScreenSize.width <= ScreenSize.height) {
								mainArea.width = ScreenSize.width - (ScreenSize.width >> 4);
							} else {
								mainArea.width = ScreenSize.height - (ScreenSize.height >> 4);
							}

						}
						mainArea.x = (ScreenSize.width >> 1) - (mainArea.width >> 1);
						mainArea.height = (smallFont.getHeight() << 2) + (smallFont.getHeight() >> 1);
						mainArea.y = player.reelCenterY - (mainArea.height >> 1);
						// In the tutorial the panel grows to fit the wrapped labelSubtitle: three
						// lines plus the text plus four more, shifted down by half a lineHeight.
						if (hero.running) {
							int textWidth = mainArea.width - (mainArea.width >> 2);
							if (bannerImage.getWidth() < 104) {
								textWidth = mainArea.width - (mainArea.width >> 3) - (mainArea.width >> 4);
							}
							textBox = new TextBox(smallFont);
							textBox.setText(labelSubtitle, textWidth);
							mainArea.height = (smallFont.getHeight() << 1) + smallFont.getHeight() + textBox.getLineCount() * smallFont.getHeight();
							mainArea.height = mainArea.height + (smallFont.getHeight() << 2);
							mainArea.y = player.reelCenterY - (mainArea.height >> 1) + (lineHeight >> 1);
						}
						break;
					case 1: {
						if (ScreenSize.width <= ScreenSize.height) {
							mainArea.width = ScreenSize.width - (ScreenSize.width >> 2);
						} else {
							mainArea.width = ScreenSize.height - (ScreenSize.height >> 2);
						}
						mainArea.width = mainArea.width + (panelImage.getWidth() >> 2);

						if (bannerImage.getWidth() < 104 || bannerImage.getWidth() == 216) {
							if (ScreenSize.width <= ScreenSize.height) {
								mainArea.width = ScreenSize.width - (ScreenSize.width >> 4);
							} else {
								mainArea.width = ScreenSize.height - (ScreenSize.height >> 4);
							}

						}
						mainArea.x = (ScreenSize.width >> 1) - (mainArea.width >> 1);
						// Game-over panel: badge height plus three lines plus the wrapped
						// labelStart text, shifted down by half a lineHeight.
						mainArea.height = badgeSprite.getHeight() + smallFont.getHeight() * 3;
						mainArea.y = player.reelCenterY - (mainArea.height >> 1);
						int textWidth = mainArea.width - (mainArea.width >> 2);
						if (bannerImage.getWidth() < 104) {
							textWidth = mainArea.width - (mainArea.width >> 3) - (mainArea.width >> 4);
						}
						textBox = new TextBox(smallFont);
						textBox.setText(labelStart, textWidth);
						mainArea.height = mainArea.height + (textBox.getLineCount() * smallFont.getHeight());
						mainArea.y = player.reelCenterY - (mainArea.height >> 1) + (lineHeight >> 1);
						break;
					}
					case 2:
						// The menu restores the message geometry that loadLevel computed.
						mainArea.height = messageHeight;
						mainArea.y = messageTop;
						break;
					case 3:
						setText(TextBank.texts[0].get(31));
						break;
					case 4:
						showBubble = true;
						break;
					case 5: {
						// The about text joins the MIDlet-Name and MIDlet-Version application
						// properties, upper-cased, around text entry 17, wrapped to the screen
						// width.
						String text = ((MIDlet) App.instance).getAppProperty("MIDlet-Name").toUpperCase();
						text = text + "\n";

						text = text + TextBank.texts[0].get(17);

						text = text + " ";

						text = text + ((MIDlet) App.instance).getAppProperty("MIDlet-Version").toUpperCase();

						textBox = new TextBox(smallFont);
						textBox.setText(text, ScreenSize.width);
						mainArea.width = messageWidth;
						mainArea.x = (ScreenSize.width >> 1) - (mainArea.width >> 1);
						mainArea.height = messageHeight;
						mainArea.y = messageTop;
						break;
					}
					case 6:
						setText(TextBank.texts[0].get(18));
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// Help text: fixed entries separated by blank lines, then entries 44 to 50 each on its own
		// line, skipping empty ones; that block is added only if at least one is non-empty.
		if (showBubble) {
			isBusy = true;
			String content = TextBank.texts[0].get(32);
			content = content + "\n\n\n";
			content = content + TextBank.texts[0].get(36);
			content = content + "\n\n\n\n";
			content = content + TextBank.texts[0].get(37);
			content = content + "\n";
			String chainText = "";
			if (TextBank.texts[0].get(44).length() > 0) {
				chainText = chainText + TextBank.texts[0].get(44) + "\n";
			}
			if (TextBank.texts[0].get(45).length() > 0) {
				chainText = chainText + TextBank.texts[0].get(45) + "\n";
			}
			if (TextBank.texts[0].get(46).length() > 0) {
				chainText = chainText + TextBank.texts[0].get(46) + "\n";
			}
			if (TextBank.texts[0].get(47).length() > 0) {
				chainText = chainText + TextBank.texts[0].get(47) + "\n";
			}
			if (TextBank.texts[0].get(48).length() > 0) {
				chainText = chainText + TextBank.texts[0].get(48) + "\n";
			}
			if (TextBank.texts[0].get(49).length() > 0) {
				chainText = chainText + TextBank.texts[0].get(49) + "\n";
			}
			if (TextBank.texts[0].get(50).length() > 0) {
				chainText = chainText + TextBank.texts[0].get(50) + "\n";
			}
			if (chainText.length() > 0) {
				content = content + "\n\n" + chainText;
			}

			mainArea.width = menuWidth;
			mainArea.x = (ScreenSize.width >> 1) - (mainArea.width >> 1);
			mainArea.height = menuHeight;
			mainArea.y = menuTop;
			int pad = calcStep(mainArea.width);
			// Text width leaves two and a half pads; a 210 wide panel with pad 13 wraps at 210 -
			// 26 - 6 = 178.
			int textWidth = mainArea.width - (pad << 1) - (pad >> 1);
			textBox = new TextBox(mediumFont);
			textBox.setText(content, textWidth);
			scrollOffset = 0;
			// A negative result means the text fits the band, and paint then draws neither scroll
			// arrow.
			scrollMax = textBox.getHeight() - clipHeight;
			isBusy = false;
		}
	}

	/**
	 * Wraps confirm texts to messageArea's width less an eighth and resets its height to
	 * lineHeight; paint enlarges the panel per screen class.
	 */
	private void setText(String text) {
		messageArea.height = lineHeight;
		int textWidth = messageArea.width - (messageArea.width >> 3);
		textBox = new TextBox(smallFont);
		textBox.setText(text, textWidth);
	}

	/**
	 * cx and cy are the top-left corner; the height is that of labelSprite.
	 */
	public static void drawFrame(Graphics g, int cx, int cy, int w) {
		Rect box = new Rect(cx, cy, w, labelSprite.getHeight());
		DefaultRenderer.drawSpriteInRect(g, labelSprite, box);
	}
}
