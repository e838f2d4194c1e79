/*
 * Shows a two-entry menu screen: enter loads its sprites, images, font and the saved records, and
 * leave releases them. enter must run before render and the input handlers, because it builds the
 * button rectangles, the label border and itemOffset that they read. Navigation keys move between
 * entry 0 and entry 1 by rewriting mode and copying it into cursor, and render uses cursor to pick
 * the highlighted look. Pointer events map a touch to a button rectangle and then simulate key 53
 * or -7 through KeyInput, so touches reach onKeyReleased the same way real keys do.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Engine;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.data.LevelRecord;
import sk.minotra.input.Border;
import sk.minotra.input.KeyInput;
import sk.minotra.input.Rect;

public final class MenuScreen2 extends OverlayPanel implements Screen {

    private MainCanvas owner;
    /**
     * Slots 0 and 1 are the two menu entries and slot 2 is the bottom-right touch area; slot 3 is
     * never assigned, which is why onPointerPressed skips index 3.
     */
    private Rect[] buttonRects = new Rect[4];
    private Rect listRect;
    /**
     * Selected entry as an index into buttonRects; it decides which screen select opens and which
     * rectangle a drag is checked against.
     */
    private int mode;

    /**
     * Highlighted entry used by render; set equal to mode after each navigation key.
     */
    private int cursor ;

    private boolean repaintReady = true;

    private Border itemBox ;

    /**
     * Gates entry 1: while it is true, select on entry 1 does nothing and render draws entry 1
     * with its own inline code instead of paintItem.
     */
    private boolean noItems = true;

    /**
     * Vertical shift, set in enter, that centres sprite 13 inside a button of sprite 11 height.
     */
    private  int itemOffset;

    private int itemCount = 0;
    private int filledCount = 0;
    /**
     * Score strings from the loaded records, one per slot; slots past the record count stay null.
     */
    private String[] itemLabels = new String[60];

    private int lastIndex = mode;

    /**
     * Resets the shared MainCanvas navigation state and starts with the given entry both selected
     * and highlighted.
     */
    public MenuScreen2(MainCanvas owner, int mode) {
        MainCanvas.cursor = 0;
        MainCanvas.subCursor = 0;
        MainCanvas.scrollOffset = 0;
        MainCanvas.page = 0;
        this.owner = owner;
        this.mode = mode;
        this.cursor = mode;
    }

    public final void enter() {
        // Loads this screen's assets. init must precede computeLayout, because computeLayout reads
        // the canvas and sprites that init stores.
        Resources.loadImages(new int[]{9, 8, 6, 4});
        Resources.loadSprites(new int[]{13, 18, 11, 12, 0});
        Resources.loadFont(2);

        init(owner);
        this. computeLayout();

        int buttonHeight = Resources.sprites[11].getHeight();
        int buttonWidth = Resources.sprites[11].getWidth();

        int arrowWidth = Resources.sprites[0].getWidth();
        Resources.sprites[0].getHeight();

        // The list area spans the screen minus one sprite 0 width on each side; its width also
        // limits label wrapping.
        listRect = new Rect(
                arrowWidth,
                0,
                MainCanvas.screenWidth - ( arrowWidth << 1),
                owner.getHeight()
        );

        Resources.images[4].getHeight();

        // Centres a button of images[8] width horizontally.
        int itemX = (owner.getWidth() -
                Resources.images[8].getWidth()) >> 1;

        // Example: a title height of 40 and a sprite 11 height of 32 give a gap of 8 and itemY =
        // 40+10+8 = 58, so entry 1 starts at 58+32+8 = 98.
        int buttonGap = Resources.sprites[11].getHeight() >> 2;
        int itemY =   Resources.images[4].getHeight()+
                (Resources.images[4].getHeight() >> 2)+ buttonGap;

        this.buttonRects[0] = new Rect(
                itemX,
                itemY,
                Resources.images[8].getWidth(),
                buttonHeight);

        this.buttonRects[1] = new Rect(
                itemX,
                itemY + (buttonHeight + buttonGap),
                Resources.images[8].getWidth(),
                buttonHeight);
        // Bottom-right touch area twice the button sprite's size; onPointerPressed turns a touch
        // here into key -7.
        this.buttonRects[2] = new Rect(
                MainCanvas.screenWidth - ( buttonWidth << 1),
                    MainCanvas.screenHeight - (buttonHeight << 1),
                buttonWidth << 1,
                buttonHeight << 1)
        ;

        // Subtraction binds tighter than the shift, so this is (h11 - h13) / 2; for heights 32 and
        // 20 it gives 6.
        this.itemOffset =( Resources.sprites[11].getHeight()-
                Resources.sprites[13].getHeight()>>1);

        owner.getWidth();
        Resources.sprites[12].getWidth();
        owner.getWidth();
        Resources.sprites[0].getWidth();
        owner.getWidth();
        Resources.sprites[12].getWidth();
        Resources.sprites[12].getWidth();
        owner.getWidth();
        owner.getWidth();

        itemBox = new Border(
                Resources.fonts[2]);
        itemBox.setText(
                Resources.texts[0].getText(70),
                this.listRect.width);

        // Makes sure slot 0 is loaded before its records are read.
        Engine.load(0);
        if (!Engine.slots[0].isLoaded())
            Engine.slots[0].load();

        Vector records = Engine.records.getRecords(0);
        // With no records, itemCount stays 0, so the loop below never calls elementAt.
        if (records != null) {
            this.itemCount = records.size();
        }
        LevelRecord record = null;

        // Fills at most 60 labels and ignores records past the array length; record ends up
        // holding the last record copied.
        for (int i = 0; i < this.itemLabels.length; i++) {
            if (i < this.itemCount) {
                record = (LevelRecord)records.elementAt(i);
                this.itemLabels[i] = Integer.toString(record.score);
                this.filledCount++;
            } else {
                this.itemLabels[i] = null;
            }
        }

        // The last slot is non-null only when at least 60 records exist, and only then is noItems
        // recomputed; with fewer records it keeps its initial true.
        if (this.itemLabels[(this.itemLabels.length - 1)] !=
                null) {
            this.itemLabels[(this.itemLabels.length - 1)] = Integer.toString(record.score);
            if (this.itemLabels[(this.itemLabels.length - 1)].equals("") ) {
                this.noItems = true;
            }
            else
                this.noItems = false;
        }
    }

    /**
     * Releases what enter loaded, then asks OverlayPanel to unload its set, which checks each slot
     * for null first.
     */
    public final void leave() {
        Resources.unloadImages(new int[]{9, 8, 6, 4});
        Resources.unloadSprites(new int[] {13, 18, 11, 12, 0});
        Resources.unloadFont(2);
        OverlayPanel.unloadResources();
    }

    public final void onHide() {
        MainCanvas.sound.stop();
    }

    /**
     * Repaints through the base class, then starts sound 0 with argument -1; onHide stops it.
     */
    public final void onShow() {

        super.onShow();
        MainCanvas.sound.play(0, -1);
    }

    /**
     * Only re-arms key handling; onKeyReleased ignores keys while repaintReady is false.
     */
    public final void update(long timeIncrement) {
        this.repaintReady = true;
    }


    /**
     * Clears the screen, draws the title image centred at a quarter of its own height from the
     * top, then entry 0, entry 1 and the back soft key.
     */
    public final void render(Graphics g) {
        g.setColor(16777215);

        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(16777215);
        g.drawImage(Resources.images[4],
                (owner.getWidth()>>1), Resources.images[4].getHeight()>>2 , Graphics.TOP    | Graphics.HCENTER);

        Sprite buttonSprite= Resources.sprites[11];
        Image buttonImage = Resources.images[8];
        Sprite arrowSprite =Resources.sprites[13];
        buttonSprite.getHeight();
        buttonImage.getHeight();

        // The label text is set again before each entry because one Border is shared by both
        // entries.
        itemBox.setText(
                Resources.texts[0].getText(70),
                        listRect.width);

        this.paintItem(g,0,buttonSprite,buttonImage,
                arrowSprite,itemBox );

        itemBox.setText(
                Resources.texts[0].getText(71),
                listRect.width);

        // While noItems is set, entry 1 is drawn inline with images[6] as its icon instead of
        // sprite 13; otherwise the layout mirrors paintItem.
        if(noItems){
        Image arrowImage = Resources.images[6];
      Image btnImage ;
        if (cursor == 1) {
            btnImage = Resources.images[9];
            buttonSprite.setFrame(2);
        } else {
            btnImage = Resources.images[8];
            buttonSprite.setFrame(0);
        }

        g.drawImage(btnImage, buttonRects[1].x, buttonRects[1].y + itemOffset,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(btnImage, buttonRects[1].x, buttonRects[1].y +
                itemOffset + arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        buttonSprite.setPosition(buttonRects[1].x + (buttonSprite.getWidth() >> 1),
                buttonRects[1].y);
        buttonSprite.paint(g);

        g.drawImage(arrowImage, buttonRects[1].x + buttonSprite.getWidth() - (arrowImage.getWidth()
                        >> 1),
                buttonRects[1].y + (buttonSprite.getHeight() >> 1) - (arrowImage.getHeight() >> 1),
                Graphics.TOP | Graphics.LEFT);

        itemBox.paint(g, new Rect(buttonRects[1].x + (buttonSprite.getWidth() << 1) -
                        (buttonSprite.getWidth() >> 2),
                        buttonRects[1].y + itemOffset, owner.getWidth(),
                arrowImage.getHeight()), 0,
        6);}
        else  this.paintItem(g,1,buttonSprite,buttonImage,
                arrowSprite,itemBox );


        // Draws only the back soft key, with icon frame 9.
        this.paintSoftKeys(g,false, true, 0,9, false);

    }

    /**
     * Draws one entry, using image 9 and sprite frame 2 when cursor equals idx and image 8 with
     * frame 0 otherwise. The button image is drawn twice, the second copy one backArrowSprite
     * height lower. backArrowSprite is centred on the right edge of arrowSprite, and the label
     * starts 1.75 arrowSprite widths in; with width 32 that is x + 64 - 8 = x + 56.
     */
    private void paintItem(Graphics g, int idx, Sprite arrowSprite, Image buttonImage, Sprite backArrowSprite, Border border) {

        Image btnImage;
        if (this.cursor == idx) {
            btnImage = Resources.images[9];
            arrowSprite.setFrame(2);
        } else {
            btnImage =  Resources.images[8];
            arrowSprite.setFrame(0);
        }
        g.drawImage(btnImage, this.buttonRects[idx].x, this.buttonRects[idx].y + this.itemOffset, Graphics.TOP | Graphics.LEFT);
        g.drawImage(btnImage, this.buttonRects[idx].x, this.buttonRects[idx].y + this.itemOffset + backArrowSprite.getHeight(), Graphics.TOP | Graphics.LEFT);


        arrowSprite.setPosition(this.buttonRects[idx].x + (arrowSprite.getWidth() >> 1), this.buttonRects[idx].y);
        arrowSprite.paint(g);

        backArrowSprite.setFrame(0);

        backArrowSprite.setPosition(this.buttonRects[idx].x + arrowSprite.getWidth() - (backArrowSprite.getWidth() >> 1), this.buttonRects[idx].y + this.itemOffset);
        backArrowSprite.paint(g);

        border.paint(g, new Rect(this.buttonRects[idx].x + (arrowSprite.getWidth() << 1) - (arrowSprite.getWidth() >> 2), this.buttonRects[idx].y + this.itemOffset, owner.getWidth(), backArrowSprite.getHeight()), 0, 6);
    }

    public final void onKeyHeld() {
    }

    /**
     * Acts only while repaintReady is set. Select opens the level screen for the current entry,
     * for entry 1 only when noItems is false, and back returns to MenuScreen. Other keys toggle
     * mode between 0 and 1 through KeyInput codes 1 and 2, code 5 acts like select, and afterwards
     * cursor follows mode.
     */
    public final void onKeyReleased(int keyCode) {

        if (this.repaintReady) {
            if (KeyInput.isSelect(keyCode)) {
                switch (this.mode) {

                    case 0: {
                        owner.setScreen(new LevelSelectScreen2(owner));
                        break;}

                    case 1: {
                        System.out.println(" 1 selected id asdasdasdasdasdasd: "+mode);
                        if(!noItems)
                        owner.setScreen(new LevelSelectScreen(owner));
                        break;
                    }

                }
            } else if (KeyInput.isBack(keyCode)) {
                owner.setScreen(new MenuScreen(owner, 0));
            } else {
                // the number keys 1, 3, 7 and 9 only update the cursor
                if ((keyCode != 49) && (keyCode != 51) && (keyCode != 57) && (keyCode != 55)) {
                switch (this.mode) {

                    case 0: {

                        if (KeyInput.matches(1, keyCode)) {
                            this.mode = 1;
                        } else if (KeyInput.matches(2, keyCode)) {
                            this.mode = 1;
                        }   else if (KeyInput.matches(5, keyCode)) {
                            // Clears the key's pressed state in KeyInput before the screen
                            // changes.
                            KeyInput.release(keyCode);
                            owner.setScreen(new LevelSelectScreen2(owner));
                        }

                        break;
                    }

                    case 1:{

                        if (KeyInput.matches(1, keyCode)) {
                            this.mode = 0;
                        } else if (KeyInput.matches(2, keyCode)) {
                            this.mode = 0;
                        } else if ((KeyInput.matches(5, keyCode)&&!noItems))
                            owner.setScreen(new LevelSelectScreen(owner));
                        break;}

                }
                }
                this.cursor = this.mode;

            }
            owner.repaint();

        }

    }


    /**
     * Finds the first button rectangle under the touch; ptr is at most 3 here, so the ternary
     * always picks ptr. The bottom-right area simulates key -7, while an entry becomes the cursor
     * and simulates key 53, which onPointerReleased later turns into a select.
     */
    public final void onPointerPressed(int x, int y) {

        int ptr = 0;
        while (ptr < this.buttonRects.length) {
            if ((ptr != 3) &&
                    this.buttonRects[ptr].contains(x, y)) {
                this.mode = this.lastIndex = ((ptr <= 4) ? ptr :
                        this.lastIndex);
                switch (this.mode) {

                    case 2:
                        KeyInput.press(-7);
                        break;
                    default:
                        this.cursor = ptr;
                        KeyInput.press(53);
                        owner.repaint();
                }
                break;
            }
            ptr++;
        }
    }

    /**
     * Dragging off the pressed rectangle releases the simulated key, so lifting the finger
     * elsewhere triggers nothing.
     */
    public final void onPointerDragged(int x, int y) {
        if (this.mode != 3) {
            if (!(this.buttonRects[this.mode].contains(x, y))) {
                switch (this.mode) {

                    case 2:
                        KeyInput.release(-7);
                        break;
                    default:
                        KeyInput.release(53);
                }
            }
        } else owner.repaint();
    }

    /**
     * Completes a tap: if the simulated key is still pressed, it is passed to onKeyReleased and
     * then released. For entries, repaintReady is set first so that call is not ignored.
     */
    public final void onPointerReleased(int x, int y) {
        if (this.mode != 3) {
            switch (this.mode) {

                case 2:
                    if (KeyInput.isPressed(-7)) {
                        onKeyReleased(-7);
                        KeyInput.release(-7);
                    }
                    break;
                default:
                    this.repaintReady = true;
                    if (KeyInput.isPressed(53)) {
                        onKeyReleased(53);
                        KeyInput.release(53);
                    }
            }
        }


        owner.repaint();
    }

}
