package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.AppHolder;
import sk.minotra.GameCanvas;
import sk.minotra.GameSettings;
import sk.minotra.ResourceManager;
import sk.minotra.text.BitmapFont;
import sk.minotra.game.GameLogic;
import sk.minotra.util.FixedMath;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.ui.Rect;
import sk.minotra.util.TextWrapper;

/**
 * The screen is driven by (state, subState). State 0 is the intro: load, layout, splash, language,
 * sound prompt. State 1 is the menu: main, instructions, credits, exit confirm. State 2 is play:
 * play, start, results, game menu, info, quit confirm.
 */
public final class MenuScreen implements Screen {

	// reference to canvas
	private GameCanvas canvas;
	// scaling factor, calculated according to display width
	public static int scale;
	// current screen
	private int state;
	// current subscreen
	public int subState;
	// font used for drawing text
	public BitmapFont font;
	// string array with menu options
	private String[] menuLabels = new String[4];
	// timer counter used for displaying splash screen
	private int introTimer;
	// centers of the two rings drawn during play
	public int centerX, topY, bottomY;
	// step of the result screen animation
	public int phase = 0;
	// elapsed time
	private int accumulator = 0;
	// label of the left soft button
	private String leftLabel;
	// label of the right soft button
	private String rightLabel;
	// high score and animated current score
	private int lastValue, currentValue;
	// heading text of current screen
	private String headline;
	// additional texts of current screen
	private String[] messages = new String[2];
	// counter used to manage blinking
	private int elapsedMs;
	private boolean blinkOn = true;
	// box holding the screen heading
	private Rect textArea;
	// bottom soft button areas
	private Rect backButton;
	private Rect nextButton;
	// box for dialog text
	private Rect panel;
	// wrapped text shown in dialogs and scroll screens
	private TextWrapper textWrapper;
	private Rect tipBox;
	private int textWidth;
	private int textHeight;
	private int lineCount = 1;
	private int scrollOffset = 0;
	private int maxScroll = 0;
	private int viewCenterY;
	private boolean layoutPending = false;
	// flag for ignoring the key release that closed the pause dialog
	private boolean inputConsumed = false;

	// image objects used to draw menu items
	private Image background;
	private Image logoImage;
	private Image buttonImage;
	private Image emblem;
	private Image headerImage;
	private Image pauseIcon;
	private Image symbolOn;
	private Image symbolOff;
	private Image cornerImage;
	private Image backIcon;
	private Image soundIcon;
	private Image musicIcon;
	private Image[] decorImages = new Image[5];
	private Image[] buttonImages = new Image[6];
	// animation ticks counter
	private int animTick = 0;
	// animation direction
	private int animDir;
	// horizontal animation offset
	private int animOffset;
	// horizontal movement step
	private int animStep;
	// radius of the rings
	private int ringRadius;
	// sprite used for drawing framed boxes
	private Sprite panelSprite;
	// selected item and item count of main menu and game menu
	private int selectedRow;
	private int rowCount;
	private int selectedCol;
	private int colCount;
	// set once the start screen has been confirmed
	private boolean returnToPlay;
	// game logic
	private GameLogic gameLogic;
	// rectangles used for drawing menu items
	private Rect[] menuRects;
	private Rect[] rowRects;
	private Sprite rowSprite;
	private Image topBanner;
	// index of decor image picked randomly
	private int decorIndex;
	// size of menu item boxes
	private int buttonWidth;
	private int buttonHeight;
	private int headerY;
	private int titleY;

	private Sprite arrowSprite;

	// selectable languages for localization
	private static String[] languageCodes = { "en", "de", "fr", "es", "it", "pt" };
	// boxes of language buttons
	private Rect itemRects[] = new Rect[6];
	// currently selected language
	private int selectedIndex;
	// pause dialog shown
	private boolean paused = false;

	static {
		int[] languageIndices = { 0, 1, 2, 3, 4, 5 };
	}

	// creates menu for given canvas
	public MenuScreen(GameCanvas c) {
		canvas = c;
		// update scale according to canvas width
		if (GameCanvas.width < 240) {
			scale = 1;
		} else if (GameCanvas.width < 480) {
			scale = 2;
		} else if (GameCanvas.width < 720) {
			scale = 3;
		} else {
			scale = 4;
		}
	}

	// loads texts of the current screen
	private void loadText() {
		switch (state) {
		case 0:
		// MENU_INTRO:
			switch (subState) {
			case 4:
			// SOUND_PROMPT:
				headline = ResourceManager.texts[0].getText(2);
				wrapText(headline);
				break;
			}
			break;

		case 1:
		// MENU_MAIN:
			switch (subState) {
			case 0:
				menuLabels[0] = ResourceManager.texts[0].getText(23);
				menuLabels[1] = ResourceManager.texts[0].getText(8);
				menuLabels[2] = ResourceManager.texts[0].getText(9);
				menuLabels[3] = ResourceManager.texts[0].getText(10);
				messages[0] = ResourceManager.texts[0].getText(15);
				messages[1] = ResourceManager.texts[0].getText(16);
				break;
			case 2:
				headline = ResourceManager.texts[0].getText(8);
				// drawScrollText skips the text lines while this flag is set.
				layoutPending = true;
				// Wraps to the frame width less an eighth; for example, 200 px becomes 175 px.
				int w = textWidth - (textWidth >> 3);
				messages[0] = ResourceManager.texts[0].getText(28) + "\n\n" + ResourceManager.texts[0].getText(27);
				textWrapper = new TextWrapper(font);
				textWrapper.wrap(messages[0], w);
				// Example: 120 px of wrapped text with a 12 px font gives 10 lines.
				lineCount = textWrapper.getTextHeight() / font.getHeight();
				// top and bottom leave three arrow heights at each end of the frame for the scroll
				// arrows. Only their difference matters here, so using the screen centre instead
				// of viewCenterY gives the same window height.
				int top = (GameCanvas.height >> 1) - (textHeight >> 1) + arrowSprite.getHeight() * 3;
				int bottom = (GameCanvas.height >> 1) + (textHeight >> 1) - arrowSprite.getHeight() * 3;
				scrollOffset = 0;
				// This can go negative when the text fits in the frame. Then no down arrow is
				// drawn and scrolling down never moves. Example: a 152 px window (textHeight 200
				// minus six 8 px arrow heights) and 300 px of text give maxScroll = 148.
				maxScroll = textWrapper.getTextHeight() - (bottom - top);
				layoutPending = false;
				break;
			case 3:
				// MENU_CREDITS:
				headline = ResourceManager.texts[0].getText(10);
				// MIDlet-Name and MIDlet-Version are mandatory MIDP descriptor attributes.
				messages[0] = ((MIDlet) AppHolder.midlet).getAppProperty("MIDlet-Name").toUpperCase();
				messages[1] = ResourceManager.texts[0].getText(17) + " " + ((MIDlet) AppHolder.midlet).getAppProperty("MIDlet-Version").toUpperCase();
				break;
			case 5:
				// MENU_CONFIRM_EXIT:
				headline = ResourceManager.texts[0].getText(18);
				wrapText(headline);
				break;
			}
			break;

		case 2:
		// STATE_PLAY:
			switch (subState) {
			case 1:
				// GAME_START
				messages[0] = ResourceManager.texts[0].getText(21);
				messages[1] = ResourceManager.texts[0].getText(22);
				break;
			case 2:
				// GAME_RESULTS
				headline = ResourceManager.texts[0].getText(24);
				menuLabels[0] = ResourceManager.texts[0].getText(23);
				messages[0] = ResourceManager.texts[0].getText(29);
				messages[1] = ResourceManager.texts[0].getText(30);
				break;
			case 3:
				// GAME_MENU
				menuLabels[0] = ResourceManager.texts[0].getText(13);
				menuLabels[1] = ResourceManager.texts[0].getText(8);
				menuLabels[2] = ResourceManager.texts[0].getText(9);
				messages[0] = ResourceManager.texts[0].getText(15);
				messages[1] = ResourceManager.texts[0].getText(16);
				break;
			case 4:
				headline = ResourceManager.texts[0].getText(8);
				layoutPending = true;
				int w = textWidth - (textWidth >> 3);
				messages[0] = ResourceManager.texts[0].getText(28) + "\n\n" + ResourceManager.texts[0].getText(27);
				textWrapper = new TextWrapper(font);
				textWrapper.wrap(messages[0], w);
				lineCount = textWrapper.getTextHeight() / font.getHeight();
				// Same window size as the instructions screen, so maxScroll matches what
				// drawScrollText shows.
				int top = (GameCanvas.height >> 1) - (textHeight >> 1) + arrowSprite.getHeight() * 3;
				int bottom = (GameCanvas.height >> 1) + (textHeight >> 1) - arrowSprite.getHeight() * 3;
				scrollOffset = 0;
				maxScroll = textWrapper.getTextHeight() - (bottom - top);
				layoutPending = false;
				break;
			case 5:
				// GAME_CONFIRM_QUIT:
				headline = ResourceManager.texts[0].getText(14);
				wrapText(headline);
				break;
			}
			break;
		}
	}

	public void update(long timeElapsed) {
		// nothing to do while the canvas is busy
		if (canvas.isBusy()) {
			return;
		}
		if (paused) {
			return;
		}
		switch (state) {
		case 0:
			switch (subState) {
			case 0:
				// 1st step - load essential resources (texts, fonts,
				// images and sprites)
				ResourceManager.setLanguage("en");
				ResourceManager.loadTexts(0);
				leftLabel = ResourceManager.texts[0].getText(5);
				rightLabel = ResourceManager.texts[0].getText(6);
				ResourceManager.loadFonts(new int[] { 0 });
				font = ResourceManager.fonts[0];
				// load images
				ResourceManager.loadImages(
				new int[] { 23, 22, 8, 21, 19, 20, 18, 17, 9, 10, 3, 11, 0, 4, 5, 12,
				13, 14, 15, 26, 24, 27, 28, 25, 29, 31, 16, 2, 30, 33, 32, 34 });
				emblem = ResourceManager.images[0];
				background = ResourceManager.images[11];
				buttonImage = ResourceManager.images[9];
				symbolOff = ResourceManager.images[10];
				pauseIcon = ResourceManager.images[8];
				musicIcon = ResourceManager.images[32];
				soundIcon = ResourceManager.images[33];
				buttonImages[0] = ResourceManager.images[24];
				buttonImages[1] = ResourceManager.images[26];
				buttonImages[2] = ResourceManager.images[25];
				buttonImages[3] = ResourceManager.images[27];
				buttonImages[4] = ResourceManager.images[28];
				buttonImages[5] = ResourceManager.images[29];
				decorImages[0] = ResourceManager.images[12];
				decorImages[1] = ResourceManager.images[13];
				decorImages[2] = ResourceManager.images[14];
				decorImages[3] = ResourceManager.images[15];
				decorImages[4] = ResourceManager.images[4];
				topBanner = ResourceManager.images[5];
				headerImage = ResourceManager.images[17];
				symbolOn = ResourceManager.images[19];
				logoImage = ResourceManager.images[20];
				cornerImage = ResourceManager.images[23];
				backIcon = ResourceManager.images[22];
				ResourceManager.loadSprites(new int[] { 1, 0, 2, 4, 3 });
				panelSprite = ResourceManager.sprites[0];
				rowSprite = ResourceManager.sprites[2];
				arrowSprite = ResourceManager.sprites[4];
				// now that resources are complete, go
				// to next step
				setState(0, 1);
				layout();
				break;
			case 1:
				// 2nd step - lay out language buttons
				selectedIndex = 0;
				// reset menu selections
				selectedRow = 0;
				rowCount = 4;
				selectedCol = 0;
				colCount = 3;
				// fill rects of the language buttons (two columns of three)
				int sx = GameCanvas.width >> 1;
				int ix = 0;
				// Rows are spaced at one and a half button heights. sy centres the three-row
				// stack; with 40 px buttons, h = 60, the stack is 160 px, and on a 320 px screen
				// sy = 80.
				int h = buttonImages[0].getHeight() + (buttonImages[0].getHeight() >> 1);
				int sy = (GameCanvas.height - ((h * 3) - (buttonImages[0].getHeight() >> 1))) >> 1;
				int iy = 0;
				// Example: width 240 gives a 3 px step. In landscape, height / 160 is used
				// instead, so a 240 px high screen gives 1. Below 80 px the step is 0 and nothing
				// moves.
				animStep = GameCanvas.width / 80;
				if (GameCanvas.width > GameCanvas.height) {
					animStep = GameCanvas.height / 160;
				}
				// Indices 0..2 form the left column and 3..5 the right, shifted one and a half
				// button widths. moveSelection relies on this layout.
				for (int i = 0; i < 6; i++) {
					if (i == 3) {
						ix = buttonImages[0].getWidth() + (buttonImages[0].getWidth() >> 1);
						iy = 0;
					}
					itemRects[i] = new Rect(sx - (buttonImages[0].getWidth() >> 2) - buttonImages[0].getWidth() + ix,
					sy + iy * h, buttonImages[0].getWidth(), buttonImages[0].getHeight());
					iy++;
				}
				setState(0, 2);
				pickRandomArrow();
				break;
			case 2:
				// 3rd step - splash screen countdown
				if (introTimer > 0) {
					// The timer is checked before it is decremented, so the splash lasts at least
					// 3000 ms plus one update.
					introTimer -= timeElapsed;
				} else {
					setState(0, 3);
				}
				break;
			case 3:
				// 4th step - language selection
				animate();
				break;
			}
			break;

		case 1:
		// MENU_MAIN:
			switch (subState) {
			case 0:
				// MENU_MAIN:
				animate();
				break;
			case 1:
				// MENU_NEW:
				break;
			case 2:
				// MENU_INSTRUCTIONS:
				handleScroll();
				break;
			case 3:
				// MENU_CREDITS:
				break;
			case 4:
				break;
			case 5:
				// MENU_CONFIRM_EXIT:
				break;
			}
			break;

		case 2:
		// STATE_PLAY:
			gameLogic.update(timeElapsed);
			switch (subState) {
			case 0:
				// STATE_PLAY:
				break;
			case 1:
				// GAME_START
				break;
			case 2:
				// GAME_RESULTS
				animate();
				break;
			case 3:
				// GAME_MENU
				animate();
				break;
			case 4:
				// GAME_INFO
				handleScroll();
				break;
			}
			break;
		}
		// request repaint
		canvas.repaint();
	}

	// initializes attributes that remain constant
	// during application run
	private void layout() {
		// Called once after the intro resources load and again when the sound prompt closes. Each
		// call rebuilds every rect and a fresh GameLogic.
		System.gc();
		currentValue = 0;
		lastValue = GameSettings.highScore;
		selectedRow = 0;
		rowCount = 4;
		selectedCol = 0;
		colCount = 3;
		// Example on 240x320 with a 40x30 banner and 20 px button: textWidth = 240 - 40 - 10 =
		// 190, textHeight = 320 - 60 - 20 = 240, viewCenterY = 160 + 20 = 180.
		textWidth = GameCanvas.width - topBanner.getWidth() - (buttonImage.getHeight() >> 1);
		textHeight = GameCanvas.height - (topBanner.getHeight() << 1) - buttonImage.getHeight();
		viewCenterY = (GameCanvas.height >> 1) + buttonImage.getHeight();
		buttonImage.getHeight();
		returnToPlay = false;
		buttonWidth = headerImage.getWidth() + (rowSprite.getHeight() << 1);
		buttonHeight = rowSprite.getHeight() << 1;
		headerY = 0 + headerImage.getHeight();
		titleY = (GameCanvas.height >> 1) - font.getHeight();
		// With height 320: radius 80, topY = 160 - 80 + 20 = 100, bottomY = 220. The centres are
		// 120 px apart, so the rings overlap.
		ringRadius = GameCanvas.height >> 2;
		centerX = GameCanvas.width >> 1;
		topY = (GameCanvas.height >> 1) - (GameCanvas.height >> 2) + (GameCanvas.height >> 4);
		bottomY = (GameCanvas.height >> 1) + (GameCanvas.height >> 2) - (GameCanvas.height >> 4);
		new Rect(GameCanvas.width - musicIcon.getWidth() - scale, GameCanvas.height
		- musicIcon.getHeight() - scale, musicIcon.getWidth(), musicIcon.getHeight());
		new Rect(0 + scale, GameCanvas.height - soundIcon.getHeight() - scale, soundIcon
		.getWidth(), soundIcon.getHeight());
		nextButton = new Rect(GameCanvas.width - symbolOff.getWidth() - scale, GameCanvas.height - symbolOff.getHeight()
		- scale, symbolOff.getWidth(), symbolOff.getHeight());
		backButton = new Rect(0 + scale, GameCanvas.height - symbolOff.getHeight() - scale, symbolOff.getWidth(),
		symbolOff.getHeight());
		new Rect(0, 0, GameCanvas.width, GameCanvas.height);
		// Rects passed to drawFrame hold the box centre, so this dialog is centred on screen and
		// three quarters of the screen wide.
		panel = new Rect(GameCanvas.width >> 1, GameCanvas.height >> 1, (GameCanvas.width >> 1) + (GameCanvas.width >> 2),
		symbolOn.getHeight() << 2);
		tipBox = new Rect((GameCanvas.width >> 1) - (buttonWidth >> 1), GameCanvas.height - (buttonHeight << 1), buttonWidth,
		buttonHeight);
		new Rect(GameCanvas.width - symbolOff.getWidth() - scale, 0 + scale, symbolOff
		.getWidth(), symbolOff.getHeight());
		// vertically aligned main menu boxes
		menuRects = new Rect[rowCount];
		for (int i = 0; i < rowCount; i++) {
			menuRects[i] = new Rect((GameCanvas.width >> 1) - (buttonWidth >> 1),
			(GameCanvas.height >> 1) - (rowSprite.getHeight() << 1) + i * (buttonHeight + (rowSprite.getHeight() >> 2)),
			buttonWidth, buttonHeight);
		}
		// vertically aligned game menu boxes
		rowRects = new Rect[colCount];
		for (int i = 0; i < colCount; i++) {
			rowRects[i] = new Rect((GameCanvas.width >> 1) - (buttonWidth >> 1),
			(GameCanvas.height >> 1)
			- ((rowSprite.getHeight() << 1) + rowSprite.getHeight() + (rowSprite.getHeight() >> 1))
			+ i * (buttonHeight + (rowSprite.getHeight() >> 1)), buttonWidth, buttonHeight);
		}
		// top banner - region where heading is displayed
		textArea = new Rect((GameCanvas.width >> 1) - (buttonWidth >> 1), buttonHeight >> 1, buttonWidth, buttonHeight);
		// create game logic
		gameLogic = new GameLogic(this);
		// initialize properties
		gameLogic.init();
	}

	public void render(Graphics g) {
		// render pause dialog
		if (paused) {
			drawBackground(g);
			drawCenterImage(g);
			drawListBox(g, panel);
			// draw soft buttons
			drawButtons(g);
			return;
		}
		switch (state) {
		case 0:
			switch (subState) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				// splash screen
				drawBackground(g);
				drawCenterImage(g);
				break;
			case 3:
				drawBackground(g);
				int ix = 0;
				for (int i = 0; i < 6; i++) {
					ix = 0;
					if (i == selectedIndex) {
						ix = animOffset;
					}
					// buttonImages are indexed by language, and the selected button is shifted by
					// animOffset.
					g.drawImage(buttonImages[i], itemRects[i].getCenterX() + ix, itemRects[i].getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 4:
				drawBackground(g);
				drawListBox(g, panel);
				// draw soft buttons
				drawButtons(g);
				break;
			}
			break;

		case 1:
		// MENU_MAIN:
			// render main menu
			drawBackground(g);
			switch (subState) {
			case 0:
				drawTitleBar(g);
				g.drawImage(headerImage, GameCanvas.width >> 1, headerY, Graphics.HCENTER | Graphics.VCENTER);
				for (int i = 0; i < rowCount; i++) {
					String msg = menuLabels[i];
					// The sound row appends the on or off label from texts 15 and 16.
					if (state == 1 && subState == 0 && i == 2) {
						msg = msg + " " + (GameSettings.soundOn ? messages[0] : messages[1]);
					}
					if (i == selectedRow) {
						drawMenuItem(g, menuRects[i], msg, true);
					} else {
						drawMenuItem(g, menuRects[i], msg, false);
					}
				}
				break;
			case 1:
				// MENU_NEW:
				break;
			case 2:
				// MENU_INSTRUCTIONS:
				drawScrollText(g);
				break;
			case 3:
				// MENU_CREDITS:
				drawFrame(g, panelSprite, GameCanvas.width >> 1, (GameCanvas.height >> 1) + buttonImage.getHeight(), textWidth, textHeight);
				drawLabel(g, textArea, headline);
				drawTitleBar(g);
				int base = (GameCanvas.height >> 1) + buttonImage.getHeight() - (emblem.getHeight() >> 2);
				g.drawImage(emblem, GameCanvas.width >> 1, base, Graphics.HCENTER | Graphics.VCENTER);
				font.drawChars(g, messages[0].toCharArray(), GameCanvas.width >> 1, base + (font.getHeight() << 1) + font.getHeight(),
				Graphics.HCENTER | Graphics.VCENTER);
				font.drawChars(g, messages[1].toCharArray(), GameCanvas.width >> 1, base + (font.getHeight() << 2), Graphics.VCENTER
				| Graphics.HCENTER);
				break;
			case 4:
				break;
			case 5:
				// MENU_CONFIRM_EXIT:
				drawListBox(g, panel);
				// draw soft buttons
				drawButtons(g);
				break;
			}
			break;

		case 2:
		// STATE_PLAY:
			// render game
			drawBackground(g);
			switch (subState) {
			case 0:
				drawRing(g);
				drawSideArrows(g);
				g.drawImage(backIcon, nextButton.getCenterX(), nextButton.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
				int textY = GameCanvas.height - (symbolOff.getHeight() >> 1) - (font.getHeight() >> 1);
				// The label is right-aligned so it ends half a button width left of the right soft
				// button.
				int menuX = GameCanvas.width - symbolOff.getWidth() - (symbolOff.getWidth() >> 1) - font.measureText(rightLabel.toCharArray());
				font.drawChars(g, rightLabel.toCharArray(), menuX, textY, Graphics.TOP | Graphics.LEFT);
				gameLogic.paint(g);
				break;
			case 1:
				drawSideArrows(g);
				drawFrame(g, panelSprite, GameCanvas.width >> 1, GameCanvas.height >> 1, (GameCanvas.width >> 1)
				+ (GameCanvas.width >> 2) + symbolOn.getHeight(), symbolOn.getHeight() << 2);
				int x1 = (GameCanvas.width >> 1) + (symbolOn.getWidth() >> 1);
				int x2 = (GameCanvas.width >> 1) - (symbolOn.getWidth() << 1);
				int y = (GameCanvas.height >> 1) - symbolOn.getHeight();
				// draw icons
				g.drawImage(symbolOn, x2, y, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(logoImage, x2, y + (symbolOn.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
				// draw text
				String on = messages[0];
				String off = messages[1];
				font.drawChars(g, on.toCharArray(), x1, y, Graphics.HCENTER | Graphics.VCENTER);
				font.drawChars(g, off.toCharArray(), x1, y + (symbolOn.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 2:
				gameLogic.paint(g);
				break;
			case 3:
				// GAME_MENU:
				drawSideArrows(g);
				drawMenuList(g);
				break;
			case 4:
				drawScrollText(g);
				break;
			case 5:
				// GAME_CONFIRM_QUIT:
				drawSideArrows(g);
				drawListBox(g, panel);
				// draw soft buttons
				drawButtons(g);
				break;
			}
			break;
		}
	}

	private void drawBackground(Graphics g) {
		// clear canvas
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	private void drawRing(Graphics g) {
		g.setColor(0x214c80);
		g.setStrokeStyle(Graphics.SOLID);
		// Each 2 degree arc every 5 degrees gives 72 dashes. Products are shifted right by 8, so
		// sin and cos are treated as 8-bit fixed point.
		for (int i = 0; i < 360; i += 5) {
			g.drawLine(centerX + ((ringRadius * FixedMath.cos(i)) >> 8), topY
			+ ((ringRadius * FixedMath.sin(i)) >> 8), centerX + ((ringRadius * FixedMath.cos(i + 2)) >> 8), topY
			+ ((ringRadius * FixedMath.sin(i + 2)) >> 8));
		}
		for (int i = 0; i < 360; i += 5) {
			g.drawLine(centerX + ((ringRadius * FixedMath.cos(i)) >> 8), bottomY
			+ ((ringRadius * FixedMath.sin(i)) >> 8), centerX + ((ringRadius * FixedMath.cos(i + 2)) >> 8), bottomY
			+ ((ringRadius * FixedMath.sin(i + 2)) >> 8));
		}
	}

	private void drawCenterImage(Graphics g) {
		g.drawImage(emblem, GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void drawSideArrows(Graphics g) {
		g.drawImage(topBanner, centerX, topY - (topBanner.getHeight() >> 2), Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(decorImages[decorIndex], centerX, bottomY + (decorImages[decorIndex].getHeight() >> 2),
		Graphics.HCENTER | Graphics.VCENTER);
	}

	private void drawButtons(Graphics g) {
		// soft buttons on bottom
		g.drawImage(symbolOff, nextButton.getCenterX(), nextButton.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(buttonImage, backButton.getCenterX(), backButton.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
		int textY = GameCanvas.height - (symbolOff.getHeight() >> 1) - (font.getHeight() >> 1);
		int menuX = symbolOff.getWidth() + (symbolOff.getWidth() >> 1);
		font.drawChars(g, leftLabel.toCharArray(), menuX, textY, Graphics.TOP | Graphics.LEFT);
		menuX = GameCanvas.width - symbolOff.getWidth() - (symbolOff.getWidth() >> 1) - font.measureText(rightLabel.toCharArray());
		font.drawChars(g, rightLabel.toCharArray(), menuX, textY, Graphics.TOP | Graphics.LEFT);
	}

	private void drawLabel(Graphics g, Rect r, String text) {
		drawFrame(g, panelSprite, r.getCenterX(), r.getCenterY(), r.width, r.height);
		// Text is drawn left-aligned at x minus half its width, which centres it on the rect
		// centre.
		font.drawChars(g, text.toCharArray(), r.getCenterX() - (font.measureText(text.toCharArray()) >> 1), r.getCenterY()
		- (font.getHeight() >> 1) - 1, Graphics.TOP | Graphics.LEFT);
	}

	// draws result box with current and high score
	public void drawResults(Graphics g) {
		int menuX = 0 + font.getHeight();
		int menuY = 0 + font.getHeight();
		g.drawImage(cornerImage, menuX, menuY, Graphics.HCENTER | Graphics.VCENTER);
		drawFrame(g, panelSprite, GameCanvas.width >> 1, titleY, textWidth, font.getHeight() << 3);
		int y1 = titleY - (font.getHeight() << 1);
		int y2 = titleY + font.getHeight();
		font.drawChars(g, headline.toCharArray(), centerX, y2, Graphics.VCENTER | Graphics.HCENTER);
		font.drawChars(g, messages[0].toCharArray(), centerX, y1, Graphics.VCENTER | Graphics.HCENTER);
		String number2 = lastValue + "";
		String number1 = currentValue + "";
		font.drawChars(g, number2.toCharArray(), centerX, y2 + font.getHeight(), Graphics.VCENTER | Graphics.HCENTER);
		font.drawChars(g, number1.toCharArray(), centerX, y1 + font.getHeight(), Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawTitleBar(Graphics g) {
		// right soft button on bottom
		g.drawImage(pauseIcon, nextButton.getCenterX(), nextButton.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
		int textY = GameCanvas.height - (symbolOff.getHeight() >> 1) - (font.getHeight() >> 1);
		int menuX = GameCanvas.width - symbolOff.getWidth() - (symbolOff.getWidth() >> 1) - font.measureText(rightLabel.toCharArray());
		font.drawChars(g, rightLabel.toCharArray(), menuX, textY, Graphics.TOP | Graphics.LEFT);
	}

	public void drawHud(Graphics g) {
		// The hint blinks using blinkOn, which updateBlink drives.
		if (gameLogic.showHint && blinkOn) {
			String txt = messages[1];
			int y = 0 + (font.getHeight() << 1);
			font.drawChars(g, txt.toCharArray(), centerX, y, Graphics.HCENTER | Graphics.VCENTER);
		}
		drawTitleBar(g);
		String label = menuLabels[0];
		drawMenuItem(g, tipBox, label, true);
	}

	private void drawMenuList(Graphics g) {
		drawTitleBar(g);
		for (int i = 0; i < colCount; i++) {
			String msg = menuLabels[i];
			if (state == 2 && subState == 3 && i == 2) {
				msg = msg + " " + (GameSettings.soundOn ? messages[0] : messages[1]);
			}
			if (i == selectedCol) {
				drawMenuItem(g, rowRects[i], msg, true);
			} else {
				drawMenuItem(g, rowRects[i], msg, false);
			}
		}
	}

	// draws single menu item
	private void drawMenuItem(Graphics g, Rect r, String text, boolean selected) {
		int onItem = 0;
		if (selected) { onItem = animOffset; }
		drawFrame(g, rowSprite, r.getCenterX() + onItem, r.getCenterY(), r.width, r.height);
		font.drawChars(g, text.toCharArray(), r.getCenterX(), r.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
	}

	// draws scrollable text screen
	private void drawScrollText(Graphics g) {
		drawFrame(g, panelSprite, GameCanvas.width >> 1, (GameCanvas.height >> 1) + buttonImage.getHeight(), textWidth,
		textHeight);
		drawLabel(g, textArea, headline);
		drawTitleBar(g);
		if (layoutPending) {
			return;
		}
		int top = viewCenterY - (textHeight >> 1) + arrowSprite.getHeight() * 3;
		int bottom = viewCenterY + (textHeight >> 1) - arrowSprite.getHeight() * 3;
		// Arrows show only when more text lies in that direction. Transform 1 is
		// Sprite.TRANS_MIRROR_ROT180, which flips the down arrow vertically to point up.
		if (scrollOffset > 0) {
			arrowSprite.setFrame(0);
			arrowSprite.setTransform(1);
			arrowSprite.setPosition((GameCanvas.width >> 1) - (arrowSprite.getWidth() >> 1),
			top - arrowSprite.getHeight() - (arrowSprite.getHeight() >> 1));
			arrowSprite.paint(g);
		}
		if (scrollOffset < maxScroll) {
			arrowSprite.setFrame(0);
			arrowSprite.setTransform(0);
			arrowSprite.setPosition((GameCanvas.width >> 1) - (arrowSprite.getWidth() >> 1),
			bottom + (arrowSprite.getHeight() >> 1));
			arrowSprite.paint(g);
		}
		g.setClip(0, top, GameCanvas.width, bottom - top);
		for (int i = 0; i < lineCount; i++) {
			int y = top + i * font.getHeight() - scrollOffset;
			// A line is drawn only when it lies fully inside the frame. The clip then trims it to
			// the window between the arrows.
			if (y > viewCenterY - (textHeight >> 1) && y + font.getHeight() < viewCenterY + (textHeight >> 1)) {
				font.drawChars(g, textWrapper.getLine(i).toCharArray(), GameCanvas.width >> 1, y, Graphics.TOP
				| Graphics.HCENTER);
			}
		}
		// The clip is restored so later drawing is not cut to the text window.
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
	}

	private void drawListBox(Graphics g, Rect r) {
		int txtY = r.y;
		// intro dialogs are centered vertically
		if (state == 0) { txtY = GameCanvas.height >> 1; }
		drawFrame(g, panelSprite, r.x, txtY, r.width, r.height);
		// prepare to draw text inside box
		int topY = txtY - ((font.getHeight() * lineCount) >> 1) - 1;
		for (int i = 0; i < lineCount; i++) {
			font.drawChars(g, textWrapper.getLine(i).toCharArray(), r.x, topY, Graphics.TOP | Graphics.HCENTER);
			topY += font.getHeight();
		}
	}

	// draws bounding box with current position and size (using
	// sprite frames for corners, edges and interior)
	private static void drawFrame(Graphics g, Sprite src, int x, int y, int w, int h) {
		if (h < (src.getHeight() << 1)) {
			h = src.getHeight() << 1;
		}
		int xPos = x - (w >> 1);
		int yPos = y - (h >> 1);
		int nx = (w - (src.getWidth() << 1)) / src.getWidth() + 1;
		int ny = (h - (src.getHeight() << 1)) / src.getHeight() + 1;
		int ch = h - (src.getHeight() << 1);
		int cw = w - (src.getWidth() << 1);
		int tileX = xPos;
		int tileY = yPos;
		int i, j;
		src.setFrame(0);
		src.setPosition(xPos, tileY);
		src.paint(g);
		// The clip keeps the repeated left-edge tiles from overdrawing the bottom-left corner.
		g.setClip(xPos, yPos + src.getHeight(), GameCanvas.width, ch);
		for (i = 0; i < ny; i++) {
			tileY += src.getHeight();
			src.setFrame(3);
			src.setPosition(xPos, tileY);
			src.paint(g);
		}
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		tileY = yPos + h - src.getHeight();
		src.setFrame(6);
		src.setPosition(xPos, tileY);
		src.paint(g);
		g.setClip(xPos + src.getWidth(), yPos, cw, GameCanvas.height);
		for (i = 0; i < nx; i++) {
			tileX += src.getWidth();
			tileY = yPos;
			src.setFrame(1);
			src.setPosition(tileX, tileY);
			src.paint(g);
			for (j = 0; j < ny; j++) {
				tileY += src.getHeight();
				src.setFrame(4);
				src.setPosition(tileX, tileY);
				src.paint(g);
			}
			tileY = yPos + h - src.getHeight();
			src.setFrame(7);
			src.setPosition(tileX, tileY);
			src.paint(g);
		}
		// The clip is always reset to the full screen before returning, so callers start from an
		// unclipped Graphics.
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		tileX = xPos + w - src.getWidth();
		tileY = yPos;
		src.setFrame(2);
		src.setPosition(tileX, tileY);
		src.paint(g);
		g.setClip(tileX, tileY + src.getHeight(), GameCanvas.width, ch);
		for (i = 0; i < ny; i++) {
			tileY += src.getHeight();
			src.setFrame(5);
			src.setPosition(tileX, tileY);
			src.paint(g);
		}
		tileY = yPos + h - src.getHeight();
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		src.setFrame(8);
		src.setPosition(tileX, tileY);
		src.paint(g);
	}

	private void resetCounters() {
		currentValue = 0;
		phase = 0;
		accumulator = 0;
		elapsedMs = 0;
		pickRandomArrow();
		// apply game starting properties
		gameLogic.reset();
	}

	// updates blinking state
	public void updateBlink(long dt) {
		// increment counters
		elapsedMs += (int) dt;
		// change blinking properties
		if (blinkOn) {
			// The hint is shown for 400 ms and hidden for 100 ms. Resetting to 0 drops any
			// overshoot.
			if (elapsedMs >= 400) {
				elapsedMs = 0;
				blinkOn = false;
			}
		} else {
			if (elapsedMs >= 100) {
				elapsedMs = 0;
				blinkOn = true;
			}
		}
	}

	// animates the result screen
	public void updateResults(long dt) {
		// only once the round is over
		if (gameLogic.gameOver && phase < 5) {
			// while the score line is shown
			if (phase == 2) {
				// score counter hasn't reached the final score yet
				if (currentValue != gameLogic.getScore()) {
					accumulator += (int) dt;
					// keep updating each 0.25 sec interval
					if (accumulator >= 250) {
						accumulator = 0;
						// increase by an eighth each time
						int value = gameLogic.getScore() >> 3;
						// always increase by at least 1
						if (value < 1) {
							value = 1;
						}
						currentValue += value;
						// Clamping keeps the counter equal to the score so the != test above ends
						// the count-up.
						if (currentValue >= gameLogic.getScore()) {
							// make sure that counter
							// never exceeds the score
							currentValue = gameLogic.getScore();
							accumulator = 0;
						}
					}
					return;
				} else {
					if (lastValue != GameSettings.highScore) {
						accumulator += (int) dt;
						if (accumulator >= 250) {
							accumulator = 0;
							lastValue = GameSettings.highScore;
						}
						return;
					}
				}
			}
			accumulator += (int) dt;
			if (accumulator >= 250) {
				accumulator = 0;
				phase++;
			}
		}
	}

	// arranges text on screen (multiline display area)
	private void wrapText(String text) {
		// size the dialog box to the wrapped text
		panel.height = font.getHeight() + (font.getHeight() >> 1);
		int textWidth = panel.width - (panel.width >> 3);
		textWrapper = new TextWrapper(font);
		textWrapper.wrap(text, textWidth);
		lineCount = textWrapper.getTextHeight() / font.getHeight();
		if (lineCount > 1) { panel.height += ((lineCount - 1) * font.getHeight()) + 1; }
		if (panel != null) {
			// size the dialog box to the wrapped text
			panel.height = font.getHeight() + (font.getHeight() >> 1);
			textWidth = panel.width - (panel.width >> 3);
			textWrapper = new TextWrapper(font);
			textWrapper.wrap(text, textWidth);
			lineCount = textWrapper.getTextHeight() / font.getHeight();
			// Example with a 12 px font and 3 lines: 18 + 25 + 12 = 55 px.
			if (lineCount > 1) {
				panel.height += ((lineCount - 1) * font.getHeight()) + 1;
				panel.height += font.getHeight();
			}
		}
	}

	/**
	 * Directions are 0 up, 1 down, 2 right, 3 left on the two-column language grid. Down wraps
	 * from 5 to 0, up stops at 0, and right and left jump three places between columns.
	 */
	private void moveSelection(int direction) {
		switch (direction) {
		case 0:
			if (selectedIndex > 0) {
				--selectedIndex;
			}
			break;
		case 1:
			if (selectedIndex < 5) {
				++selectedIndex;
			} else {
				selectedIndex = 0;
			}
			break;
		case 2:
			if (selectedIndex < 3) {
				selectedIndex += 3;
			}
			break;
		case 3:
			if (selectedIndex > 2) {
				selectedIndex -= 3;
			}
			break;
		}
	}

	/**
	 * Runs on every update, moving one font height per call while the key checks report a press,
	 * clamped to 0..maxScroll.
	 */
	private void handleScroll() {
		if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
			// scroll toward the top
			if (scrollOffset > 0) {
				scrollOffset -= font.getHeight();
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			}
		}
		if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
			// scroll toward the bottom
			if (scrollOffset < maxScroll) {
				scrollOffset += font.getHeight();
				if (scrollOffset > maxScroll) {
					scrollOffset = maxScroll;
				}
			}
		}
	}

	private void animate() {
		// increment the tick counter
		animTick++;
		// selected item moves horizontally back and forth
		// to indicate that it is active
		if (animTick > 1) {
			// reset tick counter
			animTick = 0;
			// increases animation value
			if (animDir > 0) {
				animOffset += animStep;
				// update animation direction
				if (animOffset >= (animStep << 1)) {
					// The offset swings between plus and minus two steps, changing every second
					// tick.
					animDir = -1;
				}
			} else {
				animOffset -= animStep;
				// update animation direction
				if (animOffset <= -(animStep << 1)) {
					animDir = 1;
				}
			}
		}
	}

	/**
	 * Only valid while state is 1: count is set for no other state, so any other caller would
	 * leave it 0 and the modulo would throw ArithmeticException.
	 */
	private void moveRow(int direction) {
		int count = 0;
		switch (state) {
		case 1: // MENU_MAIN:
			count = rowCount;
			break;
		}
		// change menu selection
		if (direction > 0) {
			selectedRow = (selectedRow + 1) % count;
		} else {
			selectedRow = (selectedRow > 0) ? (selectedRow - 1) : (count - 1);
		}
	}

	/**
	 * Only valid while state is 2: count stays 0 in any other state and the modulo would throw
	 * ArithmeticException.
	 */
	private void moveColumn(int direction) {
		int count = 0;
		switch (state) {
		case 2: // STATE_PLAY:
			count = colCount;
			break;
		}
		// change menu selection
		if (direction > 0) {
			selectedCol = (selectedCol + 1) % count;
		} else {
			selectedCol = (selectedCol > 0) ? (selectedCol - 1) : (count - 1);
		}
	}

	private void pickRandomArrow() {
		// The index must stay within the five decorImages entries.
		decorIndex = RandomUtil.nextIndex(5);
	}

	/**
	 * Turns sound off without saving the setting.
	 */
	private static void resetSound() {
		GameSettings.soundOn = false;
		GameCanvas.sound.setEnabled(GameSettings.soundOn);
	}

	/**
	 * The new setting is saved before being applied. Turning sound on restarts track 0 from a
	 * stopped player.
	 */
	private static void toggleSound() {
		GameSettings.soundOn = !GameSettings.soundOn;
		GameSettings.save();

		if (GameSettings.soundOn) {
			GameSettings.soundOn = true;
			GameCanvas.sound.setEnabled(GameSettings.soundOn);
			GameCanvas.sound.stopAll();
			GameCanvas.sound.play(0, -1);
		} else {
			resetSound();
		}
	}

	/**
	 * Only settings load here; the first update call loads all resources.
	 */
	public void init() {
		GameSettings.load();
		// show intro
		state = 0; // MENU_INTRO
		subState = 0; // 1st step - load resources
	}

	// activates game pause
	public void pause() {
		// no pause dialog during intro
		if (state == 0) {
			return;
		}
		// stop sound
		GameCanvas.sound.stopAll();
		if (state == 2 && subState == 0) {
			gameLogic.direction = 0;
			// open game menu unless the round is over
			if (!gameLogic.gameOver) {
				selectedRow = 2;
				setState(2, 3);
			}
		}
		// set paused state
		paused = true;
		headline = ResourceManager.texts[0].getText(19);
		wrapText(headline);
		GameCanvas.sound.stopAll();
	}

	public void resume() {
		// stop sound outside the intro
		if (state != 0) {
			GameCanvas.sound.stopAll();
		}
	}

	// processes incoming key presses
	public void keyPressed(int keyCode) {
		if (paused) {
			if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
				// resume current game and return focus
				// to current screen
				paused = false;
				// loadText restores the headline and wrapped text that pause() overwrote.
				loadText();
				GameCanvas.sound.stopAll();
				if (state == 2 && subState == 0) {
					// restart music
					GameCanvas.sound.play(0, -1);
				}
				paused = false;
				// ignore the release of the key that
				// closed the dialog
				inputConsumed = true;
			}
			// Back from the pause dialog always goes to the main menu, whatever screen was paused.
			if (KeyInput.isRightSoftKey(keyCode)) {
				// close game and go to main menu
				paused = false;
				setState(1, 0);
				inputConsumed = true;
			}
			return;
		}
		switch (state) {
		case 2:
			switch (subState) {
			case 0:
				// STATE_PLAY:
				if (KeyInput.isKeyDown(54) || KeyInput.isAction(4)) {
					// key ->
					gameLogic.direction = +2;
				} else if (KeyInput.isKeyDown(52) || KeyInput.isAction(3)) {
					// key <-
					gameLogic.direction = -2;
				}
				break;
			}
			break;
		}
	}

	// processes incoming key releases
	public void keyReleased(int keyCode) {
		if (paused) {
			return;
		}
		// ignore the key release that closed the pause dialog
		if (inputConsumed) {
			inputConsumed = false;
			return;
		}
		switch (state) {
		case 0:
			switch (subState) {
			case 2:
				// shorten splash screen on any key
				if (introTimer > 100) {
					introTimer = 100;
					return;
				}
				break;
			case 3:
				if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
					// key UP
					moveSelection(0);
				} else if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
					// key DOWN
					moveSelection(1);
				} else if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
					// key RIGHT
					moveSelection(2);
				} else if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
					// key LEFT
					moveSelection(3);
				} else if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
					// language confirmed, ask about sound
					setState(0, 4);
					return;
				}
				break;
			case 4:
				// SOUND_PROMPT:
				if (KeyInput.isLeftSoftKey(keyCode)) {
					// resetSound followed by toggleSound leaves sound on and saved. Back leaves it
					// off without calling save.
					resetSound();
					toggleSound();
					// layout() runs again here and replaces gameLogic. It also resets returnToPlay
					// and the displayed high score.
					layout();
					// go to main menu
					setState(1, 0);
					return;
				} else if (KeyInput.isRightSoftKey(keyCode)) {
					resetSound();
					layout();
					// go to main menu
					setState(1, 0);
					return;
				}
				break;
			default:
				// any other state
				return;
			}
			break;
		case 1:
		// MENU_MAIN:
			switch (subState) {
			case 0: // MENU_MAIN:
				// check if user pressed up/down button
				if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
					// key DOWN
					moveRow(+1);
					return;
				} else if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
					// key UP
					moveRow(-1);
					return;
				} else if (KeyInput.isRightSoftKey(keyCode)) {
					// MENU_MAIN -> back -> MENU_CONFIRM_EXIT
					setState(1, 5);
					return;
				} else if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
					// MENU_MAIN - check selection
					switch (selectedRow) {
					case 0:
						// Counters and game logic are reset before every new game. The start
						// screen shows only until it is confirmed once, because returnToPlay is
						// cleared only by layout().
						resetCounters();
						if (returnToPlay) {
							// start screen was already confirmed,
							// go straight to play
							setState(2, 0);
						} else {
							setState(2, 1);
						}
						break;
					case 1:
						setState(1, 2);
						break;
					case 2:
						// toggle music and sound
						toggleSound();
						break;
					case 3:
						setState(1, 3);
						break;
					}
					return;
				}
				break;
			case 2: // MENU_INSTRUCTIONS:
				if (KeyInput.isRightSoftKey(keyCode)) {
					// MENU_INSTRUCTIONS -> back -> MENU_MAIN
					setState(1, 0);
					return;
				} else if (KeyInput.isAction(1)) {
					scrollUp();
					return;
				} else if (KeyInput.isAction(2)) {
					scrollDown();
					return;
				}
				break;
			case 3: // MENU_CREDITS:
				if (KeyInput.isRightSoftKey(keyCode)) {
					// MENU_CREDITS -> back -> MENU_MAIN
					setState(1, 0);
					return;
				}
				break;
			case 5: // MENU_CONFIRM_EXIT
				if (KeyInput.isLeftSoftKey(keyCode)) {
					// MENU_CONFIRM_EXIT -> select -> EXIT
					AppHolder.exit();
					return;
				} else if (KeyInput.isRightSoftKey(keyCode)) {
					// MENU_CONFIRM_EXIT -> back -> MENU_MAIN
					setState(1, 0);
					return;
				}
				break;
			}
			break;

		case 2:
		// STATE_PLAY:
			switch (subState) {
			case 0:
				// STATE_PLAY:
				if (KeyInput.isKeyDown(54) || KeyInput.isAction(4)) {
					// key ->
					gameLogic.direction = 0;
				} else if (KeyInput.isKeyDown(52) || KeyInput.isAction(3)) {
					// key <-
					gameLogic.direction = 0;
				} else if (KeyInput.isRightSoftKey(keyCode)) {
					// STATE_PLAY -> back -> GAME_MENU
					gameLogic.menuOpen = true;
					setState(2, 3);
					return;
				}
				break;
			case 1: // GAME_START
				if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
					returnToPlay = true;
					setState(2, 0);
					return;
				}
				break;
			case 2: // GAME_RESULTS
				// wait until result animation progresses
				if (phase > 2) {
					if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
						// GAME_RESULTS -> select -> STATE_PLAY
						resetCounters();
						setState(2, 0);
						return;
					} else if (KeyInput.isRightSoftKey(keyCode)) {
						// GAME_RESULTS -> back -> MENU_MAIN
						setState(1, 0);
						return;
					}
				}
				break;
			case 3: // GAME_MENU
				if (KeyInput.isRightSoftKey(keyCode)) {
					// GAME_MENU -> back -> GAME_CONFIRM_QUIT
					setState(2, 5);
					return;
				} else if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
					// key DOWN
					moveColumn(+1);
					return;
				} else if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
					// key UP
					moveColumn(-1);
					return;
				} else if (KeyInput.isLeftSoftKey(keyCode) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
					// GAME_MENU - check selection
					switch (selectedCol) {
					case 0:
						// resume current game
						gameLogic.menuOpen = false;
						setState(2, 0);
						break;
					case 1:
						// activate info screen
						setState(2, 4);
						break;
					case 2:
						// change user settings for sounds
						toggleSound();
						break;
					}
					return;
				}
				break;
			case 4: // GAME_INFO
				if (KeyInput.isRightSoftKey(keyCode)) {
					// return to game menu
					setState(2, 3);
					return;
				} else if (KeyInput.isAction(1)) {
					scrollUp();
					return;
				} else if (KeyInput.isAction(2)) {
					scrollDown();
					return;
				}
				break;
			case 5: // GAME_CONFIRM_QUIT
				if (KeyInput.isRightSoftKey(keyCode)) {
					// GAME_CONFIRM_QUIT -> back -> GAME_MENU
					setState(2, 3);
					return;
				} else if (KeyInput.isLeftSoftKey(keyCode)) {
					// GAME_CONFIRM_QUIT -> select -> MENU_MAIN
					gameLogic.menuOpen = false;
					setState(1, 0);
					return;
				}
				break;
			}
			break;
		}
	}

	// selects new state
	public void setState(int newState, int newSubState) {
		// State and sub-state are stored before any loading, because loadText reads both.
		String resPath;
		state = newState;
		subState = newSubState;
		// prepare data depending on new state
		switch (state) {
		case 0:
			// MENU_INTRO:
			switch (subState) {
			case 2:
				// SPLASH_SCREEN:
				introTimer = 3000;
				break;
			// The chosen language's texts must be loaded before loadText below reads them for the
			// sound prompt.
			case 4:
				// set language according to user choice
				resPath = languageCodes[selectedIndex];
				ResourceManager.setLanguage(resPath);
				ResourceManager.loadTexts(0);
				leftLabel = ResourceManager.texts[0].getText(5);
				rightLabel = ResourceManager.texts[0].getText(6);
				break;
			}
			break;
		case 1: // MENU_MAIN:
			loadText();
			return;
		// The second switch is reached for states 0 and 2, so the sub-state 2 reset also runs when
		// the splash screen opens.
		case 2: // STATE_PLAY:
			break;
		default:
			loadText();
			return;
		}
		switch (subState) {
		case 2:
			// reset result animation
			currentValue = 0;
			phase = 0;
			accumulator = 0;
			elapsedMs = 0;
			break;
		}
		loadText();
	}

	// increase text scroll offset
	private void scrollDown() {
		// Each key release moves two font heights, clamped to maxScroll. If maxScroll is negative,
		// nothing moves.
		if (scrollOffset < maxScroll) {
			scrollOffset += font.getHeight();
			scrollOffset += font.getHeight();
			if (scrollOffset > maxScroll) {
				scrollOffset = maxScroll;
			}
		}
	}

	// decrease text scroll offset
	private void scrollUp() {
		if (scrollOffset > 0) {
			scrollOffset -= font.getHeight();
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}
	}

}
