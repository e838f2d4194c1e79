/*
 * Runs one level of an 8 by 8 match-three board whose cells are stored row by row, index 0 at the
 * top left. start fills the grid so that no run of three exists, and the player then moves a
 * cursor and swaps neighbours through the move methods or tap. update drives a state machine: 0
 * waits for the opening drop, 2 waits for input, 3 and 4 run a swap and its swap-back, 5 waits for
 * removals and refills columns, 1 rescans for cascades and checks the end rules, 8 moves rising
 * items, and 6 or 7 let the board fall away after a win or loss. removeCell marks cells as
 * removed, scores them and chains the effects of special cells, while tickTimer and the state-1
 * scan apply each levelType's time, move and score limits. save and load write and read the same
 * field order, followed by one record per cell.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.storage.Persistable;
import sk.minotra.game.ParticleSystem;
import sk.minotra.game.RandomUtil;
import sk.minotra.game.Rect;

/**
 * start must run before update, render, tap or load: it assigns the static boardArea, the sprites
 * and the 64 cells those methods read.
 */
public final class GameBoard implements Persistable {
	/**
	 * Counts collected items: removed action-7 cells and action-6 cells that fly off the bottom
	 * row. It is static, so it is shared by every board, and save and load carry it.
	 */
	public static int dropCount;
	/**
	 * Board state driving update: 0 opening drop, 1 rescan after a refill, 2 waiting for input, 3
	 * swap, 4 swap-back, 5 clearing and refilling, 6 won, 7 lost, 8 items rising.
	 */
	private int state;
	private int levelType;
	private int level;
	/**
	 * Set on some failures: 1 on move-limit checks, 3 on time checks, 4 when a rising item leaves
	 * the top row. Some paths to state 7 leave it unchanged.
	 */
	private int endReason = 0;
	private int score;
	/**
	 * Grows on every tallyScore call, including calls made only to test a threshold.
	 */
	private int pointsGained;
	/**
	 * Points from removing action-7 items, 250 each.
	 */
	private int bonusPoints;
	/**
	 * Points from action-6 items that fly off the bottom row, 250 each.
	 */
	private int extraScore;
	/**
	 * Cascade multiplier for removeCell's points. It resets to 1 in state 2 and grows by one each
	 * time state 5 starts a refill pass.
	 */
	private int dropCounter;
	/**
	 * Blink phase of the selection sprite, which is drawn only on even values.
	 */
	private int frame;
	/**
	 * Items a type 2, 3 or 6 level must collect, compared with dropCount.
	 */
	private int targetCount;
	/**
	 * Cap in the spawn odds for items, 4 plus the level quota or bonus count. The odds fall as
	 * more items are on the board.
	 */
	private int limit;
	/**
	 * Selected cell index, 0 to 63. After a swap it holds the moved piece's new slot.
	 */
	private int cursor;
	/**
	 * The other cell of the last swap. After a swap it holds the slot the selected piece left.
	 */
	private int swapIndex;
	/**
	 * Passed to RandomUtil.nextNonNegative as the bound for every new cell colour.
	 */
	private int seed;
	/**
	 * A cell that has a move, picked on entering state 2, or -1 when none was found.
	 */
	private int hintIndex;
	/**
	 * Milliseconds not yet spent on 50 ms animation steps.
	 */
	private int elapsedMs;
	/**
	 * Milliseconds of play, used by getElapsedSeconds. tickTimer adds only deltas under one
	 * second.
	 */
	private long frameCount;
	/**
	 * Countdown in milliseconds for the timed level types, and the advance interval for types 2
	 * and 6.
	 */
	private long timer;
	/**
	 * Its meaning depends on levelType: a move count for types 0, 3 and 5, milliseconds for the
	 * timed types, and the reset value of timer for types 2 and 6.
	 */
	private long timeLimit;
	/**
	 * The 64 board cells. Swaps and refills move the objects between slots, and the refill reuses
	 * removed objects instead of creating new ones.
	 */
	private Character[] cells;
	/**
	 * One slot per column for an action-6 item flying off the bottom row. It is drawn and advanced
	 * apart from the grid until update frees it.
	 */
	private Character[] effects;
	/**
	 * Static screen rectangle of the grid, eight cells of hitWidth on each side, set by start.
	 */
	private static Rect boardArea;
	/**
	 * Set once state 6 or 7 has let the top row fall below the board. After that update does
	 * nothing.
	 */
	private boolean finished;
	private boolean swapMode;
	/**
	 * Set when state 2 is entered and cleared by advanceBoard. A type 2 level thus advances its
	 * items once after each player move has fully settled.
	 */
	private boolean hintShown;
	/**
	 * Makes useHint charge its time penalty only once per visit to state 2.
	 */
	private boolean rewardGiven;
	private GameView game;
	private Image boardImage;
	private Sprite cursorSprite;
	private Sprite selectSprite;
	/**
	 * Enables the extra plain particles in removeCell for type 5 levels.
	 */
	public static boolean debugDraw = false;

	/**
	 * Only allocates the arrays. The cells stay null until start creates them, so load and update
	 * on a new board need start first.
	 */
	public GameBoard() {
		this.cells = new Character[64];
		this.effects = new Character[8];
		this.endReason = 0;
	}

	/**
	 * Starts a level: sets up the layout, the per-type limits and timer, and a fresh random grid
	 * that drops in from above. The score argument is stored but replaced by zero at the end.
	 */
	public final void start(final GameView game, final int levelType, final int level, final int score, final int seed) {
		// Images and sprites are taken from ResourceManager only once and kept for later levels.
		if (this.boardImage == null) {
			this.boardImage = ResourceManager.images[5];
		}
		if (this.cursorSprite == null) {
			this.cursorSprite = ResourceManager.sprites[19];
		}
		if (this.selectSprite == null) {
			this.selectSprite = ResourceManager.sprites[14];
		}
		this.game = game;
		// Clears the drawn path from earlier removals.
		PathHistory.reset(0);
		this.levelType = levelType;
		this.level = level;
		this.score = score;
		this.rewardGiven = false;
		this.frame = 1;
		this.seed = seed;
		int offset = 0;
		// Pushes the grid down on small screens: a quarter cell below 480 pixels, an eighth from
		// 480 to 639, nothing from 640 up.
		if (GameView.screenHeight < 640) {
			if (GameView.screenHeight >= 480) {
				offset = Character.hitWidth >> 3;
			} else {
				offset = Character.hitWidth >> 2;
			}
		}
		// The shift binds looser than the minus, so this centres the square. For example, with a
		// 240 by 320 screen and hitWidth 28 the side is 224, left is (240-224)>>1 = 8 and top is
		// (320-224)>>1 plus 7 = 55.
		GameBoard.boardArea = new Rect(GameView.screenWidth - (Character.hitWidth << 3) >> 1, (GameView.screenHeight - (Character.hitWidth << 3) >> 1) + offset, Character.hitWidth << 3, Character.hitWidth << 3);
		this.elapsedMs = 0;
		// Cell 27 is row 3, column 3, near the centre.
		this.cursor = 27;
		this.swapMode = false;
		this.frameCount = 0L;
		this.state = 0;
		this.finished = false;
		this.dropCounter = 1;
		this.hintIndex = -1;
		Board.clear();
		FrameTimer.resetCounters();
		ParticleSystem.reset();
		// Sets the limit for the level type. Types 0, 3 and 5 take a move count, while 1, 4, 7 and
		// 8 take seconds turned into milliseconds.
		switch (this.levelType) {
			case 0: {
				this.timeLimit = LevelConfig.moves;
				break;
			}
			case 1: {
				this.timeLimit = LevelConfig.timeLimit * 1000L;
				break;
			}
			case 2: {
				this.limit = 4 + LevelConfig.quota;
				// The advance interval grows with the quota: a quota of 4 gives 4 * 3000 / 2 =
				// 6000 ms.
				this.timeLimit = LevelConfig.quota * 3000 / 2;
				this.targetCount = LevelConfig.quota;
				break;
			}
			case 3: {
				this.limit = 4 + LevelConfig.bonusCount;
				this.timeLimit = LevelConfig.moves;
				this.targetCount = LevelConfig.bonusCount;
				break;
			}
			case 5: {
				this.timeLimit = LevelConfig.moves;
				Board.fillPattern(LevelConfig.subtype);
				break;
			}
			case 6: {
				this.limit = 4 + LevelConfig.quota;
				// A type 6 level advances its items every 3000 ms. The timer starts at 0, so the
				// first tick already advances them.
				this.timeLimit = 3000L;
				this.targetCount = LevelConfig.quota;
				break;
			}
			case 4: {
				this.timeLimit = LevelConfig.timeLimit * 1000L;
				Board.fillPattern(LevelConfig.subtype);
				break;
			}
			case 60: {
				// The time limit steps down with the level: level 1 gives 120000 ms, level 3 gives
				// 110000, level 5 gives 100000 and level 8 gives 90000 - 5000 = 85000.
				if (this.level > 6) {
					this.timeLimit = 90000 - (this.level - 7) * 5000;
					break;
				}
				if (this.level > 4) {
					this.timeLimit = 100000 - (this.level - 5) * 10000;
					break;
				}
				if (this.level > 2) {
					this.timeLimit = 110000 - (this.level - 3) * 10000;
					break;
				}
				this.timeLimit = 120000 - (this.level - 1) * 10000;
				break;
			}
			case 7: {
				this.timeLimit = LevelConfig.timeLimit * 1000L;
				break;
			}
			case 20: {
				// The limit grows with the square of the level: level 1 gives 500 * 9 = 4500 and
				// level 3 gives 500 * 25 = 12500.
				this.timeLimit = 500 * (this.level + 2) * (this.level + 2);
				break;
			}
			case 8: {
				this.timeLimit = LevelConfig.timeLimit * 1000L;
				break;
			}
			default:
				break;
		}
		// Eight cell heights above the board, where the bottom row starts its drop.
		final int spawnTop = -8 * Character.hitWidth;
		for (int i = 0; i < 64; ++i) {
			if (i < 8) {
				this.effects[i] = null;
			}
			// Each start makes new cell objects, so nothing carries over from an earlier level.
			this.cells[i] = new Character();
			// reroll until the cell does not complete a run of three
			do {
				int color;
				// A negative colour is flipped before use.
				if ((color = RandomUtil.nextNonNegative(this.seed)) < 0) {
					color = -color;
				}
				this.cells[i].setFrame(color);
			} while ((i / 8 > 1 && this.cells[i].isActive() && this.cells[i].getFrame() == this.cells[i - 8].getFrame() && this.cells[i - 8].isActive() && this.cells[i].getFrame() == this.cells[i - 16].getFrame() && this.cells[i - 16].isActive()) || (i % 8 > 1 && this.cells[i].isActive() && this.cells[i].getFrame() == this.cells[i - 1].getFrame() && this.cells[i - 1].isActive() && this.cells[i].getFrame() == this.cells[i - 2].getFrame() && this.cells[i - 2].isActive()));
			// Vertical acceleration for the opening fall.
			this.cells[i].setAccY(256);
			if (i >= 56) {
				// The bottom row starts above the board, staggered by up to two cell widths.
				this.cells[i].setY(spawnTop - RandomUtil.nextNonNegative(2 * Character.hitWidth));
			}
		}
		// Timed types start the countdown at its limit, and type 60 at half of it. Move-based
		// types keep the timer at 0.
		switch (this.levelType) {
			case 0: {
				this.timer = 0L;
				break;
			}
			case 1:
			case 4:
			case 7: {
				this.timer = this.timeLimit;
				break;
			}
			case 6: {
				this.timer = 0L;
				GameBoard.dropCount = 0;
				break;
			}
			case 2: {
				this.timer = this.timeLimit;
				// A type 2 level starts with one action-7 item at a random place in the bottom
				// row.
				this.cells[56 + RandomUtil.nextNonNegative(8)].setAction(7);
				GameBoard.dropCount = 0;
				break;
			}
			case 3: {
				// A type 3 level starts with one action-6 item in the top row, to be brought down
				// to the bottom.
				this.cells[RandomUtil.nextNonNegative(8)].setAction(6);
				GameBoard.dropCount = 0;
				this.timer = this.timeLimit;
				break;
			}
			case 5: {
				this.timer = 0L;
				break;
			}
			case 20: {
				this.timer = 0L;
				break;
			}
			case 60: {
				this.timer = this.timeLimit / 2L;
				break;
			}
			default:
				break;
		}
		for (int j = 55; j >= 0; --j) {
			// Each row starts above the row below it by up to two more cell widths, so the grid
			// falls in as a loose stack from the bottom up.
			this.cells[j].setY(this.cells[j + 8].getY() - RandomUtil.nextNonNegative(2 * Character.hitWidth));
		}
		// All four tallies start at zero, which also replaces the score stored from the argument.
		this.score = (this.extraScore = (this.bonusPoints = (this.pointsGained = 0)));
	}

	/**
	 * Works only in states 1, 2 and 5 and above the top row. In swap mode it swaps instead of
	 * moving, and the cursor follows the moved piece.
	 */
	public final void moveUp() {
		if ((this.state == 2 || this.state == 5 || this.state == 1) && this.cursor >= 8) {
			if (this.swapMode) {
				// swapIndex first names the target slot and is then shifted back by 8, so after
				// the call it holds the slot the selected piece left.
				this.swapCells(this.cursor, this.swapIndex = this.cursor - 8);
				this.cursor -= 8;
				this.swapIndex += 8;
				this.setState(3);
				// Flags one player move, which removeCell counts at the next removal.
				GameView.swapPending = true;
				return;
			}
			this.cursor -= 8;
		}
	}

	/**
	 * Like moveUp, downwards; nothing happens in the bottom row.
	 */
	public final void moveDown() {
		if ((this.state == 2 || this.state == 5 || this.state == 1) && this.cursor < 56) {
			if (this.swapMode) {
				this.swapCells(this.cursor, this.swapIndex = this.cursor + 8);
				this.cursor += 8;
				this.swapIndex -= 8;
				this.setState(3);
				GameView.swapPending = true;
				return;
			}
			this.cursor += 8;
		}
	}

	/**
	 * Like moveUp, to the left; cursor % 8 > 0 stops it at the left edge so it does not wrap to
	 * the row above.
	 */
	public final void moveLeft() {
		if ((this.state == 2 || this.state == 5 || this.state == 1) && this.cursor % 8 > 0) {
			if (this.swapMode) {
				this.swapCells(this.cursor, this.swapIndex = this.cursor - 1);
				--this.cursor;
				++this.swapIndex;
				this.setState(3);
				GameView.swapPending = true;
				return;
			}
			--this.cursor;
		}
	}

	/**
	 * Like moveUp, to the right; cursor % 8 < 7 stops it at the right edge.
	 */
	public final void moveRight() {
		if ((this.state == 2 || this.state == 5 || this.state == 1) && this.cursor % 8 < 7) {
			if (this.swapMode) {
				this.swapCells(this.cursor, this.swapIndex = this.cursor + 1);
				++this.cursor;
				--this.swapIndex;
				this.setState(3);
				GameView.swapPending = true;
				return;
			}
			++this.cursor;
		}
	}

	/**
	 * Exchanges two neighbouring cells in the array and animates them by giving each an offset at
	 * its old place and a speed back toward its new slot.
	 */
	private void swapCells(final int from, final int to) {
		int offsetX = 0;
		int offsetY = 0;
		int velX = 0;
		int velY = 0;
		// The offset points from the new slot to the old one. Moving up, the piece now at from - 8
		// starts hitWidth lower and moves up at hitHeight.
		if (to == from - 8) {
			offsetY = Character.hitWidth;
			velY = -Character.hitHeight;
		} else if (to == from + 8) {
			offsetY = -Character.hitWidth;
			velY = Character.hitHeight;
		} else if (to == from - 1) {
			offsetX = Character.hitWidth;
			velX = -Character.hitHeight;
		} else {
			// Any pair that is not adjacent is left untouched.
			if (to != from + 1) {
				return;
			}
			offsetX = -Character.hitWidth;
			velX = Character.hitHeight;
		}
		// These values are set before the exchange, so after it they belong to the piece now in
		// slot to, and the partner gets the mirrored values.
		this.cells[from].setX(offsetX);
		this.cells[from].setY(offsetY);
		this.cells[from].setVelX(velX);
		this.cells[from].setVelY(velY);
		this.cells[to].setX(-offsetX);
		this.cells[to].setY(-offsetY);
		this.cells[to].setVelX(-velX);
		this.cells[to].setVelY(-velY);
		final Character character = this.cells[from];
		this.cells[from] = this.cells[to];
		this.cells[to] = character;
		// A cell in state 0 gets timer 1 so that the swap animation runs.
		if (this.cells[from].getState() == 0) {
			this.cells[from].setTimer(1);
		}
		if (this.cells[to].getState() == 0) {
			this.cells[to].setTimer(1);
		}
	}

	/**
	 * Only in state 2. Turning swap mode off sets the blink phase to 1, and update then shows the
	 * cursor steadily.
	 */
	public final void toggleSwapMode() {
		if (this.state == 2) {
			if (!(this.swapMode = !this.swapMode)) {
				this.frame = 1;
			}
		}
	}

	/**
	 * A tap on the board, only in state 2. The first tap puts the cursor on the cell and selects
	 * it; a tap on a neighbour of the selected cell swaps the two, a tap on the selected cell drops
	 * the selection and a tap elsewhere selects that cell instead.
	 */
	public final void tap(final int x, final int y) {
		if (this.state != 2 || !GameBoard.boardArea.contains(x, y)) {
			return;
		}
		// Turns the tap point into a cell index. With left 8, top 55 and hitWidth 28, a tap at
		// (70, 120) gives column 62/28 = 2 and row 65/28 = 2, so cell 18.
		final int cell = (y - GameBoard.boardArea.top) / Character.hitWidth * 8 + (x - GameBoard.boardArea.left) / Character.hitWidth;
		if (this.swapMode) {
			if (cell == this.cursor - 8) {
				this.moveUp();
				return;
			} else if (cell == this.cursor + 8) {
				this.moveDown();
				return;
			} else if (cell == this.cursor - 1 && this.cursor % 8 > 0) {
				this.moveLeft();
				return;
			} else if (cell == this.cursor + 1 && this.cursor % 8 < 7) {
				this.moveRight();
				return;
			}
			// Leaves swap mode. A tap on the selected cell stops here, and any other cell is
			// selected below.
			this.toggleSwapMode();
			if (cell == this.cursor) {
				return;
			}
		}
		this.cursor = cell;
		this.toggleSwapMode();
	}

	public final int getScore() {
		return this.score;
	}

	public final int getPointsGained() {
		return this.pointsGained;
	}

	public final int getBonusPoints() {
		return this.bonusPoints;
	}

	public final int getExtraScore() {
		return this.extraScore;
	}

	/**
	 * Whole seconds of play: 61999 ms gives 61.
	 */
	public final int getElapsedSeconds() {
		return (int) (this.frameCount / 1000L);
	}

	public final boolean isFailed() {
		return this.finished && this.state == 7;
	}

	public final boolean isCompleted() {
		return this.finished && this.state == 6;
	}

	/**
	 * Runs one frame. Cell animations step every 50 ms, then the current state is handled, then
	 * particles and frame counters advance. Nothing runs once finished is set.
	 */
	public final void update(final long delta) {
		if (this.finished) {
			return;
		}
		this.elapsedMs = (int) (this.elapsedMs + delta);
		// Only one 50 ms step is taken per call, so a long frame does not catch up with several
		// steps.
		if (this.elapsedMs > 50) {
			for (int i = 0; i < 64; ++i) {
				this.cells[i].update();
				// Flying items leave a trail of eight particles each step while their action is
				// other than 6.
				if (i < 8 && this.effects[i] != null) {
					this.effects[i].advance();
					final Sprite sprite = ResourceManager.sprites[20];
					if (this.effects[i].getAction() != 6) {
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
					}
					// Once a flying item is more than one and a half cells below its slot, it
					// bursts into five more particles and its column slot is freed.
					if (this.effects[i].getY() > 3 * Character.hitWidth / 2) {
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + i % 8 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getX(), GameBoard.boardArea.top + 7 * Character.hitWidth + (Character.hitWidth >> 1) + this.effects[i].getY(), RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[i].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 1);
						this.effects[i] = null;
					}
				}
			}
			this.elapsedMs -= 50;
		}
		// Swap mode cycles the phase 0 to 3, so the selection blinks. Otherwise it stays at 0 and
		// is always drawn.
		if (this.swapMode) {
			this.frame = (this.frame + 1) % 4;
		} else {
			this.frame = 0;
		}
		switch (this.state) {
			// The opening drop: input waits until no top-row cell is moving. The early return also
			// skips tickTimer, so the clock does not run during the drop.
			case 0: {
				for (int j = 0; j < 8; ++j) {
					if (this.cells[j].isMoving()) {
						ParticleSystem.updateParticles();
						FrameTimer.advanceCounters();
						return;
					}
				}
				this.setState(2);
				break;
			}
			// After a refill, waits for the top row to settle and then checks every cell for new
			// runs. If none is found the level's end rules are checked.
			case 1: {
				boolean moving = false;
				for (int j = 0; j < 8; ++j) {
					if (this.cells[j].isMoving()) {
						moving = true;
						break;
					}
				}
				if (!moving) {
					for (int cell = 0; cell < 64; ++cell) {
						// An action-6 item that reached the bottom row is moved to the effects
						// slot, scores 250 and counts as collected.
						if (cell >= 56 && this.cells[cell].getAction() == 6) {
							// a bonus item reached the bottom row and flies away
							this.cells[cell].setState(4);
							this.cells[cell].setTimer(-1);
							// Horizontal speed grows with the distance from the item's column to
							// the right edge of sprite 0.
							final int distance = ((Layer) ResourceManager.sprites[0]).getWidth() - GameBoard.boardArea.left - cell % 8 * Character.hitWidth;
							this.cells[cell].setVelX(distance << 3);
							// Sizes scale with the board width. For width 224 the upward speed is
							// -224 * 3840 / 240 = -3584 and the pull back is 57344 / 240 = 238.
							this.cells[cell].setVelY(-GameBoard.boardArea.width * 3840 / 240);
							this.cells[cell].setAccY((GameBoard.boardArea.width << 8) / 240);
							this.effects[cell % 8] = this.cells[cell];
							// A blank cell in state 4 takes the item's slot, so state 5 refills
							// the column there.
							this.cells[cell] = new Character();
							this.cells[cell].setState(4);
							this.setState(5);
							++GameBoard.dropCount;
							this.score += 250;
							this.extraScore += 250;
						} else {
							// Finds the horizontal and vertical runs through this cell by walking
							// to their left and top ends.
							final int leftEdge = this.findLeftEdge(cell);
							final int runRight = this.countRunRight(leftEdge);
							final int topEdge = this.findTopEdge(cell);
							final int runDown = this.countRunDown(topEdge);
							// A cross or L of two runs clears both and makes this cell a cross
							// bomb, action 5.
							if (runRight > 2 && runDown > 2) {
								this.clearHorizontal(leftEdge, runRight);
								this.clearVertical(topEdge, runDown);
								this.cells[cell].setAction(5);
							} else {
								// A horizontal run is handled only at its rightmost cell, so each
								// run is cleared once. Five or more make action 2 and four make
								// action 1.
								if (runRight > 2 && cell == leftEdge + runRight - 1) {
									if (this.cells[cell].getState() != 1) {
										this.clearHorizontal(leftEdge, runRight);
									}
									if (runRight > 4) {
										this.cells[cell].setAction(2);
									} else if (runRight > 3) {
										this.cells[cell].setAction(1);
									}
									this.setState(5);
									continue;
								}
								// A vertical run is handled only at its bottom cell. Five or more
								// mark the run's top cell with action 2, four mark this cell with
								// action 1.
								if (runDown <= 2 || cell != topEdge + (runDown - 1 << 3)) {
									continue;
								}
								if (this.cells[cell].getState() != 1) {
									this.clearVertical(topEdge, runDown);
								}
								if (runDown > 4) {
									this.cells[topEdge].setAction(2);
								} else if (runDown > 3) {
									this.cells[cell].setAction(1);
								}
							}
							this.setState(5);
						}
					}
					// The state is still 1 only when no cell matched, so the board is quiet and
					// the end rules below apply.
					if (this.state == 1) {
						if (LevelConfig.kind == 0) {
							// Move-limited: GameView.frameCount counts moves. At exactly the limit
							// the level is won if the score plus tallyScore reaches threshold1.
							if (GameView.frameCount == LevelConfig.moves) {
								if (this.score + this.tallyScore() >= LevelConfig.threshold1) {
									this.score += this.tallyScore();
									this.setState(6);
								} else {
									this.setState(7);
									this.endReason = 1;
								}
							} else {
								this.setState(2);
							}
						} else if (LevelConfig.kind == LevelConfig.typeOne) {
							// Time-limited: the check runs when the elapsed seconds equal the
							// limit.
							if (this.getElapsedSeconds() == LevelConfig.timeLimit) {
								if (this.score + this.tallyScore() >= LevelConfig.threshold1) {
									this.score += this.tallyScore();
									this.setState(6);
								} else {
									this.setState(7);
									this.endReason = 3;
								}
							} else {
								this.setState(2);
							}
						} else if (this.levelType == 7) {
							// Type 7 is decided once the time is up: it needs the move limit
							// reached and threshold1 met, and it has no bonus tally.
							if (this.getElapsedSeconds() >= LevelConfig.timeLimit) {
								if (GameView.frameCount >= LevelConfig.moves) {
									if (LevelConfig.threshold1 <= this.score) {
										this.setState(6);
									} else {
										this.setState(7);
										this.endReason = 3;
									}
								} else {
									this.setState(7);
								}
							} else {
								this.setState(2);
							}
						} else if (this.levelType == 4) {
							// Type 4 ends only when Board.countFilled reaches zero and the time
							// limit has passed. Until then play goes on.
							if (Board.countFilled() <= 0) {
								if (this.getElapsedSeconds() >= LevelConfig.timeLimit) {
									if (this.score + this.tallyScore() >= LevelConfig.threshold1) {
										this.score += this.tallyScore();
										this.setState(6);
									} else {
										this.setState(7);
										this.endReason = 3;
									}
								} else {
									this.setState(2);
								}
							} else {
								this.setState(2);
							}
						} else if (this.levelType == 5) {
							// Type 5 is lost when marked cells remain after the last move.
							// Clearing them all wins, with 100 points per unused move.
							if (Board.countFilled() > 0) {
								if (GameView.frameCount >= LevelConfig.moves) {
									this.setState(7);
									this.endReason = 1;
								} else {
									this.setState(2);
								}
							} else if (GameView.frameCount <= LevelConfig.moves) {
								// With a limit of 20 moves and 15 used, this adds 5 * 100 = 500.
								this.score += (LevelConfig.moves - GameView.frameCount) * 100;
								if (this.score + this.tallyScore() >= LevelConfig.threshold1) {
									this.score += this.tallyScore();
									this.setState(6);
								} else {
									this.setState(7);
									this.endReason = 1;
								}
							} else if (GameView.frameCount >= LevelConfig.moves) {
								this.setState(7);
							} else {
								this.setState(2);
							}
						} else if (this.levelType == 3) {
							// Type 3 needs both threshold1 and at least targetCount collected
							// items when the move limit is reached.
							if (GameView.frameCount == LevelConfig.moves) {
								if (LevelConfig.threshold1 <= this.score + this.tallyScore()) {
									if (GameBoard.dropCount >= this.targetCount) {
										this.score += this.tallyScore();
										this.setState(6);
									} else {
										this.setState(7);
										this.endReason = 1;
									}
								} else {
									this.setState(7);
									this.endReason = 1;
								}
							} else if (GameView.frameCount >= LevelConfig.moves) {
								this.setState(7);
							} else {
								this.setState(2);
							}
						} else if (this.levelType == 2) {
							// Type 2 has the same end rule as type 3. Before the limit, a move
							// that has settled advances the items once.
							if (GameView.frameCount == LevelConfig.moves) {
								if (LevelConfig.threshold1 <= this.score + this.tallyScore()) {
									if (GameBoard.dropCount >= this.targetCount) {
										this.score += this.tallyScore();
										this.setState(6);
									} else {
										this.setState(7);
										this.endReason = 1;
									}
								} else {
									this.setState(7);
									this.endReason = 1;
								}
							} else if (GameView.frameCount < LevelConfig.moves) {
								// hintShown is still set only if state 2 was reached since the
								// last advance, so the board advances once per player move.
								if (this.hintShown) {
									this.advanceBoard();
								} else {
									this.setState(2);
								}
							} else if (GameView.frameCount > LevelConfig.moves) {
								this.setState(7);
							}
						} else if (this.levelType == 6) {
							// Type 6 is decided once the time is up: it needs targetCount items,
							// threshold1 including the tally, and no more than the allowed moves.
							if (this.getElapsedSeconds() >= LevelConfig.timeLimit) {
								if (GameBoard.dropCount >= this.targetCount) {
									if (this.score + this.tallyScore() >= LevelConfig.threshold1) {
										if (GameView.frameCount <= LevelConfig.moves) {
											this.score += this.tallyScore();
											this.setState(6);
										} else {
											this.setState(7);
										}
									} else {
										this.setState(7);
									}
								} else {
									this.setState(7);
								}
							} else {
								this.setState(2);
							}
						}
					}
				}
				this.tickTimer(delta);
				break;
			}
			case 2: {
				this.tickTimer(delta);
				break;
			}
			// Waits for the swap to finish, then checks for matches or swaps back.
			case 3: {
				this.resolveSwap();
				this.tickTimer(delta);
				break;
			}
			// Waits for the swap-back animation of the cursor cell, then takes input again.
			case 4: {
				if (!this.cells[this.cursor].isMoving()) {
					this.setState(2);
				}
				this.tickTimer(delta);
				break;
			}
			// Waits until every cell being removed has run its removal timer down. Then each
			// removed slot is filled by shifting its column down one row.
			case 5: {
				boolean busy = false;
				for (int j = 0; j < 64; ++j) {
					// A cell in state 1 with a non-zero timer is still in its removal animation.
					if (this.cells[j].getState() == 1 && this.cells[j].getTimer() != 0) {
						busy = true;
						break;
					}
				}
				if (!busy) {
					int bonusColumn = -1;
					int bonusItems = 0;
					for (int cell = 0; cell < 64; ++cell) {
						if (this.cells[cell].getAction() == 6) {
							++bonusItems;
						}
						// Cells in state 4 and cells whose removal finished are refilled. Scanning
						// from index 0 handles the upper of two removed cells in a column first,
						// so the indices below stay valid.
						if (this.cells[cell].getState() == 4 || this.cells[cell].getState() == 1 && this.cells[cell].getTimer() == 0) {
							// shift the column down and refill the top with a new cell
							final Character removed = this.cells[cell];
							// Every cell above moves down one slot. Its offset grows by one cell
							// height, so it is drawn where it was and then falls.
							for (int row = cell; row >= 8; row -= 8) {
								this.cells[row] = this.cells[row - 8];
								final int y = this.cells[row].getY();
								this.cells[row].setY(y - Character.hitWidth);
								this.cells[row].setVelY(Character.hitHeight);
								this.cells[row].setAccY(128);
							}
							// The removed object is reused as the new top cell, with a new random
							// colour.
							this.cells[cell % 8] = removed;
							removed.reset();
							removed.setFrame(RandomUtil.nextNonNegative(this.seed));
							int top;
							// The new cell starts one cell above the cell beneath it, or one cell
							// above its own slot, whichever is higher. With hitWidth 28, a
							// neighbour at offset -10 gives -28 and one at -50 gives -50.
							if ((top = this.cells[cell % 8 + 8].getY()) > -Character.hitWidth) {
								top = -Character.hitWidth;
							}
							removed.setY(top);
							removed.setVelY(Character.hitHeight);
							removed.setAccY(128);
							// Only the first refill of a pass sets state 1, clears the path and
							// raises the cascade multiplier.
							if (this.state != 1) {
								if (this.levelType == 3) {
									bonusColumn = cell % 8;
								}
								PathHistory.reset(0);
								this.setState(1);
								++this.dropCounter;
							}
						}
					}
					// In type 3 a new bonus item may appear at the top of the column refilled
					// first. With limit 8 and two items counted, a roll below (8 - 2) * 100 / 8 =
					// 75 places one.
					if (bonusColumn >= 0 && RandomUtil.nextNonNegative(100) < (this.limit - bonusItems) * 100 / this.limit) {
						this.cells[bonusColumn].setAction(6);
					}
				}
				this.tickTimer(delta);
				break;
			}
			case 6:
			case 7: {
				// Waits until the whole top row has fallen below the board, which means every row
				// above has gone too, then marks the level finished.
				for (int j = 0; j < 8; ++j) {
					if (this.cells[j].getY() < 8 * Character.hitWidth) {
						ParticleSystem.updateParticles();
						FrameTimer.advanceCounters();
						return;
					}
				}
				this.finished = true;
				break;
			}
			// Rising items in a type 2 level: once they stop, matches at and below them are
			// checked. An item pushed more than 30 pixels above its slot loses the level with
			// reason 4.
			case 8: {
				this.resolveSwap();
				boolean settled = true;
				for (int j = 0; j < 64; ++j) {
					if (this.cells[j].getAction() == 7) {
						if (this.cells[j].getY() < -30) {
							this.setState(7);
							this.endReason = 4;
							settled = false;
							break;
						}
						if (this.cells[j].getY() != 0) {
							settled = false;
							break;
						}
					}
				}
				if (settled) {
					// Checks each item and the cell below it for matches. If none started a clear,
					// input resumes.
					for (int j = 0; j < 64; ++j) {
						if (this.cells[j].getAction() == 7) {
							this.settleCell(j);
							if (j < 56) {
								this.settleCell(j + 8);
							}
						}
					}
					if (this.state == 8) {
						this.setState(2);
					}
				}
				this.tickTimer(delta);
				break;
			}
			default:
				break;
		}
		ParticleSystem.updateParticles();
		FrameTimer.advanceCounters();
	}

	/**
	 * Adds the frame time to the play time and runs the countdown of the timed types. When the
	 * countdown passes zero it applies that type's end or advance rule.
	 */
	private void tickTimer(final long delta) {
		// A gap of a second or more, such as a pause, is not counted.
		if (delta < 1000L) {
			this.frameCount += delta;
			// Only types 1, 60, 2, 7, 4 and 6 count down. Type 2 counts only in states 2, 3 and 4,
			// so cascades do not use up its time.
			if ((this.levelType == 1 || this.levelType == 60 || this.levelType == 2 || this.levelType == 7 || this.levelType == 4 || this.levelType == 6) && (this.levelType != 2 || this.state == 2 || this.state == 3 || this.state == 4)) {
				this.timer -= delta;
				if (this.timer < 0L) {
					// Type 6: a negative timer before the limit only advances the items, and
					// advanceBoard resets the timer. Once past the limit the level is lost unless
					// all its goals are met.
					if (this.levelType == 6) {
						if (this.getElapsedSeconds() > LevelConfig.timeLimit) {
							if (GameBoard.dropCount >= this.targetCount && this.score >= LevelConfig.threshold1 && GameView.frameCount <= LevelConfig.moves) {
								return;
							}
							this.setState(7);
							return;
						} else {
							if (this.getElapsedSeconds() != LevelConfig.timeLimit) {
								this.advanceBoard();
								return;
							}
							if (GameBoard.dropCount >= this.targetCount && this.score + this.tallyScore() >= LevelConfig.threshold1) {
								this.score += this.tallyScore();
								if (GameView.frameCount == LevelConfig.moves) {
									this.setState(6);
									return;
								}
							}
						}
					} else {
						if (this.levelType == 2) {
							// Type 2: when the timer runs out the items advance and the timer
							// restarts from timeLimit.
							this.advanceBoard();
							return;
						}
						if (this.levelType == 1) {
							// Type 1 wins as soon as the time runs out with enough points.
							// Otherwise it is lost only at exactly the limit in seconds.
							if (LevelConfig.threshold1 <= this.score + this.tallyScore()) {
								this.setState(6);
								return;
							}
							if (this.getElapsedSeconds() != LevelConfig.timeLimit) {
								return;
							}
						} else if (this.levelType == 4) {
							if (Board.countFilled() <= 0) {
								if (this.getElapsedSeconds() >= LevelConfig.timeLimit) {
									if (this.score + this.tallyScore() >= LevelConfig.threshold1) {
										this.score += this.tallyScore();
										this.setState(6);
										return;
									}
									this.setState(7);
									this.endReason = 3;
									return;
								}
								this.setState(2);
								return;
							}
							if (this.getElapsedSeconds() < LevelConfig.timeLimit) {
								this.setState(2);
								return;
							}
						} else if (this.levelType == 7) {
							if (this.getElapsedSeconds() >= LevelConfig.timeLimit) {
								if (GameView.frameCount >= LevelConfig.moves) {
									if (LevelConfig.threshold1 <= this.score) {
										this.setState(6);
										return;
									}
									this.setState(7);
									this.endReason = 3;
									return;
								}
								this.setState(7);
								this.endReason = 1;
								return;
							}
							this.setState(2);
							return;
						}
						// Every other timed type, type 60 among them, is lost with reason 3 when
						// the timer runs out.
						this.setState(7);
						this.endReason = 3;
					}
				}
			}
		}
	}

	/**
	 * Once the selected piece stops moving, checks both swapped cells. If neither started a clear,
	 * the state is still 3, so the pieces swap back and state 4 waits for them.
	 */
	private void resolveSwap() {
		if (!this.cells[this.cursor].isMoving()) {
			this.swapMode = false;
			this.settleCell(this.cursor);
			this.settleCell(this.swapIndex);
			if (this.state == 3) {
				// no match: swap back
				this.swapCells(this.cursor, this.swapIndex);
				final int cursor = this.cursor;
				// The roles swap too, so the cursor stays on the piece the player selected.
				this.cursor = this.swapIndex;
				this.swapIndex = cursor;
				this.setState(4);
			}
		}
	}

	/**
	 * Resolves one swapped or rising cell: clears runs through it, fires swapped specials, and
	 * makes new specials from long runs.
	 */
	private void settleCell(final int cell) {
		final int leftEdge = this.findLeftEdge(cell);
		final int countRunRight = this.countRunRight(leftEdge);
		if (countRunRight > 2) {
			this.clearHorizontal(leftEdge, countRunRight);
			this.setState(5);
		}
		final int topEdge = this.findTopEdge(cell);
		final int countRunDown = this.countRunDown(topEdge);
		if (countRunDown > 2) {
			this.clearVertical(topEdge, countRunDown);
			this.setState(5);
		}
		// An action-2 cell moved by a swap is removed at once, and removeCell fires its colour
		// effect with the swap partner.
		if (this.cells[cell].getAction() == 2) {
			this.removeCell(cell);
			this.setState(5);
		}
		// Two swapped action-1 cells each blast their 3 by 3 area. Both sides of the or test are
		// the same check.
		if (this.cells[cell].getAction() == 1 && (cell == this.cursor || cell == this.swapIndex) && ((this.cells[this.cursor].getAction() == 1 && this.cells[this.swapIndex].getAction() == 1) || (this.cells[this.swapIndex].getAction() == 1 && this.cells[this.cursor].getAction() == 1))) {
			// explodeAt sets state 2, so the setState(5) after these calls is needed to start the
			// refill.
			this.explodeAt(this.cursor);
			this.explodeAt(this.swapIndex);
			this.setState(5);
		}
		// Two swapped action-5 cells each clear their full row and column.
		if (this.cells[cell].getAction() == 5 && (cell == this.cursor || cell == this.swapIndex) && ((this.cells[this.cursor].getAction() == 5 && this.cells[this.swapIndex].getAction() == 5) || (this.cells[this.swapIndex].getAction() == 5 && this.cells[this.cursor].getAction() == 5))) {
			this.clearCrossAt(this.cursor);
			this.clearCrossAt(this.swapIndex);
			this.setState(5);
		}
		// A cross of two runs makes this cell action 5. A long horizontal arm also marks the
		// neighbour toward the run's left end: five or more give action 2, four give action 1.
		if (countRunRight > 2 && countRunDown > 2) {
			this.cells[cell].setAction(5);
			if (countRunRight > 4) {
				this.cells[(leftEdge < cell) ? cell - 1 : cell + 1].setAction(2);
			} else if (countRunRight > 3) {
				if (leftEdge < cell - 1) {
					this.cells[cell - 1].setAction(1);
				} else {
					this.cells[cell + 1].setAction(1);
				}
			}
			if (countRunDown > 4) {
				this.cells[topEdge].setAction(2);
			} else if (countRunDown > 3) {
				this.cells[topEdge].setAction(1);
			}
		} else if (countRunRight > 4) {
			this.cells[cell].setAction(2);
		} else if (countRunDown > 4) {
			this.cells[cell].setAction(2);
		} else if (countRunRight > 3) {
			this.cells[cell].setAction(1);
		} else if (countRunDown > 3) {
			this.cells[cell].setAction(1);
		}
	}

	/**
	 * Removes the up to eight neighbours of a cell within the board, starts a frame counter for
	 * each and pushes the cells around them outward.
	 */
	private void explodeAt(final int cell) {
		if (cell % 8 > 0) {
			this.removeCell(cell - 1);
			FrameTimer.startCounter(cell - 1);
			if (cell / 8 > 0) {
				this.removeCell(cell - 8 - 1);
				FrameTimer.startCounter(cell - 8 - 1);
			}
			if (cell / 8 < 7) {
				this.removeCell(cell + 8 - 1);
				FrameTimer.startCounter(cell + 8 - 1);
			}
		}
		if (cell % 8 < 7) {
			this.removeCell(cell + 1);
			FrameTimer.startCounter(cell + 1);
			if (cell / 8 > 0) {
				this.removeCell(cell - 8 + 1);
				FrameTimer.startCounter(cell - 8 + 1);
			}
			if (cell / 8 < 7) {
				this.removeCell(cell + 8 + 1);
				FrameTimer.startCounter(cell + 8 + 1);
			}
		}
		if (cell / 8 > 0) {
			this.removeCell(cell - 8);
			FrameTimer.startCounter(cell - 8);
		}
		if (cell / 8 < 7) {
			this.removeCell(cell + 8);
			FrameTimer.startCounter(cell + 8);
		}
		this.scatterDebris(cell);
		this.setState(2);
	}

	/**
	 * Removes every cell in the cell's column, then every cell in its row, starting a frame
	 * counter for each.
	 */
	private void clearCrossAt(final int cell) {
		for (int i = cell % 8; i < 64; i += 8) {
			this.removeCell(i);
			FrameTimer.startCounter(i);
		}
		for (int j = cell / 8 << 3; j < cell / 8 + 1 << 3; ++j) {
			this.removeCell(j);
			FrameTimer.startCounter(j);
		}
		this.setState(2);
	}

	/**
	 * Walks left while the cell to the left is active and has the same frame. An inactive cell is
	 * its own run.
	 */
	private int findLeftEdge(int cell) {
		if (!this.cells[cell].isActive()) {
			return cell;
		}
		while (cell % 8 > 0 && this.cells[cell - 1].isActive() && this.cells[cell].getFrame() == this.cells[cell - 1].getFrame()) {
			--cell;
		}
		return cell;
	}

	/**
	 * Walks up while the cell above is active and has the same frame.
	 */
	private int findTopEdge(int cell) {
		if (!this.cells[cell].isActive()) {
			return cell;
		}
		while (cell / 8 > 0 && this.cells[cell - 8].isActive() && this.cells[cell].getFrame() == this.cells[cell - 8].getFrame()) {
			cell -= 8;
		}
		return cell;
	}

	/**
	 * Counts the same-frame active cells to the right, starting at 1. With colours A A A B at
	 * columns 0 to 3, countRunRight(0) returns 3.
	 */
	private int countRunRight(int cell) {
		int count = 1;
		if (!this.cells[cell].isActive()) {
			return 1;
		}
		while (cell % 8 < 7 && this.cells[cell + 1].isActive() && this.cells[cell].getFrame() == this.cells[cell + 1].getFrame()) {
			++count;
			++cell;
		}
		return count;
	}

	/**
	 * Counts the same-frame active cells downward, starting at 1.
	 */
	private int countRunDown(int cell) {
		int count = 1;
		if (!this.cells[cell].isActive()) {
			return 1;
		}
		while (cell / 8 < 7 && this.cells[cell + 8].isActive() && this.cells[cell].getFrame() == this.cells[cell + 8].getFrame()) {
			++count;
			cell += 8;
		}
		return count;
	}

	private void clearHorizontal(final int start, final int length) {
		for (int i = start; i < start + length; ++i) {
			this.removeCell(i);
		}
	}

	private void clearVertical(final int start, final int length) {
		// The end index is start plus length rows, so a run of 3 from cell 10 removes 10, 18 and
		// 26.
		for (int i = start; i < start + (length << 3); i += 8) {
			this.removeCell(i);
		}
	}

	/**
	 * Removes one cell and fires its special action. Cells already in state 1 are skipped, which
	 * stops chain reactions between specials from recursing without end.
	 */
	private void removeCell(final int cell) {
		if (this.cells[cell].getState() != 1) {
			// Board.consume is called once per removed cell and before any chained removal.
			Board.consume(cell);
			if (this.levelType == 5 && GameBoard.debugDraw) {
				ParticleSystem.spawnParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, 3, 8933921, RandomUtil.nextNonNegative(10) + 15);
				ParticleSystem.spawnParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, 3, 8933921, RandomUtil.nextNonNegative(10) + 15);
				ParticleSystem.spawnParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, 3, 8933921, RandomUtil.nextNonNegative(10) + 15);
				ParticleSystem.spawnParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, 3, 8933921, RandomUtil.nextNonNegative(10) + 15);
				ParticleSystem.spawnParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, 3, 8933921, RandomUtil.nextNonNegative(10) + 15);
				ParticleSystem.spawnParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, 3, 8933921, RandomUtil.nextNonNegative(10) + 15);
				ParticleSystem.spawnParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, 3, 8933921, RandomUtil.nextNonNegative(10) + 15);
				ParticleSystem.spawnParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, 3, 8933921, RandomUtil.nextNonNegative(10) + 15);
				ParticleSystem.spawnParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, 3, 8933921, RandomUtil.nextNonNegative(10) + 15);
			}
			// Points per cell rise with the cascade: (10 * dropCounter + 40) / 10, so 5 on the
			// first clear and 7 on the third refill pass.
			this.score += (10 * this.dropCounter + 40) / 10;
			// Marking the cell removed before any chained removal keeps the recursion from coming
			// back to it.
			this.cells[cell].setState(1);
			this.cells[cell].setTimer(1);
			// Action-6 items give no debris particles. Sprite 20 is loaded on first use.
			if (this.cells[cell].getAction() != 6) {
				if (ResourceManager.sprites[20] == null) {
					ResourceManager.loadSprite(20);
				}
				final Sprite sprite = ResourceManager.sprites[20];
				ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[cell].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 0);
				ParticleSystem.spawnSpriteParticle(GameBoard.boardArea.left + cell % 8 * Character.hitWidth + Character.hitWidth / 2, GameBoard.boardArea.top + cell / 8 * Character.hitWidth + Character.hitWidth / 2, RandomUtil.randomOffset(8), -RandomUtil.nextNonNegative(16) - 12, RandomUtil.nextIndex(3), RandomUtil.nextNonNegative(4) + 2, sprite, this.cells[cell].getFrame() * 3, RandomUtil.nextNonNegative(10) + 15, 0);
			}
			if (this.cells[cell].getAction() == 7) {
				this.score += 250;
				this.bonusPoints += 250;
			}
			// Action 1 blasts the up to eight neighbours, like explodeAt but without changing the
			// board state.
			if (this.cells[cell].getAction() == 1) {
				if (cell % 8 > 0) {
					this.removeCell(cell - 1);
					FrameTimer.startCounter(cell - 1);
					if (cell / 8 > 0) {
						this.removeCell(cell - 8 - 1);
						FrameTimer.startCounter(cell - 8 - 1);
					}
					if (cell / 8 < 7) {
						this.removeCell(cell + 8 - 1);
						FrameTimer.startCounter(cell + 8 - 1);
					}
				}
				if (cell % 8 < 7) {
					this.removeCell(cell + 1);
					FrameTimer.startCounter(cell + 1);
					if (cell / 8 > 0) {
						this.removeCell(cell - 8 + 1);
						FrameTimer.startCounter(cell - 8 + 1);
					}
					if (cell / 8 < 7) {
						this.removeCell(cell + 8 + 1);
						FrameTimer.startCounter(cell + 8 + 1);
					}
				}
				if (cell / 8 > 0) {
					this.removeCell(cell - 8);
					FrameTimer.startCounter(cell - 8);
				}
				if (cell / 8 < 7) {
					this.removeCell(cell + 8);
					FrameTimer.startCounter(cell + 8);
				}
				this.scatterDebris(cell);
			} else if (this.cells[cell].getAction() == 5) {
				// Action 5 removes its whole column, then its whole row.
				for (int i = cell % 8; i < 64; i += 8) {
					this.removeCell(i);
					FrameTimer.startCounter(i);
				}
				for (int i = cell / 8 << 3; i < cell / 8 + 1 << 3; ++i) {
					this.removeCell(i);
					FrameTimer.startCounter(i);
				}
			} else if (this.cells[cell].getAction() == 2) {
				// Action 2 checks the swap partner. Two action-2 cells clear the whole board.
				if ((cell == this.cursor || cell == this.swapIndex) && this.cells[this.cursor].getAction() == 2 && this.cells[this.swapIndex].getAction() == 2) {
					for (int i = 0; i < 64; ++i) {
						this.removeCell(i);
					}
				} else if ((cell == this.cursor || cell == this.swapIndex) && this.cells[this.cursor].getAction() == 2 && this.cells[this.swapIndex].getAction() == 5) {
					for (int i = 0; i < 64; ++i) {
						if (this.cells[i].getFrame() == this.cells[this.swapIndex].getFrame()) {
							this.cells[i].setAction(5);
							this.removeCell(i);
						}
					}
					for (int i = 0; i < 64; ++i) {
						if (this.cells[i].getAction() == 5) {
							this.removeCell(i);
						}
					}
				} else if ((cell == this.cursor || cell == this.swapIndex) && this.cells[this.swapIndex].getAction() == 2 && this.cells[this.cursor].getAction() == 5) {
					for (int i = 0; i < 64; ++i) {
						if (this.cells[i].getFrame() == this.cells[this.cursor].getFrame()) {
							this.cells[i].setAction(5);
							this.removeCell(i);
						}
					}
					for (int i = 0; i < 64; ++i) {
						if (this.cells[i].getAction() == 5) {
							this.removeCell(i);
						}
					}
				} else if ((cell == this.cursor || cell == this.swapIndex) && this.cells[this.cursor].getAction() == 2 && this.cells[this.swapIndex].getAction() == 1) {
					for (int i = 0; i < 64; ++i) {
						if (this.cells[i].getFrame() == this.cells[this.swapIndex].getFrame()) {
							this.cells[i].setAction(1);
							this.removeCell(i);
						}
					}
					for (int i = 0; i < 64; ++i) {
						if (this.cells[i].getAction() == 1) {
							this.removeCell(i);
						}
					}
				} else if ((cell == this.cursor || cell == this.swapIndex) && this.cells[this.swapIndex].getAction() == 2 && this.cells[this.cursor].getAction() == 1) {
					for (int i = 0; i < 64; ++i) {
						if (this.cells[i].getFrame() == this.cells[this.cursor].getFrame()) {
							this.cells[i].setAction(1);
							this.removeCell(i);
						}
					}
					for (int i = 0; i < 64; ++i) {
						if (this.cells[i].getAction() == 1) {
							this.removeCell(i);
						}
					}
				} else {
					// A lone action-2 cell removes one colour: the swap partner's, or that of an
					// action-7 item just above it, or else a random one.
					int color;
					if (cell == this.cursor && this.cells[this.swapIndex].isActive()) {
						color = this.cells[this.swapIndex].getFrame();
					} else if (cell == this.swapIndex && this.cells[this.cursor].isActive()) {
						color = this.cells[this.cursor].getFrame();
					} else if (cell >= 8 && this.cells[cell - 8].getAction() == 7) {
						color = this.cells[cell - 8].getFrame();
					} else {
						color = RandomUtil.nextNonNegative(this.seed);
					}
					// The path starts at this cell only if no path point is stored yet.
					if (PathHistory.lastIndex() == 0) {
						PathHistory.reset(cell);
					}
					// chain through the nearest cells of the chosen color
					int target = cell;
					do {
						int found = -1;
						search:
						for (int radius = 1; radius < 8; ++radius) {
							for (int idx = target - radius - (radius << 3); idx <= target + radius - (radius << 3); ++idx) {
								if (idx >= 0 && idx < 64 && this.cells[idx].getFrame() == color && this.cells[idx].isActive() && this.cells[idx].getState() != 1) {
									found = idx;
									break search;
								}
							}
							for (int idx = target - radius; idx <= target + radius; ++idx) {
								if (idx >= 0 && idx < 64 && this.cells[idx].getFrame() == color && this.cells[idx].isActive() && this.cells[idx].getState() != 1) {
									found = idx;
									break search;
								}
							}
							for (int idx = target - radius + (radius << 3); idx <= target + radius + (radius << 3); ++idx) {
								if (idx >= 0 && idx < 64 && this.cells[idx].getFrame() == color && this.cells[idx].isActive() && this.cells[idx].getState() != 1) {
									found = idx;
									break search;
								}
							}
						}
						target = found;
						if (found == -1) {
							break;
						}
						// The removed cell can't be found again, because removal puts it in state
						// 1.
						this.removeCell(target);
						PathHistory.push(target);
					} while (target != -1);
					// Any cells of the colour the chain did not reach are removed in index order.
					for (int i = 0; i < 64; ++i) {
						if (this.cells[i].getFrame() == color && this.cells[i].isActive() && this.cells[i].getState() != 1) {
							this.removeCell(i);
							PathHistory.push(i);
						}
					}
				}
			} else if (this.cells[cell].getAction() == 7) {
				++GameBoard.dropCount;
			}
		}
		// Counts one player move. Each swap sets GameView.swapPending, and the first removeCell call
		// after it consumes the flag, even when this cell was already being removed.
		if (GameView.swapPending) {
			++GameView.frameCount;
			GameView.swapPending = false;
		}
	}

	/**
	 * Pushes the cells in the two rings around a blast outward from the centre, the outer ring at
	 * half speed, each slowed by an opposite acceleration.
	 */
	private void scatterDebris(final int cell) {
		// Scales with the board width: for width 224, speed (224 << 10) / 240 = 955 and
		// acceleration 238.
		final int speed = (GameBoard.boardArea.width << 10) / 240;
		final int accel = (GameBoard.boardArea.width << 8) / 240;
		for (int i = 1; i < 3; ++i) {
			final int topLeft = cell - (i << 3) - i;
			final int bottomRight = cell + (i << 3) + i;
			for (int j = 0; j <= i << 1; ++j) {
				// Top side of ring i, which must lie in the row i above the centre so that indices
				// past the board edge are skipped.
				if (topLeft + j >= 0 && topLeft + j < 64 && (topLeft + j) / 8 == cell / 8 - i) {
					this.cells[topLeft + j].setY(-1);
					this.cells[topLeft + j].setVelY(-speed / i);
					this.cells[topLeft + j].setAccY(accel / i);
					final int offset = j - i;
					this.cells[topLeft + j].setX(offset);
					this.cells[topLeft + j].setVelX(offset * speed / i);
					this.cells[topLeft + j].setAccX(-offset * accel / i);
				}
				// Left side of ring i, walking down by whole rows. The row test rejects positions
				// that wrapped into another column. The correction handles a negative topLeft,
				// whose division rounds toward zero.
				if (topLeft + (j << 3) >= 0 && topLeft + (j << 3) < 64 && topLeft / 8 + j - ((topLeft < 0) ? 1 : 0) == cell / 8 - i + j) {
					this.cells[topLeft + (j << 3)].setX(-1);
					this.cells[topLeft + (j << 3)].setVelX(-speed / i);
					this.cells[topLeft + (j << 3)].setAccX(accel / i);
					final int offset = j - i;
					this.cells[topLeft + (j << 3)].setY(offset);
					this.cells[topLeft + (j << 3)].setVelY(offset * speed / i);
					this.cells[topLeft + (j << 3)].setAccY(-offset * accel / i);
				}
				// Bottom side of ring i, which must lie in the row i below the centre.
				if (bottomRight - j >= 0 && bottomRight - j < 64 && (bottomRight - j) / 8 == cell / 8 + i) {
					this.cells[bottomRight - j].setY(1);
					this.cells[bottomRight - j].setVelY(speed / i);
					this.cells[bottomRight - j].setAccY(-accel / i);
					final int offset = i - j;
					this.cells[bottomRight - j].setX(offset);
					this.cells[bottomRight - j].setVelX(offset * speed / i);
					this.cells[bottomRight - j].setAccX(-offset * accel / i);
				}
				// Right side of ring i, walking up by whole rows with the same row test.
				if (bottomRight - (j << 3) >= 0 && bottomRight - (j << 3) < 64 && bottomRight / 8 - j + ((bottomRight >= 64) ? 1 : 0) == cell / 8 + i - j) {
					this.cells[bottomRight - (j << 3)].setX(1);
					this.cells[bottomRight - (j << 3)].setVelX(speed / i);
					this.cells[bottomRight - (j << 3)].setAccX(-accel / i);
					final int offset = i - j;
					this.cells[bottomRight - (j << 3)].setY(offset);
					this.cells[bottomRight - (j << 3)].setVelY(offset * speed / i);
					this.cells[bottomRight - (j << 3)].setAccY(-offset * accel / i);
				}
			}
		}
	}

	/**
	 * Moves each action-7 item up one row and may add a new item in the bottom row. The timer
	 * restarts, and hintShown is cleared so one settled move triggers the next advance.
	 */
	private void advanceBoard() {
		this.hintShown = false;
		this.timer = this.timeLimit;
		for (int i = 0; i < 8; ++i) {
			// An item already in the top row is launched upward. State 8 then ends the level once
			// it is 30 pixels past its slot.
			if (this.cells[i].getAction() == 7) {
				this.cells[i].setY(-1);
				this.cells[i].setVelY(-(Character.hitHeight << 8));
				this.setState(8);
			}
		}
		for (int j = 8; j < 64; ++j) {
			// An item swaps with the cell above it. Both are drawn at their old places and slide
			// in, and the check on the cell above keeps stacked items together.
			if (this.cells[j].getAction() == 7 && this.cells[j - 8].getAction() != 7) {
				final Character value;
				(value = this.cells[j]).setY(Character.hitWidth);
				value.setVelY(-Character.hitHeight);
				this.cells[j] = this.cells[j - 8];
				this.cells[j].setY(-Character.hitWidth);
				this.cells[j].setVelY(Character.hitHeight);
				this.cells[j - 8] = value;
				this.setState(8);
			}
		}
		int count = 0;
		for (int k = 0; k < 64; ++k) {
			if (this.cells[k].getAction() == 7) {
				++count;
			}
		}
		// New items get rarer as more are on the board: with limit 8 and two items, a roll below
		// 75 adds one.
		if (RandomUtil.nextNonNegative(100) < (this.limit - count) * 100 / this.limit) {
			int target = 56 + RandomUtil.nextNonNegative(8);
			int tries = 0;
			// From a random bottom-row cell, looks right with wraparound for a cell without an
			// action. After eight tries it marks whatever cell it stopped on.
			while (tries < 8) {
				if (this.cells[target].getAction() == 0) {
					break;
				}
				if (++target >= 64) {
					target -= 8;
				}
				++tries;
			}
			this.cells[target].setAction(7);
		}
	}

	/**
	 * Switches state and runs entry actions once per change: the end sound and fall-away on 6 or
	 * 7, the hint search on 2.
	 */
	private void setState(final int newState) {
		if (newState != this.state) {
			this.state = newState;
			if (this.state == 6 || this.state == 7) {
				if (this.game.getManager().isEnabled()) {
					if (this.state == 6) {
						this.game.getManager().play(SoundData.overIndex, 1);
					}
					if (this.state == 7) {
						this.game.getManager().play(SoundData.gameIndex, 1);
					}
				}
				// At the end, items still above their slot are moved off screen to the right.
				// Every cell starts falling, and remaining specials add 50, 100 or 250 points.
				for (int i = 0; i < 64; ++i) {
					if (this.cells[i].getAction() == 7 && this.cells[i].getY() < 0) {
						this.cells[i].setX(GameView.screenWidth);
						this.cells[i].setVelX(0);
						this.cells[i].setAccX(0);
					}
					this.cells[i].setY(1);
					// For width 224 the start speed is 224 * 1280 / 240 = 1194 and the
					// acceleration 238.
					this.cells[i].setVelY(GameBoard.boardArea.width * 1280 / 240);
					this.cells[i].setAccY((GameBoard.boardArea.width << 8) / 240);
					if (this.cells[i].getAction() == 1) {
						this.score += 50;
					} else if (this.cells[i].getAction() == 5) {
						this.score += 100;
					} else if (this.cells[i].getAction() == 2) {
						this.score += 250;
					}
				}
			} else if (this.state == 2) {
				this.hintShown = true;
				// A new turn resets the cascade multiplier and allows one more hint penalty.
				this.dropCounter = 1;
				int moves = 0;
				this.rewardGiven = false;
				this.hintIndex = -1;
				// pick a random cell among all cells that allow a move
				final int roll = RandomUtil.nextNonNegative(100);
				for (int cell = 0; cell < 64; ++cell) {
					// An action-2 cell always counts as a move, and action-6 items are never a
					// source.
					if (this.cells[cell].getAction() == 2) {
						++moves;
						if (roll < 100 / moves) {
							this.hintIndex = cell;
						}
					} else if (this.cells[cell].getAction() != 6) {
						final int row = cell / 8;
						final int col;
						if ((col = cell % 8) > 0 && col < 7) {
							// Each test asks whether moving this cell one step would line it up
							// with two same-colour cells. Here the cell moves up between two
							// diagonal neighbours in the row above.
							if (row > 0 && this.isMatchable(cell, cell - 1 - 8) && this.isMatchable(cell, cell + 1 - 8)) {
								++moves;
								if (roll < 100 / moves) {
									this.hintIndex = cell;
								}
								continue;
							}
							if (row < 7 && this.isMatchable(cell, cell - 1 + 8) && this.isMatchable(cell, cell + 1 + 8)) {
								++moves;
								if (roll < 100 / moves) {
									this.hintIndex = cell;
								}
								continue;
							}
						}
						if (col > 1) {
							if (row > 0 && this.isMatchable(cell, cell - 1 - 8) && this.isMatchable(cell, cell - 2 - 8)) {
								++moves;
								if (roll < 100 / moves) {
									this.hintIndex = cell;
								}
								continue;
							}
							if (row < 7 && this.isMatchable(cell, cell - 1 + 8) && this.isMatchable(cell, cell - 2 + 8)) {
								++moves;
								if (roll < 100 / moves) {
									this.hintIndex = cell;
								}
								continue;
							}
						}
						// Moving left by one would join the two cells beyond the left neighbour.
						if (col > 2 && this.isMatchable(cell, cell - 2) && this.isMatchable(cell, cell - 3)) {
							++moves;
							if (roll < 100 / moves) {
								this.hintIndex = cell;
							}
						} else {
							if (col < 6) {
								if (row > 0 && this.isMatchable(cell, cell + 1 - 8) && this.isMatchable(cell, cell + 2 - 8)) {
									++moves;
									if (roll < 100 / moves) {
										this.hintIndex = cell;
									}
									continue;
								}
								if (row < 7 && this.isMatchable(cell, cell + 1 + 8) && this.isMatchable(cell, cell + 2 + 8)) {
									++moves;
									if (roll < 100 / moves) {
										this.hintIndex = cell;
									}
									continue;
								}
							}
							if (col < 5 && this.isMatchable(cell, cell + 2) && this.isMatchable(cell, cell + 3)) {
								++moves;
								if (roll < 100 / moves) {
									this.hintIndex = cell;
								}
							} else {
								// The vertical patterns mirror the horizontal ones: moving
								// sideways between two cells above and below, or next to two
								// stacked cells, or up or down into a column pair.
								if (row > 0 && row < 7) {
									if (col > 0 && this.isMatchable(cell, cell - 1 - 8) && this.isMatchable(cell, cell - 1 + 8)) {
										++moves;
										if (roll < 100 / moves) {
											this.hintIndex = cell;
										}
										continue;
									}
									if (col < 7 && this.isMatchable(cell, cell + 1 - 8) && this.isMatchable(cell, cell + 1 + 8)) {
										++moves;
										if (roll < 100 / moves) {
											this.hintIndex = cell;
										}
										continue;
									}
								}
								if (row > 1) {
									if (col > 0 && this.isMatchable(cell, cell - 1 - 8) && this.isMatchable(cell, cell - 1 - 16)) {
										++moves;
										if (roll < 100 / moves) {
											this.hintIndex = cell;
										}
										continue;
									}
									if (col < 7 && this.isMatchable(cell, cell + 1 - 8) && this.isMatchable(cell, cell + 1 - 16)) {
										++moves;
										if (roll < 100 / moves) {
											this.hintIndex = cell;
										}
										continue;
									}
								}
								if (row > 2 && this.isMatchable(cell, cell - 16) && this.isMatchable(cell, cell - 24)) {
									++moves;
									if (roll < 100 / moves) {
										this.hintIndex = cell;
									}
								} else {
									if (row < 6) {
										if (col > 0 && this.isMatchable(cell, cell - 1 + 8) && this.isMatchable(cell, cell - 1 + 16)) {
											++moves;
											if (roll < 100 / moves) {
												this.hintIndex = cell;
											}
											continue;
										}
										if (col < 7 && this.isMatchable(cell, cell + 1 + 8) && this.isMatchable(cell, cell + 1 + 16)) {
											++moves;
											if (roll < 100 / moves) {
												this.hintIndex = cell;
											}
											continue;
										}
									}
									if (row < 5 && this.isMatchable(cell, cell + 16) && this.isMatchable(cell, cell + 24)) {
										++moves;
										if (roll < 100 / moves) {
											this.hintIndex = cell;
										}
									}
								}
							}
						}
					}
				}
				// Only type 20 reshuffles when no move exists. Elsewhere hintIndex stays -1, and
				// useHint then leaves the cursor where it is.
				if (moves == 0 && this.levelType == 20) {
					// Going back to state 1 makes update rescan the shuffled board for matches.
					this.setState(1);
					// no move left: shuffle idle cells with a random neighbour
					for (int cell = 0; cell < 64; ++cell) {
						if (!this.cells[cell].isMoving()) {
							final int direction;
							if ((direction = RandomUtil.nextNonNegative(4)) == 0) {
								if (cell % 8 < 7 && !this.cells[cell + 1].isMoving()) {
									this.swapCells(cell, cell + 1);
								}
							} else if (direction == 1) {
								if (cell / 8 < 7 && !this.cells[cell + 8].isMoving()) {
									this.swapCells(cell, cell + 8);
								}
							} else if (direction == 2) {
								if (cell % 8 > 0 && !this.cells[cell - 1].isMoving()) {
									this.swapCells(cell, cell - 1);
								}
							} else if (direction == 3 && cell / 8 > 0 && !this.cells[cell - 8].isMoving()) {
								this.swapCells(cell, cell - 8);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True when the other cell has this cell's frame and is neither action 2 nor action 6.
	 */
	private boolean isMatchable(final int cell, final int other) {
		if (this.cells[other].getAction() == 2) {
			return false;
		}
		if (this.cells[other].getAction() == 6) {
			return false;
		}
		if (this.cells[cell].getFrame() == this.cells[other].getFrame()) {
			return true;
		}
		return false;
	}

	/**
	 * Charges the hint penalty once per turn, even when no hint exists: types 60, 1 and 7 keep 96%
	 * of the timer (50000 becomes 48000), type 4 loses 2000 ms, and type 2 keeps 60%. Then it
	 * moves the cursor to the hint.
	 */
	public final void useHint() {
		if (this.state == 2) {
			if (!this.rewardGiven) {
				this.rewardGiven = true;
				if (this.levelType == 60) {
					this.timer = 96L * this.timer / 100L;
				} else if (this.levelType == 1) {
					this.timer = 96L * this.timer / 100L;
				} else if (this.levelType == 7) {
					this.timer = 96L * this.timer / 100L;
				} else if (this.levelType == 4) {
					this.timer -= 2000L;
				} else if (this.levelType == 2) {
					this.timer = 6L * this.timer / 10L;
				}
			}
			if (this.hintIndex < 0) {
				return;
			}
			this.cursor = this.hintIndex;
			// The hint cell gets timer 4 only if its timer is idle, so a running animation is not
			// restarted.
			if (this.cells[this.cursor].getTimer() == 0) {
				this.cells[this.cursor].setTimer(4);
			}
		}
	}

	/**
	 * Sums the value of the special cells left: 50 for action 1, 100 for action 5, 250 for action
	 * 2. The same amount is added to pointsGained on every call.
	 */
	private int tallyScore() {
		int total = 0;
		for (int i = 0; i < 64; ++i) {
			if (this.cells[i].getAction() == 1) {
				total += 50;
				this.pointsGained += 50;
			} else if (this.cells[i].getAction() == 5) {
				total += 100;
				this.pointsGained += 100;
			} else if (this.cells[i].getAction() == 2) {
				total += 250;
				this.pointsGained += 250;
			}
		}
		return total;
	}

	/**
	 * Draws the background tiles, the Board marks, the cells, the selection, the removal path and
	 * the particles. It relies on boardArea and the sprites set by start.
	 */
	public final void render(final Graphics graphics) {
		if (this.boardImage == null) {
			this.boardImage = ResourceManager.images[5];
		}
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				// Anchor 6 is Graphics.LEFT | Graphics.VCENTER, so half a tile height is added to
				// put each tile's top on its row.
				graphics.drawImage(this.boardImage, GameBoard.boardArea.left + i * this.boardImage.getWidth(), GameBoard.boardArea.top + this.boardImage.getHeight() / 2 + j * this.boardImage.getHeight(), 6);
			}
		}
		// Cells and marks are clipped to the board, so cells falling in from above or away below
		// are hidden outside it.
		graphics.setClip(GameBoard.boardArea.left, GameBoard.boardArea.top, GameBoard.boardArea.width, GameBoard.boardArea.height);
		for (int k = 0; k < 64; ++k) {
			// A Board value above zero draws a mark whose frame is 3 minus that value, centred in
			// the tile by half the width difference.
			if (Board.getCell(k) > 0) {
				final int x = GameBoard.boardArea.left + k % 8 * Character.hitWidth + (this.boardImage.getWidth() - ((Layer) this.cursorSprite).getWidth() >> 1);
				final int y = GameBoard.boardArea.top + k / 8 * Character.hitWidth + (this.boardImage.getWidth() - ((Layer) this.cursorSprite).getWidth() >> 1);
				this.cursorSprite.setRefPixelPosition(x, y);
				this.cursorSprite.setFrame(3 - Board.getCell(k));
				this.cursorSprite.paint(graphics);
			}
		}
		for (int l = 0; l < 64; ++l) {
			int x = GameBoard.boardArea.left + l % 8 * Character.hitWidth;
			int y = GameBoard.boardArea.top + l / 8 * Character.hitWidth;
			// Nudges per kind of cell so its image sits in the tile. Boards with hitWidth 29 or
			// more draw every cell one pixel lower.
			if (this.cells[l].getAction() == 6) {
				x += (Character.hitWidth >> 3) - 1;
				y += (Character.hitWidth >> 4) + 1;
				if (Character.hitWidth >= 29) {
					++y;
				}
			} else if (this.cells[l].getAction() == 2) {
				x += Character.hitWidth >> 3;
				if (Character.hitWidth >= 29) {
					++y;
				}
			} else if (this.cells[l].getAction() != 0) {
				if (Character.hitWidth >= 29) {
					++y;
				}
			} else if (Character.hitWidth >= 29) {
				++y;
			}
			boolean highlight = false;
			// In a type 2 level, items in the top three rows are drawn highlighted.
			if (this.levelType == 2 && this.cells[l].getAction() == 7 && l / 8 < 3) {
				highlight = true;
			}
			// After a loss, cells that are not yet below their slot are hidden.
			if (this.state != 7 || this.cells[l].getY() > 0) {
				this.cells[l].draw(graphics, x, y, highlight);
				// A flying item is drawn unclipped from its bottom-row slot, and the board clip is
				// then restored.
				if (l >= 56 && this.effects[l % 8] != null) {
					graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
					this.effects[l % 8].draw(graphics, x, y, false);
					graphics.setClip(GameBoard.boardArea.left, GameBoard.boardArea.top, GameBoard.boardArea.width, GameBoard.boardArea.height);
				}
			}
		}
		this.selectSprite.setFrame(0);
		this.selectSprite.setRefPixelPosition(GameBoard.boardArea.left + this.cursor % 8 * Character.hitWidth, GameBoard.boardArea.top + this.cursor / 8 * Character.hitWidth);
		// The selection is drawn on even blink phases, so it blinks only in swap mode.
		if (this.frame % 2 == 0) {
			this.selectSprite.paint(graphics);
		}
		PathHistory.drawPath(graphics, GameBoard.boardArea);
		graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		ParticleSystem.paintParticles(graphics, 1);
	}

	/**
	 * Reads the fields in the same order save writes them, then a cell record and a Board value
	 * for each of the 64 cells. The score tallies, endReason, effects and boardArea are not read
	 * and keep their current values.
	 */
	public final void load(final DataInputStream dataInputStream) throws IOException {
		this.state = dataInputStream.readInt();
		this.levelType = dataInputStream.readInt();
		this.level = dataInputStream.readInt();
		this.frameCount = dataInputStream.readLong();
		this.score = dataInputStream.readInt();
		this.dropCounter = dataInputStream.readInt();
		this.hintIndex = dataInputStream.readInt();
		this.timer = dataInputStream.readLong();
		this.timeLimit = dataInputStream.readLong();
		this.targetCount = dataInputStream.readInt();
		GameBoard.dropCount = dataInputStream.readInt();
		this.cursor = dataInputStream.readInt();
		this.swapIndex = dataInputStream.readInt();
		this.swapMode = dataInputStream.readBoolean();
		this.seed = dataInputStream.readInt();
		this.hintShown = dataInputStream.readBoolean();
		this.limit = dataInputStream.readInt();
		for (int i = 0; i < 64; ++i) {
			this.cells[i].load(dataInputStream);
			Board.setCell(i, dataInputStream.readInt());
		}
	}

	/**
	 * The write order here must match load field by field, because neither side stores names or
	 * lengths.
	 */
	public final void save(final DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeInt(this.state);
		dataOutputStream.writeInt(this.levelType);
		dataOutputStream.writeInt(this.level);
		dataOutputStream.writeLong(this.frameCount);
		dataOutputStream.writeInt(this.score);
		dataOutputStream.writeInt(this.dropCounter);
		dataOutputStream.writeInt(this.hintIndex);
		dataOutputStream.writeLong(this.timer);
		dataOutputStream.writeLong(this.timeLimit);
		dataOutputStream.writeInt(this.targetCount);
		dataOutputStream.writeInt(GameBoard.dropCount);
		dataOutputStream.writeInt(this.cursor);
		dataOutputStream.writeInt(this.swapIndex);
		dataOutputStream.writeBoolean(this.swapMode);
		dataOutputStream.writeInt(this.seed);
		dataOutputStream.writeBoolean(this.hintShown);
		dataOutputStream.writeInt(this.limit);
		for (int i = 0; i < 64; ++i) {
			this.cells[i].save(dataOutputStream);
			dataOutputStream.writeInt(Board.getCell(i));
		}
	}

	/**
	 * Writes a fixed header with only levelType taken from the board, and no cell records.
	 */
	public final void saveCleared(final DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(this.levelType);
		dataOutputStream.writeInt(1);
		dataOutputStream.writeLong(0L);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(1);
		dataOutputStream.writeLong(0L);
		dataOutputStream.writeLong(1000L);
		dataOutputStream.writeInt(1000);
		dataOutputStream.writeInt(5);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(27);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeBoolean(false);
		dataOutputStream.writeInt(5);
		dataOutputStream.writeBoolean(true);
	}

	/**
	 * 0 until a failure path sets 1, 3 or 4.
	 */
	public final int getEndReason() {
		return this.endReason;
	}
}
