/*
 * Shows a paged grid of level buttons, three packs of twenty levels in five rows of four, and
 * starts the chosen level from keypad or touch input. When the screen opens, it reads the saved
 * records of pack 0 and keeps one score string per completed level. It also counts those records
 * in maxLevel, which decides which buttons are open and how far the cursor may move. The cursor is
 * kept as column, row, pack and an absolute 0-based level index, and is mirrored into MainCanvas
 * key-state fields so the next instance of this screen can restore it. Touch input is turned into
 * simulated key presses or handled directly against hit rectangles recorded during the first
 * render.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.BaseScreen;
import sk.minotra.Engine;
import sk.minotra.LevelData;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.input.Border;
import sk.minotra.input.KeyInput;
import sk.minotra.input.Rect;
import sk.minotra.records.LevelRecord;

/**
 * Screen that draws the level grid, moves a cursor over it and hands the chosen level to
 * LevelMenu.
 */
public final class LevelSelectScreen2 extends OverlayPanel implements Screen {

    /**
     * Cursor column in the grid, kept within 0 to 3 by the left and right handlers.
     */
    private int counterX = 0;
    /**
     * Cursor row in the grid, kept within 0 to 4 by the up and down handlers.
     */
    private int counterY = 0;

    /**
     * Page being shown, from 0 to 2; each page covers twenty absolute level indexes.
     */
    private int selectedPack = 0;
    /**
     * Absolute 0-based level index under the cursor; render highlights the button whose 1-based
     * number equals this plus one.
     */
    private int selectedLevel = 0;
    /**
     * Running 0-based index that render steps through, starting at the first level of the shown
     * pack.
     */
    private int labelIndex = 0;
    /**
     * Score text for each of the 60 levels, or null when no record exists; render parses it into
     * the number of marks drawn.
     */
    private String[] levelLabels = new String[60];
    private String[] levelTexts = new String[60];
    /**
     * Number of records the store returned for pack 0.
     */
    private int levelCount = 0;
    /**
     * Count of records copied into levelLabels (at most 60); levels up to index maxLevel are open
     * and selectable.
     */
    private int maxLevel = 0;
    private MainCanvas canvas4;
    /**
     * Touch areas: 0 is the bottom-right soft-key corner, 1 the previous-pack arrow, 2 the
     * next-pack arrow and 3 the whole grid.
     */
    private Rect[] buttons = new Rect[4];
    /**
     * Hit rectangle of each of the twenty grid cells, filled once by render; the same rectangles
     * serve every pack.
     */
    private Rect[] levelButtons = new Rect[20];
    /**
     * Index into buttons of the area last pressed, read by the drag and release handlers.
     */
    private int selectedButton;
    private int levelId;
    /**
     * Top strip as tall as the arrow sprite, holding the previous-pack arrow.
     */
    private Rect headerArea;
    /**
     * Rectangle enclosing the 4 by 5 grid, horizontally centred on the screen.
     */
    private Rect gridArea;
    /**
     * Text painter for the level number drawn inside each button.
     */
    private Border numberPainter1;
    /**
     * Left margin that would centre five button widths; gridGap is derived from it.
     */
    private int gridLeft;
    private int gridGap;
    /**
     * Counts filled entries of levelButtons; it is never reset, so only the first render records
     * cell rectangles.
     */
    private int buttonCount = 0;

    /**
     * Restores the cursor from the MainCanvas fields written on the previous visit, so the same
     * cell stays selected after returning from a level.
     */
    public LevelSelectScreen2(MainCanvas canvas) {
        this.canvas4 = canvas;
        this.counterX = MainCanvas.keyStateA;
        this.counterY = MainCanvas.keyStateB;
        this.selectedPack = MainCanvas.keyStateC;
        this.selectedLevel = MainCanvas.cursor;

        System.out.println("counterX: " + counterX + " counterY: " + counterY + " selectedPack: " + selectedPack + " selectdLevel: " + selectedLevel);
    }

    /**
     * Loads the graphics, builds the layout rectangles and reads pack 0 records; this must run
     * before render and the pointer handlers, which use the rectangles and maxLevel.
     */
    public final void enter() {
        
        // Reset because the loop below sums every record's score into this total again.
        MainCanvas.scoreValue = 0;
        // Image 11 is drawn as the score marks under each button and image 6 as the lock; sprite
        // 11 is the level button, 14 the arrow and 12 sizes the soft-key touch area.
        Resources.loadImages(new int[]{11, 6});
        System.out.println("haha");
        Resources.loadSprites(new int[]{11, 14, 12, 1, 0});

        Resources.loadPack(0);
        Resources.loadPack(1);
        Border b = new Border(Resources.borderImages[1]);
        this.init(canvas4);
        loadResources();
        int fontSizeXPixelsAbs = Resources.sprites[0].getWidth();
        int fontSizeYPixelsAbs = Resources.sprites[0].getHeight();

        int buttonSizeXPixelsAbs = Resources.sprites[12].getWidth();
        int buttonSizeYPixelsAbs = Resources.sprites[12].getHeight();

        int arrowSizeXPixelsAbs = Resources.sprites[14].getWidth();
        int arrowSizeYPixelsAbs = Resources.sprites[14].getHeight();

        int boder = 5;
        // Example with a 240 pixel wide canvas and a 40 pixel button: (240 - 200) >> 1 gives a
        // margin of 20.
        gridLeft = ((canvas4.getWidth() - (boder * Resources.sprites[11].getWidth())) >> 1);
        // Spreads the width left after both margins over the three gaps between four columns: (240
        // - 40 - 160) / 3 = 13 in the example.
        gridGap = (canvas4.getWidth() - (gridLeft << 1) - (4 * Resources.sprites[11].getWidth())) / 3;
        // Landscape screens double the gap so the grid fills more of the wider screen.
        if( MainCanvas.screenWidth > MainCanvas.screenHeight){
            
            gridGap <<= 1; //medzera medzi butonmi je krat la
        }

        new Rect(fontSizeXPixelsAbs, 0, (4 * Resources.sprites[11].getWidth() + 3 * gridGap), canvas4.getHeight());
        headerArea = new Rect(0, 0, canvas4.getWidth(), arrowSizeYPixelsAbs);
        // Height is five row pitches, each a button plus a mark row and its eighth and half
        // spacing, minus one trailing mark row.
        gridArea = new Rect((Resources.sprites[12].getWidth() / 2), headerArea.height, (4 * Resources.sprites[11].getWidth() + 3 * gridGap), boder * (Resources.sprites[11].getHeight() + Resources.images[11].getHeight() + (Resources.images[11].getHeight() >> 3) + (Resources.images[11].getHeight() >> 1)) - Resources.images[11].getHeight());
        // Subtraction binds before the shift, so this centres the grid: (screenWidth - width) / 2.
        gridArea.x= (MainCanvas.screenWidth - gridArea.width >> 1);

        // Bottom-right area one and a half soft-key sprites wide and tall, anchored that same
        // distance from the corner.
        buttons[0] = new Rect(MainCanvas.screenWidth - buttonSizeXPixelsAbs - (buttonSizeXPixelsAbs >> 1), MainCanvas.screenHeight - buttonSizeYPixelsAbs - (buttonSizeYPixelsAbs >> 1),(buttonSizeXPixelsAbs + (buttonSizeXPixelsAbs >> 1)), buttonSizeYPixelsAbs + (buttonSizeYPixelsAbs >> 1));
        buttons[1] = new Rect(headerArea.getCenterX() - (arrowSizeXPixelsAbs / 2), headerArea.getBottom() - arrowSizeYPixelsAbs, arrowSizeXPixelsAbs, arrowSizeYPixelsAbs);
        // Next-pack arrow sits directly below the grid, centred on it.
        buttons[2] = new Rect(gridArea.getCenterX() - (arrowSizeXPixelsAbs / 2), gridArea.getBottom(), arrowSizeXPixelsAbs, arrowSizeYPixelsAbs);
        // Shares the gridArea object, so a tap anywhere in the grid selects area 3 before the
        // single cell is found.
        buttons[3] = gridArea;


        int height = Resources.sprites[12].getHeight();
        int width = Resources.sprites[12].getWidth();

        numberPainter1 = new Border(Resources.borderImages[1]);
        new Border(Resources.borderImages[0]);

        for (int i = 0; i < 60; i++) {
            levelLabels[i] = null;
            levelTexts[i] = null;
        }

        Engine.loadPack(0);

        if (!Engine.packs[0].isLoaded()) {
            Engine.packs[0].load();
        }

        // The loop reads records only while i is below levelCount, so a null list leaves every
        // entry empty and leaves maxLevel at 0.
        Vector levels = Engine.recordStore.list(0);
        if (levels != null) {
            levelCount = levels.size();
        }
        // Levels beyond the stored records, or beyond 60, keep a null label and so are drawn
        // without marks.
        for (int i = 0; i < 60; i++) {

            if (i < levelCount) {
                LevelRecord r = (LevelRecord) levels.elementAt(i);
                levelLabels[i] = Integer.toString(r.score);
                MainCanvas.scoreValue = MainCanvas.scoreValue + r.score;
                maxLevel++;
            }else{
                levelLabels[i] = null;
            }
        }
       

    }

    public final void leave() {
        Resources.unloadImages(new int[]{11, 6});
        Resources.unloadSprites(new int[]{11, 14, 11, 12, 1, 0});
        Resources.unloadPack(1);


        unloadResources();
    }

    public final void onHide() {
        MainCanvas.sound.stop();
    }

    public final void onShow() {
        super.onShow();
        MainCanvas.sound.play(0, -1);
    }

    public final void update(long t) {
    }

    /**
     * Draws the twenty buttons of the current pack, the soft keys and the arrows; it also records
     * cell rectangles on the first call.
     */
    public final void render(Graphics g) {
        g.setColor(0x00ffffff);

        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        ///PAINT GRID OF LEVEL BUTTONS

        //GRID 5*4
        Sprite levelButton = Resources.sprites[11];
        Image headerImage = Resources.images[11];

        Image lockLock = Resources.images[6];

        int paintingX = gridArea.x;
        int paintingY = gridArea.y;
        // Starts at the first absolute index of the shown pack, e.g. pack 1 starts at index 20.
        switch (selectedPack) {
            case 0:
                labelIndex = 0;
                break;
            case 1:
                labelIndex = 20;
                break;
            case 2:
                labelIndex = 40;
                break;
        }


        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 4; x++) {
                int maxScore = 0;
                System.out.println("volam dookola");
                try {
                    // Missing or unparsable scores leave maxScore at 0, so no marks are drawn.
                    if(levelLabels[labelIndex] != null){
                          maxScore = Integer.parseInt(levelLabels[labelIndex]);
                    }
                } catch (Exception e) {
                }

                 // After the increment labelIndex holds the 1-based level number shown on the
                 // button, e.g. index 0 becomes level 1.
                 labelIndex++;
                System.out.println("volam dookola2");
                String level = "";
                // Pads single-digit numbers with a space on each side, e.g. 7 becomes " 7 ".
                if (labelIndex < 10) {
                     level = " "+Integer.toString(labelIndex)+" ";
                }else{
                     level = ""+Integer.toString(labelIndex);
                }
                
                numberPainter1.setText(level, levelButton.getWidth());

                //paint normal
                    if ((MainCanvas.screenWidth == 240 && MainCanvas.screenHeight <= 300) || (MainCanvas.screenWidth ==360 && MainCanvas.screenHeight ==480) ) {

                        // A level is open when it is at most one past the completed count; with
                        // maxLevel 3, levels 1 to 4 are open and 5 onward locked.
                        if (labelIndex <= maxLevel + 1) //kazdy sktry level vzdy o jeden level dalej 
                        {

                            if ((selectedLevel + 1) == labelIndex) {
                                drawLevelButton(g, true, levelButton, headerImage, maxScore, numberPainter1, (paintingX + x * (levelButton.getWidth() + gridGap)), paintingY + y * (levelButton.getHeight() + headerImage.getHeight()));
                            } else {
                                drawLevelButton(g, false, levelButton, headerImage, maxScore, numberPainter1, (paintingX + x * (levelButton.getWidth() + gridGap)), paintingY + y * (levelButton.getHeight() + headerImage.getHeight()));
                            }


                        } else {
                            drawLockedButton(g, levelButton, lockLock, (paintingX + x * (levelButton.getWidth() + gridGap)), paintingY + y * (levelButton.getHeight() + headerImage.getHeight()));
                        }
                    }else{
                        // Same choice as above, but on other screen sizes each row pitch adds an
                        // eighth and a half of the mark height as spacing.
                        if (labelIndex <= maxLevel + 1) //kazdy sktry level vzdy o jeden level dalej 
                        {

                            if ((selectedLevel + 1) == labelIndex) {
                                drawLevelButton(g, true, levelButton, headerImage, maxScore, numberPainter1, (paintingX + x * (levelButton.getWidth() + gridGap)), paintingY + y * (levelButton.getHeight() + headerImage.getHeight()+ (headerImage.getHeight() >> 3) + (headerImage.getHeight() >> 1)));
                            } else {
                                drawLevelButton(g, false, levelButton, headerImage, maxScore, numberPainter1, (paintingX + x * (levelButton.getWidth() + gridGap)), paintingY + y * (levelButton.getHeight() + headerImage.getHeight()+ (headerImage.getHeight() >> 3) + (headerImage.getHeight() >> 1)));
                            }


                        } else {
                            drawLockedButton(g, levelButton, lockLock, (paintingX + x * (levelButton.getWidth() + gridGap)), paintingY + y * (levelButton.getHeight() + headerImage.getHeight()+ (headerImage.getHeight() >> 3)+ (headerImage.getHeight() >> 1)));
                        }

                    }

                // Cell rectangles span the button plus the mark row; the row offset repeats the
                // screen-size test used for drawing so taps line up with what is drawn.
                if (buttonCount < 20) {
                    levelButtons[buttonCount] = new Rect((paintingX + x * (levelButton.getWidth() + gridGap)), paintingY + y * (levelButton.getHeight() + headerImage.getHeight() + (((MainCanvas.screenWidth == 240 && MainCanvas.screenHeight <= 300) || (MainCanvas.screenWidth ==360 && MainCanvas.screenHeight ==480)) ? 0 : (headerImage.getHeight() >> 3) + (headerImage.getHeight() >> 1))), levelButton.getWidth(), levelButton.getHeight() + headerImage.getHeight() + (headerImage.getHeight() >> 3 << 1));
                    buttonCount++;
                }
            }
        }



        paintSoftKeys(g, false, true, 0, 9, false);

        ////////////ARROWS		

        //paint arrow to previous pack
        Sprite s = Resources.sprites[14];
        // The single arrow sprite is shared, so frame and transform are set each time; the
        // mirrored 180 degree rotation flips it vertically to point up.
        s.setFrame(0);
        s.setTransform(Sprite.TRANS_MIRROR_ROT180);
        s.setPosition(headerArea.getCenterX() - (s.getWidth() >> 1), headerArea.getCenterY() - (s.getHeight() >> 1));

        // No previous-pack arrow on the first pack.
        if (selectedPack != 0) {
            s.paint(g);
        }
        ///////////////////////paint arrow to next pack
        s = Resources.sprites[14];
        s.setFrame(0);
        // Resets the transform left by the up arrow before drawing the down arrow.
        s.setTransform(Sprite.TRANS_NONE);
        s.setPosition(buttons[2].x, buttons[2].y);

        // No next-pack arrow on the last pack.
        if (selectedPack != 2) {
            s.paint(g);
        }

    }

    /**
     * Paints an open button (frame 2 when selected, frame 0 otherwise), centres the prepared
     * number text in it and draws one mark per score point below it.
     */
    private void drawLevelButton(Graphics g, boolean selected, Sprite levelButton, Image headerImage, int maxScore, Border numberPainter1, int x, int y) {
        if (selected == true) {
            levelButton.setFrame(2);
        } else {
            levelButton.setFrame(0);
        }
        levelButton.setPosition(x, y);
        levelButton.paint(g);

        Rect levelbuttonRect = new Rect(x, y, levelButton.getWidth(), levelButton.getHeight());

        numberPainter1.draw(g, levelbuttonRect, 0, Graphics.VCENTER | Graphics.HCENTER);


        for (int star = 0; star < maxScore; star++) {
            if ((MainCanvas.screenWidth == 240 && MainCanvas.screenHeight <= 300) || (MainCanvas.screenWidth ==360 && MainCanvas.screenHeight ==480)) {
                // Marks are spaced by their width plus a quarter, e.g. with 8 pixel marks they
                // start at x, x+10 and x+20.
                g.drawImage(headerImage, (x + (star * (headerImage.getWidth() + (headerImage.getWidth() >> 2)))), y + levelButton.getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                // Other screen sizes drop the mark row by an eighth of its height, matching the
                // spacing added to the row pitch.
                g.drawImage(headerImage, (x + (star * (headerImage.getWidth() + (headerImage.getWidth() >> 2)))), y + levelButton.getHeight() + (headerImage.getHeight() >> 3), Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Paints a locked button with frame 1 and the lock image centred; a 40 pixel button and 16
     * pixel lock put it at x + 12.
     */
    private static void drawLockedButton(Graphics g, Sprite levelButton, Image headerImage, int x, int y) {
        levelButton.setFrame(1);
        levelButton.setPosition(x, y);
        levelButton.paint(g);
        g.drawImage(headerImage, (x + ((levelButton.getWidth() >> 1) - (headerImage.getWidth() >> 1))), y + ((levelButton.getHeight() >> 1) - (headerImage.getHeight() >> 1)), Graphics.TOP | Graphics.LEFT);

    }

    public final void refresh() {
    }

    /**
     * Handles keypad input; on every path, including ignored keys, it ends by repainting and
     * logging the cursor state.
     */
    public final void onKeyReleased(int key) { 

        // keys 1, 3, 9 and 7 are ignored
        if (key != Canvas.KEY_NUM1 && key != Canvas.KEY_NUM3 && key != Canvas.KEY_NUM9 && key != Canvas.KEY_NUM7) {

        if (KeyInput.isSelectKey(key)) {
           System.out.println("selected LEVEL "+selectedLevel);
            
            // Only open levels are started; loading LevelData provides the level id that LevelMenu
            // is constructed with.
            if (selectedLevel <= maxLevel) {
                LevelData.load(selectedLevel);
                levelId = LevelData.levelId;
                
                System.out.println(" level@ "+selectedLevel);
                // Saved so a later instance of this screen restores the cursor on this level.
                MainCanvas.cursor = selectedLevel;
                LevelMenu screen = new LevelMenu(canvas4, levelId, selectedLevel, false);
                canvas4.setScreen(screen);
                // Replaces the menu music with the track from BaseScreen, played only when sound
                // is enabled.
                MainCanvas.sound.stop();
                if (MainCanvas.sound.isEnabled()) {
                    MainCanvas.sound.play(BaseScreen.soundId, -1);
                }
            }
            else if(maxLevel == 2 && selectedLevel == 0){
                LevelData.load(selectedLevel);
                levelId = LevelData.levelId;
                MainCanvas.cursor = selectedLevel;
                LevelMenu screen = new LevelMenu(canvas4, levelId, selectedLevel, false);
                canvas4.setScreen(screen);
                MainCanvas.sound.stop();
                if (MainCanvas.sound.isEnabled()) {
                    MainCanvas.sound.play(BaseScreen.soundId, -1);
                }
            }
           
        } else if (KeyInput.isBackKey(key)) {            
            // Back returns to the main menu screen.
            canvas4.setScreen(new MenuScreen2(canvas4, 0));
        } else if (KeyInput.isAction(5, key)) { // fire
            
            // Fire starts the selected level exactly like the select key.
            if (selectedLevel <= maxLevel) {
                LevelData.load(selectedLevel);
                System.out.println(" level@ "+selectedLevel);
                levelId = LevelData.levelId;
                MainCanvas.cursor = selectedLevel;
                LevelMenu screen = new LevelMenu(canvas4, levelId, selectedLevel, false);
                canvas4.setScreen(screen);
                MainCanvas.sound.stop();
                if (MainCanvas.sound.isEnabled()) {
                    MainCanvas.sound.play(BaseScreen.soundId, -1);
                }
            }
            else if(maxLevel == 2 && selectedLevel == 0){
                LevelData.load(selectedLevel);
                levelId = LevelData.levelId;
                MainCanvas.cursor = selectedLevel;
                LevelMenu screen = new LevelMenu(canvas4, levelId, selectedLevel, false);
                canvas4.setScreen(screen);
                MainCanvas.sound.stop();
                if (MainCanvas.sound.isEnabled()) {
                    MainCanvas.sound.play(BaseScreen.soundId, -1);
                }
            }

        } else if (KeyInput.isAction(3, key)) { // left
            // Moves one column left inside the row; the shared state A mirrors the column.
            if (counterX > 0) {
                counterX--;
                MainCanvas.keyStateA--;
                selectedLevel--;
            }

        } else if (KeyInput.isAction(4, key)) { // right

            // Moves right only when the next level is open and the cursor is not in the last
            // column; with maxLevel 2 and selectedLevel 2 nothing moves.
            if (selectedLevel + 1 <= maxLevel && counterX < 3) {
                counterX++;
                selectedLevel++;
                MainCanvas.keyStateA++;
            }            
            

        } else if (KeyInput.isAction(1, key)) { // up
            // Moves up a row by subtracting four, the row width.
            if (counterY > 0) {
                counterY--;
                MainCanvas.keyStateB--;
                selectedLevel = selectedLevel - 4;
            } else if(selectedPack > 0){
                // From the top row it jumps to the first level of the previous pack, e.g. index 22
                // in column 2 becomes 22 - 20 - 2 = 0.
                selectedLevel = selectedLevel - 20 - counterX;
                counterX = 0;
                counterY = 0;
                MainCanvas.keyStateA = 0;
                MainCanvas.keyStateB = 0;
                selectedPack--;
                MainCanvas.keyStateC--;
            }


        } else if (KeyInput.isAction(2, key)) { // down
            // Downward moves require the level four ahead to be open.
            if (selectedLevel + 4 <= maxLevel) {
                if (counterY < 4) {
                    counterY++;
                    MainCanvas.keyStateB++;
                    selectedLevel = selectedLevel + 4;
                }else if(selectedPack < 2){
                    // From the bottom row it jumps to the first level of the next pack, e.g. index
                    // 18 in column 2 becomes 18 + 4 - 2 = 20.
                    selectedLevel = selectedLevel + 4 - counterX;
                    counterX = 0;
                    counterY = 0;
                    MainCanvas.keyStateA = 0;
                    MainCanvas.keyStateB = 0;
                    selectedPack++;
                    MainCanvas.keyStateC++;
                }
            }

        }

        }
        
        ((Canvas) canvas4).repaint();
        System.out.println("selectedLevel " + selectedLevel);
        System.out.println("counterX: " + counterX + " counterY: " + counterY + " selectedPack: " + selectedPack + " selectdLevel: " + selectedLevel);

    }

    /**
     * Maps a touch to simulated keys. Areas 1 and 2 press and release at once; area 0 stays
     * pressed until the pointer is released or dragged away.
     */
    public final void onPointerPressed(int x, int y) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].contains(x, y)) {
                selectedButton = i;


                switch (selectedButton) {
                    case 0:
                        KeyInput.press(-7);
                        break;

                    case 1:
                        KeyInput.press(Canvas.KEY_NUM2);
                        KeyInput.releaseAll();
                        break;
                    case 2:
                        KeyInput.press(Canvas.KEY_NUM8);
                        KeyInput.releaseAll();
                        break;
                    case 3:

                        // Only repaints on pressing an open cell; starting the level waits for
                        // onPointerReleased.
                        for (int j = 0; j < levelButtons.length; j++) {
                            if (levelButtons[j].contains(x, y)) {
                                if(j +(selectedPack * 20) <= maxLevel){
                                 ((Canvas) canvas4).repaint();  
                                }
                            }
                        }
                        break;

                }
            }
        }
    }

    /**
     * Dragging off the pressed area releases the simulated key, so the release handler's isPressed
     * check for area 0 fails and the action is cancelled.
     */
    public final void onPointerDragged(int x, int y) {
        if (buttons[selectedButton].contains(x, y)) {
            return;
        }
        switch (selectedButton) {
            case 0:
                KeyInput.release(-7);
                return;


            case 1:
                KeyInput.release(Canvas.KEY_NUM1);
                return;

            case 2:
                KeyInput.release(Canvas.KEY_NUM1);
                return;

            default:
                return;
        }
    }

    /**
     * Completes the touch action for the area chosen in onPointerPressed.
     */
    public final void onPointerReleased(int x, int y) {
        System.out.println("released sdadas " + selectedButton);
        int i = 0;
        switch (selectedButton) {
            case 0:
                // Acts only if the drag handler did not release the key, then forwards code -7 to
                // onKeyReleased.
                if (KeyInput.isPressed(-7)) {
                    onKeyReleased(-7);
                    KeyInput.release(-7);
                }
                break;

            case 1: {
                if (selectedPack > 0) {
                    // Jumps to the first level of the previous pack, e.g. index 29 at row 2,
                    // column 1 gives 29 - 20 - 1 - 8 = 0.
                    selectedLevel = selectedLevel - 20 - counterX - 4 * counterY;
                    counterX = 0;
                    counterY = 0;
                    selectedPack--;
                    MainCanvas.keyStateC--;
                }
                // Key 1 is ignored by onKeyReleased, so this call only repaints and logs the new
                // cursor.
                onKeyReleased(Canvas.KEY_NUM1);
                ((Canvas) canvas4).repaint();
                break;
            }

            case 2: {
                System.out.println("pointer arrow");
                if (selectedPack < 2) {
                    // Jumps to the first level of the next pack, e.g. index 9 at row 2, column 1
                    // gives 9 + 20 - 1 - 8 = 20.
                    selectedLevel = selectedLevel + 20 - counterX - 4 * counterY;
                    counterX = 0;
                    counterY = 0;
                    selectedPack++;
                    MainCanvas.keyStateC++;
                }
                onKeyReleased(Canvas.KEY_NUM1);
                ((Canvas) canvas4).repaint();
                break;
            }
           
            case 3: {
                // A cell's absolute level is its grid index plus twenty per pack; only open levels
                // are started.
                for (i = 0; i < levelButtons.length; i++) {
                    if (levelButtons[i].contains(x, y)) {
                        if (i +(selectedPack * 20) <= maxLevel) {
                            
                            LevelData.load(i + (selectedPack * 20));
                            System.out.println("level: "+(i + (selectedPack * 20)));
                            levelId = LevelData.levelId;
                            MainCanvas.cursor = i + (selectedPack * 20);
                            // Stores the tapped column, row and pack for the next visit, e.g. cell
                            // 6 in pack 1 is level 26, column 2, row 1, pack 1.
                            MainCanvas.keyStateA = i % 4;
                            MainCanvas.keyStateB = i / 4;
                            // The pack is derived from the absolute index in blocks of twenty.
                            if(i +(selectedPack * 20) <= 19){
                                MainCanvas.keyStateC = 0;
                            }else if(i +(selectedPack * 20) <= 39){
                                MainCanvas.keyStateC = 1;
                            }else{
                                MainCanvas.keyStateC = 2;
                            }
                            
                            LevelMenu screen = new LevelMenu(canvas4, levelId, i + (selectedPack * 20), false);
                            canvas4.setScreen(screen);
                            MainCanvas.sound.stop();
                            if (MainCanvas.sound.isEnabled()) {
                                MainCanvas.sound.play(BaseScreen.soundId, -1);
                            }
                        }
                    }
                }
                ((Canvas) canvas4).repaint();
                break;
            }
           default:
                onKeyReleased(5);
                break;

        }
    }
}
