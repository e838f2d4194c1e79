/*
 * Shows a level picker of five worlds, each a 4×4 page of level tiles, with the player's star
 * count drawn under every unlocked tile. The constructor splits GameCanvas.currentLevel into
 * column, row and world. enter() loads resources, reads the score table and lays out the grid,
 * bars and animators. handleKey() moves the selection and queues commands. updateFrame() runs each
 * queued command through a small state machine that starts the animators and then switches
 * screens, and paintScreen() redraws the page for the current world from the same shared indices.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Animator;
import sk.minotra.FrameIds;
import sk.minotra.GameCanvas;
import sk.minotra.LevelLoader;
import sk.minotra.RecordStorage;
import sk.minotra.Resources;
import sk.minotra.c.FontText;
import sk.minotra.c.KeyUtil;
import sk.minotra.c.Rect;
import sk.minotra.g.ScoreEntry;

public final class LevelSelectScreen2 implements Screen {
   private int firstWorld = 1;
   private int secondWorld = 2;
   private int thirdWorld = 3;
   private int fourthWorld = 4;
   private Image backgroundImage;
   private Sprite frameSprite;
   private Sprite markerSprite;
   private Sprite levelTile;
   private Sprite selectionSprite;
   private Sprite lockedTile;
   private Sprite starSprite;
   private FontText numberText;
   private Rect[] cellRects = new Rect[4];
   /**
    * Screen rectangles of the sixteen tiles on the visible page, filled in again on every
    * paintScreen call.
    */
   private Rect[] cellRectsByIndex = new Rect[16];
   private Rect gridArea;
   private Rect topBar;
   private Rect bottomBar;
   private Rect currentCell;
   private int columnIndex = 0;
   private int rowIndex = 0;
   private int worldIndex = 0;
   private int levelIndex = 0;
   private int pageOffset = 0;
   private int screenWidth = 0;
   private int screenHeight = 0;
   private int gapX = 0;
   private int gapY = 0;
   /**
    * 0 is idle, stateActive (1) means the animators are being shown, and stateWaiting (2) means
    * pendingAction still has to run.
    */
   private int state = 0;
   private int stateActive = 1;
   private int stateWaiting = 2;
   private int pendingAction = -1;
   private boolean transitioning = false;
   private int[] unusedIndices = new int[4];
   private Animator[] animators = new Animator[4];

   private int scoreCount = 0;
   /**
    * Number of score entries read in enter(); levels with index up to and including this value are
    * playable, so one level past the last scored one is open.
    */
   private int loadedScores = 0;
   /**
    * Star count of each of the 80 levels (5 worlds × 16) as text, or null where no score entry
    * exists.
    */
   private String[] scoreTexts = new String[80];
   private String[] labelTexts = new String[80];

   // commands
   private int menuCommand = 5;
   private int playCommand = 6;
   private int selectedLevel;

   private GameCanvas background;

   /**
    * Decodes the level number as world × 16 + row × 4 + column; for example currentLevel 37 gives
    * column 1, row 1 (37 / 4 = 9, 9 % 4 = 1) and world 2. totalStars is zeroed here because
    * enter() adds it up again from the score table.
    */
   public LevelSelectScreen2(GameCanvas c) {
      background = c;
      columnIndex = GameCanvas.currentLevel % 4;
      rowIndex = GameCanvas.currentLevel / 4 % 4;
      GameCanvas.selectedColumn = columnIndex;
      GameCanvas.selectedRow = rowIndex;
      worldIndex = GameCanvas.currentLevel / 16;
      GameCanvas.selectedWorld = worldIndex;
      levelIndex = GameCanvas.currentLevel;
      GameCanvas.totalStars = 0;
      screenWidth = GameCanvas.screenWidth;
      screenHeight = GameCanvas.screenHeight;
   }

   public void enter() {
      Resources.loadImages(new int[]{2});
      Resources.loadSprites(new int[]{1, 0, 24, 7, 6, 9});
      Resources.loadFonts(new int[]{0});
      backgroundImage = Resources.images[2];
      frameSprite = Resources.sprites[1];
      markerSprite = Resources.sprites[0];
      levelTile = Resources.sprites[24];
      selectionSprite = Resources.sprites[7];
      lockedTile = Resources.sprites[6];
      starSprite = Resources.sprites[9];
      markerSprite = Resources.sprites[0];
      numberText = new FontText(Resources.fonts[0]);
      new FontText(Resources.fonts[0]);
      // Sets sample text so that numberText.getHeight() has a value before the vertical gap is
      // clamped against it below.
      numberText.setText("1", levelTile.getWidth());

      int i;
      for(i = 0; i < 80; i++) {
         scoreTexts[i] = null;
         labelTexts[i] = null;
      }

      // The store is created when missing, so the score table can be queried on a first run.
      RecordStorage.load(0);
      if (!RecordStorage.stores[0].exists()) {
         RecordStorage.stores[0].create();
      }

      Vector entries;
      if ((entries = RecordStorage.scoreTable.getEntries(0)) != null) {
         scoreCount = entries.size();
      }

      // Each score entry's star count is stored as text for paintScreen and added to the global
      // star total. loadedScores ends equal to scoreCount, capped at 80.
      for(i = 0; i < 80; ++i) {
         if (i < scoreCount) {
            ScoreEntry sc = (ScoreEntry)entries.elementAt(i);
            scoreTexts[i] = Integer.toString(sc.stars);
            GameCanvas.totalStars += sc.stars;
            ++loadedScores;
         } else {
            scoreTexts[i] = null;
         }
      }

      i = frameSprite.getWidth();
      int marginWidth = markerSprite.getWidth() + (frameSprite.getWidth() >> 1);
      int marginHeight = markerSprite.getHeight() + (frameSprite.getHeight() >> 1);
      int barHeight = frameSprite.getHeight() + (frameSprite.getHeight() >> 1);
      new Rect(i, 0, GameCanvas.screenWidth - (i << 1), background.getHeight());
      if (GameCanvas.screenHeight >= 480) {
         topBar = new Rect(0, frameSprite.getHeight() >> 2, background.getWidth(), barHeight);
         bottomBar = new Rect(0, background.getHeight() - barHeight, background.getWidth(), barHeight);
      }  else {
         topBar = new Rect(0, 0, background.getWidth(), barHeight);
         bottomBar = new Rect(0, background.getHeight() - barHeight + (frameSprite.getHeight() >> 1), background.getWidth(), barHeight);
      }


      // The bars used for the rest of the layout and for painting are full-width strips one frame
      // sprite tall at the top and bottom edges of the canvas.
      topBar = new Rect(0, 0, background.getWidth(), frameSprite.getHeight());
      bottomBar = new Rect(0, background.getHeight() - frameSprite.getHeight(), background.getWidth(), frameSprite.getHeight());

      new Rect(levelTile.getWidth() / 2, topBar.height, background.getWidth() - levelTile.getWidth() / 2, background.getHeight() - topBar.height - bottomBar.height);

      // Bottom-right rectangle twice the frame sprite's size, where paintScreen draws the back
      // button.
      cellRects[0] = new Rect(GameCanvas.screenWidth - (frameSprite.getWidth() << 1), GameCanvas.screenHeight - (frameSprite.getHeight() << 1), frameSprite.getWidth() << 1, frameSprite.getHeight() << 1);

      // scroll buttons
      cellRects[1] = new Rect(topBar.centerX() - marginWidth / 2, topBar.centerY() - marginHeight / 2, marginWidth, marginHeight);
      cellRects[2] = new Rect(bottomBar.centerX() - marginWidth / 2, bottomBar.centerY() - marginHeight / 2, marginWidth, marginHeight);

      cellRects[3] = new Rect(0, marginHeight, background.getWidth(), background.getHeight() - topBar.height - bottomBar.height);

      frameSprite.getHeight();
      levelTile.getWidth();
      // Horizontal inset of half of screenWidth % 4, so leftover pixels are split between both
      // sides; a width of 242 gives 1.
      int gridHeight = screenWidth % 4 == 0 ? 0 : screenWidth % 4 >> 1;
      int hMin = markerSprite.getHeight();
      int hMax = markerSprite.getHeight();
      int cellHeight = levelTile.getHeight() + starSprite.getHeight();
      // Spare height after the top and bottom margins and four tiles with stars, split into five
      // parts; the grid starts one part below the top margin.
      int even = (screenHeight - hMin - hMax - (cellHeight << 2)) / 5;
      gridArea = new Rect(gridHeight, hMin + even, screenWidth - (gridHeight << 1), screenHeight - hMin - hMax);
      // Five gaps surround four tiles across. For example, a grid 240 wide with 48-pixel tiles
      // gives (240 − 192) / 5 = 9. gapY is raised to at least one text line.
      gapX = (gridArea.width - (levelTile.getWidth() << 2)) / 5;
      gapY = (gridArea.height - (levelTile.getHeight() << 2)) / 5;
      if (gapY < numberText.getHeight()) {
         gapY = numberText.getHeight();
      }

      unusedIndices[0] = 0;
      unusedIndices[1] = 1;
      unusedIndices[2] = 2;
      animators[0] = new Animator(background, gridArea);
      animators[1] = new Animator(background, bottomBar);
      animators[2] = new Animator(background, cellRects[0]);
      animators[3] = new Animator(background, topBar);
      animators[0].show(2);
      animators[1].show(3);
      animators[2].show(1);
      animators[3].show(2);
      // Queuing -1 puts the screen in stateActive, so the first updateFrame shows the animators
      // without running any command.
      queueAction(-1);
   }

   /**
    * Releases exactly the resource ids loaded in enter() and drops the cached references, so
    * paintScreen must not run again until enter() is called.
    */
   public void exit() {
      Resources.unloadImages(new int[]{2});
      Resources.unloadSprites(new int[]{1, 0, 24, 7, 6, 9});
      Resources.unloadFonts(new int[]{0});
      backgroundImage = null;
      frameSprite = null;
      markerSprite = null;
      levelTile = null;
      selectionSprite = null;
      lockedTile = null;
      starSprite = null;
      markerSprite = null;
      numberText = null;
   }

   public void goBack() {
      background.getController().reset();
   }

   public void onResume() {
   }

   /**
    * With a pending command (stateWaiting), the first frame starts hiding the animators, then
    * switches to stateActive and runs the command at once. With no command (stateActive), it
    * starts showing them and goes idle. Every frame steps each unfinished animator and repaints
    * while any is still moving.
    */
   public void updateFrame(long l) {
      if(transitioning) {
         if(state == stateActive) {
            animators[0].show(2);
            animators[1].show(3);
            animators[2].show(1);
            animators[3].show(2);
            transitioning = false;
         }else if(state == stateWaiting) {
            animators[0].hide(0);
            animators[1].hide(0);
            animators[2].hide(0);
            animators[3].hide(0);
            transitioning = false;
         }else if(state == 0) {
            transitioning = false;
         }
      }

      if(state == stateWaiting) {
         state = stateActive;
         transitioning = true;
         executeAction(pendingAction);
         background.repaint();
      }else if(state == stateActive) {
         state = 0;
         background.repaint();
      }

      int anim = 0;
      for(int q = 0; q < animators.length; q++) {
         if(animators[q] != null && !animators[q].isDone()) {
            animators[q].step();
            background.repaint();
            anim = 1;
         }
      }

      // When no animator moved, a still-waiting command is run here, and an active state drops
      // back to idle.
      if(anim == 0) {
         if(state == stateWaiting) {
            executeAction(pendingAction);
            transitioning = true;
         }else if(state == stateActive) {
            state = 0;
         }
      }
   }

   /**
    * -1 means "no command": it only triggers the show animation. Any other id waits in
    * pendingAction for updateFrame to run it.
    */
   private void queueAction(int aId) {
      transitioning = true;
      pendingAction = aId;
      if(pendingAction == -1) {
         state = stateActive;
      }else {
         state = stateWaiting;
      }
   }

   /**
    * Only playCommand and menuCommand switch screens; any other id, including -1, does nothing.
    */
   private void executeAction(int aId) {
      if(aId == playCommand) {
         // start game
         GameCanvas.currentLevel = levelIndex;
         // selectedLevel is the id that LevelLoader reported when Select was pressed in handleKey.
         GameScreen gs = new GameScreen(background, selectedLevel, levelIndex, false);
         background.setScreen(gs);
         background.getController().reset();
      }else if(aId == menuCommand) {
         background.setScreen(new MainMenuScreen(background, 0));
      }
   }

   public void paintScreen(Graphics g) {
      // Anchor 20 is Graphics.TOP | LEFT, so the background is drawn from the top-left corner.
      g.drawImage(backgroundImage, 0, 0, 20);
      markerSprite.setFrame(FrameIds.arrowFrame);
      frameSprite.setFrame(0);
      // The up arrow is drawn only when an earlier world exists, and the down arrow only when a
      // later one exists (worlds run 0 to 4). Transforms 5 and 7 are Sprite.TRANS_ROT90 and
      // TRANS_MIRROR_ROT90, which point the same arrow frame opposite ways.
      if(worldIndex != 0) {
         frameSprite.setPosition(topBar.centerX() - (frameSprite.getWidth() >> 1), topBar.centerY() - (frameSprite.getHeight() >> 1));
         frameSprite.paint(g);
         markerSprite.setTransform(5);
         markerSprite.setPosition(topBar.centerX() - (markerSprite.getWidth() >> 1), topBar.centerY() - (markerSprite.getHeight() >> 1));
         markerSprite.paint(g);
      }

      if(worldIndex != 4) {
         frameSprite.setPosition(bottomBar.centerX() - (frameSprite.getWidth() >> 1), bottomBar.centerY() - (frameSprite.getHeight() >> 1));
         frameSprite.paint(g);
         markerSprite.setTransform(7);
         markerSprite.setPosition(bottomBar.centerX() - (markerSprite.getWidth() >> 1), bottomBar.centerY() - (markerSprite.getHeight() >> 1));
         markerSprite.paint(g);
      }

      int textX;
      // Offset is one eighth of the font height. A 24-pixel font gives x 3, and y is −3 below 480
      // pixels of height, 0 from 480, and 3 from 640.
      int textY = -(textX = Resources.fonts[0].getHeight() >> 3);
      if (GameCanvas.screenHeight >= 640) {
         textY = textX;
      } else if (GameCanvas.screenHeight >= 480) {
         textY = 0;
      }

      Resources.fonts[0].drawChars(g, (worldIndex + 1 + "/5").toCharArray(), textX, textY, 20);
      int cellIndex = 0;
      // Each world holds 16 levels, so the page offset is worldIndex × 16.
      if (worldIndex == 0) {
         pageOffset = 0;
      }else if (worldIndex == firstWorld) {
         pageOffset = 16;
      }else if (worldIndex == secondWorld) {
         pageOffset = 32;
      }else if (worldIndex == thirdWorld) {
         pageOffset = 48;
      }else if (worldIndex == fourthWorld) {
         pageOffset = 64;
      }

      for(int tr = 0; tr < 4; ++tr) {
         for(int tc = 0; tc < 4; ++tc) {
            int st = 0;
            // Both branches give (tc + 1) × gapX, so there is one gap before the first tile and
            // between the others. With 40-pixel tiles and gapX 8, the columns start 8, 56, 104 and
            // 152 pixels into the grid.
            int x = gridArea.x + (tc * levelTile.getWidth() + (tc == 0 ? gapX : (tc + 1) * gapX));
            int y = gridArea.y + (tr * levelTile.getHeight() + tr * gapY);
            levelTile.setFrame(0);
            levelTile.setPosition(x, y);
            levelTile.paint(g);
            cellRectsByIndex[cellIndex] = currentCell = new Rect(levelTile.getX(), levelTile.getY(), levelTile.getWidth(), levelTile.getHeight());
            // Simplifies to level index > loadedScores. This is the same limit handleKey uses to
            // allow playing, so locked tiles show the lock and no number.
            if (cellIndex + pageOffset + 1 > loadedScores + 1) {
               lockedTile.setFrame(0);
               lockedTile.setPosition(x, y);
               lockedTile.paint(g);
            }  else {
               String levelNumber = "" + (cellIndex + pageOffset + 1);
               try {
                  // Only levels with a score entry have stars. The unlocked level just past the
                  // last entry, or a star text that fails to parse, counts as zero stars.
                  if (cellIndex + pageOffset + 1 >= loadedScores + 1 || scoreTexts[cellIndex + pageOffset] == null) {
                     st = 0;
                  } else {
                     st = Integer.parseInt(scoreTexts[cellIndex + pageOffset]);
                  }
               } catch (Exception ex) {
                  st = 0;
               }

               numberText.setText(levelNumber, levelTile.getWidth());
               numberText.draw(g, currentCell, 0, 3);
            }

            x = cellRectsByIndex[cellIndex].centerX() - (starSprite.getWidth() >> 1);
            y = levelTile.getY() + levelTile.getHeight();
            // Three stars sit under each tile. The middle one is lower by an eighth of the star
            // height. Star n uses frame 0 when the count exceeds n − 1 and frame 1 otherwise, so a
            // count of 2 fills the left and middle ones.
            starSprite.setFrame(st > 0 ? 0 : 1);
            starSprite.setPosition(x - starSprite.getWidth(), y - (starSprite.getHeight() >> 3));
            starSprite.paint(g);
            starSprite.setFrame(st > 1 ? 0 : 1);
            starSprite.setPosition(x, y + (starSprite.getHeight() >> 3));
            starSprite.paint(g);
            starSprite.setFrame(st > 2 ? 0 : 1);
            starSprite.setPosition(x + starSprite.getWidth(), y - (starSprite.getHeight() >> 3));
            starSprite.paint(g);
            // The selection marker is drawn only on the page that holds levelIndex.
            if (levelIndex == cellIndex + pageOffset) {
               selectionSprite.setPosition(levelTile.getX() + (levelTile.getWidth() >> 1) - (selectionSprite.getWidth() >> 1), levelTile.getY() + (levelTile.getHeight() >> 1) - (selectionSprite.getHeight() >> 1));
               selectionSprite.paint(g);
            }

            ++cellIndex;
         }
      }

      // The back button is drawn last, over the grid, in the bottom-right corner block.
      markerSprite.setFrame(FrameIds.backFrame);
      markerSprite.setTransform(0);
      frameSprite.setPosition(cellRects[0].x + frameSprite.getWidth(), cellRects[0].y + frameSprite.getHeight() - (frameSprite.getHeight() >> 2));
      markerSprite.setPosition(frameSprite.getX() + (frameSprite.getWidth() >> 1) - (markerSprite.getWidth() >> 1), frameSprite.getY() + (frameSprite.getHeight() >> 1) - (markerSprite.getHeight() >> 1));
      frameSprite.paint(g);
      markerSprite.paint(g);
   }

   public void onHide() {
   }

   public void handleKey(int kc) {
      // Key codes 49, 51, 55 and 57 are Canvas.KEY_NUM1, KEY_NUM3, KEY_NUM7 and KEY_NUM9. They,
      // like the left soft key, only cause a repaint.
      if(kc != 49 && kc != 51 && kc != 57 && kc != 55 && !KeyUtil.isLeftSoftKey(kc)) {
         if(KeyUtil.isRightSoftKey(kc)) {
            queueAction(menuCommand);
         }else if(KeyUtil.isAction(5, kc)) {
            // Levels past loadedScores are locked. The level is loaded here so its id is ready
            // when updateFrame runs playCommand.
            if(levelIndex <= loadedScores) {
               GameCanvas.selectedColumn = columnIndex;
               GameCanvas.selectedRow = rowIndex;
               LevelLoader.load(levelIndex);
               selectedLevel = LevelLoader.loadedLevelId;
               GameCanvas.currentLevel = levelIndex;
               queueAction(playCommand);
            }
         }else {
            // Left and right stay within the row. Up and down move a whole row (±4 levels) and
            // cross into the previous or next world at the page edge. For example, going down from
            // row 3 of world 0, column 2 (level 14) gives world 1, row 0 (level 18).
            if(KeyUtil.isAction(3, kc)) {
               if(columnIndex > 0) {
                  --columnIndex;
                  GameCanvas.selectedColumn = GameCanvas.selectedColumn - 1;
                  --levelIndex;
               }
            }else if(KeyUtil.isAction(4, kc)) {
               if(columnIndex < 3) {
                  ++columnIndex;
                  GameCanvas.selectedColumn = GameCanvas.selectedColumn + 1;
                  ++levelIndex;
               }
            }else if(KeyUtil.isAction(1, kc)) {
               if(rowIndex > 0) {
                  --rowIndex;
                  GameCanvas.selectedRow = GameCanvas.selectedRow - 1;
                  levelIndex = levelIndex - 4;
               }else if(worldIndex > 0) {
                  rowIndex = 3;
                  GameCanvas.selectedRow = 3;
                  --worldIndex;
                  GameCanvas.selectedWorld = GameCanvas.selectedWorld - 1;
                  levelIndex = levelIndex - 4;
               }
            }else if(KeyUtil.isAction(2, kc)) {
               if(rowIndex < 3) {
                  ++rowIndex;
                  GameCanvas.selectedRow = GameCanvas.selectedRow + 1;
                  levelIndex = levelIndex + 4;
               }else if(worldIndex < 4) {
                  rowIndex = 0;
                  GameCanvas.selectedRow = 0;
                  ++worldIndex;
                  GameCanvas.selectedWorld = GameCanvas.selectedWorld + 1;
                  levelIndex += 4;
               }
            }
         }
      }

      // Every key, handled or not, ends with a repaint so the selection marker follows the indices
      // changed above.
      background.repaint();
   }
}
