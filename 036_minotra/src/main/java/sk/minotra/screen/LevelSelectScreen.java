/*
 * Shows a level-select grid of 16 cells per pack across five packs (80 levels), unlocking levels
 * by how many stored score records exist. load reads the score store into levelTexts and
 * scoredLevels, lays out the grid, arrow strips and back button, and creates four Movers for those
 * areas. setNextState records a pending action and state, and update turns that into startMove or
 * stopMove calls once, steps the Movers, and when they are idle in the leaving state opens a
 * LevelScreen or MenuScreen2. paint2 rebuilds cellAreas on every frame, and pointerReleased
 * hit-tests against them. The cursor position is mirrored in the static GameView.levelColumn,
 * levelRow, levelPack and selectedLevel fields.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameView;
import sk.minotra.LevelConfig;
import sk.minotra.Log;
import sk.minotra.Mover;
import sk.minotra.ResourceManager;
import sk.minotra.SoundData;
import sk.minotra.StoreRegistry;
import sk.minotra.text.TextBox;
import sk.minotra.score.ScoreRecord;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;

public final class LevelSelectScreen implements Screen {
	/**
	 * Pack indices that paint2 compares with packIndex to choose pageOffset; pack n starts at
	 * global level n * 16.
	 */
	private int packOne;
	private int packTwo;
	private int packThree;
	private int packFour;
	/**
	 * Values stored in pendingAction to say which screen update opens after the leaving animation.
	 */
	private int actionBack;
	private int actionPlay;
	/**
	 * LevelConfig.kind read after LevelConfig.loadLevel, passed on to the LevelScreen constructor.
	 */
	private int levelSeed;
    private GameView game;
    private Image background;
    private Sprite arrowSprite;
    private Sprite arrowTipSprite;
    private Sprite cellSprite;
    private Sprite cursorSprite;
    private Sprite lockSprite;
    private Sprite starSprite;
    private TextBox textFont;
    private Rect gridArea;
    private Rect currentCellArea;
    private Rect[] buttonAreas;
    private Rect[] cellAreas;
    private Rect topArea;
    private Rect bottomArea;
    private int[] cellOrder;
    private int columnIndex;
    private int rowIndex;
    private int levelCount;
    /**
     * Count of score records read by load; a level with global index up to this value is unlocked,
     * so with 5 records levels 0 to 5 are open.
     */
    private int scoredLevels;
    /**
     * pause sets this to 1, after which checkMusic stops restarting track 0.
     */
    private int exiting;
    private int packIndex;
    private int levelIndex;
    /**
     * First global level index of the shown pack, recomputed by paint2 from packIndex (16 per
     * pack).
     */
    private int pageOffset;
    private int screenWidth;
    private int screenHeight;
    private String[] levelTexts;
    private String[] levelScores;
    private int cellGapX;
    private int cellGapY;
    private Mover[] animators;
    /**
     * 0 when settled, STATE_IDLE while the entry animation runs, STATE_LEAVING while moving out
     * toward pendingAction.
     */
    private int state;
    private int STATE_IDLE;
    private int STATE_LEAVING;
    /**
     * -1 for no screen change, otherwise actionBack or actionPlay.
     */
    private int pendingAction;
    /**
     * Frames to wait while GameView.menuState is 0 before checking GameView.resumed again.
     */
    private int holdDelay;
    /**
     * One-shot flag set by setNextState; update consumes it by starting or stopping the Movers for
     * the new state.
     */
    private boolean transitionActive;
    
    public LevelSelectScreen(final GameView game) {
        this.buttonAreas = new Rect[4];
        this.cellAreas = new Rect[16];
        this.packOne = 1;
        this.packTwo = 2;
        this.packThree = 3;
        this.packFour = 4;
        this.actionBack = 5;
        this.actionPlay = 6;
        this.columnIndex = 0;
        this.rowIndex = 0;
        this.levelCount = 0;
        this.scoredLevels = 0;
        this.exiting = 0;
        this.packIndex = 0;
        this.levelIndex = 0;
        this.pageOffset = 0;
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.levelTexts = new String[80];
        this.levelScores = new String[80];
        this.cellGapX = 0;
        this.cellGapY = 0;
        this.state = 0;
        this.STATE_IDLE = 1;
        this.STATE_LEAVING = 2;
        this.pendingAction = -1;
        this.transitionActive = false;
        this.cellOrder = new int[4];
        this.animators = new Mover[4];
        this.holdDelay = 10;
        this.game = game;
        // Restores the cursor from GameView.selectedLevel. For 37: column 37 % 4 = 1, row 9 % 4 = 1,
        // pack 37 / 16 = 2.
        this.columnIndex = GameView.selectedLevel % 4;
        this.rowIndex = GameView.selectedLevel / 4 % 4;
        GameView.levelColumn = this.columnIndex;
        GameView.levelRow = this.rowIndex;
        this.packIndex = GameView.selectedLevel / 16;
        GameView.levelPack = this.packIndex;
        // levelIndex is the global level 0 to 79; columnIndex, rowIndex and packIndex are its
        // digits in base 4, 4 and 16.
        this.levelIndex = GameView.selectedLevel;
        // GameView.totalStars collects the total stars while load reads the scores.
        GameView.totalStars = 0;
        System.out.println("selectedPack: " + this.packIndex + ", selectdLevel: " + this.levelIndex + ", _iCounterX: " + this.columnIndex + ", _iCounterY: " + this.rowIndex);
        this.screenWidth = game.getWidth();
        this.screenHeight = game.getHeight();
    }
    
    public final void load() {
        Vector loadLevelScore = null;
        ResourceManager.loadImages(new int[] { 2 });
        ResourceManager.loadSprites(new int[] { 1, 0, 24, 7, 6, 9 });
        ResourceManager.loadFonts(new int[] { 0, 1 });
        this.background = ResourceManager.images[2];
        this.arrowSprite = ResourceManager.sprites[1];
        this.arrowTipSprite = ResourceManager.sprites[0];
        this.cellSprite = ResourceManager.sprites[24];
        this.cursorSprite = ResourceManager.sprites[7];
        this.lockSprite = ResourceManager.sprites[6];
        this.starSprite = ResourceManager.sprites[9];
        this.arrowTipSprite = ResourceManager.sprites[0];
        this.textFont = new TextBox(ResourceManager.fonts[1]);
        final TextBox textLight = new TextBox(ResourceManager.fonts[0]);
        this.textFont.setText("1", this.cellSprite.getWidth());
        for (int i = 0; i < 80; ++i) {
            this.levelTexts[i] = null;
            this.levelScores[i] = null;
        }
        // Store 0 is created when missing, so a fresh install reads an empty or null record list.
        StoreRegistry.openStore(0);
        if (!StoreRegistry.stores[0].exists()) {
            StoreRegistry.stores[0].create();
        }
        loadLevelScore = StoreRegistry.scoreSerializer.loadRecords(0);
        // With a null Vector levelCount stays 0, every levelTexts slot is null and only level 1 is
        // drawn unlocked.
        if (loadLevelScore != null) {
            this.levelCount = loadLevelScore.size();
        }
        // Record i holds the stars for level i; records past index 79 are never read, so
        // scoredLevels ends at most at 80.
        for (int i = 0; i < 80; ++i) {
            if (i < this.levelCount) {
                final ScoreRecord scoreRecord = (ScoreRecord)loadLevelScore.elementAt(i);
                this.levelTexts[i] = Integer.toString(scoreRecord.stars);
                GameView.totalStars += scoreRecord.stars;
                ++this.scoredLevels;
            }
            else {
                this.levelTexts[i] = null;
            }
        }
        final int width = this.arrowSprite.getWidth();
        // Arrow button size is the tip plus half the arrow: a 20-wide tip and a 40-wide arrow give
        // 40.
        final int horizontal = this.arrowTipSprite.getWidth() + (this.arrowSprite.getWidth() >> 1);
        final int vertical = this.arrowTipSprite.getHeight() + (this.arrowSprite.getHeight() >> 1);
        Rect buttonAreas = new Rect(width, 0, GameView.screenWidth - (width << 1), this.game.getHeight());
        if (GameView.screenHeight >= 480) {
            this.topArea = new Rect(0, this.arrowSprite.getHeight() >> 2, this.game.getWidth(), this.arrowSprite.getHeight() + (this.arrowSprite.getHeight() >> 1));
            this.bottomArea = new Rect(0, this.game.getHeight() - (this.arrowSprite.getHeight() + (this.arrowSprite.getHeight() >> 1)), this.game.getWidth(), this.arrowSprite.getHeight() + (this.arrowSprite.getHeight() >> 1));
        }
        else {
            this.topArea = new Rect(0, 0, this.game.getWidth(), this.arrowSprite.getHeight() + (this.arrowSprite.getHeight() >> 1));
            this.bottomArea = new Rect(0, this.game.getHeight() - (this.arrowSprite.getHeight() + (this.arrowSprite.getHeight() >> 1)) + (this.arrowSprite.getHeight() >> 1), this.game.getWidth(), this.arrowSprite.getHeight() + (this.arrowSprite.getHeight() >> 1));
        }
        // topArea and bottomArea end up as full-width strips one arrow height tall at the top and
        // bottom edges, which the arrow buttons, Movers and paint2 use.
        this.topArea = new Rect(0, 0, this.game.getWidth(), this.arrowSprite.getHeight());
        this.bottomArea = new Rect(0, this.game.getHeight() - this.arrowSprite.getHeight(), this.game.getWidth(), this.arrowSprite.getHeight());
        Rect buttonPrevious = new Rect(this.cellSprite.getWidth() / 2, this.topArea.height, this.game.getWidth() - this.cellSprite.getWidth() / 2, this.game.getHeight() - this.topArea.height - this.bottomArea.height);
        // Back button square, twice the arrow size, in the bottom-right corner: with a 240x320
        // screen and a 30x30 arrow it is (180, 260, 60, 60).
        this.buttonAreas[0] = new Rect(GameView.screenWidth - (this.arrowSprite.getWidth() << 1), GameView.screenHeight - (this.arrowSprite.getHeight() << 1), this.arrowSprite.getWidth() << 1, this.arrowSprite.getHeight() << 1);
        // The pack-up and pack-down buttons are centred on the top and bottom strips as they are
        // at load time.
        this.buttonAreas[1] = new Rect(this.topArea.getCenterX() - horizontal / 2, this.topArea.getCenterY() - vertical / 2, horizontal, vertical);
        this.buttonAreas[2] = new Rect(this.bottomArea.getCenterX() - horizontal / 2, this.bottomArea.getCenterY() - vertical / 2, horizontal, vertical);
        // The grid area spans the full width below the arrow height; because hit returns the first
        // match, presses in areas 0 to 2 win over it.
        this.buttonAreas[3] = new Rect(0, vertical, this.game.getWidth(), this.game.getHeight() - this.topArea.height - this.bottomArea.height);
        this.arrowSprite.getHeight();
        this.cellSprite.getWidth();
        // grid fills the space between the top and bottom arrows
        final int offsetX = (this.screenWidth % 4 == 0) ? 0 : (this.screenWidth % 4 >> 1);
        final int topHeight = this.arrowTipSprite.getHeight();
        final int bottomHeight = this.arrowTipSprite.getHeight();
        // The shift applies to the sum, giving 4 * (cell + star height); with height 320, 20-high
        // tips, 40-high cells and 10-high stars, gridY = 20 + (320 - 40 - 200) / 5 = 36.
        final int gridY = topHeight + (this.screenHeight - topHeight - bottomHeight - (this.cellSprite.getHeight() + this.starSprite.getHeight() << 2)) / 5;
        this.gridArea = new Rect(offsetX, gridY, this.screenWidth - (offsetX << 1), this.screenHeight - topHeight - bottomHeight);
        // Five equal gaps around four cells: a 240-wide grid with 40-wide cells gives (240 - 160)
        // / 5 = 16.
        this.cellGapX = (this.gridArea.width - (this.cellSprite.getWidth() << 2)) / 5;
        this.cellGapY = (this.gridArea.height - (this.cellSprite.getHeight() << 2)) / 5;
        // The row gap is raised to the font height so each row has at least one text line of space
        // below its cells.
        if (this.cellGapY < this.textFont.getFontHeight()) {
            this.cellGapY = this.textFont.getFontHeight();
        }
        this.cellOrder[0] = 0;
        this.cellOrder[1] = 1;
        this.cellOrder[2] = 2;
        // Each Mover receives the same Rect objects that paint2 and the hit-testing read.
        this.animators[0] = new Mover(this.game, this.gridArea, this.screenWidth, this.screenHeight);
        this.animators[1] = new Mover(this.game, this.bottomArea, this.screenWidth, this.screenHeight);
        this.animators[2] = new Mover(this.game, this.buttonAreas[0], this.screenWidth, this.screenHeight);
        this.animators[3] = new Mover(this.game, this.topArea, this.screenWidth, this.screenHeight);
        this.animators[0].startMove(2);
        this.animators[1].startMove(3);
        this.animators[2].startMove(1);
        this.animators[3].startMove(2);
        // Marks the entry state and sets transitionActive, so the first update repeats the
        // startMove calls.
        this.setNextState(-1);
        for (int i = 0; i < ResourceManager.sprites.length; ++i) {
            System.out.println(i + " : " + ResourceManager.sprites[i]);
        }
    }
    
    /**
     * Releases the same image, sprite and font ids that load requested; paint2 must not run again
     * until load has, since it uses these references.
     */
    public final void unload() {
        ResourceManager.releaseImages(new int[] { 2 });
        ResourceManager.releaseSprites(new int[] { 1, 0, 24, 7, 6, 9 });
        ResourceManager.releaseFonts(new int[] { 0, 1 });
        this.background = null;
        this.arrowSprite = null;
        this.arrowTipSprite = null;
        this.cellSprite = null;
        this.cursorSprite = null;
        this.lockSprite = null;
        this.starSprite = null;
        this.arrowTipSprite = null;
        this.textFont = null;
    }
    
    public final void pause() {
        this.game.getManager().stopAll();
        this.exiting = 1;
    }
    
    public final void checkMusic() {
        // Restarts track 0 only while the screen has not been paused and sound is enabled.
        if (this.exiting == 0 && this.game.getManager().isEnabled() && !this.game.getManager().isPlaying(0)) {
            this.game.getManager().play(0, -1);
        }
    }
    
    public final void update(final long time) {
        if (GameView.menuState == 0) {
            // While menuState is 0, resumed is checked once every 11 frames: 10 frames of
            // countdown, then one check that rearms the delay after handling a resume.
            if (this.holdDelay > 0) {
                --this.holdDelay;
            }
            else if (GameView.resumed == 1) {
                GameView.resumed = 0;
                if (!this.game.getManager().isPlaying(0)) {
                    this.game.getManager().play(0, -1);
                }
                this.holdDelay = 10;
            }
        }
        // Runs once per setNextState: the entry state starts the Movers, the leaving state stops
        // them, and state 0 just clears the flag.
        if (this.transitionActive) {
            if (this.state == this.STATE_IDLE) {
                this.animators[0].startMove(2);
                this.animators[1].startMove(3);
                this.animators[2].startMove(1);
                this.animators[3].startMove(2);
                this.transitionActive = false;
            }
            else if (this.state == this.STATE_LEAVING) {
                this.animators[0].stopMove(2);
                this.animators[1].stopMove(3);
                this.animators[2].stopMove(1);
                this.animators[3].stopMove(2);
                this.transitionActive = false;
            }
            else if (this.state == 0) {
                this.transitionActive = false;
            }
        }
        boolean animating = false;
        for (int i = 0; i < this.animators.length; ++i) {
            if (this.animators[i] != null && !this.animators[i].isIdle()) {
                this.animators[i].step();
                this.game.repaint();
                animating = true;
            }
        }
        // Screen changes and the end of the entry state wait until every Mover is null or idle.
        if (!animating) {
            if (this.state == this.STATE_LEAVING) {
                final int pendingAction = this.pendingAction;
                if (pendingAction == this.actionPlay) {
                    System.out.println("$startNextScreen : level : " + this.levelIndex);
                    GameView.selectedLevel = this.levelIndex;
                    // The level chosen in keyPressed is opened with the levelSeed stored there;
                    // the music is then switched to SoundData.menuIndex.
                    final LevelScreen levelScreen = new LevelScreen(this.game, this.levelSeed, this.levelIndex, false);
                    this.game.setScreen(levelScreen);
                    this.game.getManager().stopAll();
                    if (this.game.getManager().isEnabled()) {
                        this.game.getManager().play(SoundData.menuIndex, -1);
                    }
                }
                else if (pendingAction == this.actionBack) {
                    this.game.setScreen(new MenuScreen2(this.game, 0));
                }
                this.transitionActive = true;
            }
            else if (this.state == this.STATE_IDLE) {
                // The entry animation is over, so the state drops to settled.
                this.state = 0;
            }
        }
    }
    
    private void setNextState(final int nextScreen) {
        this.transitionActive = true;
        // Calling this again while an animation is running replaces the pending action.
        if ((this.pendingAction = nextScreen) == -1) {
            this.state = this.STATE_IDLE;
        }
        else {
            this.state = this.STATE_LEAVING;
        }
    }
    
    public final void paint2(final Graphics g) {
        g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.arrowTipSprite.setFrame(Log.stateWin);
        this.arrowSprite.setFrame(0);
        // The up arrow is hidden on the first pack and the down arrow on the last; the up tip uses
        // transform 3, Sprite.TRANS_ROT180, of the same frame as the down tip.
        if (this.packIndex != 0) {
            this.arrowSprite.setPosition(this.topArea.getCenterX() - (this.arrowSprite.getWidth() >> 1), this.topArea.getCenterY() - (this.arrowSprite.getHeight() >> 1));
            this.arrowSprite.paint(g);
            this.arrowTipSprite.setTransform(3);
            this.arrowTipSprite.setPosition(this.topArea.getCenterX() - (this.arrowTipSprite.getWidth() >> 1), this.topArea.getCenterY() - (this.arrowTipSprite.getHeight() >> 1));
            this.arrowTipSprite.paint(g);
        }
        if (this.packIndex != 4) {
            this.arrowSprite.setPosition(this.bottomArea.getCenterX() - (this.arrowSprite.getWidth() >> 1), this.bottomArea.getCenterY() - (this.arrowSprite.getHeight() >> 1));
            this.arrowSprite.paint(g);
            this.arrowTipSprite.setTransform(0);
            this.arrowTipSprite.setPosition(this.bottomArea.getCenterX() - (this.arrowTipSprite.getWidth() >> 1), this.bottomArea.getCenterY() - (this.arrowTipSprite.getHeight() >> 1));
            this.arrowTipSprite.paint(g);
        }
        // Pack counter text such as "3/5", nudged vertically by one eighth of the font height: a
        // 24-high font gives -3 below 480 pixels, 0 up to 639, and +3 from 640.
        final int margin = ResourceManager.fonts[0].getHeight() >> 3;
        int titleY = -margin;
        if (GameView.screenHeight >= 640) {
            titleY = margin;
        }
        else if (GameView.screenHeight >= 480) {
            titleY = 0;
        }
        ResourceManager.fonts[0].drawChars(g, (this.packIndex + 1 + "/5").toCharArray(), margin, titleY, Graphics.TOP | Graphics.LEFT);
        int cellIndex = 0;
        if (this.packIndex == 0) {
            this.pageOffset = 0;
        }
        else if (this.packIndex == this.packOne) {
            this.pageOffset = 16;
        }
        else if (this.packIndex == this.packTwo) {
            this.pageOffset = 32;
        }
        else if (this.packIndex == this.packThree) {
            this.pageOffset = 48;
        }
        else if (this.packIndex == this.packFour) {
            this.pageOffset = 64;
        }
        // i is the row and j the column, so cellIndex counts row-major from 0 to 15 within the
        // page.
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                int stars = 0;
                // The first column is one gap in from the left, and column j adds j cell widths
                // plus j + 1 gaps: with 40-wide cells and 16-pixel gaps the columns start at 16,
                // 72, 128 and 184.
                int cellX = this.gridArea.left + (j * this.cellSprite.getWidth() + ((j == 0) ? this.cellGapX : ((j + 1) * this.cellGapX)));
                int cellY = this.gridArea.top + (i * this.cellSprite.getHeight() + i * this.cellGapY);
                this.cellSprite.setFrame(0);
                this.cellSprite.setPosition(cellX, cellY);
                this.cellSprite.paint(g);
                // The cell rectangles are rebuilt every frame, so pointer hit-testing follows the
                // grid wherever it was last drawn.
                this.cellAreas[cellIndex] = (this.currentCellArea = new Rect(this.cellSprite.getX(), this.cellSprite.getY(), this.cellSprite.getWidth(), this.cellSprite.getHeight()));
                String value;
                // levels up to one past the last completed are unlocked
                if (cellIndex + this.pageOffset + 1 <= this.scoredLevels + 1) {
                    value = "" + (cellIndex + this.pageOffset + 1);
                    try {
                        // Stars are read only for completed levels, those below scoredLevels + 1;
                        // an unparsable entry is ignored and leaves 0 stars.
                        if (cellIndex + this.pageOffset + 1 < this.scoredLevels + 1 && this.levelTexts[cellIndex + this.pageOffset] != null) {
                            stars = Integer.parseInt(this.levelTexts[cellIndex + this.pageOffset]);
                        }
                    }
                    catch (Exception noScore) {}
                    this.textFont.setText(value, this.cellSprite.getWidth());
                    this.textFont.draw(g, this.currentCellArea, 0, 3);
                }
                else {
                    this.lockSprite.setFrame(0);
                    this.lockSprite.setPosition(cellX, cellY);
                    this.lockSprite.paint(g);
                }
                // Three stars under the cell, the middle one lowered and the outer ones raised by
                // an eighth of the star height; frame 0 marks an earned star, so 2 stars draw
                // frames 0, 0 and 1.
                cellX = this.cellAreas[cellIndex].getCenterX() - (this.starSprite.getWidth() >> 1);
                cellY = this.cellSprite.getY() + this.cellSprite.getHeight();
                this.starSprite.setFrame((stars > 0) ? 0 : 1);
                this.starSprite.setPosition(cellX - this.starSprite.getWidth(), cellY - (this.starSprite.getHeight() >> 3));
                this.starSprite.paint(g);
                this.starSprite.setFrame((stars > 1) ? 0 : 1);
                this.starSprite.setPosition(cellX, cellY + (this.starSprite.getHeight() >> 3));
                this.starSprite.paint(g);
                this.starSprite.setFrame((stars > 2) ? 0 : 1);
                this.starSprite.setPosition(cellX + this.starSprite.getWidth(), cellY - (this.starSprite.getHeight() >> 3));
                this.starSprite.paint(g);
                // The cursor appears only when the selected global level is on this page.
                if (this.levelIndex == cellIndex + this.pageOffset) {
                    this.cursorSprite.setPosition(this.cellSprite.getX() + ((this.cellSprite.getWidth() >> 1) - (this.cursorSprite.getWidth() >> 1)), this.cellSprite.getY() + ((this.cellSprite.getHeight() >> 1) - (this.cursorSprite.getHeight() >> 1)));
                    this.cursorSprite.paint(g);
                }
                ++cellIndex;
            }
        }
        // Back button: the arrow sprite inside buttonAreas[0] with its tip rotated by transform 5,
        // Sprite.TRANS_ROT90.
        this.arrowTipSprite.setFrame(Log.stateHelp);
        this.arrowTipSprite.setTransform(5);
        this.arrowSprite.setPosition(this.buttonAreas[0].left + this.arrowSprite.getWidth(), this.buttonAreas[0].top + this.arrowSprite.getHeight() - (this.arrowSprite.getHeight() >> 2));
        this.arrowTipSprite.setPosition(this.arrowSprite.getX() + ((this.arrowSprite.getWidth() >> 1) - (this.arrowTipSprite.getWidth() >> 1)), this.arrowSprite.getY() + ((this.arrowSprite.getHeight() >> 1) - (this.arrowTipSprite.getHeight() >> 1)));
        this.arrowSprite.paint(g);
        this.arrowTipSprite.paint(g);
    }
    
    public final void resume() {
    }
    
    /**
     * None of the keys check state, so input is accepted while the Movers are still running.
     */
    public final void keyPressed(final int keyCode) {
        // the diagonal number keys are ignored
        if (keyCode != Canvas.KEY_NUM1 && keyCode != Canvas.KEY_NUM3 && keyCode != Canvas.KEY_NUM9 && keyCode != Canvas.KEY_NUM7) {
            if (KeyInput.isRightSoftKey(keyCode)) {
                this.setNextState(this.actionBack);
            }
            else if (KeyInput.isMappedTo(5, keyCode)) {
                // Same unlock rule as paint2: level index n is playable when n <= scoredLevels.
                if (this.levelIndex <= this.scoredLevels) {
                    GameView.levelColumn = this.columnIndex;
                    GameView.levelRow = this.rowIndex;
                    LevelConfig.loadLevel(this.levelIndex);
                    this.levelSeed = LevelConfig.kind;
                    GameView.selectedLevel = this.levelIndex;
                    this.setNextState(this.actionPlay);
                }
            }
            else if (KeyInput.isMappedTo(3, keyCode)) {
                System.out.println("_iCounterX: " + this.columnIndex);
                if (this.columnIndex > 0) {
                    --this.columnIndex;
                    // The GameView copies are moved by increments rather than assignments, so they
                    // stay in step only because the constructor set them equal.
                    --GameView.levelColumn;
                    --this.levelIndex;
                }
            }
            else if (KeyInput.isMappedTo(4, keyCode)) {
                if (this.columnIndex < 3) {
                    ++this.columnIndex;
                    ++GameView.levelColumn;
                    ++this.levelIndex;
                }
            }
            else if (KeyInput.isMappedTo(1, keyCode)) {
                if (this.rowIndex > 0) {
                    --this.rowIndex;
                    --GameView.levelRow;
                    this.levelIndex -= 4;
                }
                else if (this.packIndex > 0) {
                    this.rowIndex = 3;
                    GameView.levelRow = this.rowIndex;
                    --this.packIndex;
                    --GameView.levelPack;
                    this.levelIndex -= 4;
                }
            }
            else if (KeyInput.isMappedTo(2, keyCode)) {
                if (this.rowIndex < 3) {
                    ++this.rowIndex;
                    ++GameView.levelRow;
                    this.levelIndex += 4;
                }
                else if (this.packIndex < 4) {
                    this.rowIndex = 0;
                    GameView.levelRow = this.rowIndex;
                    ++this.packIndex;
                    ++GameView.levelPack;
                    this.levelIndex += 4;
                }
            }
        }
        System.out.println("selectdLevel: " + this.levelIndex);
        this.game.repaint();
    }

    private int pointerIndex = -1;

    public final void pointerPressed(int x, int y) {
        // The first area holding the point wins: 0 back, 1 and 2 the pack arrows, 3 the grid.
        this.pointerIndex = GameView.hit(this.buttonAreas, x, y);
    }

    public final void pointerReleased(int x, int y) {
        // A release counts only if it lands in the same area as the press; otherwise the press is
        // dropped.
        if (this.pointerIndex == -1 || GameView.hit(this.buttonAreas, x, y) != this.pointerIndex) {
            this.pointerIndex = -1;
            return;
        }
        switch (this.pointerIndex) {
        case 0:
            // The back area sends key code -7 through keyPressed, so the key handling decides what
            // happens.
            this.keyPressed(-7);
            break;
        case 1:
        case 2:
            // A pack jump puts the cursor on the first level of the new pack.
            if (this.pointerIndex == 1 ? this.packIndex > 0 : this.packIndex < 4) {
                this.packIndex += this.pointerIndex == 1 ? -1 : 1;
                GameView.levelPack = this.packIndex;
                this.columnIndex = 0;
                this.rowIndex = 0;
                GameView.levelColumn = 0;
                GameView.levelRow = 0;
                // packIndex << 4 is the pack's first level: pack 2 gives 32.
                this.levelIndex = this.packIndex << 4;
            }
            this.game.repaint();
            break;
        default:
            // Hit-testing uses the cell rectangles stored by the last paint; only unlocked cells
            // react, and the page-local index is mapped to a global level with packIndex * 16.
            for (int index = 0; index < this.cellAreas.length; index++) {
                if (this.cellAreas[index] != null && this.cellAreas[index].contains(x, y) && index + (this.packIndex << 4) <= this.scoredLevels) {
                    // The column and row set here are copied to GameView by the confirm branch of
                    // keyPressed, which runs with key code 53, Canvas.KEY_NUM5.
                    this.columnIndex = index % 4;
                    this.rowIndex = index / 4;
                    this.levelIndex = index + (this.packIndex << 4);
                    this.keyPressed(53);
                }
            }
            break;
        }
        this.pointerIndex = -1;
    }
}
