/*
 * Runs one level of a timed card-pairing game on a MIDP canvas, then the tally screen that follows
 * it. init loads resources and either restores the board saved in storage record 5 or deals a
 * fresh one. It then lays out cards, header and buttons and starts a reveal in which the cards fly
 * in, after which update advances the cursor, reveal, countdown, tutorial steps and bubble each
 * tick, and paint2 draws the current state. Key and pointer handlers pick cards through
 * selectCardAt, and resolveSelection judges a second pick after INCORRECT_DELAY ticks in tickFlip
 * or at the next input; matchPair removes a matched pair and starts a slide effect. When every
 * card is gone, checkWin sets gameOver and saves; once the end bubble closes, goToResults switches
 * to STATS_STATE, where nextResultStep adds bonuses step by step and advanceResult at the last
 * step stores the best score, calls unlockLevel, resets the save and opens the menu.
 */
package sk.minotra.mahjong;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.SlidingSprites;
import sk.minotra.util.EffectPool;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.TextBox;

public final class MemoryGameScreen implements Screen {
	/**
	 * One particle pool shared by every instance of this screen; init clears it, update steps it
	 * during play and in result steps 6 and 7, and goToResults clears it before switching state.
	 */
	private static final EffectPool particles = new EffectPool();
	/**
	 * Values of state: the board with its cards, or the result tally after a finished game;
	 * saveGame stores the value, but init resumes in GAME_STATE in both of its branches.
	 */
	private static final int GAME_STATE = 0;

	private static final int STATS_STATE = 1;

	/**
	 * Sentinel for "nothing here" in the byte and int arrays: an empty grid cell, an unset face or
	 * position, a removed card in cardState, a spent matchFlag, or an empty selection or hint
	 * slot. It fits in a byte, and no dealt face or card index is negative, so it never equals
	 * real data.
	 */
	private static final int POS_NONE = -128;

	/**
	 * Action codes passed to KeyInput.isAction for moving the cursor and for picking.
	 */
	private static final int ACTION_UP = 1;

	private static final int ACTION_DOWN = 2;

	private static final int ACTION_LEFT = 3;

	private static final int ACTION_RIGHT = 4;

	private static final int ACTION_FIRE = 5;

	/**
	 * Raw key codes tested with KeyInput.isKeyDown: the left soft key acts like fire, the right
	 * one quits to the menu, and 42 is the character code of '*', which asks for a hint.
	 */
	private static final int KEY_SOFT_LEFT = -6;

	private static final int KEY_SOFT_RIGHT = -7;

	private static final int KEY_STAR = 42;

	private GameCanvas canvas;

	private MenuPanel bubble;

	/**
	 * Ticks a tutorial bubble stays up before tickTutorial closes it or moves on to the next step.
	 */
	private static final int INTRO_GAP = 240;

	private int state;

	private BitmapFont font;

	private BitmapFont smallFont;

	private Image skyImage;

	private Image groundImage;

	private Image panelImage;

	private Image barImage;

	private Image cornerImage;

	private Sprite overlaySprite;

	private Sprite cardSprite;

	private Sprite selectSprite;

	private Sprite buttonSprite;

	private Sprite cursorSprite;

	/**
	 * Three slots for the pair-removal slide, so up to three removals can animate at once;
	 * matchPair takes the first idle slot, and update calls checkWin only when all three are idle.
	 */
	private SlidingSprites[] effects = new SlidingSprites[3];

	private Rect scoreRegion;

	private Rect timeRegion;

	private Rect multiplierRegion;

	private Rect messageRegion;

	private static TextBox scoreText;

	private static TextBox timeText;

	private static TextBox multiplierText;

	private static TextBox messageText;

	private Rect line1Region;

	private Rect line2Region;

	private Rect line3Region;

	private Rect line4Region;

	private Rect line5Region;

	private static TextBox line1Text;

	private static TextBox line2Text;

	private static TextBox line3Text;

	private static TextBox line4Text;

	private static TextBox line5Text;

	private Rect[] buttonRegions = new Rect[4];

	/**
	 * The cursor moves the screen width divided by this per tick; a 240 px wide screen gives 4 px.
	 */
	private static final int STEP_SIZE_DIV = 50;

	/**
	 * flashDuration, handed to each removal effect, is the screen height divided by this, 16 on a
	 * 320 px screen.
	 */
	private static final int FLASH_DIV = 20;

	/**
	 * Colour of the strip behind score and time; the strip is as tall as groundImage.
	 */
	private static final int HEADER_BACKGROUND = 0xFFFFFF;

	/**
	 * Result bonus paid per completed combo and per pair matched while both cards were still on
	 * first sight.
	 */
	private static final int COMBO_SCORE_BONUS = 100;

	/**
	 * Milliseconds after the first match of a run within which the third match must come to count
	 * as a combo.
	 */
	private static final long COMBO_TIME_LIMIT = 10000;

	/**
	 * Score for a pair of identical faces in types 0 to 4; type 5 and 6 pairs earn
	 * COMBO_MATCH_SCORE instead.
	 */
	private static final int NORMAL_MATCH_SCORE = 150;

	private static final int COMBO_MATCH_SCORE = 100;

	/**
	 * Ticks two face-up cards stay shown before tickFlip judges them.
	 */
	private static final int INCORRECT_DELAY = 12;

	/**
	 * Grid column and row of each card, by card index; layoutBoard turns them into pixel
	 * positions.
	 */
	private byte[] posCol;

	private byte[] posRow;

	/**
	 * Face id of each card; cardCategory maps ranges of it to types 0 to 6, and the overlay sprite
	 * draws it as a frame number.
	 */
	private byte[] cardFace;

	/**
	 * 1 while the card is on the board, POS_NONE once its pair has been removed; painting, hit
	 * tests, hints and the reveal all skip removed cards.
	 */
	private byte[] cardState;

	// 1 while a card has not yet been part of a failed attempt
	private byte[] matchFlag;

	/**
	 * Card indexes in the order they were matched, two entries per pair, written at matchedCount
	 * and matchedCount + 1.
	 */
	private int[] pairHistory;

	/**
	 * Frame of the card sprite, 0 face down and 1 face up; the face overlay is drawn only when it
	 * is nonzero.
	 */
	private byte[] faceUp;

	/**
	 * Pixel position of each card on the board, set by layoutBoard and used for hit tests, effects
	 * and the end of the reveal.
	 */
	private int[] targetX;

	private int[] targetY;

	/**
	 * Drawn position of each card; it equals the target except while the reveal moves cards in.
	 */
	private int[] currentX;

	private int[] currentY;

	/**
	 * Indexes of the cards the reveal moves, in launch order; only the first pendingCount entries
	 * are valid.
	 */
	private int[] animOrder;

	/**
	 * Indexes of up to two picked cards, POS_NONE when empty; selectedType holds their
	 * cardCategory values.
	 */
	private int[] selected;

	private byte[] selectedType;

	/**
	 * The two cards a hint makes blink; each slot clears when its card is picked.
	 */
	private int[] hintPair;

	/**
	 * Left shift used by the reveal step, so a card covers roughly 2 to this power pixels per
	 * tick; height / 80 gives 4 on a 320 px screen, about 16 px per tick.
	 */
	private int animSpeedShift;

	private int flashDuration;

	/**
	 * Lowest and highest grid row used by any card, found by computeRowRange.
	 */
	private int minRow;

	private int maxRow;

	/**
	 * Frame of the selection highlight, advanced every second tick in update and wrapped at
	 * Config.CURSOR_FRAMES.
	 */
	private int flickerPhase;

	/**
	 * Count of removed cards, two per matched pair; the board is cleared when it equals cardTotal.
	 */
	private int matchedCount;

	private int timeLimitSec;

	/**
	 * Remaining time in ms; it can go below zero on the tick that runs it out, which sets
	 * outOfTime.
	 */
	private int timeLeftMs;

	/**
	 * Wall-clock time of the last timer step; it is reset when the reveal ends and when a bubble
	 * closes, so time spent there is not taken off the clock.
	 */
	private long lastTickMs;

	/**
	 * Number of cards listed in animOrder; animLimit is how many of them may already move.
	 */
	private int pendingCount;

	private int animLimit;

	/**
	 * Ticks since the reveal began; one more card is released every third tick.
	 */
	private int animTicks;

	private boolean bubbleShown;

	private boolean comboActive;

	/**
	 * True while the combo message is up; tickMessage closes it after messageDelay ticks.
	 */
	private boolean dialogOpen;

	private boolean hintActive;

	private boolean outOfTime;

	private boolean handlingTouch;

	/**
	 * Set while a TextBox gets new text; key and pointer input is ignored meanwhile.
	 */
	private boolean textBusy;

	/**
	 * Set during matchPair; picks from keys and taps wait while it is true.
	 */
	private boolean pairBusy;

	/**
	 * Set when a second card is picked; tickFlip or the next pick calls resolveSelection, which
	 * clears it.
	 */
	private boolean mismatchPending;

	private boolean gameOver;

	private boolean paused;

	/**
	 * True while the dealt cards fly onto the board; input then only ends the reveal, and the
	 * countdown does not run.
	 */
	private boolean revealing;

	private boolean warningShown;

	/**
	 * Lets the ten-second warning fire once per init.
	 */
	private boolean warningPending;

	private boolean loading;

	/**
	 * Amounts trimmed from the card sprite size to get the grid spacing, so card sprites overlap
	 * at their edges; set by computeCellSize.
	 */
	private int boardPadX;

	private int boardPadY;

	private int boardPadBottom;

	/**
	 * Tick counter behind the blinking: frameCounter % 20 < 10 shows an item for 10 ticks and
	 * hides it for the next 10.
	 */
	private int frameCounter;

	private int flipDelay;

	/**
	 * Ticks after a win before the end bubble is closed.
	 */
	private int endDelay;

	private int messageDelay;

	/**
	 * Ticks between automatic steps of the result screen.
	 */
	private int scoreDelay;

	/**
	 * -1 when idle; goToResults sets it to 5 and counts it down, and tickEndDelay runs only while
	 * it is still -1.
	 */
	private int introDelay;

	private int warningDelay;

	/**
	 * Left edges of the hint, middle and quit buttons in the bottom row, set by initButtons; the
	 * first button sits at x 0.
	 */
	private int menuX1;

	private int menuX2;

	private int menuX3;

	private int menuY;

	private int boardX;

	private int boardY;

	/**
	 * Best score stored for this level, read by loadBestScore.
	 */
	private int bestScore;

	private int pairCount;

	private int score;

	// remaining hints
	private int multiplier;

	/**
	 * Pairs matched while both cards were still on first sight, counted in resolveSelection and
	 * paid out on the result screen.
	 */
	private int bonusCount;

	/**
	 * Matches in the running combo; comboTimer holds its age in ms and bonusTimes the number of
	 * combos completed.
	 */
	private int comboCount;

	private int bonusTimes;

	private int comboTimer;

	private int cardTotal;

	private int gridCols;

	private int gridRows;

	/**
	 * Total on the result screen: the game score plus each bonus, doubled when the time did not
	 * run out.
	 */
	private int levelScore;

	private int level;

	private int stepSize;

	/**
	 * Cursor hotspot in screen pixels, moved by keys and used as the point for key picks.
	 */
	private int playerX;

	private int playerY;

	/**
	 * Offsets from the hotspot back to the top left corner of the cursor sprite.
	 */
	private int playerMaxX;

	private int playerOffsetY;

	/**
	 * Cursor sprite frame: 1 after a card is hit, back to 0 on any key release or pointer event.
	 */
	private int playerFrame;

	/**
	 * Countdown of the current tutorial step, reloaded with INTRO_GAP.
	 */
	private int animDelay;

	/**
	 * Tutorial step from 0 to 4, used only on level 0.
	 */
	private int phase;

	/**
	 * Step of the result screen from 0 to 7; refreshResultText and nextResultStep switch on it.
	 */
	private int resultPhase;

	private int resultScoreValue;

	private String line1Content;

	private String line2Content;

	private String line3Content;

	private String line4Content;

	private String line5Content;

	/**
	 * Horizontal inset and the two y positions of the separator lines on the result screen.
	 */
	private int separatorInset;

	private int separatorY1;

	private int separatorY2;

	/**
	 * -1 when no music restart is pending; otherwise ticks until update tries to start the music
	 * again.
	 */
	private int backDelay;

	/**
	 * True while the shown numbers count up to levelScore; a key or tap ends the count at once.
	 */
	private boolean resultAnimating;

	/**
	 * The board is built in init; backDelay starts at -1 so update does not retry the music until
	 * a play attempt has failed.
	 */
	public MemoryGameScreen(GameCanvas gameCanvas, int level) {
		this.canvas = gameCanvas;
		this.level = level;
		this.backDelay = -1;
	}

	/**
	 * Runs one tick of the game board or of the result screen and requests a repaint.
	 *
	 * @param time current timestamp in milliseconds
	 */
	public final void update(long time) {
		// Nothing advances while the canvas reports busy, the music retry included.
		if (canvas.isBusy()) {
			return;
		}
		// retry starting the music after a failed attempt
		if (!canvas.isBusy() && backDelay > 0) {
			// After 20 ticks the music of the current state is tried again, and each failed play
			// reloads the count.
			backDelay--;
			if (backDelay == 0) {
				GameCanvas.sound.stopAll();
				switch (state) {
				case GAME_STATE:
					if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
						backDelay = 20;
					}
					break;
				case STATS_STATE:
					if (!GameCanvas.sound.play(Keys.RESULT_MUSIC, -1)) {
						backDelay = 20;
					}
					break;
				}
			}
		}

		switch (state) {
		case GAME_STATE:
			frameCounter++;

			// The bubble is stepped only while it opens or closes.
			if (bubble.visible && (bubble.opening || bubble.closing)) {
				bubble.update();
			}

			// The cursor moves only when exactly one of two opposite directions is held.
			// Horizontally it wraps: stepping past the left limit puts it at the right edge plus
			// half the cursor width, stepping past the right limit puts it at an eighth of the
			// cursor width. Vertically it is clamped below the header strip and the same distance
			// above the bottom.
			if (!revealing && !gameOver) {
				if (KeyInput.isAction(ACTION_LEFT) && !KeyInput.isAction(ACTION_RIGHT)) {
					if (playerX > (cursorSprite.getWidth() >> 4) + stepSize) {
						playerX -= stepSize;
					} else {
						playerX = GameCanvas.width + (cursorSprite.getWidth() >> 1);
					}
				} else if (KeyInput.isAction(ACTION_RIGHT) && !KeyInput.isAction(ACTION_LEFT)) {
					if (playerX < GameCanvas.width + (cursorSprite.getWidth() >> 1)
							+ (cursorSprite.getWidth() >> 4) - stepSize) {
						playerX += stepSize;
					} else {
						playerX = cursorSprite.getWidth() >> 3;
					}
				}

				if (KeyInput.isAction(ACTION_UP) && !KeyInput.isAction(ACTION_DOWN)) {
					if (playerY > groundImage.getHeight() + (cursorSprite.getHeight() >> 1) + stepSize) {
						playerY -= stepSize;
					} else {
						playerY = groundImage.getHeight() + (cursorSprite.getHeight() >> 1);
					}
				} else if (KeyInput.isAction(ACTION_DOWN) && !KeyInput.isAction(ACTION_UP)) {
					if (playerY < GameCanvas.height
							- (groundImage.getHeight() + (cursorSprite.getHeight() >> 1) + stepSize)) {
						playerY += stepSize;
					} else {
						playerY = GameCanvas.height
								- (groundImage.getHeight() + (cursorSprite.getHeight() >> 1));
					}
				}
			}

			if (revealing && pendingCount > 0) {
				// move the dealt cards towards their board positions
				for (int i = 0; i < animLimit; i++) {
					if (currentX[animOrder[i]] != targetX[animOrder[i]]
							|| currentY[animOrder[i]] != targetY[animOrder[i]]) {
						int idx = animOrder[i];
						int speedShift = animSpeedShift;
						int dx = targetX[idx] - currentX[idx];
						int dy = targetY[idx] - currentY[idx];
						int stepX = 0;
						int stepY = 0;
						// The distance approximates the straight-line length as |dx| + |dy| minus
						// half the smaller one; for dx 30 and dy 40 it gives 55, against a true
						// 50.
						int distance = Math.abs(targetX[idx] - currentX[idx])
								+ Math.abs(targetY[idx] - currentY[idx])
								- (Math.min(Math.abs(targetX[idx] - currentX[idx]),
										Math.abs(targetY[idx] - currentY[idx])) >> 1);
						if (currentX[idx] != targetX[idx] || currentY[idx] != targetY[idx]) {
							// Scaling by the shift keeps the direction and sets the speed: with
							// shift 4, dx 30 and dy 40 the steps are 480 / 55 = 8 and 640 / 55 =
							// 11.
							stepX = (dx << speedShift) / distance;
							stepY = (dy << speedShift) / distance;
						}
						currentX[idx] += stepX;
						currentY[idx] += stepY;
						// Once the remaining gap is within one step on both axes, the card snaps
						// to its target rather than overshooting it.
						if (Math.abs(dx) <= Math.abs(stepX) && Math.abs(dy) <= Math.abs(stepY)) {
							currentX[idx] = targetX[idx];
							currentY[idx] = targetY[idx];
						}
					}
				}
			}
			// The reveal ends when all cards have been released and have arrived; the clock
			// restarts here so the reveal costs no play time.
			if (revealing && animLimit >= pendingCount) {
				boolean allDone = true;
				for (int i = 0; i < pendingCount; i++) {
					if (currentX[animOrder[i]] != targetX[animOrder[i]]
							|| currentY[animOrder[i]] != targetY[animOrder[i]]) {
						allDone = false;
						break;
					}
				}
				if (allDone) {
					lastTickMs = System.currentTimeMillis();
					revealing = false;
				}
			} else if (revealing) {
				// Until then one more card joins the movement every third tick, so the cards fly
				// in one after another.
				animTicks++;
				if (animTicks % 3 == 0) {
					animLimit++;
				}
			} else {
				// In the tutorial the countdown runs only from step 3 on and never while a bubble
				// is shown; steps 0 to 2 only advance the tutorial.
				if (level == 0) {
					if (!gameOver) {
						switch (phase) {
						case 0:
						case 1:
						case 2:
							if (bubbleShown) {
								tickTutorial();
							}
							break;
						case 3:
						case 4:
							if (bubbleShown) {
								tickTutorial();
							}
							if (!paused && !bubbleShown) {
								tickTimer();
							}
							break;
						}
						if (dialogOpen) {
							tickMessage();
						}
						if (warningShown) {
							tickWarning();
						}
						if (mismatchPending) {
							tickFlip();
						}
						// A win is checked only after every removal slide has ended, so the last
						// pair finishes its animation first.
						if (!effects[0].active && !effects[1].active && !effects[2].active) {
							checkWin();
						}
					} else {
						// After a win, tickEndDelay closes the end bubble after 240 ticks; once
						// the bubble is fully hidden, goToResults waits 5 more ticks and switches
						// to the result screen.
						if (introDelay < 0) {
							tickEndDelay();
						}
						if (!bubble.opened && !bubble.opening && !bubble.closing && !bubble.visible) {
							goToResults();
						}
					}
				} else {
					if (!gameOver) {
						if (!paused && !bubbleShown) {
							tickTimer();
						}
						if (dialogOpen) {
							tickMessage();
						}
						if (warningShown) {
							tickWarning();
						}
						if (mismatchPending) {
							tickFlip();
						}
						if (!effects[0].active && !effects[1].active && !effects[2].active) {
							checkWin();
						}
					} else {
						if (introDelay < 0) {
							tickEndDelay();
						}
						if (!bubble.opened && !bubble.opening && !bubble.closing && !bubble.visible) {
							goToResults();
						}
					}
				}

				// Effects and the highlight blink stand still during the reveal.
				for (int i = 0; i < effects.length; i++) {
					if (effects[i].active) {
						effects[i].update();
					}
				}

				if (frameCounter % 2 == 0) {
					flickerPhase = (flickerPhase + 1) % Config.CURSOR_FRAMES;
				}
			}

			particles.update();
			break;
		case STATS_STATE:
			// A paused result screen neither counts nor repaints.
			if (paused) {
				return;
			}
			frameCounter++;

			if (resultAnimating && !handlingTouch && !textBusy) {
				// count the shown score up to the result total
				if (resultScoreValue < levelScore) {
					switch (resultPhase) {
					case 2:
						score += 11;
						resultScoreValue += 11;
						break;
					case 3:
					case 4:
					case 5:
						resultScoreValue += 11;
						break;
					}
				} else {
					// Once the shown total reaches or passes levelScore it is set exactly to it;
					// step 2 falls through so the game score is set too.
					switch (resultPhase) {
					case 2:
						score = levelScore;
					case 3:
					case 4:
					case 5:
						resultScoreValue = levelScore;
						break;
					}
					resultAnimating = false;
				}
				refreshResultText();
			} else if (resultPhase != 7) {
				// With no count-up running, the next result step comes by itself every 41 ticks,
				// until the last step 7.
				if (scoreDelay > 0) {
					scoreDelay--;
				} else {
					scoreDelay = 40;
					nextResultStep();
				}
			}
			// Particles from showNewBestEffect or showRegularEffect move only in steps 6 and 7.
			if (resultPhase == 6 || resultPhase == 7) {
				particles.update();
			}
			break;
		default:
			return;
		}

		canvas.repaint();
	}

	/**
	 * Draws the game board with its header, buttons, cards and message bubble, or the result
	 * screen.
	 *
	 * @param graphics drawing context
	 */
	public final void paint2(Graphics graphics) {
		switch (state) {
		case GAME_STATE:
			paintBackground(graphics);

			graphics.setColor(HEADER_BACKGROUND);
			graphics.fillRect(0, 0, GameCanvas.width, groundImage.getHeight());

			try {
				scoreText.draw(graphics, scoreRegion, Graphics.TOP | Graphics.LEFT);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}

			// On level 0 the time text blinks during tutorial step 3, drawing the eye to the clock
			// as it starts.
			if (level > 0
					|| (level == 0 && (phase == 3 && frameCounter % 20 < 10
							|| phase != 3
							|| gameOver || revealing))) {
				try {
					timeText.draw(graphics, timeRegion, Graphics.TOP | Graphics.LEFT);
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
			}

			paintButtons(graphics);

			paintCards(graphics);

			cursorSprite.setFrame(playerFrame);
			cursorSprite.setPosition(playerX - playerMaxX, playerY - playerOffsetY);
			cursorSprite.paint(graphics);

			particles.render(graphics);

			if (bubble.visible) {
				bubble.paint(graphics);

				// The text appears only once the bubble has fully opened.
				if (bubble.opened) {
					try {
						// center the text vertically in its region
						messageText.setScroll(-(messageRegion.height - messageText.getHeight() >> 1));
						messageText.draw(graphics, messageRegion, Graphics.TOP | Graphics.HCENTER);
					} catch (Exception e) {
						System.out.println("error: " + e);
					}
				}
			}
			break;
		case STATS_STATE:
			paintBackground(graphics);

			graphics.setColor(Config.LINE_COLOR);
			graphics.drawLine(separatorInset, separatorY1, GameCanvas.width - separatorInset, separatorY1);
			graphics.drawLine(separatorInset, separatorY2, GameCanvas.width - separatorInset, separatorY2);

			paintButtons(graphics);

			particles.render(graphics);

			try {
				line1Text.draw(graphics, line1Region, Graphics.TOP | Graphics.HCENTER);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}

			try {
				line2Text.draw(graphics, line2Region, Graphics.TOP | Graphics.HCENTER);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}

			if (frameCounter % 20 < 10) {
				try {
					line3Text.draw(graphics, line3Region, Graphics.TOP | Graphics.HCENTER);
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
			}

			try {
				line4Text.draw(graphics, line4Region, Graphics.TOP | Graphics.HCENTER);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}

			try {
				line5Text.draw(graphics, line5Region, Graphics.TOP | Graphics.HCENTER);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			break;
		}
	}

	/**
	 * Sets the clip to the whole screen and draws the backdrop: sky at the top and ground at the
	 * bottom on the board, and on the result screen a white fill with the panel, the bar and the
	 * corner image. The panel is placed so its bottom edge lies half a bar height above the screen
	 * bottom, where the bar covers it.
	 */
	private void paintBackground(Graphics graphics) {
		switch (state) {
		case GAME_STATE:
			graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			graphics.drawImage(skyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(groundImage, 0, GameCanvas.height, Graphics.BOTTOM | Graphics.LEFT);
			break;
		case STATS_STATE:
			graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
			graphics.drawImage(panelImage, 0, GameCanvas.height
					- ((barImage.getHeight() >> 1) + panelImage.getHeight()),
					Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(barImage, 0, GameCanvas.height - barImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(cornerImage, GameCanvas.width - cornerImage.getWidth(),
					GameCanvas.height - cornerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

	/**
	 * Draws the bottom row from the shared button sprite: the hint button and hint count at menuX1
	 * and the quit button at menuX3 during play, nothing after a win, and one button at x 0 on the
	 * result screen. In tutorial step 2 the hint button blinks while its tip is shown, and in step
	 * 1 the hint count does.
	 */
	private void paintButtons(Graphics graphics) {
		if (buttonSprite != null) {
			switch (state) {
			case GAME_STATE:
				if (!gameOver) {
					// in the tutorial the explained button blinks while the bubble is shown
					if (level > 0
							|| (level == 0
							&& (phase == 2
									&& ((bubbleShown && frameCounter % 20 < 10) || !bubbleShown)
							|| phase != 2
							|| gameOver || revealing))) {
						buttonSprite.setFrame(11);
						buttonSprite.setPosition(menuX1, menuY);
						buttonSprite.paint(graphics);
					}

					if (level > 0
							|| (level == 0
							&& (phase == 1
									&& ((bubbleShown && frameCounter % 20 < 10) || !bubbleShown)
							|| phase != 1
							|| gameOver || revealing))) {
						try {
							multiplierText.draw(graphics, multiplierRegion, Graphics.TOP | Graphics.LEFT);
						} catch (Exception e) {
							System.out.println("error: " + e);
						}
					}

					buttonSprite.setFrame(10);
					buttonSprite.setPosition(menuX3, menuY);
					buttonSprite.paint(graphics);
				}
				break;
			case STATS_STATE:
				buttonSprite.setFrame(7);
				buttonSprite.setPosition(0, menuY);
				buttonSprite.paint(graphics);
				break;
			}
		}
	}

	/**
	 * Draws each card still on the board at its current position: the card frame, its face overlay
	 * when face up, and the selection highlight on picked cards. The active removal effects are
	 * drawn last, over the cards. Hinted cards blink, except during the reveal.
	 */
	private void paintCards(Graphics graphics) {
		for (int i = 0; i < cardTotal; i++) {
			// hinted cards blink
			if (cardState[i] != POS_NONE
					&& (i != hintPair[0] && i != hintPair[1]
							|| ((i == hintPair[0] || i == hintPair[1]) && frameCounter % 20 < 10)
							|| revealing)) {
				cardSprite.setFrame(faceUp[i]);
				cardSprite.setPosition(currentX[i], currentY[i]);
				cardSprite.paint(graphics);

				if (faceUp[i] != 0 && cardFace[i] != POS_NONE) {
					overlaySprite.setFrame(cardFace[i]);
					overlaySprite.setPosition(currentX[i], currentY[i]);
					overlaySprite.paint(graphics);
				}

				if ((selected[0] != POS_NONE && i == selected[0])
						|| (selected[1] != POS_NONE && i == selected[1])) {
					selectSprite.setFrame(flickerPhase);
					selectSprite.setPosition(currentX[i], currentY[i]);
					selectSprite.paint(graphics);
				}
			}
		}

		for (int i = 0; i < effects.length; i++) {
			if (effects[i].active) {
				effects[i].paint(graphics);
			}
		}
	}

	/**
	 * Handles a key press: card selection, hints, tutorial steps and the quit button on the board,
	 * advancing on the result screen.
	 *
	 * @param key numeric key code
	 */
	public final void keyPressed(int key) {
		// Keys are ignored while loading or while a pick or text update is in progress.
		if (!loading && !handlingTouch && !textBusy) {
			switch (state) {
			case GAME_STATE:
				// The right soft key quits from the board at any time before a win.
				if (KeyInput.isKeyDown(KEY_SOFT_RIGHT)) {
					if (!gameOver) {
						quitToMenu();
					}
					break;
				}
				if (!paused) {
					// During the reveal, fire only jumps the cards to their places.
					if (revealing) {
						if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
							finishReveal();
						}
						break;
					}

					// Tutorial: steps 1 and 3 only show a tip, and fire moves on; in steps 0, 2
					// and 4 fire first closes a shown tip, while a combo message or time warning
					// does not block play.
					if (level == 0) {
						switch (phase) {
						case 0:
							if (!bubbleShown || dialogOpen || warningShown) {
								if (!handlingTouch && !pairBusy) {
									if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
										// In the tutorial a pick during the flip delay only judges
										// the pending pair; the next press picks again.
										if (mismatchPending) {
											resolveSelection();
										} else {
											selectCardAt(playerX, playerY);
										}
									}
									if (KeyInput.isKeyDown(KEY_STAR)) {
										useHint();
									}
								}
							} else if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
								dismissBubble();
							}
							break;
						case 1:
							if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
								nextPhase();
							}
							break;
						case 2:
							if (!bubbleShown || dialogOpen || warningShown) {
								if (!handlingTouch && !pairBusy) {
									if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
										if (mismatchPending) {
											resolveSelection();
										} else {
											selectCardAt(playerX, playerY);
										}
									}
									if (KeyInput.isKeyDown(KEY_STAR)) {
										useHint();
									}
								}
							} else {
								if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
									dismissBubble();
								}
								// In step 2 the star key also closes the tip and gives the hint at
								// once.
								if (KeyInput.isKeyDown(KEY_STAR)) {
									dismissBubble();
									useHint();
								}
							}
							break;
						case 3:
							if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
								nextPhase();
							}
							break;
						case 4:
							if (!bubbleShown || dialogOpen || warningShown) {
								if (!handlingTouch && !pairBusy) {
									if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
										if (mismatchPending) {
											resolveSelection();
										} else {
											selectCardAt(playerX, playerY);
										}
									}
									if (KeyInput.isKeyDown(KEY_STAR)) {
										useHint();
									}
								}
							} else if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
								dismissBubble();
							}
							break;
						}
					} else {
						// Outside the tutorial a tip blocks play until fire closes it.
						if (bubbleShown && !dialogOpen && !warningShown) {
							if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
								dismissBubble();
							}
						} else if (!gameOver && !handlingTouch && !pairBusy) {
							if (KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT)) {
								// Here a pick during the flip delay judges the pending pair and
								// then starts a new selection with the card under the cursor.
								if (mismatchPending) {
									resolveSelection();
								}
								selectCardAt(playerX, playerY);
							}
							if (KeyInput.isKeyDown(KEY_STAR)) {
								useHint();
							}
						}
					}
				}
				break;
			case STATS_STATE:
				if ((KeyInput.isAction(ACTION_FIRE) || KeyInput.isKeyDown(KEY_SOFT_LEFT))
						&& !handlingTouch && !textBusy) {
					advanceResult();
				}
				break;
			}
		}
	}

	/**
	 * Resets the cursor frame.
	 *
	 * @param key numeric key code
	 */
	public final void keyReleased(int key) {
		playerFrame = 0;
	}

	/**
	 * Handles a tap: the quit and hint buttons, card selection and tutorial steps on the board,
	 * advancing on the result screen.
	 *
	 * @param x pointer x coordinate
	 * @param y pointer y coordinate
	 */
	public final void pointerPressed(int x, int y) {
		// Unlike keys, taps are also ignored while pairBusy is set.
		if (!loading && !handlingTouch && !textBusy && !pairBusy) {
			switch (state) {
			case GAME_STATE:
				// buttonRegions[3] is the quit button drawn at menuX3.
				if (buttonRegions[3].contains(x, y)) {
					if (!gameOver) {
						quitToMenu();
					}
				} else if (!paused) {
					if (revealing) {
						finishReveal();
						break;
					}

					if (level == 0) {
						switch (phase) {
						case 0:
							if (!bubbleShown || dialogOpen || warningShown) {
								if (!handlingTouch && !pairBusy) {
									if (mismatchPending) {
										resolveSelection();
									} else {
										selectCardAt(x, y);
									}
									// The hint button check runs after the pick; a tap on the
									// button hits no card, so it only asks for a hint.
									if (buttonRegions[1].contains(x, y)) {
										useHint();
									}
								}
							} else {
								dismissBubble();
							}
							break;
						case 1:
							nextPhase();
							break;
						case 2:
							if (!bubbleShown || dialogOpen || warningShown) {
								if (!handlingTouch && !pairBusy) {
									if (mismatchPending) {
										resolveSelection();
									} else {
										selectCardAt(x, y);
									}
									if (buttonRegions[1].contains(x, y)) {
										useHint();
									}
								}
							} else {
								dismissBubble();
								if (buttonRegions[1].contains(x, y)) {
									useHint();
								}
							}
							break;
						case 3:
							nextPhase();
							break;
						case 4:
							if (!bubbleShown || dialogOpen || warningShown) {
								if (!handlingTouch && !pairBusy) {
									if (mismatchPending) {
										resolveSelection();
									} else {
										selectCardAt(x, y);
									}
									if (buttonRegions[1].contains(x, y)) {
										useHint();
									}
								}
							} else {
								dismissBubble();
							}
							break;
						}
					} else {
						if (bubbleShown && !dialogOpen && !warningShown) {
							dismissBubble();
						} else if (!gameOver && !handlingTouch && !pairBusy) {
							// As with keys, a tap during the flip delay judges the pending pair
							// and then picks the tapped card.
							if (mismatchPending) {
								resolveSelection();
							}
							selectCardAt(x, y);
							if (buttonRegions[1].contains(x, y)) {
								useHint();
							}
						}
					}
				}
				break;
			case STATS_STATE:
				// on the last result step only the button continues
				if (!((resultPhase == 7 && !buttonRegions[0].contains(x, y))
						|| handlingTouch || textBusy)) {
					advanceResult();
				}
				break;
			}
		}
		// Any frame set by a pick in this tap is reset here.
		playerFrame = 0;
	}

	/**
	 * Resets the cursor frame.
	 *
	 * @param x pointer x coordinate
	 * @param y pointer y coordinate
	 */
	public final void pointerReleased(int x, int y) {
		playerFrame = 0;
	}

	/**
	 * Resets the cursor frame.
	 *
	 * @param x pointer x coordinate
	 * @param y pointer y coordinate
	 */
	public final void pointerDragged(int x, int y) {
		playerFrame = 0;
	}

	/**
	 * Saves the running game and opens the menu for the current level.
	 */
	private void quitToMenu() {
		paused = true;

		// The save lets init restore this board later from record 5.
		saveGame();

		canvas.setScreen(new GameMenu(canvas, 13, level));
	}

	/**
	 * Frees the loaded resources and stops the sound.
	 */
	public final void release() {
		Resources.releaseAll();
		GameCanvas.sound.stopAll();
	}

	/**
	 * Loads the resources and either restores a saved game or deals a new board for the level.
	 */
	public final void init() {
		// loading blocks key and pointer input until init ends.
		loading = true;

		textBusy = false;

		// Music starts only when the canvas is not busy; a failed play schedules a retry in 20
		// ticks through update.
		if (!canvas.isBusy()) {
			GameCanvas.sound.stopAll();
			if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
				backDelay = 20;
			}
		}

		bubble = new MenuPanel();

		bubble.setFillColor(Config.PANEL_COLOR);
		bubble.setLineColor(Config.LINE_COLOR);

		particles.clear();

		// Sizes follow the screen: on 240 x 320 the cursor steps 4 px, the reveal shift is 4 and
		// the removal effect gets 16.
		stepSize = GameCanvas.width / STEP_SIZE_DIV;

		animSpeedShift = GameCanvas.height / 80;
		flashDuration = GameCanvas.height / FLASH_DIV;

		Resources.loadTexts(0);

		Resources.loadFonts(new int[] { 2, 0 });

		font = Resources.fonts[2];
		smallFont = Resources.fonts[0];

		Resources.loadImages(new int[] {
				11,
				12, 6, 8, 9 });

		skyImage = Resources.images[11];
		groundImage = Resources.images[12];
		panelImage = Resources.images[6];
		barImage = Resources.images[8];
		cornerImage = Resources.images[9];

		Resources.loadSprites(new int[] { 7, 6, 5, 0 });
		overlaySprite = Resources.sprites[7];
		cardSprite = Resources.sprites[6];
		selectSprite = Resources.sprites[5];

		buttonSprite = Resources.sprites[0];

		Resources.loadSprites(new int[] { 1 });
		cursorSprite = Resources.sprites[1];

		// introDelay -1 marks the switch to results as not yet started, and warningPending arms
		// the ten-second warning.
		frameCounter = 0;
		introDelay = -1;
		paused = false;
		warningPending = true;

		boolean loaded;

		int i;

		SaveData save = null;

		// Record 5 holds the saved game as the first entry of Storage.timeSave; when none loads, a
		// new board is dealt below.
		Storage.open(5);
		if (!Storage.records[5].exists()) {
			Storage.records[5].create();
		}

		if (Storage.records[5].load()) {
			save = (SaveData) Storage.timeSave.entries.firstElement();
		}
		Storage.close(5);

		if (save != null) {
			level = save.level;
			pairCount = save.pairCount;
			score = save.score;
			multiplier = save.hintCount;
			timeLeftMs = save.timeLeft;
			matchedCount = save.matchedCount;
			cardTotal = save.cardCount;
			state = save.state;
			bonusTimes = save.comboBonuses;
			bonusCount = save.bonusCount;
			timeLimitSec = save.timeLimit;
			resultPhase = save.resultPhase;
			levelScore = save.resultTotal;
			resultScoreValue = save.resultShown;
			gridCols = save.gridCols;
			gridRows = save.gridRows;

			// The per-card arrays are sized from the level table, not from the saved card count,
			// and filled from the save.
			cardTotal = Levels.cardTotals[level];
			cardFace = new byte[cardTotal];
			posCol = new byte[cardTotal];
			posRow = new byte[cardTotal];
			pairHistory = new int[cardTotal];
			cardState = new byte[cardTotal];
			matchFlag = new byte[cardTotal];
			selected = new int[2];
			selectedType = new byte[2];
			hintPair = new int[2];

			for (i = 0; i < cardTotal; i++) {
				cardFace[i] = save.cardFaces[i];
			}

			for (i = 0; i < cardTotal; i++) {
				posCol[i] = save.cardCols[i];
			}

			for (i = 0; i < cardTotal; i++) {
				posRow[i] = save.cardRows[i];
			}

			for (i = 0; i < cardTotal; i++) {
				pairHistory[i] = save.matchOrder[i];
			}

			for (i = 0; i < cardTotal; i++) {
				cardState[i] = save.cardStates[i];
			}

			for (i = 0; i < cardTotal; i++) {
				matchFlag[i] = save.firstTry[i];
			}

			for (i = 0; i < 2; i++) {
				selected[i] = save.selected[i];
			}

			for (i = 0; i < 2; i++) {
				selectedType[i] = save.selectedTypes[i];
			}

			for (i = 0; i < 2; i++) {
				hintPair[i] = save.hint[i];
			}

			outOfTime = save.timeOut;
			hintActive = save.hintActive;
			gameOver = save.gameOver;

			System.out.println("SAVED GAME LOADED");

			loaded = true;
		} else {
			System.out.println("GAME NOT LOADED");

			loaded = false;
		}

		// A restored board keeps its saved faces, positions and removals; only pixel positions and
		// animation arrays are rebuilt.
		if (loaded) {
			state = GAME_STATE;

			faceUp = new byte[cardTotal];
			targetX = new int[cardTotal];
			targetY = new int[cardTotal];
			currentX = new int[cardTotal];
			currentY = new int[cardTotal];
			animOrder = new int[cardTotal];
			for (i = 0; i < cardTotal; i++) {
				faceUp[i] = 0;
				targetX[i] = POS_NONE;
				targetY[i] = POS_NONE;
				currentX[i] = POS_NONE;
				currentY[i] = POS_NONE;
				animOrder[i] = POS_NONE;
			}

			loadBestScore();
			computeCellSize();
			initScoreTexts();
			initButtons();
			initMultiplierText();
			computeRowRange();
			layoutBoard();
			layoutPlayer();

			// Tutorial tips reappear only at the starts of steps 0, 1 and 3; other progress
			// resumes with no bubble.
			if (level == 0) {
				initTutorialMessage();
				// resume the tutorial at the step matching the progress
				if (matchedCount == 0) {
					phase = 0;
					animDelay = INTRO_GAP;
					bubbleShown = true;
				} else if (matchedCount == 2) {
					phase = 1;
					animDelay = INTRO_GAP;
					bubbleShown = true;
				} else if (matchedCount == 4) {
					phase = 3;
					animDelay = INTRO_GAP;
					bubbleShown = true;
				} else {
					bubbleShown = false;
				}
			} else {
				bubbleShown = false;
			}

			showMultiplier();

			// A saved second pick is judged again after INCORRECT_DELAY ticks, as if it had just
			// been made.
			if (selected[0] != POS_NONE) {
				faceUp[selected[0]] = 1;
			}
			if (selected[1] != POS_NONE) {
				faceUp[selected[1]] = 1;
				flipDelay = INCORRECT_DELAY;
				mismatchPending = true;
			}

			showScore();
			updateTimerText();
			initMessageText();
			layoutIntroMessage();

			for (i = 0; i < effects.length; i++) {
				effects[i] = new SlidingSprites();
			}

			clearWarning();
			clearMessage();

			// A game saved after its win rebuilds the result layout and saves again; update then
			// goes through the end delay to the result screen.
			if (gameOver) {
				loadBestScore();
				initButtons();
				initResultLayout();
				saveGame();
				resultAnimating = false;
				scoreDelay = 40;
			}

			if (bubbleShown) {
				showTip();
			}

			// Every card still on the board flies in again from the corner.
			startReveal();
		} else {
			state = GAME_STATE;

			cardTotal = Levels.cardTotals[level];
			posCol = new byte[cardTotal];
			posRow = new byte[cardTotal];
			cardFace = new byte[cardTotal];
			pairHistory = new int[cardTotal];
			cardState = new byte[cardTotal];
			matchFlag = new byte[cardTotal];
			faceUp = new byte[cardTotal];
			targetX = new int[cardTotal];
			targetY = new int[cardTotal];
			currentX = new int[cardTotal];
			currentY = new int[cardTotal];
			animOrder = new int[cardTotal];
			selected = new int[2];
			selectedType = new byte[2];
			hintPair = new int[2];

			for (i = 0; i < cardTotal; i++) {
				posCol[i] = POS_NONE;
				posRow[i] = POS_NONE;
				cardFace[i] = POS_NONE;
				pairHistory[i] = POS_NONE;
				cardState[i] = 1;
				matchFlag[i] = 1;
				faceUp[i] = 0;
				targetX[i] = POS_NONE;
				targetY[i] = POS_NONE;
				currentX[i] = POS_NONE;
				currentY[i] = POS_NONE;
				animOrder[i] = POS_NONE;
			}

			for (i = 0; i < 2; i++) {
				selected[i] = POS_NONE;
				selectedType[i] = POS_NONE;
				hintPair[i] = POS_NONE;
			}

			timeLimitSec = Levels.timeLimits[level];

			// The per-card arrays above were sized from Levels.cardTotals[level], so this count
			// must not exceed that size.
			cardTotal = Levels.cardTotals[level];
			posCol = new byte[cardTotal];
			posRow = new byte[cardTotal];

			// The tutorial fills a 3 x 2 grid row by row; if cardTotal is smaller, setting row and
			// col past their bounds ends both loops after the last card.
			if (level == 0) {
				gridCols = 3;
				gridRows = 2;

				int posI = 0;

				for (int row = 0; row < gridRows; row++) {
					for (int col = 0; col < gridCols; col++) {
						posCol[posI] = (byte) col;
						posRow[posI] = (byte) row;

						if (posI + 1 < cardTotal) {
							posI++;
						} else {
							row = gridRows;
							col = gridCols;
						}
					}
				}
			} else {
				gridCols = 8;
				gridRows = 7;

				// Other levels drop cards into random cells of an 8 x 7 grid. From a random start
				// the probe moves on and wraps until it finds a free cell, so cardTotal must not
				// exceed 56. Cell 19, for example, becomes row 19 / 8 = 2 and column 19 - 16 = 3.
				int[] posSlots = new int[gridCols * gridRows];

				for (i = 0; i < posSlots.length; i++) {
					posSlots[i] = POS_NONE;
				}

				// place each card in a random free grid slot
				for (i = 0; i < cardTotal; i++) {
					int a;
					for (a = RandomUtil.nextIndex(posSlots.length); posSlots[a] != POS_NONE; a = (a + 1)
							% posSlots.length) {
					}
					posSlots[a] = 1;

					posRow[i] = (byte) (a / gridCols);
					posCol[i] = (byte) (a - (posRow[i] * gridCols));
				}
			}
			loadBestScore();
			computeCellSize();
			initScoreTexts();
			initButtons();
			initMultiplierText();
			computeRowRange();
			layoutBoard();
			layoutPlayer();

			if (level == 0) {
				initTutorialMessage();
				phase = 0;
				animDelay = INTRO_GAP;
				bubbleShown = true;
			} else {
				bubbleShown = false;
			}

			// Hint charges by level band; a level outside 0 to 49 keeps the field's current value.
			if (level >= 0 && level <= 9) {
				multiplier = 1;
			} else if (level >= 10 && level <= 28) {
				multiplier = 2;
			} else if (level >= 29 && level <= 49) {
				multiplier = 3;
			}
			showMultiplier();

			outOfTime = false;
			handlingTouch = false;
			textBusy = false;
			pairBusy = false;
			mismatchPending = false;
			gameOver = false;

			endDelay = 0;

			clearWarning();
			clearMessage();
			resetHint();

			// The countdown starts at the full limit, for example 90 s gives 90000 ms.
			timeLeftMs = timeLimitSec * 1000;
			score = 0;
			pairCount = 0;
			showScore();
			resultPhase = 0;
			levelScore = 0;
			resultScoreValue = 0;
			clearSelection();

			for (i = 0; i < cardTotal; i++) {
				cardState[i] = 1;
				pairHistory[i] = POS_NONE;
				matchFlag[i] = 1;
			}

			matchedCount = 0;
			clearFaces();

			byte[] available = new byte[cardTotal];
			for (i = 0; i < cardTotal; i++) {
				cardFace[i] = POS_NONE;
				available[i] = POS_NONE;
			}

			int pos = 0;
			int i2;
			int[] usedFaces = new int[cardTotal];
			// typeCounts gives per type 0 to 6 how many faces (types 0 to 4) or cards (types 5 and
			// 6) to deal, and copiesPerType how often each face of types 0 to 4 is dealt. Entries
			// are written to tempAllocation from index 0, and each of its cardTotal entries
			// becomes a card face below.
			byte[] allocation = Levels.typeCounts(level);
			byte[] perFace = Levels.copiesPerType(level);
			int[] tempAllocation = new int[cardTotal];
			int z = 0;

			// pick distinct faces for each card type, each face dealt several times
			for (i2 = 0; i2 < 5; i2++) {
				// For card types 0-4, allocation[i2] distinct faces are drawn from the type's face
				// range, and each is dealt perFace[i2] times. usedFaces holds every face used so far,
				// so no face repeats across types. A type asking for more faces than its range
				// holds (9, 9, 9, 4, 3) would loop forever.
				if (allocation[i2] > 0) {
					// For example, 2 faces of type 0 dealt twice each draw two distinct faces from
					// 0 to 8 and write four entries.
					for (int j = 0; j < allocation[i2]; j++) {
						int face = 0;

						switch (i2) {
						case 0:
							do {
								face = RandomUtil.nextIndex(9);
							} while (containsValue(face, usedFaces, pos));
							break;
						case 1:
							do {
								face = RandomUtil.nextIndex(9) + 16;
							} while (containsValue(face, usedFaces, pos));
							break;
						case 2:
							do {
								face = RandomUtil.nextIndex(9) + 25;
							} while (containsValue(face, usedFaces, pos));
							break;
						case 3:
							do {
								face = RandomUtil.nextIndex(4) + 9;
							} while (containsValue(face, usedFaces, pos));
							break;
						case 4:
							do {
								face = RandomUtil.nextIndex(3) + 13;
							} while (containsValue(face, usedFaces, pos));
							break;
						}

						for (int k = 0; k < perFace[i2]; k++) {
							usedFaces[pos] = face;
							pos++;

							tempAllocation[z] = face;
							z++;
						}
					}
				}
			}

			// Types 5 and 6 get consecutive ids from 38 and from 34, each dealt once; they pair by
			// type, not by face.
			for (i2 = 5; i2 < 7; i2++) {
				if (allocation[i2] > 0) {
					for (int j = 0; j < allocation[i2]; j++) {
						switch (i2) {
						case 5:
							tempAllocation[z] = j + 38;
							break;
						case 6:
							tempAllocation[z] = j + 34;
							break;
						}
						z++;
					}
				}
			}

			for (i2 = 0; i2 < cardTotal; i2++) {
				available[i2] = (byte) tempAllocation[i2];
				cardFace[i2] = POS_NONE;
			}

			// shuffle the dealt faces onto the cards
			int count = 0;

			// Each card index in turn takes a random unused entry, found by probing forward with
			// wrap; a taken entry becomes POS_NONE, which no face equals.
			for (i = 0; i < cardTotal; i++) {
				int a;
				for (a = RandomUtil.nextIndex(cardTotal); available[a] == POS_NONE; a = (a + 1)
						% cardTotal) {
				}
				cardFace[count] = available[a];
				count++;
				available[a] = POS_NONE;
			}

			// Combo and bonus counters start at zero for the new board.
			bonusCount = 0;
			comboCount = 0;
			bonusTimes = 0;
			comboTimer = 0;
			comboActive = false;

			showScore();
			updateTimerText();
			initMessageText();
			layoutIntroMessage();

			for (i = 0; i < effects.length; i++) {
				effects[i] = new SlidingSprites();
			}

			if (bubbleShown) {
				showTip();
			}

			startReveal();
		}

		loading = false;
	}

	/**
	 * Sets the trims that turn the card sprite into a grid cell: a fifteenth of its height on each
	 * axis, plus an eleventh at the bottom for sprites taller than 31 px. A 45 px high card gets
	 * 3, 3 and 4, so its cell is 38 px high.
	 */
	private void computeCellSize() {
		boardPadY = cardSprite.getHeight() / 15;
		boardPadX = boardPadY;
		boardPadBottom = 0;

		if (cardSprite.getHeight() > 31) {
			boardPadBottom = cardSprite.getHeight() / 11;
		}
	}

	/**
	 * Restarts the deal animation: cards still on the board start at the bottom right corner of
	 * the screen and are listed in animOrder, while removed cards sit at their targets. Only one
	 * card moves at first, and update releases the rest. The locals shadow the target fields, so
	 * the field arrays are reached through this.
	 */
	private void startReveal() {
		int targetX = GameCanvas.width;
		int targetY = GameCanvas.height;

		currentX = new int[cardTotal];
		currentY = new int[cardTotal];
		animOrder = new int[cardTotal];

		for (int i = 0; i < cardTotal; i++) {
			currentX[i] = POS_NONE;
			currentY[i] = POS_NONE;
			animOrder[i] = POS_NONE;
		}

		pendingCount = 0;

		// cards still on the board fly in from the bottom right corner
		for (int i = 0; i < cardTotal; i++) {
			if (cardState[i] != POS_NONE) {
				currentX[i] = targetX;
				currentY[i] = targetY;
				animOrder[pendingCount] = i;
				pendingCount++;
			} else {
				currentX[i] = this.targetX[i];
				currentY[i] = this.targetY[i];
			}
		}

		animLimit = 1;
		animTicks = 0;

		revealing = true;
	}

	/**
	 * Jumps every moving card to its target and starts the clock, as update does when the reveal
	 * ends by itself.
	 */
	private void finishReveal() {
		for (int i = 0; i < pendingCount; i++) {
			currentX[animOrder[i]] = targetX[animOrder[i]];
			currentY[animOrder[i]] = targetY[animOrder[i]];
		}

		lastTickMs = System.currentTimeMillis();

		revealing = false;
	}

	/**
	 * Opens the bubble with popUp, used for the combo message and the time warning; showTip uses
	 * slideIn for tutorial and end messages.
	 */
	private void showMessage() {
		bubbleShown = true;

		bubble.popUp();
	}

	private void showTip() {
		bubbleShown = true;

		bubble.slideIn();
	}

	/**
	 * Closes the bubble only if it is open or opening; bubbleShown drops at once, and lastTickMs
	 * is reset so the time the bubble stood is not charged to the clock.
	 */
	private void dismissBubble() {
		if (bubble.visible && (bubble.opened || bubble.opening)) {
			bubbleShown = false;
			bubble.close();
			lastTickMs = System.currentTimeMillis();
		}
	}

	/**
	 * Stops the sound; saves and leaves a running game, or pauses the result screen.
	 */
	public final void pause() {
		GameCanvas.sound.stopAll();
		switch (state) {
		case GAME_STATE:
			// Leaving the board saves it, so the game comes back through init.
			quitToMenu();
			break;
		case STATS_STATE:
			paused = true;
			break;
		}
	}

	/**
	 * Unpauses and restarts the music of the active state.
	 */
	public final void resume() {
		paused = false;

		if (!canvas.isBusy()) {
			GameCanvas.sound.stopAll();
			switch (state) {
			case GAME_STATE:
				if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
					backDelay = 20;
				}
				break;
			case STATS_STATE:
				if (!GameCanvas.sound.play(Keys.RESULT_MUSIC, -1)) {
					backDelay = 20;
				}
				break;
			}
		}
	}

	/**
	 * Puts the cursor at the screen centre, lower in the tutorial, and sets its draw offsets so
	 * the hotspot lies two thirds across and a fifth down the sprite, 20 and 6 px for a 30 x 30
	 * cursor.
	 */
	private void layoutPlayer() {
		if (level == 0) {
			playerX = GameCanvas.width >> 1;
			playerY = (GameCanvas.height >> 1)
					+ (GameCanvas.height >> 4)
					+ (cardSprite.getHeight() >> 2);
		} else {
			playerX = GameCanvas.width >> 1;
			playerY = GameCanvas.height >> 1;
		}

		playerMaxX = cursorSprite.getWidth() - (cursorSprite.getWidth() / 3);
		playerOffsetY = cursorSprite.getHeight() / 5;

		playerFrame = 0;
	}

	/**
	 * Advances the combo window and the countdown by the wall-clock time since lastTickMs. The
	 * combo step reads lastTickMs before the countdown step refreshes it, so both see the same
	 * interval. Running out only sets outOfTime, which later decides whether the result is
	 * doubled; this method does not end the game.
	 */
	private void tickTimer() {
		if (comboActive) {
			if (comboTimer < COMBO_TIME_LIMIT) {
				comboTimer += System.currentTimeMillis() - lastTickMs;
			} else {
				comboActive = false;
				comboTimer = 0;
				comboCount = 0;
			}
		}

		if (timeLeftMs > 0) {
			timeLeftMs -= System.currentTimeMillis() - lastTickMs;
			lastTickMs = System.currentTimeMillis();
			updateTimerText();

			if (timeLeftMs <= 0) {
				outOfTime = true;
			}
		} else {
			// At zero the clock stops, but lastTickMs keeps following the time so no interval
			// piles up.
			lastTickMs = System.currentTimeMillis();
		}
	}

	/**
	 * Spawns 40 particles at one point, ten per quadrant: the x and y speeds come from the spread
	 * ranges, with signs fixed for each group of ten. Lifetime is 5 plus a random part, and size
	 * is minSize plus a random part drawn from sizeRange.
	 */
	private static void spawnParticles(int centerX, int centerY, int spreadX,
			int spreadY, int extraPadX, int extraPadY, int minSize, int sizeRange,
			int color, int maxLife) {
		int p = 0;

		// 40 particles, a quarter thrown into each quadrant
		while (p < 40) {
			int lifetime = 5 + RandomUtil.nextIndex(25);
			int size = minSize + RandomUtil.nextIndex(sizeRange);
			int vx;
			int vy;

			if (p < 10) {
				vx = RandomUtil.nextIndex(spreadX);
				vy = RandomUtil.nextIndex(spreadY);
			} else if (p < 20) {
				vx = -RandomUtil.nextIndex(spreadX);
				vy = RandomUtil.nextIndex(spreadY);
			} else if (p < 30) {
				vx = -RandomUtil.nextIndex(spreadX);
				vy = -RandomUtil.nextIndex(spreadY);
			} else {
				vx = RandomUtil.nextIndex(spreadX);
				vy = -RandomUtil.nextIndex(spreadY);
			}

			particles.spawn(centerX, centerY, vx, vy, 0, size, color, lifetime);
			p++;
		}
	}

	private void showRegularEffect() {
		int rows = GameCanvas.height / 160;
		if (rows < 1) {
			rows = 1;
		}
		int cols = GameCanvas.height / 106;
		if (cols < 1) {
			cols = 1;
		}

		spawnParticles(GameCanvas.width >> 1, line4Region.getCenterY(),
				40, 40, 5, 25, rows, cols, Config.RESULT_PARTICLE_COLOR, 40);
	}

	private void showNewBestEffect() {
		int rows = GameCanvas.height / 160;
		if (rows < 1) {
			rows = 1;
		}
		int cols = GameCanvas.height / 106;
		if (cols < 1) {
			cols = 1;
		}

		spawnParticles(GameCanvas.width >> 1, line5Region.getCenterY(),
				40, 40, 5, 25, rows, cols, Config.RESULT_PARTICLE_COLOR, 40);
	}

	/**
	 * Counts down the combo message and closes it when the count is spent.
	 */
	private void tickMessage() {
		if (messageDelay > 0) {
			messageDelay--;
			return;
		}
		dismissBubble();
		dialogOpen = false;
	}

	/**
	 * Drops the combo message state without touching the bubble.
	 */
	private void clearMessage() {
		dialogOpen = false;
		messageDelay = 0;
	}

	/**
	 * Counts down the time warning and closes it when the count is spent.
	 */
	private void tickWarning() {
		if (warningDelay > 0) {
			warningDelay--;
			return;
		}
		dismissBubble();
		warningShown = false;
	}

	/**
	 * Drops the warning state without touching the bubble.
	 */
	private void clearWarning() {
		warningShown = false;
		warningDelay = 0;
	}

	/**
	 * True when value is among the first length entries; dealing passes pos, so only faces already
	 * dealt are checked.
	 */
	private static boolean containsValue(int value, int[] values, int length) {
		for (int i = 0; i < length; i++) {
			if (values[i] == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks the first card on the board whose cell holds the point, its borders excluded. A hinted
	 * card loses its hint mark, and the hint ends once both marks are gone. With no pick yet the
	 * card becomes the first pick; any other card becomes the second and starts the flip delay,
	 * while picking the first card again does nothing.
	 */
	private void selectCardAt(int x, int y) {
		handlingTouch = true;

		int hit = POS_NONE;

		for (int k = 0; k < cardTotal; k++) {
			if (cardState[k] != POS_NONE
					&& x > targetX[k]
					&& x < targetX[k] + (cardSprite.getWidth() - boardPadX)
					&& y > targetY[k]
					&& y < targetY[k] + (cardSprite.getHeight() - boardPadY - boardPadBottom)) {
				hit = k;
				k = cardTotal;
			}
		}

		if (hit != POS_NONE) {
			playerFrame = 1;

			if (hit == hintPair[0]) {
				hintPair[0] = POS_NONE;
			}

			if (hit == hintPair[1]) {
				hintPair[1] = POS_NONE;
			}

			if (hintPair[0] == POS_NONE && hintPair[1] == POS_NONE && hintActive) {
				hintActive = false;
			}

			byte category = cardCategory(hit);

			if (selected[0] == POS_NONE) {
				selected[0] = hit;
				selectedType[0] = category;
				faceUp[selected[0]] = 1;
			} else if (hit != selected[0]) {
				selected[1] = hit;
				selectedType[1] = category;
				faceUp[selected[1]] = 1;

				flipDelay = INCORRECT_DELAY;
				mismatchPending = true;
			}
		}

		handlingTouch = false;
	}

	/**
	 * The ranges match those dealt in init; a face outside them counts as type 6, and only types 5
	 * and 6 pair by type rather than by face.
	 */
	private byte cardCategory(int index) {
		if (cardFace[index] >= 0 && cardFace[index] <= 8) {
			return 0;
		} else if (cardFace[index] >= 16 && cardFace[index] <= 24) {
			return 1;
		} else if (cardFace[index] >= 25 && cardFace[index] <= 33) {
			return 2;
		} else if (cardFace[index] >= 9 && cardFace[index] <= 12) {
			return 3;
		} else if (cardFace[index] >= 13 && cardFace[index] <= 15) {
			return 4;
		} else if (cardFace[index] >= 38 && cardFace[index] <= 41) {
			return 5;
		} else if (cardFace[index] >= 34 && cardFace[index] <= 37) {
			return 6;
		}
		return 6;
	}

	/**
	 * Starts from card 0, so at least one card is needed.
	 */
	private void computeRowRange() {
		minRow = posRow[0];
		maxRow = posRow[0];

		for (int i = 1; i < cardTotal; i++) {
			if (posRow[i] > maxRow) {
				maxRow = posRow[i];
			}
			if (posRow[i] < minRow) {
				minRow = posRow[i];
			}
		}
	}

	/**
	 * Centres the grid: cells are the trimmed sprite size, with a gap of a sixth of the cell width
	 * across and an eighth (landscape) or sixth (portrait) of the cell height down. A 40 x 45
	 * sprite trimmed by 3, 3 and 4 gives a 37 x 38 cell with 6 px gaps, so 8 columns need 8 * 37 +
	 * 7 * 6 = 338 px, which leaves x 11 on a 360 px screen. The tutorial grid is shifted down by
	 * one cell height, other grids by a quarter gap.
	 */
	private void layoutBoard() {
		int divisorY = GameCanvas.width > GameCanvas.height ? 8 : 6;

		int stepX = (cardSprite.getWidth() - boardPadX) / 6;
		int stepY = (cardSprite.getHeight() - boardPadY - boardPadBottom) / divisorY;

		boardX = (GameCanvas.width - ((gridCols * (cardSprite.getWidth() - boardPadX)) + ((gridCols - 1) * stepX))) >> 1;

		if (level == 0) {
			boardY = ((GameCanvas.height - ((gridRows * (cardSprite.getHeight() - boardPadY - boardPadBottom)) + ((gridRows - 1) * stepY))) >> 1)
					+ (cardSprite.getHeight() - boardPadY - boardPadBottom);
		} else {
			boardY = ((GameCanvas.height - ((gridRows * (cardSprite.getHeight() - boardPadY - boardPadBottom)) + ((gridRows - 1) * stepY))) >> 1)
					+ (stepY >> 2);
		}

		for (int i = 0; i < cardTotal; i++) {
			targetX[i] = POS_NONE;
			targetY[i] = POS_NONE;
		}

		for (int i = 0; i < cardTotal; i++) {
			targetX[i] = boardX
					+ posCol[i] * ((cardSprite.getWidth() - boardPadX) + stepX);
			targetY[i] = boardY
					+ posRow[i] * ((cardSprite.getHeight() - boardPadY - boardPadBottom) + stepY);
		}
	}

	/**
	 * Turns picked cards face down and empties both slots.
	 */
	private void clearSelection() {
		for (int i = 0; i < 2; i++) {
			if (selected[i] != POS_NONE) {
				faceUp[selected[i]] = 0;
				selected[i] = POS_NONE;
				selectedType[i] = POS_NONE;
			}
		}
	}

	/**
	 * Records the picked pair in pairHistory, removes both cards and plays their slide. On level 0
	 * the second and fourth removed card each move the tutorial on. Elsewhere the first match
	 * opens a combo, and a third match while tickTimer keeps the window open (comboTimer below
	 * 10000 ms) completes it, shows the combo message and bursts particles. The slide takes the
	 * first idle effect slot, and if all three are busy no slide starts.
	 */
	private void matchPair() {
		pairBusy = true;

		pairCount++;
		pairHistory[matchedCount] = selected[0];
		pairHistory[matchedCount + 1] = selected[1];
		matchedCount += 2;

		if (level == 0 && (matchedCount == 2 || matchedCount == 4)) {
			nextPhase();
		}

		if (level > 0) {
			// three quick matches in a row give a combo bonus
			if (!comboActive) {
				comboTimer = 0;
				comboCount = 1;
				comboActive = true;
			} else {
				comboCount++;
				if (comboCount == 3) {
					comboActive = false;
					comboTimer = 0;
					comboCount = 0;
					bonusTimes++;

					messageDelay = 20;
					dialogOpen = true;

					layoutIntroMessage();
					showMessage();

					int rows = GameCanvas.height / 160;
					if (rows < 1) {
						rows = 1;
					}
					int cols = GameCanvas.height / 160;
					if (cols < 1) {
						cols = 1;
					}
					spawnParticles(GameCanvas.width >> 1, bubble.getCenterY(),
							30, 30, 5, 25, rows, cols, Config.COMBO_PARTICLE_COLOR, 40);
				}
			}
		}

		for (int i = 0; i < effects.length; i++) {
			if (!effects[i].active) {
				// The card further left is passed first to the effect.
				if (targetX[selected[0]] <= targetX[selected[1]]) {
					effects[i].start(cardFace[selected[0]],
							cardFace[selected[1]], faceUp[selected[0]],
							faceUp[selected[1]], targetX[selected[0]],
							targetX[selected[1]], targetY[selected[0]],
							targetY[selected[1]], flashDuration);
				} else {
					effects[i].start(cardFace[selected[1]],
							cardFace[selected[0]], faceUp[selected[1]],
							faceUp[selected[0]], targetX[selected[1]],
							targetX[selected[0]], targetY[selected[1]],
							targetY[selected[0]], flashDuration);
				}
				break;
			}
		}

		cardState[selected[0]] = POS_NONE;
		cardState[selected[1]] = POS_NONE;
		clearSelection();
		pairBusy = false;
	}

	/**
	 * True only when neither card has been part of an earlier judged pair.
	 */
	private boolean bothAvailable(int first, int second) {
		if (matchFlag[first] == 1 && matchFlag[second] == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Marks both cards as seen in a judged pair, whether the pair matched or not.
	 */
	private void markRemoved(int first, int second) {
		matchFlag[first] = POS_NONE;
		matchFlag[second] = POS_NONE;
	}

	/**
	 * The score never drops below zero.
	 */
	private void addScore(int delta) {
		score += delta;
		if (score < 0) {
			score = 0;
		}
		showScore();
	}

	/**
	 * The first call arms a 5-tick wait, and the sixth call switches to the result screen and its
	 * music.
	 */
	private void goToResults() {
		if (introDelay < 0) {
			introDelay = 5;
		}
		if (introDelay > 0) {
			introDelay--;
			return;
		}

		particles.clear();
		state = STATS_STATE;

		if (!canvas.isBusy()) {
			GameCanvas.sound.stopAll();
			GameCanvas.sound.play(Keys.RESULT_MUSIC, -1);
		}
	}

	/**
	 * After the end delay the end bubble is closed; update then waits for it to hide fully.
	 */
	private void tickEndDelay() {
		if (endDelay > 0) {
			endDelay--;
			return;
		}
		dismissBubble();
	}

	/**
	 * Once every card is removed, ends the game: it drops any message or warning, opens the end
	 * bubble with a particle burst, rebuilds buttons and result layout and saves, so a game left
	 * now resumes on its way to the results.
	 */
	private void checkWin() {
		if (matchedCount == cardTotal) {
			gameOver = true;
			endDelay = 240;
			clearWarning();
			clearMessage();

			layoutIntroMessage();
			showTip();

			int rows = GameCanvas.height / 106;
			if (rows < 1) {
				rows = 1;
			}
			int cols = GameCanvas.height / 160;
			if (cols < 1) {
				cols = 1;
			}
			spawnParticles(GameCanvas.width >> 1, bubble.getCenterY(),
					50, 50, 5, 25, rows, cols, Config.COMBO_PARTICLE_COLOR, 40);

			loadBestScore();
			initButtons();
			initResultLayout();
			saveGame();
			resultAnimating = false;
			scoreDelay = 40;
		}
	}

	/**
	 * Turns every card face down, picks included.
	 */
	private void clearFaces() {
		for (int i = 0; i < cardTotal; i++) {
			faceUp[i] = 0;
		}
	}

	private void useHint() {
		// A pair still face up is judged first, as a tap on the hint button during the flip
		// delay judges it.
		if (mismatchPending) {
			resolveSelection();
		}
		// A hint needs a charge, no hint already shown and a card left on the board.
		if (!hintActive && multiplier > 0 && matchedCount < cardTotal) {
			// A card on the board exists, since fewer than cardTotal cards are removed; the probe
			// wraps until it finds one.
			int sourceIndex = RandomUtil.nextIndex(cardTotal);

			while (cardState[sourceIndex] == POS_NONE) {
				sourceIndex = (sourceIndex + 1) % cardTotal;
			}

			boolean found = false;

			// look for a card that pairs with the random one
			for (int i2 = cardTotal - 1; i2 >= 0; i2--) {
				// && binds tighter than ||, so a partner is another card on the board with the
				// same face in types 0 to 4, or of the same type in 5 and 6; the scan runs down
				// from the last index.
				if (cardState[i2] != POS_NONE
						&& sourceIndex != i2
						&& (cardCategory(sourceIndex) == 0
								&& cardCategory(i2) == 0 && cardFace[sourceIndex] == cardFace[i2]
								|| cardCategory(sourceIndex) == 1
								&& cardCategory(i2) == 1 && cardFace[sourceIndex] == cardFace[i2]
								|| cardCategory(sourceIndex) == 2
								&& cardCategory(i2) == 2 && cardFace[sourceIndex] == cardFace[i2]
								|| cardCategory(sourceIndex) == 3
								&& cardCategory(i2) == 3 && cardFace[sourceIndex] == cardFace[i2]
								|| cardCategory(sourceIndex) == 4
								&& cardCategory(i2) == 4 && cardFace[sourceIndex] == cardFace[i2]
								|| cardCategory(sourceIndex) == 6
								&& cardCategory(i2) == 6 || cardCategory(sourceIndex) == 5
								&& cardCategory(i2) == 5)) {

					// Cards of the pair that are already picked are not marked, and picks outside
					// the pair are turned back down.
					if (sourceIndex != selected[0] && sourceIndex != selected[1]) {
						hintPair[0] = sourceIndex;
					}

					if (i2 != selected[0] && i2 != selected[1]) {
						hintPair[1] = i2;
					}

					for (int i3 = 0; i3 < 2; i3++) {
						if (sourceIndex != selected[i3]
								&& i2 != selected[i3]
								&& selected[i3] != POS_NONE) {
							faceUp[selected[i3]] = 0;
							selected[i3] = POS_NONE;
						}
					}

					found = true;
					break;
				}
			}

			if (found) {
				hintActive = true;
			}

			// A charge is spent even when no partner turns up.
			multiplier--;
			showMultiplier();
		}
	}

	/**
	 * Places the hint count just right of the hint button, a quarter of the screen wide and
	 * centred in the height of the button row.
	 */
	private void initMultiplierText() {
		int x = menuX1 + buttonSprite.getWidth();

		int y = GameCanvas.height
				- buttonSprite.getHeight()
				+ ((buttonSprite.getHeight() - smallFont.getHeight()) >> 1);

		int textWidth = (GameCanvas.width >> 2);
		int height = smallFont.getHeight();

		multiplierRegion = new Rect(x, y, textWidth, height);

		multiplierText = new TextBox(smallFont);
	}

	/**
	 * Shows the remaining hints as " X n"; textBusy holds input off while the text is laid out.
	 */
	private void showMultiplier() {
		textBusy = true;

		multiplierText.setText(" X " + multiplier, multiplierRegion.width);

		textBusy = false;
	}

	/**
	 * Clears both hint marks and ends the hint.
	 */
	private void resetHint() {
		hintPair[0] = POS_NONE;
		hintPair[1] = POS_NONE;
		hintActive = false;
	}

	/**
	 * Score starts at a thirtieth of the width and time at 1/2 + 1/8 + 1/16 of it, so 8 and 165 on
	 * a 240 px screen. Subtraction binds before the shift, so y centres the font in the header
	 * strip.
	 */
	private void initScoreTexts() {
		int textX = GameCanvas.width / 30;
		int timeTextX = (GameCanvas.width >> 1)
				+ (GameCanvas.width >> 3)
				+ (GameCanvas.width >> 4);

		int y = groundImage.getHeight() - font.getHeight() >> 1;
		int textWidth = (GameCanvas.width >> 1);
		int height = font.getHeight();

		scoreRegion = new Rect(textX, y, textWidth, height);
		timeRegion = new Rect(timeTextX, y, textWidth, height);

		scoreText = new TextBox(font);
		timeText = new TextBox(font);
	}

	/**
	 * textBusy holds input off while the score text is laid out.
	 */
	private void showScore() {
		textBusy = true;

		scoreText.setText("\u00a4 " + score, scoreRegion.width);

		textBusy = false;
	}

	private void initMessageText() {
		messageText = new TextBox(smallFont);
	}

	/**
	 * Sets the bubble text and places bubble and text. On level 0 with fewer than 6 cards removed
	 * it shows the tutorial text for the current step. Otherwise the text is chosen by what is
	 * shown: one of ten random end texts after a win, one of three combo texts, the warning text,
	 * a closing tutorial text, or a blank.
	 */
	private void layoutIntroMessage() {
		textBusy = true;

		if (level == 0 && matchedCount < 6) {
			showTutorialText();
		} else {
			int padX = (GameCanvas.width >> 4);
			int width = (GameCanvas.width - (padX << 1));
			int height = (smallFont.getHeight() << 3);

			int y = (GameCanvas.height - height) >> 1;

			messageRegion = new Rect(padX, y, width, height);

			if (gameOver) {
				switch (RandomUtil.nextIndex(10)) {
				case 0:
					messageText.setText(Resources.texts[0].get(91), messageRegion.width);
					break;
				case 1:
					messageText.setText(Resources.texts[0].get(92), messageRegion.width);
					break;
				case 2:
					messageText.setText(Resources.texts[0].get(93), messageRegion.width);
					break;
				case 3:
					messageText.setText(Resources.texts[0].get(94), messageRegion.width);
					break;
				case 4:
					messageText.setText(Resources.texts[0].get(95), messageRegion.width);
					break;
				case 5:
					messageText.setText(Resources.texts[0].get(96), messageRegion.width);
					break;
				case 6:
					messageText.setText(Resources.texts[0].get(97), messageRegion.width);
					break;
				case 7:
					messageText.setText(Resources.texts[0].get(98), messageRegion.width);
					break;
				case 8:
					messageText.setText(Resources.texts[0].get(99), messageRegion.width);
					break;
				default:
					messageText.setText(Resources.texts[0].get(100), messageRegion.width);
					break;
				}
			} else if (dialogOpen) {
				switch (RandomUtil.nextIndex(3)) {
				case 0:
					messageText.setText(Resources.texts[0].get(88), messageRegion.width);
					break;
				case 1:
					messageText.setText(Resources.texts[0].get(89), messageRegion.width);
					break;
				default:
					messageText.setText(Resources.texts[0].get(90), messageRegion.width);
					break;
				}
			} else if (warningShown) {
				messageText.setText(Resources.texts[0].get(101), messageRegion.width);
			} else if (level == 0) {
				messageText.setText("\n" + Resources.texts[0].get(147) + "\n", messageRegion.width);
			} else {
				messageText.setText(" ", messageRegion.width);
			}

			// The bubble size is derived from the number of wrapped lines.
			int lines = (messageText.getHeight() / smallFont.getHeight());

			int x;
			int y2;

			// After a win the bubble is two lines high and centred, with the text centred on
			// screen; a combo message gets a two-line bubble just below the header; any other
			// bubble hugs the header and is one line taller than its text.
			if (gameOver) {
				x = (GameCanvas.width - (GameCanvas.width >> 2));
				height = (smallFont.getHeight() << 1);

				y = (GameCanvas.height - height) >> 1;
				bubble.setBounds(x, height, y);

				height = (lines * smallFont.getHeight());

				y2 = (GameCanvas.height - height) >> 1;
				messageRegion = new Rect(padX, y2, width, height);
			} else if (dialogOpen) {
				x = (GameCanvas.width - (GameCanvas.width >> 2));
				height = (smallFont.getHeight() << 1);

				y2 = groundImage.getHeight() + (smallFont.getHeight() >> 2);
				bubble.setBounds(x, height, y2);

				x = (bubble.getX() + (GameCanvas.width >> 6));
				y = (bubble.getY() + (smallFont.getHeight() >> 1));
				width = (bubble.getWidth() - (GameCanvas.width >> 5));
				height = (bubble.getHeight() - smallFont.getHeight());

				messageRegion = new Rect(x, y, width, height);
			} else {
				x = (GameCanvas.width - (GameCanvas.width >> 6));
				y2 = groundImage.getHeight() + (smallFont.getHeight() >> 3);

				height = ((lines * smallFont.getHeight()) + (smallFont.getHeight()));
				bubble.setBounds(x, height, y2);

				x = (bubble.getX() + (GameCanvas.width >> 6));
				y = (bubble.getY() + (smallFont.getHeight() >> 1));
				width = (bubble.getWidth() - (GameCanvas.width >> 5));
				height = (bubble.getHeight() - smallFont.getHeight());

				messageRegion = new Rect(x, y, width, height);
			}
		}
		textBusy = false;
	}

	/**
	 * Builds the tutorial bubble, five and a half lines high just below the header, with its text
	 * region inset from the bubble, and fills it with the text of the current step.
	 */
	private void initTutorialMessage() {
		int x = (GameCanvas.width - (GameCanvas.width >> 6));
		int height = ((smallFont.getHeight() << 2) + (smallFont.getHeight())) + (smallFont.getHeight() >> 1);
		int y = groundImage.getHeight() + (smallFont.getHeight() >> 3);
		bubble.setBounds(x, height, y);

		x = (bubble.getX() + (GameCanvas.width >> 6));
		y = (bubble.getY() + (smallFont.getHeight() >> 3));
		int width = (bubble.getWidth() - (GameCanvas.width >> 5));
		height = (bubble.getHeight() - (smallFont.getHeight() >> 2));

		messageRegion = new Rect(x, y, width, height);
		messageText = new TextBox(smallFont);

		showTutorialText();
	}

	/**
	 * One text per tutorial step; steps past 3 share one text.
	 */
	private void showTutorialText() {
		textBusy = true;

		switch (phase) {
		case 0:
			messageText.setText(Resources.texts[0].get(46), messageRegion.width);
			break;
		case 1:
			messageText.setText(Resources.texts[0].get(147), messageRegion.width);
			break;
		case 2:
			messageText.setText(Resources.texts[0].get(149), messageRegion.width);
			break;
		case 3:
			messageText.setText(Resources.texts[0].get(150), messageRegion.width);
			break;
		default:
			messageText.setText(Resources.texts[0].get(47), messageRegion.width);
			break;
		}

		textBusy = false;
	}

	/**
	 * When the step countdown runs out, steps 0, 2 and 4 close their bubble and steps 1 and 3 move
	 * to the next step.
	 */
	private void tickTutorial() {
		if (animDelay > 0) {
			animDelay--;
			return;
		}

		switch (phase) {
		case 0:
		case 2:
		case 4:
			dismissBubble();
			break;
		case 1:
		case 3:
			nextPhase();
			break;
		}
	}

	/**
	 * Moves the tutorial on and lays out the new step's text. Steps 1 and 3 open a new tip; steps
	 * 2 and 4 reuse the bubble still open, which closes after INTRO_GAP ticks or at the next fire.
	 * For example, the first match goes from step 0 to step 1 with a tip, and a press then changes
	 * the text to step 2.
	 */
	private void nextPhase() {
		animDelay = INTRO_GAP;

		phase++;

		layoutIntroMessage();

		switch (phase) {
		case 1:
		case 3:
			showTip();
			break;
		}
	}

	/**
	 * Formats the clock as minutes and two-digit seconds: 75400 ms gives "1:15". Integer division
	 * truncates toward zero, so a small negative remainder after running out shows "0:00".
	 */
	private void updateTimerText() {
		textBusy = true;

		// warn once when ten seconds are left
		if (timeLeftMs / 1000 == 10 && warningPending) {
			warningPending = false;

			warningDelay = 80;
			warningShown = true;
			layoutIntroMessage();
			showMessage();

			int rows = GameCanvas.height / 160;
			if (rows < 1) {
				rows = 1;
			}
			int cols = GameCanvas.height / 160;
			if (cols < 1) {
				cols = 1;
			}
			spawnParticles(GameCanvas.width >> 1, bubble.getCenterY(),
					30, 30, 5, 25, rows, cols, Config.COMBO_PARTICLE_COLOR, 40);
		}

		String minutes = "" + (timeLeftMs / 1000) / 60;
		String seconds = (timeLeftMs / 1000) % 60 >= 10 ? "" + (timeLeftMs / 1000) % 60
				: "0" + (timeLeftMs / 1000) % 60;

		timeText.setText("$ " + minutes + ":" + seconds, timeRegion.width);

		textBusy = false;
	}

	/**
	 * Spreads four buttons over the width with equal gaps: on a 240 px screen with 48 px buttons
	 * the gap is 16 and the left edges are 0, 64, 128 and 192. Each button gets a matching tap
	 * region in buttonRegions.
	 */
	private void initButtons() {
		int space = (GameCanvas.width - (4 * buttonSprite.getWidth())) / 3;

		menuX1 = space + buttonSprite.getWidth();
		menuX2 = ((space + buttonSprite.getWidth()) << 1);
		menuX3 = ((space + buttonSprite.getWidth()) << 1) + space
				+ buttonSprite.getWidth();
		menuY = GameCanvas.height - buttonSprite.getHeight();

		buttonRegions[0] = new Rect(0, menuY,
				buttonSprite.getWidth(),
				buttonSprite.getHeight());

		buttonRegions[1] = new Rect(menuX1, menuY,
				buttonSprite.getWidth(),
				buttonSprite.getHeight());

		buttonRegions[2] = new Rect(menuX2, menuY,
				buttonSprite.getWidth(),
				buttonSprite.getHeight());

		buttonRegions[3] = new Rect(menuX3, menuY,
				buttonSprite.getWidth(),
				buttonSprite.getHeight());
	}

	/**
	 * Copies the whole game state into a SaveData and writes it as the first entry of
	 * Storage.timeSave, replacing any older one, then saves record 5. The arrays are copied
	 * element by element into new ones, so later play does not change the saved copy.
	 */
	private void saveGame() {
		SaveData save = new SaveData();
		save.level = level;
		save.pairCount = pairCount;
		save.score = score;
		save.hintCount = multiplier;
		save.timeLeft = timeLeftMs;
		save.matchedCount = matchedCount;
		save.cardCount = cardTotal;
		save.state = state;
		save.comboBonuses = bonusTimes;
		save.bonusCount = bonusCount;
		save.timeLimit = timeLimitSec;
		save.resultPhase = resultPhase;
		save.resultTotal = levelScore;
		save.resultShown = resultScoreValue;
		save.gridCols = gridCols;
		save.gridRows = gridRows;
		save.cardFaces = new byte[cardTotal];
		save.cardCols = new byte[cardTotal];
		save.cardRows = new byte[cardTotal];
		save.matchOrder = new int[cardTotal];
		save.cardStates = new byte[cardTotal];
		save.firstTry = new byte[cardTotal];
		save.selected = new int[2];
		save.selectedTypes = new byte[2];
		save.hint = new int[2];

		for (int i = 0; i < cardTotal; i++) {
			save.cardFaces[i] = cardFace[i];
		}

		for (int i = 0; i < cardTotal; i++) {
			save.cardCols[i] = posCol[i];
		}

		for (int i = 0; i < cardTotal; i++) {
			save.cardRows[i] = posRow[i];
		}

		for (int i = 0; i < cardTotal; i++) {
			save.matchOrder[i] = pairHistory[i];
		}

		for (int i = 0; i < cardTotal; i++) {
			save.cardStates[i] = cardState[i];
		}

		for (int i = 0; i < cardTotal; i++) {
			save.firstTry[i] = matchFlag[i];
		}

		for (int i = 0; i < 2; i++) {
			save.selected[i] = selected[i];
		}

		for (int i = 0; i < 2; i++) {
			save.selectedTypes[i] = selectedType[i];
		}

		for (int i = 0; i < 2; i++) {
			save.hint[i] = hintPair[i];
		}

		save.timeOut = outOfTime;
		save.hintActive = hintActive;
		save.gameOver = gameOver;

		Storage.open(5);
		if (!Storage.records[5].exists()) {
			Storage.records[5].create();
		}

		SaveList list = Storage.timeSave;
		if (list.entries.size() > 0) {
			list.entries.setElementAt(save, 0);
		} else {
			list.entries.addElement(save);
		}

		Storage.records[5].save();
		Storage.close(5);

		System.out.println("GAME SAVED");
	}

	private void initResultLayout() {
		int unit = (GameCanvas.height - buttonSprite.getHeight()) / 21;
		int startY = unit << 1;
		int width = GameCanvas.width;
		int height = smallFont.getHeight();

		line1Region = new Rect(0, startY, width, height);

		startY += startY;
		line2Region = new Rect(0, startY, width, height);

		startY += (unit << 2);
		height = (smallFont.getHeight() << 1);
		line3Region = new Rect(0, startY, width, height);

		startY += (unit << 2);
		separatorY1 = startY;

		startY += unit;
		line4Region = new Rect(0, startY, width, height);

		startY += (unit << 2);
		separatorY2 = startY;

		startY += unit;
		line5Region = new Rect(0, startY, width, height);

		line1Text = new TextBox(smallFont);
		line2Text = new TextBox(smallFont);
		line3Text = new TextBox(smallFont);
		line4Text = new TextBox(smallFont);
		line5Text = new TextBox(smallFont);

		separatorInset = GameCanvas.width / 10;

		line1Content = " ";
		line2Content = " ";
		line3Content = " ";
		line4Content = " ";
		line5Content = " ";

		line1Text.setText(line1Content, line1Region.width);
		line2Text.setText(line2Content, line2Region.width);
		line3Text.setText(line3Content, line3Region.width);
		line4Text.setText(line4Content, line4Region.width);
		line5Text.setText(line5Content, line5Region.width);

		refreshResultText();
	}

	private void refreshResultText() {
		textBusy = true;

		line4Content = Resources.texts[0].get(29) + "\n" + resultScoreValue;

		line4Text.setText(line4Content, line4Region.width);

		switch (resultPhase) {
		case 0:
			line5Content = Resources.texts[0].get(30) + "\n" + bestScore;
			line5Text.setText(line5Content, line5Region.width);
			break;
		case 1:
			line1Content = Resources.texts[0].get(31) + " " + pairCount;
			line1Text.setText(line1Content, line1Region.width);
			break;
		case 2:
			line2Content = Resources.texts[0].get(32) + " " + score;
			line2Text.setText(line2Content, line2Region.width);
			break;
		case 3:
			line3Content = Resources.texts[0].get(36) + "\n+ " + (bonusTimes * COMBO_SCORE_BONUS);
			line3Text.setText(line3Content, line3Region.width);
			break;
		case 4:
			line3Content = Resources.texts[0].get(39) + "\n+ " + (bonusCount * COMBO_SCORE_BONUS);
			line3Text.setText(line3Content, line3Region.width);
			break;
		case 5:
			line3Content = Resources.texts[0].get(35);
			line3Text.setText(line3Content, line3Region.width);
			break;
		case 6:
			line3Content = " ";
			line3Text.setText(line3Content, line3Region.width);
			line5Content = Resources.texts[0].get(40);
			line5Text.setText(line5Content, line5Region.width);
			break;
		case 7:
			line3Content = " ";
			line3Text.setText(line3Content, line3Region.width);
			break;
		}

		textBusy = false;
	}

	/**
	 * A press during a count-up ends it at the final values. Otherwise it moves to the next step,
	 * or at step 7 stores a higher best score, calls unlockLevel for the next level below 49,
	 * resets the saved game and opens the menu for the next level.
	 */
	private void advanceResult() {
		if (resultAnimating) {
			// skip the count-up animation
			resultAnimating = false;

			switch (resultPhase) {
			case 2:
				score = levelScore;
			case 3:
			case 4:
			case 5:
				resultScoreValue = levelScore;
				break;
			}

			refreshResultText();
		} else if (resultPhase != 7) {
			nextResultStep();
		} else {
			if (levelScore > bestScore) {
				Storage.open(2);
				if (!Storage.records[2].exists()) {
					Storage.records[2].create();
				}

				Storage.timeData.setBestScore(level, levelScore);

				System.out.println("SAVED NEW BEST SCORE");

				Storage.records[2].save();
				Storage.close(2);
			}

			Storage.open(2);
			if (!Storage.records[2].exists()) {
				Storage.records[2].create();
			}

			if (level < 49) {
				Storage.timeData.unlockLevel(level + 1);

				System.out.println("UNLOCKED NEW LEVEL");
			}

			Storage.records[2].save();
			Storage.close(2);

			Storage.open(5);
			Storage.records[5].reset();
			Storage.close(5);

			System.out.println("SAVED GAME DELETED");

			canvas.setScreen(new GameMenu(canvas, 11, level + 1));
			canvas.repaint();
		}
		canvas.repaint();
	}

	/**
	 * Advances the tally. Step 0 moves the game score into levelScore, step 1 shows the pair
	 * count, and step 2 counts the score up. After that come the combo bonus, the first-sight
	 * bonus and a doubling if time remained, each only when it applies, and then step 6 for a new
	 * best or step 7. For example, 900 points, one combo, two first-sight pairs and time to spare
	 * give 900, 1000, 1200 and 2400.
	 */
	private void nextResultStep() {
		switch (resultPhase) {
		case 0:
			levelScore = score;
			score = 0;
			resultScoreValue = 0;

			resultPhase = 1;
			break;
		case 1:
			resultPhase = 2;
			resultAnimating = true;
			break;
		case 2:
			if (bonusTimes > 0) {
				resultPhase = 3;

				levelScore += bonusTimes * COMBO_SCORE_BONUS;

				resultAnimating = true;
			} else if (bonusCount > 0) {
				resultPhase = 4;

				levelScore += bonusCount * COMBO_SCORE_BONUS;

				resultAnimating = true;
			} else if (!outOfTime) {
				resultPhase = 5;

				levelScore = (levelScore << 1);

				resultAnimating = true;
			} else if (levelScore > bestScore) {
				resultPhase = 6;
				showNewBestEffect();
			} else {
				resultPhase = 7;
				showRegularEffect();
			}
			break;
		case 3:
			if (bonusCount > 0) {
				resultPhase = 4;

				levelScore += bonusCount * COMBO_SCORE_BONUS;

				resultAnimating = true;
			} else if (!outOfTime) {
				resultPhase = 5;

				levelScore = (levelScore << 1);

				resultAnimating = true;
			} else if (levelScore > bestScore) {
				resultPhase = 6;
				showNewBestEffect();
			} else {
				resultPhase = 7;
				showRegularEffect();
			}
			break;
		case 4:
			if (!outOfTime) {
				resultPhase = 5;

				levelScore = (levelScore << 1);

				resultAnimating = true;
			} else if (levelScore > bestScore) {
				resultPhase = 6;
				showNewBestEffect();
			} else {
				resultPhase = 7;
				showRegularEffect();
			}
			break;
		case 5:
			if (levelScore > bestScore) {
				resultPhase = 6;
				showNewBestEffect();
			} else {
				resultPhase = 7;
				showRegularEffect();
			}
			break;
		case 6:
			resultPhase = 7;
			break;
		}
		refreshResultText();
	}

	/**
	 * Waits out the flip delay, then judges the two picks.
	 */
	private void tickFlip() {
		if (flipDelay > 0) {
			flipDelay--;
			return;
		}
		resolveSelection();
	}

	/**
	 * Judges the two picks by the second card's type: types 0 to 4 need equal faces, and types 5
	 * and 6 need equal types. A match scores, counts a first-sight bonus when neither card was
	 * seen in a judged pair, and removes the pair through matchPair. A miss turns every card face
	 * down and empties the picks. Both cards are marked as seen in either case, and any hint ends.
	 */
	private void resolveSelection() {
		flipDelay = 0;
		mismatchPending = false;
		resetHint();

		if (selectedType[1] == 0 || selectedType[1] == 1 || selectedType[1] == 2 || selectedType[1] == 3 || selectedType[1] == 4) {
			// these types match only the same face
			if (cardFace[selected[1]] == cardFace[selected[0]]) {
				addScore(NORMAL_MATCH_SCORE);
				if (bothAvailable(selected[0], selected[1])) {
					bonusCount++;
				}
				markRemoved(selected[0], selected[1]);
				matchPair();
			} else {
				clearFaces();
				markRemoved(selected[0], selected[1]);
				selected[0] = POS_NONE;
				selected[1] = POS_NONE;
				selectedType[0] = POS_NONE;
				selectedType[1] = POS_NONE;
			}
		} else if (selectedType[1] == 5 || selectedType[1] == 6) {
			// these types match any card of the same type
			if (selectedType[0] == selectedType[1]) {
				addScore(COMBO_MATCH_SCORE);
				if (bothAvailable(selected[0], selected[1])) {
					bonusCount++;
				}
				markRemoved(selected[0], selected[1]);
				matchPair();
			} else {
				clearFaces();
				markRemoved(selected[0], selected[1]);
				selected[0] = POS_NONE;
				selected[1] = POS_NONE;
				selectedType[0] = POS_NONE;
				selectedType[1] = POS_NONE;
			}
		} else {
			clearFaces();
			markRemoved(selected[0], selected[1]);
			selected[0] = POS_NONE;
			selected[1] = POS_NONE;
			selectedType[0] = POS_NONE;
			selectedType[1] = POS_NONE;
		}
	}

	/**
	 * Reads the stored best score for this level from record 2, or 0 when nothing loads.
	 */
	private void loadBestScore() {
		bestScore = 0;

		Storage.open(2);
		if (!Storage.records[2].exists()) {
			Storage.records[2].create();
		}

		if (Storage.records[2].load()) {
			bestScore = Storage.timeData.getBestScore(level);
		}

		Storage.close(2);
	}
}
