/*
 * Runs one round as a small state machine: update advances the field only in state 1 (playing),
 * and finish moves it to 3 (result) while pause moves it to 2. Each update moves every object one
 * or more fixed-point steps, spawns new pieces on a countdown and checks the mode's end condition.
 * Key and pointer input call sliceRow or sliceLine, which feed cut; cut changes score, lives and
 * counters and may call finish. The HUD, best score, challenge progress and level stars live in
 * static fields of GameState, Resources and SoundManager, which finish saves and the menus read
 * back.
 */
package sk.minotra.font;

import engine.graphics.Bitmap;
import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import engine.input.PointerEvent;
import javax.microedition.lcdui.Graphics;
import sk.minotra.board.Board;
import sk.minotra.board.ParticlePool;
import sk.minotra.util.RandomUtil;

/**
 * The game screen of the fruit game. Pieces (fruit types 0..12, the bonus pineapple 13, the bomb 14)
 * and balloons fly up from the bottom; a slice cuts each piece it crosses into its two halves. Keys
 * 2/UP, 5/FIRE and 8/DOWN slice the row that the side arrows mark, a pointer drag slices along its
 * path; three or more pieces in one slice are a combo. A sliced bomb costs a life; a sliced balloon
 * gives its bonus (0 an extra life, 1 slow down, 2 speed up, 3 bonus points).
 * Arcade (gameMode 0) runs until the lives are gone, a fruit that falls unsliced costing a life too.
 * Challenge (1) asks for a number of pieces within a time, three levels, a cup for each one won.
 * Memory (2) throws the chosen level's pieces (Board.counts) among others: the level is won when
 * all of its pieces are sliced, slicing another fruit is a mistake, and the mistakes give the stars.
 * The right soft key pauses; the background is also drawn behind the menus.
 */
public final class ScreenGame implements TickListener {
	/**
	 * The constructor overwrites this with the newest screen.
	 */
	public static ScreenGame instance = new ScreenGame();
	public boolean pendingConfirm;
	private int backgroundY;

	// 1 playing, 2 paused, 3 result
	private int state;
	/**
	 * All pieces, halves and balloons share these 24 slots; when none is free a new piece is
	 * dropped and a cut fruit gets only one half.
	 */
	private static final int MAX = 24;
	/**
	 * Added to vy after each step, in 1/16 px: a piece thrown at vy -192 rises for 24 steps,
	 * climbing 192*24 - 4*24*23 = 2400 units, 150 px.
	 */
	private static final int GRAVITY = 8;
	// per object: kind 0 free, 1 whole piece, 2 half A, 3 half B, 4 balloon; positions in 1/16 px
	private final int[] kind = new int[MAX];
	private final int[] type = new int[MAX];
	private final int[] x = new int[MAX];
	private final int[] y = new int[MAX];
	private final int[] vx = new int[MAX];
	private final int[] vy = new int[MAX];
	/**
	 * Memory mode only: whether the piece belongs to the chosen level, copied from queueTarget
	 * when it is thrown.
	 */
	private final boolean[] target = new boolean[MAX];
	// short animations: 1 bomb explosion, 2 balloon burst, 3 juice splash
	private final int[] effect = new int[8];
	private final int[] effectX = new int[8];
	private final int[] effectY = new int[8];
	/**
	 * Frames since the effect started; update frees the slot once this passes 16.
	 */
	private final int[] effectTick = new int[8];

	private int score, lives, tick, spawnTimer, slowTimer, fastTimer;
	private int sliceCount, combos;
	/**
	 * sliceRow -1 hides the row highlight; sliceTimer holds it for 6 frames.
	 */
	private int sliceRow = -1, sliceTimer;
	/**
	 * lastX -1 means no pointer drag is in progress.
	 */
	private int lastX = -1, lastY;
	private final int[] trailX = new int[6];
	private final int[] trailY = new int[6];
	private int trailCount;
	private Bitmap popupImage;
	/**
	 * popupFrame -1 draws the popup image without a multiplier digit.
	 */
	private int popupFrame = -1, popupTimer;
	private int counter;
	/**
	 * Memory mode's throw order, with queueTarget as the parallel target flags; both stay empty in
	 * other modes.
	 */
	private int[] queue = new int[0];
	private boolean[] queueTarget = new boolean[0];
	private int queuePos, mistakes, stars, piecesLeft;
	private boolean won;
	private int resultText;

	public ScreenGame() {
		instance = this;
		Resources.initMenuButtons();
		startLevel();
	}

	/** Empties the field; the menus call it on opening and it sets their memory cup. */
	public void reset() {
		backgroundY = 0;
		for (int i = 0; i < MAX; i++) {
			kind[i] = 0;
		}
		for (int i = 0; i < effect.length; i++) {
			effect[i] = 0;
		}
		ParticlePool.clear();
		// Locked levels (-1) count as 0, so the result is the fewest stars of any level, 0 to 3:
		// {3, 2, -1} gives 0.
		int least = 3;
		for (int i = 0; i < SoundManager.levelStars.length; i++) {
			least = Math.min(least, Math.max(0, SoundManager.levelStars[i]));
		}
		Resources.extraTimer = least;
	}

	public void resetChallenge() {
		Resources.challengeLevel = 0;
		reset();
	}

	private void startLevel() {
		reset();
		state = 1;
		score = tick = slowTimer = fastTimer = sliceCount = combos = mistakes = 0;
		lives = 3;
		spawnTimer = 20;
		popupTimer = 0;
		queue = new int[0];
		queuePos = 0;
		if (Resources.gameMode == 1) {
			// Challenge asks for 10, 15 or 20 pieces in levels 0, 1 and 2.
			counter = 10 + 5 * Resources.challengeLevel;
			Resources.setTimeLeft(30000);
		} else if (Resources.gameMode == 2 && Board.selected >= 0) {
			fillQueue();
		}
		GameState.screenMode = 2;
		updateHud();
	}

	/** Memory: the level's pieces, half as many other fruits and a bomb each five levels, shuffled. */
	private void fillQueue() {
		int wanted = 0;
		for (int i = 0; i < Board.skinCount; i++) {
			wanted += Board.counts[i];
		}
		piecesLeft = wanted;
		// Levels 0-4 add one bomb, 5-9 two: with 6 wanted pieces at level 7 the queue holds 6 + 3
		// + 2 = 11 entries.
		int bombs = 1 + Board.selected / 5;
		queue = new int[wanted + (wanted >> 1) + bombs];
		queueTarget = new boolean[queue.length];
		int n = 0;
		for (int i = 0; i < Board.skinCount; i++) {
			for (int j = 0; j < Board.counts[i]; j++) {
				queueTarget[n] = true;
				queue[n++] = i;
			}
		}
		// Fillers are redrawn until a skin with count 0 comes up, so the level must leave at least
		// one skin unused.
		while (n < queue.length - bombs) {
			int other = RandomUtil.nextIndex(Board.skinCount);
			while (Board.counts[other] != 0) {
				other = RandomUtil.nextIndex(Board.skinCount);
			}
			queue[n++] = other;
		}
		while (n < queue.length) {
			queue[n++] = 14;
		}
		// Fisher-Yates shuffle that swaps both arrays together, so each type keeps its target
		// flag.
		for (int i = queue.length - 1; i > 0; i--) {
			int j = RandomUtil.nextIndex(i + 1);
			int t = queue[i];
			queue[i] = queue[j];
			queue[j] = t;
			boolean b = queueTarget[i];
			queueTarget[i] = queueTarget[j];
			queueTarget[j] = b;
		}
	}

	private void updateHud() {
		GameState.counter = counter;
		GameState.scoreGoal = SoundManager.bestScore;
		Resources.modeText = Integer.toString(counter);
		Resources.livesShown = lives;
		Resources.prepareStatusBar();
		Resources.scoreText = Integer.toString(score);
	}

	public void updateBackground() {
		// Scroll position cycles 0..63.
		backgroundY = (backgroundY + 1) % 64;
	}

	public void paintBackground(Canvas g) {
		Resources.drawFullBackground(g);
	}

	public void update(long delta) {
		updateBackground();
		Resources.updateAnimations();
		// The popup keeps fading while paused or on the result page, as it runs before the state
		// check.
		if (popupTimer > 0) {
			popupTimer--;
		}
		if (state != 1) {
			return;
		}
		tick++;
		// Speed-up moves twice per frame; slow-down skips odd ticks, so it runs at half speed
		// (tick 5 gives 0 steps, tick 6 one).
		int steps = fastTimer > 0 ? 2 : (slowTimer > 0 && (tick & 1) == 1 ? 0 : 1);
		if (slowTimer > 0) {
			slowTimer--;
		}
		if (fastTimer > 0) {
			fastTimer--;
		}
		for (int s = 0; s < steps; s++) {
			move();
			ParticlePool.update();
		}
		for (int i = 0; i < effect.length; i++) {
			if (effect[i] != 0 && ++effectTick[i] > 16) {
				effect[i] = 0;
			}
		}
		if (sliceTimer > 0 && --sliceTimer == 0) {
			sliceRow = -1;
		}
		// After release, the trail loses one point every other frame.
		if (lastX < 0 && trailCount > 0 && (tick & 1) == 0) {
			trailCount--;
		}
		if (state == 1 && --spawnTimer <= 0) {
			spawn();
		}
		// Every 30 ticks the challenge clock is advanced; when tickTimeLeft returns true the round
		// is lost with text 18.
		if (state == 1 && Resources.gameMode == 1 && tick % 30 == 0 && Resources.tickTimeLeft()) {
			finish(false, 18);
		}
		// Memory ends only when the queue is used up and the field is empty.
		if (state == 1 && Resources.gameMode == 2 && queuePos >= queue.length && !anyObject()) {
			// No lives or any target piece left unsliced gives 0 stars; otherwise 0 mistakes give
			// 3, 1-2 give 2, 3-4 give 1, more give 0; any star wins.
			stars = lives == 0 || piecesLeft > 0 ? 0 : mistakes == 0 ? 3 : mistakes <= 2 ? 2 : mistakes <= 4 ? 1 : 0;
			finish(stars > 0, stars > 0 ? 17 : 21);
		}
	}

	private boolean anyObject() {
		for (int i = 0; i < MAX; i++) {
			if (kind[i] != 0) {
				return true;
			}
		}
		return false;
	}

	private void move() {
		// Positions are in 1/16 px, so the bottom edge is compared shifted as well.
		int bottom = Resources.screenHeight << 4;
		for (int i = 0; i < MAX; i++) {
			if (kind[i] == 0) {
				continue;
			}
			x[i] += vx[i];
			y[i] += vy[i];
			// Balloons rise at constant speed with no gravity and vanish once fully above the top.
			if (kind[i] == 4) {
				if (y[i] < -(Resources.balloonHeight << 4)) {
					kind[i] = 0;
				}
				continue;
			}
			vy[i] += GRAVITY;
			// Only falling objects below the bottom are freed, so a fresh piece starting exactly
			// at the bottom edge is kept.
			if (vy[i] > 0 && y[i] > bottom) {
				// Halves and bombs leave quietly; only a whole fruit counts as dropped.
				if (kind[i] == 1 && type[i] != 14) {
					fell(i);
				}
				kind[i] = 0;
			}
		}
	}

	/** A whole fruit fell unsliced. */
	private void fell(int i) {
		if (Resources.gameMode == 0) {
			loseLife();
		}
	}

	private int freeSlot() {
		for (int i = 0; i < MAX; i++) {
			if (kind[i] == 0) {
				return i;
			}
		}
		return -1;
	}

	private void spawn() {
		if (Resources.gameMode == 2) {
			// Memory throws one or two queued pieces, never more than remain, every 45 frames.
			int n = Math.min(1 + RandomUtil.nextIndex(2), queue.length - queuePos);
			for (int k = 0; k < n; k++) {
				throwPiece(queue[queuePos], queueTarget[queuePos]);
				queuePos++;
			}
			spawnTimer = 45;
			return;
		}
		// Waves start at 1-2 pieces and grow one size per 600 ticks up to 1-5 after 1800.
		int wave = 1 + RandomUtil.nextIndex(2 + Math.min(tick / 600, 3));
		for (int k = 0; k < wave; k++) {
			int r = RandomUtil.nextIndex(20);
			// Of 20 draws, 2 give a bomb, 1 the pineapple and 17 a random fruit 0..12.
			throwPiece(r < 2 ? 14 : r == 2 ? 13 : RandomUtil.nextIndex(13), false);
		}
		// One wave in six also sends a balloon, if a slot is free.
		if (RandomUtil.nextIndex(6) == 0) {
			int i = freeSlot();
			if (i >= 0) {
				kind[i] = 4;
				type[i] = RandomUtil.nextIndex(4);
				x[i] = (8 + RandomUtil.nextIndex(Resources.screenWidth - 16 - Resources.balloonSprite.getFrameWidth())) << 4;
				y[i] = Resources.screenHeight << 4;
				vx[i] = 0;
				vy[i] = -24;
			}
		}
		// Gap between waves shrinks from 50 frames by one per 300 ticks, down to 30 at tick 6000.
		spawnTimer = 50 - Math.min(tick / 300, 20);
	}

	private void throwPiece(int pieceType, boolean isTarget) {
		int i = freeSlot();
		if (i < 0) {
			return;
		}
		int w = Resources.fruitSprites[pieceType].getFrameWidth();
		kind[i] = 1;
		type[i] = pieceType;
		target[i] = isTarget;
		// x stays at least 16 px from both edges, counting the sprite width.
		x[i] = (16 + RandomUtil.nextIndex(Resources.screenWidth - 32 - w)) << 4;
		y[i] = Resources.screenHeight << 4;
		// screenWidth << 3 is the centre in 1/16 px, so the piece drifts to the centre over 60
		// steps: width 240, x 32 px gives (1920 - 512) / 60 = 23.
		vx[i] = ((Resources.screenWidth << 3) - x[i]) / 60;
		vy[i] = -(192 + RandomUtil.nextIndex(64));
	}

	private int width(int i) {
		return kind[i] == 4 ? Resources.balloonSprite.getFrameWidth() : Resources.fruitSprites[type[i]].getFrameWidth();
	}

	private int height(int i) {
		return kind[i] == 4 ? Resources.balloonSprite.getFrameHeight() : Resources.fruitSprites[type[i]].getFrameHeight();
	}

	private boolean hits(int i, int px, int py) {
		int left = x[i] >> 4;
		int top = y[i] >> 4;
		// Halves (kind 2 and 3) are never hit, so a piece is cut only once.
		return (kind[i] == 1 || kind[i] == 4) && px >= left && px < left + width(i) && py >= top && py < top + height(i);
	}

	/** Cuts object i: a fruit into halves, a bomb explodes, a balloon bursts into its bonus. */
	private void cut(int i) {
		int cx = (x[i] >> 4) + (width(i) >> 1);
		int cy = (y[i] >> 4) + (height(i) >> 1);
		if (kind[i] == 4) {
			kind[i] = 0;
			addEffect(2, cx - (Resources.balloonExplosionWidth >> 1), cy - (Resources.balloonExplosionHeight >> 1));
			bonus(type[i]);
		} else if (type[i] == 14) {
			kind[i] = 0;
			addEffect(1, cx - (Resources.explosionSprite.getFrameWidth() >> 1), cy - (Resources.explosionSprite.getFrameHeight() >> 1));
			loseLife();
		} else {
			kind[i] = 2;
			vx[i] = -24;
			// Both halves keep at most half the upward speed (-100 becomes -50) and a falling
			// piece stops at 0; half A flies left, half B right.
			vy[i] = Math.min(vy[i], 0) >> 1;
			int j = freeSlot();
			if (j >= 0) {
				kind[j] = 3;
				type[j] = type[i];
				x[j] = x[i];
				y[j] = y[i];
				vx[j] = 24;
				vy[j] = vy[i];
			}
			addEffect(3, cx - (Resources.splashWidth >> 1), cy - (Resources.splashHeight >> 1));
			for (int p = 0; p < 6; p++) {
				ParticlePool.add(cx, cy, cx, RandomUtil.nextRandom(18), -RandomUtil.nextIndex(12), 0, 1, 8,
						type[i] & 3, 20, 0, RandomUtil.nextIndex(13));
			}
			sliceCount++;
			// 10 points a fruit, 50 for the pineapple, doubled while speed-up runs.
			int points = type[i] == 13 ? 50 : 10;
			score += fastTimer > 0 ? points << 1 : points;
			if (type[i] == 13) {
				popup(Resources.bonusImage, -1);
			}
			// In challenge reaching 0 wins with text 20; in memory a non-target fruit is a mistake
			// and a target lowers piecesLeft.
			if (Resources.gameMode == 1 && counter > 0 && --counter == 0) {
				finish(true, 20);
			} else if (Resources.gameMode == 2 && !target[i]) {
				mistakes++;
			} else if (Resources.gameMode == 2) {
				piecesLeft--;
			}
		}
		updateHud();
	}

	private void bonus(int which) {
		if (which == 0) {
			// Extra life is capped at 3; slow-down and speed-up cancel each other and last 150
			// frames.
			lives = Math.min(3, lives + 1);
			popup(Resources.oneUpImage, -1);
		} else if (which == 1) {
			slowTimer = 150;
			fastTimer = 0;
			popup(Resources.slowdownImage, -1);
		} else if (which == 2) {
			fastTimer = 150;
			slowTimer = 0;
			popup(Resources.speedupImage, -1);
		} else {
			score += 100;
			popup(Resources.scoreImage, -1);
		}
	}

	private void loseLife() {
		lives--;
		updateHud();
		// Memory loses with text 21 and 0 stars, other modes with text 8.
		if (lives <= 0) {
			if (Resources.gameMode == 2) {
				stars = 0;
				finish(false, 21);
			} else {
				finish(false, 8);
			}
		}
	}

	private void addEffect(int which, int ex, int ey) {
		// When all 8 effect slots are busy the new effect is not shown.
		for (int i = 0; i < effect.length; i++) {
			if (effect[i] == 0) {
				effect[i] = which;
				effectX[i] = ex;
				effectY[i] = ey;
				effectTick[i] = 0;
				return;
			}
		}
	}

	private void popup(Bitmap image, int frame) {
		popupImage = image;
		popupFrame = frame;
		// Shown for 40 frames.
		popupTimer = 40;
	}

	/** The end of one slice: three pieces or more are a combo, worth 10 points more each. */
	private void endSlice() {
		if (sliceCount >= 3) {
			combos++;
			score += sliceCount * 10;
			// 3 pieces give +30 and multiplier frame 0; 13 or more use frame 10.
			popup(Resources.comboImage, Math.min(sliceCount - 3, 10));
			updateHud();
		}
		sliceCount = 0;
	}

	private void sliceRow(int row) {
		sliceRow = row;
		sliceTimer = 6;
		int rowY = Resources.rowYs[row];
		// The state check stops cutting once a cut has ended the round.
		for (int i = 0; i < MAX && state == 1; i++) {
			// A piece is cut when the row's y falls within its vertical span.
			if ((kind[i] == 1 || kind[i] == 4) && rowY >= (y[i] >> 4) && rowY < (y[i] >> 4) + height(i)) {
				cut(i);
			}
		}
		// One key press is one whole slice, so its combo is counted at once.
		endSlice();
	}

	/** Slices along the segment from (x0, y0) to (x1, y1), tried every 4 pixels. */
	private void sliceLine(int x0, int y0, int x1, int y1) {
		// About one sample per 4 px along the longer axis: dx 20, dy 5 gives 6 steps and 7 points.
		// Combos are not counted here but when the drag ends.
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 4 + 1;
		for (int s = 0; s <= steps; s++) {
			int px = x0 + (x1 - x0) * s / steps;
			int py = y0 + (y1 - y0) * s / steps;
			for (int i = 0; i < MAX && state == 1; i++) {
				if (hits(i, px, py)) {
					cut(i);
				}
			}
		}
	}

	/** Ends the round: stores what it won and shows the result page. */
	private void finish(boolean win, int text) {
		state = 3;
		won = win;
		resultText = text;
		GameState.screenMode = 0;
		Resources.initMenuButtons();
		// Arcade keeps the best score; challenge records the highest level won plus one and marks
		// level 2 as done.
		if (Resources.gameMode == 0 && score > SoundManager.bestScore) {
			SoundManager.bestScore = score;
		} else if (Resources.gameMode == 1 && win) {
			Resources.bonusTimer = Math.max(Resources.bonusTimer, Resources.challengeLevel + 1);
			if (Resources.challengeLevel == 2) {
				SoundManager.challengeDone = true;
			}
		} else if (Resources.gameMode == 2) {
			int level = Board.selected;
			// Memory keeps each level's best stars and, on a win, unlocks the next level from -1
			// to 0 and selects it.
			SoundManager.levelStars[level] = Math.max(SoundManager.levelStars[level], stars);
			pendingConfirm = true;
			if (win && level + 1 < SoundManager.levelStars.length) {
				if (SoundManager.levelStars[level + 1] == -1) {
					SoundManager.levelStars[level + 1] = 0;
				}
				Board.selected = level + 1;
			}
		}
		// Saved on every result, win or loss.
		SoundManager.save();
	}

	/** Back to the menu: the mode menu, or in memory mode the level select or the next level's page. */
	private void backToMenu() {
		ParticlePool.clear();
		GameState.screenMode = 0;
		MenuScreen.actionPending = true;
		Resources.loaded = true;
		// A fresh menu screen replaces this one and gameScreen is dropped.
		MyApplication.currentScreen = MyApplication.menuScreen = new MenuScreen();
		MyApplication.gameScreen = null;
	}

	private void resume() {
		state = 1;
		GameState.screenMode = 2;
		if (SoundManager.soundOn) {
			// Music restarts from the beginning only when sound is on.
			MyApplication.music.reset(true);
			MyApplication.music.play(0, -1);
		}
	}

	/** Left soft key (or fire) on the pause and result pages. */
	private void confirm() {
		if (state == 2) {
			resume();
		} else if (state == 3) {
			// A won challenge level below 2 starts the next level on this same screen; everything
			// else goes to the menu.
			if (Resources.gameMode == 1 && won && Resources.challengeLevel < 2) {
				Resources.challengeLevel++;
				startLevel();
			} else {
				backToMenu();
			}
		}
	}

	public void paint(Canvas g) {
		paintBackground(g);
		Graphics q = g.getGraphics();
		for (int i = 0; i < MAX; i++) {
			int px = x[i] >> 4;
			int py = y[i] >> 4;
			if (kind[i] == 1) {
				// Frame changes every 3 ticks and is offset by slot, so pieces don't animate in
				// step: tick 9 in slot 2 gives (3 + 2) % 7 = 5.
				Resources.drawFrame(g, Resources.fruitSprites[type[i]], (tick / 3 + i) % 7, px, py);
			} else if (kind[i] == 2 || kind[i] == 3) {
				// Two half sprites per type: type 5 half B uses index 11.
				Resources.drawFrame(g, Resources.fruitHalfSprites[(type[i] << 1) + kind[i] - 2], (tick / 3 + i) % 7, px, py);
			} else if (kind[i] == 4) {
				Resources.drawFrame(g, Resources.balloonSprite, type[i], px, py);
				Resources.drawFrame(g, Resources.bonusIconsSprite, type[i],
						px + (Resources.balloonSprite.getFrameWidth() - Resources.bonusIconsSprite.getFrameWidth() >> 1), py + 4);
			}
		}
		for (int i = 0; i < effect.length; i++) {
			if (effect[i] == 1) {
				// Explosion frames run 0..8 as the tick reaches 16; the burst is capped at frame 4
				// and the splash at frame 2.
				Resources.drawFrame(g, Resources.explosionSprite, effectTick[i] >> 1, effectX[i], effectY[i]);
			} else if (effect[i] == 2) {
				Resources.drawFrame(g, Resources.balloonExplosionSprite, Math.min(effectTick[i] >> 1, 4), effectX[i], effectY[i]);
			} else if (effect[i] == 3) {
				Resources.drawFrame(g, Resources.splashColorSprite, Math.min(effectTick[i] / 6, 2), effectX[i], effectY[i]);
			}
		}
		ParticlePool.render(g);
		if (sliceRow >= 0) {
			int rowY = Resources.rowYs[sliceRow];
			g.setColor(0xFFFFFF);
			// A 3 px white line centred on the row, with effect sprites every two sprite widths.
			g.fillRect(0, rowY - 1, Resources.screenWidth, 3);
			int size = Resources.effectSprite.getFrameWidth();
			for (int ex = 0; ex < Resources.screenWidth; ex += size << 1) {
				Resources.drawFrame(g, Resources.effectSprite, 0, ex, rowY - (size >> 1));
			}
		}
		q.setColor(0xFFFFFF);
		// Each trail segment is drawn twice, one pixel apart, for a 2 px stroke.
		for (int i = 1; i < trailCount; i++) {
			q.drawLine(trailX[i - 1], trailY[i - 1], trailX[i], trailY[i]);
			q.drawLine(trailX[i - 1], trailY[i - 1] + 1, trailX[i], trailY[i] + 1);
		}
		Resources.drawStatusBar(g);
		if (popupTimer > 0 && popupImage != null) {
			Bitmap image = popupImage;
			// The width counts the multiplier digit, so image and digit are centred together, a
			// third down the screen.
			int width = image.getWidth() + (popupFrame >= 0 ? Resources.multiplierSprite.getFrameWidth() : 0);
			int px = Resources.screenWidth - width >> 1;
			int py = Resources.screenHeight / 3;
			image.draw(g, px, py);
			if (popupFrame >= 0) {
				Resources.drawFrame(g, Resources.multiplierSprite, popupFrame, px + image.getWidth(), py);
			}
		}
		if (state == 2) {
			// Pause page uses title 11 and both soft buttons; the result page shows only the left
			// one.
			paintPage(g, 11);
			Resources.drawBackButton(g, 1);
			Resources.drawMenuButton(g, 9);
		} else if (state == 3) {
			paintResult(g);
			Resources.drawBackButton(g, 1);
		}
	}

	/** The dark page over the field with a title and two lines: score and best (or goal). */
	private int paintPage(Canvas g, int title) {
		for (int px = 0; px < Resources.screenWidth; px += Resources.darkBackImage.getWidth()) {
			for (int py = 0; py < Resources.screenHeight; py += Resources.darkBackImage.getHeight()) {
				Resources.darkBackImage.draw(g, px, py);
			}
		}
		int h = TextRenderer.textHeight();
		// Title at a quarter of the height, a blank line, then score, best or goal, and combos.
		int ty = Resources.screenHeight / 4;
		drawCentred(g, ty, TextRenderer.getText(title));
		ty += h << 1;
		drawCentred(g, ty, TextRenderer.getText(9) + " " + score);
		ty += h;
		if (Resources.gameMode == 0) {
			drawCentred(g, ty, TextRenderer.getText(10) + " " + SoundManager.bestScore);
		} else if (Resources.gameMode == 1) {
			drawCentred(g, ty, TextRenderer.getText(19) + " " + counter);
		}
		ty += h;
		if (combos > 0) {
			drawCentred(g, ty, TextRenderer.getText(22) + " " + combos);
		}
		return ty + (h << 1);
	}

	private void paintResult(Canvas g) {
		int ty = paintPage(g, resultText);
		if (Resources.gameMode == 1 && won) {
			// The cup frame counts down as the challenge level rises: level 0 shows frame 2.
			Resources.drawFrame(g, Resources.cupsSprite, 2 - Resources.challengeLevel,
					Resources.screenWidth - Resources.cupsSprite.getFrameWidth() >> 1, ty);
		} else if (Resources.gameMode == 2) {
			int w = Resources.starsScoreSprite.getFrameWidth();
			// Three star frames centred; frame 0 for each earned star, frame 1 for the rest, and
			// the perfect image under three.
			int sx = Resources.screenWidth - 3 * w >> 1;
			for (int i = 0; i < 3; i++) {
				Resources.drawFrame(g, Resources.starsScoreSprite, stars > i ? 0 : 1, sx + i * w, ty);
			}
			if (stars == 3) {
				Resources.perfectImage.draw(g, Resources.screenWidth - Resources.perfectImage.getWidth() >> 1,
						ty + Resources.starsScoreSprite.getFrameHeight() + 4);
			}
		}
	}

	private static void drawCentred(Canvas g, int ty, String text) {
		TextRenderer.drawText(g, Resources.screenWidth - TextRenderer.textWidth(text) >> 1, ty, text);
	}

	public void keyPressed(KeyEvent event) {
		if (state == 1) {
			// In play the right soft key pauses and 2/UP, 5/FIRE and 8/DOWN slice rows 0, 1 and 2.
			if (event.keyCode == Keys.RIGHT) {
				pause();
			} else if (event.keyCode == 50 || event.gameAction == 1) {
				sliceRow(0);
			} else if (event.keyCode == 53 || event.gameAction == 8) {
				sliceRow(1);
			} else if (event.keyCode == 56 || event.gameAction == 6) {
				sliceRow(2);
			}
		} else if (event.keyCode == Keys.LEFT || event.keyCode == 53 || event.gameAction == 8) {
			confirm();
		} else if (state == 2 && event.keyCode == Keys.RIGHT) {
			backToMenu();
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	/** Pointer: in play a press starts a slice and a drag cuts along it; on a page the buttons answer. */
	public void pointer(PointerEvent event) {
		if (state != 1) {
			// Presses in the button strip act: the left half confirms, the right half goes to the
			// menu only when paused.
			if (event.type == 2 && event.y >= Resources.menuButtonY) {
				if (event.x < Resources.screenWidth >> 1) {
					confirm();
				} else if (state == 2) {
					backToMenu();
				}
			}
			return;
		}
		// Type 2 is a press, 4 a drag and 3 a release; a press on the right button area pauses
		// instead of slicing.
		if (event.type == 2) {
			if (event.x >= Resources.rightButtonX && event.y >= Resources.rightButtonY) {
				pause();
				return;
			}
			lastX = event.x;
			lastY = event.y;
			trailCount = 0;
			addTrail(event.x, event.y);
		} else if (event.type == 4 && lastX >= 0) {
			sliceLine(lastX, lastY, event.x, event.y);
			lastX = event.x;
			lastY = event.y;
			addTrail(event.x, event.y);
		} else if (event.type == 3 && lastX >= 0) {
			// Release cuts the last segment and then ends the slice, counting its combo.
			sliceLine(lastX, lastY, event.x, event.y);
			lastX = -1;
			endSlice();
		}
	}

	private void addTrail(int px, int py) {
		// Keeps the newest 6 points by shifting out the oldest.
		if (trailCount == trailX.length) {
			System.arraycopy(trailX, 1, trailX, 0, trailCount - 1);
			System.arraycopy(trailY, 1, trailY, 0, trailCount - 1);
			trailCount--;
		}
		trailX[trailCount] = px;
		trailY[trailCount++] = py;
	}

	private void pause() {
		state = 2;
		GameState.screenMode = 0;
		// Any drag in progress is dropped, so resuming starts a fresh slice.
		lastX = -1;
		Resources.initMenuButtons();
		MyApplication.music.stop();
	}

	public void onPause() {
		// Pauses only from play, but stops the music in every state.
		if (state == 1) {
			pause();
		}
		MyApplication.music.stop();
	}

	public void onResume() {
	}

	public void advance() {
	}
}
