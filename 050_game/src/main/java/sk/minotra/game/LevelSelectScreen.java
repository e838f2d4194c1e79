/*
 * Shows a level picker of 80 levels in five pages of 16, laid out as a 4×4 grid. It reads
 * per-level scores from store slot 0, draws a star row under each tile and lets the player move a
 * cursor by keys or pointer. The constructor derives the cursor from GameCanvas.selectedIndex.
 * load must run before paint2, because it fetches the sprites and computes the layout that
 * painting and hit-testing use. paint2 records the tile rectangles that pointerHeld hit-tests.
 * Choices only queue a target through beginTransition; update later swaps in LevelScreen or
 * MenuScreen. Cursor row, column and page are mirrored into GameCanvas statics so they survive the
 * screen being rebuilt.
 */
package sk.minotra.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Button;
import sk.minotra.GameCanvas;
import sk.minotra.GameCommands;
import sk.minotra.GameScreen;
import sk.minotra.GameSettings;
import sk.minotra.Resources;
import sk.minotra.c.TextBlock;
import sk.minotra.d.Input;
import sk.minotra.d.Rect;

public final class LevelSelectScreen
implements Scene
{
    private GameCanvas canvas;
    /**
     * Hit rectangles for the pointer, indexed the same way as pressedButton: 0 is the back corner,
     * 1 the top bar arrow, 2 the bottom bar arrow and 3 the grid.
     */
    private Rect[] buttonAreas = new Rect[4];
    /**
     * Screen rectangle of each of the 16 tiles on the current page, rewritten on every paint2 and
     * read by pointerHeld, so the grid cannot be tapped before the first paint.
     */
    private Rect[] levelCells = new Rect[16];
    private Rect lastCell;
    private Rect selectorArea;
    /**
     * Page numbers that paint2 compares with packIndex to choose pageOffset; page 0 needs no
     * constant.
     */
    private int pack1 = 1;
    private int pack2 = 2;
    private int pack3 = 3;
    private int pack4 = 4;
    /**
     * Target codes passed to beginTransition and startNextScreen; -1 means no target.
     */
    private int menuScreen = 5;
    private int levelScreen = 6;
    /**
     * Index into buttonAreas of the last pointer press, or -1 once pointerHeld has acted on it;
     * starts at 0, not -1.
     */
    private int pressedButton;
    /**
     * GameSettings.levelIndex captured right after GameSettings.loadLevel, handed to the
     * LevelScreen constructor.
     */
    private int loadedLevel;
    private Rect topArea;
    private Rect bottomArea;
    private int columnIndex = 0;
    private int rowIndex = 0;
    private int levelCount = 0;
    /**
     * Number of stored level entries; levels with index up to and including this count are
     * playable, so one level beyond the last completed one is open.
     */
    private int completedCount = 0;
    private int packIndex = 0;
    private int selectedLevel = 0;
    /**
     * Global index of the first level on the visible page, packIndex * 16, set in paint2.
     */
    private int pageOffset = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * 80 slots, five pages of 16; a slot holds a score as decimal text or null when the level has
     * no stored entry.
     */
    private String[] levelScores = new String[80];
    private String[] levelNames = new String[80];
    private int cellGapX = 0;
    private int cellGapY = 0;
    /**
     * 0 means idle, stateAnimating (1) means a transition just finished or started, and
     * statePending (2) means a screen switch is queued in pendingTarget.
     */
    private int transitionState = 0;
    private int stateAnimating = 1;
    private int statePending = 2;
    private int pendingTarget = -1;
    private boolean transitioning = false;
    private Image background;
    private Sprite arrowSprite;
    private Sprite navSprite;
    private Sprite levelTileSprite;
    private Sprite levelSelectorSprite;
    private Sprite selectionSprite;
    private Sprite starSprite;
    private TextBlock numberText;
    private TextBlock scoreText;
    private int[] buttonOrder = new int[4];
    private Button[] buttons = new Button[4];
    /**
     * Countdown of update calls to wait before acting on GameCanvas.pendingSwitch again.
     */
    private int idleTicks = 10;

    public LevelSelectScreen(GameCanvas gameCanvas)
    {
        this.canvas = gameCanvas;
        // Splits the global level index into grid coordinates, e.g. selectedIndex 37 gives column
        // 1, row 9 % 4 = 1 and page 37 / 16 = 2.
        this.columnIndex = GameCanvas.selectedIndex % 4;
        this.rowIndex = GameCanvas.selectedIndex / 4 % 4;
        GameCanvas.columnIndex = this.columnIndex;
        GameCanvas.rowIndex = this.rowIndex;
        this.packIndex = GameCanvas.selectedIndex / 16;
        GameCanvas.packIndex = this.packIndex;
        this.selectedLevel = GameCanvas.selectedIndex;
        // The total is rebuilt from scratch by load, which adds every stored score.
        GameCanvas.totalScore = 0;
        System.out.println(new StringBuffer().append("selectedPack: ").append(this.packIndex).append(", selectdLevel: ").append(this.selectedLevel).append(", _iCounterX: ").append(this.columnIndex).append(", _iCounterY: ").append(this.rowIndex).toString());
        this.screenWidth = this.canvas.getWidth();
        this.screenHeight = this.canvas.getHeight();
    }

    /**
     * Loads this screen's assets, reads saved progress and computes every layout rectangle; paint2
     * and the pointer methods dereference what this sets, so it must run first. release unloads
     * the same resource ids.
     */
    public final void load()
    {
        Resources.loadImages(new int[]{2});
        Resources.loadSprites(new int[]{1, 0, 24, 7, 6, 9});
        Resources.loadFonts(new int[]{0, 2});
        this.background = Resources.images[2];
        this.arrowSprite = Resources.sprites[1];
        this.navSprite = Resources.sprites[0];
        this.levelTileSprite = Resources.sprites[24];
        this.levelSelectorSprite = Resources.sprites[7];
        this.selectionSprite = Resources.sprites[6];
        this.starSprite = Resources.sprites[9];
        this.navSprite = Resources.sprites[0];
        this.numberText = new TextBlock(Resources.fonts[0]);
        this.scoreText = new TextBlock(Resources.fonts[0]);
        // Gives numberText a line of text before its height is read for the minimum vertical gap
        // further down.
        this.numberText.setText("1", this.levelTileSprite.getWidth());
        for(int i = 0; i < 80; i++)
        {
            this.levelScores[i] = null;
            this.levelNames[i] = null;
        }

        // Progress comes from store slot 0, which is opened here if needed before its entries are
        // read.
        GameScreen.loadSlot(0);
        if(!GameScreen.slots[0].isOpen())
        {
            GameScreen.slots[0].open();
        }
        Vector vector;
        // When no entries come back, levelCount stays 0, the loop below stores only nulls and
        // completedCount stays 0, leaving just the first level playable.
        if((vector = GameScreen.levelStore.loadEntries(0)) != null)
        {
            this.levelCount = vector.size();
        }
        // Counts entries in list order, so entry i is taken to be level i; any entries past 80 are
        // ignored.
        for(int i = 0; i < 80; i++)
        {
            if(i < this.levelCount)
            {
                sk.minotra.f.LevelEntry levelEntry = (sk.minotra.f.LevelEntry) vector.elementAt(i);
                this.levelScores[i] = Integer.toString(levelEntry.score);
                GameCanvas.totalScore += levelEntry.score;
                this.completedCount++;
            }
            else
            {
                this.levelScores[i] = null;
            }
        }

        int arrowWidth = this.arrowSprite.getWidth();
        int navButtonWidth = this.navSprite.getWidth() + (this.arrowSprite.getWidth() >> 1);
        int navButtonHeight = this.navSprite.getHeight() + (this.arrowSprite.getHeight() >> 1);
        int barHeight = this.arrowSprite.getHeight() + (this.arrowSprite.getHeight() >> 1);
        new Rect(arrowWidth, 0, GameCanvas.canvasWidth - (arrowWidth << 1), this.canvas.getHeight());
        // Tall screens (480 pixels or more) move the top bar down by a quarter of the arrow
        // height, while short screens push the bottom bar half an arrow height lower.
        if(GameCanvas.canvasHeight >= 480)
        {
            this.topArea = new Rect(0, this.arrowSprite.getHeight() >> 2, this.canvas.getWidth(), barHeight);
            this.bottomArea = new Rect(0, this.canvas.getHeight() - barHeight, this.canvas.getWidth(), barHeight);
        }
        else
        {
            this.topArea = new Rect(0, 0, this.canvas.getWidth(), barHeight);
            this.bottomArea = new Rect(0, this.canvas.getHeight() - barHeight + (this.arrowSprite.getHeight() >> 1), this.canvas.getWidth(), barHeight);
        }
        new Rect(this.levelTileSprite.getWidth() / 2, this.topArea.height, this.canvas.getWidth() - this.levelTileSprite.getWidth() / 2, this.canvas.getHeight() - this.topArea.height - this.bottomArea.height);
        // Back corner: a square twice the arrow size anchored at the bottom-right of the canvas.
        this.buttonAreas[0] = new Rect(GameCanvas.canvasWidth - (this.arrowSprite.getWidth() << 1), GameCanvas.canvasHeight - (this.arrowSprite.getHeight() << 1), this.arrowSprite.getWidth() << 1, this.arrowSprite.getHeight() << 1);
        // The previous-page and next-page hit boxes are a nav sprite plus half an arrow in each
        // dimension, centred on the top and bottom bars.
        this.buttonAreas[1] = new Rect(this.topArea.centerX() - navButtonWidth / 2, this.topArea.centerY() - navButtonHeight / 2, navButtonWidth, navButtonHeight);
        this.buttonAreas[2] = new Rect(this.bottomArea.centerX() - navButtonWidth / 2, this.bottomArea.centerY() - navButtonHeight / 2, navButtonWidth, navButtonHeight);
        this.buttonAreas[3] = new Rect(0, navButtonHeight, this.canvas.getWidth(), this.canvas.getHeight() - this.topArea.height - this.bottomArea.height);
        this.arrowSprite.getHeight();
        this.levelTileSprite.getWidth();

        // Splits width that four columns cannot share evenly across both sides, e.g. width 242
        // leaves 242 % 4 = 2, giving a margin of 1.
        int marginX = this.screenWidth % 4 == 0 ? 0 : (this.screenWidth % 4) >> 1;
        int topNavHeight = this.navSprite.getHeight();
        int bottomNavHeight = this.navSprite.getHeight();

        // Height left after the two nav bars and four rows of tile plus star strip is cut into
        // five gaps; the grid starts one gap below the top bar.
        int gridTop = (this.screenHeight - topNavHeight - bottomNavHeight - ((this.levelTileSprite.getHeight() + this.starSprite.getHeight()) << 2)) / 5 + topNavHeight;
        this.selectorArea = new Rect(marginX, gridTop, this.screenWidth - (marginX << 1), this.screenHeight - topNavHeight - bottomNavHeight);

        // Four tiles across with five equal gaps, e.g. width 240 with 40-pixel tiles gives (240 -
        // 160) / 5 = 16.
        this.cellGapX = (this.selectorArea.width - (this.levelTileSprite.getWidth() << 2)) / 5;
        this.cellGapY = (this.selectorArea.height - (this.levelTileSprite.getHeight() << 2)) / 5;
        // The vertical gap is never smaller than one text line.
        if(this.cellGapY < this.numberText.getHeight())
        {
            this.cellGapY = this.numberText.getHeight();
        }

        this.buttonOrder[0] = 0;
        this.buttonOrder[1] = 1;
        this.buttonOrder[2] = 2;
        // Button 0 covers the grid, 1 the bottom bar, 2 the back corner and 3 the top bar. update
        // re-applies these same modes after a transition.
        this.buttons[0] = new Button(this.canvas, this.selectorArea);
        this.buttons[1] = new Button(this.canvas, this.bottomArea);
        this.buttons[2] = new Button(this.canvas, this.buttonAreas[0]);
        this.buttons[3] = new Button(this.canvas, this.topArea);
        this.buttons[0].setMode(2);
        this.buttons[1].setMode(3);
        this.buttons[2].setMode(1);
        this.buttons[3].setMode(2);
        // Target -1 sets the animating state with no screen switch, so the first update only
        // restores the button modes and returns to idle.
        beginTransition(-1);
        for(int i = 0; i < Resources.sprites.length; i++)
        {
            System.out.println(new StringBuffer().append(i).append(" : ").append(Resources.sprites[i]).toString());
        }
    }

    /**
     * Unloads exactly the ids load requested and drops the references, so paint2 must not run
     * again until load is called.
     */
    public final void release()
    {
        Resources.unloadImages(new int[]{2});
        Resources.unloadSprites(new int[]{1, 0, 24, 7, 6, 9});
        Resources.unloadFonts(new int[]{0, 2});
        this.background = null;
        this.arrowSprite = null;
        this.navSprite = null;
        this.levelTileSprite = null;
        this.levelSelectorSprite = null;
        this.selectionSprite = null;
        this.starSprite = null;
        this.navSprite = null;
        this.numberText = null;
        this.scoreText = null;
    }

    public final void onLeftSoftKey()
    {
        this.canvas.getGameScreen().reset();
    }

    public final void onRightSoftKey()
    {
        this.canvas.getGameScreen().pointerPressed(0, -1);
    }

    /**
     * Called every tick. It first handles a pending game-screen request, then steps the transition
     * state machine, then advances button animations. A switch queued by beginTransition(target)
     * fires on the next call: the transitioning block zeroes the button states, then the pending
     * branch moves to the animating state and calls startNextScreen.
     */
    public final void update(long time)
    {
        boolean flag;
        if(GameCanvas.inputLocked == 0)
        {
            // While input is unlocked, a pending switch is acted on only once idleTicks has
            // counted down to 0. Acting on it resets the wait to 10 calls.
            if(this.idleTicks > 0)
            {
                this.idleTicks--;
            }
            else if(GameCanvas.pendingSwitch == 1)
            {
                GameCanvas.pendingSwitch = 0;
                // Sends the same command as onRightSoftKey, but only when the game screen has
                // nothing loaded in slot 0.
                if(!this.canvas.getGameScreen().isLoaded(0))
                {
                    this.canvas.getGameScreen().pointerPressed(0, -1);
                }
                this.idleTicks = 10;
            }
        }
        // Each branch here clears transitioning. The block below may set it again in the same
        // call.
        if(this.transitioning)
        {
            if(this.transitionState == this.stateAnimating)
            {
                this.buttons[0].setMode(2);
                this.buttons[1].setMode(3);
                this.buttons[2].setMode(1);
                this.buttons[3].setMode(2);
                this.transitioning = false;
            }
            else if(this.transitionState == this.statePending)
            {
                this.buttons[0].setState(0);
                this.buttons[1].setState(0);
                this.buttons[2].setState(0);
                this.buttons[3].setState(0);
                this.transitioning = false;
            }
            else if(this.transitionState == 0)
            {
                this.transitioning = false;
            }
        }
        // This check runs after the block above has already reset the buttons, so the screen
        // switch happens with buttons in state 0.
        if(this.transitionState == this.statePending)
        {
            this.transitionState = this.stateAnimating;
            this.transitioning = true;
            this.startNextScreen(this.pendingTarget);
            this.canvas.repaint();
        }
        else if(this.transitionState == this.stateAnimating)
        {
            this.transitionState = 0;
            this.canvas.repaint();
        }
        flag = false;
        // Any unfinished button is stepped and triggers a repaint. flag records whether any
        // animation is still running.
        for(int i = 0; i < this.buttons.length; i++)
        {
            if(!(this.buttons[i] == null || this.buttons[i].isFinished()))
            {
                this.buttons[i].advance();
                this.canvas.repaint();
                flag = true;
            }
        }
        // With all button animations finished, an animating state falls back to idle.
        if(!flag)
        {
            if(this.transitionState == this.statePending)
            {
                this.startNextScreen(this.pendingTarget);
                this.transitioning = true;
                return;
            }
            if(this.transitionState == this.stateAnimating)
            {
                this.transitionState = 0;
            }
        }
    }

    /**
     * Queues a screen change. Target -1 goes straight to the animating state, and any other target
     * waits in the pending state until update calls startNextScreen.
     */
    private void beginTransition(int target)
    {
        this.transitioning = true;
        this.pendingTarget = target;
        if(target == -1)
        {
            this.transitionState = this.stateAnimating;
            return;
        }
        this.transitionState = this.statePending;
    }

    /**
     * Builds and shows the next screen for a target code; any code other than levelScreen and
     * menuScreen, including -1, does nothing.
     */
    private void startNextScreen(int target)
    {
        if(target == this.levelScreen)
        {
            System.out.println(new StringBuffer().append("$startNextScreen : level : ").append(this.selectedLevel).toString());
            // Stores the chosen level globally so a later LevelSelectScreen constructor reopens
            // with the cursor on it.
            GameCanvas.selectedIndex = this.selectedLevel;
            LevelScreen levelScreen = new LevelScreen(this.canvas, this.loadedLevel, this.selectedLevel, false);
            this.canvas.showScreen(levelScreen);
            this.canvas.getGameScreen().reset();
            // The start-level command is sent only when the game screen reports itself active
            // after its reset.
            if(this.canvas.getGameScreen().isActive())
            {
                this.canvas.getGameScreen().pointerPressed(GameCommands.startLevel, -1);
            }
            return;
        }
        if(target == this.menuScreen)
        {
            this.canvas.showScreen(new MenuScreen(this.canvas));
        }
    }

    /**
     * Draws the background, the page arrows, the page label, the 16 tiles with numbers and stars,
     * and the back button. It also rewrites levelCells, which pointer hit-testing depends on.
     */
    public final void paint2(Graphics graphics)
    {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage(this.background, 0, 0, 20);
        this.navSprite.setFrame(13);
        // The up arrow (transform 3, Sprite.TRANS_ROT180) is hidden on the first page and the down
        // arrow on the last page (index 4).
        if(this.packIndex != 0)
        {
            this.navSprite.setTransform(3);
            this.navSprite.setPosition((this.topArea.centerX() - (this.arrowSprite.getWidth() >> 1)), (this.topArea.centerY() - (this.arrowSprite.getHeight() >> 1)));
            this.navSprite.paint(graphics);
        }
        if(this.packIndex != 4)
        {
            this.navSprite.setTransform(0);
            this.navSprite.setPosition((this.bottomArea.centerX() - (this.arrowSprite.getWidth() >> 1)), (this.bottomArea.centerY() - (this.arrowSprite.getHeight() >> 1)));
            this.navSprite.paint(graphics);
        }
        int fontHeight = Resources.fonts[2].getHeight();
        // The label's vertical offset grows with screen height: -fontHeight/8 below 480, 0 from
        // 480, and +fontHeight/8 from 640.
        int labelY = -(fontHeight >> 3);
        if(GameCanvas.canvasHeight >= 640)
        {
            labelY = fontHeight >> 3;
        }
        else if(GameCanvas.canvasHeight >= 480)
        {
            labelY = 0;
        }
        // Page label such as "3/5", anchored with 24 (Graphics.TOP | Graphics.RIGHT) just inside
        // the right edge.
        Resources.fonts[2].drawText(graphics, new StringBuffer().append(this.packIndex + 1).append("/5").toString().toCharArray(), GameCanvas.canvasWidth - (fontHeight >> 3), labelY, 24);
        // Maps page 0 to 4 onto offsets 0, 16, 32, 48 and 64. Any other packIndex leaves the
        // previous offset in place.
        if(this.packIndex == 0)
        {
            this.pageOffset = 0;
        }
        else if(this.packIndex == this.pack1)
        {
            this.pageOffset = 16;
        }
        else if(this.packIndex == this.pack2)
        {
            this.pageOffset = 32;
        }
        else if(this.packIndex == this.pack3)
        {
            this.pageOffset = 48;
        }
        else if(this.packIndex == this.pack4)
        {
            this.pageOffset = 64;
        }
        for(int row = 0, cellIndex = 0; row < 4; row++)
        {
            for(int col = 0; col < 4; col++)
            {
                int stars = 0;
                String currentLevel = "";
                // Column x is col*tileWidth plus (col+1) gaps, e.g. 40-pixel tiles with a 16-pixel
                // gap give offsets 16, 72, 128 and 184. Rows start at the grid top with no leading
                // gap.
                this.levelTileSprite.setPosition(this.selectorArea.x + (col * this.levelTileSprite.getWidth() + (col == 0 ? this.cellGapX : (col + 1) * this.cellGapX)), this.selectorArea.y + (row * this.levelTileSprite.getHeight() + row * this.cellGapY));
                if(this.levelSelectorSprite == null)
                {
                    System.out.println("_sprLevelSelector is null");
                }
                // The selection sprite is painted before the tile, so the tile is drawn over it.
                if(this.selectedLevel == cellIndex + this.pageOffset)
                {
                    this.levelTileSprite.setFrame(0);
                    this.selectionSprite.setPosition(this.levelTileSprite.getX() + (this.selectionSprite.getWidth() >> 1), this.levelTileSprite.getY() + (this.selectionSprite.getWidth() >> 1));
                    this.selectionSprite.paint(graphics);
                }
                else
                {
                    this.levelTileSprite.setFrame(0);
                }
                this.levelTileSprite.setFrame(0);
                this.levelTileSprite.paint(graphics);
                // Saves this tile's rectangle for pointer hits. lastCell also serves as the text
                // box for the number below.
                this.levelCells[cellIndex] = this.lastCell = new Rect(this.levelTileSprite.getX(), this.levelTileSprite.getY(), this.levelTileSprite.getWidth(), this.levelTileSprite.getHeight());
                // Equivalent to level index <= completedCount: completed levels plus the next one
                // show their number. With completedCount 5, levels 0 to 5 get labels 1 to 6.
                if(cellIndex + this.pageOffset + 1 <= this.completedCount + 1)
                {
                    String levelLabel = new StringBuffer().append("").append(cellIndex + this.pageOffset + 1).toString();

                    try
                    {
                        // Only completed levels read a score. The next open level, and any score
                        // text that fails to parse, keep stars at 0.
                        if(cellIndex + this.pageOffset + 1 < this.completedCount + 1 && this.levelScores[cellIndex + this.pageOffset] != null)
                        {
                            stars = Integer.parseInt(this.levelScores[cellIndex + this.pageOffset]);
                        }
                    }
                    catch(Exception ex)
                    {
                    }
                    this.numberText.setText(levelLabel, this.levelTileSprite.getWidth());
                    this.scoreText.setText(currentLevel, this.levelTileSprite.getWidth() + (this.levelTileSprite.getWidth() >> 2));
                    new Rect(this.levelTileSprite.getX(), this.lastCell.bottom(), this.levelTileSprite.getWidth(), this.scoreText.getHeight());
                    this.numberText.draw(graphics, this.lastCell, 0, 3);
                }
                else
                {
                    this.levelTileSprite.setFrame(0);
                    this.selectionSprite.setPosition(this.levelTileSprite.getX() + (this.selectionSprite.getWidth() >> 1), this.levelTileSprite.getY() + (this.selectionSprite.getWidth() >> 1));
                    this.selectionSprite.paint(graphics);
                    this.levelTileSprite.setFrame(0);
                    this.levelTileSprite.paint(graphics);
                    this.selectionSprite.setPosition(this.levelTileSprite.getX() + (this.selectionSprite.getWidth() >> 1), this.levelTileSprite.getY() + (this.selectionSprite.getWidth() >> 1));
                    this.selectionSprite.paint(graphics);
                }
                // The three stars sit side by side below the tile, centred on it. The middle star
                // is lowered and the outer two raised by an eighth of the star height.
                int starX = this.levelCells[cellIndex].centerX() - (this.starSprite.getWidth() >> 1);
                int starY = this.levelTileSprite.getY() + this.levelTileSprite.getHeight();
                // Frame 0 is used for the first `stars` positions and frame 1 for the rest; any
                // value other than 1, 2 or 3 shows all three in frame 1.
                if(stars == 1)
                {
                    this.starSprite.setFrame(0);
                    this.starSprite.setPosition(starX - this.starSprite.getWidth(), starY - (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                    this.starSprite.setFrame(1);
                    this.starSprite.setPosition(starX, starY + (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                    this.starSprite.setFrame(1);
                    this.starSprite.setPosition(starX + this.starSprite.getWidth(), starY - (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                }
                else if(stars == 2)
                {
                    this.starSprite.setFrame(0);
                    this.starSprite.setPosition(starX - this.starSprite.getWidth(), starY - (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                    this.starSprite.setFrame(0);
                    this.starSprite.setPosition(starX, starY + (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                    this.starSprite.setFrame(1);
                    this.starSprite.setPosition(starX + this.starSprite.getWidth(), starY - (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                }
                else if(stars == 3)
                {
                    this.starSprite.setFrame(0);
                    this.starSprite.setPosition(starX - this.starSprite.getWidth(), starY - (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                    this.starSprite.setFrame(0);
                    this.starSprite.setPosition(starX, starY + (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                    this.starSprite.setFrame(0);
                    this.starSprite.setPosition(starX + this.starSprite.getWidth(), starY - (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                }
                else
                {
                    this.starSprite.setFrame(1);
                    this.starSprite.setPosition(starX - this.starSprite.getWidth(), starY - (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                    this.starSprite.setFrame(1);
                    this.starSprite.setPosition(starX, starY + (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                    this.starSprite.setFrame(1);
                    this.starSprite.setPosition(starX + this.starSprite.getWidth(), starY - (this.starSprite.getHeight() >> 3));
                    this.starSprite.paint(graphics);
                }
                cellIndex++;
            }
        }
        this.navSprite.setFrame(1);
        this.navSprite.setTransform(0);
        // The arrow is placed inside the back-corner hit box, and the nav sprite with frame 1 is
        // centred on it.
        this.arrowSprite.setPosition(this.buttonAreas[0].x + this.arrowSprite.getWidth(), this.buttonAreas[0].y + this.arrowSprite.getHeight() - (this.arrowSprite.getHeight() >> 2));
        this.navSprite.setPosition(this.arrowSprite.getX() + ((this.arrowSprite.getWidth() >> 1) - (this.navSprite.getWidth() >> 1)), this.arrowSprite.getY() + ((this.arrowSprite.getHeight() >> 1) - (this.navSprite.getHeight() >> 1)));
        this.arrowSprite.paint(graphics);
        this.navSprite.paint(graphics);
    }

    /**
     * Applies one key to the cursor, the page or a transition, then logs and repaints. Codes 49,
     * 51, 55 and 57 match Canvas.KEY_NUM1, KEY_NUM3, KEY_NUM7 and KEY_NUM9 and fall through
     * without effect. pointerHeld relies on this when it passes 49 just to get a repaint.
     */
    private void handleKey(int keyCode)
    {
        if(keyCode == 49 || keyCode == 51 || keyCode == 57 || keyCode == 55 || Input.isIgnoredKey(keyCode))
        {
            // these keys do nothing on this screen
        }
        else if(Input.isBackKey(keyCode))
        {
            beginTransition(this.menuScreen);
        }
        else if(Input.isAction(5, keyCode))
        {
            // Only a playable level (index <= completedCount) can be started. It is loaded through
            // GameSettings first so its resolved index can be passed on.
            if(this.selectedLevel <= this.completedCount)
            {
                GameCanvas.columnIndex = this.columnIndex;
                GameCanvas.rowIndex = this.rowIndex;
                GameSettings.loadLevel(this.selectedLevel);
                this.loadedLevel = GameSettings.levelIndex;
                GameCanvas.selectedIndex = this.selectedLevel;
                beginTransition(this.levelScreen);
            }
        }
        else if(Input.isAction(3, keyCode))
        {
            System.out.println(new StringBuffer().append("_iCounterX: ").append(this.columnIndex).toString());
            // Column moves stay within the row: there is no wrap at column 0 or 3.
            if(this.columnIndex > 0)
            {
                this.columnIndex--;
                GameCanvas.columnIndex--;
                this.selectedLevel--;
            }
        }
        else if(Input.isAction(4, keyCode))
        {
            if(this.columnIndex < 3)
            {
                this.columnIndex++;
                GameCanvas.columnIndex++;
                this.selectedLevel++;
            }
        }
        else if(Input.isAction(1, keyCode))
        {
            // Moving up from row 0 goes to row 3 of the previous page in the same column, because
            // -4 crosses the page boundary, e.g. level 17 (page 1, row 0, column 1) becomes 13
            // (page 0, row 3, column 1).
            if(this.rowIndex > 0)
            {
                this.rowIndex--;
                GameCanvas.rowIndex--;
                this.selectedLevel -= 4;
            }
            else if(this.packIndex > 0)
            {
                this.rowIndex = 3;
                GameCanvas.rowIndex = 3;
                this.packIndex--;
                GameCanvas.packIndex--;
                this.selectedLevel -= 4;
            }
        }
        else if(Input.isAction(2, keyCode))
        {
            // Moving down from row 3 goes to row 0 of the next page; on page 4 nothing moves.
            if(this.rowIndex < 3)
            {
                this.rowIndex++;
                GameCanvas.rowIndex++;
                this.selectedLevel += 4;
            }
            else if(this.packIndex < 4)
            {
                this.rowIndex = 0;
                GameCanvas.rowIndex = 0;
                this.packIndex++;
                GameCanvas.packIndex++;
                this.selectedLevel += 4;
            }
        }
        System.out.println(new StringBuffer().append("selectdLevel: ").append(this.selectedLevel).toString());
        this.canvas.repaint();
    }

    /**
     * Records which hit area holds the point and, for the corner and bar arrows, sends a synthetic
     * key press. Areas are checked in index order, so the first match wins. A point outside every
     * area leaves pressedButton unchanged.
     */
    public final void pointerPressed(int x, int y)
    {
        for(int index = 0; index < this.buttonAreas.length; index++)
        {
            if(this.buttonAreas[index].contains(x, y))
            {
                this.pressedButton = index;
                switch(this.pressedButton)
                {
                    case 0:
                        Input.pressKey(-7);
                        break;
                    case 1:
                        Input.pressKey(50);
                        Input.clearPresses();
                        return;
                    case 2:
                        Input.pressKey(56);
                        Input.clearPresses();
                        return;
                    default:
                        break;
                }
                return;
            }
        }
    }

    /**
     * If the pointer lifts outside the area it went down in, the synthetic key is released instead
     * of acting.
     */
    public final void pointerReleased(int x, int y)
    {
        if(!(this.pressedButton == -1 || this.buttonAreas[this.pressedButton].contains(x, y)))
        {
            switch(this.pressedButton)
            {
                case 0:
                    Input.releaseKey(-7);
                    return;
                case 1:
                    Input.releaseKey(49);
                    return;
                case 2:
                    Input.releaseKey(49);
                    break;
                default:
                    break;
            }
        }
        else
        {
            // Lifted on the area it was pressed in, a press that pointerHeld has not handled yet acts now.
            this.pointerHeld(x, y);
        }
    }

    /**
     * Acts once on the recorded press and then sets pressedButton to -1, so a later hold or
     * release does nothing until the next press.
     */
    public final void pointerHeld(int x, int y)
    {

        if(this.pressedButton != -1)
        {
            switch(this.pressedButton)
            {
                case 0:
                    // Acts only while the synthetic key from pointerPressed is still down, and
                    // releases it so the back press is handled once.
                    if(Input.isKeyDown(-7))
                    {
                        this.handleKey(-7);
                        Input.releaseKey(-7);
                    }
                    break;
                case 1:
                    // Moves back one page and puts selectedLevel on its first level, e.g. from
                    // page 2 to page 1 gives 1 << 4 = 16.
                    if(this.packIndex > 0)
                    {
                        this.columnIndex = 0;
                        this.rowIndex = 0;
                        this.packIndex--;
                        GameCanvas.packIndex--;
                        this.selectedLevel = this.packIndex << 4;
                    }
                    this.handleKey(49);
                    this.canvas.repaint();
                    break;
                case 2:
                    // A pack jump moves selectedLevel to the first level of the new page and resets
                    // the cursor fields to row 0, column 0.
                    if(this.packIndex < 4)
                    {
                        this.columnIndex = 0;
                        this.rowIndex = 0;
                        this.packIndex++;
                        GameCanvas.packIndex++;
                        this.selectedLevel = this.packIndex << 4;
                    }
                    this.handleKey(49);
                    this.canvas.repaint();
                    break;
                case 3:
                    for(int index = 0; index < this.levelCells.length; index++)
                    {
                        // The tapped tile maps to global level index + packIndex*16, e.g. cell 5
                        // on page 2 is level 37. It opens only if that level is playable.
                        if(this.levelCells[index] != null && this.levelCells[index].contains(x, y) && index + (this.packIndex << 4) <= this.completedCount)
                        {
                            GameSettings.loadLevel(index + (this.packIndex << 4));
                            this.loadedLevel = GameSettings.levelIndex;
                            this.selectedLevel = index + (this.packIndex << 4);
                            this.beginTransition(this.levelScreen);
                        }
                    }
                    this.canvas.repaint();
                    break;
                default:
                    // Any other recorded area is passed on as key code 5.
                    this.handleKey(5);
                    break;
            }
            this.pressedButton = -1;
        }
    }
}
