/*
 * Shows a 4 by 5 grid of bonus levels and starts the chosen one. load reads the saved records from
 * store 9, adds their stars into GameView.bonusStars and builds the layout. A cell is open when
 * its index is at most the number of records, so the level after the last record can also be
 * played. Keys and taps move the cursor or pick an action through setPendingAction. update then
 * runs the hide on the four movers before it opens LevelScreen or MenuScreen3. The selected column
 * and row are kept in GameView, so the next instance starts on the same cell.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameView;
import sk.minotra.LevelConfig;
import sk.minotra.Mover;
import sk.minotra.ResourceManager;
import sk.minotra.SoundData;
import sk.minotra.StoreRegistry;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;
import sk.minotra.score.ScoreRecord;
import sk.minotra.text.TextBox;

/**
 * Level picker with a 4 by 5 grid of 20 cells. levelIndex is the selected cell in row-major order,
 * and columnIndex and rowIndex track its column and row, mirrored into GameView.
 */
public final class LevelSelectScene implements Screen {
	private GameView host;
	private int _w;
	private int _h;
	private Image background;
	// cell sprite, the level cell image 24
	private Sprite cellSprite;
	private Sprite selectionSprite;
	private Sprite bannerSprite;
	private TextBox font;
	private TextBox iconFont;
	/**
	 * [0] is the back button in the bottom-right corner, [1] and [2] are banner-sized areas
	 * centred in the header and footer, and [3] is the band below the header that takes cell taps.
	 */
	private Rect _cellRects[] = new Rect[4];
	/**
	 * Screen rectangles of the 20 cells, filled in by paint2 in row-major order.
	 */
	private Rect itemRects[] = new Rect[20];
	private Rect cursorRect;
	private int[] keys = new int[4];
	/**
	 * Movers for gridRect, footerRect, the back corner and headerRect, in that order.
	 */
	private Mover[] frames = new Mover[4];

	/**
	 * Number of updates to wait before GameView.resumed is checked while menuState is 0.
	 */
	private int _transitionDelay = 10;

	private Rect gridRect;
	private Rect headerRect;
	private Rect footerRect;

	private int levelIndex = 0;

	private int _fontMarginX;
	private int _fontMarginY;
	/**
	 * Value of LevelConfig.kind read after the chosen level is loaded; it is passed to
	 * LevelScreen.
	 */
	private int levelSeed;

	private int actionPlay = 1;

	private int _phase = 0;
	private int _showPhase = 1;
	private int _hidePhase = 2;
	private int _levelCount = 0;
	/**
	 * Number of records read, at most 20; cells whose index is up to this value are open.
	 */
	private int _scoresCount = 0;
	/**
	 * -1 while showing, actionPlay to start a level, 0 to go back to MenuScreen3.
	 */
	private int _pendingAction = -1;
	private boolean _moved = false;
	private String _levelTexts[] = new String[20];
	/**
	 * Star count of each record as text, or null for cells without a record.
	 */
	private String _scoreTexts[] = new String[20];
	
	/**
	 * Set by pause; checkMusic stays silent afterwards, and nothing in this class clears it.
	 */
	private int _suspended = 0;

	// column and row of the selected cell
	private int columnIndex = 0;
	private int rowIndex = 0;

	public LevelSelectScene(GameView host) {
		this.host = host;
		columnIndex = GameView.levelColumn;
		rowIndex = GameView.levelRow;
		// Row-major index: column 2 on row 3 gives 3 * 4 + 2 = 14.
		levelIndex = rowIndex * 4 + columnIndex;
		// Reset here because load adds the stars of every record it reads into bonusStars.
		GameView.bonusStars = 0;
		_w = host.getWidth();
		_h = host.getHeight();
	}

	public final void load() {
		ResourceManager.loadImages(new int[] { 2 });
		ResourceManager.loadSprites(new int[] { 0, 7, 9, 24 });
		ResourceManager.loadFont(0);
		background = ResourceManager.images[2];
		cellSprite = ResourceManager.sprites[24];
		selectionSprite = ResourceManager.sprites[7];
		bannerSprite = ResourceManager.sprites[0];
		font = new TextBox(ResourceManager.fonts[0]);
		iconFont = new TextBox(ResourceManager.fonts[0]);
		font.setText("1", cellSprite.getWidth());
		for (int i = 0; i < _scoreTexts.length; i++) {
			_levelTexts[i] = _scoreTexts[i] = null;
		}
		int s;
		// The store is created on first use so that loadRecords can read from it.
		StoreRegistry.openStore(9);
		if (!StoreRegistry.stores[9].exists()) {
			StoreRegistry.stores[9].create();
		}
		Vector v;
		// A null result leaves _levelCount at 0, so no record is read and only the first cell is
		// open.
		if ((v = StoreRegistry.bonusSerializer.loadRecords(0)) != null) {
			_levelCount = v.size();
		}

		// Only the first 20 records fit the grid; each adds its stars to GameView.bonusStars.
		for (int i = 0; i < _scoreTexts.length; i++) {
			if (i < _levelCount) {
				s = ((ScoreRecord) v.elementAt(i)).stars;
				_scoreTexts[i] = Integer.toString(s);
				GameView.bonusStars += s;
				_scoresCount++;
			} else {
				_scoreTexts[i] = null;
			}
		}

		int buttonW = bannerSprite.getWidth();
		int cellW = bannerSprite.getWidth();
		int cellH = bannerSprite.getHeight();
		cursorRect = new Rect(buttonW, 0, GameView.screenWidth - (buttonW << 1), host.getHeight());
		headerRect = new Rect(0, 0, host.getWidth(), cellSprite.getHeight());
		footerRect = new Rect(0, host.getHeight() - cellSprite.getHeight(), host.getWidth(), cellSprite.getHeight());
		gridRect = new Rect(cellSprite.getWidth() / 2, headerRect.height, host.getWidth() - cellSprite.getWidth() / 2, host.getHeight() - headerRect.height - footerRect.height);
		_cellRects[0] = new Rect(GameView.screenWidth - (bannerSprite.getWidth() << 1), GameView.screenHeight - (bannerSprite.getHeight() << 1), bannerSprite.getWidth() << 1, bannerSprite.getHeight() << 1);
		_cellRects[1] = new Rect(headerRect.getCenterX() - cellW / 2, headerRect.getCenterY() - cellH / 2, cellW, cellH);
		_cellRects[2] = new Rect(footerRect.getCenterX() - cellW / 2, footerRect.getCenterY() - cellH / 2, cellW, cellH);
		_cellRects[3] = new Rect(0, headerRect.getCenterY() + cellH, host.getWidth(), host.getHeight() - headerRect.height - footerRect.height);
		cellSprite.getHeight();
		cellSprite.getWidth();

		int xRem;
		// Half the width left over after four columns becomes the margin on each side; a 178-pixel
		// width leaves 2, giving 1 pixel on each side.
		if (_w % 4 == 0) {
			xRem = 0;
		} else {
			xRem = (_w % 4) >> 1;
		}

		int bannerH = bannerSprite.getHeight();
		int footerH = cellSprite.getHeight();
		int gridH = _h - bannerH - footerH;
		int yRem;
		// The grid starts below the banner plus the rows' leftover height. For example, 220 high
		// with a 20-pixel banner and a 24-pixel footer gives gridH 176, remainder 1 and top 21.
		if (gridH % 5 == 0) {
			yRem = bannerH;
		} else {
			yRem = bannerH + (gridH % 5);
		}
		// Replaces the gridRect built above; only this one reaches the movers and paint2.
		gridRect = new Rect(xRem, yRem, _w - (xRem << 1), _h - bannerH - footerH);

		// spacing between the cells of the 4x5 grid
		_fontMarginX = (gridRect.width - (cellSprite.getWidth() << 2)) / 5;
		// The vertical gap is raised to at least one font line, and the stars are drawn in that
		// gap below each cell. With a 176-pixel grid and 32-pixel cells, the horizontal gap is
		// (176 - 128) / 5 = 9.
		_fontMarginY = (gridRect.height - (cellSprite.getHeight() * 5)) / 5;
		if (_fontMarginY < font.getHeight()) {
			_fontMarginY = font.getHeight() ;
		}

		keys[0] = 0;
		keys[1] = 1;
		keys[2] = 2;

		frames[0] = new Mover(host, gridRect, _w, _h);
		frames[1] = new Mover(host, footerRect, _w, _h);
		frames[2] = new Mover(host, _cellRects[0], _w, _h);
		frames[3] = new Mover(host, headerRect, _w, _h);

		// Starts all four movers; setPendingAction(-1) then sets the show phase. The first update
		// starts them again, and the transition ends once they are idle.
		frames[0].startMove(2);
		frames[1].startMove(3);
		frames[2].startMove(1);
		frames[3].startMove(2);
		setPendingAction(-1);
	}

	public final void unload() {
		ResourceManager.releaseImages(new int[] { 2 });
		ResourceManager.releaseSprites(new int[] { 0, 7, 9, 24 });
		ResourceManager.releaseMainFont();
		background = null;
		bannerSprite = null;
		font = null;
		iconFont = null;
	}

	public final void pause() {
		host.getManager().stopAll();
		_suspended = 1;
	}

	public final void resume() {
	}

	public final void checkMusic() {
		if (_suspended != 0) {
			return;
		}
		if (host.getManager().isEnabled() && !host.getManager().isPlaying(0)) {
			host.getManager().play(0, -1);
		}
	}

	public final void keyPressed(int key) {
		// Key codes 49, 51, 55 and 57 are the MIDP number keys 1, 3, 7 and 9; they only repaint.
		if (key != 49 && key != 51 && key != 57 && key != 55) {
			if (KeyInput.isLeftSoftKey(key)) {
				// Only open cells start; with 3 records, levelIndex 0 to 3 can be played.
				if (levelIndex <= _scoresCount) {
					LevelConfig.loadBonusLevel(levelIndex);
					levelSeed = LevelConfig.kind;
					setPendingAction(actionPlay);
				}
				if(_scoresCount==2&&levelIndex==0){
					LevelConfig.loadBonusLevel(levelIndex);
					levelSeed = LevelConfig.kind;
					setPendingAction(actionPlay);
				}
			} else if (KeyInput.isRightSoftKey(key)) {
				// The right soft key leaves for MenuScreen3 once the hide ends.
				setPendingAction(0);
			} else if (KeyInput.isMappedTo(5, key)) {
				if (levelIndex <= _scoresCount) {
					LevelConfig.loadBonusLevel(levelIndex);
					levelSeed = LevelConfig.kind;
					setPendingAction(actionPlay);
					if(_scoresCount==2&&levelIndex==0){
						LevelConfig.loadBonusLevel(levelIndex);
						levelSeed = LevelConfig.kind;
						setPendingAction(actionPlay);
					}
				}
			}else if(KeyInput.isMappedTo(3, key)){
				// Column moves change levelIndex by 1 and row moves by 4, within columns 0 to 3
				// and rows 0 to 4. The GameView copies follow, so the position is kept after
				// leaving the screen.
				if(columnIndex>0){
					columnIndex--;
					GameView.levelColumn--;
					levelIndex--;
				}
			}else if(KeyInput.isMappedTo(4, key)){
				if(columnIndex<3){
					columnIndex++;
					levelIndex++;
					GameView.levelColumn++;
				}
			}else if(KeyInput.isMappedTo(1, key)){
				if(rowIndex>0){
					rowIndex--;
					GameView.levelRow--;
					levelIndex-=4;
				}
			}else if(KeyInput.isMappedTo(2, key)){
				if(rowIndex<4){
					rowIndex++;
					GameView.levelRow++;
					levelIndex+=4;
				}
			}
		}
			
		host.repaint();
		System.out.println("selectedLevel " + levelIndex);
	}

	public final void paint2(Graphics g) {
		g.drawImage(background, 0, 0, 20);
		int count = 0;
		int stars = 0;
		for (int i = 0; i < 5; i++) {
			for (int k = 0; k < 4; k++) {
				// Both branches equal left + marginX + k * (cellWidth + marginX). There is no gap
				// above the first row, so dy = top + i * (cellHeight + marginY).
				int dx = gridRect.left + ((k == 0) ? k * cellSprite.getWidth() + _fontMarginX : k * cellSprite.getWidth() + (k + 1) * _fontMarginX);
				int dy = gridRect.top + (i * cellSprite.getHeight() + (i * _fontMarginY));
				cellSprite.setPosition(dx, dy);
				// The selection sprite is only positioned here. It is painted after the cell's
				// number and stars, so it lies on top.
				if (levelIndex == count) {
					selectionSprite.setPosition(cellSprite.getX(), cellSprite.getY());
				} else {
					cellSprite.setFrame(0);
				}
				cellSprite.paint(g);
				// cursorRect is reused as the current cell's rectangle, both for the number and
				// for the star row below it.
				itemRects[count] =cursorRect= (new Rect(cellSprite.getX(), cellSprite.getY(), cellSprite.getWidth(), cellSprite.getHeight()));
				// Numbers and stars are drawn for the same open cells that keyPressed lets start.
				if (count + 1 <= _scoresCount+1) {
					String text = " " + (count + 1) + " ";
					String rating = "";
					try {
						// A missing record counts as zero stars, and a rating outside 1 to 3 draws
						// no star.
						if (_scoreTexts[count] != null) {
							stars = Integer.parseInt(_scoreTexts[count]);
						} else {
							stars = 0;
						}
					} catch (Exception e) {
					}
					if(stars==1){
						rating=("*");
					}else
					if(stars==2){
						rating=("**");
					}else
					if(stars==3){
						rating=("***");
					}

					font.setText(text, cellSprite.getWidth());
					iconFont.setText(rating, cellSprite.getWidth()+(cellSprite.getWidth()>>2));
					Rect iconRect = new Rect(cellSprite.getX(), cursorRect.getBottom(), cellSprite.getWidth(), iconFont.getHeight());
					font.draw(g, cursorRect, 0, 3);
					// Font 0 has no '*' glyph: each star of the rating is the level select's star sprite.
					Sprite star = ResourceManager.sprites[9];
					star.setFrame(0);
					for (int s = 0; s < rating.length(); s++) {
						// Stars are centred under the cell: with 3 stars 8 pixels wide centred on
						// x 50, they start at 38, 46 and 54.
						star.setPosition(iconRect.getCenterX() + (2 * s - rating.length()) * star.getWidth() / 2, iconRect.top);
						star.paint(g);
					}
				}
				if (levelIndex == count) {
					selectionSprite.paint(g);
				}
				count++;
			}
		}

		// Frame 5 of the banner sprite is drawn one sprite width and height into the back corner,
		// in its lower-right quarter.
		this.bannerSprite.setFrame(5);
		bannerSprite.setPosition(this._cellRects[0].left + bannerSprite.getWidth(), this._cellRects[0].top + bannerSprite.getHeight());
		bannerSprite.paint(g);
	}

	public final void update(long elapsed) {
		// After a 10-update wait, each update checks GameView.resumed. When it is set, the flag is
		// cleared, looping track 0 restarts if it is not playing, and the wait starts again.
		if (GameView.menuState == 0) {
			if (_transitionDelay > 0) {
				_transitionDelay--;
			} else if (GameView.resumed == 1) {
				GameView.resumed = 0;
				if (!host.getManager().isPlaying(0)) {
					host.getManager().play(0, -1);
				}
				_transitionDelay = 10;
			}
		}
		// Starts or stops the four movers once after each phase change.
		if (_moved) {
			if (_phase == _showPhase) {
				frames[0].startMove(2);
				frames[1].startMove(3);
				frames[2].startMove(1);
				frames[3].startMove(2);
				_moved = false;
			} else if (_phase == _hidePhase) {
				frames[0].stopMove(2);
				frames[1].stopMove(3);
				frames[2].stopMove(1);
				frames[3].stopMove(2);
				_moved = false;
			} else if (_phase == 0) {
				_moved = false;
			}
		}
		boolean transition = false;
		// Every busy mover advances one step per update; the transition is over once all are idle.
		for (int i = 0; i < frames.length; i++) {
			if ((frames[i] != null) && (!frames[i].isIdle())) {
				frames[i].step();
				host.repaint();
				transition = true;
			}
		}
		if (!transition) {
			if (_phase == _hidePhase) {
				// The level screen is installed first. Then all sound stops, and track
				// SoundData.menuIndex loops if sound is enabled.
				if (_pendingAction == actionPlay) {
					Screen s = new LevelScreen(host, levelSeed, levelIndex, true);
					host.setScreen(s);
					host.getManager().stopAll();
					if(host.getManager().isEnabled()){
						host.getManager().play(SoundData.menuIndex,-1);
					}
				} else if (_pendingAction == 0) {
					host.setScreen(new MenuScreen3(host));

				}
				_moved = true;
				return;
			} else if (_phase == _showPhase) {
				_phase = 0;
			}
		}
	}

	/**
	 * -1 runs the show phase; any other action runs the hide phase that update completes.
	 */
	private void setPendingAction(int action) {
		_moved = true;
		_pendingAction = action;
		if (action == -1) {
			_phase = _showPhase;
		} else {
			_phase = _hidePhase;
		}
	}

	/**
	 * Index in _cellRects of the last press, or -1.
	 */
	private int pointerIndex = -1;

	public final void pointerPressed(int x, int y) {
		pointerIndex = GameView.hit(_cellRects, x, y);
	}

	public final void pointerReleased(int x, int y) {
		// Going back needs both the press and the release on the corner. A press in the grid band
		// instead takes the cell under the release point.
		if (pointerIndex == 0 && GameView.hit(_cellRects, x, y) == 0) {
			keyPressed(-7);
		} else if (pointerIndex == 3) {
			// A tap on a cell moves the cursor there and plays it when it is open.
			int cell = GameView.hit(itemRects, x, y);
			if (cell >= 0) {
				// Cell 14 gives column 2 and row 3, the inverse of the constructor's row-major
				// index; key code 53 is the MIDP 5 key.
				columnIndex = cell % 4;
				rowIndex = cell / 4;
				GameView.levelColumn = columnIndex;
				GameView.levelRow = rowIndex;
				levelIndex = cell;
				keyPressed(53);
			}
		}
		pointerIndex = -1;
	}
}
