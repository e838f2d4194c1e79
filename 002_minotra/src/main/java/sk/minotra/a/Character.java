package sk.minotra.a;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.GameDisplay;
import sk.minotra.Pet;
import sk.minotra.game.KeyInput;
import sk.minotra.ui.Rect;

/**
 * The fruit slot machine that GameScreen plays (its fields keep the names GameScreen gives them):
 * three reels of ten symbols (slotsA/B/C), three rows shown, up to nine pay lines (cols) at a bet
 * per line (rows); score is the credit, money the win of the last spin and meals the free games.
 * Symbol 0 is the free games scatter, 1 the wild, 2 the chest scatter, 3-10 pay; a symbol's frames
 * in ovocie_sprite are 2s (unlit) and 2s + 1 (lit).
 * mode 0 is the base game (busy while the reels turn), mode 2 a feature: subMode 4 free games,
 * 5 gamble card, 6 the three-chest bonus (Pet).
 * Focus ids (itemType): 0 spin, 1 lines, 2 bet up, 3 bet down, 4 collect, 5 black, 6 red,
 * 10 pay table, Config.itemIds the holds; rects in that order.
 */
public final class Character {
	/** Pay of three of a kind per line bet, symbols 3-10. */
	public static final int[] PAYS = {10, 8, 6, 20, 14, 18, 16, 12};
	/** Row shown by each reel (0 top, 1 middle, 2 bottom) for each of the nine lines. */
	private static final int[][] LINES = {{1, 1, 1}, {0, 0, 0}, {2, 2, 2}, {0, 1, 2}, {2, 1, 0}, {1, 0, 1}, {1, 2, 1}, {0, 1, 0}, {2, 1, 2}};
	private static final int[] ORDER = {11, 12, 13, 1, 3, 2, 0, 5, 6, 4, 10};
	private static final Random random = new Random();

	public int score, meals, rows, cols, cellCount, startScore, startMeals, hunger, thirst, money;
	public int stressA, stressB, stressC, age, mode, subMode = -1, tickCount, itemType = 0, shape, shapeFrame;
	public int moodA, moodB, bonusCount, bonusValue, posX, posY, posZ, moveDir, walkFrame, walkTimer, walkDelay;
	public int centerY, scrollStep;
	/** The reel strips. */
	public int[] slotsA = new int[10], slotsB = new int[10], slotsC = new int[10];
	/** cardsA: reel held; cardsB: hold allowed; cardsC[0] the gamble card, cardsC[1] its timer. */
	public int[] cardsA = new int[3], cardsB = new int[3], cardsC = new int[3];
	/** rowA: top strip index shown by each reel; rowB: time left to turn; rowE: scroll offset. */
	public int[] rowA = new int[3], rowB = new int[3], rowE = new int[3], rowF = new int[3], rowH = new int[3];
	public int[] rowI = new int[3], rowJ = new int[3], rowK = new int[3];
	/** Frame of the coin that flies to the credit on collect; -3 none. */
	public int[] rowL = {-3, -3, -3};
	/** flagsA: line won; flagsF: line lit. */
	public boolean[] flagsA = new boolean[9], flagsB = new boolean[9], flagsC = new boolean[9], flagsD = new boolean[9];
	public boolean[] flagsE = new boolean[9], flagsF = new boolean[9], flagsG = new boolean[9];
	public int[] flagCounters = new int[9];
	public boolean[] keyFlags = new boolean[18];
	public boolean hardMode, dead, busy, locked, sick, playing, pendingFlag, blinking, moving, sleeping;
	public boolean feeding, washing, celebrating, interrupted, scorePending, moneyChanged;
	public boolean effectShown, effectRunning, sceneVisible = true, highlightVisible = true, dragStarted, dragEnded;
	/** Pressed looks of the buttons: spin, lines, bet down, bet up, collect, black, red, pay table. */
	public boolean leftPressed, rightPressed, upPressed, downPressed, firePressed, starPressed, hashPressed, clearPressed;
	public Rect firstItemRect, secondItemRect, thirdItemRect, fourthItemRect, fifthItemRect, sixthItemRect, seventhItemRect;
	public Rect specialItemRect;
	public Rect[] rowItemRects = new Rect[3];
	private int reelX, reelY, cell;
	private int effectTimer;

	/** Lays out the machine for the screen; the strips get their symbols. */
	public final void init() {
		int w = GameDisplay.width;
		cell = GameScreen.markerSprite.getHeight() + 4;
		reelX = (w >> 1) - (GameScreen.ribbonImage.getWidth() >> 1);
		reelY = GameScreen.fontSmall.getHeight() * 3;
		centerY = reelY + (GameScreen.ribbonImage.getHeight() >> 1);
		int colW = GameScreen.ribbonImage.getWidth() / 3;
		int y = reelY + GameScreen.ribbonImage.getHeight() + 4;
		for (int i = 0; i < 3; i++) {
			rowItemRects[i] = new Rect(reelX + i * colW + (colW >> 1) - (GameScreen.coinSprite.getWidth() >> 1), y, GameScreen.coinSprite.getWidth(), GameScreen.coinSprite.getHeight());
		}
		y += GameScreen.coinSprite.getHeight() + GameScreen.fontSmall.getHeight() + 8;
		int bw = GameScreen.gemSprite.getWidth(), bh = GameScreen.gemSprite.getHeight(), gap = (w - 3 * bw) >> 2;
		secondItemRect = new Rect(gap, y, bw, bh);
		fourthItemRect = new Rect(2 * gap + bw, y, bw, bh);
		thirdItemRect = new Rect(3 * gap + 2 * bw, y, bw, bh);
		y += bh + 6;
		firstItemRect = new Rect((w >> 1) - (GameScreen.starSprite.getWidth() >> 1), y, GameScreen.starSprite.getWidth(), GameScreen.starSprite.getHeight());
		sixthItemRect = new Rect(gap, y + 3, bw, bh);
		seventhItemRect = new Rect(3 * gap + 2 * bw, y + 3, bw, bh);
		y += GameScreen.starSprite.getHeight() + 6;
		fifthItemRect = new Rect(gap, y, bw, bh);
		specialItemRect = new Rect(3 * gap + 2 * bw - 30, y, bw + 30, GameScreen.titleSprite.getHeight());
		for (int j = 0; j < 3; j++) {
			setSlot(j);
		}
	}

	/** Fills reel j's strip with random symbols; the chest and free games scatters at most once. */
	public final void setSlot(int j) {
		int[] strip = strip(j);
		boolean chest = false, free = false;
		for (int i = 0; i < 10; i++) {
			int s = random.nextInt(11);
			if (s == 2 && chest || s == 0 && free) {
				s = 3 + random.nextInt(8);
			}
			chest |= s == 2;
			free |= s == 0;
			strip[i] = s;
		}
	}

	private int[] strip(int j) {
		return j == 0 ? slotsA : j == 1 ? slotsB : slotsC;
	}

	/** The symbol reel j shows in row r. */
	private int symbol(int j, int r) {
		return strip(j)[(rowA[j] + r) % 10];
	}

	public final void onKey(int keyCode) {
		if (busy || mode == 2 && subMode == 4) {
			return;
		}
		if (KeyInput.isActionHeld(3) || KeyInput.isActionHeld(1) || KeyInput.isKeyHeld(52) || KeyInput.isKeyHeld(50)) {
			moveFocus(-1);
		} else if (KeyInput.isActionHeld(4) || KeyInput.isActionHeld(2) || KeyInput.isKeyHeld(54) || KeyInput.isKeyHeld(56)) {
			moveFocus(1);
		} else if (KeyInput.isActionHeld(5) || KeyInput.isKeyHeld(53) || KeyInput.isLeftSoftKey(keyCode)) {
			press(itemType);
		}
	}

	/** Moves the focus to the next usable button in ORDER. */
	public final void moveFocus(int step) {
		int at = 0;
		while (ORDER[at] != itemType && at < ORDER.length - 1) {
			at++;
		}
		for (int n = 0; n < ORDER.length; n++) {
			at = (at + step + ORDER.length) % ORDER.length;
			if (usable(ORDER[at])) {
				itemType = ORDER[at];
				GameScreen.resetBonus();
				return;
			}
		}
	}

	private boolean usable(int id) {
		if (id >= Config.itemIds[0]) {
			return money == 0 && cardsB[id - Config.itemIds[0]] == 1;
		}
		if (id >= 4 && id <= 6) {
			return money > 0;
		}
		return money == 0 || id == 0;
	}

	/** Runs button id. */
	public final void press(int id) {
		switch (id) {
			case 0:
				firePressed = true;
				spin(false);
				break;
			case 1:
				upPressed = true;
				cols = cols % 9 + 1;
				clampBet();
				break;
			case 2:
				rightPressed = true;
				rows++;
				clampBet();
				break;
			case 3:
				leftPressed = true;
				if (rows > 1) {
					rows--;
				}
				clampBet();
				break;
			case 4:
				downPressed = true;
				collect();
				break;
			case 5:
			case 6:
				if (id == 5) {
					starPressed = true;
				} else {
					hashPressed = true;
				}
				gamble(id == 5);
				break;
			case 10:
				clearPressed = true;
				GameScreen.pendingDialog = true;
				break;
			default:
				int reel = id - Config.itemIds[0];
				if (reel >= 0 && reel < 3 && cardsB[reel] == 1) {
					keyFlags[reel] = true;
					// At most two reels are held.
					if (cardsA[reel] == 0 && cardsA[0] + cardsA[1] + cardsA[2] < 2) {
						cardsA[reel] = 1;
					} else {
						cardsA[reel] = 0;
					}
				}
				break;
		}
	}

	/** Keeps the total bet (lines x bet per line) within the credit. */
	public final void clampBet() {
		while (cols * rows > score && rows > 1) {
			rows--;
		}
		while (cols * rows > score && cols > 1) {
			cols--;
		}
		cellCount = cols * rows;
	}

	/**
	 * Takes the bet (none in free games) and starts the reels; held reels stay. In the tutorial
	 * the result is set so that the middle line wins.
	 */
	public final void spin(boolean tutorial) {
		collect();
		boolean free = mode == 2 && subMode == 4;
		if (!free && (cellCount > score || cellCount <= 0)) {
			return;
		}
		if (free) {
			meals--;
		} else {
			score -= cellCount;
		}
		boolean holding = cardsA[0] + cardsA[1] + cardsA[2] > 0;
		for (int j = 0; j < 3; j++) {
			rowB[j] = cardsA[j] == 1 ? 0 : 1000 + j * 400;
			if (cardsA[j] == 0) {
				rowA[j] = random.nextInt(10);
				if (tutorial) {
					strip(j)[(rowA[j] + 1) % 10] = 3;
				}
			}
			// Holds are offered only after a losing spin without holds.
			cardsB[j] = 0;
		}
		pendingFlag = !holding;
		for (int i = 0; i < 9; i++) {
			flagsA[i] = false;
			flagsF[i] = false;
		}
		busy = true;
		playing = true;
	}

	/** Moves the win into the credit, capped at 9,999,999. */
	public final void collect() {
		if (money > 0) {
			score = Math.min(9999999, score + money);
			money = 0;
			moneyChanged = true;
			rowL[0] = 0;
			onMoneyChanged();
		}
	}

	/** Black is cards 1-8, red 9-16: a right guess doubles the win, a wrong one loses it. */
	public final void gamble(boolean black) {
		if (money <= 0) {
			return;
		}
		int card = 1 + random.nextInt(16);
		cardsC[0] = card;
		cardsC[1] = 1500;
		if (card <= 8 == black) {
			money = Math.min(9999999, money << 1);
		} else {
			money = 0;
			onMoneyChanged();
		}
	}

	/** Scores the stopped reels: lines, scatters, then the features they start. */
	private void evaluate() {
		busy = false;
		int lineBet = rows;
		int win = 0;
		int best = 0;
		for (int i = 0; i < cols; i++) {
			int kind = -1;
			boolean ok = true;
			for (int j = 0; j < 3 && ok; j++) {
				int s = symbol(j, LINES[i][j]);
				if (s == 0 || s == 2) {
					ok = false;
				} else if (s != 1) {
					ok = kind == -1 || kind == s;
					kind = s;
				}
			}
			if (ok && kind == -1) {
				kind = 6;
			}
			if (ok) {
				flagsA[i] = true;
				flagsF[i] = true;
				win += PAYS[kind - 3] * lineBet;
				best = Math.max(best, PAYS[kind - 3]);
			}
		}
		int free = 0, chests = 0;
		for (int j = 0; j < 3; j++) {
			for (int r = 0; r < 3; r++) {
				free += symbol(j, r) == 0 ? 1 : 0;
				chests += symbol(j, r) == 2 ? 1 : 0;
			}
		}
		if (free >= 2) {
			meals = Math.min(99, meals + (free == 2 ? 3 : 5));
		}
		money = win;
		if (win > 0) {
			effectShown = true;
			effectRunning = true;
			shape = best == 20 ? 2 : win >= 10 * cellCount ? 1 : 0;
			effectTimer = 2000;
			itemType = 4;
		} else if (pendingFlag && meals == 0) {
			for (int j = 0; j < 3; j++) {
				cardsB[j] = 1;
			}
		}
		for (int j = 0; j < 3; j++) {
			cardsA[j] = 0;
		}
		if (chests >= 3) {
			mode = 2;
			subMode = 6;
			GameScreen.pet.start();
		} else if (meals > 0) {
			mode = 2;
			subMode = 4;
			walkTimer = 1000;
		} else {
			mode = 0;
			subMode = -1;
		}
		if (!usable(itemType)) {
			itemType = 0;
		}
		refreshScore();
	}

	/** Ends the game when the credit cannot pay one line and nothing is left to win. */
	public final void refreshScore() {
		if (score <= 0 && money == 0 && meals == 0 && mode == 0 && !busy) {
			GameScreen.triggerBonus();
		}
		clampBet();
	}

	public final void refreshStats() {
		cellCount = cols * rows;
	}

	public final void onMoneyChanged() {
		moneyChanged = false;
		if (!usable(itemType)) {
			itemType = 0;
		}
		refreshScore();
	}

	/** Starts a free game (one meal) after the chest bonus. */
	public final void useMeal() {
		mode = 2;
		subMode = 4;
		walkTimer = 500;
	}

	/** Each frame: the pressed looks end with the key, the highlight follows the focus. */
	public final void prepareFrame() {
		highlightVisible = !busy && !(mode == 2 && subMode == 4);
	}

	/** Turns the reels; each stops 400 ms after the one on its left, then the spin is scored. */
	public final void tickBusy(long elapsed) {
		boolean turning = false;
		for (int j = 0; j < 3; j++) {
			if (rowB[j] > 0) {
				rowB[j] -= (int) elapsed;
				rowE[j] = (rowE[j] + cell / 3) % cell;
				if (rowB[j] <= 0) {
					rowB[j] = 0;
					rowE[j] = 0;
				} else {
					turning = true;
				}
			}
		}
		if (!turning) {
			evaluate();
		}
	}

	/** Win banner: shown 2 s, its frame blinking with the highlight. */
	public final void tickMood(long elapsed) {
		if (effectRunning) {
			effectTimer -= (int) elapsed;
			if (effectTimer <= 0) {
				effectRunning = false;
				effectShown = false;
			}
		}
	}

	/** The gamble card stays up 1.5 s. */
	public final void tickTimers(long elapsed) {
		if (cardsC[1] > 0) {
			cardsC[1] -= (int) elapsed;
		}
	}

	/** The reels turn in every mode. */
	public final void tickMotion(long elapsed) {
		if (busy && mode != 0) {
			tickBusy(elapsed);
		}
	}

	/** Free games: one spin a second while any are left. */
	public final void tickEating(long elapsed) {
		if (!busy && (walkTimer -= (int) elapsed) <= 0) {
			walkTimer = 1000;
			if (meals > 0) {
				spin(false);
			} else {
				mode = 0;
				subMode = -1;
			}
		}
	}

	/** After the free games the base game goes on. */
	public final void tickSickness(long elapsed) {
		mode = 0;
		subMode = -1;
	}

	/** This machine has no separate stat, idle, death, wash or play phases. */
	public final void tickStats(long elapsed) {
	}

	public final void tickIdle(long elapsed) {
	}

	public final void tickActions(long elapsed) {
	}

	public final void tickDeath(long elapsed) {
	}

	public final void tickFeeding(long elapsed) {
	}

	public final void tickWashing(long elapsed) {
	}

	public final void tickPlaying(long elapsed) {
	}

	/** Counts play time and blinks the won lines. */
	public final void update() {
		tickCount++;
		blinking = (tickCount & 4) == 0;
	}

	/** The collect coin flies up to the credit in five frames. */
	public final void advanceAll() {
		if (rowL[0] >= 0 && ++rowL[0] > 4) {
			rowL[0] = -3;
		}
	}

	public final void updateEffects() {
		shapeFrame = GameScreen.blinkState;
	}

	/** A cancel in play: the pressed looks end. */
	public final void tap() {
		leftPressed = rightPressed = upPressed = downPressed = firePressed = starPressed = hashPressed = clearPressed = false;
	}

	public final void setActive(boolean active) {
		playing = active;
	}

	/** The reels of a new game start still, with no hold and no win line. */
	public final void setSlideOut(boolean out) {
		for (int j = 0; j < 3; j++) {
			rowB[j] = 0;
			rowE[j] = 0;
		}
		busy = false;
		itemType = 0;
		mode = 0;
		subMode = -1;
	}

	/** Event 4 is a save: a pending free games count is kept. */
	public final void triggerEvent(int event) {
		if (event == 4) {
			startMeals = meals;
			startScore = score;
		}
	}

	public final void finishActivity() {
		mode = 0;
		subMode = -1;
	}

	public final void draw(Graphics g) {
		int ox = GameScreen.slideOffset;
		int w = GameDisplay.width;
		drawValue(g, GameScreen.shopItemC, score, ox + (w >> 2), 2);
		drawValue(g, GameScreen.exitB, money, ox + w - (w >> 2), 2);
		g.drawImage(GameScreen.ribbonImage, ox + reelX, reelY, 20);
		int colW = GameScreen.ribbonImage.getWidth() / 3;
		Sprite fruit = GameScreen.markerSprite;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(ox + reelX, reelY, GameScreen.ribbonImage.getWidth(), GameScreen.ribbonImage.getHeight());
		int top = reelY + (GameScreen.ribbonImage.getHeight() - 3 * cell >> 1);
		for (int j = 0; j < 3; j++) {
			for (int r = -1; r < 3; r++) {
				int s = strip(j)[(rowA[j] + r + 10) % 10];
				boolean lit = rowB[j] == 0 && r >= 0 && onWonLine(j, r) && blinking;
				fruit.setFrame((s << 1) + (lit ? 1 : 0));
				fruit.setPosition(ox + reelX + j * colW + (colW - fruit.getWidth() >> 1), top + r * cell + rowE[j] + 2);
				fruit.paint(g);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
		if (cardsC[1] > 0) {
			GameScreen.bulbSprite.setFrame(cardsC[0]);
			GameScreen.bulbSprite.setPosition(ox + (w - GameScreen.bulbSprite.getWidth() >> 1), centerY - (GameScreen.bulbSprite.getHeight() >> 1));
			GameScreen.bulbSprite.paint(g);
		}
		for (int j = 0; j < 3; j++) {
			drawButton(g, GameScreen.coinSprite, rowItemRects[j], cardsA[j], ox);
		}
		drawMain(g, 2);
		drawButton(g, GameScreen.gemSprite, secondItemRect, upPressed ? 1 : 0, ox);
		drawButton(g, GameScreen.keySprite, fourthItemRect, leftPressed ? 1 : 0, ox);
		drawButton(g, GameScreen.bellSprite, thirdItemRect, rightPressed ? 1 : 0, ox);
		drawButton(g, GameScreen.starSprite, firstItemRect, busy ? 2 : firePressed ? 1 : 0, ox);
		drawButton(g, GameScreen.orbSprite, sixthItemRect, money > 0 ? (starPressed ? 1 : 0) : 2, ox);
		drawButton(g, GameScreen.flagSprite, seventhItemRect, money > 0 ? (hashPressed ? 1 : 0) : 2, ox);
		drawButton(g, GameScreen.gemSprite, fifthItemRect, money > 0 ? 3 : 2, ox);
		GameScreen.drawBar(g, ox + specialItemRect.x, specialItemRect.y, specialItemRect.width);
		GameScreen.fontSmall.drawText(g, GameScreen.aboutText.toCharArray(), ox + specialItemRect.getCenterX(), specialItemRect.getCenterY() - (GameScreen.fontSmall.getHeight() >> 1), 17);
		if (rowL[0] >= 0) {
			GameScreen.medalSprite.setFrame(rowL[0]);
			GameScreen.medalSprite.setPosition(ox + (w >> 2), 2 + (4 - rowL[0]) * 8);
			GameScreen.medalSprite.paint(g);
		}
	}

	private boolean onWonLine(int j, int r) {
		for (int i = 0; i < 9; i++) {
			if (flagsF[i] && LINES[i][j] == r) {
				return true;
			}
		}
		return false;
	}

	private static void drawButton(Graphics g, Sprite s, Rect r, int frame, int ox) {
		s.setFrame(frame);
		s.setPosition(ox + r.x, r.y);
		s.paint(g);
	}

	private static void drawValue(Graphics g, String label, int value, int x, int y) {
		GameScreen.fontSmall.drawText(g, label.toCharArray(), x, y, 17);
		GameScreen.fontMain.drawText(g, String.valueOf(value).toCharArray(), x, y + GameScreen.fontSmall.getHeight(), 17);
	}

	/** Part 2: the lines, bet and total bet row under the holds; free games when any are left. */
	public final void drawMain(Graphics g, int part) {
		if (part != 2) {
			return;
		}
		int ox = GameScreen.slideOffset;
		int y = rowItemRects[0].getBottom() + 3;
		int w = GameDisplay.width;
		String row = GameScreen.shopText + " " + cols + "  " + GameScreen.shopItemA + " " + rows + "  " + GameScreen.shopItemB + " " + cellCount;
		if (meals > 0) {
			row = GameScreen.exitA + " " + meals;
		}
		GameScreen.fontSmall.drawText(g, row.toCharArray(), ox + (w >> 1), y, 17);
	}
}
