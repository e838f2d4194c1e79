/*
 * Runs one level of the puzzle game as a screen. It loads the level data and art, derives every
 * rectangle and board metric from the screen and sprite sizes, and then drives a small state
 * machine. That machine covers play, a three-button menu, a scrollable message, intro pages, the
 * level description, two prompts and the end-of-level result. The game rules live in the shared
 * RecordStorage.board, which this class initialises, ticks in play, paints and feeds key presses.
 * State changes are never direct: setNextState records a target and update commits it on a later
 * tick. enter must run before update, paint or keyPressed, because they use what it creates.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Animator;
import sk.minotra.BoardMetrics;
import sk.minotra.FrameIds;
import sk.minotra.GameCanvas;
import sk.minotra.LevelLoader;
import sk.minotra.PickupCounter;
import sk.minotra.RecordStorage;
import sk.minotra.Resources;
import sk.minotra.TargetCounter;
import sk.minotra.c.FontText;
import sk.minotra.c.KeyUtil;
import sk.minotra.c.Rect;
import sk.minotra.g.ScoreEntry;

public final class GameScreen implements Screen {

    /**
     * The GameCanvas given to the constructor. It receives every repaint and setScreen call,
     * supplies the sound object stopped on pause and on level changes, and is handed to each
     * Animator and to board.init.
     */
    private GameCanvas canvas;
    /**
     * Current state. It is -1 until the first transition commits, 0 for play, 1 for the button
     * menu, 2 for the level end, 3 for scrollable text, 4 for intro pages and 5 for the level
     * description. States 6, 7 and 8 are single messages. paint, update and keyPressed all switch
     * on it.
     */
    private int state;
    /**
     * Game mode of the level. It chooses the HUD counters, description text, medals and restart
     * path, and it is replaced by LevelLoader.levelMode when the player advances to the next
     * level.
     */
    private int mode;
    /**
     * Touch and draw areas built in enter. Entries 0 and 4 are the bottom-left and bottom-right
     * soft-key areas, 5, 1, 6 and 3 are the menu buttons, and 7 and 8 are the scroll markers on
     * the frame's top and bottom edges.
     */
    private Rect[] buttonRects;
    private Rect panelRect, listRect, titleRect, frameRect, contentRect, textRect;
    /**
     * margin is the horizontal inset of textRect on each side, so with 5 and a 240-pixel screen
     * the strip is 230 pixels wide.
     */
    private int offsetX, margin;
    /**
     * pendingState moves from stateChange to stateActive to 0 while update applies a change.
     * stateActive and stateChange hold the constants 1 and 2 set in the constructor. nextState is
     * the state that update copies into state.
     */
    private int pendingState, stateActive, stateChange, nextState;
    /**
     * Raised by setNextState and by each commit; update clears it once it has applied the Animator
     * calls for the current pendingState. paint also checks it before drawing the scroll markers.
     */
    private boolean transitionPending;
    private Image backgroundImage, backgroundImageAlt, titleImage;
    private Sprite arrowSprite, markerSprite, cursorSprite, barSprite, iconSprite, logoSprite, starSprite, medalSprite, counterSprite;
    private FontText titleText, levelText, messageText, bodyText, detailText, summaryText, scoreText, countText, bestText;
    /**
     * A 9 by 13 table filled in enter. Only columns 0 to 5 are written, each row ending in -1
     * after its last value, and the other columns keep the default 0.
     */
    private int[][] spawnTable;
    /**
     * One Animator per laid-out rectangle, made in enter at fixed indices. paint reads items[3] to
     * tell when the content area has settled, and reads items[5] to shift the HUD counter.
     */
    private Animator[] items;
    /**
     * Holds the buttonRects index of the highlighted button in state 1. keyPressed moves it among
     * 1, 5 and 6, and paint draws the highlight on the matching button.
     */
    private int subState;
    /**
     * In state 2 it counts 0 to 9 on every tick while non-negative. A failed level sets it to -1,
     * which stops the count, unless the board score beats the stored top entry.
     */
    private int selectedIndex;
    /**
     * Pixel offset into messageText in state 3. It runs from 0 up to the text height minus the
     * content height and is reset to 0 on leaving that state.
     */
    private int scrollOffset;
    /**
     * scrollChanged turns true on any scroll and false only at the top clamp, so it gates the
     * upper marker. canScrollDown turns false only at the bottom clamp, so it gates the lower
     * marker.
     */
    private boolean scrollChanged, canScrollDown;
    private int level;
    /**
     * Multiplayer selects the level loader, the score table, sound 9 instead of sound 0, the last
     * level (19 instead of 79) and which level-select screen follows.
     */
    private boolean multiplayer;
    private int screenWidth, screenHeight;
    private boolean repaintNeeded;
    private int contentHeight;
    private Sprite highlightSprite;
    /**
     * Passed to every board.init call. It is LevelLoader.levelVariant for the alternate and bonus
     * modes and 1 otherwise, recomputed whenever the level changes.
     */
    private int variant;

    /**
     * Loads the level data at once, before enter, so that LevelLoader's limits, thresholds,
     * variant and intro flag are set when enter and paint read them. The screen size is copied
     * once from GameCanvas.
     */
    public GameScreen(GameCanvas gameCanvas, int gameMode, int startLevel, boolean isMultiplayer) {
        this.buttonRects = new Rect[9];
        this.margin = 5;
        this.pendingState = 0;
        this.stateActive = 1;
        this.stateChange = 2;
        this.nextState = -1;
        this.transitionPending = false;
        this.spawnTable = new int[9][13];
        this.items = new Animator[13];
        this.selectedIndex = 0;
        this.scrollChanged = false;
        this.canScrollDown = true;
        this.multiplayer = false;
        this.screenWidth = 0;
        this.screenHeight = 0;
        // A state of -1 matches no paint case, so until the first transition commits only the
        // background image is drawn and no soft-key handle appears.
        this.state = -1;
        this.canvas = gameCanvas;
        this.mode = gameMode;
        this.level = startLevel;
        this.multiplayer = isMultiplayer;
        if (this.multiplayer) {
            LevelLoader.loadMultiplayer(this.level);
        } else {
            LevelLoader.load(this.level);
        }
        this.screenWidth = GameCanvas.screenWidth;
        this.screenHeight = GameCanvas.screenHeight;
        this.variant = 0;
    }

    /**
     * Order matters here. Resources come first, then BoardMetrics and the rectangles that use the
     * image and sprite sizes, then the texts sized to those rectangles, then the Animators bound
     * to the rectangles. board.init runs last, after the variant is known, and the first state is
     * requested at the end.
     */
    public final void enter() {
        Resources.loadImages(new int[]{0x2, 0x6, 0x4, 0x5});
        Resources.loadSprites(new int[]{0x1d, 0x26, 0x16, 0x1, 0x0, 0xa, 0xd, 0xe, 0xf, 0x10, 0x11, 0x12, 0x1e, 0x13, 0x18, 0x1a, 0x1b, 0x4, 0x1f, 0x20, 0x21, 0x22, 0x27, 0x23, 0x24, 0x25});
        Resources.loadFonts(new int[]{0x0});
        Resources.loadTexts(0);
        this.backgroundImage = Resources.images[0x2];
        this.backgroundImageAlt = Resources.images[0x6];
        this.titleImage = Resources.images[0x4];
        this.logoSprite = Resources.sprites[0x1d];
        this.starSprite = Resources.sprites[0x26];
        this.highlightSprite = Resources.sprites[0x1b];
        this.arrowSprite = Resources.sprites[0x1];
        this.markerSprite = Resources.sprites[0x0];
        // cursorSprite and markerSprite are the same sprite 0 object. Frames, positions and
        // transforms set through one are seen through the other, and drawButton reassigns
        // cursorSprite to it again.
        this.cursorSprite = Resources.sprites[0x0];
        this.barSprite = Resources.sprites[0x21];
        this.counterSprite = Resources.sprites[0x27];
        this.iconSprite = Resources.sprites[0xa];
        this.medalSprite = Resources.sprites[0x25];
        this.titleText = new FontText(Resources.fonts[0x0]);
        this.levelText = new FontText(Resources.fonts[0x0]);
        this.messageText = new FontText(Resources.fonts[0x0]);
        this.scoreText = new FontText(Resources.fonts[0x0]);
        this.countText = new FontText(Resources.fonts[0x0]);
        this.bestText = new FontText(Resources.fonts[0x0]);
        this.bodyText = new FontText(Resources.fonts[0x0]);
        this.detailText = new FontText(Resources.fonts[0x0]);
        this.summaryText = new FontText(Resources.fonts[0x0]);
        // Cell size comes from image 5's width. Each offset centres a sprite in a cell as half the
        // cell minus half the sprite: a 36-pixel cell with a 28-pixel sprite 0xd gives 18 - 14 =
        // 4.
        BoardMetrics.cellSize = Resources.images[0x5].getWidth();
        BoardMetrics.pieceOffsetX = (Resources.images[0x5].getWidth() >> 0x1) - (((Layer) Resources.sprites[0xd]).getWidth() >> 0x1);
        BoardMetrics.pieceOffsetY = (Resources.images[0x5].getHeight() >> 0x1) - (((Layer) Resources.sprites[0xd]).getHeight() >> 0x1);
        BoardMetrics.markerOffsetX = (Resources.images[0x5].getWidth() >> 0x1) - (((Layer) Resources.sprites[0xd]).getWidth() >> 0x1);
        Resources.images[0x5].getHeight();
        BoardMetrics.selectionOffsetX = (Resources.images[0x5].getWidth() >> 0x1) - (((Layer) Resources.sprites[0x12]).getWidth() >> 0x1);
        BoardMetrics.selectionOffsetY = (Resources.images[0x5].getHeight() >> 0x1) - (((Layer) Resources.sprites[0x12]).getHeight() >> 0x1);
        // col is the remainder of half the screen width divided by the icon width, or the full
        // icon width when that remainder is 0. With a 320-pixel screen and 24-pixel icons, 160 %
        // 24 = 16.
        int startX = this.screenWidth >> 0x1;
        int col = (startX % ((Layer) this.iconSprite).getWidth() > 0x0) ? (startX % ((Layer) this.iconSprite).getWidth()) : ((Layer) this.iconSprite).getWidth();
        int topMargin = ((Layer) this.arrowSprite).getHeight();
        int bottomMargin = ((Layer) this.arrowSprite).getHeight();
        // Height left after reserving one arrow height at the top and one at the bottom; a
        // 480-pixel screen with 32-pixel arrows leaves 416.
        int totalH = this.screenHeight - topMargin - bottomMargin;
        this.offsetX >>= 0x3;
        this.titleImage.getHeight();
        // Centres a strip as tall as sprite 0x21 in the gap above the 8-cell board. For example,
        // (480 - 8*36) >> 1 = 96, 96 - 40 = 56 and 56 >> 1 = 28.
        int leftMargin = ((GameCanvas.screenHeight - (BoardMetrics.cellSize << 0x3) >> 0x1) - ((Layer) Resources.sprites[0x21]).getHeight()) >> 0x1;
        this.textRect = new Rect(this.margin, leftMargin, this.screenWidth - (this.margin << 0x1), ((Layer) Resources.sprites[0x21]).getHeight());
        // The first menu button is centred and its top sits four arrow heights plus one pixel
        // above the bottom. With a 320-pixel screen and 30-pixel arrows it lands at (145, 199).
        this.buttonRects[0x5] = new Rect((this.screenWidth >> 0x1) - (((Layer) this.arrowSprite).getWidth() >> 0x1), this.screenHeight - (((Layer) this.arrowSprite).getHeight() << 0x2) - 0x1, ((Layer) this.arrowSprite).getWidth(), ((Layer) this.arrowSprite).getHeight());
        // spacingY is the row just under button 5 plus an eighth of an arrow height, 199 + 30 + 3
        // = 232 in that example. gap is one and a quarter arrow widths, 37, and buttons 1 and 6
        // sit half a gap either side of centre.
        int spacingY = this.buttonRects[0x5].y + this.buttonRects[0x5].height + (((Layer) this.arrowSprite).getHeight() >> 0x3);
        int cx1 = (this.screenWidth >> 0x1) - (((Layer) this.arrowSprite).getWidth() >> 0x1);
        int gap = ((Layer) this.arrowSprite).getWidth() + (((Layer) this.arrowSprite).getWidth() >> 0x2);
        this.titleRect = new Rect(this.screenWidth >> 0x1, 0x0, this.titleImage.getWidth(), this.titleImage.getHeight());
        // Rounds the usable height down to a whole number of icon widths, so with 24-pixel icons
        // 416 stays 416 and 410 becomes 408.
        this.contentHeight = (totalH % ((Layer) this.iconSprite).getWidth() == 0x0) ? totalH : (totalH - (totalH % ((Layer) this.iconSprite).getWidth()));
        this.listRect = new Rect(col, topMargin, this.screenWidth - (col << 0x1), this.contentHeight);
        int bar = ((Layer) this.markerSprite).getWidth() >> 0x1;
        // bar is half the marker width. A 20-pixel marker gives a frame inset 10 pixels at left,
        // top and right and ending marker height plus 10 above the bottom; contentRect is inset a
        // further 20 on every side.
        this.frameRect = new Rect(bar, bar, this.screenWidth - (bar << 0x1), this.screenHeight - ((Layer) this.markerSprite).getHeight() - bar);
        this.contentRect = new Rect(this.frameRect.x + (bar << 0x1), this.frameRect.y + (bar << 0x1), this.frameRect.width - (bar << 0x2), this.frameRect.height - (bar << 0x2));
        this.buttonRects[0x3] = new Rect(cx1, spacingY + ((Layer) this.arrowSprite).getHeight(), ((Layer) this.arrowSprite).getWidth(), ((Layer) this.arrowSprite).getHeight());
        this.buttonRects[0x1] = new Rect(cx1 - (gap >> 0x1), spacingY - (((Layer) this.arrowSprite).getHeight() >> 0x3), ((Layer) this.arrowSprite).getWidth(), ((Layer) this.arrowSprite).getHeight());
        this.buttonRects[0x6] = new Rect(cx1 + (gap >> 0x1), spacingY - (((Layer) this.arrowSprite).getHeight() >> 0x3), ((Layer) this.arrowSprite).getWidth(), ((Layer) this.arrowSprite).getHeight());
        // The scroll markers are centred on contentRect and straddle the frame's top and bottom
        // edges by half their height.
        this.buttonRects[0x7] = new Rect(this.contentRect.centerX() - (((Layer) this.markerSprite).getWidth() >> 0x1), this.frameRect.y - (((Layer) this.markerSprite).getHeight() >> 0x1), ((Layer) this.markerSprite).getWidth(), ((Layer) this.markerSprite).getHeight());
        this.buttonRects[0x8] = new Rect(this.contentRect.centerX() - (((Layer) this.markerSprite).getWidth() >> 0x1), (this.frameRect.y + this.frameRect.height) - (((Layer) this.markerSprite).getHeight() >> 0x1), ((Layer) this.markerSprite).getWidth(), ((Layer) this.markerSprite).getHeight());
        // The soft-key areas are two arrow widths by two arrow heights, pinned to the bottom-left
        // and bottom-right corners; the handle drawers offset the arrow inside them.
        this.buttonRects[0x0] = new Rect(0x0, GameCanvas.screenHeight - (((Layer) this.arrowSprite).getHeight() << 0x1), ((Layer) this.arrowSprite).getWidth() << 0x1, ((Layer) this.arrowSprite).getHeight() << 0x1);
        this.buttonRects[0x4] = new Rect(GameCanvas.screenWidth - (((Layer) this.arrowSprite).getWidth() << 0x1), GameCanvas.screenHeight - (((Layer) this.arrowSprite).getHeight() << 0x1), ((Layer) this.arrowSprite).getWidth() << 0x1, ((Layer) this.arrowSprite).getHeight() << 0x1);
        // Screens of 640 pixels or taller keep the 8 by 8 board centred. Screens from 480 to 639
        // shift it down by an eighth of a cell, and shorter ones by a quarter. For example, 480
        // high with 36-pixel cells gives y = 96 + 4 = 100.
        int offset = 0x0;
        if (GameCanvas.screenHeight < 0x280) {
            if (GameCanvas.screenHeight >= 0x1e0) {
                offset = BoardMetrics.cellSize >> 0x3;
            } else {
                offset = BoardMetrics.cellSize >> 0x2;
            }
        }
        this.panelRect = new Rect((GameCanvas.screenWidth - (BoardMetrics.cellSize << 0x3)) >> 0x1, ((GameCanvas.screenHeight - (BoardMetrics.cellSize << 0x3)) >> 0x1) + offset, BoardMetrics.cellSize << 0x3, BoardMetrics.cellSize << 0x3);
        // Panel width divided by 48, kept with 8 fractional bits: a 288-pixel panel gives 73728 /
        // 48 = 1536.
        BoardMetrics.scale = (this.panelRect.width << 0x8) / 0x30;
        // Half of how much sprites 0x10 and 0x11 overhang a cell: a 44-pixel sprite over a
        // 36-pixel cell gives 4.
        BoardMetrics.glowOffset = (((Layer) Resources.sprites[0x10]).getWidth() - BoardMetrics.cellSize) >> 0x1;
        BoardMetrics.shadowOffset = (((Layer) Resources.sprites[0x11]).getWidth() - BoardMetrics.cellSize) >> 0x1;
        String backText = Resources.texts[0x0].getString(0x10);
        int lineHeight = Resources.fonts[0x0].getLineHeight();
        this.titleText.setText(Resources.texts[0x0].getString(0x16), this.textRect.width);
        this.levelText.setText(Resources.texts[0x0].getString(0x19), this.buttonRects[0x5].width);
        // The scrollable text is string 1, a blank line, then string 0x10, wrapped one line height
        // narrower than contentRect.
        this.messageText.setText(Resources.texts[0x0].getString(0x1) + "\n\n" + backText, this.contentRect.width - lineHeight);
        this.messageText.layout();
        this.scoreText.setText("0", this.textRect.width);
        this.countText.setText("0", this.textRect.width);
        this.bestText.setText("0", this.textRect.width);
        // Row values are filled in up to six per row and padded with -1; row 1 is the only row
        // with all six set.
        this.spawnTable[0x0][0x0] = 0x5;
        this.spawnTable[0x0][0x1] = 0xa;
        this.spawnTable[0x0][0x2] = 0xb;
        this.spawnTable[0x0][0x3] = 0xc;
        this.spawnTable[0x0][0x4] = -1;
        this.spawnTable[0x0][0x5] = -1;
        this.spawnTable[0x1][0x0] = 0x4;
        this.spawnTable[0x1][0x1] = 0x6;
        this.spawnTable[0x1][0x2] = 0x7;
        this.spawnTable[0x1][0x3] = 0x8;
        this.spawnTable[0x1][0x4] = 0x9;
        this.spawnTable[0x1][0x5] = 0xa;
        this.spawnTable[0x3][0x0] = 0x1;
        this.spawnTable[0x3][0x1] = 0x3;
        this.spawnTable[0x3][0x2] = 0x5;
        this.spawnTable[0x3][0x3] = 0xa;
        this.spawnTable[0x3][0x4] = -1;
        this.spawnTable[0x3][0x5] = -1;
        this.spawnTable[0x7][0x0] = 0x1;
        this.spawnTable[0x7][0x1] = 0x3;
        this.spawnTable[0x7][0x2] = 0xa;
        this.spawnTable[0x7][0x3] = -1;
        this.spawnTable[0x7][0x4] = -1;
        this.spawnTable[0x7][0x5] = -1;
        this.spawnTable[0x8][0x0] = 0x1;
        this.spawnTable[0x8][0x1] = 0x3;
        this.spawnTable[0x8][0x2] = 0xa;
        this.spawnTable[0x8][0x3] = 0xb;
        this.spawnTable[0x8][0x4] = -1;
        this.spawnTable[0x8][0x5] = -1;
        this.spawnTable[0x6][0x0] = 0x1;
        this.spawnTable[0x6][0x1] = 0x3;
        this.spawnTable[0x6][0x2] = 0xa;
        this.spawnTable[0x6][0x3] = 0xb;
        this.spawnTable[0x6][0x4] = -1;
        this.spawnTable[0x6][0x5] = -1;
        this.spawnTable[0x2][0x0] = 0x1;
        this.spawnTable[0x2][0x1] = 0x3;
        this.spawnTable[0x2][0x2] = 0xa;
        this.spawnTable[0x2][0x3] = 0xb;
        this.spawnTable[0x2][0x4] = -1;
        this.spawnTable[0x2][0x5] = -1;
        this.spawnTable[0x5][0x0] = 0x1;
        this.spawnTable[0x5][0x1] = 0x3;
        this.spawnTable[0x5][0x2] = 0xb;
        this.spawnTable[0x5][0x3] = -1;
        this.spawnTable[0x5][0x4] = -1;
        this.spawnTable[0x5][0x5] = -1;
        this.spawnTable[0x4][0x0] = 0x1;
        this.spawnTable[0x4][0x1] = 0x3;
        this.spawnTable[0x4][0x2] = 0xb;
        this.spawnTable[0x4][0x3] = -1;
        this.spawnTable[0x4][0x4] = -1;
        this.spawnTable[0x4][0x5] = -1;
        // Animators 0 and 2 get empty rectangles. The others share the rectangle objects built
        // above, so each animates the very area that paint and the touch layout use.
        this.items[0x0] = new Animator(this.canvas, new Rect(0x0, 0x0, 0x0, 0x0));
        this.items[0x1] = new Animator(this.canvas, this.listRect);
        this.items[0x2] = new Animator(this.canvas, new Rect(0x0, 0x0, 0x0, 0x0));
        this.items[0x3] = new Animator(this.canvas, this.contentRect);
        this.items[0x4] = new Animator(this.canvas, this.titleRect);
        this.items[0x5] = new Animator(this.canvas, this.textRect);
        this.items[0x6] = new Animator(this.canvas, this.buttonRects[0x5]);
        this.items[0x7] = new Animator(this.canvas, this.buttonRects[0x3]);
        this.items[0x8] = new Animator(this.canvas, this.buttonRects[0x1]);
        this.items[0x9] = new Animator(this.canvas, this.buttonRects[0x6]);
        this.items[0xa] = new Animator(this.canvas, this.buttonRects[0x4]);
        this.items[0xb] = new Animator(this.canvas, this.buttonRects[0x0]);
        this.items[0xc] = new Animator(this.canvas, this.panelRect);
        // Starts every slide right after creation, so the first state's content animates in.
        this.resetItems();
        if (this.mode == LevelLoader.alternateMode || this.mode == LevelLoader.bonusMode) {
            this.variant = LevelLoader.levelVariant;
        } else {
            this.variant = 0x1;
        }
        // board.init needs the LevelLoader values loaded in the constructor and the variant just
        // computed, so it must stay below both.
        RecordStorage.board.init(this.canvas, this.mode, this.level, this.variant, LevelLoader.levelOption);
        RecordStorage.loadSound(0x0);
        // Sound 0 is loaded in either mode. Single play loops it, while multiplayer loads and
        // loops sound 9 instead.
        if (!this.multiplayer) {
            RecordStorage.loadSound(0x0);
            RecordStorage.sounds[0x0].playLoop();
        } else {
            RecordStorage.loadSound(0x9);
            RecordStorage.sounds[0x9].playLoop();
        }
        // When LevelLoader.showIntro is set the intro pages come first; otherwise the level
        // description opens the level.
        if (LevelLoader.showIntro) {
            this.setNextState(0x4);
        } else {
            this.setNextState(0x5);
        }
    }

    /**
     * Releases the listed images, sprites and fonts plus sound 0 (and sound 9 in multiplayer), and
     * drops references to the main
     * sprites and texts.
     */
    public final void exit() {
        // Sound 0 is unloaded in both modes because enter loads it in both; sound 9 belongs to
        // multiplayer alone.
        RecordStorage.unloadSound(0x0);
        if (this.multiplayer) {
            RecordStorage.unloadSound(0x9);
        }
        Resources.unloadImages(new int[]{0x2, 0x6, 0x4, 0x5});
        Resources.unloadSprites(new int[]{0x1d, 0x26, 0x16, 0x1, 0x0, 0xa, 0xd, 0xe, 0xf, 0x10, 0x11, 0x12, 0x1e, 0x13, 0x18, 0x1a, 0x1b, 0x4, 0x1f, 0x20, 0x21, 0x22, 0x27, 0x23, 0x24, 0x25});
        Resources.unloadFonts(new int[]{0x0});
        this.backgroundImage = null;
        this.titleImage = null;
        this.arrowSprite = null;
        this.markerSprite = null;
        this.cursorSprite = null;
        this.iconSprite = null;
        this.titleText = null;
        this.levelText = null;
        this.messageText = null;
        this.medalSprite = null;
    }

    /**
     * Starts each Animator's slide-in with its own direction code. It is called from enter, and
     * from update when a transition is pending while pendingState equals stateActive.
     */
    private void resetItems() {
        this.items[0x0].slideIn(0x2);
        this.items[0x1].slideIn(0x3);
        this.items[0x2].slideIn(0x2);
        this.items[0x3].slideIn(0x3);
        this.items[0x4].slideIn(0x2);
        this.items[0x5].slideIn(0x2);
        this.items[0x6].slideIn(0x1);
        this.items[0x7].slideIn(0x0);
        this.items[0x8].slideIn(0x1);
        this.items[0x9].slideIn(0x0);
        this.items[0xa].slideIn(0x1);
        this.items[0xb].slideIn(0x0);
        this.items[0xc].slideIn(0x3);
    }

    /**
     * Records the finished level in the single or the multiplayer score table, keyed by level
     * number with the level as its name, and plays that mode's sound, loading it first if needed.
     */
    private void saveScore() {
        if (!this.multiplayer) {
            ScoreEntry score = new ScoreEntry();
            score.type = 0x0;
            score.level = this.level;
            score.name = Integer.toString(this.level);
            // Stars come from the board score against the level thresholds. With thresholds of
            // 1000, 2000 and 3000, a score of 2500 gives 2 and 3000 gives 3. Anything below the
            // two-star threshold, even under the one-star score, still stores 1.
            if (RecordStorage.board.getScore() >= LevelLoader.threeStarScore) {
                score.stars = 0x3;
            } else if (RecordStorage.board.getScore() >= LevelLoader.twoStarScore) {
                score.stars = 0x2;
            } else {
                score.stars = 0x1;
            }
            // lastLevelName is set before add, so it already holds this level when the entry is
            // stored.
            RecordStorage.scores.lastLevelName = Integer.toString(this.level);
            RecordStorage.scores.add(score, this.level);
            if (!RecordStorage.sounds[0x0].isLoaded()) {
                RecordStorage.sounds[0x0].load();
            }
            RecordStorage.sounds[0x0].play();
        } else {
            ScoreEntry score = new ScoreEntry();
            score.type = 0x0;
            score.level = this.level;
            score.name = Integer.toString(this.level);
            if (RecordStorage.board.getScore() >= LevelLoader.threeStarScore) {
                score.stars = 0x3;
            } else if (RecordStorage.board.getScore() >= LevelLoader.twoStarScore) {
                score.stars = 0x2;
            } else {
                score.stars = 0x1;
            }
            RecordStorage.multiplayerScores.lastLevelName = Integer.toString(this.level);
            RecordStorage.multiplayerScores.add(score, this.level);
            if (!RecordStorage.sounds[0x9].isLoaded()) {
                RecordStorage.sounds[0x9].load();
            }
            RecordStorage.sounds[0x9].play();
        }
    }

    /**
     * When pause arrives during play, beginPlay moves the screen to the button menu (state 1)
     * before the canvas sound is stopped, so the level is not left in state 0.
     */
    public final void onPause() {
        if (this.state == 0x0) {
            this.beginPlay();
        }
        this.canvas.getSound().stop();
    }

    public final void onResume() {}

    /**
     * Each tick runs in this order: the board advances and the end is detected, the end-screen
     * counter runs, text scrolls, and then the pending transition is applied and committed.
     */
    public final void update(long dt) {
        // Once a level end has been requested the board is no longer advanced, even in the tick
        // before state 2 is committed.
        if (this.state == 0x0 && this.nextState != 0x2) {
            RecordStorage.board.update(dt);
            if (RecordStorage.board.isCompleted()) {
                this.setNextState(0x2);
            } else if (RecordStorage.board.isFailed()) {
                this.setNextState(0x2);
                this.selectedIndex = -1;
                // topScore is the stars field of the first entry under key 0 in this mode's table.
                // With no table or no entries it is 0, so any positive score restarts the counter.
                int topScore = 0x0;
                if (!this.multiplayer) {
                    Vector list = RecordStorage.scores.getEntries(0x0);
                    int count = (list == null) ? 0x0 : list.size();
                    topScore = (count <= 0x0) ? 0x0 : ((ScoreEntry) list.elementAt(0x0)).stars;
                } else {
                    Vector list = RecordStorage.multiplayerScores.getEntries(0x0);
                    int count = (list == null) ? 0x0 : list.size();
                    topScore = (count <= 0x0) ? 0x0 : ((ScoreEntry) list.elementAt(0x0)).stars;
                }
                if (topScore < RecordStorage.board.getScore()) {
                    this.selectedIndex = 0x0;
                }
            }
            this.canvas.repaint();
        }
        // The counter wraps after 9, for example 9 + 1 = 10 and 10 % 10 = 0, and each step asks
        // for a repaint.
        if (this.state == 0x2 && this.selectedIndex >= 0x0) {
            ++this.selectedIndex;
            this.selectedIndex %= 10;
            this.canvas.repaint();
        }
        if (this.state == 0x3) {
            this.repaintNeeded = false;
            this.repaintNeeded = false;
            // Scrolling is possible only when the text is at least as tall as contentRect; shorter
            // text stays at offset 0.
            if (this.messageText.getHeight() >= this.contentRect.height) {
                if (KeyUtil.isActionHeld(0x1)) {
                    if (Resources.useSystemFont) {
                        // Each held tick moves half a line, using the system font's height when
                        // Resources.useSystemFont is set and font 0's line height otherwise. A
                        // 16-pixel line gives an 8-pixel step.
                        this.scrollOffset -= Font.getDefaultFont().getHeight() >> 0x1;
                        this.scrollChanged = true;
                        this.canScrollDown = true;
                    } else {
                        this.scrollOffset -= Resources.fonts[0x0].getLineHeight() >> 0x1;
                        this.scrollChanged = true;
                        this.canScrollDown = true;
                    }
                    // Clamping at the top clears scrollChanged, which hides the upper marker.
                    if (this.scrollOffset < 0x0) {
                        this.scrollOffset = 0x0;
                        this.scrollChanged = false;
                        this.canScrollDown = true;
                    }
                    this.repaintNeeded = true;
                } else if (KeyUtil.isActionHeld(0x2)) {
                    // The largest offset shows the text's last pixel row at contentRect's bottom.
                    // With 300-pixel text in a 200-pixel area, maxOff is 100, so 96 + 8 = 104
                    // clamps to 100.
                    int maxOff = this.messageText.getHeight() - this.contentRect.height;
                    if (Resources.useSystemFont) {
                        this.scrollOffset += Font.getDefaultFont().getHeight() >> 0x1;
                        this.scrollChanged = true;
                        this.canScrollDown = true;
                    } else {
                        this.scrollOffset += Resources.fonts[0x0].getLineHeight() >> 0x1;
                        this.scrollChanged = true;
                        this.canScrollDown = true;
                    }
                    // Clamping at the bottom clears canScrollDown, which hides the lower marker.
                    if (this.scrollOffset > maxOff) {
                        this.scrollOffset = maxOff;
                        this.scrollChanged = true;
                        this.canScrollDown = false;
                    }
                    this.repaintNeeded = true;
                }
                if (this.repaintNeeded) {
                    this.canvas.repaint();
                }
            }
            if (this.repaintNeeded) {
                this.canvas.repaint();
            }
        }
        // Starts the slide animations belonging to the current transition phase.
        if (this.transitionPending) {
            // The stateActive phase restarts every slide-in.
            if (this.pendingState == this.stateActive) {
                this.resetItems();
                this.transitionPending = false;
            } else if (this.pendingState == this.stateChange) {
                this.items[0x0].reset();
                this.items[0x1].reset();
                this.items[0x2].reset();
                this.items[0x3].reset();
                this.items[0x4].reset();
                this.items[0x5].reset();
                this.items[0x6].reset();
                this.items[0x7].reset();
                this.items[0x8].reset();
                this.items[0x9].reset();
                this.items[0xa].reset();
                this.items[0xb].reset();
                this.items[0xc].reset();
                this.transitionPending = false;
            } else if (this.pendingState == 0x0) {
                this.transitionPending = false;
            }
        }
        // This is the commit: nextState becomes state, pendingState moves on to stateActive and
        // transitionPending is raised again, so the transition block runs on the next tick with
        // whatever pendingState has by then.
        if (this.pendingState == this.stateChange) {
            this.pendingState = this.stateActive;
            this.state = this.nextState;
            this.transitionPending = true;
            this.canvas.repaint();
        } else if (this.pendingState == this.stateActive) {
            this.pendingState = 0x0;
            this.canvas.repaint();
        }
        // If pendingState still equals stateChange here, a nextState of 9 replaces the screen with
        // the main menu and then with the level-select screen, and the state is committed as
        // above. Otherwise stateActive steps to 0.
        if (this.pendingState == this.stateChange) {
            if (this.nextState == 0x9) {
                this.openMenu();
            }
            if (this.nextState == 0x9) {
                this.openNextScreen();
            }
            this.pendingState = this.stateActive;
            this.state = this.nextState;
            this.transitionPending = true;
        } else if (this.pendingState == this.stateActive) {
            this.pendingState = 0x0;
        }
    }

    /**
     * Only records the request. state itself changes in update, so paint keeps drawing the old
     * state until that tick, and a second call before then overwrites nextState.
     */
    private void setNextState(int newState) {
        this.transitionPending = true;
        this.nextState = newState;
        this.pendingState = this.stateChange;
    }

    private void openMenu() {
        MainMenuScreen menuScreen = new MainMenuScreen(this.canvas, 0x0);
        this.canvas.setScreen(menuScreen);
    }

    /**
     * Single play goes to LevelSelectScreen2 and multiplayer to LevelSelectScreen; the canvas
     * sound is stopped after the screen is swapped.
     */
    private void openNextScreen() {
        if (!this.multiplayer) {
            this.canvas.setScreen(new LevelSelectScreen2(this.canvas));
        } else {
            this.canvas.setScreen(new LevelSelectScreen(this.canvas));
        }
        this.canvas.getSound().stop();
    }

    /**
     * Draws the background, then the content for the current state, then that state's soft-key
     * handles on top, so the handles are never covered.
     */
    public final void paint(Graphics g) {
        if (this.state == 0x1) {
            // Anchor 0x14 is Graphics.TOP | Graphics.LEFT, placing the image's top-left at the
            // origin; state 1 alone uses the alternate background.
            g.drawImage(this.backgroundImageAlt, 0x0, 0x0, 0x14);
        } else {
            g.drawImage(this.backgroundImage, 0x0, 0x0, 0x14);
        }
        switch (this.state) {
            case 0x0:
                RecordStorage.board.paint(g);
                // In play, the board is painted first and the HUD strip (sprite 0x21, frame 0) is
                // centred along the top edge over it.
                this.barSprite.setFrame(0x0);
                this.barSprite.setPosition((this.screenWidth - this.barSprite.getWidth()) >> 0x1, 0x0);
                this.barSprite.paint(g);
                Sprite sprite = Resources.sprites[0x22];
                int points = RecordStorage.board.getScore();
                String pointsText = "" + points + "";
                // The score box is three sprite-0x22 heights wide, starting half a box height
                // inside the strip's left edge. With a 320-pixel screen, a 240 by 60 strip and a
                // 20-pixel box height, it spans x 50 to 110 at y 10.
                Rect rect = new Rect((this.screenWidth - Resources.sprites[0x21].getWidth() + sprite.getHeight()) >> 0x1, (Resources.sprites[0x21].getHeight() / 0x3) - (sprite.getHeight() >> 0x1), sprite.getHeight() * 0x3, sprite.getHeight());
                this.drawTiledBar(rect.x, rect.y, rect.width, sprite, g);
                this.scoreText.setText(pointsText, this.textRect.width);
                // The text area is narrowed by half a sprite width, so the number stays clear of
                // the right end cap.
                rect.width -= sprite.getWidth() >> 0x1;
                this.scoreText.draw(g, rect, 0x0, 0xa);
                // Modes 0, 2, 3 and 5 show the move counter and modes 1, 4 and 7 the time counter.
                // Modes 2 to 5 and 7 add a target box, and mode 6 shows neither counter.
                if (this.mode == 0x0) {
                    this.drawLevelCount(g);
                } else if (this.mode == 0x1) {
                    this.drawScoreCount(g);
                } else if (this.mode == 0x2) {
                    this.drawLevelCount(g);
                    this.drawBestScore(0x2, LevelLoader.firstTarget - PickupCounter.collected, g);
                } else if (this.mode == 0x3) {
                    this.drawLevelCount(g);
                    this.drawBestScore(0x0, LevelLoader.secondTarget - PickupCounter.collected, g);
                } else if (this.mode == 0x4) {
                    this.drawScoreCount(g);
                    this.drawBestScore(0x1, TargetCounter.getRemaining(), g);
                } else if (this.mode == 0x5) {
                    this.drawLevelCount(g);
                    this.drawBestScore(0x1, TargetCounter.getRemaining(), g);
                } else if (this.mode == 0x7) {
                    this.drawScoreCount(g);
                    this.drawBestScore(0x3, LevelLoader.moveLimit - GameCanvas.movesUsed, g);
                }
                Sprite sprite2 = Resources.sprites[0x23];
                sprite = Resources.sprites[0x24];
                Sprite sprite3 = Resources.sprites[0x20];
                points = RecordStorage.board.getScore();
                // The progress track spans the middle half of the screen, three quarters of the
                // way down the strip. A 320-pixel screen gives x 80 and width 160.
                int barX = this.screenWidth >> 0x2;
                int barY = 0x3 * (((Layer) Resources.sprites[0x21]).getHeight() >> 0x2);
                int barWidth = this.screenWidth - (barX << 0x1);
                int innerX = ((sprite2.getHeight() - sprite.getHeight()) >> 0x1);
                // innerX centres the fill inside the track, but a track 10 or 8 pixels tall uses a
                // fixed 1-pixel inset.
                if (sprite2.getHeight() == 0xa) {
                    innerX = 0x1;
                } else if (sprite2.getHeight() == 0x8) {
                    innerX = 0x1;
                }
                // The fill width is the score scaled to the inner track, with 7 extra bits of
                // precision. For example, 3000 << 7 = 384000, and 384000 / 156 = 2461, so 1500
                // points give 192000 / 2461 = 78 pixels. The result is then capped at the full
                // inner width.
                int progressWidth = ((points << 0x7) / ((LevelLoader.threeStarScore << 0x7) / (barWidth - (innerX << 0x1))));
                if (progressWidth > (barWidth - (innerX << 0x1))) {
                    progressWidth = barWidth - (innerX << 0x1);
                }
                this.drawTiledBar(barX, barY, barWidth, sprite2, g);
                this.drawTiledBar(barX + innerX, barY + innerX, progressWidth, sprite, g);
                // A marker is centred at each threshold's share of the track. Thresholds of 1000
                // and 2000 out of 3000 on a 160-pixel track at x 80 land 53 and 106 pixels in,
                // minus half the marker width.
                int listX = barX + ((LevelLoader.oneStarScore << 0x7) / ((LevelLoader.threeStarScore << 0x7) / barWidth)) - (sprite3.getWidth() >> 0x1);
                // Frame 0 is used only when the score is strictly above the threshold; reaching it
                // exactly still shows frame 1.
                sprite3.setFrame((points > LevelLoader.oneStarScore) ? 0x0 : 0x1);
                sprite3.setPosition(listX, barY + (((sprite2.getHeight() - sprite3.getHeight()) >> 0x1)));
                sprite3.paint(g);
                listX = barX + ((LevelLoader.twoStarScore << 0x7) / ((LevelLoader.threeStarScore << 0x7) / barWidth)) - (sprite3.getWidth() >> 0x1);
                sprite3.setFrame((points > LevelLoader.twoStarScore) ? 0x0 : 0x1);
                sprite3.setPosition(listX, barY + (((sprite2.getHeight() - sprite3.getHeight()) >> 0x1)));
                sprite3.paint(g);
                // The last marker is fixed at the track's right end instead of being scaled from
                // threshold to threshold.
                listX = this.screenWidth - barX - (sprite3.getWidth() >> 0x1);
                sprite3.setFrame((points > LevelLoader.threeStarScore) ? 0x0 : 0x1);
                sprite3.setPosition(listX, barY + (((sprite2.getHeight() - sprite3.getHeight()) >> 0x1)));
                sprite3.paint(g);
                break;
            case 0x1:
                // Anchor 0x11 is Graphics.TOP | Graphics.HCENTER, and titleRect.x is half the
                // screen width, so the title is centred horizontally at the top.
                g.drawImage(this.titleImage, this.titleRect.x, this.titleRect.y, 0x11);
                // Buttons 5, 1 and 6 are drawn, and the one whose index equals subState gets the
                // highlight.
                if (this.subState == 0x5) {
                    this.drawButton(g, 0x5, true);
                } else {
                    this.drawButton(g, 0x5, false);
                }
                if (this.subState == 0x1) {
                    this.drawButton(g, 0x1, true);
                } else {
                    this.drawButton(g, 0x1, false);
                }
                if (this.subState == 0x6) {
                    this.drawButton(g, 0x6, true);
                    break;
                } else {
                    this.drawButton(g, 0x6, false);
                    break;
                }
            case 0x2:
                this.drawBackground(g);
                // Completion shows the scored summary with stars; failure shows the reason and the
                // total.
                if (RecordStorage.board.isCompleted()) {
                    this.drawStatsScreen(g);
                    break;
                } else if (RecordStorage.board.isFailed()) {
                    this.drawResultScreen(g);
                }
                break;
            case 0x3:
                this.drawBackground(g);
                // The text is drawn scrolled by scrollOffset inside contentRect.
                this.messageText.draw(g, this.contentRect, this.scrollOffset, 0x14);
                // The markers wait until no transition is pending, Animator 3 has reached its
                // target and the text is tall enough to scroll.
                if (!this.transitionPending && this.items[0x3].y - this.items[0x3].target.y == 0x0 && this.messageText.getHeight() >= this.contentRect.height) {
                    this.markerSprite.setFrame(FrameIds.back);
                    if (this.scrollChanged) {
                        // Transform 5 is Sprite.TRANS_ROT90 and 7 is Sprite.TRANS_MIRROR_ROT90, so
                        // the back frame serves as both the upper and the lower marker.
                        this.markerSprite.setTransform(0x5);
                        this.markerSprite.setPosition(this.buttonRects[0x7].x, this.buttonRects[0x7].y);
                        this.markerSprite.paint(g);
                    }
                    if (this.canScrollDown) {
                        this.markerSprite.setTransform(0x7);
                        this.markerSprite.setPosition(this.buttonRects[0x8].x, this.buttonRects[0x8].y);
                        this.markerSprite.paint(g);
                    }
                    break;
                } else {
                    break;
                }
            case 0x4:
                this.drawBackground(g);
                String backText = "";
                // Intro page 0 uses string 0x1d. Later pages use a string chosen by mode, and
                // modes 4, 6 and 7 get an empty page.
                if (GameCanvas.introStep == 0x0) {
                    backText = Resources.texts[0x0].getString(0x1d);
                } else {
                    switch (this.mode) {
                        case 0x0:
                            backText = Resources.texts[0x0].getString(0x1f);
                            break;
                        case 0x1:
                            backText = Resources.texts[0x0].getString(0x23);
                            break;
                        case 0x2:
                            backText = Resources.texts[0x0].getString(0x21);
                            break;
                        case 0x3:
                            backText = Resources.texts[0x0].getString(0x22);
                            break;
                        case 0x5:
                            backText = Resources.texts[0x0].getString(0x20);
                            break;
                    }
                }
                boolean wideScreen = false;
                if (this.screenWidth == 0xb0 && this.screenHeight == 0xd0) {
                    wideScreen = true;
                }
                if (this.screenWidth == 0xb0 && this.screenHeight == 0xdc) {
                    wideScreen = true;
                }
                if (this.screenWidth == 0xd0 && this.screenHeight == 0xd0) {
                    wideScreen = true;
                }
                if (GameCanvas.smallScreen) {
                    wideScreen = true;
                }
                if (wideScreen) {
                    this.bodyText.setText(backText, this.contentRect.width);
                    // The block is centred vertically on contentRect: with a centre at 250 and a
                    // 60-pixel text it spans 220 to 280.
                    Rect bodyRect = new Rect(this.contentRect.x, this.contentRect.centerY() - (this.bodyText.getHeight() >> 0x1), this.contentRect.width, this.bodyText.getHeight());
                    this.bodyText.layout();
                    this.bodyText.draw(g, bodyRect, 0x0, 0x11);
                } else {
                    this.bodyText.setText(backText, this.contentRect.width);
                    Rect bodyRect = new Rect(this.contentRect.x, this.contentRect.centerY() - (this.bodyText.getHeight() >> 0x1), this.contentRect.width, this.bodyText.getHeight());
                    this.bodyText.layout();
                    this.bodyText.draw(g, bodyRect, 0x0, 0x11);
                }
                break;
            case 0x5:
                this.drawBackground(g);
                String description = "";
                switch (this.mode) {
                    case 0x0:
                        // Each mode's description joins text strings with the level's limits and
                        // one-star score, so the figures shown match what LevelLoader loaded.
                        description = Resources.texts[0x0].getString(0x2b) + " " + LevelLoader.moveLimit + " " + Resources.texts[0x0].getString(0x2c) + ". " + Resources.texts[0x0].getString(0x24) + " " + LevelLoader.oneStarScore + " " + Resources.texts[0x0].getString(0x25);
                        break;
                    case 0x1:
                        description = Resources.texts[0x0].getString(0x24) + " " + LevelLoader.oneStarScore + " " + Resources.texts[0x0].getString(0x25) + " " + Resources.texts[0x0].getString(0x2d) + " " + LevelLoader.timeLimit + " " + Resources.texts[0x0].getString(0x2e);
                        break;
                    case 0x2:
                        description = Resources.texts[0x0].getString(0x27) + " " + LevelLoader.firstTarget + " " + Resources.texts[0x0].getString(0x28) + " " + Resources.texts[0x0].getString(0x2b) + " " + LevelLoader.moveLimit + " " + Resources.texts[0x0].getString(0x30) + ". " + Resources.texts[0x0].getString(0x24) + " " + LevelLoader.oneStarScore + " " + Resources.texts[0x0].getString(0x25);
                        break;
                    case 0x3:
                        description = Resources.texts[0x0].getString(0x29) + " " + LevelLoader.secondTarget + " " + Resources.texts[0x0].getString(0x2a) + " " + Resources.texts[0x0].getString(0x2f) + " " + LevelLoader.moveLimit + " " + Resources.texts[0x0].getString(0x30) + ". " + Resources.texts[0x0].getString(0x24) + " " + LevelLoader.oneStarScore + " " + Resources.texts[0x0].getString(0x25);
                        break;
                    case 0x4:
                        description = Resources.texts[0x0].getString(0x26) + " " + Resources.texts[0x0].getString(0x2d) + " " + LevelLoader.timeLimit + " " + Resources.texts[0x0].getString(0x2e) + ". " + Resources.texts[0x0].getString(0x24) + " " + LevelLoader.oneStarScore + " " + Resources.texts[0x0].getString(0x25);
                        break;
                    case 0x5:
                        description = Resources.texts[0x0].getString(0x26) + "\n" + Resources.texts[0x0].getString(0x24) + " " + LevelLoader.oneStarScore + " " + Resources.texts[0x0].getString(0x25);
                        break;
                    case 0x6:
                        description = Resources.texts[0x0].getString(0x27) + " " + LevelLoader.firstTarget + " " + Resources.texts[0x0].getString(0x28) + " " + Resources.texts[0x0].getString(0x2d) + " " + LevelLoader.timeLimit + " " + Resources.texts[0x0].getString(0x2e) + ". " + Resources.texts[0x0].getString(0x24) + " " + LevelLoader.oneStarScore + " " + Resources.texts[0x0].getString(0x25);
                        break;
                    case 0x7:
                        description = Resources.texts[0x0].getString(0x2b) + " " + LevelLoader.moveLimit + " " + Resources.texts[0x0].getString(0x2c) + " " + Resources.texts[0x0].getString(0x2d) + " " + LevelLoader.timeLimit + " " + Resources.texts[0x0].getString(0x2e) + ". " + Resources.texts[0x0].getString(0x24) + " " + LevelLoader.oneStarScore + " " + Resources.texts[0x0].getString(0x25);
                        break;
                }
                this.detailText.setText(description, this.contentRect.width);
                // The level number is shown one-based, so level 0 reads as 1.
                this.summaryText.setText(Resources.texts[0x0].getString(0x8) + " " + (this.level + 0x1), this.contentRect.width);
                // The medal row sits between the two texts. levelRect is raised, and summaryRect
                // lowered, by half the medal height plus half the summary height around the detail
                // block's centred position, and each medal's bottom touches summaryRect's top.
                Rect summaryRect = new Rect(this.contentRect.x, this.contentRect.centerY() - (this.detailText.getHeight() >> 0x1) + (this.medalSprite.getHeight() >> 0x1) + (this.summaryText.getHeight() >> 0x1), this.contentRect.width, this.detailText.getHeight());
                Rect levelRect = new Rect(this.contentRect.x, this.contentRect.centerY() - (this.detailText.getHeight() >> 0x1) - (this.medalSprite.getHeight() >> 0x1) - (this.summaryText.getHeight() >> 0x1), this.contentRect.width, this.detailText.getHeight());
                this.summaryText.layout();
                this.summaryText.draw(g, levelRect, 0x0, 0x11);
                // Each mode draws one medal frame, centred. Modes 4, 6 and 7 draw two frames
                // instead.
                switch (this.mode) {
                    case 0x0:
                        this.medalSprite.setFrame(0x0);
                        this.medalSprite.setPosition((this.screenWidth - this.medalSprite.getWidth()) >> 0x1, summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        break;
                    case 0x1:
                        this.medalSprite.setFrame(0x4);
                        this.medalSprite.setPosition((this.screenWidth - this.medalSprite.getWidth()) >> 0x1, summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        break;
                    case 0x2:
                        this.medalSprite.setFrame(0x2);
                        this.medalSprite.setPosition((this.screenWidth - this.medalSprite.getWidth()) >> 0x1, summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        break;
                    case 0x3:
                        this.medalSprite.setFrame(0x1);
                        this.medalSprite.setPosition((this.screenWidth - this.medalSprite.getWidth()) >> 0x1, summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        break;
                    case 0x4:
                        this.medalSprite.setFrame(0x4);
                        // The pair overlaps by two fifths of a medal width. On a 240-pixel screen
                        // with 50-pixel medals, the first starts at 120 - 50 + 10 = 80 and the
                        // second at 110.
                        this.medalSprite.setPosition(((this.screenWidth >> 0x1) - this.medalSprite.getWidth()) + (this.medalSprite.getWidth() / 0x5), summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        this.medalSprite.setFrame(0x3);
                        this.medalSprite.setPosition((this.screenWidth >> 0x1) - (this.medalSprite.getWidth() / 0x5), summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        break;
                    case 0x5:
                        this.medalSprite.setFrame(0x3);
                        this.medalSprite.setPosition((this.screenWidth - this.medalSprite.getWidth()) >> 0x1, summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        break;
                    case 0x6:
                        this.medalSprite.setFrame(0x4);
                        this.medalSprite.setPosition(((this.screenWidth >> 0x1) - this.medalSprite.getWidth()) + (this.medalSprite.getWidth() / 0x5), summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        this.medalSprite.setFrame(0x2);
                        this.medalSprite.setPosition((this.screenWidth >> 0x1) - (this.medalSprite.getWidth() / 0x5), summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        break;
                    case 0x7:
                        this.medalSprite.setFrame(0x4);
                        this.medalSprite.setPosition(((this.screenWidth >> 0x1) - this.medalSprite.getWidth()) + (this.medalSprite.getWidth() / 0x5), summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        this.medalSprite.setFrame(0x0);
                        this.medalSprite.setPosition((this.screenWidth >> 0x1) - (this.medalSprite.getWidth() / 0x5), summaryRect.y - this.medalSprite.getHeight());
                        this.medalSprite.paint(g);
                        break;
                }
                this.detailText.layout();
                this.detailText.draw(g, summaryRect, 0x0, 0x11);
                break;
            case 0x6:
                this.drawBackground(g);
                // State 6 shows string 0x4e in the content area, with confirm and cancel handles.
                String text = Resources.texts[0x0].getString(0x4e);
                this.detailText.setText(text, this.contentRect.width);
                this.detailText.layout();
                this.detailText.draw(g, this.contentRect, 0x0, 0x3);
                break;
            case 0x7:
                this.drawBackground(g);
                String message = "";
                if (!this.multiplayer) {
                    // Single play picks its message by whether GameCanvas.gameTime equals 0xb4;
                    // multiplayer checks whether multiplayerGameTime equals 0x3c.
                    if (GameCanvas.gameTime == 0xb4) {
                        message = Resources.texts[0x0].getString(0x49) + " " + Resources.texts[0x0].getString(0x4a);
                    } else {
                        message = Resources.texts[0x0].getString(0x48);
                    }
                } else if (GameCanvas.multiplayerGameTime == 0x3c) {
                    message = Resources.texts[0x0].getString(0x4c);
                } else {
                    message = Resources.texts[0x0].getString(0x4b);
                }
                this.detailText.setText(message, this.contentRect.width);
                Rect messageRect = new Rect(this.contentRect.x, this.contentRect.centerY() - (this.detailText.getHeight() >> 0x1), this.contentRect.width, this.detailText.getHeight());
                this.detailText.layout();
                this.detailText.draw(g, messageRect, 0x0, 0x11);
                break;
            case 0x8:
                this.drawBackground(g);
                // State 8 draws its prompt line by line through drawMessageText, with confirm and
                // cancel handles.
                this.drawMessageText(g);
                break;
        }
        // Soft key handles per state. Next is offered only below level 79 (0x4f), or 19 (0x13) in
        // multiplayer, the same limit keyPressed checks before advancing.
        if (this.state == 0x0) {
            this.drawRightHandle(FrameIds.pause, g);
        } else if (this.state == 0x2) {
            // A failed level offers restart on the left and menu on the right.
            if (RecordStorage.board.isFailed()) {
                this.drawLeftHandle(FrameIds.restart, g);
                this.drawRightHandle(FrameIds.menu, g);
            } else if (RecordStorage.board.isCompleted()) {
                if (this.level < (this.multiplayer ? 0x13 : 0x4f)) {
                    this.drawLeftHandle(FrameIds.next, g);
                }
                this.drawRightHandle(FrameIds.menu, g);
            }
        } else if (this.state == 0x3) {
            this.drawRightHandle(FrameIds.back, g);
        } else if (this.state == 0x1) {
            this.drawRightHandle(FrameIds.back, g);
        } else if (this.state == 0x4) {
            this.drawLeftHandle(FrameIds.confirm, g);
        } else if (this.state == 0x5) {
            this.drawLeftHandle(FrameIds.confirm, g);
        } else if (this.state == 0x7) {
            this.drawRightHandle(FrameIds.close, g);
        } else if (this.state == 0x6) {
            this.drawLeftHandle(FrameIds.confirm, g);
            this.drawRightHandle(FrameIds.cancel, g);
        } else if (this.state == 0x8) {
            this.drawLeftHandle(FrameIds.confirm, g);
            this.drawRightHandle(FrameIds.cancel, g);
        }
    }

    /**
     * Paints a menu button as arrow frame 0 with an icon centred on it, chosen by index, then
     * overlays the highlight when selected. Indices without a case draw nothing but still take the
     * highlight.
     */
    private void drawButton(Graphics g, int index, boolean selected) {
        // The icon is sprite 0, the same object used for markerSprite, so its frame and position
        // are overwritten on every call.
        this.cursorSprite = Resources.sprites[0x0];
        this.arrowSprite.setFrame(0x0);
        switch (index) {
            case 0x1:
                this.cursorSprite.setFrame(0x0);
                this.arrowSprite.setPosition(this.buttonRects[index].x, this.buttonRects[index].y);
                this.cursorSprite.setPosition(this.buttonRects[index].x + ((((Layer) this.arrowSprite).getWidth() >> 0x1) - (((Layer) this.cursorSprite).getWidth() >> 0x1)), this.buttonRects[index].y + ((((Layer) this.arrowSprite).getHeight() >> 0x1) - (((Layer) this.cursorSprite).getHeight() >> 0x1)));
                this.arrowSprite.paint(g);
                this.cursorSprite.paint(g);
                break;
            case 0x3:
                // The icon follows the canvas sound's on or off state, so it changes after a
                // toggle without further state here.
                this.cursorSprite.setFrame((this.canvas.getSound().isOn() ? FrameIds.soundOn : FrameIds.soundOff));
                this.arrowSprite.setPosition(this.buttonRects[index].x, this.buttonRects[index].y);
                this.cursorSprite.setPosition(this.buttonRects[index].x + ((((Layer) this.arrowSprite).getWidth() >> 0x1) - (((Layer) this.cursorSprite).getWidth() >> 0x1)), this.buttonRects[index].y + ((((Layer) this.arrowSprite).getHeight() >> 0x1) - (((Layer) this.cursorSprite).getHeight() >> 0x1)));
                this.arrowSprite.paint(g);
                this.cursorSprite.paint(g);
                break;
            case 0x5:
                this.cursorSprite.setFrame(FrameIds.restart);
                this.arrowSprite.setPosition(this.buttonRects[index].x, this.buttonRects[index].y);
                // This button halves the size difference, while the others halve each size
                // separately. The two can differ by one pixel: an arrow of 32 and an icon of 21
                // give 5 here but 6 with the other formula.
                this.cursorSprite.setPosition(this.buttonRects[index].x + ((((Layer) this.arrowSprite).getWidth() - ((Layer) this.cursorSprite).getWidth()) >> 0x1), this.buttonRects[index].y + ((((Layer) this.arrowSprite).getHeight() - ((Layer) this.cursorSprite).getHeight()) >> 0x1));
                this.arrowSprite.paint(g);
                this.cursorSprite.paint(g);
                break;
            case 0x6:
                this.cursorSprite.setFrame(FrameIds.menu);
                this.arrowSprite.setPosition(this.buttonRects[index].x, this.buttonRects[index].y);
                this.cursorSprite.setPosition(this.buttonRects[index].x + ((((Layer) this.arrowSprite).getWidth() >> 0x1) - (((Layer) this.cursorSprite).getWidth() >> 0x1)), this.buttonRects[index].y + ((((Layer) this.arrowSprite).getHeight() >> 0x1) - (((Layer) this.cursorSprite).getHeight() >> 0x1)));
                this.arrowSprite.paint(g);
                this.cursorSprite.paint(g);
                break;
        }
        // Button 5's highlight centres on the icon sprite, which was placed just above; the others
        // centre on their rectangle. Both sit one pixel low.
        if (selected) {
            this.cursorSprite = Resources.sprites[0x0];
            if (selected) {
                if (index == 0x5) {
                    this.highlightSprite.setPosition(this.cursorSprite.getX() - ((this.highlightSprite.getWidth() - this.cursorSprite.getWidth()) >> 0x1), this.cursorSprite.getY() - ((this.highlightSprite.getHeight() - this.cursorSprite.getHeight()) >> 0x1) + 0x1);
                    this.highlightSprite.paint(g);
                } else {
                    this.highlightSprite.setPosition(this.buttonRects[index].centerX() - (this.highlightSprite.getWidth() >> 0x1), this.buttonRects[index].centerY() - (this.highlightSprite.getHeight() >> 0x1) + 0x1);
                    this.highlightSprite.paint(g);
                }
            }
        }
    }

    // Draws a bar from the sprite's frames: 0 left end, 1 repeated middle, 2 right end.
    private void drawTiledBar(int x, int y, int width, Sprite sprite, Graphics g) {
        // Middle tiles are clipped to the span between the end caps. With a 100-pixel bar of
        // 30-pixel tiles, the clip covers x + 30 to x + 70.
        g.setClip(x + sprite.getWidth(), y, width - (sprite.getWidth() << 0x1), sprite.getHeight());
        sprite.setFrame(0x1);
        // width / spriteWidth tiles are laid from x; the first tile lies under the left cap and is
        // clipped away.
        for (int i = 0x0; i < (width / sprite.getWidth()); ++i) {
            sprite.setPosition(x + (i * sprite.getWidth()), y);
            sprite.paint(g);
        }
        // The caps are drawn with the clip widened to the whole bar, the right cap flush with its
        // end at x + width - spriteWidth.
        g.setClip(x, y, width, sprite.getHeight());
        sprite.setFrame(0x0);
        sprite.setPosition(x, y);
        sprite.paint(g);
        sprite.setFrame(0x2);
        sprite.setPosition(x + width - sprite.getWidth(), y);
        sprite.paint(g);
        // Leaves the clip as the full screen, whatever the caller had set before.
        g.setClip(0x0, 0x0, this.screenWidth, this.screenHeight);
    }

    private void drawLevelCount(Graphics g) {
        // Moves left are moveLimit minus movesUsed, with no clamp at zero.
        String counterText = "" + (LevelLoader.moveLimit - GameCanvas.movesUsed) + "";
        // The counter band is two thirds of the strip's height. It is shifted opposite to Animator
        // 5's distance from its target, so a 30-pixel offset below the target moves the band 30
        // pixels up.
        Rect frameRect = new Rect(0x0, 0x0 - (this.items[0x5].y - this.items[0x5].target.y), this.screenWidth, (Resources.sprites[0x21].getHeight() / 0x3) << 0x1);
        this.countText.setText(counterText, this.textRect.width);
        this.counterSprite.setFrame(0x0);
        this.counterSprite.setPosition(frameRect.centerX() - (this.counterSprite.getWidth() >> 0x1), frameRect.centerY() - (this.counterSprite.getHeight() >> 0x1));
        this.counterSprite.paint(g);
        this.countText.draw(g, frameRect, 0x0, 0x3);
    }

    private void drawScoreCount(Graphics g) {
        // Time left is the level's time limit, cast to int, minus the board's elapsed time,
        // floored at 0.
        String counterText = "" + (((int) LevelLoader.timeLimit - RecordStorage.board.getElapsedTime()) < 0x0 ? 0x0 : ((int) LevelLoader.timeLimit - RecordStorage.board.getElapsedTime())) + "";
        Rect frameRect = new Rect(0x0, 0x0 - (this.items[0x5].y - this.items[0x5].target.y), this.screenWidth, (Resources.sprites[0x21].getHeight() / 0x3) << 0x1);
        this.countText.setText(counterText, this.textRect.width);
        this.counterSprite.setFrame(0x0);
        this.counterSprite.setPosition(frameRect.centerX() - (this.counterSprite.getWidth() >> 0x1), frameRect.centerY() - (this.counterSprite.getHeight() >> 0x1));
        this.counterSprite.paint(g);
        this.countText.draw(g, frameRect, 0x0, 0x3);
    }

    private void drawBestScore(int iconFrame, int bestScore, Graphics g) {
        // Negative remainders, such as more pickups than the target, show as 0.
        if (bestScore < 0x0) {
            bestScore = 0x0;
        }
        String bestText = "X" + Integer.toString(bestScore) + " ";
        Sprite sprite = Resources.sprites[0x22];
        // The box mirrors the score box: three box heights wide, ending half a box height inside
        // the strip's right edge. With a 320-pixel screen and 240-pixel strip it spans 210 to 270.
        Rect rect = new Rect(((this.screenWidth + Resources.sprites[0x21].getWidth()) >> 0x1) - (sprite.getHeight() >> 0x1) - sprite.getHeight() * 0x3, (Resources.sprites[0x21].getHeight() / 0x3) - (sprite.getHeight() >> 0x1), sprite.getHeight() * 0x3, sprite.getHeight());
        this.drawTiledBar(rect.x, rect.y, rect.width, sprite, g);
        Rect textRect2 = new Rect(rect);
        // The text starts three eighths of the box in, for example 30 - 7 = 23 pixels for a
        // 60-pixel box, which leaves that left part for the icon.
        textRect2.x += (textRect2.width >> 0x1) - (textRect2.width >> 0x3);
        this.scoreText.setText(bestText, this.textRect.width);
        this.scoreText.draw(g, textRect2, 0x0, 0x6);
        Resources.sprites[0x1f].setFrame(iconFrame);
        // Sprite 0x1f shows iconFrame, centred in the left part before the text and vertically in
        // the box.
        Resources.sprites[0x1f].setPosition(rect.x + (((rect.width >> 0x1) - (rect.width >> 0x3) - Resources.sprites[0x1f].getWidth()) >> 0x1), rect.y + ((sprite.getHeight() - Resources.sprites[0x1f].getHeight()) >> 0x1));
        Resources.sprites[0x1f].paint(g);
    }

    private void drawBackground(Graphics g) {
        this.iconSprite.getWidth();
        Rect paintRect = this.frameRect;
        // Draws the framed panel in frameRect from the tile sprite, for every non-play state that
        // calls this.
        GameCanvas.drawFrame(g, this.iconSprite, paintRect);
    }

    private void drawMessageText(Graphics g) {
        // The text is wrapped to contentRect's width, and each line is drawn at its centre x, one
        // font line apart.
        String bodyText = Resources.texts[0x0].getString(0x4d);
        this.detailText.setText(bodyText, this.contentRect.width);
        int lineCount = this.detailText.getLineCount();
        int yPos = this.contentRect.centerY() - (this.detailText.getHeight() >> 0x1);
        // Taller texts are nudged up from the centred start. With a 16-pixel line, 7 or more lines
        // rise 8 pixels, 5 or 6 rise 4 and 3 or 4 rise 2.
        if (lineCount >= 0x7) {
            yPos -= Resources.fonts[0x0].getLineHeight() >> 0x1;
        } else if (lineCount >= 0x5) {
            yPos -= Resources.fonts[0x0].getLineHeight() >> 0x2;
        } else if (lineCount >= 0x3) {
            yPos -= Resources.fonts[0x0].getLineHeight() >> 0x3;
        }
        for (int i = 0x0; i < lineCount; ++i) {
            Resources.fonts[0x0].drawChars(g, this.detailText.getLine(i).toCharArray(), this.contentRect.centerX(), yPos, 0x11);
            yPos += Resources.fonts[0x0].getLineHeight();
        }
    }

    private void drawStatsScreen(Graphics g) {
        int score = RecordStorage.board.getScore();
        int lineHeight = Resources.fonts[0x0].getLineHeight();
        this.detailText.setText(Resources.texts[0x0].getString(0x38), this.contentRect.width - (lineHeight << 0x1));
        // The base line is the total minus the bonus and both target scores. With 2500 total, 300
        // bonus and 200 first-target points, it reads 2000. The first-target line appears only in
        // mode 2 and the second only in mode 3.
        String statsText = "" + Resources.texts[0x0].getString(0xa) + ": " + (score - RecordStorage.board.getBonusScore() - RecordStorage.board.getFirstTargetScore() - RecordStorage.board.getSecondTargetScore()) + "\n" + Resources.texts[0x0].getString(0x39) + ": " + RecordStorage.board.getBonusScore() + "\n" + ((this.mode == 0x2) ? (Resources.texts[0x0].getString(0x3b) + ": " + RecordStorage.board.getFirstTargetScore() + "\n") : "") + ((this.mode == 0x3) ? (Resources.texts[0x0].getString(0x3a) + ": " + RecordStorage.board.getSecondTargetScore() + "\n") : "") + "\nTOTAL: " + score;
        this.summaryText.setText(statsText, this.contentRect.width - lineHeight);
        boolean compact = false;
        // Compact spacing applies on screens under 480 pixels high with the language code "es",
        // shrinking the gap to three quarters of a line, for example 16 to 12.
        if (GameCanvas.screenHeight < 0x280 && GameCanvas.screenHeight < 0x1e0 && Resources.getLanguage().compareTo("es") == 0x0) {
            compact = true;
        }
        // The block is the heading, the star row (the logo's height) and the summary with two
        // gaps, centred on contentRect. With 16 + 40 + 80 + 32 = 168 around a centre at 250, it
        // starts at 166.
        int totalHeight = this.detailText.getHeight() + this.logoSprite.getHeight() + this.summaryText.getHeight();
        int spacing = Resources.fonts[0x0].getLineHeight();
        if (compact) {
            spacing -= Resources.fonts[0x0].getLineHeight() >> 0x2;
        }
        totalHeight += spacing << 0x1;
        int yPos = this.contentRect.centerY() - (totalHeight >> 0x1);
        for (int i = 0x0; i < this.detailText.getLineCount(); ++i) {
            Resources.fonts[0x0].drawChars(g, this.detailText.getLine(i).toCharArray(), this.contentRect.centerX(), yPos, 0x11);
            yPos += Resources.fonts[0x0].getLineHeight();
        }
        yPos += spacing;
        int xPos = this.contentRect.centerX() - (this.logoSprite.getWidth() >> 0x1);
        if (score >= LevelLoader.threeStarScore) {
            // The star frame order depends on whether the star sprite is 80 pixels tall. Two
            // frames are stacked at each side position, and stars are bottom-aligned with the
            // logo.
            if (this.starSprite.getHeight() == 0x50) {
                this.starSprite.setFrame(0x0);
            } else {
                this.starSprite.setFrame(0x3);
            }
            this.starSprite.setPosition(xPos - this.starSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
            if (this.starSprite.getHeight() == 0x50) {
                this.starSprite.setFrame(0x1);
            } else {
                this.starSprite.setFrame(0x2);
            }
            this.starSprite.setPosition(xPos - this.starSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
            this.logoSprite.setFrame(0x1);
            this.logoSprite.setPosition(xPos, yPos);
            this.logoSprite.paint(g);
            this.logoSprite.setFrame(0x0);
            this.logoSprite.setPosition(xPos, yPos);
            this.logoSprite.paint(g);
            if (this.starSprite.getHeight() == 0x50) {
                this.starSprite.setFrame(0x3);
            } else {
                this.starSprite.setFrame(0x0);
            }
            this.starSprite.setPosition(xPos + this.logoSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
            if (this.starSprite.getHeight() == 0x50) {
                this.starSprite.setFrame(0x2);
            } else {
                this.starSprite.setFrame(0x1);
            }
            this.starSprite.setPosition(xPos + this.logoSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
        } else if (score >= LevelLoader.twoStarScore) {
            if (this.starSprite.getHeight() == 0x50) {
                this.starSprite.setFrame(0x0);
            } else {
                this.starSprite.setFrame(0x3);
            }
            this.starSprite.setPosition(xPos - this.starSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
            if (this.starSprite.getHeight() == 0x50) {
                this.starSprite.setFrame(0x1);
            } else {
                this.starSprite.setFrame(0x2);
            }
            this.starSprite.setPosition(xPos - this.starSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
            this.logoSprite.setFrame(0x1);
            this.logoSprite.setPosition(xPos, yPos);
            this.logoSprite.paint(g);
            this.logoSprite.setFrame(0x0);
            this.logoSprite.setPosition(xPos, yPos);
            this.logoSprite.paint(g);
            this.starSprite.setFrame(0x0);
            this.starSprite.setPosition(xPos + this.logoSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
        } else if (score >= LevelLoader.oneStarScore) {
            if (this.starSprite.getHeight() == 0x50) {
                this.starSprite.setFrame(0x0);
            } else {
                this.starSprite.setFrame(0x3);
            }
            this.starSprite.setPosition(xPos - this.starSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
            if (this.starSprite.getHeight() == 0x50) {
                this.starSprite.setFrame(0x1);
            } else {
                this.starSprite.setFrame(0x2);
            }
            this.starSprite.setPosition(xPos - this.starSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
            this.logoSprite.setFrame(0x1);
            this.logoSprite.setPosition(xPos, yPos);
            this.logoSprite.paint(g);
            this.starSprite.setFrame(0x0);
            this.starSprite.setPosition(xPos + this.logoSprite.getWidth(), yPos + this.logoSprite.getHeight() - this.starSprite.getHeight());
            this.starSprite.paint(g);
        }
        // The cursor always skips the logo height, so the summary stays in place whether or not
        // stars were drawn.
        yPos += this.logoSprite.getHeight() + spacing;
        for (int i = 0x0; i < this.summaryText.getLineCount(); ++i) {
            Resources.fonts[0x0].drawChars(g, this.summaryText.getLine(i).toCharArray(), this.contentRect.centerX(), yPos, 0x11);
            yPos += Resources.fonts[0x0].getLineHeight();
        }
    }

    private void drawResultScreen(Graphics g) {
        int score = RecordStorage.board.getScore();
        int lineHeight = Resources.fonts[0x0].getLineHeight();
        this.detailText.setText(Resources.texts[0x0].getString(0x3c), this.contentRect.width - lineHeight);
        String firstLine = "";
        // Fail reasons 1 to 4 each pick a string; any other value falls back to the one used for
        // reason 2.
        switch (RecordStorage.board.getFailReason()) {
            case 0x1:
                firstLine = "" + Resources.texts[0x0].getString(0x3f);
                break;
            case 0x2:
                firstLine = "" + Resources.texts[0x0].getString(0x3d);
                break;
            case 0x3:
                firstLine = "" + Resources.texts[0x0].getString(0x40);
                break;
            case 0x4:
                firstLine = "" + Resources.texts[0x0].getString(0x3e);
                break;
            default:
                firstLine = "" + Resources.texts[0x0].getString(0x3d);
                break;
        }
        String resultText = "" + firstLine + "\n" + Resources.texts[0x0].getString(0x34);
        String fullText = "" + resultText + "\n\nTOTAL: " + score;
        this.summaryText.setText(fullText, this.contentRect.width);
        int totalHeight = this.detailText.getHeight() + this.summaryText.getHeight();
        // Two line heights separate the heading from the reason and total, and the whole block is
        // centred vertically on contentRect.
        int spacing = Resources.fonts[0x0].getLineHeight() << 0x1;
        totalHeight += spacing;
        int yPos = this.contentRect.centerY() - (totalHeight >> 0x1);
        for (int i = 0x0; i < this.detailText.getLineCount(); ++i) {
            Resources.fonts[0x0].drawChars(g, this.detailText.getLine(i).toCharArray(), this.contentRect.centerX(), yPos, 0x11);
            yPos += Resources.fonts[0x0].getLineHeight();
        }
        yPos += spacing;
        for (int i = 0x0; i < this.summaryText.getLineCount(); ++i) {
            Resources.fonts[0x0].drawChars(g, this.summaryText.getLine(i).toCharArray(), this.contentRect.centerX(), yPos, 0x11);
            yPos += Resources.fonts[0x0].getLineHeight();
        }
    }

    private void drawLeftHandle(int handleType, Graphics g) {
        this.arrowSprite.setFrame(0x0);
        // The arrow sits at the area's left edge, three quarters of an arrow height down. A
        // 320-pixel screen with 32-pixel arrows puts it at y 280, 8 pixels above the bottom.
        this.arrowSprite.setPosition(this.buttonRects[0x0].x, this.buttonRects[0x0].y + this.arrowSprite.getHeight() - (this.arrowSprite.getHeight() >> 0x2));
        this.arrowSprite.paint(g);
        this.markerSprite.setFrame(handleType);
        // Transform 0 is Sprite.TRANS_NONE; the shared marker sprite may still carry a
        // scroll-marker rotation from state 3.
        this.markerSprite.setTransform(0x0);
        this.markerSprite.setPosition(this.arrowSprite.getX() + ((this.arrowSprite.getWidth() >> 0x1) - (this.markerSprite.getWidth() >> 0x1)), this.arrowSprite.getY() + ((this.arrowSprite.getHeight() >> 0x1) - (this.markerSprite.getHeight() >> 0x1)));
        this.markerSprite.paint(g);
    }

    private void drawRightHandle(int handleType, Graphics g) {
        this.arrowSprite.setFrame(0x0);
        // The area is two arrows wide and starts at screen width minus two widths, so adding one
        // width puts the arrow flush with the right edge.
        this.arrowSprite.setPosition(this.buttonRects[0x4].x + this.arrowSprite.getWidth(), this.buttonRects[0x4].y + this.arrowSprite.getHeight() - (this.arrowSprite.getHeight() >> 0x2));
        this.arrowSprite.paint(g);
        this.markerSprite.setFrame(handleType);
        this.markerSprite.setTransform(0x0);
        this.markerSprite.setPosition(this.arrowSprite.getX() + ((this.arrowSprite.getWidth() >> 0x1) - (this.markerSprite.getWidth() >> 0x1)), this.arrowSprite.getY() + ((this.arrowSprite.getHeight() >> 0x1) - (this.markerSprite.getHeight() >> 0x1)));
        this.markerSprite.paint(g);
    }

    public final void onHide() {}

    /**
     * Routes a key by state: play keys go to the board, menu keys move subState, and soft keys and
     * action 5 request transitions. The repaint at the end follows every key except the early
     * returns in states 4 and 5.
     */
    public final void keyPressed(int keyCode) {
        switch (this.state) {
            case 0x0:
                // In play, the soft keys are checked before the number-key filter, so they still
                // work. The right one opens the button menu and the left one goes to the board.
                if (KeyUtil.isRightSoftKey(keyCode)) {
                    this.beginPlay();
                } else if (KeyUtil.isLeftSoftKey(keyCode)) {
                    RecordStorage.board.onLeftSoftKey();
                } else if (keyCode != 0x31 && keyCode != 0x33 && keyCode != 0x39 && keyCode != 0x37) {
                    if (KeyUtil.isAction(0x3, keyCode)) {
                        RecordStorage.board.moveLeft();
                    } else if (KeyUtil.isAction(0x4, keyCode)) {
                        RecordStorage.board.moveRight();
                    } else if (KeyUtil.isAction(0x1, keyCode)) {
                        RecordStorage.board.moveUp();
                    } else if (KeyUtil.isAction(0x2, keyCode)) {
                        RecordStorage.board.moveDown();
                    } else if (KeyUtil.isAction(0x5, keyCode)) {
                        RecordStorage.board.select();
                    }
                }
                break;
            case 0x1:
                if (keyCode != 0x31 && keyCode != 0x33 && keyCode != 0x39 && keyCode != 0x37) {
                    // The three buttons form a ring. From 1, actions 1 and 2 go to 5 and actions 3
                    // and 4 go to 6. From 5, action 4 goes to 6 and the rest go to 1. From 6,
                    // actions 1 and 2 go to 5 and actions 3 and 4 go to 1.
                    switch (this.subState) {
                        case 0x1:
                            if (KeyUtil.isAction(0x1, keyCode)) {
                                this.subState = 0x5;
                            } else if (KeyUtil.isAction(0x3, keyCode)) {
                                this.subState = 0x6;
                            } else if (KeyUtil.isAction(0x4, keyCode)) {
                                this.subState = 0x6;
                            } else if (KeyUtil.isAction(0x2, keyCode)) {
                                this.subState = 0x5;
                            } else if (KeyUtil.isAction(0x5, keyCode)) {
                                // Button 1 opens the scrollable text (state 3), button 5 the
                                // state-6 prompt and button 6 the state-8 prompt.
                                this.setNextState(0x3);
                            }
                            break;
                        case 0x5:
                            if (KeyUtil.isAction(0x1, keyCode)) {
                                this.subState = 0x1;
                            } else if (KeyUtil.isAction(0x4, keyCode)) {
                                this.subState = 0x6;
                            } else if (KeyUtil.isAction(0x3, keyCode)) {
                                this.subState = 0x1;
                            } else if (KeyUtil.isAction(0x2, keyCode)) {
                                this.subState = 0x1;
                            } else if (KeyUtil.isAction(0x5, keyCode)) {
                                this.setNextState(0x6);
                                this.canvas.repaint();
                            }
                            break;
                        case 0x3:
                            if (KeyUtil.isAction(0x1, keyCode)) {
                                this.subState = 0x5;
                            } else if (KeyUtil.isAction(0x2, keyCode)) {
                                this.subState = 0x5;
                            } else if (KeyUtil.isAction(0x4, keyCode)) {
                                this.subState = 0x6;
                            } else if (KeyUtil.isAction(0x3, keyCode)) {
                                this.subState = 0x1;
                            } else if (KeyUtil.isAction(0x5, keyCode)) {}
                            break;
                        case 0x6:
                            if (KeyUtil.isAction(0x1, keyCode)) {
                                this.subState = 0x5;
                            } else if (KeyUtil.isAction(0x2, keyCode)) {
                                this.subState = 0x5;
                            } else if (KeyUtil.isAction(0x3, keyCode)) {
                                this.subState = 0x1;
                            } else if (KeyUtil.isAction(0x4, keyCode)) {
                                this.subState = 0x1;
                            } else if (KeyUtil.isAction(0x5, keyCode)) {
                                this.setNextState(0x8);
                            }
                            break;
                    }
                    // The right soft key resumes play from any button; it is checked after the
                    // navigation step.
                    if (KeyUtil.isRightSoftKey(keyCode)) {
                        this.setNextState(0x0);
                    }
                }
                break;
            case 0x2:
                // For a failed level, the right soft key goes straight to a new main menu. The
                // left one reloads the level, clears movesUsed and returns to the description.
                if (RecordStorage.board.isFailed()) {
                    if (KeyUtil.isRightSoftKey(keyCode)) {
                        this.canvas.setScreen(new MainMenuScreen(this.canvas, 0x0));
                    } else if (KeyUtil.isLeftSoftKey(keyCode)) {
                        if (!this.multiplayer) {
                            LevelLoader.load(this.level);
                        } else {
                            LevelLoader.loadMultiplayer(this.level);
                        }
                        GameCanvas.movesUsed = 0x0;
                        if (this.mode == 0x4 || this.mode == 0x5) {
                            this.setNextState(0x5);
                        } else {
                            this.setNextState(0x5);
                            if (!this.multiplayer) {
                                LevelLoader.load(this.level);
                            } else {
                                LevelLoader.loadMultiplayer(this.level);
                            }
                        }
                        // The board is re-initialised from freshly loaded LevelLoader values, so
                        // the retry starts from the level's original state with the same mode and
                        // variant.
                        RecordStorage.board.init(this.canvas, this.mode, this.level, this.variant, LevelLoader.levelOption);
                        this.canvas.getSound().stop();
                    }
                } else if (RecordStorage.board.isCompleted()) {
                    if (KeyUtil.isLeftSoftKey(keyCode)) {
                        // Advancing stores this level's score first, then loads the next level,
                        // takes its mode, recomputes the variant as enter does and shows its
                        // description.
                        if (this.level < (this.multiplayer ? 0x13 : 0x4f)) {
                            this.saveScore();
                            ++this.level;
                            GameCanvas.currentLevel = this.level;
                            if (!this.multiplayer) {
                                LevelLoader.load(this.level);
                            } else {
                                LevelLoader.loadMultiplayer(this.level);
                            }
                            this.mode = LevelLoader.levelMode;
                            GameCanvas.movesUsed = 0x0;
                            if (this.mode == LevelLoader.alternateMode || this.mode == LevelLoader.bonusMode) {
                                this.variant = LevelLoader.levelVariant;
                            } else {
                                this.variant = 0x1;
                            }
                            this.setNextState(0x5);
                            RecordStorage.board.init(this.canvas, this.mode, this.level, this.variant, LevelLoader.levelOption);
                            this.canvas.getSound().stop();
                        }
                    } else if (KeyUtil.isRightSoftKey(keyCode)) {
                        // The score is saved before the level-select screen is opened, so that
                        // screen's tables already hold this result.
                        this.saveScore();
                        this.openNextScreen();
                        // Next the shared level-grid cursor moves past this level. In multiplayer,
                        // below level 19, it steps through rows of four columns.
                        if (this.multiplayer) {
                            if (GameCanvas.currentLevel < 0x13) {
                                if (GameCanvas.levelColumn < 0x3) {
                                    ++GameCanvas.levelColumn;
                                    ++GameCanvas.currentLevel;
                                } else {
                                    GameCanvas.levelColumn = 0x0;
                                    ++GameCanvas.levelRow;
                                    ++GameCanvas.currentLevel;
                                }
                            }
                        } else if (GameCanvas.currentLevel < 0x3b) {
                            if (GameCanvas.levelColumn < 0x3) {
                                ++GameCanvas.levelColumn;
                                ++GameCanvas.currentLevel;
                            } else {
                                // After level 19 or 39 the cursor starts a new page at row 0. For
                                // example, currentLevel 19 at column 3 becomes page + 1, row 0,
                                // column 0, level 20.
                                if (GameCanvas.currentLevel == 0x13) {
                                    ++GameCanvas.levelPage;
                                    GameCanvas.levelRow = 0x0;
                                } else if (GameCanvas.currentLevel == 0x27) {
                                    GameCanvas.levelRow = 0x0;
                                    ++GameCanvas.levelPage;
                                } else {
                                    ++GameCanvas.levelRow;
                                }
                                GameCanvas.levelColumn = 0x0;
                                ++GameCanvas.currentLevel;
                            }
                        }
                        // State 9 has no paint case and no keys, so only the background is drawn
                        // while it lasts.
                        this.setNextState(0x9);
                    } else if (KeyUtil.isAction(0x5, keyCode)) {}
                }
                break;
            case 0x3:
                // Leaving the text resets the scroll and its markers and highlights button 1
                // again, the one that opened it.
                if (keyCode != 0x31 && keyCode != 0x33 && keyCode != 0x39 && keyCode != 0x37 && KeyUtil.isRightSoftKey(keyCode)) {
                    this.setNextState(0x1);
                    this.scrollOffset = 0x0;
                    this.scrollChanged = false;
                    this.canScrollDown = true;
                    this.subState = 0x1;
                }
                break;
            case 0x4:
                // In the intro and description, actions 1 and 2 return early, with no transition
                // and no repaint.
                if (KeyUtil.isAction(0x1, keyCode) || KeyUtil.isAction(0x2, keyCode)) {
                    return;
                }
                if (KeyUtil.isLeftSoftKey(keyCode) || KeyUtil.isAction(0x5, keyCode)) {
                    // Page 0 re-enters state 4 and then increments GameCanvas.introStep, which
                    // paint reads, so the next page shows the mode's text. Page 1 moves on to the
                    // description. Any other step leaves the state as it is.
                    if (GameCanvas.introStep == 0x0) {
                        this.setNextState(0x4);
                        ++GameCanvas.introStep;
                    } else if (GameCanvas.introStep == 0x1) {
                        this.setNextState(0x5);
                    }
                    break;
                }
                break;
            case 0x5:
                if (KeyUtil.isAction(0x1, keyCode) || KeyUtil.isAction(0x2, keyCode)) {
                    return;
                }
                // The left soft key or action 5 starts play.
                if (KeyUtil.isLeftSoftKey(keyCode) || KeyUtil.isAction(0x5, keyCode)) {
                    this.setNextState(0x0);
                    break;
                }
                break;
            case 0x6:
                // Confirming reloads the level, clears movesUsed, re-initialises the board and
                // resumes play; the right soft key returns to the button menu.
                if (KeyUtil.isLeftSoftKey(keyCode)) {
                    if (!this.multiplayer) {
                        LevelLoader.load(this.level);
                    } else {
                        LevelLoader.loadMultiplayer(this.level);
                    }
                    GameCanvas.movesUsed = 0x0;
                    if (this.mode == 0x4 || this.mode == 0x5) {
                        RecordStorage.board.init(this.canvas, this.mode, this.level, this.variant, LevelLoader.levelOption);
                    } else {
                        RecordStorage.board.init(this.canvas, this.mode, this.level, this.variant, LevelLoader.levelOption);
                    }
                    this.setNextState(0x0);
                    break;
                } else if (KeyUtil.isRightSoftKey(keyCode)) {
                    this.setNextState(0x1);
                    break;
                }
                break;
            // In state 8, the right soft key returns to the button menu and the left one switches
            // to the main menu.
            case 0x8:
                if (KeyUtil.isRightSoftKey(keyCode)) {
                    this.setNextState(0x1);
                }
                if (KeyUtil.isLeftSoftKey(keyCode)) {
                    this.openMenu();
                }
                break;
        }
        // Repaints after the key so highlight moves and board changes show without waiting for a
        // tick.
        this.canvas.repaint();
    }

    /**
     * Plays sound 0, loading it if needed, then requests the button menu with button 5
     * highlighted. It is used by the right soft key in play and by onPause.
     */
    private void beginPlay() {
        if (!RecordStorage.sounds[0x0].isLoaded()) {
            RecordStorage.sounds[0x0].load();
        }
        RecordStorage.sounds[0x0].play();
        this.setNextState(0x1);
        this.subState = 0x5;
    }
}
