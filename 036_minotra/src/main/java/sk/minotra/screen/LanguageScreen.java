/*
 * Lets the player pick one of six languages from a two-column, three-row grid of slots, then
 * starts the game in that language. load lays out the slot Rects and hands each one to a Mover
 * started with startMove. update steps every busy Mover and repaints, while paint2 draws the slots
 * and a centred selector over the active one. Keys and pointer taps move activeIndex; confirming
 * sets launching and calls stopMove on all six Movers. Once none is busy, update calls
 * ResourceManager.setLanguage with languageCodes[activeIndex] and switches to a GameScene. load
 * must run before paint2 or a confirm, because it fills the sprites and the Mover array.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameView;
import sk.minotra.Mover;
import sk.minotra.ResourceManager;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;

public final class LanguageScreen implements Screen {
    private GameView game;
    private Image background;
    private Sprite slotSprite;
    private Sprite selectorSprite;
    private Rect[] slots;
    /**
     * Index of the highlighted slot, 0 to 5 in row-major order: even values sit in the left
     * column, odd values in the right, and activeIndex / 2 is the row.
     */
    private int activeIndex;
    private Mover[] animators;
    private int screenWidth;
    private int screenHeight;
    /**
     * Language code for each slot index; slot i applies languageCodes[i], so this order has to
     * follow the slot order.
     */
    private static String[] languageCodes;
    /**
     * Set only by the confirm branch; update leaves the screen only when this is true and no Mover
     * is busy.
     */
    private boolean launching;

    public LanguageScreen(final GameView game) {
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.slots = new Rect[6];
        this.activeIndex = 0;
        this.animators = new Mover[6];
        this.launching = false;
        this.game = game;
        this.screenWidth = game.getWidth();
        this.screenHeight = game.getHeight();
    }
    
    public final void load() {
        ResourceManager.loadImages(new int[] { 2 });
        ResourceManager.loadSprites(new int[] { 23, 25, 3 });
        this.background = ResourceManager.images[2];
        this.slotSprite = ResourceManager.sprites[23];
        this.selectorSprite = ResourceManager.sprites[25];
        final int slotWidth = this.slotSprite.getWidth();
        final int height = this.slotSprite.getHeight();
        // Gaps split the leftover space evenly: a 240x320 screen with 90x80 slots gives gapX =
        // (240 - 180) / 3 = 20 and gapY = (320 - 240) / 4 = 20.
        final int gapX = (this.screenWidth - (slotWidth << 1)) / 3;
        final int gapY = (this.screenHeight - height * 3) / 4;
        // two columns, three rows of language slots
        for (int i = 0; i < 6; ++i) {
            // Slot i goes to column i % 2 and row i / 2; with the numbers above, slot 3 lands at
            // (20 + 110, 20 + 100) = (130, 120).
            this.slots[i] = new Rect(gapX + i % 2 * (slotWidth + gapX), gapY + i / 2 * (height + gapY), slotWidth, height);
        }
        (this.animators[0] = new Mover(this.game, this.slots[0], this.screenWidth, this.screenHeight)).startMove(4);
        (this.animators[1] = new Mover(this.game, this.slots[1], this.screenWidth, this.screenHeight)).startMove(5);
        (this.animators[2] = new Mover(this.game, this.slots[2], this.screenWidth, this.screenHeight)).startMove(0);
        (this.animators[3] = new Mover(this.game, this.slots[3], this.screenWidth, this.screenHeight)).startMove(1);
        (this.animators[4] = new Mover(this.game, this.slots[4], this.screenWidth, this.screenHeight)).startMove(6);
        (this.animators[5] = new Mover(this.game, this.slots[5], this.screenWidth, this.screenHeight)).startMove(7);
        this.activeIndex = 0;
    }
    
    /**
     * Releases the same image and sprite ids that load requested and drops the sprite references,
     * so paint2 must not run again until load has.
     */
    public final void unload() {
        ResourceManager.releaseImages(new int[] { 2 });
        ResourceManager.releaseSprites(new int[] { 23, 25, 3 });
        this.background = null;
        this.selectorSprite = null;
        this.slotSprite = null;
    }
    
    public final void pause() {
    }
    
    public final void checkMusic() {
    }
    
    public final void update(final long time) {
        boolean animating = false;
        // animating stays false only when each Mover is null or idle, and that is what lets a
        // pending launch go ahead.
        for (int i = 0; i < this.animators.length; ++i) {
            if (this.animators[i] != null && !this.animators[i].isIdle()) {
                this.animators[i].step();
                this.game.repaint();
                animating = true;
            }
        }
        // once the slots have moved out, apply the language and start the game
        if (this.launching && !animating) {
            ResourceManager.setLanguage(LanguageScreen.languageCodes[this.activeIndex]);
            this.game.setScreen(new GameScene(this.game));
        }
    }
    
    public final void paint2(final Graphics g) {
        g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < this.slots.length; ++i) {
            // Each slot is drawn with frame i of the one shared slot sprite, which is moved to the
            // slot's Rect before every paint.
            this.slotSprite.setFrame(i);
            this.slotSprite.setPosition(this.slots[i].left, this.slots[i].top);
            this.slotSprite.paint(g);
            if (this.activeIndex == i) {
                // Centres the selector on the slot: a 90-wide slot and a 70-wide selector give an
                // x offset of (90 - 70) >> 1 = 10, since - binds tighter than >>.
                this.selectorSprite.setPosition(this.slots[i].left + (this.slotSprite.getWidth() - this.selectorSprite.getWidth() >> 1), this.slots[i].top + (this.slotSprite.getHeight() - this.selectorSprite.getHeight() >> 1));
                this.selectorSprite.paint(g);
            }
        }
    }
    
    public final void resume() {
        this.game.repaint();
    }
    
    public final void keyPressed(final int keyCode) {
        // the diagonal number keys are ignored
        if (keyCode != Canvas.KEY_NUM1 && keyCode != Canvas.KEY_NUM3 && keyCode != Canvas.KEY_NUM9 && keyCode != Canvas.KEY_NUM7) {
            // Action 3 moves only from the right column to the left (odd index to even), and
            // action 4 only the other way, so the highlight never wraps into another row.
            if (KeyInput.isMappedTo(3, keyCode)) {
                if (this.activeIndex % 2 == 1) {
                    --this.activeIndex;
                }
            } else if (KeyInput.isMappedTo(4, keyCode)) {
                if (this.activeIndex % 2 == 0) {
                    ++this.activeIndex;
                }
            } else if (KeyInput.isMappedTo(1, keyCode)) {
                // Action 1 moves up a row unless already in row 0; action 2 moves down except from
                // slots 4 and 5, the bottom row.
                if (this.activeIndex / 2 > 0) {
                    this.activeIndex -= 2;
                }
            } else if (KeyInput.isMappedTo(2, keyCode)) {
                if (this.activeIndex != 5 && this.activeIndex != 4 && this.activeIndex / 2 < 3) {
                    this.activeIndex += 2;
                }
            } else if (KeyInput.isMappedTo(5, keyCode)) {
                // The last slot on a screen narrower than 320 also sets GameView.compactText before
                // launching.
                if (this.activeIndex == 5 && this.screenWidth < 320) {
                    GameView.compactText = true;
                }
                // stopMove is called on all six Movers; the screen switch then waits in update
                // until every one of them is idle.
                this.launching = true;
                this.animators[0].stopMove(4);
                this.animators[1].stopMove(5);
                this.animators[2].stopMove(0);
                this.animators[3].stopMove(1);
                this.animators[4].stopMove(6);
                this.animators[5].stopMove(7);
            } else if (KeyInput.isLeftSoftKey(keyCode)) {
                // The soft keys apply the highlighted language at once and stay on this
                // screen.
                ResourceManager.setLanguage(LanguageScreen.languageCodes[this.activeIndex]);
            } else if (KeyInput.isRightSoftKey(keyCode)) {
                ResourceManager.setLanguage(LanguageScreen.languageCodes[this.activeIndex]);
            }
        }
        // Repaints after every key, ignored ones included.
        this.game.repaint();
    }

    static {
        LanguageScreen.languageCodes = new String[] { "en", "de", "es", "pt", "it", "fr" };
    }

    /**
     * Slot index under the last press, or -1 when the press missed every slot or has already been
     * handled.
     */
    private int pointerIndex = -1;

    public final void pointerPressed(int x, int y) {
        this.pointerIndex = GameView.hit(this.slots, x, y);
        if (this.pointerIndex >= 0) {
            this.activeIndex = this.pointerIndex;
            this.game.repaint();
        }
    }

    public final void pointerReleased(int x, int y) {
        // Lifting the pointer outside the selected flag drops the press.
        if (this.pointerIndex >= 0 && GameView.hit(this.slots, x, y) == this.pointerIndex) {
            // Replays key code 53, Canvas.KEY_NUM5, so a tap runs through the same keyPressed
            // handling as that key.
            this.keyPressed(53);
        }
        this.pointerIndex = -1;
    }
}
