/*
 * Runs the game session as a state machine over the integer mode values below: resource loading,
 * play, the main menu, instructions, sound, the message tables for level passed, game over, bonus,
 * achievement and unlock, and two confirmation dialogs. update dispatches on mode each tick.
 * During play, updateModeGame watches flags on Game and schedules a delayed switch through
 * nextMode and modeTimer, which updateGameOver carries out. Menu modes are entered by setting
 * nextMode and calling Platform.requestScreen; prepareMode then rebuilds the Menu scene and starts
 * a slide transition. Pointer presses are turned into key codes on the shared event and passed to
 * handleKey, so touch and keys share one path. Most of the state is static, so it outlives a
 * single instance.
 */
package sk.minotra.tt;

import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import engine.anim.Easing;
import sk.minotra.game.GameSetup;
import sk.minotra.game2.*;
import sk.minotra.ui.Rect;

/**
 * The instance registers itself as both key listener and command listener on the Menu it creates
 * while loading. paintItem and activateMenuItem receive that scene's per-item callbacks.
 */
public final class GameScreen implements Screen, CommandListener, KeyListener, Touchable {

	// touch areas of the 6x6 board cells
	public static Rect[] buttons = new Rect[36];

	/**
	 * Holds one of the MODE_ constants. It is 0 after restartGame or leaveGame, which matches no
	 * case, so update, paint and handleKey then do nothing mode-specific.
	 */
	private int mode;
	/**
	 * The mode to enter next. prepareMode applies it after a screen request, and updateGameOver
	 * applies it when modeTimer runs out.
	 */
	private int nextMode;
	/**
	 * A countdown in the same units as the dt passed to update. For example, 1000 with 40-unit
	 * frames expires after 25 game ticks, and updateGameOver then fires.
	 */
	private int modeTimer;

	private MyApplication app;

	/**
	 * Stays null until updateModeLoadingRes creates it. That happens on the first update, before
	 * the isDone check at the end of update reads it.
	 */
	private Menu scene = null;

	/**
	 * Static and created only when null, so every later GameScreen shares the same Game instance.
	 */
	private static Game gameLogic;

	private int frameCount = 0;
	/**
	 * Grows by frameCount * 4 on each instructions tick, so three ticks give 4 + 8 + 12 = 24.
	 */
	private int scrollTicks;
	/**
	 * The scroll offset driven by keys, used when Resources.initialized is false. It stays between
	 * 0 and maxScroll, and a larger value moves the text up.
	 */
	private static int tableScrollY;
	/**
	 * The arrow positions are set in the instructions setup of prepareMode and used both to draw
	 * the arrows and to hit-test presses on them.
	 */
	private static int scrollUpY;
	private static int scrollUpX;
	private static int scrollDownY;
	private static int scrollDownX;
	/**
	 * The top of the menu area computed by showMainMenu. paintItem hands it to
	 * Game.paintDisplayBar for the selected item.
	 */
	private int tableTop;
	/**
	 * A value of -1 means restart the loaded game. Any other value is the game type passed to
	 * startLevel and loadDecor.
	 */
	private int startMode = -1;

	/**
	 * The message table's size in tiles and its pixel origin. showTextScreen writes them, and
	 * paintItem and pointerPressed read them to draw the table and hit-test presses on it.
	 */
	private static int messageCols = 0;
	private static int messageRows = 0;
	private static int messageX = 0;
	private static int messageY = 0;
	private int titleX = 0;
	private int textY = 0;
	private int firstItemY = 0;
	/**
	 * The title drawn at the top of the message table.
	 */
	private String message;

	/**
	 * A single KeyEvent reused for every synthetic press. pointerReleased clears keyCode and
	 * gameAction again.
	 */
	private KeyEvent event;

	/**
	 * scrollRange is the content height and scrollViewHeight the visible height. tableScrollPos
	 * runs from -(scrollRange - scrollViewHeight) up to 0.
	 */
	private static int scrollRange;
	private static int scrollViewHeight;
	private static int tableScrollPos = 0;
	private static int lastPointerY = 0;
	/**
	 * Pixels added to tableScrollPos per tick after a drag, decayed by scrollFriction toward 0. A
	 * velocity of 7 adds 7, 5, 3 and 1, so it moves 16 pixels and stops.
	 */
	private static int scrollVelocity = 0;
	private static int scrollFriction = 2;

	/**
	 * These stay true from an arrow press until pointerReleased, and make each instructions tick
	 * scroll by half a line.
	 */
	private boolean instrDownHeld = false;
	private boolean instrUpHeld = false;

	/**
	 * The mode values dispatched on throughout this class. Value 0 is not among them.
	 */
	private static final int MODE_LOADING_RES     = 1;
	private static final int MODE_GAME            = 2;
	private static final int MODE_MAIN_MENU       = 3;
	private static final int MODE_INSTRUCTIONS    = 4;
	private static final int MODE_SOUND           = 5;
	private static final int MODE_LEVEL_PASSED    = 6;
	private static final int MODE_GAME_OVER       = 7;
	private static final int MODE_BONUS           = 8;
	private static final int MODE_ACHIVEMENT      = 9;
	private static final int MODE_ACHIEVEMENTUNLOCK           = 10;
	private static final int MODE_NEXTLEVEL       = 11;
	private static final int MODE_MENU3           = 12;
	private static final int MODE_MENU4           = 13;
	/**
	 * The back button rectangle is public and static and is assigned outside this class.
	 * isBackPressed reads it.
	 */
	public static int backX ;
	public static int backY;
	public static int backWidth;
	public static int backHeight;
	/**
	 * Set when an unlock arrives while an achievement screen is pending. It is cleared when the
	 * bonus, achievement or unlock screen is confirmed.
	 */
	private static boolean waitForMode;

	/**
	 * When true, entering MODE_GAME through prepareMode restarts the level of the current game
	 * type, and the flag is then cleared.
	 */
	private static boolean resumeGame = false;
	/**
	 * Chooses between restartGame and leaveGame when the game-over table is confirmed. Only
	 * updateGameOver sets it to true.
	 */
	private static boolean canContinue = false;

	/**
	 * Set when a finished level is detected. While it is set, RIGHT in the main menu reopens the
	 * game-over table instead of resuming play.
	 */
	private static boolean showGameOverTable = false;

	/**
	 * The width in tiles and the x of the MODE_MENU3 button, sized to its label in prepareMode and
	 * drawn in paintItem.
	 */
	private int dialogCols;
	private int dialogX;

	public GameScreen(int type) {
		app = MyApplication.getInstance();
		startMode = type;
		if (gameLogic == null) {
			gameLogic = new Game();
		}
		if (event == null) {
			event = new KeyEvent();
		}
		// 1 is MODE_LOADING_RES, so the first update loads resources and builds the scene.
		mode = 1;
	}

	/**
	 * Applies nextMode. Each menu-like case clears the scene, adds its items and starts a
	 * transition. MODE_GAME and MODE_NEXTLEVEL add nothing to the scene.
	 */
	public final void prepareMode() {
		mode = nextMode;
		switch (mode) {
		case MODE_GAME:
			if (resumeGame) {
				resumeGame = false;
				gameLogic.startLevel(Game.getGameType());
			}
			break;
		case MODE_MAIN_MENU:
			showMainMenu();
			break;
		case MODE_INSTRUCTIONS: {
			scrollTicks = 0;
			scene.clear();
			// Every menu button is visibleRows tiles of menuItemSprite wide.
			int menuTotalWidth = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
			int menuItemHeight = Resources.menuItemSprite.getFrameHeight();
			scene.add(new MenuItem(StringTable.getString(3), Resources.menuOffsetX, Resources.menuOffsetY, menuTotalWidth, menuItemHeight));


			frameCount = 0;
			scrollTicks = 0;
			tableScrollY = 0;
			tableScrollPos = 0;
			Resources.layoutGrid();

			// The content width is gridCols tiles minus half a tile. With 20-pixel tiles and 6
			// columns that is 120 - 10 = 110.
			int contentWidth = Resources.tabulaSprite.getFrameWidth() * Resources.gridCols - (Resources.tabulaSprite.getFrameWidth() >> 1);

			scrollViewHeight = Resources.tabulaSprite.getFrameHeight() * Resources.gridRows;

			// After these steps both arrows sit on one row just above the grid's bottom edge. The
			// down arrow starts at the screen centre, and the up arrow sits one arrow width to its
			// left.
			scrollUpY = Resources.gridOffsetY + (Resources.achvArrowSprite.getFrameHeight() >> 1);
			scrollDownY = Resources.gridOffsetY + scrollViewHeight;
			scrollDownY -= Resources.achvArrowSprite.getFrameHeight() >> 1;
			scrollUpY = scrollDownY;
			scrollDownX = Resources.screenWidth >> 1;
			scrollUpX = scrollDownX;
			scrollUpX -= Resources.achvArrowSprite.getFrameWidth();
			String controlsText = new StringBuffer().append(TextRenderer.getText(33)).append("\n\n").append(TextRenderer.getText(34)).toString();
			// On screens 128 pixels wide or less, the text wraps to the screen width minus half a
			// tile. Otherwise it wraps to the content width minus one line height.
			if (Resources.screenWidth <= 128) {
				Resources.loadAlternateLines(controlsText, Resources.screenWidth - (Resources.tabulaSprite.getFrameWidth() >> 1));
			} else {
				Resources.loadAlternateLines(controlsText, contentWidth - TextRenderer.getLineHeight());
			}
			// Four extra lines of slack are added. Ten lines of 12 pixels give 12 * 14 = 168.
			scrollRange = TextRenderer.getLineHeight() * (Resources.alternateLines.size() + 4);
			Platform.startTransition(this);
			break;
		}
		case MODE_SOUND: {
			scene.clear();
			int soundMenuWidth = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
			int soundMenuHeight = Resources.menuItemSprite.getFrameHeight();
			scene.add(new MenuItem(StringTable.getString(7), Resources.menuOffsetX, Resources.menuOffsetY, soundMenuWidth, soundMenuHeight));
			Platform.startTransition(this);
			break;
		}
		case MODE_BONUS:
			// The text index is 20 plus the game type, so type 1 uses 21 and type 2 uses 22.
			showTextScreen(StringTable.getString(10), TextRenderer.getText(21 + Game.getGameType() -1));
			break;
		case MODE_ACHIEVEMENTUNLOCK:
			int step  = Profile.savedStep;
			// The prefix text 35 is followed by the text at 35 plus Profile.savedStep.
			String achievementText = new StringBuffer().append(TextRenderer.getText(35)).append(" ").append(TextRenderer.getText(35 + step)).toString();
			showTextScreen(StringTable.getString(9), achievementText);
			break;
		case MODE_NEXTLEVEL:
			// Stores the score for this type, clears it and advances worldId before the restart.
			Profile.levelScores[Game.getGameType()] = Game.score;
			Game.score = 0;
			Game.worldId++;
			restartGame();
			// This overrides the 0 that restartGame leaves in mode.
			mode = MODE_GAME;
			break;
		case MODE_MENU3:
		case MODE_MENU4:
			scene.clear();
			int backBtnCols = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
			int backBtnRows = Resources.menuItemSprite.getFrameHeight();
			// Subtraction binds tighter than the shift, so this is (screenWidth - width) / 2. For
			// 240 and 160 it gives 40.
			int backBtnX = Resources.screenWidth - backBtnCols >> 1;
			int backBtnY = Resources.lowerButtonY - backBtnRows >> 1;
			if(mode == MODE_MENU3) {
				// Two tiles wider than the label. A 70-pixel label on 16-pixel tiles gives 4 + 2 =
				// 6 tiles.
				dialogCols = (StringTable.stringWidth(StringTable.getString(20)) / Resources.menuItemSprite.getFrameWidth()) + 2;
				dialogX = Resources.screenWidth - Resources.menuItemSprite.getFrameWidth() * dialogCols >> 1;
				scene.add(new MenuItem(StringTable.getString(20), backBtnX, backBtnY, backBtnCols, backBtnRows));
			} else if(mode == MODE_MENU4) {
				scene.add(new MenuItem(new StringBuffer().append(StringTable.getString(21)).append("?").toString(), backBtnX, backBtnY, backBtnCols, backBtnRows));
			}
			Platform.startTransition(this);
		}
	}

	/**
	 * Stacks four equal buttons under a header gap. The spacing is (lowerButtonY - 4 * height -
	 * header height) / 8. With 300, 30 and 40 that is 17, so tableTop is 34 and the buttons land
	 * at y 91, 138, 185 and 232.
	 */
	private void showMainMenu() {
		scene.clear();
		int menuWidth = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
		int menuHeight = Resources.menuItemSprite.getFrameHeight();
		int spacing = Resources.lowerButtonY - (menuHeight << 2);
		spacing -= Resources.achvBackSprite.getFrameHeight();
		spacing /= 8;

		int menuX = Resources.screenWidth - menuWidth >> 1;
		int menuY = spacing << 1;
		tableTop = menuY;
		menuY += Resources.achvBackSprite.getFrameHeight() + spacing;

		// The order of these four adds gives the indexes 0 to 3 that activateMenuItem switches on.
		scene.add(new MenuItem(StringTable.getString(21), menuX, menuY, menuWidth, menuHeight));
		menuY += menuHeight + spacing;

		scene.add(new MenuItem(StringTable.getString(3), menuX, menuY, menuWidth, menuHeight));
		menuY += menuHeight + spacing;

		scene.add(new MenuItem(StringTable.getString(7), menuX, menuY, menuWidth, menuHeight));
		menuY += menuHeight + spacing;

		scene.add(new MenuItem(StringTable.getString(5), menuX, menuY, menuWidth, menuHeight));

		Platform.startTransition(this);
	}

	/**
	 * Lays out a centred table that is three tiles wide, or four on screens of 128 pixels or less.
	 * Its height fits the wrapped content plus two title lines, with at least two rows.
	 */
	private void showTextScreen(String title, String content) {
		scene.clear();
		int menuWidth = Resources.menuItemSprite.getFrameWidth() * Resources.visibleRows;
		int menuHeight = Resources.menuItemSprite.getFrameHeight();
		messageCols = 3;
		if (Resources.screenWidth <= 128) {
			messageCols++;
		}
		int tableWidth = (messageCols * Resources.tabulaSprite.getFrameWidth()) - (Resources.tabulaSprite.getFrameWidth() >> 1);


		message = title;
		Resources.loadAlternateLines(content, tableWidth);
		int lineCount = Resources.alternateLines.size();
		int bodyHeight = TextRenderer.getLineHeight() * lineCount;

		// For example, 4 lines of 12 pixels plus 2 * 14 for the title gives 76. With 20-pixel
		// tiles that is 76 / 20 + 1 = 4 rows.
		messageRows = ((bodyHeight + (StringTable.getLineHeight() << 1)) / Resources.tabulaSprite.getFrameHeight()) + 1;
		TraceLog.info(100, "ScreenGame", new StringBuffer().append("numb of coun in height:").append(messageRows).append(" textHeight:").append(bodyHeight).append(" tableHeigh:").append(Resources.tabulaSprite.getFrameHeight()).toString());
		TraceLog.info(100, "ScreenGame", new StringBuffer().append("text:").append(content).toString());
		if (messageRows <= 2) {
			messageRows = 2;
		}
		messageX = Resources.screenWidth - (messageCols * Resources.tabulaSprite.getFrameWidth()) >> 1;
		// The table is centred vertically in the space above lowerButtonY.
		messageY = Resources.lowerButtonY - (messageRows * Resources.tabulaSprite.getFrameHeight()) >> 1;
		textY = messageY + (StringTable.getLineHeight() >> 1);
		titleX = Resources.screenWidth - StringTable.stringWidth(title) >> 1;
		firstItemY = textY + StringTable.getLineHeight();
		// Spreads the lines evenly. (2 * title line) / 3 is computed before the subtractions. With
		// 4 rows of 20, 14 and 4 lines of 12, that is (80 - 9 - 48) / 5 = 4 pixels added below the
		// title.
		firstItemY += (messageRows * Resources.tabulaSprite.getFrameHeight() - (StringTable.getLineHeight() << 1) / 3 - (lineCount * TextRenderer.getLineHeight())) / (lineCount + 1);
		TraceLog.info(100, "ScreenGame", new StringBuffer().append("table [x,y]:[").append(messageX).append(",").append(messageY).append("]").toString());
		// The single confirm item overlaps the table's top edge by 5 pixels. paintItem draws the
		// whole table for this one item.
		int menuY = messageY - menuHeight + 5;
		scene.add(new MenuItem(StringTable.getString(18), Resources.menuOffsetX, menuY, menuWidth, menuHeight));
		Platform.startTransition(this);
	}

	// switches to the mode that was scheduled with a delay during the game
	private void updateGameOver() {
		mode = nextMode;
		switch(mode) {
		case MODE_LEVEL_PASSED:{
			Game.showLevelPassed = false;
			if (Game.getGameType() == 3) {
				showTextScreen(StringTable.getString(9), TextRenderer.getText(25));
				return;
			}
			// Game types 0 to 2 get their own suffix text. Any other type keeps ".".
			String roman = ".";
			switch (Game.getGameType()) {
			case 0:
				roman = TextRenderer.getText(46);
				break;

			case 1:
				roman = TextRenderer.getText(47);
				break;

			case 2:
				roman = TextRenderer.getText(48);
				break;
			}
			String levelText = new StringBuffer().append(TextRenderer.getText(19)).append(roman).append("\n").append(TextRenderer.getText(20)).toString();
			showTextScreen(StringTable.getString(9), levelText);
			return;
		}
		case MODE_GAME_OVER: {
			TraceLog.info(100, "ScreenGame", "Game over");
			String scoreString;
			// Each variant starts with a newline so that the score sits on its own line. Text 52
			// is used only when a profile was loaded and Game.bestScoreBeaten is set.
			if (Profile.loadType == -1) {
				scoreString = new StringBuffer().append("\n").append(TextRenderer.getText(49)).append(Game.score).toString();
			} else if (Game.bestScoreBeaten) {
				scoreString = new StringBuffer().append("\n").append(TextRenderer.getText(52)).append(Game.score).toString();
			} else {
				scoreString = new StringBuffer().append("\n").append(TextRenderer.getText(49)).append(Game.score).toString();
			}
			if (Profile.musicEnabled) {
				MyApplication.r.play(Sounds.END, 1);
			}
			// Checked in order: achievement slot 2 missing, then slot 3 missing, then both
			// present. canContinue becomes true only where it is set here, so the remaining
			// endings leave the player to leaveGame.
			if (!Profile.achievements[Game.getGameType()][2]) {
				canContinue = true;
				showTextScreen(StringTable.getString(8), new StringBuffer().append(TextRenderer.getText(8)).append(scoreString).toString());
			}

			else if (!Profile.achievements[Game.getGameType()][3]) {
				canContinue = true;

				// With slot 3 missing, types below 3 that reached the last level get title 16 with
				// text 40. All others get title 8 with text 50.
				if(Game.getGameType() < 3 && Game.lastLevelReached) {
					showTextScreen(StringTable.getString(16), new StringBuffer().append(TextRenderer.getText(40)).append(scoreString).toString());
				} else {
				showTextScreen(StringTable.getString(8), new StringBuffer().append(TextRenderer.getText(50)).append(scoreString).toString());
				}
			}
			else if (Profile.achievements[Game.getGameType()][2] && Profile.achievements[Game.getGameType()][3]) {
				// With slots 2 and 3 both earned, the ending depends on how far the run got: not
				// the last level, then not the mystic level, then the full ending.
				if (!Game.lastLevelReached) {
					canContinue = true;
					showTextScreen(StringTable.getString(8), new StringBuffer().append(TextRenderer.getText(8)).append(scoreString).toString());
					return;
				}
				if (!Game.mysticLevelReached) {
					if(Game.getGameType() < 3) {
						canContinue = true;

						showTextScreen(StringTable.getString(16), new StringBuffer().append(TextRenderer.getText(40)).append(scoreString).toString());
						return;
					}
					showTextScreen(StringTable.getString(8), new StringBuffer().append(TextRenderer.getText(50)).append(scoreString).toString());
					return;
				}
				if (Game.getGameType() < 3) {
					showTextScreen(StringTable.getString(15), new StringBuffer().append(TextRenderer.getText(41)).append(scoreString).toString());
				} else {
					TraceLog.info(100, "Game", "find if achievements OK");
					// For type 3, the text is 43 only when all four achievement flags are set, and
					// 42 otherwise.
					boolean finished = true;
					for (int i = 0; i < 4; i++) {
						if (Profile.achievements[Game.getGameType()][i] == false) {
							finished = false;
						}
					}
					if(finished) {
						showTextScreen(StringTable.getString(9), new StringBuffer().append(TextRenderer.getText(43)).append(scoreString).toString());
					}
					else{
						showTextScreen(StringTable.getString(9), new StringBuffer().append(TextRenderer.getText(42)).append(scoreString).toString());
					}
				}
			}
			// The branches above that return early skip this reset.
			Game.levelFinished = false;
			break;
		}
		case MODE_BONUS:
			showTextScreen(StringTable.getString(10), TextRenderer.getText(21 + Game.getGameType() -1));
			break;
		case MODE_ACHIVEMENT:
			Game.showAchievementB = false;
			if (Game.getGameType() == 3) {
				showTextScreen(StringTable.getString(9), TextRenderer.getText(26));
				return;
			}
			showTextScreen(StringTable.getString(9), TextRenderer.getText(24));
			break;
		case MODE_ACHIEVEMENTUNLOCK:
			int step  = Profile.savedStep;
			String achievementText = new StringBuffer().append(TextRenderer.getText(35)).append(" ").append(TextRenderer.getText(35 + step)).toString();
			showTextScreen(StringTable.getString(9), achievementText);
			break;
		}

	}
	/**
	 * Draws one scene item in one of three layouts: the grid panel for instructions and sound, the
	 * message table, or a menu button with slide and press bounce.
	 */
	public final void paintItem(Canvas g, MenuItem item, boolean isSelected) {
		if (mode == MODE_INSTRUCTIONS || mode == MODE_SOUND) {
			int animOffset = 0;
			int lineCount = TextRenderer.getLineHeight();
			int totalLines = Resources.alternateLines.size();
			int blockHeight = Resources.tabulaSprite.getFrameHeight();

			int slideHeight = Resources.gridRows * blockHeight + 5;


			if (Resources.ready && Platform.transition != 0) {
				// The ease rises to slideHeight as the motion completes, so the panel slides down
				// from -slideHeight to an offset of 0.
				animOffset = -slideHeight + Easing.ease(Platform.motionPos, Platform.motionTarget, slideHeight);
			}
			Resources.drawSpriteRow(g, Resources.tabulaSprite, Resources.gridOffsetX, Resources.gridOffsetY + animOffset, Resources.gridCols, Resources.gridRows);

			int labelX = (item.width - StringTable.stringWidth(item.text)) / 2;
			int labelY = item.height - StringTable.getLineHeight() >> 1;
			// The header is two tiles wider than its label.
			int labelTiles = StringTable.stringWidth(item.text) / Resources.menuItemSprite.getFrameWidth() + 2;
			int fixX;
			// On screens 176 pixels wide or less, the header is drawn 5 pixels higher and its
			// label 3 pixels higher.
			if(Resources.screenWidth <= 176) {
				fixX = Resources.screenWidth - (Resources.menuItemSprite.getFrameWidth() * labelTiles) >> 1;
				Resources.drawSpriteRow(g, Resources.menuItemSprite, fixX, Resources.menuOffsetY + animOffset - 5, labelTiles, 1);
			}
			else {
				fixX = Resources.screenWidth - (Resources.menuItemSprite.getFrameWidth() * labelTiles) >> 1;
				Resources.drawSpriteRow(g, Resources.menuItemSprite, fixX, Resources.menuOffsetY + animOffset, labelTiles, 1);
			}



			// Only item 0 draws its label, which is the single item these modes add.
			if (item.index == 0) {
				if(Resources.screenWidth <= 176 ) {
					StringTable.drawText(g, item.getX() + labelX, (item.getY() + animOffset + labelY) - 3, item.text);
				}
				else {
					StringTable.drawText(g, item.getX() + labelX, item.getY() + animOffset + labelY, item.text);
				}
			}
			if (mode == MODE_INSTRUCTIONS) {
				// Clips to the text window so that lines scrolled past it are cut. Resources.textX
				// is the window's top y here.
				g.setClip(0, Resources.textX, Resources.screenWidth, (Resources.tabulaSprite.getFrameHeight() * (Resources.gridRows -1)) - TextRenderer.getLineHeight() + animOffset);

				// The y of the first line. tableScrollPos is 0 or negative and is added;
				// tableScrollY is 0 or positive and is subtracted. Either way, scrolling further
				// moves the text up.
				int scrollPosition = Resources.initialized ?  (tableScrollPos +  (Resources.textX + animOffset)) : (Resources.textX + animOffset) - tableScrollY;

				for (int i = 0; i < totalLines; i++) {
					String line = (String) Resources.alternateLines.elementAt(i);
					int textWidth2 = TextRenderer.getWidth(line);
					Resources.textW = (Resources.screenWidth - textWidth2) / 2;

					// A line is drawn only when its top lies inside the window, so partly hidden
					// lines are skipped whole.
					if (scrollPosition >= Resources.textX && scrollPosition <= (Resources.textX + ((Resources.gridRows -1)*Resources.tabulaSprite.getFrameHeight()) - TextRenderer.getLineHeight())) {
						TextRenderer.drawString(g, Resources.textW, scrollPosition, line);
					}
					// lineCount holds TextRenderer's line height, so each line sits one text line
					// below the last.
					scrollPosition += lineCount;
				}
				// Restores the full-screen clip so that the arrows and later drawing are not cut
				// off.
				g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);

				if(Resources.initialized) {
					// Each arrow is shown only while there is room to scroll that way. The lower
					// limit matches the clamp used in updateModeInstructions.
					if(tableScrollPos != 0) {
						Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 0, scrollUpX, scrollUpY + animOffset, false, false);
					}
					if(tableScrollPos != -(scrollRange - scrollViewHeight)) {
						Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 0, scrollDownX, scrollDownY + animOffset, true, false);
					}
				}
				else {
					if(tableScrollY != 0) {
						Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 0, scrollUpX, scrollUpY + animOffset, false, false);
					}
					// The key model's limit: text height minus 1.5 tiles, the same maxScroll that
					// the key handlers clamp to.
					if(tableScrollY != (lineCount * Resources.alternateLines.size() - Resources.tabulaSprite.getFrameHeight() * 3 / 2)) {
						Resources.drawSpriteFlipped(g, Resources.achvArrowSprite, 0, scrollDownX, scrollDownY + animOffset, true, false);
					}
				}
				return;
			}
			Resources.drawMenuItems(g, animOffset, Game.getGameType());
		} else {
			// The table slides down from -visibleRows. The title and each wrapped line are centred
			// horizontally.
			if (mode == MODE_LEVEL_PASSED || mode == MODE_GAME_OVER || mode == MODE_BONUS || mode == MODE_ACHIVEMENT || mode == MODE_ACHIEVEMENTUNLOCK) {
				int visibleRows = messageRows * Resources.tabulaSprite.getFrameHeight();
				item.offsetY = 0;
				if (Resources.ready && Platform.transition != 0) {
					item.offsetY = -visibleRows + Easing.ease(Platform.motionPos, Platform.motionTarget, visibleRows);
				}
				Resources.drawSpriteRow(g, Resources.tabulaSprite, messageX, messageY + item.offsetY, messageCols, messageRows);
				StringTable.drawText(g, titleX, textY + item.offsetY, message);
				int lineCount = TextRenderer.getLineHeight();
				int blockCount = Resources.alternateLines.size();

				int lineY = firstItemY;
				for (int l = 0; l < blockCount; l++) {
					String line = (String) Resources.alternateLines.elementAt(l);
					int textWidth = TextRenderer.getWidth(line);
					int textX = (Resources.screenWidth - textWidth) / 2;
					TextRenderer.drawString(g, textX, lineY + item.offsetY, line);
					lineY += lineCount;
				}
				return;
			}

			item.offsetY = 0;
			if (Resources.ready && Platform.transition != 0) {
				// Each button slides down from the top edge, starting at -getY().
				item.offsetY = -item.getY() + Easing.ease(Platform.motionPos, Platform.motionTarget, item.getY());
			}

			int animOffset = 0;

			// The press bounce uses scene.bounce, which runs up to 10. The offset climbs
			// from 0 to bounceAmount and then falls back. At each end the counter is reset and the
			// direction flips.
			if(isSelected){
				if(bouncing) {
					animOffset = bounceAmount - Easing.ease(scene.bounce, 10, bounceAmount);
				} else {
					animOffset = Easing.ease(scene.bounce, 10, bounceAmount);
				}
				if(animOffset == bounceAmount && !bouncing) {
					bouncing = true;
					scene.bounce = 0;
				}
				else if(animOffset == 0 && bouncing) {
					bouncing = false;
					scene.bounce = 0;

				}
			}

			// When Resources.initialized is set, the bounce offset is dropped and the button stays
			// still.
			if (Resources.initialized) {
				animOffset = 0;
			}

			int textX = (item.width - StringTable.stringWidth(item.text)) / 2;
			int labelY = item.height - StringTable.getLineHeight() >> 1;
			if (mode == MODE_MENU3) {
				// MODE_MENU3 draws a button sized to its label at dialogX. The others draw
				// visibleRows tiles at the item's x.
				Resources.drawSpriteColumn(g, Resources.menuItemSprite, dialogX + animOffset, item.getY(), dialogCols, 0);
			} else {
				Resources.drawSpriteColumn(g, Resources.menuItemSprite, item.getX() + animOffset, item.getY(), Resources.visibleRows, 0);
			}
			StringTable.drawText(g, item.getX() + textX + animOffset, item.getY() + labelY, item.text);

			// The selection bar is drawn only outside the two dialogs.
			if (isSelected && mode != MODE_MENU3 && mode != MODE_MENU4) {
				Game.paintDisplayBar(g, tableTop + item.offsetY);
			}
		}
	}

	public final void refresh() {
		app.flush();
	}

	/**
	 * Per-tick entry: runs the mode's own update, then advances a running transition, or one whose
	 * scene reports done, and flushes.
	 */
	public final void update(long dt) {
		switch(mode) {
		case MODE_LOADING_RES:
			updateModeLoadingRes();
			break;
		case MODE_GAME:
			updateModeGame(dt);
			break;
		case MODE_MAIN_MENU:
		case MODE_SOUND:
			app.flush();
			break;
		case MODE_INSTRUCTIONS:
			updateModeInstructions();
			break;
		// The bonus screen only clears the loading text flag here.
		case MODE_BONUS:
			if (MyApplication.showLoadingText) {
				MyApplication.showLoadingText = false;
			}
		}

		if (Platform.transition != 0 || scene.isDone()) {
			Platform.applyTransition();
			app.flush();
		}
	}

	/**
	 * Order matters. The pending timer is checked first, then each flag may schedule a new switch,
	 * then the game advances. A flag checked later overwrites nextMode, so a finished level in the
	 * same tick as a passed level schedules game over.
	 */
	private void updateModeGame(long dt) {
		long deltaTime = dt;
		if (MyApplication.showLoadingText) {
			MyApplication.showLoadingText = false;
		}
		if ((mode == MODE_GAME || mode == MODE_ACHIVEMENT) && modeTimer > 0) {
			// Counts down by dt. 1000 minus a 16-unit frame leaves 984, and reaching 0 or below
			// applies nextMode.
			modeTimer = (int)(modeTimer - deltaTime);
			if (modeTimer <= 0) {
				updateGameOver();
			}
		}
		// The flag is kept until Game.animatingShift ends, so the table waits for the shift
		// animation.
		if (Game.showLevelPassed&& !Game.animatingShift) {
			Game.showLevelPassed = false;
			Game.showBonusA = false;
			modeTimer = 1000;
			nextMode = MODE_LEVEL_PASSED;
		}

		if (Game.showAchievementB) {
			Game.showAchievementB = false;
			Game.showBonusB = false;
			modeTimer = 1000;
			nextMode = MODE_ACHIVEMENT;
		}

		// An unlock is not scheduled while the achievement screen is pending or showing. Instead
		// waitForMode is set, and it is consumed later by the key handler of the bonus, achievement
		// and unlock screens.
		if(Game.unlockFlag) {
			Game.unlockFlag = false;
			TraceLog.info(100, "ScreenGame", new StringBuffer().append("iNextMode:").append(nextMode).append(" iMode:").append(mode).toString());
			if(nextMode != MODE_ACHIVEMENT&& mode != MODE_ACHIVEMENT) {
				modeTimer = 1000;
				nextMode = MODE_ACHIEVEMENTUNLOCK;
			}
			else {
				TraceLog.info(100, "ScreenGame", "updateModeGame - set bWaitForMode true");
				waitForMode = true;
			}
		}

		if (Game.levelFinished) {
			TraceLog.info(100, "ScreenGame", new StringBuffer().append("Game.showGameOverTable:").append(Game.levelFinished).toString());
			Game.levelFinished = false;
			// canContinue is reset here, before updateGameOver decides whether the run may
			// continue.
			canContinue = false;
			showGameOverTable = true;
			modeTimer = 1000;
			nextMode = MODE_GAME_OVER;
		}


		gameLogic.updateGame();
		app.flush();

	}

	/**
	 * Loads everything before play. The loading text is set and flushed first so it shows during
	 * the work. Then the scene, level resources, decor and board cells are set up, and the game is
	 * started.
	 */
	private void updateModeLoadingRes() {
		TraceLog.enter(100, "ScreenGame", "updateModeLoadingRes()");
		MyApplication.showLoadingText = true;
		GameHost.getInstance().flush();
		scene = Menu.create();
		scene.addListener((KeyListener) this);
		scene.addListener((CommandListener) this);
		Resources.loadLevel1Resources();
		// Decor 0 is used when loadType is -1. Otherwise the saved loadType is used when
		// restarting a loaded game (startMode -1), or startMode itself.
		if (Profile.loadType == -1) {
			Resources.loadDecor(0);

		} else if(startMode == -1) {
			Resources.loadDecor(Profile.loadType);
		} else {
			Resources.loadDecor(startMode);
		}

		Game.calculateBackgroundPosition();
		// Built after calculateBackgroundPosition, because the cell areas depend on Game.offsetX,
		// offsetY and the tile size. The index is row * 6 + col, so column 2 of row 3 is cell 20.
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 6; x++) {
				buttons[0 + y * 6 + x] = new Rect(x * Game.tileW
						+ Game.offsetX,
						y * Game.tileH + Game.offsetY,
						Game.tileW, Game.tileH);
			}
		}
		new GameSetup();
		if (Profile.musicEnabled) {
			resetSound();
		}
		TraceLog.exit(100, "ScreenGame", "updateModeLoadingRes()");
		TraceLog.enter(100, "ScreenGame", "setupGame()");
		// Defaults are set before the partial profile load, so the loaded values override them.
		// The session flags are then cleared before the level starts.
		gameLogic.setDefaultVariables();
		Profile.loadPartial();
		showGameOverTable = false;
		resumeGame = false;
		canContinue = false;
		if(startMode == -1) {
			gameLogic.restartLoadedGame();
		}
		else {
			gameLogic.startLevel(startMode);
			TraceLog.exit(100, "ScreenGame", "setupGame()");
		}

		// A type above 0 that has no stored score yet shows the bonus screen 500 units after play
		// begins.
		if(startMode > 0) {
			if(Profile.levelScores[startMode] == 0) {
				modeTimer = 500;
				nextMode = MODE_BONUS;
			}
		}

		// Set directly, without going through prepareMode.
		mode = MODE_GAME;
	}

	private boolean bouncing = false;
	private int bounceAmount = 4;
	/**
	 * Set by pointerPressed when a press falls inside the tutorial box. While it and the tutorial
	 * stay active, pointerDragged forwards each y to Game.setScrollPosition.
	 */
	public static boolean dragging;

	/**
	 * Runs one of two scroll models. When Resources.initialized is set, it uses tableScrollPos
	 * with held arrows moving half a line per tick and inertia from dragging. Otherwise it polls
	 * keys into tableScrollY.
	 */
	private void updateModeInstructions() {
		frameCount++;
		scrollTicks += frameCount << 2;
		if (Resources.initialized) {
			if (instrDownHeld) {
				tableScrollPos -= TextRenderer.getLineHeight() >> 1;
				if (tableScrollPos < -(scrollRange - scrollViewHeight)) {
					tableScrollPos = -(scrollRange - scrollViewHeight);
				}
			} else if (instrUpHeld) {
				tableScrollPos += TextRenderer.getLineHeight() >> 1;
				if (tableScrollPos > 0) {
					tableScrollPos = 0;
				}
			} else if (scrollVelocity > 0) {
				tableScrollPos += scrollVelocity;
				scrollVelocity -= scrollFriction;
				if (scrollVelocity < 0) {
					scrollVelocity = 0;
				}
				if (tableScrollPos > 0) {
					tableScrollPos = 0;
					scrollVelocity = 0;
				}
			} else if (scrollVelocity < 0) {
				tableScrollPos += scrollVelocity;
				scrollVelocity += scrollFriction;
				if (scrollVelocity > 0) {
					scrollVelocity = 0;
				}
				if (tableScrollPos < -(scrollRange - scrollViewHeight)) {
					tableScrollPos = -(scrollRange - scrollViewHeight);
					scrollVelocity = 0;
				}
			}
		} else {
			Keys kstate = GameHost.getInstance().input().keys();
			// Keys are polled every tick, so holding one scrolls continuously.
			if (kstate.isPressed(50) || kstate.isPressed(1) || kstate.isPressed('t') || kstate.isPressed('e')) {
				tableScrollY -= TextRenderer.getLineHeight() >> 1;
				if (tableScrollY < 0) {
					tableScrollY = 0;
				}
			} else if (kstate.isPressed(56) || kstate.isPressed(6) || kstate.isPressed('x') || kstate.isPressed('b')) {
				// Scrolling is allowed only when the text is taller than 1.5 tiles. For 20 lines
				// of 12 pixels and 20-pixel tiles, the limit is 240 - 30 = 210.
				int maxScroll = (TextRenderer.getLineHeight() * Resources.alternateLines.size()) - ((Resources.tabulaSprite.getFrameHeight() *3) / 2);
				if(maxScroll> 0) {
					tableScrollY += TextRenderer.getLineHeight() >> 1;
					if (tableScrollY > maxScroll) {
						tableScrollY = maxScroll;
					}
				}

			}
		}
		app.flush();
	}

	/**
	 * Used after loading, on resume, and when music is switched back on in the main menu, each
	 * time only while Profile.musicEnabled is set.
	 */
	private static void resetSound() {
		MyApplication.r.stopAll();
		MyApplication.r.play(Sounds.GAME, -1);
	}

	/**
	 * The single key dispatcher. Pointer handlers reach it by writing a code into event first.
	 * Every key is ignored while a transition runs.
	 */
	private void handleKey(KeyEvent event) {
		if(Platform.transition != 0) {
			return;
		}

		switch(mode) {
		case MODE_GAME: {
			// RIGHT in gameMode 0 saves the best score and opens the main menu directly. The key
			// is still passed to gameLogic afterwards.
			if (Game.gameMode == 0 && event.keyCode == Keys.RIGHT) {
				Game.saveBestScore();
				Game.clearHelpShown();
				resumeGame = false;
				mode = MODE_MAIN_MENU;
				showMainMenu();
			}

			gameLogic.onKeyEvent(event);
			return;
		}
		case MODE_MAIN_MENU: {
			TraceLog.enter(100, "ScreenGame", "keyPressedModePause()");
			if (event.keyCode == Keys.RIGHT) {
				// RIGHT resumes play, or reopens the game-over table when one is pending.
				if (!showGameOverTable) {
					nextMode = MODE_GAME;
					Platform.requestScreen(this);
				} else {
					nextMode = MODE_GAME_OVER;
					updateGameOver();
				}
			} else if (event.keyCode == Keys.LEFT) {
				if (Profile.musicEnabled) {
					Profile.musicEnabled = false;
					if (MyApplication.r.isEnabled()) {
						MyApplication.r.setEnabled(false);
						MyApplication.r.stopAll();
					}
				} else {
					Profile.musicEnabled = true;
					MyApplication.r.setEnabled(true);
					resetSound();
				}
				Profile.save();
			} else {
				scene.handleKey(event);
				TraceLog.exit(100, "ScreenGame", "keyPressedModePause()");
				return;
			}
			return;
		}
		case MODE_INSTRUCTIONS:
		case MODE_SOUND: {
			Keys kstate = GameHost.getInstance().input().keys();
			if (event.keyCode == Keys.RIGHT) {
				nextMode = MODE_MAIN_MENU;
				Platform.requestScreen(this);
			} else if (kstate.isPressed(50) || kstate.isPressed(1) || event.gameAction == 1 || event.keyCode == 50 || kstate.isPressed('t') || kstate.isPressed('e')) {
				if (Resources.initialized) {
					tableScrollPos += TextRenderer.getLineHeight() >> 1;
					if (tableScrollPos > 0) {
						tableScrollPos = 0;
					}
				} else {
					tableScrollY -= TextRenderer.getLineHeight() >> 1;
					if (tableScrollY < 0) {
						tableScrollY = 0;
					}
				}
			} else if (event.keyCode == 56 || event.gameAction == 6 || event.keyCode == 'x' || event.keyCode == 'b') {
				int maxScroll = (TextRenderer.getLineHeight() * Resources.alternateLines.size()) - ((Resources.tabulaSprite.getFrameHeight() * 3) / 2);
				// Both scroll models require text taller than the window before moving down.
				if (maxScroll > 0) {
					if (Resources.initialized) {
						tableScrollPos -= TextRenderer.getLineHeight() >> 1;
						if (tableScrollPos < -(scrollRange - scrollViewHeight)) {
							tableScrollPos = -(scrollRange - scrollViewHeight);
						}
					} else {
						tableScrollY += TextRenderer.getLineHeight() >> 1;
						if (tableScrollY > maxScroll) {
							tableScrollY = maxScroll;
						}
					}
				}
			}
			return;
		}
		case MODE_LEVEL_PASSED:
			if (Resources.ready && Platform.transition != 0) {
				return;
			}
			if (event.keyCode == Keys.LEFT || event.gameAction == 8 || event.keyCode == 53) {
				resumeGame = false;
				nextMode = MODE_GAME;
				Platform.requestScreen(this);
			}
			return;
		case MODE_GAME_OVER: {
			TraceLog.info(100, "ScreenGame", new StringBuffer().append("MODE_GAME_OVER keypressed:").append(event.keyCode).toString());
			if (Resources.ready && Platform.transition != 0) {
				TraceLog.info(100, "ScreenGame", "MenuAnimation.iState != MenuAnimation.MSTATE_IDLE return");
				return;
			}
			TraceLog.enter(100, "ScreenGame", "keyPressedModeGameOver()");
			// Every key that gets past the transition check marks the profile as game over and
			// saves it, before the confirm check.
			Profile.gameOver = true;
			Profile.save();
			if (event.keyCode == Keys.LEFT || event.gameAction == 8 || event.keyCode == 53) {
				if (canContinue) {
					restartGame();
				} else {
					leaveGame();
				}
				showGameOverTable = false;
			}
			TraceLog.exit(100, "ScreenGame", "keyPressedModeGameOver()");
			return;
		}
		case MODE_BONUS:
		case MODE_ACHIEVEMENTUNLOCK:
		case MODE_ACHIVEMENT:
			if (Resources.ready && Platform.transition != 0) {
				return;
			}
			// Only the confirm inputs leave these screens. Any other key breaks out of the switch.
			if (event.keyCode != Keys.LEFT && event.gameAction != 8 && event.keyCode != 53) break;
			// An unlock that arrived while the achievement screen was pending is shown next,
			// instead of returning to play.
			if(waitForMode) {
				waitForMode = false;
				modeTimer = 1000;
				nextMode = MODE_ACHIEVEMENTUNLOCK;
			}
			else {
				nextMode = MODE_GAME;
			}
			Platform.requestScreen(this);
			return;
		case MODE_MENU3: {
			if(event.keyCode == Keys.RIGHT) {
				nextMode = MODE_MAIN_MENU;
				Platform.requestScreen(this);
			}
			else if(event.keyCode == Keys.LEFT) {
				// Leaving from this dialog clears the game-over mark and saves the best score
				// first.
				Profile.gameOver = false;
				Game.saveBestScore();
				leaveGame();
				return;
			}
			break;
		}
		case MODE_MENU4: {
			if (Resources.ready && Platform.transition != 0) {
				return;
			}
			// resumeGame makes prepareMode call startLevel for the current game type.
			if(event.keyCode == Keys.LEFT) {
				resumeGame = true;
				nextMode = MODE_GAME;
				Platform.requestScreen(this);
			}
			if(event.keyCode == Keys.RIGHT) {
				nextMode = MODE_MAIN_MENU;
				Platform.requestScreen(this);
			}
			break;
		}
		}

	}
	/**
	 * Stops music when it is on, releases resources and installs a new ScreenMenu. It then sets
	 * mode to 0 so this screen stops acting on ticks, paints and keys.
	 */
	private void restartGame() {

		if (Profile.musicEnabled) {
			MyApplication.r.stopAll();
		}
		Resources.releaseCommonGameResources();
		MyApplication.screen = MyApplication.load = new ScreenMenu();
		MyApplication.ga = null;
		System.gc();
		mode = 0;
	}
	/**
	 * Does the same steps as restartGame.
	 */
	private void leaveGame() {

		if (Profile.musicEnabled) {
			MyApplication.r.stopAll();
		}
		Resources.releaseCommonGameResources();
		MyApplication.screen = MyApplication.load = new ScreenMenu();
		MyApplication.ga = null;
		System.gc();
		mode = 0;
	}

	/**
	 * Draws by mode. Menu and dialog modes fill the screen black until Resources.ready, then add
	 * the scene and corner icons.
	 */
	public final void paint(Canvas g) {
		switch(mode) {
		case MODE_GAME:
			Game.paintBackground(g);

			break;
		case MODE_MAIN_MENU: {
			Game.paintBackground(g);
			Game.paintForeground(g);
			scene.paint(g);

			// The lower left icon reflects whether music is on.
			if (Profile.musicEnabled) {
				Resources.drawIconAtLowerLeft(g, Resources.stateSlot3);
			} else {
				Resources.drawIconAtLowerLeft(g, Resources.stateSlot2);
			}
			Resources.drawIconAtLowerRight(g, Resources.stateSlot4);
			break;
		}
		case MODE_INSTRUCTIONS:
		case MODE_SOUND:
			if (Resources.ready) {
				Game.paintBackground(g);
				Game.paintForeground(g);
			} else {
				g.setColor(0);
				g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
			}
			scene.paint(g);
			Resources.drawIconAtLowerRight(g, Resources.stateSlot6);
			break;
		case MODE_LEVEL_PASSED:
		case MODE_GAME_OVER:
		case MODE_BONUS:
		case MODE_ACHIVEMENT:
		case MODE_ACHIEVEMENTUNLOCK:
			Game.paintBackground(g);
			Game.paintForeground(g);
			scene.paint(g);
			Resources.drawIconAtLowerLeft(g, 0);
			break;
		case MODE_MENU3:
		case MODE_MENU4:
			if (Resources.ready) {
				Game.paintBackground(g);
				Game.paintForeground(g);
			} else {
				g.setColor(0);
				g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
			}
			scene.paint(g);
			Resources.drawIconAtLowerRight(g, Resources.stateSlot1);
			Resources.drawIconAtLowerLeft(g, 0);
			break;
		}
	}

	/**
	 * Clamps the drag position back into range, because pointerDragged does not clamp. A velocity
	 * that is still in range is kept, so inertia continues. The synthetic key and held arrow flags
	 * are then cleared.
	 */
	public final void pointerReleased() {
		if(mode == MODE_INSTRUCTIONS) {
			TraceLog.info(100, "ScreenMenu", "pointer released, set table move");
			if (tableScrollPos < -(scrollRange - scrollViewHeight)) {
				tableScrollPos = -(scrollRange - scrollViewHeight);
				scrollVelocity = 0;
			}
			if (tableScrollPos > 0) {
				tableScrollPos = 0;
				scrollVelocity = 0;
			}
		}

		if(Game.tutorialActive) {
			dragging = false;
		}

		event.keyCode = 0;
		event.gameAction = 0;
		instrDownHeld = false;
		instrUpHeld = false;
	}

	public final void pointerDragged(int y) {

		if (mode == MODE_INSTRUCTIONS) {
			// Both branches give y - lastPointerY, so the speed is the drag delta since the last
			// event. The position is not clamped while dragging; pointerReleased brings it back
			// into range.
			if (y < lastPointerY) {
				scrollVelocity = -(lastPointerY - y);
			} else {
				scrollVelocity = y - lastPointerY;
			}
			tableScrollPos += scrollVelocity;
			lastPointerY = y;
		}

		if (Game.tutorialActive && dragging) {
			Game.setScrollPosition(y);
		}
	}

	/**
	 * In play, the first check that matches wins and stops the rest: tutorial box drag, then the
	 * special gameMode cases, then the soft buttons, the scroll arrows, the board cells, OK and
	 * back.
	 */
	public final void pointerPressed(int x, int y) {
		switch (mode) {
		case MODE_GAME: {
			boolean pressedY = false;
			dragging = false;

			if (Game.tutorialActive) {
				int pressY = y;
				int pressX = x;
				int tutionBoxWidth = Game.tutorialCols * Resources.tabulaSprite.getFrameWidth();
				int tutionBoxHeight = Game.tutorialRows * Resources.tabulaSprite.getFrameHeight();
				int tutionBoxLeft = Resources.screenWidth - tutionBoxWidth >> 1;


				TraceLog.info(100, "ScreenGame",
						new StringBuffer()
						.append("y:")
						.append(pressY)
						.append(" bounds ")
						.append("[")
						.append(Game.tutorialTableY)
						.append(",")
						.append(Game.tutorialTableY + tutionBoxHeight)
						.append("]").toString());

				// A press counts for the tutorial box only inside its vertical span and between
				// its left edge and Game.tutorialTextX.
				if (pressY < Game.tutorialTableY || pressY > Game.tutorialTableY + tutionBoxHeight) {
					pressedY = false;
				} else if(Game.tutorialActive) {
					TraceLog.info(100, "ScreenGame",
							new StringBuffer()
							.append("x:")
							.append(pressX)
							.append(" bounds  showNavigationButtons ")
							.append("[")
							.append(tutionBoxLeft)
							.append(",")
							.append(Game.tutorialTextX)
							.append("]").toString());

					if (pressX < tutionBoxLeft || pressX > Game.tutorialTextX) {
						pressedY = false;
					} else {
						pressedY = true;
					}

				}
				else {
					TraceLog.info(100, "ScreenGame",
							new StringBuffer()
							.append("x:")
							.append(pressX)
							.append(" bounds ")
							.append("[")
							.append(tutionBoxLeft)
							.append(",")
							.append(tutionBoxLeft + tutionBoxWidth)
							.append("]").toString());

					if (pressX < tutionBoxLeft || pressX > tutionBoxLeft+tutionBoxWidth) {
						pressedY = false;
					} else {
						pressedY = true;
					}

				}
				if (pressedY) {
					dragging = true;
					Game.tutorialBoxY = y;
				}
			}


			// While a shift animates, no press beyond the tutorial drag check is handled.
			if (Game.animatingShift) {
				break;
			}
			// gameMode 10 accepts only the OK area, and gameMode 9 only the back button.
			if (Game.gameMode == 10) {
				if (isOkPressed(x, y)) {
					event.keyCode = Keys.LEFT;
					handleKey(event);
					break;
				}
				break;
			}
			if (Game.gameMode == 9) {
				if (isBackPressed(x, y)) {
					event.keyCode = 48;
					handleKey(event);
					break;
				}
				break;
			}
			// The left soft button is ignored in gameModes 0, 3, 4 and 5, and while
			// Game.animationTimer is not 0.
			if (Game.gameMode != 0 && Game.gameMode != 3 && Game.gameMode != 4 && Game.gameMode != 5
					&& Resources.isPressedLeftButton(x, y) && Game.animationTimer == 0) {
				event.keyCode = Keys.LEFT;
				handleKey(event);
				break;
			}
			if (Game.gameMode == 0 && Resources.isPressedRightButton(x, y)) {
				event.keyCode = Keys.RIGHT;
				handleKey(event);
				break;
			}
			if(Game.gameMode != 0) {

				int hitWidth = Resources.achvArrowSprite.getFrameWidth() + 30;
				int hitHeight = Resources.achvArrowSprite.getFrameHeight();
				TraceLog.info(100, "ScreenGame",
						new StringBuffer()
						.append("pressedDownButton - x,y - width,height ")
						.append(Game.tutorialTextX)
						.append(",")
						.append(Game.downButtonY)
						.append(" - ")
						.append(hitWidth)
						.append(",")
						.append(hitHeight)
						.toString());
				// The down hit area has no lower y bound. It spans x from tutorialTextX - 20 to
				// tutorialTextX + arrow width + 30.
				if (!(y < Game.downButtonY|| x < Game.tutorialTextX-20 || x > Game.tutorialTextX+hitWidth)) {
					event.keyCode = 56;
					handleKey(event);
					break;
				}
			}
			if(Game.gameMode != 0) {

				int hitWidth = Resources.achvArrowSprite.getFrameWidth();
				int hitHeight = Resources.achvArrowSprite.getFrameHeight();
				TraceLog.info(100, "ScreenGame",
						new StringBuffer()
						.append("pressedUpButton - x,y - width,height ")
						.append(Game.tutorialTextX)
						.append(",")
						.append(Game.tutorialTableX)
						.append(" - ")
						.append(hitWidth)
						.append(",")
						.append(hitHeight)
						.toString());

				// The up hit area uses Game.tutorialTableX as its y, from 20 pixels above it to
				// one arrow height below.
				if (!(y < Game.tutorialTableX-20 || y > Game.tutorialTableX+hitHeight || x < Game.tutorialTextX-20 || x > Game.tutorialTextX+hitWidth)) {
					event.keyCode = 50;
					handleKey(event);
					break;
				}
			}
			// Board cells are skipped in gameMode 2. A cell that returns false lets the press fall
			// through to OK and back.
			if (Game.gameMode != 2 && hitTestButtons(x, y)) {
				break;
			}
			if (isOkPressed(x, y)) {
				event.keyCode = Keys.LEFT;
				handleKey(event);
				break;
			}
			if (isBackPressed(x, y)) {
				TraceLog.info(100, "ScreenGame", "pressed move back button");
				event.keyCode = 48;
				handleKey(event);
			}
			app.flush();
			break;
		}
		case MODE_MAIN_MENU:
		case MODE_MENU3:
			if (Resources.isPressedLeftButton(x, y)) {
				event.keyCode = Keys.LEFT;
				handleKey(event);
				break;
			}
			if (Resources.isPressedRightButton(x, y)) {
				event.keyCode = Keys.RIGHT;
				handleKey(event);
				break;
			}
			scene.pointerPressed(x, y);
			break;
		case MODE_INSTRUCTIONS:
		case MODE_SOUND: {
			// Recorded so the first drag delta is measured from the press point.
			lastPointerY = y;
			int hitWidth = Resources.achvArrowSprite.getFrameWidth();
			int hitHeight = Resources.achvArrowSprite.getFrameHeight();
			// The arrow boxes include their edges. The held flag keeps scrolling in
			// updateModeInstructions until release.
			if (!((y < scrollDownY || y > scrollDownY + hitHeight))) {
				if (x < scrollDownX || x > scrollDownX + hitWidth) {
				} else {
					TraceLog.info(100, "ScreenMenu", "pressedInstructionDown = true");
					event.keyCode = 56;
					handleKey(event);
					instrDownHeld = true;
					break;
				}
			}
			hitWidth = Resources.achvArrowSprite.getFrameWidth();
			hitHeight = Resources.achvArrowSprite.getFrameHeight();
			if (!((y < scrollUpY || y > scrollUpY + hitHeight))) {
				if (x < scrollUpX || x > scrollUpX + hitWidth) {
				} else {
					TraceLog.info(100, "ScreenMenu", "pressedInstructionUp = true");
					event.keyCode = 50;
					handleKey(event);
					instrUpHeld = true;
					break;
				}
			}
			if (Resources.isPressedRightButton(x, y)) {
				event.keyCode = Keys.RIGHT;
				handleKey(event);
				break;
			}
			break;
		}
		case MODE_LEVEL_PASSED:
		case MODE_GAME_OVER:
		case MODE_BONUS:
		case MODE_ACHIVEMENT:
		case MODE_ACHIEVEMENTUNLOCK: {
			// In the message modes, the left soft button or any point inside the table confirms.
			if (!Resources.isPressedLeftButton(x, y)) {
				int hitWidth = messageCols * Resources.tabulaSprite.getFrameWidth();
				int hitHeight = messageRows * Resources.tabulaSprite.getFrameHeight();
				if (y < messageY || y > messageY + hitHeight || x < messageX || x > messageX + hitWidth) {
					break;
				}
			}
			event.keyCode = Keys.LEFT;
			handleKey(event);
			break;
		}
		case MODE_MENU4:
			if (Resources.isPressedLeftButton(x, y)) {
				event.keyCode = Keys.LEFT;
				handleKey(event);
				break;
			}
			if (Resources.isPressedRightButton(x, y)) {
				event.keyCode = Keys.RIGHT;
				handleKey(event);
				break;
			}
			break;
		}
	}

	/**
	 * The hit box is the back button, edges inclusive.
	 */
	private static boolean isBackPressed(int x, int y) {
		TraceLog.info(100, "ScreenGame",
				new StringBuffer()
				.append("pressedMoveBack - x,y - width,height ")
				.append(backX)
				.append(",")
				.append(backY)
				.append(" - ")
				.append(backWidth)
				.append(",")
				.append(backHeight)
				.toString());

		// The edges count as hits: y from backY to backY + backHeight, and the same for x.
		if (y < backY || y > backY + backHeight) {
			return false;
		}

		if (x < backX || x > backX + backWidth) {
			return false;
		}
		return true;
	}

	/**
	 * The OK area is one tilesSprite frame placed at the hand object, edges inclusive. Misses are
	 * logged with the bounds they fell outside.
	 */
	private static boolean isOkPressed(int x, int y) {
		int hitWidth = Resources.tilesSprite.getFrameWidth();
		int hitHeight = Resources.tilesSprite.getFrameHeight();
		if (y < Game.handObject.getY() || y > Game.handObject.getY() + hitHeight) {
			TraceLog.info(
					100,
					"ScreenGame",
					new StringBuffer().append("y:").append(y).append(" out of bounds ").append("[").append(Game.handObject.getY()).append(",").append(Game.handObject.getY() + hitHeight).append("]")
					.toString());
		} else {
			if (x >= Game.handObject.getX() && x <= Game.handObject.getX() + hitWidth) {
				return true;
			}
			TraceLog.info(
					100,
					"ScreenGame",
					new StringBuffer().append("x:").append(x).append(" out of bounds ").append("[").append(Game.handObject.getX()).append(",")
					.append(Game.handObject.getX() + hitWidth).append("]").toString());
		}
		return false;
	}

	/**
	 * Finds the first cell containing the point, with iX holding y and iY holding x. Edges are
	 * inclusive, so a point on a shared edge picks the lower index. With tiles 20 wide from
	 * offsetX 10, x = 30 falls in cell column 0.
	 */
	private boolean hitTestButtons(int x, int y) {
		for (int i = 0; i < buttons.length; i++) {
			int iX = y;
			int iY = x;
			Rect objQ = buttons[i];
			if (iY >= objQ.x && iY <= objQ.x + objQ.width && iX >= objQ.y && iX <= objQ.y + objQ.height) {
				if (Game.isValidPosition(i)) {
					// A press on the current cell confirms through handleKey. A press on another
					// valid cell moves the object there, except in gameModes 3, 4, 5 and 7.
					if (Game.actualObject.getPosition() == i) {
						event.keyCode = 53;
						handleKey(event);
						return true;
					}
					if (Game.gameMode != 3 && Game.gameMode != 4 && Game.gameMode != 5 && Game.gameMode != 7) {
						Game.actualObject.moveTo(i);
						gameLogic.refreshObjectPosition();
						return true;
					}
					return false;
				}
				TraceLog.info(100, "ScreenGame", new StringBuffer().append("Game.objActualMove.position:").append(Game.actualObject.getPosition()).toString());
				return false;
			}
		}

		return false;
	}

	/**
	 * Acts only in the main menu. Indexes follow the add order in showMainMenu: 0 opens
	 * MODE_MENU4, 1 lays out the text and opens instructions, 2 wraps the menu texts and opens
	 * sound, 3 opens MODE_MENU3.
	 */
	public final void activateMenuItem(int index) {
		switch (mode) {
		case MODE_MAIN_MENU: {
			switch (index) {
			case 0:
				nextMode = MODE_MENU4;
				Platform.requestScreen(this);
				break;

			case 1:
				Resources.layoutMenuText();
				nextMode = MODE_INSTRUCTIONS;
				Platform.requestScreen(this);
				break;

			case 2:
				Resources.wrapMenuTexts(Game.getGameType());
				nextMode = MODE_SOUND;
				Platform.requestScreen(this);
				break;

			case 3:
				nextMode = MODE_MENU3;
				Platform.requestScreen(this);
				break;
			}
			break;
		}
		}
	}

	/**
	 * Restarts music when it is enabled. A resume during play lands on the main menu instead of
	 * continuing the game.
	 */
	public final void onResume() {
		TraceLog.info(100, "ScreenGame", "onResume");
		if (Profile.musicEnabled) {
			MyApplication.r.setEnabled(true);
			MyApplication.r.setEnabled(true);
			resetSound();
		}
		if(mode == MODE_GAME) {
			mode = MODE_MAIN_MENU;
			showMainMenu();
		}
		app.flush();
	}
}
