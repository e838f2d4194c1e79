/*
 * Drives one screen of a two-car lane game as a state machine keyed by screenState and subState.
 * It covers an intro that loads assets, picks a language and sound setting and animates the
 * header, then a main menu with help, about and exit dialogs, then the play, results and in-game
 * menu states. update advances timers, motion, spawning and collisions once per tick, paint
 * redraws everything from the same fields, and onKey turns key presses into state changes. Every
 * transition goes through setState, which blocks input, applies per-state setup and then calls
 * layoutScreen to rewrap text and resize rectangles. The layout fields computed in the intro steps
 * (0,1) and (0,5) must exist before any later state is entered.
 */
package sk.minotra.twocars;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;
import sk.minotra.Settings;
import sk.minotra.SoundIds;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.ui.Rect;
import sk.minotra.util.TextWrapper;
import sk.minotra.text.BitmapFont;

public final class GameScreen implements Screen {
	private GameCanvas canvas;
	private BitmapFont fontMain, fontSecondary, fontNumber;
	/**
	 * Reload value for the logo hold and the intro car pauses; update counts it down by
	 * elapsedTime.
	 */
	private static int introDelay = 1500;
	private int timer;
	/**
	 * Sprite frame shown in each of the six language slots; the slot index, not the frame, picks
	 * the entry in languageCodes when a choice is confirmed.
	 */
	private int[] frameOrder = {5, 4, 1, 0, 3, 2};
	/**
	 * Indexed by selectedButton in setState(0, 4); entries 2 to 5 also switch the menus to the
	 * wide button, and entries 4 and 5 change a few draw offsets.
	 */
	private String[] languageCodes = {"en", "de", "fr", "it", "es", "pt"};
	/**
	 * Six language icon slots laid out as two columns by three rows, with slot = row * 2 + column,
	 * which moveLane relies on.
	 */
	private Rect[] buttonRects = new Rect[6];
	private int selectedButton;
	/**
	 * Map an obstacle's random type to a sprite frame and role: in the left group frame 0 must be
	 * collected and frame 2 must be avoided, and in the right group frames 1 and 3 play the same
	 * roles.
	 */
	private byte[] leftLaneTypes = { 0, 2 }, rightLaneTypes = { 1, 3 };
	private Image logoImage, centerImage, tileImage, roadImage, buttonImage, buttonWideImage, panelImage, bigButtonImage, scoreBoxImage, backgroundTile;
	private Sprite menuIconSprite, arrowSprite, hudButtonSprite, frameSprite, carSprite, obstacleSprite, iconSprite, starSprite;
	private TextWrapper messageText, promptText;
	private Rect[] menuItemRects, subMenuRects;
	/**
	 * controlRects hold the up and down scroll buttons of the scrolling text panel; playerRects
	 * are the two cars' collision boxes, already shrunk by marginX and marginY.
	 */
	private Rect[] controlRects = new Rect[2], playerRects = new Rect[2];
	/**
	 * Ten recycled obstacles per car; a rect that drops below the screen is moved back above the
	 * top rather than replaced.
	 */
	private Rect[] leftObstacleRects = new Rect[10], rightObstacleRects = new Rect[10];
	private Rect titleRect, menuRect, panelRect;
	/**
	 * marginX and marginY inset collision boxes from sprite edges; scrollSpeed is the per-tick
	 * base speed picked from screen height; boostLevel ramps toward scrollSpeed at the start of a
	 * run and distance adds fall speed as score grows; roadOffsetA and roadOffsetB are the y
	 * origins of two stacked copies of the dash pattern, each roadPatternLength tall.
	 */
	private int marginX = 0, marginY = 0, innerWidth = 0, innerHeight = 0, scrollSpeed = 0, distance = 0, boostLevel = 0, roadOffsetA = 0, roadOffsetB = 0, lineWidth = 0, lineHeight = 0, roadPatternLength = 0;
	/**
	 * laneEdges are the x of the two dashed dividers; laneXPositions are four lane centres, 0 and
	 * 1 beside the left divider for the left car and 2 and 3 beside the right one for the right
	 * car; playerLaneIndex is 0 or 1 within a car's pair and playerTargetX is the x its box slides
	 * toward.
	 */
	private int[] laneEdges = new int[2], laneXPositions = new int[4], playerLaneIndex = new int[2], playerTargetX = new int[2];
	private int[] leftObstacleTypes = new int[10], rightObstacleTypes = new int[10];
	/**
	 * spawnY0 and spawnY1 follow the y of the most recently placed obstacle in each group and fall
	 * with it, so new ones are stacked above it; obstacleStep is the spacing unit.
	 */
	private int spawnY0 = 0, spawnY1 = 0, obstacleStep = 0;
	/* index of the obstacle that caused a crash in each lane group */
	private int pressedLeftIndex = -1, pressedRightIndex = -1;
	/**
	 * After a crash, the first counts toward the next blink toggle and the second toward the
	 * switch to the results screen.
	 */
	private int pressedLeftTime = 0, pressedRightTime = 0;
	/**
	 * Intro car phase in state (0,5): 0 drives up to the centre, 1 and 2 are timed holds, and 3
	 * raises the header and builds the menus.
	 */
	private int carPhase = 0;
	/* INTRO / TITLE */
	private int playerOffsetX, carY, centerY, headerHeight, carWidth, playerSpread, headerBandHeight;
	/* PANELS */
	private int panelTop, textAreaTop, panelHeight, textAreaHeight, panelWidth, lineStartY, textMaxY, panelMessageWidth;
	/**
	 * buttonHeight is the plain button's height; the buttonWidth field and bigButtonHeight size
	 * the frame around the start prompt's big button, padded by one car width; update also
	 * declares a local buttonWidth for the title width.
	 */
	private int buttonHeight, buttonWidth, bigButtonHeight, optionsTextMaxY, optionsTextStartY, optionsWidth;
	/* TEXT */
	private String labelStart, labelHelp, labelOptions, labelSoundOn, labelSoundOff, labelBack, labelResume, labelScore, labelBest, labelNext;
	/**
	 * Index 2 of menuItems and index 0 of subMenuItems hold the sound label that enableSound and
	 * disableSound rewrite.
	 */
	private String[] menuItems, subMenuItems;
	private String pauseLabel;
	/* FLAGS */
	private boolean needsClear = false;
	/**
	 * Each loading or layout step sets this at its start and clears it at its end; update skips
	 * its state logic and drawMessageLines hides the scrolling text while it is set.
	 */
	private boolean busy = false;
	/**
	 * Set once the crash delay ends and kept through the results screen until startGame clears it.
	 */
	private boolean gameOver = false;
	/**
	 * While true in state (2,0), the start prompt is shown and the world does not move; confirming
	 * the prompt clears it, and only the end of the intro sets it again.
	 */
	private boolean titleVisible = true;
	/**
	 * True from a crash until the run is reset; it freezes world updates and makes the crashed
	 * obstacle blink.
	 */
	private boolean paused = false;
	/**
	 * Toggled during the crash delay; the obstacle at the crash index is hidden while it is false.
	 */
	private boolean blinkOn = true;
	/**
	 * Set in step (0,1) and checked before the intro car animation in (0,5).
	 */
	private boolean streetRendered = false;
	/**
	 * Change these through setState so input blocking and layout follow; pause is the one place
	 * that sets subState directly.
	 */
	private int screenState, subState;
	private int selectedMenuItem = 0;
	/**
	 * Icon bob in the language grid: bobOffset moves by bobStep every second tick between -2 and
	 * +2 steps and reverses at each end.
	 */
	private int bobDirection, bobOffset, bobStep;
	private int bobTicks = 0;
	/**
	 * score counts the items collected this run, displayedScore is the count-up shown on the
	 * results screen, and bestScore is the record currently drawn, which lags Settings.bestScore
	 * briefly after a new record.
	 */
	private int score, displayedScore, bestScore;
	/**
	 * Results reveal step, advanced every 300 time units: 2 shows the score, 3 the best, 4 waits
	 * for both count-ups, and 5 shows the last prompt and accepts keys.
	 */
	private int stage = 0;
	private int stageTimer = 0;
	/**
	 * Scroll of the text panel in pixels, kept within 0..scrollMax by moveScroll; scrollMax is
	 * negative when the text is shorter than the area.
	 */
	private int scrollPosition = 0, scrollMax = 0;
	/**
	 * Wrapped line counts of messageText and promptText, reset to 1 at the top of layoutScreen.
	 */
	private int lineCount = 1, lineCountSecondary = 1;
	/**
	 * Set by pause; while true, update only repaints, paint shows the pause message and onKey
	 * waits for the left soft key.
	 */
	private boolean dialogOpen = false;
	/**
	 * While true, the play step in update does nothing; setState sets it on every transition, and
	 * only entering (2,0), dismissing the start prompt or closing the dialog in (2,0) clears it.
	 */
	private boolean inputBlocked = true;
	/**
	 * scrollDelta is the last road scroll step; speedBoost is the horizontal car step, three times
	 * boostLevel; dropStep is the per-tick fall of the obstacles.
	 */
	private int scrollDelta = 0, speedBoost = 0, dropStep = 0;
	/* ROAD DASHES */
	private int dashSpacing = 0, dashCount = 0, dashY = 0;
	private int[] dashX = new int[2];
	/* BACKGROUND */
	private int tileWidth = 0, tileHeight = 0, tileColumns = 0, tileRows = 0;
	/* SCORE BOX */
	private int scoreBoxY = 0;
	private String scoreText = "";
	private int scoreTextX = 0, scoreTextY = 0;
	/* INPUT */
	private long lastLeftTap = 0L, lastRightTap = 0L;

	public GameScreen(GameCanvas gameCanvas) {
		canvas = gameCanvas;
	}

	/*---------------------------------------------------------------------------------------------------------*/
	public final void update(long elapsedTime) {
		// Nothing advances while the canvas reports busy, not even a repaint.
		if (canvas.isBusy()) return;
		
		// While the pause dialog is up the game is frozen but still repainted.
		if (dialogOpen) {
			canvas.repaint();
			return;
		}
		
		if (!busy) {					
			switch (screenState) {
				case 0:
					switch (subState) {
						case 0: 							
							// Step (0,0) loads fonts, images and sprites by index into the shared
							// Resources arrays and keeps references to them.
							busy = true;
							
							Resources.loadFonts(new int[] { 0, 1, 2 });
							fontMain = Resources.fonts[0]; fontSecondary = Resources.fonts[1]; fontNumber = Resources.fonts[2];
							
							Resources.loadImages(new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 });
							logoImage = Resources.images[2];
							centerImage = Resources.images[3];
							tileImage = Resources.images[4];
							buttonImage = Resources.images[5];
							buttonWideImage = Resources.images[6];
							panelImage = Resources.images[7];
							bigButtonImage = Resources.images[8];
							scoreBoxImage = Resources.images[9];
							backgroundTile = Resources.images[10];
							
							Resources.loadSprites(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
							menuIconSprite = Resources.sprites[0];
							arrowSprite = Resources.sprites[1];
							hudButtonSprite = Resources.sprites[2];
							frameSprite = Resources.sprites[3];
							carSprite = Resources.sprites[4];
							obstacleSprite = Resources.sprites[5];
							iconSprite = Resources.sprites[6];
							starSprite = Resources.sprites[7];
							
							// Prebuilds the road as one image of the tile's width and the full
							// screen height by stacking tileImage downward; the last tile may be
							// cut off at the bottom.
							roadImage = Image.createImage(tileImage.getWidth(), GameCanvas.height); Graphics graphics = roadImage.getGraphics();
							
							for (int y = 0; y < GameCanvas.height; y += tileImage.getHeight())
								graphics.drawImage(tileImage, 0, y, Graphics.TOP | Graphics.LEFT);
							
							setState(0, 1);							
							busy = false;
							break;
						// Step (0,1) computes every size that depends on the screen and the loaded
						// images, then moves on to the logo hold.
						case 1: 
							busy = true;
							
							selectedButton = 0;
							// Two icons per row with three equal gaps: on a 240-wide screen with
							// 60-wide icons, listStartX is 40, the columns start at 40 and 140,
							// and the right gap is 240 - 200 = 40.
							int listStartX = (GameCanvas.width - (menuIconSprite.getWidth() << 1)) / 3;
							// The height above the bottom HUD panel is split into four equal gaps
							// around three rows; each row starts one gap plus one icon height
							// below the previous one.
							int listStartY = (GameCanvas.height - panelImage.getHeight() - menuIconSprite.getHeight() * 3) / 4;
							int menuButtonIndex = 0;
							for (int listIndex = 0; listIndex < 3; listIndex++) {
								int offsetY = listStartY + listIndex * (menuIconSprite.getHeight() + listStartY);
								buttonRects[menuButtonIndex] = new Rect(listStartX, offsetY, menuIconSprite.getWidth(), menuIconSprite.getHeight());
								buttonRects[menuButtonIndex + 1] = new Rect((listStartX << 1) + menuIconSprite.getWidth(), offsetY, menuIconSprite.getWidth(), menuIconSprite.getHeight());
								menuButtonIndex += 2;
							}
							
							int carSpriteWidth = carSprite.getWidth();
							// playerSpread is the distance between the outer edges of the two
							// header cars: the centre image plus one car width on each side.
							playerSpread = centerImage.getWidth() + (carSprite.getWidth() << 1);
							carWidth = buttonImage.getWidth();
							headerBandHeight = centerImage.getHeight() + carSpriteWidth;
							// The header's top margin is an eighth of the band height, a
							// thirty-second on screens up to 224 tall, and never below 1.
							headerHeight = headerBandHeight >> 3;
							if (GameCanvas.height <= 224)
								headerHeight = headerBandHeight >> 5;
							if (headerHeight < 1)
								headerHeight = 1;
							buttonHeight = buttonImage.getHeight();
							int buttonWidth = buttonWideImage.getWidth();
							// titleRect sits at the top margin and menuRect is centred on the
							// screen; both use the wide button's width.
							titleRect = new Rect((GameCanvas.width >> 1) - (buttonWidth >> 1), headerHeight, buttonWidth, buttonHeight);
							int buttonY = (GameCanvas.height >> 1) - (buttonHeight >> 1);
							menuRect = new Rect((GameCanvas.width >> 1) - (buttonWidth >> 1), buttonY, buttonWidth, buttonHeight);
							this.buttonWidth = bigButtonImage.getWidth() + carSpriteWidth;
							if (this.buttonWidth < buttonImage.getWidth())
								this.buttonWidth = buttonImage.getWidth();
							bigButtonHeight = bigButtonImage.getHeight() + carSpriteWidth;
							
							// Picks the first entry whose height the screen reaches, then adds
							// half again: a 320-tall screen gets 9 + 4 = 13, and anything below
							// 176 gets 5 + 2 = 7.
							int[] heights = { 854, 800, 696, 640, 480, 400, 320, 260, 208, 176, 0 };
							int[] scrollSpeeds = { 16, 15, 14, 14, 11, 10, 9, 8, 7, 6, 5 };
							for (int index = 0; index < heights.length; index++)
								if (GameCanvas.height >= heights[index]) {
									scrollSpeed = scrollSpeeds[index];
									break;
								}
							scrollSpeed += scrollSpeed >> 1;						
							
							distance = 0;
							boostLevel = 0;
							// Collision insets are chosen by the car sprite's height; a collision
							// box is the sprite minus marginX on each side and marginY at top and
							// bottom.
							switch (carSprite.getHeight()) {
								case 112: marginX = 2; marginY = 6; break;
								case 84: marginX = 2; marginY = 5; break;
								case 72: marginX = 2; marginY = 4; break;
								case 56: marginX = 1; marginY = 3; break;
								case 42: marginX = 1; marginY = 3; break;
								case 30: marginX = 1; marginY = 2; break;
								default: marginX = 1; marginY = 2; break;
							}							
							innerWidth = carSprite.getWidth() - (marginX << 1);
							innerHeight = carSprite.getHeight() - (marginY << 1);
							
							// Dash length is about two fifths of the car height, 28 - 5 = 23 for a
							// 56-tall car; dash width is a seventeenth of the car width, at least
							// 1.
							lineHeight = (carSprite.getHeight() >> 1) - carSprite.getHeight() / 10;
							lineWidth = carSprite.getWidth() / 17;
							if (lineWidth < 1)
								lineWidth = 1;
		
							// The two dividers sit a quarter of the road width either side of the
							// screen centre.
							laneEdges[0] = (GameCanvas.width >> 1) - (roadImage.getWidth() >> 2); 
							laneEdges[1] = (GameCanvas.width >> 1) + (roadImage.getWidth() >> 2);
							// The dash pattern repeats every two dash lengths and is made just
							// taller than the screen: with 23-long dashes on a 320-tall screen,
							// 320 / 46 + 1 = 7 repeats give 322; B starts one pattern above A.
							int streetHeight = GameCanvas.height / (lineHeight << 1) + 1;
							roadPatternLength = (lineHeight << 1) * streetHeight;
							roadOffsetA = 0;
							roadOffsetB = -roadPatternLength;
							// Centres the overhang; in that example both offsets move down by (322
							// - 320) / 2 = 1.
							int patternOffset = (roadPatternLength - GameCanvas.height) >> 1;
							roadOffsetA += patternOffset;
							roadOffsetB += patternOffset;
							// Lanes sit laneSpacing either side of each divider: for a 128-wide
							// road that is 16 - 2 = 14, so the lanes are at the centre minus 46
							// and 18 and plus 18 and 46.
							int laneSpacing = (roadImage.getWidth() >> 3) - (roadImage.getWidth() >> 6);
							
							laneXPositions[0] = laneEdges[0] - laneSpacing;
							laneXPositions[1] = laneEdges[0] + laneSpacing;
							laneXPositions[2] = laneEdges[1] - laneSpacing;
							laneXPositions[3] = laneEdges[1] + laneSpacing;
							
							centerY = GameCanvas.height >> 1;
							// Starts the intro cars on the inner lanes: the left car's centre is
							// laneXPositions[1], and the mirrored right car lands on
							// laneXPositions[2] because the lane layout is symmetric.
							playerOffsetX = (GameCanvas.width >> 1) - laneXPositions[1];
							// The intro cars start one car height below the bottom edge and drive
							// up to centerY.
							carY = GameCanvas.height + carSprite.getHeight();
							carPhase = 0;
							streetRendered = true;
							
							bobDirection = 1;
							bobOffset = 0;
							// The bob step scales with width, or with height in landscape; when it
							// rounds to 0 the icon does not move.
							bobStep = GameCanvas.width / 120;
							if (GameCanvas.width > GameCanvas.height)
								bobStep = GameCanvas.height / 160;							
							
							setState(0, 2);
							busy = false;
							break;
						case 2:
							// Counts down the timer set by setState(0, 2); onKey can shorten it.
							if (timer > 0) {
								timer -= elapsedTime;
							} else
								setState(0, 3);							
							break;
						// Only the bob animation runs here; the selection moves in onKey.
						case 3:	
							bobTicks++;
							// The bob moves only on every second tick.
							if (bobTicks > 1) {
								bobTicks = 0;
						
								if (bobDirection > 0) {
									bobOffset += bobStep;
									if (bobOffset >= (bobStep << 1))
										bobDirection = -1;
								} else {
									bobOffset -= bobStep;
									if (bobOffset <= -(bobStep << 1))
										bobDirection = 1;
								}
							}
							
							break;
						case 5:
							if (streetRendered) {
								switch (carPhase) {
									case 0:
										if (carY > centerY) {
											// Drives up at 1.25 times scrollSpeed and snaps to
											// centerY so the car never overshoots.
											carY -= scrollSpeed + (scrollSpeed >> 2);
											
											if (carY < centerY)
												carY = centerY;
										} else
											carPhase++;
										break;
									// Phase 1 spends the short timer set by setState(0, 5) and
									// phase 2 the full introDelay; the end of each reloads the
									// timer and moves to the next phase.
									case 1:
									case 2:
										if (timer > 0)
											timer -= elapsedTime;
										else {
											timer = introDelay;
											carPhase++;
										}
										break;
									case 3:
										// Phase 3 raises the header and cars together by twice
										// scrollSpeed per tick until their centre reaches the
										// header's menu position.
										int targetY = (headerHeight + (headerBandHeight >> 1));
										if (centerY > targetY) {
											centerY -= scrollSpeed << 1;
											
											if (centerY < targetY)
												centerY = targetY;
											
											carY = centerY;
										} else {
											// When the header arrives, the language icons are
											// freed, the game objects are created and every menu
											// and panel rectangle is sized before the main menu
											// starts.
											busy = true;
											Resources.unloadSprites(new int[] { 0 });
											menuIconSprite = null;
											System.gc();
											
											initPlayers();
											initObstacles();
											
											score = 0;
											displayedScore = 0;
											int headerBottom = headerHeight + headerBandHeight;
											int menuBlockHeight = (GameCanvas.height - headerHeight - headerBandHeight - panelImage.getHeight());
											int titleY = headerBottom + (menuBlockHeight >> 1);
											// Gap between menu buttons: a thirty-second of the
											// button height, 0 on screens up to 160 tall and 1 on
											// screens up to 220.
											int spacingY = buttonImage.getHeight() >> 5;
											if (GameCanvas.height <= 160)
												spacingY = 0;
											else if (GameCanvas.height <= 220)
												spacingY = 1;
											// Centres the four buttons on titleY, midway between
											// the header bottom and the HUD panel; the block
											// height is four buttons plus three gaps.
											int menuStartY = titleY - ((4 * (buttonImage.getHeight() + spacingY) - spacingY) >> 1);											
											if (GameCanvas.height <= 220)
												menuStartY += 1;											
											int layoutWidth = buttonImage.getWidth();
											// Language codes at indexes 2 to 5 get the wide button
											// image for every menu entry.
											if (Resources.language.compareTo(languageCodes[2]) == 0 || Resources.language.compareTo(languageCodes[3]) == 0 || 
													Resources.language.compareTo(languageCodes[4]) == 0 || Resources.language.compareTo(languageCodes[5]) == 0)
												layoutWidth = buttonWideImage.getWidth();
											int layoutX = (GameCanvas.width >> 1) - (layoutWidth >> 1);
											menuItemRects = new Rect[4];
											for (int index = 0, menuY = menuStartY; index < 4; index++) {
												menuItemRects[index] = new Rect(layoutX, menuY, layoutWidth, buttonImage.getHeight());
												menuY += buttonImage.getHeight() + spacingY;
											}
											// The same centring for the three entries of the
											// in-game menu.
											menuStartY = titleY - ((3 * (buttonImage.getHeight() + spacingY) - spacingY) >> 1);
											subMenuRects = new Rect[3];
											for (int index = 0, menuY = menuStartY; index < 3; index++) {
												subMenuRects[index] = new Rect(layoutX, menuY, layoutWidth, buttonImage.getHeight());
												menuY += buttonImage.getHeight() + spacingY;
											}
											
											int buttonGap = buttonHeight >> 2;
											// The text panel runs from a quarter button below
											// titleRect down to the same gap above the HUD panel;
											// the scrolling area inside leaves room for two scroll
											// buttons of the panel image's height, with a few
											// pixels more removed on short screens.
											panelTop = titleRect.getBottom() + buttonGap;
											panelHeight = GameCanvas.height - panelTop - panelImage.getHeight() - buttonGap;
											textAreaHeight = panelHeight - (panelImage.getHeight() << 1) - (panelImage.getHeight() >> 2);
											if (GameCanvas.height <= 208)
												textAreaHeight -= 6;
											else if (GameCanvas.height < 220)
												textAreaHeight -= 4;
											else if (GameCanvas.height == 220)
												textAreaHeight -= 2;
											
											textAreaTop = panelTop + (panelHeight >> 1) - (textAreaHeight >> 1);
											panelWidth = buttonWideImage.getWidth();
											// In landscape the panel width follows the screen
											// height.
											if (GameCanvas.width > GameCanvas.height)
												panelWidth = GameCanvas.height - (GameCanvas.height >> 5);												
											int menuPanelX = (GameCanvas.width >> 1) - (panelImage.getWidth() >> 1);
											// controlRects[0] sits just above the text area and
											// controlRects[1] just below it, nudged on some screen
											// heights.
											int topButtonY = panelTop + (panelHeight >> 1) - (textAreaHeight >> 1) - panelImage.getHeight();
											if (GameCanvas.height >= 320)
												topButtonY -= (marginY >> 2 > 1 ? marginY >> 2 : 1);
											controlRects[0] = new Rect(menuPanelX, topButtonY, panelImage.getWidth(), panelImage.getHeight());
											int bottomButtonY = panelTop + (panelHeight >> 1) + (textAreaHeight >> 1);
											if (GameCanvas.height < 208)
												bottomButtonY += 2;
											else if (GameCanvas.height == 208)
												bottomButtonY += 1;
											controlRects[1] = new Rect(menuPanelX, bottomButtonY, panelImage.getWidth(), panelImage.getHeight());
											panelRect = new Rect((GameCanvas.width >> 1) - (panelWidth >> 1), panelTop, panelWidth, panelHeight);
											// Heights for the about panel (a text block below the
											// logo) and for the results panel, each capped at
											// panelHeight.
											lineStartY = logoImage.getHeight() + (fontMain.getHeight() << 1) + fontMain.getHeight() - (fontMain.getHeight() >> 2);
											textMaxY = lineStartY + (fontMain.getHeight() * 3);
											if (textMaxY > panelHeight)
												textMaxY = panelHeight;												
											panelMessageWidth = layoutWidth;
											optionsTextStartY = fontMain.getHeight() * 5 + (fontMain.getHeight() >> 1) + (iconSprite.getHeight() << 1);	
											if (GameCanvas.height >= 320)
												optionsTextStartY += fontMain.getHeight();
											optionsTextMaxY = optionsTextStartY + (fontMain.getHeight() * 3);
											if (optionsTextMaxY > panelHeight)
												optionsTextMaxY = panelHeight;					
											optionsWidth = layoutWidth;											
											
											titleVisible = true;											
											// Takes the stored record before any run so the
											// results screen can show the old value first.
											bestScore = Settings.bestScore;
											
											setState(1, 0);
											// Reapplies the saved sound setting, which also
											// rewrites the sound label in both menus.
											if (Settings.soundOn) {
												enableSound();
												GameCanvas.sound.stopAll();
												GameCanvas.sound.play(0, -1);
											} else
												disableSound();
											busy = false;
										}
										break;
								}

								// Once the cars are in the upper three quarters of the screen they
								// slide sideways by scrollSpeed / 2 + 1 per tick, clamped at the
								// target, ending exactly where drawHeader places them.
								if (carPhase < 3 && carY <= GameCanvas.height - (GameCanvas.height >> 2)) {
									int playerTargetX = (playerSpread >> 1) - (carSprite.getWidth() >> 1);
									int stepX = (scrollSpeed >> 1) + 1;
									if (stepX < 1)
										stepX = 1;

									if (playerOffsetX < playerTargetX) {
										playerOffsetX += stepX;
										if (playerOffsetX > playerTargetX)
											playerOffsetX = playerTargetX;
									} else if (playerOffsetX > playerTargetX) {
										playerOffsetX -= stepX;
										if (playerOffsetX < playerTargetX)
											playerOffsetX = playerTargetX;
									}
								}
								if (carPhase < 2) {
									
								}
							}
							break;
					}
					break;
				// In the main menu the road keeps scrolling at half speed; only the help text in
				// (1,1) scrolls with keys.
				case 1:
					updateStreet(false);
					switch (subState) {
						case 1:
							moveScroll();
							break;
					}
					break;
				case 2:
					switch (subState) {
						case 0:
							// Nothing moves until the prompt is dismissed and input is unblocked.
							if (!inputBlocked) {
								if (titleVisible) break;
								if (!paused) {
									updateStreet(true);
									
									// Ramps boostLevel from 0 up to scrollSpeed in steps of
									// scrollSpeed / 6, at least 1: with scrollSpeed 13 it goes 2,
									// 4, ... 12, 13 over seven ticks.
									if (boostLevel < scrollSpeed) {
										int increment = scrollSpeed / 6;
										if (increment < 1)
											increment = 1;
										boostLevel += increment;
										if (boostLevel > scrollSpeed) boostLevel = scrollSpeed;
									}
									
									speedBoost = (boostLevel << 1) + boostLevel;
									
									// Each car slides toward its target by speedBoost per tick and
									// snaps to it when it would pass it, so a lane change takes a
									// few ticks.
									for (int inputIndex = 0; inputIndex < 2; inputIndex++) {
										if (playerRects[inputIndex].x == playerTargetX[inputIndex]) continue;
										if (playerRects[inputIndex].x < playerTargetX[inputIndex]) {
											playerRects[inputIndex].x += speedBoost;
											if (playerRects[inputIndex].x > playerTargetX[inputIndex])
												playerRects[inputIndex].x = playerTargetX[inputIndex];
										} else if (playerRects[inputIndex].x > playerTargetX[inputIndex]) {
											playerRects[inputIndex].x -= speedBoost;
											if (playerRects[inputIndex].x < playerTargetX[inputIndex])
												playerRects[inputIndex].x = playerTargetX[inputIndex];
										}
									}
									// Obstacles and both spawn markers fall by the ramped base
									// speed plus distance, the same step updateStreet(true) gives
									// the road, so they move with the dashes.
									dropStep = boostLevel + distance;
									spawnY0 += dropStep;
									spawnY1 += dropStep;
									for (int inputIndex = 0; inputIndex < 10; inputIndex++) {
										leftObstacleRects[inputIndex].y += dropStep;										
										rightObstacleRects[inputIndex].y += dropStep;
									}									
									// An obstacle below the bottom edge is reused: its group's
									// marker moves up by obstacleStep times (2 +
									// RandomUtil.nextIndex(4)) and the obstacle is placed there,
									// above the last one placed in that group.
									for (int inputIndex = 0; inputIndex < 10; inputIndex++) {
										if (leftObstacleRects[inputIndex].y > GameCanvas.height) {
											spawnY0 -= obstacleStep * (2 + RandomUtil.nextIndex(4));
											spawnObstacle(0, inputIndex, spawnY0);
										}
										if (rightObstacleRects[inputIndex].y > GameCanvas.height) {
											spawnY1 -= obstacleStep * (2 + RandomUtil.nextIndex(4));
											spawnObstacle(1, inputIndex, spawnY1);
										}
									}
									// Hazard contact and a missed collectable both call crash. A
									// collectable touched in a tick where no crash test fired for
									// that index scores and is moved to GameCanvas.height, which
									// keeps it out of the missed test and gets it recycled on the
									// next tick once it falls further.
									for (int inputIndex = 0; inputIndex < 10; inputIndex++) {
										boolean handled = false;
										if (playerRects[0].intersect(leftObstacleRects[inputIndex]) != null && leftLaneTypes[leftObstacleTypes[inputIndex]] == 2) {
											crash(0, inputIndex);
											handled = true;
										}
										if (playerRects[1].intersect(rightObstacleRects[inputIndex]) != null && rightLaneTypes[rightObstacleTypes[inputIndex]] == 3) {
											crash(1, inputIndex);
											handled = true;
										}
										// a collectable item passed below the player without being picked up
										if (leftObstacleRects[inputIndex].y - marginY >= playerRects[0].getBottom() + marginY && leftObstacleRects[inputIndex].y < GameCanvas.height && leftLaneTypes[leftObstacleTypes[inputIndex]] == 0) {
											crash(0, inputIndex);
											handled = true;
										}
										if (rightObstacleRects[inputIndex].y - marginY >= playerRects[1].getBottom() + marginY && rightObstacleRects[inputIndex].y < GameCanvas.height && rightLaneTypes[rightObstacleTypes[inputIndex]] == 1) {
											crash(1, inputIndex);
											handled = true;
										}
										if (!handled) {											
											if (playerRects[0].intersect(leftObstacleRects[inputIndex]) != null && leftLaneTypes[leftObstacleTypes[inputIndex]] == 0) {
												incrementDistance();
												leftObstacleRects[inputIndex].y = GameCanvas.height;
											}
											if (playerRects[1].intersect(rightObstacleRects[inputIndex]) != null && rightLaneTypes[rightObstacleTypes[inputIndex]] == 1) {
												incrementDistance();
												rightObstacleRects[inputIndex].y = GameCanvas.height;
											}
										} else
											needsClear = true;
									}
								} else {
									// After a crash the blink toggles each time 314 units pass;
									// once more than 2200 have passed the run ends and the results
									// screen starts from stage 0.
									if (paused && gameOver == false) {
										pressedLeftTime += elapsedTime;
										if (pressedLeftTime > 314) {
											pressedLeftTime -= 314;
											blinkOn = !blinkOn;
										}	
										pressedRightTime += elapsedTime;
										if (pressedRightTime > 2200 && gameOver == false) {
											gameOver = true;

											blinkOn = true;
											
											displayedScore = 0;
											stage = 0;
											stageTimer = 0;

											distance = 0;
											boostLevel = 0;
											
											setState(2, 1);
											
											GameCanvas.sound.stopAll();
											GameCanvas.sound.play(SoundIds.RESULT_MUSIC, -1);
										}
									}
								}
							}
						break;
						case 1:
							// Outside stage 4 the stage advances every 300 units until it reaches
							// 5.
							if (gameOver && stage < 5) {
								if (stage == 4) {
									// Stage 4 holds while the score counts up by an eighth of the
									// final score per tick, at least 1: a score of 40 goes 5, 10,
									// ... 40 in eight ticks.
									if (displayedScore != score) {
										int increment = score >> 3;
										if (increment < 1)
											increment = 1;
										
										displayedScore += increment;
										if (displayedScore >= score) {
											displayedScore = score;
											stageTimer = 0;
										}											
										break;
									} else {
										// Then, if setState(2, 1) stored a new record, the shown
										// best switches to it after 500 units; only after both
										// does the stage timer resume.
										if (bestScore != Settings.bestScore) {
											stageTimer += elapsedTime;
											if (stageTimer >= 500) {
												stageTimer -= 500;
												bestScore = Settings.bestScore;
											}
											break;
										}
									}
								} 
									
								stageTimer += elapsedTime;
								if (stageTimer >= 300) {
									stageTimer -= 300;
									stage++;
								}
							}
							break;
						case 3:
							moveScroll();
							break;
					}
					break;
			}
			canvas.repaint();
		}
	}
	
	/**
	 * Reads held keys rather than events, so when called every tick it scrolls one font line per
	 * tick while up or down is held, clamped to 0..scrollMax; with a negative scrollMax the down
	 * test never passes.
	 */
	private void moveScroll() {
		if (KeyInput.isAction(1) || KeyInput.isKeyDown(Canvas.KEY_NUM2))
			if (scrollPosition > 0) {
				scrollPosition -= fontMain.getHeight();
				if (scrollPosition < 0)
					scrollPosition = 0;
			}
		
		if (KeyInput.isAction(2) || KeyInput.isKeyDown(Canvas.KEY_NUM8))
			if (scrollPosition < scrollMax) {
				scrollPosition += fontMain.getHeight();
				if (scrollPosition > scrollMax)
					scrollPosition = scrollMax;
			}
	}	
	
	/**
	 * In play the step is boostLevel + distance, otherwise half of scrollSpeed. When one copy
	 * passes roadPatternLength it goes directly above the other, so the two always tile: with a
	 * 200 pattern, A at 190, B at -10 and a step of 15, A becomes 205 and is reset to 5 - 200 =
	 * -195.
	 */
	private void updateStreet(boolean world) {
		if (world)
			scrollDelta = boostLevel + distance;
		else
			scrollDelta = scrollSpeed >> 1;
		
		roadOffsetA += scrollDelta; roadOffsetB += scrollDelta;
		if (roadOffsetA > roadPatternLength) roadOffsetA = roadOffsetB - roadPatternLength;
		else if (roadOffsetB > roadPatternLength) roadOffsetB = roadOffsetA - roadPatternLength;
	}
	
	/**
	 * Moves an existing rect and rolls a new type; its size stays as set in initObstacles. Group 0
	 * picks lane 0 or 1 and group 1 picks lane 2 or 3.
	 */
	private void spawnObstacle(int laneGroup, int index, int spawnY) {		
		int width = obstacleSprite.getWidth() - (marginX << 1);
		
		if (laneGroup == 0) {
			leftObstacleTypes[index] = RandomUtil.nextIndex(2);
			int x = laneXPositions[RandomUtil.nextIndex(2)] - (width >> 1);
			leftObstacleRects[index].x = x;
			leftObstacleRects[index].y = spawnY;
		} else if (laneGroup == 1) {
			rightObstacleTypes[index] = RandomUtil.nextIndex(2);
			int x = laneXPositions[2 + RandomUtil.nextIndex(2)] - (width >> 1);
			rightObstacleRects[index].x = x;
			rightObstacleRects[index].y = spawnY;
		}
	}	
	
	/**
	 * The score stops at 9999; every fifteenth point raises distance by innerHeight / 60, at least
	 * 1, so obstacles and road speed up in steps.
	 */
	private void incrementDistance() {
		if (score < 9999) {
			score++;
			if (score % 15 == 0) {
				int segmentDivider = innerHeight / 60;
				if (segmentDivider < 1) segmentDivider = 1;
				
				distance += segmentDivider;
			}
		}
	}
	
	/*---------------------------------------------------------------------------------------------------------*/
	public final void paint(Graphics graphics) {
		// Intro screens before the car animation use a flat fill; every other state draws the road
		// image, centred, with the dashes over it.
		if (screenState == 0 && subState != 5) {
			graphics.setColor(0x25337A); graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
		} else {
			graphics.setColor(0x105D73); graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
			graphics.drawImage(roadImage, (GameCanvas.width >> 1) - (roadImage.getWidth() >> 1), 0, Graphics.TOP | Graphics.LEFT);
			
			// Dash positions depend on the layout from (0,1), so they are derived once here on the
			// first road paint.
			if (dashSpacing == 0) {
				dashSpacing = lineHeight << 1;
				dashCount = roadPatternLength / dashSpacing;
				dashX[0] = laneEdges[0] - (lineWidth >> 1);
				dashX[1] = laneEdges[1] - (lineWidth >> 1);
			}
			
			graphics.setColor(0x8198F1);
			// Each copy draws dashCount dashes, two dash lengths apart, on both dividers and skips
			// dashes that are wholly off screen.
			for (int i = 0; i < dashCount; i++) {
				dashY = (i * dashSpacing) + roadOffsetA;
				if (dashY + lineHeight >= 0 && dashY <= GameCanvas.height)
					for (int roadIndex = 0; roadIndex < 2; roadIndex++)
						graphics.fillRect(dashX[roadIndex], (i * dashSpacing) + roadOffsetA, lineWidth, lineHeight);
						
				dashY = (i * dashSpacing) + roadOffsetB;
				if (dashY + lineHeight >= 0 && dashY <= GameCanvas.height)
					for (int roadIndex = 0; roadIndex < 2; roadIndex++)
						graphics.fillRect(dashX[roadIndex], (i * dashSpacing) + roadOffsetB, lineWidth, lineHeight);
			}
		}
		
		// The pause dialog replaces the state's own drawing and is drawn over the road.
		if (dialogOpen) {
			drawBackground(graphics);
			drawHeader(graphics, headerHeight + (headerBandHeight >> 1));
			drawTextLines(graphics, menuRect);
			drawLeftHud(graphics);
			return;
		}
		
		switch (screenState) {						
			case 0: 
				switch (subState) {
					case 2:
						graphics.drawImage(logoImage, (GameCanvas.width >> 1) - (logoImage.getWidth() >> 1), (GameCanvas.height >> 1) - (logoImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
						break;
					case 3:						
						// Draws the six icons, with the selected one shifted sideways by the bob
						// offset.
						for (int i = 0; i < 6; i++) {
							int bounce = 0;
							if (i == selectedButton)
								bounce = bobOffset;							
							menuIconSprite.setFrame(frameOrder[i]);
							menuIconSprite.setPosition(buttonRects[i].x + bounce, buttonRects[i].y);
							menuIconSprite.paint(graphics);
						}
						break;
					case 4:
						drawTextLines(graphics, menuRect);
						break;
					case 5:
						// The frame and centre image follow centerY, while the two cars are drawn
						// playerOffsetX either side of the centre at carY, which phase 3 pins to
						// centerY.
						int centerX = GameCanvas.width >> 1;int p = centerY;
						drawFramedSprite(graphics, frameSprite, centerX, p, carWidth, headerBandHeight);
						graphics.drawImage(centerImage, centerX - (centerImage.getWidth() >> 1), p - (centerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
						carSprite.setFrame(0);
						carSprite.setPosition(centerX - (playerOffsetX) - (carSprite.getWidth() >> 1), carY - (carSprite.getHeight() >> 1));
						carSprite.paint(graphics);
						carSprite.setFrame(1);
						carSprite.setPosition(centerX + (playerOffsetX) - (carSprite.getWidth() >> 1), carY - (carSprite.getHeight() >> 1));
						carSprite.paint(graphics);
						break;
				}
			break;
			case 1: 			
				switch (subState) {
					case 0:
						drawHeader(graphics, headerHeight + (headerBandHeight >> 1));
						
						// Wider entries use the wide button image; labels are centred on their
						// buttons and the selected entry gets the arrow pair.
						for (int i = 0; i < menuItemRects.length; i++) {
							if (menuItemRects[i].width > buttonImage.getWidth())
								graphics.drawImage(buttonWideImage, menuItemRects[i].x, menuItemRects[i].y, Graphics.TOP | Graphics.LEFT);
							else 
								graphics.drawImage(buttonImage, menuItemRects[i].x, menuItemRects[i].y, Graphics.TOP | Graphics.LEFT);
							
							int itemLabelX = menuItemRects[i].getCenterX() - (fontMain.measureText(menuItems[i].toCharArray()) >> 1);
							int itemLabelY = menuItemRects[i].getCenterY() - (fontMain.getHeight() >> 1);							
							fontMain.drawChars(graphics, menuItems[i].toCharArray(), itemLabelX, itemLabelY, Graphics.TOP | Graphics.LEFT);				
											
							if (i == selectedMenuItem)
								drawArrowPair(graphics, menuItemRects[i].x, menuItemRects[i].getRight(), menuItemRects[i].getCenterY());
						}						
						break;				
					case 1:
						drawMessageLines(graphics);
						break;
					case 2:
						// About panel: the logo, then the two wrapped lines of app name and
						// version; the second line uses the secondary font when one exists,
						// aligned to the bottom of a main-font line.
						drawLabeledRect(graphics, titleRect, labelHelp);
						drawFramedSprite(graphics, frameSprite, panelRect.getCenterX(), panelRect.getCenterY(), panelRect.width, panelRect.height);
						int logoY = panelRect.getCenterY() - (lineStartY >> 1);
						graphics.drawImage(logoImage, panelRect.getCenterX() - (logoImage.getWidth() >> 1), logoY, Graphics.TOP | Graphics.LEFT);
						int textY = panelRect.getCenterY() + (lineStartY >> 1) - (fontMain.getHeight() << 1);
						String line = messageText.getLine(0);
						fontMain.drawChars(graphics, line.toCharArray(), (GameCanvas.width >> 1) - (fontMain.measureText(line.toCharArray()) >> 1), textY, Graphics.TOP | Graphics.LEFT);												
						textY += fontMain.getHeight();
						line = messageText.getLine(1);
						if (fontSecondary != null) {										
							int lineOffset = textY + (fontMain.getHeight() - fontSecondary.getHeight());
							fontSecondary.drawChars(graphics, line.toCharArray(), (GameCanvas.width >> 1) - (fontSecondary.measureText(line.toCharArray()) >> 1), lineOffset, Graphics.TOP | Graphics.LEFT);									
						} else									
							fontMain.drawChars(graphics, line.toCharArray(), (GameCanvas.width >> 1) - (fontMain.measureText(line.toCharArray()) >> 1), textY, Graphics.TOP | Graphics.LEFT);							
						break;
					case 3:
						drawHeader(graphics, headerHeight + (headerBandHeight >> 1));
						drawTextLines(graphics, menuRect);
						break;
				}
			break;
			case 2:
				// Obstacles not yet above the top (bottom at or below -marginY) are drawn outside
				// their boxes by the margins; while paused, the crashed obstacle of each group is
				// skipped on blink-off frames.
				for (int i = 0; i < 10; i++) {
					if (leftObstacleRects[i].getBottom() >= -marginY && 
							(paused == false || blinkOn || pressedLeftIndex != i)) {						
						obstacleSprite.setFrame(leftLaneTypes[leftObstacleTypes[i]]);
						obstacleSprite.setPosition(leftObstacleRects[i].x - marginX, leftObstacleRects[i].y - marginY);
						obstacleSprite.paint(graphics);
					}
					if (rightObstacleRects[i].getBottom() >= -marginY && 
							(paused == false || blinkOn || 
							pressedRightIndex != i)) {						
						obstacleSprite.setFrame(rightLaneTypes[rightObstacleTypes[i]]);
						obstacleSprite.setPosition(rightObstacleRects[i].x - marginX, rightObstacleRects[i].y - marginY);
						obstacleSprite.paint(graphics);
					}
				}
				
				// Frame 0 is the left car and frame 1 the right one, each drawn outside its
				// collision box by the margins.
				for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
					carSprite.setFrame(playerIndex);
					carSprite.setPosition(playerRects[playerIndex].x - marginX, playerRects[playerIndex].y - marginY);
					carSprite.paint(graphics);
				}
				
				switch (subState) {
					case 0:						
						// Start prompt over the tiled background: the wrapped prompt lines in
						// titleRect, then a framed big button in the centre with a star sprite
						// near its lower right.
						if (titleVisible) {
							drawBackground(graphics);
							drawFramedSprite(graphics, frameSprite, titleRect.getCenterX(), titleRect.getCenterY(), titleRect.width, titleRect.height);
							int textHeight = fontMain.getHeight() * lineCountSecondary;
							int titleY = titleRect.getCenterY() - (textHeight >> 1);
							for (int lineIndex = 0; lineIndex < lineCountSecondary; lineIndex++) {
								fontMain.drawChars(graphics, promptText.getLine(lineIndex).toCharArray(), titleRect.getCenterX(), titleY, Graphics.TOP | Graphics.HCENTER);
								titleY += fontMain.getHeight();
							}
							
							int centerX = GameCanvas.width >> 1;
							int p = GameCanvas.height >> 1;		
							if (GameCanvas.height <= 220)
								p += 2;
							drawFramedSprite(graphics, frameSprite, centerX, p, buttonWidth, bigButtonHeight);
							graphics.drawImage(bigButtonImage, centerX - (bigButtonImage.getWidth() >> 1), p - (bigButtonImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
							
							int clipX = centerX + (buttonWidth >> 2) - (starSprite.getWidth() >> 1) - marginX;
							int clipY = p + (bigButtonImage.getHeight() >> 1) - starSprite.getHeight() + (starSprite.getHeight() >> 3);
							starSprite.setFrame(1);
							starSprite.setPosition(clipX, clipY);
							starSprite.paint(graphics);							
						} else {
							if (subState == 0 && !titleVisible) {
								// The score box position is computed once; portrait screens push
								// it down by another eighth of its height.
								if (scoreBoxY == 0) {
									scoreBoxY = scoreBoxImage.getHeight() >> 2;
									if (GameCanvas.height > GameCanvas.width)
										scoreBoxY += (scoreBoxImage.getHeight() >> 3);
								}
								graphics.drawImage(scoreBoxImage, (GameCanvas.width >> 1) - (scoreBoxImage.getWidth() >> 1), scoreBoxY, Graphics.TOP | Graphics.LEFT);
								scoreText = score + "";
								scoreTextX = (GameCanvas.width >> 1) - (fontMain.measureText(scoreText.toCharArray()) >> 1);								
								if (scoreTextY == 0)
									scoreTextY = scoreBoxY + (scoreBoxImage.getHeight() >> 1) - (fontMain.getHeight() >> 1);
								fontMain.drawChars(graphics, scoreText.toCharArray(), scoreTextX, scoreTextY, Graphics.TOP | Graphics.LEFT);
							}
						}
					break;
					// The results panel builds up by stage; the y cursor p moves down past each
					// label and number, with extra half lines on screens 320 and taller.
					case 1:
						drawBackground(graphics);
						drawLabeledRect(graphics, titleRect, labelResume);
						int overviewWidth = panelRect.width;
						int centerX = panelRect.getCenterX();
						int p = panelRect.getCenterY();
						drawFramedSprite(graphics, frameSprite, centerX, p, overviewWidth, panelRect.height);
						p -= optionsTextStartY >> 1;
						if (stage >= 2) {										
							String label = labelScore;
							int labelX = centerX - (fontMain.measureText(label.toCharArray()) >> 1);
							fontMain.drawChars(graphics, label.toCharArray(), labelX, p, Graphics.TOP | Graphics.LEFT);
							p += fontMain.getHeight() + (fontMain.getHeight() >> 1);
							label = displayedScore + "";
							labelX = centerX - (fontNumber.measureText(label.toCharArray()) >> 1);
							fontNumber.drawChars(graphics, label.toCharArray(), labelX, p, Graphics.TOP | Graphics.LEFT);
						}
						if (GameCanvas.height >= 320)
							p += fontMain.getHeight() >> 1;
						if (stage >= 3) {										
							p += fontNumber.getHeight() + (fontMain.getHeight() >> 1);
							String label = labelBest;
							int labelX = centerX - (fontMain.measureText(label.toCharArray()) >> 1);
							fontMain.drawChars(graphics, label.toCharArray(), labelX, p, Graphics.TOP | Graphics.LEFT);
							p += fontMain.getHeight() + (fontMain.getHeight() >> 1);
							label = bestScore + "";
							labelX = centerX - (fontNumber.measureText(label.toCharArray()) >> 1);
							fontNumber.drawChars(graphics, label.toCharArray(), labelX, p, Graphics.TOP | Graphics.LEFT);									
						}
						if (GameCanvas.height >= 320)
							p += fontMain.getHeight() >> 1;
						// At stage 5 the final prompt is drawn as one line when it wrapped to one
						// font height, otherwise as its first two lines.
						if (stage >= 5) {
							if (messageText.getTextHeight() == fontMain.getHeight()) {
								p += fontNumber.getHeight() + fontMain.getHeight();
								String label = labelNext;
								int labelX = centerX - (fontMain.measureText(label.toCharArray()) >> 1);
								fontMain.drawChars(graphics, label.toCharArray(), labelX, p, Graphics.TOP | Graphics.LEFT);
							} else {
								p += fontNumber.getHeight() + (fontMain.getHeight() >> 1);
								String label = messageText.getLine(0);
								int labelX = centerX - (fontMain.measureText(label.toCharArray()) >> 1);
								fontMain.drawChars(graphics, label.toCharArray(), labelX, p, Graphics.TOP | Graphics.LEFT);
								p += fontMain.getHeight();
								label = messageText.getLine(1);
								labelX = centerX - (fontMain.measureText(label.toCharArray()) >> 1);
								fontMain.drawChars(graphics, label.toCharArray(), labelX, p, Graphics.TOP | Graphics.LEFT);
							}
						}
						break;
					case 2:
						drawBackground(graphics);	
						drawSubMenu(graphics);
						break;
					case 3:
						drawBackground(graphics);
						drawMessageLines(graphics);
						break;
					case 4:
						drawBackground(graphics);
						drawHeader(graphics, headerHeight + (headerBandHeight >> 1));
						drawTextLines(graphics, menuRect);
						break;
				}
			break;
		}
		
		// A second pass draws the soft key HUD panels on top of the state's content.
		switch (screenState) {
			case 0: 
				switch (subState) {
					case 3:
						drawLeftHud(graphics);
						break;
					case 4:									
						drawLeftHud(graphics);
						drawRightHud(graphics);
						break;
				}
				break;
			case 1: 
				switch (subState) {
					case 0:
						drawLeftHud(graphics);
						drawRightHud(graphics);	
						break;
					case 1: case 2:
						drawRightHud(graphics);	
						break;
					case 3:
						drawLeftHud(graphics);
						drawRightHud(graphics);	
						break;
				}
			break;
			case 2:
				switch (subState) {
					case 0:
						if (titleVisible)
							drawLeftHud(graphics);
						else {
							if (!paused && !gameOver)
								drawRightHud(graphics);
						}
						break;
					case 1:
						if (stage >= 5) {
							drawLeftHud(graphics);
							drawRightHud(graphics);
						}
						break;
					case 2:
						drawLeftHud(graphics);
						drawRightHud(graphics);
						break;
					case 3:
						drawRightHud(graphics);
						break;
					case 4:
						drawLeftHud(graphics);
						drawRightHud(graphics);
						break;
				}
				break;
		}
		
		// Drawn last so it covers everything painted in this frame.
		if (needsClear) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
			needsClear = false;
		}
	}
	
	private void drawLeftHud(Graphics graphics) {
		// Bottom-left panel with hudButtonSprite frame 4 centred in it.
		graphics.drawImage(panelImage, 0, GameCanvas.height - panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		int width = (panelImage.getWidth() >> 1) - (hudButtonSprite.getWidth() >> 1);
		hudButtonSprite.setFrame(4);
		hudButtonSprite.setPosition(width, GameCanvas.height - (panelImage.getHeight() >> 1) - (hudButtonSprite.getHeight() >> 1));
		hudButtonSprite.paint(graphics);
	}
	
	private void drawRightHud(Graphics graphics) {		
		// Bottom-right panel; its icon frame depends on the current state and, in play, on whether
		// the start prompt is up.
		graphics.drawImage(panelImage, GameCanvas.width - panelImage.getWidth(), GameCanvas.height - panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);		
		switch (screenState) {
		
			case 0: 
				hudButtonSprite.setFrame(5);
				break;
		
			case 1: 
				if (subState == 0)
					hudButtonSprite.setFrame(0);
				else if (subState == 3)
					hudButtonSprite.setFrame(5);
				else 
					hudButtonSprite.setFrame(6);
				break;
				
			case 2: 
				if (subState == 0) {
					if (!titleVisible)
						hudButtonSprite.setFrame(7);
					else
						hudButtonSprite.setFrame(6);
				} else if (subState == 4 || subState == 1)
					hudButtonSprite.setFrame(5);
				else
					hudButtonSprite.setFrame(6);
				break;
		}
		
		int itemPanelX = GameCanvas.width - (panelImage.getWidth() >> 1) - (hudButtonSprite.getWidth() >> 1);
		hudButtonSprite.setPosition(itemPanelX, GameCanvas.height - (panelImage.getHeight() >> 1) - (hudButtonSprite.getHeight() >> 1));
		hudButtonSprite.paint(graphics);
	}
	
	private void drawHeader(Graphics graphics, int y) {		
		// Draws the header centred vertically at y: the frame, the centre image and both cars,
		// with their outer edges playerSpread apart.
		int width = GameCanvas.width >> 1;
		drawFramedSprite(graphics, frameSprite, width, y, carWidth, headerBandHeight);
		graphics.drawImage(centerImage, width - (centerImage.getWidth() >> 1), y - (centerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		carSprite.setFrame(0);
		carSprite.setPosition(width - (playerSpread >> 1), y - (carSprite.getHeight() >> 1));
		carSprite.paint(graphics);
		carSprite.setFrame(1);
		carSprite.setPosition(width + (playerSpread >> 1) - carSprite.getWidth(), y - (carSprite.getHeight() >> 1));
		carSprite.paint(graphics);
	}	
	
	private void drawArrowPair(Graphics graphics, int leftX, int rightX, int y) {
		// Arrows sit inside the button edges by a quarter of an arrow width, or an eighth plus one
		// for languageCodes[5]; frame 0 goes on the left and frame 1 on the right.
		int arrowMargin = arrowSprite.getWidth() >> 2;
		if (Resources.language.compareTo(languageCodes[5]) == 0) arrowMargin = (arrowSprite.getWidth() >> 3) + 1;
		arrowSprite.setFrame(0);
		arrowSprite.setPosition(leftX + arrowMargin, y - (arrowSprite.getHeight() >> 1));
		arrowSprite.paint(graphics);
		arrowSprite.setFrame(1);
		arrowSprite.setPosition(rightX - arrowSprite.getWidth() - arrowMargin, y - (arrowSprite.getHeight() >> 1));
		arrowSprite.paint(graphics);
	}
	
	private void drawSubMenu(Graphics graphics) {		
		// Same layout as the main menu but with the three in-game entries; selectedMenuItem is
		// shared by both menus.
		drawHeader(graphics, headerHeight + (headerBandHeight >> 1));
		
		for (int i = 0; i < subMenuRects.length; i++) {
			if (subMenuRects[i].width > buttonImage.getWidth())
				graphics.drawImage(buttonWideImage, subMenuRects[i].x, subMenuRects[i].y, Graphics.TOP | Graphics.LEFT);
			else 
				graphics.drawImage(buttonImage, subMenuRects[i].x, subMenuRects[i].y, Graphics.TOP | Graphics.LEFT);
			
			int itemSubX = subMenuRects[i].getCenterX() - (fontMain.measureText(subMenuItems[i].toCharArray()) >> 1);
			int itemSubY = subMenuRects[i].getCenterY() - (fontMain.getHeight() >> 1);							
			fontMain.drawChars(graphics, subMenuItems[i].toCharArray(), itemSubX, itemSubY, Graphics.TOP | Graphics.LEFT);				
							
			if (i == selectedMenuItem)
				drawArrowPair(graphics, subMenuRects[i].x, subMenuRects[i].getRight(), subMenuRects[i].getCenterY());
		}			
	}
	
	private void drawBackground(Graphics graphics) {
		if (tileWidth == 0) {
			tileWidth = backgroundTile.getWidth();
			tileHeight = backgroundTile.getHeight();
			// One extra column and row cover the remainder when the screen is not a whole number
			// of tiles.
			tileColumns = GameCanvas.width / tileWidth + 1;
			tileRows = GameCanvas.height / tileHeight + 1;
		}
		
		for (int column = 0; column < tileColumns; column++)
			for (int row = 0; row < tileRows; row++) 
				graphics.drawImage(backgroundTile, column * tileWidth, row * tileHeight, Graphics.TOP | Graphics.LEFT);
	}
	
	private void drawMessageLines(Graphics graphics) {
		// Scrolling text panel for the help states (1,1) and (2,3): each scroll button appears
		// only when scrolling that way is possible, and the text is clipped to the text area.
		drawLabeledRect(graphics, titleRect, labelOptions);
		drawFramedSprite(graphics, frameSprite, panelRect.getCenterX(), panelRect.getCenterY(), panelRect.width, panelRect.height);
		if (!busy) {
			if (scrollPosition > 0) {
				graphics.drawImage(panelImage, controlRects[0].x, controlRects[0].y, Graphics.TOP | Graphics.LEFT);
				hudButtonSprite.setFrame(1);
				hudButtonSprite.setPosition(controlRects[0].getCenterX() - (hudButtonSprite.getWidth() >> 1), controlRects[0].getCenterY() - (hudButtonSprite.getHeight() >> 1));
				hudButtonSprite.paint(graphics);				
			}
			if (scrollPosition < scrollMax) {
				graphics.drawImage(panelImage, controlRects[1].x, controlRects[1].y, Graphics.TOP | Graphics.LEFT);
				hudButtonSprite.setFrame(2);
				hudButtonSprite.setPosition(controlRects[1].getCenterX() - (hudButtonSprite.getWidth() >> 1), controlRects[1].getCenterY() - (hudButtonSprite.getHeight() >> 1));
				hudButtonSprite.paint(graphics);				
			}
			graphics.setClip(0, textAreaTop, GameCanvas.width, textAreaHeight);		
			for (int i = 0; i < lineCount; i++) {
				if (fontSecondary != null) {
					// A line is drawn only when, after subtracting scrollPosition, it lies
					// strictly inside panelRect.
					int lineY = textAreaTop + (i * fontSecondary.getHeight()) - scrollPosition;
					if (lineY > panelRect.y && lineY + fontSecondary.getHeight() < panelRect.getBottom()) {
						fontSecondary.drawChars(graphics, messageText.getLine(i).toCharArray(), GameCanvas.width >> 1, lineY, Graphics.TOP | Graphics.HCENTER);
					}					
				} else {
					int lineY = textAreaTop + (i * fontMain.getHeight()) - scrollPosition;
					if (lineY > panelRect.y && lineY + fontMain.getHeight() < panelRect.getBottom())
						fontMain.drawChars(graphics, messageText.getLine(i).toCharArray(), GameCanvas.width >> 1, lineY, Graphics.TOP | Graphics.HCENTER);
				}
			}
			// Restores a full-screen clip.
			graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		}
	}
	
	private void drawLabeledRect(Graphics graphics, Rect rect, String label) {
		// For languageCodes[4] on the results screen, the title frame is widened to the wide
		// button.
		if (Resources.language.compareTo(languageCodes[4]) == 0 && (screenState == 2 && subState == 1))
			drawFramedSprite(graphics, frameSprite, rect.getCenterX(), rect.getCenterY(), buttonWideImage.getWidth(), rect.height);
		else 
			drawFramedSprite(graphics, frameSprite, rect.getCenterX(), rect.getCenterY(), rect.width, rect.height);
		fontMain.drawChars(graphics, label.toCharArray(), rect.getCenterX() - (fontMain.measureText(label.toCharArray()) >> 1), rect.getCenterY() - (fontMain.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
	}	
	
	private void drawTextLines(Graphics graphics, Rect rect) {
		drawFramedSprite(graphics, frameSprite, rect.getCenterX(), rect.getCenterY(), rect.width, rect.height);
		// lineCount must match messageText; setMessage and layoutScreen always set them together.
		int textHeight = fontMain.getHeight() * lineCount;
		int titleY = rect.getCenterY() - (textHeight >> 1);		
		for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
			fontMain.drawChars(graphics, messageText.getLine(lineIndex).toCharArray(), rect.getCenterX(), titleY, Graphics.TOP | Graphics.HCENTER);
			titleY += fontMain.getHeight();
		}
	}
	
	/* Draws a nine-frame box centered at (centerX, centerY) using the sprite's frames 0-8 */
	private static void drawFramedSprite(Graphics g, Sprite sprite, int centerX, int centerY, int rectWidth, int rectHeight) {
		Rect drawArea = new Rect(centerX - (rectWidth >> 1), centerY - (rectHeight >> 1), rectWidth, rectHeight);
		Sprite s = sprite;
		
		Graphics graphics = g;
		
		int tileWidth = s.getWidth();
		int tileHeight = s.getHeight();
		
		int x = drawArea.x + tileWidth;
		int y = drawArea.y + tileHeight;
		int endX = drawArea.getRight() - tileWidth;
		int endY = drawArea.getBottom() - tileHeight;
		Rect clipArea;
		// Saves the caller's clip so that every clip set here is intersected with it and restored
		// afterwards; when an intersection comes back null, the rest of the drawing is skipped.
		Rect oldClipArea = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
		clipArea = new Rect(x, drawArea.y, drawArea.width - (tileWidth << 1), drawArea.height);		
		
		Rect intersectArea = oldClipArea.intersect(clipArea);
		if (intersectArea != null) {
			graphics.setClip(intersectArea.x, intersectArea.y, intersectArea.width, intersectArea.height);		
			
			// DRAW NORTH/SOUTH
			while (x < endX) {
				s.setFrame(1);
				s.setPosition(x, drawArea.y);
				s.paint(graphics);
				s.setFrame(7);
				s.setPosition(x, endY);
				s.paint(graphics);
				
				x += tileWidth;
			}
			
			clipArea.x = drawArea.x;
			clipArea.y = y;
			clipArea.width = drawArea.width;
			clipArea.height = drawArea.height - (tileHeight << 1);
			intersectArea = oldClipArea.intersect(clipArea);
			if (intersectArea != null) {
				graphics.setClip(intersectArea.x, intersectArea.y, intersectArea.width, intersectArea.height);		
				// DRAW WEST/EAST
				while (y < endY) {
					s.setFrame(3);
					s.setPosition(drawArea.x, y);
					s.paint(graphics);
					
					s.setFrame(5);
					s.setPosition(endX, y);
					s.paint(graphics);

					y += tileHeight;
				}
				
				// Corners are drawn under the caller's own clip, after the edges.
				graphics.setClip(oldClipArea.x, oldClipArea.y, oldClipArea.width, oldClipArea.height);
				// DRAW CORNERS
				s.setFrame(0);
				s.setPosition(drawArea.x, drawArea.y);
				s.paint(graphics);
				
				s.setFrame(2);
				s.setPosition(drawArea.getRight() - tileWidth, drawArea.y);
				s.paint(graphics);
				
				s.setFrame(6);
				s.setPosition(drawArea.x, drawArea.getBottom() - tileHeight);
				s.paint(graphics);
				
				s.setFrame(8);
				s.setPosition(drawArea.getRight() - tileWidth, drawArea.getBottom() - tileHeight);
				s.paint(graphics);
				
				clipArea.x = drawArea.x + tileWidth;
				clipArea.y = drawArea.y + tileHeight;
				clipArea.width = drawArea.width - (tileWidth << 1);
				clipArea.height = drawArea.height - (tileHeight << 1);
				intersectArea = oldClipArea.intersect(clipArea);
				if (intersectArea != null) {
					graphics.setClip(intersectArea.x, intersectArea.y, intersectArea.width, intersectArea.height);
					// FILL CENTER
					x = drawArea.x + tileWidth;
					y = drawArea.y + tileHeight;					
					while (x < endX) {
						y = drawArea.y + tileHeight;
						while (y < endY) {
							s.setFrame(4);
							s.setPosition(x, y);
							s.paint(graphics);
							
							y += tileHeight;
						}
						x += tileWidth;
					}
					graphics.setClip(oldClipArea.x, oldClipArea.y, oldClipArea.width, oldClipArea.height);
				}
			}	
		}
	}
	
	/*---------------------------------------------------------------------------------------------------------*/
	public final void onKey(int key) {
		// With the dialog up, only the left soft key acts: it rebuilds the current state's layout
		// and restarts the music for that state; in (2,0) it also re-enables play input.
		if (dialogOpen) {
			if (KeyInput.isLeftSoftKey(key)) {
				dialogOpen = false;
				
				layoutScreen();
				GameCanvas.sound.stopAll();
				GameCanvas.sound.stopAll();
				if (screenState == 2 && (subState == 0 || subState == 1)) {					
					if (subState == 0) {						
						GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
					} else {						
						if (subState == 1)
							GameCanvas.sound.play(SoundIds.RESULT_MUSIC, -1);
					}						
				} else
					GameCanvas.sound.play(0, -1);
				
				dialogOpen = false;			
				if (screenState == 2 && subState == 0)
					inputBlocked = false;
			}
			return;
		}
		
		switch (screenState) {
			case 0: 
				switch (subState) {
					case 2:	
						// Cuts the remaining logo hold to 100 units; once it is that short,
						// further presses do nothing.
						if (timer > 100) {
							timer = 100; return;
						}
						break;
					case 3:
						// Confirm opens the sound question (0,4), where setState loads the texts
						// for the chosen language.
						if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(Canvas.KEY_NUM5)) {									
							setState(0, 4);
							return;
						}
						
						if (KeyInput.isAction(1) || KeyInput.isKeyDown(Canvas.KEY_NUM2)) {
							moveLane(0);
							return;
						}
						
						if (KeyInput.isAction(2) || KeyInput.isKeyDown(Canvas.KEY_NUM8)) {
							moveLane(1);
							return;
						}
						
						if (KeyInput.isAction(3) || KeyInput.isKeyDown(Canvas.KEY_NUM4)) {
							moveLane(2);
							return;
						}
						
						if (KeyInput.isAction(4) || KeyInput.isKeyDown(Canvas.KEY_NUM6)) {
							moveLane(3);
							return;
						}
						break;
					case 4:
						// The left soft key turns sound on and the right one turns it off; either
						// starts the intro car animation.
						if (KeyInput.isLeftSoftKey(key)) {
							enableSound();
							setState(0, 5);
						} else if (KeyInput.isRightSoftKey(key)) {
							disableSound();
							setState(0, 5);
						}
						break;
					case 5:
						// Any key skips ahead: during the drive-up the cars jump to the centre and
						// their spread position and go to the second hold; during a hold they go
						// straight to phase 3.
						if (carPhase == 0) {
							carY = centerY;
							playerOffsetX = (playerSpread >> 1) - (carSprite.getWidth() >> 1);
							timer = introDelay;
							carPhase = 2;
							return;
						}
						
						if (carPhase == 1 || carPhase == 2) {
							timer = 0;
							carPhase = 3;
							return;
						}
						break;
					default:
						return;
				}
			break;
			case 1:
				switch (subState) {
					case 0:						
						// The right soft key opens the exit confirmation (1,3); confirming with
						// selectedMenuItem 0 to 3 gives start, help, sound toggle or about.
						if (KeyInput.isRightSoftKey(key)) {
							setState(1, 3);
							return;
						}
						
						if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(Canvas.KEY_NUM5)) {
							switch (selectedMenuItem) {
								case 0:
									startGame();
									break;
								case 1:
									setState(1, 1);
									break;									
								case 2:
									toggleSound();
									break;
								case 3:
									setState(1, 2);
									break;
							}
							return;
						}
						
						if (KeyInput.isAction(1) || KeyInput.isKeyDown(Canvas.KEY_NUM2)) {
							moveSelection(0);
							return;
						}
						
						if (KeyInput.isAction(2) || KeyInput.isKeyDown(Canvas.KEY_NUM8)) {
							moveSelection(1);
							return;
						}
						break;
					case 1:
						if (KeyInput.isRightSoftKey(key)) {
							setState(1, 0);
							return;
						}
						
						break;					
					case 2:
						if (KeyInput.isRightSoftKey(key)) {
							setState(1, 0);
							return;
						}
						
						break;
					case 3:
						if (KeyInput.isRightSoftKey(key)) {
							setState(1, 0);
							return;
						}
						
						if (KeyInput.isLeftSoftKey(key)) {
							MidletHolder.exit();
							return;
						}
						
						break;
					default:
						return;
				}
				break;
			case 2:
				switch (subState) {
					case 0:
						if (KeyInput.isRightSoftKey(key) && !titleVisible) {
							// The in-game menu opens only during play that is neither crashed nor
							// over, after the prompt is gone.
							if (paused || gameOver) return;
							
							if (!gameOver) {								
								selectedMenuItem = 0;									
								
								setState(2, 2);
								
								GameCanvas.sound.stopAll();
								GameCanvas.sound.play(0, -1);
							}
							return;
						}
						
						// While the prompt shows, only confirm does anything; it also restores
						// titleRect to one button high, since layoutScreen grew it for a wrapped
						// prompt.
						if (titleVisible) {
							if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(Canvas.KEY_NUM5)) {
								titleVisible = false;
								titleRect.height = buttonHeight;
								inputBlocked = false;
								return;
							}
							break;
						}
						
						// Each car's key flips it between its two lanes, and update then slides
						// its box there; a press within 100 ms of that car's last accepted press
						// is ignored.
						if (KeyInput.isAction(3) || KeyInput.isKeyDown(Canvas.KEY_NUM4))
							if (System.currentTimeMillis() - lastLeftTap > 100) {
								if (playerLaneIndex[0] == 0)
									playerLaneIndex[0] = 1;
								else if (playerLaneIndex[0] == 1)
									playerLaneIndex[0] = 0;
								
								// The target is the lane centre minus half the collision width, so
								// the box ends centred on the lane.
								playerTargetX[0] = laneXPositions[playerLaneIndex[0]] - (innerWidth >> 1);
								
								lastLeftTap = System.currentTimeMillis();
							}
						
						if (KeyInput.isAction(4) || KeyInput.isKeyDown(Canvas.KEY_NUM6))
							if (System.currentTimeMillis() - lastRightTap > 100) {
								if (playerLaneIndex[1] == 0)
									playerLaneIndex[1] = 1;
								else if (playerLaneIndex[1] == 1)
									playerLaneIndex[1] = 0;
								
								playerTargetX[1] = laneXPositions[playerLaneIndex[1] + 2] - (innerWidth >> 1);
								
								lastRightTap = System.currentTimeMillis();
							}							
						break;
					case 1:
						// Keys are ignored until the whole results reveal has finished.
						if (stage >= 5) {
							if (KeyInput.isRightSoftKey(key)) {								
								selectedMenuItem = 0;
								
								setState(1, 0);						
								GameCanvas.sound.stopAll();
								GameCanvas.sound.play(0, -1);
								return;
							} else if (KeyInput.isLeftSoftKey(key)) {
								startGame();
								return;
							}
						}
						break;
					case 2:
						// The right soft key leaves the in-game menu and resumes play with its
						// music.
						if (KeyInput.isRightSoftKey(key)) {									
							setState(2, 0);
							GameCanvas.sound.stopAll();
							GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
							return;
						}
						
						if (KeyInput.isLeftSoftKey(key) || KeyInput.isAction(5) || KeyInput.isKeyDown(Canvas.KEY_NUM5)) {
							switch (selectedMenuItem) {
								case 0:
									toggleSound();
									break;
								case 1:
									setState(2, 3);
									break;
								case 2:
									setState(2, 4);
									break;
							}
							return;
						}
						
						if (KeyInput.isAction(1) || KeyInput.isKeyDown(Canvas.KEY_NUM2)) {
							moveSelection(0);
							return;
						}
						
						if (KeyInput.isAction(2) || KeyInput.isKeyDown(Canvas.KEY_NUM8)) {
							moveSelection(1);
							return;
						}
						break;
					case 3: 
						if (KeyInput.isRightSoftKey(key)) {
							setState(2, 2);
							return;
						}						
						break;
					case 4:
						if (KeyInput.isRightSoftKey(key)) {
							setState(2, 2);
							return;
						}
						if (KeyInput.isLeftSoftKey(key)) {
							// The left soft key in (2,4) leaves the run for the main menu.
							selectedMenuItem = 0;
							setState(1, 0);
							return;
						}
						break;
				}				
				break;
		}
	}
	
	private void moveLane(int move) {
		// Moves the language selection on the 2 by 3 grid: up and down change the slot by 2 and
		// left and right by 1, stopping at the edges. From slot 3, up gives 1, down gives 5, left
		// gives 2, and right leaves it at 3.
		switch (move) {
			case 0: if (selectedButton >= 2) { selectedButton -= 2; } break;
			case 1: if (selectedButton <= 3) { selectedButton += 2; }  break;
			case 2: if (selectedButton % 2 == 1) { selectedButton -= 1; }  break;
			case 3: if (selectedButton % 2 == 0) { selectedButton += 1; }  break;
		}
	} 
	
	private void enableSound() {
		// Updates the setting, the sound player and both sound labels, so menuItems and
		// subMenuItems must already exist, as they do after setState(0, 4); unlike toggleSound it
		// does not save.
		Settings.soundOn = true;
		GameCanvas.sound.setEnabled(true);
		menuItems[2] = labelSoundOn;
		subMenuItems[0] = labelSoundOn;
	}
	
	private void disableSound() {
		Settings.soundOn = false;
		GameCanvas.sound.setEnabled(false);
		menuItems[2] = labelSoundOff;
		subMenuItems[0] = labelSoundOff;
	}
	
	private void toggleSound() {
		// Flips the setting and saves it, then applies it; turning sound on restarts sound 0.
		Settings.soundOn = !Settings.soundOn;
		Settings.save();
		
		if (Settings.soundOn) {			
			enableSound();
			GameCanvas.sound.stopAll();
			GameCanvas.sound.play(0, -1);
		} else
			disableSound();
	}
	
	private void moveSelection(int move) {
		// Moves with wrap-around over four entries in the main menu and three in the in-game menu;
		// up from 0 goes to the last entry.
		switch (screenState) {
			case 1: 
				switch (subState) {
					case 0:
						if (move == 0) {
							if (selectedMenuItem > 0)
								selectedMenuItem--;
							else
								selectedMenuItem = 3;
							return;
						} else if (move == 1) {
							selectedMenuItem = (selectedMenuItem + 1) % 4;
							return;
						}
						break;
				}
			break;
			case 2:
				switch (subState) {
					case 2:
						if (move == 0) {
							if (selectedMenuItem > 0)
								selectedMenuItem--;
							else
								selectedMenuItem = 2;
							return;
						} else if (move == 1) {
							selectedMenuItem = (selectedMenuItem + 1) % 3;
							return;
						}
						break;
				}
				break;
			}
	} 
	
	/*---------------------------------------------------------------------------------------------------------*/

	public final void reset() {
		// Sets the state fields directly instead of through setState, so no layout runs; the next
		// update loads resources in (0,0).
		Settings.load();		
		screenState = 0;
		subState = 0;
	}

	public final void pause() {
		// Intro states ignore pause and resume.
		if (screenState == 0)
			return;
		
		GameCanvas.sound.stopAll();
		
		inputBlocked = true;
		// Active play is moved to the in-game menu behind the dialog by setting subState directly,
		// without setState, so no layout runs until the dialog closes.
		if (subState == 0 && screenState == 2 && !titleVisible && paused == false && gameOver == false) {
			selectedMenuItem = 0;
			subState = 2;
		}
		
		dialogOpen = true;
		// The dialog text goes into messageText and menuRect through setMessage.
		setMessage(pauseLabel);
	}

	public final void resume() {
		if (screenState == 0)
			return;
		
		GameCanvas.sound.stopAll();
		GameCanvas.sound.stopAll();
		
		// dialogOpen is left as it is, so play stays frozen until onKey closes the dialog.
		inputBlocked = true;
	}
	
	/*---------------------------------------------------------------------------------------------------------*/
	private void layoutScreen() {
		// Runs at the end of every setState and when the dialog closes; it rebuilds messageText
		// and resizes panelRect, titleRect or menuRect for the new state.
		lineCount = 1;
		lineCountSecondary = 1;
		
		boolean showDialogFrame = false;
		switch (screenState) {
			case 0: 
				switch (subState) {
					case 4:
						setMessage(Resources.texts[0].get(2));
						break;
				}
				break;
			case 1: 			
				switch (subState) {
					case 1:
						showDialogFrame = true;
						break;
					case 2:
						// About text: the app name, a newline, a text entry and the version, with
						// both app properties upper-cased, wrapped to the full screen width and
						// shown in a panel sized by panelMessageWidth and textMaxY.
						String applicationInfo = ((MIDlet)MidletHolder.midlet).getAppProperty("MIDlet-Name").toUpperCase() + 
								"\n" + Resources.texts[0].get(17) + " " + 
								((MIDlet)MidletHolder.midlet).getAppProperty("MIDlet-Version").toUpperCase();
						messageText = new TextWrapper(fontMain);
						messageText.wrap(applicationInfo, GameCanvas.width);
						
						panelRect.width = panelMessageWidth;
						panelRect.x = (GameCanvas.width >> 1) - (panelRect.width >> 1);
						panelRect.height = textMaxY;
						panelRect.y = (GameCanvas.height >> 1) - (panelRect.height >> 1);												
						break;
					case 3:
						setMessage(Resources.texts[0].get(12));
						break;
				}
				break;
			case 2: 
				switch (subState) {
					case 0:
					case 1:
						// The start prompt is rewrapped, and titleRect grows by one font line for
						// each extra line.
						if (subState == 0 && titleVisible) {
							String text = Resources.texts[0].get(25);
							titleRect.height = buttonHeight;
							int titleMessageWidth = titleRect.width - (titleRect.width >> 3);
							if (promptText == null)
								promptText = new TextWrapper(fontMain);
							promptText.wrap(text, titleMessageWidth);
							lineCountSecondary = promptText.getTextHeight() / fontMain.getHeight();
							if (lineCountSecondary > 1)
								titleRect.height += ((lineCountSecondary - 1) * fontMain.getHeight());												
						}
						// Both play and results size panelRect for the results panel and wrap the
						// final prompt into it; paint for (2,1) checks whether that took one line.
						panelRect.width = optionsWidth;
						panelRect.x = (GameCanvas.width >> 1) - (panelRect.width >> 1);
						panelRect.height = optionsTextMaxY;
						panelRect.y = (GameCanvas.height >> 1) - (panelRect.height >> 1);												
						int textInResultWidth = panelRect.width - (panelRect.width >> 3);
						messageText = new TextWrapper(fontMain);
						messageText.wrap(labelNext, textInResultWidth);
						lineCount = messageText.getTextHeight() / fontMain.getHeight();
						break;
					case 3:
						showDialogFrame = true;
						break;
					case 4:
						setMessage(Resources.texts[0].get(14));
						break;
				}
				break;
		}
		
		if (showDialogFrame) {			
			busy = true;
			// Help text for both help states: two text entries separated by blank lines in the
			// full panel; scrolling restarts at the top, and scrollMax is how far the text exceeds
			// the text area.
			String message = Resources.texts[0].get(26) + "\n\n\n";
			message = message + Resources.texts[0].get(28);
			panelRect.width = panelWidth;
			panelRect.x = (GameCanvas.width >> 1) - (panelRect.width >> 1);
			panelRect.height = panelHeight;
			panelRect.y = panelTop;
			int titleMessageWidth = panelRect.width - (panelRect.width >> 3);
			if (fontSecondary != null) {
				messageText = new TextWrapper(fontSecondary);
				messageText.wrap(message, titleMessageWidth);
				lineCount = messageText.getTextHeight() / fontSecondary.getHeight();
			} else {
				messageText = new TextWrapper(fontMain);
				messageText.wrap(message, titleMessageWidth);
				lineCount = messageText.getTextHeight() / fontMain.getHeight();
			}
			scrollPosition = 0;			
			scrollMax = messageText.getTextHeight() - textAreaHeight;	
			busy = false;
		}
	}
	
	private void startGame() {		
		// Places fresh objects, clears all run state and enters play (2,0), which unblocks input;
		// titleVisible is not reset here, so the start prompt appears only before the first run
		// after the intro.
		initPlayers();
		initObstacles();
		
		paused = false;
		blinkOn = true;
		pressedLeftIndex = pressedRightIndex = -1;
		pressedLeftTime = pressedRightTime = 0;
		gameOver = false;
		score = 0;
		displayedScore = 0;
		stage = stageTimer = 0;
		distance = 0;
		boostLevel = 0;
		
		setState(2, 0);
		
		GameCanvas.sound.stopAll();
		GameCanvas.sound.play(SoundIds.GAME_MUSIC, -1);
	}
	
	private void setState(int state, int subState) {
		// Input is blocked first; the per-state setup follows, and layoutScreen always runs last.
		inputBlocked = true;
		screenState = state;
		this.subState = subState;
		switch (screenState) {
			case 0:
				switch (subState) {
					case 2:
						timer = introDelay;
						break;
					case 4:
						// The language is chosen by slot, its texts are loaded, every label is
						// cached and both menus are built with the current sound label.
						Resources.setLanguage(languageCodes[selectedButton]);
						Resources.loadTexts(0);
						selectedMenuItem = 0;
						
						labelStart = Resources.texts[0].get(7);
						labelHelp = Resources.texts[0].get(10);
						labelOptions = Resources.texts[0].get(8);
						labelSoundOn = Resources.texts[0].get(9) + " " + Resources.texts[0].get(15);
						labelSoundOff = Resources.texts[0].get(9) + " " + Resources.texts[0].get(16);
						Resources.texts[0].get(20);
						labelBack = Resources.texts[0].get(13);
						labelResume = Resources.texts[0].get(21);
						labelScore = Resources.texts[0].get(22);
						labelBest = Resources.texts[0].get(23);
						labelNext = Resources.texts[0].get(24);
						if (Settings.soundOn) {			
							menuItems = new String[] { labelStart, labelOptions, labelSoundOn, labelHelp };
							subMenuItems = new String[] { labelSoundOn, labelOptions, labelBack };						
						} else {
							menuItems = new String[] { labelStart, labelOptions, labelSoundOff, labelHelp };
							subMenuItems = new String[] { labelSoundOff, labelOptions, labelBack };
						}
						pauseLabel = Resources.texts[0].get(19);
						break;	
					case 5:
						// The first intro hold is a sixteenth of introDelay: 1500 >> 4 = 93.
						timer = introDelay >> 4;
						break;
				}
			break;
			case 2:
				switch (subState) {
					case 0:
						inputBlocked = false;
						break;
					case 1:
						// Entering the results records a new best score and saves the settings.
						if (score > Settings.bestScore)
							Settings.bestScore = score;
						Settings.save();
						break;
				}
				break;
		}
		layoutScreen();
	}
	
	private void setMessage(String text) {
		// Resets menuRect to one button high, wraps the text to seven eighths of its width and
		// grows it by one font line for each extra line: three lines at font height 12 give
		// buttonHeight + 24.
		menuRect.height = buttonHeight;	
		int titleMessageWidth = menuRect.width - (menuRect.width >> 3);
		messageText = new TextWrapper(fontMain);
		messageText.wrap(text, titleMessageWidth);
		lineCount = messageText.getTextHeight() / fontMain.getHeight();
		if (lineCount > 1)
			menuRect.height += ((lineCount - 1) * fontMain.getHeight());
	}
	
	private void initPlayers() {
		playerLaneIndex[0] = 0;
		playerLaneIndex[1] = 1;		
		// Both cars sit one car height plus one obstacle height above the bottom, the left one on
		// lane 0 and the right one on lane 3, with innerWidth by innerHeight boxes already at
		// their targets.
		int height = GameCanvas.height - carSprite.getHeight() - obstacleSprite.getHeight();
		playerTargetX[0] = laneXPositions[playerLaneIndex[0]] - (innerWidth >> 1);
		playerTargetX[1] = laneXPositions[playerLaneIndex[1] + 2] - (innerWidth >> 1);
		playerRects[0] = new Rect(playerTargetX[0], height, innerWidth, innerHeight);
		playerRects[1] = new Rect(playerTargetX[1], height, innerWidth, innerHeight);
	}
	
	private void initObstacles() {
		int obstacleWidth, obstacleHeight;
		
		spawnY0 = spawnY1 = 0;
		// The spacing unit is the car height plus an eighth, 63 for a 56-tall car; the boxes are
		// the obstacle sprite shrunk by the car's margins.
		obstacleStep = carSprite.getHeight() + (carSprite.getHeight() >> 3);
		obstacleWidth = obstacleSprite.getWidth() - (marginX << 1);
		obstacleHeight = obstacleSprite.getHeight() - (marginY << 1);
		
		for (int obstacleIndex = 0; obstacleIndex < 10; obstacleIndex++) {
			// Each group stacks upward on its own: the first obstacle starts 1 + nextIndex(2)
			// units above the top and each next one 2 + nextIndex(4) units above the previous, so
			// spawnY0 and spawnY1 end at the topmost and update keeps stacking from there.
			if (obstacleIndex == 0) {
				spawnY0 = -(obstacleStep * (1 + RandomUtil.nextIndex(2)));
				spawnY1 = -(obstacleStep * (1 + RandomUtil.nextIndex(2)));
			} else {
				spawnY0 -= obstacleStep * (2 + RandomUtil.nextIndex(4));
				spawnY1 -= obstacleStep * (2 + RandomUtil.nextIndex(4));
			}			
			
			leftObstacleTypes[obstacleIndex] = RandomUtil.nextIndex(2);
			int obstacleX = laneXPositions[RandomUtil.nextIndex(2)] - (obstacleWidth >> 1);
			leftObstacleRects[obstacleIndex] = new Rect(obstacleX, spawnY0, obstacleWidth, obstacleHeight);
			
			rightObstacleTypes[obstacleIndex] = RandomUtil.nextIndex(2);
			obstacleX = laneXPositions[2 + RandomUtil.nextIndex(2)] - (obstacleWidth >> 1);
			rightObstacleRects[obstacleIndex] = new Rect(obstacleX, spawnY1, obstacleWidth, obstacleHeight);
		}
	}	
	
	/* Remembers which obstacle ended the run and starts the blinking crash sequence */
	private void crash(int laneGroup, int index) {
		// Only the given group's index is recorded, and the other keeps its value; both timers
		// restart, and setting paused stops the world in update.
		if (laneGroup == 0) {
			pressedLeftIndex = index;
		} else if (laneGroup == 1) {
			pressedRightIndex = index;
		}
		pressedLeftTime = 0;
		pressedRightTime = 0;
		paused = true;
		blinkOn = true;
	}
}
