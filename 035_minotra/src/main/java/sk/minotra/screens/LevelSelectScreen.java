/*
 * Shows a 5-by-4 grid of twenty levels, moves a selector over it with keys, and starts a level or
 * opens the high score screen. The constructor restores the cursor from the row and column kept as
 * statics on GameCanvas. load must run before update or paint2, since it fetches sprites and
 * fonts, reads star counts from the level records and lays out the grid. keyPressed moves the
 * selection or calls startTransition, which records a pending command; the next update starts the
 * out animations and calls performAction, which swaps in the game or high score screen.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Animator;
import sk.minotra.GameCanvas;
import sk.minotra.LevelLoader;
import sk.minotra.Menus;
import sk.minotra.RecordStorage;
import sk.minotra.Resources;
import sk.minotra.score.ScoreEntry;
import sk.minotra.util.FontText;
import sk.minotra.util.KeyUtil;
import sk.minotra.util.Rect;

public final class LevelSelectScreen implements Screen
{
	private static final int ROWS = 5;
	private static final int COLS = 4;
	private GameCanvas gameCanvas;
	private Rect gridRect;

	// Buttons
	private static final int button_play = 0;
	private static final int button_back = 1;
	private static final int button_highScore = 2;
	private static final int CURSOR = 3;

	// Animators
	private Animator[] buttons = new Animator[4];
	private int[] buttonIds = new int[4];

	private int column = 0;
	private int row = 0;
	/**
	 * Always row * 4 + column; keyPressed changes all three together and mirrors row and column
	 * into GameCanvas, so a later instance restores the same cell.
	 */
	private int selectedIndex = 0;

	private int screenWidth = 0;
	private int screenHeight = 0;

	private Image background;

	private Rect topBarRect;
	private Rect bottomBarRect;

	private Rect[] buttonRects = new Rect[4];

	// the level cell (sprite 24); the selected cell is marked with the selector, sprite 7
	private Sprite cursorSprite;
	private Sprite selectionSprite;
	private Sprite bannerSprite;

	private int recordCount;
	/**
	 * completedCount counts the records among the first 20 and decides which cells get a label and
	 * which levels can be started.
	 */
	private int completedCount;

	private FontText numberText;
	private FontText starsText;

	/**
	 * Level id that LevelLoader reports after selecting selectedIndex; handed to GameScreen by
	 * performAction.
	 */
	private int pendingLevel;

	// Num score on levels
	private String[] levelScores;

	private String[] levelNotes;

	private int playCommand = 1;

	/**
	 * Filled by paint2 with each cell's screen rectangle, in row-major order.
	 */
	private Rect[] levelCells = new Rect[20];

	private Rect currentCell;
	
	// Space between cells
	private int cellSpacingX = 0;
	private int cellSpacingY = 0;

	public LevelSelectScreen(GameCanvas canvas)
	{
		this.gameCanvas = canvas;
		levelScores = new String[20];
		levelNotes = new String[20];
		column = GameCanvas.selectedColumn;
		row = GameCanvas.selectedRow;
		selectedIndex = row * COLS + column;
		// Reset so that load can sum the stars of each record entry from zero.
		GameCanvas.totalStars = 0;
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
	}

	public void load()
	{
		Resources.loadImages(new int[]{2});
		Resources.loadSprites(new int[]{0, 7, 24});

		Resources.loadFont(0);
		this.background = Resources.images[2];
		this.cursorSprite = Resources.sprites[24];
		this.selectionSprite = Resources.sprites[7];
		this.bannerSprite = Resources.sprites[0];

		this.numberText = new FontText(Resources.fonts[0]);
		this.starsText = new FontText(Resources.fonts[0]);

		// Gives numberText a text before its height is read to bound the row gap below.
		numberText.setText("1", cursorSprite.getWidth());

		for (int i = 0; i < 20; i++)
		{
			levelScores[i] = null;
			levelNotes[i] = null;
		}

		RecordStorage.init(9);

		// Store 9 is loaded at most once; later visits reuse the data already read.
		if (!RecordStorage.stores[9].isLoaded())
		{
			RecordStorage.stores[9].load();
		}

		Vector v = RecordStorage.levelRecords.getEntries(0);

		// When the list is null, recordCount keeps its old value, 0 on a fresh screen, so no level
		// counts as done.
		if (v != null)
		{
			recordCount = v.size();
		}

		final int size = 20;
		// Only the first 20 entries fit the grid; each one adds its stars to the total and counts
		// one completed level, while later cells stay null and show no stars.
		for (int i = 0; i < size; i++)
		{
			if (i < recordCount)
			{
				ScoreEntry se = ((ScoreEntry) v.elementAt(i));
				levelScores[i] = Integer.toString(se.stars);
				GameCanvas.totalStars += se.stars;
				completedCount++;
			}
			else
			{
				levelScores[i] = null;
			}
		}

		int playBannerWidth = bannerSprite.getWidth();
		int bannerWidth = bannerSprite.getWidth();
		int bannerHeight = bannerSprite.getHeight();

		Rect gameplayRect = new Rect(bannerWidth, 0, GameCanvas.screenWidth - bannerWidth * 2, gameCanvas.getHeight());

		topBarRect = new Rect(0, 0, gameCanvas.getWidth(), cursorSprite.getHeight());

		bottomBarRect = new Rect(0, gameCanvas.getHeight() - cursorSprite.getHeight(), gameCanvas.getWidth(), cursorSprite.getHeight());

		Rect messageBoxRect = new Rect(cursorSprite.getWidth() / 2, topBarRect.height, gameCanvas.getWidth() - cursorSprite.getWidth() / 2, gameCanvas.getHeight() - topBarRect.height - bottomBarRect.height);

		buttonRects[button_play] = new Rect(GameCanvas.screenWidth - bannerSprite.getWidth() * 2, GameCanvas.screenHeight - bannerSprite.getHeight() * 2, bannerSprite.getWidth() * 2, bannerSprite.getHeight() * 2);

		buttonRects[button_back] = new Rect(topBarRect.getCenterX() - bannerWidth / 2, topBarRect.getCenterY() - bannerHeight / 2, playBannerWidth, bannerHeight);
		buttonRects[button_highScore] = new Rect(bottomBarRect.getCenterX() - bannerWidth / 2, bottomBarRect.getCenterY() - bannerHeight / 2, playBannerWidth, bannerHeight);

		buttonRects[3] = new Rect(0, topBarRect.getCenterY() + bannerHeight, gameCanvas.getWidth(), gameCanvas.getHeight() - topBarRect.height - bottomBarRect.height);

		final int spaceHeight = cursorSprite.getHeight();
		final int spaceWidth = cursorSprite.getWidth();
		// Half of any width not divisible by 4 becomes a side margin: a 242-pixel screen leaves
		// 242 % 4 = 2, so 1 pixel on each side, while 240 leaves 0.
		final int spareSpaceWidth = (screenWidth % COLS == 0) ? 0 : (screenWidth % COLS) >> 1;

		int spareSpaceHeight = bannerSprite.getHeight();

		final int spareSpaceHeight2 = cursorSprite.getHeight();

		int space = (screenHeight - spareSpaceHeight - spareSpaceHeight2);

		// Height left over after dividing among 5 rows is added to the top offset: with a 20-pixel
		// banner and 30-pixel cells, a 320 screen gives space 270, 270 % 5 = 0, so the grid starts
		// at y = 20; a 322 screen gives 272 % 5 = 2 and starts at 22.
		int tempSpace = (space % ROWS == 0) ? spareSpaceHeight : spareSpaceHeight + space % ROWS;

		gridRect = new Rect(spareSpaceWidth, tempSpace, screenWidth - (spareSpaceWidth << 1), screenHeight - spareSpaceHeight - spareSpaceHeight2);

		// Four cells leave five horizontal gaps, one at each side and three between: a 240-pixel
		// grid with 40-pixel cells gives (240 - 160) / 5 = 16. Rows divide their spare height by 5
		// as well.
		cellSpacingX = (gridRect.width - (spaceWidth << 2)) / 5;
		cellSpacingY = (gridRect.height - (spaceHeight * 5)) / 5;

		// Keeps room under each cell for the star line that paint2 draws there.
		if (cellSpacingY < numberText.getHeight())
		{
			cellSpacingY = numberText.getHeight();
		}

		buttonIds[0] = button_play;
		buttonIds[1] = button_back;
		buttonIds[2] = button_highScore;

		// Each animator gets one region; all four start their intro here and again in the first
		// update, because of startTransition(-1) below.
		buttons[button_play] = new Animator(gameCanvas, gridRect);
		buttons[button_back] = new Animator(gameCanvas, bottomBarRect);
		buttons[button_highScore] = new Animator(gameCanvas, buttonRects[0]);
		buttons[CURSOR] = new Animator(gameCanvas, topBarRect);

		// Start the intro animations
		buttons[button_play].animateIn(2);
		buttons[button_back].animateIn(3);
		buttons[button_highScore].animateIn(1);
		buttons[CURSOR].animateIn(2);

		// Sets state ready, so the first update replays the intro and drops back to idle state 0
		// in that same update.
		startTransition(-1);
	}

	public void unload()
	{
		// Releases the image, sprites and fonts that load took, then drops the field references to
		// the background, banner and both texts.
		Resources.unloadImages(new int[]{2});

		Resources.unloadSprites(new int[]{0, 7, 24});
		Resources.unloadFonts();

		background = null;
		bannerSprite = null;
		numberText = null;
		starsText = null;
	}

	public void goBack()
	{
		gameCanvas.getMenu().close();
	}

	public void runMenuCommand()
	{
		gameCanvas.getMenu().open(0, -1);
	}

	// Transition
	private int state = 0;
	private int stateReady = 1;
	private int statePending = 2;
	private int pendingAction = -1;
	private boolean transitioning = false;

	public void update(long dt)
	{
		boolean animating = false;

		// Intro or outro animations are started once per transition, after which transitioning is
		// cleared.
		if (transitioning)
		{
			if (state == stateReady)
			{
				buttons[button_play].animateIn(2);
				buttons[button_back].animateIn(3);
				buttons[button_highScore].animateIn(1);
				buttons[CURSOR].animateIn(2);

				transitioning = false;
			}
			else if (state == statePending)
			{
				buttons[button_play].animateOut();
				buttons[button_back].animateOut();
				buttons[button_highScore].animateOut();
				buttons[CURSOR].animateOut();

				transitioning = false;
			}
			else
			{
				if (state == 0)
				{
					transitioning = false;
				}
			}
		}

		// A pending command runs in the same update that starts the out animations, so the screen
		// may change before they play out; state then becomes ready with transitioning set.
		if (state == statePending)
		{
			state = stateReady;
			transitioning = true;
			performAction(pendingAction);
			gameCanvas.repaint();
		}
		else
		{
			if (state == stateReady)
			{
				state = 0;
				gameCanvas.repaint();
			}
		}

		// Every unfinished animator advances one step per update and asks for a repaint.
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i] != null)
			{
				if (!buttons[i].isFinished())
				{
					buttons[i].update();
					gameCanvas.repaint();
					animating = true;
				}
			}
		}

		if (animating != true)
		{
			if (state == statePending)
			{
				performAction(pendingAction);
				transitioning = true;
			}
			else
			{
				if (state == stateReady)
				{
					state = 0;
				}
			}
		}
	}

	private void startTransition(int commandIdx)
	{
		transitioning = true;
		pendingAction = commandIdx;

		// -1 replays the intro; any other index is kept as a command for update to run.
		if (commandIdx == -1)
		{
			state = stateReady;
		}
		else
		{
			state = statePending;
		}
	}

	private void performAction(int commandIdx)
	{
		// playCommand (1) starts the selected level; command 0, sent by the right soft key, opens
		// the high score screen; other values do nothing.
		if (commandIdx == playCommand)
		{
			GameScreen gs = new GameScreen(gameCanvas, pendingLevel, selectedIndex, true);
			gameCanvas.setScreen(gs);
			gameCanvas.getMenu().close();

			// The in-game menu opens only if closing the old menu left it closed.
			if (gameCanvas.getMenu().isClosed())
			{
				gameCanvas.getMenu().open(Menus.IN_GAME, -1);
			}
		}
		else
		{
			if (commandIdx == button_play)
			{
				gameCanvas.setScreen(new HighScoreScreen(gameCanvas));
			}
		}
	}

	public void paint2(Graphics g)
	{
		// Draws every cell in row-major order, the labels of reachable levels, the selector and
		// the corner banner.
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		int hack = 0;
		int i = 0;

		Graphics g2 = g;

		for (int y = 0; y < ROWS; y++)
		{
			for (int x = 0; x < COLS; x++)
			{
				int posX = 0;
				// Both branches give cellSpacingX * (x + 1), so column x sits at gridRect.x + x *
				// cellWidth + (x + 1) * gap; with 40-pixel cells and a gap of 16, column 2 is at
				// gridRect.x + 128.
				if (x == 0)
				{
					posX = cellSpacingX;
				}
				else
				{
					posX = cellSpacingX * (x + 1);
				}

				cursorSprite.setPosition(gridRect.x + (x * cursorSprite.getWidth() + posX), gridRect.y + (y * cursorSprite.getHeight() + y * cellSpacingY));

				// The selector only takes the cell's position here; it is painted after the label
				// further down.
				if (selectedIndex == i)
				{
					selectionSprite.setPosition(cursorSprite.getX(), cursorSprite.getY());
				}
				else
				{
					cursorSprite.setFrame(0);
				}

				cursorSprite.paint(g2);

				levelCells[i] = currentCell = new Rect(cursorSprite.getX(), cursorSprite.getY(), cursorSprite.getWidth(), cursorSprite.getHeight());

				// Completed levels and the next one get a number: with 3 completed, cells 0 to 3
				// are labelled.
				if (i + 1 <= completedCount + 1)
				{
					String text = (" " + (i + 1) + " ");
					String stars = "";

					// A parse failure is ignored, and hack keeps the previous cell's star count.
					try
					{
						if (levelScores[i] != null)
						{
							hack = Integer.parseInt(levelScores[i]);
						}
						else
						{
							hack = 0;
						}
					}
					catch (Exception e)
					{
						
					}

					// Star counts 1 to 3 become that many asterisks; 0 or any other value leaves
					// the line empty.
					if (hack == 1)
					{
						stars = "*";
					}
					else if (hack == 2)
					{
						stars = "**";
					}
					else if (hack == 3)
					{
						stars = "***";
					}

					numberText.setText(text, cursorSprite.getWidth());
					starsText.setText(stars, cursorSprite.getWidth() + (cursorSprite.getWidth() >> 2));

					// The star line sits just below the cell and is as wide as the cell.
					Rect r = new Rect(cursorSprite.getX(), currentCell.getBottom(), cursorSprite.getWidth(), starsText.getHeight());
					numberText.draw(g2, currentCell, 0, 3);
					starsText.draw(g2, r, 0, 3);
				}

				// The selector is painted over the selected cell, so that it sits above the
				// number.
				if (selectedIndex == i)
				{
					selectionSprite.paint(g2);
				}

				i++;
			}
		}

		Graphics g3 = g;

		// buttonRects[button_play] starts two banner sizes in from the bottom-right corner, so
		// adding one banner size puts frame 5 at screenWidth - bannerWidth, screenHeight -
		// bannerHeight.
		bannerSprite.setFrame(5);
		bannerSprite.setPosition(buttonRects[button_play].x + bannerSprite.getWidth(), buttonRects[button_play].y + bannerSprite.getHeight());

		bannerSprite.paint(g3);
	}

	public void onIdle()
	{
	}

	public void keyPressed(int keyCode)
	{
		// Keys 1, 3, 9 and 7 are ignored
		if (!(keyCode == +49 || keyCode == +51 || keyCode == +57 || keyCode == +55))
		{
			// The left soft key starts a level only if its index is at most completedCount, so
			// levels open one at a time in order.
			if (KeyUtil.isLeftSoftKey(keyCode))
			{
				if (selectedIndex <= completedCount)
				{
					LevelLoader.selectLevel(selectedIndex);
					pendingLevel = LevelLoader.levelId;
					startTransition(this.playCommand);
				}

				if (completedCount == 2 && selectedIndex == 0)
				{
					LevelLoader.selectLevel(selectedIndex);
					pendingLevel = LevelLoader.levelId;
					startTransition(this.playCommand);
				}
			}
			else
			{
				// The right soft key queues the high score command, index 0, with no further
				// check.
				if (KeyUtil.isRightSoftKey(keyCode))
				{
					startTransition(button_play);
				}
				else
				{
					// Game action 5 starts a level under the same unlock rule as the left soft
					// key.
					if (KeyUtil.isGameAction(5, keyCode))
					{
						if (selectedIndex <= completedCount)
						{
							LevelLoader.selectLevel(selectedIndex);
							pendingLevel = LevelLoader.levelId;
							startTransition(this.playCommand);

							if (completedCount == 2 && selectedIndex == 0)
							{
								LevelLoader.selectLevel(selectedIndex);
								pendingLevel = LevelLoader.levelId;
								startTransition(this.playCommand);
							}
						}
					}
					else
					{
						// Actions 3 and 4 step one column left or right, and 1 and 2 one row up or
						// down, clamped to the grid with no wrap; selectedIndex moves by 1 or 4 so
						// it stays row * 4 + column.
						if (KeyUtil.isGameAction(3, keyCode))
						{
							if (column > 0)
							{
								column--;
								GameCanvas.selectedColumn--;
								selectedIndex--;
							}
						}
						else
						{
							if (KeyUtil.isGameAction(4, keyCode))
							{
								if (column < COLS - 1)
								{
									column++;
									selectedIndex++;
									GameCanvas.selectedColumn++;
								}
							}
							else
							{
								if (KeyUtil.isGameAction(1, keyCode))
								{
									if (row > 0)
									{
										row--;
										GameCanvas.selectedRow--;
										selectedIndex -= 4;
									}
								}
								else
								{
									if (KeyUtil.isGameAction(2, keyCode))
									{
										if (row < ROWS - 1)
										{
											row++;
											GameCanvas.selectedRow++;
											selectedIndex += 4;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Every key, even an ignored one, triggers a repaint and logs the index.
		gameCanvas.repaint();
		System.out.println("selectedLevel " + selectedIndex);
	}
}
