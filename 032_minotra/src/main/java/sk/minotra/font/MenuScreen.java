/*
 * Runs the menu screens as a state machine held in the static state field. The constructor sets
 * state 1, so the first update calls load, which loads resources, builds the shared ListMenu and
 * prepares the first visible menu directly. After that, key, pointer and list callbacks store a
 * target in nextState and call StateManager.replace. advance later copies that target into state
 * and runs the matching prepare method, which resets the list, adds items, lays them out and calls
 * StateManager.enter. update animates the current state, while paint and paintMenuItem draw it
 * from the layout values those prepare methods left in Resources, MenuLayout and the static
 * fields.
 */
package sk.minotra.font;

import engine.app.GameHost;
import engine.anim.Easing;
import engine.debug.TraceLog;
import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import javax.microedition.lcdui.Graphics;
import sk.minotra.memory.LevelAnimation;
import sk.minotra.board.Board;
import sk.minotra.game2.MenuItem;

/**
 * Screen for the menu states (loading, main menu, logo, instructions, game modes, level select,
 * level confirm, exit confirm). Key handlers set nextState and call StateManager.replace;
 * advance then copies nextState into state.
 */
public final class MenuScreen implements InputHandler, LoadCallback, MenuListener, TickListener {

	/**
	 * Stays null until load() runs on the first update in state 1; the paths that dereference it
	 * run in later states or after load in that same update.
	 */
	private ListMenu menuList = null;

	/**
	 * Kept as the MyApplication singleton and cast to GameHost in update to flush each frame.
	 */
	private MyApplication application = null;

	// 1 loading, 2 main menu, 3 logo screen, 4 instructions, 6 game modes,
	// 7 start game, 8 level select, 9 level confirm, 10 exit confirm
	private static int state;

	/**
	 * The scroll arrow button positions (top and bottom) are set in prepareInstructions and read
	 * only by the instructions branch of paint.
	 */
	private static int scrollTopY;

	private static int scrollTopX;

	private static int scrollBottomY;

	private static int scrollBottomX;

	/**
	 * Offsets that centre the arrow icon frame inside the button image.
	 */
	private static int arrowOffsetX;

	private static int arrowOffsetY;

	/**
	 * Horizontal pixel distance the selected item slides; bouncing records whether it is sliding
	 * back toward zero.
	 */
	private int bounceDistance = 4;

	private boolean bouncing = false;

	private Keys keys;

	/**
	 * Written by the input handlers just before StateManager.replace and consumed by advance; it
	 * holds no meaning between transitions.
	 */
	private int nextState;

	/**
	 * Indices into the main menu list, fixed by the order in which prepareMainMenu adds items (0
	 * to 3).
	 */
	private int itemLevels, itemInstructions, itemSound, itemStart;

	private static int modeArcadeItem, modeChallengeItem, modeMemoryItem;

	/**
	 * Together with viewHeight this defines the scroll range of the instructions text:
	 * scrollOffset runs from 0 down to -(contentHeight - viewHeight).
	 */
	private static int contentHeight;

	private static int viewHeight;

	/**
	 * scrollOffset is 0 or negative, and 0 shows the first line; scrollVelocity is only ever reset
	 * to 0 here.
	 */
	private static int scrollOffset = 0, scrollVelocity = 0;

	private static int rowCount = 2;

	/**
	 * Read and cleared in load; when set, load opens the mode menu, level select or level confirm
	 * instead of the main menu.
	 */
	public static boolean actionPending = false;

	/**
	 * When set, prepareMainMenu restores savedSelection as the highlighted item;
	 * activateMainMenuItem clears it.
	 */
	private static boolean hasSavedSelection;

	private static int savedSelection;

	/**
	 * tickCount and nFrame drive the level confirm animation; iAngle, xdir and ydir drive the
	 * wobble of the selected level box.
	 */
	private int tickCount = 0, nFrame = 0, iAngle = 0, xdir = 0, ydir = 0;

	private static int tick;

	/**
	 * lineHeight is the row pitch of the instructions text, set in prepareInstructions.
	 */
	private static int iPrevFY = 0, lineHeight = 0;

	private int iBarX;

	private int iIconIndex;

	private static int iAnimOffset = 0;

	/**
	 * Main menu selection remembered while the exit confirm is shown, so that RIGHT there can
	 * restore it.
	 */
	private int selectedMenuIndex = 0;

	/**
	 * Set by onPause; while true, paint draws only a message screen and keyPressed only waits for
	 * a dismiss key.
	 */
	private static boolean messageVisible = false;

	public MenuScreen() {
		System.out.println("* ScreenMenu() *");
		TraceLog.enter(0, "ScreenMenu", "ScreenMenu()");
		this.application = MyApplication.getInstance();
		// Starting in state 1 makes the first update run load() before any menu state is painted
		// or handled.
		state = 1;

		keys = GameHost.getInstance().input().keys();
		new KeyEvent();

		// When Resources.loaded is false the sound settings are loaded; otherwise the flag is
		// cleared and the current settings are saved instead.
		if (!Resources.loaded)
			SoundManager.load();
		else {
			Resources.loaded = false;
			SoundManager.save();
		}
		TraceLog.exit(0, "ScreenMenu", "ScreenMenu()");
	}

	public final void onEnter() {

	}

	/**
	 * Called once a replace transition reaches its switch point; states without a prepare method
	 * (1 and 5) keep the current list unchanged.
	 */
	public final void advance() {
		state = nextState;
		switch (state) {
		case 2:
			prepareMainMenu();
			break;
		case 3:
			prepareLogoScreen();
			break;
		case 4:
			prepareInstructions();
			break;
		case 6:
			prepareModeMenu();
			break;
		case 7:
			startGame();
			break;
		case 8:
			prepareSelectLevel();
			break;
		case 9:
			prepareConfirmLevel();
			break;
		case 10:
			prepareExitConfirm();
			break;
		default:
			break;
		}
	}

	public final void update(long timeDiff) {

		switch (state) {
		case 1:
			load();
			break;
		case 4:
			// Moves the text down by half a text height per press and clamps at 0. For example,
			// with a text height of 16 the offset goes -8 to 0, then stays at 0.
			if (keys.isPressed(50) || keys.isPressed(1)) {

				scrollOffset += TextRenderer.textHeight() >> 1;

				if (scrollOffset > 0) {
					scrollOffset = 0;
					scrollVelocity = 0;
				}
			} else if (keys.isPressed(56) || keys.isPressed(6)) {

				// Moves the text up by half a text height and clamps at the lowest offset. With
				// content 300 and view 200 the limit is -100, so -96 would go to -104 and is
				// clamped to -100. Math.min(0, ...) keeps the offset at 0 when the content is
				// shorter than the view.
				scrollOffset -= TextRenderer.textHeight() >> 1;

				if (scrollOffset < -(contentHeight - viewHeight)) {
					scrollOffset = Math.min(0, -(contentHeight - viewHeight));
					scrollVelocity = 0;
				}
			}
			break;
		case 8:
			// moves the selected level box around a small circle
			iAngle = (iAngle + 1) % 8;
			// iAngle cycles 0 to 7 through eight points one pixel around the origin, for example
			// index 0 gives (-1,-1) and index 3 gives (1,0), which paint adds to the selected box.
			int[] dirX = { -1, 0, 1, 1, 1, 0, -1, -1 };
			int[] dirY = { -1, -1, -1, 0, 1, 1, 1, 0 };
			xdir = dirX[iAngle];
			ydir = dirY[iAngle];
			break;
		case 9:
			// The tick counter wraps after 9999 so it stays bounded. nFrame advances every
			// frameDelay ticks and wraps to 0 at frameCount; with a delay of 3 it advances at
			// ticks 3, 6, 9 and so on.
			tickCount++;
			if (tickCount > 9999) {
				tickCount = 0;
			}
			if (tickCount % LevelAnimation.frameDelay == 0) {
				nFrame++;
				if (nFrame == LevelAnimation.frameCount) {
					nFrame = 0;
				}
			}
			break;
		default:
			break;
		}

		// Resource animations run in every state except loading; the game background is advanced
		// only in the states whose paint draws it, and not in states 3 and 4.
		if (state != 1) {
			Resources.updateAnimations();

			if (state == 6 || state == 2 || state == 10 || state == 8
					|| state == 9) {
				ScreenGame.instance.updateBackground();
			}
		}

		// Keeps committing while a screen transition is running or the list is still animating,
		// then flushes the frame.
		if (StateManager.transition != 0 || this.menuList.isAnimating())
			StateManager.commit();
		((GameHost) application).flush();
	}

	private void prepareMainMenu() {
		this.menuList.reset();

		// Because >> binds more loosely than -, this is (screenWidth - width) / 2; on a 240 wide
		// screen with a 200 wide board it gives 20. The textOffsetY line below centres the text
		// vertically in the board the same way.
		MenuLayout.boardOffsetX = Resources.screenWidth - Resources.boardImage.getWidth() >> 1;
		MenuLayout.textOffsetY = Resources.boardImage.getHeight() - TextRenderer.textHeight() >> 1;

		Resources.initMenuButtons();

		int iTextHeight = TextRenderer.textHeight();
		// Splits the space above the button row, minus four board heights, into five equal gaps.
		// With menuButtonY 300 and a board 50 high this gives (300 - 200) / 5 = 20, so the first
		// item sits at 20 plus half a text height and each later item is 70 lower.
		int iSpacing = (Resources.menuButtonY - 4 * Resources.boardImage.getHeight()) / 5;
		int iTextY = iSpacing + (TextRenderer.textHeight() >> 1);

		String strItem = TextRenderer.getText(2);
		// Each item is given the width of this first string, not the width of its own text.
		int iTextWidth = TextRenderer.textWidth(strItem);

		Resources.hudLeft = MenuLayout.boardOffsetX;
		Resources.hudTop = Resources.boardHeight - Resources.menuIconWidth - MenuLayout.textOffsetY;
		// Item text starts one and a quarter icon frame widths right of the HUD left edge, leaving
		// room for the item icon that paintMenuItem draws.
		Resources.boardX = Resources.hudLeft + Resources.menuIconsSprite.getFrameWidth() + (Resources.menuIconsSprite.getFrameWidth() >> 2);

		int iItemHeight = Resources.boardImage.getHeight();

		MenuItem mItem = new MenuItem(strItem, Resources.boardX, iTextY, iTextWidth, iTextHeight);
		this.menuList.addItem(mItem);
		iTextY += iItemHeight + iSpacing;
		itemLevels = 0;

		mItem = new MenuItem(TextRenderer.getText(3), Resources.boardX, iTextY, iTextWidth, iTextHeight);
		this.menuList.addItem(mItem);
		iTextY += iItemHeight + iSpacing;
		itemInstructions = 1;

		mItem = new MenuItem(TextRenderer.getText(6), Resources.boardX, iTextY, iTextWidth, iTextHeight);
		this.menuList.addItem(mItem);
		iTextY += iItemHeight + iSpacing;
		itemStart = 2;

		// Same label rule as the sound toggle in activateMainMenuItem: text 27 followed by text 28
		// or text 29 depending on soundOn.
		if (!SoundManager.soundOn)
			strItem = TextRenderer.getText(27)
					+ TextRenderer.getText(28);
		else
			strItem = TextRenderer.getText(27)
					+ TextRenderer.getText(29);

		mItem = new MenuItem(strItem, Resources.boardX, iTextY, iTextWidth,
				iTextHeight);

		this.menuList.addItem(mItem);
		itemSound = 3;
		// Restores the item that was highlighted before leaving to the logo, instructions or exit
		// confirm screen.
		if (hasSavedSelection) {
			this.menuList.selectedIndex = savedSelection;
		}

		TraceLog.info(100, "ScreenMenu", "Resources.iPosYShiftBoardIcon:"
				+ Resources.hudTop + " Resources.iHBoard:"
				+ Resources.boardHeight + " Resources.iHMenuIcons:"
				+ Resources.menuIconWidth);

		// Called only after all items are added, so the transition starts with the complete list.
		StateManager.enter(this);
	}

	/**
	 * Lays items out using MenuLayout offsets and Resources.boardX as last set by prepareMainMenu,
	 * which this method does not recompute.
	 */
	private void prepareModeMenu() {
		this.menuList.reset();

		Resources.initMenuButtons();

		String strItem;

		int iTextHeight = TextRenderer.textHeight();

		// Three items share the space above the button row with four gaps, following the same
		// scheme as the four item main menu.
		int iSpacing = (Resources.menuButtonY - 3 * Resources.boardImage.getHeight())
				/ 4;
		int iTextY = iSpacing + (TextRenderer.textHeight() >> 1);

		strItem = TextRenderer.getText(30);
		int iTextMidle = TextRenderer.textWidth(strItem);
		int iItemHeight = Resources.boardImage.getHeight();

		MenuItem mItem = new MenuItem(strItem, Resources.boardX, iTextY,
				iTextMidle, iTextHeight);

		this.menuList.addItem(mItem);
		iTextY += iItemHeight + iSpacing;

		modeArcadeItem = 0;

		strItem = TextRenderer.getText(31);
		mItem = new MenuItem(strItem, Resources.boardX, iTextY, iTextMidle,
				iTextHeight);
		this.menuList.addItem(mItem);
		iTextY += iItemHeight + iSpacing;

		modeChallengeItem = 1;

		strItem = TextRenderer.getText(32);
		mItem = new MenuItem(strItem, Resources.boardX, iTextY, iTextMidle,
				iTextHeight);
		this.menuList.addItem(mItem);

		modeMemoryItem = 2;

		// Highlights the mode that was last played; mode 0 keeps the selection the list reset
		// gave.
		if (Resources.gameMode == 1) {
			this.menuList.selectedIndex = modeChallengeItem;
		} else if (Resources.gameMode == 2) {
			this.menuList.selectedIndex = modeMemoryItem;
		}

		Resources.hudLeft = MenuLayout.boardOffsetX;
		Resources.hudTop = Resources.boardHeight - Resources.menuIconWidth
				- MenuLayout.textOffsetY;
		// hudRight is the x position of the cup icons drawn at the right end of the challenge and
		// memory items; screens 320 or fewer pixels wide push it a further quarter cup height to
		// the right.
		Resources.hudRight = Resources.hudLeft + Resources.boardWidth
				- Resources.menuCupsHeight - (Resources.menuCupsHeight >> 2);
		Resources.hudBottom = Resources.boardHeight - Resources.menuCupsWidth
				- MenuLayout.textOffsetY;

		if (Resources.screenWidth <= 320)
			Resources.hudRight += Resources.menuCupsHeight >> 2;

		StateManager.enter(this);
	}

	private void prepareLogoScreen() {
		this.menuList.reset();

		Resources.initMenuButtons();

		// The list area is as tall as the logo plus four text lines and is offset by a quarter of
		// a board height; paint places the logo and about text inside it.
		int iListOffset = Resources.boardImage.getHeight() >> 2;
		int iListHeight = Resources.logoImage.getHeight() + (TextRenderer.textHeight() << 2);
		Resources.setListLayout(iListHeight, iListOffset);
		Resources.prepareListScrolling();

		String strItem = TextRenderer.getText(6);
		int iTextY = (Resources.boardHeight >> 1);
		int iTextMidle = TextRenderer.textWidth(strItem);

		MenuItem mItem = new MenuItem(strItem, Resources.boardX, iTextY,
				iTextMidle, TextRenderer.textHeight());
		this.menuList.addItem(mItem);

		StateManager.enter(this);
	}

	private void prepareInstructions() {
		TraceLog.enter(100, "ScreenGame", "prepareInstructions()");

		this.menuList.reset();

		Resources.initMenuButtons();

		String strItem;
		strItem = TextRenderer.getText(3);
		int iTextY = (Resources.boardHeight >> 1);
		int iTextMidle = TextRenderer.textWidth(strItem);

		// The top of the list is 1.5 board heights plus two button heights, and the bottom offset
		// is about 0.69 of a board height minus half a button height. With a board 64 high and a
		// button 32 high these give 160 and 28.
		int iListTop = (Resources.boardImage.getHeight() << 1)
				- (Resources.boardImage.getHeight() >> 1)
				+ (Resources.buttonImage.getHeight() << 1);
		int iListBottom = (Resources.boardImage.getHeight() >> 1)
				+ (Resources.boardImage.getHeight() >> 3)
				+ (Resources.boardImage.getHeight() >> 4)
				- (Resources.buttonImage.getHeight() >> 1);
		int iListHeight = Resources.screenHeight - iListTop;
		// Passed to loadMessages as its second argument together with the combined about text.
		int iItemHeight = (Resources.visibleRowCount - 1)
				* Resources.skinStepX;

		Resources.setListLayout(iListHeight, iListBottom);

		Resources.prepareListScrolling();
		FontEncoding.selectTables();

		MenuItem mItem = new MenuItem(strItem, Resources.boardX, iTextY,
				iTextMidle, TextRenderer.textHeight());
		this.menuList.addItem(mItem);

		String strAbout;

		strAbout = Text.getText(1) + "\n\n";
		strAbout += Text.getText(2);

		Resources.loadMessages(strAbout, iItemHeight);
		// Read after FontEncoding.selectTables, so the extra row spacing comes from the tables
		// currently selected.
		lineHeight = TextRenderer.textHeight() + FontEncoding.tableIndex;

		// Adds one spare row plus a button height to the text rows. With 10 rows of 20 pixels and
		// a 32 pixel button this gives 252, which update compares with viewHeight to bound
		// scrolling.
		contentHeight = (Resources.messages.size() + 1) * lineHeight;
		contentHeight += Resources.buttonImage.getHeight();
		iPrevFY = contentHeight;
		viewHeight = Resources.listHeight;

		// The arrow buttons are centred on the top and bottom edges of the list area and
		// horizontally centred on the screen.
		scrollTopY = Resources.listTop - (Resources.buttonImage.getHeight() >> 1);
		scrollBottomY = Resources.listTop + Resources.listHeight
				- (Resources.buttonImage.getHeight() >> 1);

		scrollTopX = Resources.screenWidth - Resources.buttonImage.getWidth() >> 1;
		scrollBottomX = scrollTopX;

		arrowOffsetX = (Resources.buttonImage.getWidth() - Resources.iconsSprite
				.getFrameWidth()) >> 1;
		arrowOffsetY = (Resources.buttonImage.getHeight() - Resources.iconsSprite
				.getFrameHeight()) >> 1;

		// Each visit to the instructions screen starts at the top.
		scrollOffset = 0;
		scrollVelocity = 0;

		StateManager.enter(this);

		TraceLog.exit(100, "ScreenGame", "prepareInstructions()");
	}

	private void prepareExitConfirm() {
		this.menuList.reset();

		Resources.initMenuButtons();

		String strItem = TextRenderer.getText(4);
		int iTextMidle = TextRenderer.textWidth(strItem);
		int iTextHeight = TextRenderer.textHeight();
		// (menuButtonY - textHeight) / 2 centres the single prompt vertically above the button
		// row; x is centred on the screen the same way.
		int iTextY = Resources.menuButtonY - iTextHeight >> 1;
		int iTextX = Resources.screenWidth - iTextMidle >> 1;

		MenuItem mItem = new MenuItem(strItem, iTextX, iTextY, iTextMidle,
				iTextHeight);
		this.menuList.addItem(mItem);

		StateManager.enter(this);
	}

	private void startGame() {
		TraceLog.enter(100, "ScreenMenu", "startGame()");
		// Makes a new ScreenGame the current screen and drops the menu screen reference so it can
		// be collected; state 0 then matches no menu case.
		MyApplication.currentScreen = MyApplication.gameScreen = new ScreenGame();
		MyApplication.menuScreen = null;
		System.gc();
		state = 0;
		TraceLog.exit(100, "ScreenMenu", "startGame()");
	}

	private void prepareSelectLevel() {
		TraceLog.enter(100, "ScreenGame", "prepareSelectLevel()");

		this.menuList.reset();

		Resources.initMenuButtons();

		String strItem;
		strItem = TextRenderer.getText(32);
		int iTextY = (Resources.boardHeight >> 1);
		int iTextMidle = TextRenderer.textWidth(strItem);

		MenuItem mItem = new MenuItem(strItem, Resources.boardX, iTextY,
				iTextMidle, TextRenderer.textHeight());
		this.menuList.addItem(mItem);

		// Computes Board.xs and Board.ys, which the level select branch of paint uses to place
		// each level box.
		Board.layout();

		StateManager.enter(this);

		TraceLog.exit(100, "ScreenGame", "prepareSelectLevel()");
	}

	private void prepareConfirmLevel() {
		TraceLog.enter(100, "ScreenGame", "prepareConfirmLevel()");

		this.menuList.reset();

		Resources.initMenuButtons();

		String strItem;
		int iTextY, iTextMidle;

		// Board.selected is 0-based, so the title shows it plus 1.
		strItem = TextRenderer.getText(7) + " " + (Board.selected + 1);
		iTextY = (Resources.boardHeight >> 1);
		iTextMidle = TextRenderer.textWidth(strItem);
		MenuItem mItem = new MenuItem(strItem, Resources.boardX, iTextY,
				iTextMidle, TextRenderer.textHeight());

		this.menuList.addItem(mItem);

		// The list starts at 4.5 button heights, grows to the free height below 2.75 board heights
		// when that is larger, and is capped at 6 button heights. With a 32 pixel button, a 64
		// pixel board and a 400 pixel screen: 144, then 224, then capped to 192.
		int iListOffset = Resources.boardImage.getHeight() >> 3;
		int iListHeight = (Resources.buttonImage.getHeight() << 2)
				+ (Resources.buttonImage.getHeight() >> 1);
		int iFreeHeight = Resources.screenHeight
				- (Resources.boardImage.getHeight() << 1)
				- (Resources.boardImage.getHeight() >> 1)
				- (Resources.boardImage.getHeight() >> 2);
		if (iFreeHeight > iListHeight) {
			iListHeight = Resources.screenHeight
					- (Resources.boardImage.getHeight() << 1)
					- (Resources.boardImage.getHeight() >> 1)
					- (Resources.boardImage.getHeight() >> 2);
		}
		if (iListHeight > (Resources.buttonImage.getHeight() << 2)
				+ (Resources.buttonImage.getHeight() << 1)) {
			iListHeight = (Resources.buttonImage.getHeight() << 2)
					+ (Resources.buttonImage.getHeight() << 1);
		}

		Resources.setListLayout(iListHeight, iListOffset);
		Resources.prepareListScrolling();

		// Board.load refills Board.lines, counts and positions for the chosen level; nFrame is
		// reset so the preview animation starts at frame 0.
		Board.load();
		nFrame = 0;

		StateManager.enter(this);

		TraceLog.exit(100, "ScreenGame", "prepareConfirmLevel()");
	}

	private void load() {
		// The loading flag brackets the whole resource load, and the flush pushes a frame first.
		MyApplication.loading = true;
		GameHost.getInstance().flush();
		Resources.loadGameResources();
		Resources.loadLevelResources();
		Resources.initMenuButtons();

		this.menuList = ListMenu.create();

		this.menuList.setLoadCallback((LoadCallback) this);
		this.menuList.setMenuListener((MenuListener) this);

		// Any game mode other than 0, 1 or 2 falls back to 0, so the later mode checks always see
		// a known value.
		if (Resources.gameMode != 0
				&& Resources.gameMode != 1
				&& Resources.gameMode != 2)
			Resources.gameMode = 0;

		ScreenGame.instance.reset();

		// Restarts the music from the beginning as a loop if sound is on.
		if (SoundManager.soundOn) {
			MyApplication.music.stop();
			MyApplication.music.play(0, -1);
		}

		MyApplication.loading = false;

		// The chosen prepare method runs here instead of through advance, and state is assigned
		// afterwards; update then continues in that same call with the new state.
		if (actionPending) {
			actionPending = false;

			if (Resources.gameMode != 2) {
				// The prepare call runs directly and state is set after it, with no fade through
				// advance.
				prepareModeMenu();
				state = 6;
			} else {
				if (ScreenGame.instance.pendingConfirm) {
					ScreenGame.instance.pendingConfirm = false;
					prepareConfirmLevel();
					state = 9;
				} else {
					prepareSelectLevel();
					state = 8;
				}
			}
		} else {
			prepareMainMenu();
			state = 2;
		}

	}

	public final void paint(Canvas g) {

		// Pause message screen: the text is drawn in black and then in white one pixel up and
		// left, forming a shadow, with only the back button shown.
		if (messageVisible) {
			g.setColor(0);

			g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);

			Graphics q = g.getGraphics();

			String str = TextRenderer.getText(48);

			q.setFont(MyApplication.font);
			q.setColor(0x000000);
			q.drawString(str, (Resources.screenWidth >> 1),
					(Resources.screenHeight >> 1), Graphics.HCENTER | Graphics.TOP);

			q.setColor(0xffffff);
			q.drawString(str, (Resources.screenWidth >> 1) - 1,
					(Resources.screenHeight >> 1) - 1, Graphics.HCENTER | Graphics.TOP);

			Resources.drawBackButton(g, 1);
			return;
		}

		switch (state) {
		case 2:
			MenuScreen.paintBackground(g);

			if (ScreenGame.instance != null)
				ScreenGame.instance.paintBackground(g);

			this.menuList.paint(g);

			Resources.drawBackButton(g, 1);
			Resources.drawMenuButton(g, 6);
			break;
		case 3: {
			MenuScreen.paintBackground(g);
			this.menuList.paint(g);

			Resources.drawListBackground(g);

			// logoY puts the logo and one text line, centred as a block, on Resources.listY,
			// because + binds tighter than >>; the about text goes a quarter text height below the
			// logo.
			int logoX = Resources.screenWidth - Resources.logoImage.getWidth() >> 1;
			int logoY = Resources.listY
					- (Resources.logoImage.getHeight() + TextRenderer.textHeight() >> 1);
			Resources.logoImage.draw(g, logoX, logoY);

			String info = TextRenderer.getAboutText();
			TextRenderer.drawText(g, Resources.screenWidth - TextRenderer.textWidth(info) >> 1,
					logoY + (Resources.logoImage.getHeight() + (TextRenderer.textHeight() >> 2)), info);

			g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
			Resources.drawMenuButton(g, 9);
			break;
		}
		case 4: {
			MenuScreen.paintBackground(g);
			this.menuList.paint(g);

			Resources.drawListBackground(g);

			// The visible band runs from just below the top arrow button to just above the bottom
			// one; the clip hides anything outside it.
			int listTopPadding = scrollTopY + Resources.buttonImage.getHeight() + 1;
			int listBottomLimit = scrollBottomY - 1;

			g.setClip(0, listTopPadding, Resources.screenWidth, listBottomLimit
					- listTopPadding);

			// Every row advances iBase, but only rows fully inside the band are drawn. With a top
			// of 100, an offset of -40 and lines of 20, rows 0 and 1 fall at 60 and 80 and are
			// skipped, and row 2 is drawn at 100.
			int iBase = listTopPadding + scrollOffset;

			for (int i = 0; i < Resources.messages.size(); i++) {
				if (iBase >= listTopPadding
						&& iBase + lineHeight <= listBottomLimit) {

					String row = (String) Resources.messages
							.elementAt(i);

					int rowWidth = TextRenderer.textWidth(row);

					Resources.textX = (Resources.screenWidth - rowWidth >> 1);

					TextRenderer.drawText(g, Resources.textX, iBase, row);
				}
				iBase += lineHeight;
			}

			g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);

			// Arrows appear only when there is content to scroll: the up arrow when the view is
			// not at the top, the down arrow when it is not at the lowest offset.
			if (contentHeight - viewHeight >= 0) {

				if (scrollOffset != 0) {
					Resources.buttonImage.draw(g, scrollTopX, scrollTopY);
					Resources.drawFrame(g, Resources.iconsSprite,
							7, scrollTopX + arrowOffsetX,
							scrollTopY + arrowOffsetY);

				}
				if (scrollOffset != -(contentHeight - viewHeight)) {
					Resources.buttonImage.draw(g, scrollBottomX, scrollBottomY);
					Resources.drawFrame(g, Resources.iconsSprite,
							8, scrollBottomX
									+ arrowOffsetX, scrollBottomY
									+ arrowOffsetY);
				}
			}

			g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
			Resources.drawMenuButton(g, 9);
			break;
		}
		case 6:
			MenuScreen.paintBackground(g);

			if (ScreenGame.instance != null)
				ScreenGame.instance.paintBackground(g);

			this.menuList.paint(g);

			Resources.drawBackButton(g, 1);
			Resources.drawMenuButton(g, 9);
			break;
		case 8:
			MenuScreen.paintBackground(g);

			if (ScreenGame.instance != null)
				ScreenGame.instance.paintBackground(g);

			this.menuList.paint(g);

			// Only the selected box gets the wobble offset from update. A star value of -1 shows
			// the lock frame centred in the box; any other value shows the level number above
			// three stars.
			for (int i = 0; i < Board.boardCount; i++) {
				int offsetX = 0;
				int offsetY = 0;
				if (Board.selected == i) {
					offsetX = xdir;
					offsetY = ydir;
				}
				Resources.buttonImage.draw(g, Board.xs[i] + offsetX, Board.ys[i] + offsetY);

				int centerX = Board.xs[i] + (Resources.buttonImage.getWidth() >> 1) + offsetX;
				int centerY = Board.ys[i] + (Resources.buttonImage.getHeight() >> 1) + offsetY;

				if (SoundManager.levelStars[i] == -1) {
					// locked level
					Resources.iconsSprite.setFrame(12);
					Resources.iconsSprite.setPosition(centerX - (Resources.iconsSprite.getFrameWidth() >> 1),
							centerY - (Resources.iconsSprite.getFrameHeight() >> 1));
					Resources.iconsSprite.paint(g);
				} else {
					String number = Integer.toString(i + 1);
					// Centres the number and star row as one block on the box centre, raised 2
					// pixels; the stars then start 1.5 frame widths left of centre, so three
					// frames span the centre.
					int numberY = centerY
							- (TextRenderer.textHeight() + Resources.miniStarsSprite.getFrameHeight() >> 1) - 2;
					TextRenderer.drawText(g, centerX - (TextRenderer.textWidth(number) >> 1),
							numberY, number);

					int starY = numberY + (TextRenderer.textHeight() - 1);
					int starX = centerX
							- (Resources.miniStarsSprite.getFrameWidth() + (Resources.miniStarsSprite.getFrameWidth() >> 1));
					for (int star = 0; star < 3; star++) {
						// Frame 0 for each earned star and frame 1 for the rest; for example, a
						// value of 2 gives two frame 0 stars and one frame 1 star.
						if (SoundManager.levelStars[i] > star) {
							Resources.miniStarsSprite.setFrame(0);
						} else {
							Resources.miniStarsSprite.setFrame(1);
						}
						Resources.miniStarsSprite.setPosition(starX, starY);
						Resources.miniStarsSprite.paint(g);
						starX += Resources.miniStarsSprite.getFrameWidth();
					}
				}
			}

			Resources.drawBackButton(g, 1);
			Resources.drawMenuButton(g, 9);
			break;
		case 9:
			paintConfirmLevel(g);
			break;
		case 10:
			MenuScreen.paintBackground(g);

			if (ScreenGame.instance != null)
				ScreenGame.instance.paintBackground(g);

			this.menuList.paint(g);

			Resources.drawBackButton(g, 1);
			Resources.drawMenuButton(g, 2);
			break;
		default:
			break;
		}
	}

	private static void paintBackground(Canvas g) {
		g.setColor(0x05B2E8);
		g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);

		Resources.drawFullBackground(g);
	}

	/**
	 * Draws the level description lines centred from just below the list top, then a bar under
	 * them and then one entry per skin with a nonzero count.
	 */
	private void paintConfirmLevel(Canvas g) {
		MenuScreen.paintBackground(g);

		this.menuList.paint(g);

		Resources.drawListBackground(g);

		int iOffset = Resources.listTop + TextRenderer.textHeight() / 3;

		int lineCount = Board.lines.size();
		for (int i = 0; i < lineCount; i++) {
			int lineWidth = TextRenderer.textWidth(Board.lines.elementAt(i).toString());
			int rowWidth = (Resources.screenWidth - lineWidth >> 1);
			TextRenderer.drawText(g, rowWidth, iOffset, Board.lines.elementAt(i)
					.toString());
			iOffset += TextRenderer.textHeight();
		}

		// The bar width is visibleRowCount * skinStepX minus lineWidth, and it is centred on the
		// screen.
		iBarX = Resources.screenWidth
				- (Resources.visibleRowCount * Resources.skinStepX
						- Resources.lineWidth) >> 1;

		int iBarWidth = Resources.visibleRowCount
				* Resources.skinStepX - Resources.lineWidth;

		Resources.drawLine(g, iBarX, iOffset, iBarWidth);

		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);

		int nBonuses = 0;
		int rowFY, rowX, rowWidth;

		for (int iSlot = 0; iSlot < Board.skinCount; iSlot++) {
			if (Board.counts[iSlot] > 0) {
				// The label is the count followed by "X", with a space between them only on
				// screens wider than 480.
				String num = (Resources.screenWidth <= 480 ? "" : " ");
				String numSymform = Board.counts[iSlot] + num + "X";

				// nBonuses counts only slots with a nonzero count, so filled slots take
				// Board.xs/ys positions in order, with no gaps for empty slots.
				rowFY = Board.ys[nBonuses];
				rowX = Board.xs[nBonuses];
				int width1 = Resources.fruitSprites[0]
						.getFrameWidth();
				int height1 = Resources.fruitSprites[0]
						.getFrameHeight();

				// The layout uses the size of fruitSprites[0] for every slot, and the sprite is
				// placed right after the label at rowX + rowWidth - width1.
				rowWidth = width1 + TextRenderer.textWidth(numSymform);

				TextRenderer.drawText(g, rowX, rowFY + (height1 - TextRenderer.textHeight() >> 1), numSymform);

				// Each slot index selects a fixed frame of its own fruit sprite.
				if (iSlot == 0) {
					iIconIndex = 1;
				} else if (iSlot == 1) {
					iIconIndex = 1;
				} else if (iSlot == 2) {
					iIconIndex = 2;
				} else if (iSlot == 3) {
					iIconIndex = 2;
				} else if (iSlot == 4) {
					iIconIndex = 1;
				} else if (iSlot == 5) {
					iIconIndex = 1;
				} else if (iSlot == 6) {
					iIconIndex = 3;
				} else if (iSlot == 7) {
					iIconIndex = 1;
				} else if (iSlot == 8) {
					iIconIndex = 5;
				} else if (iSlot == 9) {
					iIconIndex = 0;
				} else if (iSlot == 10) {
					iIconIndex = 2;
				} else if (iSlot == 11) {
					iIconIndex = 4;
				} else if (iSlot == 12) {
					iIconIndex = 0;
				}

				Resources.fruitSprites[iSlot].setFrame(iIconIndex);
				Resources.fruitSprites[iSlot].setPosition(rowX + rowWidth - width1,
						rowFY + (height1 - Resources.fruitSprites[iSlot].getFrameHeight() >> 1));
				Resources.fruitSprites[iSlot].paint(g);

				// Underlines the entry only when Board.topMargin is positive.
				if (Board.topMargin > 0)
					Resources.drawLine(g, rowX, rowFY + height1, rowWidth);

				g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
				nBonuses++;
			}
		}

		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
		Resources.drawBackButton(g, 11);
		Resources.drawMenuButton(g, 9);
	}

	public final void paintMenuItem(Canvas g, MenuItem item, boolean selected) {
		// During a transition, offsetY is the eased position minus the item's own y, so items
		// slide between transitionFrom and transitionTo; otherwise it stays 0.
		item.offsetY = 0;

		if (Resources.ready
				&& StateManager.transition != 0)
			item.offsetY = (-item.getY() + Easing.ease(StateManager.transitionFrom, StateManager.transitionTo, item.getY()));

		iAnimOffset = 0;

		// Only the highlighted item of the main or mode menu slides. The eased step rises toward
		// bounceDistance, then goes back down as bounceDistance minus the eased value. Each time
		// it reaches an end, the direction flips and menuList.scrollOffset restarts at 0; with a
		// distance of 4 the offset swings between 0 and 4.
		if ((state == 2 || state == 6)
				&& this.menuList.selectedIndex == item.index) {
			if (bouncing) {

				int iStep = bounceDistance
						- Easing.ease(this.menuList.scrollOffset, 10,
								bounceDistance);
				iAnimOffset += iStep;
			} else {

				int iStep = Easing.ease(this.menuList.scrollOffset, 10,
						bounceDistance);
				iAnimOffset += iStep;
			}

			if (iAnimOffset == bounceDistance && !bouncing) {
				bouncing = true;
				this.menuList.scrollOffset = 0;
			} else if (iAnimOffset == 0 && bouncing) {
				bouncing = false;
				this.menuList.scrollOffset = 0;
			}
		}

		// The board image, text and icon all take the same horizontal iAnimOffset, so they move
		// together.
		Resources.boardImage.draw(g, MenuLayout.boardOffsetX + iAnimOffset, item.getY()
				- MenuLayout.textOffsetY);

		int textOffsetX = 0;
		int textX = textOffsetX + item.left + iAnimOffset;
		int textY = item.getY();
		TextRenderer.drawText(g, textX, textY, item.text);

		switch (state) {
		case 2: {
			int iAnim = iAnimOffset;

			int y = item.getY() - MenuLayout.textOffsetY
					+ Resources.menuIconStartY;
			// Each main menu item shows its own icon frame at the HUD left edge, level with the
			// item.
			switch (item.index) {
			case 0:
				Resources.drawFrame(g, Resources.menuIconsSprite,
						0, Resources.hudLeft + iAnim
								+ Resources.menuIconStartY, y);
				break;
			case 1:
				Resources.drawFrame(g, Resources.menuIconsSprite,
						2, Resources.hudLeft + iAnim
								+ Resources.menuIconStartY, y);
				break;
			case 2:
				Resources.drawFrame(g, Resources.menuIconsSprite,
						3, Resources.hudLeft + iAnim
								+ Resources.menuIconStartY, y);
				break;
			case 3:
				Resources.drawFrame(g, Resources.menuIconsSprite,
						1, Resources.hudLeft + iAnim
								+ Resources.menuIconStartY, y);
				break;
			default:
				break;
			}
			break;
		}
		case 3:
			MenuScreen.paintItemIcon(g, item, 3);
			break;

		case 4:
			MenuScreen.paintItemIcon(g, item, 2);
			break;

		case 6: {
			int iAnim = iAnimOffset;

			int y2 = item.getY() - MenuLayout.textOffsetY
					+ Resources.menuIconStartY;
			switch (item.index) {
			case 0:
				Resources.drawFrame(g, Resources.menuIconsSprite,
						0, Resources.hudLeft + iAnim
								+ Resources.menuIconStartY, y2);
				break;
			case 1: {
				Resources.drawFrame(g, Resources.menuIconsSprite,
						4, Resources.hudLeft
								+ iAnim + Resources.menuIconStartY, y2);

				int iIcon = -1;

				// A challenge cup is shown with frame 0 when the challenge is done; otherwise
				// bonusTimer 1 or 2 selects frame 2 or 1, and any other value shows no cup.
				if (SoundManager.challengeDone) {
					iIcon = 0;
				} else {
					if (Resources.bonusTimer == 1)
						iIcon = 2;
					else if (Resources.bonusTimer == 2)
						iIcon = 1;

				}

				if (iIcon != -1) {
					Resources.drawFrame(g, Resources.menuCupsSprite,
							iIcon, Resources.hudRight + iAnim
									+ Resources.menuIconStartY, item.getY() - MenuLayout.textOffsetY
									+ Resources.menuCupsStartY);

				}
				break;
			}
			case 2: {
				int iIcon = -1;

				// extraTimer values 1, 2 and 3 select cup frames 2, 1 and 0; other values show no
				// cup.
				if (Resources.extraTimer == 1)
					iIcon = 2;
				else if (Resources.extraTimer == 2)
					iIcon = 1;
				else if (Resources.extraTimer == 3)
					iIcon = 0;

				if (iIcon != -1)
					Resources.drawFrame(g, Resources.menuCupsSprite,
							iIcon, Resources.hudRight + iAnim
									+ Resources.menuIconStartY, item.getY() - MenuLayout.textOffsetY
									+ Resources.menuCupsStartY);

				Resources.drawFrame(g, Resources.menuIconsSprite,
						2, Resources.hudLeft + iAnim
								+ Resources.menuIconStartY, y2);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 8:
		case 9:
			MenuScreen.paintItemIcon(g, item, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a single menu icon frame at the HUD left edge, level with the item, with no slide
	 * offset.
	 */
	private static void paintItemIcon(Canvas g, MenuItem item, int iIcon) {
		int y = item.getY() - MenuLayout.textOffsetY + Resources.menuIconStartY;
		Resources.drawFrame(g, Resources.menuIconsSprite, iIcon,
				Resources.hudLeft + Resources.menuIconStartY, y);
	}

	public final void keyPressed(KeyEvent e) {
		TraceLog.info(100, "ScreenMenu", "iMode:" + state);

		// Input is ignored while a screen transition runs, so nextState cannot change before
		// advance consumes it.
		if (StateManager.transition != 0)
			return;

		// While the pause message is up, only the listed select keys dismiss it, restarting the
		// music if sound is on; every other key is swallowed.
		if (messageVisible) {
			if ((e.keyCode == Keys.LEFT) || (e.gameAction == 8)
					|| (e.keyCode == 53)) {
				if (SoundManager.soundOn) {
					MyApplication.music.reset(true);
					MyApplication.music.play(0, -1);
				}

				messageVisible = false;
			}

			return;
		}

		switch (state) {
		case 2:

			// In the menu states LEFT confirms the highlighted item and RIGHT goes back or opens
			// the exit confirm; other keys go to the list for navigation.
			if (e.keyCode == Keys.LEFT) {
				int iItem = this.menuList.selectedIndex;
				activateMainMenuItem(iItem);
			} else if (e.keyCode == Keys.RIGHT) {
				// Saved so the exit confirm can restore the highlight if the player returns.
				selectedMenuIndex = this.menuList.selectedIndex;
				nextState = 10;
				Resources.fastScroll = true;
				StateManager.replace(this);
			} else {
				this.menuList.keyPressed(e);
				TraceLog.info(100, "ScreenMenu", "keyPressedMainMenu");
			}
			break;
		case 3:
			if (e.keyCode == Keys.RIGHT) {
				hasSavedSelection = true;
				// Leaving the logo or instructions screen returns to the main menu with the item
				// that opened it highlighted.
				savedSelection = itemStart;

				Resources.startListScrolling();
				Resources.fastScroll = true;
				nextState = 2;
				StateManager.replace(this);
			}
			break;
		case 4:
			if (e.keyCode == Keys.RIGHT) {
				Resources.fastScroll = true;
				Resources.startListScrolling();
				hasSavedSelection = true;
				savedSelection = itemInstructions;
				nextState = 2;
				StateManager.replace(this);
			}
			break;

		case 6:
			if (e.keyCode == Keys.LEFT) {
				this.onMenuItemActivatedGameItem(this.menuList.selectedIndex);
			} else if (e.keyCode == Keys.RIGHT) {
				nextState = 2;
				Resources.fastScroll = true;
				StateManager.replace(this);
			} else {
				this.menuList.keyPressed(e);
			}
			break;
		case 8:
			if ((e.keyCode == Keys.LEFT) || (e.gameAction == 8)
					|| (e.keyCode == 53)) {
				// A locked level only logs the key press; only unlocked levels move on to the
				// confirm screen.
				if (SoundManager.levelStars[Board.selected] == -1)
					System.out.println("Level " + (Board.selected + 1)
							+ " LOCKED");
				else {
					System.out.println("Board.selectedLevel: "
							+ Board.selected + "(" + (Board.selected + 1)
							+ ")");
					nextState = 9;
					Resources.fastScroll = true;
					StateManager.replace(this);
				}
			} else if (e.keyCode == Keys.RIGHT) {
				nextState = 6;
				Resources.fastScroll = true;
				StateManager.replace(this);
			} else
				Board.handleKey(e);
			break;

		case 9:
			if ((e.keyCode == Keys.LEFT) || (e.gameAction == 8)
					|| (e.keyCode == 53)) {
				TraceLog.info(100, "ScreenMenu", "SM_MEMORY");
				// Confirming a level starts the game in mode 2.
				Resources.gameMode = 2;
				nextState = 7;
				Resources.fastScroll = true;
				StateManager.replace(this);
			} else if (e.keyCode == Keys.RIGHT) {
				Resources.startListScrolling();
				Resources.fastScroll = true;
				nextState = 8;
				StateManager.replace(this);
			}
			break;

		case 10:

			// LEFT saves the settings and exits the application; RIGHT returns to the main menu
			// with the remembered highlight.
			if (e.keyCode == Keys.LEFT) {
				SoundManager.save();
				GameHost.getInstance().exit();
				return;
			}
			if (e.keyCode == Keys.RIGHT) {
				hasSavedSelection = true;
				savedSelection = selectedMenuIndex;
				nextState = 2;
				Resources.fastScroll = true;
				StateManager.replace(this);
				return;
			}
			break;
		default:
			break;
		}

		TraceLog.info(100, "ScreenMenu", "pMyApplication.repaintScreen()");
	}

	public final void onFrame() {
		MenuScreen.tick = MenuScreen.tick;
	}

	/**
	 * List callback that routes an activated item to the handler for the current state; in other
	 * states it does nothing.
	 */
	public final void activateMenuItem(int iItem) {
		TraceLog.enter(100, "ScreenMenu", "activateMenuItem(" + iItem + ")");
		switch (state) {
		case 2:
			activateMainMenuItem(iItem);
			break;
		case 6:
			onMenuItemActivatedGameItem(iItem);
			break;
		default:
			break;
		}
		TraceLog.exit(100, "ScreenMenu", "activateMenuItem()");
	}

	private void onMenuItemActivatedGameItem(int iItem) {
		TraceLog.enter(100, "ScreenMenu", "onMenuItemActivatedGameItem(" + iItem
				+ ")");

		// Index 0 is the arcade item, the same value as modeArcadeItem. Arcade and challenge start
		// the game at once, and challenge first resets challengeLevel and the challenge state of
		// the game screen.
		if (iItem == 0) {
			TraceLog.info(100, "ScreenMenu", "SM_ARCADE");
			Resources.gameMode = 0;
			nextState = 7;
			Resources.fastScroll = true;
			StateManager.replace(this);

			TraceLog.exit(100, "ScreenMenu",
					"onMenuItemActivatedGameItem(" + iItem + ")");
			return;
		}

		if (iItem == modeChallengeItem) {
			TraceLog.info(100, "ScreenMenu", "SM_CHALLENGE");
			Resources.challengeLevel = 0;
			Resources.gameMode = 1;
			nextState = 7;
			Resources.fastScroll = true;
			ScreenGame.instance.resetChallenge();
			StateManager.replace(this);

			TraceLog.exit(100, "ScreenMenu",
					"onMenuItemActivatedGameItem(" + iItem + ")");
			return;
		}

		if (iItem == modeMemoryItem) {
			TraceLog.info(100, "ScreenMenu", "SM_MEMORY");

			// Memory mode goes to level select instead of starting straight away.
			Resources.gameMode = 2;
			nextState = 8;
			Resources.fastScroll = true;
			StateManager.replace(this);

			TraceLog.exit(100, "ScreenMenu",
					"onMenuItemActivatedGameItem(" + iItem + ")");
			return;
		}
	}

	private void activateMainMenuItem(int iItem) {
		// Cleared first so the next main menu keeps the default highlight unless a return path
		// sets a selection again.
		MenuScreen.hasSavedSelection = false;

		TraceLog.enter(100, "ScreenMenu", "activateMainMenuItem(" + iItem + ")");

		if (iItem == 0) {
			Resources.gameMode = 0;
			nextState = 6;
			Resources.fastScroll = true;
			StateManager.replace(this);
			return;
		}

		// itemStart is index 2, and it opens the logo screen (state 3), not the game.
		if (iItem == itemStart) {
			nextState = 3;
			Resources.fastScroll = true;
			StateManager.replace(this);
			return;
		}

		if (iItem == itemInstructions) {
			Resources.fastScroll = true;
			FontEncoding.selectTables();
			nextState = 4;
			StateManager.replace(this);
			return;
		}

		// The sound item toggles in place without a state change: it stops or restarts the music,
		// rewrites the item label and saves the setting at once.
		if (iItem == itemSound) {
			if (SoundManager.soundOn) {
				SoundManager.soundOn = false;
				MyApplication.music.stop();

				MenuItem mItem = (MenuItem) this.menuList.items.elementAt(iItem);
				mItem.text = TextRenderer.getText(27)
						+ TextRenderer.getText(28);
			} else {
				SoundManager.soundOn = true;
				MyApplication.music.stop();
				MyApplication.music.play(0, -1);

				MenuItem mItem = (MenuItem) this.menuList.items.elementAt(iItem);
				mItem.text = TextRenderer.getText(27)
						+ TextRenderer.getText(29);
			}
			SoundManager.save();
			return;
		}
		TraceLog.exit(100, "ScreenMenu", "activateMainMenuItem()");
	}

	/**
	 * On the main and the mode menu a tap on a soft button acts as that soft key and a tap on an
	 * item chooses it.
	 */
	public final void pointerPressed(int x, int y) {
		if (state != 2 && state != 6)
			return;
		// A tap in the button row within one button width of either edge becomes a LEFT or RIGHT
		// key event, which keyPressed then filters for transitions and the pause message.
		int buttonWidth = Resources.buttonImage.getWidth();
		if (y >= Resources.menuButtonY && (x <= buttonWidth || x >= Resources.screenWidth - buttonWidth)) {
			keyPressed(new KeyEvent(1, x <= buttonWidth ? Keys.LEFT : Keys.RIGHT, 0));
		} else if (StateManager.transition == 0 && !messageVisible) {
			this.menuList.pointerPressed(x, y);
		}
	}

	public final void keyReleased(KeyEvent e) {
		// In the instructions state the repeated flag of the released key is cleared.
		if (state == 4)
			if (e.repeated) {
				e.repeated = false;
			}
	}

	/**
	 * Pausing stops the music and raises the pause message; dismissing it in keyPressed restarts
	 * the music if sound is on.
	 */
	public final void onPause() {
		MyApplication.music.stop();
		messageVisible = true;
	}

	public final void onResume() {
		TraceLog.info(100, "ScreenMenu", "onResume");
	}

}
