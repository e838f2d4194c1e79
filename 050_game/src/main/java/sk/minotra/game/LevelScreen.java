/*
 * Runs one level of the puzzle game as a scene. It loads the level's settings and screen
 * resources, lays out every on-screen rectangle from sprite and screen sizes, and then drives a
 * small integer state machine: intro hint, goal text, live play, a pause selector, scrolling help
 * text, restart and exit prompts, and the result panel. The host calls load, then update and paint
 * each frame, with pointer callbacks in between, and a state requested through setState takes
 * effect on the following update. Play itself is delegated to the shared GameScreen.game object,
 * and results are written to the level or endless record stores. Touch input is turned into
 * emulated key presses that handleKey interprets when the pointer is released.
 */
package sk.minotra.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.BoardLayout;
import sk.minotra.Button;
import sk.minotra.CrossCounter;
import sk.minotra.GameCanvas;
import sk.minotra.GameCommands;
import sk.minotra.GameScreen;
import sk.minotra.GameSettings;
import sk.minotra.GoalCounter;
import sk.minotra.Resources;
import sk.minotra.SoundState;
import sk.minotra.records.LevelEntry;
import sk.minotra.text.TextBlock;
import sk.minotra.ui.Input;
import sk.minotra.ui.Rect;

public final class LevelScreen implements Scene {

    private GameCanvas game;
    /**
     * Set by scrolling to request a redraw; the state-3 branch of update clears it before polling
     * held keys each pass.
     */
    private boolean bRepaint;
    /**
     * Active screen state, selecting a branch in paint, handleKey and the pointer handlers. It
     * stays -1 until the first queued transition commits, so until then paint draws only the
     * background and no corner buttons.
     */
    private int state;
    /**
     * Level goal type supplied by the caller; it chooses the HUD counters, the goal and hint texts
     * and the difficulty rule, and it is passed to GameScreen.game.init on every (re)start.
     */
    private int mode;
    /**
     * Nine rectangles indexed by slot: 0 and 4 are the bottom-left and bottom-right corner
     * buttons, 1, 3, 5 and 6 are the pause selector slots, and 7 and 8 are the scroll arrows above
     * and below rText. Index 2 is never assigned, and pointerPressed never enables index 2, so
     * that null entry is never touched there.
     */
    private Rect[] rAreas;
    /**
     * Square play area eight tiles on a side; in state 0 pointer presses and drags inside it go
     * straight to the game.
     */
    private Rect rDialog;
    private Rect rList;
    private Rect rTitle;
    /**
     * Main text region inside the panel; wrap widths, panel frames and the vertical centering of
     * every text state derive from it.
     */
    private Rect rText;
    /**
     * Full-width strip, inset by border on both sides, that holds the score bubble; its y centers
     * the bubble in the space above the board.
     */
    private Rect rButton;
    /**
     * Number of update calls to wait before a pending resume restarts menu music; rearmed to 10
     * each time a resume is handled.
     */
    private int iUpDelay;
    /**
     * Starts at 0 and is only shifted right in load, so it stays 0.
     */
    private int offset;
    private int border;
    private int trans;
    /**
     * Phase code stored in trans once a transition has committed; 0 in trans means no transition
     * is in progress.
     */
    private int T_DONE;
    /**
     * Phase code stored in trans by setState to mark a requested, not yet committed, state change.
     */
    private int T_START;
    /**
     * State requested by setState; update copies it into state when the transition commits.
     */
    private int nextState;
    /**
     * True while a transition is pending or has just committed; the update after the commit clears
     * it once trans is back at 0.
     */
    private boolean bTrans;
    private Image imgBck;
    private Image imgTitle;
    private Sprite sprArrows;
    private Sprite sprHint;
    private Sprite sprButton;
    private Sprite sprCheck;
    private Sprite sprTile;
    private Sprite sprStar;
    private TextBlock fText;
    private TextBlock fTitle;
    private TextBlock fContent;
    private TextBlock fWaiting;
    private TextBlock fMessage;
    private TextBlock fMsgFooter;
    private TextBlock fBtnText;
    private TextBlock fHint;
    /**
     * Nine rows of thirteen ints; load fills the first six columns of each row and the rest keep
     * Java's default of 0.
     */
    private int[][] items;
    /**
     * Thirteen Button objects, each bound to one layout rectangle. paint reads currentY minus
     * area.y of buttons 5 and 3 as a vertical slide offset.
     */
    private Button[] buttons;
    /**
     * Focused selector slot in state 1, or the index of the touched rArea; the pointer handlers
     * use it to decide which emulated key to release or fire.
     */
    private int iSelected;
    /**
     * In state 2 a value of -1 means idle; any value of 0 or more is advanced by update through
     * 0..9 with a repaint on each step.
     */
    private int iPointerSelected;
    /**
     * Pixel offset into fText in state 3, kept between 0 and fText height minus rText height by
     * the scroll code.
     */
    private int iScrollY;
    /**
     * Whether the down scroll arrow is drawn in state 3; it is false only after scrolling clamps
     * at the bottom.
     */
    private boolean bDrawDown;
    /**
     * Whether the up scroll arrow is drawn in state 3; it is false at the top, where iScrollY is
     * 0.
     */
    private boolean bDoneDown;
    /**
     * Level number used to load settings, initialise the game and key the saved result entry.
     */
    private int iActualLevel;
    /**
     * Chooses endless-level loading, record store 9 and endlessResults instead of regular loading,
     * store 0 and levelResults.
     */
    private boolean bEndless;
    private int screenWidth;
    private int screenHeight;
    /**
     * Screen height minus two arrow heights, rounded down to a whole number of tile widths; it is
     * the height of rList and the base height of rText.
     */
    private int listAreaHeight;
    private Sprite sprLeft;
    private Sprite sprRight;
    /**
     * 1 for modes other than GameSettings.primaryMode and secondaryMode; otherwise copied from
     * GameSettings.difficulty in load.
     */
    private int difficulty;
    /**
     * True while a press that began inside rText in state 3 is being dragged to scroll the text.
     */
    private boolean bDrag;

    /**
     * Records the caller's mode, level and endless flag and loads that level's settings at once,
     * so load can read GameSettings.levelParam and the score thresholds. Only the screen size is
     * measured here; every other layout value waits for load, once sprites exist.
     */
    public LevelScreen(GameCanvas borrowedMidlet, int iMode, int level, boolean bEndlessMode) {
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.difficulty = 0;
        // -1 is not a paint or handleKey case, so nothing but the background is drawn until load's
        // setState commits.
        this.state = -1;
        this.rAreas = new Rect[9];
        this.iUpDelay = 10;
        this.border = 5;
        this.trans = 0;
        this.T_DONE = 1;
        this.T_START = 2;
        this.nextState = -1;
        this.bTrans = false;
        // Nine rows match the nine rAreas slots; thirteen columns match the thirteen buttons.
        this.items = new int[9][13];
        this.buttons = new Button[13];
        // The down arrow starts visible, because scrolled help text always begins at the top.
        this.bDrawDown = true;
        this.bEndless = false;
        this.game = borrowedMidlet;
        this.mode = iMode;
        this.iActualLevel = level;
        this.bEndless = bEndlessMode;
        // Prints the level number to standard output for console tracing.
        System.out.println(new StringBuffer().append("_iActualLevel: ").append(this.iActualLevel).toString());
        // Settings are loaded before load runs, because load passes GameSettings.levelParam and
        // reads GameSettings.difficulty when it initialises the game.
        if (this.bEndless) {
            GameSettings.loadEndlessLevel(this.iActualLevel);
        } else {
            GameSettings.loadLevel(this.iActualLevel);
        }
        final LevelScreen s_iScreen = this;
        // Cached once from the canvas; most of load's layout uses these, while the board and
        // corner areas use GameCanvas.width and height.
        s_iScreen.screenWidth = ((Canvas) s_iScreen.game).getWidth();
        s_iScreen.screenHeight = ((Canvas) s_iScreen.game).getHeight();
    }

    /**
     * Loads resources, derives every layout rectangle and the shared BoardLayout offsets, binds
     * buttons to rectangles, initialises the game and its record store, and queues the first
     * state. The steps depend on one another, so their order matters: resources before any
     * Resources array is read, rectangles before the buttons that hold them, buttons before
     * resetSprites, and the game before setState.
     */
    public final void load() {
        // The index lists here must match those freed in unload so each loaded image, sprite and
        // font is released.
        Resources.loadImages(new int[]{2, 9, 10, 11, 12, 13, 4, 5, 6});
        Resources.loadSprites(new int[]{29, 22, 28, 1, 0, 3, 2, 10, 13, 14, 15, 16, 17, 18, 30, 19, 24, 20, 5, 26, 27, 4, 31, 32});
        Resources.loadFonts(new int[]{0, 2});
        Resources.loadTexts(0);
        // Image and sprite fields are copied from the Resources arrays, so they are valid only
        // between load and unload.
        final LevelScreen s_iScreen = this;
        s_iScreen.imgBck = Resources.images[2];
        s_iScreen.imgTitle = Resources.images[4];
        final LevelScreen s_iScreen2 = this;
        s_iScreen2.sprStar = Resources.sprites[29];
        s_iScreen2.sprLeft = Resources.sprites[5];
        s_iScreen2.sprRight = Resources.sprites[4];
        s_iScreen2.sprArrows = Resources.sprites[1];
        s_iScreen2.sprHint = Resources.sprites[3];
        s_iScreen2.sprButton = Resources.sprites[0];
        s_iScreen2.sprCheck = Resources.sprites[2];
        s_iScreen2.sprTile = Resources.sprites[10];
        final LevelScreen s_iScreen3 = this;
        s_iScreen3.fTitle = new TextBlock(Resources.fonts[0]);
        s_iScreen3.fContent = new TextBlock(Resources.fonts[0]);
        s_iScreen3.fText = new TextBlock(Resources.fonts[0]);
        s_iScreen3.fMessage = new TextBlock(Resources.fonts[0]);
        s_iScreen3.fWaiting = new TextBlock(Resources.fonts[0]);
        s_iScreen3.fHint = new TextBlock(Resources.fonts[0]);
        s_iScreen3.fBtnText = new TextBlock(Resources.fonts[0]);
        s_iScreen3.fMsgFooter = new TextBlock(Resources.fonts[0]);
        final LevelScreen s_iScreen4 = this;
        int iY = 0;
        int iH = 0;
        // Centers sprite 14 on sprite 19 by subtracting their half widths, e.g. widths 40 and 32
        // give 20 - 16 = 4.
        BoardLayout.sideOffset = (((Layer) Resources.sprites[19]).getWidth() >> 1) - (((Layer) Resources.sprites[14]).getWidth() >> 1);
        ((Layer) Resources.sprites[19]).getWidth();
        ((Layer) Resources.sprites[14]).getWidth();
        // Tile size comes from the width of image 5; the board square, its scale and the offsets
        // below all follow from it.
        BoardLayout.tileSize = Resources.images[5].getWidth();
        // Centers a sprite inside one tile by taking half the tile minus half the sprite, e.g.
        // tile 40 and sprite 32 give 20 - 16 = 4 on each axis.
        BoardLayout.pieceOffsetX = (Resources.images[5].getWidth() >> 1) - (((Layer) Resources.sprites[13]).getWidth() >> 1);
        BoardLayout.pieceOffsetY = (Resources.images[5].getHeight() >> 1) - (((Layer) Resources.sprites[13]).getHeight() >> 1);
        BoardLayout.cursorOffsetX = (Resources.images[5].getWidth() >> 1) - (((Layer) Resources.sprites[13]).getWidth() >> 1);
        Resources.images[5].getHeight();
        BoardLayout.markerOffsetX = (Resources.images[5].getWidth() >> 1) - (((Layer) Resources.sprites[18]).getWidth() >> 1);
        BoardLayout.markerOffsetY = (Resources.images[5].getHeight() >> 1) - (((Layer) Resources.sprites[18]).getHeight() >> 1);
        // Left margin of rList: half the screen width modulo the tile width, or a full tile when
        // that remainder is 0. For example, width 240 with tile 16 gives 120 % 16 = 8, while width
        // 256 gives 128 % 16 = 0 and so a margin of 16.
        int iX = s_iScreen4.screenWidth >> 1;
        if (iX % ((Layer) s_iScreen4.sprTile).getWidth() > 0) {
            iX %= ((Layer) s_iScreen4.sprTile).getWidth();
        } else {
            iX = ((Layer) s_iScreen4.sprTile).getWidth();
        }
        // Top margin and bottom reserve are each one arrow height, leaving iW = screen height
        // minus two arrow heights for the list.
        iY = ((Layer) s_iScreen4.sprArrows).getHeight();
        iH = ((Layer) s_iScreen4.sprArrows).getHeight();
        int iListH = s_iScreen4.screenHeight;
        final int iW = iListH - iY - iH;
        s_iScreen4.offset >>= 4;
        s_iScreen4.imgTitle.getHeight();
        final Image imgBuble = Resources.images[9];
        // Shift binds looser than minus, so this is ((height - 8 tiles) / 2 - bubble height) / 2,
        // which centers the bubble in the gap above the board. Example: height 480, tile 40,
        // bubble 58 gives (80 - 58) >> 1 = 11.
        final int iTitleX = (GameCanvas.height - (BoardLayout.tileSize << 3) >> 1) - imgBuble.getHeight() >> 1;
        final int iTitleY = iTitleX;
        s_iScreen4.rButton = new Rect(s_iScreen4.border, iTitleY, s_iScreen4.screenWidth - (s_iScreen4.border << 1), imgBuble.getHeight());
        // Slot 5 sits centered horizontally, and above mid-screen by 1/2 + 1/4 + 1/16 of the hint
        // sprite height plus 1. Example: screen 320 and hint height 48 give 160 - 24 - 12 - 3 - 1
        // = 120.
        s_iScreen4.rAreas[5] = new Rect((s_iScreen4.screenWidth >> 1) - (((Layer) s_iScreen4.sprLeft).getWidth() >> 1), (s_iScreen4.screenHeight >> 1) - (((Layer) s_iScreen4.sprHint).getHeight() >> 1) - (((Layer) s_iScreen4.sprHint).getHeight() >> 2) - (((Layer) s_iScreen4.sprHint).getHeight() >> 4) - 1, ((Layer) s_iScreen4.sprLeft).getWidth(), ((Layer) s_iScreen4.sprLeft).getHeight());
        // Baseline for the lower selector row: the bottom of slot 5 plus one eighth of a hint
        // height.
        iH = s_iScreen4.rAreas[5].y + s_iScreen4.rAreas[5].height + (((Layer) s_iScreen4.sprHint).getHeight() >> 3);
        // iHalf is the x of a hint-sized slot centered on screen; slots 1 and 6 sit 1.25 hint
        // widths to either side of it.
        final int iHalf = (s_iScreen4.screenWidth >> 1) - (((Layer) s_iScreen4.sprHint).getWidth() >> 1);
        final int iBtnMargin = ((Layer) s_iScreen4.sprHint).getWidth() + (((Layer) s_iScreen4.sprHint).getWidth() >> 2);
        // Title y centers the title image in the space above slot 5; its x is the screen center,
        // which paint pairs with anchor 17 (TOP|HCENTER).
        iListH = (s_iScreen4.rAreas[5].y >> 1) - (s_iScreen4.imgTitle.getHeight() >> 1);
        s_iScreen4.rTitle = new Rect(s_iScreen4.screenWidth >> 1, iListH, s_iScreen4.imgTitle.getWidth(), s_iScreen4.imgTitle.getHeight());
        // Rounds the list height down to whole tiles, e.g. 320 - 2*20 = 280 with tile 16 leaves
        // remainder 8, so 272.
        if (iW % ((Layer) s_iScreen4.sprTile).getWidth() == 0) {
            s_iScreen4.listAreaHeight = iW;
        } else {
            s_iScreen4.listAreaHeight = iW - iW % ((Layer) s_iScreen4.sprTile).getWidth();
        }
        s_iScreen4.rList = new Rect(iX, iY, s_iScreen4.screenWidth - (iX << 1), s_iScreen4.listAreaHeight);
        // rText's top grows with screen height: 2, 1.75, 1.5 or 1.25 arrow heights. With arrow
        // height 20 on a 480-pixel screen this is 40 - 5 = 35.
        if (GameCanvas.height >= 640) {
            iListH = iY << 1;
        } else if (GameCanvas.height >= 480) {
            iListH = (iY << 1) - (iY >> 2);
        } else if (GameCanvas.height >= 320) {
            iListH = iY + (iY >> 1);
        } else {
            iListH = iY + (iY >> 2);
        }
        final int iTextX = ((Layer) s_iScreen4.sprButton).getWidth();
        int iS = 0;
        // Screens shorter than 287 pixels take a further arrow height off rText's height.
        if (GameCanvas.height < 320 && GameCanvas.height < 287) {
            iS = iY;
        }
        // rText is inset by one button width on each side and starts one button height below the
        // margin; its height is the list height minus two button heights and iS.
        s_iScreen4.rText = new Rect(iTextX, iListH + ((Layer) s_iScreen4.sprButton).getHeight(), s_iScreen4.screenWidth - (iTextX << 1), s_iScreen4.listAreaHeight - (((Layer) s_iScreen4.sprButton).getHeight() << 1) - iS);
        // Slot 3 sits centered a quarter hint height below the baseline, while slots 1 and 6
        // straddle it, half a hint height higher and iBtnMargin to each side.
        s_iScreen4.rAreas[3] = new Rect(iHalf, iH + (((Layer) s_iScreen4.sprHint).getHeight() >> 2), ((Layer) s_iScreen4.sprHint).getWidth(), ((Layer) s_iScreen4.sprHint).getHeight());
        s_iScreen4.rAreas[1] = new Rect(iHalf - iBtnMargin, iH - (((Layer) s_iScreen4.sprHint).getHeight() >> 1), ((Layer) s_iScreen4.sprHint).getWidth(), ((Layer) s_iScreen4.sprHint).getHeight());
        s_iScreen4.rAreas[6] = new Rect(iHalf + iBtnMargin, iH - (((Layer) s_iScreen4.sprHint).getHeight() >> 1), ((Layer) s_iScreen4.sprHint).getWidth(), ((Layer) s_iScreen4.sprHint).getHeight());
        // The scroll arrows are centered on rText. The upper one ends 0.75 button heights above
        // rText and the lower one starts 0.75 below it, e.g. button height 16 gives rText.y - 28
        // and rText bottom + 12.
        s_iScreen4.rAreas[7] = new Rect(s_iScreen4.rText.centerX() - (((Layer) s_iScreen4.sprButton).getWidth() >> 1), s_iScreen4.rText.y - ((Layer) s_iScreen4.sprButton).getHeight() - (((Layer) s_iScreen4.sprButton).getHeight() >> 1) - (((Layer) s_iScreen4.sprButton).getHeight() >> 2), ((Layer) s_iScreen4.sprButton).getWidth(), ((Layer) s_iScreen4.sprButton).getHeight());
        s_iScreen4.rAreas[8] = new Rect(s_iScreen4.rText.centerX() - (((Layer) s_iScreen4.sprButton).getWidth() >> 1), s_iScreen4.rText.y + s_iScreen4.rText.height + (((Layer) s_iScreen4.sprButton).getHeight() >> 1) + (((Layer) s_iScreen4.sprButton).getHeight() >> 2), ((Layer) s_iScreen4.sprButton).getWidth(), ((Layer) s_iScreen4.sprButton).getHeight());
        // Corner areas are twice the arrow sprite in each dimension and hug the bottom corners,
        // measured from GameCanvas.width and height.
        s_iScreen4.rAreas[0] = new Rect(0, GameCanvas.height - (((Layer) s_iScreen4.sprArrows).getHeight() << 1), ((Layer) s_iScreen4.sprArrows).getWidth() << 1, ((Layer) s_iScreen4.sprArrows).getHeight() << 1);
        s_iScreen4.rAreas[4] = new Rect(GameCanvas.width - (((Layer) s_iScreen4.sprArrows).getWidth() << 1), GameCanvas.height - (((Layer) s_iScreen4.sprArrows).getHeight() << 1), ((Layer) s_iScreen4.sprArrows).getWidth() << 1, ((Layer) s_iScreen4.sprArrows).getHeight() << 1);
        final LevelScreen s_iScreen5 = s_iScreen4;
        ((Layer) s_iScreen4.sprTile).getWidth();
        ((Layer) s_iScreen5.sprTile).getWidth();
        final LevelScreen s_iScreen6 = s_iScreen4;
        // Vertical nudge for the board: none at 640 pixels or taller, an eighth of a tile from
        // 480, and a quarter tile below that.
        if (GameCanvas.height < 640) {
            if (GameCanvas.height >= 480) {
                iS = BoardLayout.tileSize >> 3;
            } else {
                iS = BoardLayout.tileSize >> 2;
            }
        } else {
            iS = 0;
        }
        // Board square is 8 tiles per side, centered horizontally; vertically it is centered, then
        // pushed down by iS.
        s_iScreen6.rDialog = new Rect(GameCanvas.width - (BoardLayout.tileSize << 3) >> 1, (GameCanvas.height - (BoardLayout.tileSize << 3) >> 1) + iS, BoardLayout.tileSize << 3, BoardLayout.tileSize << 3);
        // Fixed-point ratio with 8 fractional bits of board width to 48; e.g. tile 40 gives (320
        // << 8) / 48 = 1706, about 6.67.
        BoardLayout.scale = (s_iScreen4.rDialog.width << 8) / 48;
        // Shift binds looser than minus, so this is (sprite width - tile size) / 2, e.g. (48 - 40)
        // >> 1 = 4.
        BoardLayout.bonusOffset = ((Layer) Resources.sprites[16]).getWidth() - BoardLayout.tileSize >> 1;
        BoardLayout.specialOffset = ((Layer) Resources.sprites[17]).getWidth() - BoardLayout.tileSize >> 1;
        final LevelScreen s_iScreen7 = s_iScreen4;
        final String sEnterLevel = Resources.texts[0].get(17);
        final int iLineSpace = Resources.fonts[0].getHeight();
        s_iScreen7.fTitle.setText(Resources.texts[0].get(22), s_iScreen7.rButton.width);
        s_iScreen7.fContent.setText(Resources.texts[0].get(25), s_iScreen7.rAreas[5].width);
        // Help text is text 1, a blank line, then text 17, wrapped one line height narrower than
        // rText; prepare is run once here, because state 3 only scrolls it.
        s_iScreen7.fText.setText(new StringBuffer().append(Resources.texts[0].get(1)).append("\n\n").append(sEnterLevel).toString(), s_iScreen7.rText.width - iLineSpace);
        s_iScreen7.fText.prepare();
        // Placeholder contents only; paint replaces fMessage with the live score on every state-0
        // frame.
        s_iScreen7.fMessage.setText("0", s_iScreen7.rButton.width);
        s_iScreen7.fWaiting.setText("0", s_iScreen7.rButton.width);
        final LevelScreen s_iScreen8 = s_iScreen4;
        // Fills six columns for each of the nine rows, padding shorter rows with -1.
        s_iScreen8.items[0][0] = 5;
        s_iScreen8.items[0][1] = 10;
        s_iScreen8.items[0][2] = 11;
        s_iScreen8.items[0][3] = 12;
        s_iScreen8.items[0][4] = -1;
        s_iScreen8.items[0][5] = -1;
        s_iScreen8.items[1][0] = 4;
        s_iScreen8.items[1][1] = 6;
        s_iScreen8.items[1][2] = 7;
        s_iScreen8.items[1][3] = 8;
        s_iScreen8.items[1][4] = 9;
        s_iScreen8.items[1][5] = 10;
        s_iScreen8.items[3][0] = 1;
        s_iScreen8.items[3][1] = 3;
        s_iScreen8.items[3][2] = 5;
        s_iScreen8.items[3][3] = 10;
        s_iScreen8.items[3][4] = -1;
        s_iScreen8.items[3][5] = -1;
        s_iScreen8.items[7][0] = 1;
        s_iScreen8.items[7][1] = 3;
        s_iScreen8.items[7][2] = 10;
        s_iScreen8.items[7][3] = -1;
        s_iScreen8.items[7][4] = -1;
        s_iScreen8.items[7][5] = -1;
        s_iScreen8.items[8][0] = 1;
        s_iScreen8.items[8][1] = 3;
        s_iScreen8.items[8][2] = 10;
        s_iScreen8.items[8][3] = 11;
        s_iScreen8.items[8][4] = -1;
        s_iScreen8.items[8][5] = -1;
        s_iScreen8.items[6][0] = 1;
        s_iScreen8.items[6][1] = 3;
        s_iScreen8.items[6][2] = 10;
        s_iScreen8.items[6][3] = 11;
        s_iScreen8.items[6][4] = -1;
        s_iScreen8.items[6][5] = -1;
        s_iScreen8.items[2][0] = 1;
        s_iScreen8.items[2][1] = 3;
        s_iScreen8.items[2][2] = 10;
        s_iScreen8.items[2][3] = 11;
        s_iScreen8.items[2][4] = -1;
        s_iScreen8.items[2][5] = -1;
        s_iScreen8.items[5][0] = 1;
        s_iScreen8.items[5][1] = 3;
        s_iScreen8.items[5][2] = 11;
        s_iScreen8.items[5][3] = -1;
        s_iScreen8.items[5][4] = -1;
        s_iScreen8.items[5][5] = -1;
        s_iScreen8.items[4][0] = 1;
        s_iScreen8.items[4][1] = 3;
        s_iScreen8.items[4][2] = 11;
        s_iScreen8.items[4][3] = -1;
        s_iScreen8.items[4][4] = -1;
        s_iScreen8.items[4][5] = -1;
        final LevelScreen s_iScreen9 = s_iScreen4;
        // Buttons 0 and 2 get zero-size rectangles, and the rest share the layout rectangle
        // objects built above.
        s_iScreen9.buttons[0] = new Button(s_iScreen9.game, new Rect(0, 0, 0, 0));
        s_iScreen9.buttons[1] = new Button(s_iScreen9.game, s_iScreen9.rList);
        s_iScreen9.buttons[2] = new Button(s_iScreen9.game, new Rect(0, 0, 0, 0));
        s_iScreen9.buttons[3] = new Button(s_iScreen9.game, s_iScreen9.rText);
        s_iScreen9.buttons[4] = new Button(s_iScreen9.game, s_iScreen9.rTitle);
        s_iScreen9.buttons[5] = new Button(s_iScreen9.game, s_iScreen9.rButton);
        s_iScreen9.buttons[6] = new Button(s_iScreen9.game, s_iScreen9.rAreas[5]);
        s_iScreen9.buttons[7] = new Button(s_iScreen9.game, s_iScreen9.rAreas[3]);
        s_iScreen9.buttons[8] = new Button(s_iScreen9.game, s_iScreen9.rAreas[1]);
        s_iScreen9.buttons[9] = new Button(s_iScreen9.game, s_iScreen9.rAreas[6]);
        s_iScreen9.buttons[10] = new Button(s_iScreen9.game, s_iScreen9.rAreas[4]);
        s_iScreen9.buttons[11] = new Button(s_iScreen9.game, s_iScreen9.rAreas[0]);
        s_iScreen9.buttons[12] = new Button(s_iScreen9.game, s_iScreen9.rDialog);

        // Must come after all thirteen buttons exist, because it calls setMode on each entry.
        s_iScreen4.resetSprites();
        final LevelScreen s_iScreen10 = s_iScreen4;
        // Modes other than the two configured ones play at difficulty 1 whatever the player's
        // setting.
        if (s_iScreen10.mode != GameSettings.primaryMode && s_iScreen10.mode != GameSettings.secondaryMode) {
            s_iScreen10.difficulty = 1;
        } else {
            s_iScreen10.difficulty = GameSettings.difficulty;
        }
        // Game starts fresh with this screen as canvas, the mode, level, difficulty and the level
        // parameter loaded in the constructor.
        GameScreen.game.init(s_iScreen10.game, s_iScreen10.mode, s_iScreen10.iActualLevel, s_iScreen10.difficulty, GameSettings.levelParam);
        final LevelScreen s_iScreen13 = s_iScreen10;
        // Store 0 is opened in every case; regular levels reload it, while endless play opens and
        // loads store 9.
        GameScreen.openStore(0);
        if (!s_iScreen13.bEndless) {
            GameScreen.openStore(0);
            GameScreen.stores[0].load();
        } else {
            GameScreen.openStore(9);
            GameScreen.stores[9].load();
        }
        // With the tutorial enabled, play is preceded by the hint state 4; otherwise the goal text
        // state 5 comes first.
        if (GameSettings.showTutorial) {
            s_iScreen13.setState(4);
        } else {
            s_iScreen13.setState(5);
        }
    }

    /**
     * Closes store 0 and frees the same resource index lists that load used, then drops the cached
     * references so the images can be reclaimed.
     */
    public final void unload() {
        GameScreen.closeStore(0);
        Resources.freeImages(new int[]{2, 9, 10, 11, 12, 13, 4, 5, 6});
        Resources.freeSprites(new int[]{29, 22, 28, 1, 0, 3, 2, 10, 13, 14, 15, 16, 17, 18, 30, 19, 24, 20, 5, 26, 27, 4, 31, 32});
        Resources.freeFonts(new int[]{0, 2});
        final LevelScreen s_iScreen = this;
        s_iScreen.imgBck = null;
        s_iScreen.imgTitle = null;
        s_iScreen.sprArrows = null;
        s_iScreen.sprHint = null;
        s_iScreen.sprButton = null;
        s_iScreen.sprCheck = null;
        s_iScreen.sprTile = null;
        s_iScreen.fTitle = null;
        s_iScreen.fContent = null;
        s_iScreen.fText = null;
    }

    /**
     * Sets the animation mode of every button.
     */
    private void resetSprites() {
        // Called from load after every button exists, and from update when a committed transition
        // is still flagged.
        final LevelScreen s_iScreen = this;
        s_iScreen.buttons[0].setMode(2);
        s_iScreen.buttons[1].setMode(3);
        s_iScreen.buttons[2].setMode(2);
        s_iScreen.buttons[3].setMode(3);
        s_iScreen.buttons[4].setMode(2);
        s_iScreen.buttons[5].setMode(2);
        s_iScreen.buttons[6].setMode(1);
        s_iScreen.buttons[7].setMode(0);
        s_iScreen.buttons[8].setMode(1);
        s_iScreen.buttons[9].setMode(0);
        s_iScreen.buttons[10].setMode(1);
        s_iScreen.buttons[11].setMode(0);
        s_iScreen.buttons[12].setMode(3);
    }

    /**
     * When paused during play, the record store is saved and the selector state is queued, so the
     * player returns to the pause menu; all sound stops either way.
     */
    public final void pause() {
        final LevelScreen s_iScreen = this;
        if (s_iScreen.state == 0) {
            s_iScreen.confirmSelection();
        }
        s_iScreen.game.getSound().stop();
    }

    /**
     * Restarts menu music with the same -1 argument used elsewhere for menu music.
     */
    public final void resume() {
        game.getSound().play(GameCommands.menuMusic, -1);
    }

    /**
     * Per-frame logic, run in this order: interrupt and music resume, game stepping in state 0,
     * the result-state counter, held-key scrolling in state 3, then transition bookkeeping. Each
     * part repaints only when it changes something.
     */
    public final void update(long now) {
        final LevelScreen s_iScreen = this;
        // Outside an interrupt, iUpDelay counts down first; only after it hits 0 is a pending
        // resume handled. Menu music is restarted only if it is not already playing, and the delay
        // is rearmed to 10.
        if (GameCanvas.interruptState == 0) {
            if (s_iScreen.iUpDelay > 0) {
                s_iScreen.iUpDelay--;
            } else if (GameCanvas.resumeState == 1) {
                GameCanvas.resumeState = 0;
                if (!s_iScreen.game.getSound().isPlaying(GameCommands.menuMusic)) {
                    s_iScreen.game.getSound().play(GameCommands.menuMusic, -1);
                }
                s_iScreen.iUpDelay = 10;
            }
        }
        // The nextState check stops game stepping once a result transition has been queued but not
        // committed, so setState(2) is not requested again from the same won or lost game.
        if (s_iScreen.state == 0 && s_iScreen.nextState != 2) {
            GameScreen.game.update(now);
            if (GameScreen.game.isWon()) {
                s_iScreen.setState(2);
            } else if (GameScreen.game.isLost()) {
                s_iScreen.setState(2);
                // On a loss, the stars field of the first stored entry for key 0 (or 0 when there
                // are no entries) is compared with the current score; if it is smaller, the
                // state-2 counter starts at 0.
                int iBestScore = 0;
                s_iScreen.iPointerSelected = -1;
                if (!s_iScreen.bEndless) {
                    final Vector vResults = GameScreen.levelResults.getEntries(0);
                    int iSize = 0;
                    if (vResults != null) {
                        iSize = vResults.size();
                    }
                    if (iSize > 0) {
                        iBestScore = ((LevelEntry) vResults.elementAt(0)).stars;
                    } else {
                        iBestScore = 0;
                    }
                } else {
                    final Vector vResults = GameScreen.endlessResults.getEntries(0);
                    int iSize = 0;
                    if (vResults != null) {
                        iSize = vResults.size();
                    }
                    if (iSize > 0) {
                        iBestScore = ((LevelEntry) vResults.elementAt(0)).stars;
                    } else {
                        iBestScore = 0;
                    }
                }
                if (iBestScore < GameScreen.game.getScore()) {
                    s_iScreen.iPointerSelected = 0;
                }

            }
            ((Canvas) s_iScreen.game).repaint();
        }
        // Counter runs 0..9 and wraps, repainting on each update while the result screen is shown.
        if (s_iScreen.state == 2 && s_iScreen.iPointerSelected >= 0) {
            s_iScreen.iPointerSelected++;
            s_iScreen.iPointerSelected %= 10;
            ((Canvas) s_iScreen.game).repaint();
        }
        // Held up or down actions scroll the help text by half a line per update, mirroring
        // scrollUp and scrollDown, but only when the text is taller than rText.
        if (s_iScreen.state == 3) {
            s_iScreen.bRepaint = false;
            final LevelScreen s_iScreen2 = s_iScreen;
            s_iScreen.bRepaint = false;
            if (s_iScreen2.fText.getHeight() >= s_iScreen2.rText.height) {
                if (Input.isActionHeld(1)) {
                    if (Resources.systemFont) {
                        // The step is half the line height of whichever font is in use, e.g. a
                        // 16-pixel font scrolls 8 pixels per update.
                        s_iScreen2.iScrollY -= Font.getDefaultFont().getHeight() >> 1;
                        final LevelScreen s_iScreen3 = s_iScreen2;
                        final LevelScreen s_iScreen4 = s_iScreen2;
                        s_iScreen3.bDoneDown = true;
                        s_iScreen4.bDrawDown = true;
                    } else {
                        s_iScreen2.iScrollY -= Resources.fonts[0].getHeight() >> 1;
                        final LevelScreen s_iScreen5 = s_iScreen2;
                        final LevelScreen s_iScreen6 = s_iScreen2;
                        s_iScreen5.bDoneDown = true;
                        s_iScreen6.bDrawDown = true;
                    }
                    // Clamped at the top: the up arrow is hidden and the down arrow shown.
                    if (s_iScreen2.iScrollY < 0) {
                        s_iScreen2.iScrollY = 0;
                        final LevelScreen s_iScreen7 = s_iScreen2;
                        final LevelScreen s_iScreen8 = s_iScreen2;
                        s_iScreen7.bDoneDown = false;
                        s_iScreen8.bDrawDown = true;
                    }
                    s_iScreen2.bRepaint = true;
                } else if (Input.isActionHeld(2)) {
                    // Largest offset that still fills rText, e.g. text 400 tall in a 300-tall area
                    // gives 100.
                    final int iMaxDiff = s_iScreen2.fText.getHeight() - s_iScreen2.rText.height;
                    if (Resources.systemFont) {
                        s_iScreen2.iScrollY += Font.getDefaultFont().getHeight() >> 1;
                        final LevelScreen s_iScreen9 = s_iScreen2;
                        final LevelScreen s_iScreen10 = s_iScreen2;
                        s_iScreen9.bDoneDown = true;
                        s_iScreen10.bDrawDown = true;
                    } else {
                        s_iScreen2.iScrollY += Resources.fonts[0].getHeight() >> 1;
                        final LevelScreen s_iScreen11 = s_iScreen2;
                        final LevelScreen s_iScreen12 = s_iScreen2;
                        s_iScreen11.bDoneDown = true;
                        s_iScreen12.bDrawDown = true;
                    }
                    // Clamped at the bottom: the down arrow is hidden and the up arrow kept.
                    if (s_iScreen2.iScrollY > iMaxDiff) {
                        s_iScreen2.iScrollY = iMaxDiff;
                        final LevelScreen s_iScreen13 = s_iScreen2;
                        final LevelScreen s_iScreen14 = s_iScreen2;
                        s_iScreen13.bDoneDown = true;
                        s_iScreen14.bDrawDown = false;
                    }
                    s_iScreen2.bRepaint = true;
                }
                if (s_iScreen2.bRepaint) {
                    ((Canvas) s_iScreen2.game).repaint();
                }
            }
            if (s_iScreen.bRepaint) {
                ((Canvas) s_iScreen.game).repaint();
            }
        }
        final LevelScreen s_iScreen15 = s_iScreen;
        // Acts on the transition phase as it was before this call changes trans: a fresh request
        // updates all thirteen buttons once, and a finished one is simply unflagged.
        if (s_iScreen15.bTrans) {
            if (s_iScreen15.trans == s_iScreen15.T_DONE) {
                s_iScreen15.resetSprites();
                s_iScreen15.bTrans = false;
            } else if (s_iScreen15.trans == s_iScreen15.T_START) {
                final LevelScreen s_iScreen16 = s_iScreen15;
                s_iScreen15.buttons[0].update();
                s_iScreen16.buttons[1].update();
                s_iScreen16.buttons[2].update();
                s_iScreen16.buttons[3].update();
                s_iScreen16.buttons[4].update();
                s_iScreen16.buttons[5].update();
                s_iScreen16.buttons[6].update();
                s_iScreen16.buttons[7].update();
                s_iScreen16.buttons[8].update();
                s_iScreen16.buttons[9].update();
                s_iScreen16.buttons[10].update();
                s_iScreen16.buttons[11].update();
                s_iScreen16.buttons[12].update();
                s_iScreen15.bTrans = false;
            } else if (s_iScreen15.trans == 0) {
                s_iScreen15.bTrans = false;
            }
        }
        final LevelScreen s_iScreen17 = s_iScreen;
        // Commits the request: state takes nextState and trans moves on. Traced from setState(5):
        // the next update sets state to 5 and trans to T_DONE here, the block below then resets
        // trans to 0, and the following update clears bTrans.
        if (s_iScreen17.trans == s_iScreen17.T_START) {
            s_iScreen17.trans = s_iScreen17.T_DONE;
            s_iScreen17.state = s_iScreen17.nextState;
            s_iScreen17.bTrans = true;
            ((Canvas) s_iScreen17.game).repaint();
        } else if (s_iScreen17.trans == s_iScreen17.T_DONE) {
            s_iScreen17.trans = 0;
            ((Canvas) s_iScreen17.game).repaint();
        }
        final LevelScreen s_iScreen18 = s_iScreen;
        if (s_iScreen18.trans == s_iScreen18.T_START) {
            if (s_iScreen18.nextState == 9) {
                s_iScreen18.openNextScreen();
            }
            if (s_iScreen18.nextState == 9) {
                s_iScreen18.openGameScreen();
            }
            s_iScreen18.trans = s_iScreen18.T_DONE;
            s_iScreen18.state = s_iScreen18.nextState;
            s_iScreen18.bTrans = true;
            return;
        }
        if (s_iScreen18.trans == s_iScreen18.T_DONE) {
            s_iScreen18.trans = 0;
        }
    }

    /**
     * Only queues the change; state itself changes on the next update, so paint and handleKey keep
     * seeing the old state until then.
     */
    private void setState(final int state) {
        final LevelScreen s_iScreen = this;
        s_iScreen.nextState = state;
        s_iScreen.bTrans = true;
        s_iScreen.trans = s_iScreen.T_START;
    }

    /**
     * Returns to the menu screen.
     */
    private void openNextScreen() {
        // Called from handleKey in state 8 on the left soft key.
        final LevelScreen s_iScreen = this;
        final MenuScreen newScreen = new MenuScreen(s_iScreen.game);
        if (s_iScreen.game.getSound().isEnabled()) {
            s_iScreen.game.getSound().play(0, -1);
        }
        s_iScreen.game.setScene(newScreen);
    }

    /**
     * Hands control back to the level-selection screen matching the play type, after this level
     * has been won. Music is stopped first, then track 0 is started if sound is enabled.
     */
    private void openGameScreen() {
        final LevelScreen s_iScreen = this;
        if (!s_iScreen.bEndless) {
            final LevelSelectScreen gScreen = new LevelSelectScreen(s_iScreen.game);
            s_iScreen.game.setScene(gScreen);
        } else {
            final EndlessSelectScreen gScreenEndless = new EndlessSelectScreen(s_iScreen.game);
            s_iScreen.game.setScene(gScreenEndless);
        }
        s_iScreen.game.getSound().stop();
        if (s_iScreen.game.getSound().isEnabled()) {
            s_iScreen.game.getSound().play(0, -1);
        }
    }

    /**
     * Draws the background, then the content of the current state, then the corner soft-button
     * icons for that state. Nothing but the background is drawn for state -1 or 9.
     */
    public final void paint(final Graphics g) {
        final LevelScreen s_iScreen = this;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the background covers the screen from its
        // top-left corner.
        g.drawImage(s_iScreen.imgBck, 0, 0, 20);
        switch (s_iScreen.state) {
            // Play state: the game paints the board, then this code draws the score bubble with
            // mode-specific counters on the left and a three-star progress display on the right.
            case 0: {
                final Graphics g2 = g;
                final LevelScreen s_iScreen2 = s_iScreen;
                GameScreen.game.paint(g2);
                final Graphics g3 = g2;
                final LevelScreen s_iScreen3 = s_iScreen2;
                final String iScore = new StringBuffer().append("").append(GameScreen.game.getScore()).append("").toString();
                final Image imgBuble = Resources.images[9];
                final Image imgBublePoints = Resources.images[10];
                final Image imgBubleLevels = Resources.images[12];
                final Image imgBubleBonus = Resources.images[11];
                final Image imgCross = Resources.images[13];
                final Sprite sprAchiv = Resources.sprites[31];
                final Sprite sprStars = Resources.sprites[32];
                int iDivStatus = 0;
                // Bubble images of a given height are lifted by an eighth or a quarter of their
                // height on shorter screens; e.g. a 58-pixel bubble on a 400-pixel screen is
                // lifted 58 >> 2 = 14. Bubbles from 54 to 57 pixels are never lifted.
                if (imgBuble.getHeight() >= 73) {
                    if (GameCanvas.height < 800) {
                        iDivStatus = imgBuble.getHeight() >> 3;
                    }
                } else if (imgBuble.getHeight() >= 58) {
                    if (GameCanvas.height < 480) {
                        iDivStatus = imgBuble.getHeight() >> 2;
                    } else if (GameCanvas.height < 640) {
                        iDivStatus = imgBuble.getHeight() >> 3;
                    }
                } else if (imgBuble.getHeight() >= 54) {
                } else if (imgBuble.getHeight() >= 49) {
                    if (GameCanvas.height < 480) {
                        iDivStatus = imgBuble.getHeight() >> 3;
                    }
                } else if (imgBuble.getHeight() >= 40) {
                    if (GameCanvas.height < 400) {
                        iDivStatus = imgBuble.getHeight() >> 3;
                    }
                } else if (imgBuble.getHeight() >= 27) {
                    if (GameCanvas.height < 240) {
                        iDivStatus = imgBuble.getHeight() >> 3;
                    }
                }
                // Anchor 17 centers the bubble horizontally on the screen top; the buttons[5]
                // slide offset moves it while its button animates.
                g3.drawImage(imgBuble, s_iScreen3.screenWidth >> 1, 0 - (s_iScreen3.buttons[5].currentY - s_iScreen3.buttons[5].area.y) - iDivStatus, 17);
                // Header rectangle follows the bubble's slide but not iDivStatus; all HUD item
                // centers use its centerY.
                final Rect rHeader = new Rect(0, 0 - (s_iScreen3.buttons[5].currentY - s_iScreen3.buttons[5].area.y), s_iScreen3.screenWidth, imgBuble.getHeight());
                s_iScreen3.fMessage.setText(iScore, s_iScreen3.rButton.width);
                int iInitDelta = 0;
                // Score text is pushed down a quarter line from 480 pixels and half a line below
                // that; there is no push at 640 or more.
                if (GameCanvas.height < 640) {
                    if (GameCanvas.height >= 480) {
                        iInitDelta = Resources.fonts[0].getHeight() >> 2;
                    } else {
                        iInitDelta = Resources.fonts[0].getHeight() >> 1;
                    }
                }
                s_iScreen3.fMessage.paint(g3, rHeader, iInitDelta, 3);
                // Left group center is the midpoint between the screen edge and the bubble's left
                // edge, e.g. width 480 and bubble 240 give (240 - 120) >> 1 = 60; screens under
                // 480 move it a sixteenth of the bubble width inward.
                final int iLeftItemsCenter = (((GameCanvas.width >> 1) - (imgBuble.getWidth() >> 1))) >> 1;
                int iLeftItemsCenter2 = iLeftItemsCenter;
                if (GameCanvas.height < 480) {
                    iLeftItemsCenter2 += imgBuble.getWidth() >> 4;
                }
                // Two-item modes use first and third positions one half plus a thirty-second of
                // the points image width either side of the center.
                final int iLeftFirstItem = iLeftItemsCenter2 - (imgBublePoints.getWidth() >> 1) - ((imgBublePoints.getWidth() >> 5));
                final int iLeftThirdItem = iLeftItemsCenter2 + (imgBublePoints.getWidth() >> 1) + ((imgBublePoints.getWidth() >> 5));
                final int iTxtItemHeight = rHeader.centerY();
                // Inside a points image, the icon sits left of the item center by a quarter minus
                // a sixteenth of its width, and the number sits right by a quarter minus a
                // thirty-second.
                int iPositionFirstImage = (iLeftItemsCenter2 - (imgBublePoints.getWidth() >> 2)) + (imgBublePoints.getWidth() >> 4);
                int iPositionFirstText = (iLeftItemsCenter2 + (imgBublePoints.getWidth() >> 2)) - (imgBublePoints.getWidth() >> 5);
                int iPositionSecondImage = (iLeftFirstItem - (imgBublePoints.getWidth() >> 2)) + (imgBublePoints.getWidth() >> 4);
                int iPositionSecondText = (iLeftFirstItem + (imgBublePoints.getWidth() >> 2)) - (imgBublePoints.getWidth() >> 5);
                int iPositionThirdImage = (iLeftThirdItem - (imgBublePoints.getWidth() >> 2)) + (imgBublePoints.getWidth() >> 4);
                int iPositionThirdText = (iLeftThirdItem + (imgBublePoints.getWidth() >> 2)) - (imgBublePoints.getWidth() >> 5);
                // Icon and number are offset vertically by an eighth of the image height, the icon
                // above center and the number below.
                final int iImageY = (iTxtItemHeight - (imgBublePoints.getHeight() >> 2)) + (imgBublePoints.getHeight() >> 3);
                final int iTxtY = (iTxtItemHeight + (imgBublePoints.getHeight() >> 2)) - (imgBublePoints.getHeight() >> 3);
                String text = null;
                String text2 = null;
                // Modes 0, 2, 3, 5 and 7 show moves remaining as moveLimit minus GameCanvas.moves;
                // modes 1, 4 and 7 show time remaining as timeLimit minus game time. Modes without
                // a branch here draw no left-side counters.
                if (s_iScreen3.mode == 0) {
                    text = new StringBuffer().append("").append(GameSettings.moveLimit - GameCanvas.moves).toString();
                    g3.drawImage(imgBublePoints, iLeftItemsCenter2, iTxtItemHeight, 3);
                    sprAchiv.setFrame(0);
                    sprAchiv.setTransform(0);
                    sprAchiv.setPosition(iPositionFirstImage - (sprAchiv.getWidth() >> 1), iImageY - (sprAchiv.getHeight() >> 1));
                    sprAchiv.paint(g3);
                    Resources.fonts[2].drawChars(g3, text.toCharArray(), iPositionFirstText, iTxtY - (Resources.fonts[2].getHeight() >> 1), 17);
                } else if (s_iScreen3.mode == 1) {
                    text = new StringBuffer().append("").append(Integer.toString((int) GameSettings.timeLimit - GameScreen.game.getTime())).toString();
                    g3.drawImage(imgBubleLevels, iLeftItemsCenter2, iTxtItemHeight, 3);
                    Resources.fonts[2].drawChars(g3, text.toCharArray(), iLeftItemsCenter2, iTxtItemHeight - (Resources.fonts[2].getHeight() >> 1), 17);
                } else if (s_iScreen3.mode == 2) {
                    text = new StringBuffer().append("").append(GameSettings.moveLimit - GameCanvas.moves).toString();
                    g3.drawImage(imgBublePoints, iLeftFirstItem, iTxtItemHeight, 3);
                    sprAchiv.setFrame(0);
                    sprAchiv.setTransform(0);
                    sprAchiv.setPosition(iPositionSecondImage - (sprAchiv.getWidth() >> 1), iImageY - (sprAchiv.getHeight() >> 1));
                    sprAchiv.paint(g3);
                    Resources.fonts[2].drawChars(g3, text.toCharArray(), iPositionSecondText, iTxtY - (Resources.fonts[2].getHeight() >> 1), 17);
                    // Remaining collect count is shown as 0 once the counter passes the target, so
                    // a negative number never appears.
                    if (GameSettings.collectTarget - GoalCounter.count >= 0) {
                        text2 = new StringBuffer().append("").append(GameSettings.collectTarget - GoalCounter.count).toString();
                    } else {
                        text2 = "0";
                    }
                    g3.drawImage(imgBublePoints, iLeftThirdItem, iTxtItemHeight, 3);
                    sprAchiv.setFrame(1);
                    sprAchiv.setTransform(0);
                    sprAchiv.setPosition(iPositionThirdImage - (sprAchiv.getWidth() >> 1), iImageY - (sprAchiv.getHeight() >> 1));
                    sprAchiv.paint(g3);
                    Resources.fonts[2].drawChars(g3, text2.toCharArray(), iPositionThirdText, iTxtY - (Resources.fonts[2].getHeight() >> 1), 17);
                } else if (s_iScreen3.mode == 3) {
                    text = new StringBuffer().append("").append(GameSettings.moveLimit - GameCanvas.moves).toString();
                    g3.drawImage(imgBublePoints, iLeftFirstItem, iTxtItemHeight, 3);
                    sprAchiv.setFrame(0);
                    sprAchiv.setTransform(0);
                    sprAchiv.setPosition(iPositionSecondImage - (sprAchiv.getWidth() >> 1), iImageY - (sprAchiv.getHeight() >> 1));
                    sprAchiv.paint(g3);
                    Resources.fonts[2].drawChars(g3, text.toCharArray(), iPositionSecondText, iTxtY - (Resources.fonts[2].getHeight() >> 1), 17);
                    if (GameSettings.clearTarget - GoalCounter.count >= 0) {
                        text2 = new StringBuffer().append("").append(GameSettings.clearTarget - GoalCounter.count).toString();
                    } else {
                        text2 = "0";
                    }
                    g3.drawImage(imgBublePoints, iLeftThirdItem, iTxtItemHeight, 3);
                    sprAchiv.setFrame(2);
                    sprAchiv.setTransform(0);
                    sprAchiv.setPosition(iPositionThirdImage - (sprAchiv.getWidth() >> 1), iImageY - (sprAchiv.getHeight() >> 1));
                    sprAchiv.paint(g3);
                    Resources.fonts[2].drawChars(g3, text2.toCharArray(), iPositionThirdText, iTxtY - (Resources.fonts[2].getHeight() >> 1), 17);
                } else if (s_iScreen3.mode == 4) {
                    text = new StringBuffer().append("").append(Integer.toString((int) GameSettings.timeLimit - GameScreen.game.getTime())).toString();
                    g3.drawImage(imgBubleLevels, iLeftFirstItem, iTxtItemHeight, 3);
                    Resources.fonts[2].drawChars(g3, text.toCharArray(), iLeftFirstItem, iTxtItemHeight - (Resources.fonts[2].getHeight() >> 1), 17);
                    // Cross modes show the current CrossCounter count beside the cross image
                    // instead of a remaining total.
                    text2 = new StringBuffer().append(CrossCounter.getCount()).append("").toString();
                    g3.drawImage(imgBublePoints, iLeftThirdItem, iTxtItemHeight, 3);
                    g3.drawImage(imgCross, iPositionThirdImage, iImageY, 3);
                    Resources.fonts[2].drawChars(g3, text2.toCharArray(), iPositionThirdText, iTxtY - (Resources.fonts[2].getHeight() >> 1), 17);
                } else if (s_iScreen3.mode == 5) {
                    text = new StringBuffer().append("").append(GameSettings.moveLimit - GameCanvas.moves).toString();
                    g3.drawImage(imgBublePoints, iLeftFirstItem, iTxtItemHeight, 3);
                    sprAchiv.setFrame(0);
                    sprAchiv.setTransform(0);
                    sprAchiv.setPosition(iPositionSecondImage - (sprAchiv.getWidth() >> 1), iImageY - (sprAchiv.getHeight() >> 1));
                    sprAchiv.paint(g3);
                    Resources.fonts[2].drawChars(g3, text.toCharArray(), iPositionSecondText, iTxtY - (Resources.fonts[2].getHeight() >> 1), 17);
                    text2 = new StringBuffer().append(CrossCounter.getCount()).append("").toString();
                    g3.drawImage(imgBublePoints, iLeftThirdItem, iTxtItemHeight, 3);
                    g3.drawImage(imgCross, iPositionThirdImage, iImageY, 3);
                    Resources.fonts[2].drawChars(g3, text2.toCharArray(), iPositionThirdText, iTxtY - (Resources.fonts[2].getHeight() >> 1), 17);
                } else if (s_iScreen3.mode == 7) {
                    text = new StringBuffer().append("").append(GameSettings.moveLimit - GameCanvas.moves).toString();
                    g3.drawImage(imgBublePoints, iLeftFirstItem, iTxtItemHeight, 3);
                    sprAchiv.setFrame(0);
                    sprAchiv.setTransform(0);
                    sprAchiv.setPosition(iPositionSecondImage - (sprAchiv.getWidth() >> 1), iImageY - (sprAchiv.getHeight() >> 1));
                    sprAchiv.paint(g3);
                    Resources.fonts[2].drawChars(g3, text.toCharArray(), iPositionSecondText, iTxtY - (Resources.fonts[2].getHeight() >> 1), 17);

                    text2 = new StringBuffer().append(Integer.toString((int) GameSettings.timeLimit - GameScreen.game.getTime())).append("").toString();
                    g3.drawImage(imgBubleLevels, iLeftThirdItem, iTxtItemHeight, 3);
                    // iPositionThirdText is reused as a y coordinate, so the time is centered in
                    // the third bubble like the single-timer modes.
                    iPositionThirdText = iTxtItemHeight - (Resources.fonts[2].getHeight() >> 1);
                    Resources.fonts[2].drawChars(g3, text2.toCharArray(), iLeftThirdItem, iPositionThirdText, 17);
                }
                // Right group center mirrors the left one, with the same inward shift on screens
                // under 480.
                final int iRightItemsCenter = GameCanvas.width - (((GameCanvas.width >> 1) - (imgBuble.getWidth() >> 1)) >> 1);
                int iRightItemsCenter2 = iRightItemsCenter;
                if (GameCanvas.height < 480) {
                    iRightItemsCenter2 -= imgBuble.getWidth() >> 4;
                }
                // Star slots sit at the bonus image's center and one third of its width either
                // side, with the left and middle slots nudged one pixel right.
                final int iStarsFirstItem = iRightItemsCenter2 - (imgBubleBonus.getWidth() / 3) + 1;
                final int iStarsSecondItem = iRightItemsCenter2 + 1;
                final int iStarsThirdItem = iRightItemsCenter2 + (imgBubleBonus.getWidth() / 3);
                final int iStarsTxtItemHeight = rHeader.centerY();
                g3.drawImage(imgBubleBonus, iRightItemsCenter2, iStarsTxtItemHeight, 3);
                // Star count uses the same thresholds as the saved result, e.g. a score between
                // the two- and three-star marks shows frames 0, 0, 1 (two lit, one unlit).
                int iStars = 0;
                final int iTotalScore = GameScreen.game.getScore();
                if (iTotalScore >= GameSettings.threeStarScore) {
                    iStars = 3;
                } else if (iTotalScore >= GameSettings.twoStarScore) {
                    iStars = 2;
                } else if (iTotalScore >= GameSettings.oneStarScore) {
                    iStars = 1;
                }
                if (iStars >= 1) {
                    sprStars.setFrame(0);
                } else {
                    sprStars.setFrame(1);
                }
                sprStars.setTransform(0);
                sprStars.setPosition(iStarsFirstItem - (sprStars.getWidth() >> 1), iStarsTxtItemHeight - (sprStars.getHeight() >> 1));
                sprStars.paint(g3);
                if (iStars >= 2) {
                    sprStars.setFrame(0);
                } else {
                    sprStars.setFrame(1);
                }
                sprStars.setTransform(0);
                sprStars.setPosition(iStarsSecondItem - (sprStars.getWidth() >> 1), iStarsTxtItemHeight - (sprStars.getHeight() >> 1));
                sprStars.paint(g3);
                if (iStars >= 3) {
                    sprStars.setFrame(0);
                } else {
                    sprStars.setFrame(1);
                }
                sprStars.setTransform(0);
                sprStars.setPosition(iStarsThirdItem - (sprStars.getWidth() >> 1), iStarsTxtItemHeight - (sprStars.getHeight() >> 1));
                sprStars.paint(g3);
                break;
            }
            // Pause selector: the title image plus four slots, with the focused slot painted with
            // bSelector true.
            case 1: {
                final Graphics g4 = g;
                final LevelScreen s_iScreen4 = s_iScreen;
                final Graphics g5 = g4;
                final LevelScreen s_iScreen5 = s_iScreen4;
                g5.drawImage(s_iScreen5.imgTitle, s_iScreen5.rTitle.x, s_iScreen5.rTitle.y, 17);
                final Graphics g6 = g4;
                final LevelScreen s_iScreen6 = s_iScreen4;
                if (s_iScreen4.iSelected == 5) {
                    s_iScreen6.paintSelector(g6, 5, true);
                } else {
                    s_iScreen6.paintSelector(g6, 5, false);
                }
                if (s_iScreen6.iSelected == 1) {
                    s_iScreen6.paintSelector(g6, 1, true);
                } else {
                    s_iScreen6.paintSelector(g6, 1, false);
                }
                if (s_iScreen6.iSelected == 3) {
                    s_iScreen6.paintSelector(g6, 3, true);
                } else {
                    s_iScreen6.paintSelector(g6, 3, false);
                }
                if (s_iScreen6.iSelected == 6) {
                    s_iScreen6.paintSelector(g6, 6, true);
                    break;
                }
                s_iScreen6.paintSelector(g6, 6, false);
                break;
            }
            // Result screen: a tall frame, then the win or lose breakdown; if neither flag is set
            // only the frame is drawn.
            case 2: {
                final Graphics g7 = g;
                final LevelScreen s_iScreen7 = s_iScreen;
                s_iScreen7.paintPanel(g7, false, true, false);
                final Graphics g8 = g7;
                final LevelScreen s_iScreen8 = s_iScreen7;
                if (GameScreen.game.isWon()) {
                    s_iScreen8.paintWinDetails(g8);
                    break;
                } else if (GameScreen.game.isLost()) {
                    s_iScreen8.paintLoseDetails(g8);
                    break;
                }
                break;
            }
            // Scrolling help text drawn at iScrollY with anchor 20. Arrows appear only when no
            // transition is flagged, button 3 has finished sliding (offset 0), and the text
            // overflows rText.
            case 3: {
                final Graphics g9 = g;
                final LevelScreen s_iScreen9 = s_iScreen;
                s_iScreen9.paintPanel(g9, false, false, true);
                s_iScreen9.fText.paint(g9, s_iScreen9.rText, s_iScreen9.iScrollY, 20);
                final LevelScreen s_iScreen10 = s_iScreen9;
                final LevelScreen s_iScreen11 = s_iScreen9;
                if (!s_iScreen9.bTrans && s_iScreen10.buttons[3].currentY - s_iScreen10.buttons[3].area.y == 0 && s_iScreen11.fText.getHeight() >= s_iScreen11.rText.height) {
                    s_iScreen11.sprButton.setFrame(13);
                    if (s_iScreen11.bDoneDown) {
                        // Transform 3 is Sprite.TRANS_ROT180, so the same frame 13 serves as the
                        // up arrow above rText and, unrotated, as the down arrow below it.
                        s_iScreen11.sprButton.setTransform(3);
                        s_iScreen11.sprButton.setPosition(s_iScreen11.rAreas[7].x, s_iScreen11.rAreas[7].y);
                        s_iScreen11.sprButton.paint(g9);
                    }
                    if (s_iScreen11.bDrawDown) {
                        s_iScreen11.sprButton.setTransform(0);
                        s_iScreen11.sprButton.setPosition(s_iScreen11.rAreas[8].x, s_iScreen11.rAreas[8].y);
                        s_iScreen11.sprButton.paint(g9);
                        break;
                    }
                }
                break;
            }
            // Hint state: the first hint step shows text 30, and later steps show a mode-specific
            // text. Modes 4, 6 and 7 have no case and keep the empty string.
            case 4: {
                final Graphics g10 = g;
                final LevelScreen s_iScreen12 = s_iScreen;
                s_iScreen12.paintPanel(g10, false, false, false);
                final Graphics g11 = g10;
                final LevelScreen s_iScreen13 = s_iScreen12;
                String sHint = "";
                if (GameCanvas.hintStep == 0) {
                    sHint = Resources.texts[0].get(30);
                } else {
                    switch (s_iScreen13.mode) {
                        case 0:
                            sHint = Resources.texts[0].get(31);
                            break;
                        case 1:
                            sHint = Resources.texts[0].get(35);
                            break;
                        case 2:
                            sHint = Resources.texts[0].get(33);
                            break;
                        case 3:
                            sHint = Resources.texts[0].get(34);
                            break;
                        case 5:
                            sHint = Resources.texts[0].get(32);
                            break;
                    }
                }
                boolean bFontSmall = false;
                if (s_iScreen13.screenWidth == 176 && s_iScreen13.screenHeight == 208) {
                    bFontSmall = true;
                }
                if (s_iScreen13.screenWidth == 176 && s_iScreen13.screenHeight == 220) {
                    bFontSmall = true;
                }
                if (s_iScreen13.screenWidth == 208 && s_iScreen13.screenHeight == 208) {
                    bFontSmall = true;
                }
                if (GameCanvas.smallScreen) {
                    bFontSmall = true;
                }
                if (bFontSmall) {
                    s_iScreen13.fHint.setText(sHint, s_iScreen13.rText.width);
                    // Block is vertically centered in rText: y = centerY - height / 2, e.g. a
                    // 60-pixel block in rText centered at 200 starts at 170.
                    final Rect rNewDesc = new Rect(s_iScreen13.rText.x, s_iScreen13.rText.centerY() - (s_iScreen13.fHint.getHeight() >> 1), s_iScreen13.rText.width, s_iScreen13.fHint.getHeight());
                    s_iScreen13.fHint.prepare();
                    s_iScreen13.fHint.paint(g11, rNewDesc, 0, 17);
                    break;
                } else {
                    s_iScreen13.fHint.setText(sHint, s_iScreen13.rText.width);
                    final Rect rNewDesc = new Rect(s_iScreen13.rText.x, s_iScreen13.rText.centerY() - (s_iScreen13.fHint.getHeight() >> 1), s_iScreen13.rText.width, s_iScreen13.fHint.getHeight());
                    s_iScreen13.fHint.prepare();
                    s_iScreen13.fHint.paint(g11, rNewDesc, 0, 17);
                    break;
                }
            }
            // Goal text built from text fragments and the loaded limits: for each mode the move,
            // time, collect or clear target, then the one-star score, wrapped to rText and
            // centered vertically.
            case 5: {
                final Graphics g12 = g;
                final LevelScreen s_iScreen14 = s_iScreen;
                s_iScreen14.paintPanel(g12, false, false, false);
                final Graphics g13 = g12;
                final LevelScreen s_iScreen15 = s_iScreen14;
                String sDetail = "";
                switch (s_iScreen15.mode) {
                    case 0:
                        sDetail = new StringBuffer().append(Resources.texts[0].get(43)).append(" ").append(GameSettings.moveLimit).append(" ").append(Resources.texts[0].get(44)).append(". ").append(Resources.texts[0].get(36)).append(" ").append(GameSettings.oneStarScore).append(" ").append(Resources.texts[0].get(37)).toString();
                        break;
                    case 1:
                        sDetail = new StringBuffer().append(Resources.texts[0].get(36)).append(" ").append(GameSettings.oneStarScore).append(" ").append(Resources.texts[0].get(37)).append(" ").append(Resources.texts[0].get(45)).append(" ").append(GameSettings.timeLimit).append(" ").append(Resources.texts[0].get(46)).toString();
                        break;
                    case 2:
                        sDetail = new StringBuffer().append(Resources.texts[0].get(39)).append(" ").append(GameSettings.collectTarget).append(" ").append(Resources.texts[0].get(40)).append(" ").append(Resources.texts[0].get(43)).append(" ").append(GameSettings.moveLimit).append(" ").append(Resources.texts[0].get(48)).append(". ").append(Resources.texts[0].get(36)).append(" ").append(GameSettings.oneStarScore).append(" ").append(Resources.texts[0].get(37)).toString();
                        break;
                    case 3:
                        sDetail = new StringBuffer().append(Resources.texts[0].get(41)).append(" ").append(GameSettings.clearTarget).append(" ").append(Resources.texts[0].get(42)).append(" ").append(Resources.texts[0].get(47)).append(" ").append(GameSettings.moveLimit).append(" ").append(Resources.texts[0].get(48)).append(". ").append(Resources.texts[0].get(36)).append(" ").append(GameSettings.oneStarScore).append(" ").append(Resources.texts[0].get(37)).toString();
                        break;
                    case 4:
                        sDetail = new StringBuffer().append(Resources.texts[0].get(38)).append(" ").append(Resources.texts[0].get(45)).append(" ").append(GameSettings.timeLimit).append(" ").append(Resources.texts[0].get(46)).append(". ").append(Resources.texts[0].get(36)).append(" ").append(GameSettings.oneStarScore).append(" ").append(Resources.texts[0].get(37)).toString();
                        break;
                    case 5:
                        sDetail = new StringBuffer().append(Resources.texts[0].get(38)).append("\n").append(Resources.texts[0].get(36)).append(" ").append(GameSettings.oneStarScore).append(" ").append(Resources.texts[0].get(37)).toString();
                        break;
                    case 6:
                        sDetail = new StringBuffer().append(Resources.texts[0].get(39)).append(" ").append(GameSettings.collectTarget).append(" ").append(Resources.texts[0].get(40)).append(" ").append(Resources.texts[0].get(45)).append(" ").append(GameSettings.timeLimit).append(" ").append(Resources.texts[0].get(46)).append(". ").append(Resources.texts[0].get(36)).append(" ").append(GameSettings.oneStarScore).append(" ").append(Resources.texts[0].get(37)).toString();
                        break;
                    case 7:
                        sDetail = new StringBuffer().append(Resources.texts[0].get(43)).append(" ").append(GameSettings.moveLimit).append(" ").append(Resources.texts[0].get(44)).append(" ").append(Resources.texts[0].get(45)).append(" ").append(GameSettings.timeLimit).append(" ").append(Resources.texts[0].get(46)).append(". ").append(Resources.texts[0].get(36)).append(" ").append(GameSettings.oneStarScore).append(" ").append(Resources.texts[0].get(37)).toString();
                        break;
                }
                s_iScreen15.fBtnText.setText(sDetail, s_iScreen15.rText.width);
                final Rect rNewDesc = new Rect(s_iScreen15.rText.x, s_iScreen15.rText.centerY() - (s_iScreen15.fBtnText.getHeight() >> 1), s_iScreen15.rText.width, s_iScreen15.fBtnText.getHeight());
                s_iScreen15.fBtnText.prepare();
                s_iScreen15.fBtnText.paint(g13, rNewDesc, 0, 17);
                break;
            }
            // Restart prompt: a small frame with text 78, centered both ways with anchor 3.
            case 6: {
                final Graphics g14 = g;
                final LevelScreen s_iScreen16 = s_iScreen;
                s_iScreen16.paintPanel(g14, true, false, false);
                final Graphics g15 = g14;
                final LevelScreen s_iScreen17 = s_iScreen16;
                final String sNow = Resources.texts[0].get(78);
                s_iScreen17.fBtnText.setText(sNow, s_iScreen17.rText.width);
                s_iScreen17.fBtnText.prepare();
                s_iScreen17.fBtnText.paint(g15, s_iScreen17.rText, 0, 3);
                break;
            }
            // Chooses the message by bEndless and by whether levelTime is 180 or endlessTime is
            // 60, then centers it vertically in rText.
            case 7: {
                final Graphics g16 = g;
                final LevelScreen s_iScreen18 = s_iScreen;
                s_iScreen18.paintPanel(g16, false, true, false);
                final Graphics g17 = g16;
                final LevelScreen s_iScreen19 = s_iScreen18;
                String sFirst = "";
                if (!s_iScreen18.bEndless) {
                    if (GameCanvas.levelTime == 180) {
                        sFirst = new StringBuffer().append(Resources.texts[0].get(73)).append(" ").append(Resources.texts[0].get(74)).toString();
                    } else {
                        sFirst = Resources.texts[0].get(72);
                    }
                } else if (GameCanvas.endlessTime == 60) {
                    sFirst = Resources.texts[0].get(76);
                } else {
                    sFirst = Resources.texts[0].get(75);
                }
                s_iScreen19.fBtnText.setText(sFirst, s_iScreen19.rText.width);
                final Rect rNewDesc = new Rect(s_iScreen19.rText.x, s_iScreen19.rText.centerY() - (s_iScreen19.fBtnText.getHeight() >> 1), s_iScreen19.rText.width, s_iScreen19.fBtnText.getHeight());
                s_iScreen19.fBtnText.prepare();
                s_iScreen19.fBtnText.paint(g17, rNewDesc, 0, 17);
                break;
            }
            // Exit prompt: a small frame with the line-by-line text from paintWrappedText.
            case 8: {
                final Graphics g18 = g;
                final LevelScreen s_iScreen20 = s_iScreen;
                s_iScreen20.paintPanel(g18, true, false, false);
                s_iScreen20.paintWrappedText(g18);
                break;
            }
        }
        final Graphics g19 = g;
        final LevelScreen s_iScreen21 = s_iScreen;
        // Corner icons: the arrow sprite is the button background, and a sprButton frame is
        // centered on it. The right corner is used for 0, 1, 3, 6, 8 and lost 2, the left corner
        // for 2, 4, 5, 6, 7 and 8.
        s_iScreen21.sprButton.setTransform(0);
        if (s_iScreen21.state == 0) {
            s_iScreen21.sprArrows.setFrame(0);
            // Within the double-size right corner area, the arrow sits one arrow width in and
            // three quarters of an arrow height down, e.g. a 40x40 area with a 20-pixel arrow
            // gives offsets 20 and 15.
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[4].x + ((Layer) s_iScreen21.sprArrows).getWidth(), s_iScreen21.rAreas[4].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(4);
            // Icon is centered on the arrow sprite's current position by half the size difference
            // of the two sprites.
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
        } else if (s_iScreen21.state == 2) {
            // A lost game offers both corner actions (right: menu, left: retry in handleKey); a
            // won game offers only the left one (continue).
            if (GameScreen.game.isLost()) {
                s_iScreen21.sprArrows.setFrame(0);
                s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[4].x + ((Layer) s_iScreen21.sprArrows).getWidth(), s_iScreen21.rAreas[4].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
                s_iScreen21.sprArrows.paint(g19);
                s_iScreen21.sprButton.setFrame(2);
                s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
                s_iScreen21.sprButton.paint(g19);
                s_iScreen21.sprArrows.setFrame(0);
                s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[0].x, s_iScreen21.rAreas[0].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
                s_iScreen21.sprArrows.paint(g19);
                s_iScreen21.sprButton.setFrame(1);
                s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
                s_iScreen21.sprButton.paint(g19);
                return;
            } else if (GameScreen.game.isWon()) {
                s_iScreen21.sprArrows.setFrame(0);
                s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[0].x, s_iScreen21.rAreas[0].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
                s_iScreen21.sprArrows.paint(g19);
                s_iScreen21.sprButton.setFrame(1);
                s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
                s_iScreen21.sprButton.paint(g19);
                return;
            }
        } else if (s_iScreen21.state == 3) {
            s_iScreen21.sprArrows.setFrame(0);
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[4].x + ((Layer) s_iScreen21.sprArrows).getWidth(), s_iScreen21.rAreas[4].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(9);
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
            return;
        } else if (s_iScreen21.state == 1) {
            s_iScreen21.sprArrows.setFrame(0);
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[4].x + ((Layer) s_iScreen21.sprArrows).getWidth(), s_iScreen21.rAreas[4].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(9);
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
            return;
        } else if (s_iScreen21.state == 4) {
            s_iScreen21.sprArrows.setFrame(0);
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[0].x, s_iScreen21.rAreas[0].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(1);
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
            return;
        } else if (s_iScreen21.state == 5) {
            s_iScreen21.sprArrows.setFrame(0);
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[0].x, s_iScreen21.rAreas[0].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(1);
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
            return;
        } else if (s_iScreen21.state == 7) {
            s_iScreen21.sprArrows.setFrame(0);
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[0].x, s_iScreen21.rAreas[0].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(1);
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
            return;
        } else if (s_iScreen21.state == 6) {
            s_iScreen21.sprArrows.setFrame(0);
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[4].x + ((Layer) s_iScreen21.sprArrows).getWidth(), s_iScreen21.rAreas[4].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(2);
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
            s_iScreen21.sprArrows.setFrame(0);
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[0].x, s_iScreen21.rAreas[0].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(1);
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
            return;
        } else if (s_iScreen21.state == 8) {
            s_iScreen21.sprArrows.setFrame(0);
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[4].x + ((Layer) s_iScreen21.sprArrows).getWidth(), s_iScreen21.rAreas[4].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(2);
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
            s_iScreen21.sprArrows.setFrame(0);
            s_iScreen21.sprArrows.setPosition(s_iScreen21.rAreas[0].x, s_iScreen21.rAreas[0].y + ((Layer) s_iScreen21.sprArrows).getHeight() - (((Layer) s_iScreen21.sprArrows).getHeight() >> 2));
            s_iScreen21.sprArrows.paint(g19);
            s_iScreen21.sprButton.setFrame(1);
            s_iScreen21.sprButton.setPosition(((Layer) s_iScreen21.sprArrows).getX() + ((((Layer) s_iScreen21.sprArrows).getWidth() >> 1) - (((Layer) s_iScreen21.sprButton).getWidth() >> 1)), ((Layer) s_iScreen21.sprArrows).getY() + ((((Layer) s_iScreen21.sprArrows).getHeight() >> 1) - (((Layer) s_iScreen21.sprButton).getHeight() >> 1)));
            s_iScreen21.sprButton.paint(g19);
            return;
        }
    }

    /**
     * Draws one selector slot at its rAreas position: slots 1, 3 and 6 are a hint frame with an
     * icon centered on it, and slot 5 is two overlaid sprites. Slot 3's icon frame is 2 when sound
     * is enabled and 3 when it is off.
     */
    private void paintSelector(final Graphics g, final int iSelected, final boolean bSelector) {
        final LevelScreen s_iScreen = this;
        // sprCheck is reset to sprite 2 at the start of every call, because slot 6 swaps it for
        // sprite 28 to draw its icon.
        s_iScreen.sprCheck = Resources.sprites[2];
        s_iScreen.sprHint.setFrame(0);
        switch (iSelected) {
            case 1:
                s_iScreen.sprCheck.setFrame(0);
                s_iScreen.sprHint.setPosition(s_iScreen.rAreas[iSelected].x, s_iScreen.rAreas[iSelected].y);
                s_iScreen.sprCheck.setPosition(s_iScreen.rAreas[iSelected].x + ((((Layer) s_iScreen.sprHint).getWidth() >> 1) - (((Layer) s_iScreen.sprCheck).getWidth() >> 1)),
                        s_iScreen.rAreas[iSelected].y + ((((Layer) s_iScreen.sprHint).getHeight() >> 1) - (((Layer) s_iScreen.sprCheck).getHeight() >> 1)));
                s_iScreen.sprHint.paint(g);
                s_iScreen.sprCheck.paint(g);
                break;
            case 3:
                s_iScreen.sprCheck.setFrame(game.getSound().isEnabled() ? 2 : 3);
                s_iScreen.sprHint.setPosition(s_iScreen.rAreas[iSelected].x, s_iScreen.rAreas[iSelected].y);
                s_iScreen.sprCheck.setPosition(s_iScreen.rAreas[iSelected].x + ((((Layer) s_iScreen.sprHint).getWidth() >> 1) - (((Layer) s_iScreen.sprCheck).getWidth() >> 1)),
                        s_iScreen.rAreas[iSelected].y + ((((Layer) s_iScreen.sprHint).getHeight() >> 1) - (((Layer) s_iScreen.sprCheck).getHeight() >> 1)));
                s_iScreen.sprHint.paint(g);
                s_iScreen.sprCheck.paint(g);
                break;
            case 5:
                s_iScreen.sprCheck.setFrame(4);
                s_iScreen.sprLeft.setFrame(0);
                s_iScreen.sprRight.setFrame(1);
                s_iScreen.sprLeft.setPosition(s_iScreen.rAreas[iSelected].x, s_iScreen.rAreas[iSelected].y);
                // sprRight is centered over sprLeft by half their size difference on each axis.
                s_iScreen.sprRight.setPosition(s_iScreen.rAreas[iSelected].x + ((((Layer) s_iScreen.sprLeft).getWidth() - ((Layer) s_iScreen.sprRight).getWidth()) >> 1),
                        s_iScreen.rAreas[iSelected].y + ((((Layer) s_iScreen.sprLeft).getHeight() - ((Layer) s_iScreen.sprRight).getHeight()) >> 1));
                s_iScreen.sprLeft.paint(g);
                s_iScreen.sprRight.paint(g);
                break;
            case 6:
                s_iScreen.sprCheck = Resources.sprites[28];
                s_iScreen.sprCheck.setFrame(2);
                s_iScreen.sprHint.setPosition(s_iScreen.rAreas[iSelected].x, s_iScreen.rAreas[iSelected].y);
                s_iScreen.sprCheck.setPosition(s_iScreen.rAreas[iSelected].x + ((((Layer) s_iScreen.sprHint).getWidth() >> 1) - (((Layer) s_iScreen.sprCheck).getWidth() >> 1)),
                        s_iScreen.rAreas[iSelected].y + ((((Layer) s_iScreen.sprHint).getHeight() >> 1) - (((Layer) s_iScreen.sprCheck).getHeight() >> 1)));
                s_iScreen.sprHint.paint(g);
                s_iScreen.sprCheck.paint(g);
                break;
        }
        if (bSelector) {
            s_iScreen.sprCheck = Resources.sprites[2];
        }
    }

    /**
     * Draws a tiled frame around a panel centered on rText. Priority is bRedHint, then bTall, then
     * bSmall, else a default size: bRedHint wraps rText plus a line and two arrow heights, bTall
     * is 16, 14 or 12 lines tall by screen height, bSmall is 8 lines, and the default is 12 lines
     * and one line wider than rText.
     */
    private void paintPanel(final Graphics g, final boolean bSmall, final boolean bTall, final boolean bRedHint) {
        final LevelScreen s_iScreen = this;
        Rect descArea;
        if (bRedHint) {
            final int h = s_iScreen.rText.height + Resources.fonts[0].getHeight() + (((Layer) s_iScreen.sprArrows).getHeight() << 1);
            final int w = s_iScreen.rText.width + Resources.fonts[0].getHeight();
            descArea = new Rect(s_iScreen.rText.centerX() - (w >> 1), s_iScreen.rText.centerY() - (h >> 1), w, h);
        } else if (bTall) {
            int h;
            if (GameCanvas.height >= 640) {
                h = Resources.fonts[0].getHeight() << 4;
            } else if (GameCanvas.height >= 480) {
                h = Resources.fonts[0].getHeight() * 14;
            } else {
                h = Resources.fonts[0].getHeight() * 12;
            }
            descArea = new Rect(s_iScreen.rText.x, s_iScreen.rText.centerY() - (h >> 1), s_iScreen.rText.width, h);
        } else if (bSmall) {
            final int h = Resources.fonts[0].getHeight() << 3;
            descArea = new Rect(s_iScreen.rText.x, s_iScreen.rText.centerY() - (h >> 1), s_iScreen.rText.width, h);
        } else {
            final int h = Resources.fonts[0].getHeight() * 12;
            final int w = s_iScreen.rText.width + Resources.fonts[0].getHeight();
            descArea = new Rect(s_iScreen.rText.centerX() - (w >> 1), s_iScreen.rText.centerY() - (h >> 1), w, h);
        }
        TextBlock.paintFrame(g, s_iScreen.sprTile, descArea);
    }

    /**
     * Wraps text 77 one line height narrower than rText and draws it line by line centered
     * horizontally (anchor 17). Longer texts start higher: 7 or more lines rise half a line, 5 or
     * 6 a quarter, 3 or 4 an eighth, e.g. 6 lines of a 16-pixel font rise 4 pixels.
     */
    private void paintWrappedText(final Graphics g) {
        final LevelScreen s_iScreen = this;
        final String sText = Resources.texts[0].get(77);
        final int iLineSpace = Resources.fonts[0].getHeight();
        s_iScreen.fBtnText.setText(sText, s_iScreen.rText.width - iLineSpace);
        final int iLines = s_iScreen.fBtnText.getLineCount();
        int y0 = s_iScreen.rText.centerY() - (s_iScreen.fBtnText.getHeight() >> 1);
        if (iLines >= 7) {
            y0 -= Resources.fonts[0].getHeight() >> 1;
        } else if (iLines >= 5) {
            y0 -= Resources.fonts[0].getHeight() >> 2;
        } else if (iLines >= 3) {
            y0 -= Resources.fonts[0].getHeight() >> 3;
        }
        for (int i = 0; i < iLines; i++) {
            Resources.fonts[0].drawChars(g, s_iScreen.fBtnText.getLine(i).toCharArray(), s_iScreen.rText.centerX(), y0, 17);
            y0 += Resources.fonts[0].getHeight();
        }
    }

    /**
     * Stacks the win title, the earned stars and a score breakdown, centered in rText with a
     * one-line gap before and after the stars.
     */
    private void paintWinDetails(final Graphics g) {
        final LevelScreen s_iScreen = this;
        final int iScore = GameScreen.game.getScore();
        final int iLineSpace = Resources.fonts[0].getHeight();
        s_iScreen.fBtnText.setText(Resources.texts[0].get(56), s_iScreen.rText.width - iLineSpace);
        // Base score is the total minus the bonus, collect and clear parts, e.g. 1200 - 200 - 100
        // - 0 = 900. Collect lines appear only in mode 2 and clear lines only in mode 3, and TOTAL
        // is always last.
        final String sScore = new StringBuffer().append(Resources.texts[0].get(10)).append(": ").append(iScore - GameScreen.game.getBonusScore() - GameScreen.game.getCollectScore() - GameScreen.game.getClearScore()).append("\n").append(Resources.texts[0].get(57)).append(": ").append(GameScreen.game.getBonusScore()).append("\n").append((s_iScreen.mode == 2) ? new StringBuffer().append(Resources.texts[0].get(59)).append(": ").append(GameScreen.game.getCollectScore()).append("\n").toString() : "").append((s_iScreen.mode == 3) ? new StringBuffer().append(Resources.texts[0].get(58)).append(": ").append(GameScreen.game.getClearScore()).append("\n").toString() : "").append("TOTAL: ").append(iScore).toString();
        s_iScreen.fMsgFooter.setText(sScore, s_iScreen.rText.width - iLineSpace);
        boolean bSmallScreen = false;
        if (GameCanvas.height < 640) {
            // Screens under 480 pixels running in Spanish shrink each gap by a quarter line so the
            // longer text still fits.
            if (GameCanvas.height < 480 && Resources.getLanguage().compareTo("es") == 0) {
                bSmallScreen = true;
            }
        }
        final int iTotalContentH = s_iScreen.fBtnText.getHeight() + ((Layer) s_iScreen.sprStar).getHeight() + s_iScreen.fMsgFooter.getHeight();
        int iGap = Resources.fonts[0].getHeight();
        if (bSmallScreen) {
            iGap -= Resources.fonts[0].getHeight() >> 2;
        }
        // Top of the stack: the title, stars and footer heights plus two gaps are halved and
        // subtracted from rText's center, so the whole group is centered.
        final int y0 = s_iScreen.rText.centerY() - (iTotalContentH + (iGap << 1) >> 1);
        int ty0 = y0;
        for (int i = 0; i < s_iScreen.fBtnText.getLineCount(); i++) {
            Resources.fonts[0].drawChars(g, s_iScreen.fBtnText.getLine(i).toCharArray(), s_iScreen.rText.centerX(), ty0, 17);
            ty0 += Resources.fonts[0].getHeight();
        }
        ty0 += iGap;
        // Middle star is centered; three stars add one on each side at full star width, two stars
        // sit half a width either side of center, and one star stays centered. A score below the
        // one-star mark draws no stars.
        final int firstStarX = s_iScreen.rText.centerX() - (((Layer) s_iScreen.sprStar).getWidth() >> 1);
        if (iScore >= GameSettings.threeStarScore) {
            s_iScreen.sprStar.setFrame(0);
            s_iScreen.sprStar.setPosition(firstStarX - ((Layer) s_iScreen.sprStar).getWidth(), ty0);
            s_iScreen.sprStar.paint(g);
            s_iScreen.sprStar.setFrame(0);
            s_iScreen.sprStar.setPosition(firstStarX, ty0);
            s_iScreen.sprStar.paint(g);
            s_iScreen.sprStar.setFrame(0);
            s_iScreen.sprStar.setPosition(firstStarX + ((Layer) s_iScreen.sprStar).getWidth(), ty0);
            s_iScreen.sprStar.paint(g);
        } else if (iScore >= GameSettings.twoStarScore) {
            s_iScreen.sprStar.setFrame(0);
            s_iScreen.sprStar.setPosition(firstStarX - ((Layer) s_iScreen.sprStar).getWidth() + (((Layer) s_iScreen.sprStar).getWidth() >> 1), ty0);
            s_iScreen.sprStar.paint(g);
            s_iScreen.sprStar.setFrame(0);
            s_iScreen.sprStar.setPosition(firstStarX + ((Layer) s_iScreen.sprStar).getWidth() - (((Layer) s_iScreen.sprStar).getWidth() >> 1), ty0);
            s_iScreen.sprStar.paint(g);
        } else if (iScore >= GameSettings.oneStarScore) {
            s_iScreen.sprStar.setFrame(0);
            s_iScreen.sprStar.setPosition(firstStarX, ty0);
            s_iScreen.sprStar.paint(g);
        }
        ty0 = ty0 + ((Layer) s_iScreen.sprStar).getHeight() + iGap;
        for (int i = 0; i < s_iScreen.fMsgFooter.getLineCount(); i++) {
            Resources.fonts[0].drawChars(g, s_iScreen.fMsgFooter.getLine(i).toCharArray(), s_iScreen.rText.centerX(), ty0, 17);
            ty0 += Resources.fonts[0].getHeight();
        }
    }

    /**
     * Stacks the lose title and a footer made of text 52, a reason line from getLoseReason
     * (unknown codes fall back to the same text as code 2), a blank line and the total, centered
     * in rText with a two-line gap.
     */
    private void paintLoseDetails(final Graphics g) {
        final LevelScreen s_iScreen = this;
        final int iScore = GameScreen.game.getScore();
        final int iLineSpace = Resources.fonts[0].getHeight();
        s_iScreen.fBtnText.setText(Resources.texts[0].get(60), s_iScreen.rText.width - iLineSpace);
        String sScore = new StringBuffer().append(Resources.texts[0].get(52)).append("\n").toString();
        switch (GameScreen.game.getLoseReason()) {
            case 1:
                sScore = new StringBuffer().append(sScore).append(Resources.texts[0].get(63)).toString();
                break;
            case 2:
                sScore = new StringBuffer().append(sScore).append(Resources.texts[0].get(61)).toString();
                break;
            case 3:
                sScore = new StringBuffer().append(sScore).append(Resources.texts[0].get(64)).toString();
                break;
            case 4:
                sScore = new StringBuffer().append(sScore).append(Resources.texts[0].get(62)).toString();
                break;
            default:
                sScore = new StringBuffer().append(sScore).append(Resources.texts[0].get(61)).toString();
                break;
        }
        sScore = new StringBuffer().append(sScore).append("\n\n").append("TOTAL: ").append(iScore).toString();
        s_iScreen.fMsgFooter.setText(Resources.texts[0].get(60), s_iScreen.rText.width - iLineSpace);
        // Footer wraps at full rText width, while the title is wrapped one line height narrower.
        s_iScreen.fMsgFooter.setText(sScore, s_iScreen.rText.width);
        final int iTotalContentH = s_iScreen.fBtnText.getHeight() + s_iScreen.fMsgFooter.getHeight();
        final int iGap = Resources.fonts[0].getHeight() << 1;
        final int ty0 = s_iScreen.rText.centerY() - (iTotalContentH + iGap >> 1);
        int ty2 = ty0;
        for (int i = 0; i < s_iScreen.fBtnText.getLineCount(); i++) {
            Resources.fonts[0].drawChars(g, s_iScreen.fBtnText.getLine(i).toCharArray(), s_iScreen.rText.centerX(), ty2, 17);
            ty2 += Resources.fonts[0].getHeight();
        }
        ty2 += iGap;
        for (int i = 0; i < s_iScreen.fMsgFooter.getLineCount(); i++) {
            Resources.fonts[0].drawChars(g, s_iScreen.fMsgFooter.getLine(i).toCharArray(), s_iScreen.rText.centerX(), ty2, 17);
            ty2 += Resources.fonts[0].getHeight();
        }
    }

    /**
     * Interprets one key code for the current state. Most branches end with a repaint; states 4
     * and 5 return early on up or down actions, skipping it.
     */
    private void handleKey(final int iKey) {
        final LevelScreen s_iScreen = this;
        switch (s_iScreen.state) {
            case 0:
                // During play the right soft key saves and opens the pause selector, the left one
                // is passed to the game, the four directions and select move or act on the board,
                // and the four digit codes 49, 51, 55 and 57 (KEY_NUM1, 3, 7 and 9) are ignored.
                if (Input.isRightSoftKey(iKey)) {
                    s_iScreen.confirmSelection();
                } else if (Input.isLeftSoftKey(iKey)) {
                    GameScreen.game.onLeftSoftKey();
                } else if (iKey == 49 || iKey == 51 || iKey == 57 || iKey == 55) {
                } else if (Input.isAction(3, iKey)) {
                    GameScreen.game.moveLeft();
                } else if (Input.isAction(4, iKey)) {
                    GameScreen.game.moveRight();
                } else if (Input.isAction(1, iKey)) {
                    GameScreen.game.moveUp();
                } else if (Input.isAction(2, iKey)) {
                    GameScreen.game.moveDown();
                } else if (Input.isAction(5, iKey)) {
                    GameScreen.game.select();
                }
                break;
            case 1:
                // Selector navigation moves focus between slots 1, 3, 5 and 6; select opens help
                // (slot 1), toggles sound (slot 3), opens the restart prompt (slot 5) or opens the
                // exit prompt (slot 6). The right soft key resumes play from any slot.
                if (iKey == 49 || iKey == 51 || iKey == 57 || iKey == 55) {
                    break;
                }
                final int intCmd = iKey;
                final LevelScreen s_iScreen2 = s_iScreen;
                switch (s_iScreen2.iSelected) {
                    case 1:
                        if (Input.isAction(1, intCmd)) {
                            s_iScreen2.iSelected = 5;
                        } else if (Input.isAction(3, intCmd)) {
                            s_iScreen2.iSelected = 6;
                        } else if (Input.isAction(4, intCmd)) {
                            s_iScreen2.iSelected = 6;
                        } else if (Input.isAction(2, intCmd)) {
                            s_iScreen2.iSelected = 3;
                        } else if (Input.isAction(5, intCmd)) {
                            s_iScreen2.setState(3);
                        }
                        break;
                    case 3:
                        if (Input.isAction(1, intCmd)) {
                            s_iScreen2.iSelected = 5;
                        } else if (Input.isAction(2, intCmd)) {
                            s_iScreen2.iSelected = 5;
                        } else if (Input.isAction(4, intCmd)) {
                            s_iScreen2.iSelected = 6;
                        } else if (Input.isAction(3, intCmd)) {
                            s_iScreen2.iSelected = 1;
                        } else if (Input.isAction(5, intCmd)) {
                            // Sound toggling updates both the player and the shared SoundState
                            // flag, and stops or restarts menu music to match.
                            if (s_iScreen2.game.getSound().isEnabled()) {
                                s_iScreen2.game.getSound().setEnabled(false);
                                SoundState.enabled = false;
                                s_iScreen2.game.getSound().stop();
                            } else {
                                s_iScreen2.game.getSound().setEnabled(true);
                                SoundState.enabled = true;
                                s_iScreen2.game.getSound().play(GameCommands.menuMusic, -1);
                            }
                        }
                        break;
                    case 5:
                        if (Input.isAction(1, intCmd)) {
                            s_iScreen2.iSelected = 3;
                        } else if (Input.isAction(4, intCmd)) {
                            s_iScreen2.iSelected = 6;
                        } else if (Input.isAction(3, intCmd)) {
                            s_iScreen2.iSelected = 1;
                        } else if (Input.isAction(2, intCmd)) {
                            s_iScreen2.iSelected = 3;
                        } else if (Input.isAction(5, intCmd)) {
                            s_iScreen2.setState(6);
                            ((Canvas) s_iScreen2.game).repaint();
                        }
                        break;
                    case 6:
                        if (Input.isAction(1, intCmd)) {
                            s_iScreen2.iSelected = 5;
                        } else if (Input.isAction(2, intCmd)) {
                            s_iScreen2.iSelected = 3;
                        } else if (Input.isAction(3, intCmd)) {
                            s_iScreen2.iSelected = 1;
                        } else if (Input.isAction(4, intCmd)) {
                            s_iScreen2.iSelected = 1;
                        } else if (Input.isAction(5, intCmd)) {
                            s_iScreen2.setState(8);
                        }
                        break;
                }
                if (!Input.isRightSoftKey(intCmd)) {
                    break;
                }
                s_iScreen2.setState(0);
                break;
            case 2:
                final int intCmd2 = iKey;
                final LevelScreen s_iScreen3 = s_iScreen;
                // After a loss, the right soft key goes to the menu screen, and the left one
                // reloads the level, zeroes the move count, reinitialises the game and queues the
                // goal text state 5 before play resumes.
                if (GameScreen.game.isLost()) {
                    if (Input.isRightSoftKey(intCmd2)) {
                        s_iScreen3.game.setScene(new MenuScreen(s_iScreen3.game));
                        if (s_iScreen3.game.getSound().isEnabled()) {
                            s_iScreen3.game.getSound().stop();
                            s_iScreen3.game.getSound().play(0, -1);
                        }
                    } else if (Input.isLeftSoftKey(intCmd2)) {
                        if (!s_iScreen3.bEndless) {
                            GameSettings.loadLevel(s_iScreen3.iActualLevel);
                        } else {
                            GameSettings.loadEndlessLevel(s_iScreen3.iActualLevel);
                        }
                        GameCanvas.moves = 0;
                        if (s_iScreen3.mode == 4 || s_iScreen3.mode == 5) {
                            s_iScreen3.setState(5);
                        } else {
                            s_iScreen3.setState(5);
                            if (!s_iScreen3.bEndless) {
                                GameSettings.loadLevel(s_iScreen3.iActualLevel);
                            } else {
                                GameSettings.loadEndlessLevel(s_iScreen3.iActualLevel);
                            }
                        }
                        GameScreen.game.init(s_iScreen3.game, s_iScreen3.mode, s_iScreen3.iActualLevel, s_iScreen3.difficulty, GameSettings.levelParam);
                        s_iScreen3.game.getSound().stop();
                        if (s_iScreen3.game.getSound().isEnabled()) {
                            s_iScreen3.game.getSound().play(GameCommands.menuMusic, -1);
                        }
                    }
                } else if (GameScreen.game.isWon()) {
                    // After a win, the left soft key stores a result entry keyed by the level
                    // number, with 3, 2 or otherwise 1 star by the score thresholds. It saves the
                    // matching store, opening it first if needed, then switches to the selection
                    // screen.
                    if (Input.isLeftSoftKey(intCmd2)) {
                        if (!s_iScreen3.bEndless) {
                            final LevelEntry lEnt = new LevelEntry();
                            lEnt.type = 0;
                            lEnt.level = s_iScreen3.iActualLevel;
                            lEnt.name = Integer.toString(s_iScreen3.iActualLevel);
                            if (GameScreen.game.getScore() >= GameSettings.threeStarScore) {
                                lEnt.stars = 3;
                            } else if (GameScreen.game.getScore() >= GameSettings.twoStarScore) {
                                lEnt.stars = 2;
                            } else {
                                lEnt.stars = 1;
                            }
                            GameScreen.levelResults.key = Integer.toString(s_iScreen3.iActualLevel);
                            GameScreen.levelResults.addEntry(lEnt, s_iScreen3.iActualLevel);
                            if (!GameScreen.stores[0].isOpen()) {
                                GameScreen.stores[0].open();
                            }
                            GameScreen.stores[0].save();
                        } else {
                            final LevelEntry lEnt = new LevelEntry();
                            lEnt.type = 0;
                            lEnt.level = s_iScreen3.iActualLevel;
                            lEnt.name = Integer.toString(s_iScreen3.iActualLevel);
                            if (GameScreen.game.getScore() >= GameSettings.threeStarScore) {
                                lEnt.stars = 3;
                            } else if (GameScreen.game.getScore() >= GameSettings.twoStarScore) {
                                lEnt.stars = 2;
                            } else {
                                lEnt.stars = 1;
                            }
                            GameScreen.endlessResults.key = Integer.toString(s_iScreen3.iActualLevel);
                            GameScreen.endlessResults.addEntry(lEnt, s_iScreen3.iActualLevel);
                            if (!GameScreen.stores[9].isOpen()) {
                                GameScreen.stores[9].open();
                            }
                            GameScreen.stores[9].save();
                        }
                        s_iScreen3.openGameScreen();
                        // Winning level 19 in stage 0 or level 39 in stage 1 advances
                        // GameCanvas.stage and resets its counter.
                        if (s_iScreen3.iActualLevel == 19 && GameCanvas.stage == 0) {
                            GameCanvas.stage++;
                            GameCanvas.stageCounter = 0;
                        } else if (s_iScreen3.iActualLevel == 39 && GameCanvas.stage == 1) {
                            GameCanvas.stage++;
                            GameCanvas.stageCounter = 0;
                        }
                        s_iScreen3.setState(9);
                    } else if (Input.isAction(5, intCmd2)) {
                    }
                }
                break;
            case 3:
                if (iKey == 49 || iKey == 51 || iKey == 57 || iKey == 55) {
                    break;
                }
                // In help text, the right soft key returns to the selector with scrolling reset
                // and focus on slot 1; codes 50 and 56 (KEY_NUM2 and KEY_NUM8) scroll by half a
                // line.
                if (Input.isRightSoftKey(iKey)) {
                    final LevelScreen s_iScreen4 = s_iScreen;
                    s_iScreen4.setState(1);
                    s_iScreen4.iScrollY = 0;
                    s_iScreen4.bDoneDown = false;
                    s_iScreen4.bDrawDown = true;
                    s_iScreen4.iSelected = 1;
                    break;
                } else if (iKey == 50) {
                    s_iScreen.scrollUp();
                    break;
                } else if (iKey == 56) {
                    s_iScreen.scrollDown();
                    break;
                }
                break;
            case 4:
                if (Input.isAction(1, iKey) || Input.isAction(2, iKey)) {
                    return;
                }
                if (!Input.isLeftSoftKey(iKey) && !Input.isAction(5, iKey)) {
                    break;
                }
                // At the first hint step, confirming stays in state 4 but advances hintStep, so
                // the next paint shows the mode-specific hint; at step 1 it moves on to the goal
                // text.
                if (GameCanvas.hintStep == 0) {
                    s_iScreen.setState(4);
                    GameCanvas.hintStep++;
                    break;
                } else if (GameCanvas.hintStep == 1) {
                    s_iScreen.setState(5);
                    break;
                } else {
                    break;
                }
            case 5:
                if (Input.isAction(1, iKey) || Input.isAction(2, iKey)) {
                    return;
                }
                if (!Input.isLeftSoftKey(iKey) && !Input.isAction(5, iKey)) {
                    break;
                }
                // Confirming the goal text starts play.
                s_iScreen.setState(0);
                break;
            case 6:
                // Restart prompt: the left soft key reloads settings, zeroes moves, reinitialises
                // the game and resumes play, while the right one returns to the selector.
                if (Input.isLeftSoftKey(iKey)) {
                    if (!s_iScreen.bEndless) {
                        GameSettings.loadLevel(s_iScreen.iActualLevel);
                    } else {
                        GameSettings.loadEndlessLevel(s_iScreen.iActualLevel);
                    }
                    GameCanvas.moves = 0;
                    if (s_iScreen.mode != 4 && s_iScreen.mode != 5) {
                        GameScreen.game.init(s_iScreen.game, s_iScreen.mode, s_iScreen.iActualLevel, s_iScreen.difficulty, GameSettings.levelParam);
                    } else {
                        GameScreen.game.init(s_iScreen.game, s_iScreen.mode, s_iScreen.iActualLevel, s_iScreen.difficulty, GameSettings.levelParam);
                    }
                    s_iScreen.setState(0);
                    break;
                } else if (Input.isRightSoftKey(iKey)) {
                    s_iScreen.setState(1);
                    break;
                } else {
                    break;
                }
            case 7:
                break;
            case 8:
                if (Input.isRightSoftKey(iKey)) {
                    s_iScreen.setState(1);
                }
                if (Input.isLeftSoftKey(iKey)) {
                    s_iScreen.openNextScreen();
                    break;
                }
                break;
        }
        ((Canvas) s_iScreen.game).repaint();
    }

    /**
     * Saves record store 0, opening it if needed, then queues the pause selector; used by the
     * right soft key during play and by pause.
     */
    private void confirmSelection() {
        final LevelScreen s_iScreen = this;
        if (!GameScreen.stores[0].isOpen()) {
            GameScreen.stores[0].open();
        }
        GameScreen.stores[0].save();
        s_iScreen.setState(1);
    }

    /**
     * Routes a press: board presses in play go to the game, and presses in the help text start a
     * drag or arm a scroll key. Otherwise each rArea enabled for the current state that contains
     * the point becomes iSelected and arms an emulated key, which is interpreted when the pointer
     * is released.
     */
    public final void pointerPressed(final int x, final int y) {
        final LevelScreen s_iScreen = this;
        if (s_iScreen.state == 0 && s_iScreen.rDialog.contains(x, y)) {
            GameScreen.game.onPointer(x, y);
            return;
        }
        if (s_iScreen.state == 3) {
            if (s_iScreen.rText.contains(x, y)) {
                GameCanvas.pointerY = y;
                s_iScreen.bDrag = true;
                return;
            } else if (s_iScreen.rAreas[7].contains(x, y)) {
                s_iScreen.iSelected = 7;
                Input.pressKey(50);
                return;
            } else if (s_iScreen.rAreas[8].contains(x, y)) {
                s_iScreen.iSelected = 8;
                Input.pressKey(56);
                return;
            }
        }
        // Enabled areas per state: corners 0 and 4 in states 0, 2, 6 and 8; all four slots plus
        // both corners in 1; corner 4 in 3; corner 0 in 4 and 5.
        for (int i = 0; i < s_iScreen.rAreas.length; i++) {
            boolean addButton = false;
            int idx = i;
            if (s_iScreen.state == 0) {
                if (idx == 4) {
                    addButton = true;
                } else if (idx == 0) {
                    addButton = true;
                }
            } else if (s_iScreen.state == 8) {
                if (idx == 4) {
                    addButton = true;
                } else if (idx == 0) {
                    addButton = true;
                }
            } else if (s_iScreen.state == 1) {
                if (idx == 0) {
                    addButton = true;
                } else if (idx == 4) {
                    addButton = true;
                } else if (idx == 5) {
                    addButton = true;
                } else if (idx == 3) {
                    addButton = true;
                } else if (idx == 1) {
                    addButton = true;
                } else if (idx == 6) {
                    addButton = true;
                }
            } else if (s_iScreen.state == 3) {
                if (idx == 4) {
                    addButton = true;
                }
            } else if (s_iScreen.state == 2) {
                if (idx == 4) {
                    addButton = true;
                } else if (idx == 0) {
                    addButton = true;
                }
            } else if (s_iScreen.state == 6) {
                if (idx == 4) {
                    addButton = true;
                } else if (idx == 0) {
                    addButton = true;
                }
            } else if (s_iScreen.state == 3) {
                if (idx == 4) {
                    addButton = true;
                }
            } else if (s_iScreen.state == 5) {
                if (idx == 0) {
                    addButton = true;
                }
            } else if (s_iScreen.state == 4) {
                if (idx == 0) {
                    addButton = true;
                }
            }
            if (addButton && s_iScreen.rAreas[i].contains(x, y)) {
                s_iScreen.iSelected = i;
                // Area 0 arms key -6 and area 4 arms -7. Area 3 toggles sound immediately; area 4
                // in help text returns to the selector directly. Every other area arms key 53
                // (KEY_NUM5).
                switch (s_iScreen.iSelected) {
                    case 0:
                        if (s_iScreen.state != 1) {
                            Input.pressKey(-6);
                            break;
                        } else {
                            Input.pressKey(-6);
                            break;
                        }
                    case 3:
                        if (s_iScreen.game.getSound().isEnabled()) {
                            s_iScreen.game.getSound().setEnabled(false);
                            SoundState.enabled = false;
                            s_iScreen.game.getSound().stop();
                        } else {
                            s_iScreen.game.getSound().setEnabled(true);
                            SoundState.enabled = true;
                            s_iScreen.game.getSound().play(GameCommands.menuMusic, -1);
                        }
                        ((Canvas) s_iScreen.game).repaint();
                        break;
                    case 4:
                        if (s_iScreen.state == 3) {
                            s_iScreen.setState(1);
                            s_iScreen.iScrollY = 0;
                            s_iScreen.bDoneDown = false;
                            s_iScreen.bDrawDown = true;
                            ((Canvas) s_iScreen.game).repaint();
                            break;
                        } else {
                            Input.pressKey(-7);
                            break;
                        }
                    default:
                        Input.pressKey(53);
                        ((Canvas) s_iScreen.game).repaint();
                        break;
                }
            }
        }
    }

    /**
     * Forwards board drags during play. In help text, each drag event scrolls half a line toward
     * the finger's motion, and leaving rText ends the drag. Leaving the selected area releases its
     * armed key, so the later release does nothing.
     */
    public final void pointerDragged(final int x, final int y) {
        final LevelScreen s_iScreen = this;
        if (s_iScreen.state == 0 && s_iScreen.rDialog.contains(x, y)) {
            GameScreen.game.onPointer(x, y);
            return;
        }
        if (s_iScreen.state == 3 && s_iScreen.bDrag) {
            if (!s_iScreen.rText.contains(x, y)) {
                s_iScreen.bDrag = false;
            }
            // Delta is the previous y minus the current one, so a finger moving up (positive
            // delta) scrolls the text down; the step does not depend on the drag distance.
            int iDelta = GameCanvas.pointerY - y;
            if (iDelta > 0) {
                s_iScreen.scrollDown();
            } else if (iDelta < 0) {
                s_iScreen.scrollUp();
            }
            GameCanvas.pointerY = y;
        }
        if (!s_iScreen.rAreas[s_iScreen.iSelected].contains(x, y)) {
            switch (s_iScreen.iSelected) {
                case 0:
                    Input.releaseKey(-6);
                    break;
                case 4:
                    // Dragging off the right corner while in help text leaves it at once instead
                    // of cancelling.
                    if (s_iScreen.state == 3) {
                        s_iScreen.setState(1);
                        s_iScreen.iScrollY = 0;
                        s_iScreen.bDoneDown = false;
                        s_iScreen.bDrawDown = true;
                        break;
                    } else {
                        Input.releaseKey(-7);
                        break;
                    }
                default:
                    Input.releaseKey(53);
                    if (s_iScreen.state == 1) {
                        ((Canvas) s_iScreen.game).repaint();
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Ends a press. A scroll arrow or area key fires through handleKey only if its key is still
     * armed, then is released; a press dragged off its area was already released and does nothing.
     * In the selector, focus returns to slot 1 afterwards.
     */
    public final void pointerReleased(final int x, final int y) {
        final LevelScreen s_iScreen = this;
        if (s_iScreen.state == 3) {
            if (s_iScreen.bDrag) {
                s_iScreen.bDrag = false;
            }
            switch (s_iScreen.iSelected) {
                case 7:
                    if (Input.isKeyPressed(50)) {
                        s_iScreen.handleKey(50);
                        Input.releaseKey(50);
                        break;
                    }
                    break;
                case 8:
                    if (Input.isKeyPressed(56)) {
                        s_iScreen.handleKey(56);
                        Input.releaseKey(56);
                        break;
                    }
                    break;
            }
        }
        switch (s_iScreen.iSelected) {
            case 0:
                if (Input.isKeyPressed(-6)) {
                    s_iScreen.handleKey(-6);
                    Input.releaseKey(-6);
                }
                return;
            case 4:
                // Releasing on the right corner in help text returns to the selector with
                // scrolling reset, as the right soft key does.
                if (s_iScreen.state == 3) {
                    s_iScreen.setState(1);
                    s_iScreen.iScrollY = 0;
                    s_iScreen.bDoneDown = false;
                    s_iScreen.bDrawDown = true;
                    return;
                } else {
                    if (Input.isKeyPressed(-7)) {
                        s_iScreen.handleKey(-7);
                        Input.releaseKey(-7);
                        return;
                    }
                    return;
                }
            default:
                if (Input.isKeyPressed(53)) {
                    s_iScreen.handleKey(53);
                    Input.releaseKey(53);
                }
                if (s_iScreen.state == 1) {
                    s_iScreen.iSelected = 1;
                    ((Canvas) s_iScreen.game).repaint();
                    return;
                }
                return;
        }
    }

    /**
     * scrolls text up
     */
    private void scrollUp() {
        final LevelScreen s_iScreen = this;
        // No scrolling when the text fits inside rText.
        if (s_iScreen.fText.getHeight() < s_iScreen.rText.height) {
            return;
        }
        if (Resources.systemFont) {
            s_iScreen.iScrollY -= Font.getDefaultFont().getHeight() >> 1;
            final LevelScreen s_iScreen2 = s_iScreen;
            final LevelScreen s_iScreen3 = s_iScreen;
            s_iScreen2.bDoneDown = true;
            s_iScreen3.bDrawDown = true;
        } else {
            s_iScreen.iScrollY -= Resources.fonts[0].getHeight() >> 1;
            final LevelScreen s_iScreen4 = s_iScreen;
            final LevelScreen s_iScreen5 = s_iScreen;
            s_iScreen4.bDoneDown = true;
            s_iScreen5.bDrawDown = true;
        }
        // Reaching the top hides the up arrow and keeps the down arrow.
        if (s_iScreen.iScrollY < 0) {
            s_iScreen.iScrollY = 0;
            final LevelScreen s_iScreen6 = s_iScreen;
            final LevelScreen s_iScreen7 = s_iScreen;
            s_iScreen6.bDoneDown = false;
            s_iScreen7.bDrawDown = true;
        }
        final LevelScreen s_iScreen8 = s_iScreen;
        s_iScreen8.bRepaint = true;
        ((Canvas) s_iScreen8.game).repaint();
    }

    /**
     * scrolls text down
     */
    private void scrollDown() {
        final LevelScreen s_iScreen = this;
        if (s_iScreen.fText.getHeight() < s_iScreen.rText.height) {
            return;
        }
        // Bottom limit, e.g. text 400 tall in a 300-tall area allows offsets up to 100; with an
        // 8-pixel step, 96 becomes 104 and is clamped to 100.
        final int iMaxDiff = s_iScreen.fText.getHeight() - s_iScreen.rText.height;
        if (Resources.systemFont) {
            s_iScreen.iScrollY += Font.getDefaultFont().getHeight() >> 1;
            final LevelScreen s_iScreen2 = s_iScreen;
            final LevelScreen s_iScreen3 = s_iScreen;
            s_iScreen2.bDoneDown = true;
            s_iScreen3.bDrawDown = true;
        } else {
            s_iScreen.iScrollY += Resources.fonts[0].getHeight() >> 1;
            final LevelScreen s_iScreen4 = s_iScreen;
            final LevelScreen s_iScreen5 = s_iScreen;
            s_iScreen4.bDoneDown = true;
            s_iScreen5.bDrawDown = true;
        }
        // Reaching the bottom hides the down arrow and keeps the up arrow.
        if (s_iScreen.iScrollY > iMaxDiff) {
            s_iScreen.iScrollY = iMaxDiff;
            final LevelScreen s_iScreen6 = s_iScreen;
            final LevelScreen s_iScreen7 = s_iScreen;
            s_iScreen6.bDoneDown = true;
            s_iScreen7.bDrawDown = false;
        }
        final LevelScreen s_iScreen8 = s_iScreen;
        s_iScreen8.bRepaint = true;
        ((Canvas) s_iScreen8.game).repaint();
    }
}
