package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.AppContext;
import sk.minotra.Assets;
import sk.minotra.ItemSlot;
import sk.minotra.MainCanvas;
import sk.minotra.PendingCell;
import sk.minotra.QueueItem;
import sk.minotra.SaveData;
import sk.minotra.Settings;
import sk.minotra.SoundIds;
import sk.minotra.Paths;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.TextBox;
import sk.minotra.ui.Rect;
import sk.minotra.util.EffectPool;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;

// Game screen: drives the intro, the menus and the 7x7 board (screens: intro=0, menu=1, game=2),
// with per-frame timers, key handling, layout and rendering.
public final class GameCanvasScreen implements Screen {
	// Owning canvas (screen size, sound manager, paused state).
	private MainCanvas canvas;

	// Main UI font.
	private BitmapFont font;

	// Small font used for the counter badges.
	private BitmapFont smallFont;

	// Bonus points for a line of 4, 5, 6 or 7 equal gems.
	private static byte[] matchScores = {20, 28, 36, 44};

	// Best-score thresholds for rank 1..3.
	private static int[] levelThresholds = {1000, 2500, 4000};

	// Current screen id (intro / menu / game).
	private int screen;

	// Current sub-state within the screen.
	private int subScreen;

	// Focused item inside the active list.
	private int focus;

	// Selected language button on the language picker.
	private int menuIndex = 0;

	// Countdown used by the intro splash screens.
	private int timer = 60;

	// Blocks updates while loading or rebuilding layout.
	private boolean busy = false;

	// The resume prompt after an interruption: nothing runs until the left softkey answers it.
	private boolean resumePrompt = false;

	// True if a saved game exists.
	private boolean hasSave = false;

	// True if the buy link is shown in the main menu.
	private boolean hasUrl = false;

	// True when the sound should be toggled instead of switching state.
	private boolean pendingSwitch = false;

	// Current level index (0-based).
	private int level = 0;

	// Lines left until the next level (fills the progress bar).
	private int movesLeft = 40;

	// Current score for this run.
	private int score = 0;

	// Bonus points collected by the lines of the last move.
	private int bonus = 0;

	// Score multiplier, grows with every matched line.
	private int chainCount = 0;

	// Number of free board cells.
	private int tilesLeft = 49;

	// Remaining hints and undos.
	private int hintCount = 2;
	/**
	 * Starts at 2 in a new game, loses one per undo, gains one per level reached, and is capped at
	 * 99 in checkMatches().
	 */
	private int undoCount = 2;

	// Cell index of the selected gem (-1 = none).
	private int selected = -1;

	// Cell index of the move target (-1 = none).
	private int target = -1;

	// Number of lines matched by the last move.
	private int matchCount = 0;

	// Number of gems removed by the last match.
	private int spawned = 0;

	// Step of the line-removal animation.
	private int phase = 0;

	// Step of the undo animation.
	private int swapPhase = 0;

	// Step of the result screen sequence (4 = finished).
	private int stage = 0;

	// Number of result screen lines revealed (0..4).
	private int stageShown = 0;

	// Delay before the next result screen step.
	private int stageDelay = 0;

	// Delay before the next result screen line is revealed.
	private int stageTimer = 0;

	// Delay before the shown rank is increased.
	private int rankDelay = 0;

	// Rank reached by the best score.
	private int maxRank = 0;

	// Rank badge animation frame.
	private int animFrame = 0;

	// Source and destination cells of the last move (used by undo).
	private int fromCell = -1;
	/**
	 * Both are -1 except after a move; the undo step and saveGame() read them to move the gem
	 * back, so they must stay valid until undo or the next move.
	 */
	private int toCell = -1;

	// Generic frame counter.
	private int tick = 0;

	// Rank shown on the result screen.
	private int rank = 0;

	// Score value counted up on the result screen.
	private int scoreShown = 0;

	// Best score shown on the result screen.
	private int bestScore = 0;

	// Step delays of the undo animation, cell countdowns and gem spawning.
	private int timerA = 2;
	/**
	 * Shared by tickCells() and the line-removal animation in update(), so the two never count
	 * down in the same frame.
	 */
	private int timerB = 2;
	/**
	 * Frames to wait before the next gem of a spawn round is placed; reset to 2 after each gem, so
	 * one gem lands every third frame.
	 */
	private int spawnTimer = 2;

	// Hint change to revert on undo.
	private int pendingBonus = 0;

	// Score change to revert on undo.
	private int pendingScore = 0;

	// Counts moves made without a hint.
	private int hintFlag = 0;

	// Board cursor cell.
	private int cursor = -1;

	// True once the game is over.
	private boolean summary = false;

	// Saved and restored with the game state.
	private boolean flagX = false;

	// Hint mode: the next move ignores blocked paths.
	private boolean hintMode = false;

	// True until a move was made since the last undo.
	private boolean firstMove = true;

	// Result screen score count-up in progress.
	private boolean rankUp = false;

	// Result screen rank count-up in progress.
	private boolean rankCounting = false;

	// Uses the alternative (short) score labels and help text.
	private boolean wideLayout = false;

	// Wrapped text used by dialogs and the help screen.
	private TextBox textBlock;

	// Fireworks of a new record; one pool for the screen.
	private static EffectPool effects = new EffectPool();

	// 7x7 board cells.
	private ItemSlot[] cells = new ItemSlot[49];

	// Gems removed by the last match, per cell.
	private PendingCell[] pendingCells = new PendingCell[49];

	// Gems spawned after the last move (used by undo).
	private QueueItem[] queue = new QueueItem[6];

	// Colors of the next gems to spawn.
	private byte[] queueCodes = new byte[6];

	// Colors of the gems being spawned now.
	private byte[] pendingCodes = new byte[6];

	/**
	 * All images and sprites below are assigned once in enterState() for intro state 0 and reused
	 * for the life of the screen.
	 */
	private Image imgTitle;
	private Image imgLogo;
	private Image imgSplash;
	private Image imgBg1;
	private Image imgBg2;
	private Image imgCounterBg;
	private Image imgLock;
	private Image imgMedalEmpty;
	private Image imgMedalShadow;
	private Image imgCellEmpty;
	private Image imgCellBlocked;
	private Image imgTile;

	/**
	 * Several sprites are shared by many drawing helpers, and each helper sets the frame and
	 * position it needs before painting.
	 */
	private Sprite menuSprite;
	private Sprite softKeySprite;
	private Sprite counterSprite;
	private Sprite buttonSprite;
	private Sprite buttonActiveSprite;
	private Sprite buttonDisabledSprite;
	private Sprite frameSprite;
	private Sprite trackSprite;
	private Sprite scrollSprite;
	private Sprite gemSprite;
	private Sprite gemAltSprite;
	private Sprite queueSprite;
	private Sprite selectSprite;
	private Sprite progressSprite;
	private Sprite rankBadge1;
	private Sprite rankBadge2;
	private Sprite rankBadge3;
	private Sprite effectSprite;
	private Sprite arrowSprite;

	/**
	 * Set in buildMenus() from the empty-cell image; cellGap is one sixty-fourth of the cell width
	 * and at least 1.
	 */
	private int cellWidth;
	private int cellHeight;
	private int boardX;
	private int boardY;
	private int cellGap;

	// Height of one top HUD row.
	private int barHeight;

	// Height of both top HUD rows.
	private int barHeight2;

	// Height of the bottom softkey strip.
	private int bottomHeight;

	// Inner padding.
	private int padding;

	// Top of the menu area.
	private int menuTop;

	// Scroll position of the help text.
	private int scrollY = 0;

	// Maximum scroll position of the help text.
	private int scrollMax = 0;

	// Language codes of the language buttons.
	private static String[] langCodes = {"en", "de", "fr", "es", "pt"};

	// Sprite frame of each language button.
	private static final int[] langOrder = {5, 4, 1, 3, 2};

	/**
	 * Five language buttons: index 0 on top, then 1 and 2 on the second row, then 3 and 4 on the
	 * third; moveMenuIndex() relies on this order.
	 */
	private Rect[] menuRects = new Rect[5];
	private Rect centerRect;
	private Rect[] softKeyRects = new Rect[2];
	private Rect[] mainMenuRects;
	private Rect[] pauseRects;
	private Rect[] optionRects;
	private Rect[] levelRects;
	private Rect bottomRect;
	private Rect panelRect;
	private Rect[] cellRects = new Rect[49];
	private Rect[] queueRects = new Rect[6];
	private Rect[] counterRects = new Rect[2];
	private Rect[] hudRects = new Rect[4];
	private Rect progressRect;

	/**
	 * Localised texts, read in select() once the player picks a language; they must be set before
	 * buildMenus() or any dialog uses them.
	 */
	private String headerText;
	private String levelLabel;
	private String scoreLabel;
	private String scoreLabelAlt;
	private String bestLabel;
	private String bestLabelAlt;
	private String movesLabel;
	private String stageText;
	private String menuPlayText;
	private String menuOptionOne;
	private String menuHelpText;
	private String menuExtraOne;
	private String menuExtraTwo;
	private String menuExtraThree;
	private String menuExtraFour;
	private String menuExtraFive;
	private String appName;
	private String soundOnOffLabel;
	private String pauseLabelOne;
	private String pauseLabelTwo;
	private String pauseLabelThree;
	private String pauseLabelFour;
	private String resumePromptLabel;
	private String soundOnText;
	private String soundOffText;

	/**
	 * Built by buildMenus(); toggleSound() rewrites item 0 of the pause and sound lists in place
	 * so their labels follow the setting.
	 */
	private String[] mainMenuItems;
	private String[] pauseMenuItems;
	private String[] soundMenuItems;

	/**
	 * Read from an application property matching the chosen language in initLayout(); null if the
	 * lookup throws, which hides the buy item.
	 */
	private String buyUrl;

	/**
	 * Comma-separated list scanned in buildMenus(); an entry starting with "menu" turns on the buy
	 * item.
	 */
	private String buyUrlSetup;

	// Pulse of the focused language button.
	private int slideDirection;
	/**
	 * Moves between minus and plus twice slideSpeed; see the worked numbers in update().
	 */
	private int slideOffset;
	/**
	 * Pixels per step, set from the screen size in enterState() for the language picker.
	 */
	private int slideSpeed;

	// Blocks re-entrant cursor moves.
	private boolean moveLock = false;

	// Countdown to the queued state change.
	private int transitionTimer = 0;

	// Target of the queued state change.
	private int nextState = 0;
	/**
	 * nextFocus becomes focus when the state is entered, so a queued switch can land on a chosen
	 * list item.
	 */
	private int nextSubState = 0;
	private int nextFocus = 0;

	public GameCanvasScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	// Per-frame update: runs the timers and animations of the active state.
	public final void update() {
		// Everything below advances timers, so a paused canvas freezes all countdowns and
		// animations and also skips the repaint.
		if (canvas.isPaused()) {
			return;
		}
		// Game state stays frozen until keyPressed() clears the prompt with the left softkey.
		if (resumePrompt) {
			return;
		}
		// Set while assets load, layouts are built or the game is restored, so no frame runs on
		// half-built state.
		if (busy) {
			return;
		}
		// Applies a queued state change once its countdown expires.
		if (transitionTimer > 0) {
			// queueSwitchWithFocus() sets 3, so the queued switch is applied on the third update
			// after the key press, and keyPressed() ignores keys until then.
			transitionTimer--;
			if (transitionTimer <= 0) {
				transitionTimer = 0;
				// The sound option queues a switch to the state it is already in and sets this
				// flag, so when the timer runs out the sound is toggled and the state is left as
				// it is.
				if (pendingSwitch) {
					pendingSwitch = false;
					toggleSound();
				} else {
					enterState(true);
				}
			}
		}
		// The label lets the spawn loop leave both switch levels at once while still reaching the
		// repaint at the end.
		frame: switch (screen) {
		case 0:
			switch (subScreen) {
			case 2:
				// The title splash counts 60 frames, then opens the language picker; select() or
				// back() may cut the count to 1 to skip it.
				if (timer > 0) {
					timer--;
					if (timer <= 0) {
						timer = 60;
						switchTo(0, 3);
					}
				}
				break;
			case 3:
				// Pulses the focused language button left and right.
				tick++;
				// The pulse advances every other frame. Example with slideSpeed 2: offset 0, 2, 4
				// turns back at 4 (twice the speed), then 2, 0, -2, -4 turns forward again.
				if (tick > 1) {
					tick = 0;
					if (slideDirection > 0) {
						slideOffset += slideSpeed;
						if (slideOffset >= slideSpeed << 1) {
							slideDirection = -1;
						}
					} else {
						slideOffset -= slideSpeed;
						if (slideOffset <= -(slideSpeed << 1)) {
							slideDirection = 1;
						}
					}
				}
				break;
			case 5:
				// Same countdown on the second splash; buildMenus() runs before the main menu is
				// entered because drawButtons() needs the rects and items it creates.
				if (timer > 0) {
					timer--;
					if (timer <= 0) {
						timer = 60;
						buildMenus();
						// Entered at once with focus 0 and with music, which enterState() starts
						// because the screen moves from intro to menu.
						switchState(1, 0, 0, true);
					}
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (subScreen) {
			case 3:
				// The help text scrolls by polling the keys every frame, not on key events.
				handleScroll();
				break;
			default:
				break;
			}
			break;
		case 2:
			// The counter wraps far below overflow; the board bounce uses tick % 8 and the result
			// badge uses tick % 48, so the wrap only causes a small jump in those cycles.
			tick++;
			if (tick > 100000) {
				tick = 0;
			}
			// The game ends when the board has no free cell left.
			if (subScreen == 2 && !summary) {
				// Counts empty cells during the player's turn; a board filled by the last spawn
				// ends the game here before any key is taken.
				int emptyCount = 0;
				for (int i = 0; i < cells.length; i++) {
					if (cells[i].enabled) {
						emptyCount++;
					}
				}
				// tilesLeft is kept next to the board: it drops for each spawned gem and grows for
				// each removed one, so either test can end the game.
				if (emptyCount == 0 || tilesLeft <= 0) {
					endGame();
					return;
				}
			}
			switch (subScreen) {
			case 1: {
				// Spawns the pending gems one by one.
				tickCells();
				if (spawnTimer > 0) {
					spawnTimer--;
					break;
				}
				// Only the first pending color is placed in each pass, then the labelled break
				// leaves the frame, so a round of three gems takes about nine frames.
				for (int i = 0; i < 6; i++) {
					if (pendingCodes[i] != -1 && !summary) {
						int emptyCount = 0;
						for (int j = 0; j < cells.length; j++) {
							if (cells[j].enabled) {
								emptyCount++;
							}
						}
						// spawnCell() searches until it finds an empty cell, so it is only called
						// once a free cell is known to exist.
						if (emptyCount != 0 && tilesLeft > 0) {
							spawnCell(i, pendingCodes[i]);
							pendingCodes[i] = -1;
							spawnTimer = 2;
							break frame;
						}
						// A round that cannot place all its gems ends the game at once.
						endGame();
						break frame;
					}
				}
				// With every gem placed, new colors for the next round are drawn and the board is
				// checked, since spawned gems can form lines too.
				fillQueue();
				// No new spawn round follows (first argument false): a line goes to removal,
				// otherwise play returns to the player's turn.
				checkMatches(false, true);
				break;
			}
			case 2:
				tickCells();
				break;
			case 3:
				// Line-removal animation.
				if (timerB > 0) {
					timerB--;
					break;
				}
				// Each phase lasts three frames (timerB 2, then two decrements); drawBoard() shows
				// the matched gems with the alternate sprite only in phase 1.
				switch (phase) {
				case 0:
					timerB = 2;
					phase = 1;
					break;
				case 1:
					timerB = 2;
					phase = 2;
					break;
				case 2:
					// Clears the removal marks first, so the gems no longer draw as removing once
					// preparePending() resets their cells.
					for (int i = 0; i < 49; i++) {
						if (!cells[i].enabled && cells[i].state > 0) {
							cells[i].state = 0;
						}
					}
					// The move that made a line spawns nothing, because checkMatches() returns
					// before promoting the queue when it finds a line.
					preparePending();
					timerB = 2;
					phase = 3;
					break;
				case 3:
					// Back to the player's turn; pendingCells keep the removed colors so an undo
					// can restore them.
					switchTo(2, 2);
					break;
				default:
					break;
				}
				break;
			case 4:
				// Undo animation: restores removed gems, removes spawned gems, moves the gem back.
				tickCells();
				if (timerA > 0) {
					timerA--;
					break;
				}
				switch (swapPhase) {
				case 0: {
					int restored = 0;
					for (int i = 0; i < 49; i++) {
						// Puts back every gem the last match removed, taking its color from the
						// pendingCells record.
						if (pendingCells[i].code != -1) {
							cells[i].select(pendingCells[i].code);
							pendingCells[i].code = -1;
							restored++;
						}
					}
					// Takes back the progress of the matched lines. Example: level 0 with
					// movesLeft 1 and a line of 3 matches gives -2, then +40 = 38 at level 1; undo
					// gives 38 + 3 = 41 > 40, so level 0 with movesLeft 1 again.
					movesLeft += matchCount;
					if (movesLeft > 40) {
						level--;
						movesLeft -= 40;
					}
					matchCount = 0;
					if (restored > 0) {
						// Restored gems take their cells back, so the free-cell count falls by the
						// same amount.
						tilesLeft -= restored;
						// The timer only restarts when something changed, so an empty step does
						// not add a pause.
						timerA = 2;
					}
					swapPhase = 1;
					break;
				}
				case 1: {
					int removed = 0;
					for (int i = 0; i < 6; i++) {
						// Removes the gems the last spawn round placed and puts their colors back
						// into the preview in the same slots, so the next round drops the same
						// colors.
						if (queue[i].code != -1) {
							queueCodes[i] = (byte) queue[i].code;
							cells[queue[i].cell].reset();
							queue[i].clear();
							removed++;
						}
					}
					if (removed > 0) {
						tilesLeft += removed;
						// Clears the slots after the restored ones. Example: 3 gems spawned into
						// slots 0 to 2, so slots 3 to 5 become -1, dropping the colors fillQueue()
						// drew after that round.
						for (int i = removed; i < 6; i++) {
							queueCodes[i] = -1;
						}
						timerA = 2;
					}
					swapPhase = 2;
					break;
				}
				case 2:
					// The moved gem goes back from toCell to fromCell with its color, and the cell
					// it moved to is emptied.
					cells[fromCell].select(cells[toCell].index);
					cells[toCell].reset();
					fromCell = -1;
					toCell = -1;
					timerA = 2;
					swapPhase = 3;
					break;
				case 3:
					// Play resumes; firstMove was set again by useItem(), so undo stays
					// unavailable until another move.
					switchTo(2, 2);
					break;
				default:
					break;
				}
				break;
			case 5: {
				// Result screen sequence.
				if (rank > 0) {
					// The badge plays frames during the first five ticks of every 48 and rests on
					// frame 0 the rest of the time.
					if (tick % 48 < 5) {
						animFrame++;
					} else {
						animFrame = 0;
					}
				}
				// Result screen steps: the four lines are revealed first, then stage 1 counts up
				// the score, stage 2 checks the best score, stage 3 counts up the rank, and stage
				// 4 stores the results.
				if (stage < 4) {
					if (stageDelay > 0) {
						stageDelay--;
						if (stageDelay <= 0) {
							stage++;
							// Starts the score count-up; stageDelay is set again only when that
							// count-up ends, which moves on to stage 2.
							if (stage == 1) {
								rankUp = true;
							} else if (stage == 2) {
								// bestScore starts as the stored best, so only a higher score
								// replaces it; otherwise the rank step is skipped and results are
								// stored at once.
								if (scoreShown > bestScore) {
									bestScore = scoreShown;
									stageDelay = 18;
								} else {
									stage = 4;
								}
							} else if (stage == 3) {
								// Rank from the best score. Example: 2600 passes 2500 but not
								// 4000, so maxRank is 2.
								if (bestScore >= levelThresholds[2]) {
									maxRank = 3;
								} else if (bestScore >= levelThresholds[1]) {
									maxRank = 2;
								} else if (bestScore >= levelThresholds[0]) {
									maxRank = 1;
								} else {
									maxRank = 0;
								}
								// rank starts at the stored rank, so it only counts up when the
								// new best reaches a higher threshold.
								if (maxRank > rank) {
									rankDelay = 18;
									rankCounting = true;
								} else {
									stage = 4;
								}
							}
						}
					}
					// stage is checked inside the stage < 4 branch, so this block runs only on the
					// single frame stage reaches 4, and results are saved and fireworks launched
					// once.
					if (stage >= 4) {
						// Stores the results and clears the saved game.
						boolean newRecord = false;
						// Checked before the assignment below, because the comparison needs the
						// old stored values.
						if (bestScore > Settings.bestScore || rank > Settings.maxRank) {
							newRecord = true;
						}
						Settings.bestScore = bestScore;
						Settings.maxRank = rank;
						// The assignment inside the test stores the higher level, and a stored
						// level above 4 is then cut to 4. Example: level 6 stores 4.
						if (level > Settings.maxLevel && (Settings.maxLevel = level) > 4) {
							Settings.maxLevel = 4;
						}
						Settings.save();
						// A finished game leaves no saved game behind, so the menu no longer
						// offers to continue.
						SaveData.clear();
						if (newRecord) {
							// Particle burst from the panel center into the four quadrants.
							int centerX = panelRect.getCenterX();
							int centerY = panelRect.getCenterY();
							int radius;
							// Radius is a sixth of the shorter screen side. Example: 240x320 gives
							// 40.
							if (MainCanvas.screenWidth <= MainCanvas.screenHeight) {
								radius = MainCanvas.screenWidth / 6;
							} else {
								radius = MainCanvas.screenHeight / 6;
							}
							// Thirty particles are split 7, 8, 7 and 8 over the four sign
							// combinations of the offsets, so the burst fills every quadrant.
							for (int i = 0; i < 30; i++) {
								int life = 5 + RandomUtil.nextIndex(25);
								int frameIndex = RandomUtil.nextIndex(12);
								int dx;
								int dy;
								if (i < 7) {
									dx = RandomUtil.nextIndex(radius);
									dy = RandomUtil.nextIndex(radius);
								} else if (i < 15) {
									dx = -RandomUtil.nextIndex(radius);
									dy = RandomUtil.nextIndex(radius);
								} else if (i < 22) {
									dx = -RandomUtil.nextIndex(radius);
									dy = -RandomUtil.nextIndex(radius);
								} else {
									dx = RandomUtil.nextIndex(radius);
									dy = -RandomUtil.nextIndex(radius);
								}
								// The random offset divided by 8 is passed as the particle's
								// motion, with a random effect frame and a lifetime of 5 plus a
								// random part.
								effects.spawn(centerX, centerY, dx >> 3, dy >> 3, 0, effectSprite, frameIndex, life);
							}
						}
					}
				}
				// endGame() sets the first delay to 9 frames; after that a line appears every 18
				// frames, and the fourth line arms stageDelay, which starts stage 1.
				if (stageShown < 4 && stageTimer > 0) {
					stageTimer--;
					if (stageTimer <= 0) {
						stageShown++;
						stageTimer = 18;
						if (stageShown >= 4) {
							stageDelay = 18;
						}
					}
				}
				if (rankUp) {
					if (scoreShown < score) {
						// Counts up in tenths of the score. Example: 1234 gives a step of 123, so
						// the value hits 1230 after 10 frames and is clamped to 1234 on the 11th.
						int step = score / 10;
						if (step < 1) {
							step = 1;
						}
						scoreShown += step;
						if (scoreShown >= score) {
							scoreShown = score;
							rankUp = false;
							stageDelay = 18;
						}
					} else {
						// A score of zero or less skips the count-up and moves straight on.
						scoreShown = score;
						rankUp = false;
						stageDelay = 18;
					}
				}
				if (rankCounting) {
					// One rank per 18 frames; each new rank restarts the badge animation from
					// frame 0.
					if (rank < maxRank) {
						if (rankDelay > 0) {
							rankDelay--;
							if (rankDelay <= 0) {
								rank++;
								animFrame = 0;
								tick = 0;
								rankDelay = 18;
							}
						}
					} else {
						// When the target is reached, the shown rank is pinned to it and stage 3
						// is closed after a delay.
						rank = maxRank;
						rankCounting = false;
						stageDelay = 18;
					}
				}
				// Particles move only on the result screen; effects.clear() in endGame() empties
				// the pool for each new result.
				effects.update();
				break;
			}
			case 7:
				handleScroll();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		canvas.repaint();
	}

	// Counts down the removal delay of the cells, one step every few frames.
	private void tickCells() {
		// Removal marks count down one step every third frame and share timerB with the removal
		// animation.
		if (timerB > 0) {
			timerB--;
			return;
		}
		for (int i = 0; i < 49; i++) {
			if (!cells[i].enabled && cells[i].state > 0) {
				// Resets the timer only when some cell still has a mark, so an idle board keeps
				// the timer at 0.
				cells[i].state--;
				timerB = 2;
			}
		}
	}

	public final void paint(Graphics graphics) {
		// Anchors follow MIDP Graphics: 20 is TOP|LEFT, 24 is TOP|RIGHT, 17 is TOP|HCENTER and 3
		// is HCENTER|VCENTER.
		// While the resume prompt is up, only the menu backdrop, the message and the left softkey
		// are drawn.
		if (resumePrompt) {
			// The backdrop may be missing before assets load, hence the null check; the text and
			// softkey use the loaded font and sprites.
			if (imgBg2 != null) {
				graphics.drawImage(imgBg2, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 3);
			}
			drawTextLines(graphics);
			drawLeftSoftKey(graphics, 0);
			return;
		}
		if (screen == 0 && subScreen == 2) {
			// The title splash draws on a flat color instead of a background image.
			graphics.setColor(17553);
			graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		} else if (screen != 1 && (screen != 2 || subScreen != 6 && subScreen != 7 && subScreen != 8)) {
			if (imgBg1 != null) {
				graphics.drawImage(imgBg1, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 3);
			}
		} else if (imgBg2 != null) {
			graphics.drawImage(imgBg2, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 3);
		}
		switch (screen) {
		case 0:
			switch (subScreen) {
			case 2:
				// The title is centered by offsetting half its size and drawing with a top-left
				// anchor.
				graphics.drawImage(imgTitle, (MainCanvas.screenWidth >> 1) - (imgTitle.getWidth() >> 1), (MainCanvas.screenHeight >> 1) - (imgTitle.getHeight() >> 1), 20);
				break;
			case 3:
				// Language buttons; the focused one pulses sideways.
				for (int i = 0; i < 5; i++) {
					int offset = 0;
					if (i == menuIndex) {
						offset = slideOffset;
					}
					// langOrder gives the flag frame of each position, while langCodes, in the
					// same order, gives the language select() loads.
					menuSprite.setFrame(langOrder[i]);
					menuSprite.setPosition(menuRects[i].x + offset, menuRects[i].y);
					menuSprite.paint(graphics);
				}
				break;
			case 4: {
				drawFrame(graphics, centerRect);
				int width = font.measureText(headerText.toCharArray());
				font.drawText(graphics, headerText.toCharArray(), centerRect.getCenterX() - (width >> 1), centerRect.getCenterY() - (font.getHeight() >> 1), 20);
				break;
			}
			case 5:
				graphics.drawImage(imgSplash, (MainCanvas.screenWidth >> 1) - (imgSplash.getWidth() >> 1), (MainCanvas.screenHeight >> 1) - (imgSplash.getHeight() >> 1), 20);
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (subScreen) {
			case 0:
				drawButtons(graphics, mainMenuRects, mainMenuItems);
				break;
			case 1: {
				// Level select: locked levels are greyed and show a lock.
				String widest = levelLabel + " " + 5;
				int labelWidth = font.measureText(widest.toCharArray());
				// Room for six queue icons, the most any level previews.
				int iconsWidth = 6 * queueSprite.getWidth() + 5 * cellGap;
				int totalWidth = labelWidth + iconsWidth + (padding << 1);
				int labelX = (MainCanvas.screenWidth >> 1) - (totalWidth >> 1);
				int iconsX = (MainCanvas.screenWidth >> 1) + (totalWidth >> 1) - iconsWidth;
				// Row r shows r + 3 icons, matching the number of colors fillQueue() draws for
				// that level. Example: the first row shows 3, the fourth shows 6.
				byte[] iconFrames = {1, 0, 4, 3, 2, 1};
				int lockShift = 0;
				// On 128-wide screens the lock is moved one pixel left.
				if (MainCanvas.screenWidth == 128) {
					lockShift = 1;
				}
				for (int row = 0; row < levelRects.length; row++) {
					// Rows past the highest unlocked level use the disabled button and a grey icon
					// frame, and get a lock; moveFocus() keeps focus away from them.
					if (row > Settings.maxLevel) {
						drawButton(graphics, levelRects[row], 2);
					} else if (row == focus) {
						drawButton(graphics, levelRects[row], 1);
					} else {
						drawButton(graphics, levelRects[row], 0);
					}
					String label = levelLabel + " " + (row + 1);
					font.drawText(graphics, label.toCharArray(), labelX, levelRects[row].getCenterY() - (font.getHeight() >> 1), 20);
					for (int icon = 0; icon < row + 3; icon++) {
						if (row > Settings.maxLevel) {
							queueSprite.setFrame(5);
						} else {
							queueSprite.setFrame(iconFrames[icon]);
						}
						queueSprite.setPosition(iconsX + icon * (queueSprite.getWidth() + cellGap), levelRects[row].getCenterY() - (queueSprite.getHeight() >> 1));
						queueSprite.paint(graphics);
					}
					if (row > Settings.maxLevel) {
						graphics.drawImage(imgLock, levelRects[row].getRight() - (imgLock.getWidth() >> 2) - lockShift, levelRects[row].getCenterY() - (imgLock.getHeight() >> 1), 20);
					}
				}
				break;
			}
			case 2:
				drawButtons(graphics, optionRects, soundMenuItems);
				break;
			case 3:
				drawScrollText(graphics);
				break;
			case 4: {
				// About panel: logo, application name and version.
				drawFrame(graphics, panelRect);
				// The logo plus two and a half font lines, limited so it keeps a margin of one
				// thirty-second of the panel height.
				int height = imgLogo.getHeight() + (font.getHeight() << 1) + (font.getHeight() >> 1);
				if (height > panelRect.height - (panelRect.height >> 5)) {
					height = panelRect.height - (panelRect.height >> 5);
				}
				int logoY = panelRect.getCenterY() - (height >> 1);
				graphics.drawImage(imgLogo, (MainCanvas.screenWidth >> 1) - (imgLogo.getWidth() >> 1), logoY, 20);
				int nameY = panelRect.getCenterY() + (height >> 1) - (font.getHeight() << 1);
				// MIDlet-Name and MIDlet-Version are standard MIDlet attributes read through the
				// application.
				String upperCase = AppContext.app.getAppProperty("MIDlet-Name").toUpperCase();
				int nameWidth = font.measureText(upperCase.toCharArray());
				font.drawText(graphics, upperCase.toCharArray(), (MainCanvas.screenWidth >> 1) - (nameWidth >> 1), nameY, 20);
				int versionY = nameY + font.getHeight();
				String versionText = Assets.textData[0].getText(22) + " " + AppContext.app.getAppProperty("MIDlet-Version").toUpperCase();
				int versionWidth = font.measureText(versionText.toCharArray());
				font.drawText(graphics, versionText.toCharArray(), (MainCanvas.screenWidth >> 1) - (versionWidth >> 1), versionY, 20);
				break;
			}
			case 5:
			case 6:
			case 7:
			case 8:
				drawTextLines(graphics);
				break;
			default:
				break;
			}
			break;
		case 2:
			// Pause, in-game help and quit confirmation draw over the menu backdrop, so the HUD
			// and board are skipped there.
			if (subScreen != 6 && subScreen != 7 && subScreen != 8) {
				// HUD: level and progress, upcoming gems, score, best score, multiplier, hint and undo counters.
				drawTrack(graphics, hudRects[0]);
				String levelText = levelLabel + " " + (level + 1);
				font.drawText(graphics, levelText.toCharArray(), hudRects[0].x + padding, hudRects[0].getCenterY() - (font.getHeight() >> 1), 20);
				drawProgress(graphics);
				drawTrack(graphics, hudRects[1]);
				String movesText = movesLabel + ":";
				font.drawText(graphics, movesText.toCharArray(), hudRects[1].x + padding, hudRects[1].getCenterY() - (font.getHeight() >> 1), 20);
				drawQueueStrip(graphics);
				drawTrack(graphics, hudRects[2]);
				String scoreText;
				// Screens flagged as wideLayout in buildMenus() get the alternate label texts.
				if (wideLayout) {
					scoreText = scoreLabelAlt + ": " + score;
				} else {
					scoreText = scoreLabel + ": " + score;
				}
				int x = hudRects[2].x + (padding << 1);
				// On landscape screens both labels are pulled in by an eighth of the bar width.
				if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
					x += hudRects[2].width >> 3;
				}
				font.drawText(graphics, scoreText.toCharArray(), x, hudRects[2].getCenterY() - (font.getHeight() >> 1), 20);
				String bestText;
				if (wideLayout) {
					bestText = bestLabelAlt + ": " + Settings.bestScore;
				} else {
					bestText = bestLabel + ": " + Settings.bestScore;
				}
				int right = hudRects[2].getRight() - (padding << 1);
				if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
					right -= hudRects[2].width >> 3;
				}
				// Anchored on its right edge so the best score lines up with the right end of the
				// bar.
				font.drawText(graphics, bestText.toCharArray(), right, hudRects[2].getCenterY() - (font.getHeight() >> 1), 24);
				// The multiplier bar is left out on the result screen.
				if (subScreen != 5) {
					drawTrack(graphics, hudRects[3]);
					String chainText = chainCount + "X";
					int chainWidth = font.measureText(chainText.toCharArray());
					font.drawText(graphics, chainText.toCharArray(), hudRects[3].getCenterX() + (padding >> 1) - (chainWidth >> 1) + 1, hudRects[3].getCenterY() - (font.getHeight() >> 1), 20);
				}
				int badgeShift = 0;
				// On screens 160 or less tall the counter badges move one pixel.
				if (MainCanvas.screenHeight <= 160) {
					badgeShift = 1;
				}
				// Hint icon frames: 4 while hint mode is on, 2 when hints are left, 3 when none
				// are.
				if (hintMode) {
					counterSprite.setFrame(4);
				} else if (!hintMode && hintCount > 0) {
					counterSprite.setFrame(2);
				} else {
					counterSprite.setFrame(3);
				}
				counterSprite.setPosition(counterRects[0].x, counterRects[0].y);
				counterSprite.paint(graphics);
				graphics.drawImage(imgCounterBg, counterRects[0].getRight() - (imgCounterBg.getWidth() >> 1) + badgeShift, counterRects[0].getBottom() - (imgCounterBg.getHeight() >> 1) - badgeShift, 20);
				String hintText = hintCount + "";
				int hintWidth = smallFont.measureText(hintText.toCharArray());
				smallFont.drawText(graphics, hintText.toCharArray(), counterRects[0].getRight() - (hintWidth >> 1) + badgeShift, counterRects[0].getBottom() - (smallFont.getHeight() >> 1) - badgeShift, 20);
				// Undo is shown as available only after a move since the last undo and while undos
				// are left, the same test useItem() applies.
				if (!firstMove && undoCount > 0) {
					counterSprite.setFrame(0);
				} else {
					counterSprite.setFrame(1);
				}
				counterSprite.setPosition(counterRects[1].x, counterRects[1].y);
				counterSprite.paint(graphics);
				graphics.drawImage(imgCounterBg, counterRects[1].getRight() - (imgCounterBg.getWidth() >> 1), counterRects[1].getBottom() - (imgCounterBg.getHeight() >> 1) - badgeShift, 20);
				String undoText = undoCount + "";
				int undoWidth = smallFont.measureText(undoText.toCharArray());
				smallFont.drawText(graphics, undoText.toCharArray(), counterRects[1].getRight() - (undoWidth >> 1), counterRects[1].getBottom() - (smallFont.getHeight() >> 1) - badgeShift, 20);
				// Gap between each counter and its arrow is an eighth of the font's width padding,
				// at least 1 pixel.
				int arrowGap = font.getWidthPadding() >> 3;
				if (arrowGap < 1) {
					arrowGap = 1;
				}
				arrowSprite.setFrame(0);
				arrowSprite.setPosition(counterRects[0].getRight() + arrowGap, counterRects[0].y);
				arrowSprite.paint(graphics);
				arrowSprite.setFrame(1);
				arrowSprite.setPosition(counterRects[1].getRight() + arrowGap, counterRects[1].y);
				arrowSprite.paint(graphics);
				// The board is drawn last in the HUD block so selections and the cursor sit on
				// top.
				drawBoard(graphics);
			}
			switch (subScreen) {
			case 5: {
				// Result screen: rank badge, title, score and best score revealed line by line.
				drawBoardBackground(graphics);
				if (stageShown >= 1) {
					drawFrame(graphics, panelRect);
					// Block height: medal, shadow and three and a half font lines, centered in the
					// panel.
					int height3 = imgMedalEmpty.getHeight() + imgMedalShadow.getHeight() + font.getHeight() * 3 + (font.getHeight() >> 1);
					int medalY = panelRect.getCenterY() - (height3 >> 1);
					if (rank > 0) {
						// The shadow sits under the lower half of the medal and appears only once
						// a rank is earned.
						graphics.drawImage(imgMedalShadow, (MainCanvas.screenWidth >> 1) - (imgMedalShadow.getWidth() >> 1), medalY + imgMedalEmpty.getHeight() - (imgMedalShadow.getHeight() >> 1), 20);
					}
					switch (rank) {
					case 0:
						graphics.drawImage(imgMedalEmpty, (MainCanvas.screenWidth >> 1) - (imgMedalEmpty.getWidth() >> 1), medalY, 20);
						break;
					case 1:
						rankBadge1.setFrame(animFrame);
						rankBadge1.setPosition((MainCanvas.screenWidth >> 1) - (rankBadge1.getWidth() >> 1), medalY);
						rankBadge1.paint(graphics);
						break;
					case 2:
						rankBadge2.setFrame(animFrame);
						rankBadge2.setPosition((MainCanvas.screenWidth >> 1) - (rankBadge2.getWidth() >> 1), medalY);
						rankBadge2.paint(graphics);
						break;
					case 3:
						rankBadge3.setFrame(animFrame);
						rankBadge3.setPosition((MainCanvas.screenWidth >> 1) - (rankBadge3.getWidth() >> 1), medalY);
						rankBadge3.paint(graphics);
						break;
					default:
						break;
					}
					if (stageShown >= 2) {
						// Title, score and best score take the bottom three font lines of the
						// centered block.
						int titleY = panelRect.getCenterY() + (height3 >> 1) - font.getHeight() * 3;
						int stageWidth = font.measureText(stageText.toCharArray());
						font.drawText(graphics, stageText.toCharArray(), (MainCanvas.screenWidth >> 1) - (stageWidth >> 1), titleY, 20);
						if (stageShown >= 3) {
							int scoreY = titleY + font.getHeight();
							String scoreText = scoreLabel + ": " + scoreShown;
							int scoreWidth = font.measureText(scoreText.toCharArray());
							font.drawText(graphics, scoreText.toCharArray(), (MainCanvas.screenWidth >> 1) - (scoreWidth >> 1), scoreY, 20);
							if (stageShown >= 4) {
								int bestY = scoreY + font.getHeight();
								String bestText = bestLabel + ": " + bestScore;
								int bestWidth = font.measureText(bestText.toCharArray());
								font.drawText(graphics, bestText.toCharArray(), (MainCanvas.screenWidth >> 1) - (bestWidth >> 1), bestY, 20);
							}
						}
					}
				}
				effects.render(graphics);
				break;
			}
			case 6:
				drawButtons(graphics, pauseRects, pauseMenuItems);
				break;
			case 7:
				drawScrollText(graphics);
				break;
			case 8:
				drawTextLines(graphics);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Softkey icons for the current state.
		switch (screen) {
		case 0:
			switch (subScreen) {
			case 3:
				drawLeftSoftKey(graphics, 0);
				return;
			case 4:
				drawLeftSoftKey(graphics, 0);
				drawRightSoftKey(graphics, 1);
				return;
			default:
				return;
			}
		case 1:
			switch (subScreen) {
			case 0:
				drawLeftSoftKey(graphics, 0);
				drawRightSoftKey(graphics, 5);
				return;
			case 1:
			case 2:
				drawLeftSoftKey(graphics, 0);
				drawRightSoftKey(graphics, 3);
				return;
			case 3:
			case 4:
				drawRightSoftKey(graphics, 3);
				return;
			case 5:
			case 6:
			case 7:
			case 8:
				drawLeftSoftKey(graphics, 0);
				drawRightSoftKey(graphics, 1);
				return;
			default:
				return;
			}
		case 2:
			switch (subScreen) {
			case 5:
				// The left softkey appears only once the result sequence has finished, the same
				// condition keyPressed() uses to accept it.
				if (stage >= 4) {
					drawLeftSoftKey(graphics, 0);
					return;
				}
				return;
			case 6:
				drawLeftSoftKey(graphics, 0);
				drawRightSoftKey(graphics, 3);
				return;
			case 7:
				drawRightSoftKey(graphics, 3);
				return;
			case 8:
				drawLeftSoftKey(graphics, 0);
				drawRightSoftKey(graphics, 1);
				return;
			default:
				// Every play state of the game screen shows only the pause key.
				drawRightSoftKey(graphics, 4);
				return;
			}
		default:
			break;
		}
	}

	// Paints the left softkey icon (always frame 0).
	private void drawLeftSoftKey(Graphics graphics, int i) {
		// Centered in the left softkey strip; on screens 160 or less tall it is raised one pixel.
		int centerX = softKeyRects[0].getCenterX() - (softKeySprite.getWidth() >> 1);
		int centerY = softKeyRects[0].getCenterY() - (softKeySprite.getHeight() >> 1);
		if (MainCanvas.screenHeight <= 160) {
			centerY--;
		}
		softKeySprite.setFrame(0);
		softKeySprite.setPosition(centerX, centerY);
		softKeySprite.paint(graphics);
	}

	// Paints the right softkey icon with the given frame.
	private void drawRightSoftKey(Graphics graphics, int frame) {
		int centerX = softKeyRects[1].getCenterX() - (softKeySprite.getWidth() >> 1);
		// Both softkey rects share the same row, so the vertical center comes from the left one.
		int centerY = softKeyRects[0].getCenterY() - (softKeySprite.getHeight() >> 1);
		if (MainCanvas.screenHeight <= 160) {
			centerY--;
		}
		softKeySprite.setFrame(frame);
		softKeySprite.setPosition(centerX, centerY);
		softKeySprite.paint(graphics);
	}

	// Draws a list of buttons with centered labels, highlighting the focused one.
	private void drawButtons(Graphics graphics, Rect[] rectArr, String[] strArr) {
		// Labels come from strArr at the same index, so strArr needs at least as many entries as
		// rectArr; buildMenus() builds both to the same length.
		for (int i = 0; i < rectArr.length; i++) {
			if (i == focus) {
				drawButton(graphics, rectArr[i], 1);
			} else {
				drawButton(graphics, rectArr[i], 0);
			}
			int width = font.measureText(strArr[i].toCharArray());
			font.drawText(graphics, strArr[i].toCharArray(), rectArr[i].getCenterX() - (width >> 1), rectArr[i].getCenterY() - (font.getHeight() >> 1), 20);
		}
	}

	// Draws the scrollable text panel with its scroll arrows.
	private void drawScrollText(Graphics graphics) {
		drawFrame(graphics, panelRect);
		if (!busy) {
			// Two arrow heights are kept free at top and bottom for the scroll arrows.
			int clipTop = panelRect.y + (scrollSprite.getHeight() << 1);
			int clipBottom = panelRect.getBottom() - (scrollSprite.getHeight() << 1);
			// The up arrow shows only when scrolled down, the down arrow only while there is more
			// below; a negative scrollMax (text shorter than the panel) hides it.
			if (scrollY > 0) {
				scrollSprite.setFrame(0);
				scrollSprite.setPosition((MainCanvas.screenWidth >> 1) - (scrollSprite.getWidth() >> 1), clipTop - scrollSprite.getHeight() - (scrollSprite.getHeight() >> 1));
				scrollSprite.paint(graphics);
			}
			if (scrollY < scrollMax) {
				scrollSprite.setFrame(1);
				scrollSprite.setPosition((MainCanvas.screenWidth >> 1) - (scrollSprite.getWidth() >> 1), clipBottom + (scrollSprite.getHeight() >> 1));
				scrollSprite.paint(graphics);
			}
			// The clip keeps partly scrolled lines off the arrows; it is reset to the full screen
			// afterwards so later drawing is not cut.
			graphics.setClip(0, clipTop, MainCanvas.screenWidth, clipBottom - clipTop);
			int bandHeight = panelRect.height - (scrollSprite.getHeight() << 1);
			int lineCount = textBlock.getHeight() / font.getHeight();
			// Line count is the wrapped height divided by the font height.
			for (int line = 0; line < lineCount; line++) {
				int lineY = clipTop + line * font.getHeight() - scrollY;
				// Only lines that fit fully inside the band are drawn, so a line never shows half
				// cut.
				if (lineY > panelRect.getCenterY() - (bandHeight >> 1) && lineY + font.getHeight() < panelRect.getCenterY() + (bandHeight >> 1)) {
					// Anchor 17 centers each line on the screen's middle.
					font.drawText(graphics, textBlock.getLine(line).toCharArray(), MainCanvas.screenWidth >> 1, lineY, 17);
				}
			}
			graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		}
	}

	// Draws a button in the given style (0 normal, 1 focused, 2 disabled).
	private void drawButton(Graphics graphics, Rect rect, int type) {
		Sprite sprite = null;
		switch (type) {
		case 0:
			// Works on a new Sprite built from the template, so frame and position changes never
			// touch the shared button sprite.
			sprite = new Sprite(buttonSprite);
			break;
		case 1:
			sprite = new Sprite(buttonActiveSprite);
			break;
		case 2:
			sprite = new Sprite(buttonDisabledSprite);
			break;
		default:
			break;
		}
		if (sprite != null) {
			// Left cap, then as many middle tiles as fit, then one more middle tile flush before
			// the right cap to close any gap. Example: width 105 with 10-pixel tiles gives 8
			// middles ending at 90, an extra one at 85 and the cap at 95.
			int middleCount = (rect.width - (sprite.getWidth() << 1)) / sprite.getWidth();
			int x = rect.x;
			sprite.setFrame(0);
			sprite.setPosition(x, rect.y);
			sprite.paint(graphics);
			sprite.setFrame(1);
			for (int i = 0; i < middleCount; i++) {
				x += sprite.getWidth();
				sprite.setPosition(x, rect.y);
				sprite.paint(graphics);
			}
			int right = rect.getRight() - (sprite.getWidth() << 1);
			// With no room for a middle tile the extra one is skipped; the right cap is always
			// drawn.
			if (right > rect.x) {
				sprite.setPosition(right, rect.y);
				sprite.paint(graphics);
			}
			int capX = right + sprite.getWidth();
			sprite.setFrame(2);
			sprite.setPosition(capX, rect.y);
			sprite.paint(graphics);
		}
	}

	// Draws the dialog panel with its centered wrapped text.
	private void drawTextLines(Graphics graphics) {
		drawFrame(graphics, bottomRect);
		int totalHeight = textBlock.getHeight();
		// One entry per wrapped line; the text block is centered vertically on the panel.
		String[] strArr = new String[totalHeight / font.getHeight()];
		for (int i = 0; i < strArr.length; i++) {
			strArr[i] = textBlock.getLine(i);
			int width = font.measureText(strArr[i].toCharArray());
			font.drawText(graphics, strArr[i].toCharArray(), bottomRect.getCenterX() - (width >> 1), bottomRect.getCenterY() - (totalHeight >> 1) + i * font.getHeight(), 20);
		}
	}

	// Draws a horizontal bar: left cap, tiled middle, right cap.
	private void drawTrack(Graphics graphics, Rect rect) {
		// Same cap, tiles, filler and cap scheme as drawButton(), on the shared track sprite.
		int middleCount = (rect.width - (trackSprite.getWidth() << 1)) / trackSprite.getWidth();
		int x = rect.x;
		trackSprite.setFrame(0);
		trackSprite.setPosition(x, rect.y);
		trackSprite.paint(graphics);
		trackSprite.setFrame(1);
		for (int i = 0; i < middleCount; i++) {
			x += trackSprite.getWidth();
			trackSprite.setPosition(x, rect.y);
			trackSprite.paint(graphics);
		}
		int right = rect.getRight() - (trackSprite.getWidth() << 1);
		if (right > rect.x) {
			trackSprite.setPosition(right, rect.y);
			trackSprite.paint(graphics);
		}
		int capX = right + trackSprite.getWidth();
		trackSprite.setFrame(2);
		trackSprite.setPosition(capX, rect.y);
		trackSprite.paint(graphics);
	}

	// Draws the upcoming gem colors in the HUD.
	private void drawQueueStrip(Graphics graphics) {
		// Hidden while a spawn round runs and on the result screen.
		if (screen == 2 && subScreen != 1 && subScreen != 5) {
			for (int i = 0; i < 6; i++) {
				if (queueCodes[i] != -1 || pendingCodes[i] != -1) {
					byte code;
					// The preview shows upcoming colors, or the colors still waiting to spawn when
					// no new ones are queued.
					if (queueCodes[i] != -1) {
						code = queueCodes[i];
					} else {
						code = pendingCodes[i];
					}
					queueSprite.setFrame(code);
					queueSprite.setPosition(queueRects[i].x, queueRects[i].y);
					queueSprite.paint(graphics);
				}
			}
		}
	}

	// Draws the level progress bar, filled by the lines already made in this level.
	private void drawProgress(Graphics graphics) {
		int capsWidth = progressSprite.getWidth() << 1;
		// Filled share is (40 - movesLeft) / 40 of the inner width. Example: inner width 80 with
		// movesLeft 30: 80*100/40 = 200, times 10 = 2000, / 100 = 20 pixels past the caps.
		int width = capsWidth + (progressRect.width - capsWidth) * 100 / 40 * (40 - movesLeft) / 100;
		int width2 = (width - (progressSprite.getWidth() << 1)) / progressSprite.getWidth();
		// The clip cuts the tiles at the filled width, so partial fill shows as a clean edge.
		graphics.setClip(progressRect.x, 0, width, MainCanvas.screenHeight);
		int i = progressRect.x;
		progressSprite.setFrame(0);
		progressSprite.setPosition(i, progressRect.y);
		progressSprite.paint(graphics);
		progressSprite.setFrame(1);
		for (int i2 = 0; i2 < width2; i2++) {
			i += progressSprite.getWidth();
			progressSprite.setPosition(i, progressRect.y);
			progressSprite.paint(graphics);
		}
		int i3 = progressRect.x + width - (progressSprite.getWidth() << 1);
		// When nothing is filled the filler tile is skipped and the caps sit side by side.
		if (i3 > progressRect.x) {
			progressSprite.setPosition(i3, progressRect.y);
			progressSprite.paint(graphics);
		}
		int width3 = i3 + progressSprite.getWidth();
		progressSprite.setFrame(2);
		progressSprite.setPosition(width3, progressRect.y);
		progressSprite.paint(graphics);
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	// Draws the board: cells, gems, the selected gem, the move path and the cursor.
	private void drawBoard(Graphics graphics) {
		for (int i = 0; i < 49; i++) {
			// An empty cell the selected gem cannot reach is drawn as blocked; updateReachable()
			// sets that flag.
			if (cells[i].enabled && !cells[i].visible) {
				graphics.drawImage(imgCellBlocked, cellRects[i].getCenterX() - (imgCellBlocked.getWidth() >> 1), cellRects[i].getCenterY() - (imgCellBlocked.getHeight() >> 1), 20);
			} else {
				graphics.drawImage(imgCellEmpty, cellRects[i].getCenterX() - (imgCellEmpty.getWidth() >> 1), cellRects[i].getCenterY() - (imgCellEmpty.getHeight() >> 1), 20);
			}
		}
		for (int i2 = 0; i2 < 49; i2++) {
			// Gems being removed use the normal sprite, except in animation phase 1, where the
			// alternate sprite rests on the cell's bottom edge.
			if (!cells[i2].enabled && cells[i2].state > 0) {
				if (phase != 1) {
					gemSprite.setFrame(cells[i2].index);
					gemSprite.setPosition(cellRects[i2].getCenterX() - (gemSprite.getWidth() >> 1), cellRects[i2].getCenterY() - (gemSprite.getHeight() >> 1));
					gemSprite.paint(graphics);
				} else {
					gemAltSprite.setFrame(cells[i2].index);
					gemAltSprite.setPosition(cellRects[i2].getCenterX() - (gemAltSprite.getWidth() >> 1), cellRects[i2].getBottom() - gemAltSprite.getHeight());
					gemAltSprite.paint(graphics);
				}
			} else if (!cells[i2].enabled && !cells[i2].locked) {
				gemSprite.setFrame(cells[i2].index);
				gemSprite.setPosition(cellRects[i2].getCenterX() - (gemSprite.getWidth() >> 1), cellRects[i2].getCenterY() - (gemSprite.getHeight() >> 1));
				gemSprite.paint(graphics);
			}
		}
		if (selected != -1) {
			// Marks the path of the planned move with the selected gem's color.
			for (int i3 = 0; i3 < 49; i3++) {
				// Cells on the path from showPath() take a small mark in the selected gem's color.
				if (cells[i3].pressed) {
					queueSprite.setFrame(cells[selected].index);
					queueSprite.setPosition(cellRects[i3].getCenterX() - (queueSprite.getWidth() >> 1), cellRects[i3].getCenterY() - (queueSprite.getHeight() >> 1));
					queueSprite.paint(graphics);
				}
			}
		}
		// The selected gem bounces.
		int i4 = tick % 8;
		for (int i5 = 0; i5 < 49; i5++) {
			if (!cells[i5].enabled && cells[i5].locked) {
				// Four frames of the alternate sprite, then four of the normal one.
				if (i4 < 4) {
					gemAltSprite.setFrame(cells[i5].index);
					gemAltSprite.setPosition(cellRects[i5].getCenterX() - (gemAltSprite.getWidth() >> 1), cellRects[i5].getBottom() - gemAltSprite.getHeight());
					gemAltSprite.paint(graphics);
				} else {
					gemSprite.setFrame(cells[i5].index);
					gemSprite.setPosition(cellRects[i5].getCenterX() - (gemSprite.getWidth() >> 1), cellRects[i5].getCenterY() - (gemSprite.getHeight() >> 1));
					gemSprite.paint(graphics);
				}
			}
		}
		for (int i6 = 0; i6 < 49; i6++) {
			// Target highlights: a reachable empty target shows the selection ring in the gem's
			// color, an unreachable target (dragging) shows frame 5.
			if (cells[i6].enabled && cells[i6].released) {
				if (selected != -1) {
					selectSprite.setFrame(cells[selected].index);
					selectSprite.setPosition(cellRects[i6].getCenterX() - (selectSprite.getWidth() >> 1), cellRects[i6].getCenterY() - (selectSprite.getHeight() >> 1));
					selectSprite.paint(graphics);
				}
			} else if (cells[i6].dragging) {
				if (selected != -1) {
					selectSprite.setFrame(5);
					selectSprite.setPosition(cellRects[i6].getCenterX() - (selectSprite.getWidth() >> 1), cellRects[i6].getCenterY() - (selectSprite.getHeight() >> 1));
					selectSprite.paint(graphics);
				} else if (i6 == cursor && subScreen == 2) {
					selectSprite.setFrame(5);
					selectSprite.setPosition(cellRects[i6].getCenterX() - (selectSprite.getWidth() >> 1), cellRects[i6].getCenterY() - (selectSprite.getHeight() >> 1));
					selectSprite.paint(graphics);
				}
			} else if (!cells[i6].enabled && cells[i6].state > 0) {
				// The overlay for gems being removed is held back during animation phase 1 and
				// during a spawn round.
				if (phase != 1 && subScreen != 1) {
					selectSprite.setFrame(cells[i6].index);
					selectSprite.setPosition(cellRects[i6].getCenterX() - (selectSprite.getWidth() >> 1), cellRects[i6].getCenterY() - (selectSprite.getHeight() >> 1));
					selectSprite.paint(graphics);
				}
			} else if (i6 == cursor && subScreen == 2) {
				selectSprite.setFrame(5);
				selectSprite.setPosition(cellRects[i6].getCenterX() - (selectSprite.getWidth() >> 1), cellRects[i6].getCenterY() - (selectSprite.getHeight() >> 1));
				selectSprite.paint(graphics);
			}
		}
	}

	// Tiles the background image over the whole screen.
	private void drawBoardBackground(Graphics graphics) {
		if (imgTile != null) {
			// One extra tile in each direction covers the leftover strip when the screen size is
			// not a multiple of the tile size.
			int width = MainCanvas.screenWidth / imgTile.getWidth() + 1;
			int height = MainCanvas.screenHeight / imgTile.getHeight() + 1;
			for (int i = 0; i < width; i++) {
				for (int i2 = 0; i2 < height; i2++) {
					graphics.drawImage(imgTile, i * imgTile.getWidth(), i2 * imgTile.getHeight(), 20);
				}
			}
		}
	}

	// Draws a nine-part panel frame filling the rect.
	private void drawFrame(Graphics graphics, Rect rect) {
		// Nine-part frame: frames 0 to 2 for the top row, 3 to 5 for middle rows, 6 to 8 for the
		// bottom. Example: height 50 with 10-pixel tiles gives 3 middle rows at 10, 20 and 30, a
		// filler middle row at 30 and the bottom row at 40.
		int width = (rect.width - (frameSprite.getWidth() << 1)) / frameSprite.getWidth();
		int height = (rect.height - (frameSprite.getHeight() << 1)) / frameSprite.getHeight();
		int i = rect.x;
		int i2 = rect.y;
		frameSprite.setFrame(0);
		frameSprite.setPosition(i, i2);
		frameSprite.paint(graphics);
		frameSprite.setFrame(1);
		for (int i3 = 0; i3 < width; i3++) {
			i += frameSprite.getWidth();
			frameSprite.setPosition(i, i2);
			frameSprite.paint(graphics);
		}
		int right = rect.getRight() - (frameSprite.getWidth() << 1);
		if (right > rect.x) {
			frameSprite.setPosition(right, i2);
			frameSprite.paint(graphics);
		}
		int width2 = right + frameSprite.getWidth();
		frameSprite.setFrame(2);
		frameSprite.setPosition(width2, i2);
		frameSprite.paint(graphics);
		for (int i4 = 0; i4 < height; i4++) {
			int i5 = rect.x;
			i2 += frameSprite.getHeight();
			frameSprite.setFrame(3);
			frameSprite.setPosition(i5, i2);
			frameSprite.paint(graphics);
			frameSprite.setFrame(4);
			for (int i6 = 0; i6 < width; i6++) {
				i5 += frameSprite.getWidth();
				frameSprite.setPosition(i5, i2);
				frameSprite.paint(graphics);
			}
			int right2 = rect.getRight() - (frameSprite.getWidth() << 1);
			if (right2 > rect.x) {
				frameSprite.setPosition(right2, i2);
				frameSprite.paint(graphics);
			}
			int width3 = right2 + frameSprite.getWidth();
			frameSprite.setFrame(5);
			frameSprite.setPosition(width3, i2);
			frameSprite.paint(graphics);
		}
		int i7 = rect.x;
		int height2 = rect.getBottom() - (frameSprite.getHeight() << 1);
		frameSprite.setFrame(3);
		frameSprite.setPosition(i7, height2);
		frameSprite.paint(graphics);
		frameSprite.setFrame(4);
		for (int i8 = 0; i8 < width; i8++) {
			i7 += frameSprite.getWidth();
			frameSprite.setPosition(i7, height2);
			frameSprite.paint(graphics);
		}
		int right3 = rect.getRight() - (frameSprite.getWidth() << 1);
		if (right3 > rect.x) {
			frameSprite.setPosition(right3, height2);
			frameSprite.paint(graphics);
		}
		int width4 = right3 + frameSprite.getWidth();
		frameSprite.setFrame(5);
		frameSprite.setPosition(width4, height2);
		frameSprite.paint(graphics);
		int i9 = rect.x;
		int height3 = height2 + frameSprite.getHeight();
		frameSprite.setFrame(6);
		frameSprite.setPosition(i9, height3);
		frameSprite.paint(graphics);
		frameSprite.setFrame(7);
		for (int i10 = 0; i10 < width; i10++) {
			i9 += frameSprite.getWidth();
			frameSprite.setPosition(i9, height3);
			frameSprite.paint(graphics);
		}
		int right4 = rect.getRight() - (frameSprite.getWidth() << 1);
		if (right4 > rect.x) {
			frameSprite.setPosition(right4, height3);
			frameSprite.paint(graphics);
		}
		int width5 = right4 + frameSprite.getWidth();
		frameSprite.setFrame(8);
		frameSprite.setPosition(width5, height3);
		frameSprite.paint(graphics);
	}

	// Handles a key press for the current state.
	public final void keyPressed(int i) {
		// While the resume prompt is up, only the left softkey is handled.
		if (resumePrompt) {
			// Other keys are ignored while the prompt is up.
			if (KeyInput.isLeftSoftKey(i)) {
				resumePrompt = false;
				// pause replaced the dialog text, so the confirmation's message is laid out again.
				if (screen == 1) {
					if (subScreen == 5) {
						setDialogText(menuExtraFive);
					} else if (subScreen == 6) {
						setDialogText(pauseLabelOne);
					} else if (subScreen == 7) {
						setDialogText(pauseLabelFour);
					} else if (subScreen == 8) {
						setDialogText(menuExtraFour);
					}
				} else if (screen == 2 && subScreen == 8) {
					setDialogText(pauseLabelThree);
				}
				// Re-enters the state without its music; resume then starts the music that fits.
				enterState(false);
				resume();
			}
			return;
		}
		// Keys do nothing while a queued switch counts down, so a repeated press cannot select
		// twice.
		if (transitionTimer <= 0) {
			switch (screen) {
			case 0:
				switch (subScreen) {
				case 2:
				// Any key on a splash shortens its countdown.
				case 5:
					select();
					return;
				case 3:
					// The picker moves in four directions through moveMenuIndex(); each direction
					// is accepted as an action or as its alternate key.
					if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
						moveMenuIndex(0);
						return;
					}
					if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
						moveMenuIndex(1);
						return;
					}
					if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
						moveMenuIndex(2);
						return;
					}
					if (KeyInput.isAction(4) || KeyInput.isKeyDown(54)) {
						moveMenuIndex(3);
						return;
					}
					if (KeyInput.isLeftSoftKey(i) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
						select();
					}
					return;
				case 4:
					// The sound question: left turns sound on, right off, and both go on to the
					// next splash.
					if (KeyInput.isLeftSoftKey(i)) {
						soundOn();
						select();
						return;
					}
					if (KeyInput.isRightSoftKey(i)) {
						soundOff();
						select();
					}
					return;
				default:
					return;
				}
			case 1:
				switch (subScreen) {
				case 0:
				case 1:
				case 2:
					if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
						moveFocus(1);
						return;
					}
					if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
						moveFocus(-1);
						return;
					}
					// The right softkey backs out of these lists; back() chooses the previous
					// screen and its focus.
					if (KeyInput.isRightSoftKey(i)) {
						back();
						return;
					}
					if (KeyInput.isLeftSoftKey(i) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
						select();
					}
					return;
				case 3:
				case 4:
					if (KeyInput.isRightSoftKey(i)) {
						back();
					}
					return;
				case 5:
				case 6:
				case 7:
				case 8:
					if (KeyInput.isLeftSoftKey(i)) {
						select();
						return;
					}
					if (KeyInput.isRightSoftKey(i)) {
						back();
					}
					return;
				default:
					return;
				}
			case 2:
				switch (subScreen) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
					if (KeyInput.isRightSoftKey(i)) {
						back();
						return;
					}
					break;
				case 5:
					// Before leaving the result screen the menus are rebuilt, because the saved
					// game was just cleared and the item lists change.
					if (stage >= 4 && (KeyInput.isLeftSoftKey(i) || KeyInput.isAction(5) || KeyInput.isKeyDown(53))) {
						buildMenus();
						select();
						return;
					}
					break;
				case 7:
					if (KeyInput.isRightSoftKey(i)) {
						back();
						return;
					}
					break;
				case 8:
					if (KeyInput.isLeftSoftKey(i)) {
						select();
					}
					if (KeyInput.isRightSoftKey(i)) {
						back();
					}
					break;
				default:
					break;
				}
				switch (subScreen) {
				case 2: {
					// Board moves and items are handled only when fire is not pressed; fire acts
					// on the cell under the cursor.
					if (!KeyInput.isAction(5) && !KeyInput.isKeyDown(53)) {
						// Item 0 toggles hint mode and item 1 undoes, through useItem().
						if (KeyInput.isKeyDown(42)) {
							useItem(0);
							return;
						}
						if (KeyInput.isKeyDown(35)) {
							useItem(1);
							return;
						}
						// Cursor moves only while a single direction is held.
						if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
							// Moves only when exactly one direction is down, so diagonal presses
							// do nothing.
							if (!KeyInput.isAction(2) && !KeyInput.isKeyDown(56) && !KeyInput.isAction(3) && !KeyInput.isKeyDown(52) && !KeyInput.isAction(4) && !KeyInput.isKeyDown(54)) {
								moveCursor(0);
							}
							return;
						}
						if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
							if (!KeyInput.isAction(1) && !KeyInput.isKeyDown(50) && !KeyInput.isAction(3) && !KeyInput.isKeyDown(52) && !KeyInput.isAction(4) && !KeyInput.isKeyDown(54)) {
								moveCursor(1);
							}
							return;
						}
						if (KeyInput.isAction(3) || KeyInput.isKeyDown(52)) {
							if (!KeyInput.isAction(1) && !KeyInput.isKeyDown(50) && !KeyInput.isAction(2) && !KeyInput.isKeyDown(56) && !KeyInput.isAction(4) && !KeyInput.isKeyDown(54)) {
								moveCursor(2);
							}
							return;
						}
						if ((KeyInput.isAction(4) || KeyInput.isKeyDown(54)) && !KeyInput.isAction(1) && !KeyInput.isKeyDown(50) && !KeyInput.isAction(2) && !KeyInput.isKeyDown(56) && !KeyInput.isAction(3) && !KeyInput.isKeyDown(52)) {
							moveCursor(3);
						}
						return;
					}
					int i2 = cursor;
					// A gem under the cursor is selected or deselected.
					if (!cells[i2].enabled) {
						// Pressing a gem selects it, pressing it again deselects it, and pressing
						// another gem moves the selection; reachability is recomputed each time.
						if (selected == -1) {
							selected = i2;
							cells[i2].locked = true;
							updateReachable();
							return;
						}
						if (selected == i2) {
							cells[selected].locked = false;
							selected = -1;
							clearReachable();
							return;
						}
						cells[selected].locked = false;
						selected = i2;
						cells[i2].locked = true;
						updateReachable();
						return;
					}
					// An empty cell is the move target; the move is made if it can be reached.
					if (selected != -1) {
						// visible marks a reachable empty cell, or every empty cell in hint mode,
						// so only these accept the move.
						if (cells[i2].visible) {
							// The records of the previous move are dropped here, so an undo only
							// reverses this move.
							resetPending();
							for (int i3 = 0; i3 < 6; i3++) {
								queue[i3] = new QueueItem();
							}
							target = i2;
							timerB = 2;
							fromCell = selected;
							toCell = target;
							// The gem's color moves to the target and the source is emptied, then
							// the path and selection are cleared.
							cells[target].select(cells[selected].index);
							cells[selected].reset();
							clearPath();
							selected = -1;
							target = -1;
							// A line leads to the removal animation; no line promotes the queue
							// and starts a spawn round.
							checkMatches(true, true);
							// Clearing firstMove makes undo available.
							if (firstMove) {
								firstMove = false;
							}
							clearReachable();
							return;
						}
						// An unreachable empty cell only becomes a marked target; no move is made.
						target = i2;
						cells[target].dragging = true;
					}
					return;
				}
				case 6:
					if (KeyInput.isAction(2) || KeyInput.isKeyDown(56)) {
						moveFocus(1);
						return;
					}
					if (KeyInput.isAction(1) || KeyInput.isKeyDown(50)) {
						moveFocus(-1);
						return;
					}
					if (KeyInput.isRightSoftKey(i)) {
						back();
						return;
					}
					if (KeyInput.isLeftSoftKey(i) || KeyInput.isAction(5) || KeyInput.isKeyDown(53)) {
						select();
					}
					return;
				default:
					return;
				}
			default:
				return;
			}
		}
	}

	// Confirms the focused item of the current state.
	private void select() {
		switch (screen) {
		case 0:
			switch (subScreen) {
			case 2:
			case 5:
				// Setting the countdown to 1 lets the next update end the splash; a value of 1 or
				// less is left alone.
				if (timer > 1) {
					timer = 1;
					return;
				}
				return;
			case 3:
				// Loads the texts of the chosen language.
				Assets.setLanguage(langCodes[menuIndex]);
				Assets.loadTextData(0);
				headerText = Assets.textData[0].getText(2);
				levelLabel = Assets.textData[0].getText(26);
				scoreLabel = Assets.textData[0].getText(27);
				scoreLabelAlt = Assets.textData[0].getText(28);
				bestLabel = Assets.textData[0].getText(29);
				bestLabelAlt = Assets.textData[0].getText(30);
				movesLabel = Assets.textData[0].getText(31);
				stageText = Assets.textData[0].getText(32);
				menuPlayText = Assets.textData[0].getText(10);
				menuOptionOne = Assets.textData[0].getText(11);
				menuHelpText = Assets.textData[0].getText(8);
				menuExtraOne = Assets.textData[0].getText(12);
				menuExtraTwo = Assets.textData[0].getText(13);
				menuExtraThree = Assets.textData[0].getText(14);
				menuExtraFour = Assets.textData[0].getText(23);
				menuExtraFive = Assets.textData[0].getText(15);
				appName = Assets.textData[0].getText(9);
				soundOnOffLabel = Assets.textData[0].getText(16);
				pauseLabelOne = Assets.textData[0].getText(17);
				pauseLabelTwo = Assets.textData[0].getText(18);
				pauseLabelThree = Assets.textData[0].getText(19);
				pauseLabelFour = Assets.textData[0].getText(24);
				resumePromptLabel = Assets.textData[0].getText(25);
				soundOnText = Assets.textData[0].getText(20);
				soundOffText = Assets.textData[0].getText(21);
				switchTo(0, 4);
				return;
			case 4:
				switchTo(0, 5);
				return;
			default:
				return;
			}
		case 1:
			switch (subScreen) {
			case 0:
				// With a saved game the list starts with continue, so every later item sits one
				// place lower than without.
				if (hasSave) {
					switch (focus) {
					case 0:
						// Continue goes straight to the game screen; restartGame() then loads the
						// saved game because hasSave is true.
						queueSwitchWithFocus(2, 0, 0);
						return;
					case 1:
						// New game first asks for confirmation, because starting over clears the
						// saved game.
						setDialogText(pauseLabelFour);
						queueSwitch(1, 7);
						return;
					case 2:
						queueSwitch(1, 3);
						return;
					case 3:
						queueSwitchWithFocus(1, 2, 0);
						return;
					case 4:
						queueSwitch(1, 4);
						return;
					case 5:
						setDialogText(menuExtraFour);
						queueSwitch(1, 8);
						return;
					default:
						return;
					}
				}
				switch (focus) {
				case 0:
					// Without a saved game, play opens level select.
					queueSwitchWithFocus(1, 1, 0);
					return;
				case 1:
					queueSwitch(1, 3);
					return;
				case 2:
					queueSwitchWithFocus(1, 2, 0);
					return;
				case 3:
					queueSwitch(1, 4);
					return;
				case 4:
					setDialogText(menuExtraFour);
					queueSwitch(1, 8);
					return;
				default:
					return;
				}
			case 1:
				// The chosen row is the starting level; restartGame() starts a new game because
				// level select is only reached with no saved game.
				level = focus;
				queueSwitchWithFocus(2, 0, 0);
				return;
			case 2:
				switch (focus) {
				case 0:
					// Marks the queued switch as a sound toggle; the state stays the same when the
					// timer runs out.
					pendingSwitch = true;
					queueSwitch(1, 2);
					return;
				case 1:
					setDialogText(pauseLabelOne);
					queueSwitch(1, 6);
					return;
				default:
					return;
				}
			case 5:
				AppContext.exit();
				return;
			case 6:
				// Resets the stored results and the saved game.
				Settings.bestScore = 0;
				Settings.maxRank = 0;
				Settings.maxLevel = 0;
				Settings.save();
				SaveData.clear();
				hasSave = false;
				buildMenus();
				queueSwitchWithFocus(1, 2, 1);
				return;
			case 7:
				// Confirmed new game: the saved game is cleared and the menus rebuilt, then level
				// select opens.
				SaveData.clear();
				hasSave = false;
				buildMenus();
				queueSwitchWithFocus(1, 1, 0);
				return;
			case 8:
				AppContext.app.openUrl(buyUrl);
				return;
			default:
				return;
			}
		case 2:
			switch (subScreen) {
			case 5:
				// Returns to level select with the level just played focused (the last row for
				// the levels past it).
				queueSwitchWithFocus(1, 1, level > 3 ? 3 : level);
				return;
			case 6:
				switch (focus) {
				case 0:
					// Same toggle as in the option list, staying on the pause menu with focus on
					// the sound item.
					pendingSwitch = true;
					queueSwitchWithFocus(2, 6, 0);
					return;
				case 1:
					queueSwitch(2, 7);
					return;
				case 2:
					setDialogText(pauseLabelThree);
					queueSwitch(2, 8);
					return;
				default:
					return;
				}
			case 8:
				// The game was saved when the pause menu opened, so rebuilding the menus brings
				// back the continue item.
				buildMenus();
				queueSwitchWithFocus(1, 0, 0);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	// Goes back from the current state.
	private void back() {
		switch (screen) {
		case 0:
			switch (subScreen) {
			case 2:
			case 5:
				if (timer > 1) {
					timer = 1;
					return;
				}
				return;
			default:
				return;
			}
		case 1:
			switch (subScreen) {
			case 0:
				// Back from the main menu asks whether to quit.
				setDialogText(menuExtraFive);
				queueSwitch(1, 5);
				return;
			case 1:
				queueSwitchWithFocus(1, 0, 0);
				return;
			case 2:
				// Each back returns focus to the main menu item that opened the screen; indices
				// shift by one when continue is listed.
				if (hasSave) {
					queueSwitchWithFocus(1, 0, 3);
					return;
				}
				queueSwitchWithFocus(1, 0, 2);
				return;
			case 3:
				if (hasSave) {
					queueSwitchWithFocus(1, 0, 2);
					return;
				}
				queueSwitchWithFocus(1, 0, 1);
				return;
			case 4:
				if (hasSave) {
					queueSwitchWithFocus(1, 0, 4);
					return;
				}
				queueSwitchWithFocus(1, 0, 3);
				return;
			case 5:
				queueSwitch(1, 0);
				return;
			case 6:
				queueSwitchWithFocus(1, 2, 1);
				return;
			case 7:
				queueSwitchWithFocus(1, 0, 1);
				return;
			case 8:
				if (hasSave) {
					queueSwitchWithFocus(1, 0, 5);
					return;
				}
				queueSwitchWithFocus(1, 0, 4);
				return;
			default:
				return;
			}
		case 2:
			switch (subScreen) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// Saves the game and opens the pause menu.
				saveGame(true);
				return;
			case 6:
				// Leaving the pause menu resumes play at once, with no delay.
				switchTo(2, 2);
				return;
			case 7:
				queueSwitchWithFocus(2, 6, 1);
				return;
			case 8:
				queueSwitchWithFocus(2, 6, 2);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	// Wraps the dialog text and sizes the dialog panel to it.
	private void setDialogText(String str) {
		if (textBlock == null) {
			textBlock = new TextBox(font);
		}
		// Text wraps at fifteen sixteenths of the panel width.
		int wrapWidth = bottomRect.width - (bottomRect.width >> 4);
		textBlock.setText(str, wrapWidth);
		int lineCount = textBlock.getHeight() / font.getHeight();
		if (lineCount < 1) {
			lineCount = 1;
		}
		// One extra line of height gives half a line of margin above and below. Example: 3 lines
		// with a 12-pixel font gives a 48-pixel panel.
		bottomRect.height = (lineCount + 1) * font.getHeight();
	}

	// Scrolls the help text by one line on up/down.
	private void handleScroll() {
		// Called every frame from update(), so the text moves one line per frame while the key is
		// down, clamped to 0 and scrollMax. Example: scrollY 5 with a 12-pixel font goes to -7,
		// then 0.
		if ((KeyInput.isAction(1) || KeyInput.isKeyDown(50)) && scrollY > 0) {
			scrollY -= font.getHeight();
			if (scrollY < 0) {
				scrollY = 0;
			}
		}
		if ((KeyInput.isAction(2) || KeyInput.isKeyDown(56)) && scrollY < scrollMax) {
			scrollY += font.getHeight();
			if (scrollY > scrollMax) {
				scrollY = scrollMax;
			}
		}
	}

	/**
	 * Stores the setting and enables the sound manager; callers save Settings themselves.
	 */
	private static void soundOn() {
		Settings.soundOn = true;
		MainCanvas.soundManager.setEnabled(true);
	}

	private static void soundOff() {
		Settings.soundOn = false;
		MainCanvas.soundManager.setEnabled(false);
	}

	// Moves the focus on the language picker (one button on top, two rows of two below).
	private void moveMenuIndex(int direction) {
		switch (direction) {
		// Up goes two back. Example: 3 goes to 1, 4 to 2, 2 to 0, and 1 gives -1, clamped to the
		// top button 0.
		case 0:
			if (menuIndex > 0) {
				menuIndex -= 2;
				if (menuIndex < 0) {
					menuIndex = 0;
					return;
				}
			}
			break;
		case 1:
			// Down from the top goes to 1; from 1 or 2 it goes one row down to 3 or 4; the bottom
			// row stays put.
			if (menuIndex == 0) {
				menuIndex++;
				return;
			}
			if (menuIndex < 3) {
				menuIndex += 2;
				return;
			}
			break;
		case 2:
			// Left works only on the right-hand buttons 2 and 4, right only on the left-hand
			// buttons 1 and 3.
			if (menuIndex > 0 && menuIndex % 2 == 0) {
				menuIndex--;
				return;
			}
			break;
		case 3:
			if (menuIndex % 2 == 1) {
				menuIndex++;
			}
			break;
		default:
			break;
		}
	}

	// Moves the board cursor with wrap-around and updates the move target preview.
	private void moveCursor(int direction) {
		// Guards against a second move running while this one still updates the target.
		if (moveLock) {
			return;
		}
		moveLock = true;
		switch (direction) {
		case 0:
			// Rows wrap. Example: 3 minus 7 is -4, plus 49 gives 45, the same column in the bottom
			// row.
			cursor -= 7;
			if (cursor < 0) {
				cursor += 49;
			}
			break;
		case 1:
			cursor += 7;
			if (cursor > 48) {
				cursor -= 49;
			}
			break;
		case 2:
			// Columns wrap within the row. Example: 14 at column 0 moves left to 20, the end of
			// the same row.
			if (cursor % 7 == 0) {
				cursor += 6;
				break;
			}
			cursor--;
			break;
		case 3:
			if (cursor % 7 == 6) {
				cursor -= 6;
				break;
			}
			cursor++;
			break;
		default:
			break;
		}
		// With a gem selected, the target follows the cursor: the old target's marks are cleared,
		// then a reachable empty cell gets a highlight and a path, anything else just clears the
		// path.
		if (selected != -1 && cursor != target) {
			if (target != -1) {
				cells[target].released = false;
				cells[target].dragging = false;
			}
			if (target != -1 || selected != cursor) {
				target = cursor;
				if (cursor != selected && cells[cursor].enabled && cells[cursor].visible) {
					cells[target].released = true;
					showPath();
				} else {
					clearPath();
				}
			}
		}
		moveLock = false;
	}

	private void toggleSound() {
		// The new setting is saved at once, then music restarts with track 0 on repeat or stops.
		Settings.soundOn = !Settings.soundOn;
		Settings.save();
		if (Settings.soundOn) {
			soundOn();
			MainCanvas.soundManager.stopAll();
			MainCanvas.soundManager.play(0, -1);
		} else {
			soundOff();
			MainCanvas.soundManager.stopAll();
		}
		// Updates the label in both lists that show the sound item.
		soundMenuItems[0] = appName + " " + (Settings.soundOn ? soundOnText : soundOffText);
		pauseMenuItems[0] = soundMenuItems[0];
	}

	// Moves the list focus with wrap-around.
	private void moveFocus(int direction) {
		int count = 0;
		switch (screen) {
		case 1:
			switch (subScreen) {
			case 0:
				count = mainMenuRects.length;
				break;
			case 1:
				// Level select lists only unlocked rows, at most 4. Example: maxLevel 1 gives 2
				// rows.
				count = Settings.maxLevel + 1;
				if (count > 4) {
					count = 4;
				}
				break;
			case 2:
				count = 2;
				break;
			default:
				break;
			}
			break;
		case 2:
			// Every list on the game screen is the three-item pause menu.
			count = 3;
			break;
		default:
			break;
		}
		if (direction > 0) {
			// Focus wraps. Example: down from 3 with 4 items gives 0; up from 0 gives 3.
			focus = (focus + 1) % count;
			return;
		}
		if (focus > 0) {
			focus--;
			return;
		}
		focus = count - 1;
	}

	// Finishes any running animation, stores the game and opens the pause menu.
	private void saveGame(boolean z) {
		// Once the game is over there is nothing to save or pause.
		if (summary) {
			return;
		}
		// Any running removal countdown is ended so the stored cells hold no marks.
		for (int i = 0; i < 49; i++) {
			if (!cells[i].enabled && cells[i].state > 0) {
				cells[i].state = 0;
			}
		}
		// The steps below finish whatever the game was doing so the stored state is always a plain
		// player turn; their order matters because the spawn step can leave the removal state,
		// which the next step then completes.
		save: {
			// A spawn round still running places all its remaining gems at once; a full board ends
			// the game instead of saving.
			if (subScreen == 1) {
				for (int i2 = 0; i2 < 6; i2++) {
					if (pendingCodes[i2] != -1 && !summary) {
						int emptyCount = 0;
						for (int i4 = 0; i4 < cells.length; i4++) {
							if (cells[i4].enabled) {
								emptyCount++;
							}
						}
						if (emptyCount == 0 || tilesLeft <= 0) {
							endGame();
							return;
						}
						spawnCell(i2, pendingCodes[i2]);
						pendingCodes[i2] = -1;
					}
				}
				fillQueue();
				// Both arguments false: the state is set directly with no switch or music change,
				// to removal if the spawn made a line.
				checkMatches(false, false);
			}
			if (subScreen == 3) {
				// Matched gems are removed immediately; the pendingCells records are kept for
				// undo.
				preparePending();
				phase = -1;
				subScreen = 2;
			}
			// An unfinished undo runs all its steps at once, in the same order as the undo
			// animation in update().
			if (subScreen == 4) {
				int i5 = 0;
				for (int i6 = 0; i6 < 49; i6++) {
					if (pendingCells[i6].code != -1) {
						cells[i6].select(pendingCells[i6].code);
						pendingCells[i6].code = -1;
						i5++;
					}
				}
				movesLeft += matchCount;
				if (movesLeft > 40) {
					level--;
					movesLeft -= 40;
				}
				matchCount = 0;
				if (i5 > 0) {
					tilesLeft -= i5;
				}
				int i7 = 0;
				for (int i8 = 0; i8 < 6; i8++) {
					if (queue[i8].code != -1) {
						queueCodes[i8] = (byte) queue[i8].code;
						cells[queue[i8].cell].reset();
						queue[i8].clear();
						i7++;
					}
				}
				if (i7 > 0) {
					tilesLeft += i7;
					for (int i9 = i7; i9 < 6; i9++) {
						queueCodes[i9] = -1;
					}
				}
				cells[fromCell].select(cells[toCell].index);
				cells[toCell].reset();
				fromCell = -1;
				toCell = -1;
				swapPhase = -1;
				subScreen = 2;
			}
			// Selection and target marks are cleared so they are not restored with the game.
			if (selected != -1) {
				cells[selected].locked = false;
				selected = -1;
				clearReachable();
			}
			if (target != -1) {
				cells[target].released = false;
				cells[target].dragging = false;
				target = -1;
			}
			clearPath();
			// The stored screen is the play state reached above; restartGame() turns any stored
			// pause, help or quit state back into play.
			SaveData.screen = subScreen;
			SaveData.focus = focus;
			SaveData.level = level;
			SaveData.movesLeft = movesLeft;
			SaveData.score = score;
			SaveData.bonus = bonus;
			SaveData.chainCount = chainCount;
			SaveData.tilesLeft = tilesLeft;
			SaveData.hintCount = hintCount;
			SaveData.undoCount = undoCount;
			SaveData.selected = selected;
			SaveData.target = target;
			SaveData.matchCount = matchCount;
			SaveData.spawned = spawned;
			SaveData.phase = phase;
			SaveData.swapPhase = swapPhase;
			SaveData.stage = stage;
			SaveData.stageShown = stageShown;
			SaveData.stageDelay = stageDelay;
			SaveData.stageTimer = stageTimer;
			SaveData.rankDelay = rankDelay;
			SaveData.maxRank = maxRank;
			SaveData.animFrame = animFrame;
			SaveData.fromCell = fromCell;
			SaveData.toCell = toCell;
			SaveData.tick = tick;
			SaveData.rank = rank;
			SaveData.scoreShown = scoreShown;
			SaveData.bestScore = bestScore;
			SaveData.timerA = timerA;
			SaveData.timerB = timerB;
			SaveData.spawnTimer = spawnTimer;
			SaveData.pendingBonus = pendingBonus;
			SaveData.pendingScore = pendingScore;
			SaveData.flagX = flagX;
			SaveData.hintMode = hintMode;
			SaveData.firstMove = firstMove;
			// New arrays are filled with the same cell, record and queue objects, so the saved
			// data shares them with this screen.
			SaveData.cells = new ItemSlot[49];
			for (int i10 = 0; i10 < cells.length; i10++) {
				SaveData.cells[i10] = cells[i10];
			}
			SaveData.pendingCells = new PendingCell[49];
			for (int i11 = 0; i11 < pendingCells.length; i11++) {
				SaveData.pendingCells[i11] = pendingCells[i11];
			}
			SaveData.queue = new QueueItem[6];
			for (int i12 = 0; i12 < queue.length; i12++) {
				SaveData.queue[i12] = queue[i12];
			}
			SaveData.queueCodes = new byte[6];
			for (int i13 = 0; i13 < queueCodes.length; i13++) {
				SaveData.queueCodes[i13] = queueCodes[i13];
			}
			SaveData.pendingCodes = new byte[6];
			for (int i14 = 0; i14 < pendingCodes.length; i14++) {
				SaveData.pendingCodes[i14] = pendingCodes[i14];
			}
			SaveData.save();
		}
		// Saving also unlocks the level reached in level select, with the same cap of 4 as at game
		// end.
		if (level > Settings.maxLevel) {
			if ((Settings.maxLevel = level) > 4) {
				Settings.maxLevel = 4;
			}
			Settings.save();
		}
		// Opens the pause menu; pause() passes false so music is not restarted while the app is
		// interrupted.
		switchState(2, 6, 0, z);
	}

	// Item 0 toggles hint mode, item 1 undoes the last move.
	private void useItem(int i) {
		switch (i) {
		case 0:
			// Toggling needs at least one hint left; the hint is only consumed when a move is made
			// in hint mode.
			if (hintCount > 0) {
				hintMode = !hintMode;
				if (selected != -1) {
					// Reachability is recomputed for the new mode, then an existing target is
					// checked again at the cursor.
					updateReachable();
					if (target != -1) {
						cells[target].released = false;
						cells[target].dragging = false;
					}
					if (target != -1) {
						target = cursor;
						if (cursor != selected && cells[cursor].enabled && cells[cursor].visible) {
							cells[target].released = true;
							showPath();
							return;
						}
						clearPath();
						return;
					}
				}
			}
			break;
		case 1:
			// Undo needs a count left and a move since the last undo.
			if (undoCount > 0 && !firstMove) {
				if (chainCount > 0) {
					chainCount--;
				}
				// pendingBonus is the hint change of the last move with the sign reversed, so
				// adding it puts the count back.
				if (pendingBonus != 0) {
					hintCount += pendingBonus;
					if (hintCount > 99) {
						hintCount = 99;
					}
					pendingBonus = 0;
				}
				if (hintMode) {
					hintMode = false;
				}
				if (pendingScore != 0) {
					// Removes the points the last move scored.
					score -= pendingScore;
					pendingScore = 0;
				}
				undoCount--;
				// Blocks a second undo in a row.
				firstMove = true;
				timerA = 2;
				swapPhase = 0;
				if (selected != -1) {
					cells[selected].locked = false;
					selected = -1;
					clearReachable();
				}
				if (target != -1) {
					cells[target].released = false;
					cells[target].dragging = false;
					target = -1;
				}
				clearPath();
				// The undo animation in update() puts the board back in three steps.
				switchTo(2, 4);
			}
			break;
		default:
			break;
		}
	}

	// Marks the empty cells the selected gem can reach.
	private void updateReachable() {
		// In hint mode every empty cell counts as reachable, so the path check is skipped.
		if (!hintMode && selected != -1) {
			boolean[] reachableFrom = Paths.reachableFrom(selected, cells);
			for (int i = 0; i < 49; i++) {
				if (cells[i].enabled) {
					if (reachableFrom[i]) {
						cells[i].visible = true;
					} else {
						cells[i].visible = false;
					}
				}
			}
			return;
		}
		clearReachable();
	}

	// Marks every empty cell as reachable.
	private void clearReachable() {
		for (int i = 0; i < 49; i++) {
			if (cells[i].enabled && !cells[i].visible) {
				cells[i].visible = true;
			}
		}
	}

	// Scans rows, columns and both diagonal directions for lines of 4 or more equal gems and scores them.
	private void checkMatches(boolean z, boolean z2) {
		// A move is rescored from zero; chainCount carries over from earlier moves and counts the
		// line-making moves in a row.
		matchCount = 0;
		bonus = 0;
		int[] iArr = new int[7];
		// Rows: cellIndexAt(column, row) for each column.
		for (int i = 0; i < 7; i++) {
			for (int i2 = 0; i2 < 7; i2++) {
				iArr[i2] = -1;
				int i3 = cellIndexAt(i2, i);
				if (i3 != -1) {
					iArr[i2] = i3;
				} else {
					System.out.println("ERROR");
				}
			}
			scanLine(iArr);
		}
		// Columns: the roles of the loop counters swap.
		for (int i4 = 0; i4 < 7; i4++) {
			for (int i5 = 0; i5 < 7; i5++) {
				iArr[i5] = -1;
				int i6 = cellIndexAt(i4, i5);
				if (i6 != -1) {
					iArr[i5] = i6;
				} else {
					System.out.println("ERROR");
				}
			}
			scanLine(iArr);
		}
		int i7 = 0;
		// Down-right diagonals start at (0,3), (0,2), (0,1), (0,0), (1,0), (2,0), (3,0): the seven
		// that are at least 4 long. Each walk ends at column or row 6, and the unused slots stay
		// -1.
		int i8 = 3;
		for (int i9 = 0; i9 < 7; i9++) {
			for (int i10 = 0; i10 < 7; i10++) {
				iArr[i10] = -1;
			}
			int i11 = i7;
			int i12 = i8;
			for (int i13 = 0; i13 < 7; i13++) {
				int i14 = cellIndexAt(i11, i12);
				if (i14 != -1) {
					iArr[i13] = i14;
				} else {
					System.out.println("ERROR");
				}
				if (i11 == 6 || i12 == 6) {
					break;
				}
				i11++;
				i12++;
			}
			scanLine(iArr);
			if (i8 > 0) {
				i8--;
			} else {
				i7++;
			}
		}
		int i15 = 0;
		// Up-right diagonals start at (0,3), (0,4), (0,5), (0,6), (1,6), (2,6), (3,6); the walk
		// ends at the edge. Example: (1,6) runs through (6,1), six cells.
		int i16 = 3;
		for (int i17 = 0; i17 < 7; i17++) {
			for (int i18 = 0; i18 < 7; i18++) {
				iArr[i18] = -1;
			}
			int i19 = i15;
			int i20 = i16;
			for (int i21 = 0; i21 < 7; i21++) {
				int i22 = cellIndexAt(i19, i20);
				if (i22 != -1) {
					iArr[i21] = i22;
				} else {
					System.out.println("ERROR");
				}
				if (i19 == i16 || i20 == i15) {
					break;
				}
				i19++;
				i20--;
			}
			scanLine(iArr);
			if (i16 < 6) {
				i16++;
			} else {
				i15++;
			}
		}
		// A used hint is consumed; pendingBonus records the hint change for undo.
		if (hintMode) {
			// Moving in hint mode uses up a hint; pendingBonus 1 lets undo give it back.
			hintMode = false;
			hintCount--;
			pendingBonus = 1;
			hintFlag = 0;
		} else if (hintFlag == 0) {
			hintFlag++;
		} else {
			pendingBonus = 0;
		}
		if (matchCount > 0) {
			if (hintFlag > 0) {
				pendingBonus = 0;
			}
			// Points are the line bonus times the multiplier. Example: the first line-making move
			// with one line of 4 has chainCount 1, so 20; a line of 5 on the next move has
			// chainCount 2, so 2 x 28 = 56.
			pendingScore = bonus * chainCount;
			score += bonus * chainCount;
			movesLeft -= matchCount;
			// Reaching zero starts the next level: movesLeft is topped up by 40, an undo is added,
			// and any empty preview slot up to the new color count gets a color.
			if (movesLeft <= 0) {
				level++;
				movesLeft += 40;
				undoCount++;
				if (undoCount > 99) {
					undoCount = 99;
				}
				int i23 = level + 3;
				if (i23 > 6) {
					i23 = 6;
				}
				for (int i24 = 0; i24 < i23; i24++) {
					if (queueCodes[i24] == -1) {
						queueCodes[i24] = (byte) RandomUtil.nextIndex(5);
					}
				}
			}
			// Several lines at once award extra hints.
			if (matchCount >= 2) {
				// Each line beyond the first earns a hint, and pendingBonus records it with the
				// opposite sign for undo. Example: 98 hints and 3 lines gives 100, trimmed to 99,
				// and pendingBonus ends at -1.
				hintCount += matchCount - 1;
				pendingBonus -= matchCount - 1;
				if (hintCount > 99) {
					int i25 = hintCount - 99;
					hintCount -= i25;
					pendingBonus += i25;
				}
			}
			if (z2) {
				// With a line the removal animation starts; with the second argument false the
				// state is set directly, as saveGame() needs.
				switchTo(2, 3);
				return;
			}
			subScreen = 3;
			return;
		}
		// A move without a line ends the chain and leaves nothing for undo to subtract from the
		// score.
		chainCount = 0;
		pendingScore = 0;
		// After a player move with no line, the queued colors are moved to the spawn list and a
		// spawn round starts.
		if (z) {
			resetPending();
			promoteQueue();
			timerB = 2;
			spawnTimer = 2;
			switchTo(2, 1);
			return;
		}
		if (z2) {
			switchTo(2, 2);
			return;
		}
		subScreen = 2;
	}

	// Removes the matched gems from the board.
	private void preparePending() {
		// spawned ends as the number of gems removed by the last match.
		spawned = 0;
		for (int i = 0; i < 49; i++) {
			if (pendingCells[i].code != -1) {
				spawned++;
				cells[i].reset();
			}
		}
	}

	// Finds a run of 4 or more equal gems in one line and marks it for removal.
	private void scanLine(int[] iArr) {
		int end = -1;
		int length = 0;
		int run = 0;
		int color = -1;
		for (int i5 = 0; i5 < iArr.length; i5++) {
			// A run only grows over occupied cells of one color; an empty cell or a -1 slot ends
			// it.
			if (iArr[i5] != -1 && !cells[iArr[i5]].enabled) {
				if (cells[iArr[i5]].index != color) {
					run = 1;
					color = cells[iArr[i5]].index;
				} else if (++run >= 4) {
					length = run;
					end = i5;
				}
			} else {
				run = 0;
				color = -1;
			}
		}
		if (length >= 4 && end != -1) {
			// Counts the freed cells and adds one line, one step of chain, and the bonus for its
			// length. Example: a run of 6 adds 36.
			tilesLeft += length;
			matchCount++;
			chainCount++;
			bonus += matchScores[length - 4];
			// Walks back from the end of the run and records each cell's color, so
			// preparePending() can clear them and undo can restore them.
			for (int i6 = 0; i6 < length; i6++) {
				int cell = iArr[end - i6];
				pendingCells[cell].code = cells[cell].index;
			}
		}
	}

	// Returns the index of the cell at (col, row), or -1.
	private int cellIndexAt(int col, int row) {
		// Finds a cell by its stored column and row fields; buildCells() creates exactly one cell
		// per position.
		for (int i3 = 0; i3 < 49; i3++) {
			if (cells[i3].width == col && cells[i3].height == row) {
				return i3;
			}
		}
		return -1;
	}

	/**
	 * Every cell gets a new record; later code only treats records with code -1 as empty.
	 */
	private void resetPending() {
		for (int i = 0; i < 49; i++) {
			pendingCells[i] = new PendingCell();
		}
		spawned = 0;
	}

	private void buildCells() {
		int i = 0;
		for (int i2 = 0; i2 < 7; i2++) {
			for (int i3 = 0; i3 < 7; i3++) {
				// Cells are built row by row, with the column as the first argument.
				cells[i] = new ItemSlot(i3, i2);
				i++;
			}
		}
	}

	// Clears the target highlight and the shown move path.
	private void clearPath() {
		if (target != -1) {
			// Only the target's highlight is cleared here; its dragging mark stays for the caller
			// to clear.
			cells[target].released = false;
		}
		for (int i = 0; i < 49; i++) {
			if (cells[i].pressed) {
				cells[i].pressed = false;
			}
		}
	}

	// Marks the path from the selected gem to the target.
	private void showPath() {
		// In hint mode the path may pass blocked cells.
		boolean[] pathBetween = Paths.pathBetween(selected, target, cells, hintMode);
		for (int i = 0; i < 49; i++) {
			if (pathBetween[i]) {
				cells[i].pressed = true;
			} else {
				cells[i].pressed = false;
			}
		}
	}

	public final void init() {
		Settings.load();
		// Intro state 0 loads all assets, then chains through layout to the title splash.
		switchTo(0, 0);
	}

	// Stops the music, saves a running game (which opens the pause menu) and shows the resume
	// prompt.
	public final void pause() {
		// The intro keeps running unpaused, since its states carry no music or game to save.
		if (screen != 0) {
			MainCanvas.soundManager.stopAll();
			if (screen == 2 && subScreen != 6 && subScreen != 7 && subScreen != 8) {
				saveGame(false);
			}
			resumePrompt = true;
			// The prompt text replaces any open dialog text; keyPressed() sets it back when the
			// prompt is answered.
			setDialogText(resumePromptLabel);
		}
	}

	// Restarts the music that fits the current state, once the resume prompt is answered.
	public final void resume() {
		// Nothing restarts while the prompt is up; keyPressed() calls this again once it is
		// answered.
		if (screen != 0 && !resumePrompt) {
			MainCanvas.soundManager.stopAll();
			// Play states get game music, the result screen its own track, and every other state
			// track 0.
			if (screen == 2 && (subScreen == 0 || subScreen == 2 || subScreen == 1 || subScreen == 3 || subScreen == 4)) {
				MainCanvas.soundManager.play(SoundIds.GAME_MUSIC, -1);
				return;
			}
			if (screen == 2 && subScreen == 5) {
				MainCanvas.soundManager.play(SoundIds.RESULT_MUSIC, -1);
				return;
			}
			MainCanvas.soundManager.play(0, -1);
		}
	}

	// The slot machine's canvas names these (Screen); this screen's canvas calls update() itself.
	public final void update(long elapsed) {
		update();
	}

	public final void clearInput() {
	}

	public final void resetGame() {
		// Runs the whole start sequence again, reloading Settings and all assets.
		init();
	}

	public final void pauseGame() {
		pause();
	}

	public final void resumeGame() {
		resume();
	}

	private void switchTo(int i, int i2) {
		// Keeps the current focus and changes music when needed.
		switchState(i, i2, focus, true);
	}

	// Switches state now (or toggles the sound if that is pending).
	private void switchState(int state, int subState, int newFocus, boolean z) {
		nextState = state;
		nextSubState = subState;
		nextFocus = newFocus;
		// A pending sound toggle takes the place of the switch, so the next state is stored but
		// not entered.
		if (pendingSwitch) {
			pendingSwitch = false;
			toggleSound();
			return;
		}
		enterState(z);
	}

	private void queueSwitch(int i, int i2) {
		queueSwitchWithFocus(i, i2, focus);
	}

	// Switches state after a short delay.
	private void queueSwitchWithFocus(int state, int subState, int newFocus) {
		nextState = state;
		nextSubState = subState;
		nextFocus = newFocus;
		// update() applies the switch on the third frame; keys are ignored in between.
		transitionTimer = 3;
	}

	// Enters the queued state: builds its layout, changes the music and runs its setup.
	private void enterState(boolean z) {
		// About and the two help states need their panel and text laid out before they are shown.
		if (nextState == 1 && (nextSubState == 4 || nextSubState == 3) || nextState == 2 && nextSubState == 7) {
			// Free height between the menu top and the softkeys, less half a font line.
			int height = MainCanvas.screenHeight - menuTop - softKeySprite.getHeight() - (font.getHeight() >> 1);
			if (nextState == 1 && nextSubState == 4) {
				// About panel: three quarters of the shorter screen side wide, tall enough for the
				// logo plus four font lines if that fits.
				int width = MainCanvas.screenWidth - (MainCanvas.screenWidth >> 2);
				if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
					width = MainCanvas.screenHeight - (MainCanvas.screenHeight >> 2);
				}
				int height2 = imgLogo.getHeight() + (font.getHeight() << 2);
				if (height2 > height) {
					height2 = height;
				}
				int top = menuTop + (height >> 1) - (height2 >> 1);
				panelRect = new Rect((MainCanvas.screenWidth >> 1) - (width >> 1), top, width, height2);
			} else {
				int width2 = MainCanvas.screenWidth - (MainCanvas.screenWidth >> 3);
				int top = menuTop + (height >> 1) - (height >> 1);
				panelRect = new Rect((MainCanvas.screenWidth >> 1) - (width2 >> 1), top, width2, height);
				busy = true;
				// Help text: two entries separated by a blank line, with a third on wideLayout
				// screens.
				String text = Assets.textData[0].getText(40) + "\n\n" + Assets.textData[0].getText(42);
				if (wideLayout) {
					text = text + "\n\n" + Assets.textData[0].getText(43);
				}
				if (textBlock == null) {
					textBlock = new TextBox(font);
				}
				int wrapWidth = panelRect.width - (panelRect.width >> 4);
				textBlock.setText(text, wrapWidth);
				int i2 = panelRect.y + (scrollSprite.getHeight() << 1);
				int height3 = panelRect.getBottom() - (scrollSprite.getHeight() << 1) - i2;
				scrollY = 0;
				// Scroll range is the text height minus the band between the arrows; it is
				// negative when everything fits, which disables scrolling.
				scrollMax = textBlock.getHeight() - height3;
				busy = false;
			}
		}
		// Music depends on the state being left and the one being entered, so this runs before
		// screen and subScreen are replaced.
		if (z) {
			if (screen == 0 && nextState == 1) {
				MainCanvas.soundManager.stopAll();
				MainCanvas.soundManager.play(0, -1);
			} else if (screen == 1 && nextState == 2) {
				MainCanvas.soundManager.stopAll();
				MainCanvas.soundManager.play(SoundIds.GAME_MUSIC, -1);
			} else if (screen == 2) {
				// Entering the pause menu from play, or leaving the result screen for the menu,
				// plays track 0; leaving the pause menu for play brings back the game music.
				if (subScreen != 7 && subScreen != 8 && nextSubState == 6 || subScreen == 5 && nextState == 1) {
					MainCanvas.soundManager.stopAll();
					MainCanvas.soundManager.play(0, -1);
				} else if (subScreen == 6 && nextSubState != 7 && nextSubState != 8) {
					MainCanvas.soundManager.stopAll();
					MainCanvas.soundManager.play(SoundIds.GAME_MUSIC, -1);
				} else if (nextSubState == 5) {
					MainCanvas.soundManager.stopAll();
					MainCanvas.soundManager.play(SoundIds.RESULT_MUSIC, -1);
				}
			}
		}
		screen = nextState;
		subScreen = nextSubState;
		focus = nextFocus;
		switch (screen) {
		case 0:
			switch (subScreen) {
			case 0:
				// Loads fonts, images and sprites.
				busy = true;
				Assets.loadFonts(new int[]{0, 1});
				Assets.loadImages(new int[]{1, 2, 3, 4, 5, 6, 7, 9, 8, 10, 11});
				Assets.loadSprites(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18});
				font = Assets.fonts[0];
				smallFont = Assets.fonts[1];
				imgTitle = Assets.images[1];
				imgLogo = Assets.images[2];
				imgSplash = Assets.images[3];
				imgBg1 = Assets.images[4];
				imgBg2 = Assets.images[5];
				imgCounterBg = Assets.images[6];
				imgLock = Assets.images[7];
				imgMedalEmpty = Assets.images[9];
				imgMedalShadow = Assets.images[8];
				imgCellEmpty = Assets.images[10];
				imgCellBlocked = Assets.images[11];
				menuSprite = Assets.sprites[0];
				softKeySprite = Assets.sprites[1];
				counterSprite = Assets.sprites[2];
				buttonSprite = Assets.sprites[3];
				buttonActiveSprite = Assets.sprites[4];
				buttonDisabledSprite = Assets.sprites[5];
				frameSprite = Assets.sprites[6];
				trackSprite = Assets.sprites[7];
				scrollSprite = Assets.sprites[8];
				gemSprite = Assets.sprites[9];
				gemAltSprite = Assets.sprites[10];
				queueSprite = Assets.sprites[12];
				selectSprite = Assets.sprites[13];
				progressSprite = Assets.sprites[14];
				rankBadge1 = Assets.sprites[15];
				rankBadge2 = Assets.sprites[16];
				rankBadge3 = Assets.sprites[17];
				effectSprite = Assets.sprites[18];
				Assets.loadSprite(19);
				arrowSprite = Assets.sprites[19];
				Assets.loadImage(12);
				imgTile = Assets.images[12];
				switchTo(0, 1);
				busy = false;
				return;
			case 1:
				initLayout();
				return;
			case 3:
				slideDirection = 1;
				slideOffset = 0;
				// Pulse speed scales with screen width, or with height in landscape. Example: 240
				// wide gives 2, 176 wide gives 1.
				slideSpeed = MainCanvas.screenWidth / 120;
				if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
					slideSpeed = MainCanvas.screenHeight / 160;
				}
				return;
			default:
				return;
			}
		case 1:
			return;
		case 2:
			switch (subScreen) {
			case 0:
				restartGame();
				return;
			case 1:
				return;
			case 2:
				return;
			case 3:
				// Starts the removal countdown of the matched gems.
				for (int i3 = 0; i3 < 49; i3++) {
					if (pendingCells[i3].code != -1) {
						// Each matched gem gets removal mark 1, and the removal animation starts
						// at phase 0.
						cells[i3].state = 1;
					}
				}
				phase = 0;
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	// Reads the buy link properties and lays out the language picker and softkeys.
	private void initLayout() {
		busy = true;
		try {
			// An unknown language falls back to the English property.
			if (Assets.language.compareTo("pt") == 0) {
				buyUrl = AppContext.app.getAppProperty("C2M-URL-pt-PT");
			} else if (Assets.language.compareTo("es") == 0) {
				buyUrl = AppContext.app.getAppProperty("C2M-URL-es-ES");
			} else if (Assets.language.compareTo("fr") == 0) {
				buyUrl = AppContext.app.getAppProperty("C2M-URL-fr-FR");
			} else if (Assets.language.compareTo("de") == 0) {
				buyUrl = AppContext.app.getAppProperty("C2M-URL-de-DE");
			} else {
				buyUrl = AppContext.app.getAppProperty("C2M-URL-en-GB");
			}
		} catch (Exception e) {
			buyUrl = null;
		}
		try {
			buyUrlSetup = AppContext.app.getAppProperty("C2M-BuySetup");
		} catch (Exception e2) {
			buyUrlSetup = null;
		}
		menuIndex = 0;
		// Horizontal space left by two buttons is split into three equal gaps. Example: 240 wide
		// with 60-pixel buttons gives gaps of 40, so buttons at x 40 and 140.
		int width = (MainCanvas.screenWidth - (menuSprite.getWidth() << 1)) / 3;
		// Vertical space left by three button rows and the softkeys is split into four gaps.
		// Example: 320 tall, 40-pixel buttons, 20-pixel softkey gives 45, so rows at 45, 130 and
		// 215.
		int height = (MainCanvas.screenHeight - softKeySprite.getHeight() - menuSprite.getHeight() * 3) / 4;
		menuRects[0] = new Rect((MainCanvas.screenWidth >> 1) - (menuSprite.getWidth() >> 1), height, menuSprite.getWidth(), menuSprite.getHeight());
		int i = 1;
		for (int i2 = 0; i2 < 2; i2++) {
			int height2 = height + (i2 + 1) * (menuSprite.getHeight() + height);
			menuRects[i] = new Rect(width, height2, menuSprite.getWidth(), menuSprite.getHeight());
			menuRects[i + 1] = new Rect((width << 1) + menuSprite.getWidth(), height2, menuSprite.getWidth(), menuSprite.getHeight());
			i += 2;
		}
		int width2 = (MainCanvas.screenWidth << 1) / 3;
		// The sound question box is two thirds of the width, or a bit over three quarters on
		// screens under 240 wide.
		if (MainCanvas.screenWidth < 240) {
			width2 = MainCanvas.screenWidth - (MainCanvas.screenWidth >> 2) + (MainCanvas.screenWidth >> 5);
		}
		int height3 = font.getHeight() << 1;
		centerRect = new Rect((MainCanvas.screenWidth >> 1) - (width2 >> 1), (MainCanvas.screenHeight >> 1) - (height3 >> 1), width2, height3);
		bottomHeight = softKeySprite.getHeight() + (softKeySprite.getHeight() >> 3);
		// Padding is a quarter of the softkey width minus 2, at least 2; the HUD and list layouts
		// use it.
		padding = (softKeySprite.getWidth() >> 2) - 2;
		if (padding < 2) {
			padding = 2;
		}
		int width3 = softKeySprite.getWidth() + (softKeySprite.getWidth() >> 2);
		softKeyRects[0] = new Rect(0, MainCanvas.screenHeight - bottomHeight, width3, bottomHeight);
		softKeyRects[1] = new Rect(MainCanvas.screenWidth - width3, MainCanvas.screenHeight - bottomHeight, width3, bottomHeight);
		// The title splash counts 60 frames.
		timer = 60;
		switchTo(0, 2);
		busy = false;
	}

	// Builds the menu items and lays out all menu lists.
	private void buildMenus() {
		focus = 0;
		// Menus are rebuilt whenever a saved game may have been created or cleared.
		if (SaveData.hasSave()) {
			hasSave = true;
		} else {
			hasSave = false;
		}
		// The buy item is shown when the setup list contains a "menu" entry.
		boolean showBuy = false;
		if (buyUrlSetup != null) {
			String rest = buyUrlSetup;
			// Checks entries one at a time: a trimmed entry starting with "menu" matches,
			// otherwise the text after the first comma is tried. Example: "sms, menu" fails on
			// "sms, menu", then matches "menu".
			do {
				String trimmed = rest.trim();
				if (trimmed.startsWith("menu")) {
					showBuy = true;
					break;
				}
				int comma = trimmed.indexOf(",");
				if (comma < 0) {
					rest = "";
				} else {
					rest = trimmed.substring(comma + 1, trimmed.length());
				}
			} while (rest != "");
		}
		int i;
		// Item count: 4 base items, plus continue when there is a saved game, plus the buy item
		// when a link exists.
		if (showBuy && buyUrl != null) {
			hasUrl = true;
			if (hasSave) {
				i = 6;
			} else {
				i = 5;
			}
		} else {
			hasUrl = false;
			if (hasSave) {
				i = 5;
			} else {
				i = 4;
			}
		}
		int width = (MainCanvas.screenWidth << 1) / 3;
		if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
			width = (MainCanvas.screenHeight << 1) / 3;
		}
		// Menu top depends on the screen height, with exact cases for some common resolutions.
		if (MainCanvas.screenHeight <= 160) {
			menuTop = (MainCanvas.screenHeight >> 1) - font.getHeight();
		} else if (MainCanvas.screenHeight == 220) {
			menuTop = (MainCanvas.screenHeight >> 1) - (font.getHeight() >> 2);
		} else if (MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 640 || MainCanvas.screenWidth == 480 && MainCanvas.screenHeight == 800) {
			menuTop = (MainCanvas.screenHeight >> 1) - (font.getHeight() << 1);
		} else if (MainCanvas.screenHeight >= 287 && MainCanvas.screenHeight != 320 && MainCanvas.screenHeight != 400) {
			menuTop = (MainCanvas.screenHeight >> 1) - font.getHeight();
		} else {
			menuTop = (MainCanvas.screenHeight >> 1) - (font.getHeight() >> 1);
		}
		int height = MainCanvas.screenHeight - menuTop - softKeySprite.getHeight() - (font.getHeight() >> 1);
		// n buttons share the height with n + 3 gaps, and the list starts two gaps below the menu
		// top. Example: height 200, 4 buttons of 30 gives gaps of 11 and the first button at menu
		// top + 22.
		int height2 = (height - i * buttonSprite.getHeight()) / (i + 3);
		if (height2 < 1) {
			height2 = 1;
		}
		int i3 = menuTop + (height2 << 1);
		mainMenuRects = new Rect[i];
		for (int i4 = 0; i4 < i; i4++) {
			mainMenuRects[i4] = new Rect((MainCanvas.screenWidth >> 1) - (width >> 1), i3, width, buttonSprite.getHeight());
			i3 += height2 + buttonSprite.getHeight();
		}
		int height3 = (height - 3 * buttonSprite.getHeight()) / 6;
		if (height3 < 1) {
			height3 = 1;
		}
		int i5 = menuTop + (height3 << 1);
		pauseRects = new Rect[3];
		for (int i6 = 0; i6 < 3; i6++) {
			pauseRects[i6] = new Rect((MainCanvas.screenWidth >> 1) - (width >> 1), i5, width, buttonSprite.getHeight());
			i5 += height3 + buttonSprite.getHeight();
		}
		int height4 = (height - 2 * buttonSprite.getHeight()) / 5;
		if (height4 < 1) {
			height4 = 1;
		}
		int i7 = menuTop + (height4 << 1);
		optionRects = new Rect[2];
		for (int i8 = 0; i8 < 2; i8++) {
			optionRects[i8] = new Rect((MainCanvas.screenWidth >> 1) - (width >> 1), i7, width, buttonSprite.getHeight());
			i7 += height4 + buttonSprite.getHeight();
		}
		// Without a saved game the lists start at the second text; the last entry is the buy item,
		// which the shorter copies below leave out when there is no link.
		String[] strArr = {menuOptionOne, menuHelpText, menuExtraOne, menuExtraTwo, menuExtraThree};
		String[] strArr2 = {menuPlayText, menuOptionOne, menuHelpText, menuExtraOne, menuExtraTwo, menuExtraThree};
		String[] strArr3 = {appName + " " + (Settings.soundOn ? soundOnText : soundOffText), menuHelpText, pauseLabelTwo};
		String[] strArr4 = {appName + " " + (Settings.soundOn ? soundOnText : soundOffText), soundOnOffLabel};
		if (hasUrl) {
			if (hasSave) {
				mainMenuItems = new String[6];
				for (int i9 = 0; i9 < mainMenuItems.length; i9++) {
					mainMenuItems[i9] = strArr2[i9];
				}
			} else {
				mainMenuItems = new String[5];
				for (int i10 = 0; i10 < mainMenuItems.length; i10++) {
					mainMenuItems[i10] = strArr[i10];
				}
			}
		} else if (hasSave) {
			mainMenuItems = new String[5];
			for (int i11 = 0; i11 < mainMenuItems.length; i11++) {
				mainMenuItems[i11] = strArr2[i11];
			}
		} else {
			mainMenuItems = new String[4];
			for (int i12 = 0; i12 < mainMenuItems.length; i12++) {
				mainMenuItems[i12] = strArr[i12];
			}
		}
		pauseMenuItems = new String[3];
		for (int i13 = 0; i13 < pauseMenuItems.length; i13++) {
			pauseMenuItems[i13] = strArr3[i13];
		}
		soundMenuItems = new String[2];
		for (int i14 = 0; i14 < soundMenuItems.length; i14++) {
			soundMenuItems[i14] = strArr4[i14];
		}
		// Board cells are sized from the empty-cell image; restartGame() uses these values, so
		// this must run before a game starts.
		cellWidth = imgCellEmpty.getWidth();
		cellHeight = imgCellEmpty.getHeight();
		cellGap = cellWidth >> 6;
		if (cellGap < 1) {
			cellGap = 1;
		}
		int width2 = MainCanvas.screenWidth * 3 >> 2;
		if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
			width2 = MainCanvas.screenHeight * 3 >> 2;
		}
		String str = levelLabel + " " + 5;
		// Level rows are widened to fit the longest label, six icons and padding.
		int iWidth = font.measureText(str.toCharArray()) + (6 * queueSprite.getWidth() + 5 * cellGap) + padding * 6;
		if (iWidth > width2) {
			width2 = iWidth;
		}
		int levelGap = (height - 4 * buttonSprite.getHeight()) / 7;
		if (levelGap < 1) {
			levelGap = 1;
		}
		int i15 = menuTop + (levelGap << 1);
		levelRects = new Rect[4];
		for (int i16 = 0; i16 < 4; i16++) {
			levelRects[i16] = new Rect((MainCanvas.screenWidth >> 1) - (width2 >> 1), i15, width2, buttonSprite.getHeight());
			i15 += levelGap + buttonSprite.getHeight();
		}
		int width3 = MainCanvas.screenWidth - (MainCanvas.screenWidth >> 2);
		int iHeight = font.getHeight();
		// Dialog panel starts one font line below the menu top; setDialogText() sets its height.
		bottomRect = new Rect((MainCanvas.screenWidth >> 1) - (width3 >> 1), menuTop + iHeight, width3, iHeight);
		wideLayout = false;
		// Portrait screens up to 240 wide and a few fixed resolutions use the alternate labels and
		// the extra help text.
		if (MainCanvas.screenWidth < MainCanvas.screenHeight && MainCanvas.screenWidth <= 240
				|| MainCanvas.screenWidth == 320 && MainCanvas.screenHeight == 480
				|| MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 640
				|| MainCanvas.screenWidth == 480 && (MainCanvas.screenHeight == 696 || MainCanvas.screenHeight == 800)) {
			wideLayout = true;
		}
	}

	// Loads the saved game or starts a new one, and lays out the HUD and the board.
	private void restartGame() {
		busy = true;
		summary = false;
		// A saved game restores every counter and timer, which allows resuming mid-sequence.
		if (hasSave) {
			SaveData.load();
			subScreen = SaveData.screen;
			focus = SaveData.focus;
			level = SaveData.level;
			movesLeft = SaveData.movesLeft;
			score = SaveData.score;
			bonus = SaveData.bonus;
			chainCount = SaveData.chainCount;
			tilesLeft = SaveData.tilesLeft;
			hintCount = SaveData.hintCount;
			undoCount = SaveData.undoCount;
			selected = SaveData.selected;
			target = SaveData.target;
			matchCount = SaveData.matchCount;
			spawned = SaveData.spawned;
			phase = SaveData.phase;
			swapPhase = SaveData.swapPhase;
			stage = SaveData.stage;
			stageShown = SaveData.stageShown;
			stageDelay = SaveData.stageDelay;
			stageTimer = SaveData.stageTimer;
			rankDelay = SaveData.rankDelay;
			maxRank = SaveData.maxRank;
			animFrame = SaveData.animFrame;
			fromCell = SaveData.fromCell;
			toCell = SaveData.toCell;
			tick = SaveData.tick;
			rank = SaveData.rank;
			scoreShown = SaveData.scoreShown;
			bestScore = SaveData.bestScore;
			timerA = SaveData.timerA;
			timerB = SaveData.timerB;
			spawnTimer = SaveData.spawnTimer;
			pendingBonus = SaveData.pendingBonus;
			pendingScore = SaveData.pendingScore;
			flagX = SaveData.flagX;
			hintMode = SaveData.hintMode;
			firstMove = SaveData.firstMove;
		} else {
			movesLeft = 40;
			score = 0;
			bonus = 0;
			chainCount = 0;
			tilesLeft = 49;
			hintCount = 2;
			undoCount = 2;
			selected = -1;
			target = -1;
			matchCount = 0;
			spawned = 0;
			phase = 0;
			swapPhase = 0;
			stage = 0;
			stageShown = 0;
			stageDelay = 0;
			stageTimer = 0;
			rankDelay = 0;
			maxRank = 0;
			animFrame = 0;
			fromCell = -1;
			toCell = -1;
			tick = 0;
			rank = 0;
			scoreShown = 0;
			bestScore = 0;
			timerA = 2;
			timerB = 2;
			spawnTimer = 2;
			pendingBonus = 0;
			pendingScore = 0;
			summary = false;
			flagX = false;
			hintMode = false;
			firstMove = true;
			rankUp = false;
			rankCounting = false;
		}
		// Pause, help and quit states are never resumed into; play continues in the player's turn.
		if (subScreen == 6 || subScreen == 7 || subScreen == 8) {
			subScreen = 2;
		}
		// Cursor starts on cell 24, the center of the board.
		cursor = 24;
		barHeight = trackSprite.getHeight() + (trackSprite.getHeight() >> 2);
		if (MainCanvas.screenHeight >= 400) {
			barHeight += trackSprite.getHeight() >> 2;
		}
		barHeight2 = barHeight << 1;
		int i = 0;
		// On 128-wide or short screens the HUD bars shift one pixel.
		if (MainCanvas.screenWidth == 128 || MainCanvas.screenHeight <= 176) {
			i = 1;
		}
		int i2 = padding >> 1;
		if (i2 < 1) {
			i2 = 1;
		}
		int width = counterSprite.getWidth() + i2;
		int width2;
		if (imgCounterBg.getWidth() >> 1 > arrowSprite.getWidth()) {
			width2 = width + (imgCounterBg.getWidth() >> 1);
		} else {
			width2 = width + arrowSprite.getWidth();
		}
		// Two counters, each with its icon, gap and the wider of half the badge or the arrow, take
		// the right end of the top row.
		int countersWidth = (width2 << 1) + (i2 << 1);
		int i3 = MainCanvas.screenWidth - countersWidth - (padding << 1);
		// The level bar fills the top row up to the counters.
		hudRects[0] = new Rect(padding - i, (barHeight >> 1) - (trackSprite.getHeight() >> 1), i3, trackSprite.getHeight());
		int width3 = font.measureText((movesLabel + ":").toCharArray()) + padding * 3 + 6 * queueSprite.getWidth() + 5 * cellGap;
		if (width3 < hudRects[0].width) {
			width3 += cellGap;
		}
		hudRects[1] = new Rect(padding - i, barHeight + (barHeight >> 1) - (trackSprite.getHeight() >> 1), width3, trackSprite.getHeight());
		if (MainCanvas.screenWidth == 176 && MainCanvas.screenHeight == 220) {
			hudRects[1].y -= barHeight >> 3;
		}
		int i4 = MainCanvas.screenWidth - (softKeyRects[0].width << 1) - padding;
		// The score bar spans the bottom strip between the two softkey areas.
		hudRects[2] = new Rect((MainCanvas.screenWidth >> 1) - (i4 >> 1), MainCanvas.screenHeight - (bottomHeight >> 1) - (trackSprite.getHeight() >> 1) - i, i4, trackSprite.getHeight());
		int width4 = (frameSprite.getWidth() << 1) + font.measureText("00X".toCharArray()) + (padding >> 1) - 2;
		// The multiplier bar starts one frame width off screen, so its left cap is hidden behind
		// the edge.
		hudRects[3] = new Rect(-frameSprite.getWidth(), MainCanvas.screenHeight - (bottomHeight >> 1) - (trackSprite.getHeight() >> 1) - i, width4, trackSprite.getHeight());
		int width5 = font.measureText((levelLabel + " " + (level + 1)).toCharArray());
		int i5 = hudRects[0].x + padding * 3 + width5;
		int i6 = hudRects[0].width - (padding << 2) - width5;
		// The progress bar starts after the level label and ends four paddings before the end of
		// the level bar.
		progressRect = new Rect(i5, hudRects[0].getCenterY() - (progressSprite.getHeight() >> 1), i6, progressSprite.getHeight());
		int labelWidth = font.measureText((movesLabel + ":").toCharArray());
		int i7 = hudRects[1].x + (padding << 1) + labelWidth;
		for (int i8 = 0; i8 < 6; i8++) {
			queueRects[i8] = new Rect(i7 + i8 * (queueSprite.getWidth() + cellGap), hudRects[1].getCenterY() - (queueSprite.getHeight() >> 1), queueSprite.getWidth(), queueSprite.getHeight());
		}
		int counterX0 = MainCanvas.screenWidth - countersWidth;
		counterRects[0] = new Rect(counterX0, (barHeight >> 1) - (counterSprite.getHeight() >> 1), counterSprite.getWidth(), counterSprite.getHeight());
		int counterX1 = MainCanvas.screenWidth - width2 - i2;
		counterRects[1] = new Rect(counterX1, (barHeight >> 1) - (counterSprite.getHeight() >> 1), counterSprite.getWidth(), counterSprite.getHeight());
		for (int i9 = 0; i9 < 2; i9++) {
			if (counterRects[i9].y < 1) {
				counterRects[i9].y = 1;
			}
		}
		int i10 = cellWidth * 7 + cellGap * 6;
		// The board is centered across the width, and vertically between the two HUD rows and the
		// softkey strip.
		boardX = MainCanvas.screenWidth - i10 >> 1;
		int i11 = cellHeight * 7 + cellGap * 6;
		int topOffset = MainCanvas.screenHeight - barHeight2 - bottomHeight - i11 >> 1;
		boardY = barHeight2 + topOffset;
		// Fresh arrays so a new game shares nothing with the previous one; a saved game then fills
		// them with the stored objects.
		cells = new ItemSlot[49];
		pendingCells = new PendingCell[49];
		queue = new QueueItem[6];
		queueCodes = new byte[6];
		pendingCodes = new byte[6];
		if (hasSave) {
			for (int i12 = 0; i12 < cells.length; i12++) {
				cells[i12] = SaveData.cells[i12];
			}
			for (int i13 = 0; i13 < 49; i13++) {
				// Cell rects are rebuilt from each cell's column and row, since layout depends on
				// the current screen.
				int i14 = boardX + cells[i13].width * (cellWidth + cellGap);
				int i15 = boardY + cells[i13].height * (cellHeight + cellGap);
				cellRects[i13] = new Rect(i14, i15, cellWidth, cellHeight);
			}
			for (int i16 = 0; i16 < pendingCells.length; i16++) {
				pendingCells[i16] = SaveData.pendingCells[i16];
			}
			for (int i17 = 0; i17 < queue.length; i17++) {
				queue[i17] = SaveData.queue[i17];
			}
			for (int i18 = 0; i18 < queueCodes.length; i18++) {
				queueCodes[i18] = SaveData.queueCodes[i18];
			}
			for (int i19 = 0; i19 < pendingCodes.length; i19++) {
				pendingCodes[i19] = SaveData.pendingCodes[i19];
			}
		} else {
			buildCells();
			for (int i20 = 0; i20 < 49; i20++) {
				int i21 = boardX + cells[i20].width * (cellWidth + cellGap);
				int i22 = boardY + cells[i20].height * (cellHeight + cellGap);
				cellRects[i20] = new Rect(i21, i22, cellWidth, cellHeight);
			}
			resetPending();
			for (int i23 = 0; i23 < 6; i23++) {
				queueCodes[i23] = -1;
				pendingCodes[i23] = -1;
				queue[i23] = new QueueItem();
			}
			// A new game draws the first colors, moves them to the spawn list and starts a spawn
			// round at once.
			fillQueue();
			promoteQueue();
			timerB = 2;
			spawnTimer = 2;
			switchTo(2, 1);
		}
		busy = false;
	}

	// Picks random colors for the next gems (level + 3, at most 6).
	private void fillQueue() {
		// Colors per round grow with the level. Example: level 0 gives 3, level 3 and up give 6.
		int count = level + 3;
		if (count > 6) {
			count = 6;
		}
		for (int i2 = 0; i2 < 6; i2++) {
			queueCodes[i2] = -1;
		}
		for (int i3 = 0; i3 < count; i3++) {
			queueCodes[i3] = (byte) RandomUtil.nextIndex(5);
		}
	}

	// Moves the upcoming colors to the spawn list.
	private void promoteQueue() {
		for (int i = 0; i < 6; i++) {
			// Only filled slots move, so a slot emptied by undo stays empty.
			if (queueCodes[i] != -1) {
				pendingCodes[i] = queueCodes[i];
				queueCodes[i] = -1;
			}
		}
	}

	// Places a gem on a random empty cell and records it for undo.
	private void spawnCell(int slot, byte code) {
		int cell = RandomUtil.nextIndex(49);
		int tries = 0;
		// Tries random cells 50 times, then steps forward cell by cell; callers check first that a
		// free cell exists, so the scan ends at one.
		while (!cells[cell].enabled) {
			if (tries < 50) {
				cell = RandomUtil.nextIndex(49);
			} else {
				cell = (cell + 1) % 49;
			}
			tries++;
		}
		tilesLeft--;
		cells[cell].select(code);
		// The queue slot remembers where its gem landed so undo can lift it off the board.
		queue[slot].cell = cell;
		queue[slot].code = code;
	}

	// Ends the game and opens the result screen.
	private void endGame() {
		summary = true;
		busy = true;
		stage = 0;
		stageShown = 0;
		// Result panel width follows the same rule as the sound question box; its height fits the
		// medal, shadow and five font lines.
		int i = (MainCanvas.screenWidth << 1) / 3;
		if (MainCanvas.screenWidth < 240) {
			i = MainCanvas.screenWidth - (MainCanvas.screenWidth >> 2) + (MainCanvas.screenWidth >> 5);
		}
		int i2 = imgMedalEmpty.getHeight() + imgMedalShadow.getHeight() + font.getHeight() * 5;
		panelRect = new Rect((MainCanvas.screenWidth >> 1) - (i >> 1), (MainCanvas.screenHeight >> 1) - (i2 >> 1), i, i2);
		// The shown rank and best score start from the stored values, and the sequence in update()
		// can only raise them.
		rank = Settings.maxRank;
		scoreShown = 0;
		bestScore = Settings.bestScore;
		stageTimer = 9;
		effects.clear();
		busy = false;
		switchTo(2, 5);
	}
}
