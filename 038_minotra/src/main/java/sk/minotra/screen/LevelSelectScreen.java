/*
 * Shows a grid of twenty level cells (four columns by five rows), lets the player move a cursor
 * with keys or tap a cell, and opens a LevelMenu for the chosen level. enter loads images and
 * layers, works out the header, grid and button rectangles, and reads the saved level records into
 * scores and unlockedLevels. render draws every cell and rebuilds the levelCells touch rectangles,
 * which the pointer handlers read, so a grid tap relies on render having run first. The cursor is
 * kept both in this screen's fields and in MainCanvas.keyStateA/keyStateB, so a new instance
 * starts on the same cell. Pointer handlers turn taps into KeyInput presses and pass releases
 * through onKeyReleased.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Engine;
import sk.minotra.BaseScreen;
import sk.minotra.LevelData;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.c.Border;
import sk.minotra.c.KeyInput;
import sk.minotra.c.Rect;
import sk.minotra.f.LevelRecord;

public final class LevelSelectScreen extends OverlayPanel implements Screen {

    private MainCanvas canvas3;
    /**
     * Touch rectangles: 0 is the bottom-right corner button, 1 sits in the header, 2 straddles the
     * grid's top edge, and 3 is the gridArea object itself.
     */
    private Rect[] buttons = new Rect[4];
    /**
     * One touch rectangle per cell, indexed from 0; only render fills it.
     */
    private Rect[] levelCells = new Rect[20];
    /**
     * Index into buttons of the last button that a press landed in; it starts at 0, so dragging
     * before any press tests buttons[0].
     */
    private int selectedButton;
    private int levelId;
    private Border textPainter;
    private Rect headerArea;
    private Rect gridArea; // holds the level grid on the screen
    private int xOffset = 0, yOffset = 0; // cursor position in the keypad grid
    private int selectedLevel = 0;
    /**
     * Running cell number used by render; it counts 1 to 20 as cells are drawn.
     */
    private int cellIndex = 0;
    /**
     * Score per level as a decimal string, or null for levels with no saved record.
     */
    private String[] scores = new String[20];
    private String[] levelNames = new String[20];
    private int levelCount = 0;
    /**
     * Number of saved records read in enter (at most 20); cells up to index unlockedLevels
     * (0-based) are playable.
     */
    private int unlockedLevels =0;
    private int marginX;
    private int spacing;

    private int selectedCell = -1;

    public LevelSelectScreen(MainCanvas parent) {
        this.canvas3 = parent;
        xOffset = MainCanvas.keyStateA;
        yOffset = MainCanvas.keyStateB;
        // The 0-based level index is row*4 + column; for example keyStateA=2 and keyStateB=1 give
        // 6, the seventh cell.
        selectedLevel = (yOffset<<2) + xOffset;
    }

    public final void enter() {
        // Zeroed here so the score sum built at the end of enter starts fresh on each entry.
        MainCanvas.stateValue = 0;
	Resources.loadImages(new int[] {
            6,
            11
        });
        System.out.println("haha");
        Resources.loadLayers(new int[] {
            11,
            14,
            12,
            1,
            0
        });

        Resources.loadSpriteLayer(0);
        Resources.loadSpriteLayer(1);
        
	textPainter = new Border(Resources.borderImages[1]);

        this.init(canvas3);

        computeLayout();

        // h is the x of the first header rectangle; h3/h4 give the size of buttons 1 and 2, and
        // offset sets the size of the corner button.
        int h = Resources.layers[0].getWidth();
        int h2 = Resources.layers[0].getHeight();
        int h3 = Resources.layers[14].getWidth();
        int h4 = Resources.layers[14].getHeight();

        int offset = Resources.layers[12].getWidth();


	//get margins for grid
        marginX = (canvas3.getWidth() - (5*Resources.layers[11].getWidth())) >>1;
        spacing = (canvas3.getWidth()-(2*marginX)-(4*Resources.layers[11].getWidth()) )/3; // medzera medzi cellami

        // wider screens get double spacing
        if(MainCanvas.screenWidth > MainCanvas.screenHeight) spacing <<=1;


        // Every branch below replaces this header; in all of them the grid's width is four cells
        // plus three gaps (199 in the example above), and its height is five row pitches.
        this.headerArea = new Rect(h, 0, (4*Resources.layers[11].getWidth())+(3*spacing), canvas3.getHeight());

        // Canvases up to 400 pixels tall get a header with no height, so the grid starts at the
        // top. The compact row pitch (cell plus mark height) is used only on the two listed screen
        // sizes; the others add an eighth plus a half of the mark height per row.
        if(canvas3.getHeight() <= 400) {
            headerArea = new Rect(0, 0, canvas3.getWidth(), 0);
            if((MainCanvas.screenWidth == 240 && MainCanvas.screenHeight <= 300) ||
               (MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 480))
                gridArea = new Rect(Resources.layers[12].getWidth()>>1, headerArea.height, (4*Resources.layers[11].getWidth())+(3*spacing), (5*(Resources.layers[11].getHeight()+Resources.images[11].getHeight())));
            else
                gridArea = new Rect(Resources.layers[12].getWidth()>>1, headerArea.height, (4*Resources.layers[11].getWidth())+(3*spacing), (5*(Resources.layers[11].getHeight()+Resources.images[11].getHeight()+(Resources.images[11].getHeight()>>3)+(Resources.images[11].getHeight()>>1))));
        }
        else if((MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 480)) {
            headerArea = new Rect(0, 0, (4*Resources.layers[11].getWidth())+(3*spacing), 0);
            gridArea = new Rect(Resources.layers[12].getWidth()>>1, headerArea.height, (4*Resources.layers[11].getWidth())+(3*spacing), (5*(Resources.layers[11].getHeight()+Resources.images[11].getHeight()+(Resources.images[11].getHeight()>>3)+(Resources.images[11].getHeight()>>1))));
        }
        else {
            // Taller screens keep a header as high as layer 12 and start the grid just below it.
            headerArea = new Rect(0, 0, (4*Resources.layers[11].getWidth())+(3*spacing), Resources.layers[12].getHeight());
            gridArea = new Rect(Resources.layers[12].getWidth()>>1, headerArea.height, (4*Resources.layers[11].getWidth())+(3*spacing), (5*(Resources.layers[11].getHeight()+Resources.images[11].getHeight()+(Resources.images[11].getHeight()>>3)+(Resources.images[11].getHeight()>>1))));
        }


        // The corner button is a square whose side is twice the width of layer 12, pressed into
        // the screen's bottom-right corner.
        buttons[0] = new Rect(MainCanvas.screenWidth-(offset<<1), MainCanvas.screenHeight-(offset<<1), offset<<1, offset<<1);
        buttons[1] = new Rect(headerArea.getCenterX()-(h3>>1), headerArea.getCenterY()-(h4>>1), h3, h4);
        buttons[2] = new Rect(gridArea.getCenterX()-(h3>>1), gridArea.getY()-(h4>>1), h3, h4);
        // buttons[3] is the same object as gridArea, so the re-centring of gridArea.x below also
        // moves the grid's touch area.
        buttons[3] = gridArea;
        
        int h5 = Resources.layers[12].getHeight();
        int h6 = Resources.layers[12].getWidth();

        // Centres the grid horizontally; with the example numbers, (240-199)>>1 = 20.
        gridArea.x = ((MainCanvas.screenWidth - gridArea.width) >> 1);
        
        this.textPainter = new Border(Resources.borderImages[1]);
	Border border = new Border(Resources.borderImages[0]);
        
        for(int i = 0; i < 20; i++) {
            scores[i] = null;
            levelNames[i] = null;
        }

        // sound
        Engine.loadSound(9);
         // The sound is started only when it is not already playing, so re-entering does not
         // restart it.
         if(!Engine.sounds[9].isPlaying()) {
            Engine.sounds[9].play();
        }

        Vector  thisWorldLevels;
        // A null result leaves levelCount as it was, and the loop below then reads no records.
        if ( (thisWorldLevels = Engine.recordStore.readRecords(0))!=null ) {
            this.levelCount = thisWorldLevels.size();
        }

                    // Each of the first 20 records adds its score to the total and unlocks one
                    // more level; records past 20 are ignored, and slots with no record stay null.
                    for (int lev = 0 ; lev<20; lev++) {
                        if(lev < this.levelCount) {
                            LevelRecord rec = (LevelRecord)thisWorldLevels.elementAt(lev);
                            this.scores[lev] = Integer.toString(rec.score);
                            MainCanvas.stateValue+=rec.score; // total score
                            this.unlockedLevels++;
                        }
                        else this.scores[lev] = null;
                    }
    }


    /**
     * Releases what enter loaded, apart from sprite layer 0.
     */
    public final void leave() {
	Resources.unloadImages(new int[] {
	    6,
            11
	});

	Resources.unloadLayers(new int[] {
            11,
            14,
            11,
            12,
            1,
            0
        });

        Resources.unloadSpriteLayer(1);

    	OverlayPanel.unloadResources();
    }

    public final void onHide() {
        MainCanvas.sound.stop();
    }

    public final void onShow() {
	super.onShow();
        // Music resumes when the screen is shown again and stops in onHide.
        MainCanvas.sound.play(0, -1);
    }
    

    public final void update(long tick) {
    }

    public final void render(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        Sprite cellLayer = Resources.layers[11];
        Image markImage = Resources.images[11];
        Image lockedImage = Resources.images[6];
        int pX = ((canvas3.getWidth()-(2*gridArea.x)-(4*cellLayer.getWidth()))/4);
        int pY = ((canvas3.getHeight()-(2*gridArea.y)-(5*cellLayer.getHeight()))/4);
        System.out.println("pX: "+pX+"  pY: "+pY);

        // Reset so that each repaint numbers the cells from 1 again.
        this.cellIndex = 0;

        for (int row=0; row < 5; row++)
        {
            for (int col=0; col< 4; col++ )
            {
                int scoreVal = 0;
                // A missing or unparsable score counts as 0 marks.
                try {
                    if(scores[this.cellIndex]!=null) scoreVal = Integer.parseInt(scores[this.cellIndex]);
                }
                catch (Exception e) {}
                // Incremented before use, so cellIndex is the 1-based number shown on the cell.
                this.cellIndex++;
                String cellName;
                // Single-digit numbers are padded with spaces, " 7 " against "12", so the labels
                // come out about the same width.
                if(this.cellIndex < 10) cellName = " "+this.cellIndex+" ";
                else cellName = ""+this.cellIndex;
		textPainter.setText(cellName, cellLayer.getWidth());

                System.out.println("lvel num "+cellIndex);
                System.out.println("sel num "+selectedCell);
                 // small screen layout
                    if((MainCanvas.screenWidth == 240 && MainCanvas.screenHeight <= 300) ||
               (MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 480)) {
                       // A cell is drawn open when its number is at most unlockedLevels+1; with 3
                       // saved records, cells 1 to 4 are open and 5 to 20 show the lock.
                       if(cellIndex <=  unlockedLevels+1) {
                    // selectedLevel is 0-based and cellIndex 1-based, hence the +1.
                    if(selectedLevel+1 ==  cellIndex) {
                        drawLevelCell(g, true, cellLayer, markImage, scoreVal, textPainter,
                            gridArea.x+(col*(cellLayer.getWidth()+spacing)), gridArea.y+(row*(cellLayer.getHeight()+markImage.getHeight())));
                    }
                else drawLevelCell(g, false, cellLayer, markImage, scoreVal, textPainter,
                        gridArea.x+(col*(cellLayer.getWidth()+spacing)), gridArea.y+(row*(cellLayer.getHeight()+markImage.getHeight())));
                   }
               else drawLockedCell(g, cellLayer, lockedImage, gridArea.x+(col*(cellLayer.getWidth()+spacing)), gridArea.y+(row*(cellLayer.getHeight()+markImage.getHeight())));
                    }
                    else
                    {
                        // Same open/selected choice as above, with the larger row pitch that
                        // matches gridArea's height on the other screens.
                        if(cellIndex <=  unlockedLevels+1) {
               if(selectedLevel+1 ==  cellIndex) {
                drawLevelCell(g, true, cellLayer, markImage, scoreVal, textPainter,
                    gridArea.x+(col*(cellLayer.getWidth()+spacing)), gridArea.y+(row*(cellLayer.getHeight()+markImage.getHeight()+(markImage.getHeight()>>3)+(markImage.getHeight()>>1))));
            }
            else {
                drawLevelCell(g, false, cellLayer, markImage, scoreVal, textPainter,
                    gridArea.x+(col*(cellLayer.getWidth()+spacing)), gridArea.y+(row*(cellLayer.getHeight()+markImage.getHeight()+(markImage.getHeight()>>3)+(markImage.getHeight()>>1))));
                }
                        }
                        else {
                        drawLockedCell(g, cellLayer, lockedImage, gridArea.x+(col*(cellLayer.getWidth()+spacing)), gridArea.y+(row*(cellLayer.getHeight()+markImage.getHeight()+(markImage.getHeight()>>3)+(markImage.getHeight()>>1))));
               }
                    }
                // touch area of the cell
                if(this.cellIndex < 21){
                    System.out.println("volam before "+this.cellIndex);
                    // The touch rectangle covers the cell, the mark row under it and twice an
                    // eighth of the mark height, placed at the same row pitch the drawing used for
                    // this screen size.
                    levelCells[this.cellIndex-1] = new Rect(gridArea.x+(col*(cellLayer.getWidth()+spacing)), gridArea.y+(row*(cellLayer.getHeight()+markImage.getHeight()+(((MainCanvas.screenWidth == 240 && MainCanvas.screenHeight <= 300) || (MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 480)) ? 0 : (markImage.getHeight()>>3)+(markImage.getHeight()>>1)))), cellLayer.getWidth(), cellLayer.getHeight()+markImage.getHeight()+((markImage.getHeight()>>3)<<1));
                    System.out.println("volam after "+this.cellIndex);
                }
            }
        }

        onKeyHeld2(g, false, true, 0, 9, false);

    }

    /**
     * Paints an open cell at (x, y): sprite frame 2 when selected, frame 0 otherwise, then the
     * number label, then one mark image per point of score in a row under the cell.
     */
    private void drawLevelCell(Graphics g, boolean selected, Sprite baseLayer, Image scratches, int score, Border textPainter, int x, int y) {

        if(selected) baseLayer.setFrame(2);
        else baseLayer.setFrame(0);

        baseLayer.setPosition(x, y);
        baseLayer.paint(g);

        Rect rect = new Rect(x, y, baseLayer.getWidth(), baseLayer.getHeight());
        textPainter.draw(g, rect, 0 , 3);

        // Marks step 1.25 mark widths apart; with a mark 8 wide they start at x, x+10, x+20. Apart
        // from 240x≤300 screens they sit an eighth of the mark height below the cell.
        for(int i = 0; i < score; i++) {
            if((MainCanvas.screenWidth == 240 && MainCanvas.screenHeight <= 300))
                g.drawImage(scratches, x+((scratches.getWidth()+(scratches.getWidth()>>2))*i), y+baseLayer.getHeight(), Graphics.TOP|Graphics.LEFT);
            else
                g.drawImage(scratches, x+((scratches.getWidth()+(scratches.getWidth()>>2))*i), y+baseLayer.getHeight()+(scratches.getHeight()>>3), Graphics.TOP|Graphics.LEFT);
        }
    }

    /**
     * Paints a locked cell with sprite frame 1 and centres the lock image on it; no label or marks
     * are drawn.
     */
    private static void drawLockedCell(Graphics g, Sprite baseLayer, Image scratches,  int x, int y) {


        baseLayer.setFrame(1);
        baseLayer.setPosition(x, y);
        baseLayer.paint(g);

        g.drawImage(scratches, x+(baseLayer.getWidth()>>1)-(scratches.getWidth()>>1), y+(baseLayer.getHeight()>>1)-(scratches.getHeight()>>1), Graphics.TOP|Graphics.LEFT);
    }

    public final void onKeyHeld() {



    }


    /**
     * Handles every key by release rather than press. Any key, including the ignored ones, ends
     * with a repaint.
     */
    public final void onKeyReleased(int keyCode) {
        switch (keyCode) {

            // These number keys fall out of the switch, so they only cause a repaint.
            case Canvas.KEY_NUM1:
                break;
            case Canvas.KEY_NUM3:
                break;
            case Canvas.KEY_NUM9:
                break;
            case Canvas.KEY_NUM7:
                break;
            default:
                if (KeyInput.isSelect(keyCode)) {
                        // Only levels up to index unlockedLevels open; the music is stopped before
                        // the LevelMenu is shown.
                        if(selectedLevel <= unlockedLevels) {
                            LevelData.load(this.selectedLevel);
                            levelId = LevelData.levelId;
                            LevelMenu m = new LevelMenu(canvas3, levelId, this.selectedLevel, true);
                            canvas3.setScreen(m);
                            MainCanvas.sound.stop();
                            if (MainCanvas.sound.isPlaying()) {
                                MainCanvas.sound.play(BaseScreen.clickSound, -1);
                            }
                        }
                    else if(unlockedLevels == 2 && selectedLevel==0) {
                        LevelData.load(this.selectedLevel);
                        levelId = LevelData.levelId;
                        LevelMenu m = new LevelMenu(canvas3, levelId, this.selectedLevel, true);
                        canvas3.setScreen(m);
                        MainCanvas.sound.stop();
                        if (MainCanvas.sound.isPlaying()) {
                            MainCanvas.sound.play(BaseScreen.clickSound, -1);
                        }
                    }
                } else if (KeyInput.isBack(keyCode)) {
                    // Goes back to MenuScreen2 and leaves the cursor state in MainCanvas for the
                    // next visit.
                    canvas3.setScreen(new MenuScreen2(canvas3, 1));
                }
                else if (KeyInput.matches(5, keyCode)) {
                    LevelData.load(this.selectedLevel);
                    levelId = LevelData.levelId;
                    LevelMenu m = new LevelMenu(canvas3, levelId, this.selectedLevel, true);
                    canvas3.setScreen(m);
                    MainCanvas.sound.stop();
                    if (MainCanvas.sound.isPlaying()) {
                        MainCanvas.sound.play(BaseScreen.clickSound, -1);
                    }

                }
                else if (KeyInput.matches(3, keyCode)) {
                    // Each move updates the local offset, the shared keyState in MainCanvas and
                    // selectedLevel together, so the constructor's row*4 + column rebuilds the
                    // same index.
                    if (xOffset > 0) {
                        xOffset--;
                        MainCanvas.keyStateA--;
                        selectedLevel--;
                    }
                } else if (KeyInput.matches(4, keyCode)) {

                    // Moving right stops at column 3 and at the last open level.
                    if (selectedLevel+1 <= unlockedLevels && xOffset < 3) {
                    	
                        xOffset++;
                        selectedLevel++;
                        MainCanvas.keyStateA++;
                    }
                } else if (KeyInput.matches(1, keyCode)) {
                    if (yOffset > 0) {
                        yOffset--;
                        MainCanvas.keyStateB--;
                        selectedLevel-=4;
                    }
                    

                } else if (KeyInput.matches(2, keyCode)) {
                    // Moving down adds a whole row (4) and is allowed only if that index is still
                    // open; with unlockedLevels 5, index 1 may move to 5 but index 2 may not move
                    // to 6.
                    if ((selectedLevel+4 <= unlockedLevels) && yOffset < 4) {
                    	
                        yOffset++;
                        
                        MainCanvas.keyStateB++;
                        selectedLevel+=4;
                    }
                }

        }
        canvas3.repaint();
        System.out.println("selectedLevel "+selectedLevel);
    }



/**
 * Checks all four buttons without stopping at the first hit, so where rectangles overlap (button 2
 * and the grid) the highest index ends up as selectedButton.
 */
public final void onPointerPressed(int x, int y) {
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i].contains(x, y)) {
                        selectedButton = i;
                        switch (selectedButton) {
                            case 0: // Back button
                                // The corner button stays pressed here; onPointerReleased turns it
                                // into a key release only if a drag has not released it first.
                                KeyInput.press(-7);
                                break;
                            case 1:
                               // Buttons 1 and 2 press and then clear right away; they act only
                               // when the pointer is released.
                               KeyInput.press('2');
                               KeyInput.clear();
                                break;
                            case 2:
                                KeyInput.press('8');
                                KeyInput.clear();
                                break;
                            case 3: // Level grid
                                for(int ix=0; ix<levelCells.length; ix++) {
                                    if (levelCells[ix].contains(x, y)) {
                                        // Stored 1-based to match the numbering render uses.
                                        selectedCell = ix+1;
                                        canvas3.repaint();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

            }
}

    public final void onPointerDragged(int x, int y) {
                // Leaving the pressed button's rectangle cancels its pending key, so a release
                // outside it does not fire the corner action.
                if (!buttons[selectedButton].contains(x, y)) {
                    switch (selectedButton) {
                        case 0:
                            KeyInput.release(-7);
                            return;

                        case 1:
                            KeyInput.release('1');
                            return;

                        case 2:
                            KeyInput.release('1');
                            return;

                    }
                }
    }

    public final void onPointerReleased(int x, int y) {
        // Cleared on every release, whichever button was pressed.
        selectedCell = -1;
                    switch (selectedButton) {
                        case 0:
                            // Acts only if the press was not cancelled by a drag.
                            if (KeyInput.isPressed(-7)) {
                                onKeyReleased(-7);
                                KeyInput.release(-7);
                            }
                            return;

                        case 1:
                            // '1' equals Canvas.KEY_NUM1, so onKeyReleased takes that empty case
                            // and only repaints.
                            onKeyReleased('1');
                            canvas3.repaint();

                            return;

                        case 2:
                            onKeyReleased('1');
                            canvas3.repaint();
                            return;
                        case 3:
                                for(int i = 0; i < levelCells.length; i++) {
                                    // i is the 0-based level index, so this follows the same rule
                                    // as the select key: open only when i <= unlockedLevels.
                                    if (levelCells[i].contains(x, y) && i<=unlockedLevels) {
                                        LevelData.load(i);
                                        System.out.println("level: "+i);
                                        levelId = LevelData.levelId;
                                        LevelMenu m = new LevelMenu(canvas3, levelId, i, true);
                                        canvas3.setScreen(m);
                                        MainCanvas.sound.stop();
                                            if (MainCanvas.sound.isPlaying()) {
                                            MainCanvas.sound.play(BaseScreen.clickSound, -1);
                                            }
                                    }
                            }
                            canvas3.repaint();
                            return;
                        default:
                            onKeyReleased(5);
                    }
    }



}
