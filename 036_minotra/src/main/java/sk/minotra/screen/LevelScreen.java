/*
 * Runs one level of the puzzle game as a screen, from its intro and goal pages through play to the
 * result page, with an in-level menu, a scrolling help text and two confirmation pages reachable
 * from that menu. Every page change goes through changeState; update then lets the old page's
 * panels finish moving, swaps state once none of them is moving, and restarts the panels so the
 * new page's Movers animate in, with gridMap naming the panels each state steps. Play is handed to
 * StoreRegistry.configSerializer, which update steps and paint2 draws beneath counters, badges and
 * a star progress bar. Pointer releases on the corners and menu buttons become key codes for
 * keyPressed, and a won level's stars go to the normal or bonus store before the next level or
 * another screen. paint2 and the input methods use the areas, sprites, text boxes and panels that
 * load creates.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.StoreRegistry;
import sk.minotra.Mover;
import sk.minotra.GameOptions;
import sk.minotra.ResourceManager;
import sk.minotra.LevelConfig;
import sk.minotra.GameBoard;
import sk.minotra.Character;
import sk.minotra.Board;
import sk.minotra.GameView;
import sk.minotra.SoundData;
import sk.minotra.Log;
import sk.minotra.score.ScoreRecord;
import sk.minotra.text.TextBox;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;

public final class LevelScreen
  implements Screen
{
  /**
   * Current page: 0 play, 1 in-level menu, 2 result, 3 help text, 4 intro pages, 5 level goal, 6
   * and 8 the questions reached from menu buttons 5 and 6, 7 a closing message. State 9 is
   * requested only to leave for another screen, and -1 holds until the first change lands.
   */
  private int state;
  /**
   * Level kind. It picks the counters and badge paint2 shows, the goal text and the extra summary
   * lines, and it is replaced by LevelConfig.kind when the player advances to the next level.
   */
  private int mode;
  /**
   * Rectangles used both to place sprites and to hit-test taps: 0 and 4 are the bottom corners
   * that act as soft keys, 1, 3, 5 and 6 the menu buttons, 7 and 8 the help text scroll arrows.
   */
  private Rect[] hitAreas;
  /**
   * Square play board, eight Character.hitWidth units on a side and centred; during play any tap
   * inside it goes to the board, even where it overlaps a corner area.
   */
  private Rect dialogArea;
  private Rect listArea;
  /**
   * Where backgroundTile is drawn on the menu page; its left is the screen centre because paint2
   * draws it with a top-centre anchor.
   */
  private Rect scoreArea;
  private Rect bodyArea;
  /**
   * Text region inset from bodyArea by another panel margin; every page text wraps to its width
   * and is centred on it.
   */
  private Rect contentArea;
  private Rect titleArea;
  private int scrollOffset;
  private int margin;
  /**
   * Transition phase: equal to loadState while the old page's panels finish and the state is
   * swapped, returnState while the new page's panels move, and 0 when settled.
   */
  private int subState;
  private int returnState;
  private int loadState;
  private int nextState;
  /**
   * Set by changeState and after each state swap, so the next update runs one phase step, stopping
   * or restarting the panels; update clears it.
   */
  private boolean transitioning;
  private Image background;
  private Image backgroundTile;
  private Sprite arrowSprite;
  private Sprite buttonSprite;
  private Sprite frameSprite;
  private Sprite iconSprite;
  private Sprite tileSprite;
  private Sprite coinSprite;
  private TextBox textLevel;
  private TextBox textTime;
  private TextBox textHint;
  private TextBox textMessage;
  private TextBox textDetail;
  private TextBox textTotal;
  private TextBox textScore;
  private TextBox textCounter;
  private TextBox textExtra;
  /**
   * Per state, the layerPanels indices that update steps. Entries of -1 are skipped, and each row
   * is scanned over all 13 slots, so slots that load leaves unset hold 0 and name panel 0.
   */
  private int[][] gridMap;
  /**
   * One Mover per layout area, built in load; how far a panel's position.top lies from its originY
   * tells paint2 how far it has slid.
   */
  private Mover[] layerPanels;
  /**
   * hitAreas index of the highlighted menu button, one of 1, 3, 5 or 6; direction keys move it and
   * the fire action runs that button.
   */
  private int selectedTab;
  /**
   * Counter for the result page: -1 holds it still, otherwise update cycles it through 0 to 9.
   */
  private int blinkPhase;
  /**
   * Pixel offset into the help text, kept between 0 and the text height minus the contentArea
   * height.
   */
  private int scrollY;
  /**
   * Draw flags for the help scroll arrows; scrolling sets scrollUp false only at the top and
   * canScrollDown false only at the bottom.
   */
  private boolean scrollUp;
  private boolean canScrollDown;
  private GameView display;
  private boolean repaintNeeded;
  private int levelNumber;
  private boolean bonusMode;
  private int screenWidth;
  private int screenHeight;
  private int gridHeight;
  /**
   * Set to 1 by pause; checkMusic starts the menu track only while this is 0.
   */
  private int introDone;
  /**
   * Updates left before update may react again to GameView.resumed; set to 10 after each restart
   * of the menu track.
   */
  private int cooldownTimer;
  private Sprite ledSprite;
  private Sprite ledSpriteAlt;
  private Sprite starSprite;
  private Sprite medalSprite;
  /**
   * Passed to configSerializer.start: 1, or LevelConfig.subtype for the two level kinds
   * LevelConfig.typeFive and typeFour.
   */
  private int difficulty;

  /**
   * Loads the level's configuration from the normal or bonus set at once, so LevelConfig already
   * holds bonusEnabled, subtype, limits and thresholds when load and paint2 read them; only the
   * screen size is taken here, and all layout waits for load.
   */
  public LevelScreen(GameView displayRef, int gameMode, int levelNum, boolean useBonusMode)
  {
    // update skips the gridMap scan while state is -1, so no panel is stepped until the first
    // changeState has been carried through.
    this.state = -1;

    this.hitAreas = new Rect[9];

    this.margin = 5;

    this.subState = 0;
    this.returnState = 1;
    this.loadState = 2;
    this.nextState = -1;

    this.transitioning = false;

    // Nine rows, one per state 0 to 8, each of thirteen slots, one per panel.
    this.gridMap = new int[9][13];
    this.layerPanels = new Mover[13];

    this.scrollUp = false;

    this.canScrollDown = true;

    this.bonusMode = false;

    this.screenWidth = 0;
    this.screenHeight = 0;

    this.introDone = 0;

    this.cooldownTimer = 0;

    this.difficulty = 0;

    this.display = displayRef;
    this.mode = gameMode;
    this.levelNumber = levelNum;
    this.bonusMode = useBonusMode;
    System.out.println("_iActualLevel: " + this.levelNumber);
    if (this.bonusMode)
      LevelConfig.loadBonusLevel(this.levelNumber);
    else {
      LevelConfig.loadLevel(this.levelNumber);
    }

    this.screenWidth = this.display.getWidth();
    this.screenHeight = this.display.getHeight();
  }

  /**
   * Loads the screen's images, sprites, fonts and text file, then builds the layout in dependency
   * order: board offsets, title and menu buttons, list and text panels, corner areas, then the
   * board square whose width sets Character.hitHeight. Text boxes get their texts, gridMap and the
   * Movers are filled and started, a fresh play session starts, and the first page is queued: 4
   * when the level has its intro, otherwise 5.
   */
  public final void load()
  {
    ResourceManager.loadImages(new int[] { 2, 10, 11, 12, 13, 4, 5, 6 });

    ResourceManager.loadSprites(new int[] { 29, 22, 1, 0, 3, 2, 10, 13, 14, 15, 16, 17, 18, 30, 19, 24, 20, 5, 26, 27, 4, 31, 32, 33, 34, 35, 36 });

    ResourceManager.loadFonts(new int[] { 0, 2 });

    ResourceManager.loadLevelData(0);

    this.background = ResourceManager.images[2];
    this.backgroundTile = ResourceManager.images[4];

    this.coinSprite = ResourceManager.sprites[29];

    this.ledSprite = ResourceManager.sprites[5];
    this.ledSpriteAlt = ResourceManager.sprites[4];

    this.starSprite = ResourceManager.sprites[26];
    this.medalSprite = ResourceManager.sprites[27];
    this.arrowSprite = ResourceManager.sprites[1];
    this.frameSprite = ResourceManager.sprites[3];
    this.buttonSprite = ResourceManager.sprites[0];
    this.iconSprite = ResourceManager.sprites[2];
    this.tileSprite = ResourceManager.sprites[10];

    this.textLevel = new TextBox(ResourceManager.fonts[0]);

    this.textTime = new TextBox(ResourceManager.fonts[0]);

    this.textHint = new TextBox(ResourceManager.fonts[0]);
    this.textScore = new TextBox(ResourceManager.fonts[0]);
    this.textCounter = new TextBox(ResourceManager.fonts[2]);

    this.textExtra = new TextBox(ResourceManager.fonts[0]);

    this.textMessage = new TextBox(ResourceManager.fonts[0]);
    this.textDetail = new TextBox(ResourceManager.fonts[0]);

    this.textTotal = new TextBox(ResourceManager.fonts[0]);

    // Offsets that centre sprites 13 and 18 within an area the size of image 5; with a 30 pixel
    // image and a 20 pixel sprite, (30 >> 1) - (20 >> 1) = 5.
    Character.hitWidth = ResourceManager.images[5].getWidth();
    Character.spawnOffsetX = (ResourceManager.images[5].getWidth() >> 1) - (((Layer)ResourceManager.sprites[13]).getWidth() >> 1);

    Character.spawnOffsetY = (ResourceManager.images[5].getHeight() >> 1) - (((Layer)ResourceManager.sprites[13]).getHeight() >> 1);

    Character.attackOffsetX = (ResourceManager.images[5].getWidth() >> 1) - (((Layer)ResourceManager.sprites[13]).getWidth() >> 1);

    ResourceManager.images[5].getHeight();

    Character.specialOffsetX = (ResourceManager.images[5].getWidth() >> 1) - (((Layer)ResourceManager.sprites[18]).getWidth() >> 1);

    Character.specialOffsetY = (ResourceManager.images[5].getHeight() >> 1) - (((Layer)ResourceManager.sprites[18]).getHeight() >> 1);

    // Half the screen width modulo the tile width, or a whole tile when that remainder is 0, so
    // listArea is a whole number of tiles wide: width 240 with 16 pixel tiles gives 120 % 16 = 8,
    // and 240 - 16 = 224 is 14 tiles.
    int horizontalGap = (this.screenWidth >> 1) % ((Layer)this.tileSprite).getWidth() > 0 ? (this.screenWidth >> 1) % ((Layer)this.tileSprite).getWidth() : ((Layer)this.tileSprite).getWidth();

    int topHeight = ((Layer)this.arrowSprite).getHeight();
    int bottomHeight = ((Layer)this.arrowSprite).getHeight();
    // Screen height minus one arrow sprite height at the top and one at the bottom.
    int playfieldHeight = this.screenHeight - topHeight - bottomHeight;

    this.scrollOffset >>= 4;

    this.backgroundTile.getHeight();

    int middleHeight = GameView.screenHeight - (Character.hitWidth << 3);
    // Shift binds more loosely than minus, so this is ((middleHeight >> 1) - bar height) >> 1,
    // which centres the title bar in the space above the board square before its vertical shift.
    int titleY = (middleHeight >> 1) - ResourceManager.sprites[33].getHeight() >> 1;

    this.titleArea = new Rect(this.margin, titleY, this.screenWidth - (this.margin << 1), ResourceManager.sprites[33].getHeight());

    // Top menu button, centred horizontally; its top lies half plus a quarter plus a sixteenth of
    // the frame height, and one more pixel, above the screen centre. A 32 pixel frame puts it 16 +
    // 8 + 2 + 1 = 27 pixels above.
    this.hitAreas[5] = new Rect((this.screenWidth >> 1) - (((Layer)this.ledSprite).getWidth() >> 1), (this.screenHeight >> 1) - (((Layer)this.frameSprite).getHeight() >> 1) - (((Layer)this.frameSprite).getHeight() >> 2) - (((Layer)this.frameSprite).getHeight() >> 4) - 1, ((Layer)this.ledSprite).getWidth(), ((Layer)this.ledSprite).getHeight());

    // Reference line an eighth of a frame height below the top button; the other three buttons are
    // placed from it.
    int scoreBarY = this.hitAreas[5].top + this.hitAreas[5].height + (((Layer)this.frameSprite).getHeight() >> 3);

    int laserX = (this.screenWidth >> 1) - (((Layer)this.frameSprite).getWidth() >> 1);
    // Side buttons sit one and a quarter frame widths from the centre column, so a 40 pixel frame
    // puts them 50 pixels to each side, 10 pixels clear of the middle button.
    int laserOffset = ((Layer)this.frameSprite).getWidth() + (((Layer)this.frameSprite).getWidth() >> 2);
    // Top that centres backdrop image vertically between the screen top and the top menu button: a
    // button top of 100 and an image height of 60 give 50 - 30 = 20.
    int blinkHeight = (this.hitAreas[5].top >> 1) - (this.backgroundTile.getHeight() >> 1);

    this.scoreArea = new Rect(this.screenWidth >> 1, blinkHeight, this.backgroundTile.getWidth(), this.backgroundTile.getHeight());

    // Play field height rounded down to whole tile widths: 280 with 16 pixel tiles becomes 280 - 8
    // = 272.
    this.gridHeight = playfieldHeight % ((Layer)this.tileSprite).getWidth() == 0 ? playfieldHeight : playfieldHeight - playfieldHeight % ((Layer)this.tileSprite).getWidth();

    this.listArea = new Rect(horizontalGap, topHeight, this.screenWidth - (horizontalGap << 1), this.gridHeight);

    int panelMargin = ((Layer)this.buttonSprite).getWidth() >> 1;
    // Panel inset by half a button sprite width on the left, right and top, ending one full button
    // sprite height above the screen bottom, where the soft key icons are drawn.
    this.bodyArea = new Rect(panelMargin, panelMargin, this.screenWidth - (panelMargin << 1), this.screenHeight - ((Layer)this.buttonSprite).getHeight() - panelMargin);

    this.contentArea = new Rect(this.bodyArea.left + panelMargin, this.bodyArea.top + panelMargin, this.bodyArea.width - (panelMargin << 1), this.bodyArea.height - (panelMargin << 1));

    // Bottom button, a quarter frame height below the reference line; the left and right buttons
    // rise half a frame height above that line, at laserX minus and plus laserOffset.
    this.hitAreas[3] = new Rect(laserX, scoreBarY + (((Layer)this.frameSprite).getHeight() >> 2), ((Layer)this.frameSprite).getWidth(), ((Layer)this.frameSprite).getHeight());

    this.hitAreas[1] = new Rect(laserX - laserOffset, scoreBarY - (((Layer)this.frameSprite).getHeight() >> 1), ((Layer)this.frameSprite).getWidth(), ((Layer)this.frameSprite).getHeight());

    this.hitAreas[6] = new Rect(laserX + laserOffset, scoreBarY - (((Layer)this.frameSprite).getHeight() >> 1), ((Layer)this.frameSprite).getWidth(), ((Layer)this.frameSprite).getHeight());

    // scroll arrows above and below the help text
    this.hitAreas[7] = new Rect(this.contentArea.getCenterX() - (((Layer)this.buttonSprite).getWidth() >> 1), this.contentArea.top - ((Layer)this.buttonSprite).getHeight() - (((Layer)this.buttonSprite).getHeight() >> 1) - (((Layer)this.buttonSprite).getHeight() >> 2), ((Layer)this.buttonSprite).getWidth(), ((Layer)this.buttonSprite).getHeight());

    // The down arrow's top sits three quarters of a button height below contentArea, mirroring the
    // up arrow, whose bottom is three quarters of a button height above it.
    this.hitAreas[8] = new Rect(this.contentArea.getCenterX() - (((Layer)this.buttonSprite).getWidth() >> 1), this.contentArea.top + this.contentArea.height + (((Layer)this.buttonSprite).getHeight() >> 1) + (((Layer)this.buttonSprite).getHeight() >> 2), ((Layer)this.buttonSprite).getWidth(), ((Layer)this.buttonSprite).getHeight());

    // left and right soft key areas
    this.hitAreas[0] = new Rect(0, GameView.screenHeight - (((Layer)this.arrowSprite).getHeight() << 1), ((Layer)this.arrowSprite).getWidth() << 1, ((Layer)this.arrowSprite).getHeight() << 1);

    // Both corner areas measure twice the arrow sprite in each direction and are anchored to the
    // bottom corners of the screen.
    this.hitAreas[4] = new Rect(GameView.screenWidth - (((Layer)this.arrowSprite).getWidth() << 1), GameView.screenHeight - (((Layer)this.arrowSprite).getHeight() << 1), ((Layer)this.arrowSprite).getWidth() << 1, ((Layer)this.arrowSprite).getHeight() << 1);

    int verticalShift = 0;
    // Screens 640 pixels or taller keep the board centred; from 480 up it drops an eighth of
    // hitWidth, below 480 a quarter, so a hitWidth of 30 drops 3 or 7 pixels.
    if (GameView.screenHeight < 640) {
      if (GameView.screenHeight >= 480)
        verticalShift = Character.hitWidth >> 3;
      else
        verticalShift = Character.hitWidth >> 2;
    }
    // Board square of eight hitWidth units, centred and then shifted down: hitWidth 30 on a 240 by
    // 320 screen gives a 240 pixel square at left 0, top 40 + 7 = 47.
    this.dialogArea = new Rect(GameView.screenWidth - (Character.hitWidth << 3) >> 1, (GameView.screenHeight - (Character.hitWidth << 3) >> 1) + verticalShift, Character.hitWidth << 3, Character.hitWidth << 3);

    // Board width times 256 over 48: a 240 pixel board gives 61440 / 48 = 1280.
    Character.hitHeight = (this.dialogArea.width << 8) / 48;

    // Half the amount by which sprites 16 and 17 are wider than hitWidth; because shift binds more
    // loosely than minus, the whole difference is halved.
    Character.shotRadius = ((Layer)ResourceManager.sprites[16]).getWidth() - Character.hitWidth >> 1;
    Character.bombRadius = ((Layer)ResourceManager.sprites[17]).getWidth() - Character.hitWidth >> 1;

    String guideText = ResourceManager.dataFiles[0].getText(16);

    int fontLine = ResourceManager.fonts[0].getHeight();

    this.textLevel.setText(ResourceManager.dataFiles[0].getText(22), this.titleArea.width);

    this.textTime.setText(ResourceManager.dataFiles[0].getText(25), this.hitAreas[5].width);

    // The help page joins text 1 and the guide text, wrapped one line height narrower than
    // contentArea; layout runs now so that update can compare the text's height with the panel
    // when scrolling.
    this.textHint.setText(ResourceManager.dataFiles[0].getText(1) + "\n\n" + guideText, this.contentArea.width - fontLine);

    this.textHint.layout();
    // The counters start as 0 and paint2 rewrites them each frame.
    this.textScore.setText("0", this.titleArea.width);
    this.textCounter.setText("0", this.titleArea.width);
    this.textExtra.setText("0", this.titleArea.width);

    // panels animated in each state, -1 ends the list
    this.gridMap[0][0] = 5;
    // Play moves the title bar (5), both corners (10, 11) and the board square (12).
    this.gridMap[0][1] = 10;
    this.gridMap[0][2] = 11;
    this.gridMap[0][3] = 12;
    this.gridMap[0][4] = -1;
    this.gridMap[0][5] = -1;

    // The menu moves six panels: the backdrop, the four buttons and the right corner.
    this.gridMap[1][0] = 4;
    this.gridMap[1][1] = 6;
    this.gridMap[1][2] = 7;
    this.gridMap[1][3] = 8;
    this.gridMap[1][4] = 9;
    this.gridMap[1][5] = 10;

    // Help moves the list and text panels, the title bar and the right corner.
    this.gridMap[3][0] = 1;
    this.gridMap[3][1] = 3;
    this.gridMap[3][2] = 5;
    this.gridMap[3][3] = 10;
    this.gridMap[3][4] = -1;
    this.gridMap[3][5] = -1;

    this.gridMap[7][0] = 1;
    this.gridMap[7][1] = 3;
    this.gridMap[7][2] = 10;
    this.gridMap[7][3] = -1;
    this.gridMap[7][4] = -1;
    this.gridMap[7][5] = -1;

    this.gridMap[8][0] = 1;
    this.gridMap[8][1] = 3;
    this.gridMap[8][2] = 10;
    this.gridMap[8][3] = 11;
    this.gridMap[8][4] = -1;
    this.gridMap[8][5] = -1;

    this.gridMap[6][0] = 1;
    this.gridMap[6][1] = 3;
    this.gridMap[6][2] = 10;
    this.gridMap[6][3] = 11;
    this.gridMap[6][4] = -1;
    this.gridMap[6][5] = -1;

    this.gridMap[2][0] = 1;
    this.gridMap[2][1] = 3;
    this.gridMap[2][2] = 10;
    this.gridMap[2][3] = 11;
    this.gridMap[2][4] = -1;
    this.gridMap[2][5] = -1;

    // The goal and intro pages, rows 5 and 4, move the list and text panels with only the left
    // corner, the single soft key those pages show.
    this.gridMap[5][0] = 1;
    this.gridMap[5][1] = 3;
    this.gridMap[5][2] = 11;
    this.gridMap[5][3] = -1;
    this.gridMap[5][4] = -1;
    this.gridMap[5][5] = -1;

    this.gridMap[4][0] = 1;
    this.gridMap[4][1] = 3;
    this.gridMap[4][2] = 11;
    this.gridMap[4][3] = -1;
    this.gridMap[4][4] = -1;
    this.gridMap[4][5] = -1;

    // Panels 0 and 2 cover empty rectangles; panel 0 is the one that gridMap's unset slots point
    // to.
    this.layerPanels[0] = new Mover(this.display, new Rect(0, 0, 0, 0), this.screenWidth, this.screenHeight);

    this.layerPanels[1] = new Mover(this.display, this.listArea, this.screenWidth, this.screenHeight);

    this.layerPanels[2] = new Mover(this.display, new Rect(0, 0, 0, 0), this.screenWidth, this.screenHeight);

    this.layerPanels[3] = new Mover(this.display, this.contentArea, this.screenWidth, this.screenHeight);

    this.layerPanels[4] = new Mover(this.display, this.scoreArea, this.screenWidth, this.screenHeight);

    this.layerPanels[5] = new Mover(this.display, this.titleArea, this.screenWidth, this.screenHeight);

    this.layerPanels[6] = new Mover(this.display, this.hitAreas[5], this.screenWidth, this.screenHeight);

    this.layerPanels[7] = new Mover(this.display, this.hitAreas[3], this.screenWidth, this.screenHeight);

    this.layerPanels[8] = new Mover(this.display, this.hitAreas[1], this.screenWidth, this.screenHeight);

    this.layerPanels[9] = new Mover(this.display, this.hitAreas[6], this.screenWidth, this.screenHeight);

    this.layerPanels[10] = new Mover(this.display, this.hitAreas[4], this.screenWidth, this.screenHeight);

    this.layerPanels[11] = new Mover(this.display, this.hitAreas[0], this.screenWidth, this.screenHeight);

    this.layerPanels[12] = new Mover(this.display, this.dialogArea, this.screenWidth, this.screenHeight);

    resetPanels();

    // Only the two level kinds LevelConfig.typeFive and typeFour take their difficulty from
    // LevelConfig.subtype; every other kind uses 1. keyPressed applies the same rule when
    // advancing to the next level.
    if ((this.mode != LevelConfig.typeFive) && (this.mode != LevelConfig.typeFour))
      this.difficulty = 1;
    else {
      this.difficulty = LevelConfig.subtype;
    }

    // Starts the play session now, while the intro or goal page is still showing; paint2 draws the
    // board only in state 0.
    StoreRegistry.configSerializer.start(this.display, this.mode, this.levelNumber, this.difficulty, LevelConfig.difficulty);

    StoreRegistry.openStore(0);
    // Loads the store that saveScore writes to later: 0 for normal levels, 9 for bonus levels.
    if (!this.bonusMode) {
      StoreRegistry.openStore(0);
      StoreRegistry.stores[0].load();
    } else {
      StoreRegistry.openStore(9);
      StoreRegistry.stores[9].load();
    }
    // Queues the first page; since state is still -1, the first update swaps to it without waiting
    // for any panel.
    if (LevelConfig.bonusEnabled)
      changeState(4);
    else
      changeState(5);
  }

  /**
   * Releases the same image, sprite and font id lists that load requested, plus the scores of
   * store 0, and drops this screen's references to the main images, sprites and three of the text
   * boxes.
   */
  public final void unload()
  {
    StoreRegistry.releaseScores(0);

    ResourceManager.releaseImages(new int[] { 2, 10, 11, 12, 13, 4, 5, 6 });

    ResourceManager.releaseSprites(new int[] { 29, 22, 1, 0, 3, 2, 10, 13, 14, 15, 16, 17, 18, 30, 19, 24, 20, 5, 26, 27, 4, 31, 32, 33, 34, 35, 36 });

    ResourceManager.releaseFonts(new int[] { 0, 2 });

    this.background = null;
    this.backgroundTile = null;
    this.arrowSprite = null;
    this.buttonSprite = null;
    this.frameSprite = null;
    this.iconSprite = null;
    this.tileSprite = null;
    this.textLevel = null;
    this.textTime = null;
    this.textHint = null;
  }

  /**
   * Calls startMove on every panel with its fixed value; update passes each panel the same value
   * to stopMove when a page is left, and calls this method again once the new state is set.
   */
  private void resetPanels()
  {
    this.layerPanels[0].startMove(2);

    this.layerPanels[1].startMove(3);

    this.layerPanels[2].startMove(2);

    this.layerPanels[3].startMove(3);

    this.layerPanels[4].startMove(2);

    this.layerPanels[5].startMove(2);

    this.layerPanels[6].startMove(1);

    this.layerPanels[7].startMove(0);

    this.layerPanels[8].startMove(1);

    this.layerPanels[9].startMove(0);

    this.layerPanels[10].startMove(1);

    this.layerPanels[11].startMove(0);

    this.layerPanels[12].startMove(3);
  }

  /**
   * During play this first opens the in-level menu through startGame, which also saves store 0;
   * then all sound stops, and introDone keeps checkMusic from starting the menu track.
   */
  public final void pause()
  {
    if (this.state == 0) {
      startGame();
    }
    this.display.getManager().stopAll();
    this.introDone = 1;
  }

  /**
   * Starts the menu track only if pause has not run, sound is enabled and the track is not already
   * playing.
   */
  public final void checkMusic()
  {
    if ((this.introDone == 0) && (this.display.getManager().isEnabled()) && (!this.display.getManager().isPlaying(SoundData.menuIndex)))
    {
      this.display.getManager().play(SoundData.menuIndex, -1);
    }
  }

  /**
   * Runs once per tick in a fixed order: resume music, step play, advance the blink or the help
   * scrolling, carry out one transition phase, step the current state's moving panels, and finish
   * the phase when none moved. A page change therefore spans several calls: stop the panels, swap
   * state once they are idle, restart the panels, and settle once they are idle again.
   */
  public final void update(long elapsedTime)
  {
    if (GameView.menuState == 0) {
      // After a restart of the track, the cooldown lets 10 updates pass before GameView.resumed is
      // looked at again.
      if (this.cooldownTimer > 0) {
        this.cooldownTimer -= 1;
      } else if (GameView.resumed == 1) {
        GameView.resumed = 0;
        if (!this.display.getManager().isPlaying(SoundData.menuIndex))
          this.display.getManager().play(SoundData.menuIndex, -1);
        this.cooldownTimer = 10;
      }
    }

    // Checking nextState stops stepping the session as soon as the result page is requested, so a
    // completed or failed game is handled once while the panels move out.
    if ((this.state == 0) && (this.nextState != 2)) {
      StoreRegistry.configSerializer.update(elapsedTime);

      if (StoreRegistry.configSerializer.isCompleted()) {
        changeState(2);
      } else if (StoreRegistry.configSerializer.isFailed()) {
        changeState(2);
        this.blinkPhase = -1;

        // On failure the first stored record is read; blinkPhase starts at 0 only when the current
        // score exceeds that record's stars field, and with no records the comparison uses 0.
        int bestScore = 0;
        if (!this.bonusMode) {
          Vector records = StoreRegistry.scoreSerializer.loadRecords(0);
          bestScore = records != null ? records.size() : 0;
          bestScore = bestScore > 0 ? ((ScoreRecord)records.elementAt(0)).stars : 0;
        } else {
          Vector records = StoreRegistry.bonusSerializer.loadRecords(0);
          bestScore = records != null ? records.size() : 0;
          bestScore = bestScore > 0 ? ((ScoreRecord)records.elementAt(0)).stars : 0;
        }
        if (bestScore < StoreRegistry.configSerializer.getScore()) {
          this.blinkPhase = 0;
        }
      }
      this.display.repaint();
    }

    // While active, blinkPhase steps through 0 to 9 over and over, with a repaint each tick.
    if ((this.state == 2) && (this.blinkPhase >= 0)) {
      this.blinkPhase += 1;

      this.blinkPhase %= 10;
      this.display.repaint();
    }
    if (this.state == 3) {
      this.repaintNeeded = false;

      this.repaintNeeded = false;
      // Scrolling applies only when the help text is at least as tall as its panel; each held tick
      // moves half a line of the default font when useWideFont is set, otherwise half a line of
      // font 0.
      if (this.textHint.getHeight() >= this.contentArea.height) {
        if (KeyInput.isActionHeld(1)) {
          if (ResourceManager.useWideFont) {
            this.scrollY -= Font.getDefaultFont().getHeight() >> 1;
            this.scrollUp = true;
            this.canScrollDown = true;
          } else {
            this.scrollY -= ResourceManager.fonts[0].getHeight() >> 1;
            this.scrollUp = true;
            this.canScrollDown = true;
          }
          if (this.scrollY < 0) {
            this.scrollY = 0;
            this.scrollUp = false;
            this.canScrollDown = true;
          }
          this.repaintNeeded = true;
        } else if (KeyInput.isActionHeld(2)) {
          // limit is the furthest scroll: text 300 and panel 200 give 100, so with an 8 pixel
          // step, 96 becomes 104, is clamped to 100, and the down arrow is hidden.
          int limit = this.textHint.getHeight() - this.contentArea.height;
          if (ResourceManager.useWideFont) {
            this.scrollY += Font.getDefaultFont().getHeight() >> 1;
            this.scrollUp = true;
            this.canScrollDown = true;
          } else {
            this.scrollY += ResourceManager.fonts[0].getHeight() >> 1;
            this.scrollUp = true;
            this.canScrollDown = true;
          }
          if (this.scrollY > limit) {
            this.scrollY = limit;
            this.scrollUp = true;
            this.canScrollDown = false;
          }
          this.repaintNeeded = true;
        }

        if (this.repaintNeeded) {
          this.display.repaint();
        }
      }

      if (this.repaintNeeded) {
        this.display.repaint();
      }
    }
    if (this.transitioning)
    {
      // returnState: the state has just been swapped, so the new page's panels restart.
      if (this.subState == this.returnState)
      {
        resetPanels();
        this.transitioning = false;
      } else if (this.subState == this.loadState)
      {
        // loadState: a page change was just requested, so the panels receive their stop values,
        // and the loop below keeps stepping them until they are idle.
        this.layerPanels[0].stopMove(2);

        this.layerPanels[1].stopMove(3);

        this.layerPanels[2].stopMove(2);

        this.layerPanels[3].stopMove(3);

        this.layerPanels[4].stopMove(2);

        this.layerPanels[5].stopMove(2);

        this.layerPanels[6].stopMove(1);

        this.layerPanels[7].stopMove(0);

        this.layerPanels[8].stopMove(1);

        this.layerPanels[9].stopMove(0);

        this.layerPanels[10].stopMove(1);

        this.layerPanels[11].stopMove(0);

        this.layerPanels[12].stopMove(3);

        this.transitioning = false;
      } else if (this.subState == 0) {
        this.transitioning = false;
      }
    }
    boolean animating = false;
    if (this.state != -1) {
      // Steps each listed panel that is not idle; one moving panel is enough to hold the phase
      // open and request a repaint.
      for (int i = 0; i < this.gridMap[this.state].length; i++)
      {
        if ((i < this.gridMap[this.state].length) && (this.gridMap[this.state][i] != -1))
        {
          if ((this.layerPanels[this.gridMap[this.state][i]] == null) || 
            (this.layerPanels[this.gridMap[this.state][i]].isIdle())) {
            continue;
          }
          this.layerPanels[this.gridMap[this.state][i]].step();
          this.display.repaint();
          animating = true;
        }
      }
    }
    // With every panel of the current state idle, the pending phase completes: after loadState the
    // state becomes nextState and returnState begins, and after returnState the transition is
    // over.
    if (!animating)
      if (this.subState == this.loadState) {
        // Target 9 hands the display first a MenuScreen2 and then the normal or bonus level select
        // screen, starting track 0 when sound is enabled.
        if (this.nextState == 9) {
          MenuScreen2 mainMenu = new MenuScreen2(this.display, 0);

          if (this.display.getManager().isEnabled()) {
            this.display.getManager().play(0, -1);
          }
          this.display.setScreen(mainMenu);
        }
        if (this.nextState == 9)
        {
          if (!this.bonusMode)
            this.display.setScreen(new LevelSelectScreen(this.display));
          else {
            this.display.setScreen(new LevelSelectScene(this.display));
          }

          this.display.getManager().stopAll();
          if (this.display.getManager().isEnabled()) {
            this.display.getManager().play(0, -1);
          }
        }

        this.subState = this.returnState;
        this.state = this.nextState;
        this.transitioning = true;
      } else if (this.subState == this.returnState)
      {
        this.subState = 0;
      }
  }

  /**
   * Only records the request, and update carries it out over the following ticks; calling it again
   * before the swap replaces the target.
   */
  private void changeState(int targetState)
  {
    this.transitioning = true;
    this.nextState = targetState;
    this.subState = this.loadState;
  }

  /**
   * Draws the background, then the current page, then the soft key icons for that page; the play
   * and result pages read live values from configSerializer on every call.
   */
  public final void paint2(Graphics g)
  {
    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
    g.drawImage(this.background, 0, 0, 20);
    switch (this.state) {
    case 0:
    {
      // The board is drawn first so the top bar and the counters cover it.
      StoreRegistry.configSerializer.render(g);

      paintTiledBar(0, 0, this.screenWidth, ResourceManager.sprites[33], g);

      Sprite scoreIcon = ResourceManager.sprites[34];
      int currentScore = StoreRegistry.configSerializer.getScore();

      String scoreLabel = Integer.toString(currentScore) + " ";
      // Score box three icon heights wide, inset half an icon height from the left and centred
      // vertically on the top bar; because shift binds more loosely than minus, its top is (bar
      // height - icon height) / 2.
      Rect scoreRect = new Rect(scoreIcon.getHeight() >> 1, ResourceManager.sprites[33].getHeight() - scoreIcon.getHeight() >> 1, scoreIcon.getHeight() * 3, scoreIcon.getHeight());

      paintTiledBar(scoreRect.left, scoreRect.top, scoreRect.width, scoreIcon, g);
      this.textScore.setText(scoreLabel, this.titleArea.width);
      this.textScore.draw(g, scoreRect, 0, 10);

      // Per level kind: paintLives (LevelConfig.moves minus GameView.frameCount) for 0, 2, 3 and
      // 5, and paintScore (time limit minus elapsed seconds) for 1, 4 and 7. A badge adds quota
      // minus drops for 2, bonus count minus drops for 3, Board.countFilled() for 4 and 5, and
      // moves minus frameCount for 7; kind 6 gets neither.
      if (this.mode == 0)
        paintLives(g);
      else if (this.mode == 1)
        paintScore(g);
      else if (this.mode == 2) {
        paintLives(g);
        paintLevelBadge(2, LevelConfig.quota - GameBoard.dropCount, g);
      }
      else if (this.mode == 3) {
        paintLives(g);
        paintLevelBadge(0, LevelConfig.bonusCount - GameBoard.dropCount, g);
      }
      else if (this.mode == 4) {
        paintScore(g);
        paintLevelBadge(1, Board.countFilled(), g);
      }
      else if (this.mode == 5) {
        paintLives(g);
        paintLevelBadge(1, Board.countFilled(), g);
      }
      else if (this.mode == 7) {
        paintScore(g);
        paintLevelBadge(3, LevelConfig.moves - GameView.frameCount, g);
      }

      // progress bar with the three star marks
      Sprite progressLeft = ResourceManager.sprites[35];
      Sprite progressFill = ResourceManager.sprites[36];
      Sprite markFrame = ResourceManager.sprites[32];
      int progress = StoreRegistry.configSerializer.getScore();
      int margin = this.screenWidth / 20;
      int trackWidth = this.screenWidth - (margin << 1);

      // Inset of the fill inside the track: 4 pixels, or 1 for the track sprites 8 or 10 pixels
      // tall.
      int innerPadding = 4;
      if (((Layer)progressLeft).getHeight() == 10)
        innerPadding = 1;
      else if (((Layer)progressLeft).getHeight() == 8) {
        innerPadding = 1;
      }
      // Fill length scales the score to the inner track through a divisor kept at 128 times
      // precision: threshold3 3000 and an inner width of 208 give 384000 / 208 = 1846, so a score
      // of 1500 fills 192000 / 1846 = 104 pixels, half the track; anything past the end is
      // clamped.
      int fillWidth = 128 * progress / ((128 * LevelConfig.threshold3 / (trackWidth - (innerPadding << 1))));

      if (fillWidth > trackWidth - (innerPadding << 1)) {
        fillWidth = trackWidth - (innerPadding << 1);
      }
      paintTiledBar(margin, ResourceManager.sprites[33].getHeight(), trackWidth, progressLeft, g);

      paintTiledBar(margin + innerPadding, ResourceManager.sprites[33].getHeight() + innerPadding, fillWidth, progressFill, g);

      // Marks are centred vertically on the track.
      int markerY = ResourceManager.sprites[33].getHeight() + (((Layer)progressLeft).getHeight() - ((Layer)markFrame).getHeight() >> 1);

      // Each mark is centred where its threshold falls along the full track width: threshold1
      // 1000, threshold3 3000 and a 216 pixel track give 128000 / (384000 / 216) = 128000 / 1777 =
      // 72 pixels from the margin.
      int mark1X = margin + 128 * LevelConfig.threshold1 / (128 * LevelConfig.threshold3 / trackWidth) - (((Layer)markFrame).getWidth() >> 1);

      // Frame 0 once the score is strictly above the threshold, frame 1 until then.
      markFrame.setFrame(progress > LevelConfig.threshold1 ? 0 : 1);
      markFrame.setPosition(mark1X, markerY);
      markFrame.paint(g);

      int mark2X = margin + 128 * LevelConfig.threshold2 / (128 * LevelConfig.threshold3 / trackWidth) - (((Layer)markFrame).getWidth() >> 1);

      markFrame.setFrame(progress > LevelConfig.threshold2 ? 0 : 1);
      markFrame.setPosition(mark2X, markerY);
      markFrame.paint(g);

      markFrame.setFrame(progress > LevelConfig.threshold3 ? 0 : 1);
      // The third mark is centred on the track's right end rather than on a computed position.
      markFrame.setPosition(this.screenWidth - margin - (((Layer)markFrame).getWidth() >> 1), markerY);

      markFrame.paint(g);

      break;
    }

    case 1:
    {
      // Anchor 17 is Graphics.TOP | Graphics.HCENTER, which is why scoreArea.left is the screen
      // centre.
      g.drawImage(this.backgroundTile, this.scoreArea.left, this.scoreArea.top, 17);
      paintMenuButton(g, 5, this.selectedTab == 5);
      paintMenuButton(g, 1, this.selectedTab == 1);
      paintMenuButton(g, 3, this.selectedTab == 3);
      paintMenuButton(g, 6, this.selectedTab == 6);
      break;
    }

    case 2:
    {
      paintPanel(g);
      // The result page shows the win summary or the failure summary, depending on how the session
      // ended.
      if (StoreRegistry.configSerializer.isCompleted()) {
        paintWinSummary(g);
        break;
      }
      if (StoreRegistry.configSerializer.isFailed()) {
        paintFailSummary(g);
      }
      break;
    }

    case 3:
    {
      paintPanel(g);
      // The help text is drawn starting scrollY pixels into it, within contentArea.
      this.textHint.draw(g, this.contentArea, this.scrollY, 20);
      // scroll arrows only once the panel has finished sliding in
      if (!this.transitioning && this.layerPanels[3].position.top - this.layerPanels[3].originY == 0 && this.textHint.getHeight() >= this.contentArea.height) {
        this.buttonSprite.setFrame(Log.stateWin);
        if (this.scrollUp) {
          // Transform 3 is Sprite.TRANS_ROT180, so the same frame serves as the up arrow above the
          // text and, untransformed, as the down arrow below it.
          this.buttonSprite.setTransform(3);
          this.buttonSprite.setPosition(this.hitAreas[7].left, this.hitAreas[7].top);
          this.buttonSprite.paint(g);
        }
        if (this.canScrollDown) {
          this.buttonSprite.setTransform(0);
          this.buttonSprite.setPosition(this.hitAreas[8].left, this.hitAreas[8].top);
          this.buttonSprite.paint(g);
        }
      }
      break;
    }

    case 4:
    {
      paintPanel(g);
      String hint = "";
      // Page 0 shows the general intro text; page 1 shows the text for the level kind, which stays
      // empty for kinds without one.
      if (GameView.introPage == 0) {
        hint = ResourceManager.dataFiles[0].getText(29);
      } else {
        switch (this.mode) {
        case 0:
          hint = ResourceManager.dataFiles[0].getText(31);
          break;
        case 1:
          hint = ResourceManager.dataFiles[0].getText(35);
          break;
        case 2:
          hint = ResourceManager.dataFiles[0].getText(33);
          break;
        case 3:
          hint = ResourceManager.dataFiles[0].getText(34);
          break;
        case 5:
          hint = ResourceManager.dataFiles[0].getText(32);
          break;
        default:
          break;
        }
      }
      boolean compact = false;
      if (this.screenWidth == 176 && this.screenHeight == 208) {
        compact = true;
      }
      if (this.screenWidth == 176 && this.screenHeight == 220) {
        compact = true;
      }
      if (this.screenWidth == 208 && this.screenHeight == 208) {
        compact = true;
      }
      if (GameView.compactText) {
        compact = true;
      }
      if (compact) {
        this.textMessage.setText(hint, this.contentArea.width);
        Rect hintRect = new Rect(this.contentArea.left, this.contentArea.getCenterY() - (this.textMessage.getHeight() >> 1), this.contentArea.width, this.textMessage.getHeight());
        this.textMessage.layout();
        this.textMessage.draw(g, hintRect, 0, 17);
        break;
      }
      // Wraps the hint to contentArea and centres its block vertically there.
      this.textMessage.setText(hint, this.contentArea.width);
      Rect hintRect = new Rect(this.contentArea.left, this.contentArea.getCenterY() - (this.textMessage.getHeight() >> 1), this.contentArea.width, this.textMessage.getHeight());
      this.textMessage.layout();
      this.textMessage.draw(g, hintRect, 0, 17);
      break;
    }

    case 5:
    {
      paintPanel(g);
      String goal = "";
      // Builds the goal sentence from text pieces and this level's numbers, such as moves, quota,
      // bonus count and time limit; every kind from 0 to 7 includes threshold1, and any other kind
      // leaves the sentence empty.
      switch (this.mode) {
      case 0:
        goal = ResourceManager.dataFiles[0].getText(43) + " " + LevelConfig.moves + " "
            + ResourceManager.dataFiles[0].getText(44) + ". " + ResourceManager.dataFiles[0].getText(36) + " "
            + LevelConfig.threshold1 + " " + ResourceManager.dataFiles[0].getText(37);
        break;
      case 1:
        goal = ResourceManager.dataFiles[0].getText(36) + " " + LevelConfig.threshold1 + " "
            + ResourceManager.dataFiles[0].getText(37) + " " + ResourceManager.dataFiles[0].getText(45) + " " + LevelConfig.timeLimit
            + " " + ResourceManager.dataFiles[0].getText(46);
        break;
      case 2:
        goal = ResourceManager.dataFiles[0].getText(39) + " " + LevelConfig.quota + " "
            + ResourceManager.dataFiles[0].getText(40) + " " + ResourceManager.dataFiles[0].getText(43) + " " + LevelConfig.moves
            + " " + ResourceManager.dataFiles[0].getText(48) + ". " + ResourceManager.dataFiles[0].getText(36) + " "
            + LevelConfig.threshold1 + " " + ResourceManager.dataFiles[0].getText(37);
        break;
      case 3:
        goal = ResourceManager.dataFiles[0].getText(41) + " " + LevelConfig.bonusCount + " "
            + ResourceManager.dataFiles[0].getText(42) + " " + ResourceManager.dataFiles[0].getText(47) + " " + LevelConfig.moves
            + " " + ResourceManager.dataFiles[0].getText(48) + ". " + ResourceManager.dataFiles[0].getText(36) + " "
            + LevelConfig.threshold1 + " " + ResourceManager.dataFiles[0].getText(37);
        break;
      case 4:
        goal = ResourceManager.dataFiles[0].getText(38) + " " + ResourceManager.dataFiles[0].getText(45) + " "
            + LevelConfig.timeLimit + " " + ResourceManager.dataFiles[0].getText(46) + ". "
            + ResourceManager.dataFiles[0].getText(36) + " " + LevelConfig.threshold1 + " " + ResourceManager.dataFiles[0].getText(37);
        break;
      case 5:
        goal = ResourceManager.dataFiles[0].getText(38) + "\n" + ResourceManager.dataFiles[0].getText(36)
            + " " + LevelConfig.threshold1 + " " + ResourceManager.dataFiles[0].getText(37);
        break;
      case 6:
        goal = ResourceManager.dataFiles[0].getText(39) + " " + LevelConfig.quota + " "
            + ResourceManager.dataFiles[0].getText(40) + " " + ResourceManager.dataFiles[0].getText(45) + " " + LevelConfig.timeLimit
            + " " + ResourceManager.dataFiles[0].getText(46) + ". " + ResourceManager.dataFiles[0].getText(36) + " "
            + LevelConfig.threshold1 + " " + ResourceManager.dataFiles[0].getText(37);
        break;
      case 7:
        goal = ResourceManager.dataFiles[0].getText(43) + " " + LevelConfig.moves + " "
            + ResourceManager.dataFiles[0].getText(44) + " " + ResourceManager.dataFiles[0].getText(45) + " " + LevelConfig.timeLimit
            + " " + ResourceManager.dataFiles[0].getText(46) + ". " + ResourceManager.dataFiles[0].getText(36) + " "
            + LevelConfig.threshold1 + " " + ResourceManager.dataFiles[0].getText(37);
        break;
      default:
        break;
      }
      this.textDetail.setText(goal, this.contentArea.width);
      Rect goalRect = new Rect(this.contentArea.left, this.contentArea.getCenterY() - (this.textDetail.getHeight() >> 1), this.contentArea.width, this.textDetail.getHeight());
      this.textDetail.layout();
      this.textDetail.draw(g, goalRect, 0, 17);
      break;
    }

    case 6:
    {
      paintPanel(g);
      // The restart question is drawn over the whole content area.
      String question = ResourceManager.dataFiles[0].getText(78);
      this.textDetail.setText(question, this.contentArea.width);
      this.textDetail.layout();
      this.textDetail.draw(g, this.contentArea, 0, 3);
      break;
    }

    case 7:
    {
      paintPanel(g);
      String message;
      if (!this.bonusMode) {
        // Texts 73 and 74 replace text 72 only when GameView.totalStars is exactly 180; for bonus
        // levels, text 76 replaces text 75 only at exactly 60 bonusStars.
        if (GameView.totalStars == 180) {
          message = ResourceManager.dataFiles[0].getText(73) + " " + ResourceManager.dataFiles[0].getText(74);
        } else {
          message = ResourceManager.dataFiles[0].getText(72);
        }
      } else if (GameView.bonusStars == 60) {
        message = ResourceManager.dataFiles[0].getText(76);
      } else {
        message = ResourceManager.dataFiles[0].getText(75);
      }
      this.textDetail.setText(message, this.contentArea.width);
      Rect messageRect = new Rect(this.contentArea.left, this.contentArea.getCenterY() - (this.textDetail.getHeight() >> 1), this.contentArea.width, this.textDetail.getHeight());
      this.textDetail.layout();
      this.textDetail.draw(g, messageRect, 0, 17);
      break;
    }

    case 8:
    {
      paintPanel(g);
      paintQuitText(g);
      break;
    }

    default:
      break;
    }

    // soft key icons for the current state
    if (this.state == 0) {
      paintRightSoftKey(Log.stateGame, 0, g);
      return;
    }
    if (this.state == 2) {
      if (StoreRegistry.configSerializer.isFailed()) {
        paintLeftSoftKey(Log.stateStart, g);
        paintRightSoftKey(Log.stateSound, 0, g);
        return;
      }
      if (StoreRegistry.configSerializer.isCompleted()) {
        // The left key to continue is shown only below level 19 for bonus levels and below 79
        // otherwise, the same limit keyPressed checks.
        if (this.levelNumber < (this.bonusMode ? 19 : 79)) {
          paintLeftSoftKey(Log.stateExit, g);
        }
        paintRightSoftKey(Log.stateSound, 0, g);
        return;
      }
    } else {
      if (this.state == 3) {
        paintRightSoftKey(Log.stateHelp, 5, g);
        return;
      }
      if (this.state == 1) {
        paintRightSoftKey(Log.stateHelp, 5, g);
        return;
      }
      if (this.state == 4) {
        paintLeftSoftKey(Log.stateExit, g);
        return;
      }
      if (this.state == 5) {
        paintLeftSoftKey(Log.stateExit, g);
        return;
      }
      if (this.state == 7) {
        paintRightSoftKey(1, 0, g);
        return;
      }
      if (this.state == 6) {
        paintLeftSoftKey(Log.stateExit, g);
        paintRightSoftKey(Log.stateOver, 0, g);
        return;
      }
      if (this.state == 8) {
        paintLeftSoftKey(Log.stateExit, g);
        paintRightSoftKey(Log.stateOver, 0, g);
      }
    }
  }

  /**
   * Draws one menu button at its hit area: the frame sprite with a centred icon, except button 5,
   * which layers ledSpriteAlt centred over ledSprite. A selected button gets the star sprite over
   * button 5, or the medal sprite centred one pixel low over the others.
   */
  private void paintMenuButton(Graphics g, int index, boolean selected)
  {
    this.iconSprite = ResourceManager.sprites[2];
    this.frameSprite.setFrame(0);
    switch (index) {
    case 1:
      this.iconSprite.setFrame(0);
      this.frameSprite.setPosition(this.hitAreas[index].left, this.hitAreas[index].top);
      this.iconSprite.setPosition(this.hitAreas[index].left + ((this.frameSprite.getWidth() >> 1) - (this.iconSprite.getWidth() >> 1)),
          this.hitAreas[index].top + ((this.frameSprite.getHeight() >> 1) - (this.iconSprite.getHeight() >> 1)));
      this.frameSprite.paint(g);
      this.iconSprite.paint(g);
      break;
    case 3:
      // Icon frame 2 or 3 shows whether sound is enabled.
      this.iconSprite.setFrame(this.display.getManager().isEnabled() ? 2 : 3);
      this.frameSprite.setPosition(this.hitAreas[index].left, this.hitAreas[index].top);
      this.iconSprite.setPosition(this.hitAreas[index].left + ((this.frameSprite.getWidth() >> 1) - (this.iconSprite.getWidth() >> 1)),
          this.hitAreas[index].top + ((this.frameSprite.getHeight() >> 1) - (this.iconSprite.getHeight() >> 1)));
      this.frameSprite.paint(g);
      this.iconSprite.paint(g);
      break;
    case 5:
      this.iconSprite.setFrame(4);
      this.ledSprite.setFrame(0);
      this.ledSpriteAlt.setFrame(1);
      this.ledSprite.setPosition(this.hitAreas[index].left, this.hitAreas[index].top);
      this.ledSpriteAlt.setPosition(this.hitAreas[index].left + (this.ledSprite.getWidth() - this.ledSpriteAlt.getWidth() >> 1),
          this.hitAreas[index].top + (this.ledSprite.getHeight() - this.ledSpriteAlt.getHeight() >> 1));
      this.ledSprite.paint(g);
      this.ledSpriteAlt.paint(g);
      break;
    case 6:
      this.iconSprite.setFrame(4);
      this.frameSprite.setPosition(this.hitAreas[index].left, this.hitAreas[index].top);
      this.iconSprite.setPosition(this.hitAreas[index].left + ((this.frameSprite.getWidth() >> 1) - (this.iconSprite.getWidth() >> 1)),
          this.hitAreas[index].top + ((this.frameSprite.getHeight() >> 1) - (this.iconSprite.getHeight() >> 1)));
      this.frameSprite.paint(g);
      this.iconSprite.paint(g);
      break;
    default:
      break;
    }
    if (selected) {
      this.iconSprite = ResourceManager.sprites[2];
      if (selected) {
        if (index == 5) {
          this.starSprite.setPosition(this.ledSprite.getX() - (this.starSprite.getWidth() - this.ledSprite.getWidth() >> 1),
              this.ledSprite.getY() - (this.starSprite.getHeight() - this.ledSprite.getHeight() >> 1));
          this.starSprite.paint(g);
          return;
        }
        this.medalSprite.setPosition(this.hitAreas[index].getCenterX() - (this.medalSprite.getWidth() >> 1),
            this.hitAreas[index].getCenterY() - (this.medalSprite.getHeight() >> 1) + 1);
        this.medalSprite.paint(g);
      }
    }
  }

  // draws a bar from the sprite's left cap (frame 0), middle tiles (frame 1) and right cap (frame 2)
  private void paintTiledBar(int x, int y, int width, Sprite sprite, Graphics g)
  {
    // First pass: middle tiles laid from x and clipped to the span between the caps. With width 70
    // and a 24 pixel sprite, two tiles are drawn at x and x + 24, and only x + 24 to x + 46 shows.
    g.setClip(x + sprite.getWidth(), y, width - (sprite.getWidth() << 1), sprite.getHeight());
    sprite.setFrame(1);
    for (int i = 0; i < width / sprite.getWidth(); i++) {
      sprite.setPosition(x + i * sprite.getWidth(), y);
      sprite.paint(g);
    }
    // Second pass: a cap at each end, the right one flush with x + width, so widths that are not
    // whole tiles still close.
    g.setClip(x, y, width, sprite.getHeight());
    sprite.setFrame(0);
    sprite.setPosition(x, y);
    sprite.paint(g);
    sprite.setFrame(2);
    sprite.setPosition(x + width - sprite.getWidth(), y);
    sprite.paint(g);
    // Resets the clip to the full screen, which later drawing in paint2 depends on.
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
  }

  /**
   * Draws LevelConfig.moves minus GameView.frameCount centred across the top bar.
   */
  private void paintLives(Graphics g)
  {
    String counter = (LevelConfig.moves - GameView.frameCount) + "";
    // The counter's rectangle moves by the negated offset of panel 5, the title bar, from its
    // origin.
    Rect counterRect = new Rect(0, 0 - (this.layerPanels[5].position.top - this.layerPanels[5].originY), this.screenWidth, ResourceManager.sprites[33].getHeight());
    this.textCounter.setText(counter, this.titleArea.width);
    this.textCounter.draw(g, counterRect, 0, 3);
  }

  /**
   * Draws LevelConfig.timeLimit minus the session's elapsed seconds, in the same place as
   * paintLives.
   */
  private void paintScore(Graphics g)
  {
    String counter = Integer.toString((int) LevelConfig.timeLimit - StoreRegistry.configSerializer.getElapsedSeconds()) + "";
    Rect counterRect = new Rect(0, 0 - (this.layerPanels[5].position.top - this.layerPanels[5].originY), this.screenWidth, ResourceManager.sprites[33].getHeight());
    this.textCounter.setText(counter, this.titleArea.width);
    this.textCounter.draw(g, counterRect, 0, 3);
  }

  /**
   * Draws a counter box at the top right, the score box's mirror: the icon frame is centred in its
   * left half and the text X<count> starts at its middle; negative counts show as 0.
   */
  private void paintLevelBadge(int frame, int count, Graphics g)
  {
    if (count < 0) {
      count = 0;
    }
    String label = "X" + Integer.toString(count) + " ";
    Sprite badge = ResourceManager.sprites[34];
    // With a badge height of 20 on a 240 pixel screen, the box is 60 wide, at left 240 - 10 - 60 =
    // 170.
    Rect barRect = new Rect(this.screenWidth - (badge.getHeight() >> 1) - badge.getHeight() * 3,
        ResourceManager.sprites[33].getHeight() - badge.getHeight() >> 1, badge.getHeight() * 3, badge.getHeight());
    paintTiledBar(barRect.left, barRect.top, barRect.width, badge, g);
    Rect textRect = new Rect(barRect);
    textRect.left += textRect.width >> 1;
    this.textScore.setText(label, this.titleArea.width);
    this.textScore.draw(g, textRect, 0, 6);
    ResourceManager.sprites[31].setFrame(frame);
    // Because shift binds more loosely than minus, the icon's x is the box left plus (half width -
    // icon width) / 2.
    ResourceManager.sprites[31].setPosition(barRect.left + ((barRect.width >> 1) - ResourceManager.sprites[31].getWidth() >> 1),
        barRect.top + (badge.getHeight() - ResourceManager.sprites[31].getHeight() >> 1));
    ResourceManager.sprites[31].paint(g);
  }

  private void paintPanel(Graphics g)
  {
    this.tileSprite.getWidth();
    Rect panel = this.bodyArea;
    // The framed panel behind every text page covers bodyArea.
    MenuScreen3.drawFramedArea(g, this.tileSprite, panel);
  }

  /**
   * Draws the quit question line by line, centred on contentArea, then lifted for longer texts:
   * half a line for 7 or more lines, a quarter for 5 or 6, an eighth for 3 or 4. With 16 pixel
   * lines, 5 lines rise 4 pixels.
   */
  private void paintQuitText(Graphics g)
  {
    String question = ResourceManager.dataFiles[0].getText(77);
    int lineHeight = ResourceManager.fonts[0].getHeight();
    this.textDetail.setText(question, this.contentArea.width - lineHeight);
    int lines = this.textDetail.getLineCount();
    int y = this.contentArea.getCenterY() - (this.textDetail.getHeight() >> 1);
    if (lines >= 7) {
      y -= ResourceManager.fonts[0].getHeight() >> 1;
    } else if (lines >= 5) {
      y -= ResourceManager.fonts[0].getHeight() >> 2;
    } else if (lines >= 3) {
      y -= ResourceManager.fonts[0].getHeight() >> 3;
    }
    for (int i = 0; i < lines; i++) {
      ResourceManager.fonts[0].drawChars(g, this.textDetail.getLine(i).toCharArray(), this.contentArea.getCenterX(), y, 17);
      y += ResourceManager.fonts[0].getHeight();
    }
  }

  /**
   * Stacks a heading, a row of coins and the score breakdown, and centres the whole block on
   * contentArea with a one-line gap between the parts.
   */
  private void paintWinSummary(Graphics g)
  {
    int score = StoreRegistry.configSerializer.getScore();
    int lineHeight = ResourceManager.fonts[0].getHeight();
    this.textDetail.setText(ResourceManager.dataFiles[0].getText(56), this.contentArea.width - lineHeight);
    // The first figure subtracts points gained, bonus points and extra score from the score,
    // whichever of them are listed; the bonus line appears only for kind 2 and the extra line only
    // for kind 3.
    String summary = ResourceManager.dataFiles[0].getText(10) + ": "
        + (score - StoreRegistry.configSerializer.getPointsGained() - StoreRegistry.configSerializer.getBonusPoints() - StoreRegistry.configSerializer.getExtraScore())
        + "\n" + ResourceManager.dataFiles[0].getText(57) + ": " + StoreRegistry.configSerializer.getPointsGained() + "\n"
        + (this.mode == 2
            ? ResourceManager.dataFiles[0].getText(59) + ": " + StoreRegistry.configSerializer.getBonusPoints() + "\n" : "")
        + (this.mode == 3
            ? ResourceManager.dataFiles[0].getText(58) + ": " + StoreRegistry.configSerializer.getExtraScore() + "\n" : "")
        + "TOTAL: " + score;
    this.textTotal.setText(summary, this.contentArea.width - lineHeight);
    boolean compact = false;
    // Below 480 pixels, with the language "es", the gaps shrink by a quarter line.
    if (GameView.screenHeight < 640 && GameView.screenHeight < 480 && ResourceManager.getLanguage().compareTo("es") == 0) {
      compact = true;
    }
    int blockHeight = this.textDetail.getHeight() + this.coinSprite.getHeight() + this.textTotal.getHeight();
    int gap = ResourceManager.fonts[0].getHeight();
    if (compact) {
      gap -= ResourceManager.fonts[0].getHeight() >> 2;
    }
    // Centres the block including both gaps: a block of 200 with a gap of 16 puts y at the centre
    // minus 116.
    int y = this.contentArea.getCenterY() - (blockHeight + (gap << 1) >> 1);
    for (int i = 0; i < this.textDetail.getLineCount(); i++) {
      ResourceManager.fonts[0].drawChars(g, this.textDetail.getLine(i).toCharArray(), this.contentArea.getCenterX(), y, 17);
      y += ResourceManager.fonts[0].getHeight();
    }
    int coinY = y + gap;
    int coinX = this.contentArea.getCenterX() - (this.coinSprite.getWidth() >> 1);
    // one coin per reached star threshold
    if (score >= LevelConfig.threshold3) {
      this.coinSprite.setFrame(0);
      this.coinSprite.setPosition(coinX - this.coinSprite.getWidth(), coinY);
      this.coinSprite.paint(g);
      this.coinSprite.setFrame(0);
      this.coinSprite.setPosition(coinX, coinY);
      this.coinSprite.paint(g);
      this.coinSprite.setFrame(0);
      this.coinSprite.setPosition(coinX + this.coinSprite.getWidth(), coinY);
      this.coinSprite.paint(g);
    } else if (score >= LevelConfig.threshold2) {
      this.coinSprite.setFrame(0);
      this.coinSprite.setPosition(coinX - this.coinSprite.getWidth() + (this.coinSprite.getWidth() >> 1), coinY);
      this.coinSprite.paint(g);
      this.coinSprite.setFrame(0);
      this.coinSprite.setPosition(coinX + this.coinSprite.getWidth() - (this.coinSprite.getWidth() >> 1), coinY);
      this.coinSprite.paint(g);
    } else if (score >= LevelConfig.threshold1) {
      this.coinSprite.setFrame(0);
      this.coinSprite.setPosition(coinX, coinY);
      this.coinSprite.paint(g);
    }
    int textY = coinY + this.coinSprite.getHeight() + gap;
    for (int i = 0; i < this.textTotal.getLineCount(); i++) {
      ResourceManager.fonts[0].drawChars(g, this.textTotal.getLine(i).toCharArray(), this.contentArea.getCenterX(), textY, 17);
      textY += ResourceManager.fonts[0].getHeight();
    }
  }

  /**
   * Same layout without coins: the heading, a two-line gap, then the end reason and the total.
   */
  private void paintFailSummary(Graphics g)
  {
    int score = StoreRegistry.configSerializer.getScore();
    int lineHeight = ResourceManager.fonts[0].getHeight();
    this.textDetail.setText(ResourceManager.dataFiles[0].getText(60), this.contentArea.width - lineHeight);
    String header = ResourceManager.dataFiles[0].getText(52) + "\n";
    String reason;
    // End reasons 1 to 4 each pick their own text; any other value falls back to the text used for
    // reason 2.
    switch (StoreRegistry.configSerializer.getEndReason()) {
    case 1:
      reason = header + ResourceManager.dataFiles[0].getText(63);
      break;
    case 2:
      reason = header + ResourceManager.dataFiles[0].getText(61);
      break;
    case 3:
      reason = header + ResourceManager.dataFiles[0].getText(64);
      break;
    case 4:
      reason = header + ResourceManager.dataFiles[0].getText(62);
      break;
    default:
      reason = header + ResourceManager.dataFiles[0].getText(61);
      break;
    }
    String summary = reason + "\n\nTOTAL: " + score;
    this.textTotal.setText(ResourceManager.dataFiles[0].getText(60), this.contentArea.width - lineHeight);
    this.textTotal.setText(summary, this.contentArea.width);
    int blockHeight = this.textDetail.getHeight() + this.textTotal.getHeight();
    int gap = ResourceManager.fonts[0].getHeight() << 1;
    int y = this.contentArea.getCenterY() - (blockHeight + gap >> 1);
    for (int i = 0; i < this.textDetail.getLineCount(); i++) {
      ResourceManager.fonts[0].drawChars(g, this.textDetail.getLine(i).toCharArray(), this.contentArea.getCenterX(), y, 17);
      y += ResourceManager.fonts[0].getHeight();
    }
    int textY = y + gap;
    for (int i = 0; i < this.textTotal.getLineCount(); i++) {
      ResourceManager.fonts[0].drawChars(g, this.textTotal.getLine(i).toCharArray(), this.contentArea.getCenterX(), textY, 17);
      textY += ResourceManager.fonts[0].getHeight();
    }
  }

  /** Saves the stars earned for this level and moves the level select cursor to the next level. */
  private void saveScore()
  {
    // store the stars earned for this level
    if (!this.bonusMode) {
      ScoreRecord record = new ScoreRecord();
      record.type = 0;
      record.level = this.levelNumber;
      record.name = Integer.toString(this.levelNumber);
      // Stars are 3 from threshold3 and 2 from threshold2, otherwise 1, including scores below
      // threshold1.
      if (StoreRegistry.configSerializer.getScore() >= LevelConfig.threshold3) {
        record.stars = 3;
      } else if (StoreRegistry.configSerializer.getScore() >= LevelConfig.threshold2) {
        record.stars = 2;
      } else {
        record.stars = 1;
      }
      StoreRegistry.scoreSerializer.recordName = Integer.toString(this.levelNumber);
      StoreRegistry.scoreSerializer.write(record, this.levelNumber);
      // The store is created on its first save, before it is written out.
      if (!StoreRegistry.stores[0].exists()) {
        StoreRegistry.stores[0].create();
      }
      StoreRegistry.stores[0].save();
    } else {
      ScoreRecord record = new ScoreRecord();
      record.type = 0;
      record.level = this.levelNumber;
      record.name = Integer.toString(this.levelNumber);
      if (StoreRegistry.configSerializer.getScore() >= LevelConfig.threshold3) {
        record.stars = 3;
      } else if (StoreRegistry.configSerializer.getScore() >= LevelConfig.threshold2) {
        record.stars = 2;
      } else {
        record.stars = 1;
      }
      StoreRegistry.bonusSerializer.recordName = Integer.toString(this.levelNumber);
      StoreRegistry.bonusSerializer.write(record, this.levelNumber);
      if (!StoreRegistry.stores[9].exists()) {
        StoreRegistry.stores[9].create();
      }
      StoreRegistry.stores[9].save();
    }
    // move the level select cursor to the next level
    if (!this.bonusMode) {
      // The level select grid has four columns; past the last column the row advances, except
      // after levels 19 and 39, where the next pack starts at row 0. From level 19 in column 3
      // this gives pack + 1, row 0, column 0, level 20; from level 59 on nothing moves.
      if (GameView.selectedLevel < 59) {
        if (GameView.levelColumn < 3) {
          GameView.levelColumn++;
          GameView.selectedLevel++;
        } else {
          if (GameView.selectedLevel == 19) {
            GameView.levelPack++;
            GameView.levelRow = 0;
          } else if (GameView.selectedLevel == 39) {
            GameView.levelRow = 0;
            GameView.levelPack++;
          } else {
            GameView.levelRow++;
          }
          GameView.levelColumn = 0;
          GameView.selectedLevel++;
        }
      }
    } else if (GameView.selectedLevel < 19) {
      // Bonus levels use the same four-column walk, without packs, up to level 19.
      if (GameView.levelColumn < 3) {
        GameView.levelColumn++;
        GameView.selectedLevel++;
      } else {
        GameView.levelColumn = 0;
        GameView.levelRow++;
        GameView.selectedLevel++;
      }
    }
  }

  /**
   * Places the arrow three quarters of its height below the top of the left corner area, leaving a
   * quarter of its height free at the area's bottom, and centres the untransformed button frame on
   * it.
   */
  private void paintLeftSoftKey(int frame, Graphics g)
  {
    this.arrowSprite.setFrame(0);
    this.arrowSprite.setPosition(this.hitAreas[0].left, this.hitAreas[0].top + this.arrowSprite.getHeight() - (this.arrowSprite.getHeight() >> 2));
    this.arrowSprite.paint(g);
    this.buttonSprite.setFrame(frame);
    this.buttonSprite.setTransform(0);
    this.buttonSprite.setPosition(this.arrowSprite.getX() + ((this.arrowSprite.getWidth() >> 1) - (this.buttonSprite.getWidth() >> 1)),
        this.arrowSprite.getY() + ((this.arrowSprite.getHeight() >> 1) - (this.buttonSprite.getHeight() >> 1)));
    this.buttonSprite.paint(g);
  }

  /**
   * Same as the left key, but one arrow width in from the area's left, so the arrow meets the
   * right screen edge, and the button frame uses the caller's transform.
   */
  private void paintRightSoftKey(int frame, int transform, Graphics g)
  {
    this.arrowSprite.setFrame(0);
    this.arrowSprite.setPosition(this.hitAreas[4].left + this.arrowSprite.getWidth(),
        this.hitAreas[4].top + this.arrowSprite.getHeight() - (this.arrowSprite.getHeight() >> 2));
    this.arrowSprite.paint(g);
    this.buttonSprite.setFrame(frame);
    this.buttonSprite.setTransform(transform);
    this.buttonSprite.setPosition(this.arrowSprite.getX() + ((this.arrowSprite.getWidth() >> 1) - (this.buttonSprite.getWidth() >> 1)),
        this.arrowSprite.getY() + ((this.arrowSprite.getHeight() >> 1) - (this.buttonSprite.getHeight() >> 1)));
    this.buttonSprite.paint(g);
  }

  public final void resume() {}

  /**
   * Routes a key by page; every path ends in a repaint, except the up and down keys on pages 4 and
   * 5, which return early.
   */
  public final void keyPressed(int keyCode)
  {
    switch (this.state) {
    case 0:
      // In play, the right soft key opens the in-level menu and the left one asks the session for
      // a hint.
      if (KeyInput.isRightSoftKey(keyCode)) {
        startGame();
        break;
      }
      if (KeyInput.isLeftSoftKey(keyCode)) {
        StoreRegistry.configSerializer.useHint();
        break;
      }
      // digit keys 1, 3, 7 and 9 are ignored
      if (keyCode != 49 && keyCode != 51 && keyCode != 57 && keyCode != 55) {
        // In play, actions 3, 4, 1 and 2 move left, right, up and down, and action 5 toggles swap
        // mode.
        if (KeyInput.isMappedTo(3, keyCode)) {
          StoreRegistry.configSerializer.moveLeft();
          break;
        }
        if (KeyInput.isMappedTo(4, keyCode)) {
          StoreRegistry.configSerializer.moveRight();
          break;
        }
        if (KeyInput.isMappedTo(1, keyCode)) {
          StoreRegistry.configSerializer.moveUp();
          break;
        }
        if (KeyInput.isMappedTo(2, keyCode)) {
          StoreRegistry.configSerializer.moveDown();
          break;
        }
        if (KeyInput.isMappedTo(5, keyCode)) {
          StoreRegistry.configSerializer.toggleSwapMode();
        }
      }
      break;
    case 1:
      if (keyCode != 49 && keyCode != 51 && keyCode != 57 && keyCode != 55) {
        // Menu buttons form a loop: from 5, up or down goes to 3, left to 1 and right to 6; from
        // 1, up goes to 5, down to 3, and left or right to 6; from 3, up or down goes to 5, left
        // to 1 and right to 6; from 6, up goes to 5, down to 3, and left or right to 1. Fire opens
        // help (1), toggles sound (3), asks to restart (5) or asks to quit (6).
        switch (this.selectedTab) {
        case 1:
          if (KeyInput.isMappedTo(1, keyCode)) {
            this.selectedTab = 5;
            break;
          }
          if (KeyInput.isMappedTo(3, keyCode)) {
            this.selectedTab = 6;
            break;
          }
          if (KeyInput.isMappedTo(4, keyCode)) {
            this.selectedTab = 6;
            break;
          }
          if (KeyInput.isMappedTo(2, keyCode)) {
            this.selectedTab = 3;
            break;
          }
          if (KeyInput.isMappedTo(5, keyCode)) {
            changeState(3);
          }
          break;
        case 3:
          if (KeyInput.isMappedTo(1, keyCode)) {
            this.selectedTab = 5;
            break;
          }
          if (KeyInput.isMappedTo(2, keyCode)) {
            this.selectedTab = 5;
            break;
          }
          if (KeyInput.isMappedTo(4, keyCode)) {
            this.selectedTab = 6;
            break;
          }
          if (KeyInput.isMappedTo(3, keyCode)) {
            this.selectedTab = 1;
            break;
          }
          if (KeyInput.isMappedTo(5, keyCode)) {
            // toggle music
            if (this.display.getManager().isEnabled()) {
              this.display.getManager().setEnabled(false);
              // GameOptions.soundOn is kept equal to the manager's enabled flag.
              GameOptions.soundOn = false;
              this.display.getManager().stopAll();
              break;
            }
            this.display.getManager().setEnabled(true);
            GameOptions.soundOn = true;
            this.display.getManager().play(SoundData.menuIndex, -1);
          }
          break;
        case 5:
          if (KeyInput.isMappedTo(1, keyCode)) {
            this.selectedTab = 3;
            break;
          }
          if (KeyInput.isMappedTo(4, keyCode)) {
            this.selectedTab = 6;
            break;
          }
          if (KeyInput.isMappedTo(3, keyCode)) {
            this.selectedTab = 1;
            break;
          }
          if (KeyInput.isMappedTo(2, keyCode)) {
            this.selectedTab = 3;
            break;
          }
          if (KeyInput.isMappedTo(5, keyCode)) {
            changeState(6);
            this.display.repaint();
          }
          break;
        case 6:
          if (KeyInput.isMappedTo(1, keyCode)) {
            this.selectedTab = 5;
            break;
          }
          if (KeyInput.isMappedTo(2, keyCode)) {
            this.selectedTab = 3;
            break;
          }
          if (KeyInput.isMappedTo(3, keyCode)) {
            this.selectedTab = 1;
            break;
          }
          if (KeyInput.isMappedTo(4, keyCode)) {
            this.selectedTab = 1;
            break;
          }
          if (KeyInput.isMappedTo(5, keyCode)) {
            changeState(8);
          }
          break;
        default:
          break;
        }
        // The right soft key resumes play whichever button is selected.
        if (KeyInput.isRightSoftKey(keyCode)) {
          changeState(0);
        }
      }
      break;
    case 2:
      // After a loss, the right soft key leaves for MenuScreen2 and the left one restarts this
      // level at its goal page.
      if (StoreRegistry.configSerializer.isFailed()) {
        if (KeyInput.isRightSoftKey(keyCode)) {
          this.display.setScreen(new MenuScreen2(this.display, 0));
          if (this.display.getManager().isEnabled()) {
            this.display.getManager().stopAll();
            this.display.getManager().play(0, -1);
          }
          break;
        }
        if (KeyInput.isLeftSoftKey(keyCode)) {
          // restart the level
          if (!this.bonusMode) {
            LevelConfig.loadLevel(this.levelNumber);
          } else {
            LevelConfig.loadBonusLevel(this.levelNumber);
          }
          // frameCount is reset so LevelConfig.moves minus frameCount starts at the full value.
          GameView.frameCount = 0;
          if (this.mode != 4 && this.mode != 5) {
            changeState(5);
            if (!this.bonusMode) {
              LevelConfig.loadLevel(this.levelNumber);
            } else {
              LevelConfig.loadBonusLevel(this.levelNumber);
            }
          } else {
            changeState(5);
          }
          StoreRegistry.configSerializer.start(this.display, this.mode, this.levelNumber, this.difficulty, LevelConfig.difficulty);
          this.display.getManager().stopAll();
          if (this.display.getManager().isEnabled()) {
            this.display.getManager().play(SoundData.menuIndex, -1);
          }
        }
        break;
      }
      if (StoreRegistry.configSerializer.isCompleted()) {
        if (KeyInput.isLeftSoftKey(keyCode)) {
          // Advancing saves the score first, then loads the next level's data. mode is taken from
          // it, so the goal page and the HUD follow the new level.
          if (this.levelNumber < (this.bonusMode ? 19 : 79)) {
            saveScore();
            ++this.levelNumber;
            if (!this.bonusMode) {
              LevelConfig.loadLevel(this.levelNumber);
            } else {
              LevelConfig.loadBonusLevel(this.levelNumber);
            }
            this.mode = LevelConfig.kind;
            GameView.frameCount = 0;
            if (this.mode == LevelConfig.typeFive || this.mode == LevelConfig.typeFour) {
              this.difficulty = LevelConfig.subtype;
            } else {
              this.difficulty = 1;
            }
            changeState(5);
            StoreRegistry.configSerializer.start(this.display, this.mode, this.levelNumber, this.difficulty, LevelConfig.difficulty);
            this.display.getManager().stopAll();
          }
          break;
        }
        // The right soft key saves and leaves through state 9.
        if (KeyInput.isRightSoftKey(keyCode)) {
          saveScore();
          changeState(9);
          break;
        }
        KeyInput.isMappedTo(5, keyCode);
      }
      break;
    case 3:
      // Leaving help resets scrolling and selects the help button, so the menu reopens on it.
      if (keyCode != 49 && keyCode != 51 && keyCode != 57 && keyCode != 55 && KeyInput.isRightSoftKey(keyCode)) {
        changeState(1);
        this.scrollY = 0;
        this.scrollUp = false;
        this.canScrollDown = true;
        this.selectedTab = 1;
      }
      break;
    case 4:
      // Pages 4 and 5 react to the left soft key or fire; on page 4 the first press re-enters
      // state 4 for the second intro page, and the second press goes on to the goal page.
      if (!KeyInput.isMappedTo(1, keyCode) && !KeyInput.isMappedTo(2, keyCode)) {
        if (!KeyInput.isLeftSoftKey(keyCode) && !KeyInput.isMappedTo(5, keyCode)) {
          break;
        }
        if (GameView.introPage == 0) {
          changeState(4);
          GameView.introPage++;
          break;
        }
        if (GameView.introPage == 1) {
          changeState(5);
        }
        break;
      }
      return;
    case 5:
      if (!KeyInput.isMappedTo(1, keyCode) && !KeyInput.isMappedTo(2, keyCode)) {
        if (!KeyInput.isLeftSoftKey(keyCode) && !KeyInput.isMappedTo(5, keyCode)) {
          break;
        }
        changeState(0);
        break;
      }
      return;
    case 6:
      // Confirming the restart reloads the level, restarts the session and returns straight to
      // play; the right soft key goes back to the menu.
      if (KeyInput.isLeftSoftKey(keyCode)) {
        if (!this.bonusMode) {
          LevelConfig.loadLevel(this.levelNumber);
        } else {
          LevelConfig.loadBonusLevel(this.levelNumber);
        }
        GameView.frameCount = 0;
        if (this.mode != 4 && this.mode != 5) {
          StoreRegistry.configSerializer.start(this.display, this.mode, this.levelNumber, this.difficulty, LevelConfig.difficulty);
        } else {
          StoreRegistry.configSerializer.start(this.display, this.mode, this.levelNumber, this.difficulty, LevelConfig.difficulty);
        }
        changeState(0);
        break;
      }
      if (KeyInput.isRightSoftKey(keyCode)) {
        changeState(1);
      }
      break;
    // Quit question: the right soft key goes back to the menu, and the left soft key leaves
    // through state 9.
    case 8:
      if (KeyInput.isRightSoftKey(keyCode)) {
        changeState(1);
      }
      if (KeyInput.isLeftSoftKey(keyCode)) {
        changeState(9);
      }
      break;
    default:
      break;
    }
    this.display.repaint();
  }

  /**
   * Makes sure store 0 exists and saves it, then opens the in-level menu with the top button (5)
   * selected.
   */
  private void startGame()
  {
    if (!StoreRegistry.stores[0].exists()) {
      StoreRegistry.stores[0].create();
    }
    StoreRegistry.stores[0].save();
    changeState(1);
    this.selectedTab = 5;
  }

  /**
   * hitAreas index where an accepted press started, or -1.
   */
  private int pointerIndex = -1;

  /** Where a press on the help text went down, or -1: its release scrolls the text. */
  private int dragY = -1;

  /**
   * During play, taps on the board or off the corners go only to the board. In state 3 areas 7
   * and 8 (the scroll arrows) hold the up and down keys until the pointer goes up, and a press on
   * the help text starts a drag. Each state accepts only some areas: play and states 2, 6 and 8
   * take both corners, the menu both corners and buttons 1, 3, 5 and 6, state 3 only the right
   * corner and states 4 and 5 only the left one.
   */
  public final void pointerPressed(int x, int y)
  {
    this.pointerIndex = -1;
    // A drag can start only on the help page, inside contentArea.
    this.dragY = this.state == 3 && this.contentArea.contains(x, y) ? y : -1;
    int area = GameView.hit(this.hitAreas, x, y);
    // During play, a tap on the board or anywhere outside both corners is passed to the session as
    // it is.
    if (this.state == 0 && (this.dialogArea.contains(x, y) || area != 0 && area != 4)) {
      StoreRegistry.configSerializer.tap(x, y);
      return;
    }
    if (this.state == 3 && (this.hitAreas[7].contains(x, y) || this.hitAreas[8].contains(x, y))) {
      // 50 and 56 are the Canvas key codes of digits 2 and 8; they stay pressed until
      // pointerReleased releases them.
      KeyInput.press(this.hitAreas[7].contains(x, y) ? 50 : 56);
      return;
    }
    boolean accepted;
    switch (this.state) {
    case 0:
    case 2:
    case 6:
    case 8:
      accepted = area == 0 || area == 4;
      break;
    case 1:
      accepted = area == 0 || area == 4 || area == 1 || area == 3 || area == 5 || area == 6;
      break;
    case 3:
      accepted = area == 4;
      break;
    case 4:
    case 5:
      accepted = area == 0;
      break;
    default:
      accepted = false;
    }
    if (accepted) {
      this.pointerIndex = area;
      // A menu button is highlighted at once, while its action waits for the release.
      if (this.state == 1 && area != 0 && area != 4) {
        this.selectedTab = area;
      }
    }
  }

  /**
   * Actions run on release, on the area the press started on: the left corner is the left soft
   * key, the right corner the right soft key, and a menu button fires.
   */
  public final void pointerReleased(int x, int y)
  {
    // Both scroll codes are released on every release, whatever was pressed.
    KeyInput.release(50);
    KeyInput.release(56);
    // Sliding off the starting area before release cancels the action.
    if (this.pointerIndex >= 0 && this.hitAreas[this.pointerIndex].contains(x, y)) {
      if (this.pointerIndex == 0) {
        keyPressed(-6);
      } else if (this.pointerIndex == 4) {
        keyPressed(-7);
      } else {
        // Buttons fire with key code 53, the Canvas code of digit 5, which reaches the fire branch
        // of keyPressed when KeyInput maps it to action 5.
        keyPressed(53);
      }
    }
    this.pointerIndex = -1;
    // A drag on the help text scrolls it half a line, down for a drag up and up for a drag down.
    if (this.dragY >= 0 && this.dragY != y && this.textHint.getHeight() >= this.contentArea.height) {
      int limit = this.textHint.getHeight() - this.contentArea.height;
      int step = (ResourceManager.useWideFont ? Font.getDefaultFont().getHeight() : ResourceManager.fonts[0].getHeight()) >> 1;
      // Clamped to 0 through limit: with a step of 8, dragY 200 and y 150 add 8, and the arrow
      // flags follow the new position.
      this.scrollY = Math.max(0, Math.min(limit, this.scrollY + (this.dragY > y ? step : -step)));
      this.scrollUp = this.scrollY > 0;
      this.canScrollDown = this.scrollY < limit;
    }
    this.dragY = -1;
  }
}
