/*
 * Holds the whole state of one merge game in static fields that the screens read: a 36-cell board
 * of PlayObjects, the cursor piece, the hand piece, the score and result flags. The constructor
 * must run first, because it allocates these objects. startLevel resets and seeds the board.
 * onKeyEvent places the cursor piece, swaps it with the hand, or undoes the last placement from
 * the snapshot place() takes. place() merges the connected group around the new piece until it is
 * too small, records achievements in Profile, and ends the game when no free cell remains.
 */
package sk.minotra.tt;

import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import engine.sprite.TileSprite;
import java.util.Random;
import sk.minotra.game.PlayObject;
import sk.minotra.game2.Profile;
import sk.minotra.game2.Resources;
import sk.minotra.game2.TextRenderer;

/**
 * The 6x6 merge game of one world (worldId). A tapped free cell takes the cursor (actualObject),
 * confirming places the piece there; three or more equal pieces side by side merge into the next
 * piece of the world's chain at the placed cell. The last sprite of a chain is the mystic piece.
 * The hand keeps one piece for later (swap with the OK button); move back undoes the last move.
 * A full board ends the game.
 */
public final class Game {
	public static int worldId;
	public static int score;
	public static int gameMode;
	public static int moveCount;
	public static int animationTimer;
	public static boolean showLevelPassed;
	public static boolean animatingShift;
	public static boolean showBonusA;
	public static boolean showBonusB;
	public static boolean showAchievementB;
	public static boolean unlockFlag;
	public static boolean levelFinished;
	public static boolean bestScoreBeaten;
	public static boolean lastLevelReached;
	public static boolean mysticLevelReached;
	public static boolean tutorialActive;
	public static int tileW;
	public static int tileH;
	public static int offsetX;
	public static int offsetY;
	public static int tutorialCols;
	public static int tutorialRows;
	public static int tutorialTableX;
	public static int tutorialTableY;
	public static int tutorialTextX;
	public static int tutorialBoxY;
	public static int downButtonY;
	public static PlayObject actualObject;
	public static PlayObject handObject;
	/**
	 * Row-major: index = row * 6 + column. Type 0 is empty; otherwise the level picks the sprite
	 * in the world's chain.
	 */
	public static PlayObject[] playArea;
	private static final Random random = new Random();
	/**
	 * Snapshot of the board before the last placement: -1 for an empty cell, otherwise the level.
	 * null means there is nothing to undo, so only one move can be taken back.
	 */
	private static int[] undoBoard;
	private static int undoLevel;
	private static int undoHandType;
	private static int undoHandLevel;
	private static int undoScore;
	/**
	 * Counts updateGame calls; drawPiece derives each piece's animation step from it.
	 */
	private static int frame;

	public Game() {
		actualObject = new PlayObject();
		handObject = new PlayObject();
		playArea = new PlayObject[36];
		for (int i = 0; i < playArea.length; i++) {
			playArea[i] = new PlayObject();
		}
	}

	public static int getGameType() {
		return worldId;
	}

	public static void calculateBackgroundPosition() {
		tileW = Resources.tilesSprite.getFrameWidth();
		tileH = Resources.tilesSprite.getFrameHeight();
		// Centres the six columns. For a 240-pixel screen and 36-pixel tiles, (240 - 216) >> 1 =
		// 12.
		offsetX = Resources.screenWidth - 6 * tileW >> 1;
		offsetY = Resources.statusBarSprite.getFrameHeight() + 4;
	}

	public static boolean isValidPosition(int position) {
		return playArea[position].getType() == 0;
	}

	public static void saveBestScore() {
		if (score > Profile.levelScores[worldId]) {
			Profile.levelScores[worldId] = score;
			bestScoreBeaten = true;
		}
		// Saves whether or not the best score changed.
		Profile.save();
	}

	public static void clearHelpShown() {
		tutorialActive = false;
	}

	public static void setScrollPosition(int y) {
		tutorialBoxY = y;
	}

	public void setDefaultVariables() {
		score = 0;
		moveCount = 0;
		gameMode = 0;
		animationTimer = 0;
		showLevelPassed = showBonusA = showBonusB = showAchievementB = unlockFlag = false;
		levelFinished = bestScoreBeaten = lastLevelReached = mysticLevelReached = false;
		animatingShift = tutorialActive = false;
		for (int i = 0; i < playArea.length; i++) {
			playArea[i].setType(0);
			playArea[i].setLevel(0);
			playArea[i].setCount(0);
		}
		handObject.setType(0);
		undoBoard = null;
	}

	/** A new game of the given world: a few small pieces on the board; a bonus piece in the hand the first time. */
	public void startLevel(int world) {
		setDefaultVariables();
		worldId = world;
		Profile.loadType = world;
		Profile.gameOver = false;
		// The same cell can be drawn twice, so at most six level 0 or 1 pieces appear. No merge
		// runs here, so a seeded group of three stays until a piece joins it.
		for (int i = 0; i < 6; i++) {
			PlayObject cell = playArea[random.nextInt(36)];
			cell.setType(1);
			cell.setLevel(random.nextInt(2));
		}
		// In any world but 0 with no saved score yet, the hand starts with a level-2 piece.
		if (world > 0 && Profile.levelScores[world] == 0) {
			handObject.setType(1);
			handObject.setLevel(2);
		}
		nextPiece();
		moveToFreeCell();
	}

	/** Goes on with the game that Profile.loadPartial put on the board. */
	public void restartLoadedGame() {
		if (actualObject.getType() == 0) {
			nextPiece();
		}
		if (!isValidPosition(actualObject.getPosition())) {
			moveToFreeCell();
		}
		refreshObjectPosition();
	}

	public void updateGame() {
		frame++;
	}

	public void refreshObjectPosition() {
		int position = actualObject.getPosition();
		// Example: position 14 is column 2, row 2, so the cursor goes to offsetX + 2*tileW,
		// offsetY + 2*tileH.
		actualObject.setCoordinates(offsetX + position % 6 * tileW, offsetY + position / 6 * tileH);
	}

	public void onKeyEvent(KeyEvent event) {
		// Keys work only in game mode 0 and until the board has filled.
		if (gameMode != 0 || levelFinished) {
			return;
		}
		// 53 and 48 are the MIDP codes of the 5 and 0 keys.
		if (event.keyCode == 53) {
			place(actualObject.getPosition());
		} else if (event.keyCode == Keys.LEFT) {
			// The hand takes the cursor's level. An empty hand gives the cursor a new random
			// piece; otherwise the cursor takes the hand's old level.
			int type = handObject.getType();
			int level = handObject.getLevel();
			handObject.setType(1);
			handObject.setLevel(actualObject.getLevel());
			if (type == 0) {
				nextPiece();
			} else {
				actualObject.setLevel(level);
			}
		} else if (event.keyCode == 48 && undoBoard != null) {
			// Restores the board, cursor level, hand and score, but not the cursor position or
			// anything the move set in Profile or in the result flags.
			for (int i = 0; i < 36; i++) {
				playArea[i].setType(undoBoard[i] < 0 ? 0 : 1);
				playArea[i].setLevel(undoBoard[i] < 0 ? 0 : undoBoard[i]);
			}
			actualObject.setLevel(undoLevel);
			handObject.setType(undoHandType);
			handObject.setLevel(undoHandLevel);
			score = undoScore;
			moveCount--;
			undoBoard = null;
			if (!isValidPosition(actualObject.getPosition())) {
				moveToFreeCell();
			}
		}
	}

	private void place(int position) {
		// A full cell is ignored before the snapshot is taken, so an earlier undo stays available.
		if (!isValidPosition(position)) {
			return;
		}
		undoBoard = new int[36];
		for (int i = 0; i < 36; i++) {
			undoBoard[i] = playArea[i].getType() == 0 ? -1 : playArea[i].getLevel();
		}
		undoLevel = actualObject.getLevel();
		undoHandType = handObject.getType();
		undoHandLevel = handObject.getLevel();
		undoScore = score;
		PlayObject cell = playArea[position];
		cell.setType(1);
		cell.setLevel(actualObject.getLevel());
		// The last sprite of the chain, the mystic piece, never merges further.
		int top = Resources.levelSprites[worldId].length - 1;
		boolean[] group = new boolean[36];
		int size;
		// Each pass flood-fills the cells of the placed cell's level that are joined to it; three
		// or more merge and the next pass tries the new level, so merges cascade. Example: level 0
		// at cells 0 and 1, then level 0 placed at 2: the group is 3, cells 0 and 1 empty, cell 2
		// becomes level 1, and the score gains 30.
		while (cell.getLevel() < top && (size = collect(position, cell.getLevel(), group)) >= 3) {
			for (int i = 0; i < 36; i++) {
				if (group[i] && i != position) {
					playArea[i].setType(0);
				}
				group[i] = false;
			}
			cell.setLevel(cell.getLevel() + 1);
			// Example: four pieces merging into level 2 add 10 * 4 * 2 = 80.
			score += 10 * size * cell.getLevel();
			if (size >= 4) {
				achieve(1);
			}
			if (cell.getLevel() == top - 1 && !lastLevelReached) {
				lastLevelReached = true;
				// Read before achieve(2) marks the achievement; otherwise the level-passed screen
				// would never show.
				showLevelPassed = !Profile.achievements[worldId][2];
				// Opens the next world, up to world index 3.
				if (worldId < 3) {
					Profile.openGame[worldId + 1] = true;
				}
				achieve(2);
			}
			if (cell.getLevel() == top) {
				mysticLevelReached = true;
				achieve(3);
			}
		}
		// Checked after every placement; achieve() returns at once if it is already earned.
		if (score >= 300) {
			achieve(0);
		}
		moveCount++;
		nextPiece();
		// A board with no free cell after the merges ends the game and saves the best score.
		if (!moveToFreeCell()) {
			levelFinished = true;
			saveBestScore();
		}
	}

	/**
	 * Marks the achievement. The last piece (2) is told by the level-passed screen; the others get
	 * the unlock screen, or the achievement screen when they complete the world's four.
	 */
	private static void achieve(int index) {
		boolean[] done = Profile.achievements[worldId];
		// Each achievement is handled only once per profile.
		if (done[index]) {
			return;
		}
		done[index] = true;
		// Completing the fourth shows the achievement screen in place of the unlock screen.
		// Otherwise savedStep becomes 1, 2 or 4 for index 0, 1 or 3.
		if (done[0] && done[1] && done[2] && done[3]) {
			showAchievementB = true;
		} else if (index != 2) {
			Profile.savedStep = index + 1;
			unlockFlag = true;
		}
	}

	/** Marks the cells joined to position that hold a piece of the level; returns their count. */
	private static int collect(int position, int level, boolean[] group) {
		// Recursive four-neighbour flood fill; the marks stop it from visiting a cell twice, so
		// its depth is at most 36.
		if (group[position] || playArea[position].getType() == 0 || playArea[position].getLevel() != level) {
			return 0;
		}
		group[position] = true;
		int count = 1;
		// The column checks keep the fill from wrapping across rows: cell 5 has no right
		// neighbour, even though cell 6 follows it.
		if (position % 6 > 0) {
			count += collect(position - 1, level, group);
		}
		if (position % 6 < 5) {
			count += collect(position + 1, level, group);
		}
		if (position >= 6) {
			count += collect(position - 6, level, group);
		}
		if (position < 30) {
			count += collect(position + 6, level, group);
		}
		return count;
	}

	private static void nextPiece() {
		int chance = random.nextInt(100);
		actualObject.setType(1);
		// Level 0 with 70% odds, level 1 with 23% and level 2 with 7%.
		actualObject.setLevel(chance < 70 ? 0 : chance < 93 ? 1 : 2);
	}

	private boolean moveToFreeCell() {
		// Scans in index order, so the cursor lands on the top-left-most free cell. It returns
		// false only when all 36 cells are full.
		for (int i = 0; i < 36; i++) {
			if (isValidPosition(i)) {
				actualObject.moveTo(i);
				refreshObjectPosition();
				return true;
			}
		}
		return false;
	}

	private static void drawPiece(Canvas g, int level, int x, int y) {
		TileSprite sprite = Resources.levelSprites[worldId][level];
		int[] sequence = Resources.levelSeqs[worldId][level];
		// Example: a delay of 4 and three steps at frame 10 give 10 / 4 = 2, and 2 % 3 = 2.
		int step = frame / Resources.levelDelays[worldId][level] % sequence.length;
		// Centred across the tile and aligned to its bottom edge.
		Resources.drawSprite(g, sprite, sequence[step], x + (tileW - sprite.getFrameWidth() >> 1), y + tileH - sprite.getFrameHeight());
	}

	/** The whole game screen: decor, status bar with the score, board, pieces, cursor, hand, back and pause buttons. */
	public static void paintBackground(Canvas g) {
		g.setColor(0x1E5A46);
		g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
		if (Resources.decorImage != null) {
			Resources.decorImage.draw(g, 0, 0);
		}
		paintDisplayBar(g, 0);
		for (int i = 0; i < 36; i++) {
			int x = offsetX + i % 6 * tileW;
			int y = offsetY + i / 6 * tileH;
			// (column + row) & 1 alternates the two tile frames in a checker pattern.
			Resources.drawSprite(g, Resources.tilesSprite, (i % 6 + i / 6) & 1, x, y);
			if (playArea[i].getType() != 0) {
				drawPiece(g, playArea[i].getLevel(), x, y);
			}
		}
		if (!levelFinished) {
			drawPiece(g, actualObject.getLevel(), actualObject.getX(), actualObject.getY());
			Resources.drawSprite(g, Resources.selectorSprite, 0, actualObject.getX(), actualObject.getY());
		}
		Resources.drawSprite(g, Resources.fenceSprite, 0, handObject.getX(), handObject.getY());
		if (handObject.getType() != 0) {
			drawPiece(g, handObject.getLevel(), handObject.getX(), handObject.getY());
		}
		Resources.drawSprite(g, Resources.arrowSprite, 0, GameScreen.backX, GameScreen.backY);
		Resources.drawPauseRight(g);
	}

	/** Dims the game under a menu or message. */
	public static void paintForeground(Canvas g) {
		int w = Resources.darkBackImage.getWidth();
		int h = Resources.darkBackImage.getHeight();
		// h > 0 stops the loop for a zero-height image.
		for (int y = 0; h > 0 && y < Resources.screenHeight; y += h) {
			for (int x = 0; x < Resources.screenWidth; x += w) {
				Resources.darkBackImage.draw(g, x, y);
			}
		}
	}

	/** The status bar at y: score of this game and the best score of the world. */
	public static void paintDisplayBar(Canvas g, int y) {
		TileSprite bar = Resources.statusBarSprite;
		int columns = Resources.screenWidth / bar.getFrameWidth();
		// Draws as many whole bar frames as fit, centred. For a 240-pixel screen and 50-pixel
		// frames: 4 columns starting at x = 20.
		Resources.drawSpriteColumn(g, bar, Resources.screenWidth - columns * bar.getFrameWidth() >> 1, y, columns, 0);
		// Centred vertically in the bar using TextRenderer's line height.
		int textY = y + (bar.getFrameHeight() - TextRenderer.getLineHeight() >> 1);
		TextRenderer.numberFont.drawText(g, Resources.screenWidth / 3, textY, Integer.toString(score));
		TextRenderer.numberFont.drawText(g, Resources.screenWidth * 2 / 3, textY, Integer.toString(Profile.levelScores[worldId]));
	}
}
